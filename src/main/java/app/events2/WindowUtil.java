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

	// ---- backup and icon packs ----

	/**
	 * Copies the data folder to backups/manual/yyyyMMdd_HHmmss (a backup is a copy of the data
	 * folder, restored by copying it back) and tells the user. Returns the backup folder, or null.
	 */
	public static File createBackup(Stage owner) {
		String name = new java.text.SimpleDateFormat("yyyyMMdd_HHmmss").format(new java.util.Date());
		File target = new File(app.core.text.AppPaths.getBackupDirectory() + File.separator + "manual" + File.separator + name);
		try {
			org.apache.commons.io.FileUtils.copyDirectory(new File(app.core.text.AppPaths.getDataDirectory()), target);
			app.core.log.Logger.getInstance().logInfo("Backup", "Backup created: " + target.getAbsolutePath());
			app.core.dialogs.AlertDialogs.showMessage(app.frames.Messages.getString("MainFrame.msg_backup_created"));
			return target;
		} catch (Exception e) {
			app.core.log.Logger.getInstance().logError("Backup", "Backup failed: " + e.getMessage());
			app.core.dialogs.AlertDialogs.showError(app.frames.Messages.getString("MainFrame.msg_backup_failed"));
			return null;
		}
	}

	/**
	 * Lets the user pick an icon pack (a zip holding info.txt and the images, at its root or in one
	 * folder) and unpacks it into its own folder under the icon pack folder. Returns that folder,
	 * or null when nothing was imported.
	 */
	public static File importIconPack(Stage owner) {
		javafx.stage.FileChooser chooser = new javafx.stage.FileChooser();
		chooser.setTitle(app.frames.Messages.getString("MainFrame.MenuItem_import_icon_pack"));
		chooser.getExtensionFilters().add(new javafx.stage.FileChooser.ExtensionFilter("Icon pack (*.zip)", "*.zip"));
		File zip = chooser.showOpenDialog(owner);
		if (zip == null) {
			return null;
		}
		String base = zip.getName().replaceAll("(?i)\\.zip$", "");
		File target = new File(app.core.text.AppPaths.getIconPackPath() + File.separator + base);
		for (int i = 2; target.exists(); i++) {
			target = new File(app.core.text.AppPaths.getIconPackPath() + File.separator + base + " " + i);
		}
		try (java.util.zip.ZipFile zf = new java.util.zip.ZipFile(zip)) {
			// a single top folder inside the zip is dropped, so info.txt lands in the pack folder
			String prefix = "";
			java.util.zip.ZipEntry info = null;
			for (java.util.zip.ZipEntry e : java.util.Collections.list(zf.entries())) {
				if (!e.isDirectory() && new File(e.getName()).getName().equals("info.txt")
						&& (info == null || e.getName().length() < info.getName().length())) {
					info = e;
				}
			}
			if (info == null) {
				app.core.dialogs.AlertDialogs.showError(app.frames.Messages.getString("MainFrame.msg_icon_pack_invalid"));
				return null;
			}
			prefix = info.getName().substring(0, info.getName().length() - "info.txt".length());
			for (java.util.zip.ZipEntry e : java.util.Collections.list(zf.entries())) {
				if (e.isDirectory() || !e.getName().startsWith(prefix)) {
					continue;
				}
				File out = new File(target, e.getName().substring(prefix.length()));
				if (!out.getCanonicalPath().startsWith(target.getCanonicalPath() + File.separator)) {
					continue; // entry pointing outside the pack folder
				}
				out.getParentFile().mkdirs();
				try (java.io.InputStream in = zf.getInputStream(e)) {
					java.nio.file.Files.copy(in, out.toPath(), java.nio.file.StandardCopyOption.REPLACE_EXISTING);
				}
			}
			return target;
		} catch (Exception e) {
			app.core.log.Logger.getInstance().logError("Icon Pack", "Cannot import icon pack: " + e.getMessage());
			app.core.dialogs.AlertDialogs.showError(app.frames.Messages.getString("MainFrame.msg_icon_pack_invalid"));
			return null;
		}
	}

	/** Restarts the program (the restart action; same as the tray menu's Restart). */
	public static void restartApplication() {
		SystemUtils.restartApplication();
	}

	// ---- actions: usage search, matching, rewriting ----

	/** The text of an action: its JSON, which holds every setting (null for a missing action). */
	private static String jsonOf(app.core.action.BaseAction action) {
		try {
			return action == null ? null : action.toJsonString();
		} catch (Exception e) {
			return null;
		}
	}

	private static app.core.model3.TriggerInfo usage(app.core.action.BaseAction action, int scope, String name, int column, int row) {
		app.core.model3.TriggerInfo info = new app.core.model3.TriggerInfo();
		info.setScope(scope);
		info.setName(name);
		if (column >= 0 && row >= 0) {
			info.setLocation(column, row);
		}
		info.setType(action.isEventAction() ? 2 : 1);
		info.setReference(action.getDisplayName());
		info.setDescription(action.getLabel());
		return info;
	}

	/**
	 * Usage entries (scope 1 page, 2 flow, 3 global event; the owner's name and, on a page, the
	 * button position) for the actions that use the value: by its id or by its ${value:..} token.
	 */
	public static ArrayList<app.core.model3.TriggerInfo> collectTriggers(app.state.model.StateEntry state, ArrayList<app.core.action.BaseAction> actions, int scope, String name, int column, int row) {
		ArrayList<app.core.model3.TriggerInfo> list = new ArrayList<>();
		if (state == null || actions == null || state.getId() == null || state.getId().isEmpty()) {
			return list;
		}
		for (app.core.action.BaseAction action : actions) {
			String json = jsonOf(action);
			if (json != null && (json.contains("\"" + state.getId() + "\"") || json.contains(state.getVariableToken()))) {
				list.add(usage(action, scope, name, column, row));
			}
		}
		return list;
	}

	/** Usage entries for the actions that run the flow (EXECUTE FLOW with its id). */
	public static ArrayList<app.core.model3.TriggerInfo> collectTriggers(app.flows.ActionVisitor flow, ArrayList<app.core.action.BaseAction> actions, int scope, String name, int column, int row) {
		ArrayList<app.core.model3.TriggerInfo> list = new ArrayList<>();
		if (flow == null || actions == null) {
			return list;
		}
		for (app.core.action.BaseAction action : actions) {
			if (action instanceof app.action.flow.ExecuteTemplateAction
					&& ((app.action.flow.ExecuteTemplateAction) action).getFlowId() == flow.getId()) {
				list.add(usage(action, scope, name, column, row));
			}
		}
		return list;
	}

	public static ArrayList<app.core.model3.TriggerInfo> collectEntries(app.state.model.StateEntry state, ArrayList<app.core.action.BaseAction> actions, int scope, String name, int column, int row) {
		return collectTriggers(state, actions, scope, name, column, row);
	}

	public static ArrayList<app.core.model3.TriggerInfo> collectFlowEntries(app.flows.ActionVisitor flow, ArrayList<app.core.action.BaseAction> actions, int scope, String name, int column, int row) {
		return collectTriggers(flow, actions, scope, name, column, row);
	}

	private static String typeOf(app.core.action.BaseAction action) {
		Object type = action.getAttribute("kActionType");
		return type != null ? type.toString() : action.getType();
	}

	private interface TextTest {
		boolean test(String value, String wanted);
	}

	/** Whether an action's type (category) and display name pass the test; a blank wanted text passes. */
	private static boolean anyMatch(ArrayList<app.core.action.BaseAction> actions, String category, String name, TextTest test) {
		if (actions == null) {
			return false;
		}
		for (app.core.action.BaseAction action : actions) {
			if (action == null) {
				continue;
			}
			boolean typeOk = category == null || category.isEmpty() || test.test(typeOf(action).toLowerCase(), category.toLowerCase());
			boolean nameOk = name == null || name.isEmpty() || test.test(action.getDisplayName().toLowerCase(), name.toLowerCase());
			if (typeOk && nameOk) {
				return true;
			}
		}
		return false;
	}

	/** An action of the type (KEY_TYPE) with the display name, both compared ignoring case. */
	public static boolean hasMatch(ArrayList<app.core.action.BaseAction> actions, String category, String name) {
		return anyMatch(actions, category, name, String::equals);
	}

	public static boolean hasPrefixMatch(ArrayList<app.core.action.BaseAction> actions, String category, String name) {
		return anyMatch(actions, category, name, String::startsWith);
	}

	public static boolean hasSubstringMatch(ArrayList<app.core.action.BaseAction> actions, String category, String name) {
		return anyMatch(actions, category, name, String::contains);
	}

	/** An action of the palette category (colour index) whose "kId" setting is the id (null: any). */
	public static boolean hasIdMatch(ArrayList<app.core.action.BaseAction> actions, Integer categoryId, Integer actionId) {
		if (actions == null) {
			return false;
		}
		for (app.core.action.BaseAction action : actions) {
			if (action == null) {
				continue;
			}
			boolean categoryOk = categoryId == null || action.getThemeIndex() == categoryId;
			boolean idOk = actionId == null || action.toJsonObject().optInt("kId", Integer.MIN_VALUE) == actionId;
			if (categoryOk && idOk) {
				return true;
			}
		}
		return false;
	}

	/** Replaces the text in every setting of the actions (through their JSON) and reloads them. */
	public static void replaceVariables(ArrayList<app.core.action.BaseAction> actions, String key, String value) {
		if (actions == null || key == null || key.isEmpty()) {
			return;
		}
		String quotedKey = org.json.JSONObject.quote(key);
		String jsonKey = quotedKey.substring(1, quotedKey.length() - 1);
		for (app.core.action.BaseAction action : actions) {
			String json = jsonOf(action);
			if (json != null && json.contains(jsonKey)) {
				org.json.JSONObject o = new org.json.JSONObject(json);
				app.core.model3.ActionContext.rewriteValue(o, s -> s.replace(key, value == null ? "" : value));
				action.fromJson(o.toString());
			}
		}
	}

	/**
	 * Points the first action that works on a value (state id kS / IF state KEY_STATE_NAME) at the
	 * value the user named for a premade control. True once an action took it.
	 */
	public static boolean applyProfile(ArrayList<app.core.action.BaseAction> actions, app.state.model.StateEntry profile) {
		if (actions == null || profile == null) {
			return false;
		}
		for (app.core.action.BaseAction action : actions) {
			if (action == null) {
				continue;
			}
			org.json.JSONObject json = action.toJsonObject();
			if (json.has("kS")) {
				json.put("kS", profile.getId());
				if (json.has("kSd")) {
					json.put("kSd", profile.getPrettyName());
				}
			} else if (json.has("KEY_STATE_NAME")) {
				json.put("KEY_STATE_NAME", profile.getId());
				json.put("KEY_STATE_DISPLAY_NAME", profile.getPrettyName());
			} else {
				continue;
			}
			action.fromJson(json.toString());
			return true;
		}
		return false;
	}

	/** Resolves placeholders with the page name, page path and device id of the device as locals. */
	public static String resolve(String text, app.core.connection.DeviceConnection device) {
		app.core.model3.StringStore store = new app.core.model3.StringStore();
		if (device != null) {
			String page = device.getCurrentPage() == null ? "" : device.getCurrentPage();
			String pageName = page.substring(page.lastIndexOf(File.separator) + 1).replace(".tml", "");
			store.storeValue(app.core.state.BuiltInStates.PAGE_NAME.id, pageName);
			store.storeValue(app.core.state.BuiltInStates.PAGE_PATH.id, page);
			store.storeValue(app.core.state.BuiltInStates.DEVICE_ID.id, device.getDeviceId() == null ? "" : device.getDeviceId());
		}
		return VariableResolver.resolve(text, store);
	}

	// ---- windows of the action editors ----

	/** The button editor the node is shown in, or null. */
	public static app.frames.TouchObjectFrame getTouchObjectFrame(Node node) {
		Window w = node == null || node.getScene() == null ? null : node.getScene().getWindow();
		return w instanceof app.frames.TouchObjectFrame ? (app.frames.TouchObjectFrame) w : null;
	}

	/** The flow/event editor the node is shown in, or null. */
	public static app.frames.ActionFrameHost getActionFrameHost(Node node) {
		Window w = node == null || node.getScene() == null ? null : node.getScene().getWindow();
		return w instanceof app.frames.ActionFrameHost ? (app.frames.ActionFrameHost) w : null;
	}

	// ---- import ----

	/**
	 * Checks an imported media file against the extensions its kind allows (ignoring case); the
	 * file stays where the import put it. True when it is one of them.
	 */
	public static boolean convertMedia(File file, String... extensions) {
		String name = file.getName().toLowerCase();
		for (String ext : extensions) {
			if (name.endsWith(ext.toLowerCase())) {
				return true;
			}
		}
		return false;
	}

	/** Shows the result of an import (the page state it left is not shown). */
	public static void showMessage(String text, app.core.model3.PageState state, Stage owner, Object extra) {
		Platform.runLater(() -> app.core.dialogs.AlertDialogs.showMessage(text));
	}
}
