package app.lightroom;

import java.util.TimerTask;

/**
 * Keep-alive of the Lightroom link: sends "TPPING" on each run; Lightroom answers "TPPONG",
 * which the bridge follows up with "TPPING2".
 */
final class KeepAliveTask extends TimerTask {
	private final LightroomBridge bridge;

	KeepAliveTask(LightroomBridge bridge) {
		this.bridge = bridge;
	}

	@Override
	public void run() {
		bridge.sendMessage("TPPING");
	}
}
