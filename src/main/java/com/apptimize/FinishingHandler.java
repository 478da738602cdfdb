package com.apptimize;

/**
 * Completes immediately without handling the request.
 *
 */
public class FinishingHandler implements EventHandler {

    @Override
    public void handle(Request action, RolloutRule rule,
            Environment env, Callback fin){

        fin.onSuccess();
    }
}
