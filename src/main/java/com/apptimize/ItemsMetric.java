package com.apptimize;

import java.util.Collections;
import java.util.List;

public class ItemsMetric extends VariantValue {

    public ItemsMetric(long staticHash, double salt, List<PropertyBag> items) {
        super(staticHash, salt);
        this.items = items;
    }

    public List<PropertyBag> getItems() {
        return Collections.unmodifiableList(items);
    }

    private List<PropertyBag> items;
}
