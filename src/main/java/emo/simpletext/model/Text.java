/*
 * Holds one run of characters as a char array, together with a shared attribute index in the
 * sheet's SharedAttrLib. It also keeps an optional others array of extra attributes, stored as
 * triples: a flag followed by two shorts packed into an int index. Character edits go through
 * replace, which builds a new array each time; insertChar and removeChar also shift the document's
 * offsets. clone, cloneForSS, prepareMove and clear carry the shared index and the index-bearing
 * others entries across sheets and libraries. Tree-navigation and position queries throw
 * UnsupportedOperationException.
 */
package emo.simpletext.model;

import emo.simpletext.model.ArrayConstants;
import app.util.ErrorLogger;
import app.layout.RevisionState;
import doc.model.api.AttributeSet2;
import doc.model.api.Document2;
import doc.model.api.Element2;
import doc.model.api.TextBuffer;
import app.doc.util.ShortTableSearch;
import emo.commonkit.font.FontCache;
import emo.doors.AbstractDoorsObject;
import emo.doors.AttrUtil;
import emo.doors.DoorsAttribute;
import emo.doors.DoorsSheet;
import emo.doors.SharedAttrLib;
import emo.doors.file.GrowableBytes;
import emo.doors.file.PrimitiveBytes;

/**
 * Text 在DoorsModel中的存储对象。
 *
 * <p>Text 由AttributeSet和字符串集合两部分构成。
 */
public class Text extends AbstractDoorsObject implements Element2, TextBuffer {
	/**
	 * Text的字符串集合
	 */
	private char[] text;

	public Text() {
	}

	public Text(int primaryStyle, String s, Document2 doc) {
		this(primaryStyle, s.toCharArray(), null, doc);
	}

	public Text(int primaryStyle, String s, DoorsSheet sheet) {
		this(primaryStyle, s.toCharArray(), null, sheet, true);
	}

	public Text(int primaryStyle, String s, short[] others, Document2 doc) {
		this(primaryStyle, s.toCharArray(), others, doc.getSysSheet());
	}

	public Text(int primaryStyle, char[] s, Document2 doc) {
		this(primaryStyle, s, null, doc.getSysSheet());
	}

	public Text(int primaryStyle, char[] s, Document2 doc, boolean init) {
		this(primaryStyle, s, null, doc.getSysSheet(), init);
	}

	public Text(int primaryStyle, char[] s, DoorsSheet sheet) {
		this(primaryStyle, s, null, sheet);
	}

	public Text(int primaryStyle, char[] s, short[] others, Document2 doc) {
		this(primaryStyle, s, others, doc.getSysSheet());
	}

	private Text(int primaryStyle, char[] s, short[] others, DoorsSheet sheet) {
		this(primaryStyle, s, others, sheet, true);
	}

	/**
	 * With addRef true, the index is registered through setSharedAttrIndex against the workbook's
	 * library, passing the sheet ID for both ID arguments. With false, the index is stored
	 * directly without touching the library. The others array is kept as given.
	 */
	private Text(int primaryStyle, char[] s, short[] others, DoorsSheet sheet, boolean addRef) {
		if (addRef) {
			setSharedAttrIndex(sheet.getParent().getSharedAttrLib(), primaryStyle, sheet.getID(), sheet.getID());
		} else {
			setAttrIndexDirectly(primaryStyle);
		}
		text = s;
		this.others = others;
	}

	/**
	 * 改变大小写
	 */
	@Override
	public void changeCase(Document2 doc, long itemPos, int pos, int state, int len) {
		doc.getAttributeStyleManager().changeCase(doc, this, itemPos, pos, state, len);
	}

	@Override
	public void clear(DoorsSheet sheet, int row, int col) {

		// When the attribute type is positive, the shared index is reset to 0 for column col. A
		// null sheet or parent skips this reset, but the others walk below still runs.
		int attrType = getAttrType();
		if (attrType > 0 && sheet != null && sheet.getParent() != null) {
			setSharedAttrIndex(sheet.getParent().getSharedAttrLib(), 0, col, col);
		}

		if (others == null) {
			return;
		}

		int len = others.length;
		// Walks the triples, skipping flag 32685 and leaving any index of Integer.MAX_VALUE alone.
		// One flag can take both the ref-attr and the sub-attr branch, since they are separate
		// checks.
		for (int i = 0; i < len; i += 3) {
			short flag = others[i];
			if (flag == 32685) {
				continue;
			}
			// refAttr
			if (AttrUtil.isRefAttr(flag)) {
				int attrIndex = AttrUtil.toInt(others[i + 1], others[i + 2]);
				if (attrIndex != Integer.MAX_VALUE) {
					AttrUtil.clearAttrRef(sheet, attrIndex, col);
				}
			}
			// subAttr
			int subAttrType = AttrUtil.getSubAttrType(flag);
			if (subAttrType > 0) {
				int attrIndex = AttrUtil.toInt(others[i + 1], others[i + 2]);
				if (attrIndex != Integer.MAX_VALUE) {
					AttrUtil.removeCellObject(sheet, subAttrType, attrIndex, col);
				}
			}
		}
	}

	@Override
	public DoorsAttribute clone(DoorsSheet sheet, int row, DoorsSheet targetSheet, int targetRow, int targetCol) {
		int attrsID = getSharedAttrIndex();

		short[] others = null;

		if (this.others != null) {
			// The result of withMarker is written back into this.others before cloning, so the
			// source object's own array is replaced too. From here on, only the copy is edited.
			others = (this.others = AttrHelper.withMarker(this.others, 16610))
					.clone();
			// The j = j + 2 step plus j++ visits flags three apart. On flag 16363, the current
			// shared index is saved in the copy under 16362, the index to copy becomes the int
			// packed from the next two shorts, and the copy is marked with 16363.
			for (int j = 0; j < this.others.length; j++) {
				if (this.others[j] == 16363) {
					others = AttributeUtil.setAttr(others, 16362, attrsID);
					attrsID = ShortTableSearch.packPair(this.others[j + 1], this.others[j + 2]);
					others = AttrHelper.withMarker(others, 16363);
					break;
				}
				j = j + 2;
			}
		}

		Text aText = (Text) clone();

		int attrType = getAttrType();
		SharedAttrLib oldAttrLib = sheet.getParent().getSharedAttrLib();
		SharedAttrLib newAttrLib = targetSheet.getParent().getSharedAttrLib();
		if (attrType > 0) {
			// The attribute set is copied from the source library into the target library, and the
			// clone is pointed at the new ID for targetCol.
			int newAttrsID = SharedAttrLib.copyAttr(oldAttrLib, newAttrLib, attrType, attrsID, targetCol);
			aText.setSharedAttrIndex(oldAttrLib, newAttrLib, newAttrsID, targetCol, targetCol);
		}

		if (text != null) {
			// The character array is copied so the clone does not share it with this Text.
			aText.text = text.clone();
		}

		if (this.others == null) {
			return aText;
		}
		DoorsSheet oldAuxSheet = getOtherSheet(sheet);
		DoorsSheet newAuxSheet = getOtherSheet(targetSheet);

		int len = others.length;
		for (int i = 0; i < len; i += 3) {
			short flag = others[i];
			if (flag == 32685) {
				continue;
			}
			// For flag 16042, an int array found in the old library is copied into the new library
			// and the triple's index is rewritten; the ref and sub-attr steps are then skipped for
			// that triple. If no array is found, those steps still run.
			if (flag == 16042) {
				int value = ShortTableSearch.packPair(others[i + 1], others[i + 2]);

				int[] fids = (int[]) oldAttrLib.getObject(536870967, value);
				if (fids != null) {
					int[] newFids = new int[fids.length];
					System.arraycopy(fids, 0, newFids, 0, fids.length);
					int id = newAttrLib.addIndexArray(newFids, 536870967);
					AttrUtil.writeAttrIndex(others, i + 1, id);
					continue;
				}
			}
			// refAttr
			if (AttrUtil.isRefAttr(flag)) {
				int attrIndex = AttrUtil.toInt(this.others[i + 1], this.others[i + 2]);
				AttrUtil.writeAttrIndex(others, i + 1,
						AttrUtil.copyRefAttr(oldAuxSheet, attrIndex, newAuxSheet, -1, targetCol));
			}
			// subAttr
			int subAttrType = AttrUtil.getSubAttrType(flag);
			// Sub-attribute types 49 and 30 are not copied, so the clone keeps the source index
			// for them.
			if (subAttrType > 0 && subAttrType != 49
					&& subAttrType != 30) {
				int attrIndex = AttrUtil.toInt(this.others[i + 1], this.others[i + 2]);
				AttrUtil.writeAttrIndex(others, i + 1,
						AttrUtil.copyCellObject(oldAuxSheet, subAttrType, attrIndex, newAuxSheet, subAttrType, -1,
								targetCol));
			}
		}
		aText.others = others;
		return aText;
	}

	/**
	 * Copies the text for another sheet and drops others entirely; newAttrs are merged into the
	 * shared attributes in the target library instead.
	 */
	public DoorsAttribute cloneForSS(DoorsSheet sheet, int row, DoorsSheet targetSheet, int targetRow, int targetCol,
			short[] newAttrs) {
		Text aText = (Text) clone();

		int attrType = getAttrType();
		if (attrType > 0) {
			SharedAttrLib oldAttrLib = sheet.getParent().getSharedAttrLib();
			SharedAttrLib newAttrLib = targetSheet.getParent().getSharedAttrLib();

			int newAttrsID = SharedAttrLib.mergeAttrIndexWith(oldAttrLib, newAttrLib, attrType, getSharedAttrIndex(),
					targetCol, newAttrs);
			// A merge result below 1 is replaced by a newly added empty attribute set, so the
			// clone still gets an index from the target library.
			if (newAttrsID < 1) {
				newAttrsID = newAttrLib.addAttrs(new short[0], 268435470);
			}
			aText.setSharedAttrIndex(oldAttrLib, newAttrLib, newAttrsID, targetCol, targetCol);
		}

		if (text != null) {
			aText.text = text.clone();
		}

		aText.others = null;

		return aText;
	}

	public char charAt(int i) {
		return text[i];
	}

	@Override
	public char[] copyChars() {
		return text != null ? text.clone() : null;
	}

	public void dispose() {
		text = null;
		others = null;
	}

	public void dispose(Document2 doc) {

	}

	@Override
	public int getAddress(Document2 doc) {
		// Logs an exception and returns 0 rather than a position.
		ErrorLogger.logException("WP235010",
				new Exception("通过LeafElement 不能直接取得其在Sheet表中的位置"));
		return 0;
	}

	@Override
	public int getAttrType() {
		return 268435470;
	}

	@Override
	public AttributeSet2 getAttributes() {
		return this;
	}

	/**
	 * 获取属性信息，优先取修订视图下的属性
	 */
	@Override
	public short[] getAttributes(Document2 doc) {
		SharedAttrLib sharedAttr = doc.getSharedAttrLib();
		short[] attrs = sharedAttr.attrs(268435470,
				AttrHelper.getRevisionAttrsId(this, doc.getRevisionViewMode()));

		// If the revision-view lookup yields null, the attributes at the stored shared index are
		// used instead.
		if (attrs == null) {
			attrs = sharedAttr.attrs(268435470, getSharedAttrIndex());
		}
		return attrs;
	}

	@Override
	public short[] getAttributesForFC(Document2 doc) {
		SharedAttrLib sharedAttr = doc.getSharedAttrLib();
		short[] attrs = sharedAttr.attrs(268435470, getSharedAttrIndex());

		if (others != null && others.length > 0) {
			// Entries of others are merged over the shared attributes. Unlike getAttributes, this
			// method does not consult the revision view.
			return AttributeUtil.mergeAttributes(attrs, others);
		}
		return attrs;
	}

	@Override
	public int getAttrsID() {
		return getSharedAttrIndex();
	}

	public int getAttrsID(Document2 doc) {
		return AttrHelper.getRevisionAttrsId(this, doc.getRevisionViewMode());
	}

	@Override
	public byte getBidiDirection(Document2 doc) {
		return -128;
	}

	@Override
	public byte[] getBytes(DoorsSheet sheet, int format) {
		// adjustBeforeSave and adjustAfterSave bracket the serialization. The output is the
		// parent's bytes, if any, followed by the characters.
		adjustBeforeSave(sheet, -1, -1);
		GrowableBytes gb = new GrowableBytes();
		byte[] bytes = super.getBytes(sheet, format);
		if (bytes != null) {
			gb.appendBytes(bytes);
		}

		bytes = PrimitiveBytes.toCharBytes(text);
		gb.appendBytes(bytes);
		adjustAfterSave(sheet, -1, -1);

		return gb.toByteArray();
	}

	/**
	 * 获取第i个位置的字符
	 *
	 * @param i
	 * @return
	 */
	@Override
	public char getChar(int i) {
		// An out-of-range index is only logged; the array access that follows still throws.
		if (i >= text.length) {
			ErrorLogger.logException("WP235012",new Exception("位置错误: " + i + " | " + text.length));
		}
		return text[i];
	}

	@Override
	@Deprecated
	public char[] getChars() {
		// Returns the internal array, so changes made by the caller alter this Text.
		return text;
	}

	public char[] getChars(Document2 doc) {

		// Only text that is empty, or made up entirely of characters that trim removes, is
		// replaced. In that case attribute -619 and the string object at attribute 187 are passed
		// to RevisionState.resolveShowText, and a non-null result is returned instead. For
		// example, text of a single space trims to an empty string and takes this path, while null
		// text returns null.
		String str = text != null ? String.valueOf(text).trim() : null;
		if (str != null && str.length() == 0) {
			short[] attrs = getAttributes(doc);
			int indexPage = AttributeUtil.getAttr(attrs, -619);
			int indexText = AttributeUtil.getAttr(attrs, 187);

			String stringVal = indexText >= 0 ?
					(String) doc.getAttributeStyleManager().getObject(536870966, indexText) : null;
			stringVal = RevisionState.resolveShowText(indexPage, stringVal);
			if (stringVal != null) {
				return stringVal.toCharArray();
			}
		}
		return text;
	}

	@Override
	public Element2 getChild(Document2 doc, long pos) {
		throw new UnsupportedOperationException();
	}

	@Override
	public long getChildIndex(Document2 doc, long pos) {
		throw new UnsupportedOperationException();
	}

	@Override
	public Element2 getChildOfIndex(Document2 doc, long pos) {
		throw new UnsupportedOperationException();
	}

	@Override
	public long getDoorsObjectSize(int saveFormat) {
		short[] others = this.others;
		// Eight bytes plus two for each short in others; with six shorts that is 8 + 12 = 20.
		return 8 + (others == null ? 0 : others.length * 2);
	}

	@Override
	public int getDoorsObjectType() {
		return 4325376;
	}

	@Override
	public short getElementType() {
		return 1;
	}

	@Override
	public long getEndIndex(Document2 doc) {
		throw new UnsupportedOperationException();
	}

	@Override
	public long getEndOffset(Document2 doc) {
		throw new UnsupportedOperationException();
	}

	@Override
	public int getInternalType() {
		return 4325376;
	}

	@Override
	public long getLength(Document2 doc) {
		return text.length;
	}

	@Override
	public byte getLevel(Document2 doc) {
		return -128;
	}

	@Override
	public long getNextIndex(Document2 doc, long currentIndex) {
		throw new UnsupportedOperationException();
	}

	@Override
	public short[] getOtherAttr() {
		return others;
	}

	@Override
	protected DoorsSheet getOtherSheet(DoorsSheet sheet) {
		// Sheets with IDs from 165537 up to but not including 199999 resolve to the sheet whose
		// type is their parent data's parent ID; a null result is logged and still returned. All
		// other sheets use their own aux sheet.
		if (sheet.getID() >= 165537
				&& sheet.getID() < 199999) {
			int fYbParentID = sheet.getParentDoorsData().getParentId();
			DoorsSheet auxSheet = sheet.getParent().getSheetByType(fYbParentID);
			if (auxSheet == null) {
				ErrorLogger.writeException(new Exception("从ft的Auxsheet得不到FTModel所在的sheet，请与FT联系"));
			}

			return auxSheet;
		}
		return sheet.getAuxSheet();
	}

	@Override
	public long getPrevIndex(Document2 doc, long currentIndex) {
		throw new UnsupportedOperationException();
	}

	@Override
	public DoorsSheet getSheet(Document2 doc) {
		throw new UnsupportedOperationException();
	}

	@Override
	public long getSize(Document2 doc) {
		throw new UnsupportedOperationException();
	}

	@Override
	public long getStartIndex(Document2 doc) {
		throw new UnsupportedOperationException();
	}

	@Override
	public long getStartOffset(Document2 doc) {
		throw new UnsupportedOperationException();
	}

	@Override
	public String getText() {
		return String.valueOf(text);
	}

	/**
	 * 获取从索引start开始，长度为length的字符串。
	 *
	 * @param start 起始索引
	 * @param length 长度
	 */
	@Override
	public char[] getText(int start, int length) {
		// A range past the end is only logged, after which System.arraycopy throws. A negative
		// length throws at the array allocation.
		if (start + length > length()) {
			ErrorLogger.logException("WP235009",new Exception("范围错误：" + start));
		}
		char[] cs = new char[length];
		System.arraycopy(text, start, cs, 0, length);
		return cs;
	}

	@Override
	public byte getType(Document2 doc) {
		return 4;
	}

	/**
	 * 插入一个字符
	 *
	 * @param ch 字符
	 */
	@Override
	public void insertChar(Document2 doc, long pos, int pos2, char ch) {
		if (pos2 > length() || pos2 < 0) {
			ErrorLogger.logException("WP235013",new Exception("位置错误：" + pos2));
		}
		// The character goes into this run first; then document offsets from pos + pos2 are
		// shifted by one, so positions after the insert stay in step.
		replace(pos2, 0, new char[] { ch }, 0, 1);
		doc.insertOffset(pos + pos2, 1L, true);
	}

	/**
	 * 插入字符串
	 *
	 * @param pos 插入位置
	 * @param ach 要插入的字符
	 */
	public void insertString(int pos, char[] ach) {
		if (pos > length() || pos < 0) {
			ErrorLogger.logException("WP235007",new Exception("位置错误: " + pos));
		}
		replace(pos, 0, ach, 0, ach.length);
	}

	@Override
	public int length() {
		return text.length;
	}

	@Override
	public void prepareMove(DoorsSheet sheet, int row, DoorsSheet targetSheet, int targetRow, int targetCol,
			int moveFlag) {
		// Merges the shared attributes into the target library for the move. Each ref-attr and
		// sub-attr index in others is then rewritten in place with the index the move returns,
		// skipping 32685 flags and Integer.MAX_VALUE indexes.
		int attrType = getAttrType();
		if (attrType > 0) {
			SharedAttrLib oldAttrLib = sheet.getParent().getSharedAttrLib();
			SharedAttrLib newAttrLib = targetSheet.getParent().getSharedAttrLib();
			int newAttrsID = SharedAttrLib.mergeAttrIndexForMove(oldAttrLib, newAttrLib, attrType, getSharedAttrIndex(),
					targetCol, moveFlag);
			setSharedAttrIndex(oldAttrLib, newAttrLib, newAttrsID, targetCol, moveFlag);
		}

		short[] others = this.others;
		if (others == null) {
			return;
		}

		int len = others.length;
		for (int i = 0; i < len; i += 3) {
			short flag = others[i];
			if (flag == 32685) {
				continue;
			}
			// refAttr
			if (AttrUtil.isRefAttr(flag)) {
				int attrIndex = AttrUtil.toInt(others[i + 1], others[i + 2]);
				if (attrIndex != Integer.MAX_VALUE) {
					AttrUtil.writeAttrIndex(others, i + 1,
							AttrUtil.moveRefAttr(sheet, attrIndex, targetSheet, -1, targetCol, moveFlag));
				}
			}
			// subAttr
			int subAttrType = AttrUtil.getSubAttrType(flag);
			if (subAttrType > 0) {
				int attrIndex = AttrUtil.toInt(others[i + 1], others[i + 2]);
				if (attrIndex != Integer.MAX_VALUE) {
					AttrUtil.writeAttrIndex(others, i + 1, AttrUtil.moveSubAttr(sheet, subAttrType, attrIndex,
							targetSheet, subAttrType, -1, targetCol, moveFlag));
				}
			}
		}
		this.others = others;
	}

	@Override
	public void remove(int start, int length) {
		if (start + length > length()) {
			ErrorLogger.logException("WP235008",new Exception("范围错误: " + start));
		}
		// Removal is a replace with no new characters; document offsets are not shifted here.
		replace(start, length, ArrayConstants.emptyChars, 0, 0);
	}

	/**
	 * 删除pos2位置的字符
	 *
	 * @param pos2 字符位置
	 */
	@Override
	public void removeChar(Document2 doc, long pos, int pos2) {
		if (pos2 > length() || pos2 < 0) {
			ErrorLogger.logException("WP235014",new Exception("位置错误：" + pos2));
		}
		// Deletes one character, then shifts document offsets from pos + pos2 back by one.
		replace(pos2, 1, ArrayConstants.emptyChars, 0, 0);
		doc.removeOffset(pos + pos2, 1L, true);
	}

	/**
	 * 将 从pos开始的len个字符替换为指定的字符串
	 */
	@Override
	public void replace(int pos, int len, char[] cs, int offset, int length) {
		// Builds a new array of length total + delta, then copies the head, the new chars, and the
		// tail. For example, text abcdef with replace(2, 3, XY, 0, 2) gives delta -1, end 5 and
		// new length 5, so the result is ab, then XY, then f at index 4: abXYf. The length() call
		// still reaches the method despite the parameter named length.
		int delta = length - len;
		int end = pos + len;

		int total = length();
		char[] newData = new char[total + delta];
		// 保存原数据前半部
		System.arraycopy(text, 0, newData, 0, pos);
		// 添加新数据
		System.arraycopy(cs, offset, newData, pos, length);
		// 保存原数据后半部
		System.arraycopy(text, end, newData, end + delta, total - end);
		text = newData;
	}

	public void setAttrsID(int markIndex) {
		getSharedAttrIndex();
	}

	@Override
	public void setAttrsID(int markIndex, Document2 doc) {
		// An unchanged index returns early. Otherwise the font caches are reset before the index
		// is switched against the system sheet's library.
		int sIndex = getSharedAttrIndex();
		if (markIndex == sIndex) {
			return;
		}
		FontCache.resetFontArrays(null);
		DoorsSheet sheet = doc.getSysSheet();
		setSharedAttrIndex(sheet.getParent().getSharedAttrLib(), markIndex, sheet.getID(), sheet.getID());
	}

	public void setAttrsID(int markIndex, DoorsSheet sheet) {
		setSharedAttrIndex(sheet.getParent().getSharedAttrLib(), markIndex, sheet.getID(), sheet.getID());
	}

	/**
	 * 替换指定位置的字符。
	 *
	 * @param pos2
	 * @param ch
	 *            字符
	 */
	@Override
	public void setChar(int pos2, char ch) {
		// A bad position is only logged before the write.
		if (pos2 > length() || pos2 < 0) {
			ErrorLogger.logException("WP235011",new Exception("位置错误: " + pos2));
		}
		text[pos2] = ch;
	}

	@Override
	public void setOtherAttr(short[] others) {
		super.setOthers(others);
	}

	/**
	 * 设置此Text对应的字符串。
	 */
	public void setText(char[] text) {
		this.text = text;
	}

	@Override
	public String toString() {
		// A trailing newline or carriage return is shown as *. When others is present, it is
		// listed before the text, and the shared index follows L.
		int len = text.length;
		String s = len > 0 ? new String(text) : "";
		if (len > 0 && (text[len - 1] == '\n' || text[len - 1] == '\r')) {
			s = s.substring(0, len - 1) + "*";
		}

		String att = null;
		if (others != null) {
			att = "[" + others[0];
			for (int i = 1; i < others.length; i++) {
				att += ", " + others[i];
			}
			att += "]";
		}

		return att == null ? "{" + "L：" + getSharedAttrIndex() + "，" + s + "}"
				: "{" + "L：" + getSharedAttrIndex() + "，" + att + s + "}";
	}

}
