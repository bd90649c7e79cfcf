/*
 * Shuts the computer down at once by running the Windows shutdown command. The saved form holds
 * only a fixed type value and the enabled flag, and the editor pane is a fixed text row with no
 * inputs.
 */
package app.actions;

import app.core.model3.StringStore;
import app.core.text.TextRowBuilder;
import app.core.action.ActionNodeBuilder;
import app.core.action.BaseAction;
import app.core.theme.ColorScheme.ColorPalette;

import java.awt.Color;
import java.io.IOException;
import java.util.HashSet;

import javafx.scene.Node;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Pane;

import org.json.JSONObject;

public class ShutdownWindowsAction extends BaseAction {

	/**
	 * Shared by every instance and filled once by the static block below with four integer codes.
	 */
	public static final HashSet<Integer> IS_ALLOWED_IN = new HashSet<>();

	static {
		IS_ALLOWED_IN.add(0);
		IS_ALLOWED_IN.add(1);
		IS_ALLOWED_IN.add(5);
		IS_ALLOWED_IN.add(4);
	}

	public ShutdownWindowsAction() {
		putAttribute("link_ref", "utility_shutdown_windows");
	}

	@Override
	public void execute(StringStore appLogic) {
		try {
			// The -s switch requests a shutdown and -t 0 gives it a zero-second delay; exec does
			// not wait, so execute returns while the command runs.
			Runtime.getRuntime().exec("shutdown -s -t 0");
		} catch (IOException e) {
			return;
		}
	}

	@Override
	public String toJsonString() {
		return toJsonObject().toString();
	}

	@Override
	public JSONObject toJsonObject() {
		final JSONObject json = new JSONObject();

		// This type value is what tells a saved shutdown action from a saved lock action, which
		// writes the same two keys.
		json.put("KEY_TYPE", "KEY_WINDOWS_SPECIAL_SHUTDOWN");
		json.put("kIEn", isEnabled());

		return json;
	}

	@Override
	public void fromJson(String jsonRaw) {

		final JSONObject json = new JSONObject(jsonRaw);
		// A missing key keeps the current enabled state; a present but non-boolean value falls
		// back to true through optBoolean.
		if (json.has("kIEn")) {
			setEnabled(json.optBoolean("kIEn", true));
		}
	}

	@Override
	public String getLegacyName() {
		// For example this gives "[Windows System] Shut down computer".
		return "[" + getDisplayName() + "] " + getRawName();
	}

	@Override
	public String getDisplayName() {
		return "Windows System";
	}

	@Override
	public String getRawName() {
		return "Shut down computer";
	}


	@Override
	public Color getThemeColor() {
		return ColorPalette.getThemeColor(2);
	}

	@Override
	public Color getAccentColor() {
		return ColorPalette.getAccentColor(2);
	}

	@Override
	public boolean isEdit() {
		return false;
	}

	@Override
	public Node buildNode() {
		return new ActionNodeBuilder(this).addTitle().addSubtitle().build();
	}


	@Override
	public Pane buildPane(int width, int marginTop, int marginBottom, int radiusTopLeft, int radiusBottomLeft) {

		// Builds a single row with the display name followed by the raw name in bold.
		HBox wrapper = new HBox(0);
		TextRowBuilder row = new TextRowBuilder();
		row.addText(this.getDisplayName());
		row.addBoldText(this.getRawName());
		wrapper.getChildren().add(row.getNode());

		return wrapper;
	}
}
