/*
 * Static helpers that return a new array with one item added, inserted or removed, or that read
 * the largest int; the source array is left unchanged.
 */
package emo.commonpg;

public class ArrayUtils
{
	/**
	 * 主要用来在数组的末尾添加新添一项int值
	 */
	public static int[] append(int[] values, int addValue)
	{
		int[] newArray = null;
		if(values == null)
		{
			newArray = new int[]{addValue};
		}
		else
		{
			int l = values.length;
			newArray = new int[l + 1];
			System.arraycopy(values, 0, newArray, 0, values.length);
			newArray[l] = addValue;
		}
		return newArray;
	}
	
	
	/**
	 * pos must lie in 0..values.length: for {1,2,3}, 9 and pos 1 the result is {1,9,2,3}. A null
	 * array ignores pos and gives {addValue}.
	 */
	public static  int[] insertAt(int[] values, int addValue, int pos)
	{
		int[] newArray = null;
		if(values == null)
		{
			newArray = new int[] { addValue };
		}
		else
		{
			int l = values.length;
			newArray = new int[l + 1];
			System.arraycopy(values, 0, newArray, 0, pos);
			newArray[pos] = addValue;
			if (pos < l)
			{
				System.arraycopy(values, pos, newArray, pos + 1, l - pos);
			}
		}
		return newArray;
	}
	
	
	/**
	 * Needs at least one element; an empty array throws ArrayIndexOutOfBoundsException at
	 * values[0].
	 */
	public static int max(int[] values)
	{
		int max = values[0];
		for (int i = 0; i < values.length; i++)
		{
			if(values[i] > max)
			{
				max = values[i];
			}
		}
		return max;
	}
	
	/**
	 * @param pos 待删除元素的位置
	 */
	public static int[] removeAt(int[] values , int pos)
	{
		if(values == null)
		{
			return null;
		}
		// Removing pos 1 from {4,5,6} copies {4} and then {6}, giving {4,6}; a zero-length array
		// throws NegativeArraySizeException here.
		int[] newArray = new int[values.length - 1];
		if (pos > 0)
		{
			System.arraycopy(values, 0, newArray, 0, pos);
		}
		if (pos < values.length - 1)
		{
			System.arraycopy(values, pos + 1, newArray, pos, values.length - pos - 1);
		}
		return newArray;
	}
	
	/**
	 * Copies every item except index into the caller's destEmentArr, which must hold at least
	 * length - 1 slots, and returns it. A null array, or one with one item or none, gives null.
	 */
	public static<T> T[] removeElementAt(T[] sourceElement , T[] destEmentArr , int index)
	{
		T[] newArray = null;
		if(sourceElement == null || sourceElement.length <=1)
		{
			return newArray;
		}
		newArray = destEmentArr;
		int l = sourceElement.length;
		if (index == 0)
		{
			System.arraycopy(sourceElement, index + 1, newArray, 0, l - 1);
		}
		else if (index == l - 1)
		{
			System.arraycopy(sourceElement, 0, newArray, 0, l - 1);
		}
		else
		{
			System.arraycopy(sourceElement, 0, newArray, 0, index);
			System.arraycopy(sourceElement, index + 1, newArray, index, l - index - 1);
		}
		return newArray;
	}
}
