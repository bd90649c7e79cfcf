package app.core.text.messaging.events;

/**
 * Bus event: an icon of the premade controls has arrived, so the premade panel refreshes its tabs.
 */
public final class PremadeIconReceivedEvent {
}
