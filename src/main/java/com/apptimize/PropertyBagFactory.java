/*
 * Builds a PropertyBag around a MethodSpec made from a class, a kind and an optional index. When
 * an outer class is given, its name is stored in the spec as well.
 */
package com.apptimize;

/**
 * Selectors of screens: the kind, the class, the class it sits in and the index.
 */
class PropertyBagFactory {
    static PropertyBag create(String kind, Class<?> type, Class<?> outer) {
        return createIndexed(kind, type, outer, null);
    }

    static PropertyBag createIndexed(String kind, Class<?> type, Class<?> outer, Integer index) {
        MethodSpec spec = new MethodSpec(type, index, kind);
        if (outer != null) {
            // A null outer adds nothing, so activity and object selectors carry only the class
            // itself.
            spec.put("", outer.getName());
        }
        return new PropertyBag(spec);
    }
}
