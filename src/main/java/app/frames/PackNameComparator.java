/*
 * Orders pack names case-insensitively. Both arguments must be Strings, or the casts throw.
 */
package app.frames;

import java.util.Comparator;

final class PackNameComparator implements Comparator {
    @Override
    public final int compare(Object a, Object b) {
        return ((String) a).compareToIgnoreCase((String) b);
    }
}
