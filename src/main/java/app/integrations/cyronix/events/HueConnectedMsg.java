package app.integrations.cyronix.events;

/**
 * Bus message: the onboarding link flow paired a Hue bridge and saved it; the onboarding window
 * moves on.
 */
public final class HueConnectedMsg {
}
