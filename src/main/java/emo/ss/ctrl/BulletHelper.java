package emo.ss.ctrl;

import app.editor.ShapeObject;
import app.editor2.EditorActions;
import app.solid.BulletCellObject;
import app.solid.ListLevel;
import app.solid.SolidLinkUtils;
import app.ui.labels2.MenuLabels;
import doc.model.api.Document2;
import doc.model.api.Element2;
import emo.commonobj.style.ListSelectionProperty;
import emo.pg.dialog.ListUtil;
import emo.pg.dialog.PGBulletDialog;
import emo.simpletext.control.SimpleTextView;
import emo.simpletext.model.ElementUtil;
import emo.simpletext.model.STAttrStyleManager;
import emo.wp.funcs.list.ListDataEdit;
import emo.wp.funcs.list.ListHandler;
import emo.wp.model.WPStyleManager;

/**
 * Action 62, the bullets and numbering panel, for a text view (cell editor, text box, document).
 * Codes: 0 no list, 1 to 7 the bullet styles 1 to 7 (list type 1), 8 to 14 the numbering styles 1
 * to 7 (list type 2), -1 a list that matches none of the presets.
 */
public final class BulletHelper {

    private BulletHelper() {
    }

    /**
     * The code of the list of the paragraph where the selection starts. The shapes are the
     * selected objects the view edits; the view alone carries the text.
     */
    public static Integer getBullet(SimpleTextView view, ShapeObject[] shapes) {
        if (view == null) {
            return null;
        }
        Document2 doc = view.getDocument();
        long[] block = view.getSelectionArray2();
        if (doc == null || block == null || block.length < 3) {
            return null;
        }
        WPStyleManager sm = (WPStyleManager) doc.getAttributeStyleManager();
        Element2 para = doc.getParagraph(block[2]);
        if (para == null || sm.isHideBulletNumber(para)) {
            return 0;
        }
        int index = sm.getBNIndex(para);
        if (index < 0) {
            return 0;
        }
        int level = Math.max(0, sm.getBNLevel(para));
        // Level i of list index is kept in slot 53 + i of the aux sheet (as PGBulletDialog reads it).
        ListLevel current = (ListLevel) ElementUtil.getObject(doc.getAuxSheet(), 53 + level, index);
        if (current == null) {
            return 0;
        }
        for (int type = 1; type <= 2; type++) {
            for (int style = 1; style <= 7; style++) {
                if (ListLevel.isSameFormat(current, ListUtil.createLevel(sm, type, style, true), false)) {
                    return type == 1 ? style : style + 7;
                }
            }
        }
        return -1;
    }

    /**
     * Applies code to the paragraphs of the view's selection: 0 removes the list, 1 to 7 and 8 to
     * 14 make a bullet or numbered list of that preset style; other codes change nothing.
     */
    public static void applyBullet(SimpleTextView view, Integer code) {
        if (view == null || code == null) {
            return;
        }
        int attr = code.intValue();
        if (attr < 0 || attr > 14) {
            return;
        }
        view.initActiveCompoundEdit();
        EditorActions act = view.getActionManager();
        if (!act.actionBegin(view, 1023)) {
            return;
        }
        view.stopViewEvent();
        Document2 doc = view.getDocument();
        STAttrStyleManager sm = doc.getAttributeStyleManager();
        if (attr == 0) {
            ListHandler.removeListNode(view);
        } else {
            ListSelectionProperty listAttr = (ListSelectionProperty) PGBulletDialog.getListAttributes(view);
            listAttr.setApplyScope(0);
            int type = attr <= 7 ? 1 : 2;
            listAttr.setStyleIndex(attr <= 7 ? attr : attr - 7);
            ListLevel level = ListUtil.createLevel(sm, type, listAttr.getStyleIndex(), true);
            level.setInherited(false);
            SolidLinkUtils.applyFontNames(sm, level);
            ListLevel[] levels = ListUtil.createLevels(sm, type, listAttr.getStyleIndex(), true);
            levels[0] = level;
            ListHandler listHandler = (ListHandler) doc.getHandler(5);
            listAttr.setListType(type);
            listAttr.setSelectedLevel(level);
            listAttr.setChanged(true);
            BulletCellObject cellObj = new BulletCellObject();
            if (doc.getUndoFlag()) {
                doc.fireUndoableEditUpdate(new ListDataEdit(listHandler, type));
            }
            cellObj.setType((byte) 4);
            cellObj.setSingleLevel(levels.length == 1);
            ListHandler.createList(view, cellObj, levels, false, 0, listAttr);
        }
        view.startViewEvent();
        view.fireUndoableEditUpdate(MenuLabels.bulletNumber);
        act.actionEnd(view, 15);
    }
}
