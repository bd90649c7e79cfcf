package app.core.server.connection;

import org.json.JSONObject;

/**
 * The start page chosen for one known device ("" = none): the page a device opens with when it
 * connects (before the default page).
 */
public final class PageAssignment {

    private final String deviceId;
    private String deviceName;
    private String page = "";

    public PageAssignment(String deviceId, String deviceName, String page) {
        this.deviceId = deviceId == null ? "" : deviceId;
        this.deviceName = deviceName == null ? "" : deviceName;
        this.page = page == null ? "" : page;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public String getDeviceName() {
        return deviceName;
    }

    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName == null ? "" : deviceName;
    }

    public String getPage() {
        return page;
    }

    public void setPage(String page) {
        this.page = page == null ? "" : page;
    }

    /** Whether this entry belongs to the device with this id or name. */
    public boolean matches(String idOrName) {
        return idOrName != null && !idOrName.isBlank()
                && (idOrName.equalsIgnoreCase(deviceId) || idOrName.equalsIgnoreCase(deviceName));
    }

    public JSONObject toJson() {
        JSONObject o = new JSONObject();
        o.put("deviceId", deviceId);
        o.put("deviceName", deviceName);
        o.put("page", page);
        return o;
    }

    public static PageAssignment fromJson(JSONObject o) {
        return new PageAssignment(o.optString("deviceId", ""), o.optString("deviceName", ""), o.optString("page", ""));
    }
}
