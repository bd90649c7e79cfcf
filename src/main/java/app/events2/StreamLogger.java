package app.events2;

import app.core.log.Logger;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;

/**
 * Drains one output stream of a started process on its own thread, so the process cannot block
 * on a full pipe, and logs each line under the given tag with the given prefix ("ERROR" lines as
 * errors).
 */
public class StreamLogger extends Thread {

    private final InputStream stream;
    private final String prefix;
    private final String tag;

    public StreamLogger(InputStream stream, String prefix, String tag) {
        this.stream = stream;
        this.prefix = prefix;
        this.tag = tag;
        setDaemon(true);
    }

    @Override
    public void run() {
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(stream, StandardCharsets.UTF_8))) {
            String line;
            while ((line = reader.readLine()) != null) {
                if (prefix.trim().toUpperCase().contains("ERROR")) {
                    Logger.getInstance().logError(tag, prefix + " " + line);
                } else {
                    Logger.getInstance().logInfo(tag, prefix + " " + line);
                }
            }
        } catch (IOException e) {
            // the process ended and closed its stream
        }
    }
}
