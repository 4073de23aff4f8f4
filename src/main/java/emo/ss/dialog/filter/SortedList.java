/*
 * Keeps elements in an array that is sorted lazily: add appends and clears the sorted flag, while
 * search, contains and insertSorted sort first and then binary-search. insertSorted places each
 * element at its binary-search insertion point, so the flag stays true. Elements must be non-null
 * and mutually Comparable, because Arrays.sort and Arrays.binarySearch rely on their natural
 * order.
 */
package emo.ss.dialog.filter;

import java.util.Arrays;
import java.util.Vector;

/**
 * 有序列表，具有自动排序的功能<br>
 * 集合的内容不能为空且必须为Comparable类<br>
 * <p>
 * 有序列表可以执行添加、搜索以及获取某一项的操作<br>
 * 在每次搜索之前若有新添加的元素则先执行排序，以保证搜索的准确性<br>
 *
 */
public class SortedList<E> {

    /**
     * Only slots 0 to size-1 hold elements; the rest of the array is spare capacity.
     */
    private Object[] elements;// 存储对象的数组
    private int size = 0; // 集合中对象数量
    /**
     * True when slots 0 to size-1 are in ascending order; add clears it and ensureSorted restores
     * it.
     */
    private boolean sorted;// 是否已经排序

    /** 默认构造函数 初始容量为16 并自动排序*/
    public SortedList(){
        this(16);
    }

    /**
     * 构造函数 并自动排序<br>
     *
     * @param initCapacity
     *            数据的初始容量
     * @throws IllegalArgumentException
     *             如果initialCapacity<0
     */
    public SortedList(int initCapacity) {
        if (initCapacity < 0)
            throw new IllegalArgumentException("Illegal Capacity: " + initCapacity);
        this.elements = new Object[initCapacity];
        sorted = true;
    }

    private void checkIndex(int index) {
        // Only the upper bound is checked; a negative index reaches the array access and throws
        // ArrayIndexOutOfBoundsException there.
        if (index >= size) {
            throw new IndexOutOfBoundsException("Index: " + index + ", Size: "	+ size);
        }
    }

    /**
     * 在集合中新加一个元素<br>
     *
     * @param elem
     *            插入的元素
     */
    public void add(E elem) {
        ensureCapacity(size + 1);
        elements[size++] = elem;
        sorted = false;// 标签需要更新
    }

    /**
     * 当前表是否包含obj<br>
     * <p>
     * 此方法根据@search()结果进行判断
     *
     * @param obj
     *            待查对象
     * @return 包含obj则返回true，否则false
     */
    @SuppressWarnings("unchecked")
    public boolean contains(Object obj) {
        int i = search((E) obj);
        return i >= 0;
    }

    /**
     * 确定集合容量<br>
     * <p>
     * 如果确定的最小容量不够用，则集合容量扩大0.5倍、如果再不够则取最小容量
     *
     * @param minCapacity
     *            确定的最小容量
     */
    public void ensureCapacity(int minCapacity) {
        int oldCapacity = elements.length;
        if (minCapacity > oldCapacity) {
            // Growth is by about half plus one, e.g. 16 grows to 25 and then 38, and a capacity of
            // 0 grows to 1; a larger request is used as is.
            int newCapacity = (oldCapacity * 3) / 2 + 1;
            if (newCapacity < minCapacity)
                newCapacity = minCapacity;
            this.elements = Arrays.copyOf(elements, newCapacity);
        }
    }

    /** 确保已经排序 */
    public void ensureSorted() {
        if (!sorted) {
            sortElements();
            sorted = true;
        }
    }

    /**
     * 获取指定位置的对象<br>
     *
     * @param index
     *            位置
     */
    @SuppressWarnings("unchecked")
    public E get(int index) {
        checkIndex(index);
        return (E) elements[index];
    }

    /**
     * 搜索对象<br>
     * <p>
     * 方法采用二分查找法，执行搜索之前先保证列表是有序的
     *
     * @param obj
     *            待查对象
     * @return 对象存在则返回位置，否则返回一个<=(-1)的值，表明插入点的位置
     * @see #sortElements()
     */
    public int search(Object obj) {
        ensureSorted();
        @SuppressWarnings("unchecked")
        E e = (E) obj;
        // Searches only the live range, so spare null slots never reach compareTo; a miss returns
        // -(insertion point)-1.
        return Arrays.binarySearch(elements, 0, size, e);
    }

    /**
     *
     * 按照从小到大的顺序将对象插入集合中<br>
     * <p>
     * 此方法利用search方法给出插入点<br>
     *
     * @param elem
     *            待插入对象
     */
    public void insertSorted(E elem) {
        ensureSorted();// 确保已经排序
        ensureCapacity(size + 1);// 确保已经扩容
        int i = search(elem);
        // Decodes the insertion point, e.g. in [1,3,5] inserting 4 gives -3 and so i = 2; when an
        // equal element is found, the new one goes in at its index.
        if (i < 0)
            i = -i - 1;
        // 过程:被插入位置到现有的count个元素整体后移一位 将elem方在空出的位置上
        System.arraycopy(elements, i, elements, i + 1, size - i);
        elements[i] = elem;
        size++;
    }

    /**
     * 获取元素的数量<br>
     *
     * @return 元素的数量
     */
    public int size() {
        return size;
    }

    /**
     * 对集合中存储的对象进行排序<br>
     * <p>
     * 默认按照从小到大的顺序排列
     */
    public void sortElements() {
        Arrays.sort(elements, 0, size);
    }

    /**
     * 存储集合内容的字符串形式到Vector中
     */
    public Vector<String> toStringVector() {
        Vector<String> vector = new Vector<String>(size);
        for (int i = 0; i < size; i++) {
            vector.add(elements[i].toString());
        }
        return vector;
    }

    /** 字符串形式的存储*/
    public String toString() {
        StringBuilder sb = new StringBuilder("[");
        for (int i = 0; i < size; i++)
            sb.append(elements[i]).append(", ");
        if (size > 0) {
            int len = sb.length();
            // Removes the trailing separator after the last element.
            sb.delete(len - 2, len);
        }
        sb.append("]");
        return sb.toString();
    }

}
