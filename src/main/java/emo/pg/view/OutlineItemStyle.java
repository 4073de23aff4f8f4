package emo.pg.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.view.View;

import com.android.java.awt.image.BufferedImage;
import com.syrotro.office.base.R;
import com.syrotro.ui.cmcc.CopyPasteDialogVivo;

import emo.pg.model.Presentation;
import emo.pg.model.slide.Slide;
import emo.system.link.ClipboardHelper;

/**
 * One thumbnail of the slide sorter (OutlineSorterView): the slide's picture (drawn by the
 * sorter's loader thread into image), its number, a frame that marks the current slide and a
 * dimmed look for hidden slides. Tapping the current slide again opens the slide menu (cut, copy,
 * paste, select all, delete).
 */
public class OutlineItemStyle extends View {

    /** Space above an item's picture in the sorter (set by PgOutlineView for the orientation). */
    public static int itemTopMargin;

    private Slide slide;
    private final boolean vertical;
    private BufferedImage image;
    private boolean loading;
    private boolean forceReload;
    /** The item lies in (or next to) the visible part of the sorter. */
    private boolean visibleDraw;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Rect src = new Rect();
    private final RectF dst = new RectF();

    public OutlineItemStyle(Context context, Slide slide, boolean vertical) {
        super(context);
        this.slide = slide;
        this.vertical = vertical;
    }

    public Slide getSlide() {
        return slide;
    }

    public void setSlide(Slide slide) {
        this.slide = slide;
        invalidate();
    }

    public BufferedImage getImage() {
        return image;
    }

    public void setImage(BufferedImage image) {
        this.image = image;
    }

    public boolean isLoading() {
        return loading;
    }

    public void setLoading(boolean loading) {
        this.loading = loading;
    }

    public boolean isForceReload() {
        return forceReload;
    }

    public void setForceReload(boolean forceReload) {
        this.forceReload = forceReload;
    }

    public boolean isImageMissing() {
        return image == null;
    }

    public boolean isVisibleInOutline() {
        return visibleDraw;
    }

    public void setVisibleDraw(boolean visible) {
        visibleDraw = visible;
    }

    /** A visible item without a picture that no load is working on. */
    public boolean needsLoad() {
        return visibleDraw && image == null && !loading;
    }

    /** Queues this slide with the sorter's loader. */
    public void load() {
        if (getParent() instanceof OutlineSorterView && slide != null) {
            OutlineSorterView sorter = (OutlineSorterView) getParent();
            int index = slide.getParent().getSlideIndex(slide);
            if (index >= 0) {
                sorter.reloadSlide(index, false);
            }
        }
    }

    /** Drops the picture; the item loads it again when it is shown. */
    public void release() {
        if (image != null) {
            image.flush();
            image = null;
        }
    }

    /** The current slide was tapped again: the slide menu opens under the item. */
    public void onReselected() {
        final CopyPasteDialogVivo menu = CopyPasteDialogVivo.getCreateInstance(getContext());
        PresentationView.copyPasteDialog = menu;
        boolean hasCopy = ClipboardHelper.hasClipContent();
        menu.initOutlinePop(hasCopy, false);
        menu.setOnItemClicksListener((content, position, view) -> {
            Presentation presentation = slide == null ? null : slide.getParent();
            if (presentation == null || content == null) {
                return;
            }
            PresentationView pv = presentation.getPresentationView();
            if (content.equals(getContext().getString(R.string.a0000_cut))) {
                pv.getManager().dispatchAction(35, null);
            } else if (content.equals(getContext().getString(R.string.a0000_copy))) {
                pv.getManager().dispatchAction(34, null);
            } else if (content.equals(getContext().getString(R.string.a0000_paste))) {
                pv.getManager().dispatchAction(36, null);
            } else if (content.equals(getContext().getString(R.string.a0000_selectall))) {
                int count = presentation.getSlideCount();
                int[] all = new int[count];
                for (int i = 0; i < count; i++) {
                    all[i] = i;
                }
                presentation.setSelSlideIndex(all);
            } else if (content.equals(getContext().getString(R.string.a0000_delete))) {
                pv.getManager().deleteOrCutSlides(0);
            }
            menu.dismiss();
        });
        Rect rect = new Rect();
        getGlobalVisibleRect(rect);
        menu.show(this, rect.centerX(), vertical ? rect.centerY() : rect.top);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int w = getWidth();
        int h = getHeight();
        float pad = Math.min(w, h) * 0.06f;
        float top = Math.min(pad + itemTopMargin, h / 2f);
        dst.set(pad, top, w - pad, h - pad);
        if (image != null && image.getBitmap() != null) {
            src.set(0, 0, image.getWidth(), image.getHeight());
            paint.setAlpha(slide != null && slide.isHide() ? 128 : 255);
            canvas.drawBitmap(image.getBitmap(), src, dst, paint);
            paint.setAlpha(255);
        } else {
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(Color.WHITE);
            canvas.drawRect(dst, paint);
        }
        Presentation presentation = slide == null ? null : slide.getParent();
        boolean current = presentation != null && presentation.getCurrentSlide() == slide;
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(current ? pad / 2 : 1f);
        paint.setColor(current ? 0xFF456FFF : 0xFFCCCCCC);
        canvas.drawRect(dst, paint);
        if (presentation != null) {
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(0xFF666666);
            paint.setTextSize(Math.max(10f, pad * 1.6f));
            canvas.drawText(String.valueOf(presentation.getSlideIndex(slide) + 1), pad, dst.bottom - pad, paint);
        }
    }
}
