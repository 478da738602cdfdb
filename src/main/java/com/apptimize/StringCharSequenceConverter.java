/*
 * Converts between String and CharSequence: convert returns the String unchanged, and reverse
 * turns a CharSequence back into a String with toString.
 */
package com.apptimize;

public class StringCharSequenceConverter implements Converter<String, CharSequence> {
   @Override
   public String reverse(CharSequence sequence) {
      String result;
      // A null sequence becomes an empty string instead of null.
      if(sequence == null) {
         result = "";
      } else {
         result = sequence.toString();
      }

      return result;
   }

   @Override
   public CharSequence convert(String value) {
      return value;
   }

   @Override
   public Class<String> getSourceType() {
      return String.class;
   }

   @Override
   public Class<CharSequence> getTargetType() {
      return CharSequence.class;
   }
}
