/*
 * Ordering used by BinarySearch: negative, zero or positive, as in Comparable.
 */
package emo.commonkit.spellcheck.util.search;

public interface SearchKey 
{
	public int compareTo (SearchKey key2);//两个对象的号码大小比较 
}
