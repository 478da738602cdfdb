/*
 * A set of class names that starts out holding only PollThread's name.
 */
package com.apptimize;

import java.util.HashSet;

class ExcludedClassNames extends HashSet {
    ExcludedClassNames() {
        add(PollThread.class.getName());
    }
}
