/*
 * Registers two integer bindings, one for each gravity axis, each converting JSON numbers to int
 * with IntValueAdapter.
 */
package com.apptimize;

/**
 * Binds the horizontal and vertical gravity of a text view.
 */
class LayoutBindingModule {
    static void register(BindingRegistry registry) {
        registry.register(Binding.create("", BindingTypeNames.INTEGER, new IntValueAdapter(), GravityProperty.horizontalGravity));
        registry.register(Binding.create("", BindingTypeNames.INTEGER, new IntValueAdapter(), GravityProperty.verticalGravity));
    }
}
