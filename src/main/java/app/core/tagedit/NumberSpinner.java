/*
 * A compact number input: a minus button, a centred text field and a plus button in one row with a
 * fixed height of 26 pixels. The number is stored in value already multiplied by multiplier. The
 * field shows value divided by multiplier, while the buttons and the scroll wheel change the
 * stored value by step. Typed text is parsed, clamped to the min/max range and written back to
 * value. An optional ValueChangeListener2 then gets the new and previous numbers, both scaled back
 * up by multiplier. Colours, hover effects and the field width are only set once applyStyles is
 * called.
 */
package app.core.tagedit;

import javafx.geometry.Pos;
import javafx.scene.control.Button;
import javafx.scene.control.TextField;
import javafx.scene.input.ContextMenuEvent;
import javafx.scene.layout.HBox;
import app.events2.Notification;
import app.events2.WindowUtil;

public final class NumberSpinner extends HBox {
    private TextField valueField;
    private Button decButton;
    private Button incButton;

    private String baseColor;
    private String hoverColor;

    private double value;
    /**
     * Step is added to the stored scaled value, so with multiplier 10 a step of 1 moves the shown
     * number by 0.1.
     */
    private double step;

    /**
     * The text listener compares these bounds against unscaled typed numbers. increment multiplies
     * maxValue by multiplier before comparing.
     */
    private double maxValue;
    private double minValue;

    private ValueChangeListener2 listener;

    /**
     * 0 shows the number truncated to an integer; any other mode prints it as a double such as
     * "2.5". Only the five-argument constructor sets mode 1.
     */
    private int displayMode;

    /**
     * Pixel width that applyStyles gives the text field. useWideField raises it from 40 to 50, but
     * the change only shows on the next applyStyles call.
     */
    private int fieldWidth;
    //value holds VALUE*MULT
    private int multiplier;

    /**
     * Gives a whole-number spinner from 0 to 100 with step 1, starting at 0.
     */
    public NumberSpinner() {
        valueField = new TextField();
        decButton = new Button("-");
        incButton = new Button("+");
        baseColor = "#aa4466";
        hoverColor = "#aa6688";
        value = 0;
        step = 1;
        maxValue = 100;
        minValue = 0;
        displayMode = 0;
        fieldWidth = 40;
        multiplier = 1;

        setup(0,100, 1,0 );
    }

    /**
     * The field defaults are assigned first because setup reads multiplier and displayMode through
     * setValue and display. setup then replaces them with the given range, step and starting
     * value.
     */
    public NumberSpinner(int min, int max, int step, int value) {
        valueField = new TextField();
        decButton = new Button("-");
        incButton = new Button("+");
        baseColor = "#aa4466";
        hoverColor = "#aa6688";
        this.value = 0;
        this.step = 1;
        maxValue = 100;
        minValue = 0;
        displayMode = 0;
        fieldWidth = 40;
        multiplier = 1;

        displayMode = 0;

        setup(min, max, step, value);
    }

    /**
     * Shows decimals and keeps the number scaled by multiplier. setup is called here with a fixed
     * minimum of 0 and a step of 1.
     */
    public NumberSpinner(int min, int max, int step, int value, int multiplier) {
        valueField = new TextField();
        decButton = new Button("-");
        incButton = new Button("+");
        baseColor = "#aa4466";
        hoverColor = "#aa6688";
        this.value = 0;
        this.step = 1;
        maxValue = 100;
        minValue = 0;
        displayMode = 0;
        fieldWidth = 40;
        this.multiplier = 1;

        displayMode = 1;
        // multiplier must be set before setup, because setValue scales the starting value by it:
        // value 3 with multiplier 10 is stored as 30 and shown as "3.0".
        this.multiplier = multiplier;

        setup(0, max, 1, value);
    }

    /**
     * setValue runs before step is assigned and before the text listener is attached, so the
     * starting text appears without any listener call. The handlers wired after it all act on the
     * one shared value field.
     */
    private void setup(double min, double max, double step, double value) {
        setPrefHeight(26);
        setMaxHeight(26);
        setMinHeight(26);

        minValue = min;
        maxValue = max;

        setValue(value);
        this.step = step;

        incButton.setOnAction((event -> {
            increment();
        }));
        decButton.setOnAction((event -> {
            decrement();
        }));

        // Consuming the request stops the text field's built-in context menu from opening.
        valueField.addEventFilter(ContextMenuEvent.CONTEXT_MENU_REQUESTED, (event) -> {
            event.consume();
        });
        // This listener runs for every text change, including those made by display. Button
        // presses and scrolls therefore reach the listener through here as well.
        valueField.textProperty().addListener((observable, oldV, newV)->{
            if(oldV.equalsIgnoreCase(newV)) return;

            // Starts from the current number in display units, so text that will not parse, such
            // as "" or "-", keeps the present value.
            double v = this.value / multiplier;
            try{
                v = Double.parseDouble(newV);
            }catch(Exception e){
                //Not a valid double
            }

            // Out-of-range text is tried again with the old text removed from it, which handles a
            // digit typed beside the previous number. For example, old "5" and new "57" with max
            // 50 leave "7".
            if(v < minValue || v > maxValue){
                newV = newV.replace(oldV, "");
                try{
                    double k = Double.parseDouble(newV);
                    if(k >= minValue || k <= maxValue){
                        v = k;
                    }
                }catch (Exception e){
                    //Not a valid double
                }
            }

            // When the old text is not numeric, the previous number stays -1, so the listener
            // receives -1 times multiplier as the old value.
            double oldD = -1;
            try{
                oldD = Double.parseDouble(oldV);
            }catch (Exception e){
                //Old text not a valid double
            }

            // The listener always gets an in-range value, and this.value follows the typed
            // value.
            v = WindowUtil.clamp(minValue, v, maxValue);
            this.value = v * multiplier;

            if(listener != null){
                // Both numbers go out in stored units: typing 2.5 over 2 with multiplier 10
                // reports 25 and 20.
                listener.onValueChanged(v*multiplier,oldD*multiplier);
            }
        });

        // Each wheel notch moves the value by one step. A zero vertical delta, as in pure
        // horizontal scrolling, is not consumed and so passes to parent nodes.
        valueField.setOnScroll((scroll)->{
            if(scroll.getDeltaY() > 0){
                increment();
                scroll.consume();
            }else if(scroll.getDeltaY() < 0){
                decrement();
                scroll.consume();
            }
        });

        valueField.setAlignment(Pos.CENTER);
        getChildren().addAll(decButton, valueField, incButton);
    }

    /**
     * The cap is maxValue times multiplier: with max 5 and multiplier 10, value stops at 50 and is
     * shown as "5.0". display then fires the text listener, which notifies the listener.
     */
    private void increment(){
        value += step;
        if(value > maxValue * multiplier){
            value = maxValue * multiplier;
        }
        display(value);
    }

    /**
     * Subtracts step and keeps the result at or above minValue before showing it.
     */
    private void decrement(){
        value -= step;
        if(value < minValue){
            value = minValue;
        }
        display(value);
    }

    /**
     * Returns the scaled number, for example 25 while the field shows 2.5 with multiplier 10.
     */
    public final double getValue(){
        return value;
    }

    /**
     * Converts back to display units. Mode 0 casts to int, which cuts toward zero, so 2.9 shows as
     * "2".
     */
    private void display(double value){
        value = value / multiplier;

        if(displayMode == 0){
            valueField.setText(""+(int)(value));
        }else{
            valueField.setText(""+value);
        }
    }

    /**
     * Each button keeps a normal style and a hover style that swap as the pointer enters and
     * leaves. The hover colour also draws the divider line between each button and the field.
     * Calling this again replaces the earlier mouse handlers rather than adding more.
     */
    public final void applyStyles(String baseColor, String hoverColor){
        this.baseColor = baseColor;
        this.hoverColor = hoverColor;

        valueField.setStyle("-fx-background-color: " + this.baseColor + ";" +
                "-fx-background-radius: 0 0 0 0;"+
                "-fx-border-width: 0px;"+
                "-fx-text-fill: #ffffff;"+
                "-fx-font-size: 13px;");
        valueField.setPrefWidth(fieldWidth);

        // Sizing shared by both buttons. decStyle and incStyle add the inner divider and round
        // only the outer corners.
        String style = "\t-fx-pref-height: 26px;" +
                "\t-fx-min-height: 26px;" +
                "\t-fx-max-height: 26px;" +
                "\t-fx-pref-width: 20px;" +
                "-fx-font-size: 16;"+
                "-fx-padding: 0 0 0 0;"+
                "-fx-text-fill: #ffffff;";

        String decStyle = style +
                "-fx-border-width: 0px 1px 0px 0px;" +
                "-fx-border-color: white " + this.hoverColor + " white white;-fx-border-style: hidden solid hidden hidden;"+
                "-fx-background-radius: 10 0 0 10;";

        String incStyle = style +
                "-fx-border-width: 0px 0px 0px 1px;" +
                "-fx-border-color: white white white " + this.hoverColor + ";-fx-border-style: hidden hidden hidden solid;"+
                "-fx-background-radius: 0 10 10 0;";

        String decNormal = decStyle + "-fx-background-color: " + this.baseColor + ";";
        String decHovered = decStyle + "-fx-background-color: " + this.hoverColor + ";";

        decButton.setStyle(decNormal);
        decButton.setOnMouseEntered((e)->{
            decButton.setStyle(decHovered);
        });
        decButton.setOnMouseExited((e)->{
            decButton.setStyle(decNormal);
        });

        String incNormal = incStyle + "-fx-background-color: " + this.baseColor + ";";
        String incHovered = incStyle + "-fx-background-color: " + this.hoverColor + ";";

        incButton.setStyle(incNormal);
        incButton.setOnMouseEntered((e)->{
            incButton.setStyle(incHovered);
        });
        incButton.setOnMouseExited((e)->{
            incButton.setStyle(incNormal);
        });

        Notification.setControlHeight(valueField,27);
        Notification.setControlHeight(decButton,26);
        Notification.setControlHeight(incButton,26);
    }

    /**
     * Takes a number in display units and stores it scaled when multiplier is above 1; otherwise
     * it is stored as given. If the shown text changes, the text listener reports it.
     */
    public final void setValue(double value) {
        if(multiplier > 1){
            this.value = value * multiplier;
        }else{
            this.value = value;
        }
        display(this.value);
    }

    /**
     * Step is in stored units, so it is not divided by multiplier.
     */
    public final void setStep(double step) {
        this.step = step;
    }

    public final double getMax() {
        return maxValue;
    }

    /**
     * Changing a bound does not re-clamp the current value. The new bound applies from the next
     * typed edit, button press or scroll.
     */
    public final void setMaxValue(double value){
        this.maxValue = value;
    }

    public final void setMinValue(double value){
        this.minValue = value;
    }

    public final void setListener(ValueChangeListener2 listener) {
        this.listener = listener;
    }

    public final void useWideField(){
        fieldWidth = 50;
    }

    public final double getMultiplier() {
        return multiplier;
    }
}
