/*
 * Orders color-to-count map entries so the most frequent color comes first, by comparing the
 * second entry's count against the first entry's count.
 */
package app.image.adjust;

import java.util.Comparator;
import java.util.Map;

/**
 * Sorts color count entries by descending count.
 */
final class ColorCountComparator implements Comparator {

    @Override
    public final int compare(final Object o1, final Object o2) {
        final Map.Entry<String, Integer> e1 = (Map.Entry<String, Integer>) o1;
        final Map.Entry<String, Integer> e2 = (Map.Entry<String, Integer>) o2;
        return e2.getValue().compareTo(e1.getValue());
    }
}
