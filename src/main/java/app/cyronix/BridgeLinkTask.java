/*
 * Pairs with the bridge whose address is held in the owning connect window. On a background thread
 * it repeatedly posts a device-type request to the bridge API until the bridge returns a username.
 * It then records, saves and reloads the bridge list. Status text goes back to the window through
 * setStatus, and each exit path calls dismiss, so the window closes after success, an empty
 * address or a bridge that does not answer.
 */
package app.cyronix;

import app.core.dialogs.AlertDialogs;
import app.core.log.Logger;
import app.frames.Messages;
import app.events2.ActionSender;
import app.events2.WindowUtil;

import javafx.concurrent.Task;

import org.json.JSONArray;
import org.json.JSONObject;

final class BridgeLinkTask extends Task<Void> {

    /**
     * Window that supplies bridgeIp, which the search task set before starting this task, and
     * receives the status updates and the final dismiss.
     */
    private HueConnectStage stage;

    BridgeLinkTask(HueConnectStage stageIn) {
        super();
        this.stage = stageIn;
    }

    /**
     * Returns null on every path. The loop ends only on a "success" reply or an "error" reply, so
     * a bridge that keeps answering without success is asked again every two seconds.
     */
    private Void linkBridge() {
        if (!stage.bridgeIp.isEmpty()) {
            HueBridge bridge = new HueBridge();
            bridge.setIp(stage.bridgeIp);

            stage.setStatus("Connecting to Bridge: " + stage.bridgeIp);
            // Leaves the connecting message on screen for two seconds before the press-the-button
            // prompt replaces it.
            WindowUtil.sleep(2000L);
            stage.setStatus(Messages.getString("CyroNix.press_the_hue_bridge_button") + " - Bridge ip address(" + stage.bridgeIp + ")");
            /*
             * ask the bridge for a user every 2 seconds until its link button has been pressed
             */
            while (true) {
                JSONObject hueRequest = new JSONObject();

                hueRequest.put("devicetype", "Touch_Portal");
                String hueResponse = ActionSender.post(HueBridges.apiUrl(bridge), hueRequest.toString());
                // A bridge that does not answer ends the linking the way an empty IP does.
                if (hueResponse.equals("error")) {
                    Logger.getInstance().logError("Philips Hue", "The bridge at " + stage.bridgeIp + " does not answer, could not connect.");
                    AlertDialogs.show(Messages.getString("CyroNix.could_not_connect"));
                    stage.dismiss();
                    return null;
                }
                // Only the first element of the reply array decides the outcome. A "success"
                // object carries the new username, and any other first element leads to another
                // attempt after the sleep below.
                JSONArray response = new JSONArray(hueResponse);
                JSONObject responseObject = response.getJSONObject(0);

                if (responseObject.has("success")) {
                    bridge.setUsername(responseObject.getJSONObject("success").getString("username"));

                    // addBridge skips an address that is already listed, but saving and reloading
                    // still run, so the preferences are rewritten and every bridge's lights,
                    // groups and scenes are fetched again.
                    HueBridges.addBridge(bridge);
                    HueBridges.saveBridges();
                    HueBridges.loadBridges();

                    Logger.getInstance().logInfo("Philips Hue", "Succesfully connected bridge " + bridge.getUsername() + " at ip " + stage.bridgeIp);
                    stage.setStatus(Messages.getString("CyroNix.connected_to_bridge"));
                    // Keeps the connected message visible for two seconds before the window
                    // closes.
                    try {
                        Thread.sleep(2000);
                    } catch (InterruptedException ex) {
                        ex.printStackTrace();
                    }
                    stage.dismiss();
                    return null;
                } else {
                    try {
                        Thread.sleep(2000);
                    } catch (InterruptedException ex) {
                        ex.printStackTrace();
                    }
                }
            }
        } else {
            Logger.getInstance().logError("Philips Hue", "No valid ip address found, could not connect.");
            AlertDialogs.show(Messages.getString("CyroNix.could_not_connect"));
            stage.dismiss();
            return null;
        }
    }

    //Called on background thread.  Not on JavaFx Thread
    @Override
    protected final Void call() {
        // Runs the whole polling loop on the worker thread and returns its null result.
        return linkBridge();
    }
}
