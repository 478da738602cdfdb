/*
 * A single-method callback that receives an object and its integer index.
 */
package com.apptimize;

/**
 * Told when a tracked object (a fragment) gets its index.
 */
interface ObjectEventCallback {
    void onEvent(Object object, int index);
}
