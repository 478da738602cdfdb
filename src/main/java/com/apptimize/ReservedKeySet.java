/*
 * A string set filled with two reserved keys that are built once at class load by decode.
 */
package com.apptimize;

import java.util.HashSet;

class ReservedKeySet extends HashSet<String> {
	private static final String[] keys = decode();
    ReservedKeySet() {
        // Insertion order has no effect on a HashSet, so adding keys[1] before keys[0] does not
        // matter; equal keys would collapse to one entry.
        add(keys[1]);
        add(keys[0]);
    }
    
    /**
     * Each key comes from XOR-ing a literal's characters with a five-character key chosen by index
     * mod 5, for example position 6 uses slot 1; results are interned.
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
        			key = '8';
        			break;
        		case 1:
        			key = '\u0019';
        			break;
        		case 2:
        			key = 'M';
        			break;
        		case 3:
        			key = '{';
        			break;
        		default:
        			key = 'r';
        	}
        	chars[index] = (char)(chars[index] ^ key);
        }
        keys[i++] = new String(chars).intern();
        
        chars = "".toCharArray();
        length = chars.length;
        for (index = 0; length > index; index++) {
        	switch(index % 5) {
        		case 0:
        			key = '8';
        			break;
        		case 1:
        			key = '\u0019';
        			break;
        		case 2:
        			key = 'M';
        			break;
        		case 3:
        			key = '{';
        			break;
        		default:
        			key = 'r';
        	}
        	chars[index] = (char)(chars[index] ^ key);
        }
        keys[i++] = new String(chars).intern();
        
        return keys;
    }
}
