/*
 * Builds an undecorated JavaFX dialog that collects the settings of an HTTP DELETE action: URL,
 * body data, authorization and content-type headers, and three optional name/value header pairs.
 * The constructor lays out the rows and wires the shared Add/Cancel bar to AddHandler. Each "+"
 * button gets its own InsertValueHandler, which fills that row's field from a picked menu item. On
 * Add, the handler copies every field's text into a new HttpDeleteAction and passes it to the
 * parent stage, with the row index taken from the constructor's parameters where the parent
 * accepts one. It then hides the dialog.
 */
package app.http.dialogs;

import app.core.menus.AudioSource;
import app.events2.Notification;
import app.frames.ActionFrameHost;
import app.frames.Messages;
import app.frames.TouchObjectFrame;
import app.http.actions.HttpDeleteAction;

import java.awt.MouseInfo;
import java.util.HashSet;

import javafx.event.ActionEvent;
import javafx.event.EventHandler;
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

public class HttpDeleteActionStage extends Stage
{
    /**
     * Public and static, filled once by the static block below with four integers; as a set it
     * answers membership tests and keeps no insertion order.
     */
    public static final HashSet<Integer> IS_ALLOWED_IN = new HashSet<>();

    /**
     * Reference to this same stage; AddHandler hides the dialog through it once the action has
     * been handed over.
     */
    HttpDeleteActionStage self = this;
    /**
     * Pointer position inside the scene at the last title-bar press; the drag handler subtracts it
     * from the screen position so the grabbed point stays under the pointer.
     */
    double dragOffsetX = 0;
    double dragOffsetY = 0;
    /**
     * Input fields are created once in the constructor, and AddHandler reads their text through
     * its owner reference when Add is pressed.
     */
    TextField urlField;
    TextField authorizationHeaderField;
    TextField contentTypeField;
    TextField dataField;
    /**
     * Optional header N pairs name field N with value field N, and each is copied into the
     * action's setter with the same number.
     */
    TextField optionalHeaderValue1;
    TextField optionalHeaderValue2;
    TextField optionalHeaderValue3;
    TextField optionalHeaderName1;
    TextField optionalHeaderName2;
    TextField optionalHeaderName3;

    /**
     * Target row for the new action, -1 unless the constructor's last parameter supplies one; the
     * cast unboxes, so a last element that is not an Integer throws ClassCastException and a null
     * one throws NullPointerException, both before a scene is set.
     */
    int rowIndex = -1;

    public HttpDeleteActionStage(Stage parentStage, Object[] params)
    {
        // Undecorated removes the platform title bar, so the custom title pane is the only drag
        // handle; JavaFX accepts initStyle only before the stage is first shown.
        initStyle(StageStyle.UNDECORATED);

        StackPane sp = new StackPane();
        Notification.applyBaseStyles(sp, this);
        sp.getStylesheets().add("frames.css");
        sp.getStyleClass().add("baseStage");
        // the last parameter, if given, is the row the new action goes to
        if (params != null && params.length > 0)
            rowIndex = (Integer) params[params.length - 1];

        BorderPane bp = new BorderPane();
        // The Add button of the shared bar runs AddHandler, which needs both this stage, to read
        // the fields, and the parent stage, to decide where the action goes.
        HBox bottomBox = Notification.createAddCancelBar(this, new AddHandler(this, parentStage));
        bp.setBottom(bottomBox);

        BorderPane titlePane = Notification.createTitleBar(this, Messages.getString("AddHttpDeleteActionStage.Title"));
        // Press records the pointer's scene offset and drag places the window so that offset stays
        // under the pointer; example: pressed at scene (40, 12), dragged to screen (500, 300), the
        // window moves to (460, 288).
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
        {
            VBox vb = new VBox(10);
            {
                HBox httpUrlHbox = new HBox();
                {
                    Label httpDeleteLabel = new Label(Messages.getString("HttpDeleteAction.Label_http_delete"));
                    httpDeleteLabel.getStyleClass().add("StandardLabel");
                    // Label width 300 fixes the column where every main text field starts; the 3
                    // px top margin lowers the label text against the field beside it.
                    Notification.setNodeWidth(httpDeleteLabel, 300);
                    HBox.setMargin(httpDeleteLabel, new javafx.geometry.Insets(3, 0, 0, 0));
                    httpUrlHbox.getChildren().add(httpDeleteLabel);
                    urlField = new TextField();
                    urlField.getStyleClass().add("StandardTextfield");
                    urlField.setPrefWidth(300);
                    urlField.setMaxWidth(300);
                    httpUrlHbox.getChildren().add(urlField);
                    Button addButton = new Button("+");
                    addButton.getStyleClass().add("StandardButtonDarker");
                    // The "+" button fills this row's field from the insert-value menu; each row
                    // builds its own handler bound to its own button and field.
                    addButton.setOnAction(new InsertValueHandler(addButton, urlField));
                    httpUrlHbox.getChildren().add(addButton);
                }

                HBox hboxData = new HBox();
                {
                    Label label = new Label(Messages.getString("HTTP.label_data"));
                    label.getStyleClass().add("StandardLabel");
                    Notification.setNodeWidth(label, 300);
                    HBox.setMargin(label, new javafx.geometry.Insets(3, 0, 0, 0));
                    hboxData.getChildren().add(label);
                    dataField = new TextField();
                    dataField.getStyleClass().add("StandardTextfield");
                    dataField.setPrefWidth(300);
                    dataField.setMaxWidth(300);
                    hboxData.getChildren().add(dataField);
                    Button addButton = new Button("+");
                    addButton.getStyleClass().add("StandardButtonDarker");
                    addButton.setOnAction(new InsertValueHandler(addButton, dataField));
                    hboxData.getChildren().add(addButton);
                }

                HBox hboxAuth = new HBox();
                {
                    Label label = new Label(Messages.getString("HTTP.authorization_header"));
                    label.getStyleClass().add("StandardLabel");
                    Notification.setNodeWidth(label, 300);
                    HBox.setMargin(label, new javafx.geometry.Insets(3, 0, 0, 0));
                    hboxAuth.getChildren().add(label);
                    authorizationHeaderField = new TextField();
                    authorizationHeaderField.getStyleClass().add("StandardTextfield");
                    authorizationHeaderField.setPrefWidth(300);
                    authorizationHeaderField.setMaxWidth(300);
                    hboxAuth.getChildren().add(authorizationHeaderField);
                    Button addButton = new Button("+");
                    addButton.getStyleClass().add("StandardButtonDarker");
                    addButton.setOnAction(new InsertValueHandler(addButton, authorizationHeaderField));
                    hboxAuth.getChildren().add(addButton);
                }

                HBox hboxContentType = new HBox();
                {
                    Label label = new Label(Messages.getString("HTTP.content_type_header"));
                    label.getStyleClass().add("StandardLabel");
                    Notification.setNodeWidth(label, 300);
                    HBox.setMargin(label, new javafx.geometry.Insets(3, 0, 0, 0));
                    hboxContentType.getChildren().add(label);
                    contentTypeField = new TextField();
                    contentTypeField.getStyleClass().add("StandardTextfield");
                    contentTypeField.setPrefWidth(300);
                    contentTypeField.setMaxWidth(300);
                    hboxContentType.getChildren().add(contentTypeField);
                    Button addButton = new Button("+");
                    addButton.getStyleClass().add("StandardButtonDarker");
                    addButton.setOnAction(new InsertValueHandler(addButton, contentTypeField));
                    hboxContentType.getChildren().add(addButton);
                }

                // Section title with height 52 set as min, pref and max, so the VBox can neither
                // stretch nor shrink it.
                Label optlabel = new Label(Messages.getString("HTTP.label_optional_headers"));
                optlabel.getStyleClass().add("StandardTitle");
                optlabel.setPrefHeight(52);
                optlabel.setMinHeight(52);
                optlabel.setMaxHeight(52);

                HBox hbox1 = new HBox();
                {
                    optionalHeaderName1 = new TextField();
                    optionalHeaderName1.getStyleClass().add("StandardTextfield");
                    optionalHeaderName1.setPrefWidth(280);
                    optionalHeaderName1.setMaxWidth(280);
                    // Name field 280 wide plus a 20 px right margin makes 300, so the value field
                    // starts in the same column as the text fields of the rows above.
                    HBox.setMargin(optionalHeaderName1, new javafx.geometry.Insets(0, 20, 0, 0));
                    hbox1.getChildren().add(optionalHeaderName1);
                    optionalHeaderValue1 = new TextField();
                    optionalHeaderValue1.getStyleClass().add("StandardTextfield");
                    optionalHeaderValue1.setPrefWidth(300);
                    optionalHeaderValue1.setMaxWidth(300);
                    hbox1.getChildren().add(optionalHeaderValue1);
                }

                HBox hbox2 = new HBox();
                {
                    optionalHeaderName2 = new TextField();
                    optionalHeaderName2.getStyleClass().add("StandardTextfield");
                    optionalHeaderName2.setPrefWidth(280);
                    optionalHeaderName2.setMaxWidth(280);
                    HBox.setMargin(optionalHeaderName2, new javafx.geometry.Insets(0, 20, 0, 0));
                    hbox2.getChildren().add(optionalHeaderName2);
                    optionalHeaderValue2 = new TextField();
                    optionalHeaderValue2.getStyleClass().add("StandardTextfield");
                    optionalHeaderValue2.setPrefWidth(300);
                    optionalHeaderValue2.setMaxWidth(300);
                    hbox2.getChildren().add(optionalHeaderValue2);
                }

                HBox hbox3 = new HBox();
                {
                    optionalHeaderName3 = new TextField();
                    optionalHeaderName3.getStyleClass().add("StandardTextfield");
                    optionalHeaderName3.setPrefWidth(280);
                    optionalHeaderName3.setMaxWidth(280);
                    HBox.setMargin(optionalHeaderName3, new javafx.geometry.Insets(0, 20, 0, 0));
                    hbox3.getChildren().add(optionalHeaderName3);
                    optionalHeaderValue3 = new TextField();
                    optionalHeaderValue3.getStyleClass().add("StandardTextfield");
                    optionalHeaderValue3.setPrefWidth(300);
                    optionalHeaderValue3.setMaxWidth(300);
                    hbox3.getChildren().add(optionalHeaderValue3);
                }


                // Rows stack in this order, not the order they were built: the optional-headers
                // title sits between the data row and the authorization and content-type rows, and
                // the three header pairs follow.
                vb.getChildren().addAll(httpUrlHbox, hboxData, optlabel, hboxAuth, hboxContentType, hbox1, hbox2, hbox3);
            }

            bpLeft.setLeft(vb);

            // Insets run top, right, bottom, left: 24 above the first row and 10 on the other
            // sides.
            javafx.geometry.Insets border1 = new javafx.geometry.Insets(24, 10, 10, 10);
            BorderPane.setMargin(vb, border1);
        }

        bp.setLeft(bpLeft);

        // Both boxes stay empty; they only occupy the center and right slots of the BorderPane.
        VBox right = new VBox(10);
        bp.setCenter(right);
        VBox center = new VBox(10);
        bp.setRight(center);

        sp.getChildren().add(bp);

        // Fixed 660 by 450 scene; the dark fill shows wherever the styled panes do not cover it.
        Scene scene = new Scene(sp, 660, 450);
        scene.setFill(Color.valueOf("#1e1e1e"));
        setScene(scene);
        // Escape hides the dialog without building or passing on an action.
        scene.setOnKeyPressed(e -> {
            if (e.getCode() == KeyCode.ESCAPE) {
                hide();
            }
        });
    }

    static {
        // Runs once when the class is loaded; the values go in as 0, 1, 5, 4, an order the HashSet
        // does not keep.
        IS_ALLOWED_IN.add(0);
        IS_ALLOWED_IN.add(1);
        IS_ALLOWED_IN.add(5);
        IS_ALLOWED_IN.add(4);
    }

    /**
     * Add-button handler: reads all ten fields at click time, so it sees the latest typed text.
     */
    static final class AddHandler
            implements EventHandler<ActionEvent> {
        private HttpDeleteActionStage owner;
        private final Stage parentStage;

        AddHandler(HttpDeleteActionStage owner, Stage parentStage) {
            this.owner = owner;
            this.parentStage = parentStage;
        }

        @Override
        public final void handle(ActionEvent event) {

            String url = this.owner.urlField.getText();
            String auth = this.owner.authorizationHeaderField.getText();
            String contentType = this.owner.contentTypeField.getText();
            String data = this.owner.dataField.getText();
            String ohn1 = this.owner.optionalHeaderName1.getText();
            String ohn2 = this.owner.optionalHeaderName2.getText();
            String ohn3 = this.owner.optionalHeaderName3.getText();
            String ohv1 = this.owner.optionalHeaderValue1.getText();
            String ohv2 = this.owner.optionalHeaderValue2.getText();
            String ohv3 = this.owner.optionalHeaderValue3.getText();

            // Each field's text goes unchanged into the matching setter, one setter per field.
            HttpDeleteAction hda = new HttpDeleteAction();
            hda.setUrl(url);
            hda.setData(data);
            hda.setContentType(contentType);
            hda.setAuthorization(auth);
            hda.setOptionalHeaderName1(ohn1);
            hda.setOptionalHeaderName2(ohn2);
            hda.setOptionalHeaderName3(ohn3);
            hda.setOptionalHeaderValue1(ohv1);
            hda.setOptionalHeaderValue2(ohv2);
            hda.setOptionalHeaderValue3(ohv3);

            // TouchObjectFrame is tested first, so a parent of both kinds receives dispatchAction
            // with the row index; a parent of neither kind receives nothing, and the dialog still
            // hides.
            if ((this.parentStage instanceof TouchObjectFrame)) {
                ((TouchObjectFrame) this.parentStage).dispatchAction(hda, this.owner.rowIndex);
            } else if ((this.parentStage instanceof ActionFrameHost)) {
                ((ActionFrameHost) this.parentStage).addAction(hda);
            }

            // self is this same stage, so this closes the dialog after the action has been passed
            // on.
            this.owner.self.hide();
        }
    }

    /**
     * Handler of a row's "+" button: opens the insert-value menu at the pointer's screen position,
     * owned by the button's window. The picked value replaces the row field's text.
     */
    static final class InsertValueHandler implements EventHandler<ActionEvent> {
        private final Button button;
        private final TextField field;

        InsertValueHandler(Button button, TextField field) {
            this.button = button;
            this.field = field;
        }

        @Override
        public final void handle(ActionEvent event) {
            // The owner window is looked up at click time from the button's scene, which exists
            // once the constructor has set it.
            Window owner = this.button.getScene().getWindow();
            // Pointer position comes from AWT MouseInfo in screen coordinates and is sampled
            // twice, once for x and once for y.
            AudioSource.createMenu(item -> this.field.setText(item.getValue()), true).show(owner, MouseInfo.getPointerInfo().getLocation().x, MouseInfo.getPointerInfo().getLocation().y);
        }
    }
}
