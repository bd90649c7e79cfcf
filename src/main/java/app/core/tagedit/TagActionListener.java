package app.core.tagedit;

/**
 * Told when the format field of a date chip loses focus (its value was edited) and when its remove
 * button is clicked.
 */
public interface TagActionListener {
    void onFocusLost(DateTagChip chip);

    void onRemoveClicked(DateTagChip chip);
}
