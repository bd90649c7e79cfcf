/*
 * Reads the whole log file, unfiltered, on a background thread and posts it to the FX thread to
 * replace the owner's log area text.
 */
package app.logs;

import app.core.log.Logger;
import app.events2.FileUtil;

import java.io.IOException;
import java.nio.charset.Charset;

import javafx.application.Platform;
import javafx.concurrent.Task;

final class ReloadTask extends Task<String> {


    LogScreen owner;

    ReloadTask(LogScreen owner) {
        super();
        this.owner = owner;
    }

    @Override
    protected String call() throws IOException {

        String logContent = FileUtil.readFile(Logger.logFile.toFile().getAbsolutePath(),
                Charset.forName("UTF-8"));

        //Store logContent output in the logarea

        //Needs to be on UI thread
        Platform.runLater(new Runnable() {
            public void run() {
                // Runs on the FX thread; selecting to the end of the new text and deselecting
                // leaves the caret, and the view, at the last line.
                owner.logArea.setText(logContent);
                owner.logArea.selectPositionCaret(owner.logArea.getText().length());
                owner.logArea.deselect();
            }
        });

        return null;
    }
}
