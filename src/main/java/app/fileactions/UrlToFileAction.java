/*
 * Downloads the text at a configured URL and writes it over an existing file. The file path and
 * the URL are kept as the properties kF and kU. execute resolves variables in both against the
 * given StringStore, fetches the content through ActionSender, turns literal backslash line-break
 * sequences into real ones and writes the result as UTF-8. A missing setting or an absent target
 * file is logged and the run is skipped, so no file is ever created. buildPane offers a text field
 * for the URL and a file picker for the path, and both write straight back to those properties.
 */
package app.fileactions;

import app.core.text.OptionRow;
import app.core.text.ValueChangeListener;
import app.core.action.BaseAction;
import app.core.log.Logger;
import app.core.model3.StringStore;
import app.events2.ActionSender;
import app.events2.VariableResolver;
import app.frames.Messages;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.HashSet;

import javafx.scene.layout.Pane;

import org.apache.commons.io.FileUtils;

public class UrlToFileAction extends BaseAction {
    public static String actionType = "FILEIO_URL_TO_FILE_ACTION";
    public static final HashSet<Integer> IS_ALLOWED_IN = new HashSet<>();
    static {
        IS_ALLOWED_IN.add(0);
        IS_ALLOWED_IN.add(1);
        IS_ALLOWED_IN.add(5);
        IS_ALLOWED_IN.add(4);
    }

    /**
     * Fills the attribute metadata read through BaseAction and starts both properties as empty
     * strings, so execute skips until both have been set.
     */
    public UrlToFileAction() {
        putAttribute("kActionType", actionType);
        putAttribute("kName", "Url to file");
        putAttribute("kMN", Messages.getString("TouchObjectFrame.MenuItem_url_to_file"));
        putAttribute("kCI", 16);
        putAttribute("kColorIndex", 6);
        putAttribute("kIsEvent", false);
        putAttribute("kIsEdit", false);
        putAttribute("kIsOnHoldReady", false);
        putAttribute("link_ref", "url_to_file");
        putAttribute("orderNr", 9);
        putProperty("kF", "");
        putProperty("kU", "");
    }
    /**
     * Returns the raw path with its variables not yet substituted; the cast requires the property
     * to hold a String.
     */
    public final String getFilePath() {
     return (String) getProperty("kF");
    }
    @Override
    public final void execute(StringStore stringStore) {
        String rawFilePath = (String) getProperty("kF");
        // Only the raw text is tested here, because variable resolution happens after this check.
        if (rawFilePath == null || rawFilePath.isEmpty()) {
            Logger.getInstance().logError("File Input/Output", "Cannot write url content to a file when no file has been set, skipping action");
            return;
        }

        String filePath = VariableResolver.resolve(rawFilePath, stringStore);

        File f = new File(filePath);
        // The action only overwrites a file that already exists and never creates one.
        if (!f.exists()) {
            Logger.getInstance().logError("File Input/Output", "Cannot write url content to a file that does not exist, skipping action");
            return;
        }
        String rawUrl = (String) getProperty("kU");
        if (rawUrl == null || rawUrl.isEmpty()) {
            Logger.getInstance().logError("File Input/Output", "Cannot write url content to a file when no url has been set, skipping action");
            return;
        }

        String url = VariableResolver.resolve(rawUrl, stringStore);
        String urlContent = ActionSender.fetchContent(url);

        // Turn escaped line breaks into real ones
        urlContent = urlContent.replaceAll("\\\\r\\\\n", "\r\n");
        // Runs after the CRLF pass so a literal \r\n becomes one CR LF pair rather than a stray
        // backslash-r before a newline; for example, the six characters a\r\nb end up as a, CR,
        // LF, b.
        urlContent = urlContent.replaceAll("\\\\n", "\n");

        try {
            // Replaces the whole file content; an IOException is logged and not rethrown.
            FileUtils.writeStringToFile(f, urlContent, StandardCharsets.UTF_8);
        } catch (IOException e) {
            Logger.getInstance().logError("Actions", "File (" + filePath + ") writing error. Cannot write to file. (Error code 2)");
        }

    }
    @Override
    public final Pane buildPane(int width, int marginTop, int marginBottom, int radiusTopLeft, int radiusBottomLeft) {
        // Each listener casts the new value to String and stores it at once, so an edit takes
        // effect on the next execute with no separate save step.
        OptionRow fileOptions = new OptionRow(this);
        fileOptions.addLabelWithRadius(1, Messages.getString("UrlToFileAction.download_content"));
        fileOptions.addTextField(
                2,
                (String) getProperty("kU"), (ValueChangeListener) o -> setProperty("kU", (String) o)
        );
        fileOptions.addLabelWithRadius(2, Messages.getString("UrlToFileAction.prefex_to_file"));
        fileOptions.addFilePicker((String) getProperty("kF"), o -> setProperty("kF", (String) o));
        return fileOptions;
    }
}
