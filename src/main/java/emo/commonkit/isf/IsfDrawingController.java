/*
 * Turns pointer input into ink strokes, erases whole strokes, shows a length-limited eraser trail
 * and marks document text. onTouchEvent routes events by toolType and pendingSplit: pen input
 * grows a Stroke through startTouch, addPoint and commitSegment, then commitStroke stores it as an
 * EncodeInput with an undo edit, while the stroke eraser flags hit drawings deleted. onStylusEvent
 * maps window points to text offsets and applies highlight, underline or strikethrough. A pause in
 * pen movement can schedule pen-engine shape recognition, whose points buildFromShape turns into a
 * stroke. drawings holds either EncodeInput items or groups of them, told apart by its first
 * element.
 */
package emo.commonkit.isf;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathMeasure;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.MotionEvent;
import android.view.VelocityTracker;

import androidx.annotation.NonNull;

import com.android.java.awt.Color;
import com.android.java.awt.Dimension;
import com.sysafen.vivo_sdk.vivo_report.ColorUtils2;
import com.sysafen.vivo_sdk.vivo_report.ReportMiniPadEventId;
import com.sysafen.vivo_sdk.vivo_report.TrackerReport;
import com.report.ReportHelper;
import com.vivo.penengine.impl.RecognizeShapeData;
import com.vivo.penengine.impl.TouchPointData;
import com.vivo.penengine.impl.VivoAlgorithmManagerImpl;
import com.vivo.penengine.impl.VivoStylusManagerImpl;
import com.syrotro.architecture.DeviceInfo;
import com.syrotro.office.base.R;

import com.syrotro.ui.device.StylusCompat;
import emo.commonkit.isf.undo.IsfCompoundEdit;
import emo.commonkit.isf.undo.IsfEraserUndoEdit;
import emo.commonkit.isf.undo.IsfInsertUndoEdit;
import emo.commonkit.isf.undo.IsfUndoManager;
import emo.main.MainApp;
import emo.main.MainTool;
import emo.main.SystemConfig;
import emo.main.YozoApplication;
import emo.simpletext.control.SimpleTextCaret;
import emo.simpletext.control.TextControl;
import emo.wp.control.EWord;
import emo.wp.control.WPEditActions;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * Handles pen input for ink drawings: pen strokes (optionally split by regions),
 * stroke erasing, the eraser trail, text marking and vivo shape recognition.
 */
public class IsfDrawingController {
    /**
     * Surface for direct redraws; when it is set and listener is null, finishStrokeWith and the
     * eraser call redraw on it, and attaching it recycles cacheBitmap.
     */
    private InkView view;
    /**
     * When non-null, redraws go through notifySlide instead of the view, finishStrokeWith returns
     * at once, drawDrawings skips grouped drawings, and commitStroke records each stroke in the
     * undo manager for host.getViewId().
     */
    private SlideInkView listener;
    /**
     * Drawn once by drawAll and then recycled, so it only covers the first frame after it is set.
     */
    protected Bitmap cacheBitmap;
    /**
     * Either a flat list of EncodeInput or a list of ArrayList groups; every reader checks whether
     * element 0 is an EncodeInput to decide which shape it has.
     */
    protected List<Object> drawings;
    /**
     * Group of strokes still being built when host.appType is 1; drawn after drawings and moved
     * into drawings as a single element by flushPendingGroup.
     */
    protected List<EncodeInput> pendingDrawings;
    /**
     * Undo edit of the group in progress; later strokes of the same group reset and refill it
     * instead of posting a new edit. Setting it to null, as brush, transform, tool, page and
     * region changes do, makes the next stroke post a fresh edit.
     */
    private IsfCompoundEdit compoundEdit;
    /**
     * Page index; used as owner id of new ink when no region is active and as the index of every
     * compound undo edit.
     */
    private int docIndex;

    /**
     * Optional sub-areas of the page; when present a stroke may only start inside one and is cut
     * where it leaves it.
     */
    protected IsfRegion[] regions;
    /**
     * Region the current stroke belongs to; its id and offset go into the stored InkPenState.
     */
    private IsfRegion activeRegion;
    private IsfHelper helper;

    // State
    private boolean isStroking, hasChanges, needsRedraw;

    /**
     * 0: pen input, 1: stroke eraser, 3: eraser trail limited in length
     */
    private int toolType;
    /**
     * Set once the current gesture has changed something
     */
    private boolean hasPendingUpdate;

    // Rendering
    public Paint paint;
    /**
     * Brush kind: 4 uses pressure, 5 takes its bounds from the stroked outline, and 7, 8 and 9 are
     * the text marks highlight, underline and strikethrough, which never become stored drawings.
     */
    protected int brushType;
    /**
     * Colour as an ARGB int; startStroke and buildFromShape swap its red and blue bytes before
     * storing it in a Stroke.
     */
    private int penColor;
    /**
     * Width in document units; multiplied by scaleX whenever the paint is built.
     */
    private float penSize;
    /**
     * Live path of the stroke or trail in window coordinates; drawn by drawPreview and set to null
     * once a stroke is committed.
     */
    public IsfPath previewPath;
    /**
     * Document-to-window scale, set only by setTransform.
     */
    protected float scaleX, scaleY;
    /**
     * Document-to-window translation, set only by setTransform.
     */
    protected float translateX, translateY;
    /**
     * Offset of the view, subtracted from raw event coordinates before they are mapped to the
     * document.
     */
    protected int offsetX, offsetY;

    //vivo pen params
    private List<TouchPointData> touchPoints = new ArrayList<>();

    /**
     * downTime is when the current stroke began, possibly shifted by 500 ms on a region change;
     * lastTouchTime is when the previous one ended. Their gap picks the undo grouping on
     * ACTION_UP.
     */
    private long downTime, lastTouchTime;
    /**
     * downX/downY hold the last point where the pen had moved at least 10 units, for pause
     * detection; lastX/lastY hold the last accepted point and lastAngle the direction of the last
     * accepted same-direction segment.
     */
    private float downX, downY, lastX, lastY, lastAngle;
    /**
     * Stroke being built; null between gestures, and most pen paths return early when it is null.
     */
    private Stroke strokeBuilder;
    /**
     * Points in strokeBuilder; commitSegment picks its short-stroke handling from this count.
     */
    private int pointCount;
    private InkPoint currentPoint;
    /**
     * Window-space bounds of the current stroke, also reused as the eraser hit rectangle and as
     * the recognized shape bounds; resetRects creates it and several methods require it to be
     * non-null.
     */
    public RectF dirtyRect;
    public Rect cachedRect;
    /**
     * Minimum step between points while the direction holds; see updateSpacing.
     */
    private float minSegment;
    /**
     * Scratch references used while looping over drawings; cleared afterwards so no drawing stays
     * referenced.
     */
    private InkPenState currentGraphic;
    private EncodeInput currentDrawing;

    /**
     * Area the stroke eraser swept since its last flush, in document coordinates.
     */
    private RectF dirtyArea;
    /**
     * Set while the eraser end or the stylus button forces stroke erasing for one gesture;
     * getInputMode then reports 1 whatever toolType holds.
     */
    private boolean pendingSplit;
    /**
     * Set when a quick second pointer arrives before anything is drawn; every event is then
     * dropped until ACTION_UP or ACTION_CANCEL clears it.
     */
    private boolean ignoreEvents;
    /**
     * Sum of pressureHistory, the total trail length, recomputed on every accepted trail move.
     */
    private float pressureSum;
    // Last reported brush usage, to avoid repeating the same report
    private int lastBrushType = -100;
    private int lastColor = -100;
    private float lastPenSize = -100;
    /**
     * Lengths of the trail segments, oldest first, used by tool type 3 to cap the trail length.
     */
    private List<Float> pressureHistory = new ArrayList<>();
    // Eraser: accumulate deleted drawings, create IsfEraserUndoEdit on UP
    private List<EncodeInput> erasedDrawings = new ArrayList<>();

	/**
	 * Pen colour last reported on ACTION_UP; -1 means none has been reported, so the first UP
	 * always reports.
	 */
	private int lastToolSession=-1;

    protected IsfDrawingController(IsfOverlayManager host) {
        this.host = host;
        init();
    }

    protected void setOffset(int offsetX, int offsetY) {
        this.offsetX = offsetX;
        this.offsetY = offsetY;
    }

    /**
     * Scale factors are looked up by ink id and applied only when drawings holds groups; a flat
     * list is left untouched. Every region border becomes half the scaled pen width, so hit tests
     * along region edges follow the brush size.
     */
    public void setRegions(IsfRegion[] value, HashMap<Integer, Float> scaleFactors) {
        regions = value;
        int count = value == null ? 0 : value.length;
        if (count > 0 && scaleFactors != null) {
            int listSize = drawings == null ? 0 : drawings.size();
            if (listSize > 0 && !(drawings.get(0) instanceof EncodeInput)) {
                for (int i = 0; i < listSize; i++) {
                    List<EncodeInput> group = (ArrayList) drawings.get(i);
                    for (int j = 0; j < group.size(); j++) {
                        currentDrawing = group.get(j);
                        currentGraphic = currentDrawing == null ? null : currentDrawing.getState();
                        if (currentGraphic != null) {
                            Float scale = scaleFactors.get(currentGraphic.getInkId());
                            if (scale != null) {
                                currentGraphic.setScaleFactor(scale);
                            }
                        }
                    }
                }
            }
            // Cleared so the scratch fields keep no reference to a drawing after the loop.
            currentDrawing = null;
            currentGraphic = null;
        }
        compoundEdit = null;
        for (int i = 0; i < count; ++i) {
            regions[i].setBorder(InkPathBuilder.scaleWidth(penSize) / 2.0F);
        }
    }

    /**
     * Resets stroke state, region selection and helper, then loads three distances from resources
     * into static InkPathBuilder fields that all instances share: the eraser step, the minimum
     * step after a turn and the minimum trail step.
     */
    protected void init() {
        isStroking = false;
        hasChanges = false;
        regions = null;
        activeRegion = null;
        dirtyArea = null;
        resetRects();
        helper = new IsfHelper();
        needsRedraw = false;
        if (previewPath == null) {
            previewPath = new IsfPath();
        }
        InkPathBuilder.defaultStrokeWidth = YozoApplication.getInstance().getContext().getResources().getDimension(R.dimen.isf_eraser_dist);
        InkPathBuilder.defaultScale = YozoApplication.getInstance().getContext().getResources().getDimension(R.dimen.isf_min_dist);
        InkPathBuilder.defaultOffset = YozoApplication.getInstance().getContext().getResources().getDimension(R.dimen.isf_drawing_dist);
    }

    /**
     * Switches to pen input (toolType 0), rebuilds the paint at the width scaled by scaleX and
     * recomputes minSegment; region borders follow the new width. Dropping compoundEdit and
     * flushing the pending group makes the next stroke start a new undo edit.
     */
    public void setBrush(int brushType, int color, float width) {
        int regionSize = regions == null ? 0 : regions.length;
        for (int i = 0; i < regionSize; ++i) {
            regions[i].setBorder(InkPathBuilder.scaleWidth(width) / 2.0F);
        }
        this.brushType = brushType;
        penColor = color;
        penSize = width;
        toolType = 0;
        paint = InkPathBuilder.getColoredStrokePaint(brushType, color, width * scaleX);
        // Brush 4 gets a non-strict helper; every other brush is strict.
        helper.setStrict(brushType != 4);
        updateSpacing();

        compoundEdit = null;
        flushPendingGroup();

    }

    protected void initRecognizer(Context context) {
        // The recognizer is created only when the pen engine is reported available; recognizeShape
        // and correctWithEstimate create one lazily otherwise.
        if (StylusCompat.penEngineAvailable) {
            algorithmManager = new VivoAlgorithmManagerImpl(context);
        }
    }

    public boolean isChanged() {
        return hasChanges;
    }

    public boolean isStroking() {
        return isStroking;
    }

    public boolean hasDrawn() {
        // While events are being ignored nothing counts as drawn, even if hasPendingUpdate is
        // still set.
        return ignoreEvents ? false : hasPendingUpdate;
    }

    protected void notifyListener(int stateKey) {
        if (listener != null) {
            listener.notifySlide(stateKey);
        }

    }

    /**
     * Entry point for pen, eraser-trail and stroke-eraser input; ignored gestures, pen type 10
     * and, under split control 1, non-stylus pointers are dropped first. Positions are mapped to
     * document coordinates once and then handled by tool type 3 (trail), tool type 0 (strokes) or
     * the stroke eraser, which runs for tool type 1 or while pendingSplit is set.
     */
    public void onTouchEvent(MotionEvent event) {
        // Block events if paused
        if (ignoreEvents && (event.getActionMasked() == MotionEvent.ACTION_CANCEL || event.getActionMasked() == MotionEvent.ACTION_UP)) {
            ignoreEvents = false;
            isStroking = false;
            hasPendingUpdate = false;
            return;
        }

        if (host.isfState.getPenType() == 10 || ignoreEvents) {
            return;
        }
        if (MainApp.getInstance().is_split_control==1) {
            if (event.getToolType(0) != MotionEvent.TOOL_TYPE_STYLUS && event.getToolType(0) != MotionEvent.TOOL_TYPE_ERASER)
            {
                return;
            }
        }

        // Eraser end or stylus button switches to the stroke eraser until the gesture ends
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            boolean isEraserTool = event.getToolType(0) == MotionEvent.TOOL_TYPE_ERASER;
            boolean isStylusButton = event.getToolType(0) == MotionEvent.TOOL_TYPE_STYLUS && event.getButtonState() == MotionEvent.BUTTON_STYLUS_PRIMARY;
            // The first such DOWN empties the dirty rectangles, drops the undo group and sends
            // application action 858 with FALSE; pendingSplit then sends the gesture to the stroke
            // eraser. A later DOWN with a plain tool returns to pen input.
            if ((isEraserTool || isStylusButton) && toolType != 1 && !pendingSplit) {
                resetRects();
                pendingSplit = true;
                compoundEdit = null;
                YozoApplication.getInstance().performActionFromApplication(858, Boolean.FALSE);
            } else if (!isEraserTool && !isStylusButton && pendingSplit) {
                toolType = 0;
                pendingSplit = false;
            }
        }

        float touchX = event.getX();
        float touchY = event.getY();
        // Window to document mapping through InkPathBuilder.ratio after removing the view offset;
        // reverseRatio maps region edges back to window coordinates below.
        float mappedX = InkPathBuilder.ratio(touchX - offsetX, translateX, scaleX);
        float mappedY = InkPathBuilder.ratio(touchY - offsetY, translateY, scaleY);

        if (toolType != 1 && !pendingSplit) {
            if (toolType == 3) {
                // Trail points stay in window coordinates with zero pressure and a fixed 20 by 20
                // pen size, and are never stored as drawings.
                switch (event.getActionMasked()) {
                    case MotionEvent.ACTION_DOWN:
                        isStroking = true;
                        lastX = touchX;
                        lastY = touchY;
                        currentPoint = new InkPoint(new com.android.java.awt.geom.Point2D.Float(touchX, touchY), 0L);
                        strokeBuilder = new Stroke();
                        strokeBuilder.addPoint(currentPoint);
                        strokeBuilder.setPenSize(new Dimension(20, 20));
                        strokeBuilder.setTransform(InkPathBuilder.obtainTransform());
                        if (previewPath != null) {
                            previewPath.reset();
                        } else {
                            previewPath = new IsfPath();
                        }
                        break;
                    case MotionEvent.ACTION_MOVE:
                        float distance = InkPathBuilder.distance(touchX, touchY, lastX, lastY);
                        // Moves within defaultOffset of lastX/lastY are dropped, so no zero-length
                        // segments enter the history.
                        if (distance <= InkPathBuilder.defaultOffset) {
                            return;
                        }

                        pressureHistory.add(distance);
                        pressureSum = 0.0F;

                        for (int i = 0; i < pressureHistory.size(); ++i) {
                            pressureSum += pressureHistory.get(i);
                        }

                        currentPoint = new InkPoint(new com.android.java.awt.geom.Point2D.Float(touchX, touchY), 0L);
                        strokeBuilder.addPoint(currentPoint);
                        // Keep the trail within a limited total length
                        float remaining = pressureSum;
                        if (remaining >= 2000.0F) {
                            int dropCount = 0;
                            while (remaining >= 2000.0F) {
                                ++dropCount;
                                remaining = 0.0F;

                                for (int i = dropCount; i < pressureHistory.size(); ++i) {
                                    remaining += pressureHistory.get(i);
                                }
                            }

                            strokeBuilder.removeFirstPoint();
                            if (remaining < 1800.0F) {
                                --dropCount;
                            }

                            for (int i = 0; i < dropCount; ++i) {
                                pressureHistory.remove(0);
                            }
                        }

                        // Times are reassigned after the trim, then the preview path is rebuilt
                        // from scratch at the fixed 20-unit width.
                        strokeBuilder.assignTimes();
                        Stroke eraserStroke = strokeBuilder;
                        previewPath = InkPathBuilder.calcPath(eraserStroke, eraserStroke.getPenSize().width);
                        break;
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                        // Ending the trail discards the stroke, preview and history, leaving
                        // nothing to store or undo.
                        strokeBuilder = null;
                        isStroking = false;
                        if (previewPath != null) {
                            previewPath.reset();
                        }

                        pressureHistory.clear();
                        break;
                    default:
                        break;
                }
                return;
            }
            if (toolType == 0) {
                // Stroke left its region: finish it at the region edge and continue in the next region
                if (isStroking && regions != null && activeRegion != null && event.getActionMasked() != MotionEvent.ACTION_DOWN
                        && strokeBuilder != null && !activeRegion.bounds.contains(mappedX, mappedY)) {
                    RectF regionBounds = activeRegion.bounds;
                    // Leaving sideways always ends the stroke; the window x of the edge comes from
                    // reverseRatio and the window y stays the touch y. With activeRegion null, a
                    // later MOVE starts a new stroke only inside some region.
                    if (mappedX < regionBounds.left) {
                        float exitX = InkPathBuilder.reverseRatio(regionBounds.left, translateX, scaleX);
                        commitSegment(activeRegion.bounds.left, mappedY, exitX, touchY, true, false);
                        activeRegion = null;
                        return;
                    }
                    if (mappedX > regionBounds.right) {
                        float exitX = InkPathBuilder.reverseRatio(regionBounds.right, translateX, scaleX);
                        commitSegment(activeRegion.bounds.right, mappedY, exitX, touchY, true, false);
                        activeRegion = null;
                        return;
                    }
                    // RectF.contains excludes the right and bottom edges, so a point exactly on
                    // them reaches here and the event is dropped.
                    if (!(mappedY < regionBounds.top) && !(mappedY > regionBounds.bottom)) {
                        return;
                    }
                    IsfRegion nextRegion = findRegionAt(mappedX, mappedY);
                    RectF currentBounds = activeRegion.bounds;
                    float regionTop = currentBounds.top;
                    // No region below or above: the exit y is the top edge when the pen went above
                    // and the bottom edge when it went below. Moving lastTouchTime 500 ms back
                    // makes the next stroke's UP open a new undo group.
                    if (nextRegion == null) {
                        if (!(mappedY < regionTop)) {
                            regionTop = mappedY;
                        }
                        float exitY = currentBounds.bottom;
                        if (!(mappedY > exitY)) {
                            exitY = regionTop;
                        }
                        commitSegment(mappedX, exitY, touchX, InkPathBuilder.reverseRatio(exitY, translateY, scaleY), true, false);
                        activeRegion = null;
                        lastTouchTime = event.getEventTime() - 500L;
                        return;
                    }
                    // Moving up enters the next region at its bottom edge; moving down enters it
                    // at its top edge, while the current stroke ends on the edge it crossed.
                    float entryY;
                    if (mappedY < regionTop) {
                        entryY = nextRegion.bounds.bottom;
                    } else {
                        regionTop = mappedY;
                        entryY = regionTop;
                    }
                    float exitY = currentBounds.bottom;
                    if (mappedY > exitY) {
                        entryY = nextRegion.bounds.top;
                    } else {
                        exitY = regionTop;
                    }
                    float exitWindowY = InkPathBuilder.reverseRatio(exitY, translateY, scaleY);
                    commitSegment(mappedX, exitY, touchX, exitWindowY, true, false);
                    lastTouchTime = event.getEventTime() - 500L;
                    activeRegion = nextRegion;
                    // updateState is false so the region just chosen is kept rather than looked up
                    // again at the entry point.
                    startTouch(mappedX, entryY, touchX, InkPathBuilder.reverseRatio(entryY, translateY, scaleY), event.getEventTime(), false);
                    return;
                }

                if (view != null) {
                    view.requestUnbufferedDispatch(event);
                }

                // The tracker is cleared before each event and then fed only that event; velocity
                // is in pixels per 2000 ms, capped at 500 on each axis.
                if (velocityTracker == null) {
                    velocityTracker = VelocityTracker.obtain();
                } else {
                    velocityTracker.clear();
                }

                velocityTracker.addMovement(event);
                velocityTracker.computeCurrentVelocity(2000, 500.0f);
                switch (event.getActionMasked()) {
                    case MotionEvent.ACTION_DOWN:
                        // Any touch points held from the previous gesture are replaced by the down
                        // point, which starts the input for shape recognition.
                        startTouch(mappedX, mappedY, touchX, touchY, event.getEventTime(), true);
                        longPressPending = false;
                        longPressTriggered = false;
                        touchPoints.clear();
                        touchPoints.add(new TouchPointData(mappedX, mappedY));
                        break;
                    case MotionEvent.ACTION_POINTER_DOWN:
                        // Before anything is drawn, a second pointer within 150 ms of the stroke
                        // start, with split control 0, a view and no listener, turns the gesture
                        // into one that is ignored, and the view is redrawn.
                        if (!hasPendingUpdate) {
                            if (MainApp.getInstance().is_split_control == 0 && view != null && listener == null
                                    && event.getEventTime() - downTime <= 150L) {
                                ignoreEvents = true;
                                finishStrokeWith(null, null, true);
                            }
                            return;
                        }
                        if (longPressTriggered) {
                            return;
                        }
                        // Once drawing has begun, a second pointer restarts the stroke at its own
                        // position: after 550 ms on device types other than 2, at once on type 2,
                        // and never while a recognition is pending. The delayed runnable captures
                        // this event's coordinates and time.
                        if (DeviceInfo.getCurrentDeviceType() != 2) {
                            handler.removeCallbacks(restartRunnable);
                            handler.postDelayed(restartRunnable = new Runnable() {
                                @Override
                                public void run() {
                                    if (longPressPending) {
                                        return;
                                    }
                                    ignoreEvents = false;
                                    resetState();
                                    startTouch(mappedX, mappedY, touchX, touchY, event.getEventTime(), true);
                                }
                            }, 550L);
                            return;
                        }
                        if (longPressPending) {
                            return;
                        }
                        ignoreEvents = false;
                        resetState();
                        startTouch(mappedX, mappedY, touchX, touchY, event.getEventTime(), true);
                        break;
                    case MotionEvent.ACTION_MOVE:
                        // Moves are handled while a stroke runs or after recognition fired;
                        // otherwise the first move starts a stroke.
                        if (isStroking || longPressTriggered) {
                            if (strokeBuilder == null) {
                                return;
                            }
                            // Moving 10 units or more from downX/downY records a recognition
                            // point, cancels the pending recognition message and moves the anchor;
                            // smaller moves schedule recognition, so a pen resting in place
                            // triggers it after 800 ms.
                            float moveDistance = InkPathBuilder.distance(mappedX, mappedY, downX, downY);
                            if (moveDistance >= 10f) {
                                touchPoints.add(new TouchPointData(mappedX, mappedY));
                                // 重置长按检测
                                handler.removeMessages(LONG_PRESS_DELAY);
                                if (!longPressTriggered) {
                                    longPressPending = false;
                                }
                                downX = mappedX;
                                downY = mappedY;
                            } else {
                                // 启动长按检测
                                scheduleRecognition();
                            }
                            // docDistance is the document-space step times scaleX. Directions
                            // within 0.0873 rad of lastAngle, or differing by more than 6.1959
                            // (wrapping near a full turn), count as unchanged.
                            float docDistance = InkPathBuilder.distance(mappedX, mappedY, lastX, lastY) * scaleX;
                            float angle = InkPathBuilder.angleOf(lastX, lastY, mappedX, mappedY);
                            float angleDiff = Math.abs(angle - lastAngle);

                            // On a turn a point is accepted once past defaultScale; on a straight
                            // run it needs more than minSegment and lastAngle moves to the new
                            // direction. Rejected moves only refresh the estimate.
                            if (!(angleDiff < 0.08726646f) && !(angleDiff > 6.195919f)) {
                                if (docDistance <= InkPathBuilder.defaultScale) {
                                    correctWithEstimate(event, touchX, touchY);
                                    return;
                                }
                            } else {
                                if (docDistance <= minSegment) {
                                    correctWithEstimate(event, touchX, touchY);
                                    return;
                                }
                                lastAngle = angle;
                            }

                            float speed = (float) Math.hypot((double) velocityTracker.getXVelocity(), (double) velocityTracker.getYVelocity());
                            // Brushes other than 4 always record full pressure 1023 and use the
                            // helper's default width for the hit test.
                            if (brushType != 4) {
                                addPoint(touchX, touchY, 1023f);
                                if (strokeBuilder != null && helper.isHit(previewPath, touchX, touchY, -1.0f)) {
                                    hasPendingUpdate = true;
                                    correctWithEstimate(event, touchX, touchY);
                                    if (listener != null) {
                                        listener.notifySlide(-1);
                                    }
                                }
                            } else {
                                float pressure = event.getPressure();
                                // Finger input derives pressure from speed: 0.6 of the previous
                                // speed plus 0.4 of the current, over MAX_DISTANCE, clamped to 1.
                                // Example: 300 and 500 give (180 + 200) / 707.1 ≈ 0.54.
                                if (event.getToolType(0) == MotionEvent.TOOL_TYPE_FINGER) {
                                    pressure = (lastVelocity * 0.6f + 0.39999998f * speed) / MAX_DISTANCE;
                                    if (pressure > 1.0f) {
                                        pressure = 1.0f;
                                    }
                                }
                                // Pressure below 0.2 is raised to 0.2, then scaled to 0..1023;
                                // 0.54 becomes about 549 and 0.1 becomes about 205.
                                float weightedPressure = (pressure <= 0.2f ? 0.2f : pressure) * 1023f;
                                addPoint(touchX, touchY, weightedPressure);
                                if (strokeBuilder != null && helper.isHit(previewPath, touchX, touchY,
                                        InkPathBuilder.pressureWidth(InkPathBuilder.scaleWidth(penSize * scaleX), (long) weightedPressure))) {
                                    hasPendingUpdate = true;
                                    correctWithEstimate(event, touchX, touchY);
                                    if (listener != null) {
                                        listener.notifySlide(-1);
                                    }
                                }
                            }
                            // Speed and position are kept only for accepted points, so the next
                            // blend and angle use the last accepted move.
                            lastVelocity = speed;
                            lastX = mappedX;
                            lastY = mappedY;
                            return;
                        } else {
                            // First MOVE without a stroke in progress starts one
                            startTouch(mappedX, mappedY, touchX, touchY, event.getEventTime(), true);
                        }
                        return;
                    // With something already drawn, lifting one of several pointers commits the
                    // stroke without starting a new undo group; otherwise it falls through to the
                    // UP handling.
                    case MotionEvent.ACTION_POINTER_UP:
                        if (hasPendingUpdate) {
                            commitStroke(false);
                            isStroking = false;
                            return;
                        }
                        // nothing drawn yet: handled like ACTION_UP
                    case MotionEvent.ACTION_UP:
                        // The colour is reported only when it differs from the last reported one.
                        // The commit opens a new undo group only when a previous stroke exists and
                        // ended at least 500 ms before this one began: lastTouchTime 1000 with
                        // downTime 1400 joins the group, downTime 1600 starts a new one.
                        handler.removeCallbacks(restartRunnable);
                        int lastReported = lastToolSession;
                        if (lastReported == -1 || lastReported != penColor) {
                            ReportHelper.reportCount = 2;
                            ReportHelper.reportBrushType(ReportHelper.playPenColorName(lastToolSession = penColor));
                        }
                        if (strokeBuilder == null) {
                            return;
                        }
                        long previousTouchTime = lastTouchTime;
                        commitSegment(mappedX, mappedY, touchX, touchY, previousTouchTime != 0L && downTime - previousTouchTime >= 500L, true);
                        lastTouchTime = event.getEventTime();
                        ignoreEvents = false;
                        resetState();
                        handler.removeMessages(LONG_PRESS_DELAY);
                        break;
                    // Cancel drops the stroke without committing it and removes any pending
                    // recognition or restart.
                    case MotionEvent.ACTION_CANCEL:
                        ignoreEvents = false;
                        resetState();
                        handler.removeMessages(LONG_PRESS_DELAY);
                        handler.removeCallbacks(restartRunnable);
                        break;
                    default:
                        break;
                }
            }
            return;
        }

        // Stroke eraser
        switch (event.getActionMasked()) {
            // Pending changes are painted before the new sweep; dirtyArea starts as the single
            // down point in document coordinates.
            case MotionEvent.ACTION_DOWN:
                lastX = mappedX;
                lastY = mappedY;
                moveDistance = 0f;
                downTime = event.getEventTime();
                if (hasChanges && view != null) {
                    view.redraw();
                }
                hasChanges = false;
                hasPendingUpdate = false;
                lastDownX = event.getX();
                lastDownY = event.getY();
                resetPending();
                if (dirtyArea == null) {
                    dirtyArea = new RectF();
                }
                dirtyArea.set(lastX, lastY, mappedX, mappedY);
                break;
            case MotionEvent.ACTION_MOVE:
                // The sweep is flushed once the pen is at least defaultStrokeWidth from the last
                // flush point, or when the distance shrank by defaultScale since the previous
                // move, as when the pen turns back. Example: 30 then 20 with defaultScale 8
                // flushes, since 10 >= 8.
                float moveDistance = InkPathBuilder.distance(lastX, lastY, mappedX, mappedY);
                if (moveDistance >= InkPathBuilder.defaultStrokeWidth || this.moveDistance - moveDistance >= InkPathBuilder.defaultScale) {
                    hasPendingUpdate = true;
                    dirtyArea.union(mappedX, mappedY);
                    flushPending();
                    lastX = mappedX;
                    lastY = mappedY;
                    dirtyArea.set(mappedX, mappedY, mappedX, mappedY);
                }
                this.moveDistance = moveDistance;
                // Without a listener, redraws are limited to one per 100 ms, using downTime as the
                // time of the last redraw.
                if (hasChanges) {
                    if (listener != null) {
                        listener.notifySlide(-1);
                    } else if (event.getEventTime() - downTime >= 100L && view != null) {
                        downTime = event.getEventTime();
                        view.redraw();
                        hasChanges = false;
                    }
                }
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                if (hasPendingUpdate) {
                    ignoreEvents = false;
                } else if (MainApp.getInstance().is_split_control == 0
                        && view != null
                        && listener == null
                        && event.getEventTime() - event.getDownTime() <= 150) {
                    // A quick second finger is treated as a gesture, not as erasing
                    ignoreEvents = true;
                    finishStrokeWith(null, null, true);
                }
                break;
            // The last sweep is flushed, then every drawing erased during the gesture goes into
            // one compound edit of eraser edits posted to the host, so a single undo restores the
            // whole gesture. Action 859 tells the application a forced erase gesture ended.
            case MotionEvent.ACTION_UP:
                ignoreEvents = false;
                dirtyArea.union(mappedX, mappedY);
                flushPending();
                if (hasChanges) {
                    if (listener != null) {
                        listener.notifySlide(-1);
                    } else if (view != null) {
                        view.redraw();
                    }
                }
                if (erasedDrawings.size() > 0 && view != null) {
                    IsfCompoundEdit eraseEdit = new IsfCompoundEdit(docIndex);
                    for (EncodeInput drawing : erasedDrawings) {
                        IsfEraserUndoEdit eraserUndo = new IsfEraserUndoEdit(
                                drawing.getState().getInkId(), drawing);
                        eraseEdit.addEdit(eraserUndo);
                    }
                    eraseEdit.end();
                    host.postUndoEdit(eraseEdit);
                    erasedDrawings.clear();
                }
                resetPending();
                if (pendingSplit) {
                    YozoApplication.getInstance().performActionFromApplication(859, -1);
                }
                pendingSplit = false;
                break;
            default:
                break;
        }
    }

    /**
     * Marks text under the stylus: DOWN records the anchor window point, each MOVE previews the
     * mark from the anchor to the current point, and UP applies it for good. Split control,
     * ignored gestures and pen type 10 are checked as in onTouchEvent.
     */
    public void onStylusEvent(MotionEvent event) {
        if (MainApp.getInstance().is_split_control==1) {
            if (event.getToolType(0) != MotionEvent.TOOL_TYPE_STYLUS && event.getToolType(0) != MotionEvent.TOOL_TYPE_ERASER)
            {
                return;
            }
        }
        if (ignoreEvents && (event.getActionMasked() == MotionEvent.ACTION_CANCEL || event.getActionMasked() == MotionEvent.ACTION_UP)) {
            ignoreEvents = false;
            return;
        }
        if (host.isfState.getPenType() == 10 || ignoreEvents) {
            return;
        }

        switch (event.getActionMasked()) {
        case MotionEvent.ACTION_DOWN:
            lastDownX = event.getX();
            lastDownY = event.getY();
            lastStrikeEnd = -1;
            hasPendingUpdate = false;
            ignoreEvents = false;
            break;
        case MotionEvent.ACTION_MOVE:
            eraseAlongSegment(lastDownX, lastDownY, event.getX(), event.getY(), false);
            break;
        case MotionEvent.ACTION_POINTER_DOWN:
            if (hasPendingUpdate) {
                ignoreEvents = false;
            } else if (MainApp.getInstance().is_split_control == 0
                    && view != null
                    && listener == null
                    && event.getEventTime() - event.getDownTime() <= 150) {
                // A quick second finger is treated as a gesture, not as marking
                ignoreEvents = true;
            }
            break;
        case MotionEvent.ACTION_UP:
            eraseAlongSegment(lastDownX, lastDownY, event.getX(), event.getY(), true);
            ignoreEvents = false;
            break;
        default:
            break;
        }
    }

    /**
     * Text offset where the last mark range ended, -1 when none.
     */
    private long lastStrikeEnd = -1;

    /**
     * Applies the text mark brush to the text between two window points.
     */
    private void eraseAlongSegment(float startX, float startY, float endX, float endY, boolean isBrush) {
        // Window points become text offsets after adding the scroll; a failing lookup leaves the
        // offset at 0. A start point with a nonzero hit flag moves the anchor to the end point
        // instead, and a nonzero end flag or a negative offset skips the event.
        EWord eword = MainApp.getInstance().getEWord();
        if (eword == null) {
            return;
        }
        long startOffset = 0L;
        long endOffset = 0L;
        boolean[] flags = new boolean[]{false, false};
        try {
            startOffset = eword.getUI().getOffsetAtXY(startX + (float) eword.getScrollX(), startY + (float) eword.getScrollY(), flags, false);
        } catch (Exception e) {
        }
        try {
            endOffset = eword.getUI().getOffsetAtXY((float) eword.getScrollX() + endX, (float) eword.getScrollY() + endY, flags, false);
        } catch (Exception e) {
        }
        int startFlag = TextControl.getHitFlag(startOffset);
        int endFlag = TextControl.getHitFlag(endOffset);
        if (startFlag != 0) {
            lastDownX = endX;
            lastDownY = endY;
            return;
        }
        if (endFlag != 0) {
            return;
        }
        if (startOffset < 0 || endOffset < 0) {
            return;
        }
        // On UP the previewed range from the anchor to lastStrikeEnd is cleared first, then anchor
        // to end is applied with finish set.
        if (isBrush) {
            this.applyBrushRange(eword, startOffset, this.lastStrikeEnd, false, true);
            this.applyBrushRange(eword, startOffset, endOffset, true, true);
        } else {
            // During moves only the difference to the previous preview changes. Start 100,
            // previous end 150, end 130 clears 130..150; start 100, previous end 80, end 120
            // clears 80..100 and applies 100..120.
            long prevEnd = this.lastStrikeEnd;
            boolean eraseOp;
            if (prevEnd >= 0) {
                if (prevEnd >= endOffset) {
                    if (endOffset < startOffset) {
                        if (prevEnd > startOffset) {
                            this.applyBrushRange(eword, startOffset, prevEnd, false, isBrush);
                        }
                        eraseOp = true;
                        prevEnd = endOffset;
                    } else {
                        startOffset = endOffset;
                        eraseOp = false;
                    }
                    this.applyBrushRange(eword, startOffset, prevEnd, eraseOp, isBrush);
                } else if (prevEnd < endOffset) {
                    if (endOffset >= startOffset) {
                        if (prevEnd < startOffset) {
                            this.applyBrushRange(eword, startOffset, prevEnd, false, isBrush);
                        }
                        eraseOp = true;
                        prevEnd = endOffset;
                    } else {
                        startOffset = prevEnd;
                        prevEnd = endOffset;
                        eraseOp = false;
                    }
                    this.applyBrushRange(eword, startOffset, prevEnd, eraseOp, isBrush);
                }
            } else {
                this.applyBrushRange(eword, startOffset, endOffset, true, isBrush);
            }
            this.lastStrikeEnd = endOffset;
        }
    }

    /**
     * Empty or negative ranges do nothing. Otherwise the mark matching brushType is applied or
     * removed, the view redrawn, and usage reported only when colour, brush or size differs from
     * the last report; strikethrough reports with markColor left at -10.
     */
    private void applyBrushRange(EWord word, long start, long end, boolean apply, boolean finish) {
        if (start != end && start >= 0L && end >= 0L) {
            hasPendingUpdate = true;
            int markColor = -10;
            if (brushType == 7) {
                applyHighlight(word, start, end, apply, finish);
                markColor = host.getMarkColor();
            } else if (brushType == 8) {
                applyUnderline(word, start, end, apply, finish);
                markColor = host.getMarkColor();
            } else if (brushType == 9) {
                applyStrikethrough(word, start, end, apply, finish);
            }
            if (view != null) {
                view.redraw();
            }
            if (markColor != lastColor || brushType != lastBrushType || penSize != lastPenSize) {
                String brushTypeName = brushType == 4 ? ReportMiniPadEventId.PenUseParam.BrushName.PEN.getType() :
                        (brushType == 5 ? ReportMiniPadEventId.PenUseParam.BrushName.MARK_PEN.getType() :
                                (brushType == 6 ? ReportMiniPadEventId.PenUseParam.BrushName.ERASER.getType() :
                                        (brushType == 7 ? ReportMiniPadEventId.PenUseParam.BrushName.HIGHLIGHT.getType() :
                                                (brushType == 8 ? ReportMiniPadEventId.PenUseParam.BrushName.UNDERLINE.getType() :
                                                        (brushType == 9 ? ReportMiniPadEventId.PenUseParam.BrushName.DELETELINE.getType() :
                                                                "")))));
                String docTypeName = host.appType == 1 ? ReportMiniPadEventId.PenUseParam.DocType.WP.getType() :
                        (host.appType == 0 ? ReportMiniPadEventId.PenUseParam.DocType.SS.getType() : (host.appType == 2 ? ReportMiniPadEventId.PenUseParam.DocType.PG.getType() :
                                ""));

                TrackerReport.reportBrushUsage(brushTypeName, docTypeName, ColorUtils2.colorToHex(markColor));
                lastColor = markColor;
                lastBrushType = brushType;
                lastPenSize = penSize;
            }
        }
    }

    private void applyHighlight(EWord word, long start, long end, boolean apply, boolean finish) {
        Color color = word.getHighlighter().getColor2();
        boolean selecting = ((SimpleTextCaret) word.getCaret()).isSelecting();
        boolean active = word.getHighlighter().isEnabled();
        saveFormatState(word);
        int markColor = host.getMarkColor();
        // The sorted offsets go into slots 2 and 3 of the range array, so either drag direction
        // gives the same range.
        long[] range = {1L, 0L, Math.min(start, end), Math.max(start, end), 0L, 0L, 0L, 0L, 0L, 0L};
        // Removing passes a null colour; the finishing flag is only set when applying, so clearing
        // never finishes.
        if (apply) {
            ((WPEditActions) word.getActionManager()).barHighLightVivoPen(word, new Color(markColor), range, false, finish && apply);
        } else {
            ((WPEditActions) word.getActionManager()).barHighLightVivoPen(word, null, range, false, finish && apply);
        }
        restoreFormatState(word, start, color, selecting, active);
    }

    private void applyStrikethrough(EWord word, long start, long end, boolean apply, boolean finish) {
        Color color = word.getHighlighter().getColor2();
        saveFormatState(word);
        // Same range layout as the highlight; apply selects adding or removing the strikethrough.
        long[] range = {1L, 0L, Math.min(start, end), Math.max(start, end), 0L, 0L, 0L, 0L, 0L, 0L};
        ((WPEditActions) word.getActionManager()).setStrikeVivoPen(word, range, apply, finish && apply);
        restoreFormatState(word, start, color, true, true);
    }

    private void applyUnderline(EWord word, long start, long end, boolean apply, boolean finish) {
        Color color = word.getHighlighter().getColor2();
        saveFormatState(word);
        // The underline takes the host's mark colour, as the highlight does.
        Color lineColor = new Color(host.getMarkColor());
        long[] range = {1L, 0L, Math.min(start, end), Math.max(start, end), 0L, 0L, 0L, 0L, 0L, 0L};
        ((WPEditActions) word.getActionManager()).fontUnderLineVivoPen(word, range, apply, lineColor, finish && apply);
        restoreFormatState(word, start, color, true, false);
    }

    private void saveFormatState(EWord word) {}

    private void restoreFormatState(EWord word, long offset, Color color, boolean selecting, boolean active) {}

    private void resetPending() {}

    /**
     * Drops the stroke and preview and empties dirtyRect, which must already exist; resetRects or
     * addPoint's callers provide it.
     */
    private void resetState() {
        strokeBuilder = null;
        pointCount = 0;
        hasChanges = false;
        if (previewPath != null) {
            previewPath.reset();
            previewPath = null;
        }
        dirtyRect.setEmpty();
    }

    /**
     * Message code for the recognition message, not a duration; the delay itself is 800 ms in
     * scheduleRecognition.
     */
    private static final int LONG_PRESS_DELAY = 1 << 12;
    private float lastDownX;
    private float lastDownY;
    /**
     * longPressPending is set while a recognition message is queued; longPressTriggered is set
     * once recognition ran in this gesture and keeps moves handled afterwards.
     */
    private boolean longPressPending = false;
    private boolean longPressTriggered = false;
    /**
     * Delayed stroke restart posted when a second pointer arrives; removed on UP and CANCEL.
     */
    private Runnable restartRunnable;
    /**
     * The handler is bound to the looper of the creating thread, so recognizeShape runs there when
     * the message arrives.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(@NonNull @NotNull Message msg) {
            super.handleMessage(msg);
            if (msg.what == LONG_PRESS_DELAY) {
                // 触发回调
                longPressTriggered = true;
                recognizeShape();
            }
        }
    };
    /**
     * Queues one recognition 800 ms ahead, only with a view, without a listener and on mini-pad
     * configurations; further calls do nothing until a real move clears longPressPending.
     */
    private void scheduleRecognition() {
        if (longPressPending) {
            return;
        }
        if (view == null) {
            return;
        }
        if (listener != null) {
            return;
        }
        boolean  mp = SystemConfig.MINI_PAD;
        if (!mp) {
            return;
        }
        handler.sendEmptyMessageDelayed(LONG_PRESS_DELAY, 800);
        longPressPending = true;
    }

    private VivoAlgorithmManagerImpl algorithmManager;
    /**
     * Needs at least two touch points. With shape computing off, a nonzero shape's path is
     * resampled evenly into twice as many points, its bounds stored in dirtyRect: 40 points on an
     * 800-long path give 80 samples 10 units apart. With it on, the engine's origin points are
     * used; buildFromShape then turns either list into a stroke.
     */
    private void recognizeShape() {
        if (!StylusCompat.penEngineAvailable) {
            return;
        }
        int pointSize = touchPoints.size();
        if (pointSize < 2) {
            return;
        }
        recognizedPoints.clear();
        try {
            if (algorithmManager == null) {
                algorithmManager = new VivoAlgorithmManagerImpl(MainTool.getContext());
            }
            RecognizeShapeData shapeData = algorithmManager.computeShapeData(touchPoints);
            Log.i("RecognizeShape", " --- RecognizeShapeData : " + (shapeData != null));
            if (shapeData != null) {
                int shapeType = shapeData.getType();
                Log.i("RecognizeShape", " --- shapeType : " + shapeType);
                if (!isShapeRecognitionEnabled()) {
                    if (shapeType == 0) {
                        return;
                    }
                    Path path = shapeData.getPath();
                    PathMeasure pathMeasure = new PathMeasure(path, false);
                    if (dirtyRect == null) {
                        dirtyRect = new RectF();
                    }
                    path.computeBounds(dirtyRect, true);
                    float pathLength = pathMeasure.getLength();
                    int neededPoints = pointSize * 2;
                    for (int i = 0; i < neededPoints; i++) {
                        float[] pos = new float[]{0, 0};
                        pathMeasure.getPosTan(i * pathLength / neededPoints, pos, null);
                        float x = pos[0];
                        float y = pos[1];
                        recognizedPoints.add(new TouchPointData(x, y));
                    }
                } else if (shapeData.getOriginPoints() != null && shapeData.getOriginPoints().size() > 0) {
                    for (int i = 0; i < shapeData.getOriginPoints().size(); i++) {
                        recognizedPoints.add(new TouchPointData(shapeData.getOriginPoints().get(i).getX(), shapeData.getOriginPoints().get(i).getY()));
                    }
                }
                buildFromShape(shapeType, recognizedPoints, dirtyRect, isShapeRecognitionEnabled());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private VelocityTracker velocityTracker;
    private List<TouchPointData> recognizedPoints = new ArrayList<>();

    /**
     * Listed shape types are closed by repeating the first point, but only when the engine's shape
     * computing is off.
     */
    private boolean shouldAddStartPoint(int shapeType) {
        return !isShapeRecognitionEnabled() && (shapeType == 2 || shapeType == 4 || shapeType == 6 || shapeType == 9
                || shapeType == 10 || shapeType == 11 || shapeType == 12 || shapeType == 13
                || shapeType == 21 || shapeType == 22 || shapeType == 7);
    }

    /**
     * Without an algorithm manager shape computing counts as enabled.
     */
    private boolean isShapeRecognitionEnabled() {
        boolean isComputeShape = true;
        if (algorithmManager != null) {
            isComputeShape = algorithmManager.isComputeShapeEnable();
        }
        Log.i("RecognizeShape", " --- isComputeShape : " + isComputeShape);
        return isComputeShape;
    }

    /**
     * Pressure is truncated to a whole number; dirtyRect grows to include the point, so both it
     * and strokeBuilder must exist.
     */
    private void addPoint(float x, float y, float pressure) {
        currentPoint = new InkPoint(new com.android.java.awt.geom.Point2D.Float(x, y), (long) pressure);
        strokeBuilder.addPoint(currentPoint);
        ++pointCount;
        dirtyRect.union(x, y);
        dirtyRect.sort();
    }

    private float lastVelocity;
    /**
     * Largest speed the tracker can report with each axis capped at 500, about 707.1; finger
     * pressure divides by it.
     */
    private static final float MAX_DISTANCE = (float) Math.hypot((double) 500, (double) 500);

    /** Extends the preview with the pen engine's estimated next point. */
    private void correctWithEstimate(MotionEvent event, float x, float y) {
        // Runs only once the stroke has more than two points and the helper reports the point near
        // the preview. The engine's estimate for this event is offered to the helper when it
        // differs from the touch point, and the view is redrawn either way.
        if (view != null && pointCount > 2 && helper.isNear(previewPath, x, y)) {
            if (algorithmManager == null) {
                algorithmManager = new VivoAlgorithmManagerImpl(MainTool.getContext());
            }
            PointF estimate = algorithmManager.computeEstimatePoint(event);
            if (estimate != null && (estimate.x != x || estimate.y != y)) {
                helper.isNear(previewPath, estimate.x, estimate.y);
            }
            view.redraw();
        }
    }

    private float moveDistance;
    /**
     * True while writing vibration is on; startTouch turns it on and the final commitSegment of a
     * gesture turns it off.
     */
    private boolean vibrating = false;

    /**
     * Finishes the current stroke at the given point; a stroke too short to be seen
     * is stretched to a minimal length.
     *
     * @param lastXTemp        end x in document coordinates
     * @param lastYTemp        end y in document coordinates
     * @param currentX         end x in window coordinates
     * @param currentY         end y in window coordinates
     * @param notify           start a new undo group
     * @param checkMinDistance stop the writing vibration
     */
    private void commitSegment(float lastXTemp, float lastYTemp, float currentX, float currentY, boolean notify, boolean checkMinDistance) {
        // Only the commit from ACTION_UP passes checkMinDistance, so region-edge commits keep the
        // vibration on.
        if (view != null && vibrating && checkMinDistance) {
            VivoStylusManagerImpl.getInstance(view.getContext()).enableWritingVibrate(false);
            vibrating = false;
        }

        // Without a running stroke, a dirty rectangle or any point, nothing is stored and the
        // stroke state is cleared.
        if (isStroking && dirtyRect != null && pointCount != 0) {
            // With a listener, a stroke whose dirty rectangle has a diagonal no longer than
            // defaultOffset is dropped as too small.
            if (listener != null) {
                if (dirtyRect != null) {
                    dirtyRect.union(currentX, currentY);
                    dirtyRect.sort();
                }

                if (InkPathBuilder.distance(dirtyRect.left, dirtyRect.top, dirtyRect.right, dirtyRect.bottom) <= InkPathBuilder.defaultOffset) {
                    resetState();
                    return;
                }
            }
            // docSpacing is a quarter of the scaled pen width, eight times that for brushes other
            // than 5; a scaled width of 4 gives 1 for brush 5 and 8 otherwise.
            float docSpacing = InkPathBuilder.scaleWidth(penSize) / 4.0F;
            if (brushType != 5) {
                docSpacing *= 8.0F;
            }
            isStroking = false;
            float segmentLength = InkPathBuilder.distance(lastX, lastY, lastXTemp, lastYTemp);
            // A single tap becomes a short diagonal: a point docSpacing times sin 45° away on both
            // axes, scaled to the window, plus a midpoint. With docSpacing 8 and scale 1 the
            // offset is about 5.66 each way.
            if (pointCount == 1 && segmentLength == 0.0F) {
                appendPoint(currentX + (float) (scaleX * docSpacing * Math.sin(0.7853981633974483D)),
                        currentY + (float) (docSpacing * scaleY * Math.sin(0.7853981633974483D)));
                strokeBuilder.insertMidpoint();
                ++pointCount;
            } else if (pointCount != 1 && (pointCount != 2 || segmentLength != 0.0F)) {
                if (segmentLength == 0.0F) {
                    helper.moveTo(previewPath, currentX, currentY, true);
                } else {
                    appendPoint(currentX, currentY);
                    helper.moveTo(previewPath, currentX, currentY, false);
                }

                commitStroke(notify);
                return;
            } else {
                lastX = strokeBuilder.getPoints().get(0).getX();
                lastY = strokeBuilder.getPoints().get(0).getY();
                if (pointCount == 2) {
                    currentX = strokeBuilder.getPoints().get(1).getX();
                    currentY = strokeBuilder.getPoints().get(1).getY();
                    segmentLength = InkPathBuilder.distance(lastX / scaleX, lastY / scaleY, currentX / scaleX, currentY / scaleY);
                }

                // Up to minSegment, the end is set docSpacing along the line: points (0,0) and
                // (3,4) at scale 1 with minSegment 6 and docSpacing 8 put it at (4.8, 6.4). Longer
                // strokes get a full-pressure point minSegment along the line before the end.
                if (segmentLength <= minSegment) {
                    float ratioX = lastX + (currentX - lastX) * docSpacing / segmentLength;
                    float ratioY = lastY + (currentY - lastY) * docSpacing / segmentLength;
                    if (pointCount == 2) {
                        strokeBuilder.getPoints().get(1).setPosition(ratioX, ratioY);
                    } else {
                        appendPoint(ratioX, ratioY);
                    }

                    strokeBuilder.insertMidpoint();
                    ++pointCount;
                } else {
                    lastX = lastX + (currentX - lastX) * minSegment / segmentLength;
                    lastY = lastY + (currentY - lastY) * minSegment / segmentLength;
                    if (pointCount != 2) {
                        addPoint(lastX, lastY, 1023.0F);
                        appendPoint(currentX, currentY);
                    } else {
                        strokeBuilder.getPoints().add(1, new InkPoint(new com.android.java.awt.geom.Point2D.Float(lastX, lastY), 1023L));
                        ++pointCount;
                    }
                }
            }

            // Points were moved or added, so the preview is rebuilt before it is committed.
            previewPath = InkPathBuilder.buildPath(strokeBuilder);
            commitStroke(notify);
            return;
        }
        resetState();
    }

    private void updateSpacing() {
        // A scaled width of 10 with defaultScale 3 gives 5; thin pens fall back to defaultScale.
        minSegment = Math.max(InkPathBuilder.scaleWidth(penSize) / 2.0F, InkPathBuilder.defaultScale);
    }

    /**
     * Zero pressure and no dirtyRect update; used for closing points of a stroke.
     */
    private void appendPoint(float x, float y) {
        isStroking = false;
        currentPoint = new InkPoint(new com.android.java.awt.geom.Point2D.Float(x, y), 0L);
        strokeBuilder.addPoint(currentPoint);
        ++pointCount;
    }

    private void startStroke(float lastXTemp, float lastYTemp) {
        isStroking = true;
        currentPoint = new InkPoint(new com.android.java.awt.geom.Point2D.Float(lastXTemp, lastYTemp), 0L);
        // A stroke still held is committed first, in the current undo group, before the new one
        // replaces it.
        if (strokeBuilder != null) {
            previewPath = InkPathBuilder.buildPath(strokeBuilder);
            commitStroke(false);
            pointCount = 0;
        }
        strokeBuilder = new Stroke();
        strokeBuilder.addPoint(currentPoint);
        ++pointCount;
        int argb = penColor;
        // Red and blue bytes are swapped, alpha and green kept: 0xFF112233 becomes 0xFF332211.
        strokeBuilder.setColor((argb & 0xff0000) >> 16 | (argb & 0xff) << 16 | (argb & 0xff00) | (argb & 0xff000000));
        strokeBuilder.setPenSize(new Dimension((int) penSize, (int) penSize));
        if (brushType != 4) {
            strokeBuilder.setFlagBit(4, true);
        } else {
            strokeBuilder.setFlagBit(1, true);
        }

        // Usage is reported only when colour, brush or size changed since the last report, whether
        // by a stroke or a text mark.
        if (penColor != lastColor || brushType != lastBrushType || penSize != lastPenSize) {
            String brushTypeName = brushType == 4 ? ReportMiniPadEventId.PenUseParam.BrushName.PEN.getType() :
                    (brushType == 5 ? ReportMiniPadEventId.PenUseParam.BrushName.MARK_PEN.getType() :
                            (brushType == 6 ? ReportMiniPadEventId.PenUseParam.BrushName.ERASER.getType() :
                                    (brushType == 7 ? ReportMiniPadEventId.PenUseParam.BrushName.HIGHLIGHT.getType() :
                                            (brushType == 8 ? ReportMiniPadEventId.PenUseParam.BrushName.UNDERLINE.getType() :
                                                    (brushType == 9 ? ReportMiniPadEventId.PenUseParam.BrushName.DELETELINE.getType() :
                                                            "")))));
            String docTypeName = host.appType == 1 ? ReportMiniPadEventId.PenUseParam.DocType.WP.getType() :
                    (host.appType == 0 ? ReportMiniPadEventId.PenUseParam.DocType.SS.getType(): (host.appType == 2 ? ReportMiniPadEventId.PenUseParam.DocType.PG.getType() :
                            ""));

            TrackerReport.reportBrushUsage(brushTypeName, docTypeName, ColorUtils2.colorToHex(penColor));
            lastColor = penColor;
            lastBrushType = brushType;
            lastPenSize = penSize;
        }

        strokeBuilder.setTransform(InkPathBuilder.obtainTransform());
        // The dirty rectangle restarts at the first point in window coordinates.
        dirtyRect.set(lastXTemp, lastYTemp, lastXTemp, lastYTemp);
    }

    /**
     * Deleted and null drawings are skipped. Without a listener every drawing is drawn; with one,
     * only drawings without a group. Each is placed at its scaled position plus the offset, and
     * the canvas state is restored after each.
     */
    private void drawDrawings(Canvas canvas, List<EncodeInput> drawings, float offsetX, float offsetY, float scaleX, float scaleY) {
        int size = drawings == null ? 0 : drawings.size();
        for (int i = 0; i < size; ++i) {
            EncodeInput drawing = drawings.get(i);
            InkPenState graphic = drawing == null ? null : drawing.getState();
            if (graphic != null && !graphic.isDeleted()
                    && ((getInputMode() == 3 || listener != null) && graphic.getGroup() == null || listener == null)) {
                canvas.save();
                canvas.translate(graphic.getX() * scaleX + offsetX,
                        graphic.getY() * scaleY + offsetY);
                canvas.scale(scaleX, scaleY);
                drawing.drawTo(canvas, InkPathBuilder.getPaintFor(drawing.isHighlighter()));
                canvas.restore();
            }
        }

    }

    /** Stroke eraser: marks every drawing hit by the eraser area as deleted. */
    private void flushPending() {
        // The pending group is moved into drawings first so strokes just drawn can be erased too.
        // The sweep area is copied into dirtyRect and sorted so its edges are ordered for the
        // intersection test.
        flushPendingGroup();
        int drawingCount = drawings == null ? 0 : drawings.size();
        if (drawingCount > 0) {
            dirtyRect.set(dirtyArea);
            dirtyRect.sort();
            if (drawings.get(0) instanceof EncodeInput) {
                eraseHits((List) drawings);
            } else {
                for (int i = 0; i < drawingCount; i++) {
                    eraseHits((ArrayList) drawings.get(i));
                }
            }
        }
    }

    /**
     * Hits are collected for the undo edit and flagged deleted rather than removed, so list
     * positions stay unchanged; drawDrawings skips them. The list is walked from the end.
     */
    private void eraseHits(List<EncodeInput> list) {
        int size = list == null ? 0 : list.size();
        if (size > 0) {
            for (int i = size - 1; i >= 0; i--) {
                currentDrawing = list.get(i);
                if (currentDrawing != null) {
                    currentGraphic = currentDrawing.getState();
                    if (currentGraphic != null && !currentGraphic.isDeleted()
                            && currentDrawing.intersects(dirtyRect.left, dirtyRect.top, dirtyRect.right, dirtyRect.bottom)) {
                        erasedDrawings.add(currentDrawing);
                        currentGraphic.setDeleted(true);
                        currentGraphic = null;
                        hasChanges = true;
                        needsRedraw = true;
                    }
                }
            }
            if (previewPath != null) {
                previewPath.reset();
                previewPath = null;
            }
            currentGraphic = null;
        }
    }

    protected void flushPendingGroup() {
        // Grouping exists only for app type 1; other types store strokes directly.
        if (host.appType != 1) {
            return;
        }
        // The whole group becomes one element of drawings; without a drawings list the group is
        // kept.
        if (pendingDrawings != null && pendingDrawings.size() > 0 && drawings != null) {
            drawings.add(pendingDrawings);
            pendingDrawings = null;
            compoundEdit = null;
        }
    }

    protected IsfOverlayManager host;
    /**
     * Returns the first region in array order whose half-open bounds contain the point, or null.
     */
    private IsfRegion findRegionAt(float centerX, float centerY) {
        int count = regions == null ? 0 : regions.length;

        for (int i = 0; i < count; ++i) {
            if (regions[i].bounds.contains(centerX, centerY)) {
                return regions[i];
            }
        }
        return null;
    }

    /**
     * Reuses one Rect, emptied on each call.
     */
    private Rect obtainRect() {
        if (cachedRect == null) {
            cachedRect = new Rect();
        } else {
            cachedRect.setEmpty();
        }
        return cachedRect;
    }

    /**
     * Reuses dirtyRect, emptied on each call, so callers holding it see it cleared.
     */
    private RectF obtainRectF() {
        if (dirtyRect == null) {
            dirtyRect = new RectF();
        } else {
            dirtyRect.setEmpty();
        }
        return dirtyRect;
    }

    /**
     * Starts a new stroke.
     *
     * @param docX        x in document coordinates
     * @param docY        y in document coordinates
     * @param windowX     x in window coordinates
     * @param windowY     y in window coordinates
     * @param eventTime   event time
     * @param updateState whether to select the region under the point
     */
    private void startTouch(float docX, float docY, float windowX, float windowY, long eventTime, boolean updateState) {
        // Vibration is enabled once per stroke and stays on until the final commit of the gesture.
        if (view != null && !vibrating) {
            VivoStylusManagerImpl.getInstance(view.getContext()).enableWritingVibrate(true);
            vibrating = true;
        }
        hasPendingUpdate = false;
        ignoreEvents = false;

        // With regions, a point outside all of them starts no stroke, leaving isStroking false.
        // Moving to another region adds 500 ms to the start time, so that stroke's UP opens a new
        // undo group.
        if (updateState) {
            int regionCount = regions == null ? 0 : regions.length;
            if (regionCount > 0) {
                IsfRegion touchedRegion = findRegionAt(docX, docY);
                if (touchedRegion == null) {
                    return;
                }

                if (activeRegion != null && activeRegion.id != touchedRegion.id) {
                    eventTime += 500L;
                }
                activeRegion = touchedRegion;
            }
        }

        lastX = docX;
        lastY = docY;
        downX = docX;
        downY = docY;
        downTime = eventTime;
        lastAngle = 0.0F;
        // The stroke itself stores window coordinates; commitStroke maps its bounds into the
        // document later.
        startStroke(windowX, windowY);
        if (previewPath == null) {
            previewPath = new IsfPath();
        } else {
            previewPath.reset();
        }

        helper.startAt(windowX, windowY);
        hasChanges = false;
        lastVelocity =0.0f;
    }

    /**
     * Convert recognized shape point data to a stroke and commit it
     * @param shapeType Shape type
     * @param points Recognized points in screen coordinates
     * @param pathBounds Output bounds of the shape
     * @param isOriginPath Whether the points are the raw stroke rather than a recognized shape
     */
    private void buildFromShape(int shapeType, List<? extends TouchPointData> points, RectF pathBounds, boolean isOriginPath) {
        // Nothing is built without a view, so recognition has no effect in listener-only mode.
        if (points == null || view == null) {
            return;
        }

        Stroke stroke;
        stroke = new Stroke();
        for (int i = 0; i < points.size(); i++) {
            float currentX = points.get(i).getX();
            float currentY = points.get(i).getY();

            // Merge points that continue in nearly the same direction
            if (i != 0 && !isOriginPath) {
                float angle = InkPathBuilder.angleOf(lastX, lastY, currentX, currentY);
                if (i != 1) {
                    float angleDiff = Math.abs(angle - lastAngle);
                    if (angleDiff < 0.08726646f || angleDiff > 6.195919f) {
                        stroke.updateLastPoint(currentX, currentY);
                        lastX = currentX;
                        lastY = currentY;
                        continue;
                    }
                }
                lastAngle = angle;
            }

            stroke.addPoint(new InkPoint(new com.android.java.awt.geom.Point2D.Float(currentX, currentY), 0L));
            lastX = currentX;
            lastY = currentY;
        }
        if (shouldAddStartPoint(shapeType) && points.size() > 0) {
            float firstPointX = points.get(0).getX();
            float firstPointY = points.get(0).getY();
            stroke.addPoint(new InkPoint(new com.android.java.awt.geom.Point2D.Float(firstPointX, firstPointY), 0L));
        }
        int argb = penColor;
        // Same red and blue byte swap as in startStroke.
        stroke.setColor((argb & 255) << 16 | (argb & 0xff0000) >> 16 | (argb & 0xff00) | (argb & -16777216));
        stroke.setPenSize(new Dimension((int) penSize, (int) penSize));
        stroke.setFlagBit(brushType != 4 ? 260 : 257, true);
        stroke.rawData = true;
        previewPath = InkPathBuilder.buildPath(stroke);
        Log.i("RecognizeShape", " --- initIsfDrawingFromData paths : " + (previewPath == null));
        if (previewPath == null) {
            return;
        }
        com.android.java.awt.geom.RectangularShape bounds = previewPath.shape.getBounds2D();
        // pathBounds may be dirtyRect itself, which resetRects empties, so the bounds are set only
        // afterwards.
        resetRects();
        pathBounds.set((float) bounds.getX(), (float) bounds.getY(), (float) bounds.getMaxX(), (float) bounds.getMaxY());
        stroke.setTransform(InkPathBuilder.obtainTransform());

        InkPenState penState;
        int regionCount = regions == null ? 0 : regions.length;
        if (regionCount > 0) {
            // The region is chosen by the shape's top-left corner; a shape starting outside all
            // regions is discarded.
            IsfRegion targetRegion = findRegionAt(pathBounds.left, pathBounds.top);
            if (targetRegion == null) {
                return;
            }
            penState = new InkPenState(null, targetRegion.id, targetRegion.offset);
        } else {
            penState = new InkPenState(null, docIndex, 0.0F);
        }

        penState.setBounds(pathBounds.left, pathBounds.top, pathBounds.width(), pathBounds.height());
        InkPathBuilder.applyBounds(stroke, penState.getX(), penState.getY(), 1.0f, 1.0f);
        stroke.updateBounds();
        EncodeInput shapeDrawing = new EncodeInput();

        shapeDrawing.setState(penState);
        shapeDrawing.attachStroke(stroke);
        penState.setInkId(shapeDrawing.getInkId());

        // For app type 1 the previous group is closed and the shape forms a group of its own, with
        // its own undo edit, moved straight into drawings.
        if (host.appType == 1) {
            flushPendingGroup();
            if (pendingDrawings == null) {
                pendingDrawings = new ArrayList<>();
                compoundEdit = new IsfCompoundEdit(docIndex);
                compoundEdit.addEdit(new IsfInsertUndoEdit(docIndex, shapeDrawing));
                compoundEdit.end();
                host.postUndoEdit(compoundEdit);
            }

            pendingDrawings.add(shapeDrawing);
            if (drawings != null) {
                drawings.add(pendingDrawings);
            }

            pendingDrawings = null;
            compoundEdit = null;
        } else {
            if (drawings != null) {
                drawings.add(shapeDrawing);
            }
            IsfCompoundEdit undoEdit = new IsfCompoundEdit(docIndex);
            undoEdit.addEdit(new IsfInsertUndoEdit(docIndex, shapeDrawing));
            undoEdit.end();
            host.postUndoEdit(undoEdit);
        }
        // Flags, preview and stroke state are cleared as after a normal commit, and listeners are
        // notified with the host's state key.
        hasChanges = true;
        needsRedraw = true;
        isStroking = false;
        previewPath.reset();
        previewPath = null;
        finishStrokeWith(penState, pathBounds, false);
        notifyListener(host.stateKey);
        resetState();
    }

    /**
     * Convert stroke builder to a drawing and record its undo edit
     * @param notify start a new undo group instead of extending the current one
     */
    private void commitStroke(boolean notify) {
        // Text-mark brushes never produce a drawing; their stroke and preview are dropped after
        // the redraw.
        if (strokeBuilder == null || previewPath == null) {
            return;
        }
        if (brushType == 7 || brushType == 8 || brushType == 9) {
            finishStroke(null);
            strokeBuilder = null;
            pointCount = 0;
            if (previewPath != null) {
                previewPath.reset();
                previewPath = null;
            }
            return;
        }

        // Brush 5 bounds come from the outline stroked at the scaled pen width, others from the
        // preview path. Zero width or height stores nothing and leaves the builder as it is.
        RectF bounds = new RectF();
        if (brushType == 5) {
            com.android.java.awt.geom.RectangularShape bounds2D = InkPathBuilder.getStroke(InkPathBuilder.scaleWidth(penSize))
                    .createStrokedShape(previewPath.shape).getBounds2D();
            bounds.set((float) bounds2D.getX(), (float) bounds2D.getY(), (float) bounds2D.getMaxX(), (float) bounds2D.getMaxY());
        } else if (previewPath.path != null) {
            previewPath.path.computeBounds(bounds, false);
        }
        if (bounds.width() != 0.0F && bounds.height() != 0.0F) {
            // Owner and offset come from the active region, else the page. Bounds are mapped to
            // document units minus the region offset, and sizes are divided by the scale: 40
            // window units at scale 2 become 20.
            InkPenState state = new InkPenState(null, activeRegion != null ? activeRegion.id : docIndex,
                    activeRegion != null ? activeRegion.offset : 0.0F);
            state.setBounds(InkPathBuilder.ratio(bounds.left, translateX + offsetX, scaleX) - (activeRegion != null ? activeRegion.offset : 0.0F), InkPathBuilder.ratio(bounds.top, translateY + offsetY, scaleY), bounds.width() / scaleX, bounds.height() / scaleY);
            if (!MainApp.getInstance().isImageFile()) {
                InkPathBuilder.applyBounds(strokeBuilder, bounds.left, bounds.top, scaleX, scaleY);
            }

            strokeBuilder.updateBounds();
            currentDrawing = new EncodeInput();
            currentDrawing.setState(state);
            currentDrawing.attachStroke(strokeBuilder);
            state.setInkId(currentDrawing.getInkId());
            // For app type 1 a new undo group closes the current one. The first stroke of a group
            // creates and posts the edit; later strokes reset it and fill it with just the newest
            // insert edit.
            if (host.appType == 1) {
                if (notify) {
                    flushPendingGroup();
                }

                if (pendingDrawings == null) {
                    pendingDrawings = new ArrayList<>();
                    compoundEdit = new IsfCompoundEdit(docIndex);
                    compoundEdit.addEdit(new IsfInsertUndoEdit(docIndex, currentDrawing));
                    compoundEdit.end();
                    host.postUndoEdit(compoundEdit);
                }

                pendingDrawings.add(currentDrawing);
                if (pendingDrawings.size() > 1) {
                    compoundEdit.reset();
                    compoundEdit.addEdit(new IsfInsertUndoEdit(docIndex, currentDrawing));
                    compoundEdit.end();
                }
            } else {
                if (drawings != null) {
                    drawings.add(currentDrawing);
                }

                // With a listener every stroke gets its own insert edit; otherwise a new compound
                // edit is posted when none exists or notify is set, and the current one is reset
                // and refilled otherwise.
                if (listener != null) {
                    IsfUndoManager.getUndoManager(host.getViewId()).addEdit(new IsfInsertUndoEdit(host.stateKey, currentDrawing));
                } else if (compoundEdit == null || notify) {
                    compoundEdit = new IsfCompoundEdit(docIndex);
                    compoundEdit.addEdit(new IsfInsertUndoEdit(docIndex, currentDrawing));
                    compoundEdit.end();
                    host.postUndoEdit(compoundEdit);
                } else {
                    compoundEdit.reset();
                    compoundEdit.addEdit(new IsfInsertUndoEdit(docIndex, currentDrawing));
                    compoundEdit.end();
                }
            }

            // Marking hasPendingUpdate makes a second pointer after this restart the stroke
            // instead of being ignored.
            strokeBuilder = null;
            pointCount = 0;
            hasChanges = true;
            if (previewPath != null) {
                previewPath.reset();
                previewPath = null;
            }
            finishStroke(state);
            needsRedraw = true;
            notifyListener(host.stateKey);
            hasPendingUpdate = true;
            ignoreEvents = false;
        }
    }

    private void finishStroke(InkPenState graphicState) {
        finishStrokeWith(graphicState, null, false);
    }

    /**
     * The state and bounds arguments are not used; the view is redrawn unless a listener is set,
     * so a view must be attached in that case.
     */
    private void finishStrokeWith(InkPenState graphicState, RectF bounds, boolean eraserMode) {
        if (listener != null) {
            return;
        }
        view.redraw();
    }

    /** Whether a stroke is being drawn now. */
    public boolean isInking() {
        return isStroking;
    }

    public void clearChanged() {
        hasChanges = false;
    }

    protected void clearRedraw() {
        needsRedraw = false;
    }

    public void setCacheBitmap(Bitmap bitmap) {
        cacheBitmap = bitmap;
    }

    public void setDrawings(List<Object> drawings) {
        setDrawingsForPage(drawings, 0, false);
    }

    /**
     * The page index also becomes the host's state key. With a view it is invalidated; with only a
     * listener the drawings are cached in the host and the listener told about the page change.
     * The pending group is flushed into the new list.
     */
    public void setDrawingsForPage(List<Object> drawings, int docIndex, boolean isSlideFollow) {
        this.drawings = drawings;
        this.docIndex = docIndex;
        host.stateKey = docIndex;
        if (view != null) {
            view.invalidate();
        } else if (listener != null) {
            host.cacheObjects(drawings);
            listener.invalidate();
            listener.notifySlideChanged(docIndex, isSlideFollow);
        }
        compoundEdit = null;
        flushPendingGroup();
    }

    /**
     * Clears the forced stroke-erase state, empties the dirty rectangles and ends the undo group
     * even when the tool type does not change.
     */
    protected void setToolType(int toolType) {
        pendingSplit = false;
        if (this.toolType != toolType) {
            this.toolType = toolType;
        }
        resetRects();

        // Drawing mode change resets grouping context
        compoundEdit = null;
        flushPendingGroup();
    }

    protected void attachView(InkView view) {
        attachViewAndListener(view, null);
    }

    /**
     * Attaching a view recycles the cached bitmap, since the view is drawn from drawings.
     */
    protected void attachViewAndListener(InkView view, SlideInkView listener) {
        this.view = view;
        this.listener = listener;
        if (view != null && cacheBitmap != null) {
            cacheBitmap.recycle();
            cacheBitmap = null;
        }
    }

    /**
     * Frees pooled objects, regions, the bitmap and the engine. dirtyRect and regions become null,
     * so resetRects and setRegions must run before the controller takes input again.
     */
    public void release() {
        if (pendingDrawings != null) {
            pendingDrawings.clear();
            pendingDrawings = null;
        }
        compoundEdit = null;
        view = null;
        listener = null;
        if (velocityTracker != null) {
            velocityTracker.recycle();
        }
        velocityTracker = null;
        paint = null;
        strokeBuilder = null;
        currentPoint = null;
        if (previewPath != null) {
            previewPath.reset();
            previewPath = null;
        }
        dirtyRect = null;
        cachedRect = null;
        currentDrawing = null;
        currentGraphic = null;
        if (regions != null) {
            for (int i = 0; i < regions.length; i++) {
                regions[i].recycle();
                regions[i] = null;
            }
            regions = null;
        }
        if (activeRegion != null) {
            activeRegion.recycle();
            activeRegion = null;
        }
        if (cacheBitmap != null) {
            cacheBitmap.recycle();
            cacheBitmap = null;
        }
        if (erasedDrawings != null) {
            erasedDrawings.clear();
        }
        dirtyArea = null;
        if (pressureHistory != null) {
            pressureHistory.clear();
        }
        ignoreEvents = false;
        if (algorithmManager != null) {
            algorithmManager.release();
        }
    }

    public void draw(Canvas canvas) {
        // The view offset is added to the translation, matching the mapping used for touch input.
        drawAll(canvas, translateX + offsetX, translateY + offsetY, scaleX, scaleY);
    }

    /** Draws the cached bitmap once, then all drawings. */
    public void drawAll(Canvas canvas, float translateX, float translateY, float scaleX, float scaleY) {
        // The bitmap is shown only once and then recycled; later frames come from the drawings
        // alone.
        if (cacheBitmap != null) {
            canvas.drawBitmap(cacheBitmap, 0.0f, 0.0f, null);
            cacheBitmap.recycle();
            cacheBitmap = null;
        }
        int drawingCount;
        if (drawings != null) {
            drawingCount = drawings.size();
        } else {
            drawingCount = 0;
        }

        int i;
        if (drawingCount > 0) {
            if (drawings.get(0) instanceof EncodeInput) {
                drawDrawings(canvas, (List) drawings, translateX, translateY, scaleX, scaleY);
            } else {
                for (i = 0; i < drawingCount; i++) {
                    drawDrawings(canvas, (ArrayList) drawings.get(i), translateX, translateY, scaleX, scaleY);
                }
            }
        }

        // The group in progress is drawn last, on top of committed drawings.
        drawDrawings(canvas, pendingDrawings, translateX, translateY, scaleX, scaleY);
    }

    protected void drawPreview(Canvas canvas) {
        // The preview is already in window coordinates, so it is drawn with no transform.
        if (previewPath != null && paint != null) {
            canvas.drawPath(previewPath.path, paint);
        }
    }

    public int getInputMode() {
        return pendingSplit ? 1 : toolType;
    }

    protected boolean isRedrawNeeded() {
        return needsRedraw;
    }

    /** @param x translateX  @param y translateY */
    public void setTransform(float x, float y, float scaleX, float scaleY) {
        translateX = x;
        translateY = y;
        this.scaleX = scaleX;
        this.scaleY = scaleY;
        updateSpacing();

        compoundEdit = null;
        flushPendingGroup();
        if (paint != null) {
            paint = InkPathBuilder.getColoredStrokePaint(brushType, penColor, penSize * scaleX);
        }
    }

    /**
     * Reuses both rectangles, emptied, and creates them on first use.
     */
    protected void resetRects() {
        dirtyRect = obtainRectF();
        cachedRect = obtainRect();
    }

}
