/*
 * Holds one event: a trigger action, a main flow of actions, a second flow stored under the JSON
 * key "cooldownflow", and settings for enabling, cooldown and a limit. fromJson and toJson convert
 * it to and from a JSON object using the same keys, so an event written by toJson can be read back
 * by fromJson. The rest of the program reaches the event's actions through collectItems and
 * applyVariables, which pass both flows to WindowUtil. assignUniqueId and makeUniqueName check the
 * root tree from ProfileManager, so call them before the event is added to that tree, or its own
 * id and name will count as taken.
 */
package app.events;

import app.core.action.ActionParser;
import app.core.action.BaseAction;
import app.core.log.Logger;
import app.core.model3.TriggerInfo;
import app.events2.WindowUtil;
import app.flows.ActionVisitor;
import app.state.model.StateEntry;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public final class Event2 {

    private int id;
    private String name;

    /**
     * Starts empty so fromJson can append to it; the full constructor and setActions store the
     * list they are given.
     */
    private ArrayList<BaseAction> actions = new ArrayList<BaseAction>();
    private ArrayList<BaseAction> cooldownActions = new ArrayList<BaseAction>();

    private BaseAction trigger;

    private boolean enabled = true;
    /**
     * Only stored and written back under "cbe"; nothing in this class reads it.
     */
    private String conditionBehavior = "";
    private long cooldown = 0;
    /**
     * Epoch milliseconds, changed only through setLastTriggered; isOnCooldown adds cooldown to it.
     */
    private long lastTriggered = 0;

    /**
     * Starts at -1 unless "kQ" or setLimit sets it; nothing in this class compares counter against
     * it.
     */
    private int limit = -1;
    private int counter = 0;

    public Event2() {
    }

    /**
     * 
     * @param id     value of id
     * @param name   name
     * @param action trigger
     * @param flow   actions
     */
    public Event2(int id, String name, BaseAction action, ArrayList<BaseAction> flow,
            ArrayList<BaseAction> cooldownFlow) {
        this.id = id;

        this.name = name;

        this.trigger = action;
        this.actions = flow;
        this.cooldownActions = cooldownFlow;
    }

    /**
     * Missing keys keep the field defaults, so an empty object gives an enabled event with no
     * trigger, no actions, cooldown 0 and limit -1; a key whose value has the wrong type makes the
     * org.json getter throw.
     */
    public static Event2 fromJson(JSONObject jo) {
        Event2 event = new Event2();

        if (jo.has("id")) {
            event.id = jo.getInt("id");
        }
        if (jo.has("name")) {
            event.name = jo.getString("name");
        }
        if (jo.has("flow")) {
            JSONArray arActions = jo.getJSONArray("flow");
            if (arActions != null) {
                for (int a = 0; a < arActions.length(); a++) {
                    // A null entry is logged and skipped rather than added, so later actions move
                    // down one index in the list.
                    if (arActions.isNull(a)) {
                        Logger.getInstance().logError("Events", "Event '" + jo.optString("name") + "' has a NULL action on index " + a);
                    } else {
                        // Each element is turned back into a string because ActionParser.parse
                        // takes JSON text.
                        BaseAction action = ActionParser.parse(arActions.getJSONObject(a).toString());
                        event.actions.add(action);
                    }
                }
            }
        }
        if (jo.has("event")) {
            BaseAction trigger = ActionParser.parse(jo.getJSONObject("event").toString());
            event.trigger = trigger;
        }
        if (jo.has("isEnabled")) {
            event.enabled = jo.getBoolean("isEnabled");
        }
        if (jo.has("cbe")) {
            event.conditionBehavior = jo.getString("cbe");
        }
        if (jo.has("cooldown")) {
            event.cooldown = jo.getLong("cooldown");
        }
        if (jo.has("kQ")) {
            event.limit = jo.getInt("kQ");
        }
        if (jo.has("cooldownflow")) {
            JSONArray arActions = jo.getJSONArray("cooldownflow");
            if (arActions != null) {
                for (int a = 0; a < arActions.length(); a++) {
                    if (arActions.isNull(a)) {
                        Logger.getInstance().logError("Events", "Event '" + jo.optString("name") + "' has a NULL action (on cooldown flow) on index " + a);
                    } else {
                        BaseAction action = ActionParser.parse(arActions.getJSONObject(a).toString());
                        event.cooldownActions.add(action);
                    }
                }
            }
        }

        return event;
    }

    /**
     * Output this event into a json object
     * 
     * @return
     */
    public final JSONObject toJson() {
        // Always writes id, name, isEnabled, flow, cbe, cooldown, kQ and cooldownflow, and writes
        // event only when a trigger is set.
        JSONObject jo = new JSONObject();
        jo.put("id", this.id);
        jo.put("name", this.name);

        if (this.trigger != null) {
            jo.put("event", this.trigger.toJsonObject());
        }
        jo.put("isEnabled", this.enabled);

        JSONArray jaItems = new JSONArray();
        for (BaseAction a : this.actions) {
            jaItems.put(a.toJsonObject());
        }
        jo.put("flow", jaItems);

        jo.put("cbe", this.conditionBehavior);
        jo.put("cooldown", this.cooldown);
        jo.put("kQ", this.limit);

        JSONArray jaCooldownFlow = new JSONArray();
        if (this.cooldownActions != null) {
            for (BaseAction a : this.cooldownActions) {
                jaCooldownFlow.put(a.toJsonObject());
            }
        }
        jo.put("cooldownflow", jaCooldownFlow);

        return jo;
    }

    public final int getId() {
        return id;
    }

    public final void setId(int id) {
        this.id = id;
    }

    public final String getName() {
        return name;
    }

    public final void setName(String name) {
        this.name = name;
    }

    public final ArrayList<BaseAction> getActions() {
        return actions;
    }

    public final void setActions(ArrayList<BaseAction> actions) {
        this.actions = actions;
    }

    public final ArrayList<BaseAction> getCooldownActions() {
        return cooldownActions;
    }

    public final void setCooldownActions(ArrayList<BaseAction> actions) {
        this.cooldownActions = actions;
    }

    public final BaseAction getTrigger() {
        return trigger;
    }

    public final void setTrigger(BaseAction action) {
        this.trigger = action;
    }

    public final int getLimit() {
        return limit;
    }

    public final void setLimit(int limit) {
        this.limit = limit;
    }

    public final boolean isEnabled() {
        return enabled;
    }

    public final void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public final int getCounter() {
        return counter;
    }

    public final void incrementCounter() {
        this.counter++;
    }

    public final void setConditionBehavior(String conditionBehavior) {
        this.conditionBehavior = conditionBehavior;
    }

    public final String getConditionBehavior() {
        return this.conditionBehavior;
    }

    public final long getCooldown() {
        return this.cooldown;
    }

    public final void setCooldown(long cooldown) {
        this.cooldown = cooldown;
    }

    public final void setLastTriggered(long lastTriggered) {
        this.lastTriggered = lastTriggered;
    }

    /**
     * On cooldown while the current time is before lastTriggered + cooldown; e.g. lastTriggered
     * 10000 and cooldown 5000 gives true at 14999 and false from 15000 on. With cooldown 0 the
     * expiry time equals lastTriggered, so the result is false unless lastTriggered lies in the
     * future.
     */
    public final boolean isOnCooldown() {
        long currentTime = System.currentTimeMillis();
        long expireTime = this.lastTriggered + this.cooldown;
        if (currentTime < expireTime) {
            return true;
        } else {
            return false;
        }
    }

    @Override
    public final String toString() {
        return this.name;
    }

    public final ArrayList<TriggerInfo> collectItems(StateEntry parent) {
        ArrayList<TriggerInfo> triggerList = new ArrayList<TriggerInfo>();

        // Results come in this order: main flow, then cooldown flow, then the trigger, which is
        // wrapped in a one-item list because collectTriggers takes a list.
        triggerList.addAll(WindowUtil.collectTriggers(parent, this.actions, 3, this.name, -1, -1));
        triggerList.addAll(WindowUtil.collectTriggers(parent, this.cooldownActions, 3, this.name, -1, -1));

        ArrayList<BaseAction> tmpList = new ArrayList<BaseAction>();
        tmpList.add(this.trigger);
        triggerList.addAll(WindowUtil.collectTriggers(parent, tmpList, 3, this.name, -1, -1));

        return triggerList;
    }

    /**
     * Same steps and order as the StateEntry overload, with the visitor passed on instead.
     */
    public final ArrayList<TriggerInfo> collectItems(ActionVisitor visitor) {
        ArrayList<TriggerInfo> triggerList = new ArrayList<TriggerInfo>();

        triggerList.addAll(WindowUtil.collectTriggers(visitor, this.actions, 3, this.name, -1, -1));
        triggerList.addAll(WindowUtil.collectTriggers(visitor, this.cooldownActions, 3, this.name, -1, -1));

        ArrayList<BaseAction> tmpList = new ArrayList<BaseAction>();
        tmpList.add(this.trigger);
        triggerList.addAll(WindowUtil.collectTriggers(visitor, tmpList, 3, this.name, -1, -1));

        return triggerList;
    }

    /**
     * Each key/value pair is replaced in both flows but not in the trigger; HashMap iteration
     * order is not fixed, so the order in which pairs are applied is not fixed either.
     */
    public final void applyVariables(HashMap<String, String> values) {
        if (values.size() > 0) {
            for (Map.Entry<String, String> v : values.entrySet()) {
                WindowUtil.replaceVariables(this.actions, v.getKey(), v.getValue());
                WindowUtil.replaceVariables(this.cooldownActions, v.getKey(), v.getValue());
            }
        }
    }

    /**
     * Assuming that the tree structure is correct, cycle through ids and assign
     * this one
     */
    public final void assignUniqueId() {
        // Finds the smallest non-negative id not used anywhere in the tree; e.g. with ids 0, 1 and
        // 3 present the loop stops at 2.
        int id = 0;
        EventNode root = ProfileManager.getInstance().getRoot();

        while (root.containsEvent(id)) {
            id++;
        }

        int uniqueId = id;

        this.id = uniqueId;
    }

    /**
     * Assuming that the tree structure is correct, check for copies and assign
     * increment new value
     */
    public final void makeUniqueName() {
        // Removes "- copy" from the name and keeps the result if no event has it. Otherwise it
        // tries "<base> - copy 1", "<base> - copy 2" and so on, matching case-insensitively; e.g.
        // "Alarm" becomes "Alarm - copy 1" when "Alarm" exists.
        String newName = this.name.replace("- copy", "");

        int counter = 1;
        while (ProfileManager.getInstance().getRoot().containsEventNamed(newName)) {
            newName = this.name.replace("- copy", "") + " - copy " + counter++;
        }
        this.name = newName;
    }
}
