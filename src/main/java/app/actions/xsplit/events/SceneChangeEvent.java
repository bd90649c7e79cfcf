package app.actions.xsplit.events;

/**
 * Bus event: switch XSplit to the scene with this id (TP020).
 */
public final class SceneChangeEvent {
    private final String scene;

    public SceneChangeEvent(String scene) {
        this.scene = scene;
    }

    public String getScene() {
        return scene;
    }
}
