/*
 * Undo step that replays one table range operation, chosen by kind, through TableRangeEditor. For
 * every kind except 9, undo and redo run the same operation. For kind 9, flag decides which of the
 * two directions acts at all. Each constructor fills only the data its kinds read: offsets for
 * kinds 0, 1, 2, 10 and 12, attrs for 3 and 4, and the event and start offset for 9.
 */
package emo.table.model.undo;

import doc.model.api.Document2;
import doc.model.api.DocumentEvent;
import app.editor2.CheckerController;
import app.table.model.Table;
import app.table.model.TableCell;
import emo.doors.info.SheetOptions;
import emo.interfacekit.table.TableUtils;
import emo.simpletext.control.SimpleTextView;
import emo.simpletext.control.TextControl;
import emo.simpletext.model.ChangeEvent;
import emo.simpletext.model.undo.BaseUndo;
import emo.table.model.TableRangeEditor;
import emo.wp.funcs.spgm.EngSpGmChecker;
import emo.wp.model.WPDocument;

public class TableOpUndo extends BaseUndo {
	private Table table;
	private int kind;
	private TableCell attrs;
	
	private long[] offsets;
	private long startOffset;
	
	private int flag = -1;  //0 撤消；1  重做
	private DocumentEvent spanInfo;
	
	
	public TableOpUndo(Table table, int kind) {
		this.table = table;
		this.kind = kind;
	}

	public TableOpUndo(Table table, TableCell attrs, int kind) {
		this.table = table;
		this.attrs = attrs;
		this.kind = kind;
	}

	/**
	 * The table's start offset is read here, at construction, so a later kind 9 replay can lay the
	 * table out again from that position.
	 */
	public TableOpUndo(Table table, DocumentEvent e, int kind, int type) {
		this.table = table;
		this.spanInfo = e;
		this.kind = kind;
		startOffset = table.getStartOffset();
		this.flag = type;
	}

	public TableOpUndo(Table table, long[] offsets, int kind) {
		this.table = table;
		this.offsets = offsets;
		this.kind = kind;
	}
	
	//恢复单词拼写检查
	private void resetSpellChecker(Document2 document) {
		//恢复单词拼写检查
		SimpleTextView textView = TextControl.getInstance().getEWord(document);
		if (textView != null) {
			if (SheetOptions.isShowTips() || SheetOptions.isShowCellBorders()) {
				CheckerController checker = textView.getChecker();
				if (checker != null && checker instanceof EngSpGmChecker) {
					((EngSpGmChecker) checker).resetChecker();
				}
			}
		}
	}

	private void undoOrRedo(boolean undo) {
		switch(kind) {
			case 0: {
				TableRangeEditor.removeCellFlags(table, offsets);
			}
			break;
			// Kind 12 removes borders and then, with no break, also removes lines exactly as kind
			// 1 does.
			case 12: {
				TableRangeEditor.removeCellBorders(table, offsets);
			}
			// falls through
			case 1: {
				TableRangeEditor.removeCellLines(table, offsets);
			}
				break;
			case 2: {
				// The first two offsets are narrowed to int and passed as the row bounds to
				// delete.
				TableRangeEditor.deleteRows(table, (int)offsets[0], (int)offsets[1]);
			}
				break;
			case 3: {
				TableRangeEditor.deleteRange(table, attrs);
			}
				break;
			case 4: {
				TableRangeEditor.removeRange(table, attrs);
			}
				break;
			case 5: {
				TableRangeEditor.applyFormatRevision(table);
			}
				break;
			// Kinds 6 and 8 share one path: merge ranges are normalized before the insert revision
			// is applied.
			case 6:
			case 8: {
				TableRangeEditor.normalizeMergeRanges(table.getDocument(), table);
				TableRangeEditor.applyInsertRevision(table);
			}
				break;
			case 7: {
				TableRangeEditor.applyDeleteRevision(table);
			}
				break;
			case 9: {
				// && binds tighter than ||, so this runs only on undo when flag is 0 or on redo
				// when flag is 1; in any other combination nothing happens.
				if(undo && flag == 0 || !undo && flag == 1) {
					Document2 document = table.getDocument();
					// If the table is no longer in the document's table list, there is nothing to
					// lay out, and only its merge ranges are normalized.
					if(((WPDocument)document).getTableList().indexOf(table) != -1) {
						TableUtils.relayoutOffsets(table, startOffset);
						TableRangeEditor.normalizeMergeRanges(document, table);
						
						// After the relayout, the event is given the table's new start as its
						// element index and the table's length as its offset. For example, start
						// 100 and end 160 give 60.
						long off2 = table.getStartOffset();
						((ChangeEvent) spanInfo).setElementIndex(table.getStartOffset());
						long off3 = table.getEndOffset();
						long count = off3 - off2;
						spanInfo.setOffset(count);
						
						// When the event carries no area directors, the format revision is applied
						// instead of firing a table event.
						if(spanInfo.getAreaDirectors() == null) {
							TableRangeEditor.applyFormatRevision(table);
						} else {
							TableRangeEditor.fireTableEvent(document, table, spanInfo);
						}
						this.resetSpellChecker(document);
					} else {
						TableRangeEditor.normalizeMergeRanges(document, table);
					}
				}
			}
				break;
			case 10: {
				TableRangeEditor.updateRanges(table, offsets);
			}
				break;
			case 11: {
				TableRangeEditor.clearRangeContent(table);
			}
				break;
		}
	}

	@Override
	public void die() {
		table = null;
		attrs = null;
		offsets = null;
		spanInfo = null;
	}

	@Override
	public boolean redo() {
		if (canRedo()) {
			undoOrRedo(false);
			return true;
		}
		return false;
	}

	@Override
	public boolean undo() {
		if (canUndo()) {
			undoOrRedo(true);
			return true;
		}
		return false;
	}

}
