package app.upgrades;

import app.core.tagedit.TileView;
import app.core.model3.ActionContext;
import app.core.model3.ButtonModel;
import app.ui.theme.Theme;
import app.upgrades.products.ProductRegistry;

import javafx.geometry.Insets;
import javafx.scene.layout.HBox;
import javafx.scene.layout.VBox;
import javafx.stage.Stage;

import org.json.JSONObject;

/**
 * A button/page theme ("GU" on pages and buttons): id (>100), name, layer type (101 border rules,
 * 201 backdrop, 501 cell style), its drawing rule, the per-button data string and the upgrade that
 * unlocks it. Read from a theme file by LayerFactory. A page theme is one of the preset Themes
 * (default, disabled and on-hold button looks), with its place in Theme.presets plus one as id.
 */
public final class ThemeLayer {

    private final int id;
    private final String name;
    private final int type;
    private final ThemeRule rule;
    private final int upgradeId;
    private String data = "";
    private Theme theme;

    public ThemeLayer(int id, String name, int type, ThemeRule rule, int upgradeId) {
        this.id = id;
        this.name = name;
        this.type = type;
        this.rule = rule;
        this.upgradeId = upgradeId;
    }

    /** The page theme of a preset (unlocked by the Pro upgrade, 1). */
    public ThemeLayer(int id, Theme theme) {
        this(id, theme.getName(), 0, null, 1);
        this.theme = theme;
    }

    /** Keys: id, name, type, upgrade, rule {type, values{...}}. */
    public static ThemeLayer fromJson(JSONObject o) {
        JSONObject r = o.optJSONObject("rule");
        ThemeRule rule = r == null ? null : new ThemeRule(r.optInt("type", 1), r.optJSONObject("values") == null ? new JSONObject() : r.getJSONObject("values"));
        return new ThemeLayer(o.getInt("id"), o.optString("name", ""), o.optInt("type", 101), rule, o.optInt("upgrade", 802));
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public int getType() {
        return type;
    }

    public ThemeRule getRule() {
        return rule;
    }

    /** The button's own theme data (GUdata). */
    public void setData(String data) {
        this.data = data == null ? "" : data;
    }

    public String getData() {
        return data;
    }

    /** Drops the per-button data before the layer is shown as a preview. */
    public void reset() {
        data = "";
    }

    /** The upgrade prompt of this theme. */
    public UpgradeInfo getUpgradeInfo() {
        return ProductRegistry.get(upgradeId);
    }

    /**
     * Draws a preview of the theme into target: one row of count sample tiles styled by this
     * layer.
     */
    public void render(VBox target, int count, Stage owner) {
        target.getChildren().clear();
        HBox row = new HBox(8);
        row.setPadding(new Insets(8));
        for (int i = 0; i < Math.max(1, count); i++) {
            TileView tile = new TileView();
            tile.setPrefSize(80, 80);
            if (theme != null) {
                // a preset shows its default, disabled and on-hold looks in turn
                tile.applyTheme(i % 3 == 0 ? theme.getDefaultButton() : i % 3 == 1 ? theme.getDisabledButton() : theme.getOnHoldButton(), 80, 80);
            } else {
                ButtonModel sample = new ButtonModel();
                sample.setGuId(id);
                sample.setGuData(data);
                tile.populate(sample, 80, 80, false, 1.0f);
            }
            row.getChildren().add(tile);
        }
        target.getChildren().add(row);
    }

    /**
     * Saves the theme's name with the page and gives its buttons (those not blank) the default look
     * of a preset.
     */
    public void applyTo(ActionContext page) {
        page.setThemeName(name);
        for (int c = 0; theme != null && c < page.getColumnCount(); c++) {
            for (int r = 0; r < page.getRowCount(); r++) {
                ButtonModel b = page.getButton(c, r);
                if (!b.isBlank2()) {
                    theme.getDefaultButton().applyTo(b);
                }
            }
        }
    }
}
