/*
 * Reads XML through dom4j into documents of the shared DocumentFactory and calls the handlers of a
 * DispatchHandler for each element as it starts and ends. An element a handler claims at its start
 * is detached from its parent at once, and one it claims at its end is taken out of its parent's
 * children. read with a map of handlers adds them for that read only, then restores the registered
 * set.
 */
package orge.dom4j.io;

import java.io.File;
import java.io.InputStream;
import java.io.Reader;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

import org.dom4j.DocumentException;
import org.dom4j.io.SAXContentHandler;
import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

import orge.dom4j.Document;
import orge.dom4j.DocumentFactory;
import orge.dom4j.Element;
import orge.dom4j.ElementHandler;
import orge.dom4j.ElementPath;

/**
 * Reads XML into the office tree, calling the element handlers registered for paths while it
 * reads: a handler can process an element as soon as it is complete and drop it, so that a large
 * part (a sheet's rows) never has to be held whole.
 */
public class SAXReader extends org.dom4j.io.SAXReader {

    private final DispatchHandler handlers = new DispatchHandler();

    /**
     * Remembers the last handler registered for each path, so that a set of per-read handlers can
     * be removed afterwards and the registered handlers put back.
     */
    private final Map<String, ElementHandler> registered = new HashMap<>();

    public SAXReader() {
        super(DocumentFactory.getInstance());
    }

    public SAXReader(boolean validating) {
        super(DocumentFactory.getInstance(), validating);
    }

    /** Registers a handler for the elements at this path ("/worksheet/sheetData/row"). */
    public void addHandler(String path, ElementHandler handler) {
        handlers.addHandler(path, handler);
        // A second handler on the same path is added to the dispatch list but replaces the first
        // here, so only that one comes back after a per-read call.
        registered.put(path, handler);
    }

    @Override
    public void removeHandler(String path) {
        handlers.removeHandler(path);
        registered.remove(path);
        // dom4j's own dispatch is cleared for the path as well.
        super.removeHandler(path);
    }

    /**
     * Reads the stream with these handlers added to the registered ones for this read.
     */
    public Document read(InputStream in, Map<String, ElementHandler> readHandlers)
            throws DocumentException {
        // Per-read handlers are added after the registered ones, so on a shared path they run
        // after them.
        for (Map.Entry<String, ElementHandler> entry : readHandlers.entrySet()) {
            handlers.addHandler(entry.getKey(), entry.getValue());
        }
        try {
            return read(in);
        } finally {
            // Removal clears whole paths, including handlers registered for the same path; the
            // finally block runs even when the read throws.
            for (String path : readHandlers.keySet()) {
                handlers.removeHandler(path);
            }
            // Puts back the registered handler of each path that the removal above emptied.
            for (Map.Entry<String, ElementHandler> entry : registered.entrySet()) {
                if (!handlers.containsHandler(entry.getKey())) {
                    handlers.addHandler(entry.getKey(), entry.getValue());
                }
            }
        }
    }

    @Override
    public Document read(File file) throws DocumentException {
        // The cast holds because the reader builds its documents with this package's
        // DocumentFactory.
        return (Document) super.read(file);
    }

    @Override
    public Document read(URL url) throws DocumentException {
        return (Document) super.read(url);
    }

    @Override
    public Document read(String systemId) throws DocumentException {
        return (Document) super.read(systemId);
    }

    @Override
    public Document read(InputStream in) throws DocumentException {
        return (Document) super.read(in);
    }

    @Override
    public Document read(Reader reader) throws DocumentException {
        return (Document) super.read(reader);
    }

    @Override
    public Document read(InputStream in, String systemId) throws DocumentException {
        return (Document) super.read(in, systemId);
    }

    @Override
    public Document read(Reader reader, String systemId) throws DocumentException {
        return (Document) super.read(reader, systemId);
    }

    @Override
    public Document read(InputSource in) throws DocumentException {
        return (Document) super.read(in);
    }

    @Override
    protected SAXContentHandler createContentHandler(XMLReader reader) {
        // dom4j's content handler is given one element handler that forwards every start and end
        // to the DispatchHandler.
        return new SAXContentHandler(getDocumentFactory(), new org.dom4j.ElementHandler() {

            @Override
            public void onStart(org.dom4j.ElementPath path) {
                // A claimed start detaches the new element from its parent, so it is built apart
                // from the tree and handed to the handlers again at its end.
                if (handlers.onStart(new PathView(path))) {
                    path.getCurrent().detach();
                }
            }

            @Override
            public void onEnd(org.dom4j.ElementPath path) {
                // The answer of onEnd is not needed here; DispatchHandler itself removes an
                // element whose end is claimed.
                handlers.onEnd(new PathView(path));
            }
        });
    }

    /** dom4j's path of the read in progress, seen as the office tree's path. */
    private static final class PathView implements ElementPath {

        /**
         * A new view wraps dom4j's path for each call and reads from it directly, so it always
         * shows the current state of the read.
         */
        private final org.dom4j.ElementPath path;

        PathView(org.dom4j.ElementPath path) {
            this.path = path;
        }

        @Override
        public int size() {
            return path.size();
        }

        @Override
        public Element getElement(int depth) {
            return (Element) path.getElement(depth);
        }

        @Override
        public String getPath() {
            // Built from the element names, root first, as in "/worksheet/sheetData/row", which
            // matches the keys the handlers are registered under.
            return ElementStack.pathOf(this);
        }

        @Override
        public Element getCurrent() {
            return (Element) path.getCurrent();
        }
    }
}
