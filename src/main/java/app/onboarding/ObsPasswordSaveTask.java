package app.onboarding;

import app.core.utilities.Pref;
import app.obs.ObsConnection;

import java.util.TimerTask;

/**
 * Runs 2 s after the last change of the OBS password in the setup wizard: stores the
 * preferences and makes the OBS connection log in again with the new password.
 */
final class ObsPasswordSaveTask extends TimerTask {

    @Override
    public void run() {
        Pref.getInstance().save();
        ObsConnection.resetConnection();
    }
}
