package com.apptimize;

import android.view.View;

/**
 * Walks the view's class and its superclasses up to Object, comparing fully qualified names from
 * getName; interfaces are not checked.
 */
class ViewUtils {
    /** Whether the view's class, or one of its superclasses, has the given name. */
    static boolean matchesClass(View view, String className) {
        for (Class<?> type = view.getClass(); type != null; type = type.getSuperclass()) {
            if (type.getName().equals(className)) {
                return true;
            }
        }
        return false;
    }
}
