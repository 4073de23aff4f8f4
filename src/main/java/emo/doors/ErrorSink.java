package emo.doors;

/** A type the sheet's shape view implements (SheetShapeView); no member of it is called. */
public interface ErrorSink {
}
