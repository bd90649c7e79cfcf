/*
 * Callback through which a chip passes itself when its remove button is pressed.
 */
package app.core.tagedit;

public interface ChipRemoveListener
{
    public void onRemoveClicked(ValueChip chip);
}
