/*
 * Text area that grows and shrinks to fit its own text, with a "+" button on its right that opens
 * the menu built by AudioSource.createMenu and inserts the chosen value at the caret. resize does
 * the sizing: it measures the text with an off-screen Text node and passes the results to the
 * Notification sizing helpers. setText, setColors, setMultiline and each menu insertion call
 * resize afterwards. setColors also picks the font, so useMonospace must be called before
 * setColors to take effect. hideScrollBars sets a flag that makes every later resize hide the
 * scroll bars again.
 */
package app.core.tagedit;

import java.awt.MouseInfo;

import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.scene.Node;
import javafx.scene.control.Button;
import javafx.scene.control.ScrollBar;
import javafx.scene.control.TextArea;
import javafx.scene.input.ContextMenuEvent;
import javafx.scene.layout.HBox;
import javafx.scene.text.Font;
import javafx.scene.text.Text;

import app.core.menus.AudioSource;
import app.events2.Notification;

public final class AutoSizeTextArea
extends HBox {
    TextArea textArea = new TextArea();
    Button addButton = new Button("+");
    private String fillColor = "#aa4466";
    private String borderColor = "#aa6688";
    private double height = 36.0;
    private boolean monospace = false;
    /**
     * Passed to AudioSource.createMenu each time the menu is built; only the byte constructor sets
     * it to false.
     */
    boolean menuEnabled = true;
    private boolean scrollbarsVisible = true;

    public AutoSizeTextArea() {
        this.init();
    }

    /**
     * The argument's value is never read. Choosing this overload is what turns menuEnabled off
     * before init wires the button.
     */
    public AutoSizeTextArea(byte i) {
        this.menuEnabled = false;
        this.init();
    }

    private void init() {
        this.addButton.setOnAction(new EventHandler<ActionEvent>(){

            @Override
            public final void handle(ActionEvent event) {
                // A new menu is built on every press and shown at the current mouse pointer
                // position on screen.
                AudioSource.createMenu(value -> {
                    textArea.insertText(textArea.getCaretPosition(), value.getValue());
                    resize();
                }, menuEnabled).show(addButton.getScene().getWindow(), (double)MouseInfo.getPointerInfo().getLocation().x, (double)MouseInfo.getPointerInfo().getLocation().y);
            }
        });
        // Consuming the request in a filter stops the text area's built-in context menu from
        // appearing.
        this.textArea.addEventFilter(ContextMenuEvent.CONTEXT_MENU_REQUESTED, event -> event.consume());
        // The area comes first and the button last, matching the button's rounded right corners in
        // setColors.
        this.getChildren().addAll(new Node[]{this.textArea, this.addButton});
        this.resize();
    }

    public final TextArea getTextArea() {
        return this.textArea;
    }

    public final void resize() {
        Text helper = new Text(this.textArea.getText());
        helper.setFont(this.textArea.getFont());
        // Width is the measured text width plus horizontal padding, with 50 px of spare room
        // added; the int cast drops any fraction.
        double width = helper.getLayoutBounds().getWidth() + this.textArea.getPadding().getLeft() + this.textArea.getPadding().getRight();
        width += 50.0;
        Notification.setControlWidth(this.textArea, (int)width);
        int lines = this.textArea.getText().split("\r\n|\r|\n").length;
        // Example: "ab\ncd" splits into 2 lines, so a measured text height of 32 with 4 px padding
        // top and bottom gives 32 + 8 + 2 + 10 = 52. An empty text still counts as 1 line, and any
        // result under 27 is raised to 27.
        this.height = helper.getLayoutBounds().getHeight() + this.textArea.getPadding().getTop() + this.textArea.getPadding().getBottom();
        this.height += 1.0 * (double)lines;
        this.height += 10.0;
        if (this.height < 27.0) {
            this.height = 27.0;
        }
        Notification.setControlHeight(this.textArea, (int)this.height);
        Notification.setPaneHeight(this, (int)this.height);
        this.textArea.positionCaret(this.textArea.getCaretPosition());
        // Once hideScrollBars has run, the scroll bars are looked up and hidden again after every
        // resize.
        if (!this.scrollbarsVisible) {
            this.hideScrollBars();
        }
    }

    public final void setText(String text) {
        this.textArea.setText(text);
        this.resize();
    }

    public final void setColors(String fillColor, String borderColor) {
        this.fillColor = fillColor;
        this.borderColor = borderColor;
        this.textArea.getStyleClass().add("InlineTextarea");
        // The font is chosen only here, from the monospace flag, so a later useMonospace call has
        // no effect until setColors runs again.
        if (this.monospace) {
            this.textArea.setFont(new Font("Monospaced", 13.0));
        } else {
            this.textArea.setFont(new Font("Roboto Regular", 13.0));
        }
        this.textArea.setStyle("text-area-background: " + this.fillColor + ";");
        // The button's only visible border is a 1 px left edge in borderColor, which draws the
        // divider between text and button.
        this.addButton.setStyle("-fx-background-color: " + this.fillColor + ";" + "\t-fx-pref-height: 26px;" + "\t-fx-min-height: 26px;" + "\t-fx-max-height: 26px;" + "\t-fx-pref-width: " + 26 + "px;" + "-fx-padding: 0 0 0 0;" + "-fx-border-width: 0px 0px 0px 1px;" + "-fx-border-color: white white white " + this.borderColor + ";" + "-fx-border-style: hidden hidden hidden solid;" + "-fx-background-radius: 0 10 10 0;" + "-fx-text-fill: #ffffff;");
        Notification.setControlHeight(this.textArea, 27);
        Notification.setControlHeight(this.addButton, 26);
        this.resize();
    }

    /** Long lines wrap instead of widening the area; the height follows the text. */
    public final void setMultiline() {
        this.textArea.setWrapText(true);
        this.resize();
    }

    public final int getComputedHeight() {
        return (int)this.height;
    }

    public final void useMonospace() {
        this.monospace = true;
    }

    public final void hideScrollBars() {
        this.scrollbarsVisible = false;
        for (Node n : this.textArea.lookupAll(".scroll-bar")) {
            ScrollBar bar = (ScrollBar)n;
            bar.setDisable(true);
            bar.setManaged(true);
            bar.setVisible(false);
            bar.setOpacity(0.0);
            bar.setMaxWidth(0.0);
            bar.setMaxHeight(0.0);
        }
    }

}
