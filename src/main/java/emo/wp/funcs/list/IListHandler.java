/*
 * Declares what a document's list handler offers on top of holding its document. List creation
 * comes in three overloads that take the text either as one offset and length or as an array of
 * areas; the fullest overload adds a create flag, a list id and the current selection's list
 * property. Renumbering can start from one offset, cover every list, or cover only the given list
 * ids, with a flag for firing events.
 */
package emo.wp.funcs.list;

import java.util.ArrayList;

import app.editor.control.DocumentHolder;
import app.solid.BulletCellObject;
import app.solid.ListLevel;
import doc.model.api.Element2;
import emo.commonobj.style.ListSelectionProperty;
import emo.doors.DoorsWorkbook;
import emo.simpletext.control.SimpleTextView;

/**
 * The list handler of a document (handler 5): creates lists, changes levels and keeps the
 * paragraphs' list numbers (BN sequences) in order.
 */
public interface IListHandler extends DocumentHolder {

    int getFlag();

    int getHandlerType();

    void createList(SimpleTextView view, long offset, long len, BulletCellObject lsd, ListLevel[] setting, int listId);

    void createList(SimpleTextView view, long[] areas, BulletCellObject lsd, ListLevel[] setting);

    void createList(SimpleTextView view, long[] areas, BulletCellObject lld, ListLevel[] setting, boolean create,
            int listId, ListSelectionProperty selectedProperty);

    void changeListLevel(SimpleTextView view, long[] areas, boolean isBulletList);

    void removeListNode(long[] areas, boolean isDelete);

    int[] getListSequence(BulletCellObject lsd, ListLevel[] msetting, int listId, byte level, long pos,
            int isNeedReStart, long areaStart, int issearch);

    Object getParaListObject(Element2 e, DoorsWorkbook workBook);

    void adjustBNSequence(long offset);

    void adjustAllBNSequence(boolean isFireEvent);

    void adjustAllBNSequence(ArrayList<Integer> listId, boolean isFireEvent);

    void updateBNSequence(ArrayList<Integer> listId, boolean needFireEvent, long[] areas, boolean isAbandom);

    void updateListCommonData();

    void updateLock();

    void updateUnlock();
}
