package app.http.dialogs;

import app.http.actions.HttpDeleteAction;
import app.frames.ActionFrameHost;
import app.frames.TouchObjectFrame;

import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.stage.Stage;

/**
 * Add handler: copies every field into a new HttpDeleteAction. This dialog has no edit mode; each
 * Add makes a new action.
 */
final class HttpDeleteActionStage$1
        implements EventHandler<ActionEvent> {
    private HttpDeleteActionStage owner;
    private final Stage parentStage;

    HttpDeleteActionStage$1(HttpDeleteActionStage owner, Stage parentStage) {
        this.owner = owner;
        this.parentStage = parentStage;
    }

    @Override
    public final void handle(ActionEvent event) {

        // Text is read at click time, so the action gets what is on screen at that moment; an
        // empty field gives an empty string.
        String url = this.owner.urlField.getText();
        String auth = this.owner.authorizationHeaderField.getText();
        String contentType = this.owner.contentTypeField.getText();
        String data = this.owner.dataField.getText();
        String ohn1 = this.owner.optionalHeaderName1.getText();
        String ohn2 = this.owner.optionalHeaderName2.getText();
        String ohn3 = this.owner.optionalHeaderName3.getText();
        String ohv1 = this.owner.optionalHeaderValue1.getText();
        String ohv2 = this.owner.optionalHeaderValue2.getText();
        String ohv3 = this.owner.optionalHeaderValue3.getText();

        HttpDeleteAction hda = new HttpDeleteAction();
        hda.setUrl(url);
        hda.setData(data);
        hda.setContentType(contentType);
        hda.setAuthorization(auth);
        hda.setOptionalHeaderName1(ohn1);
        hda.setOptionalHeaderName2(ohn2);
        hda.setOptionalHeaderName3(ohn3);
        hda.setOptionalHeaderValue1(ohv1);
        hda.setOptionalHeaderValue2(ohv2);
        hda.setOptionalHeaderValue3(ohv3);

        // TouchObjectFrame is checked first, so a parent that is both kinds gets dispatchAction
        // with the row, not addAction. A parent of neither kind gets nothing, yet the dialog still
        // closes.
        if ((this.parentStage instanceof TouchObjectFrame)) {
            ((TouchObjectFrame) this.parentStage).dispatchAction(hda, this.owner.rowIndex);
        } else if ((this.parentStage instanceof ActionFrameHost)) {
            ((ActionFrameHost) this.parentStage).addAction(hda);
        }

        this.owner.self.hide();
    }
}
