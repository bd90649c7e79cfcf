/*
 * Holds one strip row: kind selects how payload is drawn (1 title, 2 image, 3 writable image, 4
 * framed image, 5 subtitle, 6 spacer, 7 key-value), with height and offsets in one-times pixels.
 */
package app.core.utilities;

final class StripEntry {

    public int kind;
    public Object payload;
    public int height;
    public int offsetX = 0;
    public int offsetY = 0;

    public int imageWidth;
    public int barHeight;

    public StripEntry(final int kind, final Object payload, final int height) {
        this.kind = kind;
        this.payload = payload;
        this.height = height;
    }

    public StripEntry(final Object payload, final int height, final int imageWidth, final int barHeight) {
        this.kind = 4;
        this.payload = payload;
        this.height = height;
        this.imageWidth = imageWidth;
        this.barHeight = barHeight;
    }
}
