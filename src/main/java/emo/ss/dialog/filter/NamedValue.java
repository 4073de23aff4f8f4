/*
 * Pairs a label with a value, ordering by the numeric value and then by label, while equality uses
 * only the label.
 */
package emo.ss.dialog.filter;

import emo.commonkit.ArrayKit;

/**
 * 包含名字的数值项<br>
 */
class NamedValue implements Comparable<NamedValue> {
	/**标签名*/
	protected String key;

	/**标签代表的数值*/
	protected Object value;

	/**
	 * 比较两个标签的大小<br>
	 */
	public int compareTo(NamedValue o) {
		// A non-Number on either side makes compareTo return 0, whatever the labels.
		if (value instanceof Number && o.value instanceof Number) {
			double d1 = ((Number) value).doubleValue(), d2 = ((Number) o.value).doubleValue();
			int c = Double.compare(d1, d2);
			if (c != 0)
				return c;
			return ArrayKit.compare(key, o.key, false);
		} else
			return 0;
	}

	public boolean equals(Object obj) {
		if (obj instanceof NamedValue)
			return key.equals(((NamedValue) obj).key);
		return false;
	}

	public String toString() {
		return key;
	}
}
