package app.core.device;

/**
 * Operating system of a connected phone, as named by the "platform" field of its handshake.
 * toString gives the display name shown in the connected-devices popup.
 */
public enum DevicePlatform {
    ANDROID("Android"),
    IOS("iOS"),
    UNKNOWN("Unknown");

    private final String displayName;

    DevicePlatform(String displayName) {
        this.displayName = displayName;
    }

    /**
     * The platform whose name matches, ignoring case; UNKNOWN for anything else.
     */
    public static DevicePlatform fromString(String name) {
        for (DevicePlatform platform : values()) {
            if (platform.displayName.equalsIgnoreCase(name)) {
                return platform;
            }
        }
        return UNKNOWN;
    }

    @Override
    public String toString() {
        return displayName;
    }
}
