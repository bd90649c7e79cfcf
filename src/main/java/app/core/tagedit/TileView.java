/*
 * Renders one grid tile as a JavaFX node with four layers: a styled backdrop, an optional
 * thumbnail, a wrapped title, and an overlay box that carries the selection and hover borders plus
 * count badges. populate builds all of this from a ButtonModel, styling the backdrop with a plain
 * gradient, a layer rule or an external styler, then sizing the title from its measured height.
 * applyTheme builds a similar preview from a ButtonTheme alone. populate stores the counts, styles
 * and drop flag that the mouse handlers, refreshBadges and canAccept read later, so it must run
 * before they mean anything.
 */
package app.core.tagedit;

import app.core.utilities.Pref;
import app.core.font.FontInfo;
import app.core.font.FontRegistry;
import app.core.grid.GridManager;
import app.core.model3.ButtonModel;
import app.events2.ColorUtil;
import app.events2.Notification;
import app.events2.WindowUtil;
import app.ui.theme.ButtonTheme;
import app.upgrades.ThemeLayer;
import app.upgrades.ThemeRule;
import app.upgrades.LayerFactory;
import app.upgrades.styling.BackdropStyler;
import app.upgrades.styling.CellStyler;

import java.awt.Color;
import java.io.File;

import javafx.application.Platform;
import javafx.event.EventHandler;
import javafx.geometry.Insets;
import javafx.geometry.Pos;
import javafx.scene.CacheHint;
import javafx.scene.control.Label;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.HBox;
import javafx.scene.layout.StackPane;
import javafx.scene.text.Text;
import javafx.scene.text.TextAlignment;
import javafx.scene.text.TextBoundsType;

public final class TileView extends DropZonePane {

    /**
     * Bottom layer whose inline CSS carries the tile background. A rule margin can shrink it so
     * the outer edge of the tile shows through.
     */
    private StackPane backdrop;
    private Text titleText;
    /**
     * Full-size top layer. Its border shows the selection and hover state, and it holds the badge
     * labels.
     */
    HBox badgeBox;
    ImageView thumbnail;
    private Label firstBadge;
    private Label secondBadge;
    private Label thirdBadge;

    /**
     * Last CSS string built for the backdrop. populate and applyTheme overwrite it on every call,
     * and populate first uses it to build the selection border.
     */
    private String style = "";
    /**
     * Read once when the tile is constructed, so a later preference change only affects tiles
     * created afterwards.
     */
    boolean  showBadges = Pref.getInstance().isShowBadges();

    /**
     * Counts captured by populate and shown as hover badges: actions, events, and the number of
     * non-null hold actions, which is 0 to 2.
     */
    private int itemCount = 0;
    private int subitemCount = 0;
    private int otherCount = 0;

    /**
     * Selection state seen by the last populate; it decides which border the badge box shows when
     * the pointer is away.
     */
    private boolean highlighted = false;

    /**
     * Children are added back to front, so the backdrop paints lowest and the badge box, added
     * last, overlays the thumbnail and title. With badges enabled, the box is emptied and aligned
     * top right so badges sit in that corner.
     */
    public TileView() {

        backdrop = new StackPane();
        titleText = new Text();
        badgeBox = new HBox();
        thumbnail = new ImageView();

        getChildren().add(backdrop);
        getChildren().add(thumbnail);
        getChildren().add(titleText);
        getChildren().add(badgeBox);

        if (showBadges) {
            refreshBadges(false);
            badgeBox.setAlignment(Pos.TOP_RIGHT);
        }

    }

    /**
     * Reports the badge box's preferred width, which populate and applyTheme set to the full tile
     * width through setPaneSize.
     */
    @Override
    public final double getItemWidth() {
        return badgeBox.getPrefWidth();
    }

    @Override
    public final double getItemHeight() {
        return badgeBox.getPrefHeight();
    }

    /**
     * Preview rendering from a theme alone: a top-to-bottom gradient, no image, and the fixed
     * title "Title" laid out with the theme's font, size, colour and offsets. A null theme leaves
     * the tile unchanged.
     */
    public final void applyTheme(ButtonTheme theme, int width, int height) {
        if (theme != null) {
            // Corner radius is 8% of the shorter side, so 200 x 150 gives 12 px. Tiny tiles such
            // as 10 px give 0, which is raised to 1.
            int borderRadius = (int) ((width > height ? height : width) * 0.08F);

            if (borderRadius <= 0) {
                borderRadius = 1;
            }

            // Offsets are percentages of the tile size. A vertical offset of 5 on a 120 px tall
            // tile gives 6 px of margin above and below the title.
            double textVerticalOffset = height * 0.01f * theme.getTextVerticalOffset();
            double textHorizontalOffset = width * 0.01f * theme.getTextHorizontalOffset();

            // Theme colours arrive as packed ints and are turned into hex strings for CSS through
            // java.awt.Color.
            String backgroundColor1 = ColorUtil.toHex(new Color(theme.getBackgroundColor1()));
            String backgroundColor2 = ColorUtil.toHex(new Color(theme.getBackgroundColor2()));

            Notification.setPaneSize(backdrop, width, height);
            Notification.setPaneSize(badgeBox, width, height);

            // draw background
            if (theme.isBackgroundRoundedCorners()) {
                style = "-fx-background-color: linear-gradient(from 0% 0% to 0% 100%, " + backgroundColor1 + ", " + backgroundColor2
                        + ");" + "-fx-background-radius: " + borderRadius + "px;";
            } else {
                style = "-fx-background-color: linear-gradient(from 0% 0% to 0% 100%, " + backgroundColor1 + ", " + backgroundColor2 + ");";
            }

            // An invisible background replaces whichever gradient was chosen above.
            if (!theme.isBackgroundVisible()) {
                style = "-fx-background-color: transparent;";
            }

            backdrop.setStyle(style);

            thumbnail.setImage(null);

            String title = "Title";
            String textStyle = "";

            if (!title.trim().isEmpty()) {
                titleText.setFill(ColorUtil.toFxColor(new Color(theme.getTextColor())));
                titleText.setWrappingWidth(width);

                // Base font size is 12% of the width, and a theme text size scales it relative to
                // 12. Size 18 on a 100 px tile gives 12 * 1.5 = 18.
                double fsize = width * 0.12;

                if (theme.getTextSize() != -1) {
                    fsize *= (theme.getTextSize() / 12.0f);
                }

                textStyle += "-fx-font-size:" + fsize + ";";
                double height1 = 0;
                // Three font paths. A registered FontInfo gives its exact name, a rounded-up
                // height and a negative line spacing. An unregistered family is measured against
                // the width minus 16, without rounding and without touching line spacing.
                // "default" uses Roboto with fallbacks, measured against the width minus 8.
                if (!theme.getTextFontFamily().equalsIgnoreCase("default")) {
                    FontInfo fi = FontRegistry.getFontInfo(theme.getTextFontFamily());
                    if (fi != null) {
                        textStyle += "-fx-font-family: '" + fi.getName() + "';";
                        height1 = Math.ceil(WindowUtil.measureTextHeight(title, width - textHorizontalOffset, fi.getName(), fsize));
                        double ls = fi.getLineSpacing(fsize);
                        titleText.setLineSpacing(-ls);
                    } else {
                        textStyle += "-fx-font-family: '" + FontRegistry.getFontFamily(theme.getTextFontFamily()) + "';";
                        height1 = WindowUtil.measureTextHeight(title, width - 16, FontRegistry.getFontFamily(theme.getTextFontFamily()), fsize);
                    }
                } else {
                    textStyle += "-fx-font-family: 'Roboto Regular', 'Roboto', Arial, sans-serif;";
                    height1 = Math.ceil(WindowUtil.measureTextHeight(title, width - 8, "Roboto", fsize));
                }

                height1 += (textVerticalOffset * 2);
                Notification.setNodeWidth(titleText, width);

                // Title box height is the measured height plus 4, enlarged by 4% and truncated,
                // then capped at the tile height. Both branches amount to that minimum: a measure
                // of 50 gives 56, which becomes 40 on a 40 px tall tile.
                if ((int) ((height1 + 4) * 1.04) - height > 0) {
                    Notification.setNodeHeight(titleText, (int) Math.min((int) ((height1 + 4) * 1.04), height));
                } else {
                    Notification.setNodeHeight(titleText, (int) ((height1 + 4) * 1.04));
                }

            }
            // Visual bounds make layout follow the drawn glyphs rather than the font's full line
            // box, so edge alignment hugs the visible text.
            titleText.setBoundsType(TextBoundsType.VISUAL);
            titleText.setText(title);
            titleText.setWrappingWidth(width);

            layoutTitle(theme.getTextAlignment(), theme.getTextPosition(), textVerticalOffset, textHorizontalOffset);

            titleText.setStyle(textStyle);

            // A title at position 3 (bottom, per alignmentFor) lifts the thumbnail by a bottom
            // margin of 17% of the height. Position 1 (top) pushes it down instead. Any other
            // position centres it with no margin.
            if (theme.getTextPosition() == 3) {
                StackPane.setMargin(thumbnail, new Insets(0, 0, height * 0.17, 0));
            } else if (theme.getTextPosition() == 1) {
                StackPane.setMargin(thumbnail, new Insets(height * 0.17, 0, 0, 0));
            } else {
                StackPane.setMargin(thumbnail, new Insets(0, 0, 0, 0));
            }

        }
    }

    /**
     * Main rendering pass. A null model returns without touching the tile. Otherwise it records
     * counts and flags, styles the backdrop, installs the hover and drag handlers, queues the
     * image load, and finally sizes and places the title.
     */
    @Override
    public final void populate(ButtonModel model, int width, int height, boolean addHoverEffect, float scaleFactor) {
        if (model == null) {
            return;
        } else {
            // count items and subitems
            itemCount = model.getActions().size();
            // These counts are only stored here; the badges themselves are built when the pointer
            // enters the tile.
            subitemCount = model.getEvents().size();
            otherCount = 0;

            if (model.getHoldAction() != null) {
                otherCount++;
            }
            if (model.getHoldValueAction() != null) {
                otherCount++;
            }

            ThemeLayer mt = null;
            // A guId above 100 gets a ThemeLayer from LayerFactory, loaded with the model's data.
            // At 100 or below, mt stays null and the default gradient branch is used.
            if (model.getGuId() > 100) {
                mt = LayerFactory.create(model.getGuId());
                mt.setData(model.getGuData());
            }

            // update drop enables based on blank2 value
            dropEnabled = model.isBlank2();

            int borderRadius, side;

            // The shorter side is reused for the corner radius, the circle in rule type 7 and the
            // thumbnail fit size.
            side = width > height ? height : width;

            borderRadius = (int) (side * 0.08F);

            if (borderRadius <= 0) {
                borderRadius = 1;
            }

            double textVerticalOffset = height * 0.01f * model.getTextOffset();
            double textHorizontalOffset = width * 0.01f * model.getHorizontalTextOffset();

            // Both colours are hex strings and feed every gradient below: the first is the start
            // stop and the second the end stop.
            String backgroundColor1 = ColorUtil.toHex(model.getBackgroundColor());
            String backgroundColor2 = ColorUtil.toHex(model.getBackgroundEndColor());

            Notification.setPaneSize(backdrop, width, height);
            Notification.setPaneSize(badgeBox, width, height);

            // draw background
            highlighted = model.isSelected();

            // The selection border turns grey on light backgrounds so it stays visible. When the
            // tile is not selected, the colour stays "transparent" and style stays empty, so
            // highlightedStyle below is an empty string.
            String selectionColor = "transparent";
            style = "";

            if (highlighted) {
                selectionColor = "white";

                if (ColorUtil.isLight(model.getBackgroundColor())) {
                    selectionColor = "#A6ACAF";
                }

                style = "-fx-border-color: " + selectionColor + ";" + "-fx-border-width: 3px;";
            }

            // Hover colour follows the same light-background rule as the selection colour, so both
            // borders contrast with the tile.
            String hoverColor = "#FFFFFF";

            if (ColorUtil.isLight(model.getBackgroundColor())) {
                hoverColor = "#A6ACAF";
            }

            // Stored as final locals so the handlers below can reapply them after populate
            // returns. Entering the tile shows the hover border; leaving restores the selection
            // border, or nothing if unselected.
            final String normalStyle = "-fx-border-color: " + hoverColor + ";" + "-fx-border-width: 3px;";
            final String highlightedStyle = style;

            if (mt != null) {
                // Type 101 builds the backdrop CSS here from the layer's rule. Each case first
                // picks the same gradient: direction 2 runs left to right, 3 diagonally, anything
                // else top to bottom, and a transparent model gets none. The case then appends its
                // own border.
                if (mt.getType() == 101 && mt.getRule() != null) {
                    ThemeRule t = mt.getRule();
                    int modelDirection = model.getDirection();
                    boolean modelBckTransparent = model.isBackgroundTransparent();
                    // Half the shorter side; only case 7 uses it, as the circle radius.
                    double shSide = 0.5 * side;

                    style = "";

                    if (t != null) {
                        switch (t.getType()) {
                            case 1:
                            case 2: {
                                if (modelBckTransparent) {
                                    style = "";
                                } else {
                                    if (modelDirection == 2) {
                                        style = "-fx-background-color: linear-gradient(from 0% 0% to 100% 0%, "
                                                + backgroundColor1 + ", " + backgroundColor2 + ");";
                                    } else if (modelDirection == 3) {
                                        style = "-fx-background-color: linear-gradient(from 0% 0% to 100% 100%, " + backgroundColor1 + ", "
                                                + backgroundColor2 + ");";
                                    } else {
                                        style = "-fx-background-color: linear-gradient(from 0% 0% to 0% 100%, "
                                                + backgroundColor1 + ", " + backgroundColor2 + ");";
                                    }
                                }
                                int thickness = t.getInt("kT", 1);
                                String color = t.getString("kC", "#ffffff");
                                int borderRadius2 = t.getInt("kR", 0);
                                // Radius and thickness are percentages of the shorter side. On a
                                // 200 x 100 tile, kR 10 gives a 10 px border radius and a 12 px
                                // background radius, and kT 1 gives a 1 px border.
                                int borderRadiusValue = (int) (Math.min(width, height) * 0.01f * borderRadius2);
                                int px = (int) (Math.min(width, height) * 0.01f * thickness);
                                style += "-fx-border-radius: " + borderRadiusValue + ";";
                                style += "-fx-background-radius: " + (borderRadiusValue + 2) + ";";
                                style += "-fx-border-color: " + color + ";";
                                // Width is held at 1 or more, so the border stays drawn even when
                                // the percentage truncates to 0.
                                style += "-fx-border-width: " + Math.max(px, 1) + ";";
                                break;
                            }
                            case 3: {
                                if (modelBckTransparent) {
                                    style = "";
                                } else {
                                    if (modelDirection == 2) {
                                        style = "-fx-background-color: linear-gradient(from 0% 0% to 100% 0%, "
                                                + backgroundColor1 + ", " + backgroundColor2 + ");";
                                    } else if (modelDirection == 3) {
                                        style = "-fx-background-color: linear-gradient(from 0% 0% to 100% 100%, " + backgroundColor1 + ", "
                                                + backgroundColor2 + ");";
                                    } else {
                                        style = "-fx-background-color: linear-gradient(from 0% 0% to 0% 100%, "
                                                + backgroundColor1 + ", " + backgroundColor2 + ");";
                                    }
                                }
                                int thickness = t.getInt("kT", 1);
                                String color = t.getString("kC", "#ffffff");
                                int px = (int) (Math.min(width, height) * 0.01f * thickness);
                                // A fixed radius of 500 fully rounds the ends of any tile up to
                                // 1000 px on its shorter side, giving a pill or circle shape.
                                style += "-fx-border-radius: 500;";
                                style += "-fx-background-radius: 500;";
                                style += "-fx-border-color: " + color + ";";
                                style += "-fx-border-width: " + Math.max(px, 1) + ";";
                                break;
                            }
                            case 4: {
                                if (modelBckTransparent) {
                                    style = "";
                                } else {
                                    if (modelDirection == 2) {
                                        style = "-fx-background-color: linear-gradient(from 0% 0% to 100% 0%, "
                                                + backgroundColor1 + ", " + backgroundColor2 + ");";
                                    } else if (modelDirection == 3) {
                                        style = "-fx-background-color: linear-gradient(from 0% 0% to 100% 100%, " + backgroundColor1 + ", "
                                                + backgroundColor2 + ");";
                                    } else {
                                        style = "-fx-background-color: linear-gradient(from 0% 0% to 0% 100%, "
                                                + backgroundColor1 + ", " + backgroundColor2 + ");";
                                    }
                                }

                                t.getInt("kT", 1);
                                // Case 4 sizes a border band to hold the title. The font size
                                // follows the same formula as the title below, and the title's
                                // measured height times 1.2 becomes the band thickness: 20 px
                                // gives 24. The band goes on top for text position 1 and at the
                                // bottom for 3. Other positions only get the colour.
                                double fontHeight = width / model.getColumns() * 0.12;
                                double height1 = 0;
                                double textHOffset2 = width * 0.01f * model.getHorizontalTextOffset();

                                // With no explicit text size and several columns, multiplying by
                                // the column count restores a size based on the full width. Width
                                // 300 with 3 columns gives 300 / 3 * 0.12 * 3 = 36.
                                if (model.getTextSize() == -1) {
                                    if (model.getColumns() > 1) {
                                        fontHeight *= model.getColumns();
                                    }
                                } else {
                                    fontHeight *= (model.getTextSize() / 12.0f);
                                }

                                FontInfo fi = FontRegistry.getFontInfo(model.getFontName());
                                if (fi != null) {
                                    height1 = (int) Math.ceil(WindowUtil.measureTextHeight(model.getTitle(), width - textHOffset2, fi.getName(),
                                            fontHeight));
                                } else {
                                    height1 = (int) WindowUtil.measureTextHeight(model.getTitle(), width - 16, FontRegistry.getFontFamily(model.getFontName()),
                                            fontHeight);
                                }

                                int borderI = (int) (height1 * 1.2);
                                String color = t.getString("kC", "#ffffff");

                                switch (model.getTextPosition()) {
                                    case 1: {
                                        style += "-fx-border-style: solid none none none;";
                                        style += "-fx-border-width: " + borderI + " 0 0 0;";
                                        break;
                                    }
                                    case 3: {
                                        style += "-fx-border-style: none none solid none;";
                                        style += "-fx-border-width: 0 0 " + borderI + " 0;";
                                        break;
                                    }
                                }

                                style += "-fx-border-color: " + color + ";";
                                break;
                            }

                            case 7: {
                                if (modelBckTransparent) {
                                    style = "";
                                } else {
                                    if (modelDirection == 2) {
                                        style = "-fx-background-color: linear-gradient(from 0% 0% to 100% 0%, "
                                                + backgroundColor1 + ", " + backgroundColor2 + ");";
                                    } else if (modelDirection == 3) {
                                        style = "-fx-background-color: linear-gradient(from 0% 0% to 100% 100%, " + backgroundColor1 + ", "
                                                + backgroundColor2 + ");";
                                    } else {
                                        style = "-fx-background-color: linear-gradient(from 0% 0% to 0% 100%, "
                                                + backgroundColor1 + ", " + backgroundColor2 + ");";
                                    }
                                }
                                // Builds a circle. Half the shorter side is reduced by the kM
                                // percentage: 100 x 100 with kM 10 gives shSide 40, so the box is
                                // 80 px wide with a 40 px radius. The width is not raised to 1
                                // here, so kT 1 on a tile under 100 px gives a border width of 0.
                                int thickness = t.getInt("kT", 1);
                                int px = (int) (Math.min(width, height) * 0.01f * thickness);
                                int mOffset = t.getInt("kM", 0);
                                shSide -= ((int) (Math.min(width, height) * 0.01f * mOffset));
                                String color = t.getString("kC", "#ffffff");
                                style += "-fx-pref-width: " + (shSide * 2) + ";";
                                style += "-fx-min-width: " + (shSide * 2) + ";";
                                style += "-fx-max-width: " + (shSide * 2) + ";";
                                style += "-fx-border-radius: " + shSide + ";";
                                style += "-fx-background-radius: " + shSide + ";";
                                style += "-fx-border-color: " + color + ";";
                                style += "-fx-border-width: " + px + ";";
                                break;
                            }
                            case 8: {
                                if (modelBckTransparent) {
                                    style = "";

                                } else {
                                    if (modelDirection == 2) {
                                        style = "-fx-background-color: linear-gradient(from 0% 0% to 100% 0%, "
                                                + backgroundColor1 + ", " + backgroundColor2 + ");";
                                    } else if (modelDirection == 3) {
                                        style = "-fx-background-color: linear-gradient(from 0% 0% to 100% 100%, " + backgroundColor1 + ", "
                                                + backgroundColor2 + ");";
                                    } else {
                                        style = "-fx-background-color: linear-gradient(from 0% 0% to 0% 100%, "
                                                + backgroundColor1 + ", " + backgroundColor2 + ");";
                                    }

                                }
                                int thickness = t.getInt("kT", 1);
                                int px = (int) (Math.min(width, height) * 0.01f * thickness);
                                t.getInt("kM", 0);
                                String color = t.getString("kC", "#ffffff");
                                // One-sided border on the edge named by kO, defaulting to Bottom.
                                // Any other value adds no border style or width, only the colour.
                                String orientation = t.getString("kO", "Bottom");
                                switch (orientation) {
                                    case "Top":
                                        style += "-fx-border-style: solid none none none;";
                                        style += "-fx-border-width: " + px + " 0 0 0;";
                                        break;
                                    case "Bottom":
                                        style += "-fx-border-style: none none solid none;";
                                        style += "-fx-border-width: 0 0 " + px + " 0;";
                                        break;
                                    case "Left":
                                        style += "-fx-border-style: none none none solid;";
                                        style += "-fx-border-width: 0 0 0 " + px + ";";
                                        break;
                                    case "Right":
                                        style += "-fx-border-style: none solid none none;";
                                        style += "-fx-border-width: 0 " + px + " 0 0;";
                                        break;
                                }
                                style += "-fx-border-color: " + color + ";";
                                break;
                            }
                        }
                    }
                    backdrop.setStyle(style);

                    // After styling, a kM margin shrinks the backdrop on every side. kM 5 on a 100
                    // px tile gives 5, so the backdrop becomes 90 x 90. A result of 0 keeps the
                    // full size set earlier.
                    int margin = mt.getRule().getInt("kM", 0);
                    int value = (int) (Math.min(height, width) * 0.01f * margin);
                    if (value > 0) {
                        Notification.setPaneSize(backdrop, width - (value << 1), height - (value << 1));
                    }
                } else if (mt.getType() == 201 && mt.getRule() != null) {
                    // Type 201 hands styling to BackdropStyler with the same transparency, colour
                    // and direction inputs, then applies the same margin shrink.
                    BackdropStyler.apply(mt.getRule(), backdrop, width, height,
                            model.isBackgroundTransparent(), backgroundColor1, backgroundColor2, model.getDirection());

                    int margin = mt.getRule().getInt("kM", 0);
                    int value = (int) (Math.min(height, width) * 0.01f * margin);
                    if (value > 0) {
                        Notification.setPaneSize(backdrop, width - (value << 1), height - (value << 1));
                    }

                } else if (mt.getType() == 501 && mt.getRule() != null) {
                    // Type 501 hands styling to CellStyler, which also receives the grid size and
                    // scale factor; no margin shrink follows. A layer of any other type, or one
                    // without a rule, leaves the backdrop's previous style in place.
                    style = CellStyler.createStyle(mt.getRule(), width, height, model.getColumns(),
                            model.getRows(), scaleFactor);
                    backdrop.setStyle(style);
                }
            } else {
                // draw background, default
                if (model.isRoundedCorners()) {
                    if (model.getDirection() == 2) {
                        style = "-fx-background-color: linear-gradient(from 0% 0% to 100% 0%, " + backgroundColor1 + ", "
                                + backgroundColor2 + ");" + "-fx-background-radius: " + borderRadius + "px;";

                    } else if (model.getDirection() == 3) {
                        style = "-fx-background-color: linear-gradient(from 0% 0% to 100% 100%, " + backgroundColor1 + ", "
                                + backgroundColor2 + ");" + "-fx-background-radius: " + borderRadius + "px;";
                    } else {
                        style = "-fx-background-color: linear-gradient(from 0% 0% to 0% 100%, " + backgroundColor1 + ", "
                                + backgroundColor2 + ");" + "-fx-background-radius: " + borderRadius + "px;";
                    }
                } else {
                    if (model.getDirection() == 2) {
                        style = "-fx-background-color: linear-gradient(from 0% 0% to 100% 0%, " + backgroundColor1 + ", "
                                + backgroundColor2 + ");";

                    } else if (model.getDirection() == 3) {
                        style = "-fx-background-color: linear-gradient(from 0% 0% to 100% 100%, " + backgroundColor1 + ", "
                                + backgroundColor2 + ");";
                    } else {
                        style = "-fx-background-color: linear-gradient(from 0% 0% to 0% 100%, " + backgroundColor1 + ", "
                                + backgroundColor2 + ");";
                    }
                }
                // A transparent background drops the gradient but keeps a 3 px border in the
                // selection colour, which stays transparent unless the tile is selected.
                if (model.isBackgroundTransparent()) {
                    style = "-fx-background-color: transparent;" + "-fx-border-width: 3px;" + "-fx-border-color: "
                            + selectionColor + ";";
                }

                backdrop.setStyle(style);
            }

            // The badge box starts with the selection style; the handlers below swap it.
            badgeBox.setStyle(highlightedStyle);

            // Hover handlers are replaced on every populate with ones that capture this call's
            // styles. Entering builds the badges and leaving clears them, so labels never pile up
            // across repeated hovers.
            if (addHoverEffect) {
                setOnMouseEntered(new EventHandler<MouseEvent>() {
                    @Override
                    public final void handle(MouseEvent event) {
                        badgeBox.setStyle(normalStyle);
                        if (showBadges) {
                            refreshBadges(true);
                        }
                    }
                });
                setOnMouseExited(new EventHandler<MouseEvent>() {
                    @Override
                    public final void handle(MouseEvent event) {
                        badgeBox.setStyle(highlightedStyle);
                        if (showBadges) {
                            refreshBadges(false);
                        }
                    }
                });
            }

            // Drag entry and exit reuse the hover and selection borders. They are installed
            // whether or not addHoverEffect is set.
            setOnDragEntered(event -> {
                badgeBox.setStyle(normalStyle);
            });
            setOnDragExited(event -> {
                badgeBox.setStyle(highlightedStyle);
            });

            if (!WindowUtil.isBlank(model.getImageName())) {
                // Image loading is posted to the FX thread queue instead of running inline. A file
                // with the "ia_" prefix in the same folder replaces the named file when it exists.
                Platform.runLater(new Runnable() {
                    @Override
                    public final void run() {
                        File imageFile = new File(model.getImagePath());
                        // prefer the "ia_" variant next to the icon when it exists
                        File idleImageFile = new File(imageFile.getParentFile()
                                + File.separator + "ia_" + imageFile.getName());
                        if (idleImageFile.exists()) {
                            imageFile = idleImageFile;
                        }

                        // Requested at 128 x 128 with preserved ratio, smoothing and background
                        // loading. It is then fitted to the shorter side, or to 67% of it when not
                        // stretched: 100.5 px for a 150 px side.
                        Image bi = new Image(imageFile.toURI().toString(), 128.0,
                                128.0, true, true, true);

                        TileView.this.thumbnail.setImage(bi);
                        TileView.this.thumbnail.setCache(true);
                        TileView.this.thumbnail.setCacheHint(CacheHint.SPEED);
                        if (model.isIconStretched()) {
                            TileView.this.thumbnail.setFitWidth(side);
                            TileView.this.thumbnail.setFitHeight(side);
                        } else {
                            TileView.this.thumbnail.setFitWidth(side * 0.67);
                            TileView.this.thumbnail.setFitHeight(side * 0.67);
                        }
                    }
                });
            } else {
                // Without an image name, the previous thumbnail is cleared immediately, not
                // through the queue.
                thumbnail.setImage(null);
            }

            String title = model.getTitle();
            String textStyle = "";

            // Null or blank titles skip font sizing and keep the previous fill and size; the text
            // itself is still set below.
            if (title != null && !title.trim().isEmpty()) {
                titleText.setFill(ColorUtil.toFxColor(model.getTextColor()));
                titleText.setWrappingWidth(width);
                // Same sizing formula as the case 4 band, so the band and the title agree when
                // both are shown.
                double fsize = width / model.getColumns() * 0.12;

                if (model.getTextSize() == -1) {
                    if (model.getColumns() > 1) {
                        fsize *= model.getColumns();
                    }
                } else {
                    fsize *= (model.getTextSize() / 12.0f);
                }

                textStyle += "-fx-font-size:" + fsize + ";";
                double height1 = 0;
                // The font name must be non-null because a method is called on it. The three
                // measuring paths match the ones in applyTheme.
                if (!model.getFontName().equalsIgnoreCase("default")) {
                    FontInfo fi = FontRegistry.getFontInfo(model.getFontName());
                    if (fi != null) {
                        textStyle += "-fx-font-family: '" + fi.getName() + "';";
                        height1 = Math.ceil(WindowUtil.measureTextHeight(title, width - textHorizontalOffset, fi.getName(), fsize));
                        double ls = fi.getLineSpacing(fsize);
                        titleText.setLineSpacing(-ls);
                    } else {
                        textStyle += "-fx-font-family: '" + FontRegistry.getFontFamily(model.getFontName()) + "';";
                        height1 = WindowUtil.measureTextHeight(title, width - 16, FontRegistry.getFontFamily(model.getFontName()), fsize);
                    }
                } else {
                    textStyle += "-fx-font-family: 'Roboto Regular', 'Roboto', Arial, sans-serif;";
                    height1 = Math.ceil(WindowUtil.measureTextHeight(title, width - 8, "Roboto", fsize));
                }

                // The vertical offset is added twice because layoutTitle applies it as both the
                // top and the bottom margin.
                height1 += (textVerticalOffset * 2);

                Notification.setNodeWidth(titleText, width);

                // Same cap as in applyTheme: the title box never grows taller than the tile.
                if ((int) ((height1 + 4) * 1.04) - height > 0) {
                    Notification.setNodeHeight(titleText, (int) Math.min((int) ((height1 + 4) * 1.04), height));
                } else {
                    Notification.setNodeHeight(titleText, (int) ((height1 + 4) * 1.04));
                }
            }

            titleText.setBoundsType(TextBoundsType.VISUAL);
            titleText.setText(title);
            titleText.setWrappingWidth(width);

            layoutTitle(model.getTextAlignment(), model.getTextPosition(), textVerticalOffset, textHorizontalOffset);

           // For rule type 4 with the title at any position other than 2, the title gets the rule
           // colour as its own background, the same colour as the band drawn in case 4.
           if (mt != null && mt.getType() == 101 && mt.getRule() != null
                   && mt.getRule().getType() == 4 && (model.getTextPosition()
                  != 2)) {
                String color = mt.getRule().getString("kC", "#ffffffff");
                textStyle += "-fx-background-color: " + color + ";";
            }

            titleText.setStyle(textStyle);

            // Same thumbnail margins as in applyTheme. A stretched icon at position 1 or 3 keeps
            // whatever margin it had before; all other positions reset it to zero.
            if (model.getTextPosition() == 3) {
                if (!model.isIconStretched()) {
                    StackPane.setMargin(thumbnail, new Insets(0, 0, height * 0.17, 0));
                }
            } else if (model.getTextPosition() == 1) {
                if (!model.isIconStretched()) {
                    StackPane.setMargin(thumbnail, new Insets(height * 0.17, 0, 0, 0));
                }
            } else {
                StackPane.setMargin(thumbnail, new Insets(0, 0, 0, 0));
            }

        }
    }

    /**
     * false empties the box. true appends one label for each non-zero count, in order: actions,
     * events, then hold actions, each with its own colour. true does not clear first, so callers
     * alternate the two calls, as the mouse handlers do.
     */
    protected final void refreshBadges(boolean resize) {
        if (!resize) {
            badgeBox.getChildren().clear();
        } else {
            if (itemCount > 0) {
                firstBadge = new Label(itemCount + "");
                firstBadge.setStyle("-fx-text-fill: #ffffff;-fx-background-color: #2278d5;-fx-background-radius: 7;-fx-font-size: 10;"
                        + "-fx-alignment: center;-fx-padding: 0 5 0 5;");
                badgeBox.getChildren().add(firstBadge);
                HBox.setMargin(firstBadge, new Insets(2, 2, 0, 0));
            }
            if (subitemCount > 0) {
                secondBadge = new Label(subitemCount + "");
                secondBadge.setStyle("-fx-text-fill: #ffffff;-fx-background-color: #7cab2e;-fx-background-radius: 7;-fx-font-size: 10;"
                        + "-fx-alignment: center;-fx-padding: 0 5 0 5;");
                badgeBox.getChildren().add(secondBadge);
                HBox.setMargin(secondBadge, new Insets(2, 2, 0, 0));
            }
            if (otherCount > 0) {
                thirdBadge = new Label(otherCount + "");
                thirdBadge.setStyle("-fx-text-fill: #ffffff;-fx-background-color: #b59e01;-fx-background-radius: 7;-fx-font-size: 10;"
                        + "-fx-alignment: center;-fx-padding: 0 5 0 5;");

                badgeBox.getChildren().add(thirdBadge);
                HBox.setMargin(thirdBadge, new Insets(2, 2, 0, 0));
            }
        }
    }

    /**
     * Lines stay centred within the wrapping width; only the block's position in the tile changes
     * through alignmentFor. Each offset becomes equal margins on opposite sides, so paddingV 6
     * gives 6 px above and 6 px below.
     */
    private void layoutTitle(int horizontal, int vertical, double paddingV, double paddingH) {
        titleText.setTextAlignment(TextAlignment.CENTER);

        // get center, horizontal, and vertical alignments
        StackPane.setAlignment(titleText, alignmentFor(horizontal, vertical));
        StackPane.setMargin(titleText, new Insets(paddingV, paddingH, paddingV, paddingH));
    }

    /**
     * Horizontal 4 maps to the left column, 6 to the right, and any other value to the centre.
     * Vertical 1 maps to the top, 3 to the bottom, and anything else to the middle. For example,
     * (6, 3) gives BOTTOM_RIGHT.
     */
    private static Pos alignmentFor(int horizontal, int vertical) {
        if (horizontal == 4) {
            if (vertical == 1) {
                return Pos.TOP_LEFT;
            } else if (vertical == 3) {
                return Pos.BOTTOM_LEFT;
            } else {
                return Pos.CENTER_LEFT;
            }
        } else if (horizontal == 6) {
            if (vertical == 1) {
                return Pos.TOP_RIGHT;
            } else if (vertical == 3) {
                return Pos.BOTTOM_RIGHT;
            } else {
                return Pos.CENTER_RIGHT;
            }
        } else {
            if (vertical == 1) {
                return Pos.TOP_CENTER;
            } else if (vertical == 3) {
                return Pos.BOTTOM_CENTER;
            } else {
                return Pos.CENTER;
            }
        }
    }

    /**
     * Calls the parent's release first, then drops the image and the mouse handlers. This releases
     * the closures that captured the last model's styles.
     */
    @Override
    public final void release() {
        super.release();
        thumbnail.setImage(null);
        setOnMouseDragged(null);
        setOnMousePressed(null);
        setOnMouseReleased(null);
        setOnMouseEntered(null);
        setOnMouseExited(null);
    }

    /**
     * Reflects the isBlank2 flag from the last populate call.
     */
    @Override
    public final boolean canAccept() {
        return dropEnabled;
    }

    /**
     * Clears the local image and text, then asks the grid manager to rebuild the cell at this
     * tile's inherited slot coordinates.
     */
    @Override
    public final void refresh() {
        thumbnail.setImage(null);
        titleText.setText("");
        GridManager.getInstance().refreshCell(slotX, slotY);
    }
}
