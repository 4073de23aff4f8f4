/*
 * Declares a document handler that records parser events and forwards them later to a target
 * handler. It also covers setting up a run (target, owner tag, searched element code and depth
 * bound), a completion flag, cleanup, and change listeners told of state changes. PrerHandle
 * implements it: resetVaribles starts a run, setOwner and setFindEndTag configure it, and replay
 * sends the buffered events to the given handler.
 */
package orge.html;

import com.cydetia.swing.event.ChangeListener;

import org.apache.xerces.xni.Augmentations;
import org.apache.xerces.xni.NamespaceContext;
import org.apache.xerces.xni.QName;
import org.apache.xerces.xni.XMLAttributes;
import org.apache.xerces.xni.XMLDocumentHandler;
import org.apache.xerces.xni.XMLResourceIdentifier;
import org.apache.xerces.xni.XMLString;
import org.apache.xerces.xni.XNIException;
import org.apache.xerces.xni.XMLLocator;

import org.apache.xerces.xni.parser.XMLDocumentSource;

/**
 * A document handler that buffers events and later replays them to another handler. The XMLDocumentHandler
 * callbacks are declared again below.
 */
public interface Replayable extends XMLDocumentHandler {
    
    /**
     * In PrerHandle, replay drains the buffer into the given handler, then reports STATE_END to
     * the change listeners.
     */
    public void replay(XMLDocumentHandler handler);
    
    public XMLDocumentHandler getOriginalDocumentHandler();
    
    /**
     * Releases buffers, listeners and the target handler; the instance holds none of them
     * afterwards.
     */
    public void dispose();

    /**
     * isExpand states whether the owner tag is a start tag. PrerHandle also removes all change
     * listeners here, so they must be registered afterwards.
     */
    public void resetVaribles(XMLDocumentHandler documentHandler, boolean isExpand);

    /**
     * elementcode is an HTMLElements code whose end tag ends the search; sd bounds how deep
     * nesting may go before events are replayed anyway.
     */
    public void setFindEndTag(int elementcode, int sd);

    /**
     * True once a replay has happened in the current run.
     */
    public boolean isJobFinished();

    /**
     * PrerHandle acts only on the value 2, which places the owner end tag after the replayed
     * events.
     */
    public void setOwerDepth(int depth);

    
    /**
     * The owner's name and attributes are copied, since replay may emit the owner tag well after
     * this call.
     */
    public void setOwner(QName element, XMLAttributes attributes,
                         Augmentations augs);

    
    public XMLDocumentSource getDocumentSource();

    
    public void setDocumentSource(XMLDocumentSource source);

    
    public void addChangeListener(ChangeListener l);

    
    public void removeChangeListener(ChangeListener l);

    /**
     * Returns one of the STATE_ constants below. PrerHandle sets it before notifying listeners, so
     * a listener reads the new value.
     */
    public int currentState();
 
    /* status canot be determained */
    public final static int STATE_UNKNOWN = -1;
    /* the instance have not been started, or the status is beginning */
    public final static int STATE_BEGIN = 0;
    /* event finished */
    public final static int STATE_END = 1;

    
    @Override
    public void characters(XMLString text, Augmentations augs)
        throws XNIException;

    @Override
    public void comment(XMLString text, Augmentations augs)
        throws XNIException;

    @Override
    public void doctypeDecl(String rootElement, String publicId,
                            String systemId, Augmentations augs)
        throws XNIException;

    @Override
    public void emptyElement(QName element, XMLAttributes attributes,
                             Augmentations augs)
        throws XNIException;

    @Override
    public void endCDATA( Augmentations augs)
        throws XNIException;

    @Override
    public void endDocument( Augmentations augs)
        throws XNIException;

    @Override
    public void endElement(QName element, Augmentations augs)
        throws XNIException;

    @Override
    public void endGeneralEntity(String name, Augmentations augs)
        throws XNIException;

    public void ignorableWhitespace(XMLString text, Augmentations augs)
        throws XNIException;

    @Override
    public void processingInstruction(String target, XMLString data,
                                  Augmentations augs)
        throws XNIException;

    @Override
    public void startCDATA( Augmentations augs)
        throws XNIException;


    @Override
    public void startDocument(XMLLocator locator, String encoding,
                              NamespaceContext namespaceContext,
                              Augmentations augs)
        throws XNIException;


    @Override
    public void startElement(QName element, XMLAttributes attributes,
                             Augmentations augs)
        throws XNIException;

    @Override
    public void startGeneralEntity(String name,
                                   XMLResourceIdentifier identifier,
                                   String encoding,
                                   Augmentations augs)
        throws XNIException;


    @Override
    public void textDecl(String version, String encoding,
                         Augmentations augs)
        throws XNIException;

    @Override
    public void xmlDecl(String version, String standalone, 
                        String encoding,
                        Augmentations augs)
        throws XNIException;

}
