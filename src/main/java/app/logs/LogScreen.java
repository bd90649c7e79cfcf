package app.logs;

import app.core.log.Logger;
import app.core.theme.ThemeManager;
import app.core.utilities.Pref;
import app.frames.Messages;
import app.logs.events.LogRefreshEvent;
import app.mainwindow.BasePanel;
import app.events2.EventBus2;
import app.events2.Notification;
import app.events2.SystemUtils;

import com.google.common.eventbus.Subscribe;

import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;
import java.util.regex.Pattern;

import javafx.application.Platform;
import javafx.geometry.Insets;
import javafx.scene.control.Button;
import javafx.scene.control.Control;
import javafx.scene.control.TextArea;
import javafx.scene.control.TextField;
import javafx.scene.control.Tooltip;
import javafx.scene.layout.BorderPane;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Priority;
import javafx.scene.layout.VBox;
import javafx.util.Duration;

/**
 * Log viewer panel. Full reloads run on daemon threads and replace the text area, while live lines
 * from appendLine are filtered here and batched into the text area on the FX thread.
 */
public final class LogScreen extends BasePanel {


    TextArea logArea;
    private Button regexButton;
    private TextField filterField;

    /**
     * Shared with the loader tasks, which read it from their own threads. Empty means every line
     * passes in both modes.
     */
    String filterText = "";
    boolean regexEnabled = false;

    //buffering


    private String pendingText = "";
    /**
     * Earliest time the next flush may be scheduled. Starting at "now" means the first appended
     * line schedules a flush, 500 ms later.
     */
    private long lastFlushTime = System.currentTimeMillis();

    /**
     * Constructs a new {@code LogScreen} panel for displaying log entries
     * with filtering support (normal and regex modes).
     * <p>
     * The panel consists of:
     * <ul>
     *   <li>A large {@link TextArea} for log content</li>
     *   <li>A filter panel on the right side</li>
     *   <li>A "Clear Log" button on the left</li>
     * </ul>
     * Styling is adjusted according to the current theme, and regex mode can be toggled.
     */


    public LogScreen() {
        // Registered so LogRefreshEvent reaches onRefreshLogMsg. dispose unregisters it, otherwise
        // the bus would keep this panel alive.
        EventBus2.getInstance().register(this);
        getStyleClass().add("generalTabBackground");
        setStyle(ThemeManager.getInstance().getPanelStyle());


        logArea = new TextArea();


        if (SystemUtils.isWindows()) {
            logArea.setStyle("-fx-text-fill: #eeeeee;"
                    + "-fx-font-family: Consolas;");

        } else {

            logArea.setStyle("-fx-text-fill: #eeeeee;"
                    + "-fx-font-family: Monospaced;");
        }


        getChildren().add(logArea);
        VBox.setVgrow(logArea, Priority.ALWAYS);

        logArea.setText("Loading the log file... Please wait...");

        VBox.setMargin(logArea, new Insets(26, 20, 0, 20));

        BorderPane bottompanel = new BorderPane();
        getChildren().add(bottompanel);
        VBox.setMargin(bottompanel, new Insets(8, 20, 8, 20));

        HBox bottomPanelLeft = new HBox();
        bottompanel.setLeft(bottomPanelLeft);

        // Button to clear the log file
        Button btnClearLog = new Button(Messages.getString("Logs.button_label_clear_log"));
        btnClearLog.setOnAction(event -> {
            Logger.getInstance().clearLogFile();
            EventBus2.getInstance().post(new LogRefreshEvent());
        });
        bottomPanelLeft.getChildren().add(btnClearLog);


        HBox bottomPanelRight = new HBox();
        bottompanel.setRight(bottomPanelRight);


        // Creates the filter panel with a toggle to enable/disable regex
        // and a text field to filter the displayed logs.

        regexButton = new Button("(.*)");

        Notification.setControlSize((Control) regexButton, 36, 28);
        // Toggling the mode clears the filter, because a plain-text filter may not be a valid
        // pattern. The empty filter is then reloaded so the full log shows again.
        regexButton.setOnAction(event -> {
            filterText = "";
            // Setting the field fires its text listener, which also calls startLoad. Each toggle
            // therefore starts two loads.
            filterField.setText("");
            regexEnabled = !regexEnabled;
            Pref.getInstance().setLogRegexEnabled(regexEnabled);
            updateRegexStyle();
            startLoad(filterText);
        });

        Tooltip tooltip = new Tooltip(Messages.getString("LogScreen.tooltip.toggle_regex"));
        tooltip.setShowDelay(Duration.millis(1));
        tooltip.setStyle("-fx-font-size: 12px;");
        regexButton.setTooltip(tooltip);


        // Restored after the button exists so updateRegexStyle can style it. The field is still
        // null here, so its prompt is only set by that deferred runnable.
        regexEnabled = Pref.getInstance().isLogRegexEnabled();
        updateRegexStyle();

        bottomPanelRight.getChildren().add(regexButton);


        HBox.setMargin(regexButton, new Insets(0, 6, 0, 0));

        filterField = new TextField();
        Notification.setControlSize(filterField, 170, 28);
        filterField.setPromptText(Messages.getString("Logs.filter_label") + "...");

        filterField.setStyle("-fx-text-fill: #ffffff;"
                + "-fx-background-color: #313131; "
                + " -fx-background-repeat: no-repeat; "
                + " -fx-background-position: 5 5;"
                + "-fx-background-radius: 10;"
                + "-fx-padding: 0 10 0 10;"
                + "-fx-prompt-text-fill: derive(-fx-control-inner-background, -10%);");

        bottompanel.getChildren().add(filterField);
        // Every keystroke starts a separate background load. Loads are not cancelled, so the one
        // whose runLater lands last decides the text shown.
        filterField.textProperty().addListener((obs, oldV, newV) -> startLoad(newV));
        bottomPanelRight.getChildren().add(filterField);

        // Deferred so the first load starts after construction has finished.
        Platform.runLater(LogScreen.this::reloadLog);
    }

    /**
     * Updates the visual state of the regex button and filter field depending on whether
     * regex mode is enabled or disabled.
     */
    private void updateRegexStyle() {
        // Wrapped in runLater so it can be called from any thread. The null checks cover calls
        // made before the controls exist.
        Platform.runLater(() -> {
            if (regexEnabled) {
                if (null != regexButton)
                    regexButton.setStyle("-fx-background-color: #5a5a5a;-fx-background-radius: 10;-fx-text-fill: #ffffff; ");
                if (null != filterField) {
                    filterField.setPromptText(Messages.getString("Logs.filter_label") + " (Regex)..." );
                }

            } else {
                if (null != regexButton)
                    regexButton.setStyle("-fx-background-color: #313131;-fx-background-radius: 10;-fx-text-fill: #ffffff; ");
                if (null != filterField) {
                    filterField.setPromptText(Messages.getString("Logs.filter_label") + "...");
                }
            }
        });
    }

    /**
     * Sets filterText before the task starts so the task reads the new filter.
     */
    private void startLoad(String text) {
        filterText = text;

        LoadFilteredTask worker = new LoadFilteredTask(this);

        Thread t = new Thread(worker);
        t.setDaemon(true);
        t.start();
    }

    @Override
    public final void dispose() {
        EventBus2.getInstance().unregister(this);
        logArea.clear();
        // After this, the null check in appendLine's flush skips appends. The tasks dereference
        // logArea without a check.
        logArea = null;
        getChildren().clear();
        super.dispose();
    }

    @Override
    public final void onShow() {
        // Do nothing
    }

    @Subscribe
    public final void onRefreshLogMsg(LogRefreshEvent lrf) {
        reloadLog();
    }

    private void reloadLog() {

        System.err.println("init log");

        ReloadTask worker = new ReloadTask(this);
        Thread t = new Thread(worker);
        t.setDaemon(true);
        t.start();
    }

    /**
     * Appends an incoming log message: applies the current filter and
     * buffers the text so the UI is updated at most every 500 ms.
     *
     * @param msg The incoming log message as a String
     */
    public final void appendLine(String msg) {

        // In regex mode an invalid pattern lets the line through instead of dropping it, the same
        // as the file loader does.
        if (regexEnabled) {
            try {
                if (filterText.isBlank() || matchesRegex(msg, filterText)) {
                    pendingText += msg;
                }
            } catch (Exception ex) {
                pendingText += msg;
            }
        } else {
            if (msg.toLowerCase().contains(filterText.toLowerCase())) {
                pendingText += msg;
            }
        }

        // Check whether the buffer should be flushed
        if (lastFlushTime < System.currentTimeMillis()) {

            //Add 500 ms to current timestamp
            lastFlushTime = System.currentTimeMillis() + 500;
            // pendingText is read and cleared on the FX thread but added to on the caller's
            // thread, so the two are not synchronized. The flush runs when the 500 ms are up, so
            // it also shows the lines that arrive before then.
            CompletableFuture.delayedExecutor(500, TimeUnit.MILLISECONDS).execute(() -> Platform.runLater(()->{
                if (null != logArea) {
                    logArea.appendText(pendingText);
                    pendingText = "";
                }
            }));
        }

    }


    /**
     * The pattern is compiled on every call, so a bad pattern throws PatternSyntaxException to the
     * caller. A match anywhere in the line counts.
     */
    static boolean matchesRegex(String line, String regex) {
        return Pattern.compile(regex)
                .matcher(line)
                .find();   // true, if partial match (like in PHP preg_match)
    }


}
