package app.core.model2;

/**
 * Bus event: brings the hidden or iconified main window back (tray Open or double click).
 */
public final class RestoreStageEvent {
}
