package app.http.actions;

import java.util.LinkedHashMap;

/**
 * HTTP PATCH request action (see {@link HttpAction}). The JDK connection has no PATCH, so it goes
 * out as POST with the X-HTTP-Method-Override header; the add and the edit dialog both make it.
 */
public class HttpPatchAction extends HttpAction {
    public static final String TYPE = "HTTP_PATCH_ACTION";

    public HttpPatchAction() {
        super(TYPE, "HTTP PATCH");
    }

    @Override
    public String getType() {
        return TYPE;
    }

    @Override
    protected String getMethod() {
        return "POST";
    }

    @Override
    protected void addMethodHeaders(LinkedHashMap<String, String> headers) {
        headers.put("X-HTTP-Method-Override", "PATCH");
    }
}
