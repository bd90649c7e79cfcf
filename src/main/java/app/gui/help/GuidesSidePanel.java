package app.gui.help;

import app.core.theme.ThemeManager;
import app.events2.WindowUtil;
import app.frames.Messages;
import app.mainwindow.BasePanel;

import javafx.geometry.Insets;
import javafx.scene.control.Hyperlink;
import javafx.scene.control.Label;
import javafx.scene.layout.VBox;

/**
 * Side panel of the Guides and Help tab, fixed at 242 px: a heading, a short explanation and a
 * link that opens the guides in the browser.
 */
public final class GuidesSidePanel extends BasePanel {

    private static final String GUIDES_URL = "https://www.vendor.example/blog/post/tutorials/get_started.php";

    public GuidesSidePanel() {
        VBox contents = new VBox();
        contents.getStyleClass().add("panel");
        contents.setStyle(ThemeManager.getInstance().getStyle());

        getStyleClass().add("generalTabBackground");
        setStyle(ThemeManager.getInstance().getStyle());
        setPrefWidth(242);
        setMaxWidth(242);
        setMinWidth(242);

        Label title = new Label(Messages.get("MainStage.sub_title_guides_info"));
        title.getStyleClass().add("panelSubTitle");
        title.setStyle(ThemeManager.getInstance().getStyle());
        contents.getChildren().add(title);
        VBox.setMargin(title, new Insets(0, 0, 0, 5));

        Label info = new Label(Messages.get("GuidesAndHelp.explain_text"));
        info.setStyle("-fx-text-fill: white;");
        info.setWrapText(true);
        info.setPrefWidth(180);
        info.setMaxWidth(180);
        info.setMinWidth(180);
        contents.getChildren().add(info);
        VBox.setMargin(info, new Insets(10, 10, 20, 15));

        Hyperlink link = new Hyperlink(Messages.get("GuidesAndHelp.link_open_in_browser"));
        link.setStyle("\t-fx-text-fill: #ffffff;\t-fx-font-size: 12;\t-fx-padding: 4 10 4 10;"
                + "-fx-border-color: #5f5f5f;-fx-border-size: 1px;-fx-border-radius: 6px;");
        link.setOnAction(e -> WindowUtil.openUrl(GUIDES_URL));
        contents.getChildren().add(link);
        VBox.setMargin(link, new Insets(0, 0, 20, 15));

        getChildren().add(contents);
        setPadding(new Insets(16, 16, 16, 0));
    }

    @Override
    public final void dispose() {
        getChildren().clear();
        super.dispose();
    }
}
