/*
 * Keeps two maps per key, a screen state and a list of property bags, built weak or strong
 * together. remove clears a key from both, and states and keys return snapshot lists.
 */
package com.apptimize;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * The root state and the path of each activity, fragment or object; weak keys for objects the app holds.
 */
class KeyedStateMap<K> {
    private final Map<K, ScreenState> states;
    private final Map<K, List<PropertyBag>> bindings;

    KeyedStateMap(boolean weakKeys) {
        // With weak keys, an entry goes away once its key is otherwise unreachable, so tracked
        // objects are not kept alive by this map.
        states = weakKeys ? new WeakHashMap<K, ScreenState>() : new HashMap<K, ScreenState>();
        bindings = weakKeys ? new WeakHashMap<K, List<PropertyBag>>() : new HashMap<K, List<PropertyBag>>();
    }

    ScreenState getState(K key) {
        return states.get(key);
    }

    void putState(K key, ScreenState state) {
        states.put(key, state);
    }

    List<PropertyBag> getBindings(K key) {
        return bindings.get(key);
    }

    void putBindings(K key, List<PropertyBag> list) {
        bindings.put(key, list);
    }

    void remove(K key) {
        states.remove(key);
        bindings.remove(key);
    }

    List<ScreenState> states() {
        // A new list is returned each time, so callers may iterate or change it without affecting
        // the map.
        return new ArrayList<ScreenState>(states.values());
    }

    List<K> keys() {
        // Keys come from the state map only, so a key that has bindings but no state is not
        // listed.
        return new ArrayList<K>(states.keySet());
    }
}
