package app.frames;

/**
 * Receives the result of the category selection stage: the hidden categories as one
 * comma-separated string ("" when none is hidden).
 */
@FunctionalInterface
public interface ActionRepository {

    void onSelectionChanged(String csv);
}
