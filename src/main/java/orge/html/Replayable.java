package orge.html;

import com.cydetia.swing.event.ChangeListener;

import f1.PlaybackController;
import f1.ActionFlagNames;
import f1.InkRegion;
import f1.InkStroke;
import f1.CaretImpl;
import f1.AttrHolder;
import f1.DocElement;
import f1.ContentState;
import f1.DocLocator;

import g1.DocumentSource;

/**
 * A document handler that buffers events and later replays them to another handler. The CaretImpl
 * callbacks are declared again below.
 */
public interface Replayable extends CaretImpl {
    
    /**
     * Sends the buffered events to handler in arrival order. In PrerHandle this also empties the
     * buffer and moves the state to STATE_END.
     */
    public void replay(CaretImpl handler);
    
    public CaretImpl getOriginalDocumentHandler();
    
    public void dispose();

    /**
     * Prepares for a new run. In PrerHandle, isExpand decides whether the owner tag is replayed as
     * a start or an end tag.
     */
    public void resetVaribles(CaretImpl documentHandler, boolean isExpand);

    /**
     * elementcode is the element code whose end tag completes the job. sd is the depth bound that
     * forces an early replay.
     */
    public void setFindEndTag(int elementcode, int sd);

    /**
     * True once the received events have triggered a replay.
     */
    public boolean isJobFinished();

    /**
     * In PrerHandle only the value 2 lets the owner end tag replay after the buffered events.
     */
    public void setOwerDepth(int depth);

    
    public void setOwner(InkRegion element, InkStroke attributes,
                         PlaybackController augs);

    
    public DocumentSource getDocumentSource();

    
    public void setDocumentSource(DocumentSource source);

    
    public void addChangeListener(ChangeListener l);

    
    public void removeChangeListener(ChangeListener l);

    /**
     * Returns one of the STATE_ constants below.
     */
    public int currentState();
 
    /* status canot be determained */
    public final static int STATE_UNKNOWN = -1;
    /* the instance have not been started, or the status is beginning */
    public final static int STATE_BEGIN = 0;
    /* event finished */
    public final static int STATE_END = 1;

    
    @Override
    public void characters(DocElement text, PlaybackController augs)
        throws ContentState;

    @Override
    public void comment(DocElement text, PlaybackController augs)
        throws ContentState;

    @Override
    public void doctypeDecl(String rootElement, String publicId,
                            String systemId, PlaybackController augs)
        throws ContentState;

    @Override
    public void emptyElement(InkRegion element, InkStroke attributes,
                             PlaybackController augs)
        throws ContentState;

    @Override
    public void endCDATA( PlaybackController augs)
        throws ContentState;

    @Override
    public void endDocument( PlaybackController augs)
        throws ContentState;

    @Override
    public void endElement(InkRegion element, PlaybackController augs)
        throws ContentState;

    @Override
    public void endGeneralEntity(String name, PlaybackController augs)
        throws ContentState;

    public void ignorableWhitespace(DocElement text, PlaybackController augs)
        throws ContentState;

    @Override
    public void processingInstruction(String target, DocElement data,
                                  PlaybackController augs)
        throws ContentState;

    @Override
    public void startCDATA( PlaybackController augs)
        throws ContentState;


    @Override
    public void startDocument(DocLocator locator, String encoding,
                              ActionFlagNames namespaceContext,
                              PlaybackController augs)
        throws ContentState;


    @Override
    public void startElement(InkRegion element, InkStroke attributes,
                             PlaybackController augs)
        throws ContentState;

    @Override
    public void startGeneralEntity(String name,
                                   AttrHolder identifier,
                                   String encoding,
                                   PlaybackController augs)
        throws ContentState;


    @Override
    public void textDecl(String version, String encoding,
                         PlaybackController augs)
        throws ContentState;

    @Override
    public void xmlDecl(String version, String standalone, 
                        String encoding,
                        PlaybackController augs)
        throws ContentState;

}
