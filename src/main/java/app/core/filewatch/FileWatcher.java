/*
 * A thread that watches one file's parent directory through the NIO WatchService and posts a
 * FileChangedEvent on EventBus2 when that file is modified, or, on Unix, also created. Events for
 * other names in the directory are ignored, and posts are limited to one per 100 ms. The thread
 * also holds a list of linked page names, which FileWatchManager adds to and prunes. The loop runs
 * until requestStop sets the flag or the poll is interrupted.
 */
package app.core.filewatch;

import app.api.events.filewatch.FileChangedEvent;
import app.core.dialogs.AlertDialogs;
import app.core.log.Logger;
import app.events2.EventBus2;
import app.events2.SystemUtils;

import java.io.File;
import java.nio.file.FileSystems;
import java.nio.file.Path;
import java.nio.file.StandardWatchEventKinds;
import java.nio.file.WatchEvent;
import java.nio.file.WatchKey;
import java.nio.file.WatchService;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

public final class FileWatcher extends Thread {
	private final File file;
	private AtomicBoolean stopRequested = new AtomicBoolean(false);

	/**
	 * Time in milliseconds of the last posted change. Starting at 0 lets the first event pass the
	 * 100 ms check.
	 */
	private long lastEventTime = 0l;

	private ArrayList<String> linkedPages = new ArrayList<>();

	public FileWatcher(File file) {
		this.file = file;
	}

	public final void requestStop() {
		this.stopRequested.set(true);
	}

	public final File getFile() {
		return this.file;
	}

	private void notifyFileChanged() {
		Logger.getInstance().logInfo("File Input/Output", "File change detected from " + this.file.getName());
		Logger.getInstance().logInfo("File Input/Output", " - Linked Pages: " + AlertDialogs.formatPages(this.linkedPages));
		EventBus2.getInstance().post(new FileChangedEvent(this.file));
	}

	@Override public void run() {
		try (WatchService service = FileSystems.getDefault().newWatchService()) {
			// A WatchService watches directories, not single files, so the parent is registered
			// and events are filtered by file name. A path with no parent makes register throw,
			// and the catch below logs it.
			Path path = this.file.toPath().getParent();
			WatchKey key;

			// On Unix, creations are registered too and handled like modifications below;
			// elsewhere only modifications are registered.
			if (SystemUtils.isUnix()) {
				path.register(service, StandardWatchEventKinds.ENTRY_MODIFY, StandardWatchEventKinds.ENTRY_CREATE);
			} else {
				path.register(service, StandardWatchEventKinds.ENTRY_MODIFY);
			}
			while (!this.stopRequested.get()) {
				try {
					// A timed poll rather than take, so the stop flag is checked again at least
					// every 25 ms. An interrupt ends the thread.
					key = service.poll(25, TimeUnit.MILLISECONDS);
				} catch (InterruptedException ex) {
					System.err.println("Failed at watching file: " + ex.getMessage());
					return;
				}
				if (key != null) {
					for (WatchEvent<?> event : key.pollEvents()) {
						WatchEvent.Kind<?> kind = event.kind();

						@SuppressWarnings("unchecked") 
						WatchEvent<Path> ev = (WatchEvent<Path>) event;
						Path filename = ev.context();

						// On overflow the key is reset here and the loop continues, which skips
						// the per-event reset below.
						if (kind == StandardWatchEventKinds.OVERFLOW) {
							System.err.println("We found overflow?");
							Thread.yield();
							if (!key.reset()) {
								break;
							}
							continue;
						} else if (kind == StandardWatchEventKinds.ENTRY_MODIFY && filename.toString().equals(this.file.getName())) {
							long thisEventTime = System.currentTimeMillis();
							//Only fire if no event was fired in the last 100ms
							if((thisEventTime - this.lastEventTime) > 100l) {
								notifyFileChanged();

								this.lastEventTime = thisEventTime;
							}
						} else if (kind == StandardWatchEventKinds.ENTRY_CREATE && filename.toString().equals(this.file.getName())) {
							if(SystemUtils.isUnix()) {
								long thisEventTime = System.currentTimeMillis();
								//Only fire if no event was fired in the last 100ms
								if((thisEventTime - this.lastEventTime) > 100l) {
									notifyFileChanged();
									
									this.lastEventTime = thisEventTime;
								}
							}
						}

						// The key is reset after each event rather than once per key. A false
						// result leaves only this inner loop; the outer loop keeps polling.
						boolean valid = key.reset();
						if (!valid) {
							break;
						}
					}
				}
				Thread.yield();
			}
			return;
		} catch (Throwable e) {
			Logger.getInstance().logError("File Input/Output", "Could not keep track of file, error: " + e.getMessage());
		}
	}

	/**
	 * Returns the live list, so callers read and change the watcher's own pages.
	 */
	public final ArrayList<String> getLinkedPages() {
		return this.linkedPages;
	}

	/**
	 * A page that is already linked is ignored, so each name appears once.
	 */
	public final void addLinkedPage(String page) {
		if(!this.linkedPages.contains(page)) {
			this.linkedPages.add(page);
		}
	}

	/**
	 * Removes each page that is not in pageList and returns the number left; FileWatchManager
	 * stops the watcher when this is zero.
	 */
	public final int retainLinkedPages(ArrayList<String> pageList) {
		for(Iterator<String> iter  = this.linkedPages.iterator(); iter.hasNext();) {
			String page = iter.next();
			if(!pageList.contains(page)) {
				iter.remove();
			}
		}

		return this.linkedPages.size();
	}
}
