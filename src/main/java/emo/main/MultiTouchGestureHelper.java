/*
 * Sits in a view's touch path as its OnTouchListener and decides, per gesture, whether events go
 * straight to a dispatch callback or become a multi-touch tap, a long press, a whole-view scale or
 * translate, or a scale or rotate of one hit object. Every event is first copied into a last-event
 * slot, then handled by a state machine in onTouch. The state starts undecided at each ACTION_DOWN
 * and is fixed once the dispatch callback consumes an event or getTransformType classifies a
 * two-finger move. Pointer positions live in three SparseArrays keyed by pointer id: every finger
 * seen, the two-finger baseline and the latest two-finger positions. Long press is timed with a
 * delayed Handler message, and view scaling shows an overlay in the app's container while the app
 * view is hidden; the public zoom-animator methods drive the same overlay from code.
 */
package emo.main;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PointF;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.util.SparseArray;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.syrotro.office.base.R;

import emo.graphics.ObjectHitTester;
import emo.pg.view.SlideEditView;
import emo.ss.ctrl.SheetView;
import emo.wp.control.EWord;

/**
 * Implements Handler.Callback so the delayed long-press message comes back to handleMessage on the
 * looper thread of the constructor, the same one that delivers the touches.
 */
public class MultiTouchGestureHelper implements View.OnTouchListener, Handler.Callback {
    //@formatter:off
    //status
    private final static int STATE_NONE = 0;
    /**
     * Two fingers move the whole app view by scale or translate, reported to AppTransformCallback.
     */
    private final static int STATE_APP_TRANSFORM = 1;
    /**
     * Two fingers started on an object (hitObjectBounds returned true) and scale or rotate it,
     * reported to ObjectTransformCallback.
     */
    private final static int STATE_OBJECT_TRANSFORM = 2;
    /**
     * The dispatch callback consumed an event, or the gesture began with a stylus or eraser; the
     * rest of the gesture is forwarded to it unchanged.
     */
    private final static int STATE_DISPATCH = 3;
    //message
    private final static int MESSAGE_LONG_PRESS = 1233;
    //default config value
    private final static int multiTouchDownTimeout = 200;
    /**
     * A multi-touch tap must reach ACTION_UP within this many milliseconds of the first down.
     */
    private final static int tapTimeout = 200;
    private final static float touchSlop = ObjectHitTester.touchSlop;
    /**
     * Delay of the long-press message posted at ACTION_DOWN.
     */
    private final static int longPressDownTimeout = 300;
    private final static int longPressTimeout = ObjectHitTester.longPressTimeout;
    //default calculate value
    private final static float RATE = 0.2f;
    /**
     * Pixels per centimetre, derived from a 10 cm dimension resource divided by 10. It is static,
     * so each constructor call overwrites it for all instances.
     */
    private static float oneCm;
    //layout transform type
    public final static int TRANSFORM_NONE = 0;
    public final static int TRANSFORM_SCALE = 1;
    public final static int TRANSFORM_ROTATE = 2;
    public final static int TRANSFORM_TRANSLATE = 3;

    private final static boolean log = false;

    //@formatter:on
    private final static String TAG = "MultiTouchGestureHelper";
    //@formatter:off
    //during stage
    private final Context context;
    private Handler handler;
    private final AppTransformCallback appTransformCallback;
    private final ObjectTransformCallback objectTransformCallback;
    private final DispatchEventCallback dispatchEventCallback;
    private final MultiTouchTapCallback multiTouchTapCallback;
    private final MultiTouchLongPressCallback multiTouchLongPressCallback;
    private final DispatchTouchDownCallBack dispatchTouchDownCallBack;
    //status
    private int currentState = STATE_NONE;//当前状态
    private int appTransformType;//appTransform类型
    private int objectTransformType;//ObjectTransform类型
    private boolean canAppScale;//是否开启缩放
    private boolean canAppTranslate;//是否开启平移
    //gesture trigger condition
    private boolean canLongPress = true;//是否开启长按

    /**
     * Each region flag is set at ACTION_DOWN only when its callback or ability exists, and during
     * the gesture it only turns false. A gesture of that kind can fire only while its flag is
     * still true.
     */
    private boolean inMultiTouchTapRegion;//MultiTouch点击监测区域
    private boolean inMultiTouchLongPressRegion;//MultiTouch长按监测区域
    private boolean inMultiTouchGestureRegion;//MultiTouch移动手势监测区域
    //gesture trigger condition
    private long firstDownTime;//第一根手指触摸屏幕的时间
    private boolean hasGotUpEvent;//利用hasGotUpEvent排除MultiTouchTap事件——说明中途有手指抬起
    private boolean hasGotMoreThan2Points;//利用hasGotMoreThan2Points排除MultiTouch移动事件——说明超过两根手指
    private boolean hasGotLongPress;//利用hasGotLongPress排除MultiTouchTap事件——说明已经触发长按
    private boolean hasLongPressMessage;//是否发送了长按消息
    private boolean hasGotTouchSlop;//利用hasGotTouchSlop排除MultiTouch移动事件——说明手指移动超过阈值
    /**
     * Set only when updateAppTransform chose scale and added the overlay; the cancel and drop
     * paths check it before tearing the overlay down.
     */
    private boolean hasSetupOperationView;//是否添加了operationView

    /**
     * Two-finger baseline keyed by pointer id, cleared and refilled whenever exactly two fingers
     * are down at a POINTER_DOWN.
     */
    private final SparseArray<PointF> pressedPoint = new SparseArray<>();
    /**
     * Latest two-finger positions, refilled on each two-finger move and compared with pressedPoint
     * by checkPointsAreSame before use.
     */
    private final SparseArray<PointF> currentPoint = new SparseArray<>();
    /**
     * Every finger pressed since ACTION_DOWN while undecided. Entries are added without clearing
     * and are not removed when a finger lifts, so they accumulate; the tap and long-press
     * callbacks get these points. Cleared at UP and CANCEL.
     */
    private final SparseArray<PointF> touchPointList = new SparseArray<>();
    //last event
    private MotionEvent downEvent;
    private MotionEvent pointerDownEvent;
    private MotionEvent moveEvent;
    private MotionEvent pointerUpEvent;
    private MotionEvent upEvent;

    /**
     * Overlay created lazily on the first scale and reused afterwards.
     */
    private ScaleOperateView scaleOperateView;
    private Bitmap scaleBufferBitmap;
    private Canvas scaleBufferCanvas;


    //@formatter:on
    public MultiTouchGestureHelper(Context context, AppTransformCallback appTransformCallback, ObjectTransformCallback objectTransformCallback,
                                   DispatchEventCallback dispatchEventCallback, MultiTouchTapCallback multiTouchTapCallback,
                                   MultiTouchLongPressCallback multiTouchLongPressCallback, DispatchTouchDownCallBack dispatchTouchDownCallBack) {
        // Only the context and the dispatch callback are required. The gesture paths check the
        // other callbacks for null; the public zoom-animator methods need a non-null
        // appTransformCallback.
        if (context == null || dispatchEventCallback == null) {
            throw new NullPointerException("some params (activity and callback3) must not be null !");
        }
        this.context = context;
        this.appTransformCallback = appTransformCallback;
        this.objectTransformCallback = objectTransformCallback;
        this.dispatchEventCallback = dispatchEventCallback;
        this.multiTouchTapCallback = multiTouchTapCallback;
        this.multiTouchLongPressCallback = multiTouchLongPressCallback;
        this.dispatchTouchDownCallBack = dispatchTouchDownCallBack;

        // For example, a 10 cm dimension of 630 px gives oneCm = 63, so the move threshold RATE ×
        // oneCm is 12.6 px and getTransformType's limitLength is 31.5 px.
        oneCm = context.getResources().getDimension(R.dimen.size_10_cm) / 10.0f;

        canLongPress = true;
        // Handler(Callback) binds to the current thread's Looper, so the constructor must run on a
        // thread that has one.
        handler = new Handler(this);
    }

    /**
     * Always returns true, so the view treats every event as consumed, whether it was forwarded,
     * used for a gesture or dropped.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        int action = event.getActionMasked();
        // The tool type is read only for the pointer that caused this action.
        int pointerIndex = event.getActionIndex();
        int toolType = event.getToolType(pointerIndex);

        // events of other tool types (stylus, eraser) are dropped while a gesture is in progress
        boolean needDispatchEvent = ((currentState == STATE_NONE || currentState == STATE_DISPATCH) && touchPointList.size() <= 0) ||
                (toolType == MotionEvent.TOOL_TYPE_FINGER || toolType == MotionEvent.TOOL_TYPE_MOUSE || toolType == MotionEvent.TOOL_TYPE_UNKNOWN);
        // In DISPATCH state touchPointList stays empty, so every tool passes. While an undecided
        // gesture tracks fingers, or during a transform, only finger, mouse and unknown tools are
        // handled.
        if (needDispatchEvent) {//need dispatch event
            // Saved before the switch so later steps (slop check, translate start and finish) see
            // this event as the latest of its kind.
            saveEvent(event);
            switch (action) {
                case MotionEvent.ACTION_DOWN:
                    // ACTION_DOWN starts a new gesture: all state and flags are reset before the
                    // dispatch callback sees the event.
                    currentState = STATE_NONE;
                    appTransformType = TRANSFORM_NONE;
                    objectTransformType = TRANSFORM_NONE;

                    canAppScale = appTransformCallback != null && appTransformCallback.canScale();
                    canAppTranslate = appTransformCallback != null && appTransformCallback.canTranslate();

                    inMultiTouchTapRegion = multiTouchTapCallback != null;
                    inMultiTouchLongPressRegion = canLongPress && multiTouchLongPressCallback != null;
                    inMultiTouchGestureRegion = canAppScale || canAppTranslate;
                    touchPointList.clear();

                    hasGotUpEvent = false;
                    hasGotMoreThan2Points = false;
                    hasGotLongPress = false;
                    hasLongPressMessage = false;
                    hasGotTouchSlop = false;
                    hasSetupOperationView = false;
                    // Stylus and eraser gestures go straight to dispatch even when the callback
                    // did not consume the down, and no multi-touch tracking is set up for them.
                    if (dispatchEventCallback.processEvent(event) || toolType == MotionEvent.TOOL_TYPE_STYLUS || toolType == MotionEvent.TOOL_TYPE_ERASER) {
                        currentState = STATE_DISPATCH;
                    }

                    if (currentState == STATE_NONE) {
                        if (inMultiTouchTapRegion || inMultiTouchLongPressRegion || inMultiTouchGestureRegion) {
                            // Tap, long-press and second-finger timing all count from here.
                            firstDownTime = SystemClock.uptimeMillis();
                            saveMultiTouchPoint(event, touchPointList, false);
                            //maybe long press
                            if (inMultiTouchLongPressRegion) {
                                // The pending message is removed as soon as the long-press region
                                // closes. If it fires while the region is still open,
                                // handleMessage asks the long-press callback.
                                handler.sendEmptyMessageDelayed(MESSAGE_LONG_PRESS, longPressDownTimeout);
                                hasLongPressMessage = true;
                            }
                        }
                    }

                    // Called for every down that passes the tool filter, whichever state was
                    // chosen.
                    if (dispatchTouchDownCallBack != null) dispatchTouchDownCallBack.onTouchDown();

                    break;
                case MotionEvent.ACTION_POINTER_DOWN:

                    // Undecided: the dispatch callback still gets the pointer down first and can
                    // claim the gesture.
                    if (currentState == STATE_NONE) {
                        boolean consume = dispatchEventCallback.processEvent(event);
                        if (consume) {
                            currentState = STATE_DISPATCH;
                        }

                        if (currentState == STATE_NONE) {
                            // The transform baseline is stored only when this is the second
                            // finger. A third finger marks the gesture as not a two-finger move
                            // for the rest of it.
                            if (event.getPointerCount() == 2) {
                                saveMultiTouchPoint(event, pressedPoint, true);
                            } else if (event.getPointerCount() > 2) {
                                hasGotMoreThan2Points = true;
                            }
                        }

                        // A finger lifted earlier, or a long press that already fired, rules out
                        // all multi-touch gestures for the rest of this gesture.
                        if (hasGotUpEvent || hasGotLongPress) {
                            inMultiTouchTapRegion = false;
                            inMultiTouchLongPressRegion = false;
                            inMultiTouchGestureRegion = false;
                        }

                        // Long press and move gestures need every finger down within
                        // multiTouchDownTimeout of the first. For example, a second finger at 250
                        // ms disables both but leaves the tap region, which then fails the 200 ms
                        // tap timeout at UP.
                        if ((inMultiTouchLongPressRegion || inMultiTouchGestureRegion) && !checkMultiTouchDownTimeout()) {
                            inMultiTouchLongPressRegion = false;
                            inMultiTouchGestureRegion = false;
                        }

                        if (!inMultiTouchLongPressRegion && hasLongPressMessage) {
                            handler.removeMessages(MESSAGE_LONG_PRESS);
                            hasLongPressMessage = false;
                        }

                        //更新双指位置
                        if (currentState == STATE_NONE && (inMultiTouchTapRegion || inMultiTouchLongPressRegion || inMultiTouchGestureRegion)) {
                            // Adds the new finger to touchPointList without clearing, so it holds
                            // every finger pressed so far.
                            saveMultiTouchPoint(event, touchPointList, false);
                        }
                    } else if (currentState == STATE_OBJECT_TRANSFORM) {
                        // In object mode, a finger that brings the count back to two starts a new
                        // transform from the current positions; the previous transform already
                        // ended at POINTER_UP.
                        if (objectTransformCallback != null) {
                            if (event.getPointerCount() == 2/*MULTI_TOUCH*/) {
                                saveMultiTouchPoint(event, pressedPoint, true);
                                objectTransformCallback.onTransformStart();
                                objectTransformType = TRANSFORM_NONE;
                            }
                        }
                    } else if (currentState == STATE_DISPATCH) {
                        dispatchEventCallback.processEvent(event);
                    }
                    break;
                case MotionEvent.ACTION_MOVE:
                    // Once a long press has fired, undecided moves are neither classified nor
                    // forwarded to the dispatch callback.
                    if (currentState == STATE_NONE && !hasGotLongPress) {

                        // Transform detection runs only for exactly two fingers pressed inside the
                        // down window, with no third finger and no earlier single-finger drag.
                        if ((objectTransformCallback != null || canAppScale || canAppTranslate) && inMultiTouchGestureRegion && event.getPointerCount() == 2 &&
                                !hasGotMoreThan2Points && !hasGotTouchSlop) {
                            saveMultiTouchPoint(event, currentPoint, true);
                            // Compares pointer ids, so a move is never measured against a baseline
                            // of different fingers.
                            boolean isSame = checkPointsAreSame(pressedPoint, currentPoint);
                            if (isSame) {
                                PointF pointF1 = pressedPoint.valueAt(0);
                                PointF pointF2 = pressedPoint.valueAt(1);
                                PointF pointC1 = currentPoint.valueAt(0);
                                PointF pointC2 = currentPoint.valueAt(1);
                                // Nothing is classified until at least one finger has travelled
                                // more than touchSlop from the baseline.
                                if (checkPointsDistanceGT(pointC1, pointF1, touchSlop) || checkPointsDistanceGT(pointC2, pointF2, touchSlop)) {
                                    // Classified with all three types allowed; this local variable
                                    // shadows the field, which is set separately below.
                                    int objectTransformType = getTransformType(pressedPoint.valueAt(0), pressedPoint.valueAt(1),
                                            currentPoint.valueAt(0), currentPoint.valueAt(1), RATE * oneCm, true, true, true);
                                    if (objectTransformType != TRANSFORM_NONE) {
                                        // Scale or rotate goes to the object only when
                                        // hitObjectBounds returns true for the two baseline
                                        // points. Otherwise, and always for translate, it goes to
                                        // the app view if the app can scale or translate.
                                        // updateAppTransform then reclassifies with rotation
                                        // disabled.
                                        if (objectTransformType != TRANSFORM_TRANSLATE && objectTransformCallback != null &&
                                                objectTransformCallback.hitObjectBounds(pointF1.x, pointF1.y, pointF2.x, pointF2.y)) {
                                            currentState = STATE_OBJECT_TRANSFORM;
                                            objectTransformCallback.onTransformStart();
                                            // Resetting the type makes updateObjectTransform
                                            // classify again with translation disabled, so the
                                            // object gets only scale or rotate.
                                            this.objectTransformType = TRANSFORM_NONE;
                                            updateObjectTransform();
                                        } else if ((canAppScale || canAppTranslate)) {
                                            currentState = STATE_APP_TRANSFORM;
                                            appTransformType = TRANSFORM_NONE;
                                            updateAppTransform();
                                        }
                                    }
                                }
                            }
                        } else if (event.getPointerCount() == 1 && !hasGotTouchSlop) {
                            // A single finger leaving the slop circle around its down position is
                            // a drag, which rules out any later two-finger move gesture.
                            if (!checkSingleTouchSlop(touchSlop)) {
                                hasGotTouchSlop = true;
                                inMultiTouchGestureRegion = false;
                            }
                        }

                        // If a transform has just started, the dispatch callback gets a synthetic
                        // cancel, so it abandons what it began from the moves forwarded earlier.
                        if (currentState == STATE_NONE) {
                            boolean consume = dispatchEventCallback.processEvent(event);
                            if (consume) {
                                currentState = STATE_DISPATCH;
                            }
                        } else {
                            dispatchCancelEvent();
                            inMultiTouchTapRegion = false;
                            inMultiTouchLongPressRegion = false;
                        }

                        //检查 双指 Slop 是否超出域值
                        if (currentState == STATE_NONE && (inMultiTouchTapRegion || inMultiTouchLongPressRegion)) {
                            // Also false when a finger in this move is absent from touchPointList.
                            boolean multiTouchSlop = checkMultiTouchSlop(event, touchPointList, touchSlop);

                            if (!multiTouchSlop || !checkMultiTouchTapTimeout()) {
                                inMultiTouchTapRegion = false;
                            }

                            if (!multiTouchSlop) {
                                inMultiTouchLongPressRegion = false;
                            }
                        }

                        if (!inMultiTouchLongPressRegion && hasLongPressMessage) {
                            handler.removeMessages(MESSAGE_LONG_PRESS);
                            hasLongPressMessage = false;
                        }

                    } else if (currentState == STATE_APP_TRANSFORM) {
                        // App transform continues only while exactly two fingers with the baseline
                        // ids are down; other moves are ignored, not forwarded.
                        if (canAppScale || canAppTranslate) {
                            if (event.getPointerCount() == 2) {
                                saveMultiTouchPoint(event, currentPoint, true);
                                boolean isSame = checkPointsAreSame(pressedPoint, currentPoint);
                                if (isSame) {
                                    updateAppTransform();
                                }
                            }
                        }
                    } else if (currentState == STATE_OBJECT_TRANSFORM) {
                        // Same rule as app mode. Each matching move reports values measured
                        // against the baseline, not against the previous move.
                        if (objectTransformCallback != null) {
                            if (event.getPointerCount() == 2) {
                                saveMultiTouchPoint(event, currentPoint, true);
                                boolean isSame = checkPointsAreSame(pressedPoint, currentPoint);
                                if (isSame) {
                                    updateObjectTransform();
                                }
                            }
                        }
                    } else if (currentState == STATE_DISPATCH) {
                        dispatchEventCallback.processEvent(event);
                    }
                    break;
                case MotionEvent.ACTION_POINTER_UP:

                    // Any lifted finger rules out a later multi-touch long press or move gesture,
                    // and a later second finger does not revive them.
                    hasGotUpEvent = true;

                    if (currentState == STATE_NONE) {
                        boolean consume = dispatchEventCallback.processEvent(event);

                        if (consume) {
                            currentState = STATE_DISPATCH;
                        }

                        // Tap survives a lift only while still undecided and without a long press,
                        // so a two-finger tap may end with one finger lifting before the other.
                        if (currentState != STATE_NONE || hasGotLongPress) {
                            inMultiTouchTapRegion = false;
                        }

                        inMultiTouchLongPressRegion = false;
                        if (hasLongPressMessage) {
                            handler.removeMessages(MESSAGE_LONG_PRESS);
                            hasLongPressMessage = false;
                        }
                        inMultiTouchGestureRegion = false;
                    } else if (currentState == STATE_OBJECT_TRANSFORM) {
                        if (objectTransformCallback != null) {
                            // getPointerCount still includes the lifting finger, so 2 means the
                            // transform drops to one finger. The final values relative to the
                            // baseline are then reported once.
                            if (event.getPointerCount() == 2/*MULTI_TOUCH*/) {
                                if (objectTransformType != TRANSFORM_NONE) {
                                    float[][] datas = processObjectTransform();
                                    if (datas != null && datas.length >= 3) {
                                        objectTransformCallback.onTransformEnd(objectTransformType == TRANSFORM_SCALE ? datas[0] : null,
                                                objectTransformType == TRANSFORM_ROTATE ? datas[1] : null,
                                                objectTransformType == TRANSFORM_TRANSLATE ? datas[2] : null);
                                    }
                                }
                                // The state stays object mode, and one-finger moves are ignored
                                // until a second finger restarts the transform or the gesture
                                // ends.
                                objectTransformType = TRANSFORM_NONE;
                            }
                        }
                    } else if (currentState == STATE_DISPATCH) {
                        dispatchEventCallback.processEvent(event);
                    }

                    break;
                case MotionEvent.ACTION_UP:

                    // Undecided at the last lift: the dispatch callback gets the up, then a tap
                    // fires if it is still allowed and the up came within tapTimeout of the first
                    // down.
                    if (currentState == STATE_NONE) {
                        dispatchEventCallback.processEvent(event);

                        if (!hasGotLongPress && inMultiTouchTapRegion && checkMultiTouchTapTimeout()) {
                            inMultiTouchTapRegion = false;
                            notifyMultiTouchTap();
                        }

                        inMultiTouchLongPressRegion = false;
                        if (hasLongPressMessage) {
                            handler.removeMessages(MESSAGE_LONG_PRESS);
                            hasLongPressMessage = false;
                        }
                        inMultiTouchGestureRegion = false;
                    } else if (currentState == STATE_APP_TRANSFORM) {
//                        多点操作并且在一个手指离开屏幕是操作主动结束 包含平移操作
                        if (canAppScale || canAppTranslate) {
                            // ACTION_UP normally carries only the last finger, so this confirms
                            // here; the preceding POINTER_UP did not end the app transform.
                            if (event.getPointerCount() == 1) {
                                confirmAppTransform();
                                currentState = STATE_NONE;
                            }
                        }
                    } else if (currentState == STATE_DISPATCH) {
                        dispatchEventCallback.processEvent(event);
                    }

                    // Every branch returns to undecided; the saved events are recycled only after
                    // confirmAppTransform has used them.
                    currentState = STATE_NONE;
                    freeEvent();
                    touchPointList.clear();
                    break;
                case MotionEvent.ACTION_CANCEL:

                    if (currentState == STATE_NONE || currentState == STATE_DISPATCH) {
                        dispatchEventCallback.processEvent(event);
                    }

                    // A canceled zoom removes the overlay and restores the app view without
                    // applying the scale.
                    if (hasSetupOperationView) {
                        cancelAppScale();
                    }

                    currentState = STATE_NONE;
                    touchPointList.clear();// Clear pressed information !!!

                    inMultiTouchLongPressRegion = false;
                    if (hasLongPressMessage) {
                        handler.removeMessages(MESSAGE_LONG_PRESS);
                        hasLongPressMessage = false;
                    }

                    // The reset is reported on every cancel, also when no transform was running.
                    resetAppTransform();

                    break;
                // Other actions are only forwarded, and an undecided gesture can still be claimed
                // here.
                default:
                    if (currentState == STATE_NONE) {
                        boolean consume = dispatchEventCallback.processEvent(event);
                        if (consume) {
                            currentState = STATE_DISPATCH;
                        }
                    } else if (currentState == STATE_DISPATCH) {
                        dispatchEventCallback.processEvent(event);
                    }
                    break;
            }
        } else {//drop this event
            // A dropped event still tears down a zoom overlay, so for example a stylus touch
            // during a two-finger zoom cancels the zoom.
            if (hasSetupOperationView) {
                cancelAppScale();
            }
            // A dropped up ends the gesture like a normal one. The saved events stay until
            // saveEvent replaces each kind.
            if (action == MotionEvent.ACTION_UP) {
                currentState = STATE_NONE;
                touchPointList.clear();// Clear pressed information !!!
                resetAppTransform();
            }
        }
        return true;
    }

    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what) {
            // hasGotLongPress becomes true only if the callback accepted; a refused long press
            // leaves the tap and the other gestures possible.
            case MESSAGE_LONG_PRESS:
                if (inMultiTouchLongPressRegion) {
                    hasGotLongPress = notifyMultiTouchLongPress();
                }
                hasLongPressMessage = false;
                return true;
        }
        return false;
    }

    //---------------------------------------------------------------------------------------------------------
    public interface AppTransformCallback {
        boolean canScale();

        boolean canTranslate();

        float getInitZoomValue();

        ViewGroup getViewContainer();

        View getAppView();

        /**
         * Translate start and finish are each called twice with the two-finger midpoint: start
         * with the saved down and pointer-down events, finish with the pointer-up and up events.
         */
        void onTranslateStarted(float x, float y, MotionEvent motionEvent, boolean isPG);

        void onTranslateChanged(float x, float y, MotionEvent motionEvent, boolean isPG);

        void onTranslateFinished(float x, float y, MotionEvent motionEvent, boolean isPG);

        void onScaleStarted(boolean isPG);

        /**
         * Receives the scale returned by the overlay during a pinch, or the zoom passed to
         * updateZoomAnimator.
         */
        void onScaleChanged(float scaleValue, boolean isPG);

        void onScaleConfirmed(float newValue, PointF center, boolean isPG);

        void onScaleCanceled(boolean isPG);

        void onTransformReset(boolean isPG);
    }

    /**
     * Change and end calls carry at most one non-null array, matching the detected type: scale
     * {ratio}, rotate {degrees}, translate {dx, dy}, all relative to the two-finger baseline.
     */
    public interface ObjectTransformCallback {
        void onTransformStart();

        void onTransformChange(float[] scales, float[] rotates, float[] translates);

        void onTransformEnd(float[] scales, float[] rotates, float[] translates);

        /**
         * Given the two baseline points; returning true routes a scale or rotate to the object
         * instead of the app view.
         */
        boolean hitObjectBounds(float x1, float y1, float x2, float y2);
    }

    public interface MultiTouchTapCallback {
        void onMultiTouchTap(PointF[] points);
    }

    public interface MultiTouchLongPressCallback {
        /**
         * Receives the number of fingers recorded in touchPointList and decides whether the long
         * press counts.
         */
        boolean acceptMultiTouchLongPress(int pointNumber);

        void onMultiTouchLongPress(PointF[] points);
    }

    public interface DispatchEventCallback {
        /**
         * Returning true claims the gesture: the state becomes dispatch and every later event of
         * the gesture is forwarded without gesture detection.
         */
        boolean processEvent(MotionEvent event);
    }

    public interface DispatchTouchDownCallBack {
        void onTouchDown();
    }

    //---------------------------------------------------------
    private void cancelAppScale() {
        // Tears down the zoom overlay without applying its scale: shows the app view again,
        // removes and frees the overlay, then reports the cancel.
        View appView = appTransformCallback.getAppView();
        ViewGroup container = appTransformCallback.getViewContainer();
        appView.setVisibility(View.VISIBLE);
        container.removeView(scaleOperateView);
        scaleOperateView.freeBuffer();
        appTransformCallback.onScaleCanceled(false);
        hasSetupOperationView = false;
    }

    private void confirmAppScale() {
        // Reads the final scale for the latest two-finger positions, and the overlay center,
        // before removing the overlay, then reports both.
        float newScale = scaleOperateView.confirmScale(currentPoint.valueAt(0), currentPoint.valueAt(1));
        PointF center = scaleOperateView.getPointCenter();
        View appView = appTransformCallback.getAppView();
        ViewGroup container = appTransformCallback.getViewContainer();
        appView.setVisibility(View.VISIBLE);
        container.removeView(scaleOperateView);
        scaleOperateView.freeBuffer();

        appTransformCallback.onScaleConfirmed(newScale, center, false);
        hasSetupOperationView = false;
    }

    private void confirmAppTransform() {
        // Scale is confirmed only if the overlay was actually added. Rotate never reaches here,
        // because app classification disables it.
        if (appTransformType == TRANSFORM_SCALE && hasSetupOperationView) {
            confirmAppScale();
        } else if (appTransformType == TRANSFORM_TRANSLATE) {
            confirmAppTranslate();
        }
    }

    private void confirmAppTranslate() {
        // Uses the latest two-finger positions. The pointer-up event comes from the lift that left
        // one finger, and the up event from the last lift.
        PointF pointF1 = currentPoint.valueAt(0);
        PointF pointF2 = currentPoint.valueAt(1);
        float newCenterX = (pointF1.x + pointF2.x) / 2;
        float newCenterY = (pointF1.y + pointF2.y) / 2;
        appTransformCallback.onTranslateFinished(newCenterX, newCenterY, pointerUpEvent, false);
        appTransformCallback.onTranslateFinished(newCenterX, newCenterY, upEvent, false);
    }

    private void resetAppTransform() {
        if (appTransformCallback != null) {
            appTransformCallback.onTransformReset(false);
        }
    }

    private void updateAppTransform() {
        // Classifies once per app transform, on its first move. Later moves reuse the type, so a
        // gesture that began as a translate stays a translate.
        if (appTransformType == TRANSFORM_NONE) {
            appTransformType = getTransformType(pressedPoint.valueAt(0), pressedPoint.valueAt(1),
                    currentPoint.valueAt(0), currentPoint.valueAt(1), RATE * oneCm, canAppTranslate, canAppScale, false);
            switch (appTransformType) {
                case TRANSFORM_SCALE:
                    // The overlay replaces the app view before the app hears onScaleStarted.
                    setupOperationView();
                    hasSetupOperationView = true;
                    appTransformCallback.onScaleStarted(false);
                    break;
                case TRANSFORM_TRANSLATE:

                    PointF pointF1 = pressedPoint.valueAt(0);
                    PointF pointF2 = pressedPoint.valueAt(1);
                    float centerX = (pointF1.x + pointF2.x) / 2;
                    float centerY = (pointF1.y + pointF2.y) / 2;
                    // The saved down events are moved to the current first-pointer position before
                    // being passed as translate starts.
                    downEvent.setLocation(moveEvent.getX(), moveEvent.getY());
                    pointerDownEvent.setLocation(moveEvent.getX(), moveEvent.getY());
                    appTransformCallback.onTranslateStarted(centerX, centerY, downEvent, false);
                    appTransformCallback.onTranslateStarted(centerX, centerY, pointerDownEvent, false);
                    break;
            }
        }

        if (appTransformType == TRANSFORM_TRANSLATE) {
            updateAppTranslate();
        } else if (appTransformType == TRANSFORM_SCALE) {
            updateAppScale();
        }
    }

    private void updateAppScale() {
        float newScale = scaleOperateView.updateScale(currentPoint.valueAt(0), currentPoint.valueAt(1));
        appTransformCallback.onScaleChanged(newScale, false);
    }

    private void updateAppTranslate() {
        PointF pointF1 = currentPoint.valueAt(0);
        PointF pointF2 = currentPoint.valueAt(1);
        float newCenterX = (pointF1.x + pointF2.x) / 2;
        float newCenterY = (pointF1.y + pointF2.y) / 2;
        appTransformCallback.onTranslateChanged(newCenterX, newCenterY, moveEvent, false);
    }

    private void setupOperationView() {
        // Reuses the overlay if it exists, detaching it from any previous parent first.
        if (scaleOperateView == null) {
            scaleOperateView = new ScaleOperateView(context);
        } else {
            ViewGroup parent = (ViewGroup) scaleOperateView.getParent();
            if (parent != null) {
                parent.removeView(scaleOperateView);
            }
        }

        // The current zoom percentage, 100 when unavailable, becomes the overlay's starting
        // factor; for example, 150 gives 1.5.
        float currentScale = 100;
        Object value = MainApp.getInstance().getActionValue(13);
        if (value != null) {
            currentScale = ((Number) value).floatValue();
        }
        ViewGroup container = appTransformCallback.getViewContainer();
        View appView = appTransformCallback.getAppView();
        PointF pointF1 = currentPoint.valueAt(0);
        PointF pointF2 = currentPoint.valueAt(1);
        // By default the pinch scales around the container's center.
        PointF center = new PointF(container.getWidth() / 2f, container.getHeight() / 2f);
        float initScale = currentScale / 100;
        float minScale = 0.3f;
        float maxScale = 5.0f;
        if (appView instanceof EWord) {
            // On phones with a fit zoom below 5, the limits follow the fit zoom: for example, 1.2
            // gives min 1.176 and max 6.0. Otherwise the defaults 0.3 and 5.0 stay.
            if (SystemConfig.PHONE) {
                float fitScale = MainApp.getInstance().getWpFitZoomF();
                if (fitScale < 5) {
                    minScale = fitScale * 0.98f;
                    maxScale = fitScale * 5.0f;
                }
            } else if (SystemConfig.MINI_PAD && MainApp.getInstance().isSignView()) {
                float fitScale = MainApp.getInstance().getWpFitZoomF();
                minScale = Math.max(minScale, fitScale);
                maxScale = Math.max(maxScale, fitScale);
            }
            scaleOperateView.setBackgroundResource(R.color.yozo_app_view_background_default);
        } else if (appView instanceof SheetView) {
            SheetView sheetView = (SheetView) appView;
            // A sheet that scales from its origin gets the top-left corner as center.
            if (sheetView.isScaleFromOrigin()) {
                center.set(0, 0);
            }
            scaleOperateView.setBackgroundResource(android.R.color.white);
        } else if (appView instanceof SlideEditView) {
            SlideEditView slideEditView = (SlideEditView) appView;
            // The minimum never exceeds the slide's initial zoom, so a starting zoom below 0.3
            // stays reachable.
            minScale = Math.min(minScale, appTransformCallback.getInitZoomValue());
            if (SystemConfig.MINI_PAD && MainApp.getInstance().isSignView()) {
                float fitScale = (float) slideEditView.getAutoFitScale();
                minScale = Math.max(minScale, fitScale);
                maxScale = Math.max(maxScale, fitScale);
            }
            scaleOperateView.setBackgroundResource(R.color.yozo_app_view_background_default);
        }
        scaleOperateView.init(null, pointF1, pointF2, center, initScale, minScale, maxScale);

        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(-1, -1);
        if (appView instanceof EWord) {
            scaleOperateView.initForWP((EWord) appView);
        } else if (appView instanceof SheetView) {
            scaleOperateView.initForSS((SheetView) appView);
        } else if (appView instanceof SlideEditView) {
            scaleOperateView.initForPG((SlideEditView) appView);
        }
        // The overlay is attached after all init calls, and the app view is hidden last, so the
        // overlay stands in for it during the pinch.
        container.addView(scaleOperateView, params);
        appView.setVisibility(View.INVISIBLE);
    }

    private float[][] processObjectTransform() {
        // Compares the finger line at the baseline with the current one. For example, baseline
        // (0,0)-(100,0) and current (0,0)-(200,0) give scale 2, rotation 0 and a midpoint
        // translation of (50, 0). The rotation is a plain atan2 difference, so it lies between
        // -360 and 360 degrees.
        PointF pointF1 = pressedPoint.valueAt(0);
        PointF pointF2 = pressedPoint.valueAt(1);
        PointF pointC1 = currentPoint.valueAt(0);
        PointF pointC2 = currentPoint.valueAt(1);

        float xD = pointF2.x - pointF1.x;
        float yD = pointF2.y - pointF1.y;
        float xU = pointC2.x - pointC1.x;
        float yU = pointC2.y - pointC1.y;

        float scaleValue = PointF.length(xU, yU) / PointF.length(xD, yD);
        float rotateValue = (float) Math.toDegrees(Math.atan2(yU, xU) - Math.atan2(yD, xD));
        float translateX = (pointC1.x + pointC2.x) / 2 - (pointF1.x + pointF2.x) / 2;
        float translateY = (pointC1.y + pointC2.y) / 2 - (pointF1.y + pointF2.y) / 2;

        return new float[][]{{scaleValue}, {rotateValue}, {translateX, translateY}};
    }

    private void updateObjectTransform() {
        // The type is set on the first move that passes the threshold after onTransformStart;
        // until then, moves report nothing.
        if (objectTransformType == TRANSFORM_NONE) {
            objectTransformType = getTransformType(pressedPoint.valueAt(0), pressedPoint.valueAt(1),
                    currentPoint.valueAt(0), currentPoint.valueAt(1), RATE * oneCm, false, true, true);
        }

        if (objectTransformType != TRANSFORM_NONE) {

            float[][] datas = processObjectTransform();
            if (datas != null && datas.length >= 3) {
                objectTransformCallback.onTransformChange(objectTransformType == TRANSFORM_SCALE ? datas[0] : null, objectTransformType == TRANSFORM_ROTATE ? datas[1] : null, objectTransformType == TRANSFORM_TRANSLATE ? datas[2] : null);
            }
        }
    }

    //---------------------------------------------------------
    private void notifyMultiTouchTap() {
        // Passes the stored PointF objects themselves, in ascending pointer-id order;
        // touchPointList is cleared right after, at ACTION_UP.
        PointF[] pressedPoints = new PointF[touchPointList.size()];
        for (int i = 0, count = pressedPoints.length; i < count; i++) {
            pressedPoints[i] = touchPointList.valueAt(i);
        }
        multiTouchTapCallback.onMultiTouchTap(pressedPoints);
    }

    private boolean notifyMultiTouchLongPress() {
        // Returns whether the callback accepted, which then blocks the tap and further undecided
        // move handling.
        int pointerCount = touchPointList.size();
        boolean result = multiTouchLongPressCallback.acceptMultiTouchLongPress(pointerCount);
        if (result) {
            PointF[] points = new PointF[pointerCount];
            for (int i = 0, count = points.length; i < count; i++) {
                points[i] = touchPointList.valueAt(i);
            }
            multiTouchLongPressCallback.onMultiTouchLongPress(points);
            return true;
        }
        return false;
    }

    //---------------------------------------------------------
    private boolean checkMultiTouchDownTimeout() {
        // Both timeouts compare uptime with the first down using strict less-than, so exactly 200
        // ms already counts as too late.
        return SystemClock.uptimeMillis() < firstDownTime + multiTouchDownTimeout;
    }

    private boolean checkMultiTouchTapTimeout() {
        return SystemClock.uptimeMillis() < firstDownTime + tapTimeout;
    }

    private boolean checkSingleTouchSlop(float mTouchSlopSquare) {
        int moveIndex;
        float x, y;
        float x1, y1;

        int pointId;
        {
            // Measures only the finger of the ACTION_DOWN against the Euclidean distance from its
            // down position. Returns true, meaning still inside, when that finger is missing from
            // the latest move.
            int downIndex = downEvent.getActionIndex();
            x1 = downEvent.getX(downIndex);
            y1 = downEvent.getY(downIndex);
            pointId = downEvent.getPointerId(downIndex);

            moveIndex = moveEvent.findPointerIndex(pointId);
            if (moveIndex < 0) {
                return true;
            }
        }
        {
            x = moveEvent.getX(moveIndex);
            y = moveEvent.getY(moveIndex);
            return PointF.length(x - x1, y - y1) < mTouchSlopSquare;
        }
    }

    private static boolean checkMultiTouchSlop(MotionEvent moveEvent, SparseArray<PointF> pressedPoints, float mTouchSlopSquare) {
        float x, y;

        int pointId;
        PointF temp = new PointF();
        // True only if every pointer in the move was recorded and none lies farther than the limit
        // from its recorded point.
        for (int i = 0, length = moveEvent.getPointerCount(); i < length; i++) {
            pointId = moveEvent.getPointerId(i);
            x = moveEvent.getX(i);
            y = moveEvent.getY(i);

            PointF point = pressedPoints.get(pointId);
            if (point == null) {
                return false;
            }

            temp.set(x, y);
            if (checkPointsDistanceGT(temp, point, mTouchSlopSquare)) {
                return false;
            }
        }

        return true;
    }

    private static boolean checkPointsAreSame(SparseArray<PointF> pressedPoints, SparseArray<PointF> currentPoints) {

        // SparseArray keeps keys sorted, so equal keys at each index mean the same set of pointer
        // ids.
        if (pressedPoints.size() != currentPoints.size()) {
            return false;
        }

        for (int i = 0, length = pressedPoints.size(); i < length; i++) {
            if (pressedPoints.keyAt(i) != currentPoints.keyAt(i)) {
                return false;
            }
        }
        return true;
    }

    private static boolean checkPointsDistanceGT(PointF currentPoint, PointF pressedPoint, float lengthGT) {
        // Strictly greater: a distance exactly equal to the limit counts as not moved.
        float xDistance = pressedPoint.x - currentPoint.x;
        float yDistance = pressedPoint.y - currentPoint.y;
        float distance = PointF.length(xDistance, yDistance);
        return distance > lengthGT;
    }

    //-----------------------------------------------------------------

    private static int getTransformType(PointF pointF1, PointF pointF2, PointF pointC1, PointF pointC2, float mTouchSlopSquare, boolean canTranslate, boolean canScale, boolean canRotate) {
        //motion delta
        float xD1 = pointC1.x - pointF1.x;
        float yD1 = pointC1.y - pointF1.y;
        float xD2 = pointC2.x - pointF2.x;
        float yD2 = pointC2.y - pointF2.y;

        float mLengthD1 = PointF.length(xD1, yD1);
        float mLengthD2 = PointF.length(xD2, yD2);

        //line space changed
        if (mTouchSlopSquare > 0 && mLengthD1 < mTouchSlopSquare && mLengthD2 < mTouchSlopSquare) {
            return TRANSFORM_NONE;
        }

        //line degrees
        float mDegreesF1, mDegreesF2;
        float mDegreesC2;
        float mLineLengthF, mLineLengthC;
        {
            float f1_xD = pointF2.x - pointF1.x;
            float f1_yD = pointF2.y - pointF1.y;
            // Angle of the line seen from the second finger toward the first, which is mDegreesF2
            // plus or minus 180.
            mDegreesF1 = (float) Math.toDegrees(Math.atan2(-f1_yD, -f1_xD));
            mDegreesF2 = (float) Math.toDegrees(Math.atan2(f1_yD, f1_xD));
            mLineLengthF = PointF.length(f1_xD, f1_yD);
        }
        {
            float c1_xD = pointC2.x - pointC1.x;
            float c1_yD = pointC2.y - pointC1.y;
            mDegreesC2 = (float) Math.toDegrees(Math.atan2(c1_yD, c1_xD));
            mLineLengthC = PointF.length(c1_xD, c1_yD);
        }

        //motion direction of each point
        float mMoveDegrees1 = (float) Math.toDegrees(Math.atan2(yD1, xD1));
        float mMoveDegrees2 = (float) Math.toDegrees(Math.atan2(yD2, xD2));
        // Translate tolerates up to half a centimetre of change in finger spacing and in the
        // difference between the two travels.
        float limitLength = oneCm * 0.5f;

        //check translate: line keeps its length and direction, both points move alike
        boolean isTranslate = Math.abs(mLineLengthC - mLineLengthF) <= limitLength && mLengthD1 > 0 && mLengthD2 > 0
                && Math.abs(mLengthD2 - mLengthD1) <= limitLength && checkDegrees(mDegreesF2, 30, mDegreesC2)
                && (xD1 * xD2 > 0 && yD1 * yD2 > 0 || checkDegrees(mMoveDegrees1, 30, mMoveDegrees2));

        //check rotate: the point that moved further moves across the line
        boolean isRotate = mLengthD1 > mLengthD2
                ? checkDegrees(mDegreesF1 + 90, 45, mMoveDegrees1) || checkDegrees(mDegreesF1 - 90, 45, mMoveDegrees1)
                : checkDegrees(mDegreesF2 + 90, 45, mMoveDegrees2) || checkDegrees(mDegreesF2 - 90, 45, mMoveDegrees2);

        // Translate wins over rotate, and scale is the fallback for any other qualifying move. For
        // example, fingers (0,0),(100,0) moving to (0,20),(100,20) give translate: spacing and
        // angle are unchanged and both move at 90 degrees. Moving to (0,0),(100,40) gives rotate:
        // only the second finger moves, at 90 degrees to the line. Moving to (0,0),(140,0) gives
        // scale: the movement runs along the line.
        if (isTranslate && canTranslate) {
            return TRANSFORM_TRANSLATE;
        }
        if (isRotate && canRotate) {
            return TRANSFORM_ROTATE;
        }
        if (canScale) {
            return TRANSFORM_SCALE;
        }
        // Reached only when scaling is not allowed and no allowed translate or rotate matched.
        return TRANSFORM_NONE;
    }

    //---------------------------------------------------------
    private static boolean checkDegrees(float targetDegrees, float limitDegrees, float currentDegrees) {
        // Angular distance after wrapping both angles into [0, 360); the ±360 checks cover pairs
        // across 0. For example, target 350 and current 10 differ by -340, and -340 + 360 = 20
        // lies within a 30 degree limit.
        float mData = fixDegrees360(currentDegrees) - fixDegrees360(targetDegrees);
        if (Math.abs(mData) < Math.abs(limitDegrees)) {
            return true;
        }
        if (Math.abs(mData + 360) < Math.abs(limitDegrees)) {
            return true;
        }
        if (Math.abs(mData - 360) < Math.abs(limitDegrees)) {
            return true;
        }
        return false;
    }

    private static float fixDegrees360(float degrees) {
        // For example, -30 becomes 330 and 725 becomes 5.
        while (degrees < 0) {
            degrees += 360;
        }
        while (degrees >= 360) {
            degrees -= 360;
        }
        return degrees;
    }

    //---------------------------------------------------------
    private void freeEvent() {
        // Recycles every saved copy; called at ACTION_UP after all uses of the copies.
        if (downEvent != null) {
            downEvent.recycle();
            downEvent = null;
        }
        if (pointerDownEvent != null) {
            pointerDownEvent.recycle();
            pointerDownEvent = null;
        }
        if (moveEvent != null) {
            moveEvent.recycle();
            moveEvent = null;
        }
        if (pointerUpEvent != null) {
            pointerUpEvent.recycle();
            pointerUpEvent = null;
        }
        if (upEvent != null) {
            upEvent.recycle();
            upEvent = null;
        }
    }

    private void saveEvent(MotionEvent event) {
        // Replaces only the slot for this event's action kind, recycling the copy it held; other
        // actions are not kept.
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                if (downEvent != null) {
                    downEvent.recycle();
                    downEvent = null;
                }
                downEvent = MotionEvent.obtain(event);
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                if (pointerDownEvent != null) {
                    pointerDownEvent.recycle();
                    pointerDownEvent = null;
                }
                pointerDownEvent = MotionEvent.obtain(event);
                break;
            case MotionEvent.ACTION_MOVE:
                if (moveEvent != null) {
                    moveEvent.recycle();
                    moveEvent = null;
                }
                moveEvent = MotionEvent.obtain(event);
                break;
            case MotionEvent.ACTION_POINTER_UP:
                if (pointerUpEvent != null) {
                    pointerUpEvent.recycle();
                    pointerUpEvent = null;
                }
                pointerUpEvent = MotionEvent.obtain(event);
                break;
            case MotionEvent.ACTION_UP:
                if (upEvent != null) {
                    upEvent.recycle();
                    upEvent = null;
                }
                upEvent = MotionEvent.obtain(event);
                break;
        }
    }

    private static void saveMultiTouchPoint(MotionEvent event, SparseArray<PointF> pressedPoints, boolean clear) {
        // Keyed by pointer id rather than index, since indices shift as fingers come and go.
        // Existing PointF objects are updated in place, so references handed out earlier see later
        // positions until the array is cleared.
        if (clear) {
            pressedPoints.clear();
        }
        for (int i = 0, length = event.getPointerCount(); i < length; i++) {
            int pointerId = event.getPointerId(i);// pointerIndex is different with:  pointerId = event.findPointerIndex(pointerId)
            float x = event.getX(i);
            float y = event.getY(i);
            PointF point = pressedPoints.get(pointerId);
            if (point == null) {
                point = new PointF();
                pressedPoints.append(pointerId, point);
            }
            point.set(x, y);
        }
    }

    private void dispatchCancelEvent() {
        long eventTime = SystemClock.uptimeMillis();
        // Synthetic cancel at (0, 0), recycled straight after the callback returns, so the
        // callback must not keep it.
        MotionEvent cancel = MotionEvent.obtain(eventTime, eventTime, MotionEvent.ACTION_CANCEL, 0, 0, 0);
        dispatchEventCallback.processEvent(cancel);
        cancel.recycle();
    }

    //---------------------------------------------------------
    private Bitmap getScaleBufferBitmap(int width, int height) {
        // Reuses the buffer only when the size matches; otherwise the old bitmap is recycled and a
        // new ARGB_8888 bitmap of the requested size is created.
        if (scaleBufferBitmap != null && (scaleBufferBitmap.getWidth() != width || scaleBufferBitmap.getHeight() != height)) {
            scaleBufferBitmap.recycle();
            scaleBufferBitmap = null;
        }
        if (scaleBufferBitmap == null) {
            scaleBufferBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        }
        return scaleBufferBitmap;
    }

    private Canvas getScaleBufferCanvas(Bitmap bitmap) {
        // One Canvas is reused across bitmaps by re-targeting it with setBitmap.
        if (scaleBufferCanvas == null) {
            scaleBufferCanvas = new Canvas(bitmap);
        } else {
            scaleBufferCanvas.setBitmap(bitmap);
        }
        return scaleBufferCanvas;
    }

    //--------------------------------------------------------------------------------------

    public void startZoomAnimator(PointF anchor) {
        // Starts a code-driven zoom: the overlay is set up like a pinch but without finger
        // positions or scale limits. It is centered at an anchor given as fractions of the
        // container size, where null means the middle. Must be followed by updateZoomAnimator
        // calls and stopZoomAnimator.
        if (scaleOperateView == null) {
            scaleOperateView = new ScaleOperateView(context);
        } else {
            ViewGroup parent = (ViewGroup) scaleOperateView.getParent();
            if (parent != null) {
                parent.removeView(scaleOperateView);
            }
        }

        float currentScale = 100;
        Object value = MainApp.getInstance().getActionValue(13);
        if (value != null) {
            currentScale = ((Number) value).floatValue();
        }
        ViewGroup container = appTransformCallback.getViewContainer();
        View appView = appTransformCallback.getAppView();
        if (anchor == null) {
            anchor = new PointF(.5f, .5f);
        }
        // For example, anchor (0.25, 1) on an 800 × 600 container gives center (200, 600).
        PointF center = new PointF(container.getWidth() * anchor.x, container.getHeight() * anchor.y);
        float initScale = currentScale / 100;
        if (appView instanceof EWord) {
            scaleOperateView.setBackgroundResource(R.color.yozo_app_view_background_default);
        } else if (appView instanceof SheetView) {
            SheetView sheetView = (SheetView) appView;
            if (sheetView.isScaleFromOrigin()) {
                center.set(0, 0);
            }
            scaleOperateView.setBackgroundResource(android.R.color.white);
        } else if (appView instanceof SlideEditView) {
            scaleOperateView.setBackgroundResource(R.color.yozo_app_view_background_default);
        }
        scaleOperateView.init2(null, center, initScale);

        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(-1, -1);
        if (appView instanceof EWord) {
            // Only the EWord path receives the anchor.
            scaleOperateView.initForWP((EWord) appView, anchor);
        } else if (appView instanceof SheetView) {
            scaleOperateView.initForSS((SheetView) appView);
        } else if (appView instanceof SlideEditView) {
            scaleOperateView.initForPG((SlideEditView) appView);
        }
        container.addView(scaleOperateView, params);
        appView.setVisibility(View.INVISIBLE);

        // Reported with isPG true, which marks a code-driven zoom.
        appTransformCallback.onScaleStarted(true);
    }

    /**
     * Ends a code-driven zoom with endScale as the final value. The overlay center is read after
     * the overlay is removed and freed, and scaleOperateView is kept for reuse.
     */
    public void stopZoomAnimator(float endScale) {

        View appView = appTransformCallback.getAppView();
        ViewGroup container = appTransformCallback.getViewContainer();
        appView.setVisibility(View.VISIBLE);
        container.removeView(scaleOperateView);
        scaleOperateView.freeBuffer();
        PointF center = scaleOperateView.getPointCenter();
        appTransformCallback.onScaleConfirmed(endScale, center, true);
    }

    public void updateZoomAnimator(float zoom) {
        // Requires startZoomAnimator to have created the overlay first.
        scaleOperateView.update2(zoom);
        appTransformCallback.onScaleChanged(zoom, true);
    }
}
