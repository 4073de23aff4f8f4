/*
 * Reads and applies list (bullet or numbering) settings for the text of the selected shape.
 * getListAttributes gets the selection's list state from getListDlgListAttr. That method checks
 * the first selected paragraph and, when the selection runs past it, every paragraph of each
 * range, flagging mixed list levels. getListAttributes then copies the list's levels from the aux
 * sheet and classifies the list kind. setListAttributes works on the active selection: it removes
 * the list or builds a new one from a numeric choice, all inside one action bracket.
 */
package emo.pg.dialog;

import app.editor.ShapeObject;
import app.editor2.EditorActions;
import doc.model.api.Document2;
import doc.model.api.Element2;
import emo.pg.dialog.ListUtil;
import app.solid.SolidLinkUtils;
import app.solid.BulletCellObject;
import app.solid.ListLevel;
import app.ui.labels2.MenuLabels;
import emo.commonobj.style.ListSelectionProperty;
import emo.commonpg.PGTextUtils;
import emo.main.MainApp;
import emo.simpletext.control.SimpleTextView;
import emo.simpletext.model.ElementUtil;
import emo.simpletext.model.STAttrStyleManager;
import emo.wp.control.TextObject;
import emo.wp.funcs.list.ListDataEdit;
import emo.wp.funcs.list.ListHandler;
import emo.wp.funcs.list.PListHandler;
import emo.wp.model.WPStyleManager;

public class PGBulletDialog {
    /**
     * While -1, getListAttributes reports its computed list kind as the initial kind; any other
     * value replaces it.
     */
    private static int initIndex = -1;

    /**
     * Returns null for a null view. Otherwise the kind is -1 with no visible list, 2 when the
     * list's mode is 0, 0 when the selected level's format is 23 or -1, and 1 for any other
     * format. Example: mode nonzero, list level -1 becomes slot 0, and format 23 gives kind 0.
     */
    public static Object getListAttributes(SimpleTextView tv) {
        if (tv == null) {
            return null;
        }
        Document2 doc = tv.getDocument();
        // The selection array holds the range count n in slot 0, and range j runs from slot 2j to
        // slot 2j+1. So slot 2 is the first range's start.
        long[] block = tv.getSelectionArray2();
        ListSelectionProperty ToolListAttr = getListDlgListAttr(doc, block);
        int listtype = 2;
        ToolListAttr.setDialogType(2);
        int bnIndex = ToolListAttr.getListIndex();
        boolean hidden = ToolListAttr.isHidden();
        if (bnIndex > -1 && !hidden) {
            BulletCellObject cellObj = (BulletCellObject) ElementUtil.getObject(doc.getAuxSheet(), 52, bnIndex);
            int levelCount;
            // A single-level list carries one level; any other list carries nine.
            if (cellObj.isSingleLevel()) {
                levelCount = 1;
            } else {
                levelCount = 9;
            }
            ListLevel[] levels = new ListLevel[levelCount];
            for (int i3 = 0; i3 < levelCount; i3++) {
                // Each level is cloned so that applyFontNames (it moves the font names into the
                // attributes) works on a copy, not on the object
                // held in the aux sheet. Level i is stored at slot 53 + i.
                levels[i3] = (ListLevel) ((ListLevel) ElementUtil.getObject(doc.getAuxSheet(), i3 + 53, bnIndex)).clone();
                SolidLinkUtils.applyFontNames(doc.getAttributeStyleManager(), levels[i3]);
            }
            ToolListAttr.setLevels(levels);
            // With mode 0 the kind stays 2 and no selected level is set.
            if (cellObj.getMode() != 0) {
                byte level;
                // A list level of -1 means none was found, so slot 0 is used.
                if (ToolListAttr.getListLevel() == -1) {
                    level = 0;
                } else {
                    level = ToolListAttr.getListLevel();
                }
                byte format = levels[level].getNumberFormat();
                if (format != 23 && format != -1) {
                    listtype = 1;
                } else {
                    listtype = 0;
                }
                ToolListAttr.setSelectedLevel(levels[level]);
            }
        } else {
            listtype = -1;
        }
        ToolListAttr.setListKind(listtype);
        int i;
        // Decides the kind the dialog starts on.
        if (initIndex != -1) {
            i = initIndex;
        } else {
            i = listtype;
        }
        ToolListAttr.setInitialKind(i);
        return ToolListAttr;
    }

    /**
     * Starts from the paragraph at the first range's start. Hidden numbering, or no solid at the
     * list's slot, clears index and level to -1. Nine zeroed sequences are filled in whenever no
     * list index remains.
     */
    public static ListSelectionProperty getListDlgListAttr(Document2 doc, long[] block) {
        WPStyleManager sm = (WPStyleManager) doc.getAttributeStyleManager();
        ListSelectionProperty attr = new ListSelectionProperty();
        // The end of the last range: for n=2 this is slot 5.
        long selectionEnd = block[((int) block[0]) * 2 + 1];
        Element2 elem = doc.getParagraph(block[2]);
        long pos = elem.getStartOffset(doc);
        long length = elem.getLength(doc);
        boolean hidden = sm.isHideBulletNumber(elem);
        int index = hidden ? -1 : sm.getBNIndex(elem);
        byte level;
        if (index < 0) {
            level = -1;
        } else {
            level = sm.getBNLevel(elem);
        }
        attr.setDirection(sm.getDirection(elem));
        long caretstart = 0L;
        boolean bFrameList;
        // caretstart records where the matched list paragraph begins.
        if (!hidden && SolidLinkUtils.hasSolidAtSlot(doc, index, level)) {
            bFrameList = true;
            caretstart = pos;
        } else {
            bFrameList = false;
            index = -1;
            level = -1;
        }
        // The full paragraph walk runs only when the selection ends past the first paragraph.
        boolean mixParaLevel = selectionEnd > pos + length;
        attr.setFromText(true);
        boolean levelConflict;
        if (mixParaLevel) {
            levelConflict = false;
            // walk every paragraph of each selected block and check whether all share one list level
            for (int j = 1; j <= ((int) block[0]); j++) {
                long indexstart = block[j * 2];
                // Each range is clipped to the end of the text area holding its start.
                long indexend = Math.min(doc.getAreaEndOffset(indexstart), block[j * 2 + 1]);
                while (indexstart <= indexend) {
                    Element2 para = doc.getParagraph(indexstart);
                    boolean paraHidden = sm.isHideBulletNumber(para);
                    int paraIndex = paraHidden ? -1 : sm.getBNIndex(para);
                    byte paraLevel;
                    if (paraIndex < 0) {
                        paraLevel = -1;
                    } else {
                        paraLevel = sm.getBNLevel(para);
                    }
                    if (!paraHidden && SolidLinkUtils.hasSolidAtSlot(doc, paraIndex, paraLevel)) {
                        // A paragraph on the same list level moves caretstart to its own start, so
                        // the last match in the walk wins.
                        if (PListHandler.isSameListLevel2(doc, index, level, paraIndex, paraLevel)) {
                            caretstart = para.getStartOffset(doc);
                            bFrameList = true;
                            level = paraLevel;
                            index = paraIndex;
                        } else {
                            bFrameList = true;
                            levelConflict = true;
                        }
                    } else if (bFrameList) {
                        levelConflict = true;
                    }
                    // The walk steps by paragraph end offsets and leaves a range once that end
                    // equals the clipped end.
                    indexstart = para.getEndOffset(doc);
                    if (indexstart == indexend) {
                        break;
                    }
                }
            }
        } else {
            levelConflict = false;
        }
        attr.setMultiObject(false);
        attr.setMultiLevel(levelConflict);
        attr.setHidden(false);
        // Index and level here are either from the first paragraph or from the last matching
        // paragraph in the walk.
        if (index >= 0) {
            attr.setListIndex(index);
            attr.setListLevel(level);
            attr.setStartOffset(caretstart);
            attr.setOutlineLevel(bFrameList);
            // Sequences are read from the first paragraph using the possibly updated level. A null
            // result becomes nine zeros.
            int[] listSequences = sm.getParaListSequences(elem, level);
            if (listSequences == null) {
                listSequences = new int[9];
            }
            attr.setSequences(listSequences);
        } else {
            attr.setSequences(new int[9]);
        }
        return attr;
    }

    /**
     * attr 0 removes the list. 1 to 7 builds a type 1 list with style attr, and 8 to 14 builds a
     * type 2 list with style attr minus 7; for example, 10 gives type 2 style 3. 15 to 21 only
     * records style attr minus 14 and creates nothing.
     */
    public static void setListAttributes(int attr) {
        ShapeObject[] drawObj = MainApp.getInstance().getActiveMediator().getSelectedObjects();
        SimpleTextView sttv = PGTextUtils.findTextControl(drawObj);
        if (sttv != null) {
            // When the shape is not being edited, editing begins and the caret moves to the start
            // of its text range, so later list calls act on that text.
            if (!drawObj[0].isEditing()) {
                Object dataByPointer = drawObj[0].getDataByPointer();
                if (dataByPointer instanceof TextObject) {
                    TextObject preTO_ps = (TextObject) dataByPointer;
                    Document2 doc = preTO_ps.getEWord().getDocument();
                    long startOffset = preTO_ps.getRange().getStartOffset(doc);
                    MainApp.getInstance().getActiveMediator().getView().beginEdit();
                    sttv.getCaret().setPosition(startOffset, true);
                }
            }
            sttv.initActiveCompoundEdit();
            EditorActions act = sttv.getActionManager();
            // If actionBegin with 1023 refuses, nothing changes. Otherwise view events stay
            // stopped until the list work is done.
            if (act.actionBegin(sttv, 1023)) {
                sttv.stopViewEvent();
                Document2 doc = sttv.getDocument();
                STAttrStyleManager sm = doc.getAttributeStyleManager();
                if (attr == 0) {
                    ListHandler.removeListNode(sttv);
                } else {
                    ListSelectionProperty tooAttr = (ListSelectionProperty) getListAttributes(sttv);
                    tooAttr.setApplyScope(0);
                    // Together the two tests accept 1 through 14.
                    if (attr > 0 && attr <= 7 || attr > 7 && attr <= 14) {
                        int type;
                        if (attr > 0 && attr <= 7) {
                            tooAttr.setStyleIndex(attr);
                            type = 1;
                        } else {
                            tooAttr.setStyleIndex(attr - 7);
                            type = 2;
                        }
                        ListLevel levels = ListUtil.createLevel(sm, type, tooAttr.getStyleIndex(), true);
                        levels.setInherited(false);
                        SolidLinkUtils.applyFontNames(sm, levels);
                        // The full level table is built, and its first entry is replaced by the
                        // non-inherited level whose font names were applied.
                        ListLevel[] LevelTable = ListUtil.createLevels(sm, type, tooAttr.getStyleIndex(), true);
                        LevelTable[0] = levels;
                        ListHandler listHandler = (ListHandler) doc.getHandler(5);
                        tooAttr.setListType(type);
                        tooAttr.setSelectedLevel(levels);
                        tooAttr.setChanged(true);
                        BulletCellObject cellObj = new BulletCellObject();
                        // The list-data undo record is posted before the list is created, and only
                        // while the document's undo flag is set.
                        if (doc.getUndoFlag()) {
                            doc.fireUndoableEditUpdate(new ListDataEdit(listHandler, type));
                        }
                        cellObj.setType((byte) 4);
                        // The single-level flag follows the table length.
                        cellObj.setSingleLevel(LevelTable.length == 1);
                        ListHandler.createList(sttv, cellObj, LevelTable, false, 0, tooAttr);
                    } else if (attr > 14 && attr <= 21) {
                        tooAttr.setStyleIndex(attr - 14);
                    }
                }
                // Events restart before the compound edit is recorded under the bulletNumber label
                // and the action is closed.
                sttv.startViewEvent();
                sttv.fireUndoableEditUpdate(MenuLabels.bulletNumber);
                act.actionEnd(sttv, 15);
            }
        }
    }
}
