/*
 * An editor for a template string, shown as a row of editable text fields and chips. rebuild
 * parses text into segments: each plain-text run becomes a borderless TextField, and each
 * recognised tag becomes a ValueChip, or a DateTagChip for $DateTimeCustom{...}. Edits in any node
 * rebuild text from all nodes through collectText and pass it to the listener. The add button
 * opens an AudioSource picker and splices the chosen selection in at the last remembered caret
 * position. Left and right arrow keys held at a field's edge move focus to the neighbouring field.
 */
package app.core.tagedit;

import java.util.ArrayList;

import javafx.application.Platform;
import javafx.geometry.Insets;
import javafx.scene.Node;
import javafx.scene.control.Button;
import javafx.scene.control.TextField;
import javafx.scene.input.KeyCode;
import javafx.scene.layout.HBox;
import javafx.scene.paint.Color;
import javafx.scene.text.Font;
import javafx.scene.text.Text;
import app.core.menus.AudioSource;
import app.core.actions.ActionFactory;
import app.core.actions.ActionManager;
import app.core.model3.InputType;
import app.core.model3.NotificationData;
import app.core.model3.SegmentType;
import app.events2.ColorUtil;
import app.events2.Notification;
import app.events2.PointerPosition;

public final class TagEditor extends HBox {

    /**
     * Holds the segment nodes in text order. collectText, offsetOf and the insertion code all walk
     * these children to map nodes to character positions.
     */
    HBox contents;
    private Button addButton;
    /**
     * The full string. rebuild reads it to create the nodes, and edits write it back from the
     * nodes.
     */
    String text;

    private String borderColor;
    private String backgroundColor;
    private String darkerColor;

    /**
     * Counts how often the caret has been seen at the end or the start of a field. An arrow key
     * jumps to another field only once the count is above 1.
     */
    private int endCaretHits;
    private int startCaretHits;

    /**
     * The last field whose focus changed, and its caret position at that moment. The add button
     * reads these after focus has already moved to the button itself.
     */
    private TextField focusedField;
    private int caretOffset;

    ValueChangeListener listener;

    /**
     * The add button's handler inserts the picker's selection into text, rebuilds the nodes and
     * sends the result to the listener.
     */
    public TagEditor(ValueChangeListener l) {
        contents = new HBox();
        addButton = new Button("+");
        text = "";
        borderColor = "";
        backgroundColor = "";
        darkerColor = "";
        endCaretHits = 0;
        startCaretHits = 0;
        focusedField = null;
        caretOffset = 0;
        listener = null;

        listener = l;
        getChildren().add(contents);
        addButton.setOnAction((event -> {
            AudioSource.pick((source)->{
                // Platform.runLater defers the edit to the JavaFX application thread, after the
                // current event has finished.
                Platform.runLater(()->{
                    int offset = 0;
                    String cText = collectText();

                    // offset of the focused field, or the whole text length if none is focused
                    for(Node n: contents.getChildren()){
                        if(n instanceof TextField){
                            if(((TextField)n).isFocused() || focusedField==n){
                                break;
                            }
                            offset += ((TextField)n).getLength();
                        }else if(n instanceof ValueChip){
                            offset += ((ValueChip) n).getDisplayText().length();
                        }else if(n instanceof DateTagChip){
                            offset += ((DateTagChip) n).getValue().length();
                        }
                    }
                    // Adds the caret inside the focused field. With a field "ab", a chip "${x}"
                    // and then the focused field with its caret at 2, offset is 2 + 4 + 2 = 8.
                    offset += caretOffset;
                    // The saved caret may lie past the end of the text, for example after
                    // setText shortened it, so it is limited to the text length.
                    offset = Math.min(offset, cText.length());

                    // Splices the selection in: offset 2 in "abcd" with selection "XY" gives
                    // "abXYcd".
                    text = cText.substring(0, offset) + source.getSelection() + cText.substring(offset);

                    caretOffset = 0;
                    rebuild();

                    // Read back from the rebuilt nodes, so text matches what the fields and chips
                    // now show.
                    text = collectText();

                    if(listener != null) {
                        listener.onValueChanged(text);
                    }
                });
            },true).show(addButton.getScene().getWindow(), PointerPosition.getX(), PointerPosition.getY());

        }));
        getChildren().add(addButton);

        Notification.setPaneHeight(this,27);
    }

    /**
     * The listener is not called here, because each new field gets its text before its change
     * listener is attached.
     */
    public final void setText(String t){
        text = t;
        rebuild();
    }

    /**
     * darkerColor is handed to chips when they are created, so chips already on screen keep their
     * old colour until the next rebuild. Color.web throws IllegalArgumentException for a colour
     * string it cannot parse.
     */
    public final void applyColors(String backgroundColor, String borderColor){
        this.backgroundColor = backgroundColor;
        this.borderColor = borderColor;

        darkerColor = ColorUtil.toHex(Color.web(backgroundColor).darker());

        setStyle("-fx-background-color: " + backgroundColor + ";" +
                "-fx-background-radius: 5px; ");
        setPadding(new Insets(0,0,0,8));
        contents.setPadding(new Insets(3,8,3,0));

        addButton.setStyle("-fx-background-color: " + backgroundColor + ";" +
            "\t-fx-pref-height: 26px;" +
            "\t-fx-min-height: 26px;" +
            "\t-fx-max-height: 26px;" +
            "\t-fx-pref-width: 26px;" +
            "\t-fx-min-width: 26px;" +
                    "-fx-font-size: 16;"+
                    "-fx-padding: 0 0 0 0;" +
                    "-fx-border-width: 0px 0px 0px 1px;" +
                    "-fx-border-color: white white white " + borderColor + ";-fx-border-style: hidden hidden hidden solid;"+
                    "-fx-background-radius: 0 5 5 0;"+
                    "-fx-text-fill: #ffffff;");
    }

    public final String getText(){
        return text;
    }

    /**
     * Discards every node and recreates them from text. parseSegments puts a text segment before
     * every tag and one at the end, so every chip has an editable field before it and the row ends
     * with a field.
     */
    final void rebuild(){
        contents.getChildren().clear();

        if(text == null){
            text = "";
        }

        int i = 0;
        for(NotificationData nd: parseSegments()) {
            // Each of the three handled segment types adds exactly one node, so index is also the
            // node's position in contents. The arrow handlers use it to find neighbouring fields.
            int index = i;
            nd.getText().length();

            switch (nd.getType()) {
                case TYPE_TEXT -> {
                    TextField field = new TextField();
                    field.setFont(new Font("Roboto", 13));
                    field.setStyle("-fx-text-fill:#ffffff; -fx-background-color:transparent;");
                    field.setPadding(new Insets(3, 0, 0, 0));
                    field.setText(nd.getText());
                    // Fires both when the field gains focus and when it loses it. After a click on
                    // the add button, focusedField and caretOffset therefore still describe the
                    // field just left.
                    field.focusedProperty().addListener((ob, oldVal, newVal) -> {
                        focusedField = field;
                        caretOffset = field.getCaretPosition();

                        System.err.println("TF FOCUS - " + field.getText() + " [pos:" + caretOffset + "]");
                    });
                    // An edit re-collects the text and resizes only this field, without
                    // re-parsing. Typed tag names stay plain text until the next rebuild.
                    field.textProperty().addListener((ob, oldVal, newVal) -> {
                        if (oldVal == null || !oldVal.equals(newVal)) {
                            text = collectText();
                            fitFieldWidth(field);
                            if (listener != null) {
                                listener.onValueChanged(text);
                            }

                            if (newVal.contains("$")) {
                            }
                        }
                    });
                    // At count 0 the key just moves the caret. At count 1 it only counts up, and
                    // above 1 it jumps to the next or previous field.
                    field.setOnKeyPressed((event) -> {
                        if (event.getCode() == KeyCode.RIGHT) {
                            System.err.println("Key: " + endCaretHits);
                            if (endCaretHits > 1) {
                                focusNextField(index);
                            } else if (endCaretHits > 0) {
                                endCaretHits++;
                            }
                        } else if (event.getCode() == KeyCode.LEFT) {
                            if (startCaretHits > 1) {
                                focusPreviousField(index);
                            } else if (startCaretHits > 0) {
                                startCaretHits++;
                            }
                        }
                    });
                    // A click that lands on an edge counts as a hit too, on top of any count from
                    // the caret change.
                    field.setOnMouseClicked((event) -> {
                        if (field.getCaretPosition() == field.getText().length()) {
                            endCaretHits++;
                        }
                        if (field.getCaretPosition() == 0) {
                            startCaretHits++;
                        }
                    });
                    // Counts consecutive caret changes that end at an edge, and resets when the
                    // caret moves away. An empty field is at both edges at once.
                    field.caretPositionProperty().addListener((ob, oldVal, newVal) -> {
                        if (field.getCaretPosition() == field.getText().length()) {
                            endCaretHits++;
                        } else {
                            endCaretHits = 0;
                        }
                        if (field.getCaretPosition() == 0) {
                            startCaretHits++;
                        } else {
                            startCaretHits = 0;
                        }
                    });
                    fitFieldWidth(field);
                    contents.getChildren().add(field);
                }
                case TYPE_TAG -> {
                    // Removing the chip and then rebuilding merges the text fields that were on
                    // either side of it into one field.
                    ValueChip chip = new ValueChip(nd.getText(), (c) -> {
                        Platform.runLater(() -> {
                            offsetOf(c, null);

                            contents.getChildren().remove(c);

                            text = collectText();
                            if (listener != null) {
                                listener.onValueChanged(text);
                            }

                            rebuild();
                        });
                    }, darkerColor);
                    contents.getChildren().add(chip);
                }
                case TYPE_TAG_WITH_CONTROLS -> {
                    DateTagChip chip = new DateTagChip(nd, new TagActionHandler(this), darkerColor);
                    contents.getChildren().add(chip);
                }
            }

            i++;
        }
    }

    /**
     * Sums the lengths of the nodes before the given chip; a chip that is not found yields the
     * total length. Each chip type is matched only against its own argument. Example: for "ab",
     * "${x}", "c" and then the target chip, the result is 2 + 4 + 1 = 7.
     */
    private int offsetOf(ValueChip vChip, DateTagChip dChip){
        int offset = 0;
        for(Node c: contents.getChildren()){
            if(c instanceof TextField){
                offset += ((TextField) c).getText().length();
            }else if(c instanceof DateTagChip){
                if(dChip != null && c.equals(dChip)){
                    return offset;
                }
                offset += ((DateTagChip) c).getValue().length();
            }else if(c instanceof ValueChip){
                if(vChip != null && c.equals(vChip)){
                    return offset;
                }
                offset += ((ValueChip) c).getDisplayText().length();
            }
        }
        return offset;
    }

    /**
     * Joins what each node shows, in order; nodes of any other type add nothing.
     */
    final String collectText(){
        String out = "";
        for(Node n: contents.getChildren()){
            if(n instanceof TextField){
                out += ((TextField) n).getText();
            }else if(n instanceof ValueChip){
                out += ((ValueChip) n).getDisplayText();
            }else if(n instanceof DateTagChip){
                out += ((DateTagChip) n).getValue();
            }
        }
        return out;
    }

    /**
     * Looks backwards from just before iField for the nearest text field. It focuses that field
     * with the caret at its end and counts this as an end hit.
     */
    private void focusPreviousField(int iField){
        for(int i = contents.getChildren().size(); i>=0; i--){
            if(i >= iField){
                continue;
            }

            Node n = contents.getChildren().get(i);
            if(n instanceof TextField){
                Platform.runLater(()->{
                    ((TextField)n).requestFocus();
                    ((TextField)n).positionCaret(((TextField) n).getLength());
                    endCaretHits++;
                });
                break;
            }
        }
    }

    /**
     * Focuses the first text field after position iField with the caret at its start. If no field
     * follows, nothing happens.
     */
    private void focusNextField(int iField){
        int i = 0;
        for(Node n: contents.getChildren()){
            if(i > iField){
                if(n instanceof TextField){
                    Platform.runLater(()->{
                        ((TextField)n).requestFocus();
                        ((TextField)n).positionCaret(0);
                        startCaretHits++;
                    });
                    break;
                }
            }
            i++;
        }
    }

    /**
     * Returns the earliest index where a tag begins, or -1 when none does, using the first
     * occurrence of each fixed prefix. A bare "$" counts only if it comes before those matches and
     * the word from it up to the next space, or a shortened form of it, names an action that
     * ActionManager finds. Example: "hi $local{a}" gives 3.
     */
    private static int findTagStart(String inputText){
        // A sentinel meaning that no start has been found yet; it is turned into -1 before
        // returning.
        int iStart = 99999999;
        if(inputText.indexOf("$local{") >=0 && inputText.indexOf("$local{") < iStart){
            iStart = inputText.indexOf("$local{");
        }
        if(inputText.indexOf("${") >=0 && inputText.indexOf("${") < iStart){
            iStart = inputText.indexOf("${");
        }
        if(inputText.indexOf("$AudioOutVolume{") >=0 && inputText.indexOf("$AudioOutVolume{") < iStart){
            iStart = inputText.indexOf("$AudioOutVolume{");
        }
        if(inputText.indexOf("$AudioOutMute{") >=0 && inputText.indexOf("$AudioOutMute{") < iStart){
            iStart = inputText.indexOf("$AudioOutMute{");
        }
        if(inputText.indexOf("$AudioInVolume{") >=0 && inputText.indexOf("$AudioInVolume{") < iStart){
            iStart = inputText.indexOf("$AudioInVolume{");
        }
        if(inputText.indexOf("$AudioInMute{") >=0 && inputText.indexOf("$AudioInMute{") < iStart){
            iStart = inputText.indexOf("$AudioInMute{");
        }
        if(inputText.indexOf("$DateTimeCustom{") >=0 && inputText.indexOf("$DateTimeCustom{") < iStart){
            iStart = inputText.indexOf("$DateTimeCustom{");
        }
        if(inputText.indexOf("$") >=0 && inputText.indexOf("$") < iStart){
            int i = inputText.indexOf("$");
            if(i != -1){
                int iE = inputText.indexOf(" ", i);
                if(iE == -1){
                    iE = inputText.length();
                }
                if(iE > i){
                    String tag = inputText.substring(i, iE);
                    ActionFactory f = ActionManager.getInstance().find(tag.trim());
                    if(f == null){
                        // Drops one character at a time, so "$abcd" that matches no action tries
                        // "$abc" next. The loop stops after a candidate shorter than four
                        // characters has been tried.
                        while(f == null){
                            tag = tag.substring(0, tag.length()-1);
                            f = ActionManager.getInstance().find(tag.trim());
                            if(tag.length() < 4){
                                break;
                            }
                        }
                        if(f != null){
                            iStart = inputText.indexOf("$");
                        }
                    }else{
                        iStart = inputText.indexOf("$");
                    }
                }
            }
        }
        if(iStart > 99999998){
            iStart = -1;
        }

        return iStart;
    }

    /**
     * Each pass finds the next tag start, emits the text before it (or an empty text segment when
     * the tag is first), then emits the tag and cuts it from inputText. Example: "a ${x} b" gives
     * text "a ", tag "${x}" and text " b".
     */
    private ArrayList<NotificationData> parseSegments(){
        ArrayList<NotificationData> data = new ArrayList<>();
        int test;
        String inputText = text;

        boolean noSeparator = false;
        while(inputText.indexOf("$", 0) >=0) {
            test = findTagStart(inputText);
            // When a "$" is present but no tag starts anywhere, the rest becomes one text segment
            // and the loop ends.
            if(test == -1){
                data.add(new NotificationData(SegmentType.TYPE_TEXT,inputText));
                inputText = "";
                continue;
            }

            int iStart = test;
            if(iStart > 0){
                String s = inputText.substring(0, iStart);
                data.add(new NotificationData(SegmentType.TYPE_TEXT, s));
                inputText = inputText.substring(iStart);
            }else{
                //Next is tag
                data.add(new NotificationData(SegmentType.TYPE_TEXT, ""));
            }
            // Braced tags run through the first "}" after their start. An unclosed tag takes the
            // rest of the input.
            if(inputText.startsWith("$local{")){
                String b = cutAtDelimiter(inputText, "}");
                data.add(new NotificationData(SegmentType.TYPE_TAG, b));
                inputText = inputText.substring(b.length());
                continue;
            }
            if(inputText.startsWith("${")){
                String b = cutAtDelimiter(inputText, "}");
                data.add(new NotificationData(SegmentType.TYPE_TAG, b));
                inputText = inputText.substring(b.length());
                continue;
            }
            if(inputText.startsWith("$AudioOutVolume{")){
                String b = cutAtDelimiter(inputText, "}");
                data.add(new NotificationData(SegmentType.TYPE_TAG, b));
                inputText = inputText.substring(b.length());
                continue;
            }
            if(inputText.startsWith("$AudioOutMute{")){
                String b = cutAtDelimiter(inputText, "}");
                data.add(new NotificationData(SegmentType.TYPE_TAG, b));
                inputText = inputText.substring(b.length());
                continue;
            }
            if(inputText.startsWith("$AudioInVolume{")){
                String b = cutAtDelimiter(inputText, "}");
                data.add(new NotificationData(SegmentType.TYPE_TAG, b));
                inputText = inputText.substring(b.length());
                continue;
            }
            if(inputText.startsWith("$AudioInMute{")){
                String b = cutAtDelimiter(inputText, "}");
                data.add(new NotificationData(SegmentType.TYPE_TAG, b));
                inputText = inputText.substring(b.length());
                continue;
            }
            if(inputText.startsWith("$DateTimeCustom{")){
                String b = cutAtDelimiter(inputText, "}");

                // This segment carries its opening and closing markers and the text-field input
                // type, for DateTagChip's controls.
                data.add(new NotificationData(SegmentType.TYPE_TAG_WITH_CONTROLS, b, "$DateTimeCustom{",
                        "}", InputType.TYPE_TEXT_FIELD));
                inputText = inputText.substring(b.length());
                continue;
            }

            // A bare action name is cut just past the next space or "$" after index 0, so the
            // delimiter is included: "$name rest" gives "$name ".
            String b = cutAtDelimiter(inputText, " ", "$");
            // The cut runs to the end of the input; a full match leaves nothing after it.
            if(b.length() == inputText.length()){
                noSeparator = true;
            }

            ActionFactory f = ActionManager.getInstance().find(b.trim());
            if(f != null){
                data.add(new NotificationData(SegmentType.TYPE_TAG, b.trim()));
                if(noSeparator) {
                    inputText = "";
                    noSeparator = false;
                } else {
                    // Keeps the delimiter that ended the cut: for "$name rest" inputText becomes "
                    // rest", so a following "$" is not lost.
                    inputText = inputText.substring(b.length() - 1);
                }
                continue;
            }else{
                // Otherwise the name is shortened from the right until an action matches. The
                // matched part becomes the tag, and everything after it stays in the input.
                while(f == null){
                    b = b.substring(0, b.length()-1);
                    f = ActionManager.getInstance().find(b.trim());
                    if(b.length() < 4){
                        break;
                    }
                }
                if(f != null){
                    data.add(new NotificationData(SegmentType.TYPE_TAG, b.trim()));
                    inputText = inputText.substring(b.length());
                    noSeparator = false;
                    continue;
                }
            }

            inputText = inputText.substring(1);
        }

        if(data.size() > 0 && data.get(0).getType() != SegmentType.TYPE_TEXT){
            data.add(0, new NotificationData(SegmentType.TYPE_TEXT, ""));
        }
        // The rest of the input, possibly empty, is always added as the last segment, so text with
        // no "$" becomes a single text segment.
        data.add(new NotificationData(SegmentType.TYPE_TEXT, inputText));

        return data;
    }

    /**
     * Returns the prefix through the nearest delimiter found at index 1 or later, delimiter
     * included, or the whole input if none occurs. Searching from 1 stops a leading "$" from
     * matching itself. Example: "${a}x" with "}" gives "${a}".
     */
    private static String cutAtDelimiter(String inputText, String... delimiters){
        int iStart = 9999999;
        for(String s: delimiters){
            int i = inputText.indexOf(s, 1);
            if(i < iStart && i > 0){
                iStart = i;
            }
        }

        if(iStart < 0 || iStart > 9999998){
            return inputText;
        }

        return inputText.substring(0, iStart+1);
    }

    /**
     * Measures the text in the field's font with a temporary Text node. It fixes the preferred,
     * min and max width to that width plus the horizontal padding plus 1, so an empty field still
     * keeps a 5-pixel width.
     */
    private static void fitFieldWidth(TextField field){
        Text temp = new Text(field.getText());
        temp.setFont(field.getFont());

        double parentWidth = 5;

        double textWidth = Math.max(temp.getLayoutBounds().getWidth() + field.getPadding().getLeft() + field.getPadding().getRight() + 1, parentWidth);

        field.setPrefWidth(textWidth);
        field.setMinWidth(textWidth);
        field.setMaxWidth(textWidth);

        field.positionCaret(field.getCaretPosition());
    }
}
