/*
 * A light, room or zone identified by its bridge id and display name, ordered by name ignoring
 * case, with helpers that map the numeric types 1 (light), 2 (room) and 3 (zone) to localized
 * names and back.
 */
package app.cyronix;

import app.frames.Messages;
import app.events2.WindowUtil;

public final class HueResource implements Comparable {

    public String id;
    public String name;

    public HueResource(final String idIn, final String nameIn) {
        this.id = idIn;
        this.name = nameIn;
    }

    public HueResource() {
    }

    public static String typeName(int typeId) {
        switch (typeId) {
            case 1:
                return Messages.getString("Option.Hue_type_light");
            case 2:
                return Messages.getString("Option.Hue_type_room");
            case 3:
                return Messages.getString("Option.Hue_type_zone");
            default:
                // Any other number yields an empty name.
                return "";
        }
    }

    public static int typeIdFromName(String nameIn) {
        if (nameIn.equalsIgnoreCase(Messages.getString("Option.Hue_type_light"))) {
            return 1;
        } else if (nameIn.equalsIgnoreCase(Messages.getString("Option.Hue_type_room"))) {
            return 2;
        } else if (nameIn.equalsIgnoreCase(Messages.getString("Option.Hue_type_zone"))) {
            return 3;
        } else {
            // Unmatched names fall back to 1, so an unknown name reads back through typeName as
            // the light type.
            return 1;
        }
    }

    @Override
    public final int compareTo(Object objIn) {
        HueResource o = ((HueResource) objIn);
        // A blank name on either side compares equal to anything.
        if (WindowUtil.isBlank(this.name) || WindowUtil.isBlank(o.name)) {
            return 0;
        }
        // Lower-casing changes the order only where case differs, e.g. "apple" sorts before
        // "Banana" here, while a plain compare would put "Banana" first.
        return this.name.toLowerCase().compareTo(o.name.toLowerCase());
    }
}
