package app.processlist;

import org.json.JSONArray;

/**
 * Bus event: the answer to a ListCallback request, the running processes as JSON objects with
 * "process" and "title" (Windows) or "name" (Mac).
 */
public final class ProcessListEvent {

    private final JSONArray processInfos;

    public ProcessListEvent(JSONArray processInfos) {
        this.processInfos = processInfos;
    }

    public JSONArray getProcessInfos() {
        return processInfos;
    }
}
