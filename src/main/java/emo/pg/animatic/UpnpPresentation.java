/*
 * Shows a slide image on a secondary display through Android's Presentation dialog. The
 * constructor stores an initial bitmap, onCreate inflates the layout and puts that bitmap into the
 * image view, and updateBitmap later swaps in new frames. updateBitmap is synchronized, so
 * concurrent calls run one at a time. Display change and removal are logged, handled by the
 * superclass, then forwarded to an optional DisplayListener.
 */
package emo.pg.animatic;

import android.app.Presentation;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import app.util.ErrorLogger;

import com.syrotro.office.base.R;

import push.sdk.UpnpLog;

public class UpnpPresentation extends Presentation {

    private DisplayListener listener;

    private ImageView imageView;
    /**
     * Initial image only; it is read once in onCreate, and later frames go straight to the image
     * view.
     */
    private Bitmap bitmap;
    private View contentView;

    public UpnpPresentation(Context context, Display display, Bitmap bitmap) {
        super(context, display);
        UpnpLog.debug("PUSH_DEMO_PGPLAY", "UpnpPresentation()");
        this.bitmap = bitmap;
    }

    /**
     * postInvalidate lets callers outside the UI thread request a redraw.
     */
    public void refreshView() {
        contentView.postInvalidate();
    }

    public void setListener(DisplayListener listener) {
        this.listener = listener;
    }

    /**
     * 更新视图bitmap
     */
    public synchronized void updateBitmap(Bitmap bitmap) {
        // Any error is written to both logs and swallowed, so a failed update leaves the previous
        // image showing.
        try
        {
            BitmapDrawable bitmapDrawable = new BitmapDrawable(bitmap);
            imageView.setImageDrawable(bitmapDrawable);
        }
        catch (Exception e)
        {
            UpnpLog.debug("PUSH_DEMO_PGPLAY", " UpnpPresentation()_updateBitmap() Exception.e=" + e);
            ErrorLogger.writeLog("PUSH_DEMO_PGPLAY UpnpPresentation()_updateBitmap() Exception.e=" + e);
            e.printStackTrace();
        }
    }

    @Override
    public void dismiss() {
        super.dismiss();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        UpnpLog.debug("PUSH_DEMO_PGPLAY", "UpnpPresentation_onCreate()");
        this.contentView = LayoutInflater.from(getContext()).inflate(R.layout.yozo_ui_pgplay_presentation, null);
        setContentView(contentView);

        // Builds the first drawable from the constructor's bitmap and sets the window content
        // background to black.
        BitmapDrawable bitmapDrawable = new BitmapDrawable(bitmap);
        imageView = findViewById(R.id.presentation_image);
        imageView.setImageDrawable(bitmapDrawable);
        findViewById(android.R.id.content).setBackgroundColor(Color.BLACK);
    }

    @Override
    public void onDisplayChanged() {
        Display defaultDisplay = getDisplay();

        try {
            UpnpLog.debug("PUSH_DEMO_PGPLAY", " UpnpPresentation() onDisplayChanged() display=" + defaultDisplay + ", display.w=" + defaultDisplay.getWidth() + ", display.h=" + defaultDisplay.getHeight());
            ErrorLogger.writeLog("PUSH_DEMO_PGPLAY UpnpPresentation() onDisplayChanged() display=" + defaultDisplay + ", display.w=" + defaultDisplay.getWidth() + ", display.h=" + defaultDisplay.getHeight());
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The superclass handles the change before the optional listener is told.
        super.onDisplayChanged();

        if (listener != null) {
            listener.onDisplayChanged();
        }
    }

    @Override
    public void onDisplayRemoved() {
        Display defaultDisplay = getDisplay();
        UpnpLog.debug("PUSH_DEMO_PGPLAY", "UpnpPresentation()onDisplayRemoved() display=" + defaultDisplay);
        ErrorLogger.writeLog("PUSH_DEMO_PGPLAYUpnpPresentation()onDisplayRemoved() display=" + defaultDisplay);

        super.onDisplayRemoved();

        if (listener != null) {
            listener.onDisplayRemoved();
        }
    }

    /**
     * Receives display events after the presentation has logged them and run the Presentation
     * handling.
     */
    public interface DisplayListener {
        void onDisplayRemoved();

        void onDisplayChanged();
    }
}
