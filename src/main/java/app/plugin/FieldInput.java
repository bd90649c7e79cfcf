package app.plugin;

import javafx.scene.Node;

/**
 * An input control for one data field of a plugin action: the field's id, its type ("text",
 * "number", "choice", ...) and the control holding the value.
 */
public interface FieldInput {
    String getId();

    String getType();

    Node getControl();
}
