/*
 * Abstract base for rollout rules built from JSON. fromJson accepts an object only when a specific
 * integer field equals 4 and hands it to ConfigRegistry. Subclasses supply the conditions, keys,
 * type, visual rules and JSON form.
 */
package com.apptimize;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class RolloutRule {
   private static final String[] strings;

   public static RolloutRule fromJson(JSONObject json, ConfigHolder context) {
      try {
         // getInt throws JSONException when the field is missing or not numeric, and the catch
         // below rethrows it.
         if(json.getInt(strings[1]) == 4) {
            return ConfigRegistry.fromJson(json, context);
         } else {
            // Any integer other than 4 is rejected with ApptimizeException.
            throw new ApptimizeException(strings[0]);
         }
      } catch (Throwable thrown) {
         // Every Throwable, checked or not, is rethrown as the same object, so callers see the
         // JSONException or ApptimizeException itself, undeclared.
         throw rethrowUnchecked(thrown);
      }
   }

   // Rethrows checked exceptions without declaring them.
   @SuppressWarnings("unchecked")
   static <T extends Throwable> RuntimeException rethrowUnchecked(Throwable thrown) throws T {
      // The cast to T is erased, so the original throwable is thrown unchanged. The
      // RuntimeException return type only lets callers write "throw".
      throw (T) thrown;
   }

   protected abstract JSONObject toJson() throws JSONException;

   public abstract List<Condition> getConditions();

   public abstract List<String> getKeys();

   public abstract int getType();

   public abstract List<VisualRule> getVisualRules();

   static {
      String[] encoded = new String[]{"", ""};
      String[] decoded = new String[encoded.length];

      for(int i = 0; i < encoded.length; ++i) {
         decoded[i] = decode(encoded[i]);
      }

      strings = decoded;
   }

   // Reverses the XOR obfuscation of the string table with a repeating five-value key.
   private static String decode(String value) {
      char[] chars = value.toCharArray();

      for(int i = 0; i < chars.length; ++i) {
         int key;
         switch(i % 5) {
         case 0:
            key = 29;
            break;
         case 1:
            key = 58;
            break;
         case 2:
            key = 9;
            break;
         case 3:
            key = 107;
            break;
         default:
            key = 56;
         }

         chars[i] = (char)(chars[i] ^ key);
      }

      return (new String(chars)).intern();
   }
}
