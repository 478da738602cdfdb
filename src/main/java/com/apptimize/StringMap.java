/*
 * HashMap with String keys and values under its own type name; it adds no members.
 */
package com.apptimize;

import java.util.HashMap;

class StringMap extends HashMap<String, String> {
}
