/*
 * A condition operand that carries only a key and resolves it against the environment's lookup at
 * evaluation time. resolve delegates to Condition.lookupValue, and comparesAsVersion depends on
 * whether that key is present. writeTo serializes just the key. The string table is built once, at
 * class load, by decode. Its first entry is the JSON field name, and the other two entries frame
 * the key in the log line written when the value is missing.
 */
package com.apptimize;

import org.json.JSONException;
import org.json.JSONObject;

class LookupSource extends ValueSource {
    private static final String[] strings = decode();
private String key;

    public LookupSource(String key) {
        super(null);
        this.key = key;
    }

    @Override
    public Object resolve(Environment state) {
        // The value is read fresh on every call, so later changes to the lookup show up in the
        // next evaluation.
        return Condition.lookupValue(this.key, state.getLookup());
    }

    @Override
    public void writeTo(JSONObject json) throws JSONException {
        json.put(strings[0], this.key);
    }

    @Override
    public boolean comparesAsVersion(Environment state) {
        // Returns false whenever the lookup lacks the key, so version comparison only applies to
        // keys that are present.
        return state.getLookup().contains(this.key);
    }

    @Override
    public void onValueMissing() {
        // The message is assembled as table entry 1, then the key, then table entry 2.
        Logger.info(Condition.TAG, new StringBuilder().append(strings[1]).append(key).append(strings[2]).toString());
    }

    /**
     * Fills all three table slots the same way: each char of a literal is XORed with a key picked
     * by its position, and the result is interned. The slots are filled in order 0, 1, 2, because
     * later code indexes them by that order.
     */
    private static String[] decode() {
        char[] chars;
        int length;
        int index;
        char key;
        String[] strings = new String[3];
        int strIndex = 0;
        chars = "".toCharArray();
length = chars.length;
for(index = 0; length > index; index++)
{
// The key slot is index % 5, so the key sequence repeats every five chars; index 5 reuses the key
// of index 0, and index 7 reuses the key of index 2.
switch(index % 5)
{
case 0:
key = 105;
break;
case 1:
key = 113;
break;
case 2:
key = '(';
break;
case 3:
key = '}';
break;
default:
key = 'W';
break;
}
chars[index] = (char)(chars[index] ^ key);
}
strings[strIndex] = new String(chars).intern();
strIndex = 1;
chars = "".toCharArray();
length = chars.length;
for(index = 0; length > index; index++)
{
switch(index % 5)
{
case 0:
key = 105;
break;
case 1:
key = 113;
break;
case 2:
key = '(';
break;
case 3:
key = '}';
break;
default:
key = 'W';
break;
}
chars[index] = (char)(chars[index] ^ key);
}
strings[strIndex] = new String(chars).intern();
strIndex = 2;
chars = "".toCharArray();
length = chars.length;
for(index = 0; length > index; index++)
{
switch(index % 5)
{
case 0:
key = 105;
break;
case 1:
key = 113;
break;
case 2:
key = '(';
break;
case 3:
key = '}';
break;
default:
key = 'W';
break;
}
chars[index] = (char)(chars[index] ^ key);
}
strings[strIndex] = new String(chars).intern();
return strings;
}
}
