package emo.commonkit;

import com.android.java.awt.Paint;

/** A fill paint that can be moved to new bounds without being rebuilt. */
public interface BoundedPaint extends Paint {

    void setBounds(int x, int y, int width, int height);
}
