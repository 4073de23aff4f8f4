/*
 * Turns one paragraph's list of RunReader pieces into its final run sequence, reading each run's
 * text from the story stream and rebuilding fields along the way. parseRuns first calls
 * finalizeRuns to clip the runs to the context.fonts entries. It then walks the runs, comparing
 * the source position textPos with the next mark position in context.bookmarkStore; at a mark it
 * splits off one character and dispatches to pushField, handleFieldSeparator or handleFieldEnd.
 * Those keep a stack of FieldRecord entries in context.fieldItems beside a stack of Field objects
 * in context.fieldList, while appendRunToField collects or drops the runs inside each field and
 * per-id handlers rebuild text or read form, add-in and hyperlink data when a field closes.
 * streamPos and insertIndex must advance together whenever a run is inserted, and reset prepares
 * the parser for the next paragraph.
 */
package emo.fc.f.writer;

import com.android.java.awt.Color;

import app.editor.ShapeObject;
import app.convert.RandomAccessStream;
import app.solid.PinYinInfo;
import text.chars.CharCodes;
import app.ui.labels2.DocumentLabels;
import emo.commonkit.caption.HyperLink;
import emo.commonkit.font.FontUtil;
import emo.commonkit.number.NumberUtil2;
import emo.commonobj.IntList;
import emo.fc.table.BookmarkSupport;
import emo.frame.shape.FcShapeLayout;
import emo.fc.rtf.CharBuffer;
import emo.simpletext.func.field.Field;
import emo.simpletext.model.AttributeUtil;
import emo.simpletext.model.ESimpleAttributeSet;
import emo.wp.funcs.field.FieldHandler;
import emo.wp.funcs.formField.FormFieldHandler;

import java.io.File;
import java.util.ArrayList;
import java.util.Vector;

public class FieldParser {

	/**
	 * Slot in runs for the next inserted run, which is also the index of the run under
	 * examination; helpers insert before that run and bump this index, so afterwards it still
	 * points at the run parseRuns may drop or rewrite.
	 */
	private int insertIndex;

	/**
	 * Run being processed; helpers clone it so synthetic separator, end and placeholder runs share
	 * its formatting, and the split helpers and finalizeRuns point it at the run they are cutting.
	 */
	private RunReader currentRun;

	public int cursor;

	public int count;

	/**
	 * Source characters consumed so far; added to context.charOffset it gives the absolute
	 * position matched against bookmark, permission and block ranges. Each run adds its count and
	 * each field mark adds one, whether the mark is kept or dropped.
	 */
	public int offset;

	private RandomAccessStream stream;

	/**
	 * Story mode handed to readRun; mode 0 enables splitting at stored positions and block range
	 * recording, mode 3 lets raw code 33 be tested against context.commentLength, and
	 * recordRangeStarts stores it as a bookmark's level.
	 */
	protected int mode;

	/**
	 * Source character position of the current run, compared with the next mark position to decide
	 * whether the run lies before a mark, straddles it or sits on it.
	 */
	private int textPos;

	/**
	 * Output position, counting characters emitted from the bodyPosition given to parseRuns. Field
	 * start, separator and end positions, position-table entries and converted bookmark positions
	 * all come from it, so every run added to runs must also add its length here.
	 */
	private long streamPos;

	/**
	 * Record of the field being handled, normally the innermost open entry of context.fieldItems;
	 * handlers reload it from that stack instead of relying on the last value.
	 */
	private FieldRecord fieldState;

	/**
	 * Field last created or peeked from context.fieldList; the form and add-in readers write their
	 * settings to it.
	 */
	private Field currentField;

	/**
	 * Set once finalizeRuns has clipped the runs so the work is not repeated; reset and setDone
	 * clear it.
	 */
	private boolean done;

	public LayoutLimits hold;

	/**
	 * With tracking set and dirty clear, parseRuns also raises sink.pendingBreak when it has to
	 * append a missing trailing line break.
	 */
	public boolean tracking;

	public boolean dirty;

	/** The line closes a group: the table builder keeps it, and what follows it, when it flushes pending lines. */
	public boolean boundary;

	/**
	 * Receives pendingBreak when a trailing line break is appended; a null sink is skipped.
	 */
	public ParseState sink;

	/**
	 * Paragraph attributes passed as the fallback set whenever styleManager reads a run's font
	 * size, font names, zoom, tab stops or special type; reset empties it.
	 */
	public ESimpleAttributeSet attrs = new ESimpleAttributeSet(CharCodes.emptyShorts);

	/**
	 * Runs of the current paragraph in output order; parseRuns splits, inserts, rewrites and
	 * removes entries in place, and reset hands them back to the context pool.
	 */
	public Vector<RunReader> runs = new Vector<RunReader>(7);

	/**
	 * Shared state holding the field stacks, hyperlink stacks, mark tables and counters; reset
	 * does not clear it, so a field opened during one parseRuns call can be closed during a later
	 * one.
	 */
	BookmarkSync context;

	public FieldParser(BookmarkSync context) {
		this.context = context;
	}

	/**
	 * At a separator mark of a field with id 86, appends a leader switch to the field code, taken
	 * from the paragraph tab stop with the greatest position. Runs before handleFieldSeparator, so
	 * the switch run lands just ahead of the separator run.
	 */
	private void applyTabLeader() {
		try {
			if (context.fieldDepth > 0) {
				fieldState = context.fieldItems.elementAt(context.fieldDepth - 1);
				if (fieldState.fieldId == 86) {
					int position = 1;
					String temp = "\\l \"";
					short[] tabs = context.styleManager.getTabset(attrs);
					if (tabs != null) {
						int tabCount = AttributeUtil.getTabCount(tabs);
						// The strict comparison keeps the first of equal stops; with no tabset the
						// leader stays 1, so a switch is still written.
						float f = -1;
						for (int i = 0; i < tabCount; i++) {
							float w = AttributeUtil.getTabPosition(tabs, i);
							if (w > f) {
								position = AttributeUtil.getTabLeader(tabs, i);
								f = w;
							}
						}
					}
					if (position == 0) {
						return;
					}
					// Example: an instruction without a trailing space and leader 2 gets the text
					// ` \l "2"`, inserted before the separator run and marked as hidden field
					// code.
					RunReader newRun = addTextRun((fieldState.instruction.endsWith(" ") ? temp : " " + temp) + position + '\"');
					markFieldRun(newRun, 0);
				}
			}
		}
		catch (Exception e) {
			FcShapeLayout.logException(e);
		}
	}

	/**
	 * Closes the innermost open field at an end mark and returns true only when the end mark is
	 * kept, which is the case for typed terminal fields; on false parseRuns drops the mark. Any
	 * result, form data or link bookkeeping the field still needs is emitted before the end mark,
	 * since every insert lands at insertIndex ahead of it.
	 */
	private boolean handleFieldEnd() {
		if (context.fieldDepth > 0) {
			// Decrementing first matters: popField removes the entry at the new depth, which is
			// the former top of the stack.
			fieldState = context.fieldItems.elementAt(--context.fieldDepth);
			// bit 4 of the field flags marks a locked field
			fieldState.locked = (context.fieldFlags.elementAt(context.cellCount).byteValue() >> 4 & 1) == 1;
			if (fieldState.typed) {
				if (isFieldTerminal(fieldState)) {
					// A field still in its code part has no separator yet. Ids 132 and 133 read
					// their form data, which also appends the separator and hidden result; other
					// fields that take a result get that separator and placeholder directly.
					if (fieldState.partKind == 19 && !BookmarkSupport.isResultlessField(fieldState.fieldId)) {
						if (fieldState.fieldId == 132) {
							readFormCheckBox();
						}
						else if (fieldState.fieldId == 133) {
							readFormDropDown();
						}
						else {
							appendFieldResult(null, false, 10);
						}
					}

					else if ((fieldState.fieldId == 55 || fieldState.fieldId == 98)
							&& fieldState.partKind == 20 && streamPos == fieldState.separatorPos + 1) {
						RunReader rr = currentRun.clone();
						markFieldRun(rr, 1);
						rr.chars = FieldChars.resultPlaceholder;
						rr.baseOffset = 1;
						rr.count = 1;
						runs.add(insertIndex++, rr);
						streamPos++;
						applyAutoshape(rr);
					}
					// endPos is the end mark's own output position; updateFieldBoundary stores one
					// past it.
					fieldState.endPos = streamPos;
					updateFieldBoundary(2);
					if (fieldState.fieldId == 86) {
						if (--context.linkFieldDepth <= 0) {
							context.inLinkField = false;
						}
					}
					else if (fieldState.fieldId == 131) {
						readFormText();
					}
					else if (fieldState.fieldId == 134) {
						readAddinData();
					}
					// The Field is popped before its record; popField then points fieldState at
					// the next outer record, or null.
					popFieldStack();
					popField();
					return true;
				}
				// Non-terminal fields kept no marks and only collected their code text, which is
				// reinterpreted here; their end mark is then dropped.
				int fId = fieldState.fieldId;
				if (fId == 62) {
					handleFieldCode();
				}
				else if (fId == 69) {
					handleOleLink();
				}
				else if (fId == 107) {
					handleMacroButton();
				}
				else if (!context.inLinkField && fId == 66) {
					// Closes the hyperlink opened at this field's separator and restores any outer
					// one as active.
					popHyperlink();
				}
			}
			else if (fieldState.rawCode == 57) {
				handleSymbolField();
			}
			popField();
		}
		return false;
	}

	/**
	 * Attaches currentField, just pushed, under the Field one level below it in context.fieldList,
	 * so nested fields form a tree of parents, first children and sibling chains.
	 */
	private void linkChildField() {
		if (context.fieldList.size() > 1) {
			Field nd = context.fieldList.elementAt(context.fieldList.size() - 2);
			FieldRecord psh = context.fieldMap.get(nd);
			// Nesting happens only when the candidate parent started earlier and has recorded no
			// end yet (endPos -1); otherwise the new field stays unlinked.
			if (nd != null && psh != null && fieldState.startPos > psh.startPos && psh.endPos == -1) {
				if (nd.getChild(context.document) != null) {
					Field lc = nd.getChild(context.document);
					// Walking to the last existing child keeps siblings in document order.
					while (lc.getNextField(context.document) != null) {
						lc = lc.getNextField(context.document);
					}
					lc.setNextField(currentField);
					currentField.setPreField(lc);
				}
				else {
					nd.setChild(currentField);
					currentField.setParent(nd);
				}
			}
		}
	}

	/**
	 * Moves the innermost field into its result part at a separator mark. Returns true, keeping
	 * the mark and recording the middle position, only for typed terminal fields; for id 66
	 * outside a link field the hyperlink is built from the collected code instead and the mark is
	 * dropped.
	 */
	private boolean handleFieldSeparator() {
		if (context.fieldDepth > 0) {
			fieldState = context.fieldItems.elementAt(context.fieldDepth - 1);
			fieldState.partKind = 20;
			fieldState.separatorPos = streamPos;
			// The separator run's shapeIndex is later copied onto result runs as resultIndex by
			// applyFieldSwitch.
			fieldState.shapeIndex = currentRun.shapeIndex;
			if (fieldState.typed && isFieldTerminal(fieldState)) {
				updateFieldBoundary(1);
				return true;
			}
			if (!context.inLinkField && fieldState.fieldId == 66) {
				handleHyperlinkField();
			}
		}
		return false;
	}

	/**
	 * Reads the add-in value stored at the field's data position and hands it to the FieldHandler.
	 * The record starts with an int total length and an int offset of the value from dataPos; the
	 * value is the UTF-16LE bytes from there to the record's end. Any exception stops the read
	 * silently.
	 */
	private void readAddinData() {
		try {
			currentField = peekField();
			FieldHandler rsh = (FieldHandler) context.document.getHandler(4);
			int dataPos = fieldState.dataPos;
			if (dataPos >= 0 && currentField != null && rsh != null) {
				int fileLen = stream.getLength();
				// At least the four-byte length must lie inside the stream.
				if ((dataPos + 4) >= fileLen) {
					return;
				}
				stream.seek(dataPos);
				int dataLen = stream.readInt();
				int fullLen = dataPos + dataLen;
				if (fullLen > fileLen) {
					return;
				}
				int u1ArrayLen = stream.readInt();
				// The value offset must fall strictly inside the record, so the value has at least
				// one byte.
				if (u1ArrayLen <= 0 || u1ArrayLen >= dataLen) {
					return;
				}
				stream.seek(dataPos + u1ArrayLen);
				// Example: dataPos 1000, dataLen 60 and offset 20 read 40 bytes starting at 1020,
				// giving 20 characters.
				int valueLen = dataLen - u1ArrayLen;
				byte[] bs = new byte[valueLen];
				stream.readBytes(bs, 0, valueLen);
				String strValue = new String(bs, "utf-16le");
				rsh.setAddinData(currentField, strValue);
				// The collected result runs are discarded; the value now lives on the Field.
				fieldState.resultRuns.clear();
			}
		}
		catch (Exception e) {
		}
	}

	/**
	 * Reads check-box settings from the field's data record into the FormFieldHandler, then
	 * appends the separator and hidden result the field still lacks. Strings in the record are a
	 * 16-bit character count followed by that many UTF-16LE units; a count of zero or less reads
	 * nothing. Any exception ends the read with whatever setters already ran.
	 */
	private void readFormCheckBox() {
		try {
			currentField = peekField();
			FormFieldHandler ffh = (FormFieldHandler) context.document.getHandler(25);
			int dataPos = fieldState.dataPos;
			if (dataPos >= 0 && currentField != null && ffh != null) {
				int fileLen = stream.getLength();
				if ((dataPos + 4) >= fileLen) {
					return;
				}
				stream.seek(dataPos);
				int dataLen = stream.readInt();
				int fullLen = dataPos + dataLen;
				if (fullLen > fileLen) {
					return;
				}
				// getPosition is evaluated before readInt, so the offset counts from the int
				// itself: dataPos 1000 and a value of 64 give mark 1068.
				int mark = stream.getPosition() + stream.readInt();
				if (mark >= fileLen) {
					return;
				}
				stream.seek(mark);
				int flags = stream.readUShort();
				// Bit 10 clear means automatic sizing, a low byte of 5 means checked, bit 9 set
				// disables the field and bit 14 sets calculate-on-exit.
				boolean auto = ((flags >>> 10) & 1) == 0 ? true : false;
				ffh.setAuto(currentField, auto);
				boolean checked = (flags & 0xFF) == 5 ? true : false;
				boolean enabled = ((flags >>> 9) & 1) != 1;
				ffh.setEnabled(currentField, enabled);
				boolean calculateOnExit = ((flags >>> 14) & 1) == 1;
				ffh.setCalculateOnExit(currentField, calculateOnExit);

				stream.seekRelative(2);
				// This 16-bit value is stored doubled: 20 gives an exactlyValue of 10.
				int a = stream.readUShort();
				int exactlyValue = (a / 2);
				ffh.setExactlyValue(currentField, exactlyValue);

				short bmLen = stream.readShort();
				if (bmLen > 0) {
					int len = bmLen * 2;
					byte[] bs = new byte[len];
					stream.readBytes(bs, 0, len);
					String bm = new String(bs, "utf-16le");
					ffh.setFormBookmark(currentField, bm);
				}

				stream.seekRelative(2);
				// A stored value of 1 also marks the box checked, on top of the low-byte test.
				checked = stream.readShort() == 1 ? true : checked;
				ffh.setChecked(currentField, checked);
				// The next two strings are skipped without reading.
				short strLen = stream.readShort();
				if (strLen > 0) {
					stream.seekRelative((strLen * 2));
				}

				stream.seekRelative(2);
				strLen = stream.readShort();
				if (strLen > 0) {
					stream.seekRelative((strLen * 2));
				}

				stream.seekRelative(2);
				strLen = stream.readShort();
				if (strLen > 0) {
					int len = strLen * 2;
					byte[] bs = new byte[len];
					stream.readBytes(bs, 0, len);
					String help = new String(bs, "utf-16le");
					ffh.setHelpText(currentField, help);
				}
				// The separator and hidden placeholder are needed because these fields end while
				// still in their code part.
				appendFieldResult("", false, 10);
				fieldState.resultRuns.clear();
			}
		}
		catch (Exception e) {
		}
	}

	/**
	 * Reads a drop-down's flags, bookmark, help text, item list and selected index into the
	 * FormFieldHandler, then appends the separator and hidden result. After the flags the record
	 * holds a skipped string, the bookmark, two skipped strings, the help text, two more skipped
	 * strings and then the item count, with bare two- and four-byte gaps between them.
	 */
	private void readFormDropDown() {
		try {
			currentField = peekField();
			FormFieldHandler ffh = (FormFieldHandler) context.document.getHandler(25);
			int dataPos = fieldState.dataPos;
			if (dataPos >= 0 && currentField != null && ffh != null) {
				int fileLen = stream.getLength();
				if ((dataPos + 4) >= fileLen) {
					return;
				}
				stream.seek(dataPos);
				int dataLen = stream.readInt();
				int fullLen = dataPos + dataLen;
				if (fullLen > fileLen) {
					return;
				}
				int mark = stream.getPosition() + stream.readInt();
				if (mark >= fileLen) {
					return;
				}
				stream.seek(mark);
				int flags = stream.readUShort();
				boolean enabled = ((flags >>> 9) & 1) != 1;
				ffh.setEnabled(currentField, enabled);
				boolean calculateOnExit = ((flags >>> 14) & 1) == 1;
				ffh.setCalculateOnExit(currentField, calculateOnExit);

				short strLen = stream.readShort();
				if (strLen > 0) {
					stream.seekRelative((strLen * 2));
				}
				stream.seekRelative(2);
				strLen = stream.readShort();
				if (strLen > 0) {
					int len = strLen * 2;
					byte[] bs = new byte[len];
					stream.readBytes(bs, 0, len);
					String bm = new String(bs, "utf-16le");
					ffh.setFormBookmark(currentField, bm);
				}

				stream.seekRelative(2);
				stream.seekRelative(2);
				strLen = stream.readShort();
				if (strLen > 0) {
					stream.seekRelative((strLen * 2));
				}

				stream.seekRelative(2);
				strLen = stream.readShort();
				if (strLen > 0) {
					stream.seekRelative((strLen * 2));
				}
				stream.seekRelative(2);
				strLen = stream.readShort();
				if (strLen > 0) {
					int len = strLen * 2;
					byte[] bs = new byte[len];
					stream.readBytes(bs, 0, len);
					String help = new String(bs, "utf-16le");
					ffh.setHelpText(currentField, help);
				}

				stream.seekRelative(2);
				strLen = stream.readShort();
				if (strLen > 0) {
					stream.seekRelative((strLen * 2));
				}
				stream.seekRelative(2);
				strLen = stream.readShort();
				if (strLen > 0) {
					stream.seekRelative((strLen * 2));
				}

				stream.seekRelative(2);
				stream.seekRelative(2);
				int listSize = stream.readInt();
				// A negative count ends the read with no items set.
				if (listSize < 0) {
					return;
				}
				mark = stream.getPosition();
				// every list item takes at least its two-byte length prefix
				if (listSize > 0 && listSize > (fileLen - mark) / 2) {
					return;
				}
				String[] items = new String[listSize];
				for (int i = 0; i < listSize; i++) {
					// If the stream ends before all items are read the loop stops, leaving the
					// remaining entries null.
					if ((mark + 2) >= fileLen) {
						break;
					}
					stream.seek(mark);
					strLen = stream.readShort();
					int byteLen = strLen * 2;
					mark = mark + 2 + byteLen;
					// An item running past the stream end abandons the whole read, so neither
					// items nor selection are set.
					if (mark > fileLen) {
						return;
					}
					if (strLen > 0) {
						byte[] bs = new byte[byteLen];
						stream.readBytes(bs, 0, byteLen);
						items[i] = new String(bs, "utf-16le");
					}
					else {
						items[i] = " ";
					}
				}
				// The selected index comes from the flags' low byte when it is 2 more than a
				// multiple of 4: 10 gives (10 - 2) / 4 = 2, 138 gives (138 - 130) / 4 = 2, and 7
				// gives 0.
				int lByte = flags;
				lByte &= 0xFF;
				int offset = 0;
				if ((lByte - 2) % 4 != 0) {
					offset = 0;
				}
				else if (lByte > 130) {
					offset = ((lByte - 130) / 4);
				}
				else {
					offset = (lByte - 2) / 4;
				}

				// An index outside the list falls back to the first item.
				offset = offset < 0 || offset >= listSize ? 0 : offset;
				ffh.setDropDownItems(currentField, items);
				ffh.setDropDownFormFillingVal(currentField, offset);

				appendFieldResult("", false, 10);
				fieldState.resultRuns.clear();
			}
		}
		catch (Exception e) {
		}
	}

	/**
	 * Reads a text form field's type, maximum length, bookmark, default text, format and help text
	 * into the FormFieldHandler. It is called after handleFieldEnd has recorded the end, so unlike
	 * the check-box and drop-down readers it appends no result.
	 */
	private void readFormText() {
		try {
			currentField = peekField();
			FormFieldHandler ffh = (FormFieldHandler) context.document.getHandler(25);
			int dataPos = fieldState.dataPos;
			if (dataPos >= 0 && currentField != null && ffh != null) {
				int fileLen = stream.getLength();
				if ((dataPos + 4) >= fileLen) {
					return;
				}
				stream.seek(dataPos);
				int dataLen = stream.readInt();
				int fullLen = dataPos + dataLen;
				if (fullLen > fileLen) {
					return;
				}
				int mark = stream.getPosition() + stream.readInt();
				if (mark >= fileLen) {
					return;
				}
				stream.seek(mark);
				int flags = stream.readUShort();
				boolean enabled = ((flags >>> 9) & 1) != 1;
				ffh.setEnabled(currentField, enabled);
				boolean calculateOnExit = ((flags >>> 14) & 1) == 1;
				ffh.setCalculateOnExit(currentField, calculateOnExit);
				int formType = 1;
				// The masks overlap, so the widest is tested first: 0x2A00 gives 5, 0x2200 alone
				// fails that test and gives 4, 0x1A00 gives 3, 0x1000 gives 2, 0x0800 gives 1 and
				// anything else 0.
				if ((flags & 0x2A00) == 0x2A00) {
					formType = 5;
				}
				else if ((flags & 0x2200) == 0x2200) {
					formType = 4;
				}
				else if ((flags & 0x1A00) == 0x1A00) {
					formType = 3;
				}
				else if ((flags & 0x1000) == 0x1000) {
					formType = 2;
				}
				else if ((flags & 0x0800) == 0x0800) {
					formType = 1;
				}
				else {
					formType = 0;
				}
				ffh.setFormType(currentField, formType);
				int maxLength = stream.readShort();
				// A stored maximum of 0 means no limit.
				maxLength = maxLength == 0 ? Integer.MAX_VALUE : maxLength;
				ffh.setMaxLen(currentField, maxLength);
				stream.seekRelative(2);
				short strLen = stream.readShort();
				if (strLen > 0) {
					int len = strLen * 2;
					byte[] bs = new byte[len];
					stream.readBytes(bs, 0, len);
					String bm = new String(bs, "utf-16le");
					ffh.setFormBookmark(currentField, bm);
				}

				stream.seekRelative(2);
				strLen = stream.readShort();
				if (strLen > 0) {
					int len = strLen * 2;
					byte[] bs = new byte[len];
					stream.readBytes(bs, 0, len);
					String dvText = new String(bs, "utf-16le");
					ffh.setDefaultText(currentField, dvText);
				}

				stream.seekRelative(2);
				strLen = stream.readShort();
				if (strLen > 0) {
					int len = strLen * 2;
					byte[] bs = new byte[len];
					stream.readBytes(bs, 0, len);
					String sffText = new String(bs, "utf-16le");
					// The format text is interpreted according to formType; when it is absent the
					// format is set to -1.
					int stf = BookmarkSupport.parseTextFormFormat(formType, sffText);
					ffh.setTextFormFormat(currentField, stf);
				}
				else {
					ffh.setTextFormFormat(currentField, -1);
				}

				stream.seekRelative(2);
				strLen = stream.readShort();
				if (strLen > 0) {
					stream.seekRelative((strLen * 2));
				}

				stream.seekRelative(2);
				strLen = stream.readShort();
				if (strLen > 0) {
					int len = strLen * 2;
					byte[] bs = new byte[len];
					stream.readBytes(bs, 0, len);
					String help = new String(bs, "utf-16le");
					ffh.setHelpText(currentField, help);
				}
				fieldState.resultRuns.clear();
			}
		}
		catch (Exception e) {
		}
	}

	/**
	 * Replaces an untyped field with raw code 57 by one character built from its SYMBOL
	 * instruction. The field's marks and code runs were already dropped, so this run is all that
	 * remains of it.
	 */
	private void handleSymbolField() {
		try {
			if (fieldState.fieldRuns.size() < 1) {
				return;
			}
			String instruct = fieldState.instruction;
			int pos = instruct.toUpperCase().indexOf("SYMBOL ");
			if (pos < 0) {
				return;
			}
			String content = instruct.substring(pos + 7);

			String value = "";
			String fontName = "";
			String fontSize = "";
			// Example: `SYMBOL 183 \f "Symbol" \s 10` gives value 183, font name Symbol with its
			// quotes removed and size 10. Switches are read only when a backslash follows the
			// value; otherwise the whole rest is the value.
			int si = content.indexOf("\\");
			if (si > 0) {
				value = content.substring(0, si).trim();
				content = content.substring(si);
				int fi = content.indexOf("\\f");
				if (fi >= 0) {
					String font = content.substring(fi + 2).trim();
					int ei = font.indexOf("\\");
					if (ei > 0) {
						font = font.substring(0, ei).trim();
					}
					if (font.startsWith("\"")) {
						font = font.substring(1).trim();
					}
					if (font.endsWith("\"")) {
						font = font.substring(0, font.length() - 1).trim();
					}
					fontName = font;
				}
				si = content.indexOf("\\s");
				if (si >= 0) {
					String size = content.substring(si + 2).trim();
					int ei = size.indexOf("\\");
					fontSize = ei > 0 ? size.substring(0, ei).trim() : size;
				}
			}
			else {
				value = content.trim();
			}
			if (value.length() <= 0) {
				return;
			}
			int cv = NumberUtil2.parseInt(value, 0);
			// A code that parses to 0 or less adds nothing.
			if (cv <= 0) {
				return;
			}
			// symbol fonts map single-byte codes into the private use area
			if (cv >= 32 && cv <= 255 && fontName.length() > 0 && FontUtil.isSymbolFont(fontName)) {
				// Example: code 183 with a symbol font becomes 0xF0B7.
				cv += 0xF000;
			}
			// The run is cloned from the first collected code run, so apart from the font name and
			// size set next it keeps that formatting.
			RunReader run = addTextRun(String.valueOf((char) cv));
			if (fontName.length() > 0) {
				context.styleManager.setReplaceFontName(run.attributes, fontName);
			}
			if (fontSize.length() > 0) {
				float fSize = NumberUtil2.parseFloat(fontSize);
				context.styleManager.setFontSize(run.attributes, fSize);
			}
		}
		catch (Exception e) {
			FcShapeLayout.logException(e);
		}
	}

	/**
	 * Builds the active HyperLink from a HYPERLINK instruction at the field's separator, registers
	 * it in auxRange column 30 and pushes it on the hyperlink stacks that popHyperlink unwinds at
	 * the field's end. While it is active, applyAutoshape tags the result runs with its column.
	 * Any exception leaves no active hyperlink.
	 */
	private void handleHyperlinkField() {
		try {
			String shortContent = fieldState.instruction.trim();
			int pos = shortContent.toUpperCase().indexOf("HYPERLINK ");
			if (pos < 0) {
				return;
			}
			String content = shortContent.substring(10).trim();
			// `\* MERGEFORMAT` is 14 characters; it is stripped only when more than 16 characters
			// are present, otherwise the field gets no hyperlink.
			if (content.toUpperCase().endsWith("\\* MERGEFORMAT")) {
				if (content.length() > 16) {
					content = content.substring(0, content.length() - 14).trim();
				}
				else {
					return;
				}
			}
			boolean b1 = false;

			String title = "";
			int len = content.length();
			if (len < 3) {
				return;
			}
			// A `\o` switch preceded by a space holds the tooltip; everything after it becomes the
			// title.
			int endPos = content.indexOf("\\o");
			if (endPos > 0 && content.charAt(endPos - 1) == ' ') {
				title = content.substring(endPos + 2, content.length()).trim();
				content = content.substring(0, endPos).trim();
			}

			// Any `\t` switch and everything after it are dropped.
			endPos = content.indexOf("\\t");
			if (endPos >= 0) {
				content = content.substring(0, endPos).trim();
			}
			// A leading `\l` makes this a link to a location in the document; a later ` \l` counts
			// only when the text contains no colon.
			if (content.startsWith("\\l")) {
				b1 = true;
				content = content.substring(2).trim();
			}
			else {
				endPos = content.indexOf(" \\l");
				if (endPos > 0 && content.indexOf(":") < 0) {
					b1 = true;
					content = content.substring(endPos + 3).trim();
				}
			}
			if (content.startsWith("\"")) {
				content = content.substring(1).trim();
			}
			if (content.endsWith("\"")) {
				content = content.substring(0, content.length() - 1).trim();
			}
			// mail addresses keep address type 3
			int address = 3;
			if (b1) {
				address = 1;
				endPos = content.indexOf("\"");
				if (endPos > 0) {
					content = content.substring(0, endPos).trim();
				}
				// Location names are cut at the first space, except names beginning with an
				// underscore.
				endPos = content.indexOf(" ");
				if (endPos > 0 && !content.startsWith("_")) {
					content = content.substring(0, endPos).trim();
				}
				if (content.toUpperCase().startsWith("OLE_LINK")) {
					// Names beginning with OLE_LINK are also collected in
					// context.oleLinkBookmarks.
					if (context.oleLinkBookmarks == null) {
						context.oleLinkBookmarks = new Vector<String>();
					}
					context.oleLinkBookmarks.addElement(content);
				}
			}
			else if (content.indexOf("mailto:") < 0) {
				String hpl = null;
				boolean b2 = false;
				int pp = fieldState.dataPos;
				// An address read from the field's binary data, when present and non-empty,
				// replaces the parsed text.
				if (pp != -1 && (hpl = readHyperlinkAt(pp)) != null && hpl.length() > 0) {
					content = hpl;
					b2 = true;
				}
				if (!b2) {
					if (content.endsWith("\"")) {
						content = content.substring(0, content.length() - 1).trim();
					}
					char[] chars = content.toCharArray();
					len = chars.length;
					StringBuffer sb = new StringBuffer();
					// A `" \l "` sequence inside the address becomes '#': `a.htm" \l "sec` turns
					// into `a.htm#sec`.
					for (int i = 0; i < len; i++) {
						if (i + 5 < len) {
							if (chars[i] == '\"' && chars[i + 1] == ' ' && chars[i + 2] == '\\' && chars[i + 3] == 'l' && chars[i + 4] == ' '
									&& chars[i + 5] == '\"') {
								sb.append('#');
								i = i + 5;
								continue;
							}
							sb.append(chars[i]);
						}
						else {
							sb.append(chars[i]);
						}
					}
					content = sb.toString();
					String tmp = content.toLowerCase();
					if (tmp.startsWith("file:///")) {
						content = content.substring(8);
						content = content.replaceAll("%20", " ");
					}
					else if (tmp.startsWith("file:/") || tmp.startsWith("file:\\")) {
						content = content.substring(6);
					}
					if (tmp.indexOf('\\') >= 0 && !tmp.startsWith("http://")) {
						StringBuffer na = new StringBuffer();
						char[] cs = content.toCharArray();
						len = cs.length;
						for (int i = 0; i < len - 1; i++) {
							na.append(cs[i]);
							if (cs[i] == '\\' && cs[i + 1] == '\\') {
								i++;
								continue;
							}
							if (i == (len - 2)) {
								na.append(cs[len - 1]);
							}
						}
						content = na.toString();
					}
				}
				// External addresses use type 0.
				address = 0;
			}
			// The title loses a leading quote, backslash escapes before a quote, backslash or
			// apostrophe, and a trailing quote: `"Tip"` becomes `Tip`.
			if (title.length() > 0) {
				if (title.startsWith("\"")) {
					title = title.substring(1);
				}
				len = title.length();
				if (len >= 3) {
					StringBuffer sb = new StringBuffer();
					char[] chars = title.toCharArray();
					len = chars.length;
					for (int i = 0; i < len - 1; i++) {
						if (chars[i] == '\\') {
							if (chars[i + 1] == '"' || chars[i + 1] == '\\' || chars[i + 1] == '\'') {
								i++;
							}
						}
						sb.append(chars[i]);
						if (i == (len - 2) && chars[len - 1] != '\"') {
							sb.append(chars[len - 1]);
						}
					}
					title = sb.toString();
				}
				else if (title.endsWith("\"")) {
					title = title.substring(0, len - 1);
				}
			}
			context.hyperLink = new HyperLink();
			context.hyperLink.setSheet(context.cellHost);
			if (b1) {
				// `_Top` gets target and type 0 and a fixed display label; other names starting
				// with an underscore get 1, with a `_HLK` prefix normalised to `_Hlk` and the
				// underscore dropped from the display; everything else gets 2.
				if (content.equalsIgnoreCase("_Top")) {
					context.hyperLink.setWPTarget(0);
					context.hyperLink.setWPType(0);
					context.hyperLink.setWPBookmarkName(content);
					content = DocumentLabels.topDocument;
				}
				else if (content.startsWith("_")) {
					if (content.toUpperCase().startsWith("_HLK")) {
						content = "_Hlk" + content.substring(4);
					}
					context.hyperLink.setWPTarget(1);
					context.hyperLink.setWPType(1);
					context.hyperLink.setWPBookmarkName(content);
					content = content.substring(1);
				}
				else {
					context.hyperLink.setWPTarget(2);
					context.hyperLink.setWPType(2);
					context.hyperLink.setWPBookmarkName(content);
				}
				context.hyperLink.setHyperlinkType(1);
				// The source name is the file name up to its first dot; context.fileName is then
				// emptied, so later local links skip this step.
				if (context.fileName.length() > 0) {
					int p = context.fileName.indexOf(".");
					if (p > 0) {
						context.fileName = context.fileName.substring(0, p);
					}
					context.hyperLink.setSourceBookName(context.fileName);
					context.fileName = "";
				}
			}
			context.hyperLink.setWPSheetID(context.cellHost.getID());
			context.hyperLink.setHyperlink(address, content);
			if (title.length() > 0) {
				context.hyperLink.setTipText(title);
			}
			if (!b1) {
				context.hyperLink.setIsEditable(true);
			}
			context.hyperLink.setIsTextFieldEditable(true);
			// The hyperlink takes the next free index of auxRange column 30 and cellCounter ends
			// one past it, which is why applyAutoshape tags runs with cellCounter - 1.
			context.cellCounter = context.auxRange.getColumnCount(30);
			context.auxRange.setCellObjectForFC(30, context.cellCounter++, context.hyperLink);
			// The two stacks are recreated together if either is missing, so their indexes stay
			// matched.
			if ((context.hyperLinks == null) || (context.hyperlinkColumns == null)) {
				context.hyperLinks = new Vector<HyperLink>();
				context.hyperlinkColumns = new IntList();
			}
			context.hyperLinks.add(context.hyperLink);
			context.hyperlinkColumns.add(context.cellCounter);
		}
		catch (Exception e) {
			FcShapeLayout.logException(e);
			context.hyperLink = null;
		}
	}

	/**
	 * Returns the address of the hyperlink record stored at index, or null when the record is
	 * short, lies outside the stream or cannot be read. Example: index 500 with a stored length of
	 * 200 starts reading at 569 with 131 bytes left for readHyperlink.
	 */
	private String readHyperlinkAt(int index) {
		try {
			int fileLen = stream.getLength();
			if (index >= fileLen) {
				return null;
			}
			stream.seek(index);
			int dataLen = stream.readInt();
			if (dataLen > fileLen) {
				return null;
			}
			dataLen = dataLen - 4 - 65;
			if (dataLen > 0) {
				index = index + 4 + 65;
				if (index <= fileLen) {
					stream.seek(index);
					HyperLink hl = readHyperlink(0, dataLen, stream);
					if (hl != null) {
						return hl.getHyperlinkAddress();
					}
				}
			}
		}
		catch (Exception e) {
		}
		return null;
	}

	/**
	 * Rebuilds a field with id 107 as a new field with id 126 whose code is `CUSTOM "text" \*
	 * MERGEFORMAT` and whose visible result is the text that followed the macro name. The original
	 * field kept no marks, so this emits its own begin, code, separator, result and end runs
	 * through appendText, recording each boundary.
	 */
	private void handleMacroButton() {
		try {
			int len = fieldState.fieldRuns.size();
			if (len > 0) {
				Vector<RunReader> runsList = new Vector<RunReader>();
				String l = "";
				for (int i = 0; i < len; i++) {
					RunReader iRun = fieldState.fieldRuns.elementAt(i);
					l += new String(iRun.chars);
				}
				// Example: for `MACROBUTTON Go Click here`, s becomes 12 after the spaces, the
				// name is `Go`, and endPos is 15, the index of `C` in the joined text.
				int pos = l.toUpperCase().indexOf("MACROBUTTON");
				if (pos >= 0) {
					int s = pos + 11;
					l = l.substring(s);
					int k = 0;
					if (l.length() > 0) {
						for (; k < l.length();) {
							if (l.charAt(k) == ' ') {
								k++;
								continue;
							}
							break;
						}
					}
					s += k;
					String m = l.trim();
					int endPos = m.indexOf(" ");
					if (endPos < 0) {
						endPos = s + m.length();
					}
					else {
						endPos += 1;
						endPos = endPos + s;
						m = m.substring(endPos - s);
						if (m.startsWith("\\* MERGEFORMAT")) {
							endPos += 14;
						}
					}
					int start = 0;
					int shApos = 0;
					// keep the display text that follows the macro name
					for (int i = 0; i < len; i++) {
						RunReader iRun = fieldState.fieldRuns.elementAt(i);
						String iText = new String(iRun.chars);
						// start is this run's end offset in the joined text; the first run ending
						// past endPos keeps only its last start - endPos characters minus leading
						// spaces, and later runs are kept whole.
						start += iRun.baseOffset;
						if (start > endPos) {
							if (shApos != 0) {
								shApos++;
								runsList.add(iRun);
								continue;
							}
							int cutLen = (start - endPos);
							m = iText.substring(iRun.baseOffset - cutLen);
							k = 0;
							while (m.charAt(k) == ' ' && ++k < cutLen) {
							}
							m = m.substring(k);
							if (m.length() > 0 && !m.trim().equalsIgnoreCase("\\* MERGEFORMAT")) {
								iRun.chars = m.toCharArray();
								iRun.count = iRun.baseOffset = m.length();
								runsList.add(iRun);
							}
							shApos++;
						}
					}
					String sql = new StringBuffer().toString();
					Vector<RunReader> dataTable = new Vector<RunReader>();
					int sIndex = runsList.size();
					for (int i = 0; i < sIndex; i++) {
						RunReader iRun = runsList.elementAt(i);
						String iText = new String(iRun.chars);
						// A display text that still begins with the MERGEFORMAT switch loses it; a
						// run left empty is skipped.
						if (i == 0 && iText.toUpperCase().startsWith("\\* MERGEFORMAT")) {
							iText = iText.substring(14);
							iRun.chars = iText.trim().toCharArray();
							iRun.baseOffset = iRun.chars.length;
							if (iRun.baseOffset <= 0) {
								continue;
							}
							iRun.count = iRun.baseOffset;
						}
						dataTable.add(iRun);
						sql += new String(iRun.chars);
					}
					// With no display text nothing is emitted, so the field disappears from the
					// output.
					if (dataTable.size() == 0) {
						return;
					}
					fieldState.startPos = streamPos;
					fieldState.partKind = 19;
					fieldState.fieldId = 126;
					updateFieldBoundary(0);
					appendText(currentRun.clone(), 0, FieldChars.fieldBegin);
					String macro = "CUSTOM \"" + sql + "\"" + " \\* MERGEFORMAT";
					appendText(currentRun.clone(), 0, macro.toCharArray());

					fieldState.separatorPos = streamPos;
					fieldState.partKind = 20;
					updateFieldBoundary(1);
					appendText(currentRun.clone(), 0, FieldChars.fieldSeparator);

					// The result uses the first kept run's formatting and, with mark 1, stays
					// visible unless inside a form field's code.
					appendText(dataTable.elementAt(0), 1, sql.toCharArray());

					fieldState.endPos = streamPos;
					fieldState.partKind = 21;
					updateFieldBoundary(2);
					appendText(currentRun.clone(), 0, FieldChars.fieldEnd);

					// Only the new Field is popped here; handleFieldEnd's popField then removes
					// the record.
					popFieldStack();
				}
			}
		}
		catch (Exception e) {
			FcShapeLayout.logException(e);
		}
	}

	/**
	 * Adds one argument of a formula field as a run, trimmed to the text after its first "(" and
	 * before its last ")". startPos moves with the cut so it stays an index into the instruction:
	 * `(ab)` at 10 becomes `ab` at 11.
	 */
	private void addFieldRun(String chars, int startPos) {
		try {
			int pInd = 0;
			pInd = chars.indexOf("(");
			if (pInd >= 0) {
				chars = chars.substring(pInd + 1);
				startPos = startPos + pInd + 1;
			}
			pInd = chars.lastIndexOf(")");
			if (pInd > 0) {
				chars = chars.substring(0, pInd);
			}
			if (chars.length() < 1) {
				return;
			}
			RunReader iRun = addTextRun(chars);
			int fSize = fieldState.fieldRuns.size();
			int k = 0;
			// The collected code run covering startPos supplies the attributes; k is each run's
			// start in the instruction text.
			for (int i = 0; i < fSize; i++) {
				RunReader run = fieldState.fieldRuns.elementAt(i);
				if ((startPos >= k) && (startPos < k + run.baseOffset)) {
					iRun.attributes = run.attributes;
					break;
				}
				k = k + run.baseOffset;
			}
			if (hasEnclosingField()) {
				context.styleManager.setIsField(iRun.attributes, true);
			}
			applyAutoshape(iRun);
		}
		catch (Exception e) {
			FcShapeLayout.logException(e);
		}
	}

	/**
	 * Records an OLE link from a field with id 69 whose instruction names "word.document" and
	 * carries an `\a` switch, adding the bookmark name, start and end positions, mode and a -1 id
	 * to five matched lists in the context. Any exception empties all five lists.
	 */
	private void handleOleLink() {
		try {
			String fullIn = fieldState.instruction;
			if (fullIn.toLowerCase().indexOf("word.document") < 0) {
				return;
			}
			int endPos = fieldState.instruction.lastIndexOf("\\a");
			if (endPos < 0) {
				return;
			}
			String linkIn = fieldState.instruction.substring(0, endPos).trim();
			String pictureIn = fieldState.instruction.substring(endPos).trim().toLowerCase();

			byte bValue = 0;
			// Mode 1 when `\r` follows `\a`; otherwise `\t` or `\h` is required for mode 0, and
			// without either nothing is recorded.
			if (pictureIn.indexOf("\\r") >= 0) {
				bValue = 1;
			}
			else if ((pictureIn.indexOf("\\t") < 0) && (pictureIn.indexOf("\\h") < 0)) {
				return;
			}
			int pos = linkIn.toUpperCase().lastIndexOf("OLE_LINK");
			if (pos <= -1) {
				return;
			}
			String content = linkIn.substring(pos);
			if (content.endsWith("\"")) {
				content = content.substring(0, content.length() - 1);
			}
			// All five lists are recreated together if any is missing, so their indexes stay
			// matched.
			if ((context.oleLinkNames == null) || (context.oleLinkStarts == null) || (context.oleLinkEnds == null) || (context.oleLinkModes == null)
					|| (context.oleLinkIds == null)) {
				context.oleLinkNames = new Vector<String>();
				context.oleLinkStarts = new Vector<Long>();
				context.oleLinkEnds = new Vector<Long>();
				context.oleLinkModes = new IntList();
				context.oleLinkIds = new IntList();
			}
			context.oleLinkNames.addElement(content);
			context.oleLinkStarts.addElement(fieldState.startPos);
			context.oleLinkEnds.addElement(streamPos);
			context.oleLinkModes.add(bValue);
			context.oleLinkIds.add(-1);
		}
		catch (Exception e) {
			FcShapeLayout.logException(e);
			if (context.oleLinkNames != null) {
				context.oleLinkNames.clear();
				context.oleLinkStarts.clear();
				context.oleLinkEnds.clear();
				context.oleLinkModes.clear();
				context.oleLinkIds.clear();
			}
		}
	}

	/**
	 * Turns an `EQ \*` field into its base text run with a PinYinInfo annotation stored in
	 * auxRange column 33 and referenced by attribute 32733. The settings are read in a fixed order
	 * from the instruction: alignment after jc, a font name after Font:, a size after hps, a raise
	 * after up, then the annotation and base text.
	 */
	private void handleEqField() {
		try {
			String fullIn = fieldState.instruction;
			int pInd = 0;
			int jc = 1;
			pInd = fullIn.indexOf("jc");
			if (pInd > 0) {
				fullIn = fullIn.substring(pInd + 2);
				pInd = fullIn.indexOf(" ");
				if (pInd > 0) {
					String jcValue = fullIn.substring(0, pInd).trim();
					jc = NumberUtil2.toInt(jcValue);
					fullIn = fullIn.substring(pInd + 1);
				}
				else {
					pInd = fullIn.indexOf("\\");
					if (pInd > 0) {
						String jcValue = fullIn.substring(0, pInd).trim();
						jc = NumberUtil2.toInt(jcValue);
						fullIn = fullIn.substring(pInd + 1);
					}
				}
				// jc 3 maps to 1, jc 4 to 2 and any other value to 0; with no jc at all it stays
				// 1.
				if (jc == 3 || jc == 4) {
					jc = jc - 2;
				}
				else {
					jc = 0;
				}
			}
			else {
				jc = 1;
			}
			String fontName = "";
			pInd = fullIn.indexOf("Font:");
			if (pInd > 0) {
				fullIn = fullIn.substring(pInd + 5);
				pInd = fullIn.indexOf("\"");
				if (pInd > 0) {
					fontName = fullIn.substring(0, pInd);
					fullIn = fullIn.substring(pInd + 1);
				}
				else {
					pInd = fullIn.indexOf("\\");
					if (pInd > 0) {
						fontName = fullIn.substring(0, pInd).trim();
						fullIn = fullIn.substring(pInd + 1);
					}
				}
			}
			float fSize = 10;
			pInd = fullIn.indexOf("hps");
			if (pInd > 0) {
				fullIn = fullIn.substring(pInd + 3);
				pInd = fullIn.indexOf(" ");
				if (pInd > 0) {
					String hpsValue = fullIn.substring(0, pInd).trim();
					fSize = NumberUtil2.parseFloat(hpsValue);
					// hps is in half points: hps20 gives size 10.
					fSize = fSize / 2;
					fullIn = fullIn.substring(pInd + 1);
				}
				else {
					pInd = fullIn.indexOf("\\");
					if (pInd > 0) {
						String hpsValue = fullIn.substring(0, pInd).trim();
						fSize = NumberUtil2.parseFloat(hpsValue);
						fSize = fSize / 2;
						fullIn = fullIn.substring(pInd + 1);
					}
				}
			}
			float lower = 1.0F;
			pInd = fullIn.indexOf("up");
			if (pInd > 0) {
				fullIn = fullIn.substring(pInd + 2);
				pInd = fullIn.indexOf("(");
				if (pInd > 0) {
					String lowerValue = fullIn.substring(0, pInd).trim();
					lower = NumberUtil2.parseFloat(lowerValue);
				}
			}
			String style = "";
			int sPos = fullIn.lastIndexOf("(");
			if (sPos > 0) {
				fullIn = fullIn.substring(sPos + 1);
				int ePos = fullIn.indexOf(")");
				if (ePos > 0) {
					style = fullIn.substring(0, ePos).trim();
				}
			}
			String content = "";
			pInd = fullIn.indexOf(",");
			if (pInd > 0) {
				String contentIn = fullIn.substring(pInd + 1);
				pInd = contentIn.indexOf(")");
				if (pInd > 0) {
					content = contentIn.substring(0, pInd);
				}
			}
			else {
				pInd = fullIn.indexOf(";");
				if (pInd > 0) {
					String strContent = fullIn.substring(pInd + 1);
					pInd = strContent.indexOf(")");
					if (pInd > 0) {
						content = strContent.substring(0, pInd);
					}
				}
			}
			if (content.length() < 1) {
				return;
			}
			int alignMine = 0;
			if (style.length() > 0) {
				// A trailing digit 0 to 4 selects the alignment directly (ni3 gives 3); otherwise
				// the last match in FieldChars.toneMarks gives its index modulo 4, plus one.
				alignMine = style.charAt(style.length() - 1);
				int loc = 0;
				if (Character.isDigit(alignMine)) {
					loc = (alignMine - '0');
					loc = (loc < 0 || loc > 4) ? 0 : loc;
				}
				else {
					loc = 0;
					for (int i = 0; i < style.length(); i++) {
						char[] sps = FieldChars.toneMarks;
						for (int j = 0; j < sps.length; j++) {
							if (style.charAt(i) == sps[j]) {
								loc = (j % 4) + 1;
							}
						}
					}
				}
				alignMine = loc;
			}
			// The code run covering the base text's position supplies the base attributes.
			int contentAt = fieldState.instruction.lastIndexOf(content);
			ESimpleAttributeSet baseAttr = null;
			if (contentAt > 0) {
				int fSize2 = fieldState.fieldRuns.size();
				if (fSize2 > 0) {
					int k = 0;
					for (int i = 0; i < fSize2; i++) {
						RunReader run = fieldState.fieldRuns.elementAt(i);
						if ((contentAt >= k) && (contentAt < k + run.baseOffset)) {
							baseAttr = run.attributes;
							break;
						}
						k = k + run.baseOffset;
					}
				}
			}
			int color = 0;
			int position = fieldState.instruction.indexOf(style);
			if (position > 0) {
				int fSize2 = fieldState.fieldRuns.size();
				if (fSize2 > 0) {
					int k = 0;
					for (int i = 0; i < fSize2; i++) {
						RunReader run = fieldState.fieldRuns.elementAt(i);
						if ((position >= k) && (position < k + run.baseOffset)) {
							Color semiColor = context.styleManager.getFontColor(run.attributes);
							Color sssColor = null;
							// Integer.MIN_VALUE is used when the annotation has no color of its
							// own or the same color as the base text; otherwise its RGB value.
							if ((semiColor == null) || ((baseAttr != null && (sssColor = context.styleManager.getFontColor(baseAttr)) != null) && semiColor.equals(sssColor))) {
								color = Integer.MIN_VALUE;
							}
							else {
								color = context.styleManager.getFontColorRGB(run.attributes);
							}
							break;
						}
						k = k + run.baseOffset;
					}
				}
			}
			// The base text run is added even without an annotation; only then does the method
			// return without a PinYinInfo.
			RunReader iRun = addTextRun(content);
			if (style.length() < 1) {
				return;
			}
			if (baseAttr != null) {
				iRun.attributes = baseAttr;
			}
			// Example: raise 9 and base font size 10.5 give 9 - 10.5 + 1 = -0.5.
			float upValue = lower - context.styleManager.getFontSize(iRun.attributes, attrs);
			upValue += 1;
			PinYinInfo pyInfo = new PinYinInfo();
			pyInfo.setJustification(jc);
			pyInfo.setRaise(upValue);
			pyInfo.setBaseText(style);
			pyInfo.setAlignType(alignMine);
			pyInfo.init(context.document, fontName, fSize, color);
			// pinyinCount is advanced after storing, so the run refers to index pinyinCount - 1.
			context.auxRange.setCellObjectForFC(33, context.pinyinCount++, pyInfo);
			AttributeUtil.setAttr(iRun.attributes, 32733, context.pinyinCount - 1);
			if (hasEnclosingField()) {
				context.styleManager.setIsField(iRun.attributes, true);
			}
			applyAutoshape(iRun);
		}
		catch (Exception e) {
			FcShapeLayout.logException(e);
		}
	}

	/**
	 * Returns the characters without any '\001'; an empty array is returned as is.
	 */
	private char[] stripControlChars(char[] chars) {
		int len = chars.length;
		if (len < 1) {
			return chars;
		}
		CharBuffer value = new CharBuffer(len);
		for (int i = 0; i < len; i++) {
			if (chars[i] == '\001') {
				continue;
			}
			value.appendChar(chars[i]);
		}
		return value.toCharArray();
	}

	// boundaries are tracked with a local cursor; the stored row index is not advanced
	private void splitRunsAtCharBreaks(int runPos) {
		int row = context.rowCount;
		if (row >= context.cellStates.endNoteCount) {
			return;
		}
		// runPos is the source position of the first run; a stored position inside a run splits it
		// there. Example: runPos 100, a 10-character run and position 104 leave 4 characters and
		// insert a 6-character run starting 4 bytes later for simple runs, 8 otherwise. A position
		// at a run's first character only advances the index.
		int j = 0;
		while (j < runs.size()) {
			RunReader jRun = runs.elementAt(j);
			currentRun = jRun;
			int cellBorder = (int) context.cellStates.endNotePositions[row];
			if ((cellBorder < runPos) || (cellBorder >= runPos + jRun.baseOffset)) {
				runPos = runPos + jRun.baseOffset;
				j++;
				continue;
			}
			row++;
			if (cellBorder > runPos) {
				RunReader newRun = jRun.clone();
				int pos = cellBorder - runPos;
				newRun.start = currentRun.start + (currentRun.simple ? pos : pos * 2);
				newRun.baseOffset = currentRun.baseOffset - pos;
				newRun.count = currentRun.count - pos;
				runs.add(++j, newRun);
				currentRun.baseOffset = pos;
				currentRun.end = newRun.start;
				currentRun.count = pos;

				runPos = runPos + pos;
			}
			if (row >= context.cellStates.endNoteCount) {
				break;
			}
		}
	}

	// boundaries are tracked with a local cursor; the stored block index is not advanced
	private void splitRunsAtLineBreaks(int runPos) {
		int block = context.blockDepth;
		if (block >= context.cellStates.footNoteCount) {
			return;
		}
		// Same splitting as the previous method, using context.cellStates.footNotePositions from
		// index context.blockDepth.
		int j = 0;
		while (j < runs.size()) {
			RunReader jRun = runs.elementAt(j);
			currentRun = jRun;
			int lineBreak = (int) context.cellStates.footNotePositions[block];
			if ((lineBreak < runPos) || (lineBreak >= runPos + jRun.baseOffset)) {
				runPos = runPos + jRun.baseOffset;
				j++;
				continue;
			}
			block++;
			if (lineBreak > runPos) {
				RunReader newRun = jRun.clone();
				int pos = lineBreak - runPos;
				newRun.start = currentRun.start + (currentRun.simple ? pos : pos * 2);
				newRun.baseOffset = currentRun.baseOffset - pos;
				newRun.count = currentRun.count - pos;
				runs.add(++j, newRun);
				currentRun.baseOffset = pos;
				currentRun.end = newRun.start;
				currentRun.count = pos;

				runPos = runPos + pos;
			}
			if (block >= context.cellStates.footNoteCount) {
				break;
			}
		}
	}

	/**
	 * Flags a run as field content and hides it when mark is 0, as for marks and field code, or
	 * when an outer field is a form field still in its code part; mark 1 is used for visible
	 * results.
	 */
	private void markFieldRun(RunReader mRun, int mark) {
		context.styleManager.setIsField(mRun.attributes, true);
		if (mark == 0 || isInsideFormField()) {
			context.styleManager.setFieldHidden(mRun.attributes, true);
		}
	}

	/**
	 * Emits a run at insertIndex and advances streamPos by its length; handleMacroButton uses it
	 * to write the rebuilt field part by part.
	 */
	private void appendText(RunReader iRun, int pos, char[] chars) {
		markFieldRun(iRun, pos);
		iRun.chars = chars;
		iRun.count = iRun.baseOffset = chars.length;
		runs.add(insertIndex++, iRun);
		applyAutoshape(iRun);
		streamPos += iRun.baseOffset;
	}

	/**
	 * Gives a field still in its code part a separator and a one-character result, both inserted
	 * before the current run. With selected set the result text gets the "Wingdings 2" font and,
	 * unless fontSize is -1, that size; otherwise a hidden placeholder is used. streamPos moves by
	 * 2, one for each run.
	 */
	private void appendFieldResult(String result, boolean selected, int fontSize) {
		fieldState.separatorPos = streamPos;
		fieldState.partKind = 20;
		updateFieldBoundary(1);

		RunReader iRun = currentRun.clone();
		markFieldRun(iRun, 0);
		iRun.chars = FieldChars.fieldSeparator;
		iRun.baseOffset = 1;
		iRun.count = 1;
		runs.add(insertIndex++, iRun);
		applyAutoshape(iRun);

		iRun = currentRun.clone();
		markFieldRun(iRun, 1);
		if (selected) {
			iRun.chars = result.toCharArray();
			context.styleManager.setReplaceFontName(iRun.attributes, "Wingdings 2");
			if (fontSize != -1) {
				context.styleManager.setFontSize(iRun.attributes, fontSize);
			}
		}
		else {
			iRun.chars = FieldChars.resultPlaceholder;
			context.styleManager.setHidden(iRun.attributes, true);
		}
		iRun.baseOffset = 1;
		iRun.count = 1;
		runs.add(insertIndex++, iRun);
		applyAutoshape(iRun);
		streamPos += 2;
	}

	/**
	 * Inserts a run with the given text, cloned from the field's first collected code run so
	 * generated text keeps the code's formatting, or from the current run when nothing was
	 * collected. It does not mark or tag the run; callers do that as needed.
	 */
	private RunReader addTextRun(String text) throws Exception {
		RunReader iRun;
		if (fieldState.fieldRuns.size() > 0) {
			iRun = fieldState.fieldRuns.elementAt(0);
		}
		else {
			iRun = currentRun;
		}
		iRun = iRun.clone();
		int len = text.length();
		iRun.chars = text.toCharArray();
		iRun.count = iRun.baseOffset = len;
		runs.add(insertIndex++, iRun);
		streamPos += iRun.baseOffset;
		return iRun;
	}

	/**
	 * Removes the record at index fieldDepth, which callers have already decremented, so it is the
	 * former top.
	 */
	private void popField() {
		context.fieldItems.removeElementAt(context.fieldDepth);
		int i = context.fieldDepth;
		fieldState = i > 0 ? context.fieldItems.elementAt(i - 1) : null;
	}

	private void popFieldStack() {
		int len = context.fieldList.size();
		if (len > 0) {
			context.fieldList.removeElementAt(len - 1);
		}
	}

	/**
	 * Applies the revision saved when the innermost field opened to its separator or end mark; a
	 * saved null is passed on as is.
	 */
	private void restoreRevision() {
		int size = context.rangeList != null ? context.rangeList.size() : 0;
		if (size > 0) {
			context.styleManager.setRevision(currentRun.attributes, context.rangeList.get(size - 1));
		}
	}

	private Field peekField() {
		int len = context.fieldList.size();
		if (len > 0) {
			return context.fieldList.elementAt(len - 1);
		}
		return null;
	}

	/**
	 * Saves the start mark's revision, or null when it has attribute 16042 absent, so later marks
	 * of the field can reuse it.
	 */
	private void pushRevision() {
		if (context.rangeList == null) {
			context.rangeList = new ArrayList<int[]>();
		}
		if (AttributeUtil.hasAttribute(currentRun.attributes, 16042)) {
			context.rangeList.add(context.styleManager.getRevision(currentRun.attributes));
		}
		else {
			context.rangeList.add(null);
		}
	}

	/**
	 * Pops the most recent hyperlink and its column; the previous one, if any, becomes active
	 * again with its column restored into cellCounter, otherwise no hyperlink is active. Example:
	 * with three stacked, the second becomes active.
	 */
	private void popHyperlink() {
		try {
			if (context.hyperLinks == null) {
				return;
			}
			int len = context.hyperLinks.size();
			if (len > 0) {
				context.hyperLinks.removeElementAt(len - 1);
				context.hyperlinkColumns.remove(len - 1);
				if (len - 1 > 0) {
					context.hyperLink = context.hyperLinks.elementAt(len - 2);
					context.cellCounter = context.hyperlinkColumns.get(len - 2);
					return;
				}
			}
			context.hyperLink = null;
		}
		catch (Exception e) {
			context.hyperLink = null;
		}
	}

	/**
	 * Drains context.pendingLinks, inserting for each shape with a column a one-character '\b' run
	 * that carries the current run's attributes plus the shape's column. Each shape's position ID
	 * is the current streamPos in the position table, also applied recursively for object types 21
	 * and 22.
	 */
	private void flushShapes() {
		context.hasPendingLinks = false;
		if (context.pendingLinks == null) {
			return;
		}
		int len = context.pendingLinks.size();
		for (int i = 0; i < len; i++) {
			ShapeObject shape = context.pendingLinks.removeFirst();
			if (shape == null) {
				continue;
			}
			int cIndex = shape.getColumnNumber();
			if (cIndex > -1) {
				RunReader iRun = context.borrowRunReader();
				if (currentRun.attributes != null) {
					ESimpleAttributeSet attr = currentRun.attributes;
					iRun.attributes = attr.copyAttributes();
				}
				context.styleManager.setAutoshape(iRun.attributes, cIndex);
				iRun.chars = new char[] { '\b' };
				iRun.baseOffset = 1;
				runs.add(insertIndex++, iRun);
				int posID = context.positionTable.addPosition(streamPos, true);
				shape.setPositionID(posID);
				int objectType = shape.getObjectType();
				if (objectType == 22 || objectType == 21) {
					FcShapeLayout.setPositionIdRecursive(shape, posID);
				}
				streamPos += 1;
			}
		}
		context.pendingLinks.clear();
	}

	/**
	 * Records one boundary of the innermost field: 0 creates and registers a Field at startPos, 1
	 * stores the middle position one past the separator, and 2 stores the lock flag and the
	 * position one past the end mark.
	 */
	private void updateFieldBoundary(int fPos) {
		if (fPos == 0) {
			currentField = new Field();
			currentField.setShowCode(false);
			currentField.setFieldID(fieldState.fieldId);
			context.fieldList.add(currentField);

			context.fieldMap.put(currentField, fieldState);

			currentField.setOwnCol(context.fieldCount);
			context.auxRange.setCellObjectForFC(64, context.fieldCount++, currentField);

			currentField.setStartID(context.positionTable.addPosition(fieldState.startPos, true));
			// Only an outermost Field goes into context.fieldListAlt; nested ones are linked under
			// their parent.
			if (context.fieldList.size() == 1) {
				context.fieldListAlt.addElement(currentField);
			}
			else {
				linkChildField();
			}
		}
		else if (fPos == 1) {
			currentField = peekField();
			if (currentField != null) {
				currentField.setMiddleID(context.positionTable.addPosition(fieldState.separatorPos + 1, false));
			}
		}
		else if (fPos == 2) {
			currentField = peekField();
			if (currentField != null) {
				currentField.setLocked(fieldState.locked);
				currentField.setEndID(context.positionTable.addPosition((fieldState.endPos + 1), false));
			}
		}
	}

	/**
	 * Scans the outer records, excluding the last entry of context.fieldItems, from the outermost:
	 * the first one still in its code part yields false, and the first typed terminal one in its
	 * result part yields true. Generated EQ and formula text uses it to mark itself as field
	 * content.
	 */
	private boolean hasEnclosingField() {
		if (context.fieldDepth > 0) {

			for (int i = 0, size = context.fieldItems.size() - 1; i < size; i++) {
				FieldRecord stored = context.fieldItems.elementAt(i);
				int pk = stored.partKind;
				if (pk == 19) {
					return false;
				}
				if (pk == 20 && stored.typed && isFieldTerminal(stored)) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * True when an outer field with id 131 or 60 is still in its code part; the innermost record
	 * is not checked.
	 */
	private boolean isInsideFormField() {
		int size = context.fieldDepth;
		if (size > 1) {
			for (int i = 0, len = size - 1; i < len; i++) {
				FieldRecord stored = context.fieldItems.elementAt(i);
				if (stored.partKind == 19) {
					int fId = stored.fieldId;
					if (fId == 131 || fId == 60) {
						return true;
					}
				}
			}
		}
		return false;
	}

	/**
	 * When the innermost field is in its result part with raw code 2, 95, 58 or 87, tags the
	 * current run with that code and the separator's shapeIndex before readRun; 58 and 87 also set
	 * skipNext.
	 */
	private void applyFieldSwitch() {
		int size = context.fieldDepth;
		if (size > 0) {
			fieldState = context.fieldItems.elementAt(size - 1);
			if (fieldState.partKind == 20) {
				int code = fieldState.rawCode;
				if (code == 2 || code == 95 || code == 58 || code == 87) {
					if (code == 58 || code == 87) {
						currentRun.skipNext = true;
					}
					currentRun.fieldType = code;
					currentRun.resultIndex = fieldState.shapeIndex;
				}
			}
		}
	}

	/**
	 * Terminal fields keep their marks and get Field objects; ids 62, 69 and 107 never do and are
	 * rebuilt at their end, and id 66 does only inside a link field.
	 */
	private boolean isFieldTerminal(FieldRecord record) {
		int fId = record.fieldId;
		if (fId == 62 || fId == 69 || fId == 107) {
			return false;
		}
		if (fId == 66) {
			return context.inLinkField;
		}
		return true;
	}

	/**
	 * Decides whether the current run stays in the output (true) or is dropped (false), collecting
	 * code text into the innermost field record on the way. Empty runs are always dropped.
	 */
	private boolean appendRunToField() {
		if (currentRun.baseOffset == 0) {
			return false;
		}
		int n = context.fieldDepth;
		if (n > 0) {
			fieldState = context.fieldItems.elementAt(n - 1);
			if (fieldState.typed && isFieldTerminal(fieldState)) {
				if (fieldState.partKind == 19) {
					markFieldRun(currentRun, 0);
					int fId = fieldState.fieldId;
					// For these ids the '\001' characters are removed, and a run left empty is
					// dropped.
					if (fId == 66 || fId == 71 || fId == 73 || fId == 70) {
						currentRun.chars = stripControlChars(currentRun.chars);
						currentRun.baseOffset = currentRun.chars.length;
						if (currentRun.baseOffset < 1) {
							return false;
						}
					}
					fId = fieldState.fieldId;
					if (fId == 86) {
						// Id 86 collects its code so applyTabLeader can check the trailing space.
						fieldState.instruction = fieldState.instruction.concat(new String(currentRun.chars));
					}
					else if (fId == 131 || fId == 132 || fId == 133 || fId == 134) {
						fieldState.fieldRuns.addElement(currentRun);
						// a lone \001 marks the position of the field data
						if (currentRun.count == 1 && currentRun.chars[0] == '\001') {
							fieldState.dataPos = currentRun.shapeIndex;
							return false;
						}
					}
				}
				else {
					markFieldRun(currentRun, 1);
					// Inside a link field, results of ids 66, 71 and 73 are kept; attribute -307
					// is removed only when the run's based style has style id 85.
					if (context.inLinkField) {
						int fId = fieldState.fieldId;
						if (fId == 66 || fId == 71 || fId == 73) {
							if (AttributeUtil.hasAttribute(currentRun.attributes, -307, context.document)) {
								int styleID = context.styleManager.getBasedStyle(currentRun.attributes);
								short[] styles = context.styleManager.getStyle(styleID);
								if (styles == null || context.styleManager.getStyleID(styles) != 85) {
									return true;
								}
								currentRun.attributes.removeAttribute(-307);
								return true;
							}
							return true;
						}
					}
					int fId = fieldState.fieldId;
					// Results of ids 132 and 133 are dropped; their readers add their own result.
					if (fId == 132 || fId == 133) {
						return false;
					}
				}
			}
			else {
				int pk = fieldState.partKind;
				if (pk == 19) {
					// Code of non-terminal fields and of untyped raw code 57 is gathered for
					// reinterpretation at the field's end, and the runs themselves are always
					// dropped.
					if (fieldState.typed && !isFieldTerminal(fieldState)) {
						fieldState.instruction = fieldState.instruction.concat(new String(currentRun.chars));
						fieldState.fieldRuns.addElement(currentRun);
						if (fieldState.fieldId == 66) {
							for (int i = 0; i < currentRun.baseOffset; i++) {
								if (currentRun.chars[i] == 1) {
									fieldState.dataPos = currentRun.shapeIndex;
								}
							}
						}
					}

					else if (fieldState.rawCode == 57) {
						fieldState.instruction = fieldState.instruction.concat(new String(currentRun.chars));
						fieldState.fieldRuns.addElement(currentRun);
					}
					return false;
				}
				if (pk == 20) {
					int fId = fieldState.fieldId;
					// Result runs of ids 107 and 62 and of nested records are dropped.
					if (fId == 107 || fId == 62 || fieldState.nested) {
						return false;
					}
				}
			}
		}
		return true;
	}

	/**
	 * While a hyperlink is active, runs whose autoshape value is -2 get the hyperlink's auxRange
	 * column, unless the paragraph's special type is -48.
	 */
	private void applyAutoshape(RunReader iRun) {
		if (context.hyperLink != null && context.styleManager.getAutoshape(iRun.attributes) == -2 && context.styleManager.getParaSpecialType(attrs) != -48) {
			AttributeUtil.setAttr(iRun.attributes, 32728, context.cellCounter - 1);
		}
	}

	private void handleFieldCode() {
		// Code starting `EQ \*` goes to the phonetic guide reader; any other code of id 62 to the
		// formula reader.
		String rs = fieldState.instruction.trim();
		if (rs.toUpperCase().startsWith("EQ \\*")) {
			handleEqField();
		}
		else {
			handleFormulaField();
		}
	}

	/**
	 * At a field mark, converts bookmark and permission start and end positions that equal the
	 * absolute character position into the current streamPos. Each is converted once, guarded by
	 * its flag, and a bookmark start also takes mode as its level.
	 */
	private void recordRangeStarts() {
		if (context.hasBookmarks) {
			int position = context.charOffset + offset;
			for (int i = 0; i < context.bookmarkCount; i++) {
				if (!context.bookmarkActive[i] && position == context.bookmarkStarts[i]) {
					context.bookmarkLevels[i] = mode;
					context.bookmarkActive[i] = true;
					context.bookmarkStarts[i] = streamPos;
				}
				if (!context.bookmarkFlags[i] && position == context.bookmarkEnds[i]) {
					context.bookmarkFlags[i] = true;
					context.bookmarkEnds[i] = streamPos;
				}
			}
		}
		if (context.cellStates.permissionCount > 0) {
			int position = context.charOffset + offset;
			for (int i = 0; i < context.cellStates.permissionCount; i++) {
				if (!context.cellStates.permissionStartFound[i] && position == context.cellStates.permissionStarts[i]) {
					context.cellStates.permissionStartFound[i] = true;
					context.cellStates.permissionStarts[i] = streamPos;
				}
				if (!context.cellStates.permissionEndFound[i] && position == context.cellStates.permissionEnds[i]) {
					context.cellStates.permissionEndFound[i] = true;
					context.cellStates.permissionEnds[i] = streamPos;
				}
			}
		}
	}

	/**
	 * Converts block range starts and ends at the current absolute position to output positions;
	 * an end becomes streamPos - 1, the last character before the mark.
	 */
	private void recordRangeEnds() {
		int vt = context.charOffset + offset;
		for (int i = 0, sLen = context.blockStarts.length; i < sLen; i++) {
			if (!context.blockStartValid[i] && vt == context.blockStarts[i]) {
				context.blockStarts[i] = streamPos;
				context.blockStartValid[i] = true;
			}
			if (!context.blockEndValid[i] && vt == context.blockEnds[i]) {
				context.blockEnds[i] = streamPos - 1;
				context.blockEndValid[i] = true;
			}
		}
	}

	private void handleFormulaField() {
		try {
			String fullIn = fieldState.instruction;
			String chars = "";
			int startPos = 0;
			int pInd = fullIn.indexOf("(");
			int endPos = fullIn.indexOf(",");
			int lastP = fullIn.lastIndexOf(")");
			if (pInd > 0 && endPos > pInd && lastP > endPos) {
				int leftPos1 = pInd + 1;
				int leftPos2 = endPos + 1;
				String left_str_1 = fullIn.substring(leftPos1, endPos);
				String left_str_2 = fullIn.substring(leftPos2, lastP);
				// Example: `EQ \a(x,y,z)` adds x at 6, y at 8 and z at 10, each index pointing
				// into the instruction.
				if (countChar(',', fullIn) != 1) {
					addFieldRun(left_str_1, leftPos1);
					int k = leftPos2;
					while ((endPos = left_str_2.indexOf(",")) >= 0) {
						addFieldRun(left_str_2.substring(0, endPos), k);
						k = k + endPos + 1;
						left_str_2 = left_str_2.substring(endPos + 1);
					}
					addFieldRun(left_str_2, k);
					return;
				}

				int ed = 0;
				int upPos = fullIn.indexOf("\\up");
				float fontSize = 10.5F;
				if (upPos > 0) {
					RunReader iRun = null;
					startPos = left_str_1.indexOf("(");
					endPos = left_str_1.indexOf(")");
					int s_1 = left_str_2.indexOf("(");
					int e_1 = left_str_2.indexOf(")");
					if (startPos > 0 && endPos > startPos) {
						int upEnd = left_str_1.indexOf("\\up") + 3;
						if (upEnd < startPos) {
							fontSize = NumberUtil2.parseInt(left_str_1.substring(upEnd, startPos).trim(), 10);
						}
						ed = endPos - startPos - 1;
						chars = chars + left_str_1.substring(startPos + 1, endPos);
						int fSize = fieldState.fieldRuns.size();
						if (fSize > 0) {
							int at = startPos + 1 + pInd + 1;
							int k = 0;
							for (int i = 0; i < fSize; i++) {
								RunReader run = fieldState.fieldRuns.elementAt(i);
								if ((at >= k) && (at < k + run.baseOffset)) {
									iRun = run;
									break;
								}
								k = k + run.baseOffset;
							}
						}
					}
					if (s_1 > 0 && e_1 > s_1) {
						chars = chars + left_str_2.substring(s_1 + 1, e_1);
					}
					else if (left_str_2.length() > 0) {
						chars = chars + left_str_2;
					}
					if (ed == 0) {
						ed = chars.length();
					}
					if (chars.length() <= 0) {
						return;
					}
					RunReader run = addTextRun(chars);
					if (iRun != null) {
						run.attributes = iRun.attributes;
						fontSize = context.styleManager.getFontSize(iRun.attributes, attrs);
					}
					else {
						context.styleManager.setFontSize(run.attributes, fontSize);
					}
					context.styleManager.setIsUnitedChar(run.attributes, true);
					String fontName = null;
					if (FontUtil.isAsianChar(chars.charAt(0), false)) {
						fontName = context.styleManager.getAsiaNameForFC(run.attributes, attrs);
					}
					else {
						fontName = context.styleManager.getLatinNameForFC(run.attributes, attrs);
					}
					context.styleManager.setUnitedAsiaFontName(run.attributes, fontName);
					context.styleManager.setUnitedLatinFontName(run.attributes, fontName);
					context.styleManager.setUnitedCharFontSize(run.attributes, fontSize);
					context.styleManager.setUnitedCharAboveLength(run.attributes, ed);
					context.styleManager.setUnitedCharZoom(run.attributes, context.styleManager.getCharZoom(run.attributes, attrs));
					if (hasEnclosingField()) {
						context.styleManager.setIsField(run.attributes, true);
					}
					applyAutoshape(run);
					return;
				}
				if (fullIn.indexOf("\\ac") > 0 || fullIn.indexOf("\\ad") > 0) {
					// the enclosed text comes first; swap when the enclosure is written first
					if (BookmarkSupport.isEnclosureSymbol(left_str_1)) {
						// The XOR steps swap the two positions without a temporary.
						leftPos1 = leftPos1 ^ leftPos2;
						leftPos2 = leftPos1 ^ leftPos2;
						leftPos1 = leftPos1 ^ leftPos2;
						String ch = left_str_1;
						left_str_1 = left_str_2;
						left_str_2 = ch;
					}
					if (left_str_1.length() <= 0) {
						return;
					}
					RunReader run = addTextRun(left_str_1);
					int fSize = fieldState.fieldRuns.size();
					int type = 1;
					if (fSize > 0) {
						int k = 0;
						for (int j = 0; j < fSize; j++) {
							RunReader run1 = fieldState.fieldRuns.elementAt(j);
							if ((leftPos1 >= k) && (leftPos1 < k + run1.baseOffset)) {
								run.attributes = run1.attributes;
								break;
							}
							k = k + run1.baseOffset;
						}
						k = 0;
						for (int j = 0; j < fSize; j++) {
							RunReader run1 = fieldState.fieldRuns.elementAt(j);
							if ((leftPos2 >= k) && (leftPos2 < k + run1.baseOffset)) {
								// Type 2 applies when the enclosure's run has attribute -292 with
								// character position type 2; type 1 also resizes the text to the
								// enclosure's size.
								type = (AttributeUtil.hasAttribute(run1.attributes, -292, context.document)
								        && context.styleManager.getCharPositionType(run1.attributes) == 2) ? 2 : 1;
								fontSize = context.styleManager.getFontSize(run1.attributes, attrs);
								break;
							}
							k = k + run1.baseOffset;
						}
					}
					// cs is read before any resize, so the circle size is the enclosure size over
					// the original text size: 14 over 10.5 gives about 1.33.
					float cs = context.styleManager.getFontSize(run.attributes, attrs);
					if (type == 1) {
						context.styleManager.setFontSize(run.attributes, fontSize);
					}
					context.styleManager.setCircledCharStyle(run.attributes, type);
					context.styleManager.setCircle(run.attributes, left_str_2);
					context.styleManager.setCircleSize(run.attributes, fontSize / cs);
					if (hasEnclosingField()) {
						context.styleManager.setIsField(run.attributes, true);
					}
					applyAutoshape(run);
					return;
				}
				// When a backslash precedes the first "(" of the first argument, only the text
				// after that "(" is kept.
				pInd = left_str_1.indexOf("\\");
				int pos = left_str_1.indexOf("(");
				if (pInd >= 0) {
					if (pos > pInd) {
						left_str_1 = left_str_1.substring(pos + 1);
					}
				}
				chars = left_str_1 + left_str_2;
			}

			else {
				if (pInd <= 0 || lastP <= pInd) {
					return;
				}
				chars = fullIn.substring(pInd + 1, lastP);
				if (chars.length() <= 0) {
					return;
				}
			}
			addTextRun(chars);
		}
		catch (Exception e) {
			FcShapeLayout.logException(e);
		}
	}

	/**
	 * Opens a field at a begin mark, pushing a new record in its code part at the current
	 * streamPos. Returns true, keeping the mark and creating the Field, only for typed terminal
	 * fields.
	 */
	private boolean pushField() {
		context.fieldDepth++;
		fieldState = new FieldRecord();
		fieldState.rawCode = context.fieldFlags.elementAt(context.cellCount).byteValue();
		fieldState.partKind = 19;
		fieldState.startPos = streamPos;
		context.fieldItems.addElement(fieldState);
		int fId = fieldState.rawCode;
		if (fId == 33 && mode == 3) {
			// In mode 3, raw code 33 at the low 32 bits of streamPos equal to commentLength stays
			// untyped and resets commentLength to -1.
			if ((streamPos & 0xffffffffL) == context.commentLength) {
				fId = context.commentLength = -1;
			}
			else {
				fId = BookmarkSupport.toFieldId(fId);
			}
		}
		else {
			fId = BookmarkSupport.toFieldId(fId);
		}
		// A field id of -1 leaves the record untyped.
		if (fId != -1) {
			fieldState.fieldId = fId;
			fieldState.typed = true;
		}

		if (fieldState.typed && isFieldTerminal(fieldState)) {
			updateFieldBoundary(0);
			// Id 86 enters link-field mode; linkFieldDepth counts nesting so only the outermost
			// end leaves it.
			if (fieldState.fieldId == 86) {
				context.inLinkField = true;
				context.linkFieldDepth++;
			}
			return true;
		}
		return false;
	}

	/**
	 * Clears per-paragraph state and hands the runs back to the context pool before emptying the
	 * list; the shared context counters are left untouched.
	 */
	protected void reset() {
		insertIndex = 0;
		currentRun = null;
		attrs.setAttributes(CharCodes.emptyShorts);

		if (runs != null) {
			context.returnToPool(runs);
			runs.clear();
		}
		cursor = 0;
		count = 0;
		offset = 0;
		mode = 0;
		textPos = 0;
		streamPos = 0;
		fieldState = null;
		currentField = null;
		done = false;
		hold = null;
		tracking = false;
		dirty = false;
		boundary = false;
		sink = null;
	}

	/**
	 * Clips the runs once per reset and returns false if the context.fonts entries run out first.
	 * With flatText each run's length is taken from its byte range and empty runs are removed;
	 * otherwise each run is cut to the entries starting at context.colCount, which is shared and
	 * only moves forward.
	 */
	protected boolean finalizeRuns() {
		if (!done) {
			done = true;
			if (context.config.flatText) {
				int i = 0;
				while (i < runs.size()) {
					RunReader run = runs.elementAt(i);
					currentRun = run;
					if (run.start < run.end) {
						int value = run.end - run.start;
						value = run.simple ? value : value / 2;
						run.baseOffset = value;
						run.count = value;
					}
					else {
						runs.remove(i--);
					}
					i++;
				}
			}
			else {
				// clip and split the runs along the piece table entries
				ListEntry[] font = context.fonts;
				int r = 0;
				callback: for (; r < runs.size(); r++) {
					RunReader run = runs.elementAt(r);
					currentRun = run;
					if (run.start < run.end) {
						// With macrosPresent, two consecutive one-byte runs merge into a single
						// two-byte character.
						if (context.macrosPresent && (run.end - run.start == 1)) {
							if (r + 1 < runs.size()) {
								RunReader run2 = runs.elementAt(r + 1);
								if (run2.end - run2.start == 1) {
									currentRun.end++;
									currentRun.simple = false;
									currentRun.baseOffset = 1;
									currentRun.count = 1;
									runs.removeElementAt(r + 1);
									continue;
								}
							}
						}

						while (true) {
							if (context.colCount >= font.length) {
								return false;
							}
							// A run beginning before the entry is moved to the entry's start,
							// dropping the bytes in between; a run ending before the entry's start
							// is removed.
							if (currentRun.start <= font[context.colCount].start) {
								if (currentRun.end <= font[context.colCount].start) {
									break;
								}
								currentRun.start = font[context.colCount].start;
							}
							if (currentRun.end < font[context.colCount].end) {
								currentRun.simple = font[context.colCount].simple;
								int value = currentRun.end - currentRun.start;
								value = currentRun.simple ? value : value / 2;
								currentRun.baseOffset = value;
								currentRun.count = value;
								continue callback;
							}
							else if (currentRun.end == font[context.colCount].end) {
								currentRun.simple = font[context.colCount].simple;
								int value = currentRun.end - currentRun.start;
								value = currentRun.simple ? value : value / 2;
								currentRun.baseOffset = value;
								currentRun.count = value;

								context.colCount += 1;
								continue callback;
							}
							else {
								RunReader sRun = currentRun.clone();
								sRun.end = font[context.colCount].end;
								if (sRun.end > sRun.start) {
									sRun.simple = font[context.colCount].simple;
									int value = sRun.end - sRun.start;
									value = sRun.simple ? value : value / 2;
									sRun.baseOffset = value;
									sRun.count = value;
									runs.insertElementAt(sRun, r++);
								}
								if (context.colCount + 1 == font.length) {
									break;
								}
								context.colCount += 1;
								currentRun.start = font[context.colCount].start;
								if (currentRun.start == currentRun.end) {
									break;
								}
							}
						}
						// Reached only when nothing of the run fits the remaining entries, so it
						// is removed.
						runs.removeElementAt(r--);
					}
					else {
						runs.remove(r--);
					}
				}
			}
		}
		return true;
	}

	public void setDone(boolean bValue) {
		this.done = bValue;
	}

	/**
	 * Counts occurrences of value in source; null or empty gives 0.
	 */
	public int countChar(char value, String source) {
		int len2 = 0;
		if ((source == null) || (source.length() == 0)) {
			return 0;
		}
		for (int i = 0, len1 = source.length(); i < len1; i++) {
			if (value == source.charAt(i)) {
				len2++;
			}
		}
		return len2;
	}

	/**
	 * Sum of run counts after clipping.
	 */
	protected int totalLength() {
		int len = 0;
		finalizeRuns();
		for (int i = 0, len0 = runs.size(); i < len0; i++) {
			RunReader run = runs.elementAt(i);
			len += run.count;
		}
		return len;
	}

	// reads a hyperlink record: flags, optional display name, target frame, monikers and location
	public HyperLink readHyperlink(int hType, int len, RandomAccessStream stream) {
		try {
			int hyperlinkType = 0;
			String hyperlink = null;
			String frame = null;

			// k tracks the bytes consumed so each stored length can be checked against len before
			// it is trusted.
			int k = 24;
			int dataLen = len;

			stream.seekRelative(20);
			int flags = stream.readInt();

			// Either of bits 0x14 set means a display name is present and skipped.
			if ((flags & 0x14) != 0) {
				int itemLen = stream.readInt();
				if (dataLen - itemLen - 28 >= 0) {
					int position = itemLen * 2;
					stream.seekRelative(position);
					k = position + 28;
				}
				else {
					k = 28;
				}
			}

			// Bit 0x100 means a target frame string follows, preceded by a skipped string when
			// 0x80 is set and 0x14 is not.
			if ((flags & 0x100) != 0) {
				if ((flags & 0x14) == 0 && (flags & 0x80) == 0x80) {
					k = k + 4;
					int len0 = stream.readInt();
					if (dataLen - len0 - k >= 0) {
						int position = len0 * 2;
						stream.seekRelative(position);
						k = k + position;
					}
				}

				k = k + 4;
				int len0 = stream.readInt();
				if (dataLen - len0 - 36 >= 0) {
					frame = stream.readString(len0 - 1, 1);
					stream.seekRelative(2);
					k = k + (len0 * 2);
				}
			}
			else if ((flags & 0x80) == 0x80) {

				k = k + 4;
				int len0 = stream.readInt();
				if (dataLen - len0 - k - 16 >= 0) {
					int position = 16 + (len0 * 2);
					stream.seekRelative(position);
					k = k + position + 4;
					int u2Len = stream.readInt();
					if (dataLen - u2Len - k >= 0) {
						int idx = stream.getPosition();
						int l = u2Len / 2 - 1;
						StringBuffer sbf = new StringBuffer(l);
						for (int i = 0; i < l; i++) {
							char ch = stream.readChar();
							if (ch == '\000') {
								break;
							}
							sbf.append(ch);
						}
						frame = sbf.toString();
						stream.seek(idx + u2Len);
						k = k + u2Len;
					}
				}
			}
			else if ((flags & 0x01) != 0) {
				k = k + 4;
				int order = stream.readInt();
				if (order == 2045430240) {
					stream.seekRelative(12);
					k = k + 12 + 4;
					int len0 = stream.readInt();
					if (dataLen - len0 - k >= 0) {
						int idx = stream.getPosition();
						int l = len0 / 2 - 1;
						StringBuffer sbf = new StringBuffer(l);
						for (int i = 0; i < l; i++) {
							char ch = stream.readChar();
							if (ch == '\000') {
								break;
							}
							sbf.append(ch);
						}
						frame = sbf.toString();
						stream.seek(idx + len0);
						k = k + len0;
					}
				}
				else {
					if (order != 771) {
						return null;
					}
					stream.seekRelative(12);
					int upTo = stream.readUShort();

					StringBuffer hlHeader = null;
					// Each level of upTo adds a ".." and File.separator prefix: 2 gives two such
					// steps before the name.
					if (upTo > 0) {
						hlHeader = new StringBuffer();
						for (int i = 0; i < upTo; i++) {
							hlHeader.append("..");
							hlHeader.append(File.separator);
						}
					}

					int len0 = stream.readInt();
					k = k + 18;
					if (dataLen - len0 - k >= 0) {
						frame = stream.readString(len0 - 1, 0);
						if (hlHeader != null) {
							frame = hlHeader.toString().concat(frame);
						}

						stream.seekRelative(25);

						k = k + len0 + 28;
						String path = null;
						int flag2 = stream.readInt();
						if (flag2 != 0) {
							len0 = stream.readInt();
							k = k + 4;
							if ((dataLen - len0 - k) >= 0) {
								int strLen = len0 / 2;
								if (strLen > 0) {
									stream.seekRelative(2);
									path = stream.readString(strLen, 1);
									if (hlHeader != null) {
										path = hlHeader.toString().concat(path);
									}
									k = k + ((strLen * 2) + 2);
								}
							}
						}
						// A path found later replaces the earlier name, as does null when no name
						// was read.
						if (path != null || frame == null) {
							frame = path;
						}
					}
				}

				if (frame != null && frame.indexOf("mailto:") >= 0) {
					hyperlinkType = 3;
				}
			}

			// Bit 0x08 adds a location, joined with '#' to any address, and makes the link type 1.
			if ((flags & 0x08) != 0) {
				k = k + 4;
				int leadLen = stream.readInt();
				if (dataLen - leadLen - k >= 0) {
					hyperlink = stream.readString(leadLen - 1, 1);
					if (frame != null && hyperlink != null) {
						frame = frame + "#" + hyperlink;
					}
					else if (frame == null && hyperlink != null) {
						frame = hyperlink;
					}
					stream.seekRelative(2);
					hyperlinkType = 1;
				}
			}

			HyperLink h = new HyperLink();
			boolean b1 = false;
			// hType 0 or 1 skips the location and sheet settings; readHyperlinkAt passes 0 and
			// uses only the address.
			if (hType == 1 || hType == 0) {
				b1 = true;
			}
			h.setSheet(context.cellHost);
			if (!b1 && hyperlinkType == 1) {
				if (frame.equalsIgnoreCase("_Top")) {
					h.setWPTarget(0);
					h.setWPType(0);
					h.setWPBookmarkName(frame);
					frame = DocumentLabels.topDocument;
				}
				else if (frame.startsWith("_")) {
					h.setWPTarget(1);
					h.setWPType(1);
					h.setWPBookmarkName(frame);
					frame = frame.substring(1);
				}
				else {
					h.setWPTarget(2);
					h.setWPType(2);
					h.setWPBookmarkName(frame);
				}
				String fileName = context.fileName;
				int p1 = fileName.lastIndexOf(".");
				if (p1 > 0) {
					fileName = fileName.substring(0, p1);
				}
				h.setSourceBookName(fileName);
			}
			h.setHyperlink(hyperlinkType, frame);
			if (!b1) {
				if (hyperlinkType == 1) {
					h.setWPSheetID(context.cellHost.getID());
				}
				else {
					h.setIsEditable(true);
				}
				h.setHyperlinkType(1);
			}
			return h;

		}
		catch (Exception e) {
			FcShapeLayout.logException(e);
		}
		return null;
	}

	/**
	 * Fills and rewrites the runs of one paragraph, returning false when none remain or on
	 * failure. With context.changed it interleaves text runs with field marks; otherwise every run
	 * is simply read in turn. A line break is appended when the paragraph does not already end in
	 * one.
	 */
	public boolean parseRuns(RandomAccessStream fcdStream, RandomAccessStream storyStream, int mode0, long bodyPosition, int textPos0) {
		try {
			finalizeRuns();
			int mode = mode0;
			// Splitting at stored positions happens only in mode 0 and before any reading, while
			// runs still hold source lengths.
			if (mode == 0) {
				if (context.hasColumnNames) {
					splitRunsAtLineBreaks(textPos0);
				}
				if (context.hasCellMeta) {
					splitRunsAtCharBreaks(textPos0);
				}
			}
			stream = storyStream;
			this.mode = mode;
			streamPos = bodyPosition;
			textPos = textPos0;
			if (context.changed) {
				for (insertIndex = 0; insertIndex < runs.size();) {
					currentRun = runs.elementAt(insertIndex);
					// Zero-length runs are removed without moving any counter.
					if (currentRun.baseOffset == 0) {
						runs.removeElementAt(insertIndex);
						continue;
					}
					int cp = context.bookmarkStore.get(context.cellCount);
					if (textPos == cp) {
						// field mark: split off a single character for it
						if (currentRun.baseOffset > 1) {
							RunReader run = currentRun.clone();
							run.start = currentRun.start + (currentRun.simple ? 1 : 2);
							run.baseOffset = currentRun.baseOffset - 1;
							run.count = currentRun.count - 1;
							runs.add(insertIndex + 1, run);
							currentRun.baseOffset = 1;
							currentRun.end = run.start;
							currentRun.count = 1;
						}
						int pos = context.fieldMarkTypes.elementAt(context.cellCount).byteValue();
						if (pos == 19) {
							recordRangeStarts();
							if ((mode == 0) && (context.hasBlockRanges)) {
								recordRangeEnds();
							}
							// A dropped mark still consumes its source character but adds nothing
							// to streamPos.
							if (!pushField()) {
								runs.removeElementAt(insertIndex);
							}
							else {
								// Attribute -294 is removed from every kept mark run.
								currentRun.attributes.removeAttribute(-294);
								markFieldRun(currentRun, 0);
								pushRevision();
								currentRun.chars = FieldChars.fieldBegin;
								insertIndex += 1;
								streamPos += 1;
								applyAutoshape(currentRun);
							}
						}
						else if (pos == 20) {
							applyTabLeader();
							recordRangeStarts();
							if ((mode == 0) && (context.hasBlockRanges)) {
								recordRangeEnds();
							}
							if (!handleFieldSeparator()) {
								runs.removeElementAt(insertIndex);
							}
							else {
								currentRun.attributes.removeAttribute(-294);
								restoreRevision();
								markFieldRun(currentRun, 0);
								currentRun.chars = FieldChars.fieldSeparator;
								insertIndex += 1;
								streamPos += 1;
								applyAutoshape(currentRun);
							}
						}
						else if (pos == 21) {
							recordRangeStarts();
							if ((mode == 0) && (context.hasBlockRanges)) {
								recordRangeEnds();
							}
							if (!handleFieldEnd()) {
								runs.removeElementAt(insertIndex);
							}
							else {
								currentRun.attributes.removeAttribute(-294);
								restoreRevision();
								markFieldRun(currentRun, 0);
								currentRun.chars = FieldChars.fieldEnd;
								insertIndex += 1;
								streamPos += 1;
								applyAutoshape(currentRun);
							}
						}
						textPos++;
						offset++;
						if (++context.cellCount == context.bookmarkStore.size() - 1) {
							// last mark reached: close every field still open
							context.changed = false;
							int len = context.fieldList.size();
							if (len > 0) {
								for (len--; len >= 0; len--) {
									// Fields are closed innermost first; one still in its code
									// part first gets a separator and placeholder result.
									currentField = context.fieldList.elementAt(len);
									fieldState = context.fieldMap.get(currentField);
									if (fieldState.partKind == 19) {
										appendFieldResult(null, false, 10);
									}
									fieldState.endPos = streamPos;
									updateFieldBoundary(2);
									RunReader iRun = currentRun.clone();
									markFieldRun(iRun, 0);
									iRun.chars = FieldChars.fieldEnd;
									iRun.baseOffset = 1;
									iRun.count = 1;
									runs.add(insertIndex++, iRun);
									streamPos++;
									context.fieldList.removeElementAt(len);
								}
								context.fieldItems.removeAllElements();
								context.fieldDepth = 0;
							}
						}
						continue;
					}
					// Example: textPos 50, a 10-character run and a mark at 55 split into 5 and 5
					// characters at byte start + 5, or + 10 for non-simple runs.
					if (textPos < cp) {
						int loc = 0;
						if (textPos + currentRun.baseOffset <= cp) {
							applyFieldSwitch();
							currentRun.readRun(fcdStream, storyStream, textPos, streamPos, mode, context.charOffset + offset, this);
							if (!appendRunToField()) {
								runs.removeElementAt(insertIndex);
							}
							else {
								insertIndex += 1;
								streamPos += currentRun.baseOffset;
								applyAutoshape(currentRun);
							}
						}
						else {
							RunReader run = currentRun.clone();
							loc = currentRun.start + ((cp - textPos) << (currentRun.simple ? 0 : 1));
							currentRun.end = loc;
							currentRun.baseOffset = currentRun.simple ? (loc - currentRun.start) : (loc - currentRun.start) / 2;
							currentRun.count = currentRun.baseOffset;
							run.start = loc;
							run.baseOffset = run.simple ? run.end - loc : (run.end - loc) / 2;
							run.count = run.baseOffset;
							runs.add(insertIndex + 1, run);
							applyFieldSwitch();
							currentRun.readRun(fcdStream, storyStream, textPos, streamPos, mode, context.charOffset + offset, this);
							if (!appendRunToField()) {
								runs.removeElementAt(insertIndex);
							}
							else {
								insertIndex += 1;
								streamPos += currentRun.baseOffset;
								applyAutoshape(currentRun);
							}
						}
						textPos += currentRun.count;
						offset += currentRun.count;
						if (context.hasPendingLinks) {
							flushShapes();
						}
						continue;
					}

					// The mark position already lies behind textPos, so the index moves to the
					// next mark, splitting the run if that mark falls inside it.
					if (context.cellCount < context.bookmarkStore.size() - 1) {
						int cc = context.bookmarkStore.get(++context.cellCount);
						if (textPos + currentRun.baseOffset > cc && cc > textPos) {
							RunReader run = currentRun.clone();
							int loc = currentRun.start + ((cc - textPos) << (currentRun.simple ? 0 : 1));
							currentRun.end = loc;
							currentRun.baseOffset = currentRun.simple ? (loc - currentRun.start) : (loc - currentRun.start) / 2;
							currentRun.count = currentRun.baseOffset;
							run.start = loc;
							run.baseOffset = run.simple ? run.end - loc : (run.end - loc) / 2;
							run.count = run.baseOffset;
							runs.add(insertIndex + 1, run);
						}
					}
					currentRun.readRun(fcdStream, storyStream, textPos, streamPos, mode, context.charOffset + offset, this);
					if (currentRun.baseOffset > 0) {
						insertIndex += 1;
						streamPos += currentRun.baseOffset;
					}
					else {
						runs.remove(insertIndex);
					}
					textPos += currentRun.count;
					offset += currentRun.count;
				}
			}
			else {
				for (insertIndex = 0; insertIndex < runs.size();) {
					currentRun = runs.elementAt(insertIndex);
					currentRun.readRun(fcdStream, storyStream, textPos, streamPos, mode, context.charOffset + offset, this);
					if (currentRun.baseOffset > 0) {
						insertIndex += 1;
						streamPos += currentRun.baseOffset;
					}
					else {
						runs.remove(insertIndex);
					}
					textPos += currentRun.count;
					offset += currentRun.count;

					if (context.hasPendingLinks) {
						flushShapes();
					}
				}
			}
			int len0 = runs.size();
			if (len0 == 0) {
				return false;
			}
			currentRun = runs.elementAt(len0 - 1);
			char ch = currentRun.chars[currentRun.baseOffset - 1];
			// make sure the paragraph ends with a break character
			if (ch != '\n' && ch != '\f' && ch != 15 && ch != 7) {
				currentRun = context.borrowRunReader();
				currentRun.chars = new char[] { '\n' };
				currentRun.baseOffset = 1;
				currentRun.count = 1;
				streamPos += 1;
				runs.addElement(currentRun);
				if (!dirty && tracking) {
					ParseState t = sink;
					if (t != null) {
						t.pendingBreak = true;
					}
				}
			}
			return true;
		}
		catch (Exception e) {
			FcShapeLayout.logException(e);
			// On failure offset is set to the total count of the runs gathered so far, the runs
			// are cleared and false is returned.
			int sIndex = 0;
			offset = 0;
			for (int i = 0, len0 = runs.size(); i < len0; i++) {
				RunReader iRun = runs.elementAt(i);
				sIndex = sIndex + iRun.count;
			}
			offset = sIndex;
			runs.clear();
		}
		return false;
	}
}
