/*
 * Returns the index of a key that compares equal in an array sorted ascending by compareTo, or -1
 * if there is none; with duplicates, any matching index may be returned.
 */
package emo.commonkit.spellcheck.util.search;

public class BinarySearch {
	
	public static int search(SearchKey[] keys, SearchKey key) {
		int low = 0;
		int high = keys.length - 1;
		int mid, result;
		while (low <= high) {
			mid = (low + high) / 2;
			result = key.compareTo(keys[mid]);
			if (result < 0)
				high = mid - 1;
			else if (result > 0)
				low = mid + 1;
			else
				return mid;
		}
		return -1;
	}
}
