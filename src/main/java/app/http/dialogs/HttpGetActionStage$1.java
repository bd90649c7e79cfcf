package app.http.dialogs;

import app.http.actions.HttpGetAction;
import app.frames.ActionFrameHost;
import app.frames.TouchObjectFrame;

import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.stage.Stage;

/**
 * Add handler: in edit mode it updates the loaded action in place, otherwise it creates a new one.
 */
final class HttpGetActionStage$1
        implements EventHandler<ActionEvent> {
    private HttpGetActionStage owner;
    private final Stage parentStage;

    HttpGetActionStage$1(HttpGetActionStage owner, Stage parentStage) {
        this.owner = owner;
        this.parentStage = parentStage;
    }

    @Override
    public final void handle(ActionEvent event) {
        String url = this.owner.urlField.getText();
        String auth = this.owner.authorizationHeaderField.getText();
        String contentType = this.owner.contentTypeField.getText();

        // The edited action is changed in place, so the parent already holds it and only needs to
        // refresh rather than receive it again.
        if (this.owner.editing) {
            ((HttpGetAction) this.owner.editedAction).setUrl(url);
            ((HttpGetAction) this.owner.editedAction).setContentType(contentType);
            ((HttpGetAction) this.owner.editedAction).setAuthorization(auth);
            ((HttpGetAction) this.owner.editedAction).clearNodes();
            // TouchObjectFrame takes priority over ActionFrameHost, the same as in the create
            // branch below.
            if ((this.parentStage instanceof TouchObjectFrame)) {
                ((TouchObjectFrame) this.parentStage).resumeControl();
            } else if ((this.parentStage instanceof ActionFrameHost)) {
                ((ActionFrameHost) this.parentStage).refreshActions();
            }
        } else {
            HttpGetAction haga = new HttpGetAction();
            haga.setUrl(url);
            haga.setContentType(contentType);
            haga.setAuthorization(auth);

            // Only TouchObjectFrame gets the row index; ActionFrameHost appends with no position.
            if ((this.parentStage instanceof TouchObjectFrame)) {
                ((TouchObjectFrame) this.parentStage).dispatchAction(haga, this.owner.rowIndex);
            } else if ((this.parentStage instanceof ActionFrameHost)) {
                ((ActionFrameHost) this.parentStage).addAction(haga);
            }
        }

        // Hidden in both branches, even when the parent is neither frame type and the action went
        // nowhere.
        this.owner.self.hide();
    }
}
