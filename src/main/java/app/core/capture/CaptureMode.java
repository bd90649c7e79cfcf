package app.core.capture;

/**
 * Which editor pane BaseAction.getNodes builds its nodes from: the connector pane for range
 * connectors, or the normal action pane.
 */
public enum CaptureMode {
    DEFAULT,
    FOR_RANGE_CONNECTORS
}
