package app.actions.http.model;

import app.http.actions.HttpAction;

/** HTTP PUT request action (see {@link app.http.actions.HttpAction}). */
public class HttpPutAction extends HttpAction {
    public static final String TYPE = "HTTP_PUT_ACTION";

    public HttpPutAction() {
        super(TYPE, "HTTP PUT");
    }

    @Override
    public String getType() {
        return TYPE;
    }

    @Override
    protected String getMethod() {
        return "PUT";
    }
}
