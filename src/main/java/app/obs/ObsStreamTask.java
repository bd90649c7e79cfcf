package app.obs;

import app.integrations.obs.protocol.ObsPacket;

import java.util.TimerTask;

import org.json.JSONObject;

/**
 * Timer task (websocket v5) that asks OBS for the stream status (bit rate, stream time, dropped frames) while streaming; the reply handler turns the answer into
 * OBS states. It goes through the limited queue, so a slow OBS does not pile up polls.
 */
final class ObsStreamTask extends TimerTask {
    private final ObsConnection2 owner;

    ObsStreamTask(ObsConnection2 owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        if (owner.isProtocolV5()) {
            owner.enqueueLimited(new ObsPacket("GetStreamStatus", new JSONObject()));
        }
    }
}
