/*
 * Packs drag text, a clip or a URI into a system-wide drag started from the root view group. The
 * nested Builder fills the fields, and its build() checks that, when no drag view is set, a touch
 * point and a size are present. startDrag() then builds the clip and picks the shadow: the given
 * view is drawn as is, or else the inner shadow builder draws text, a placeholder bitmap or the
 * URI's image at the stored size. Both shadow callbacks read the outer instance's type, size,
 * text, uri and touch point.
 */
package emo.main.drag;

import android.content.ClipData;
import android.content.ClipDescription;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;

import com.syrotro.architecture.DeviceInfo;
import com.syrotro.architecture.tools.Loger;
import com.syrotro.office.base.R;

import emo.commonobj.Picture;
import emo.main.MainApp;
import emo.main.Utils;

import java.io.IOException;

/**
 * 拖拽源
 */
public class DragSource {
    private final ViewGroup root;

    private DragType type;
    private Point outTouchPoint;
    /**
     * Index 0 is the width and index 1 the height; the custom shadow uses the pair both as its
     * metrics and as the drawing bounds.
     */
    private int[] size; // size和dragView是绑定在一起的，要么传size，要么传dragView
    private Picture pic;
    private String text;
    private ClipData clipData;
    private Uri uri;
    private View dragView;
    private int textSize;
    public static final String PID = "pid";

    /**
     * Uses the system display metrics, not the root view's context, so 30 dp at density 2 gives 60
     * px.
     */
    private float dp2px(int dp) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, Resources.getSystem().getDisplayMetrics());
    }

    public DragSource(ViewGroup root) {
        this.root = root;
    }

    /**
     * HTML maps to text/html and IMAGE to image/png; every other type, null included, falls back
     * to text/plain.
     */
    private String getMimeType() {
        if (type == DragType.HTML) {
            return ClipDescription.MIMETYPE_TEXT_HTML;
        } else if (type == DragType.IMAGE) {
            return "image/png";
        } else {
            return ClipDescription.MIMETYPE_TEXT_PLAIN;
        }
    }

    /**
     * Checks only when no drag view is set, because only the custom shadow reads size and
     * outTouchPoint, and it would fail on either being null.
     */
    public void build() throws RuntimeException {
        if (dragView == null) {
            if (outTouchPoint == null || size == null) {
                throw new RuntimeException("if dragView is null, must set outTouchPoint and size");
            }
        }
    }

    public void setDragView(View drageView) {
        this.dragView = drageView;
    }

    public void setOutTouchPoint(Point outTouchPoint) {
        this.outTouchPoint = outTouchPoint;
    }

    public void setPic(Picture pic) {
        this.pic = pic;
    }

    public void setText(String text) {
        this.text = text;
    }

    public void setUri(Uri uri) {
        this.uri = uri;
    }

    public static final String LABEL = "YozoOffice";

    /**
     * Does not call build() itself, so the Builder's build() should run first to ensure the custom
     * shadow has its size and touch point.
     */
    public void startDrag() {
        // 附带当前进程的 PID
        Intent intent = new Intent();
        // Lets a drop target read the sender's process id from the item's intent.
        intent.putExtra(PID, android.os.Process.myPid());
        // Unless clipData was supplied, one item carries text, intent and uri together; the MIME
        // type depends only on type.
        ClipData.Item item = new ClipData.Item(text, intent, uri);
        ClipData clip = clipData != null ? clipData : new ClipData(LABEL, new String[]{getMimeType()}, item);

        View.DragShadowBuilder shadow;
        // With no view, the shadow comes from the inner builder, which draws from type, text and
        // uri.
        if (dragView == null) {
            Loger.d("dragView:  null ");
            shadow = new MyDragShadowBuilder();
        } else {
            Loger.d("dragView: not null ");
            shadow = new View.DragShadowBuilder(dragView);
        }

        Loger.d("drag: " + shadow.toString());
        // Stays false if the framework throws; the outcome is only logged and is not returned to
        // the caller.
        boolean beDrag = false;
        try {
            // API 24 and later use startDragAndDrop, older levels startDrag; both pass the same
            // flags so the drag reaches other apps with read and write grants on the clip's URIs.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                beDrag = root.startDragAndDrop(clip, shadow, null, View.DRAG_FLAG_GLOBAL | View.DRAG_FLAG_GLOBAL_URI_READ | View.DRAG_FLAG_GLOBAL_URI_WRITE);
            } else {
                beDrag = root.startDrag(clip, shadow, null, View.DRAG_FLAG_GLOBAL | View.DRAG_FLAG_GLOBAL_URI_READ | View.DRAG_FLAG_GLOBAL_URI_WRITE);
            }
        } catch (IllegalStateException e) {
            Loger.e("dragView: " + e.toString());
            e.printStackTrace();
        }
        Loger.d("can drag: " + beDrag);
    }

    /**
     * Gets no view, so the framework calls onProvideShadowMetrics for the canvas size and then
     * onDrawShadow to fill it.
     */
    private class MyDragShadowBuilder extends View.DragShadowBuilder {
        public MyDragShadowBuilder() {
        }

        @Override
        public void onDrawShadow(Canvas canvas) {

            Utils.setNightModeCanvas(root.getContext(), canvas,0);
            Loger.d("onDrawShadow type " + String.valueOf(type));
            if (type == DragType.TEXT) {
                // Draws the text when no app instance exists, when the app reports pure text, or
                // when the text holds the newline-backspace-backspace marker; otherwise it shows
                // the can_not bitmap.
                if (MainApp.getInstance() == null || MainApp.getInstance().isPureText() || text.contains("\n\b\b")) {
                    // 描述文本的拖拽
                    TextPaint textPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
                    // Raw pixel sizes, not scaled by density.
                    textPaint.setTextSize(DeviceInfo.isPhone() ? 20 : 30);
                    ColorDrawable summaryDrawable = new ColorDrawable(Color.TRANSPARENT);
                    summaryDrawable.setBounds(0, 0,size[0],size[1]);
                    summaryDrawable.setAlpha(70);
                    // 绘制背景
                    canvas.save();
                    summaryDrawable.draw(canvas);
                    canvas.restore();
                    // 绘制描述文本
                    StaticLayout staticLayout = new StaticLayout(text, textPaint, size[0], Layout.Alignment.ALIGN_NORMAL, 1, 0, true);
                    staticLayout.draw(canvas);
                } else {
                    BitmapDrawable bitmapDraw = new BitmapDrawable(root.getResources(), BitmapFactory.decodeResource(root.getResources(), R.drawable.can_not));
                    bitmapDraw.setBounds(0, 0, size[0], size[1]);
                    bitmapDraw.draw(canvas);
                }
            } else if (type == DragType.IMAGE) {
                // Decodes the whole image from the URI on each draw; on IOException the shadow
                // stays blank, and types other than TEXT and IMAGE draw nothing at all.
                try {
                    BitmapDrawable bitmapDraw = new BitmapDrawable(root.getResources(), MediaStore.Images.Media.getBitmap(root.getContext().getContentResolver(), uri));
                    bitmapDraw.setBounds(0, 0, size[0], size[1]);
                    bitmapDraw.draw(canvas);
                    Loger.d("onDrawShadow success ");
                } catch (IOException e) {
                    Loger.d("onDrawShadow error: " + e.toString());
                    e.printStackTrace();
                }
            }
        }

        @Override
        public void onProvideShadowMetrics(Point shadowSize, Point shadowTouchPoint) {
            Loger.d("type: " + String.valueOf(type));
            Loger.d("width: " + size[0]);
            Loger.d("height: " + size[1]);
            Loger.d("x: " + outTouchPoint.x);
            Loger.d("y: " + outTouchPoint.y);
            shadowSize.set(size[0], size[1]);
            int x;
            int y;
            // An image is held at its centre, e.g. size 200×100 puts the touch point at (100, 50);
            // other types sit 30 dp in from the top-left corner.
            if (type == DragType.IMAGE) {
                x = size[0] / 2;
                y = size[1] / 2;
            } else {
                x = (int) dp2px(30);
                y = (int) dp2px(30);
            }
            shadowTouchPoint.set(x, y);
        }
    }

    public static class Builder {
        private final DragSource source;

        public Builder(ViewGroup root) {
            this.source = new DragSource(root);
        }

        public Builder setDragType(DragType type) {
            source.type = type;
            return this;
        }

        public Builder touch(Point outTouchPoint) {
            source.setOutTouchPoint(outTouchPoint);
            return this;
        }

        public Builder size(int width, int height) {
            source.size = new int[]{width, height};
            return this;
        }

        public Builder setPic(Picture pic) {
            source.setPic(pic);
            return this;
        }

        public Builder setData(String text) {
            source.setText(text);
            return this;
        }

        public Builder setData(ClipData clipData) {
            source.clipData = clipData;
            return this;
        }

        public Builder setData(Uri uri) {
            source.setUri(uri);
            return this;
        }

        public Builder setDragView(View dragView) {
            source.setDragView(dragView);
            return this;
        }

        public Builder setTextSize(int textSize) {
            source.textSize = textSize;
            return this;
        }

        public DragSource build() {
            source.build();
            return source;
        }

        public Picture getPic() {
            return source.pic;
        }

        public DragType getDragType() {
            return source.type;
        }
    }
}
