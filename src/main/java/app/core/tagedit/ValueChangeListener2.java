package app.core.tagedit;

/**
 * Event listener interface
 */


public interface ValueChangeListener2 
{
    /******************************************************************************
     * Handle event
     ******************************************************************************/
    void onValueChanged(double val, double val2);
}
