/*
 * Models a tweet action that carries a text and an optional image path, saves and restores them as
 * JSON, and draws itself as a rounded card. toJsonObject and fromJson use the same two keys, so a
 * saved action restores its fields. getRawName feeds getLegacyName with a shortened form of the
 * text. buildPane stacks a title strip, an optional text row, an optional image row and a closing
 * strip in a VBox, sizing the text row from the text's line count and fitting the image into the
 * file row.
 */
package app.tweet;

import app.core.action.ActionNodeBuilder;
import app.core.action.BaseAction;
import app.core.model3.StringStore;
import app.core.theme.ColorScheme.ColorPalette;
import app.events2.ColorUtil;
import app.frames.Messages;

import java.awt.Color;
import java.io.File;
import java.util.HashSet;

import javafx.geometry.Insets;
import javafx.scene.Node;
import javafx.scene.control.Label;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Pane;
import javafx.scene.layout.VBox;

import org.json.JSONObject;

public final class TwitterTweetAction extends BaseAction 
{
    /**
     * Filled once in the static block below with the four values 0, 1, 4 and 5.
     */
    public static final HashSet<Integer> IS_ALLOWED_IN = new HashSet<Integer>();
    
    static {

        IS_ALLOWED_IN.add(0);
        IS_ALLOWED_IN.add(1);
        IS_ALLOWED_IN.add(5);
        IS_ALLOWED_IN.add(4);
    }
    
    private String text;
    private String filePath;
    
    @Override
    public final void execute(final StringStore variableStore)
    {
    }
    
    public final void setText(final String text)
    {
        this.text = text;
    }
    
    public final String getText()
    {
        return this.text;
    }
    
    /**
     * Goes through toJsonObject, so the string and the object forms always carry the same fields.
     */
    @Override
    public final String toJsonString()
    {
        final JSONObject body = this.toJsonObject();
        return body.toString();
    }
    
    /**
     * With org.json, putting a null value removes the key, so a null text or file path is left out
     * of the object rather than stored as null.
     */
    @Override
    public final JSONObject toJsonObject()
    {
        final JSONObject actionJson = new JSONObject();
        actionJson.put("KEY_TYPE", "KEY_TWITTER_TWEET");
        
        actionJson.put("KEY_TEXT_TO_TWEET", this.text);
        
        actionJson.put("KEY_FILE_TO_TWEET", this.filePath);
        
        return actionJson;
    }
    
    /**
     * Only keys present in the data overwrite a field; a missing key, such as one dropped on save
     * for a null value, leaves the current value as it was. getString throws if a value is not a
     * string.
     */
    @Override
    public final void fromJson(final String jsonData) {
        final JSONObject actionObject = new JSONObject(jsonData);
        if (actionObject.has("KEY_TEXT_TO_TWEET")) {
            this.text = actionObject.getString("KEY_TEXT_TO_TWEET");
        }
        if (actionObject.has("KEY_FILE_TO_TWEET")) {
            this.filePath = actionObject.getString("KEY_FILE_TO_TWEET");
        }
    }
    
    /**
     * A text "Hello" gives "[Twitter Tweet] Hello".
     */
    @Override
    public final String getLegacyName()
    {
        return "[" + this.getDisplayName() + "] " + this.getRawName();
    }
    
    @Override
    public final String getDisplayName()
    {
        return "Twitter Tweet";
    }
    
    @Override
    public final String getRawName()
    {
        if (this.text == null) {
            return "";
        }
        
        // Texts of 35 characters or more are cut and marked with "..."
        String suffix = "...";
        // A 40-character text keeps its first 35 characters plus "...", 38 in all; a text of
        // exactly 35 characters is kept whole but still gets "..."; a 12-character text is
        // returned as is.
        int theMaxSize = 35;
        if (this.text.length() < 35) {
            suffix = "";
            theMaxSize = this.text.length();
        }
        return String.valueOf(this.text.substring(0, theMaxSize)) + suffix;
    }
    
    /**
     * Uses the same index 8 as getAccentColor, so the card's two shades come from one palette
     * entry.
     */
    @Override
    public final Color getThemeColor()
    {
        return ColorPalette.themeColor(8);
    }
    
    @Override
    public final Color getAccentColor()
    {
        return ColorPalette.accentColor(8);
    }
    
    public final String getFilePath() {
        return this.filePath;
    }
    
    public final void setFilePath(final String file) {
        this.filePath = file;
    }
    
    @Override
    public final boolean isEdit() {
        return true;
    }
    
    /**
     * Delegates to ActionNodeBuilder, adding the header before the body.
     */
    @Override
    public final Node buildNode() {
        final ActionNodeBuilder builder = new ActionNodeBuilder(this);
        return builder.addHeader().addBody().build();
    }
    
    /**
     * Every row is 400px wide, so the strips line up: the title and closing strips are 400px, and
     * each middle row is a 200px label, a 180px value and a 20px end cap.
     */
    @Override
    public final Pane buildPane(final int width, final int marginTop, final int marginBottom, final int radiusTopLeftBottomRight, final int radiusTopRightBottomLeft) {
        final String themeColorHex = ColorUtil.toHex(this.getThemeColor());
        final String accentColorHex = ColorUtil.toHex(this.getAccentColor());
        final HBox hbox = new HBox(0.0);
        final VBox vbox = new VBox();
        hbox.getChildren().add((Node)vbox);
        Label titleLabel = new Label(Messages.getString("TwitterTweetAction.changes_prefix"));
        // The top-left and top-right corners are rounded by radiusTopLeftBottomRight and
        // radiusTopRightBottomLeft, and the bottom label rounds the bottom corners the same way.
        // Together they give the whole card its rounded shape.
        titleLabel.setStyle("-fx-background-color: " + themeColorHex + ";-fx-background-radius: " + radiusTopLeftBottomRight + " " + radiusTopRightBottomLeft + " 0 0;\t-fx-pref-height: 36px;-fx-padding: 0 0 0 20;-fx-pref-width: " + 400 + "px;-fx-text-fill: #ffffff;-fx-font-weight: bold;-fx-font-size: 13px;");
        vbox.getChildren().add((Node)titleLabel);
        final String text = this.text;
        // 18px of height per line of text
        final int fontSize = 18;
        // Splitting on CRLF, CR or LF counts lines, so "a\nb\nc" gives 3 and a 54px row.
        // String.split drops trailing empty parts, so "a\n" counts as 1.
        final int length = text == null ? 0 : text.split("\r\n|\r|\n").length;
        final int lineHeight = fontSize * length;
        // An empty text would still count as one line, so the row is skipped outright for null or
        // empty text.
        if (this.text != null && !this.text.isEmpty()) {
            final HBox hboxText = new HBox();
            Label sayLabel = new Label(Messages.getString("TwitterTweetAction.title_will_be"));
            sayLabel.setStyle("-fx-background-color: " + themeColorHex + ";\t-fx-pref-height: " + lineHeight + "px;-fx-padding: 0 20 0 20;-fx-pref-width: " + 200 + "px;-fx-text-fill: #ffffff;-fx-font-size: 13px;");
            hboxText.getChildren().add((Node)sayLabel);
            final Label msgLabel = new Label(text);
            msgLabel.setStyle("-fx-background-color: " + accentColorHex + ";\t-fx-pref-height: " + lineHeight + "px;-fx-pref-width: " + 180 + "px;-fx-text-fill: #ffffff;-fx-font-size: 13px;");
            hboxText.getChildren().add((Node)msgLabel);
            final Label endLabel = new Label("");
            endLabel.setStyle("-fx-background-color: " + themeColorHex + ";\t-fx-pref-height: " + lineHeight + "px;-fx-pref-width: " + 20 + "px;");
            hboxText.getChildren().add((Node)endLabel);
            vbox.getChildren().add((Node)hboxText);
        }
        if (this.filePath != null && !this.filePath.isEmpty()) {
            final HBox hboxFile = new HBox();
            // A 10px top margin separates this row from the text row above it.
            VBox.setMargin((Node)hboxFile, (Insets)new Insets(10.0, 0.0, 0.0, 0.0));
            final Label sayLabel2 = new Label(Messages.getString("TwitterTweetAction.attached_image"));
            sayLabel2.setStyle("-fx-background-color: " + themeColorHex + ";\t-fx-pref-height: 72px;-fx-padding: 0 20 0 20;-fx-pref-width: " + 200 + "px;-fx-text-fill: #ffffff;-fx-font-size: 13px;");
            hboxFile.getChildren().add((Node)sayLabel2);
            final HBox msgBg = new HBox();
            msgBg.setStyle("-fx-background-color: " + accentColorHex + "; -fx-pref-height: 72px;-fx-padding: 0 20 0 20;-fx-pref-width: " + 180 + "px;-fx-text-fill: #ffffff;");
            msgBg.setUserData(254);
            hboxFile.getChildren().add((Node)msgBg);
            final ImageView selImgLabel = new ImageView();
            final File fileImage = new File(this.filePath);
            // Scaled with smoothing to fit within 400 by 64 pixels while keeping its ratio, so it
            // sits inside the 72px row; the path is turned into a file URI because Image takes a
            // URL string.
            final Image testImage = new Image(fileImage.toURI().toString(), 400.0, 64.0, true, true);
            selImgLabel.setImage(testImage);
            selImgLabel.setPreserveRatio(true);
            msgBg.getChildren().add((Node)selImgLabel);
            final Label endLabel2 = new Label("");
            endLabel2.setStyle("-fx-background-color: " + themeColorHex + ";\t-fx-pref-height: 72px;-fx-pref-width: " + 20 + "px;");
            hboxFile.getChildren().add((Node)endLabel2);
            vbox.getChildren().add((Node)hboxFile);
        }
        // Added last, so it closes the card at the bottom. With a two-line text and an image, the
        // preferred heights add up to 36 + 36 + 10 + 72 + 16 = 170px.
        final Label endLabel3 = new Label("");
        endLabel3.setStyle("-fx-background-color: " + themeColorHex + ";-fx-background-radius: 0 0 " + radiusTopLeftBottomRight + " " + radiusTopRightBottomLeft + ";  -fx-pref-height: 16px;-fx-padding: 0 0 0 20;-fx-pref-width: " + 400 + "px;-fx-text-fill: #ffffff;-fx-font-weight: bold;");
        vbox.getChildren().add((Node)endLabel3);
        // marginTop shifts the whole card down inside the outer box.
        HBox.setMargin((Node)vbox, (Insets)new Insets((double)marginTop, 0.0, 0.0, 0.0));
        // The outer HBox is returned so that the top margin set on the inner VBox takes effect
        // inside it.
        return hbox;
    }
}
