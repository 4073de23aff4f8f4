/*
 * Models a field as a node in a tree held in a document's auxiliary sheet. Each Field keeps three
 * position handles (start, middle, end) into the text, plus int links (parent, first child,
 * previous and next sibling) that name other Field objects by their owner index; those links are
 * resolved through ElementUtil.getObject on the aux sheet. addChild, addChildren and the static
 * removers keep sibling chains ordered by start offset and nested by range, and recursive walks
 * over the first-child/next-sibling links gather text, deltas, flags or descendants. Text from
 * start to middle is the field code and text from middle to the end mark is the result. clone and
 * getBytes carry a field to another sheet or into bytes.
 */
package emo.simpletext.func.field;

import doc.model.api.Document2;
import doc.model.api.RawDocument;

import emo.doors.AbstractDoorsObject;
import emo.doors.SharedAttrLib;
import emo.doors.file.GrowableBytes;
import emo.doors.file.PrimitiveBytes;
import emo.doors.AttributedObject;
import emo.doors.DoorsAttribute;
import emo.doors.DoorsSheet;
import emo.simpletext.model.AttributeUtil;
import emo.simpletext.model.ElementUtil;

import java.util.Vector;

public class Field extends AbstractDoorsObject implements AttributedObject {

	/**
	 * This field's own index among the aux sheet's type-64 objects. setParent, setChild,
	 * setPreField and setNextField store the linked field's owner, so it must be set before a
	 * field is linked to others. -1 means unset, as it does in the four link columns below.
	 */
	private int owner = -1;
	private int parent = -1;
	private int child = -1;
	private int nextField = -1;
	private int preField = -1;
	/**
	 * Offsets relative to a base passed to initDelta. They are transient, so they are not written
	 * by getBytes and must be recomputed after loading.
	 */
	private transient long endDelta;
	private transient long startDelta;
	private transient long middleDelta;

	/**
	 * Position handles from Document2.createPosition, not offsets. Every offset getter looks the
	 * handle up through getPosition, and every offset setter writes back through setPosition.
	 */
	private int startID;
	private int middleID;
	private int endID;
	/**
	 * The low 32 bits hold the field ID. Bits 32, 33 and 34 hold the show-code, locked and
	 * formatted flags, as read by isShowCode, isLocked and isFormated.
	 */
	private long protities;

	private transient String documentFieldName;

	public Field() {
	}

	protected Field(int startID, int middleID, int endID, long protities) {
		super();
		this.startID = startID;
		this.middleID = middleID;
		this.endID = endID;
		this.protities = protities;
	}

	/**
	 * The start handle is created with true and the middle and end handles with false. The two int
	 * attributes are stored directly as the parent and first-child link values.
	 */
	protected Field(long start, long middle, long end, int attributes1, int attributes2, long protities, Document2 doc) {
		super();
		this.startID = doc.createPosition(start, true);
		this.middleID = doc.createPosition(middle, false);
		this.endID = doc.createPosition(end, false);
		this.parent = attributes1;
		this.child = attributes2;
		this.protities = protities;
	}

	public Field(long start, long middle, long end, Document2 doc) {
		super();
		this.startID = doc.createPosition(start, true);
		this.middleID = doc.createPosition(middle, false);
		this.endID = doc.createPosition(end, false);
	}

	/**
	 * Collects field and its following siblings up to and including next. If next is never
	 * reached, the walk runs to the end of the sibling chain. A null field gives an empty array.
	 */
	public static Field[] getFields(Field field, Field next, Document2 doc) {
		Vector<Field> v = new Vector<Field>();
		while (field != null) {
			v.add(field);
			if (field == next) {
				break;
			}
			field = field.getNextField(doc);
		}
		return v.toArray(new Field[0]);
	}

	/**
	 * Descends through the last child at each level, so the result is the last field in document
	 * order within the subtree. A field with no children returns itself, and null returns null.
	 */
	public static Field getLastField(Field field, Document2 doc) {
		if (field == null) {
			return field;
		}
		Field child = field.getChild(doc);
		if (child == null) {
			return field;
		}
		while (child.getNextField(doc) != null) {
			child = child.getNextField(doc);
		}
		return getLastField(child, doc);
	}

	/**
	 * Unlinks field from its sibling chain. If it was the first child, the parent's child link
	 * moves to the next sibling. The removed field's own parent, previous and next links are left
	 * unchanged.
	 */
	public static void removeField(Field field, Document2 doc) {
		Field parent = field.getParent(doc);
		Field pre = field.getPreField(doc);
		Field next = field.getNextField(doc);
		if (pre == null) {
			if (parent != null) {
				parent.setChild(next);
			}
			if (next != null) {
				next.setPreField(null);
			}
		} else {
			pre.setNextField(next);
			if (next != null) {
				next.setPreField(pre);
			}
		}
	}

	/**
	 * Same unlinking for a run of siblings, where first must come before last in one chain. Fields
	 * between them keep their links to each other.
	 */
	public static void removeFields(Field first, Field last, Document2 doc) {
		Field parent = first.getParent(doc);
		Field pre = first.getPreField(doc);
		Field next = last.getNextField(doc);
		if (pre == null) {
			if (parent != null) {
				parent.setChild(next);
			}
			if (next == null) {
				return;
			}
			next.setPreField(null);
		} else {
			pre.setNextField(next);
			if (next == null) {
				return;
			}
			next.setPreField(pre);
		}
	}

	/**
	 * Inserts field by walking this field's children in start order. Example: with children
	 * spanning 5..10 and 20..30, a field at 12..15 goes before the second child. A field at 22..25
	 * is not before it, and because 30 > 25 it is handed down to that child's own addChild.
	 */
	public void addChild(Field field, Document2 doc) {
		if (getChild(doc) != null) {
			Field child = getChild(doc);

			while (child != null) {
				// The first child starting at or after the new field's start is where the field
				// goes in front. With no previous sibling, the field becomes this field's first
				// child.
				if (child.getStartOffset(doc) >= field.getStartOffset(doc)) {
					if (child.getPreField(doc) == null) {
						setChild(field);
					} else {
						field.setPreField(child.getPreField(doc));
						child.getPreField(doc).setNextField(field);
					}
					child.setPreField(field);
					field.setNextField(child);
					break;
				} else if (child.getEndOffset(doc) > field.getEndOffset(doc)) {
					if (child != null) {
						child.addChild(field, doc);
					}
					return;
				} else if (child.getNextField(doc) == null) {
					child.setNextField(field);

					field.setPreField(child);
					break;
				}

				child = child.getNextField(doc);
			}

		} else {
			setChild(field);
		}
		field.setParent(this);

	}

	/**
	 * 添加连续的多个field
	 * 
	 * @param fields
	 * @param doc
	 */
	public void addChildren(Field[] fields, Document2 doc) {
		// Only the first and last elements are linked into the chain here, so the array's fields
		// must already be chained to each other in order. Placement uses the first field's start
		// and the last field's end.
		if (fields == null || fields.length <= 0) {
			return;
		}
		final int size = fields.length;
		Field field = fields[0];
		Field inField = fields[fields.length - 1];
		if (getChild(doc) != null) {
			Field child = getChild(doc);

			while (child != null) {
				if (child.getStartOffset(doc) >= field.getStartOffset(doc)) {
					if (child.getPreField(doc) == null) {
						setChild(field);
					} else {
						field.setPreField(child.getPreField(doc));
						child.getPreField(doc).setNextField(field);
					}
					child.setPreField(inField);
					inField.setNextField(child);
					for (int i = 0; i < size; i++) {
						fields[i].setParent(this);
					}
					break;
				} else if (child.getEndOffset(doc) > inField.getEndOffset(doc)) {
					if (child != null) {
						child.addChildren(fields, doc);
					}
					return;
				} else if (child.getNextField(doc) == null) {
					child.setNextField(field);

					field.setPreField(child);
					for (int i = 0; i < size; i++) {
						fields[i].setParent(this);
					}
					break;
				}

				child = child.getNextField(doc);
			}

		} else {
			setChild(field);
			for (int i = 0; i < size; i++) {
				fields[i].setParent(this);
			}
		}

	}

	/**
	 * 将域修改成普通的文本
	 * 
	 * @param doc
	 */
	public void changeFieldToNormalText(Document2 doc) {
		// Children are converted before this field's own marks are removed.
		Field child = getChild(doc);
		while (child != null) {
			child.changeFieldToNormalText(doc);
			child = child.getNextField(doc);
		}

		// First removes everything from start up to middle, which is the code part including the
		// opening mark. Then it removes the one-character end mark. The end offset is read again
		// after the first removal. Documents that are not RawDocument are left untouched.
		if (doc instanceof RawDocument) {
			((RawDocument) doc).hremove(getStartOffset(doc), getMiddleOffset(doc) - getStartOffset(doc));
			((RawDocument) doc).hremove(getEndOffset(doc) - 1, 1);
		}
	}

	@Override
	public void clear(DoorsSheet sheet, int row, int col) {
	}

	@Override
	public DoorsAttribute clone(DoorsSheet oldsheet, int oldrow, DoorsSheet newsheet, int row, int flag) {
		Field f = (Field) super.clone(oldsheet, oldrow, newsheet, row, flag);
		int type = AbstractDoorsObject.getFlag(flag);
		// For flag type 3 the copy is returned as is, keeping its links and attribute indices.
		if (type == 3) {
			return f;
		}

		// Attribute values in others are indices into the sheet's SharedAttrLib. Each one is
		// looked up as a string in the old library and mapped into the new one, so the copy refers
		// to the same values under new indices.
		short[] attrs = others;
		if (attrs != null) {
			SharedAttrLib oldlib = oldsheet.getParent().getSharedAttrLib();
			SharedAttrLib newlib = newsheet.getParent().getSharedAttrLib();
			{
				int index = AttributeUtil.getAttr(attrs, 16613);
				if (index >= 0) {
					final int type1 = 536870966;
					String value = (String) oldlib.getEntry(type1, index);
					int newindex = newlib.mapValue(value, type1);
					f.setOthers(AttributeUtil.setAttr(f.getOthers(), 16613, newindex));
				}
			}
			{
				int index = AttributeUtil.getAttr(attrs, 16616);
				if (index >= 0) {
					final int type1 = 536870966;
					String value = (String) oldlib.getEntry(type1, index);
					int newindex = newlib.mapValue(value, type1);
					f.setOthers(AttributeUtil.setAttr(f.getOthers(), 16616, newindex));
				}
			}
			{
				int index = AttributeUtil.getAttr(attrs, 16619);
				if (index >= 0) {
					final int type1 = 536870966;
					String value = (String) oldlib.getEntry(type1, index);
					int newindex = newlib.mapValue(value, type1);
					f.setOthers(AttributeUtil.setAttr(f.getOthers(), 16619, newindex));
				}
			}
			{
				int index = AttributeUtil.getAttr(attrs, 16624);
				if (index >= 0) {
					final int type1 = 536870966;
					String value = (String) oldlib.getEntry(type1, index);
					int newindex = newlib.mapValue(value, type1);
					f.setOthers(AttributeUtil.setAttr(f.getOthers(), 16624, newindex));
				}
			}
			{
				// This attribute indexes an int array of string indices. Each element is remapped
				// first, and the rebuilt array is then mapped into the new library as a whole.
				int index = AttributeUtil.getAttr(attrs, 16623);
				int[] values = null;
				if (index >= 0) {
					values = (int[]) oldlib.getEntry(536870967, index);
				}
				if (values != null && values.length > 0) {
					int[] newIndexs = new int[values.length];
					for (int i = 0; i < newIndexs.length; i++) {
						final int type1 = 536870966;
						String value = (String) oldlib.getEntry(type1, values[i]);
						int newindex = newlib.mapValue(value, type1);
						newIndexs[i] = newindex;
					}
					int newindex = newlib.mapValue(newIndexs, 536870967);
					f.setOthers(AttributeUtil.setAttr(f.getOthers(), 16623, newindex));
				}

			}
		}

		// The copy is detached from the source tree, so it must be given an owner and linked again
		// by the caller.
		f.parent = -1;
		f.child = -1;
		f.nextField = -1;
		f.preField = -1;
		f.owner = -1;

		return f;

	}

	@Override
	public void dispose() {
		parent = -1;
		child = -1;
		preField = -1;
		nextField = -1;
	}

	@Override
	public int getAttrType() {
		return -1;
	}

	/**
	 * The save adjustment runs first and adjustAfterOpen runs before returning, so the field is
	 * restored once the bytes are built.
	 */
	@Override
	public byte[] getBytes(DoorsSheet ss, int row) {
		adjustBeforeSave(ss, -1, -1);

		final GrowableBytes bytes = new GrowableBytes();
		byte[] bs = super.getBytes(ss, row);
		if (bs != null) {
			bytes.appendBytes(bs);
		}

		Field parent = getParent(ss);
		if (parent != null) {
			bytes.appendBytes(parent.getBytes(ss, row));
		}

		Field child = getChild(ss);
		if (child != null) {
			bytes.appendBytes(child.getBytes(ss, row));
		}

		Field nextField = getNextField(ss);
		if (nextField != null) {
			bytes.appendBytes(nextField.getBytes(ss, row));
		}

		Field parent1 = getParent(ss);
		if (parent1 != null) {
			bytes.appendBytes(parent1.getBytes(ss, row));
		}

		// Each reserve grows the buffer and then the value is written into the reserved tail. The
		// three 4-byte handles and the 8-byte protities add 20 bytes in total.
		bytes.reserve(4);
		PrimitiveBytes.writeInt(bytes.buffer, bytes.size - 4, startID);

		bytes.reserve(4);
		PrimitiveBytes.writeInt(bytes.buffer, bytes.size - 4, middleID);

		bytes.reserve(4);
		PrimitiveBytes.writeInt(bytes.buffer, bytes.size - 4, endID);

		bytes.reserve(8);
		PrimitiveBytes.writeLong(bytes.buffer, bytes.size - 8, protities);

		adjustAfterOpen(ss, -1, -1);

		return bytes.toByteArray();
	}

	/**
	 * 获取子域
	 * 
	 * @param doc
	 * @return
	 */
	public Field getChild(Document2 doc) {
		return (child == -1) ? null : (Field) ElementUtil.getObject(doc.getAuxSheet(), 64, child);
	}

	public Field getChild(DoorsSheet ss) {
		return (child == -1) ? null : (Field) ElementUtil.getObject(ss.getAuxSheet(), 64, child);
	}

	public int getChildCol() {
		return child;
	}

	/**
	 * Appends all descendants depth-first in pre-order, with each child before its own children,
	 * into the given vector and returns it.
	 */
	public Vector getChildren(Vector children, Document2 doc) {
		Field child = getChild(doc);
		while (child != null) {
			children.add(child);
			if (child.getChild(doc) != null) {
				children = child.getChildren(children, doc);
			}
			child = child.getNextField(doc);
		}

		return children;
	}

	public String getDocumentFieldName() {
		return documentFieldName;
	}

	@Override
	public long getDoorsObjectSize(int version) {
		return 40;
	}

	@Override
	public int getDoorsObjectType() {
		return 3801088;
	}

	public long getEndDelta() {
		return endDelta;
	}

	public int getEndID() {
		return endID;
	}

	public long getEndOffset(Document2 doc) {
		return doc.getPosition(endID);
	}

	/**
	 * The code text lies strictly between the start mark and the middle. Example: start 10 and
	 * middle 20 read 8 characters from offset 11, then trim them. A null field, a length under 1
	 * or null text gives "".
	 */
	public String getFieldCode(Document2 doc, Field field) {
		if (field != null) {
			final long s = field.getStartOffset(doc);
			final long middle = field.getMiddleOffset(doc);
			final long offset = s + 1;
			final long len = middle - 2 - s;
			if (offset >= 0) {
				if (len < 1) {
					return "";
				}
				String text = doc.getTextString(offset, len);
				if (text == null) {
					return "";
				} else {
					text = text.trim();
					return text;
				}
			}
		}

		return "";
	}

	/**
	 * 获取域的ID号
	 * 
	 * @return
	 */
	public int getFieldID() {
		// Takes the low 32 bits of protities, so the flag bits above them do not affect the ID.
		return (int) (this.protities & 0xffffffffL);
	}

	@Override
	public int getInternalType() {
		return 3801088;
	}

	public long getMiddleDelta() {
		return middleDelta;
	}

	public int getMiddleID() {
		return middleID;
	}

	public long getMiddleOffset(Document2 doc) {
		return doc.getPosition(middleID);
	}


	/** End of the field's result: the offset of the end mark. */
	public long getResultEnd(Document2 doc) {
		return getEndOffset(doc) - 1;
	}

	/** Start of the leaf that holds the field's start mark. */
	public long getStartLeafOffset(Document2 doc) {
		return doc.getLeafStartOffset(getStartOffset(doc));
	}

	public Field getNextField(Document2 doc) {
		return (nextField == -1) ? null : (Field) ElementUtil.getObject(doc.getAuxSheet(), 64, nextField);
	}

	public Field getNextField(DoorsSheet ss) {
		return (nextField == -1) ? null : (Field) ElementUtil.getObject(ss.getAuxSheet(), 64, nextField);
	}

	public int getNextFieldCol() {
		return nextField;
	}

	public int getOwnCol() {
		return owner;
	}

	/**
	 * 获取父域
	 * 
	 * @param doc
	 * @return
	 */
	public Field getParent(Document2 doc) {
		return (parent == -1) ? null : (Field) ElementUtil.getObject(doc.getAuxSheet(), 64, parent);
	}

	public Field getParent(DoorsSheet ss) {
		return (parent == -1) ? null : (Field) ElementUtil.getObject(ss.getAuxSheet(), 64, parent);
	}

	/**
	 * 获取父域
	 * 
	 * @return col
	 */
	public int getParentCol() {
		return parent;
	}

	public Field getPreField(Document2 doc) {
		return (preField == -1) ? null : (Field) ElementUtil.getObject(doc.getAuxSheet(), 64, preField);
	}

	public Field getPreField(DoorsSheet ss) {
		return (preField == -1) ? null : (Field) ElementUtil.getObject(ss.getAuxSheet(), 64, preField);
	}

	public int getPreFieldCol() {
		return preField;
	}

	/**
	 * 获取domain对象的额外属性
	 */
	public long getProtities() {
		return protities;
	}

	public long getStartDelta() {
		return startDelta;
	}

	public int getStartID() {
		return startID;
	}

	public long getStartOffset(Document2 doc) {
		return doc.getPosition(startID);
	}

	/**
	 * Builds the result text from middle up to, but not including, the end mark. Each child
	 * starting at or after the current offset contributes its own valid text in place of its whole
	 * span. Children starting before the offset are skipped.
	 */
	public String getValidText(Document2 doc) {
		Field child = getChild(doc);
		long offset = getMiddleOffset(doc);
		String result = "";
		if (child != null) {
			while (child != null) {
				if (child.getStartOffset(doc) >= offset) {
					result = result + doc.getTextString(offset, child.getStartOffset(doc) - offset);
					result += child.getValidText(doc);
					offset = child.getEndOffset(doc);
				}
				child = child.getNextField(doc);
			}
			result = result + doc.getTextString(offset, getEndOffset(doc) - offset - 1);
		} else {
			result = doc.getTextString(offset, getEndOffset(doc) - offset - 1);
		}

		return result;
	}

	/**
	 * Example: with start 100 and a field at 110, middle 120 and end 130, the deltas are 10, 20
	 * and 30. A middle handle of 0 records -1 as the middle delta. All descendants are measured
	 * from the same start.
	 */
	public void initDelta(long start, Document2 doc) {
		final long s = getStartOffset(doc) - start;
		setStartDelta(s);
		setMiddleDelta((middleID != 0) ? (getMiddleOffset(doc) - getStartOffset(doc) + s) : -1);
		setEndDelta(getEndOffset(doc) - getStartOffset(doc) + s);
		Field child = getChild(doc);
		while (child != null) {
			child.initDelta(start, doc);
			child = child.getNextField(doc);
		}
	}

	public boolean isFormated() {
		return (this.protities & 0x400000000L) == 0x400000000L;
	}

	/**
	 * 是否锁定
	 * 
	 * @return
	 */
	public boolean isLocked() {
		return (this.protities & 0x200000000L) == 0x200000000L;
	}

	/**
	 * 是否显示代码
	 * 
	 * @return
	 */
	public boolean isShowCode() {
		return (this.protities & 0x100000000L) == 0x100000000L;
	}

	@Override
	public void prepareMove(DoorsSheet oldsheet, int oldrow, DoorsSheet newsheet, int row, int offset, int direction) {
	}

	public void printData(Document2 doc, int level) {
		Field child = getChild(doc);
		while (child != null) {
			for (int i = 0; i < level; i++) {
			}
			child.printData(doc, level + 1);
			child = child.getNextField(doc);
		}

	}

	/**
	 * Delegates to the static removeField, which finds the parent through field itself.
	 */
	public void removeChild(Field field, Document2 doc) {
		removeField(field, doc);
	}

	/**
	 * Only clears the first-child link. The former children keep their parent links.
	 */
	public void removeChildren() {
		this.child = -1;
	}

	public void setChild(Field field) {
		this.child = (field == null) ? -1 : field.owner;
	}

	public void setDocumentFieldName(String documentFieldName) {
		this.documentFieldName = documentFieldName;
	}

	public void setEndDelta(long endDelta) {
		this.endDelta = endDelta;
	}

	public void setEndID(int endID) {
		this.endID = endID;
	}

	public void setEndOffset(long endOffset, Document2 doc) {
		doc.setPosition(this.endID, endOffset);
	}

	/**
	 * 设置域的id号
	 * 
	 * @param fieldID
	 */
	public void setFieldID(int fieldID) {
		// Keeps the upper 32 bits that hold the flags and places the ID below them, where
		// getFieldID reads it.
		final long h32 = this.protities & 0xffffffff00000000L;
		this.protities = h32 + fieldID;
	}

	public void setFormated(boolean formated) {
		this.protities = formated ? (this.protities | 0x400000000L)
				: (this.protities & (~0x400000000L));
	}

	public void setLocked(boolean locked) {
		this.protities = locked ? (this.protities | 0x200000000L)
				: (this.protities & (~0x200000000L));
	}

	public void setMiddleDelta(long middleDelta) {
		this.middleDelta = middleDelta;
	}

	public void setMiddleID(int middleID) {
		this.middleID = middleID;
	}

	public void setMiddleOffset(long offset, Document2 doc) {
		doc.setPosition(this.middleID, offset);
	}

	public void setNextField(Field field) {
		this.nextField = (field == null) ? -1 : field.owner;
	}

	public void setOwnCol(int own) {
		owner = own;
	}

	public void setParent(Field field) {
		this.parent = (field == null) ? -1 : field.owner;
	}

	public void setPreField(Field field) {
		this.preField = (field == null) ? -1 : field.owner;
	}

	/**
	 * 设置domain对象的额外属性
	 */
	public void setProtities(long protities) {
		this.protities = protities;
	}

	/**
	 * 设置是否显示代码
	 * 
	 * @param showCode
	 *            true:显示 false:不显示
	 */
	public void setShowCode(boolean showCode) {
		this.protities = showCode ? (this.protities | 0x100000000L)
				: (this.protities & (~0x100000000L));
	}

	/**
	 * Sets the flag on this field and, recursively, on every descendant.
	 */
	public void setShowCodeForAll(boolean showCode, Document2 doc) {
		this.setShowCode(showCode);
		Field child = getChild(doc);
		while (child != null) {
			child.setShowCodeForAll(showCode, doc);
			child = child.getNextField(doc);
		}
	}

	public void setStartDelta(long startDelta) {
		this.startDelta = startDelta;
	}

	public void setStartID(int startID) {
		this.startID = startID;
	}

	public void setStartOffset(long offset, Document2 doc) {
		doc.setPosition(this.startID, offset);
	}

	/**
	 * The result part is taken from middle up to the end mark, which is excluded.
	 */
	public String toString(Document2 doc) {
		final String code = getFieldCode(doc, this);
		final String text = doc.getTextString(getMiddleOffset(doc), getEndOffset(doc) - getMiddleOffset(doc) - 1);
		return "{fieldID: " + getFieldID() + " start = " + getStartOffset(doc) + " end = " + getEndOffset(doc) + " code ["
				+ code + "] result [" + text + "]}";
	}

}
