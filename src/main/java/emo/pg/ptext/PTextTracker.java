/*
 * Reacts to edits on one presentation text document, with behaviour chosen by the type given at
 * construction. Inserts, pastes, removals and attribute calls pass through doBody, which hands the
 * position to PModelUtil for types 2 and 3. For type 1 only, they also pass through setState,
 * which flips the current slide's default-note flag and records a DefaultNoteUndo. Paragraph and
 * leaf attribute changes also run setStyleAttr, which merges chosen attributes into the shared
 * PStyle when the section uses master attributes.
 */
package emo.pg.ptext;

import doc.model.api.AttributeSet2;
import doc.model.api.Document2;
import doc.model.api.Element2;
import doc.model.api.Interruptible;

import emo.commonkit.font.FontCache;
import emo.commonpg.PGRenderUtils;
import emo.doors.AttrUtil;
import emo.pg.model.Presentation;
import emo.pg.model.slide.Slide;
import emo.pg.undo.DefaultNoteUndo;
import emo.pg.undo.StyleUndoEdit;
import emo.simpletext.model.STAttrStyleManager;
import emo.system.link.ClipItem;

public final class PTextTracker implements Interruptible {

	private Document2 doc;
	/**
	 * Selects behaviour: 1 drives default-note tracking, and 2 and 3 pick the PModelUtil body
	 * routine. getOrder maps 0, 1 and 2 to order values; any other type makes those paths no-ops
	 * and getOrder return 0.
	 */
	private int type = -1;

	/**
	 * Applies every triple of set (an attribute id, then two shorts that AttrUtil.toInt joins into
	 * one int) to a copy of attr. A null set, or one shorter than a triple, returns attr itself
	 * rather than a copy.
	 */
	private short[] mergAttr(short[] attr, short[] set) {
		if (set == null || set.length < 3) {
			return attr;
		}
		// The copy matters because setAttribute overwrites a matching value in place, which would
		// otherwise modify the caller's array.
		short[] temp = new short[attr.length];
		System.arraycopy(attr, 0, temp, 0, attr.length);
		for (int i = 0; i < set.length; i += 3) {
			 temp = setAttribute(temp, set[i], AttrUtil.toInt(set[i + 1], set[i + 2]));
		}

		return temp;
	}
	
	/**
	 * Keeps attr as id-sorted triples. A matching id is overwritten, or removed when value is
	 * Integer.MIN_VALUE; the first larger id marks the insertion point; otherwise the triple is
	 * appended. Example: {5,a,b, 9,c,d} with id 7 stops at i = 3 and yields {5,a,b, 7,x,y, 9,c,d}.
	 */
	private short[] setAttribute(short[] attr, int attrId, int value) {
		for (int i = 0; i < attr.length; i += 3) {
			if (attr[i] == attrId) {
				if (value == Integer.MIN_VALUE) {
					short[] temp = new short[attr.length - 3];
					System.arraycopy(attr, 0, temp, 0, i);
					System.arraycopy(attr, i + 3, temp, i, attr.length - 3 - i);
					attr = temp;
				} else {
					AttrUtil.setInt(attr, ++i, value);
				}
				return attr;
			} else if (attr[i] > attrId) {
				short[] temp = new short[attr.length + 3];
				System.arraycopy(attr, 0, temp, 0, i);
				temp[i] = (short)attrId;
				// i steps to the value slot for setInt and back, so the copy below starts at the
				// displaced triple and shifts it and the rest three places right.
				i++;
				AttrUtil.setInt(temp, i, value);
				i--;
				System.arraycopy(attr, i, temp, i + 3, attr.length - i);
				return temp;
			}
		}
		short[] temp = new short[attr.length + 3];
		System.arraycopy(attr, 0, temp, 0, attr.length);
		temp[attr.length] = (short)attrId;
		AttrUtil.setInt(temp, attr.length + 1, value);
		attr = temp;
		return attr;
	}

	public PTextTracker(Document2 doc, int type) {
		this.doc = doc;
		this.type = type;
	}

	public byte getOrder() {
		switch (type) {
		case 0:
			return 1;
		case 1:
			return 16;
		case 2:
			return 18;
		}
		return 0;
	}

	/**
	 * Runs only while the document records undo. The DefaultNoteUndo is fired before the flag
	 * changes, so it sees the prior state. On insert it fires when the length at offset is 1 and
	 * the note is still default; on removal it fires when at most 1 remains after removeLen and
	 * the note is not default.
	 */
	private void setState(boolean isInsert, long offset, long removeLen) {
		if (!doc.getUndoFlag()) {
			return;
		}
		Slide slide = ((Presentation)PGRenderUtils.getPresentationFromSheet(doc)).getCurrentSlide();
		if (isInsert) {
			long ss = doc.getLength(offset);
			if (ss == 1 && slide.isDefaultNote()) {
				doc.fireUndoableEditUpdate(new DefaultNoteUndo(slide, true, offset));
				slide.setDefaultNote(false);
			}
		} else if (doc.getLength(offset) - removeLen <= 1 && !slide.isDefaultNote()) {
			doc.fireUndoableEditUpdate(new DefaultNoteUndo(slide, false, offset + removeLen));
			slide.setDefaultNote(true);
		}
	}

	/**
	 * Stored and returned for Interruptible; nothing in this class reads it.
	 */
	private boolean interupter;

	public void doBody(long st) {
		if (type == 2) {
			PModelUtil.accessDoBody(doc, st);
		} else if (type == 3) {
			PModelUtil.secedeDoBody(doc, st);
		}
	}

	public void insertBreak(long s, AttributeSet2 set, int len, int type) {
		if (this.type == 1) {
			setState(true, s, 0);
		}
	}

	public void insertNote(long pos, AttributeSet2 leafAttr, int leafConstraint,
			String data, int paraConstraint) {
	}

	public void insertString(long position, String data, AttributeSet2 leafAttr,
			AttributeSet2 paraAttr, int start) {
		insertString(position, data, leafAttr);
	}

	public void insertString(long position, String[] rows, String rowType,
			AttributeSet2[] leafAttrs) {
		insertString(position, rowType, null);
	}

	/**
	 * Returns position unchanged; the data and attr arguments are not used, which is why both
	 * other insertString overloads can delegate here.
	 */
	public long insertString(long position, String data, AttributeSet2 attr) {
		doBody(position);
		if (this.type == 1) {
			setState(true, position, 0);
		}
		return position;
	}

	/**
	 * Type 1 updates the note state only while PModelUtil reports Eword editing; doBody runs for
	 * every type afterwards.
	 */
	public void paste(long pos, ClipItem item) {
		if (type == 1 && PModelUtil.isEditingEword(doc)) {
			setState(true, pos, 0);
		}
		doBody(pos);
	}

	public void remove(long pos, long size) {
		if (this.type == 1) {
			setState(false, pos, size);
		}
	}

	public void setDocAttributes(AttributeSet2 attrs) {
	}

	public void setLeafAttributes(long position, long len, AttributeSet2 attrs) {
		doBody(position);
		setStyleAttr(position, len, attrs);
	}

	public void setLeafStyle(long position, long size, int style) {
		doBody(position);
	}

	public void setParagraphAttributes(long position, int len, int style,
			AttributeSet2 attrs) {
	}

	public void setParagraphAttributes(long start, long len,
			AttributeSet2 attrs) {
		doBody(start);
		setStyleAttr(start, len, attrs);
	}

	public void setParagraphStyle(long position, long len, int style) {
		doBody(position);
	}

	/**
	 * 设置段落属性时为了保持风格跟属性的同步
	 * @param start 文字起始
	 * @param len 文字长度
	 * @param attr 设置的属性
	 */
	private void setStyleAttr(long start, long len, AttributeSet2 attr) {
		// Stops unless the section at start uses master attributes.
		STAttrStyleManager asm = doc.getAttributeStyleManager();
		AttributeSet2 as = doc.getSection(start).getAttributes();
		if (!asm.isMaster(as)) {
			return;
		}
		short[] attrs = attr.getAttributes(doc);
		if (attrs == null || attrs.length < 3) {
			return;
		}
		// Walks the triples from the end, so removing one keeps the indices of the earlier,
		// unvisited triples valid. Any -307 id cancels the whole sync. Each removal builds a new
		// array, so the array from getAttributes is never written.
		for (int i = attrs.length - 3; i >= 0; i -= 3) {
			if (attrs[i] == -307) {
				return;
			} else if (attrs[i] == 	-276 ||
						attrs[i] == 	111 ||
						attrs[i] == 	110 ||
						attrs[i] == 	-275 ||
						attrs[i] == 	-274 ||
						attrs[i] == 	-277 ||
						attrs[i] == 	-9 ||
						attrs[i] == 	-313 ||
						attrs[i] == 	152 ||
						attrs[i] == 	-6 ||
						attrs[i] == 	-282 ||
						attrs[i] == 	-487 ||
						attrs[i] ==	-488) {
				// Stops rather than removing the last remaining triple.
				if (attrs.length < 6) {
					return;
				}
				short[] temp = new short[attrs.length - 3];
				System.arraycopy(attrs, 0, temp, 0, i);
				System.arraycopy(attrs, i + 3, temp, i, attrs.length - 3 - i);
				attrs = temp;
			}
		}
		Presentation prs = (Presentation)PGRenderUtils.getPresentationFromSheet(doc);
		PStyle pts = prs.getPStyle();
		int type = -1;
		// pos jumps to each paragraph's end offset before the increment, so the scan moves
		// paragraph by paragraph. The old based-style array is pushed to undo before the merged
		// one replaces it.
		for (long pos = start; pos < start + len; pos++) {
			Element2 e = doc.getParagraph(pos);
			type = asm.getBasedStyle(e.getAttributes());
			pos = e.getEndOffset(doc);
			short[] a = pts.getStyle(type);
			if (a == null) {
				continue;
			}
			if (doc.getUndoFlag()) {
				doc.fireUndoableEditUpdate(new StyleUndoEdit(pts, type, a));
			}
			pts.setStyle(type, mergAttr(a, attrs));
		}
		// Font arrays are reset, and the style of the paragraph at start is pushed to the
		// presentation once, after all merges.
		FontCache.resetFontArrays(null);
		StyleUndoEdit.updateStyle(prs, asm.getBasedStyle(doc.getParagraph(start)));
	}

	public void setSectionAttributes(long position, long len, AttributeSet2 attrs) {
		doBody(position);
	}

	public void changeCase(long start, long len, int type) {
	}

	public void moveShapeLeaf(long position, long len) {
	}

	public void removeShapeLeaf(long pos) {
	}

	public void removeShapeLeaf(long pos, long size) {
	}

	public void insertShapeLeaf(long pos, AttributeSet2 leafAttr) {
	}

	public void copy(long[] location, ClipItem result) {
	}

	public void setInterrupted(boolean interupt) {
		this.interupter = interupt;
	}

	public boolean isInterrupted() {
		return interupter;
	}

}
