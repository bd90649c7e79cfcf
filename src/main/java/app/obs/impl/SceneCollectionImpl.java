package app.obs.impl;

import app.obs.ObsSourceInfo;

/**
 * One OBS scene collection of the scene collection list.
 */
public final class SceneCollectionImpl implements ObsSourceInfo {
    private final String name;

    public SceneCollectionImpl(String name) {
        this.name = name;
    }

    @Override
    public String getName() {
        return name;
    }
}
