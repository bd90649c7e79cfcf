/*
 * Lowers system volume through a native call, once per execute or repeatedly while attached.
 * onAttach blocks its caller in a loop that steps volume down every 100 ms until onDetach, running
 * on another thread, clears running. Both methods lock on running, so a detach that arrives before
 * its attach is recorded in detachedEarly and that attach skips the loop. Persistence and labels
 * follow the single-shot media actions, and createTopPane adds a rounded title label.
 */
package app.action.audio.model;

import app.WindowsFuncJNI;
import app.core.model3.StringStore;
import app.core.text.TextRowBuilder;
import app.core.action.BaseAction;
import app.core.theme.ColorScheme;
import app.events2.ColorUtil;

import java.awt.Color;
import java.util.HashSet;
import java.util.concurrent.atomic.AtomicBoolean;

import javafx.scene.control.Label;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Pane;

import org.json.JSONObject;

public class MediaVolumeDownAction extends BaseAction {
	/**
	 * Set by onAttach and cleared by onDetach; the atomic flag makes that write visible to the
	 * looping thread.
	 */
	private AtomicBoolean running = new AtomicBoolean(false);

	/**
	 * Set when onDetach runs before onAttach has started its loop, so that loop does not start.
	 */
	private final AtomicBoolean detachedEarly = new AtomicBoolean(false);

	/**
	 * Besides 0, 1, 4 and 5, this set also holds 2.
	 */
	public static final HashSet<Integer> IS_ALLOWED_IN;

	static {
		IS_ALLOWED_IN = new HashSet<Integer>();
		IS_ALLOWED_IN.add(0);
		IS_ALLOWED_IN.add(2);
		IS_ALLOWED_IN.add(1);
		IS_ALLOWED_IN.add(5);
		IS_ALLOWED_IN.add(4);
	}

	public MediaVolumeDownAction() {}

	@Override
	public final void execute(StringStore actionsIndex) {
		WindowsFuncJNI winFunc = new WindowsFuncJNI();
		winFunc.doMediaVolumeDown();
	}

	@Override
	public final void onDetach() {
		// Reads and clears running in one step under the same lock onAttach takes, so the check
		// here and the start there cannot interleave.
		synchronized (running) {
			// The release of a button whose hold action is disabled detaches without an attach.
			if (!running.getAndSet(false) && isEnabled()) {
				// Records a detach that found no loop running; the next onAttach consumes this
				// mark.
				detachedEarly.set(true);
			}
		}
		super.onDetach();
	}

	@Override
	public final void onAttach() {
		synchronized (running) {
			// getAndSet both tests and clears the mark, so one early detach cancels exactly one
			// attach and later attaches loop normally.
			if (!detachedEarly.getAndSet(false)) {
				running.set(true);
			}
		}

		//repeat until detached
		while(running.get()) {
			//press and release keys
			System.out.println("Pressing keys...");

			//press and release keys
			WindowsFuncJNI winFunc = new WindowsFuncJNI();
			// At one step per 100 ms pause, a one-second attach lowers volume about ten times.
			// Once running is cleared, no further step starts; only the step in progress finishes.
			winFunc.doMediaVolumeDown();

			try {

				Thread.sleep(100);
			} catch (InterruptedException e) {
				// An interrupt only cuts the current pause short; the loop keeps going until
				// running is false.
				e.printStackTrace();
			}
		}

		// Reached only after the loop ends, so the superclass sees the attach after the detach has
		// already happened.
		super.onAttach();
	}

	@Override
	public final String toJsonString() {
		return toJsonObject().toString();
	}

	@Override
	public final JSONObject toJsonObject() {
		JSONObject data = new JSONObject();
		data.put("KEY_TYPE", "SPOTIFY_VOLUME_DOWN");
		
		//add is enabled
		data.put("kIEn", isEnabled());
		
		return data;
	}

	@Override
	public final void fromJson(String data) {
		JSONObject obj = new JSONObject(data);
		if(obj.has("kIEn")) {
			setEnabled(obj.optBoolean("kIEn", true));
		}
	}

	@Override
	public final String getLegacyName() {
		return "[" + getDisplayName() + "] " + getRawName();
	}

	@Override
	public final String getDisplayName() {
		return "Media";
	}

	@Override
	public final String getRawName() {
		return "Volume down";
	}

	@Override
	public final Color getThemeColor() {
		return ColorScheme.ColorPalette.getColor(11);
	}

	@Override
	public final Color getAccentColor() {
		return ColorScheme.ColorPalette.getAccent(11);
	}

	@Override
	public final boolean isEdit() {
		return false;
	}


	@Override
	public final Pane buildPane(final int width, final int marginTop, final int marginBottom, final int radiusTopLeft, final int radiusBottomLeft) {
		HBox row = new HBox(0.0);
	    
	    TextRowBuilder builder = new TextRowBuilder();
	    builder.addBoldText(getDisplayName());
	    builder.addText(getRawName());
	    row.getChildren().add(builder.getNode());

	    return row;
		
	}

	@Override
	public final Pane createTopPane() {
		// A single Label reading "Media Volume down" on a rounded pill of the theme color, 44px
		// tall, with white text.
		HBox pane = new HBox(0.0);

		final String bg = ColorUtil.toHex(getThemeColor());
		Label title = new Label(getDisplayName() + " " + getRawName());
		title.setStyle("-fx-background-color: " + bg + ";-fx-background-radius: 10 10 10 10; -fx-pref-height: 44px;-fx-padding: 0 20 0 20;" + "-fx-text-fill: #ffffff;");
		pane.getChildren().add(title);

		return pane;
	}
	
	
}
