package app.core.model3;

import app.core.log.Logger;
import app.core.text.AppPaths;
import app.events2.ReferenceUpdater;
import app.flows.ActionVisitor;
import app.state.model.StateEntry;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * One page: a grid of ButtonModel (column, row) plus the page settings. Stored as a .tml file
 * (plain JSON) under the pages folder; the path is relative to that folder and starts with a
 * separator, e.g. "\(main).tml".
 */
public final class ActionContext {

    /** Rows times columns never exceeds this (page settings spinners enforce it too). */
    public static final int MAX_CELLS = 110;

    private String path = "";
    private String name = "";
    private int columns = 4;
    private int rows = 2;
    private final HashMap<String, ButtonModel> buttons = new HashMap<>();

    private String backgroundImage = "";
    private String backgroundColor = "";
    private boolean fitWidth = false;
    private boolean fitHeight = false;
    private double itemScale = 1.0;
    private int speed = 0;
    private int themeId = -1;
    private String themeName = "";
    private int guid = 0;
    private String guData = "";
    private boolean hidden = false;
    private String animation = "";
    private boolean temporary = false;
    private final ArrayList<Integer> ids = new ArrayList<>();
    private final ArrayList<String> tags = new ArrayList<>();

    public ActionContext() {
    }

    // ---------------------------------------------------------------- identity

    public String getPath() {
        return path;
    }

    /** Sets the page path (relative, leading separator); the name follows the file name. */
    public void setPath(String path) {
        this.path = path == null ? "" : path;
        this.name = nameOf(this.path);
    }

    /** Page name: the file name without ".tml". */
    public String getName() {
        return name;
    }

    public String getTitle() {
        return name;
    }

    public String getPageTitle() {
        return name;
    }

    /** The id the device knows the page by: its path. */
    public String getPageId() {
        return path;
    }

    /** What other buttons point at when they reference this page (GoToPage stores the path). */
    public String getReference() {
        return path;
    }

    static String nameOf(String path) {
        String n = path.substring(path.lastIndexOf(File.separator) + 1);
        if (n.toLowerCase().endsWith(".tml")) {
            n = n.substring(0, n.length() - 4);
        }
        return n;
    }

    private File getFile() {
        return new File(AppPaths.getPagesDirectory() + path);
    }

    // ---------------------------------------------------------------- grid

    public int getColumnCount() {
        return columns;
    }

    public int getRowCount() {
        return rows;
    }

    /** Same as getColumnCount (callers loop it as the outer, first-argument index). */
    public int getPageCount() {
        return columns;
    }

    /** Same as getRowCount. */
    public int getButtonCount() {
        return rows;
    }

    /** Columns; the main window compares it with the free 4 x 2 grid. */
    public int getKind() {
        return columns;
    }

    /** Rows; the main window compares it with the free 4 x 2 grid. */
    public int getIndex() {
        return rows;
    }

    public void setColumns(int columns) {
        this.columns = Math.max(1, columns);
    }

    public void setRows(int rows) {
        this.rows = Math.max(1, rows);
    }

    private static String key(int column, int row) {
        return column + "," + row;
    }

    /**
     * The button at (column, row); a cell inside the grid always holds a button (an empty one
     * is created on first access), a cell outside gives null.
     */
    public ButtonModel getButton(int column, int row) {
        if (column < 0 || row < 0 || column >= columns || row >= rows) {
            return null;
        }
        synchronized (buttons) {
            ButtonModel b = buttons.get(key(column, row));
            if (b == null) {
                b = new ButtonModel();
                buttons.put(key(column, row), b);
            }
            return b;
        }
    }

    public ButtonModel getButton(Position position) {
        return getButton(position.column, position.row);
    }

    public void setButton(int column, int row, ButtonModel model) {
        synchronized (buttons) {
            if (model == null) {
                buttons.remove(key(column, row));
            } else {
                buttons.put(key(column, row), model);
            }
        }
    }

    /** Buttons inside the grid with their positions. */
    private ArrayList<Object[]> cells() {
        ArrayList<Object[]> list = new ArrayList<>();
        synchronized (buttons) {
            for (int c = 0; c < columns; c++) {
                for (int r = 0; r < rows; r++) {
                    ButtonModel b = buttons.get(key(c, r));
                    if (b != null) {
                        list.add(new Object[] { c, r, b });
                    }
                }
            }
        }
        return list;
    }

    // ---------------------------------------------------------------- settings

    public String getBackgroundImage() {
        return backgroundImage;
    }

    public void setBackgroundImage(String backgroundImage) {
        this.backgroundImage = backgroundImage == null ? "" : backgroundImage;
    }

    public String getBackgroundColor() {
        return backgroundColor;
    }

    /** Hex colour "#rrggbb". */
    public void setBackgroundColor(String backgroundColor) {
        this.backgroundColor = backgroundColor == null ? "" : backgroundColor;
    }

    public void setFitWidth(boolean fitWidth) {
        this.fitWidth = fitWidth;
    }

    public boolean isFitWidth() {
        return fitWidth;
    }

    public void setFitHeight(boolean fitHeight) {
        this.fitHeight = fitHeight;
    }

    public boolean isFitHeight() {
        return fitHeight;
    }

    public void setItemScale(double itemScale) {
        this.itemScale = itemScale;
    }

    public double getItemScale() {
        return itemScale;
    }

    public void setSpeed(int speed) {
        this.speed = speed;
    }

    public int getSpeed() {
        return speed;
    }

    public void setThemeId(int themeId) {
        this.themeId = themeId;
    }

    public int getThemeId() {
        return themeId;
    }

    public void setThemeName(String themeName) {
        this.themeName = themeName == null ? "" : themeName;
    }

    public String getThemeName() {
        return themeName;
    }

    public int getGuid() {
        return guid;
    }

    public String getGuData() {
        return guData;
    }

    public void setHidden(boolean hidden) {
        this.hidden = hidden;
    }

    public boolean isHidden() {
        return hidden;
    }

    public String getAnimation() {
        return animation;
    }

    public void setAnimation(String animation) {
        this.animation = animation == null ? "" : animation;
    }

    /** A page imported as a locked (temporary) page. */
    public boolean isTemporary() {
        return temporary;
    }

    /** Whether the page uses the upgrade with this id (101, 201, 501...). */
    public boolean hasId(int id) {
        return ids.contains(id);
    }

    public ArrayList<String> getTags() {
        return tags;
    }

    // ---------------------------------------------------------------- JSON and file

    private JSONObject settingsJson() {
        JSONObject o = new JSONObject();
        o.put("name", name);
        o.put("path", path);
        o.put("cols", columns);
        o.put("rows", rows);
        o.put("bgImage", backgroundImage);
        o.put("bgColor", backgroundColor);
        o.put("fitW", fitWidth);
        o.put("fitH", fitHeight);
        o.put("scale", itemScale);
        o.put("speed", speed);
        o.put("themeId", themeId);
        o.put("themeName", themeName);
        o.put("guid", guid);
        o.put("gudata", guData);
        o.put("hidden", hidden);
        o.put("anim", animation);
        o.put("temp", temporary);
        o.put("ids", new JSONArray(ids));
        o.put("tags", new JSONArray(tags));
        return o;
    }

    /**
     * The page as sent to a device ("pageJson" of loadPage): the settings plus the button of every
     * cell in its device form (ButtonModel.toFullJson) with its x (column) and y (row).
     */
    public JSONObject getJson() {
        JSONObject o = settingsJson();
        JSONArray arr = new JSONArray();
        for (int c = 0; c < columns; c++) {
            for (int r = 0; r < rows; r++) {
                JSONObject b = new JSONObject();
                b.put("x", c);
                b.put("y", r);
                b.put("data", getButton(c, r).toFullJson());
                arr.put(b);
            }
        }
        o.put("buttons", arr);
        return o;
    }

    /** The page as stored in its .tml file: settings plus ButtonModel.toJson of every button. */
    public JSONObject toFileJson() {
        JSONObject o = settingsJson();
        JSONArray arr = new JSONArray();
        for (Object[] cell : cells()) {
            ButtonModel bm = (ButtonModel) cell[2];
            if (bm.isBlank2() && bm.getActions().isEmpty() && bm.getEvents().isEmpty() && bm.getConnectors().isEmpty()
                    && bm.getHoldAction() == null) {
                continue;
            }
            JSONObject b = new JSONObject();
            b.put("x", cell[0]);
            b.put("y", cell[1]);
            b.put("data", bm.toJson(false, false));
            arr.put(b);
        }
        o.put("buttons", arr);
        return o;
    }

    /** Replaces settings and buttons by those in the given .tml JSON. */
    public void fromFileJson(JSONObject o) {
        columns = Math.max(1, o.optInt("cols", 4));
        rows = Math.max(1, o.optInt("rows", 2));
        backgroundImage = o.optString("bgImage", "");
        backgroundColor = o.optString("bgColor", "");
        fitWidth = o.optBoolean("fitW", false);
        fitHeight = o.optBoolean("fitH", false);
        itemScale = o.optDouble("scale", 1.0);
        speed = o.optInt("speed", 0);
        themeId = o.optInt("themeId", -1);
        themeName = o.optString("themeName", "");
        guid = o.optInt("guid", 0);
        guData = o.optString("gudata", "");
        hidden = o.optBoolean("hidden", false);
        animation = o.optString("anim", "");
        temporary = o.optBoolean("temp", false);
        ids.clear();
        JSONArray idArr = o.optJSONArray("ids");
        if (idArr != null) {
            for (int i = 0; i < idArr.length(); i++) {
                ids.add(idArr.optInt(i));
            }
        }
        tags.clear();
        JSONArray tagArr = o.optJSONArray("tags");
        if (tagArr != null) {
            for (int i = 0; i < tagArr.length(); i++) {
                tags.add(tagArr.optString(i));
            }
        }
        synchronized (buttons) {
            buttons.clear();
            JSONArray arr = o.optJSONArray("buttons");
            if (arr != null) {
                for (int i = 0; i < arr.length(); i++) {
                    JSONObject b = arr.getJSONObject(i);
                    try {
                        buttons.put(key(b.getInt("x"), b.getInt("y")), ButtonModel.fromJson(b.getJSONObject("data")));
                    } catch (Exception ex) {
                        Logger.getInstance().logError("Pages", "Could not read a button of page " + path + ": " + ex.getMessage());
                    }
                }
            }
        }
    }

    /** Reads the page from its .tml file; false when it cannot be read. */
    public boolean load() {
        File f = getFile();
        if (!f.exists()) {
            return false;
        }
        try {
            String text = Files.readString(f.toPath(), StandardCharsets.UTF_8);
            if (text.isBlank()) {
                return true;
            }
            fromFileJson(new JSONObject(text));
            return true;
        } catch (Exception ex) {
            Logger.getInstance().logError("Pages", "Could not load page " + path + ": " + ex.getMessage());
            return false;
        }
    }

    /** Writes the page to its .tml file. */
    public boolean save() {
        File f = getFile();
        try {
            if (f.getParentFile() != null) {
                f.getParentFile().mkdirs();
            }
            Files.writeString(f.toPath(), toFileJson().toString(), StandardCharsets.UTF_8);
            return true;
        } catch (IOException ex) {
            Logger.getInstance().logError("Pages", "Could not save page " + path + ": " + ex.getMessage());
            return false;
        }
    }

    /** Re-reads the actions of every button (after states or flows changed). */
    public void refresh() {
        for (Object[] cell : cells()) {
            ((ButtonModel) cell[2]).refreshActions();
        }
    }

    /**
     * Renames the page file in its folder; the path and name follow. False when a page with that
     * name exists, the name is empty or this is the default page "(main)".
     */
    public boolean rename(String newName) {
        if (newName == null || newName.isBlank() || path.equalsIgnoreCase(AppPaths.defaultPage)) {
            return false;
        }
        String folder = path.substring(0, path.lastIndexOf(File.separator) + 1);
        String newPath = folder + newName.trim() + ".tml";
        File target = new File(AppPaths.getPagesDirectory() + newPath);
        if (target.exists()) {
            return false;
        }
        File old = getFile();
        if (old.exists() && !old.renameTo(target)) {
            return false;
        }
        setPath(newPath);
        return true;
    }

    /** Moves the page file into another folder (relative path, "" = top). */
    public boolean moveTo(String folder) {
        if (path.equalsIgnoreCase(AppPaths.defaultPage)) {
            return false;
        }
        String dir = folder == null ? "" : folder;
        if (dir.endsWith(File.separator)) {
            dir = dir.substring(0, dir.length() - 1);
        }
        String newPath = dir + File.separator + name + ".tml";
        File target = new File(AppPaths.getPagesDirectory() + newPath);
        if (target.exists()) {
            return false;
        }
        target.getParentFile().mkdirs();
        File old = getFile();
        if (old.exists() && !old.renameTo(target)) {
            return false;
        }
        setPath(newPath);
        return true;
    }

    // ---------------------------------------------------------------- search and rewrite

    /** Replaces text in the JSON of every button (title, actions...); true when anything changed. */
    public boolean replaceText(String search, String replace) {
        if (search == null || search.isEmpty()) {
            return false;
        }
        return rewriteButtons(s -> s.replace(search, replace));
    }

    private boolean rewriteButtons(java.util.function.UnaryOperator<String> op) {
        boolean changed = false;
        for (Object[] cell : cells()) {
            ButtonModel bm = (ButtonModel) cell[2];
            JSONObject json = bm.toJson(false, false);
            String before = json.toString();
            rewriteValue(json, op);
            String after = json.toString();
            if (!after.equals(before)) {
                setButton((Integer) cell[0], (Integer) cell[1], ButtonModel.fromJson(json));
                changed = true;
            }
        }
        return changed;
    }

    /** Applies op to every string value inside v (keys, numbers and flags stay as they are). */
    public static Object rewriteValue(Object v, java.util.function.UnaryOperator<String> op) {
        if (v instanceof JSONObject) {
            JSONObject o = (JSONObject) v;
            for (String k : new ArrayList<>(o.keySet())) {
                o.put(k, rewriteValue(o.get(k), op));
            }
            return o;
        }
        if (v instanceof JSONArray) {
            JSONArray a = (JSONArray) v;
            for (int i = 0; i < a.length(); i++) {
                a.put(i, rewriteValue(a.get(i), op));
            }
            return a;
        }
        if (v instanceof String) {
            return op.apply((String) v);
        }
        return v;
    }

    /** Points every reference to the state id oldId at newId. */
    public void setStateValue(String oldId, String newId) {
        replaceText(oldId, newId);
    }

    /** Points every reference to the flow name oldName at newName. */
    public void setFlowName(String oldName, String newName) {
        replaceText(oldName, newName);
    }

    /** Points every action using a file named oldPath (bare file name) at its imported copy newPath. */
    public void setMediaPath(String oldPath, String newPath) {
        HashMap<String, String> paths = new HashMap<>();
        paths.put(oldPath, newPath);
        ReferenceUpdater.remapExternalPaths(this, paths);
    }

    /** Points every flow-template action with id oldId at newId. */
    public void replaceFlowId(Integer oldId, Integer newId) {
        HashMap<Integer, Integer> ids = new HashMap<>();
        ids.put(oldId, newId);
        ReferenceUpdater.remapStateIds(this, ids);
    }

    public boolean containsWord(String word) {
        if (word == null || word.isEmpty()) {
            return false;
        }
        String w = word.toLowerCase();
        if (name.toLowerCase().contains(w)) {
            return true;
        }
        for (Object[] cell : cells()) {
            if (((ButtonModel) cell[2]).toJson(false, false).toString().toLowerCase().contains(w)) {
                return true;
            }
        }
        return false;
    }

    /** Whether any button refers to the given page or file path. */
    public boolean containsPath(String otherPath) {
        if (otherPath == null || otherPath.isEmpty()) {
            return false;
        }
        String escaped = JSONObject.quote(otherPath);
        escaped = escaped.substring(1, escaped.length() - 1);
        for (Object[] cell : cells()) {
            String json = ((ButtonModel) cell[2]).toJson(false, false).toString();
            if (json.contains(otherPath) || json.contains(escaped)) {
                return true;
            }
        }
        return false;
    }

    /** Rewrites references to a page or file path after it was renamed or moved. */
    public void renamePath(String oldPath, String newPath) {
        String o = JSONObject.quote(oldPath);
        String n = JSONObject.quote(newPath);
        String oq = o.substring(1, o.length() - 1);
        String nq = n.substring(1, n.length() - 1);
        Pattern po = Pattern.compile("(?<![^\"])" + Pattern.quote(oldPath));
        Pattern pq = Pattern.compile("(?<![^\"])" + Pattern.quote(oq));
        rewriteButtons(s -> po.matcher(pq.matcher(s).replaceAll(Matcher.quoteReplacement(nq)))
                .replaceAll(Matcher.quoteReplacement(newPath)));
        save();
    }

    /** Whether any button action uses the given state. */
    public boolean hasMatching(StateEntry entry) {
        return !findMatches(entry).isEmpty();
    }

    /** Buttons whose actions use the given state, as usage entries (scope 1 = page). */
    public ArrayList<TriggerInfo> findMatches(StateEntry entry) {
        ArrayList<TriggerInfo> list = new ArrayList<>();
        if (entry == null) {
            return list;
        }
        String id = entry.getId();
        for (Object[] cell : cells()) {
            ButtonModel bm = (ButtonModel) cell[2];
            if (id != null && !id.isEmpty() && bm.toJson(false, false).toString().contains(id)) {
                list.add(usage((Integer) cell[0], (Integer) cell[1], bm));
            }
        }
        return list;
    }

    /** Buttons that run the given flow template. */
    public ArrayList<TriggerInfo> findMatchesByQuery(ActionVisitor query) {
        ArrayList<TriggerInfo> list = new ArrayList<>();
        if (query == null) {
            return list;
        }
        Pattern p = Pattern.compile("\\\\?\"kFI\\\\?\"\\s*:\\s*" + query.getId() + "(?![0-9])");
        for (Object[] cell : cells()) {
            ButtonModel bm = (ButtonModel) cell[2];
            if (p.matcher(bm.toJson(false, false).toString()).find()) {
                list.add(usage((Integer) cell[0], (Integer) cell[1], bm));
            }
        }
        return list;
    }

    private TriggerInfo usage(int column, int row, ButtonModel bm) {
        TriggerInfo t = new TriggerInfo();
        t.setType(1);
        t.setScope(1);
        t.setLocation(column, row);
        t.setReference(path);
        t.setName(name);
        t.setDescription(bm.getTitle());
        return t;
    }
}
