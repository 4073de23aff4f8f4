package emo.wp.model;

import doc.model.api.AttributeSet2;
import doc.model.api.Document2;
import doc.model.api.Element2;
import emo.doors.DoorsSheet;
import emo.simpletext.model.AttrHelper;
import emo.simpletext.model.AttributeUtil;
import emo.simpletext.model.ComposeElement;
import emo.simpletext.model.ElementUtil;
import emo.simpletext.model.ESimpleAttributeSet;
import emo.simpletext.model.STAttrStyleManager;
import emo.wp.funcs.crossref.PageNumberValue;

/**
 * The attribute and style manager of a text document: the attribute reads and writes of
 * STAttrStyleManager plus those only documents have (text frames, page numbers, view zooms of the
 * other views, revisions).
 */
public class WPStyleManager extends STAttrStyleManager {

    /** Object attribute keys and their library types. */
    static final int FRAME_KEY = 156;
    static final int PAGE_NUMBER_KEY = 157;
    static final int DRAFT_ZOOM_KEY = 158;
    static final int OUTLINE_ZOOM_KEY = 159;
    static final int READ_ZOOM_KEY = 160;
    static final int WEB_ZOOM_KEY = 161;
    static final int FRAME_TYPE = 536870990;
    static final int PAGE_NUMBER_TYPE = 536870991;
    static final int ZOOM_TYPE = 536870971;

    private boolean changing;

    public WPStyleManager(Document2 doc, int editorType) {
        super(doc, editorType);
    }

    /**
     * Adds a style after the last one of the document's style table (row 50 of the aux sheet: the
     * names at column 0, each after its type digit - odd a paragraph style, even a character style -
     * as the readers store them and the writers read them; the style's attributes at column
     * index + 2) with style ID id (-271), and gives its index.
     */
    @Override
    public int addStyle(short[] styleAttr, String name, int type, int id) {
        DoorsSheet aux = doors.getAuxSheet();
        String[] names = (String[]) getData(aux, 50, 0);
        int index = names == null ? 0 : names.length;
        String[] all = new String[index + 1];
        if (index > 0) {
            System.arraycopy(names, 0, all, 0, index);
        }
        all[index] = type + name;
        ElementUtil.setObject(doors, aux, 50, index + 2, AttributeUtil.setAttr(styleAttr, -271, id));
        ElementUtil.setObject(doors, aux, 50, 0, all);
        return index;
    }

    /**
     * The pool index of the element's attributes with its style (-307) set to styleId and attr
     * added: what WPDocument.msetParagraphStyle gives each paragraph.
     */
    @Override
    public int addStyleToElement(Element2 ele, int styleId, AttributeSet2 attr) {
        ESimpleAttributeSet attrs = attr == null ? new ESimpleAttributeSet() : new ESimpleAttributeSet(attr, doors);
        setBasedStyle(attrs, styleId);
        return addAttrToElement(ele, null, attrs);
    }

    private Object objectOf(AttributeSet2 attrs, int key, int type) {
        if (attrs == null) {
            return null;
        }
        int index = AttributeUtil.getAttr(attrs.getAttributes(doors), key);
        return index == Integer.MIN_VALUE || index < 0 ? null : getObject(type, index);
    }

    private void setObject(ESimpleAttributeSet attrs, int key, int type, Object value) {
        if (value == null) {
            AttributeUtil.setAttr(attrs, key, Integer.MIN_VALUE);
            return;
        }
        AttributeUtil.setAttr(attrs, key, getLib().addValue(type, value));
    }

    // ---------------------------------------------------------------- text frames

    public ParagraphModel getFrameModel(Element2 para) {
        return (ParagraphModel) objectOf(para, FRAME_KEY, FRAME_TYPE);
    }

    public void setFrameModel(ESimpleAttributeSet attrs, ParagraphModel model) {
        setObject(attrs, FRAME_KEY, FRAME_TYPE, model == null ? null : model.copy());
    }

    /** The reading view shows the document's real pages instead of reflowed text (off by default). */
    private static boolean factualPage;

    public static boolean isFactualPage() {
        return factualPage;
    }

    // ---------------------------------------------------------------- page numbers

    public PageNumberValue getPageNumberValue(AttributeSet2 attrs) {
        PageNumberValue v = (PageNumberValue) objectOf(attrs, PAGE_NUMBER_KEY, PAGE_NUMBER_TYPE);
        return v != null ? v : new PageNumberValue();
    }

    public PageNumberValue getPageNumberValue(Element2 section) {
        return getPageNumberValue((AttributeSet2) section);
    }

    public void setPageNumberValue(ESimpleAttributeSet attrs, PageNumberValue value) {
        setObject(attrs, PAGE_NUMBER_KEY, PAGE_NUMBER_TYPE, value);
    }

    /** A sheet section's page-number start (attribute 144, object type 0x20000040); null clears it. */
    public void setAttrValue(ESimpleAttributeSet attrs, emo.commonobj.style.ObjectAttr value) {
        setObject(attrs, 144, 0x20000040, value);
    }

    /**
     * A section element rebuilt with new attributes has been stored in its sheet (HeaderFooterBuilder
     * puts the sections carrying a page value back in row 101): the element now holds its pooled
     * attributes, so their entry gets the element's reference, as WPPasteHandler registers a
     * section's attributes in its sheet (SharedAttrLib.updateAttrRef of the section attribute type).
     */
    public void applyElement(ComposeElement section) {
        if (section == null || doors == null || doors.getSharedAttrLib() == null) {
            return;
        }
        int sheetId = section.getSheet() != null ? section.getSheet().getID() : -1;
        doors.getSharedAttrLib().updateAttrRef(-1, -1, -1, getElementAttrType(section), section.getAttrsID(), sheetId);
    }

    /** The number style of the page numbers of a section. */
    public int getNumberStyle(Element2 section) {
        return getPageNumberValue(section).getNumberStyle();
    }

    // ---------------------------------------------------------------- zooms of the other views

    public void setDraftViewZoom(ESimpleAttributeSet attrs, app.solid.ViewZoomSetting zoom) {
        setObject(attrs, DRAFT_ZOOM_KEY, ZOOM_TYPE, zoom);
    }

    public void setOutlineViewZoom(ESimpleAttributeSet attrs, app.solid.ViewZoomSetting zoom) {
        setObject(attrs, OUTLINE_ZOOM_KEY, ZOOM_TYPE, zoom);
    }

    public void setReadViewZoom(ESimpleAttributeSet attrs, app.solid.ViewZoomSetting zoom) {
        setObject(attrs, READ_ZOOM_KEY, ZOOM_TYPE, zoom);
    }

    public void setWebViewZoom(ESimpleAttributeSet attrs, app.solid.ViewZoomSetting zoom) {
        setObject(attrs, WEB_ZOOM_KEY, ZOOM_TYPE, zoom);
    }

    /** The stored zoom of the draft view, or null when none is stored (ZoomHandler then takes the default). */
    public app.solid.ViewZoomSetting getDraftViewZoom(AttributeSet2 attrs) {
        return (app.solid.ViewZoomSetting) objectOf(attrs, DRAFT_ZOOM_KEY, ZOOM_TYPE);
    }

    public app.solid.ViewZoomSetting getOutlineViewZoom(AttributeSet2 attrs) {
        return (app.solid.ViewZoomSetting) objectOf(attrs, OUTLINE_ZOOM_KEY, ZOOM_TYPE);
    }

    public app.solid.ViewZoomSetting getReadViewZoom(AttributeSet2 attrs) {
        return (app.solid.ViewZoomSetting) objectOf(attrs, READ_ZOOM_KEY, ZOOM_TYPE);
    }

    public app.solid.ViewZoomSetting getWebViewZoom(AttributeSet2 attrs) {
        return (app.solid.ViewZoomSetting) objectOf(attrs, WEB_ZOOM_KEY, ZOOM_TYPE);
    }

    // ---------------------------------------------------------------- paragraphs

    /** The paragraph's own left, right and special indents (raw values), or null when it has none. */
    public int[] getIndents(Element2 para) {
        if (para == null) {
            return null;
        }
        short[] a = para.getAttributes(doors);
        if (!AttributeUtil.hasAttr(a, -327) && !AttributeUtil.hasAttr(a, -326) && !AttributeUtil.hasAttr(a, -325)) {
            return null;
        }
        return new int[] { AttributeUtil.getAttr(a, -327), AttributeUtil.getAttr(a, -326), AttributeUtil.getAttr(a, -325) };
    }

    /**
     * Keeps the indents in a paragraph's other attributes: key 32654, an int array of the shared
     * attribute library (type 536870967, as ParagraphElement.clone copies it; the paste into a
     * text frame removes the same key).
     */
    public void setIndents(ESimpleAttributeSet attrs, IndentInfo info) {
        AttributeUtil.setAttr(attrs, 32654, getLib().addIntArray(info.getIndents().clone(), 536870967));
    }

    /** The combined-characters information of a run (its other attributes' 16370 entry), or null. */
    public Object getComposeInfo(short[] otherAttr) {
        int v = AttributeUtil.getAttr(otherAttr, 16370);
        return v == Integer.MIN_VALUE ? null : Integer.valueOf(v);
    }

    // ---------------------------------------------------------------- revisions

    /** The revision index list without its entry at index. */
    public int[] removeRevisionAt(int[] revisions, int index) {
        if (revisions == null || index < 0 || index >= revisions.length) {
            return revisions;
        }
        int[] r = new int[revisions.length - 1];
        System.arraycopy(revisions, 0, r, 0, index);
        System.arraycopy(revisions, index + 1, r, index, revisions.length - index - 1);
        return r.length == 0 ? null : r;
    }

    /** Starts a style change: the remembered attribute lookups are dropped. */
    public void prepareChange() {
        changing = true;
        resetAttrMemory();
    }

    public boolean isChanging() {
        return changing;
    }

    /** The language of a run's Arabic (complex script) text: attribute -507, an LCID like getLanguageMark's. */
    public int getArabicLanguageMark(AttributeSet2 attrs) {
        return getAttribute(attrs, -507);
    }

    public void setArabicLanguageMark(ESimpleAttributeSet attr, int value) {
        AttributeUtil.setAttr(attr, -507, value);
    }

    /**
     * The run colour of a view that sizes runs of a flagged kind by style 153 (TextRunView5 under
     * AttrFilter.scaleText, right after their font took style 153's size): with fromStyle the colour
     * of that style, else the run's own as getFontColorForView gives it.
     */
    public com.android.java.awt.Color getFontColorSpecial(AttributeSet2 aset, AttributeSet2 parentAset, boolean autoColor,
            boolean xor, int defaultColor, boolean fromStyle) {
        if (fromStyle) {
            ESimpleAttributeSet style = new ESimpleAttributeSet(getStyleByID(153));
            return getFontColorForView(style, style, autoColor, xor, defaultColor);
        }
        return getFontColorForView(aset, parentAset, autoColor, xor, defaultColor);
    }

    // ---------------------------------------------------------------- hyperlinks and actions on text
    // A run keeps them by index in its own attributes, the way the readers store them (FieldImporter
    // applyAutoshape, SlideXmlReader, ShapeComposer) and the writers read them (SlideTextWriter,
    // BaseExporter): 32728 the column of the HyperLink in row 30 of the document's aux sheet, 32727 the
    // click and 32726 the mouse-over ActionInfo in row 29. PGActionManager sets 32728 itself next to the
    // click action (click.getHyperlinkCol()).
    static final int HYPERLINK_KEY = 32728;
    static final int CLICK_ACTION_KEY = 32727;
    static final int MOVE_ACTION_KEY = 32726;

    private Object auxObject(AttributeSet2 attrs, int key, int row) {
        if (attrs == null || doors == null || doors.getAuxSheet() == null) {
            return null;
        }
        short[] others = attrs.getOtherAttr();
        int index = AttributeUtil.getAttr(AttributeUtil.hasAttr(others, key) ? others : attrs.getAttributes(doors), key);
        if (index < 0 || index == Integer.MAX_VALUE) {
            return null;
        }
        return doors.getAuxSheet().getCellObject(row, index);
    }

    /** Stores value in the row of the aux sheet and keeps its column under key; null removes the key. */
    private void setAuxObject(ESimpleAttributeSet attr, int key, int row, Object value) {
        if (attr == null) {
            return;
        }
        if (value == null || doors == null || doors.getAuxSheet() == null) {
            attr.setAttributes(AttributeUtil.removeAttr(AttributeUtil.attrs(attr), key));
            return;
        }
        AttributeUtil.setAttr(attr, key, doors.getAuxSheet().setCellObject(row, value));
    }

    @Override
    public emo.commonkit.caption.HyperLink getHyperLink(AttributeSet2 attrs) {
        Object link = auxObject(attrs, HYPERLINK_KEY, 30);
        return link instanceof emo.commonkit.caption.HyperLink ? (emo.commonkit.caption.HyperLink) link : null;
    }

    @Override
    public void setHyperLink(ESimpleAttributeSet attr, emo.commonkit.caption.HyperLink link) {
        setAuxObject(attr, HYPERLINK_KEY, 30, link);
    }

    @Override
    public emo.commonobj.pg.ActionInfo getClickActionInfo(AttributeSet2 attrs) {
        Object info = auxObject(attrs, CLICK_ACTION_KEY, 29);
        return info instanceof emo.commonobj.pg.ActionInfo ? (emo.commonobj.pg.ActionInfo) info : null;
    }

    @Override
    public void setClickActionInfo(ESimpleAttributeSet attr, emo.commonobj.pg.ActionInfo info) {
        setAuxObject(attr, CLICK_ACTION_KEY, 29, info);
    }

    @Override
    public emo.commonobj.pg.ActionInfo getMoveActionInfo(AttributeSet2 attrs) {
        Object info = auxObject(attrs, MOVE_ACTION_KEY, 29);
        return info instanceof emo.commonobj.pg.ActionInfo ? (emo.commonobj.pg.ActionInfo) info : null;
    }

    @Override
    public void setMoveActionInfo(ESimpleAttributeSet attr, emo.commonobj.pg.ActionInfo info) {
        setAuxObject(attr, MOVE_ACTION_KEY, 29, info);
    }
}
