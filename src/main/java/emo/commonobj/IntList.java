package emo.commonobj;

import java.util.Arrays;

/**
 * A growable list of ints, used as a list, a stack (push, pop, peek, setTop) and a set (contains,
 * includes). Reading past the end throws ArrayIndexOutOfBoundsException.
 */
public class IntList {

    private int[] data;

    private int size;

    public IntList() {
        this(10);
    }

    public IntList(int capacity) {
        data = new int[Math.max(capacity, 1)];
    }

    public int size() {
        return size;
    }

    public boolean isEmpty() {
        return size == 0;
    }

    public void ensureCapacity(int capacity) {
        if (capacity > data.length) {
            data = Arrays.copyOf(data, Math.max(capacity, data.length * 2));
        }
    }

    public void trimToSize() {
        if (data.length > size) {
            data = Arrays.copyOf(data, Math.max(size, 1));
        }
    }

    /** Grows with zeros or cuts the list to n values. */
    public void setSize(int n) {
        ensureCapacity(n);
        if (n > size) {
            Arrays.fill(data, size, n, 0);
        }
        size = Math.max(n, 0);
    }

    private void check(int index) {
        if (index < 0 || index >= size) {
            throw new ArrayIndexOutOfBoundsException(index + " >= " + size);
        }
    }

    /** Grows the list with zeros to n values; a longer list stays as it is. */
    public void put(int n) {
        if (n > size) {
            setSize(n);
        }
    }

    // ---------------------------------------------------------------- adding

    public void add(int value) {
        ensureCapacity(size + 1);
        data[size++] = value;
    }

    public void insert(int value) {
        add(value);
    }

    /** Inserts value at index, moving the later values up. */
    public void insert(int value, int index) {
        if (index < 0 || index > size) {
            throw new ArrayIndexOutOfBoundsException(index + " > " + size);
        }
        ensureCapacity(size + 1);
        System.arraycopy(data, index, data, index + 1, size - index);
        data[index] = value;
        size++;
    }

    // ---------------------------------------------------------------- reading

    public int get(int index) {
        check(index);
        return data[index];
    }

    /** The last value, the top of the stack. */
    public int peek() {
        return get(size - 1);
    }

    public int indexOf(int value) {
        for (int i = 0; i < size; i++) {
            if (data[i] == value) {
                return i;
            }
        }
        return -1;
    }

    public boolean contains(int value) {
        return indexOf(value) >= 0;
    }

    public int[] toArray() {
        return Arrays.copyOf(data, size);
    }

    // ---------------------------------------------------------------- changing

    public void set(int index, int value) {
        check(index);
        data[index] = value;
    }

    public void setLast(int value) {
        set(size - 1, value);
    }

    /** Removes the value at index and gives it. */
    public int remove(int index) {
        check(index);
        int v = data[index];
        System.arraycopy(data, index + 1, data, index, size - index - 1);
        size--;
        return v;
    }

    public int removeLast() {
        return remove(size - 1);
    }

    /** Removes the first occurrence of value; false when there is none. */
    public boolean removeValue(int value) {
        int i = indexOf(value);
        if (i < 0) {
            return false;
        }
        remove(i);
        return true;
    }

    public void clear() {
        size = 0;
    }

    /** Empties the list and gives back its storage. */
    public void release() {
        size = 0;
        data = new int[1];
    }

    @Override
    public String toString() {
        return Arrays.toString(toArray());
    }
}
