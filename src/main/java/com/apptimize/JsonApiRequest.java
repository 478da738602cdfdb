/*
 * API request whose reply is parsed as a JSON object by the client's reader. The constructor
 * builds the URL from the given prefix, the client's endpoint, a fixed path part and a random
 * non-negative number. It also sets the payload, and sets the method from a fixed string.
 */
package com.apptimize;

import java.io.IOException;
import java.io.InputStream;

import org.json.JSONObject;

class JsonApiRequest extends ApiRequest<JSONObject> {
   final ApiClient apiClient;
   private static final String[] STRINGS;

   static {
      // Both strings are turned into their final form once, when the class loads, before any
      // request is built.
      String[] values = new String[]{"", ""};
      for(int index = 0; index < values.length; index++) {
         char[] chars = values[index].toCharArray();
         int position = 0;
         // each character is XORed with a key picked by its position
         while(position < chars.length) {
            int key;
            // The keys cycle every five positions, so position 7 uses the same key as position 2.
            switch(position % 5) {
               case 0:
                  key = 102;
                  break;
               case 1:
                  key = 35;
                  break;
               case 2:
                  key = 54;
                  break;
               case 3:
                  key = 28;
                  break;
               default:
                  key = 17;
                  break;
            }
            chars[position] = (char)(chars[position] ^ key);
            position++;
         }
         values[index] = new String(chars).intern();
      }
      STRINGS = values;
   }

   public JsonApiRequest(ApiClient client, String prefix, String payload) {
      super(client, null);
      if(LabeledRunnable.debugEnabled) {
         // The request counter goes up only while the debug switch is on.
         ApiClient.requestCount = ApiClient.requestCount + 1;
      }

      this.apiClient = client;
      // nextInt is widened to long before abs, so even Integer.MIN_VALUE gives a positive number.
      this.url = prefix + client.endpoint + STRINGS[0] + Math.abs((long)client.random.nextInt());
      this.payload = payload;
      this.method = STRINGS[1];
   }

   @Override
   public JSONObject parse(InputStream stream) throws IOException {
      try {
         return this.apiClient.jsonReader.read(stream);
      } catch (JsonReadException e) {
         // A read failure is rethrown as an IOException with the original as its cause, so callers
         // handle a single exception type.
         throw new IOException(e);
      }
   }
}
