/*
 * A source of a boxed Long id.
 */
package com.apptimize;

interface IdSource {
    Long getId();
}
