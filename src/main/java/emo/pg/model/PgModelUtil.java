package emo.pg.model;

import android.graphics.Bitmap;
import android.graphics.PointF;
import android.graphics.RectF;
import android.view.View;

import app.editor.EditorController;
import app.editor.ShapeEditor;
import app.editor.ShapeObject;

import com.android.java.awt.Color;
import com.android.java.awt.Font;
import com.android.java.awt.FontMetrics;
import com.android.java.awt.Graphics2D;
import com.android.java.awt.GraphicsContext;
import com.android.java.awt.RenderingHints;
import com.android.java.awt.image.BufferedImage;

import emo.commonkit.caption.HyperLink;
import emo.commonkit.number.NumberFormatter;
import emo.commonobj.CustomShowList;
import emo.commonobj.pg.CustomShow;
import emo.commonobj.pg.SlideLayout;
import emo.commonpg.PGRenderUtils;
import emo.doors.AttrUtil;
import emo.doors.DoorsRegistry;
import emo.doors.DoorsSheet;
import emo.doors.DoorsWorkbook;
import emo.doors.undo.ECompoundEdit;
import emo.interfaces.pg.Slide2;
import emo.interfaces.pg.event.ObjectChangeEvent;
import emo.main.MainApp;
import emo.pg.model.shape.SlideObject;
import emo.pg.model.slide.BasicSlide;
import emo.pg.model.slide.MainMaster;
import emo.pg.model.slide.Master;
import emo.pg.model.slide.NotePage;
import emo.pg.model.slide.Slide;
import emo.pg.ptext.PModelUtil;
import emo.pg.undo.ClearContentEdit;
import emo.pg.undo.CustomShowUndoableEdit;
import emo.pg.undo.ObjSizeChangeEdit;
import emo.pg.undo.TextRecalcEdit;
import emo.pg.view.PresentationView;
import emo.resource.object.insert.FieldConstantsObj;
import emo.simpletext.model.undo.UndoEdit2;
import emo.system.link.ClipItem;
import emo.system.link.pastelink.PasteLinkUtils;
import emo.wp.control.TextObject;

import java.util.List;

/**
 * Model helpers of the presentation engine: placeholder kinds, the built-in slide layouts, holder
 * creation and placement from the master, header and footer attributes, slide rendering into
 * bitmaps, page scaling and the presentation-wide watermark.
 * <p>
 * Placeholder types: 1 and 2 are the slide master's title and body, 3 and 10 the title master's
 * title and subtitle, 4 and 5 the notes master's slide image and body, 6 date, 7 slide number,
 * 8 footer, 9 header, 11 and 12 a notes page's slide image and body, 13 title, 14 body, 15 centre
 * title, 16 subtitle, 17 vertical title, 18 vertical body, 19 object, 20 chart, 21 table, 22 clip
 * art, 23 organisation chart, 24 media.
 */
public final class PgModelUtil {

    private PgModelUtil() {
    }

    // ---------------------------------------------------------------- placeholder kinds

    /** Any placeholder (-1 and 0 mark ordinary shapes). */
    public static boolean isPlaceHolder(int type) {
        return type != -1 && type != 0;
    }

    /** Title placeholders of slides and masters. */
    public static boolean isTitleType(int type) {
        return type == 1 || type == 3 || PGRenderUtils.isOddPlaceholderType(type);
    }

    /** Subtitle placeholders of slides and of the title master. */
    public static boolean isSubTitleType(int type) {
        return type == 16 || type == 10;
    }

    /** Body text placeholders of slides and of the slide master. */
    public static boolean isBodyType(int type) {
        return type == 2 || type == 14 || type == 18;
    }

    /** Placeholders whose text belongs to the slide outline: titles, bodies and subtitles. */
    public static boolean isTextPlaceHolder(int type) {
        return PGRenderUtils.isOddPlaceholderType(type) || PGRenderUtils.isEvenPlaceholderType(type);
    }

    /** Placeholders animated as one unit even when paragraphs are chosen: the titles. */
    public static boolean isWholeShapePlaceHolder(int type) {
        return PGRenderUtils.isOddPlaceholderType(type);
    }

    /** Placeholders whose text has one outline level: the titles and the subtitles. */
    public static boolean isSingleLevelPlaceHolder(int type) {
        return isTitleType(type) || isSubTitleType(type);
    }

    /** Placeholders a slide layout places (13 to 24). */
    public static boolean isContentHolderType(int type) {
        return type >= 13 && type <= 24;
    }

    /** The slide image placeholders of notes pages and the notes master: left out of text search. */
    public static boolean isSkippedPlaceholder(int type) {
        return type == 4 || type == 11;
    }

    /** Date, number, footer and header placeholders: their text is generated, so search skips it. */
    public static boolean isHiddenPlaceholder(int type) {
        return type >= 6 && type <= 9;
    }

    /** Vertical placeholders lay out their text vertically, which the holder's text flag records. */
    public static boolean needsTextFlag(int type) {
        return type == 17 || type == 18;
    }

    /** A placeholder shape whose text may be edited (not the generated header or footer ones). */
    public static boolean isEditableText(ShapeObject obj) {
        if (obj == null || obj.getHide() != 0) {
            return false;
        }
        int type = obj.getPlaceHolderType();
        return isPlaceHolder(type) && !isHiddenPlaceholder(type) && !isSkippedPlaceholder(type)
                && obj.getDataByPointer() instanceof TextObject;
    }

    /** The notes page holders (slide image and notes body) that take master updates. */
    public static boolean isHolderForUpdate(ShapeObject holder) {
        if (holder == null) {
            return false;
        }
        int type = holder.getPlaceHolderType();
        return type == 11 || type == 12;
    }

    /** True when a changed shape type must be passed on to linked placeholders. */
    public static boolean needsHolderUpdate(ShapeObject[] objs) {
        if (objs == null) {
            return false;
        }
        for (ShapeObject obj : objs) {
            if (obj != null && (obj.isMasterHolder() || (obj.isSlideHolder() && isContentHolderType(obj.getPlaceHolderType())))) {
                return true;
            }
        }
        return false;
    }

    /** True when every shape still has a slide to live on. */
    public static boolean isValidObjects(ShapeObject[] objs) {
        if (objs == null || objs.length == 0) {
            return false;
        }
        for (ShapeObject obj : objs) {
            if (obj == null || obj.getParent() == null) {
                return false;
            }
        }
        return true;
    }

    /**
     * True when a header or footer placeholder shows other text than texts gives for its kind
     * (texts: footer, date, number, header, as SlideView builds them).
     */
    public static boolean needsHeaderFooterUpdate(ShapeObject shape, String[] texts) {
        if (shape == null || texts == null || !(shape.getDataByPointer() instanceof TextObject)) {
            return false;
        }
        String wanted;
        switch (shape.getPlaceHolderType()) {
            case 8:
                wanted = texts.length > 0 ? texts[0] : null;
                break;
            case 6:
                wanted = texts.length > 1 ? texts[1] : null;
                break;
            case 7:
                wanted = texts.length > 2 ? texts[2] : null;
                break;
            case 9:
                wanted = texts.length > 3 ? texts[3] : null;
                break;
            default:
                return false;
        }
        if (wanted == null) {
            return false;
        }
        String shown = ((TextObject) shape.getDataByPointer()).getTextString();
        if (shown == null) {
            return wanted.length() > 0;
        }
        if (shown.endsWith("\n") || shown.endsWith("\r")) {
            shown = shown.substring(0, shown.length() - 1);
        }
        return !shown.equals(wanted);
    }

    // ---------------------------------------------------------------- layouts

    /**
     * Placeholder types of the built-in layouts by layout type; types without holders (2 to 6 and
     * 16, the blank layouts) have none. The counts match SlideLayout.getHolderCount.
     */
    private static final int[][] LAYOUT_HOLDERS = {
            {15, 16},               // 0 title slide
            {13, 14},               // 1 title and text
            {}, {}, {}, {}, {},     // 2 to 6 blank
            {13},                   // 7 title only
            {13, 14, 14},           // 8 title and two texts
            {13, 14, 20},           // 9 title, text and chart
            {13, 20, 14, 14},       // 10 title, chart and two texts
            {13, 19, 14, 14},       // 11 title, object and two texts
            {13, 14, 14, 19},       // 12 title, two texts and object
            {13, 19, 19, 14},       // 13 title, two objects and text
            {13, 19, 19, 19, 19},   // 14 title and four objects
            {19},                   // 15 object only
            {},                     // 16 blank
            {17, 18},               // 17 vertical title and text
            {13, 14, 19},           // 18 title, text and object
    };

    /**
     * A new layout of the given type for a new slide, or null outside 0..18. Type 2 is the slide
     * master's own layout: the slide follows it with the master's title and text (type 1).
     */
    public static SlideLayout getLayout(int layoutType) {
        return getSlideLayout(layoutType == 2 ? 1 : layoutType);
    }

    /** A new layout of the given type, or null outside 0..18. */
    public static SlideLayout getSlideLayout(int layoutType) {
        if (layoutType < 0 || layoutType >= LAYOUT_HOLDERS.length) {
            return null;
        }
        SlideLayout layout = new SlideLayout();
        layout.setLayoutType(layoutType);
        int[] holders = LAYOUT_HOLDERS[layoutType];
        for (int i = 0; i < holders.length; i++) {
            layout.setHolderType(i, holders[i]);
        }
        return layout;
    }

    /** The layout type, -1 for no layout. */
    public static int getLayoutType(SlideLayout layout) {
        return layout == null ? -1 : layout.getLayoutType();
    }

    // ---------------------------------------------------------------- holders

    /**
     * A placeholder of the given type for the slide: a text shape on the presentation's aux sheet
     * whose text range is styled from the slide's master (PModelUtil.initRange), with the master's
     * holder attributes as parent attributes. applySetPen restyles it for the slide's layout.
     */
    public static ShapeObject createHolder(Slide slide, int holderType, boolean applySetPen) {
        Presentation presentation = slide.getParent();
        DoorsSheet auxSheet = presentation.getAuxSheet();
        TextObject textObject = new TextObject(auxSheet, 14);
        ShapeObject holder = presentation.getMediator().getSolidObject(textObject);
        textObject.setSolidObject(holder);
        holder.setPlaceHolderType(holderType);
        holder.setParent(slide);
        MainMaster master = slide.getMaster();
        if (master != null) {
            int[] lib = PGRenderUtils.isOddPlaceholderType(holderType) ? master.getHolderLib1() : master.getHolderLib2();
            if (lib != null) {
                holder.setParentLib(lib, presentation.getMediator());
            }
            PModelUtil.initRange(presentation.getMainSheet(), holder, master);
            if (applySetPen) {
                PModelUtil.changeStyleForLayout(holder, slide);
            }
        }
        return holder;
    }

    /**
     * Places a slide holder where the master puts its kind: titles at the master's title, the
     * other layout holders share the master's body area (one column, two columns, a column and a
     * split column, or a two-column grid), header and footer holders at the master's own ones.
     * Returns the undo edit of the size change, or null when the holder was not moved.
     */
    public static UndoEdit2 applyHolderPosition(Presentation presentation, Slide slide, ShapeObject holder) {
        if (presentation == null || slide == null || holder == null) {
            return null;
        }
        float[] bounds = getHolderBounds(presentation, slide, holder);
        if (bounds == null) {
            return null;
        }
        if (holder.getX() == bounds[0] && holder.getY() == bounds[1]
                && holder.getWidth() == bounds[2] && holder.getHeight() == bounds[3]) {
            return null;
        }
        ObjSizeChangeEdit edit = new ObjSizeChangeEdit(presentation.getMediator(), holder);
        holder.setChangeContent(false);
        holder.setBounds(bounds[0], bounds[1], bounds[2], bounds[3], presentation.getMediator());
        holder.setChangeContent(true);
        holder.setWantRecalTextSize();
        return edit;
    }

    /** Puts an existing holder back to its layout place; the edit records the move. */
    public static UndoEdit2 reapplyHolder(ShapeObject holder) {
        if (holder == null || !(holder.getParent() instanceof Slide)) {
            return null;
        }
        Slide slide = (Slide) holder.getParent();
        holder.setPositionModify(false);
        return applyHolderPosition(slide.getParent(), slide, holder);
    }

    private static float[] getHolderBounds(Presentation presentation, Slide slide, ShapeObject holder) {
        int type = holder.getPlaceHolderType();
        MainMaster master = slide.getMaster();
        float screenW = presentation.getSlideScreenWidth();
        float screenH = presentation.getSlideScreenHeight();
        if (type >= 6 && type <= 9) {
            ShapeObject mh = master == null ? null : master.getHolder(type);
            return mh == null ? null : new float[]{mh.getX(), mh.getY(), mh.getWidth(), mh.getHeight()};
        }
        if (!isContentHolderType(type)) {
            return null;
        }
        if (PGRenderUtils.isOddPlaceholderType(type)) {
            ShapeObject mh = master == null ? null : master.getMainHolder1();
            if (mh != null) {
                return new float[]{mh.getX(), mh.getY(), mh.getWidth(), mh.getHeight()};
            }
            return new float[]{screenW * 0.05F, screenH * 0.039895013F, screenW * 0.9003937F, screenH * 0.16692914F};
        }
        float[] area;
        ShapeObject body = master == null ? null : master.getMainHolder2();
        if (body != null) {
            area = new float[]{body.getX(), body.getY(), body.getWidth(), body.getHeight()};
        } else {
            area = new float[]{screenW * 0.05F, screenH * 0.2335958F, screenW * 0.9003937F, screenH * 0.6603675F};
        }
        SlideLayout layout = slide.getSlideLayout();
        int count = 0;
        int index = 0;
        int position = holder.getLayoutPosition();
        if (layout != null) {
            int holders = layout.getHolderCount();
            for (int i = 0; i < holders; i++) {
                if (!PGRenderUtils.isOddPlaceholderType(layout.getHolderType(i))) {
                    if (i < position) {
                        index++;
                    }
                    count++;
                }
            }
        }
        if (count <= 1) {
            return area;
        }
        float gap = area[2] * 0.02F;
        float halfW = (area[2] - gap) / 2;
        if (count == 2) {
            return new float[]{area[0] + index * (halfW + gap), area[1], halfW, area[3]};
        }
        if (count == 3) {
            if (index == 0) {
                return new float[]{area[0], area[1], halfW, area[3]};
            }
            float halfH = (area[3] - gap) / 2;
            return new float[]{area[0] + halfW + gap, area[1] + (index - 1) * (halfH + gap), halfW, halfH};
        }
        int rows = (count + 1) / 2;
        float rowH = (area[3] - gap * (rows - 1)) / rows;
        int col = index % 2;
        int row = index / 2;
        return new float[]{area[0] + col * (halfW + gap), area[1] + row * (rowH + gap), halfW, rowH};
    }

    /** The holder attribute indexes a master keeps for its holder's kind. */
    public static int[] getHolderLib(ShapeObject holder) {
        return holder == null ? null : holder.getMasterAtt();
    }

    /** A master holder whose text was replaced takes the master's holder attributes again. */
    public static void updateMasterHolder(MainMaster master, ShapeObject holder) {
        if (master == null || holder == null) {
            return;
        }
        int type = holder.getPlaceHolderType();
        int[] lib = (type == 1 || type == 3) ? master.getHolderLib1() : master.getHolderLib2();
        if (lib != null) {
            holder.setMasterAtt(lib);
        }
        holder.setMasterHolder(true);
        holder.setParent(master);
        holder.setWantRecalTextSize();
        master.refresh(holder);
    }

    /**
     * Detaches a shape's content (its text or embedded object), keeping it in the sheet so the
     * returned edit can put it back.
     */
    public static UndoEdit2 clearShapeContent(ShapeObject obj) {
        ECompoundEdit edit = new ECompoundEdit();
        if (obj != null && obj.getDataPointer() >= 0) {
            ClearContentEdit clear = new ClearContentEdit(obj);
            obj.setDataPointer(-1);
            if (obj.getPlaceHolderType() == 20) {
                obj.setObjectType(14);
            }
            if (obj.getParent() instanceof BasicSlide) {
                BasicSlide slide = (BasicSlide) obj.getParent();
                slide.getParent().fireObjectChangeEvent(new ObjectChangeEvent(slide, 203, obj));
            }
            PasteLinkUtils.removeLinkFromCell(obj);
            edit.addEdit(clear);
        }
        edit.end();
        return edit;
    }

    /** Fits a slide image holder into the upper half of its notes page, keeping the slide's ratio. */
    public static void resetSlideImageBounds(ShapeObject shape, BasicSlide page) {
        Presentation presentation = page.getParent();
        float noteW = presentation.getNoteScreenWidth();
        float noteH = presentation.getNoteScreenHeight();
        float slideW = presentation.getSlideScreenWidth();
        float slideH = presentation.getSlideScreenHeight();
        float maxW = noteW * 0.75F;
        float maxH = noteH * 0.4F;
        float scale = Math.min(maxW / slideW, maxH / slideH);
        float w = slideW * scale;
        float h = slideH * scale;
        shape.setBounds((noteW - w) / 2, noteH * 0.075F, w, h, presentation.getMediator());
    }

    /** Points a shape at the slide it is painted or played on (master shapes are lent out). */
    public static void bindObjectToSlide(ShapeObject shape, Slide2 slide) {
        if (shape != null) {
            shape.setParent(slide);
        }
    }

    /** Puts a shape that playback lent to the current slide back to its own slide. */
    public static void restoreShape(ShapeObject shape, Slide2 owner) {
        if (shape != null && owner != null) {
            shape.setParent(owner);
            shape.setWantRecalTextSize();
        }
    }

    /** Shapes that were added back or changed recompute their text size on the next layout. */
    public static void refreshAfterChange(ShapeObject[] objs) {
        if (objs == null) {
            return;
        }
        for (ShapeObject obj : objs) {
            if (obj != null && obj.getDataByPointer() instanceof TextObject) {
                obj.setWantRecalTextSize();
            }
        }
    }

    // ---------------------------------------------------------------- slides and masters

    /** A slide or notes page copied column to column opens on its presentation. */
    public static void initSlide(BasicSlide slide) {
        Presentation presentation = slide.getParent();
        if (presentation == null && slide.getSheet() != null) {
            presentation = (Presentation) PGRenderUtils.getPresentationOf(slide.getSheet());
        }
        if (presentation != null) {
            slide.open(presentation);
        }
    }

    /** A presentation made by this program gets a notes page for every slide before it is shown. */
    public static void initPresentation(Presentation presentation) {
        int count = presentation.getSlideCount();
        for (int i = 0; i < count; i++) {
            presentation.requestNotePage(i);
        }
    }

    /** Readies a slide for playing: it is opened on its presentation and its text laid out again. */
    public static void prepareSlide(BasicSlide slide) {
        if (slide == null) {
            return;
        }
        if (slide.getParent() != null) {
            slide.open(slide.getParent());
        }
        ShapeObject[] shapes = slide.getObjects();
        if (shapes != null) {
            refreshAfterChange(shapes);
        }
    }

    /** A copy of a master on the given sheet, in the given column of the master row (101). */
    public static MainMaster cloneMainMaster(MainMaster source, DoorsSheet sheet, int column) {
        MainMaster master = (MainMaster) AttrUtil.copyAttrUnit(source.getSheet(), 101, source.getCol(), sheet, 101, column, 1 << 29);
        master.setCol(column);
        master.setSheet(sheet);
        return master;
    }

    /** The master whose name or source file is the given name, or null. */
    public static MainMaster findMasterByName(Presentation presentation, String name) {
        if (name == null) {
            return null;
        }
        int count = presentation.getMainMasterCount();
        for (int i = 0; i < count; i++) {
            MainMaster master = presentation.getMainMaster_2(i);
            if (master != null && (name.equals(master.getMasterName()) || name.equals(master.getMasterSource()))) {
                return master;
            }
        }
        return null;
    }

    /** name, or name with the lowest number appended that no master of the presentation uses. */
    public static String uniqueMasterName(Presentation presentation, String name) {
        if (name == null) {
            name = "";
        }
        String candidate = name;
        int n = 1;
        while (hasMasterName(presentation, candidate)) {
            candidate = name + "_" + n++;
        }
        return candidate;
    }

    private static boolean hasMasterName(Presentation presentation, String name) {
        int count = presentation.getMainMasterCount();
        for (int i = 0; i < count; i++) {
            MainMaster master = presentation.getMainMaster_2(i);
            if (master != null && name.equals(master.getMasterName())) {
                return true;
            }
        }
        return false;
    }

    /** True when all slides use one master. */
    public static boolean isSameMaster(Slide[] slides) {
        if (slides == null || slides.length == 0) {
            return false;
        }
        MainMaster first = slides[0] == null ? null : slides[0].getMaster();
        for (Slide slide : slides) {
            if (slide == null || slide.getMaster() != first) {
                return false;
            }
        }
        return true;
    }

    /** True when the clip was copied from this presentation's own sheet. */
    public static boolean isSamePresentation(Presentation presentation, ClipItem clipItem) {
        if (presentation == null || clipItem == null) {
            return false;
        }
        DoorsSheet sheet = presentation.getMainSheet();
        DoorsWorkbook book = DoorsRegistry.findBook(clipItem.getSourceBinderName());
        return book != null && book == sheet.getParent() && clipItem.getSourceSheetID() == sheet.getID();
    }

    /** Removes the slide from every custom show; the edit puts it back at its old places. */
    public static UndoEdit2 createCustomShowEdit(CustomShowList list, BasicSlide slide) {
        ECompoundEdit edit = new ECompoundEdit();
        int shows = list.size();
        int id = slide.getID();
        for (int i = 0; i < shows; i++) {
            CustomShow show = list.get(i);
            if (show == null) {
                continue;
            }
            for (int pos = show.getLength() - 1; pos >= 0; pos--) {
                if (show.getSlideID(pos) == id) {
                    show.remove(pos);
                    edit.addEdit(new CustomShowUndoableEdit(show, pos, slide));
                }
            }
        }
        edit.end();
        return edit;
    }

    /** Number of presentation sheets in the workbook of the given sheet. */
    public static int getSheetCount(DoorsSheet sheet) {
        DoorsWorkbook book = sheet.getParent();
        int count = 0;
        int sheets = book.getSheetCount();
        for (int i = 0; i < sheets; i++) {
            DoorsSheet s = book.getSheet(i);
            if (s != null && s.getAppType() == 2) {
                count++;
            }
        }
        return count;
    }

    /** Index of the sound named name in the presentation's sound list, -1 when absent. */
    public static int indexOfSound(String name, String[] sounds) {
        if (name == null || sounds == null) {
            return -1;
        }
        for (int i = 0; i < sounds.length; i++) {
            if (name.equals(sounds[i])) {
                return i;
            }
        }
        return -1;
    }

    /** Follows a hyperlink of a slide: a slide link shows that slide, any other opens the address. */
    public static void gotoHyperLink(HyperLink link) {
        if (link == null) {
            return;
        }
        Presentation presentation = getActivePresentation();
        if (presentation != null && link.getPGType() == 0 && link.getSlideID() >= 0) {
            int index = presentation.getSlideIndex(link.getSlideID());
            if (index >= 0) {
                presentation.changeSlideNo(index);
                return;
            }
        }
        String address = link.getHyperlinkAddress();
        if (address != null && address.length() > 0 && MainApp.getInstance() != null) {
            MainApp.getInstance().actionEvent(531, address);
        }
    }

    private static Presentation getActivePresentation() {
        MainApp app = MainApp.getInstance();
        PresentationView view = app == null ? null : app.getPresentationView();
        return view == null ? null : view.getPresentation();
    }

    /** Redraws the outline after its text changed. */
    public static void refreshOutline(PresentationView view) {
        if (view != null && view.getOutlinePane() != null) {
            view.getOutlinePane().repaint();
        }
    }

    /** The view a delayed paint is waiting to invalidate (Presentation.delayPaint). */
    public static View pendingView;

    /** Forgets the pending view of a view that is disposed. */
    public static void disposeView(PresentationView view) {
        if (pendingView == view) {
            pendingView = null;
        }
        sharedSlideObject = null;
    }

    // ---------------------------------------------------------------- header and footer

    /** Attribute keys of a slide's or the presentation's header and footer settings. */
    private static final int[] HEADER_FOOTER_KEYS = {
            16061, 16062, 16063, 16065, 16066, 16067, 16099, 32742, 32743, 32744
    };

    /** The header and footer attributes among others, null when it has none. */
    public static short[] getHeaderFooter(short[] others) {
        short[] result = null;
        for (int key : HEADER_FOOTER_KEYS) {
            int value = AttrUtil.getInt(others, key);
            if (AttrUtil.isSet(value)) {
                result = AttrUtil.setInt(result, key, value, false);
            }
        }
        return result;
    }

    /** others without its header and footer attributes. */
    public static short[] removeHeaderFooter(short[] others) {
        for (int key : HEADER_FOOTER_KEYS) {
            others = AttrUtil.remove(others, key);
        }
        return others;
    }

    /** Language formats of automatic dates: 0 Chinese, 1 English. */
    public static int getMaxLanguageFormat() {
        return 1;
    }

    /** Number of automatic date and time formats of a language format. */
    public static int getDateTimeFormatCount(int languageFormat) {
        return languageFormat == 1 ? FieldConstantsObj.ENGLISH_DATE_TIME_FORMAT.length
                : FieldConstantsObj.CHINESE_DATE_TIME_FORMAT.length;
    }

    /** Today's date and time in the chosen format of the language format, null for a bad index. */
    public static String formatDateTime(int languageFormat, int index) {
        String[] formats = languageFormat == 1 ? FieldConstantsObj.ENGLISH_DATE_TIME_FORMAT
                : FieldConstantsObj.CHINESE_DATE_TIME_FORMAT;
        if (index < 0 || index >= formats.length) {
            return null;
        }
        long now = System.currentTimeMillis();
        long local = now + java.util.TimeZone.getDefault().getOffset(now);
        // serial day number of the number formats: days since 1899-12-30 with the time as fraction
        double serial = local / 86400000.0 + 25569.0;
        return NumberFormatter.formatNumber(serial, formats[index]);
    }

    // ---------------------------------------------------------------- page size

    /** Scales the shapes of every slide, master and notes page by the page size factors. */
    public static void scaleSlides(Presentation presentation, float xs, float ys) {
        PresentationView view = presentation.getPresentationView();
        app.editor.EditHandler editView = presentation.getMediator() == null ? null : presentation.getMediator().getView();
        int count = presentation.getSlideCount();
        for (int i = 0; i < count; i++) {
            Slide slide = presentation.getSlide(i);
            if (slide != null) {
                slide.pageObjectSet(xs, ys, editView);
            }
        }
        int masters = presentation.getMainMasterCount();
        for (int i = 0; i < masters; i++) {
            MainMaster master = presentation.getMainMaster_2(i);
            if (master != null) {
                master.pageObjectSet(xs, ys, editView);
            }
        }
        if (view != null) {
            view.invalidate();
        }
    }

    /** Moves and sizes one shape by the page size factors. */
    public static void scaleObject(ShapeObject shape, float dw, float dh, EditorController controller) {
        shape.setBounds(shape.getX() * dw, shape.getY() * dh, shape.getWidth() * dw, shape.getHeight() * dh, controller);
        shape.setWantRecalTextSize();
    }

    /**
     * Scales shapes about the page: positions by dw and dh, and the shapes themselves by the
     * smaller factor so they keep their proportions, centred where the scaled box would be
     * (mx and my are the page size factors of the offsets).
     */
    public static void scaleObjects(BasicSlide slide, List<ShapeObject> shapes, float dw, float dh, float mx, float my, EditorController controller) {
        float s = Math.min(dw, dh);
        for (ShapeObject shape : shapes) {
            float w = shape.getWidth() * s;
            float h = shape.getHeight() * s;
            float cx = (shape.getX() + shape.getWidth() / 2) * mx;
            float cy = (shape.getY() + shape.getHeight() / 2) * my;
            shape.setBounds(cx - w / 2, cy - h / 2, w, h, controller);
            shape.setWantRecalTextSize();
        }
    }

    /**
     * After the page size changed, the text of every slide's shapes is laid out again; the edits
     * lay it out again on undo and redo.
     */
    public static void resizeContent(Presentation presentation, float oldWidth, float oldHeight, boolean notesOnly, ECompoundEdit edit) {
        int count = presentation.getSlideCount();
        for (int i = 0; i < count; i++) {
            BasicSlide slide = notesOnly ? presentation.getNotePage(i) : presentation.getSlide(i);
            if (slide == null || slide.getObjectCount() == 0) {
                continue;
            }
            ShapeObject[] shapes = slide.getObjects();
            refreshAfterChange(shapes);
            if (edit != null) {
                edit.addEdit(new TextRecalcEdit(presentation, shapes));
            }
        }
    }

    /** An edit that lays the text of all slide shapes out again when it is undone or redone. */
    public static UndoEdit2 createResizeEdit(Presentation presentation, float oldWidth, float oldHeight, boolean notesOnly) {
        ECompoundEdit edit = new ECompoundEdit();
        resizeContent(presentation, oldWidth, oldHeight, notesOnly, edit);
        edit.end();
        return edit;
    }

    // ---------------------------------------------------------------- rendering

    private static SlideObject sharedSlideObject;
    private static final List<Thread> outputThreads = java.util.Collections.synchronizedList(new java.util.ArrayList<Thread>());

    /** The one slide renderer that previews share; callers lock on it while they paint. */
    public static synchronized SlideObject getSharedSlideObject() {
        if (sharedSlideObject == null) {
            sharedSlideObject = new SlideObject();
        }
        return sharedSlideObject;
    }

    /** True while the thread renders slides for output (export), which uses full size pictures. */
    public static boolean isPrintThread(Thread thread) {
        return thread != null && outputThreads.contains(thread);
    }

    /** Paints slide index scaled into the whole bitmap (exported pictures use full size images). */
    public static void drawSlide(Bitmap bitmap, Presentation presentation, int index) {
        Thread current = Thread.currentThread();
        outputThreads.add(current);
        try {
            paintSlide(bitmap, presentation, index);
        } finally {
            outputThreads.remove(current);
        }
    }

    /** Paints slide index scaled into the bitmap; returns the index, -1 when there is no such slide. */
    public static int paintSlide(Bitmap bitmap, Presentation presentation, int index) {
        Slide slide = presentation == null ? null : presentation.getSlide(index);
        if (slide == null || bitmap == null) {
            return -1;
        }
        GraphicsContext g = new GraphicsContext(bitmap);
        float w = presentation.getSlideScreenWidth();
        float h = presentation.getSlideScreenHeight();
        float sx = bitmap.getWidth() / w;
        float sy = bitmap.getHeight() / h;
        SlideObject renderer = getSharedSlideObject();
        synchronized (renderer) {
            renderer.setTempSlide(slide);
            renderer.paint(g, 0, 0, w, h, 0, -1, sx, sy, true, 0, false);
        }
        return index;
    }

    /** Same as paintSlide, arguments in the gallery's order. */
    public static void drawSlideBitmap(Presentation presentation, int index, Bitmap bitmap) {
        paintSlide(bitmap, presentation, index);
    }

    /** A new bitmap of the slide at its screen size, null when there is no such slide. */
    public static Bitmap getSlideBitmap(Presentation presentation, int index) {
        if (presentation == null || presentation.getSlide(index) == null) {
            return null;
        }
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, presentation.getSlideScreenWidth()),
                Math.max(1, presentation.getSlideScreenHeight()), Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(android.graphics.Color.WHITE);
        paintSlide(bitmap, presentation, index);
        return bitmap;
    }

    /**
     * Paints slide index with g, whose origin is the top left corner of the area bounds (from
     * getSlideObjectBounds) scaled to size.
     */
    public static void drawSlide(Graphics2D g, Presentation presentation, int index, PointF size, RectF bounds) {
        Slide slide = presentation == null ? null : presentation.getSlide(index);
        if (slide == null) {
            return;
        }
        float w = presentation.getSlideScreenWidth();
        float h = presentation.getSlideScreenHeight();
        float sx = size != null && size.x > 0 ? size.x / w : 1F;
        float sy = size != null && size.y > 0 ? size.y / h : 1F;
        float ox = bounds != null ? -bounds.left * sx : 0F;
        float oy = bounds != null ? -bounds.top * sy : 0F;
        SlideObject renderer = getSharedSlideObject();
        synchronized (renderer) {
            renderer.setTempSlide(slide);
            renderer.paint(g, ox / sx, oy / sy, w, h, 0, -1, sx, sy, true, 0, false);
        }
    }

    /** Screen size of slide index and the box of the slide and all its shapes. */
    public static void getSlideObjectBounds(Presentation presentation, int index, PointF size, RectF bounds) {
        Slide slide = presentation.getSlide(index);
        if (slide != null) {
            SlideObject.getSlideObjectBounds(slide, size, bounds);
        }
    }

    // ---------------------------------------------------------------- watermark

    /** A watermark is drawn over every slide (set when the file is opened with one). */
    public static boolean hasWaterMark;
    /** The watermark repeats as a picture of its text instead of one large rotated text. */
    public static boolean watermarkIsImage;
    public static Color watermarkColor = Color.lightGray;
    public static String watermarkText;
    private static int watermarkSize = 36;
    private static BufferedImage watermarkImage;

    /** Takes the watermark a file was opened with; tiled watermarks are painted as a picture. */
    public static void applyWaterMark(String text, Color color, int size, boolean tiled) {
        hasWaterMark = text != null && text.length() > 0;
        watermarkText = text;
        watermarkColor = color != null ? color : Color.lightGray;
        watermarkSize = size > 0 ? size : 36;
        watermarkIsImage = tiled;
        watermarkImage = null;
    }

    /** One tile of the watermark: its text in its colour and size, turned -45 degrees. */
    public static BufferedImage getWatermarkImage() {
        if (watermarkImage == null) {
            String text = watermarkText == null ? "" : watermarkText;
            Font font = new Font("sans-serif", Font.PLAIN, watermarkSize);
            BufferedImage probe = new BufferedImage(1, 1, BufferedImage.TYPE_INT_ARGB);
            Graphics2D pg = probe.createGraphics();
            pg.setFont(font);
            FontMetrics fm = pg.getFontMetrics();
            int textW = Math.max(1, fm.stringWidth(text));
            int textH = Math.max(1, fm.getHeight());
            int side = (int) Math.ceil((textW + textH) * 0.7072) + watermarkSize;
            BufferedImage image = new BufferedImage(side, side, BufferedImage.TYPE_INT_ARGB);
            Graphics2D g = image.createGraphics();
            g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
            g.setFont(font);
            g.setColor(watermarkColor);
            g.rotate(-Math.PI / 4, side / 2.0, side / 2.0);
            g.drawString(text, (side - textW) / 2, (side + fm.getAscent() - fm.getDescent()) / 2);
            watermarkImage = image;
        }
        return watermarkImage;
    }

    // ---------------------------------------------------------------- search and updates

    private static boolean findFinished;
    private static boolean notifyEnabled = true;
    private static boolean updateLocked;

    /** The text search went round the whole presentation. */
    public static void setFindFinished(boolean finished) {
        findFinished = finished;
    }

    /** Model notifications while the search switches slides. */
    public static void setNotifyEnabled(boolean enabled) {
        notifyEnabled = enabled;
    }

    /** Holder updates held back while the mediator changes several holders. */
    public static void setUpdateLocked(boolean locked) {
        updateLocked = locked;
    }
}
