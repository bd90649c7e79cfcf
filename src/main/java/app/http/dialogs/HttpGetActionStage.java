/*
 * Builds an undecorated JavaFX dialog for an HTTP GET action with three inputs: URL, authorization
 * header and content-type header. It works in two modes chosen by whether loadAction was called.
 * Without it, Add builds a new HttpGetAction and hands it to the parent stage; after it, Add
 * writes the fields back into the loaded action and asks the parent to refresh. The editing flag
 * and editedAction set by loadAction are the state AddHandler reads, so loadAction must run after
 * construction and before Add. Each "+" button fills its field from a picked insert-value menu
 * item.
 */
package app.http.dialogs;

import app.core.action.BaseAction;
import app.core.menus.AudioSource;
import app.events2.Notification;
import app.frames.ActionFrameHost;
import app.frames.Messages;
import app.frames.TouchObjectFrame;
import app.http.actions.HttpGetAction;

import java.awt.MouseInfo;
import java.util.HashSet;

import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.scene.Node;
import javafx.scene.Scene;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.control.TextField;
import javafx.scene.input.KeyCode;
import javafx.scene.layout.BorderPane;
import javafx.scene.layout.HBox;
import javafx.scene.layout.StackPane;
import javafx.scene.layout.VBox;
import javafx.scene.paint.Color;
import javafx.stage.Stage;
import javafx.stage.StageStyle;
import javafx.stage.Window;

public class HttpGetActionStage extends Stage {
    /**
     * Filled once by the static block with four integers; the raw HashSet constructor is typed
     * only through the declared field.
     */
    public static final HashSet<Integer> IS_ALLOWED_IN = new HashSet();
    HttpGetActionStage self = this;
    double dragOffsetX = 0.0D;
    double dragOffsetY = 0.0D;
    TextField urlField;
    TextField authorizationHeaderField;
    TextField contentTypeField;
    /**
     * editing and editedAction are set together by loadAction; while editing is false,
     * editedAction stays null and AddHandler creates a new action instead.
     */
    boolean editing = false;
    BaseAction editedAction = null;

    /**
     * Row for a new action, -1 unless the constructor's last parameter gives one; the unboxing
     * cast throws if that element is not an Integer or is null. Edit mode never reads it.
     */
    int rowIndex = -1;

    public HttpGetActionStage(Stage parentStage, Object[] params) {
        this.initStyle(StageStyle.UNDECORATED);
        StackPane sp = new StackPane();
        Notification.applyBaseStyles(sp, this);
        sp.getStylesheets().add("frames.css");
        sp.getStyleClass().add("baseStage");
        // the last parameter, if given, is the row the new action goes to
        if (params != null && params.length > 0) {
            this.rowIndex = (Integer) params[params.length - 1];
        }

        BorderPane bp = new BorderPane();
        HBox bottomBox = Notification.createAddCancelBar(this, new AddHandler(this, parentStage));
        bp.setBottom(bottomBox);
        // Title text comes from the message bundle; the pane doubles as the only drag handle,
        // since the stage has no platform decorations.
        BorderPane titlePane = Notification.createTitleBar(this, Messages.getString("AddHttpGetActionStage.Title"));
        // Press keeps the pointer offset inside the window; drag moves the window so that the
        // grabbed point stays under the pointer.
        titlePane.setOnMousePressed(e -> {
            this.dragOffsetX = e.getSceneX();
            this.dragOffsetY = e.getSceneY();
        });
        titlePane.setOnMouseDragged(e -> {
            this.setX(e.getScreenX() - this.dragOffsetX);
            this.setY(e.getScreenY() - this.dragOffsetY);
        });
        bp.setTop(titlePane);
        BorderPane bpLeft = new BorderPane();
        // 20 px between the three rows.
        VBox vb = new VBox(20.0D);

        // Declared outside the blocks so the margin calls made after vb is filled can still reach
        // the labels.
        HBox httpUrlHbox;
        Label httpGetLabel;
        {
            httpUrlHbox = new HBox();
            httpGetLabel = new Label(Messages.getString("AddHttpGetActionStage.Label_http_get"));
            httpGetLabel.getStyleClass().add("StandardLabel");
            // Labels 200 wide put every field in the same column.
            Notification.setNodeWidth(httpGetLabel, 200);
            httpUrlHbox.getChildren().add(httpGetLabel);
            this.urlField = new TextField();
            this.urlField.getStyleClass().add("StandardTextfield");
            this.urlField.setPrefWidth(300.0D);
            this.urlField.setMaxWidth(300.0D);
            httpUrlHbox.getChildren().add(this.urlField);
            Button addButton = new Button("+");
            addButton.getStyleClass().add("StandardButtonDarker");
            addButton.setOnAction(new InsertValueHandler(addButton, this.urlField));
            httpUrlHbox.getChildren().add(addButton);
        }

        HBox hboxAuth;
        Label authLabel;
        {
            hboxAuth = new HBox();
            authLabel = new Label(Messages.getString("HTTP.authorization_header"));
            authLabel.getStyleClass().add("StandardLabel");
            Notification.setNodeWidth(authLabel, 200);
            hboxAuth.getChildren().add(authLabel);
            this.authorizationHeaderField = new TextField();
            this.authorizationHeaderField.getStyleClass().add("StandardTextfield");
            this.authorizationHeaderField.setPrefWidth(300.0D);
            this.authorizationHeaderField.setMaxWidth(300.0D);
            hboxAuth.getChildren().add(this.authorizationHeaderField);
            Button addButton = new Button("+");
            addButton.getStyleClass().add("StandardButtonDarker");
            addButton.setOnAction(new InsertValueHandler(addButton, this.authorizationHeaderField));
            hboxAuth.getChildren().add(addButton);
        }

        HBox hboxContentType;
        Label contentTypeLabel;
        {
            hboxContentType = new HBox();
            contentTypeLabel = new Label(Messages.getString("HTTP.content_type_header"));
            contentTypeLabel.getStyleClass().add("StandardLabel");
            Notification.setNodeWidth(contentTypeLabel, 200);
            hboxContentType.getChildren().add(contentTypeLabel);
            this.contentTypeField = new TextField();
            this.contentTypeField.getStyleClass().add("StandardTextfield");
            this.contentTypeField.setPrefWidth(300.0D);
            this.contentTypeField.setMaxWidth(300.0D);
            hboxContentType.getChildren().add(this.contentTypeField);
            Button addButton = new Button("+");
            addButton.getStyleClass().add("StandardButtonDarker");
            addButton.setOnAction(new InsertValueHandler(addButton, this.contentTypeField));
            hboxContentType.getChildren().add(addButton);
        }

        // Rows appear top to bottom as URL, authorization, content type.
        vb.getChildren().addAll(new Node[]{httpUrlHbox, hboxAuth, hboxContentType});
        bpLeft.setLeft(vb);
        // Margins are node constraints read at layout time, so setting them after the nodes are
        // added still applies: each label drops 3 px.
        HBox.setMargin(contentTypeLabel, new javafx.geometry.Insets(3.0D, 0.0D, 0.0D, 0.0D));
        HBox.setMargin(authLabel, new javafx.geometry.Insets(3.0D, 0.0D, 0.0D, 0.0D));
        HBox.setMargin(httpGetLabel, new javafx.geometry.Insets(3.0D, 0.0D, 0.0D, 0.0D));
        // 23 above the rows, 10 on the right, bottom and left.
        javafx.geometry.Insets border1 = new javafx.geometry.Insets(23.0D, 10.0D, 10.0D, 10.0D);
        BorderPane.setMargin(vb, border1);
        bp.setLeft(bpLeft);
        VBox right = new VBox(10.0D);
        bp.setCenter(right);
        VBox center = new VBox(10.0D);
        bp.setRight(center);
        sp.getChildren().add(bp);
        // Fixed 600 by 250 scene; the dark fill shows where the panes do not cover it.
        Scene scene = new Scene(sp, 600.0D, 250.0D);
        scene.setFill(Color.valueOf("#1e1e1e"));
        this.setScene(scene);
        // Escape closes the dialog, whichever field has focus.
        scene.setOnKeyPressed(e -> {
            if (e.getCode() == KeyCode.ESCAPE) {
                this.hide();
            }
        });
    }

    /**
     * Puts the dialog in edit mode for an existing action and copies its three values into the
     * fields; the argument must be an HttpGetAction or the cast throws ClassCastException, and
     * concatenating with "" turns a null value into the text null.
     */
    public final void loadAction(BaseAction baseAction) {
        this.editedAction = baseAction;
        this.editing = true;
        this.urlField.setText(((HttpGetAction) baseAction).getUrl() + "");
        this.authorizationHeaderField.setText(((HttpGetAction) baseAction).getAuthorization() + "");
        this.contentTypeField.setText(((HttpGetAction) baseAction).getContentType() + "");
    }

    static {
        // Runs once at class load; the set does not keep the order 0, 1, 5, 4.
        IS_ALLOWED_IN.add(0);
        IS_ALLOWED_IN.add(1);
        IS_ALLOWED_IN.add(5);
        IS_ALLOWED_IN.add(4);
    }

    static final class AddHandler
            implements EventHandler<ActionEvent> {
        private HttpGetActionStage owner;
        private final Stage parentStage;

        AddHandler(HttpGetActionStage owner, Stage parentStage) {
            this.owner = owner;
            this.parentStage = parentStage;
        }

        @Override
        public final void handle(ActionEvent event) {
            // Field text is read at click time and used by both branches.
            String url = this.owner.urlField.getText();
            String auth = this.owner.authorizationHeaderField.getText();
            String contentType = this.owner.contentTypeField.getText();

            // Edit mode changes the loaded action in place, so no new object reaches the parent;
            // clearNodes runs after the three setters.
            if (this.owner.editing) {
                ((HttpGetAction) this.owner.editedAction).setUrl(url);
                ((HttpGetAction) this.owner.editedAction).setContentType(contentType);
                ((HttpGetAction) this.owner.editedAction).setAuthorization(auth);
                ((HttpGetAction) this.owner.editedAction).clearNodes();
                // After an edit, TouchObjectFrame gets resumeControl and ActionFrameHost gets
                // refreshActions; neither receives the row index.
                if ((this.parentStage instanceof TouchObjectFrame)) {
                    ((TouchObjectFrame) this.parentStage).resumeControl();
                } else if ((this.parentStage instanceof ActionFrameHost)) {
                    ((ActionFrameHost) this.parentStage).refreshActions();
                }
            } else {
                // New-action path, taken when loadAction was never called.
                HttpGetAction haga = new HttpGetAction();
                haga.setUrl(url);
                haga.setContentType(contentType);
                haga.setAuthorization(auth);

                // TouchObjectFrame is tested first and receives the row index; a parent of neither
                // type gets nothing, though the dialog still hides.
                if ((this.parentStage instanceof TouchObjectFrame)) {
                    ((TouchObjectFrame) this.parentStage).dispatchAction(haga, this.owner.rowIndex);
                } else if ((this.parentStage instanceof ActionFrameHost)) {
                    ((ActionFrameHost) this.parentStage).addAction(haga);
                }
            }

            // self is this stage, so the dialog closes after either branch.
            this.owner.self.hide();
        }
    }

    /**
     * Handler of a row's "+" button: opens the insert-value menu at the pointer's screen position,
     * owned by the button's window. The picked value replaces the row field's text.
     */
    static final class InsertValueHandler
            implements EventHandler<ActionEvent> {
        private final Button button;
        private final TextField field;

        InsertValueHandler(Button button, TextField field) {
            this.button = button;
            this.field = field;
        }

        @Override
        public final void handle(ActionEvent event) {
            // Each "+" click opens a fresh menu placed at the pointer, whose screen position is
            // read twice, once for x and once for y.
            Window owner = this.button.getScene().getWindow();
            AudioSource.createMenu(item -> this.field.setText(item.getValue()), true).show(owner, MouseInfo.getPointerInfo().getLocation().x, MouseInfo.getPointerInfo().getLocation().y);
        }
    }
}
