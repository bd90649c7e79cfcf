/*
 * Singleton that owns the Photoshop connection thread and its settings. Creating it reads the host
 * and password from preferences, registers the Photoshop states with their defaults, and starts a
 * PhotoshopConnection, which reads the host and password back through getInstance. restart
 * replaces the thread after settings change, and registerPluginStates separately adds dynamic text
 * tokens that render those states.
 */
package app.photoshop.tools;

import app.core.actions.ActionCategory;
import app.core.actions.ActionManager;
import app.core.actions.DynamicTextBuilder;
import app.core.actions.StateTextFormatter;
import app.core.state.State;
import app.core.state.StateInfo;
import app.core.state.StateManager;
import app.core.utilities.Pref;
import app.events2.EventBus2;
import app.frames.Messages;

import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

public class PhotoshopManager {

	/**
	 * Starts from the persisted flag; the connection sets it and persists it on its first
	 * successful connect.
	 */
	public AtomicBoolean setupDone = new AtomicBoolean(Pref.getInstance().isPhotoshopSetupDone());
	private static PhotoshopManager instance = null;
	private PhotoshopConnection connection;	
	private String password = "";
	/**
	 * Default host, replaced in the constructor by the stored preference.
	 */
	private String host = "127.0.0.1";
	
	/**
	 * Double-checked creation under the class lock, so the constructor, and with it the connection
	 * thread start, runs once.
	 */
	public static PhotoshopManager getInstance() {
		if (instance == null) {
			synchronized (PhotoshopManager.class) {
				if (instance == null) {
					instance = new PhotoshopManager();
				}
			}
		}
		return instance;
	}

	private PhotoshopManager() {
		EventBus2.getDefault().register(this);
		
		host = Pref.getInstance().getPhotoshopHost();
		password = Pref.getInstance().getPhotoshopPassword();
		
		StateInfo stateCurrentTool = new StateInfo("ps_current_tool", Messages.getString("Photoshop.state_current_selected_tool"));
		// The current tool and the layer name are registered with type 1 and an empty default; the
		// other states use the given text defaults.
		stateCurrentTool.type = 1;
		stateCurrentTool.category = "Photoshop";
		StateManager.getInstance().addState(stateCurrentTool, "");
		
		StateInfo stateCurrentBrushRadiusValue = new StateInfo("ps_brush_radius_value", Messages.getString("PhotoshopStates.current_brush_radius"));
		stateCurrentBrushRadiusValue.category = "Photoshop";
		StateManager.getInstance().addState(stateCurrentBrushRadiusValue, "1");

		StateInfo stateCurrentBrushHardnessValue = new StateInfo("ps_brush_hardness_value", Messages.getString("PhotoshopStates.current_brush_hardness"));
		stateCurrentBrushHardnessValue.category = "Photoshop";
		StateManager.getInstance().addState(stateCurrentBrushHardnessValue, "100");
		
		StateInfo stateCurrentLayerVisibility = new StateInfo("ps_current_layer_visibility", Messages.getString("PhotoshopStates.current_layer_visibility"));
		stateCurrentLayerVisibility.setChoices("Visible", "Hidden");
		stateCurrentLayerVisibility.category = "Photoshop";
		StateManager.getInstance().addState(stateCurrentLayerVisibility, "Visible");
				
		StateInfo stateCurrentLayerLocked = new StateInfo("ps_current_layer_lockedstate", Messages.getString("PhotoshopStates.current_layer_locked_state"));
		stateCurrentLayerLocked.setChoices("Locked", "Not Locked");
		stateCurrentLayerLocked.category = "Photoshop";
		StateManager.getInstance().addState(stateCurrentLayerLocked, "Not Locked");
		
		StateInfo stateCurrentLayerName = new StateInfo("ps_current_layer_name", Messages.getString("PhotoshopStates.current_layer_name"));
		stateCurrentLayerName.type = 1;
		stateCurrentLayerName.category = "Photoshop";
		StateManager.getInstance().addState(stateCurrentLayerName, "");

		// Started last, so all states exist before any reply from Photoshop updates them.
		connection = new PhotoshopConnection();
		connection.start();
	}
	
	
	/**
	 * Stops the old thread, reads the host and password again so the new thread's protocol uses
	 * them, and starts a fresh thread.
	 */
	public final void restart() {
		if (connection != null) {
			connection.shutdown();
		}
		host = Pref.getInstance().getPhotoshopHost();
		password = Pref.getInstance().getPhotoshopPassword();
		connection = new PhotoshopConnection();
		connection.start();
	}


	public final void sendCommand(int actionId, String data) {
		// Commands are dropped without notice while no connection object exists.
		if (connection != null) {
			connection.sendCommand(actionId, data);
		}
	}
	
	public final String getPassword() {
		return password;
	}
	
	public final String getHost() {
		return host;
	}
	
	public static void registerPluginStates() {
		ActionCategory actionGroup = new ActionCategory("Adobe Photoshop");
		
		actionGroup.add(
				new DynamicTextBuilder().setId("ps_current_tool").setName(Messages.getString("Photoshop.dynamic_text_current_tool"))
						.setToken("$ps_current_tool")
						.setParser((dynamicText, text) -> {
							try {
								State state = StateManager.getInstance().getState("ps_current_tool");
								if (state == null) { return text; }
								String val = (String) state.getValue();
								return text.replace(dynamicText.getToken(), PhotoshopTool.labelFor(val));
							} catch (Exception x) {
								return text;
							}
						})
						.setType(2).setValues((List) PhotoshopTool.sortedTools).setValueClass(PhotoshopTool.class)
						.complete().build());
		
		actionGroup.add(
				new DynamicTextBuilder().setId("ps_current_layer_name").setName(Messages.getString("PhotoshopStates.current_layer_name"))
						.setToken("$ps_current_layer_name")
						.setParser(new StateTextFormatter("$ps_current_layer_name", "ps_current_layer_name")).complete().build());
		
		actionGroup.add(
				new DynamicTextBuilder().setId("ps_brush_radius_value").setName(Messages.getString("PhotoshopStates.current_brush_radius"))
						.setToken("$ps_brush_radius_value")
						.setParser(new StateTextFormatter("$ps_brush_radius_value", "ps_brush_radius_value")).setType(1).complete().build());
		
		actionGroup.add(
				new DynamicTextBuilder().setId("ps_brush_hardness_value").setName(Messages.getString("PhotoshopStates.current_brush_hardness"))
						.setToken("$ps_brush_hardness_value")
						.setParser(new StateTextFormatter("$ps_brush_hardness_value", "ps_brush_hardness_value")).setType(1).complete().build());

		ActionManager.getInstance().addCategory(actionGroup);
	}
	
	/**
	 * Both checks read the same persisted setup flag, not whether a socket is open right now.
	 */
	public static boolean isEnabled() {
		return Pref.getInstance().isPhotoshopSetupDone();
	}
	public static boolean isActive() {
		if (Pref.getInstance().isPhotoshopSetupDone()) {
			return true;
		}
		return false;
	}

}
