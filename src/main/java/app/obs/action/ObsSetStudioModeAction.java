/*
 * Defines an action that turns OBS studio mode on, turns it off, or toggles it, chosen by an
 * integer state of 1, 2 or 3. The user picks the mode in a combo box that buildPane creates. Its
 * selection handler turns the localized label back into a number through parseState. toJsonObject
 * and fromJson save and restore that number under the "kV" key. execute later reads the state on
 * the JavaFX application thread and makes the matching call on the shared ObsConnection instance.
 */
package app.obs.action;

import app.core.action.BaseAction;
import app.core.model3.StringStore;
import app.core.theme.ColorScheme.ColorPalette;
import app.events2.ColorUtil;
import app.frames.Messages;
import app.obs.ObsConnection;

import java.awt.Color;
import java.util.HashSet;

import javafx.application.Platform;
import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.geometry.Insets;
import javafx.scene.control.ComboBox;
import javafx.scene.control.Label;
import javafx.scene.control.ListCell;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Pane;
import javafx.scene.layout.StackPane;

import org.json.JSONObject;

public class ObsSetStudioModeAction extends BaseAction {

	/**
	 * Receives four codes, 0, 1, 5 and 4, from the static initializer below; because it is a
	 * HashSet, the order they were added in carries no meaning.
	 */
	public static final HashSet<Integer> IS_ALLOWED_IN = new HashSet<>();

	/**
	 * Looked up once when the class loads, so getDisplayName keeps returning this same text for
	 * the life of the program.
	 */
	private static final String modeLabel;

	static {
		IS_ALLOWED_IN.add(0);
		IS_ALLOWED_IN.add(1);
		IS_ALLOWED_IN.add(5);
		IS_ALLOWED_IN.add(4);
		modeLabel = Messages.getString("OBSActions.studio_mode");
	}

	/**
	 * 1 means enable, 2 disable and 3 toggle, as mapped by parseState; any other value makes
	 * execute send nothing and leaves the combo box with no selection.
	 */
	int state = 1;
	/**
	 * Created by buildPane and set back to null by dispose, so it is null until the pane has been
	 * built.
	 */
	ComboBox<String> modeBox;

	public ObsSetStudioModeAction() {
		this.putAttribute("link_ref", "obs-set-studio-mode");
	}

	/**
	 * Empties the items and cell factory before dropping the reference, then runs the base
	 * cleanup; the null check lets this run when no pane was ever built or when dispose is called
	 * twice.
	 */
	@Override
	public final void dispose() {
		if (this.modeBox != null) {
			this.modeBox.getItems().clear();
			this.modeBox.setCellFactory(null);
			this.modeBox = null;
		}
		super.dispose();
	}

	/**
	 * The store argument is not read here. The switch reads state when the queued runnable runs,
	 * not when execute is called, so a setState in between changes which command is sent.
	 */
	@Override
	public final void execute(final StringStore store) {

		// Run on the JavaFX application thread.
		Platform.runLater(new Runnable() {
			@Override
			public void run() {
				switch (state) {
				case 1:
					ObsConnection.getInstance().setStudioMode(true);
					break;
				case 2:
					ObsConnection.getInstance().setStudioMode(false);
					break;
				case 3:
					ObsConnection.getInstance().toggleStudioMode();
					break;
				}
			}
		});
	}

	@Override
	public final String toJsonString() {
		return toJsonObject().toString();
	}

	/**
	 * Writes the type tag, the enabled flag and the state; fromJson reads back the same "kIEn" and
	 * "kV" keys.
	 */
	@Override
	public final JSONObject toJsonObject() {
		JSONObject jO = new JSONObject();
		jO.put("KEY_TYPE", "OBS_ENABLE_STUDIO_MODE_ACTION");
		jO.put("kIEn", this.isEnabled());

		jO.put("kV", this.state);
		return jO;
	}

	/**
	 * A key that is absent leaves the current value in place, so JSON without "kV" keeps state 1
	 * from construction; a "kV" that is not numeric makes getInt throw, while a non-boolean "kIEn"
	 * becomes true through optBoolean.
	 */
	@Override
	public final void fromJson(String string) {
		JSONObject js = new JSONObject(string);
		if (js.has("kV")) {
			this.state = js.getInt("kV");
		}
		if (js.has("kIEn")) {
			this.setEnabled(js.optBoolean("kIEn", true));
		}
	}

	@Override
	public final String getLegacyName() {
		return "[" + this.getDisplayName() + "] " + this.getRawName();
	}

	@Override
	public final String getDisplayName() {
		return modeLabel;
	}

	@Override
	public final String getRawName() {
		return Messages.getString("General_enable");
	}

	@Override
	public final Color getThemeColor() {
		return ColorPalette.getThemeColor(9);
	}

	@Override
	public final Color getAccentColor() {
		return ColorPalette.getAccentColor(9);
	}

	@Override
	public final boolean isEdit() {
		return false;
	}

	public final void setState(int state) {
		this.state = state;
	}

	/**
	 * Compares case-insensitively against the same localized strings used as combo items, so
	 * "ENABLE" and "enable" both give 1; null or any other text falls through to 2, disable.
	 */
	public static int parseState(String string) {
		if (Messages.getString("General_enable").equalsIgnoreCase(string)) {
			return 1;
		} else if (Messages.getString("General_disable").equalsIgnoreCase(string)) {
			return 2;
		} else if (Messages.getString("General_toggle").equalsIgnoreCase(string)) {
			return 3;
		}
		return 2;
	}

	@Override
	public final Pane buildPane(int width, int marginTop, int marginBottom, int radiusTopLeft, int radiusBottomLeft) {
		final String bgColor = ColorUtil.toWebColor(this.getThemeColor());
		final String fontColor = "#ffffff";
		final String accentColor = ColorUtil.toWebColor(this.getAccentColor());

		if (container != null) {
			return container;
		}

		// Wrapper
		container = new HBox(0);

		// Selector
		StackPane categoryColorGrid = new StackPane();
		categoryColorGrid.setStyle("-fx-background-color: " + bgColor + ";"
				+ "\t-fx-pref-height: 36px;-fx-padding: 0 10 0 10;-fx-background-radius: 10 0 0 10;"
				+ "-fx-text-fill: " + fontColor + ";");

		this.modeBox = new ComboBox<>();
		this.modeBox.setStyle("-fx-background-color: " + accentColor
				+ ";-fx-background-radius: 10 10 10 10;-fx-border-width: 0px;-fx-text-fill: " + fontColor
				+ ";-fx-font-size: 13px;");
		// List cells are reused, so an empty cell must clear both its text and its style, or a
		// recycled cell would keep the previous item's label and accent background.
		this.modeBox.setCellFactory((list) -> {
			return new ListCell<String>() {
				private final String background = accentColor;

				@Override
				protected void updateItem(final String item, final boolean empty) {
					super.updateItem(item, empty);
					if (empty || item == null) {
						this.setText(null);
						this.setStyle(null);
					} else {
						this.setText(item);
						this.setStyle("-fx-background-color: " + background + ";");
					}
				}
			};
		});
		// Each selection passes the chosen label through parseState into state, which toJsonObject
		// and execute read later.
		this.modeBox.setOnAction(new EventHandler<ActionEvent>() {

			@Override
			public void handle(final ActionEvent e) {
				ObsSetStudioModeAction.this.setState(parseState(modeBox.getValue()));
			}
		});
		this.modeBox.getItems().add(Messages.getString("General_enable"));
		this.modeBox.getItems().add(Messages.getString("General_disable"));
		this.modeBox.getItems().add(Messages.getString("General_toggle"));
		// Preselects the label that matches the stored state; a change of value fires the action
		// handler above, which for states 1 to 3 maps the label back to the same number.
		this.modeBox.setValue(state == 1 ? Messages.getString("General_enable")
				: state == 2 ? Messages.getString("General_disable")
						: state == 3 ? Messages.getString("General_toggle") : null);

		categoryColorGrid.getChildren().add(this.modeBox);

		container.getChildren().add(categoryColorGrid);

		// Postfix label
		Label abbreviation = new Label(app.frames.Messages.getString("ObsStudioModeAction.postfix"));
		// The selector's left-rounded background (10 0 0 10) and this label's right-rounded one (0
		// 10 10 0) meet to form a single rounded bar in the shared theme color.
		abbreviation.setStyle("-fx-background-color: " + bgColor + ";"
				+ "-fx-background-radius: 0 10 10 0; -fx-pref-height: 36px;-fx-padding: 0 20 0 0;" + "-fx-text-fill: "
				+ fontColor + ";");
		container.getChildren().add(abbreviation);

		// Margins
		HBox.setMargin(abbreviation, new Insets(marginTop, 0, marginBottom, 0));

		// Only top and bottom margins are set, so the selector and label sit flush side by side.
		HBox.setMargin(categoryColorGrid, new Insets(marginTop, 0, marginBottom, 0));

		return container;
	}

}
