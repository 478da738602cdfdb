/*
 * VariantValue carrying a list of PropertyBag items. The list is stored as passed in, and getItems
 * returns a read-only view of that same list.
 */
package com.apptimize;

import java.util.Collections;
import java.util.List;

public class ItemsMetric extends VariantValue {

    public ItemsMetric(long timestamp, double value, List<PropertyBag> items) {
        super(timestamp, value);
        this.items = items;
    }

    public List<PropertyBag> getItems() {
        return Collections.unmodifiableList(items);
    }

    private List<PropertyBag> items;
}
