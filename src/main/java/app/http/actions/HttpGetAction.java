package app.http.actions;

/** HTTP GET request action (see {@link HttpAction}). */
public class HttpGetAction extends HttpAction {
    public static final String TYPE = "HTTP_GET_ACTION";

    public HttpGetAction() {
        super(TYPE, "HTTP GET");
    }

    @Override
    public String getType() {
        return TYPE;
    }

    @Override
    protected String getMethod() {
        return "GET";
    }
}
