package app.core.state;

/**
 * Kinds of state ids that are built from a start and a name. SCENE_FILTER starts the visibility
 * state id of a filter: the scene (or source) name and the filter name follow.
 */
public final class StateType {

    public static final StateInfo SCENE_FILTER = Channels.OBS_FILTER;

    private StateType() {
    }
}
