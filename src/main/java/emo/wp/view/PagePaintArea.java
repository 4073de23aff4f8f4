package emo.wp.view;

/** The page area a view is painted in (FTView paints the table handles only outside a preview). */
public interface PagePaintArea {
    boolean isPreview();
}
