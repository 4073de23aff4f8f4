/*
 * Pairs a font family with a font name; ordering uses both trimmed fields, family first, while
 * equality uses only the name.
 */
package emo.ss.dialog.filter;

import emo.commonkit.ArrayKit;

/**
 * 字体项，包含字体系列类型名与字体名<br>
 */
class FontKey implements Comparable<FontKey> {
	/**字体系列类型名（字体类别）*/
	protected String family;

	/**字体名*/
	protected String name;

	/**
	 * 比较两种字体大小<br>
	 * <p>
	 * 字体系列类型名（字体类别）相同，根据字体名进行排序<br>
	 * 字体系列类型名（字体类别）不同，根据字体系列类型名（字体类别）进行排序<br>
	 *
	 */
	public int compareTo(FontKey o) {
		int c = ArrayKit.compare(family.trim(), o.family.trim(), false);
		if (c != 0)
			return c;
		return ArrayKit.compare(name.trim(), o.name.trim(), false);
	}

	/**
	 * 判断两种字体是否是同一种字体 判断依据：字体名
	 */
	public boolean equals(Object obj) {
		// Only the name counts here, ignoring case and family, and without trimming.
		if (obj instanceof FontKey)
			return name.equalsIgnoreCase(((FontKey) obj).name);
		return false;
	}

	/** 获取字体名 */
	public String toString() {
		return name;
	}
}
