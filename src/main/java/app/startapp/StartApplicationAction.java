/*
 * Starts an external program, script, shortcut or desktop entry as an action, and builds the
 * JavaFX row that edits its settings. The integer type picks the launch route in execute, which
 * resolves path, arguments and shell through the StringStore just before running. Settings
 * round-trip through toJsonObject and fromJson; when the saved JSON has no type, fromJson derives
 * one from the path and the platform, then refreshes the link_ref attribute. The controls built by
 * buildPane write straight into the same fields execute reads, so edits apply on the next run.
 */
package app.startapp;

import app.core.action.ActionNodeBuilder;
import app.core.action.BaseAction;
import app.core.log.Logger;
import app.core.model3.LineParser;
import app.core.model3.StringStore;
import app.core.tagedit.FilePathField;
import app.core.tagedit.FilePathListener;
import app.core.tagedit.InsertTextField;
import app.core.tagedit.PickerTextField;
import app.core.tagedit.TagEditor;
import app.core.theme.ColorScheme.ColorPalette;
import app.core.utilities.Pref;
import app.core.variables.builtin.ScriptExitCodeVariable;
import app.core.variables.builtin.ScriptOutputVariable;
import app.events2.ColorUtil;
import app.events2.StreamLogger;
import app.events2.SystemUtils;
import app.events2.VariableResolver;
import app.frames.Messages;

import java.awt.Color;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import javafx.application.Platform;
import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.geometry.Insets;
import javafx.scene.Node;
import javafx.scene.control.ComboBox;
import javafx.scene.control.Label;
import javafx.scene.control.ListCell;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Pane;
import javafx.scene.layout.StackPane;
import javafx.stage.FileChooser;

import org.json.JSONObject;

/**
 * The private fields hold the saved settings; the picker, tag and combo fields are replaced each
 * time buildPane runs.
 */
public class StartApplicationAction extends BaseAction {


	private String path = "";        // Start application
	private String arguments = "";    // Launch-Command (Command Line)
	private Boolean waitForExit = false;        // Wait for exit at runtime
	PickerTextField pathField;        // Picker Field for "Start Application"
	FilePathField fileField;        // Picker Field for "Start Application"
	private InsertTextField argumentsTextField;    // TextField for "Launch-Command"
	private TagEditor argumentsField;    // TextField for "Launch-Command"
	/**
	 * Created up front so the field exists even when buildPane never takes the type 12 branch that
	 * replaces it.
	 */
	private InsertTextField shellField = new InsertTextField();    // Input Field for "Shell"
	ComboBox<String> modeCombo = new ComboBox<>();
	boolean openInNewWindow = false;
	/**
	 * The default 1 matches no special branch in execute, so it runs the platform default route.
	 */
	int type = 1;

	/**
	 * Read only by the type 12 route, where it is resolved through the store and becomes the
	 * program that runs the script.
	 */
	private String shell = "/bin/bash";

	/**
	 * A public set whose four entries are added once by the static block below.
	 */
	public static final HashSet<Integer> IS_ALLOWED_IN = new HashSet<Integer>();

	static {
		IS_ALLOWED_IN.add(0);
		IS_ALLOWED_IN.add(1);
		IS_ALLOWED_IN.add(5);
		IS_ALLOWED_IN.add(4);
	}

	/**
	 * With the default type 1 this sets link_ref to run_application.
	 */
	public StartApplicationAction() {
		updateLinkRef();
	}

	/**
	 * Each branch builds a command array and passes it to Runtime.exec, with the script's parent
	 * directory as the working directory. A waiting branch blocks the calling thread until the
	 * process ends. An IOException from these exec calls is printed, not thrown.
	 */
	@Override
	public final void execute(StringStore store) {
		try {
			// The trimmed, resolved path is used by every branch. A bare name has no parent, so
			// dir is null and exec then uses the JVM's current directory.
			String pathLnk = VariableResolver.resolve(path, store).trim();
			File file = new File(pathLnk);
			File dir = file.getParentFile();
			LineParser parser = new LineParser();
			// Blank arguments are never resolved or parsed, so the parser holds only the extras
			// that the branch adds.
			if (!arguments.isBlank()) {
				String args = VariableResolver.resolve(this.arguments, store);
				parser.parse(args);
			}

			Runtime rt = Runtime.getRuntime();


			if (type == 2) {
				// Keeps the text after the last backslash, e.g. C:\scripts\run.bat gives run.bat.
				// With no backslash lastIndexOf is -1, so the whole path is kept. The bare name
				// works because the process starts in the script's own directory.
				String batchFilename = pathLnk.substring(pathLnk.lastIndexOf("\\") + 1);
				if (openInNewWindow) {
					// start opens a separate console that /k keeps open. This process is neither
					// logged nor waited on, whatever waitForExit holds.
					parser.addExtra("cmd.exe", "/k", "start", "cmd.exe", "/k", batchFilename);
					rt.exec(parser.toArray(), null, dir);
				} else {
					parser.addExtra("cmd.exe", "/c", batchFilename);
					Process p = rt.exec(parser.toArray(), null, dir);
					// Each stream gets its own thread, so a process that writes a lot cannot stall
					// on a full pipe.
					new StreamLogger(p.getInputStream(), "LOG  ", "Batch Script").start();
					new StreamLogger(p.getErrorStream(), "ERROR", "Batch Script").start();

					if (waitForExit) {
						try {
							// Only blocks until exit; the exit code is ignored on this route.
							p.waitFor();
						} catch (InterruptedException e) {
							Logger.getInstance().logError("Batch Script", "Could not wait for batch process." +
									" Please ensure the batch file is properly set up.");
						}
					}
				}
			} else if (type == 3) {
				// Shortcuts always run detached from the action: waitForExit is ignored here.
				parser.addExtra("cmd.exe", "/c", pathLnk);
				Process p = rt.exec(parser.toArray(), null, dir);
				new StreamLogger(p.getInputStream(), "LOG  ", "Run Shortcut").start();
				new StreamLogger(p.getErrorStream(), "ERROR", "Run Shortcut").start();

			} else if (type == 12) {
				parser.addExtra(VariableResolver.resolve(shell, store), pathLnk.trim());
				Process p = Runtime.getRuntime().exec(parser.toArray(), null, dir);
				// Standard error is always logged, whether or not the action waits.
				new StreamLogger(p.getErrorStream(), "ERROR", "Batch Script").start();

				if (waitForExit) {
					// When waiting, standard output goes to the store instead of the log, so later
					// actions can read it under the script output key.
					OutputReader output = new OutputReader(p.getInputStream(), s -> store.storeValue(ScriptOutputVariable.KEY, s));
					output.start();
					try {
						int exitCode = p.waitFor();
						// The output is in the store before the next action runs.
						output.join();
						// Stored as text, e.g. exit status 0 becomes "0". It is set only after a
						// wait that is not interrupted.
						store.setValue(ScriptExitCodeVariable.KEY, exitCode + "");
					} catch (InterruptedException e) {
						Logger.getInstance().logError("Run Bash Script", "Could not wait for mac script process." +
								" Please ensure the script file is properly set up.");
					}
				} else {
					new StreamLogger(p.getInputStream(), "LOG  ", "Batch Script").start();
				}

			} else if (type == 21) {
				// .desktop entries are parsed for their Exec line; any other path runs directly as
				// the program.
				if (pathLnk.endsWith(".desktop")) {
					runDesktopEntry(pathLnk, parser, dir);
				} else {
					runLinuxCommand(pathLnk, parser, dir);
				}

			} else if (type == 22) {
				runDesktopEntry(pathLnk, parser, dir);

			} else if (type == 23) {
				// This branch builds its own command array from the resolved arguments, so the
				// LineParser result is not used and quoting is lost.
				// Text is split on single spaces. Blank arguments still produce one empty element,
				// because "".split(" ") gives [""].
				String compound = VariableResolver.resolve(this.arguments, store).trim();
				// E.g. "-v out.txt" gives two elements, while "a  b" gives three, the middle one
				// empty.
				String[] split = compound.split(" ");

				// With path /home/u/x.sh and arguments "-v" this runs gnome-terminal --
				// /home/u/x.sh -v; otherwise it runs /bin/bash /home/u/x.sh -v. The configured
				// shell is not used on this route.
				if (openInNewWindow) {
					String[] commands = new String[split.length + 3];
					commands[0] = "gnome-terminal";
					commands[1] = "--";
					commands[2] = pathLnk;

					for (int i = 3; i < commands.length; i++) {
						// Offset by the three fixed leading elements, so split[0] lands at
						// commands[3].
						commands[i] = split[i - 3];
					}

					rt.exec(commands, null, dir);
				} else {
					String[] commands = new String[split.length + 2];
					commands[0] = "/bin/bash";
					commands[1] = pathLnk;

					for (int i = 2; i < commands.length; i++) {
						commands[i] = split[i - 2];
					}

					Process p = Runtime.getRuntime().exec(commands, null, dir);
					new StreamLogger(p.getInputStream(), "LOG  ", "Batch Script").start();
					new StreamLogger(p.getErrorStream(), "ERROR", "Batch Script").start();

					if (waitForExit) {
						try {
							p.waitFor();
						} catch (InterruptedException e) {
							Logger.getInstance().logError("Run Linux Script", "Could not wait for bash process." +
									" Please ensure the bash file is properly set up.");
						}
					}
				}
			} else {
				// The Mac check comes first, so a system that would match both checks takes the
				// open route.
				if (SystemUtils.isMac()) {
					parser.addExtra("/usr/bin/open", pathLnk);
					Runtime.getRuntime().exec(parser.toArray(), null, dir);
				} else if (SystemUtils.isUnix()) {
					runLinuxCommand(pathLnk, parser, dir);
				} else {
					// A .lnk file is passed to cmd.exe /c; any other path is itself the program to
					// start.
					if (pathLnk.endsWith(".lnk")) {
						parser.addExtra("cmd.exe", "/c", pathLnk);
					} else {
						parser.addExtra(pathLnk);
					}
					Process p = rt.exec(parser.toArray(), null, dir);
					new StreamLogger(p.getInputStream(), "LOG  ", "Run Shortcut").start();
					new StreamLogger(p.getErrorStream(), "ERROR", "Run Shortcut").start();
				}
			}
		} catch (IOException e1) {
			e1.printStackTrace();
		}
	}


	/**
	 * Only the first line starting with "Exec" is used, and everything after the first '=' becomes
	 * the command line: its first word is the program, and its other words go before the user's
	 * arguments. Field codes such as %U stand for files to open; none are passed, so they are
	 * dropped. If no such line exists, nothing runs and nothing is logged.
	 */
	private void runDesktopEntry(String pathLnk, LineParser parser, File dir) {
		try {
			// A missing or unreadable file throws an IOException and ends in the log message
			// below.
			List<String> lines = Files.readAllLines(Paths.get(pathLnk));
			for (String l : lines) {
				if (l.startsWith("Exec")) {
					String prog = l.substring(l.indexOf("=") + 1);
					LineParser exec = new LineParser();
					// Removes each % and the letter after it, e.g. "code --new-window %F" gives
					// program code with the extra word --new-window.
					exec.parse(prog.replaceAll("%[a-zA-Z]", ""));
					String[] command = exec.toArray();
					// The loop stops at the first Exec line, so later entries never run.
					runLinuxCommand(command[0], parser, dir, Arrays.copyOfRange(command, 1, command.length));
					break;
				}
			}
		} catch (IOException e1) {
			Logger.getInstance().logInfo("Run Shortcut", "Could not run shortcut. Shortcut file has unexpected format.");
		}
	}


	/**
	 * The whole trimmed path is the program, so a path with spaces stays one element. The given
	 * Exec words follow it, then the user's arguments. Any IOException is logged, not thrown.
	 */
	private static void runLinuxCommand(String pathLnk, LineParser parser, File dir, String... execArgs) {
		// The extras go into the same parser that already holds the user's arguments, so one array
		// carries the program, the Exec words and the arguments.
		parser.addExtra(pathLnk.trim());
		parser.addExtra(execArgs);

		try {
			// Nothing waits on or reads this process; it runs detached from the action.
			Runtime.getRuntime().exec(parser.toArray(), null, dir);
		} catch (IOException e) {
			Logger.getInstance().logInfo("Run Shortcut", "Could not run Linux Application." +
					" Did you use an existing application? Error: " + e.getMessage());
		}
	}

	public final int getType2() {
		return type;
	}

	/**
	 * link_ref is not recomputed here; only the constructor and fromJson refresh it.
	 */
	public final void setType(int type) {
		this.type = type;
	}

	public final String getPath() {
		return path;
	}

	public final void setPath(String path) {
		this.path = path;
	}

	public final void setWaitForExit(Boolean waitForExit) {
		this.waitForExit = waitForExit;
	}

	@Override
	public final String toJsonString() {
		JSONObject obj = toJsonObject();
		return obj.toString();
	}


	@Override
	public final JSONObject toJsonObject() {
		// Writes the same keys fromJson reads, apart from KEY_TYPE, which fromJson never checks.
		JSONObject obj = new JSONObject();
		obj.put("KEY_TYPE", "START_APPLICATION_ACTION");
		obj.put("kIEn", isEnabled());
		obj.put("KEY_PATH", path);
		obj.put("KEY_COMMANDLINE", arguments);
		obj.put("kWFE", waitForExit);
		obj.put("kRT", type);
		obj.put("kOB", openInNewWindow);
		obj.put("kBT", shell);
		return obj;
	}


	@Override
	public final void fromJson(String json) {

		// Each key is optional; a missing key leaves the field at its current value.
		JSONObject obj = new JSONObject(json);

		if (obj.has("kBT")) {
			// shell is read first, while path must be read before the migration below, because the
			// migration inspects it.
			shell = obj.getString("kBT");
		}

		if (obj.has("KEY_PATH")) {
			path = obj.getString("KEY_PATH");
		}
		if (obj.has("KEY_COMMANDLINE")) {
			arguments = obj.getString("KEY_COMMANDLINE");
		}
		if (obj.has("kWFE")) {
			waitForExit = obj.getBoolean("kWFE");
		}
		if (obj.has("kOB")) {
			openInNewWindow = obj.getBoolean("kOB");
		}
		if (obj.has("kRT")) {
			type = obj.getInt("kRT");
		} else {
			// migrate: derive the run type from the file extension and the platform
			if (path.contains(".bat")) {
				type = 2;
			} else if (path.contains(".lnk")) {
				type = 3;
			} else if (path.contains(".sh")) {
				if (SystemUtils.isUnix()) {
					type = 23;
				} else {
					type = 12;
				}
			} else if (path.contains(".desktop")) {
				type = 22;
			} else if (SystemUtils.isMac()) {
				type = 11;
			} else if (SystemUtils.isUnix()) {
				type = 21;
			} else {
				type = 1;
			}
		}

		if (obj.has("kIEn")) {
			// A present key with a value that is not a boolean falls back to enabled.
			setEnabled(obj.optBoolean("kIEn", true));
		}
		// Must run after type is set, since link_ref depends on it.
		updateLinkRef();
	}


	private void updateLinkRef() {
		// Only types 2 and 23 count as scripts; every other type, including 12, links as an
		// application.
		if (type == 2 ||
				type == 23) {
			putAttribute("link_ref", "execute_script");
		} else {
			putAttribute("link_ref", "run_application");
		}
	}

	@Override
	public final String getLegacyName() {
		// E.g. [Start script] C:\run.bat -x, built from the two methods below.
		return '[' + getDisplayName() + "] " + getRawName();
	}

	@Override
	public final String getDisplayName() {
		// Chosen from the path text, not from type; waitForExit is checked before openInNewWindow.
		if (path.contains(".bat") ||
				path.contains(".sh")) {
			if (waitForExit) {
				return "Start script and wait";
			} else if (openInNewWindow) {
				return "Start script and open";
			} else {
				return "Start script";
			}
		}
		return "Start Application";
	}


	@Override
	public final String getRawName() {
		// Trimmed path and arguments joined by one space, so empty arguments leave a trailing
		// space.
		return VariableResolver.resolve(path, null).trim() + " " + VariableResolver.resolve(arguments, null).trim();
	}

	@Override
	public final Color getThemeColor() {
		// Index 5 is the same palette slot that buildPane turns into its hex colours.
		return ColorPalette.getThemeColor(5);
	}


	@Override
	public final Color getAccentColor() {
		return ColorPalette.getAccentColor(5);
	}


	@Override
	public final boolean isEdit() {
		return false;
	}


	@Override
	public final Node buildNode() {
		// The node carries a title, a description and an enable toggle.
		return new ActionNodeBuilder(this).withTitle().withDescription().withToggle().build();
	}

	@Override
	public final Pane buildPane(int width, int marginTop, int marginBottom, int radiusTopLeft, int radiusBottomLeft) {
		// The path editor's anonymous listener calls setPath through this reference.
		final StartApplicationAction self = this;
		String color = ColorUtil.toHex(ColorPalette.getThemeColor(5));
		String accent = ColorUtil.toHex(ColorPalette.getAccentColor(5));

		HBox pane = new HBox(0);
		Label typeLabel = null;
		StackPane modePane = null;


		if (type == 2 ||
				type == 23) {
			modePane = new StackPane();
			modePane.setStyle(
					"-fx-background-color: " + color + ";" +
							"\t-fx-pref-height: 36px;" +
							"-fx-padding: 0 10 0 10;" +
							"-fx-background-radius: 10 0 0 10;" +
							"-fx-text-fill: #ffffff;");
			// A new combo is made on each build, so handlers from an older pane do not act on it.
			modeCombo = new ComboBox<>();
			modeCombo.setStyle(
					"-fx-background-color: " + accent + ";" +
							"-fx-background-radius: 10 10 10 10;" +
							"-fx-border-width: 0px;" +
							"-fx-text-fill: #ffffff;");

			modeCombo.setCellFactory(listView -> new ListCell<String>() {
				@Override
				protected void updateItem(String item, boolean empty) {
					super.updateItem(item, empty);

					if (item == null || empty) {
						setText(null);
						setStyle(null);  // Reset style
					} else {
						setText(item);
						setStyle("-fx-background-color: " + accent + ";");
					}
				}
			});

			modeCombo.setOnAction(new EventHandler<ActionEvent>() {
				@Override
				public void handle(ActionEvent event) {
					// The items come from the same message keys, so matching the chosen text works
					// in any language.
					if (modeCombo.getValue().equalsIgnoreCase(Messages.getString("StartApplicationAction.prefix_script_and_open"))) {
						openInNewWindow = true;
					} else {
						// Choosing open leaves waitForExit as it was; the two other items clear
						// openInNewWindow and set waitForExit to match.
						openInNewWindow = false;
						if (modeCombo.getValue().equalsIgnoreCase(Messages.getString("StartApplicationAction.prefix_script"))) {
							setWaitForExit(false);
						} else {
							setWaitForExit(true);
						}
					}
					updateLink(link);
				}
			});
			modeCombo.getItems().add(Messages.getString("StartApplicationAction.prefix_script"));
			modeCombo.getItems().add(Messages.getString("StartApplicationAction.prefix_script_and_wait"));
			modeCombo.getItems().add(Messages.getString("StartApplicationAction.prefix_script_and_open"));

			// openInNewWindow wins over waitForExit here, the same order execute checks for these
			// types.
			if (openInNewWindow) {
				modeCombo.setValue(Messages.getString("StartApplicationAction.prefix_script_and_open"));
			} else if (waitForExit) {
				modeCombo.setValue(Messages.getString("StartApplicationAction.prefix_script_and_wait"));
			} else {
				modeCombo.setValue(Messages.getString("StartApplicationAction.prefix_script"));
			}

			modePane.getChildren().add(modeCombo);
			pane.getChildren().add(modePane);
		} else if (type == 12) {
			modePane = new StackPane();
			modePane.setStyle(
					"-fx-background-color: " + color + ";" +
							"\t-fx-pref-height: 36px;" +
							"-fx-padding: 0 10 0 10;" +
							"-fx-background-radius: 10 0 0 10;" +
							"-fx-text-fill: #ffffff;");
			modeCombo = new ComboBox<>();
			modeCombo.setStyle(
					"-fx-background-color: " + accent + ";" +
							"-fx-background-radius: 10 10 10 10;" +
							"-fx-border-width: 0px;" +
							"-fx-text-fill: #ffffff;");

			modeCombo.setCellFactory(listView -> new ListCell<String>() {
				@Override
				protected void updateItem(String item, boolean empty) {
					super.updateItem(item, empty);

					if (item == null || empty) {
						setText(null);
						setStyle(null);  // Reset style
					} else {
						setText(item);
						setStyle("-fx-background-color: " + accent + ";");
					}
				}
			});

			modeCombo.setOnAction(new EventHandler<ActionEvent>() {
				@Override
				public void handle(ActionEvent event) {
					if (modeCombo.getValue().equalsIgnoreCase(Messages.getString("StartApplicationAction.prefix_script_and_open"))) {
						openInNewWindow = true;
					} else {
						openInNewWindow = false;
						if (modeCombo.getValue().equalsIgnoreCase(Messages.getString("StartApplicationAction.prefix_script"))) {
							setWaitForExit(false);
						} else {
							setWaitForExit(true);
						}
					}
					updateLink(link);
				}
			});
			// Only two items here: the type 12 route in execute never reads openInNewWindow,
			// although the handler can still set it.
			modeCombo.getItems().add(Messages.getString("StartApplicationAction.prefix_script"));
			modeCombo.getItems().add(Messages.getString("StartApplicationAction.prefix_script_and_wait"));

			if (waitForExit) {
				modeCombo.setValue(Messages.getString("StartApplicationAction.prefix_script_and_wait"));
			} else {
				modeCombo.setValue(Messages.getString("StartApplicationAction.prefix_script"));
			}

			modePane.getChildren().add(modeCombo);
			pane.getChildren().add(modePane);

			Label usingLabel = new Label(Messages.getString("TimerAction.label_using_timer_system"));
			usingLabel.setStyle(
					"-fx-background-color: " + color + ";" +
							"-fx-background-radius: 0 0 0 0;" +
							"-fx-pref-height: 36px;" +
							"-fx-padding: 0 0 0 0;" +
							"-fx-text-fill: #ffffff;");
			pane.getChildren().add(usingLabel);
			HBox.setMargin(usingLabel, new Insets(marginTop, 0, marginBottom, 0));

			StackPane shellPane = new StackPane();
			shellPane.setStyle(
					"-fx-background-color: " + color + ";" +
							"\t-fx-pref-height: 36px;" +
							"-fx-padding: 0 10 0 10;" +
							"-fx-background-radius: 0 0 0 0;" +
							"-fx-text-fill: #ffffff;");

			// Replaces the field made at construction, so the listener attaches to the control
			// that is shown.
			shellField = new InsertTextField();
			shellField.setColors(accent, color);

			// Each edit is copied into shell at once; execute resolves variables in it later.
			shellField.getTextField().textProperty().addListener((obs, oldVal, newVal) -> {
				if (!oldVal.equals(newVal)) {
					shell = newVal;
					shellField.resizeField();
				}
			});
			// The listener is already attached, so this initial text also passes through it.
			shellField.setText(shell);
			// Resizing waits for a later pulse on the FX thread, once the field is in the scene.
			Platform.runLater(() -> shellField.resizeField());

			shellPane.getChildren().add(shellField);
			pane.getChildren().add(shellPane);
			HBox.setMargin(shellPane, new Insets(marginTop, 0, marginBottom, 0));
		} else {
			String text;
			// A type not listed, such as 1 or 21, gets the generic application label.
			text = switch (type) {
				case 2 -> Messages.getString("StartApplicationAction.prefix_script");
				case 12 -> Messages.getString("StartApplicationAction.prefix_bash_script");
				case 3 -> Messages.getString("StartApplicationAction.prefix_link");
				case 23 -> Messages.getString("StartApplicationAction.prefix_bash_script");
				case 11 -> Messages.getString("StartApplicationAction.prefix_mac_application");
				default -> Messages.getString("StartApplicationAction.prefix_application");
			};
			typeLabel = new Label(text);
			// This label is the leftmost child here, so it takes the caller's corner radii; the
			// mode pane uses a fixed radius of 10.
			typeLabel.setStyle(
					"-fx-background-color: " + color + ";" +
							"-fx-background-radius: " + radiusTopLeft + " 0 0 " + radiusBottomLeft + ";" +
							"-fx-pref-height: 36px;" +
							"-fx-padding: 0 10 0 20;" +
							"-fx-text-fill: #ffffff;");
			pane.getChildren().add(typeLabel);
		}


		StackPane pathPane = new StackPane();
		pathPane.setStyle(
				"-fx-background-color: " + color + ";" +
						"\t-fx-pref-height: 36px;" +
						"-fx-padding: 0 10 0 10;" +
						"-fx-background-radius: 0 0 0 0;" +
						"-fx-text-fill: #ffffff;");

		// A preference picks between two path editors; both run the same browse logic below.
		if (Pref.getInstance().useTagEditor()) {
			fileField = new FilePathField(new FilePathListener() {
				@Override
				public void onPathChanged(String path) {
					// Typed edits set the path but do not call updateLink, unlike a browse.
					self.setPath(path);
				}

				@Override
				public void onBrowse(FilePathField callback) {
					// The last directory used is remembered; when none is stored, a platform
					// default is built here.
					String location = Pref.getInstance().getLastDirectory();
					if (location.isEmpty()) {
						if (SystemUtils.isWindows()) {
							String drive = System.getenv("ProgramData");

							location = drive + "\\Microsoft\\Windows\\Start Menu\\Programs\\";
						} else {
							location = "\\applications";
						}
					}
					FileChooser fileChooser = new FileChooser();
					// The file filters depend on the platform and the type, so the dialog offers
					// files that suit the chosen route.
					if (SystemUtils.isMac()) {
						if (type == 12) {
							fileChooser.setTitle(Messages.getString("AddStartAppActionFrame.open_file_bashscripts_title"));
							fileChooser.getExtensionFilters().addAll(
									new FileChooser.ExtensionFilter(Messages.getString("AddStartAppActionFrame.open_file_bashscripts_mac_title"), "*.sh"));
						} else {
							fileChooser.setTitle(Messages.getString("AddStartAppActionFrame.open_file_applications_bashscripts_links_mac_title"));
							String descr = Messages.getString("AddStartAppActionFrame.open_file_applications_bashscripts_links_mac_title");
							fileChooser.getExtensionFilters().addAll(
									new FileChooser.ExtensionFilter(descr, "*.exe", "*.lnk", "*.app"));
						}
					} else if (SystemUtils.isUnix()) {
						if (type == 23) {
							fileChooser.setTitle(Messages.getString("AddStartAppActionFrame.open_file_bashscripts_title"));
							fileChooser.getExtensionFilters().addAll(
									new FileChooser.ExtensionFilter(Messages.getString("AddStartAppActionFrame.open_file_bashscripts_mac_title"), "*.sh"));
						} else {
							fileChooser.setTitle(Messages.getString("Linux.StartApplication.open_file_description"));
							fileChooser.getExtensionFilters().addAll(
									new FileChooser.ExtensionFilter(
											Messages.getString("Linux.StartApplication.open_file_description"), "*"));
						}
					} else {
						fileChooser.setTitle(Messages.getString("AddStartAppActionFrame.open_file_applications_bashscripts_links_win_title"));
						if (type == 1) {
							fileChooser.getExtensionFilters().addAll(
									new FileChooser.ExtensionFilter(Messages.getString("TouchObjectFrame.MenuItem_start_application")
											, "*.exe", "*.lnk"));
						} else if (type == 3) {
							fileChooser.getExtensionFilters().addAll(
									new FileChooser.ExtensionFilter(Messages.getString("TouchObjectFrame.file_selector_lnk"), "*.lnk"));
						} else if (type == 2) {
							fileChooser.getExtensionFilters().addAll(
									new FileChooser.ExtensionFilter(Messages.getString("TouchObjectFrame.MenuItem_start_batch"), "*.bat", "*.cmd"));
						} else {
							fileChooser.getExtensionFilters().addAll(
									new FileChooser.ExtensionFilter(Messages.getString("AddStartAppActionFrame.open_file_applications_bashscripts_links_win_title")
											, "*.exe", "*.bat", "*.lnk", "*.cmd"));
						}
					}
					File dir = new File(location);
					// A directory that does not exist is not set, so the dialog opens at its own
					// default.
					if (dir.exists()) {
						fileChooser.setInitialDirectory(dir);
					}

					// With no owner window the dialog is not tied to this pane; cancelling returns
					// null and leaves the path unchanged.
					File file = fileChooser.showOpenDialog(null);
					if (file != null) {
						fileField.setText(file.getAbsolutePath());
						setPath(file.getAbsolutePath());
						// Saves the chosen file's folder so the next browse opens there.
						Pref.getInstance().setLastDirectory(file.getParent());
					}
					// Runs even when the dialog was cancelled.
					updateLink(link);
				}
			}, "...");

			fileField.setColors(accent, color);
			fileField.setText(path);
			pathPane.getChildren().add(fileField);
		} else {
			pathField = new PickerTextField(new javafx.event.EventHandler<javafx.event.ActionEvent>() {
				@Override
				public void handle(javafx.event.ActionEvent event) {
					String location = Pref.getInstance().getLastDirectory();
					if (location.isEmpty()) {
						if (SystemUtils.isWindows()) {
							String drive = System.getenv("ProgramData");

							location = drive + "\\Microsoft\\Windows\\Start Menu\\Programs\\";
						} else {
							location = "\\applications";
						}
					}
					FileChooser fileChooser = new FileChooser();
					if (SystemUtils.isMac()) {
						if (type == 12) {
							fileChooser.setTitle(Messages.getString("AddStartAppActionFrame.open_file_bashscripts_title"));
							fileChooser.getExtensionFilters().addAll(
									new FileChooser.ExtensionFilter(Messages.getString("AddStartAppActionFrame.open_file_bashscripts_mac_title"), "*.sh"));
						} else {
							fileChooser.setTitle(Messages.getString("AddStartAppActionFrame.open_file_applications_bashscripts_links_mac_title"));
							String desc = Messages.getString("AddStartAppActionFrame.open_file_applications_bashscripts_links_mac_title");
							fileChooser.getExtensionFilters().addAll(
									new FileChooser.ExtensionFilter(desc, "*.exe", "*.lnk", "*.app"));
						}
					} else if (SystemUtils.isUnix()) {
						if (type == 23) {
							fileChooser.setTitle(Messages.getString("AddStartAppActionFrame.open_file_bashscripts_title"));
							fileChooser.getExtensionFilters().addAll(
									new FileChooser.ExtensionFilter(
											Messages.getString("AddStartAppActionFrame.open_file_bashscripts_mac_title"), "*.sh"));
						} else {
							fileChooser.setTitle(Messages.getString("Linux.StartApplication.open_file_description"));
							fileChooser.getExtensionFilters().addAll(
									new FileChooser.ExtensionFilter(
											Messages.getString("Linux.StartApplication.open_file_description"), "*"));
						}
					} else {
						fileChooser.setTitle(Messages.getString("AddStartAppActionFrame.open_file_applications_bashscripts_links_win_title"));
						if (type == 1) {
							fileChooser.getExtensionFilters().addAll(
									new FileChooser.ExtensionFilter(
											Messages.getString("TouchObjectFrame.MenuItem_start_application"), "*.exe", "*.lnk"));
						} else if (type == 3) {
							fileChooser.getExtensionFilters().addAll(
									new FileChooser.ExtensionFilter(Messages.getString("TouchObjectFrame.file_selector_lnk"), "*.lnk"));
						} else if (type == 2) {
							fileChooser.getExtensionFilters().addAll(
									new FileChooser.ExtensionFilter(Messages.getString("TouchObjectFrame.MenuItem_start_batch"), "*.bat", "*.cmd"));
						} else {
							fileChooser.getExtensionFilters().addAll(new FileChooser.ExtensionFilter(
									Messages.getString("AddStartAppActionFrame.open_file_applications_bashscripts_links_win_title"),
									"*.exe", "*.bat", "*.lnk", "*.cmd"));
						}
					}
					File dir = new File(location);
					if (dir.exists()) {
						fileChooser.setInitialDirectory(dir);
					}

					File file = fileChooser.showOpenDialog(null);
					if (file != null) {
						pathField.setText(file.getAbsolutePath());
						setPath(file.getAbsolutePath());
						Pref.getInstance().setLastDirectory(file.getParent());
					}
					updateLink(link);
				}
			}, "...");

			// Set before the listener is added, so the initial text does not trigger updateLink.
			pathField.setText(path);
			pathField.getTextField().textProperty().addListener((obs, oldVal, newVal) -> {
				// Any change, including one in letter case only, updates the path.
				if (!oldVal.equals(newVal)) {
					path = newVal;
					pathField.resizeField();
					updateLink(link);
				}
			});
			pathField.setColors(accent, color);

			Platform.runLater(() -> pathField.resizeField());
			pathPane.getChildren().add(pathField);
		}

		pane.getChildren().add(pathPane);


		Label withArgumentsLabel = new Label(Messages.getString("StartApplicationAction.with_arguments"));
		withArgumentsLabel.setStyle(
				"-fx-background-color: " + color + ";" +
						"-fx-background-radius: 0 0 0 0;" +
						"-fx-pref-height: 36px;" +
						"-fx-padding: 0 0 0 0;" +
						"-fx-text-fill: #ffffff;");
		pane.getChildren().add(withArgumentsLabel);

		StackPane argumentsPane = new StackPane();
		argumentsPane.setStyle(
				"-fx-background-color: " + color + ";" +
						"\t-fx-pref-height: 36px;" +
						"-fx-padding: 0 10 0 10;" +
						"-fx-background-radius: 0 10 10 0;" +
						"-fx-text-fill: #ffffff;");

		// The same preference picks the arguments editor: a tag editor or a plain text field.
		if (Pref.getInstance().useTagEditor()) {
			argumentsField = new TagEditor(text -> {
				// Stores the raw text; variables in it are resolved only when execute runs.
				arguments = text;
			});
			argumentsField.applyColors(accent, color);
			argumentsField.setText(arguments);
			argumentsPane.getChildren().add(argumentsField);
		} else {
			argumentsTextField = new InsertTextField();
			argumentsTextField.setColors(accent, color);
			argumentsTextField.setText(arguments);

			argumentsTextField.getTextField().textProperty().addListener((obs, oldVal, newVal) -> {
				// Equal texts are skipped, so re-setting the same value does not resize the field.
				if (!oldVal.equals(newVal)) {
					arguments = newVal;
					argumentsTextField.resizeField();
				}
			});

			Platform.runLater(() -> argumentsTextField.resizeField());
			argumentsPane.getChildren().add(argumentsTextField);
		}

		pane.getChildren().add(argumentsPane);


		// typeLabel and modePane come from different branches, so at most one is non-null; the
		// margin keeps the same vertical spacing on every child.
		if (typeLabel != null) {
			HBox.setMargin(typeLabel, new Insets(marginTop, 0, marginBottom, 0));
		}
		if (modePane != null) {
			HBox.setMargin(modePane, new Insets(marginTop, 0, marginBottom, 0));
		}
		HBox.setMargin(withArgumentsLabel, new Insets(marginTop, 0, marginBottom, 0));
		HBox.setMargin(pathPane, new Insets(marginTop, 0, marginBottom, 0));
		HBox.setMargin(argumentsPane, new Insets(marginTop, 0, marginBottom, 0));
		HBox.setMargin(argumentsPane, new Insets(marginTop, 0, marginBottom, 0));

		return pane;
	}

}
