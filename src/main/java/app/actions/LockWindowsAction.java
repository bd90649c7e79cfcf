/*
 * Locks the Windows workstation by launching rundll32 from the Windows directory with the user32
 * LockWorkStation entry point. The saved form holds only a fixed type value and the enabled flag,
 * which fromJson reads back. The editor pane is a fixed text row with no inputs, and isEdit
 * reports false.
 */
package app.actions;

import app.core.model3.StringStore;
import app.core.text.TextRowBuilder;
import app.core.action.ActionNodeBuilder;
import app.core.action.BaseAction;
import app.core.theme.ColorScheme.ColorPalette;
import app.events2.ColorUtil;

import java.awt.Color;
import java.io.File;
import java.io.IOException;
import java.util.HashSet;

import javafx.scene.Node;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Pane;

import org.json.JSONObject;

public class LockWindowsAction extends BaseAction {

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

	public LockWindowsAction() {
		// Only the link reference is set as an attribute; the names and colours come from the
		// overridden getters below.
		putAttribute("link_ref", "utility_lock_windows");
	}

	@Override
	public void execute(StringStore appLogic) {

		try {
			// The windir environment variable gives the Windows directory; if it is unset, getenv
			// returns null, the path starts with the text "null", exec throws IOException and the
			// method returns.
			String workingDir = System.getenv("windir");
			String rundll32 = workingDir + File.separator + "System32" + File.separator + "rundll32.exe";
			// exec starts the process without waiting for it, so execute returns before the screen
			// locks; the command string is split on whitespace into the program and its single
			// argument.
			Runtime.getRuntime().exec(rundll32 + " user32.dll,LockWorkStation");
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

		// This type value is what tells a saved lock action from a saved shutdown action, which
		// writes the same two keys.
		json.put("KEY_TYPE", "KEY_WINDOWS_SPECIAL_LOCK");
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
		// For example this gives "[Windows System] Lock Windows".
		return "[" + getDisplayName() + "] " + getRawName();
	}

	@Override
	public String getDisplayName() {
		return "Windows System";
	}

	@Override
	public String getRawName() {
		return "Lock Windows";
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

		ColorUtil.toWebColor(ColorPalette.getThemeColor(2));
		ColorUtil.toWebColor(ColorPalette.getAccentColor(2));

		// Builds a single row with the display name followed by the raw name in bold.
		HBox wrapper = new HBox(0);
		TextRowBuilder row = new TextRowBuilder();
		row.addText(this.getDisplayName());
		row.addBoldText(this.getRawName());
		wrapper.getChildren().add(row.getNode());

		return wrapper;
	}
}
