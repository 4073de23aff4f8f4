package emo.simpletext.control;

/** An image writer: ShapeImporter declares a field of this type (never assigned or read); nothing calls any member of it. */
public class ImageWriter {
}
