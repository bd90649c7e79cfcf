package app.core.action;

import app.events2.EventBus2;
import app.events2.ImageLoader;
import app.events2.WindowUtil;
import app.frames.Messages;

import java.util.function.BiConsumer;

import javafx.event.Event;
import javafx.geometry.Insets;
import javafx.geometry.Pos;
import javafx.scene.Node;
import javafx.scene.control.Button;
import javafx.scene.control.CheckBox;
import javafx.scene.control.ContentDisplay;
import javafx.scene.control.Hyperlink;
import javafx.scene.control.Label;
import javafx.scene.control.Separator;
import javafx.scene.image.ImageView;
import javafx.scene.layout.HBox;
import javafx.scene.layout.VBox;

/**
 * Builds the help card of an action shown in the editor: title (display name), description
 * (subtitle, or the "&lt;Class&gt;.description" message), an optional help link (attribute
 * link_ref), an enabled toggle and buttons. The step names differ between callers; names that
 * mean the same step share one implementation.
 */
public class ActionNodeBuilder {
    /** Base of the online help pages; link_ref is appended. */
    static final String HELP_URL = "https://www.vendor.example/docs/actions/";

    private final BaseAction action;
    private final VBox card = new VBox(6);
    private HBox buttons;

    public ActionNodeBuilder(BaseAction action) {
        this.action = action;
        card.setPadding(new Insets(10));
        card.getStyleClass().add("panel");
    }

    /** Title of the action. */
    public ActionNodeBuilder addTitle() {
        Label title = new Label(action.getDisplayName());
        title.getStyleClass().add("panelTitle");
        title.setStyle("-fx-font-size: 16px;-fx-font-weight: bold;");
        title.setWrapText(true);
        card.getChildren().add(title);
        return this;
    }

    public ActionNodeBuilder begin() {
        return addTitle();
    }

    public ActionNodeBuilder withTitle() {
        return addTitle();
    }

    public ActionNodeBuilder withHeader() {
        return addTitle();
    }

    public ActionNodeBuilder addHeader() {
        return addTitle();
    }

    /** Short line under the title: the action's subtitle, when it has one. */
    public ActionNodeBuilder addSubtitle() {
        String sub = action.getSubtitle();
        if (sub != null && !sub.isEmpty()) {
            Label l = new Label(sub);
            l.getStyleClass().add("panelSubTitle");
            l.setWrapText(true);
            card.getChildren().add(l);
        }
        return this;
    }

    /** Longer description from the messages ("&lt;SimpleClassName&gt;.description"). */
    public ActionNodeBuilder addDescription() {
        String key = action.getClass().getSimpleName() + ".description";
        String text = Messages.getString(key);
        if (text != null && !text.equals(key)) {
            Label l = new Label(text);
            l.setWrapText(true);
            card.getChildren().add(l);
        } else {
            addSubtitle();
        }
        return this;
    }

    public ActionNodeBuilder withDescription() {
        return addDescription();
    }

    public ActionNodeBuilder withDetails() {
        return addDescription();
    }

    public ActionNodeBuilder withBody() {
        return addDescription();
    }

    public ActionNodeBuilder addBody() {
        return addDescription();
    }

    /** Link to the online help page named by the link_ref attribute (nothing without one). */
    public ActionNodeBuilder withHelpLink() {
        Object ref = action.getAttribute("link_ref");
        if (ref == null) {
            ref = action.getProperty("link_ref");
        }
        if (ref != null && !ref.toString().isEmpty()) {
            String url = HELP_URL + ref;
            Hyperlink link = new Hyperlink(Messages.getString("ActionNodeBuilder.help"));
            link.setOnAction(e -> WindowUtil.openUrl(url));
            card.getChildren().add(link);
        }
        return this;
    }

    /** Enabled switch: changing it enables/disables the action and redraws the list states. */
    public ActionNodeBuilder withToggle() {
        CheckBox box = BaseAction.createCheckBox(Messages.getString("ActionNodeBuilder.enabled"), "#ffffff", "#ffffff");
        box.setSelected(action.isEnabled());
        box.selectedProperty().addListener((obs, o, n) -> {
            action.setEnabled(n);
            EventBus2.getInstance().post(new ActionEnabledMsg());
        });
        card.getChildren().add(box);
        return this;
    }

    private HBox buttonRow() {
        if (buttons == null) {
            buttons = new HBox(6);
            buttons.setAlignment(Pos.CENTER_LEFT);
            card.getChildren().add(buttons);
        }
        return buttons;
    }

    /** A button with a label and an icon (resource name); the handler gets the button and the event. */
    public ActionNodeBuilder addButton(String label, String icon, BiConsumer<Node, Event> handler) {
        Button b = new Button(label);
        if (icon != null) {
            ImageView view = new ImageView(ImageLoader.getInstance().load(icon));
            view.setFitHeight(16);
            view.setPreserveRatio(true);
            b.setGraphic(view);
            b.setContentDisplay(ContentDisplay.LEFT);
        }
        b.setOnAction(e -> handler.accept(b, e));
        buttonRow().getChildren().add(b);
        return this;
    }

    public ActionNodeBuilder addIconButton(String label, String icon, BiConsumer<Node, Event> handler) {
        return addButton(label, icon, handler);
    }

    /** Removes the action from the editor list that holds it. */
    public ActionNodeBuilder addDeleteButton() {
        return addButton(Messages.getString("ActionNodeBuilder.delete"), null, (n, e) -> ActionList.removeFromLists(action));
    }

    public ActionNodeBuilder addSeparator() {
        buttons = null;
        card.getChildren().add(new Separator());
        return this;
    }

    /** Applies the card style. */
    public ActionNodeBuilder style() {
        card.setStyle("-fx-background-radius: 10;");
        return this;
    }

    /** Fills the card width. */
    public ActionNodeBuilder layout() {
        card.setFillWidth(true);
        card.setMaxWidth(Double.MAX_VALUE);
        return this;
    }

    public Node build() {
        action.setNode(card);
        return card;
    }
}
