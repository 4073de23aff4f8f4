/*
 * Holds the open elements of a read as a growable array, root at index 0 and the current element
 * at lastIndex, and serves as the ElementPath that handlers are given. The reader pushes each
 * element as it starts and pops it as it ends, so size, getElement and getPath always describe the
 * element being read.
 */
package orge.dom4j.io;

import java.util.Arrays;

import orge.dom4j.Element;
import orge.dom4j.ElementPath;

/**
 * The open elements of a document being read, root first, which handlers see as their path.
 */
public class ElementStack implements ElementPath {

    private Element[] stack;

    /**
     * Index of the top element; -1 means the stack is empty.
     */
    private int lastIndex = -1;

    private DispatchHandler dispatchHandler;

    public ElementStack() {
        this(50);
    }

    public ElementStack(int capacity) {
        stack = new Element[capacity];
    }

    public void setDispatchHandler(DispatchHandler handler) {
        this.dispatchHandler = handler;
    }

    public DispatchHandler getDispatchHandler() {
        return dispatchHandler;
    }

    public void clear() {
        // Only the used slots are nulled, which drops the references while keeping the array for
        // the next read.
        Arrays.fill(stack, 0, lastIndex + 1, null);
        lastIndex = -1;
    }

    public void pushElement(Element element) {
        if (++lastIndex >= stack.length) {
            // The array doubles, with 8 as the floor so that a capacity of 0 can grow: 0 becomes
            // 8, 8 becomes 16, 50 becomes 100.
            stack = Arrays.copyOf(stack, Math.max(stack.length * 2, 8));
        }
        stack[lastIndex] = element;
    }

    public Element popElement() {
        if (lastIndex < 0) {
            return null;
        }
        Element element = stack[lastIndex];
        // The slot is nulled so that the popped element is not held by the stack.
        stack[lastIndex--] = null;
        return element;
    }

    public Element peekElement() {
        return lastIndex < 0 ? null : stack[lastIndex];
    }

    @Override
    public int size() {
        return lastIndex + 1;
    }

    @Override
    public Element getElement(int depth) {
        return depth >= 0 && depth <= lastIndex ? stack[depth] : null;
    }

    @Override
    public Element getCurrent() {
        return peekElement();
    }

    @Override
    public String getPath() {
        return pathOf(this);
    }

    /**
     * A stack holding the same elements and dispatch handler, which changes independently of
     * this one.
     */
    public ElementStack copy() {
        // The copy holds the same element objects in a new array, so pushing or popping on one
        // stack leaves the other unchanged; the floor of 1 covers a stack built with capacity 0.
        ElementStack copy = new ElementStack(Math.max(stack.length, 1));
        System.arraycopy(stack, 0, copy.stack, 0, lastIndex + 1);
        copy.lastIndex = lastIndex;
        copy.dispatchHandler = dispatchHandler;
        return copy;
    }

    /** Drops the elements and the dispatch handler. */
    public void dispose() {
        clear();
        dispatchHandler = null;
    }

    /** "/" followed by the names from the root down, separated by "/". */
    static String pathOf(ElementPath path) {
        int size = path.size();
        // An empty path is the root path "/"; with HTML and BODY open the result is "/HTML/BODY".
        if (size == 0) {
            return "/";
        }
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < size; i++) {
            builder.append('/').append(path.getElement(i).getName());
        }
        return builder.toString();
    }
}
