/*
 * Decides whether a text range may be edited or deleted. canEdit runs a chain of checks and
 * returns 1 at the first check that blocks the range, or 0 when all checks pass. countRange sends
 * its call to canEdit with the inherited word editor. containsRange accepts a range only when that
 * result is not 1 and isInRange also passes. All of these read the word field, which dispose sets
 * to null, so none of them may be called after dispose.
 */
package emo.wp.control;

import app.editor.ShapeObject;
import app.editor2.TextObjectEditor;
import doc.model.api.Document2;
import app.solid.SolidLinkUtils;
import emo.commonkit.ShapeHelper;
import emo.interfacekit.table.TableCellUtil;
import emo.interfacekit.table.TableUtils;
import emo.simpletext.control.SimpleTextView;
import emo.simpletext.control.WordInputAdapter;
import emo.simpletext.model.ElementFactory;
import emo.wp.funcs.FUtilities;
import emo.wp.funcs.field.FieldHandler;
import emo.wp.model.TextUtils2;
import emo.wp.model.WPDocument;

public class DeleteGuard extends WordInputAdapter {

    public DeleteGuard(SimpleTextView editor) {
        super(editor);
    }

    @Override
    public int canEdit(SimpleTextView editor, long offset, long length, int what) {
        if (!CommentEditor.checkEditable(offset, editor)) {
            return 1;
        }

        Document2 doc = editor.getDocument();
        // 特定区域内的内容需单独检查是否可删除
        if (ElementFactory.getAreaType(offset) == 4611686018427387904L) {
            if (!TextUtils2.isEndNoteRange(doc, offset, length)) {
                return 1;
            }
        }
        if (ElementFactory.getAreaType(offset) == 3458764513820540928L) {
            if (!TextUtils2.isFootNoteRange(doc, offset, length)) {
                return 1;
            }
        }
        // The field handler is consulted only when the document has a handler of type 4, and it
        // can refuse removal of the range.
        if (FUtilities.existHandler(4, doc)) {
            if (!((FieldHandler) doc.getHandler(4)).canRemove(offset, length)) {
                return 1;
            }
        }
        // 设置文字到形状, 保护形状编辑时插入点的位置
        if (SelectionOps.isTextObjectOffset(editor.getComponentType(), offset)) {
            TextObjectEditor toe = editor.getTextObject();
            if (toe != null) {
                long caret = toe.getInitCaretPosition();
                // Blocks an edit that starts before the text object's initial caret in the same
                // area, unless the shape is linked and is not the first in its chain. For example,
                // with the caret at 120 and an offset of 100 in the same area on an unlinked
                // shape, the method returns 1.
                if (ElementFactory.getAreaIndex(caret) == ElementFactory.getAreaIndex(offset) && offset < caret) {
                    if (!ShapeHelper.isLinked(toe.getSolidObject()) || SolidLinkUtils.isFirstSolid(toe.getSolidObject())) {
                        return 1;
                    }
                }
            }
        }
        if (!EditorUtil.canEdit(editor, offset, length)) {
            return 1;
        }
        // When the document contains tables, the range is blocked if TableUtils reports a merged
        // cell at its start or if it crosses cells between offset and offset + length.
        boolean inTable = EditDispatcher.containsTable(doc);
        if (inTable) {
            if (TableUtils.isMergedCellAt(offset, doc)) {
                return 1;
            }
            if (TableCellUtil.isCrossCellRange((WPDocument) doc, offset, offset + length)) {
                return 1;
            }
        }

        // Any floating shape in the range with delete mode 0 blocks the whole range. A null array
        // means there are no shapes to check.
        ShapeObject[] shapes = SolidLinkUtils.findSolidsInRange(doc, offset, offset + length);
        if (shapes != null) {
            // 是否可删除浮动对象
            for (ShapeObject shape : shapes) {
                if (shape.getDeleteMode() == 0) {
                    return 1;
                }
            }
        }
        return 0;
    }

    @Override
    public int countRange(long offset, long length, int what) {
        return canEdit(word, offset, length, what);
    }

    @Override
    public void dispose() {
        word = null;
    }

    @Override
    public boolean containsRange(long offset, long length, int what) {
        return countRange(offset, length, what) != 1 &&
                isInRange(word.getDocument(), offset, length, what);
    }

    /**
     * 检查指定范围是否可编辑
     */
    @Override
    public boolean isInRange(Document2 doc, long offset, long length, int what) {
        // Applies only the comment check, the editable-end check and the generic editability
        // check. It rejects any offset at or past the editable end computed for that offset.
        if (!CommentEditor.checkEditable(offset, word)) {
            return false;
        }
        if (offset >= WPControlUtil.getEditableEnd(doc, offset)) {
            return false;
        }
        if (!EditorUtil.canEdit(word, offset, length)) {
            return false;
        }
        return true;
    }
}
