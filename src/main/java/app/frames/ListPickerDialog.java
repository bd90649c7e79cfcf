package app.frames;

import app.events2.ImageLoader;

import java.util.List;

import javafx.scene.Scene;
import javafx.scene.control.ListCell;
import javafx.scene.control.ListView;
import javafx.scene.layout.StackPane;
import javafx.scene.paint.Color;
import javafx.stage.Stage;
import javafx.stage.StageStyle;

/**
 * Undecorated popup listing text items in the theme colours; a click on an item hands it to the
 * ResultHandler and hides the popup. The caller places, owns and shows it.
 */
public class ListPickerDialog extends Stage {

    /** Receives the item the user picked. */
    public interface ResultHandler {
        void onSelected(String item);
    }

    public ListPickerDialog(int width, int height, String themeColor, String accentColor, List<String> items, ResultHandler handler) {
        initStyle(StageStyle.UNDECORATED);

        StackPane stack = new StackPane();
        stack.getStylesheets().add("frames.css");
        stack.getStyleClass().add("baseStage");
        getIcons().add(ImageLoader.getInstance().load("androidicon.png"));

        ListView<String> list = new ListView<>();
        list.getItems().addAll(items);
        list.setStyle("-fx-background-color: " + themeColor + ";"
                + "-fx-control-inner-background: " + themeColor + ";"
                + "-fx-border-color: " + accentColor + ";"
                + "-fx-border-width: 1px;");
        list.setCellFactory(view -> new ListCell<String>() {
            @Override
            protected void updateItem(String item, boolean empty) {
                super.updateItem(item, empty);
                setText(empty ? null : item);
                setStyle("-fx-text-fill: #ffffff;"
                        + "-fx-background-color: " + (isSelected() && !empty ? accentColor : themeColor) + ";");
            }

            @Override
            public void updateSelected(boolean selected) {
                super.updateSelected(selected);
                updateItem(getItem(), isEmpty());
            }
        });
        list.setOnMouseClicked(event -> {
            String item = list.getSelectionModel().getSelectedItem();
            if (item != null) {
                handler.onSelected(item);
                hide();
            }
        });

        stack.getChildren().add(list);

        Scene scene = new Scene(stack, width, height);
        scene.setFill(Color.valueOf(themeColor));
        setScene(scene);
    }
}
