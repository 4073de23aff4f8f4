package orge.dom4j.io;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import orge.dom4j.Element;
import orge.dom4j.ElementHandler;
import orge.dom4j.ElementPath;

/**
 * Calls the handlers registered for the path of each element a reader starts and ends, and
 * applies their answers: an element whose start is claimed stays out of the tree, and an
 * element whose end is claimed is dropped from it. A path may be given with a trailing "/";
 * several handlers may share a path and are called in the order they were added.
 */
public class DispatchHandler {

    private final Map<String, ElementHandler[]> handlers = new HashMap<String, ElementHandler[]>();

    /** Per depth: whether the open element there was kept out of the tree at its start. */
    private boolean[] keptOut = new boolean[16];

    public void addHandler(String path, ElementHandler handler) {
        String key = normalize(path);
        ElementHandler[] list = handlers.get(key);
        if (list == null) {
            list = new ElementHandler[] { handler };
        } else {
            list = Arrays.copyOf(list, list.length + 1);
            list[list.length - 1] = handler;
        }
        handlers.put(key, list);
    }

    public void removeHandler(String path) {
        handlers.remove(normalize(path));
    }

    public boolean containsHandler(String path) {
        return handlers.containsKey(normalize(path));
    }

    /**
     * Called after the element at the top of the path has been made. Returns true when a handler
     * keeps it out of the tree; the reader then builds it on its own.
     */
    public boolean onStart(ElementPath path) {
        int depth = path.size() - 1;
        if (depth < 0) {
            return false;
        }
        boolean keep = false;
        ElementHandler[] list = handlers.get(path.getPath());
        if (list != null) {
            for (ElementHandler handler : list) {
                boolean answer = handler.onStart(path);
                if (handler instanceof ISpecailFlag) {
                    answer = ((ISpecailFlag) handler).returnbooleanFlag();
                }
                keep |= answer;
            }
        }
        if (depth >= keptOut.length) {
            keptOut = Arrays.copyOf(keptOut, Math.max(keptOut.length * 2, depth + 1));
        }
        keptOut[depth] = keep;
        return keep;
    }

    /**
     * Called when the element at the top of the path is complete, before the reader leaves it.
     * An element that a handler asks to drop is taken out of its parent's children; it keeps
     * its parent link, so the reader can still step up from it. Returns whether the element was
     * kept out of the tree at its start, in which case the reader goes back to the node it was
     * in before.
     */
    public boolean onEnd(ElementPath path) {
        int depth = path.size() - 1;
        if (depth < 0) {
            return false;
        }
        boolean wasKeptOut = depth < keptOut.length && keptOut[depth];
        if (depth < keptOut.length) {
            keptOut[depth] = false;
        }
        boolean drop = false;
        ElementHandler[] list = handlers.get(path.getPath());
        if (list != null) {
            for (ElementHandler handler : list) {
                boolean answer = handler.onEnd(path);
                if (handler instanceof ISpecailFlag) {
                    answer = ((ISpecailFlag) handler).returnbooleanFlag();
                }
                drop |= answer;
            }
        }
        if (drop && !wasKeptOut) {
            Element element = path.getCurrent();
            Element parent = element == null ? null : element.getParent();
            if (parent != null) {
                parent.content(false).remove(element);
            }
        }
        return wasKeptOut;
    }

    /** Forgets the handlers and the state of the read in progress, for a read that starts over. */
    public void reset() {
        handlers.clear();
        Arrays.fill(keptOut, false);
    }

    private static String normalize(String path) {
        if (path.length() > 1 && path.endsWith("/")) {
            return path.substring(0, path.length() - 1);
        }
        return path;
    }
}
