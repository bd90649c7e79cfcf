/*
 * Callback with a single method that takes one string of text.
 */
package app.core.tagedit;

public interface TextConsumer {
    void accept(String text);
}
