package app.core.model2;

/**
 * Bus event: the colour scheme changed; open editors redraw their panels.
 */
public final class ColorSchemeChangedMsg {
}
