/*
 * A map holding an error code and its details under two fixed keys, also keeping the tracker and
 * both values as fields. The keys are built once at class load by decode.
 */
package com.apptimize;

import java.util.HashMap;

class ErrorDetailsMap extends HashMap<String, Object> {
    private static final String[] keys = decode();
	final EventTracker tracker;

	final String errorCode;
	final String details;

    ErrorDetailsMap(EventTracker tracker, String errorCode, String details) {
        int debugLevel = Logger.debugLevel;
        this.tracker = tracker;
        this.errorCode = errorCode;
        this.details = details;
        // keys[0] carries the code and keys[1] the details; HashMap accepts null for either value.
        put(keys[0], this.errorCode);
        put(keys[1], this.details);
        if (debugLevel != 0) {
            LabeledRunnable.debugEnabled = !LabeledRunnable.debugEnabled;
        }
    }

    /**
     * Builds each key by XOR-ing every character of a literal with a five-character key chosen by
     * index mod 5, so position 7 uses the key at slot 2; the result is interned so equal strings
     * share one instance.
     */
    private static String[] decode() {
        char[] chars;
        int length;
        int index;
        char key;
        String[] keys = new String[2];
        int i = 0;
        chars = "".toCharArray();
        length = chars.length;
        for (index = 0; length > index; index++) {
        	switch(index % 5) {
        		case 0:
        			key = 'w';
        			break;
        		case 1:
        			key = '~';
        			break;
        		case 2:
        			key = '9';
        			break;
        		case 3:
        			key = 'T';
        			break;
        		default:
        			key = '2';
        	}
        	chars[index] = (char)(chars[index] ^ key);
        }
        keys[i++] = new String(chars).intern();
        
        chars = "".toCharArray();
        length = chars.length;
        for (index = 0; length > index; index++) {
        	switch(index % 5) {
        		case 0:
        			key = 'w';
        			break;
        		case 1:
        			key = '~';
        			break;
        		case 2:
        			key = '9';
        			break;
        		case 3:
        			key = 'T';
        			break;
        		default:
        			key = '2';
        	}
        	chars[index] = (char)(chars[index] ^ key);
        }
        keys[i++] = new String(chars).intern();
        
        return keys;
    }
}
