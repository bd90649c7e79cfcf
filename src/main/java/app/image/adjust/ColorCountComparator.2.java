package app.image.adjust;

import java.util.Comparator;
import java.util.Map;

/**
 * Orders entries by descending count.
 */
final class ColorCountComparator implements Comparator<Map.Entry<String, Integer>> {

	@Override
	public int compare(Map.Entry<String, Integer> m1, Map.Entry<String, Integer> m2) {
		return m2.getValue().compareTo(m1.getValue());
	}

}
