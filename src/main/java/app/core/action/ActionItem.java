package app.core.action;

import app.core.dialogs.AlertDialogs;
import app.frames.Messages;
import app.plugin.PluginAction;
import app.plugin.PluginEvent;
import app.plugin.PluginField;
import app.plugin.PluginValue;

import java.awt.Color;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;

import javafx.scene.image.ImageView;
import javafx.util.Pair;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Sorted first by order, then by name; see compareTo.
 */
public final class ActionItem implements Comparable {
    private int category;
    private String categoryName;
    private String type;
    private String name;
    private Class<?> actionClass;
    private boolean imageOnly;
    private ImageView image;
    private Object[] args;
    private boolean hidden;
    private boolean event = false;
    private ArrayList<Pair<String, Object>> params = new ArrayList<Pair<String, Object>>();
    private int order = 100;

    /**
     * Serializes this action to a JSON string that fromJson reads back. Null args become "",
     * Colors become their packed RGB int, and non-empty lists of PluginField or PluginValue become
     * arrays of each element's JSON text. Empty lists become empty arrays, so every arg keeps its
     * index on reload.
     */
    public final String toJson() {
        JSONObject obj;
        (obj = new JSONObject()).put("type", type);
        obj.put("cat", category);
        obj.put("catName", categoryName);
        obj.put("name", name);
        // Throws NullPointerException when actionClass is null, as it is for actions built by the
        // name/type or image constructors.
        obj.put("class", actionClass.getName());
        obj.put("isEvent", event);
        JSONArray arr = new JSONArray();
        if (args != null) {
            Object[] argArray;
            int count = (argArray = args).length;
            for(int idx = 0; idx < count; ++idx) {
                Object arg;
                if((arg = argArray[idx]) == null) {
                    arr.put("");
                } else if(arg instanceof Color) {
                    Color col;
                    arr.put((col = (Color)arg).getRGB());
                } else if(arg instanceof ArrayList) {
                    ArrayList<?> list;
                    if((list = (ArrayList<?>) arg).size() > 0) {
                        Object first;
                        // The first element alone decides how the whole list is encoded, so a
                        // mixed list is cast as if every element matched it.
                        if((first = list.get(0)) instanceof PluginField) {
                            ArrayList<PluginField> ar;
                            JSONArray a = new JSONArray();
                            ar = (ArrayList<PluginField>)arg;
                            Iterator<PluginField> fieldIter = ar.iterator();

                            while(fieldIter.hasNext()) {
                                PluginField val;
                                a.put((val = (PluginField)fieldIter.next()).toJson().toString());
                            }

                            arr.put(a);
                        } else if(first instanceof PluginValue) {
                            ArrayList<PluginValue> ar;
                            JSONArray a = new JSONArray();
                            ar = (ArrayList<PluginValue>)arg;
                            Iterator<PluginValue> valueIter = ar.iterator();

                            while(valueIter.hasNext()) {
                                PluginValue val;
                                a.put((val = (PluginValue)valueIter.next()).toJson().toString());
                            }

                            arr.put(a);
                        } else {
                            arr.put(arg);
                        }
                    } else {
                        arr.put(new JSONArray());
                    }
                } else {
                    arr.put(arg);
                }
            }
        }

        obj.put("args", arr);
        // "params" is written only when non-empty; fromJson treats a missing key as no params.
        if(params.size() > 0) {
            JSONArray arrParams = new JSONArray();
            Iterator<Pair<String, Object>> paramIter = params.iterator();

            while(paramIter.hasNext()) {
                // Each param becomes a one-key object, which keeps the list order and allows keys
                // that differ only in case.
                Pair<String, Object> p = (Pair)paramIter.next();
                JSONObject ja;
                (ja = new JSONObject()).put((String)p.getKey(), p.getValue());
                arrParams.put(ja);
            }

            obj.put("params", arrParams);
        }

        return obj.toString();
    }

    /**
     * Rebuilds an action from toJson output. An unknown or missing class name only prints a trace
     * and leaves actionClass null, so later calls that need the class must tolerate null.
     */
    public static ActionItem fromJson(String json) {
        JSONObject obj = new JSONObject(json);
        ActionItem act;
        Class cl = null;

        try {
            cl = Class.forName(obj.optString("class"));
        } catch (ClassNotFoundException ex) {
            ex.printStackTrace();
        }

        (act = new ActionItem(obj.optString("name"), obj.optInt("cat"), obj.optString("catName"), cl, obj.optBoolean("isEvent"))).type = obj.optString("type");

        JSONArray params;
        if((params = obj.optJSONArray("args")) != null) {
            ArrayList args = new ArrayList();

            JSONArray dialogs;
            for(int i = 0; i < params.length(); ++i) {
                // Positions 11 and 12 are fixed slots for the PluginField and PluginValue lists.
                // This lines up because toJson writes an empty list as an empty array.
                if(i == 11 && params.get(11) instanceof JSONArray) {
                    if((dialogs = (JSONArray)params.get(11)).length() > 0) {
                        ArrayList ll = new ArrayList();
                        // Elements are parsed only when they are strings, the form toJson writes.
                        // Any other form gives an empty list.
                        if(dialogs.get(0) instanceof String) {
                            for(int j = 0; j < dialogs.length(); ++j) {
                                ll.add(PluginField.parse(new JSONObject((String)dialogs.get(j))));
                            }
                        }

                        args.add(ll);
                    } else {
                        args.add(new ArrayList());
                    }
                } else if(i == 12 && params.get(12) instanceof JSONArray) {
                    if((dialogs = (JSONArray)params.get(12)).length() > 0) {
                        ArrayList ll = new ArrayList();
                        if(dialogs.get(0) instanceof String) {
                            for(int j = 0; j < dialogs.length(); ++j) {
                                ll.add(PluginValue.parse(new JSONObject((String)dialogs.get(j))));
                            }
                        }

                        args.add(ll);
                    } else {
                        args.add(new ArrayList());
                    }
                } else {
                    // Other args stay as raw JSON values, so a Color comes back as an Integer and
                    // a null comes back as "".
                    args.add(params.get(i));
                }
            }

            act.args = args.toArray();
        }

        if((params = obj.optJSONArray("params")) != null) {
            for(int i = 0; i < params.length(); ++i) {
                JSONObject o;
                // Only the first key of each param object is read; addParam then drops any earlier
                // key that matches it ignoring case.
                if((o = params.getJSONObject(i)) != null && o.keys().hasNext()) {
                    String key = (String) o.keys().next();
                    act.addParam(key, o.get(key));
                }
            }
        }

        return act;
    }

    /**
     * Category -1 falls to the default branch of categoryLabel, which shows "Plug-in (-1)" unless
     * a category name is set.
     */
    public ActionItem(String n, String t) {
        this.type = t;
        this.name = n;
        this.category = -1;
    }

    public ActionItem(String n, int c, Class<?> c3) {
        this.actionClass = c3;
        this.name = n;
        this.category = c;
    }

    public ActionItem(String n, int c, Class<?> c3, int order) {
        this.actionClass = c3;
        this.name = n;
        this.category = c;
        this.order = order;
    }

    public ActionItem(String n, int c, String cs, Class<?> c3, boolean isEvent) {
        this.actionClass = c3;
        this.name = n;
        this.category = c;
        this.categoryName = cs;
        this.event = isEvent;
    }

    public ActionItem(String n, int c, Class<?> c3, boolean isEvent) {
        this.actionClass = c3;
        this.name = n;
        this.category = c;
        this.event = isEvent;
    }

    public ActionItem(String g, ImageView i) {
        this.imageOnly = true;
        this.name = g;
        this.category = 1;
        this.image = i;
    }

    /**
     * A hidden action is never image-only; a visible one always is.
     */
    public ActionItem(String g, int c, ImageView i, boolean hidden) {
        this.hidden = hidden;
        this.imageOnly = !hidden;
        this.name = g;
        this.category = c;
        this.image = i;
    }

    public final int getCategory() {
        return this.category;
    }

    public final String getName() {
        return this.name;
    }

    public final boolean isImageOnly() {
        return this.imageOnly;
    }

    public final ImageView getImage() {
        return this.image;
    }

    public final Class<?> getActionClass() {
        return this.actionClass;
    }

    public final Object[] getArgs() {
        return this.args;
    }

    public final void setArgs(Object[] args) {
        this.args = args;
    }

    public final boolean isEvent() {
        return this.event;
    }

    public final void setEvent(boolean event) {
        this.event = event;
    }

    /**
     * Category numbers without a message key fall to the plug-in label, which prefers a non-blank
     * categoryName over the raw number; a built-in action class among them is filed under Utility.
     */
    public final String categoryLabel() {
        String res;
        switch(this.category) {
            case 2:
                res = Messages.getString("ActionCat.nav");
                break;
            case 4:
                res = Messages.getString("ActionCat.media");
                break;
            case 5:
                res = Messages.getString("ActionCat.utility");
                break;
            case 6:
                res = Messages.getString("ActionCat.obs");
                break;
            case 7:
                res = Messages.getString("ActionCat.nornetix");
                break;
            case 8:
                res = Messages.getString("ActionCat.xsplit");
                break;
            case 11:
                res = Messages.getString("ActionCat.twitch");
                break;
            case 12:
                res = Messages.getString("ActionCat.logic");
                break;
            case 15:
                res = Messages.getString("ActionCat.philips_hue");
                break;
            case 16:
                res = Messages.getString("ActionCat.file");
                break;
            case 17:
                res = Messages.getString("ActionCat.states");
                break;
            case 18:
                res = Messages.getString("ActionCat.melnolor");
                break;
            case 19:
                res = Messages.getString("ActionCat.photoshop");
                break;
            case 20:
                res = Messages.getString("ActionCat.lightroom");
                break;
            default:
                if(this.categoryName != null && !this.categoryName.trim().isEmpty()) {
                    res = "Plug-in (" + this.categoryName + ")";
                } else if(this.actionClass != null && this.actionClass != PluginAction.class && this.actionClass != PluginEvent.class) {
                    // a built-in action of a category without a name of its own
                    res = Messages.getString("ActionCat.utility");
                } else {
                    res = "Plug-in (" + this.category + ")";
                }
                break;
        }
        return res;
    }

    public final String toString() {
        return this.categoryLabel() + " - " + this.name;
    }

    /**
     * Maps one category number to another; unlisted values (13, negatives, above 20) come back
     * unchanged. The map is not one-to-one: 14 and 19 both give 18. Example: remapCategory(9)
     * gives 6.
     */
    public static int remapCategory(int o) {
        int n = o;
        switch(o) {
            case 0:
                n = 12;
                break;
            case 1:
                n = 17;
                break;
            case 2:
                n = 5;
                break;
            case 3:
                n = 2;
                break;
            case 4:
                n = 3;
                break;
            case 5:
                n = 1;
                break;
            case 6:
                n = 16;
                break;
            case 7:
                n = 19;
                break;
            case 8:
                n = 10;
                break;
            case 9:
                n = 6;
                break;
            case 10:
                n = 11;
                break;
            case 11:
                n = 4;
                break;
            case 12:
                n = 15;
                break;
            case 14:
                n = 18;
                break;
            case 15:
                n = 20;
                break;
            case 16:
                n = 14;
                break;
            case 17:
                n = 13;
                break;
            case 18:
                n = 8;
                break;
            case 19:
                n = 18;
                break;
            case 20:
                n = 7;
                break;
            default:
                break;
        }

        return n;
    }

    public final boolean isHidden() {
        return this.hidden;
    }

    /**
     * Decides whether this action may be used in context typeInt. An action with no class is
     * allowed everywhere. A static IS_ALLOWED_IN set answers first, and a null set means allowed
     * nowhere. Plug-in classes have no such field, so they fall through to the instance checks
     * below.
     */
    public final boolean isAllowedIn(int typeInt) {
        boolean res = true;
        if(this.actionClass != null) {
            // Action classes declare a static IS_ALLOWED_IN set; plug-in classes are asked directly instead
            try {
                HashSet set;
                // Field.get ignores its argument for a static field, so the new HashSet passed in
                // is never used.
                if((set = (HashSet)this.actionClass.getField("IS_ALLOWED_IN").get(new HashSet())) == null) {
                    return false;
                }

                res = set.contains(typeInt);
                return res;
            } catch (NoSuchFieldException ex) {
                if(this.actionClass != PluginAction.class && this.actionClass != PluginEvent.class) {
                    // Only non-plug-in classes are expected to declare the field, so the warning
                    // is skipped for them.
                    System.err.println("Still an action that has no information about where it is allowed = " + this.name);
                }
            } catch (SecurityException ex) {
                ex.printStackTrace();
            } catch (IllegalArgumentException ex) {
                ex.printStackTrace();
            } catch (IllegalAccessException ex) {
                ex.printStackTrace();
            }

            PluginAction obj;
            if(this.actionClass == PluginAction.class) {
                try {
                    // A fresh plug-in instance is configured from this action's args and params on
                    // every call. Its flags are valid only after that configuration.
                    AlertDialogs.configureAction(obj = (PluginAction)this.actionClass.getConstructor().newInstance((Object[])null),
                            this.args, this.params);

                    switch(typeInt) {
                        case 2:
                            res = obj.isOnHoldReady();
                            break;
                        case 6:
                            res = obj.isConnectorType() && !obj.isEventAction();
                            break;
                        default:
                            res = obj.isActionType();
                    }

                    return res;
                } catch (NoSuchMethodException ex) {
                    ex.printStackTrace();
                } catch (InstantiationException ex) {
                    ex.printStackTrace();
                } catch (IllegalAccessException ex) {
                    ex.printStackTrace();
                } catch (InvocationTargetException ex) {
                    ex.printStackTrace();
                }
            }

            PluginEvent obj1;
            if(this.actionClass == PluginEvent.class) {
                try {
                    AlertDialogs.configureEvent(obj1 = (PluginEvent)this.actionClass.getConstructor().newInstance((Object[])null), this.args);
                    res = false;
                    // Plug-in events are allowed only in contexts 0, 1 and 3.
                    if(typeInt == 0 || typeInt == 1 || typeInt == 3) {
                        res = true;
                    }

                    return res;
                } catch (NoSuchMethodException ex) {
                    ex.printStackTrace();
                } catch (InstantiationException ex) {
                    ex.printStackTrace();
                } catch (IllegalAccessException ex) {
                    ex.printStackTrace();
                } catch (InvocationTargetException ex) {
                    ex.printStackTrace();
                }
            }
        }

        // Reached when reflection fails, and then still true; a failed check allows the action.
        return res;
    }

    /**
     * Keys are unique ignoring case; the new pair always goes to the end of the list.
     */
    public final void addParam(String k, Object o) {
        Iterator<Pair<String, Object>> iter = this.params.iterator();

        Pair item = null;
        while(iter.hasNext()) {
            if(((String)(item = (Pair)iter.next()).getKey()).equalsIgnoreCase(k)) {
                iter.remove();
            }
        }

        this.params.add(new Pair<String, Object>(k, o));
    }

    public final ArrayList<Pair<String, Object>> getParams() {
        return this.params;
    }

    public final void setParams(ArrayList<Pair<String, Object>> params) {
        this.params = params;
    }

    public final void setOrder(int order) {
        this.order = order;
    }

    /**
     * Throws ClassCastException when compared with anything other than an ActionItem. Equal order
     * falls back to comparing names, which throws on a null name.
     */
    public final int compareTo(Object other) {
        ActionItem o = (ActionItem)other;
        int res;
        if((res = Integer.compare(this.order, o.order)) == 0) {
            res = this.name.compareTo(o.name);
        }

        return res;
    }
}
