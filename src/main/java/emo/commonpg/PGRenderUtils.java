/*
 * Static helpers for presentation rendering. They resolve the colour of a text run from hyperlink
 * state, the slide colour scheme and styles. They also build ActionInfo objects from hyperlinks,
 * invert or grey colours, paints and images, draw alpha silhouettes, and hold render flags and
 * caches for the whole process. getTextColor ties most of this together: it reads attributes
 * through the document's STAttrStyleManager, finds the host with getPresentationFromSheet, and
 * takes a ColorScheme from the presentation's main sheet. The flags are plain public or private
 * static fields that any caller can read or write. getPasteHandler, getSoundIcon and
 * getSlideObjectClass create their object on first use and then reuse it.
 */
package emo.commonpg;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Paint;

import app.editor.EditHandler;
import app.editor.EditorController;
import app.editor.ShapeObject;
import doc.model.api.AttributeSet2;
import doc.model.api.Document2;
import doc.model.api.Element2;
import layout.view.LayoutView;
import layout.view.TextLayoutView;
import app.slide.strings.HyperlinkStrings;
import app.util.StoragePaths;

import com.android.java.awt.Color;
import com.android.java.awt.BasicStroke;
import com.android.java.awt.GradientPaint;
import com.android.java.awt.Image;
import com.android.java.awt.color.ColorSpace;
import com.android.java.awt.image.ByteLookupTable;
import com.android.java.awt.image.LookupOp;
import com.android.java.awt.image.BufferedImage;
import com.android.java.awt.TexturePaint;
import com.syrotro.office.base.R;

import emo.commonkit.ClassFactory;
import emo.commonkit.ColorUtil;
import emo.commonkit.caption.HyperLink;
import emo.commonobj.pg.ActionInfo;
import emo.commonobj.pg.ColorScheme;
import emo.dialog.texture.NormalizedGradientPaint;
import emo.doors.AttrUtil;
import emo.doors.DoorsSheet;
import emo.ebeans.ETimer;
import emo.interfaces.pg.PasteLinkHandler;
import emo.interfaces.pg.SlideEditorHost;
import emo.interfaces.pg.SlidePreview;
import emo.main.ApplicationPane;
import emo.main.MainApp;
import emo.pg.model.Presentation;
import emo.pg.model.slide.BasicSlide;
import emo.pg.model.slide.Slide;
import emo.pg.pastelink.PGPaste;
import emo.simpletext.model.AttributeUtil;
import emo.simpletext.model.ComposeElement;
import emo.simpletext.model.ElementFactory;
import emo.simpletext.model.STAttrStyleManager;

import java.io.File;

public class PGRenderUtils {
    /**
     * Only the alpha of the source is kept, so a translucent colour stays translucent; e.g. (10,
     * 20, 30, 128) becomes (255, 255, 255, 128).
     */
    public static Color toWhite(Color color) {
        return ColorUtil.createColor(255, 255, 255, color.getAlpha());
    }

    /**
     * Returns null when either argument is null. Otherwise the action option comes from the
     * hyperlink. With hyperlink index 1 and type 2, the action index is copied, except that 4
     * becomes option 5; a slide id is carried only when the PG type is 0. An address equal to the
     * combo title string gives option 4, and anything else gives 11. Every non-null result gets
     * action type 1 and the hyperlink address as its string.
     */
    public static ActionInfo buildActionInfo(DoorsSheet sheet, HyperLink hyperlink) {
        if (sheet == null || hyperlink == null)
            return null;

        ActionInfo info = new ActionInfo(sheet, 0);
        if (hyperlink.getHyperlinkIndex() == 1
                && hyperlink.getHyperlinkType() == 2) {
            int index = hyperlink.getActionIndex();
            if (index == 4) {
                info.setActionOption(5);
            } else {
                info.setActionOption(index);
                if (hyperlink.getPGType() == 0)
                    info.setSlideID(hyperlink.getSlideID());
            }
        } else if (hyperlink.getHyperlinkAddress().equals(HyperlinkStrings.hyperlinkComboTitle)) {
            info.setActionOption(4);
        } else {
            info.setActionOption(11);
        }
        info.setActionType(1);
        info.setActionString(hyperlink.getHyperlinkAddress());
        return info;
    }

    /**
     * Resolves the colour used to paint a run. att holds the run's attributes, and element
     * supplies the paragraph attributes (att2) and the text position. Scheme slots are valid only
     * in 0..11. A valid slot is looked up in the slide's ColorScheme. Any path that ends without a
     * scheme colour falls back to getFontColorForView.
     */
    public static Color getTextColor(AttributeSet2 att, Element2 element, Document2 doc, boolean isCalcClick) {
        // Sentinel outside 0..11 meaning that no scheme slot has been chosen yet; every range
        // check below treats it as unset.
        int colorSchemeType = -2147483647;
        AttributeSet2 att2 = element.getAttributes();
        STAttrStyleManager attrStyleManager = doc.getAttributeStyleManager();
        if (!isCalcClick) {
            boolean isHyperlink = false;
            boolean isClick = false;
            HyperLink hyperlink = attrStyleManager.getHyperLink(att);
            ActionInfo clickAction = attrStyleManager.getClickActionInfo(att);
            ActionInfo moveAction = attrStyleManager.getMoveActionInfo(att);
            // Text counts as a hyperlink if it has a HyperLink, or a click or move action that
            // PgTextUtils reports as active. Inactive actions alone do not make it one.
            if (hyperlink == null
                    && ((clickAction == null || !PgTextUtils.isActiveAction(clickAction))
                    && (moveAction == null || !PgTextUtils.isActiveAction(moveAction)))) {
                isHyperlink = false;
            } else {
                isHyperlink = true;
                // isClick comes from the first source that reports true, checked in this order:
                // the hyperlink itself, then the click action's hyperlink, then the move action's
                // hyperlink.
                if (hyperlink != null) {
                    isClick = hyperlink.isClick();
                }

                if (clickAction != null) {
                    if (!isClick && clickAction.getHyperLink() != null) {
                        isClick = clickAction.getHyperLink().isClick();
                    }
                }

                if (moveAction != null && !isClick && moveAction.getHyperLink() != null) {
                    isClick = moveAction.getHyperLink().isClick();
                }
            }

            if (isHyperlink) {
                if (isClick) {
                    colorSchemeType = attrStyleManager.getTouchedHyperlinkFontColorScheme(att, att2);
                    // An out-of-range touched-hyperlink slot falls back to slot 7, and an
                    // out-of-range plain hyperlink slot falls back to 6; e.g. a returned -1
                    // becomes 7 for clicked text.
                    if (colorSchemeType < 0 || colorSchemeType > 11) {
                        colorSchemeType = 7;
                    }
                } else {
                    colorSchemeType = attrStyleManager.getHyperlinkFontColorScheme(att, att2);
                    if (colorSchemeType < 0 || colorSchemeType > 11) {
                        colorSchemeType = 6;
                    }
                }
            }
        }

        // Also reached when isCalcClick is true or the text is not a hyperlink. The
        // single-argument font scheme lookup may still give an out-of-range value, which the else
        // branch below then handles.
        if (colorSchemeType < 0 || colorSchemeType > 11) {
            colorSchemeType = attrStyleManager.getFontColorScheme(att);
        }

        // the section (compose element) of the text, whose attributes hold its colour scheme
        ComposeElement paragraph = (ComposeElement) doc.getSection(element.getStartOffset(doc));
        // Starts from the scheme index of the section. It can be replaced below by a
        // slide-specific column.
        int schemeIndex = PgTextUtils.getColorSchemeIndex(doc, paragraph);
        ColorScheme colorScheme = null;
        // A ColorScheme is found only inside a presentation. Without one, the slot-based returns
        // are skipped and the method ends at getFontColorForView.
        SlideEditorHost pre = getPresentationFromSheet(doc);
        if (pre != null) {
            // Takes the slide that contains the paragraph start, and falls back to the host's
            // current slide when there is none.
            BasicSlide slide = (BasicSlide) PgTextUtils.findSlideAt(doc, paragraph.getStartOffset(doc), false);
            if (slide == null) {
                slide = (BasicSlide) pre.getSlide();
            }

            // A Slide that does not follow its master's scheme and stores a valid column overrides
            // the section's scheme index.
            if (slide != null && slide instanceof Slide && !((Slide) slide).isSchemeFollowMaster()) {
                int schemeColumn = slide.getColorSchemeColumn();
                if (AttrUtil.isValidIndex(schemeColumn) && schemeIndex != schemeColumn) {
                    schemeIndex = schemeColumn;
                }
            }

            colorScheme = (ColorScheme) pre.getMainSheet().getCellObject(36, schemeIndex);
        }

        // A valid slot with no ColorScheme goes straight to the final return; the style fallbacks
        // are not tried.
        if (colorSchemeType >= 0 && colorSchemeType <= 11) {
            if (colorScheme != null) {
                return colorScheme.getOriginalValue(colorSchemeType);
            }
        } else {
            // Style fallbacks apply only when the run has no explicit font colour. With a based
            // style, attribute -7 of that style supplies the slot. If -7 and -303 are both absent,
            // the two-argument font scheme lookup is used. With no based style (a negative index),
            // that lookup is used directly.
            if (attrStyleManager.getFontColor(att) == null) {
                int basedStyle = attrStyleManager.getBasedStyle(att2);
                short[] styles = null;
                if (basedStyle >= 0) {
                    styles = attrStyleManager.getStyle(basedStyle);
                    if (styles != null) {
                        if (AttributeUtil.hasAttribute(styles, -7)) {
                            colorSchemeType = attrStyleManager.getAttribute(styles, -7);
                            if (colorSchemeType >= 0 && colorSchemeType <= 11) {
                                if (colorScheme != null) {
                                    return colorScheme.getOriginalValue(colorSchemeType);
                                }
                            }
                        } else if (!AttributeUtil.hasAttribute(styles, -303)) {
                            colorSchemeType = attrStyleManager.getFontColorScheme(att, att2);
                            if (colorSchemeType >= 0 && colorSchemeType <= 11) {
                                if (colorScheme != null) {
                                    return colorScheme.getOriginalValue(colorSchemeType);
                                }
                            }
                        }
                    }
                } else {
                    colorSchemeType = attrStyleManager.getFontColorScheme(att, att2);
                    if (colorSchemeType >= 0 && colorSchemeType <= 11) {
                        if (colorScheme != null) {
                            return colorScheme.getOriginalValue(colorSchemeType);
                        }
                    }
                }
            }
        }

        return attrStyleManager.getFontColorForView(att, att2);
    }

    /**
     * Covers the even members of types 13..18, and isOddPlaceholderType covers the odd ones. So
     * each type in 13..18 matches exactly one of the two, and types outside that range match
     * neither.
     */
    public static final boolean isEvenPlaceholderType(int type) {
        return type == 14 || type == 16 || type == 18;
    }

    public static final boolean isOddPlaceholderType(int type) {
        return type == 13 || type == 15 || type == 17;
    }

    public static boolean pasteEnabled;
    private static boolean headerFooterEnabled;

    public static boolean isPlayingSlideShow() {
        return headerFooterEnabled;
    }

    private static boolean ready;

    public static boolean isReady() {
        return ready;
    }

    /**
     * Stores the value that getMode returns and that getCurrentLevel returns when not busy.
     */
    public static void setMode(int mode0) {
        mode = mode0;
    }

    /** The render mode setMode last set (charts lay out again when it changes). */
    public static int getMode() {
        return mode;
    }

    public static boolean selectionVisible;

    /**
     * isGeneratingThumbnail returns this same flag.
     */
    public static void setSelectionVisible(boolean drawSelection0) {
        selectionVisible = drawSelection0;
    }

    public static int levelCount;
    public static int pageCount;
    private static boolean busy;
    public static boolean drawingEnabled;
    /** Set by the slide show while it paints the animated shapes of a frame. */
    public static boolean animationPainting;
    private static int mode;
    public static int cacheLevel;
    public static boolean dirtyFlag;
    public static boolean pendingRefresh;

    public static void setDrawOverlay(boolean drawSelection0) {

    }

    /**
     * While busy is true, isNoRedrawing reports true and getCurrentLevel reports 0.
     */
    public static void setBusy(boolean b) {
        busy = b;
    }

    public static boolean isNoRedrawing() {
        return busy;
    }

    /** Painting goes to the screen, not into an exported or printed picture (PgModelUtil's output thread). */
    public static boolean isScreenDisplay() {
        return !emo.pg.model.PgModelUtil.isPrintThread(Thread.currentThread());
    }

    public static ShapeObject findSlideFor(Presentation presentation) {
        return null;
    }


    public static boolean isGeneratingThumbnail() {
        return selectionVisible;
    }

    /**
     * The type must be positive and also valid for AttrUtil, so 0 is rejected whatever AttrUtil
     * says.
     */
    public static boolean isValidPGType(int type) {
        return type > 0 && AttrUtil.isValidIndex(type);
    }

    /**
     * True only for app type 2 when the active mediator's view is editing an object of type 23. A
     * missing mediator or view gives false. Other app types give false without touching the
     * mediator.
     */
    public static boolean isSlideEditingView() {
        int appType = MainApp.getInstance().getAppType();
        boolean editing = false;
        if (appType == 2) {
            EditorController activeMediator = MainApp.getInstance().getActiveMediator();
            if (activeMediator == null) {
                return false;
            }
            EditHandler view = activeMediator.getView();
            if (view == null) {
                return false;
            }
            ShapeObject editObject = view.getEditObject();
            if (editObject != null && editObject.getObjectType() == 23) {
                editing = true;
            }
        }
        return editing;
    }

    /**
     * Types 1..10 and 26..29 are text placeholders; any other type, including 0 and 11..25, is
     * not.
     */
    public static boolean isTextPlaceholderType(int type) {
        switch (type) {
            case 1:
            case 2:
            case 3:
            case 4:
            case 5:
            case 6:
            case 7:
            case 8:
            case 9:
            case 10:
            case 26:
            case 27:
            case 28:
            case 29:
                return true;
            default:
                return false;
        }
    }

    public static Color getElementTextColor(TextLayoutView view, LayoutView firstView, Document2 doc) {
        // The text view's own element gives the run attributes, and the first view's element gives
        // the paragraph and position; hyperlink colouring stays enabled.
        return getTextColor(view.getElement().getAttributes(), firstView.getElement(), doc, false);
    }

    public static EditHandler getCurrentHandler() {
        return viewHandler;
    }

    private static EditHandler viewHandler;
    public static boolean handlingEvent;

    public static void setNoopViewHandler(EditHandler handler) {

    }

    public static ETimer renderTimer;
    /**
     * Shared stroke 1.5 units wide, dashed 2 on and 2 off, starting at phase 0.
     */
    public static BasicStroke dashedStroke = new BasicStroke(1.5F, 0, 0, 10f,
            new float[]{2f, 2f}, 0f);

    static {
        new BasicStroke(1.0F, 0, 0, 10f, new float[]{2f, 2f}, 0f);
        ColorSpace.getInstance(1003);
    }

    private static PasteLinkHandler pasteHandler;

    public static PasteLinkHandler getPasteHandler() {
        // Created on the first call and then reused by every later caller.
        if (pasteHandler == null) {
            pasteHandler = new PGPaste();
        }

        return pasteHandler;
    }

    /**
     * Returns the main sheet's unit (100, 0) as a SlideEditorHost, but only for app type 2. A unit
     * of another type raises ClassCastException, which is caught and gives null, as do other app
     * types. sheet must not be null.
     */
    public static SlideEditorHost getPresentationOf(DoorsSheet sheet) {
        try {
            DoorsSheet mainSheet = sheet.getMainSheet();
            if (mainSheet.getAppType() == 2) {
                return (SlideEditorHost) mainSheet.getDoorsUnit(100, 0);
            }
        } catch (ClassCastException e) {
            ;
        }

        return null;
    }

    public static SlideEditorHost getPresentationFromSheet(Document2 doc) {
        return getPresentationOf(doc.getSysSheet());
    }

    /**
     * Null source gives null. With no target image, source is first copied into a new image of the
     * same size. The alpha mask of the target's bitmap is then painted back onto that same image
     * in one fixed colour. Each visible pixel is covered in proportion to its alpha, which leaves
     * a flat silhouette.
     */
    public static BufferedImage drawShadow(Image source, BufferedImage image) {
        if (source == null) {
            return null;
        } else {
            if (image == null) {
                image = new BufferedImage(source.getWidth(null), source.getHeight(null), 2);
                image.getGraphics().drawImage(source, 0, 0, null);
            }


            Paint paint = new Paint();
            paint.setAntiAlias(true);
            paint.setColor(-7829368);
            Bitmap bitmap1 = image.getBitmap();
            Bitmap bitmap = bitmap1.extractAlpha();
            image.getCanvas().drawBitmap(bitmap, null, paint);
            return image;
        }
    }

    /**
     * Same silhouette painting as drawShadow, but the mask is taken from srcImage and drawn onto
     * dstImage. Neither image may be null, and b is not read.
     */
    public static final BufferedImage drawShadowOnto(BufferedImage srcImage, BufferedImage dstImage, boolean b) {
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setColor(-7829368);
        Bitmap bitmap1 = srcImage.getBitmap();
        Bitmap bitmap = bitmap1.extractAlpha();
        dstImage.getCanvas().drawBitmap(bitmap, null, paint);
        return dstImage;
    }

    public static Color toGray(Color srcColor) {
        // Weights red, green and blue by 0.2125, 0.7154 and 0.0721 and truncates the sum; e.g.
        // (255, 0, 0) gives 54 in all three channels. Alpha is kept.
        return ColorUtil.createColor((int) (srcColor.getRed() * 0.2125F + srcColor.getGreen() * 0.7154F + srcColor.getBlue() * 0.0721F),
                (int) (srcColor.getRed() * 0.2125F + srcColor.getGreen() * 0.7154F + srcColor.getBlue() * 0.0721F),
                (int) (srcColor.getRed() * 0.2125F + srcColor.getGreen() * 0.7154F + srcColor.getBlue() * 0.0721F), srcColor.getAlpha());
    }

    private static BufferedImage soundIconCache;

    public static BufferedImage getSoundIcon() {
        // Decodes the icon resource on first use, or again after the cached image has lost its
        // bitmap. If decoding fails, the previous cache is returned, which may be null.
        if (soundIconCache == null || soundIconCache.getBitmap() == null) {
            Bitmap bitmap = BitmapFactory.decodeResource(MainApp.getInstance().getResources(), R.drawable.icon_sound);
            if (bitmap != null) {
                soundIconCache = new BufferedImage(bitmap, bitmap.getWidth(), bitmap.getHeight(), 2);
            }
        }

        return soundIconCache;
    }

    /**
     * Draws source into a fresh image and filters that image in place, so source itself is not
     * changed. A null source, or one with zero width or height, gives null. Each sample v becomes
     * 255 - v; e.g. 200 becomes 55.
     */
    public static final BufferedImage invertImage(Image source) {
        BufferedImage image = null;
        if (source != null) {
            if (source.getWidth(null) > 0 && source.getHeight(null) > 0) {
                image = new BufferedImage(source.getWidth(null), source.getHeight(null), 2);
                image.getGraphics().drawImage(source, 0, 0, null);

                // Lookup table mapping each channel value v to 255 - v.
                byte[] table = new byte[256];
                for (int i = 0; i < 256; ++i) {
                    table[i] = (byte) (255 - i);
                }

                // Offset 0 means a sample value indexes the table directly.
                ByteLookupTable lookupTable = new ByteLookupTable(0, table);
                new LookupOp(lookupTable, null).filter(image, image);
            }
        }

        return image;
    }

    /**
     * For a plain colour, each RGB channel is inverted and alpha is kept; e.g. (10, 200, 255, 128)
     * becomes (245, 55, 0, 128). The same is done for both end colours of a GradientPaint and
     * every stop of a NormalizedGradientPaint, whose geometry and fractions are reused. A
     * TexturePaint gets an inverted copy of its image with the same anchor. Any other paint type,
     * or null, gives null.
     */
    public static final com.android.java.awt.Paint invertPaint(com.android.java.awt.Paint srcPaint) {
        com.android.java.awt.Paint paint = null;
        Color red;
        Color blue;
        int red1;
        int green;
        int blue1;
        int alpha;
        int length, i;

        if (srcPaint instanceof Color) {
            red = (Color) srcPaint;
            red1 = 255 - red.getRed();
            green = 255 - red.getGreen();
            blue1 = 255 - red.getBlue();
            alpha = red.getAlpha();
            paint = ColorUtil.createColor(red1, green, blue1, alpha);
        } else if (srcPaint instanceof TexturePaint) {
            TexturePaint texturePaint = (TexturePaint) srcPaint;
            BufferedImage invertedImage = invertImage(texturePaint.getImage());
            paint = new TexturePaint(invertedImage, texturePaint.getAnchorRect());
        } else if (srcPaint instanceof NormalizedGradientPaint) {
            NormalizedGradientPaint gradient = (NormalizedGradientPaint) srcPaint;
            Color[] colors = gradient.getColors();
            length = colors.length;
            Color[] invertedColors = new Color[length];

            // Each colour is written back at its own index, so every stop keeps its fraction; the
            // direction of the loop does not change the result.
            for (i = length - 1; i >= 0; --i) {
                red = colors[i];
                 red1 = 255 - red.getRed();
                 green = 255 - red.getGreen();
                 blue1 = 255 - red.getBlue();
                alpha = red.getAlpha();
                invertedColors[i] = ColorUtil.createColor(red1, green, blue1, alpha);
            }

            paint = new NormalizedGradientPaint(gradient.getCycle(), gradient.getGradientType(), gradient.getBounds(), gradient.getFractions(), invertedColors);
        } else if (srcPaint instanceof GradientPaint) {
            GradientPaint gradientPaint = (GradientPaint) srcPaint;
            red = ColorUtil.createColor(255 - gradientPaint.getColor1().getRed(), 255 - gradientPaint.getColor1().getGreen(),
                    255 - gradientPaint.getColor1().getBlue(), gradientPaint.getColor1().getAlpha());
            blue = ColorUtil.createColor(255 - gradientPaint.getColor2().getRed(), 255 - gradientPaint.getColor2().getGreen(),
                    255 - gradientPaint.getColor2().getBlue(), gradientPaint.getColor2().getAlpha());
            paint = new GradientPaint(gradientPaint.getPoint1(), red, gradientPaint.getPoint2(), blue);
        }

        return paint;
    }

    public static int getPaneInfoInt(ApplicationPane pane) {
        // Reads application info 43 and unboxes it, so a null or non-Integer value throws.
        return (Integer) pane.getApplicationInfo(43, null);
    }


    public static SlidePreview slideObjectClass;

    public static final SlidePreview getSlideObjectClass() {
        // Created once through ClassFactory from the class name and cached in the public field,
        // which callers can also assign directly.
        if (slideObjectClass == null){
            slideObjectClass = (SlidePreview) ClassFactory.newInstance("emo.pg.model.shape.SlideObject");
        }
        return slideObjectClass;
    }

    public static String getTempDirectory() {
        // Storage path of type 6 with a trailing separator, so a file name can be appended
        // directly.
        return StoragePaths.getPathByType(6) + File.separatorChar;
    }

    public static BufferedImage getCachedImage() {
        return cachedBitmap;
    }

    private static BufferedImage cachedBitmap;

    public static int getCurrentLevel() {
        // Gives 0 while busy, and otherwise the mode last stored by setMode.
        return PGRenderUtils.isNoRedrawing() ? 0 : PGRenderUtils.mode;
    }

    public static long lastSlideId = -1L;
    public static int printDpi = 300;
}
