/*
 * Defines a stateless XSplit action that posts a PushToLiveEvent on the shared EventBus2 when
 * executed. It carries no settings, so its pane is a fixed text row: a bold "XSplit" followed by
 * the localized menu text.
 */
package app.actions.xsplit;

import app.core.text.OptionRow;
import app.core.text.TextRowBuilder;
import app.core.action.BaseAction;
import app.core.model3.StringStore;
import app.events2.EventBus2;
import app.frames.Messages;
import app.actions.xsplit.events.PushToLiveEvent;

import java.util.HashSet;

import javafx.application.Platform;
import javafx.scene.layout.Pane;

public class PushToLiveAction extends BaseAction {

    public static final HashSet<Integer> IS_ALLOWED_IN = new HashSet<>();


    static {
        // Codes are added once at class load; unlike the on/off actions, 2 is not among them.
        IS_ALLOWED_IN.add(0);
        IS_ALLOWED_IN.add(1);
        IS_ALLOWED_IN.add(5);
        IS_ALLOWED_IN.add(4);

    }

    public static String actionType = "XSPLIT_PUSH_TO_LIVE";

    public PushToLiveAction() {
        putAttribute("kActionType", actionType);
        putAttribute("kName", "Push To Live");
        putAttribute("kMN", Messages.get("TouchObjectFrame.MenuItem_xsplit_push_to_live"));
        putAttribute("kCI", Integer.valueOf(8));
        putAttribute("kColorIndex", Integer.valueOf(18));
        putAttribute("kIsEvent", false);
        putAttribute("kIsEdit", false);
        putAttribute("link_ref", "xsplit-push-to-live");

    }

    @Override
    public final void execute(StringStore StringStore) {
        // Platform.runLater defers the post to the JavaFX application thread, so execute returns
        // before subscribers run.
        Platform.runLater(() -> EventBus2.getInstance().post(new PushToLiveEvent()));
    }



    @Override
    public final String getDisplayName(){
        return "XSplit";
    }

    @Override
    public final Pane buildPane(int width, int marginTop, int marginBottom, int radiusTopLeft, int radiusBottomLeft) {
        // A new row is built on every call rather than cached in childPane.
        OptionRow holderPane = new OptionRow(this);
        TextRowBuilder trb = new TextRowBuilder();
        trb.addBoldText("XSplit");
        trb.addText(Messages.get("TouchObjectFrame.MenuItem_xsplit_push_to_live"));
        holderPane.getChildren().add(trb.getNode());
        return holderPane;

    }
}
