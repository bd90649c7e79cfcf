/*
 * Text field with a fixed dark look: white text, grey 1 px border, dark background.
 */
package app.core.tagedit;

import javafx.scene.control.TextField;

public final class StyledTextField
extends TextField {
    public StyledTextField() {
        this.setStyle("-fx-text-fill: #ffffff;" + "-fx-border-width: 1px;" + "-fx-border-color: #666666;" + "-fx-background-color: #2a2a2a;");
    }
}
