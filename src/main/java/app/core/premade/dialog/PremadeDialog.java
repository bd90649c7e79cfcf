package app.core.premade.dialog;

import app.core.model3.Position;
import app.core.premade.ActionItem;
import app.core.premade.PremadeField;
import app.core.premade.PremadeValues;
import app.core.text.AppPaths;
import app.core.theme.ThemeManager;
import app.core.dialogs.AlertDialogs;
import app.events2.Notification;
import app.frames.Messages;

import java.util.ArrayList;

import javafx.geometry.Insets;
import javafx.scene.Scene;
import javafx.scene.control.CheckBox;
import javafx.scene.control.Label;
import javafx.scene.control.TextField;
import javafx.scene.layout.BorderPane;
import javafx.scene.layout.StackPane;
import javafx.scene.layout.VBox;
import javafx.stage.Modality;
import javafx.stage.Stage;
import javafx.stage.StageStyle;

/**
 * Asks the user for the values of a premade control dropped on a cell: one text field per
 * PremadeField, the name of the state the control works on, and (when the control has a hold
 * action) whether to keep it. "Add" stores the field values and hands them to the listener.
 */
public final class PremadeDialog extends Stage {

    /** Receives the values once the user confirms. */
    @FunctionalInterface
    public interface ValuesListener {
        void onValues(PremadeValues values);
    }

    private final ActionItem item;
    private final Position position;
    private final ValuesListener listener;
    private final ArrayList<TextField> inputs = new ArrayList<>();
    private final TextField stateName = new TextField();
    private final CheckBox holdAction = new CheckBox(Messages.getString("PremadeControls.lbl_keep_hold_action"));

    public PremadeDialog(ActionItem item, Position position, ValuesListener listener) {
        this.item = item;
        this.position = position;
        this.listener = listener;

        initStyle(StageStyle.UNDECORATED);
        initModality(Modality.APPLICATION_MODAL);
        setTitle(item.getName());

        VBox form = new VBox(8);
        form.setPadding(new Insets(16));
        for (PremadeField field : item.getFields()) {
            Label label = new Label(field.getLabel());
            label.getStyleClass().add("whiteLabel");
            TextField input = new TextField(field.getDefaultValue());
            inputs.add(input);
            form.getChildren().addAll(label, input);
        }
        Label stateLabel = new Label(Messages.getString("PremadeControls.lbl_state_name"));
        stateLabel.getStyleClass().add("whiteLabel");
        stateName.setText(item.getName());
        form.getChildren().addAll(stateLabel, stateName);

        boolean hasHold = item.getJson() != null && item.getJson().has("HA");
        holdAction.setSelected(hasHold);
        holdAction.setVisible(hasHold);
        holdAction.setManaged(hasHold);
        form.getChildren().add(holdAction);

        BorderPane root = new BorderPane();
        root.setTop(Notification.createTitleBar(this, item.getName()));
        root.setCenter(form);
        root.setBottom(Notification.createAddCancelBar(this, e -> confirm()));

        StackPane stack = new StackPane(root);
        Notification.applyBaseStyles(stack, this);
        stack.setStyle(ThemeManager.getInstance().getStyle());
        setScene(new Scene(stack, 360, Math.min(700, 200 + 60 * (inputs.size() + 1))));
    }

    public Position getPosition() {
        return position;
    }

    private void confirm() {
        if (stateName.getText().isBlank()) {
            AlertDialogs.show(Messages.getString("PremadeControls.error_msg.state_name_required"));
            return;
        }
        for (int i = 0; i < inputs.size(); i++) {
            item.getFields().get(i).setValue(inputs.get(i).getText());
        }
        PremadeValues values = new PremadeValues(AppPaths.createId(), stateName.getText().trim(), "",
                new PremadeValues.ControlSettings(holdAction.isSelected()));
        hide();
        listener.onValues(values);
    }
}
