package app.core.controls.base;

import app.core.action.ActionCategoryPanel;
import app.core.action.ActionList;
import app.core.model3.ButtonModel;
import app.core.text.AppPaths;
import app.events2.ColorUtil;
import app.frames.Messages;
import app.frames.TouchObjectFrame;
import app.touch.editor.TouchObjectEditor;

import com.google.common.io.Files;

import java.io.File;
import java.io.IOException;
import java.util.Date;

import javafx.geometry.Insets;
import javafx.scene.Node;
import javafx.scene.control.Button;
import javafx.scene.control.CheckBox;
import javafx.scene.control.ColorPicker;
import javafx.scene.control.Label;
import javafx.scene.control.TextArea;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;
import javafx.scene.layout.Pane;
import javafx.scene.layout.VBox;
import javafx.stage.FileChooser;

/**
 * One kind of control in the button editor (button or slider). It gives the editor's left pane
 * (the action palette of its category), the centre (its action lists) and the right side (the
 * look: title, colours, icon). loadProfile fills it from the working copy of the button;
 * applyChanges writes the edits back into that copy.
 */
public abstract class ControlBase {

    /** Action palette category of the left pane (0 actions, 6 slider connectors). */
    private final int category;
    protected final TouchObjectFrame frame;
    protected ButtonModel profile;
    protected double offsetX;
    protected double offsetY;

    protected final TextArea title = new TextArea();
    protected final ColorPicker textColor = new ColorPicker();
    protected final ColorPicker backgroundColor = new ColorPicker();
    protected final ColorPicker backgroundEndColor = new ColorPicker();
    protected final CheckBox iconStretched = new CheckBox(Messages.getString("TouchObjectFrame.Checkbox_label_stretch_icon"));
    protected final CheckBox roundedCorners = new CheckBox(Messages.getString("TouchObjectFrame.Checkbox_label_rounded_corner"));
    protected final ImageView icon = new ImageView();
    /** The icon picked in this session (already copied into the icons folder), or null. */
    protected String chosenImage = null;
    /** The icon row with "Change image" and "Edit icon..." (the icon editor behind its upgrade check); edits the copy's adjustments. */
    private final VBox iconRow = new VBox();
    private TouchObjectEditor iconEditor = null;
    private VBox rightNode;

    protected ControlBase(TouchObjectFrame frame, int category) {
        this.frame = frame;
        this.category = category;
        title.setPrefRowCount(3);
        icon.setFitWidth(96);
        icon.setFitHeight(96);
        icon.setPreserveRatio(true);
    }

    /** The palette category this control's left pane is built for. */
    public int getPosition() {
        return category;
    }

    public int getCategoryPosition() {
        return category;
    }

    /** Width of the left pane. */
    public int getWidth() {
        return 250;
    }

    /** The left pane: the action palette; picked actions come back through TouchObjectFrame.dispatchAction. */
    public Pane buildPane(int category) {
        return new ActionCategoryPanel(category, frame, null);
    }

    public abstract Node getCenterNode();

    /** The look of the button; built once. */
    public Node getRightNode() {
        if (rightNode == null) {
            rightNode = new VBox(8);
            rightNode.setPadding(new Insets(16));
            rightNode.setPrefWidth(280);
            Button chooseIcon = new Button(Messages.getString("TouchObjectFrame.MenuItem_from_file"));
            chooseIcon.setOnAction(e -> {
                FileChooser chooser = new FileChooser();
                chooser.setTitle(Messages.getString("TouchObjectFrame.open_file_image_title"));
                chooser.getExtensionFilters().add(new FileChooser.ExtensionFilter(
                        Messages.getString("TouchObjectFrame.open_file_image_title"), "*.jpg", "*.png", "*.gif"));
                File f = chooser.showOpenDialog(frame);
                if (f != null) {
                    frame.onFileChosen(f);
                }
            });
            Button removeIcon = new Button(Messages.getString("TouchObjectFrame.remove_icon"));
            removeIcon.setOnAction(e -> {
                chosenImage = "";
                icon.setImage(null);
            });
            rightNode.getChildren().addAll(label("TouchObjectFrame.label_title"), title,
                    label("TouchObjectFrame.label_text_color"), textColor,
                    label("TouchObjectFrame.label_background_color"), backgroundColor, backgroundEndColor,
                    roundedCorners, label("TouchObjectFrame.label_icon"), icon, chooseIcon, removeIcon, iconRow, iconStretched);
            addLookControls(rightNode);
        }
        return rightNode;
    }

    /** Extra look controls of a control kind (slider colours). */
    protected void addLookControls(VBox box) {
    }

    protected static Label label(String key) {
        Label l = new Label(Messages.getString(key));
        l.getStyleClass().add("whiteLabel");
        return l;
    }

    /** Fills the control from the working copy of the button. */
    public void loadProfile(ButtonModel profile, double offsetX, double offsetY) {
        this.profile = profile;
        this.offsetX = offsetX;
        this.offsetY = offsetY;
        chosenImage = null;
        title.setText(profile.getTitle());
        textColor.setValue(ColorUtil.toFxColor(profile.getTextColor()));
        backgroundColor.setValue(ColorUtil.toFxColor(profile.getBackgroundColor()));
        backgroundEndColor.setValue(ColorUtil.toFxColor(profile.getBackgroundEndColor()));
        iconStretched.setSelected(profile.isIconStretched());
        roundedCorners.setSelected(profile.isRoundedCorners());
        showIcon(profile.getImageName());
        iconEditor = new TouchObjectEditor(profile.getImageName(), profile.getIaEntries());
        iconEditor.setKind(2);
        javafx.scene.layout.HBox row = iconEditor.createRow("", "", "#4682d4", frame);
        row.getChildren().remove(0); // its 200 px label column; the pane has its own "icon" label
        iconRow.getChildren().setAll(row);
        loadActions(profile);
    }

    protected abstract void loadActions(ButtonModel profile);

    protected void showIcon(String imageName) {
        File f = new File(AppPaths.getIconFolder() + File.separator + imageName);
        icon.setImage(imageName == null || imageName.isEmpty() || !f.isFile() ? null : new Image(f.toURI().toString(), 96, 96, true, true));
    }

    /** Writes the edits into the working copy. */
    public void applyChanges() {
        if (profile == null) {
            return;
        }
        profile.setTitle(title.getText());
        profile.setTextColor(ColorUtil.toAwtColor(textColor.getValue()));
        // a chosen background colour shows: the button is no longer transparent
        if (!ColorUtil.toAwtColor(backgroundColor.getValue()).equals(profile.getBackgroundColor())
                || !ColorUtil.toAwtColor(backgroundEndColor.getValue()).equals(profile.getBackgroundEndColor())) {
            profile.setBackgroundTransparent(false);
        }
        profile.setBackgroundColor(ColorUtil.toAwtColor(backgroundColor.getValue()));
        profile.setBackgroundEndColor(ColorUtil.toAwtColor(backgroundEndColor.getValue()));
        profile.setIconStretched(iconStretched.isSelected());
        profile.setRoundedCorners(roundedCorners.isSelected());
        if (chosenImage != null) {
            profile.setImageName(chosenImage);
        } else if (iconEditor != null && !profile.getImageName().equals(iconEditor.getValue())) {
            profile.setImageName((String) iconEditor.getValue());
        }
        // the adjusted copy "ia_<icon>" is rebuilt from the original icon, or removed with the last adjustment
        new File(AppPaths.getIconFolder() + File.separator + "ia_" + profile.getImageName()).delete();
        if (!profile.getIaEntries().isEmpty() && new File(profile.getImagePath()).isFile()) {
            profile.renderIcon(frame::sendImageToMobile); // sent once ia_<icon> is written
        }
        applyActions(profile);
    }

    protected abstract void applyActions(ButtonModel profile);

    /** A picked icon file: copied into the icons folder under a new name and shown. */
    public void onFileChosen(File file) {
        String ext = Files.getFileExtension(file.getName()).toLowerCase();
        String name = new Date().getTime() + "." + (ext.isEmpty() ? "png" : ext);
        try {
            Files.copy(file, new File(AppPaths.getIconFolder() + File.separator + name));
        } catch (IOException e) {
            return;
        }
        chosenImage = name;
        showIcon(name);
        if (iconEditor != null) {
            iconEditor.setValue(name); // "Edit icon..." edits the picked icon
        }
    }

    /** The list whose state is stored when the editor closes (events of a button, connectors of a slider). */
    public abstract ActionList getSecondaryList();

    /** The list new actions go to, or null. */
    public abstract ActionList getMainList();

    /** Redraws the lists (colour scheme changed, left pane rebuilt). */
    public void refresh() {
        if (getMainList() != null) {
            getMainList().redraw();
        }
    }

    public void cleanup() {
        if (getMainList() != null) {
            getMainList().release();
        }
        if (getSecondaryList() != null) {
            getSecondaryList().release();
        }
    }
}
