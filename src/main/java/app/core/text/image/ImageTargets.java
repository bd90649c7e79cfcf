package app.core.text.image;

/**
 * What an image sent to a device is for; ICON is a button icon.
 */
public enum ImageTargets {
    ICON
}
