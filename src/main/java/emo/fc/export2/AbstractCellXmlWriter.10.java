package emo.fc.export2;

import emo.commonkit.font.FontInfo;
import emo.commonobj.IntList;
import emo.commonobj.pg.ColorScheme;
import emo.doors.DoorsSheet;
import emo.doors.DoorsWorkbook;
import emo.doors.IntObjectMap;
import emo.doors.SharedAttrLib;
import emo.fc.export.CommentField;
import emo.fc.export.EditDispatcher;
import emo.fc.export.ExportConstants;
import emo.fc.export.ValueParser;
import emo.fc.export2.ShapeWriterBase;
import emo.fc.rtf.CharBuffer;
import emo.frame.shape.FcShapeLayout;
import emo.commonkit.BitFlags;
import emo.fc.table.BookmarkSupport;
import emo.interfaces.ss.LibrarySet;
import emo.simpletext.model.ComposeElement;
import emo.simpletext.model.ESimpleAttributeSet;
import emo.simpletext.model.STAttrStyleManager;
import text.chars.CharCodes;
import doc.model.api.AttributeSet2;
import doc.model.api.Document2;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Stack;
import java.util.TreeSet;
import java.util.Vector;
import orge.dom4j.Document;
import orge.dom4j.DocumentHelper;
import orge.dom4j.Element;
import orge.dom4j.Namespace;
import org.dom4j.QName;
import orge.dom4j.io.EXMLWriter;
import orge.dom4j.io.OutputFormat;

/**
 * Shared state and helpers for writing a document as UOF XML parts. It holds the namespaces, the
 * per-part documents, a font table, a hyperlink set, and a stack of per-cell state that is saved
 * while nested content is written.
 */
public abstract class AbstractCellXmlWriter {

	public Namespace bodyNs;
	public Namespace bodyNamespace;
	public Document bodyDoc;
	private int[] bookmarkPositions;
	public Element bodyElement;
	private boolean stateFlag;
	public Namespace cellStyleNamespace;
	public String basePath;
	public Document footerDoc;
	private int fieldDepth;
	public Element cellStyleRoot;
	private Element currentElement;
	private Vector<String> fontNames;
	public Element autoNumberSetElement;
	private Vector<FontInfo> fontEntries;
	public Element bodyElement2;
	protected ESimpleAttributeSet defaultAttributes;
	public Namespace alignNamespace;
	protected AttributeSet2 baseStyleSet;
	public Document document;
	public Element bookmarkElement;
	protected int[] defaultLineSpacing;
	public Namespace extNamespace;
	protected IntObjectMap styleCache;
	public Document extDocument;
	private AttributeSet2 baseAttributes;
	private Element extRoot;
	private boolean inLastRun;
	public Document outlineDoc;
	private boolean isLastParagraph;
	public Element dataRoot;
	public Document bookmarkDocument;
	private IntList doubleLineIdPool;
	public Element tableElement;
	public Namespace defaultNamespace;
	private int elementCounter;
	public ShapeWriterBase fieldHandler;
	private LibrarySet libSet;
	protected Vector<Long> startOffsets;
	protected Vector<Long> endOffsets;
	protected Vector<String> insertTexts;
	private IntList borderStyle;
	protected Vector<String> extraRefIds;
	private int attrIndex2;
	private Stack<EditDispatcher> stateStack;
	protected Vector<String> bookmarkNames;
	private int pageNumber;
	private int currentDepth;
	private Vector<int[]> revisionRanges;
	protected Vector<Long> footnotePositions;
	private IntList cellAttrs;
	public Document2 context;
	protected Vector<Long> endnotePositions;
	private CharBuffer charWriter;
	public STAttrStyleManager styleManager;
	protected Vector<String> fieldNames;
	protected Vector<Long> commentStarts;
	public DoorsSheet docContext2;
	protected Vector<String> endnoteTexts;
	protected Vector<Long> commentEnds;
	public DoorsSheet cellStore;
	protected Vector<String> commentRefIds;
	protected Vector<String> commentAnchorIds;
	public Namespace xsiNamespace;
	protected Vector<Long> footnoteBreaks;
	public Namespace borderNamespace;
	protected Vector<Long> cellIds;
	public Namespace textNamespace;
	protected Vector<String> anchorNames;
	private TreeSet<Long> sortedPositions;
	public Namespace noteNs;
	protected IntList lineStyle;
	public ColorScheme colorScheme;
	public Namespace bookmarkNs;
	private boolean autoNumbering;
	private Vector<Float> fontSizes;
	public Namespace colorNamespace;
	private Vector<Long> fieldOffsets;
	private IntList equationIndex;
	protected String asiaFontName;
	private IntList charPositions;
	protected String latinFontName;
	public String outputDir;
	private Vector<Boolean> boldFlags;
	protected String symbolFontName;
	private int fieldIndex;
	private IntList bulletSet;
	public Document contentDoc;
	private int endIndex;
	public Element rootElement;
	private CommentField borderState;
	public Document outputDocument;
	private Vector<CommentField> fieldStack;
	private Element currentElement2;
	private Vector<Long> cellIds2;
	public Namespace hyperlinkNamespace2;
	private IntList frameStyle;
	public Document numberingDoc;
	private IntList borderColor;
	public Element rootElement2;
	private Vector<Boolean> flags;
	/**
	 * Starts at -1, which matches none of the 0, 1 or 2 branches in initDocument, so no content
	 * document is created until a type is set.
	 */
	public int docType = -1;
	private int[] boundingBox = new int[3];
	private int lastKuoHaoType = -1;
	public DoorsWorkbook docContext;
	public String currentTitle;
	public String fileName;
	public SharedAttrLib colorTable;

	/**
	 * Writes the paragraph rows of the compose element into a temporary file
	 * and adds a reference to that file as text of the given element.
	 */
	public void writeParagraphRows(Element pEle, ComposeElement compEle, String colName) {
		try {
			// symbolFontName holds the temporary directory (with a trailing separator) that
			// initDocument sets up.
			File file = BitFlags.createTempFile(symbolFontName, ".tmp");
			EXMLWriter writer = new EXMLWriter(new FileOutputStream(file),"UTF-8");
	    	// Rows run from start up to, but not including, end. If start is not below end,
	    	// nothing is written, but the file reference is still added.
	    	int start = compEle.getStartParaRow(context); 
	    	int end = compEle.getEndParaRow(context);
	    	DoorsSheet store = compEle.getSheet();
	    	int j = 0;
	    	for(int i = start; i < end; i++) {
	    		// Set before writing the final row so that writeParagraph can detect it. It is
	    		// reset after the loop so later calls start with false.
	    		if(i == end -1) {
	    			isLastParagraph = true;
	    		}
	    		if(colName != null) { 
	    			// The suffix counts from 0 on each call; colName "c1" gives "c1p0", "c1p1",
	    			// and so on.
	    			StringBuffer sb = new StringBuffer(colName);
	    			sb.append("p").append(j++);
		    		writeParagraph(pEle, store.getSingleRowObjectForFC(i),store.getColumnCount(i), sb.toString(), writer);
	    		} else {
	    			writeParagraph(pEle, store.getSingleRowObjectForFC(i),store.getColumnCount(i), null, writer);
	    		}
	    	}
	    	isLastParagraph = false;
			// The element receives the file path with a "#RefFile@noEncode" prefix, not the
			// paragraph XML itself.
			pEle.addText("#RefFile@noEncode"+ file.getPath());
	    	writer.flush();
	    	writer.close();
		} catch(Exception e) {
			FcShapeLayout.logException(e);
		}
	}

	public void addHyperlinkElement(String linkId, String sourceRef,
			String targetRef, String title, String tip, String sound,
			String outerSound, boolean looping, boolean highlight,
			boolean clickTrigger, String bookMark) {
		try {
			// The hyperlink document and its root are created on the first call only. Later calls
			// append to the same root.
			if (outputDocument == null) {
				outputDocument = DocumentHelper.createDocument();
				currentElement2 = outputDocument.addElement(new QName("链接集_AA0B",
						hyperlinkNamespace2));
				currentElement2.add(xsiNamespace);
				currentElement2.addAttribute(new QName("schemaLocation",
						xsiNamespace),
						"http://schemas.uof.org/cn/2009/hyperlinks D:\\UOF\\uof2_schema\\链接集.xsd");
			}
			Element hElement = currentElement2.addElement(new QName("超级链接_AA0C",
					hyperlinkNamespace2));
			hElement.addAttribute("标识符_AA0A", linkId);
			if (sourceRef != null) {
				hElement.addElement(new QName("链源_AA00", hyperlinkNamespace2))
						.addText(sourceRef);
			}
			if (targetRef != null) {
				hElement.addElement(new QName("目标_AA01", hyperlinkNamespace2))
						.addText(targetRef);
			}
			// asiaFontName and latinFontName are written here as the unvisited and visited style
			// references.
			if (asiaFontName != null || latinFontName != null) {
				Element fElement = hElement.addElement(new QName("式样_AA02",
						hyperlinkNamespace2));
				if (asiaFontName != null)
					fElement.addAttribute("未访问式样引用_AA03", asiaFontName);
				if (latinFontName != null)
					fElement.addAttribute("已访问式样引用_AA04", latinFontName);
			}

			// An empty tip is skipped. The other strings are only checked for null, so an empty
			// string is still written.
			if (tip != null && tip.length() > 0) {
				hElement.addElement(new QName("提示_AA05", hyperlinkNamespace2))
						.addText(tip);
			}
			if (sound != null || outerSound != null) {
				Element soundElement = hElement.addElement(new QName("声音_AA06",
						hyperlinkNamespace2));
				// If both sounds are given, only the predefined sound is written.
				if (sound != null) {
					soundElement.addAttribute("预定义声音_C631", sound);
				} else {
					soundElement.addAttribute("自定义声音_C632", outerSound);
				}
				// The looping flag is written only inside a sound element, and only when true. A
				// false value is omitted rather than written.
				if (looping) {
					soundElement.addAttribute("是否循环播放_C633",
							ExportConstants.booleanValues[1]);
				}
			}
			if (highlight || clickTrigger) {
				Element triggerElement = hElement.addElement(new QName("触发方式_AA07",
						hyperlinkNamespace2));
				if (highlight) {
					triggerElement.addAttribute("是否高亮显示_AA08",
							ExportConstants.booleanValues[1]);
				}
				if (clickTrigger) {
					triggerElement.addAttribute("是否点击触发_AA09",
							ExportConstants.booleanValues[1]);
				}
			}
			if (bookMark != null) {
				hElement.addElement(new QName("书签_AA0D", hyperlinkNamespace2))
						.addText(bookMark);
			}
		} catch (Exception e) {
			FcShapeLayout.logException(e);
		}
	}	
	
	
	public void writeDocumentToFile(String outputPath, Document document) {
		// A null path or document makes this a no-op.
		if (outputPath == null || document == null)
			return;
		try {
			EXMLWriter writerUtil = new EXMLWriter(new FileOutputStream(
					new File(outputPath)), "UTF-8");
			OutputFormat format = writerUtil.getOutputFormat();
			// No added newlines and no trimming, so text content is written exactly as held.
			format.setNewlines(false);
			format.setTrimText(false);
			writerUtil.write(document);
			writerUtil.close();
		} catch (Exception e) {
			FcShapeLayout.logException(e);
		}
	}	
	
	
	public void releaseResources() {
		docContext = null;
		context = null;
		docContext2 = null;
		cellStore = null;
		styleManager = null;
		colorTable = null;
		// The temporary directories are deleted while their paths are still set, which is why the
		// paths are nulled after the delete calls. After this method, initDocument must run again
		// before the writer can be used.
		if (outputDir != null)
			BitFlags.delete(new File(outputDir));
		currentTitle = null;
		fileName = null;
		outputDir = null;
		if (symbolFontName != null)
			BitFlags.delete(new File(symbolFontName));
		symbolFontName = null;

		if (xsiNamespace != null) {
			xsiNamespace.dispose();
			xsiNamespace = null;
		}
		if (borderNamespace != null) {
			borderNamespace.dispose();
			borderNamespace = null;
		}
		if (textNamespace != null) {
			textNamespace.dispose();
			textNamespace = null;
		}
		if (noteNs != null) {
			noteNs.dispose();
			noteNs = null;
		}
		if (bookmarkNs != null) {
			bookmarkNs.dispose();
			bookmarkNs = null;
		}
		if (colorNamespace != null) {
			colorNamespace.dispose();
			colorNamespace = null;
		}
		if (defaultNamespace != null) {
			defaultNamespace.dispose();
			defaultNamespace = null;
		}
		numberingDoc = null;
		if (rootElement2 != null) {
			rootElement2.dispose();
			rootElement2 = null;
		}
		if (bodyNs != null) {
			bodyNs.dispose();
			bodyNs = null;
		}
		contentDoc = null;
		if (rootElement != null) {
			rootElement.dispose();
			rootElement = null;
		}

		outputDocument = null;
		if (currentElement2 != null) {
			currentElement2.dispose();
			currentElement2 = null;
		}
		if (hyperlinkNamespace2 != null) {
			hyperlinkNamespace2.dispose();
			hyperlinkNamespace2 = null;
		}
		bodyDoc = null;
		if (bodyElement != null) {
			bodyElement.dispose();
			bodyElement = null;
		}
		if (bodyNamespace != null) {
			bodyNamespace.dispose();
			bodyNamespace = null;
		}
		footerDoc = null;
		if (cellStyleRoot != null) {
			cellStyleRoot.dispose();
			cellStyleRoot = null;
		}
		if (cellStyleNamespace != null) {
			cellStyleNamespace.dispose();
			cellStyleNamespace = null;
		}
		if (currentElement != null) {
			currentElement.dispose();
			currentElement = null;
		}
		if (autoNumberSetElement != null) {
			autoNumberSetElement.dispose();
			autoNumberSetElement = null;
		}
		if (bodyElement2 != null) {
			bodyElement2.dispose();
			bodyElement2 = null;
		}
		document = null;
		if (alignNamespace != null) {
			alignNamespace.dispose();
			alignNamespace = null;
		}
		if (bookmarkElement != null) {
			bookmarkElement.dispose();
			bookmarkElement = null;
		}
		extDocument = null;
		if (extNamespace != null) {
			extNamespace.dispose();
			extNamespace = null;
		}
		if (extRoot != null) {
			extRoot.dispose();
			extRoot = null;
		}
		defaultAttributes = null;
		baseStyleSet = null;
		baseAttributes = null;
		defaultLineSpacing = null;
		if (stateStack != null) {
			stateStack.clear();
			stateStack = null;
		}
		if (styleCache != null) {
			styleCache.clear();
			styleCache = null;
		}
		if (fontNames != null) {
			fontNames.clear();
			fontNames = null;
		}
		if (fontEntries != null) {
			fontEntries.clear();
			fontEntries = null;
		}
		if (doubleLineIdPool != null) {
			doubleLineIdPool.clear();
			doubleLineIdPool = null;
		}
		if (startOffsets != null) {
			startOffsets.clear();
			startOffsets = null;
		}
		if (endOffsets != null) {
			endOffsets.clear();
			endOffsets = null;
		}
		if (insertTexts != null) {
			insertTexts.clear();
			insertTexts = null;
		}
		if (extraRefIds != null) {
			extraRefIds.clear();
			extraRefIds = null;
		}
		if (bookmarkNames != null) {
			bookmarkNames.clear();
			bookmarkNames = null;
		}
		if (footnotePositions != null) {
			footnotePositions.clear();
			footnotePositions = null;
		}
		if (endnotePositions != null) {
			endnotePositions.clear();
			endnotePositions = null;
		}
		if (fieldNames != null) {
			fieldNames.clear();
			fieldNames = null;
		}
		if (endnoteTexts != null) {
			endnoteTexts.clear();
			endnoteTexts = null;
		}
		if (footnoteBreaks != null) {
			footnoteBreaks.clear();
			footnoteBreaks = null;
		}
		if (cellIds != null) {
			cellIds.clear();
			cellIds = null;
		}
		if (anchorNames != null) {
			anchorNames.clear();
			anchorNames = null;
		}
		if (lineStyle != null) {
			lineStyle.clear();
			lineStyle = null;
		}
		if (fieldOffsets != null) {
			fieldOffsets.clear();
			fieldOffsets = null;
		}
		if (equationIndex != null) {
			equationIndex.clear();
			equationIndex = null;
		}
		if (charPositions != null) {
			charPositions.clear();
			charPositions = null;
		}
		if (boldFlags != null) {
			boldFlags.clear();
			boldFlags = null;
		}
		borderState = null;
		if (fieldStack != null) {
			fieldStack.clear();
			fieldStack = null;
		}
		if (cellIds2 != null) {
			cellIds2.clear();
			cellIds2 = null;
		}
		if (frameStyle != null) {
			frameStyle.clear();
			frameStyle = null;
		}
		if (borderColor != null) {
			borderColor.clear();
			borderColor = null;
		}
		if (flags != null) {
			flags.clear();
			flags = null;
		}

		basePath = null;
		boundingBox = null;
		bookmarkPositions = null;
		outlineDoc = null;
		if (dataRoot != null) {
			dataRoot.dispose();
			dataRoot = null;
		}
		bookmarkDocument = null;
		if (tableElement != null) {
			tableElement.dispose();
			tableElement = null;
		}
		libSet = null;
		if (borderStyle != null) {
			borderStyle.clear();
			borderStyle = null;
		}
		if (revisionRanges != null) {
			revisionRanges.clear();
			revisionRanges = null;
		}
		if (cellAttrs != null) {
			cellAttrs.clear();
			cellAttrs = null;
		}
		if (commentStarts != null) {
			commentStarts.clear();
			commentStarts = null;
		}
		if (commentEnds != null) {
			commentEnds.clear();
			commentEnds = null;
		}
		if (commentRefIds != null) {
			commentRefIds.clear();
			commentRefIds = null;
		}
		if (commentAnchorIds != null) {
			commentAnchorIds.clear();
			commentAnchorIds = null;
		}
		if (sortedPositions != null) {
			sortedPositions.clear();
			sortedPositions = null;
		}
		if (fontSizes != null) {
			fontSizes.clear();
			fontSizes = null;
		}
		if (fieldHandler != null) {
			fieldHandler.dispose();
			fieldHandler = null;
		}
		if (bulletSet != null) {
			bulletSet.clear();
			bulletSet = null;
		}
		charWriter = null;
		colorScheme = null;
		asiaFontName = null;
		latinFontName = null;
	}


	/**
	 * Saves the current cell state on the state stack and resets it for the
	 * new depth.
	 */
	public void pushState(int depth) {
		EditDispatcher state = new EditDispatcher();
		state.stateFlag = stateFlag;
		state.bookmarkPositions = bookmarkPositions;
		state.depth = currentDepth;
		state.basePath = basePath;
		state.lastKuoHaoType = lastKuoHaoType;
		state.elementCounter = elementCounter;
		state.inLastRun = inLastRun;
		state.isLastParagraph = isLastParagraph;
		state.pageNumber = pageNumber;
		// cellAttrs and revisionRanges are saved by reference only, which is enough because they
		// are replaced with new instances below instead of being cleared.
		state.cellAttrs = cellAttrs;
		state.revisionRanges = revisionRanges;
		state.autoNumbering = autoNumbering;
		// When fieldOffsets is null, or docType is 0, initVectors rebuilds all nine lists and
		// collects the field ranges again, replacing the current working lists.
		if (fieldOffsets == null || docType == 0) {
			initVectors();
		}
		// fieldOffsets, equationIndex, charPositions and boldFlags are parallel lists of the same
		// length. They are copied element by element because the originals are cleared below, and
		// a shared reference would empty the saved copy too.
		int L = fieldOffsets.size();
		state.fieldOffsets = new Vector(L);
		state.equationIndex = new IntList(L);
		state.charPositions = new IntList(L);
		state.boldFlags = new Vector(L);
		for (int i = 0; i < L; i++) {
			state.fieldOffsets.addElement(fieldOffsets.elementAt(i));
			state.equationIndex.add(equationIndex.get(i));
			state.charPositions.add(charPositions.get(i));
			state.boldFlags.addElement(boldFlags.elementAt(i));
		}
		state.fieldIndex = fieldIndex;
		state.endIndex = endIndex;
		state.borderState = borderState;
		// Copied for the same reason as the parallel lists: fieldStack is cleared after the push.
		int d = fieldStack.size();
		state.fieldStack = new Vector(d);
		for (int i = 0; i < d; i++) {
			state.fieldStack.addElement(fieldStack.elementAt(i));
		}
		state.baseAttributes = baseAttributes;
		stateStack.push(state);
		// The old depth is already saved in the state, so it can be overwritten now.
		currentDepth = depth;
		// reset to init values
		stateFlag = false;
		bookmarkPositions = null;
		basePath = null;
		lastKuoHaoType = -1;
		elementCounter = 0;
		inLastRun = false;
		isLastParagraph = false;
		pageNumber = 0;
		cellAttrs = new IntList();
		revisionRanges = new Vector();
		autoNumbering = false;
		fieldOffsets.clear();
		equationIndex.clear();
		charPositions.clear();
		boldFlags.clear();
		fieldIndex = 0;
		endIndex = 0;
		borderState = null;
		fieldStack.clear();
		baseAttributes = null;
	}

	/** Restores the cell state saved by the last pushState. */
	public void popState() {
		// Must pair with an earlier pushState; on an empty stack java.util.Stack.pop throws
		// EmptyStackException. The saved copies replace the working lists, so whatever was
		// collected at the inner depth is discarded.
		EditDispatcher state = stateStack.pop();
		currentDepth = state.depth;
		stateFlag = state.stateFlag;
		bookmarkPositions = state.bookmarkPositions;
		basePath = state.basePath;
		lastKuoHaoType = state.lastKuoHaoType;
		elementCounter = state.elementCounter;
		inLastRun = state.inLastRun;
		isLastParagraph = state.isLastParagraph;
		pageNumber = state.pageNumber;
		cellAttrs = state.cellAttrs;
		revisionRanges = state.revisionRanges;
		autoNumbering = state.autoNumbering;
		fieldOffsets = state.fieldOffsets;
		equationIndex = state.equationIndex;
		charPositions = state.charPositions;
		boldFlags = state.boldFlags;
		fieldIndex = state.fieldIndex;
		endIndex = state.endIndex;
		borderState = state.borderState;
		fieldStack = state.fieldStack;
		baseAttributes = state.baseAttributes;
	}


    /**
	 * identify a hyperlink by unique id
	 */
	public String nextHyperlinkId() {
		// Yields "hlk_0", "hlk_1", and so on. The counter is never reset, including by
		// releaseResources, so ids stay unique for the life of this instance.
		return "hlk_" + fieldDepth++;
	}

	public String getFontRef(String att) {
		// A null or empty name gives no reference and adds no table entry.
		if (att == null || att.length() == 0) {
			return null;
		}
		// fontNames and fontEntries are parallel. A repeated name reuses its index, so the first
		// font becomes "font_" with index 0.
		int i = fontNames.indexOf(att);
		if (i == -1) {
			fontNames.addElement(att);
			fontEntries.addElement(BookmarkSupport.createFontInfo(docContext, att));
			i = fontNames.size() - 1;
		}
		return ValueParser.concat("font_", i);
	}

	/** Keeps only the collected cells whose position lies in [start, end). */
	public void filterRange(long start, long end) {
		try {
			// Cleared first, so an early return or an exception leaves autoNumbering false.
			autoNumbering = false;
			int x = cellIds2.size();
			// With fewer than two collected cells, it returns before clearing, so the working
			// lists keep their previous content.
			if (x < 2) {
				return;
			}
			fieldOffsets.clear();
			equationIndex.clear();
			charPositions.clear();
			boldFlags.clear();
			fieldIndex = 0;
			endIndex = 0;
			fieldStack.clear();
			long tmp;
			// cellIds2, frameStyle, borderColor and flags are parallel, so index i selects one
			// cell from each. The range is half-open. For example, positions 5, 10 and 20 with
			// start 8 and end 20 keep only 10.
			for (int i = 0; i < x; i++) {
				long pos = cellIds2.elementAt(i).longValue();
				if (pos >= start && pos < end) {
					tmp = pos;
					fieldOffsets.addElement(tmp);
					equationIndex.add(frameStyle.get(i));
					charPositions.add(borderColor.get(i));
					boldFlags.addElement(flags.elementAt(i));
				}
			}
			// At least two cells must survive for autoNumbering to become true. When fewer
			// survive, the lists keep the filtered subset.
			x = fieldOffsets.size();
			if (x < 2) {
				return;
			}
			autoNumbering = true;
		} catch (Exception ex) {
			autoNumbering = false;
			FcShapeLayout.logException(ex);
		}
	}

	protected void initDocument() {
		try {
			// The temporary root is static, so it is resolved once and then shared by all writers.
			if (BitFlags.tempRoot == null)
				BitFlags.tempRoot = BitFlags.getTempRoot();
			// fileName is appended directly to the root, with no separator added.
			outputDir = BitFlags.tempRoot + fileName;
			BitFlags.makeDirs(outputDir);

			symbolFontName = BitFlags.tempRoot + "uof";
			// temporary file directory
			BitFlags.makeDirs(symbolFontName);
			// The separator is added after the directory is made, so that file names can be
			// appended directly later.
			symbolFontName += File.separator;
			
			xsiNamespace = new Namespace("xsi",
					"http://www.w3.org/2001/XMLSchema-instance");
			borderNamespace = new Namespace("uof", 
					"http://schemas.uof.org/cn/2009/uof");
			
			String contentDocumentFile = null;
			// docType 1, 0 and 2 select entries 0, 1 and 2 of contentDocumentTypes, respectively.
			// Any other value creates no content document.
			if (docType == 1) { 
			    contentDocumentFile = ExportConstants.contentDocumentTypes[0];
			    createUofDocument(contentDocumentFile);
			} else if (docType == 0) {
				contentDocumentFile = ExportConstants.contentDocumentTypes[1];
				createUofDocument(contentDocumentFile);
			} else if (docType == 2) {
				contentDocumentFile = ExportConstants.contentDocumentTypes[2];
				createUofDocument(contentDocumentFile);
			}
			
			// These namespaces are all set before the document-building calls below.
			textNamespace = new Namespace("字",
					"http://schemas.uof.org/cn/2009/wordproc");
			noteNs = new Namespace("表",
					"http://schemas.uof.org/cn/2009/spreadsheet");
			bookmarkNs = new Namespace("演",
					"http://schemas.uof.org/cn/2009/presentation");
			hyperlinkNamespace2 = new Namespace("超链",
					"http://schemas.uof.org/cn/2009/hyperlinks");
			bodyNs = new Namespace("规则",
					"http://schemas.uof.org/cn/2009/rules");
			colorNamespace = new Namespace("图",
					"http://schemas.uof.org/cn/2009/graph");
		
			createRulesDocument();
			writeMetadata();
			createStylesDocument();

			// These collections are created only after the parts are built. An exception above is
			// logged and leaves them null.
			stateStack = new Stack<>();
			defaultAttributes = new ESimpleAttributeSet(CharCodes.emptyShorts);
			baseStyleSet = new ESimpleAttributeSet(CharCodes.emptyShorts);
			fontNames = new Vector<>();
			fontEntries = new Vector<>();
			doubleLineIdPool = new IntList();
			revisionRanges = new Vector<>();
			cellAttrs = new IntList();
			charWriter = new CharBuffer();
			sortedPositions = new TreeSet<>();
			fontSizes = new Vector<>();
		} catch (Exception e) {
			FcShapeLayout.logException(e);
		}
	}

	public void initVectors() {
		fieldOffsets = new Vector<>();
		equationIndex = new IntList();
		charPositions = new IntList();
		boldFlags = new Vector<>();
		cellIds2 = new Vector<>();
		frameStyle = new IntList();
		borderColor = new IntList();
		flags = new Vector<>();
		fieldStack = new Vector<>();
		// Fills the four source lists that filterRange reads. The working lists and fieldStack
		// start empty.
		collectFieldRanges(cellIds2, frameStyle, borderColor, flags, 64);

	}
	
}
