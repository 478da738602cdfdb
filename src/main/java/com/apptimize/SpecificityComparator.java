/*
 * Orders NodeCursor objects ascending by the Integer that each one maps to in the supplied map.
 */
package com.apptimize;

import java.util.Comparator;
import java.util.Map;

class SpecificityComparator implements Comparator<NodeCursor> {
    final Map map;
    final MatchTree owner;

    SpecificityComparator(MatchTree matchTree, Map map) {
        owner = matchTree;
        this.map = map;
    }

    @Override
    public int compare(NodeCursor left, NodeCursor right) {
        Integer leftVal = (Integer)map.get(left);
        Integer rightVal = (Integer)map.get(right);
        // A cursor with no entry in the map gives a null leftVal or rightVal, so compareTo throws
        // NullPointerException.
        return leftVal.compareTo(rightVal);
    }
}
