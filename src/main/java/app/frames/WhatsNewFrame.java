/*
 * Shows an undecorated window listing changelog links: a highlighted box for the current version,
 * followed by sections of earlier builds. Each link builds a changelog page address from its code
 * and opens it through WindowUtil.openUrl. The OK bar and title bar come from Notification
 * helpers, and companion handler classes handle dragging by the title bar and key presses.
 */
package app.frames;

import app.core.MainJavaFXApp;
import app.core.log.Logger;
import app.core.updater.AppVersion;
import app.events2.Notification;
import app.events2.WindowUtil;

import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.geometry.Insets;
import javafx.scene.Scene;
import javafx.scene.control.Hyperlink;
import javafx.scene.control.Label;
import javafx.scene.control.ScrollPane;
import javafx.scene.layout.BorderPane;
import javafx.scene.layout.StackPane;
import javafx.scene.layout.VBox;
import javafx.scene.paint.Color;
import javafx.stage.Stage;
import javafx.stage.StageStyle;

public final class WhatsNewFrame extends Stage {

	WhatsNewFrame self = this;
	double dragX = 0;
	double dragY = 0;
	/**
	 * Scene width; the current-version box is sized to this width minus padding on both sides, 800
	 * - 60 - 60 = 680 pixels.
	 */
	private double width = 800;
	private double padding = 60;

	public WhatsNewFrame() {
		Logger.getInstance().logInfo("Starting GUI", "Showing Whats new in version popup");

		BorderPane root = new BorderPane();
		initStyle(StageStyle.UNDECORATED);

		StackPane stack = new StackPane();
		Notification.applyBaseStyles(stack, this);
		stack.getStylesheets().add("frames.css");
		stack.getStyleClass().add("helpStage");

		// Parsed only to show the running version's display name in the title.
		AppVersion currentVersion = AppVersion.parse(MainJavaFXApp.VERSION);

		root.setBottom(Notification.createOkBar(self));

		BorderPane titlePane = Notification.createTitleBar(this, "New in version " + currentVersion.getDisplayName());
		BorderPane titleBar = titlePane;
		WhatsNewFrame frame = this;

		titleBar.setOnMousePressed(new WhatsNewFrameMousePressedHandler(frame));
		titleBar.setOnMouseDragged(new WhatsNewFrameMouseDraggedHandler(frame));

		root.setTop(titleBar);
		root.setLeft(new VBox(20.0));

		ScrollPane scrollBox = new ScrollPane();
		scrollBox.setStyle("-fx-background-color:transparent; -fx-background:transparent;");

		VBox list = new VBox(10.0);
		VBox currentBox = new VBox(10.0);
		currentBox.setPadding(new Insets(0, 0, 20, 40));
		list.getChildren().add(currentBox);
		currentBox.setStyle("-fx-background-color: #6378f1;" + "-fx-background-radius: 20px;" + "-fx-pref-width: "
				+ (width - padding - padding) + "px;");

		addTitleLabel(currentBox, "Current Version");
		addVersionLink(currentBox, "changelog v4.0 build 1", "4-0");
		// Child 1 is the link added just above, after the title label, so the link is indented 32
		// pixels inside the box.
		VBox.setMargin(currentBox.getChildren().get(1), new Insets(0, 0, 0, 32));
		VBox.setMargin(currentBox, new Insets(20, 0, 30, 24));

		addTitleLabel(list, "Changelogs Previous Versions");

		// Version 3.1
		addSectionLabel(list, "Version 3.1");
		// Labels and link codes are offset by one: build N opens the page whose code ends in N-1,
		// and build 1 uses the bare version code.
		addVersionLink(list, "v3.1 build 12", "3-1-11");
		addVersionLink(list, "v3.1 build 11", "3-1-10");
		addVersionLink(list, "v3.1 build 10", "3-1-9");
		addVersionLink(list, "v3.1 build 9", "3-1-8");
		addVersionLink(list, "v3.1 build 8", "3-1-7");
		addVersionLink(list, "v3.1 build 7", "3-1-6");
		addVersionLink(list, "v3.1 build 6", "3-1-5");
		addVersionLink(list, "v3.1 build 5", "3-1-4");
		addVersionLink(list, "v3.1 build 4", "3-1-3");
		addVersionLink(list, "v3.1 build 3", "3-1-2");
		addVersionLink(list, "v3.1 build 2", "3-1-1");
		addVersionLink(list, "v3.1 build 1", "3-1");

		// Version 3.0
		addSectionLabel(list, "Version 3.0");
		addVersionLink(list, "v3.0 build 12", "3-0-11");
		addVersionLink(list, "v3.0 build 11", "3-0-10");
		addVersionLink(list, "v3.0 build 10", "3-0-9");
		addVersionLink(list, "v3.0 build 9", "3-0-8");
		addVersionLink(list, "v3.0 build 8", "3-0-7");
		addVersionLink(list, "v3.0 build 7", "3-0-6");
		addVersionLink(list, "v3.0 build 6", "3-0-5");
		addVersionLink(list, "v3.0 build 5", "3-0-4");
		addVersionLink(list, "v3.0 build 4", "3-0-3");
		addVersionLink(list, "v3.0 build 3", "3-0-2");
		addVersionLink(list, "v3.0 build 2", "3-0-1");
		addVersionLink(list, "v3.0 build 1", "3-0");

		scrollBox.setContent(list);
		root.setCenter(scrollBox);
		root.setRight(new VBox(10.0));

		stack.getChildren().add(root);

		Scene scene = new Scene(stack, width, 670);
		scene.setFill(Color.valueOf("#1e1e1e"));
		setScene(scene);

		scene.setOnKeyPressed(new WhatsNewFrameKeyHandler(this));
	}

	/**
	 * Adds a white link indented 60 pixels; when clicked it appends linkCode to a fixed changelog
	 * address and opens the result.
	 */
	private void addVersionLink(VBox list, String name, String linkCode) {
		Hyperlink link = new Hyperlink();
		link.setStyle("\t-fx-text-fill: #ffffff;" + "\t-fx-font-size: 12;");
		link.setText(name);

		link.setOnAction(new EventHandler<ActionEvent>() {

			@Override
			public void handle(ActionEvent event) {
				String url = "https://www.paddeck.example/blog/post/version-change-log/change-log-version-" + linkCode
						+ ".php";

				WindowUtil.openUrl(url);
			}
		});

		list.getChildren().add(link);
		VBox.setMargin(link, new Insets(0, 0, 0, 60));
	}

	/**
	 * Underlined white 16-point section header, placed 48 pixels in with 20 pixels above.
	 */
	private static void addSectionLabel(VBox list, String sectionName) {
		Label label;

		label = new Label(sectionName);
		label.setStyle("\t-fx-text-fill: #ffffff;" + "-fx-underline: true; " + "-fx-font-size: 16;"
				+ "-fx-padding: 4 10 4 10;");
		list.getChildren().add(label);
		VBox.setMargin(label, new Insets(20, 0, 0, 48));
	}

	/**
	 * White 24-point heading, used for the box title and for the previous-versions heading.
	 */
	private static void addTitleLabel(VBox list, String sectionName) {
		Label label;

		label = new Label(sectionName);
		label.setStyle("\t-fx-text-fill: #ffffff;" + "\t-fx-font-size: 24;" + "\t-fx-padding: 4 10 4 10;");
		list.getChildren().add(label);
		VBox.setMargin(label, new Insets(20, 0, 0, 24));
	}

}
