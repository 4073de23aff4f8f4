package emo.fc.h.docx;

import com.android.java.awt.Color;
import app.doc.util.ShortTableSearch;
import app.editor.ShapeEditor;
import app.editor.ShapeObject;
import app.solid.BulletCellObject;
import app.solid.ListLevel;
import app.table.model.Table;
import doc.model.api.AttributeSet2;
import doc.model.api.Element2;
import emo.doors.BasicRange;
import emo.doors.DoorsSheet;
import emo.commonkit.FillPaintKit;
import emo.fc.export.ExportConstants;
import emo.fc.export.ValueParser;
import emo.fc.image.AbstractFileWriter;
import emo.fc.image.BorderTypes;
import emo.fc.image.OfficeNamespaces;
import emo.fc.image.Relationships;
import emo.commonkit.caption.HyperLink;
import emo.fc.table.BookmarkSupport;
import emo.simpletext.func.field.Field;
import emo.wp.funcs.bookmark.Bookmark;
import emo.interfacekit.table.TableUtils;
import emo.interfaces.ss.SpreadsheetBook;
import emo.interfaces.ss.Worksheet;
import emo.simpletext.model.AttributeUtil;
import emo.simpletext.model.ComposeElement;
import emo.simpletext.model.Text;
import emo.wp.control.TextObject;
import emo.wp.model.WPDocument;
import emo.wp.model.WPStyleManager;

import java.io.File;

import orge.dom4j.Document;
import orge.dom4j.DocumentHelper;
import orge.dom4j.Element;
import orge.dom4j.Namespace;
import org.dom4j.QName;
import text.chars.CharCodes;

/**
 * Writes a text document (WPDocument) as a WordprocessingML package: word/document.xml with the
 * sections' paragraphs, runs and tables, word/styles.xml with the document's styles, the
 * document part's relationships and the content types; OoxmlZipExporter adds the metadata and
 * zips the folder. Each property is written as the docx reader (PropertyParser) reads it back:
 * lengths in twips, font sizes in half-points. The document's lists go to word/numbering.xml
 * (the inverse of AwManager) and each list paragraph names its list and level (w:numPr).
 * Foot- and endnotes go to word/footnotes.xml and word/endnotes.xml, each referred to from the
 * run of its mark (w:footnoteReference / w:endnoteReference). The comments (aux row 65) go to
 * word/comments.xml, their ranges marked in the text (w:commentRangeStart / End) and each referred
 * to at its anchor, the hidden bell character (w:commentReference). Bookmarks (aux row 63) are
 * written as w:bookmarkStart / End, the fields (aux row 64) as w:fldChar and w:instrText, their code
 * and result as the text holds them, and the links (aux row 30) as w:hyperlink. A document with odd
 * and even page headers or with its revisions tracked gets word/settings.xml saying so. Inserted and
 * deleted runs are written in w:ins / w:del with their author and date. Drawings are not written.
 */
public class WordExporter extends AbstractFileWriter {
	private static final String REL_BASE = "http://schemas.openxmlformats.org/officeDocument/2006/relationships/";
	private static final String TYPE_BASE = "application/vnd.openxmlformats-officedocument.wordprocessingml.";
	/** The sections of the body (system sheet row 101), as the .doc and .rtf writers read them. */
	private static final int SECTION_ROW = 101;
	/** The document's tables (aux sheet row 89) and a table paragraph's key to its column there. */
	private static final int TABLE_ROW = 89;
	private static final int TABLE_KEY = 16048;
	/** The lists: their definitions (BulletCellObject) in aux row 52, their levels (ListLevel) in rows 53..61, a column each. */
	private static final int LIST_ROW = 52;
	/** A table column's width (the key of Worksheet.getColExtAttrIndex), 50 to a twip. */
	private static final int COLUMN_WIDTH_KEY = 16263;
	/** The number format of a bullet level (AwManager: ValueParser's "bullet"). */
	private static final byte BULLET_FORMAT = 23;
	/** The model's break characters (FieldImporter.readBreak). */
	private static final char LINE_BREAK = 11;
	private static final char COLUMN_BREAK = 14;
	private static final char PAGE_BREAK = 15;

	public Namespace wordNameSpace = new Namespace("w", "http://schemas.openxmlformats.org/wordprocessingml/2006/main");
	public Namespace wpNameSpace = new Namespace("wp", "http://schemas.openxmlformats.org/drawingml/2006/wordprocessingDrawing");
	public Namespace cdrNameSpace = new Namespace("cdr", "http://schemas.openxmlformats.org/drawingml/2006/chartDrawing");
	public Namespace mcNameSpace = new Namespace("mc", "http://schemas.openxmlformats.org/markup-compatibility/2006");
	public Namespace officeNameSpace = OfficeNamespaces.OFFICE;
	public Namespace vmlNameSpace = new Namespace("v", "urn:schemas-microsoft-com:vml");
	public Namespace w10NameSpace = new Namespace("w10", "urn:schemas-microsoft-com:office:word");

	/** The path the package is written to; hyperlinks are made relative to it. */
	public String fileName;
	/** Set by the shape writer while it writes the text of a text box (object type 28). */
	public boolean brushText;
	/** The area of the range being written: 0 the body, 5 a text box (writeRange's area). */
	public int currentArea;

	private WPDocument document;
	private WPStyleManager styles;
	private final emo.fc.h.effect.RunEffectWriter runEffects = new emo.fc.h.effect.RunEffectWriter(this);
	/** Header and footer parts written so far (their file names count on). */
	private int headerFooterCount;
	private DoorsSheet sysSheet;
	private DoorsSheet auxSheet;
	/** The notes parts (root w:footnotes / w:endnotes), made at the first note, and the ids given so far. */
	private Document footnotes;
	private Document endnotes;
	private int noteCount;
	/** writeRange's area for the text of a foot- or endnote: its mark is the note's own (w:footnoteRef). */
	private static final int NOTE_AREA = 6;
	/** writeRange's area for the text of a comment, which starts with its label and anchor (DrawingContext). */
	private static final int COMMENT_AREA = 3;
	/** The anchor of a comment in the text (the reader's hidden TextConstants.bellString). */
	private static final char COMMENT_MARK = 7;
	/** The comments (aux row 65) with the text offsets of their ranges, and the anchors written so far. */
	private ShapeObject[] comments;
	private long[] commentStarts;
	private long[] commentEnds;
	private int commentRefs;
	/** The w:id of the next w:ins / w:del. */
	private int revisionCount;
	/** Set while the label of a comment's text is skipped (it goes up to the comment's anchor, when it has one). */
	private boolean commentLabel;
	/** The bookmarks (aux row 63, as the .rtf writer takes them: not types 7 and 8) by their offsets, and their names. */
	private long[] bookmarkStarts;
	private long[] bookmarkEnds;
	private String[] bookmarkNames;
	/** The fields' marks (aux row 64) by offset: 1 the start, 2 the separator, 3 the end (FieldImporter.appendDelimiter); 0 a code char not written. */
	private java.util.HashMap<Long, Integer> fieldMarks;
	/** For each open field, whether its code (w:instrText) is being written, up to its separator. */
	private java.util.ArrayDeque<Boolean> fieldCode;
	/** The relationships of the part whose body is being written (document.xml's), where a link's address goes. */
	private Relationships linkRels;

	public WordExporter(int type, WPDocument document, File file, String filePath) {
		super(type, file, filePath);
		this.document = document;
		this.fileName = filePath;
		this.wordFolder = folder + File.separator + "word";
		this.mainRelShip = new Relationships();
		if (document != null) {
			this.styles = (WPStyleManager) document.getAttributeStyleManager();
			this.sysSheet = document.getSysSheet();
			this.auxSheet = document.getAuxSheet();
			if (sysSheet != null && sysSheet.getParent() != null) {
				this.sharedAttrLib = sysSheet.getParent().getSharedAttrLib();
			}
		}
	}

	@Override
	public boolean processMain() {
		if (document == null || styles == null || sysSheet == null || auxSheet == null) {
			return false;
		}
		Document doc = DocumentHelper.createDocument();
		Element root = doc.addElement(new QName("document", wordNameSpace));
		root.add(relNameSpace);
		// the page colour, a solid document fill, as the reader takes it: w:background w:color
		int fill = styles.getDocFill(document);
		if (fill > 0 && sharedAttrLib != null && FillPaintKit.getFillType(sharedAttrLib, 268435479, fill) == -1) {
			addWAttribute(addWElement(root, "background"), "color", hex(FillPaintKit.getFillColor(sharedAttrLib, 268435479, fill)));
		}
		Element body = addWElement(root, "body");
		initComments();
		initBookmarksAndFields();
		Object[] sections = sysSheet.getSingleRowObjectForFC(SECTION_ROW);
		int count = document.getSectionCount();
		Element lastSection = null;
		for (int i = 0; sections != null && i < count && i < sections.length; i++) {
			if (!(sections[i] instanceof ComposeElement)) {
				break;
			}
			ComposeElement section = (ComposeElement) sections[i];
			linkRels = mainRelShip;
			Element lastParagraph = writeRange(body, section, 0);
			linkRels = null;
			Element sectPr = createSectionProperties(section);
			writeHeadersAndFooters(sectPr, i);
			if (i < count - 1 && i + 1 < sections.length && sections[i + 1] instanceof ComposeElement) {
				// A section that isn't the last ends with its last paragraph (the reader's
				// sectionBreakPending); one that ends in a table gets an empty paragraph for it.
				if (lastParagraph == null || !"p".equals(lastParagraph.getName())) {
					lastParagraph = addWElement(body, "p");
				}
				Element pPr = lastParagraph.element(new QName("pPr", wordNameSpace));
				if (pPr == null) {
					pPr = createWElement("pPr");
					lastParagraph.content().add(0, pPr);
				}
				pPr.add(sectPr);
			} else {
				lastSection = sectPr;
			}
		}
		if (lastSection != null) {
			body.add(lastSection);
		}

		createXmlFile(wordFolder + File.separator + "document.xml", doc);
		contentType.addOverride("/word/document.xml", TYPE_BASE + "document.main+xml");
		rootRelShip.addRelationship(REL_BASE + "officeDocument", "word/document.xml", null);

		createXmlFile(wordFolder + File.separator + "styles.xml", createStyles());
		contentType.addOverride("/word/styles.xml", TYPE_BASE + "styles+xml");
		mainRelShip.addRelationship(REL_BASE + "styles", "styles.xml", null);

		if (auxSheet.getColumnCount(LIST_ROW) > 0) {
			createXmlFile(wordFolder + File.separator + "numbering.xml", createNumbering());
			contentType.addOverride("/word/numbering.xml", TYPE_BASE + "numbering+xml");
			mainRelShip.addRelationship(REL_BASE + "numbering", "numbering.xml", null);
		}

		if (footnotes != null) {
			createXmlFile(wordFolder + File.separator + "footnotes.xml", footnotes);
			contentType.addOverride("/word/footnotes.xml", TYPE_BASE + "footnotes+xml");
			mainRelShip.addRelationship(REL_BASE + "footnotes", "footnotes.xml", null);
		}
		if (endnotes != null) {
			createXmlFile(wordFolder + File.separator + "endnotes.xml", endnotes);
			contentType.addOverride("/word/endnotes.xml", TYPE_BASE + "endnotes+xml");
			mainRelShip.addRelationship(REL_BASE + "endnotes", "endnotes.xml", null);
		}

		if (comments.length > 0) {
			createXmlFile(wordFolder + File.separator + "comments.xml", createComments());
			contentType.addOverride("/word/comments.xml", TYPE_BASE + "comments+xml");
			mainRelShip.addRelationship(REL_BASE + "comments", "comments.xml", null);
		}

		if (styles.getSectionOddEvenPage(document) || document.isTrackRevisions()) {
			// the document's revision tracking and odd and even page headers, as PropertyParser.readSettings reads
			// w:trackRevisions and w:evenAndOddHeaders
			Document settings = DocumentHelper.createDocument();
			Element values = settings.addElement(new QName("settings", wordNameSpace));
			if (document.isTrackRevisions()) {
				addWElement(values, "trackRevisions");
			}
			if (styles.getSectionOddEvenPage(document)) {
				addWElement(values, "evenAndOddHeaders");
			}
			createXmlFile(wordFolder + File.separator + "settings.xml", settings);
			contentType.addOverride("/word/settings.xml", TYPE_BASE + "settings+xml");
			mainRelShip.addRelationship(REL_BASE + "settings", "settings.xml", null);
		}

		writeRelsFile(wordFolder, "document.xml", mainRelShip);
		return true;
	}

	/** The comments of aux row 65 in order, and the body offsets of their ranges (as the .rtf writer takes them). */
	private void initComments() {
		java.util.List<ShapeObject> list = new java.util.ArrayList<ShapeObject>();
		Object[] objects = auxSheet.getSingleRowObjectForFC(65);
		for (int i = 0; objects != null && i < objects.length; i++) {
			if (objects[i] instanceof ShapeObject) {
				list.add((ShapeObject) objects[i]);
			}
		}
		comments = list.toArray(new ShapeObject[0]);
		// in the order of their anchors, which writeRun numbers the references by (the editor adds a comment last)
		java.util.Arrays.sort(comments, java.util.Comparator.comparingLong(c -> document.getPosition(c.getWpCommentEnd())));
		commentStarts = new long[comments.length];
		commentEnds = new long[comments.length];
		for (int i = 0; i < comments.length; i++) {
			commentStarts[i] = document.getPosition(comments[i].getWpCommentStart());
			commentEnds[i] = document.getPosition(comments[i].getWpCommentEnd());
		}
		commentRefs = 0;
	}

	/**
	 * The bookmarks of aux row 63 and the fields of aux row 64 at their offsets: a field's marks at its start, its
	 * separator (one before its middle) and its end (one before its end id), as the .rtf writer places them.
	 */
	private void initBookmarksAndFields() {
		java.util.List<Object> list = new java.util.ArrayList<Object>();
		Object[] objects = auxSheet.getSingleRowObjectForFC(63);
		for (int i = 0; objects != null && i < objects.length; i++) {
			if (objects[i] instanceof Bookmark && ((Bookmark) objects[i]).getType() != 7 && ((Bookmark) objects[i]).getType() != 8) {
				list.add(objects[i]);
			}
		}
		bookmarkStarts = new long[list.size()];
		bookmarkEnds = new long[list.size()];
		bookmarkNames = new String[list.size()];
		for (int i = 0; i < list.size(); i++) {
			Bookmark bookmark = (Bookmark) list.get(i);
			bookmarkStarts[i] = bookmark.getStart(document);
			bookmarkEnds[i] = bookmark.getEnd(document);
			bookmarkNames[i] = bookmark.getName();
		}
		fieldMarks = new java.util.HashMap<Long, Integer>();
		fieldCode = new java.util.ArrayDeque<Boolean>();
		objects = auxSheet.getSingleRowObjectForFC(64);
		for (int i = 0; objects != null && i < objects.length; i++) {
			if (!(objects[i] instanceof Field)) {
				continue;
			}
			Field field = (Field) objects[i];
			long start = document.getPosition(field.getStartID());
			long middle = document.getPosition(field.getMiddleID()) - 1L;
			long end = document.getPosition(field.getEndID()) - 1L;
			if (end > middle && middle > start && start >= 0L) {
				fieldMarks.put(start, 1);
				fieldMarks.put(middle, 2);
				fieldMarks.put(end, 3);
				String code = field.getFieldID() == 86 ? document.getTextString(start + 1, middle - start - 1) : "";
				int index = code.toLowerCase().indexOf("\\l");
				if (index >= 0) {
					// a contents field's code: the reader adds \l "n" (its tab's leader) to it, which the .doc writer
					// leaves out as here (DocWriter.handleText): the switch goes, and after it the three chars of
					// a quoted value (0, not written)
					String rest = code.substring(index + 2);
					int kept = rest.trim().startsWith("\"") ? index + 2 + rest.indexOf('"') + 3 : code.length();
					for (long k = start + 1 + index; k < start + 1 + Math.min(kept, code.length()); k++) {
						fieldMarks.put(k, 0);
					}
				}
			} else if (BookmarkSupport.isResultlessField(field.getFieldID()) && middle < 0L && end > start && start >= 0L) {
				fieldMarks.put(start, 1);
				fieldMarks.put(end, 3);
			}
		}
	}

	/** A field's mark at offset as w:fldChar (begin, separate, end) in a run of its own; the field code goes to w:instrText up to the separator. */
	private void writeFieldChar(Element p, int mark) {
		addWAttribute(addWElement(addWElement(p, "r"), "fldChar"), "fldCharType", mark == 1 ? "begin" : mark == 2 ? "separate" : "end");
		if (mark == 1) {
			fieldCode.push(Boolean.TRUE);
		} else if (!fieldCode.isEmpty()) {
			fieldCode.pop();
			if (mark == 2) {
				fieldCode.push(Boolean.FALSE);
			}
		}
	}

	/** word/comments.xml: each comment (w:id its place in row 65) with its author, initials, date and paragraphs. */
	private Document createComments() {
		Document part = DocumentHelper.createDocument();
		Element root = part.addElement(new QName("comments", wordNameSpace));
		for (int i = 0; i < comments.length; i++) {
			Element comment = addWElement(root, "comment");
			addWAttribute(comment, "id", Integer.toString(i));
			String author = document.getTracker().getAuthorName(comments[i].getWpCommentAuthor());
			addWAttribute(comment, "author", author == null ? "Unknown" : author);
			Object initials = comments[i].getWpCommentAuthorAbb();
			if (initials != null && initials.toString().length() > 0) {
				addWAttribute(comment, "initials", initials.toString());
			}
			addWAttribute(comment, "date", BookmarkSupport.formatLong(comments[i].getWpCommentTimeByPointer()) + "Z");
			ShapeEditor editor = comments[i].getDataByPointer();
			if (editor instanceof TextObject && ((TextObject) editor).getRange() != null) {
				commentLabel = startsWithLabel(((TextObject) editor).getRange());
				writeRange(comment, ((TextObject) editor).getRange(), COMMENT_AREA);
				commentLabel = false;
			} else {
				addWElement(comment, "p");
			}
		}
		return part;
	}

	/** Whether the first paragraph of a comment's text holds its anchor, after the label the readers put there. */
	private boolean startsWithLabel(ComposeElement range) {
		DoorsSheet sheet = range.getSheet(document);
		Object[] row = (sheet != null ? sheet : sysSheet).getSingleRowObjectForFC(range.getStartParaRow(document));
		for (int j = 1; row != null && j < row.length; j++) {
			if (row[j] instanceof Text && ((Text) row[j]).getText().indexOf(COMMENT_MARK) >= 0) {
				return true;
			}
		}
		return false;
	}

	/** The range marks of the comments and bookmarks at offset: their starts, then their ends. */
	private void writeCommentMarks(Element p, long offset) {
		for (int i = 0; i < comments.length; i++) {
			if (commentStarts[i] == offset) {
				addWAttribute(addWElement(p, "commentRangeStart"), "id", Integer.toString(i));
			}
		}
		for (int i = 0; i < bookmarkStarts.length; i++) {
			if (bookmarkStarts[i] == offset) {
				Element mark = addWElement(p, "bookmarkStart");
				addWAttribute(mark, "id", Integer.toString(i));
				addWAttribute(mark, "name", bookmarkNames[i]);
			}
		}
		for (int i = 0; i < comments.length; i++) {
			if (commentEnds[i] == offset) {
				addWAttribute(addWElement(p, "commentRangeEnd"), "id", Integer.toString(i));
			}
		}
		for (int i = 0; i < bookmarkEnds.length; i++) {
			if (bookmarkEnds[i] == offset) {
				addWAttribute(addWElement(p, "bookmarkEnd"), "id", Integer.toString(i));
			}
		}
	}

	/** Adds a WordprocessingML (w:) child named name to parent. */
	public Element addWElement(Element parent, String name) {
		return parent.addElement(new QName(name, wordNameSpace));
	}

	/** Sets the w: attribute name of element. */
	public void addWAttribute(Element element, String name, String value) {
		element.addAttribute(new QName(name, wordNameSpace), value);
	}

	/** A w: element not yet in a document. */
	public Element createWElement(String name) {
		return DocumentHelper.createElement(new QName(name, wordNameSpace));
	}

	/** Writes a part file; on the pool (as createXmlFile(path, document)) or, with pooled false, at once. */
	public void createXmlFile(String path, Document document, boolean pooled) {
		if (pooled) {
			createXmlFile(path, document);
			return;
		}
		try {
			File target = new File(path);
			if (target.getParentFile() != null) {
				target.getParentFile().mkdirs();
			}
			orge.dom4j.io.OutputFormat format = new orge.dom4j.io.OutputFormat();
			format.setEncoding("UTF-8");
			try (java.io.OutputStream out = new java.io.BufferedOutputStream(new java.io.FileOutputStream(target))) {
				orge.dom4j.io.XMLWriter writer = new orge.dom4j.io.XMLWriter(out, format);
				writer.write(document);
				writer.flush();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Writes the paragraphs and tables of range (a section, a text box's text, a table cell)
	 * into parent as w:p and w:tbl; area is the kind of range (0 the body, 5 a text box).
	 * Returns the last element written, or null.
	 */
	public Element writeRange(Element parent, ComposeElement range, int area) {
		int savedArea = currentArea;
		currentArea = area;
		Element last = null;
		try {
			DoorsSheet sheet = range.getSheet(document);
			if (sheet == null) {
				sheet = sysSheet;
			}
			int start = range.getStartParaRow(document);
			int end = range.getEndParaRow(document);
			for (int r = start; r < end; r++) {
				Element written = writeRow(parent, sheet.getSingleRowObjectForFC(r), sheet.getColumnCount(r));
				if (written != null) {
					last = written;
				}
			}
		} finally {
			currentArea = savedArea;
		}
		return last;
	}

	/** Rows of a cell's range in the table sheet's aux sheet (getStartRow, getRowCount). */
	private void writeCellRows(Element parent, DoorsSheet sheet, ComposeElement cell) {
		int start = cell.getStartRow();
		int end = start + cell.getRowCount();
		for (int r = start; r < end; r++) {
			writeRow(parent, sheet.getSingleRowObjectForFC(r), sheet.getColumnCount(r));
		}
	}

	/**
	 * One row of a text sheet: a paragraph (slot 0) and its runs (Text, slots 1 ..), or a table
	 * (slot 0 a table element).
	 */
	private Element writeRow(Element parent, Object[] row, int columns) {
		if (row == null || !(row[0] instanceof Element2)) {
			return null;
		}
		Element2 paragraph = (Element2) row[0];
		if (TableUtils.isTableElement(paragraph, document)) {
			return writeTable(parent, paragraph);
		}
		AttributeSet2 paraAttrs = paragraph.getAttributes();
		Element p = addWElement(parent, "p");
		writeParagraphProperties(p, paraAttrs);
		long offset = paragraph.getStartOffset(document);
		// the runs of a hyperlink (key 32728: the link's column in aux row 30) go into its w:hyperlink
		Element runs = p;
		int link = -1;
		for (int j = 1; j < columns && j < row.length && row[j] != null; j++) {
			if (!(row[j] instanceof Text)) {
				continue;
			}
			Text text = (Text) row[j];
			boolean lastRun = j == columns - 1 || j + 1 >= row.length || row[j + 1] == null;
			String content = text.getText();
			long start = offset;
			offset += content.length();
			if (currentArea == COMMENT_AREA && commentLabel) {
				// the comment's label and its anchor, which the reader puts before its text
				commentLabel = content.indexOf(COMMENT_MARK) < 0;
				continue;
			}
			int index = Math.max(-1, text.getAttributes() != null ? ShortTableSearch.findValue(text.getAttributes().getOtherAttr(), 32728) : -1);
			if (index != link && !(lastRun && "\n".equals(content))) {
				link = index;
				runs = link >= 0 ? writeHyperlink(p, link) : p;
			}
			// a note's reference marks (the note kind of key 16040: 2 footnote, 1 endnote)
			boolean footnote = AttributeUtil.hasAttributeValue(text.getAttributes(), 16040, 2, document);
			if (footnote || AttributeUtil.hasAttributeValue(text.getAttributes(), 16040, 1, document)) {
				writeNoteReferences(runs, text.getAttributes(), paraAttrs, content, start, footnote);
				continue;
			}
			if (lastRun && content.endsWith("\n") && text.getAttributes() != null) {
				// the paragraph mark's run (its own or the text's it ends): its properties go to pPr/rPr (the reader's paragraphData)
				Element pPr = p.element(new QName("pPr", wordNameSpace));
				if (pPr != null) {
					writeRunProperties(addWElement(pPr, "rPr"), text.getAttributes(), paraAttrs);
				}
			}
			if (lastRun && "\n".equals(content) && text.getAttributes() != null) {
				if (currentArea == 0) {
					writeCommentMarks(p, start);
				}
				continue;
			}
			// the run in pieces at the comments' and bookmarks' range marks and at the fields' marks
			int from = 0;
			for (int k = 0; k < content.length(); k++) {
				boolean marks = currentArea == 0 && isCommentBoundary(start + k);
				Integer field = fieldMarks.get(start + k);
				if (marks || field != null) {
					writeRun(runs, text.getAttributes(), paraAttrs, content.substring(from, k), false);
					from = k;
				}
				if (marks) {
					writeCommentMarks(runs, start + k);
				}
				if (field != null) {
					if (field > 0) {
						writeFieldChar(runs, field);
					}
					from = k + 1;
				}
			}
			content = content.substring(from);
			writeRun(runs, text.getAttributes(), paraAttrs, content, lastRun);
		}
		return p;
	}

	/**
	 * A w:hyperlink in p for the link in column index of aux row 30, as FieldImporter.importHyperlink reads it back:
	 * a link to a bookmark (hyperlink index 1) by w:anchor, an address by the relationship (external) of
	 * linkRels, the main part's while its body is written; p itself when the link can't be written there.
	 */
	private Element writeHyperlink(Element p, int index) {
		Object value = auxSheet.getCellObjectForFC(30, index);
		if (!(value instanceof HyperLink)) {
			return p;
		}
		HyperLink link = (HyperLink) value;
		String address = link.getHyperlinkAddress();
		Element hyperlink = createWElement("hyperlink");
		if (link.getHyperlinkIndex() == 1) {
			addWAttribute(hyperlink, "anchor", link.getWPBookmartName() != null ? link.getWPBookmartName() : address);
		} else if (linkRels != null && currentArea == 0 && address != null && address.length() > 0) {
			// the reader decodes %20 (only) in a target
			String id = linkRels.addRelationship(REL_BASE + "hyperlink", address.replace(" ", "%20"), "External");
			hyperlink.addAttribute(new QName("id", relNameSpace), id);
		} else {
			return p;
		}
		String tip = link.getTipText();
		if (tip != null && tip.length() > 0) {
			addWAttribute(hyperlink, "tooltip", tip);
		}
		p.add(hyperlink);
		return hyperlink;
	}

	private boolean isCommentBoundary(long offset) {
		for (int i = 0; i < comments.length; i++) {
			if (commentStarts[i] == offset || commentEnds[i] == offset) {
				return true;
			}
		}
		for (int i = 0; i < bookmarkStarts.length; i++) {
			if (bookmarkStarts[i] == offset || bookmarkEnds[i] == offset) {
				return true;
			}
		}
		return false;
	}

	/**
	 * The note marks of a run: each one a run of its own that refers to its note, whose text goes
	 * to the notes part under the next id; in a note's own text the mark is w:footnoteRef.
	 */
	private void writeNoteReferences(Element p, AttributeSet2 attrs, AttributeSet2 paraAttrs, String marks, long start,
			boolean footnote) {
		for (int i = 0; i < marks.length(); i++) {
			if (marks.charAt(i) == '\n') {
				continue;
			}
			Element r = addWElement(p, "r");
			writeRunProperties(addWElement(r, "rPr"), attrs, paraAttrs);
			if (currentArea == NOTE_AREA) {
				addWElement(r, footnote ? "footnoteRef" : "endnoteRef");
				continue;
			}
			Element2 note = footnote ? document.getFootNote(start + i) : document.getEndNote(start + i);
			if (!(note instanceof ComposeElement)) {
				continue;
			}
			Document part = footnote ? footnotes : endnotes;
			if (part == null) {
				part = DocumentHelper.createDocument();
				part.addElement(new QName(footnote ? "footnotes" : "endnotes", wordNameSpace));
				if (footnote) {
					footnotes = part;
				} else {
					endnotes = part;
				}
			}
			String id = Integer.toString(++noteCount);
			Element story = addWElement(part.getRootElement(), footnote ? "footnote" : "endnote");
			addWAttribute(story, "id", id);
			writeRange(story, (ComposeElement) note, NOTE_AREA);
			addWAttribute(addWElement(r, footnote ? "footnoteReference" : "endnoteReference"), "id", id);
		}
	}

	/** w:pPr: style, alignment, indents and spacing, the inverse of PropertyParser.parseParagraphProperties. */
	private void writeParagraphProperties(Element p, AttributeSet2 attrs) {
		if (attrs == null) {
			return;
		}
		Element pPr = addWElement(p, "pPr");
		int style = styles.getBasedStyle(attrs);
		if (style >= 0 && styles.getStyleName(style) != null) {
			addWAttribute(addWElement(pPr, "pStyle"), "val", styleId(style));
		}
		writePaginationAndTabs(pPr, attrs.getAttributes(document), attrs, style >= 0 ? styles.getStyle(style) : null);
		writeParagraphLayout(pPr, attrs, style);
	}

	/** w:keepNext to w:tabs, of a paragraph (para: also its list; base: its style's values) or of a style (para null). */
	private void writePaginationAndTabs(Element pPr, short[] attrs, AttributeSet2 para, short[] base) {
		// the pagination the reader takes from keepNext, keepLines, pageBreakBefore; off (val 0) where the style's is on
		if (styles.isInSamePageWithNextPara(attrs)) {
			addWElement(pPr, "keepNext");
		} else if (base != null && styles.isInSamePageWithNextPara(base)) {
			addWAttribute(addWElement(pPr, "keepNext"), "val", "0");
		}
		if (styles.isNoNewPageInPara(attrs)) {
			addWElement(pPr, "keepLines");
		} else if (base != null && styles.isNoNewPageInPara(base)) {
			addWAttribute(addWElement(pPr, "keepLines"), "val", "0");
		}
		if (styles.isNewPageBeforePara(attrs)) {
			addWElement(pPr, "pageBreakBefore");
		} else if (base != null && styles.isNewPageBeforePara(base)) {
			addWAttribute(addWElement(pPr, "pageBreakBefore"), "val", "0");
		}
		if (styles.isIsolatedParaControl(attrs)) {
			addWElement(pPr, "widowControl");
		} else if (base != null && styles.isIsolatedParaControl(base)) {
			addWAttribute(addWElement(pPr, "widowControl"), "val", "0");
		}
		// a list paragraph: its list (numId, the list's column + 1, as createNumbering numbers them) and level
		int list = para != null ? styles.getParaBNIndex(para) : -1;
		if (list >= 0) {
			Element numPr = addWElement(pPr, "numPr");
			addWAttribute(addWElement(numPr, "ilvl"), "val", Integer.toString(Math.max(0, (int) styles.getParaBNLevel(para))));
			addWAttribute(addWElement(numPr, "numId"), "val", Integer.toString(list + 1));
		}
		if (styles.isNoLinenumber(attrs)) {
			addWElement(pPr, "suppressLineNumbers");
		}
		// the tab stops PropertyParser.readTabs reads: val (ExportConstants.tabTypes), leader (its parseLeader), pos
		short[] tabs = styles.getTabset(attrs);
		Element tabsElement = null;
		String[] leaders = {"none", "dot", "hyphen", "underscore", "heavy", "middleDot"};
		for (int i = 0; i < AttributeUtil.getTabCount(tabs); i++) {
			int type = AttributeUtil.getTabType(tabs, i);
			if (type >= 0 && type < ExportConstants.tabTypes.length) {
				if (tabsElement == null) {
					tabsElement = addWElement(pPr, "tabs");
				}
				Element tab = addWElement(tabsElement, "tab");
				addWAttribute(tab, "val", ExportConstants.tabTypes[type]);
				int leader = AttributeUtil.getTabLeader(tabs, i);
				if (leader > 0 && leader < leaders.length) {
					addWAttribute(tab, "leader", leaders[leader]);
				}
				addWAttribute(tab, "pos", Integer.toString(twips(AttributeUtil.getTabPosition(tabs, i))));
			}
		}
		// a stop of the style (base) the paragraph has not: cleared, as readTabs reads val="clear"
		short[] baseTabs = base != null ? styles.getTabset(base) : null;
		for (int i = 0; i < AttributeUtil.getTabCount(baseTabs); i++) {
			int pos = twips(AttributeUtil.getTabPosition(baseTabs, i));
			boolean kept = false;
			for (int j = 0; j < AttributeUtil.getTabCount(tabs); j++) {
				kept |= twips(AttributeUtil.getTabPosition(tabs, j)) == pos;
			}
			if (!kept) {
				Element tab = addWElement(tabsElement != null ? tabsElement : (tabsElement = addWElement(pPr, "tabs")), "tab");
				addWAttribute(tab, "val", "clear");
				addWAttribute(tab, "pos", Integer.toString(pos));
			}
		}
	}

	private void writeParagraphLayout(Element pPr, AttributeSet2 attrs, int style) {
		// right-to-left (-8) as PropertyParser reads w:bidi, before w:spacing (the schema's order); off (0) where its style's is on
		int bidi = styles.getDirection(attrs);
		if (bidi == 1 || style >= 0 && styles.getDirection(styles.getStyle(style)) == 1) {
			addWAttribute(addWElement(pPr, "bidi"), "val", Integer.toString(bidi));
		}
		writeParagraphValues(pPr, styles.getParaAlignType(attrs), styles.getParaLeftIndent(attrs),
				styles.getParaRightIndent(attrs), styles.getParaSpecialIndentType(attrs),
				styles.getParaSpecialIndentValue(attrs), styles.getParaBeforeSpace(attrs),
				styles.getParaAfterSpace(attrs), styles.getParaLineSpaceType(attrs), styles.getParaLineSpaceValue(attrs),
				styles.isParaBeforeSpaceByChar(attrs), styles.isParaAfterSpaceByChar(attrs));
		if (styles.isNoSpaceBetweenSamePara(attrs)) {
			// after ind, before the jc that writeParagraphValues ends with (the schema's order)
			Element jc = pPr.element(new QName("jc", wordNameSpace));
			pPr.content().add(jc != null ? pPr.content().indexOf(jc) : pPr.content().size(), createWElement("contextualSpacing"));
		}
		// the paragraph's text flow (-362) as PropertyParser reads w:textDirection: 1 tbRl, 2 tbRlV, 3 btLr
		int flow = styles.getTextDirection(attrs);
		if (flow > 0 && flow < 4) {
			addWAttribute(addWElement(pPr, "textDirection"), "val", new String[] {"tbRl", "tbRlV", "btLr"}[flow - 1]);
		}
		// the outline level the paragraph holds (1 to 9, Heading 1 to 9), w:outlineLvl counting from 0; 0 (body text) as 9
		// where its style has a level
		int level = styles.getParaLevel(attrs);
		if ((level >= 1 && level <= 9 || level == 0 && style >= 0 && styles.getParaLevel(styles.getStyle(style)) != 0)
				&& AttributeUtil.hasAttribute(attrs, -328, document)) {
			addWAttribute(addWElement(pPr, "outlineLvl"), "val", Integer.toString((level + 9) % 10));
		}
	}

	private void writeParagraphValues(Element pPr, int align, float left, float right, int specialType,
	                                  float specialValue, float before, float after, int lineType, float lineValue,
	                                  boolean beforeLines, boolean afterLines) {
		Element spacing = addWElement(pPr, "spacing");
		// a space set in lines (the by-char flag) is hundredths of a line, w:beforeLines/w:afterLines as PropertyParser reads them
		addWAttribute(spacing, beforeLines ? "beforeLines" : "before", Integer.toString(beforeLines ? Math.round(before * 100) : twips(before)));
		addWAttribute(spacing, afterLines ? "afterLines" : "after", Integer.toString(afterLines ? Math.round(after * 100) : twips(after)));
		// line spacing types: 0 single, 1 one and a half, 2 double, 3 at least, 4 exact, 5 multiple
		switch (lineType) {
			case 1:
				addWAttribute(spacing, "line", "360");
				addWAttribute(spacing, "lineRule", "auto");
				break;
			case 2:
				addWAttribute(spacing, "line", "480");
				addWAttribute(spacing, "lineRule", "auto");
				break;
			case 3:
				addWAttribute(spacing, "line", Integer.toString(twips(lineValue)));
				addWAttribute(spacing, "lineRule", "atLeast");
				break;
			case 4:
				addWAttribute(spacing, "line", Integer.toString(twips(lineValue)));
				addWAttribute(spacing, "lineRule", "exact");
				break;
			case 5:
				addWAttribute(spacing, "line", Integer.toString(Math.round(lineValue * 240)));
				addWAttribute(spacing, "lineRule", "auto");
				break;
			default:
				addWAttribute(spacing, "line", "240");
				addWAttribute(spacing, "lineRule", "auto");
		}
		Element ind = addWElement(pPr, "ind");
		addWAttribute(ind, "left", Integer.toString(twips(left)));
		addWAttribute(ind, "right", Integer.toString(twips(right)));
		// special indent: 1 first line, 2 hanging
		if (specialType == 1) {
			addWAttribute(ind, "firstLine", Integer.toString(twips(specialValue)));
		} else if (specialType == 2) {
			addWAttribute(ind, "hanging", Integer.toString(twips(specialValue)));
		}
		// alignment by ExportConstants.PARA_ALIGN_NAMES: left 0, center 1, right 2, both 3, distribute 4
		String[] aligns = {"left", "center", "right", "both", "distribute"};
		if (align >= 0 && align < aligns.length) {
			addWAttribute(addWElement(pPr, "jc"), "val", aligns[align]);
		}
	}

	/**
	 * One run per text piece: w:rPr and the text, with tabs and breaks as w:tab/w:br/w:cr. The
	 * paragraph mark ending the last run is not text; other control characters (fields, objects)
	 * are left out.
	 */
	private void writeRun(Element p, AttributeSet2 attrs, AttributeSet2 paraAttrs, String text, boolean lastRun) {
		if (text == null || text.length() == 0) {
			return;
		}
		int length = text.length();
		if (lastRun && (text.charAt(length - 1) == '\n' || text.charAt(length - 1) == '\r')) {
			length--;
		}
		if (length == 0) {
			return;
		}
		Element r = addWElement(writeRevisions(p, attrs, true), "r");
		if (attrs != null) {
			writeRunProperties(addWElement(r, "rPr"), attrs, paraAttrs);
		}
		StringBuilder piece = new StringBuilder();
		for (int i = 0; i < length; i++) {
			char c = text.charAt(i);
			if (c >= 0x20 && c != 0xFFFF) {
				piece.append(c);
				continue;
			}
			flushText(r, piece);
			if (c == '\t') {
				addWElement(r, "tab");
			} else if (c == LINE_BREAK) {
				addWElement(r, "br");
			} else if (c == PAGE_BREAK) {
				addWAttribute(addWElement(r, "br"), "type", "page");
			} else if (c == COLUMN_BREAK) {
				addWAttribute(addWElement(r, "br"), "type", "column");
			} else if (c == '\n' || c == '\r') {
				addWElement(r, "cr");
			} else if (c == COMMENT_MARK && currentArea == 0 && commentRefs < comments.length) {
				addWAttribute(addWElement(r, "commentReference"), "id", Integer.toString(commentRefs++));
			}
		}
		flushText(r, piece);
	}

	/**
	 * A w:ins (revision type 1) or w:del (type 2) in p for each revision of the run's attributes, in order, with its
	 * author and date (FieldImporter reads each around the runs inside, outer first); the innermost is returned.
	 * Not nested: side by side in p, as a row's in its w:trPr.
	 */
	private Element writeRevisions(Element p, AttributeSet2 attrs, boolean nested) {
		int[] revisions = styles.getRevision(attrs);
		for (int i = 0; i < styles.getRevisionCount(revisions); i++) {
			int type = styles.getRevisionType(revisions, i);
			if (type == 1 || type == 2) {
				Element revision = addWElement(p, type == 1 ? "ins" : "del");
				addWAttribute(revision, "id", Integer.toString(revisionCount++));
				// no user name set (an empty author): "Unknown", as the readers take a revision without an author
				String author = styles.getRevisionAuthor(revisions, i);
				addWAttribute(revision, "author", author == null || author.length() == 0 ? "Unknown" : author);
				addWAttribute(revision, "date", BookmarkSupport.formatLong(styles.getRevisionTime_exact(revisions, i)) + "Z");
				if (nested) {
					p = revision;
				}
			}
		}
		return p;
	}

	private void flushText(Element r, StringBuilder piece) {
		if (piece.length() == 0) {
			return;
		}
		// deleted text as w:delText / w:delInstrText
		boolean deleted = "del".equals(r.getParent().getName());
		Element t = addWElement(r, !fieldCode.isEmpty() && fieldCode.peek() ? (deleted ? "delInstrText" : "instrText")
				: (deleted ? "delText" : "t"));
		t.addAttribute("xml:space", "preserve");
		t.setText(piece.toString());
		piece.setLength(0);
	}

	/** w:rPr, the inverse of PropertyParser.parseRunProperties; values as the run shows them in its paragraph. */
	private void writeRunProperties(Element rPr, AttributeSet2 a, AttributeSet2 p) {
		int style = styles.getBasedStyle(a);
		if (style > 0 && styles.getStyleName(style) != null) {
			int type = styles.getStyleType(style);
			if (type == 0 || type == 2) {
				// a character style of the run (the reader's rStyle -> setBasedStyle)
				addWAttribute(addWElement(rPr, "rStyle"), "val", styleId(style));
			}
		}
		writeFonts(rPr, styles.getLatinName(a, p), styles.getAsiaName(a, p), styles.getComplexTextName(a, p));
		writeRunValues(rPr, styles.isBold(a, p), styles.isItalic(a, p), styles.getStrikeType(a, p),
				styles.getFontColor(a, p), styles.getFontSize(a, p), styles.getUnderlineType(a, p),
				styles.getUnderlineColor(a, p), styles.getScriptType(a, p), styles.getCapsType(a, p),
				styles.getCharSpaceType(a, p) == 2 ? -styles.getCharSpace(a, p) : styles.getCharSpace(a, p), styles.getHighlightColor(a), styles.isHidden(a, p), styles.getCharZoom(a, p),
				styles.getCharPositionType(a, p) == 2 ? -styles.getCharPosition(a, p) : styles.getCharPosition(a, p), a, p);
		// last, the run's w14 glow, shadow, reflection, textOutline and textFill, which PropertyParser reads with DrawingStyleParser
		runEffects.applyEndRunProperties(rPr, styles, a, null);
	}

	private void writeFonts(Element rPr, String latin, String asia, String complex) {
		if (latin == null && asia == null && complex == null) {
			return;
		}
		Element fonts = addWElement(rPr, "rFonts");
		if (latin != null) {
			addWAttribute(fonts, "ascii", latin);
			addWAttribute(fonts, "hAnsi", latin);
		}
		if (asia != null) {
			addWAttribute(fonts, "eastAsia", asia);
		}
		if (complex != null) {
			addWAttribute(fonts, "cs", complex);
		}
	}

	private void writeRunValues(Element rPr, boolean bold, boolean italic, int strike, Color color, float size,
	                            int underline, Color underlineColor, int script, int caps, float space, Color highlight,
	                            boolean hidden, float zoom, float position, AttributeSet2 a, AttributeSet2 p) {
		addWAttribute(addWElement(rPr, "b"), "val", bold ? "1" : "0");
		// a run's (a, in its paragraph p) complex-script bold, italic and size and its outline, shadow, emboss, imprint
		if (a != null && styles.isBoldComplexText(a, p)) {
			addWElement(rPr, "bCs");
		}
		addWAttribute(addWElement(rPr, "i"), "val", italic ? "1" : "0");
		if (a != null && styles.isItalicComplexText(a, p)) {
			addWElement(rPr, "iCs");
		}
		if (caps == 1 || caps == 2) {
			addWElement(rPr, caps == 1 ? "smallCaps" : "caps");
		}
		if (strike == 1) {
			addWElement(rPr, "strike");
		} else if (strike == 2) {
			addWElement(rPr, "dstrike");
		}
		if (a != null && styles.isHollow(a, p)) {
			addWElement(rPr, "outline");
		}
		if (a != null && styles.isShadow(a, p)) {
			addWElement(rPr, "shadow");
		}
		if (a != null && styles.isEmboss(a, p)) {
			addWElement(rPr, "emboss");
		}
		if (a != null && styles.isEngrave(a, p)) {
			addWElement(rPr, "imprint");
		}
		if (hidden) {
			addWElement(rPr, "vanish");
		}
		if (color != null) {
			addWAttribute(addWElement(rPr, "color"), "val", hex(color));
		}
		if (space != 0) {
			addWAttribute(addWElement(rPr, "spacing"), "val", Integer.toString(Math.round(space * 20)));
		}
		if (zoom > 0 && zoom != 1) {
			addWAttribute(addWElement(rPr, "w"), "val", Integer.toString(Math.round(zoom * 100)));
		}
		if (position != 0) {
			// half-points, as the reader's w:position
			addWAttribute(addWElement(rPr, "position"), "val", Integer.toString(Math.round(position * 2)));
		}
		if (size > 0) {
			addWAttribute(addWElement(rPr, "sz"), "val", Integer.toString(Math.round(size * 2)));
		}
		if (a != null && styles.getFontSizeComplexText(a, p) > 0) {
			addWAttribute(addWElement(rPr, "szCs"), "val", Integer.toString(Math.round(styles.getFontSizeComplexText(a, p) * 2)));
		}
		for (int i = 0; highlight != null && i < HIGHLIGHTS.length; i++) {
			// the w:highlight name whose colour the reader gives (PropertyParser.highlightColor)
			if (PropertyParser.highlightColor(HIGHLIGHTS[i]).getRGB() == highlight.getRGB()) {
				addWAttribute(addWElement(rPr, "highlight"), "val", HIGHLIGHTS[i]);
				break;
			}
		}
		if (underline > 0 && underline < BorderTypes.UNDERLINE_NAMES.length) {
			Element u = addWElement(rPr, "u");
			addWAttribute(u, "val", underlineName(BorderTypes.UNDERLINE_NAMES[underline]));
			if (underlineColor != null) {
				addWAttribute(u, "color", hex(underlineColor));
			}
		}
		if (script == 1 || script == 2) {
			addWAttribute(addWElement(rPr, "vertAlign"), "val", script == 1 ? "superscript" : "subscript");
		}
	}

	private static final String[] HIGHLIGHTS = {"black", "blue", "cyan", "green", "magenta", "red", "yellow", "white",
			"darkBlue", "darkCyan", "darkGreen", "darkMagenta", "darkRed", "darkYellow", "darkGray", "lightGray"};

	/** The w:u value of a model underline name (the reverse of PropertyParser.underlineType). */
	private static String underlineName(String name) {
		switch (name) {
			case "sng": return "single";
			case "dbl": return "double";
			case "heavy": return "thick";
			case "dashHeavy": return "dashedHeavy";
			case "dotDashHeavy": return "dashDotHeavy";
			case "dotDotDashHeavy": return "dashDotDotHeavy";
			case "wavy": return "wave";
			case "wavyDbl": return "wavyDouble";
			default: return name;
		}
	}

	/**
	 * A table row of the text (slot 0 keyed to the table in aux row 89) as w:tbl: its grid from
	 * the table sheet's column widths, and each row's cells with their paragraphs; a merged range
	 * of the table sheet as gridSpan/vMerge (the reader's inverse).
	 */
	private Element writeTable(Element parent, Element2 tableElement) {
		int index = ShortTableSearch.findValue(tableElement.getOtherAttr(), TABLE_KEY);
		if (index < 0 || index > auxSheet.getColumnCount(TABLE_ROW)) {
			return null;
		}
		Object value = auxSheet.getCellObjectForFC(TABLE_ROW, index);
		if (!(value instanceof Table) || sysSheet.getParent() == null) {
			return null;
		}
		Table table = (Table) value;
		SpreadsheetBook book = sysSheet.getParent().getBook();
		Worksheet sheet = book != null ? book.getSheet(table.getSheetID()) : null;
		DoorsSheet cells = sheet != null ? sheet.getAuxSheet() : null;
		if (cells == null) {
			return null;
		}
		int rowCount = table.getRowCount();
		// the grid's last column (endCol) holds each row's end mark (the readers put it after the
		// row's cells, FieldImporter and BookmarkSync alike): the cells are the columns before it
		int colCount = table.getEndCol() - table.getStartCol();
		Element tbl = addWElement(parent, "tbl");
		Element tblPr = addWElement(tbl, "tblPr");
		// right to left (direction 1 on the table's element, as FieldImporter reads w:bidiVisual)
		if (styles.getDirection(tableElement.getAttributes()) == 1) {
			addWElement(tblPr, "bidiVisual");
		}
		Element tblW = addWElement(tblPr, "tblW");
		// the table's own properties as FieldImporter.parseTableProps keeps them in row 203 of the table's aux sheet
		// (width 5 with 8 for a percentage, jc 9, tblInd 10, layout 6, inside borders 18-23) and its outer borders
		// in the table sheet's attribute
		Object value203 = cells.getCellObjectForFC(203, 5);
		if (value203 instanceof Integer && (Integer) value203 > 0) {
			boolean pct = Integer.valueOf(1).equals(cells.getCellObjectForFC(203, 8));
			addWAttribute(tblW, "w", Integer.toString(Math.round((Integer) value203 / (pct ? 20.0F : 50.0F))));
			addWAttribute(tblW, "type", pct ? "pct" : "dxa");
		} else {
			addWAttribute(tblW, "w", "0");
			addWAttribute(tblW, "type", "auto");
		}
		value203 = cells.getCellObjectForFC(203, 9);
		if (value203 instanceof Integer && (Integer) value203 >= 0 && (Integer) value203 <= 2) {
			addWAttribute(addWElement(tblPr, "jc"), "val", new String[] {"left", "center", "right"}[(Integer) value203]);
		}
		value203 = cells.getCellObjectForFC(203, 0);
		if (value203 instanceof Integer) {
			// the cell spacing (twips x 100 at 203 0, -1 for none), as FieldImporter reads w:tblCellSpacing
			Element spacing = addWElement(tblPr, "tblCellSpacing");
			addWAttribute(spacing, "w", Integer.toString((Integer) value203 / 100));
			addWAttribute(spacing, "type", "dxa");
		}
		value203 = cells.getCellObjectForFC(203, 10);
		if (value203 instanceof Integer) {
			writeTwipsWidth(addWElement(tblPr, "tblInd"), (Integer) value203);
		}
		emo.commonobj.DCellAttr tableAttr = book.getLibSet().getCellAttr(sheet.getAttrIndex());
		Element tblBorders = createWElement("tblBorders");
		if (tableAttr != null) {
			writeCellBorder(tblBorders, "top", tableAttr.hasTopB && (tableAttr.tbType != -2 || tableAttr.tbWidth > 0), tableAttr.tbType, tableAttr.tbWidth, tableAttr.tbColor);
			writeCellBorder(tblBorders, "left", tableAttr.hasLeftB && (tableAttr.lbType != -2 || tableAttr.lbWidth > 0), tableAttr.lbType, tableAttr.lbWidth, tableAttr.lbColor);
			writeCellBorder(tblBorders, "bottom", tableAttr.hasBottomB && (tableAttr.bbType != -2 || tableAttr.bbWidth > 0), tableAttr.bbType, tableAttr.bbWidth, tableAttr.bbColor);
			writeCellBorder(tblBorders, "right", tableAttr.hasRightB && (tableAttr.rbType != -2 || tableAttr.rbWidth > 0), tableAttr.rbType, tableAttr.rbWidth, tableAttr.rbColor);
		}
		writeInsideBorder(tblBorders, "insideH", cells, 18);
		writeInsideBorder(tblBorders, "insideV", cells, 21);
		if (!tblBorders.elements().isEmpty()) {
			tblPr.add(tblBorders);
		}
		if (Integer.valueOf(0).equals(cells.getCellObjectForFC(203, 6))) {
			addWAttribute(addWElement(tblPr, "tblLayout"), "type", "fixed");
		}
		// the table's default cell margins (w:tblCellMar; twips x 50 at 203 top 1, left 3, bottom 2, right 4, as
		// FieldImporter.parseCellWidth keeps them; a table of a style holds there the margins its style gives)
		Element tblCellMar = createWElement("tblCellMar");
		String[] sides = {"top", "left", "bottom", "right"};
		int[] columns = {1, 3, 2, 4};
		for (int i = 0; i < sides.length; i++) {
			value203 = cells.getCellObjectForFC(203, columns[i]);
			if (value203 instanceof Integer) {
				writeTwipsWidth(addWElement(tblCellMar, sides[i]), (Integer) value203);
			}
		}
		if (!tblCellMar.elements().isEmpty()) {
			tblPr.add(tblCellMar);
		}
		Element grid = addWElement(tbl, "tblGrid");
		int[] widths = new int[colCount];
		for (int col = 0; col < colCount; col++) {
			int width = sheet.getColExtAttrIndex(col, COLUMN_WIDTH_KEY);
			// an unset width counts as 25000, as the .rtf writer takes it
			if (width == Integer.MAX_VALUE) {
				width = 25000;
			}
			widths[col] = Math.min(31680, Math.round(width / 50.0F));
			addWAttribute(addWElement(grid, "gridCol"), "w", Integer.toString(widths[col]));
		}
		java.util.Vector<BasicRange> merges = sheet.getMergeVector();
		for (int row = 0; row < rowCount; row++) {
			Element tr = addWElement(tbl, "tr");
			// the row's properties as FieldImporter.readRowProps keeps them: 16261 0 cantSplit, 16260 height x 50
			// (16269 1 exact), 16262 1 tblHeader
			Element trPr = addWElement(tr, "trPr");
			// grid columns without a cell before the row's first (FieldImporter reads w:gridBefore so)
			int before = 0;
			while (before < colCount && findMerge(merges, row, before) == null
					&& !(TableUtils.getCellElement(sheet, row, before) instanceof ComposeElement)) {
				before++;
			}
			if (before > 0 && before < colCount) {
				addWAttribute(addWElement(trPr, "gridBefore"), "val", Integer.toString(before));
			}
			if (sheet.getRowExtAttrIndex(row, 16261) == 0) {
				addWElement(trPr, "cantSplit");
			}
			int height = sheet.getRowExtAttrIndex(row, 16260);
			if (height > 0 && height != Integer.MAX_VALUE) {
				Element trHeight = addWElement(trPr, "trHeight");
				addWAttribute(trHeight, "val", Integer.toString(Math.round(height / 50.0F)));
				addWAttribute(trHeight, "hRule", sheet.getRowExtAttrIndex(row, 16269) == 1 ? "exact" : "atLeast");
			}
			if (sheet.getRowExtAttrIndex(row, 16262) == 1) {
				addWElement(trPr, "tblHeader");
			}
			// a row inserted or deleted with track changes on: the revisions of its end mark (the column after its
			// cells, before colCount in a row with fewer cells than the grid), where FieldImporter.readRowProps puts
			// those of w:trPr; last in w:trPr, as ECMA-376 orders them
			int endCol = colCount;
			while (endCol > 0 && !(TableUtils.getCellElement(sheet, row, endCol) instanceof ComposeElement)) {
				endCol--;
			}
			Object end = TableUtils.getCellElement(sheet, row, endCol);
			if (end instanceof ComposeElement) {
				Object[] mark = cells.getSingleRowObjectForFC(((ComposeElement) end).getStartRow());
				if (mark != null && mark.length > 1 && mark[1] instanceof Text) {
					writeRevisions(trPr, ((Text) mark[1]).getAttributes(), false);
				}
			}
			if (trPr.elements().isEmpty()) {
				tr.remove(trPr);
			}
			for (int col = 0; col < endCol; col++) {
				BasicRange merge = findMerge(merges, row, col);
				if (merge != null && col != merge.getStartColumn()) {
					// covered by the gridSpan of the merge's first column
					continue;
				}
				Object cell = TableUtils.getCellElement(sheet, row, col);
				if (merge == null && !(cell instanceof ComposeElement)) {
					continue;
				}
				Element tc = addWElement(tr, "tc");
				Element tcPr = addWElement(tc, "tcPr");
				Element tcW = addWElement(tcPr, "tcW");
				int span = merge != null ? Math.min(colCount, merge.getEndColumn() + 1) - col : 1;
				int width = 0;
				for (int k = col; k < col + span; k++) {
					width += widths[k];
				}
				addWAttribute(tcW, "w", Integer.toString(width));
				addWAttribute(tcW, "type", "dxa");
				if (span > 1) {
					addWAttribute(addWElement(tcPr, "gridSpan"), "val", Integer.toString(span));
				}
				if (merge != null && merge.getEndRow() > merge.getStartRow()) {
					Element vMerge = addWElement(tcPr, "vMerge");
					if (row == merge.getStartRow()) {
						addWAttribute(vMerge, "val", "restart");
					}
				}
				emo.commonobj.DCellAttr attr = sheet.getCellAttr(row, col);
				if (attr != null) {
					writeCellBordersAndShading(tcPr, attr);
					writeCellLayout(tcPr, attr);
				}
				if (attr != null && attr.hasVerAlign && attr.verAlign >= 0 && attr.verAlign <= 2) {
					// the cell's vertical alignment as FieldImporter reads w:vAlign (top 0, center 1, bottom 2)
					addWAttribute(addWElement(tcPr, "vAlign"), "val", new String[] {"top", "center", "bottom"}[attr.verAlign]);
				}
				if (cell instanceof ComposeElement && (merge == null || row == merge.getStartRow())) {
					writeCellRows(tc, cells, (ComposeElement) cell);
				}
				if (tc.element(new QName("p", wordNameSpace)) == null) {
					// a cell holds at least one paragraph
					addWElement(tc, "p");
				}
			}
			if (tr.element(new QName("tc", wordNameSpace)) == null) {
				tbl.remove(tr);
			}
		}
		return tbl;
	}

	/**
	 * A cell's borders (w:tcBorders: the DCellAttr edges FieldImporter reads, top, left, bottom, right and the
	 * diagonals) and its shading (w:shd: the pattern fill of its fill index, clear when its colour fills it alone).
	 */
	private void writeCellBordersAndShading(Element tcPr, emo.commonobj.DCellAttr attr) {
		Element borders = createWElement("tcBorders");
		writeCellBorder(borders, "top", attr.hasTopB, attr.tbType, attr.tbWidth, attr.tbColor);
		writeCellBorder(borders, "left", attr.hasLeftB, attr.lbType, attr.lbWidth, attr.lbColor);
		writeCellBorder(borders, "bottom", attr.hasBottomB, attr.bbType, attr.bbWidth, attr.bbColor);
		writeCellBorder(borders, "right", attr.hasRightB, attr.rbType, attr.rbWidth, attr.rbColor);
		writeCellBorder(borders, "tl2br", attr.hasLTopB, attr.ltbType, attr.ltbWidth, attr.ltbColor);
		writeCellBorder(borders, "tr2bl", attr.hasRTopB, attr.rtbType, attr.rtbWidth, attr.rtbColor);
		if (!borders.elements().isEmpty()) {
			tcPr.add(borders);
		}
		int fill = attr.fillIndex;
		if (!attr.hasFillEffect || sharedAttrLib == null || !FillPaintKit.isFillOn(sharedAttrLib, 268435479, fill)
				|| FillPaintKit.getFillType(sharedAttrLib, 268435479, fill) != 2) {
			return;
		}
		Color fore = FillPaintKit.getPatternForeColor(sharedAttrLib, 268435479, fill);
		Color back = FillPaintKit.getPatternBackColor(sharedAttrLib, 268435479, fill);
		int pattern = FillPaintKit.getPatternType(sharedAttrLib, 268435479, fill);
		String name = pattern >= 0 && pattern < BorderTypes.PATTERN_TYPES.length ? BorderTypes.PATTERN_TYPES[pattern] : "";
		boolean named = name.startsWith("pct");
		for (String[] shading : PropertyParser.SHADINGS) {
			if (shading[0].equals(name)) {
				name = shading[1];
				named = true;
			}
		}
		Element shd = addWElement(tcPr, "shd");
		if (pattern == 0 && (fore == null ? back == null : back != null && fore.getRGB() == back.getRGB())
				|| !named || PropertyParser.getBorderStyle(name) != pattern) {
			// the fill colour alone (the reader's clear: pattern 0, fore = back), or a pattern that w:shd has no name for
			addWAttribute(shd, "val", "clear");
			addWAttribute(shd, "color", "auto");
		} else {
			addWAttribute(shd, "val", name);
			if (fore != null) {
				addWAttribute(shd, "color", hex(fore));
			}
		}
		addWAttribute(shd, "fill", back != null ? hex(back) : "auto");
	}

	/** One edge of w:tcBorders (or w:tblBorders) as FieldImporter.parseBorder reads it: the border name (nil for none), eighths of a point, colour. */
	private void writeCellBorder(Element borders, String edge, boolean has, int type, float width, Color color) {
		if (!has || type != -2 && (type < 0 || type >= BorderTypes.borderNames.length)) {
			return;
		}
		Element border = addWElement(borders, edge);
		addWAttribute(border, "val", type == -2 ? "nil" : BorderTypes.borderNames[type]);
		addWAttribute(border, "sz", Integer.toString(Math.round(width * 8)));
		if (color != null) {
			addWAttribute(border, "color", hex(color));
		}
	}

	/**
	 * A cell's margins (w:tcMar: the indents, twips x 50, that FieldImporter.updateCellIndent keeps), its text direction (1 tbRlV, 2 btLr, 3 tbRl, 4 lrTbV) and w:tcFitText, in the schema's order.
	 */
	private void writeCellLayout(Element tcPr, emo.commonobj.DCellAttr attr) {
		Element tcMar = createWElement("tcMar");
		if (attr.hasTopIndent) {
			writeTwipsWidth(addWElement(tcMar, "top"), attr.topIndent);
		}
		if (attr.hasLeftIndent) {
			writeTwipsWidth(addWElement(tcMar, "left"), attr.leftIndent);
		}
		if (attr.hasBottomIndent) {
			writeTwipsWidth(addWElement(tcMar, "bottom"), attr.bottomIndent);
		}
		if (attr.hasRightIndent) {
			writeTwipsWidth(addWElement(tcMar, "right"), attr.rightIndent);
		}
		if (!tcMar.elements().isEmpty()) {
			tcPr.add(tcMar);
		}
		if (attr.hasTextDirection && attr.textDirection >= 1 && attr.textDirection <= 4) {
			addWAttribute(addWElement(tcPr, "textDirection"), "val", new String[] {"tbRlV", "btLr", "tbRl", "lrTbV"}[attr.textDirection - 1]);
		}
		if (attr.setFit && attr.isFit) {
			addWElement(tcPr, "tcFitText");
		}
	}

	/**
	 * An inside border of w:tblBorders from row 203 of the table's aux sheet: its type at column, colour and width after it. A
	 * type of -2 without a width is the readers' unset line, not written (the table's sides the same), so it stays unset.
	 */
	private void writeInsideBorder(Element borders, String edge, DoorsSheet cells, int column) {
		Object type = cells.getCellObjectForFC(203, column);
		Object color = cells.getCellObjectForFC(203, column + 1);
		Object width = cells.getCellObjectForFC(203, column + 2);
		if (type instanceof Integer && ((Integer) type != -2 || width instanceof Float)) {
			writeCellBorder(borders, edge, true, (Integer) type, width instanceof Float ? (Float) width : 0F,
					color instanceof Integer ? TableUtils.toColor((Integer) color) : null);
		}
	}

	/** A width in twips (w:w, w:type dxa) from the model's value, twips x 50. */
	private void writeTwipsWidth(Element element, int value) {
		addWAttribute(element, "w", Integer.toString(Math.round(value / 50.0F)));
		addWAttribute(element, "type", "dxa");
	}

	/** The merged range of the table sheet that holds (row, col), or null. */
	private static BasicRange findMerge(java.util.Vector<BasicRange> merges, int row, int col) {
		if (merges == null) {
			return null;
		}
		for (BasicRange range : merges) {
			if (range != null && row >= range.getStartRow() && row <= range.getEndRow()
					&& col >= range.getStartColumn() && col <= range.getEndColumn()) {
				return range;
			}
		}
		return null;
	}

	/**
	 * The headers (system sheet row 102) and footers (row 103) of section index, as the reader
	 * keeps them: three a section at 3 * index + slot (0 even, 1 default, 2 first page). Each one
	 * with text becomes a part word/headerN.xml / footerN.xml, a relationship of the main part
	 * and a w:headerReference / w:footerReference at the head of sectPr (the schema's order); the
	 * empty one-paragraph ranges the reader makes for a section without them are left out.
	 */
	private void writeHeadersAndFooters(Element sectPr, int index) {
		String[] types = { "even", "default", "first" };
		int position = 0;
		for (int kind = 0; kind < 2; kind++) {
			boolean header = kind == 0;
			for (int slot = 0; slot < 3; slot++) {
				Object value = sysSheet.getCellObjectForFC(header ? 102 : 103, 3 * index + slot);
				if (!(value instanceof ComposeElement) || isEmptyRange((ComposeElement) value)) {
					continue;
				}
				String name = (header ? "header" : "footer") + (++headerFooterCount) + ".xml";
				Document part = DocumentHelper.createDocument();
				Element root = part.addElement(new QName(header ? "hdr" : "ftr", wordNameSpace));
				root.add(relNameSpace);
				writeRange(root, (ComposeElement) value, 0);
				if (root.element(new QName("p", wordNameSpace)) == null) {
					addWElement(root, "p");
				}
				createXmlFile(wordFolder + File.separator + name, part);
				contentType.addOverride("/word/" + name, TYPE_BASE + (header ? "header+xml" : "footer+xml"));
				String id = mainRelShip.addRelationship(REL_BASE + (header ? "header" : "footer"), name, null);
				Element reference = createWElement(header ? "headerReference" : "footerReference");
				addWAttribute(reference, "type", types[slot]);
				reference.addAttribute(new QName("id", relNameSpace), id);
				sectPr.content().add(position++, reference);
			}
		}
	}

	/** A range of one paragraph holding only its paragraph mark (or of none). */
	private boolean isEmptyRange(ComposeElement range) {
		DoorsSheet sheet = range.getSheet(document);
		if (sheet == null) {
			sheet = sysSheet;
		}
		int start = range.getStartParaRow(document);
		int end = range.getEndParaRow(document);
		if (end - start != 1) {
			return end <= start;
		}
		Object[] row = sheet.getSingleRowObjectForFC(start);
		int columns = sheet.getColumnCount(start);
		return row == null || columns < 2
				|| columns == 2 && row[1] instanceof Text && "\n".equals(((Text) row[1]).getText());
	}

	/** w:sectPr: page size, margins, columns, vertical alignment and text flow of the section, the inverse of PropertyParser.readNode. */
	private Element createSectionProperties(ComposeElement section) {
		Element sectPr = createWElement("sectPr");
		AttributeSet2 attrs = section.getAttributes();
		if (attrs == null) {
			return sectPr;
		}
		// how the section starts, as PropertyParser reads w:type back (0, a new page, is the default)
		String[] types = {null, "continuous", "evenPage", "oddPage", "nextColumn"};
		int type = styles.getSectionType(attrs);
		if (type > 0 && type < types.length) {
			addWAttribute(addWElement(sectPr, "type"), "val", types[type]);
		}
		short[] paper = styles.getSectionPaper(attrs);
		if (paper != null && paper.length > 0) {
			Element pgSz = addWElement(sectPr, "pgSz");
			float width = styles.getPaperWidth(paper);
			float height = styles.getPaperHeight(paper);
			addWAttribute(pgSz, "w", Integer.toString(twips(width)));
			addWAttribute(pgSz, "h", Integer.toString(twips(height)));
			if (width > height) {
				addWAttribute(pgSz, "orient", "landscape");
			}
		}
		short[] margin = styles.getSectionMargin(attrs);
		if (margin != null && margin.length > 0) {
			Element pgMar = addWElement(sectPr, "pgMar");
			addWAttribute(pgMar, "top", Integer.toString(twips(styles.getAboveMargin(margin))));
			addWAttribute(pgMar, "right", Integer.toString(twips(styles.getRightMargin(margin))));
			addWAttribute(pgMar, "bottom", Integer.toString(twips(styles.getBelowMargin(margin))));
			addWAttribute(pgMar, "left", Integer.toString(twips(styles.getLeftMargin(margin))));
			addWAttribute(pgMar, "header", Integer.toString(twips(styles.getHeaderSpace(margin))));
			addWAttribute(pgMar, "footer", Integer.toString(twips(styles.getFooterSpace(margin))));
			addWAttribute(pgMar, "gutter", Integer.toString(twips(styles.getBindingLine(margin))));
		}
		int columns = styles.getColumnCount(attrs);
		if (columns > 1) {
			Element cols = addWElement(sectPr, "cols");
			addWAttribute(cols, "num", Integer.toString(columns));
			if (styles.getColumnHasLines(attrs)) {
				addWAttribute(cols, "sep", "1");
			}
			float[] spaces = styles.getColumnSpace(attrs);
			if (spaces != null && spaces.length > 0) {
				addWAttribute(cols, "space", Integer.toString(twips(spaces[0])));
			}
		}
		// the page's vertical alignment and text flow as PropertyParser.readNode reads w:vAlign and w:textDirection
		int align = styles.getSectionAlignType(attrs);
		if (align > 0 && align < 4) {
			addWAttribute(addWElement(sectPr, "vAlign"), "val", new String[] {"center", "bottom", "both"}[align - 1]);
		}
		if (styles.getSectionFirstPage(attrs)) {
			addWElement(sectPr, "titlePg"); // the section's own first-page header and footer (PropertyParser.readNode)
		}
		int direction = styles.getTextDirection(attrs);
		if (direction > 0 && direction < 4) {
			addWAttribute(addWElement(sectPr, "textDirection"), "val", new String[] {"tbRl", "tbRlV", "btLr"}[direction - 1]);
		}
		return sectPr;
	}

	/**
	 * word/styles.xml: each named style of the document (aux sheet row 50) with its name, type
	 * (0 and 2 character styles, as getLeafStyleNames takes them; the rest paragraph styles), and
	 * its run and paragraph properties.
	 */
	private Document createStyles() {
		Document doc = DocumentHelper.createDocument();
		Element root = doc.addElement(new QName("styles", wordNameSpace));
		Object names = auxSheet.getCellObjectForFC(50, 0);
		if (!(names instanceof String[])) {
			return doc;
		}
		String[] styleNames = (String[]) names;
		short[] none = CharCodes.emptyShorts;
		for (int i = 0; i < styleNames.length; i++) {
			String name = styles.getStyleName(i);
			short[] attrs = styles.getStyle(i);
			if (name == null || attrs == null) {
				continue;
			}
			int type = styles.getStyleType(i);
			boolean character = type == 0 || type == 2;
			Element style = addWElement(root, "style");
			addWAttribute(style, "type", character ? "character" : "paragraph");
			addWAttribute(style, "styleId", styleId(i));
			if (i == 0) {
				// style 0 is the base style (the reader's isDefault / baseStyleIndex)
				addWAttribute(style, "default", "1");
			}
			addWAttribute(addWElement(style, "name"), "val", name);
			// the next style (the reader's record.nextStyle -> setFollowStyle; the style itself when none)
			int next = styles.getAttribute(attrs, -12);
			if (!character && next != i && styles.getStyleName(next) != null) {
				addWAttribute(addWElement(style, "next"), "val", styleId(next));
			}
			if (type == 2 || type == 3) {
				// a style that redefines itself (the reader's record.autoRedefine)
				addWElement(style, "autoRedefine");
			}
			if (!character) {
				Element pPr = addWElement(style, "pPr");
				writePaginationAndTabs(pPr, attrs, null, null);
				if (styles.getDirection(attrs) == 1) {
					addWElement(pPr, "bidi");
				}
				// the right indent as getParaRightIndent(AttributeSet2) reads key -326 (no short[] form)
				writeParagraphValues(pPr, styles.getParaAlignType(attrs), styles.getParaLeftIndent(attrs),
						(styles.getAttribute(attrs, -326) >> 1) / 100f, styles.getParaSpecialIndentType(attrs),
						styles.getParaSpecialIndentValue(attrs), styles.getParaBeforeSpace(attrs),
						styles.getParaAfterSpace(attrs), styles.getParaLineSpaceType(attrs),
						styles.getParaLineSpaceValue(attrs), styles.isParaBeforeSpaceByChar(attrs), styles.isParaAfterSpaceByChar(attrs));
				// the outline level as the paragraph's (w:outlineLvl from 0), with what the style takes from its base as the values above
				int level = styles.getParaLevel(attrs);
				if (level >= 1 && level <= 9) {
					addWAttribute(addWElement(pPr, "outlineLvl"), "val", Integer.toString(level - 1));
				}
			}
			Element rPr = addWElement(style, "rPr");
			writeFonts(rPr, styles.getLatinName(attrs, none, true), styles.getAsiaName(attrs, none, true),
					styles.getComplexTextName(attrs, none, true));
			writeRunValues(rPr, styles.isBold(attrs, none, true), styles.isItalic(attrs, none, true),
					styles.getStrikeType(attrs, none, true), styles.getFontColor(attrs, none, true),
					styles.getFontSize(attrs, none, true), styles.getUnderlineType(attrs, none, true),
					styles.getUnderlineColor(attrs, none, true), styles.getScriptType(attrs, none, true), styles.getCapsType(attrs, none, true),
					styles.getAttribute(attrs, none, -293, true) / 100f, styles.getHighlightColor(attrs), styles.isHidden(attrs, none, true),
					styles.getCharZoom(attrs, none, true), styles.getAttribute(attrs, none, -292, true) / 100f, null, null);
		}
		return doc;
	}

	/**
	 * word/numbering.xml, the inverse of AwManager: an abstractNum for each list of aux row 52 (its
	 * column is its abstractNumId) with its levels from rows 53..61 (start, number format, level
	 * text with the levels' numbers as %1..%9, number alignment, indents), then a num for each,
	 * numId the column + 1.
	 */
	private Document createNumbering() {
		Document doc = DocumentHelper.createDocument();
		Element root = doc.addElement(new QName("numbering", wordNameSpace));
		int columns = auxSheet.getColumnCount(LIST_ROW);
		java.util.List<Integer> written = new java.util.ArrayList<Integer>();
		for (int i = 0; i < columns; i++) {
			Object value = auxSheet.getCellObjectForFC(LIST_ROW, i);
			if (!(value instanceof BulletCellObject)) {
				continue;
			}
			BulletCellObject bullet = (BulletCellObject) value;
			Element abstractNum = addWElement(root, "abstractNum");
			addWAttribute(abstractNum, "abstractNumId", Integer.toString(i));
			addWAttribute(addWElement(abstractNum, "nsid"), "val", String.format("%08X", bullet.getListId() > 0 ? bullet.getListId() : i + 1));
			addWAttribute(addWElement(abstractNum, "multiLevelType"), "val", bullet.isSingleLevel() ? "singleLevel" : "hybridMultilevel");
			for (int level = 0; level < 9; level++) {
				Object levelValue = auxSheet.getCellObjectForFC(LIST_ROW + 1 + level, i);
				if (!(levelValue instanceof ListLevel)) {
					break;
				}
				writeListLevel(addWElement(abstractNum, "lvl"), (ListLevel) levelValue, level);
			}
			written.add(i);
		}
		for (int i : written) {
			Element num = addWElement(root, "num");
			addWAttribute(num, "numId", Integer.toString(i + 1));
			addWAttribute(addWElement(num, "abstractNumId"), "val", Integer.toString(i));
		}
		return doc;
	}

	/** One w:lvl as AwManager.readLevel reads it back. */
	private void writeListLevel(Element lvl, ListLevel level, int index) {
		addWAttribute(lvl, "ilvl", Integer.toString(index));
		addWAttribute(addWElement(lvl, "start"), "val", Integer.toString(level.getStartAt()));
		char[] text = level.getNumberText();
		StringBuilder levelText = new StringBuilder();
		String format;
		if (level.getNumberFormat() == BULLET_FORMAT) {
			format = "bullet";
			levelText.append(text);
		} else {
			// "upper-roman" as ST_NumberFormat "upperRoman"
			String name = ValueParser.numberingFormat(level.getNumberFormat());
			StringBuilder ooxml = new StringBuilder();
			for (int k = 0; k < name.length(); k++) {
				char c = name.charAt(k);
				if (c == '-' && k + 1 < name.length()) {
					ooxml.append(Character.toUpperCase(name.charAt(++k)));
				} else {
					ooxml.append(c);
				}
			}
			format = ooxml.length() > 0 ? ooxml.toString() : "decimal";
			// the levels' numbers stand in the text as the level chars 0..8
			for (char c : text) {
				if (c < 9) {
					levelText.append('%').append((char) ('1' + c));
				} else {
					levelText.append(c);
				}
			}
		}
		addWAttribute(addWElement(lvl, "numFmt"), "val", format);
		if (level.isLegalFormat()) {
			addWElement(lvl, "isLgl");
		}
		if (level.getTrailingChar() == 1 || level.getTrailingChar() == 2) {
			// what follows the number: tab 0, space 1, nothing 2 (AwManager.readLevel's w:suff)
			addWAttribute(addWElement(lvl, "suff"), "val", level.getTrailingChar() == 1 ? "space" : "nothing");
		}
		addWAttribute(addWElement(lvl, "lvlText"), "val", levelText.toString());
		int align = level.getAlignment();
		String[] aligns = ExportConstants.NUMBER_ALIGNMENTS;
		addWAttribute(addWElement(lvl, "lvlJc"), "val", align >= 0 && align < aligns.length ? aligns[align] : "left");
		Element pPr = addWElement(lvl, "pPr");
		if (level.hasTabStop()) {
			// the level's own tab stop, the first w:tab AwManager.readIndent takes
			Element tab = addWElement(addWElement(pPr, "tabs"), "tab");
			addWAttribute(tab, "val", "num");
			addWAttribute(tab, "pos", Integer.toString(twips(level.getTabPosition())));
		}
		Element ind = addWElement(pPr, "ind");
		addWAttribute(ind, "left", Integer.toString(level.getTextPosition()));
		addWAttribute(ind, "hanging", Integer.toString(level.getTextPosition() - level.getNumberPosition()));
		short[] symbol = level.getFontAttrs();
		if (symbol != null) {
			// the number's own fonts (a bullet's symbol font: keys 106-108), which AwManager.readLevel reads from w:rPr
			Element rPr = createWElement("rPr");
			writeFonts(rPr, ShortTableSearch.findValue(symbol, 106) >= 0 ? styles.getLatinName(symbol) : null,
					ShortTableSearch.findValue(symbol, 107) >= 0 ? styles.getAsiaName(symbol) : null,
					ShortTableSearch.findValue(symbol, 108) >= 0 ? styles.getComplexTextName(symbol) : null);
			// and its bold, italic, colour and size (thousandths of a point), as PropertyParser reads them back
			String[] names = {"b", "i", "color", "sz"};
			int[] keys = {-306, -305, -303, -304};
			for (int i = 0; i < keys.length; i++) {
				int value = styles.getAttr(symbol, keys[i]);
				if (value != Integer.MIN_VALUE) {
					addWAttribute(addWElement(rPr, names[i]), "val", i == 2 ? hex(new Color(value)) : Integer.toString(i < 2 ? value & 1 : value / 500));
				}
			}
			if (!rPr.elements().isEmpty()) {
				lvl.add(rPr);
			}
		}
	}

	/** The styleId of style index (the reader maps a pStyle/rStyle id back by its hash). */
	private static String styleId(int index) {
		return "style" + index;
	}

	private static int twips(float points) {
		return Math.round(points * 20);
	}

	private static String hex(Color color) {
		return String.format("%06X", color.getRGB() & 0xFFFFFF);
	}

	@Override
	public void dispose() {
		super.dispose();
		document = null;
		styles = null;
		sysSheet = null;
		auxSheet = null;
	}
}
