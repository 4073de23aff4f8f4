/*
 * Keeps listeners as flat class-then-listener pairs in one array. add and remove build a new array
 * and swap it in without writing to the old one, so an array returned earlier by getListenerList
 * stays as it was.
 */
package com.cydetia.swing.event;

import java.lang.reflect.Array;
import java.util.EventListener;

/**
 * Listeners of several kinds in one list. getListenerList returns pairs (the listener's class,
 * then the listener) in the order they were added, so a sender walks it from the end to notify
 * the newest first.
 */
public class EventListenerList {

    /**
     * One shared empty array; remove goes back to it when the last pair is taken out.
     */
    private static final Object[] NULL_ARRAY = new Object[0];

    protected transient Object[] listenerList = NULL_ARRAY;

    public Object[] getListenerList() {
        return listenerList;
    }

    @SuppressWarnings("unchecked")
    public <T extends EventListener> T[] getListeners(Class<T> t) {
        // Reads the field once, so the count and the copy work from the same array.
        Object[] lList = listenerList;
        T[] result = (T[]) Array.newInstance(t, getListenerCount(lList, t));
        int j = 0;
        // Walks from the end, so the result lists the newest listeners first; a pair matches only
        // when its class is exactly t, not a subtype.
        for (int i = lList.length - 2; i >= 0; i -= 2) {
            if (lList[i] == t) {
                result[j++] = (T) lList[i + 1];
            }
        }
        return result;
    }

    public int getListenerCount() {
        // Each listener takes two slots, its class and itself.
        return listenerList.length / 2;
    }

    public int getListenerCount(Class<?> t) {
        return getListenerCount(listenerList, t);
    }

    private static int getListenerCount(Object[] list, Class<?> t) {
        int count = 0;
        for (int i = 0; i < list.length; i += 2) {
            if (t == list[i]) {
                count++;
            }
        }
        return count;
    }

    /**
     * A null listener is ignored and one that is not a t is refused with IllegalArgumentException;
     * adding the same listener twice stores it twice.
     */
    public synchronized <T extends EventListener> void add(Class<T> t, T l) {
        if (l == null) {
            return;
        }
        if (!t.isInstance(l)) {
            throw new IllegalArgumentException("Listener " + l + " is not of type " + t);
        }
        Object[] tmp = new Object[listenerList.length + 2];
        System.arraycopy(listenerList, 0, tmp, 0, listenerList.length);
        tmp[listenerList.length] = t;
        tmp[listenerList.length + 1] = l;
        listenerList = tmp;
    }

    public synchronized <T extends EventListener> void remove(Class<T> t, T l) {
        if (l == null) {
            return;
        }
        int index = -1;
        // Searches from the end, so with duplicates the most recently added pair goes; the class
        // must match exactly and the listener by equals.
        for (int i = listenerList.length - 2; i >= 0; i -= 2) {
            if (listenerList[i] == t && listenerList[i + 1].equals(l)) {
                index = i;
                break;
            }
        }
        if (index != -1) {
            Object[] tmp = new Object[listenerList.length - 2];
            System.arraycopy(listenerList, 0, tmp, 0, index);
            // Skips the second copy when the removed pair was last, for example 6 slots with index
            // 4 leaves tmp at 4 slots and nothing to shift.
            if (index < tmp.length) {
                System.arraycopy(listenerList, index + 2, tmp, index, tmp.length - index);
            }
            listenerList = tmp.length == 0 ? NULL_ARRAY : tmp;
        }
    }
}
