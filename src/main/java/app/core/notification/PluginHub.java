package app.core.notification;

/**
 * Builder for a NotificationOption. Two name sets are in use (withId/withLabel/withType from the
 * app, setId/setTitle/setStyle from plugin messages); each pair sets the same field.
 */
public final class PluginHub {

    private final NotificationOption option = new NotificationOption();

    public PluginHub withId(String id) {
        option.id = id;
        return this;
    }

    public PluginHub setId(String id) {
        return withId(id);
    }

    public PluginHub withLabel(String label) {
        option.label = label;
        return this;
    }

    public PluginHub setTitle(String label) {
        return withLabel(label);
    }

    public PluginHub withType(int actionType) {
        option.actionType = actionType;
        return this;
    }

    public PluginHub setStyle(int actionType) {
        return withType(actionType);
    }

    /** Seconds the option stays offered (the security-code "allow" gives 60). */
    public PluginHub withTimeout(int seconds) {
        option.timeout = seconds;
        return this;
    }

    /** An "allow this device" option: action type 60 with the code and device name as params. */
    public PluginHub withSecureCode(String code, String deviceName) {
        option.actionType = 60;
        option.params.clear();
        option.params.add(code);
        option.params.add(deviceName);
        return this;
    }

    public PluginHub withUrl(String url) {
        option.url = url;
        return this;
    }

    public PluginHub addParam(String param) {
        option.params.add(param);
        return this;
    }

    public NotificationOption build() {
        return option;
    }
}
