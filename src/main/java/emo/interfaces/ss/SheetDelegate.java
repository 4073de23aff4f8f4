package emo.interfaces.ss;

/** A sheet view's delegate: SheetView declares a field of this type; nothing calls it yet. */
public interface SheetDelegate {
}
