package emo.frame.shape;

/**
 * The embedded-object helper a reader keeps once per file (made on first use by
 * BiffWorkbookReader.getShapeBuilder, WorkbookReader.getShapeHelper and the .doc reader's
 * BookmarkSync.getShapeBuilder) and hands to the shape readers it creates (ShapeReader keeps it
 * beside its stream). The .doc reader's OLE members (getPath, getImagePath, getProperties, oleCom,
 * getDisType, createShape) are not written yet: their object-pool source is still missing there.
 */
public class ShapeBuilder {

    public ShapeBuilder() {
    }
}
