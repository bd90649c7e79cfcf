package app.actions.apple;

import java.util.Random;
import java.util.TimerTask;

import javafx.application.Platform;

/**
 * Timer task that hops onto the JavaFX thread before restyling the banner, since scene nodes must
 * be changed there.
 */
final class StartupDialog$1 extends TimerTask {

		private StartupDialog dialog;

		StartupDialog$1(StartupDialog d) {
			super();
			this.dialog = d;
		}

		@Override
		public final void run() {

			Platform.runLater(() -> {
				Random r = new Random();
				int nextInt3 = r.nextInt(10);
				//set style
				this.dialog.banner.setStyle("-fx-background-color: #" + nextInt3 + "f000001;");
			});
		}
	}
