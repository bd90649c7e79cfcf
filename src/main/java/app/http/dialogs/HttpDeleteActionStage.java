package app.http.dialogs;

import app.events2.Notification;
import app.frames.Messages;

import java.util.HashSet;

import javafx.scene.Scene;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.control.TextField;
import javafx.scene.layout.BorderPane;
import javafx.scene.layout.HBox;
import javafx.scene.layout.StackPane;
import javafx.scene.layout.VBox;
import javafx.scene.paint.Color;
import javafx.stage.Stage;
import javafx.stage.StageStyle;

/**
 * Dialog that builds one HTTP DELETE action from a URL, a data body, authorization and
 * content-type headers and up to three optional name/value header pairs, then hands it to the
 * parent stage on Add.
 */
public class HttpDeleteActionStage extends Stage
{
    /**
     * Codes of the places this dialog may be opened from, filled once in the static block below;
     * the set is public and mutable, so any caller can change it.
     */
    public static final HashSet<Integer> IS_ALLOWED_IN = new HashSet<>();

    /**
     * Kept so the anonymous-style handler classes can hide this stage through the owner reference.
     */
    HttpDeleteActionStage self = this;
    /**
     * Pointer offset inside the window, recorded on mouse press on the title bar and used while
     * dragging, since the undecorated stage has no native title bar to move it.
     */
    double dragOffsetX = 0;
    double dragOffsetY = 0;
    TextField urlField;
    TextField authorizationHeaderField;
    TextField contentTypeField;
    TextField dataField;
    TextField optionalHeaderValue1;
    TextField optionalHeaderValue2;
    TextField optionalHeaderValue3;
    TextField optionalHeaderName1;
    TextField optionalHeaderName2;
    TextField optionalHeaderName3;

    /**
     * Stays -1 when no row is passed in; the value is forwarded unchanged to
     * TouchObjectFrame.dispatchAction.
     */
    int rowIndex = -1;

    public HttpDeleteActionStage(Stage parentStage, Object[] params)
    {
        // Undecorated, so the custom title bar and the Add/Cancel bar built below are the only way
        // to move, confirm or close the window.
        initStyle(StageStyle.UNDECORATED);

        StackPane sp = new StackPane();
        Notification.applyBaseStyles(sp, this);
        sp.getStylesheets().add("frames.css");
        sp.getStyleClass().add("baseStage");
        // the last parameter, if given, is the row the new action goes to
        if (params != null && params.length > 0)
            rowIndex = (Integer) params[params.length - 1];

        BorderPane bp = new BorderPane();
        // The Add handler reads every text field at click time, so all fields must exist before it
        // can fire; they are created further down in this constructor, before the stage is shown.
        HBox bottomBox = Notification.createAddCancelBar(this, new HttpDeleteActionStage$1(this, parentStage));
        bp.setBottom(bottomBox);

        BorderPane titlePane = Notification.createTitleBar(this, Messages.getString("AddHttpDeleteActionStage.Title"));
        // Press stores the offset and drag moves the stage; both handlers share dragOffsetX and
        // dragOffsetY, so press must run first.
        titlePane.setOnMousePressed(new HttpDeleteActionStage$3(this));
        titlePane.setOnMouseDragged(new HttpDeleteActionStage$4(this));
        bp.setTop(titlePane);

        BorderPane bpLeft = new BorderPane();
        {
            VBox vb = new VBox(10);
            {
                HBox httpUrlHbox = new HBox();
                {
                    Label httpDeleteLabel = new Label(Messages.getString("HttpDeleteAction.Label_http_delete"));
                    httpDeleteLabel.getStyleClass().add("StandardLabel");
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
                    // Each "+" button opens a context menu for the field on its own row; the
                    // button is passed so the menu can find its window.
                    addButton.setOnAction(new HttpDeleteActionStage$5(this, addButton));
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
                    addButton.setOnAction(new HttpDeleteActionStage$6(this, addButton));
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
                    addButton.setOnAction(new HttpDeleteActionStage$7(this, addButton));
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
                    addButton.setOnAction(new HttpDeleteActionStage$8(this, addButton));
                    hboxContentType.getChildren().add(addButton);
                }

                // Fixed at 52 px high in all three size settings so the title keeps its height
                // however the VBox distributes space.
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
                    // The 20 px right margin plus the 280 px name width gives 300 px, matching the
                    // labels in the rows above so the value fields line up.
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


                // Display order differs from build order: the optional-headers title appears above
                // the authorization and content-type rows, not just above the three name/value
                // pairs.
                vb.getChildren().addAll(httpUrlHbox, hboxData, optlabel, hboxAuth, hboxContentType, hbox1, hbox2, hbox3);
            }

            bpLeft.setLeft(vb);

            javafx.geometry.Insets border1 = new javafx.geometry.Insets(24, 10, 10, 10);
            BorderPane.setMargin(vb, border1);
        }

        bp.setLeft(bpLeft);

        VBox right = new VBox(10);
        bp.setCenter(right);
        VBox center = new VBox(10);
        bp.setRight(center);

        sp.getChildren().add(bp);

        // 660 x 450 fits the 300 px label plus 300 px field plus the "+" button and 10 px side
        // margins, and the eight rows.
        Scene scene = new Scene(sp, 660, 450);
        scene.setFill(Color.valueOf("#1e1e1e"));
        setScene(scene);
        // Key handling is on the scene, so it works whichever field has focus.
        scene.setOnKeyPressed(new HttpDeleteActionStage$2(this));
    }

    static {
        IS_ALLOWED_IN.add(0);
        IS_ALLOWED_IN.add(1);
        IS_ALLOWED_IN.add(5);
        IS_ALLOWED_IN.add(4);
    }
}
