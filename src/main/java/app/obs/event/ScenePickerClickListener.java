/*
 * Forwards clicks on the source dropdown of ObsSourceToIcon to chooseScene, which opens the scene
 * list dialog and writes the pick back.
 */
package app.obs.event;

import app.core.tagedit.DropdownClickListener;
import app.core.tagedit.DropdownField;

final class ScenePickerClickListener implements DropdownClickListener {

    private ObsSourceToIcon owner;

    ScenePickerClickListener(ObsSourceToIcon icon) {
        owner = icon;
    }

    @Override
    public void onClick(DropdownField source) {
        owner.chooseScene();
    }

}
