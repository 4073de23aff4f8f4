/*
 * Shows a magnifying lens over the touched point of an EWord text view and draws the caret inside
 * that lens. showMagnifier paints the view's text controller into a fresh offscreen image, shifted
 * so the touch point lands in the middle of the lens drawable. It hands that image to the
 * TouchPointView. On the first call after a hide it also fixes the lens scale through updateScale
 * and opens a full-screen, unclipped PopupWindow. drawCaret runs layoutCaret to turn the focus
 * offset into a caret rectangle at the lens scale, held in the caret fields, and then fills it.
 * The view given to the constructor must be an EWord, because both drawing paths cast it.
 */
package emo.wp.control;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.Display;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.PopupWindow;

import com.android.java.awt.Color;
import com.android.java.awt.Graphics;
import com.android.java.awt.Font;
import com.android.java.awt.FontMetrics;
import com.android.java.awt.image.BufferedImage;
import com.syrotro.office.base.R;

import doc.model.api.AttributeSet2;
import doc.model.api.Document2;
import doc.model.api.Element2;
import layout.view.FloatRectangle;
import layout.view.LayoutView;
import app.util.ErrorLogger;
import app.layout.PageViewFactory;
import emo.commonkit.font.FontCache;
import emo.main.MainApp;
import emo.pg.animatic.touch.TouchPointView;
import emo.simpletext.control.TextControl;
import emo.simpletext.control.TextViewController;
import emo.simpletext.model.AttributeUtil;
import emo.simpletext.model.ElementFactory;
import emo.simpletext.model.STAttrStyleManager;

public class MagnifierPopup {

    /**
     * Process-wide handle that release clears; the lint suppression is needed because the instance
     * holds a View and therefore its Context.
     */
    @SuppressLint("StaticFieldLeak")
    private static MagnifierPopup instance;

    /**
     * Filled from the lens drawable in the constructor; showMagnifier uses it to find the centre
     * of the drawable's content area.
     */
    private final Rect padding;
    /**
     * Out-parameter for getFontAt, so its values change on every layoutCaret call; layoutCaret
     * scales index 0 by zoom in place, and index 1, when positive, caps the caret height.
     */
    protected float[] wordMetrics = new float[3];
    /**
     * Second out-parameter, filled only when the caret sits at the page view's start offset; index
     * 2 is scaled by zoom at each use.
     */
    protected float[] caretWordMetrics = new float[3];

    public MagnifierPopup(View view) {
        this.view = view;
        paint = new Paint();
        Drawable magnifierDrawable = view.getContext().getResources().getDrawable(R.drawable.a0000_magnifier_3);
        drawableHeight = view.getContext().getResources().getDrawable(R.drawable.a0000_select_control_wp).getIntrinsicHeight();

        magnifierWidth = view.getContext().getResources().getDimensionPixelSize(R.dimen.yozo_office_base_magnifier_width);
        magnifierHeight = view.getContext().getResources().getDimensionPixelSize(R.dimen.yozo_office_base_magnifier_height);
        magnifierTop = view.getContext().getResources().getDimensionPixelSize(R.dimen.yozo_office_base_magnifier_top);

        padding = new Rect();
        magnifierDrawable.getPadding(padding);

        magnifierView = new TouchPointView(view.getContext(), magnifierDrawable, magnifierWidth, magnifierHeight, magnifierTop);
    }

    /**
     * Computes caretX, caretY, caretWidth and caretHeight in lens pixels, where zoom is the lens
     * scale and not the document zoom. Example: r.x=10, vX=5, zoom=2 gives caretX=30. When a font
     * is found, the height becomes the line height plus 2, and the caret is shifted across the
     * line by leading, baseline metrics and paragraph alignment. Any exception is logged, and the
     * fields keep whatever was set before it.
     */
    private void layoutCaret(
            EWord ui, long caretOffset, LayoutView pv, float vX, float vY) {
        try {
            Document2 doc2 = ui.getDocument();
            float zoom = magnifierView.getScale();
            boolean isReversed = SelectionOps.isReversed(ui, caretOffset);
            int compType = ui.getComponentType();
            STAttrStyleManager mgr = doc2.getAttributeStyleManager();
            boolean isSel = ui.getCaret().isSelecting();
            FloatRectangle r = pv.modelToView(caretOffset, isSel, PageViewFactory.create());
            this.caretX = (int) (r.getX() * zoom + vX * zoom);
            this.caretY = (int) ((r.getY() + vY) * zoom);
            float v1;
            // Width and height swap roles with isReversed, and each side is at least 2 before
            // scaling, so a zero-size rectangle still gives a visible caret.
            caretWidth = (int) (isReversed ? (r.width > 2 ? r.width : 2) : (r.height > 2 ? r.height : 2));
            caretHeight = (int) (isReversed ? (r.height > 2 ? r.height : 2) : (r.width > 2 ? r.width : 2));
            this.caretHeight = (int) (this.caretHeight * zoom);
            this.caretWidth = (int) (this.caretWidth * zoom);
            AttributeSet2 attr = ui.getInputAttributes();
            long o = ui.getSelectionStart();
            long sOfs = doc2.getAreaStartOffset(o);
            Element2 paraElem = doc2.getParagraph(o);
            long paraStart = paraElem.getStartOffset(doc2);
            // Unless the offset starts its area or paragraph, the attributes come from the
            // previous character, which is the text the caret follows.
            boolean isStart = o == sOfs || o == paraStart;
            if (!isStart) {
                o--;
            }
            AttributeSet2 nearByAttr = doc2.getLeaf(o).getAttributes();
            AttributeSet2 paraAttr = doc2.getParagraph(o).getAttributes();
            if (AttributeUtil.hasAttribute(attr, -304, doc2)) {
                mgr.getFontSize(attr);
            } else {
                mgr.getFontSize(nearByAttr, paraAttr);
            }
            Font f = ui.getWordInfo().getFontAt(caretOffset, isSel, wordMetrics);
            if (f != null) {
                FontMetrics metrics = FontCache.getMetrics(f);
                v1 = metrics.getAscent() * zoom;
                float descent = metrics.getDescent() * zoom;
                float leading = TextControl.isWordType(compType)
                        ? metrics.getLeading() * zoom : 0;
                lineHeight = (int) (v1 + descent);
                wordMetrics[0] *= zoom;
                // Replaces the rectangle-based height with one from the font. Example: ascent 20,
                // descent 5, zoom 2 gives lineHeight 50 and caretHeight 52.
                caretHeight = lineHeight + 2;
                int alignType = mgr.getChineseAlignType(paraElem);
                if (isReversed) {
                    int caretY0 = caretY;
                    // The general case shifts by leading plus the pre-zoomed wordMetrics[0]. The
                    // else branch is reached only when the caret is at the page view's first
                    // offset and that offset is not an area or paragraph start; it re-measures the
                    // font with selecting=true.
                    if (isStart || pv.getStartOffset(doc2) != caretOffset) {
                        this.caretY += (int) (leading + wordMetrics[0]);
                    } else {
                        Font wordFont = ui.getWordInfo().
                                getFontAt(caretOffset, true, caretWordMetrics);
                        if (wordFont != null) {
                            FontMetrics wordMetric = FontCache.getMetrics(wordFont);
                            v1 = wordMetric.getAscent() * zoom;
                            float v2 = wordMetric.getDescent() * zoom;
                            this.caretHeight = (int) (v1 + v2) + 2;
                            int alignOfs;
                            // Alignment offset: type 0 adds nothing, 1 half the caret height, 3
                            // the full height, and any other type the scaled ascent.
                            if (alignType == 0) {
                                alignOfs = 0;
                            } else if (alignType == 1) {
                                alignOfs = this.caretHeight / 2;
                            } else if (alignType == 3) {
                                alignOfs = this.caretHeight;
                            } else {
                                alignOfs = (int) (wordMetric.getAscent() * zoom);
                            }
                            this.caretY += (int) (leading + caretWordMetrics[2] * zoom - alignOfs);
                        } else {
                            this.caretY += (int) (leading + wordMetrics[0]);
                        }
                    }
                    // Script type 1 keeps the top 48% of the caret; type 2 moves it down by 52%
                    // and keeps the rest, both padded by about 2*zoom. Example: height 50, zoom 2,
                    // type 2 gives ofsY=4, caretY += 26-4, height 24+8=32.
                    int scriptType = mgr.getScriptType(attr);
                    if (scriptType == 1) {
                        int ofsY = (int) (2 * zoom) + 1;
                        this.caretY += ofsY / 2;
                        caretHeight = (int) (caretHeight * 0.48f);
                        caretHeight += ofsY;
                    } else if (scriptType == 2) {
                        int ofsY = (int) (2 * zoom);
                        float v = caretHeight * 0.52f;
                        this.caretY += (int) v;
                        this.caretY -= ofsY;
                        caretHeight = (int) (caretHeight - v);
                        caretHeight += ofsY * 2;
                    }
                    // The adjustments may move the caret forward but never before its position
                    // ahead of them.
                    if (this.caretY <= caretY0) {
                        this.caretY = caretY0;
                    }
                } else {
                    int caretX0 = caretX;
                    if (isStart || pv.getStartOffset(doc2) != caretOffset) {
                        this.caretX += (int) (leading + wordMetrics[0]);
                    } else {
                        Font wordFont = ui.getWordInfo().
                                getFontAt(caretOffset, true, caretWordMetrics);
                        if (wordFont != null) {
                            FontMetrics wordMetric = FontCache.getMetrics(wordFont);
                            this.caretHeight = (int) (wordMetric.getAscent() * zoom +
                                    wordMetric.getDescent() * zoom) + 2;
                            // direction 2: text runs the other way, so the offset is measured from the far edge
                            if (pv.getDirection() == 2) {
                                int alignOfs;
                                if (alignType == 0) {
                                    alignOfs = 0;
                                } else if (alignType == 1 || alignType == 4) {
                                    alignOfs = caretHeight / 2;
                                } else if (alignType == 3) {
                                    alignOfs = caretHeight;
                                } else {
                                    alignOfs = (int) (wordMetric.getAscent() * zoom);
                                }
                                this.caretX += (int) (leading + caretWordMetrics[2] * zoom
                                        + alignOfs - caretHeight);
                            } else {
                                // In the normal direction the offsets are negative, so the caret
                                // moves back by half or the full height, or by height less
                                // descent.
                                int alignOfs;
                                if (alignType == 0) {
                                    alignOfs = 0;
                                } else if (alignType == 1) {
                                    alignOfs = -caretHeight / 2;
                                } else if (alignType == 3) {
                                    alignOfs = -caretHeight;
                                } else {
                                    alignOfs = -caretHeight + (int) (wordMetric.getDescent() * zoom);
                                }
                                this.caretX += (int) (leading + caretWordMetrics[2] * zoom + alignOfs);
                            }
                        } else {
                            this.caretX += (int) (leading + wordMetrics[0]);
                        }
                    }

                    // The script types act the other way round from the reversed branch: here type
                    // 2 shrinks the caret to 48% and type 1 moves it.
                    int scriptType = mgr.getScriptType(attr);
                    if (scriptType == 2) {
                        int ofsY = (int) (2 * zoom) + 1;
                        this.caretX += ofsY / 2;
                        caretHeight = (int) (this.caretHeight * 0.48f);
                        caretHeight += ofsY;
                    } else if (scriptType == 1) {
                        int ofsX = (int) (2 * zoom);
                        float v = caretHeight * 0.52f;
                        caretX += (int) v;
                        caretX -= ofsX;
                        caretHeight = (int) (caretHeight - v);
                        caretHeight += ofsX * 2;
                    }
                    if (this.caretX <= caretX0) {
                        this.caretX = caretX0;
                    }
                }
                // A positive wordMetrics[1] caps the height. Example: a cap of 20 at zoom 2 limits
                // any larger caret to 40.
                if (wordMetrics[1] > 0 && caretHeight > wordMetrics[1] * zoom) {
                    caretHeight = (int) (wordMetrics[1] * zoom);
                }
            }
        } catch (Exception e) {
            ErrorLogger.writeException(e);
        }
    }

    /**
     * Must be an EWord, since drawCaret and showMagnifier cast it.
     */
    protected View view;
    protected Paint paint;
    private int caretX;

    private int caretY;
    private int caretWidth;
    private int caretHeight;
    protected int drawableHeight;
    protected int magnifierWidth;
    protected int magnifierHeight;
    protected int magnifierTop;
    protected TouchPointView magnifierView;
    private PopupWindow popup;
    /**
     * Scaled ascent plus descent from the last layoutCaret call that found a font.
     */
    protected int lineHeight;

    /**
     * Closes the popup and frees the lens bitmap but keeps magnifierView. Because popup becomes
     * null, the next showMagnifier recomputes the scale and builds a new window.
     */
    public void hide() {
        if (popup != null) {
            popup.dismiss();
            popup = null;
        }
        view.setDrawingCacheEnabled(false);
        magnifierView.recycleBitmap();
    }

    /**
     * Sets the lens scale to zoom+0.8, clamped so that the font height times the scale stays
     * between 60 and 150. Example: h=20, zoom=1 gives 36, below 60, so the scale is 3; h=100 gives
     * 180, so the scale is 1.5. An offset with no font leaves the scale unchanged.
     */
    private void updateScale(EWord ui, long caretOffset) {
        float[] metrics = new float[3];
        float zoom = ui.getZoom();
        boolean isSel = ui.getCaret().isSelecting();
        Font f = ui.getWordInfo().
                getFontAt(caretOffset, isSel, metrics);
        if (f != null) {
            FontMetrics m = FontCache.getMetrics(f);
            float h = m.getHeight();
            float scl = zoom + 0.8f;
            float hs = h * scl;
            float s;
            if (hs > 150) {
                s = 150 / h;
            } else if (hs < 60) {
                s = 60 / h;
            } else {
                s = scl;
            }
            magnifierView.setScale(s);
        }
    }

    public float getScale() {
        return magnifierView.getScale();
    }

    /**
     * The caret position comes from the caret's focus offset, while the protection test uses the
     * caretOffset argument. Every return after the colour change restores the previous colour.
     */
    public void drawCaret(Graphics g, long caretOffset, LayoutView pv,
                          float x, float y) {
        EWord ui = (EWord) view;
        layoutCaret(ui, ui.getCaret().getFocusOffset(), pv, x, y);
        if (SelectionOps.isProtected(ui, caretOffset, caretOffset)) {
            int compType = ui.getComponentType();
            // A protected offset hides the caret only for component types 0 and 25 or for this one
            // area type; other protected text still shows it.
            boolean down = compType == 0
                    || compType == 25
                    || ElementFactory.getAreaType(caretOffset) == 5764607523034234880L;
            if (down) {
                return;
            }
        }
        Color oldColor = g.getColor();
        int caretColor = ui.getResources().getColor(R.color.yozo_ui_caret_color);
        g.setColor(new Color(caretColor));
        LayoutView parent = pv.getParent();
        // Walks up to the nearest ancestor of type 3. If that ancestor's own parent is of type 27,
        // no caret is drawn.
        while (parent != null && parent.getType() != 3) {
            parent = parent.getParent();
        }
        if(parent != null && parent.getParent().getType() == 27) {
            g.setColor(oldColor);
            return;
        }
        g.fillRect(caretX, caretY, caretWidth, caretHeight);
        g.setColor(oldColor);
    }

    /**
     * Final teardown: magnifierView is set to null, and getScale, hide, drawCaret and
     * showMagnifier all dereference it, so none of them may follow.
     */
    public void release() {
        if (popup != null) {
            popup.dismiss();
            popup = null;
        }
        view.setDrawingCacheEnabled(false);
        if (instance != null) {
            instance = null;
        }
        if (magnifierView != null) {
            magnifierView.recycleBitmap();
            magnifierView = null;
        }
    }

    /**
     * Does nothing when there is no window service. The image is rebuilt on every move event,
     * while the popup is created only once per show.
     */
    public void showMagnifier(MotionEvent ev) {
        WindowManager wm = (WindowManager) MainApp.getInstance().getActivity().getSystemService(Context.WINDOW_SERVICE);
        if (wm != null) {
            BufferedImage image = new BufferedImage(magnifierWidth, magnifierHeight, 5);
            EWord ui = (EWord) view;
            // Touch position in scrolled view pixels; dividing by zoom below turns it into
            // document units.
            int x = (int) ev.getX() + ui.getScrollX();
            int y = (int) ev.getY() + ui.getScrollY();
            float zoom = ui.getZoom();
            // Locks on the UI controller so the magnifier paint cannot overlap other work
            // synchronized on it; setMagnifierPaint brackets the paint call inside the lock.
            synchronized (ui.getUI()) {
                image.getCanvas().drawColor(0xFFEEEEEE);
                // Moves the document so point x maps to the middle of the drawable's inner width.
                // Example: x=200, zoom=2, scale=3 gives an offset of -300 plus the padding and
                // half-width terms.
                float x0 = (-x / zoom * magnifierView.getScale())
                        + padding.left + (magnifierWidth - padding.right - padding.left) / 2.0f;

                // The vertical centre also adds drawableHeight, which places the touched line
                // below the selection handle's height inside the lens.
                float y0 = (-y / zoom * magnifierView.getScale())
                        + magnifierHeight / 2.0f + padding.top + padding.bottom / 2.0f
                        + drawableHeight;
                ui.setMagnifierPaint(true);

                image.getCanvas().save();
                image.getCanvas().translate(x0, y0);
                paint.setColor(0xFFFF0000);
                paint.setStyle(Paint.Style.FILL);
                ((TextViewController) ui.getUI()).paint(image.getCanvas());
                ui.setMagnifierPaint(false);
                image.getCanvas().restore();
            }
            magnifierView.showAt(view, ev, image);
            Display display = wm.getDefaultDisplay();
            Point x2 = new Point();
            display.getSize(x2); //取屏幕宽高度
            // Sized to the whole display and unclipped, so the lens can be drawn anywhere on
            // screen; later calls only resize it.
            if (popup == null) {
                updateScale(ui, ui.getCaret().getFocusOffset());
                popup = new PopupWindow();

                popup.setContentView(magnifierView);
                popup.setWidth(x2.x);
                popup.setHeight(x2.y);
                popup.setBackgroundDrawable(new ColorDrawable(0xFF0000));
                popup.setClippingEnabled(false);
                popup.showAtLocation((ViewGroup) view.getParent(), Gravity.NO_GRAVITY, 0, 0);
            } else {
                popup.setWidth(x2.x);
                popup.setHeight(x2.y);
            }
        }
    }
}
