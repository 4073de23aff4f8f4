/*
 * Builds a LayoutView for a TextObjectEditor's Document2 at a given width and height. It paints
 * that text into a Graphics2D with further offset and float arguments.
 */
package emo.interfaces.pg;

import doc.model.api.Document2;
import app.editor2.TextObjectEditor;
import layout.view.LayoutView;

import com.android.java.awt.Graphics2D;

public interface TextViewPainter {

    public LayoutView getDefaultTextView(TextObjectEditor teditor, Document2 doc, float w, float h);

    public void paint(TextObjectEditor teditor, Document2 doc, float w, float h, int offset, Graphics2D g, float ox, float oy, float ra);
}
