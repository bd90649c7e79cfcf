package app.upgrades;

import app.core.text.AppPaths;
import app.events2.ImageLoader;
import app.frames.Messages;
import app.ui.theme.Theme;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;

import javafx.geometry.Insets;
import javafx.scene.control.Label;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Pane;
import javafx.scene.layout.VBox;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Builds the pieces of the upgrade views: the pro header image, dividers and the eight feature
 * rows of the pro dialog, and the theme layers (one *.json file per theme in the "themes" folder
 * of the data directory, see ThemeLayer.fromJson).
 */
public final class LayerFactory {

    private LayerFactory() {
    }

    public static Image getHeaderImage() {
        return ImageLoader.getInstance().getImage("ic_pro_header.png", 64, 64);
    }

    public static Pane createDivider() {
        Pane divider = new Pane();
        divider.setPrefHeight(1);
        divider.setMinHeight(1);
        divider.setMaxHeight(1);
        divider.setStyle("-fx-background-color: #444444;");
        return divider;
    }

    /** A feature row: icon, title and description (keys Upgrades.feature_<n>_title/_description). */
    private static Pane createFeatureItem(int n) {
        HBox row = new HBox(12);
        row.setPadding(new Insets(8, 20, 8, 20));
        row.getStyleClass().add("featureItem");
        ImageView icon = new ImageView(ImageLoader.getInstance().getImage("ic_pro_feature_" + n + ".png", 32, 32));
        VBox text = new VBox(4);
        Label title = new Label(Messages.getString("Upgrades.feature_" + n + "_title"));
        title.getStyleClass().add("featureTitle");
        Label body = new Label(Messages.getString("Upgrades.feature_" + n + "_description"));
        body.getStyleClass().add("featureDescription");
        body.setWrapText(true);
        body.setMaxWidth(360);
        text.getChildren().addAll(title, body);
        row.getChildren().addAll(icon, text);
        return row;
    }

    /** Unlimited pages. */
    public static Pane createFeatureItem1() {
        return createFeatureItem(1);
    }

    /** Any grid size. */
    public static Pane createFeatureItem2() {
        return createFeatureItem(2);
    }

    /** Page backgrounds. */
    public static Pane createFeatureItem3() {
        return createFeatureItem(3);
    }

    /** Themes. */
    public static Pane createFeatureItem4() {
        return createFeatureItem(4);
    }

    /** Plugins. */
    public static Pane createFeatureItem5() {
        return createFeatureItem(5);
    }

    /** Icon editor. */
    public static Pane createFeatureItem6() {
        return createFeatureItem(6);
    }

    /** Several devices at once. */
    public static Pane createFeatureItem7() {
        return createFeatureItem(7);
    }

    /** Everything to come. */
    public static Pane createFeatureItem8() {
        return createFeatureItem(8);
    }

    public static File getThemesDirectory() {
        return new File(AppPaths.getSubDirectory("themes"));
    }

    /** The preset themes (Theme.presets) and every theme in the themes folder, sorted by name. */
    public static ArrayList<ThemeLayer> getThemes() {
        ArrayList<ThemeLayer> themes = new ArrayList<>();
        for (int i = 0; i < Theme.presets.size(); i++) {
            themes.add(new ThemeLayer(i + 1, Theme.presets.get(i)));
        }
        File[] files = getThemesDirectory().listFiles((d, n) -> n.toLowerCase().endsWith(".json"));
        if (files != null) {
            for (File f : files) {
                try {
                    themes.add(ThemeLayer.fromJson(new JSONObject(new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8))));
                } catch (IOException | JSONException e) {
                    // a broken theme file is left out
                }
            }
        }
        themes.sort((a, b) -> a.getName().compareToIgnoreCase(b.getName()));
        return themes;
    }

    public static ArrayList<String> getThemeNames() {
        ArrayList<String> names = new ArrayList<>();
        for (ThemeLayer t : getThemes()) {
            names.add(t.getName());
        }
        return names;
    }

    /** The theme with this name, or null (no theme). */
    public static ThemeLayer create(String name) {
        if (name == null || name.isEmpty()) {
            return null;
        }
        for (ThemeLayer t : getThemes()) {
            if (t.getName().equalsIgnoreCase(name)) {
                return t;
            }
        }
        return null;
    }

    /** The theme with this id, or null. */
    public static ThemeLayer create(int id) {
        for (ThemeLayer t : getThemes()) {
            if (t.getId() == id) {
                return t;
            }
        }
        return null;
    }
}
