package app.obs.event;

import app.frames.Messages;
import app.obs.ObsConnection;
import app.obs.ObsFilter2;

import java.util.ArrayList;

/**
 * Refills the filter dropdown of a scene filter event with the filters OBS reported for the
 * chosen source (scene or input); runs on the JavaFX thread.
 */
final class RefreshSourcesTask implements Runnable {
    private final ObsSceneFilterEvent owner;

    RefreshSourcesTask(ObsSceneFilterEvent owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        if (owner.filterCombo == null) {
            return;
        }
        ArrayList<ObsFilter2> filters = ObsConnection.getInstance().getSource(owner.sourceValue).getFilters();
        owner.filterCombo.getItems().clear();
        for (ObsFilter2 filter : filters) {
            owner.filterCombo.getItems().add(filter.getName());
        }
        if (owner.filterName != null && !owner.filterName.isEmpty()) {
            owner.filterCombo.setValue(owner.filterName);
        } else if (filters.isEmpty()) {
            owner.filterCombo.setValue(Messages.getString("Obs.source_has_no_filters"));
        } else {
            owner.filterCombo.setValue(filters.get(0).getName());
        }
    }
}
