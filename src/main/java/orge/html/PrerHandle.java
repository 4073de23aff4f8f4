/*
 * Buffers the XNI events that follow an owner tag and forwards them later, in order, to a target
 * handler. setOwner and setFindEndTag configure the owner tag, the element code searched for and a
 * depth bound, while resetVaribles sets the target, clears the buffer and run state and drops
 * listeners. Element, text and comment callbacks append Items to itemList and track nesting depth.
 * Reaching the searched element, passing the depth bound, meeting a tag named like the owner, or
 * reaching endDocument triggers replay. replay emits the owner tag before or after the buffered
 * events, drains the buffer and reports STATE_END to change listeners.
 */
package orge.html;

import com.cydetia.swing.event.ChangeEvent;
import com.cydetia.swing.event.ChangeListener;
import org.apache.xerces.util.XMLAttributesImpl;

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

import org.cyberneko.html.HTMLElements;

import java.util.ArrayList;
import java.util.Vector;

public class PrerHandle implements Replayable {
    /**
     * Target of every replay; resetVaribles sets it and dispose clears it.
     */
    private XMLDocumentHandler originalDocumentHandler;

    /**
     * True once the end tag with the searched element code has been buffered; it decides whether
     * the owner tag goes after the buffered events instead of before them.
     */
    private boolean sucess;

    /**
     * Set after a replay so isJobFinished reports completion; endDocument replays only while it is
     * false.
     */
    private boolean finished;

    /**
     * Bound on nesting: startElement replays when depth exceeds it, and endElement replays when
     * the absolute value of depth does.
     */
    private int stopDepth;

    /**
     * Nesting relative to where buffering began: each start tag adds one and each end tag
     * subtracts one, so it goes negative when end tags close elements opened before buffering
     * started.
     */
    private int currentDepth;

    /**
     * HTMLElements code of the element being searched for, set by setFindEndTag.
     */
    private int elementCode;

    /**
     * Copy of the owner tag's name, made by setOwner so that later changes to the parser's QName
     * do not reach it.
     */
    private QName currentQName;

    /**
     * Owner attributes as a flat list of alternating local name and value, so entry i is a name
     * and entry i+1 its value.
     */
    private ArrayList<String> currentAttrsList = new ArrayList<String>(20);

    /**
     * Whether the owner is a start tag; replay emits it through startElement when true and through
     * endElement otherwise.
     */
    private boolean isStartElement;

    /**
     * Single attribute buffer reused for every emitted event and emptied before each one, so
     * handlers must not keep it past the callback.
     */
    private XMLAttributes fAttributes = new XMLAttributesImpl(20);

    
    @Override
	public void characters(XMLString text, Augmentations augs)
	    throws XNIException {
	
        // Empty text is not buffered; the content is copied into a String at once.
        if(text.length>0)
            this.itemList.add(new Item(CHARACTER, null, text.toString(), null));
    }


    
    @Override
	public void comment(XMLString text, Augmentations augs)
	    throws XNIException {
	
        // Empty comments are skipped like empty text, and the rest is copied into a String.
        if(text.length>0)
            this.itemList.add(new Item(COMMENT_ELEMENT, null, text.toString(), null));
    }


    
    /**
     * Doctype declarations are neither buffered nor forwarded to the target.
     */
    @Override
	public void doctypeDecl(String root, String publicId, String systemId,
	                        Augmentations augs) throws XNIException {
    }


    /**
     * Item type codes; replay switches on them to pick the handler callback.
     */
    final int CHARACTER = 0;

    final int START_ELEMENT = 1;

    final int END_ELEMENT = 2;

    final int EMPTY_ELEMENT = 3;

    final int COMMENT_ELEMENT = 4;

    
    @Override
	public void emptyElement(QName element, XMLAttributes attributes,
	                         Augmentations augs) throws XNIException {
	
        // Only the local name is stored, and the Item copies the attributes, so the parser may
        // reuse its own attribute object afterwards.
        itemList.add(new Item(EMPTY_ELEMENT, element.localpart, null, attributes));
    }


    
    @Override
	public void endCDATA( Augmentations augs)
	    throws XNIException {
    }


    
    @Override
	public void endDocument( Augmentations augs)
	    throws XNIException {
	// Any exception thrown by the replay, the forwarded endDocument or dispose is caught here and
	// not rethrown.
	try {
            // Events still buffered when the document ends are flushed here, so the target
            // receives them before endDocument.
            if(!this.finished) {
                this.replay(originalDocumentHandler);
                this.finished = true;
            }
            originalDocumentHandler.endDocument(augs);
            // After dispose the instance holds no buffers, listeners or target handler.
            this.dispose();
        } catch(Exception e) {}
    }


    
    @Override
	public void endElement(QName element, Augmentations augs)
	    throws XNIException {
	
        // The end tag is buffered before the checks, so a replay it triggers includes it.
        itemList.add(new Item(END_ELEMENT, element.localpart, null, null));
        currentDepth--;
        // A matching code sets success. replay then emits the owner tag after the buffered events
        // only when the owner is an end tag and setOwerDepth gave 2; otherwise the owner tag is
        // not emitted.
        if(HTMLElements.getElement(element.rawname).code == this.elementCode){
            sucess = true;
        }
        
        // Depth is compared by absolute value so that unmatched end tags count too: with stopDepth
        // 2, three end tags with no start tags take depth to -3, and 3 > 2 triggers replay.
        if(sucess || Math.abs(this.currentDepth) > stopDepth) {
            this.replay(this.getOriginalDocumentHandler());
            this.finished = true;
        }
        
    }


    
    @Override
	public void endGeneralEntity(String name, Augmentations augs)
	    throws XNIException {
    }


    
    @Override
	public XMLDocumentSource getDocumentSource() {
        // No document source is kept, and setDocumentSource ignores its argument.
        return null;
    }


    
    @Override
	public XMLDocumentHandler getOriginalDocumentHandler() {
        return originalDocumentHandler;
    }


    
    @Override
	public void ignorableWhitespace(XMLString text, Augmentations augs)
	    throws XNIException {
    }



    
    @Override
	public void processingInstruction(String target, XMLString data,
	                                  Augmentations augs)
	    throws XNIException {
    }



    @Override
	public void replay(XMLDocumentHandler handler) {
        
        // One QName is reused for every emitted event and overwritten before the next, so a
        // handler must copy it if it keeps it.
        QName el = new QName();
        // the owner tag goes first unless its matching end tag was found
        if(!this.sucess) {
            // Rebuilds the owner's attributes as CDATA from the flat name/value list, using the
            // local name as both local and raw name.
            this.fAttributes.removeAllAttributes();
            for(int i = 0,size=currentAttrsList.size();
                i < size; i+=2) {
                String qName = currentAttrsList.get(i);
                el.setValues(null, qName, qName, null); 
                this.fAttributes.addAttribute(el, "CDATA", currentAttrsList.get(i+1)); 
            }
            if(isStartElement){
                handler.startElement(this.currentQName, fAttributes, null);
            } else {
                handler.endElement(this.currentQName, null);
            }
        }

        while (itemList.size()>0) {
            this.fAttributes.removeAllAttributes();
            // Items are taken from the front, so events reach the handler in the order they were
            // buffered.
            Item item = itemList.remove(0);
            int st = item.type;
            // Only start and empty tags carry attributes. Comments get a null name here, which the
            // comment callback does not read.
            if (st != CHARACTER) {
                if (st != END_ELEMENT) {
                    if (item.attrList != null) {
                        int ct = item.attrList.size();
                        for(int i = 0; i < ct; i+=2) {
                            String qName = item.attrList.get(i);
                            el.setValues(null, qName, qName, null); 
                            this.fAttributes.addAttribute(el, "CDATA", item.attrList.get(i+1)); 
                        }
                    }
                }
                String qName = item.eleName;
                el.setValues(null, qName, qName, null); 
            }

            // Every callback from replay passes null Augmentations.
            switch (st) {
            case START_ELEMENT:
                handler.startElement(el, fAttributes, null);
                break;
            case END_ELEMENT:
                handler.endElement(el, null);
                break;
            case EMPTY_ELEMENT:
                handler.emptyElement(el, fAttributes, null);
                break;
            case CHARACTER:
                {
                    String msg=item.text;
                    if(msg!=null){
                            // Each emitted event gets a new XMLString over a char copy of the
                            // stored text.
                            handler.characters(new XMLString(msg.toCharArray(), 0, msg.length()),
                                                null);
                    }
                }
                break;
            case COMMENT_ELEMENT:
                {
                    String msg=item.text;
                    if(msg!=null){
                            handler.comment(new XMLString(msg.toCharArray(), 0, msg.length()),
                                                        null);
                    }
                }
                break;
            default:
                break;
            }
        }

        // When the searched end tag was found, the owner is an end tag and the owner depth is 2,
        // the owner end tag is emitted after the buffered events instead of before them.
        if(this.sucess && !isStartElement && this.owerDepth == 2) {
            this.fAttributes.removeAllAttributes();
            for(int i = 0,size=currentAttrsList.size();
                i < size; i+=2) {
                String qName = currentAttrsList.get(i);
                el.setValues(null, qName, qName, null); 
                this.fAttributes.addAttribute(el, "CDATA", currentAttrsList.get(i+1)); 
            }
            if(isStartElement){
                handler.startElement(this.currentQName, fAttributes, null);
            } else {
                handler.endElement(this.currentQName, null);
            }
        }
        
        itemList.clear();
        // Listeners hear STATE_END at the end of every replay, including any later replays in the
        // same run.
        this.fireChangeEvent(STATE_END);
    }


    
    /**
     * stopDepth, elementCode and the owner are not reset here. setFindEndTag and setOwner supply
     * them.
     */
    @Override
	public void resetVaribles(XMLDocumentHandler originalDocumentHandler,
	                          boolean isStartElement) {
        this.originalDocumentHandler = originalDocumentHandler;
        this.sucess = false;
        this.finished = false;
        this.currentDepth = 0;
        this.isStartElement = isStartElement;
        this.fAttributes.removeAllAttributes();
        itemList.clear();
        currentState = STATE_BEGIN;
        // STATE_BEGIN goes to the listeners of the previous run before all listeners are removed,
        // so listeners for the new run must be added after this call.
        this.fireChangeEvent(STATE_BEGIN);
        listeners.removeAllElements();
        // With owerDepth back at -1, the owner is not emitted after the events until
        // setOwerDepth(2) is called again.
        owerDepth = -1;

    }


    
    @Override
	public void setDocumentSource(XMLDocumentSource source) {
    }


    
    @Override
	public void setOwner(QName element, XMLAttributes attributes,
	                     Augmentations augs) {
        this.currentQName = new QName(element);
        // A null attribute list is treated as empty, and pairs are stored in attribute order.
        int ct = attributes==null?0:attributes.getLength();
        currentAttrsList.clear();
        if(ct>0)
            for(int i = 0; i < ct; i++) {
                currentAttrsList.add(attributes.getLocalName(i));
                currentAttrsList.add(attributes.getValue(i));
            }
    }


    
    @Override
	public void startCDATA(Augmentations augs)

	    throws XNIException {
    }


    
    @Override
	public void startDocument(XMLLocator locator, String encoding, 


	                          NamespaceContext nsContext, Augmentations augs)
	    throws XNIException {
    }


    private ArrayList<Item> itemList = new ArrayList<Item>(10);

    
    @Override
	public void startElement(QName element, XMLAttributes attributes,
	                         Augmentations augs)
	    throws XNIException {

        // Depth is raised and the tag buffered before the check, so the triggering tag is replayed
        // last. Example with stopDepth 1: the first start tag makes depth 1 and is held, and a
        // nested one makes depth 2 and triggers replay.
        currentDepth++;
        itemList.add(new Item(START_ELEMENT, element.localpart, null, attributes));
        
        // setOwner must run first, because currentQName.localpart is read here. Replay starts early on an
        // element with the searched code, on exceeding stopDepth, or on a tag named like the
        // owner. Success is cleared so the owner tag is emitted first.
        if(HTMLElements.getElement(element.rawname).code == this.elementCode || currentDepth > stopDepth || this.currentQName.localpart.equals(element.localpart)){
            this.sucess = false;
            this.replay(this.getOriginalDocumentHandler());
            this.finished = true;
        }
        
    }


    
    @Override
	public void startGeneralEntity(String name, XMLResourceIdentifier identifier,
	                               String encoding, Augmentations augs)
	    throws XNIException {
    }


    
    @Override
	public void textDecl(String version, String encoding, Augmentations augs)
	    throws XNIException {
    }


    
    @Override
	public void xmlDecl(String version, String standalone, String encoding,
	                    Augmentations augs) throws XNIException {
    }


    private Vector<ChangeListener> listeners = new Vector<ChangeListener>(2);

    private int owerDepth = -1;
   
    
    @Override
    public void addChangeListener(ChangeListener l) {
        listeners.add(l);
    }

    
    @Override
    public int currentState() {
        return this.currentState;
    }

    
    @Override
	public void dispose() {
        // Clears and drops every buffer, the listener list and the target handler.
        listeners.clear();
        listeners = null;
        currentAttrsList.clear();
        currentAttrsList = null;
        fAttributes = null;
        itemList.clear();
        itemList = null;
        originalDocumentHandler = null;
    }

    
    protected void fireChangeEvent(int state) {
        // currentState is updated before listeners run, so currentState() called from a listener
        // returns the new state. All listeners share one ChangeEvent whose source is this handler.
        currentState = state;
        ChangeEvent c = new ChangeEvent(this);
        for(int i = 0; i < listeners.size(); i++) {
            ChangeListener l = listeners.get(i);
            l.stateChanged(c);
        }
    }

    
    @Override
    public boolean isJobFinished() {
        return this.finished;
    }

    
    @Override
    public void removeChangeListener(ChangeListener l) {
        listeners.remove(l);
    }

    
    @Override
    public void setFindEndTag(int searchCode, int searchDepth) {
        // searchCode is compared with the HTMLElements codes of start and end tags, and
        // searchDepth becomes the depth bound.
        elementCode = searchCode;
        stopDepth = searchDepth;
    }

    
    /**
     * Stays STATE_UNKNOWN until the first resetVaribles or replay.
     */
    private int currentState = STATE_UNKNOWN;

    
    @Override
    public void setOwerDepth(int depth) {
        // Only the value 2 changes replay: it lets the owner end tag follow the buffered events.
        owerDepth = depth;
    }

    /**
     * One buffered event. As an inner class, Item reads the outer type codes, and its name, text
     * and attributes are filled depending on the type.
     */
    public class Item {
        String eleName;
        int type;
        String text;
        /**
         * Alternating local name and value; null when the event had no attributes, a case replay
         * checks for.
         */
        ArrayList<String> attrList;

        Item(int type, String eleName, String text, 
             XMLAttributes attributes) {
            this.eleName = eleName;
            this.type = type;
            this.text = text;
            if(attributes != null && 
               attributes.getLength() > 0) {
                // Sized for two entries per attribute.
                attrList = new ArrayList<String>(attributes.getLength()*2);
                addAttrbute(attributes);
            }
        }

        void addAttrbute(XMLAttributes attributes) {
            int len = attributes.getLength();
            for(int i = 0; i < len; i++) {
                attrList.add(attributes.getLocalName(i));
                attrList.add(attributes.getValue(i));
            }
        }

        public void reset() {
            // Returns the Item to an empty CHARACTER event and keeps the attribute list allocated
            // for reuse.
            type = CHARACTER;
            eleName = null;
            text = null;
            if(attrList != null)
                attrList.clear();
        }

    }
    
}
