package app.obs;

/**
 * A named OBS entry in the scene collection list (SceneCollectionImpl).
 */
public interface ObsSourceInfo {
    String getName();
}
