/*
 * Builds a vertical image strip from rows (titles, subtitles, key-value bars, images, spacers)
 * added through chained add methods, then draws them top to bottom into one image. Each add method
 * appends a StripEntry and grows the running height and, for some images, the width. render draws
 * onto a single Canvas at that size and falls back to renderTall, which draws each row at four
 * times size and scales the result down by a quarter. snapshotPane separately captures a JavaFX
 * Pane after styling its combo boxes.
 */
package app.core.utilities;

import app.core.log.Logger;
import app.events2.WindowUtil;

import java.awt.AlphaComposite;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.Arrays;

import javafx.embed.swing.SwingFXUtils;
import javafx.scene.Node;
import javafx.scene.Scene;
import javafx.scene.SnapshotParameters;
import javafx.scene.canvas.Canvas;
import javafx.scene.canvas.GraphicsContext;
import javafx.scene.control.ComboBox;
import javafx.scene.image.Image;
import javafx.scene.image.PixelFormat;
import javafx.scene.image.PixelWriter;
import javafx.scene.image.WritableImage;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Pane;
import javafx.scene.layout.VBox;
import javafx.scene.paint.Color;
import javafx.scene.text.Font;
import javafx.util.Pair;

public final class SnapshotBuilder {

    /**
     * Rows in drawing order; both renderers walk this list front to back, moving a cursor down by
     * each entry's height plus offsetY.
     */
    private ArrayList<StripEntry> items = new ArrayList<StripEntry>();

    /**
     * Sum of all row heights plus y offsets at one-times scale; both renderers add another 50
     * pixels of canvas below it.
     */
    private int totalHeight;
    /**
     * Strip width in pixels; it starts at 600 and only grows, through the writable, offset and
     * framed image adders.
     */
    private int width = 600;

    /**
     * Adds a plain image row of the image's height; the strip width is not widened for it.
     */
    public final SnapshotBuilder addImage(Image img) {
        StripEntry e = new StripEntry(2, (Object) img, (int) img.getHeight());
        this.items.add(e);
        this.totalHeight += img.getHeight();
        return this;
    }

    /**
     * Adds a writable image row and widens the strip to the image width plus 10 when that is
     * larger, e.g. a 700-wide image makes the width 710; a null image adds nothing.
     */
    public final SnapshotBuilder addWritableImage(WritableImage img) {
        if (img == null) {
            return this;
        }
        StripEntry e = new StripEntry(3, img, (int) img.getHeight());
        this.items.add(e);
        this.totalHeight += img.getHeight();
        this.width = (int) Math.max(this.width, img.getWidth() + 10);
        System.err.println("Image Width 1: " + width);

        return this;
    }

    /**
     * Like addWritableImage, but the image is drawn shifted right by x and down by y, e.g. a
     * 700-wide image at x 20 makes the width at least 730; a null image adds nothing.
     */
    public final SnapshotBuilder addOffsetImage(WritableImage img, int x, int y) {
        if (img == null) {
            return this;
        }
        StripEntry e = new StripEntry(3, img, (int) img.getHeight());
        e.offsetX = x;
        e.offsetY = y;
        this.items.add(e);
        // render and renderTall advance by the height plus offsetY, so the strip grows by both. The
        // x offset also widens the strip.
        this.totalHeight += img.getHeight() + y;
        this.width = (int) Math.max(this.width, img.getWidth() + 10 + x);
        System.err.println("Image Width 2: " + width);
        return this;
    }

    /**
     * Same as addImage: a kind 2 row of the image's height that leaves the width unchanged.
     */
    public final SnapshotBuilder addPreviewImage(Image img) {
        StripEntry e = new StripEntry(2, (Object) img, (int) img.getHeight());
        this.items.add(e);
        this.totalHeight += img.getHeight();
        return this;
    }

    /**
     * Titles take a fixed 50-pixel row, with the text baseline 40 pixels below the row top.
     */
    public final SnapshotBuilder addTitle(String title) {
        StripEntry e = new StripEntry(1, (Object) title, (int) 50);
        this.items.add(e);
        this.totalHeight += 50;
        return this;
    }

    /**
     * Subtitles also use a 50-pixel row but kind 5, which render draws in a 22-point font instead
     * of 32.
     */
    public final SnapshotBuilder addSubtitle(String title) {
        StripEntry e = new StripEntry(5, (Object) title, (int) 50);
        this.items.add(e);
        this.totalHeight += 50;
        return this;
    }

    /**
     * Key-value rows are 30 pixels high and are drawn as a grey bar with the key at x 24 and the
     * value at x 300.
     */
    public final SnapshotBuilder addKeyValue(String key, String value) {
        StripEntry e = new StripEntry(7, new Pair<String, String>(key, value), (int) 30);
        this.items.add(e);
        this.totalHeight += 30;
        return this;

    }

    /**
     * Spacers draw nothing; they only push the following rows down by height pixels.
     */
    public final SnapshotBuilder addSpacer(final int height) {
        StripEntry e = new StripEntry(6, null, (int) height);
        this.items.add(e);
        this.totalHeight += height;
        return this;
    }

    /**
     * Framed rows get a full-width grey bar as tall as the image, with the image centered on it;
     * the width grows to the image width with no margin.
     */
    public final SnapshotBuilder addFramedImage(Image img) {
        int width = (int) img.getWidth();
        int height = (int) img.getHeight();
        StripEntry e = new StripEntry(img, height, width, height);
        this.items.add(e);
        this.totalHeight += height;
        this.width = (int) Math.max(this.width, img.getWidth());
        System.err.println("Image Width 3: " + this.width);
        return this;
    }

    /**
     * Draws every row onto one Canvas of width by totalHeight plus 50 and snapshots it. If the
     * snapshot throws with a message containing "Unrecognized image loader", the strip is drawn
     * again by renderTall; any other failure is logged and null is returned.
     */
    public final WritableImage render() {
        final SnapshotParameters parameters = new SnapshotParameters();
        parameters.setFill(Color.web("#2a2a2a"));

        Canvas canvas = new Canvas(this.width, this.totalHeight + 50);
        GraphicsContext gc = canvas.getGraphicsContext2D();
        gc.setFill(Color.web("#2a2a2a"));
        gc.fillRect(0, 0, width, totalHeight + 50);
        gc.setFill(Color.web("#ffffff"));
        gc.setFont(new Font("Roboto", 32));

        int h = 0;
        for (StripEntry entry : this.items) {
            switch (entry.kind) {
                case 1: /* title */
                    gc.setFont(new Font("Roboto", 32));
                    gc.fillText((String) entry.payload, 22, h + (50) - 10);
                    break;
                case 2: /* image */
                    gc.drawImage((Image) entry.payload, 0, h);
                    break;
                case 3: /* writable image */
                    System.out.println("Writable Image widht: " + ((WritableImage) entry.payload).getWidth());
                    gc.drawImage((WritableImage) entry.payload, 0 + entry.offsetX, h + entry.offsetY);
                    break;
                case 4: /* image with header */ {
                    gc.setFill(Color.web("#4b4b4b"));
                    gc.fillRect(0, h, width, entry.barHeight);
                    // Centers the image on the bar: with a width of 600 and an image 400 wide, x
                    // is 0.5 * 200 = 100.
                    int x = (int) (0.5f * (width - entry.imageWidth));
                    gc.drawImage((Image) entry.payload, x, h);
                    break;
                }

                case 5: /* subtitle */
                    gc.setFont(new Font("Roboto", 22));
                    gc.fillText((String) entry.payload, 22, h + (50) - 10);
                    break;

                case 7: {
                    gc.setFill(Color.web("#4b4b4b"));
                    gc.fillRect(0, h, width, 30);
                    final Pair<String, String> pair = (Pair<String, String>) entry.payload;
                    gc.setFill(Color.web("#b4b4b4"));
                    gc.setFont(new Font("Roboto", 16));
                    gc.fillText(pair.getKey(), (int) 24, h + (30) - (int) 5);
                    gc.setFill(Color.web("#ffffff"));
                    gc.setFont(new Font("Roboto", 16));
                    gc.fillText(pair.getValue(), (int) 300, h + (30) - (int) 5);
                    break;
                }
                case 6: /* spacer */
                    break;

            }
            // Resets the fill to white, because the framed and key-value cases leave it grey for
            // the next text row.
            gc.setFill(Color.web("#ffffff"));
            System.out.println("H: " + h);
            h += (int) (entry.height + entry.offsetY);
        }

        WritableImage wi = null;
        try {
            wi = canvas.snapshot(parameters, null);
        } catch (Exception ie) {
            if (ie.getMessage().contains("Unrecognized image loader")) {
                return this.renderTall();
            } else {
                Logger.getInstance().logError("Image SnapShot", "Failed to create snapshot: " + ie.getMessage());
            }
        }
        return wi;

    }

    /**
     * Resizes by factor through AWT: the FX image becomes a BufferedImage, is smoothly scaled,
     * drawn over a transparent ARGB buffer and copied into a new WritableImage. Sizes are
     * truncated, e.g. 101 times 0.25 gives 25.
     */
    private static WritableImage scaleImage(Image image, double factor) {
        int w = (int) image.getWidth();
        int h = (int) image.getHeight();
        int width = (int) (factor * w);
        int height = (int) (factor * h);

        java.awt.Image scaled = SwingFXUtils.fromFXImage(image, null).getScaledInstance(width, height, java.awt.Image.SCALE_SMOOTH);
        BufferedImage resized = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g2d = resized.createGraphics();
        g2d.setComposite(AlphaComposite.SrcOver);
        g2d.setColor(new java.awt.Color(0, 0, 0, 0));
        g2d.fillRect(0, 0, width, height);
        g2d.drawImage(scaled, 0, 0, null);
        g2d.dispose();

        WritableImage wi = new WritableImage(width, height);
        SwingFXUtils.toFXImage(resized, wi);

        return wi;

    }

    /**
     * Draws the strip at four times the width and row heights, row by row into one WritableImage,
     * then scales it down to a quarter. The first loop enlarges each entry's height in place, so
     * the entries keep the enlarged heights after this call returns.
     */
    public final WritableImage renderTall() {

        // Starts from the one-times height plus 50; the loop adds three times each row's height,
        // while the 50 stays unscaled.
        int height = totalHeight + (50);
        int w = this.width * 4;
        System.err.println("Height 1: " + height);
        System.err.println("Width 1: " + w);

        // Entries are drawn at four times their size and scaled back down at the end
        for (StripEntry entry : this.items) {
            switch (entry.kind) {
                case 1: /* title */ {
                    // Adding three times the height makes it four times, e.g. a title of 50
                    // becomes 200.
                    int extra = entry.height * 3;
                    entry.height += extra;
                    height = height + extra;
                    break;
                }
                case 2: /* image */ {
                    // Grows by three times the image's own height, which equals entry.height as
                    // set by addImage.
                    int extra = (int) ((Image) entry.payload).getHeight() * 3;
                    entry.height += extra;
                    height = height + extra;
                    break;
                }
                case 3: /* writable image */ {
                    // The y offset is added to the cursor unscaled after drawing, so its other
                    // three quarters go into the height.
                    int extra = (entry.height + entry.offsetY) * 3;
                    entry.height += extra;
                    height = height + extra;
                    break;
                }
                case 4: /* framed image */ {
                    int extra = (int) ((Image) entry.payload).getHeight() * 3;
                    entry.height += extra;
                    height = height + extra;
                    break;
                }
                case 5: /* subtitle */ {
                    int extra = entry.height * 3;
                    entry.height += extra;
                    height = height + extra;

                    break;
                }
                case 6: /* space */ {
                    int extra = entry.height * 3;
                    entry.height += extra;
                    height = height + extra;

                    break;
                }

                case 7: /* key-value */ {
                    int extra = entry.height * 3;
                    entry.height += extra;
                    height = height + extra;

                    break;
                }

            }

        }

        System.err.println("Height 2: " + height);
        System.err.println("Width 2: " + w);

        WritableImage img = new WritableImage(w, height);
        PixelWriter pw = img.getPixelWriter();
        
        int[] argb = new int[w * height];
        // Fills the whole image with the opaque background colour in one setPixels call; spacer
        // rows and undrawn areas keep it.
        Arrays.fill(argb, 0xFF2a2a2a);
        
        pw.setPixels(0, 0, w, height, PixelFormat.getIntArgbInstance(), argb, 0, w);

        System.err.println("Width 3: " + width);

        int h = 0;

        for (StripEntry entry : this.items) {
        	
            switch (entry.kind) {
                case 1: /* title */ {
                    // The title gets its own canvas as wide as the strip and four times its row
                    // height; font 128 and baseline 160 are render's 32 and 40 scaled by four.
                    Canvas canvas = new Canvas(w, entry.height);
                    GraphicsContext gc = canvas.getGraphicsContext2D();
                    gc.setFill(Color.web("#2a2a2a"));
                    gc.fillRect(0, 0, width, totalHeight + 50);
                    gc.setFill(Color.web("#ffffff"));
                    gc.setFont(new Font("Roboto", 128));
                    gc.fillText((String) entry.payload, 53, 160);
                    final SnapshotParameters params = new SnapshotParameters();
                    params.setFill(Color.web("#2a2a2a"));
                    WritableImage imgsnap = canvas.snapshot(params, null);
                    pw = img.getPixelWriter();
                    // Copies the title snapshot's pixels into the large image at the cursor row.
                    pw.setPixels(0, h, (int) imgsnap.getWidth(), (int) imgsnap.getHeight(), imgsnap.getPixelReader(), 0, 0);

                    break;
                }
                case 2: { /* image */
                    WritableImage imgsnap = SnapshotBuilder.scaleImage((Image) entry.payload, 4.0);
                    pw = img.getPixelWriter();
                    pw.setPixels(0, h, (int) imgsnap.getWidth(), (int) imgsnap.getHeight(), imgsnap.getPixelReader(), 0, 0);
                    break;
                }
                case 3: { /* writeable image */
                    WritableImage imgsnap = SnapshotBuilder.scaleImage((WritableImage) entry.payload, 4.0);
                    pw = img.getPixelWriter();
                    // Offsets are multiplied by four for placement so the image lands where render
                    // would put it, at fourfold scale.
                    pw.setPixels(4 * entry.offsetX, h + 4 * entry.offsetY, (int) imgsnap.getWidth(), (int) imgsnap.getHeight(), imgsnap.getPixelReader(), 0, 0);
                    break;
                }
                case 4: { /* framed image */
                    int width = (int) ((Image) entry.payload).getWidth() * 4;
                    int height2 = entry.height;

                    // Centers the fourfold image on the fourfold width, clamped to 0 when the
                    // image is wider than the strip.
                    int x = (int) (0.5f * (w - width));
                    if (x < 0) {
                        x = 0;
                    }
                    // Paints the grey bar pixel by pixel across the full width for the entry's
                    // enlarged height.
                    for (int h2 = h; h2 < h + height2; h2++) {
                        for (int w2 = 0; w2 < w; w2++) {
                            img.getPixelWriter().setColor(w2, h2, Color.web("#4b4b4b"));
                        }
                    }

                    WritableImage imgsnap = SnapshotBuilder.scaleImage((Image) entry.payload, 4.0);
                    pw = img.getPixelWriter();
                    pw.setPixels(x, h, (int) imgsnap.getWidth(), (int) imgsnap.getHeight(), imgsnap.getPixelReader(), 0, 0);
                    break;

                }
                case 5: { /* subtitle */
                    Canvas canvas = new Canvas(w, entry.height);
                    GraphicsContext gc = canvas.getGraphicsContext2D();
                    gc.setFill(Color.web("#2a2a2a"));
                    gc.fillRect(0, 0, width, totalHeight + 50);
                    gc.setFill(Color.web("#ffffff"));
                    // Font 88 is render's 22-point subtitle font scaled by four.
                    gc.setFont(new Font("Roboto", 88));
                    gc.fillText((String) entry.payload, 53, 160);
                    final SnapshotParameters params = new SnapshotParameters();
                    params.setFill(Color.web("#2a2a2a"));
                    WritableImage imgsnap = canvas.snapshot(params, null);
                    pw = img.getPixelWriter();
                    pw.setPixels(0, h, (int) imgsnap.getWidth(), (int) imgsnap.getHeight(), imgsnap.getPixelReader(), 0, 0);

                    break;
                }

                case 7: { /* key-value */

                    // Sizes are render's scaled by four: a 120-pixel bar, 64-point font, key at x
                    // 96, value at x 1200 and baseline 100.
                    Canvas canvas = new Canvas(w, entry.height);
                    GraphicsContext gc = canvas.getGraphicsContext2D();
                    gc.setFill(Color.web("#4b4b4b"));
                    gc.fillRect(0, 0, width, 120);
                    final Pair<String, String> pair = (Pair<String, String>) entry.payload;
                    gc.setFill(Color.web("#b4b4b4"));
                    gc.setFont(new Font("Roboto", 64));
                    gc.fillText(pair.getKey(), 96, (int) 100);
                    gc.setFill(Color.web("#ffffff"));
                    gc.setFont(new Font("Roboto", 64));
                    gc.fillText(pair.getValue(), 1200, (int) 100);

                    final SnapshotParameters params = new SnapshotParameters();
                    params.setFill(Color.web("#4b4b4b"));
                    WritableImage imgsnap = canvas.snapshot(params, null);
                    pw = img.getPixelWriter();
                    pw.setPixels(0, h, (int) imgsnap.getWidth(), (int) imgsnap.getHeight(), imgsnap.getPixelReader(), 0, 0);
                    break;
                }
                case 6: /* spacer */
                    break;

            }

            h += (int) (entry.height + entry.offsetY);
        }

        // Shrinks back by a quarter, so a 2400-pixel-wide intermediate becomes 600 wide again.
        WritableImage finalImage = scaleImage(img, 0.25f);

        return finalImage;

    }

    /**
     * Captures pane as an image after wrapping it in an HBox inside a VBox and giving that a 2000
     * by 500 Scene. The snapshot fill ends in alpha 00, so uncovered areas stay transparent.
     * Adding pane to the HBox removes it from any parent it had before.
     */
    public static WritableImage snapshotPane(Pane pane) {
        final SnapshotParameters parameters = new SnapshotParameters();
        parameters.setFill(Color.web("#2a2a2a" + "00"));

        HBox hb = new HBox();
        hb.getChildren().add(pane);
        VBox vb = new VBox();
        vb.getChildren().add(hb);
        styleComboBoxes(vb);

        WindowUtil.pause(10);
        // Attaching the nodes to a scene lets CSS and layout be applied before the snapshot
        final Scene scene = new Scene(vb, 2000, 500);
        WindowUtil.pause(10);
        // The combo boxes are styled a second time now that they belong to a scene.
        styleComboBoxes(vb);
        WindowUtil.pause(10);
        WritableImage wi = pane.snapshot(parameters, null);
        // Clearing the VBox detaches the HBox from the scene root; pane itself stays inside the
        // HBox.
        vb.getChildren().clear();
        return wi;
    }

    /**
     * Walks the node tree depth first, descending only into Pane children, and sets each ComboBox
     * editor's text to white, then applies CSS and lays it out so the style is in place before a
     * snapshot.
     */
    private static void styleComboBoxes(Pane panParent) {
        if (panParent.getChildren().size() > 0) {
            for (Node child : panParent.getChildren()) {
                Node n2 = child;
                if (n2 instanceof Pane) {
                    styleComboBoxes((Pane) n2);
                }
                if (n2 instanceof ComboBox) {
                    ComboBox<String> cmb = (ComboBox<String>) n2;
                    cmb.getEditor().setStyle("-fx-text-fill: #ffffff;");
                    cmb.applyCss();
                    cmb.layout();
                }
            }
        }
    }
}
