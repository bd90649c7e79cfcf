package app.values.ui;

/**
 * Told when a value dialog has finished, so the caller can refresh its list.
 */
public interface ActionCallback {
    void onFinished();
}
