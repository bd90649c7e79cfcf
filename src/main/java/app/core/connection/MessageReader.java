package app.core.connection;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;

/**
 * Thread that reads a device's stream as UTF-8 lines (one JSON message per line) and hands each
 * line to its listener, until the stream ends, fails or stopReading() is called.
 */
public final class MessageReader extends Thread {
    private final BufferedReader in;
    private final ReaderListener listener;
    private volatile boolean running = true;

    public MessageReader(InputStream stream, ReaderListener listener) {
        super("MessageReader");
        this.in = new BufferedReader(new InputStreamReader(stream, StandardCharsets.UTF_8));
        this.listener = listener;
    }

    @Override
    public void run() {
        try {
            String line;
            while (running && (line = in.readLine()) != null) {
                if (!running) {
                    break;
                }
                try {
                    listener.handleMessage(line);
                } catch (RuntimeException e) {
                    // One malformed message must not end the connection
                }
            }
        } catch (IOException e) {
            // Stream closed (socket closed by the connection): reading is over
        }
    }

    /**
     * Stop handing lines to the listener; the blocked read ends when the owner closes the socket.
     */
    public void stopReading() {
        running = false;
    }
}
