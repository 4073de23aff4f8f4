/*
 * Controller whose setWord binds the editor view, applies default colours, builds a DrawingView
 * layout and registers an EventDispatcher painter as a document listener.
 */
package emo.ss.plugins.editor.control;

import app.docview.textrun.DrawingView;

import emo.simpletext.control.EventDispatcher;
import emo.simpletext.control.SimpleTextView;
import emo.simpletext.control.TextViewController;

public class SheetEditorUI extends TextViewController {

    @Override
    public void setWord(SimpleTextView view) {
        this.view = view;
        applyDefaultColors();
        layout = new DrawingView(this.view);
        painter = new EventDispatcher(this.view, 0);
        this.view.getDocument().addDocumentListener(painter);
    }

}
