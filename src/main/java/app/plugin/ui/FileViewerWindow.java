package app.plugin.ui;

import app.core.dialogs.AlertDialogs;
import app.core.log.Logger;
import app.core.text.AppPaths;
import app.core.utilities.Pref;
import app.events2.Notification;
import app.frames.BaseFrame;
import app.frames.Messages;
import app.plugin.Plugin;
import app.plugin.PluginManager;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import javafx.geometry.Insets;
import javafx.scene.Scene;
import javafx.scene.control.Label;
import javafx.scene.layout.BorderPane;
import javafx.scene.layout.StackPane;
import javafx.scene.layout.VBox;
import javafx.stage.FileChooser;
import javafx.stage.Modality;
import javafx.stage.Stage;
import javafx.stage.StageStyle;

import org.apache.commons.io.FileUtils;
import org.json.JSONObject;

/**
 * The plug-in import window: shows a plug-in package (.tpp, a zip holding one folder with the
 * plug-in's entry.tp), and on confirmation unpacks it into the plugins folder, loads it, allows
 * it and starts it. Opened without a file it first asks for one. Callers check the pro upgrade
 * before opening it.
 */
public class FileViewerWindow extends BaseFrame {
	private static final String TAG = "Plugin Importer";

	private File packageFile;
	private final Label info = new Label();

	public FileViewerWindow(Stage owner) {
		this(owner, null);
	}

	public FileViewerWindow(Stage owner, File packageFile) {
		this.packageFile = packageFile;
		initStyle(StageStyle.UNDECORATED);
		initModality(Modality.WINDOW_MODAL);
		if (owner != null) {
			initOwner(owner);
		}
		setTitle(Messages.getString("MainFrame.MenuItem_import_plugin"));

		info.setWrapText(true);
		info.setMaxWidth(420);
		Label warning = new Label(Messages.getString("PluginImport.msg_plugin_can_run_programs"));
		warning.setWrapText(true);
		warning.setMaxWidth(420);
		VBox content = new VBox(12, info, warning);
		content.setPadding(new Insets(16));

		BorderPane root = new BorderPane();
		BorderPane titleBar = Notification.createTitleBarWithClose(this, Messages.getString("MainFrame.MenuItem_import_plugin"));
		makeDraggable(titleBar);
		root.setTop(titleBar);
		root.setCenter(content);
		root.setBottom(Notification.createSaveCancelBar(e -> importPackage(), e -> close()));
		StackPane base = new StackPane(root);
		Notification.applyBaseStyles(base, this);
		setScene(new Scene(base, 460, 260));

		setOnShown(e -> {
			if (this.packageFile == null && !choosePackage()) {
				close();
				return;
			}
			describe();
		});
	}

	/** Asks for a .tpp file; false when the user cancels. */
	private boolean choosePackage() {
		FileChooser chooser = new FileChooser();
		chooser.setTitle(Messages.getString("MainFrame.MenuItem_import_plugin"));
		chooser.getExtensionFilters().add(new FileChooser.ExtensionFilter("Plug-in (*.tpp)", "*.tpp"));
		File start = new File(Pref.getInstance().getFolderStartPath());
		if (start.isDirectory()) {
			chooser.setInitialDirectory(start);
		}
		File chosen = chooser.showOpenDialog(this);
		if (chosen == null) {
			return false;
		}
		packageFile = chosen;
		return true;
	}

	/** Shows the package's file name and the plug-in name and version from its entry.tp. */
	private void describe() {
		String text = packageFile.getName();
		try (ZipFile zip = new ZipFile(packageFile)) {
			ZipEntry entry = findEntryFile(zip);
			if (entry == null) {
				text += "\n" + Messages.getString("PluginImport.msg_no_entry_file");
			} else {
				try (InputStream in = zip.getInputStream(entry)) {
					JSONObject json = new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
					text += "\n" + json.optString("name", json.optString("id")) + " (" + json.opt("version") + ")";
				}
			}
		} catch (Exception e) {
			text += "\n" + Messages.getString("PluginImport.msg_invalid_package");
			Logger.getInstance().logError(TAG, "Could not read the plug-in package " + packageFile + ": " + e.getMessage());
		}
		info.setText(text);
	}

	/** The "<folder>/entry.tp" entry of the package, or null. */
	private static ZipEntry findEntryFile(ZipFile zip) {
		Enumeration<? extends ZipEntry> entries = zip.entries();
		while (entries.hasMoreElements()) {
			ZipEntry e = entries.nextElement();
			String[] parts = e.getName().replace('\\', '/').split("/");
			if (parts.length == 2 && parts[1].equals("entry.tp")) {
				return e;
			}
		}
		return null;
	}

	/** Unpacks the package into the plugins folder, then loads, allows and starts the plug-in. */
	private void importPackage() {
		if (packageFile == null) {
			return;
		}
		Path root = new File(AppPaths.getPluginsFolder()).toPath().toAbsolutePath().normalize();
		File pluginFolder;
		try (ZipFile zip = new ZipFile(packageFile)) {
			ZipEntry entryFile = findEntryFile(zip);
			if (entryFile == null) {
				AlertDialogs.showError(Messages.getString("PluginImport.msg_no_entry_file"));
				return;
			}
			String folderName = entryFile.getName().replace('\\', '/').split("/")[0];
			pluginFolder = root.resolve(folderName).normalize().toFile();
			if (!root.equals(pluginFolder.toPath().getParent())) {
				AlertDialogs.showError(Messages.getString("PluginImport.msg_invalid_package"));
				return;
			}
			stopInstalled(folderName);
			if (pluginFolder.exists()) {
				FileUtils.deleteDirectory(pluginFolder);
			}
			Enumeration<? extends ZipEntry> entries = zip.entries();
			while (entries.hasMoreElements()) {
				ZipEntry e = entries.nextElement();
				Path target = root.resolve(e.getName().replace('\\', '/')).normalize();
				// Only the plug-in's own folder is written; entries pointing elsewhere are skipped.
				if (!target.startsWith(pluginFolder.toPath())) {
					continue;
				}
				if (e.isDirectory()) {
					Files.createDirectories(target);
				} else {
					Files.createDirectories(target.getParent());
					try (InputStream in = zip.getInputStream(e)) {
						Files.copy(in, target, StandardCopyOption.REPLACE_EXISTING);
					}
				}
			}
		} catch (IOException e) {
			Logger.getInstance().logError(TAG, "Could not import the plug-in package " + packageFile + ": " + e.getMessage());
			AlertDialogs.showError(Messages.getString("PluginImport.msg_invalid_package"));
			return;
		}
		Plugin plugin = Plugin.loadFromFolder(pluginFolder);
		if (plugin == null) {
			AlertDialogs.showError(Messages.getString("PluginImport.msg_invalid_package"));
			return;
		}
		PluginManager.getInstance().addPlugin(plugin);
		plugin.setEnabled(true);
		plugin.start2();
		Logger.getInstance().logInfo(TAG, "Imported plug-in " + plugin.getName() + " from " + packageFile.getName());
		AlertDialogs.showInfo(Messages.getString("PluginImport.msg_imported", plugin.getName()));
		close();
	}

	/** Stops an installed plug-in living in the folder the package replaces. */
	private static void stopInstalled(String folderName) {
		for (Plugin p : PluginManager.getInstance().getPlugins()) {
			if (p.getFolderName().equals(folderName) && p.isRunning()) {
				p.stop();
			}
		}
	}
}
