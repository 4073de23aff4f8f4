package emo.dialog;

/**
 * A document field picked in the document field dialog, handed to the text actions that insert,
 * delete or go to it. The callers only hand it on.
 */
public class DocFieldInfo {
}
