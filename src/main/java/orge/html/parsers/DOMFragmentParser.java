/*
 * Turns the event stream of an HTML scanner into a dom4j tree. parse wraps a SAX input source, and
 * the HTMLConfiguration built in the constructor scans it. The callbacks below add elements, text,
 * CDATA, comments and entities under fCurrentNode, which moves down on each start tag and back up
 * on each end tag. When an IProcessor is given, each element is also pushed on an ElementStack
 * that a DispatchHandler inspects, and the processor is called when the head ends, when a body
 * starts before any head, and when the document ends. A HEAD met after HTML is placed directly
 * under the HTML element while the stacks are swapped, and the earlier position is restored at the
 * head's end.
 */
package orge.html.parsers;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;
import java.net.URL;
import java.util.List;

import org.apache.xerces.xni.Augmentations;
import org.apache.xerces.xni.NamespaceContext;
import org.apache.xerces.xni.QName;
import org.apache.xerces.xni.XMLAttributes;
import org.apache.xerces.xni.XMLLocator;
import org.apache.xerces.xni.XMLResourceIdentifier;
import org.apache.xerces.xni.XMLString;
import org.apache.xerces.xni.XNIException;
import org.apache.xerces.xni.parser.XMLConfigurationException;
import org.apache.xerces.xni.parser.XMLDocumentSource;
import org.apache.xerces.xni.parser.XMLErrorHandler;
import org.apache.xerces.xni.parser.XMLInputSource;
import org.apache.xerces.xni.parser.XMLParserConfiguration;
import org.dom4j.Entity;
import org.xml.sax.ErrorHandler;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.SAXNotRecognizedException;
import org.xml.sax.SAXNotSupportedException;
import org.xml.sax.SAXParseException;

import emo.ebeans.Theme;
import emo.fc.html.HtmlUtils;
import orge.dom4j.Attribute;
import orge.dom4j.Branch;
import orge.dom4j.CDATA;
import orge.dom4j.Comment;
import orge.dom4j.Document;
import orge.dom4j.DocumentFactory;
import orge.dom4j.Element;
import orge.dom4j.Node;
import orge.dom4j.Text;
import orge.dom4j.io.DispatchHandler;
import orge.dom4j.io.ElementStack;
import orge.dom4j.tree.AbstractDocument;
import orge.dom4j.tree.AbstractElement;
import orge.html.HTMLConfiguration;
import orge.html.HTMLParser;
import orge.html.HTMLScanner;
import orge.html.IParserLister;
import orge.html.ParseEvent;
import orge.html.css.WStyleSheet;
import orge.html.ext.WXMLDocumentHandler;
import orge.html.sax.IProcessor;

/**
 * Document handler that builds dom4j nodes for the HTML scanner's events,
 * appending them under the branch passed to <code>parse</code>.
 */
public class DOMFragmentParser implements WXMLDocumentHandler {

	/**
	 * Tag names to match. The HEAD start and BODY checks are case-sensitive, while the
	 * processor-less HEAD end check and the FRAME check ignore case.
	 */
	private final String HEAD = "HEAD";
	private final String BODY = "BODY";
	private final String FRAME = "FRAME";

	/**
	 * Registered with the configuration in the constructor, so the fragment feature and these two
	 * properties can be set and read through it.
	 */
	protected static final String[] RECOGNIZED_FEATURES = { "http://cyberneko.org/html/features/document-fragment", };

	protected static final String[] RECOGNIZED_PROPERTIES = {
			"http://apache.org/xml/properties/internal/error-handler",
			"http://apache.org/xml/properties/dom/current-element-node", };

	protected static final String ERROR_HANDLER = "http://apache.org/xml/properties/internal/error-handler";

	protected static final String CURRENT_ELEMENT_NODE = "http://apache.org/xml/properties/dom/current-element-node";

	protected static final String DOCUMENT_FRAGMENT = "http://cyberneko.org/html/features/document-fragment";

	/** 父节点 */
	protected Branch parent;

	/** Document factory. */
	protected DocumentFactory docFactory;

	/** 下一个root */
	private Branch root;

	protected XMLDocumentSource fDocumentSource;
	/**
	 * Set only when the root given to parse is an AbstractDocument. Comments check its skip flag,
	 * processing instructions and properties go to it, and the reset listener clears it.
	 */
	protected Document fDocument;

	/**
	 * True between startCDATA and endCDATA. While it is set, characters builds or extends CDATA
	 * nodes instead of text nodes.
	 */
	protected boolean fInCDATASection;
	/**
	 * Branch that new nodes are appended to. It starts at the parse root and follows start and end
	 * tags.
	 */
	protected Branch fCurrentNode;

	/** Parser configuration. */
	protected XMLParserConfiguration fParserConfiguration;

	private WStyleSheet styleSheet;

	/**
	 * System id of the input, or its public id when there is none. It is used to resolve frame
	 * sources, the style sheet base and linked style sheet paths.
	 */
	private String sourceFileName;

	/**
	 * Open elements. They are pushed and popped only when a processor is present, and the stack is
	 * exchanged with backElementStack around the head.
	 */
	private ElementStack elementStack;

	/**
	 * Set through setHTMLEncoding and handed to the style sheet before a linked sheet is imported.
	 */
	private String htmlEncode;

	private DispatchHandler dispatchHandler;

	private IProcessor processor;

	/**
	 * Set once the processor-less path has handled the head end, so any later HEAD end tag just
	 * climbs one level.
	 */
	private boolean meetHeadEnd;

	/**
	 * Set at the first HEAD start tag. After that, HEAD and BODY start tags get no special
	 * treatment.
	 */
	private boolean meetHeadStart;

	/**
	 * Set at the first HTML element, which becomes root.
	 */
	private boolean meetHtml;

	/**
	 * Node that was current when HEAD started; it becomes current again when the head ends.
	 */
	private Branch backCurrentRoot;

	/**
	 * Copy of the stack taken at the HTML element. It is exchanged with the live stack at head
	 * start and made live again at head end.
	 */
	private ElementStack backElementStack;

	/**
	 * Keeps the reset listener from being registered again when parse runs more than once on this
	 * instance.
	 */
	private boolean resetListenerAdded;

	/**
	 * Factory hook. parse calls it on every call, so each parse starts with an empty stack.
	 */
	protected ElementStack createElementStack() {
		return new ElementStack();
	}

	/**
	 * Releases the stack's and dispatch handler's state before dropping them, then nulls the other
	 * references. The configuration is gone afterwards, so parse cannot be used on this instance
	 * again.
	 */
	public void dispose() {
		if (elementStack != null) {
			elementStack.dispose();
			elementStack = null;
		}
		if (dispatchHandler != null) {
			dispatchHandler.reset();
			dispatchHandler = null;
		}

		styleSheet = null;
		processor = null;
		fParserConfiguration = null;
		fDocumentSource = null;
		fDocument = null;
		docFactory = null;
		fCurrentNode = null;
		parent = null;
	}

	/**
	 * start解析
	 */
	public void parse(String source, Branch root, IProcessor processor)
			throws SAXException, IOException {
		// The string is taken as a system id, so it names the resource to read, not the markup
		// itself.
		parse(new InputSource(source), root, processor);
	}

	/**
	 * 解析HMTL
	 */
	public void parse(InputSource source, Branch root, IProcessor processor)
			throws SAXException, IOException {
		// The document factory comes from the root's document when the root is an
		// AbstractDocument. Otherwise, if none has been set yet, the shared default instance is
		// used.
		elementStack = this.createElementStack();
		this.processor = processor;
		fCurrentNode = root;
		if (root instanceof AbstractDocument) {
			this.fDocument = (Document) root;
			this.docFactory = ((AbstractDocument) root).getDocumentFactory();
		}

		if (docFactory == null) {
			this.docFactory = DocumentFactory.getInstance();
		}
		// This is the HTMLConfiguration made in the constructor, so the cast holds until dispose
		// clears it.
		HTMLConfiguration cfg = (HTMLConfiguration) fParserConfiguration;
		// The listener is registered once per parser. Event type 0 clears the document and
		// every head/html tracking field, so a restart builds from an empty tree.
		if (!resetListenerAdded) {
		resetListenerAdded = true;
		cfg.addIParserListener(new IParserLister() {

			@Override
			public void notifyParseEvent(ParseEvent evt) {
				// event type 0 resets the document and the parser state
				if (evt.getEventType() == 0) {
					fDocument.removeAllChild();
					fDocument.setRootElement(null);
					fCurrentNode = fDocument;
					getDispatchHandler().reset();
					getElementStack2(DOMFragmentParser.this).clear();

					setMeetHeadEnd(DOMFragmentParser.this, false);
					setMeetHeadStart(DOMFragmentParser.this, false);
					setMeetHtml(DOMFragmentParser.this, false);
					setBackCurrentRoot(DOMFragmentParser.this, null);
					setRoot(DOMFragmentParser.this, null);
					setBackElementStack(DOMFragmentParser.this, null);
				}
			}
		});
		}
		try {
			String publicId = source.getPublicId();
			String systemId = source.getSystemId();
			String baseSystemId = systemId;
			String encoding = source.getEncoding();
			InputStream byteStream = source.getByteStream();
			Reader charStream = source.getCharacterStream();

			// The SAX source's ids, encoding and both streams are copied into a Xerces input
			// source. The system id also serves as the base id.
			XMLInputSource inputSource = new XMLInputSource(publicId, systemId,
					baseSystemId);
			inputSource.setEncoding(encoding);
			inputSource.setByteStream(byteStream);
			inputSource.setCharacterStream(charStream);

			if ((sourceFileName = source.getSystemId()) == null)
				sourceFileName = source.getPublicId();

			// Every handler callback below runs inside this call.
			fParserConfiguration.parse(inputSource);
		} catch (XNIException e) {
			// An embedded exception is carried into the SAXParseException. No locator is given, so
			// the error has no position.
			Exception ex = e.getException();
			if (ex != null)
				throw new SAXParseException(e.getMessage(), null, ex);
			throw new SAXParseException(e.getMessage(), null);
		}
	}

	/**
	 * Builds an HTMLConfiguration around the processor and turns the fragment feature off;
	 * setFragment can turn it back on. This object then becomes the configuration's document
	 * handler.
	 */
	public DOMFragmentParser(IProcessor processor) {
		// create parser configuration
		fParserConfiguration = new HTMLConfiguration(processor);

		// add recognized features and properties
		fParserConfiguration.addRecognizedFeatures(RECOGNIZED_FEATURES);
		fParserConfiguration.addRecognizedProperties(RECOGNIZED_PROPERTIES);

		// set state
		fParserConfiguration.setFeature(DOCUMENT_FRAGMENT, false);

		// set the document handler so we get the document.
		fParserConfiguration.setDocumentHandler(this);
	}

	// characters
	@Override
	public void characters(XMLString text, Augmentations augs)
			throws XNIException {

		Node child;
		// the document holds no text: after the root element it goes to the root, before it is dropped
		if (fCurrentNode == fDocument) {
			if (fDocument.getRootElement() != null)
				fDocument.addText(text.toString());
			return;
		}
		// A run is merged into the last child when that child is of the same kind. For example,
		// runs "ab" then "cd" give one node "abcd".
		int count = fCurrentNode.nodeCount();
		if (fInCDATASection) {
			Node node = null;
			if (count > 0) {
				node = fCurrentNode.node(count - 1);
			}
			// node type 4: CDATA section
			if (node != null && node.getNodeType() == 4) {
				CDATA cdata = (CDATA) node;
				cdata.appendText(text.toString());
			} else {
				child = docFactory.createCDATA(text.toString());
				fCurrentNode.add(child);
			}
		} else {
			// handle text
			Node node = null;
			if (count > 0) {
				node = fCurrentNode.node(count - 1);
			}
			// node type 3: text
			if (node != null && node.getNodeType() == 3) {
				Text textNode = (Text) node;
				textNode.appendText(text.toString());
			} else {
				// An empty run never creates a new node.
				int length = text.length;
				if (length <= 0)
					return;
				String pool;
				// For example, a 3-char run "abc" is hashed, and the cached String is reused when
				// its chars match. Runs of 5 or more chars with no processor always get a new
				// String.
				if (processor != null || length < 5) {
					// reuse pooled strings for short or processed text
					int hash = HTMLScanner.hash(text.ch, text.offset,
							text.length);
					pool = (String) HTMLScanner.STRING_POOL.get(hash);
					// different runs can share a hash, so the pooled string is used only when it
					// holds the same chars
					if (pool == null || !pool.contentEquals(
							java.nio.CharBuffer.wrap(text.ch, text.offset, text.length))) {
						// On a miss or a hash collision, the new string replaces the pool entry
						// for that hash.
						pool = text.toString();
						HTMLScanner.STRING_POOL.put(hash, pool);
					}
				} else {
					pool = text.toString();
				}
				child = docFactory.createText(pool);
				fCurrentNode.add(child);
			}
		}

	}

	@Override
	public void comment(XMLString text, Augmentations augs)
			throws XNIException {
		String data = text.toString();
		// Index just past the first "]>", where the body of a conditional comment starts.
		int open = data.indexOf("]>") + 2;
		// Office's data in a downlevel-hidden comment (<!--[if gte mso 9]><xml>...<![endif]-->) is read as the markup it is
		if (data.startsWith("[if gte mso") && data.endsWith("<![endif]") && data.substring(open).trim().startsWith("<xml")) {
			// A nested processor-less fragment parser reads the body from open up to the 9-char
			// trailing "<![endif]" into the current node. Any exception from it is ignored, and
			// the comment itself is not stored.
			DOMFragmentParser parser = new DOMFragmentParser((IProcessor) null);
			parser.setFragment(true);
			try {
				parser.parse(new InputSource(new java.io.StringReader(data.substring(open, data.length() - 9))), fCurrentNode, null);
			} catch (Exception e) {
			}
			return;
		}
		// Any other comment becomes a comment node unless the document is set to skip comments.
		if (!fDocument.isSkipComment()) {
			Comment commentNode = docFactory.createComment(text.toString());
			fCurrentNode.add(commentNode);
		}
	}

	@Override
	public void doctypeDecl(String rootElement, String publicId,
			String systemId, Augmentations augs) throws XNIException {
	}

	@Override
	public void startCDATA(Augmentations augs) throws XNIException {

		// The contents of CDATA sections are treated as CDATA text.
		fInCDATASection = true;

	}

	@Override
	public void startGeneralEntity(String name, XMLResourceIdentifier identifier,
			String encoding, Augmentations augs) throws XNIException {
		// 处理 Entity
		Entity entity = docFactory.createEntity(name, encoding);
		fCurrentNode.add(entity);
	}

	public void endPrefixMapping(String prefix, Augmentations augs)
			throws XNIException {
	}

	@Override
	public void textDecl(String version, String encoding,
			Augmentations augs) throws XNIException {
	}

	@Override
	public void processingInstruction(String target, XMLString data,
			Augmentations augs) throws XNIException {
		// Processing instructions go to the document, not to the current node.
		fDocument.addProcessingInstruction(target, data.toString());
	}

	@Override
	public void endCDATA(Augmentations augs) throws XNIException {

		fInCDATASection = false;

	}

	@Override
	public void setDocumentSource(XMLDocumentSource source) {
		fDocumentSource = source;
	}

	@Override
	public XMLDocumentSource getDocumentSource() {
		return fDocumentSource;
	}

	// XMLDocumentHandler methods

	/**
	 * The start of the document.
	 */
	public void startDocument(XMLLocator locator, String encoding,
			Augmentations augs) throws XNIException {
		startDocument(locator, encoding, null, augs);
	}

	/**
	 * The start of the document.
	 */
	@Override
	public void startDocument(XMLLocator locator, String encoding,
			NamespaceContext namespaceContext, Augmentations augs)
			throws XNIException {
		// Resets the CDATA state and empties the stack. With a processor, the stack is wired to
		// the lazily created dispatch handler, so onStart and onEnd see each element.
		fInCDATASection = false;
		elementStack.clear();
		if (processor != null) {
			this.elementStack.setDispatchHandler(getDispatchHandler());
		}

	}

	/**
	 * The start of an element.
	 * 
	 * @param element
	 *            The name of the element.
	 * @param attributes
	 *            The element attributes.
	 */
	@Override
	public void startElement(QName element, XMLAttributes attributes,
			Augmentations augs) throws XNIException {

		Element child = null;
		// An element with namespace uri "O" and local part "P", or with uri "ST1", keeps its
		// rawname with the prefix. Every other element is named by its local part alone.
		if (element.uri != null && element.uri.length() == 1
				&& element.uri.charAt(0) == 'O' && element.localpart != null
				&& element.localpart.length() == 1
				&& element.localpart.charAt(0) == 'P') {

			child = docFactory.createElement(element.rawname);

		} else if (element.uri != null && element.uri.equals("ST1")) {

			child = docFactory.createElement(element.rawname);

		} else {

			child = docFactory.createElement(element.localpart);
			// The first HTML element becomes root, and the stack as it stands then is copied for
			// the later head swap.
			if (!meetHtml) {
				if ("HTML".equals(element.localpart)) {
					// 当前节点设置为根节点
					meetHtml = true;
					this.root = child;
					backElementStack = elementStack.copy();
				}
			}

			if (!meetHeadStart) {
				// 当前节点
				if (HEAD.equals(element.localpart)) {
					// At the first HEAD after an HTML element, the current node is saved and
					// replaced by the HTML element, and the live and saved stacks are exchanged.
					// HEAD is therefore appended straight under HTML, whatever was open before it.
					meetHeadStart = true;
					if (this.root != null) {
						backCurrentRoot = fCurrentNode;
						ElementStack stack = elementStack.copy();
						elementStack = backElementStack;
						backElementStack = stack;
						fCurrentNode = this.root;
					}
				} else if (BODY.equals(element.rawname)) {
					if (processor != null) {
						processor.parser(fDocument);
					}
				}
			}

		}

		// Attributes go directly into the element's list by local name, in scanner order. With a
		// count of 0, the list is never requested.
		AbstractElement content = ((AbstractElement) child);
		int count = attributes.getLength();
		if (count > 0) {
			List<Attribute> attList = content.attributeList(count);
			for (int i = 0; i < count; i++) {
				String attrLocalName = attributes.getLocalName(i);
				String value = attributes.getValue(i);
				Attribute attrNode = this.docFactory.createAttribute(child,
						attrLocalName, value);
				attList.add(attrNode);
			}
		}

		// 压入堆栈
		if (processor != null) {
			elementStack.pushElement(child);
			DispatchHandler handler = dispatchHandler;
			if (handler != null) {
				if (handler.onStart(elementStack)) {
					parent = fCurrentNode;
				} else {
					fCurrentNode.add(child);
				}
			} else {
				fCurrentNode.add(child);
			}
		} else {
			fCurrentNode.add(child);
		}
		// The element becomes current even when the handler kept it out of the tree, so its
		// children attach to it.
		fCurrentNode = child;
		// 子节点分解
		if (processor == null
				&& element.localpart.length() == 5 && element.localpart.charAt(0) == 'F'
				&& FRAME.equalsIgnoreCase(element.localpart)) {
			String src = attributes.getValue("src");
			if (src != null && sourceFileName != null) {
				Branch oldParent = fCurrentNode;
				try {
					String filepath = HTMLParser.parserFilePath(sourceFileName, src);
					if (filepath == null || filepath.length() <= 0)
						return;
					InputSource inputSource;
					// http: sources are opened as URLs. Any other path is read only when
					// isInsideFolder places it under the main file's folder.
					if (filepath.toLowerCase().startsWith("http:")) {
						URL url = new URL(filepath);
						inputSource = new InputSource(url.openStream());
					} else {
						File file = new File(filepath);
						if (!isInsideFolder(sourceFileName, file))
							return;
						inputSource = new InputSource(new FileInputStream(file));
					}
					DOMFragmentParser parser = new DOMFragmentParser((IProcessor) null);
					// 结点子文档处理
					parser.parse(inputSource, fCurrentNode, null);
				} catch (Exception e) {
				} finally {
					// Puts the current node back even when a return or an exception leaves the try
					// block.
					fCurrentNode = oldParent;
				}
			}
		}
	}

	/**
	 * The end of an element.
	 * 
	 * @param element
	 *            The name of the element.
	 */
	@Override
	public void endElement(QName element, Augmentations augs)
			throws XNIException {
		if (processor != null) {
			boolean adjustPop = false;
			DispatchHandler handler = dispatchHandler;
			// the node above, taken before a handler detaches the element it has read
			Branch up = fCurrentNode == null ? null : fCurrentNode.getParent();
			if (handler != null) {
				adjustPop = handler.onEnd(elementStack);
			}
			// Popped only after onEnd, so the handler still sees the ending element.
			elementStack.popElement();
			// If the handler claimed the element at its start, the node saved in parent becomes
			// current. Otherwise the node above, taken before onEnd, becomes current.
			if (adjustPop) {
				fCurrentNode = parent;
				parent = null;
			} else {
				if (fCurrentNode != null) {
					fCurrentNode = up;
				}
			}
			// At the HEAD end the processor handles the document. If the head had been moved under
			// HTML, the saved node and stack are restored.
			if (element.rawname.length() == 4
					&& HEAD.equals(element.rawname)) {
				if (processor != null) {
					processor.parser(fDocument);
					if (backCurrentRoot != null) {
						fCurrentNode = backCurrentRoot;
						elementStack = backElementStack;
					}
				}
			}
		} else {
			// Without a processor, only the first HEAD end after a head swap restores the saved
			// node and stack. Any other end tag climbs one level.
			if (!meetHeadEnd && backCurrentRoot != null
					&& element.rawname.length() == 4
					&& HEAD.equalsIgnoreCase(element.rawname)) {
				meetHeadEnd = true;
				fCurrentNode = backCurrentRoot;
				elementStack = backElementStack;
			} else {
				// the root element's parent is the document
				fCurrentNode = fCurrentNode.getParent() != null ? fCurrentNode.getParent() : fCurrentNode.getDocument();
			}
		}
	}

	/**
	 * An empty element.
	 * 
	 * @param element
	 *            The name of the element.
	 * @param attributes
	 *            The element attributes.
	 */
	@Override
	public void emptyElement(QName element, XMLAttributes attributes,
			Augmentations augs) throws XNIException {
		// An empty tag is handled as a start followed at once by its end, so frame loading and
		// dispatching apply to it too.
		startElement(element, attributes, augs);
		endElement(element, augs);
	}

	/**
	 * Ignorable whitespace, handled like regular characters.
	 * 
	 * @param text
	 *            The ignorable whitespace.
	 */
	// 空格 处理
	@Override
	public void ignorableWhitespace(XMLString text, Augmentations augs)
			throws XNIException {
		// handle ignorable whitespace like regular characters
		characters(text, augs);
	}

	/**
	 * The end of the document.
	 */
	@Override
	public void endDocument(Augmentations augs) throws XNIException {
		// Gives the finished document to the processor, if there is one.
		if (processor != null) {
			processor.endDocument(fDocument);
		}
	}

	public void startPrefixMapping(String prefix, String uri,
			Augmentations augs) throws XNIException {
	}

	@Override
	public void endGeneralEntity(String name, Augmentations augs)
			throws XNIException {
	}

	/**
	 * xml声明
	 */
	@Override
	public void xmlDecl(String version, String encoding, String standalone,
			Augmentations augs) throws XNIException {

	}

	@Override
	public void addtionalInfo(String addtionalInfo) {
		// Splits at the first ':'. For example, "charset:utf-8" gives charset=utf-8, "a:b:c" gives
		// a=b:c, and "key:" gives key with an empty value. Text with no ':' is ignored.
		if (addtionalInfo != null) {
			int idx = addtionalInfo.indexOf(":");
			if ((idx != -1)) {
				String property = addtionalInfo.substring(0, idx);
				String value = "";
				if (idx + 1 < addtionalInfo.length()) {
					value = addtionalInfo.substring(idx + 1);
				}
				fDocument.addProperty(property, value);
			}
		}
	}

	// Property accessors

	/**
	 * Returns the error handler.
	 */
	public ErrorHandler getErrorHandler() {
		// Returns the SAX handler only when the configured property is an ErrorHandlerWrapper, as
		// setErrorHandler installs. Otherwise, or on a configuration error, it returns null.
		ErrorHandler errorHandler = null;
		try {
			XMLErrorHandler wrapper = (XMLErrorHandler) fParserConfiguration
					.getProperty(ERROR_HANDLER);
			if (wrapper != null
					&& wrapper instanceof org.apache.xerces.util.ErrorHandlerWrapper) {
				errorHandler = ((org.apache.xerces.util.ErrorHandlerWrapper) wrapper)
						.getErrorHandler();
			}
		} catch (XMLConfigurationException e) {
		}
		return errorHandler;
	}

	/**
	 * Sets the error handler.
	 */
	public void setErrorHandler(ErrorHandler errorHandler) {
		// The SAX handler is wrapped so the configuration can report XNI errors to it. A
		// configuration error here is ignored.
		try {
			fParserConfiguration
					.setProperty(
							ERROR_HANDLER,
							new org.apache.xerces.util.ErrorHandlerWrapper(
									errorHandler));
		} catch (XMLConfigurationException e) {
		}
	}

	/** Returns the state of a feature. */
	public boolean getFeature(String featureId)
			throws SAXNotRecognizedException, SAXNotSupportedException {
		// A configuration error of type NOT_RECOGNIZED becomes SAXNotRecognizedException, and any
		// other type becomes SAXNotSupportedException. setFeature, getProperty and setProperty use
		// the same mapping.
		try {
			return fParserConfiguration.getFeature(featureId);
		} catch (XMLConfigurationException e) {
			String message = e.getMessage();
			// code 0: not recognized
			if (e.getType() == XMLConfigurationException.NOT_RECOGNIZED) {
				throw new SAXNotRecognizedException(message);
			}
			throw new SAXNotSupportedException(message);
		}
	}

	/** Sets the state of a feature. */
	public void setFeature(String featureId, boolean state)
			throws SAXNotRecognizedException, SAXNotSupportedException {
		try {
			fParserConfiguration.setFeature(featureId, state);
		} catch (XMLConfigurationException e) {
			String message = e.getMessage();
			if (e.getType() == XMLConfigurationException.NOT_RECOGNIZED) {
				throw new SAXNotRecognizedException(message);
			}
			throw new SAXNotSupportedException(message);
		}
	}

	/** Returns the value of a property. */
	public Object getProperty(String propertyId)
			throws SAXNotRecognizedException, SAXNotSupportedException {
		// The current element node is answered from fCurrentNode rather than from the
		// configuration.
		if (propertyId.equals(CURRENT_ELEMENT_NODE)) {
			// node type 1: element
			return (fCurrentNode != null && fCurrentNode.getNodeType() == 1)
					? fCurrentNode
					: null;
		}
		try {
			return fParserConfiguration.getProperty(propertyId);
		} catch (XMLConfigurationException e) {
			String message = e.getMessage();
			if (e.getType() == XMLConfigurationException.NOT_RECOGNIZED) {
				throw new SAXNotRecognizedException(message);
			}
			throw new SAXNotSupportedException(message);
		}
	}

	/** Sets the value of a property. */
	public void setProperty(String propertyId, Object value)
			throws SAXNotRecognizedException, SAXNotSupportedException {
		try {
			fParserConfiguration.setProperty(propertyId, value);
		} catch (XMLConfigurationException e) {
			String message = e.getMessage();
			if (e.getType() == XMLConfigurationException.NOT_RECOGNIZED) {
				throw new SAXNotRecognizedException(message);
			}
			throw new SAXNotSupportedException(message);
		}
	}

	/**
	 * The conditional-comment handling in comment calls this on its nested parser before parsing
	 * the body.
	 */
	public void setFragment(boolean fragment) {
		// set state
		fParserConfiguration.setFeature(DOCUMENT_FRAGMENT, fragment);
	}

	@Override
	public void parseStyle(String data) {
		WStyleSheet styleSheet = getWStyleSheet();
		if (styleSheet.getBase() == null && sourceFileName != null) {
			File file = new File(sourceFileName);
			if (file.isFile()) {
				URL url;
				try {
					String path;
					if (Theme.osType == 0)
						path = "file:///" + file.getCanonicalPath();
					else
						path = "file:/" + file.getCanonicalPath();
					url = new URL(path);
					styleSheet.setBase(url);
				} catch (Exception e) {
				}

			}
		}
		styleSheet.addRule(data);
	}

	/**
	 * Compares canonical paths after appending a separator to the folder. For example, main file
	 * /a/b/page.htm gives /a/b/, so /a/b/f/x.htm passes and /a/bc/x.htm fails. Canonicalization
	 * resolves ".." before the test, and a base with no parent serves as its own folder.
	 */
	private static boolean isInsideFolder(String baseFile, File file)
			throws IOException {
		File base = new File(baseFile).getAbsoluteFile();
		File folder = base.getParentFile();
		if (folder == null)
			folder = base;
		String basePath = folder.getCanonicalPath();
		String path = file.getCanonicalPath();
		if (!basePath.endsWith(File.separator))
			basePath = basePath + File.separator;
		return path.startsWith(basePath);
	}

	/**
	 * Created on first use. The same instance is shared by the stack, startDocument and the reset
	 * listener.
	 */
	public DispatchHandler getDispatchHandler() {
		if (dispatchHandler == null) {
			dispatchHandler = new DispatchHandler();
		}
		return dispatchHandler;
	}

	@Override
	public void processLinkNode() {
		WStyleSheet styleSheet = getWStyleSheet();
		Branch node = fCurrentNode;
		if (node instanceof Element) {
			Element branch = (Element) node;
			Element chidlNode = branch.element("LINK");
			if (chidlNode != null) {
				String relValue = chidlNode.attributeValue("rel", true);
				if (HtmlUtils.isNotEmpty(relValue)
						&& ("stylesheet".equals(relValue.toLowerCase()))) {
					relValue = chidlNode.attributeValue("href", true);
					if (!HtmlUtils.isNotEmpty(relValue)) {
						return;
					}
					try {
						String file = sourceFileName;
						int idx = HtmlUtils.lastSeparatorIndex(file);
						if (idx != -1) {
							file = file.substring(0, idx);
						}
						file = file + File.separator;
						URL url = HtmlUtils.resolveUrl(file, relValue,
								sourceFileName.startsWith("http:"));
						if (url != null) {
							styleSheet.setEncode(htmlEncode);
							styleSheet.importStyleSheet(url);
						}
					} catch (Exception e) {
					}
				}
			}
		}
	}

	/**
	 * The style sheet that STYLE elements and LINKed style sheets are added to, usually the
	 * document's own.
	 */
	public void setWStyleSheet(WStyleSheet styleSheet) {
		this.styleSheet = styleSheet;
	}

	/**
	 * Created on first use when no sheet was set with setWStyleSheet.
	 */
	WStyleSheet getWStyleSheet() {
		if (styleSheet == null) {

			styleSheet = new WStyleSheet();

		}
		return styleSheet;
	}

	@Override
	public void setHTMLEncoding(String encoding) {
		htmlEncode = encoding;
	}

	public ElementStack getElementStack() {
		return this.elementStack;
	}

	public void setElementStack(ElementStack elementStack) {
		this.elementStack = elementStack;
	}

	public String getHTMLEncoding() {
		return htmlEncode;
	}

	/**
	 * Passed straight to the HTMLConfiguration.
	 */
	public void setMainFileCharset(String charset) {
		HTMLConfiguration cfg = (HTMLConfiguration) fParserConfiguration;
		cfg.setMainFileCharset(charset);
	}

	public void setFileType(int type) {
		HTMLConfiguration cfg = (HTMLConfiguration) fParserConfiguration;
		cfg.setFileType(type);
	}

	/**
	 * These static accessors let the reset listener registered in parse clear this instance's
	 * head, root and stack state.
	 */
	static void setMeetHeadEnd(DOMFragmentParser parser, boolean is) {
		parser.meetHeadEnd = is;
	}

	static void setMeetHeadStart(DOMFragmentParser parser, boolean is) {
		parser.meetHeadStart = is;
	}

	static void setMeetHtml(DOMFragmentParser parser, boolean is) {
		parser.meetHtml = is;
	}

	static void setRoot(DOMFragmentParser parser, Branch root) {
		parser.root = root;
	}

	static void setBackCurrentRoot(DOMFragmentParser parser, Branch root) {
		parser.backCurrentRoot = root;
	}

	static void setBackElementStack(DOMFragmentParser parser, ElementStack es) {
		parser.backElementStack = es;
	}

	static ElementStack getElementStack2(DOMFragmentParser parser) {
		return parser.elementStack;
	}
}
