package emo.wp.control;

import app.editor.ShapeObject;
import app.layout.PooledCacheItem;
import doc.model.api.Document2;
import doc.model.api.Element2;
import emo.interfaces.ss.LinkRangeModel;
import emo.interfaces.ss.SheetTableView;
import emo.simpletext.view.BaseView;

/**
 * The view of a linked sheet range in the text: it shows the range's model through its sheet
 * table view (or a cached picture of it) and may be split into fragments over pages, each
 * fragment pointing at the next and the previous one. Type 24 is a range the text wraps around,
 * 25 one that stands in the line.
 */
public class LinkRangeView extends BaseView {

    /** Set while the range is selected (the selection paints its frame). */
    public boolean selected;

    private final int type;
    private LinkRangeModel model;
    private SheetTableView workTable;
    private PooledCacheItem cacheObj;
    private LinkRangeView prevFrag;
    private boolean fragment;
    /** Where this fragment starts, counted from the start of the range's element. */
    private long fragOffset;
    private int textDirection;
    /** The offsets last set from the position dialog (raw dialog values). */
    private float horizontalOffset;
    private float verticalOffset;

    public LinkRangeView(Element2 element, int type) {
        super(element);
        this.type = type;
    }

    @Override
    public int getType() {
        return type;
    }

    /** The range wraps the text around it. */
    public boolean isWrap() {
        return type == 24;
    }

    /** The shape that holds the range's position and wrapping settings, or null. */
    public ShapeObject getInfo() {
        Document2 doc = getDocument();
        if (doc == null || element == null) {
            return null;
        }
        int id = doc.getAttributeStyleManager().getAutoshape(element.getAttributes());
        Object shape = id < 0 ? null : doc.getAuxSheet().getCellObject(49, id);
        return shape instanceof ShapeObject ? (ShapeObject) shape : null;
    }

    public LinkRangeModel getModel() {
        return model;
    }

    public void setModel(LinkRangeModel model) {
        this.model = model;
    }

    public SheetTableView getWorkTable() {
        return workTable;
    }

    public void setWorkTable(SheetTableView workTable) {
        this.workTable = workTable;
    }

    public PooledCacheItem getCacheObj() {
        return cacheObj;
    }

    public void setCacheObj(PooledCacheItem cacheObj) {
        this.cacheObj = cacheObj;
    }

    @Override
    public LinkRangeView getNextFrag() {
        return (LinkRangeView) nextFrag;
    }

    public void setNextFrag(LinkRangeView frag) {
        nextFrag = frag;
    }

    public LinkRangeView getPrevFrag() {
        return prevFrag;
    }

    public void setPrevFrag(LinkRangeView frag) {
        prevFrag = frag;
    }

    /** The view continues a range begun on an earlier page. */
    @Override
    public boolean isFrag() {
        return fragment;
    }

    public void setFragment(boolean fragment) {
        this.fragment = fragment;
    }

    /**
     * A fragment made for the next page starts at start (a document offset): it is a continuation
     * when that is past the start of the range's element (as PageContainerView.setFragOffset).
     */
    public void setFragOffset(long start, Document2 doc) {
        long elemStart = element != null && doc != null ? element.getStartOffset(doc) : start;
        fragOffset = Math.max(0L, start - elemStart);
        fragment = fragOffset > 0;
    }

    public void setTextDirection(int direction) {
        textDirection = direction;
        setDirection((short) direction);
    }

    /** Keeps the dialog's horizontal position; the view itself is placed by the layout. */
    public void setHorizontalOffset(float offset, boolean fromDialog) {
        horizontalOffset = offset;
    }

    public void setVerticalOffset(float offset, boolean fromDialog) {
        verticalOffset = offset;
    }
}
