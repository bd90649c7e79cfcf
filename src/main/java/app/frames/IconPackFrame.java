/*
 * Shows the icon packs kept as subdirectories of the icon pack path, in an undecorated window.
 * Each pack's info.txt supplies its name, author, link and background colour, and its other files
 * appear as 48-pixel icons in a six-column grid. reloadPackNames fills packNames and the combo
 * box, and showPack rebuilds the grid through createPackView and saves the choice in Pref. The
 * handlers in this package receive the frame and use its package-private fields to add, delete,
 * close and select. The combo box, the add/delete buttons, the add/cancel bar and icon clicks
 * appear only in editable mode.
 */
package app.frames;

import app.core.log.Logger;
import app.core.model3.PageInfo;
import app.core.text.AppPaths;
import app.core.utilities.Pref;
import app.core.theme.ThemeManager;
import app.events2.Settings2;
import app.events2.SystemUtils;
import app.events2.Notification;
import app.mainwindow.MainStage;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

import javafx.geometry.HPos;
import javafx.geometry.VPos;
import javafx.scene.Scene;
import javafx.scene.control.Button;
import javafx.scene.control.ComboBox;
import javafx.scene.control.Hyperlink;
import javafx.scene.control.Label;
import javafx.scene.control.ScrollPane;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;
import javafx.scene.layout.BorderPane;
import javafx.scene.layout.ColumnConstraints;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.HBox;
import javafx.scene.layout.RowConstraints;
import javafx.scene.layout.StackPane;
import javafx.scene.layout.VBox;
import javafx.scene.paint.Color;
import javafx.stage.Stage;
import javafx.stage.StageStyle;

public final class IconPackFrame extends BaseFrame {

    /**
     * Refers to this frame. Handlers reach the window through frame.self, and the title bar loads
     * its images through this object's class.
     */
    IconPackFrame self = this;

    /**
     * The stage given to a constructor, or MainStage.instance when only a callback is given.
     */
    Stage stage;

    StackPane chosenIcon;

    String chosenIconPath;

    private BorderPane content;

    //sidebar combo box
    ComboBox<String> packSelector;
    /**
     * Sorted pack names, which reloadPackNames keeps equal to packSelector's items. Index 0 is the
     * default at start-up and after a delete.
     */
    ArrayList<String> packNames = new ArrayList<>();

    private ScrollPane iconScroll;

    private VBox sidebar;

    /**
     * The name last passed to showPack, recorded even when no directory matched it.
     * DeletePackHandler deletes the pack found under this name.
     */
    String selectedPack;

    private VBox iconGrid;

    /**
     * Starts as true. Only the three-argument constructor can turn off selection, the add/cancel
     * bar and the add/delete buttons.
     */
    private boolean editable = true;

    /**
     * Stays empty unless a PageInfo is passed. A non-blank value is shown in place of the stored
     * preference.
     */
    private String initialPack = "";

    Settings2 iconCallback;

    public IconPackFrame(Stage stage, boolean editable, PageInfo pageInfo) {

        this.editable = editable;
        // Reading pageInfo.name requires a non-null pageInfo. The name also goes into the
        // read-only window title.
        initialPack = pageInfo.name;

        initialize(stage);
    }

    /**
     * Editable, and shows the stored pack or else the first one.
     */
    public IconPackFrame(Stage stage) {
        initialize(stage);
    }

    /**
     * Same as the one-argument form, but on MainStage.instance, handing the chosen icon to
     * iconCallback.
     */
    public IconPackFrame(Settings2 iconCallback) {
        this.iconCallback = iconCallback;
        initialize(MainStage.instance);
    }

    public IconPackFrame(Stage stage, Settings2 iconCallback) {
        this.iconCallback = iconCallback;
        initialize(stage);
    }

    /**
     * editable and initialPack must be set before this runs, because the title bar, the sidebar
     * and the first pack shown all read them. The order matters: createSidebar makes packSelector
     * and iconGrid, which reloadPackNames and showPack then use.
     */
    private void initialize(Stage stage) {

        this.stage = stage;
        setFrameSize(750,500);

        // no system decoration
        this.initStyle(StageStyle.UNDECORATED);

        // stylesheet
        StackPane base = new StackPane();
        Notification.applyBaseStyles(base, this);

        base.getStylesheets().add("frames.css");
        base.getStyleClass().add("baseStage");

        content = new BorderPane();
        // SelectPackHandler receives this frame and acts when the add button of the bar is
        // pressed.
        if ( editable ) {
            content.setBottom(Notification.createAddCancelBar(this, new SelectPackHandler(this)));
        }
        BorderPane titleBar = createTitleBar(
                editable ? Messages.getString("SelectIconFromIconPackFrame.Title") :
                        Messages.getString("ShowIconPack.Title", initialPack));
        makeDraggable(titleBar);
        content.setTop(titleBar);

        content.setLeft(createSidebar());

        base.getChildren().add(content);

        Scene scene = new Scene(base, 754, 500);
        scene.setFill(Color.valueOf("#1e1e1e"));
        setScene(scene);

        reloadPackNames();

        if (!initialPack.isBlank()) {
            showPack(initialPack);
        } else {
            // With no pack directories nothing is shown, and selectedPack stays null.
            if (packNames.size() > 0) {
                //show the stored icon pack, falling back to the first one
                String initialName = Pref.getInstance().getIconPack(packNames.get(0));
                showPack(initialName);
            }
        }
    }

    /**
     * Creates packSelector, iconScroll and iconGrid, which the rest of the class relies on. The
     * selector is placed only in editable mode, and the scroll pane then gets 426 pixels of height
     * instead of 460.
     */
    private VBox createSidebar() {
        sidebar = new VBox();

        packSelector = new ComboBox<>();
        packSelector.getStyleClass().add("StandardComboBox");
        packSelector.getStyleClass().add("iconPackCombobox");
        // Every value change reaches PackChangeListener, including the setValue call inside
        // createPackView.
        packSelector.valueProperty().addListener(new PackChangeListener(this));

        iconScroll = new ScrollPane();
        if ( editable ) {
            sidebar.getChildren().add(packSelector);
            iconScroll.setPrefHeight(426);
            iconScroll.setMaxHeight(426);
        } else {
            iconScroll.setPrefHeight(460);
            iconScroll.setMaxHeight(460);
        }
        iconScroll.setPrefWidth(750);
        iconScroll.setMaxWidth(750);
        iconScroll.setStyle("-fx-background-color: #000000;");
        iconScroll.setStyle("-fx-background: #000000;");
        iconGrid = new VBox(10);
        iconGrid.setStyle("-fx-background-color: #000000;");
        iconScroll.setContent(iconGrid);
        sidebar.getChildren().add(iconScroll);

        return sidebar;

    }

    // Returns the directory of the icon pack with the given name
    protected static File findPackDirectory(String name) {

        if (name == null) {
            return null;
        }
        // search the icon pack directories
        File path = new File(AppPaths.getIconPackPath());
        File[] packs = path.listFiles();
        for (File p : packs) {
            if (!p.isDirectory()) {
                continue;
            }
            PageInfo pack = PageInfo.fromFile(
                    new File(p.getAbsolutePath() + "/info.txt"));
            // Directories whose info.txt yields no name are skipped, so they can never be found.
            if (pack.name == null) {
                continue;
            }
            if (name.contentEquals(pack.name)) {
                return p;
            }
        }
        return null;
    }

    /**
     * Builds the view for one pack: a header with name, author and link from info.txt, then a grid
     * of the pack's other files as icons. It also sets packSelector to the pack's name and
     * restyles the scroll pane, sidebar and content with the pack's bgColor, so it changes shared
     * state beyond the returned box. If the pack is missing, it logs an error and returns an empty
     * box, leaving the previous colours in place.
     */
    private VBox createPackView(String name) {

        File packDir = findPackDirectory(name);

        VBox packView = new VBox(10);
        if (packDir == null) {
            Logger.getInstance().logError("Edit Button",
                    "Could not load selected Icon Pack as " +
                            "it does not seem to exist.");
            return packView;
        }

        PageInfo pageInfo = PageInfo.fromFile(new File(packDir.getAbsolutePath() + "/info.txt"));
        packSelector.setValue(pageInfo.name);

        packView.setStyle("-fx-background-color: -fx-outer-border, -fx-inner-border, -fx-body-color;" +
                "\t-fx-background-insets: 0, 1, 2;" +
                "-fx-background-color: transparent;" +
                "-fx-border-width: 0px;" +
                "\t-fx-focus-color: transparent;" +
                "\t-fx-faint-focus-color: transparent; ");

        iconGrid.setStyle("-fx-background-color: -fx-outer-border, -fx-inner-border, -fx-body-color;" +
                "\t-fx-background-insets: 0, 1, 2;" +
                "-fx-background-color: transparent;" +
                "-fx-border-width: 0px;" +
                "\t-fx-focus-color: transparent;" +
                "\t-fx-faint-focus-color: transparent; ");

        // bgColor is pasted into the CSS as raw text, so it must be a colour JavaFX CSS accepts,
        // for example #202020.
        iconScroll.setStyle("-fx-background-color: -fx-outer-border, -fx-inner-border, -fx-body-color;" +
                "\t-fx-background-insets: 0, 1, 2;" +
                "-fx-background-color: " + pageInfo.bgColor + ";" +
                "-fx-background: " + pageInfo.bgColor + ";" +
                "-fx-border-width: 0px;" +
                "\t-fx-focus-color: transparent;" +
                "\t-fx-faint-focus-color: transparent; ");

        sidebar.setStyle("-fx-background-color: "+pageInfo.bgColor+";");
        content.setStyle("-fx-background-color: "+pageInfo.bgColor+";");

        packView.setMinHeight(400);

        VBox box = new VBox(1);
        // name is not null here, because findPackDirectory only returns directories whose info.txt
        // has a name.
        Label title = new Label(pageInfo.name.toUpperCase());
        title.getStyleClass().add("IconPackTitleLabel");
        box.getChildren().add(title);
        Label author = new Label(pageInfo.author);
        author.getStyleClass().add("IconPackAuthorLabel");
        box.getChildren().add(author);
        Hyperlink link = new Hyperlink();
        link.getStyleClass().add("IconPackLinkLabel");
        link.setText(pageInfo.link);
        link.setOnAction(new OpenLinkHandler(pageInfo));
        box.getChildren().add(link);

        GridPane grid = new GridPane();
        grid.setPrefWidth(730);
        grid.setMaxWidth(730);

        grid.setPadding(new javafx.geometry.Insets(10, 10, 10, 10));

        grid.getRowConstraints().clear();
        grid.getColumnConstraints().clear();

        grid.setStyle("-fx-background-color: " + pageInfo.bgColor + ";");

        grid.setVgap(10);
        grid.setHgap(10);

        // Six columns at 16 percent each use 96 percent of the width, with every icon centred in
        // its cell.
        for (int i = 0; i < 6; i++) {
            ColumnConstraints c = new ColumnConstraints();
            c.setPercentWidth(16);
            c.setHalignment(HPos.CENTER);
            grid.getColumnConstraints().add(c);
        }

        packView.getChildren().add(box);
        packView.getChildren().add(grid);

        try {
            File[] files = packDir.listFiles();
            // Files are sorted by pathname, so their file names set the order of icons in the
            // grid.
            Arrays.sort(files);

            // An empty directory gets a message below the empty grid instead of icons.
            if (files != null && files.length > 0) {

                int rowCount = files.length / 7;
                for (int i2 = 0; i2 < rowCount; i2++) {
                    RowConstraints r = new RowConstraints();
                    r.setValignment(VPos.CENTER);
                    grid.getRowConstraints().add(r);
                }

                int i3 = 0;
                for (File file : files) {
                    // Skips any entry whose absolute path contains info.txt. Every other entry is
                    // loaded as an image.
                    if (!file.getAbsolutePath().contains("info.txt")) {
                        StackPane button = new StackPane();
                        // Loads in the background, scaled to fit 48 by 48 with the aspect ratio
                        // kept and smooth filtering.
                        Image img = new Image(file.toURI().toString(), 48, 48, true, true, true);
                        ImageView view = new ImageView();
                        view.setImage(img);
                        view.setFitWidth(48);
                        view.setFitHeight(48);
                        button.getChildren().add(view);
                        // Icons react to clicks only in editable mode. IconClickHandler gets both
                        // the file and its tile.
                        if (editable) {
                            button.setOnMouseClicked(new IconClickHandler(this, file, button));
                        }
                        // six icons per row
                        grid.add(button, i3 - ((i3 / 6) * 6), i3 / 6, 1, 1);
                        i3++;
                    }
                }

            } else {
                Label label = new Label("Could not load the icon pack...");
                packView.getChildren().add(label);
            }
        } catch (Exception e) {
            Label label = new Label("Loadin icon pack error...");
            packView.getChildren().add(label);
        }

        return packView;
    }

    /**
     * Layout depends on the platform. On macOS the close button sits before the title on the left,
     * and the pack buttons are on the right. Elsewhere the title is on the left, and the pack
     * buttons plus the close button are on the right. The Delete and Add buttons are always
     * created but added only when editable.
     */
    private BorderPane createTitleBar(String title) {
        BorderPane titleBar = new BorderPane();
        titleBar.getStyleClass().add("generalTitleBar");
        titleBar.setStyle(ThemeManager.getInstance().getTitleBarStyle());

        Label titleLabel = new Label(title.toUpperCase());
        titleLabel.getStyleClass().add("generalTitleBarText");

        ImageView removeIconView = new ImageView(new Image(
                self.getClass().getResourceAsStream("/resources/icon_close.png")));
        removeIconView.setFitWidth(24);
        removeIconView.setFitHeight(24);
        Button btnRemove = new Button("Delete Pack");
        btnRemove.setGraphic(removeIconView);
        btnRemove.setGraphicTextGap(10);
        btnRemove.setOnAction(new DeletePackHandler(this));
        btnRemove.getStyleClass().add("defaultTitleButton");

        ImageView addIconView = new ImageView(new Image(
                self.getClass().getResourceAsStream("/resources/ic_import.png")));
        addIconView.setFitWidth(24);
        addIconView.setFitHeight(24);
        Button btnAdd = new Button("Add Pack");
        btnAdd.setGraphic(addIconView);
        btnAdd.setGraphicTextGap(10);
        btnAdd.setOnAction(new AddPackHandler(this));
        btnAdd.getStyleClass().add("defaultTitleButton");

        Button closeButton = new Button();
        closeButton.getStyleClass().add("exitButton");
        if (SystemUtils.isMac()) {
            closeButton.getStyleClass().add("exitButtonMac");
        } else {
            closeButton.getStyleClass().add("exitButtonWin");
        }
        closeButton.setOnAction(new CloseFrameHandler(this));

        if (SystemUtils.isMac()) {
            HBox display = new HBox();
            if (editable) {
                display.getChildren().add(btnRemove);
                display.getChildren().add(btnAdd);
            }
            titleBar.setRight(display);
            HBox buttons = new HBox();
            buttons.getChildren().add(closeButton);
            buttons.getChildren().add(titleLabel);
            titleBar.setLeft(buttons);
        } else {
            HBox display = new HBox();
            if (editable) {
                display.getChildren().add(btnRemove);
                display.getChildren().add(btnAdd);
            }
            display.getChildren().add(closeButton);
            titleBar.setRight(display);
            titleBar.setLeft(titleLabel);
        }

        return titleBar;
    }
    // END  private methods -----------------------------------------------------------------------------------------------


    // BEGIN package methods -----------------------------------------------------------------------------------------------

    /**
     * reloads the sorted icon pack names into the combo box
     */
    final void reloadPackNames() {

        // Both lists are cleared first, so repeated calls after an add or a delete don't duplicate
        // names.
        packNames.clear();
        packSelector.getItems().clear();

        // read the names from directories
        ArrayList<String> unsorted = new ArrayList<>();
        File path = new File(AppPaths.getIconPackPath());
        File[] packs = path.listFiles();
        // Each subdirectory adds the name from its info.txt, so two directories with the same name
        // give duplicate entries.
        for (File p : packs) {
            if (!p.isDirectory()) {
                continue;
            }
            PageInfo pack = PageInfo.fromFile(new File(p.getAbsolutePath() + "/info.txt"));
            unsorted.add(pack.name);
        }

        // sort them
        String[] sortedNames = unsorted.toArray(new String[unsorted.size()]);
        // Case-insensitive order, for example alpha, Beta, gamma, so packNames.get(0) is the first
        // name in that order.
        Arrays.sort(sortedNames, new PackNameComparator());

        // visible count
        if (sortedNames.length > 25) {
            packSelector.setVisibleRowCount(25);
        } else {
            packSelector.setVisibleRowCount(sortedNames.length);
        }

        // write them to our class pack list and the view
        if (sortedNames != null) {
            for (String name : sortedNames) {
                packNames.add(name);
            }
        }

        packSelector.getItems().addAll(packNames);
    }

    /**
     * recreates the view
     */
    final void showPack(String name) {
        // Replaces the grid's only child with a freshly built view. The name is then saved through
        // Pref even if no pack with that name was found.
        iconGrid.getChildren().clear();
        iconGrid.getChildren().add(createPackView(name));
        this.selectedPack = name;
        Pref.getInstance().setIconPack(selectedPack);
    }
    // END package methods -----------------------------------------------------------------------------------------------

}
