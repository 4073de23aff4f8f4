package app.editor2;

import com.android.java.awt.Dimension;

import emo.main.MainControl;
import emo.simpletext.control.SimpleTextView;

/**
 * Each measure method takes a float array and returns nothing.
 */
public interface PageLayoutInfo {
    MainControl getMainControl();
    void measureLeft(float[] values);
    void measureRight(float[] values);
    void measureTop(float[] values);
    void measureBottom(float[] values);
    void measureHeader(float[] values);
    boolean isRtl();
    SimpleTextView getEWord();
    void measureFooter(float[] values);
    void measureGutter(float[] values);
    Dimension getPageSize();
    void setZoomLevel(int zoom);
    void measureMargin(float[] values);
    /**
     * Takes three parallel arrays: types, widths and flags.
     */
    void layoutColumns(short[] types, float[] widths, short[] flags);
}
