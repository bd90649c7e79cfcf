/*
 * Builds one plugin category from its JSON description and registers what it finds as it goes.
 * parse reads subcategories, the name and icon path, then actions, events and connectors, and
 * finally states. Along the way it calls plugin.allocateId and plugin.registerStateId,
 * StateManager and PluginManager. Missing data is mostly logged rather than fatal. The getters
 * return the live lists that parse filled.
 */
package app.plugin;

import app.core.action.BaseAction;
import app.core.items.StateItem;
import app.core.log.Logger;
import app.core.text.AppPaths;
import app.core.state.State;
import app.core.state.StateManager;
import app.events2.LocalizedJson;

import java.awt.Color;
import java.io.File;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public final class PluginCategory {


    /**
     * Kept as the category name when the JSON has no "name".
     */
    private String categoryName = "Plugin Category";
    private String imagePath = "";
    private ArrayList<PluginAction> actions = new ArrayList<PluginAction>();
    private ArrayList<PluginEvent> events = new ArrayList<PluginEvent>();
    private ArrayList<PluginAction> connectors = new ArrayList<PluginAction>();
    private ArrayList<StateItem> states = new ArrayList<StateItem>();
    private int priority = 100;
    private ArrayList<SubCategory> subCategories = new ArrayList<SubCategory>();




    /**
     * priority is stored as given. pluginVersion becomes each state's pluginName, pluginId is the
     * key used with PluginManager, and both colors are handed to PluginAction.parse for actions
     * and connectors.
     */
    public static PluginCategory parse(JSONObject categoryObj, int priority, String pluginId, String pluginVersion, Color pluginIconColor, Color pluginSecondIconColor, Plugin plugin){

        PluginCategory category = new PluginCategory();
        category.priority = priority;


        if(categoryObj.has("subCategories")){
            JSONArray subCategories = categoryObj.getJSONArray("subCategories");

            for(int i=0; i<subCategories.length(); i++) {
                JSONObject subCat = subCategories.getJSONObject(i);
                // A missing id or name becomes an empty string; the entry is still added.
                String id = subCat.optString("id", "");
                String name = subCat.optString("name", "");

                String pathi = subCat.optString("imagepath", "");
                // "imagepath" takes precedence; "iconRelativePath" is used only when the first is
                // missing or blank, and both missing gives an empty path.
                if(pathi == null || pathi.isBlank()){
                    pathi  =subCat.optString("iconRelativePath", "");
                }
                // The placeholder becomes the plugin folder plus a separator, so
                // "%TP_PLUGIN_FOLDER%icon.png" turns into that folder, a separator, then
                // "icon.png".
                String path = pathi.replace("%TP_PLUGIN_FOLDER%", AppPaths.getPluginFolder() + File.separator);

                SubCategory subCat2 = new SubCategory(id, name, path);
                category.subCategories.add(subCat2);
                // The subcategory's name, not its id, is what gets allocated with the plugin.
                plugin.allocateId(subCat2.getName());
            }
        }

        // A missing name is logged as an error, but parsing goes on with the default name.
        if(categoryObj.has("name")){
            String s = categoryObj.getString("name");
            category.categoryName = s;
        }else {
            Logger.getInstance().logError("Plugin System", "Missing Data: Category needs a name, \"name\":\"pluginname\" ");
        }
        if(categoryObj.has("id")){
            categoryObj.getString("id");
        }else {
            Logger.getInstance().logError("Plugin System", "Missing Data: Category needs a id, \"id\":\"idtext\" ");
        }

        // Same placeholder replacement as for subcategories; without the key, imagePath stays the
        // empty string.
        if(categoryObj.has("imagepath")){
            String path = categoryObj.getString("imagepath");
            String newpath = path.replace("%TP_PLUGIN_FOLDER%", AppPaths.getPluginFolder() + File.separator);

            category.imagePath = newpath;
        }else {
            Logger.getInstance().logInfo("Plugin System", "Missing Data: Category has no icon path, default is used");
        }

        if(categoryObj.has("actions")){
            JSONArray actions = categoryObj.getJSONArray("actions");

            for(int i=0; i<actions.length(); i++) {

                // Each entry is wrapped by LocalizedJson.from before parsing; the final false
                // marks it as a plain action, where connectors pass true.
                PluginAction action = PluginAction.parse(LocalizedJson.from(actions.getJSONObject(i)), plugin,  category, pluginIconColor, pluginSecondIconColor, false);


                // Null results from PluginAction.parse are skipped, so a bad action entry does
                // not stop the rest.
                if(category.actions != null && action != null) {

                    category.actions.add(action);
                }
            }
        }else {
            Logger.getInstance().logInfo("Plugin System", "No actions found for the plugin.");

        }

        if(categoryObj.has("events")){
            JSONArray events = categoryObj.getJSONArray("events");


            for(int i=0; i<events.length(); i++) {
                // Events go through PluginEvent.fromJson, and null results are skipped just as for
                // actions.
                PluginEvent event = PluginEvent.fromJson(events.getJSONObject(i), plugin, category);


                if(category.events != null && event != null) {

                    category.events.add(event);
                }
            }
        }else {
            Logger.getInstance().logInfo("Plugin System", "No Events found for the plugin.");
        }

        if(categoryObj.has("connectors")){
            JSONArray connectors = categoryObj.getJSONArray("connectors");

            for(int i=0; i<connectors.length(); i++) {
                // Same parser as actions, with the final flag set to true for connectors.
                PluginAction connector = PluginAction.parse(LocalizedJson.from(connectors.getJSONObject(i)), plugin,  category, pluginIconColor, pluginSecondIconColor, true);
                if(connector == null) continue;
                // These four settings are forced on every connector, whatever its JSON says:
                // connector type, inline, no hold behaviour, not static.
                connector.setConnectorType();
                connector.setInline(true);
                connector.setHoldFunctionality(false);
                connector.setStatic(false);

                // A null connector has already been skipped before the setters above.
                if(category.connectors != null && connector != null) {

                    category.connectors.add(connector);
                }
            }
        }else {
            Logger.getInstance().logInfo("Plugin System", "No connectors found for the plugin.");
        }



        // At least one of the "actions" or "events" keys must be present, even as an empty array.
        // This check runs after the sections above, so subcategory ids are already allocated when
        // null is returned, and states are never read in that case.
        if(!categoryObj.has("actions") && !categoryObj.has("events")){
            Logger.getInstance().logInfo("Plugin System", "No Actions & Events found for the plugin.");
            return null;
        }

        if(categoryObj.has("states")){
            JSONArray states = categoryObj.getJSONArray("states");

            for(int i=0; i<states.length(); i++) {
                JSONObject state = states.getJSONObject(i);

                // Empty defaults; id and type must be filled below or the state is dropped.
                String id = "";
                String desc = "";
                String defaultText = "";
                String type = "";

                if(state.has("id")){
                    id = state.getString("id");
                }else {
                    Logger.getInstance().logError("Plugin System", "Missing Data: State has no id, state is dropped!");
                    // continue skips this state and moves on to the next entry.
                    continue;
                }

                if(state.has("type")){
                    type = state.getString("type");
                }else {
                    Logger.getInstance().logError("Plugin System", "Missing Data: State has no type, state is dropped!");
                    continue; //state is useless
                }

                if(state.has("default")){
                    defaultText = state.getString("default");
                }else {
                    // defaultText stays the empty string and is passed as such to StateManager.
                    Logger.getInstance().logInfo("Plugin System", "Missing Data: State has no default, empty text will be default");
                }

                if(state.has("desc")){
                    desc = state.getString("desc");
                }else {
                    Logger.getInstance().logInfo("Plugin System", "Missing Data: State has no description, the id will be used for the description.");
                    // The id doubles as the description, so a state "volume" with no desc shows
                    // "volume".
                    desc = id;
                }

                // optString without a fallback gives an empty string when the key is missing.
                String parentGroup = state.optString("parentGroup");

                State state2 = new State();
                state2.id = id;
                state2.description = desc;
                state2.parentGroup = parentGroup;
                state2.pluginName = pluginVersion;

                // Type codes: "text" maps to 1 and "choice" to 0; any other string, matched
                // case-sensitively, drops the state.
                switch (type){
                    case "text":
                        state2.type = 1;
                        break;
                    case "choice":
                        state2.type = 0;

                        ArrayList<String> values = new ArrayList<String>();
                        // A choice state without "valueChoices" is still kept, with an empty
                        // choice list, after the error is logged.
                        if(state.has("valueChoices")){

                            JSONArray valueChoices = state.getJSONArray("valueChoices");
                            for(int u=0; u<valueChoices.length(); u++){
                                values.add(valueChoices.getString(u));
                            }

                        }else{
                            Logger.getInstance().logError("Plugin System", "Invalid state: State is of type choice but has not choice options.");
                        }
                        state2.choices = values;

                        break;
                    default:
                        Logger.getInstance().logError("Plugin System", "Invalid Data: State has type but type does not exist. Only use 'text' or 'choice' as a type, state is dropped!");
                        // continue inside the switch moves on to the next state, so an unknown
                        // type reaches neither StateManager nor PluginManager.
                        continue;
                }

                // Registered with its default text before the matching StateItem is built.
                StateManager.getInstance().addState(state2, defaultText);

                // The item's value is a placeholder built from the id, e.g. id "cpu" gives
                // "${value:cpu}".
                StateItem item = new StateItem(id, desc, "${value:"+id+"}");
                item.setParentGroup(state2.parentGroup);


                // Choices reach the item only for choice states (type 0).
                if(state2.type == 0){
                    item.setChoices(state2.choices);
                }

                // Each kept state is registered in three places: PluginManager under pluginId, the
                // plugin via registerStateId, and this category's list.
                PluginManager.getInstance().addStateItem(item, pluginId, false);
                plugin.registerStateId(item.getId());
                category.states.add(item);

            }
            // A single refresh after the loop, and only when a "states" key exists.
            StateManager.getInstance().refresh();
        }


        Logger.getInstance().logInfo("Plugin System", "Added Category: "+category.categoryName);
        return category;
    }

    public final String getCategoryName() {
        return categoryName;
    }

    public final String getImagePath() {
        return imagePath;
    }

    public final int getPriority() {
        return priority;
    }

    public final ArrayList<PluginAction> getActions() {
        return actions;
    }

    public final ArrayList<PluginEvent> getEvents() {
        return events;
    }

    public final ArrayList<PluginAction> getConnectors() {
        return connectors;
    }

    public final ArrayList<StateItem> getStates() {
        return states;
    }

    /**
     * Returns true as soon as any action reports isOnHoldReady, and false when none does or the
     * list is empty.
     */
    public final boolean allActionsEnabled(){
        for(BaseAction i : actions){
            if(i.isOnHoldReady()){
                return true;
            }
        }
        return false;
    }

    /**
     * True when at least one connector was parsed.
     */
    public final boolean hasConnectors(){
        if(connectors.size() > 0){
            return true;
        }else{
            return false;
        }
    }


    public final ArrayList<SubCategory> getSubCategories() {
        return subCategories;
    }

    /**
     * Case-insensitive match on id, where the first match wins, so "Main" finds a subcategory with
     * id "main"; returns null when nothing matches.
     */
    public final SubCategory findSubCategory(String id){
        for(SubCategory i : this.subCategories){
            if(i.getId().equalsIgnoreCase(id)){
                return i;
            }
        }
        return null;
    }

}
