package emo.wp.funcs.comment;

import emo.graphics.objects.SolidObject;

/** The comment balloon whose copied text is being pasted (CommentHandler's paste of comments). */
public final class PasteContext {

    private static SolidObject currentShape;

    private PasteContext() {
    }

    public static void setCurrentShape(SolidObject shape) {
        currentShape = shape;
    }
}
