package app.obs.impl;

import app.obs.ObsFilter;

/**
 * One OBS profile of the profile list.
 */
public final class ProfileImpl implements ObsFilter {
    private final String name;

    public ProfileImpl(String name) {
        this.name = name;
    }

    @Override
    public String getName() {
        return name;
    }
}
