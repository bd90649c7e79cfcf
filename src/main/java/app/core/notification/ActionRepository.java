package app.core.notification;

import app.events2.Notification;

/**
 * What a notification card asks of the panel that shows it: close the panel, mark one
 * notification as read, dismiss (remove) one.
 */
public interface ActionRepository {

    void closePanel();

    void markAsRead(Notification notification);

    void dismiss(Notification notification);
}
