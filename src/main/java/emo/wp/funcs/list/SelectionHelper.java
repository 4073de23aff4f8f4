package emo.wp.funcs.list;

import doc.model.api.Document2;
import doc.model.api.Element2;
import emo.commonobj.style.ListSelectionProperty;
import emo.pg.dialog.PGBulletDialog;
import emo.simpletext.control.SimpleTextView;

/**
 * The list state of the selected paragraphs (areas: [count, 0, start1, end1, ...], as
 * getSelectionArray2 gives it), for the bullets and numbering commands of the text editor.
 */
public final class SelectionHelper {

    private SelectionHelper() {
    }

    /**
     * The list, level and levels of the selection (PGBulletDialog.getListDlgListAttr walks the
     * ranges), and the first indent of its first paragraph.
     */
    public static ListSelectionProperty getSelectedProperty(SimpleTextView view, long[] areas, boolean specialPG) {
        Document2 doc = view.getDocument();
        ListSelectionProperty p = PGBulletDialog.getListDlgListAttr(doc, areas);
        Element2 para = doc.getParagraph(areas[2]);
        if (para != null) {
            p.setIndent(BNUtility.getLFIndent(doc, doc.getAttributeStyleManager(), para));
        }
        return p;
    }
}
