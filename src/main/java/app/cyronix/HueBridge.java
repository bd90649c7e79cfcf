/*
 * Holds one bridge's address and API username, plus the lights, rooms, zones and scenes read from
 * it. The address and username round-trip through a single "ip*username" string: toString writes
 * it and parse reads it back. HueBridges uses that string to keep the bridge list in preferences.
 * The collections start empty and are filled by HueBridges when it loads the bridge.
 */
package app.cyronix;

import java.util.ArrayList;

public final class HueBridge {

    private String ip;
    private String username;
    private ArrayList<HueResource> lights = new ArrayList();
    private ArrayList<HueResource> rooms = new ArrayList();
    private ArrayList<HueResource> zones = new ArrayList();
    private ArrayList<HueScene> scenes = new ArrayList();

    public HueBridge() {
    }

    public final String getIp() {
        return this.ip;
    }

    public final void setIp(String ipIn) {
        this.ip = ipIn;
    }

    public final String getUsername() {
        return this.username;
    }

    public final void setUsername(String username) {
        this.username = username;
    }

    public static HueBridge parse(String data) {
        String[] split = data.split("\\*");
        if (split.length == 2) {
            HueBridge hb = new HueBridge();
            hb.ip = split[0];
            hb.username = split[1];

            return hb;
        }
        return null;
    }

    @Override
    public final String toString() {
        String out = this.ip + "*" + this.username;
        return out;
    }

    public final void addLight(HueResource light) {
        this.lights.add(light);
    }

    public final void addRoom(HueResource room) {
        this.rooms.add(room);
    }

    public final void addZone(HueResource zone) {
        this.zones.add(zone);
    }

    /**
     * Returns the live list, so sorting it, as loadBridges does, reorders this bridge's own
     * lights; the room, zone and scene getters behave the same way.
     */
    public final ArrayList<HueResource> getLights() {
        return this.lights;
    }

    public final ArrayList<HueResource> getRooms() {
        return this.rooms;
    }

    public final ArrayList<HueResource> getZones() {
        return this.zones;
    }

    public final void addScene(final HueScene scene) {
        this.scenes.add(scene);
    }

    public final ArrayList<HueScene> getScenes() {
        return this.scenes;
    }

    /**
     * Matches group ids ignoring case and returns a new list, which is empty when no scene
     * matches.
     */
    public final ArrayList<HueScene> getScenesForGroup(final String idGroupIn) {
        final ArrayList<HueScene> groupScenes = new ArrayList();
        for (final HueScene scene : this.scenes) {
            if (scene.getGroupId().equalsIgnoreCase(idGroupIn))
                groupScenes.add(scene);
        }
        return groupScenes;
    }
}
