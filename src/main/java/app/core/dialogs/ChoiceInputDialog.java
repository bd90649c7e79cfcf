package app.core.dialogs;

import java.util.List;

import javafx.scene.control.ChoiceDialog;

/**
 * Drop-down choice dialog in the style of AlertDialogs: the header line asks the question, the
 * content text labels the list, and the first choice is preselected. showAndWait() answers the
 * chosen item, or nothing when cancelled.
 */
public class ChoiceInputDialog extends ChoiceDialog<String> {

    public ChoiceInputDialog(String header, String content, List<String> choices) {
        super(choices.get(0), choices);
        AlertDialogs.style(this);
        setHeaderText(header);
        setContentText(content);
    }
}
