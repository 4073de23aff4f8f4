package emo.ss.ctrl;

/** A sheet view's pane state: SheetView declares a field of this type; nothing reads or writes it yet. */
public class PaneState {
}
