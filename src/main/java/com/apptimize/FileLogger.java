/*
 * Writes debug entries as pretty-printed JSON to a file in the app's files directory, but only
 * while both DebugSwitches.loggingEnabled and the enabled field are true. initialize stores the
 * collaborators and starts a once-per-second timer task, enable turns writing on, and close writes
 * a last message before turning it off and closing the file. Every log method builds a JSONObject
 * and hands it to writeEntry, which opens the file in append mode on first use and writes each
 * printed line with a prefix. All state is static, so it is shared by every caller in the process.
 */
package com.apptimize;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.util.Arrays;
import java.util.List;
import java.util.Timer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FileLogger {
   static final String logTag = FileLogger.class.getSimpleName();
   /**
    * Set by initialize; writeEntry reads the session index from it when it opens the file.
    */
   private static ConfigHolder sdkContext = null;
   private static Context context = null;
   private static ConfigStore store = null;
   private static ScreenTracker screenTracker = null;
   static boolean enabled = false;
   /**
    * Once true, logSessionInfo stops writing the experiment record.
    */
   private static boolean sessionInfoLogged = false;
   static long pollCount = 0;
   /**
    * Created by the first initialize only, so calling it again never starts a second timer.
    */
   private static Timer timer = null;
   /**
    * Stays null until writeEntry opens the file; close sets it back to null so the next write
    * reopens it.
    */
   private static OutputStreamWriter writer = null;
   /**
    * Goes up by one for each written line and is never reset here, so numbering continues across
    * close and reopen.
    */
   private static int lineNumber = 0;
   private static int sessionIndex = 0;
   /**
    * Filled once at class load; the methods read their keys and messages from it by index.
    */
   private static final String[] strings;

   static {
      // Encoded log keys and messages
      String[] encoded = {
         "", "", "", "", "", "", "", "", "", "",
         "", "", "", "", "", "", "", "", "", "",
         "", "", "", "", "", "", ""
      };
      String[] decoded = new String[encoded.length];
      for(int index = 0; index < encoded.length; ++index) {
         decoded[index] = decode(encoded[index]);
      }
      strings = decoded;
   }

   // XORs each character with a five-byte repeating key.
   private static String decode(String encoded) {
      char[] chars = encoded.toCharArray();
      for(int index = 0; index < chars.length; ++index) {
         int key;
         switch(index % 5) {
            case 0:
               key = 18;
               break;
            case 1:
               key = 122;
               break;
            case 2:
               key = 61;
               break;
            case 3:
               key = 67;
               break;
            default:
               key = 64;
               break;
         }
         chars[index] = (char) (chars[index] ^ key);
      }
      // Interning makes equal decoded strings share one instance.
      return new String(chars).intern();
   }

   /**
    * If logging is switched off, nothing is stored, context stays null, and writeEntry then
    * returns at once. The timer first runs after 1000 ms and then every 1000 ms.
    */
   public static void initialize(ConfigHolder config, Context appContext, ConfigStore configStore, ScreenTracker tracker) {
      if(DebugSwitches.loggingEnabled) {
         sdkContext = config;
         context = appContext;
         store = configStore;
         screenTracker = tracker;
         if(timer == null) {
            timer = new Timer();
            timer.schedule(new FileLoggerTimerTask(), 1000L, 1000L);
         }

      }
   }

   public static void enable() {
      enabled = true;
   }

   public static void close() {
      // This must run before enabled is cleared, because writeEntry drops entries once enabled is
      // false.
      logMessage(strings[26]);
      enabled = false;
      if(writer != null) {
         try {
            writer.close();
         } catch (IOException e) {
            // The finally block still runs on this return, so writer is cleared even when close
            // throws.
            return;
         } finally {
            writer = null;
         }

      }
   }

   public static void resetPollCount() {
      pollCount = 0L;
   }

   /**
    * store and screenTracker come from initialize and are dereferenced without checks, so
    * initialize must be called first.
    */
   public static void logSessionInfo() {
      if(DebugSwitches.loggingEnabled) {
         if(enabled) {
            Log.i(logTag, strings[1]);
            if(!sessionInfoLogged) {
               ExperimentRecord record = store.getExperimentRecord();
               if(record != null) {
                  try {
                     writeEntry(strings[0], record.toJson());
                     // This is set only after toJson succeeds, so a JSONException makes the next
                     // call try again.
                     sessionInfoLogged = true;
                  } catch (JSONException e) {
                  }
               }
            }

            ConfigSnapshot snapshot = store.getSnapshot();
            if(snapshot != null) {
               logList(strings[2], snapshot.getVisualRules());
            }

            screenTracker.getEditorCommandHandler().logState();
         }

      }
   }

   public static void logValue(String key, Object value) {
      logValue(key, value, null, null);
   }

   public static void logValue(String key, Object value, Object extra, Object[] args) {
      if(DebugSwitches.loggingEnabled) {
         // When mode is not zero, the argument loop stops after index 0. For example, three args
         // with mode 1 write only key "0", and with mode 0 they write every non-null arg under its
         // index.
         int mode = Logger.mode;
         if(enabled) {
            String text;
            if(value == null) {
               text = strings[14];
            } else {
               text = value.toString();
            }

            // Text containing either marker string is dropped and nothing is written.
            if(!text.contains(strings[16]) && !text.contains(strings[15])) {
               try {
                  JSONObject entry = new JSONObject().put(key, text);
                  if(extra != null) {
                     entry.put("", extra.toString());
                  }

                  if(args != null) {
                     for(int index = 0; index < args.length; ++index) {
                        if(args[index] != null) {
                           entry.put("" + index, args[index].toString());
                        }

                        if(mode != 0) {
                           break;
                        }
                     }
                  }

                  writeEntry("", entry);
                  return;
               } catch (JSONException e) {
                  // A JSON failure still writes an empty object, so the call leaves a record in
                  // the file.
                  writeEntry("", new JSONObject());
               }
            }

         }
      }
   }

   public static void logTrace(String key, Object value) {
      logTrace(key, value, null, null);
   }

   public static void logTrace(String key, Object value, Object extra, Object[] args) {
      if(DebugSwitches.loggingEnabled) {
         int mode = Logger.mode;
         if(enabled) {
            String text;
            if(value == null) {
               text = strings[23];
            } else {
               text = value.toString();
            }

            if(!text.contains(strings[24]) && !text.contains(strings[22])) {
               try {
                  // Same as logValue, plus the current thread's stack trace as a single string.
                  JSONObject entry = new JSONObject().put(key, text)
                        .put(strings[25], Arrays.toString(Thread.currentThread().getStackTrace()));
                  if(extra != null) {
                     entry.put("", extra.toString());
                  }

                  if(args != null) {
                     for(int index = 0; index < args.length; ++index) {
                        if(args[index] != null) {
                           entry.put("" + index, args[index].toString());
                        }

                        if(mode != 0) {
                           break;
                        }
                     }
                  }

                  writeEntry("", entry);
                  return;
               } catch (JSONException e) {
                  writeEntry("", new JSONObject());
               }
            }

         }
      }
   }

   public static void logMessage(String message) {
      if(DebugSwitches.loggingEnabled) {
         if(enabled) {
            try {
               JSONObject entry = new JSONObject().put(strings[21], message)
                     .put(strings[20], Arrays.toString(Thread.currentThread().getStackTrace()));
               writeEntry("", entry);
               return;
            } catch (JSONException e) {
               writeEntry("", new JSONObject());
            }
         }

      }
   }

   public static void logList(String message, List<VisualRule> items) {
      // As in logValue, a non-zero mode keeps only the first rule, and an empty list gives an
      // empty array.
      int mode = Logger.mode;
      if(DebugSwitches.loggingEnabled) {
         if(enabled) {
            try {
               JSONArray array = new JSONArray();
               for(VisualRule item : items) {
                  array.put(item.toJson());
                  if(mode != 0) {
                     break;
                  }
               }

               JSONObject entry = new JSONObject().put(strings[18], message)
                     .put(strings[17], Arrays.toString(Thread.currentThread().getStackTrace()))
                     .put(strings[19], array);
               writeEntry("", entry);
               return;
            } catch (JSONException e) {
               writeEntry("", new JSONObject());
            }
         }

      }
   }

   /**
    * Synchronized on the class, so the unsynchronized log methods, which all end here, never
    * interleave lines. The lock is reentrant, which the nested logMessage call below relies on.
    */
   public static synchronized void writeEntry(String key, JSONObject entry) {
      if(!DebugSwitches.loggingEnabled || !enabled || context == null) {
         return;
      }

      String prefix = "" + key + sessionIndex + "" + lineNumber + "";
      if(writer == null) {
         try {
            Logger.debug(logTag, strings[11] + context.getFilesDir().getAbsolutePath());
            File file = new File(context.getFilesDir().getAbsolutePath(), strings[12]);
            // Append mode keeps the lines from earlier sessions in the file.
            writer = new OutputStreamWriter(new FileOutputStream(file, true), strings[8]);
            System.out.println(strings[3] + writer + strings[5] + file);
            // sessionIndex is set before the session message is logged, so that message and the
            // entry after it carry the new index. That nested call finds writer already set and
            // writes at once. If this line throws, writer stays open and the old index is kept.
            sessionIndex = sdkContext.getExperimentController().getSessionIndex();
            logMessage(strings[9] + sessionIndex);
         } catch (Exception e) {
            Logger.error(logTag, strings[10], e);
         }
      }

      if(writer != null) {
         try {
            // The entry is printed with 4-space indentation and split into lines. With
            // sessionIndex 2 and lineNumber 10, a three-line entry is numbered 10, 11 and 12, and
            // lineNumber ends at 13.
            String[] lines = entry.toString(4).split(strings[13]);
            for(int index = 0; index < lines.length; ++index) {
               String line = "" + key + sessionIndex + "" + lineNumber + strings[7] + lines[index];
               ++lineNumber;
               if(writer != null) {
                  try {
                     // A failed write is ignored, but the line number has already advanced, which
                     // leaves a gap.
                     writer.write(line + "\n");
                  } catch (Exception e) {
                  }
               }
            }

            try {
               // Flushing after each entry puts it in the file even if close is never called.
               writer.flush();
            } catch (Exception e) {
            }
         } catch (JSONException e) {
            Logger.error(logTag, strings[6] + key + strings[4] + entry, e);
         }
      }

      if(key.startsWith("")) {
         sessionInfoLogged = true;
      }

      if(!key.startsWith("")) {
         resetPollCount();
      }

   }
}
