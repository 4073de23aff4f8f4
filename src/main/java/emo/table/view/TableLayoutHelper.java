package emo.table.view;

import app.layout.PageContainerView;
import doc.model.api.Document2;
import doc.model.api.Element2;
import emo.simpletext.model.STAttrStyleManager;
import layout.view.LayoutView;

/**
 * The strategy's helper for the hidden paragraphs of a table's cells: a cell marked as holding
 * hidden text gets its hidden paragraphs' views marked hidden (status 2) so that they take no room,
 * and the table records that its cells were checked since its rows were built.
 */
public class TableLayoutHelper {

    private boolean hiddenChecked;

    public boolean isHiddenChecked() {
        return hiddenChecked;
    }

    public void setHiddenChecked(boolean checked) {
        hiddenChecked = checked;
    }

    /**
     * Marks the paragraph views of cv whose paragraphs are hidden text as hidden (status 2), the
     * others as shown (0), and has the cell laid out again.
     */
    public void hideParagraph(CellView cv) {
        Document2 doc = cv.getDocument();
        if (doc == null) {
            return;
        }
        STAttrStyleManager sm = doc.getAttributeStyleManager();
        for (LayoutView v = cv.getChildView(); v != null; v = v.getNextView()) {
            if (v instanceof PageContainerView && !(v instanceof FTView)) {
                Element2 para = v.getElement();
                boolean hidden = para != null && sm.isHidden(para.getAttributes());
                ((PageContainerView) v).setHiddenParaStatus(hidden ? 2 : 0);
            }
        }
        cv.invalidateTree(true);
        hiddenChecked = true;
    }
}
