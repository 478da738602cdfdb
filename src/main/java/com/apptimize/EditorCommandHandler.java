package com.apptimize;

import org.json.JSONObject;

/**
 * Carries out the remote editor's commands on the app's screens (the editor session's delegate).
 */
interface EditorCommandHandler {
    /** Shows the editor's style preview on the current activity. */
    void showPreview(JSONObject command);

    /** Sends the current screen again. */
    void resendScreen();

    /** Hands the editor's capture request to the screen tracker. */
    void requestCapture(JSONObject command);

    /** An image the SDK asked the editor for. */
    void receiveImage(JSONObject command);

    /** Makes the current activity the one the editor works on. */
    void selectActivity(JSONObject command);

    /** Sends a screenshot of the current activity alone. */
    void sendActivityScreenshot(JSONObject command);

    /** Applies the config to the views again. */
    void reapplyConfig(JSONObject command);

    /** Writes the state to the debug log. */
    void logState();
}
