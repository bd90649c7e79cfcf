/*
 * Manages two lists of FileWatcher threads driven by EventBus2 events. Permanent requests go to
 * page-linked watchers, which record the pages that use each file, and other requests go to global
 * watchers, which have no pages. An add event reuses a watcher whose absolute path matches the
 * event path case-insensitively, or else starts a new daemon watcher. A remove event cuts each
 * page-linked watcher's pages down to those LicenseManager reports and stops watchers that are
 * left with no pages. Global watchers are never pruned or stopped here.
 */
package app.core.filewatch;

import app.api.events.filewatch.AddFileWatcherEvent;
import app.api.events.filewatch.RemoveFileWatchersEvent;
import app.core.connection.LicenseManager;
import app.core.log.Logger;
import app.events2.EventBus2;

import com.google.common.eventbus.Subscribe;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.concurrent.atomic.AtomicBoolean;

public class FileWatchManager {
	private ArrayList<FileWatcher> globalWatchers = new ArrayList<>();
	private ArrayList<FileWatcher> watchers = new ArrayList<>();

	private AtomicBoolean initialized = new AtomicBoolean(false);
	private static FileWatchManager instance;

	private FileWatchManager() {
		EventBus2.getInstance().register(this);
	}

	public static FileWatchManager getInstance() {
		if (instance == null) {
			synchronized (FileWatchManager.class) {
				if (instance == null) {
					instance = new FileWatchManager();
				}
			}

			if (instance != null)
				instance.initialized.compareAndSet(false, true);
		};

		return instance;
	}

	/**
	 * A permanent request is dropped if a global watcher already covers the path, joins a matching
	 * page-linked watcher by adding its page, or else starts a new watcher. A non-permanent
	 * request checks only the global list. The closing log line runs only when a new watcher was
	 * started. For example, adding C:\A.txt for P1 and then c:\a.txt for P2 gives one watcher
	 * linked to both pages.
	 */
	@Subscribe public void onAddFileWatcher(AddFileWatcherEvent event) {
		if(event.isPermanent()) {
			for(FileWatcher watcher : this.globalWatchers) {
				if(watcher.getFile().getAbsolutePath().equalsIgnoreCase(event.getPath())) {
					Logger.getInstance().logInfo("File Input/Output", "Already permanently watching file: " + event.getPath());
					return;
				}
			}

			for(FileWatcher watcher : this.watchers) {
				if(watcher.getFile().getAbsolutePath().equalsIgnoreCase(event.getPath())) {
					if(watcher.getLinkedPages().contains(event.getPage())) {
						Logger.getInstance().logInfo("File Input/Output", "Already watching file: " + event.getPath());
						return;
					}

					watcher.addLinkedPage(event.getPage());
					return;
				}
			}

			FileWatcher newWatcher = new FileWatcher(new File(event.getPath()));
			newWatcher.addLinkedPage(event.getPage());
			// Daemon, so running watchers do not keep the JVM alive at exit.
			newWatcher.setDaemon(true);
			newWatcher.start();

			Logger.getInstance().logInfo("File Input/Output", "Watching file: " + event.getPath());

			this.watchers.add(newWatcher);
		} else {
			for(FileWatcher watcher : this.globalWatchers) {
				if(watcher.getFile().getAbsolutePath().equalsIgnoreCase(event.getPath())) {
					Logger.getInstance().logInfo("File Input/Output", "Already watching file for Global Events: " + event.getPath());
					return;
				}
			}

			FileWatcher newWatcher = new FileWatcher(new File(event.getPath()));
			newWatcher.setDaemon(true);
			newWatcher.start();

			this.globalWatchers.add(newWatcher);
		}

		Logger.getInstance().logInfo("File Input/Output", "Added file watch: (global=" + (!event.isPermanent()) + ")" + event.getPath());
	}

	/**
	 * For example, a watcher linked to P1 and P2 keeps running for P2 when only P2 is in the list,
	 * and a watcher linked only to P1 is stopped. Removal goes through the iterator, so the list
	 * can be changed during the loop.
	 */
	@Subscribe public void onRemoveAllFileWatchers(RemoveFileWatchersEvent event) {
		LicenseManager licenseManager = LicenseManager.getInstance();
		ArrayList<String> pages = licenseManager.getFilePaths();

		for(Iterator<FileWatcher> iter = this.watchers.iterator(); iter.hasNext();) {
			FileWatcher watcher = iter.next();
			int memberCount = watcher.retainLinkedPages(pages);

			if(memberCount <= 0) {
				// Only sets a flag; the thread ends at its next loop check, after at most one 25
				// ms poll.
				watcher.requestStop();
				iter.remove();
			}
		}
	}
}
