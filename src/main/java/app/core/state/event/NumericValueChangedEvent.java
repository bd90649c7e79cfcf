package app.core.state.event;

/**
 * Bus event: the numeric value of a connector (a slider's 0..100 or an integration's value)
 * changed; the devices that show a connector with this id get the new value.
 */
public final class NumericValueChangedEvent {
    private final String id;
    private final double value;

    public NumericValueChangedEvent(String id, double value) {
        this.id = id;
        this.value = value;
    }

    public String getId() {
        return id;
    }

    public double getValue() {
        return value;
    }
}
