/*
 * A single static, mutable switch that starts false.
 */
package com.apptimize;

/**
 * Switch toggled by the hash code of keys; off by default.
 */
class HashFlags {
    static boolean toggled = false;
}
