/*
 * Orders two curves by position; any other pair is cast to Marker and ordered by value, ascending.
 * Equal values, and pairs with NaN, compare as 0.
 */
package app.chart.render;

import java.util.Comparator;

public class ValueComparator implements Comparator {
	@Override
	public int compare(Object o1, Object o2) {
		if (o1 instanceof Curve && o2 instanceof Curve) {
			double v1 = ((Curve) o1).position;
			double v2 = ((Curve) o2).position;
			if (v1 > v2) {
				return 1;
			} else {
				return v1 < v2 ? -1 : 0;
			}
		} else {
			double v1 = ((Marker) o1).value;
			double v2 = ((Marker) o2).value;
			if (v1 > v2) {
				return 1;
			} else {
				return v1 < v2 ? -1 : 0;
			}
		}
	}
}
