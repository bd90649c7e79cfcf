package app.plugins.obs.messages;

/**
 * Bus message: OBS data has arrived (v4: the scene collections, v5: a filter list), so the
 * setup is usable.
 */
public final class ObsDoneMsg {
}
