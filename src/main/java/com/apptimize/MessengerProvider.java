/*
 * Supplies the Messenger held by the Apptimize singleton through ThreadSafeSupplier, logging an
 * info message and returning null when none is available.
 */
package com.apptimize;

import android.os.Messenger;

class MessengerProvider extends ThreadSafeSupplier<Messenger> {
   final ApptimizeService service;
   /**
    * Decoded once when the class loads.
    */
   private static final String missingMessengerMessage = decode("");

   MessengerProvider(ApptimizeService service) {
      this.service = service;
   }

   // XORs each character with a five-byte repeating key.
   private static String decode(String encoded) {
      char[] chars = encoded.toCharArray();
      for(int index = 0; index < chars.length; ++index) {
         int key;
         switch(index % 5) {
            case 0:
               key = 34;
               break;
            case 1:
               key = 66;
               break;
            case 2:
               key = 23;
               break;
            case 3:
               key = 100;
               break;
            default:
               key = 98;
               break;
         }
         chars[index] = (char) (chars[index] ^ key);
      }
      return new String(chars).intern();
   }

   @Override
   public Messenger get() {
      // Looked up again on every call rather than cached, so a Messenger set later is picked up.
      Messenger messenger = Apptimize.getInstance().getMessenger();
      if(messenger == null) {
         Logger.info(ApptimizeService.TAG, missingMessengerMessage);
      }

      return messenger;
   }
}
