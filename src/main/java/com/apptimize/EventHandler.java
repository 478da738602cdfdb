/*
 * Callback-style contract for handling a request against a rollout rule within an environment.
 */
package com.apptimize;

public interface EventHandler {
    void handle(Request request, RolloutRule rule, Environment environment, Callback callback);
}
