/*
 * Defines an action that starts or stops OBS streaming, chosen by an integer state of 1 for start
 * or 2 for stop. buildPane's combo box writes the state through parseState, and toJsonObject and
 * fromJson keep it under the "kV" key. execute later reads it on the JavaFX application thread and
 * makes the matching call on the shared ObsConnection instance. getRawName also derives its label
 * from the state.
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

public class ObsStartStreamingAction extends BaseAction {

	/**
	 * Receives four codes, 0, 1, 5 and 4, from the static initializer; because it is a HashSet,
	 * the order they were added in carries no meaning.
	 */
	public static final HashSet<Integer> IS_ALLOWED_IN = new HashSet<>();
	
	static {
		IS_ALLOWED_IN.add(0);
		IS_ALLOWED_IN.add(1);
		IS_ALLOWED_IN.add(5);
		IS_ALLOWED_IN.add(4);
	}

	/**
	 * 1 starts streaming and 2 stops it; any other value makes execute send nothing and leaves the
	 * selector empty.
	 */
	int state = 1;
	/**
	 * Created by buildPane and cleared by dispose, so it is null until the pane is built.
	 */
	ComboBox<String> actionSelector;

	public ObsStartStreamingAction() {
		this.putAttribute("link_ref", "obs-start-streaming");
	}

	/**
	 * Clears the items and cell factory before dropping the reference, then runs the base cleanup;
	 * the null check makes a second call, or one without a built pane, do nothing here.
	 */
	@Override
	public final void dispose() {
		if (this.actionSelector != null) {
			this.actionSelector.getItems().clear();
			this.actionSelector.setCellFactory(null);
			this.actionSelector = null;
		}
		super.dispose();
	}

	/**
	 * The queued runnable reads state when it runs rather than at call time, so a setState made
	 * before it runs decides whether start or stop is sent.
	 */
	@Override
	public final void execute(final StringStore store) {
		// Run on the JavaFX application thread.
		Platform.runLater(new Runnable() {
			@Override
			public void run() {
				switch (state) {
				case 1:
					ObsConnection.getInstance().startStreaming();
					break;
				case 2:
					ObsConnection.getInstance().stopStreaming();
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
	 * Writes the type tag, the enabled flag and the state under the same "kIEn" and "kV" keys that
	 * fromJson reads.
	 */
	@Override
	public final JSONObject toJsonObject() {
		JSONObject jO = new JSONObject();
		jO.put("KEY_TYPE", "OBS_START_STREAMING_ACTION");
		jO.put("kIEn", isEnabled());

		jO.put("kV", this.state);
		return jO;
	}

	/**
	 * A key that is absent leaves the current value, so state stays 1 when "kV" is missing; a
	 * non-numeric "kV" makes getInt throw, and a non-boolean "kIEn" becomes true.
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
		return "OBS Streaming";
	}

	/**
	 * Every state other than 1 reads as "Stop Streaming", in line with parseState sending unknown
	 * text to 2.
	 */
	@Override
	public final String getRawName() {
		if (state == 1) {
			return "Start Streaming";
		}
		return "Stop Streaming";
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
	 * A case-insensitive match against the localized start and stop labels; null or any other text
	 * gives 2, so the fallback is the stop command.
	 */
	public static int parseState(String string) {
		if (Messages.getString("General_start").equalsIgnoreCase(string)) {
			return 1;
		} else if (Messages.getString("General_stop").equalsIgnoreCase(string)) {
			return 2;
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

		this.actionSelector = new ComboBox<>();
		this.actionSelector.setStyle("-fx-background-color: " + accentColor
				+ ";-fx-background-radius: 10 10 10 10;-fx-border-width: 0px;-fx-text-fill: " + fontColor
				+ ";-fx-font-size: 13px;");
		// Reused cells must reset both their text and their style when empty, or they would still
		// show the previous item and its accent background.
		this.actionSelector.setCellFactory((list) -> {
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
		// Each selection updates state through parseState, so saving or running the action
		// afterwards uses the new choice.
		this.actionSelector.setOnAction(new EventHandler<ActionEvent>() {
			@Override
			public void handle(final ActionEvent e) {
				ObsStartStreamingAction.this.setState(parseState(actionSelector.getValue()));
			}
		});
		this.actionSelector.getItems().add(Messages.getString("General_start"));
		this.actionSelector.getItems().add(Messages.getString("General_stop"));

		// Preselects the label for the stored state; the resulting value change fires the handler
		// above, which maps the label back to the same number for 1 or 2.
		this.actionSelector.setValue(
				state == 1 ? Messages.getString("General_start") : state == 2 ? Messages.getString("General_stop") : null);
		categoryColorGrid.getChildren().add(this.actionSelector);

		container.getChildren().add(categoryColorGrid);

		// Postfix label
		Label abbreviation = new Label(app.frames.Messages.getString("ObsStartStreamingAction.postfix"));
		// The right-rounded background matches the selector's left-rounded one, so the two form a
		// single bar.
		abbreviation.setStyle("-fx-background-color: " + bgColor + ";"
				+ "-fx-background-radius: 0 10 10 0; -fx-pref-height: 36px;-fx-padding: 0 20 0 0;" + "-fx-text-fill: "
				+ fontColor + ";");
		container.getChildren().add(abbreviation);

		// Margins
		HBox.setMargin(abbreviation, new Insets(marginTop, 0, marginBottom, 0));
		HBox.setMargin(categoryColorGrid, new Insets(marginTop, 0, marginBottom, 0));

		return container;
	}

}
