/*
 * List of property bags that starts out holding the root component given at construction.
 */
package com.apptimize;

import java.util.ArrayList;

class ComponentList extends ArrayList<PropertyBag> {
    final PropertyBag rootComponent;

    ComponentList(PropertyBag rootComponent) {
        this.rootComponent = rootComponent;
        add(this.rootComponent);
    }
}
