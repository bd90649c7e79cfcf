package app.core.text.action;

/**
 * Told when a button's edited icon has been rendered and saved.
 */
public interface RenderCallback {
    void onComplete();
}
