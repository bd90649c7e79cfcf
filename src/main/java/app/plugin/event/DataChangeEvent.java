package app.plugin.event;

/**
 * Bus event: a plugin sent new bounds ("updateActionData") for a number field of its actions.
 * The category is the instance id of the action editor it is meant for (blank: all of them);
 * the display value is the new minimum and the stored value the new maximum.
 */
public final class DataChangeEvent {
    private final String category;
    private final String dataId;
    private final double displayValue;
    private final double storedValue;

    public DataChangeEvent(String category, String dataId, double minValue, double maxValue) {
        this.category = category;
        this.dataId = dataId;
        this.displayValue = minValue;
        this.storedValue = maxValue;
    }

    public String getCategory() {
        return category;
    }

    public String getDataId() {
        return dataId;
    }

    public double getDisplayValue() {
        return displayValue;
    }

    public double getStoredValue() {
        return storedValue;
    }
}
