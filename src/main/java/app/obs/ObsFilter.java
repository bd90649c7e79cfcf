package app.obs;

/**
 * A named OBS entry in a list: a source filter, and also a profile (ProfileImpl), as the profile
 * lists are kept as filters.
 */
public interface ObsFilter {
    String getName();
}
