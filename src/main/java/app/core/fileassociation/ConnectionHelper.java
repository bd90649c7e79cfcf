/*
 * Keeps a queue of files handed to the application through operating-system file association. It
 * serialises the queue to JSON, imports the file at the head of the queue on the JavaFX thread
 * after the user confirms, and writes Windows registry values that bind an extension to the
 * installed executable. addPendingFile picks a type for a path by trying each FileAssociationType
 * in a fixed order. importPending then branches on the head entry's type and removes that entry
 * once its dialog flow finishes. The private constructor registers the singleton with EventBus2,
 * so the registration happens on the first getInstance call.
 */
package app.core.fileassociation;

import app.core.MainJavaFXApp;
import app.core.dialogs.AlertDialogs;
import app.core.dialogs.MessageDialog;
import app.core.model3.PageState;
import app.core.log.Logger;
import app.core.p.selector.FileImportWindow;
import app.core.pages.selector.ImportCallback;
import app.events.ProfileManager;
import app.events2.EventBus2;
import app.events2.StreamLogger;
import app.events2.WindowUtil;
import app.frames.Messages;
import app.mainwindow.MainStage;
import app.plugin.ui.FileViewerWindow;
import app.upgrades.ProUpgradeDialogs;
import app.upgrades.UpgradeInfo;
import app.upgrades.products.ProductRegistry;

import java.io.File;
import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicBoolean;

import javafx.application.Platform;

import org.json.JSONArray;
import org.json.JSONObject;

public class ConnectionHelper {
	/**
	 * Changed from false to true once, by the first getInstance call that finds no instance.
	 */
	private AtomicBoolean initialized = new AtomicBoolean(false);
	private static ConnectionHelper instance;

	//Files waiting to be imported
	private ArrayList<FileAssociationEntry> pendingImports = new ArrayList<>();

	private ConnectionHelper() {
		EventBus2.getInstance().register(this);
	}

	/**
	 * Lazy singleton created under the class lock with a second null check, so only one helper is
	 * constructed and registered with EventBus2.
	 */
	public static ConnectionHelper getInstance() {
		if (instance == null) {
			synchronized (ConnectionHelper.class) {
				if (instance == null) {
					instance = new ConnectionHelper();
				}
			}

			if (instance != null)
				instance.initialized.compareAndSet(false, true);
		};

		return instance;
	}

	/**
	 * Tries the types in the order TPP, TPB, TPE, TPF, TPI, TPZ and queues the path under the
	 * first type whose matches accepts it, so a path accepted by two types is queued only under
	 * the earlier one. Returns false for a path that no type accepts, and also when a matches call
	 * throws, after printing the message to standard error. Duplicates are not filtered, so adding
	 * one path twice queues it twice.
	 */
	public final boolean addPendingFile(String absolutePath) {
		try {
			if(FileAssociationType.TPP.matches(absolutePath)) {
				this.pendingImports.add(new FileAssociationEntry(absolutePath, FileAssociationType.TPP));
				return true;
			} else if (FileAssociationType.TPB.matches(absolutePath)) {
				this.pendingImports.add(new FileAssociationEntry(absolutePath, FileAssociationType.TPB));
				return true;
			} else if (FileAssociationType.TPE.matches(absolutePath)) {
				this.pendingImports.add(new FileAssociationEntry(absolutePath, FileAssociationType.TPE));
				return true;
			} else if (FileAssociationType.TPF.matches(absolutePath)) {
				this.pendingImports.add(new FileAssociationEntry(absolutePath, FileAssociationType.TPF));
				return true;
			} else if (FileAssociationType.TPI.matches(absolutePath)) {
				this.pendingImports.add(new FileAssociationEntry(absolutePath, FileAssociationType.TPI));
				return true;
			} else if (FileAssociationType.TPZ.matches(absolutePath)) {
				this.pendingImports.add(new FileAssociationEntry(absolutePath, FileAssociationType.TPZ));
				return true;
			} else {
				return false;
			}
		} catch(Exception ex) {
			System.err.println("Error file association: " + ex.getMessage());
			return false;
		}
	}

	/**
	 * Keeps queue order; each entry becomes an object whose "file" holds the path and whose "key"
	 * holds the type's getKey value. An empty queue yields an empty array.
	 */
	public final JSONArray toJson() {
		JSONArray array = new JSONArray();

		if(this.pendingImports.size() > 0) {
			for(FileAssociationEntry entry : pendingImports) {
				JSONObject obj = new JSONObject();

				obj.put("file", entry.getFilePath());
				obj.put("key", entry.getType().getKey());

				array.put(obj);
			}
		}

		return array;
	}

	/**
	 * Returns the live list rather than a copy, so changes made by callers alter the queue that
	 * importPending reads.
	 */
	public final ArrayList<FileAssociationEntry> getPendingImports() {
		return this.pendingImports;
	}

	/**
	 * Handles only the head entry on each call, so every queued file is processed only if this is
	 * called again after each removal. A missing file is removed at once on the calling thread. An
	 * existing file's entry is removed only inside the runLater task, so it stays at the head
	 * until that task has run.
	 */
	public final void importPending() {
		if(this.pendingImports.size() > 0) {
			FileAssociationEntry entry = this.pendingImports.get(0);
			// A null head is logged but not removed, so it remains first in the queue.
			if(entry != null) {
				File file = new File(entry.getFilePath());
				if(file.exists()) {
					// Dialogs and windows must be created on the JavaFX application thread, so the
					// whole confirm-and-import flow is deferred there.
					Platform.runLater(() -> {
						MessageDialog subDlg = new MessageDialog(Messages.get("Import.general_msg_do_you_want_to_import_asset", entry.getType().getDisplayName(), file.getName()), (byte) 0);
						if(subDlg.confirm()) {
							// TPE goes to ProfileManager, TPZ opens an import window and TPP opens
							// a viewer behind an upgrade check. Every other type only shows an
							// alert naming its upper-cased extension and logs an error.
							switch(entry.getType()) {
								case TPE: {
									File affectedFile = new File(entry.getFilePath());
									ProfileManager.getInstance().importFile(affectedFile, "");
								} break;

								case TPZ: {
									FileImportWindow importWindow = new FileImportWindow(300, 400, new File(entry.getFilePath()), new ImportCallback() {
										private void showImportResult(String text, PageState state) {
											WindowUtil.showMessage(text, state, MainStage.instance, null);
										}

										@Override public void onImported(PageState state) {
											// Maps the PageState index to an outcome: 0 is
											// success, 99 is success with renaming, and 1 and 2
											// show alerts for an unknown error and for pages that
											// already exist. Any other index shows nothing.
											switch(state.getIndex()) {
												case 0: {
													showImportResult(Messages.get("MainFrame.Message_import_success"), state);
												} break;

												case 1: {
													AlertDialogs.showAlert(Messages.get("MainFrame.Message_cannot_import_file_unknown_error"));
												} break;

												case 2: {
													AlertDialogs.showAlert(Messages.get("MainFrame.Message_cannot_import_file_contains_existing_pages"));
												} break;

												case 99: {
													showImportResult(Messages.get("MainFrame.Message_import_success_but_renamed"), state);
												} break;
												}
										}
										@Override public void onCanceled() {
											Logger.getInstance().logInfo("System", "Tried to import associated file but failed: User canceled operation.");
										}
									});

									// Places the window 330 to the right of and 138 below the main
									// stage's top-left corner, and makes the main stage its owner.
									importWindow.setX(MainStage.instance.getX() + 330d);
									importWindow.setY(MainStage.instance.getY() + 138d);
									importWindow.initOwner(MainStage.instance);
									importWindow.show();
								} break;

								case TPP: {
									// The viewer opens only when decideAction returns
									// RESULT_SHOWN; any other result skips it without a further
									// message here.
									UpgradeInfo upgradeInfo = ProductRegistry.getUpgradeInfo(-1);
									upgradeInfo.details = Messages.get("ProUpgrade.msg_use_plugin_needs_pro");
									if(ProUpgradeDialogs.decideAction(2, upgradeInfo, true, true) == ProUpgradeDialogs.RESULT_SHOWN) {
										File affectedFile = new File(entry.getFilePath());
										FileViewerWindow viewer = new FileViewerWindow(MainStage.instance, affectedFile);
										viewer.show();
									}
								} break;

								default: {
									AlertDialogs.showAlert("The extension " + entry.getType().getExtension().toUpperCase() + " is not yet implemented for import through file association.");
									Logger.getInstance().logError("System", "Tried to import associated file but failed: File Type is not yet implemented for File Association Importing.");
								};
							}
						} else {
							Logger.getInstance().logInfo("System", "Tried to import associated file but failed: User canceled operation.");
						}
						// Runs after both confirm and decline, so a declined file leaves the queue
						// and is not offered again.
						this.pendingImports.remove(entry);
					});
				} else {
					Logger.getInstance().logError("System", "Tried to import associated file but file does not exist: " + file.getAbsolutePath());
					this.pendingImports.remove(entry);
				}
			} else {
				Logger.getInstance().logError("System", "Tried to import associated file but failed: object is null.");
			}
		}
	}

	/**
	 * Writes four values under HKEY_CURRENT_USER, each through its own reg add process: the
	 * extension's UserChoice default value, its Progid, the open command that starts the installed
	 * executable with the file as %1, and a DefaultIcon pointing at page.ico index 0. The
	 * extension is given without its dot; for example, "abc" writes under FileExts\.abc. Each step
	 * has its own try, so a failed launch does not stop the rest. The processes are not awaited,
	 * and only their output and error streams are logged by StreamLogger threads.
	 */
	public static void registerExtension(String extension) {
		String path = MainJavaFXApp.installDir + File.separator + "TouchPortal.exe";
		String icon = MainJavaFXApp.resourceDir + File.separator + "page.ico";
		try {
			String command = "cmd /c reg add \"HKEY_CURRENT_USER\\Software\\Microsoft\\Windows\\CurrentVersion\\Explorer\\FileExts\\." + extension + "\\UserChoice\" /ve /t REG_SZ /d \"TouchPortal\" /f";
			Process p = Runtime.getRuntime().exec(command);

			new StreamLogger(p.getInputStream(), "LOG  ", "System").start();
			new StreamLogger(p.getErrorStream(), "ERROR", "System").start();
		} catch (Exception ex) {
			Logger.getInstance().logError("System", "Failed to add file asssociation core: " + ex.getMessage());
		}

		try {
			String command = "cmd /c reg add \"HKEY_CURRENT_USER\\Software\\Microsoft\\Windows\\CurrentVersion\\Explorer\\FileExts\\." + extension + "\\UserChoice\" /v \"Progid\" /t REG_SZ /d \"TouchPortal\" /f";
			Process p = Runtime.getRuntime().exec(command);

			new StreamLogger(p.getInputStream(), "LOG  ", "System").start();
			new StreamLogger(p.getErrorStream(), "ERROR", "System").start();
		} catch (Exception ex) {
			Logger.getInstance().logError("System", "Failed to add file asssociation prog id: " + ex.getMessage());
		}

		try {
			// The /d value puts quotes around the executable path and around %1, so each stays a
			// single argument even when it contains spaces.
			String command = "cmd /c reg add \"HKEY_CURRENT_USER\\Software\\Classes\\TouchPortal\\shell\\open\\command\" /ve /t REG_SZ /d \"\"" + path + "\" \"%1\"\" /f";
			Process p = Runtime.getRuntime().exec(command);

			new StreamLogger(p.getInputStream(), "LOG  ", "System").start();
			new StreamLogger(p.getErrorStream(), "ERROR", "System").start();
		} catch (Exception ex) {
			Logger.getInstance().logError("System", "Failed to add file asssociation path: " + ex.getMessage());
		}

		try {

			// The icon path is quoted inside the data value and followed by ",0", which selects
			// the first icon in the file.
			String command = "cmd /c reg add \"HKEY_CURRENT_USER\\Software\\Classes\\." + extension + "\" /v \"DefaultIcon\" /t REG_SZ /d \"\\\"" + icon + "\\\",0\" /f";
			Process p = Runtime.getRuntime().exec(command);

			new StreamLogger(p.getInputStream(), "LOG  ", "System").start();
			new StreamLogger(p.getErrorStream(), "ERROR", "System").start();
		} catch (Exception ex) {
			Logger.getInstance().logError("System", "Failed to add file asssociation ico: " + ex.getMessage());
		}
	}
}
