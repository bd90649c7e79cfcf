package app.events2;

import app.core.model3.OptionItem;

import java.awt.Desktop;
import java.awt.Point;
import java.io.File;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.URI;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import javafx.application.Platform;
import javafx.geometry.Bounds;
import javafx.geometry.Rectangle2D;
import javafx.scene.Cursor;
import javafx.scene.Node;
import javafx.scene.Scene;
import javafx.scene.control.TextField;
import javafx.scene.layout.Pane;
import javafx.scene.text.Font;
import javafx.scene.text.Text;
import javafx.stage.Screen;
import javafx.stage.Stage;
import javafx.stage.Window;

/**
 * Static helpers used across the UI and actions: popup placement and centring, text field
 * sizing, string clean-up, delays and background work, opening links and small lookups.
 */
public final class WindowUtil {

	/** Room for the text field's own padding when it is fitted to its text. */
	private static final int FIELD_EXTRA_WIDTH = 20;

	private WindowUtil() {
	}

	// ---- popup placement: put the (not yet shown) window just below the anchor node ----

	public static void positionBelow(Window dialog, Node anchor) {
		Bounds b = anchor.localToScreen(anchor.getBoundsInLocal());
		if (b == null) {
			return;
		}
		dialog.setX(b.getMinX());
		dialog.setY(b.getMaxY());
	}

	public static void positionNear(Window dialog, Node anchor) {
		positionBelow(dialog, anchor);
	}

	public static void showBelow(Window dialog, Node anchor) {
		positionBelow(dialog, anchor);
	}

	public static void alignTo(Window dialog, Node anchor) {
		positionBelow(dialog, anchor);
	}

	public static void attachTo(Window dialog, Node anchor) {
		positionBelow(dialog, anchor);
	}

	public static void showNear(Window dialog, Node anchor) {
		positionBelow(dialog, anchor);
	}

	public static void bindDialog(Window dialog, Node anchor) {
		positionBelow(dialog, anchor);
	}

	public static void placeNear(Window dialog, Node anchor) {
		positionBelow(dialog, anchor);
	}

	public static void attachPopup(Window dialog, Node anchor) {
		positionBelow(dialog, anchor);
	}

	public static void positionWindow(Window dialog, Node anchor) {
		positionBelow(dialog, anchor);
	}

	public static void centerOn(Window dialog, Node anchor) {
		positionBelow(dialog, anchor);
	}

	// ---- centring: top-left corner of a w x h window centred on the owner ----

	/**
	 * Without an owner the window is centred on the primary screen.
	 */
	public static Point getCenteredPosition(Window owner, double width, double height) {
		if (owner == null) {
			Rectangle2D screen = Screen.getPrimary().getVisualBounds();
			return computePopupPosition(width, height, screen.getMinX(), screen.getMinY(), screen.getWidth(), screen.getHeight());
		}
		return computePopupPosition(width, height, owner.getX(), owner.getY(), owner.getWidth(), owner.getHeight());
	}

	public static Point centerOn(Window owner, double width, double height) {
		return getCenteredPosition(owner, width, height);
	}

	public static Point calculatePosition(Window owner, double width, double height) {
		return getCenteredPosition(owner, width, height);
	}

	public static Point center(Window owner, double width, double height) {
		return getCenteredPosition(owner, width, height);
	}

	public static Point computePopupPosition(double width, double height, double ownerX, double ownerY, double ownerWidth, double ownerHeight) {
		return new Point((int) (ownerX + (ownerWidth - width) / 2), (int) (ownerY + (ownerHeight - height) / 2));
	}

	// ---- text field sizing: the field is as wide as its text plus some room ----

	public static void fitWidth(TextField field, int extra) {
		Text text = new Text(field.getText());
		text.setFont(field.getFont());
		double width = Math.ceil(text.getLayoutBounds().getWidth()) + extra;
		field.setMinWidth(width);
		field.setPrefWidth(width);
		field.setMaxWidth(width);
	}

	public static void fitWidth(TextField field) {
		fitWidth(field, FIELD_EXTRA_WIDTH);
	}

	public static void setFieldWidth(TextField field, int extra) {
		fitWidth(field, extra);
	}

	public static void fitToText(TextField field) {
		fitWidth(field);
	}

	public static void fitFieldWidth(TextField field) {
		fitWidth(field);
	}

	public static void refresh(TextField field) {
		fitWidth(field);
	}

	public static void refreshField(TextField field) {
		fitWidth(field);
	}

	public static void prepareTextField(TextField field) {
		fitWidth(field);
	}

	/**
	 * Height of the text wrapped at the given width. The font is looked up by its full name and
	 * then by family name.
	 */
	public static double measureTextHeight(String text, double width, String fontName, double size) {
		Font font = new Font(fontName, size);
		if (!font.getName().equalsIgnoreCase(fontName)) {
			font = Font.font(fontName, size);
		}
		Text t = new Text(text);
		t.setFont(font);
		t.setWrappingWidth(width);
		return t.getLayoutBounds().getHeight();
	}

	// ---- strings ----

	/** True for null, empty or whitespace only. */
	public static boolean isBlank(String s) {
		return s == null || s.isBlank();
	}

	public static boolean isEmpty(String s) {
		return isBlank(s);
	}

	public static boolean isNullOrEmpty(String s) {
		return isBlank(s);
	}

	/** The text between the first open mark and the next close mark, or null when missing. */
	public static String between(String s, String open, String close) {
		int start = s.indexOf(open);
		if (start < 0) {
			return null;
		}
		start += open.length();
		int end = s.indexOf(close, start);
		if (end < 0) {
			return null;
		}
		return s.substring(start, end);
	}

	/** n spaces. */
	public static String indent(int n) {
		return " ".repeat(Math.max(0, n));
	}

	/** Number text made ready for Double.parseDouble: trimmed, decimal comma turned into a point. */
	public static String normalize(String s) {
		if (s == null) {
			return "";
		}
		return s.trim().replace(',', '.');
	}

	public static String readText(String s) {
		return normalize(s);
	}

	/** Trims and drops characters not allowed in file or folder names. */
	public static String sanitizeName(String name) {
		return name.replaceAll("[\\\\/:*?\"<>|]", "").trim();
	}

	/** File name without folder and extension, e.g. "a/b/page.tml" gives "page". */
	public static String getBaseName(String path) {
		String name = new File(path).getName();
		int dot = name.lastIndexOf('.');
		return dot > 0 ? name.substring(0, dot) : name;
	}

	/** The page name shown for a page path: the last path part without ".tml". */
	public static String toPageLabel(String pagePath) {
		return pagePath.substring(pagePath.lastIndexOf(File.separator) + 1).replace(".tml", "");
	}

	public static ArrayList<String> toList(String[] items) {
		return new ArrayList<>(Arrays.asList(items));
	}

	/** Percentage range 0..100. */
	public static int clamp(int value) {
		return Math.max(0, Math.min(100, value));
	}

	public static double clamp(double min, double value, double max) {
		return Math.max(min, Math.min(max, value));
	}

	// ---- threads ----

	/** Thread.sleep without the checked exception; an interrupt ends the wait early. */
	public static void sleep(long millis) {
		try {
			Thread.sleep(millis);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}

	public static void pause(long millis) {
		sleep(millis);
	}

	/** Runs the task on a background thread after the delay (not on the FX thread). */
	public static void runDelayed(int millis, Runnable task) {
		Thread t = new Thread(() -> {
			sleep(millis);
			task.run();
		});
		t.setDaemon(true);
		t.start();
	}

	public static void scheduleTask(int millis, Runnable task) {
		runDelayed(millis, task);
	}

	/** Shows the busy cursor on the scene while the task runs on a worker thread. */
	public static void runInBackground(Scene scene, Runnable task) {
		scene.setCursor(Cursor.WAIT);
		new Thread(() -> {
			try {
				task.run();
			} finally {
				Platform.runLater(() -> scene.setCursor(Cursor.DEFAULT));
			}
		}).start();
	}

	// ---- OS ----

	/** Opens the link in the default browser (off the FX thread). */
	public static void openUrl(String url) {
		new Thread(() -> {
			try {
				Desktop.getDesktop().browse(new URI(url));
			} catch (Exception e) {
				// no browser available or a bad link: nothing to open
			}
		}).start();
	}

	public static void openLink(String url) {
		openUrl(url);
	}

	/** The executable followed by its whitespace-separated arguments. */
	public static List<String> buildCommand(String exePath, String args) {
		List<String> command = new ArrayList<>();
		command.add(exePath);
		if (!isBlank(args)) {
			Collections.addAll(command, args.trim().split("\\s+"));
		}
		return command;
	}

	/**
	 * The IPv4 address of the first active, non-loopback network interface with a local address,
	 * else the host's own address.
	 */
	public static String getLocalIp() {
		try {
			for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces())) {
				if (!ni.isUp() || ni.isLoopback() || ni.isVirtual()) {
					continue;
				}
				for (InetAddress address : Collections.list(ni.getInetAddresses())) {
					if (address instanceof Inet4Address && address.isSiteLocalAddress()) {
						return address.getHostAddress();
					}
				}
			}
			return InetAddress.getLocalHost().getHostAddress();
		} catch (Exception e) {
			return "127.0.0.1";
		}
	}

	// ---- lookups ----

	/** The stage showing the node, or null. */
	public static Stage getStage(Node node) {
		Scene scene = node.getScene();
		Window window = scene == null ? null : scene.getWindow();
		return window instanceof Stage ? (Stage) window : null;
	}

	/** The option with the given id, or null. */
	public static OptionItem findById(int id, List<OptionItem> options) {
		for (OptionItem option : options) {
			if (option.getItemId() == id) {
				return option;
			}
		}
		return null;
	}

	public static OptionItem findItem(int id, List<OptionItem> options) {
		return findById(id, options);
	}

	public static OptionItem optionAt(int id, List<OptionItem> options) {
		return findById(id, options);
	}

	/** Empties the node's pane tree so a closed window's nodes can be collected. */
	public static void releaseNode(Node node) {
		if (node instanceof Pane) {
			for (Node child : new ArrayList<>(((Pane) node).getChildren())) {
				releaseNode(child);
			}
			((Pane) node).getChildren().clear();
		}
	}

	/** Asks the JVM to reclaim what an unloaded tab left behind. */
	public static void releaseResources() {
		System.gc();
	}
}
