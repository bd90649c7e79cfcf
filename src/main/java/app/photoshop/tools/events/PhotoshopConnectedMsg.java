package app.photoshop.tools.events;

/**
 * Bus message: the link to Photoshop answered its first script and is ready.
 */
public final class PhotoshopConnectedMsg {
}
