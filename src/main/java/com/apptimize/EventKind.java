/*
 * Three kinds of events, in declaration order.
 */
package com.apptimize;

enum EventKind {
    TYPE_A,
    TYPE_B,
    TYPE_D
}
