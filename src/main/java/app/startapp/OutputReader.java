package app.startapp;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.function.Consumer;

/**
 * Thread that reads a process output stream to its end and hands the whole text, lines joined
 * with newlines, to a consumer. Reading on its own thread keeps a full pipe from blocking the
 * process.
 */
final class OutputReader extends Thread {
    private final InputStream stream;
    private final Consumer<String> consumer;

    OutputReader(InputStream stream, Consumer<String> consumer) {
        this.stream = stream;
        this.consumer = consumer;
    }

    @Override
    public void run() {
        StringBuilder text = new StringBuilder();
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(this.stream))) {
            String line;
            while ((line = reader.readLine()) != null) {
                if (text.length() > 0) {
                    text.append('\n');
                }
                text.append(line);
            }
        } catch (IOException e) {
            // The process closed the stream; what was read so far is handed on.
        }
        this.consumer.accept(text.toString());
    }
}
