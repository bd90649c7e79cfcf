package app.core.events.messages;

/**
 * Bus event: the user finished the integration setup (onboarding) window.
 */
public final class OnboardingCompletedMsg {
}
