package app.http.dialogs;

import app.frames.ActionFrameHost;
import app.frames.TouchObjectFrame;
import app.http.actions.HttpPatchAction;

import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.stage.Stage;

/**
 * OK handler for the edit dialog. It updates the existing action in place when editing, or builds
 * a new one and adds it to the host.
 */
final class EditHttpPatchActionStage$1 implements EventHandler<ActionEvent> {
	private final Stage stage;
	private EditHttpPatchActionStage outer;

	EditHttpPatchActionStage$1(EditHttpPatchActionStage owner, Stage host) {
		outer = owner;
		stage = host;
	}

	@Override
	public final void handle(ActionEvent event) {
		EditHttpPatchActionStage$1 handler = this;

		// All values are read before branching, so both paths use the same field-to-setter pairing
		// as the add dialog.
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

		// editedAction is cast to HttpPatchAction for each setter. Any other type throws
		// ClassCastException before applyChanges runs.
		if (handler.outer.editing) {
			((HttpPatchAction) handler.outer.editedAction).setUrl(httpPatchUrl);
			((HttpPatchAction) handler.outer.editedAction).setData(data);
			((HttpPatchAction) handler.outer.editedAction).setContentType(contentTypeHeader);
			((HttpPatchAction) handler.outer.editedAction).setAuthorization(authHeader);

			((HttpPatchAction) handler.outer.editedAction).setOptionalHeaderName1(optionalHeaderOneName);
			((HttpPatchAction) handler.outer.editedAction).setOptionalHeaderName2(optionalHeaderTwoName);
			((HttpPatchAction) handler.outer.editedAction).setOptionalHeaderName3(optionalHeaderThreeName);
			((HttpPatchAction) handler.outer.editedAction).setOptionalHeaderValue1(optionalHeaderOneValue);
			((HttpPatchAction) handler.outer.editedAction).setOptionalHeaderValue2(optionalHeaderTwoValue);
			((HttpPatchAction) handler.outer.editedAction).setOptionalHeaderValue3(optionalHeaderThreeValue);
			((HttpPatchAction) handler.outer.editedAction).applyChanges();
			// applyChanges runs only after every setter, so the host resumes or refreshes with the
			// finished values. TouchObjectFrame resumes control instead of re-adding.
			if ((stage instanceof TouchObjectFrame)) {
				((TouchObjectFrame) stage).resumeControl();
			} else if ((stage instanceof ActionFrameHost)) {
				((ActionFrameHost) stage).refreshActions();
			}
		} else {
			// Without editing, the handler acts like the add dialog: a new
			// HttpPatchAction, placed at patchIndex for a TouchObjectFrame.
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

			if ((stage instanceof TouchObjectFrame)) {
				((TouchObjectFrame) stage).dispatchAction(patchAction, outer.patchIndex);
			} else if ((stage instanceof ActionFrameHost)) {
				((ActionFrameHost) stage).addAction(patchAction);
			}
		}
		// The dialog hides on both paths, even when the host is neither frame type and nothing was
		// stored.
		outer.self.hide();

	}
}
