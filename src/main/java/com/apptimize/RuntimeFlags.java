/*
 * A single mutable static flag, neither volatile nor synchronized.
 */
package com.apptimize;

/**
 * Run-time debug switch; off by default.
 */
class RuntimeFlags {
    static boolean debugEnabled = false;
}
