package app.core.dialogs;

import javafx.scene.control.Alert.AlertType;

/**
 * One message dialog object, built first and shown later, in the style of AlertDialogs. Both
 * show() and confirm() wait until the dialog is closed, so they are called on the FX thread.
 */
public class MessageDialog {

    private final String title;
    private final String message;
    private final AlertType type;

    /** A message with a title line. */
    public MessageDialog(String title, String message) {
        this.title = title;
        this.message = message;
        this.type = AlertType.INFORMATION;
    }

    /** A message without title; type 0 (the only value passed) is a question. */
    public MessageDialog(String message, byte type) {
        this.title = null;
        this.message = message;
        this.type = type == 0 ? AlertType.CONFIRMATION : AlertType.INFORMATION;
    }

    public void show() {
        AlertDialogs.create(type, title, message).showAndWait();
    }

    public void showDialog() {
        show();
    }

    /** Shows the message with OK and Cancel; true when OK was pressed. */
    public boolean confirm() {
        return AlertDialogs.ask(title, message);
    }
}
