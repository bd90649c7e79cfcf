package app.plugins.obs.messages;

import app.core.model.Option;

/**
 * Trigger message: OBS answered a custom request (request id "tpc_<id>"). The target store holds
 * the result under the ObsKeys keys; events match the request name against their id.
 */
public class ObsCustomRequestTrigger extends Option {
    private final String requestName;

    public ObsCustomRequestTrigger(String requestName) {
        this.requestName = requestName;
    }

    public final String getRequestName() {
        return requestName;
    }
}
