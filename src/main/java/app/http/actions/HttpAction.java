package app.http.actions;

import app.core.action.BaseAction;
import app.core.log.Logger;
import app.core.model3.StringStore;
import app.events2.ActionSender;
import app.events2.VariableResolver;

import java.util.HashSet;
import java.util.LinkedHashMap;

/**
 * Base of the HTTP request actions (GET, PUT, PATCH, DELETE): a URL, an optional body, the
 * Authorization and Content-Type headers and up to three more named headers. Every part may hold
 * placeholders; they are resolved when the action runs and the request goes out through
 * ActionSender. The settings are properties, so the base JSON keeps them.
 */
public abstract class HttpAction extends BaseAction {
    public static final HashSet<Integer> IS_ALLOWED_IN = new HashSet<>();

    static {
        IS_ALLOWED_IN.add(0);
        IS_ALLOWED_IN.add(1);
        IS_ALLOWED_IN.add(4);
        IS_ALLOWED_IN.add(5);
    }

    protected HttpAction(String type, String name) {
        putAttribute("kActionType", type);
        putAttribute("kName", name);
        putAttribute("kColorIndex", 5);
        putAttribute("kIsEvent", false);
        putAttribute("kIsEdit", false);
        putAttribute("link_ref", "http_request");
    }

    /** The request method sent to the server. */
    protected abstract String getMethod();

    /** Extra headers the method needs (PATCH goes out as an overridden POST). */
    protected void addMethodHeaders(LinkedHashMap<String, String> headers) {
    }

    private String text(String key) {
        Object v = getProperty(key);
        return v == null ? "" : v.toString();
    }

    public final String getUrl() {
        return text("kUrl");
    }

    public final void setUrl(String url) {
        setProperty("kUrl", url);
    }

    public final String getData() {
        return text("kData");
    }

    public final void setData(String data) {
        setProperty("kData", data);
    }

    public final String getContentType() {
        return text("kCT");
    }

    public final void setContentType(String contentType) {
        setProperty("kCT", contentType);
    }

    public final String getAuthorization() {
        return text("kAuth");
    }

    public final void setAuthorization(String authorization) {
        setProperty("kAuth", authorization);
    }

    public final String getHeaderName1() {
        return text("kHN1");
    }

    public final String getHeaderName2() {
        return text("kHN2");
    }

    public final String getHeaderName3() {
        return text("kHN3");
    }

    public final String getHeaderValue1() {
        return text("kHV1");
    }

    public final String getHeaderValue2() {
        return text("kHV2");
    }

    public final String getHeaderValue3() {
        return text("kHV3");
    }

    public final void setHeaderName1(String name) {
        setProperty("kHN1", name);
    }

    public final void setHeaderName2(String name) {
        setProperty("kHN2", name);
    }

    public final void setHeaderName3(String name) {
        setProperty("kHN3", name);
    }

    public final void setHeaderValue1(String value) {
        setProperty("kHV1", value);
    }

    public final void setHeaderValue2(String value) {
        setProperty("kHV2", value);
    }

    public final void setHeaderValue3(String value) {
        setProperty("kHV3", value);
    }

    public final void setOptionalHeaderName1(String name) {
        setHeaderName1(name);
    }

    public final void setOptionalHeaderName2(String name) {
        setHeaderName2(name);
    }

    public final void setOptionalHeaderName3(String name) {
        setHeaderName3(name);
    }

    public final void setOptionalHeaderValue1(String value) {
        setHeaderValue1(value);
    }

    public final void setOptionalHeaderValue2(String value) {
        setHeaderValue2(value);
    }

    public final void setOptionalHeaderValue3(String value) {
        setHeaderValue3(value);
    }

    /** Called after the edit dialog changed the settings: the row is drawn again. */
    public final void update() {
        clearNodes();
        if (container != null) {
            container.getChildren().clear();
            container = null;
        }
        updateLink(link);
    }

    public final void applyChanges() {
        update();
    }

    @Override
    public void execute(StringStore store) {
        String url = VariableResolver.resolve(getUrl(), store).trim();
        if (url.isEmpty()) {
            Logger.getInstance().logError("Actions", getDisplayName() + ": no URL given.");
            return;
        }
        LinkedHashMap<String, String> headers = new LinkedHashMap<>();
        put(headers, "Authorization", getAuthorization(), store);
        put(headers, "Content-Type", getContentType(), store);
        put(headers, getHeaderName1(), getHeaderValue1(), store);
        put(headers, getHeaderName2(), getHeaderValue2(), store);
        put(headers, getHeaderName3(), getHeaderValue3(), store);
        addMethodHeaders(headers);
        String body = VariableResolver.resolve(getData(), store);
        String result = ActionSender.request(url, getMethod(), body, headers);
        if ("error".equals(result)) {
            Logger.getInstance().logError("Actions", getDisplayName() + " to " + url + " failed.");
        }
    }

    private static void put(LinkedHashMap<String, String> headers, String name, String value, StringStore store) {
        if (name == null || name.trim().isEmpty() || value == null || value.isEmpty()) {
            return;
        }
        headers.put(name.trim(), VariableResolver.resolve(value, store));
    }

    @Override
    public String getRawName() {
        return getUrl();
    }

    @Override
    public String getSubtitle() {
        return getUrl();
    }
}
