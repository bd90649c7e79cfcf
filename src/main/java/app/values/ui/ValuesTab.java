/*
 * Builds the fixed-width side panel that describes values. A VBox stacks a themed subtitle, a
 * wrapped white description and a bordered hyperlink that opens the tutorial through
 * OpenTutorialHandler. After the layout is built, the panel locks itself when LicenseManager
 * reports no pro version. dispose removes the children before the base class cleanup runs.
 */
package app.values.ui;

import app.core.connection.LicenseManager;
import app.core.theme.ThemeManager;
import app.events2.Notification;
import app.frames.Messages;
import app.mainwindow.BasePanel;

import javafx.geometry.Insets;
import javafx.scene.control.Hyperlink;
import javafx.scene.control.Label;
import javafx.scene.layout.VBox;

public final class ValuesTab extends BasePanel {

	public ValuesTab() {
		super();
		VBox layout = new VBox();
		layout.getStyleClass().add("panel");
		layout.setStyle(ThemeManager.getInstance().getStyle());

		this.getStyleClass().add("generalTabBackground");
		this.setStyle(ThemeManager.getInstance().getStyle());
		// Preferred, maximum and minimum width are all set to 242, which pins the panel to that
		// width.
		this.setPrefWidth(242);
		this.setMaxWidth(242);
		this.setMinWidth(242);

		{
			Label subTitle = new Label(Messages.get("MainStage.sub_title_values_info"));
			subTitle.getStyleClass().add("panelSubTitle");
			subTitle.setStyle(ThemeManager.getInstance().getStyle());
			layout.getChildren().add(subTitle);
			VBox.setMargin(subTitle, new Insets(0, 0, 0, 5));
		}
		{
			Label externalLink = new Label(Messages.get("GlobalStates.description"));
			externalLink.setStyle("-fx-text-fill: white;");
			externalLink.setWrapText(true);
			// The description wraps within a width of 180, set through
			// Notification.setControlWidth, inside 15-pixel side margins.
			Notification.setControlWidth(externalLink, 180);
			VBox.setMargin(externalLink, new Insets(10, 15, 20, 15));

			layout.getChildren().add(externalLink);
		}
		{
			Hyperlink tutorialLink = new Hyperlink();
			tutorialLink
					.setStyle("\t-fx-text-fill: #ffffff;\t-fx-font-size: 12;\t-fx-padding: 4 10 4 10;-fx-border-color: #5f5f5f;-fx-border-size: 1px;-fx-border-radius: 6px;");
			tutorialLink.setText(Messages.get("General.link_to_open_tutorial"));

			// A new stateless handler is enough, because the tutorial action needs nothing from
			// this panel.
			tutorialLink.setOnAction(new OpenTutorialHandler());

			layout.getChildren().add(tutorialLink);
			VBox.setMargin(tutorialLink, new Insets(0, 0, 20, 15));
		}

		this.getChildren().add(layout);

		// Padding is 16 on the top, right and bottom, and none on the left.
		setPadding(new Insets(16, 16, 16, 0));

		// Without a pro license the tab is locked, unless it is locked already.
		if (!LicenseManager.getInstance().isProVersion()) {
			if (lockOverlay == null) {
				setLocked(true);
			}
		}
	}

	@Override
	public final void dispose() {
		this.getChildren().clear();
		super.dispose();
	}
}
