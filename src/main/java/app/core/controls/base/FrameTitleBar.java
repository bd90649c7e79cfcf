package app.core.controls.base;

import app.core.theme.ThemeManager;

import javafx.geometry.Insets;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.layout.BorderPane;
import javafx.stage.Stage;

/**
 * Header of an undecorated frame, built like Notification.createTitleBar: the upper-cased title
 * on the left and a close button on the right that hides the owner. cleanup() lets go of the
 * owner when the frame is torn down.
 */
public class FrameTitleBar extends BorderPane {

    private Button exitButton;

    public FrameTitleBar(Stage owner, String title) {
        getStyleClass().add("generalTitleBar");
        setStyle(ThemeManager.getInstance().getStyle());
        BorderPane.setMargin(this, new Insets(0.0, 2.0, 0.0, 2.0));

        Label titleLabel = new Label(title.toUpperCase());
        titleLabel.getStyleClass().add("generalTitleBarText");

        exitButton = new Button();
        exitButton.getStyleClass().addAll("exitButton", "exitButtonWin");
        exitButton.setOnAction(event -> owner.hide());

        setLeft(titleLabel);
        setRight(exitButton);
    }

    public void cleanup() {
        exitButton.setOnAction(null);
        setOnMousePressed(null);
        setOnMouseDragged(null);
        getChildren().clear();
    }
}
