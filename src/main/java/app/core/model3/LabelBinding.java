package app.core.model3;

import app.core.tagedit.ToggleSwitch;

import javafx.scene.control.Label;

/**
 * Simple holder that combines a label and a value binding in the interface.<br>
 *
 */
public final class LabelBinding {
	private Label label = null;
	private ToggleSwitch binding = null;

	/**
	 * Both values may be null; nothing is checked here.
	 */
	public LabelBinding(Label label, ToggleSwitch binding) {
		this.label = label;
		this.binding = binding;
	}

	public final Label getLabel() {
		return label;
	}

	public final ToggleSwitch getBinding() {
		return binding;
	}
}
