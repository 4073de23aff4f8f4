package emo.ss.beans.formulabar;

import android.content.Context;
import android.view.KeyEvent;
import android.view.View;

import app.util.ErrorDialog;
import office.ui.labels.FormulaStrings;
import app.sheet.keys.InCellEditor;
import app.formula.FormulaParser;
import app.sheet.autofilter.FormulaTipView;
import emo.wp.control.Caret;
import app.editor2.CaretListener;
import doc.model.api.AttributeSet2;
import com.android.java.awt.event.AwtEventListener;
import emo.commonkit.UndoHelper;
import emo.commonkit.number.FormulaParsingException;
import emo.commonkit.number.TextUtil;
import emo.doors.AttributedObject;
import emo.doors.BasicRange;
import emo.doors.undo.ECompoundEdit;
import emo.doors.undo.EUndoManager;
import emo.interfaces.ss.CellEditorHost;
import emo.interfaces.ss.FormulaBar2;
import emo.interfaces.ss.SpreadsheetBook;
import emo.interfaces.ss.Worksheet;
import emo.main.ApplicationPane;
import emo.main.MainApp;
import emo.main.SystemConfig;
import emo.simpletext.control.CaretEvent;
import emo.simpletext.control.SimpleTextView;
import emo.ss.ctrl.SheetView;
import emo.ss.kit.FormulaKit;
import emo.ss.model.copy.CopyState;
import emo.ss.model.event.ERangeEvent;
import emo.ss.model.event.RangeChangeListener;
import emo.ss.model.undo.SSStateEdit;
import emo.ss.model.state.SheetViewModel;
import java.util.HashMap;
import java.util.Vector;

/**
 * 公式栏
 */
 
public class FormulaBar implements AwtEventListener, RangeChangeListener, CaretListener, FormulaBar2, AttributedObject {
		public static FTextArea formula;

		private String currentFuncNames[];
		
		private FunctionListPane funcListPane;
	
		private FormulaTipView messagePanel;// 函数提示信息面板
		
		private boolean messageShow;
		
		private FormulaBarViewInteractive formulaBarViewInteractive;
		
		boolean formulaBarEnable = true;
		
		private String addrText;

		private String formulaText;
		
		private Context mContext;

		private String text;

		private boolean flag;
		
		private String oldFront = "";

		private String oldBack = "";	

		private boolean isDisplay = true;

		private boolean eventFlag;

		
		public void addScrollPane() 
		{
		}

		/**
		 * 插入函数并记录撤消.
		 */
		@Override
		public void addFunction(String name)
		{
			addFunction(name, true);
		}
		
		
		public void addFunction(String name, boolean record) 
		{
			SheetView table = getTable();
			// A disabled bar ignores function insertion.
			if (table == null || !formulaBarEnable)
				return;
			SpreadsheetBook book = table.getModel();
			Worksheet sheet = table.getActiveSheet();
			// While a cell is being edited, inserting a function only commits that edit.
			if (table.isEditing()) {
				enterButtonClick();
			} else {
				ECompoundEdit edit;
				if (record) {
					edit = new ECompoundEdit();
				} else {
					edit = null;
				}
				Object result = this.addFunction(sheet, name, edit);
				// An Object[] result means the function was written directly, and it carries the
				// selection and row-view vectors. A HashMap result means the cell must be opened
				// for editing with a partial formula.
				if (result instanceof Object[]) {
					Object[] value = (Object[]) result;
					Vector selectV = (Vector) value[0];
					Vector rowView = (Vector) value[1];
					if (edit != null) {
						edit.end();
						// Only these function names get an undo label; any other name is recorded
						// with an empty one.
						String undoName = name.equals("SUM") ? "\u81ea\u52a8\u6c42\u548c"
								: name.equals("AVERAGE") ? FormulaStrings.averageItem
								: name.equals("COUNT") ? FormulaStrings.countItem
								: name.equals("COUNTA") ? "\u8ba1\u6570\u503c"
								: name.equals("MAX") ? FormulaStrings.maximumItem
								: name.equals("MIN") ? FormulaStrings.minimumItem : "";
						UndoHelper.recordEdit(edit, book, undoName);
						// Relies on recordEdit having just made this compound edit the next to be
						// undone. The stored selection is restored on undo.
						SSStateEdit slf = (SSStateEdit) ((ECompoundEdit) UndoHelper.getCurrentUndoManager().editToBeUndone());
						slf.setSelectVector(selectV, rowView);
					}
					refreshBarStatus(0);
					
				} else if (result instanceof HashMap) {
					HashMap map = (HashMap) result;
					BasicRange dvrange = (BasicRange) map.get("dashedRange");
					if (dvrange != null) {
						table.getSelectRange().setRange(dvrange.r0(), dvrange.c0(),
								dvrange.r1(), dvrange.c1(), true);
					}

					int row = (Integer) map.get("editRow");// 行
					int column = (Integer) map.get("editCol");// 列
					String fName = (String) map.get("fName");// 函数头
					String formulaContent = (String) map
							.get("address");// 函数内容
					BasicRange bRange = (BasicRange) map
							.get("lastRange");
					// getEWord opens the cell editor; with isDisplay false, any
					// disPlayFormulaBorder call made during it does nothing, and the border is
					// applied once at the end of this branch.
					isDisplay = false;
					SimpleTextView eWord = getEWord(row, column);
					isDisplay = true;
					if (eWord != null) {

						if (bRange != null) {
							Vector<BasicRange> columnV = new Vector<>();
							columnV.add(bRange);
							table.getActiveSheet().setSelectVector(columnV,
									true);
						}
						CellEditorHost cellEditor = MainApp.getInstance().getMainControl()
								.getSsMainControl().getCellEditor();

						if (cellEditor != null && cellEditor instanceof InCellEditor) {
							String string1 = fName;
							String string2 = formulaContent;
							String result2 = string1 + string2 + ")";
							InCellEditor incell = (InCellEditor) cellEditor;
							long startOffset = incell.getStartOffset();
							incell.setFormulaText(result2);
							oldFront = fName;
							oldBack = ")";
							// Selects the argument between the function head and the closing ')'.
							// Example: "=SUM(" plus "A1:A5" gives "=SUM(A1:A5)", selecting 5 to
							// 10. The cell editor gets the same range shifted by startOffset.
							formula.select(fName.length(), result2.length() - 1);
							eWord.select(
									formula.getSelectionStart() + startOffset,
									startOffset + formula.getSelectionEnd());
						}
					}

					disPlayFormulaBorder();
				}
			} // end of else
		} // end of addFunction
		

		public void addFunction(int[] range, String addr, String old,
				boolean enterable) 
		{
			if (old == null) {
				return;
			}
			SimpleTextView eWord = this.getEWord();
			if (eWord != null) {
				eWord.setEditable(false);
			}

			int start = range[0];
			// Clamped so a range past the end of old cannot overrun it.
			int end = old.length() < range[1] ? old.length() : range[1];

			try {
				// When the character before the insertion point fails getFlag, a "+" joins the new
				// address to what precedes it.
				if (start != 0
						&& !getFlag((char) '=', (char) old.substring(start - 1,
								start).charAt(0))) {
					oldFront = old.substring(0, start) + "+" + addr;
				} else {
					oldFront = old.substring(0, start) + addr;
				}
				oldBack = old.substring(end);
				// The result must start with a character accepted by getFlag, otherwise "=" is
				// prefixed. An empty front also gets "=".
				if (oldFront.length() == 0 || !getFlag((char) oldFront.charAt(0), (char) oldFront.charAt(0)))
					oldFront = "=" + oldFront;
			} catch (Exception e) {
				// 位置越界时保持原有内容
			}

			// 将最后一个右括号及其后的内容移到后半部分
			int pos = oldFront.lastIndexOf(')');
			int crot = pos == -1 ? oldFront.length() : pos;
			if (crot != oldFront.length()) {
				oldBack = oldFront.substring(crot) + oldBack;
				oldFront = oldFront.substring(0, crot);
			}

			addr = oldFront.concat(oldBack);
			if (eWord != null) 
			{
				SheetView table = getTable();
				if (table != null) {
					((InCellEditor) table.getCellEditor())
							.replaceText(addr);
					formula.setText(addr);
					formula.getCaret().moveCaret(crot);
					table.refreshCellEditor();
					if (enterable) {
						eWord.setEditable(true);
						table.stopEditing();
						// If stopEditing did not end editing, formula-select mode is kept on.
						if (table.isEditing())
							MainApp.getInstance().getMainControl()
									.getSsMainControl()
									.setFormulaSelectFlag(true, true);
					}
				}

			}
		}

		public boolean canTransferKeyEvent(KeyEvent PKeyEvent) {
			return true;
		}

		@Override
		public void cancelButtonClick() {
			SheetView table = getTable();
			if (table != null) {
				CellEditorHost cellEditor = MainApp.getInstance().getMainControl().getSsMainControl().getCellEditor();
				if (cellEditor instanceof InCellEditor) {
					SimpleTextView editor = ((InCellEditor) cellEditor).getCellEditor();
					if (editor != null) {
						editor.setEditable(true);
					}
				}
				// When not editing, cancel clears the copy marquee instead.
				if (table.isEditing()) {
					table.cancelEditing();
				} else {
					CopyState.clearCopyRange();
					CopyState.setCancelled(true);
					table.getSelectRange().refresh();
				}
				refreshBarStatus(0);
				table.refreshView();
			}
		}

		@Override
		public void caretUpdate(CaretEvent event) {
			// Set by editingStopped while it clears the bar, so clearing the text does not reopen
			// tips or formula selection.
			if (eventFlag) {
				return;
			}
			if (getTable() != null && formula.isEnabled()) {
				// Toggles rather than sets. changeSelectRange sets flag to true while it rewrites
				// the text, so the caret events it causes flip flag to false and skip the
				// reference clearing below. Every path out must toggle back, as at the early
				// return and at the end.
				flag ^= true;
				if (getTable() != null && getTable().getCellEditor() != null
						&& getTable().getCellEditor() instanceof InCellEditor) {
					if (formula.getCaret() == null) {
						flag ^= true;
						return;
					}
					String text = getTable().getCellEditor().getCellEditor().getText();
					// 去掉末尾的结束符
					String content = text.substring(0, text.length() - 1);
					int start = (int) formula.getCaret().getDot();
					int end;
					if (formula.getSelectedText() != "" && content != null) {
						start = (int) formula.getSelectionStart();
						end = (int) formula.getSelectionEnd();
					} else {
						end = -1;
					}
					if (start <= 0 && end < start) {
						end = start;
					}
					char first;
					if (content.length() >= start && start >= 0 && content.length() > 0) {
						first = content.charAt(0);
					} else {
						first = '\0';
					}
					SheetView table = getTable();
					boolean isFormula = FormulaKit.isFormulaStart(first);
					// A lone '@' does not count as a formula start.
					if (first == '@' && content.length() <= 1) {
						isFormula = false;
					}
					if (content.length() >= start && start >= 0) {
						oldFront = content.substring(0, start);
						oldBack = end != -1 && content.length() >= end ? content.substring(end) : content.substring(start);
					}
					if (flag) {
						boolean formulaSelect = table.getSsMainControl().isFormulaSelect();
						boolean startsFormula = FormulaKit.isFormulaStart(first);
						ApplicationPane[] panes = MainApp.getInstance().getMainControl().getNavigation().getApplicationPanes(0);
						if (panes != null) {
							for (int i = 0; i < panes.length; i++) {
								Object applicationInfo = panes[i].getApplicationInfo(3, null);
								if (applicationInfo instanceof SheetView) {
									((SheetView) applicationInfo).getSelectRange().clearReferenceRanges();
								}
							}
						}
						table.getSsMainControl().setFormulaSelectFlag(isFormula, startsFormula);
						if (formulaSelect != isFormula && isFormula && event != null) {
							disPlayFormulaBorder();
						}
					}
					if ((content.length() > 0 ? !showSelectListPane(content) : true) && isFormula) {
						InCellEditor cellEditor = (InCellEditor) table.getSsMainControl().getCellEditor();
						SimpleTextView editor = cellEditor.getCellEditor();
						editor.setInputAttrbutes(cellEditor.getInputAttributes());
						if (event != null) {
							showFuntionTip(table, content, (int) event.getDot(), editor, cellEditor);
							if (!formula.isCaretUpdatedByTouching() && formula.getCaret().isVisible()) {
								showFunctionNames(table, content, (int) event.getDot(), editor, cellEditor);
							} else {
								FunctionListPane funcListPane = this.funcListPane;
								if (funcListPane != null && funcListPane.isShowing()) {
									this.funcListPane.hideFunctions();
								}
							}
						}
					} else {
						table.hideMessage();
						getMessagePanel().hide(true);
						messageShow = false;
					}
					if (!UndoHelper.inUndoRedo) {
						refreshBarStatus(0);
					}
				}
				flag ^= true;
			}
		}

		@Override
		public void changeSelectRange(ERangeEvent event) {
			SheetView table = getTable();
			if (table == null) {
				return;
			}
			Worksheet activeSheet = table.getActiveSheet();
			int regionViewID = ((SheetViewModel) activeSheet.getSheetViewModel(table.getActiveSheetViewID()))
					.getRegionViewID();
			// Ignores events from any region view other than the active one.
			if (table.getActiveRegionViewID() != regionViewID) {
				return;
			}
			String text = formula.getText();
			int type = event.getType();
			CellEditorHost cellEditor = table.getCellEditor();
			SimpleTextView editor = null;
			View view;
			if (cellEditor == null) {
				view = null;
			} else {
				view = table.getCellEditor().getEditorComponent();
			}
			if (view instanceof SimpleTextView) {
				editor = (SimpleTextView) view;
			}
			if (editor == null) {
				return;
			}
			setSelectRangeStr(event.getSelectRangeString());
			long startOffset = table.getCellEditor().getStartOffset();
			AttributeSet2 inputAttributes = editor.getInputAttributes();
			flag = true;
			if (type == ERangeEvent.REPLACE) {
				// 只替换引用中工作表名之后的地址部分
				long oldStart = event.getOldStringPosition() + startOffset;
				long oldEnd = event.getOldStringLength() + oldStart;
				int from = (int) (oldStart - startOffset);
				int to = (int) (oldEnd - startOffset);
				// Looks for '!' only inside the old reference, with the end clamped to the text.
				// Example: an old reference "Sheet2!A1" of length 9 gives sheetMark 6, so only the
				// two characters "A1" are replaced. With no '!', sheetMark is -1 and the whole
				// reference is replaced.
				long sheetMark = text.substring(from < 0 ? 0 : from, to >= text.length() ? text.length() - 1 : to)
						.indexOf('!');
				long replaceStart = oldStart + sheetMark + 1L;
				long replaceEnd = event.getOldStringLength() + replaceStart - sheetMark - 1L;
				String selectRangeString = event.getSelectRangeString();
				int indexOf = selectRangeString.indexOf('!');
				String address = indexOf != -1 ? selectRangeString.substring(indexOf + 1) : selectRangeString;
				((EUndoManager) editor.getUndoManager()).discardAllEdits();
				editor.initActiveCompoundEdit();
				editor.replaceSelection(address, replaceStart, replaceEnd, inputAttributes);
				text = editor.getText();
				String oldBack = this.oldBack;
				if (oldBack != null) {
					Caret caret;
					long dot;
					// A tail of just ")" leaves the caret before the last character. Any other
					// tail leaves the caret before that tail, so the next reference lands at the
					// same spot.
					if (oldBack.trim().equals(")")) {
						caret = editor.getCaret();
						dot = startOffset + editor.getText().trim().length() - 1L;
					} else {
						caret = editor.getCaret();
						dot = startOffset + editor.getText().trim().length() - this.oldBack.trim().length();
					}
					caret.moveCaret(dot);
				}
				disPlayFormulaBorder();
			} else if (type == ERangeEvent.NORMAL) {
				if (event.getSelectRangeString().equals("")) {
					return;
				}
				String oldFront = this.oldFront;
				String front;
				if (oldFront != null && oldFront.length() != 0) {
					front = this.oldFront;
				} else {
					front = "=";
				}
				char frontRangeString = getFrontRangeString(front);
				text = new StringBuilder().append(front)
						.append(frontRangeString == '\0' ? event.getSelectRangeString()
						: frontRangeString + event.getSelectRangeString()).toString();
				String oldBack = this.oldBack;
				if (oldBack != null && oldBack.length() > 0) {
					StringBuilder builder;
					// If getFlag rejects the first character of the tail, the list separator goes
					// between the new reference and the tail.
					if (getFlag(this.oldBack.charAt(0))) {
						builder = new StringBuilder();
						builder.append(text);
					} else {
						builder = new StringBuilder();
						builder.append(text);
						builder.append(TextUtil.getListSeparator());
					}
					text = builder.append(this.oldBack.trim()).toString();
				}
				long end = editor.getText().length() + startOffset;
				// Formula-check mode lasts only for this parse. Only error w10003 aborts and
				// restores the selection; any other parse error still lets the text be inserted.
				try {
					ErrorDialog.setFormulaCheck(true);
					FormulaParser.parse(text, activeSheet);
				} catch (FormulaParsingException e) {
					ErrorDialog.setFormulaCheck(false);
					// 仅对该错误给出提示并恢复选区
					if ("w10003".equals(e.getErrorID())) {
						ErrorDialog.showError(e.getErrorID());
						table.getSelectRange().resetSelection();
						return;
					}
				} finally {
					ErrorDialog.setFormulaCheck(false);
				}
				((EUndoManager) editor.getUndoManager()).discardAllEdits();
				editor.initActiveCompoundEdit();
				editor.replaceSelection(text, startOffset, end, inputAttributes);
				String oldBack1 = this.oldBack;
				if (oldBack1 != null) {
					Caret caret;
					long dot;
					if (oldBack1.trim().equals(")")) {
						caret = editor.getCaret();
						dot = startOffset + editor.getText().trim().length() - 1L;
					} else {
						caret = editor.getCaret();
						dot = startOffset + editor.getText().trim().length() - this.oldBack.trim().length();
					}
					caret.moveCaret(dot);
				} else {
					disPlayFormulaBorder();
				}
				table.refreshCellEditor();
			}
			// The cell editor's trailing '\r' is not shown in the bar.
			String shown = text.endsWith("\r") ? text.substring(0, text.length() - 1) : text;
			formula.setText(shown);
			table.refreshCellEditor();
			if (MainApp.getInstance().getMainControl().getSsMainControl().canSelection()) {
				MainApp.getInstance().getMainControl().getSsMainControl()
						.setStatus(table.getModel().getSheet(), "\u9009\u53d6");
			}
			editor.repaint();
			flag = false;
		}

		public void clearCurrentFuncNames() {
			currentFuncNames = null;
		}

		@Override
		public void clearField() {
		}

		@Override
		public void disPlayFormulaBorder() {
			disPlayFormulaBorder(false);
		}

		public void disPlayFormulaBorder(boolean edit) 
		{
			if (isDisplay) {
				SheetView table = getTable();
				if (table != null) {
					table.applyFormulaInput(edit);
				}
			}
		}

		@Override
		public void dispose() 
		{
			addrText = null;
			formulaText = null;
			if (this.messagePanel != null) {
				this.messagePanel.clear();
				this.messagePanel = null;
				messageShow = false;
			}
			oldFront = null;
			oldBack = null;
			if (formula != null) {
				formula.removeCaretListener(this);
				formula.clearReference();
				formula.dispose(false);
				formula = null;
			}

			if (this.funcListPane != null) {
				this.funcListPane.dispose();
				this.funcListPane = null;
			}

			if (this.formulaBarViewInteractive != null) {
				formulaBarViewInteractive.dispose();
				formulaBarViewInteractive = null;
			}
			mContext = null;
		}

		public void doLayout() {
		}

		public void editFunctionDialogClosed() {
		}

		@Override
		public void editingStopped() {
			oldFront = "";
			oldBack = "";
			flag = false;
			currentFuncNames = null;
			FunctionListPane funcListPane = this.funcListPane;
			if (funcListPane != null) {
				funcListPane.hideFunctions();
			}
			FormulaBarViewInteractive formulaBarViewInteractive = this.formulaBarViewInteractive;
			if (formulaBarViewInteractive != null) {
				if (formulaBarViewInteractive.isUsingFormulaBar()) {
					this.formulaBarViewInteractive.setUsingFormulaBar(false);
					eventFlag = true;
					formula.setText("");
					eventFlag = false;
					refreshBarStatus(0);
					getMessagePanel().setVisible(false);
					// On phones the bar stays visible after editing.
					if (!SystemConfig.PHONE) {
						this.formulaBarViewInteractive.hide();
					}
					this.formulaBarViewInteractive.resetSize();
				} else if (!SystemConfig.PHONE) {
					this.formulaBarViewInteractive.hide();
				}
			}
		}

} // end of FormulaBar
