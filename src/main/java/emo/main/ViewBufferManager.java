/*
 * Keeps two off-screen bitmaps per view id and paints each view from them, so scrolling shows
 * cached content while a background HandlerThread redraws only the strips that have newly come
 * into view. draw() runs on the caller's thread: it paints the foreground bitmap, tracks the
 * scroll direction, and when that bitmap no longer covers the view with room ahead, it posts a
 * throttled, coalesced message. handleMessage then fills the background bitmap through Callback,
 * swaps the two bitmaps and asks the view to redraw. Each bitmap wraps around: its content origin
 * sits at bitmapOffsetX/Y, so content that stays visible is never copied. The manager monitor
 * serialises preparation, creation and dispose, the buffers array monitor guards swapping against
 * painting, and each BitmapBuffer monitor guards its repaintAll flag.
 */
package emo.main;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.os.SystemClock;
import android.util.Log;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;

/**
 * Acts as Handler.Callback for its own HandlerThread. setSize must give a view a positive size
 * before its first draw(), because bitmaps are allocated at that size.
 */
public class ViewBufferManager implements Handler.Callback {

    /**
     * Supplies content and colour. drawContentToBuffer is called on the buffer thread with a
     * canvas already translated and clipped to one bitmap cell. notifyInvalidate is called after a
     * freshly prepared bitmap has become the foreground.
     */
    public interface Callback {
        /**
         * id is the view index. left/top/right/bottom are the content rectangle, in the same
         * coordinates as draw()'s bounds, that belongs in the cell spanning the canvas origin to
         * (right-left, bottom-top).
         */
        void drawContentToBuffer(int id, Canvas canvas, int left, int top, int right, int bottom);

        /**
         * Filled behind the foreground in draw() and drawCurrentBuffer, and into each cell before
         * its content is drawn.
         */
        int getBackgroundColor();

        /**
         * Called on the buffer thread while the manager monitor is held, right after a prepared
         * bitmap is swapped to the foreground.
         */
        void notifyInvalidate(int id);

        Object getSynchronizedObject();
    }

    private static final String TAG = "ViewBufferManager";
    private static final Bitmap.Config BITMAP_CONFIG = Bitmap.Config.ARGB_8888;
    /**
     * Passed to HandlerThread as the priority of the preparation thread.
     */
    private static final int THREAD_PRIORITY = 14;
    /**
     * Message code for a preparation request. Pending ones are removed before each new send, so at
     * most one waits in the queue.
     */
    private static final int MESSAGE_PREPARE_BUFFER = 123;
    /**
     * Minimum gap in milliseconds between the end of a view's last preparation and the next one;
     * draw() delays the message by whatever remains of it.
     */
    private static final int PAINT_TIME_DURATION = 16;

    /**
     * Infers the scroll direction per axis from recent positions, so preparation can place the
     * spare buffer room ahead of the motion.
     */
    private static class MoveTracker {
        private final List<Integer> horTracker = new ArrayList<>();
        private final List<Integer> verTracker = new ArrayList<>();
        /**
         * History length per axis; addPoint returns 0 until this many positions have been
         * recorded.
         */
        private static final int limit = 3;

        /**
         * Returns 1 or -1 only when the new position continues a strict run in one direction
         * across the whole history, else 0. Example with history [10,20,30]: pos 40 gives dir 1
         * and both stored steps rise, so 1 is returned and the history becomes [20,30,40]. With
         * history [10,20,15] and pos 25, the step from 20 to 15 falls, so 0 is returned.
         */
        private static int addPoint(List<Integer> tracker, int pos) {
            if (tracker.size() < limit) {
                tracker.add(pos);
                return 0;
            }
            // Direction of the newest step; it survives only if every stored step agrees with it.
            int dir = Integer.compare(pos, tracker.get(tracker.size() - 1));
            for (int i = tracker.size() - 1; i > 0; --i) {
                int last = Integer.compare(tracker.get(i), tracker.get(i - 1));
                if ((dir > 0 && last <= 0) || (dir < 0 && last >= 0) || (dir == 0 && last != 0)) {
                    dir = 0;
                    break;
                }
            }
            // Append, then drop the oldest entry, so the list stays at exactly limit entries.
            tracker.add(pos);
            tracker.remove(0);
            return dir;
        }

        public int addPointHor(int pos) {
            return addPoint(horTracker, pos);
        }

        public int addPointVer(int pos) {
            return addPoint(verTracker, pos);
        }

        /**
         * After clearing, both axes report 0 until limit new positions have been added to each.
         */
        public void reset() {
            horTracker.clear();
            verTracker.clear();
        }
    }

    /**
     * Per-view pair of bitmaps: one is painted to the screen, the other is filled on the buffer
     * thread, and swapBuffer exchanges them. Its own MoveTracker and lastPaintTime drive when and
     * how draw() asks for the next preparation.
     */
    private static class ViewBuffer {
        private MoveTracker tracker = new MoveTracker();
        private ViewBufferManager manager;
        private final int id;
        /**
         * Slot 0 is the foreground and slot 1 the background. The array object is also the monitor
         * that keeps swapping and painting apart.
         */
        private final BitmapBuffer[] buffers = new BitmapBuffer[2];
        /**
         * Uptime in milliseconds when prepareBuffer last finished; draw() throttles new requests
         * against it.
         */
        private long lastPaintTime;

        private final Rect srcBounds = new Rect(); // for reuse.
        private final Rect dstBounds = new Rect(); // for reuse.

        /**
         * Bitmap ids 0 and 1 only label log output. Which bitmap is the foreground depends on its
         * slot in buffers, not on its id.
         */
        ViewBuffer(ViewBufferManager manager, int id) {
            this.manager = manager;
            this.id = id;
            for (int i = 0; i < buffers.length; ++i) {
                buffers[i] = new BitmapBuffer(i);
            }
        }

        /**
         * True only if both bitmaps exist at least at the current size. After setSize grows the
         * view, this turns false and draw() reallocates.
         */
        boolean bufferCreated() {
            for (BitmapBuffer b : buffers) {
                if (!b.created()) {
                    return false;
                }
            }
            return true;
        }

        /**
         * Allocates or enlarges each bitmap. A bitmap that is already large enough is kept with
         * its old pixels.
         */
        void createBuffer() {
            for (BitmapBuffer b : buffers) {
                b.create();
            }
        }

        /**
         * Recycles both bitmaps and drops its references. Afterwards buffers holds nulls and
         * manager is null, so this ViewBuffer must not be used again.
         */
        void dispose() {
            manager = null;
            for (BitmapBuffer b : buffers) {
                if (b != null) {
                    b.dispose();
                }
            }
            Arrays.fill(buffers, null);
            tracker = null;
        }

        /**
         * Paints the foreground bitmap at its content position by translating the canvas to
         * viewOffset and unrolling the wrap-around. Both callers hold the buffers monitor, so a
         * swap cannot land midway.
         */
        void drawBufferToView(Canvas canvas) {
            BitmapBuffer buffer = getForegroundBitmap();
            if (manager.log) {
                Log.d(TAG, String.format("drawBufferToView, buffer[id:%d] bounds:" +
                                "(%d, %d) --> (%d, %d)", buffer.id, buffer.viewOffsetX, buffer.viewOffsetY,
                        buffer.viewOffsetX + buffer.width, buffer.viewOffsetY + buffer.height));
            }
            // Kept in locals so that the closing translate undoes exactly the translate applied
            // here.
            final int offsetX = buffer.viewOffsetX;
            final int offsetY = buffer.viewOffsetY;
            canvas.translate(buffer.viewOffsetX, buffer.viewOffsetY);
            {
                // the content wraps around at the bitmap offset, so the bitmap is drawn in up to four parts.
                // the Rect objects are instance fields reused for every draw.
                srcBounds.left = buffer.bitmapOffsetX;
                srcBounds.top = buffer.bitmapOffsetY;
                srcBounds.right = buffer.width;
                srcBounds.bottom = buffer.height;
                {
                    // The part running from the wrap point to the bitmap's far corner holds the
                    // content's top-left, so it lands at the origin.
                    dstBounds.left = 0;
                    dstBounds.top = 0;
                    dstBounds.right = srcBounds.width();
                    dstBounds.bottom = dstBounds.top + srcBounds.height();
                }
                // Example with width 100, height 80 and bitmap offset (30,20): the four draws map
                // bitmap (30,20)-(100,80) to (0,0)-(70,60), (0,20)-(30,80) to (70,0)-(100,60),
                // (30,0)-(100,20) to (0,60)-(70,80), and (0,0)-(30,20) to (70,60)-(100,80).
                canvas.drawBitmap(buffer.bitmap, srcBounds, dstBounds, null);
                // Bitmap columns left of the wrap point hold content that continues past the right
                // edge, so they land in the rightmost bitmapOffsetX columns.
                if (buffer.bitmapOffsetX > 0) {
                    srcBounds.left = 0;
                    srcBounds.top = buffer.bitmapOffsetY;
                    srcBounds.right = buffer.bitmapOffsetX;
                    srcBounds.bottom = buffer.height;
                    {
                        // The chained assignment first sets right to width, then sets left to
                        // width minus the strip's width.
                        dstBounds.left = (dstBounds.right = buffer.width) - srcBounds.width();
                        dstBounds.top = 0;
                        dstBounds.bottom = dstBounds.top + srcBounds.height();
                    }
                    canvas.drawBitmap(buffer.bitmap, srcBounds, dstBounds, null);
                }
                // Bitmap rows above the wrap point hold content that continues below the bottom
                // edge, so they land in the bottom bitmapOffsetY rows.
                if (buffer.bitmapOffsetY > 0) {
                    srcBounds.left = buffer.bitmapOffsetX;
                    srcBounds.top = 0;
                    srcBounds.right = buffer.width;
                    srcBounds.bottom = buffer.bitmapOffsetY;
                    {
                        dstBounds.left = 0;
                        dstBounds.top = (dstBounds.bottom = buffer.height) - srcBounds.height();
                        dstBounds.right = dstBounds.left + srcBounds.width();
                    }
                    canvas.drawBitmap(buffer.bitmap, srcBounds, dstBounds, null);
                }
                // Only when both offsets are non-zero does the bitmap's top-left corner hold the
                // content's bottom-right corner.
                if (buffer.bitmapOffsetX > 0 && buffer.bitmapOffsetY > 0) {
                    srcBounds.left = 0;
                    srcBounds.top = 0;
                    srcBounds.right = buffer.bitmapOffsetX;
                    srcBounds.bottom = buffer.bitmapOffsetY;
                    {
                        dstBounds.right = buffer.width;
                        dstBounds.bottom = buffer.height;
                        dstBounds.left = dstBounds.right - srcBounds.width();
                        dstBounds.top = dstBounds.bottom - srcBounds.height();
                    }
                    canvas.drawBitmap(buffer.bitmap, srcBounds, dstBounds, null);
                }
            }
            // Restores the canvas translation, which matters for drawCurrentBuffer because it does
            // not save and restore the canvas itself.
            canvas.translate(-offsetX, -offsetY);
        }

        /**
         * Slot 1 is always the bitmap prepared off-screen; swapBuffer moves it to slot 0.
         */
        BitmapBuffer getBackgroundBitmap() {
            return buffers[1];
        }

        BitmapBuffer getForegroundBitmap() {
            return buffers[0];
        }

        /**
         * True while either bitmap still carries a pending full repaint. prepareBuffer clears only
         * the bitmap it fills, so one repaint request keeps this true until both bitmaps have been
         * prepared once.
         */
        boolean needRepaintAll() {
            for (BitmapBuffer b : buffers) {
                if (b.repaintAll) {
                    return true;
                }
            }
            return false;
        }

        /**
         * Fills the background bitmap for the view bounds (minX,minY)-(maxX,maxY), placing it so
         * its spare room lies in the direction of motion, and redraws either all of it or only
         * what it did not already hold. The comparison is against this bitmap's own previous
         * placement, which can be two preparations old because the other bitmap was filled last.
         * On return the bitmap's offsets describe its new content; swapping is left to the caller.
         */
        void prepareBuffer(final int minX, final int minY, final int maxX,
                           final int maxY, int moveDirHor, int moveDirVer) {
            BitmapBuffer buffer = getBackgroundBitmap();
            if (manager.log) {
                Log.d(TAG, String.format("prepareBuffer, buffer[id:%d] bounds:" +
                                "(%d|%d|%d|%d), setRepaintAll:(%s), dir:(%d|%d)",
                        buffer.id, minX, minY, maxX, maxY, String.valueOf(buffer.repaintAll),
                        moveDirHor, moveDirVer));
            }
            // The spare room, width minus viewWidth and height minus viewHeight, is what the
            // placement below distributes.
            final int viewWidth = maxX - minX;
            final int viewHeight = maxY - minY;
            final int width = buffer.width;
            final int height = buffer.height;
            final int oldViewOffsetX = buffer.viewOffsetX;
            final int oldViewOffsetY = buffer.viewOffsetY;
            final int contentOffsetX = manager.contentPos[0];
            final int contentOffsetY = manager.contentPos[1];
            // place the buffer so that it has more room in the moving direction.
            final int centerMinX, centerMinY;
            // Example with minX 500, viewWidth 300 and width 900: moving right puts the buffer at
            // 500, so all 600 spare columns lie ahead. Moving left gives -100, which the clamp
            // below lifts to contentOffsetX if that is larger. Standing still gives 200, leaving
            // 300 columns on each side.
            if (moveDirHor > 0) {// move right.
                centerMinX = minX;
            } else if (moveDirHor < 0) {// move left.
                centerMinX = minX - (width - viewWidth);
            } else {// not moving, keep the view in the middle.
                centerMinX = minX - (width - viewWidth) / 2;
            }
            if (moveDirVer > 0) {// move down.
                centerMinY = minY;
            } else if (moveDirVer < 0) {// move up.
                centerMinY = minY - (height - viewHeight);
            } else {// not moving, keep the view in the middle.
                centerMinY = minY - (height - viewHeight) / 2;
            }
            // the buffer never starts before the content offset.
            final int newViewOffsetX = Math.max(contentOffsetX, centerMinX);
            final int newViewOffsetY = Math.max(contentOffsetY, centerMinY);
            final int oldBitmapOffsetX = buffer.bitmapOffsetX;
            final int oldBitmapOffsetY = buffer.bitmapOffsetY;
            int newBitmapOffsetX = 0;
            int newBitmapOffsetY = 0;
            boolean repaintAll;
            // Reading and clearing repaintAll under the bitmap's monitor pairs with setRepaintAll.
            // A request made after this block stays set and is consumed by the next preparation.
            synchronized (buffer) {
                // Without overlap nothing can be reused. With overlap, each shift is smaller than
                // the buffer size, so with bitmap offsets kept in range a single add or subtract
                // of width or height below brings a wrapped offset back into range.
                if (buffer.repaintAll || !boundsIntersects(newViewOffsetX, newViewOffsetY, newViewOffsetX + width,
                        newViewOffsetY + height, oldViewOffsetX, oldViewOffsetY, oldViewOffsetX + width, oldViewOffsetY + height)) {
                    repaintAll = true;
                } else {
                    repaintAll = false;
                }
                if (repaintAll) {
                    // The flag is consumed only when a full repaint follows, so the work it asked
                    // for is always done.
                    buffer.repaintAll = false;
                }
            }
            if (manager.log) {
                Log.d(TAG, String.format("paint param, viewSize:(%d,%d), " +
                                "bufferSize(%d,%d), old:(%d,%d), new:(%d,%d), repaintAll:%s",
                        viewWidth, viewHeight, width, height, oldViewOffsetX, oldViewOffsetY,
                        newViewOffsetX, newViewOffsetY, String.valueOf(repaintAll)));
            }
            if (repaintAll) {
                if (manager.log) {
                    Log.d(TAG, "prepareBuffer repaint all.");
                }
                // A full repaint fills the whole bitmap from its top-left, so the wrap point
                // resets to the initial (0,0) of newBitmapOffsetX/Y.
                drawContentToBuffer(buffer, width, height, newViewOffsetX, newViewOffsetY, 0, 0);
            } else {
                // keep the still visible area, move the bitmap offset and only draw the newly exposed areas.
                int moveX = newViewOffsetX - oldViewOffsetX;
                int moveY = newViewOffsetY - oldViewOffsetY;
                // The content origin moves through the bitmap by the same amount as the view
                // moves. The branches below wrap these sums back into [0,width) and [0,height).
                newBitmapOffsetX = oldBitmapOffsetX + moveX;
                newBitmapOffsetY = oldBitmapOffsetY + moveY;
                // paste, toX/toY and pasteOffsetX/Y describe one last strip drawn after the
                // branches. Branches that assign only some of them rely on the defaults: toY =
                // oldViewOffsetY and the paste offsets equal to the old bitmap offsets.
                boolean paste = false;
                int toX = 0, toY = oldViewOffsetY;
                int pasteOffsetX = oldBitmapOffsetX, pasteOffsetY = oldBitmapOffsetY;
                int drawWidth = 0, drawHeight = 0;
                int partWidth, partHeight;
                // The outer branches split on the signs of moveX and moveY; the inner ones split
                // on whether each new bitmap offset ran past an edge. Each drawContentToBuffer
                // call fills one newly exposed strip: after the buffer come its size, its content
                // origin and its place in the bitmap. The > 0 guards skip empty strips.
                if (moveX >= 0 && moveY >= 0) {// left-top moved to right-bottom.
                    if (newBitmapOffsetX < width) {
                        // Neither offset wraps. Example: width 100, height 80, old view and bitmap
                        // offsets (0,0), move (30,20). The first call fills content
                        // (30,80)-(100,100) into bitmap (30,0). The second fills content
                        // (100,20)-(130,80) into bitmap (0,20). The third is skipped because
                        // oldBitmapOffsetY is 0. The paste fills content (100,80)-(130,100) into
                        // bitmap (0,0). That is 1400+1800+600 = 3800 pixels: the 8000 of the new
                        // area minus the 4200 still shared.
                        if (newBitmapOffsetY < height) {
                            if (manager.log) {
                                Log.d(TAG, "prepareBuffer case 1 -------");
                            }
                            partWidth = width - newBitmapOffsetX;
                            drawHeight = newBitmapOffsetY - oldBitmapOffsetY;
                            if (partWidth > 0 && drawHeight > 0) {
                                drawContentToBuffer(buffer, partWidth, drawHeight, newViewOffsetX, oldViewOffsetY + height, newBitmapOffsetX, oldBitmapOffsetY);
                            }
                            partWidth = newBitmapOffsetX - oldBitmapOffsetX;
                            partHeight = height - newBitmapOffsetY;
                            if (partWidth > 0 && partHeight > 0) {
                                drawContentToBuffer(buffer, partWidth, partHeight, oldViewOffsetX + width, newViewOffsetY, oldBitmapOffsetX, newBitmapOffsetY);
                            }
                            // The new columns also span the old area's bottom oldBitmapOffsetY
                            // rows, which are stored wrapped at the top of the bitmap.
                            if (partWidth > 0 && oldBitmapOffsetY > 0) {
                                drawContentToBuffer(buffer, partWidth, oldBitmapOffsetY, oldViewOffsetX + width, oldViewOffsetY + height - oldBitmapOffsetY, oldBitmapOffsetX, 0);
                            }
                            drawWidth = newBitmapOffsetX;
                            if (drawWidth > 0 && drawHeight > 0) {
                                paste = true;
                                // Corner strip below and right of the old area, stored from bitmap
                                // column 0 because it wrapped past the right edge.
                                toX = newViewOffsetX + width - newBitmapOffsetX;
                                toY = oldViewOffsetY + height;
                                pasteOffsetX = 0;
                            }
                        } else {
                            if (manager.log) {
                                Log.d(TAG, "prepareCache case 2 -------");
                            }
                            // The vertical offset ran past the bottom edge and wraps back by
                            // height; the horizontal one stays in range.
                            newBitmapOffsetY -= height;
                            if (newBitmapOffsetX > 0 && newBitmapOffsetY > 0) {
                                drawContentToBuffer(buffer, newBitmapOffsetX, newBitmapOffsetY, newViewOffsetX + width - newBitmapOffsetX, newViewOffsetY + height - newBitmapOffsetY, 0, 0);
                            }
                            drawWidth = width - newBitmapOffsetX;
                            if (drawWidth > 0 && newBitmapOffsetY > 0) {
                                drawContentToBuffer(buffer, drawWidth, newBitmapOffsetY, newViewOffsetX, newViewOffsetY + height - newBitmapOffsetY, newBitmapOffsetX, 0);
                            }
                            partWidth = newBitmapOffsetX - oldBitmapOffsetX;
                            partHeight = oldBitmapOffsetY - newBitmapOffsetY;
                            if (partWidth > 0 && partHeight > 0) {
                                drawContentToBuffer(buffer, partWidth, partHeight, oldViewOffsetX + width, newViewOffsetY, oldBitmapOffsetX, newBitmapOffsetY);
                            }
                            drawHeight = height - oldBitmapOffsetY;
                            if (newBitmapOffsetX > 0 && drawHeight > 0) {
                                drawContentToBuffer(buffer, newBitmapOffsetX, drawHeight, newViewOffsetX + width - newBitmapOffsetX, oldViewOffsetY + height, 0, oldBitmapOffsetY);
                            }
                            if (drawWidth > 0 && drawHeight > 0) {
                                paste = true;
                                toY = oldViewOffsetY + height;
                                toX = newViewOffsetX;
                                pasteOffsetX = newBitmapOffsetX;
                            }
                        }
                    } else {
                        // The horizontal offset ran past the right edge and wraps back by width.
                        newBitmapOffsetX -= width;
                        // Only the horizontal offset wrapped.
                        if (newBitmapOffsetY < height) {
                            if (manager.log) {
                                Log.d(TAG, "prepareCache case 3 -------");
                            }
                            if (newBitmapOffsetX > 0 && newBitmapOffsetY > 0) {
                                drawContentToBuffer(buffer, newBitmapOffsetX, newBitmapOffsetY, newViewOffsetX + width - newBitmapOffsetX, newViewOffsetY + height - newBitmapOffsetY, 0, 0);
                            }
                            drawHeight = height - newBitmapOffsetY;
                            if (newBitmapOffsetX > 0 && drawHeight > 0) {
                                drawContentToBuffer(buffer, newBitmapOffsetX, drawHeight, newViewOffsetX + width - newBitmapOffsetX, newViewOffsetY, 0, newBitmapOffsetY);
                            }
                            partWidth = oldBitmapOffsetX - newBitmapOffsetX;
                            partHeight = newBitmapOffsetY - oldBitmapOffsetY;
                            if (partWidth > 0 && partHeight > 0) {
                                drawContentToBuffer(buffer, partWidth, partHeight, newViewOffsetX, oldViewOffsetY + height, newBitmapOffsetX, oldBitmapOffsetY);
                            }
                            drawWidth = width - oldBitmapOffsetX;
                            if (drawWidth > 0 && newBitmapOffsetY > 0) {
                                drawContentToBuffer(buffer, drawWidth, newBitmapOffsetY, oldViewOffsetX + width, newViewOffsetY + height - newBitmapOffsetY, oldBitmapOffsetX, 0);
                            }
                            if (drawWidth > 0 && drawHeight > 0) {
                                paste = true;
                                toX = oldViewOffsetX + width;
                                toY = newViewOffsetY;
                                pasteOffsetY = newBitmapOffsetY;
                            }
                        } else {
                            if (manager.log) {
                                Log.d(TAG, "prepareCache case 4 -------");
                            }
                            // Both offsets wrapped.
                            newBitmapOffsetY -= height;
                            if (newBitmapOffsetX > 0 && newBitmapOffsetY > 0) {
                                drawContentToBuffer(buffer, newBitmapOffsetX, newBitmapOffsetY, newViewOffsetX + width - newBitmapOffsetX, newViewOffsetY + height - newBitmapOffsetY, 0, 0);
                            }
                            drawWidth = width - newBitmapOffsetX;
                            if (drawWidth > 0 && newBitmapOffsetY > 0) {
                                drawContentToBuffer(buffer, drawWidth, newBitmapOffsetY, newViewOffsetX, newViewOffsetY + height - newBitmapOffsetY, newBitmapOffsetX, 0);
                            }
                            partHeight = height - newBitmapOffsetY;
                            if (newBitmapOffsetX > 0 && partHeight > 0) {
                                drawContentToBuffer(buffer, newBitmapOffsetX, partHeight, newViewOffsetX + width - newBitmapOffsetX, newViewOffsetY, 0, newBitmapOffsetY);
                            }
                            partWidth = width - oldBitmapOffsetX;
                            partHeight = oldBitmapOffsetY - newBitmapOffsetY;
                            if (partWidth > 0 && partHeight > 0) {
                                drawContentToBuffer(buffer, partWidth, partHeight, oldViewOffsetX + width, newViewOffsetY, oldBitmapOffsetX, newBitmapOffsetY);
                            }
                            drawHeight = height - oldBitmapOffsetY;
                            if (drawWidth > 0 && drawHeight > 0) {
                                paste = true;
                                toY = oldViewOffsetY + height;
                                toX = newViewOffsetX;
                                pasteOffsetX = newBitmapOffsetX;
                            }
                        }
                    }
                } else if (moveX < 0 && moveY >= 0) {// right-top moved to left-bottom.
                    // Moving left and down: newBitmapOffsetX can only drop below zero, and
                    // newBitmapOffsetY can only reach height.
                    if (newBitmapOffsetX >= 0) {
                        if (newBitmapOffsetY >= height) {
                            if (manager.log) {
                                Log.d(TAG, "prepareCache case 6 -------");
                            }
                            // The vertical offset wrapped back by height; the horizontal one did
                            // not wrap.
                            newBitmapOffsetY -= height;
                            if (newBitmapOffsetX > 0 && newBitmapOffsetY > 0) {
                                drawContentToBuffer(buffer, newBitmapOffsetX, newBitmapOffsetY, newViewOffsetX + width - newBitmapOffsetX, newViewOffsetY + height - newBitmapOffsetY, 0, 0);
                            }
                            drawWidth = width - newBitmapOffsetX;
                            if (drawWidth > 0 && newBitmapOffsetY > 0) {
                                drawContentToBuffer(buffer, drawWidth, newBitmapOffsetY, newViewOffsetX, newViewOffsetY + height - newBitmapOffsetY, newBitmapOffsetX, 0);
                            }
                            partWidth = oldBitmapOffsetX - newBitmapOffsetX;
                            partHeight = oldBitmapOffsetY - newBitmapOffsetY;
                            if (partWidth > 0 && partHeight > 0) {
                                drawContentToBuffer(buffer, partWidth, partHeight, newViewOffsetX, newViewOffsetY, newBitmapOffsetX, newBitmapOffsetY);
                            }
                            drawHeight = height - oldBitmapOffsetY;
                            if (newBitmapOffsetX > 0 && drawHeight > 0) {
                                drawContentToBuffer(buffer, newBitmapOffsetX, drawHeight, newViewOffsetX + width - newBitmapOffsetX, oldViewOffsetY + height, 0, oldBitmapOffsetY);
                            }
                            if (drawWidth > 0 && drawHeight > 0) {
                                paste = true;
                                toY = oldViewOffsetY + height;
                                toX = newViewOffsetX;
                                pasteOffsetX = newBitmapOffsetX;
                            }
                        } else {
                            if (manager.log) {
                                Log.d(TAG, "prepareCache case 5 -------");
                            }
                            // Neither offset wrapped. The paste here is the content's top-left
                            // part, from the new wrap point to the bitmap's far corner.
                            drawWidth = oldBitmapOffsetX - newBitmapOffsetX;
                            if (drawWidth > 0 && oldBitmapOffsetY > 0) {
                                drawContentToBuffer(buffer, drawWidth, oldBitmapOffsetY, newViewOffsetX, newViewOffsetY + height - newBitmapOffsetY, newBitmapOffsetX, 0);
                            }
                            partHeight = newBitmapOffsetY - oldBitmapOffsetY;
                            if (newBitmapOffsetX > 0 && partHeight > 0) {
                                drawContentToBuffer(buffer, newBitmapOffsetX, partHeight, newViewOffsetX + width - newBitmapOffsetX, oldViewOffsetY + height, 0, oldBitmapOffsetY);
                            }
                            partWidth = width - newBitmapOffsetX;
                            if (partWidth > 0 && partHeight > 0) {
                                drawContentToBuffer(buffer, partWidth, partHeight, newViewOffsetX, oldViewOffsetY + height, newBitmapOffsetX, oldBitmapOffsetY);
                            }
                            drawHeight = height - newBitmapOffsetY;
                            if (drawWidth > 0 && drawHeight > 0) {
                                paste = true;
                                toX = newViewOffsetX;
                                toY = newViewOffsetY;
                                pasteOffsetX = newBitmapOffsetX;
                                pasteOffsetY = newBitmapOffsetY;
                            }
                        }
                    } else {
                        // The horizontal offset went negative and wraps forward by width.
                        newBitmapOffsetX += width;
                        if (newBitmapOffsetY < height) {
                            if (manager.log) {
                                Log.d(TAG, "prepareCache case 7 -------");
                            }
                            // Only the horizontal offset wrapped.
                            if (oldBitmapOffsetX > 0 && newBitmapOffsetY > 0) {
                                drawContentToBuffer(buffer, oldBitmapOffsetX, newBitmapOffsetY, newViewOffsetX + width - newBitmapOffsetX, newViewOffsetY + height - newBitmapOffsetY, 0, 0);
                            }
                            drawHeight = height - newBitmapOffsetY;
                            if (oldBitmapOffsetX > 0 && drawHeight > 0) {
                                drawContentToBuffer(buffer, oldBitmapOffsetX, drawHeight, newViewOffsetX + width - newBitmapOffsetX, newViewOffsetY, 0, newBitmapOffsetY);
                            }
                            partWidth = newBitmapOffsetX - oldBitmapOffsetX;
                            partHeight = newBitmapOffsetY - oldBitmapOffsetY;
                            if (partWidth > 0 && partHeight > 0) {
                                drawContentToBuffer(buffer, partWidth, partHeight, oldViewOffsetX, oldViewOffsetY + height, oldBitmapOffsetX, oldBitmapOffsetY);
                            }
                            drawWidth = width - newBitmapOffsetX;
                            if (drawWidth > 0 && newBitmapOffsetY > 0) {
                                drawContentToBuffer(buffer, drawWidth, newBitmapOffsetY, newViewOffsetX, newViewOffsetY + height - newBitmapOffsetY, newBitmapOffsetX, 0);
                            }
                        } else {
                            if (manager.log) {
                                Log.d(TAG, "prepareCache case 8 -------");
                            }
                            // Both offsets wrapped.
                            newBitmapOffsetY -= height;
                            if (newBitmapOffsetX > 0 && newBitmapOffsetY > 0) {
                                drawContentToBuffer(buffer, newBitmapOffsetX, newBitmapOffsetY, newViewOffsetX + width - newBitmapOffsetX, newViewOffsetY + height - newBitmapOffsetY, 0, 0);
                            }
                            drawWidth = width - newBitmapOffsetX;
                            if (drawWidth > 0 && newBitmapOffsetY > 0) {
                                drawContentToBuffer(buffer, drawWidth, newBitmapOffsetY, newViewOffsetX, newViewOffsetY + height - newBitmapOffsetY, newBitmapOffsetX, 0);
                            }
                            partHeight = oldBitmapOffsetY - newBitmapOffsetY;
                            if (oldBitmapOffsetX > 0 && partHeight > 0) {
                                drawContentToBuffer(buffer, oldBitmapOffsetX, partHeight, newViewOffsetX + width - newBitmapOffsetX, newViewOffsetY, 0, newBitmapOffsetY);
                            }
                            partHeight = height - oldBitmapOffsetY;
                            if (newBitmapOffsetX > 0 && partHeight > 0) {
                                drawContentToBuffer(buffer, newBitmapOffsetX, partHeight, newViewOffsetX + width - newBitmapOffsetX, oldViewOffsetY + height, 0, oldBitmapOffsetY);
                            }
                            drawHeight = height - newBitmapOffsetY;
                        }
                        // Cases 7 and 8 share this last strip: the content's top-left part, stored
                        // from the new wrap point to the bitmap's far corner.
                        if (drawWidth > 0 && drawHeight > 0) {
                            paste = true;
                            toX = newViewOffsetX;
                            toY = newViewOffsetY;
                            pasteOffsetX = newBitmapOffsetX;
                            pasteOffsetY = newBitmapOffsetY;
                        }
                    }
                } else if (moveX >= 0) {// left-bottom moved to right-top.
                    if (newBitmapOffsetX < width) {
                        // Neither offset wrapped. The paste keeps the default toY and paste
                        // offsets: the columns right of the old area, stored from the old wrap
                        // point.
                        if (newBitmapOffsetY >= 0) {
                            if (manager.log) {
                                Log.d(TAG, "prepareCache case 9 -------");
                            }
                            drawWidth = newBitmapOffsetX - oldBitmapOffsetX;
                            if (drawWidth > 0 && newBitmapOffsetY > 0) {
                                drawContentToBuffer(buffer, drawWidth, newBitmapOffsetY, oldViewOffsetX + width, newViewOffsetY + height - newBitmapOffsetY, oldBitmapOffsetX, 0);
                            }
                            partHeight = oldBitmapOffsetY - newBitmapOffsetY;
                            if (newBitmapOffsetX > 0 && partHeight > 0) {
                                drawContentToBuffer(buffer, newBitmapOffsetX, partHeight, newViewOffsetX + width - newBitmapOffsetX, newViewOffsetY, 0, newBitmapOffsetY);
                            }
                            partWidth = width - newBitmapOffsetX;
                            if (partWidth > 0 && partHeight > 0) {
                                drawContentToBuffer(buffer, partWidth, partHeight, newViewOffsetX, newViewOffsetY, newBitmapOffsetX, newBitmapOffsetY);
                            }
                            drawHeight = height - oldBitmapOffsetY;
                            if (drawWidth > 0 && drawHeight > 0) {
                                paste = true;
                                toX = oldViewOffsetX + width;
                            }
                        } else {
                            if (manager.log) {
                                Log.d(TAG, "prepareCache case 10 -------");
                            }
                            // The vertical offset went negative and wraps forward by height.
                            newBitmapOffsetY += height;
                            if (newBitmapOffsetX > 0 && oldBitmapOffsetY > 0) {
                                drawContentToBuffer(buffer, newBitmapOffsetX, oldBitmapOffsetY, newViewOffsetX + width - newBitmapOffsetX, newViewOffsetY + height - newBitmapOffsetY, 0, 0);
                            }
                            drawWidth = width - newBitmapOffsetX;
                            if (drawWidth > 0 && oldBitmapOffsetY > 0) {
                                drawContentToBuffer(buffer, drawWidth, oldBitmapOffsetY, newViewOffsetX, newViewOffsetY + height - newBitmapOffsetY, newBitmapOffsetX, 0);
                            }
                            partWidth = newBitmapOffsetX - oldBitmapOffsetX;
                            partHeight = newBitmapOffsetY - oldBitmapOffsetY;
                            if (partWidth > 0 && partHeight > 0) {
                                drawContentToBuffer(buffer, partWidth, partHeight, oldViewOffsetX + width, oldViewOffsetY, oldBitmapOffsetX, oldBitmapOffsetY);
                            }
                            drawHeight = height - newBitmapOffsetY;
                            if (newBitmapOffsetX > 0 && drawHeight > 0) {
                                drawContentToBuffer(buffer, newBitmapOffsetX, drawHeight, newViewOffsetX + width - newBitmapOffsetX, newViewOffsetY, 0, newBitmapOffsetY);
                            }
                            if (drawWidth > 0 && drawHeight > 0) {
                                paste = true;
                                toX = newViewOffsetX;
                                toY = newViewOffsetY;
                                pasteOffsetX = newBitmapOffsetX;
                                pasteOffsetY = newBitmapOffsetY;
                            }
                        }
                    } else {
                        // The horizontal offset ran past the right edge and wraps back by width.
                        newBitmapOffsetX -= width;
                        // Only the horizontal offset wrapped.
                        if (newBitmapOffsetY >= 0) {
                            if (manager.log) {
                                Log.d(TAG, "prepareCache case 11 -------");
                            }
                            if (newBitmapOffsetX > 0 && newBitmapOffsetY > 0) {
                                drawContentToBuffer(buffer, newBitmapOffsetX, newBitmapOffsetY, newViewOffsetX + width - newBitmapOffsetX, newViewOffsetY + height - newBitmapOffsetY, 0, 0);
                            }
                            drawHeight = height - newBitmapOffsetY;
                            if (newBitmapOffsetX > 0 && drawHeight > 0) {
                                drawContentToBuffer(buffer, newBitmapOffsetX, drawHeight, newViewOffsetX + width - newBitmapOffsetX, newViewOffsetY, 0, newBitmapOffsetY);
                            }
                            partWidth = oldBitmapOffsetX - newBitmapOffsetX;
                            partHeight = oldBitmapOffsetY - newBitmapOffsetY;
                            if (partWidth > 0 && partHeight > 0) {
                                drawContentToBuffer(buffer, partWidth, partHeight, newViewOffsetX, newViewOffsetY, newBitmapOffsetX, newBitmapOffsetY);
                            }
                            drawWidth = width - oldBitmapOffsetX;
                            if (drawWidth > 0 && newBitmapOffsetY > 0) {
                                drawContentToBuffer(buffer, drawWidth, newBitmapOffsetY, oldViewOffsetX + width, newViewOffsetY + height - newBitmapOffsetY, oldBitmapOffsetX, 0);
                            }
                            if (drawWidth > 0 && drawHeight > 0) {
                                paste = true;
                                toX = oldViewOffsetX + width;
                                toY = newViewOffsetY;
                                pasteOffsetY = newBitmapOffsetY;
                            }
                        } else {
                            if (manager.log) {
                                Log.d(TAG, "prepareCache case 12 -------");
                            }
                            // Both offsets wrapped; the vertical one wraps forward by height.
                            newBitmapOffsetY += height;
                            if (newBitmapOffsetX > 0 && newBitmapOffsetY > 0) {
                                drawContentToBuffer(buffer, newBitmapOffsetX, newBitmapOffsetY, newViewOffsetX + width - newBitmapOffsetX, newViewOffsetY + height - newBitmapOffsetY, 0, 0);
                            }
                            drawHeight = height - newBitmapOffsetY;
                            if (newBitmapOffsetX > 0 && drawHeight > 0) {
                                drawContentToBuffer(buffer, newBitmapOffsetX, drawHeight, newViewOffsetX + width - newBitmapOffsetX, newViewOffsetY, 0, newBitmapOffsetY);
                            }
                            drawWidth = width - newBitmapOffsetX;
                            if (drawWidth > 0 && oldBitmapOffsetY > 0) {
                                drawContentToBuffer(buffer, drawWidth, oldBitmapOffsetY, newViewOffsetX, newViewOffsetY + height - newBitmapOffsetY, newBitmapOffsetX, 0);
                            }
                            partWidth = width - oldBitmapOffsetX;
                            partHeight = newBitmapOffsetY - oldBitmapOffsetY;
                            if (partWidth > 0 && partHeight > 0) {
                                drawContentToBuffer(buffer, partWidth, partHeight, oldViewOffsetX + width, oldViewOffsetY, oldBitmapOffsetX, oldBitmapOffsetY);
                            }
                            if (drawWidth > 0 && drawHeight > 0) {
                                paste = true;
                                toX = newViewOffsetX;
                                toY = newViewOffsetY;
                                pasteOffsetX = newBitmapOffsetX;
                                pasteOffsetY = newBitmapOffsetY;
                            }
                        }
                    }
                } else {// right-bottom moved to left-top.
                    // Moving left and up: both offsets can only drop below zero.
                    if (newBitmapOffsetX >= 0) {
                        // Neither offset wrapped. The paste overrides only toX and pasteOffsetX
                        // and keeps the other defaults.
                        if (newBitmapOffsetY >= 0) {
                            if (manager.log) {
                                Log.d(TAG, "prepareCache case 13 -------");
                            }
                            drawWidth = oldBitmapOffsetX - newBitmapOffsetX;
                            if (drawWidth > 0 && newBitmapOffsetY > 0) {
                                drawContentToBuffer(buffer, drawWidth, newBitmapOffsetY, newViewOffsetX, newViewOffsetY + height - newBitmapOffsetY, newBitmapOffsetX, 0);
                            }
                            partHeight = oldBitmapOffsetY - newBitmapOffsetY;
                            if (newBitmapOffsetX > 0 && partHeight > 0) {
                                drawContentToBuffer(buffer, newBitmapOffsetX, partHeight, newViewOffsetX + width - newBitmapOffsetX, newViewOffsetY, 0, newBitmapOffsetY);
                            }
                            partWidth = width - newBitmapOffsetX;
                            if (partWidth > 0 && partHeight > 0) {
                                drawContentToBuffer(buffer, partWidth, partHeight, newViewOffsetX, newViewOffsetY, newBitmapOffsetX, newBitmapOffsetY);
                            }
                            drawHeight = height - oldBitmapOffsetY;
                            if (drawWidth > 0 && drawHeight > 0) {
                                paste = true;
                                toX = newViewOffsetX;
                                pasteOffsetX = newBitmapOffsetX;
                            }
                        } else {
                            if (manager.log) {
                                Log.d(TAG, "prepareCache case 14 -------");
                            }
                            // The vertical offset went negative and wraps forward by height.
                            newBitmapOffsetY += height;
                            if (newBitmapOffsetX > 0 && oldBitmapOffsetY > 0) {
                                drawContentToBuffer(buffer, newBitmapOffsetX, oldBitmapOffsetY, newViewOffsetX + width - newBitmapOffsetX, newViewOffsetY + height - newBitmapOffsetY, 0, 0);
                            }
                            drawWidth = width - newBitmapOffsetX;
                            if (drawWidth > 0 && oldBitmapOffsetY > 0) {
                                drawContentToBuffer(buffer, drawWidth, oldBitmapOffsetY, newViewOffsetX, newViewOffsetY + height - newBitmapOffsetY, newBitmapOffsetX, 0);
                            }
                            partWidth = oldBitmapOffsetX - newBitmapOffsetX;
                            partHeight = newBitmapOffsetY - oldBitmapOffsetY;
                            if (partWidth > 0 && partHeight > 0) {
                                drawContentToBuffer(buffer, partWidth, partHeight, newViewOffsetX, oldViewOffsetY, newBitmapOffsetX, oldBitmapOffsetY);
                            }
                            drawHeight = height - newBitmapOffsetY;
                            if (newBitmapOffsetX > 0 && drawHeight > 0) {
                                drawContentToBuffer(buffer, newBitmapOffsetX, drawHeight, newViewOffsetX + width - newBitmapOffsetX, newViewOffsetY, 0, newBitmapOffsetY);
                            }
                            if (drawWidth > 0 && drawHeight > 0) {
                                paste = true;
                                toX = newViewOffsetX;
                                toY = newViewOffsetY;
                                pasteOffsetX = newBitmapOffsetX;
                                pasteOffsetY = newBitmapOffsetY;
                            }
                        }
                    } else {
                        // The horizontal offset went negative and wraps forward by width.
                        newBitmapOffsetX += width;
                        // Only the horizontal offset wrapped.
                        if (newBitmapOffsetY >= 0) {
                            if (manager.log) {
                                Log.d(TAG, "prepareCache case 15 -------");
                            }
                            if (oldBitmapOffsetX > 0 && newBitmapOffsetY > 0) {
                                drawContentToBuffer(buffer, oldBitmapOffsetX, newBitmapOffsetY, newViewOffsetX + width - newBitmapOffsetX, newViewOffsetY + height - newBitmapOffsetY, 0, 0);
                            }
                            drawHeight = height - newBitmapOffsetY;
                            if (oldBitmapOffsetX > 0 && drawHeight > 0) {
                                drawContentToBuffer(buffer, oldBitmapOffsetX, drawHeight, newViewOffsetX + width - newBitmapOffsetX, newViewOffsetY, 0, newBitmapOffsetY);
                            }
                            partWidth = newBitmapOffsetX - oldBitmapOffsetX;
                            partHeight = oldBitmapOffsetY - newBitmapOffsetY;
                            if (partWidth > 0 && partHeight > 0) {
                                drawContentToBuffer(buffer, partWidth, partHeight, oldViewOffsetX, newViewOffsetY, oldBitmapOffsetX, newBitmapOffsetY);
                            }
                            drawWidth = width - newBitmapOffsetX;
                            if (drawWidth > 0 && newBitmapOffsetY > 0) {
                                drawContentToBuffer(buffer, drawWidth, newBitmapOffsetY, newViewOffsetX, newViewOffsetY + height - newBitmapOffsetY, newBitmapOffsetX, 0);
                            }
                        } else {
                            if (manager.log) {
                                Log.d(TAG, "prepareCache case 16 -------");
                            }
                            // Both offsets wrapped.
                            newBitmapOffsetY += height;
                            if (newBitmapOffsetX > 0 && oldBitmapOffsetY > 0) {
                                drawContentToBuffer(buffer, newBitmapOffsetX, oldBitmapOffsetY, newViewOffsetX + width - newBitmapOffsetX, newViewOffsetY + height - newBitmapOffsetY, 0, 0);
                            }
                            partHeight = newBitmapOffsetY - oldBitmapOffsetY;
                            if (oldBitmapOffsetX > 0 && partHeight > 0) {
                                drawContentToBuffer(buffer, oldBitmapOffsetX, partHeight, newViewOffsetX + width - newBitmapOffsetX, oldViewOffsetY, 0, oldBitmapOffsetY);
                            }
                            drawWidth = width - newBitmapOffsetX;
                            if (drawWidth > 0 && newBitmapOffsetY > 0) {
                                drawContentToBuffer(buffer, drawWidth, newBitmapOffsetY, newViewOffsetX, newViewOffsetY + height - newBitmapOffsetY, newBitmapOffsetX, 0);
                            }
                            drawHeight = height - newBitmapOffsetY;
                            if (newBitmapOffsetX > 0 && drawHeight > 0) {
                                drawContentToBuffer(buffer, newBitmapOffsetX, drawHeight, newViewOffsetX + width - newBitmapOffsetX, newViewOffsetY, 0, newBitmapOffsetY);
                            }
                        }
                        // Cases 15 and 16 share this last strip: the content's top-left part, from
                        // the new wrap point to the bitmap's far corner.
                        if (drawWidth > 0 && drawHeight > 0) {
                            paste = true;
                            toX = newViewOffsetX;
                            toY = newViewOffsetY;
                            pasteOffsetX = newBitmapOffsetX;
                            pasteOffsetY = newBitmapOffsetY;
                        }
                    }
                }
                // draw the last exposed area.
                if (paste) {
                    drawContentToBuffer(buffer, drawWidth, drawHeight, toX, toY, pasteOffsetX, pasteOffsetY);
                }
            }
            // Stored only after all drawing, so once preparation returns the offsets describe what
            // the bitmap holds; drawBufferToView reads them after the swap.
            buffer.viewOffsetX = newViewOffsetX;
            buffer.viewOffsetY = newViewOffsetY;
            buffer.bitmapOffsetX = newBitmapOffsetX;
            buffer.bitmapOffsetY = newBitmapOffsetY;

            // Marks when this view's preparation finished, for draw()'s throttle.
            lastPaintTime = SystemClock.uptimeMillis();
        }

        /**
         * Flags both bitmaps, each under its own monitor to pair with prepareBuffer's check. Each
         * flag is cleared only when that bitmap is next fully repainted.
         */
        void setRepaintAll() {
            for (BitmapBuffer b : buffers) {
                synchronized (b) {
                    b.repaintAll = true;
                }
            }
        }

        /**
         * Only records the size. Bitmaps are reallocated later, when draw() sees bufferCreated()
         * turn false, and a bitmap at least as large is reused.
         */
        void setSize(int width, int height) {
            for (BitmapBuffer b : buffers) {
                b.width = width;
                b.height = height;
            }
        }

        // swap the background buffer and foreground buffer.
        void swapBuffer() {
            // No pixels move: the prepared bitmap object becomes slot 0 together with its offsets,
            // and the old foreground becomes the next background, keeping its own offsets for the
            // next incremental preparation.
            BitmapBuffer buffer = buffers[0];
            buffers[0] = buffers[1];
            buffers[1] = buffer;
            if (manager.log) {
                Log.d(TAG, String.format("after swap buffer, back[%d,(%d,%d)-(%d,%d)], " +
                                "front[%d,(%d,%d)-(%d,%d)]", buffers[1].id, buffers[1].viewOffsetX,
                        buffers[1].viewOffsetY, buffers[1].viewOffsetX + buffers[1].width,
                        buffers[1].viewOffsetY + buffers[1].height,
                        buffers[0].id, buffers[0].viewOffsetX, buffers[0].viewOffsetY,
                        buffers[0].viewOffsetX + buffers[0].width,
                        buffers[0].viewOffsetY + buffers[0].height));
            }
        }

        /**
         * Fills one cell of the bitmap: translates to (offsetX,offsetY), clips to width by height,
         * paints the background colour, then lets the callback draw content
         * (minX,minY)-(minX+width,minY+height). save and restoreToCount undo the translate and
         * clip even if the callback throws, so later cells are not drawn in the wrong place.
         */
        private void drawContentToBuffer(BitmapBuffer buffer, int width, int height,
                                         int minX, int minY, int offsetX, int offsetY) {
            Canvas canvas = buffer.canvas;
            int saveCount = canvas.save();
            try {
                Callback callback = manager.callback;
                // After dispose the callback is null, and the cell is left with its previous
                // pixels.
                if (callback != null) {
                    if (manager.log) {
                        Log.d(TAG, String.format("drawContentToBuffer, bounds:(%d,%d)-->(%d,%d)", minX, minY, width, height));
                    }
                    canvas.translate(offsetX, offsetY);
                    canvas.clipRect(0, 0, width, height);
                    // The fill comes before the callback, so a callback that throws leaves the
                    // cell at the background colour plus whatever it drew before failing.
                    canvas.drawColor(callback.getBackgroundColor());
                    callback.drawContentToBuffer(this.id, canvas, minX, minY, minX + width, minY + height);
                }
            } catch (Exception e) {
                // Exceptions are printed and swallowed, so one failing cell does not abort the
                // rest of prepareBuffer.
                e.printStackTrace();
            } finally {
                canvas.restoreToCount(saveCount);
            }
        }
    }

    /**
     * One bitmap plus the content rectangle it holds. viewOffsetX/Y and width/height give that
     * rectangle in content coordinates; bitmapOffsetX/Y give where its top-left sits inside the
     * wrapping bitmap.
     */
    private static class BitmapBuffer {
        private final int id;
        private Canvas canvas;
        private Bitmap bitmap;
        private int viewOffsetX;
        private int viewOffsetY;
        private int bitmapOffsetX;// where the content wraps around inside the bitmap.
        private int bitmapOffsetY;// where the content wraps around inside the bitmap.
        private int width;
        private int height;
        /**
         * Set by setRepaintAll and cleared by prepareBuffer, both under this object's monitor.
         */
        private boolean repaintAll;

        BitmapBuffer(int id) {
            this.id = id;
        }

        /**
         * True if the given content rectangle lies fully inside this bitmap's content area; edges
         * may coincide.
         */
        boolean contains(int left, int top, int right, int bottom) {
            return viewOffsetX <= left && viewOffsetY <= top && viewOffsetX + width >= right &&
                    viewOffsetY + height >= bottom;
        }

        /**
         * Reallocates when the bitmap is smaller than width by height in either dimension,
         * recycling the old one. A larger bitmap is kept, and only its top-left width by height
         * region is used. Returns true only when a new bitmap was allocated.
         */
        public boolean create() {
            boolean created = false;
            if (bitmap != null && (bitmap.getWidth() < width ||
                    bitmap.getHeight() < height)) {
                bitmap.recycle();
                bitmap = null;
                canvas = null;
            }
            if (bitmap == null) {
                bitmap = Bitmap.createBitmap(width, height, BITMAP_CONFIG);
                canvas = new Canvas(bitmap);
                Utils.setNightModeCanvas(MainTool.getContext(), canvas, 0);
                created = true;
            }
            return created;
        }

        /**
         * Mirrors the reallocation test in create(): true means create() would allocate nothing.
         */
        public boolean created() {
            return bitmap != null && bitmap.getWidth() >= width && bitmap.getHeight() >= height;
        }

        /**
         * Recycling frees the pixel memory, so the buffer cannot be drawn afterwards.
         */
        public void dispose() {
            if (bitmap != null) {
                bitmap.recycle();
                bitmap = null;
            }
            canvas = null;
        }
    }

    /**
     * Half-open test: rectangles that only share an edge do not intersect. For example, x ranges
     * [0,100) and [100,200) give false because bMinX >= aMaxX.
     */
    private static boolean boundsIntersects(int aMinX, int aMinY, int aMaxX, int aMaxY,
                                            int bMinX, int bMinY, int bMaxX, int bMaxY) {
        return !(aMinX >= bMaxX || bMinX >= aMaxX || aMinY >= bMaxY || bMinY >= aMaxY);
    }

    /**
     * Cleared by dispose. handleMessage checks it under the manager monitor before preparing.
     */
    private Callback callback;
    private HandlerThread handlerThread;
    private Handler threadHandler;
    /**
     * While true, draw() paints nothing and queued preparations are dropped.
     */
    private boolean paused;
    private ViewBuffer[] viewBuffers;
    /**
     * True while handleMessage is preparing. draw() then skips posting, leaving the next request
     * to a later draw() call.
     */
    private boolean drawingBuffer;
    /**
     * Turns on the Log.d tracing; the nested classes read it through their manager reference.
     */
    public boolean log = false;
    /**
     * prepareBuffer never places a bitmap's content origin above or left of this point; it is set
     * through setContentPos and starts at (0,0).
     */
    private final int[] contentPos = new int[2];    // the offset relative top-left.

    // whether the buffer covers the view and has more room left in the moving direction.
    private boolean hasEnoughBuffer(int bufferOffset, int bufferSize, int viewOffset, int viewSize,
                                    int dir) {
        int bufferEnd = bufferOffset + bufferSize;
        int viewEnd = viewOffset + viewSize;
        // Example: buffer [0,900) and view [500,800) give prevLeft 500 and nextLeft 100. With dir
        // 1 the result is false and a new placement is requested; with dir -1 it is true. A view
        // that extends outside the buffer gives false for any dir.
        if (viewOffset >= bufferOffset && viewEnd <= bufferEnd) {
            int prevLeft = viewOffset - bufferOffset;
            int nextLeft = bufferEnd - viewEnd;
            if (dir > 0) {
                return nextLeft > prevLeft;
            } else if (dir < 0) {
                return prevLeft > nextLeft;
            } else {
                return true;
            }
        }
        return false;
    }

    /**
     * Starts the preparation thread at once and creates bufferCount ViewBuffers without bitmaps.
     * The ids passed to the other methods index this array.
     */
    public ViewBufferManager(Context context, int bufferCount, Callback callback) {
        Objects.requireNonNull(callback, "callback param can not be null.");
        this.callback = callback;
        handlerThread = new HandlerThread("view_buffer_thread", THREAD_PRIORITY);
        handlerThread.start();
        threadHandler = new Handler(handlerThread.getLooper(), this);
        viewBuffers = new ViewBuffer[bufferCount];
        for (int i = 0; i < bufferCount; ++i) {
            viewBuffers[i] = new ViewBuffer(this, i);
        }
    }

    /**
     * Runs under the manager monitor, so it waits for a running preparation to finish. Quitting
     * the looper drops queued messages, and handleMessage returns early once handlerThread is
     * null. No other method may be called afterwards, since viewBuffers is null.
     */
    public void dispose() {
        synchronized (this) {
            if (handlerThread != null) {
                handlerThread.quit();
                handlerThread = null;
            }
            threadHandler = null;
            callback = null;
            if (viewBuffers != null) {
                for (ViewBuffer viewBuffer : viewBuffers) {
                    viewBuffer.dispose();
                }
                viewBuffers = null;
            }
        }
    }

    /**
     * Paints view id for the content bounds (minX,minY)-(maxX,maxY) from its foreground bitmap,
     * and schedules an asynchronous preparation when that bitmap no longer suits the bounds. all
     * forces a synchronous full repaint first, and for this call it also suppresses the
     * repaint-pending trigger.
     */
    public void draw(int id, Canvas canvas, int minX, int minY, int maxX, int maxY, boolean all) {
        if (this.paused) {
            return;
        }
        if (log) {
            Log.d(TAG, String.format("draw, view bounds(%d,%d -- %d,%d), immediately:%s", minX, minY, maxX, maxY, String.valueOf(all)));
        }
        ViewBuffer buffer = viewBuffers[id];
        // Covers first use, a size that has grown, or a forced repaint. Preparation and swap run
        // on this thread under the manager monitor, so they cannot interleave with handleMessage.
        // Only the new foreground is repainted; the other bitmap keeps its repaintAll flag until
        // the buffer thread prepares it.
        if (!buffer.bufferCreated() || all) {
            synchronized (this) {
                buffer.createBuffer();
                buffer.setRepaintAll();
                buffer.prepareBuffer(minX, minY, maxX, maxY, 0, 0);
                buffer.swapBuffer();
            }
        }
        // Tracked from the view's top-left only, so direction stays 0 until three draws of this
        // view have been recorded.
        int horDir = buffer.tracker.addPointHor(minX);
        int verDir = buffer.tracker.addPointVer(minY);
        if (log) {
            Log.d(TAG, String.format("horDir is: %d, verDir is: %d", horDir, verDir));
        }
        int saveCount = canvas.save();
        // Painted first, so any part of the view outside the bitmap's content rectangle shows this
        // colour.
        canvas.drawColor(callback.getBackgroundColor());
        boolean enoughBuffer;
        // The buffers monitor keeps handleMessage's swap from changing the foreground while it is
        // being drawn and measured.
        synchronized (buffer.buffers) {
            buffer.drawBufferToView(canvas);
            BitmapBuffer bitmapBuffer = buffer.getForegroundBitmap();
            enoughBuffer = hasEnoughBuffer(bitmapBuffer.viewOffsetX, bitmapBuffer.width,
                    minX, maxX - minX, horDir) && hasEnoughBuffer(bitmapBuffer.viewOffsetY,
                    bitmapBuffer.height, minY, maxY - minY, verDir);
        }
        canvas.restoreToCount(saveCount);
        // A preparation is wanted if the bitmap does not cover the view with room ahead in the
        // tracked direction, or if a full repaint is still pending.
        if (!enoughBuffer || (buffer.needRepaintAll() && !all)) {
            // prepare a new buffer on the buffer thread.
            threadHandler.removeMessages(MESSAGE_PREPARE_BUFFER);
            // Removing pending messages first coalesces requests, so only the latest bounds are
            // prepared. While a preparation runs, nothing is posted and a later draw() call
            // retries.
            if (!drawingBuffer) {
                if (log) {
                    Log.d(TAG, "will send prepare buffer message.");
                }
                // handleMessage reads this layout back by index: id, the four bounds, then the two
                // directions.
                int[] data = new int[]{id, minX, minY, maxX, maxY, horDir, verDir};
                Message message = threadHandler.obtainMessage(MESSAGE_PREPARE_BUFFER, data);
                // Throttle: if the last preparation finished 10 ms ago, the message is delayed 6
                // ms; at 16 ms or more it is sent at once.
                long elapsedTime = SystemClock.uptimeMillis() - buffer.lastPaintTime;
                if (elapsedTime >= PAINT_TIME_DURATION) {
                    threadHandler.sendMessage(message);
                } else {
                    threadHandler.sendMessageDelayed(message, PAINT_TIME_DURATION - elapsedTime);
                }
            }
        }
    }

    /**
     * Paints the current foreground without tracking movement or scheduling preparation, and does
     * nothing before the bitmaps exist at their current size. It does not check paused.
     */
    public void drawCurrentBuffer(int id, Canvas canvas) {
        ViewBuffer buffer = viewBuffers[id];
        if (!buffer.bufferCreated()) {
            return;
        }
        canvas.drawColor(callback.getBackgroundColor());
        synchronized (buffer.buffers) {
            buffer.drawBufferToView(canvas);
        }
    }

    @Override
    public boolean handleMessage(Message msg) {
        if (handlerThread == null) {
            return false;
        }
        switch (msg.what) {
            case MESSAGE_PREPARE_BUFFER -> {
                // A request that arrives while paused is consumed and dropped. resume() does not
                // replay it, so the next draw() must ask again.
                if (!paused) {
                    synchronized (this) {
                        if (callback != null) {
                            drawingBuffer = true;
                            int[] data = (int[]) msg.obj;
                            int bufferId = data[0];
                            int minX = data[1];
                            int minY = data[2];
                            int maxX = data[3];
                            int maxY = data[4];
                            int horDir = data[5];
                            int verDir = data[6];
                            ViewBuffer buffer = viewBuffers[bufferId];
                            buffer.prepareBuffer(minX, minY, maxX, maxY, horDir, verDir);
                            synchronized (buffer.buffers) {
                                buffer.swapBuffer();
                            }
                            // Notified only after the swap, so any redraw it triggers paints the
                            // new foreground.
                            callback.notifyInvalidate(bufferId);
                            drawingBuffer = false;
                        }
                    }
                }
                return true;
            }
        }
        return false;
    }

    /**
     * Setting the flag under the manager monitor makes pause() wait for a preparation that already
     * holds the monitor.
     */
    public void pause() {
        if (!this.paused) {
            synchronized (this) {
                this.paused = true;
            }
        }
    }

    /**
     * Out-of-range ids are ignored. The repaint itself happens through draw(), which sees
     * needRepaintAll() and schedules a preparation.
     */
    public void repaintAll(int id) {
        if (id >= 0 && id < viewBuffers.length) {
            viewBuffers[id].setRepaintAll();
        }
    }

    /**
     * Schedules nothing; painting resumes on the next draw().
     */
    public void resume() {
        this.paused = false;
    }

    public void setContentPos(int[] pos) {
        // Copies the first two values, so pos needs at least two. Later changes to the caller's
        // array have no effect.
        System.arraycopy(pos, 0, contentPos, 0, 2);
    }

    /**
     * Out-of-range ids are ignored. The new size takes effect at the next draw(), which
     * reallocates if the bitmaps are now too small.
     */
    public void setSize(int id, int width, int height) {
        if (id >= 0 && id < viewBuffers.length) {
            viewBuffers[id].setSize(width, height);
        }
    }
}
