package app.core.updater;

/**
 * How one AppVersion relates to another (AppVersion.compareWith): newer, older, the same, or on
 * another release track, where the numbers are not compared.
 */
public enum VersionRelation {
    HIGHER,
    LOWER,
    SAME,
    DIFFERENT_TRACK
}
