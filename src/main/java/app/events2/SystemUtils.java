package app.events2;

import app.actions.apple.events.AppleQuitEvent;
import app.core.dialogs.AlertDialogs;
import app.core.MainJavaFXApp;
import app.core.log.Logger;
import app.core.model2.CloseRequestEvent;
import app.core.model2.RestoreStageEvent;
import app.core.utilities.DailyBackup;
import app.plugin.PluginManager;

import java.awt.AWTException;
import java.awt.Image;
import java.awt.MenuItem;
import java.awt.PopupMenu;
import java.awt.SystemTray;
import java.awt.Toolkit;
import java.awt.TrayIcon;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URL;
import java.util.ArrayList;

import javafx.application.Platform;

/**
 * Operating system checks, the system tray icon and its menu, plus a per-instance list of levels.
 */
public final class SystemUtils {
	/**
	 * Checks if the operating system is Mac.
	 *
	 * @return true if the os is identify to Mac
	 */
	public final static boolean isMac() {
		// Throws NullPointerException if the os.name property is unset.
		return System.getProperty("os.name").contains("Mac");
	}

	/**
	 * Checks if the operating system is Windows.
	 *
	 * @return true is the os is identify to Windows
	 */
	public final static boolean isWindows() {
		return System.getProperty("os.name").contains("Win");
	}

	/**
	 * Checks if the operating system is Unix.
	 *
	 * @return true is the os is identify to Unix
	 */
	public final static boolean isUnix() {

		// Matches substrings of the lowercased name, so any os.name containing "nix", "nux" or
		// "aix" counts.
		return (System.getProperty("os.name").toLowerCase().contains("nix")
				|| System.getProperty("os.name").toLowerCase().contains("nux")
				|| System.getProperty("os.name").toLowerCase().contains("aix"));
	}

	/**
	 * Returns the first output line containing "windows", trimmed. Falls back to "Windows" when
	 * the command fails or prints nothing that matches. It blocks until the command's output
	 * closes.
	 */
	public static String getWindowsVersion() {
        try {
            // Start the process to run 'wmic os get caption'
            Process process = new ProcessBuilder("cmd.exe", "/c", "wmic os get caption").start();
            
            // Read the output of the command
            BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()));
            StringBuilder output = new StringBuilder();
            String line;
            
            while ((line = reader.readLine()) != null) {
                output.append(line).append("\n");
            }
            
            reader.close();
            
            // Parse the output for the version
            String[] lines = output.toString().split("\n");
            
            // The caption command prints a header line first, so fewer than two lines means there
            // is no value.
            if (lines.length >= 2) {
                // Look for the line holding the OS caption
                for (String lineItem : lines) {
                    if (lineItem.toLowerCase().contains("windows")) {
                        String windowsVersion = lineItem.trim();
                        System.out.println("Windows Version: " + windowsVersion);
                        return windowsVersion;
                    }
                }
            } else {
                System.out.println("Unable to determine Windows version.");
            }
        } catch (IOException e) {
            e.printStackTrace();
            System.err.println("Error running 'wmic os get caption' command.");
        }
        return "Windows";
    }
	
	public static void addTrayIcon()
    {
        // Without tray support no menu is built, so the app has no tray route back to its window.
        if (!SystemTray.isSupported()) {
            System.out.println("SystemTray is not supported");
            return;
        }
        
        final PopupMenu trayPopupMenu = new PopupMenu();
        
		Image image = null;
		
		if (SystemUtils.isMac()) {
			URL filePlaceholder = Thread.currentThread().getContextClassLoader().getResource("resources/placeholder_grey.png");
			image = Toolkit.getDefaultToolkit().getImage(filePlaceholder).getScaledInstance(128, 128, Image.SCALE_DEFAULT);
		}
		else {
			URL filePlaceholder = Thread.currentThread().getContextClassLoader().getResource("resources/androidicon_16.png");
			
			if (filePlaceholder != null)
				image = Toolkit.getDefaultToolkit().getImage(filePlaceholder);
			else
				Logger.getInstance().logInfo("System Tray", "Loading icon: cannot load icon");
		}
        
        // image is null when the non-Mac icon resource is missing. TrayIcon rejects a null image.
        final TrayIcon trayIcon = new TrayIcon(image);
        
        trayIcon.setToolTip("Touch Portal " + MainJavaFXApp.version.getVersion());
        
        final SystemTray tray = SystemTray.getSystemTray();
        
        MenuItem openItem = new MenuItem("Open");
        
        openItem.addActionListener(new ActionListener() {
        	public final void actionPerformed(final ActionEvent event) {
        		EventBus2.getInstance().post(new RestoreStageEvent());
			}
        });
        
        MenuItem restartItem = new MenuItem("Restart");
        
        // Restart asks everything to close, stops and clears plugins, launches a new process, then
        // exits this JVM. If no executable path is known, it only shows an error after the close
        // request has already been posted.
        restartItem.addActionListener(new ActionListener() {
        	public final void actionPerformed(final ActionEvent event) {
				restartApplication();
        	}
        });
        
        MenuItem exitItem = new MenuItem("Exit");
        
        exitItem.addActionListener(new ActionListener() {
        	public final void actionPerformed(final ActionEvent event) {
				// quit everything
        		EventBus2.getInstance().post(new CloseRequestEvent());
			}
        });
        
        trayPopupMenu.add(openItem);
        
        // restart is only offered on Windows
        if (SystemUtils.isWindows()) {
        	trayPopupMenu.add(restartItem);
        }
        
        trayPopupMenu.addSeparator();
        trayPopupMenu.add(exitItem);
        
        trayIcon.setPopupMenu(trayPopupMenu);
        
        
        // A double click restores the window, the same as the Open item. A single click does
        // nothing.
        trayIcon.addMouseListener(new MouseAdapter() {
        	public final void mouseClicked(final MouseEvent event) {
        		if (event.getClickCount() == 2) {
					EventBus2.getInstance().post(new RestoreStageEvent());
            	}
        	}
        });
        
        try {
            tray.add(trayIcon);
        }
        catch (AWTException e) {
            System.out.println("TrayIcon could not be added.");
        }
    }
	
	/**
	 * Restart (tray menu, restart action): asks everything to close, stops and clears plugins,
	 * launches the program again and exits this JVM. If no executable path is known, it only shows
	 * an error after the close request has already been posted.
	 */
	public static void restartApplication() {
		// quitting mac
		if (SystemUtils.isMac()) {
			EventBus2.getInstance().post(new AppleQuitEvent());
		}

		// quit everything
		EventBus2.getInstance().post(new CloseRequestEvent());

		Logger.getInstance().logInfo("System", "Restarting TP...");

		// Restart self
		String exePath = ExePathLocator.getInstance().getExePath();

		Logger.getInstance().logInfo("System", "Exe Location: " + exePath);

		if (ExePathLocator.getInstance().getExePath().isBlank()) {
			AlertDialogs.showError("Error: could not restart, please close and start manually");
		} else {
			PluginManager.getInstance().stopAll();

			PluginManager.getInstance().clearAll();

			try {
				Logger.getInstance().logInfo("System", "Restarting : " + exePath);
				// restarts the exe without passing on any commandline parameters
				String[] launchArgs = new String[0];
				ProcessBuilder lProcessBuilder = new ProcessBuilder(WindowUtil.buildCommand(exePath, ""));
				lProcessBuilder.start();

			} catch (IOException e1) {
				Logger.getInstance().logInfo("System",
						"Restarting failed (IO): " + e1.getMessage());
			} catch (Exception e2) {
				Logger.getInstance().logInfo("System",
						"Restarting failed (General): " + e2.getMessage());
			}

			// closing existing
			Logger.getInstance().logInfo("System", "Closing Framework.");

			// stop application from javafx side
			Platform.exit();
			
			Logger.getInstance().logInfo("System", "Exit own process");

			// Now terminate the main JVM
			System.exit(0);
		}

	}

	/**
	 * Only macOS maximizes the undecorated main window natively; elsewhere it fills the screen's
	 * visual bounds itself.
	 */
	public static boolean hasNativeMaximize() {
		return isMac();
	}

	/**
	 * Background work at start: logging and its grooming timer, the daily backup and the tray icon.
	 */
	public static void runStartupTasks() {
		Logger.getInstance().enable();
		Logger.getInstance().scheduleGrooming();
		new DailyBackup().start();
		addTrayIcon();
	}

	private ArrayList<Integer> levels = new ArrayList<>(); 
	
	/**
	 * Copies the elements, so later changes to the caller's list do not affect this one.
	 */
	public final void setLevels(ArrayList<Integer> exclude)
	{
		levels.clear();
		
		for (Integer excl : exclude) {
			levels.add(excl);
		}
	}

	public final ArrayList<Integer> getLevels() {
		return levels;
	}
	

}
