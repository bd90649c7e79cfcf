package app.http.dialogs;

import app.core.action.BaseAction;
import app.frames.ActionFrameHost;
import app.frames.TouchObjectFrame;
import app.http.actions.HttpPatchAction;

import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.stage.Stage;

/**
 * Edit twin of {@link AddHttpPatchActionStage}: the same fields, filled from an existing
 * HttpPatchAction by {@link #loadAction(BaseAction)}; OK writes the fields back into that action.
 * Without a loaded action it adds a new one, like the add dialog.
 */
public class EditHttpPatchActionStage extends AddHttpPatchActionStage {

	/** True once loadAction gave an action to edit. */
	boolean editing = false;
	BaseAction editedAction;

	public EditHttpPatchActionStage(final Stage host, final Object[] args) {
		super(host, args);
	}

	@Override
	EventHandler<ActionEvent> okHandler(Stage host) {
		return new EditHandler(this, host);
	}

	@Override
	String titleKey() {
		return "EditHttpPatchActionStage.Title";
	}

	/**
	 * Fills the fields from the action and switches OK to editing it in place. The action must be
	 * an HttpPatchAction.
	 */
	public final void loadAction(BaseAction action) {
		this.editedAction = action;
		this.editing = true;
		HttpPatchAction patch = (HttpPatchAction) action;
		httpPatchField.setText(patch.getUrl());
		dataField.setText(patch.getData());
		authorizationHeaderField.setText(patch.getAuthorization());
		contentTypeField.setText(patch.getContentType());
		optionalHeaderNameField.setText(patch.getHeaderName1());
		secondOptionalHeaderNameField.setText(patch.getHeaderName2());
		thirdOptionalHeaderNameField.setText(patch.getHeaderName3());
		optionalHeaderValueField.setText(patch.getHeaderValue1());
		thirdOptionalHeaderValueField.setText(patch.getHeaderValue2());
		thirdOptionalHeaderValueFieldTwo.setText(patch.getHeaderValue3());
	}

	/**
	 * OK handler. It updates the existing action in place when editing, or adds a new one as the
	 * add dialog does.
	 */
	static final class EditHandler implements EventHandler<ActionEvent> {
		private final Stage stage;
		private EditHttpPatchActionStage outer;

		EditHandler(EditHttpPatchActionStage owner, Stage host) {
			outer = owner;
			stage = host;
		}

		@Override
		public final void handle(ActionEvent event) {
			if (!outer.editing) {
				new AddHandler(outer, stage).handle(event);
				return;
			}
			HttpPatchAction action = (HttpPatchAction) outer.editedAction;
			action.setUrl(outer.httpPatchField.getText());
			action.setData(outer.dataField.getText());
			action.setContentType(outer.contentTypeField.getText());
			action.setAuthorization(outer.authorizationHeaderField.getText());
			action.setOptionalHeaderName1(outer.optionalHeaderNameField.getText());
			action.setOptionalHeaderName2(outer.secondOptionalHeaderNameField.getText());
			action.setOptionalHeaderName3(outer.thirdOptionalHeaderNameField.getText());
			action.setOptionalHeaderValue1(outer.optionalHeaderValueField.getText());
			action.setOptionalHeaderValue2(outer.thirdOptionalHeaderValueField.getText());
			action.setOptionalHeaderValue3(outer.thirdOptionalHeaderValueFieldTwo.getText());
			// applyChanges runs only after every setter, so the host resumes or refreshes with
			// the finished values. TouchObjectFrame resumes control instead of re-adding.
			action.applyChanges();
			if (stage instanceof TouchObjectFrame) {
				((TouchObjectFrame) stage).resumeControl();
			} else if (stage instanceof ActionFrameHost) {
				((ActionFrameHost) stage).refreshActions();
			}
			outer.self.hide();
		}
	}
}
