/*
 * Builds an undecorated window that lists the given TextItems, each with a checkbox bound to that
 * item's enabled property. The list holds the same TextItem objects as the categories field.
 * Ticking a box therefore changes the items that CategoryDoneHandler reads through that field when
 * the title bar action fires.
 */
package app.frames;

import app.events2.TextItem;
import app.events2.Notification;

import java.util.ArrayList;

import javafx.scene.Scene;
import javafx.scene.control.ListCell;
import javafx.scene.control.ListView;
import javafx.scene.control.cell.CheckBoxListCell;
import javafx.scene.layout.BorderPane;
import javafx.scene.layout.StackPane;
import javafx.scene.layout.VBox;
import javafx.scene.paint.Color;
import javafx.stage.Stage;
import javafx.stage.StageStyle;
import javafx.util.Callback;

/**
 * the stage to select the category which should not be visible anymore
 */
public final class CategorySelectionStage extends Stage {

    /**
     * Shared with CategoryDoneHandler, which reads each item's enabled flag from this list after
     * the user has made changes.
     */
    ArrayList<TextItem> categories;

    double dragX = 0;
    double dragY = 0;

    public CategorySelectionStage(ArrayList<TextItem> categories,
                                  ActionRepository listener) {

        this.categories = categories;

        // no sys deco
        this.initStyle(StageStyle.UNDECORATED);

        StackPane base = new StackPane();
        Notification.applyBaseStyles(base, this);

        BorderPane content = new BorderPane();
        BorderPane titleBar = Notification.createTitleBarWithAction(
                Messages.getString("CategorySelection.title"),
                new CategoryDoneHandler(this, listener));
        titleBar.setOnMousePressed(new DragStartHandler(this));
        titleBar.setOnMouseDragged(new DragHandler(this));
        content.setTop(titleBar);

        VBox pane = new VBox();

        ListView listView = new ListView();

        // Adds the same TextItem references, so a checkbox change shows up in the categories list.
        listView.getItems().addAll(categories);

        // check boxes bound to each item's enabled property
        Callback callback = CheckBoxListCell.forListView(
                new SelectedPropertyCallback());

        // Wraps the checkbox cell factory so that every cell it makes also gets the dark
        // background.
        listView.setCellFactory(lv -> {
            ListCell cell = (ListCell) callback.call(lv);
            cell.setStyle("-fx-background-color: #3e3e3e;");
            return cell;
        });

        // A very large preferred height lets the list take whatever height the window leaves for
        // it.
        listView.setPrefHeight(5000);

        pane.getChildren().add(listView);

        content.setCenter(pane);

        base.getChildren().add(content);

        setTitle("Hide Categories");

        // finalize
        Scene scene = new Scene(base, 300, 400);
        scene.setFill(Color.valueOf("#1e1e1e"));
        setScene(scene);
    }
}
