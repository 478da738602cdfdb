/*
 * A single mutable static flag, neither volatile nor synchronized.
 */
package com.apptimize;

/**
 * Reports every binding failure when set; off by default.
 */
class ReportFlags {
    static boolean verbose = false;
}
