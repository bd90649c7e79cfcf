/*
 * Keeps the static list of paired bridges and talks to each bridge's REST API. loadBridges
 * rebuilds the list from preferences: a "|"-separated list of "ip*username" entries, plus one
 * bridge set through separate ip and username preferences. It then fetches every bridge's lights,
 * groups and scenes over HTTP and sorts lights, rooms and zones by name. saveBridges writes the
 * list back in the same format. addBridge, removeBridge and findBridge match bridges by address,
 * ignoring case.
 */
package app.cyronix;

import app.core.log.Logger;
import app.core.utilities.Pref;
import app.events2.ActionSender;
import app.events2.ImageLoader;
import app.events2.TextItem;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.concurrent.atomic.AtomicBoolean;

import javafx.scene.image.Image;

import org.json.JSONObject;

public final class HueBridges {

    /**
     * Changed in place: loadBridges clears and refills it, and addBridge and removeBridge edit it,
     * so any reference held elsewhere sees every change.
     */
    public static ArrayList<HueBridge> bridges = new ArrayList();
    public static Image icon;
    /**
     * Seeded from the stored linked flag, so markSaved writes the preference at most once per run,
     * and not at all if the app was already linked at start.
     */
    private static AtomicBoolean savedOnce = new AtomicBoolean(Pref.getInstance().isHueLinked());

    private static String baseUrl(HueBridge bridgeIn) {
        return "http://" + bridgeIn.getIp() + "/";
    }

    public final static String apiUrl(final HueBridge bridge) {
        return (baseUrl(bridge) + "api");
    }

    private static String userApiUrl(HueBridge bridgeIn) {
        return (baseUrl(bridgeIn) + "api/" + bridgeIn.getUsername() + "/");
    }

    public static void init() {
        // Loading comes first, so the requests for every bridge finish before the icon is set.
        loadBridges();

        HueBridges.icon = ImageLoader.getInstance().load("cat_hue.png", 16, 16);
    }

    public static void loadBridges() {
        // Clearing first means a bridge added with addBridge but never saved is dropped here; the
        // preference string decides what is listed.
        bridges.clear();
        HueBridge current;
        for (String entry : Pref.getInstance().getHueBridges().split("\\|")) {
            // Malformed entries, for which parse returns null, are skipped.
            current = HueBridge.parse(entry);
            if (current != null) {
                bridges.add(current);
            }
        }

        // bridge set directly in the preferences
        String ip = Pref.getInstance().getHueBridgeIp();
        String user = Pref.getInstance().getHueBridgeUsername();
        // This bridge is added only when both values are non-blank, and it is appended after the
        // parsed entries without comparing addresses.
        if (!(ip.trim().isEmpty() || user.trim().isEmpty())) {
            HueBridge loadedBridge = new HueBridge();
            loadedBridge.setIp(ip);
            loadedBridge.setUsername(user);
            bridges.add(loadedBridge);
        }

        // Three GET requests per bridge (lights, groups, scenes), made on the calling thread;
        // scenes are left unsorted, in the order the reply listed them.
        for (final HueBridge bridge : bridges) {
            loadLights(bridge);
            loadGroups(bridge);
            loadScenes(bridge);

            Logger.getInstance().logInfo("Philips Hue", TextItem.indentLines("Loaded ("
                    + bridge.getLights().size() + ") lights"
                    + "\nLoaded (" + bridge.getRooms().size() + ") rooms"
                    + "\nLoaded (" + bridge.getZones().size() + ") zones"
                    + "\nLoaded (" + bridge.getScenes().size() + ") scenes", 44));

            //sort
            Collections.sort(bridge.getLights());
            Collections.sort(bridge.getRooms());
            Collections.sort(bridge.getZones());
        }
        // Any listed bridge counts as linked, even if its fetches failed.
        if (bridges.size() > 0) {
            HueBridges.markSaved();
        }
    }

    public static void saveBridges() {
        // E.g. bridges a*x and b*y build "|a*x|b*y", and stripping the leading separator stores
        // "a*x|b*y"; with no bridges nothing is stripped.
        String bridgeString = "";
        for (HueBridge bridge : bridges) {
            String bridgeRepresentation = bridge.toString();

            bridgeString += "|" + bridgeRepresentation;
        }
        if (!bridgeString.trim().isEmpty()) {
            bridgeString = bridgeString.substring(1);
        }

        Pref.getInstance().setHueBridges(bridgeString);
    }

    /**
     * Returns false and leaves the list unchanged when the address is already present, so a bridge
     * paired again keeps its earlier username in the list.
     */
    public static boolean addBridge(HueBridge bridgeIn) {
        for (HueBridge hb : HueBridges.bridges) {
            if (hb.getIp().equalsIgnoreCase(bridgeIn.getIp())) {
                return false;
            }
        }
        HueBridges.bridges.add(bridgeIn);
        return true;
    }

    public static HueBridge findBridge(String ipIn) {
        for (HueBridge hb : bridges) {
            if (hb.getIp().equalsIgnoreCase(ipIn)) {
                return hb;
            }
        }
        return null;
    }

    /**
     * Removes only the first match and saves even when nothing matched.
     */
    public static void removeBridge(final String ip) {
        int index = -1;
        for (int i = 0; i < HueBridges.bridges.size(); i++) {
            if (HueBridges.bridges.get(i).getIp().equalsIgnoreCase(ip)) {
                index = i;
                break;
            }
        }
        if (index != -1) {
            HueBridges.bridges.remove(index);
        }
        saveBridges();
    }

    private static String lightsUrl(HueBridge bridgeIn) {
        return userApiUrl(bridgeIn) + "lights";
    }

    private static String groupsUrl(HueBridge bridgeIn) {
        return userApiUrl(bridgeIn) + "groups";
    }

    private static String scenesUrl(HueBridge bridgeIn) {
        return userApiUrl(bridgeIn) + "scenes";
    }

    /**
     * E.g. light 3 gives .../api/<username>/lights/3/state; groupActionUrl builds
     * .../groups/<id>/action the same way.
     */
    public static final String lightStateUrl(HueBridge bridgeIn, String lightIdIn) {
        return lightsUrl(bridgeIn) + "/" + lightIdIn + "/state";
    }

    public static final String groupActionUrl(HueBridge bridgeIn, String groupIdIn) {
        return groupsUrl(bridgeIn) + "/" + groupIdIn + "/action";
    }

    public static HueBridge getFirstBridge() {
        if (bridges.size() > 0) {
            return bridges.get(0);
        }
        return null;
    }

    /**
     * The three loaders share one way of handling responses. A blank reply means none, and the
     * literal "error" is logged. Any other text is parsed as a JSON object keyed by resource id,
     * which throws if the text is not one, and non-object values are skipped.
     */
    private static void loadLights(HueBridge bridgeIn) {
        if (bridgeIn == null) {
            return;
        }

        String httpResponse = ActionSender.get(lightsUrl(bridgeIn));
        if (httpResponse.trim().isEmpty()) {
            Logger.getInstance().logInfo("Philips Hue", "The Philips Hue bridge (" + bridgeIn.getIp() + ") does not have any lights");
        } else if (httpResponse.equalsIgnoreCase("error")) {
            Logger.getInstance().logError("Philips Hue", "The Philips Hue bridge (" + bridgeIn.getIp() + ") cannot be parsed due to an error: " + httpResponse);
        } else {
            JSONObject jo = new JSONObject(httpResponse);
            for (Iterator<String> it = jo.keys(); it.hasNext();) {
                String key = it.next();
                if (jo.get(key) instanceof JSONObject) {
                    String name = ((JSONObject) jo.get(key)).optString ("name", "Unknown name");
                    String type = ((JSONObject) jo.get(key)).optString("type", "Unknown Type");
                    // Each light becomes a HueResource with its bridge id as key and its name,
                    // which defaults to "Unknown name".
                    bridgeIn.addLight(new HueResource(key, name));
                }
            }
        }
    }

    private static void loadGroups(HueBridge bridgeIn) {
        if (bridgeIn == null) {
            Logger.getInstance().logError("Philips Hue", "The selected bridge does not appear to exist anymore. Cannot load groups (Zones and Rooms).");
            return;
        }

        String httpResponse = ActionSender.get(groupsUrl(bridgeIn));
        if (httpResponse.trim().isEmpty()) {
            Logger.getInstance().logInfo("Philips Hue", "The Philips Hue bridge (" + bridgeIn.getIp() + ") does not have any groups");
        } else if (httpResponse.equalsIgnoreCase("error")) {
            Logger.getInstance().logError("Philips Hue", "The Philips Hue bridge (" + bridgeIn.getIp() + ") cannot be parsed due to an error: " + httpResponse);
        } else {
            JSONObject jo = new JSONObject(httpResponse);
            for (Iterator<String> it = jo.keys(); it.hasNext();) {
                String key = it.next();
                if (jo.get(key) instanceof JSONObject) {
                    String name = ((JSONObject) jo.get(key)).optString ("name", "Unknown name");
                    String type = ((JSONObject) jo.get(key)).optString("type", "Unknown Type");
                    // Only groups typed Room or Zone are kept, ignoring case; other group types
                    // are dropped.
                    if (type.equalsIgnoreCase("Room")) {
                        bridgeIn.addRoom(new HueResource(key, name));
                    }
                    if (type.equalsIgnoreCase("Zone")) {
                        bridgeIn.addZone(new HueResource(key, name));
                    }
                }
            }
        }
    }

    private static void loadScenes(final HueBridge bridgeIn) {
        if (bridgeIn == null) {
            Logger.getInstance().logError("Philips Hue", "The selected bridge does not appear to exist anymore. Cannot load groups (Zones and Rooms).");
            return;
        }

        String httpResponse = ActionSender.get(scenesUrl(bridgeIn));
        if (httpResponse.trim().isEmpty()) {
            Logger.getInstance().logInfo("Philips Hue", "The Philips Hue bridge (" + bridgeIn.getIp() + ") does not have any scenes");
        } else if (httpResponse.equalsIgnoreCase("error")) {
            Logger.getInstance().logError("Philips Hue", "The Philips Hue bridge (" + bridgeIn.getIp() + ") cannot be parsed due to an error: " + httpResponse);
        } else {
            final JSONObject jo = new JSONObject(httpResponse);
            System.out.println(jo.toString());
            for (Iterator<String> it = jo.keys(); it.hasNext();) {
                String key = it.next();
                if (jo.get(key) instanceof JSONObject) {
                    // The object key is the scene id, and the scene's name and group come from its
                    // fields.
                    bridgeIn.addScene(HueScene.fromJson((JSONObject) jo.get(key), key));
                }
            }
        }
    }

    public static boolean isLinked() {
        return Pref.getInstance().isHueLinked();
    }

    public static boolean hasBridges() {
        // True if the preferences say the app was ever linked, even when the list is currently
        // empty.
        if (Pref.getInstance().isHueLinked()) {
            return true;
        } else {
            if (HueBridges.bridges.size() > 0) {
                return true;
            }
        }
        return false;
    }

    private static void markSaved() {
        if (!HueBridges.savedOnce.get()) {
            HueBridges.savedOnce.set(true);
            Pref.getInstance().markHueLinked();
        }
    }
}
