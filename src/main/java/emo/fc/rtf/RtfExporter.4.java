package emo.fc.rtf;

import app.convert.FileDataWriter;
import app.editor.ShapeEditor;
import app.editor.ShapeObject;
import doc.model.api.AttributeSet2;
import emo.commonobj.IntList;
import emo.doors.DoorsSheet;
import emo.fc.html.HtmlUtils;
import emo.frame.shape.FcShapeLayout;
import emo.fc.table.BookmarkSupport;
import emo.interfaces.ss.Workbook;
import emo.simpletext.func.field.Field;
import emo.simpletext.model.AttributeUtil;
import emo.simpletext.model.ComposeElement;
import emo.wp.control.TextObject;
import emo.wp.funcs.field.FieldHandler;
import emo.wp.funcs.formField.FormFieldHandler;
import emo.wp.model.WPDocument;
import emo.wp.model.WPStyleManager;
import java.util.Hashtable;
import java.util.TreeSet;
import java.util.Vector;

/**
 * Writes a WPDocument as RTF, walking text runs alongside field marks, bookmarks, comments and
 * form fields.
 */
public class RtfExporter implements FileDataWriter {
	private IntList leftTabs;
	private IntList argList;
	private int cellIndex;
	private int depth;
	private ElementState currentElement;
	private Vector<ElementState> elementStack;
	private Vector<Long> anchorPositions;
	private IntList buffer1;
	private IntList buffer2;
	private Hashtable<Long, Field> fieldMap;
	private boolean bookmarksEnabled;
	private Vector<Long> endPositions;
	private Vector<String> instructionStrings;
	private IntList storage;
	private boolean bookmarkOpen;
	private Vector<Long> markStartIds;
	private Vector<Long> markEndIds;
	private Vector<String> markStartNames;
	private Vector<Long> boundaryOffsets;
	private Vector<Long> bookmarkEndPositions;
	private WPDocument document;
	private Vector<Long> boldRuns;
	private Vector<Long> colorRuns;
	private DoorsSheet auxSheet2;
	private Vector<String> rangeNames;
	private WPStyleManager model;
	private Vector<String> bookmarkEndNames;
	private Vector<String> formatNames;
	private Workbook formContext;
	private boolean flag2Set;
	private boolean flagK;
	private RtfWriter writer;
	private boolean flagL;
	private int annotationCount;
	private ShapeObject[] objects;
	private boolean trackRanges;
	private long[] longArray;
	private boolean[] booleanArray;
	private TreeSet<Long> sortedPositions;
	private boolean flagX;
	private boolean fieldsOpen;
	private Vector<Long> boundaryPositions;
	private boolean fieldDone;
	private CharBufferImpl2 charBuffer = new CharBufferImpl2();

	private void writeBookmarkEnds(long position) {
		int index = 0;
		// Matched entries are removed in place, so the loop continues without advancing index.
		// Only unmatched entries are skipped over.
		while (index < this.bookmarkEndPositions.size()) {
			if (this.bookmarkEndPositions.elementAt(index).longValue() == position) {
				if (!this.hasBookmark(this.bookmarkEndNames.elementAt(index), position)) {
					this.writer.openGroup();
					this.writer.writeControl("*");
					this.writer.writeControl("bkmkend");
					this.writer.writeText(this.bookmarkEndNames.elementAt(index));
					this.writer.closeGroup();
					this.bookmarkEndPositions.removeElementAt(index);
					this.bookmarkEndNames.removeElementAt(index);
					continue;
				}
			}
			index++;
		}
		// bookmarkOpen is cleared only once every pending end has been written.
		if (this.bookmarkEndPositions.size() == 0) {
			this.bookmarkOpen = false;
		}
	}

	/**
	 * Indexes at or past annotationCount, and null objects, are skipped silently.
	 */
	private void writeCommentAt(int index) {
		if (index >= this.annotationCount)
			return;
		if (this.objects[index] != null) {
			long time = this.objects[index].getWpCommentTimeByPointer();
			this.writer.openGroup();
			this.writer.writeControl("*");
			this.writer.writeControl("atndate");
			this.writer.writeText(Long.toString(BookmarkSupport.toCommentDate(time)));
			this.writer.closeGroup();
			this.writer.openGroup();
			this.writer.writeControl("chatn");
			this.writer.closeGroup();
			ShapeEditor data = this.objects[index].getDataByPointer();
			if (data != null && data instanceof TextObject) {
				ComposeElement range = ((TextObject) data).getRange();
				if (range != null) {
					// While flag2Set is true, emitText and processText bypass sortedPositions
					// tracking, so the comment body does not consume document ranges. flag2Set is
					// cleared again afterward.
					this.flag2Set = true;
					this.flagK = true;
					this.flagL = true;
					this.writeElement(range, false);
					this.flagL = true;
					this.flagK = false;
					this.flag2Set = false;
				}
			}
		}
	}

	/**
	 * Splits text at the next field-mark boundary and recurses once per boundary the text crosses.
	 * For example, with boundary 10, offset 7 and text "abcdef", "abc" is appended at 7, then
	 * "def" recurses at 10, where 'd' is the mark and "ef" continues at 11.
	 */
	private void processText(AttributeSet2 attrs, long offset, String text) {
		if (this.cellIndex >= this.boundaryPositions.size()) {
			this.fieldsOpen = false;
			this.emitText(attrs, offset, text);
			return;
		}
		long boundary = this.boundaryPositions.elementAt(this.cellIndex).longValue();
		if (offset == boundary) {
			int markType = this.leftTabs.get(this.cellIndex);
			int fieldType = this.argList.get(this.cellIndex);
			if (this.bookmarkOpen) {
				this.writeBookmarksAt(offset);
			}
			// first() throws on an empty set, so trackRanges may only be on while sortedPositions
			// still holds positions.
			if (this.trackRanges && !this.flag2Set && this.sortedPositions.first().longValue() == offset) {
				this.finishFootnote(offset, attrs);
			}
			// 19, 20 and 21 mark a field's begin, separator and end
			if (markType == 19) {
				this.depth++;
				this.currentElement = new ElementState();
				this.currentElement.styleIndex = fieldType;
				this.currentElement.charType = 19;
				this.currentElement.startOffset = offset;
				this.elementStack.addElement(this.currentElement);
				this.maybeWriteFieldStart();
			} else if (markType == 20) {
				this.closeField(attrs, offset);
				this.beginFieldResult();
			} else if (markType == 21) {
				this.writeFormCheckBox();
				this.popField();
			}
			this.cellIndex++;
			// Text must be non-empty when it starts at a boundary, or substring(1) throws.
			text = text.substring(1);
			offset += 1L;
			if (this.cellIndex == this.boundaryPositions.size()) {
				this.fieldsOpen = false;
				this.closeElements(false);
			}
		} else if (offset < boundary) {
			if (offset + text.length() <= boundary) {
				this.appendRunText(attrs, offset, text);
				return;
			}
			if (offset + text.length() > boundary) {
				int headLength = (int) (boundary - offset);
				this.appendRunText(attrs, offset, text.substring(0, headLength));
				text = text.substring(headLength);
				offset += headLength;
			}
		} else if (offset > boundary) {
			// The text already lies past the boundary, so it is emitted whole and cellIndex moves
			// forward by only one.
			int index = this.cellIndex;
			int lastIndex = this.boundaryPositions.size() - 1;
			this.emitText(attrs, offset, text);
			if (index >= lastIndex) {
				this.fieldsOpen = false;
				this.closeElements(false);
				return;
			}
			this.cellIndex++;
			this.closeElements(true);
			return;
		}
		if (text.length() > 0) {
			this.processText(attrs, offset, text);
		}
	}

	/**
	 * ch decides which of loch, hich or dbch comes last and so receives the \f index; the other
	 * two get \af. Every char in a run shares one range, so any char of the run gives the same
	 * result. For wide text in a far-east script, the \af index is the Latin font.
	 */
	private void writeFontRun(String text, char ch, String latinName, String asiaName, boolean farEast, int lineBreak) {
		int latinIndex = this.writer.getFontIndex(latinName);
		int asiaIndex = this.writer.getFontIndex(asiaName);
		String first = "loch";
		String third = "dbch";
		String second = "hich";
		int fontIndex;
		if (ch <= 127) {
			fontIndex = latinIndex;
			third = "loch";
			first = "hich";
			second = "dbch";
		} else if (ch > 255 && farEast) {
			fontIndex = asiaIndex;
			asiaIndex = latinIndex;
		} else {
			fontIndex = latinIndex;
			second = "dbch";
			third = "hich";
		}
		this.writer.writeControl(first);
		this.writer.writeControlValue("af", latinIndex);
		this.writer.writeControl(second);
		this.writer.writeControlValue("af", asiaIndex);
		this.writer.writeControl(third);
		this.writer.writeControlValue("f", fontIndex);
		// lineBreak is -1 when the attribute is absent, and only values 1 to 3 are written.
		if (lineBreak > 0 && lineBreak <= 3) {
			this.writer.writeControlValue("lbr", lineBreak);
		}
		this.writer.writeText(text);
	}

	private void maybeWriteFieldStart() {
		// Only field-code and field-result kinds open an RTF \field group here.
		if (BookmarkSupport.isFieldCode(this.currentElement.styleIndex) || BookmarkSupport.isFieldResultCode(this.currentElement.styleIndex)) {
			this.writeFieldBegin();
		}
	}

	private void writeRunProperties(String text, AttributeSet2 attrs) {
		// Complex-script properties (rtlch) are written before the Latin ones (ltrch).
		this.writer.writeControl("rtlch");
		if (this.model.isBoldComplexText(attrs, this.writer.styleContext)) {
			this.writer.writeControl("ab");
		}
		if (this.model.isItalicComplexText(attrs, this.writer.styleContext)) {
			this.writer.writeControl("ai");
		}
		// RTF sizes are in half-points, and the cast truncates: 10.5 gives 21, 10.25 gives 20.
		this.writer.writeControlValue("afs", (int) (this.model.getFontSizeComplexText(attrs, this.writer.styleContext) * 2.0f));
		this.writer.writeControl("ltrch");
		if (this.model.isBold(attrs, this.writer.styleContext)) {
			this.writer.writeControl("b");
		}
		if (this.model.isItalic(attrs, this.writer.styleContext)) {
			this.writer.writeControl("i");
		}
		this.writer.writeControlValue("fs", (int) (this.model.getFontSize(attrs, this.writer.styleContext) * 2.0f));
		String latinName = this.model.getLatinNameForFC(attrs, this.writer.styleContext);
		String asiaName = this.model.getAsiaNameForFC(attrs, this.writer.styleContext);
		boolean farEast = this.model.isFarEastScript(attrs, this.writer.styleContext);
		int lineBreak = AttributeUtil.hasAttribute(attrs, -630, this.document) ? this.model.getLBCOperand(attrs) : -1;
		this.writeTextWithFonts(text, latinName, asiaName, farEast, lineBreak);
	}

	/**
	 * Called at the separator mark (20). It acts on the innermost open element, and does nothing
	 * when no field is open.
	 */
	private void closeField(AttributeSet2 attrs, long position) {
		if (this.depth > 0) {
			this.currentElement = this.elementStack.elementAt(this.depth - 1);
			if (BookmarkSupport.isTextField(this.currentElement.styleIndex)) {
				String result = this.applyFormatSwitch(this.currentElement.text.trim());
				if (result.length() > 0) {
					// The result is placed so that it ends at the separator position, and it uses
					// the attributes recorded on the field when present.
					long start = position - result.length();
					AttributeSet2 fieldAttrs = this.currentElement.fieldAttrs;
					this.emitText(fieldAttrs != null ? fieldAttrs : attrs, start, result);
				}
			} else if (this.currentElement.styleIndex == 71 || this.currentElement.styleIndex == 73 || this.currentElement.styleIndex == 70) {
				this.writeDataField();
			} else if (this.currentElement.styleIndex == 131) {
				this.writeFormField(position);
			} else if (this.currentElement.styleIndex == 132) {
				this.writeFormTextField(position);
			} else if (this.currentElement.styleIndex == 133) {
				this.writeFormDropDownField(position);
			} else if (this.currentElement.styleIndex == 134) {
				this.writeAddinDataField(position);
			}
		}
	}

	/**
	 * Differs from writeEndnoteSeparator only in writing \chftnsep instead of \chftnsepc.
	 */
	private void writeFootnoteSeparator() {
		this.writer.writeRaw(" ");
		this.writeParagraphProps(this.writer.currentAttrs, true, false);
		this.writer.openGroup();
		this.writer.writeAttributes(this.writer.currentAttrs);
		this.writer.writeRaw(" ");
		this.writer.writeControl("chftnsep");
		this.writer.writeRaw(" ");
		this.writer.writeControl("par");
		this.writer.closeGroup();
	}

	private void finishFootnote(long position, AttributeSet2 attrs) {
		// The position is removed first so the sortedPositions.first() test in processText does
		// not fire again at the same offset. Ends are then written before starts at that position.
		this.sortedPositions.remove(position);
		this.resetTrackedFlag();
		this.emitNamedRanges(position, attrs);
		this.writeRangeEnds(position, attrs);
		this.writeRangeStarts(position);
	}

	private void writeEndnoteSeparator() {
		this.writer.writeRaw(" ");
		this.writeParagraphProps(this.writer.currentAttrs, true, false);
		this.writer.openGroup();
		this.writer.writeAttributes(this.writer.currentAttrs);
		this.writer.writeRaw(" ");
		this.writer.writeControl("chftnsepc");
		this.writer.writeRaw(" ");
		this.writer.writeControl("par");
		this.writer.closeGroup();
	}

	private void popField() {
		if (this.depth > 0) {
			this.currentElement = this.elementStack.elementAt(this.depth - 1);
			// Closes two writer groups for field-code and field-result kinds and also for 126 and
			// 124. Any element of those kinds must have two groups open when its end mark arrives.
			if (BookmarkSupport.isFieldCode(this.currentElement.styleIndex) || BookmarkSupport.isFieldResultCode(this.currentElement.styleIndex) || this.currentElement.styleIndex == 126 || this.currentElement.styleIndex == 124) {
				this.closeFieldGroup();
			}
			// depth always equals elementStack.size(); both shrink together here and grow together
			// at mark 19.
			this.elementStack.removeElementAt(--this.depth);
			this.currentElement = null;
		}
	}

	private void writeTextPiece(AttributeSet2 attrs, long offset, String text) {
		if (this.bookmarkOpen) {
			this.formatNames = BookmarkSupport.splitFieldRanges(text, offset, offset + text.length(), this.boldRuns, this.colorRuns);
			if (this.formatNames == null) {
				this.formatNames = new Vector<>();
			}
			if (this.formatNames.size() < 2) {
				this.formatNames.addElement(text);
			}
			this.writeBookmarkedRuns(attrs, offset);
			// formatNames is cleared so the next call starts from an empty list.
			this.formatNames.clear();
		} else {
			this.writeRunContent(attrs, offset, text);
		}
	}

	/**
	 * Strips a trailing "\* MERGEFORMAT" (case-insensitive) and applies any "\@" picture. For
	 * example, DATE \@ "yyyy-MM-dd" gives prefix "DATE \@ " and picture yyyy-MM-dd. On an
	 * exception, the code as modified so far is returned.
	 */
	private String applyFormatSwitch(String code) {
		try {
			if (code.toUpperCase().endsWith("\\* MERGEFORMAT")) {
				code = code.substring(0, code.length() - "\\* MERGEFORMAT".length()).trim();
			}
			StringBuffer prefix = new StringBuffer();
			int switchIndex = code.indexOf("\\@");
			if (switchIndex >= 0) {
				// A leading space is added when the switch starts the code.
				if (switchIndex == 0) {
					prefix.append(" ");
				}
				prefix.append(code.substring(0, switchIndex += "\\@".length()) + " ");
				String picture = code.substring(switchIndex).trim();
				if (picture.startsWith("\"")) {
					picture = picture.substring(1);
				}
				picture = picture.endsWith("\"") ? picture.substring(0, picture.length() - 1) : picture;
				code = BookmarkSupport.applyPictureFormat(prefix.toString(), picture.trim());
			}
		} catch (Exception ignored) {}
		return code;
	}

	private void emitText(AttributeSet2 attrs, long offset, String text) {
		// Text touching a tracked position is routed through writeTextSegment, except while a
		// comment body is being written.
		if (this.trackRanges && !this.flag2Set && BookmarkSupport.overlapsSet(offset, text.length() + offset, this.sortedPositions)) {
			this.writeTextSegment(attrs, offset, text);
		} else {
			this.writeTextPiece(attrs, offset, text);
		}
	}

	private void beginFieldResult() {
		if (this.depth > 0) {
			this.currentElement = this.elementStack.elementAt(this.depth - 1);
			// charType 20 records that the element has passed its separator and is now in its
			// result part.
			this.currentElement.charType = 20;
			if (BookmarkSupport.isFieldCode(this.currentElement.styleIndex) || BookmarkSupport.isFieldResultCode(this.currentElement.styleIndex)) {
				this.writeFieldResultStart();
			}
		}
	}

	/**
	 * Splits text into runs by range (0-127, 128-255, above 255) so each run gets its own font
	 * controls. For example, "ab中" gives "ab" and then "中". Seeding previous with the first char
	 * avoids an empty flush; charBuffer is shared and must be empty on entry.
	 */
	private void writeTextWithFonts(String text, String latinName, String asiaName, boolean farEast, int lineBreak) {
		int length = text.length();
		if (length == 0) {
			return;
		}
		char previous = text.charAt(0);
		int index = 0;
		while (index < length) {
			char current = text.charAt(index);
			// start a new run whenever the character range (ASCII, Latin-1, wide) changes
			if (current <= 127 && previous > 127 || current > 127 && current <= 255 && (previous <= 127 || previous > 255) || current > 255 && previous <= 255) {
				this.writeFontRun(this.charBuffer.toString(), previous, latinName, asiaName, farEast, lineBreak);
				this.charBuffer.clear();
			}
			this.charBuffer.appendChar(current);
			previous = current;
			++index;
		}
		if (this.charBuffer.size() > 0) {
			this.writeFontRun(this.charBuffer.toString(), previous, latinName, asiaName, farEast, lineBreak);
			this.charBuffer.clear();
		}
	}

	private void writeAddinDataField(long position) {
		try {
			Field field = this.fieldMap.get(position);
			FieldHandler handler = (FieldHandler) this.document.getHandler(4);
			if (field == null || handler == null) {
				return;
			}
			String addinData = handler.getAddinData(field);
			if (!HtmlUtils.isNotEmpty(addinData)) {
				return;
			}
			// Each char contributes two hex fields, the second being its high byte. For 'A' that
			// high byte is 0.
			StringBuffer data = new StringBuffer();
			int length = addinData.length();
			int index = 0;
			while (index < length) {
				char ch = addinData.charAt(index);
				String hex = Integer.toHexString(ch);
				hex = this.formatTwoDigits(hex);
				data.append(hex);
				hex = Integer.toHexString(ch >> 8 & 0xFF);
				hex = this.formatTwoDigits(hex);
				data.append(hex);
				++index;
			}
			String hexData = data.toString();
			this.writer.openGroup();
			this.writer.writeControl("*");
			this.writer.writeControl("datafield");
			this.writer.writeRaw(" ");
			this.writer.writeRaw(hexData);
			this.writer.closeGroup();
		} catch (Exception e) {
			FcShapeLayout.logException(e);
		}
	}

	/**
	 * Opens the \field and \*\fldinst groups and leaves both open for the instruction text.
	 */
	private void writeFieldBegin() {
		this.writer.openGroup();
		this.writer.writeControl("field");
		this.writer.openGroup();
		this.writer.writeControl("*");
		this.writer.writeControl("fldinst");
		this.writer.writeRaw(" ");
	}

	private void writeFormTextField(long position) {
		try {
			Field field = this.fieldMap.get(position);
			FormFieldHandler handler = (FormFieldHandler) this.document.getHandler(25);
			if (field == null || handler == null) {
				return;
			}
			StringBuffer data = new StringBuffer();
			boolean auto = handler.isAuto(field);
			// Bitwise: enabled clears 512 and disabled sets it (paired with \ffprot);
			// calculateOnExit toggles 16384 (paired with \ffrecalc); help text sets 256 (paired
			// with \ffownstat).
			int flags = !auto ? 1637 : 613;
			boolean enabled = handler.isEnabled(field);
			flags = enabled ? flags & -513 : flags | 512;
			boolean calculateOnExit = handler.isCalculateOnExit(field);
			flags = calculateOnExit ? flags | 16384 : flags & -16385;
			String helpText = handler.getHelpText(field);
			if (HtmlUtils.isNotEmpty(helpText)) {
				flags |= 256;
			}
			// Each 16-bit value goes out low byte first, then high byte (flags >> 8 & 0xFF).
			String hex = Integer.toHexString(flags);
			hex = this.formatTwoDigits(hex);
			data.append(hex);
			hex = Integer.toHexString(flags >> 8 & 0xFF);
			hex = this.formatTwoDigits(hex);
			data.append(hex);
			data.append("0000");
			int exactlyValue = handler.getExactlyValue(field);
			// For example, exactlyValue 10 gives halfPoints 20, hex 14, and high byte 0. The same
			// number is written as \ffhps.
			int halfPoints = exactlyValue * 2;
			hex = Integer.toHexString(halfPoints);
			hex = this.formatTwoDigits(hex);
			data.append(hex);
			hex = Integer.toHexString(halfPoints >> 8 & 0xFF);
			hex = this.formatTwoDigits(hex);
			data.append(hex);
			data.append("0000");
			String formBookmark = handler.getFormBookmark(field);
			if (formBookmark == null) {
				formBookmark = "";
			}
			// Strings are stored as a one-byte-length field followed by their GBK bytes. A null
			// bookmark becomes "", so its length field is 0.
			byte[] nameBytes = formBookmark.getBytes("GBK");
			int nameLength = nameBytes.length;
			hex = Integer.toHexString(nameLength);
			hex = this.formatTwoDigits(hex);
			data.append(hex);
			for (int i = 0; i < nameLength; ++i) {
				hex = Integer.toHexString(nameBytes[i] & 255);
				hex = this.formatTwoDigits(hex);
				data.append(hex);
			}
			data.append("00");
			boolean checked = handler.isChecked(field);
			hex = Integer.toHexString(checked ? 1 : 0);
			hex = this.formatTwoDigits(hex);
			data.append(hex);
			data.append("000000");
			data.append("0000");
			if (HtmlUtils.isNotEmpty(helpText)) {
				byte[] helpBytes = helpText.getBytes("GBK");
				int helpLength = helpBytes.length;
				hex = Integer.toHexString(helpLength);
				hex = this.formatTwoDigits(hex);
				data.append(hex);
				for (int i = 0; i < helpLength; ++i) {
					hex = Integer.toHexString(helpBytes[i] & 255);
					hex = this.formatTwoDigits(hex);
					data.append(hex);
				}
				data.append("00");
			} else {
				data.append("0000");
			}
			data.append("0000");
			data.append("0000");
			// The whole data string is built before any group is opened, so an exception while
			// building writes nothing.
			hex = data.toString();
			this.writer.openGroup();
			this.writer.writeControl("*");
			this.writer.writeControl("datafield");
			this.writer.writeRaw(" ");
			this.writer.writeRaw(hex);
			this.writer.closeGroup();
			this.writer.openGroup();
			this.writer.writeControl("*");
			this.writer.writeControl("formfield");
			this.writer.openGroup();
			this.writer.writeControl("fftype1");
			this.writer.writeControl("ffres25");
			if (HtmlUtils.isNotEmpty(helpText)) {
				this.writer.writeControl("ffownstat");
			}
			if (!enabled) {
				this.writer.writeControl("ffprot");
			}
			if (!auto) {
				this.writer.writeControl("ffsize1");
			}
			this.writer.writeControl("fftypetxt0");
			if (calculateOnExit) {
				this.writer.writeControl("ffrecalc");
			}
			this.writer.writeControl("ffhps" + String.valueOf(halfPoints));
			if (HtmlUtils.isNotEmpty(formBookmark)) {
				this.writer.openGroup();
				this.writer.writeControl("*");
				this.writer.writeControl("ffname");
				this.writer.writeText(formBookmark);
				this.writer.closeGroup();
			}
			this.writer.writeControl(checked ? "ffdefres1" : "ffdefres0");
			if (HtmlUtils.isNotEmpty(helpText)) {
				this.writer.openGroup();
				this.writer.writeControl("*");
				this.writer.writeControl("ffstattext");
				this.writer.writeText(helpText);
				this.writer.closeGroup();
			}
			this.writer.closeGroup();
			this.writer.closeGroup();
		} catch (Exception ignored) {}
	}

	private void writeFormDropDownField(long position) {
		try {
			Field field = this.fieldMap.get(position);
			FormFieldHandler handler = (FormFieldHandler) this.document.getHandler(25);
			if (field == null || handler == null) {
				return;
			}
			StringBuffer data = new StringBuffer();
			boolean enabled = handler.isEnabled(field);
			int flags = enabled ? 49152 : 49664;
			boolean calculateOnExit = handler.isCalculateOnExit(field);
			flags = calculateOnExit ? flags | 16384 : flags & -16385;
			int fillingValue = handler.getDropDownFormFillingVal(field);
			// Precedence makes this flags | ((fillingValue * 4 + 130) & 255). For example,
			// fillingValue 1 ORs 134 into the low byte.
			flags = flags | fillingValue * 4 + 130 & 255;
			String helpText = handler.getHelpText(field);
			if (HtmlUtils.isNotEmpty(helpText)) {
				flags |= 256;
			}
			String hex = Integer.toHexString(flags);
			hex = this.formatTwoDigits(hex);
			data.append(hex);
			hex = Integer.toHexString(flags >> 8 & 0xFF);
			hex = this.formatTwoDigits(hex);
			data.append(hex);
			data.append("0000");
			data.append("0000");
			data.append("0000");
			String formBookmark = handler.getFormBookmark(field);
			if (formBookmark == null) {
				formBookmark = "";
			}
			byte[] nameBytes = formBookmark.getBytes("GBK");
			int nameLength = nameBytes.length;
			hex = Integer.toHexString(nameLength);
			hex = this.formatTwoDigits(hex);
			data.append(hex);
			for (int i = 0; i < nameLength; ++i) {
				hex = Integer.toHexString(nameBytes[i] & 255);
				hex = this.formatTwoDigits(hex);
				data.append(hex);
			}
			data.append("00");
			data.append("0000");
			data.append("0000");
			data.append("0000");
			if (HtmlUtils.isNotEmpty(helpText)) {
				byte[] helpBytes = helpText.getBytes("GBK");
				int helpLength = helpBytes.length;
				hex = Integer.toHexString(helpLength);
				hex = this.formatTwoDigits(hex);
				data.append(hex);
				for (int i = 0; i < helpLength; ++i) {
					hex = Integer.toHexString(helpBytes[i] & 255);
					hex = this.formatTwoDigits(hex);
					data.append(hex);
				}
				data.append("00");
			} else {
				data.append("0000");
			}
			data.append("0000");
			data.append("0000");
			String[] items = handler.getDropDownItems(field);
			int itemCount = items != null ? items.length : 0;
			// With no items the method returns before writing, so the field gets neither datafield
			// nor formfield.
			if (itemCount == 0) {
				return;
			}
			data.append("0000");
			// The item count is written twice, followed by itemCount + 1 zero words and then each
			// item as a length-prefixed GBK string.
			hex = Integer.toHexString(itemCount);
			hex = this.formatTwoDigits(hex);
			data.append(hex);
			data.append("00");
			hex = Integer.toHexString(itemCount);
			hex = this.formatTwoDigits(hex);
			data.append(hex);
			data.append("00");
			data.append("0000");
			for (int i = 0; i < itemCount + 1; ++i) {
				data.append("0000");
			}
			int itemIndex = 0;
			while (itemIndex < itemCount) {
				byte[] itemBytes = items[itemIndex].getBytes("GBK");
				int itemLength = itemBytes.length;
				hex = Integer.toHexString(itemLength);
				hex = this.formatTwoDigits(hex);
				data.append(hex);
				for (int i = 0; i < itemLength; ++i) {
					hex = Integer.toHexString(itemBytes[i] & 255);
					hex = this.formatTwoDigits(hex);
					data.append(hex);
				}
				++itemIndex;
			}
			hex = data.toString();
			this.writer.openGroup();
			this.writer.writeControl("*");
			this.writer.writeControl("datafield");
			this.writer.writeRaw(" ");
			this.writer.writeRaw(hex);
			this.writer.closeGroup();
			this.writer.openGroup();
			this.writer.writeControl("*");
			this.writer.writeControl("formfield");
			this.writer.openGroup();
			this.writer.writeControl("fftype2");
			// \ffres is written only for filling values 1 to 24.
			if (fillingValue > 0 && fillingValue < 25) {
				this.writer.writeControl("ffres" + String.valueOf(fillingValue));
			}
			if (HtmlUtils.isNotEmpty(helpText)) {
				this.writer.writeControl("ffownstat");
			}
			if (!enabled) {
				this.writer.writeControl("ffprot");
			}
			this.writer.writeControl("fftypetxt0");
			if (calculateOnExit) {
				this.writer.writeControl("ffrecalc");
			}
			this.writer.writeControl("ffhaslistbox");
			if (HtmlUtils.isNotEmpty(formBookmark)) {
				this.writer.openGroup();
				this.writer.writeControl("*");
				this.writer.writeControl("ffname");
				this.writer.writeText(formBookmark);
				this.writer.closeGroup();
			}
			this.writer.writeControl("ffdefres0");
			if (HtmlUtils.isNotEmpty(helpText)) {
				this.writer.openGroup();
				this.writer.writeControl("*");
				this.writer.writeControl("ffstattext");
				this.writer.writeText(helpText);
				this.writer.closeGroup();
			}
			for (int i = 0; i < itemCount; ++i) {
				this.writer.openGroup();
				this.writer.writeControl("*");
				this.writer.writeControl("ffl");
				this.writer.writeText(items[i]);
				this.writer.closeGroup();
			}
			this.writer.closeGroup();
			this.writer.closeGroup();
		} catch (Exception ignored) {}
	}

	/**
	 * Closes the two groups a field keeps open. With flagX set, paragraph properties are rewritten
	 * from styleContext afterward.
	 */
	private void closeFieldGroup() {
		this.writer.closeGroup();
		this.writer.closeGroup();
		if (this.flagX) {
			this.writeParagraphProps(this.writer.styleContext, false, false);
		}
	}

}
