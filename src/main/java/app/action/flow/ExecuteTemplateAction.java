package app.action.flow;

import app.core.text.PasteHost;
import app.core.action.ActionNodeBuilder;
import app.core.action.BaseAction;
import app.core.pages.ClipboardManager;
import app.core.connection.DeviceConnection;
import app.core.connection.LicenseManager;
import app.core.log.Logger;
import app.core.model3.Position;
import app.core.model3.StringStore;
import app.core.tagedit.DropdownField;
import app.core.theme.ColorScheme;
import app.core.tree.view.FlowSelectorWindow;
import app.events2.ColorUtil;
import app.events2.WindowUtil;
import app.flows.ActionVisitor;
import app.flows.FlowManager;
import app.frames.Messages;
import app.mainwindow.MainStage;

import java.awt.Color;
import java.util.HashSet;

import javafx.application.Platform;
import javafx.geometry.Insets;
import javafx.scene.Node;
import javafx.scene.control.ComboBox;
import javafx.scene.control.Hyperlink;
import javafx.scene.control.Label;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Pane;
import javafx.scene.layout.StackPane;

import org.json.JSONObject;

/**
 * Represents an action that references and executes another flow (template).
 * <p>
 * When triggered (typically by a Button), this action looks up the target flow by ID
 * and executes it.
 */
public class ExecuteTemplateAction extends BaseAction {

    /**
     * Codes of the containers this action may be placed in. The numbers are used as they stand and
     * are only ever added here, so the set is fixed after class load.
     */
    public final static HashSet<Integer> IS_ALLOWED_IN = new HashSet<>();

    static {
        IS_ALLOWED_IN.add(0);
        IS_ALLOWED_IN.add(1);
        IS_ALLOWED_IN.add(5);
        IS_ALLOWED_IN.add(4);
    }

    /**
     * The ID of the flow being executed.
     */
    private int flowId = -1;

    private ComboBox<ActionVisitor> flowPicker;

    private DropdownField flowEditor = null;

    /**
     * Constructs an {@code ExecuteTemplateAction} with the link reference "execute_flow".
     */
    public ExecuteTemplateAction() {
        // Every instance carries the "execute_flow" link reference from construction, before any
        // JSON is applied.
        putAttribute("link_ref", "execute_flow");
    }

    @Override
    public void dispose() {
        // The picker may never have been created, so cleanup only runs when it exists. Clearing
        // items and the cell factory drops references before the field is nulled.
        if (flowPicker != null) {
            flowPicker.getItems().clear();
            flowPicker.setCellFactory(null);
            flowPicker = null;
        }

        super.dispose();
    }

    /**
     * Executes the referenced flow.
     * <p>
     * <strong>Note:</strong> A flow should not be triggered directly.
     * This method logs an error and then calls {@link #runFlow(Position, boolean, StringStore, DeviceConnection)}
     * without a position or source connection.
     *
     * @param info The input data.
     */
    @Override
    public void execute(StringStore info) {
        // This is logged on every direct call. The flow still runs afterwards, but with no
        // position, no mouse flag and no source connection.
        Logger.getInstance().logError("Action Flow", "A flow should not be triggered directly. Button specific functionality may not function properly.");

        // Redirect to runFlow with null/default values if executed directly
        runFlow(null, false, info, null);
    }

    /**
     * Orchestrates the actual execution of the referenced flow.
     *
     * @param position    The position passed on to the flow run, may be null.
     * @param isMouse     Whether the execution was triggered by a mouse event.
     * @param stringStore The context data store.
     * @param source      The connection whose current page is used, or null to use the selected device.
     */
    public void runFlow(Position position, boolean isMouse, StringStore stringStore, DeviceConnection source) {

        // The selected device id is the default page. A non-null source overrides it with that
        // connection's current page.
        String currentPage = LicenseManager.getInstance().getSelectedDeviceId();

        if (source != null) {
            currentPage = source.getCurrentPage();
        }

        // The resolved form and the raw page are both handed to the host, so neither may be
        // dropped.
        String resolved = ClipboardManager.getInstance().resolve(currentPage);

        // Find the flow object that corresponds to the flowId
        ActionVisitor flowVisitor = FlowManager.getInstance().getFlowById(flowId);

        // flowId may be -1 (never set) or point to a deleted flow. That case is only logged and
        // nothing runs.
        if (flowVisitor != null) {
            // Instantiate a PasteHost to execute the flow
            PasteHost host = new PasteHost(flowVisitor.getSteps(), position, isMouse, resolved, stringStore, source, currentPage);
            host.run();
        } else {
            // Handle case where flow ID points to a non-existent flow
            Logger.getInstance().logError("Actions", "Cannot run template flow with id " + flowId + " as it does not exist.");
        }
    }

    @Override
    public String toJsonString() {
        return toJsonObject().toString();
    }

    @Override
    public JSONObject toJsonObject() {
        JSONObject json = new JSONObject();
        json.put("KEY_TYPE", "EXECUTE_TEMPLATE_ACTION");

        json.put("kIEn", isEnabled());
        // The flow is stored by id only, so renaming a flow keeps the reference intact.
        json.put("kFI", flowId);

        return json;
    }

    @Override
    public void fromJson(String json) {
        JSONObject obj = new JSONObject(json);

        // A missing "kFI" leaves the current flowId unchanged, which is -1 on a fresh instance.
        if (obj.has("kFI")) {
            flowId = obj.getInt("kFI");
        }

        if (obj.has("kIEn")) {
            // Inside the has() check, optBoolean's default true applies only when the stored value
            // cannot be read as a boolean.
            setEnabled(obj.optBoolean("kIEn", true));
        }
    }

    @Override
    public String getLegacyName() {
        return "Executing flow: " + getRawName();
    }

    public int getFlowId() {
        return flowId;
    }

    public void setFlowId(int flowId) {
        this.flowId = flowId;
    }

    @Override
    public String getDisplayName() {
        return "Execute Template";
    }

    @Override
    public String getRawName() {
        // Resolve the name from the ID dynamically
        ActionVisitor flow = FlowManager.getInstance().getFlowById(flowId);

        // The name is looked up on every call, so it follows renames. A dangling id yields
        // placeholder text instead of null.
        if (flow == null) {
            return "Flow with id " + flowId + " (does not exist anymore)";
        }

        return flow.getName();
    }

    @Override
    public Color getThemeColor() {
        return ColorScheme.ColorPalette.getLight(0);
    }

    @Override
    public Color getAccentColor() {
        return ColorScheme.ColorPalette.getDark(0);
    }

    @Override
    public boolean isEdit() {
        return false;
    }

    @Override
    public Node buildNode() {
        return new ActionNodeBuilder(this)
                .withHeader()
                .withBody()
                .build();
    }

    @Override
    public Pane createPane(Hyperlink link) {
        // This runs even when the cached container is returned below.
        resetPosition(0);
        String color = ColorUtil.toHex(ColorScheme.ColorPalette.getLight(0));
        String darkColor = ColorUtil.toHex(ColorScheme.ColorPalette.getDark(0));

        // The pane is built once per instance. Later calls return the same container and do not
        // refresh the editor text for a changed flowId.
        if (container != null) {
            return container;
        }

        container = new HBox(0);
        Label label = new Label(Messages.get("ExecuteTemplateAction.prefix"));
        label.setStyle("-fx-background-color: " + color + ";-fx-background-radius: 0" + " 0 0 " + "0" + "; -fx-pref-height: 36px;-fx-padding: 0 0 0 20;-fx-text-fill: #ffffff;");
        container.getChildren().add(label);

        StackPane paddingBox = new StackPane();
        paddingBox.setStyle("-fx-background-color: " + color + ";"
                + "\t-fx-pref-height: 36px;"
                + "-fx-padding: 0 10 0 10;-fx-background-radius: 0 10 10 0;"
                + "-fx-text-fill: #ffffff;");


        ActionVisitor ast = FlowManager.getInstance().getFlowById(flowId);

        this.flowEditor = new DropdownField((DropdownField e) -> {
            FlowSelectorWindow pp;

            String bgCol = ColorUtil.toHex(ColorScheme.ColorPalette.getLight(0));
            String fontCol = ColorUtil.toHex(ColorScheme.ColorPalette.getDark(0));

            // Picking a flow updates both the stored id and the visible text, so the two stay in
            // sync.
            pp = new FlowSelectorWindow(400, 400, bgCol, fontCol, true, (flowNode) -> {
                String flowName = flowNode.getFlowObject().getName();
                int flowId = flowNode.getFlowObject().getId();
                setFlowId(flowId);
                flowEditor.setText(flowName);
            });

            WindowUtil.attachTo(pp, flowEditor);
            pp.initOwner(MainStage.instance);
            pp.show();
        });

        flowEditor.setColors(darkColor, color);

        // For an unknown id the dropdown is left without text instead of showing a placeholder.
        if (ast != null) {
            flowEditor.setText(ast.getName());
        }

        // Deferred so the width is measured after the text is set and the field is attached to the
        // scene.
        Platform.runLater(() -> this.flowEditor.updateWidth());

        paddingBox.getChildren().add(flowEditor);

        container.getChildren().add(paddingBox);

        HBox.setMargin(label, new Insets(0, 0, 0, 0));
        HBox.setMargin(paddingBox, new Insets(0, 0, 0, 0));
        return container;
    }

}
