/*
 * A mutable int holder whose one package-visible field starts at 0.
 */
package com.apptimize;

class DepthCounter {
    int value;
}
