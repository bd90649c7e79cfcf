/*
 * Reads the whole log file on a background thread, keeps the lines that pass the owner's filter
 * fields, and posts the kept text to the FX thread, where it replaces the log area content.
 */
package app.logs;

import app.core.log.Logger;
import app.events2.FileUtil;

import java.io.IOException;
import java.nio.charset.Charset;

import javafx.application.Platform;
import javafx.concurrent.Task;

final class LoadFilteredTask extends Task<String> {

    LogScreen owner;


    // Runs on a background thread: Loads log file, filters lines based on filterText/regexEnabled, and stores filtered text
    LoadFilteredTask(LogScreen logScreen) {
        super();
        this.owner = logScreen;
    }

    private String filterLines() throws IOException {

        String filteredText;

        String raw = FileUtil.readFile(
                Logger.logFile.toFile().getAbsolutePath(),
                Charset.forName("UTF-8"));

        // Splitting on the platform separator leaves a file with other line endings as one
        // element, and split drops trailing empty lines.
        String[] lines = raw.split(System.lineSeparator());
        StringBuilder buffer = new StringBuilder("");

        for (String line : lines) {

            if (owner.regexEnabled) {

                try {
                    // An empty pattern matches every line, and a blank filter keeps every line
                    // even when the pattern finds nothing.
                    if (LogScreen.matchesRegex(line, owner.filterText) || owner.filterText.isBlank()) {
                        buffer.append(line).append(System.lineSeparator());
                    }
                } catch (Exception ex) {
                    // An invalid pattern fails on every line, so the whole file is kept and one
                    // error is printed per line.
                    System.err.println("REGEX ERROR: " + ex.getMessage());
                    buffer.append(line).append(System.lineSeparator());
                }

            } else {

                // Plain mode is a case-insensitive substring test, so an empty filter keeps every
                // line.
                if (line.toLowerCase().contains(owner.filterText.toLowerCase())) {
                    buffer.append(line).append(System.lineSeparator());
                }
            }
        }

        filteredText = buffer.toString();

        //Store filteredText output in the logarea

        //Needs to be on UI thread
        Platform.runLater(new Runnable() {
            public void run() {
                owner.logArea.setText(filteredText);
                // Moving the caret to the end and then deselecting scrolls the view to the newest
                // line.
                owner.logArea.selectPositionCaret(owner.logArea.getText().length());
                owner.logArea.deselect();
            }
        });

        return null;
    }


    @Override
    protected String call() throws IOException {
        return filterLines();
    }
}
