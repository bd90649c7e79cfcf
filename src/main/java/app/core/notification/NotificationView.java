/*
 * Builds the on-screen card for one Notification: an icon chosen by level, the title and wrapping
 * message, a row of action links, a thin divider, and mark-as-read and dismiss buttons. Everything
 * is built once, from the constructor. Each action link runs a handler chosen by the action's type
 * code, then may mark the notification read through NotificationCenter and close the panel through
 * the ActionRepository. The mark-as-read and dismiss buttons do not act themselves; they pass the
 * notification to that repository. The last step recolours the card with a gradient taken from the
 * notification's colour.
 */
package app.core.notification;

import app.core.MainJavaFXApp;
import app.core.connection.ConnectionHelper;
import app.core.dialogs.MessageDialog;
import app.core.updater.AppVersion;
import app.core.updater.UpdateNotesDialog;
import app.core.updater.UpdateWindow;
import app.core.utilities.Pref;
import app.events2.EventBus2;
import app.events2.ImageLoader;
import app.events2.Notification;
import app.events2.StringCodec;
import app.events2.WindowUtil;
import app.frames.Messages;
import app.mainwindow.MainStage;
import app.plugin.ObsRequestEvent;
import app.ui.theme.DetailWindow;

import com.google.common.eventbus.EventBus;

import javafx.application.Platform;
import javafx.geometry.Insets;
import javafx.geometry.Pos;
import javafx.scene.control.Button;
import javafx.scene.control.ContentDisplay;
import javafx.scene.control.Hyperlink;
import javafx.scene.control.Label;
import javafx.scene.image.ImageView;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Priority;
import javafx.scene.layout.StackPane;
import javafx.scene.layout.VBox;
import javafx.stage.Modality;

import org.json.JSONArray;
import org.json.JSONObject;

public final class NotificationView extends StackPane {

    private Notification notification;
    /**
     * The two side buttons check this for null, but an action whose shouldDismiss is true calls
     * closePanel on it directly, so it must be set for such actions.
     */
    private ActionRepository listener = null;
    private HBox contentBox;
    private ImageView iconView;
    private Label titleLabel;
    private Label messageLabel;

    public NotificationView(Notification notification, ActionRepository listener) {
        super();
        this.notification = notification;
        this.listener = listener;

        buildUi();
    }

    private void buildUi() {
        HBox hBox;
        HBox hBox2;
        VBox contentsVBox;
        Button dismissBtn ;

        // This plain background is replaced by the gradient set at the end of buildUi.
        this.setStyle("-fx-background-color: #282828;" +
                "-fx-background-radius: 10;");
        this.setPadding(new Insets(20,20,20,20));

        contentBox = new HBox();


        // Add Icon
        switch (notification.getLevel()) {
            // Level 1 gets the warning icon and level 2 the alert icon; 0 and any other value fall
            // through default into the normal icon.
            case 1 :
                iconView = new ImageView(ImageLoader.getInstance().getImage("ic_notif_warning.png", 48, 48));
                break;
            case 2 :
                iconView = new ImageView(ImageLoader.getInstance().getImage("ic_notif_alert.png", 48, 48));
                break;
            default:
            case 0 :
                iconView = new ImageView(ImageLoader.getInstance().getImage("ic_notif_normal.png", 48, 48));
                break;
        }
        contentBox.getChildren().add(iconView);


        // Add content
        contentsVBox = new VBox();
        titleLabel = new Label(notification.getTitle());
        titleLabel.setStyle("-fx-font-family: 'Roboto Bold', Roboto;" +
                "-fx-font-weight: bold;" +
                "-fx-font-size: 16;");
        // The negative bottom margin pulls the message up toward the title.
        VBox.setMargin(titleLabel, new Insets(0, 0, -3, 0));
        contentsVBox.getChildren().add(titleLabel);
        messageLabel = new Label(notification.getMessage());
        messageLabel.setWrapText(true);
        messageLabel.setStyle("-fx-font-size: 12;" +
                "-fx-text-fill: #cccccc;");
        contentsVBox.getChildren().add(messageLabel);
        // The action row is added only when the notification has actions; each action becomes a
        // padding-free hyperlink.
        if(notification.hasActions()) {
            hBox2 = new HBox(20);
            VBox.setMargin(hBox2, new Insets(10,0,0,0));
            contentsVBox.getChildren().add(hBox2);
            Hyperlink btn;
            for (NotificationOption action : notification.getActions()) {
                btn = new Hyperlink();
                btn.setStyle("-fx-font-family: 'Roboto Bold', Roboto;" +
                        "-fx-font-weight: bold;" +
                        "-fx-text-fill: white;");
                btn.setPadding(new Insets(0,0,0,0));
                btn.setText(action.getLabel());
                // Each handler uses its own captured action; after the type-specific step, the
                // mark-as-read and dismiss flags are checked for every type, unknown ones
                // included.
                btn.setOnAction(event -> {
                    switch (action.getActionType()) {
                        case 0 : {
                            // Types 0 and 52 both open the action's URL and skip a blank one.
                            if(!WindowUtil.isBlank(action.getUrl())) {
                                WindowUtil.openUrl(action.getUrl());
                            }
                            break;
                        }
                        case 70 : {
                            // Opens the options window with no type argument, owned by the main
                            // stage and modal to the whole application; types 20 and 21 pass their
                            // type code instead.
                            DetailWindow optionsWindow = new DetailWindow();
                            optionsWindow.initOwner(MainStage.instance);
                            optionsWindow.initModality(Modality.APPLICATION_MODAL);
                            optionsWindow.show();
                            break;
                        }
                        case 51 : {
                            // Make sure we can handle this
                            if (action.getParams().size() > 0) {
                                // The first parameter is the offered version. Only when it
                                // compares HIGHER than the running version does the update window
                                // open, with the current track and the new display name;
                                // otherwise, and also when there are no parameters, the
                                // already-up-to-date message is queued with Platform.runLater.
                                AppVersion newver = AppVersion.parse(action.getParams().get(0));
                                AppVersion curver = AppVersion.parse(MainJavaFXApp.appVersion);

                                switch (newver.compareWith(curver)) {
                                    case HIGHER:
                                        UpdateWindow updateWindow = new UpdateWindow(curver.getTrack(), newver.getDisplayName());
                                        updateWindow.initModality(Modality.APPLICATION_MODAL);
                                        updateWindow.show();
                                        break;
                                    case SAME:
                                    case LOWER:
                                    default:
                                        Platform.runLater(() ->
                                                new MessageDialog("Update", Messages.getString("Updater.msg_already_on_this_or_higher_version")).showDialog()
                                        );
                                        break;
                                }
                            } else {
                                Platform.runLater(() ->
                                                new MessageDialog("Update", Messages.getString("Updater.msg_already_on_this_or_higher_version")).showDialog()
                                );
                            }
                            break;
                        }
                        case 52 : {
                            if(!WindowUtil.isBlank(action.getUrl())) {
                                WindowUtil.openUrl(action.getUrl());
                            }
                            break;
                        }
                        case 53 : {
                            // Needs at least three parameters, the second of which must parse as
                            // an AppVersion; with fewer, get throws IndexOutOfBoundsException.
                            UpdateNotesDialog updateNotesDialog = new UpdateNotesDialog(action.getUrl(),
                                    action.getParams().get(0),
                                    AppVersion.parse(action.getParams().get(1)),
                                    action.getParams().get(2));
                            updateNotesDialog.show();
                            break;
                        }
                        case 60 : {
                            // Parameter 0 is the camera code and parameter 1 its name; both are
                            // read outside the try, so with fewer than two parameters the handler
                            // throws.
                            String channelId = action.getParams().get(0);
                            String name = action.getParams().get(1);
                            String channelCode = channelId;
                            Pref pref = Pref.getInstance();
                            // Failures from preferences, decoding or JSON parsing are caught and
                            // dropped, and the handler then goes on to the mark-as-read and
                            // dismiss checks.
                            try {
                                String paraStr = pref.getCameraListJson();

                                JSONArray paraArr = new JSONArray();
                                // With no stored JSON list, the list is rebuilt from the
                                // pipe-separated camera codes, and each code is named Mobile
                                // Device.
                                if(paraStr == null || paraStr.trim().isEmpty()) {
                                    // Four passes that replace || with | collapse runs of up to 16
                                    // pipes: a||||b becomes a||b and then a|b.
                                    paraStr = pref.getCameraCodes().replace("||", "|").replace("||", "|").replace("||", "|").replace("||", "|");
                                    String[] paraChStrArr =  paraStr.split("\\|");
                                    for (String ss : paraChStrArr) {
                                        // Empty parts, such as the one a leading pipe leaves, are
                                        // skipped.
                                        if(ss != null && !ss.trim().isEmpty() && !ss.equalsIgnoreCase("|")) {
                                            JSONObject camObj = new JSONObject();
                                            camObj.put("name", "Mobile Device");
                                            camObj.put("code", ss);
                                            paraArr.put(camObj);
                                        }
                                    }

                                    // The new camera is appended only if its code appears nowhere
                                    // in the joined code string.
                                    if(!paraStr.contains(channelCode)) {
                                        JSONObject camObj = new JSONObject();
                                        camObj.put("name", name);
                                        camObj.put("code", channelCode);
                                        paraArr.put(camObj);
                                    }
                                } else {
                                    // Stored camera list is encoded JSON
                                    paraStr = StringCodec.decode(paraStr);
                                    paraArr = new JSONArray(paraStr);

                                    boolean codeExists = false;
                                    JSONObject cameraObj;
                                    for (int k = 0; k < paraArr.length(); k++) {
                                        cameraObj = paraArr.getJSONObject(k);
                                        // Codes match ignoring case; every stored entry must have
                                        // a string code, or getString throws and the catch below
                                        // swallows it.
                                        if (cameraObj.getString("code").equalsIgnoreCase(channelCode)) {
                                            codeExists = true;
                                            break;
                                        }
                                    }

                                    // Already in the list, nothing to save
                                    if(codeExists) {
                                        // This break leaves the switch, not a loop, so nothing is
                                        // saved but the mark-as-read and dismiss steps still run.
                                        break;
                                    }

                                    JSONObject camObj = new JSONObject();
                                    camObj.put("name", name);
                                    camObj.put("code", channelCode);
                                    paraArr.put(camObj);
                                }

                                // Both branches save the same way (serialise, encode with
                                // StringCodec, store), so the stored text is always in the encoded
                                // form the decode branch reads.
                                paraStr = paraArr.toString();
                                paraStr = StringCodec.encode(paraStr);
                                pref.setCameraListJson(paraStr);
                            } catch (Exception e) {}

                            break;
                        }
                        case 99 : {
                            EventBus eventBus = EventBus2.getEventBus();
                            // Posts an event naming the notification's plugin, the notification
                            // and the chosen action to the shared event bus; this handler does
                            // nothing more.
                            ObsRequestEvent event1 = new ObsRequestEvent(notification.getPluginId(), notification.getId(), action.getId());
                            eventBus.post(event1);
                            break;
                        }
                        case 20 :
                        case 21 : {
                            DetailWindow optionsWindow = new DetailWindow(action.getActionType());
                            optionsWindow.initOwner(MainStage.instance);
                            optionsWindow.initModality(Modality.APPLICATION_MODAL);
                            optionsWindow.show();
                            break;
                        }
                        case 80 : {
                            ConnectionHelper bwc = ConnectionHelper.getInstance();
                            // Connects using the first parameter, which must exist.
                            bwc.connect(action.getParams().get(0));
                            break;
                        }
                        default : {

                        }
                    }

                    // Do we mark as read?
                    if(action.shouldMarkAsRead()) {
                        // Marks read through the NotificationCenter singleton directly, while the
                        // side button goes through listener.markAsRead.
                        NotificationCenter.getInstance().markAsRead(notification.getId());

                    }

                    // Do we dismiss?
                    if(action.shouldDismiss()) {
                        listener.closePanel();
                    }
                });
                hBox2.getChildren().add(btn);
            }
        }
        // The left margin separates the text from the icon, and Hgrow lets the text column take
        // the spare width.
        HBox.setMargin(contentsVBox, new Insets(0,0,0,20));
        contentBox.getChildren().add(contentsVBox);
        HBox.setHgrow(contentsVBox, Priority.ALWAYS);

        // Add line
        hBox = new HBox();
        hBox.setStyle("-fx-background-color: #9ec0fe33;");
        HBox.setMargin(hBox,new Insets(0, 5, 0, 5));
        // An empty HBox one unit wide with a translucent fill forms the divider between the
        // content and the buttons.
        Notification.setPaneWidth(hBox, 1);
        contentBox.getChildren().add(hBox);

        // Buttons area
        hBox2 = new HBox();

        // hBox2 now refers to a fresh row for the side buttons, and the action row built earlier
        // stays in the content column; the mark-as-read button is added only for unread
        // notifications.
        if(notification.isUnread()) {
            Button markReadBtn = new Button(Messages.getString("Notification.btn_label_mark_as_read"));
            Notification.setControlSize(markReadBtn, 92,64);
            markReadBtn.setStyle("-fx-background-color: transparent;" +
                    "-fx-text-fill: #cccccc;");
            markReadBtn.setGraphic(
                    new ImageView(ImageLoader.getInstance().getImage("ic_message_read.png", 20, 20))
            );
            markReadBtn.setAlignment(Pos.TOP_CENTER);
            markReadBtn.setContentDisplay(ContentDisplay.TOP);
            markReadBtn.setGraphicTextGap(10);
            markReadBtn.setOnAction(event -> {
                if(listener != null) {
                    listener.markAsRead(notification);
                }
            });
            hBox2.getChildren().add(markReadBtn);
        }

        dismissBtn = new Button(Messages.getString("Notification.btn_label_dismiss"));
        dismissBtn.setStyle("-fx-background-color: transparent;" +
                "-fx-text-fill: #cccccc;");
        dismissBtn.setGraphic(
                new ImageView(ImageLoader.getInstance().getImage("icon_close.png", 20, 20))
        );
        dismissBtn.setAlignment(Pos.TOP_CENTER);
        dismissBtn.setContentDisplay(ContentDisplay.TOP);
        dismissBtn.setGraphicTextGap(10);
        dismissBtn.setOnAction(event -> {
            if(listener != null) {
                listener.dismiss(notification);
            }
        });
        Notification.setControlSize(dismissBtn, 64,64);
        hBox2.getChildren().add(dismissBtn);
        contentBox.getChildren().add(hBox2);

        getChildren().add(contentBox);
        // The card width is the popup width less 70.
        Notification.setPaneWidth(this, NotificationPopup.POPUP_WIDTH - 40 - 30);


        if(this.notification != null) {
            // Sets the title and message text again, although the labels already received them
            // when they were created.
            titleLabel.setText(notification.getTitle());
            messageLabel.setText(notification.getMessage());
            // 55 is appended to the colour as a hex alpha pair, so getColor must give a six-digit
            // #rrggbb value for the CSS to parse; the gradient runs from that colour to the fixed
            // #9ec0fe55 across 350 by 64.
            this.setStyle("-fx-background-color: linear-gradient(from 0px 0px to 350px 64px, "
                    + notification.getColor()
                    + "55, #9ec0fe55);"
                    + "-fx-background-radius: 10;");
        }
    }

}
