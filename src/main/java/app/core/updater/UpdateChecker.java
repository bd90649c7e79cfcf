package app.core.updater;

import app.core.devices.events.VersionPopupEvent;
import app.core.notification.NotificationCenter;
import app.core.notification.PluginHub;
import app.events2.EventBus2;
import app.events2.Notification;
import app.events2.Settings;
import app.frames.Messages;

import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Looks for updates at start and then every few hours; a found update becomes a notification
 * (update now / release notes) and a VersionPopupEvent for the side panels. While an update is
 * being installed no checks run.
 */
public final class UpdateChecker {

    private static final long CHECK_INTERVAL = 6L * 60 * 60 * 1000;
    private static final UpdateChecker instance = new UpdateChecker();

    private Timer timer = null;
    private volatile boolean updating = false;
    private volatile boolean updateAvailable = false;

    private UpdateChecker() {
    }

    public static UpdateChecker getInstance() {
        return instance;
    }

    /** Starts the periodic check (once). */
    public static synchronized void startUpdater() {
        if (instance.timer != null) {
            return;
        }
        instance.timer = new Timer("Update checker", true);
        instance.timer.schedule(new TimerTask() {
            @Override
            public void run() {
                check();
            }
        }, CHECK_INTERVAL, CHECK_INTERVAL);
    }

    /** One check right after start. */
    public static void checkOnStartup() {
        check();
    }

    private static void check() {
        if (instance.updating) {
            return;
        }
        new UpdateCheckTask((available, versionName, notes) -> {
            if (available) {
                showUpdateAvailable(versionName, notes);
            }
        }).start();
    }

    /**
     * Records the update and tells the user: a notification with "update now" (type 51, the
     * version as param) and "release notes" (type 53), then VersionPopupEvent.
     */
    public static void showUpdateAvailable(String versionName, String releaseNotes) {
        instance.updateAvailable = true;
        AppVersion version = AppVersion.parse(versionName);

        Notification notification = new Notification();
        notification.setId("UPDATE_AVAILABLE_" + versionName);
        notification.setTitle(Messages.getString("Updater.update_available_title"));
        notification.setMessage(Messages.format("Updater.update_available_body", version.getDisplayName()));
        notification.setDateCreated(new Date());
        notification.setLevel(1);
        notification.setRead(false);
        notification.setPinnedToTop(true);

        PluginHub update = new PluginHub().withId("1").withLabel(Messages.getString("Updater.update_now")).withType(51);
        update.addParam(versionName);
        notification.addAction(update.build());

        PluginHub notes = new PluginHub().withId("2").withLabel(Messages.getString("Updater.release_notes")).withType(53)
                .withUrl(Settings.getInstance().getString("updateNotesUrl", ""));
        notes.addParam(Messages.getString("Updater.release_notes"));
        notes.addParam(versionName);
        notes.addParam(releaseNotes == null ? "" : releaseNotes);
        notification.addAction(notes.build());

        NotificationCenter.getInstance().addNotification(notification);
        EventBus2.getInstance().post(new VersionPopupEvent());
    }

    public void setUpdating(boolean updating) {
        this.updating = updating;
    }

    public boolean isUpdating() {
        return updating;
    }

    public boolean isUpdateAvailable() {
        return updateAvailable;
    }
}
