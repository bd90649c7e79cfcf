package app.processlist;

import app.core.log.Logger;
import app.events2.EventBus2;
import app.events2.SystemUtils;

import com.google.common.eventbus.Subscribe;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Answers ListCallback with a ProcessListEvent: on Windows the processes that have a window,
 * with their window title (tasklist), on Mac the names of the foreground applications (System
 * Events). Registered on the bus at start; the work runs on its own thread.
 */
public final class ProcessLister {

    @Subscribe
    public void onListRequest(ListCallback request) {
        Thread worker = new Thread(() -> EventBus2.getInstance().post(new ProcessListEvent(list())), "Process list");
        worker.setDaemon(true);
        worker.start();
    }

    private static JSONArray list() {
        JSONArray result = new JSONArray();
        try {
            if (SystemUtils.isWindows()) {
                for (String line : run("tasklist", "/v", "/fo", "csv", "/nh")) {
                    List<String> cols = splitCsv(line);
                    if (cols.size() < 2) {
                        continue;
                    }
                    String title = cols.get(cols.size() - 1);
                    if (title.isBlank() || title.equals("N/A")) {
                        continue;
                    }
                    result.put(new JSONObject().put("process", cols.get(0)).put("title", title));
                }
            } else if (SystemUtils.isMac()) {
                List<String> out = run("osascript", "-e",
                        "tell application \"System Events\" to get name of every process whose background only is false");
                if (!out.isEmpty()) {
                    for (String name : String.join(",", out).split(",")) {
                        name = name.trim();
                        if (!name.isEmpty()) {
                            result.put(new JSONObject().put("process", name).put("name", name));
                        }
                    }
                }
            }
        } catch (Exception e) {
            Logger.getInstance().logError("System", "Cannot list the processes: " + e.getMessage());
        }
        return result;
    }

    private static List<String> run(String... command) throws Exception {
        Process p = new ProcessBuilder(command).redirectErrorStream(true).start();
        ArrayList<String> lines = new ArrayList<>();
        try (BufferedReader in = new BufferedReader(new InputStreamReader(p.getInputStream(), StandardCharsets.UTF_8))) {
            String line;
            while ((line = in.readLine()) != null) {
                lines.add(line);
            }
        }
        p.waitFor();
        return lines;
    }

    /** One line of tasklist's CSV ("a","b",...). */
    static List<String> splitCsv(String line) {
        ArrayList<String> cols = new ArrayList<>();
        StringBuilder cur = new StringBuilder();
        boolean quoted = false;
        for (int i = 0; i < line.length(); i++) {
            char c = line.charAt(i);
            if (c == '"') {
                if (quoted && i + 1 < line.length() && line.charAt(i + 1) == '"') {
                    cur.append('"');
                    i++;
                } else {
                    quoted = !quoted;
                }
            } else if (c == ',' && !quoted) {
                cols.add(cur.toString());
                cur.setLength(0);
            } else {
                cur.append(c);
            }
        }
        cols.add(cur.toString());
        return cols;
    }
}
