/*
 * Input kinds, of which only TYPE_TEXT_FIELD is defined.
 */
package app.core.model3;

public enum InputType {
    TYPE_TEXT_FIELD
}
