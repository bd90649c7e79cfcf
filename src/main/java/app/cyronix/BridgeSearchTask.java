/*
 * Finds the bridge to pair with and hands it to the connect window. A non-blank hueBridgeOverride
 * setting is used directly as the address. Otherwise the public discovery service is queried, and
 * its JSON array is reduced to a list of internal IP addresses offered in a choice dialog on the
 * JavaFX thread. A choice is stored in the window's bridgeIp before startLinking runs the link
 * task on a new thread. Cancelling, an empty array or an unparsable reply lead to dismiss closing
 * the window.
 */
package app.cyronix;

import app.core.dialogs.ChoiceInputDialog;
import app.core.log.Logger;
import app.frames.Messages;
import app.events2.ActionSender;
import app.events2.Settings;
import app.events2.WindowUtil;

import java.util.ArrayList;
import java.util.Optional;

import javafx.concurrent.Task;

import org.json.JSONArray;

final class BridgeSearchTask extends Task<Void> {

    private HueConnectStage stage;

    BridgeSearchTask(HueConnectStage stageIn) {
        super();
        this.stage = stageIn;
    }

    private Void searchBridges() {
        stage.setStatus(Messages.getString("CyroNix.searching_for_bridges"));

        Logger.getInstance().logInfo("Philips Hue", "Searching for philip hue bridges...");
        String ipToUse = "";
        String override = Settings.getInstance().getString("hueBridgeOverride", "");
        // With an override the discovery service is not asked at all.
        String cyroNixResponse = override.isBlank() ? ActionSender.request("https://discovery.meethue.com", "", "", null) : "";
        // With an override this logs an empty result, since no search was made.
        Logger.getInstance().logInfo("Philips Hue", "Search results: " + cyroNixResponse);

        if (!override.isBlank()) {
            // bridgeIp is written here on the worker thread and read by the link task started just
            // below.
            stage.bridgeIp = override;
            ipToUse = override;

            Logger.getInstance().logInfo("Philips Hue", "Forcing connection to bridge on ip " + ipToUse);

            // Linking starts at once without any dialog, and this task then returns.
            stage.startLinking();
        } else {
            // short pause before parsing the results
            try {
                Thread.sleep(2000);
            } catch (InterruptedException ex) {
            }

            // have some search results now, lets do something with them :)
            stage.setStatus(Messages.getString("CyroNix.parse_bridges_information"));

            // Expects a JSON array of objects that each have "internalipaddress"; other text
            // is treated as no bridges found.
            JSONArray cyroNixBridges;
            try {
                cyroNixBridges = new JSONArray(cyroNixResponse);
            } catch (RuntimeException ex) {
                Logger.getInstance().logInfo("Philips Hue", "Could not parse search results.");
                cyroNixBridges = new JSONArray();
            }
            if (cyroNixBridges.length() > 0) {
                // Addresses are collected in reply order, e.g. two objects with internal addresses
                // a and b give the choices [a, b].
                ArrayList<String> choices = new ArrayList();
                for (int i = 0; i < cyroNixBridges.length(); i++) {
                    if (cyroNixBridges.getJSONObject(i) != null) {
                        choices.add(cyroNixBridges.getJSONObject(i).getString("internalipaddress"));
                    }
                }
                // The placeholder entry keeps the dialog from opening with an empty list.
                if (choices.size() == 0) {
                    HueConnectStage.logNoBridgesHelp();

                    choices.add("No Philips Hue Bridges found...");
                }

                // Dialogs must be created and shown on the JavaFX application thread, so this is
                // queued there and the worker returns without waiting for the choice.
                javafx.application.Platform.runLater(() -> {
                    // Bridge IP Dialog
                    ChoiceInputDialog dialog = new ChoiceInputDialog(
                            "Select a Hue Bridge:",
                            "Ip of Hue Bridge:", choices);

                    Optional<String> result = dialog.showAndWait();
                    if (result.isPresent()) {
                        // The selected text reaches the link task through bridgeIp.
                        stage.bridgeIp = result.get();
                        stage.startLinking();
                    } else {
                        Logger.getInstance().logInfo("Philips Hue", "Not selected a Bridge. Connection process canceled.");
                        stage.dismiss();
                    }
                });
            } else {
                HueConnectStage.logNoBridgesHelp();

                stage.setStatus(Messages.getString("CyroNix.msg_no_bridges_found"));
                // Keeps the no-bridges message visible for two seconds before the window closes.
                WindowUtil.sleep(2000L);
                stage.dismiss();
            }
        }
        return null;
    }

    //Called on background thread.  Not on JavaFx Thread
    @Override
    protected final Void call() {
        return searchBridges();
    }
}
