/*
 * Holds only a log tag taken from the class's simple name.
 */
package com.apptimize;

class JsonSupport {
    static final String TAG = JsonSupport.class.getSimpleName();
}
