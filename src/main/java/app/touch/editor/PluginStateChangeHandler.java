package app.touch.editor;

import app.plugin.PluginManager;

import javafx.event.ActionEvent;
import javafx.event.EventHandler;

/**
 * The handler which is executed, when the dropdown for
 * selection of the plugin state is changed
 */

final class PluginStateChangeHandler implements EventHandler<ActionEvent>{
    private PluginVisualsChangeAction action;
    PluginStateChangeHandler(PluginVisualsChangeAction action) {
        this.action = action;
    }
    @Override
    public void handle(ActionEvent event) {
        // A null value is ignored, which leaves the previous key and selection in place.
        if(this.action.stateCombo.getValue()!=null){
            String selection =(String)this.action.stateCombo.getValue();
            // The display name is translated to the plugin's state key. The key is what execute()
            // looks up; the name is kept only for showing it again.
            String key = PluginManager.getInstance().getKeyFor(selection);
            this.action.setStateKey(key);
            this.action.setStateSelection(selection);
            this.action.updateLink(this.action.link);

        }
    }
}
