/*
 * Callback that receives the DropdownField whose arrow button was pressed.
 */
package app.core.tagedit;

public interface DropdownClickListener
{
    void onClick(DropdownField tField);
}
