package app.core.process;

/**
 * Bus event: the user chose another network interface in the main window's IP bar; the device
 * server binds again.
 */
public final class ProcessChecker {
}
