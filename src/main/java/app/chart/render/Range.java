/*
 * Tracks the least and greatest values fed in. An empty range starts inverted, with min at the
 * largest double and max at its negative, so the first value sets both.
 */
package app.chart.render;

public class Range {
	public Range() {
	}
	public Range(double min, double max) {
		this.min = min;
		this.max = max;
	}

	public Range(Range range) {
		min = range.min;
		max = range.max;
	}

	public double min = (Double.MAX_VALUE);

	public double max = -(Double.MAX_VALUE);

	public void include(double value, double ignore) {
		// Values equal to ignore are skipped, and NaN or infinite ones count as 0: feeding 5 and
		// then infinity gives 0 to 5.
		if (value == ignore) {
			return;
		}
		if (Double.isNaN(value) || Double.isInfinite(value)) {
			value = 0.0;
		}
		if (value < min) {
			min = value;
		}
		if (value > max) {
			max = value;
		}
	}

	public void includeAll(double[] values, double ignore, int limit) {
		if (values == null) {
			return;
		}
		int len = values.length;
		// A limit of zero or less means all values. NaN entries are skipped here rather than
		// counted as 0.
		if (limit > 0) {
			len = len <= limit ? len : limit;
		}
		for (int i = 0; i < len; i++) {
			if (!Double.isNaN(values[i])) {
				include(values[i], ignore);
			}
		}
	}

	public void merge(Range r) {
		min = Math.min(min, r.min);
		max = Math.max(max, r.max);
	}

}
