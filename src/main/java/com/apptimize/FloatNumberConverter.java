/*
 * Converts between Number and Float: convert narrows any Number with floatValue, which can lose
 * precision for large longs or doubles, and reverse returns the Float as a Number.
 */
package com.apptimize;

public class FloatNumberConverter implements Converter<Number, Float> {
   @Override
   public Number reverse(Float value) {
      return value;
   }

   @Override
   public Float convert(Number number) {
      return number.floatValue();
   }

   @Override
   public Class<Number> getSourceType() {
      return Number.class;
   }

   @Override
   public Class<Float> getTargetType() {
      return Float.class;
   }
}
