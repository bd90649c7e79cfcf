package app.core.items;

import java.util.ArrayList;

/**
 * Picker entry for one plugin state: its id, its description and the token that inserts its
 * value ("${value:id}"), with the group it is listed under and, for choice states, its choices.
 */
public final class StateItem {
    private final String id;
    private final String description;
    private final String token;
    private String parentGroup = "";
    private ArrayList<String> choices = new ArrayList<>();

    public StateItem(String id, String description, String token) {
        this.id = id;
        this.description = description;
        this.token = token;
    }

    public String getId() {
        return id;
    }

    public String getDescription() {
        return description;
    }

    public String getToken() {
        return token;
    }

    public String getParentGroup() {
        return parentGroup;
    }

    public void setParentGroup(String parentGroup) {
        this.parentGroup = parentGroup;
    }

    public ArrayList<String> getChoices() {
        return choices;
    }

    public void setChoices(ArrayList<String> choices) {
        this.choices = choices;
    }
}
