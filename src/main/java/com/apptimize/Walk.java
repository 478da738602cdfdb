package com.apptimize;

/**
 * A walk whose version is always zero.
 */
class Walk {
}
