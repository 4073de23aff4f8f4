package emo.wp.control.gesture;

import android.view.MotionEvent;
import android.view.View;

import emo.simpletext.control.SimpleTextView;
import emo.wp.funcs.FUtilities;
import emo.wp.funcs.comment.CommentHandler;

public class CommentAwareMouseHandler extends BaseMouseHandler {

    public CommentAwareMouseHandler(SimpleTextView editor) {
        super(editor);
        this.editor = editor;
    }

    @Override
    public void onTouchUp(View param1View, MotionEvent param1MotionEvent) {
        super.onTouchUp(param1View, param1MotionEvent);
    }

    @Override
    public void onClick(View param1View, MotionEvent param1MotionEvent) {
        SimpleTextView editor = this.editor;
        // When the document has comments and a comment shape is being edited, everything is
        // deselected before the normal click. The editor used here is this handler's own editor.
        if (FUtilities.hasComments(editor.getDocument(), 0L) && ((CommentHandler) editor.getDocument().getHandler(3)).getEditCommentShape(editor) != null) {
            editor.getMediator().deSelectAll();
        }
        super.onClick(param1View, param1MotionEvent);
    }

    @Override
    public void onRelease(View param1View, MotionEvent param1MotionEvent) {
        super.onRelease(param1View, param1MotionEvent);
    }


}
