/*
 * Models one plugin-defined action or connector. It is built from a plugin's JSON description by
 * parse, saved and restored through toJsonObject and fromJson, and run either as a command line or
 * by posting a PluginAction2 event on EventBus2. The values list holds the user's current entries,
 * keyed by field id. dataItems holds the field definitions that supply choices, limits and number
 * rules for those entries. The pane builders split a format template into plain text and {$id$}
 * placeholders, and add one styled JavaFX control per placeholder that matches a value. The
 * constructor registers the instance on EventBus2 and onRefresh unregisters it, so the @Subscribe
 * handlers react only while it is registered.
 */
package app.plugin;

import app.core.connection.LicenseManager;
import app.core.dialogs.AlertDialogs;
import app.core.log.Logger;
import app.core.model3.StringStore;
import app.core.state.State;
import app.core.state.StateManager;
import app.core.state.event.ChoiceListUpdateEvent;
import app.core.tagedit.ButtonTextField;
import app.core.tagedit.InsertTextField;
import app.core.tagedit.PickerTextField;
import app.core.tagedit.TagEditor;
import app.core.text.AppPaths;
import app.core.action.BaseAction;
import app.core.utilities.Pref;
import app.events2.ColorUtil;
import app.events2.EventBus2;
import app.events2.Locales;
import app.events2.LocalizedJson;
import app.events2.StreamLogger;
import app.events2.SystemUtils;
import app.events2.VariableResolver;
import app.events2.WindowUtil;
import app.frames.Messages;
import app.plugin.event.DataChangeEvent;

import com.google.common.eventbus.Subscribe;

import java.awt.Color;
import java.io.File;
import java.io.IOException;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.ParsePosition;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Locale;

import javafx.application.Platform;
import javafx.geometry.Insets;
import javafx.scene.Node;
import javafx.scene.control.ColorPicker;
import javafx.scene.control.ComboBox;
import javafx.scene.control.Label;
import javafx.scene.control.TextField;
import javafx.scene.control.TextFormatter;
import javafx.scene.input.ContextMenuEvent;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Pane;
import javafx.scene.layout.StackPane;
import javafx.scene.layout.VBox;
import javafx.util.converter.LongStringConverter;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The int field type selects behaviour throughout the class: parse assigns 1 for "execute", 2 for
 * "communicate" and 3 for a connector that has no type key. A new instance keeps 0, which execute
 * ignores and isActionType still treats as an action.
 */
public class PluginAction extends BaseAction{

	private String actionId;
	/**
	 * Read once at construction. OnDataChange compares incoming event categories against it.
	 */
	String defaultCategory = AppPaths.getDefaultCategory();
	private String pluginId;
	private String name;
	private String description;
	private String prefix;
	private String command;
	/**
	 * Template with {$id$} placeholders. The connector pane, the single-line fallback of
	 * buildLines and isEdit all read it.
	 */
	private String format;
	private String formatOnHold;
	/**
	 * Holds line templates joined by the "-=TPBreak=-" marker. parseLines builds it and buildLines
	 * splits it; fromJson can also set it directly from "kfm".
	 */
	private String formatLines;
	/**
	 * 1 runs a command line, 2 posts a communicate event, 3 marks a connector that reacts to size
	 * changes instead of execute.
	 */
	private int type;
	/**
	 * 0 is the default; parse sets 1 for AppleScript and 2 for Bash. Only the macOS branch of
	 * execute reads it.
	 */
	private int executionType;
	private boolean inline;
	/**
	 * Field definitions. findData, buildChoice and OnDataChange look entries up by
	 * case-insensitive id.
	 */
	private ArrayList<PluginField> dataItems;
	/**
	 * Current user values, at most one per id when added through addValue, which overwrites by
	 * case-insensitive id match. The command text, the subtitle key and every pane read this list.
	 */
	ArrayList<PluginValue> values;
	private boolean staticAction;
	private boolean holdFunctionality;
	/**
	 * -1 means no suggestion. Otherwise it becomes a CSS pref width on the first element of a
	 * line.
	 */
	private int labelWidth;
	/**
	 * -1 means no indentation. buildLabel turns -1 into 0 and indents only the first label of a
	 * line.
	 */
	private int lineIndentation;

	private Color color;
	private Color onHoldColor;
	/**
	 * Only meaningful for connectors (type 3). toJsonObject writes it and fromJson restores or
	 * fetches it only for that type.
	 */
	private String connectorData;
	/**
	 * Filled by buildChoice and cleared at the start of each pane build, so it only holds the
	 * combo boxes of the latest pane.
	 */
	ArrayList<ComboBox<String>> comboBoxes;

	/**
	 * JSON array text with per-language line definitions. Each setter call re-parses it through
	 * loadLines.
	 */
	private String actionLines;
	private String onHoldLines;
	/**
	 * -1 until parse finds the referenced subcategory and takes an index from plugin.allocateId.
	 */
	private int subCategoryIndex;
	private String subCategoryName;

	/**
	 * Sets defaults a freshly parsed or restored action relies on. Empty lists avoid null checks
	 * in the loops, and -1 marks layout hints as absent.
	 */
	public PluginAction() {
		this.staticAction = false;
		this.executionType = 0;
		this.inline = false;
		this.holdFunctionality = false;
		this.values = new ArrayList();
		this.dataItems = new ArrayList();
		
		this.labelWidth = -1;
		this.lineIndentation = -1;

		this.color = ColorUtil.DEFAULT_COLOR;
		this.onHoldColor = ColorUtil.DEFAULT_ACCENT_COLOR;
		connectorData = "";
		comboBoxes = new ArrayList();
		actionLines = "";
		onHoldLines = "";
		
		subCategoryIndex = -1;
		subCategoryName = "";
		
		// Registration lets the Guava @Subscribe methods below receive choice list and data change
		// events from now on.
		EventBus2.getInstance().register(this);
	}

	@Override
	public final void onRefresh() {
		// Detaches this instance from the bus so an instance being discarded stops reacting to
		// events.
		EventBus2.getInstance().unregister(this);
	}

	@Override
	public final JSONObject toJsonObject() {
		JSONObject obj = new JSONObject();
		obj.put("KEY_TYPE", "PLUGIN_ACTION");
		obj.put("kIEn", this.isEnabled());
		obj.put("kID", this.actionId);
		obj.put("kPID", this.pluginId);
		obj.put("kName", this.name);
		obj.put("kDesc", this.description);
		// Connector data is only written for connectors; fromJson reads "ksci" under the same type
		// check.
		if (this.type == 3) {
			obj.put("ksci", this.connectorData);
		}

		obj.put("kPrefix", this.prefix);
		obj.put("kCmd", this.command);
		obj.put("kFormat", this.format);
		obj.put("kFormatOH", this.formatOnHold);
		obj.put("kInline", this.inline?"true":"false");
		obj.put("kStatic", this.staticAction?"true":"false");
		obj.put("kHHF",this.holdFunctionality?"true":"false");
		obj.put("kET", this.executionType);
		obj.put("kPlugType", this.type);
		
		
		JSONArray dataArray = new JSONArray();
		// Null field entries are dropped so a partly failed parse does not put nulls into the
		// saved array.
		for(PluginField item : this.dataItems) {
			if (item != null) {
				dataArray.put(item.toJson());
			}
		}
		obj.put("kData", dataArray);
		
		JSONArray valueArray = new JSONArray();
		for (PluginValue item2 : this.values) {
			valueArray.put(item2.toJson());
		}
		
		
		obj.put("kVals", valueArray);
		// Colors are saved as packed ARGB ints; fromJson rebuilds them with hasAlpha true, so
		// transparency survives the round trip.
		obj.put("kcL", this.color.getRGB());
		obj.put("kcD", this.onHoldColor.getRGB());
		obj.put("kmald",actionLines);
		obj.put("kmold",onHoldLines);
		obj.put("kpip",subCategoryName);
		return obj;
	}

	@Override
	public final void fromJson(String kStuff) {
		JSONObject object = new JSONObject(kStuff);
		if (object.has("kID")) {
			this.actionId = object.getString("kID");
		}

		
		if (object.has("kIEn")) {
			// An "kIEn" value that is not a boolean falls back to enabled.
			this.setEnabled(object.optBoolean("kIEn",true));
		}
		if (object.has("kPID")) {
			this.pluginId = object.getString("kPID");
		}

		if (object.has("kName")) {
			this.name = Locales.getLocalized(object, "kName");
		}

		if (object.has("kDesc")) {
			this.description = Locales.getLocalized(object, "kDesc");
		}

		if (object.has("kPrefix")) {
			this.prefix = object.getString("kPrefix");
		}
		
		if (object.has("kpip")) {
			this.subCategoryName = object.getString("kpip");
		}
		
		if (object.has("kCmd")) {
			this.command = object.getString("kCmd");
		}

		if (object.has("kFormat")) {
			this.format = Locales.getLocalized(object,"kFormat");
		}
		
		if (object.has("kfm")) {
			this.formatLines = Locales.getLocalized(object,"kfm");
		}

		if (object.has("kFormatOH")) {
			this.formatOnHold = Locales.getLocalized(object,"kFormatOH");
		}

		if (object.has("kInline")) {
			// Flags are stored as strings by toJsonObject; any text other than "true" (ignoring
			// case) reads as false.
			this.inline = object.getString("kInline").equalsIgnoreCase("true");
		}

		if (object.has("kStatic")) {
			this.staticAction = object.getString("kStatic").equalsIgnoreCase("true");
		}

		if (object.has("kHHF")) {
			this.holdFunctionality = object.getString("kHHF").equalsIgnoreCase("true");
		}

		if (object.has("kPlugType")) {
			this.type = object.getInt("kPlugType");
		}

		if (object.has("kET")) {
			this.executionType = object.getInt("kET");
		}
		
		if (object.has("ksLI")) {
			this.lineIndentation = object.getInt("ksLI");
		}

		if (object.has("ksLILW")) {
			this.labelWidth = object.getInt("ksLILW");
		}
		
		

		// Each entry goes through PluginField.parse. Entries it cannot turn into a field are
		// logged with the action name and skipped, so the remaining ones still load.
		if (object.has("kData")) {
			JSONArray dataArray = object.getJSONArray("kData");

			for(int i = 0; i < dataArray.length(); ++i) {
				JSONObject itemJson = dataArray.getJSONObject(i);
				if(itemJson != null) {
					PluginField item = PluginField.parse(itemJson);
					if(item != null) {
						this.dataItems.add(item);
					}else {
						Logger.getInstance().logWarningUnfiltered("Actions", "Plugin Action data created is null: " + this.name+" -> "+ itemJson.toString());
					}	
				}else {
					Logger.getInstance().logWarningUnfiltered("Actions", "Plugin Action data json is null: " + this.name);
				}
			}
		}

		if (object.has("kVals")) {
			JSONArray array = object.getJSONArray("kVals");
			for (int i1 = 0; i1 < array.length(); ++i1) {
				PluginValue item = PluginValue.parse(array.getJSONObject(i1));
				this.values.add(item);
			}
		}

		if (object.has("kcL")) {
			int kcL = object.getInt("kcL");
			this.color = new Color(kcL,true);
		}

		if (object.has("kcD")) {
			int kcD = object.getInt("kcD");
			this.onHoldColor = new Color(kcD,true);
		}
		
		// Must run after kVals is restored, because getSubtitle builds its key from the values. A
		// saved non-blank connector string is pushed to PluginManager under that key; otherwise
		// the string is fetched back from PluginManager.
		if(this.type == 3) {
			this.connectorData = object.optString("ksci");
			if(! this.connectorData.isBlank()) {
				PluginManager.getInstance().setConnectorData(this.pluginId, this.connectorData, this.getSubtitle());
			}else {
				this.connectorData = PluginManager.getInstance().getConnectorData(this.pluginId, this.getSubtitle());
			}
		}
		
		
		// Runs last so that, when line definitions exist, loadLines rebuilds formatLines and the
		// layout hints and overrides any "kfm" text read above. With empty strings loadLines does
		// nothing and the earlier values stay.
		this.setActionLines(object.optString("kmald",""));
		this.setOnHoldLines(object.optString("kmold",""));
		
	}
	
	@Override
	public final String toJsonString() {
		return this.toJsonObject().toString();
	}

	@Override
	public final void onAttach() {
		if (this.type == 2 && this.holdFunctionality) {
			Logger.getInstance().logInfo("Plugin Instance", "Down event for " + this.pluginId);
			PluginAction2 event = new PluginAction2();
			event.markDown();
			event.setPluginId(this.pluginId);
			event.setActionId(this.actionId);
			event.setData(this.values);
			EventBus2.getInstance().post(event);
		}

	}

	@Override
	public final void onDetach() {
		if (this.type == 2 && this.holdFunctionality) {
			Logger.getInstance().logInfo("Plugin Instance", "Up event for " + this.pluginId);
			PluginAction2 event = new PluginAction2();
			event.markUp();
			event.setPluginId(this.pluginId);
			event.setActionId(this.actionId);
			event.setData(this.values);
			EventBus2.getInstance().post(event);
		}

	}

	@Override
	public final boolean isOnHoldReady() {
		return this.holdFunctionality;
	}

	/**
	 * True for every type except 3, including the unset 0.
	 */
	public final boolean isActionType() {
		return this.type != 3;
	}

	public final boolean isConnectorType() {
		return this.type == 3;
	}

	@Override
	public final void execute(StringStore store) {
		if (!LicenseManager.getInstance().isPro()) {
			Logger.getInstance().logError("Plugin Instance", "Could not run the plugin action with the free base version of Touch Portal. To be able to use the plugins you need the Pro Upgrade.");
		} else if (this.type == 3) {
			Logger.getInstance().logError("Plugin Instance", "Connectors should not be used as an action");
		} else {
			String cmd;
			switch(this.type) {
			case 1:
				if (this.command != null && !this.command.isEmpty()) {
					// Each {$id$} placeholder is replaced with its value after
					// VariableResolver.resolve. Example: command "run {$vol$}" with vol resolving
					// to "5" gives "run 5". The replace is an exact, case-sensitive text match.
					String command = this.command;
					if (this.values != null) {
						Iterator iterator = this.values.iterator();

						while(iterator.hasNext()) {
							PluginValue value = (PluginValue)iterator.next();
							String resolved = VariableResolver.resolve((String)value.getValue(), store);
							command = command.replace("{$" + value.getId() + "$}", resolved);
						}
					}

					// Replaced after the placeholders, so a value that contains this token is also
					// expanded. The folder path always ends with the platform separator.
					command = command.replace("%TP_PLUGIN_FOLDER%", AppPaths.getPluginFolder() + File.separator);

					try {
						Logger.getInstance().logInfo("Plugin Instance", "Executing: " + command);
						Process proc;
						// Runtime.exec(String) splits the command on whitespace into program and
						// arguments. Both output streams are handed to StreamLogger threads, which
						// log the output as it arrives.
						if (SystemUtils.isWindows()) {
							Runtime rt = Runtime.getRuntime();
							proc = rt.exec(command);
							cmd = "Plugin Instance";
							new StreamLogger(proc.getErrorStream(), "ERROR", cmd).start();
							new StreamLogger(proc.getInputStream(), "LOG  ", cmd).start();
						}

						// On macOS executionType chooses the runner: 1 runs the text as
						// AppleScript, 2 passes it to /bin/bash as one argument, and anything else
						// hands it to /usr/bin/open. The trimmed command is passed whole and is
						// not split into separate arguments.
						if (SystemUtils.isMac()) {
							String tag;
							tag = "Plugin Instance";
							String cmd0;
							switch(this.executionType) {
							case 1:
								AlertDialogs.runAppleScript(command.trim());
								return;
							case 2:
								cmd0 = command;
								String[] bashCommand = new String[]{"/bin/bash", cmd0.trim()};
								proc = Runtime.getRuntime().exec(bashCommand, (String[])null);
								new StreamLogger(proc.getErrorStream(), "ERROR", tag).start();
								new StreamLogger(proc.getInputStream(), "LOG  ", tag).start();
								return;
							default:
								cmd0 = command;
								String[] openCommand = new String[]{"/usr/bin/open", cmd0.trim()};
								proc = Runtime.getRuntime().exec(openCommand, (String[])null);
								new StreamLogger(proc.getErrorStream(), "ERROR", tag).start();
								new StreamLogger(proc.getInputStream(), "LOG  ", tag).start();
							}
						}

						// Reached after the Windows branch. On a platform that is neither Windows
						// nor macOS no process is started and nothing is logged.
						return;
					} catch (IOException e) {
						cmd = "Plugin Instance";
						Logger.getInstance().logError(cmd, "Trying to execute an command line action but fails: " + command);
					}
				} else {
					Logger.getInstance().logError("Plugin Instance", "Trying to execute an command line action but no cmd value is given.");
				}
				break;
			case 2:
				// For communicate actions the event carries ids plus the values filled in against
				// the store; EventBus2 subscribers forward it to the plugin.
				Logger.getInstance().logInfo("Plugin Instance", "Preparing plugin data for " + this.pluginId);
				PluginAction2 event = new PluginAction2();
				event.setPluginId(this.pluginId);
				event.setActionId(this.actionId);
				event.fillData(this.values, store);
				EventBus2.getInstance().post(event);
				break;
			default:
			}
		}
	}

	@Override
	public final void onSizeChanged(double size) {
		if (this.type == 3) {
			PluginAction2 event = new PluginAction2();
			event.markConnectorChange();
			event.setValue((int) size);
			event.setPluginId(this.pluginId);
			event.setActionId(this.actionId);
			event.setData(this.values);
			EventBus2.getInstance().post(event);
			
			StateManager.getInstance().updateState(this.getSubtitle(), (int) size);
		}else {
			Logger.getInstance().logError("Plugin Instance", "Actions should not be used as an connector");
		}
	}
	
	@Override
	public final String getSubtitle() {
		String id = "pc_"+this.pluginId+"_"+this.actionId;
		for(PluginValue value: this.values) {
			id += "|"+value.getId()+"="+value.getValue();
		}
		return id;
	}
	
	

	/**
	 * Builds an action from a plugin's JSON description and returns null on any required item
	 * missing. That covers name, id, a prefix for non-connectors below SDK 7, a valid type for
	 * non-connectors, or a JSONException. The passed colors become the theme and accent colors. A
	 * connector that does declare "type" gets type 1 or 2 rather than 3.
	 */
	public static PluginAction parse(LocalizedJson object, Plugin plugin, PluginCategory category, Color color, Color color2, boolean isConnector) {
		PluginAction action = new PluginAction();
		action.pluginId = plugin.getId();
		action.color = color;
		action.onHoldColor = color2;
		
		
		try {
			if (! object.has("name")) {
				Logger.getInstance().logError("Plugin System", "Missing Data: Action needs a name, \"name\":\"actionname\" ");
				return null;
			}

			String name = object.getLocalized("name");
			action.name = name;
			
			if (! object.has("id")) {
				Logger.getInstance().logError("Plugin System", "Missing Data: Action needs an id, \"id\":\"idtext\" ");
				return null;
			}

			String id = object.getString("id");
			action.actionId = id;
			
			
			

			if (object.has("description")) {
				String desc = object.getLocalized("description");
				action.description = desc;
			}

			if (object.has("prefix")) {
				String prefix = object.getString("prefix");
				action.prefix = prefix;
				
			}else if(! isConnector && plugin.getSdkVersion() < 7) {
				Logger.getInstance().logError("Plugin System", "Missing Data: Action needs an prefix, \"prefix\":\"prefix_text\" ");
				return null;
			}
			

			
			
			if (object.has("type")) {
				String type = object.getString("type");
				switch(type) {
				case "communicate":
					action.type = 2;
					break;
				case "execute":
					action.type = 1;
					break;
				default:
					Logger.getInstance().logError("Plugin System", "Incorrect Data: Action needs a valid type, \"type\":\"communicate\" or \"type\":\"execute\" ");
					return null;
				}
			} else if (! isConnector) {
				Logger.getInstance().logError("Plugin System", "Missing Data: Action needs a type, \"type\":\"communicate\" or \"type\":\"execute\" ");
				return null;
			} else {
				action.type = 3;
			}

			// An unknown executionType is logged but does not reject the action, and executionType
			// stays 0, which selects the open command on macOS.
			if (object.has("executionType")) {

				String et = object.getString("executionType");
				switch(et) {
				case "Bash":
					action.executionType = 2;
					break;
				case "AppleScript":
					action.executionType = 1;
					break;
				default:
					Logger.getInstance().logError("Plugin System", "Incorrect Data: If you use the execution type, specify an allowed type, \"executionType\":\"AppleScript\" or \"executionType\":\"Bash\" ");
				}
			}
			
			// From SDK 7 on, actions are always inline and any "tryInline" value is ignored.
			if(plugin.getSdkVersion() >= 7) {
				action.inline = true;
			}else if (object.has("tryInline")) {
				boolean i = object.getBoolean("tryInline");
				action.inline = i;
			}

			if (object.has("hasHoldFunctionality")) {
				boolean i = object.getBoolean("hasHoldFunctionality");
				action.holdFunctionality = i;
			}

			if (object.has("format")) {
				String val = object.getLocalized("format");
				action.format = val;
			}
			
			// Each array is stored as text through the setter, which parses it right away. A lines
			// object with neither key is only logged and the action is still returned.
			if (object.has("lines")) {
				JSONObject lineObject = object.getJSONObject("lines");
				if(lineObject != null) {
					int i = 0;
					if (lineObject.has("action")) {
						i++;
						JSONArray array = lineObject.getJSONArray("action");
						action.setActionLines(array.toString());	
						

					}
					if (lineObject.has("onhold")) {
						i++;
						JSONArray array = lineObject.getJSONArray("onhold");
						action.setOnHoldLines(array.toString());
						
					}
					if(i <= 0) {
						Logger.getInstance().logError("Plugin System", "Incorrect Data: lines object is empty. Cannot create action lines.");	
					}
				}else {
					Logger.getInstance().logError("Plugin System", "Incorrect Data: lines object found but lines object is null.");
				}
			}
			
			
			// formatOnHold is read only for hold-capable actions, and a blank localized result
			// leaves it unset; createTopPane then falls back to the line layout.
			if (action.holdFunctionality) {
				String l = object.getLocalized("formatOnHold");
				if (! l.isBlank()) {
					action.formatOnHold = l;
				}
			}

			// Every valid field also seeds a value with the same id and type, its initial value
			// taken from the field's display value. For an integer-only NumberField the display
			// value is truncated, so "3.7" becomes "3"; text that is not a number is kept as is.
			// addValue collapses duplicate ids into the first entry.
			if (object.has("data")) {
				JSONArray dataArray = object.getJSONArray("data");
				for(int i = 0; i < dataArray.length(); ++i) {
					
					
					JSONObject itemJson = dataArray.getJSONObject(i);
					
					if(itemJson != null) {

						PluginField item = PluginField.parse(itemJson);
						if(item != null) {
							if (action.dataItems != null && item != null) {
								action.dataItems.add(item);
							}

							PluginValue valuesetup = new PluginValue();
							valuesetup.setId(item.getId());
							valuesetup.setType(item.getType());
							if(item instanceof NumberField) {
								NumberField nField = (NumberField)item;
								if(! nField.isIntegerOnly()) {
									valuesetup.setValue((String)item.getDisplayValue());	
								}else {
									try {
										double num = Double.parseDouble(item.getDisplayValue());
										int in = (int)num;
										valuesetup.setValue(in+"");
									}catch(NumberFormatException er) {
										valuesetup.setValue((String)item.getDisplayValue());
									}
								}
							}else {
								valuesetup.setValue((String)item.getDisplayValue());	
							}
							action.addValue(valuesetup);
						}else {
							Logger.getInstance().logWarningUnfiltered("Actions", "PluginAction actiondata is null. from json: "+itemJson.toString());
						}
					}else {
						Logger.getInstance().logWarningUnfiltered("Actions", "PluginAction actiondata from jsonarray is null.");
					}
				}

			} else {
				// Without a data array the action takes no input; isEdit then reports false.
				action.staticAction = true;
			}

			
			if (object.has("execution_cmd")) {
				String executionCommand = object.getString("execution_cmd");
				action.command = executionCommand;
			}

			// A missing subCategoryId value turns into "Error", which is looked up like any other
			// id. The subcategory name is copied only when non-blank, while an index is taken from
			// the plugin for every subcategory that is found.
			if (object.has("subCategoryId")) {
				String id2 = object.optString("subCategoryId", "Error");
				SubCategory cat = category.findSubCategory(id2 );
				if (cat != null) {
					if(cat.getName() != null && ! cat.getName().isBlank()) {
						String scname = cat.getName();
						
							
							action.subCategoryName = scname;
							
							
							
					}
					{
						
						int idx = plugin.allocateId(cat.getId());
						action.subCategoryIndex = idx;
					}
				}
			}
			

			return action;

		} catch(JSONException e) {
			Logger.getInstance().logError("Plugin System", "Error in JSON structure: " + e.getLocalizedMessage());
			return null;
		}

	}

	public final String getActionLines() {
		return actionLines;
	}
	
	
	/**
	 * Setting the lines re-parses them at once, so formatLines and the layout hints follow the new
	 * text immediately.
	 */
	public final void setActionLines(String actionLines) {
		this.actionLines = actionLines;
		this.loadLines("action");
	}
	
	public final String getOnHoldLines() {
		return onHoldLines;
	}
	
	/**
	 * Parsed with type "onhold". parseLines reads hold-line suggestions but stores no layout
	 * values for them.
	 */
	public final void setOnHoldLines(String onHoldLines) {
		this.onHoldLines = onHoldLines;
		this.loadLines("onhold");
	}
	

	/**
	 * Collects every "lineFormat" in the entry's data array into one string, each prefixed with
	 * the break marker. Example: "A" and "B" give "-=TPBreak=-A-=TPBreak=-B", which buildLines
	 * splits into an empty first entry, "A" and "B". A missing "data" or "suggestions" key makes
	 * org.json throw before anything is stored, and loadLines catches and logs it. Returns false
	 * only for an empty data array.
	 */
	private boolean parseLines(String type, JSONObject object) {
		String formatLineStr = "";
		JSONArray dataarr = object.getJSONArray("data");
		if(dataarr != null && dataarr.length() > 0) {
			for(int i2 = 0; i2 < dataarr.length(); ++i2) {
				JSONObject actionObj = dataarr.getJSONObject(i2);
				
				if(actionObj != null && actionObj.has("lineFormat")) {
					formatLineStr += "-=TPBreak=-"+actionObj.getString("lineFormat");
				}
			}
			
			JSONObject suggs = object.getJSONObject("suggestions");
			if(type.equalsIgnoreCase("action")) {
				this.setFormatLines(formatLineStr);
				
				this.labelWidth = suggs.optInt("firstLineItemLabelWidth", -1);
				this.lineIndentation = suggs.optInt("lineIndentation", -1);
			}else if(type.equalsIgnoreCase("onhold")) {	
				suggs.optInt("firstLineItemLabelWidth", -1);
				suggs.optInt("lineIndentation", -1);
			}
			
			return true;
		}else {
			Logger.getInstance().logError("Plugin System", "Incorrect Data: lines -> action -> line object does not have any lines. Cannot create action lines.");	
			return false;
		}
	}
	/**
	 * Picks the stored lines text by type and parses the per-language entries in order. An entry
	 * for the current UI language is applied and, if it parses, ends the search. Entries marked
	 * "default" or with no language are applied without stopping, so a later language match
	 * overrides them. Example: with locale "de", [default, de] applies both and keeps "de", while
	 * [de, default] stops after "de".
	 */
	private void loadLines(String type) {
		String lines = this.actionLines;
		if(type.equalsIgnoreCase("onhold")) {
			lines = this.onHoldLines;
		}
		
		if(lines != null) {
			if(! lines.isBlank()) {
				
				try {
					JSONArray array = new JSONArray(lines);
					
					for(int i = 0; i < array.length(); i++) {
						JSONObject object = array.getJSONObject(i); 
						
						// "empty" stands for a missing language key and is treated the same as
						// "default" below.
						String lang = object.optString("language","empty");
						if(Messages.locale.getLanguage().equalsIgnoreCase(lang)) {
							if(parseLines(type,object)) {
								return;
							}
						}else {
							if(lang.equalsIgnoreCase("default") || lang.equalsIgnoreCase("empty")) {
								parseLines(type,object);
							}
						}
					}
					
				}catch(JSONException ex) {
					Logger.getInstance().logError("Plugin System", "Incorrect Data: lines -> "+type+" -> line object parsing failed. Cannot create action lines. ("+ex.getMessage()+")");	
				}
			}
		}
	}
	

	public final void setFormatOnHold(String formatOnHold) {
		this.formatOnHold = formatOnHold;
	}

	public final void setHoldFunctionality(boolean holdFunctionality) {
		this.holdFunctionality = holdFunctionality;
	}

	public final String getActionId() {
		return this.actionId;
	}

	public final void setActionId(String actionId) {
		this.actionId = actionId;
	}

	public final String getPluginId() {
		return pluginId;
	}
	
	public final void setPluginId(String pluginId) {
		this.pluginId = pluginId;
	}

	public final String getName() {
		return this.name;
	}

	public final void setName(String name) {
		this.name = name;
	}

	public final int getType3() {
		return type;
	}
	

	public final void setType(int type) {
		this.type = type;
	}

	public final boolean isInline() {
		return this.inline;
	}

	public final void setInline(boolean inline) {
		this.inline = true;
	}

	public final ArrayList<PluginField> getDataItems() {
		return dataItems;
	}

	/**
	 * Stores copies rebuilt through toJson and PluginField.parse, skipping nulls, so later edits
	 * here work on new objects and not on the caller's fields.
	 */
	public final void setDataItems(ArrayList<PluginField> variables) {
		ArrayList<PluginField> cloneList = new ArrayList();
		Iterator iterator = variables.iterator();

		while(iterator.hasNext()) {
			PluginField data = (PluginField)iterator.next();
			if(data != null) {
				PluginField clone = PluginField.parse(data.toJson());
				cloneList.add(clone);	
			}
		}

		this.dataItems = cloneList;
	}

	public final String getDescription() {
		return this.description;
	}

	public final ArrayList<PluginValue> getValues() {
		return values;
	}

	/**
	 * Copies each value through its JSON form, so editing this action's values does not reach the
	 * list that was passed in.
	 */
	public final void setValues(ArrayList<PluginValue> values) {
		ArrayList clone = new ArrayList<>();
		Iterator iterator = values.iterator();

		while(iterator.hasNext()) {
			PluginValue value1 = (PluginValue)iterator.next();
			PluginValue value2 = PluginValue.parse(value1.toJson());
			clone.add(value2);
		}
		this.values = clone;
	}

	public final void setDescription(String description) {
		this.description = description;
	}

	public final boolean isStaticAction() {
		return staticAction;
	}

	public final void setStatic(boolean staticAction) {
		this.staticAction = false;
	}

	public final String getPrefix() {
		return this.prefix;
	}

	public final void setPrefix(String prefix) {
		this.prefix = prefix;
	}

	public final String getCommand() {
		return command;
	}

	public final void setCommand(String command) {
		this.command = command;
	}

	public final Color getColor() {
		return color;
	}

	public final void setColor(Color color) {
		this.color = color;
	}

	public final Color getOnHoldColor() {
		return this.onHoldColor;
	}

	public final void setOnHoldColor(Color onHoldColor) {
		this.onHoldColor = onHoldColor;
	}

	public final String getFormat() {
		return this.format;
	}

	public final String getFormatOnHold() {
		return formatOnHold;
	}

	public final void setFormat(String format) {
		this.format = format;
	}

	public final void setFormatLines(String formatLines) {
		this.formatLines = formatLines;
	}

	public final String getFormatLines() {
		return formatLines;
	}

	public final int getExecutionType() {
		return executionType;
	}

	public final void setExecutionType(int executionType) {
		this.executionType = executionType;
	}

	public final int getLabelWidth(){
		return this.labelWidth;
	}
	
	public final int getLineIndentation() {
		return this.lineIndentation;
	}

	@Override
	public final String getLegacyName() {
		String vals = "";
		if (this.values != null) {
			Iterator iterator = this.values.iterator();

			while(true) {
				while(iterator.hasNext()) {
					PluginValue value = (PluginValue)iterator.next();
					if (!value.getType().equalsIgnoreCase("text") && !value.getType().equalsIgnoreCase("number")) {
						vals += value.getId() + " -> " + value.getValue() + " | ";
					} else {
						vals += value.getId() + " -> " + VariableResolver.resolve((String)value.getValue(), (StringStore)null) + " | ";
					}
				}

				return "[" + this.name + "] " + vals;
			}
		} else {
			return "[" + this.name + "] " + vals;
		}
	}

	@Override
	public final String getDisplayName() {
		// Uses the prefix when present and a generic label otherwise.
		return this.prefix != null && !this.prefix.isEmpty() ? this.prefix : "Plugin action";
	}

	@Override
	public final String getRawName() {
		return this.name;
	}

	@Override
	public final Color getThemeColor() {
		return this.color;
	}

	@Override
	public final Color getAccentColor() {
		return this.onHoldColor;
	}

	@Override
	public final boolean isEdit() {
		return !this.inline && !this.staticAction && this.values.size() > 0 && (this.format == null || this.format.trim().isEmpty());
	}

	/**
	 * Matches ids ignoring case. An existing entry keeps its id and type and takes only the new
	 * value; otherwise the new object is appended. Example: adding "VOL"=7 when "vol"=5 exists
	 * leaves one entry "vol"=7.
	 */
	private void addValue(PluginValue value) {
		boolean add = false;
		Iterator iterator = this.values.iterator();

		PluginValue value2;
		while(iterator.hasNext()) {
			value2 = (PluginValue)iterator.next();
			if (((PluginValue)value2).getId().equalsIgnoreCase(value.getId())) {
				((PluginValue)value2).setValue(value.getValue());
				add = true;
				break;
			}
		}

		if(! add) {
			value2 = value;
			this.values.add((PluginValue) value2);
		}

	}

	/**
	 * Reads the current entry from the field's control, and the control's class must match the
	 * declared type, for example a ComboBox for "choice" and a TagEditor for "text". Colors are
	 * converted to the stored string format. For a type outside the seven listed, no value is read
	 * before addValue.
	 */
	public final void setValueFromField(FieldInput field) {
		String id = field.getId();
		String type = field.getType();
		PluginValue value = new PluginValue();
		value.setId(id);
		value.setType(type);
		String fieldType = type;
		String value2;
		// Dispatches on the type string's hashCode, and each case confirms the match with equals
		// before reading the control.
		switch(fieldType.hashCode()) {
		case -1361224287:
			if (fieldType.equals("choice")) {
				value2 = (String)((ComboBox)field.getControl()).getValue();
				value.setValue(value2);
			}
			break;
		case -1268966290:
			if (fieldType.equals("folder")) {
				value2 = ((ButtonTextField)field.getControl()).getTextField().getText();
				value.setValue(value2);
			}
			break;
		case -1034364087:
			if (fieldType.equals("number")) {
				value2 = ((TextField)field.getControl()).getText();
				value.setValue(value2);
			}
			break;
		case -889473228:
			if (fieldType.equals("switch")) {
				value2 = (String)((ComboBox)field.getControl()).getValue();
				value.setValue(value2);
			}
			break;
		case 3143036:
			if (fieldType.equals("file")) {
				value2 = ((ButtonTextField)field.getControl()).getTextField().getText();
				value.setValue(value2);
			}
			break;
		case 3556653:
			if (fieldType.equals("text")) {
				value2 = ((TagEditor)field.getControl()).getText();
				value.setValue(value2);
			}
			break;
		case 94842723:
			if (fieldType.equals("color")) {
				value2 = ColorUtil.toStoredFormat(ColorUtil.fromFxColor((javafx.scene.paint.Color)((ColorPicker)field.getControl()).getValue()));
				value.setValue(value2);
			}
		}

		this.addValue(value);
	}

	/**
	 * Splits a format string into plain text parts and placeholder parts;
	 * a placeholder {$id$} is returned as "$id".
	 */
	private static ArrayList<String> splitTemplate(String text) {
		ArrayList<String> list = new ArrayList();
		int index = text.indexOf("{$");

		while(true) {
			while(index >= 0) {
				String plain = text.substring(0, index).trim();
				text = text.substring(index);
				int end = text.indexOf("$}");
				if (!plain.isEmpty()) {
					list.add(plain);
				}

				if (end >= 0) {
					String toAdd = text.substring(1, end);
					text = text.substring(end + 2);
					list.add(toAdd);
				} else if (index == 0) {
					list.add(text.substring(0));
					break;
				}

				index = text.indexOf("{$");
				if (index == -1 && text.length() > 0) {
					list.add(text);
				}
			}

			if (list.isEmpty() && text.length() > 0) {
				list.add(text);
			}

			return list;
		}
	}

	@Override
	public final Pane createConnectorPane() {
		this.comboBoxes.clear();
		boolean hasTitle = this.description != null && !this.description.isEmpty();
		HBox hBox = new HBox();
		VBox vBox = new VBox();
		HBox hbox1 = new HBox(0.0D);
		vBox.getChildren().add(hbox1);
		boolean first = true;
		boolean last = false;
		ArrayList<String> list = splitTemplate(this.format);
		int id = 0;
		Iterator partIterator = list.iterator();

		while(partIterator.hasNext()) {
			String text = (String)partIterator.next();
			++id;
			// Marks the final part so its builder rounds the right-hand corners.
			if (id == list.size()) {
				last = true;
			}

			// Parts from splitTemplate that contain "$" are treated as placeholders, and the
			// leading "$" is dropped before matching ids.
			if (text.indexOf("$") != -1) {
				Iterator valueIterator = this.values.iterator();

				while(valueIterator.hasNext()) {
					PluginValue value = (PluginValue)valueIterator.next();
					String valueId = value.getId();
					if (valueId.equalsIgnoreCase(text.substring(1))) {
						String valueType = value.getType();

						switch(valueType.hashCode()) {
						case -1361224287:
							if (valueType.equals("choice")) {
								hbox1.getChildren().add(this.buildChoice(first, last, value, 2, 2, hasTitle));
							}
							break;
						case -1268966290:
							if (valueType.equals("folder")) {
								hbox1.getChildren().add(this.buildFolder(first, last, value, 2, 2, hasTitle));
							}
							break;
						case -1034364087:
							if (valueType.equals("number")) {
								hbox1.getChildren().add(this.buildNumber(first, last, value, 2, 2, hasTitle));
							}
							break;
						case -889473228:
							if (valueType.equals("switch")) {
								hbox1.getChildren().add(this.buildSwitchControl(first, last, value, 2, 2, hasTitle));
							}
							break;
						case 3143036:
							if (valueType.equals("file")) {
								hbox1.getChildren().add(this.buildFile(first, last, value, 2, 2, hasTitle));
							}
							break;
						case 3556653:
							if (valueType.equals("text")) {
								hbox1.getChildren().add(this.buildText(first, last, value, 2, 2, hasTitle));
							}
							break;
						case 94842723:
							if (valueType.equals("color")) {
								hbox1.getChildren().add(this.buildColor(first, last, value, 2, 2, hasTitle));
							}
						}
					}
				}
			} else {
				hbox1.getChildren().add(this.buildLabel(first, last, text, 2, 2, hasTitle));
			}

			// Only the first part gets left-hand rounding and the label width hint.
			first = false;
		}

		
		hBox.getChildren().add(vBox);
		return hBox;
	}

	@Override
	public final Pane createTopPane() {
		this.comboBoxes.clear();
		if (this.formatOnHold != null && !this.formatOnHold.trim().isEmpty()) {
			
			boolean hasTitle = this.description != null && !this.description.isEmpty();
			HBox hBox = new HBox();
			VBox vBox = new VBox();
			if (hasTitle) {
				String colString = ColorUtil.toHex(this.color);
				Label label = new Label(this.description);
				label.setStyle("-fx-background-color: " + colString + ";\t-fx-pref-height: 36px;-fx-background-radius: 10 10 0 0;-fx-padding: 0 10 0 10;" + "-fx-text-fill: #ffffff;");
				label.setWrapText(true);
				vBox.getChildren().add(label);
			}

			HBox hbox1 = new HBox(0.0D);
			vBox.getChildren().add(hbox1);
			boolean first = true;
			boolean last = false;
			ArrayList<String> list = splitTemplate(this.formatOnHold);
			int id = 0;
			Iterator partIterator = list.iterator();

			while(partIterator.hasNext()) {
				String text = (String)partIterator.next();
				++id;
				if (id == list.size()) {
					last = true;
				}

				if (text.indexOf("$") != -1) {
					Iterator valueIterator = this.values.iterator();

					while(valueIterator.hasNext()) {
						PluginValue value = (PluginValue)valueIterator.next();
						String valueId = value.getId();
						if (valueId.equalsIgnoreCase(text.substring(1))) {
							String valueType = value.getType();
							switch(valueType.hashCode()) {
							case -1361224287:
								if (valueType.equals("choice")) {
									hbox1.getChildren().add(this.buildChoice(first, last, value,0, 0, hasTitle));
								}
								break;
							case -1268966290:
								if (valueType.equals("folder")) {
									hbox1.getChildren().add(this.buildFolder(first, last, value,0, 0, hasTitle));
								}
								break;
							case -1034364087:
								if (valueType.equals("number")) {
									hbox1.getChildren().add(this.buildNumber(first, last, value,0, 0, hasTitle));
								}
								break;
							case -889473228:
								if (valueType.equals("switch")) {
									hbox1.getChildren().add(this.buildSwitchControl(first, last, value, 0,0, hasTitle));
								}
								break;
							case 3143036:
								if (valueType.equals("file")) {
									hbox1.getChildren().add(this.buildFile(first, last, value, 0,0, hasTitle));
								}
								break;
							case 3556653:
								if (valueType.equals("text")) {
									hbox1.getChildren().add(this.buildText(first, last, value, 0,0, hasTitle));
								}
								break;
							case 94842723:
								if (valueType.equals("color")) {
									hbox1.getChildren().add(this.buildColor(first, last, value,0,0, hasTitle));
								}
							}
						}
					}
				} else {
					hbox1.getChildren().add(this.buildLabel(first, last, text,0,0, hasTitle));
				}

				first = false;
			}

			hBox.getChildren().add(vBox);
			return hBox;
		} else {
			return this.buildLines(0,0,0,0,0);
		}
	}
	
	
	/**
	 * Falls back to the base pane, passing the same five arguments, when both format and
	 * formatLines are blank. Otherwise the second and third arguments become the top and bottom
	 * margins passed to every control builder. A title bar is added only when no action lines
	 * exist, and it zeroes the top margin.
	 */
	private HBox buildLines(int top, int first, int last, int onHold, int right) {
		this.comboBoxes.clear();
		
		
		
		
		if(WindowUtil.isBlank(format) && WindowUtil.isBlank(formatLines)) {
			return (HBox) super.buildPane(top, first, last, onHold, right);
		}
		boolean hasTitle = this.description != null && !this.description.isEmpty();
		HBox hBox = new HBox();
		VBox vBox = new VBox();
		if (hasTitle && (WindowUtil.isBlank(this.actionLines))) {
			String colString = ColorUtil.toHex(this.color);
			Label label = new Label(this.description);
			label.setStyle("-fx-background-color: " + colString + ";\t-fx-pref-height: 36px;-fx-background-radius: 10 10 0 0;-fx-padding: 0 10 0 10;" + "-fx-text-fill: #ffffff;");
			label.setWrapText(true);
			vBox.getChildren().add(label);
			
			first = 0;
		}

		String[] lines = null;
		// Without line templates the single format becomes the only line; otherwise each
		// break-separated segment becomes its own row, empty segments included.
		if(formatLines == null || formatLines.isBlank()) {
			lines = new String[] {
					this.format
			};
		}else {
			lines = formatLines.split("-=TPBreak=-");
		}
		
		for(int l = 0; l < lines.length;l++) {
			String line = lines[l];
			
			HBox hbox1 = new HBox(0.0D);
			vBox.getChildren().add(hbox1);
			// first2 and last2 track the position within the current line, so rounding and label
			// width restart on every row.
			boolean first2 = true;
			boolean last2 = false;
			
			ArrayList<String> list = splitTemplate(line);
			int id = 0;
			Iterator partIterator = list.iterator();

			while(partIterator.hasNext()) {
				String text = (String)partIterator.next();
				++id;
				if (id == list.size()) {
					last2 = true;
				}

				if (text.indexOf("$") != -1) {
					Iterator valueIterator = this.values.iterator();

					while(valueIterator.hasNext()) {
						PluginValue value = (PluginValue)valueIterator.next();
						String valueId = value.getId();
						if (valueId.equalsIgnoreCase(text.substring(1))) {
							String valueType = value.getType();

							switch(valueType.hashCode()) {
							case -1361224287:
								if (valueType.equals("choice")) {
									hbox1.getChildren().add(this.buildChoice(first2, last2, value, first, last, hasTitle));
								}
								break;
							case -1268966290:
								if (valueType.equals("folder")) {
									hbox1.getChildren().add(this.buildFolder(first2, last2, value, first, last, hasTitle));
								}
								break;
							case -1034364087:
								if (valueType.equals("number")) {
									hbox1.getChildren().add(this.buildNumber(first2, last2, value, first, last, hasTitle));
								}
								break;
							case -889473228:
								if (valueType.equals("switch")) {
									hbox1.getChildren().add(this.buildSwitchControl(first2, last2, value, first, last, hasTitle));
								}
								break;
							case 3143036:
								if (valueType.equals("file")) {
									hbox1.getChildren().add(this.buildFile(first2, last2, value, first, last, hasTitle));
								}
								break;
							case 3556653:
								if (valueType.equals("text")) {
									hbox1.getChildren().add(this.buildText(first2, last2, value, first, last, hasTitle));
								}
								break;
							case 94842723:
								if (valueType.equals("color")) {
									hbox1.getChildren().add(this.buildColor(first2, last2, value, first, last, hasTitle));
								}
							}
						}
					}
				} else {
					hbox1.getChildren().add(this.buildLabel(first2, last2, text, first, last, hasTitle));
				}

				first2 = false;
			}	
		}
		
		

		hBox.getChildren().add(vBox);
		return hBox;
	}
	
	
	

	/**
	 * The background-radius order is top-left, top-right, bottom-right, bottom-left. The first
	 * element rounds its left corners and the last its right ones, while a title suppresses the
	 * top corners so the row joins the title bar. Example: a single element with no title gets "10
	 * 10 10 10", and with a title "0 0 10 10".
	 */
	private Node buildSwitchControl(boolean first, boolean last, PluginValue value, int marginTop, int marginBot, boolean hasTitle) {
		String colString = ColorUtil.toHex(this.color);
		String colString2 = ColorUtil.toHex(this.onHoldColor);	
		int radius = 0;
		int radius2 = 0;
		int radius3 = 0;
		int radius4 = 0;
		if(first && !hasTitle) {
			radius = 10;
		}
		if(first) {
			radius2  = 10;
		}
		if(last && !hasTitle) {
			radius3 = 10;
		}
		if (last) {
			radius4  = 10;
		}
		
		StackPane cont = new StackPane();
		String itemStyle = "-fx-background-color: " + colString + ";" +
				"\t-fx-pref-height: 36px;" +
				"-fx-background-radius: "+radius+" "+radius3+" "+radius4+" "+radius2+";"+
								"-fx-padding: 0 10 0 10;" +
				"-fx-text-fill: #ffffff;";
		
		// The label width hint applies only to the element that starts a line.
		if(first && labelWidth != -1) {
			itemStyle += "-fx-pref-width: "+labelWidth+"px; ";
		}
		cont.setStyle( itemStyle );
		
		
		ComboBox<String> box = new ComboBox();
		box.setStyle("-fx-background-color: " + colString2 + ";" +
				"-fx-background-radius: 10 10 10 10;-fx-border-width: 0px;" +
				"-fx-text-fill: #ffffff;");
		 box.setCellFactory((p) -> {
            return new ColorListCell(colString2);
        });

		
		
		// The handler updates the value on selection. The stored value is shown even when it is
		// neither "On" nor "Off".
		box.setOnAction(new ComboBoxChangeHandler(this, value, box));
		box.setValue((String)value.getValue());
		box.getItems().add("On");
		box.getItems().add("Off");
		cont.getChildren().add(box);

		HBox.setMargin(cont, new Insets(marginTop,0,marginBot,0));
		return cont;
	}

	/**
	 * Finds the field definition for this value. Choices come from the live state with the field's
	 * id when one exists, otherwise from the ChoiceField's own list. The box gets the field id as
	 * its node id and is recorded in comboBoxes, which ChoiceListUpdater uses to refresh choices
	 * later.
	 */
	private StackPane buildChoice(boolean first, boolean last, PluginValue value, int marginTop, int marginBot, boolean hasTitle) {
		String valueName = value.getId();
		PluginField set = null;
		Iterator iterator = this.dataItems.iterator();

		while(iterator.hasNext()) {
			PluginField item = (PluginField)iterator.next();
			if (item.getId().equalsIgnoreCase(valueName)) {
				set = item;
				break;
			}
		}

		PluginField dataObj = set;
		String colString = ColorUtil.toHex(this.color);
		String colString2 = ColorUtil.toHex(this.onHoldColor);
		
		int radius = 0;
		int radius2 = 0;
		int radius3 = 0;
		int radius4 = 0;
		if(first && !hasTitle) {
			radius = 10;
		}
		if(first) {
			radius2  = 10;
		}
		if(last && !hasTitle) {
			radius3 = 10;
		}
		if (last) {
			radius4  = 10;
		}
		
		
		
		
		
		StackPane cont = new StackPane();
		String itemStyle = "-fx-background-color: " + colString + ";" +
				"\t-fx-pref-height: 36px;" +
				"-fx-background-radius: "+radius+" "+radius3+" "+radius4+" "+radius2+";"+
								"-fx-padding: 0 10 0 10;" +
				"-fx-text-fill: #ffffff;";
		
		if(first && labelWidth != -1) {
			itemStyle += "-fx-pref-width: "+labelWidth+"px; ";
		}
		
		cont.setStyle( itemStyle );
		
		
		ComboBox<String> box = new ComboBox();
		box.setStyle("-fx-background-color: " + colString2 + ";" +
				"-fx-background-radius: 10 10 10 10;-fx-border-width: 0px;" +
				"-fx-text-fill: #ffffff;");
		 box.setCellFactory((p) -> {
            return new SwatchListCell(colString2);
        });

		
		box.setOnAction(new ListChangeHandler(this, value, box));
		box.setValue((String)value.getValue());
		State state = null;

		// With no matching definition, dataObj is null and getId throws; the empty catch leaves
		// state null, so the box ends up with no items and only the warning below.
		try {
			state = StateManager.getInstance().getState(dataObj.getId());
		} catch(Exception e) {
		}

		if (state != null) {
			try {
				box.getItems().addAll(state.getValues());
			} catch(Exception e) {
			}
		} else if (dataObj != null) {
			// The definition is assumed to be a ChoiceField here, because choice values are
			// created from choice fields.
			box.getItems().addAll(((ChoiceField)dataObj).getValueChoices());
		}

		cont.getChildren().add(box);

		HBox.setMargin(cont, new Insets(marginTop,0,marginBot,0));

		if (dataObj != null) {
			box.setId(dataObj.getId());
		} else {
			Logger.getInstance().logWarningUnfiltered("Plugin System", "Cannot render plugin action properly, reference to data object is null");
		}

		this.comboBoxes.add(box);
		return cont;
	}

	/**
	 * Uses a TagEditor when the preference enables it, otherwise an InsertTextField. Both write
	 * edits straight into the value. For a NumberField, text below the minimum or above the
	 * maximum is replaced by that limit and an alert is shown. Text that does not parse as a
	 * number skips both checks and is stored unchanged.
	 */
	private StackPane buildText(boolean first, boolean last, PluginValue value, int marginTop, int marginBot, boolean hasTitle) {
		String colString = ColorUtil.toHex(this.color);
		String colString2 = ColorUtil.toHex(this.onHoldColor);
		int radius = 0;
		int radius2 = 0;
		int radius3 = 0;
		int radius4 = 0;
		if(first && !hasTitle) {
			radius = 10;
		}
		if(first) {
			radius2  = 10;
		}
		if(last && !hasTitle) {
			radius3 = 10;
		}
		if (last) {
			radius4  = 10;
		}
		
		StackPane cont = new StackPane();
		String itemStyle = "-fx-background-color: " + colString + ";" +
				"\t-fx-pref-height: 36px;" +
				"-fx-background-radius: "+radius+" "+radius3+" "+radius4+" "+radius2+";"+
								"-fx-padding: 0 10 0 10;" +
				"-fx-text-fill: #ffffff;";
		
		if(first && labelWidth != -1) {
			itemStyle += "-fx-pref-width: "+labelWidth+"px; ";
		}
		
		cont.setStyle( itemStyle );
		
		
		if(Pref.getInstance().isTagEditorEnabled()) {
			TagEditor editor = new TagEditor((text) ->{
				PluginField dataObject = this.findData(value);
				if(dataObject instanceof NumberField) {
					NumberField number = (NumberField)dataObject;
					if(number.hasMinValue()) {
						try{
							double val = Double.parseDouble(text);
							if(val < number.getMinValue()) {
								text = number.getMinValue()+"";

								AlertDialogs.showAlert("This data has a minimum value of "+number.getMinValue()+" and your value is lower. Please correct the value.");
							}
						}catch(Exception er) {
						}
					}
					if(number.hasMaxValue()) {
						try{
							double val = Double.parseDouble(text);
							if(val > number.getMaxValue()) {
								text = number.getMaxValue()+"";

								AlertDialogs.showAlert("This data has a maximum value of "+number.getMaxValue()+" and your value is higher. Please correct the value.");	
							}
						}catch(Exception er) {
						}
					}
				}
				
				value.setValue(text);
			});
			editor.applyColors(colString2,colString);
			editor.setText(((String)value.getValue()));
			cont.getChildren().add(editor);
		}else {
			InsertTextField field = new InsertTextField();
			field.setColors(colString2,colString);
			field.setText(((String)value.getValue()));
			field.getTextField().textProperty().addListener((observable, oldValue, newValue) -> {
				String old = (String)oldValue;
				String text = (String)newValue;
				// The comparison ignores case, so an edit that only changes letter case is not
				// stored.
				if(!old.equalsIgnoreCase(text)) {
					PluginField dataObject = this.findData(value);
					if(dataObject instanceof NumberField) {
						NumberField number = (NumberField)dataObject;
						if(number.hasMinValue()) {
							try{
								double val = Double.parseDouble(text);
								if(val < number.getMinValue()) {
									text = number.getMinValue()+"";
									AlertDialogs.showAlert("This data has a minimum value of "+number.getMinValue()+" and your value is lower. Please correct the value.");
								}
							}catch(Exception er) {
							}
						}
						if(number.hasMaxValue()) {
							try{
								double val = Double.parseDouble(text);
								if(val > number.getMaxValue()) {
									text = number.getMaxValue()+"";
									AlertDialogs.showAlert("This data has a maximum value of "+number.getMaxValue()+" and your value is higher. Please correct the value.");	
								}
							}catch(Exception er) {
							}
						}
						
					}
					value.setValue(text);
					field.resizeField();
				}
			});
			// Deferred so the field is sized after it has been laid out with its initial text.
			javafx.application.Platform.runLater(() ->{
				field.resizeField();
			});
			cont.getChildren().add(field);
		}

		
		
		
		PluginField dataObject = this.findData(value);
		if(dataObject != null && ( dataObject instanceof NumberField)) {
			if(((NumberField)dataObject).isIntegerOnly()) {
				String text = (String)value.getValue();
				if (! text.trim().isEmpty()) {
					Long.parseLong(text);
				}
			}else {
				DecimalFormat myFormatter = new DecimalFormat("#.0");
				DecimalFormatSymbols symbols = new DecimalFormatSymbols(Locale.getDefault());
				symbols.setDecimalSeparator('.');
				myFormatter.setDecimalFormatSymbols(symbols);
			}
		}
		HBox.setMargin(cont, new Insets(marginTop,0,marginBot,0));
		return cont;
	}

	/**
	 * Builds a plain TextField with its context menu suppressed. The listener is added before the
	 * initial setText, so the first text also passes through it and is stored. An out-of-range
	 * entry stores the previous text in the value and shows an alert; the field itself is not
	 * reset.
	 */
	private StackPane buildNumber(boolean first, boolean last, PluginValue value, int marginTop, int marginBot, boolean hasTitle) {
		String colString = ColorUtil.toHex(this.color);
		String colString2 = ColorUtil.toHex(this.onHoldColor);
		
		int radius = 0;
		int radius2 = 0;
		int radius3 = 0;
		int radius4 = 0;
		if(first && !hasTitle) {
			radius = 10;
		}
		if(first) {
			radius2  = 10;
		}
		if(last && !hasTitle) {
			radius3 = 10;
		}
		if (last) {
			radius4  = 10;
		}
		
		StackPane cont = new StackPane();
		String itemStyle = "-fx-background-color: " + colString + ";" +
				"\t-fx-pref-height: 36px;" +
				"-fx-background-radius: "+radius+" "+radius3+" "+radius4+" "+radius2+";"+
								"-fx-padding: 0 10 0 10;" +
				"-fx-text-fill: #ffffff;";
		
		if(first && labelWidth != -1) {
			itemStyle += "-fx-pref-width: "+labelWidth+"px; ";
		}
		
		cont.setStyle( itemStyle );
		
		
		
		
		
		TextField field = new TextField();
		field.addEventFilter(ContextMenuEvent.CONTEXT_MENU_REQUESTED, (event) -> {
			event.consume();
		});
		field.setStyle("-fx-background-color: " + colString2 + ";-fx-background-radius: 10 10 10 10;-fx-border-width: 0px;" +
				"-fx-text-fill: #ffffff;");
		field.textProperty().addListener((observable, oldValue, newValue) -> {
			String old = (String)oldValue;
			String text = (String)newValue;
			if(old == null || !old.equalsIgnoreCase(text)) {
				PluginField dataObject = this.findData(value);
				if(dataObject instanceof NumberField) {
					NumberField number = (NumberField)dataObject;
					
					if(number.hasMinValue()) {
						try{
							double val = Double.parseDouble(text);
							if(val < number.getMinValue()) {
								text = old;
								AlertDialogs.showAlert("This data has a minimum value of "+number.getMinValue()+" and your value is lower. Please correct the value.");
							}
						}catch(Exception er) {
						}
					}
					if(number.hasMaxValue()) {
						try{
							double val = Double.parseDouble(text);
							if(val > number.getMaxValue()) {
								text = old;
								AlertDialogs.showAlert("This data has a maximum value of "+number.getMaxValue()+" and your value is higher. Please correct the value.");	
							}
						}catch(Exception er) {
						}
					}
				}
				value.setValue(text);
				
				// After each accepted change the field width follows the text, and the linked
				// display is refreshed through updateLink.
				WindowUtil.setFieldWidth(field, 30);
				this.updateLink(this.link);
			}
		});
		field.setText(((String)value.getValue()));

		PluginField dataObject2 = this.findData(value);
		if(dataObject2 != null && dataObject2 instanceof NumberField) {
			NumberField nField = (NumberField)dataObject2;
			if(nField.isIntegerOnly()) {
				long longval = 0L;
				String intValue = (String)value.getValue();
				if(intValue != null && ! intValue.trim().isEmpty()) {
					longval = Long.parseLong(intValue);
				}
				
				// Integer-only fields accept just an optional minus sign followed by digits, so
				// "-12" passes and "1.5" is refused before the text changes. The initial number
				// comes from the stored value, or 0 when it is empty.
				TextFormatter<Long> format = new TextFormatter<Long>(new LongStringConverter(),longval,(change) -> {
					String newValue = change.getControlNewText();
					if(newValue.matches("-?([0-9][0-9]*)?"))
						return change;
					return null;
				});
				field.setTextFormatter(format);
			}else {
				DecimalFormat myFormatter = new DecimalFormat("#.0");
				DecimalFormatSymbols symbols = new DecimalFormatSymbols(Locale.getDefault());
				symbols.setDecimalSeparator('.');
				myFormatter.setDecimalFormatSymbols(symbols);
				// Other number fields accept empty text or text that DecimalFormat("#.0") with '.'
				// as separator parses completely. Example: "3.5" passes, while "3,5" stops parsing
				// at index 1 and is refused.
				TextFormatter<String> format = new TextFormatter<>((change) -> {
					if (change.getControlNewText().isEmpty()) {
						return change;
					}
					ParsePosition parsePosition = new ParsePosition(0);
					Object object = myFormatter.parse(change.getControlNewText(), parsePosition);
					if (object == null || parsePosition.getIndex() < change.getControlNewText().length()) {
						return null;
					} else {
						return change;
					}
				});
				field.setTextFormatter(format);
			}
		}

		cont.getChildren().add(field);


		WindowUtil.setFieldWidth(field, 30);
		HBox.setMargin(cont, new Insets(marginTop,0,marginBot,0));
		return cont;
	}

	/**
	 * The definition is cast to FileField for the chooser handler. The listener mirrors typed or
	 * chosen text back into the picker, resizes it and stores it as the value.
	 */
	private StackPane buildFile(boolean first, boolean last, PluginValue value, int marginTop, int marginBot, boolean hasTitle) {
		String colString = ColorUtil.toHex(this.color);
		String colString2 = ColorUtil.toHex(this.onHoldColor);
		int radius = 0;
		int radius2 = 0;
		int radius3 = 0;
		int radius4 = 0;
		if(first && !hasTitle) {
			radius = 10;
		}
		if(first) {
			radius2  = 10;
		}
		if(last && !hasTitle) {
			radius3 = 10;
		}
		if (last) {
			radius4  = 10;
		}
		
		StackPane cont = new StackPane();
		String itemStyle = "-fx-background-color: " + colString + ";" +
				"\t-fx-pref-height: 36px;" +
				"-fx-background-radius: "+radius+" "+radius3+" "+radius4+" "+radius2+";"+
								"-fx-padding: 0 10 0 10;" +
				"-fx-text-fill: #ffffff;";
		
		if(first && labelWidth != -1) {
			itemStyle += "-fx-pref-width: "+labelWidth+"px; ";
		}
		
		cont.setStyle( itemStyle );
		
		
		FileField dataObject = (FileField)this.findData(value);
		PickerTextField pickerTextField = new PickerTextField( null,"...");
		pickerTextField.setButtonHandler(new FileChooserHandler(this, dataObject, pickerTextField, value));
		pickerTextField.getTextField().textProperty().addListener((observable, oldValue, newValue) -> {
			String old = (String)oldValue;
			String text = (String)newValue;
			if (old == null || !old.equalsIgnoreCase(text)) {
				if(pickerTextField != null) {
					pickerTextField.setText(text);
					pickerTextField.resizeField();
				}
				value.setValue(text);
			}
		});
		pickerTextField.setColors(colString2, colString);
		pickerTextField.setText(((String)value.getValue()));
		pickerTextField.resizeField();
		cont.getChildren().add(pickerTextField);
		HBox.setMargin(cont, new Insets(marginTop,0,marginBot,0));
		return cont;
	}

	/**
	 * The chooser starts from the folder saved in preferences. When none is set it uses the
	 * all-users Start Menu programs folder under ProgramData on Windows and a fixed fallback
	 * string elsewhere. Typed changes are not listened for here; FolderChooserHandler receives the
	 * value to update.
	 */
	private StackPane buildFolder(boolean first, boolean last, PluginValue value, int marginTop, int marginBot, boolean hasTitle) {
		String colString = ColorUtil.toHex(this.color);
		String colString2 = ColorUtil.toHex(this.onHoldColor);
		
		int radius = 0;
		int radius2 = 0;
		int radius3 = 0;
		int radius4 = 0;
		if(first && !hasTitle) {
			radius = 10;
		}
		if(first) {
			radius2  = 10;
		}
		if(last && !hasTitle) {
			radius3 = 10;
		}
		if (last) {
			radius4  = 10;
		}
		
		StackPane cont = new StackPane();
		String itemStyle = "-fx-background-color: " + colString + ";" +
				"\t-fx-pref-height: 36px;" +
				"-fx-background-radius: "+radius+" "+radius3+" "+radius4+" "+radius2+";"+
								"-fx-padding: 0 10 0 10;" +
				"-fx-text-fill: #ffffff;";
		
		if(first && labelWidth != -1) {
			itemStyle += "-fx-pref-width: "+labelWidth+"px; ";
		}
		
		cont.setStyle( itemStyle );
		

		
		
		this.findData(value);
		String startPath = Pref.getInstance().getFolderStartPath();
		if(startPath.isEmpty()) {
			if(SystemUtils.isWindows()) {
				startPath = System.getenv("ProgramData")+"\\Microsoft\\Windows\\Start Menu\\Programs\\";
			}else {
				startPath = "\\applications";
			}
		}
		
		ButtonTextField folderField = new ButtonTextField( null,"...");
		folderField.setButtonHandler(new FolderChooserHandler(startPath,folderField,value));
		folderField.setColors(colString2,colString);
		folderField.setText(((String)value.getValue()));
		folderField.resizeField();
		
		
		cont.getChildren().add(folderField);
		HBox.setMargin(cont, new Insets(marginTop,0,marginBot,0));
		return cont;
	}

	/**
	 * A stored color string is parsed only when longer than 8 characters; shorter or null values
	 * leave the picker at its default color. ColorPickHandler writes picks back into the value.
	 */
	private StackPane buildColor(boolean first, boolean last, PluginValue value, int marginTop, int marginBot, boolean hasTitle) {
		String colString = ColorUtil.toHex(this.color);
		String colString2 = ColorUtil.toHex(this.onHoldColor);
		
		int radius = 0;
		int radius2 = 0;
		int radius3 = 0;
		int radius4 = 0;
		if(first && !hasTitle) {
			radius = 10;
		}
		if(first) {
			radius2  = 10;
		}
		if(last && !hasTitle) {
			radius3 = 10;
		}
		if (last) {
			radius4  = 10;
		}
		
		StackPane cont = new StackPane();
		String itemStyle = "-fx-background-color: " + colString + ";" +
				"\t-fx-pref-height: 36px;" +
				"-fx-background-radius: "+radius+" "+radius3+" "+radius4+" "+radius2+";"+
								"-fx-padding: 0 10 0 10;" +
				"-fx-text-fill: #ffffff;";
		
		if(first && labelWidth != -1) {
			itemStyle += "-fx-pref-width: "+labelWidth+"px; ";
		}
		
		cont.setStyle( itemStyle );
		

		
		
		ColorPicker picker = new ColorPicker();
		if (value.getValue() != null) {
			String colorS = (String)value.getValue();
			System.out.println("STORED COLOR: "+colorS);
			if(colorS.length() > 8) {
				picker.setValue(ColorUtil.toFxColor(ColorUtil.fromStoredFormat(colorS)));
			}
		}

		picker.setOnAction(new ColorPickHandler(picker, value));
		picker.setStyle("-fx-background-color: " + colString2 + ";-fx-background-radius: 10 10 10 10;-fx-border-width: 0;-fx-pref-height: 26px;");
		cont.getChildren().add(picker);
		HBox.setMargin(cont, new Insets(marginTop,0,marginBot,0));
		return cont;
	}

	/**
	 * Plain template text becomes a colored label. The first label of a line is indented by
	 * lineIndentation (-1 counts as 0) and gets the label width, unless it is also the last part
	 * of the line.
	 */
	private Node buildLabel(boolean first, boolean last, String text, int marginTop, int marginBot, boolean hasTitle) {
		String colString = ColorUtil.toHex(this.color);
		int radius = 0;
		int radius2 = 0;
		int radius3 = 0;
		int radius4 = 0;
		if(first && !hasTitle) {
			radius = 10;
		}
		if(first) {
			radius2  = 10;
		}
		if(last && !hasTitle) {
			radius3 = 10;
		}
		if (last) {
			radius4  = 10;
		}
		
		int indent = 0;
		int indentI = this.lineIndentation;
		if(indentI == -1) {
			indentI = 0;
		}
		if (first) {
			indent = indentI;
		}
		
		String itemStyle = "-fx-background-color: " + colString + ";" +
				"-fx-background-radius: "+radius+" "+radius3+" "+radius4+" "+radius2+";"+
				" -fx-pref-height: 36px;-fx-padding: 0 0 0 "+indent+";" +
				"-fx-text-fill: #ffffff;";
		
		if(first && labelWidth != -1 && ! last) {
			itemStyle += "-fx-pref-width: "+labelWidth+"px; ";
		}
		Label label = new Label(text);

		label.setStyle( itemStyle );
		label.setPadding(new Insets(0,0,0,indent));
		HBox.setMargin(label, new Insets(marginTop,0,marginBot,0));
		return label;
	}

	/**
	 * Returns the first definition whose id matches the value's id, ignoring case, or null when
	 * none does.
	 */
	private PluginField findData(PluginValue value) {
		Iterator iterator = this.dataItems.iterator();

		PluginField field;
		do {
			if (!iterator.hasNext()) {
				return null;
			}

			field = (PluginField)iterator.next();
		} while(!field.getId().equalsIgnoreCase(value.getId()));

		return field;
	}

	@Subscribe
	public void OnChoiceListUpdate(ChoiceListUpdateEvent event) {
		javafx.application.Platform.runLater(new ChoiceListUpdater(this,event));

	}

	@Subscribe
	public void OnDataChange(DataChangeEvent event) {
		if (! this.defaultCategory.equalsIgnoreCase(event.getCategory()) && !event.getCategory().trim().isEmpty())	 {
			return;
		}

		for(PluginField item: this.dataItems) {
			if (item.getId().equalsIgnoreCase(event.getDataId()) && item instanceof NumberField) {
				((NumberField)item).setMinValue(event.getDisplayValue());
				((NumberField)item).setMaxValue(event.getStoredValue());
			}
		}
	}

	@Override
	public final boolean shouldHideLink() {
		return LicenseManager.getInstance().isPluginEnabled() && super.shouldHideLink();
	}

	public final void setConnectorType() {
		this.type = 3;
	}

	public final void setConnectorInfo(String data) {
		this.connectorData = data;
	}
	
	public final int getSubCategoryIndex() {
		return this.subCategoryIndex;
	}
	
	public final String getSubCategoryName() {
		return this.subCategoryName;
	}

	@Override
	public Pane buildPane(int width, int marginTop, int marginBottom, int radiusTopLeft, int radiusBottomLeft) {
		return this.buildLines(width,marginTop,marginBottom,radiusTopLeft,radiusBottomLeft);
	}
}
