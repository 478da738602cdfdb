/*
 * Supplies two lists of Condition objects, primary and secondary.
 */
package com.apptimize;

import java.util.List;

public interface ItemListProvider {
    List<Condition> getPrimary();

    List<Condition> getSecondary();
}
