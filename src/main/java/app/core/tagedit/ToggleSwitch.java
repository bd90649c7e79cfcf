/*
 * On/off switch drawn as a rounded 40 x 20 track holding a round white knob button. Clicking
 * either the knob or the track flips the state, restyles the track and reports the new value to
 * the listener if one is set. setSelected changes the state and the look without notifying the
 * listener. updateStyle maps the state to the track color and the knob position.
 */
package app.core.tagedit;

import javafx.geometry.Insets;
import javafx.scene.control.Button;
import javafx.scene.layout.HBox;

import app.events2.Notification;

public final class ToggleSwitch
extends HBox {
    private ToggleListener listener;
    private boolean selected;
    private String offColor;
    private String borderColor;
    private String onColor;
    private int width = 40;
    private int size = 20;
    private Button button;

    /**
     * The listener may be null; both click handlers check for it before reporting.
     */
    public ToggleSwitch(final ToggleListener l) {
        this.listener = l;
        this.offColor = "#333333";
        this.borderColor = "#505050";
        this.onColor = "#708090";
        Notification.setPaneSize(this, width, size);
        button = new Button();
        button.setOnAction(e -> {
            toggle();
            if (this.listener != null) {
                this.listener.onValueChanged(this.isSelected());
            }
        });
        // The knob is 17 x 17, leaving a 3 px gap inside the 20 px track; a radius of int(17 *
        // 0.5) = 8 makes it round.
        Notification.setControlSize(button, size - 3, size - 3);
        button.setStyle("-fx-background-color: white;" + "-fx-background-radius: " + (int)((float)(size - 3) * .5f));
        this.getChildren().add(button);
        this.setOnMouseClicked(me -> {
            toggle();
            if (this.listener != null) {
                this.listener.onValueChanged(this.isSelected());
            }
        });
        this.updateStyle();
    }

    public final void setListener(ToggleListener l) {
        this.listener = l;
    }

    private void toggle() {
        this.selected = !selected;
        updateStyle();
    }

    public final void setSelected(boolean selected) {
        this.selected = selected;
        updateStyle();
    }

    private void updateStyle() {
        final String color = selected ? onColor : offColor;
        // A radius of half the track height, 10, gives the track fully rounded ends.
        final int radius = (int)((float)size * 0.5f);
        this.setStyle("-fx-background-color: " + color + ";" + "-fx-border-width: 1px 1px 1px 1px;" + "-fx-border-color: " + borderColor + " " + borderColor + " " + borderColor + " " + borderColor + ";" + "-fx-border-style: solid solid solid solid;" + "-fx-border-radius: " + radius + " " + radius + " " + radius + " " + radius + ";" + "-fx-background-radius: " + radius + " " + radius + " " + radius + " " + radius + ";" + "-fx-text-fill: #ffffff;");
        // The knob slides to the right end when switched on
        if (selected) {
            // A left margin of width - size = 20 places the 17 px knob from 20 to 37 inside the 40
            // px track.
            HBox.setMargin(button, new Insets(0.0, 0.0, 0.0, width - size));
        } else {
            HBox.setMargin(button, new Insets(0.0, 0.0, 0.0, 0.0));
        }
    }

    public final boolean isSelected() {
        return this.selected;
    }
}
