package app.core.notification;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * One action link of a notification card: its label, the numeric action type NotificationView
 * switches on (0/52 open url, 20/21 detail window, 51 update, 53 update notes, 60 allow a security
 * code, 70 options, 80 connect, 99 back to the plugin), its url and string params, and whether a
 * click marks the notification read and closes the panel. Built with PluginHub; stored with the
 * notification as JSON.
 */
public final class NotificationOption {

    String id = "";
    String label = "";
    int actionType = 0;
    String url = "";
    ArrayList<String> params = new ArrayList<>();
    int timeout = 0;
    boolean markAsRead = true;
    boolean dismiss = true;

    NotificationOption() {
    }

    public String getId() {
        return id;
    }

    public String getLabel() {
        return label;
    }

    public int getActionType() {
        return actionType;
    }

    public String getUrl() {
        return url;
    }

    public ArrayList<String> getParams() {
        return params;
    }

    public boolean shouldMarkAsRead() {
        return markAsRead;
    }

    public boolean shouldDismiss() {
        return dismiss;
    }

    public JSONObject toJson() {
        JSONObject obj = new JSONObject();
        obj.put("id", id);
        obj.put("label", label);
        obj.put("type", actionType);
        obj.put("url", url);
        obj.put("params", new JSONArray(params));
        obj.put("timeout", timeout);
        obj.put("markAsRead", markAsRead);
        obj.put("dismiss", dismiss);
        return obj;
    }

    public static NotificationOption fromJson(JSONObject obj) {
        NotificationOption opt = new NotificationOption();
        opt.id = obj.optString("id", "");
        opt.label = obj.optString("label", "");
        opt.actionType = obj.optInt("type", 0);
        opt.url = obj.optString("url", "");
        JSONArray arr = obj.optJSONArray("params");
        if (arr != null) {
            for (int i = 0; i < arr.length(); i++) {
                opt.params.add(arr.optString(i));
            }
        }
        opt.timeout = obj.optInt("timeout", 0);
        opt.markAsRead = obj.optBoolean("markAsRead", true);
        opt.dismiss = obj.optBoolean("dismiss", true);
        return opt;
    }
}
