package emo.pg.ptext;

import app.doc.util.ShortTableSearch;
import app.editor.ShapeObject;
import emo.pg.ptext.TextTable;
import app.model.TextDocument;
import emo.fc.html.TextElement;
import emo.simpletext.model.TextUndoManager;
import layout.view.LayoutView;
import app.layout.SimpleRootView;

import emo.commonkit.ShapeAttrUtil;
import emo.commonpg.PGCommonUtil;
import emo.doors.DoorsSheet;
import emo.doors.SharedAttrLib;
import emo.doors.undo.ECompoundEdit;
import emo.pg.model.Presentation;
import emo.pg.model.slide.Slide;
import emo.pg.undo.DefaultNoteUndo;
import emo.pg.undo.RemoveSectionEdit;
import emo.pg.undo.TextRecalcEdit;
import emo.simpletext.control.TextControl;
import emo.simpletext.control.TextEditor;
import emo.simpletext.model.AttrUtil;
import emo.simpletext.model.ComposeElement;
import emo.simpletext.model.ESimpleAttributeSet;
import emo.simpletext.model.ParagraphElement;
import emo.simpletext.model.STAttrStyleManager;
import emo.simpletext.model.SheetElementUtil;
import emo.wp.control.TextObject;
import emo.wp.model.WPClipItemInfo;
import emo.wp.model.WPDocument;
import emo.wp.model.WPModelUtil;
import emo.wp.model.WPStyleManager;

import java.util.ArrayList;

public final class PModelUtil {

    /**
     * Merges each outline compose element into the one before it when both start paragraphs have a
     * level above 0. A type-1 element followed by a type-2 element is never merged. The walk stops
     * at the first null element.
     */
    public static void clearComposeElement(TextDocument doc) {
        Presentation document = PGCommonUtil.getPresentation(doc);
        int tableRow = document.getOutlineRow();
        DoorsSheet sysSheet = doc.getSysSheet();

        int maxRow = sysSheet.getRowLength(tableRow);
        ComposeElement ce;
        ComposeElement nextCe;
        int index = 0;
        // Stops one short of the row length because each pass compares an element with the one
        // after it.
        while (index < maxRow - 1) {
            ce = (ComposeElement) SheetElementUtil.getElement(sysSheet, tableRow, index);
            if (ce == null) {
                break;
            }

            int row = ce.getStartParaRow(doc);
            int pType = ((WPStyleManager) doc.getAttributeStyleManager()).getParaBodyIndex(ce.getAttributes());

            TextElement para = SheetElementUtil.getElement(doc.getSysSheet(), row, 0);
            int level = ((WPStyleManager) doc.getAttributeStyleManager()).getParaLevel(para.getAttributes());

            DoorsSheet sysSheet2 = doc.getSysSheet();
            nextCe = (ComposeElement) SheetElementUtil.getElement(sysSheet2, tableRow, index + 1);
            if (nextCe == null) {
                break;
            }
            int pType2 = ((WPStyleManager) doc.getAttributeStyleManager()).getParaBodyIndex(nextCe.getAttributes());

            para = SheetElementUtil.getElement(doc.getSysSheet(), nextCe.getStartParaRow(doc), 0);
            int level2 = ((WPStyleManager) doc.getAttributeStyleManager()).getParaLevel(para.getAttributes());
            if (level > 0 && level2 > 0 && (pType != 1 || pType2 != 2)) {
                // The edit is built before the merge so that it captures the next element's rows,
                // length and attribute ID while they still exist.
                if (doc.getUndoFlag()) {

                    RemoveSectionEdit undo = new RemoveSectionEdit(doc, para.getStartOffset(doc), nextCe.getLength(doc), new int[]{nextCe.getStartParaRow(doc)}, new int[]{nextCe.getEndParaRow(doc)},
                            new int[]{nextCe.getAttrsID()},
                            new int[]{row, ce.getEndParaRow(doc)}, index + 1, true, true, false);

                    doc.fireUndoableEditUpdate(undo);
                }

                ce.setEndParaRow(nextCe.getEndParaRow(doc));
                sysSheet.delCellValueForWP(tableRow, index + 1, 1);
                // The merge removed one cell. Lowering index cancels the increment, so the same
                // element is compared again with its new neighbour.
                maxRow--;
                index--;
            }
            index++;
        }
    }

    /**
     * Resets the shape's text formatting inside one collected edit and returns it wrapped in a
     * TextRecalcEdit for undo. Returns null when the shape is null or holds no TextObject.
     */
    public static ECompoundEdit clearFormat(ShapeObject shape) {
        if (shape != null && (shape.getDataByPointer() instanceof TextObject)) {
            TextObject textObj = (TextObject) shape.getDataByPointer();
            ComposeElement element = textObj.getRange();
            TextEditor editor = textObj.getEWord();
            TextUndoManager compoundUndoManager = editor.getUndoManager();
            // Must be paired with endCollectEdit(2) below, which gathers every change made in
            // between.
            compoundUndoManager.startCollectEdit(2);

            TextDocument w = editor.getDocument();
            STAttrStyleManager attMan = (WPStyleManager) w.getAttributeStyleManager();
            long start = element.getStartOffset(w);
            int o = attMan.getTextDirection(element);
            int n = ShapeAttrUtil.getTextDirection(shape.getShareAttLib(), shape.getTextAttRow(), shape.getTextAttLib());

            // The direction is rewritten only when it differs from the shape's. The range is then
            // laid out again in the space inside the insets; for example, width 200 with left and
            // right insets of 10 leaves 180.
            if (o != n) {
                ESimpleAttributeSet t = new ESimpleAttributeSet();
                attMan.setTextDirection(t, n);
                w.setSectionAttributes(start, 1L, t);
                com.android.java.awt.geom.n size = shape.getDefaultTextSize();
                float w2 = (float) size.getWidth();
                float h = (float) size.getHeight();
                SharedAttrLib sharedLib = shape.getShareAttLib();
                int attRow = shape.getTextAttRow();
                int attID = shape.getTextAttLib();
                float inset1 = ShapeAttrUtil.getLeftInset(sharedLib, attRow, attID);
                float inset2 = ShapeAttrUtil.getRightInset(sharedLib, attRow, attID);
                float inset3 = ShapeAttrUtil.getTopInset(sharedLib, attRow, attID);
                float inset4 = ShapeAttrUtil.getBottomInset(sharedLib, attRow, attID);
                TextControl.layoutRange(w, textObj.getRange(), w2 - inset1 - inset2, h - inset3 - inset4, true);
            }
            short[] attr = new short[]{-9, 0, 0};

            ESimpleAttributeSet attr0 = new ESimpleAttributeSet(attr);
            attr = new short[]{-313, 0, 0};
            ESimpleAttributeSet sectionAttr = new ESimpleAttributeSet(attr);

            long end = element.getEndOffset(w);
            long offset = start;
            TextElement section;
            while (offset < end) {
                section = w.getParagraph0(offset);
                // Read before the next line replaces the paragraph attributes, so a paragraph that
                // was collapsed is collapsed again below.
                boolean isCollapse = attMan.isParaCollapse(section);
                w.setParagraphAttributes(offset, 1L, sectionAttr);
                int nDepart = attMan.getBasedStyle(section);
                boolean needCollapse = false;
                int p1 = nDepart % 9;
                // such placeholders keep only the first level of each group of nine styles
                if (PGCommonUtil.isSingleLevelPlaceHolder(shape.getPlaceHolderType())) {
                    if (p1 != 1) {
                        // For example, style 14 gives p1 5 and becomes 10, whose remainder is 1.
                        nDepart = nDepart - p1 + 1;
                        needCollapse = true;
                    }
                }

                if (isCollapse || needCollapse) {
                    ESimpleAttributeSet collapseAttr = new ESimpleAttributeSet();
                    attMan.setParaCollapse(collapseAttr, true);
                    attMan.setBasedStyle(collapseAttr, nDepart);
                    w.setParagraphAttributes(offset, 1L, collapseAttr);
                }
                offset = section.getEndOffset(w);
            }

            long len = end - start;
            w.setLeafAttributes(start, len, attr0);

            WPModelUtil.updateRange(w, start, len);

            TextRecalcEdit edit = new TextRecalcEdit(PGCommonUtil.getPresentation(w), shape);
            edit.setStartEvent(false);

            // Ends the collection started above. The collected edit is nested in the recalc edit
            // so both undo together.
            ECompoundEdit collected = compoundUndoManager.endCollectEdit(2);
            collected.end();

            edit.addEdit(collected);
            edit.end();

            shape.setWantDoLayout();
            return edit;
        }

        return null;
    }


    /**
     * When the pool cell in row 50 holds an array with key -10, the entries in rows 52 and 53 at
     * that key's index are cleared as well. The row 50 cell is cleared last, after its array has
     * been read.
     */
    public static void clearStyleContents(int dynaRefLib, DoorsSheet dynaObjectPool) {
        Object bulletObj = dynaObjectPool.getCellObject(50, dynaRefLib);
        if (bulletObj != null) {
            short[] oldbullets = (short[]) bulletObj;
            if (AttrUtil.containsKey(oldbullets, -10)) {
                int index = ShortTableSearch.findValue(oldbullets, -10);
                if (index >= 0) {
                    dynaObjectPool.modifyCellObject(52, index, null);
                    dynaObjectPool.modifyCellObject(53, index, null);
                }
            }

            dynaObjectPool.modifyCellObject(50, dynaRefLib, null);
        }
    }

    /**
     * Collects every BN index still used by paragraphs in three places: outline elements of the
     * main sheet, elements in row 23 of the auxiliary sheet, and tables in its row 89. It then
     * clears rows 52 and 53 of the auxiliary sheet at every other index.
     */
    public static void clearUnusedBulletNumber(Presentation d) {
        if (d != null && d.getOutlineDoc() != null) {
            STAttrStyleManager sman = (WPStyleManager) d.getOutlineDoc().getAttributeStyleManager();
            ArrayList bnlist = new ArrayList();
            DoorsSheet sheet = d.getMainSheet();
            int row;
            int endRow;
            int col;
            TextElement paragraph;
            ParagraphElement otherheadPara;
            int index;
            int max;
            int maxi;
            if (sheet != null && sheet.getParent() != null && sheet.getParent().getSharedAttrLib() != null) {
                int sysRow = d.getOutlineRow();
                max = sheet.getColumnCount(sysRow);

                for (int i = 0; i < max; ++i) {
                    Object sc;
                    if ((sc = sheet.getDoorsUnit(sysRow, i)) != null) {
                        row = ((ComposeElement) sc).getStartRow();
                        endRow = ((ComposeElement) sc).getEndRow();

                        for (col = row; col <= endRow; ++col) {
                            paragraph = (TextElement) sheet.getDoorsUnit(col, 0);
                            if (paragraph != null) {
                                index = sman.getBNIndex(paragraph);
                                // contains boxes the int, so each index is listed only once.
                                if (index >= 0 && !bnlist.contains(index)) {
                                    bnlist.add(Integer.valueOf(index));
                                }
                            }
                        }
                    }
                }
            }

            sheet = d.getAuxSheet();
            if (sheet != null && sheet.getParent() != null && sheet.getParent().getSharedAttrLib() != null) {
                max = sheet.getColumnCount(23);

                Object sc2;
                for (int i = 0; i < max; ++i) {
                    if ((sc2 = sheet.getCellObject(23, i)) != null) {
                        row = ((ComposeElement) sc2).getStartRow();
                        endRow = ((ComposeElement) sc2).getEndRow();

                        for (col = row; col <= endRow; ++col) {
                            otherheadPara = (ParagraphElement) sheet.getCellObject(col, 0);
                            if (otherheadPara != null) {
                                index = sman.getBNIndex(otherheadPara);
                                if (index >= 0 && !bnlist.contains(index)) {
                                    bnlist.add(Integer.valueOf(index));
                                }
                            }
                        }
                    }
                }

                maxi = sheet.getColumnCount(89);

                for (int i = 0; i < maxi; ++i) {
                    if ((sc2 = sheet.getCellObject(89, i)) instanceof TextTable) {
                        TextElement[] pe = ((TextTable) sc2).getParaFromTable(d.getOutlineDoc()).toArray(new TextElement[0]);
                        if (pe != null) {
                            for (int j = 0; j < pe.length; ++j) {
                                if (pe[j] != null) {
                                    int ss = sman.getBNIndex(pe[j]);
                                    if (ss >= 0 && !bnlist.contains(ss)) {
                                        bnlist.add(Integer.valueOf(ss));
                                    }
                                }
                            }
                        }
                    }
                }
            }

            // sheet now refers to the auxiliary sheet. The sweep runs whenever it is non-null,
            // even if the scans above were skipped; in that case every column is cleared.
            if (sheet != null) {
                max = sheet.getColumnCount(52);

                for (int i = 0; i < max; ++i) {
                    if (!bnlist.contains(i)) {
                        sheet.modifyCellObject(52, i, null);
                        sheet.modifyCellObject(53, i, null);
                    }
                }
            }

        }
    }

    /**
     * For app type 2 the input array is returned as is. Otherwise a paragraph whose shared
     * attributes have -311 at position 0, and that points to a table in row 89, is replaced by
     * that table's cell elements. That table, and the nested tables named by its paragraphs, are
     * removed from the table list and their row 89 slots set to null, so this call changes the
     * document.
     */
    public static TextElement[] convertFTMdelToEleArray(TextDocument doc, TextElement[] ele, WPClipItemInfo info) {
        if (info.getApptype() != 2) {
            SharedAttrLib shareAttrLib = doc.getSysSheet().getParent().getSharedAttrLib();
            ArrayList result = new ArrayList();
            boolean sign = false;

            for (int i = 0; i < ele.length; ++i) {
                if (ele[i].getElementType() == 111) {
                    ParagraphElement par = (ParagraphElement) ele[i];
                    int pos = ShortTableSearch.findValue(shareAttrLib.getAttrArray(268435469, par.getSharedAttrIndex()), -311);
                    if (pos == 0) {
                        int index = ShortTableSearch.findValue(par.getOthers(), 16048);
                        if (index >= 0) {
                            Object o = doc.getAuxSheet().getCellObject(89, index);
                            if (o instanceof TextTable) {
                                TextTable table = (TextTable) o;
                                TextElement[] cellEle = table.getElement(doc);
                                if (cellEle != null) {
                                    for (int r = 0; r < cellEle.length; ++r) {
                                        if (cellEle[r] != null) {
                                            result.add(cellEle[r]);
                                        }
                                    }
                                }

                                // Nested tables are dropped before the outer table, while the
                                // outer table can still list them.
                                TextElement[] pArray = table.getTables(doc);
                                if (pArray != null) {
                                    for (int k = 0; k < pArray.length; ++k) {
                                        if (pArray[k].getElementType() == 111) {
                                            int btableIndex = ShortTableSearch.findValue(((ParagraphElement) pArray[k]).getOthers(), 16048);
                                            if (btableIndex >= 0) {
                                                Object cell = doc.getAuxSheet().getCellObject(89, btableIndex);
                                                ((WPDocument) doc).getTableList().remove(cell);
                                                SheetElementUtil.setCellObject(doc, doc.getAuxSheet(), 89, btableIndex, null);
                                            }
                                        }
                                    }
                                }

                                ((WPDocument) doc).getTableList().remove(o);
                                SheetElementUtil.setCellObject(doc, doc.getAuxSheet(), 89, index, null);
                                // Non-paragraph elements after a replaced table paragraph are
                                // dropped until a kept paragraph resets sign.
                                sign = true;
                            }
                        }
                    } else {
                        result.add(ele[i]);
                        sign = false;
                    }
                } else if (!sign) {
                    result.add(ele[i]);
                }
            }

            return (TextElement[]) result.toArray(new TextElement[0]);
        } else {
            return ele;
        }
    }

    /**
     * Releases the root view's child only when that child is this view, so a different view stays
     * attached.
     */
    private static void deReferenceView(LayoutView view, int type, DoorsSheet sheet) {
        TextEditor editor = TextControl.getInstance().getTextEditor(sheet, type);
        if (editor.getUI().getRootView().getChildView() == view) {
            ((SimpleRootView) editor.getUI().getRootView()).releaseChildView();
        }
    }

    /**
     * Acts only for component type 11 or when the edited shape is placeholder 12. With a default
     * note, pos moves to the note start. With deleteNote, the default flag is also cleared and the
     * note content removed. In all other cases pos is returned unchanged.
     */
    public static long dealNote(Presentation document, TextEditor editor, long pos, boolean deleteNote) {
        boolean isLabel = false;
        if (document.getMediator().getView() != null) {
            ShapeObject editObj = document.getMediator().getView().getEditObject();
            if (editObj != null && editObj.getPlaceHolderType() == 12) {
                isLabel = true;
            }
        }

        if (editor.getComponentType() == 11 || isLabel) {
            Slide slide = document.getCurrentSlide();
            if (slide == null) {
                return pos;
            }

            if (slide.isDefaultNote()) {
                TextDocument wdoc = editor.getDocument();
                ComposeElement e = slide.getNote();
                pos = e.getStartOffset(wdoc);
                long start;
                if (deleteNote) {
                    slide.setDefaultNote(false);
                    start = pos;
                    // The undo is posted before the removal, using the note start taken while the
                    // note still exists.
                    DefaultNoteUndo undo = new DefaultNoteUndo(slide, true, start);
                    wdoc.fireUndoableEditUpdate(undo);

                    // Flag 0 is set only around the removal and cleared right after it.
                    wdoc.setFlag(0, true);
                    ((WPDocument) wdoc).mremove(start, e.getEndOffset(wdoc) - start - 1L);
                    wdoc.setFlag(0, false);
                }
            }
        }

        return pos;
    }

    /**
     * Runs only when the presentation has no slides. It resets leaf and paragraph attributes over
     * the whole text, clears the other attributes of the leaf at the end, and sets the section
     * text direction back to 0 when it is not already 0.
     */
    public static void deleteSlideFormat(TextDocument slideObj) {
        if (PGCommonUtil.getPresentation(slideObj).getSlideCount() == 0) {
            long len = slideObj.getLength(0L);
            short[] attr = new short[]{-9, 0, 0};
            ESimpleAttributeSet attr0 = new ESimpleAttributeSet(attr);
            WPDocument w = (WPDocument) slideObj;
            w.msetLeafAttributes(0L, len, attr0);
            slideObj.getLeaf(len).setOtherAttr(new short[0]);

            attr = new short[]{-313, 0, 0};
            attr0 = new ESimpleAttributeSet(attr);
            w.msetParagraphAttributes(0L, len, attr0);

            TextElement sec = slideObj.getSection(0L);
            if (((WPStyleManager) slideObj.getAttributeStyleManager()).getTextDirection(sec) != 0) {
                ESimpleAttributeSet attr1 = new ESimpleAttributeSet();
                ((WPStyleManager) slideObj.getAttributeStyleManager()).setTextDirection(attr1, 0);
                w.msetSectionAttributes(0L, 1L, attr1);
            }
        }
    }

    /**
     * Returns the parts of [gstart, gend] that entireList does not cover. entireList holds flat
     * start/end pairs, and the result uses the same flat layout. The result is null when one pair
     * covers the whole range or when nothing is left. Example: 0..100 minus [10,20, 50,60] gives
     * [0,10, 20,50, 60,100].
     */
    private static long[] getAreaExceptArray(long gstart, long gend, long[] entireList) {
        long[] out = null;
        if (entireList != null) {
            ArrayList result = new ArrayList();
            boolean contain = false;

            for (int i = 0; i < entireList.length; ++i) {
                // A single pair that spans the whole range leaves nothing, so out stays null.
                if (entireList[i] <= gstart && entireList[i + 1] >= gend) {
                    contain = true;
                    break;
                }

                if (entireList[i] <= gstart && entireList[i + 1] < gend) {
                    result.add(new long[]{entireList[i], entireList[i + 1]});
                } else if (entireList[i] > gstart && entireList[i] < gend && entireList[i + 1] >= gend) {
                    result.add(new long[]{entireList[i], entireList[i + 1]});
                } else if (entireList[i] > gstart && entireList[i + 1] < gend) {
                    result.add(new long[]{entireList[i], entireList[i + 1]});
                }

                // Together with the loop step this moves two slots, so each pass reads one
                // start/end pair.
                ++i;
            }

            if (!contain) {
                if (result.size() <= 0) {
                    out = new long[]{gstart, gend};
                } else {
                    long max1 = gstart;
                    long min2 = gend;

                    int i;
                    // Pairs that start at or before gstart push the free start up to their end.
                    // For 0..100 and [0,30] the free part becomes 30..100.
                    for (i = result.size() - 1; i >= 0; --i) {
                        long[] curarray = (long[]) result.get(i);
                        if (curarray[0] <= gstart) {
                            max1 = Math.max(max1, curarray[1]);
                            result.remove(i);
                        }
                    }

                    // Pairs that end at or after gend pull the free end down to their start.
                    for (i = result.size() > 0 ? result.size() - 1 : -1; i >= 0; --i) {
                        long[] curarray = (long[]) result.get(i);
                        if (curarray[1] >= gend) {
                            min2 = Math.min(min2, curarray[0]);
                            result.remove(i);
                        }
                    }

                    // When the trimmed ends meet or cross, nothing is free and out stays null.
                    if (min2 > max1) {
                        if (result.size() == 0) {
                            out = new long[]{max1, min2};
                        } else if (max1 != gstart || min2 != gend) {
                            long[] emp = new long[result.size() * 2];

                            for (i = 0; i < result.size(); ++i) {
                                emp[i * 2] = ((long[]) result.get(i))[0];
                                emp[i * 2 + 1] = ((long[]) result.get(i))[1];
                            }

                            out = getAreaExceptArray(max1, min2, emp);
                        } else {
                            // Nothing was trimmed. The range is split around the first inner pair,
                            // each side is solved with the remaining pairs, and the left result
                            // comes before the right.
                            long[] curarray = (long[]) result.get(0);
                            result.remove(0);
                            if (result.size() > 0) {
                                long[] emp = new long[result.size() * 2];

                                for (i = 0; i < result.size(); ++i) {
                                    emp[i * 2] = ((long[]) result.get(i))[0];
                                    emp[i * 2 + 1] = ((long[]) result.get(i))[1];
                                }

                                long[] out1 = getAreaExceptArray(max1, curarray[0], emp);
                                long[] out2 = getAreaExceptArray(curarray[1], min2, emp);
                                if (out1 == null) {
                                    out = out2;
                                } else if (out2 != null) {
                                    long[] merged = new long[out1.length + out2.length];
                                    System.arraycopy(out1, 0, merged, 0, out1.length);
                                    System.arraycopy(out2, 0, merged, out1.length, out2.length);
                                    out = merged;
                                } else {
                                    out = out1;
                                }
                            } else {
                                // Only one inner pair is left, so the free parts are the two gaps
                                // on either side of it.
                                out = new long[]{max1, curarray[0], curarray[1], min2};
                            }
                        }
                    }
                }
            }

            result.clear();
        } else {
            out = new long[]{gstart, gend};
        }

        return out;
    }
}
