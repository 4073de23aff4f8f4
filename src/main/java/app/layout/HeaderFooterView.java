package app.layout;

import java.util.List;

import doc.model.api.Element2;
import layout.view.FloatingObject;
import layout.view.LayoutView;

/**
 * The header or footer area of a page: its children are the paragraph views of the header or
 * footer text. A page number in it is laid out again when the area is marked dirty.
 */
public class HeaderFooterView extends BlockHolderView {

    private boolean headerDirty;
    private boolean footerDirty;

    public HeaderFooterView(Element2 element) {
        super(element);
    }

    public void markHeaderDirty(boolean dirty) {
        headerDirty = dirty;
        setInvalidate(dirty || footerDirty);
    }

    public void markFooterDirty(boolean dirty) {
        footerDirty = dirty;
        setInvalidate(dirty || headerDirty);
    }

    /** Adds the floating objects of the page that belong to this area to the list. */
    @SuppressWarnings("unchecked")
    public void collectObjects(List list, PageView2 page) {
        for (FloatingObject fo : page.getObjects()) {
            for (LayoutView p = fo.getParent(); p != null; p = p.getParent()) {
                if (p == this) {
                    list.add(fo);
                    break;
                }
            }
        }
    }
}
