/*
 * Configures and runs an action that posts a volume change for one Windows audio source on the
 * event bus. The source name, id, volume and type live in fields that fromJson fills, toJsonObject
 * writes back and execute sends as a WindowsSourceVolumeEvent. buildPane builds an editor row once
 * and caches it in container. In that row the type combo picks input (1) or output (0), which
 * makes loadSources fetch the matching list from WindowsAudioController and refill the source
 * combo on the JavaFX thread. Picking a source looks its id up by name in that list, and the
 * spinner writes volume from -20 to 20.
 */
package app.action.audio.model;

import app.core.action.BaseAction;
import app.core.audio.WindowsAudioController;
import app.core.audio.events.WindowsSourceVolumeEvent;
import app.core.device.AudioSource;
import app.core.model3.StringStore;
import app.core.tagedit.NumberSpinner;
import app.core.theme.ColorScheme.ColorPalette;
import app.events2.ColorUtil;
import app.events2.EventBus2;
import app.frames.Messages;

import java.awt.Color;
import java.util.ArrayList;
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

public class IncVolumeWindowsAudioSourceAction extends BaseAction {
	public static final HashSet<Integer> IS_ALLOWED_IN = new HashSet<>();
	static {

		IS_ALLOWED_IN.add(0);
		IS_ALLOWED_IN.add(1);
		IS_ALLOWED_IN.add(5);
		IS_ALLOWED_IN.add(4);
	}

	/**
	 * Display name shown in the combo and in getRawName; sourceId is derived from it through
	 * findSourceIdByName.
	 */
	String sourceName = "";
	private String sourceId = "";
	private int volume = 0;
	/**
	 * 1 selects input sources in loadSources and parseSourceType; every other value selects output
	 * sources.
	 */
	private int sourceType = 0;

	/**
	 * Both combos are replaced by new instances in createTopPane and buildPane, so dispose clears
	 * whichever instances the fields hold at that moment.
	 */
	ComboBox<String> sourceCombo = new ComboBox<>();
	ComboBox<String> typeCombo = new ComboBox<>();
	private NumberSpinner volumeSlider;

	/**
	 * The list last loaded by loadSources; findSourceIdByName searches only this list, so a lookup
	 * before any load returns "".
	 */
	ArrayList<AudioSource> sources = new ArrayList<>();

	public IncVolumeWindowsAudioSourceAction() {
		this.putAttribute("link_ref", "increase_decrease_volume_windows_audio_source");
		this.putAttribute("orderNr", 14);
	}

	@Override
	public final void onAttach() {
	}

	@Override
	public final void onDetach() {
	}

	@Override
	public final void dispose() {

		sourceCombo.getItems().clear();
		typeCombo.getItems().clear();
		super.dispose();
	}

	@Override
	public final void execute(StringStore store) {
		// Posts the stored id, type and volume as they are; the store argument is not read, and an
		// empty sourceId from a failed lookup is posted too.
		EventBus2.getInstance().post(new WindowsSourceVolumeEvent(sourceId, sourceType, volume));
	}

	@Override
	public final String toJsonString() {
		return toJsonObject().toString();
	}

	@Override
	public final JSONObject toJsonObject() {
		JSONObject json = new JSONObject();
		json.put("KEY_TYPE", "INC_WINDOWS_SOURCE_VOLUME_ACTION");
		json.put("kIEn", isEnabled());
		json.put("kS", sourceName);
		json.put("kSi", sourceId);
		json.put("kV", volume);
		json.put("kSrcT", sourceType);

		return json;
	}

	@Override
	public final void fromJson(String json) {
		// Every key is optional, and an absent key keeps the field's current value: JSON holding
		// only kV = 5 changes volume and leaves name, id and type alone. A present key of the
		// wrong type makes getString or getInt throw JSONException.
		JSONObject obj = new JSONObject(json);
		if (obj.has("kS")) {
			sourceName = obj.getString("kS");
		}
		if (obj.has("kSi")) {
			sourceId = obj.getString("kSi");
		}
		if (obj.has("kV")) {
			volume = obj.getInt("kV");
		}
		if (obj.has("kSrcT")) {
			sourceType = obj.getInt("kSrcT");
		}
		if (obj.has("kIEn")) {
			setEnabled(obj.optBoolean("kIEn", true));
		}
	}

	@Override
	public final String getLegacyName() {
		return "[" + getDisplayName() + "] " + getRawName();
	}

	@Override
	public final String getDisplayName() {
		return "Set Windows Audio Source Volume";
	}

	@Override
	public final String getRawName() {
		// Example: sourceName "Speakers" and volume 3 give "Set volume for Speakers - Volume: 3".
		return "Set volume for " + sourceName + " - Volume: " + volume;
	}

	@Override
	public final Color getThemeColor() {
		return ColorPalette.themeColor(11);
	}

	@Override
	public final Color getAccentColor() {
		return ColorPalette.accentColor(11);
	}

	public final void setSourceName(String sourceName) {
		this.sourceName = sourceName;
	}

	public final void setSourceId(String sourceId) {
		this.sourceId = sourceId;
	}

	public final void setSourceType(int sourceType) {
		this.sourceType = sourceType;
	}

	@Override
	public final boolean isEdit() {
		return false;
	}

	@Override
	public final Pane createTopPane() {
		// Builds a shorter row with only a label and a source combo. The combo starts empty here;
		// loadSources fills whichever combo the sourceCombo field holds when its runLater task
		// runs.
		String colorString = ColorUtil.toHex(getThemeColor());
		String accentString = ColorUtil.toHex(getAccentColor());

		HBox mainRow = new HBox(0.0);
		Label prefix = new Label(Messages.get("IncVolumeWindowsAudioSourceAction.hold_source_prefix"));
		prefix.setStyle("-fx-background-color: " + colorString + ";"
				+ "-fx-background-radius: 10 0 0 10; -fx-pref-height: 36px;-fx-padding: 0 0 0 20;" + "-fx-text-fill: #ffffff;");

		mainRow.getChildren().add(prefix);

		StackPane colPane = new StackPane();
		colPane.setStyle(
				"-fx-background-color: " + colorString + ";" +
				"\t-fx-pref-height: 36px;-fx-padding: 0 10 0 10;" +
				"-fx-background-radius: 0 10 10 0;" + "-fx-text-fill: #ffffff;");
	
		
		// Replacing the field means later dispose and loadSources calls act on this instance.
		sourceCombo = new ComboBox<>();
		sourceCombo.setStyle("-fx-background-color: " + accentString
				+ ";-fx-background-radius: 10 10 10 10;-fx-border-width: 0px;-fx-text-fill: #ffffff;");
	
		// Cells are reused as the list changes, so empty cells reset their text and style instead
		// of keeping a previous item's accent background.
		sourceCombo.setCellFactory(col -> new ListCell<String>() {
			@Override
			protected void updateItem(String item, boolean empty) {
				super.updateItem(item, empty);
				if (empty || item == null) {
					setText(null);
					setStyle(null); // Reset to default style
				} else {
					setText(item);
					setStyle("-fx-background-color: " + accentString + ";");
				}
			}
		});
	
		sourceCombo.setOnAction(new EventHandler<ActionEvent>() {
			@Override
			public void handle(ActionEvent event) {
	
				// An empty or null selection matches no source name, so sourceId becomes "".
				setSourceName(sourceCombo.getValue());
				setSourceId(findSourceIdByName(sourceName));
	
				updateLink(link);
			}
		});
	
		colPane.getChildren().add(sourceCombo);
	
		mainRow.getChildren().add(colPane);

		return mainRow;
	}
	
	/**
	 * Returns the id of the first source whose name matches ignoring case, so with "Mic" and "MIC"
	 * in the list the earlier one wins. A null or unmatched name returns "".
	 */
	protected final String findSourceIdByName(String sourceName) {
		for(AudioSource source : sources) {
			if(source.getName().equalsIgnoreCase(sourceName))
				return source.getId();
		}
		
		
		return "";
	}

	/**
	 * Only the localized input label gives 1; the output label and any other text give 0. A null
	 * name throws NullPointerException.
	 */
	static int parseSourceType(String name) {
		
		if(name.equalsIgnoreCase(Messages.get("WindowsAudio.source_type_input")))
			return 1;
		else
			return 0;
		
	}
	/**
	 * The source list is fetched on the calling thread, but the combo refill is queued with
	 * Platform.runLater, so the combo items change only after this method returns.
	 */
	protected final void loadSources() {
		
		if(sourceType == 1) {
			sources = WindowsAudioController.getInstance().getInputSources();
		}
		else {
			sources = WindowsAudioController.getInstance().getOutputSources();
		}
		
		// The task reads the sources and sourceCombo fields when it runs, not when it is queued,
		// so it fills the newest combo with the newest list.
		Platform.runLater(()->{
			
			sourceCombo.getItems().clear();
			
			for(AudioSource vol : sources) {
				sourceCombo.getItems().add(vol.getName());
			}
			
		});
		
	}

	// This builds up the pane that makes up the link itself in the project.
	@Override
	public final Pane buildPane(int width, int marginTop, int marginBottom, int radiusTopLeft, int radiusBottomLeft) {
		// Only the first call builds the pane; later calls return the cached container and ignore
		// new margins. The width and radius arguments are not read.
		String colorString = ColorUtil.toHex(getThemeColor());
		String accentString = ColorUtil.toHex(getAccentColor());

		if (container != null) {
			return container;
		}

		container = new HBox(0.0);

		Label prefix = new Label(Messages.get("IncVolumeWindowsAudioSourceAction.source_prefix"));
		prefix.setStyle("-fx-background-color: " + colorString + ";"
				+ "-fx-background-radius: 10 0 0 10; -fx-pref-height: 36px;-fx-padding: 0 0 0 20;" + "-fx-text-fill: #ffffff;");

		container.getChildren().add(prefix);
		
		//////// type combo
		StackPane typePane = new StackPane();
		typePane.setStyle(
				"-fx-background-color: " + colorString + ";" +
				"\t-fx-pref-height: 36px;-fx-padding: 0 10 0 10;" +
				 "-fx-text-fill: #ffffff;");
		typeCombo = new ComboBox<>();
		typeCombo.setStyle("-fx-background-color: " + accentString
				+ ";-fx-background-radius: 10 10 10 10;-fx-border-width: 0px;-fx-text-fill: #ffffff;-fx-font-size: 13px;");
		
		typeCombo.setCellFactory(col -> new ListCell<String>() {
			@Override
			protected void updateItem(String item, boolean empty) {
				super.updateItem(item, empty);
				if (empty || item == null) {
					setText(null);
					setStyle(null); // Reset to default style
				} else {
					setText(item);
					setStyle("-fx-background-color: " + accentString + ";");
				}
			}
		});
		
		typeCombo.setOnAction(new EventHandler<ActionEvent>() {
			@Override
			public void handle(ActionEvent event) {
				// getValue is null before any item is chosen, and the handler then does nothing.
				if(typeCombo.getValue() != null) {
					setSourceType(parseSourceType(typeCombo.getValue()));
					// populate sources here
					loadSources();
					// Clears the shown source after a type change, because the old selection
					// belongs to the other list.
					sourceCombo.setValue("");
					updateLink(link);
				}
				
			}
		});

		// The handler above is already attached, and ComboBox fires its action when its value
		// changes, so setting the stored type here also runs it and calls loadSources.
		if(this.sourceType == 1) {
			typeCombo.setValue(Messages.get("WindowsAudio.source_type_input"));
		}
		else {
			typeCombo.setValue(Messages.get("WindowsAudio.source_type_output"));
		}
		
		
		// When buildPane runs on the JavaFX thread, the queued refill runs after this method ends,
		// so it fills the source combo created below.
		loadSources();
		
		// Output comes first and input second; the value set above is plain text matching one of
		// these items.
		typeCombo.getItems().add(Messages.get("WindowsAudio.source_type_output"));
		typeCombo.getItems().add(Messages.get("WindowsAudio.source_type_input"));
		
		typePane.getChildren().add(typeCombo);

		container.getChildren().add(typePane);
		
		
		///////
		StackPane colPane = new StackPane();
		colPane.setStyle(
				"-fx-background-color: " + colorString + ";" +
				"\t-fx-pref-height: 36px;-fx-padding: 0 10 0 10;" +
				"-fx-background-radius: 0 0 0 0;" + "-fx-text-fill: #ffffff;");

		
		// Replaces the field, so the type handler and loadSources act on this combo from now on.
		sourceCombo = new ComboBox<>();
		sourceCombo.setStyle("-fx-background-color: " + accentString
				+ ";-fx-background-radius: 10 10 10 10;-fx-border-width: 0px;-fx-text-fill: #ffffff;-fx-font-size: 13px;");
		
		sourceCombo.setCellFactory(col -> new ListCell<String>() {
			@Override
			protected void updateItem(String item, boolean empty) {
				super.updateItem(item, empty);
				if (empty || item == null) {
					setText(null);
					setStyle(null); // Reset to default style
				} else {
					setText(item);
					setStyle("-fx-background-color: " + accentString + ";");
				}
			}
		});
		
		sourceCombo.setOnAction(new EventHandler<ActionEvent>() {
			@Override
			public void handle(ActionEvent event) {

				setSourceName(sourceCombo.getValue());
				setSourceId(findSourceIdByName(sourceName));

				updateLink(link);
			}
		});

		// Setting the value fires the source handler, which resolves sourceId again against the
		// list loadSources just stored; a saved name not in that list leaves sourceId as "".
		sourceCombo.setValue(sourceName);

		colPane.getChildren().add(sourceCombo);

		container.getChildren().add(colPane);

		Label postfix = new Label(Messages.get("IncVolumeWindowsAudioSourceAction.source_postfix"));
		postfix.setStyle("-fx-background-color: " + colorString + ";"
				+ "-fx-background-radius: 0 0 0 0; -fx-pref-height: 36px;-fx-padding: 0 0 0 0;" + "-fx-text-fill: #ffffff;");

		container.getChildren().add(postfix);

		StackPane colorPane = new StackPane();
		colorPane.setStyle(
				"-fx-background-color: " + colorString + ";" +
				"\t-fx-pref-height: 36px;-fx-padding: 0 5 0 10;" +
				"-fx-background-radius: 0 10 10 0;" + "-fx-text-fill: #ffffff;");

		
		// The spinner limits volume to -20..20 in steps of 1, and the listener truncates to int,
		// so 2.0 is stored as 2.
		volumeSlider = new NumberSpinner();
		volumeSlider.setMinValue(-20);
		volumeSlider.setMaxValue(20);
		volumeSlider.setStep(1.0);
		volumeSlider.setListener((value, previous)->{
			volume = (int)value;
		});
		volumeSlider.applyStyles(accentString, colorString);
		volumeSlider.setValue(volume);
		
		colorPane.getChildren().add(volumeSlider);
		
		container.getChildren().add(colorPane);
		//////

		HBox.setMargin(prefix, new Insets(marginTop, 0, marginBottom, 0));
		// marginTop and marginBottom are used as top and bottom margins for every segment, so they
		// must be pixel sizes.
		HBox.setMargin(postfix, new Insets(marginTop, 0, marginBottom, 0));
		HBox.setMargin(colPane, new Insets(marginTop, 0, marginBottom, 0));
		HBox.setMargin(colorPane, new Insets(marginTop, 0, marginBottom, 0));
		// Each call sets one child's margin constraint, so the order of these calls does not
		// matter.
		HBox.setMargin(typePane, new Insets(marginTop, 0, marginBottom, 0));
		


		return container;
	}

}
