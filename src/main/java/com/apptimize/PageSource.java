/*
 * A single-method source of the current page name.
 */
package com.apptimize;

/**
 * Names the page (screen) the app shows, for the conditions of a processed config.
 */
interface PageSource {
    String getPage();
}
