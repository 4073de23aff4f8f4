/*
 * Replays or reverses an insert or removal of rows or elements at an index inside a table. Only
 * kind 1 acts; for any other kind, undo and redo just report success. The content must be a
 * TableRow[] or a TableElement[]. Its length gives how many entries to take out, and the array
 * itself is what gets put back. Each direction runs under the document's write lock, and undo also
 * sends a table-range event to the listener.
 */
package emo.table.model.undo;

import app.table.model.Table;
import app.table.model.TableElement;
import app.table.model.TableRow;
import doc.model.api.Document2;
import doc.model.api.DocumentEvent;
import emo.simpletext.model.undo.BaseUndo;
import emo.table.model.TableChangeEvent;

public class ReplaceUndo extends BaseUndo{

	private Table target;

	private int offset;

	private Object content;

	private boolean insert;

	private int kind;

	private DocumentEvent listener;

	/**
	 * Set after the listener has been told, so repeated undo calls send the event only the first
	 * time.
	 */
	private boolean notified = false;

	/**
	 * @param target 当前块
	 * @param offset 从下标为offset位置起替换
	 * @param content 替换的内容
	 * @param insert 是否是插入操作
	 * @param kind 类型，为1时才执行替换
	 * @param listener 监听
	 */
	public ReplaceUndo(Table target, int offset, Object content, boolean insert, int kind, DocumentEvent listener) {
		this.target = target;
		this.offset = offset;
		this.content = content;
		this.insert = insert;
		this.kind = kind;
		this.listener = listener;
	}

	private void setNotified(boolean notified) {
		this.notified = notified;
	}

	@Override
	public void die() {
		target = null;
		content = null;
	}

	@Override
	public boolean redo() {
		if (canRedo()){
			if (kind == 1) {
				try {
					target.getDocument().writeLock();

					// A redone removal replaces content.length entries at offset with nothing. For
					// example, two rows at offset 3 remove the entries at indexes 3 and 4. A
					// redone insert replaces zero entries with content.
					if (!insert) {
						if (content instanceof TableRow[]) {
							target.replace(target.getDocument(), offset, ((TableRow[]) content).length, null, null, null);
						} else if (content instanceof TableElement[]) {
							target.replace(target.getDocument(), offset, ((TableElement[]) content).length, null, null, null);
						}
					} else {
						if (content instanceof TableRow[]) {
							target.replace(target.getDocument(), offset, 0, ((TableRow[]) content), null, null);
						} else if (content instanceof TableElement[]) {
							target.replace(target.getDocument(), offset, 0, ((TableElement[]) content), null, null);
						}
					}
				} finally {
					target.getDocument().writeUnlock();
				}
			}

			return true;
		}
		return false;
	}

	@Override
	public boolean undo() {

		if (canUndo()) {
			if (kind == 1) {
				Document2 doc = target.getDocument();
				try {
					doc.writeLock();

					// Undo mirrors redo: an insert is taken out again through the five-argument
					// replace, and a removal is put back with a zero-length replace.
					if (insert) {
						if (content instanceof TableRow[]) {
							target.replace(doc, offset, ((TableRow[]) content).length, null, false);
						} else if (content instanceof TableElement[]) {
							target.replace(target.getDocument(), offset, ((TableElement[]) content).length, null, false);
						}

						// The notification is skipped when no listener was given.
						if (listener != null && !notified) {
                            TableChangeEvent event = new TableChangeEvent(target, target, offset, null, ((TableElement[]) content), 256);
                            listener.setTableRange(event);
                            setNotified(true);
                        }
					} else {
						if (content instanceof TableRow[]) {
							target.replace(doc, offset, 0, ((TableRow[]) content), null, null);
						} else if (content instanceof TableElement[]) {
							target.replace(doc, offset, 0, ((TableElement[]) content), null, null);
						}

						if (listener != null && !notified) {
                            TableChangeEvent event = new TableChangeEvent(target, target, offset, ((TableElement[]) content), null, 256);
                            listener.setTableRange(event);
                            setNotified(true);
                        }
					}

				} finally {
					doc.writeUnlock();
				}
			}
			return true;
		}
		return false;
	}
}
