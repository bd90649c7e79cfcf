package app.actions.pages.setters;

import app.core.model.Option;
import app.core.model3.StringStore;

/**
 * Trigger message posted when a device opens another page: the new page path and, as the run's
 * locals, the page name, page path and device id. It fires the "When current page is changed"
 * events (see TriggerDispatcher).
 */
public class PageDataSetterAction extends Option {
    private final String pagePath;

    public PageDataSetterAction(String pagePath) {
        this.pagePath = pagePath;
    }

    public final String getPagePath() {
        return pagePath;
    }

    /** The locals handed to the actions the page change runs. */
    public final void setData(StringStore data) {
        setTarget(data);
    }

    public final StringStore getData() {
        return getTarget();
    }
}
