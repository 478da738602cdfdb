/*
 * Abstract base for values built from a JSONObject, which is passed on to ValueChange. Each
 * subclass supplies a key and a payload as strings. toString keeps the parent's text and appends a
 * constant suffix that the static block builds once at class load.
 */
package com.apptimize;

import org.json.JSONObject;

public abstract class JsonModel extends ValueChange {
   private static final String SUFFIX;

   static {
      char[] chars = "".toCharArray();
      int position = 0;
      // each character is XORed with a key picked by its position
      while(position < chars.length) {
         int key;
         switch(position % 5) {
            case 0:
               key = 43;
               break;
            case 1:
               key = 50;
               break;
            case 2:
               key = 6;
               break;
            case 3:
               key = 46;
               break;
            default:
               key = 1;
               break;
         }
         chars[position] = (char)(chars[position] ^ key);
         position++;
      }
      // Interned once at class load so every toString call reuses the same string.
      SUFFIX = new String(chars).intern();
   }

   protected JsonModel(JSONObject json) {
      super(json);
   }

   public abstract String getKey();

   public abstract String getPayload();

   @Override
   public String toString() {
      return super.toString() + SUFFIX;
   }
}
