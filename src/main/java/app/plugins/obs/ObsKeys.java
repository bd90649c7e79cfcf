package app.plugins.obs;

/**
 * Variable names under which the result of a custom OBS request is stored for the actions of the
 * event it fires: the request id and type, 1 or 0 for success, the error code and the response
 * data as JSON text.
 */
public enum ObsKeys {
    REQUEST_ID("$obs_request_id"),
    REQUEST_TYPE("$obs_request_type"),
    RESULT("$obs_request_result"),
    ERROR_CODE("$obs_request_error_code"),
    DATA("$obs_request_data");

    public final String key;

    ObsKeys(String key) {
        this.key = key;
    }
}
