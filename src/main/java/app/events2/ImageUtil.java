package app.events2;

import app.core.text.AppPaths;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Base64;
import java.util.Date;
import java.util.Random;

import javafx.embed.swing.SwingFXUtils;
import javafx.scene.image.Image;
import javafx.scene.image.WritableImage;

import javax.imageio.ImageIO;

/**
 * Static helpers for button images: paths in the icon folder, file extensions, saving images
 * (from base64 or a JavaFX image) and copying JavaFX images.
 */
public final class ImageUtil {

	private static final String[] IMAGE_EXTENSIONS = { ".png", ".jpg", ".jpeg", ".gif" };

	private static final Random random = new Random();

	private ImageUtil() {
	}

	/** Full path of an image name in the icon folder. */
	public static String getImagePath(String imageName) {
		return AppPaths.getIconFolder() + File.separator + imageName;
	}

	public static String resolvePath(String imageName) {
		return getImagePath(imageName);
	}

	/** The extension with its dot, e.g. ".png", or "" when the name has none. */
	public static String getExtension(String fileName) {
		String name = new File(fileName).getName();
		int dot = name.lastIndexOf('.');
		return dot < 0 ? "" : name.substring(dot);
	}

	public static String getFileExtension(String fileName) {
		return getExtension(fileName);
	}

	/**
	 * Writes the decoded image into the icon folder under a new unique name (time stamp plus a
	 * random number plus the extension) and returns that name. A failed write is left to the caller
	 * to notice (the file is then missing).
	 */
	public static String saveBase64Image(String base64, String extension) {
		String name;
		File file;
		do {
			name = new Date().getTime() + "_" + random.nextInt(1000000) + extension;
			file = new File(getImagePath(name));
		} while (file.exists());
		try {
			Files.write(file.toPath(), Base64.getDecoder().decode(base64.trim()));
		} catch (IOException | IllegalArgumentException e) {
			// bad data or unwritable folder: no file is created
		}
		return name;
	}

	/** Uses "/" as the only path divider. */
	public static String normalizePath(String path) {
		return path == null ? null : path.replace('\\', '/');
	}

	/** Writes the image in the given ImageIO format ("png", "jpg"). */
	public static void saveImage(Image image, File file, String format) {
		try {
			BufferedImage buffered = SwingFXUtils.fromFXImage(image, null);
			if ("jpg".equalsIgnoreCase(format) || "jpeg".equalsIgnoreCase(format)) {
				BufferedImage rgb = new BufferedImage(buffered.getWidth(), buffered.getHeight(), BufferedImage.TYPE_INT_RGB);
				Graphics2D g = rgb.createGraphics();
				g.drawImage(buffered, 0, 0, Color.WHITE, null);
				g.dispose();
				buffered = rgb;
			}
			ImageIO.write(buffered, format, file);
		} catch (IOException e) {
			// unwritable file: nothing is saved, the caller finds no file
		}
	}

	/** A writable pixel copy of the image. */
	public static WritableImage toWritableImage(Image image) {
		return new WritableImage(image.getPixelReader(), (int) image.getWidth(), (int) image.getHeight());
	}

	public static Image copyImage(Image image) {
		return toWritableImage(image);
	}

	public static Image copy(Image image) {
		return toWritableImage(image);
	}

	/**
	 * The image file in the icon folder with this base name and any image extension; when there is
	 * none, the (missing) .png file.
	 */
	public static File findImage(String baseName) {
		for (String extension : IMAGE_EXTENSIONS) {
			File file = new File(getImagePath(baseName + extension));
			if (file.exists()) {
				return file;
			}
		}
		return new File(getImagePath(baseName + ".png"));
	}
}
