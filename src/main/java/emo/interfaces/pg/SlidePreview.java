/*
 * Describes a preview of one Slide2: its rectangle, type, link flag and copy image, setters for
 * its slide and a temporary slide, and a dispose call.
 */
package emo.interfaces.pg;

import com.android.java.awt.Image;
import com.android.java.awt.Rectangle;

public interface SlidePreview {

    public void dispose();

    public Rectangle getPreviewRect();

    public boolean isLink();

    public Slide2 getSlide();

    public void setSlide(Slide2 seSlide);

    public int getType();

    public void setTempSlide(Slide2 slide);

    public Image getCopyImage();
}
