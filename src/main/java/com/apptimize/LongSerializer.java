/*
 * Parses the text as a decimal long. Text that is not numeric, or null text, throws
 * NumberFormatException.
 */
package com.apptimize;

class LongSerializer implements Serializer<Long> {
    @Override
    public Long deserialize(String text) {
        return Long.valueOf(text);
    }
}
