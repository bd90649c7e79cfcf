package app.core.device.events;

/**
 * Bus event: a phone sent a security code that is not (yet) allowed; the main stage offers to allow it.
 */
public final class SecurityCodeEvent {
    private final String code;
    private final String deviceName;

    public SecurityCodeEvent(String code, String deviceName) {
        this.code = code;
        this.deviceName = deviceName;
    }

    public String getCode() {
        return code;
    }

    public String getDeviceName() {
        return deviceName;
    }
}
