/*
 * Holds a target source name under property kS and URL text under kT, and pushes that URL to the
 * named source when run. The constructor sets the action's display attributes and starts both
 * properties empty. buildPane edits the two properties: a combo lists browser-type source names
 * and writes kS, and a text field writes kT. execute reads both properties, resolves variables in
 * the URL against the given model, then sets it on the named source.
 */
package app.obs.action;

import app.core.text.OptionRow;
import app.core.action.BaseAction;
import app.core.model3.StringStore;
import app.frames.Messages;
import app.obs.ObsConnection;
import app.events2.VariableResolver;
import app.events2.WindowUtil;

import java.util.HashSet;

import javafx.scene.control.ComboBox;
import javafx.scene.layout.Pane;

public class ObsSetSourceUrlAction
  extends BaseAction {
    /**
     * Integer codes filled once by the static block at the end of the class with 0, 1, 4 and 5.
     */
    public static final HashSet<Integer> IS_ALLOWED_IN;
    private ComboBox<String> urlCombo;

    public ObsSetSourceUrlAction() {
        this.putAttribute("kActionType", "OBS_SET_SOURCE_URL");
        this.putAttribute("kName", Messages.get("ObsAction.title_set_source_url"));
        this.putAttribute("kMN", Messages.get("ObsAction.title_set_source_url"));
        this.putAttribute("kCI", 6);
        this.putAttribute("kColorIndex", 9);
        this.putAttribute("kIsEvent", false);
        this.putAttribute("kIsEdit", false);
        this.putAttribute("kIsOnHoldReady", false);
        this.putAttribute("orderNr", 25);
        this.putAttribute("link_ref", "obs-set-source-browser-url");
        // kS and kT start as empty strings, so the String casts in execute and buildPane get text
        // on a new action until the pane's callbacks change them.
        this.putProperty("kS", "");
        this.putProperty("kT", "");
    }

    @Override
    public final void execute(StringStore model) {
        String newUrl = (String)this.getProperty("kT");
        // Variables are resolved against the model on every run, so kT keeps its unresolved text
        // and each execution can produce a different URL.
        newUrl = VariableResolver.resolve(newUrl, model);
        String sourceName = (String)this.getProperty("kS");
        ObsConnection.getInstance().getSource(sourceName).setUrl(newUrl);
    }

    @Override
    public final Pane buildPane(int width, int marginTop, int marginBottom, int radiusTopLeft, int radiusBottomLeft) {
        this.childPane = new OptionRow(this);
        this.childPane.addLabelWithRadius(1, Messages.get("ObsSetSourceBrowserUrlAction.source_prefix"));
        this.urlCombo = this.childPane.addComboBox(2, (String)this.getProperty("kS"), ObsConnection.getInstance().getSourceNamesByType("browser"), value -> this.setProperty("kS", (String)value));
        // When no browser sources are listed and no source was chosen before, the combo shows the
        // not-connected message as its value without adding it as an item.
        if (this.urlCombo.getItems().size() <= 0 && WindowUtil.isBlank((String)this.getProperty("kS"))) {
            this.urlCombo.setValue(Messages.get("Obs.error_option_dropdown_listboxes_not_connected"));
        }
        this.childPane.addLabelWithRadius(2, Messages.get("ObsSetSourceBrowserUrlAction.source_prefix.text_prefix"));
        this.childPane.addTextField(3, (String)this.getProperty("kT"), value -> this.setProperty("kT", value));
        return this.childPane;
    }

    static {
        IS_ALLOWED_IN = new HashSet<>();
        ObsSetSourceUrlAction.IS_ALLOWED_IN.add(0);
        ObsSetSourceUrlAction.IS_ALLOWED_IN.add(1);
        ObsSetSourceUrlAction.IS_ALLOWED_IN.add(5);
        ObsSetSourceUrlAction.IS_ALLOWED_IN.add(4);
    }
}
