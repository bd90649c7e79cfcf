package app.core.model3;

/**
 * Kind of a piece of text in the tag editor: plain text, a placeholder tag shown as a chip, or a
 * tag whose chip has its own input (such as a date format).
 */
public enum SegmentType {
    TYPE_TEXT,
    TYPE_TAG,
    TYPE_TAG_WITH_CONTROLS
}
