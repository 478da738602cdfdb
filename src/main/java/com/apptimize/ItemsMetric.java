package com.apptimize;

import java.util.Collections;
import java.util.List;

public class ItemsMetric extends VariantValue {

    public ItemsMetric(long staticHash, double salt, List<JsonArrayParser> items) {
        super(staticHash, salt);
        this.items = items;
    }

    public List<JsonArrayParser> getItems() {
        return Collections.unmodifiableList(items);
    }

    private List<JsonArrayParser> items;
}
