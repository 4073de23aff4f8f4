package emo.ss.ctrl;

/** A sheet view's event replayer: SheetView declares a field of this type; nothing calls it yet. */
public class EventReplayer {
}
