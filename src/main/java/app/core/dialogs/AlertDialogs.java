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
}
