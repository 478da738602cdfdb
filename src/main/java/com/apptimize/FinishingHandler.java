package com.apptimize;

/**
 * Completes immediately without handling the request.
 *
 */
public class FinishingHandler implements EventHandler {

    @Override
    public void handle(Request request, RolloutRule rule,
            Environment environment, Callback callback){

        callback.onSuccess();
    }
}
