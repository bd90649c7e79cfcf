/*
 * Mutable pair of a key string and a value string; both start null until their setters are called.
 */
package app.core.model3;

public final class KeyValue {
    private String key;
    private String value;

    public KeyValue() {
    }

    public final String getKey() {
        return key;
    }

    public final void setKey(String key) {
        this.key = key;
    }

    public final String getValue() {
        return value;
    }

    public final void setValue(String value) {
        this.value = value;
    }
}
