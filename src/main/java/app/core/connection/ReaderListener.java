package app.core.connection;

/**
 * Receives each line a MessageReader reads from a device.
 */
public interface ReaderListener {

    void handleMessage(String message);
}
