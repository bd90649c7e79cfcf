/*
 * Sends update messages that reset chosen parts of one button to the values stored for its page.
 * The checkbox row from buildPane writes a comma-separated list of option numbers into property
 * kF. execute reads that list, finds the page by pageId through ClipboardManager and the button at
 * buttonPosition, then queues one message per restored setting into a single batch. setPageId and
 * setButtonPosition must be called before execute, since both start unset.
 */
package app.touch.editor;

import app.core.pages.ClipboardManager;
import app.core.connection.UpdateBatch;
import app.core.log.Logger;
import app.core.model3.ActionContext;
import app.core.model3.ButtonModel;
import app.core.model3.OptionItem;
import app.core.model3.Position;
import app.core.model3.StringStore;
import app.core.text.OptionRow;
import app.core.action.BaseAction;
import app.frames.Messages;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import javafx.scene.layout.Pane;

import org.json.JSONObject;

/**
 * Restores the selected parts of a button's original visuals
 * (icon, text, background) from the stored page information.
 */

public class RestoreOriginalVisualsAction extends BaseAction {

    /**
     * Fixed set of three integer codes, filled once in the static block below.
     */
    public static final HashSet<Integer> IS_ALLOWED_IN = new HashSet<>();
    static{
        IS_ALLOWED_IN.add(0);
        IS_ALLOWED_IN.add(1);
        IS_ALLOWED_IN.add(4);
    }

    private Position buttonPosition;
    private String pageId;

    public RestoreOriginalVisualsAction(){
        this.buttonPosition = Position.UNSET;
        this.pageId ="";
        putAttribute("kActionType", "VISUALS_RESTORE_ORIGINAL");
        putAttribute("kName", "Restore Button Visuals");
        putAttribute("kMN", Messages.get("Action.visuals_restore_original_button_settings"));
        putAttribute("kCI", 13);
        putAttribute("kColorIndex", 17);
        putAttribute("kIsEvent", false);
        putAttribute("kIsEdit", false);
        putAttribute("kISC", false);
        putAttribute("link_ref", "");
        putAttribute("orderNr", 8);
        // kF holds the selected option numbers as comma-separated text, e.g. "0,2"; empty means
        // nothing is selected and execute sends nothing.
        putProperty("kF", "");

    }

    /**
     * Common header of every message: type, button column and row, and the page title from the
     * looked-up context rather than from pageId.
     */
    private JSONObject buildUpdate(String type, ActionContext context){
        JSONObject payload = new JSONObject();
        payload.put("type", type);
        payload.put("btnX", buttonPosition.column);
        payload.put("btnY", buttonPosition.row);
        payload.put("pageTitle", context.getPageTitle());
        return payload;
    }

    @Override
    public void execute(StringStore vars) {


        //final options CSV as given by checkbox, can be null/empty

        //[0]=icon
        //[1]=text
        //[2]=background

        UpdateBatch batch = new UpdateBatch(null);
        // The batch is addressed by pageId, the same id used to look up the page below.
        batch.setTarget(pageId);

        JSONObject payload;

        String options =(String)getProperty("kF");
        // Commas are stripped before the blank test, so "," or ",," counts as no selection; each
        // failed check here and below logs and returns before the batch starts.
        if(options==null||options.isBlank()|| options.replace(",","").isBlank()){
            Logger.getInstance().logError("Visuals",
                    "Cannot restore the button to its original settings as no settings are selected.");
            return;
        }
        ActionContext context = ClipboardManager.getInstance().getPage(pageId);
        if(context==null){
            Logger.getInstance().logError("Visuals",
                    "Cannot restore the button to its original settings as no Page information is present.");
            return;
        }
        ButtonModel button = context.getButton(buttonPosition);
        if(button==null){
            Logger.getInstance().logError("Visuals",
                    "Cannot restore the button to its original settings as no Button information is present.");
            return;
        }

        // contains is a substring test, so order in kF does not matter: "2,0" restores icon and
        // background but not text.
        if(options.contains("0")){
            payload = buildUpdate("updateButtonIcon", context);
            // A null or whitespace-only image name is sent as a single space instead of being left
            // out of the message.
            if (button.getImageName() != null && !button.getImageName().trim().isEmpty()) {
                payload.put("btnIcon", button.getImageName());
            }else{
                payload.put("btnIcon", " ");
            }
            batch.queue(payload);

            // The stretch flag is restored together with the icon.
            payload = buildUpdate("updateButtonBgStretched",context);
            payload.put("btnBgStretched", button.isIconStretched());
            batch.queue(payload);

        }
        if(options.contains("1")){
            //text options
            payload = buildUpdate("updateButtonTitle", context);
            payload.put("btnTitle", button.getTitle());
            batch.queue(payload);

            payload = buildUpdate("updateButtonFont", context);
            payload.put("btnFont", button.getFontName());
            batch.queue(payload);

            payload = buildUpdate("updateButtonTextPosition", context);
            payload.put("btnTextPosition", button.getTextPosition());
            batch.queue(payload);

            payload = buildUpdate("updateTextColor", context);
            // Colors travel as packed ARGB ints from getRGB.
            payload.put("btnTextColor", button.getTextColor().getRGB());
            batch.queue(payload);

            payload = buildUpdate("updateButtonTextAlignment", context);
            payload.put("btnTextAlignment", button.getTextAlignment());
            batch.queue(payload);

            payload = buildUpdate("updateButtonTextSize", context);
            payload.put("btnTextSize", button.getTextSize());
            batch.queue(payload);

            payload = buildUpdate("updateButtonTextOffset", context);
            payload.put("btnTextOffset", button.getTextOffset());
            batch.queue(payload);

            payload = buildUpdate("updateButtonHorizontalTextOffset", context);
            payload.put("btnTextHorizontalOffset", button.getHorizontalTextOffset());
            batch.queue(payload);

            payload = buildUpdate("updateTextShadow",context);
            payload.put("useTextShadow", button.isTextShadow());
            batch.queue(payload);
        }
        if(options.contains("2")){
            //colors
            payload = buildUpdate("updateButtonBackground", context);
            // Both gradient ends, transparency and direction go in one message; the corner style
            // follows in a second.
            payload.put("btnBgStart", button.getBackgroundColor().getRGB());
            payload.put("btnBgEnd", button.getBackgroundEndColor().getRGB());
            payload.put("btnTransparency", button.isBackgroundTransparent());
            payload.put("btnBgDir", button.getDirection());
            batch.queue(payload);

            payload = buildUpdate("updateButtonCorners",context);
            payload.put("btnHasRoundedCorners", button.isRoundedCorners());
            batch.queue(payload);

        }
        // Reached only when all checks pass; the early returns leave the batch unsent.
        batch.start();


    }


    public void setPageId(String id){
        this.pageId =id;
    }

    public void setButtonPosition(Position pos){
        this.buttonPosition = pos;

    }


    @Override
    public Pane buildPane(int width, int marginTop, int marginBottom, int radiusTopLeft, int radiusBottomLeft) {
        OptionRow option = new OptionRow(this);

        option.addLabelStyled(1, Messages.get("RestoreOrignalVisualsAction.prefix"), false);
        ArrayList<OptionItem> choices = new ArrayList<>();
        // The ids 0, 1 and 2 here are the digits execute looks for in kF.
        choices.add(new OptionItem(0, Messages.get("RestoreOrignalVisualsAction.option.icon")));
        choices.add(new OptionItem(1, Messages.get("RestoreOrignalVisualsAction.option.text")));
        choices.add(new OptionItem(2, Messages.get("RestoreOrignalVisualsAction.option.background")));

        // The checkboxes start from the saved kF text and write the new selection back into kF on
        // each change.
        option.addCheckBoxes(choices, (String)getProperty("kF"),
                (given)->setProperty("kF", given));
        return option;
    }
}
