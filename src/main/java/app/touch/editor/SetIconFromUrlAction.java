/*
 * Downloads an image from a configured URL, saves it as a PNG in the app's image directory,
 * shrinks it when needed, and sends it Base64-encoded as a permanent button icon. The URL lives in
 * property kF, edited through the text field from buildPane and resolved for variables on each
 * run. Button position, page title and page path come from setters and are only read when the
 * message is built.
 */
package app.touch.editor;

import app.core.connection.UpdateBatch;
import app.core.connection.DeviceConnection;
import app.core.log.Logger;
import app.core.model3.Position;
import app.core.model3.StringStore;
import app.core.text.AppPaths;
import app.core.text.OptionRow;
import app.core.action.BaseAction;
import app.events2.FileUtil;
import app.events2.ImageUtil;
import app.events2.VariableResolver;
import app.events2.WindowUtil;
import app.frames.Messages;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.util.Date;
import java.util.HashSet;
import java.util.Random;

import javafx.scene.image.Image;
import javafx.scene.layout.Pane;

import net.coobird.thumbnailator.Thumbnails;

import org.json.JSONObject;

/**
 * Loads an image from a URL, scales it down to at most 128x128
 * and sends it as the permanent icon of a button.
 */
public class SetIconFromUrlAction extends BaseAction {

    /**
     * Stored as the kActionType attribute in the constructor.
     */
    public static String actionType ="SET_ICON_FROM_URL_ACTION";
    public static final HashSet<Integer> IS_ALLOWED_IN = new HashSet<>();
    static{
        IS_ALLOWED_IN.add(0);
        IS_ALLOWED_IN.add(1);
        IS_ALLOWED_IN.add(4);
    }

    private Position buttonPosition;
    private String pageTitle;
    private String pagePath;


    public SetIconFromUrlAction(){
        this.buttonPosition = Position.UNSET;
        this.pageTitle = "";
        this.pagePath ="";
        putAttribute("kActionType", actionType);
        putAttribute("kName", "Set Icon from Url");
        putAttribute("kMN", Messages.get("TouchObjectFrame.MenuItem_set_icon_from_url"));
        putAttribute("kCI", 13);
        putAttribute("kColorIndex", 17);
        putAttribute("kIsEvent", false);
        putAttribute("kIsEdit", false);
        putAttribute("kIsOnHoldReady", false);
        putAttribute("link_ref", "url_to_icon");
        putProperty("kF", "");
    }

    @Override
    public String getLabel() {
        // Resolved with null variables, so the label shows the URL without any one run's values.
        return "[Set Icon from URL] "+
                VariableResolver.resolve((String)getProperty("kF"), null);
    }


    @Override
    public void execute(StringStore vars) {
        // Resolved with this run's variables, so kF may be a template that yields a different URL
        // each time.
        String url = VariableResolver.resolve((String)getProperty("kF"), vars);
        if(url==null||url.isEmpty()){
            Logger.getInstance().logError("Visuals", "Cannot set icon from url when no url has been set, skipping action");
            return;
        }
        // Without background loading this Image loads synchronously, so isError is meaningful on
        // the next line.
        Image image = new Image(url);
        if(image.isError()){
            Logger.getInstance().logError("Visuals", "Cannot load an image from the set url, skipping action");
            return;
        }
        Random rand = new Random();
        // Millisecond time plus a random number from 0 to 999999 gives a name like
        // <millis>_<random>.png, which makes clashes unlikely.
        String fileName = (new Date().getTime())+"_"+rand.nextInt(1000000)+".png";
        String path = AppPaths.getImageDirectory()+File.separator+fileName;
        File img = new File(path);

        // Saved at full size first because Thumbnails reads from the file on disk.
        ImageUtil.saveImage(image, img, "png");

        // Shrinks only when a side exceeds 128; Thumbnails keeps the aspect ratio, so 512x256
        // becomes 128x64, written over the same file.
        if(image.getWidth()>128||image.getHeight()>128){
            try {
                Thumbnails.of(img)
                        .size(128, 128)
                        .imageType(BufferedImage.TYPE_INT_ARGB) // keeps the alpha channel
                        .toFile(img);
            }catch(IOException e){
                // On failure the stack trace is printed and the unscaled file is sent instead.
                e.printStackTrace();
            }
        }

        String data = FileUtil.toBase64(img);

        // The file is only needed for encoding, so it is removed once the Base64 text exists;
        // fileName still travels as imagename.
        img.delete();

        JSONObject payload = new JSONObject();
        payload.put("type", "updateButtonIconPermanent");
        payload.put("btnX", buttonPosition.column);
        payload.put("btnY", buttonPosition.row);
        payload.put("btnIcon64", data);
        payload.put("pageTitle", pageTitle);
        payload.put("imagename", fileName);
        UpdateBatch batch = new UpdateBatch(null);
        batch.setTarget(pagePath);
        batch.queue(payload);
        batch.start();

    }

    @Override
    public Pane buildPane(int width, int marginTop, int marginBottom, int radiusTopLeft, int radiusBottomLeft) {
        // The row is built once and reused, so later calls return the same pane and ignore new
        // margin and radius arguments.
        if(childPane!=null)return childPane;
        childPane = new OptionRow(this);
        childPane.addLabelWithRadius(1, Messages.get("SetIconWithUrlAction.prefix"));
        // Each edit stores the new text in kF, which execute and getLabel read.
        childPane.addTextField(3, (String)getProperty("kF"),
                (new_)->{
            setProperty("kF", (String)new_);
                });
        return childPane;
    }

    public void setButtonPosition(Position pos) {
        this.buttonPosition = pos;
    }
    public void setPageTitle(String title, DeviceConnection con) {
        // The title is resolved against the given connection when it is set, not when execute
        // runs.
        this.pageTitle = WindowUtil.resolve(title, con);
    }

    public void setPagePath(String path){
        this.pagePath = path;
    }
}
