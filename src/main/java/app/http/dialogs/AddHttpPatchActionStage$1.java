package app.http.dialogs;

import app.frames.ActionFrameHost;
import app.frames.TouchObjectFrame;
import app.http.actions.HttpPatchAction;

import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.stage.Stage;

/**
 * Add button handler. It builds a new HttpPatchAction from the dialog fields and hands it to the
 * host.
 */
final class AddHttpPatchActionStage$1 implements EventHandler<ActionEvent> {
	private final Stage stage;
	private AddHttpPatchActionStage outer;

	AddHttpPatchActionStage$1(AddHttpPatchActionStage owner, Stage host) {
		outer = owner;
		stage = host;
	}

	@Override
	public final void handle(ActionEvent event) {
		AddHttpPatchActionStage$1 handler = this;
		// Values are read at click time, so edits made up to the click are used. Empty fields are
		// passed on as they are.
		String httpPatchUrl = outer.httpPatchField.getText();
		String authHeader = handler.outer.authorizationHeaderField.getText();
		String contentTypeHeader = handler.outer.contentTypeField.getText();
		String data = handler.outer.dataField.getText();

		String optionalHeaderOneName = handler.outer.optionalHeaderNameField.getText();
		String optionalHeaderTwoName = handler.outer.secondOptionalHeaderNameField.getText();
		String optionalHeaderThreeName = handler.outer.thirdOptionalHeaderNameField.getText();
		String optionalHeaderOneValue = handler.outer.optionalHeaderValueField.getText();
		String optionalHeaderTwoValue = handler.outer.thirdOptionalHeaderValueField.getText();
		String optionalHeaderThreeValue = handler.outer.thirdOptionalHeaderValueFieldTwo.getText();
		HttpPatchAction patchAction = new HttpPatchAction();

		patchAction.setUrl(httpPatchUrl);
		patchAction.setData(data);
		patchAction.setContentType(contentTypeHeader);
		patchAction.setAuthorization(authHeader);
		patchAction.setOptionalHeaderName1(optionalHeaderOneName);
		patchAction.setOptionalHeaderName2(optionalHeaderTwoName);
		patchAction.setOptionalHeaderName3(optionalHeaderThreeName);
		patchAction.setOptionalHeaderValue1(optionalHeaderOneValue);
		patchAction.setOptionalHeaderValue2(optionalHeaderTwoValue);
		patchAction.setOptionalHeaderValue3(optionalHeaderThreeValue);

		// TouchObjectFrame is checked first and gets the position too. If the host is neither
		// type, the action is dropped but the dialog still hides.
		if ((stage instanceof TouchObjectFrame)) {
			((TouchObjectFrame) stage).addAction(patchAction, outer.patchIndex);
		} else if ((stage instanceof ActionFrameHost)) {
			((ActionFrameHost) stage).addAction(patchAction);
		}
		outer.self.hide();

	}
}
