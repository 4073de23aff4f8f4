/*
 * Handles taps in a header/footer editing view. It resolves the tapped offset and reads its area
 * type, which for text-box content comes from the shape's position. From that type it decides
 * whether to enter, keep or leave header/footer editing and where to put the caret. The base click
 * handling then runs unless the document type and click count rule it out. onTouchUp does nothing
 * while ignoreTouch is set or the view state is missing.
 */
package emo.wp.control.gesture;

import android.view.MotionEvent;
import android.view.View;

import app.editor2.SelectionHandler;
import emo.simpletext.control.SimpleTextView;
import emo.simpletext.control.TextControl;
import emo.simpletext.model.ElementFactory;
import emo.wp.control.SelectionOps;
import emo.wp.funcs.wpshape.WPShapeUtil;

public class HeaderFooterMouseHandler extends BaseMouseHandler {

    private            boolean ignoreTouch;

    public HeaderFooterMouseHandler(SimpleTextView editor) {
        super(editor);
    }

    @Override
    public void onTouchUp(View param1View, MotionEvent param1MotionEvent) {
        if (ignoreTouch) return;
        if(editor.getViewState()==null){
            return;
        }
        super.onTouchUp(param1View, param1MotionEvent);
    }

    @Override
    public void onSelectionDrag(MotionEvent startEvent, MotionEvent endEvent) {
        super.onSelectionDrag(startEvent, endEvent);
    }

    @Override
    public void onPress(MotionEvent param) {
        super.onPress(param);
    }

    @Override
    public void onClick(View param1View, MotionEvent param1MotionEvent) {
        ignoreTouch = false;
        SelectionHandler sh = editor.getCaret();
        sh.moveTo2(param1MotionEvent.getX(), param1MotionEvent.getY());
        long off = -1L;
        boolean[] isLast = new boolean[]{true, true};
        // If no offset is found at the mouse point, the offset comes from the raw touch
        // coordinates; otherwise it is searched near that offset. Slot 0 of isLast then gives the
        // caret bias.
        long startOff = SelectionOps.offsetAt(editor, editor.getMousePoint());
        if (startOff < 0) {
            off = editor.getUI().getOffsetAtXY(param1MotionEvent.getX(), param1MotionEvent.getY(), isLast, false);
        } else {
            off = editor.getUI().getOffsetNear(startOff, param1MotionEvent.getX(),
                    param1MotionEvent.getY(), isLast, false);
        }
        long type2 = ElementFactory.getAreaType(off);
        //落在文本框上时，按其形状所在位置判断区域
        if (type2 == 5764607523034234880L && editor.getTextObject() != null && TextControl.isTableContentType(editor.getComponentType())) {
            long offset = WPShapeUtil.getShapeOffset(editor.getDocument(), editor.getTextObject().getSolidObject());
            type2 = ElementFactory.getAreaType(offset);
        }
        //页眉或页脚区域
        if (type2 == 1152921504606846976L || type2 == 2305843009213693952L) {
            //双击选择区域，才进入页眉页脚编辑状态
            if (editor.isDoubleClick()) {
                editor.setHFEditing(true, editor.getMousePoint(), type2 == 1152921504606846976L ? true : false);
                sh.updateSelection(off, isLast[0], false, false, false);
            } else if (editor.getHFEditing()) {
                sh.updateSelection(off, isLast[0], false, false, false);
            }
        } else {
            // A tap outside header and footer areas always turns header/footer editing off and
            // moves the caret to the tapped offset.
            editor.setHFEditing(false, editor.getMousePoint(), type2 == 1152921504606846976L ? true : false);
            sh.updateSelection(off, isLast[0], false, false, false);
        }
		
	    /* 获取光标 */
        int caretType = editor.getViewState().getMVInfo().getClickCount();
        // The base click is skipped only when the click count is 47, 48 or 9 and the document type
        // is 3.
        if (caretType != 47 && caretType != 48 && caretType != 9
                || TextControl.getDocType(editor.getDocument()) != 3) {
            super.onClick(param1View, param1MotionEvent);
        }
    }

    @Override
    public void onRelease(View param1View, MotionEvent param1MotionEvent) {
        super.onRelease(param1View, param1MotionEvent);
    }


    /**
     * Only the editor reference is dropped; the touch state is not released here.
     */
    @Override
    public void release() {
        editor = null;
    }


}
