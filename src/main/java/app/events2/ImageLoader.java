package app.events2;

import java.io.File;
import java.io.InputStream;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javafx.scene.image.Image;
import javafx.scene.image.PixelReader;
import javafx.scene.image.PixelWriter;
import javafx.scene.image.WritableImage;
import javafx.scene.paint.Color;

/**
 * Loads the program's own images from the classpath folder /resources/ and keeps them cached by
 * name and size. A missing image gives the (empty) default image instead of an error, so a
 * window still opens without its icons.
 */
public final class ImageLoader {

	private static final ImageLoader instance = new ImageLoader();

	private final Map<String, Image> cache = new ConcurrentHashMap<>();
	private Image defaultImage;

	private ImageLoader() {
	}

	public static ImageLoader getInstance() {
		return instance;
	}

	/** The image at its own size. */
	public Image load(String name) {
		return load(name, 0, 0);
	}

	/** The image scaled to fit width x height, keeping its aspect ratio (0 = own size). */
	public Image load(String name, double width, double height) {
		String key = name + "@" + width + "x" + height;
		Image image = cache.get(key);
		if (image == null) {
			try (InputStream in = ImageLoader.class.getResourceAsStream("/resources/" + name)) {
				if (in == null) {
					return getDefaultImage();
				}
				image = new Image(in, width, height, true, true);
			} catch (Exception e) {
				return getDefaultImage();
			}
			if (image.isError()) {
				return getDefaultImage();
			}
			cache.put(key, image);
		}
		return image;
	}

	public Image getImage(String name) {
		return load(name);
	}

	public Image getImage(String name, double width, double height) {
		return load(name, width, height);
	}

	public Image loadImage(String name) {
		return load(name);
	}

	public Image loadImage(String name, double width, double height) {
		return load(name, width, height);
	}

	public Image getScaledImage(String name, double width, double height) {
		return load(name, width, height);
	}

	/** An image file recoloured to one colour; each pixel keeps its own transparency. */
	public Image load(File file, Color tint) {
		Image source = new Image(file.toURI().toString());
		int w = (int) source.getWidth();
		int h = (int) source.getHeight();
		if (source.isError() || w == 0 || h == 0) {
			return getDefaultImage();
		}
		WritableImage result = new WritableImage(w, h);
		PixelReader reader = source.getPixelReader();
		PixelWriter writer = result.getPixelWriter();
		for (int y = 0; y < h; y++) {
			for (int x = 0; x < w; x++) {
				double alpha = reader.getColor(x, y).getOpacity() * tint.getOpacity();
				writer.setColor(x, y, new Color(tint.getRed(), tint.getGreen(), tint.getBlue(), alpha));
			}
		}
		return result;
	}

	/** A 1 x 1 transparent image. */
	public synchronized Image getDefaultImage() {
		if (defaultImage == null) {
			defaultImage = new WritableImage(1, 1);
		}
		return defaultImage;
	}
}
