/*
 * Mutes, unmutes or toggles one Windows audio source by posting a WindowsSourceMuteRequest on
 * EventBus2. Four properties hold the settings: kS is the chosen source name, kSi its id, kSt the
 * state (0 toggle, 1 mute, 2 unmute) and kSrcT the source type (0 output, 1 input). buildPane
 * builds three combo boxes that write these properties. refreshSources reloads the list from
 * WindowsAudioController, fills the third combo on the JavaFX thread and restores the saved name.
 * The shared sources field decides which id a chosen name maps to.
 */
package app.action.audio.model;

import app.core.audio.WindowsAudioController;
import app.core.audio.events.WindowsSourceMuteRequest;
import app.core.device.AudioSource;
import app.core.model3.StringStore;
import app.core.text.OptionRow;
import app.core.text.ValueChangeListener;
import app.core.action.BaseAction;
import app.events2.EventBus2;
import app.frames.Messages;

import java.util.ArrayList;
import java.util.HashSet;

import javafx.application.Platform;
import javafx.collections.FXCollections;
import javafx.scene.control.ComboBox;
import javafx.scene.layout.Pane;

public class WindowsAudioSourceMuteAction extends BaseAction {

    public static String actionType = "OBS_WINDOWS_SOURCE_MUTE_ACTION";

    public static final HashSet<Integer> IS_ALLOWED_IN = new HashSet<Integer>();

    static {
        IS_ALLOWED_IN.add(0);
        IS_ALLOWED_IN.add(1);
        IS_ALLOWED_IN.add(5);
        IS_ALLOWED_IN.add(4);
    }

    /**
     * Holds the list from the last refreshSources call. The source listener searches it to turn a
     * name into an id, so ids always come from the type loaded last.
     */
    ArrayList<AudioSource> sources = new ArrayList<AudioSource>();
    /**
     * Replaced in buildPane by the combo that OptionRow creates; the runLater task fills whichever
     * instance the field holds when it runs.
     */
    ComboBox<Object> sourceCombo = new ComboBox<Object>();

    public WindowsAudioSourceMuteAction() {
        putAttribute("kActionType", actionType);
        putAttribute("kName", "Windows Audio Source Mute");
        putAttribute("kMN", Messages.getMessage("Action.media_toggle_mute_windows_audio_source"));
        putAttribute("kCI", 4);
        putAttribute("kColorIndex", 11);
        putAttribute("kIsEvent", false);
        putAttribute("kIsEdit", false);

        putAttribute("link_ref", "media_toggle_mute_state_windows_audio_source");


        // Defaults: no source name or id, state 0 (toggle) and type 0 (output).
        putProperty("kS", "");
        putProperty("kSi", "");
        putProperty("kSt", 0);
        putProperty("kSrcT", 0);

    }

    @Override
    public final void execute(StringStore actionsIndex) {

        // Only the id kSi is sent, not the name. kSrcT and kSt are cast to Integer, so they must
        // hold integers when execute runs.
        WindowsSourceMuteRequest action = new WindowsSourceMuteRequest((String) getProperty("kSi"), (Integer) getProperty("kSrcT"), (Integer) getProperty("kSt"));

        EventBus2.getInstance().post(action);

    }

    /**
     * Empty overrides replace BaseAction's versions, so neither attach nor detach reaches the
     * superclass.
     */
    @Override
    public final void onAttach() {
    }

    @Override
    public final void onDetach() {
    }

    @Override
    public final Pane buildPane(final int width, final int marginTop, final int marginBottom, final int radiusTopLeft, final int radiusBottomLeft) {
        ArrayList<String> states = new ArrayList<String>();
        states.add(Messages.getMessage("AddObsToggleVolumeMuteFrame.option_toggle_mute_state"));
        states.add(Messages.getMessage("General.mute"));
        states.add(Messages.getMessage("General.unmute"));

        ArrayList<String> sourceTypes = new ArrayList<String>();
        sourceTypes.add(Messages.getMessage("WindowsAudio.source_type_output"));
        sourceTypes.add(Messages.getMessage("WindowsAudio.source_type_input"));

        OptionRow childPane = new OptionRow(this);

        //state: 0 toggle, 1 mute, 2 unmute
        int state = (int) getProperty("kSt");
        // A stored 1 shows the mute text and 2 the unmute text; 0 or any other value shows toggle.
        // The listener compares case-insensitively with the same messages, and text matching
        // neither mute nor unmute stores 0.
        childPane.addComboBox(1, (state == 1 ? Messages.getMessage("General.mute") : (state == 2) ? Messages.getMessage("General.unmute") : Messages.getMessage("AddObsToggleVolumeMuteFrame.option_toggle_mute_state") ), states, (ValueChangeListener<String>) (String value) -> {
            int index = 0;

            if(value.equalsIgnoreCase(Messages.getMessage("General.mute"))) {
                index = 1;
            } else if(value.equalsIgnoreCase(Messages.getMessage("General.unmute"))) {
                index = 2;
            }

            setProperty("kSt", index);
        });

        //sources
        childPane.addLabelStyled(2, Messages.getMessage("ToggleMuteWindowsAudioSource.source_prefix"), true);

        //source type: 0 output, 1 input
        childPane.addComboBox(2, (int) getProperty("kSrcT") == 1 ? Messages.getMessage("WindowsAudio.source_type_input") : Messages.getMessage("WindowsAudio.source_type_output"), sourceTypes, (ValueChangeListener<String>) (String value) -> {
            // Stores 1 only for the input label and 0 otherwise. It then reloads the list for the
            // new type and clears the shown source, because a name from the old type may not exist
            // in the new one.
            setProperty("kSrcT", value.equalsIgnoreCase(Messages.getMessage("WindowsAudio.source_type_input"))?1:0);

            //search sources
            refreshSources();

            //reset the combobox
            sourceCombo.setValue("");
        });


        sourceCombo = childPane.addComboBox(3, getProperty("kS"), new ArrayList<>(), (ValueChangeListener<String>) (String value) -> {
            // A null selection leaves kS and kSi unchanged.
            if(value == null) {
                return;
            }
            //set the selected value
            setProperty("kS", value);

            //get the source id
            final String val = value;
            String id = "";
            //get the id string
            for (AudioSource as : sources) {
                // The first case-insensitive match wins, and kSi becomes "" when nothing matches.
                // Example: with a loaded source named "Speakers" whose id is "a7", choosing
                // "Speakers" stores kS "Speakers" and kSi "a7".
                if (as.getName().equalsIgnoreCase(val)) {
                    id = as.getId();

                    break;
                }
            }

            //set the source id
            setProperty("kSi",  id);
        });


        // Called last so that sourceCombo already points at the new combo when the deferred fill
        // runs.
        refreshSources();


        return childPane;
    }

    private void refreshSources() {
        // The list is fetched on the calling thread; only the combo updates are deferred to the
        // JavaFX thread.
        if (((int) getProperty("kSrcT")) == 1) {
            sources = WindowsAudioController.getInstance().getInputSources();
        } else {
            sources = WindowsAudioController.getInstance().getOutputSources();
        }

        Platform.runLater(() -> {
            //clear the sources
            sourceCombo.getItems().clear();

            ArrayList<Object> sglist = new ArrayList<Object>();
            // Only names go into the combo, so ids are found again later through the sources list.
            for (AudioSource as : sources) {
                sglist.add(as.getName());
            }

            //set new sources
            sourceCombo.setItems(FXCollections.observableArrayList(sglist));

            String value = (String) getProperty("kS");

            // Nothing is restored when no name is saved or the new type has no sources; the combo
            // then stays empty.
            if(value == null || value.isBlank() || sourceCombo.getItems() == null || sourceCombo.getItems().isEmpty()) {
                return;
            }

            //set back the old value
            sourceCombo.setValue(value);

        });
    }
}
