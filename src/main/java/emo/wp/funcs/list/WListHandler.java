/*
 * Applies list definitions to paragraphs and recomputes the per-level number sequences those
 * paragraphs show. Paragraph walks use ElementCursor objects, and the last non-null cursor is
 * recycled once a walk ends. Attribute changes for adjacent paragraphs are collected in a small
 * run buffer and written as one range when the next paragraph needs different attributes. Public
 * entry points such as createList, createCorrectList, updateList and restartList open an undo edit
 * with addListUpdateEdit, set isListChangeUpdate or forbidListUpdate inside try/finally, and end
 * by calling updateBNSequence. updateBNSequence fills listFC with one cache entry per affected
 * list and then renumbers each range through updateRangeBNSequence. Each paragraph's sequence
 * comes from the nearest earlier paragraph of the same list, read either from that cache
 * (searchBufferList) or from a backward scan (getListSequence and getSequence).
 */
package emo.wp.funcs.list;
import doc.model.api.DocumentMetadata;
import emo.wp.control.SelectionOps;
import emo.simpletext.control.SimpleTextView;

import emo.simpletext.model.Text;
import emo.wp.model.WPClipItemInfo;
import doc.model.api.Document2;
import doc.model.api.Element2;
import emo.graphics.shapes.ShapeFormulas;

import emo.commonkit.Units;
import emo.commonkit.ShapeHelper;
import emo.doors.AttrUtil;
import emo.doors.DoorsSheet;
import emo.simpletext.control.TextControl;
import emo.simpletext.model.ESimpleAttributeSet;
import emo.simpletext.model.ChangeEvent;
import emo.simpletext.model.ComposeElement;
import emo.simpletext.model.ElementCursor;
import emo.simpletext.model.ElementUtil2;
import emo.simpletext.model.ElementUtil;
import emo.simpletext.model.OffsetUtil;
import emo.simpletext.model.ElementFactory;
import emo.simpletext.model.STAttrStyleManager;
import emo.simpletext.model.StyleUtil;
import emo.wp.control.TextObject;
import emo.wp.control.WPCaretHandler;
import emo.wp.funcs.FUtilities;
import emo.wp.funcs.wpshape.WPShapeUtil;
import emo.wp.model.RevisionAttrHandler;
import emo.wp.model.WPStyleManager;
import emo.wp.model.WPDocument;
import app.layout.BorderUtil;

import emo.wp.funcs.list.AutoShapeUtil;

import app.solid.BulletCellObject;
import app.solid.ListLevel;

import emo.commonkit.TextAttrUtil;

import java.util.ArrayList;
import java.util.Arrays;

import emo.interfacekit.table.TableUtils;

import emo.commonobj.pg.ColorScheme;

import emo.commonobj.style.ListSelectionProperty;

import app.editor.EditorController;
import app.editor.ShapeObject;

/**
 * List handler for word-processing documents. It applies list definitions to paragraphs and
 * rebuilds their number sequences over the main area, the areas walked with the getHF* helpers,
 * and chains of linked text shapes. A sequence is an int[9] with one counter per level. In the aux
 * sheet, column 52 holds a BulletCellObject and column 53 + level holds that ListLevel; single-level
 * lists use one level column, the rest use nine.
 */
public class WListHandler extends ListHandler implements IListHandler {
	/**
	 * Binds the handler to doc and passes false as the second argument to ListHandler unchanged.
	 */
	public WListHandler(Document2 doc) {
		super(doc, false);
	}

	/**
	 * 分散编号：把指定列表中指定级别的段落设为新的列表
	 * 
	 * @param start
	 *            起点
	 * @param wpListDefIndex
	 *            段落当前显示的列表号
	 * @param ubuLevel
	 *            要处理的级别
	 * @param undoListDef
	 *            列表定义
	 * @param undoListLevels
	 *            级别集合
	 * @param undoOldListIndex
	 *            要设置的列表号
	 * @param hasRestrict
	 *            未使用
	 */
	private void changeListSpecialLevel(long start, int wpListDefIndex,
			byte ubuLevel, BulletCellObject undoListDef,
			ListLevel[] undoListLevels, int undoOldListIndex,
			boolean hasRestrict) {
		// A list kind of 0 turns the level filter into -1, so only paragraphs whose BN level is
		// also -1 pass the level check in the loop.
		if (undoListDef.getListKind() == 0) {
			ubuLevel = -1;
		}
		// The walk is bounded by the end of the area that contains start, so paragraphs in any
		// other area are never touched.
		long areaEnd = doc.getAreaEndOffset(start);
		ElementCursor pCursor = start < 0L ? null : doc.getParagraphPath(start);
		// Run buffer: slot 0 holds the start offset, slot 1 the end offset, slot 2 a Boolean flag
		// and slot 3 the ESimpleAttributeSet; an empty list means no run is open.
		ArrayList<Object> data = new ArrayList<Object>();
		ElementCursor lastPCursor = pCursor;
		Element2 lastPara = null;
		ESimpleAttributeSet paraAttrSet;
		// -2 is the reset value handed to isIgoreListNum whenever the previous paragraph did not
		// belong to the run.
		int ignoreListNumIndex = -2;
		while (pCursor != null) {
			long pOffset;
			Element2 para;
			if ((para = pCursor.getCurrent()) == null || ((pOffset = pCursor.getStartOffset3()) >= areaEnd)) {
				break;
			}
			// The cursor is advanced before any continue so every pass makes progress; lastPCursor
			// keeps the last non-null cursor so it can still be recycled after next() returns
			// null.
			pCursor = pCursor.next();
			if (pCursor != null) {
				lastPCursor = pCursor;
			}
			// Reads the attribute set of the open run before this paragraph can replace it.
			paraAttrSet = (data.size() > 0 ? (ESimpleAttributeSet) data.get(3) : null);
			int bnIndex = this.asm.getShowBNIndex(para);
			// A paragraph that shows another list or sits at another level ends the run: the
			// buffered range is written and the ignore state is reset.
			if (bnIndex != wpListDefIndex || ubuLevel != this.asm.getBNLevel(para)) {
				BNUtility.setRangeParaAttribute(doc, data);
				ignoreListNumIndex = -2;
				lastPara = para;
				continue;
			}
			// The paragraph's end is the next paragraph's start when there is one, otherwise the
			// paragraph's own end offset.
			long endOffset = pCursor != null && pCursor.getCurrent() != null ? pCursor.getStartOffset3()
					: para.getEndOffset(doc);
			ignoreListNumIndex = BNUtility.isIgoreListNum(doc, para, pOffset,
					endOffset, true, lastPara, ignoreListNumIndex,
					this.revisionSetting, this.viewMode);
			// An ignore code of 0 leaves this paragraph unnumbered, so the run is flushed, but the
			// paragraph still becomes lastPara for the next ignore check.
			if (ignoreListNumIndex == 0) {
				BNUtility.setRangeParaAttribute(doc, data);
				lastPara = para;
				continue;
			}
			ESimpleAttributeSet textAttrSet = new ESimpleAttributeSet();
			// The target level's linked paragraph style is read first, because it decides below
			// whether the direct list attributes are kept.
			int parastyle = undoListLevels[ubuLevel].getLinkStyle();
			this.asm.setBNIndex(textAttrSet, undoOldListIndex);
			if (ubuLevel != -1)
				this.asm.setBNLevel(textAttrSet, ubuLevel);
			updateListParaAttr(para, textAttrSet, undoListLevels[ubuLevel].getParaIndent());
			// The length leaves out the paragraph mark but is never below 1; a paragraph of length
			// 1 that holds only its mark still gets length 1.
			long len = Math.max(1L, para.getLength(doc) - 1);
			// When the level is linked to a style other than the paragraph's based style, that
			// style is applied and the direct BN index and level are overwritten with
			// Integer.MIN_VALUE and -1.
			if (parastyle > -1 && this.asm.getBasedStyle(para) != parastyle) {
				doc.setParagraphStyle(pOffset, len, parastyle);

				this.asm.setBNIndex(textAttrSet, Integer.MIN_VALUE);
				this.asm.setBNLevel(textAttrSet, (byte) -1);
			}
			// The first matching paragraph opens the run with its own range and attribute set.
			if (data.size() == 0) {
				data.add(0, Long.valueOf(pOffset));
				data.add(1, Long.valueOf(pOffset + len));
				data.add(2, Boolean.valueOf(true));
				data.add(3, textAttrSet);
			} else {
				long st = ((Long) data.get(0)).longValue();
				// An equal ESimpleAttributeSet extends the run to this paragraph. Otherwise the run is written
				// and a new one starts here.
				if (paraAttrSet.isSameAttr(textAttrSet)) {
					data.set(1, Long.valueOf(pOffset + len));
				} else {
					// The finished run is written over its own range before a new run is opened at
					// this paragraph.
					long ed = ((Long) data.get(1)).longValue();
					doc.setParagraphAttributes(st, ed - st, paraAttrSet);
					data.set(0, Long.valueOf(pOffset));
					data.set(1, Long.valueOf(pOffset + len));
					data.add(2, Boolean.valueOf(true));
					data.add(3, textAttrSet);
				}

			}

			// Set for matching paragraphs too, so isIgoreListNum always sees the paragraph just
			// before the current one.
			lastPara = para;
		}
		// Recycles the last cursor obtained; the loop variable itself may already be null at this
		// point.
		ElementCursor.recycle(lastPCursor);

		// Writes whatever run is still open after the last paragraph.
		BNUtility.setRangeParaAttribute(this.doc, data);
	}

	/**
	 * 将与指定列表相同的段落设为新的列表
	 * 
	 * @param start
	 *            段落起点
	 * @param wpListDefIndex
	 *            段落当前显示的列表号
	 * @param ubuLevel
	 *            选中行原来的级别，-1表示所有级别
	 * @param undoListDef
	 *            要设的列表的定义
	 * @param undoListLevels
	 *            要设的级别数组
	 * @param undoOldListIndex
	 *            要设置的列表号
	 * @param hasRestrict
	 *            未使用
	 * @param setLevel
	 *            要设置的级别
	 * @param forceSetLevel
	 *            是否同时更新段落缩进属性
	 */
	private void changeSpecialList(long start, int wpListDefIndex,
			byte ubuLevel, BulletCellObject undoListDef,
			ListLevel[] undoListLevels, int undoOldListIndex,
			boolean hasRestrict, byte setLevel, boolean forceSetLevel) {
		// For a list kind of 0 both the level filter and the requested level become -1, so each
		// paragraph keeps its own level.
		if (undoListDef.getListKind() == 0) {
			ubuLevel = -1;
		}
		if (undoListDef.getListKind() == 0) {
			setLevel = -1;
		}
		// The scan runs from start to the end of start's area, with the same run buffer and cursor
		// handling as changeListSpecialLevel.
		long areaEnd = doc.getAreaEndOffset(start);
		ElementCursor pCursor = start < 0L ? null : doc.getParagraphPath(start);
		ArrayList<Object> data = new ArrayList<Object>();
		ElementCursor lastPCursor = pCursor;
		Element2 lastPara = null;
		ESimpleAttributeSet paraAttrSet;
		int ignoreListNumIndex = -2;
		while (pCursor != null) {
			long pOffset;
			Element2 para;
			if ((para = pCursor.getCurrent()) == null || ((pOffset = pCursor.getStartOffset3()) >= areaEnd)) {
				break;
			}
			pCursor = pCursor.next();
			if (pCursor != null) {
				lastPCursor = pCursor;
			}

			paraAttrSet = (data.size() > 0 ? (ESimpleAttributeSet) data.get(3) : null);
			int bnIndex = this.asm.getShowBNIndex(para);

			// Only the shown list index is tested here; the level filter is applied after the
			// ignore test, so the ignore state follows every paragraph of the list.
			if (bnIndex != wpListDefIndex) {
				BNUtility.setRangeParaAttribute(doc, data);
				ignoreListNumIndex = -2;
				lastPara = para;
				continue;
			}
			long endOffset = pCursor != null && pCursor.getCurrent() != null ? pCursor.getStartOffset3()
					: para.getEndOffset(doc);
			// Unlike the level-specific variant, false is passed as the fifth argument of
			// isIgoreListNum.
			ignoreListNumIndex = BNUtility.isIgoreListNum(doc, para, pOffset,
					endOffset, false, lastPara, ignoreListNumIndex,
					this.revisionSetting, this.viewMode);

			// Ignore code 0 means the paragraph is skipped without being renumbered.
			if (ignoreListNumIndex == 0) {
				BNUtility.setRangeParaAttribute(doc, data);
				lastPara = para;
				continue;
			}

			// s is the paragraph's current BN level; it also selects which entry of undoListLevels
			// supplies the linked style and the indent.
			byte s = this.asm.getBNLevel(para);

			// A paragraph at a lower level number than the filter ends the whole scan; with
			// ubuLevel 2, a paragraph at level 1 stops processing, so level-2 paragraphs after it
			// stay unchanged.
			if (ubuLevel >= 0 && ubuLevel > s) {
				break;
			}
			// A paragraph at a deeper level than the filter only closes the open run; the scan
			// carries on past it.
			if (ubuLevel != -1 && ubuLevel != s) {
				BNUtility.setRangeParaAttribute(doc, data);
			} else {
				ESimpleAttributeSet textAttrSet = new ESimpleAttributeSet();
				int parastyle = undoListLevels[s].getLinkStyle();
				// A linked definition receives no direct BN index or level here, so textAttrSet
				// stays empty unless the style branch below fills it.
				if (!undoListDef.isLinked()) {
					this.asm.setBNIndex(textAttrSet, undoOldListIndex);
					byte realLevel;
					// Level precedence is setLevel, then ubuLevel, then the paragraph's own level;
					// with setLevel -1, ubuLevel -1 and s equal to 3 the paragraph keeps level 3.
					if (setLevel != -1) {
						realLevel = setLevel;
					} else if (ubuLevel != -1) {
						realLevel = ubuLevel;
					} else {
						realLevel = s;
					}
					this.asm.setBNLevel(textAttrSet, realLevel);
					// With forceSetLevel the paragraph indent is also rewritten, taken from level
					// s even when realLevel differs from s.
					if (forceSetLevel)
						updateListParaAttr(para, textAttrSet,
								undoListLevels[s].getParaIndent());
				}
				// Length without the paragraph mark, at least 1, as in the other walks.
				long len = Math.max(1L, para.getLength(doc) - 1);

				// A linked style that differs from the based style is applied, and the direct list
				// attributes are replaced by Integer.MIN_VALUE and -1.
				if (parastyle > -1 && this.asm.getBasedStyle(para) != parastyle) {
					doc.setParagraphStyle(pOffset, len, parastyle);

					this.asm.setBNIndex(textAttrSet, Integer.MIN_VALUE);
					this.asm.setBNLevel(textAttrSet, (byte) -1);
				}
				if (data.size() == 0) {
					data.add(0, Long.valueOf(pOffset));
					data.add(1, Long.valueOf(pOffset + len));
					data.add(2, Boolean.valueOf(true));
					data.add(3, textAttrSet);
				} else {
					// Equal attribute sets extend the open run; a different set writes the run and
					// starts a new one here.
					long st = ((Long) data.get(0)).longValue();
					if (paraAttrSet.isSameAttr(textAttrSet)) {
						data.set(1, Long.valueOf(pOffset + len));
					} else {
						long ed = ((Long) data.get(1)).longValue();
						doc.setParagraphAttributes(st, ed - st, paraAttrSet);
						data.set(0, Long.valueOf(pOffset));
						data.set(1, Long.valueOf(pOffset + len));
						data.add(2, Boolean.valueOf(true));
						data.add(3, textAttrSet);
					}

				}

			}
			// lastPara is updated for every paragraph that passes the list test, including those
			// filtered out by level.
			lastPara = para;
		}
		// The final run is written after the cursor is returned.
		ElementCursor.recycle(lastPCursor);

		BNUtility.setRangeParaAttribute(this.doc, data);
	}

	/**
	 * 获得自动编号的序列设置，从范围末尾向前查找同一列表的段落
	 * 
	 * @param undoListDef
	 *            列表定义
	 * @param listLevels
	 *            列表级别
	 * @param undoOldListIndex
	 *            列表定义号
	 * @param ubuLevel
	 *            要设置的级别
	 * @param opType
	 *            操作类型
	 * @param offsets
	 *            [0]为范围开始偏移，[1]为范围结束偏移
	 * @param returnCurList
	 *            是否跳过范围末尾所在的段落
	 * @return 新的序列，没有找到时返回null
	 */
	private int[] getSequence(BulletCellObject undoListDef,
			ListLevel[] listLevels, int undoOldListIndex, byte ubuLevel,
			int opType, long[] offsets, boolean returnCurList) {
		// An empty range has no paragraphs to search, so no sequence is produced.
		if (offsets[0] == offsets[1]) {
			return null;
		}
		// The search starts at the paragraph containing the range end and moves backwards.
		ElementCursor pCursor = offsets[1] < 0L ? null : doc
				.getParagraphPath(offsets[1]);
		ElementCursor lastPCursor = pCursor;
		// 为true时从区域的最后一段开始向前查找
		boolean isReturnLastPara = false;
		try {
			// When no paragraph exists at the end offset, only the two area types also handled by
			// the getHF helpers retry from end minus one, which is the last paragraph of that
			// area; every other case gives null.
			if (pCursor == null) {
				long startHf = ElementFactory.getAreaType(offsets[1]);
				if ((startHf != 1152921504606846976L)
						&& (startHf != 2305843009213693952L)) {
					return null;
				}
				if (offsets[1] - 1L < 0L) {
					return null;
				}
				pCursor = doc.getParagraphPath(offsets[1] - 1L);
				lastPCursor = pCursor;
				if (pCursor == null) {
					return null;
				}
				isReturnLastPara = true;
			}

			// A cursor that points at no element is stepped back one paragraph; isReturnLastPara
			// then records that the search begins at the previous paragraph.
			if (pCursor.getCurrent() == null) {
				pCursor = pCursor.previous();
				if (pCursor != null)
					lastPCursor = pCursor;
				if (pCursor.getCurrent() == null) {
					return null;
				}
				isReturnLastPara = true;
			}

			long pOffset = pCursor.getStartOffset3();
			// If the range starts exactly at that last paragraph, nothing earlier lies inside the
			// range, so the result is null.
			if ((offsets[0] == pOffset) && isReturnLastPara) {
				return null;
			}
			byte mode;
			// mode is the restart level of the target level, or 0 when that level has none.
			if (listLevels[ubuLevel].hasRestartLevel()) {
				mode = (byte) listLevels[ubuLevel].getRestartLevel();
			} else {
				mode = 0;
			}
			long rangeEnd = offsets[1];
			// pOffset starts at rangeEnd minus 1 so the first range-start test passes; after that
			// it holds the start of the paragraph examined in the previous pass.
			pOffset = rangeEnd - 1L;
			Element2 lastPara;
			// The end paragraph itself is excluded when returnCurList is set or the range ends
			// exactly at its start; for example, a range ending at 100 with a paragraph starting
			// at 100 gives 99 < 100, so the search starts one paragraph earlier.
			if (!isReturnLastPara && (returnCurList || rangeEnd - 1L < pCursor.getStartOffset3())) {
				lastPara = pCursor.getCurrent();
				pCursor = pCursor.previous();
				if (pCursor != null)
					lastPCursor = pCursor;
			} else {
				lastPara = null;
			}
			while (true) {
				if (pCursor == null) {
					return null;
				}
				// Once the previously examined paragraph began before offsets[0], the scan has
				// left the range and returns null.
				if (pOffset < offsets[0]) {
					return null;
				}
				Element2 tListPara = pCursor.getCurrent();
				// Running into an empty slot while moving back gives a fresh all-zero sequence.
				if (tListPara == null) {
					return new int[9];
				}
				pOffset = pCursor.getStartOffset3();
				// Each paragraph ends where the paragraph after it starts, when that later
				// paragraph is known.
				long endOffset = lastPara == null ? tListPara.getEndOffset(doc)
						: lastPara.getStartOffset(doc);

				pCursor = pCursor.previous();
				if (pCursor != null) {
					lastPCursor = pCursor;
				}
				int bnIndex = this.asm.getShowBNIndex(tListPara);

				int isSameList = BNUtility.isSameList(doc, bnIndex,
						undoListDef, undoOldListIndex);

				// In special-paragraph mode a paragraph of length 1, holding only its mark, is
				// passed over even when it belongs to the list.
				if ((isSameList > 0)
						&& ((!this.isSpecialPG) || endOffset - pOffset != 1L)) {
					Element2 prevPara = pCursor == null ? null : pCursor.getCurrent();
					int ignoreNum = BNUtility.isIgoreListNum(doc,
							tListPara, pOffset, endOffset, true, prevPara,
							-2, this.revisionSetting, this.viewMode);
					// Ignore code 0 is always skipped; code 2 is skipped unless opType is 2.
					if ((ignoreNum == 0)
							|| ((ignoreNum == 2) && (opType != 2))) {
						continue;
					}

					// An isSameList result of 2 ends the search with an all-zero sequence.
					if (isSameList == 2) {
						return new int[9];
					}
					byte s1 = this.asm.getBNLevel(tListPara);

					int[] tSequence = this.asm.getParaListSequences(
							tListPara, s1);

					// Paragraphs without a stored sequence are passed over.
					if (tSequence == null) {
						continue;
					}
					// A predecessor at the same or a deeper level supplies the counters: they are
					// copied, one is added at the target level, and deeper levels are zeroed; for
					// example, a level-2 predecessor with {1,2,3,...} and target level 1 gives
					// {1,3,0,...}.
					if (s1 >= ubuLevel) {
						int[] newSeqs = tSequence.clone();
						// The increment is skipped only for ignore code 3 at the same level when
						// opType is not 0, so such a paragraph repeats its predecessor's number.
						if ((ignoreNum != 3) || (opType == 0)
								|| (s1 != ubuLevel)) {
							newSeqs[ubuLevel]++;
						}
						if (s1 > ubuLevel) {
							for (int i = ubuLevel + 1; i < 9; i++) {
								newSeqs[i] = 0;
							}
						}
						return newSeqs;
					}
					// For a kind-0 list whose predecessor is shallower than the target and beyond
					// the restart boundary, the counters are assembled level by level, with -1
					// marking levels 0 to ubuLevel that are still to be filled.
					if ((undoListDef.getListKind() == 0)
							&& ((mode < 0) || ((mode > 0) && (s1 > mode - 1)))) {
						int[] newSeqs = new int[9];
						for (int i = 0; i <= ubuLevel; i++) {
							newSeqs[i] = -1;
						}
						int flag = 0;
						// Levels up to s1 that are still -1 take the predecessor's counter; a
						// level with a restart rule is zeroed only after an already filled level
						// has been passed.
						for (int i = 0; i <= s1; i++) {
							if (newSeqs[i] == -1) {
								byte levelMode = !listLevels[i].hasRestartLevel() ? (byte) -1
										: (byte) listLevels[i].getRestartLevel();
								if (i == 0) {
									newSeqs[i] = tSequence[i];
								} else if (levelMode == -1) {
									newSeqs[i] = tSequence[i];
								} else {
									newSeqs[i] = flag != 0 ? 0 : tSequence[i];
								}
							} else {
								flag = 1;
							}
						}
						// 继续向前查找同一列表中级别更高的段落
						Element2 preListPara = doc.getParagraph(pOffset - 1L);
						// The further backward search stays inside the area of the predecessor
						// that was found.
						long preAreaStart = doc.getAreaStartOffset(pOffset);
						long preOffset = pOffset;
						while ((preListPara != null) && (preOffset > preAreaStart)) {
							int preIndex = this.asm.getShowBNIndex(preListPara);
							// This isSameList overload takes the new list index and the linked
							// list index and returns a boolean.
							if (BNUtility.isSameList(doc, preIndex,
									undoOldListIndex, undoListDef.getLinkedListIndex())) {
								s1 = this.asm.getBNLevel(preListPara);
								int[] preSequence = this.asm.getParaListSequences(
										preListPara, s1);
								// Paragraphs without stored counters are stepped over; leaving the
								// area ends the inner search.
								if (preSequence == null) {
									preOffset = preListPara.getStartOffset(doc);
									preListPara = doc.getParagraph(preOffset - 1L);
									if (preOffset <= preAreaStart) {
										break;
									}
									continue;
								}
								// A shallower paragraph fills the remaining -1 levels up to its
								// own level from its counters.
								if (s1 < ubuLevel && newSeqs[s1] == -1) {
									int preFlag = 0;
									for (int i = 0; i <= s1; i++) {
										if (newSeqs[i] == -1) {
											byte levelMode = !listLevels[i].hasRestartLevel() ? (byte) -1
													: (byte) listLevels[i].getRestartLevel();
											if (i == 0) {
												newSeqs[i] = preSequence[i];
											} else if (levelMode == -1) {
												newSeqs[i] = preSequence[i];
											} else {
												newSeqs[i] = preFlag != 0 ? 0 : preSequence[i];
											}
										} else {
											preFlag = 1;
										}
									}
								}
								// A paragraph at or above the restart boundary supplies the target
								// counter directly; with mode 2, any paragraph at level 0 or 1
								// qualifies.
								if (mode > -1 && s1 <= mode - 1) {
									newSeqs[ubuLevel] = preSequence[ubuLevel];
									return newSeqs;
								}
								// A same-level paragraph gives the target counter as its own
								// counter plus one.
								if (s1 == ubuLevel) {
									newSeqs[ubuLevel] = this.asm.getParaListSequence(
											preListPara, ubuLevel) + 1;
									return newSeqs;
								}
							}
							preOffset = preListPara.getStartOffset(doc);
							preListPara = doc.getParagraph(preOffset - 1L);
							// Once the start of the area is reached, unfilled levels become 0 and
							// the sequence is returned only if some counter is positive; for
							// example, {2,-1} with ubuLevel 1 becomes {2,0} and is returned.
							if (preOffset > preAreaStart) {
								continue;
							}
							int hasValue = 0;
							for (int i = 0; i <= ubuLevel; i++) {
								if ((hasValue == 0) && (newSeqs[i] > 0)) {
									hasValue = 1;
								}
								if (newSeqs[i] == -1) {
									newSeqs[i] = 0;
								}
							}
							if (hasValue != 0) {
								return newSeqs;
							}
							break;
						}
						// When the inner search ends without a result, the counters of the
						// paragraph last reached are copied, or zeros when it has none.
						int[] preSequence = this.asm.getParaListSequences(preListPara, s1);
						return preSequence == null ? new int[9] : preSequence.clone();
					}
					// In any other case the shallower predecessor's own sequence is returned
					// unchanged.
					if (s1 >= 0) {
						int[] curSequence = this.asm.getParaListSequences(
								tListPara, s1);
						return curSequence == null ? new int[9] : curSequence.clone();
					}
				}
				// The examined paragraph becomes the end marker for the next, earlier paragraph.
				lastPara = tListPara;
			}
		} finally {
			// The finally block also recycles the cursor on every early return.
			ElementCursor.recycle(lastPCursor);
		}
	}

	/**
	 * 与前面编号格式相同的同级段落合并列表号
	 * 
	 * @param doc
	 *            文档
	 * @param listIndex
	 *            段落当前显示的列表号
	 * @param level
	 *            段落所在的级别
	 * @param para
	 *            段落
	 * @param start
	 *            查找的起点
	 */
	private static void mergePGBNIndex(Document2 doc, int listIndex, ListLevel level, Element2 para, long start) {
		// Number formats -1 and 23 never take part in merging.
		byte format = level.getNumberFormat();
		if (format == -1 || format == 23) {
			return;
		}
		long startOffset = para.getStartOffset(doc);
		ElementCursor pCursor = startOffset < 0L ? null : doc.getParagraphPath(startOffset);
		// The search starts one paragraph back; pCursor always keeps the last non-null cursor so
		// it can be recycled.
		ElementCursor prevCursor = pCursor.previous();
		if (prevCursor != null) {
			pCursor = prevCursor;
		}
		if (prevCursor != null && prevCursor.getCurrent() != null) {
			// A previous paragraph that starts before start lies outside the merge range, so
			// nothing changes.
			if (prevCursor.getCurrent().getStartOffset(doc) < start) {
				ElementCursor.recycle(pCursor);
				return;
			}
			STAttrStyleManager asm = (WPStyleManager) doc.getAttributeStyleManager();
			// Paragraphs are compared by their paragraph level from getParaLevel, not by their BN
			// level.
			int paraLevel = asm.getParaLevel(para);
			char[] numberText = level.getNumberText();
			while (prevCursor != null) {
				Element2 prevPara = prevCursor.getCurrent();
				if (prevPara == null || prevPara.getStartOffset(doc) < start) {
					ElementCursor.recycle(pCursor);
					return;
				}
				prevCursor = prevCursor.previous();
				if (prevCursor != null) {
					pCursor = prevCursor;
				}
				int prevParaLevel = asm.getParaLevel(prevPara);
				// A lower paragraph level ends the search, while deeper paragraphs are stepped
				// over.
				if (prevParaLevel < paraLevel) {
					break;
				}
				if (prevParaLevel != paraLevel) {
					continue;
				}
				// Only the nearest paragraph at the same paragraph level is tested; whatever the
				// result, the loop ends after it.
				int showBNIndex = asm.getShowBNIndex(prevPara);
				// The shown list must still have a definition in column 52 before its level is
				// read from column 53 plus the BN level.
				if (ElementUtil.getObject(doc.getAuxSheet(), 52, showBNIndex) != null) {
					byte bnLevel = asm.getBNLevel(prevPara);
					ListLevel prevLevel = (ListLevel) ElementUtil.getObject(doc.getAuxSheet(), bnLevel + 53,
							showBNIndex);
					if (prevLevel != null) {
						byte prevFormat = prevLevel.getNumberFormat();
						char[] prevNumberText = prevLevel.getNumberText();
						// With equal format and equal number text the paragraph takes over the
						// previous paragraph's list and continues its count at that level;
						// previous counters {3,...} at level 0 give {4,...}.
						if (format == prevFormat && Arrays.equals(numberText, prevNumberText)) {
							ESimpleAttributeSet textAttrSet = new ESimpleAttributeSet();
							int[] seqs = asm.getParaListSequences(prevPara, bnLevel);
							int[] newSeqs = seqs == null ? new int[9] : seqs.clone();
							newSeqs[bnLevel]++;
							asm.setBNIndex(textAttrSet, showBNIndex);
							// The new list index is written only over the first character of the
							// paragraph, a length of 1.
							doc.setParagraphAttributes(para.getStartOffset(doc), 1L, textAttrSet);
							BNUtility.changeListSequences(para, newSeqs, bnLevel);
							// Layout for listIndex, the list the paragraph showed before the
							// merge, is refreshed.
							AutoShapeUtil.refreshList(doc, listIndex);
						}
					}
				}
				break;
			}
			ElementCursor.recycle(pCursor);
			return;
		}
		ElementCursor.recycle(pCursor);
	}

	/**
	 * 删除段落开头的空格并设置列表属性
	 * 
	 * @param control
	 *            TextControl 控件实例
	 * @param para
	 *            段落
	 * @param regulateFirstLine
	 *            调整首行的标识
	 * @param removeCount
	 *            要删除的空格数
	 * @param newListDefIndex
	 *            新的列表定义号
	 * @param undoListDef
	 *            新的定义
	 * @param undoListLevels
	 *            新的级别
	 * @param lastLCStOffsets
	 *            受影响的列表号集合
	 * @param readyToSetLevel
	 *            新的级别 -1表示按原格式
	 * @param hasRestrict
	 *            是否按第一级别设置
	 * @param regulateFirstLine2
	 *            是否是第一段
	 * @param firstLineCutLeft
	 *            计算级别时用的缩进值
	 * @param ugBulletIcon
	 *            段落是否有文字
	 * @param args
	 *            用来放起始位置、范围、属性这几项的缓存
	 * @param oldListIndex
	 *            段落原来的列表号
	 * @return 设置了列表属性返回true
	 */
	private boolean removeSpace(SimpleTextView control, Element2 para,
			boolean regulateFirstLine, int removeCount, int newListDefIndex,
			BulletCellObject undoListDef, ListLevel[] undoListLevels,
			ArrayList<Integer> lastLCStOffsets, byte readyToSetLevel,
			boolean hasRestrict, boolean regulateFirstLine2, float firstLineCutLeft,
			boolean ugBulletIcon, ArrayList<Object> args, int oldListIndex) {
		// Removes removeCount leading blanks from para, then either lists it (returns true) or
		// only keeps its indent. args buffers a run of adjacent paragraphs: [0] start, [1] end,
		// [2] a flag, [3] an ESimpleAttributeSet. The run is written once the attributes change.
		ESimpleAttributeSet textAttrSet = new ESimpleAttributeSet();
		// The start offset is read before removal; the paragraph start itself does not move when
		// leading characters are deleted.
		long pOffset = para.getStartOffset(doc);
		float specialIndent;
		float firstLineLeft;
		boolean removed;
		// The width of the leading blanks becomes the special indent, and an existing first-line
		// indent is added only when it is larger than that width; width 20 with indent 30 gives
		// 50, width 20 with indent 10 gives 20.
		if (removeCount > 0) {
			firstLineLeft = BNUtility.getLFIndent(doc, this.asm, para, pOffset);
			long count = removeCount;
			specialIndent = BorderUtil.getTextWidth(control,
					pOffset, pOffset + count, false);
			if (specialIndent > 0.0F) {
				specialIndent = (firstLineLeft > 0.0F) && (firstLineLeft > specialIndent)
						? specialIndent + firstLineLeft : specialIndent;
				// When regulateFirstLine is off, a positive blank width also clears hasRestrict,
				// so the level is not forced to 0 later.
				if (!regulateFirstLine)
					hasRestrict = false;
				firstLineLeft = specialIndent;
			}
			// The zero-edit flag is switched off only around the removal and then restored to
			// whatever it was before.
			boolean canEdit = ((WPDocument) doc).isCanEditByZeroFlag();
			((WPDocument) doc).setCanEditByZeroFlag(false);
			doc.remove(pOffset, count);
			((WPDocument) doc).setCanEditByZeroFlag(canEdit);
			removed = true;
		} else {
			// Without blanks nothing is removed, and regulateFirstLine2 is cleared so it cannot
			// force listing.
			firstLineLeft = 0.0F;
			specialIndent = 0.0F;
			regulateFirstLine2 = false;
			removed = false;
		}

		// Length without the paragraph mark, measured after the blanks were removed.
		long length = Math.max(1L, para.getLength(doc) - 1);
		short[] attrs = para.getAttributes(doc);
		boolean isLRPara = BNUtility.isLRPara(doc, attrs);
		// The paragraph is listed when it has text, or when it is not an LR paragraph and one of
		// the first-line flags is set, or when its old list index is valid.
		boolean removeIconTxtSpace = !(!ugBulletIcon
				&& (isLRPara || !regulateFirstLine2 && !regulateFirstLine)
				&& !AutoShapeUtil.isValidList(doc, oldListIndex));
		// A non-LR paragraph inside a table is listed even when the rule above says no.
		if (!removeIconTxtSpace) {
			removeIconTxtSpace = (!isLRPara)
					&& (TableUtils.isInTable(pOffset, doc));
		}
		ESimpleAttributeSet preAS;
		if (args.size() > 0) {
			preAS = (ESimpleAttributeSet) args.get(3);
		} else {
			preAS = null;
		}
		if (removeIconTxtSpace) {
			// The old list and its linked list are added to lastLCStOffsets so their numbering is
			// recomputed afterwards.
			if (lastLCStOffsets != null) {
				AutoShapeUtil.addUnique(lastLCStOffsets, oldListIndex);
				BulletCellObject aListDef = (BulletCellObject) ElementUtil.getObject(doc.getAuxSheet(), 52, oldListIndex);
				if (aListDef != null) {
					AutoShapeUtil.addUnique(lastLCStOffsets,
							aListDef.getLinkedListIndex());
				}
			}
			// A level whose linked style equals the paragraph's based style fixes the level to
			// that level's index.
			int basedStyle = this.asm.getBasedStyle(para);
			byte wpLevel = -1;
			if (basedStyle != -1) {
				for (int j = 0; j < undoListLevels.length; j++) {
					if (basedStyle == undoListLevels[j].getLinkStyle()) {
						wpLevel = (byte) j;
						break;
					}
				}
			}
			// A negative requested level takes the paragraph's current BN level when it was in a
			// list, clamped to the last level; BN level 5 under a one-level definition becomes 0.
			if (readyToSetLevel < 0) {
				if (oldListIndex < 0) {
					readyToSetLevel = -1;
				} else {
					readyToSetLevel = this.asm.getBNLevel(attrs);
					if (readyToSetLevel >= undoListLevels.length) {
						readyToSetLevel = (byte) (undoListLevels.length - 1);
					}
				}
			}
			// When still negative, the order is: style level, then 0 under hasRestrict, then for
			// kind-0 lists the paragraph level minus one, and finally a level derived from the
			// first-line indent.
			if (readyToSetLevel < 0) {
				if (wpLevel < 0) {
					if (hasRestrict) {
						wpLevel = 0;
					} else {
						wpLevel = readyToSetLevel;
					}
				}
				if ((wpLevel < 0) && (undoListDef.getListKind() == 0)) {
					wpLevel = (byte) (this.asm.getParaLevel(para) - 1);
				}
				if (wpLevel < 0) {
					// The indent used is the blank width when blanks were removed, otherwise the
					// paragraph's current first-line indent.
					readyToSetLevel = BNUtility
							.getWPListLevel(
									!removed ? BNUtility
											.getLFIndent(doc, this.asm, para,
													pOffset) : firstLineLeft,
									firstLineCutLeft);
				} else {
					readyToSetLevel = wpLevel;
				}
				if (readyToSetLevel >= undoListLevels.length) {
					readyToSetLevel = (byte) (undoListLevels.length - 1);
				}
			}
			// The hidden-number flag is cleared so the number is displayed.
			this.asm.setHideBulletNumber(textAttrSet, false);
			int parastyle = undoListLevels[readyToSetLevel].getLinkStyle();
			// A linked level style is applied when it differs; a linked definition still writes
			// the new index and level directly, while an unlinked one writes Integer.MIN_VALUE and
			// -1.
			if (parastyle > -1) {
				if (basedStyle != parastyle)
					doc.setParagraphStyle(pOffset, length, parastyle);
				if (undoListDef.isLinked()) {
					this.asm.setBNIndex(textAttrSet, newListDefIndex);
					this.asm.setBNLevel(textAttrSet, readyToSetLevel);
				} else {
					this.asm.setBNIndex(textAttrSet, Integer.MIN_VALUE);
					this.asm.setBNLevel(textAttrSet, (byte) -1);
				}
			} else {
				// Without a linked style, index, level and the level's paragraph indent are
				// written directly.
				this.asm.setBNIndex(textAttrSet, newListDefIndex);
				this.asm.setBNLevel(textAttrSet, readyToSetLevel);

				updateListParaAttr(attrs, textAttrSet,
						undoListLevels[readyToSetLevel].getParaIndent());
			}

			// Appends to the run kept in args; a different attribute set first writes the earlier
			// run over its own range.
			if (args.size() == 0) {
				args.add(0, Long.valueOf(pOffset));
				args.add(1, Long.valueOf(pOffset + length));
				args.add(2, Boolean.valueOf(true));
				args.add(3, textAttrSet);
			} else {
				long st = ((Long) args.get(0)).longValue();
				if (preAS.isSameAttr(textAttrSet)) {
					args.set(1, Long.valueOf(pOffset + length));
				} else {
					long ed = ((Long) args.get(1)).longValue();
					doc.setParagraphAttributes(st, ed - st, preAS);
					args.set(0, Long.valueOf(pOffset));
					args.set(1, Long.valueOf(pOffset + length));
					args.add(2, Boolean.valueOf(true));
					args.add(3, textAttrSet);
				}

			}

			// true reports that the paragraph was listed; its attributes may still sit unwritten
			// in args.
			return true;
		}
		// An unlisted paragraph closes the pending run first, so that run ends before this
		// paragraph.
		BNUtility.setRangeParaAttribute(this.doc, args);
		// The removed blank width is kept as a first-line special indent of type 1.
		if (specialIndent > 0) {
			this.asm.setParaSpecialIndentType(textAttrSet, 1);
			this.asm.setParaSpecialIndentValue(textAttrSet, specialIndent);
			doc.setParagraphAttributes(pOffset, length, textAttrSet);
		}
		return false;
	}

	/**
	 * 删除段落开头的空格，段落样式相同时设置列表属性
	 * 
	 * @param control
	 *            TextControl 控件实例
	 * @param para
	 *            段落
	 * @param removeCount
	 *            要删除的空格数
	 * @param newListDefIndex
	 *            新的列表定义号
	 * @param undoListDef
	 *            新的定义
	 * @param undoListLevels
	 *            新的级别
	 * @param areaStart
	 *            区域开始偏移
	 * @param readyToSetLevel
	 *            新的级别
	 * @param isKBIndent
	 *            段落是否有文字
	 * @param basedStyle
	 *            第一段的样式
	 * @param hasRestrict
	 *            是否按删除的宽度调整各级别的缩进
	 */
	private void removeSpace2(SimpleTextView control, Element2 para,
			int removeCount, int newListDefIndex,
			BulletCellObject undoListDef,
			ListLevel[] undoListLevels, long areaStart,
			byte readyToSetLevel, boolean isKBIndent, int basedStyle,
			boolean hasRestrict) {
		ESimpleAttributeSet textAttrSet = new ESimpleAttributeSet();
		long pOffset = para.getStartOffset(doc);
		float specialIndent = 0.0F;

		// The first-line indent is measured before the blanks are removed.
		float firstLineLeft = BNUtility.getLFIndent(doc, this.asm, para, pOffset);
		if (removeCount > 0) {

			// Same width rule as removeSpace: the first-line indent is added only when it is
			// larger than the blank width.
			specialIndent = BorderUtil.getTextWidth(control, pOffset, pOffset + removeCount, false);
			if (specialIndent > 0) {
				if ((firstLineLeft > 0) && (firstLineLeft > specialIndent)) {
					specialIndent += firstLineLeft;
				}
				// s is the shift applied to the levels; width 20 with indent 30 gives a special
				// indent of 50 and s of 20, while width 20 with indent 10 gives 20 and s of 10.
				float s = firstLineLeft > 0 ? specialIndent - firstLineLeft : specialIndent;
				int newValue = Units.toInt(s);
				// With hasRestrict and a positive shift, each level's text indent, number indent
				// and tab position move by the same amount; the passed ListLevel objects change in
				// place, so later paragraphs in the same call see the shifted values.
				if ((hasRestrict) && (newValue > 0)) {
					for (int i = 0; i < undoListLevels.length; i++) {
						undoListLevels[i].setIndentPosition(undoListLevels[i].getTextIndent()
								+ newValue);
						undoListLevels[i].setAlignPosition(undoListLevels[i].getNumberIndent()
								+ newValue);
						undoListLevels[i].setTabPosition(undoListLevels[i].getTabPosition()
								+ newValue);
					}
				}
			}
			// The zero-edit flag is disabled only while the blanks are removed.
			boolean canEdit = ((WPDocument) doc).isCanEditByZeroFlag();
			((WPDocument) doc).setCanEditByZeroFlag(false);
			doc.remove(pOffset, removeCount);
			((WPDocument) doc).setCanEditByZeroFlag(canEdit);
		}
		long length2 = Math.max(1L, para.getLength(doc) - 1);

		// Only paragraphs whose based style equals the first paragraph's style join the list; a
		// negative level becomes 0.
		int parastyle = this.asm.getBasedStyle(para);
		if (parastyle == basedStyle) {
			if (readyToSetLevel < 0)
				readyToSetLevel = 0;
			this.asm.setHideBulletNumber(textAttrSet, false);
			this.asm.setBNIndex(textAttrSet, newListDefIndex);
			this.asm.setBNLevel(textAttrSet, readyToSetLevel);
			updateListParaAttr(para, textAttrSet, undoListLevels[readyToSetLevel].getParaIndent());
		} else if (specialIndent > 0) {
			this.asm.setParaSpecialIndentType(textAttrSet, 1);
			this.asm.setParaSpecialIndentValue(textAttrSet, specialIndent);
		} else {
			return;
		}
		doc.setParagraphAttributes(pOffset, length2, textAttrSet);
	}

	/**
	 * Derives a sequence from the cached last paragraph of the list instead of scanning backwards;
	 * index is that paragraph's stored ignore code and infact the current paragraph's code. A null
	 * result makes the caller fall back to a backward scan.
	 */
	private int[] searchBufferList(Element2 id, int index, BulletCellObject ld, ListLevel[] listLevels, int ibnIndex, byte ibnLevel, long bOffset, long eOffset, int infact) {
		int[] newSeqs = null;
		// Null inputs or a level beyond the level array give null.
		if ((id != null) && (ld != null) && (listLevels != null) && (ibnLevel < listLevels.length)) {
			ListLevel level = listLevels[ibnLevel];
			if (level != null) {
				int mode;
				// mode is -1 when the level has no restart level, unlike getSequence, which uses 0
				// for that case.
				if (!level.hasRestartLevel()) {
					mode = -1;
				} else {
					mode = listLevels[ibnLevel].getRestartLevel();
				}
				// With per-section restart, outside text objects and the two special areas, a
				// cached paragraph from an earlier section gives all zeros.
				if (!BNUtility.isTextObject(eOffset) && (eOffset != 1152921504606846976L)
						&& (eOffset != 2305843009213693952L) && ld.isRestartEachSection()) {
					Element2 section = doc.getSection(bOffset);
					if (id.getStartOffset(doc) < section.getStartOffset(doc)) {
						return new int[9];
					}
				}

				int listDefID = this.asm.getShowBNIndex(id);

				int isSameList = BNUtility.isSameList(doc, listDefID, ld, ibnIndex);

				// The cached paragraph counts only when it belongs to the same list, its code is
				// not 0, and a code of 2 is accepted only when the current code is also 2.
				if (isSameList > 0 && index != 0 && (index != 2 || infact == 2)) {
					if (isSameList == 2) {
						return new int[9];
					}
					byte s1 = this.asm.getBNLevel(id);

					// Same-or-deeper predecessor: copy, add one at ibnLevel unless code 3 repeats
					// the number, and zero deeper levels; {2,1,...} at level 1 with target level 0
					// gives {3,0,...}.
					if (s1 >= ibnLevel) {
						int[] seqs = this.asm.getParaListSequences(id, s1);
						int[] curSeqs;
						if (seqs == null) {
							curSeqs = new int[9];
						} else {
							curSeqs = seqs.clone();
						}
						if ((index != 3) || (infact == 0) || (s1 != ibnLevel)) {
							curSeqs[ibnLevel]++;
						}
						if (s1 > ibnLevel) {
							for (int i = ibnLevel + 1; i < 9; i++) {
								curSeqs[i] = 0;
							}
						}
						return curSeqs;
					}
					// A shallower predecessor in a kind-0 list beyond the restart boundary returns
					// null, which forces a full backward scan.
					if ((ld.getListKind() == 0) && ((mode < 0) || ((mode > 0) && (s1 > mode - 1)))) {
						return null;
					}
					// Otherwise a copy of the shallower predecessor's counters is returned, or
					// null when it has none.
					if (s1 >= 0) {
						int[] tSequence = this.asm.getParaListSequences(id, s1);
						if (tSequence != null) {
							newSeqs = tSequence.clone();
						}
					}
				}
			}
		}
		return newSeqs;
	}

	/**
	 * Renumbers the range that starts at offset together with the rest of its area chain, then
	 * fires one change event for the updated span. newRanges[2] receives the end of the last
	 * renumbered paragraph and stays -1 when none changed.
	 */
	private void updateRangeBNSequence(int[] aBnIndexs, BulletCellObject[] aListDefs, ListLevel[][] oldLists, int[] aBnIndexs2, long offset, boolean fireEvent, boolean skipRemoved) {
		long startHFOffset = ElementFactory.getAreaType(offset);
		boolean isTextObject = BNUtility.isTextObject(offset);
		long[] newRanges = new long[3];
		newRanges[0] = offset;
		newRanges[1] = this.doc.getAreaEndOffset(offset);
		newRanges[2] = -1L;
		// Events fire only when the caller asks for them and isForbidFireEvent is off.
		boolean fire = (fireEvent) && (!this.isForbidFireEvent);
		ChangeEvent evt;
		// For text objects the text box at the area end is the start; a removed box is replaced by
		// the next box in its chain when skipRemoved is set.
		if (isTextObject) {
			ShapeObject iShapeObj = WPShapeUtil.getTextBoxByOffset(doc, newRanges[1]);

			boolean isHave = iShapeObj != null;
			if (isHave) {
				TextObject shapeText = (TextObject) iShapeObj.getDataByPointer();
				if ((shapeText != null) && (skipRemoved) && (shapeText.isRemove())) {
					iShapeObj = WPShapeUtil.getListSolidObjectByOffset(doc, iShapeObj, false);
					if (iShapeObj == null) {
						isHave = false;
					} else {
						shapeText = (TextObject) iShapeObj.getDataByPointer();
						newRanges[0] = shapeText.getRange().getStartOffset(this.doc);
						newRanges[1] = shapeText.getRange().getEndOffset(this.doc);
					}
				}
			}
			long sEvtOffset = newRanges[0];
			// Linked boxes are walked until a range reports reaching an empty paragraph slot, or
			// at once in paste mode; each finished box fires its own event before the next box is
			// taken.
			while (isHave) {
				sEvtOffset = newRanges[0];
				newRanges[2] = -1L;
				if (updateRangeBNSequence(aBnIndexs, aListDefs, oldLists, aBnIndexs2, newRanges, fireEvent)
						|| isUpdatePaste) {
					break;
				}
				iShapeObj = WPShapeUtil.getListSolidObjectByOffset(doc, iShapeObj, false);
				if (iShapeObj == null) {
					break;
				}
				long eSetOffset = newRanges[2];
				// The event covers from the box start to the larger of the box end and the last
				// renumbered paragraph end.
				if ((eSetOffset != -1L) && (fire)) {
					newRanges[2] = Math.max(newRanges[1], eSetOffset);
					ChangeEvent rangeEvt = new ChangeEvent(this.doc, sEvtOffset, newRanges[2] - sEvtOffset, 4, 131072);
					((WPDocument) this.doc).fireChangedUpdate(rangeEvt);
				}
				TextObject shapeText = (TextObject) iShapeObj.getDataByPointer();
				newRanges[0] = shapeText.getRange().getStartOffset(this.doc);
				newRanges[1] = shapeText.getRange().getEndOffset(this.doc);
			}

			// The attribute cache is reset after bulk attribute changes.
			this.asm.resetAttrMemory();

			long eEvtOffset = newRanges[2];
			if ((eEvtOffset == -1L) || (!fire))
				return;
			evt = new ChangeEvent(this.doc, sEvtOffset, eEvtOffset - sEvtOffset, 4, 131072);
		} else {
			long sEvtOffset = newRanges[0];
			// For the areas walked by the getHF helpers, the range is widened to the whole area
			// and then moves to each next area until a range returns true or getHFOffsetNext
			// returns null.
			if ((startHFOffset == 1152921504606846976L) || (startHFOffset == 2305843009213693952L)) {

				newRanges[1] = BNUtility.getHFEndOffset(this.doc, sEvtOffset);
				newRanges[0] = BNUtility.getHFStartOffset(this.doc, newRanges[1] - 1L);
				while (!updateRangeBNSequence(aBnIndexs, aListDefs, oldLists, aBnIndexs2, newRanges, fireEvent)) {
					long[] nextOffsets = BNUtility.getHFOffsetNext(this.doc, newRanges[1] - 1L);
					if (nextOffsets == null) {
						break;
					}
					newRanges[0] = nextOffsets[0];
					newRanges[1] = nextOffsets[1];
				}

			} else {
				// Any other area is renumbered in a single pass.
				updateRangeBNSequence(aBnIndexs, aListDefs, oldLists, aBnIndexs2, newRanges, fireEvent);
			}

			this.asm.resetAttrMemory();

			long eEvtOffset = newRanges[2];
			if ((eEvtOffset == -1L) || (!fire))
				return;
			// The event spans from the range start to the larger of the area end and the last
			// renumbered paragraph end.
			newRanges[2] = Math.max(newRanges[1], eEvtOffset);
			evt = new ChangeEvent(this.doc, sEvtOffset, newRanges[2] - sEvtOffset, 4, 131072);
		}
		((WPDocument) this.doc).fireChangedUpdate(evt);
	}

	/**
	 * 对文档正文、页眉页脚、文本框等所有区域重新调整序列
	 * 
	 * @param listIndexes
	 *            受影响的列表号集合
	 * @param wasChanging
	 *            是否发出改变事件
	 */
	@Override
	public void adjustAllBNSequence(ArrayList<Integer> listIndexes, boolean wasChanging) {
		// Offset 0 is always included; each of the three other area types is added only when it
		// holds content.
		ArrayList<Long> offsets = new ArrayList<Long>();
		offsets.add(0L);
		if (this.doc.getLength(1152921504606846976L) > 0L)
			offsets.add(1152921504606846976L);
		if (this.doc.getLength(3458764513820540928L) > 0L) {
			offsets.add(3458764513820540928L);
		}
		if (this.doc.getLength(4611686018427387904L) > 0L)
			offsets.add(4611686018427387904L);
		// The first text object of each chain is included, for both values of the second argument.
		TextObject listT = WPShapeUtil.getListFirstTextObject(doc, false, 0L);
		if (listT != null) {
			offsets.add(listT.getRange().getStartOffset(doc));
		}
		listT = WPShapeUtil.getListFirstTextObject(doc, true, 0L);
		if (listT != null) {
			offsets.add(listT.getRange().getStartOffset(doc));
		}
		// When the first area type has no text object, the second one is tried.
		listT = WPShapeUtil.getListFirstTextObject(doc, false, 1152921504606846976L);
		if (listT == null) {
			listT = WPShapeUtil.getListFirstTextObject(doc, false, 2305843009213693952L);
		}
		if (listT != null) {
			offsets.add(listT.getRange().getStartOffset(doc));
		}
		long[] offs = new long[offsets.size()];
		for (int i = 0; i < offs.length; i++) {
			offs[i] = offsets.get(i).longValue();
		}
		// All collected starts are renumbered with removed boxes not skipped.
		updateBNSequence(listIndexes, false, offs, wasChanging);
	}

	/**
	 * 做分散编号用
	 * 
	 * @param start
	 *            起始偏移
	 */
	@Override
	public void adjustBNSequence(long start) {
		// wasChanging is true only for the outermost update, so only that call clears
		// isListChangeUpdate in the finally block.
		boolean wasChanging = !this.isListChangeUpdate;
		try {
			// adjustListBegin is paired with adjustListEnd in the finally block.
			adjustListBegin();

			if (wasChanging) {
				this.isListChangeUpdate = true;
			}
			long startHFOffset = ElementFactory.getAreaType(start);
			boolean isTextObject = BNUtility.isTextObject(start);
			long[] newRanges = new long[2];
			newRanges[0] = start;

			newRanges[1] = this.doc.getAreaEndOffset(start);
			if (isTextObject) {
				ShapeObject iShapeObj = WPShapeUtil.getTextBoxByOffset(doc, newRanges[1]);
				// Text boxes are renumbered one after another until a range returns true or the
				// chain ends.
				while (!adjustBNSequence(newRanges)) {
					iShapeObj = WPShapeUtil.getListSolidObjectByOffset(doc, iShapeObj, false);
					if (iShapeObj == null) {
						break;
					}

					TextObject shapeText = (TextObject) iShapeObj.getDataByPointer();
					ComposeElement ce = shapeText.getRange();
					Element2 el1 = (Element2) ce.getSheet().getElement(
							ce.getStartParaRow(doc), 0);
					Element2 el2 = (Element2) ce.getSheet().getElement(
							ce.getEndParaRow(doc) - 1, 0);
					if ((el1 == null) || (el2 == null)) {
						continue;
					}
					newRanges[0] = ce.getStartOffset(this.doc);
					newRanges[1] = ce.getEndOffset(this.doc);
				}

				this.asm.resetAttrMemory();
			} else {
				if ((startHFOffset != 1152921504606846976L)
						&& (startHFOffset != 2305843009213693952L)) {
					// Areas outside the getHF group take a single pass.
					adjustBNSequence(newRanges);
				} else {
					newRanges[1] = BNUtility.getHFEndOffset(this.doc, start);
					newRanges[0] = BNUtility.getHFStartOffset(this.doc, newRanges[1] - 1L);
					do {
						if (adjustBNSequence(newRanges)) {
							break;
						}
						// getHFOffsetNext returns null after the last area, which ends the loop.
						newRanges = BNUtility.getHFOffsetNext(this.doc, newRanges[1] - 1L);
					} while (newRanges != null);

				}

				this.asm.resetAttrMemory();
			}
		} finally {
			adjustListEnd();
			if (wasChanging)
				this.isListChangeUpdate = false;
		}
	}

	/**
	 * 第一次出现新列表时的段落处理
	 * 
	 * @param control
	 * @param start
	 *            选定起点
	 * @param end
	 *            选定长度
	 * @param wpList
	 *            新列表定义
	 * @param wpLevels
	 *            新的级别
	 * @param ubuLevel
	 *            要设置的级别
	 * @param hasRestrict
	 *            是否按删除的宽度调整各级别的缩进
	 * @param opType
	 *            操作类型
	 */
	protected void createCorrectList(SimpleTextView control, long start, long end, BulletCellObject wpList, ListLevel[] wpLevels, byte ubuLevel, boolean hasRestrict, int opType) {
		Element2 pdEle = this.doc.getParagraph(start);
		if (pdEle == null)
			return;
		RevisionAttrHandler tracker = ((WPDocument) doc).getTracker();
		boolean bOld = tracker.isTrackRevisions();

		// The new definition is registered first; !hasRestrict is passed on as createListID's
		// third argument.
		int wpListDefIndex = createListID(wpList, wpLevels, !hasRestrict);
		ArrayList<Integer> listIndexes = new ArrayList<Integer>();

		AutoShapeUtil.addUnique(listIndexes, wpListDefIndex);

		long[] undoOffsets = {start};
		// The undo edit is opened before any change and closed after renumbering.
		BNUtility.addListUpdateEdit(this.doc, this, undoOffsets, listIndexes, true, true);

		try {
			this.isListChangeUpdate = true;
			// end is used as a length of at least 1; start 50 with end 0 gives 51.
			long endOffset = Math.max(1L, end) + start;
			long pOffset = pdEle.getStartOffset(this.doc);
			// A leaf path walks text runs; a leaf's owner identifies its paragraph.
			ElementCursor pCursor = pOffset < 0L ? null : this.doc.getLeafPath(pOffset);
			if ((pCursor == null) || (pCursor.getCurrent() == null)) {
				ElementCursor.recycle(pCursor);
				return;
			}

			tracker.setTrackRevisions(false);
			long areaStart = this.doc.getAreaStartOffset(pOffset);
			// The area end is clipped to the selection end.
			long areaEnd = Math.min(this.doc.getAreaEndOffset(pOffset), endOffset);

			pCursor.getCurrent();

			int basedStyle = this.asm.getBasedStyle(pdEle);
			// isSpecialPG2 is true only for the first paragraph, so only that paragraph can shift
			// the level indents in removeSpace2.
			boolean isSpecialPG2 = !hasRestrict;
			boolean isHideLeaf = ElementFactory.getAreaIndex(pOffset) != 5;
			boolean trackInsert = false;
			boolean trackDelete = false;
			boolean trackFormat = false;
			// A value of 6 in slot 0, 2 or 4 turns on tracking of inserts, deletes or formats.
			if (this.revisionSetting != null) {
				trackInsert = this.revisionSetting[0] == 6;
				trackDelete = this.revisionSetting[2] == 6;
				trackFormat = this.revisionSetting[4] == 6;
			}
			ElementCursor lastPCursor = pCursor;
			int spaceBlens = 0;
			boolean isSpacePG = true;
			boolean isFirstLineCut2 = false;
			while (true) {
				Element2 leaf = pCursor != null ? pCursor.getCurrent() : null;
				// A null leaf or a leaf of another paragraph finishes the current paragraph before
				// scanning goes on.
				if (leaf == null || pdEle != pCursor.owner) {
					Element2 nextPara = leaf == null ? null : pCursor.owner;
					removeSpace2(control, pdEle, spaceBlens, wpListDefIndex, wpList, wpLevels, areaStart, ubuLevel,
							isFirstLineCut2, basedStyle, isSpecialPG2);
					// Without revision tracking the blanks are really removed, so the area end
					// moves back by their count.
					if (spaceBlens > 0) {
						if (!this.doc.isTrackRevisions()) {
							areaEnd -= spaceBlens;
						}
						spaceBlens = 0;
					}
					if (nextPara == null) {
						ElementCursor.recycle(lastPCursor);
						break;
					}
					pdEle = pCursor.owner;
					if (pdEle.getStartOffset(this.doc) >= areaEnd) {
						ElementCursor.recycle(lastPCursor);
						break;
					}
					// Leading blanks are counted only for paragraphs that show no list.
					isSpacePG = this.asm.getShowBNIndex(pdEle) < 0;
					isSpecialPG2 = false;
					isFirstLineCut2 = false;
				}

				// Leaves are inspected only while blanks may still be counted or the first text
				// character is not yet found.
				if (isSpacePG || !isFirstLineCut2) {
					short[] charAttrs = leaf.getAttributes(this.doc);
					short[] otherAttr = leaf.getOtherAttr();
					int highLight;
					// Bit 1 of the value stored under key 16043 stops blank counting, and bit 2
					// keeps a character from counting as text.
					if (StyleUtil.hasAttribute(otherAttr, 16043)) {
						highLight = this.asm.getAttribute(otherAttr, 16043, 4);
					} else {
						highLight = -1;
					}
					if (isSpacePG && (highLight != -1 && (highLight & 1) == 1
							|| !BNUtility.checkFormatRunAttribute(this.asm, charAttrs, otherAttr))) {
						isSpacePG = false;
						spaceBlens = 0;
					}
					if (isSpacePG) {
						// In areas other than index 5, a leaf whose revision parse returns 2 stops
						// blank counting.
						int[] rvs = this.asm.getRevision(leaf);
						if ((rvs != null) && (rvs.length != 0) && (isHideLeaf)
								&& BNUtility.parseLeafRevision(this.doc, this.asm, rvs, this.viewMode, trackInsert,
										trackDelete, trackFormat) == 2) {
							isSpacePG = false;
						}
					}
					char[] chars;
					if (!isSpacePG && isFirstLineCut2) {
						chars = null;
					} else {
						chars = ((Text) leaf).getChars();
					}
					if (!isFirstLineCut2) {
						// The first character counts as text unless it is CR, LF, \b or \f, or
						// carries bit 2.
						char c = chars[0];
						isFirstLineCut2 = c != '\r' && c != '\n' && c != '\b' && c != '\f'
								&& (highLight == -1 || (highLight & 2) != 2);
					}
					if (isSpacePG) {
						// Counts leading spaces, ideographic spaces and tabs, stopping at the
						// first other character.
						for (int i = 0; i < chars.length; i++) {
							char c = chars[i];
							if ((c != ' ') && (c != '\u3000') && (c != '\t')) {
								isSpacePG = false;
								break;
							}
							spaceBlens++;
						}
					}
				}
				pCursor = pCursor.next();
				if (pCursor != null) {
					lastPCursor = pCursor;
				}
			}
		} finally {
			this.isListChangeUpdate = false;
		}
		// Numbering is recomputed only after isListChangeUpdate has been cleared.
		updateBNSequence(listIndexes, false, undoOffsets, true);

		BNUtility.addListUpdateEdit(this.doc, this, undoOffsets, listIndexes, false, true);

		tracker.setTrackRevisions(bOld);
	}

	/**
	 * 设置列表
	 * 
	 * @param control
	 * @param start
	 *            选定起点
	 * @param end
	 *            选定结束点
	 * @param wpListDef
	 *            列表定义
	 * @param newLevels
	 *            新的级别设置
	 * @param listIndex
	 *            要设置的列表号
	 */
	@Override
	public void createList(SimpleTextView control, long start, long end, BulletCellObject wpListDef, ListLevel[] newLevels, int listIndex) {
		Element2 pdEle = this.doc.getParagraph(start);
		if (pdEle == null)
			return;
		RevisionAttrHandler tracker = ((WPDocument) doc).getTracker();
		boolean bOld = tracker.isTrackRevisions();

		ArrayList<Integer> listIndexs = new ArrayList<Integer>();
		AutoShapeUtil.addUnique(listIndexs, listIndex);
		long pOffset;
		try {
			// forbidListUpdate and the suspended structure events stay in place for the whole edit
			// and are restored in the finally block.
			forbidListUpdate = true;
			this.doc.suspendFireStructureUpdate();
			pOffset = pdEle.getStartOffset(this.doc);
			ElementCursor pCursor = pOffset < 0L ? null : this.doc.getLeafPath(pOffset);
			if ((pCursor == null) || (pCursor.getCurrent() == null)) {
				ElementCursor.recycle(pCursor);
				return;
			}

			tracker.setTrackRevisions(false);

			// Selection array layout: slot 0 holds the range count (1 here), and each range i
			// occupies slots 2i and 2i+1.
			long[] undoOffsets = {1L, 0L, pOffset, end};

			ListSelectionProperty info = SelectionHelper.getSelectedProperty(control, undoOffsets, this.isSpecialPG);
			// hasRestrict is false for kind 0, true when moving levels, and otherwise true only if
			// every selected paragraph derives the same indent level.
			boolean hasRestrict = wpListDef.getListKind() == 0 ? false
					: info.isMoveLevel() ? true : isFirstLevel(undoOffsets, true, info.getIndent());
			float regulateLeft = wpListDef.getListKind() == 0 ? 0.0F : info.getIndent();
			// A caret with end equal to start still covers one character.
			long areaEnd = Math.min(this.doc.getAreaEndOffset(pOffset), end == start ? start + 1L : end);
			pCursor.getCurrent();
			int bnIndex = this.asm.getShowBNIndex(pdEle);
			boolean isSpacePG = bnIndex < 0;
			ArrayList<Object> args = new ArrayList<Object>();
			// List data caches are refreshed before paragraphs change.
			updateListCommonData();

			boolean isHideLeaf = ElementFactory.getAreaIndex(pOffset) != 5;
			boolean trackDelete = this.revisionSetting != null && this.revisionSetting[2] == 6;

			ElementCursor lastPCursor = pCursor;
			boolean regulateFirstLine = true;
			int spaceBlens = 0;
			boolean isFirstPara = true;
			boolean isFirstLineCut2 = false;
			while (true) {
				Element2 leaf = pCursor != null ? pCursor.getCurrent() : null;
				if (leaf == null || pdEle != pCursor.owner) {
					Element2 nextPara = leaf == null ? null : pCursor.owner;
					// For the first paragraph, regulateFirstLine is set only when the selection
					// does not reach into the next paragraph.
					if (isFirstPara) {
						regulateFirstLine = !(nextPara != null && nextPara.getStartOffset(this.doc) < areaEnd);
					}
					int removeCount = spaceBlens;
					// A level of -1 lets removeSpace choose each paragraph's level.
					removeSpace(control, pdEle, regulateFirstLine, spaceBlens, listIndex, wpListDef, newLevels,
							listIndexs, (byte) -1, hasRestrict, isFirstPara, regulateLeft, isFirstLineCut2, args,
							bnIndex);
					// Removed blanks move the area end back when revisions are not tracked.
					if (removeCount > 0) {
						if (!doc.isTrackRevisions()) {
							areaEnd -= removeCount;
						}
					}
					if (nextPara == null) {
						break;
					}
					pdEle = pCursor.owner;
					if (pdEle.getStartOffset(this.doc) >= areaEnd) {
						break;
					}
					bnIndex = this.asm.getShowBNIndex(pdEle);
					isFirstPara = false;
					isFirstLineCut2 = false;
					spaceBlens = 0;
					isSpacePG = bnIndex < 0;
				}
				short[] charAttrs = leaf.getAttributes(this.doc);
				short[] otherAttr = leaf.getOtherAttr();
				int highLight;
				if (StyleUtil.hasAttribute(otherAttr, 16043)) {
					highLight = this.asm.getAttribute(otherAttr, 16043, 4);
				} else {
					highLight = -1;
				}
				if (isSpacePG && (highLight != -1 && (highLight & 1) == 1
						|| !BNUtility.checkFormatRunAttribute(this.asm, charAttrs, otherAttr))) {
					isSpacePG = false;
					spaceBlens = 0;
				}

				char[] chars = ((Text) leaf).getChars();
				if (!isFirstLineCut2) {
					char c = chars[0];
					isFirstLineCut2 = c != '\r' && c != '\n' && c != '\b' && c != '\f'
							&& (highLight == -1 || (highLight & 2) != 2);
				}
				if (isSpacePG) {
					for (int i = 0; i < chars.length; i++) {
						char c = chars[i];
						if ((c != ' ') && (c != '\u3000') && (c != '\t')) {
							isSpacePG = false;
							break;
						}
						spaceBlens++;
					}
				}

				// A paragraph mark carrying a deletion revision cancels the text flag; codes are
				// read from every fourth int starting at length minus 3, so an array of 8 checks
				// indices 5 and 1.
				char tc = chars[(chars.length - 1)];

				if ((isHideLeaf) && ((tc == '\r') || (tc == '\n'))) {
					int[] rvs = this.asm.getRevision(leaf);
					if ((rvs != null) && (rvs.length != 0)) {
						for (int i = rvs.length - 3; i >= 0; i -= 4) {
							if (((trackDelete) || (this.viewMode == 2) || (this.viewMode == 3)) && (rvs[i] == 2)) {
								isFirstLineCut2 = false;
								break;
							}
						}
					}
				}

				pCursor = pCursor.next();
				if (pCursor != null) {
					lastPCursor = pCursor;
				}
			}

			ElementCursor.recycle(lastPCursor);

			// The last buffered run is written before structure events resume.
			BNUtility.setRangeParaAttribute(this.doc, args);
		} finally {
			forbidListUpdate = false;
			this.doc.resumeFireStructureUpdate();
		}
		// Numbering is recomputed from the first paragraph, with events fired.
		updateBNSequence(listIndexs, false, new long[] {pOffset}, true);

		tracker.setTrackRevisions(bOld);
	}

	/**
	 * 获得序列
	 * 
	 * @param listDef
	 *            列表定义
	 * @param levels
	 *            列表级别
	 * @param bnIndex
	 *            列表号
	 * @param level
	 *            级别
	 * @param offset
	 *            段落开始偏移
	 * @param insertType
	 *            未使用
	 * @param eOffset
	 *            查找范围的开始偏移
	 * @param isP
	 *            操作类型
	 * @return int[] 序列
	 */
	@Override
	public int[] getListSequence(BulletCellObject listDef, ListLevel[] levels, int bnIndex, byte level, long offset, int insertType, long eOffset, int isP) {
		// A missing definition or level yields all zeros.
		if ((listDef == null) || (levels == null) || (level >= levels.length) || (levels[level] == null)) {
			return new int[9];
		}
		boolean isFirstLevel = true;
		boolean isTextObject = BNUtility.isTextObject(eOffset);
		long[] ranges = new long[2];
		ranges[0] = eOffset;
		ranges[1] = offset;

		// For text objects the current box is searched first, skipping its end paragraph, then
		// earlier boxes in the chain over their full ranges.
		if (isTextObject) {
			ShapeObject iShapeObj = WPShapeUtil.getTextBoxByOffset(doc, offset);
			while (true) {
				int[] seqs = getSequence(listDef, levels, bnIndex, level, isP, ranges, isFirstLevel);

				if (seqs != null) {
					return seqs;
				}
				iShapeObj = WPShapeUtil.getListSolidObjectByOffset(doc, iShapeObj, true);
				if (iShapeObj == null) {
					return new int[9];
				}
				TextObject shapeText = (TextObject) iShapeObj.getDataByPointer();
				ranges[0] = shapeText.getRange().getStartOffset(this.doc);
				ranges[1] = shapeText.getRange().getEndOffset(this.doc);
				isFirstLevel = false;
			}
		}

		// Outside the getHF areas one search is made, starting at the section start when the list
		// restarts each section.
		if ((eOffset != 1152921504606846976L) && (eOffset != 2305843009213693952L)) {
			if (listDef.isRestartEachSection()) {
				ranges[0] = doc.getSection(ranges[1]).getStartOffset(this.doc);
			}
			int[] seqs = getSequence(listDef, levels, bnIndex, level, isP, ranges, true);
			return seqs == null ? new int[9] : seqs;
		}

		// For getHF areas the current area is searched first, then earlier areas via
		// getHFOffsetPre until one yields a sequence.
		ranges[0] = BNUtility.getHFStartOffset(this.doc, offset);
		if (ranges[0] < 0L)
			return new int[9];
		do {
			int[] seqs = getSequence(listDef, levels, bnIndex, level, isP, ranges, isFirstLevel);

			if (seqs != null) {
				return seqs;
			}
			if (isFirstLevel) {
				isFirstLevel = false;
			}
			ranges = BNUtility.getHFOffsetPre(this.doc, ranges[0]);
		} while (ranges != null);

		return new int[9];
	}

	/**
	 * 粘贴时处理列表数据
	 * 
	 * @param destDoc
	 *            要粘贴的文档
	 * @param offset
	 *            偏移量
	 * @param storedPos
	 *            粘贴的长度
	 * @param clipboard
	 *            粘贴板
	 */
	@Override
	public void paste(Document2 destDoc, long offset, long storedPos, DocumentMetadata meta) {
		WPClipItemInfo clipboard = (WPClipItemInfo) meta;
		int type = destDoc.getContentType();
		// Content types 15, 16 and 17 take no list data from a paste.
		if ((type == 15) || (type == 16) || (type == 17)) {
			return;
		}

		// pasteForWP first normalizes hidden numbers and missing levels in the pasted paragraphs.
		pasteForWP(destDoc, offset, storedPos, clipboard);

		int[] ubuListIndexs = clipboard.listIndex;
		int[][] selectListIndexs = clipboard.getListRoots();

		if ((selectListIndexs == null) || (ubuListIndexs == null)) {
			return;
		}

		// Clipboard lists are paired with root entries up to the shorter of the two arrays.
		int len = Math.min(selectListIndexs.length, ubuListIndexs.length);
		if (len == 0) {
			return;
		}
		boolean isModifyAddress = len == 1;
		if (isModifyAddress) {
			isModifyAddress = false;
		}
		DoorsSheet listArrs = clipboard.getClipBinder().getSheet(selectListIndexs[0][2]);

		DoorsSheet sheetList = destDoc.getAuxSheet();
		ArrayList<Integer> lastLCStOffsets = new ArrayList<Integer>();
		BulletCellObject[] listDefs = new BulletCellObject[len];
		int[] listDefIndex = new int[len];
		int fontIndex = clipboard.getColorSchemecol();
		// The clipboard's color scheme is used to adjust the fonts of the pasted levels.
		ColorScheme rvFont0 = (ColorScheme) clipboard.getRootObject(clipboard.getAusSheetID(), 1, 36, fontIndex);
		for (int i = 0; i < len; i++) {
			int[] vs = selectListIndexs[i];
			// vs holds lookup coordinates for getRootObject; a matching definition already in the
			// destination is reused, otherwise it is copied into the destination sheet.
			BulletCellObject p = (BulletCellObject) clipboard
					.getRootObject(vs[2], vs[0], vs[3], vs[4]);
			int tempDef = ListHandler.searchListID(sheetList, p);
			boolean isNewList = tempDef == -1;
			if (isNewList) {
				listDefs[i] = ((BulletCellObject) AttrUtil.copyObject(p, listArrs, -1,
						sheetList, -1, 0));
			} else {
				listDefs[i] = ((BulletCellObject) ElementUtil.getObject(sheetList, selectListIndexs[i][3], tempDef));
			}
			int tempLinkListID = p.getLinkedListIndex();
			// A linked definition missing from the destination is copied in, together with its one
			// or nine level columns starting at 53.
			if (tempLinkListID >= 0) {
				vs = selectListIndexs[i];
				BulletCellObject linkDef = (BulletCellObject) clipboard.getRootObject(vs[2], vs[0], vs[3], tempLinkListID);
				int linkDefIndex = ListHandler.searchListID(sheetList, linkDef);
				if (linkDefIndex == -1) {
					linkDefIndex = AttrUtil.copyObject(
							listArrs, selectListIndexs[i][3], tempLinkListID,
							clipboard.getClipBinder(), selectListIndexs[i][3],
							-1, 0);
					int num = linkDef.isSingleLevel() ? 1 : 9;
					for (int k = 0; k < num; k++) {
						int column = 53 + k;
						sheetList.setCellObject(
								column, linkDefIndex, AttrUtil.copyObject(listArrs
										.getCellObject(column, tempLinkListID), listArrs, -1,
										sheetList, -1, 0));
					}
				}

				listDefs[i].setLinkedListIndex(linkDefIndex);
			}

			// Levels are copied for new lists or read from the reused definition, then their fonts
			// are adjusted.
			int levLen = listDefs[i].isSingleLevel() ? 1 : 9;
			ListLevel[] listLevels = new ListLevel[levLen];
			for (int j = 0; j < levLen; j++) {
				Object temp;
				if (isNewList) {
					vs = selectListIndexs[i];
					temp = AttrUtil.copyObject(
							clipboard.getRootObject(vs[2], vs[0], 53 + j, vs[4]), listArrs, -1, sheetList, -1, 0);
				} else
					temp = ElementUtil.getObject(sheetList, 53 + j, tempDef);

				listLevels[j] = ((ListLevel) temp);
				ListHandler.dealPasteListFont(rvFont0, listLevels[j]);
			}
			// createListID returns the destination list index for this clipboard list.
			int newIndex = ListHandler.createListID(destDoc, listDefs[i], listLevels);
			if (isModifyAddress) {
				newIndex = -1;
			}
			listDefIndex[i] = newIndex;
			lastLCStOffsets.add(Integer.valueOf(newIndex));
		}
		// Links are remapped from clipboard indexes to new destination indexes by position; a
		// definition linked to clipboard list 7 with ubuListIndexs[2] equal to 7 links to
		// listDefIndex[2], and an unmatched link becomes -1.
		for (int i = 0; i < len; i++) {
			int tempLinkListID = listDefs[i].getLinkedListIndex();

			if (tempLinkListID > -1) {
				int headDefIndex = -1;
				for (int k = 0; k < len; k++) {
					if (ubuListIndexs[k] == tempLinkListID) {
						headDefIndex = k;
						break;
					}
				}

				if (headDefIndex != -1) {
					listDefs[i].setLinkedListIndex(listDefIndex[headDefIndex]);
				} else {
					listDefs[i].setLinkedListIndex(-1);
				}
			}

		}
		// pasteList rewrites the pasted paragraphs from the old list indexes to the new ones.
		pasteList(destDoc, offset, storedPos, ubuListIndexs, listDefIndex);

		short listType = clipboard.getArea();
		// For the listed clipboard area codes, or a destination in area index 5, numbering is
		// recomputed under an undo edit while isUpdatePaste is set.
		if ((listType == 105) || (listType == 104) || (listType == 102)
				|| (listType == 103) || (ElementFactory.getAreaIndex(offset) == 5)) {

			long[] undoOffsets = {offset};
			if (destDoc.getUndoFlag())
				destDoc.fireUndoableEditUpdate(new ListDataEdit(this,
						undoOffsets, lastLCStOffsets, (byte) 2, false, false));

			this.isUpdatePaste = true;

			updateBNSequence(lastLCStOffsets, false, undoOffsets, false);

			this.isUpdatePaste = false;
		}
	}

	/**
	 * 粘贴后处理段落的隐藏编号和级别
	 * 
	 * @param destDoc
	 *            要粘贴的文档
	 * @param offset
	 *            偏移量
	 * @param storedPos
	 *            粘贴的长度
	 * @param clipboard
	 *            粘贴板
	 */
	public void pasteForWP(Document2 destDoc, long offset, long storedPos, WPClipItemInfo clipboard) {
		int[] listDefIndexs = clipboard.listIndex;
		int[][] listLevels = clipboard.getListRoots();

		if ((listLevels == null) || (listDefIndexs == null)) {
			return;
		}

		// Print-construction documents are left untouched.
		if (((WPDocument) destDoc).isPrintConstructDoc()) {
			return;
		}

		int len = Math.min(listLevels.length, listDefIndexs.length);
		if (len == 0) {
			return;
		}

		long endOffset = storedPos + offset;
		ElementCursor pCursor = offset < 0L ? null : destDoc.getParagraphPath(offset);
		ElementCursor lastPCursor = pCursor;
		while (pCursor != null) {
			Element2 p;
			if ((p = pCursor.getCurrent()) == null) {
				break;
			}
			long endPos = pCursor.getStartOffset3();
			if (endPos >= endOffset) {
				break;
			}
			pCursor = pCursor.next();
			if (pCursor != null) {
				lastPCursor = pCursor;
			}
			// The raw BN index is tested here, not the shown index.
			int listIndex = this.asm.getBNIndex(p);
			if (listIndex < 0)
				continue;
			boolean isHideBNIndex = this.asm.isHideBulletNumber(p);
			byte ubuLevel = this.asm.getBNLevel(p);
			int level = this.asm.getParaLevel(p);
			// A hidden number clears the index to -1; a missing BN level on a paragraph with a
			// paragraph level becomes level 0.
			if ((isHideBNIndex) || ((ubuLevel == -1) && (level != -1))) {
				ESimpleAttributeSet textAttrSet = new ESimpleAttributeSet();
				if (isHideBNIndex) {
					this.asm.setBNIndex(textAttrSet, -1);
				} else if ((ubuLevel == -1) && (level != -1)) {
					this.asm.setBNLevel(textAttrSet, (byte) 0);
				}
				// Attributes are merged straight into the element's attribute id, which is
				// replaced only when it actually changed.
				int oldAttr = p.getAttrsID();

				int newAttr = this.asm.addAttrToElement(p, null,
						textAttrSet);

				if (oldAttr != newAttr)
					p.setAttrsID(newAttr, destDoc);
			}

		}

		ElementCursor.recycle(lastPCursor);

		this.asm.resetAttrMemory();
	}

	/**
	 * Renumbers every listed paragraph from ranges[0] to ranges[1] using the listFC cache. It
	 * returns true when the walk reached an empty paragraph slot and false when it passed the
	 * range end.
	 */
	private boolean adjustBNSequence(long[] ranges) {
		// adjustType 0 uses adjustBNSequence131 instead of this walk.
		if (this.adjustType == 0) {
			return adjustBNSequence131(ranges);
		}

		updateListCommonData();

		long sOffset = this.doc.getAreaStartOffset(ranges[0]);

		ElementCursor pCursor = ranges[0] < 0L ? null : this.doc
				.getParagraphPath(ranges[0]);
		int lastIgoreListNumIndex = -2;
		int preShowListDefIndex = -1;
		Element2 lastPara = null;
		ElementCursor tempCursor = pCursor;
		boolean result;
		try {
			while (true) {
				if (pCursor == null) {
					result = false;
					break;
				}
				Element2 ePara = pCursor.getCurrent();
				if (ePara == null) {
					result = true;
					break;
				}
				long startOffset1 = pCursor.getStartOffset3();

				if (startOffset1 >= ranges[1]) {
					result = false;
					break;
				}
				pCursor = pCursor.next();
				if (pCursor != null) {
					tempCursor = pCursor;
				}

				int showBNIndex = this.asm.getShowBNIndex(ePara);
				if (showBNIndex < 0) {
					continue;
				}
				byte bnlevel = this.asm.getBNLevel(ePara);
				if (bnlevel < 0) {
					continue;
				}
				// Cache entry layout: slot 1 is the definition, 2 the levels, 3 the first and 4
				// the last paragraph seen, 5 the last paragraph's ignore code.
				ArrayList<Object> data = getListFCData(showBNIndex);
				if (data == null) {
					continue;
				}
				BulletCellObject listDef = (BulletCellObject) data.get(1);
				ListLevel[] levels = (ListLevel[]) data.get(2);

				long endOffset = pCursor != null && pCursor.getCurrent() != null ? pCursor.getStartOffset3()
						: ePara.getEndOffset(this.doc);

				lastIgoreListNumIndex = BNUtility.isIgoreListNum(
						this.doc, ePara, startOffset1, endOffset, true, lastPara, lastIgoreListNumIndex, this.revisionSetting, this.viewMode);

				if (lastIgoreListNumIndex != 0) {
					Element2 firstPara = (Element2) data.get(3);
					Element2 lastPara0 = (Element2) data.get(4);
					int isp = ((Integer) data.get(5)).intValue();
					// The cache is updated before the sequence is computed, but lastPara0 and isp
					// still hold the earlier predecessor.
					if (firstPara == null) {
						data.set(3, ePara);
					}
					data.set(4, ePara);
					data.set(5, Integer.valueOf(lastIgoreListNumIndex));

					int tempLnIndex = listDef.getLinkedListIndex();
					ArrayList<Object> data2 = null;
					Element2 firstPara2 = null;
					Element2 lastPara2 = null;
					int isp2 = -1;
					if (tempLnIndex != -1) {
						data2 = getListFCData(tempLnIndex);
						if (data2 != null) {
							firstPara2 = (Element2) data2.get(3);
							lastPara2 = (Element2) data2.get(4);
							isp2 = ((Integer) data2.get(5)).intValue();
						}
					}
					boolean isSpecialLCs = listDef.isLinked();

					// The linked list's last paragraph is used when this list has none, or when
					// this list is unlinked and that paragraph is later.
					Element2 lastLCStartPara;
					if (lastPara2 != null && (lastPara0 == null || !isSpecialLCs
							&& lastPara2.getStartOffset(this.doc) > lastPara0.getStartOffset(this.doc))) {
						lastLCStartPara = lastPara2;
					} else {
						lastLCStartPara = lastPara0;
					}

					if ((lastLCStartPara == null) && (isSpecialLCs)) {
						lastLCStartPara = BNUtility.getFirstPreListPara(
								this.doc, startOffset1 - 1L,
								showBNIndex, -1, tempLnIndex);
					}
					if (lastLCStartPara != null) {
						preShowListDefIndex = this.asm
								.getShowBNIndex(lastLCStartPara);
					}
					// When the predecessor shows the linked list, counters from this paragraph's
					// level down are zeroed afterwards.
					boolean isSpecial = (preShowListDefIndex >= 0)
							&& (preShowListDefIndex != showBNIndex)
							&& (tempLnIndex == preShowListDefIndex);
					int[] newSequence;

					// Without a predecessor of its own: adjustType 1 gives zeros, a linked
					// predecessor is read from the cache, adjustType 2 gives zeros, and otherwise
					// a backward scan runs.
					if (lastPara0 == null) {
						if (this.adjustType != 1) {
							if (lastPara2 != null) {
								newSequence = searchBufferList(lastPara2, isp2, listDef, levels, showBNIndex, bnlevel, startOffset1, sOffset, lastIgoreListNumIndex);
							} else if (this.adjustType != 2) {
								newSequence = getListSequence(listDef, levels,
										showBNIndex, bnlevel, startOffset1, -1, sOffset, lastIgoreListNumIndex);
							} else {
								newSequence = new int[9];
							}
						} else {
							newSequence = new int[9];
						}
					} else {
						newSequence = null;
					}
					if (newSequence == null) {
						if (lastPara0 == null && lastPara2 == null) {
							newSequence = new int[9];
						} else {
							// Of the two cached predecessors the later one is used, together with
							// its ignore code.
							if ((lastPara0 != null || lastPara2 == null)
									&& (lastPara2 == null || lastPara2.getStartOffset(this.doc) <= lastPara0.getStartOffset(this.doc))) {
								lastPara2 = lastPara0;
								isp2 = isp;
							}

							newSequence = searchBufferList(lastPara2, isp2,
									listDef, levels, showBNIndex, bnlevel,
									startOffset1, sOffset, lastIgoreListNumIndex);
						}
					}

					// The linked list's cache also records this paragraph as its latest.
					if (data2 != null) {
						if (firstPara2 == null) {
							data2.set(3, ePara);
						}
						data2.set(4, ePara);
						data2.set(5, Integer.valueOf(lastIgoreListNumIndex));
					}

					// As a last resort the scan starts at this list's first paragraph in the
					// range, or at the area start.
					if (newSequence == null) {
						newSequence = getListSequence(listDef, levels,
								showBNIndex, bnlevel, startOffset1, -1,
								firstPara != null ? firstPara.getStartOffset(this.doc) : sOffset,
								lastIgoreListNumIndex);
					}

					if (isSpecial) {
						for (int i = bnlevel; i < 9; i++) {
							newSequence[i] = 0;
						}
					}

					BNUtility.changeListSequences(ePara, newSequence,
							bnlevel);
				}
				lastPara = ePara;
			}
		} finally {
			ElementCursor.recycle(tempCursor);
		}
		return result;
	}

	/**
	 * 合并范围内与前面编号格式相同的段落的列表号
	 * 
	 * @param doc
	 *            文档
	 * @param start
	 *            开始偏移
	 * @param end
	 *            结束偏移
	 */
	public static void mergePGBNIndex(Document2 doc, long start, long end) {
		ListHandler lh = (ListHandler) doc.getHandler(5);
		// The handler lock is held for the whole walk and released in the finally block.
		lh.updateLock();
		STAttrStyleManager asm = (WPStyleManager) doc
				.getAttributeStyleManager();
		try {
			ElementCursor pCursor = start < 0L ? null : doc
					.getParagraphPath(start);
			ElementCursor lastPCursor = pCursor;
			while (pCursor != null) {
				Element2 para;
				if ((para = pCursor.getCurrent()) == null
						|| (para.getStartOffset(doc) >= end)) {
					break;
				}
				pCursor = pCursor.next();
				if (pCursor != null) {
					lastPCursor = pCursor;
				}
				int showIndex = asm.getShowBNIndex(para);
				if (showIndex >= 0) {
					byte level = asm.getBNLevel(para);
					// The level definition is read from column 53 plus the BN level of the shown
					// list.
					ListLevel wpListDef = (ListLevel) ElementUtil.getObject(doc.getAuxSheet(),
									level + 53, showIndex);

					mergePGBNIndex(doc, showIndex, wpListDef, para, start);
				}
			}
			ElementCursor.recycle(lastPCursor);
		} finally {
			lh.updateUnlock();
		}
	}

	/**
	 * Same walk as adjustBNSequence, limited to the lists in aBnIndexs and aListDefs. It stores
	 * each renumbered paragraph's end in ranges[2] and returns true on an empty paragraph slot.
	 */
	private boolean updateRangeBNSequence(int[] aBnIndexs, BulletCellObject[] aListDefs, ListLevel[][] oldLists, int[] aBnIndexs2, long[] ranges, boolean isStart)
	{
		// Negative bounds return true, which ends the callers' loops.
		if ((ranges[0] < 0L) || (ranges[1] < 0L)) {
			return true;
		}
		long areaStartOffset = this.doc.getAreaStartOffset(ranges[0]);

		ElementCursor pCursor = ranges[0] < 0L ? null : this.doc
				.getParagraphPath(ranges[0]);
		ElementCursor tempCursor = pCursor;

		int preShowListDefIndex = -1;

		Element2 lastPara = null;

		int lastIgoreListNumIndex = -2;
		boolean isSetMergeIndex;
		try {
			while (true) {
				if (pCursor == null) {
					isSetMergeIndex = false;
					break;
				}
				Element2 ePara = pCursor.getCurrent();
				if (ePara == null) {
					isSetMergeIndex = true;
					break;
				}
				long startOffset1 = pCursor.getStartOffset3();
				if (startOffset1 >= ranges[1]) {
					isSetMergeIndex = false;
					break;
				}
				pCursor = pCursor.next();
				if (pCursor != null) {
					tempCursor = pCursor;
				}

				int showBNIndex = this.asm.getShowBNIndex(ePara);

				byte bnlevel = showBNIndex < 0 ? -1
						: this.asm.getBNLevel(ePara);

				// Unnumbered paragraphs reset the ignore state.
				if ((bnlevel < 0) || (showBNIndex < 0)) {
					lastPara = ePara;
					lastIgoreListNumIndex = -2;
					continue;
				}
				// isSameList gives the position in the arrays or -1 when the paragraph shows none
				// of the affected lists.
				int myIndex = BNUtility.isSameList(this.doc, showBNIndex, aBnIndexs, aListDefs);
				if ((myIndex == -1) || (aListDefs[myIndex] == null)) {
					lastIgoreListNumIndex = -2;
					lastPara = ePara;
					continue;
				}
				ArrayList<Object> data = getListFCData(showBNIndex);
				if (data == null) {
					lastPara = ePara;
					lastIgoreListNumIndex = -2;
					continue;
				}
				BulletCellObject listDef = (BulletCellObject) data.get(1);
				ListLevel[] sLevels = (ListLevel[]) data.get(2);

				long endOffset = pCursor != null && pCursor.getCurrent() != null ? pCursor.getStartOffset3()
						: ePara.getEndOffset(this.doc);

				lastIgoreListNumIndex = BNUtility.isIgoreListNum(
						this.doc, ePara, startOffset1, endOffset, true, lastPara, lastIgoreListNumIndex, this.revisionSetting, this.viewMode);

				if (lastIgoreListNumIndex == 0) {
					lastPara = ePara;
					continue;
				}
				Element2 firstPara = (Element2) data.get(3);
				Element2 lastPara0 = (Element2) data.get(4);
				int isp = ((Integer) data.get(5)).intValue();
				if (firstPara == null) {
					data.set(3, ePara);
				}
				data.set(4, ePara);
				data.set(5, Integer.valueOf(lastIgoreListNumIndex));
				int tempLnIndex = listDef.getLinkedListIndex();
				ArrayList<Object> data2 = null;
				Element2 firstPara2 = null;
				Element2 lastPara2 = null;
				int isp2 = -1;
				if (tempLnIndex != -1) {
					data2 = getListFCData(tempLnIndex);
					if (data2 != null) {
						firstPara2 = (Element2) data2.get(3);
						lastPara2 = (Element2) data2.get(4);
						isp2 = ((Integer) data2.get(5)).intValue();
					}

				}
				boolean isSpecialLCs = listDef.isLinked();
				// For linked definitions, missing cached predecessors of both this list and its
				// linked list are searched backwards.
				if (isSpecialLCs) {
					if (lastPara0 == null) {
						lastPara0 = BNUtility.getFirstPreListPara(this.doc,
								startOffset1 - 1L, showBNIndex,
								-1, -2);
					}
					if (lastPara2 == null) {
						lastPara2 = BNUtility.getFirstPreListPara(this.doc,
								startOffset1 - 1L, tempLnIndex,
								-1, -2);
					}
				}
				Element2 lastLCStartPara;
				if (lastPara2 != null && (lastPara0 == null || !isSpecialLCs
						&& lastPara2.getStartOffset(this.doc) > lastPara0.getStartOffset(this.doc))) {
					lastLCStartPara = lastPara2;
				} else {
					lastLCStartPara = lastPara0;
				}

				if (lastLCStartPara != null) {
					preShowListDefIndex = this.asm.getShowBNIndex(lastLCStartPara);
				}

				// Here the zeroing also requires the definition to be linked.
				boolean isSpecial = (preShowListDefIndex >= 0) && (preShowListDefIndex != showBNIndex)
						&& (listDef.isLinked()) && (listDef.getLinkedListIndex() == preShowListDefIndex);

				int[] newSequence = null;

				if (lastPara0 == null) {
					if (this.adjustType == 1) {
						newSequence = new int[9];
					} else if (lastPara2 == null) {
						newSequence = getListSequence(listDef,
								sLevels, showBNIndex, bnlevel,
								startOffset1, -1, areaStartOffset, lastIgoreListNumIndex);
					} else {
						newSequence = searchBufferList(lastPara2, isp2, listDef, sLevels, showBNIndex, bnlevel, startOffset1, areaStartOffset, lastIgoreListNumIndex);
					}

				}
				if (newSequence == null) {
					if (lastPara0 == null)
						newSequence = new int[9];
					else {
						if ((lastPara2 == null) || (lastPara2.getStartOffset(this.doc) <= lastPara0.getStartOffset(this.doc))) {
							lastPara2 = lastPara0;
							isp2 = isp;
						}
						newSequence = searchBufferList(lastPara2, isp2, listDef, sLevels, showBNIndex, bnlevel, startOffset1, areaStartOffset, lastIgoreListNumIndex);
					}

				}

				if (data2 != null) {
					if (firstPara2 == null) {
						data2.set(3, ePara);
					}
					data2.set(4, ePara);
					data2.set(5, Integer.valueOf(lastIgoreListNumIndex));
				}

				if (newSequence == null) {
					newSequence = getListSequence(listDef, sLevels, showBNIndex, bnlevel, startOffset1, -1, firstPara != null ? firstPara.getStartOffset(this.doc) : areaStartOffset, lastIgoreListNumIndex);
				}

				if (isSpecial) {
					for (int i = bnlevel; i < 9; i++) {
						newSequence[i] = 0;
					}
				}
				// Records this paragraph's end so the caller's change event covers it.
				ranges[2] = endOffset;

				BNUtility.changeListSequences(ePara, newSequence, bnlevel);

				lastPara = ePara;
			}
		}
		finally {
			ElementCursor.recycle(tempCursor);
		}
		return isSetMergeIndex;
	}

	/**
	 * 对文档正文、页眉页脚和文本框区域做分散编号
	 * 
	 * @param wasChanging
	 *            未使用
	 */
	@Override
	public void adjustAllBNSequence(boolean wasChanging) {
		// Each area is handled by its own adjustBNSequence call; the other three only when they
		// hold content.
		adjustBNSequence(0L);
		if (this.doc.getLength(1152921504606846976L) > 0L) {
			adjustBNSequence(1152921504606846976L);
		}
		if (this.doc.getLength(3458764513820540928L) > 0L) {
			adjustBNSequence(3458764513820540928L);
		}
		if (this.doc.getLength(4611686018427387904L) > 0L) {
			adjustBNSequence(4611686018427387904L);
		}
	}

	/**
	 * Applies undoListDef to each range of the selection array: leading blanks are removed,
	 * paragraphs are listed, and paragraphs of the list shown at the selection may be moved over.
	 * Afterwards it renumbers, restores the selection, and brackets the work with undo edits.
	 */
	@Override
	public void createList(SimpleTextView control, long[] undoOffsets, BulletCellObject undoListDef, ListLevel[] undoListLevels, boolean iNewList, int opType, ListSelectionProperty info)
	{
		RevisionAttrHandler tracker = ((WPDocument) this.doc).getTracker();
		boolean isCanSetRevision = tracker.isTrackRevisions();
		tracker.setTrackRevisions(false);

		// Selection properties are computed when the caller passes none.
		if (info == null) {
			info = SelectionHelper.getSelectedProperty(control, undoOffsets, this.isSpecialPG);
		}

		boolean isAutoFirstIndent = info.isAutoFirstIndent();

		boolean isHerst = info.isMultiLevel();
		boolean hasList = info.isOutlineLevel();
		int wneedDocAutoOrHand;
		byte wneedDocWLevel;
		// A multi-level selection leaves target list and level at -1.
		if (!isHerst) {
			wneedDocAutoOrHand = hasList ? info.getListIndex() : info.getDocListIndex();
			wneedDocWLevel = info.getListLevel();
		} else {
			wneedDocAutoOrHand = -1;
			wneedDocWLevel = -1;
		}
		int wneedHangList = isHerst ? -1 : info.getListType();

		int typeAuOrHa = info.getFormatType();
		// isAutoH selects the path that changes a single level: a single-list selection at level
		// above 0 that is not restarted, for the listed format and list type pairs.
		boolean isLevelSet = (wneedDocWLevel > 0) && (!info.isMultiLevel());
		boolean isAutoH = false;
		if (isLevelSet) {
			if (typeAuOrHa == 1) {
				if (wneedHangList == 1) {
					isAutoH = hasList && (!info.isRestart());
				} else if (wneedHangList == 2) {
					isAutoH = !info.isRestart();
				}
			} else if (typeAuOrHa == 2) {
				if (wneedHangList == 1) {
					isAutoH = !info.isRestart();
				}
			}
		}

		updateListCommonData();

		// A new list over an outline selection in opType 1 or 2 goes to againMakeUp instead.
		if ((!isHerst) && (!info.isKeepLevel()) && hasList && (iNewList)
				&& ((opType == 1) || (opType == 2))) {
			againMakeUp(undoOffsets, undoListDef, undoListLevels);

			tracker.setTrackRevisions(isCanSetRevision);
			return;
		}

		boolean isHasLinkList = BNUtility.hasLinkStyle(undoListLevels);
		int oldDefIndex = ListHandler.searchListID(this.doc.getAuxSheet(), undoListDef);
		// An identical definition already stored under a new list with opType 0 is overwritten in
		// place, and the undo edit keeps its old definition and levels.
		if ((!isHerst) && (oldDefIndex >= 0) && (iNewList) && (opType == 0)) {
			BulletCellObject sameDef = (BulletCellObject) ElementUtil.getObject(
					this.doc.getAuxSheet(), 52, oldDefIndex);
			int num = sameDef.isSingleLevel() ? 1 : 9;
			ListLevel[] oldLevels = new ListLevel[num];
			for (int i = 0; i < num; i++) {
				oldLevels[i] = ((ListLevel) ElementUtil.getObject(this.doc
						.getAuxSheet(), i + 53, oldDefIndex));
			}
			BNUtility.saveListData(this.doc, oldDefIndex, undoListDef,
					undoListLevels);
			if (this.doc.getUndoFlag())
				this.doc.fireUndoableEditUpdate(new ChangeListEdit(this,
						oldDefIndex, sameDef, oldLevels, undoListDef,
						undoListLevels));
			dealListLinkStyle(undoListLevels, oldLevels, oldDefIndex, true);
		} else {
			// Otherwise a new id is created; a linked definition also rewrites the definition it
			// links to, using the new list kind and levels.
			oldDefIndex = createListID(undoListDef, undoListLevels, !iNewList);

			if (!undoListDef.isLinked()) {
				dealListLinkStyle(undoListLevels, oldDefIndex, false);
			} else {
				int ubuLinkistList = undoListDef.getLinkedListIndex();
				BulletCellObject sameDef = (BulletCellObject) ElementUtil.getObject(this.doc.getAuxSheet(), 52,
								ubuLinkistList);
				int num = sameDef.isSingleLevel() ? 1 : 9;
				ListLevel[] oldLevels = new ListLevel[num];
				for (int i = 0; i < num; i++) {
					oldLevels[i] = ((ListLevel) ElementUtil.getObject(this.doc
									.getAuxSheet(), i + 53,
									ubuLinkistList));
				}
				BulletCellObject oldsDef = (BulletCellObject) sameDef.clone();
				oldsDef.setListKind(undoListDef.getListKind());
				BNUtility.saveListData(this.doc,
						ubuLinkistList, oldsDef, undoListLevels);

				if (this.doc.getUndoFlag()) {
					ChangeListEdit upa = new ChangeListEdit(this,
							ubuLinkistList, sameDef, oldLevels, oldsDef,
							undoListLevels);
					this.doc.fireUndoableEditUpdate(upa);
				}
				dealListLinkStyle(undoListLevels, oldLevels, ubuLinkistList, false);
			}
		}

		boolean isFirstLevel = undoListDef.getListKind() == 0 ? false
				: info.isMoveLevel() ? true : isFirstLevel(undoOffsets, true, info.getIndent());

		if (undoListDef.getListKind() == 0 || info.isKeepLevel()) {
			wneedDocWLevel = -1;
		}

		ArrayList<Integer> lastLCStOffsets = new ArrayList<Integer>();
		AutoShapeUtil.addUnique(lastLCStOffsets, oldDefIndex);

		boolean isNeedLink = opType != 2 && wneedDocAutoOrHand >= 0;

		// tempUndoOffsets tracks positions shifted by blank removal; the original array goes to
		// resetSelectRange.
		long[] tempUndoOffsets = undoOffsets.clone();
		int selLen = (int) undoOffsets[0];
		long[] offsets = ListHandler.resetSelectRange(this.doc, undoOffsets);

		BNUtility.addListUpdateEdit(this.doc, this, offsets, lastLCStOffsets, true, true);

		long sOffset = this.doc.getAreaStartOffset(undoOffsets[2]);
		long eOffset = this.doc.getAreaEndOffset(undoOffsets[2]);
		try {
			this.forbidListUpdate = true;
			this.doc.suspendFireStructureUpdate();
			if (isAutoH) {
				// The isAutoH path starts from the first earlier paragraph of that list and level.
				Element2 listLCStartPara = BNUtility.getFirstPreListPara(
						this.doc, undoOffsets[2],
						wneedDocAutoOrHand, wneedDocWLevel, -1);
				changeListSpecialLevel(listLCStartPara != null ? listLCStartPara.getStartOffset(this.doc) : undoOffsets[2],
						wneedDocAutoOrHand, wneedDocWLevel, undoListDef, undoListLevels, oldDefIndex, this.isSpecialPG);
			} else {
				float specialIndent = undoListDef.getListKind() == 0 ? 0.0F : info.getIndent();
				WPCaretHandler caret = (WPCaretHandler) control.getCaret();
				// 删除过空格后需要重新设置选择范围
				boolean isMoved = false;
				boolean isFirstRange = true;
				// Range i occupies slots 2i and 2i+1 of the selection array.
				for (int i = 1; i <= selLen; i++) {
					int index = i * 2;
					Element2 pdEle = this.doc.getParagraph(tempUndoOffsets[index]);
					if (pdEle == null) {
						continue;
					}
					long pOffset = pdEle.getStartOffset(this.doc);
					ElementCursor pCursor = pOffset < 0L ? null : this.doc.getLeafPath(pOffset);
					if ((pCursor == null) || (pCursor.getCurrent() == null)) {
						ElementCursor.recycle(pCursor);
						continue;
					}
					long rangeStart = tempUndoOffsets[index];
					// The first range uses the area bounds computed before the loop.
					long areaStart = i == 1 ? sOffset : this.doc.getAreaStartOffset(pOffset);
					long areaEnd = i == 1 ? eOffset : this.doc.getAreaEndOffset(pOffset);
					long endLimit = Math.min(areaEnd, tempUndoOffsets[index + 1]);
					pCursor.getCurrent();
					int oldListDefIndex = this.asm.getShowBNIndex(pdEle);
					boolean isSpacePG = oldListDefIndex < 0;
					ArrayList<Object> args = new ArrayList<Object>();
					boolean isHideLeaf = ElementFactory.getAreaIndex(rangeStart) != 5;
					boolean trackDelete = this.revisionSetting != null && this.revisionSetting[2] == 6;
					boolean isFirstLineCut2 = false;
					long removedLen = 0L;
					ElementCursor lastPCursor = pCursor;
					int spaceLen = 0;
					while (true) {
						Element2 leaf = pCursor != null ? pCursor.getCurrent() : null;
						if (leaf == null || pdEle != pCursor.owner) {
							Element2 nextPara = leaf == null ? null : pCursor.owner;
							Element2 curPara = pdEle;
							int removeCount = spaceLen;
							removeSpace(control, pdEle, !isAutoFirstIndent, spaceLen, oldDefIndex, undoListDef,
									undoListLevels, lastLCStOffsets, wneedDocWLevel, isFirstLevel, isFirstRange,
									specialIndent, isFirstLineCut2, args, oldListDefIndex);
							// Without tracking, rangeStart moves back by blanks removed before it,
							// and endLimit and pOffset move back too; a paragraph at 100 with 3
							// blanks and rangeStart 102 gives 100.
							if (removeCount > 0) {
								if (!this.doc.isTrackRevisions()) {
									long paraStart = curPara.getStartOffset(this.doc);
									if (paraStart < rangeStart) {
										rangeStart -= Math.min(removeCount, rangeStart - paraStart);
									}
									long count = removeCount;
									removedLen += count;
									long cutLen = Math.min(count, endLimit - paraStart);
									endLimit -= cutLen;
									pOffset -= cutLen;
								}
							}
							if (nextPara == null || (pdEle = pCursor.owner).getStartOffset(this.doc) >= endLimit) {
								ElementCursor.recycle(lastPCursor);
								BNUtility.setRangeParaAttribute(this.doc, args);
								// Later ranges in the same area are moved back by the total
								// removed length.
								if (removedLen > 0L) {
									tempUndoOffsets[index] = rangeStart;
									tempUndoOffsets[index + 1] = endLimit;
									for (int j = i + 1; j <= selLen; j++) {
										int nextIndex = j * 2;
										if (this.doc.getAreaStartOffset(tempUndoOffsets[nextIndex]) == areaStart) {
											tempUndoOffsets[nextIndex] -= removedLen;
											tempUndoOffsets[nextIndex + 1] -= removedLen;
										}
									}
									isMoved = true;
								}
								// Per-range relinking happens when no level has a linked style and
								// the definition is unlinked.
								if (isNeedLink && !isHasLinkList && !undoListDef.isLinked()) {
									changeSpecialList(tempUndoOffsets[index], wneedDocAutoOrHand, wneedDocWLevel,
											undoListDef, undoListLevels, oldDefIndex, this.isSpecialPG, (byte) -1,
											wneedDocAutoOrHand != oldDefIndex);
								}
								isFirstRange = false;
								break;
							}
							oldListDefIndex = this.asm.getShowBNIndex(pdEle);
							spaceLen = 0;
							isFirstRange = false;
							isFirstLineCut2 = false;
							isSpacePG = oldListDefIndex < 0;
						}
						short[] charAttrs = leaf.getAttributes(this.doc);
						short[] otherAttr = leaf.getOtherAttr();
						int highLight;
						if (StyleUtil.hasAttribute(otherAttr, 16043)) {
							highLight = this.asm.getAttribute(otherAttr, 16043, 4);
						} else {
							highLight = -1;
						}
						if (isSpacePG && (highLight != -1 && (highLight & 1) == 1
								|| !BNUtility.checkFormatRunAttribute(this.asm, charAttrs, otherAttr))) {
							isSpacePG = false;
							spaceLen = 0;
						}
						char[] chars = ((Text) leaf).getChars();
						int spaceCount = 0;
						if (isSpacePG) {
							for (int j = 0; j < chars.length; j++) {
								char c = chars[j];
								if ((c != ' ') && (c != '\u3000') && (c != '\t')) {
									isSpacePG = false;
									break;
								}
								spaceCount++;
								spaceLen++;
							}
						}
						// A leading \b counts as text only when the shape at pOffset has layout
						// type 6.
						if (!isFirstLineCut2 && spaceCount != chars.length) {
							char c = chars[spaceCount];
							if (c == '\b') {
								ShapeObject shape = WPShapeUtil.getShapeByOffset(this.doc, pOffset);
								isFirstLineCut2 = shape != null && shape.getLayoutType() == 6 ? true : isFirstLineCut2;
							} else {
								isFirstLineCut2 = c != '\r' && c != '\n' && c != '\f'
										&& (highLight == -1 || (highLight & 2) != 2);
							}
						}
						char tc = chars[chars.length - 1];
						if (isHideLeaf && (tc == '\r' || tc == '\n')) {
							int[] rvs = this.asm.getRevision(leaf);
							if ((rvs != null) && (rvs.length != 0)) {
								for (int j = rvs.length - 3; j >= 0; j -= 4) {
									if (((trackDelete) || (this.viewMode == 2) || (this.viewMode == 3))
											&& (rvs[j] == 2)) {
										isFirstLineCut2 = false;
										break;
									}
								}
							}
						}
						// pOffset follows each leaf start so the shape lookup uses the current
						// position.
						pOffset += leaf.getLength(this.doc);
						pCursor = pCursor.next();
						if (pCursor != null) {
							lastPCursor = pCursor;
						}
					}
				}
				// The selection is set again with shifted offsets; an empty first range only moves
				// the caret.
				if (isMoved) {
					long firstStart = tempUndoOffsets[2];
					if (firstStart != tempUndoOffsets[3]) {
						int lastIndex = selLen * 2;
						caret.setSelection(tempUndoOffsets, tempUndoOffsets[lastIndex], tempUndoOffsets[lastIndex + 1],
								caret.getStartBias(), caret.getEndBias());
					} else {
						caret.moveCaret(firstStart);
					}
				}
				// With linked styles, a single relink runs from the area start after all ranges
				// are done.
				if (isNeedLink && isHasLinkList) {
					if (undoListDef.isLinked()) {
						oldDefIndex = wneedDocAutoOrHand;
					}
					changeSpecialList(sOffset, wneedDocAutoOrHand, wneedDocWLevel, undoListDef, undoListLevels,
							oldDefIndex, this.isSpecialPG, (byte) -1, wneedDocAutoOrHand != oldDefIndex);
				}
			}
		} finally {
			this.forbidListUpdate = false;
			this.doc.resumeFireStructureUpdate();
		}
		// Renumbering starts from each range's shifted start.
		long[] startOffsets = new long[selLen];
		for (int i = 1; i <= selLen; i++) {
			startOffsets[i - 1] = tempUndoOffsets[i * 2];
		}
		updateBNSequence(lastLCStOffsets, false, startOffsets, true);
		BNUtility.addListUpdateEdit(this.doc, this, offsets, lastLCStOffsets, false, true);
		tracker.setTrackRevisions(isCanSetRevision);
	}

	/**
	 * Applies paragraph style 66 to every selected range. When the first paragraph shows no valid
	 * list, it first walks back through the area to the nearest paragraph that does.
	 */
	public static void bodyTextIcon(SimpleTextView control)
	{
		Document2 document = control.getDocument();

		STAttrStyleManager asm = (WPStyleManager) document
				.getAttributeStyleManager();
		long[] offsets = control.getSelectionArray2();
		Element2 pdEle = document.getParagraph(offsets[2]);
		if (pdEle == null)
			return;
		long pOffset = pdEle.getStartOffset(document);

		if (!AutoShapeUtil.isValidList(document, asm.getShowBNIndex(pdEle))) {
			long areaStart = document.getAreaStartOffset(pOffset);
			ElementCursor pCursor = pOffset - 1L < areaStart ? null : document
					.getParagraphPath(pOffset - 1L);
			ElementCursor tempCursor = pCursor;
			// 向前查找到第一个有效列表段落为止
			while (pCursor != null) {
				Element2 para = pCursor.getCurrent();

				if ((para == null)
						|| (pCursor.getStartOffset3() - 1L < areaStart)
						|| (AutoShapeUtil.isValidList(document, asm.getShowBNIndex(para)))) {
					break;
				}
				pCursor = pCursor.previous();
				if (pCursor != null) {
					tempCursor = pCursor;
				}
			}
			ElementCursor.recycle(tempCursor);
		}
		for (int i = 1; i <= (int) offsets[0]; i++) {
			int index2 = i * 2;
			long sOffset = offsets[index2];
			long endOffset = offsets[(index2 + 1)];

			// Each range is styled over at least one character.
			document.setParagraphStyle(sOffset, Math.max(1L, endOffset
					- sOffset), 66);
		}
	}

	/**
	 * Continues the numbering of an earlier list; it acts only for restart types 2 and 3. It
	 * searches back within the area for a paragraph showing the same list, or else the first valid
	 * list.
	 */
	public static void continueList(SimpleTextView control)
	{
		int ubuApenLs = BNUtility.getRightMenuRestartListType(control);
		if ((ubuApenLs != 2) && (ubuApenLs != 3)) {
			return;
		}

		Document2 doc = control.getDocument();
		long[] offsets = control.getSelectionArray2();

		Element2 pdEle = doc.getParagraph(offsets[2]);
		if (pdEle == null)
			return;
		STAttrStyleManager asm = (WPStyleManager) doc
				.getAttributeStyleManager();
		int oldBNIndex = asm.getShowBNIndex(pdEle);

		byte oldBNLevel = oldBNIndex < 0 ? -1 : asm.getBNLevel(pdEle);

		long sOffset = doc.getAreaStartOffset(offsets[2]);
		long valuePgOffset = pdEle.getStartOffset(doc) - 1L;
		ElementCursor pCursor = valuePgOffset < sOffset ? null : doc
				.getParagraphPath(valuePgOffset);
		ElementCursor tempCursor = pCursor;
		int upperDef = -1;
		byte upperLevel = 0;
		while (pCursor != null) {
			Element2 ePara = pCursor.getCurrent();
			if ((ePara == null) || (pCursor.getStartOffset3() < sOffset)) {
				break;
			}
			pCursor = pCursor.previous();
			if (pCursor != null) {
				tempCursor = pCursor;
			}

			int ubuLeveable = asm.getShowBNIndex(ePara);
			if (ubuLeveable == oldBNIndex) {
				upperDef = oldBNIndex;
				upperLevel = oldBNLevel;
				break;
			}
			if ((upperDef < 0) && (AutoShapeUtil.isValidList(doc, ubuLeveable))) {
				upperLevel = asm.getBNLevel(ePara);
				upperDef = ubuLeveable;
			}
		}
		ElementCursor.recycle(tempCursor);

		if (upperDef < 0)
			upperDef = oldBNIndex;
		int[] ints = BNUtility.getListType(doc, upperDef, oldBNLevel);
		// The earlier list is used only when its type matches the requested restart type.
		int uv = ubuApenLs == ints[0] ? upperDef : oldBNIndex;
		WListHandler lh = (WListHandler) doc.getHandler(5);
		// isDisperse false makes updateList require matching level formats.
		lh.updateList(oldBNIndex, uv, offsets[2], oldBNLevel, upperLevel,
				false);
	}

	/**
	 * Toggles a bullet, number or outline list on the selection: choosing the current type removes
	 * it, otherwise a new list is built for text objects or for paragraphs.
	 */
	public static void createIconList(SimpleTextView control, int listType)
	{
		EditorController meditor = control.getActionManager().getMeditor(control);
		// setRLBl starts at 2 and drops to 0 in the cases below before being passed on.
		int setRLBl = 2;
		ShapeObject[] shapes = ShapeHelper.expandObjects(meditor
				.getSelectedObjects(2));
		Document2 undoDoc = control.getDocument();

		boolean isT = SelectionOps.hasTextObject(shapes);

		long[] offsets = control.getSelectionArray2();

		ListHandler lh = (ListHandler) undoDoc.getHandler(5);

		ListLevel[] newLevels = null;
		ListSelectionProperty info;
		if (isT) {
			int old_listType = BNUtility.getSelectListTypeTextObject(control, shapes, false);

			if (old_listType == listType) {
				BNUtility.removeListSelectTextObject(control, shapes);
				return;
			}
			info = null;
		} else {
			info = SelectionHelper.getSelectedProperty(control, offsets, lh.isSpecialPG);
			int[] curLvs;
			// curLvs[1] holds the current list type: {0,0} when the document has no lists, {-1,-1}
			// for a multi-level selection.
			if (!FUtilities.hasList(undoDoc)) {
				curLvs = new int[] { 0, 0 };
			} else if (info.isMultiLevel()) {
				curLvs = new int[] { -1, -1 };
			} else {
				curLvs = null;
				if (info.isOutlineLevel()) {
					int ratrChangeMode = info.getListIndex();
					byte ratrChangeValue = info.getListLevel();
					if (AutoShapeUtil.isValidListLevel(undoDoc, ratrChangeMode, ratrChangeValue)) {
						curLvs = BNUtility.getListType(undoDoc, ratrChangeMode, ratrChangeValue);
					}
				}

				if (curLvs == null)
					curLvs = new int[] { 0, 0 };
			}
			if (curLvs[1] == listType) {
				lh.removeListNode(control.getSelectionArray2(), true);
				return;
			}

		}

		WPStyleManager asm = (WPStyleManager) undoDoc
				.getAttributeStyleManager();
		byte curLevel = -1;
		int curDefinedIndex = -1;
		boolean isCur56ListType = false;
		if (!isT) {
			curDefinedIndex = info.getListType();
			curLevel = info.getListLevel();
			int curListIndex = info.getListIndex();
			isCur56ListType = (curDefinedIndex == listType)
					&& (curListIndex > -1);
			if (isCur56ListType)
				info.setListIndex(curListIndex);
		}

		ListLevel newLevel;
		if (listType == 1) {
			boolean isSubLevel = (curDefinedIndex == 2) && (curLevel > 0) && (!info.isRestart());
			if ((isCur56ListType) || (isSubLevel) || (curDefinedIndex < 1)) {
				setRLBl = 0;
			}
			newLevel = lh.getBulletSetting();
		} else if (listType == 2) {
			newLevel = lh.getNumberSetting();
			if (curDefinedIndex != 1) {
				setRLBl = 0;
			}
		} else {
			newLevels = lh.getOutlineSetting();

			if (curDefinedIndex != 1)
				setRLBl = 0;
			newLevel = null;
		}

		if (isT) {
			if (listType != 3) {
				newLevels = TextAttrUtil.createLevels(asm, listType,
						newLevel, newLevel.getIndentTwips());
			}

			BulletCellObject ld = new BulletCellObject();

			// Nine levels mean a multi-level definition; bullets and numbers get kind 4, outlines
			// kind 0.
			ld.setSingleLevel(newLevels.length != 9);

			ld.setListKind((byte) (listType != 3 ? 4
					: 0));

			BNUtility.createListSelectTextObject(control, shapes, ld, newLevels, isCur56ListType, setRLBl);

			return;
		}

		if (listType == 3)
			ListHandler.createOutlineList(control, offsets, newLevels, isCur56ListType, setRLBl, lh, info, 1, false);
		else
			ListHandler.createNumberList(control, offsets, newLevel, isCur56ListType, setRLBl, lh, info, 1, false);
	}

	/**
	 * 判断选取段是否都在同一级别（根据段落的首行缩进）
	 * 
	 * @param offsetsArray
	 *            选取段
	 * @param hasFirstValue
	 *            有无首行缩进
	 * @param wpFirstValue
	 *            缩进值
	 * @return 是返回true，否则返回false
	 */
	private boolean isFirstLevel(long[] offsetsArray, boolean hasFirstValue, float wpFirstValue) {
		// Float.MAX_VALUE is used only when no first value is given; the level then starts at -1
		// and is taken from the first paragraph.
		float keyValue = hasFirstValue ? wpFirstValue : Float.MAX_VALUE;
		byte level;
		if (hasFirstValue) {
			level = BNUtility.getWPListLevel(keyValue, 0.0F);
		} else {
			level = -1;
		}
		for (int i = 1; i <= (int) offsetsArray[0]; i++) {
			int index = i * 2;
			long pOffset = offsetsArray[index];

			long toOffset = Math.min(this.doc.getAreaEndOffset(pOffset),
					offsetsArray[index + 1]);

			// An empty range is widened to one character.
			if (toOffset == pOffset) {
				toOffset = 1L + pOffset;
			}
			ElementCursor pCursor = pOffset < 0L ? null : this.doc
					.getParagraphPath(pOffset);

			ElementCursor tempCursor = pCursor;
			while (pCursor != null) {
				Element2 para = pCursor.getCurrent();
				if (para == null) {
					break;
				}
				long paraOffset = pCursor.getStartOffset3();
				if (paraOffset >= toOffset) {
					break;
				}

				byte newLevel = BNUtility.getWPListLevel(BNUtility.getLFIndent(this.doc, this.asm,
						para, paraOffset), 0.0F);
				// The first level seen is kept, and any later mismatch returns false.
				if (level == -1) {
					level = newLevel;
				} else if (level != newLevel) {
					ElementCursor.recycle(tempCursor);
					return false;
				}

				pCursor = pCursor.next();
				if (pCursor != null) {
					tempCursor = pCursor;
				}
			}
			ElementCursor.recycle(tempCursor);
		}

		return true;
	}

	/**
	 * 重新开始编号
	 * 
	 * @param control
	 *            TextControl
	 */
	public static void restartList(SimpleTextView control) {
		int ubuApenLs = BNUtility.getRightMenuRestartListType(control);
		if ((ubuApenLs != 2) && (ubuApenLs != 3)) {
			return;
		}

		Document2 doc = control.getDocument();
		long[] offsets = control.getSelectionArray2();

		Element2 pdEle = doc.getParagraph(offsets[2]);
		if (pdEle == null)
			return;
		STAttrStyleManager asm = (WPStyleManager) doc
				.getAttributeStyleManager();
		int oldBNIndex = asm.getShowBNIndex(pdEle);
		byte oldBNLevel = oldBNIndex < 0 ? -1 : asm.getBNLevel(pdEle);

		DoorsSheet auxSheet = doc.getAuxSheet();
		ListSelectionProperty info = SelectionHelper.getSelectedProperty(control, offsets, false);
		// The current definition is cloned and unlinked before a new one is built from it.
		BulletCellObject oldDef = (BulletCellObject) ((BulletCellObject) ElementUtil.getObject(
				auxSheet, 52,
				oldBNIndex)).clone();
		oldDef.setLinkedListIndex(-1);
		oldDef.setLinked(false);
		int num = oldDef.isSingleLevel() ? 1 : 9;
		int hFistLineValue;
		boolean hHerst;
		ListLevel[] newOutlineLevels;

		// For type 3, levels come from the sheet; they are shared and linked back to the old list
		// when the first indent is not automatic and a level has a linked style, otherwise they
		// are cloned.
		if (ubuApenLs == 3) {
			newOutlineLevels = new ListLevel[num];
			for (int i = 0; i < num; i++) {
				newOutlineLevels[i] = ((ListLevel) ElementUtil.getObject(auxSheet, i + 53, oldBNIndex));
			}

			hHerst = ((!info.isAutoFirstIndent()) && (BNUtility.hasLinkStyle(newOutlineLevels)));

			if (!hHerst) {
				ListLevel[] newLevels = new ListLevel[num];
				for (int i = 0; i < num; i++) {
					newLevels[i] = ((ListLevel) newOutlineLevels[i]
							.clone());
				}
				newOutlineLevels = newLevels;
			}

			oldBNLevel = -1;
			hFistLineValue = -1;
		} else {
			// Other types build levels from a clone of the current level at the selection indent,
			// with the restart rule turned off.
			int leftValue = Units.toInt(info.getIndent());
			ListLevel level = (ListLevel) ElementUtil.getObject(auxSheet, oldBNLevel + 53,
							oldBNIndex);
			level = (ListLevel) level.clone();
			newOutlineLevels = TextAttrUtil
					.createLevels(asm, ubuApenLs, level, leftValue);

			BNUtility.changeListLevel(newOutlineLevels[0], oldBNLevel, (byte) 0);

			newOutlineLevels[0].setHasRestartLevel(false);

			newOutlineLevels[0].setRestartLevel((byte) 0);
			hHerst = false;
			hFistLineValue = 0;
		}

		if (hHerst) {
			oldDef.setLinkedListIndex(oldBNIndex);
			oldDef.setLinked(true);
		} else {
			oldDef.setRestartMode(0);
		}

		WListHandler lh = (WListHandler) doc.getHandler(5);
		// The new definition is registered, with true as the third argument.
		int newBNIndex = lh.createListID(oldDef, newOutlineLevels, true);

		// An unlinked result moves the matching paragraphs through updateList without format
		// checks; a linked one changes only the current paragraph.
		if (!oldDef.isLinked())
			lh.updateList(oldBNIndex, newBNIndex, offsets[2], oldBNLevel, (byte) hFistLineValue, true);
		else {
			long sOffset = pdEle.getStartOffset(doc);
			ArrayList<Integer> lastlWLMixedStOffsets = new ArrayList<Integer>();

			AutoShapeUtil.addUnique(lastlWLMixedStOffsets, oldBNIndex);

			AutoShapeUtil.addUnique(lastlWLMixedStOffsets, newBNIndex);

			long[] oOffsets = { sOffset };
			BNUtility.addListUpdateEdit(doc, lh, oOffsets, lastlWLMixedStOffsets, true, true);
			try {
				lh.isListChangeUpdate = true;

				int basedStyle = asm.getBasedStyle(pdEle);
				byte bnLevel = asm.getBNLevel(pdEle);
				long length = Math.max(1L, pdEle.getLength(doc) - 1);

				ESimpleAttributeSet textAttrSet = new ESimpleAttributeSet();
				asm.setHideBulletNumber(textAttrSet, false);
				// The paragraph's current BN level selects which level's linked style applies.
				int parastyle = newOutlineLevels[bnLevel].getLinkStyle();

				if (parastyle > -1) {
					if (basedStyle != parastyle) {
						doc.setParagraphStyle(sOffset, length, parastyle);
						asm.setBNIndex(textAttrSet, Integer.MIN_VALUE);
						asm.setBNLevel(textAttrSet, (byte) -1);
					} else {
						asm.setBNIndex(textAttrSet, newBNIndex);
						asm.setBNLevel(textAttrSet, bnLevel);
					}
				} else {
					asm.setBNIndex(textAttrSet, newBNIndex);
					asm.setBNLevel(textAttrSet, bnLevel);
					lh.updateListParaAttr(pdEle, textAttrSet, newOutlineLevels[bnLevel].getParaIndent());
				}

				doc.setParagraphAttributes(sOffset, length, textAttrSet);
			} finally {
				lh.isListChangeUpdate = false;
			}
			lh.updateBNSequence(lastlWLMixedStOffsets, false, oOffsets, true);
			BNUtility.addListUpdateEdit(doc, lh, oOffsets, lastlWLMixedStOffsets, false, true);
		}
	}

	/**
	 * 重新调整段落号显示以及序列号
	 * 
	 * @param lastLCStOffsets
	 *            受影响的列表号
	 * @param skipRemoved
	 *            文本框已被删除时是否跳到下一个文本框
	 * @param offsets
	 *            各个范围的开始偏移
	 * @param fireEvent
	 *            是否发出改变事件
	 */
	@Override
	public void updateBNSequence(ArrayList<Integer> lastLCStOffsets, boolean skipRemoved, long[] offsets, boolean fireEvent) {
		// Nothing is done for null input, an empty list set, or no paragraph at offsets[0].
		int listIndexLen;
		if ((offsets == null) || (lastLCStOffsets == null) || ((listIndexLen = lastLCStOffsets.size()) == 0)
				|| (this.doc.getParagraph(offsets[0]) == null)) {
			return;
		}
		long[] newOffsets = ListHandler.resetUpdateRange(this.doc, offsets);

		boolean wasChanging = !this.isListChangeUpdate;
		try {
			if (wasChanging) {
				this.isListChangeUpdate = true;
			}

			int[] aBnIndexs = new int[listIndexLen];
			BulletCellObject[] aListDefs = new BulletCellObject[listIndexLen];
			ListLevel[][] oldLists = new ListLevel[listIndexLen][];
			int[] aBnIndexs2 = new int[listIndexLen];
			// For each list the definition, its linked index and its one or nine levels are read
			// from the aux sheet.
			for (int i = 0; i < listIndexLen; i++) {
				aBnIndexs[i] = lastLCStOffsets.get(i).intValue();
				aListDefs[i] = ((BulletCellObject) ElementUtil.getObject(this.doc
						.getAuxSheet(), 52, aBnIndexs[i]));

				if (aListDefs[i] == null) {
					aBnIndexs2[i] = -1;
				} else {
					aBnIndexs2[i] = aListDefs[i].getLinkedListIndex();
					int changeCount = aListDefs[i].isSingleLevel() ? 1 : 9;
					oldLists[i] = new ListLevel[changeCount];
					for (int j = 0; j < changeCount; j++) {
						oldLists[i][j] = ((ListLevel) ElementUtil.getObject(
								this.doc.getAuxSheet(), j + 53,
								aBnIndexs[i]));
					}

				}

			}

			adjustListBegin();

			// listFC receives one entry per list in this order, and the reset loop below indexes
			// listFC from 0 the same way.
			for (int i = 0; i < listIndexLen; i++) {
				ArrayList<Object> data = new ArrayList<Object>();
				data.add(Integer.valueOf(aBnIndexs[i]));
				data.add(aListDefs[i]);
				data.add(oldLists[i]);
				data.add(null);
				data.add(null);
				data.add(Integer.valueOf(-1));
				this.listFC.add(data);
			}

			updateListCommonData();

			for (int i = 0; i < newOffsets.length; i++) {
				updateRangeBNSequence(aBnIndexs, aListDefs, oldLists, aBnIndexs2, newOffsets[i], fireEvent, skipRemoved);

				// Cached first and last paragraphs are cleared after each range, so the next range
				// starts without a predecessor.
				for (int j = 0; j < listIndexLen; j++) {
					ArrayList<Object> data = (ArrayList) this.listFC.get(j);

					data.set(3, null);
					data.set(4, null);
					data.set(5, Integer.valueOf(-1));
				}
			}
		} finally {
			adjustListEnd();
			if (wasChanging)
				this.isListChangeUpdate = false;
		}
	}

	/**
	 * 把段落从原来的列表改为新的列表
	 * 
	 * @param oldIndex
	 *            原来的列表号
	 * @param oldsDefIndex
	 *            新的列表号
	 * @param start
	 *            起点偏移（所选段落）
	 * @param oldLevel
	 *            原来的级别
	 * @param newLevel
	 *            新的级别
	 * @param isDisperse
	 *            为true时不比较级别格式
	 */
	protected void updateList(int oldIndex, int oldsDefIndex, long start, byte oldLevel, byte newLevel, boolean isDisperse) {
		Element2 para = this.doc.getParagraph(start);
		if (para == null) {
			return;
		}

		ArrayList<Integer> lastLCStOffsets = new ArrayList<Integer>();
		AutoShapeUtil.addUnique(lastLCStOffsets, oldIndex);
		AutoShapeUtil.addUnique(lastLCStOffsets, oldsDefIndex);
		long[] oOffsets = { start };
		BNUtility.addListUpdateEdit(this.doc, this, oOffsets, lastLCStOffsets, true, true);
		updateListCommonData();
		try {
			this.isListChangeUpdate = true;
			BulletCellObject oldsListDef = (BulletCellObject) ElementUtil.getObject(this.doc.getAuxSheet(), 52, oldsDefIndex);

			byte lastProperty = -1;
			ListLevel[] oldsLevels = null;

			if (oldsListDef != null) {
				lastProperty = oldsListDef.getListKind();

				int num = oldsListDef.isSingleLevel() ? 1 : 9;
				oldsLevels = new ListLevel[num];
				for (int i = 0; i < num; i++) {
					oldsLevels[i] = ((ListLevel) ElementUtil.getObject(this.doc.getAuxSheet(),
									i + 53, oldsDefIndex));
				}

			}

			// Unless isDisperse, formats must match: kind 0 compares every level, other kinds
			// compare the old level with the new level.
			boolean isOldsLevelValInit = oldsLevels != null;
			boolean isEqual = true;
			if (isOldsLevelValInit) {
				if (!isDisperse) {
					if (lastProperty == 0) {
						int num = oldsLevels.length;
						for (int i = 0; i < num; i++) {
							if (!((ListLevel) ElementUtil.getObject(
									this.doc.getAuxSheet(), i + 53, oldIndex)).isSameLevel(oldsLevels[i], true)) {
								isEqual = false;
								break;
							}
						}
					} else if (!((ListLevel) ElementUtil.getObject(this.doc.getAuxSheet(), oldLevel + 53, oldIndex)).isSameLevel(oldsLevels[newLevel], false)) {
						isEqual = false;
					}
				}
			}

			// 级别格式不同时不改变段落
			if (isOldsLevelValInit && isEqual) {
				// Matching paragraphs are moved to the new list at newLevel, with indents
				// rewritten.
				changeSpecialList(start, oldIndex, oldLevel,
						oldsListDef, oldsLevels, oldsDefIndex, this.isSpecialPG, newLevel, true);
			}
		} finally {
			this.isListChangeUpdate = false;
		}
		// Numbering is recomputed only when the list index actually changed.
		if (oldIndex != oldsDefIndex) {
			updateBNSequence(lastLCStOffsets, false, oOffsets, true);
		}

		BNUtility.addListUpdateEdit(this.doc, this, oOffsets, lastLCStOffsets, false, true);
	}

}
