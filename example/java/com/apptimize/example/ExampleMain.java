/*
 * Runs ExampleHost through JUnitCore from a plain main method, prints each failure's stack trace,
 * and exits with 0 when every test passed and 1 otherwise.
 */
package com.apptimize.example;

import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.notification.Failure;

/**
 * Runs the example app under Robolectric: {@code mvn -q test-compile exec:java}.
 */
public class ExampleMain {
    public static void main(String[] args) {
        // Set before any test class runs, so Robolectric uses Android jars that are not
        // preinstrumented.
        System.setProperty("robolectric.usePreinstrumentedJars", "false");
        Result result = JUnitCore.runClasses(ExampleHost.class);
        for (Failure failure : result.getFailures()) {
            System.out.println(failure.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }
}
