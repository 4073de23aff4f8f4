package emo.commonkit.image.plugin;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Movie;
import android.os.SystemClock;

import com.android.java.awt.Graphics;
import com.android.java.awt.image.BufferedImage;

/**
 * An animated GIF picture: its frames are decoded from the file, and it is drawn at the frame
 * that the time since it was first shown gives (paintIcon) or at its first frame (paintIcon0).
 */
public class GifPlayer {

    private Movie movie;
    private Bitmap frame;
    private long start = -1;

    public GifPlayer(String path) {
        movie = path == null ? null : Movie.decodeFile(path);
        if (movie != null && (movie.width() <= 0 || movie.height() <= 0)) {
            movie = null;
        }
    }

    public boolean hasFrame() {
        return movie != null;
    }

    /** Bytes the decoded frame takes. */
    public int getAllocationByteCount() {
        return movie == null ? 0 : movie.width() * movie.height() * 4;
    }

    /** Draws the frame of the current moment of the animation into the rectangle. */
    public void paintIcon(Object component, Graphics g, int x, int y, int width, int height) {
        if (movie == null) {
            return;
        }
        long now = SystemClock.uptimeMillis();
        if (start < 0) {
            start = now;
        }
        int duration = movie.duration();
        paintAt(g, duration > 0 ? (int) ((now - start) % duration) : 0, x, y, width, height);
    }

    /** Draws the first frame into the rectangle. */
    public void paintIcon0(Graphics g, int x, int y, int width, int height) {
        if (movie != null) {
            paintAt(g, 0, x, y, width, height);
        }
    }

    private void paintAt(Graphics g, int time, int x, int y, int width, int height) {
        if (frame == null) {
            frame = Bitmap.createBitmap(movie.width(), movie.height(), Bitmap.Config.ARGB_8888);
        }
        frame.eraseColor(0);
        movie.setTime(time);
        movie.draw(new Canvas(frame), 0, 0);
        BufferedImage image = new BufferedImage(frame, frame.getWidth(), frame.getHeight(),
                BufferedImage.TYPE_INT_ARGB);
        g.drawImage(image, x, y, width, height, null);
    }

    public void dispose() {
        if (frame != null) {
            frame.recycle();
            frame = null;
        }
        movie = null;
    }
}
