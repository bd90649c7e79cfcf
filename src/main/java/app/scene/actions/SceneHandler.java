/*
 * Action handler for the scene combo box. It stores the chosen SceneRef on the
 * SceneSelectionAction and only then calls updateLink with the hyperlink given at construction, so
 * anything updateLink reads from the action already reflects the new choice.
 */
package app.scene.actions;

import app.integrations.streaming.streamlabs.SceneRef;

import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.scene.control.Hyperlink;

final class SceneHandler implements EventHandler<ActionEvent> {
    private SceneSelectionAction action;
    private final Hyperlink link;

    SceneHandler(final SceneSelectionAction a, final Hyperlink l) {
        super();
        action = a;
        link = l;
    }

    @Override
    public void handle(final ActionEvent e) {
        final SceneRef sr = action.sceneSelector.getValue();

        action.setScene(sr);
        action.updateLink(link);
    }
}
