/*
 * Forwards clicks on the source dropdown of ObsSourceVisibility to chooseSource, which opens the
 * dialog of OBS source names.
 */
package app.obs.event;

import app.core.tagedit.DropdownClickListener;
import app.core.tagedit.DropdownField;

final class SourcePickerClickListener implements DropdownClickListener {

    private ObsSourceVisibility owner;

    SourcePickerClickListener(ObsSourceVisibility visibility) {
        owner = visibility;
    }

    @Override
    public void onClick(DropdownField source) {
        owner.chooseSource();
    }

}
