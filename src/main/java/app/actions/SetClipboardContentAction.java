/*
 * Copies a configurable text, held in property kT, onto the system clipboard after resolving
 * variables in it against the StringStore passed to execute. The editor pane binds a growing
 * multi-line text field to kT and keeps a label's height tied to the field through
 * positionControls. buildPane calls it once with the remembered offset, and the field's second
 * callback calls it again with each new offset. yOffset carries the last offset, so a rebuilt pane
 * starts at the previous height.
 */
package app.actions;

import app.core.model3.StringStore;
import app.core.tagedit.AutoSizeTextArea;
import app.core.text.OptionRow;
import app.core.action.BaseAction;
import app.events2.Notification;
import app.events2.VariableResolver;
import app.frames.Messages;

import java.util.HashSet;

import javafx.application.Platform;
import javafx.scene.control.Label;
import javafx.scene.input.Clipboard;
import javafx.scene.input.ClipboardContent;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Pane;

public class SetClipboardContentAction extends BaseAction {

	public static final HashSet<Integer> IS_ALLOWED_IN = new HashSet<>();

	private Label label;
	private AutoSizeTextArea pickerBox;
	/**
	 * Last offset passed to positionControls; starts at 27 and is reused each time the pane is
	 * rebuilt.
	 */
	private int yOffset = 27;

	static {
		IS_ALLOWED_IN.add(0);
		IS_ALLOWED_IN.add(1);
		IS_ALLOWED_IN.add(5);
		IS_ALLOWED_IN.add(4);
	}


	public SetClipboardContentAction() {
		// These attributes describe the action to the surrounding framework; kT starts as empty
		// text, so a new action copies an empty string.
		putAttribute("kActionType", "VALUE_TO_CLIPBOARD_ACTION");
		putAttribute("kName", Messages.getString("TouchObjectFrame.MenuItem_set_clipboard_content"));
		putAttribute("kMN", Messages.getString("TouchObjectFrame.MenuItem_set_clipboard_content"));
		putAttribute("kCI", 5002);
		putAttribute("kColorIndex", 2);
		putAttribute("kIsEvent", false);
		putAttribute("kIsEdit", false);
		putAttribute("kIsOnHoldReady", false);
		putAttribute("link_ref", "set_clipboard_content");

		// Action specific properties
		putProperty("kT", "");
	}

	@Override
	public String getNameOrEmpty() {
		return "Set Clipboard content";
	}

	@Override
	public void execute(StringStore appLogic) {

		// Variables are resolved on the calling thread when execute runs, so the copied text
		// reflects the store at that moment, not when the queued task runs.
		final String t = VariableResolver.resolve((String) getProperty("kT"), appLogic);
		// The JavaFX clipboard must be used on the FX application thread, so the write is queued
		// with runLater and execute returns before the clipboard changes.
		Platform.runLater(() -> {
			final Clipboard clipboard = Clipboard.getSystemClipboard();
			final ClipboardContent content = new ClipboardContent();
			content.putString(t);
			clipboard.setContent(content);
		});
	}

	@Override
	public Pane buildPane(final int width, final int marginTop,
			final int marginBottom, final int radiusTopLeft, final int radiusBottomLeft) {

		final OptionRow row = new OptionRow(this);

		label = row.addLabelWithRadius(1, Messages.getString("SetClipboardContentAction.prefix"));

		// Every edit writes the field's text straight back into kT, so execute always uses what
		// was last typed.
		final HBox select = row.addMultilineText(((String) getProperty("kT")), t -> {
			setProperty("kT", t);
		}, i -> {
			positionControls(i);
		});
		// Only an AutoSizeTextArea is kept for height updates; for any other HBox pickerBox is not
		// set here, and positionControls skips it while it is null.
		if (select instanceof AutoSizeTextArea) {
			pickerBox = (AutoSizeTextArea) select;
		}

		if (label != null) {
			// This height, the label's current height plus 3, is replaced straight away by the
			// positionControls call below, which sets it from yOffset.
			Notification.setControlHeight(label, (int)label.getHeight() + 3);
		}
		positionControls(yOffset);

		return row;
	}


	/**
	 * Keeps the label 13 taller than the field: with the starting offset 27 the field gets 27 and
	 * the label 40.
	 */
	private void positionControls(final int offset) {

		if (label != null) {
			Notification.setControlHeight(label, offset + 13);
		}
		if (pickerBox != null) {
			Notification.setPaneHeight(pickerBox, offset);
		}
		yOffset = offset;
	}
}
