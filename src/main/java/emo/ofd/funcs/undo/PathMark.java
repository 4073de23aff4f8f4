package emo.ofd.funcs.undo;

/**
 * A mark drawn as a path over a page.
 */
public class PathMark extends MarkItem {
}
