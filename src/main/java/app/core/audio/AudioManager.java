/*
 * Plays sound files through Java Sound clips and tracks each clip while it plays, so bus events
 * can stop every clip or only the clips tagged with one action id. A lazily built singleton
 * registers itself on EventBus2. A PlayAudioEvent leads to play on the "Default" source, and a
 * StopAllAudioEvent leads to stop2(null). play opens a clip on a named mixer or the system
 * default, sets its gain, starts it and records it under a fresh id in a shared list. A STOP
 * listener on each clip closes it and drops its entry, while the stop methods walk the same list
 * under the same lock.
 */
package app.core.audio;

import app.action.audio.event.PlayAudioEvent;
import app.action.audio.event.StopAllAudioEvent;
import app.events2.EventBus2;
import com.google.common.eventbus.Subscribe;

import app.core.log.Logger;
import app.events2.SystemUtils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;

import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.Clip;
import javax.sound.sampled.DataLine;
import javax.sound.sampled.FloatControl;
import javax.sound.sampled.Line;
import javax.sound.sampled.LineEvent;
import javax.sound.sampled.LineUnavailableException;
import javax.sound.sampled.Mixer;
import javax.sound.sampled.SourceDataLine;
import javax.sound.sampled.UnsupportedAudioFileException;

public class AudioManager {
	/**
	 * Null until the first getInstance call creates it.
	 */
	private static AudioManager instance = null;
	/**
	 * Opened and started by getInstance on systems other than Mac; stays null on Mac or when
	 * opening fails.
	 */
	private SourceDataLine line = null;

	private AudioManager() {
		// Registering here is what routes PlayAudioEvent and StopAllAudioEvent to the two
		// subscriber methods.
		EventBus2.getInstance().register(this);
	}

	/** A Play Audio action ran: play the file on the default output. */
	@Subscribe
	public final void onPlayAudio(PlayAudioEvent event) {
		// Clips started here carry an empty action id, so only the stop-all path or a
		// stopByActionId call with an empty string stops them.
		play(event.getPath(), "Default", event.getVolume(), "");
	}

	/** A Stop All Audio action ran. */
	@Subscribe
	public final void onStopAllAudio(StopAllAudioEvent event) {
		stop2(null);
	}

	public static AudioManager getInstance() {
		if (instance == null) {
			synchronized (AudioManager.class) {
				if (instance == null) {
					instance = new AudioManager();
				}
			}
			// This setup sits inside the outer null check and outside the lock, so it runs only on
			// calls that found no instance yet.
			if (instance != null) {
				if (!SystemUtils.isMac()) {
					try {
						// The requested format is 44,100 Hz, 8-bit, mono, signed, big-endian. Any
						// failure only prints a stack trace, and the instance is still returned
						// with line left null.
						float sampleRate = 44100;
						int sampleSizeInBits = 8;
						int channels = 1;
						boolean signed = true;
						boolean bigEndian = true;
						AudioFormat audioFormat = new AudioFormat(sampleRate, sampleSizeInBits, channels,
								signed, bigEndian);
						instance.line = (SourceDataLine) AudioSystem
								.getLine(new DataLine.Info(SourceDataLine.class, audioFormat));
						instance.line.open();
						instance.line.start();
					} catch (LineUnavailableException e) {
						e.printStackTrace();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		}
		return instance;
	}

	/**
	 * Each play call takes the next value, so ids 0, 1, 2 and so on tell entries apart even when
	 * the same path plays twice.
	 */
	private long nextId = 0L;

	/**
	 * Holds clips that are started and not yet stopped. Every read or write shown locks on this
	 * list itself, because the STOP listener changes it as well as the callers.
	 */
	private ArrayList<PlayingClip> clips = new ArrayList<>();

	public final void play(String path, String source, double volData, String actionId) {
		try {
			// Reading the file first means a missing file or an unknown format fails here, before
			// any clip is taken, and lands in the first catch.
			AudioInputStream audioInputStream = AudioSystem.getAudioInputStream(new File(path));
			Clip selectedClip = null;
			boolean vuvSources = (source != null) & (!source.isBlank());
			// For any non-null source this condition holds: a blank source fails the first test
			// but passes the second. So each mixer name is compared case-insensitively, and with
			// no match, such as "Default" when no mixer has that name, selectedClip stays null and
			// the system default clip is used.
			if (vuvSources || !source.equalsIgnoreCase("Default")) {
				for (Mixer.Info info : AudioSystem.getMixerInfo()) {
					if (info.getName().equalsIgnoreCase(source)) {
						selectedClip = AudioSystem.getClip(info);
						break;
					}
				}
			}

			Clip clip = selectedClip != null ? selectedClip : AudioSystem.getClip();

			// Files ending in ".mp3" are decoded to 16-bit signed PCM first. A stereo 44,100 Hz
			// stream gets 4-byte frames ((16 × 2) / 8) at 44,100 frames per second and keeps its
			// byte order. The suffix test is case-sensitive.
			if (path.endsWith(".mp3")) {
				AudioFormat preSerializedFormat = audioInputStream.getFormat();
				AudioFormat format = new AudioFormat(AudioFormat.Encoding.PCM_SIGNED, preSerializedFormat.getSampleRate(), 16,
						preSerializedFormat.getChannels(), (16 * preSerializedFormat.getChannels()) / 8,
						preSerializedFormat.getSampleRate(), preSerializedFormat.isBigEndian());
				clip.open(AudioSystem.getAudioInputStream(format, audioInputStream));
			} else {
				clip.open(audioInputStream);
			}

			FloatControl volume = (FloatControl) clip.getControl(FloatControl.Type.MASTER_GAIN);
			// Maps a 0 to 100 percentage to decibels: 100 gives 0 dB, 50 gives 20 × log10(0.5) ≈
			// −6.02 dB, and 10 gives −20 dB. A value of 0 gives negative infinity, which
			// FloatControl.setValue rejects, so the call ends in the generic catch.
			float gain = 20.0F * (float) Math.log10(volData * 0.01);
			volume.setValue(gain);

			// The listener captures this id and the list entry stores it, so each listener removes
			// only its own entry.
			long id = nextId++;
			// forget the clip once it has stopped playing
			clip.addLineListener(e -> {
				// Only STOP events act. Closing frees the line, and the search returns at the
				// first entry with this id; after stop2 has emptied the list, it simply finds
				// nothing.
				if (e.getType() == LineEvent.Type.STOP) {
					clip.close();
					synchronized (this.clips) {
						Iterator<PlayingClip> iterator = this.clips.iterator();
						while (iterator.hasNext()) {
							PlayingClip i = iterator.next();
							if (i.getId() == id) {
								System.err.println("(AudioManager) - Removing audio file: " + i.getPath());
								iterator.remove();
								return;
							}
						}
					}
				}
			});

			clip.start();
			synchronized (this.clips) {
				this.clips.add(new PlayingClip(id, path, clip, actionId));
			}
		} catch (UnsupportedAudioFileException | IOException exc) {
			Logger.getInstance().logError("Media Playback", "Could not play audio file, info:" + "\nFile: " + path
					+ "\nSource: " + source + "\nException type: (UnsupportedAudioFileException, IOException)" + "Error: "
					+ exc.getMessage());
			exc.printStackTrace();
		} catch (LineUnavailableException exc) {
			Logger.getInstance().logError("Media Playback", "Could not play audio file, info:" + "\nFile: " + path
					+ "\nSource: " + source + "\nException type: (LineUnavailableException)" + "Error: " + exc.getMessage());
			exc.printStackTrace();
		} catch (Exception exc) {
			Logger.getInstance().logError("Media Playback", "Could not play audio file, info:" + "\nFile: " + path
					+ "\nSource: " + source + "\nException type: (Exception)" + "Error: " + exc.getMessage());
			exc.printStackTrace();
		}
	}

	/**
	 * Returns the names of mixers that can supply a SourceDataLine, leaving out those whose
	 * trimmed description is "Port Mixer" in any case. These names are what play compares its
	 * source against.
	 */
	public static ArrayList<String> listOutputDevices() {
		ArrayList<String> list = new ArrayList<>();
		Mixer.Info[] mixerInfo = AudioSystem.getMixerInfo();
		Line.Info info = new Line.Info(SourceDataLine.class);
		for (Mixer.Info i : mixerInfo) {
			Mixer mixer = AudioSystem.getMixer(i);
			if (mixer.isLineSupported(info)) {
				if (!i.getDescription().trim().equalsIgnoreCase("Port Mixer")) {
					list.add(i.getName());
				}
			}
		}
		return list;
	}

	/**
	 * A null id stops every clip and empties the list; any other id stops only the clips tagged
	 * with it. An exception from one clip is swallowed, so the remaining clips still stop.
	 */
	public final void stop2(String actionId) {
		// no action id: stop every playing clip
		if (actionId == null) {
			synchronized (this.clips) {
				for (PlayingClip clipEntry : clips) {
					try {
						if (clipEntry.getClip() != null) {
							System.err.println("(AudioManager) - Stopping audio file (all): " + clipEntry.getPath());
							clipEntry.getClip().stop();
						}
					} catch (Exception e) {
					}
				}
				this.clips.clear();
			}
		}

		// After a stop-all the list is already empty, so this call does nothing; with a non-null
		// id it is the only step that runs.
		stopByActionId(actionId);
	}

	/**
	 * Stops clips whose action id matches case-insensitively and removes those entries from the
	 * list.
	 */
	private void stopByActionId(String actionId) {
		synchronized (this.clips) {
			Iterator<PlayingClip> iterator = clips.iterator();
			while (iterator.hasNext()) {
				PlayingClip i = iterator.next();
				try {
					if (i.getClip() != null) {
						// A null actionId never matches, because equalsIgnoreCase returns false
						// for null.
						if (i.getActionId().equalsIgnoreCase(actionId)) {
							System.err.println("(AudioManager) - Stopping audio file (based on tag): " + i.getPath());
							i.getClip().stop();
							// Removing through the iterator keeps the walk valid, and the clip's
							// own STOP listener then finds no entry left to remove.
							iterator.remove();
						}
					}
				} catch (Exception e) {
				}
			}
		}
	}
}
