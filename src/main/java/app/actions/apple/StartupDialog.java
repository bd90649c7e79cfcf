package app.actions.apple;

import app.frames.Messages;

import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

import javafx.application.Platform;
import javafx.geometry.Insets;
import javafx.geometry.Pos;
import javafx.scene.Scene;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.layout.VBox;
import javafx.stage.Stage;

/**
 * Window shown once at start on macOS: a banner with the start notice and a close button. While
 * it is open a timer recolours the banner now and then so it draws the eye.
 */
public class StartupDialog extends Stage {
    final Label banner;
    private final Timer timer = new Timer("StartupDialogBanner", true);

    public StartupDialog() {
        banner = new Label(Messages.getString("StartupDialog.banner"));
        banner.setWrapText(true);
        banner.setPadding(new Insets(12));
        banner.setMaxWidth(Double.MAX_VALUE);
        banner.setStyle("-fx-background-color: #0f000001;");
        Label text = new Label(Messages.getString("StartupDialog.text"));
        text.setWrapText(true);
        Button close = new Button(Messages.getString("StartupDialog.close"));
        close.setOnAction(e -> hide());
        VBox root = new VBox(10, banner, text, close);
        root.setAlignment(Pos.TOP_CENTER);
        root.setPadding(new Insets(10));
        root.getStylesheets().add("frames.css");
        root.getStyleClass().add("baseStage");
        setScene(new Scene(root, 420, 220));
        setTitle(Messages.getString("StartupDialog.title"));
        timer.scheduleAtFixedRate(new BannerTask(), 500, 500);
        setOnHidden(e -> timer.cancel());
    }

    /** Hops onto the JavaFX thread before restyling the banner, since scene nodes must be changed there. */
    private final class BannerTask extends TimerTask {
        private final Random random = new Random();

        @Override
        public void run() {
            Platform.runLater(() -> banner.setStyle("-fx-background-color: #" + random.nextInt(10) + "f000001;"));
        }
    }
}
