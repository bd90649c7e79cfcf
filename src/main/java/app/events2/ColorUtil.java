package app.events2;

import java.awt.Color;
import java.util.ArrayList;
import java.util.List;

/**
 * Static colour helpers: AWT and JavaFX conversions, CSS and stored string forms, the default
 * colours, and the small colour clipboard shared by the colour pickers' Copy/Paste menus.
 */
public final class ColorUtil {

	/** Default button background (ButtonModel compares against it to detect a plain button). */
	public static final Color BUTTON_BACKGROUND = new Color(0x33, 0x33, 0x33);
	/** Slider bar filled part, slider bar empty part and slider knob. */
	public static final Color SLIDER_VALUE = new Color(0x1E, 0x90, 0xFF);
	public static final Color SLIDER_ACTIVE = new Color(0x55, 0x55, 0x55);
	public static final Color SLIDER_CONTROL = Color.WHITE;
	/** Plugin action colours: the light theme colour and the dark accent colour. */
	public static final Color DEFAULT_COLOR = new Color(0x5D, 0x6D, 0x7E);
	public static final Color DEFAULT_ACCENT_COLOR = new Color(0x34, 0x49, 0x5E);
	/** Plugin event colours. */
	public static final Color themeColor = DEFAULT_COLOR;
	public static final Color accentColor = DEFAULT_ACCENT_COLOR;

	/** How many copied colours the paste menus offer. */
	private static final int MAX_COPIED_COLORS = 5;
	/** Oldest first; the menus insert each entry right after "Copy", so the newest shows first. */
	private static final List<javafx.scene.paint.Color> copiedColors = new ArrayList<>();

	private ColorUtil() {
	}

	/**
	 * "#rrggbb" for CSS; alpha is dropped. A null colour gives "transparent".
	 */
	public static String toHex(Color color) {
		if (color == null) {
			return "transparent";
		}
		return String.format("#%02x%02x%02x", color.getRed(), color.getGreen(), color.getBlue());
	}

	public static String toHexString(Color color) {
		return toHex(color);
	}

	public static String toCss(Color color) {
		return toHex(color);
	}

	public static String toCssColor(Color color) {
		return toHex(color);
	}

	public static String toWebColor(Color color) {
		return toHex(color);
	}

	/** "rgb(r, g, b)", also valid CSS. */
	public static String toRgbString(Color color) {
		if (color == null) {
			return "transparent";
		}
		return "rgb(" + color.getRed() + ", " + color.getGreen() + ", " + color.getBlue() + ")";
	}

	/** "#rrggbb" of a JavaFX colour. */
	public static String toHex(javafx.scene.paint.Color color) {
		return toHex(toAwtColor(color));
	}

	public static String toHexString(javafx.scene.paint.Color color) {
		return toHex(color);
	}

	public static String fxToHexString(javafx.scene.paint.Color color) {
		return toHex(color);
	}

	/** AWT to JavaFX, alpha kept. */
	public static javafx.scene.paint.Color toFxColor(Color color) {
		return javafx.scene.paint.Color.rgb(color.getRed(), color.getGreen(), color.getBlue(), color.getAlpha() / 255.0);
	}

	/** A packed ARGB int (as from Color.getRGB()) to JavaFX. */
	public static javafx.scene.paint.Color toFxColor(int argb) {
		return toFxColor(new Color(argb, true));
	}

	public static javafx.scene.paint.Color fromAwt(Color color) {
		return toFxColor(color);
	}

	/** JavaFX to AWT, alpha kept. A null colour gives null. */
	public static Color toAwtColor(javafx.scene.paint.Color color) {
		if (color == null) {
			return null;
		}
		return new Color((int) Math.round(color.getRed() * 255), (int) Math.round(color.getGreen() * 255),
				(int) Math.round(color.getBlue() * 255), (int) Math.round(color.getOpacity() * 255));
	}

	public static Color fromFxColor(javafx.scene.paint.Color color) {
		return toAwtColor(color);
	}

	public static Color fromFx(javafx.scene.paint.Color color) {
		return toAwtColor(color);
	}

	/**
	 * Reads "#rrggbb" (opaque) or "#aarrggbb"; the '#' is optional. Anything else throws
	 * NumberFormatException.
	 */
	public static Color fromHex(String hex) {
		String s = hex.trim();
		if (s.startsWith("#")) {
			s = s.substring(1);
		}
		if (s.length() == 6) {
			return new Color(Integer.parseInt(s, 16));
		}
		if (s.length() == 8) {
			return new Color((int) Long.parseLong(s, 16), true);
		}
		throw new NumberFormatException("Not a hex colour: " + hex);
	}

	public static Color parseColor(String hex) {
		return fromHex(hex);
	}

	/** The form plugin colour values are stored and sent in: "#AARRGGBB". */
	public static String toStoredFormat(Color color) {
		return String.format("#%02X%02X%02X%02X", color.getAlpha(), color.getRed(), color.getGreen(), color.getBlue());
	}

	public static Color fromStoredFormat(String stored) {
		return fromHex(stored);
	}

	/**
	 * Adds a colour to the copy list. A colour already in the list moves to the newest place; the
	 * oldest is dropped when the list is full.
	 */
	public static void copyColor(javafx.scene.paint.Color color) {
		synchronized (copiedColors) {
			copiedColors.remove(color);
			copiedColors.add(color);
			while (copiedColors.size() > MAX_COPIED_COLORS) {
				copiedColors.remove(0);
			}
		}
	}

	public static void storeColor(javafx.scene.paint.Color color) {
		copyColor(color);
	}

	/** A copy of the copied colours, oldest first. */
	public static List<javafx.scene.paint.Color> getCopiedColors() {
		synchronized (copiedColors) {
			return new ArrayList<>(copiedColors);
		}
	}

	public static List<javafx.scene.paint.Color> getStoredColors() {
		return getCopiedColors();
	}

	/** True when the colour is light enough to need dark contrast (perceived brightness). */
	public static boolean isLight(Color color) {
		double luminance = 0.299 * color.getRed() + 0.587 * color.getGreen() + 0.114 * color.getBlue();
		return luminance > 160;
	}

	/** Linear mix: t = 0 gives a, t = 1 gives b (alpha included). */
	public static javafx.scene.paint.Color blend(javafx.scene.paint.Color a, javafx.scene.paint.Color b, double t) {
		return a.interpolate(b, t);
	}
}
