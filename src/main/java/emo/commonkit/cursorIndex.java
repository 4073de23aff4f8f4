package emo.commonkit;

/**
 * Marks a row or column format (HeaderItem). Nothing calls a member through it, so it declares
 * none.
 */
public interface cursorIndex {
}
