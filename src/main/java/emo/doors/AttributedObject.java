package emo.doors;

/**
 * An engine object (sheet, book, slide, shape, view controller) that holds resources until
 * dispose() frees them. Owners call dispose() when the object is dropped.
 */
public interface AttributedObject {

    void dispose();
}
