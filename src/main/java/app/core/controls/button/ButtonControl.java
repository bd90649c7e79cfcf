package app.core.controls.button;

import app.core.action.ActionList;
import app.core.action.BaseAction;
import app.core.controls.base.ControlBase;
import app.core.dialogs.AlertDialogs;
import app.core.model3.ButtonModel;
import app.frames.Messages;
import app.frames.TouchObjectFrame;

import java.util.ArrayList;

import javafx.scene.Node;
import javafx.scene.control.Tab;
import javafx.scene.control.TabPane;

/**
 * The plain button in the button editor: its press actions (main list) and its events (secondary
 * list), one tab each. While the events tab is open the editor is "editing" it: picked actions go
 * there. pause/resume stop and restart taking the look edits into the preview.
 */
public final class ButtonControl extends ControlBase {

    public static final String DISPLAY_NAME = Messages.getString("TouchObjectFrame.control_button");

    private final TabPane tabs = new TabPane();
    private final Tab actionsTab = new Tab(Messages.getString("TouchObjectFrame.tab_on_pressed"));
    private final Tab eventsTab = new Tab(Messages.getString("TouchObjectFrame.tab_on_event"));
    private ActionList mainList;
    private ActionList secondaryList;
    private boolean paused = false;
    private String controlName = null;
    private ArrayList<AlertDialogs> controlDialogs = new ArrayList<>();

    public ButtonControl(TouchObjectFrame frame) {
        super(frame, 0);
        actionsTab.setClosable(false);
        eventsTab.setClosable(false);
        tabs.getTabs().addAll(actionsTab, eventsTab);
        mainList = new ActionList(new ArrayList<>());
        secondaryList = new ActionList(new ArrayList<>());
        actionsTab.setContent(mainList);
        eventsTab.setContent(secondaryList);
    }

    @Override
    protected void loadActions(ButtonModel profile) {
        mainList.release();
        secondaryList.release();
        mainList = new ActionList(profile.getActions());
        secondaryList = new ActionList(profile.getEvents());
        actionsTab.setContent(mainList);
        eventsTab.setContent(secondaryList);
    }

    @Override
    protected void applyActions(ButtonModel profile) {
        mainList.save();
        secondaryList.save();
    }

    @Override
    public Node getCenterNode() {
        return tabs;
    }

    public Node getNode() {
        return tabs;
    }

    /** True while the events tab is open. */
    public boolean isEditing() {
        return tabs.getSelectionModel().getSelectedItem() == eventsTab;
    }

    /** An action picked while editing the events. */
    public void handleAction(BaseAction action) {
        secondaryList.dispatch(action, -1);
    }

    public ActionList getMainActionList() {
        return mainList;
    }

    public ActionList getSecondaryActionList() {
        return secondaryList;
    }

    @Override
    public ActionList getMainList() {
        return mainList;
    }

    @Override
    public ActionList getSecondaryList() {
        return secondaryList;
    }

    public void pause() {
        paused = true;
    }

    public void resume() {
        paused = false;
        if (profile != null) {
            showIcon(chosenImage != null ? chosenImage : profile.getImageName());
        }
    }

    public boolean isPaused() {
        return paused;
    }

    /** Name and dialogs of the control data a caller attached to this button. */
    public void setControlData(String name, ArrayList<AlertDialogs> dialogs) {
        this.controlName = name;
        this.controlDialogs = dialogs == null ? new ArrayList<>() : dialogs;
    }

    public String getControlName() {
        return controlName;
    }

    public ArrayList<AlertDialogs> getControlDialogs() {
        return controlDialogs;
    }
}
