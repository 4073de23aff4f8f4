/*
 * Presents a slide show on a SurfaceView by rendering each step off screen and copying it to the
 * surface. The projector paints into bufferImage through bufferG2d, and drawFrame, drawBuffer and
 * redraw lock the surface canvas and copy that bitmap, scaled through src and dst whenever the
 * projector's zoom factor is not 1. resize creates the buffer and the scaling rectangles, so it
 * must run before drawFrame, drawBuffer or setBackImage. Surface callbacks track readiness, count
 * create and destroy events and carry a pending show size across surface recreation, while the B
 * and W keys swap the slide for a solid black or white overlay.
 */
package emo.pg.animatic;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.view.KeyEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.android.java.awt.Rectangle;
import com.android.java.awt.Shape;
import com.android.java.awt.image.BufferedImage;

import emo.commonkit.font.GraphicsContext;
import emo.ebeans.ETimer;
import emo.main.MainTool;
import emo.main.Utils;
import emo.pg.model.slide.BasicSlide;

/**
 * 放映下的SurfaceView.
 */
public class PlayView extends SurfaceView implements SurfaceHolder.Callback
{

    /**
     * Created in the constructor with this view; drawIfNotBusy and stepOrAdvance do nothing while
     * it is null or cancelled, and release resets, releases and nulls it.
     */
    protected PlayAnimator renderer;
    private Projector projector;
    /**
     * Show area set by resize; its width and height size a newly created buffer and the dst
     * rectangle for scaled drawing.
     */
    private Rectangle bounds;
    private SurfaceHolder holder;

    private Paint paint;

    private BufferedImage backImage;

    private Shape shapeClip;
    /**
     * initialized is set by the first surfaceCreated so projector.show runs once; surfaceReady is
     * true between surfaceCreated and surfaceDestroyed and gates redraw; hasDrawn lets redraw's
     * second branch paint the buffer once more, for example after an overlay is dismissed.
     */
    private boolean initialized, surfaceReady, hasDrawn;
    /**
     * Mode passed to the constructor; when it is 1, stepOrAdvance calls projector.next for a
     * running step that is not a jump.
     */
    private int playMode;
    /**
     * Set while redraw paints and cleared on each of its exits after that point, including a null
     * canvas; drawFrame and drawBuffer clear it only when the canvas is null.
     */
    protected boolean drawing = false;
    /**
     * Reused to lock just the shapeClip bounding box instead of the whole surface.
     */
    Rect dirtyRect = new Rect();

    // 白屏/黑屏时填充放映区域的画笔
    private Paint overlayPaint = new Paint(-65536);
    private Paint drawPaint;
    private static final int NONE = -1;
    // 白屏
    private static final int BACKGROUND = 0;
    // 黑屏
    private static final int FOREGROUND = 1;
    /**
     * The key, B or W, that started the current overlay; NONE means no overlay, and handleKey
     * starts a new one only from that state.
     */
    private int keyCode = NONE;
    /**
     * NONE shows the slide buffer, BACKGROUND fills the show area white and FOREGROUND fills it
     * black.
     */
    private int overlayMode = NONE;
    /**
     * Off-screen image the projector draws into, sized to bounds when resize creates it; the draw
     * methods copy its bitmap to the surface.
     */
    private BufferedImage bufferImage;
    /**
     * Graphics on bufferImage; drawFrame and drawBuffer replace it through obtainGraphics on each
     * call, so only the reference held here stays valid.
     */
    private GraphicsContext bufferG2d;
    private ETimer timer;
    /**
     * Width seen at the previous onLayout; it is 0 before the first layout, so the first layout
     * never forces a redraw.
     */
    private int lastWidth;

    /**
     * Stores the play mode and projector, creates the renderer, registers this view for surface
     * callbacks and prepares the anti-aliased paint that drawBufferScaled uses when the buffer is
     * scaled.
     */
    public PlayView(int mode, Projector p)
    {
        super(emo.main.MainTool.getContext());
        this.playMode = mode;
        this.projector = p;

        setDrawingCacheEnabled(false);
        renderer = new PlayAnimator(this);
        initHolder();
        drawPaint = new Paint();
        drawPaint.setStyle(Paint.Style.FILL);
        paint = new Paint();
        paint.setAntiAlias(true);
    }

    /**
     * Show size kept for the next surfaceCreated; surfaceDestroyed resets both to -1, so a size
     * set before the surface goes away is dropped and only one set after destruction is applied.
     */
    private int pendingWidth = -1;
    private int pendingHeight = -1;
    /**
     * True from surfaceDestroyed until the next surfaceCreated, which applies the pending size
     * only in that case.
     */
    private boolean resizePending = false;
    /**
     * Counts surfaceCreated and surfaceDestroyed calls; redraw takes its first branch only above 2
     * and then drops it to 1. For example created (1), destroyed (2), created again (3) lets the
     * next redraw use that branch.
     */
    private int surfaceEvents = 0;

    /**
     * 键处理.
     */
    public void handleKey(int keyCode, KeyEvent event)
    {
        // With no overlay, only B (black) or W (white) starts one and repaints; any other key is
        // ignored without a repaint. With an overlay active, any key clears it and sets hasDrawn
        // so the following redraw paints the slide buffer again.
        boolean repaint = true;
        if (this.keyCode == NONE)
        {
            repaint = false;
            if (keyCode == KeyEvent.KEYCODE_B)
            {
                overlayMode = FOREGROUND;
                this.keyCode = KeyEvent.KEYCODE_B;
                repaint = true;
            }
            if (keyCode == KeyEvent.KEYCODE_W)
            {
                overlayMode = BACKGROUND;
                this.keyCode = KeyEvent.KEYCODE_W;
                repaint = true;
            }
        }
        else
        {
            overlayMode = NONE;
            this.keyCode = NONE;
            hasDrawn = true;
        }
        if (repaint)
        {
            refresh();
        }

    }

    private void nextSlide()
    {
        // Moves the hit index to the slide after the current one through clampHitIndex, then
        // renders and posts it at once.
        projector.clampHitIndex(projector.getCurrentIndex() + 1);
        drawFrame();
    }

    /**
     * Erases the canvas, within its current clip, to fully transparent pixels with the CLEAR
     * transfer mode, so a new frame starts from an empty buffer.
     */
    private static void clearCanvas(Canvas canvas)
    {
        Paint paint = new Paint();
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        canvas.drawPaint(paint);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC));
    }

    /**
     * Clears the canvas, disposes the previous graphics if one is given, and returns a fresh
     * graphics bound to the canvas; callers must keep the returned object because the one passed
     * in is disposed.
     */
    public static GraphicsContext obtainGraphics(GraphicsContext g2d, Context context, Canvas canvas)
    {
        clearCanvas(canvas);
        if (g2d != null)
        {
            g2d.dispose();
        }
        return GraphicsContext.createGraphics(context, canvas);
    }

    /**
     * 释放资源.
     */
    public void release()
    {
        // Frees the renderer, timer, images and graphics and drops the other references;
        // afterwards redraw returns at once because projector is null.
        if (null != renderer)
        {
            renderer.reset();
            renderer.release();
            renderer = null;
        }
        if (null != timer)
        {
            timer.stop();
            timer = null;
        }
        if (null != backImage)
        {
            backImage.flush();
            backImage = null;
        }
        if (null != projector)
        {
            projector = null;
        }
        if (null != shapeClip)
        {
            shapeClip = null;
        }
        if (null != holder)
        {
            holder = null;
        }
        if (null != dirtyRect)
        {
            dirtyRect = null;
        }

        if (null != bufferImage)
        {
            bufferImage.flush();
            bufferImage = null;
        }

        if (null != bufferG2d)
        {
            // The view is released before the graphics itself is disposed, the same order resize
            // uses.
            bufferG2d.disposeView();
            bufferG2d.dispose();
            bufferG2d = null;
        }
        if (null != paint)
        {
            paint = null;
        }
    }

    protected void drawIfNotBusy()
    {
        // Re-renders the projector's current frame into the buffer and onto the surface, unless
        // the renderer is gone or cancelled.
        if (renderer != null)
        {
            if (renderer.cancelled)
            {
                return;
            }
            drawBuffer();
        }
    }

    protected void stepOrAdvance()
    {
        if (renderer != null)
        {
            if (renderer.cancelled)
            {
                return;
            }
            // Only a running step is handled here; an idle or suspended renderer falls straight
            // through to refresh.
            if (!renderer.isIdle() && !renderer.isSuspended())
            {
                if (renderer.isJumping())
                {
                    // A jump with auto-advance off, or with a repeat count other than 0, just
                    // redraws the current slide and skips the refresh; otherwise playback stops
                    // and the next slide is drawn.
                    if (!projector.autoAdvance || projector.getRepeatCount() != 0)
                    {
                        drawFrame();
                        return;
                    }
                    if (projector != null)
                    {
                        projector.stopPlayback();
                    }
                    nextSlide();
                }
                else if (playMode == 1)
                {
                    projector.next();
                }
            }
            // Reached after a non-jump step, after a jump to the next slide, and when the renderer
            // is idle or suspended; repaints without forcing the buffer.
            refresh();
        }
    }

    public boolean isReady()
    {
        return surfaceReady;
    }

    public BufferedImage getBackImage()
    {
        return backImage;
    }

    public Rectangle getBounds()
    {
        return this.bounds;
    }

    public GraphicsContext getBufferG2d()
    {
        return bufferG2d;
    }

    public BufferedImage getBufferImg()
    {
        return bufferImage;
    }

    public Paint getFilterPaint()
    {
        return paint;
    }

    public Projector getProjector()
    {
        return projector;
    }

    public SurfaceHolder getmHolder()
    {
        return holder;
    }

    /**
     * 绘制当前步骤的画面.
     */
    public void drawFrame()
    {
        // lockCanvas returns null when the surface is not available, and the frame is then
        // skipped; bufferImage must already exist, so resize has to run first.
        Canvas canvas = holder.lockCanvas();
        if (canvas == null)
        {
            drawing = false;
            return;
        }
        Utils.setNightModeCanvas(MainTool.getContext(), canvas, 0);

        canvas.save();

        // Re-applies the current index through clampHitIndex before the slide is painted.
        projector.clampHitIndex(projector.getCurrentIndex());

        // Replacing the graphics also clears the buffer, so the slide is painted onto transparent
        // pixels; the save and restoreToCount keep projector transforms from carrying into the
        // next frame.
        bufferG2d = obtainGraphics(bufferG2d, getContext(), bufferImage.getCanvas());
        int state = bufferG2d.getCanvas().save();
        projector.drawSlide(bufferG2d, true);
        bufferG2d.getCanvas().restoreToCount(state);

        // A zoom factor other than 1 draws through src and dst with the filter paint; otherwise
        // the buffer is copied 1:1 at the origin.
        if (projector.getZoomFactor() != 1.0f)
        {
            drawBufferScaled(canvas);
        }
        else
        {
            canvas.drawBitmap(bufferImage.getBitmap(), 0, 0, null);
        }

        canvas.restore();

        drawExtras(canvas);

        holder.unlockCanvasAndPost(canvas);

        // Media frames are drawn only after the slide has been posted to the surface.
        projector.drawMediaFrames();
    }

    private void drawExtras(Canvas canvas)
    {

    }

    /**
     * 将放映器当前画面绘入缓冲并贴到画布.
     */
    public void drawBuffer()
    {
        // Same steps as drawFrame but paints projector.drawFrame, without the index update
        // beforehand or the media pass afterwards.
        Canvas canvas = holder.lockCanvas();
        if (canvas == null)
        {
            drawing = false;
            return;
        }
        Utils.setNightModeCanvas(MainTool.getContext(), canvas, 0);

        canvas.save();
        bufferG2d = obtainGraphics(bufferG2d, getContext(), bufferImage.getCanvas());
        int state = bufferG2d.getCanvas().save();
        projector.drawFrame(bufferG2d);
        bufferG2d.getCanvas().restoreToCount(state);
        if (projector.getZoomFactor() != 1.0f)
        {
            drawBufferScaled(canvas);
        }
        else
        {
            canvas.drawBitmap(bufferImage.getBitmap(), 0, 0, null);
        }

        canvas.restore();
        drawExtras(canvas);
        holder.unlockCanvasAndPost(canvas);

    }

    /**
     * Bitmap 的缩放比例.
     */
    private Rect src;
    /**
     * Set by resize: src covers the whole buffer bitmap and dst the bounds size at the origin.
     * They differ when resize keeps an older buffer, e.g. a 1280x720 buffer with 640x360 bounds is
     * drawn at half size.
     */
    private Rect dst;

    /**
     * Scales the whole buffer into dst using the anti-aliased paint; src and dst are set only by
     * resize.
     */
    private void drawBufferScaled(Canvas canvas)
    {
        canvas.drawBitmap(bufferImage.getBitmap(), src, dst, paint);
    }

    /**
     * Repaints the surface from the existing buffer without forcing the buffer branch of redraw.
     */
    protected void refresh()
    {
        redraw(false);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom)
    {
        super.onLayout(changed, left, top, right, bottom);
        // 宽度变化后强制重绘缓冲
        if (getWidth() > 0 && getHeight() > 0 && lastWidth > 0 && getWidth() != lastWidth)
        {
            // Needs a previous width above 0, so a change from, say, 1080 to 2340 px forces the
            // buffer onto the surface, while the first layout does not.
            redraw(true);
        }
        lastWidth = getWidth();
    }

    /**
     * 刷新某下的矩形区域.
     */
    protected void redraw(boolean drawBuffer)
    {
        // Skips the repaint when the surface is not ready, there is no projector, or isAutoPlay2
        // is true.
        if (!surfaceReady || projector == null)
        {
            return;
        }
        if (projector.isAutoPlay2())
        {
            return;
        }
        drawing = true;
        // A missing buffer or a pending play on the projector also cancels the repaint and clears
        // drawing.
        if (projector == null || bufferImage == null || projector.hasPendingPlay)
        {
            drawing = false;
            return;
        }
        Canvas canvas = null;
        // With a clip shape only its bounding box is locked, e.g. bounds x=10, y=20, 100x50 give
        // the dirty rect (10,20)-(110,70).
        if (shapeClip == null)
        {
            canvas = holder.lockCanvas();
        }
        else
        {
            Rectangle b = shapeClip.getBounds();
            dirtyRect.set(b.x, b.y, b.x + b.width, b.y + b.height);
            canvas = holder.lockCanvas(dirtyRect);
        }
        if (canvas == null)
        {
            drawing = false;
            return;
        }
        Utils.setNightModeCanvas(MainTool.getContext(), canvas, 0);

        if (overlayMode == NONE)
        {
            // The first branch needs setup done and more than two surface events; it paints the
            // buffer, drops the counter to 1 and sets hasDrawn, so the next redraw takes the
            // second branch, which paints again and clears hasDrawn. The third branch paints only
            // when drawBuffer is true; if none applies the canvas is posted without the slide.
            if (bufferImage != null && bufferImage.getBitmap() != null && initialized && surfaceEvents > 2)
            {
                surfaceEvents = 1;
                if (projector.getZoomFactor() != 1.0f)
                {
                    drawBufferScaled(canvas);
                }
                else
                {
                    canvas.drawBitmap(bufferImage.getBitmap(), 0, 0, null);
                }
                hasDrawn = true;
            }
            else if (hasDrawn && bufferImage != null && bufferImage.getBitmap() != null)
            {
                if (projector.getZoomFactor() != 1.0f)
                {
                    drawBufferScaled(canvas);
                }
                else
                {
                    canvas.drawBitmap(bufferImage.getBitmap(), 0, 0, null);
                }
                hasDrawn = false;
            }
            else if (drawBuffer && bufferImage != null && bufferImage.getBitmap() != null)
            {
                if (projector.getZoomFactor() != 1.0f)
                {
                    drawBufferScaled(canvas);
                }
                else
                {
                    canvas.drawBitmap(bufferImage.getBitmap(), 0, 0, null);
                }
            }
        }
        else if (overlayMode == BACKGROUND)
        {
            // White fill over the projector's show bounds.
            overlayPaint.setColor(-1);
            Rectangle bounds = projector.getBounds();
            canvas.drawRect(bounds.x, bounds.y, bounds.x + bounds.width, bounds.y + bounds.height, overlayPaint);
        }
        else if (overlayMode == FOREGROUND)
        {
            // Black fill over the same bounds.
            overlayPaint.setColor(-16777216);
            Rectangle bounds = projector.getBounds();
            canvas.drawRect(bounds.x, bounds.y, bounds.x + bounds.width, bounds.y + bounds.height, overlayPaint);
        }

        if (canvas != null)
        {
            drawExtras(canvas);
            holder.unlockCanvasAndPost(canvas);
        }
        drawing = false;
    }


    public void resize(int x, int y, int w, int h, boolean force)
    {
        // With force, the old buffer and its graphics are freed so a buffer of the new size is
        // created below; without it an existing buffer is kept and only bounds, src and dst
        // change, which scales the old buffer into the new area.
        if (force)
        {
            if (null != this.bufferG2d)
            {
                this.bufferG2d.disposeView();
                this.bufferG2d.dispose();
                this.bufferG2d = null;
            }
            if (null != this.bufferImage)
            {
                this.bufferImage.flush();
                this.bufferImage = null;
            }
        }

        if (bounds == null)
        {
            bounds = new Rectangle(x, y, w, h);
        }
        bounds.setBounds(x, y, w, h);
        if (bufferImage == null)
        {
            bufferImage = new BufferedImage(bounds.width, bounds.height, 2);
            bufferG2d = obtainGraphics(bufferG2d, getContext(), bufferImage.getCanvas());
        }

        // src spans the actual bitmap and dst the new bounds, both at the origin.
        src = new Rect(0, 0, bufferImage.getBitmap().getWidth(), bufferImage.getBitmap().getHeight());
        dst = new Rect(0, 0, (int) bounds.getWidth(), (int) bounds.getHeight());
    }

    /**
     * The stored size is applied by the next surfaceCreated only when it follows a
     * surfaceDestroyed and both values are above 0.
     */
    public void setPendingSize(int w, int h)
    {
        pendingWidth = w;
        pendingHeight = h;
    }

    public void setBackImage(BufferedImage image)
    {
        // Clears the buffer and draws the image at the origin; nothing reaches the screen until a
        // later draw, and bufferG2d must exist, so resize has to run first.
        clearCanvas(bufferG2d.getCanvas());
        Utils.setNightModeCanvas(MainTool.getContext(), bufferG2d.getCanvas(), 0);

        bufferG2d.drawImage(image, 0, 0, null);
    }

    /**
     * A non-null shape makes redraw lock only the shape's bounding rectangle; null locks the whole
     * surface.
     */
    public void setShpeClip(Shape shpeClip)
    {
        this.shapeClip = shpeClip;
    }

    /**
     * SurfaceView 初始化入口.
     */
    private void initHolder()
    {
        // Registers this view for the create, change and destroy callbacks of its surface.
        holder = getHolder();
        holder.addCallback(this);
    }

    @Override
    public void surfaceCreated(SurfaceHolder arg0)
    {
        // The first creation shows the projector and, if it is running, asks the renderer to
        // advance; later creations only repaint from the existing buffer.
        surfaceEvents++;
        surfaceReady = true;
        if (!initialized)
        {
            if (projector != null)
            {
                projector.show();
            }
            initialized = true;
            if (projector != null && projector.isRunning())
            {
                renderer.requestAdvance(true);
            }
        }
        else
        {
            refresh();
        }

        Utils.setNightModeView(getContext(), this, 0);

        if (resizePending)
        {
            if (projector != null && pendingHeight > 0 && pendingWidth > 0)
            {
                // pendingHeight is the first argument and pendingWidth the second; resizePending
                // is cleared below even when no size was stored.
                projector.adjustShowBounds2(pendingHeight, pendingWidth, projector.isPlaying());
            }
        }

        this.resizePending = false;
    }

    @Override
    public void surfaceChanged(SurfaceHolder arg0, int arg1, int arg2, int arg3)
    {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder arg0)
    {
        // Marks the surface unusable so redraw returns early, and arms a pending resize with no
        // size until setPendingSize provides one.
        surfaceEvents++;
        surfaceReady = false;
        this.resizePending = true;
        this.pendingWidth = -1;
        this.pendingHeight = -1;
    }

    public void onSlideStep(BasicSlide slide, double hc, double wc)
    {
    }
}
