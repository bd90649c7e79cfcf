/*
 * When the color picker fires its action, the picker's JavaFX color is converted to an AWT color
 * and stored as a hex string in the bound plugin value. The stored value is then read back and
 * printed to standard output.
 */
package app.plugin;

import app.events2.ColorUtil;

import java.awt.Color;

import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.scene.control.ColorPicker;

/**
 * A class to handle a click on a colorpicker.
 */
final class ColorPickHandler implements javafx.event.EventHandler<ActionEvent> {
    private final ColorPicker picker;
    private final PluginValue value;

    ColorPickHandler(ColorPicker picker, PluginValue pv) {
        this.picker = picker;
        this.value = pv;
    }

    @Override
    public void handle(ActionEvent event) {
        Color color = ColorUtil.fromFxColor((javafx.scene.paint.Color)this.picker.getValue());
        this.value.setValue(ColorUtil.toHex(color));
        System.out.println("SAVE COLOR: " + (String)this.value.getValue());
    }
}
