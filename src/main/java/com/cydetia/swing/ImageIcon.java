/*
 * Wraps an Image as an Icon, built from an existing Image, from a file path decoded by Android's
 * BitmapFactory into a BufferedImage, or from raw bytes decoded by the Toolkit. Each constructor
 * that obtains an image passes it through loadImage, which waits for it on a MediaTracker and
 * caches its width and height. The description comes from the image's "comment" property, or from
 * the string given with a file path. paintIcon draws nothing.
 */
package com.cydetia.swing;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;

import com.android.java.awt.Graphics;
import com.android.java.awt.Image;
import com.android.java.awt.Toolkit;
import com.android.java.awt.image.BufferedImage;
import com.android.java.awt.image.ImageObserver;
import com.android.java.awt.MediaTracker;

/**
 * Image displayed by a widget
 *
 */
public class ImageIcon implements Icon {
    private String description = null;

    private String filename;
    ImageObserver imageObserver = null;
    private Image image = null;
    int width= 0;
    int height=0;
    private MediaTracker mediaTracker;

    public ImageIcon(Image image) {
        this.image = image;
        // Only a String "comment" property becomes the description; imageObserver is still null at
        // this point.
        Object commentObj = image.getProperty("comment", this.imageObserver);
        if ( commentObj instanceof String ) {
            this.description = (String) commentObj;
        }
        this.loadImage(image);
    }

    public ImageIcon(String filename) {
        // The path doubles as the description.
        this(filename, filename);
    }

    public ImageIcon(String filename, String description) {
    	Bitmap b=BitmapFactory.decodeFile(filename);
    	// When the file cannot be decoded the constructor returns early, leaving image, filename
    	// and description all null.
    	if(b==null)
    		return;
    	int W=b.getWidth();
		int H=b.getHeight();
        this.image = new BufferedImage(b,W, H, 2);
        this.filename = filename;
        this.description = description;
        this.loadImage(this.image);
    }

    public ImageIcon(byte[] imageData) {
        final Image dec =
        Toolkit.getInstance().createImage(imageData, 0,
        imageData.length);
        this.image =dec ;
        // A failed decode likewise returns early with no description and no load wait.
        if(this.image==null)
        	return;
        Object commentObj;
        commentObj = image.getProperty("comment", this.imageObserver);
        if ( commentObj instanceof String  ) {
            this.description = (String) commentObj;
        }
        this.loadImage(image);
    }

    /**
     * Registers the image under tracker id 0, blocks until it is loaded, then removes it so the
     * tracker holds nothing between calls, and finally caches the size.
     */
    private void loadImage(Image image) {
        if (this.mediaTracker == null) {
            this.mediaTracker = new MediaTracker();
        }
        this.mediaTracker.addImage(image, 0);
        try {
            this.mediaTracker.waitForID(0);
        } catch (InterruptedException ie) {
            // an interrupted wait is ignored
        }
        this.mediaTracker.removeImage(image);
        this.width = image.getWidth(this.imageObserver);
        this.height = image.getHeight(this.imageObserver);
    }

    @Override
    public int getIconHeight() {
        // Size is read from the image on every call, not from the cached height field.
        return this.image.getHeight(null);
    }

    @Override
    public int getIconWidth() {
        return this.image.getWidth(null);
    }

    public Image getImage() {
        return this.image;
    }

    /**
     * Draws nothing: the view, graphics and position are ignored.
     */
    public void paintIcon(View view, Graphics attrDefaults, int x, int y) {
    }

}
