/*
 * Pairs a cursor index with the paragraph it refers to.
 */
package com.syrotro.vivo.txtreader.beans;

import com.syrotro.vivo.txtreader.view.Paragraph;

public class TxtEditorInfo {

    public int cursorIndex;
    public Paragraph paragraph;
}
