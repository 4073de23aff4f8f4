package emo.ofd.funcs.undo;

/**
 * A mark put on a page of a fixed-layout document (a path drawn over it, for one).
 */
public class MarkItem {
}
