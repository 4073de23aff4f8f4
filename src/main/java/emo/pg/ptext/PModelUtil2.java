/*
 * Keeps a presentation's outline text, its section cells (the ComposeElements in the outline row
 * of the main sheet) and its slides in step when outline paragraphs are moved, promoted or
 * demoted. A move copies whole paragraphs into a clip item with mcopy and copySections, removes
 * them, and pastes them back with mpaste and pasteSections, firing undo edits before and after.
 * coordinateSections then rebuilds the section cells from the paragraph levels, while
 * changeLayoutStyle, clearCollapse and insertObjectForOutline repair based styles, collapse flags
 * and placeholder objects. The static tempSlides array is the only state shared between calls:
 * promoteDemoteOutline can fill it before coordinateSections and resets it to null near its end.
 * Each edit is bracketed by unlinkOutlineSync/linkOutlineSync and by
 * PasteLinkFlags.setInitialized(true/false).
 */
package emo.pg.ptext;

import app.editor.ShapeObject;
import doc.model.api.AttributeSet2;
import doc.model.api.Document2;
import doc.model.api.Element2;
import app.autosave.RealTimeSaver;
import app.util.AwManager;
import emo.commonpg.PGRenderUtils;
import emo.commonpg.PgTextUtils;
import emo.doors.AttrUtil;
import emo.doors.DoorsSheet;
import emo.doors.DoorsWorkbook;
import emo.simpletext.model.undo.UndoEdit2;
import emo.interfacekit.table.TableUtils;
import emo.interfaces.pg.event.ModelEvent;
import emo.pg.model.Presentation;
import emo.pg.model.slide.BasicSlide;
import emo.pg.model.slide.Slide;
import emo.pg.pastelink.PasteLinkHelper;
import emo.pg.undo.CoordinateSectionEdit;
import emo.pg.undo.InsertObjectEdit;
import emo.pg.undo.InsertSectionEdit;
import emo.pg.undo.MovePasteEdit;
import emo.pg.undo.MoveSlideEdit;
import emo.pg.undo.RemoveSectionEdit;
import emo.pg.undo.RemoveSlidesEdit;
import emo.pg.undo.SectionChangeEdit;
import emo.pg.undo.SetSlideDocUndoableEdit;
import emo.pg.undo.SetStateUndoableEdit;
import emo.pg.view.PresentationMediator;
import emo.simpletext.model.AttributeUtil;
import emo.simpletext.model.ChangeEvent;
import emo.simpletext.model.ComposeElement;
import emo.simpletext.model.ESimpleAttributeSet;
import emo.simpletext.model.ElementCursor;
import emo.simpletext.model.ElementFactory;
import emo.simpletext.model.ElementUtil;
import emo.simpletext.model.TextModelUtil;
import emo.system.link.ClipItem;
import emo.system.link.ClipboardHelper;
import emo.system.link.pastelink.PasteLinkFlags;
import emo.system.link.pastelink.PasteLinkUtils;
import emo.wp.control.TextObject;
import emo.wp.control.WPStatusManager;
import emo.wp.funcs.FUtilities;
import emo.wp.model.WPClipItemInfo;
import emo.wp.model.WPDocument;
import emo.wp.model.WPStyleManager;
import emo.wp.pastelink.PasteLinkHandler;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.Vector;

/**
 * Holds only static helpers; the private constructor blocks instances, and tempSlides is the only
 * state kept between calls.
 */
public class PModelUtil2 {

	/**
	 * When non-null, coordinateSections reads slides from here instead of the model;
	 * promoteDemoteOutline fills it with the model's slides widened by the number of new slides,
	 * leaving null gaps where they will be inserted.
	 */
	private static emo.pg.model.slide.Slide[] tempSlides;

	private PModelUtil2() {
	}

	/**
	 * 根据指定的索引,调整放映文档长度
	 * 
	 * @param indexs
	 * @param model
	 */
	public static void adjustSlideDocArray(int indexs[], Presentation model) {
		// Sorting changes the caller's array in place and puts equal indices side by side for the
		// check below.
		Arrays.sort(indexs);
		for (int i = 0; i < indexs.length; i++) {
			// An index is handled only when it differs from its successor or is the last one, so
			// each distinct value is adjusted once: {5, 2, 5, 4} sorts to {2, 4, 5, 5} and adjusts
			// slides 2, 4 and 5.
			if ((i < indexs.length - 1 && indexs[i] != indexs[i + 1]) || i == indexs.length - 1) {
				PModelUtil.adjustSlideDoc(indexs[i], model);
			}
		}
	}

	/**
	 * 幻灯片是否可以移动
	 * 
	 * @param model
	 * @param oldIndexs
	 * @param newNo
	 * @return
	 */
	public static boolean canMoveSlide(Presentation model, int[] oldIndexs, int newNo) {
		Document2 doc = model.getOutlineDoc();
		long[] range = new long[2];
		// The target boundary is the start of section newNo; when newNo equals the slide count, so
		// the slides go after the last one, the end offset from the same bounds call is used
		// instead.
		PgTextUtils.getSectionBounds(doc, newNo, range);
		long pos = range[0];
		if (newNo == model.getSlideCount()) {
			pos = range[1];
		}
		for (int i = 0; i < oldIndexs.length; i++) {
			// range is reused for each moved slide's section bounds, and the first slide for which
			// checkLinkRange reports true against pos refuses the whole move.
			PgTextUtils.getSectionBounds(doc, oldIndexs[i], range);
			if (emo.wp.pastelink.PasteLinkHelper.checkLinkRange(doc, range[0], range[1], pos)) {
				return false;
			}
		}
		return true;
	}

	// 根据幻灯片版式调整段落的基础样式
	private static void changeLayoutStyle(Document2 textModel, int st, int end) {

		// Walks paragraph rows st..end and moves each based style between the lower and upper half
		// of its 18-style block to match its slide: slides with layout type 0 need style % 18
		// below 9, others need 9 or more.
		Document2 handler = textModel;
		DoorsSheet sysSheet = handler.getSysSheet();
		WPStyleManager styleManager = (WPStyleManager) textModel.getAttributeStyleManager();
		Element2 para;
		ESimpleAttributeSet sas = new ESimpleAttributeSet();
		Presentation model = (Presentation) PGRenderUtils.getPresentationFromSheet(textModel);
		for (int i = st; i <= end; i++) {
			int offset = 0;
			para = ElementUtil.getElement(sysSheet, i, 0);
			long startOffset = para.getStartOffset(textModel);
			// The slide is found from paragraph levels through getSlideIndexNoSection, not from
			// the section table.
			int slideNo = getSlideIndexNoSection(textModel, startOffset, false);
			emo.pg.model.slide.BasicSlide slide = model.getSlide(slideNo);
			// A row that maps to no slide ends the method, so later rows in the range keep their
			// style.
			if (slide == null)
				return;
			if (slide.getLayoutType() == 0) {
				offset = 1;
			}
			int style = styleManager.getBasedStyle(para);
			// Example: based style 20 gives 20 % 18 = 2; on a slide with a non-zero layout type
			// that is too low, so it becomes 29 (mod 11); on a layout-0 slide, 29 would drop back
			// to 20.
			int mod = style % 18;
			if (offset == 0 && mod >= 9 || (offset != 0 && mod < 9))
				continue;
			if (offset != 0) {
				style -= 9;
			} else {
				style += 9;
			}
			// The same attribute set is reused for every row and receives this row's based style
			// before being applied to the one paragraph at startOffset.
			styleManager.setBasedStyle(sas, style);
			handler.setParagraphAttributes(startOffset, 1, sas);
		}
	}

	// 展开折叠状态不一致的幻灯片
	private static void clearCollapse(Document2 textModel) {
		// Expands any slide whose paragraphs do not all share the collapse flag of its first
		// paragraph; the loop bound is the number of top-level paragraphs, one per slide.
		int step = PgTextUtils.countTopLevelParagraphs(textModel);
		long[] section = new long[2];
		int collapse = 0;
		boolean current = false;
		for (int i = 0; i < step; i++) {
			// Slide ranges come from paragraph levels through getSlideOffsetNoSec, not from the
			// section table.
			getSlideOffsetNoSec(textModel, i, section);
			long offset = section[0];
			while (offset < section[1]) {
				Element2 para = textModel.getParagraph(offset);
				collapse = textModel.getAttributeStyleManager().isParaCollapse(para) ? 1 : 0;
				// The slide's first paragraph sets the reference state that every later paragraph
				// is compared with.
				if (offset == section[0]) {
					current = collapse == 1 ? true : false;
				} else {
					if (collapse != (current ? 1 : 0)) {
						// On the first mismatch the slide is marked expanded and a change event
						// over its section bounds is fired; the scan then restarts by recursion
						// and this call returns, so it ends only after a full pass finds no mixed
						// slide.
						PModelUtil.setSlideExpand((Presentation) PGRenderUtils.getPresentationFromSheet(textModel), i, 1);
						long[] range = new long[2];
						PgTextUtils.getSectionBounds(textModel, i, range);
						WPDocument doc = (WPDocument) textModel;
						ChangeEvent evt = doc.createSpecialEvent(textModel, range[0], range[1] - range[0], 32, 0);
						doc.fireChangedUpdate(evt);
						PModelUtil2.clearCollapse(textModel);
						return;
					}
				}
				offset = para.getEndOffset(textModel);
			}
		}
	}

	/**
	 * 协调section和outline之间的关系
	 * 
	 * @param model
	 */
	public static void coordinateSections(Presentation model) {
		// Rebuilds the outline row's section cells from the paragraphs: each title row gets a
		// one-row section, and each run of body rows gets one section, or up to two on a two-text
		// layout. Every repair changes one or two cells, records its undo edit, calls this method
		// again and returns, so counts are recomputed after each repair and the work ends when a
		// full walk finds nothing to change.
		DoorsSheet mainSheet = model.getMainSheet();
		Document2 outlineDoc = model.getOutlineDoc();
		WPStyleManager styleManager = (WPStyleManager) outlineDoc.getAttributeStyleManager();
		int row = model.getOutlineRow(), paraRow = model.getOutlineParaRow(), paraCount = 0;

		boolean contain = false;
		int size = 0;
		// Counts rows from the first outline paragraph row to the first null row, and the sections
		// they need: one per title plus one per run of body rows that follows a title. Levels
		// 0,1,1,0,0,1 give size 1+1+0+1+1+1 = 5; body rows before the first title add nothing.
		for (int i = paraRow; i < Integer.MAX_VALUE; i++) {
			Element2 para = ElementUtil.getElement(mainSheet, i, 0);
			if (para == null) {
				paraCount = i - paraRow;
				break;
			}
			if (styleManager.getParaLevel(para) == 0) {
				size++;
				contain = true;

			} else {
				if (contain) {
					size++;
				}
				contain = false;
			}
		}

		int col = mainSheet.getRowLength(row);
		int x;
		// col becomes one past the last non-null section cell in the row; if every cell is null it
		// keeps the row length.
		for (x = col - 1; x >= 0; x--) {
			if (ElementUtil.getObject(mainSheet, row, x) != null) {
				col = x + 1;
				break;
			}
		}

		RealTimeSaver saver = mainSheet.getParent().getMainSave();
		// x is existing cells minus needed cells: positive means surplus cells to remove, zero
		// means cells are reshaped in place, negative means new cells must be inserted.
		x = col - size; // 计算粘贴节的空节数目
		int c = 0;
		int limit = paraCount + paraRow;
		int i = paraRow;
		// c is the section column matched against paragraph row i; on an exact match both move
		// forward.
		while (i < limit) {
			Element2 para = ElementUtil.getElement(mainSheet, i, 0);
			int level = styleManager.getParaLevel(para);
			ComposeElement cel = (ComposeElement) ElementUtil.getObject(mainSheet, row, c);
			if (cel == null) // 节不存在,插入新节
			{
				// Running out of cells creates a one-row section for row i in column c.
				ComposeElement sec = (ComposeElement) ElementFactory.createRangeElement(outlineDoc, null, i, i + 1);
				ElementUtil.replaceElements(outlineDoc, mainSheet, row, c, 1, new Element2[] { sec });
				if (outlineDoc.getUndoFlag()) {
					outlineDoc.fireUndoableEditUpdate(new InsertSectionEdit(model, sec, i + 1, c, true, false));
				}
				coordinateSections(model);
				return;
			}
			int range = cel.getEndParaRow(outlineDoc) - cel.getStartParaRow(outlineDoc);
			// A cell covering no rows is reused for row i, and the next cell's start moves to i +
			// 1 so ranges stay contiguous.
			if (range == 0) {
				if (outlineDoc.getUndoFlag()) {
					DoorsSheet sheet = outlineDoc.getSysSheet();
					int sst = cel.getStartParaRow(outlineDoc);
					int sed = cel.getEndParaRow(outlineDoc);
					outlineDoc.fireUndoableEditUpdate(new SectionChangeEdit(sheet, row, c, sst, sed, i, i + 1, false));
				}
				cel.setStartParaRow(i);
				cel.setEndParaRow(i + 1);
				saver.notifySheetChanged(mainSheet.getID(), row, c, cel);
				ComposeElement nextCel = (ComposeElement) ElementUtil.getObject(mainSheet, row, c + 1);

				if (nextCel != null) {
					nextCel.setStartParaRow(i + 1);
				}
				saver.notifySheetChanged(mainSheet.getID(), row, c + 1, nextCel);
				coordinateSections(model);
				return;
			}
			// A title row must own exactly the one-row section [i, i + 1).
			if (level == 0) {
				if (cel.getStartParaRow(outlineDoc) == i && cel.getEndParaRow(outlineDoc) == i + 1) {
					c++;
					i++;
					continue;
				}

				// Cells are reshaped or removed only with no deficit and tempSlides unset; while
				// tempSlides is set a new section is inserted instead.
				if (x >= 0 && tempSlides == null) {
					if (x == 0) // 没有空节
					{
						if (outlineDoc.getUndoFlag()) {
							DoorsSheet sheet = outlineDoc.getSysSheet();
							int sst = cel.getStartParaRow(outlineDoc);
							int sed = cel.getEndParaRow(outlineDoc);
							outlineDoc.fireUndoableEditUpdate(new SectionChangeEdit(sheet, row, c, sst, sed, i, i + 1, false));
						}
						cel.setStartParaRow(i);
						cel.setEndParaRow(i + 1);
						saver.notifySheetChanged(mainSheet.getID(), row, c, cel);
						ComposeElement next = (ComposeElement) ElementUtil.getObject(mainSheet, row, c + 1);
						if (next != null) {
							next.setStartParaRow(i + 1);
						}
						saver.notifySheetChanged(mainSheet.getID(), row, c + 1, next);
					} else
					// 有空节
					{
						// With surplus cells the current cell is removed after its rows,
						// attributes and the next cell's range are recorded for undo, and the next
						// cell takes over [i, i + 1).
						ComposeElement nextCel = (ComposeElement) ElementUtil.getObject(mainSheet, row, c + 1);
						if (outlineDoc.getUndoFlag()) {
							long startOffset = cel.getStartOffset(outlineDoc);
							long length = cel.getLength(outlineDoc);
							int[] sss = new int[] { cel.getStartParaRow(outlineDoc) };
							int[] sees = new int[] { cel.getEndParaRow(outlineDoc) };
							int[] ats = new int[] { cel.getAttrsID() };
							int[] anext = new int[2];
							if (nextCel != null) {
								anext[0] = nextCel.getStartParaRow(outlineDoc);
								anext[1] = nextCel.getEndParaRow(outlineDoc);

							} else {
								anext[0] = 0;
								anext[1] = 0;
							}
							outlineDoc.fireUndoableEditUpdate(new RemoveSectionEdit(outlineDoc, startOffset, length, sss, sees, ats, anext, c, false, true, true));
						}
						if (nextCel != null) {
							nextCel.setStartParaRow(i);
							nextCel.setEndParaRow(i + 1);
						}
						ElementUtil.replaceElements(outlineDoc, outlineDoc.getSysSheet(), row, c, 1, new Element2[] {});
						saver.notifySheetChanged(mainSheet.getID(), row, c, nextCel);
					}
				} else {
					// With a deficit a new one-row section is inserted before column c (replace
					// count 0) and the following cell starts at i + 1; the undo edit gets that
					// cell's old start row, or 0 when there is none.
					ComposeElement sec = (ComposeElement) ElementFactory.createRangeElement(outlineDoc, null, i, i + 1);
					ElementUtil.replaceElements(outlineDoc, mainSheet, row, c, 0, new Element2[] { sec });
					ComposeElement nextCel = (ComposeElement) ElementUtil.getObject(mainSheet, row, c + 1);
					int sst = 0;
					if (nextCel != null) {
						sst = nextCel.getStartParaRow(outlineDoc);
						nextCel.setStartParaRow(i + 1);
					}
					saver.notifySheetChanged(mainSheet.getID(), row, c + 1, nextCel);
					if (outlineDoc.getUndoFlag()) {
						outlineDoc.fireUndoableEditUpdate(new InsertSectionEdit(model, sec, sst, c, true, true));
					}
				}
				coordinateSections(model);
				return;
			}
			// The last row, not a title, must sit in [i, i + 1), and every cell after it up to col
			// is surplus and removed.
			if (i == limit - 1) {
				if (cel.getStartParaRow(outlineDoc) == i && cel.getEndParaRow(outlineDoc) == i + 1) {
					c++;
					removeSpilthSec(mainSheet, row, c, outlineDoc, col);
					i++;
					continue;
				}
				cel.setStartParaRow(i);
				cel.setEndParaRow(i + 1);
				removeSpilthSec(mainSheet, row, c + 1, outlineDoc, col);
				coordinateSections(model);
				return;
			}

			// 段落文字
			int next = i + 1;
			// docIndex is the slide of row i, counted from paragraph levels.
			int docIndex = getSlideIndexNoSection(outlineDoc, para.getStartOffset(outlineDoc), false);
			int l = styleManager.getParaLevel(ElementUtil.getElement(mainSheet, next, 0));
			// max ends one past the last consecutive body row after i, stopping at a title, at
			// limit or at a null row. Example: rows 5, 6 and 7 are body and row 8 is a title, so
			// max = 8 and the run is [5, 8).
			int max = next;
			while (l > 0 && max < limit) {
				max++;
				Element2 p = ElementUtil.getElement(mainSheet, max, 0);
				if (p == null)
					break;
				l = styleManager.getParaLevel(p);
			}
			BasicSlide slide;
			// tempSlides gives the slide at its shifted index, where null marks a slide not
			// created yet; a null slide is handled like a one-text layout.
			if (tempSlides != null) {
				slide = tempSlides[docIndex];
			} else {
				slide = model.getSlide(docIndex);
			}
			// One-text layout: the whole run [i, max) must be one section, fixed with the same
			// three cases as a title row.
			if (slide == null || !slide.getSlideLayout().isTwoTextLayout()) {
				if (cel.getStartParaRow(outlineDoc) == i && cel.getEndParaRow(outlineDoc) == max) {
					c++;
					if (max == limit) {
						removeSpilthSec(mainSheet, row, c, outlineDoc, col);
					}
					i = max;
					continue;
				}
				if (x == 0) // 没有空节
				{
					if (outlineDoc.getUndoFlag()) {
						DoorsSheet sheet = outlineDoc.getSysSheet();
						int sst = cel.getStartParaRow(outlineDoc);
						int sed = cel.getEndParaRow(outlineDoc);
						outlineDoc.fireUndoableEditUpdate(new SectionChangeEdit(sheet, row, c, sst, sed, i, max, false));

					}
					cel.setStartParaRow(i);
					cel.setEndParaRow(max);
					saver.notifySheetChanged(mainSheet.getID(), row, c, cel);
					ComposeElement nextCel = (ComposeElement) ElementUtil.getObject(mainSheet, row, c + 1);
					if (nextCel != null) {
						nextCel.setStartParaRow(max);
					}

					saver.notifySheetChanged(mainSheet.getID(), row, c + 1, nextCel);
				} else if (x > 0) // 有空节
				{
					ComposeElement nextCel = (ComposeElement) ElementUtil.getObject(mainSheet, row, c + 1);
					if (outlineDoc.getUndoFlag()) {
						long startOffset = cel.getStartOffset(outlineDoc);
						long length = cel.getLength(outlineDoc);
						int[] sss = new int[] { cel.getStartParaRow(outlineDoc) };
						int[] sees = new int[] { cel.getEndParaRow(outlineDoc) };
						int[] ats = new int[] { cel.getAttrsID() };
						int[] anext;
						if (nextCel != null)
							anext = new int[] { nextCel.getStartParaRow(outlineDoc), nextCel.getEndParaRow(outlineDoc) };
						else
							anext = new int[] { 0, 0 };
						outlineDoc.fireUndoableEditUpdate(new RemoveSectionEdit(outlineDoc, startOffset, length, sss, sees, ats, anext, c, false, true, true));
					}
					if (nextCel != null) {
						nextCel.setStartParaRow(i);
						nextCel.setEndParaRow(max);
					}

					ElementUtil.replaceElements(outlineDoc, outlineDoc.getSysSheet(), row, c, 1, new Element2[] {});
					saver.notifySheetChanged(mainSheet.getID(), row, c, nextCel);
				} else // 没有空节
				{
					ComposeElement sec = (ComposeElement) ElementFactory.createRangeElement(outlineDoc, null, i, max);
					ElementUtil.replaceElements(outlineDoc, mainSheet, row, c, 0, new Element2[] { sec });
					ComposeElement nextCel = (ComposeElement) ElementUtil.getObject(mainSheet, row, c + 1);
					int sst = 0;
					if (nextCel != null) {
						sst = nextCel.getStartParaRow(outlineDoc);
						nextCel.setStartParaRow(max);
					}

					saver.notifySheetChanged(mainSheet.getID(), row, c + 1, nextCel);
					if (outlineDoc.getUndoFlag()) {
						outlineDoc.fireUndoableEditUpdate(new InsertSectionEdit(model, sec, sst, c, true, true));
					}
				}
				coordinateSections(model);
				return;
			}

			// Two-text layout: the run may be split over two cells. The current cell is first made
			// to start at i, and is given one row if it ended at i.
			if (cel.getStartParaRow(outlineDoc) != i) {
				int sst = cel.getStartParaRow(outlineDoc);
				cel.setStartParaRow(i);
				int sst1 = cel.getEndParaRow(outlineDoc);
				if (sst1 == i)
					cel.setEndParaRow(i + 1);
				if (outlineDoc.getUndoFlag()) {
					DoorsSheet sheet = outlineDoc.getSysSheet();
					int sst11 = cel.getEndParaRow(outlineDoc);
					outlineDoc.fireUndoableEditUpdate(new SectionChangeEdit(sheet, row, c, sst, sst1, i, sst11, true));
				}
				coordinateSections(model);
				return;
			}

			// One cell covering the whole run is kept, and its body index is set to 1 unless it is
			// already 1 or 2; exceptions from setting it are ignored.
			if (cel.getEndParaRow(outlineDoc) == max) {
				c++;
				int bp = styleManager.getParaBodyIndex(cel);
				if (bp != 1 && bp != 2) {
					ESimpleAttributeSet attr = new ESimpleAttributeSet();
					styleManager.setParaBodyIndex(attr, 1);
					try {
						outlineDoc.setSectionAttributes(cel.getStartOffset(outlineDoc), 1, attr);
					} catch (Exception e) {
					}
				}
				if (max == limit) {
					removeSpilthSec(mainSheet, row, c, outlineDoc, col);
				}
				i = max;
				continue;
			} else if (cel.getEndParaRow(outlineDoc) >= max) {
				if (outlineDoc.getUndoFlag()) {
					DoorsSheet sheet = outlineDoc.getSysSheet();
					int sst = cel.getStartParaRow(outlineDoc);
					int sed = cel.getEndParaRow(outlineDoc);
					outlineDoc.fireUndoableEditUpdate(new SectionChangeEdit(sheet, row, c, sst, sed, i, max, false));
				}
				cel.setStartParaRow(i);
				cel.setEndParaRow(max);
				saver.notifySheetChanged(mainSheet.getID(), row, c, cel);
				ComposeElement nextCel = (ComposeElement) ElementUtil.getObject(mainSheet, row, c + 1);
				if (nextCel != null) {
					nextCel.setStartParaRow(max);
				}

				saver.notifySheetChanged(mainSheet.getID(), row, c + 1, nextCel);
				coordinateSections(model);
				return;
			}
			// Otherwise the cell ends inside the run, at endRow, and is the first part; the next
			// column must hold [endRow, max). size counted this run once but it now takes two
			// cells, so the surplus x drops by one.
			c++;
			x--;
			int endRow = cel.getEndParaRow(outlineDoc);
			ComposeElement nextCell = (ComposeElement) ElementUtil.getObject(mainSheet, row, c);
			if (nextCell == null) {
				ComposeElement sec = (ComposeElement) ElementFactory.createRangeElement(outlineDoc, null, endRow, max);
				ElementUtil.replaceElements(outlineDoc, mainSheet, row, c, 1, new Element2[] { sec });
				if (outlineDoc.getUndoFlag()) {
					outlineDoc.fireUndoableEditUpdate(new InsertSectionEdit(model, sec, 0, c, true, true));
				}
				coordinateSections(model);
				return;
			}
			// An exact second part is accepted and the pair gets body indices 1 and 2, which
			// insertObjectForOutline uses to choose text object 1 or 2.
			if (nextCell.getEndParaRow(outlineDoc) == max && nextCell.getStartParaRow(outlineDoc) == endRow) {
				c++;
				int bp = styleManager.getParaBodyIndex(cel);
				if (bp != 1) {
					ESimpleAttributeSet attr = new ESimpleAttributeSet();
					styleManager.setParaBodyIndex(attr, 1);
					try {
						outlineDoc.setSectionAttributes(cel.getStartOffset(outlineDoc), 1, attr);
					} catch (Exception e) {
					}
				}
				bp = styleManager.getParaBodyIndex(nextCell);
				if (bp != 2) {
					ESimpleAttributeSet attr = new ESimpleAttributeSet();
					styleManager.setParaBodyIndex(attr, 2);
					try {
						outlineDoc.setSectionAttributes(nextCell.getStartOffset(outlineDoc), 1, attr);
					} catch (Exception e) {
					}
				}
				if (max == limit) {
					removeSpilthSec(mainSheet, row, c, outlineDoc, col);
				}
				i = max;
				continue;
			}
			// The second part is then fixed like the one-text case: reshaped when counts match,
			// removed on surplus, inserted on deficit.
			if (x == 0) {
				if (outlineDoc.getUndoFlag()) {
					DoorsSheet sheet = outlineDoc.getSysSheet();
					int sst = nextCell.getStartParaRow(outlineDoc);
					int sed = nextCell.getEndParaRow(outlineDoc);
					outlineDoc.fireUndoableEditUpdate(new SectionChangeEdit(sheet, row, c, sst, sed, endRow, max, false));
				}
				nextCell.setStartParaRow(endRow);
				nextCell.setEndParaRow(max);

				saver.notifySheetChanged(mainSheet.getID(), row, c, nextCell);
				ComposeElement nextCel = (ComposeElement) ElementUtil.getObject(mainSheet, row, c + 1);
				if (nextCel != null) {
					nextCel.setStartParaRow(max);
				}
				saver.notifySheetChanged(mainSheet.getID(), row, c + 1, nextCel);
			} else if (x > 0) // 有空节
			{
				ComposeElement nextCel = (ComposeElement) ElementUtil.getObject(mainSheet, row, c + 1);
				if (outlineDoc.getUndoFlag()) {
					long startOffset = nextCell.getStartOffset(outlineDoc);
					long length = nextCell.getLength(outlineDoc);
					int[] sss = new int[] { nextCell.getStartParaRow(outlineDoc) };
					int[] sees = new int[] { nextCell.getEndParaRow(outlineDoc) };
					int[] ats = new int[] { nextCell.getAttrsID() };
					int[] anext;
					if (nextCel != null)
						anext = new int[] { nextCel.getStartParaRow(outlineDoc), nextCel.getEndParaRow(outlineDoc) };
					else
						anext = new int[] { 0, 0 };
					outlineDoc.fireUndoableEditUpdate(new RemoveSectionEdit(outlineDoc, startOffset, length, sss, sees, ats, anext, c, false, true, true));
				}
				if (nextCel != null) {
					nextCel.setStartParaRow(endRow);
					nextCel.setEndParaRow(max);
				}
				ElementUtil.replaceElements(outlineDoc, outlineDoc.getSysSheet(), row, c, 1, new Element2[] {});
				saver.notifySheetChanged(mainSheet.getID(), row, c, nextCel);
			} else // 没有空节
			{
				ComposeElement sec = (ComposeElement) ElementFactory.createRangeElement(outlineDoc, null, endRow, max);
				ElementUtil.replaceElements(outlineDoc, mainSheet, row, c, 0, new Element2[] { sec });
				ComposeElement nextCel = (ComposeElement) ElementUtil.getObject(mainSheet, row, c + 1);
				int sst = 0;
				if (nextCel != null) {
					sst = nextCel.getStartParaRow(outlineDoc);
					nextCel.setStartParaRow(max);
				}
				saver.notifySheetChanged(mainSheet.getID(), row, c + 1, nextCel);
				if (outlineDoc.getUndoFlag()) {
					outlineDoc.fireUndoableEditUpdate(new InsertSectionEdit(model, sec, sst, c, true, true));
				}
			}
			coordinateSections(model);
			return;
		}
	}

	/**
	 * Adds clones of the section cells covered by [begin, begin + len) to the clip data as section
	 * roots, only when begin lies in area type 0 and the clip has a binder workbook.
	 */
	@SuppressWarnings("unused")
	public static void copySections(Document2 doc, long begin, long len, WPClipItemInfo data) {
		DoorsWorkbook wb = data.getClipBinder();
		if (ElementFactory.getAreaType(begin) == 0l && wb != null) {
			ArrayList<Integer> units = new ArrayList<Integer>();
			DoorsSheet sheet = doc.getIterator(begin).getParagraphSheet(begin);
			int id = sheet.getID();
			long end = begin + len;
			int st = doc.getSectionIndex(begin);
			int ed = doc.getSectionIndex(end);
			DoorsSheet rangeSheet = doc.getIterator(begin).getRangeSheet(begin);
			int row = doc.getIterator(begin).getRangeRow(begin);
			int col = ElementUtil.getColumnCount(rangeSheet, row);
			// beginWithSectionStart is true when the copy runs to the end of its area and begins
			// at or before the start of the section holding its last character.
			boolean beginWithSectionStart = doc.getAreaEndOffset(begin) == end && begin <= doc.getSection(end - 1).getStartOffset(doc);
			Element2 cel = doc.getSection(begin);
			int count = ed - st;
			// A copy that begins inside a section and ends exactly at its end clones no section;
			// the end offset already indexes the next section, so count is 1.
			if ((count == 1 && begin != cel.getStartOffset(doc) && end == cel.getEndOffset(doc))) {
				return;
			}
			Element2 endCel = doc.getSection(end);
			// The first section is skipped when the copy begins after its start, so a partly
			// copied leading section is not cloned; which end test applies depends on
			// beginWithSectionStart.
			if (beginWithSectionStart ? ((count >= 1) && begin > cel.getStartOffset(doc) && end >= endCel.getEndOffset(doc)) : ((count >= 2) && begin > cel.getStartOffset(doc) && end >= endCel.getStartOffset(doc)))
				st++;

			// Clones sections st to ed - 1, and with beginWithSectionStart also column col - 1
			// when the walk reaches it.
			while (st < ed || (beginWithSectionStart && st == col - 1)) {
				int scol = doorsUnitClone(sheet, row, st, wb, id);
				// Each clone adds a triple to units: the constant 995328, the row and the clone's
				// column in the binder sheet, which convertCliptoData turns into root entries.
				units.add(995328);
				units.add(row);
				units.add(scol);
				st++;
			}
			int[][] roots = WPClipItemInfo.convertCliptoData(units, id, 0);
			data.addSectionRoots(roots);
		}
	}

	/** 删除当文挡内有动画的相关属性 */
	public static void delAnimationInfo(Document2 doc, long offset, long length) {
		// doc only locates the model; the offsets are read in the model's outline document.
		Presentation model = (Presentation) PGRenderUtils.getPresentationFromSheet(doc);
		Document2 outDoc = null;

		outDoc = model.getOutlineDoc();

		// Any exception ends the loop and is swallowed, so later slides in the range keep their
		// animations.
		try {
			int startSlide = PgTextUtils.getOutlineIndex(outDoc, offset);
			int endSlide = PgTextUtils.findOutlineIndex(outDoc, offset + length, true);
			PresentationMediator m = model.getMediator();
			for (int i = startSlide; i <= endSlide; i++) {
				Slide slide = model.getSlide(i);
				Vector<ShapeObject> shapes = new Vector<ShapeObject>();
				ShapeObject obj = slide.getTitle();
				long sstar, end;
				TextObject text;
				if (obj != null) {
					text = (TextObject) obj.getDataByPointer();
					sstar = text.getRange().getStartOffset(outDoc);
					end = text.getRange().getEndOffset(outDoc);
					// A shape is picked when its text range holds the start, holds the end, or
					// lies inside the range. Example: range [10, 20] and title text [15, 30) match
					// by the second test, since 15 <= 20 and 30 > 20.
					if ((sstar <= offset && end > offset) || (sstar <= offset + length && end > offset + length) || (sstar >= offset && end <= offset + length))
						shapes.add(obj);
				}
				obj = slide.getText();
				if (obj != null) {
					text = (TextObject) obj.getDataByPointer();
					// Body and second text objects are checked only with editor type 10; the title
					// is checked without that test.
					if (text.getEditorType() == 10) {
						sstar = text.getRange().getStartOffset(outDoc);
						end = text.getRange().getEndOffset(outDoc);
						if ((sstar <= offset && end > offset) || (sstar <= offset + length && end > offset + length) || (sstar >= offset && end <= offset + length))
							shapes.add(obj);
					}
				}
				obj = slide.getSecondText();
				if (obj != null) {
					text = (TextObject) obj.getDataByPointer();
					if (text.getEditorType() == 10) {
						sstar = text.getRange().getStartOffset(outDoc);
						end = text.getRange().getEndOffset(outDoc);
						if ((sstar <= offset && end > offset) || (sstar <= offset + length && end > offset + length) || (sstar >= offset && end <= offset + length))
							shapes.add(obj);
					}
				}

				// Called for every slide in the range, even with an empty vector.
				m.removeParagraphAnimationsOf(slide, shapes, true);
			}
		} catch (Exception e) {
		}

	}

	// 将单元复制到剪贴数据中,返回其所在列
	private static int doorsUnitClone(DoorsSheet sheet, int row, int col, DoorsWorkbook wb2, int sheetID) {
		// Clones the cell into wb2, whose sheet with the same ID must exist, and places it at the
		// column getMaxColumn reports for that row; the column is returned so copySections can
		// record where the clone sits.
		Object cell = ElementUtil.getObject(sheet, row, col);
		Object value = AttrUtil.cloneUnit(cell, sheet, -1, wb2, -1, sheetID);
		DoorsSheet sheet2 = wb2.getSheetByID(sheet.getID());
		int scol = sheet2.getMaxColumn(row, row);
		ElementUtil.setObject(null, sheet2, row, scol, value);
		return scol;
	}

	// 不依赖节,按顶层段落计算偏移所在的幻灯片索引
	private static int getSlideIndexNoSection(Document2 document, long starOffset, boolean include) {
		// Counts title rows (level 0) from the document's first paragraph row and returns how many
		// were seen before the first paragraph starting after starOffset (at or after it when
		// include is true); a title at that stopping row is not counted.
		int pcount = document.getParagraphCount0(0);
		int row = document.getIterator(starOffset).getDocParaStartRow(starOffset);
		DoorsSheet dw = document.getSysSheet();
		WPStyleManager styleManager = (WPStyleManager) document.getAttributeStyleManager();
		int size = 0;
		// Starting at i = 1 skips the first paragraph, so an offset in the first slide gives 0.
		// Example: rows title, body, title with starOffset in the body row: row 1 starts at or
		// before it, row 2 is a title starting after it, so size 1 minus 1 returns 0.
		for (int i = 1; i < pcount; i++) {
			Element2 para = ElementUtil.getElement(dw, i + row, 0);
			boolean contain = styleManager.getParaLevel(para) == 0;
			if (contain) {
				size++;
			}
			long offset = para.getStartOffset(document);
			if (include ? starOffset <= offset : (starOffset < offset))
				return size - (contain ? 1 : 0);
		}
		// If no paragraph starts after the offset, the number of titles after the first row is
		// returned.
		return size;
	}

	// 不依赖节,按顶层段落取得指定幻灯片的起止偏移
	private static void getSlideOffsetNoSec(Document2 document, int index, long[] offsets) {

		// Fills offsets with the start of the index-th title row (zero-based) and the start of the
		// next title, or the end of the last paragraph when none follows. Example: levels
		// 0,1,0,1,1,0 with index 1 give rows 2 and 5 as bounds. If index passes the last slide,
		// offsets[0] keeps the caller's value.
		int pcount = document.getParagraphCount0(0);
		WPStyleManager styleManager = (WPStyleManager) document.getAttributeStyleManager();
		int row = document.getIterator(0).getDocParaStartRow(0);
		int size = -1;
		Element2 para = null;
		for (int i = 0; i < pcount; i++) {
			para = ElementUtil.getElement(document.getSysSheet(), i + row, 0);
			// size is the index of the last title counted, starting at -1; once the wanted slide
			// is reached, the next title row only ends it.
			if (size >= index || styleManager.getParaLevel(para) != 0) {
				if (size == index && styleManager.getParaLevel(para) == 0) {
					offsets[1] = para.getStartOffset(document);
					return;
				}
			} else {
				size++;
				if (size == index)
					offsets[0] = para.getStartOffset(document);
			}
		}
		offsets[1] = para.getEndOffset(document);
	}

	/**
	 * 插入大纲新建的元素
	 * 
	 * @param doc
	 * @param startIndex
	 * @param endIndex
	 */
	private static void insertObjectForOutline(Document2 doc, int startIndex, int endIndex) {
		// For each slide touched by rows startIndex..endIndex, creates missing title and text
		// objects for outline sections that hold content, firing an InsertObjectEdit for each and
		// a slide-doc edit after text is added.
		DoorsSheet sysSheet = doc.getSysSheet();
		Presentation model = (Presentation) PGRenderUtils.getPresentationOf(sysSheet);
		long startOffset = ElementUtil.getElement(sysSheet, startIndex, 0).getStartOffset(doc);
		long endOffset = ElementUtil.getElement(sysSheet, endIndex, 0).getEndOffset(doc);
		int start = PgTextUtils.findOutlineIndex(doc, startOffset, false);
		int end = PgTextUtils.findOutlineIndex(doc, endOffset, true);
		// docIndex is the column of the slide's title section; the next one or two columns are its
		// body sections.
		for (int i = start; i <= end; i++) {
			int docIndex = PModelUtil.getElemIndex(model, i);
			Element2 cel = ElementUtil.getElement(sysSheet, model.getOutlineRow(), docIndex);
			// A length above 1 means the section holds more than one character and needs an
			// object.
			if (cel.getLength(doc) > 1) {
				Slide slide = model.getSlide(i);
				if (slide.getTitle() == null) {
					int objectCount = slide.getObjectCount();
					ShapeObject title = slide.insertTitle((ComposeElement) cel);
					doc.fireUndoableEditUpdate(new InsertObjectEdit(slide, title, objectCount));
				}
			}
			docIndex++;
			Element2 next = ElementUtil.getElement(sysSheet, model.getOutlineRow(), docIndex);
			// A body section that is absent, near-empty or starts with a title row needs no
			// object.
			if (next == null || next.getLength(doc) <= 1) {
				continue;
			}
			ComposeElement cel1 = (ComposeElement) next;
			Element2 para = ElementUtil.getElement(sysSheet, cel1.getStartParaRow(doc), 0);
			WPStyleManager styleManager = (WPStyleManager) doc.getAttributeStyleManager();
			if (styleManager.getParaLevel(para) <= 0) {
				continue;
			}
			Slide slide = model.getSlide(i);
			// One-text layout: only text object 1 is needed.
			if (!slide.getSlideLayout().isTwoTextLayout()) {
				if (slide.getText() == null) {
					int objectCount = slide.getObjectCount();
					ShapeObject text = slide.insertText(cel1, 1);
					doc.fireUndoableEditUpdate(new InsertObjectEdit(slide, text, objectCount));
					PModelUtil.adjustSlideDoc(i, model);
					doc.fireUndoableEditUpdate(new SetSlideDocUndoableEdit(model, i, false));
				}

				continue;
			}
			// Two-text layout: text objects 1 and 2 may be one object; second is the following
			// column, counted as a second body part only if it holds content and starts with a
			// body row.
			ShapeObject text1 = slide.getText(1), text2 = slide.getText(2);
			int body = styleManager.getParaBodyIndex(next);
			docIndex++;
			Element2 second = ElementUtil.getElement(sysSheet, model.getOutlineRow(), docIndex);
			boolean hasSecondLevel = second != null && second.getLength(doc) > 1
					&& styleManager.getParaLevel(ElementUtil.getElement(sysSheet, ((ComposeElement) second).getStartParaRow(doc), 0)) > 0;
			if (hasSecondLevel) {
				if (text1 == text2) {// 只有一个大纲输入框
					// With two body parts and one shared object, the slot not matching this
					// section's body index is treated as missing so it gets its own object.
					if (body == 1) {
						text2 = null;
					} else {
						text1 = null;
					}
				}
				if (text1 == null) {
					int objectCount = slide.getObjectCount();
					ShapeObject no = slide.insertText(cel1, 1);
					doc.fireUndoableEditUpdate(new InsertObjectEdit(slide, no, objectCount));
				}
				if (text2 == null) {
					int objectCount = slide.getObjectCount();
					ShapeObject no = slide.insertText((ComposeElement) second, 2);
					doc.fireUndoableEditUpdate(new InsertObjectEdit(slide, no, objectCount));
				}
				if (text1 == null || text2 == null) {
					PModelUtil.adjustSlideDoc(i, model);
					doc.fireUndoableEditUpdate(new SetSlideDocUndoableEdit(model, i, false));
				}
			} else {
				// With one body part, body index 2 fills text 2; any other value fills text 1.
				if (body == 2) {
					if (text2 == null) {
						int objectCount = slide.getObjectCount();
						ShapeObject no = slide.insertText(cel1, 2);
						doc.fireUndoableEditUpdate(new InsertObjectEdit(slide, no, objectCount));
						PModelUtil.adjustSlideDoc(i, model);
						doc.fireUndoableEditUpdate(new SetSlideDocUndoableEdit(model, i, false));
					}

				} else if (text1 == null) {
					int objectCount = slide.getObjectCount();
					ShapeObject no = slide.insertText(cel1, 1);
					doc.fireUndoableEditUpdate(new InsertObjectEdit(slide, no, objectCount));
					PModelUtil.adjustSlideDoc(i, model);
					doc.fireUndoableEditUpdate(new SetSlideDocUndoableEdit(model, i, false));
				}

			}
		}
	}

	protected static void mcopy(Document2 doc, long start, long end, ClipItem sb) {
		// Copies [start, end) into sb: the clip's WPClipItemInfo assistant is reused or created,
		// the copied text becomes its child, copySections adds the covered sections, and the
		// child's normal roots become sb's roots, which mpaste reads back.
		DoorsWorkbook wb = sb.getDataBinder();
		int[][][] docs = new int[1][][];
		ArrayList<Object> segs = new ArrayList<Object>(1);
		int i = 0;
		WPClipItemInfo data = null;
		if (sb.getAssistant() == null) {
			data = new WPClipItemInfo();
			sb.setAssistant(data);
		} else
			data = (WPClipItemInfo) sb.getAssistant();
		long len = end - start;
		// An empty or reversed range returns after the assistant is attached, so sb has no child
		// and mpaste pastes nothing.
		if (len <= 0)
			return;
		WPClipItemInfo info = (WPClipItemInfo) doc.copy(start, len, wb);
		data.appendChild(info);
		copySections(doc, start, len, info);
		PasteLinkHelper.clearAssistantLists(info);
		data = info;
		docs[i] = data.getNormalRoots();
		segs.add(ElementFactory.getSegment(doc, start, len));
		i++;
		sb.setRoots(docs);
	}

	/**
	 * 移动Outline文本
	 */
	public static boolean moveOutline(final Document2 doc, long soffset, long length, int line, boolean sync, long[] outNewStartPos) {
		// Moves the outline rows covering soffset..length by line rows (negative is up); length
		// acts as an end offset, since offset = length - soffset is the span. Returns false with
		// no change at the document edges, when a body row would move onto the row after the
		// first, or when checkLinkRange reports a conflict; outNewStartPos receives the block's
		// new bounds on one-row moves.
		WPStyleManager styleManager = (WPStyleManager) doc.getAttributeStyleManager();
		long offset = length - soffset;
		int preAllParaCount = ElementFactory.getLastIndex(doc, soffset) - 1;
		int start = ElementFactory.getParagraphRow(doc, soffset);
		int end = ElementFactory.getParagraphRow(doc, soffset + offset - (offset > 0 ? 1 : 0));
		int r1 = doc.getIterator(soffset).getDocParaStartRow(soffset);
		if (line < 0 && start == r1)
			return false;
		if (line > 0 && end == preAllParaCount)
			return false;
		if (line < 0 && (start == r1 + 1) && (styleManager.getParaLevel(doc.getParagraph0(soffset)) > 0)) {
			return false;// 不能越过文档内容的标题进行移动至标题行上
		}
		/** 原段落段落起始位置 * */
		long startPos = 0;
		/** 原段落段落结束位置 * */
		long endPos = 0;
		int pcount;
		/** 目标段落起始位置 * */
		long insertPos = 0;
		// One row up: collapsed sub-paragraphs above are passed so the block lands above their
		// whole group, with line decreasing for each; collapsed sub-paragraphs after the block
		// join it.
		if (line == -1) {
			startPos = doc.getElement(soffset, start, 0).getStartOffset(doc);
			int u = start - 1;
			Element2 para = doc.getElement(soffset, u, 0);
			while (PgTextUtils.isCollapsedSubParagraph(para, styleManager)) {
				u--;
				para = doc.getElement(soffset, u, 0);
				line--;
			}
			insertPos = para.getStartOffset(doc);
			int index = end + 1;
			para = doc.getElement(soffset, index, 0);
			while (PgTextUtils.isCollapsedSubParagraph(para, styleManager) && index <= preAllParaCount) {
				index += 1;
				para = doc.getElement(soffset, index, 0);
				end++;
			}
			// With no paragraph after the block, it ends at the end of the last row.
			if (para == null) {
				endPos = doc.getElement(soffset, index - 1, 0).getEndOffset(doc);
			} else {
				endPos = para.getStartOffset(doc);
			}
			outNewStartPos[0] = insertPos;
			outNewStartPos[1] = insertPos + endPos - startPos;
		} else {
			startPos = doc.getElement(soffset, start, 0).getStartOffset(doc);
			// One row down: the block absorbs trailing collapsed sub-paragraphs, then the target
			// is found past the next visible row and its collapsed children; each skipped row
			// raises line.
			if (line == 1) {
				int index = end + 1;
				Element2 para = doc.getElement(soffset, index, 0);
				int size = end - start;
				while (PgTextUtils.isCollapsedSubParagraph(para, styleManager) && index < preAllParaCount) {
					index++;
					para = doc.getElement(soffset, index, 0);
					end++;
					line++;
				}

				endPos = para.getStartOffset(doc);
				int i = end + 2;
				para = doc.getElement(soffset, i, 0);
				if (!PgTextUtils.isCollapsedSubParagraph(para, styleManager)) {
					if (para == null) {
						insertPos = doc.getElement(soffset, end + 1, 0).getEndOffset(doc);
					} else {
						insertPos = para.getStartOffset(doc);
					}
				} else {
					while (PgTextUtils.isCollapsedSubParagraph(para, styleManager) && i < preAllParaCount) {
						i++;
						para = doc.getElement(soffset, i, 0);
						line++;
					}
					if (PgTextUtils.isCollapsedSubParagraph(para, styleManager)) {
						insertPos = para.getEndOffset(doc);
					} else {
						insertPos = para.getStartOffset(doc);
					}
				}

				long length1 = endPos - startPos;
				// The insert point is shifted back by the block length because the block is
				// removed before pasting. Example: block [40, 60) and target 100 give insertPos
				// 80.
				insertPos = insertPos - length1;

				// When sync is false line also grows by size, the block's original row span minus
				// one.
				if (!sync) {
					line += size;
				}
				outNewStartPos[0] = insertPos;
				outNewStartPos[1] = insertPos + length1;
			} else {
				// Longer moves: up lands at the target row's start; down lands at the target row's
				// end less the block length.
				endPos = doc.getElement(soffset, end, 0).getEndOffset(doc);
				Element2 para = doc.getElement(soffset, start + line, 0);
				if (line < -1) {
					insertPos = para.getStartOffset(doc);
				} else {
					insertPos = para.getEndOffset(doc) - (endPos - startPos);
				}
			}
		}

		// endInsert is the target offset before removal, used for the link check and for animation
		// removal.
		long endInsert = line > 0 ? insertPos + endPos - startPos : insertPos;
		if (emo.wp.pastelink.PasteLinkHelper.checkLinkRange(doc, startPos, endPos, endInsert)) {
			return false;
		}

		int ns = (line > 0 ? -1 : 0);
		// pcount is the target row, one less when moving down; outlineIndex is the slide at its
		// end, plus one when moving up onto a body row.
		pcount = start + line + ns;
		int outlineIndex = PgTextUtils.findOutlineIndex(doc, doc.getElement(soffset, pcount, 0).getEndOffset(doc), line < 0);// 目标顶层段落索引
		Element2 next = ElementUtil.getElement(doc.getSysSheet(), pcount, 0);
		if (line < 0 && next != null && styleManager.getParaLevel(next) > 0) {
			outlineIndex++;
		}
		int ost = PgTextUtils.getOutlineIndex(doc, soffset);
		int ned = PgTextUtils.findOutlineIndex(doc, soffset + offset, true);
		ArrayList<Integer> slideList = new ArrayList<Integer>();
		// slideList holds the slide indices of title rows inside the block.
		for (int i = start; i <= end; i++) {
			Element2 cel = doc.getElement(soffset, i, 0);
			int lev = styleManager.getParaLevel(cel);
			if (lev == 0) {
				slideList.add(PgTextUtils.getOutlineIndex(doc, cel.getStartOffset(doc)));
			}
		}
		// changeOutline stays true only when the block has titles and the rows it crosses include
		// a title, so slide order changes; otherwise only slide text bounds shift.
		boolean changeOutline = (slideList.size() > 0);
		if (changeOutline) {
			changeOutline = false;
			int st = 0, ed = 0;
			if (line > 0) {
				st = end + 1;
				ed = start + line + 1;
			} else {
				st = start + line;
				ed = start;
			}
			for (int i = st; i < ed; i++) {
				Element2 cel = ElementUtil.getElement(doc.getSysSheet(), i, 0);
				int lev = styleManager.getParaLevel(cel);
				if (lev == 0) {
					changeOutline = true;
					break;
				}
			}
		}

		Presentation model = (Presentation) PGRenderUtils.getPresentationFromSheet(doc);
		if (changeOutline) {
			int[] t = new int[slideList.size()];
			Iterator<Integer> it = slideList.iterator();
			int u = 0;
			while (it.hasNext()) {
				t[u++] = it.next();
			}
			// Edits fired here carry true and their twins fired after the move carry false,
			// bracketing the change with the same slide indices.
			if (doc.getUndoFlag()) {
				doc.fireUndoableEditUpdate(new SetSlideDocUndoableEdit(model, t, true));
				doc.fireUndoableEditUpdate(new SetSlideDocUndoableEdit(model,
						new int[] { t[0] - 1, t[t.length - 1] + 1, outlineIndex - 1, outlineIndex, outlineIndex + 1 }, true));
				doc.fireUndoableEditUpdate(new CoordinateSectionEdit(model, true));
				// Moving down, the target is outlineIndex - t.length + 1 because the moved slides
				// leave positions above it.
				MoveSlideEdit edit = new MoveSlideEdit(model, t, line > 0 ? (outlineIndex - t.length + 1) : outlineIndex);
				edit.setUndoDoc(false);
				doc.fireUndoableEditUpdate(edit);
			}
		} else {
			if (doc.getUndoFlag()) {
				doc.fireUndoableEditUpdate(new SetSlideDocUndoableEdit(model,//
						new int[] { ost - 1, ost, ost + 1, ned, ned - 1, ned + 1, outlineIndex - 1, outlineIndex, outlineIndex + 1 }, true));
				doc.fireUndoableEditUpdate(new CoordinateSectionEdit(model, true));
			}
		}

		ComposeElement se = (ComposeElement) doc.getSection(startPos);
		int sst = ElementFactory.getParagraphRow(doc, startPos);
		int sed = ElementFactory.getParagraphRow(doc, endPos);
		int cend = se.getEndParaRow(doc);
		// A section starting above the block, ending inside it and spanning more than one row gets
		// a change edit for its new end. Example: start 8, cend 10, sed 12 give ed = 10 - 9 + 8 =
		// 9.
		if (se.getStartParaRow(doc) < sst && cend <= sed && (cend - se.getStartParaRow(doc) > 1)) {
			if (changeOutline || cend == sed || doc.getSection((line > 0) ? (insertPos + endPos - startPos) : insertPos) != se) {
				if (sed < ElementFactory.getLastIndex(doc, startPos)) {
					int ed = cend - (sed > cend ? cend - 1 : sed) + sst;
					SectionChangeEdit edit = new SectionChangeEdit(doc.getSysSheet(), model.getOutlineRow(), PModelUtil.getElemCol(model, se),
							se.getStartParaRow(doc), cend, se.getStartParaRow(doc), ed, false);
					doc.fireUndoableEditUpdate(edit);
				}
			}
		}

		// View events stop, the paste-link flag is set and sync is unlinked while the text is cut
		// and pasted; setInitialized(false) and linkOutlineSync below reverse these.
		model.getPresentationView().getOutlinePane().stopViewEvent();
		PasteLinkFlags.setInitialized(true);
		ClipItem sb = ClipboardHelper.newItem();
		PModelUtil2.mcopy(doc, startPos, endPos, sb);
		PgTextUtils.unlinkOutlineSync(model);
		long[] section = PgTextUtils.getSectionBoundsAt(doc, startPos);
		long offset1 = PgTextUtils.getSectionBoundsAt(doc, endPos - 1 < startPos ? startPos : endPos - 1)[1];
		// Source animations are removed only when the block is not exactly whole section ranges;
		// those at endInsert are always removed.
		if (startPos != section[0] || endPos != offset1) {
			PModelUtil2.delAnimationInfo(doc, startPos, endPos - startPos);
		}
		PModelUtil2.delAnimationInfo(doc, endInsert, 1);
		((WPDocument) doc).mremove(startPos, endPos - startPos);
		// insertPos already accounts for the removed block.
		PModelUtil2.mpaste(doc, insertPos, sb);

		// se is the section holding the end of the pasted block.
		se = (ComposeElement) doc.getSection(insertPos + endPos - startPos);
		int pasteStart = se.getStartParaRow(doc);
		int pasteEnd = se.getEndParaRow(doc);

		cend = -1;
		if (pasteEnd - pasteStart > 1) // 后面的插入节需要判断是否要分割节
		{
			for (sst = pasteStart; sst < pasteEnd; sst++) {
				Element2 p = ElementUtil.getElement(model.getMainSheet(), sst, 0);
				if (styleManager.getParaLevel(p) == 0) {
					cend = sst;
					break;
				}
			}
		}
		if (cend != -1) {
			// A title as se's last row: if the previous section ends in a body row it is extended
			// to the title and se shrinks to the title row; otherwise a new section [start, title)
			// with the previous section's attributes is inserted before se.
			if (cend == pasteEnd - 1) {
				ComposeElement prev = (ComposeElement) doc.getSection(se.getStartOffset(doc) - 1);
				Element2 p = ElementUtil.getElement(model.getMainSheet(), prev.getEndParaRow(doc) - 1, 0);
				if (styleManager.getParaLevel(p) > 0) {
					int oldEnd = prev.getEndParaRow(doc);
					prev.setEndParaRow(cend);
					se.setStartParaRow(cend);
					if (doc.getUndoFlag()) {
						SectionChangeEdit edit = new SectionChangeEdit(doc.getSysSheet(), model.getOutlineRow(), PModelUtil.getElemCol(model, prev),
								prev.getStartParaRow(doc), oldEnd, prev.getStartParaRow(doc), prev.getEndParaRow(doc), false);
						doc.fireUndoableEditUpdate(edit);
					}
				} else {
					sst = se.getStartParaRow(doc);
					ComposeElement newSec = (ComposeElement) ElementFactory.createRangeElement(doc, prev.getAttributes(), sst, cend);
					int col = PModelUtil.getElemCol(model, se);
					ElementUtil.replaceElements(doc, doc.getSysSheet(), model.getOutlineRow(), col, 0, new Element2[] { newSec });
					se.setStartParaRow(cend);
					if (doc.getUndoFlag()) {
						InsertSectionEdit edit = new InsertSectionEdit(model, newSec, sst, col, true, true);
						doc.fireUndoableEditUpdate(edit);
					}
				}
			} else if (cend == pasteStart) {
				sst = se.getEndParaRow(doc);
				ComposeElement newSec = (ComposeElement) ElementFactory.createRangeElement(doc, se.getAttributes(), cend + 1, sst);
				int col = PModelUtil.getElemCol(model, se) + 1;
				ElementUtil.replaceElements(doc, doc.getSysSheet(), model.getOutlineRow(), col, 0, new Element2[] { newSec });
				se.setEndParaRow(cend + 1);
				if (doc.getUndoFlag()) {
					InsertSectionEdit edit = new InsertSectionEdit(model, newSec, sst, col, true, false);
					doc.fireUndoableEditUpdate(edit);
				}
			}
		}

		if (changeOutline) {
			int[] t = new int[slideList.size()];
			Iterator<Integer> it = slideList.iterator();
			int u = 0;
			while (it.hasNext()) {
				t[u++] = it.next();
			}
			// Slides move in the model to match the text, sections are rebuilt, and slide docs
			// around the old and new positions are refreshed.
			if (line > 0) {
				int index = (outlineIndex - t.length);
				model.moveSlide(t, index + 1);
				coordinateSections(model);
				PModelUtil.adjustSlideDoc(index - 1, model);
			} else {
				model.moveSlide(t, outlineIndex);
				coordinateSections(model);
			}
			PModelUtil.adjustSlideDoc(outlineIndex - 1, model);
			for (int i = 0; i <= t.length; i++)
				PModelUtil.adjustSlideDoc(outlineIndex + i - (line > 0 ? t.length : 0), model);
			model.fireModelChanged(new ModelEvent(model, 106));
			PUtilities.changeSlideNo(model, outlineIndex);
		} else {
			// Without reordering, sections are rebuilt and slide docs refreshed around the source
			// and target slides, plus each slide from ost + 2 to ned - 2.
			coordinateSections(model);
			int[] t = new int[] { ost - 1, ost, ost + 1, ned, ned - 1, ned + 1, outlineIndex - 1, outlineIndex, outlineIndex + 1 };
			adjustSlideDocArray(t, model);

			if (ned - ost > 1) {
				for (int i = ost + 2; i < ned - 1; i++) {
					PModelUtil.adjustSlideDoc(i, model);
				}
			}
		}
		doc.fireUndoableEditUpdate(new CoordinateSectionEdit(model, false));
		if (changeOutline) {
			int[] t = new int[slideList.size()];
			Iterator<Integer> it = slideList.iterator();
			int u = 0;
			while (it.hasNext()) {
				t[u++] = it.next();
			}
			if (doc.getUndoFlag()) {
				if (line > 0)
					doc.fireUndoableEditUpdate(new SetSlideDocUndoableEdit(model, outlineIndex - t.length - 1, false));
				doc.fireUndoableEditUpdate(new SetSlideDocUndoableEdit(model, outlineIndex - 1, false));
				for (int i = 0; i <= t.length; i++)
					doc.fireUndoableEditUpdate(new SetSlideDocUndoableEdit(model, outlineIndex + i - (line > 0 ? t.length : 0), false));
				doc.fireUndoableEditUpdate(new SetSlideDocUndoableEdit(model, t, false));
			}
		} else {
			doc.fireUndoableEditUpdate(new SetSlideDocUndoableEdit(model,//
					new int[] { ost - 1, ost, ost + 1, ned, ned - 1, ned + 1, outlineIndex - 1, outlineIndex, outlineIndex + 1 }, false));
			if (ned - ost > 1) {
				for (int i = ost + 2; i < ned - 1; i++) {
					doc.fireUndoableEditUpdate(new SetSlideDocUndoableEdit(model, i, false));
				}
			}
		}
		clearCollapse(doc);
		// Moves down by more than one row drop the block's row span, with any absorbed rows, from
		// line before it picks the row used to find the last affected slide.
		if (line > 1)
			line -= (end - start);
		Element2 se1 = ElementUtil.getElement(doc.getSysSheet(), line < 0 ? end : end + line, 0);
		int uuend = PgTextUtils.getOutlineIndex(doc, se1.getStartOffset(doc));
		long[] section1 = new long[2];
		getSlideOffsetNoSec(doc, uuend, section1);
		int lastRow = ElementFactory.getParagraphRow(doc, section1[1] - 1);
		PgTextUtils.linkOutlineSync(model);
		// Styles are matched to layouts from the block's first row through the last row of that
		// slide, and missing objects are created for the moved rows.
		changeLayoutStyle(doc, line > 0 ? start : start + line, lastRow);
		insertObjectForOutline(doc, line > 0 ? start : start + line, line < 0 ? end : end + line);

		se1 = ElementUtil.getElement(doc.getSysSheet(), line > 0 ? start : start + line, 0);
		if (se1 != null) {
			se1.getStartOffset(doc);
		}

		// The auxiliary sheet's text objects are saved at once and the paste-link flag set before
		// the cut is cleared.
		PUtilities.instantSaveTextObject(doc.getAuxSheet());
		PasteLinkFlags.setInitialized(false);
		return true;
	}

	/**
	 * 移动文本
	 * 
	 * @param doc
	 * @param sstart01
	 * @param end0
	 */
	public static boolean moveText(Document2 doc, long sstart01, long end0, int length) {
		// Moves the whole paragraphs covering [sstart01, end0) by length rows in a plain text
		// document through copy, remove and paste; returns false at the document edges or when
		// checkLinkRange reports a conflict.
		long len = end0 - sstart01;
		long preAllParaCount = ElementFactory.getLastIndex(doc, sstart01) - 1;
		int start0 = ElementFactory.getParagraphRow(doc, sstart01);
		int end0r = ElementFactory.getParagraphRow(doc, sstart01 + len - (len > 0 ? 1 : 0));

		if (length < 0 && start0 == doc.getIterator(sstart01).getDocParaStartRow(sstart01))
			return false;
		if (length > 0 && end0r == preAllParaCount)
			return false;
		/** 原段落段落起始位置 * */
		long startPos = doc.getElement(sstart01, start0, 0).getStartOffset(doc);
		/** 原段落段落结束位置 * */
		long endPos = doc.getElement(sstart01, end0r, 0).getEndOffset(doc);
		// pe is the target row; moving down subtracts the block length from its end because
		// removal comes first. Example: block [40, 60) and a target ending at 100 give insertPos
		// 80 and endInsert 100.
		Element2 pe = doc.getElement(sstart01, start0 + length, 0);
		/** 目标段落起始位置 * */
		long insertPos = 0;
		long endInsert = 0;
		if (length < 0) {
			insertPos = pe.getStartOffset(doc);
			endInsert = insertPos;
		} else // 下移
		{
			insertPos = pe.getEndOffset(doc) - (endPos - startPos);
			endInsert = insertPos + endPos - startPos;
		}
		if (emo.wp.pastelink.PasteLinkHelper.checkLinkRange(doc, startPos, endPos, endInsert)) {
			return false;
		}
		ClipItem sb = ClipboardHelper.newItem();
		long lena = endPos - startPos;
		// srcLimit is where the area will end once the block is removed.
		long srcLimit = doc.getAreaEndOffset(startPos) - lena;
		PasteLinkFlags.setInitialized(true);
		doc.copy(startPos, lena, sb);
		PasteLinkHelper.clearNestedAssistant(sb);

		long xbeg = srcLimit + lena;
		// When the block reaches the area's end, removal starts one character earlier, so the
		// area's final character stays and the one before the block goes.
		long sr = (endPos == xbeg) ? (startPos - 1) : startPos;
		((WPDocument) doc).mremove(sr, lena);
		// Pasting at or past the new area end: a carriage return is inserted first, the paste
		// lands after it, and then one character at xbeg - 1, the old area end, is removed.
		if (insertPos >= srcLimit) // 越界粘
		{
			((WPDocument) doc).minsertString(insertPos - 1, String.valueOf('\r'), null);
			doc.paste(insertPos, sb);
			((WPDocument) doc).mremove(xbeg - 1, 1);
		} else
			doc.paste(insertPos, sb);
		PasteLinkFlags.setInitialized(false);
		return true;
	}

	/**
	 * 将剪贴项中的内容粘贴到指定位置
	 * 
	 * @param doc
	 *            文档
	 * @param offset
	 *            粘贴位置
	 * @param sb
	 *            数据
	 */
	public static void mpaste(Document2 doc, long offset, ClipItem sb) {
		// Pastes the first child of the clip's WPClipItemInfo assistant at offset: text elements
		// are inserted, bidi order is fixed, and only with the undo flag set are FUtilities.paste
		// and the section roots applied; tables are sorted and one insert event covers the range.
		WPClipItemInfo data = (WPClipItemInfo) sb.getAssistant();
		if (data.getChildCount() == 0)
			return;
		MovePasteEdit mp = null;
		// The MovePasteEdit starts with length 0 and gets the pasted length at the end.
		if (doc.getUndoFlag()) {
			mp = new MovePasteEdit(doc, offset, 0, sb);
			doc.fireUndoableEditUpdate(mp);
		}
		// bend is taken before inserting and tells pasteSections whether the paste point is its
		// area's end.
		boolean bend = offset == doc.getAreaEndOffset(offset);
		data = (WPClipItemInfo) data.getChildInfo(0);
		// A null child returns after the edit was already fired.
		if (data == null)
			return;
		long len = data.getCopyLength();
		int[][] roots = data.getTextRoots();
		Element2[] elems = data.getRootElements(doc, roots);
		WPDocument sdoc = (WPDocument) doc;
		ChangeEvent event = sdoc.createSpecialEvent(doc, offset, len, 1, 0);
		TextModelUtil.INSTANCE.applyInsert(offset, len, elems, -2, event);
		doc.getBidiStrategy().reverseBidi(doc, offset, len, true);
		long clen = len;
		if (doc.getUndoFlag()) {
			FUtilities.paste(doc, offset, clen, data);
			int[][] sections = data.getSectionRoots();
			Element2[] sec = data.getRootElements(doc, sections);
			pasteSections(sec, doc, offset, bend);
		}
		TableUtils.sortTables(doc);
		sdoc.fireInsertUpdate(event);
		len = 0;
		len += clen;
		if (mp != null)
			mp.setLength(len);
		doc.getAttributeStyleManager().resetAttrMemory();
	}

	// 将粘贴的节插入到节表中
	private static void pasteSections(Element2[] sec, Document2 doc, long offset, boolean end) {
		// Inserts pasted section cells into the section row at offset and rewrites their paragraph
		// rows so they follow each other from the paste row; section is the host section holding
		// offset.
		if (sec == null || sec.length == 0)
			return;

		ComposeElement section = (ComposeElement) doc.getSection(offset);
		int docStart = doc.getSectionIndex(offset);
		int pst = section.getStartParaRow(doc);
		int sheet = doc.getIterator(offset).getRangeRow(0);
		DoorsSheet sh = doc.getIterator(offset).getRangeSheet(offset);
		int ost = ElementFactory.getParagraphRow(doc, offset);
		// At an area end cells go after the host; elsewhere they take its column and push it
		// right.
		int col = (end ? docStart + 1 : docStart);
		int nextFirst = 0;
		int first = 1;
		int i = 0;
		while (i < sec.length) {
			if (sec[i] == null) {
				i++;
			} else {
				int start = section.getStartParaRow(doc);
				ComposeElement cel = (ComposeElement) sec[i];
				int delt = cel.getEndParaRow(doc) - cel.getStartParaRow(doc);
				boolean created;
				if (end) {
					// At an area end the first cell takes [ost, ost + delt), the host is cut to
					// end at ost, and the cell is rebuilt as a new range element with copied
					// attributes and extra attributes; later cells continue from pst.
					if (first != 0) {
						start = section.getEndParaRow(doc);
						section.setEndParaRow(ost);
						cel.setStartParaRow(ost);
						pst = ost + delt;
						cel.setEndParaRow(pst);
						ESimpleAttributeSet simpleAttributeSet = new ESimpleAttributeSet(cel.getAttributes(), doc);
						short[] otherAttrs = cel.getOtherAttr();
						cel = (ComposeElement) ElementFactory.createRangeElement(doc, simpleAttributeSet, cel.getStartParaRow(doc), cel.getEndParaRow(doc));
						cel.setOtherAttr(otherAttrs);
						created = false;
					} else {
						cel.setStartParaRow(pst);
						pst += delt;
						cel.setEndParaRow(pst);
						nextFirst = first;
						created = true;
					}
				} else {
					// Inside an area each cell starts at pst, and the host's start then moves to
					// the cell's end so the host follows them.
					cel.setStartParaRow(pst);
					if (first != 0) {
						// If the paste row is inside the host and is a title, the host is split
						// first. Example: host rows 10..20, paste at row 14, delt 3: new section
						// [10, 14), pasted cell [14, 17), host then starts at 17.
						if (ost != pst) {
							Element2 pe = ElementUtil.getElement(sh, ost, 0);
							if (doc.getAttributeStyleManager().getParaLevel(pe) == 0) {
								ComposeElement sec1 = (ComposeElement) ElementFactory.createRangeElement(doc, section.getAttributes(), pst, ost);
								ElementUtil.replaceElements(doc, sh, sheet, col, 0, new Element2[] { sec1 });
								if (doc.getUndoFlag()) {
									doc.fireUndoableEditUpdate(new InsertSectionEdit((Presentation) PGRenderUtils.getPresentationOf(sh), sec1, start, col, true, true));
								}
								cel.setStartParaRow(ost);
								col++;
							}
						}
						pst = ost + delt;
						cel.setEndParaRow(pst);
						ESimpleAttributeSet simpleAttributeSet = new ESimpleAttributeSet(cel.getAttributes(), doc);
						short[] otherAttrs = cel.getOtherAttr();
						cel = (ComposeElement) ElementFactory.createRangeElement(doc, simpleAttributeSet, cel.getStartParaRow(doc), cel.getEndParaRow(doc));
						cel.setOtherAttr(otherAttrs);
						first = 0;
					} else {
						pst += delt;
						cel.setEndParaRow(pst);
					}
					section.setStartParaRow(pst);
					nextFirst = first;
					created = true;
				}
				ElementUtil.replaceElements(doc, sh, sheet, col, 0, new Element2[] { cel });
				// The last cell at an area end is stretched to the first row, from the paste row
				// on, that holds no element.
				if (end && i == sec.length - 1) {
					int lastRow = ElementFactory.getParagraphRow(doc, offset);
					while (lastRow < Integer.MAX_VALUE && ElementUtil.getObject(sh, lastRow, 0) != null) {
						lastRow++;
					}
					if (cel.getEndParaRow(doc) != lastRow)
						cel.setEndParaRow(lastRow);
				}
				if (doc.getUndoFlag()) {
					doc.fireUndoableEditUpdate(new InsertSectionEdit((Presentation) PGRenderUtils.getPresentationFromSheet(doc), cel, start, col, true, created));
				}
				col++;
				// first drops to 0 after the first non-null cell, so only that cell gets the
				// special handling.
				first = nextFirst;
			}
			i++;
			nextFirst = 0;
		}
	}

	/**
	 * @param outlineIndex
	 *            outlineIndex = false为降级，否则为升级
	 */
	public static void promoteDemoteOutline(Document2 doc, long sstart, long end, //
	int offset, boolean outlineIndex) {
		int row;
		Presentation model = (Presentation) PGRenderUtils.getPresentationFromSheet(doc);
		// Returns at once when outlineIndex is true, so everything below runs as a demotion: rows
		// in start..endr move deeper by offset, titles turned into body rows remove their slides
		// with their objects, notes and links, and sections, styles and objects are rebuilt.
		if (outlineIndex)
			return;
		WPStyleManager styleManager = (WPStyleManager) doc.getAttributeStyleManager();
		int start = ElementFactory.getParagraphRow(doc, sstart);
		int endr;
		// An empty selection covers only the row at sstart; otherwise the last row is the one
		// holding end - 1.
		if (end == sstart) {
			endr = start;
		} else
			endr = ElementFactory.getParagraphRow(doc, end > 0 ? end - 1 : 0);

		boolean moveSection = false, check = false;
		for (row = start; row <= endr; row++) {
			Element2 p = doc.getElement(sstart, row, 0);
			int lev = styleManager.getParaLevel(p.getAttributes());
			// Nothing changes if any row is already at level 8 or deeper.
			if ((lev >= 8 && !outlineIndex) || (lev == 0 && outlineIndex)) {
				return;
			} else if (outlineIndex) {
				if (lev - offset <= 0 && WPStatusManager.hasSpanParaLink(doc, p)) {
					return;
				}
			}

			// Only the first title whose slide holds objects is flagged; the user is asked once
			// and answer 2 cancels.
			if (!check) {
				if (lev == 0) {
					if (!outlineIndex) {
						Slide slide = model.getSlide(PgTextUtils.getOutlineIndex(doc, p.getStartOffset(doc)));
						if (slide != null) {
							if (slide.containObject()) {
								moveSection = true;
								check = true;
							}
						}

					}
				}
			}
		}

		if (moveSection) {
			int d = AwManager.showErrorKey("q20373");
			if (d == 2) {
				return;
			}

		}

		PModelUtil2.delAnimationInfo(doc, sstart, end - sstart);// 移除相应的对象的动画信息
		PgTextUtils.unlinkOutlineSync(model);
		int lev;

		// Title rows in the range name the slides that will be removed.
		ArrayList<Integer> slideList = new ArrayList<Integer>();
		for (row = start; row <= endr; row++) {
			Element2 p = doc.getElement(sstart, row, 0);
			lev = styleManager.getParaLevel(p.getAttributes());
			if ((!outlineIndex && lev == 0) || (outlineIndex && lev - offset == 0)) {
				slideList.add(PgTextUtils.getOutlineIndex(doc, p.getStartOffset(doc)));
			}
		}
		int size = slideList.size();
		if (size > 0) {
			int cindex = slideList.get(0);
			if (doc.getUndoFlag()) {
				if (cindex > 0) {
					doc.fireUndoableEditUpdate(new SetSlideDocUndoableEdit(model, cindex - 1, true));
				}
				doc.fireUndoableEditUpdate(new SetSlideDocUndoableEdit(model, slideList.get(0), true));
			}
		}

		if (outlineIndex)
			doc.fireUndoableEditUpdate(new CoordinateSectionEdit(model, true));

		long minStart = 0, maxend = 0;
		int dr = 0;
		for (row = start; row <= endr; row++) {
			Element2 p = doc.getElement(sstart, row, 0);
			AttributeSet2 attrs = p.getAttributes();
			lev = styleManager.getParaLevel(p.getAttributes());
			int style = styleManager.getBasedStyle(attrs);

			// When the first row is a title and the paragraph before it is collapsed, the previous
			// slide is expanded and redrawn first.
			if (row == start && !outlineIndex && lev == 0) {
				int index = PgTextUtils.getOutlineIndex(doc, p.getStartOffset(doc));
				if (index > 0 && styleManager.isParaCollapse(doc.getParagraph(p.getStartOffset(doc) - 1))) {
					index--;
					PModelUtil.setSlideExpand(model, index, 1);
					long[] range = new long[2];
					PgTextUtils.getSectionBounds(doc, index, range);
					WPDocument doc1 = (WPDocument) doc;
					ChangeEvent evt = doc1.createSpecialEvent(doc, range[0], range[1] - range[0], 32, 0);
					doc1.fireChangedUpdate(evt);
				}
			}
			long offset0 = p.getStartOffset(doc);
			int sl = lev;
			// New level: a title becomes min(offset, 8); a body row becomes min(level + offset,
			// 9). Example: offset 2 turns a title into level 2 and level 8 into 9.
			if (lev == 0) {
				lev = (offset > 8 ? 8 : offset);
			} else {
				lev = 9;
				if (outlineIndex) {
					lev = sl - offset; // 升级
					if (lev <= -1)
						lev = 1;
				} else { // 降级
					dr = sl + offset;
					lev = (dr < 9 ? dr : 9);
				}
			}

			ESimpleAttributeSet sas = new ESimpleAttributeSet();
			// The based style moves by the level change: style 5 at level 1 demoted to level 3
			// becomes 7.
			style += (lev - sl);
			styleManager.setBasedStyle(sas, style);
			// With attribute -327 set directly, the left indent gains half of that attribute in
			// style minus half of it in the neighbouring style (style - 1 here), each divided by
			// 100. Example: values 2000 and 1000 add 10 - 5 = 5.
			if (AttributeUtil.hasAttribute(attrs, -327, doc)) {
				float lin = styleManager.getParaLeftIndent(attrs);
				short[] vls = styleManager.getStyle(style);
				int ori = styleManager.getAttribute(vls, -327);
				lin += (ori >> 1) / 100f;
				vls = styleManager.getStyle(style + (outlineIndex ? 1 : -1));
				ori = styleManager.getAttribute(vls, -327);
				lin -= (ori >> 1) / 100f;
				styleManager.setParaLeftIndent(sas, lin);
			}

			// Demoted rows are always left expanded.
			if (styleManager.isParaCollapse(attrs)) {
				styleManager.setParaCollapse(sas, false);
			}

			doc.setParagraphAttributes(offset0, 1, sas);
			if (minStart == 0)
				minStart = offset0;
			maxend = p.getEndOffset(doc);
		}
		size = slideList.size();
		if (outlineIndex) {
			if (size > 0) {
				tempSlides = model.getSlides();
				Slide[] newslides = new Slide[model.getSlideCount() + size];
				int u = slideList.get(0) + 1;
				System.arraycopy(tempSlides, 0, newslides, 0, u);
				System.arraycopy(tempSlides, u, newslides, u + size, tempSlides.length - u);
				tempSlides = newslides;
			}

			coordinateSections(model);
		} else {
			// Without promotion the sections go through PModelUtil.clearComposeElement instead of
			// coordinateSections.
			PModelUtil.clearComposeElement(doc);
		}
		if (size > 0) {
			if (doc.getUndoFlag()) {
				doc.fireUndoableEditUpdate(new SetStateUndoableEdit(model, model.getCurrentSlideIndex(), true));
			}

		}
		int[] t = new int[size];
		if (doc.getUndoFlag() && !outlineIndex && size > 0) {
			Slide[] slides = new Slide[size];
			for (int i = 0; i < size; i++) {
				t[i] = slideList.get(i);
				slides[i] = model.getSlide(t[i]);
			}
			RemoveSlidesEdit edit = new RemoveSlidesEdit(model, slides, t);
			edit.setNeedSync(false);
			doc.fireUndoableEditUpdate(edit);
		}

		if (size > 0) {
			Vector<Integer> removes = new Vector<Integer>();
			if (outlineIndex) {
				Slide slide = model.getSlide(slideList.get(0));
				ShapeObject title = slide.getTitle();
				if (title != null) {
					removes.add(title.getObjectID());
				}
				ShapeObject text = slide.getText();
				if (text != null) {
					removes.add(text.getObjectID());
				}
				ShapeObject secondText = slide.getSecondText();
				if (secondText != null && secondText != text) {
					removes.add(secondText.getObjectID());

				}
			}

			// For each removed slide, placeholder objects of odd or even placeholder types are
			// collected and nulled in a copy of the object array, the others get a rebuilt link
			// edit, and a note that is not the default is removed from the notes document.
			for (int i = 0; !outlineIndex && i < size; i++) {
				int u = slideList.get(i);
				Slide slide = model.getSlide(u);
				ShapeObject[] objects = slide.getObjects();
				if (objects != null) {
					objects = slide.getObjects().clone();
					for (int j = 0; j < objects.length; j++) {
						ShapeObject no = objects[j];
						int type = no.getPlaceHolderType();
						if (PGRenderUtils.isOddPlaceholderType(type) || PGRenderUtils.isEvenPlaceholderType(type)) {
							removes.add(no.getObjectID());
							objects[j] = null;
						}
					}
				}
				UndoEdit2 udit = PasteLinkUtils.rebuildLinkEdit(model.getAuxSheet(), slide.getID(), objects);
				if (udit != null && !udit.isEmpty()) {
					doc.fireUndoableEditUpdate(udit);
				}

				if (slide.isDefaultNote())
					continue;
				Document2 doc1 = model.getPresentationView().getNotePane().getDocument();
				PasteLinkHandler hand = (PasteLinkHandler) doc1.getHandler(1);
				ComposeElement cel = slide.getNote();
				hand.remove(cel.getStartOffset(doc1), cel.getLength(doc1));
			}

			// All collected object IDs are invalidated in one call.
			if (removes.size() > 0) {
				PasteLinkHandler handler = (PasteLinkHandler) doc.getHandler(1);
				handler.invalidateLinks(removes);
			}
		}

		if (size > 0) {
			int cindex = slideList.get(0);
			if (outlineIndex) {
				PModelUtil.insertSlides(model, cindex + 1, size, false);
			} else
				model.removeSlide(t);
			if (outlineIndex)
				doc.fireUndoableEditUpdate(new CoordinateSectionEdit(model, false));
			// After removal, the slide before the first removed one gets its slide doc adjusted.
			if (cindex > 0 || outlineIndex) {
				if (!outlineIndex) {
					cindex -= 1;
				}
				PModelUtil.adjustSlideDoc(cindex, model);
				if (doc.getUndoFlag()) {
					doc.fireUndoableEditUpdate(new SetSlideDocUndoableEdit(model, cindex, false));
				}
			}
			if (outlineIndex) {
				int last = slideList.get(size - 1) + size;
				for (int i = slideList.get(0); i < slideList.get(0) + size; i++) {
					PModelUtil.adjustSlideDoc(i, model);
					if (doc.getUndoFlag()) {
						doc.fireUndoableEditUpdate(new SetSlideDocUndoableEdit(model, i, false));
					}
				}
				PModelUtil.adjustSlideDoc(last, model);
				PModelUtil.adjustSlideDoc(last + 1, model);

				if (doc.getUndoFlag()) {
					doc.fireUndoableEditUpdate(new SetSlideDocUndoableEdit(model, last, false));
					doc.fireUndoableEditUpdate(new SetSlideDocUndoableEdit(model, last + 1, false));
				}
				long[] range = new long[2];
				PgTextUtils.getSectionBounds(doc, last, range);
				if (maxend < range[1]) {
					maxend = range[1];
				}
			}

			// The removal event carries the removed indices, and the current slide becomes the one
			// now holding sstart.
			ModelEvent evt = new ModelEvent(model, outlineIndex ? 103 : 104);
			if (!outlineIndex) {
				evt.setOldIndexs(t);
				POutlineAccess.removeSlide = true;
				PUtilities.changeSlideNo(model, PgTextUtils.getOutlineIndex(doc, sstart));
			}
			model.fireModelChanged(evt);
		}

		// One change event covers the first to the last changed paragraph.
		if (maxend > 0) {
			WPDocument wpdoc = (WPDocument) doc;
			ChangeEvent evt = wpdoc.createSpecialEvent(doc, minStart, maxend - minStart, 16, 131072);
			evt.putProperty(2, Boolean.TRUE);
			wpdoc.fireChangedUpdate(evt);
		}
		clearCollapse(doc);
		// Styles are matched from start through the last row of the slide holding endr, and
		// missing objects are created over the same rows.
		int lastSlide = PgTextUtils.getOutlineIndex(doc, ElementUtil.getElement(doc.getSysSheet(), endr, 0).getStartOffset(doc));
		long[] range = new long[2];
		PgTextUtils.getSectionBounds(doc, lastSlide, range);
		int lastRow = ElementFactory.getParagraphRow(doc, range[1] - 1);
		PgTextUtils.linkOutlineSync(model);

		changeLayoutStyle(doc, start, lastRow);

		if (!outlineIndex)
			insertObjectForOutline(doc, start, lastRow);

		// The early returns above leave tempSlides as it was.
		tempSlides = null;
		PUtilities.instantSaveTextObject(doc.getAuxSheet());
	}

	/**
	 * @param outlineIndex
	 *            outlineIndex = false下降级，否则为上升
	 */
	public static void promoteDemoteText(Document2 doc, long sstart, long end, //
	int offset, boolean outlineIndex) {
		// Changes the level of each paragraph from the one at sstart through the first ending at
		// or after end, in two passes: a check pass that returns with no change if any paragraph
		// is at level 8 or more on demotion or at level 1 on promotion, then an apply pass.
		WPStyleManager styleManager = (WPStyleManager) doc.getAttributeStyleManager();
		long minStart = 0, maxend = 0;
		ElementCursor path = doc.getParagraphPath(sstart);
		// temppath keeps the last non-null cursor so it can be recycled after the walk.
		ElementCursor temppath = path;
		while (path != null) {
			Element2 p = path.getCurrent();
			path = path.next();
			if (path != null) {
				temppath = path;
			}
			int lev = styleManager.getParaLevel(p.getAttributes());
			if ((lev >= 8 && !outlineIndex) || (lev == 1 && outlineIndex)) { // 最多降级至8，超过8不允许降
				ElementCursor.recycle(temppath);
				return;
			}
			long end0 = p.getEndOffset(doc);
			if (end0 >= end) {
				break;
			}
		}
		ElementCursor.recycle(temppath);

		path = doc.getParagraphPath(sstart);
		ElementCursor ppath = path;
		while (path != null) {
			Element2 p = path.getCurrent();
			path = path.next();
			if (path != null) {
				ppath = path;
			}
			AttributeSet2 attrs = p.getAttributes();
			int lev = styleManager.getParaLevel(p.getAttributes());
			int style = styleManager.getBasedStyle(attrs);
			long offset0 = p.getStartOffset(doc);
			int sl = lev;

			// New level: a title becomes min(offset, 8); promotion gives level - offset raised to
			// at least 1; demotion gives level + offset capped at 9. Example: level 3 promoted by
			// 5 gives -2, raised to 1; level 7 demoted by 3 gives 9.
			if (lev == 0) {

				lev = (offset > 8 ? 8 : offset);
			} else {
				lev = 9;
				if (outlineIndex) {
					lev = sl - offset;
					if (lev <= 0) // 升级至1 最高级
						lev = 1;
				} else {
					lev = (sl + offset < 9 ? sl + offset : 9);
				}
			}

			ESimpleAttributeSet sas = new ESimpleAttributeSet();
			style += (lev - sl);
			styleManager.setBasedStyle(sas, style);
			// The same indent shift as in promoteDemoteOutline, using style + 1 when promoting and
			// style - 1 when demoting.
			if (AttributeUtil.hasAttribute(attrs, -327, doc)) {
				float lin = styleManager.getParaLeftIndent(attrs);
				short[] vls = styleManager.getStyle(style);
				int ori = styleManager.getAttribute(vls, -327);
				lin += (ori >> 1) / 100f;
				vls = styleManager.getStyle(style + (outlineIndex ? 1 : -1));
				ori = styleManager.getAttribute(vls, -327);
				lin -= (ori >> 1) / 100f;
				styleManager.setParaLeftIndent(sas, lin);
			}
			doc.setParagraphAttributes(offset0, 1, sas);
			if (minStart == 0)
				minStart = offset0;
			long end0 = p.getEndOffset(doc);
			maxend = end0;
			if (end0 >= end) {
				break;
			}
		}
		ElementCursor.recycle(ppath);
		if (maxend > 0) {
			WPDocument doc1 = (WPDocument) doc;
			ChangeEvent evt = doc1.createSpecialEvent(doc, minStart, maxend - minStart, 16, 131072);
			evt.putProperty(2, Boolean.TRUE);
			doc1.fireChangedUpdate(evt);
		}

	}

	// 删除从col开始的多余节
	private static void removeSpilthSec(DoorsSheet sh, int sheet, int col, Document2 textScreenModel, int pcol) {
		// When a cell exists at col, removes pcol - col cells from col on, pcol being one past the
		// last used column; undo data is read column by column until the first missing section.
		if (ElementUtil.getObject(sh, sheet, col) != null) {
			int count = pcol - col;
			if (textScreenModel.getUndoFlag()) {
				int[] sss = new int[count];
				int[] sees = new int[count];
				int[] ats = new int[count];
				ComposeElement sec = null;
				for (int i = 0; i < count; i++) {
					sec = (ComposeElement) textScreenModel.getSectionElement(0, i + col);
					if (sec == null)
						break;
					sss[i] = sec.getStartParaRow(textScreenModel);
					sees[i] = sec.getEndParaRow(textScreenModel);
					ats[i] = sec.getAttrsID();
				}

				textScreenModel.fireUndoableEditUpdate(new RemoveSectionEdit(textScreenModel, 0, 1, sss, sees, ats, null, col, true, true, true));
			}
			// The count cells are replaced by an array holding only nulls.
			ElementUtil.replaceElements(textScreenModel, sh, sheet, col, count, new Element2[count]);
		}
	}

}
