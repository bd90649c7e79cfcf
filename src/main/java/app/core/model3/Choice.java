/*
 * Holds one selectable option made of an int id, a name and a display label, with static lookups
 * that scan a list for the first option whose id matches.
 */
package app.core.model3;

import java.util.ArrayList;

public class Choice {
    private int id = -1;
    private String name = "";
    private String label = "";

    /**
     * The id is unboxed into the int field, so passing null throws NullPointerException.
     */
    public Choice(Integer id, String name, String label) {
        this.id = id;
        this.name = name;
        this.label = label;
    }

    @Override
    public String toString() {
        return this.label;
    }

    public final String getName() {
        return this.name;
    }

    public final int getId() {
        return this.id;
    }

    public static Choice findById(int id, ArrayList<Choice> aChoices) {
        for (Choice ch : aChoices) {
            if(ch.id == id) {
                return ch;
            }
        }
        return null;
    }

    public static String nameById(int id, ArrayList<Choice> aChoices) {
        for (Choice ch : aChoices) {
            if(ch.id == id) {
                return ch.name;
            }
        }
        // No match gives an empty string here, while findById gives null.
        return "";
    }
}
