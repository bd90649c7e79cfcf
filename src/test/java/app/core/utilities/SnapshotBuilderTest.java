package app.core.utilities;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

import javax.imageio.ImageIO;

import javafx.application.Platform;
import javafx.scene.image.Image;
import javafx.scene.image.PixelReader;
import javafx.scene.image.WritableImage;
import javafx.scene.paint.Color;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** The tall render draws the strip at four times its size and scales it back to the strip width. */
class SnapshotBuilderTest {

    @BeforeAll
    static void toolkit() throws Exception {
        CountDownLatch started = new CountDownLatch(1);
        Platform.startup(started::countDown);
        assertTrue(started.await(30, TimeUnit.SECONDS));
    }

    private static <T> T onFx(Callable<T> c) throws Exception {
        AtomicReference<T> out = new AtomicReference<>();
        AtomicReference<Throwable> failure = new AtomicReference<>();
        CountDownLatch done = new CountDownLatch(1);
        Platform.runLater(() -> {
            try {
                out.set(c.call());
            } catch (Throwable t) {
                failure.set(t);
            } finally {
                done.countDown();
            }
        });
        assertTrue(done.await(30, TimeUnit.SECONDS));
        if (failure.get() != null) {
            throw new AssertionError(failure.get());
        }
        return out.get();
    }

    /** A plain Image loaded from PNG bytes, the way images are loaded from files. */
    private static Image loaded(int width, int height, int rgb) throws Exception {
        BufferedImage bi = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                bi.setRGB(x, y, rgb);
            }
        }
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(bi, "png", png);
        return new Image(new ByteArrayInputStream(png.toByteArray()));
    }

    private static void assertColor(String expected, PixelReader pr, int x, int y) {
        Color c = pr.getColor(x, y);
        Color e = Color.web(expected);
        assertTrue(Math.abs(c.getRed() - e.getRed()) < 0.03 && Math.abs(c.getGreen() - e.getGreen()) < 0.03
                && Math.abs(c.getBlue() - e.getBlue()) < 0.03, "pixel " + x + "," + y + " is " + c + ", not " + expected);
    }

    @Test
    void framedImageLoadedAsPlainImageRendersTall() throws Exception {
        Image red = loaded(100, 40, 0xFF0000);

        WritableImage first = onFx(() -> new SnapshotBuilder().addFramedImage(red).renderTall());
        assertEquals(600, (int) first.getWidth());
        assertColor("#ff0000", first.getPixelReader(), 300, 20);
        assertColor("#4b4b4b", first.getPixelReader(), 100, 20);

        // The bar covers only the framed image's own rows, not the end of the title above it.
        WritableImage second = onFx(() -> new SnapshotBuilder().addTitle("T").addFramedImage(red).renderTall());
        assertColor("#2a2a2a", second.getPixelReader(), 500, 45);
        assertColor("#4b4b4b", second.getPixelReader(), 500, 70);
        assertColor("#ff0000", second.getPixelReader(), 300, 70);
    }

    @Test
    void tallRenderKeepsStripWidthAndWideContent() throws Exception {
        Image blue = loaded(400, 20, 0x0000FF);

        WritableImage wi = onFx(() -> new SnapshotBuilder().addImage(blue).addKeyValue("Key", "WWWWWW").renderTall());

        assertEquals(600, (int) wi.getWidth());
        PixelReader pr = wi.getPixelReader();
        assertColor("#0000ff", pr, 350, 10);
        assertColor("#2a2a2a", pr, 500, 10);
        // The value column at 300 is drawn, not cut off.
        boolean valueDrawn = false;
        for (int x = 300; x < 400 && !valueDrawn; x++) {
            for (int y = 22; y < 50 && !valueDrawn; y++) {
                valueDrawn = pr.getColor(x, y).getBrightness() > 0.6;
            }
        }
        assertTrue(valueDrawn, "key-value row shows no value");
    }

    @Test
    void offsetImagesKeepTheirSizeAndRoomInBothRenders() throws Exception {
        WritableImage red = new WritableImage(loaded(100, 20, 0xFF0000).getPixelReader(), 100, 20);
        WritableImage green = new WritableImage(loaded(100, 20, 0x00FF00).getPixelReader(), 100, 20);

        // Rows: red 0-19, 100 rows of offset, green 120-139 from x 50, key-value 140-169.
        WritableImage flat = onFx(() -> new SnapshotBuilder().addWritableImage(red).addOffsetImage(green, 50, 100)
                .addKeyValue("Key", "Value").render());
        WritableImage tall = onFx(() -> new SnapshotBuilder().addWritableImage(red).addOffsetImage(green, 50, 100)
                .addKeyValue("Key", "Value").renderTall());
        for (WritableImage wi : new WritableImage[] {flat, tall}) {
            PixelReader pr = wi.getPixelReader();
            assertColor("#ff0000", pr, 90, 15);
            assertColor("#2a2a2a", pr, 90, 60);
            assertColor("#00ff00", pr, 140, 135);
            assertColor("#2a2a2a", pr, 40, 135);
            assertColor("#4b4b4b", pr, 10, 165);
        }
    }
}
