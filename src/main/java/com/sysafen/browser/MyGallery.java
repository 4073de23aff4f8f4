/*
 * MyGallery pages through document images, where each selected child is an AbsoluteLayout whose
 * first child is a MyImageView. The touch listener installed by init runs before the Gallery's own
 * handling. In sign view it sends events to the ink controller and consumes them; otherwise it
 * tracks two-finger pinch zoom and pulls the scale back from its limits on release. onScroll
 * decides whether a drag pans the zoomed image or scrolls the Gallery between pages, and onFling
 * turns horizontal swipes into DPAD key presses. On release, onTouchEvent animates the image back
 * into the view. These steps share state: tempRectF is remembered at touch-down, needD is set by
 * edge overscroll, and flag is set by a zoom to swallow the next release.
 */
package com.sysafen.browser;

import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.RectF;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsoluteLayout;
import android.widget.Gallery;

import com.syrotro.office.base.R;

import emo.commonkit.isf.IsfDrawingController;
import emo.main.MainApp;

public class MyGallery extends Gallery {

    /**
     * The image of the currently selected page, looked up again from the selected child on every
     * touch, scroll and release.
     */
    private MyImageView imageView;
    /**
     * Set once a pinch has actually changed the scale; onTouchEvent then consumes the next
     * ACTION_UP and clears the flag, so that release does not trigger the snap-back.
     */
    private boolean flag = false;
    /**
     * True once the current gesture has had a two-finger move; read on ACTION_UP to decide whether
     * to clamp the scale.
     */
    private boolean zoomFlag = false;
    /**
     * Image bounds captured at ACTION_DOWN while isNeedRemember is true; onTouchEvent uses them as
     * the target when needD asks for a rebound.
     */
    private RectF tempRectF;
    /**
     * Set by onScroll when the first or last page is dragged past its edge; consumed and cleared
     * by the animated return in onTouchEvent.
     */
    private boolean needD = false;
    private AbsoluteLayout absoluteLayout;
    /**
     * Ink controller taken from MainApp's ISF kit in init and replaceable through setUtil; while
     * it is null, touches never take the ink path.
     */
    IsfDrawingController util;

    /**
     * Cleared right after tempRectF is captured and set back to true by each pinch move, so the
     * next touch-down captures the zoomed bounds.
     */
    private boolean isNeedRemember = true;

    public MyGallery(BrowserViewInterFace browserView) {
        super(browserView.getContext());
        setId(R.id.pg_browser_gallery_view_id);
        this.browserView = browserView;
        init();
    }

    BrowserViewInterFace browserView;

    /**
     * The left and top come from the image matrix translation, and the size is the image size
     * times the scale, e.g. 800x600 at scale 1.5 translated to (-100, 20) gives (-100, 20, 1100,
     * 920).
     */
    private RectF getImageRect(MyImageView imageView) {
        float scale = imageView.getScale();
        float width = imageView.getImageWidth() * scale;
        float height = imageView.getImageHeight() * scale;
        float[] value = new float[9];
        imageView.getImageMatrix().getValues(value);
        float top = value[Matrix.MTRANS_Y];
        float left = value[Matrix.MTRANS_X];
        return new RectF(left, top, left + width, top + height);
    }

    private void postImage(boolean isleft, boolean isright, float xMove, float yMove, MyImageView imageView) {

        // Moves the image against the scroll distance only when the drag is past the first or last
        // page.
        if (isleft || isright) {
            imageView.postTranslate(-xMove, -yMove);
            myScroll(imageView);
        }
    }

    public IsfDrawingController getUtil() {
        return util;
    }

    public void init() {
        util = MainApp.getInstance().getIsfKit().getIsfManager();
        setSpacing(20);
        setOnTouchListener(new OnTouchListener() {
            float baseValue;
            float originalScale;

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Every touch is consumed until the file has finished loading.
                if( !MainApp.getInstance().isReadfileEnd()){
                    return true;
                }
                View childView = getSelectedView();
                if (childView instanceof AbsoluteLayout) {
                    absoluteLayout = (AbsoluteLayout) childView;
                    imageView = (MyImageView) absoluteLayout.getChildAt(0);
                    if (null == imageView) {
                        return true;
                    }
                    //双视图模式下，只有手写笔和橡皮擦进行墨迹处理
                    if (util != null && MainApp.getInstance().isSignView()
                            && (MainApp.getInstance().is_split_control != 1
                            || (event.getToolType(0) == 2 || event.getToolType(0) == 4))) {
                        // At touch-down the controller receives the image translation and scale,
                        // so strokes line up with the scaled page.
                        if (event.getAction() == MotionEvent.ACTION_DOWN) {
                            util.setTransform(imageView.getTransX(), imageView.getTransY(), imageView.getScale(),
                                    imageView.getScale());
                        }
                        util.onTouchEvent(event);
                        // In input mode 1 the cached rectangle is repainted only when the ink
                        // changed. In other modes the event returns early while dirtyRect is null;
                        // otherwise the cached rectangle is repainted on every event. All of these
                        // paths consume the event.
                        if (util.getInputMode() == 1) {
                            if (util.isChanged()) {
                                util.clearChanged();
                                browserView.setInkModifyFlag(true);
                                imageView.invalidate(util.cachedRect);
                            }
                            return true;
                        }
                        if (util.dirtyRect == null) {
                            return true;
                        }
                        if (util.isChanged()) {
                            util.clearChanged();
                            browserView.setInkModifyFlag(true);
                        }
                        imageView.invalidate(util.cachedRect);
                        return true;
                    }
                    if (event.getAction() == MotionEvent.ACTION_DOWN) {
                        //双指放大或缩小时，记录最初两个指头的距离
                        baseValue = 0;
                        //获取地一次缩放的imageView的缩放倍率
                        originalScale = imageView.getScale();
                        if (isNeedRemember) {
                            tempRectF = getImageRect(imageView);
                            setIsNeedRemeber(false);
                        }
                        zoomFlag = false;
                    }
                    if (event.getAction() == MotionEvent.ACTION_MOVE
                            && event.getPointerCount() == 2) {
                        float x = event.getX(0) - event.getX(1);
                        float y = event.getY(0) - event.getY(1);
                        //两个之间的距离
                        float value = (float) Math.sqrt(x * x + y * y);
                        if (baseValue == 0) {
                            baseValue = value;
                        } else {
                            float scale = value / baseValue;// 当前比例缩放
                            float newScale = originalScale * scale;
                            imageView.zoomTo(newScale,
                                    x + event.getX(1), y + event.getY(1));
                            // The zoom is reported as a rounded percentage, e.g. scale 1.5 reports
                            // 150.
                            MainApp.getInstance().setZoomValue(Math.round(imageView.getScale()*100));
                            myScroll(imageView);
                            flag = true;
                            browserView.showToast(imageView.getZoom());
                        }
                        setIsNeedRemeber(true);
                        zoomFlag = true;
                    }
                    if (event.getAction() == MotionEvent.ACTION_UP) {
                        float scale = imageView.getScale();
                        // After a pinch, a scale within 0.1 of a limit is animated over 200 ms to
                        // exactly 0.1 inside it, e.g. with mMaxZoom 4 a scale of 3.95 becomes 3.9.
                        if (zoomFlag) {
                            // 这是高倍放大缩小的情况
                            if (scale > imageView.mMaxZoom - 0.1f) {// 如果此时放大的倍数是最大的
                                float zoomto = imageView.mMaxZoom - 0.1f;
                                imageView.reZoomTo(zoomto, event.getX(),
                                        event.getY(), 200);
                            } else if (scale < imageView.mMinZoom + 0.1f) {
                                // 如果此时缩小的倍数是最小的
                                float zoomto = imageView.mMinZoom + 0.1f;
                                imageView.reZoomTo(zoomto, event.getX(),
                                        event.getY(), 200);
                            }
                        }
                        zoomFlag = false;
                    }

                }
                // Returning false lets the Gallery's onTouchEvent see the event as well, which the
                // early true returns above prevent.
                return false;
            }
        });
    }

    public void setIsNeedRemeber(boolean isNeed) {
        this.isNeedRemember = isNeed;
    }

    public void myScroll(MyImageView imageView) {
        float[] value = new float[9];
        imageView.getImageMatrix().getValues(value);
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        // 手势左右滑动切换上一页/下一页
        int keyCode = -1;
        // A horizontal travel of more than 20 pixels counts as a swipe: moving right sends
        // DPAD_LEFT and moving left sends DPAD_RIGHT, both with a null KeyEvent. Shorter swipes
        // return false.
        if( e1!=null && e2 != null && e2.getX() - e1.getX() > 20.0f ){
            keyCode = KeyEvent.KEYCODE_DPAD_LEFT;
        }else if(e1!=null && e2 != null && e2.getX() - e1.getX() < -20){
            keyCode = KeyEvent.KEYCODE_DPAD_RIGHT;
        } else {
            return false;
        }

        onKeyDown(keyCode,null);
        return true;
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
                            float distanceY) {
        View childView = getSelectedView();
        if (childView instanceof AbsoluteLayout) {
            absoluteLayout = (AbsoluteLayout) childView;
            imageView = (MyImageView) absoluteLayout.getChildAt(0);
            float[] value = new float[9];
            imageView.getImageMatrix().getValues(value);
            float width = imageView.getImageWidth() * imageView.getScale();
            float height = (imageView.getImageHeight() * imageView.getScale());
            float left = value[Matrix.MTRANS_X];
            float right = left + width;
            int index = getSelectedItemPosition();
            int count = getCount();
            // A negative distanceX means the finger moves right, so these flags mark a drag beyond
            // the first or the last page.
            boolean isleft1 = index == 0 && distanceX < 0;
            boolean isright1 = index == count - 1 && distanceX > 0;
            if (isleft1 || isright1) {
                // 这里是当图片滑动到最右或者最左时，再向左或者向右滑动。
                float xMove = distanceX;
                // Vertical movement is allowed only when the scaled image is taller than the view.
                float yMove = height <= browserView.getViewHeight() ? 0
                        : distanceY;
                postImage(isleft1, isright1, xMove, yMove, imageView);
                // needD is set when the image's left edge has moved right of 0 or its right edge
                // is left of the view width, so the release animates it back.
                if ((isleft1 && value[Matrix.MTRANS_X] > 0)
                        || (isright1 && right < browserView.getViewWidth())) {
                    needD = true;
                }
                return false;
            } else if ((int) width > browserView.getViewWidth()
                    || (int) height > browserView.getViewHeight()) {
                Rect bound = new Rect();
                imageView.getGlobalVisibleRect(bound);

                // For an image wider but shorter than the view, the Gallery scrolls to the
                // neighbouring page once the image's edge in the drag direction is already inside
                // the view; otherwise the image pans horizontally only.
                if (height < browserView.getViewHeight()
                        && width > browserView.getViewWidth()) {
                    if (distanceX > 0) {
                        if (bound.left > 0 || right < browserView.getViewWidth()) {
                            super.onScroll(e1, e2, distanceX, 0);
                            return false;
                        }
                    } else if (distanceX < 0) {
                        if (bound.right < browserView.getViewWidth()
                                || value[Matrix.MTRANS_X] > 0) {
                            super.onScroll(e1, e2, distanceX, 0);
                            return false;
                        }
                    } else {
                        return false;
                    }
                    imageView.postTranslate(-distanceX, -0);
                    myScroll(imageView);
                    return false;
                } else if (height > browserView.getViewHeight()
                        && width < browserView.getViewWidth()) {
                    // For a taller, narrower image, only a drag that is more than 20 pixels more
                    // vertical than horizontal pans it; any other drag falls through to the
                    // Gallery scroll at the end.
                    if (Math.abs(distanceY) - Math.abs(distanceX) > 20) {
                        imageView.postTranslate(-0, -distanceY);
                        myScroll(imageView);
                        return false;
                    }
                } else if (height > browserView.getViewHeight()
                        && width > browserView.getViewWidth()) {
                    // When the image is larger than the view both ways, it pans on both axes while
                    // it still covers the view in the drag direction. Otherwise the drag falls
                    // through to the Gallery, and a purely vertical drag pans vertically.
                    if (distanceX > 0) {
                        if (bound.left <= 0 && right >= browserView.getViewWidth()) {
                            imageView.postTranslate(-distanceX, -distanceY);
                            myScroll(imageView);
                            return false;
                        }
                    } else if (distanceX < 0) {
                        if (bound.right >= browserView.getViewWidth()
                                && value[Matrix.MTRANS_X] <= 0) {
                            imageView.postTranslate(-distanceX, -distanceY);
                            myScroll(imageView);
                            return false;
                        }
                    } else {
                        imageView.postTranslate(-0, -distanceY);
                        myScroll(imageView);
                        return false;
                    }
                } else {
                    return false;
                }
            }
        }

        // Images that fit the view, and the cases above that fall through, let the Gallery scroll
        // between pages.
        super.onScroll(e1, e2, distanceX, distanceY);
        return false;
    }

    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        // Taps within 100 pixels of the left edge are consumed in full-screen mode before the
        // Gallery sees them.
        if (e.getX() < 100) {
            if (MainApp.getInstance().isFullScreen()) {
                return true;
            }
        }
        return super.onSingleTapUp(e);
    }

    @Override
    public boolean onTouchEvent(final MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP) {
            if (flag) {
                flag = false;
                return true;
            }
            View childView = getSelectedView();
            if (childView instanceof AbsoluteLayout) {
                absoluteLayout = (AbsoluteLayout) childView;
                imageView = (MyImageView) absoluteLayout.getChildAt(0);
                float scale = imageView.getScale();
                float width = imageView.getImageWidth() * scale;
                float height = imageView.getImageHeight() * scale;
                // The snap-back applies only when the scaled image exceeds the view or an edge
                // overscroll is pending.
                if ((int) width > browserView.getViewWidth()
                        || (int) height > browserView.getViewHeight() || needD) {
                    float[] value = new float[9];
                    imageView.getImageMatrix().getValues(value);
                    float top = value[Matrix.MTRANS_Y];
                    float bottom = top + height;
                    float left = value[Matrix.MTRANS_X];
                    float right = left + width;
                    if (!(height < browserView.getViewHeight()) || needD) {
                        if (needD) {
                            float xBack;
                            float yBack;
                            if (tempRectF == null) {
                                return super.onTouchEvent(event);
                            }
                            // On the first page, x returns to 0 if the remembered left was
                            // negative, otherwise to the remembered left. On other pages the right
                            // edge returns to the remembered right, capped at the gallery width.
                            // E.g. remembered left 0 and current left 60 gives xBack 60, moving
                            // the image back by 60.
                            if (getSelectedItemPosition() == 0) {
                                if (tempRectF.left < 0) {
                                    xBack = left - 0.0f;
                                } else {
                                    xBack = left - tempRectF.left;
                                }
                            } else {
                                float rright = tempRectF.right < browserView
                                        .getWidth() ? tempRectF.right : browserView
                                        .getWidth();
                                xBack = right - rright;
                            }
                            // Vertically the image returns to a positive remembered top; otherwise
                            // a gap at the top or the bottom is closed, and with no gap y is left
                            // alone.
                            if (tempRectF.top > 0) {
                                yBack = top - tempRectF.top;
                            } else if (top > 0) {
                                yBack = top;
                            } else if (bottom < browserView.getViewHeight()) {
                                yBack = (bottom - browserView.getViewHeight());
                            } else {
                                yBack = 0.0f;
                            }
                            imageView.postTranslateDur2(-xBack, -yBack, 200);
                            needD = false;
                            // 400 ms after the rebound starts, MainApp.FullScreen is called again
                            // if full-screen mode is on.
                            postDelayed(new Runnable() {

                                @Override
                                public void run() {
                                    if (MainApp.getInstance().isFullScreen()) {
                                        MainApp.getInstance().FullScreen();
                                    }

                                }
                            }, 400);
                        } else {
                            // Without an overscroll, only a vertical gap is closed: the top moves
                            // up to 0 or the bottom moves down to the view height, over 200 ms.
                            if (top > 0) {
                                imageView.postTranslateDur(-top, 200);
                            } else if (bottom < browserView.getViewHeight()) {
                                imageView.postTranslateDur(browserView
                                        .getViewHeight() - bottom, 200);
                            }
                        }
                    }
                }
            }
        }
        // Every event except a consumed post-zoom release also goes to the Gallery's default
        // handling.
        return super.onTouchEvent(event);
    }

    public void setUtil(IsfDrawingController util) {
        this.util = util;
    }
}
