/*
 * An event condition that matches RecordingChangedTrigger options against the studio-mode state
 * chosen in property "kO". In that property, 1 means "when studio mode is on" and 2 means "when it
 * is off". The constructor sets up the attributes and the default of 1. buildPane shows a label
 * and a combo whose selection writes its id straight back to "kO".
 */
package app.obs.event;

import app.core.action.BaseAction;
import app.core.connection.DeviceConnection;
import app.core.model.Option;
import app.core.model3.ActionContext;
import app.core.model3.OptionItem;
import app.core.model3.StringStore;
import app.core.text.OptionRow;
import app.frames.Messages;
import app.plugins.obs.triggers.RecordingChangedTrigger;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import javafx.scene.layout.Pane;

public class ObsStudioModeChangeEvent  extends BaseAction{

    
    /**
     * The same string serves as the "kActionType" attribute and as the return value of getType.
     */
    public static String eventType = "OBS_STUDIO_MODE_CHANGE_EVENT";
    
    public static final HashSet<Integer> IS_ALLOWED_IN = new HashSet<>();
    static {
        IS_ALLOWED_IN.add(0);
        IS_ALLOWED_IN.add(1);
        IS_ALLOWED_IN.add(3);
    }
    
    public ObsStudioModeChangeEvent(){
        super();
        putAttribute("kActionType", eventType);
        putAttribute("kName", "When OBS Studio mode changed Event");
        
        putAttribute("kMN", Messages.getMessage("OBS.MenuItem_when_studio_mode_changed"));
        putAttribute("kCI", 6);
        
        putAttribute("kColorIndex", 0);
        
        putAttribute("kIsEvent", true);
        putAttribute("kIsEdit", false);
        putAttribute("kIsOnHoldReady", false);
        
        putAttribute("link_ref", "obs-when-studio-mode-changes");
        
        // The default of 1 matches the "on" entry in buildPane, so a new event fires when studio
        // mode turns on.
        putProperty("kO", 1);
        
    }
    
    @Override
    public void execute(StringStore stringStore) {
        
    }

    @Override
    public String getType() {
        return eventType;
    }
    
    @Override
    public int calculate(Option option, ActionContext actionResult, int modifiers, int fireCount, StringStore resolver, DeviceConnection connection){
        
        if(option instanceof RecordingChangedTrigger obsEvent){
                
                // The property is cast to int, so it must hold an Integer. For example, with kO =
                // 2 and a trigger not in studio mode, the result is 1.
                int temp = (int) getProperty("kO");
                if(temp == 1 && obsEvent.isStudioMode()){
                    return 1;
                }
                else if(temp == 2 && !obsEvent.isStudioMode()){
                    return 1;
                }
                
            }
        
        // Any other trigger type, a state that does not match, or a "kO" value other than 1 or 2
        // gives 2.
        return 2;
    }

    @Override
    public Pane buildPane(int width, int marginTop, int marginBottom, int radiusTopLeft, int radiusBottomLeft) {
        ArrayList<OptionItem> items = new ArrayList<>();
        items.add(new OptionItem(1, Messages.getMessage("General_on")));
        items.add(new OptionItem(2, Messages.getMessage("General_off")));
        
        OptionRow mainPanel = new OptionRow(this);
        mainPanel.addLabelWithRadius(1, Messages.getMessage("OnObsStudioModeChangedEvent.prefix") );
        
        // The combo starts on the item whose id equals "kO", and each new selection stores that
        // item's id back into "kO".
        mainPanel.addComboBox(3, OptionItem.findById( (int) getProperty("kO"), items), items, (selected) -> setProperty("kO", ((OptionItem) selected).getItemId()));
        
        
        
        return mainPanel;
    }

    
    
    
    
    
}
