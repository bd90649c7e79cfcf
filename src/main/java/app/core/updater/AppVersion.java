/*
 * Holds a five-part version number (major, minor, build, track, track number) and optional release
 * notes. parse builds one from a dotted string, and toString writes it back in the same dotted
 * form. getDisplayName gives a readable label. compareWith orders two versions only when their
 * tracks match, so an update check can tell whether another version is newer, older or equal.
 */
package app.core.updater;

import app.core.MainJavaFXApp;
import app.core.log.Logger;

import java.util.ArrayList;

public class AppVersion {

    /**
     * The defaults give 1.0.0.0.0, and parse keeps any default whose part is missing or blank.
     */
    int major = 1;
    int minor = 0;
    int build = 0;
    int track = 0; // 0 = release, 1 = beta, 2 = alpha, 3=open beta
    int trackNumber = 0;

    /**
     * Only setNotes fills this list, and after it runs the list holds exactly the one string it
     * was last given.
     */
    ArrayList<String> notes = new ArrayList<String>();

    public static AppVersion parse(String version) {
        AppVersion v = new AppVersion();

        // The dot is escaped because split takes a regex. Java's split drops trailing empty parts,
        // so "1.2." gives two parts. An empty middle part, as in "1..3", stays and is skipped as
        // blank, which leaves minor at 0.
        String[] vParts = version.split("\\.");

        // empty version string:
        if (vParts.length == 1 && vParts[0].isEmpty()) {
            // An empty string splits into one empty part, so the untouched defaults are returned
            // after logging.
            Logger.getInstance().logError("System", "Cannot create app version object as version string is empty...");
            return v;
        }

        if (vParts.length > 0 && !vParts[0].isBlank()) {
            // Integer.parseInt throws NumberFormatException for a non-numeric part such as "2a";
            // it is not caught here, so it reaches the caller.
            v.major = Integer.parseInt(vParts[0].trim());
        }

        if (vParts.length > 1 && !vParts[1].isBlank()) {
            v.minor = Integer.parseInt(vParts[1].trim());
        }

        if (vParts.length > 2 && !vParts[2].isBlank()) {
            v.build = Integer.parseInt(vParts[2].trim());
        }

        if (vParts.length > 3 && !vParts[3].isBlank()) {
            v.track = Integer.parseInt(vParts[3].trim());
        }

        if (vParts.length > 4 && !vParts[4].isBlank()) {
            v.trackNumber = Integer.parseInt(vParts[4].trim());
        }

        return v;
    }

    @Override
    public String toString() {
        // parse("3.1.2.1.4").toString() gives back "3.1.2.1.4", while parse("3.1") comes back as
        // "3.1.0.0.0".
        String v = major + "." + minor + "." + build + "." + track + "." + trackNumber;
        return v;
    }

    public int getTrack() {
        return track;
    }

    /**
     * Replaces any earlier notes rather than appending to them.
     */
    public void setNotes(String notes) {
        this.notes.clear();
        this.notes.add(notes);
    }

    public String getDisplayName() {
        // Example: 3.1.2.1.4 gives "3.1 build 3  beta-4 ". The build shown is one more than the
        // stored value, a build of 0 is left out, and the release track adds no suffix.
        String n = major + "." + minor;

        if (build > 0) {
            n += " build "+(build + 1);
        }

        if (track == 2) {
            n += "  alpha-"+trackNumber+" ";
        } else if (track == 1) {
            n += "  beta-"+trackNumber+" ";
        } else if (track == 3) {
            n += "  open beta-"+trackNumber+" ";
        }

        boolean debugMode = MainJavaFXApp.debugMode;

        return n;
    }

    public String getNotes() {
        String n = "";

        for (String note : notes) {
            // Every note, the last one included, ends with a newline.
            n += note + "\n";
        }

        return n;
    }

    public boolean hasNotes() {
        if (notes != null && notes.size() > 0) {
            return true;
        }

        return false;
    }

    public VersionRelation compareWith(AppVersion v2) {
        // Different tracks, stop update check
        if (track != v2.track) {
            // The track check comes before any number is compared, so 4.0 on alpha against 3.0 on
            // release is DIFFERENT_TRACK rather than HIGHER.
            return VersionRelation.DIFFERENT_TRACK;
        }

        if (major > v2.major) {
            return VersionRelation.HIGHER;
        } else if (major < v2.major) {
            return VersionRelation.LOWER;
        } else {
            if (minor > v2.minor) {
                return VersionRelation.HIGHER;
            } else if (minor < v2.minor) {
                return VersionRelation.LOWER;
            } else {
                // Build and then track number break ties in turn; for example, 1.2.3.1.4 against
                // 1.2.3.1.2 is HIGHER, and identical numbers give SAME.
                if (build > v2.build) {
                    return VersionRelation.HIGHER;
                } else if (build < v2.build) {
                    return VersionRelation.LOWER;
                } else {
                    // now, compare track numbers (if any):
                    if (trackNumber > v2.trackNumber) {
                        return VersionRelation.HIGHER;
                    } else if (trackNumber < v2.trackNumber) {
                        return VersionRelation.LOWER;
                    } else {
                        return VersionRelation.SAME;
                    }
                }
            }
        }
    }

    public boolean isRelease() {
        if (track == 0) {
            return true;
        }

        return false;
    }

    public boolean isBeta() {
        if (track == 1) {
            return true;
        }

        return false;
    }

    public boolean isOpenBeta() {
        if (track == 3) {
            return true;
        }

        return false;
    }
}
