package app.plugin;

import app.core.model3.Notice;

/**
 * One setting a plugin declares in its entry file ("settings"), with its current value.
 * Type 1 is text, 2 anything else (a number). Only read-only settings may be changed by the
 * plugin itself.
 */
public final class PluginSetting {
    private String name = "";
    private String defaultValue = "";
    private String value = "";
    private int type = 1;
    private int maxLength = -1;
    private boolean password = false;
    private int minValue = Integer.MIN_VALUE;
    private int maxValue = Integer.MAX_VALUE;
    private boolean readOnly = false;
    private Notice tooltip = null;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDefaultValue() {
        return defaultValue;
    }

    public void setDefaultValue(String defaultValue) {
        this.defaultValue = defaultValue;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getMaxLength() {
        return maxLength;
    }

    public void setMaxLength(int maxLength) {
        this.maxLength = maxLength;
    }

    public boolean isPassword() {
        return password;
    }

    public void setPassword(boolean password) {
        this.password = password;
    }

    public int getMinValue() {
        return minValue;
    }

    public void setMinValue(int minValue) {
        this.minValue = minValue;
    }

    public int getMaxValue() {
        return maxValue;
    }

    public void setMaxValue(int maxValue) {
        this.maxValue = maxValue;
    }

    public boolean isReadOnly() {
        return readOnly;
    }

    public void setReadOnly(boolean readOnly) {
        this.readOnly = readOnly;
    }

    /** Help shown next to the setting ("tooltip" in entry.tp). */
    public void setTooltip(Notice tooltip) {
        this.tooltip = tooltip;
    }
}
