/*
 * Matches Twitch bits events whose bit count lies in an inclusive range from minBits to maxBits.
 * calculate tests incoming options against that range, toJsonObject and fromJson save and load it,
 * and fromJson also turns an old single bound plus operator into a range. buildPane builds an
 * editable row of two number fields whose listeners write straight back into minBits and maxBits.
 * The pane and the saved JSON therefore share the same two fields.
 */
package app.twitch.event;

import app.core.action.BaseAction;
import app.core.model.Option;
import app.core.model3.ActionContext;
import app.core.model3.StringStore;
import app.core.connection.DeviceConnection;
import app.core.theme.ColorScheme;
import app.frames.Messages;
import app.integration.twitch.event.BitsEvent;
import app.events2.ColorUtil;
import app.events2.WindowUtil;

import java.awt.Color;
import java.util.HashSet;

import javafx.event.Event;
import javafx.geometry.Insets;
import javafx.scene.control.Label;
import javafx.scene.control.TextField;
import javafx.scene.input.ContextMenuEvent;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Pane;
import javafx.scene.layout.StackPane;

import org.json.JSONObject;

public class TwitchBitsEvent extends BaseAction {
	
	public static final HashSet<Integer> IS_ALLOWED_IN;
	
	static {
		IS_ALLOWED_IN = new HashSet<>();
		IS_ALLOWED_IN.add(0);
		IS_ALLOWED_IN.add(1);
		IS_ALLOWED_IN.add(3);
	}
	
	@Override
	public final String getType() { return "ON_TWITCH_BITS_EVENT"; }
	
	public TwitchBitsEvent() {
		// Set in the constructor, so every instance carries the same link_ref attribute.
		this.putAttribute("link_ref", "twitch-event-bits");
	}
	
	@Override
	public final void execute(StringStore stringStore) {
		// do nothing.
	}

	/**
	 * Returns 1 only when option is a BitsEvent whose getBits() lies in minBits..maxBits
	 * inclusive. With a range of 100..500, 100 and 500 give 1 and 501 gives 2. Any other option
	 * type also gives 2, and the remaining parameters are not read.
	 */
	@Override
	public final int calculate(Option option, ActionContext context, int actionsCount, int activeActionIndex, StringStore stringStore, DeviceConnection deviceConnection) {
		// 1 = run at runtime, 2 = ignore
		if (option instanceof BitsEvent) {
			int bits = ((BitsEvent) option).getBits();
			if (minBits <= bits && maxBits >= bits) {
				return 1;
			} else {
				return 2;
			}
		}
		
		return 2;
	}

	@Override
	public final String toJsonString() {
		return this.toJsonObject().toString();
	}
	
	/**
	 * Writes the range and the operator under the keys that fromJson reads back. Once maxBits is
	 * saved as anything but -1, a reload skips the old-format conversion, so the stored operator
	 * then has no effect.
	 */
	@Override
	public final JSONObject toJsonObject() {
		JSONObject json = new JSONObject();
		json.put("KEY_TYPE", "ON_TWITCH_BITS_EVENT");
		json.put("TwA", this.minBits);
		json.put("TwAE", this.maxBits);
		json.put("TwC", this.operator);

		
		return json;
	}

	/**
	 * A missing key leaves that field as it is, so a fresh instance keeps minBits 0, maxBits -1
	 * and operator "=".
	 */
	@Override
	public final void fromJson(String jsonString) {
		JSONObject json = new JSONObject(jsonString);
		
		if (json.has("TwA")) {
			this.minBits = json.getInt("TwA");
		}
		if (json.has("TwAE")) {
			this.maxBits = json.getInt("TwAE");
		}
		if (json.has("TwC")) {
			this.operator = json.getString("TwC");
		}
		// Older saves only stored one bound plus an operator; convert them to a range
		if (this.maxBits == -1) {
			// A maxBits of -1 means no upper bound was saved. "=" with 50 gives 50..50, ">" with
			// 50 gives 51..100000, and "<" with 50 gives 0..49. Any other operator leaves maxBits
			// at -1, so the check maxBits >= bits in calculate fails for every non-negative count.
			if (this.operator.equalsIgnoreCase("=")) {
				this.maxBits = this.minBits;
			} else if (this.operator.equalsIgnoreCase(">")) {
				this.minBits += 1;
				this.maxBits = 100000;
			} else if (this.operator.equalsIgnoreCase("<")) {
				this.maxBits = this.minBits - 1;
				this.minBits = 0;
			}
		}
	}
	
	@Override
	public final String getLegacyName() {
		return this.getRawName();
	}
	
	@Override
	public final String getDisplayName() {
		return "On Twitch Bits spend event";
	}

	@Override
	public final String getRawName() {
		// With a range of 100..500 this reads "When Twitch bits received between 100 and 500".
		return "When Twitch bits received between " + this.minBits + " and " + this.maxBits;
	}
	
	@Override
	public final Color getThemeColor() { return ColorScheme.ColorPalette.getThemeColor(0); }
	@Override
	public final Color getAccentColor() { return ColorScheme.ColorPalette.getAccentColor(0); }
	
	/**
	 * maxBits -1 marks a range with no saved upper bound; fromJson replaces it when the operator
	 * is =, > or <.
	 */
	private int minBits = 0, maxBits = -1;
	private String operator = "=";
	public final int getMinBits() { return this.minBits; }
	public final int getMaxBits() { return this.maxBits; }
	@Override
	public final boolean isEdit() { return false; }
	@Override
	public final boolean isEventAction() { return true; }

	/**
	 * Each buildPane call creates these fields anew, and the listeners capture the latest pair.
	 */
	private TextField minField, maxField;
	@Override
	public final Pane buildPane(int width, int marginTopUnused, int marginTop, int marginBottom, int radiusBottomLeft) {
		String defaultLabelColor = ColorUtil.toHex(ColorScheme.ColorPalette.getThemeColor(0));
		String defaultFieldColor = ColorUtil.toHex(ColorScheme.ColorPalette.getAccentColor(0));
		HBox rowPane = new HBox(0);
		
		Label prefixLabel = new Label(Messages.get("OnNewTwitchBitsEvent.prefix_text"));
		// This top-left radius and the top-right radius on maxFieldPane round the row's outer top
		// corners.
		prefixLabel.setStyle("-fx-background-color: " + defaultLabelColor + 
				";-fx-background-radius: 10 0 0 0; -fx-pref-height: 36px;-fx-padding: 0 0 0 20;" + "-fx-text-fill: #ffffff;");
		rowPane.getChildren().add(prefixLabel);
		
		StackPane minFieldPane = new StackPane();
		minFieldPane.setStyle("-fx-background-color: " + defaultLabelColor + 
				";	-fx-pref-height: 36px;-fx-background-radius: 0 0 0 0;-fx-padding: 0 10 0 10;" + "-fx-text-fill: #ffffff;");
		minField = new TextField();
		// Consuming the request stops the field's default context menu from opening.
		minField.addEventFilter(ContextMenuEvent.CONTEXT_MENU_REQUESTED, Event::consume);
		minField.setStyle(
				"-fx-background-color: " + defaultFieldColor + ";-fx-background-radius: 10 10 10 10;-fx-border-width: 0px;-fx-text-fill: #ffffff;");
		// Text that fails to parse, including an empty field, counts as 0, and negatives are
		// clamped to 0, so "-5" or "abc" stores 0. Unchanged text is skipped. After storing, the
		// field is refreshed and updateLink gets this action's link.
		minField.textProperty().addListener((observable, previousValue, newValue) -> {
			if (!previousValue.equalsIgnoreCase(newValue)) {
				int newInt = 0;
				try {
					newInt = Integer.parseInt(newValue);
				} catch (NumberFormatException ex) {
					/* Ignore */
				}
				minBits = Math.max(0, newInt);
				WindowUtil.refreshField(minField);
				updateLink(this.link);
			}
		});
		// The listener is registered first, so changing the text from empty here fires it and
		// writes the clamped value back into minBits.
		minField.setText("" + Math.max(0, minBits));
		WindowUtil.refreshField(minField);
		minFieldPane.getChildren().add(minField);
		rowPane.getChildren().add(minFieldPane);
		
		Label andLabel = new Label(Messages.get("OnNewTwitchBitsEvent.and"));
		andLabel.setStyle("-fx-background-color: " + defaultLabelColor + 
				";-fx-background-radius: 0 0 0 0; -fx-pref-height: 36px;-fx-padding: 0 0 0 0;" + "-fx-text-fill: #ffffff;");
		rowPane.getChildren().add(andLabel);
		
		StackPane maxFieldPane = new StackPane();
		maxFieldPane.setStyle("-fx-background-color: " + defaultLabelColor + 
				";	-fx-pref-height: 36px;-fx-background-radius: 0 10 0 0;-fx-padding: 0 20 0 10;" + "-fx-text-fill: #ffffff;");
		maxField = new TextField();
		maxField.addEventFilter(ContextMenuEvent.CONTEXT_MENU_REQUESTED, Event::consume);
		maxField.setStyle(
				"-fx-background-color: " + defaultFieldColor + ";-fx-background-radius: 10 10 10 10;-fx-border-width: 0px;-fx-text-fill: #ffffff;");
		
		maxField.textProperty().addListener((observable, previousValue, newValue) -> {
			if (!previousValue.equalsIgnoreCase(newValue)) {
				int newInt = 0;
				try {
					newInt = Integer.parseInt(newValue);
				} catch (NumberFormatException ex) {
					/* Ignore */ 
				}
				maxBits = Math.max(0, newInt);
				WindowUtil.refreshField(maxField);
				updateLink(this.link);
			}
		});
		
		// Likewise for maxBits: an unset -1 is shown as 0, and the listener stores 0 and calls
		// updateLink.
		maxField.setText("" + Math.max(0, maxBits));
		WindowUtil.refreshField(maxField);
		maxFieldPane.getChildren().add(maxField);
		rowPane.getChildren().add(maxFieldPane);

		// All four children get the same top and bottom margins, so they line up in one band.
		HBox.setMargin(prefixLabel, new Insets(marginTop, 0, marginBottom, 0));
		HBox.setMargin(minFieldPane, new Insets(marginTop, 0, marginBottom, 0));
		HBox.setMargin(andLabel, new Insets(marginTop, 0, marginBottom, 0));
		HBox.setMargin(maxFieldPane, new Insets(marginTop, 0, marginBottom, 0));
		return rowPane;
	}
}
