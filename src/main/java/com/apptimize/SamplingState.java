/*
 * Holds one process-wide rollout group in static fields. initialize first loads cachedState from a
 * debug switch or a stored file. It then picks state from the toggle state, the cached group, the
 * given group or the UUID's rollout bucket, and falls back to DEFAULT. The remaining methods read
 * state or move it to PENDING. initialize must run before the queries give anything other than the
 * UNSET answers.
 */
package com.apptimize;

import android.content.Context;

import java.io.File;
import java.util.UUID;

public class SamplingState {
   private static final String tag;
   private static final String[] strings;
   private static RolloutGroup state;
   private static RolloutGroup cachedState;

   static {
      String[] encoded = new String[]{"", "", "", "", "", ""};
      String[] decoded = new String[encoded.length];

      for(int i = 0; i < encoded.length; ++i) {
         decoded[i] = decode(encoded[i]);
      }

      strings = decoded;
      tag = SamplingState.class.getSimpleName();
      state = RolloutGroup.UNSET;
      // Before initialize, both fields are UNSET, so isEnabled, isPaused and isFinal all return
      // false.
      cachedState = RolloutGroup.UNSET;
   }

   // Reverses the XOR obfuscation of the string table with a repeating five-value key.
   private static String decode(String value) {
      char[] chars = value.toCharArray();

      for(int i = 0; i < chars.length; ++i) {
         int key;
         switch(i % 5) {
         case 0:
            key = 120;
            break;
         case 1:
            key = 93;
            break;
         case 2:
            key = 74;
            break;
         case 3:
            key = 111;
            break;
         default:
            key = 118;
         }

         chars[i] = (char)(chars[i] ^ key);
      }

      return (new String(chars)).intern();
   }

   public static void initialize(Context context, RolloutGroup initialState, String id, ToggleState toggleState) {
      boolean branchFlag = Apptimize.branchFlag;
      // state is set before the id is parsed. An unparsable id therefore returns with state equal
      // to initialState, even when that is UNSET, and skips the DEFAULT fallback and the log line.
      state = initialState;
      loadState(context);

      UUID uuid;
      try {
         uuid = UUID.fromString(id);
      } catch (Exception e) {
         return;
      }

      // Picks the group from the stored value, the given one or the id's rollout bucket, in that order.
      resolve: {
         active: {
            // On the active path, the cached group wins, then ENABLED if the toggle is enabled,
            // otherwise initialState. An UNSET initialState becomes DEFAULT below.
            if(!toggleState.isActive()) {
               break active;
            }

            if(cachedState != RolloutGroup.UNSET) {
               state = cachedState;
               if(!branchFlag) {
                  break resolve;
               }
            }

            if(toggleState.isEnabled()) {
               state = RolloutGroup.ENABLED;
               if(!branchFlag) {
                  break resolve;
               }
            }

            state = initialState;
            if(!branchFlag) {
               break resolve;
            }
         }

         // On the inactive path, a stored group is taken first, then a given initial group, before
         // any bucketing.
         if(cachedState != RolloutGroup.UNSET) {
            state = cachedState;
            if(!branchFlag) {
               break resolve;
            }
         }

         if(initialState != RolloutGroup.UNSET) {
            state = initialState;
            if(!branchFlag) {
               break resolve;
            }
         }

         enabled: {
            // An enabled toggle buckets the id into ENABLED or DISABLED. ENABLED is then upgraded
            // to FINAL if the id also falls inside FINAL's fraction.
            if(!toggleState.isEnabled()) {
               break enabled;
            }

            RolloutGroup group;
            if(!isInRollout(uuid, RolloutGroup.ENABLED)) {
               group = RolloutGroup.DISABLED;
            } else {
               group = RolloutGroup.ENABLED;
            }

            state = group;
            if(state != RolloutGroup.ENABLED || !isInRollout(uuid, RolloutGroup.FINAL)) {
               break resolve;
            }

            state = RolloutGroup.FINAL;
            if(!branchFlag) {
               break resolve;
            }
         }

         // With the toggle disabled, PAUSED is tested before FINAL. If neither matches, state
         // keeps the UNSET value and becomes DEFAULT below.
         if(isInRollout(uuid, RolloutGroup.PAUSED)) {
            state = RolloutGroup.PAUSED;
            if(!branchFlag) {
               break resolve;
            }
         }

         if(isInRollout(uuid, RolloutGroup.FINAL)) {
            state = RolloutGroup.FINAL;
         }
      }

      if(state == RolloutGroup.UNSET) {
         state = RolloutGroup.DEFAULT;
      }

      Logger.debug(tag, strings[5] + state.getValue());
   }

   public static void moveToPending() {
      // Only DEFAULT, ENABLED and STANDBY move to PENDING; every other group is left as it is.
      if(state == RolloutGroup.DEFAULT || state == RolloutGroup.ENABLED || state == RolloutGroup.STANDBY) {
         state = RolloutGroup.PENDING;
      }

   }

   public static int getStateValue() {
      return state.getValue();
   }

   public static boolean isEnabled() {
      // FINAL counts as enabled as well as ENABLED.
      return state == RolloutGroup.ENABLED || state == RolloutGroup.FINAL;
   }

   public static boolean isPaused() {
      return state == RolloutGroup.PAUSED;
   }

   public static boolean isFinal() {
      return state == RolloutGroup.FINAL;
   }

   private static boolean isInRollout(UUID uuid, RolloutGroup group) {
      // A cached group equal to group always counts as in. Otherwise the low 28 bits, from 0 to
      // 268435455, are divided by 268435455 to give a value in [0, 1]. For example, low bits of
      // 134217728 give about 0.5, which is in the rollout when the fraction is 0.6.
      return cachedState == group || (uuid.getLeastSignificantBits() & 268435455L) / 2.68435455E8D < group.getFraction();
   }

   private static void loadState(Context context) {
      boolean branchFlag = Apptimize.branchFlag;
      // A forced group from DebugSwitches takes the place of the stored file, and the file is not
      // read.
      if(DebugSwitches.forcedGroup != RolloutGroup.UNSET) {
         cachedState = DebugSwitches.forcedGroup;
         Logger.debug(tag, strings[0] + cachedState.getValue());
      } else {
         cachedState = RolloutGroup.UNSET;
         // value starts as UNSET's value, so a missing or unparsable file leaves cachedState
         // UNSET.
         long value = cachedState.getValue();
         String stored = DeviceIdentifier.readFile(new File(strings[4], strings[1]));
         if(stored != null) {
            try {
               value = Long.parseLong(stored);
            } catch (Exception e) {
               // A parse failure is logged with the stored text, and value keeps UNSET's value.
               Logger.warn(tag, strings[2] + stored, e);
            }
         }

         RolloutGroup[] groups = RolloutGroup.values();
         int count = groups.length;

         // This is a linear search for the group whose value matches. If no group matches,
         // cachedState stays UNSET.
         for(int i = 0; i < count; ++i) {
            RolloutGroup group = groups[i];
            if(group.getValue() == value) {
               cachedState = group;
               if(!branchFlag) {
                  break;
               }
            }

            if(branchFlag) {
               break;
            }
         }

         // Logging happens only when the file was read, whether or not the parse succeeded.
         if(stored != null) {
            Logger.debug(tag, strings[3] + cachedState.getValue());
         }
      }

   }
}
