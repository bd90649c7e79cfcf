package app.core.notification;

import app.core.log.Logger;
import app.core.text.AppPaths;
import app.events2.Notification;
import app.mainwindow.MainStage;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import javafx.application.Platform;
import javafx.scene.control.Button;

import org.apache.commons.io.FileUtils;
import org.json.JSONArray;

/**
 * Holds the notifications of the program (security codes, updates, plugins, Twitch, ...), keeps
 * them in notifications.json in the data folder and keeps the unread count on the title bar
 * button up to date. A notification posted again under the same id replaces the earlier one.
 */
public final class NotificationCenter {

    private static NotificationCenter instance = null;

    private final ArrayList<Notification> notifications = new ArrayList<>();
    private final ArrayList<Button> buttons = new ArrayList<>();
    private NotificationPopup popup = null;

    private NotificationCenter() {
        load();
    }

    public static synchronized NotificationCenter getInstance() {
        if (instance == null) {
            instance = new NotificationCenter();
        }
        return instance;
    }

    private File storeFile() {
        return new File(AppPaths.getDataDirectory() + File.separator + "notifications.json");
    }

    private void load() {
        File file = storeFile();
        if (!file.exists()) {
            return;
        }
        try {
            JSONArray array = new JSONArray(FileUtils.readFileToString(file, StandardCharsets.UTF_8));
            for (int i = 0; i < array.length(); i++) {
                notifications.add(Notification.fromJson(array.getJSONObject(i)));
            }
        } catch (Exception e) {
            Logger.getInstance().logError("Notifications", "Cannot read notifications: " + e.getMessage());
        }
    }

    private void save() {
        JSONArray array = new JSONArray();
        synchronized (notifications) {
            for (Notification n : notifications) {
                array.put(n.toJson());
            }
        }
        try {
            FileUtils.writeStringToFile(storeFile(), array.toString(), StandardCharsets.UTF_8);
        } catch (Exception e) {
            Logger.getInstance().logError("Notifications", "Cannot save notifications: " + e.getMessage());
        }
    }

    /** Adds or replaces (same id) a notification; a replaced one keeps being read if it was. */
    public void addNotification(Notification notification) {
        synchronized (notifications) {
            Notification old = find(notification.getId());
            if (old != null) {
                notifications.remove(old);
            }
            notifications.add(notification);
        }
        save();
        changed();
    }

    public void post(Notification notification) {
        addNotification(notification);
    }

    private Notification find(String id) {
        for (Notification n : notifications) {
            if (n.getId() != null && n.getId().equals(id)) {
                return n;
            }
        }
        return null;
    }

    /** Pinned first, then by level and newest first. */
    public List<Notification> getNotifications() {
        ArrayList<Notification> list;
        synchronized (notifications) {
            list = new ArrayList<>(notifications);
        }
        list.sort((a, b) -> {
            if (a.isPinnedToTop() != b.isPinnedToTop()) {
                return a.isPinnedToTop() ? -1 : 1;
            }
            return a.compareByPriority(b);
        });
        return list;
    }

    public int getUnreadCount() {
        int count = 0;
        synchronized (notifications) {
            for (Notification n : notifications) {
                if (n.isUnread()) {
                    count++;
                }
            }
        }
        return count;
    }

    public void markAsRead(String id) {
        synchronized (notifications) {
            Notification n = find(id);
            if (n == null) {
                return;
            }
            n.setRead(true);
        }
        save();
        changed();
    }

    public void markAllAsRead() {
        synchronized (notifications) {
            for (Notification n : notifications) {
                n.setRead(true);
            }
        }
        save();
        changed();
    }

    public void dismiss(String id) {
        synchronized (notifications) {
            Notification n = find(id);
            if (n == null) {
                return;
            }
            notifications.remove(n);
        }
        save();
        changed();
    }

    /** The button's text shows the unread count from now on. */
    public void bindButton(Button button) {
        buttons.add(button);
        button.setText("" + getUnreadCount());
    }

    /**
     * The main window lost focus: an open notification panel closes unless it is the window that
     * took the focus (opening the panel moves the focus to it).
     */
    public void hide() {
        Platform.runLater(() -> {
            if (popup != null && !popup.isFocused()
                    && (MainStage.instance == null || !MainStage.instance.isFocused())) {
                popup.closePanel();
            }
        });
    }

    /** The main window has focus again: the unread count is brought up to date. */
    public void show() {
        changed();
    }

    void setPopup(NotificationPopup popup) {
        this.popup = popup;
    }

    private void changed() {
        Platform.runLater(() -> {
            int count = getUnreadCount();
            for (Button b : buttons) {
                b.setText("" + count);
            }
            if (popup != null) {
                popup.refresh();
            }
        });
    }
}
