/*
 * TreeSet holding the owner's id and the default source's id; equal ids collapse into one.
 */
package com.apptimize;

import java.util.TreeSet;

class IdSet extends TreeSet {
    IdSet(IdSource owner) {
        add(owner.getId());
        add(DefaultIdSource.INSTANCE.getDefault().getId());
    }
}
