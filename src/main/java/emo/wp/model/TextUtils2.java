package emo.wp.model;

import emo.commonkit.i18n.BreakIterator;
import emo.commonkit.i18n.IBreakIterator;
import emo.commonkit.ClassFactory;
import emo.commonkit.font.FontUtil;
import emo.doors.DoorsSheet;
import emo.doors.info.SheetOptions;
import emo.simpletext.control.SimpleTextView;
import emo.simpletext.func.field.Field;
import emo.simpletext.model.AttributeUtil;
import emo.simpletext.model.CellElemIterator;
import emo.simpletext.model.ChangeEvent;
import emo.simpletext.model.ComposeElement;
import emo.simpletext.model.ComposeState;
import emo.simpletext.model.ElementCursor;
import emo.simpletext.model.ElementFactory;
import emo.simpletext.model.ElementUtil;
import emo.simpletext.model.ESegment;
import emo.simpletext.model.ESimpleAttributeSet;
import emo.simpletext.model.ParagraphElement;
import emo.simpletext.model.PlainElemIterator;
import emo.simpletext.model.STAttrStyleManager;
import emo.simpletext.model.SectionAreaDirector;
import emo.simpletext.model.Text;
import emo.simpletext.model.TextModelUtil;
import emo.wp.control.CommentEditor;
import emo.wp.funcs.FUtilities;
import emo.wp.funcs.field.FieldHandler;
import emo.wp.model.undo.ReplaceCharsEdit;
import doc.model.api.AreaDirector;
import doc.model.api.AttributeSet2;
import doc.model.api.Document2;
import doc.model.api.Element2;
import doc.model.api.Interruptible;
import doc.model.api.RawDocument;
import doc.model.api.TextBuffer;
import app.table.model.TableElement;
import emo.interfacekit.table.TableUtils;

import java.util.ArrayList;

public final class TextUtils2 extends ElementFactory {

	public static BreakIterator sentenceIterator;

	public static BreakIterator wordIterator;

	private static boolean arraysEqual(char[] a, char[] b) {

		int alen = a == null ? 0 : a.length;

		if (alen == 0 || b == null || alen != b.length)
			return false;

		for (int i = 0; i < alen; i++) {

			if (a[i] != b[i])
				return false;

		}

		return true;

	}

	/** offset is the first offset of a table: a copy or paste there starts at the table (clip flag 11). */
	public static boolean isStartFT(Document2 doc, long offset) {
		TableElement table = TableUtils.findTableAt(offset, doc);
		return table != null && table.getStartOffset() == offset;
	}

	public static boolean isAutoshape(Element2 elem, Document2 doc) {

		return doc.getAttributeStyleManager().getAutoshape(elem.getAttributes()) >= 0;

	}

	public static ESimpleAttributeSet copyAttributes(Document2 doc, AttributeSet2 attr) {

		short[] attrs = attr.getAttributes(doc);

		if (attrs == null)
			return new ESimpleAttributeSet();

		int src_pos = 0;
		int s_length = attrs.length;
		short[] t_attr = new short[s_length];
		System.arraycopy(attrs, src_pos, t_attr, 0, s_length);
		return new ESimpleAttributeSet(t_attr);
	}

	/**
	 * The sections of a copy are taken along only from the body text of a text document: other
	 * documents (cells, shapes, slides) and the other areas keep no section breaks.
	 */
	public static boolean canCopySections(Document2 doc, long offset) {
		return emo.simpletext.control.TextControl.isWordType(doc.getContentType())
				&& ElementFactory.getAreaType(offset) == 0L;
	}

	public static boolean isSectionStart(Document2 doc, long offset) {

		AreaDirector dir = doc.getAreaDirector((short) 101);
		return ((SectionAreaDirector) dir).isSectionStart(doc, offset);

	}

	public static void initHeaderSheet(Document2 doc, DoorsSheet sheet, int rowcount) {

		WPAreaDirector dir = (WPAreaDirector) doc.getAreaDirector((short) 102);
		dir.initSheet(doc, sheet, rowcount);

	}

	public static boolean isCircledOrUnited(Element2 elem, Document2 doc) {
		return doc.getAttributeStyleManager().getCircledCharStyle(elem.getAttributes()) > 0 || doc.getAttributeStyleManager().isUnitedChar(elem.getAttributes());
	}

	public static void updateArea(Document2 doc, int row, short type) {
		WPAreaDirector dir = (WPAreaDirector) doc.getAreaDirector(type);
		dir.refreshArea(doc, row, type);
	}

	public static boolean isSectionOrHeaderFooter(Document2 doc, Element2 elem) {

		if (elem == null)
			return false;

		short type = elem.getElementType();
		if (type == 101) {

			for (int i = 0, cnt = doc.getSectionCount(); i < cnt; i++) {
				if (doc.getSectionElement(i) == elem)
					return true;
			}

		} else if (type == 102) {

			for (int i = 0, cnt = doc.getHeaderCount(); i < cnt; i++) {
				if (doc.getHeaderElement(i) == elem)
					return true;
			}

		} else if (type == 103) {

			for (int i = 0, cnt = doc.getFooterCount(); i < cnt; i++) {
				if (doc.getFooterElement(i) == elem)
					return true;
			}

		}

		return false;
	}

	public static void insertNote(Document2 doc, long offset, long length, String num, AttributeSet2 attr, int index) {
		NoteAreaDirector dir = (NoteAreaDirector) doc.getAreaDirector(length == 3458764513820540928L ? (short) 104 : (short) 105);
		dir.insertNote(doc, offset, length, num, attr, index);
	}

	public static boolean checkArea(Document2 doc, int type, int visualPageIndex) {
		WPAreaDirector dir = (WPAreaDirector) doc.getAreaDirector((short) type);
		return dir.checkArea(doc, type, visualPageIndex);
	}

	protected static Interruptible createElement(int type, RawDocument doc) {

		switch (type) {
		case 15: {

			return new Type15Interruptible(doc);

		}
		case 16: {

			return new Type16Interruptible(doc);

		}
		case 17: {

			return new CopyFlagModel(doc);

		}
		}

		return null;

	}

	public static boolean canEditHeader(Document2 doc, Element2 elem2) {
		WPAreaDirector dir = (WPAreaDirector) doc.getAreaDirector((short) 102);
		return dir.canEdit(doc, elem2);
	}

	public static void setupIterators(int type, WPDocument doc) {

		switch (type) {
		case 6:
		case 15:
		case 16:
		case 17:
		case 18: {
			doc.setIterator(0L, new PlainElemIterator(doc));
			return;
		}
		case 7:
		case 11:
		case 12:
		case 14:
		case 19: {
			doc.setIterator(5764607523034234880L, new CellElemIterator(doc));
			return;
		}
		case 8: {
			doc.setIterator(0L, (ElemIterator) ClassFactory.newInstance("emo.pg.ptext.POElemIterator", doc));
			doc.setIterator(5764607523034234880L, new CellElemIterator(doc));
			return;
		}
		case 9:
		case 10: {
			doc.setIterator(0L, (ElemIterator) ClassFactory.newInstance("emo.pg.ptext.PHElemIterator", doc));
			doc.setIterator(5764607523034234880L, new CellElemIterator(doc));
			return;
		}
		}

		doc.setIterator(0L, new ElemIterator(doc));
		doc.setIterator(5764607523034234880L, new CellElemIterator(doc, false));
	}

	public static boolean isField2(Element2 element, Document2 document) {
		return document.getAttributeStyleManager().isField(element.getAttributes());
	}

	public static Element2 newEndNote(Document2 document, int startParaRow, int count, int index) {

		return createNote(document, null, startParaRow, count, (short) 105, index);

	}

	public static boolean isHeaderEnabled(Document2 document) {

		WPAreaDirector dir = (WPAreaDirector) document.getAreaDirector((short) 102);
		return dir.isEnabled(document);

	}

	public static Element2 newFootNote(Document2 document, int startParaRow, int count, int index) {

		return createNote(document, null, startParaRow, count, (short) 104, index);

	}

	public static boolean isNoteText(Element2 elem, Document2 document) {
		int noteType = document.getAttributeStyleManager().getNoteTextType(elem);
		return noteType != 0 && noteType != 2;
	}

	public static Element2 newFooter(Document2 document, int startParaRow, int count) {

		return createHeaderFooter(document, null, startParaRow, count, (short) 103);

	}

	public static boolean hasPinYin(Element2 e, Document2 document) {
		return document.getAttributeStyleManager().getPinYin(e.getAttributes()) != null;
	}

	public static Element2 newHeader(Document2 document, int startParaRow, int count) {

		return createHeaderFooter(document, null, startParaRow, count, (short) 102);

	}

	/**
	 * A header (type 102) or footer (103) area over the paragraph rows [startParaRow, endParaRow)
	 * of the sheet (the document's text sheet when null), as the readers build one per stored
	 * header/footer block.
	 */
	private static Element2 createHeaderFooter(Document2 document, DoorsSheet sheet, int startParaRow,
			int endParaRow, short type) {
		if (sheet == null) {
			return createElement(document, 0, startParaRow, endParaRow, type);
		}
		return new ComposeElement(sheet, startParaRow, endParaRow, 0, type);
	}

	/**
	 * A foot note (type 104) or end note (105) area over the paragraph rows [startParaRow,
	 * endParaRow), tied to the position id of its reference mark in the text.
	 */
	private static Element2 createNote(Document2 document, DoorsSheet sheet, int startParaRow, int endParaRow,
			short type, int positionId) {
		if (sheet == null) {
			sheet = document.getIterator(0).getRangeSheet(0);
		}
		return new ComposeElement(sheet, startParaRow, endParaRow, 0, type, positionId);
	}

	public static void lowerCaseRange(int off, int length, char[] chars) {
		int end = off + length;

		if (chars != null && chars.length != 0 && off >= 0 && end <= chars.length) {
			for (int i = off; i < end; i++) {
				chars[i] = toLowerChar(chars[i]);
			}
		}
	}

	public static Element2 createTextElement(Document2 document, AttributeSet2 attr, char[] cntt) {

		final STAttrStyleManager asm = document.getAttributeStyleManager();

		Element2 elem;
		if (attr == null) {

			final int attrId = asm.createElementAttrs(-1, 268435470);
			elem = new Text(attrId, cntt, document);
			return elem;

		}

		short[] attrs;
		if (attr instanceof Element2) {

			Element2 ee = (Element2) attr;
			attrs = document.getSharedAttrLib().getAttrs(STAttrStyleManager.getElementAttrType(ee), ee.getAttrsID());

		} else {
			attrs = attr.getAttributes(document);
		}

		short[][] attrsMulti;
		if (TextUtils2.hasKanaAttr(attrs)) {

			attrsMulti = asm.divideAttrs(attrs);

			final int attrId = asm.addAttrToPool(attrsMulti[0], 268435470);
			elem = new Text(attrId, cntt, document);
			elem.setOtherAttr(attrsMulti[1]);

			if ((attrsMulti[1] != null && attrsMulti[1].length > 0)) {
				final WPDocument wpDoc = ((WPDocument) document);
				wpDoc.getTracker().updateRevisionCounts(asm.getRevision(attrsMulti[1]), true);
			}

		} else {
			final int attrId = asm.addAttrToPool(attrs, 268435470);
			elem = new Text(attrId, cntt, document);
			elem.setOtherAttr(null);
		}

		return elem;
	}

	public static String joinStrings(String[] tmp) {
		if (tmp == null || tmp.length == 0)
			return null;

		String result;
		int i, size = tmp.length;

		if (size == 1) {

			result = tmp[0];

		} else {

			StringBuffer sb = new StringBuffer();

			for (i = 0; i < size; i++) {
				if (tmp[i] != null) {
					sb.append(tmp[i]);
				}
			}

			result = sb.toString();

		}

		return result;

	}

	public static Element2 newNoteByOffset(Document2 document, long offset, int startRow, int rowCount, int index) {

		if (getAreaType(offset) == 4611686018427387904L) {

			return newEndNote(document, startRow, rowCount, index);

		}

		return newFootNote(document, startRow, rowCount, index);

	}

	public static void insertText(Document2 document, long offset, char[] cntt, AttributeSet2 attr) {

		long length = cntt.length;
		try {

			document.writeLock();

			ChangeEvent changeEvent = new ChangeEvent(document, offset, length, 1, 0);

			Element2[] elements;
			int parentAreaType = (cntt.length == 1 && (cntt[0] == '\n')) ? -1 : -2;

			elements = ElementFactory.createElements(document, offset, cntt, attr);
			TextModelUtil.INSTANCE.applyInsert(offset, length, elements, parentAreaType, changeEvent);

			((WPDocument) document).fireInsertUpdate(changeEvent);

		} finally {
			document.writeUnlock();
		}

	}

	/** A paragraph element of [startOffset, endOffset) on the pooled attributes attrId, with its other attributes. */
	public static ParagraphElement createParagraph(Document2 document, long startOffset, long endOffset, int attrId,
			short[] otherAttrs) {
		ParagraphElement elem = new ParagraphElement(attrId, startOffset, endOffset, document);
		if (otherAttrs != null)
			elem.setOtherAttr(otherAttrs);
		return elem;
	}

	public static Element2 createBlockElement(Document2 document, AttributeSet2 attr, long startOffset, long endOffset) {

		final STAttrStyleManager asm = document.getAttributeStyleManager();

		Element2 elem;
		short[] otherAttrs = null;

		int attrId;
		if (attr == null) {

			attrId = asm.createElementAttrs(0, 268435469);
			elem = createParagraph(document, startOffset, endOffset, attrId, otherAttrs);
			return elem;

		}

		short[] attrs;
		if (attr instanceof Element2) {

			Element2 ee = (Element2) attr;
			attrs = document.getSharedAttrLib().getAttrs(STAttrStyleManager.getElementAttrType(ee), ee.getAttrsID());

		} else {
			attrs = attr.getAttributes(document);
		}

		if (TextUtils2.hasKanaAttr(attrs)) {

			final short[][] attrsMulti = asm.divideAttrs(attrs);

			attrId = asm.addAttrToPool(attrsMulti[0], 268435469);
			otherAttrs = attrsMulti[1];

			if ((otherAttrs != null && otherAttrs.length > 0)) {
				final WPDocument wpDoc = ((WPDocument) document);
				wpDoc.getTracker().updateRevisionCounts(asm.getRevision(otherAttrs), true);
			}

		} else {
			attrId = asm.addAttrToPool(attrs, 268435469);
		}

		elem = createParagraph(document, startOffset, endOffset, attrId, otherAttrs);
		return elem;
	}

	protected static void composeParagraphs(WPDocument doc, long offset, boolean start, long areaStartOffset,
											Element2[] paras, ComposeElement newElem) {
		ComposeElement elem = (ComposeElement) findSection(doc, offset);
		DoorsSheet sheet = elem.getSheet();
		newElem.setSheet(sheet);

		long realOffset = start ? elem.getEndOffset(doc) : elem.getStartOffset(doc);
		int insertRow = doc.getIterator(realOffset).getRangeRow(realOffset);
		final int index = start ? doc.getSectionIndex(realOffset - 1) + 1 : doc.getSectionIndex(realOffset);
		int beforeParaRow = start ? elem.getEndParaRow(doc) : elem.getStartParaRow(doc);
		doc.insertOffset(realOffset, areaStartOffset, true);

		ArrayList<Element2> data = new ArrayList<Element2>();
		int count = 0;
		Element2 lastParagraph = null;
		long mofiOffset = realOffset;
		for (int i = 0; i < paras.length - 1; i++) {

			Element2 elem1 = paras[i];
			if (elem1.getElementType() == 111) {

				count++;

				if (lastParagraph != null)
					((ParagraphElement) lastParagraph).setEndOffs(mofiOffset);

				((ParagraphElement) elem1).setOffset(doc, mofiOffset);

				data.add(elem1);
				lastParagraph = elem1;

			} else {
				mofiOffset += elem1.getLength(doc);
			}

		}

		if (lastParagraph != null)
			((ParagraphElement) lastParagraph).setEndOffs(mofiOffset);
		Element2[] subRows = data.toArray(new Element2[data.size()]);
		data.clear();
		ElementUtil.insert0(null, doc, sheet, beforeParaRow, 0, subRows);

		int row = beforeParaRow;
		for (int i = 1; i < paras.length; i++) {

			Element2 elem1 = paras[i];
			if (elem1.getElementType() == 111) {

				subRows = data.toArray(new Element2[data.size()]);
				data.clear();

				ElementUtil.insert2(doc, sheet, row, 1, 0, subRows);
				row++;

			} else {
				data.add(elem1);
			}

		}
		paras = new Element2[] { newElem };

		shiftParaRows(doc, insertRow, index, count, true);

		newElem.setStartParaRow(beforeParaRow);
		newElem.setEndParaRow(beforeParaRow + count);
		newElem.setElementType((short) 101);

		ElementUtil.insert2(doc, sheet, insertRow, index, 0, paras);
		doc.getBidiStrategy().reverseBidi(doc, realOffset, areaStartOffset, true);

	}

	public static Element2 createElementWithAttrs(Document2 document, AttributeSet2 attr, long startOffset, long endOffset,
												 short[] otherAttrs) {

		final STAttrStyleManager asm = document.getAttributeStyleManager();

		int attrId;
		if (attr == null) {

			attrId = asm.createElementAttrs(0, 268435469);

		} else {

			short[] attrs;
			if (attr instanceof Element2) {

				Element2 ee = (Element2) attr;
				attrs = document.getSharedAttrLib().getAttrs(STAttrStyleManager.getElementAttrType(ee), ee.getAttrsID());

			} else {
				attrs = attr.getAttributes(document);
			}

			attrId = asm.addAttrToPool(attrs, 268435469);

		}

		return createParagraph(document, startOffset, endOffset, attrId, otherAttrs);
	}

	public static void applyAreaChange(int insertAreaIndex, int delType, short areaType, Document2 doc) {
		WPAreaDirector dir = (WPAreaDirector) doc.getAreaDirector(areaType);
		dir.applyChange(insertAreaIndex, delType, areaType, doc);
	}

	public static int findNoteIndex(long startOff, long length, Document2 document) {
		NoteAreaDirector dir = (NoteAreaDirector) document.getAreaDirector(length == 3458764513820540928L ? (short) 104 : (short) 105);
		return dir.getAreaIndex(startOff);
	}

	protected static void removeHeader(Document2 document, long startOffset, long endOffset) {

		AreaDirector dir = document.getAreaDirector((short) 102);
		dir.remove(startOffset, endOffset);

	}

	public static int countNotes(Document2 document, long startOffset, long length) {
		NoteAreaDirector dir = (NoteAreaDirector) document.getAreaDirector(length == 3458764513820540928L ? (short) 104 : (short) 105);
		return dir.count(document, startOffset, length);
	}

	public static void updateHeaderRange(Document2 document, long offset, long length) {
		AreaDirector dir = document.getAreaDirector((short) 102);
		dir.updateArea(offset, length);
	}

	public static void fireFieldChanged(Document2 document) {

		long startOff = CommentEditor.getStartOffset(document, 0);
		long endOff = CommentEditor.getEndOffset(document, 0);

		ChangeEvent changeEvent = new ChangeEvent(document, startOff, endOff - startOff, 4, 1048576);

		((WPDocument) document).fireChangedUpdate(changeEvent);

	}

	public static void updateNoteRange(Document2 document, long length, long offset, long endOffset) {
		NoteAreaDirector dir = (NoteAreaDirector) document.getAreaDirector(length == 3458764513820540928L ? (short) 104 : (short) 105);
		dir.updateRange(document, length, offset, endOffset);
	}

	public static char controlCharFor(int areaType) {

		switch (areaType) {
		case 1:
			return '\u000e';
		case 2:
			return '\u000b';
		case 3:
			return '\f';
		}
		return '\u000f';
	}

	public static void removeNotes(Document2 document, long startOffset, long endOffset) {

		AreaDirector dir = document.getAreaDirector((short) 105);
		dir.remove(startOffset, endOffset);
		dir = document.getAreaDirector((short) 104);
		dir.remove(startOffset, endOffset);

	}

	public static int getIndexInSheet(Document2 document, long offset) {

		int row = document.getIterator(offset).getRangeRow(offset);
		DoorsSheet sheet = document.getIterator(offset).getRangeSheet(offset);

		return ElementUtil.getSheetIndex(sheet, row);
	}

	protected static void removeComposeElement(WPDocument doc, long offset, long length, ComposeElement elem1, ChangeEvent undoableEdit) {

		int row = doc.getIterator(offset).getRangeRow(offset);
		int index = doc.getSectionIndex(offset);

		int startRow = elem1.getStartParaRow(doc);
		int beforeRow = startRow - getParagraphBase(doc, offset);

		DoorsSheet sh = elem1.getSheet();

		Element2[] subRows;
		subRows = doc.getParagraphs0(elem1);

		Element2[] arr = {};
		ComposeState state = new ComposeState(doc, startRow, beforeRow, subRows, arr);
		undoableEdit.addEdit(state);
		ElementUtil.removeRows(sh, elem1, startRow, subRows.length);

		subRows = new Element2[] { elem1 };
		shiftParaRows(doc, row, index, -state.getElements().length, true);

		state = new ComposeState(doc, row, index, (short) 101, subRows, new Element2[0], new Element2[0]);
		undoableEdit.addEdit(state);

		ElementUtil.insert2(doc, sh, row, index, 1, new Element2[0]);

		doc.removeOffset(offset + length, length, true);
		doc.getPM().removeMarks(offset, length);
		doc.getBidiStrategy().resolveBidi(doc, offset, length, true);
	}

	public static long getHighBits(long l) {
		return l & 0xFFFFFFFF00000000L;
	}

	public static void clearNoteRange(Document2 document, long startOffset, long endOffset) {
		AreaDirector dir1 = document.getAreaDirector((short) 105);
		AreaDirector dir2 = document.getAreaDirector((short) 104);
		if (dir1 != null)
			dir1.updateArea(startOffset, endOffset);
		if (dir2 != null)
			dir2.updateArea(startOffset, endOffset);
	}

	public static Element2 getEndNote(Document2 doc, long offset) {

		long mofiOffset = offset;

		if (getAreaType(offset) == 0L) {

			int off = getNoteTypeOffset(doc, offset);

			if (off < 0 || (offset - off < 0))
				return null;

			mofiOffset = offset - off;

		}

		return doc.getEndNote(mofiOffset);
	}

	protected static void notifyAreaChange(Document2 document, int line, int startOffset, int endOffset, Element2[] start,
			Element2[] end) {

		WPAreaDirector dir = (WPAreaDirector) document.getAreaDirector((short) line);
		dir.notifyChange(document, line, startOffset, endOffset, start, end);

	}

	public static int countEndNoteMatches(Document2 document, int offset) {

		NoteAreaDirector.EndNote dir = (NoteAreaDirector.EndNote) document.getAreaDirector((short) 105);

		return dir.getMatchCount(document, offset);

	}

	public static void toSentenceCase(int offset, int length, char[] chars) {

		if (chars != null && chars.length != 0) {
			if (offset >= 0 && offset + length <= chars.length) {
				String words = new String(chars);
				if (sentenceIterator == null) {
					sentenceIterator = BreakIterator.getSentenceInstance();
				}
				sentenceIterator.setText(words);
				applySentenceCase(offset, length, chars, words, new Boolean[] { Boolean.TRUE, Boolean.FALSE });
				applyCaseToSegments(offset, length, sentenceIterator, chars);
			}
		}
	}

	public static Element2[] getEndNotes(Document2 document, long start, long end) {
		return document.getEndNotes(start, end);
	}

	private static void changeSentenceCase(int off, int length, char[] chars, Element2 prevLeaf, Boolean[] cache) {
		if (chars != null && chars.length != 0) {
			if (off >= 0 && off + length <= chars.length) {
				if (sentenceIterator == null) {
					sentenceIterator = BreakIterator.getSentenceInstance();
				}
				applySentenceCase(off, length, chars, null, cache);
				applyWordCase(off, length, sentenceIterator, chars, prevLeaf);
			}
		}
	}

	public static Element2 getFooterMode0(Document2 document, Element2 secElem) {
		int pos = document.getSectionIndex(secElem.getStartOffset(document));

		int realIndex = findNoteArea(document, pos, 0, 103);

		return document.getFooterElement(realIndex);
	}

	public static void toWordCase(int pos, int length, char[] chars) {
		if (chars != null && chars.length != 0) {
			if (pos >= 0 && pos + length <= chars.length) {
				String words = new String(chars);
				if (wordIterator == null) {
					wordIterator = BreakIterator.getWordInstance();
				}
				wordIterator.setText(words);
				applyWordCaseNoWord(pos, length, chars, words);
				applyCaseToSegments(pos, length, wordIterator, chars);
			}
		}
	}

	public static Element2 getHeaderMode0(Document2 document, Element2 secElem) {
		int pos = document.getSectionIndex(secElem.getStartOffset(document));

		int realIndex = findNoteArea(document, pos, 0, 102);

		return document.getHeaderElement(realIndex);
	}

	private static void changeWordCase(int off, int length, char[] chars, Element2 prevLeaf) {
		if (chars != null && chars.length != 0) {
			if (off >= 0 && off + length <= chars.length) {
				if (wordIterator == null) {
					wordIterator = BreakIterator.getWordInstance();
				}
				applyWordCaseNoWord(off, length, chars, null);
				applyWordCase(off, length, wordIterator, chars, prevLeaf);
			}
		}
	}

	public static Element2 getFooterMode2(Document2 document, Element2 secElem) {
		int pos = document.getSectionIndex(secElem.getStartOffset(document));

		int realIndex = findNoteArea(document, pos, 2, 103);

		return document.getFooterElement(realIndex);
	}

	public static String toFullWidthKana(String str) {
		if (str != null && str.length() > 0) {
			char[] sarray = str.toCharArray();
			char[] darray = new char[sarray.length * 2];
			int last = sarray.length - 1;
			int j = 0;

			for (int i = 0; i <= last; i++) {
				char oc = sarray[i];
				if (oc >= '!' && oc <= '~') {
					darray[j] = (char) (oc + 0xfee0);
				} else if (oc == ' ') {
					darray[j] = '\u3000';
				} else {
					int next = i + 1;
					char nc;
					if (next <= last) {
						nc = sarray[next];
					} else {
						nc = sarray[i];
					}

					int index = "\uff76\uff77\uff78\uff79\uff7a\uff7b\uff7c\uff7d\uff7e\uff7f\uff80\uff81\uff82\uff83\uff84"
							.indexOf(oc);
					if (index >= 0 && nc == '\uff9e') {
						darray[j] = "\u30ac\u30ae\u30b0\u30b2\u30b4\u30b6\u30b8\u30ba\u30bc\u30be\u30c0\u30c2\u30c5\u30c7\u30c9"
								.charAt(index);
						i = next;
					} else {
						int index1 = "\uff8a\uff8b\uff8c\uff8d\uff8e".indexOf(oc);
						if (index1 < 0 || nc != '\uff9e' && nc != '\uff9f') {
							int index2 = "\uff71\uff72\uff73\uff74\uff75\uff76\uff77\uff78\uff79\uff7a\uff7b\uff7c\uff7d\uff7e\uff7f\uff80\uff81\uff82\uff83\uff84\uff85\uff86\uff87\uff88\uff89\uff8a\uff8b\uff8c\uff8d\uff8e\uff8f\uff90\uff91\uff92\uff93\uff94\uff95\uff96\uff97\uff98\uff99\uff9a\uff9b\uff9c\uff9d\uff66"
									.indexOf(oc);
							if (index2 >= 0) {
								darray[j] = "\u30a2\u30a4\u30a6\u30a8\u30aa\u30ab\u30ad\u30af\u30b1\u30b3\u30b5\u30b7\u30b9\u30bb\u30bd\u30bf\u30c1\u30c4\u30c6\u30c8\u30ca\u30cb\u30cc\u30cd\u30ce\u30cf\u30d2\u30d5\u30d8\u30db\u30de\u30df\u30e0\u30e1\u30e2\u30e4\u30e6\u30e8\u30e9\u30ea\u30eb\u30ec\u30ed\u30ef\u30f3\u30f2"
										.charAt(index2);
							} else {
								darray[j] = oc;
							}
						} else {
							if (nc == '\uff9e') {
								darray[j] = "\u30d0\u30d3\u30d6\u30d9\u30dc\u30d1\u30d4\u30d7\u30da\u30dd".charAt(index1);
							} else if (nc == '\uff9f') {
								index1 += 5;
								darray[j] = "\u30d0\u30d3\u30d6\u30d9\u30dc\u30d1\u30d4\u30d7\u30da\u30dd".charAt(index1);
							}
							i = next;
						}
					}
				}
				j++;
			}

			str = new String(darray, 0, j);
		}
		return str;
	}

	public static Element2 getHeaderMode2(Document2 document, Element2 secElem) {
		int pos = document.getSectionIndex(secElem.getStartOffset(document));

		int realIndex = findNoteArea(document, pos, 2, 102);

		return document.getHeaderElement(realIndex);
	}

	public static void convertHalfWidthKana(Document2 document, TextBuffer tb, long rowstart, int alloffset, int len) {
		int i, j;

		char oc, nc;
		for (i = alloffset, j = alloffset + len; i < j; i++) {
			oc = tb.getChar(i);
			if (oc >= '!' && oc <= '~') {
				oc = (char) ((int) oc + 0x00fee0);
			} else if (oc != ' ') {

				nc = (i + 1 < j ? tb.getChar(i + 1) : tb.getChar(i));

				int index;
				if ((index = "\uff76\uff77\uff78\uff79\uff7a\uff7b\uff7c\uff7d\uff7e\uff7f\uff80\uff81\uff82\uff83\uff84".indexOf(oc)) >= 0 && nc == 0xff9e) {
					tb.setChar(i, "\u30ac\u30ae\u30b0\u30b2\u30b4\u30b6\u30b8\u30ba\u30bc\u30be\u30c0\u30c2\u30c5\u30c7\u30c9".charAt(index));
					j--;
					tb.removeChar(document, rowstart, i + 1);
					continue;
				}
				if ((index = "\uff8a\uff8b\uff8c\uff8d\uff8e".indexOf(oc)) >= 0 && (nc == 0xff9e || nc == 0xff9f)) {
					if (nc == 0xff9e) {
						tb.setChar(i, "\u30d0\u30d3\u30d6\u30d9\u30dc\u30d1\u30d4\u30d7\u30da\u30dd".charAt(index));
					} else if (nc == 0xff9f) {
						index += 5;
						tb.setChar(i, "\u30d0\u30d3\u30d6\u30d9\u30dc\u30d1\u30d4\u30d7\u30da\u30dd".charAt(index));
					}
					j--;
					tb.removeChar(document, rowstart, i + 1);
					continue;
				}
				if ((index = "\uff71\uff72\uff73\uff74\uff75\uff76\uff77\uff78\uff79\uff7a\uff7b\uff7c\uff7d\uff7e\uff7f\uff80\uff81\uff82\uff83\uff84\uff85\uff86\uff87\uff88\uff89\uff8a\uff8b\uff8c\uff8d\uff8e\uff8f\uff90\uff91\uff92\uff93\uff94\uff95\uff96\uff97\uff98\uff99\uff9a\uff9b\uff9c\uff9d\uff66".indexOf(oc)) >= 0) {
					oc = "\u30a2\u30a4\u30a6\u30a8\u30aa\u30ab\u30ad\u30af\u30b1\u30b3\u30b5\u30b7\u30b9\u30bb\u30bd\u30bf\u30c1\u30c4\u30c6\u30c8\u30ca\u30cb\u30cc\u30cd\u30ce\u30cf\u30d2\u30d5\u30d8\u30db\u30de\u30df\u30e0\u30e1\u30e2\u30e4\u30e6\u30e8\u30e9\u30ea\u30eb\u30ec\u30ed\u30ef\u30f3\u30f2".charAt(index);
				} else if ((index = "\uff67\uff68\uff69\uff6a\uff6b\uff6c\uff6d\uff6e\uff6f\u30ee".indexOf(oc)) >= 0) {
					oc = "\u30a1\u30a3\u30a5\u30a7\u30a9\u30e3\u30e5\u30e7\u30c3\u30ee".charAt(index);
				}
			} else {
				oc = (char) 0x3000;
			}

			tb.setChar(i, oc);
		}

	}

	public static Element2 getFootNote(Document2 doc, long offset) {

		long mofiOffset = offset;

		if (getAreaType(offset) == 0L) {

			int off = getNoteTypeOffset(doc, offset);
			if (off < 0 || (offset - off < 0))
				return null;

			mofiOffset = offset - off;

		}

		return doc.getFootNote(mofiOffset);
	}

	public static String toHalfWidthKana(String str) {
		if (str != null && str.length() > 0) {
			char[] sarray = str.toCharArray();
			char[] darray = new char[sarray.length * 2];
			int j = 0;

			for (char c : sarray) {
				if (c >= '\uff01' && c < '\uff5e') {
					darray[j] = (char) ((int) c - 0x00fee0);
				} else if (c == '\u3000') {
					darray[j] = ' ';
				} else {
					int n = "\u30a2\u30a4\u30a6\u30a8\u30aa\u30ab\u30ad\u30af\u30b1\u30b3\u30b5\u30b7\u30b9\u30bb\u30bd\u30bf\u30c1\u30c4\u30c6\u30c8\u30ca\u30cb\u30cc\u30cd\u30ce\u30cf\u30d2\u30d5\u30d8\u30db\u30de\u30df\u30e0\u30e1\u30e2\u30e4\u30e6\u30e8\u30e9\u30ea\u30eb\u30ec\u30ed\u30ef\u30f3\u30f2"
							.indexOf(c);
					if (n >= 0) {
						darray[j] = "\uff71\uff72\uff73\uff74\uff75\uff76\uff77\uff78\uff79\uff7a\uff7b\uff7c\uff7d\uff7e\uff7f\uff80\uff81\uff82\uff83\uff84\uff85\uff86\uff87\uff88\uff89\uff8a\uff8b\uff8c\uff8d\uff8e\uff8f\uff90\uff91\uff92\uff93\uff94\uff95\uff96\uff97\uff98\uff99\uff9a\uff9b\uff9c\uff9d\uff66"
								.charAt(n);
					} else if ((n = "\u30ac\u30ae\u30b0\u30b2\u30b4\u30b6\u30b8\u30ba\u30bc\u30be\u30c0\u30c2\u30c5\u30c7\u30c9".indexOf(c)) >= 0) {
						darray[j++] = "\uff76\uff77\uff78\uff79\uff7a\uff7b\uff7c\uff7d\uff7e\uff7f\uff80\uff81\uff82\uff83\uff84".charAt(n);
						darray[j] = '\uff9e';
					} else {
						n = "\u30d0\u30d3\u30d6\u30d9\u30dc\u30d1\u30d4\u30d7\u30da\u30dd".indexOf(c);
						if (n >= 0 && n < 5) {
							darray[j++] = "\uff8a\uff8b\uff8c\uff8d\uff8e".charAt(n);
							darray[j] = '\uff9e';
						} else if (n >= 5) {
							n -= 5;
							darray[j++] = "\uff8a\uff8b\uff8c\uff8d\uff8e".charAt(n);
							darray[j] = '\uff9f';
						} else {
							darray[j] = c;
						}
					}
				}
				j++;
			}

			str = new String(darray, 0, j);
		}

		return str;
	}

	public static int countFootNoteMatches(Document2 document, int offset) {

		NoteAreaDirector.FootNote dir = (NoteAreaDirector.FootNote) document.getAreaDirector((short) 104);

		return dir.getMatchCount(document, offset);

	}

	public static void convertToHalfWidthInPlace(Document2 doc, TextBuffer tb, long _objoffset, int pos, int numOfRemove) {
		int end = numOfRemove + pos;
		for (int i = pos; i < end; i++) {
			char oc = tb.getChar(i);
			if (oc >= '\uff01' && oc < '\uff5e') {
				oc -= 0x00fee0;
			} else if (oc == '\u3000') {
				oc = ' ';
			} else {
				int n = "\u30a2\u30a4\u30a6\u30a8\u30aa\u30ab\u30ad\u30af\u30b1\u30b3\u30b5\u30b7\u30b9\u30bb\u30bd\u30bf\u30c1\u30c4\u30c6\u30c8\u30ca\u30cb\u30cc\u30cd\u30ce\u30cf\u30d2\u30d5\u30d8\u30db\u30de\u30df\u30e0\u30e1\u30e2\u30e4\u30e6\u30e8\u30e9\u30ea\u30eb\u30ec\u30ed\u30ef\u30f3\u30f2".indexOf(oc);
				if (n >= 0) {
					oc = "\uff71\uff72\uff73\uff74\uff75\uff76\uff77\uff78\uff79\uff7a\uff7b\uff7c\uff7d\uff7e\uff7f\uff80\uff81\uff82\uff83\uff84\uff85\uff86\uff87\uff88\uff89\uff8a\uff8b\uff8c\uff8d\uff8e\uff8f\uff90\uff91\uff92\uff93\uff94\uff95\uff96\uff97\uff98\uff99\uff9a\uff9b\uff9c\uff9d\uff66".charAt(n);
				} else {
					n = "\u30a1\u30a3\u30a5\u30a7\u30a9\u30e3\u30e5\u30e7\u30c3\u30ee".indexOf(oc);
					if (n >= 0) {
						oc = "\uff67\uff68\uff69\uff6a\uff6b\uff6c\uff6d\uff6e\uff6f\u30ee".charAt(n);
					} else {
						char half;
						n = "\u30ac\u30ae\u30b0\u30b2\u30b4\u30b6\u30b8\u30ba\u30bc\u30be\u30c0\u30c2\u30c5\u30c7\u30c9".indexOf(oc);
						if (n >= 0) {
							half = "\uff76\uff77\uff78\uff79\uff7a\uff7b\uff7c\uff7d\uff7e\uff7f\uff80\uff81\uff82\uff83\uff84".charAt(n);
						} else {
							n = "\u30d0\u30d3\u30d6\u30d9\u30dc\u30d1\u30d4\u30d7\u30da\u30dd".indexOf(oc);
							if (n >= 5) {
								tb.setChar(i, "\uff8a\uff8b\uff8c\uff8d\uff8e".charAt(n - 5));
								i++;
								end++;
								tb.insertChar(doc, _objoffset, i, (char) 0xff9f);
								continue;
							}
							if (n < 0) {
								tb.setChar(i, oc);
								continue;
							}
							half = "\uff8a\uff8b\uff8c\uff8d\uff8e".charAt(n);
						}
						tb.setChar(i, half);
						i++;
						end++;
						tb.insertChar(doc, _objoffset, i, (char) 0xff9e);
						continue;
					}
				}
			}

			tb.setChar(i, oc);
		}
	}

	public static Element2[] getFootNotes(Document2 doc, long start, long end) {
		return doc.getFootNotes(start, end);
	}

	public static void toHiraganaKana(Document2 document, TextBuffer element, long offset, int pos, int len) {
		int end = len + pos;
		for (int i = pos; i < end; i++) {
			char oc = element.getChar(i);
			int index = "\u30a2\u30a4\u30a6\u30a8\u30aa\u30ab\u30ad\u30af\u30b1\u30b3\u30b5\u30b7\u30b9\u30bb\u30bd\u30bf\u30c1\u30c4\u30c6\u30c8\u30ca\u30cb\u30cc\u30cd\u30ce\u30cf\u30d2\u30d5\u30d8\u30db\u30de\u30df\u30e0\u30e1\u30e2\u30e4\u30e6\u30e8\u30e9\u30ea\u30eb\u30ec\u30ed\u30ef\u30f3\u30f2"
					.indexOf(oc);
			String hira = "\u3042\u3044\u3046\u3048\u304a\u304b\u304d\u304f\u3051\u3053\u3055\u3057\u3059\u305b\u305d\u305f\u3061\u3064\u3066\u3068\u306a\u306b\u306c\u306d\u306e\u306f\u3072\u3075\u3078\u307b\u307e\u307f\u3080\u3081\u3082\u3084\u3086\u3088\u3089\u308a\u308b\u308c\u308d\u308f\u3093\u3092";
			if (index < 0) {
				int index1 = "\u30ac\u30ae\u30b0\u30b2\u30b4\u30b6\u30b8\u30ba\u30bc\u30be\u30c0\u30c2\u30c5\u30c7\u30c9".indexOf(oc);
				if (index1 >= 0) {
					oc = "\u304c\u304e\u3050\u3052\u3054\u3056\u3058\u305a\u305c\u305e\u3060\u3062\u3065\u3067\u3069".charAt(index1);
				} else {
					int index2 = "\u30d0\u30d3\u30d6\u30d9\u30dc\u30d1\u30d4\u30d7\u30da\u30dd".indexOf(oc);
					if (index2 >= 0) {
						oc = "\u3070\u3073\u3076\u3079\u307c\u3071\u3074\u3077\u307a\u307d".charAt(index2);
					} else {
						int index3 = "\uff76\uff77\uff78\uff79\uff7a\uff7b\uff7c\uff7d\uff7e\uff7f\uff80\uff81\uff82\uff83\uff84".indexOf(oc);
						int next = i + 1;
						char nc = element.getChar(next < end ? next : i);
						if (index3 >= 0 && nc == '\uff9e') {
							element.setChar(i, "\u304c\u304e\u3050\u3052\u3054\u3056\u3058\u305a\u305c\u305e\u3060\u3062\u3065\u3067\u3069".charAt(index3));
							end--;
							element.removeChar(document, offset, next);
							continue;
						}
						int index4 = "\uff8a\uff8b\uff8c\uff8d\uff8e".indexOf(oc);
						if (index4 >= 0 && (nc == '\uff9e' || nc == '\uff9f')) {
							if (nc == '\uff9e') {
								element.setChar(i, "\u3070\u3073\u3076\u3079\u307c\u3071\u3074\u3077\u307a\u307d".charAt(index4));
							} else if (nc == '\uff9f') {
								index4 += 5;
								element.setChar(i, "\u3070\u3073\u3076\u3079\u307c\u3071\u3074\u3077\u307a\u307d".charAt(index4));
							}
							end--;
							element.removeChar(document, offset, next);
							continue;
						}
						index = "\uff71\uff72\uff73\uff74\uff75\uff76\uff77\uff78\uff79\uff7a\uff7b\uff7c\uff7d\uff7e\uff7f\uff80\uff81\uff82\uff83\uff84\uff85\uff86\uff87\uff88\uff89\uff8a\uff8b\uff8c\uff8d\uff8e\uff8f\uff90\uff91\uff92\uff93\uff94\uff95\uff96\uff97\uff98\uff99\uff9a\uff9b\uff9c\uff9d\uff66"
								.indexOf(oc);
						if (index >= 0) {
							oc = hira.charAt(index);
						} else {
							index = "\u30a1\u30a3\u30a5\u30a7\u30a9\u30e3\u30e5\u30e7\u30c3\u30ee".indexOf(oc);
							hira = "\u3041\u3043\u3045\u3047\u3049\u3083\u3085\u3087\u3063\u308e";
							if (index >= 0) {
								oc = hira.charAt(index);
							} else {
								index = "\uff67\uff68\uff69\uff6a\uff6b".indexOf(oc);
								if (index >= 0) {
									oc = hira.charAt(index);
								}
							}
						}
					}
				}
			} else {
				oc = hira.charAt(index);
			}
			element.setChar(i, oc);
		}
	}

	public static int findNoteArea(Document2 doc, int index, int patern, int type) {
		WPAreaDirector dir = (WPAreaDirector) doc.getAreaDirector((short) type);
		return dir.findAreaIndex(doc, index, patern, type);
	}

	public static void toKatakanaFromHiragana(int off, int length, char[] chars) {
		int end = off + length;
		char cond;
		int index;
		for (int i = off; i < end; i++) {
			cond = chars[i];
			if ((index = "\u3042\u3044\u3046\u3048\u304a\u304b\u304d\u304f\u3051\u3053\u3055\u3057\u3059\u305b\u305d\u305f\u3061\u3064\u3066\u3068\u306a\u306b\u306c\u306d\u306e\u306f\u3072\u3075\u3078\u307b\u307e\u307f\u3080\u3081\u3082\u3084\u3086\u3088\u3089\u308a\u308b\u308c\u308d\u308f\u3093\u3092".indexOf(cond)) >= 0) {
				chars[i] = "\u30a2\u30a4\u30a6\u30a8\u30aa\u30ab\u30ad\u30af\u30b1\u30b3\u30b5\u30b7\u30b9\u30bb\u30bd\u30bf\u30c1\u30c4\u30c6\u30c8\u30ca\u30cb\u30cc\u30cd\u30ce\u30cf\u30d2\u30d5\u30d8\u30db\u30de\u30df\u30e0\u30e1\u30e2\u30e4\u30e6\u30e8\u30e9\u30ea\u30eb\u30ec\u30ed\u30ef\u30f3\u30f2".charAt(index);
			}
			else if ((index = "\u304c\u304e\u3050\u3052\u3054\u3056\u3058\u305a\u305c\u305e\u3060\u3062\u3065\u3067\u3069".indexOf(cond)) >= 0) {
				chars[i] = "\u30ac\u30ae\u30b0\u30b2\u30b4\u30b6\u30b8\u30ba\u30bc\u30be\u30c0\u30c2\u30c5\u30c7\u30c9".charAt(index);
			}
			else if ((index = "\u3070\u3073\u3076\u3079\u307c\u3071\u3074\u3077\u307a\u307d".indexOf(cond)) >= 0) {
				chars[i] = "\u30d0\u30d3\u30d6\u30d9\u30dc\u30d1\u30d4\u30d7\u30da\u30dd".charAt(index);
			}
			else if ((index = "\u3041\u3043\u3045\u3047\u3049\u3083\u3085\u3087\u3063\u308e".indexOf(cond)) >= 0) {
				chars[i] = "\u30a1\u30a3\u30a5\u30a7\u30a9\u30e3\u30e5\u30e7\u30c3\u30ee".charAt(index);
			}
			else {
				chars[i] = cond;
			}
		}
	}

	public static int getNoteIndexAt(Document2 document, long offset) {

		WPAreaDirector dir;
		if (getAreaType(offset) == 1152921504606846976L) {
			dir = (WPAreaDirector) document.getAreaDirector((short) 102);
		} else {
			dir = (WPAreaDirector) document.getAreaDirector((short) 103);
		}
		return dir.getAreaIndex(offset);

	}

	public static char toLowerChar(char ch) {

		return Character.toLowerCase(ch);

	}

	public static int getNoteEndOffset(Document2 document, long offset) {

		Element2 elem = document.getLeaf(offset);

		int type = document.getAttributeStyleManager().getNoteType(elem.getAttributes());
		if (type == 0)
			return 0;

		NoteAreaDirector dir = (NoteAreaDirector) document.getAreaDirector(type == 2 ? (short) 104 : (short) 105);
		return dir.getNoteEnd(document, offset);

	}

	public static char swapCaseChar(char ch) {

		if (Character.isUpperCase(ch))
			return Character.toLowerCase(ch);

		return Character.toUpperCase(ch);

	}

	public static void removeSections(Document2 document, long startOffset, long endOffset) {

		AreaDirector dir = document.getAreaDirector((short) 101);
		dir.remove(startOffset, endOffset);

	}

	public static Element2 getFooterMode1(Document2 document, Element2 secElem) {
		int pos = document.getSectionIndex(secElem.getStartOffset(document));

		int realIndex = findNoteArea(document, pos, 1, 103);

		return document.getFooterElement(realIndex);
	}

	public static char toUpperChar(char ch) {

		return Character.toUpperCase(ch);

	}

	public static Element2 getHeaderMode1(Document2 document, Element2 secElem) {
		int pos = document.getSectionIndex(secElem.getStartOffset(document));

		int realIndex = findNoteArea(document, pos, 1, 102);

		return document.getHeaderElement(realIndex);
	}

	public static void swapCaseRange(int off, int length, char[] chars) {

		int end = off + length;

		if (chars == null || chars.length == 0)
			return;

		if (off < 0 || end > chars.length)
			return;

		for (int i = off; i < end; i++) {
			chars[i] = swapCaseChar(chars[i]);
		}

	}

	public static int getNoteTypeOffset(Document2 document, long offset) {

		Element2 elem = document.getLeaf(offset);

		int type = document.getAttributeStyleManager().getNoteType(elem.getAttributes());
		if (type == 0)
			return -1;

		NoteAreaDirector dir = (NoteAreaDirector) document.getAreaDirector(type == 2 ? (short) 104 : (short) 105);
		return dir.getNoteOffset(document, offset);

	}

	public static void toUpperCaseRange(int off, int length, char[] chars) {

		int end = off + length;

		if (chars == null || chars.length == 0)
			return;

		if (off < 0 || end > chars.length)
			return;

		for (int i = off; i < end; i++) {
			chars[i] = toUpperChar(chars[i]);
		}

	}

	public static int getFieldId(long i, Document2 doc) {
		int fieId = -1;
		if (FUtilities.hasField(doc)) {
			FieldHandler handler = (FieldHandler) doc.getHandler(4);

			Field f = handler.getInsideField(i, true);
			if (f != null && !f.isShowCode()) {
				fieId = f.getFieldID();
			}
		}
		return fieId;
	}

	public static Element2 getElementAt(Document2 doc, long offset, int index) {
		return doc.getElement(offset, index + getParagraphBase(doc, offset), 0);
	}

	public static int getOffsetHigh(long off) {
		return (int) ((off & 0xfffffff00000000L) >> 32);
	}

	public static void setupComposeElement(Document2 doc, ComposeElement elem) {
		elem.setElementType((short) 350);
		elem.setSheet(elem.getSheet().getAuxSheet());
		DoorsSheet composeSheet = elem.getSheet();
		ElementUtil.initRows(composeSheet, elem, 1, 2);

		DoorsSheet paraSheet = doc.getIterator(5764607523034234880L).getParagraphSheet(0);
		int row = elem.getStartParaRow(doc);
		{
			Element2 nme = createParagraph(doc, null, 0, 1);
			ElementUtil.setObject(doc, paraSheet, row, 0, nme);
		}

		{
			Element2 nmchar = newText(doc, null, new char[] {});
			ElementUtil.setObject(doc, paraSheet, row, 1, nmchar);
		}
		elem.setDataByPointer(doc, composeSheet);
	}

	public static String getPlainText(SimpleTextView view, long off, long lenght) {

		char space = ' ';
		char enter = '\n';

		StringBuffer str = new StringBuffer();

		Document2 doc = view.getDocument();
		STAttrStyleManager attrs = doc.getAttributeStyleManager();

		for (long i = off, end = off + lenght; i < end;) {

			Element2 e = doc.getLeaf(i);
			Element2 p = doc.getParagraph(i);
			if (e == null || p == null)
				break;

			long length = e.getLength(doc);
			long start = doc.getLeafStartOffset(i);

			if (start < i) {
				length -= i - start;
			}

			if (i + length > end)
				length = end - i;

			if (attrs.isField(e) || attrs.isFieldSpecialHidden(e) || attrs.isFieldHidden(e)) {
				for (int j = 0; j < length; j++) {
					str.append(space);
				}
			} else if (isCircledOrUnited(e, doc) || attrs.getAutoshape(e) >= 0 || attrs.getNoteType(e) > 0
					|| (SheetOptions.isShowRowHeaders() && attrs.getHyperLink(e) != null)
					|| (attrs.getPinYin(e) != null && e.getLength(doc) > 1)) {
				for (int j = 0; j < length; j++) {
					str.append(space);
				}
			}

			else {

				ESegment seg = doc.getText(i, length);

				str.append(seg);
			}

			i += length;

		}
		int length = str.length();
		for (int k = 0; k < length; k++) {
			char ch = str.charAt(k);

			if (ch == 0x0D || ch == '\u000b') {
				str.deleteCharAt(k);
				str.insert(k, enter);
			}
		}
		return str.toString();
	}

	public static boolean isEndNoteRange(Document2 doc, long off, long len) {
		NoteAreaDirector.EndNote dir = (NoteAreaDirector.EndNote) doc.getAreaDirector((short) 105);
		return dir.isInRange(doc, off, len);
	}

	public final static long getParagraphStart(SimpleTextView pane, long offset) {
		return getWordBoundary(pane, offset, true);
	}

	public static boolean isFootNoteRange(Document2 doc, long off, long len) {
		NoteAreaDirector.FootNote dir = (NoteAreaDirector.FootNote) doc.getAreaDirector((short) 104);
		return dir.isInRange(doc, off, len);
	}

	public static long getWordBoundary(SimpleTextView pane, long offset, boolean forw) {
		Document2 document = pane.getDocument();
		Element2 elem = document.getParagraph(offset);
		if (elem == null)
			return offset;
		long start = elem.getStartOffset(document);

		long end = Math.min(elem.getEndOffset(document), document.getAreaEndOffset(offset));

		ESegment para = document.getText(start, end - start);
		if (para == null || para.length() <= 0)
			return offset;

		IBreakIterator biWord = FontUtil.getWordIterator();
		biWord.lock();

		int off = (int) (offset - start);
		int sbegin = forw ? off : 0;

		try {

			biWord.setText(para, sbegin);

			start += (long) (forw ? biWord.following(off) : biWord.preceding(off));

		} catch (Exception e) {
			// on failure the paragraph start is used
		} finally {

			biWord.unlock();
		}

		return Math.max(document.getAreaStartOffset(offset), start);
	}

	protected static void changeCaseWithUndo(Document2 doc, long off, long length, int type) {
		Boolean no = Boolean.FALSE;
		long end = off + length;

		ElementCursor leaves = doc.getLeafPath(off);
		StringBuffer str = new StringBuffer();

		ArrayList<Long> offsets = new ArrayList<Long>();
		offsets.add(0, off);
		offsets.add(1, (long) 0);

		Element2 tmp;
		if (off - 1 >= doc.getAreaStartOffset(off)) {
			tmp = doc.getLeaf(off - 1);
		} else {
			tmp = null;
		}

		STAttrStyleManager attrManager = doc.getAttributeStyleManager();

		Boolean[] skipFirstCap = { Boolean.TRUE, no };

		ArrayList<Long> capsKeep = null;

		ElementCursor head = leaves;

		while ((leaves != null) && (leaves.getStartOffset3() < end)) {
			Element2 leaf = leaves.getCurrent();

			long st = leaves.getStartOffset3();

			int len = (int) leaf.getLength(null);

			long startOffset = Math.max(st, off);
			long oldLength = len;
			int endOffset = (int) (Math.min(st + oldLength, end) - startOffset);
			int offInside = (int) (startOffset - st);

			TextBuffer tb = (TextBuffer) leaf;

			Element2 para = doc.getParagraph(startOffset);

			if (para != null && attrManager.getCapsType(leaf, para) == 2) {
				if (capsKeep == null) {
					capsKeep = new ArrayList<Long>();
				}
				capsKeep.add(startOffset);
				capsKeep.add((long) endOffset);
			}

			if (endOffset == len) {
				str.append(tb.getChars());
			} else {
				str.append(tb.getText(offInside, endOffset));
			}

			if (type != 0 && type != 3) {

				tb.changeCase(doc, st, offInside, endOffset, type);

			} else {
				if (tmp == leaf) {

					tmp = null;

				}

				if (type == 0) {

					changeSentenceCase(offInside, endOffset, tb.getChars(), tmp, skipFirstCap);

					skipFirstCap[0] = no;

				} else if (type == 3) {

					changeWordCase(offInside, endOffset, tb.getChars(), tmp);
				}
			}

			long off2 = leaf.getLength(doc) - oldLength;

			if (off2 != 0) {
				offsets.add(startOffset);
				offsets.add(off2);
				end += off2;
			}

			if ((leaves = leaves.next()) != null) {
				head = leaves;
			}

			tmp = leaf;
		}

		ElementCursor.recycle(head);

		offsets.add(end);
		offsets.add((long) 0);
		int count = offsets.size();
		long[] pos = new long[count];
		for (int i = 0; i < count; i++) {
			pos[i] = offsets.get(i);
		}
		char[] cntt = new char[str.length()];
		str.getChars(0, str.length(), cntt, 0);
		doc.fireUndoableEditUpdate(new ReplaceCharsEdit(doc, cntt, pos));
		if (capsKeep != null) {
			int capsCount = capsKeep.size();
			if (capsCount > 0 && doc instanceof WPDocument) {
				WPDocument wpdoc = (WPDocument) doc;
				ESimpleAttributeSet attrSet2 = new ESimpleAttributeSet();
				attrManager.setCapsType(attrSet2, 0);
				for (int i = 0; i < capsCount; i += 2) {
					wpdoc.hsetLeafAttributes(capsKeep.get(i), capsKeep.get(i + 1), attrSet2);
				}
			}
		}

	}

	public static final long getPreviousWordStart(SimpleTextView pane, long offset) {
		return getWordBoundary(pane, offset, false);
	}

	private static void applyCaseToSegments(int offset, int length, BreakIterator bi, char[] charArray) {

		int local = offset;

		int linit = length + offset;
		int start, end;

		if (local > 0) {
			start = bi.following(bi.preceding(local));
		} else {
			start = bi.first();
		}

		end = bi.next();

		while (end != -1 && start < linit) {

			toUpperCaseRange(start, 1, charArray);

			start = end;

			end = bi.next();
		}

	}

	public static boolean isEndNoteSpan(Document2 doc, long off, long len) {
		NoteAreaDirector.EndNote dir = (NoteAreaDirector.EndNote) doc.getAreaDirector((short) 105);
		return dir.isInRange(doc, off, len);
	}

	private static void applyWordCase(int off, int length, BreakIterator bi, char[] charArray, Element2 tmp) {

		int linit = length + off;

		if (tmp != null && off == 0) {

			TextBuffer prevTb = (TextBuffer) tmp;

			char[] chars = prevTb.getChars();
			char lastChar = chars[chars.length - 1];

			if (lastChar != '\n' && lastChar != '\r') {

				// a trailing word is appended to see whether the previous leaf ends inside a segment
				String preSection = String.valueOf(chars).concat("aires");
				bi.setText(preSection);
				bi.last();

				int index = bi.previous();

				if (index != -1 && index != chars.length) {
					off = 1;
				}

			}
		}

		String words = new String(charArray);
		bi.setText(words);
		int local = off;

		if (off >= 0 && off < words.length()) {
			int start, end;

			if (local > 0) {
				start = bi.following(bi.preceding(local));
			} else {
				start = bi.first();
			}

			end = bi.next();

			while (end != -1 && start < linit) {

				toUpperCaseRange(start, 1, charArray);

				start = end;

				end = bi.next();
			}
		}

	}

	public static boolean isFootNoteSpan(Document2 doc, long off, long len) {
		NoteAreaDirector.FootNote dir = (NoteAreaDirector.FootNote) doc.getAreaDirector((short) 104);
		return dir.isInRange(doc, off, len);
	}

	protected static void changeCaseRange(Document2 document, long offset, long length, int c_type) {

		ElementCursor leaves = document.getLeafPath(offset);

		StringBuffer tmp = new StringBuffer();
		ArrayList<Long> offs = new ArrayList<Long>();
		offs.add(0, offset);
		offs.add(1, (long) 0);

		long len_inc = 0;
		long end = offset + length;

		ElementCursor head = leaves;

		while ((leaves != null) && (leaves.getStartOffset3() < end)) {

			Element2 leaf = leaves.getCurrent();

			long st = leaves.getStartOffset3();
			int len = (int) leaf.getLength(null);

			long startOffset = Math.max(st, offset);
			long oldLength = len;
			int endOffset = (int) (Math.min(st + oldLength, end) - startOffset);

			int offInside = (int) (startOffset - st);

			TextBuffer tb = (TextBuffer) leaf;

			if (endOffset == len) {
				tmp.append(tb.getChars());
			} else {
				tmp.append(tb.getText(offInside, endOffset));
			}

			tb.changeCase(document, st, offInside, endOffset, c_type);

			long off2 = leaf.getLength(document) - oldLength;

			if (off2 != 0) {

				offs.add(startOffset);
				offs.add(off2);
				len_inc = off2;
				end += len_inc;
				if (len_inc > 0) {
					long index = startOffset + 1;
					ChangeEvent changeEvent = new ChangeEvent(document, index, len_inc, 1, 0);

					document.insertOffset(index, len_inc, true);
					((WPDocument) document).fireInsertUpdate(changeEvent);
				} else {

					ChangeEvent changeEvent = new ChangeEvent(document, startOffset, -len_inc, 2, 0);

					document.removeOffset(startOffset, -len_inc, true);
					((WPDocument) document).fireRemoveUpdate(changeEvent);
				}

			}

			leaves = leaves.next();
			if (leaves != null) {
				head = leaves;
			}
		}

		ElementCursor.recycle(head);

		offs.add(end);
		offs.add((long) 0);

		int count = offs.size();

		long[] pos = new long[count];
		for (int i = 0; i < count; i++) {
			pos[i] = offs.get(i).longValue();
		}

		char[] cntt = new char[tmp.length()];
		tmp.getChars(0, tmp.length(), cntt, 0);
		document.fireUndoableEditUpdate(new ReplaceCharsEdit(document, cntt, pos));

	}

	public static boolean isHeaderRange(Document2 doc, long off) {
		WPAreaDirector dir = (WPAreaDirector) doc.getAreaDirector((short) 102);
		return dir.containsOffset(doc, off);
	}

	private static void applySentenceCase(int off, int length, char[] chars, String words, Boolean[] skipFirstCap) {
		if (wordIterator == null) {
			wordIterator = BreakIterator.getWordInstance();
		}

		if (words != null) {
			wordIterator.setText(words);
		} else {
			wordIterator.setText(new String(chars));
		}

		char[] wsrc = new char[length];
		System.arraycopy(chars, off, wsrc, 0, length);
		char[] twsrc = wsrc.clone();
		toUpperCaseRange(0, length, twsrc);
		boolean isAllUpper = arraysEqual(twsrc, wsrc);

		int linit = length + off;
		int start, end;
		BreakIterator bi = wordIterator;

		if (off > 0) {
			start = bi.following(bi.preceding(off));
		} else {
			start = bi.first();
		}
		if (off < start) {

			lowerCaseRange(off, start - off, chars);

		}
		end = bi.next();

		while (end != -1 && start < linit) {

			int len = end - start;

			String tmp = String.valueOf(chars, start, len);
			char[] oldString = tmp.toCharArray();
			char[] newString = oldString.clone();

			if (skipFirstCap[1]) {

				toUpperCaseRange(0, len, newString);

				if (isAllUpper || !arraysEqual(oldString, newString)) {

					lowerCaseRange(1, len - 1, newString);
					if (arraysEqual(oldString, newString)) {

						start = end;
						end = bi.next();

						continue;
					}
				} else {
					start = end;
					end = bi.next();
					continue;

				}

			} else if (start == off) {
				lowerCaseRange(0, len, newString);

				if (off == start) {
					toUpperCaseRange(0, 1, newString);
				}
				if (arraysEqual(oldString, newString)) {
					start = end;
					end = bi.next();
					continue;
				}
			}

			if (!skipFirstCap[1] && skipFirstCap[0] && start == off) {
				skipFirstCap[1] = Boolean.TRUE;
			}

			lowerCaseRange(start, len, chars);
			if (start == off) {
				toUpperCaseRange(start, 1, chars);
			}

			start = end;
			end = bi.next();
		}
	}

	public static boolean isKanaCode(int code) {

		switch (code) {
		case 32726:
		case 32727:
		case 32728:
		case 32715:
		case 32663:
		case 32654:
		case 16565:
		case 32662:
		case 16428:
		case 16559:
		case 16552:
		case 16553:
		case 16554:
		case 16555:
		case 16556:
		case 16501:
		case 16502:
		case 16503:
		case 16504:
		case 16505:
		case 16506:
		case 16507:
		case 16508:
		case 16509:
		case 16558:
		case 32735:
		case 16510:
		case 16511:
		case 16512:
		case 16513:
		case 16514:
		case 16515:
		case 16516:
		case 16517:
		case 16518:
		case 16519:
		case 16520:
		case 16521:
		case 16522:
		case 16523:
		case 16524:
		case 16525:
		case 16526:
		case 16527:
		case 16528:
		case 16500:
		case 16378:
		case 16379:
		case 16380:
		case 16373:
		case 16374:
		case 16375:
		case 16376:
		case 16377:
		case 16372:
		case 16369:
		case 16370:
		case 16362:
		case 16363:
		case 16042:
		case 16043:
		case 32732:
		case 32733:
		case 16291:
		case 32664:
			return true;
		}
		return false;
	}

	public static boolean checkAreaRange(Document2 document, int offset, int length, int type) {
		WPAreaDirector dir = (WPAreaDirector) document.getAreaDirector((short) type);
		return dir.checkRange(document, offset, length, type);
	}

	public static boolean hasKanaAttr(short[] attrs) {

		int len = attrs.length;
		for (int i = 0; i < len; i += 3) {
			if (isKanaCode(attrs[i]))
				return true;
		}
		return false;
	}

	public static boolean checkNoteAttr(Document2 doc, int type, long offset) {
		NoteAreaDirector dir = (NoteAreaDirector) doc.getAreaDirector((short) type);
		return dir.checkNote(doc, type, offset);
	}

	protected static void initDocumentIterator(WPDocument doc, int type) {
		long start_offset = 0;
		switch (type) {
		case 7:
		case 11:
		case 12:
		case 13:
		case 14:
		case 19:
			start_offset = 5764607523034234880L;
			break;
		}
		doc.getIterator(start_offset).initDocument();
	}

	private static void applyWordCaseNoWord(int off, int length, char[] chars, String words) {
		if (wordIterator == null) {
			wordIterator = BreakIterator.getWordInstance();
		}

		if (words != null) {
			wordIterator.setText(words);
		} else {
			wordIterator.setText(new String(chars));
		}

		char[] wsrc = new char[length];
		System.arraycopy(chars, off, wsrc, 0, length);
		char[] twsrc = wsrc.clone();
		toUpperCaseRange(0, length, twsrc);
		boolean isAllUpper = arraysEqual(twsrc, wsrc);

		int linit = length + off;
		int start, end;
		BreakIterator bi = wordIterator;

		if (off > 0) {
			start = bi.following(bi.preceding(off));
		} else {
			start = bi.first();
		}
		if (isAllUpper && off < start) {

			lowerCaseRange(off, start - off, chars);

		}
		end = bi.next();

		while (end != -1 && start < linit) {

			int len = end - start;
			String tmp = String.valueOf(chars, start, len);
			if (!isAllUpper) {
				char[] oldString = tmp.toCharArray();
				char[] newString = oldString.clone();

				toUpperCaseRange(0, len, newString);
				if (arraysEqual(oldString, newString)) {
					start = end;
					end = bi.next();
					continue;
				}
			}
			toUpperCaseRange(start, 1, chars);
			start++;
			len--;
			lowerCaseRange(start, len, chars);

			start = end;
			end = bi.next();
		}

	}

	protected static void refreshHeaderAndSection(Document2 doc, long offset) {

		WPAreaDirector dir = (WPAreaDirector) doc.getAreaDirector((short) 102);
		dir.refresh(doc, offset);

		SectionAreaDirector dir2 = (SectionAreaDirector) doc.getAreaDirector((short) 101);
		dir2.refresh(doc, offset);

	}

	public static void clearCircleAttrs(Document2 doc, long startOffset, long endOffset) {
		STAttrStyleManager manager = doc.getAttributeStyleManager();
		ESimpleAttributeSet sAttr = new ESimpleAttributeSet();
		manager.setCircle(sAttr, null);
		manager.setCircledCharStyle(sAttr, Integer.MIN_VALUE);
		manager.setCircledText(sAttr, null);
		manager.setCircleSize(sAttr, 0.0F);

		doc.setLeafAttributes(startOffset, endOffset, sAttr);
	}

	public static void insertPlaceholders(Document2 target, long offset, int offAreaType, int parAttrId, short[] parOthers, int n, int start, boolean color) {
		final short[] parOthers0 = parOthers != null ? parOthers.clone() : null;
		Element2[] ret = new Element2[n * 2 + 1];
		int off = 0;
		long pos = offset;
		for (int i = 0; i < n; i++) {
			ret[off++] = createParagraph(target, pos, pos, parAttrId, parOthers0);
			final short[] attr = AttributeUtil.setAttr(new short[0], 16370, start++);
			ret[off++] = new Text(offAreaType, new char[] {}, attr, target);
			pos++;
		}
		ret[ret.length - 1] = createParagraph(target, pos, 0, parAttrId, parOthers0);

		final long length = n;
		try {
			target.writeLock();

			final ChangeEvent evt = new ChangeEvent(target, offset, length, 1, 0);
			TextModelUtil.INSTANCE.applyInsert(offset, length, ret, -1, evt);

			if (color)
				((WPDocument) target).fireInsertUpdate(evt);

		} finally {
			target.writeUnlock();
		}

	}

	/**
	 * The header (areaType 102) or footer (103) element at index is missing or holds nothing but
	 * its paragraph mark.
	 */
	public static boolean isEmptyElement(Document2 doc, int areaType, int index) {
		Element2 e = doc.getAreaDirector((short) areaType).getArea(index);
		return e == null || e.getLength(doc) <= 1;
	}
}
