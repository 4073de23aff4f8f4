/*
 * Holds the inputs DragHelper.startDrag reads: the root view, the drag type and the text, HTML or
 * picture payload. There is one constructor per kind; regionSize gives the width and height handed
 * to the drag builder.
 */
package emo.main.drag;

import android.view.ViewGroup;

import app.editor.EditHandler;

import emo.commonobj.Picture;
import emo.main.MainApp;

public class DragParams {
    public ViewGroup root;
    public DragType type;
    public String text;
    public String html;
    public int textSize;
    public Picture picture;
    public int regionSize[] = new int[2];

    /**
     * relativeX and relativeY are used directly as the drag region's width and height.
     */
    public DragParams(ViewGroup root, DragType type, String text, int textSize, int relativeX, int relativeY) {
        this.root = root;
        this.type = type;
        this.text = text;
        this.textSize = textSize;
        this.regionSize = new int[]{relativeX, relativeY};
    }

    /**
     * regionSize stays {0, 0} and textSize stays 0 for HTML drags.
     */
    public DragParams(ViewGroup root, DragType type, String html) {
        this.root = root;
        this.type = type;
        this.html = html;
    }

    public DragParams(ViewGroup root, DragType type, Picture picture) {
        this.root = root;
        this.type = type;
        this.picture = picture;
        initPictureWH(picture);
    }

    /**
     * Width is scaled by the view scale and height by scale over WHscale, then cut to int. For
     * example width 100, height 80, scale 1.5 and WHscale 2 give 150 by 60. The size stays 0 by 0
     * without MainApp.
     */
    private void initPictureWH(Picture picture) {
        regionSize[0] = 0;
        regionSize[1] = 0;
        if (MainApp.getInstance() != null) {
            EditHandler handler = MainApp.getInstance().getActiveMediator().getView();
            double scale = handler.getViewScale();
            double WHscale = handler.getWHScale();
            double W_H_scale = scale / WHscale;

            regionSize[0] = (int) (picture.getSolidObject().getWidth() * scale);
            regionSize[1] = (int) (picture.getSolidObject().getHeight() * W_H_scale);
        }
    }
}
