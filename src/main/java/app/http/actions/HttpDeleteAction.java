package app.http.actions;

/** HTTP DELETE request action (see {@link HttpAction}). */
public class HttpDeleteAction extends HttpAction {
    public static final String TYPE = "HTTP_DELETE_ACTION";

    public HttpDeleteAction() {
        super(TYPE, "HTTP DELETE");
    }

    @Override
    public String getType() {
        return TYPE;
    }

    @Override
    protected String getMethod() {
        return "DELETE";
    }
}
