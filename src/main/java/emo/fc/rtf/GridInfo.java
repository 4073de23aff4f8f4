package emo.fc.rtf;

/**
 * The document grid of a section while a word processing document is read. The reader keeps one
 * per document.
 */
public class GridInfo {
}
