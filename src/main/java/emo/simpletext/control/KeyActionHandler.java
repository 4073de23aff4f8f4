package emo.simpletext.control;

import emo.simpletext.model.ElementFactory;
import emo.wp.control.SelectionOps;
import com.android.java.awt.Point;
import com.android.java.awt.Rectangle;
import com.android.java.awt.event.ActionEvent;

import app.ui.labels2.MenuLabels;
import app.editor2.EditorActions;
import app.editor2.SelectionHandler;
import app.editor2.ViewMarker;
import doc.model.api.AttributeSet2;
import doc.model.api.Document2;
import doc.model.api.Element2;
import doc.model.api.UndoManager;
import layout.view.LayoutView;
import emo.doors.undo.EUndoManager;
import emo.main.MainApp;
import emo.simpletext.model.ESimpleAttributeSet;
import emo.simpletext.model.ElementCursor;
import emo.simpletext.model.ParagraphUtil;
import emo.simpletext.model.STAttrStyleManager;
import emo.simpletext.view.TextLayout;
import emo.wp.control.EditorUtil;

public class KeyActionHandler implements ViewMarker, Runnable {

	public static final int ALT_MASK = 8;
	public static final int CTRL_MASK = 2;
	public static final int META_MASK = 4;
	public static final int SHIFT_MASK = 1;
	protected boolean isNeedFire4Backspace;
	protected Rectangle visibleRect = new Rectangle();
	protected boolean[] biasRet = { true };
	protected int mask;
	protected int index;
	protected SimpleTextView actionWord;

	public KeyActionHandler(int mask, int index) {
		this.mask = mask;
		this.index = index;
	}

	public KeyActionHandler(int mask, int index, SimpleTextView actionWord) {
		this.mask = mask;
		this.index = index;
		this.actionWord = actionWord;
	}

	public KeyActionHandler(SimpleTextView actionWord) {
		this.actionWord = actionWord;
	}

	public static void checkDotAndTextBox(SimpleTextView actionWord, long point) {
	}

	public static void resetAutoShapeOff(SimpleTextView actionWord) {
	}

	public void actionPerformed(ActionEvent e) {
		SimpleTextView actionWord = this.actionWord;
		if (actionWord == null) {
			if (e != null && mask != 20) {
				Object o = e.getSource();
				if (!(o instanceof SimpleTextView))
					return;
				actionWord = (SimpleTextView) o;
			}
		}
		if (actionWord == null)
			return;
		if (actionWord.isOnlyRead()) {
			if (mask != CTRL_MASK || index != 31)
				return;
		}

		if (actionWord.getActionManager() != null) {
			int type;
			if (mask == 3 && index == 86) {
				type = 609;
			} else if (mask == 0 && index == 4) {
				type = 415;
			} else if (mask == 1 && index == 4 || mask == 0 && index == 61 || mask == 1 && index == 61) {
				type = 927;
			} else if (mask == 0 && index == 111) {
				type = 864;
			} else if (mask == 1 && index == 121) {
				type = 998;
			} else if (mask == 0 && index == 525) {
				type = 1006;
			} else if (mask == 2 && (index == 53 || index == 54)) {
				type = 0;
			} else if (index == 136) {
				type = 0;
			} else if (index == 141 || index == 139) {
				type = 1015;
			} else if (mask == 0 && index == 66) {
				type = actionWord.getComponentType() == 14 ? 751 : 767;
			} else if (mask == 9 && index == 31) {
				type = 1022;
			} else {
				type = 1023;
			}

			// in this protection state only the caret keys and explicitly allowed keys pass
			if (TextControl.getProtectType(actionWord.getDocument()) == 3) {
				if (index != 21 && index != 22 && index != 122 && index != 123
						&& !EditorUtil.isKeyAllowed(actionWord, mask, index))
					return;
			}
			if (!actionWord.getActionManager().actionBegin(actionWord, type)) {
				return;
			}
		}
		if (mask == 0) {
			if (index == 4) {
				actionWord.getInputAttrManager().save();
			}
			singleKeyAction(e, actionWord);
			if (index == 4) {
				actionWord.getInputAttrManager().restore();
				if (isNeedFire4Backspace == false) {
					return;
				}
				actionWord.getActionManager().actionEnd(actionWord, 6);
				return;
			}

			if (index == 67) {
				actionWord.getActionManager().actionEnd(actionWord, 6);
				return;
			}
			if (index == 111) {
				EditorActions actionManager = actionWord.getActionManager();
				if (actionManager == null || MainApp.getInstance().getAppType() == 2
						|| !TextControl.isSlideType(actionWord.getComponentType()))
					return;
				actionManager.actionEnd(actionWord, 6);
				return;
			}
			if (index == 66 || TextControl.isNavigationKey(index)) {
				return;
			}
		} else if (mask == SHIFT_MASK) {
			shiftAction(e, actionWord);
			if (index == 140) {
				actionWord.getActionManager().actionEnd(actionWord, 0);
				return;
			}
		} else if (mask == CTRL_MASK) {
			ctrlAction(e, actionWord);
			if (index == 91 || index == 93) {
				return;
			}
		} else if (mask == CTRL_MASK + SHIFT_MASK) {
			actionWord.getCaret().getAnchorOffset();
			ctrlShiftAction(e, actionWord);
			if (actionWord.getActionManager() == null) {
				return;
			}
		} else if (mask == CTRL_MASK + ALT_MASK) {
			ctrlAltAction(e, actionWord);
		} else if (mask == CTRL_MASK + SHIFT_MASK + ALT_MASK) {
			ctrlShiftAltAction(e, actionWord);
			if (actionWord.getActionManager() == null)
				return;
		} else if (mask == SHIFT_MASK + ALT_MASK) {
			altShiftAction(e, actionWord);
			if (actionWord.getActionManager() == null)
				return;
		} else if (mask == ALT_MASK) {
			altAction(e, actionWord);
		} else if (mask == 20) {
			this.rightMenuAction(e, actionWord);
			return;
		} else {
			return;
		}
		actionWord.getActionManager().actionEnd(actionWord, 15);
	}

	private void left(SimpleTextView aw) {
		Document2 document = aw.getDocument();
		SelectionHandler caret = aw.getCaret();
		long focusoffset = caret.getFocusOffset();
		long anchorOffset = caret.getAnchorOffset();
		boolean[] multiEdit = { true, true };
		long result;
		if (aw.getSelectionArray() != null) {
			result = Math.min(focusoffset, anchorOffset);
		} else {
			result = aw.getUI().getOffsetAt(focusoffset,
					caret.isSelecting(), multiEdit, (byte) 3,
					caret.getCaretPoint().x, caret.getCaretPoint().y,
					caret.isSelectionEmpty(), caret.getGeometry(), false);
		}

		com.android.java.awt.geom.Point2D.Float point = caret.getGeometry();
		aw.setEditingPoint(point.x, point.y);

		if (result >= 0) {
			caret.selectAt(result, false);
		}

		if (result >= 0) {
			TextControl.afterCaretMove(aw, result);
			Element2 section = document.getSection(result);
			if (document.getAttributeStyleManager().getDirection(section.getAttributes()) == 0) {
				Rectangle rect = aw.getUI().getCaretRect(result,
						caret.isSelecting());
				if (rect != null) {
					caret.setCaretPoint(new Point(rect.x, rect.y));
				}
			}
		}
	}

	private void right(SimpleTextView aw) {
		SelectionHandler caret = aw.getCaret();
		long focusOffset = caret.getFocusOffset();
		long anchorOffset = caret.getAnchorOffset();
		long result;
		boolean[] multiEdit = { false, true };
		Document2 document = aw.getDocument();
		if (focusOffset != anchorOffset) {
			result = Math.max(focusOffset, anchorOffset);
		} else {
			long offset2;
			if (focusOffset > anchorOffset) {
				offset2 = anchorOffset;
			} else {
				offset2 = focusOffset;
			}
			long areaStartOffset = document.getAreaStartOffset(offset2);
			long areaEndOffset = document.getAreaEndOffset(offset2);
			long offset;
			if (focusOffset != anchorOffset) {
				offset = Math.max(focusOffset, anchorOffset);
				if (offset >= areaEndOffset) {
					offset = areaEndOffset - 1;
				}
			} else {
				offset = focusOffset;
			}
			if (focusOffset >= areaStartOffset + 1) {
				long previous = focusOffset - 1;
				if (areaEndOffset != document.getAreaEndOffset(previous)) {
					document.getAreaEndOffset(previous);
				}
			}

			result = aw.getUI().getOffsetAt(offset,
					caret.isSelecting(), multiEdit, (byte) 1,
					caret.getCaretPoint().x, caret.getCaretPoint().y,
					caret.isSelectionEmpty(), caret.getGeometry(), false);
		}
		com.android.java.awt.geom.Point2D.Float point = caret.getGeometry();
		aw.setEditingPoint(point.x, point.y);

		if (result == document.getAreaEndOffset(aw.getSelectionStart()))
			result--;
		if (result >= 0) {
			long offset = document.getAreaEndOffset(result) - 1;
			caret.selectAt(result, (result == offset ? false : multiEdit[0]));
		}

		if (result >= 0) {
			TextControl.afterCaretMove(aw, result);
			if (multiEdit[1]) {
				Rectangle rect = aw.getUI().getCaretRect(result,
						caret.isSelecting());
				if (rect != null) {
					caret.setCaretPoint(new Point(rect.x, rect.y));
				}
			}
		}
	}

	private void up(SimpleTextView aw) {
		SelectionHandler caret = aw.getCaret();
		long focusOffset = caret.getFocusOffset();
		long anchorOffset = caret.getAnchorOffset();
		Document2 document = aw.getDocument();
		boolean[] multiEdit = { true, false };
		long offset2;
		if (focusOffset > anchorOffset) {
			offset2 = anchorOffset;
		} else {
			offset2 = focusOffset;
		}
		long areaStartOffset = document.getAreaStartOffset(offset2);
		long areaEndOffset = document.getAreaEndOffset(offset2);

		long offset = Math.min(focusOffset, anchorOffset);
		long thisline;
		if (focusOffset >= areaStartOffset + 1) {
			long previous = focusOffset - 1;
			thisline = document.getAreaEndOffset(previous);
			if (areaEndOffset != thisline) {
				areaStartOffset = document.getAreaStartOffset(previous);
			} else {
				thisline = areaEndOffset;
			}
		} else {
			thisline = areaEndOffset;
		}

		if (offset >= 0 && offset != focusOffset) {
			Rectangle rect = aw.getUI().getCaretRect(offset, false);
			if (rect != null) {
				caret.setCaretPoint(new Point(rect.x, rect.y));
			}
		}
		long result = aw.getUI().getOffsetAt(offset,
				offset == focusOffset ? caret.isSelecting() : false,
				multiEdit, (byte) 0, caret.getCaretPoint().x,
				caret.getCaretPoint().y, caret.isSelectionEmpty(),
				caret.getGeometry(), false);
		int compType = aw.getComponentType();
		if ((compType == 7 || compType == 12)
				&& offset == result
				&& TextLayout.previousCaretOffset(aw, Math.min(
						offset, anchorOffset), true) == areaStartOffset
				&& offset <= caret.getAnchorOffset()) {
			multiEdit[0] = false;
			multiEdit[1] = false;
			result = areaStartOffset;
		}
		com.android.java.awt.geom.Point2D.Float point = caret.getGeometry();
		aw.setEditingPoint(point.x, point.y);
		if (result >= 0) {
			multiEdit[0] = result != result ? false : multiEdit[0];
			if (result == thisline) {
				result = thisline - 1;
			}
			this.biasRet[0] = result == areaStartOffset ? false : multiEdit[0];
			caret.selectAt(result, this.biasRet[0]);
			TextControl.afterCaretMove(aw, result);
		}
		if (result >= 0 && multiEdit[1]) {
			Rectangle rect = aw.getUI().getCaretRect(result,
					caret.isSelecting());
			if (rect != null) {
				caret.setCaretPoint(new Point(rect.x, rect.y));
			}
		}
	}

	protected void shiftTab(SimpleTextView aw) {
	}

	public void singleKeyAction(ActionEvent e, SimpleTextView aw) {
		if (!TextControl.isNavigationKey(index)) {
			aw.initActiveCompoundEdit();
		}
		Document2 document = aw.getDocument();

		switch (index) {
			case 4: {
				backSpace(aw);
				break;
			}
			case 61: {
				tabAction(aw);
				break;
			}
			case 111: {
				if (MainApp.getInstance().getAppType() != 1
						&& MainApp.getInstance().getAppType() != 3) {
					MainApp.getInstance().getAppType();
				}
				break;
			}
			case 139: {
				if ((TextControl.getProtectType(document) == 6 || TextControl.getProtectType(document) == 7)
						&& aw.getRSManager() != null) {
					aw.getRSManager().setStatus("\u6587\u6863\u6b63\u5904\u4e8e\u4fdd\u62a4\u72b6\u6001\uff0c\u4e0d\u652f\u6301\u7f16\u8f91\u64cd\u4f5c\u3002\u5982\u9700\u4fee\u6539\u6587\u6863\u5185\u5bb9\uff0c\u8bf7\u5148\u53d6\u6d88\u6587\u6863\u4fdd\u62a4\uff0c\u4f7f\u6587\u6863\u9000\u51fa\u4fdd\u62a4\u72b6\u6001\u3002");
				}
				break;
			}
			case 525: {
				popupMenu(aw);
				break;
			}
			case 66: {
				if (aw.isNeedInputEnter()) {
					aw.stopViewEvent();
					SelectionOps.insertText(String.valueOf('\n'),
							aw, true, true, aw.getSelectionStart(), aw
							.getSelectionEnd(), false);
					aw.getActionManager().actionEnd(aw, 5);
				}
				break;
			}
			case 67: {
				if (TextControl.isWordType(aw.getComponentType())) {
					long start = aw.getCaret().getFocusOffset();
					long end = aw.getCaret().getAnchorOffset();
					long min = Math.min(start, end);
					long max = Math.max(start, end);
					long startTrans = TextControl.adjustOffset(aw, min, min);
					if (startTrans == TextControl.adjustOffset(aw, startTrans, max)) {
						AttributeSet2 attributes = document.getLeaf(startTrans).getAttributes();
						byte type = (byte) (document.getAttributeStyleManager()
								.getPlaceHolder(attributes) - 1);
						// a placeholder is selected as a whole instead of being deleted
						if (type >= 0 && type <= 8) {
							aw.startViewEvent();
							aw.getCaret().moveCaret(startTrans);
							aw.getCaret().jumpTo(startTrans + 1);
							return;
						}
					}
				}
				aw.getActionManager().delete(aw, aw.getSelectionArray());
				break;
			}
			case 19:
			case 20:
			case 21:
			case 22:
			case 122:
			case 123: {
				directionKey(aw, index);
				break;
			}
			case 124: {
				aw.getDocument().isTrackRevisions();
				break;
			}
			default:
				break;
		}
	}

	protected void altAction(ActionEvent e, SimpleTextView aw) {
	}

	protected void ctrlAction(ActionEvent e, SimpleTextView aw) {
		Document2 document = aw.getDocument();
		String undoName;
		switch (index) {
			case 4: {
				// delete the previous word
				aw.initActiveCompoundEdit();
				aw.stopViewEvent();
				long selectionStart = aw.getSelectionStart();
				if (ElementFactory.getAreaType(selectionStart) == 0
						&& selectionStart == document.getAreaStartOffset(selectionStart)) {
					aw.startViewEvent();
					return;
				}
				long wordStart = ElementFactory.getWordStart(aw, selectionStart - 1);
				long length = selectionStart - wordStart;
				if (aw.checkRemove(wordStart, length) == 1) {
					aw.startViewEvent();
					return;
				}
				aw.remove(wordStart, length, true, false);
				aw.startViewEvent();
				aw.getCaret().moveCaret(wordStart);
				undoName = "\u5220\u9664\u524d\u4e00\u5b57";
				break;
			}
			case 29: {
				aw.getActionManager().editSelectAll(aw);
				SelectionHandler caret = aw.getCaret();
				Rectangle rect = aw.getUI().getCaretRect(caret.getFocusOffset(), caret.isSelecting());
				if (rect != null) {
					caret.setCaretPoint(new Point(rect.x, rect.y));
				}
				return;
			}
			case 31: {
				aw.getActionManager().editCopy(aw);
				return;
			}
			case 45: {
				aw.getActionManager().clearParagraphFormat(aw, aw.getSelectionArray());
				return;
			}
			case 48: {
				aw.initActiveCompoundEdit();
				aw.stopViewEvent();
				ESimpleAttributeSet set = new ESimpleAttributeSet();
				long selectionStart = aw.getSelectionStart();
				long selectionEnd = aw.getSelectionEnd();
				aw.getActionManager().setParagraphAttributes(aw,
						new long[] { 1, 0, selectionStart, selectionEnd }, set);
				aw.fireUndoableEditUpdate("\u60ac\u6302\u7f29\u8fdb");
				aw.startViewEvent();
				return;
			}
			case 50: {
				aw.getActionManager().editPaste(aw, 0);
				return;
			}
			case 62: {
				aw.getActionManager().clearFontFormat(aw, aw.getSelectionArray());
				return;
			}
			case 67: {
				// delete the next word and the blanks after it
				aw.initActiveCompoundEdit();
				aw.stopViewEvent();
				long selectionStart = aw.getSelectionStart();
				long areaEndOffset = document.getAreaEndOffset(selectionStart);
				long end = areaEndOffset - 1;
				if (selectionStart >= end) {
					aw.startViewEvent();
					return;
				}
				long next = ElementFactory.getWordEnd(aw, selectionStart);
				if (next < areaEndOffset) {
					end = next;
					for (char c = document.getChar(end); c == ' ' || c == '\u3000'; c = document.getChar(end)) {
						end++;
					}
				}
				long length = end - selectionStart;
				if (aw.checkRemove(selectionStart, length) == 1) {
					aw.startViewEvent();
					return;
				}
				aw.remove(selectionStart, length, true, false);
				aw.startViewEvent();
				aw.getCaret().moveCaret(selectionStart);
				undoName = "\u5220\u9664\u4e0b\u4e00\u5b57";
				break;
			}
			case 71: {
				aw.getActionManager().barChangeFontSize(aw, false);
				return;
			}
			case 72: {
				aw.getActionManager().barChangeFontSize(aw, true);
				return;
			}
			case 19:
			case 20:
			case 21:
			case 22:
			case 122:
			case 123: {
				gotoKey(aw, index, false);
				return;
			}
			case 52: {
				aw.getActionManager().editCut(aw);
				return;
			}
			case 53: {
				if (!TextControl.isSlideType(aw.getComponentType()) && !TextControl.isCellType(aw.getComponentType())
						&& !TextControl.isEmbeddedComponent(aw.getComponentType())
						|| MainApp.getInstance().isCanRedo()) {
					UndoManager undoManager = aw.getUndoManager();
					if (undoManager instanceof EUndoManager
							&& ((EUndoManager) undoManager).editToBeRedone() == null) {
						return;
					}
					aw.getActionManager().editRedo(aw);
				}
				return;
			}
			case 54: {
				if (!TextControl.isSlideType(aw.getComponentType()) && !TextControl.isCellType(aw.getComponentType())
						&& !TextControl.isEmbeddedComponent(aw.getComponentType())
						|| MainApp.getInstance().isCanUndo()) {
					UndoManager undoManager = aw.getUndoManager();
					if (undoManager instanceof EUndoManager
							&& ((EUndoManager) undoManager).editToBeUndone() == null) {
						return;
					}
					aw.getActionManager().editUndo(aw);
				}
				return;
			}
			default:
				return;
		}
		aw.fireUndoableEditUpdate(undoName);
	}

	protected void ctrlAltAction(ActionEvent e, SimpleTextView actionWord) {
		switch (index) {
			case 31: {
				SelectionOps.insertText("\u00a9", actionWord, true, true,
						actionWord.getSelectionStart(), actionWord
								.getSelectionEnd(), false);
				break;
			}
			case 33: {
				SelectionOps.insertText("\u20ac", actionWord, true, true,
						actionWord.getSelectionStart(), actionWord
								.getSelectionEnd(), false);
				break;
			}
			case 46: {
				SelectionOps.insertText("\u00ae", actionWord, true, true,
						actionWord.getSelectionStart(), actionWord
								.getSelectionEnd(), false);
				break;
			}
			case 48: {
				SelectionOps.insertText("\u2122", actionWord, true, true,
						actionWord.getSelectionStart(), actionWord
								.getSelectionEnd(), false);
				break;
			}
		}
	}

	protected void ctrlShiftAction(ActionEvent e, SimpleTextView aw) {
		Document2 document = aw.getDocument();
		switch (index) {
			case 10: {
				// insert a column break
				aw.stopViewEvent();
				if (ElementFactory.getAreaType(aw.getCaret().getAnchorOffset()) != 0) {
					aw.startViewEvent();
					return;
				}
				aw.initActiveCompoundEdit();
				long[] selectionArray = aw.getSelectionArray();
				long start;
				if (selectionArray != null) {
					if (selectionArray[0] > 1) {
						aw.startViewEvent();
						return;
					}
					start = aw.getSelectionStart();
					aw.remove(start, aw.getSelectionEnd() - start);
					if (!isParaStart(aw, start) && !TextControl.isBreakChar(aw.getText(start - 1, 1).charAt(0))) {
						aw.insertString(start, String.valueOf('\r'), aw.getInputAttributes());
						start += 1;
					}
				} else {
					start = aw.getCaret().getFocusOffset();
					if (aw.getMediator() != null && aw.getMediator().getSelectedObjects() != null) {
						aw.startViewEvent();
						return;
					}
					if (!isParaStart(aw, start) && !TextControl.isBreakChar(aw.getText(start - 1, 1).charAt(0))) {
						SelectionOps.insertText(String.valueOf('\r'), aw, true, true,
								aw.getSelectionStart(), aw.getSelectionEnd(), false);
						start += 1;
					}
				}
				if (!aw.checkInsert(start, 1)) {
					aw.startViewEvent();
					return;
				}
				document.insertBreak(start, aw.getInputAttributes(), 1, -1);
				aw.startViewEvent();
				aw.getCaret().selectAt(start + 1, false);
				aw.fireUndoableEditUpdate("\u63d2\u5165\u5206\u680f\u7b26");
				return;
			}
			case 39: {
				// change case depending on the first letter of the selection
				if (aw.getSelectionArray() == null) {
					return;
				}
				long selectionStart = aw.getSelectionStart();
				long selectionEnd = aw.getSelectionEnd();
				String text = aw.getDocument().getText(selectionStart, selectionEnd - selectionStart).toString();
				int caseType = -1;
				for (int i = 0; i < text.length(); i++) {
					char c = text.charAt(i);
					if (c >= 'a' && c <= 'z') {
						caseType = 2;
						break;
					}
					if (c >= 'A' && c <= 'Z') {
						caseType = 1;
						break;
					}
				}
				if (caseType == -1) {
					return;
				}
				aw.getActionManager().formatChangeCase(caseType, aw, aw.getMediator());
				return;
			}
			case 48: {
				// hanging indent
				aw.initActiveCompoundEdit();
				aw.stopViewEvent();
				STAttrStyleManager attributeStyleManager = document.getAttributeStyleManager();
				ESimpleAttributeSet set = new ESimpleAttributeSet();
				long selectionStart = aw.getSelectionStart();
				long selectionEnd = aw.getSelectionEnd();
				AttributeSet2 attributes = document.getParagraph(selectionStart).getAttributes();
				float docTab = attributeStyleManager.getDocTab(document.getSection(selectionStart).getAttributes());
				float leftIndent = attributeStyleManager.getParaLeftIndent(attributes);
				int specialIndentType = attributeStyleManager.getParaSpecialIndentType(attributes);
				float specialIndentValue = attributeStyleManager.getParaSpecialIndentValue(attributes);
				float hangingValue = attributeStyleManager.getParaSpecialIndentValue(attributes);
				float newLeftIndent = 0.0F;
				if (specialIndentType == 2) {
					if (hangingValue > docTab) {
						attributeStyleManager.setParaSpecialIndentType(set, 2);
						attributeStyleManager.setParaSpecialIndentValue(set, hangingValue - docTab);
						attributeStyleManager.setParaLeftIndent(set, leftIndent);
					} else if (hangingValue != docTab) {
						float total = leftIndent + hangingValue;
						float firstLine;
						if (total > docTab) {
							firstLine = docTab - hangingValue;
						} else {
							firstLine = leftIndent;
						}
						if (total > docTab) {
							newLeftIndent = leftIndent - firstLine;
						}
						attributeStyleManager.setParaSpecialIndentType(set, 1);
						attributeStyleManager.setParaSpecialIndentValue(set, firstLine);
						attributeStyleManager.setParaLeftIndent(set, newLeftIndent);
					} else {
						attributeStyleManager.setParaSpecialIndentType(set, 0);
						attributeStyleManager.setParaSpecialIndentValue(set, 0.0F);
						attributeStyleManager.setParaLeftIndent(set, leftIndent);
					}
				} else {
					float shifted = leftIndent - docTab;
					float firstLine = shifted >= 0.0F ? specialIndentValue + docTab : specialIndentValue + leftIndent;
					if (shifted >= 0.0F) {
						newLeftIndent = shifted;
					}
					attributeStyleManager.setParaSpecialIndentType(set, 1);
					attributeStyleManager.setParaSpecialIndentValue(set, firstLine);
					attributeStyleManager.setParaLeftIndent(set, newLeftIndent);
				}
				aw.getActionManager().setParagraphAttributes(aw,
						new long[] { 1, 0, selectionStart, selectionEnd }, set);
				aw.fireUndoableEditUpdate("\u60ac\u6302\u7f29\u8fdb");
				aw.startViewEvent();
				return;
			}
			case 69: {
				SelectionOps.insertText("\u2500", aw, true, true,
						aw.getSelectionStart(), aw.getSelectionEnd(), false);
				return;
			}
			case 19:
			case 20:
			case 21:
			case 22:
			case 122:
			case 123: {
				gotoKey(aw, index, true);
				return;
			}
			default:
				return;
		}
	}

	protected void ctrlShiftAltAction(ActionEvent e, SimpleTextView actionWord) {
		if (index == 47) {
			SelectionOps.insertText("\u00bf", actionWord, true, true,
					actionWord.getSelectionStart(), actionWord.getSelectionEnd(), false);
		}
	}

	protected void shiftAction(ActionEvent e, SimpleTextView actionWord) {
		SelectionHandler caret = null;
		Rectangle rect = null;

		Document2 document = actionWord.getDocument();

		switch (index) {
			case 4: {
				backSpace(actionWord);
				return;
			}
			case 66: {
				// insert a line break
				actionWord.stopViewEvent();
				actionWord.initActiveCompoundEdit();
				long start = actionWord.getSelectionStart();
				long end = actionWord.getSelectionEnd();
				if (start != end) {
					actionWord.remove(start, end - start);
				}
				document.insertBreak(start, actionWord.getInputAttributes(), 2, -1);
				actionWord.fireUndoableEditUpdate(String.valueOf('\u000b'), String.valueOf('\u000b'), start, false);
				actionWord.startViewEvent();
				actionWord.getCaret().setInsertMode(false);
				actionWord.getCaret().selectAt(start + 1, false);
				actionWord.getCaret().setInsertMode(true);
				actionWord.isNeedAutoCorrect();
				return;
			}
			case 133: {
				// cycle the case of the selected text
				if (actionWord.getSelectionArray() == null) {
					return;
				}
				long start = actionWord.getSelectionStart();
				long end = actionWord.getSelectionEnd();
				String text = actionWord.getDocument().getText(start, end - start).toString();
				char first = text.charAt(0);
				char second;
				if (text.length() == 1) {
					second = text.charAt(0);
				} else {
					second = text.charAt(1);
				}
				int caseType;
				if (first >= 'a' && first <= 'z' && second >= 'A' && second <= 'Z') {
					caseType = -1;
				} else {
					caseType = TextControl.getCaseType(text);
				}
				if (caseType == 1) {
					caseType = 2;
				} else if (caseType == 3) {
					caseType = 1;
				} else if (caseType == 2 || caseType == -1) {
					if (start == ElementFactory.getWordStart(actionWord, start)) {
						caseType = 3;
					} else {
						caseType = 2;
					}
				} else if (caseType == 0) {
					return;
				}
				actionWord.getActionManager().formatChangeCase(caseType, actionWord, actionWord.getMediator());
				return;
			}
			case 140: {
				popupMenu(actionWord);
				return;
			}
			case 20: {
				caret = actionWord.getCaret();
				caret.setFocused(false);
				long focusOffset = caret.getFocusOffset();
				Point point = caret.getCaretPoint();
				long end = document.getAreaEndOffset(focusOffset);
				boolean[] multiEdit = { false, false };

				STAttrStyleManager attributeStyleManager = document.getAttributeStyleManager();
				long sectionOffset;
				if (focusOffset != document.getAreaStartOffset(focusOffset)) {
					sectionOffset = focusOffset - 1;
				} else {
					sectionOffset = focusOffset;
				}
				int dir = attributeStyleManager.getTextDirection(document.getSection(sectionOffset)
						.getAttributes());
				boolean special = dir == 0 || dir == 4;

				long result;
				if (special
						&& (focusOffset == end - 1 || focusOffset == end || TextLayout
								.nextCaretOffset(actionWord, focusOffset, false) == end)) {
					multiEdit[0] = true;
					multiEdit[1] = true;
					result = end;
				} else {
					result = actionWord.getUI().getOffsetAtPoint(focusOffset, caret
							.isSelecting(), multiEdit, (byte) 4, point.x,
							point.y, caret.isSelectionEmpty(), true);
				}

				boolean toadd = false;
				if (TextControl.isParagraphMarkAt(actionWord, result,
						true)
						|| TextControl.isRangeAtParaMark(actionWord, Math.min(
								focusOffset, caret.getAnchorOffset()), result,
								true)) {
					toadd = true;
				}

				caret.expandTo(toadd ? result - 1 : result, multiEdit[0]);

				if (multiEdit[1]) {
					rect = actionWord.getUI().getCaretRect(focusOffset,
							caret.isSelecting());
					if (rect != null) {
						caret.setCaretPoint(new Point(rect.x, rect.y));
					}
				}
				caret.setFocused(true);
				return;
			}
			case 19: {
				caret = actionWord.getCaret();
				long oldOffset = caret.getFocusOffset();
				caret.setFocused(false);
				boolean[] multiEdit = { false, false };

				long result = actionWord.getUI().getOffsetAtPoint(
						oldOffset, caret.isSelecting(), multiEdit,
						(byte) 0, caret.getCaretPoint().x,
						caret.getCaretPoint().y, caret.isSelectionEmpty(), true);
				long offset2 = Math.min(caret.getFocusOffset(), caret.getAnchorOffset());
				long nl = document.getAreaStartOffset(offset2);
				if (oldOffset == result && TextLayout.previousCaretOffset(actionWord,
						offset2, true) == nl) {
					multiEdit[0] = false;
					multiEdit[1] = true;
					result = nl;
				}
				caret.expandTo(result, multiEdit[0]);
				if (multiEdit[1]) {
					rect = actionWord.getUI().getCaretRect(result,
							caret.isSelecting());
					if (rect != null) {
						caret.setCaretPoint(new Point(rect.x, rect.y));
					}
				}
				caret.setFocused(true);
				return;
			}
			case 21: {
				caret = actionWord.getCaret();
				long focusOffset = caret.getFocusOffset();

				if (focusOffset < document
						.getAreaStartOffset(caret.getAnchorOffset())) {
					return;
				}
				caret.setFocused(false);
				boolean[] multiEdit = { false, false };
				long result = actionWord.getUI().getOffsetAtPoint(
						focusOffset, caret.isSelecting(), multiEdit,
						(byte) 3, caret.getCaretPoint().x,
						caret.getCaretPoint().y, caret.isSelectionEmpty(), true);

				caret.expandTo(result, multiEdit[0]);
				caret.setMultiSelect(multiEdit[0]);
				if (multiEdit[1]) {
					rect = actionWord.getUI().getCaretRect(
							caret.getFocusOffset(), caret.isSelecting());
					if (rect != null) {
						caret.setCaretPoint(new Point(rect.x, rect.y));
					}
				}
				caret.setFocused(true);
				return;
			}
			case 22: {
				caret = actionWord.getCaret();
				caret.setFocused(false);
				long focusOffset = caret.getFocusOffset();
				boolean[] multiEdit = { false, false };

				long result = actionWord.getUI().getOffsetAtPoint(
						focusOffset, caret.isSelecting(), multiEdit,
						(byte) 1, caret.getCaretPoint().x,
						caret.getCaretPoint().y, caret.isSelectionEmpty(), true);
				boolean toadd = false;
				if (TextControl.isParagraphMarkAt(actionWord, result,
						true)
						|| TextControl.isRangeAtParaMark(actionWord, Math.min(
								focusOffset, caret.getAnchorOffset()), result,
								true)) {
					toadd = true;
				}

				caret.expandTo(toadd ? result - 1 : result, multiEdit[0]);
				if (multiEdit[1]) {
					rect = actionWord.getUI().getCaretRect(
							caret.getFocusOffset(), caret.isSelecting());
					if (rect != null) {
						caret.setCaretPoint(new Point(rect.x, rect.y));
					}
				}
				caret.setFocused(true);
				return;
			}
			case 122: {
				caret = actionWord.getCaret();
				long oldOffset = caret.getFocusOffset();
				caret.expandTo(TextLayout.previousCaretOffset(actionWord,
						oldOffset, caret.isSelecting()), false);
				if (oldOffset != caret.getFocusOffset()) {
					caret.setFocused(false);
					rect = actionWord.getUI().getCaretRect(
							caret.getFocusOffset(), caret.isSelecting());
					if (rect != null) {
						caret.setCaretPoint(new Point(rect.x, rect.y));
					}
					caret.setFocused(true);
				}
				return;
			}
			case 123: {
				caret = actionWord.getCaret();
				long nextIn = caret.getFocusOffset();
				long oldOffset = TextLayout.nextCaretOffset(
						actionWord, nextIn, caret.isSelecting());
				boolean toadd = false;
				if (TextControl.isParagraphMarkAt(actionWord, oldOffset,
						true)
						|| TextControl.isRangeAtParaMark(actionWord, Math.min(
								nextIn, caret.getAnchorOffset()), oldOffset,
								true)) {
					toadd = true;
				}
				caret.expandTo(toadd ? oldOffset - 1 : oldOffset, true);
				if (nextIn != caret.getFocusOffset()) {
					rect = actionWord.getUI().getCaretRect(
							caret.getFocusOffset(), caret.isSelecting());
					if (rect != null) {
						caret.setCaretPoint(new Point(rect.x, rect.y));
					}
				}
				return;
			}
			default:
				return;
		}
	}

	public Object doAction(Object param, int style, int start) {
		return null;
	}

	protected void processCtrlTab(SimpleTextView aw) {
	}

	protected void tabAction(SimpleTextView aw) {
		aw.initActiveCompoundEdit();

		if (TextControl.isWordType(aw.getComponentType())) {
			SelectionOps.insertText("\t", aw, true, false,
					aw.getSelectionStart(), aw.getSelectionEnd(), false);
			aw.fireUndoableEditUpdate(MenuLabels.insertTab);
		}
	}

	public void rightMenuAction(ActionEvent e, SimpleTextView actionWord) {
		switch (index) {
			case 0: {
				actionWord.getActionManager().replaceWordOrSentence(
						actionWord, e.getActionCommand(), 1);
				break;
			}
			case 45: {
				actionWord.getActionManager().contentManager(actionWord,
						e.getActionCommand());
				break;
			}
			case 14: {
				actionWord.getActionManager().barEditComment(actionWord);
				break;
			}
			case 15: {
				actionWord.getActionManager().barDeleteComment(actionWord);
				break;
			}
		}
	}

	protected void altShiftAction(ActionEvent e, SimpleTextView aw) {
	}

	@Override
	public void run() {
	}

	private void down(SimpleTextView actionWord) {
		SelectionHandler caret = actionWord.getCaret();
		long oldOffset = caret.getFocusOffset();
		long anchorOffset = caret.getAnchorOffset();
		Document2 document = actionWord.getDocument();
		boolean[] multiEdit = new boolean[] { false, false };
		long offset;
		if (Math.abs(oldOffset - anchorOffset) != 1) {
			offset = Math.max(oldOffset, anchorOffset);
		} else {
			offset = oldOffset;
		}
		long start = document.getAreaStartOffset(offset);
		long end = document.getAreaEndOffset(offset);
		boolean isSelecting = caret.isSelecting();
		if (oldOffset != anchorOffset) {
			if (offset >= end) {
				offset = end - 1;
				isSelecting = false;
			}
		} else {
			offset = oldOffset;
		}
		long thisEnd;
		if (oldOffset >= start + 1) {
			long newOffset = oldOffset - 1;
			thisEnd = document.getAreaEndOffset(newOffset);
			if (end != thisEnd) {
				start = document.getAreaStartOffset(newOffset);
			} else {
				thisEnd = end;
			}
		} else {
			thisEnd = end;
		}
		if (offset >= 0 && offset != oldOffset) {
			Rectangle rect = actionWord.getUI().getCaretRect(offset, true);
			if (rect != null) {
				caret.setCaretPoint(new Point(rect.x, rect.y));
			}
		}
		WordLayout mapper = actionWord.getUI();
		long result = mapper.getOffsetAt(offset, offset == start ? false : isSelecting, multiEdit, (byte) 2,
				caret.getCaretPoint().x, caret.getCaretPoint().y, caret.isSelectionEmpty(), caret.getGeometry(), false);
		int compType = actionWord.getComponentType();
		if ((compType == 7 || compType == 12) && offset == result
				&& TextLayout.nextCaretOffset(actionWord, Math.max(offset, anchorOffset), true) == thisEnd
				&& offset >= caret.getAnchorOffset()) {
			multiEdit[0] = false;
			multiEdit[1] = false;
			result = thisEnd;
		}
		com.android.java.awt.geom.Point2D.Float point = caret.getGeometry();
		actionWord.setEditingPoint(point.x, point.y);
		if (result >= 0) {
			long tempRet = result != thisEnd ? result : thisEnd - 1;
			this.biasRet[0] = multiEdit[0];
			if (result != tempRet) {
				caret.setMark(tempRet);
				caret.moveCaret(tempRet);
			} else {
				caret.selectAt(tempRet, multiEdit[0]);
			}
			TextControl.afterCaretMove(actionWord, tempRet);
			result = tempRet;
		}
		if (result >= 0 && multiEdit[1]) {
			Rectangle rect = actionWord.getUI().getCaretRect(result, caret.isSelecting());
			if (rect != null) {
				caret.setCaretPoint(new Point(rect.x, rect.y));
			}
		}
	}

	private void directionKey(SimpleTextView actionWord, int keyCode) {
		SelectionHandler caret = actionWord.getCaret();
		actionWord.setNeedCheck(true);
		caret.setFocused(false);
		switch (keyCode) {
			case 122: {
				home(actionWord);
				break;
			}
			case 123: {
				end(actionWord);
				break;
			}
			case 19: {
				up(actionWord);
				break;
			}
			case 20: {
				down(actionWord);
				break;
			}
			case 21: {
				left(actionWord);
				break;
			}
			case 22: {
				right(actionWord);
				break;
			}
		}
		caret.setFocused(true);
	}

	private void end(SimpleTextView actionWord) {
		SelectionHandler caret = actionWord.getCaret();
		caret.reset();
		long oldOffset = Math.max(caret.getFocusOffset(), caret.getAnchorOffset());
		long nextIn = TextLayout.nextCaretOffset(actionWord, oldOffset, caret.isSelecting());
		boolean toadd = TextControl.isParagraphMarkAt(actionWord, nextIn, true)
				|| TextControl.isRangeAtParaMark(actionWord, Math.min(oldOffset, caret.getAnchorOffset()), nextIn, true);
		if (toadd) {
			nextIn -= 1;
		}
		if (nextIn != oldOffset) {
			caret.selectAt(nextIn, !toadd);
		} else if (actionWord.getSelectionArray() != null) {
			caret.selectAt(nextIn, false);
		}
		Rectangle rect = actionWord.getUI().getCaretRect(caret.getFocusOffset(), caret.isSelecting());
		if (rect != null) {
			caret.setCaretPoint(new Point(rect.x, rect.y));
		}
	}

	private void home(SimpleTextView actionWord) {
		SelectionHandler caret = actionWord.getCaret();
		long oldOffset = caret.getFocusOffset();
		actionWord.getSelectionArray();
		caret.selectAt(TextLayout.previousCaretOffset(actionWord, oldOffset, caret.isSelecting()), false);
		Rectangle rect = actionWord.getUI().getCaretRect(caret.getFocusOffset(), caret.isSelecting());
		if (rect != null) {
			caret.setCaretPoint(new Point(rect.x, rect.y));
		}
	}

	private void gotoKey(SimpleTextView actionWord, int index, boolean isExpand) {
		switch (index) {
			case 21:
			case 22:
				gotoLeftRight(actionWord, index, isExpand);
				break;
			case 19:
			case 20:
				gotoUpDown(actionWord, index, isExpand);
				break;
			case 122:
			case 123:
				gotoHomeEnd(actionWord, index, isExpand);
				break;
		}
	}

	private void gotoHomeEnd(SimpleTextView actionWord, int index, boolean isExpand) {
		Document2 document = actionWord.getDocument();
		SelectionHandler caret = actionWord.getCaret();
		long start = caret.getFocusOffset();
		long type = ElementFactory.getAreaType(start);
		if (type == 3458764513820540928L || type == 4611686018427387904L)
			start = 0;
		if (index == 122)
			start = document.getAreaStartOffset(start);
		else
			start = document.getAreaEndOffset(start) - 1;
		if (index == 123 && ElementFactory.getAreaType(start) == 0) {
			for (int i = document.getSectionIndex(start); i >= 0; i--) {
				Element2 section = document.getSectionElement(i);
				if (section != null) {
					start = section.getEndOffset(document);
					if (!isExpand && start > 0)
						--start;
					break;
				}
			}
		}
		if (isExpand)
			caret.jumpTo(start);
		else
			caret.selectAt(start, false);
	}

	public static void gotoHomeEndKey(SimpleTextView actionWord, int index, boolean isExpand) {
		Document2 document = actionWord.getDocument();
		SelectionHandler caret = actionWord.getCaret();
		long start = caret.getFocusOffset();
		long type = ElementFactory.getAreaType(start);
		if (type == 3458764513820540928L || type == 4611686018427387904L)
			start = 0;
		if (index == 122)
			start = document.getAreaStartOffset(start);
		else
			start = document.getAreaEndOffset(start) - 1;
		if (index == 123 && ElementFactory.getAreaType(start) == 0) {
			for (int i = document.getSectionIndex(start); i >= 0; i--) {
				Element2 section = document.getSectionElement(i);
				if (section != null) {
					start = section.getEndOffset(document);
					if (!isExpand && start > 0)
						--start;
					break;
				}
			}
		}
		if (isExpand)
			caret.jumpTo(start);
		else
			caret.selectAt(start, false);
	}

	private void gotoUpDown(SimpleTextView actionWord, int index, boolean isExpand) {
		Document2 document = actionWord.getDocument();
		SelectionHandler caret = actionWord.getCaret();
		long focusoffset = caret.getFocusOffset();
		long anchorOffset = caret.getAnchorOffset();
		long[] selectionArray = actionWord.getSelectionArray();
		if (index == 19) {
			if (selectionArray == null) {
				long pres = Math.min(focusoffset, anchorOffset);
				focusoffset = pres;
			}
			Element2 para = document.getParagraph(focusoffset);
			if (para == null)
				return;
			focusoffset = para.getStartOffset(document);
		} else if (index == 20) {
			if (selectionArray == null) {
				long offset = Math.max(focusoffset, anchorOffset);
				focusoffset = offset;
			}
			Element2 para = document.getParagraph(focusoffset);
			if (para == null)
				return;
			focusoffset = para.getEndOffset(document);
		}
		if (isExpand)
			caret.jumpTo(focusoffset);
		else
			caret.selectAt(focusoffset, false);
	}

	private void gotoLeftRight(SimpleTextView actionWord, int index, boolean isExpand) {
		Document2 document = actionWord.getDocument();
		SelectionHandler caret = actionWord.getCaret();
		long focusoffset = caret.getFocusOffset();

		if (index == 21) {
			while (focusoffset > document.getAreaStartOffset(caret.getAnchorOffset())) {
				char c = document.getChar(focusoffset - 1);
				if (c == ' ') {
					--focusoffset;
				} else {
					break;
				}
			}
			focusoffset = TextControl.previousWordOffset(actionWord, focusoffset);
		} else if (index == 22) {
			long end = document.getAreaEndOffset(caret.getAnchorOffset());
			if (focusoffset == end) {
				return;
			}
			focusoffset = ElementFactory.getWordEnd(actionWord, focusoffset);
			if (!isExpand && focusoffset == end) {
				--focusoffset;
			}
			while (document.getChar(focusoffset) == ' ') {
				++focusoffset;
			}
		}
		long[] fix = new long[] { caret.getAnchorOffset(), focusoffset, caret.getFocusOffset() };
		TextControl.adjustRange(actionWord, fix);
		focusoffset = fix[1];
		boolean multiEdit = false;
		if (focusoffset != document.getAreaStartOffset(focusoffset)) {
			LayoutView section = TextLayout.getSectionAt(actionWord, focusoffset, true);
			if (section == null || focusoffset != section.getEndOffset(document)) {
				multiEdit = true;
			}
		}
		if (isExpand)
			caret.expandTo(focusoffset, multiEdit);
		else
			caret.selectAt(focusoffset, multiEdit);
	}

	public void backSpace(SimpleTextView actionWord) {
		isNeedFire4Backspace = true;
		Document2 document = actionWord.getDocument();

		if (TextControl.isWordType(actionWord.getComponentType())) {
			long focusOffset = actionWord.getCaret().getFocusOffset();
			long anchorOffset = actionWord.getCaret().getAnchorOffset();
			long start = Math.min(focusOffset, anchorOffset);
			long end = Math.max(focusOffset, anchorOffset);
			long startTrans = TextControl.adjustOffset(actionWord, start, start);
			long endTrans = TextControl.adjustOffset(actionWord, startTrans, end);

			if (startTrans == endTrans) {
				long highlighterStart = startTrans - 1;
				AttributeSet2 highlighter = document
						.getLeaf(highlighterStart).getAttributes();
				byte type = (byte) (document
						.getAttributeStyleManager().getPlaceHolder(
								highlighter) - 1);
				// a placeholder is selected as a whole instead of being deleted
				if (0 <= type && type <= 8) {
					actionWord.startViewEvent();
					actionWord.getCaret().moveCaret(
							highlighterStart);
					actionWord.getCaret().jumpTo(startTrans);
					return;
				}
			}
		}

		actionWord.stopViewEvent();
		actionWord.initActiveCompoundEdit();
		actionWord.stopViewEvent();
		actionWord.initActiveCompoundEdit();
		long[] sel = actionWord.getSelectionArray();
		long focusOffset = actionWord.getCaret().getFocusOffset();
		long anchorOffset = actionWord.getCaret().getAnchorOffset();
		long min = Math.min(focusOffset, anchorOffset);
		long max = Math.max(focusOffset, anchorOffset);
		long areaStartOffset = document.getAreaStartOffset(min);

		long start = TextControl.adjustOffset(actionWord, min, min);
		TextControl.adjustOffset(actionWord, start, max);
		if (sel == null) {
			if (start < areaStartOffset) {
				actionWord.startViewEvent();
				return;
			}
			if (ElementFactory.getAreaType(start) == 0 && start == document.getAreaStartOffset(start)) {
				actionWord.startViewEvent();
				return;
			}
			ESimpleAttributeSet attrs = null;
			if (document.getParagraph(start).getStartOffset(document) == start) {
				long previous = start - 1;
				if (document.getParagraph(previous).getEndOffset(document) == start) {
					long paraEnd = document.getParagraph(start).getEndOffset(document);
					if (document.getLeaf(previous).getAttrsID() != document
							.getLeaf(paraEnd - 1).getAttrsID()) {
						attrs = new ESimpleAttributeSet(document.getLeaf(
								previous).getAttributes().getAttributes(document));
					}
				}
			}
			long removeOffset = start - 1;
			if (actionWord.checkRemove(removeOffset, 1) == 1) {
				isNeedFire4Backspace = false;
				return;
			}
			actionWord.remove(removeOffset, 1, true, false, false);
			if (attrs != null) {
				Element2 para = document.getParagraph(removeOffset);
				ESimpleAttributeSet ms = new ESimpleAttributeSet(new short[] { -9, 0, 0 });
				document.setLeafAttributes(para.getEndOffset(document) - 1, 1, ms);
				document.setLeafAttributes(para.getEndOffset(document) - 1, 1, attrs);
			}
			actionWord.startViewEvent();
			actionWord.getCaret().setSelectionArrayCopyFlag(false);
			actionWord.getCaret().setEditable(false);
			if (removeOffset == TextLayout.previousCaretOffset(actionWord, removeOffset, false)) {
				actionWord.getCaret().selectAt(removeOffset, false);
			} else {
				actionWord.getCaret().selectAt(removeOffset, true);
			}
			actionWord.getCaret().setEditable(true);
			actionWord.getCaret().setSelectionArrayCopyFlag(true);
		} else {
			document.getAreaEndOffset(start);
			start = actionWord.getSelectionStart();
			long end = actionWord.getSelectionEnd();

			boolean isPara;
			if (end == document.getAreaEndOffset(start)) {
				isPara = start == areaStartOffset && start + 1 == end;
				end = end - 1;
			} else {
				long last = end - 1;
				if (last > areaStartOffset
						&& end == document.getParagraph(last).getEndOffset(
								document)
						&& start != document.getParagraph(start)
								.getStartOffset(document)) {
					Element2 p = document.getParagraph(start);
					if (p != document.getParagraph(last)
							|| p.getAttrsID() != document.getParagraph(end)
									.getAttrsID()) {
						end = last;
					}
				} else if (start + 1 == end) {
					Element2 p = document.getParagraph(start);
					if (end == p.getEndOffset(document)
							&& start != p.getStartOffset(document)) {
						ESimpleAttributeSet attrs = new ESimpleAttributeSet(
								document.getParagraph(start).getAttributes()
										.getAttributes(document));
						ESimpleAttributeSet defaultAttrs = new ESimpleAttributeSet();
						document.setParagraphAttributes(start + 1, 1,
								defaultAttrs);
						document.setParagraphAttributes(start + 1, 1, attrs);
					}
				}
				isPara = false;
			}
			long length = end - start;
			if (actionWord.checkRemove(start, length) == 1)
				return;

			actionWord.remove(start, length, true, true, false);
			actionWord.startViewEvent();

			if (start == TextLayout.previousCaretOffset(actionWord, start, false)) {
				actionWord.getCaret().setSelectionAt(start, false);
			} else {
				actionWord.getCaret().setSelectionAt(start, true);
			}
			long endPos = actionWord.getCaret().getFocusOffset();
			if (isPara) {
				ESimpleAttributeSet paragraphCopy = new ESimpleAttributeSet(
						new short[] { -9, 0, 0 });
				document.setParagraphAttributes(endPos, 1, paragraphCopy);
				document.setLeafAttributes(endPos, 1, paragraphCopy);
			}
		}
		actionWord.fireUndoableEditUpdate(MenuLabels.clear);
	}

	public static boolean isEnterJumpTable(Document2 doc, long offset) {
		ElementCursor[] cs = ParagraphUtil.getElementCursors(doc, offset);
		int eId = cs.length - 1;
		int sId = eId - 2;
		if (eId >= 2 && cs[eId].owner.getType(doc) == cs[sId].owner.getType(doc)
				&& offset == cs[sId].owner.getStartOffset(doc)) {
			for (int i = 0; i <= eId; i++) {
				ElementCursor.recycle(cs[i]);
			}
			return true;
		}
		for (int i = 0; i <= eId; i++) {
			ElementCursor.recycle(cs[i]);
		}
		return false;
	}

	protected void popupMenu(SimpleTextView actionWord) {
		long absOffset = actionWord.getSelectionStart();
		Rectangle rect = actionWord.getUI().getCaretRect(
				absOffset,
				actionWord.getSelectionArray() == null ? actionWord.getCaret()
						.isSelecting() : false);
		if (rect != null) {
			rect.getX();
			int y = (int) (rect.getY() + rect.getHeight());
			Rectangle visibleRect = actionWord.getVisibleRect();
			if (y < visibleRect.y) {
				int x = visibleRect.x;
			}
		}
	}

	public int getIndex() {
		return index;
	}

	public int getMask() {
		return mask;
	}

	private boolean isParaStart(SimpleTextView actionWord, long offset) {
		Document2 document = actionWord.getDocument();
		Element2 se = document.getParagraph(offset);
		if (se == null)
			return false;
		return (offset == se.getStartOffset(document));
	}

	protected void escape_for_wp(SimpleTextView actionWord) {
	}
}
