package com.apptimize;

import java.util.Map;

/**
 * Caches PropertyBag instances keyed by class, method name and method id.
 */
public class ReflectionCache {

    private static final LruCache<ClassKey, PropertyBag> cache = new LruCache<>(10000);

    public static PropertyBag obtain(Class clazz, String methodName, Integer methodID) {
        if (clazz == null) {
            throw new IllegalArgumentException(strings[3]);
        }
        if (methodName == null) {
            throw new IllegalArgumentException(strings[2]);
        }

        // Check if a PropertyBag exists for this method already
        ClassKey key = new ClassKey(clazz, methodName, methodID);
        PropertyBag propertyBag = cache.get(key);   // get what we already have, if anything
        if (propertyBag == null) {
            propertyBag = new PropertyBag(new MethodSpec(clazz, methodID, methodName));
            cache.put(key, propertyBag);
        }

        return propertyBag;
    }

    /**
     * If the value under one key is a string, stores its lookup result under another key.
     */
    static void decodeField(Map<String, Object> jsonMap) {
        Object potentialStringNum = jsonMap.get(strings[1]);
        if (potentialStringNum instanceof String) {
            jsonMap.put(strings[0], KeyLookup.lookup((String) potentialStringNum));
        }
    }

    //
    // strings
    //

    private static final String[] strings = new String[]{
            decode(""),
            decode(""),
            decode(""),
            decode("")
    };

    // reverses the XOR applied to the string literals
    private static String decode(String encoded) {
        char[] chars = encoded.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 23;
                    break;
                case 1:
                    key = 41;
                    break;
                case 2:
                    key = 2;
                    break;
                case 3:
                    key = 107;
                    break;
                default:
                    key = 2;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }
}
