package app.core.dialogs;

import app.core.font.FontInfo;
import app.core.font.FontRegistry;
import app.events2.ImageLoader;

import java.io.File;
import java.io.InputStream;
import java.util.List;
import java.util.Optional;

import javafx.application.Platform;
import javafx.scene.control.Alert;
import javafx.scene.control.Alert.AlertType;
import javafx.scene.control.ButtonType;
import javafx.scene.control.Dialog;
import javafx.scene.text.Font;
import javafx.stage.FileChooser;
import javafx.stage.Stage;
import javafx.stage.StageStyle;
import javafx.stage.Window;

/**
 * Static message, confirm and file dialogs, styled like the other undecorated dialogs
 * (dialogs.css, 500 px wide; the header line carries the title). The show* methods may be called
 * from any thread: off the FX thread the dialog is queued with Platform.runLater, on it the call
 * waits until the dialog is closed. confirm and showOpenDialogWithFilter answer, so they must be
 * called on the FX thread.
 */
public class AlertDialogs {

    private static final double WIDTH = 500;

    /** Builds an undecorated alert; a null title leaves the header line out. */
    static Alert create(AlertType type, String title, String message) {
        Alert alert = new Alert(type);
        style(alert);
        alert.setTitle(title);
        alert.setHeaderText(title);
        alert.setContentText(message);
        return alert;
    }

    /** Undecorated, dialogs.css, fixed width and the program icon. */
    static void style(Dialog<?> dialog) {
        dialog.initStyle(StageStyle.UNDECORATED);
        dialog.getDialogPane().getStylesheets().add("dialogs.css");
        dialog.getDialogPane().setPrefWidth(WIDTH);
        dialog.getDialogPane().setMinWidth(WIDTH);
        dialog.getDialogPane().setMaxWidth(WIDTH);
        ((Stage) dialog.getDialogPane().getScene().getWindow()).getIcons().add(ImageLoader.getInstance().getImage("androidicon.png"));
    }

    private static void display(AlertType type, String title, String message) {
        if (Platform.isFxApplicationThread()) {
            create(type, title, message).showAndWait();
        } else {
            Platform.runLater(() -> create(type, title, message).showAndWait());
        }
    }

    public static void show(String message) {
        show(null, message);
    }

    public static void show(String title, String message) {
        display(AlertType.INFORMATION, title, message);
    }

    public static void showMessage(String message) {
        show(null, message);
    }

    public static void showMessage(String title, String message) {
        show(title, message);
    }

    public static void showInfo(String message) {
        show(null, message);
    }

    public static void showAlert(String message) {
        showAlert(null, message);
    }

    public static void showAlert(String title, String message) {
        display(AlertType.WARNING, title, message);
    }

    public static void showError(String message) {
        showError(null, message);
    }

    public static void showError(String title, String message) {
        display(AlertType.ERROR, title, message);
    }

    /** OK/Cancel question; true when OK was pressed. */
    public static boolean confirm(String message) {
        return ask(null, message);
    }

    static boolean ask(String title, String message) {
        Optional<ButtonType> result = create(AlertType.CONFIRMATION, title, message).showAndWait();
        return result.isPresent() && result.get() == ButtonType.OK;
    }

    /**
     * Shown once when the main window is closed to the tray; the hint is centred over the window
     * bounds given (x, y, width, height), because the window itself is hidden right after.
     */
    public static void showCloseHint(String title, String body, double x, double y, double width, double height) {
        Alert alert = create(AlertType.INFORMATION, title, body);
        alert.setOnShown(e -> {
            Window window = alert.getDialogPane().getScene().getWindow();
            window.setX(x + (width - window.getWidth()) / 2);
            window.setY(y + (height - window.getHeight()) / 2);
        });
        alert.showAndWait();
    }

    /**
     * File chooser limited to the given patterns (for example "*.mp3"). Returns the absolute paths
     * of the chosen files (all of them when multiSelect, else one), or null when cancelled.
     */
    public static String[] showOpenDialogWithFilter(String title, String directory, String[] extensions, Stage owner, boolean multiSelect) {
        FileChooser chooser = new FileChooser();
        chooser.setTitle(title);
        chooser.getExtensionFilters().add(new FileChooser.ExtensionFilter(String.join(", ", extensions), extensions));
        File dir = new File(directory);
        if (dir.isDirectory()) {
            chooser.setInitialDirectory(dir);
        }
        List<File> files;
        if (multiSelect) {
            files = chooser.showOpenMultipleDialog(owner);
        } else {
            File file = chooser.showOpenDialog(owner);
            files = file == null ? null : List.of(file);
        }
        if (files == null || files.isEmpty()) {
            return null;
        }
        String[] paths = new String[files.size()];
        for (int i = 0; i < paths.length; i++) {
            paths[i] = files.get(i).getAbsolutePath();
        }
        return paths;
    }

    /**
     * Loads the button fonts of FontRegistry from /resources/fonts/, so the family names the
     * button styles use resolve. Fonts are process-wide, so the stage needs nothing further.
     */
    public static void applyFonts(Stage stage) {
        for (String name : FontRegistry.getFontNames()) {
            FontInfo info = FontRegistry.getFontInfo(name);
            if (info == null) {
                continue;
            }
            try (InputStream in = AlertDialogs.class.getResourceAsStream("/resources/fonts/" + info.getFileName())) {
                if (in != null) {
                    Font.loadFont(in, 12);
                }
            } catch (Exception e) {
                // a font that cannot be read keeps the fallback family
            }
        }
    }

    // ---- AppleScript ----

    /**
     * Runs the AppleScript through osascript and waits for it; false when osascript cannot be run
     * (AppleScript missing), which callers turn into a message.
     */
    public static boolean isAppleScriptAvailable(String script) {
        try {
            Process p = new ProcessBuilder("osascript", "-e", script).redirectErrorStream(true).start();
            p.getInputStream().transferTo(java.io.OutputStream.nullOutputStream());
            p.waitFor();
            return true;
        } catch (java.io.IOException e) {
            return false;
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            return true;
        }
    }

    /** Runs the AppleScript through osascript without waiting for it. */
    public static void runAppleScript(String script) {
        try {
            new ProcessBuilder("osascript", "-e", script).redirectErrorStream(true)
                    .redirectOutput(ProcessBuilder.Redirect.DISCARD).start();
        } catch (java.io.IOException e) {
            app.core.log.Logger.getInstance().logError("Apple", "Cannot run AppleScript: " + e.getMessage());
        }
    }

    // ---- helpers of the page and button code ----

    /** The page paths as one readable list, e.g. "/(main).tml, /Folder/Page.tml". */
    public static String formatPages(List<String> pages) {
        return pages == null || pages.isEmpty() ? "-" : String.join(", ", pages);
    }

    /**
     * Adds the icon files the actions set on the button ("change visuals" with an image: the icon
     * and its icon-editor version ia_*) that exist and are not listed yet.
     */
    public static void collectImageFiles(List<File> output, List<app.core.action.BaseAction> actions) {
        if (actions == null) {
            return;
        }
        for (app.core.action.BaseAction action : actions) {
            if (action instanceof app.touch.editor.ControlHandler) {
                app.touch.editor.ControlHandler control = (app.touch.editor.ControlHandler) action;
                String name = control.getImageName();
                if (!control.hasControlType(app.touch.editor.ControlHandler.CONTROL_IMAGE) || name == null || name.isBlank()) {
                    continue;
                }
                for (String fileName : new String[] {name, "ia_" + name}) {
                    File file = new File(app.core.text.AppPaths.getIconFolder() + File.separator + fileName);
                    if (file.isFile() && !output.contains(file)) {
                        output.add(file);
                    }
                }
            }
        }
    }

    // ---- plugin actions and events of the action lists ----

    /** Sets up a fresh plugin action from the ActionItem that lists it (see PluginCatalog). */
    public static void configureAction(app.plugin.PluginAction action, Object[] args, java.util.ArrayList<javafx.util.Pair<String, Object>> params) {
        app.plugin.PluginCatalog.configureAction(action, args, params);
    }

    /** Sets up a fresh plugin event from the ActionItem that lists it (see PluginCatalog). */
    public static void configureEvent(app.plugin.PluginEvent event, Object[] args) {
        app.plugin.PluginCatalog.configureEvent(event, args);
    }

    // ---- developer tools ----

    /**
     * Writes the action lists (per list context: category, action name, action class) to
     * action_docs.md in the data folder and opens it.
     */
    public static void generateActionDocs() {
        StringBuilder doc = new StringBuilder("# Actions\n");
        int[] contexts = {0, 1, 2, 6};
        for (int context : contexts) {
            javafx.scene.control.TreeItem<app.core.action.ActionItem> root = new javafx.scene.control.TreeItem<>(new app.core.action.ActionItem("", ""));
            app.core.action.ActionStore.getInstance().fillTree(root, "", context);
            doc.append("\n## List context ").append(context).append("\n");
            appendDocs(doc, root, 0);
        }
        File file = new File(app.core.text.AppPaths.getDataDirectory() + File.separator + "action_docs.md");
        try {
            java.nio.file.Files.writeString(file.toPath(), doc.toString());
            app.core.log.Logger.getInstance().logInfo("System", "Action docs written to " + file.getAbsolutePath());
            app.events2.WindowUtil.openUrl(file.toURI().toString());
        } catch (java.io.IOException e) {
            showError("Cannot write " + file.getAbsolutePath() + ": " + e.getMessage());
        }
    }

    private static void appendDocs(StringBuilder doc, javafx.scene.control.TreeItem<app.core.action.ActionItem> item, int depth) {
        for (javafx.scene.control.TreeItem<app.core.action.ActionItem> child : item.getChildren()) {
            app.core.action.ActionItem action = child.getValue();
            doc.append("  ".repeat(depth)).append("- ").append(action.getName());
            if (action.getActionClass() != null) {
                doc.append(" (`").append(action.getActionClass().getName()).append("`)");
            }
            doc.append("\n");
            appendDocs(doc, child, depth + 1);
        }
    }
}
