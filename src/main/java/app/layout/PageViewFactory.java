package app.layout;

import doc.model.api.Document2;
import doc.model.api.Element2;
import emo.interfacekit.table.TableUtils;
import emo.simpletext.func.field.Field;
import emo.simpletext.model.ParagraphUtil;
import emo.table.view.FTView;
import emo.wp.control.LinkRangeView;
import emo.wp.funcs.field.FieldHandler;
import emo.wp.model.WPStyleManager;
import layout.view.FloatRectangle;
import layout.view.LayoutView;

/**
 * Creates the views of the paged layout: pages, section areas, paragraph and table views, lines
 * and text runs, and the scratch rectangles the view code measures with.
 * <p>
 * Views are made anew each time and left to the garbage collector when they are released, so
 * the release calls of the views ({@link #release}, {@link #unregister}, {@link #detach}) have
 * nothing to hand back.
 */
public class PageViewFactory {

    /** View type of a page. */
    public static final short PAGE = 7;
    /** View type of the area of a section on a page. */
    public static final short SECTION = 6;

    public static final PageViewFactory instance = new PageViewFactory();
    public static final PageViewFactory pool = instance;
    public static final PageViewFactory layoutHelper = instance;

    /**
     * The view of the given type for an element: 6 the area of a section on a page, 12 and 13 a
     * linked range (12 for a linked sheet range); any other type (the root's page type) a page.
     */
    public static LayoutView createView(Element2 element, short type, Object unused) {
        switch (type) {
            case SECTION:
                return new SectionView(element);
            case 12:
            case 13:
                return new LinkRangeView(element, type);
            default:
                return new SectionView2(element);
        }
    }

    /**
     * The paragraph-level view of a body element: a table view for a table, a text-frame view for
     * a paragraph with a frame, else a paragraph.
     */
    public static LayoutView createParagraphView(WPStyleManager sm, Element2 element, Document2 doc) {
        if (ParagraphUtil.isTableParagraph(doc, element)) {
            // the table paragraph carries its table's link (16048): an offset lookup lands on a leaf
            return new FTView(element, TableUtils.getTableOfElement(element, doc));
        }
        if (sm != null && sm.getFrameModel(element) != null) {
            return new ContentElement(element);
        }
        return new PageContainerView(element);
    }

    public static LayoutView createView(WPStyleManager sm, Element2 element, Document2 doc) {
        return createParagraphView(sm, element, doc);
    }

    /** A line of the given paragraph element. */
    public static LineLayoutView createLineView(Element2 paragraph) {
        return new LineLayoutView(paragraph);
    }

    /**
     * The view of a leaf: a shape's view for the mark of an inline shape (layout type 6), the page
     * number view for the shown result of a PAGE, NUMPAGES or SECTIONPAGES field (fields 55, 98, 58: number
     * types 0, 1, 2; its number is the page's or the page count, not the stored one), else a text run.
     * offset is where the run starts.
     */
    public static LayoutView createLeafView(Element2 leaf, Document2 doc, long offset) {
        int column = doc.getAttributeStyleManager().getAutoshape(leaf.getAttributes());
        app.editor.ShapeObject shape = column >= 0 ? app.solid.SolidLinkUtils.getSolidAt(doc, column) : null;
        if (shape != null && shape.getLayoutType() == 6) {
            return new AutoShapeView(leaf);
        }
        if (doc.getAttributeStyleManager().isField(leaf.getAttributes())
                && !doc.getAttributeStyleManager().isFieldHidden(leaf.getAttributes())) {
            Field field = ((FieldHandler) doc.getHandler(4)).getOutsideField(offset);
            int id = field != null ? field.getFieldID() : 0;
            if (id == 55 || id == 98 || id == 58) {
                PageNumberView view = new PageNumberView(leaf);
                view.setNumberType(id == 98 ? 1 : id == 58 ? 2 : 0);
                return view;
            }
        }
        return new TextRunView4(leaf);
    }

    public static FloatRectangle create() {
        return new FloatRectangle();
    }

    public static FloatRectangle createRect() {
        return new FloatRectangle();
    }

    public static FloatRectangle createRectangle() {
        return new FloatRectangle();
    }

    public static FloatRectangle getDefault() {
        return new FloatRectangle();
    }

    public static FloatRectangle getInstance() {
        return new FloatRectangle();
    }

    public static FloatRectangle getTempRect() {
        return new FloatRectangle();
    }

    public static FloatRectangle obtainFloatRect() {
        return new FloatRectangle();
    }

    public static FloatRectangle obtainRect() {
        return new FloatRectangle();
    }

    public static FloatRectangle obtainRectangle() {
        return new FloatRectangle();
    }

    public static FloatRectangle obtainTempRect() {
        return new FloatRectangle();
    }

    /** Views are not pooled: nothing is kept between documents. */
    public static void clear() {
    }

    /** A released view is left to the garbage collector. */
    public void release(Object view) {
    }

    public void unregister(Object view) {
    }

    public void detach(Object view) {
    }
}
