/*
 * Holds a notice's title, body and documentation link, which fromJson reads from a JSON object,
 * along with a count of opens and the help window stage that shows it. The counter changes only
 * through the increment, decrement and reset methods. closeStage hides any stored window and then
 * forgets it.
 */
package app.core.model3;

import app.core.tagedit.HelpWindow;

import javafx.stage.Stage;

import org.json.JSONObject;

public class Notice {
    private String title = "";
    private String body = "";
    private String docUrl = "";
    private Stage stage = null;
    private int openCount = 0;

    public final String getTitle() {
        return title;
    }

    public final void setTitle(String title) {
        this.title = title;
    }

    public final String getBody() {
        return body;
    }

    public final void setBody(String body) {
        this.body = body;
    }

    public final String getDocUrl() {
        return docUrl;
    }

    public final void setDocUrl(String docUrl) {
        this.docUrl = docUrl;
    }

    public static Notice fromJson(JSONObject jo) {
        Notice noticeService = new Notice();
        noticeService.title = jo.optString("title", "");
        noticeService.body = jo.optString("body", "");
        // optString without a default also gives an empty string when docUrl is missing, so all
        // three fields behave alike.
        noticeService.docUrl = jo.optString("docUrl");

        return noticeService;
    }

    public final void incrementOpenCount() {
        this.openCount++;
    }

    public final int getOpenCount() {
        return this.openCount;
    }

    /**
     * No lower bound is kept; calling this at zero gives -1 until resetOpenCount sets it back to
     * 0.
     */
    public final void decrementOpenCount() {
        this.openCount--;
    }

    public final void closeStage() {
        if(this.stage != null) {
            this.stage.hide();
        }
        this.stage = null;
    }

    public final void setStage(HelpWindow helpWindow) {
        this.stage = helpWindow;
    }

    public final void resetOpenCount() {
        this.openCount = 0;
    }
}
