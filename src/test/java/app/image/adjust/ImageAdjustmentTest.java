package app.image.adjust;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javafx.application.Platform;
import javafx.scene.image.Image;
import javafx.scene.image.WritableImage;
import javafx.scene.paint.Color;

import org.json.JSONObject;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * Icon adjustments on a generated 10x10 icon: a red 8x8 square inside a one-pixel
 * white frame, so red is the most common colour (kI 1). The replacement is blue.
 */
class ImageAdjustmentTest {

    private static final int RED = 0xFFFF0000;
    private static final int WHITE = 0xFFFFFFFF;
    private static final int BLUE = 0xFF0000FF;
    private static final int DARK_BLUE = 0xFF000080;

    @BeforeAll
    static void toolkit() throws Exception {
        System.setProperty("app.data.dir", Files.createTempDirectory("r4-ia").toString());
        CountDownLatch started = new CountDownLatch(1);
        Platform.startup(started::countDown);
        assertTrue(started.await(30, TimeUnit.SECONDS));
    }

    private static WritableImage redSquare() {
        WritableImage img = new WritableImage(10, 10);
        for (int x = 0; x < 10; x++) {
            for (int y = 0; y < 10; y++) {
                boolean frame = x == 0 || y == 0 || x == 9 || y == 9;
                img.getPixelWriter().setArgb(x, y, frame ? WHITE : RED);
            }
        }
        return img;
    }

    /** Applies ia the way the editor does: on a copy of the icon, with the untouched icon as original. */
    private static WritableImage applied(ImageAdjustment ia) {
        Image original = redSquare();
        WritableImage target = redSquare();
        ia.apply(target, original);
        return target;
    }

    private static int argb(Image img, int x, int y) {
        return img.getPixelReader().getArgb(x, y);
    }

    @Test
    void replaceColorTurnsRedSquareBlueInEveryMode() {
        for (int mode = 0; mode <= 2; mode++) {
            ReplaceColorAdjustment ia = new ReplaceColorAdjustment(null);
            ia.setValue("kC", BLUE);
            ia.setValue("kM", mode);
            WritableImage out = applied(ia);
            for (int x = 2; x <= 7; x++) {
                for (int y = 2; y <= 7; y++) {
                    assertEquals(BLUE, argb(out, x, y), "mode " + mode + " at " + x + "," + y);
                }
            }
        }
        // the quick mode leaves every other colour alone
        ReplaceColorAdjustment quick = new ReplaceColorAdjustment(null);
        quick.setValue("kC", BLUE);
        WritableImage out = applied(quick);
        assertEquals(WHITE, argb(out, 0, 0));
        assertEquals(BLUE, argb(out, 1, 1));
    }

    @Test
    void replaceColorByRankAndMissingRankLeavesIconAlone() {
        ReplaceColorAdjustment second = new ReplaceColorAdjustment(null);
        second.setValue("kC", BLUE);
        second.setValue("kI", 2); // the white frame is the second most common colour
        WritableImage out = applied(second);
        assertEquals(BLUE, argb(out, 0, 0));
        assertEquals(RED, argb(out, 5, 5));

        ReplaceColorAdjustment missing = new ReplaceColorAdjustment(null);
        missing.setValue("kC", BLUE);
        missing.setValue("kI", 3); // only two colours in the icon
        out = applied(missing);
        assertEquals(RED, argb(out, 5, 5));
        assertEquals(WHITE, argb(out, 0, 0));
    }

    @Test
    void dominantNeighbourLeavesTheWhiteFrameWhite() {
        ReplaceColorAdjustment ia = new ReplaceColorAdjustment(null);
        ia.setValue("kC", BLUE);
        ia.setValue("kM", 2);
        assertEquals(WHITE, argb(applied(ia), 0, 5));
    }

    @Test
    void closestNeighbourBetweenOldColourOnlyTakesTheNewColour() {
        WritableImage line = new WritableImage(3, 1);
        line.getPixelWriter().setArgb(0, 0, RED);
        line.getPixelWriter().setArgb(1, 0, 0xFF00FF00);
        line.getPixelWriter().setArgb(2, 0, RED);
        WritableImage target = new WritableImage(line.getPixelReader(), 3, 1);
        ReplaceColorAdjustment ia = new ReplaceColorAdjustment(null);
        ia.setValue("kC", BLUE);
        ia.setValue("kM", 1);
        ia.apply(target, line);
        assertEquals(BLUE, argb(target, 1, 0));
    }

    @Test
    void gradientRunsFromSecondColourToFirstAcrossTheSquare() {
        ReplaceColorAdjustment2 vertical = new ReplaceColorAdjustment2(null);
        vertical.setProperty("kC2", BLUE);
        vertical.setProperty("kC", DARK_BLUE);
        WritableImage out = applied(vertical);
        assertEquals(BLUE, argb(out, 5, 1), "top row of the square");
        assertEquals(DARK_BLUE, argb(out, 5, 8), "bottom row of the square");
        Color mid = out.getPixelReader().getColor(5, 5);
        assertTrue(mid.getBlue() < 1.0 && mid.getBlue() > 0.5 && mid.getRed() == 0, "in between: " + mid);
        assertEquals(WHITE, argb(out, 0, 0));

        ReplaceColorAdjustment2 horizontal = new ReplaceColorAdjustment2(null);
        horizontal.setProperty("kC2", BLUE);
        horizontal.setProperty("kC", DARK_BLUE);
        horizontal.setProperty("kT", 2);
        out = applied(horizontal);
        assertEquals(BLUE, argb(out, 1, 5), "left column");
        assertEquals(DARK_BLUE, argb(out, 8, 5), "right column");
    }

    @Test
    void verticalGradientOverOneRowTakesTheStartColour() {
        WritableImage row = new WritableImage(3, 1);
        for (int x = 0; x < 3; x++) {
            row.getPixelWriter().setArgb(x, 0, RED);
        }
        WritableImage target = new WritableImage(row.getPixelReader(), 3, 1);
        ReplaceColorAdjustment2 vertical = new ReplaceColorAdjustment2(null);
        vertical.setProperty("kC2", BLUE);
        vertical.setProperty("kC", DARK_BLUE);
        vertical.apply(target, row);
        assertEquals(BLUE, argb(target, 1, 0));
    }

    @Test
    void jsonRoundTripKeepsTypeAndSettings() {
        ReplaceColorAdjustment solid = new ReplaceColorAdjustment(null);
        solid.setValue("kC", BLUE);
        solid.setValue("kM", 1);
        ReplaceColorAdjustment2 gradient = new ReplaceColorAdjustment2(null);
        gradient.setProperty("kC2", BLUE);
        gradient.setProperty("kC", DARK_BLUE);
        gradient.setProperty("kT", 3);

        for (ImageAdjustment ia : new ImageAdjustment[] {solid, gradient}) {
            // stored as text in the page file, read back as the button loads
            ImageAdjustment read = ImageAdjustment.fromJson(new JSONObject(ia.toJson().toString()));
            assertEquals(ia.getClass(), read.getClass());
            assertEquals(ia.toJson().toString(), read.toJson().toString());
            WritableImage a = applied(ia);
            WritableImage b = applied(read);
            for (int x = 0; x < 10; x++) {
                for (int y = 0; y < 10; y++) {
                    assertEquals(argb(a, x, y), argb(b, x, y));
                }
            }
        }
        assertNull(ImageAdjustment.fromJson(new JSONObject().put("kIAT", "IMAGE_ADJUSTMENT_BLUR")));
    }
}
