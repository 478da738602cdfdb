/*
 * Plain holder of one mutable timestamp field that its users set and read.
 */
package com.apptimize;

/**
 * When a timed task last ran.
 */
class TimerHolder {
    long lastRunTime;
}
