package app.core.pages;

import app.core.model3.ActionContext;
import app.core.model3.ButtonModel;
import app.events2.ColorUtil;
import app.events2.EventBus2;
import app.solranex.DismissableStateEvent;
import app.solranex.WindowContext;

import javafx.scene.control.Button;
import javafx.scene.layout.StackPane;
import javafx.stage.Stage;

/**
 * One page button shown on the desktop (in a DismissibleStage): its title on its background
 * colour; clicking it runs the button's actions through the presenter. While the actions start,
 * the stage is kept from being dismissed.
 */
public final class ActionItem extends StackPane {

    public ActionItem(ActionContext page, ActionRepository presenter, WindowContext context, Stage stage) {
        ButtonModel model = page == null || context == null ? null : page.getButton(context.getPosition());
        Button button = new Button(model == null ? "" : model.getTitle());
        button.setPrefSize(240, 240);
        button.setWrapText(true);
        if (model != null && model.getBackgroundColor() != null) {
            button.setStyle("-fx-background-color: " + ColorUtil.toHex(model.getBackgroundColor()) + "; -fx-text-fill: "
                    + ColorUtil.toHex(model.getTextColor()) + ";");
        }
        button.setOnAction(e -> {
            EventBus2.getInstance().post(new DismissableStateEvent(false));
            if (presenter != null) {
                presenter.press(page, context.getPosition());
            }
            EventBus2.getInstance().post(new DismissableStateEvent(true));
        });
        getChildren().add(button);
    }
}
