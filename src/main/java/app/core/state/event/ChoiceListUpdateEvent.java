package app.core.state.event;

import java.util.ArrayList;

/**
 * Bus event: a plugin sent a new choice list ("choiceUpdate") for the action data with the given
 * id; a non-blank instance id limits it to the action editor that sent that id in "listChange".
 */
public final class ChoiceListUpdateEvent {
    private final String id;
    private final ArrayList<String> list;
    private final String instanceId;

    public ChoiceListUpdateEvent(String id, ArrayList<String> list, String instanceId) {
        this.id = id;
        this.list = list;
        this.instanceId = instanceId;
    }

    public String getId() {
        return id;
    }

    public ArrayList<String> getList() {
        return list;
    }

    public String getInstanceId() {
        return instanceId;
    }
}
