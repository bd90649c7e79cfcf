/*
 * Holds every setting of one grid button, either a default button or a slider (buttonType 1 or 2),
 * together with its image file names and its four kinds of attached actions. fromJson() rebuilds a
 * model from saved or exported JSON, accepting older long keys beside the short ones, and toJson()
 * writes the short-key form back, optionally embedding image data as base64 that fromJson() turns
 * into new files in the icon folder. toFullJson() writes a lighter state form without actions, and
 * sendChanges() compares against an older model and queues device update messages only for fields
 * that differ. Image names are kept relative to the icon folder and are checked against it before
 * they are stored or deleted. An "ia_" copy of the main image, rendered from the image adjustment
 * list, is written, shown, uploaded and deleted by a small group of methods near the end.
 */
package app.core.model3;

import app.actions.CopyImageToClipboardAction;
import app.touch.editor.ControlHandler;
import app.touch.editor.PluginVisualsChangeAction;
import app.actions.control.TouchSpecialEvent;
import app.actions.special.events.SpecialActionEvent;
import app.events.obs.AutoUpdaterEvent;
import app.core.pages.ClipboardManager;
import app.core.connection.UpdateBatch;
import app.core.connection.DeviceConnection;
import app.core.connection.LicenseManager;
import app.core.dialogs.AlertDialogs;
import app.core.log.Logger;
import app.core.text.AppPaths;
import app.core.action.ActionParser;
import app.core.action.BaseAction;
import app.core.text.action.RenderCallback;
import app.core.text.image.ImageTargets;
import app.image.adjust.ImageAdjustment;
import app.frames.Messages;
import app.obs.event.ObsSourceToIcon;
import app.state.model.StateEntry;
import app.settings.styles.StylePreset;
import app.events2.ColorUtil;
import app.events2.FileUtil;
import app.events2.ImageUtil;
import app.events2.WindowUtil;

import java.awt.Color;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.InvalidPathException;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.Iterator;

import javafx.application.Platform;
import javafx.embed.swing.SwingFXUtils;
import javafx.scene.SnapshotParameters;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;
import javafx.scene.image.WritableImage;

import javax.imageio.ImageIO;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Combines data from the button and the sliderbutton. Has every data that both have.
 * 
 */
public class ButtonModel {
	
	// 1 = default button, 2 = slider button
	private int buttonType = 1;

	/**
	 * Defaults restored by reset(); they match the constructor's initial background and text
	 * colors, so a reset button looks the same as a newly created one.
	 */
	private static Color defaultBackgroundColor = ColorUtil.BUTTON_BACKGROUND;
	private static Color defaultTextColor = Color.WHITE;

	/**
	 * Identifier from AppPaths.createId(); fromJson() overwrites it with a stored "id",
	 * copy(false) carries it over, and copy(true) and resetId() leave or create a fresh one.
	 */
	private String id;
	/**
	 * File name relative to the icon folder, not a full path; getImagePath() and
	 * getDisplayImagePath() join it to the folder, and setImageNameChecked() clears it when it
	 * resolves outside that folder.
	 */
	private String imageName;

	/**
	 * Primary actions, secondary "events" and connectors. releaseAll() sets all three to null,
	 * after which methods that iterate them, such as copy(), toJson(), references() or
	 * addAction(), throw NullPointerException.
	 */
	private ArrayList<BaseAction> actions;
	private ArrayList<BaseAction> events;
	private ArrayList<BaseAction> connectors;

	/**
	 * Single optional actions stored under "HA" and "HCV"; null means none. When holdValueAction
	 * is set, fromJson() and deleteImageFiles() cast it to ControlHandler without a type check.
	 */
	private BaseAction holdAction;
	private BaseAction holdValueAction;

	private String title;

	private Color backgroundColor;
	private Color textColor;
	private Color backgroundEndColor;

	private boolean backgroundTransparent;
	private boolean iconStretched;
	private boolean roundedCorners;
	private boolean textShadow;

	private int textPosition;
	private int textAlignment;
	private int textSize;
	private int textOffset;
	private int horizontalTextOffset;
	/**
	 * Kept as an int here although getTextLineSpacing() returns it widened to double.
	 */
	private int textLineSpacing;
	private int backgroundDirection;
	
	/**
	 * Written under "inB", "inS" and "inC" and copied by copy(); no other method of this class
	 * reads them.
	 */
	private boolean inBounds;
	private String inStateId;
	private int inCounter;

	/**
	 * Span of the button in grid cells; isPlainButton() requires 1 x 1, and a change is sent to
	 * the device as an "updateButtonSpans" message.
	 */
	private int columns;
	private int rows;

	/**
	 * -1 counts as unset in isPlainButton() and isBlank2(); guData travels together with it in the
	 * "updateGU" device message.
	 */
	private int guId = -1;
	private String guData = "";
	private String fontName = "Default";

	/**
	 * Editor selection flag only; it is neither serialized nor copied.
	 */
	private boolean selected;

	/**
	 * Turns true once a PluginVisualsChangeAction is seen among actions or events, during
	 * fromJson() or toJson(); no method here sets it back to false, and toFullJson() writes it as
	 * "NAL".
	 */
	private boolean usesLocalAction = false;

	// slider stuff
	private int sliderTextPosition = 0; // "Hidden", "Top", "Bottom", "Center"
	private int sliderIconPosition = 0; // "Hidden", "Begin", "End", "Center"
	private int sliderValuePosition = 0;
	private int sliderOrientation = 0; // "Vertical", "Horizontal"

	private Color sliderValueColor;
	private Color sliderActiveColor;

	/**
	 * The constructor and reset() both restore this maximum of 25.
	 */
	private int sliderMax = 25;
	private int sliderTickCount = 0;
	private boolean sliderReversed = false;
	private boolean sliderHasSteps = false;
	private boolean sliderIsIntegerValue = true;
	private boolean sliderUseFixedTicks = false;

	private Color sliderControlColor;
	private int sliderControlType = 0;

	/**
	 * Slider image name relative to the icon folder, validated by setSliderIconPath() the same way
	 * imageName is validated.
	 */
	private String sliderIconPath;

	/**
	 * Background for image adjustments; null until setIaStyle() or fromJson() sets it, and
	 * toJson() writes a fixed fallback color while it is null.
	 */
	private Color iaBackgroundColor = null;
	/**
	 * The same list instance is kept for the whole life of the model; setIaEntries(), setIaStyle()
	 * and reset() clear and refill it in place, so a list obtained from getIaEntries() stays
	 * current.
	 */
	private ArrayList<ImageAdjustment> iaEntries = new ArrayList<ImageAdjustment>();
	
	/**
	 * Set by reset() and written as "kNFR" by toFullJson(), so the saved state records that the
	 * button was wiped; setNeedsReset() can clear it again.
	 */
	private boolean needsReset = false;

	/**
	 * Releases connectors, actions and secondary actions and drops all action references.
	 */
	public void releaseAll() {

		// connectors
		// secondary actions
		// actions
		// hold & hold value

		// first dispose 
		if (connectors != null) {
			// Each connector gets onRefresh() before its list is emptied, then releaseActions()
			// does the same for primary actions, then events follow; the list fields are nulled
			// only after every item has been refreshed.
			for (BaseAction b : connectors) {
				b.onRefresh();
			}
			connectors.clear();
		}
		releaseActions();
		if (events != null) {
			for (BaseAction b : events) {
				b.onRefresh();
			}
			events.clear();
		}
		// The hold actions are dropped without an onRefresh() call, unlike the list members above.
		actions = null;
		events = null;
		connectors = null;
		holdAction = null;
		holdValueAction = null;
	}

	/**
	 * Creates an empty button model. Initializes actions
	 */
	public ButtonModel() {
		// A fresh id on every construction; copy() and fromJson() replace it when they carry an
		// existing one over.
		id = AppPaths.createId();

		actions = new ArrayList<>();
		events = new ArrayList<>();
		connectors = new ArrayList<>();
		holdAction = null;
		holdValueAction = null;

		title = "";
		imageName = "";
		sliderIconPath = "";

		// Color instances are immutable, so sharing the constants between models does not link
		// them.
		backgroundColor = ColorUtil.BUTTON_BACKGROUND;
		backgroundEndColor = ColorUtil.BUTTON_BACKGROUND;
		backgroundDirection = 1;
		textColor = Color.WHITE;

		// These defaults are repeated in reset(); both places must agree for a reset button to
		// equal a new one.
		backgroundTransparent = true;
		iconStretched = false;
		roundedCorners = true;

		textPosition = 2;
		inBounds = false;
		inStateId = "";
		inCounter = 0;

		columns = 1;
		rows = 1;

		// 5 is the value getTextAlignmentOption() maps to centered text.
		textAlignment = 5;
		textSize = -1;
		textOffset = 4;
		horizontalTextOffset = 4;
		textLineSpacing = 5;

		textShadow = true;

		selected = false;

		guId = -1;
		guData = "";

		fontName = "Default";

		sliderTextPosition = 0; // "Hidden", "Top", "Bottom", "Center"
		sliderIconPosition = 0; // "Hidden", "Begin", "End", "Center"
		sliderValuePosition = 0;
		sliderOrientation = 0; // "Vertical", "Horizontal"

		sliderValueColor = ColorUtil.SLIDER_VALUE;
		sliderActiveColor = ColorUtil.SLIDER_ACTIVE;

		sliderMax = 25;
		sliderTickCount = 0;
		sliderReversed = false;
		sliderHasSteps = false;
		sliderIsIntegerValue = true;
		sliderUseFixedTicks = false;

		sliderControlColor = ColorUtil.SLIDER_CONTROL;
		sliderControlType = 0;
		
		// Replaces the list made by the field initializer with another empty one.
		iaEntries = new ArrayList<ImageAdjustment>();
	}

	/**
	 * Creates a new button from its json
	 * @param obj
	 * @return the new button
	 */
	public static ButtonModel fromJson(JSONObject obj) {
		// Delegates with isExport false, so a stored image name is kept only if its file already
		// exists inside the icon folder.
		return fromJson(obj, false);
	}
	
	/**
	 * Creates a new button from its json
	 * @param obj json object
	 * @param isExport is the json from an export? or false if from a save file (need more flexibility)
	 * @return the new model
	 */
	public static ButtonModel fromJson(JSONObject obj, boolean isExport) {

		// Starts from constructor defaults and overrides only the keys present. Title ("T" or
		// "KEY_TITLE") and the action array ("A" or "KEY_ACTIONS") are required: org.json throws
		// JSONException when both of a pair are missing.
		ButtonModel story = new ButtonModel();

		String imagePath = "";
		String imageBase64 = "";
		
		if (obj.has("T")) {
			story.title = obj.getString("T");
		} else {
			story.title = obj.getString("KEY_TITLE");
		}

		// Base64 source precedence: "KEY_BASE64_IMAGE" first, "B64I" only if that is blank, and
		// "I_b64", written by toJson(), overrides both. With "B64I" and "I_b64" both present,
		// "I_b64" is used.
		if (obj.has("I")) {
			// support base64 embedded under the older keys as well
			if (obj.has("KEY_BASE64_IMAGE")) {
				imageBase64 = obj.getString("KEY_BASE64_IMAGE");
			}
			
			if (imageBase64.isBlank() && obj.has("B64I")) {
				imageBase64 = obj.getString("B64I");
			}
			
			if (obj.has("I_b64")) {
				imageBase64 = obj.getString("I_b64");
			}		
						
			imagePath = obj.getString("I");
			
			// With a name and data present, the data is written as a new file; only the extension
			// of the stored name is passed on, and the name returned by saveBase64Image becomes
			// imageName. A failed write is only reported, and imageName keeps the returned name.
			if (imagePath.isBlank() == false && imageBase64.isBlank() == false) {
				// import image!
				String newImageName = ImageUtil.getExtension(imagePath);
			    story.imageName = ImageUtil.saveBase64Image(imageBase64, newImageName);	
			    File expectedNewImage = new File(story.getImagePath());
			    
			    if (expectedNewImage.exists() == false) {
			    	System.err.println("Tried to create image from base64 string, but failed: ( " + imagePath + " )" + imageBase64);
			    }
			} else {
				// Without embedded data the name is validated; isExport true skips the existence
				// check so an imported name may refer to a file not yet on disk, but it must still
				// resolve inside the icon folder.
				story.setImageNameChecked(imagePath, isExport);
			}			
		} else if (obj.has("KEY_IMAGE_NAME")) {
			story.setImageNameChecked(obj.getString("KEY_IMAGE_NAME"), false);
		} else {
			story.setImageNameChecked("", false);
		}

		// Long keys are read first and short keys further down overwrite them, so when both
		// "KEY_BACKGROUND_COLOR" and "BG" exist, "BG" wins. Color(int, true) keeps the alpha byte.
		if (obj.has("KEY_BACKGROUND_COLOR")) {
			story.backgroundColor = new Color(obj.getInt("KEY_BACKGROUND_COLOR"), true);
		}

		if (obj.has("KEY_TEXT_COLOR")) {
			story.textColor = new Color(obj.getInt("KEY_TEXT_COLOR"), true);
		}

		if (obj.has("KEY_BACKGROUND_IS_TRANSPARENT")) {
			story.backgroundTransparent = obj.getBoolean("KEY_BACKGROUND_IS_TRANSPARENT");
		}
		
		if (obj.has("BD")) {
			story.backgroundDirection = obj.getInt("BD");
		}

		if (obj.has("KEY_IS_ICON_STRETCHED")) {
			story.iconStretched = obj.getBoolean("KEY_IS_ICON_STRETCHED");
		}

		if (obj.has("KEY_TEXT_POSITION")) {
			story.textPosition = obj.getInt("KEY_TEXT_POSITION");
		}

		if (obj.has("KEY_BACKGROUND_IS_ROUNDED")) {
			story.roundedCorners = obj.getBoolean("KEY_BACKGROUND_IS_ROUNDED");
		}

		if (obj.has("TA")) {
			story.textAlignment = obj.getInt("TA");
		}

		if (obj.has("ITS")) {
			story.textShadow = obj.getBoolean("ITS");
		}

		if (obj.has("FF")) {
			story.fontName = obj.getString("FF");
		}

		// short keys
		if (obj.has("BG")) {
			story.backgroundColor = new Color(obj.getInt("BG"), true);
		}
		if (obj.has("TC")) {
			story.textColor = new Color(obj.getInt("TC"), true);
		}
		if (obj.has("BiT")) {
			story.backgroundTransparent = obj.getBoolean("BiT");
		}
		if (obj.has("IiS")) {
			story.iconStretched = obj.getBoolean("IiS");
		}
		if (obj.has("TP")) {
			story.textPosition = obj.getInt("TP");
		}
		if (obj.has("BiR")) {
			story.roundedCorners = obj.getBoolean("BiR");
		}
		// Without "BE" the end color copies the start color from the same keys in the same order,
		// which gives a solid background instead of the constructor default end color.
		if (obj.has("BE")) {
			story.backgroundEndColor = new Color(obj.getInt("BE"), true);
		} else  {
			if (obj.has("KEY_BACKGROUND_COLOR")) {
				story.backgroundEndColor = new Color(obj.getInt("KEY_BACKGROUND_COLOR"), true);
			}
			if (obj.has("BG")) {
				story.backgroundEndColor = new Color(obj.getInt("BG"), true);
			}
		}

		// Without a stored id the fresh one from the constructor stays, so each load of such JSON
		// yields a different id.
		if (obj.has("id")) {
			story.id = obj.getString("id");
		}

		if (obj.has("kCT")) {
			story.buttonType = obj.getInt("kCT");
		}


		if (obj.has("inB")) {
			story.inBounds = obj.getBoolean("inB");
		}
		if (obj.has("inS")) {
			story.inStateId = obj.getString("inS");
		}
		if (obj.has("inC")) {
			story.inCounter = obj.getInt("inC");
		}

		if (obj.has("COLS")) {
			story.columns = obj.getInt("COLS");
		}

		if (obj.has("ROWS")) {
			story.rows = obj.getInt("ROWS");
		}

		// textsize, textoffset, horizontaltextoffset, textlinespacing
		if (obj.has("TS")) {
			story.textSize = obj.getInt("TS");
		}
		if (obj.has("TO")) {
			story.textOffset = obj.getInt("TO");
		}
		if (obj.has("THO")) {
			story.horizontalTextOffset = obj.getInt("THO");
		}
		if (obj.has("TELS")) {
			story.textLineSpacing = obj.getInt("TELS");
		}
			
		if (obj.has("GUid")) {
			story.guId = obj.getInt("GUid");
		}
		if (obj.has("GUdata")) {
			story.guData = obj.getString("GUdata");
		}

		JSONArray jsArray;
		if (obj.has("A")) {
			jsArray = obj.getJSONArray("A");
		} else {
			jsArray = obj.getJSONArray("KEY_ACTIONS");
		}

		// ACTIONS LOADING loop
		for (int i = 0; i < jsArray.length(); i++) {
			BaseAction action = null;
			try {
				String json = (String) jsArray.get(i);
				action = ActionParser.parse(json);			
			} catch (Exception e) {
				// the entry may be stored as a json object instead of a string
				try {
					JSONObject objJson = jsArray.getJSONObject(i);
					String json = objJson.toString();
					action = ActionParser.parse(json);
				} catch (Exception e2) {
					System.out.println("ERROR LOADING ACTIONS: " + e2.getLocalizedMessage());
				}
			} finally {
				if (action != null) {
					story.addAction(action);
					
					// Marks the model so toFullJson() reports "NAL" true.
					if (action instanceof PluginVisualsChangeAction) {
						story.usesLocalAction = true;
					}
				}				
			}
			
		}

		// EVENTS loading loop
		if (obj.has("E")) {

			// Same two-step parsing as for actions, adding results to the events list.
			jsArray = obj.getJSONArray("E");
			for (int i = 0; i < jsArray.length(); i++) {
				BaseAction action = null;
				try {
					String json = (String) jsArray.get(i);
					action = ActionParser.parse(json);
				} catch (Exception e) {
					// the entry may be stored as a json object instead of a string
					try {
						JSONObject objJson = jsArray.getJSONObject(i);
						String json = objJson.toString();
						action = ActionParser.parse(json);
					} catch (Exception e2) {
						System.out.println("ERROR LOADING EVENTS: " + e2.getLocalizedMessage());
					}
				} finally {
					if (action != null) {
						story.addEvent(action);
						if (action instanceof PluginVisualsChangeAction) {
							story.usesLocalAction = true;
						}
					}
				}
				
			}

		}

		// Connector loading loop
		if (obj.has("C")) {

			// Same parsing again; connectors never change usesLocalAction.
			jsArray = obj.getJSONArray("C");
			for (int i = 0; i < jsArray.length(); i++) {
				BaseAction action = null;
				try {
					String json = (String) jsArray.get(i);
					action = ActionParser.parse(json);
				} catch (Exception e) {
					// the entry may be stored as a json object instead of a string
					try {
						JSONObject objJson = jsArray.getJSONObject(i);
						String json = objJson.toString();
						action = ActionParser.parse(json);
					} catch (Exception e2) {
						System.out.println("ERROR LOADING EVENTS: " + e2.getLocalizedMessage());
					}
				} finally {
					if (action != null) {
						story.addConnector(action);
					}
				}
				
			}

		}

		// Hold code
		if (obj.has("HA")) {

			// getJSONObject() sits outside the try, so a non-object "HA" value throws; a parse
			// failure inside the try is logged and leaves holdAction null.
			JSONObject holdActionJson = obj.getJSONObject("HA");
				
			String json = holdActionJson.toString();
			try {
				BaseAction holdAction = ActionParser.parse(json);
				story.holdAction = holdAction;
			} catch (Exception e) {
				Logger.getInstance().logError("Actions", "Could not load the hold");
			}

		}
		
		// Hold value code
		if (obj.has("HCV")) {

			// Same handling as "HA"; a failure leaves holdValueAction null.
			JSONObject holdActionJson = obj.getJSONObject("HCV");
				
			String json = holdActionJson.toString();
			try {
				BaseAction a =  ActionParser.parse(json);				
				story.holdValueAction = a;
			} catch (Exception e) {
				Logger.getInstance().logError("Actions", "Could not load the hold");
			}

		}

		// embedded images
		if (obj.has("EXP")) {
			// Runs after all action lists and hold actions are loaded, because it rewrites image
			// names inside them; moving it earlier would leave the references unchanged.
			JSONArray holdActionJson = obj.getJSONArray("EXP");

			for (int i = 0; i < holdActionJson.length(); i++) {

				JSONObject actJson = holdActionJson.getJSONObject(i);

				// Each entry needs "imageName" and "base64"; entries with blank data, which
				// appendExportEntry() writes for missing files, are skipped.
				String originalImageName = actJson.getString("imageName");
				String extension = ImageUtil.getExtension(originalImageName);

				String imageData = actJson.getString("base64");

				if (imageData.isBlank() == false) {

					File imageFile = null;
					String existingIconName = originalImageName;
					// A backslash marks a full path. The new name is the import folder, the
					// current time in milliseconds and the original extension, so "C:\img\a.png"
					// becomes "<import folder>/<millis>.png".
					if (existingIconName.contains("\\")) {
						// a full file path: store the file under a new name so the actions can find it
						existingIconName = AppPaths.getImportFolder() + File.separator + (new Date()).getTime() + extension;

						imageFile = new File(existingIconName);
						try {
							byte[] decodedImg = Base64.getDecoder().decode(imageData.getBytes());
							ByteArrayInputStream inputStream = new ByteArrayInputStream(decodedImg);

							// Only .gif, .png, .jpg and .jpeg data is written; for any other
							// extension no file is created, yet the references below still point
							// to the new name. Bad base64 raises IllegalArgumentException, caught
							// beside IOException.
							if (extension.equalsIgnoreCase(".gif")) {

								try (FileOutputStream outputStream = new FileOutputStream(imageFile)) {
									IOUtils.copy(inputStream, outputStream);
								}

								System.out.println( "Import button - Stored " + originalImageName + " as new " + existingIconName);
							} else if (extension.equalsIgnoreCase(".png")) {

								FileUtils.writeByteArrayToFile(imageFile, Base64.getDecoder().decode(imageData.getBytes()));

								System.out.println( "Import button - Stored " + originalImageName + " as new " + existingIconName);
							} else if (extension.equalsIgnoreCase(".jpg") || extension.equalsIgnoreCase(".jpeg")) {
								FileUtils.writeByteArrayToFile(imageFile, decodedImg);
								System.out.println( "Import button - Stored " + originalImageName + " as new " + existingIconName);
							}
						} catch (IOException | IllegalArgumentException e) {
							System.err.println("Could not write image...");
						}
					} else {
						// Names without a backslash are stored through ImageUtil.saveBase64Image,
						// whose returned name replaces the original in the references below.
						existingIconName = ImageUtil.saveBase64Image(imageData, extension);
					}
										
					// attempt to replace the existing icon name with the new in actions
					updateImageReferences(story.actions, originalImageName, existingIconName);
					updateImageReferences(story.events, originalImageName, existingIconName);
					
					if (story.holdValueAction != null) {
						ControlHandler old = (ControlHandler) story.holdValueAction;
						if (old.hasControlType(2)) {
							// is this the right one?
							if (old.getImageName().equalsIgnoreCase(originalImageName)) {
								old.setImageName(existingIconName);
							}
						}
					}					
				}

			}

		}

		// Slider keys are read whatever buttonType is, since toJson() writes them for every
		// button.
		if (obj.has("kSD")) {
			story.sliderOrientation = obj.getInt("kSD");
		}

		if (obj.has("kSCAC")) {
			story.sliderActiveColor = new Color(obj.getInt("kSCAC"), true);
		}
		
		if (obj.has("kSVAC")) {
			story.sliderValueColor = new Color(obj.getInt("kSVAC"), true);
		}
		
		if (obj.has("kSCC")) {
			story.sliderControlColor = new Color(obj.getInt("kSCC"), true);
		}
		
		if (obj.has("kSCM")) {
			story.sliderMax = obj.getInt("kSCM");
		}
		
		if (obj.has("kSCTM")) {
			story.sliderTickCount = obj.getInt("kSCTM");
		}
		
		if (obj.has("kSTP")) {
			story.sliderTextPosition = obj.getInt("kSTP");
		}
		
		if (obj.has("kSIP")) {
			story.sliderIconPosition = obj.getInt("kSIP");
		}
		
		if (obj.has("kSVP")) {
			story.sliderValuePosition = obj.getInt("kSVP");
		}
		
		if (obj.has("kSCHRC")) {
			story.sliderReversed = obj.getBoolean("kSCHRC");
		}
		
		if (obj.has("kSCHS")) {
			story.sliderHasSteps = obj.getBoolean("kSCHS");
		}
		
		if (obj.has("kSCIIVA")) {
			story.sliderIsIntegerValue = obj.getBoolean("kSCIIVA");
		}
		
		if (obj.has("kSCIUFATS")) {
			story.sliderUseFixedTicks = obj.getBoolean("kSCIUFATS");
		}
		
		if (obj.has("kSCTY")) {
			story.sliderControlType = obj.getInt("kSCTY");
		}
		
		if (obj.has("kSCI")) {
			String sliderIcon = obj.getString("kSCI");
			story.setSliderIconPath(sliderIcon);
		}	
		
		// Color(int) without the alpha flag yields an opaque color; a value that is not an int is
		// ignored and the field keeps its previous value.
		if (obj.has("kIAPBKC")) {
			// default background
			try {
				int colorRgb = obj.getInt("kIAPBKC");
				story.iaBackgroundColor = new Color(colorRgb);							
			} catch (Exception e) {
				// keep the default background
			}			
		}
		
		// Adjustments that ImageAdjustment.fromJson() returns as null are dropped; setIaEntries()
		// then replaces the list contents in place.
		if (obj.has("kIAs")) {
			// image adjustments
			ArrayList<ImageAdjustment> iaEntries = new ArrayList<>();
			JSONArray adjustmentArray = obj.getJSONArray("kIAs");
			
			for (int i = 0; i < adjustmentArray.length(); i++) {
				JSONObject adjObj = adjustmentArray.getJSONObject(i);				
				if (adjObj != null) {
					ImageAdjustment imageAdjustment = ImageAdjustment.fromJson(adjObj);
					if (imageAdjustment != null) {
						iaEntries.add(imageAdjustment);
					}
				}
			}

			story.setIaEntries(iaEntries);
		}
		

		return story;
	}
	
	/**
	 * Renames image references after an import: type-2 ControlHandlers whose image name equals the
	 * old name ignoring case get the new name, and CopyImageToClipboardActions with an equal file
	 * path get it through the "KEY_IP" property.
	 */
	private static void updateImageReferences(ArrayList<BaseAction> actions, String originalImageName, String newImagePath) {
		for (BaseAction b : actions) {
			if (b instanceof ControlHandler) {
				ControlHandler old = (ControlHandler) b;
				if (old.hasControlType(2)) {
					// is this the right one?
					if (old.getImageName().equalsIgnoreCase(originalImageName)) {
						old.setImageName(newImagePath);
					}
				}
			}
			if (b instanceof CopyImageToClipboardAction) {
				CopyImageToClipboardAction clipboardAction = (CopyImageToClipboardAction) b;

				if(clipboardAction.getFilePath() != null && clipboardAction.getFilePath().isEmpty() == false) {
					if (clipboardAction.getFilePath().equalsIgnoreCase(originalImageName)) {
						clipboardAction.setProperty("KEY_IP", newImagePath);
					}
				}
			}
		}
	}

	public BaseAction getHoldValueAction() {
		return holdValueAction;
	}

	public void setHoldValueAction(BaseAction holdValueAction) {
		this.holdValueAction = holdValueAction;
	}

	/**
	 * Creates a new model from a json string
	 * @param jsonString
	 * @return the new model, or null if the string could not be parsed
	 */
	public static ButtonModel fromJsonString(String jsonString) {
		// Parses as an export (isExport true); any exception, including a missing title or action
		// key, becomes null, so callers must check the result.
		try {
			JSONObject json = new JSONObject(jsonString);
			return ButtonModel.fromJson(json, true);
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * Returns this model in a json string format
	 * @param readableJson true if the icons should be encoded into json as well
	 * @return
	 */
	public String toJsonString(boolean readableJson) {
		// Always embeds the main image as "I_b64"; readableJson only decides whether action icons
		// are embedded and an "EXP" section is written.
		String json = this.toJson(true, readableJson).toString();

		return json;
	}

	/**
	 * Current title of the button
	 * @return
	 */
	public String getTitle() {
		return title;
	}

	/**
	 * Sets new title of the button
	 * @param title
	 */
	public void setTitle(String title) {
		this.title = title;
	}
	
	public String getImageName() {
		return imageName;
	}
	
	/**
	 * With an empty imageName this yields the icon folder followed by a separator.
	 */
	public String getImagePath() {
		return AppPaths.getIconFolder() + File.separator + imageName;
	}
	
	/**
	 * Returns the path to be used on the edit screen. If there are IA data, it will return the ia_ version, otherwise it will return the "raw" one
	 * @return
	 */
	public String getDisplayImagePath()
	{
		// Prefers the rendered adjustment copy: for imageName "play.png" it returns
		// ".../ia_play.png" once renderIcon() has written that file, otherwise ".../play.png".
		File iaImage = new File(AppPaths.getIconFolder() + File.separator + "ia_" + imageName);
		if (iaImage.exists()) {
			return AppPaths.getIconFolder() + File.separator + "ia_" + imageName;
		}
		
		return AppPaths.getIconFolder() + File.separator + imageName;
	}
	
	public String getSliderIconPath() {				
		// No validation here; setSliderIconPath() checks the name when it is stored.
		return AppPaths.getIconFolder() + File.separator + sliderIconPath;
	}
	
	/**
	 * Null and empty values are stored unchanged without checks; any other value becomes "" unless
	 * it resolves inside the icon folder and the file exists. "../x.png" becomes "".
	 */
	public void setSliderIconPath(String value) {
		sliderIconPath = value;
		if (sliderIconPath == null || sliderIconPath.isEmpty()) {
			return;
		}
		
		File f = new File(getSliderIconPath());
		if (!isInIconFolder(sliderIconPath) || f.exists() == false) {
			sliderIconPath = "";
		}
	}
	
	/**
	 * Values 1 to 3 are the ones getDirectionOption() maps; anything else is shown as 1.
	 */
	public int getDirection()
	{
		return backgroundDirection;
	}
	
	public void setDirection(int newDir)
	{
		backgroundDirection = newDir;
	}

	/**
	 * Sets the current image name (= filename, not the path!)
	 * @param imageName	 
	 */
	public void setImageName(String imageName) {		
		// Public callers always get the existence check, so naming a file that is not in the icon
		// folder yet clears imageName.
		setImageNameChecked(imageName, false);
	}
	
	/**
	 * temp true skips only the existence check; the folder check always applies. A name like
	 * "../x.png" is cleared even during an export load.
	 */
	private void setImageNameChecked(String imageName, boolean temp) {		
		this.imageName = imageName;
		if (this.imageName == null || this.imageName.isEmpty()) {
			return;
		}
		
		File f = new File(getImagePath());
		if (!isInIconFolder(this.imageName) || (!f.exists() && temp == false)) {
			this.imageName = "";
		}
	}

	/**
	 * Canonical paths resolve ".." parts and links; Path.startsWith compares whole name elements,
	 * so a sibling folder whose name merely begins with the icon folder's name is rejected. I/O
	 * errors and invalid paths count as outside.
	 */
	private static boolean isInIconFolder(String name) {
		if (name == null) {
			return false;
		}
		try {
			File base = new File(AppPaths.getIconFolder() + File.separator).getCanonicalFile();
			File target = new File(AppPaths.getIconFolder() + File.separator + name).getCanonicalFile();
			return target.toPath().startsWith(base.toPath());
		} catch (IOException | InvalidPathException e) {
			return false;
		}
	}

	/**
	 * Adds a new action to this button model
	 * @param action
	 */
	public void addAction(BaseAction action) {
		// No duplicate check; adding the same action twice lists it twice and it is serialized
		// twice.
		actions.add(action);

	}

	/**
	 * Gets the actions assigned to this model
	 * @return
	 */
	public ArrayList<BaseAction> getActions() {
		// Returns the live list; changes by the caller alter this model directly.
		return actions;
	}

	/**
	 * Sets the action arraylist
	 * @param actions
	 */
	public void setActions(ArrayList<BaseAction> actions) {
		// Stores the given list itself, not a copy.
		this.actions = actions;
	}

	/**
	 * Adds a connector action
	 * @param action
	 */
	public void addConnector(BaseAction action) {
		connectors.add(action);
	}

	/**
	 * Gets all connectors added to this model
	 * @return
	 */
	public ArrayList<BaseAction> getConnectors() {
		// Live list, as with getActions().
		return connectors;
	}

	/**
	 * Sets the connector arraylist
	 * @param connectors
	 */
	public void setConnectors(ArrayList<BaseAction> connectors) {
		this.connectors = connectors;
	}

	/**
	 * Adds a secondary action
	 * @param action
	 */
	public void addEvent(BaseAction action) {
		events.add(action);
	}

	/**
	 * Gets the secondary actions 
	 * @return
	 */
	public ArrayList<BaseAction> getEvents() {
		// Live list, as with getActions().
		return events;
	}

	/**
	 * Sets multiple secondary actions
	 * @param events
	 */
	public void setEvents(ArrayList<BaseAction> events) {
		this.events = events;
	}

	/**
	 * Returns the hold action
	 * @return
	 */
	public BaseAction getHoldAction() {
		return holdAction;
	}

	/**
	 * Sets the hold action
	 * @param holdAction
	 */
	public void setHoldAction(BaseAction holdAction) {
		this.holdAction = holdAction;
	}

	/**
	 * Releases and clears the primary actions
	 */
	public void releaseActions()
	{
		// remove remaining datas
		if ( actions != null) {
			// Each action gets onRefresh() before the clear; the list object itself is kept, so
			// earlier references from getActions() stay valid but empty.
			for (BaseAction b : actions) {
				b.onRefresh();
			}
			actions.clear();	
		}
		
	}	

	/**
	 * Returns the current background color
	 * @return
	 */
	public Color getBackgroundColor() {
		return backgroundColor;
	}

	/**
	 * Sets the background color 
	 * @param backgroundColor
	 */
	public void setBackgroundColor(Color backgroundColor) {
		this.backgroundColor = backgroundColor;
	}
	
	/**
	 * Returns the current background end color
	 * @return
	 */
	public Color getBackgroundEndColor() {
		return backgroundEndColor;
	}

	/**
	 * Sets the background end color
	 * @param color background end color
	 */
	public void setBackgroundEndColor(Color color) {
		backgroundEndColor = color;
	}

	/**
	 * Gets the text color 
	 * @return
	 */
	public Color getTextColor() {
		return textColor;
	}

	/**
	 * Sets the text color for the button model
	 * @param textColor
	 */
	public void setTextColor(Color textColor) {
		this.textColor = textColor;
	}

	/**
	 * Sets the background to be transparent if true
	 * @param backgroundTransparent
	 */
	public void setBackgroundTransparent(boolean backgroundTransparent) {
		this.backgroundTransparent = backgroundTransparent;
	}

	/**
	 * Returns true if the background is transparent
	 * @return
	 */
	public boolean isBackgroundTransparent() {
		return backgroundTransparent;
	}

	/**
	 * Sets the image to be stretched
	 * @param iconStretched
	 */
	public void setIconStretched(boolean iconStretched) {
		this.iconStretched = iconStretched;
	}

	/**
	 * Returns true if button icon image is set to be stretched
	 * @return
	 */
	public boolean isIconStretched() {
		return this.iconStretched;
	}

	/**
	 * Sets the position of the text to given value
	 * @param textPosition
	 */
	public void setTextPosition(int textPosition) {
		this.textPosition = textPosition;
	}

	/**
	 * Gets the position of the text
	 * @return
	 */
	public int getTextPosition() {
		return textPosition;
	}

	/**
	 * Returns the id of button model
	 * @return
	 */
	public String getId() {
		return id;
	}

	/**
	 * Sets the id of the button model
	 * @param id
	 */
	public void setId(String id) {
		this.id = id;
	}

	public boolean isInBounds() {
		return inBounds;
	}

	public void setInBounds(boolean isInBounds) {
		this.inBounds = isInBounds;
	}

	public int getColumns() {
		return columns;
	}

	public void setColumns(int columns) {
		this.columns = columns;
	}

	public int getRows() {
		return rows;
	}

	public void setRows(int rows) {
		this.rows = rows;
	}
	
	public int getGuId() {
		return guId;
	}

	public void setGuId(int guId) {
		this.guId = guId;
	}

	public String getGuData() {
		return guData;
	}

	public void setGuData(String guData) {
		this.guData = guData;
	}

	/**
	 * Creates a deep copy of the model and its data
	 * @param resetId true if to reset the id of the button
	 * @return
	 */
	public ButtonModel copy(boolean resetId) {
		// The new model has a fresh id, replaced below only when resetId is false.
		ButtonModel b = new ButtonModel();

		if (resetId == false) {
			b.id = id;
		}

		b.buttonType = this.buttonType;
		
		b.backgroundColor = backgroundColor;
		b.backgroundTransparent = backgroundTransparent;
		b.backgroundDirection = backgroundDirection;
		// Image names pass through validation again, so the copy loses an image name whose file is
		// no longer on disk.
		b.setImageNameChecked(imageName, false);
		b.setSliderIconPath(sliderIconPath);
		b.iconStretched = iconStretched;
		b.textColor = textColor;
		b.title = title;
		
		// not only the array, need to add COPIES of the items in by serializing json
		ArrayList<BaseAction> actionCopies = new ArrayList<>();
		for (BaseAction a : actions) {
			// Each action is serialized and parsed anew, so the copy shares no action objects with
			// this model.
			actionCopies.add(ActionParser.parse(a.toJsonString()));
		}
		b.actions = actionCopies;
		
		ArrayList<BaseAction> eventsCopies = new ArrayList<>();
		for (BaseAction a : events) {
			eventsCopies.add(ActionParser.parse(a.toJsonString()));
		}
		b.events = eventsCopies;
		
		ArrayList<BaseAction> connectorCopies = new ArrayList<>();
		for (BaseAction a : connectors) {
			connectorCopies.add(ActionParser.parse(a.toJsonString()));
		}
		b.connectors = connectorCopies;

		if (holdAction != null) {
			// Hold actions are copied the same way, only when present.
			b.holdAction = ActionParser.parse(holdAction.toJsonString());
		}
		
		if (holdValueAction != null) {
			b.holdValueAction = ActionParser.parse(holdValueAction.toJsonString());
		}
		
		b.textPosition = textPosition;
		b.roundedCorners = roundedCorners;
		// Colors are shared, which is harmless because Color cannot be changed after creation.
		b.backgroundEndColor = backgroundEndColor;

		b.inBounds = inBounds;
		b.inCounter = this.inCounter;
		b.inStateId = this.inStateId;

		b.columns = columns;
		b.rows = rows;

		b.textAlignment = this.textAlignment;
		b.textSize = textSize;
		b.textOffset = textOffset;
		b.horizontalTextOffset = horizontalTextOffset;
		b.textLineSpacing = textLineSpacing;
		b.textShadow = textShadow;

		b.guId = guId;
		b.guData = guData;

		b.fontName = this.fontName;
		
		b.sliderTextPosition = this.sliderTextPosition;
		b.sliderIconPosition = this.sliderIconPosition;
		b.sliderValuePosition = this.sliderValuePosition;
		b.sliderMax = this.sliderMax;
		b.sliderOrientation = this.sliderOrientation;
		b.sliderTickCount = this.sliderTickCount;
		
		b.sliderValueColor = this.sliderValueColor;
		b.sliderActiveColor = this.sliderActiveColor;
		b.sliderMax = this.sliderMax;
		b.sliderReversed = this.sliderReversed;
		b.sliderHasSteps = this.sliderHasSteps;
		b.sliderControlColor = this.sliderControlColor;
		b.sliderControlType = this.sliderControlType;
		b.sliderIsIntegerValue = this.sliderIsIntegerValue;
		b.sliderUseFixedTicks = this.sliderUseFixedTicks;
		
		b.iaBackgroundColor = this.iaBackgroundColor;
		
		// Adjustments are copied through a toJson()/fromJson() round trip so edits to one model's
		// adjustments do not reach the other.
		ArrayList<ImageAdjustment> iaEntries = new ArrayList<ImageAdjustment>();
		for (ImageAdjustment ia : this.iaEntries) {
				iaEntries.add(ImageAdjustment.fromJson(ia.toJson()));
		}
		b.setIaEntries(iaEntries);
		
		// selected, usesLocalAction and needsReset are not copied and keep their constructor
		// values.
		return b;
	}
	
	/**
	 * Clears before adding, so passing this model's own iaEntries list would leave it empty.
	 */
	private void setIaEntries(ArrayList<ImageAdjustment> newIaEntries) {
		this.iaEntries.clear();
		this.iaEntries.addAll(newIaEntries);
	}

	/**
	 * Returns true if this button model has rounded edges/corners
	 * @return
	 */
	public boolean isRoundedCorners() {
		return roundedCorners;
	}

	/**
	 * Sets the rounded state of the edges of the button.
	 * @param roundedCorners
	 */
	public void setRoundedCorners(boolean roundedCorners) {
		this.roundedCorners = roundedCorners;
	}

	/**
	 * Resets the model. This removes all custom data in the model, but does not recreate the object itself.
	 */
	public void reset() {
		// Image files are deleted first, while imageName, sliderIconPath and the action lists
		// still name them; a null asset list means no list of protected assets is passed.
		this.deleteImageFiles(null);
		
		// The lists are cleared without onRefresh() calls, unlike releaseAll() and
		// releaseActions().
		actions.clear();
		events.clear();
		connectors.clear();

		holdAction = null;
		holdValueAction = null;
		title = "";

		backgroundColor = defaultBackgroundColor;
		backgroundEndColor = defaultBackgroundColor;
		backgroundDirection = 1;
		textColor = defaultTextColor;
		imageName = "";
		sliderIconPath = "";
		backgroundTransparent = true;
		iconStretched = false;
		roundedCorners = true;
		textPosition = 2;
		textAlignment = 5;
		inBounds = false;
		inCounter = 0;
		inStateId = "";

		columns = 1;
		rows = 1;

		textSize = -1;
		textOffset = 4;
		horizontalTextOffset = 4;
		textLineSpacing = 5;
		
		textShadow = true;

		guId = -1;
		guData = "";

		fontName = "Default";
		buttonType = 1;
		
		sliderTextPosition = 0; // "Hidden", "Top", "Bottom", "Center"
		sliderIconPosition = 0; // "Hidden", "Begin", "End", "Center"
		sliderValuePosition = 0;
		sliderOrientation = 0; // "Vertical", "Horizontal"

		sliderValueColor = ColorUtil.SLIDER_VALUE;
		sliderActiveColor = ColorUtil.SLIDER_ACTIVE;

		sliderMax = 25;
		sliderTickCount = 0;
		sliderReversed = false;
		sliderHasSteps = false;
		sliderIsIntegerValue = true;
		sliderUseFixedTicks = false;

		sliderControlColor = ColorUtil.SLIDER_CONTROL;
		sliderControlType = 0;
		
		iaEntries.clear();
		iaBackgroundColor = null;
		
		// id, selected and usesLocalAction are left as they were.
		needsReset = true;
	}
	
	/**
	 * Deletes the images of this button from disk, except those listed in the given assets. If used from outside, make sure to save all the files, because you won't get them back!
	 */
	public void deleteImageFiles(String saveTodaysAssets) {

		// null is treated as an empty asset list.
		if (saveTodaysAssets == null) {
			saveTodaysAssets = "";
		}
		
		// The main image is deleted only when it is not in the asset list and the file exists;
		// imageName is cleared only after a deletion, so a name whose file is missing stays set.
		if (imageName.trim().isEmpty() == false ) {
			
			if (ClipboardManager.getInstance().isAssetListed(imageName, saveTodaysAssets) == false) {
				// not used in todays asset list
		
				File iconFile = new File(AppPaths.getIconFolder() + File.separator + imageName);
				if (iconFile.exists()) {
					iconFile.delete();
					imageName = "";
				}
			} 					
		}
		
		// Same rule for the slider icon.
		if (sliderIconPath.trim().isEmpty() == false) {
			if (ClipboardManager.getInstance().isAssetListed(sliderIconPath, saveTodaysAssets) == false) {
				// not used in todays asset list
				
				File iconFile = new File(AppPaths.getIconFolder() + File.separator + sliderIconPath);
				if (iconFile.exists()) {
					iconFile.delete();
					sliderIconPath = "";
				}
			}
		}				

		// remove image action files
		for (BaseAction a : actions) {
			// Only type-2 ControlHandlers whose name resolves inside the icon folder lose their
			// file; the names inside the actions stay, pointing at deleted files afterwards.
			if (a instanceof ControlHandler) {
				ControlHandler ci = (ControlHandler) a;
				if (ci.hasControlType(2)) {
					if (ci.getImageName() != null && ci.getImageName().trim().isEmpty() == false && isInIconFolder(ci.getImageName())) {
						if (ClipboardManager.getInstance().isAssetListed(ci.getImageName(), saveTodaysAssets) == false) {
							// not used in todays asset list
							
							File f = new File(AppPaths.getIconFolder() + File.separator + ci.getImageName());
							if (f.exists()) {
								f.delete();
							}
						}
					}
				}
			}
		}
		for (BaseAction a : events) {
			if (a instanceof ControlHandler) {
				ControlHandler ci = (ControlHandler) a;
				if (ci.hasControlType(2)) {
					if (ci.getImageName() != null && ci.getImageName().trim().isEmpty() == false && isInIconFolder(ci.getImageName())) {
						if (ClipboardManager.getInstance().isAssetListed(ci.getImageName(), saveTodaysAssets) == false) {
							// not used in todays asset list
							
							File f = new File(AppPaths.getIconFolder() + File.separator + ci.getImageName());
							if (f.exists()) {
								f.delete();
							}
						}
					}
				}
			}
		}
		// Connectors, holdAction and CopyImageToClipboardAction files are not considered anywhere
		// in this method.
		if (this.holdValueAction != null) {
			ControlHandler ci = (ControlHandler) this.holdValueAction;
			if (ci.hasControlType(2)) {
				if (ci.getImageName() != null && ci.getImageName().trim().isEmpty() == false && isInIconFolder(ci.getImageName())) {
					if (ClipboardManager.getInstance().isAssetListed(ci.getImageName(), saveTodaysAssets) == false) {
						// not used in todays asset list
						
						File f = new File(AppPaths.getIconFolder() + File.separator + ci.getImageName());
						if (f.exists()) {
							f.delete();
						}
					}						
				}
			}
		}			
	}

	/**
	 * Whether any action, event or connector of this button mentions the needle (a page path,
	 * file, state id...) in its stored form; ignores case.
	 */
	public boolean references(String needle) {
		// Substring match over each action's serialized JSON, ignoring case: the needle "page1"
		// matches an action containing "Page1" and also one containing "page10".
		if (needle == null || needle.isEmpty()) {
			return false;
		}
		String n = needle.toLowerCase();
		// Hold actions are included when present, so all five sources are searched in one pass.
		ArrayList<BaseAction> all = new ArrayList<>();
		all.addAll(actions);
		all.addAll(events);
		all.addAll(connectors);
		if (holdAction != null) {
			all.add(holdAction);
		}
		if (holdValueAction != null) {
			all.add(holdValueAction);
		}
		for (BaseAction a : all) {
			String json = a.toJsonString();
			if (json != null && json.toLowerCase().contains(n)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Every comparison ignores case; originalIcon must not be null. Unlike deleteImageFiles(),
	 * every ControlHandler is compared regardless of its control type.
	 */
	public boolean hasImageNamed(String originalIcon) {
		if (originalIcon.equalsIgnoreCase(imageName)) {
			return true;
		}
		
		if (originalIcon.equalsIgnoreCase(sliderIconPath)) {
			return true;
		}
		
		for (BaseAction b : actions) {
			if (b instanceof ControlHandler) {
				ControlHandler old = (ControlHandler) b;
				if (old.getImageName().equalsIgnoreCase(originalIcon)) {
					return true;
				}
			}
		}
		for (BaseAction b : events) {
			if (b instanceof ControlHandler) {
				ControlHandler old = (ControlHandler) b;
				if (old.getImageName().equalsIgnoreCase(originalIcon)) {
					return true;
				}
			}
		}
		
		// instanceof is false for null, so a missing hold value action needs no separate check.
		if (this.holdValueAction instanceof ControlHandler) {
			ControlHandler old = (ControlHandler) this.holdValueAction;
			if (old.getImageName().equalsIgnoreCase(originalIcon)) {
				return true;
			}
		}
		
		return false;
	}
	
	/**
	 * Checks that this model is a default button without title, icon, custom background, actions, GU or spans.
	 * @return
	 */
	public boolean isPlainButton() {

		// must be button
		if (buttonType != 1) {
			return false;
		}

		// no data
		if (title != null && title.isEmpty() == false) {
			return false;
		}

		// no icons
		if (imageName != null && imageName.isEmpty() == false) {
			return false;
		}

		// getRGB() includes alpha, so a color differing from the default only in transparency
		// counts as custom.
		if (backgroundColor.getRGB() != ColorUtil.BUTTON_BACKGROUND.getRGB()) {
			return false;
		}

		if (backgroundEndColor.getRGB() != ColorUtil.BUTTON_BACKGROUND.getRGB()) {
			return false;
		}

		if (actions.size() > 0) {
			return false;
		}

		if (guId != -1) {
			return false;
		}

		if (columns != 1 || rows != 1) {
			return false;
		}

		// Text color, font, events and connectors are not part of the check.
		return true;
	}

	/**
	 * Returns the style settings of the current button model.
	 * @return
	 */
	public ButtonStyle toStyle() {
		// Visual settings only; title, image names, actions, id, sliderUseFixedTicks and image
		// adjustment data are not carried into the style.
		ButtonStyle style = new ButtonStyle();

		style.setTextColor(this.textColor);
		style.setTextPosition(this.textPosition);

		style.setBackgroundColor(backgroundColor);
		style.setBackgroundEndColor(backgroundEndColor);
		style.setBackgroundTransparent(backgroundTransparent);
		style.setRoundedCorners(roundedCorners);
		style.setBackgroundDirection(backgroundDirection);
		style.setIconStretched(iconStretched);

		style.setColumns(columns);
		style.setRows(rows);

		style.setTextAlignment(this.textAlignment);
		style.setTextSize(textSize);
		style.setTextOffset(textOffset);
		style.setHorizontalTextOffset(horizontalTextOffset);
		style.setTextLineSpacing(textLineSpacing);

		style.setTextShadow(textShadow);

		style.setGuId(guId);
		style.setGuData(guData);

		style.setFontName(fontName);
		
		style.setSliderTextPosition(sliderTextPosition);
		style.setSliderIconPosition(sliderIconPosition);
		style.setSliderValuePosition(sliderValuePosition);
		style.setSliderOrientation(sliderOrientation);
		
		style.setSliderValueColor(sliderValueColor);
		style.setSliderControlColor(sliderControlColor);
		style.setSliderActiveColor(sliderActiveColor);
		
		style.setSliderMax(sliderMax);
		style.setSliderTickCount(sliderTickCount);
		
		style.setSliderReversed(sliderReversed);
		style.setSliderHasSteps(sliderHasSteps);
		style.setSliderIsIntegerValue(sliderIsIntegerValue);
		style.setSliderControlType(sliderControlType);
		return style;
	}

	/**
	 * Applies the new style settings to the current button. Acts as opposite of toStyle() method.
	 * @param selectedStyle
	 */
	public void applyStyle(ButtonStyle selectedStyle) {
		// Overwrites the same fields toStyle() reads; title, image names, actions and
		// sliderUseFixedTicks stay untouched.
		this.textColor = selectedStyle.getTextColor();
		this.textPosition = selectedStyle.getTextPosition();
		this.backgroundColor = selectedStyle.getBackgroundColor();
		this.backgroundEndColor = selectedStyle.getBackgroundEndColor();
		this.backgroundTransparent = selectedStyle.isBackgroundTransparent();
		this.backgroundDirection = selectedStyle.getBackgroundDirection();
		this.roundedCorners = selectedStyle.isRoundedCorners();
		this.iconStretched = selectedStyle.isIconStretched();
		this.columns = selectedStyle.getColumns();
		this.rows = selectedStyle.getRows();
		this.textAlignment = selectedStyle.getTextAlignment();
		this.textSize = selectedStyle.getTextSize();
		this.textOffset = selectedStyle.getTextOffset();
		this.horizontalTextOffset = selectedStyle.getHorizontalTextOffset();
		this.textLineSpacing = selectedStyle.getTextLineSpacing();
		this.textShadow = selectedStyle.isTextShadow();
		
		this.guId = selectedStyle.getGuId();
		this.guData = selectedStyle.getGuData();
		
		this.fontName = selectedStyle.getFontName();
		
		this.sliderActiveColor = selectedStyle.getSliderActiveColor();
		this.sliderMax = selectedStyle.getSliderMax();
		this.sliderOrientation = selectedStyle.getSliderOrientation();
		this.sliderValueColor = selectedStyle.getSliderValueColor();
		this.sliderValuePosition = selectedStyle.getSliderValuePosition();
		this.sliderTextPosition = selectedStyle.getSliderTextPosition();
		this.sliderIconPosition = selectedStyle.getSliderIconPosition();
		this.sliderTickCount = selectedStyle.getSliderTickCount();
				
		this.sliderReversed = selectedStyle.isSliderReversed();
		this.sliderHasSteps = selectedStyle.isSliderHasSteps();
		this.sliderIsIntegerValue = selectedStyle.isSliderIsIntegerValue();
		this.sliderControlColor = selectedStyle.getSliderControlColor();
		this.sliderControlType = selectedStyle.getSliderControlType();
	}

	/**
	 * Normalizes the image paths so that they have only / as divider
	 */
	public void normalizeImagePaths() {
		// Both names are replaced by the normalized form in place.
		imageName = ImageUtil.normalizePath(imageName);
		sliderIconPath = ImageUtil.normalizePath(sliderIconPath);
	}

	/**
	 * Forces all actions (primary and secondary, hold value) to be refreshed instantly
	 */
	public void flushActions() {
		// Only ControlHandler items are refreshed; connectors and holdAction are not visited.
		for (BaseAction b : actions) {

			if (b instanceof ControlHandler) {
				ControlHandler old = (ControlHandler) b;
				old.refresh();
			}
		}

		for (BaseAction b : events) {

			if (b instanceof ControlHandler) {
				ControlHandler old = (ControlHandler) b;
				old.refresh();
			}
		}
		
		if (holdValueAction != null) {
			if (holdValueAction instanceof ControlHandler) {
				ControlHandler old = (ControlHandler) holdValueAction;
				old.refresh();
			}
		}

	}

	/**
	 * Sends the changed settings to the device via an update sender. Nothing is sent when the device connection is null or the device shows another page.
	 * @param row
	 * @param col
	 * @param oldModel
	 * @param modelRef
	 * @param deviceConnection
	 */
	public void sendChanges(int row, int col, ButtonModel oldModel, ActionContext modelRef, DeviceConnection deviceConnection) {
		
		// Without a connection nothing is built or sent.
		if (deviceConnection == null) {
			return;
		}
		
		// only send when the device shows this page
		if (!deviceConnection.getCurrentPage().equalsIgnoreCase( modelRef.getPageId() )) {
			return;
		}
		
		// Messages are only collected here; nothing goes out until start() at the end.
		UpdateBatch sender = new UpdateBatch(null);

		// The slider branch groups related fields into few messages; any buttonType other than 2
		// takes the default branch.
		if (buttonType == 2) {
			// slider button type
			
			if (oldModel == null || oldModel.columns != this.columns || oldModel.rows != this.rows) {
				// button spans
				JSONObject buttonJson = new JSONObject();
				// Every message carries a "type", btnX from row, btnY from col and the page title;
				// a null oldModel sends every group as a full refresh.
				buttonJson.put("type", "updateButtonSpans");
				buttonJson.put("btnX", row);
				buttonJson.put("btnY", col);

				buttonJson.put("btnCols", this.columns);
				buttonJson.put("btnRows", this.rows);
				buttonJson.put("pageTitle", modelRef.getPageTitle());
				
				sender.addUpdate(buttonJson);
			}
			
			if (oldModel == null || oldModel.backgroundTransparent != this.backgroundTransparent || oldModel.backgroundColor.getRGB() != this.backgroundColor.getRGB() || oldModel.backgroundEndColor.getRGB() != this.backgroundEndColor.getRGB() || oldModel.backgroundDirection != this.backgroundDirection || oldModel.roundedCorners != this.roundedCorners) {
				// background details
				JSONObject buttonJson = new JSONObject();
				buttonJson.put("type", "updateSliderBackground");
				buttonJson.put("btnX", row);
				buttonJson.put("btnY", col);
				
				// The whole background group is sent even when only one of these fields changed.
				buttonJson.put("sIsTrans", this.backgroundTransparent);
				buttonJson.put("sCS", this.backgroundColor.getRGB());
				buttonJson.put("sCE", this.backgroundEndColor.getRGB());
				buttonJson.put("sCD", this.backgroundDirection);
				buttonJson.put("sHasC", this.roundedCorners);
				
				buttonJson.put("pageTitle", modelRef.getPageTitle());
				
				sender.addUpdate(buttonJson);
			}
			
			if (oldModel == null || oldModel.sliderOrientation != this.sliderOrientation || oldModel.sliderMax != this.sliderMax || oldModel.sliderTickCount != this.sliderTickCount || oldModel.sliderActiveColor.getRGB() != this.sliderActiveColor.getRGB() || oldModel.sliderValueColor.getRGB() != this.sliderValueColor.getRGB() || oldModel.sliderIsIntegerValue != this.sliderIsIntegerValue || oldModel.sliderUseFixedTicks != this.sliderUseFixedTicks || oldModel.sliderReversed != this.sliderReversed) {
				// slider bar data details
				JSONObject buttonJson = new JSONObject();
				buttonJson.put("type", "updateSliderBar");
				buttonJson.put("btnX", row);
				buttonJson.put("btnY", col);
				
				buttonJson.put("kSD", this.sliderOrientation);
				buttonJson.put("kSCM", this.sliderMax);
				buttonJson.put("kSCTM", this.sliderTickCount);
				buttonJson.put("kSCAC", this.sliderActiveColor.getRGB());
				buttonJson.put("kSVAC", this.sliderValueColor.getRGB());
				buttonJson.put("kSCIIVA", this.sliderIsIntegerValue);
				buttonJson.put("kSCIUFATS", this.sliderUseFixedTicks);
				buttonJson.put("kSCHRC", this.sliderReversed);
				
				buttonJson.put("pageTitle", modelRef.getPageTitle());
				
				sender.addUpdate(buttonJson);
			}
			
			if (oldModel == null || oldModel.sliderControlType != this.sliderControlType || oldModel.sliderControlColor.getRGB() != this.sliderControlColor.getRGB() || oldModel.sliderIconPath != this.sliderIconPath) {
				// slider control details
				JSONObject buttonJson = new JSONObject();
				buttonJson.put("type", "updateSliderControl");
				buttonJson.put("btnX", row);
				buttonJson.put("btnY", col);
				
				buttonJson.put("kSCTY", this.sliderControlType);
				buttonJson.put("kSCC", this.sliderControlColor.getRGB());
				buttonJson.put("kSCI", this.sliderIconPath);
				
				buttonJson.put("pageTitle", modelRef.getPageTitle());
				
				sender.addUpdate(buttonJson);
			}
			
			if (oldModel == null || oldModel.sliderTextPosition != this.sliderTextPosition || !oldModel.title.equalsIgnoreCase(this.title) || !oldModel.fontName.equalsIgnoreCase(this.fontName) || oldModel.textAlignment != this.textAlignment || oldModel.textSize != this.textSize || oldModel.textOffset != this.textOffset || oldModel.horizontalTextOffset != this.horizontalTextOffset || oldModel.textLineSpacing != this.textLineSpacing || oldModel.textShadow != this.textShadow || oldModel.textColor.getRGB() != this.textColor.getRGB() ) {
				// text alignment model details
				JSONObject buttonJson = new JSONObject();
				buttonJson.put("type", "updateSliderText");
				buttonJson.put("btnX", row);
				buttonJson.put("btnY", col);
				
				buttonJson.put("pageTitle", modelRef.getPageTitle());
				
				buttonJson.put("ITS", this.textShadow);
				buttonJson.put("TS", this.textSize);
				buttonJson.put("TC", this.textColor.getRGB());
				buttonJson.put("FF", this.fontName);
				buttonJson.put("T", this.title);
				buttonJson.put("kSTP", this.sliderTextPosition);
				buttonJson.put("TA", this.textAlignment);
				buttonJson.put("TO", this.textOffset);
				buttonJson.put("THO", this.horizontalTextOffset);
				// Sent as a double here, while toJson() writes the same key as an int.
				buttonJson.put("TELS", (double) this.textLineSpacing);
				
				sender.addUpdate(buttonJson);
			}
			
			if (oldModel == null || oldModel.sliderIconPosition != this.sliderIconPosition || oldModel.imageName != this.imageName) {
				// icon position
				JSONObject buttonJson = new JSONObject();
				buttonJson.put("type", "updateSliderIcon");
				buttonJson.put("btnX", row);
				buttonJson.put("btnY", col);
				
				buttonJson.put("pageTitle", modelRef.getPageTitle());
				
				buttonJson.put("kSIP", this.sliderIconPosition);
				
				if (imageName == null || imageName.trim().isEmpty()) {
					// An empty image name is sent as a single space.
					buttonJson.put("I", " ");
				} else {
					buttonJson.put("I", this.imageName );
				}
				
				sender.addUpdate(buttonJson);
			}
			
			
		} else {
			// default button type
			
			if (oldModel == null || !oldModel.title.equalsIgnoreCase(this.title)) {
				// The default branch sends one message per field. Titles compare ignoring case, so
				// changing "ok" to "OK" sends nothing; fontName and guData behave the same.
				JSONObject buttonJson = new JSONObject();
				buttonJson.put("type", "updateButtonTitle");
				buttonJson.put("btnX", row);
				buttonJson.put("btnY", col);
				buttonJson.put("btnTitle", this.title);
				
				buttonJson.put("pageTitle", modelRef.getPageTitle());
				
				sender.addUpdate(buttonJson);

			}

			if (oldModel == null || !oldModel.fontName.equalsIgnoreCase(this.fontName)) {
				JSONObject buttonJson = new JSONObject();
				buttonJson.put("type", "updateButtonFont");
				buttonJson.put("btnX", row);
				buttonJson.put("btnY", col);
				buttonJson.put("btnFont", this.fontName);

				buttonJson.put("pageTitle", modelRef.getPageTitle());
				
				sender.addUpdate(buttonJson);
			}

			if (oldModel == null || oldModel.backgroundColor.getRGB() != this.backgroundColor.getRGB() || oldModel.backgroundEndColor.getRGB() != this.backgroundEndColor.getRGB() || oldModel.backgroundDirection != this.backgroundDirection) {
				JSONObject buttonJson = new JSONObject();
				buttonJson.put("type", "updateButtonBackground");
				buttonJson.put("btnX", row);
				buttonJson.put("btnY", col);

				buttonJson.put("btnBgStart", this.backgroundColor.getRGB());
				buttonJson.put("btnBgEnd", this.backgroundEndColor.getRGB());
				// Transparency rides along with the colors here and also has its own
				// "updateButtonTransparency" message below.
				buttonJson.put("btnTransparency", this.backgroundTransparent);
				buttonJson.put("btnBgDir", this.backgroundDirection);

				buttonJson.put("pageTitle", modelRef.getPageTitle());
				
				sender.addUpdate(buttonJson);
			}

			if ( (oldModel == null) ||  !oldModel.imageName.equalsIgnoreCase(this.imageName) ) {
				JSONObject buttonJson = new JSONObject();
				buttonJson.put("type", "updateButtonIcon");
				buttonJson.put("btnX", row);
				buttonJson.put("btnY", col);
				
				if (this.imageName == null || this.imageName.trim().isEmpty()) {
					buttonJson.put("btnIcon", " ");
				} else {
					buttonJson.put("btnIcon", this.imageName);
				}
				
				buttonJson.put("pageTitle", modelRef.getPageTitle());
				sender.addUpdate(buttonJson);
			}

			if (oldModel == null || oldModel.textPosition != this.textPosition) {
				JSONObject buttonJson = new JSONObject();
				buttonJson.put("type", "updateButtonTextPosition");
				buttonJson.put("btnX", row);
				buttonJson.put("btnY", col);
				buttonJson.put("btnTextPosition", this.textPosition);

				buttonJson.put("pageTitle", modelRef.getPageTitle());
				
				sender.addUpdate(buttonJson);
			}

			if (oldModel == null || oldModel.backgroundTransparent != this.backgroundTransparent) {
				JSONObject buttonJson = new JSONObject();
				buttonJson.put("type", "updateButtonTransparency");
				buttonJson.put("btnX", row);
				buttonJson.put("btnY", col);
				buttonJson.put("btnTransparency", this.backgroundTransparent);

				buttonJson.put("pageTitle", modelRef.getPageTitle());
				
				sender.addUpdate(buttonJson);
			}

			if (oldModel == null || oldModel.iconStretched != this.iconStretched) {
				JSONObject buttonJson = new JSONObject();
				buttonJson.put("type", "updateButtonBgStretched");
				buttonJson.put("btnX", row);
				buttonJson.put("btnY", col);
				buttonJson.put("btnBgStretched", this.iconStretched);

				buttonJson.put("pageTitle", modelRef.getPageTitle());
				
				sender.addUpdate(buttonJson);
			}

			if (oldModel == null || oldModel.roundedCorners != this.roundedCorners) {
				JSONObject buttonJson = new JSONObject();
				buttonJson.put("type", "updateButtonCorners");
				buttonJson.put("btnX", row);
				buttonJson.put("btnY", col);
				buttonJson.put("btnHasRoundedCorners", this.roundedCorners);

				buttonJson.put("pageTitle", modelRef.getPageTitle());
				
				sender.addUpdate(buttonJson);
			}

			if (oldModel == null || oldModel.textColor.getRGB() != this.textColor.getRGB()) {
				JSONObject buttonJson = new JSONObject();
				buttonJson.put("type", "updateTextColor");
				buttonJson.put("btnX", row);
				buttonJson.put("btnY", col);
				buttonJson.put("btnTextColor", this.textColor.getRGB());

				buttonJson.put("pageTitle", modelRef.getPageTitle());
				
				sender.addUpdate(buttonJson);
			}

			if (oldModel == null || oldModel.columns != this.columns || oldModel.rows != this.rows) {
				JSONObject buttonJson = new JSONObject();
				buttonJson.put("type", "updateButtonSpans");
				buttonJson.put("btnX", row);
				buttonJson.put("btnY", col);

				buttonJson.put("btnCols", this.columns);
				buttonJson.put("btnRows", this.rows);

				buttonJson.put("pageTitle", modelRef.getPageTitle());
				
				sender.addUpdate(buttonJson);
			}

			if (oldModel == null || oldModel.textAlignment != this.textAlignment) {
				// text alignment model
				JSONObject buttonJson = new JSONObject();
				buttonJson.put("type", "updateButtonTextAlignment");
				buttonJson.put("btnX", row);
				buttonJson.put("btnY", col);
				buttonJson.put("btnTextAlignment", this.textAlignment);

				buttonJson.put("pageTitle", modelRef.getPageTitle());
				
				sender.addUpdate(buttonJson);
			}

			if (oldModel == null || oldModel.textSize != this.textSize) {
				// text size
				JSONObject buttonJson = new JSONObject();
				buttonJson.put("type", "updateButtonTextSize");
				buttonJson.put("btnX", row);
				buttonJson.put("btnY", col);
				buttonJson.put("btnTextSize", this.textSize);

				buttonJson.put("pageTitle", modelRef.getPageTitle());
				
				sender.addUpdate(buttonJson);
			}

			if (oldModel == null || oldModel.textOffset != this.textOffset) {
				// text offset
				JSONObject buttonJson = new JSONObject();
				buttonJson.put("type", "updateButtonTextOffset");
				buttonJson.put("btnX", row);
				buttonJson.put("btnY", col);
				buttonJson.put("btnTextOffset", this.textOffset);

				buttonJson.put("pageTitle", modelRef.getPageTitle());
				
				sender.addUpdate(buttonJson);
			}

			if (oldModel == null || oldModel.horizontalTextOffset != this.horizontalTextOffset) {
				// horizontal text offset
				JSONObject buttonJson = new JSONObject();
				buttonJson.put("type", "updateButtonHorizontalTextOffset");
				buttonJson.put("btnX", row);
				buttonJson.put("btnY", col);
				buttonJson.put("btnTextHorizontalOffset", this.horizontalTextOffset);

				buttonJson.put("pageTitle", modelRef.getPageTitle());
				
				sender.addUpdate(buttonJson);
			}

			if (oldModel == null || oldModel.textShadow != this.textShadow) {
				// text shadow
				JSONObject buttonJson = new JSONObject();
				buttonJson.put("type", "updateTextShadow");
				buttonJson.put("btnX", row);
				buttonJson.put("btnY", col);
				buttonJson.put("useTextShadow", this.textShadow);

				buttonJson.put("pageTitle", modelRef.getPageTitle());
				
				sender.addUpdate(buttonJson);
			}

			if (oldModel == null || oldModel.guId != this.guId || !oldModel.guData.equalsIgnoreCase(this.guData)) {
				JSONObject buttonJson = new JSONObject();
				buttonJson.put("type", "updateGU");
				buttonJson.put("btnX", row);
				buttonJson.put("btnY", col);

				buttonJson.put("pageTitle", modelRef.getPageTitle());
				
				buttonJson.put("guid", this.guId);
				buttonJson.put("gudata", this.guData);

				sender.addUpdate(buttonJson);
			}
		}		
		
		// don't forget target!
		sender.setTarget(modelRef.getPageId());

		// send update
		sender.start();
	}


	/**
	 * Returns the json representation of this object
	 * @param encodeImage true if to encode the image data to base64
	 * @param encodeIconsIntoJson true if the icons should be encoded into json as well
	 * @return
	 */
	public JSONObject toJson(boolean encodeImage, boolean encodeIconsIntoJson) {

		// Uses the short keys that fromJson() reads first, so the output loads back through the
		// same method.
		JSONObject obj = new JSONObject();
		obj.put("id", id);

		obj.put("kCT", buttonType);

		obj.put("T", this.title);
		
		obj.put("I", this.imageName);
		// The main image file, when resolvable, is embedded as "I_b64", which fromJson() prefers
		// over the older base64 keys.
		if (encodeImage && this.imageName != null && imageName.isBlank() == false) {
			String filePath = ImageUtil.resolvePath(this.imageName);

			if (filePath != null && filePath.isBlank() == false) {
				obj.put("I_b64", FileUtil.toBase64(new File(filePath)));
			}
		}
		
		obj.put("BG", this.backgroundColor.getRGB());
		obj.put("TC", this.textColor.getRGB());

		JSONArray jsArr = new JSONArray();
		for (BaseAction a : this.actions) {
			
			// Serializing has a side effect: finding a PluginVisualsChangeAction sets
			// usesLocalAction for later toFullJson() calls.
			if (a instanceof PluginVisualsChangeAction) {
				usesLocalAction = true;
			}
			
			// With encodeIconsIntoJson, ControlHandlers serialize through toJson(true); every
			// other action uses toJsonObject().
			if (encodeIconsIntoJson && a instanceof ControlHandler) {
				ControlHandler b = (ControlHandler) a;
				jsArr.put(b.toJson(true));
			} else {
				jsArr.put(a.toJsonObject());
			}
		}
		obj.put("A", jsArr);

		jsArr = new JSONArray();
		for (BaseAction a : this.events) {
			
			if (a instanceof PluginVisualsChangeAction) {
				usesLocalAction = true;
			}
			
			if (encodeIconsIntoJson && a instanceof ControlHandler) {
				ControlHandler b = (ControlHandler) a;
				jsArr.put(b.toJson(true));
			} else {
				jsArr.put(a.toJsonObject());
			}
		}
		obj.put("E", jsArr);

		jsArr = new JSONArray();
		for (BaseAction a : this.connectors) {
			// Connectors are never written with embedded icons.
			jsArr.put(a.toJsonObject());
		}
		obj.put("C", jsArr);

		if (holdAction != null) {
			obj.put("HA", holdAction.toJsonObject());
		}

		if (holdValueAction != null) {
			obj.put("HCV", holdValueAction.toJsonObject());
		}

		obj.put("BiT", this.backgroundTransparent);
		obj.put("IiS", this.iconStretched);
		obj.put("TP", this.textPosition);
		obj.put("TA", this.textAlignment);

		obj.put("TS", this.textSize);
		obj.put("TO", this.textOffset);
		obj.put("THO", this.horizontalTextOffset);
		obj.put("TELS", this.textLineSpacing);
		
		obj.put("BiR", this.roundedCorners);
		obj.put("BE", this.backgroundEndColor.getRGB());
		obj.put("BD", this.backgroundDirection);

		obj.put("ITS", this.textShadow);

		obj.put("GUid", this.guId);
		obj.put("GUdata", this.guData);

		obj.put("inB", this.inBounds);
		obj.put("inS", this.inStateId);
		obj.put("inC", this.inCounter);

		obj.put("COLS", this.columns);
		obj.put("ROWS", this.rows);

		obj.put("FF", this.fontName);
		
		// encode icon base64
		if (encodeIconsIntoJson) {
			// Entries come from actions, events and the hold value action, in that order;
			// fromJson() applies them after loading those lists.
			JSONArray imageArray = new JSONArray();
			for (BaseAction a : this.actions) {
				appendExportEntry(a, imageArray);
			}
			for (BaseAction a : this.events) {
				appendExportEntry(a, imageArray);
			}
			appendExportEntry(holdValueAction, imageArray);
			
			// write export section
			obj.put("EXP", imageArray);
		}
		
		// Slider keys are written for every buttonType, unlike toFullJson().
		obj.put("kSD", sliderOrientation);
		obj.put("kSCM", sliderMax);
		obj.put("kSCTM", sliderTickCount);
		
		obj.put("kSTP", sliderTextPosition);
		obj.put("kSIP", sliderIconPosition);
		obj.put("kSVP", sliderValuePosition);
		obj.put("kSVAC", sliderValueColor.getRGB());
		obj.put("kSCAC", sliderActiveColor.getRGB());
		obj.put("kSCC", sliderControlColor.getRGB());
		
		obj.put("kSCHRC", sliderReversed);
		obj.put("kSCHS", sliderHasSteps);
		obj.put("kSCIIVA", sliderIsIntegerValue);
		obj.put("kSCIUFATS", sliderUseFixedTicks);
		
		obj.put("kSCTY", sliderControlType);
		obj.put("kSCI", sliderIconPath);		

		// Because of this fallback, a model whose iaBackgroundColor is null gets a non-null one
		// after a toJson()/fromJson() round trip.
		if(iaBackgroundColor == null) {
			obj.put("kIAPBKC", ColorUtil.fromHex("#1e1e1e").getRGB());
		} else {
			obj.put("kIAPBKC", iaBackgroundColor.getRGB());
		}
		
		JSONArray imageAdjustments = new JSONArray();
		for (ImageAdjustment ia : iaEntries) {
			imageAdjustments.put(ia.toJson());
		}
		obj.put("kIAs", imageAdjustments);
		

		return obj;
	}

	private static void appendExportEntry(BaseAction a, JSONArray imageArray) {
		
		// A missing hold value action is passed in as null and adds nothing.
		if (a == null) {
			return;
		}
		
		if (a instanceof ControlHandler) {
			ControlHandler controlHandler = (ControlHandler) a;
			
			// Type-2 entries are written even when the file is missing or outside the icon folder,
			// with empty "base64", which fromJson() then skips.
			if (controlHandler.hasControlType(2)) {
				JSONObject imageJson = new JSONObject();
				imageJson.put("imageName", controlHandler.getImageName() );
				
				File imageFile = new File(AppPaths.getIconFolder() + File.separator + controlHandler.getImageName());
				
				String encodedBase64File = "";
				if (imageFile.exists() && isInIconFolder(controlHandler.getImageName())) {
					encodedBase64File = FileUtil.toBase64(imageFile);
				}
				imageJson.put("base64", encodedBase64File );
				
				imageArray.put(imageJson);
			}
			
		} else if (a instanceof CopyImageToClipboardAction) {
			CopyImageToClipboardAction cica = (CopyImageToClipboardAction) a;
			
			// The clipboard action's full path becomes "imageName", and only an existing file is
			// exported; on import a path containing a backslash takes the import-folder branch of
			// fromJson().
			if(cica.getFilePath() != null && cica.getFilePath().isEmpty() == false) {
				File imageFile = new File(cica.getFilePath());
				
				if(imageFile.exists()) {
					JSONObject imageJson = new JSONObject();
					imageJson.put("imageName", cica.getFilePath() + "" );
					
					String encodedBase64File = FileUtil.toBase64(imageFile);
					
					imageJson.put("base64", encodedBase64File );
					
					imageArray.put(imageJson);
				}
			}
		}
	}

	/**
	 * Returns the full button json object used for whole state save. Does not contain action data, only the connector ids of slider buttons.
	 * @return
	 */
	public JSONObject toFullJson() {

		// A state form without action data; "kNFR" and "NAL" appear only here.
		JSONObject obj = new JSONObject();
		obj.put("kNFR", needsReset);
		obj.put("id", id);

		obj.put("kCT", buttonType);

		obj.put("T", this.title);
		obj.put("I", this.imageName);
		obj.put("BG", this.backgroundColor.getRGB());
		obj.put("TC", this.textColor.getRGB());

		obj.put("BiT", this.backgroundTransparent);
		obj.put("IiS", this.iconStretched);
		obj.put("TP", this.textPosition);
		obj.put("TA", this.textAlignment);
		obj.put("TS", this.textSize);
		obj.put("TO", this.textOffset);
		obj.put("THO", this.horizontalTextOffset);
		obj.put("TELS", this.textLineSpacing);
		obj.put("BiR", this.roundedCorners);
		obj.put("BE", this.backgroundEndColor.getRGB());
		obj.put("BD", this.backgroundDirection);

		obj.put("ITS", this.textShadow);

		obj.put("inB", this.inBounds);
		obj.put("inS", this.inStateId);
		obj.put("inC", this.inCounter);

		obj.put("COLS", this.columns);
		obj.put("ROWS", this.rows);

		obj.put("GUid", this.guId);
		obj.put("GUdata", this.guData);

		obj.put("FF", this.fontName);
		
		obj.put("NAL", this.usesLocalAction);
		
		// Slider settings and connector data are written only for slider buttons.
		if (buttonType == 2) {			
			obj.put("kSD", sliderOrientation);
			obj.put("kSCM", sliderMax);
			obj.put("kSCTM", sliderTickCount);
			
			obj.put("kSTP", sliderTextPosition);
			obj.put("kSIP", sliderIconPosition);
			obj.put("kSVP", sliderValuePosition);
			obj.put("kSVAC", sliderValueColor.getRGB());
			obj.put("kSCAC", sliderActiveColor.getRGB());
			obj.put("kSCC", sliderControlColor.getRGB());
			
			obj.put("kSCHRC", sliderReversed);
			obj.put("kSCHS", sliderHasSteps);
			obj.put("kSCIIVA", sliderIsIntegerValue);
			obj.put("kSCIUFATS", sliderUseFixedTicks);
			
			obj.put("kSCTY", sliderControlType);
			obj.put("kSCI", sliderIconPath);
			
			
			JSONArray connectorIds = new JSONArray();
			JSONArray connectorIdsRanges = new JSONArray();
			// Each connector's subtitle serves as its id; connectors with an empty one are
			// skipped, so "connectorIds" and "connectorIdsV2" list the same connectors in the same
			// order.
			for (BaseAction a : this.connectors) {
				String id = a.getSubtitle(); // Subtitle is the ID used for connectors. 
				
				if (id == null || id.isEmpty()) {
					continue;
				}
				connectorIds.put(id);
				
				if (id == null || id.isEmpty()) {
					continue;// it is not a proper connector!
				}
								
				JSONObject connector = new JSONObject();
				connector.put("connectorId", id);
				connector.put("rangeStart", a.getRangeStart());
				connector.put("rangeEnd", a.getRangeEnd());
				connector.put("rangeScale", a.getRangeScale());
				
				// Only scroll-enabled connectors carry the extra type name and default JSON.
				if (a.isMouseScrollEnabled()) {
					// type and data for the mobile side
					connector.put("mobileSideType", a.getTypeName());
					connector.put("mobileSideData", a.createDefaultJson());
				}
				
				connectorIdsRanges.put(connector);
			}
			// Empty arrays are left out entirely rather than written as [].
			if (connectorIds.length() > 0) {
				obj.put("connectorIds", connectorIds);
			}

			if (connectorIdsRanges.length() > 0) {
				obj.put("connectorIdsV2", connectorIdsRanges);
			}
		}
		
		return obj;
	}

	public void setTextAlignment(int textAlignment) {
		this.textAlignment = textAlignment;
	}

	public int getTextAlignment() {
		return textAlignment;
	}

	public int getTextSize() {
		return textSize;
	}

	public void setTextSize(int textSize) {
		this.textSize = textSize;
	}

	public boolean isTextShadow() {
		return this.textShadow;
	}

	public void setTextShadow(boolean textShadow) {
		this.textShadow = textShadow;
	}

	public void resetId() {
		// Only the id changes; every other setting and all actions are kept.
		id = AppPaths.createId();
	}

	/**
	 * Looser than isPlainButton(): type, colors, actions and spans are ignored, but an opaque
	 * background makes the button non-blank.
	 */
	public boolean isBlank2() {
		if (title != null && title.isEmpty() == false) {
			return false;
		}

		if (imageName != null && imageName.isEmpty() == false) {
			return false;
		}

		if (guId != -1) {
			return false;
		}

		if (!backgroundTransparent) {
			return false;
		}

		return true;
	}

	public void toggleSelected() {
		selected = !selected;
	}

	public boolean isSelected() {
		return selected;
	}

	public void setSelected(boolean selected) {
		this.selected = selected;
	}

	public String getFontName() {
		return fontName;
	}

	public void setFontName(String fontName) {
		this.fontName = fontName;
	}

	/*---------------------------------------------------------------
	 * Slider Only Options
	 * 
	 ---------------------------------------------------------------*/
	
	/**
	 * Current button type: 1 = default button, 2 = slider button.
	 * @return
	 */
	public int getButtonType() {
		return buttonType;
	}

	/**
	 * Current button type: 1 = default button, 2 = slider button.
	 * @param buttonType
	 */
	public void setButtonType(int buttonType) {
		this.buttonType = buttonType;
	}

	public void setSliderIconPosition(int iconIndex) {
		this.sliderIconPosition = iconIndex;
	}

	public int getSliderIconPosition() {
		return sliderIconPosition;
	}

	/**
	 * Values outside 0 to 3 fall back to hidden, so for a stored 7 the option's value is 0 while
	 * the field still holds 7.
	 */
	public OptionItem getSliderIconPositionOption() {

		switch (sliderIconPosition) {
			case 0:				
				return new OptionItem(0, Messages.getString("General_hidden"));
				
			case 1:				
				return new OptionItem(1, Messages.getString("General.begin"));
				
			case 2:		
				return new OptionItem(2, Messages.getString("General.end"));
				
			case 3:	
				return new OptionItem(3, Messages.getString("TextAlignment.center"));
			
			default:
				return new OptionItem(0, Messages.getString("General_hidden"));
		}
	}

	/**
	 * 0 = hidden, 1 = top, 2 = bottom, 3 = center
	 * @return
	 */
	public int getSliderTextPosition() {
		return sliderTextPosition;
	}

	public void setSliderTextPosition(int sliderTextPosition) {
		this.sliderTextPosition = sliderTextPosition;
	}

	/**
	 * Same mapping pattern as the icon position; unknown values show as hidden with value 0.
	 */
	public OptionItem getSliderTextPositionOption() {

		switch (sliderTextPosition) {
			case 0:				
				return new OptionItem(0, Messages.getString("General_hidden"));
				
			case 1:				
				return new OptionItem(1, Messages.getString("TextAlignment.top"));
				
			case 2:		
				return new OptionItem(2, Messages.getString("TextAlignment.bottom"));
				
			case 3:	
				return new OptionItem(3, Messages.getString("TextAlignment.center"));
			
			default:
				return new OptionItem(0, Messages.getString("General_hidden"));
		}
	}

	public int getSliderOrientation() {
		return sliderOrientation;
	}

	public void setSliderOrientation(int sliderOrientation) {
		this.sliderOrientation = sliderOrientation;
	}

	/**
	 * 0 is vertical, 1 horizontal; anything else shows as vertical with value 0.
	 */
	public OptionItem getSliderOrientationOption() {
				
		switch (sliderOrientation) {
		case 0:
			return new OptionItem(0, Messages.getString("General.vertical"));
			
		case 1:
			return new OptionItem(1, Messages.getString("General.horizontal"));
		default:
			return new OptionItem(0, Messages.getString("General.vertical"));
		}
	}
	
	public void setSliderValueColor(Color newValue) {
		this.sliderValueColor = newValue;		
	}
	
	public Color getSliderValueColor() {
		return sliderValueColor;
	}
	
	public void setSliderActiveColor(Color newValue) {
		this.sliderActiveColor = newValue;
	}	

	public Color getSliderActiveColor() {
		return sliderActiveColor;
	}
	
	public void setSliderMax(int maxValue) {
		this.sliderMax = maxValue;
	}

	public int getSliderMax() {
		return sliderMax;
	}

	public void setSliderTickCount(int ticks) {
		this.sliderTickCount = ticks;
	}

	public int getSliderTickCount() {
		return sliderTickCount;
	}
	
	public void setSliderReversed(boolean reversed) {
		this.sliderReversed = reversed;
	}

	public boolean isSliderReversed() {
		return sliderReversed;
	}

	/**
	 * Background directions 1 to 3; 0 or any other value shows as vertical with value 1, matching
	 * the constructor default.
	 */
	public OptionItem getDirectionOption() {

		switch (backgroundDirection) {
			case 1:
				return new OptionItem(1, Messages.getString("General.vertical"));
				
			case 2:				
				return new OptionItem(2, Messages.getString("General.horizontal"));
			
			case 3:				
				return new OptionItem(3, Messages.getString("General.diagonal"));
				
			default:
				return new OptionItem(1, Messages.getString("General.vertical"));
		}
	}
	
	public boolean isSliderHasSteps() {
		return sliderHasSteps;
	}
	
	public void setSliderIsIntegerValue(boolean isValue) {
		this.sliderIsIntegerValue = isValue;
	}
	
	public boolean isSliderIsIntegerValue() {
		return sliderIsIntegerValue;
	}
	
	public void setSliderUseFixedTicks(boolean useFixedTicks) {
		this.sliderUseFixedTicks = useFixedTicks;
	}
	
	public boolean isSliderUseFixedTicks() {
		return sliderUseFixedTicks;
	}
	
	public void setSliderControlColor(Color newSliderColor) {
		this.sliderControlColor = newSliderColor;
	}
	
	public Color getSliderControlColor() {
		return sliderControlColor;
	}
	
	public void setSliderControlType(int newSliderControltype) {
		this.sliderControlType = newSliderControltype;
	}
	
	public int getSliderControlType() {
		return sliderControlType;
	}
		
	/**
	 * Unknown control types show as none with value 0.
	 */
	public OptionItem getSliderControlTypeOption() {

		switch (sliderControlType) {
		case 0:				
			return new OptionItem(0, Messages.getString("General.none"));
			
		case 1:				
			return new OptionItem(1, Messages.getString("General.circle"));
			
		case 2:		
			return new OptionItem(2, Messages.getString("General.rectangle"));
			
		case 3:	
			return new OptionItem(3, Messages.getString("General.image"));
		
		default:
			return new OptionItem(0, Messages.getString("General.none"));
		}
	}

	/**
	 * Only 4, 5 and 6 are named; other values show as centered with value 5.
	 */
	public OptionItem getTextAlignmentOption() {

		switch (textAlignment) {
			case 4:
				return new OptionItem(4, Messages.getString("TextAlignment.left"));
				
			case 5:				
				return new OptionItem(5, Messages.getString("TextAlignment.center"));
			
			case 6:				
				return new OptionItem(6, Messages.getString("TextAlignment.right"));
				
			default:
				return new OptionItem(5, Messages.getString("TextAlignment.center"));
		}
	}

	public int getTextOffset() {
		return textOffset;
	}

	public void setTextOffset(int textOffset) {
		this.textOffset = textOffset;
	}

	public int getHorizontalTextOffset() {
		return horizontalTextOffset;
	}

	public void setHorizontalTextOffset(int horizontalTextOffset) {
		this.horizontalTextOffset = horizontalTextOffset;
	}

	public void setTextLineSpacing(int value) {
		this.textLineSpacing = value;
	}

	/**
	 * The int field is widened to double on return.
	 */
	public double getTextLineSpacing() {	
		return textLineSpacing;
	}
	
	/**
	 * Only the events list is searched; primary actions and connectors never count here.
	 */
	public boolean hasSpecialEvent() {
		Iterator<BaseAction> eventIter = events.iterator();
		while (eventIter.hasNext()) {
			BaseAction event = eventIter.next();
			
			if (event instanceof AutoUpdaterEvent || event instanceof ObsSourceToIcon || event instanceof TouchSpecialEvent || event instanceof SpecialActionEvent) {
				return true;
			}
		}
				
		return false;
	}

	/**
	 * Matches the connector subtitle, the same id toFullJson() writes, ignoring case.
	 */
	public boolean hasConnector(String connectorId) {
		for (BaseAction b : connectors) {
			String subtitle = b.getSubtitle();
			
			if (subtitle.equalsIgnoreCase(connectorId)) {
				return true;
			}
		}
		
		return false;
	}
	
	public void setNeedsReset(boolean newValue) {
		needsReset = newValue;
	}

	/**
	 * Calls dispose() on actions and events but keeps the disposed objects in their lists;
	 * connectors and hold actions are not touched.
	 */
	public void refreshActions() {
		for (BaseAction b : actions) {
			b.dispose();
		}
		
		for (BaseAction b : events) {
			b.dispose();
		}
	}
	
	/**
	 * Tries primary actions first and stops at the first list for which WindowUtil reports a
	 * change.
	 */
	public boolean applyProfile(StateEntry profile) {
		if (WindowUtil.applyProfile(actions, profile)) {
			return true;
		}
		
		if (WindowUtil.applyProfile(events, profile)) {
			return true;
		}
		
		return false;
	}
	
	public void setIaStyle(javafx.scene.paint.Color backgroundColor, ArrayList<ImageAdjustment> adjustedColors) {

		// The JavaFX color is converted for storage; the passed list's items are then copied into
		// this model's own list.
		iaBackgroundColor = ColorUtil.fromFx(backgroundColor);
		
		iaEntries.clear();
		iaEntries.addAll(adjustedColors);
	}
	
	public ArrayList<ImageAdjustment> getIaEntries() {
		// Live list; toJson(), copy() and renderIcon() see any changes made through it.
		return iaEntries;
	}
	
	public void addIaEntry(ImageAdjustment ia) {
		iaEntries.add(ia);
	}

	/**
	 * iaBackgroundColor is kept; only the entries and the rendered "ia_" file go away.
	 */
	public void deleteIaImage() {
		iaEntries.clear();
		// and delete the stored ia_ image
		
		File f = new File(AppPaths.getIconFolder() + File.separator + "ia_" + this.imageName);
		if (f.exists()) {
			f.delete();
		}
	}

	public void renderIcon(RenderCallback c) {
		// The main image is loaded from its file URI; adjustments are applied in list order to a
		// writable copy, each also given the unmodified original.
		Image newImage = new Image((new File(this.getImagePath())).toURI().toString());

		int width = (int) newImage.getWidth();
		int height = (int) newImage.getHeight();

		new WritableImage(width, height);
		WritableImage mutableImage = ImageUtil.toWritableImage(newImage);

		for (ImageAdjustment entry : iaEntries) {
			entry.apply(mutableImage, newImage);
		}

		// render image to save it
		Platform.runLater(() -> {

			// Runs later on the JavaFX application thread, which snapshots require, so
			// renderIcon() returns before the file exists; imageName is read only when this block
			// runs.
			ImageView image = new ImageView();
			image.setImage(mutableImage);

			SnapshotParameters snapParam = new SnapshotParameters();
			snapParam.setFill(javafx.scene.paint.Color.web("transparent"));
			WritableImage outImg = image.snapshot(snapParam, null);

			try {
				// Always written as PNG under "ia_" plus imageName whatever the source format, so
				// "a.jpg" yields "ia_a.jpg" holding PNG data.
				File imageFile = new File(AppPaths.getIconFolder() + File.separator + "ia_" + this.imageName);
				ImageIO.write(SwingFXUtils.fromFXImage(outImg, null), "png", imageFile);
			} catch (IOException ioe) {
				Logger.getInstance().logError("Icon Editor", "Could not save the edits on the image. Please restart Deckline fully and try again.");
			}

			// The callback also runs after a failed write, once the error has been logged.
			if (c != null) {
				c.onComplete();
			}
		});
	}
	
	public void uploadIaImage(int btnX, int btnY, String pageTitle) {
		// Uploads the rendered "ia_" copy, not the main image, and only when renderIcon() has
		// already written it.
		String iaImageName = "ia_" + imageName;
		String imagePath = AppPaths.getIconFolder() + File.separator + iaImageName;

		File originalImage = new File(imagePath);
		if (originalImage.exists()) {
			LicenseManager.getInstance().uploadImage(ImageTargets.ICON, iaImageName, originalImage, btnX, btnY,  pageTitle);
		}
	}

	public void applyStyleSettings(StylePreset style) {
		// Color(int) drops alpha, giving opaque colors; transparency is the inverse of the
		// preset's visibility flag. Slider settings, spans and image names are kept.
		this.backgroundColor = new Color(style.getStyle().getBackgroundColor());

		this.backgroundEndColor = new Color(style.getStyle().getBackgroundEndColor());
		this.backgroundTransparent = !style.getStyle().isBackgroundVisible();
		this.roundedCorners = style.getStyle().isRoundedCorners();

		this.textAlignment = style.getStyle().getTextAlignment();
		this.textPosition = style.getStyle().getTextPosition();

		this.fontName = style.getStyle().getFontName();

		// Offsets are narrowed to int before they are stored.
		int offsetY = (int) style.getStyle().getTextOffsetY();
		this.textOffset = offsetY;

		int offsetX = (int) style.getStyle().getTextOffsetX();
		this.horizontalTextOffset = offsetX;

		this.textColor = new Color(style.getStyle().getTextColor());
		this.textSize = style.getStyle().getTextSize();
	}

	public ArrayList<File> getImageFiles() {
		ArrayList<File> output = new ArrayList<File>();
		
		// With an empty imageName the path is the icon folder itself, which the isDirectory()
		// check skips; the same holds for the "ia_" file below.
		File imageFile = new File(AppPaths.getIconFolder() + File.separator + this.imageName);
		if (imageFile.isDirectory() == false && imageFile.exists()) {
			output.add(imageFile);
		}
		File editedFile = new File(AppPaths.getIconFolder() + File.separator + "ia_" + this.imageName);
		if (editedFile.isDirectory() == false && editedFile.exists()) {
			output.add(editedFile);
		}
		
		// Action and event images are gathered by AlertDialogs.collectImageFiles(); the hold value
		// action and connectors are not included.
		AlertDialogs.collectImageFiles(output, actions);
		AlertDialogs.collectImageFiles(output, events);
		
		return output;		
	}
}
