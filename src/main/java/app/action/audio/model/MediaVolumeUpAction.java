/*
 * Raises system volume through a native call, once per execute or repeatedly while attached.
 * onAttach holds its calling thread in a loop that steps volume up every 100 ms. onDetach must
 * therefore come from another thread, and it ends the loop by clearing running. A shared lock on
 * running plus the detachedEarly mark handles a detach that comes before its attach: that attach
 * never sets running and returns at once. Saving keeps only the enabled flag, and the two name
 * getters drive buildPane, createTopPane and getLegacyName.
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

public class MediaVolumeUpAction extends BaseAction {
    /**
     * True only while the onAttach loop should keep stepping. It is also the monitor both
     * lifecycle methods synchronize on, so the flag and the detachedEarly mark change together.
     */
    private AtomicBoolean running = new AtomicBoolean(false);

    /**
     * Set when onDetach runs before onAttach has started its loop, so that loop does not start.
     */
    private final AtomicBoolean detachedEarly = new AtomicBoolean(false);

    public static final HashSet<Integer> IS_ALLOWED_IN;

    static {
        IS_ALLOWED_IN = new HashSet<Integer>();
        IS_ALLOWED_IN.add(0);
        IS_ALLOWED_IN.add(2);
        IS_ALLOWED_IN.add(1);
        IS_ALLOWED_IN.add(5);
        IS_ALLOWED_IN.add(4);
    }
    
    public MediaVolumeUpAction() {
		// Constructor-set link reference, present on every instance.
		putAttribute("link_ref", "media_volume_up");
	}

	@Override
    public final void execute(StringStore actionsIndex) {
        WindowsFuncJNI winFunc = new WindowsFuncJNI();
        winFunc.doMediaVolumeUp();
    }

    @Override
    public final void onDetach() {
        // getAndSet(false) inside the lock stops a running loop and reveals whether one was
        // running. The mark is set only when none was and the action is enabled.
        synchronized (running) {
            // The release of a button whose hold action is disabled detaches without an attach.
            if (!running.getAndSet(false) && isEnabled()) {
                detachedEarly.set(true);
            }
        }
        super.onDetach();
    }

    @Override
    public final void onAttach() {
        synchronized (running) {
            // Consumes the early-detach mark; when it was set, running stays false and the while
            // loop below is skipped entirely.
            if (!detachedEarly.getAndSet(false)) {
                running.set(true);
            }
        }

        //repeat until detached
        while(running.get()) {
            //press and release keys
            WindowsFuncJNI winFunc = new WindowsFuncJNI();
            // Each pass makes one native call. With the 100 ms pause, a half-second attach gives
            // about five steps up.
            winFunc.doMediaVolumeUp();

            try {

                Thread.sleep(100);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }

        // Runs only after onDetach has cleared running, or at once when an early detach cancelled
        // the loop.
        super.onAttach();
    }

    @Override
    public final String toJsonString() {
        return toJsonObject().toString();
    }

    @Override
    public final JSONObject toJsonObject() {
        JSONObject data = new JSONObject();
        data.put("KEY_TYPE", "SPOTIFY_VOLUME_UP");
        
        //add is enabled
		data.put("kIEn", isEnabled());
		
        return data;
    }

    @Override
    public final void fromJson(String data) {
        JSONObject obj = new JSONObject(data);
        if(obj.has("kIEn")) {
			// A missing kIEn keeps the current flag; a non-boolean value yields true.
			setEnabled(obj.optBoolean("kIEn", true));
		}
    }

    @Override
    public final String getLegacyName() {
        // Yields "[Media] Volume up".
        return "[" + getDisplayName() + "] " + getRawName();
    }

    @Override
    public final String getDisplayName() {
        return "Media";
    }

    @Override
    public final String getRawName() {
        return "Volume up";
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
        HBox pane = new HBox(0.0);

        final String bg = ColorUtil.toHex(getThemeColor());
        Label title = new Label(getDisplayName() + " " + getRawName());
        // The theme color goes through ColorUtil.toHex to become the CSS background. The label
        // text is the display and raw names joined by a space: "Media Volume up".
        title.setStyle("-fx-background-color: " + bg + ";-fx-background-radius: 10 10 10 10; -fx-pref-height: 44px;-fx-padding: 0 20 0 20;" + "-fx-text-fill: #ffffff;");
        pane.getChildren().add(title);

        return pane;
    }
    
    
}
