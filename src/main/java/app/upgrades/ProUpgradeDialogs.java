/*
 * Builds the JavaFX upgrade dialogs and decides, on each call, whether an upgrade warning should
 * appear. decideAction is the gatekeeper: it checks a preference, the mode, the license state
 * through UpgradeInfo.isEnabled and a session list of (type, featureId) pairs, and only then calls
 * showUpgradeWarning. That static list is shared by decideAction, wasFeatureShown and
 * isPromptBlocked, and it only grows, because nothing here removes entries. showGoProDialog stands
 * apart: it shows a fixed feature list with two buttons that swap in platform purchase steps.
 */
package app.upgrades;

import app.mainwindow.MainStage;
import app.core.utilities.Pref;
import app.frames.Messages;
import app.events2.Notification;
import app.events2.WindowUtil;
import app.events2.ImageLoader;

import java.awt.Point;
import java.util.ArrayList;
import java.util.NoSuchElementException;
import java.util.Optional;

import javafx.geometry.Insets;
import javafx.scene.control.Button;
import javafx.scene.control.ButtonType;
import javafx.scene.control.Dialog;
import javafx.scene.control.Label;
import javafx.scene.control.ScrollPane;
import javafx.scene.control.ScrollPane.ScrollBarPolicy;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;
import javafx.scene.layout.BorderPane;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Pane;
import javafx.scene.layout.StackPane;
import javafx.scene.layout.VBox;
import javafx.stage.Stage;
import javafx.stage.StageStyle;
import javafx.stage.Window;
import javafx.util.Pair;

public final class ProUpgradeDialogs {
	
	/**
	 * decideAction returns one of these codes, or the 0 that showUpgradeWarning returns when the
	 * warning was displayed and alreadyFeatureLocked is true.
	 */
	public static int RESULT_SHOWN = 0x01; 
	private static int RESULT_NONE = 0x02;
	
	/**
	 * Session record of (type, featureId) pairs that decideAction has processed; each pair is
	 * added at most once and looked up by linear scan.
	 */
	private static ArrayList<Pair<Integer, Integer>> shownPairs = new ArrayList<Pair<Integer,Integer>>();

	/**
	 * Shows a blocking, undecorated dialog that lists pro features in a scroll pane, with buttons
	 * that replace the list with Android or iOS purchase steps.
	 */
	public static void showGoProDialog(Stage owner) {
		Dialog<ButtonType> dlg = new Dialog<ButtonType>();
		dlg.initStyle(StageStyle.UNDECORATED);
		Stage window = owner != null ? owner : MainStage.instance;
		// Centers a 450 x 500 box on the main stage; the dialog's actual size comes from the fixed
		// widths and heights set below.
		Point p = WindowUtil.getCenteredPosition(MainStage.instance, 450, 500);
		dlg.setX(p.x);
		dlg.setY(p.y);
		
		
		// custom header
		final VBox vbox = new VBox();
		// Style classes such as header, headerTitle and ActionListPane are resolved from
		// upgrades.css, which is attached to the dialog pane near the end.
		vbox.getStyleClass().add("header");
		Notification.setPaneWidth(vbox, 450);
		
		BorderPane v2 = new BorderPane();
		
		Image headerImage = LayerFactory.getHeaderImage();
		ImageView image = new ImageView(headerImage);
		image.getStyleClass().add("headerIcon");
		BorderPane.setMargin(image, new Insets(10, 30, 10, 0));
		
		Label hlbl = new Label(Messages.get("Upgrades.GoPro_title"));
		hlbl.getStyleClass().add("headerTitle");
		BorderPane.setMargin(hlbl, new Insets(10, 20, 0, 20));

		Label slbl = new Label(Messages.get("Upgrades.GoPro_description"));
		slbl.getStyleClass().add("headerSubTitle");
		Notification.setControlWidth(slbl, 410);
		BorderPane.setMargin(slbl, new Insets(10, 20, 20, 20));
				
		v2.setLeft(hlbl);
		v2.setRight(image);
		v2.setBottom(slbl);
		
		vbox.getChildren().add(v2);
		
		// Both button handlers capture this divider and collapse it to 1px and hide it once
		// purchase steps replace the feature list.
		Pane separator = LayerFactory.createDivider();
		VBox.setMargin(separator, new Insets(0, 0, 10, 0));
		vbox.getChildren().add(separator);
		
		//	Content

		VBox contentPane = new VBox();
		
		
		ScrollPane scroll = new ScrollPane();
		scroll.getStyleClass().add("ActionListPane");
		scroll.setFitToWidth(true);
		Notification.setControlHeight(scroll, 410);
		Notification.setControlWidth(scroll, 450);
		scroll.setHbarPolicy(ScrollBarPolicy.NEVER);
		
		VBox scrollPanel = new VBox();
		scroll.setContent(scrollPanel);
		
		// Items are added in a fixed display order that does not follow the factory methods'
		// numbering.
		scrollPanel.getChildren().add(LayerFactory.createFeatureItem1());
		scrollPanel.getChildren().add(LayerFactory.createFeatureItem5());
		scrollPanel.getChildren().add(LayerFactory.createFeatureItem6());
		scrollPanel.getChildren().add(LayerFactory.createFeatureItem7());
		scrollPanel.getChildren().add(LayerFactory.createFeatureItem4());
		scrollPanel.getChildren().add(LayerFactory.createFeatureItem3());
		scrollPanel.getChildren().add(LayerFactory.createFeatureItem2());
		scrollPanel.getChildren().add(LayerFactory.createFeatureItem8());
		
		
		contentPane.getChildren().add(scroll);
		

		// Default buttons are removed so that only the OK button added below sits in the dialog's
		// button bar; the platform buttons are ordinary content controls, so pressing them does
		// not close the dialog.
		dlg.getDialogPane().getButtonTypes().clear();
		// buttons
		
		HBox buttonBar = new HBox();
		buttonBar.setPadding(new Insets(20, 20, 10, 20));
		contentPane.getChildren().add(buttonBar);
		
		Button btn1 = new Button(Messages.get("Upgrades.how_to_get_pro_android_title"));
		Notification.setControlWidth(btn1, 200);
		// Replaces the feature list in place with the title, description, step image and price
		// note; the panel is cleared first, so pressing this button again or after the iOS button
		// leaves only one set of steps.
		btn1.setOnAction((e)-> {
			scrollPanel.getChildren().clear();
			Notification.setPaneHeight(separator, 1);
			separator.setVisible(false);
			
			Label hlbl1 = new Label(Messages.get("Upgrades.how_to_get_pro_android_title"));
			hlbl1.getStyleClass().add("headerTitle");
			hlbl1.setStyle("-fx-font-size: 24px;");
			VBox.setMargin(hlbl1, new Insets(0, 20, 10, 20));
			scrollPanel.getChildren().add(hlbl1);
			
			
			Label hlbl2 = new Label(Messages.get("Upgrades.how_to_get_pro_android_description"));
			hlbl2.setWrapText(true);
			hlbl2.getStyleClass().add("headerSubTitle");
			Notification.setControlWidth(hlbl2, 410);
			VBox.setMargin(hlbl2, new Insets(0, 20, 20, 20));
			scrollPanel.getChildren().add(hlbl2);
			
			Image image1 = ImageLoader.getInstance().load("android_buy_three_steps.png");
			ImageView iv1 = new ImageView(image1);
			VBox.setMargin(iv1, new Insets(5, 0, 0, 10));
			scrollPanel.getChildren().add(iv1);
			
			Label hlbl3 = new Label(Messages.get("Upgrades.prices_may_variate_explaination"));
			hlbl3.setWrapText(true);
			hlbl3.setStyle("-fx-fill-color: #ffffff; -fx-font-size: 9px;");	
			Notification.setControlWidth(hlbl3, 410);
			VBox.setMargin(hlbl3, new Insets(10, 20, 20, 20));
			scrollPanel.getChildren().add(hlbl3);
			
			// Raises the top padding from 20 to 57 so the button bar sits lower once the shorter
			// steps content replaces the list.
			buttonBar.setPadding(new Insets(57, 20, 10, 20));
		});
		HBox.setMargin(btn1, new Insets(0, 10, 0, 0));
		buttonBar.getChildren().add(btn1);
		
		Button btn2 = new Button(Messages.get("Upgrades.how_to_get_pro_ios_title"));
		Notification.setControlWidth(btn2, 200);
		// Same as the Android handler, except for the message keys and the step image file.
		btn2.setOnAction((e)-> {
			scrollPanel.getChildren().clear();
			Notification.setPaneHeight(separator, 1);
			separator.setVisible(false);
			
			Label hlbl1 = new Label(Messages.get("Upgrades.how_to_get_pro_ios_title"));
			hlbl1.getStyleClass().add("headerTitle");
			hlbl1.setStyle("-fx-font-size: 24px;");
			VBox.setMargin(hlbl1, new Insets(0, 20, 10, 20));
			scrollPanel.getChildren().add(hlbl1);
			
			
			Label hlbl2 = new Label(Messages.get("Upgrades.how_to_get_pro_ios_description"));
			hlbl2.setWrapText(true);
			hlbl2.getStyleClass().add("headerSubTitle");
			Notification.setControlWidth(hlbl2, 410);
			VBox.setMargin(hlbl2, new Insets(0, 20, 20, 20));
			scrollPanel.getChildren().add(hlbl2);
			
			Image image1 = ImageLoader.getInstance().load("ios_buy_three_steps.png");
			ImageView iv1 = new ImageView(image1);
			VBox.setMargin(iv1, new Insets(5, 0, 0, 10));
			scrollPanel.getChildren().add(iv1);
			
			Label hlbl3 = new Label(Messages.get("Upgrades.prices_may_variate_explaination"));
			hlbl3.setWrapText(true);
			hlbl3.setStyle("-fx-fill-color: #ffffff; -fx-font-size: 9px;");	
			Notification.setControlWidth(hlbl3, 410);
			VBox.setMargin(hlbl3, new Insets(10, 20, 20, 20));
			scrollPanel.getChildren().add(hlbl3);
			
			buttonBar.setPadding(new Insets(57, 20, 10, 20));
		});
		buttonBar.getChildren().add(btn2);

		
		
		
		// Pressing OK ends showAndWait; the returned button is not inspected.
		ButtonType ok = new ButtonType(Messages.get("General_OK") );
		dlg.getDialogPane().getButtonTypes().add(ok);
		dlg.getDialogPane().setContent(contentPane);
		dlg.getDialogPane().setHeader(vbox);
		
		dlg.getDialogPane().getStylesheets().add("upgrades.css");
		
		// The pane's scene window exists before showing, so the title and icon can be set here;
		// the cast expects that window to be a Stage.
		Stage window1 = (Stage) dlg.getDialogPane().getScene().getWindow();
		window1.setTitle(Messages.get("Upgrades.pro_version_short"));
		window1.getIcons().add(ImageLoader.getInstance().load("androidicon.png"));
		
		dlg.showAndWait();
		
	}

	/**
	 * Returns a result code and may show the warning. If neverShowAgainSet is false and the
	 * preference check on type passes, no dialog is shown and the result is RESULT_SHOWN.
	 * Otherwise mode 2 shows the warning on every call while isEnabled is true, mode 3 shows it
	 * only the first time a pair is seen, and any other mode leaves RESULT_NONE. The pair is then
	 * recorded, and if alreadyFeatureLocked is false the result becomes RESULT_SHOWN.
	 */
	public static int decideAction(int mode, UpgradeInfo upgradeInfo, boolean alreadyFeatureLocked, boolean neverShowAgainSet) {
		boolean wasAlreadyShown = false;
		int result = RESULT_NONE;
		
		if (!neverShowAgainSet) {
			if (Pref.a().m(upgradeInfo.type)) {
				wasAlreadyShown = true;
				result = RESULT_SHOWN;
			}
		}
		
		
		// Example, mode 3 with pair (1, 801) and alreadyFeatureLocked true: the first call shows
		// the warning, returns 0 and records the pair; the second call finds the pair and returns
		// RESULT_SHOWN without a dialog.
		if (!wasAlreadyShown) {
			switch(mode) {
			// Mode 1 only logs, so the result stays RESULT_NONE.
			case 1:
				System.out.println("MODE_ONLY_ONCE needs to be implemented still");
				break;
			case 2:
				result =  upgradeInfo.isEnabled()? showUpgradeWarning(upgradeInfo): RESULT_SHOWN;
				break;
			case 3:
				if (!wasFeatureShown( upgradeInfo.type, upgradeInfo.featureId )) {
					result =  upgradeInfo.isEnabled()? showUpgradeWarning(upgradeInfo): RESULT_SHOWN;
				}else {
					result = RESULT_SHOWN;
				}
				break;
			}
		}
		
		// keep list for session, each pair only once
		if (!wasFeatureShown(upgradeInfo.type, upgradeInfo.featureId)) {
			shownPairs.add(new Pair<Integer, Integer>(upgradeInfo.type, upgradeInfo.featureId));
		}
		// A caller passing false always gets RESULT_SHOWN, even though the warning may already
		// have been displayed and the pair recorded.
		if (!alreadyFeatureLocked) {
			return RESULT_SHOWN;
		}
		
		return result ;
		
	}
	
	/**
	 * Returns true at the first pair whose key and value match, and false when the list is empty
	 * or nothing matches.
	 */
	private static boolean wasFeatureShown(int type, int uniqueId) {
		for (Pair<Integer, Integer> n: shownPairs) {
			if (n.getKey() == type && n.getValue() == uniqueId) {
				return true;
			}
		}
		
		return false;
	}

	/**
	 * Shows a warning dialog owned by the main stage and blocks until it closes. For type 1 the
	 * content is a ranked feature list under a fade strip; for any other type it is a single image
	 * loaded from imageUrl. Choosing More Info opens upgradeInfo.link. The only return statement
	 * returns 0.
	 */
	private static int showUpgradeWarning(UpgradeInfo upgradeInfo) {
		Dialog<ButtonType> dlg = new Dialog<ButtonType>();
		dlg.initOwner(MainStage.instance);
		

		VBox vbox = new VBox();
		vbox.getStyleClass().add("header");
		Notification.setPaneWidth(vbox, 530);
		
		
		// custom header
		BorderPane v2 = new BorderPane();
		
		Label hlbl = new Label(upgradeInfo.title);
		hlbl.getStyleClass().add("headerTitle");
		BorderPane.setMargin(hlbl, new Insets(10, 20, 0, 20));
		
		Label slbl = null;
		// With details present, the label holds details, a blank line and the message, so its
		// preferred height is 120 instead of 48.
		if (!upgradeInfo.details.isEmpty()) {
			slbl = new Label(upgradeInfo.details + "\n\n" + upgradeInfo.message);
			slbl.setPrefHeight(120);
		}
		else {
			slbl = new Label(upgradeInfo.message);
			slbl.setPrefHeight(48);	
		}
		slbl.getStyleClass().add("headerSubTitle");
		Notification.setControlWidth(slbl, 480);
		slbl.setWrapText(true);
		BorderPane.setMargin(slbl, new Insets(10, 20, 20, 20));
		
				
		v2.setLeft(hlbl);
		v2.setBottom(slbl);
		vbox.getChildren().add(v2);
		

		
		
		
		if (upgradeInfo.type == 1) {
			Pane separator = LayerFactory.createDivider();
			VBox.setMargin(separator, new Insets(0, 60, 10, 40));
			vbox.getChildren().add(separator);
			
			final UpgradeInfo fupgradeInfo = upgradeInfo;
			
			StackPane root = new StackPane();
			final int h = 300;
			final int w = 450;
			Notification.setPaneHeight(root, h);
			Notification.setPaneWidth(root, w);
			
			
			ScrollPane scroll = new ScrollPane();
			scroll.getStyleClass().add("ActionListPane");
			scroll.setFitToWidth(true);
			Notification.setControlHeight(scroll, h);
			Notification.setControlWidth(scroll, w);
			scroll.setHbarPolicy(ScrollBarPolicy.NEVER);
			
			VBox scrollPanel = new VBox();
			// The 50px bottom padding lets the last item scroll clear of the 40px fade strip.
			scrollPanel.setPadding(new Insets(0, 0, 50, 0));
			scroll.setContent(scrollPanel);

			
			// the item matching the requested feature is listed first
			if (fupgradeInfo.featureId == 802) {
				scrollPanel.getChildren().add(LayerFactory.createFeatureItem5());
			}
			if (fupgradeInfo.featureId == 801) {
				scrollPanel.getChildren().add(LayerFactory.createFeatureItem6());
			}
			if (fupgradeInfo.featureId == 807 || fupgradeInfo.featureId == 806) {
				scrollPanel.getChildren().add(LayerFactory.createFeatureItem1());
			}
			if (fupgradeInfo.featureId == 803) {
				scrollPanel.getChildren().add(LayerFactory.createFeatureItem2());
			}
			
			// These checks are the complements of the ones above, so each item is added exactly
			// once and the one already placed first is skipped. Example: featureId 806 gives the
			// order 1, 5, 6, 7, 4, 3, 2, 8.
			if (fupgradeInfo.featureId != 802) {
				scrollPanel.getChildren().add(LayerFactory.createFeatureItem5());
			}
			if (fupgradeInfo.featureId != 801) {
				scrollPanel.getChildren().add(LayerFactory.createFeatureItem6());
			}
			if (fupgradeInfo.featureId != 807 && fupgradeInfo.featureId != 806) {
				scrollPanel.getChildren().add(LayerFactory.createFeatureItem1());
			}
			
			
			scrollPanel.getChildren().add(LayerFactory.createFeatureItem7());
			scrollPanel.getChildren().add(LayerFactory.createFeatureItem4());
			scrollPanel.getChildren().add(LayerFactory.createFeatureItem3());
			if (fupgradeInfo.featureId != 803) {
				scrollPanel.getChildren().add(LayerFactory.createFeatureItem2());
			}
			
			scrollPanel.getChildren().add(LayerFactory.createFeatureItem8());
			
			root.getChildren().add(scroll);
			
			// This second pane is stacked over the scroll pane in the StackPane and carries the
			// fade strip along its bottom edge.
			BorderPane rootRoot = new BorderPane();
			Notification.setPaneHeight(rootRoot, h);
			Notification.setPaneWidth(rootRoot, w);
			
			HBox fogOverlay = new HBox();
			// The gradient runs from #282828 at y=40 to transparent at y=0, so the bottom of the
			// strip is darkest.
			fogOverlay.setStyle("-fx-background-color: linear-gradient(from 0px 40px to 0px 0px, #282828, transparent);");
			
			// Both the overlay and its container ignore the mouse, so clicks and wheel scrolling
			// reach the scroll pane underneath.
			fogOverlay.setMouseTransparent(true);
			rootRoot.setMouseTransparent(true);
			
			
			Notification.setPaneHeight(fogOverlay, 40);
			Notification.setPaneWidth(fogOverlay, w);
			
			rootRoot.setBottom(fogOverlay);
			
			
			root.getChildren().add(rootRoot);
			
			dlg.getDialogPane().setContent(root);
		}
		else {
			ScrollPane scroll = new ScrollPane();
			scroll.setFitToWidth(true);
			Notification.setControlHeight(scroll, 430);
			Notification.setControlWidth(scroll, 530);
			scroll.setHbarPolicy(ScrollBarPolicy.NEVER);
			
			VBox scrollPanel = new VBox();
			scroll.setContent(scrollPanel);
			scroll.setStyle("-fx-padding: 0;");
			
			ImageView iv = new ImageView(new Image(upgradeInfo.imageUrl));
			scrollPanel.getChildren().add(iv);
			
			dlg.getDialogPane().setContent(scroll);
		}
		
		
		
		
		
		
		
		
		// Both More Info and OK close the dialog; showAndWait returns the chosen one, which is
		// checked below.
		dlg.getDialogPane().getButtonTypes().clear();
		// buttons
		ButtonType okButton11 = new ButtonType("More Info");
		dlg.getDialogPane().getButtonTypes().add(okButton11);
		ButtonType okButton = new ButtonType(Messages.get("General_OK") );
		dlg.getDialogPane().getButtonTypes().add(okButton);
		
		dlg.getDialogPane().setHeader(vbox);
		dlg.getDialogPane().getStylesheets().add("upgrades.css");
		
		
		Stage window = (Stage) dlg.getDialogPane().getScene().getWindow();
		window.setTitle("Upgrade Warning");
		window.getIcons().add(ImageLoader.getInstance().load("androidicon.png"));
		
		// Lets the window's close control hide the dialog.
		final Window scene = dlg.getDialogPane().getScene().getWindow();
	    scene.setOnCloseRequest(ae -> scene.hide());
		
	   
		Optional<ButtonType> result = dlg.showAndWait();
		// If the dialog closes without a button, the result is empty and get() throws
		// NoSuchElementException; catching it makes that case simply return.
		try {
			if (result.get() == okButton11) {
				WindowUtil.openUrl(upgradeInfo.link);
			}
			
		} catch (NoSuchElementException e) {
			
		}
		
		return 0;
	}

	
	// Feature checker
	// ignores the given feature id and only reports whether the
	// pro prompt for feature 801 was already shown in this session
	public static boolean isPromptBlocked(int featureId) {
		// True once decideAction has recorded the pair (1, 801), whatever the mode or the dialog's
		// outcome.
		return wasFeatureShown( 1, 801);
	}
	
	
	
}
