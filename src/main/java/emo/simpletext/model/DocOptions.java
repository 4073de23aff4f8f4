package emo.simpletext.model;

/** Switches of one layout pass of a document (DocAttrs.options). */
public class DocOptions {
    /** True while the rows of a table are laid out (FTView.layout sets it and restores it). */
    public boolean tableLayout;
}
