/*
 * Carries a notification segment: its SegmentType and text, and optionally a title, a body and an
 * action list.
 */
package app.core.model3;

import java.util.ArrayList;

public final class NotificationData {
    private SegmentType type = SegmentType.TYPE_TEXT;
    private String text = "";
    private ArrayList<InputType> actions = null;
    private String title = "";
    private String body = "";

    /**
     * This form leaves actions null and title and body empty.
     */
    public NotificationData(SegmentType type, String text) {
        this.type = type;
        this.text = text;

    }

    public NotificationData(SegmentType type, String text, String title, String body, InputType... inputTypes) {
        this.type = type;
        this.text = text;
        this.title = title;
        this.body = body;
        // At least one input type must be passed, or reading inputTypes[0] throws
        // ArrayIndexOutOfBoundsException.
        this.actions = new ArrayList<>();
        // Only the first input type is kept
        this.actions.add(inputTypes[0]);
    }

    public final SegmentType getType() {
        return type;
    }

    public final String getText() {
        return text;
    }

    public final String getTitle() {
        return title;
    }

    public final String getBody() {
        return body;
    }
}
