/*
 * Toolbar and menu edit actions for presentation text: outline collapse and expand, outline
 * promote and demote, moving paragraphs, bullets and numbering, font size and colour, paragraph
 * and tab formats, deletion, select all, comments, auto text and hyperlinks. Each action works on
 * the SimpleTextView it is given and on that view's Document2. Most of them follow one order:
 * actionBegin, stopViewEvent, initActiveCompoundEdit (or fireActiveCompoundEdit), the document
 * change, startViewEvent, fireUndoableEditUpdate with an undo name, then actionEnd with flags 15
 * or 4. Selections arrive as long arrays where index 0 holds the range count and range i spans
 * indices i*2 and i*2+1, so the first range is at 2 and 3. The class keeps no fields, so all state
 * lives in the editor, its caret and the document.
 */
package emo.pg.ptext;

import app.solid.BulletCellObject;
import app.solid.ListLevel;
import app.editor.EditorController;
import app.editor.ShapeObject;
import app.table.model.Table;
import app.editor2.SelectionHandler;
import app.editor2.TextObjectEditor;
import doc.model.api.AttributeSet2;
import doc.model.api.Document2;
import doc.model.api.Element2;
import app.slide.strings.HyperlinkStrings;
import app.ui.labels2.MenuLabels;
import app.error.strings.SelectionStrings;

import com.android.java.awt.Color;
import com.syrotro.office.base.R;

import emo.commonkit.FillPaintKit;
import emo.commonkit.caption.HyperLink;
import emo.commonkit.caption.LinkPathUtils;
import emo.commonobj.pg.ActionInfo;
import app.commonobj.style.TextAttribute2;
import emo.commonpg.PGRenderUtils;
import emo.commonpg.PgTextUtils;
import emo.doors.AttrUtil;
import emo.doors.DoorsSheet;
import emo.graphics.function.GraphicsMediator;
import emo.interfacekit.table.TableCellUtil;
import emo.interfacekit.table.TableUtils;
import emo.main.MainApp;
import emo.main.YozoApplication;
import emo.pg.model.Presentation;
import emo.pg.undo.TextFocusUndo;
import emo.pg.view.PresentationMediator;
import emo.pg.view.PresentationView;
import emo.simpletext.control.AttributeHolder;
import emo.simpletext.control.SimpleTextCaret;
import emo.simpletext.control.SimpleTextView;
import emo.simpletext.control.TextControl;
import emo.simpletext.func.field.Field;
import emo.simpletext.model.ChangeEvent;
import emo.simpletext.model.AttributeUtil;
import emo.simpletext.model.ComposeElement;
import emo.simpletext.model.ESimpleAttributeSet;
import emo.simpletext.model.ElementFactory;
import emo.system.link.pastelink.PasteLinkUtils;
import emo.wp.control.CommentEditor;
import emo.wp.control.TextStyleControl;
import emo.wp.control.WPCaretHandler;
import emo.wp.control.WPEditActions;
import emo.wp.funcs.FUtilities;
import emo.wp.funcs.autotext.AutoTextHandler;
import emo.wp.funcs.comment.CommentHandler;
import emo.wp.funcs.field.FieldHandler;
import emo.wp.funcs.hyperlink.HyperlinkHandler;
import emo.wp.funcs.list.ListHandler;
import emo.wp.funcs.list.PListHandler;
import emo.wp.model.ParagraphTextUtil;
import emo.wp.model.WPAttributeUtil;
import emo.wp.model.WPDocument;
import emo.wp.model.WPStyleManager;
import emo.wp.tools.dialogaction.DialogAction;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Overrides the WPEditActions handlers with presentation-specific versions and adds a few helpers
 * used only from here.
 */
public final class PGActionManager extends WPEditActions {
	/**
	 * @Comment 创建编号项目符号
	 */
	private void createListObject(SimpleTextView editor, int attr){
		// Opens the action with code 1023; the matching actionEnd below uses flag 15.
		actionBegin(editor, 1023);
		long[] ranges = editor.getSelectionArray2();
    	Document2 doc = editor.getDocument();
    	// attr 1 comes from barItemSymbol and barMultiSymbol and attr 8 from barNumber, so
    	// pressing the same list button a second time on a matching list removes it instead of
    	// re-creating it.
    	int type = PListHandler.getSelectListType(editor);
    	// 选择的样式与设置的样式相同时，移除编号
    	if((type == 1 && attr == 1 || type == 2 && attr == 8)){
    		ListHandler.removeListNode(editor);
    	} else{
    		// The list handler is fetched from the document as handler 5; the other document
    		// handlers in this class are 3 for comments, 4 for fields and 11 for auto text.
    		ListHandler handler = (ListHandler)doc.getHandler(5);
    		ListLevel[] listLevels = new ListLevel[1];
    		BulletCellObject object = new BulletCellObject();
    		int level = (attr - 1) / 7;
            // attr 1 takes the handler's bullet setting and any other attr takes its number
            // setting; the setting is written back to the handler before its start-stop mode is
            // set to 2.
            if(attr == 1){
            	listLevels[0] = handler.getBulletSetting();
            	handler.setBulletSetting(listLevels[0]);
            } else{
            	listLevels[0] = handler.getNumberSetting();
            	handler.setNumberSetting(listLevels[0]);
            }
            listLevels[0].setStartStop((byte) 2);
            object.setCellType((byte) 4);
            
            object.setEnabled(true);
    		// Uses the ranges from getSelectionArray2 taken at the start, so every selected range
    		// receives the same single list level.
    		handler.createList(editor, ranges, object, listLevels);
    	}
    	actionEnd(editor, 15);
	}

	/**
	 * Decides whether the click and mouse-over actions at a position amount to a plain hyperlink
	 * that the hyperlink dialog can edit: the mouse-over action must be none, and the click action
	 * must be none or action type 1 with no sound, no highlight and an action option other than 4.
	 */
	private boolean isOpenHyperlinkDialog(ActionInfo single, ActionInfo dou) {
        if (dou.isNoneAction() &&
            (single.isNoneAction() || (single.getActionType() == 1 && !single.isPlaySound()
                                        && !single.isHighLight() && single.getActionOption() != 4))) {
            return true;
        }
        return false;
    }
	
	/**
	 * 将选区的起止位置调整到所在大纲框的范围，折叠的段落不能作为插入点位置
	 * 
	 * @param editor
	 */
	private void resetDotMark(SimpleTextView editor) {
		// Reads both ends of the selection before any caret moves, because the moveCaret and
		// jumpTo calls below change them.
		long start = editor.getSelectionStart();
		long end = editor.getSelectionEnd();
		Document2 doc = editor.getDocument();
		WPStyleManager attributeManager = (WPStyleManager) doc.getAttributeStyleManager();
		long[] outlines = new long[2];
		
		// The start level is taken at start and the end level at end-1, the last selected
		// character; with an empty selection end-1 lies one before start.
		int slevel = PgTextUtils.getOutlineIndex(doc, start);
		int elevel = PgTextUtils.getOutlineIndex(doc, end - 1);
		
		Element2 para = doc.getParagraph(start);
		// Walks back one paragraph at a time until it reaches a paragraph that is not a collapsed
		// sub-paragraph, so paraEndOffset is the end of the visible paragraph that hides start.
		while (PgTextUtils.isCollapsedSubParagraph(para, attributeManager)) {
			para = doc.getParagraph(para.getStartOffset(doc) - 1);
		}
		long paraEndOffset = para.getEndOffset(doc) - 1;
		
		long select_s = start;
		long select_e = end;
		// 修改选择区域起始位置
		if (slevel == elevel) {
			// With both ends in one outline section, a start beyond the visible paragraph's end
			// sits inside collapsed text, so the caret collapses to that paragraph's end and
			// nothing else is adjusted.
			if (paraEndOffset < start) {
				editor.getCaret().moveCaret(paraEndOffset);
				return;
			}
		} else {
			// Across several outline sections the start is widened to the start bound of start's
			// section, which getSectionBounds writes into outlines[0].
			PgTextUtils.getSectionBounds(doc, slevel, outlines);
			select_s = outlines[0];
		}

		// 修改选择区域结尾位置
		if (end > start) {
			// The end gets the same walk-back treatment using the last selected character; if the
			// end passes beyond the visible paragraph it is pushed to the section's end bound in
			// outlines[1], unless it already equals it.
			para = doc.getParagraph(end - 1);
			
			while (PgTextUtils.isCollapsedSubParagraph(para, attributeManager)) {
				para = doc.getParagraph(para.getStartOffset(doc) - 1);
			}
			paraEndOffset = para.getEndOffset(doc) - 1;
			if (end > paraEndOffset) {
				PgTextUtils.getSectionBounds(doc, elevel, outlines);
				if (end != outlines[1]) {
					select_e = outlines[1];
				}
			}
		}
		
		// 修改选区
		if (select_s != start || select_e != end) {
			// The caret only moves when a bound changed; if the new start is not below the new end
			// the result is a plain caret at select_s.
			editor.getCaret().moveCaret(select_s);
			if (select_s < select_e)
				editor.getCaret().jumpTo(select_e);
		}
	}
	
	/**
	 * 设置所选段落的折叠与展开
	 * 
	 * @param editor
	 * @param expand
	 */
	private void setExpandCollapse(SimpleTextView editor, int expand) {
		// View events stay stopped while the expand flags are written so the view is not refreshed
		// mid-change.
		editor.stopViewEvent();
		Document2 doc = editor.getDocument();
		long caretPosition = editor.getCaret().getFocusOffset();
		long anchor = editor.getCaret().getAnchorOffset();
		// Min and max make the range the same whether the selection was made forwards or
		// backwards.
		long start = Math.min(caretPosition,anchor);
		long end = Math.max(caretPosition,anchor);
		PModelUtil.setSelectExpand(doc, start, end, expand);
		
		editor.startViewEvent();
		
		// 折叠后在普通视图中重置插入点
		if (expand == 0) {
			// expand 0 is collapse (barCollapse passes 0, barExpand passes 1); after a collapse in
			// focus view 1 the caret may sit in hidden text, so resetDotMark moves it to a visible
			// position.
			PresentationView presView = (PresentationView) PGRenderUtils.getPresentationFromSheet(doc).getPresentationView();
			if (presView.getCurrentFocusView() == 1) {
				resetDotMark(editor);
				editor.fireStatusEvent();
			}
		}
		// Runs for both collapse and expand, after view events have restarted.
		PgTextUtils.refreshParaCollapse(editor);
	}
	
	/**
	 * Steps the font size up or down; a caret inside a word changes the whole word, a caret at a
	 * word edge only changes the input attributes, and a selection changes every selected range.
	 */
	@Override
	public void barChangeFontSize(SimpleTextView editor, boolean inc) {
		// The compound edit is started with the TextFocusUndo instance before actionBegin, so the
		// focus state is part of the same undo step.
		editor.fireActiveCompoundEdit(TextFocusUndo.getInstance(editor));
		actionBegin(editor, 325);
		long s = editor.getSelectionStart();
		long e = editor.getSelectionEnd();
		Document2 doc = editor.getDocument();
		
		if (s == e) {
			// Word bounds around the caret decide the case: pl equal to s or nx equal to e means
			// the caret is at a word's start or end.
			long pl = PgTextUtils.previousWordBoundary(doc, s);
			long nx = PgTextUtils.nextWordBoundary(doc, e);
			// 插入点位于单词起始或结尾处时，只修改输入属性
			if (nx == e || pl == s) {
				// Edge case: the new size is based on the input attributes when attribute -304 is
				// defined in them, otherwise on the leaf and paragraph at the caret, then moved
				// one step by adjustFontSizeStep.
				WPStyleManager attrManager = (WPStyleManager) doc.getAttributeStyleManager();
				ESimpleAttributeSet insertAttrs = (ESimpleAttributeSet) editor.getInputAttributes();
				float value = 0;
				if (insertAttrs.isDefined(-304))
					value = attrManager.getFontSize(insertAttrs);
				else
					value = attrManager.getFontSize(doc.getLeaf(s), doc.getParagraph(s));
				value = PgTextUtils.adjustFontSizeStep(value, inc);
				// The new set starts from a copy of the current input attributes and sets both the
				// font size and the complex-text font size to the same value.
				ESimpleAttributeSet set = new ESimpleAttributeSet(editor.getInputAttributes(), doc);
				attrManager.setFontSize(set, value);
				attrManager.setFontSizeComplexText(set, value);
				editor.getInputAttrManager().setInputSet(set);
				// 段落末尾回车符时插入属性
				if (doc.getParagraph(s).getEndOffset(doc) == s + 1) {
					// With the caret directly before the paragraph mark the mark itself takes the
					// size; otherwise only the caret area is repainted.
					doc.setLeafAttributes(s, 1, set);
				} else {
					editor.repaint(((WPCaretHandler)editor.getCaret()).getBounds());
				}
				actionEnd(editor, 4);
				// On this path an undo entry is fired only when doc.getLength(s) is 1; the input
				// attributes are not reset here, because they hold the new size.
				if(doc.getLength(s) == 1) {
                    if (inc) {
                        editor.fireUndoableEditUpdate("增大字号");
                    } else {
                        editor.fireUndoableEditUpdate("减小字号");
                    }
				}
				return;
			} else {
				// Caret inside a word: every character from the previous to the next word boundary
				// is resized.
				PgTextUtils.adjustFontSizes(doc, pl, nx, inc);
			}
		} else {
			long[] range = editor.getSelectionArray();
			if (range != null) {
				// Each selected range is resized independently, reading range i from indices i*2+2
				// and i*2+3, which is the same pair layout as i*2 and i*2+1 counted from one.
				for (int i = 0; i < range[0]; i++)
					PgTextUtils.adjustFontSizes(doc, range[i * 2 + 2], range[i * 2 + 3], inc);
			}
		}
		// After a real text change the input attributes are reset so the next typed character
		// takes the size from the document.
		editor.getInputAttrManager().reset();
		actionEnd(editor, 4);
        if (inc) {
            editor.fireUndoableEditUpdate("增大字号");
        } else {
            editor.fireUndoableEditUpdate("减小字号");
        }
	}

	@Override
	public void barCollapse(SimpleTextView editor) {
		setExpandCollapse(editor, 0);
	}

	/**
	 * Collapses every outline paragraph; setAllExpand is passed true here and false in
	 * barExpandAll, and the shape manager's expand state becomes 0 here and 1 there.
	 */
	@Override
	public void barCollapseAll(SimpleTextView editor) {
		editor.stopViewEvent();
		Document2 doc = editor.getDocument();
		PModelUtil.setAllExpand(doc, true);
		
		editor.startViewEvent();
		
		PresentationView presView = (PresentationView) PGRenderUtils.getPresentationFromSheet(doc).getPresentationView();
		// Only in focus view 1 is the caret pulled out of the newly hidden text and the status
		// refreshed.
		if (presView.getCurrentFocusView() == 1) {
			resetDotMark(editor);
			editor.fireStatusEvent();
		}
		MainApp.getInstance().getMainControl().getAutoShapeManager().setExpandState(0);
	}

	/**
	 * Applies a font colour to the selection as both a colour scheme index and an explicit colour,
	 * together with text fill type 0xffffffff, a null fill colour and effect type -1.
	 */
	@Override
	public void barColorProject(SimpleTextView editor,int index,Color color) {
		editor.initActiveCompoundEdit();
		actionBegin(editor, 322);
		editor.stopViewEvent();
		Document2 doc = editor.getDocument();
		long[] range = editor.getSelectionArray();
	    
        ESimpleAttributeSet set = new ESimpleAttributeSet();
        WPStyleManager attrManager = (WPStyleManager)doc.getAttributeStyleManager();
        attrManager.setFontColorScheme(set, index);
        attrManager.setFontColor(set, color);
        FillPaintKit.setTextFillType(set, 0xffffffff);
        FillPaintKit.setTextFillColor(set, null);
        FillPaintKit.setTextEffectType(set, -1);
        // The four-argument setLeafAttributes is the inherited one; the three-argument override in
        // this class is a different method.
        setLeafAttributes(editor, range, set, false);
        CommentEditor.refreshFormat(editor, null);
        editor.startViewEvent();
        // Flag 15 is used when the range array holds all range[0] pairs, otherwise flag 4; a null
        // range also gives 4.
        int flags = range != null && range.length >= (range[0] * 2 + 2) ? 15 : 4;
		actionEnd(editor, flags);
		editor.fireUndoableEditUpdate(MenuLabels.fontColor);
	}

	/**
	 * barDeomote and barPromote differ only in the boolean passed to PModelUtil2, false for demote
	 * and true for promote, and in the undo name.
	 */
	@Override
	public void barDeomote(SimpleTextView editor) {
		barDeomote(editor, "降级");
	}

	public void barDeomote(SimpleTextView editor, String editName) {
		editor.stopViewEvent();
		editor.initActiveCompoundEdit();
    	Document2 doc= editor.getDocument();
    	long start = editor.getSelectionStart();
		long end = editor.getSelectionEnd();
		// Content type 8 uses the outline variant of promote/demote; every other content type uses
		// the text variant, each moving one level.
		if(doc.getContentType() == 8)
			PModelUtil2.promoteDemoteOutline(doc, start, end, 1, false);
		else
			PModelUtil2.promoteDemoteText(doc, start, end, 1, false);
		editor.startViewEvent();
		// The old start and end offsets are selected again after the level change.
		editor.getCaret().moveCaret(start);
		editor.getCaret().jumpTo(end);
		editor.fireUndoableEditUpdate(editName);
		actionEnd(editor, 15);
	}
	
	/**
	 * Raises or lowers line spacing; when actionBegin refuses the action nothing is touched.
	 */
	public void barEffectRowSpac(SimpleTextView editor, EditorController mediator, boolean increase) {
		if (actionBegin(editor, 1023) == false)
			return;
		
		editor.stopViewEvent();
		editor.initActiveCompoundEdit();

		Document2 doc = editor.getDocument();
		long start = editor.getSelectionStart();
		long end = editor.getSelectionEnd();
		long[] range = editor.getSelectionArray();
		// Inside a table the spacing is adjusted for each selected cell range, from the last range
		// back to the first; outside a table one call covers the whole selection.
		boolean intable = TableUtils.findTableAt(start, doc) != null;
		if (intable && range != null) {
			long rstart_start = range[2];
			long rstart_end = range[3];
			for (int i = (int) range[0]; i > 0; i--) {
				int pos = i * 2;
				long cellStart = range[pos];
				long cellEnd = range[pos + 1];
				ApplyAttrToShape.adjustRowSpac(doc, cellStart, cellEnd, increase);
			}
		} else {
			ApplyAttrToShape.adjustRowSpac(doc, start, end, increase);
		}
		
		editor.fireUndoableEditUpdate(increase ? "增加行间距":"减少行间距");
		editor.startViewEvent();
		// Flag 15 for a non-empty selection, 4 for a caret, matching formatFont and
		// formatFontAlign.
		int flags = editor.getSelectionStart() != editor.getSelectionEnd() 
		 		? 15 : 4;
		actionEnd(editor, flags);
	}

	@Override
	public void barExpand(SimpleTextView editor) {
		setExpandCollapse(editor, 1);
	}

	/**
	 * Expands every outline paragraph; unlike barCollapseAll it does not call resetDotMark.
	 */
	@Override
	public void barExpandAll(SimpleTextView editor) {
		editor.stopViewEvent();
		Document2 doc = editor.getDocument();
		PModelUtil.setAllExpand(doc, false);
		
		editor.startViewEvent();
		
		PresentationView presView = (PresentationView) PGRenderUtils.getPresentationFromSheet(doc).getPresentationView();
		if (presView.getCurrentFocusView() == 1) {
			editor.fireStatusEvent();
		}		
		MainApp.getInstance().getMainControl().getAutoShapeManager().setExpandState(1);
	}

	/**
	 * Starts format painting in mode type; modes 1 and 2 also copy the formatting of the current
	 * selection so it can be applied later.
	 */
	@Override
	public void barFormatBrush(SimpleTextView editor, int type) {
		// Any exception from preparing the note editor is caught and ignored, so format painting
		// still starts without it.
		try {
			PresentationView presView = (PresentationView) PGRenderUtils.getPresentationFromSheet(editor.getDocument()).getPresentationView();
			presView.initNoteEditor();
		} catch (Exception e) {
		}
		actionBegin(editor, 16);
		
		editor.getWordInfo();
		// Quick mode is turned off before the painter mode is set on the word info.
		AttributeHolder.setQuickMode(false);
		editor.getWordInfo().setPainterMode(type);
		
		if (type == 1 || type == 2) {
			TextStyleControl.setAttributeSets(PModelUtil.getDocFormatPainter(editor,
					editor.getSelectionStart(), editor.getSelectionEnd()));
		}
		actionEnd(editor, 0);
	}

	/**
	 * Increasing the indent is handled as an outline demotion with its own undo name;
	 * barReduceIndent likewise maps to barPromote.
	 */
	@Override
	public void barIncreaseIndent(SimpleTextView editor, boolean increase) {
		barDeomote(editor, "增加缩进量");
	}

	/**
	 * Bullet button: createListObject with attr 1, inside a compound edit opened here so the list
	 * change and the undo name form one step.
	 */
	@Override
	public void barItemSymbol(SimpleTextView editor) {
		editor.initActiveCompoundEdit();
		createListObject(editor, 1);
		editor.fireUndoableEditUpdate("默认项目符号");
	}

	/**
	 * Moves the selected paragraphs down past the next paragraph and reselects them at their new
	 * place.
	 */
	@Override
	public void barMoveDown(SimpleTextView editor) {
		editor.stopViewEvent();
		editor.initActiveCompoundEdit();
		Document2 doc = editor.getDocument();
		long start = editor.getSelectionStart();
		long end = editor.getSelectionEnd();
		// With a selection the last selected character is end-1; with a caret the caret position
		// itself decides the current paragraph.
		long posi = end > start ? end - 1 : end;
		Element2 para = doc.getParagraph(posi);
		// The paragraph starting at the current paragraph's end offset is the next one; null means
		// the selection is already in the last paragraph, so the open compound edit is cleared and
		// nothing moves.
		para = doc.getParagraph(para.getEndOffset(doc));
		if (para == null) {
			editor.startViewEvent();
			if (editor.getUndoManager() != null)
				editor.getUndoManager().clearActiveEdit();
			return;
		}
		long paraLen = para.getLength(doc);
		
		long[] st_end = new long[2];
		// The expected new selection is the old one shifted by the next paragraph's length, for
		// example 10..20 with a 7-character next paragraph gives 17..27.
		st_end[0] = start + paraLen;
		st_end[1] = end + paraLen;
		int startlevel = ElementFactory.getParagraphRow(doc, start);
		int endlevel = end > start ? ElementFactory.getParagraphRow(doc, end - 1) : startlevel;
		// drop is the number of paragraph rows the selection spans (rows 1 to 3 give 3), so that
		// moveText's target row is the paragraph right after the selection.
		int drop = endlevel - startlevel + 1;

		// Note components move by outline with direction 1 and get st_end for updating; other
		// components use moveText with the row count drop.
		boolean result = PgTextUtils.isNoteComponent(editor) ? PModelUtil2.moveOutline(doc, start, end, 1, false, st_end)
				: PModelUtil2.moveText(doc, start, end, drop);
		editor.startViewEvent();
		
		if (result) {
			// The new selection is snapped to whole paragraphs: its start to its paragraph's
			// start, its end to the end of the paragraph holding st_end[1]-1, or st_end[1] itself
			// when the range is empty.
			st_end[0] = doc.getParagraph0(st_end[0]).getStartOffset(doc);
			st_end[1] = doc.getParagraph0(st_end[1] - (st_end[1] > st_end[0] ? 1 : 0)).getEndOffset(doc);
			editor.getCaret().moveCaret(st_end[0]);
			editor.getCaret().jumpTo(st_end[1]);
			editor.fireUndoableEditUpdate("下移");
		} else if (editor.getUndoManager() != null) {
			editor.getUndoManager().clearActiveEdit();
		}
		actionEnd(editor, 4);
	}

	/**
	 * Mirror of barMoveDown that moves the selected paragraphs above the previous paragraph.
	 */
	@Override
	public void barMoveUp(SimpleTextView editor) {
		editor.stopViewEvent();
		editor.initActiveCompoundEdit();
		Document2 doc = editor.getDocument();
		long start = editor.getSelectionStart();
		long end = editor.getSelectionEnd();
		Element2 para = doc.getParagraph(start);
		// The paragraph at one before the current paragraph's start is the previous one; null
		// means the selection is in the first paragraph.
		para = doc.getParagraph(para.getStartOffset(doc) - 1);
		if (para == null) {
			editor.startViewEvent();
			if (editor.getUndoManager() != null)
				editor.getUndoManager().clearActiveEdit();
			return;
		}
		long paraLen = para.getLength(doc);
		
		long[] st_end = new long[2];
		// The expected new selection is the old one shifted back by the previous paragraph's
		// length, for example 30..40 with an 8-character previous paragraph gives 22..32.
		st_end[0] = start - paraLen;
		st_end[1] = end - paraLen;
		boolean result = PgTextUtils.isNoteComponent(editor) ? PModelUtil2.moveOutline(doc, start, end, -1, false, st_end)
				: PModelUtil2.moveText(doc, start, end, -1);
		editor.startViewEvent();
		if (result) {
			st_end[0] = doc.getParagraph0(st_end[0]).getStartOffset(doc);
			st_end[1] = doc.getParagraph0(st_end[1] - (st_end[1] > st_end[0] ? 1 : 0)).getEndOffset(doc);
			editor.getCaret().moveCaret(st_end[0]);
			editor.getCaret().jumpTo(st_end[1]);
			// Only the upward move marks the caret as multi-select after reselecting.
			editor.getCaret().setMultiSelect(true);
			editor.fireUndoableEditUpdate("上移");
		} else if (editor.getUndoManager() != null) {
			editor.getUndoManager().clearActiveEdit();
		}

		actionEnd(editor, 4);
	}

	/**
	 * Uses the same attr 1 as barItemSymbol; only the undo name differs.
	 */
	@Override
	public void barMultiSymbol(SimpleTextView editor) {
		editor.initActiveCompoundEdit();
		createListObject(editor, 1);
		editor.fireUndoableEditUpdate("按默认值设置多级符号");
	}

	/**
	 * attr 8 selects the number setting in createListObject.
	 */
	@Override
	public void barNumber(SimpleTextView editor) {
		editor.initActiveCompoundEdit();
		createListObject(editor, 8);
		editor.fireUndoableEditUpdate("默认编号");
	}

	@Override
	public void barPromote(SimpleTextView editor) {
		barPromote(editor, "升级");
	}

	/**
	 * Same steps as barDeomote with the promote flag set to true and level step 1.
	 */
	public void barPromote(SimpleTextView editor, String editName) {
		editor.stopViewEvent();
		editor.initActiveCompoundEdit();
    	Document2 doc= editor.getDocument();
    	long start = editor.getSelectionStart();
		long end = editor.getSelectionEnd();
		/**升级*/
		if(doc.getContentType() == 8)
			PModelUtil2.promoteDemoteOutline(doc, start, end, 1, true);
		else
			PModelUtil2.promoteDemoteText(doc, start, end, 1, true);
		// The original start and end are selected again after the change.
		editor.startViewEvent();
		editor.getCaret().moveCaret(start);
		editor.getCaret().jumpTo(end);
		editor.fireUndoableEditUpdate(editName);
		actionEnd(editor, 15);
	}

	@Override
	public void barReduceIndent(SimpleTextView editor, boolean reduce) {
		barPromote(editor, "减少缩进量");
	}

	/**
	 * Makes the view redraw text so formatting marks are shown or hidden; only a change event of
	 * type 4 is fired, no content changes.
	 */
	@Override
	public void barShowFormatting(SimpleTextView editor) {
		editor.stopViewEvent();
		WPDocument doc = (WPDocument) editor.getDocument();
		ChangeEvent evt = null;
		long dstart=0, dend=0;
		// Content type 8 covers the whole document, from 0 to getLength(0).
		if (doc.getContentType() == 8) {
			dstart = 0;
			dend = doc.getLength(dstart);
			evt = doc.createSpecialEvent(doc, dstart, dend, 4, 0);
		} else if(doc.getContentType() == 11) {
			// Content type 11 only refreshes the current slide's note, and only while a normal
			// view exists and the horizontal split scale is not 1; for other content types no
			// event is fired.
			Presentation presentation = (Presentation)PGRenderUtils.getPresentationFromSheet(doc);
			if(presentation.getPresentationView().getNormalView() != null && presentation.getHSplitScale() != 1) {
				ComposeElement sect = presentation.getCurrentSlide().getNote();
				dstart = sect.getStartOffset(doc);
				// dend holds the note's length, which createSpecialEvent receives in the length
				// position.
				dend = sect.getLength(doc);
				evt = doc.createSpecialEvent(doc, dstart, dend, 4, 0);
			}
		}
		if(evt != null) {
			doc.fireChangedUpdate(evt);
		}
		editor.startViewEvent();
	}

	/**
	 * The isShow argument is ignored; the redraw itself decides what is shown.
	 */
	@Override
	public void barShowFormatting(SimpleTextView editor, boolean isShow) {
		barShowFormatting(editor);
	}

	/**
	 * Forwards to the four-argument delete with fire set to true and adjustLines false.
	 */
	@Override
	public void delete(SimpleTextView editor, long[] range, boolean fire) {
		delete(editor, range, true, false);
	}

	/**
	 * Deletes forward from the caret when range is null, otherwise deletes the given ranges,
	 * keeping area end marks, cell ends and special objects intact.
	 */
	@Override
	public void delete(SimpleTextView editor, long[] range, boolean fire,boolean adjustLines) {
    	
    	Document2 doc= editor.getDocument();
    	editor.stopViewEvent();
    	// dot is the end offset of the text area holding the caret; dot-1 is the area's final
    	// mark, which is never deleted.
    	long focusOffset = editor.getCaret().getFocusOffset();
    	long dot =doc.getAreaEndOffset(focusOffset) ;
    	if(range == null){
    		//当焦点处于区域末尾时不执行删除操作
        	if(focusOffset == dot - 1){
        		editor.getInputAttrManager().reset();
        		editor.startViewEvent();
    			return;
        	}
        	// When checkRemove returns 1 the character cannot be removed; if it belongs to a
        	// field, the whole outer field is selected instead, so a second delete acts on the
        	// field as a unit.
        	if(editor.checkRemove(focusOffset, 1)== 1){
				if(FUtilities.hasField(doc, focusOffset)){
					FieldHandler handler = ((FieldHandler)doc.getHandler(4));
					//获取焦点所在域的全部内容
					Field field = handler.getOutsideField(focusOffset);
					if(field!=null){
						editor.getCaret().moveCaret(field.getStartOffset(doc));
						editor.getCaret().jumpTo(field.getEndOffset(doc));
					}
	    		}
				editor.getInputAttrManager().reset();
				return;
        	}

        	AttributeSet2 leafAttrs = doc.getLeaf(focusOffset).getAttributes();
        	WPStyleManager attrManager = (WPStyleManager) doc.getAttributeStyleManager();
        	// 合并字符、带圈字符和拼音：选中整个字符
        	if (attrManager.isUnitedChar(leafAttrs) || attrManager.getCircledCharStyle(leafAttrs) > 0) {
        		// United characters and circled characters are selected as a whole leaf instead of
        		// being deleted piece by piece; pinyin leaves below get the same treatment.
        		editor.getCaret().moveCaret(doc.getLeafStartOffset(focusOffset));
        		editor.getCaret().jumpTo(doc.getLeafEndOffset(focusOffset));
        		return;
        	}
        	if (attrManager.getPinYin(leafAttrs) != null) {
        		editor.getCaret().moveCaret(doc.getLeafStartOffset(focusOffset));
        		editor.getCaret().jumpTo(doc.getLeafEndOffset(focusOffset));
        		return;
        	}
        	// In a table a row-end mark is skipped by moving one step on; deletion stops if that
        	// reaches the area's final mark or if the next character ends a cell, so cell and row
        	// marks stay.
        	Table table = TableUtils.findTableAt(focusOffset, doc);
        	if (table != null) {
        		if (TableUtils.isTableRowEnd(focusOffset, doc)) {
        			focusOffset = focusOffset + 1;
        			if (focusOffset == dot - 1) {
        				return;
        			}
        			Table nextTable = TableUtils.findTableAt(focusOffset, doc);
        			if (nextTable != null && TableUtils.isCellEndAt(nextTable, focusOffset + 1, doc)) {
        				return;
        			}
        		} else if (TableUtils.isCellEndAt(table, focusOffset + 1, doc)) {
        			return;
        		}
        	}

        	Element2 field = doc.getLeaf(focusOffset);
		    int drawingType = attrManager.getNodeType(field);
		    if(drawingType > 0 && field != null){
		    	// Node type 10001 selects from the caret to the node's end position; node type
		    	// 10003 does the same, but when it has a parent position above 0 the selection is
		    	// narrowed by one character at each end.
		    	if(drawingType == 10001){
		    		long start = doc.getPosition(attrManager.getEndPosition(field));
		    		editor.select(focusOffset,start);
		    		return;
		    	}else if(drawingType == 10003){
		    		long start = doc.getPosition(attrManager.getEndPosition(field));
		    		long parentId = doc.getPosition(attrManager.getParentPosition(field));
		    		if(parentId > 0) {
		    			start = start - 1;
		    			focusOffset = focusOffset + 1;
		    		}
		    		editor.select(focusOffset,start);
		    		return;
		    	}
		    }
    		if(fire){
            	editor.initActiveCompoundEdit();
            }
    		// removeOffset differs from focusOffset only in the note case below.
    		long removeOffset = focusOffset;
    		if(editor.getComponentType() == 8){
    			//判断是否删除的是段落标记，在备注中
            	Element2 section=doc.getSection(focusOffset);
            	Element2 para=doc.getParagraph(focusOffset);
        		// In a note component, deleting at the start of an indented paragraph (level above
        		// 0) that is the section's last character, when that paragraph is not the
        		// section's first, removes the character before it instead.
        		if(focusOffset+1==section.getEndOffset(doc) && attrManager.getParaLevel(para)>0 && focusOffset == para.getStartOffset(doc) && focusOffset > section.getStartOffset(doc)){
        			removeOffset=focusOffset-1;
        		}
    		}
        	
    		// One character is removed; the mediator's transition flag is switched on only while
    		// view events restart, so that refresh runs in transition mode.
    		editor.remove(removeOffset, 1, true, false, false);
    		Presentation presentation = (Presentation) PGRenderUtils.getPresentationFromSheet(doc);
    		presentation.getMediator().setTransitionActive(true);
    		editor.startViewEvent();
    		presentation.getMediator().setTransitionActive(false);
    		// The caret returns to the original focusOffset after removal.
    		editor.getCaret().moveCaret(focusOffset);
    		editor.getInputAttrManager().reset();
    		// Without fire the method returns here: paragraph animations stay and no undo name is
    		// fired.
    		if (!fire) {
    			return;
    		}
    		// With fire, paragraph animations on the slide for the edited shape are removed,
    		// because the paragraph set of that shape may have changed.
    		TextObjectEditor textEditor = editor.getTextObject();
            if(textEditor!=null) {
	    		ShapeObject solid=textEditor.getSolidObject();
	    		if(solid!=null && presentation != null){
	    			PresentationMediator mediator = presentation.getMediator();
	    			Vector<ShapeObject> list=new Vector<ShapeObject>();
	    			list.add(solid);
	    			mediator.removeParagraphAnimations(presentation.getSlide(), list);
	    		}
            }
    	} else {
    		// Only the first range pair decides start and end here; later pairs are only read
    		// through dest_range.
    		long start =range[2];
    		long end = range[3];
    		long len = end - start;
    		// An unremovable range leaves the document unchanged and only resets the input
    		// attributes.
    		if(editor.checkRemove(start, len)== 1){
    			editor.getInputAttrManager().reset();
    			return;
    		}
    		long[] dest_range;
    		// Component type 8 (notes) adjusts the range around paragraph levels so indented
    		// paragraphs keep their marks.
    		if(editor.getComponentType() == 8){
            	Element2 section = doc.getSection(start);
            	Element2 para = doc.getParagraph0(start);
            	int lvl = ((WPStyleManager)doc.getAttributeStyleManager()).getParaLevel(para.getAttributes());
            	// When the range ends at the section's end and the first paragraph is indented: a
            	// range of 1 or 0 at that paragraph's start (not the section's start) shifts back
            	// by one, and a longer range drops its last character.
            	if(end == section.getEndOffset(doc)){
            		if(lvl > 0){
            			if(len <= 1){
            				if(start == para.getStartOffset(doc) && start > section.getStartOffset(doc)){
            					start = start - 1;
            					end = end - 1;
            				}
            			}
            			else
            				end = end - 1;
            		}else if(end < dot){
            			// When the first paragraph is not indented and the range ends before the
            			// area end, a longer range also drops its last character if the paragraph
            			// at end is indented.
            			para = doc.getParagraph0(end);
            			if(((WPStyleManager)doc.getAttributeStyleManager()).getParaLevel(para) > 0 && len > 1){
            				end = end - 1;
            			}
            		}
            		dest_range = range;
            	}else if(((WPStyleManager)doc.getAttributeStyleManager()).getParaLevel(para) > 0
            			&& start == para.getStartOffset(doc) && start > section.getStartOffset(doc)){
            		// A range starting at an indented paragraph's start and ending in a level-0
            		// paragraph, but not at that paragraph's end, is split into two ranges: from
            		// start-1 to the level-0 paragraph's start minus 1, and from that paragraph's
            		// start to end.
            		para = doc.getParagraph(end - 1);
            		if(end != para.getEndOffset(doc) && ((WPStyleManager)doc.getAttributeStyleManager()).getParaLevel(para) == 0){
            			long attrStart = para.getStartOffset(doc);
            			dest_range = new long[]{ 2, 0, start - 1, attrStart - 1, attrStart, end };
            		}else{
            			dest_range = range;
            		}
            	}else{
            		dest_range = range;
            	}
            	
            	// These adjustments of start and end apply to the single-range removal below; the
            	// multi-range loop reads its offsets from dest_range.
            	if(end == doc.getLength(0) && start > para.getStartOffset(doc)){
            		end = end - 1;
            	}
    		}else{
    			// Outside notes, a range that reaches the area end stops one short so the area's
    			// final mark stays.
    			if(end == dot){
            		end = end - 1;
	            }
    			dest_range = range;
    		}
    		if(fire) {
            	editor.initActiveCompoundEdit();
            }
    		// One range is removed directly; several ranges are removed from the last to the
    		// first, so removing a later range does not shift the offsets of earlier ones.
    		if(dest_range[0] == 1){
				editor.remove(start,end - start, true, false, false);
    		} else {
    			for(int i = (int) dest_range[0];i > 0;i--){
	        		start = dest_range[i * 2];
	        		long cellEnd = dest_range[i * 2 + 1];
	        		// Each range that reaches the area end loses its last character, as in the
	        		// single-range case.
	        		if(cellEnd == dot){
	        			cellEnd = cellEnd - 1;
	        		}
	        		editor.remove(start,cellEnd - start, true, false, false);
	        	}
    		}
    		
    		// The same transition bracket and animation clean-up as in the caret case; the caret
    		// ends at the start of the last range processed.
    		Presentation presentation = (Presentation) PGRenderUtils.getPresentationFromSheet(doc);
    		presentation.getMediator().setTransitionActive(true);
    		editor.startViewEvent();
    		presentation.getMediator().setTransitionActive(false);
			editor.getCaret().moveCaret(start);
    		editor.getCaret().getFocusOffset();
    		editor.getInputAttrManager().reset();
    		if(!fire) {
    			return ;
    		}
    		TextObjectEditor textEditor =editor.getTextObject();
            if(textEditor!=null) {
	    		ShapeObject solid=textEditor.getSolidObject();
	    		if(solid!=null && presentation != null){
	    			PresentationMediator mediator = presentation.getMediator();
	    			Vector<ShapeObject> list=new Vector<ShapeObject>();
	    			list.add(solid);
	    			mediator.removeParagraphAnimations(presentation.getSlide(), list);
	    		}
            }
    	}
		// Reached only with fire set, after either branch.
		editor.fireUndoableEditUpdate(MenuLabels.clear);
	}

	/**
	 * The compound edit is opened before the inherited two-argument delete, and actionEnd follows
	 * it with flag 15.
	 */
	@Override
	public void editClearContent(SimpleTextView editor) {
		editor.initActiveCompoundEdit();
		long[] ranges = editor.getSelectionArray();
		delete(editor, ranges);
		actionEnd(editor, 15);
	}

	/**
	 * Clears character formatting on every selected range and, when whole paragraphs are covered,
	 * paragraph formatting too.
	 */
	@Override
	public void editClearFormat(SimpleTextView editor) {
		actionBegin(editor,0);
		editor.stopViewEvent();
		Document2 doc = editor.getDocument();
		editor.initActiveCompoundEdit();
		// Character formatting is reset by applying the attribute set built from {-9, 0, 0} to
		// each range from getSelectionArray2.
		short[] attrInts = new short[]{-9,0,0};
        ESimpleAttributeSet attrs = new ESimpleAttributeSet(attrInts);		
				
		long start = editor.getSelectionStart();
		long end = editor.getSelectionEnd();
		long[] cells = editor.getSelectionArray2();
		for(int i = (int) cells[0];i > 0;i--){
    		long cellStart = cells[i * 2];
    		doc.setLeafAttributes(cellStart, cells[i * 2 + 1] - cellStart, attrs);
    	}
		
		// Paragraph formatting is reset only when the selection starts at its first paragraph's
		// start and reaches at least the character before that paragraph's mark, or when it runs
		// past that paragraph's end; with a paragraph 0..11, both 0..10 and 3..15 qualify but 3..8
		// does not.
		Element2 para = doc.getParagraph(start);
		if (start == para.getStartOffset(doc) && end >= para.getEndOffset(doc) - 1 ||
				end > para.getEndOffset(doc)) {
			// The paragraph reset uses the set built from {-313, 0, 0} over the whole selection.
			short[] paraAttr = new short[] { -313, 0, 0 };
			attrs = new ESimpleAttributeSet(paraAttr);
			doc.setParagraphAttributes(start, end - start, attrs);
			Presentation presentation = (Presentation) PGRenderUtils.getPresentationFromSheet(doc);
			if(presentation != null && presentation.getMediator() != null && presentation.getMediator().getView() != null) {
				presentation.getMediator().getView().changeEditorBackground();
			}
			// For content type 14 with a free table shape being edited, bullets or numbers are
			// hidden and the special indent set to 0 as well.
			if(doc.getContentType() == 14) {
				ShapeObject shape = PGRenderUtils.getPresentationFromSheet(doc).getMediator().getView().getEditObject();
				if(shape != null && shape.isPGFreeTable()){
					ESimpleAttributeSet simpleAttrs = new ESimpleAttributeSet();
					((WPStyleManager)doc.getAttributeStyleManager()).setHideBulletNumber(simpleAttrs, true);
					((WPStyleManager)doc.getAttributeStyleManager()).setParaSpecialIndentValue(simpleAttrs, 0.0F);
					doc.setParagraphAttributes(start, end - start, simpleAttrs);
				}
			}
		}
		editor.startViewEvent();
		editor.fireUndoableEditUpdate("清除格式");
		actionEnd(editor,15);
		// The selection bounds from before the change are passed to isSelectable, then application
		// action 462 runs with -1, -1 and null.
		doc.getUpdatemanager().isSelectable(start, end, 2);
		YozoApplication.getInstance().performActionFromApplication(462, new Object[]{-1, -1, null});
	}

	/**
	 * Opens the comment editor for start..start+len through comment handler 3; view events are
	 * stopped and a compound edit opened first.
	 */
	@Override
	public void editComment(SimpleTextView editor, long start, long len) {
		editor.stopViewEvent();
		editor.initActiveCompoundEdit();
		Document2 doc= editor.getDocument();
		CommentHandler h = (CommentHandler)doc.getHandler(3);
		h.editComment(editor, start, start + len);
	}

	/**
	 * Passing null to insertHyperlink means the dialog should be opened rather than a link
	 * applied.
	 */
	@Override
	public void editHyperlink(SimpleTextView editor) {
		insertHyperlink(editor, null);
	}

	/**
	 * 全选
	 */
	@Override
	public void editSelectAll(SimpleTextView editor) {
		Document2 doc=editor.getDocument();
		long selstart = editor.getSelectionStart();
    	long end=doc.getAreaEndOffset(selstart);
    	long start=doc.getAreaStartOffset(selstart);
		// An area that holds only its end mark, where start equals end-1, gets no selection.
		if(doc.getContentType() != 8){
			if(start == end - 1)
				return ;
			// 全部内容都是批注时不能选中
			CommentHandler handler = (CommentHandler)doc.getHandler(3);
			// When the comment handler exists and every character except the end mark is a comment
			// object, nothing is selected.
			if(handler != null){
				ShapeObject[] comments = handler.getWordComments(start, end);
				if(comments != null && comments.length == end - start - 1){
					return ;
				}
			}else{
				// Without a comment handler the end mark is left out of the selection when the
				// first paragraph has level 0.
				WPStyleManager attrManager = (WPStyleManager) doc.getAttributeStyleManager();
				Element2	paragraphImpl = doc.getParagraph(start);
				int lvl = attrManager.getParaLevel(paragraphImpl.getAttributes());
				if(lvl == 0)
					end = end - 1;//减去结束标记
			}
		}
		// The caret is refreshed, placed at the area start and expanded to the end.
		SimpleTextCaret t = (WPCaretHandler)editor.getCaret();
		t.refresh();
		t.selectAt(start,false);
		t.expandTo(end, true);
		actionEnd(editor, 15);
	}

	/**
	 * Applies the character formats carried by a TextAttribute2 to the selection; a result of any
	 * other type makes no change.
	 */
	@Override
	public void formatFont(SimpleTextView editor, EditorController mediator, Object result) {
		if (actionBegin(editor, 1023) == false)
			return;
		ESimpleAttributeSet originAttrs = new ESimpleAttributeSet();
		editor.stopViewEvent();
		editor.initActiveCompoundEdit();
		// originAttrs is filled through applyCharFormat and later handed to
		// CommentEditor.refreshFormat.
		boolean doit = result instanceof TextAttribute2;
		if(doit) {
			TextAttribute2 textAttr = (TextAttribute2) result;
			TextControl.applyCharFormat((WPStyleManager) editor.getDocument().getAttributeStyleManager(), originAttrs, textAttr);
			DialogAction.applyCharFormatToSelection(editor, (GraphicsMediator) mediator, textAttr, 1);
			editor.fireUndoableEditUpdate("设置字体格式");
			editor.startViewEvent();
			CommentEditor.refreshFormat(editor, originAttrs);
			int flags = editor.getSelectionStart() != editor.getSelectionEnd() ? 15 : 4;
			actionEnd(editor, flags);
		}
	}

	/**
	 * Sets the Chinese alignment type on the selected paragraphs.
	 */
	public void formatFontAlign(SimpleTextView editor, EditorController mediator, int type) {
		if (actionBegin(editor, 1023) == false)
			return;
		editor.stopViewEvent();
		editor.initActiveCompoundEdit();
		Document2 doc = editor.getDocument();
		WPStyleManager attrManager = (WPStyleManager) doc.getAttributeStyleManager();
		
		ESimpleAttributeSet attrs = new ESimpleAttributeSet();
		attrManager.setChineseAlignType(attrs, type);
		long start = editor.getSelectionStart();
		long end = editor.getSelectionEnd();
		// end is reused as a length: the selection length, or 1 for a caret so the caret's
		// paragraph is still changed; 5..12 gives 7, a caret at 5 gives 1.
		end = start < end ? end - start : 1;
		doc.setParagraphAttributes(start, end, attrs);
		// Types 0, 1 and 3 get their own undo names; every other type uses the last name.
		String undoName = type == 0 ? 
				"顶端对齐" : type == 1 ? 
				"居中对齐" : type == 3 ? 
						"底端对齐" : "罗马方式对齐";
		editor.fireUndoableEditUpdate(undoName);
		editor.startViewEvent();
		int flags = editor.getSelectionStart() != editor.getSelectionEnd() ? 15 : 4;
		actionEnd(editor, flags);
	}

	/**
	 * The paragraph dialog result is applied by DialogAction under action code 139, in one undo
	 * step started with the TextFocusUndo instance.
	 */
	public void formatPara(SimpleTextView editor, Object result) {
		if (actionBegin(editor, 139) == false)
			return;
		editor.stopViewEvent();
		editor.fireActiveCompoundEdit(TextFocusUndo.getInstance(editor));
		DialogAction.applyParaFormatToSelection(editor, result);
		editor.fireUndoableEditUpdate("设置段落格式");
		editor.startViewEvent();
		actionEnd(editor, 15);
	}

	/**
	 * Applies tab stop changes from the tab dialog to the first selected range's paragraphs.
	 */
	@Override
	public void formatTab(SimpleTextView textView, Object src, long[] range) {
		if (actionBegin(textView, 0) == false)
			return;
		textView.stopViewEvent();
		textView.fireActiveCompoundEdit(TextFocusUndo.getInstance(textView));

		// src is a Vector: 0 holds tabs to add (values are short arrays), 1 positions to delete
		// (Float keys), 2 an Integer flag, 3 the default tab width as a Float or null, 4 further
		// positions (Float keys).
		Vector list = (Vector) src;
		Hashtable addhs = (Hashtable) list.get(0);
		Hashtable deletable = (Hashtable) list.get(1);

		Hashtable proposed = (Hashtable) list.get(4);
		Document2 doc = textView.getDocument();
		WPStyleManager attrManager = (WPStyleManager) doc.getAttributeStyleManager();

		ESimpleAttributeSet newAttrs = new ESimpleAttributeSet();
		int offset = ((Integer) list.get(2)).intValue();

		// A flag of 1 marks deletion with the single position Float.MIN_VALUE.
		if (offset == 1) {
			attrManager.setWillDeletedTabset(newAttrs, new float[]{Float.MIN_VALUE});
		}
		// All added tab arrays are merged one after another, starting from null, into one tab set.
		if (addhs != null && addhs.size() > 0) {
			short[] tmp = null;
			for (Enumeration e = addhs.elements(); e.hasMoreElements();) {
				short[] added = (short[]) e.nextElement();
				tmp = WPAttributeUtil.mergeTabs(tmp, added);
			}
			attrManager.setTabset(newAttrs, tmp);
		}
		if (deletable != null && deletable.size() > 0) {
			float[] dd = new float[deletable.size()];
			int i = 0;
			for (Enumeration e = deletable.keys(); e.hasMoreElements();)
				dd[i++] = ((Float) e.nextElement()).floatValue();
			attrManager.setWillDeletedTabset(newAttrs, dd);
		}
		// Each position in the proposed table is passed on its own to setDeletedTabset.
		if (proposed != null && proposed.size() > 0) {
			for (Enumeration e = proposed.keys(); e.hasMoreElements();) {
				float position = ((Float) e.nextElement()).floatValue();
				attrManager.setDeletedTabset(newAttrs , new float[] { position});
			}
		}
		Object defaultTab = list.get(3);
		if (null != defaultTab) {
			attrManager.setDocTab(newAttrs, ((Float) defaultTab).floatValue());
		}

		// Only the first range is used; an empty range becomes length 1 so the caret's paragraph
		// still receives the tabs.
		long end = range[3];
		long start = range[2];
		long len = end - start;
		if (len == 0)
			len = 1;
		doc.setParagraphAttributes(range[2], len, newAttrs);

		textView.startViewEvent();
		actionEnd(textView, 15);
		textView.fireUndoableEditUpdate("制表符");
	}
	
	/**
	 * Runs the inherited text direction change, then removes any paste link from the shape's cell.
	 */
	@Override
	public void formatTextDirect(SimpleTextView editor,int flag,ShapeObject shape){
		super.formatTextDirect(editor,flag,shape);
		PasteLinkUtils.removeLinkFromCell(shape);
	}

	/**
	 * The view argument is not used; the active mediator comes from the MainApp instance.
	 */
	@Override
	public EditorController getMeditor(SimpleTextView tview) {
		return MainApp.getInstance().getActiveMediator();
	}

	/**
	 * Inserts auto text at the caret, replacing any selection; cell types 2, 3, 4, 8, 9 and 10 are
	 * left unchanged.
	 */
	@Override
	public void insertAutoText(SimpleTextView editor, String fem) {
		int cellType = TableCellUtil.getCellType(editor);
		switch(cellType){
		case 10:
		case 8:
		case 9:
		case 2:
		case 3:
		case 4:
		     return;
		}
		long start = editor.getSelectionStart();
		long end = editor.getSelectionEnd();
		editor.initActiveCompoundEdit();
		editor.stopViewEvent();
		// The input attributes are read before the selection is removed, so the inserted text
		// takes the formatting that was active.
		AttributeSet2 attribute = editor.getInputAttributes();
		Document2 doc = editor.getDocument();
		if (start != end) {
			// A selection ending at its section's end keeps that end mark: only the text before it
			// is removed.
			long dot = doc.getSection(end - 1).getEndOffset(doc);
			if(end == dot){
				end = end - 1;
			}
			editor.remove(start, end - start);
		}
		// The handler returns the offset after the inserted text, where the caret is placed.
		start = ((AutoTextHandler) editor.getDocument().getHandler(11))
				.insert(start, fem, attribute);
		
		editor.startViewEvent();
		editor.getCaret().moveCaret(start);
		editor.fireUndoableEditUpdate("插入自动文集");
		actionEnd(editor, 15);
	}

	/**
	 * Here end is a length: the comment covers start to start+end, minus the last character when
	 * that range ends exactly at its paragraph's end, so the paragraph mark is left out.
	 */
	@Override
	public void insertComment(SimpleTextView editor, long start, long end) {
		editor.stopViewEvent();
		editor.initActiveCompoundEdit();
		// Example: start 4, length 6 and a paragraph ending at 10 give a comment from 4 to 9; a
		// length of 0 gives start itself as the end.
		Document2 doc = editor.getDocument();
		((CommentHandler) doc.getHandler(3)).creatWordComment(editor,
				start, end > 0 ? 
						((doc.getParagraph(start + end - 1).getEndOffset(doc))==(end+start))?
								(end + start-1):
									(end + start) : 
						end + start);
		doc.getUpdatemanager().isSelectable(start, start + end, 2);
		editor.fireUndoableEditUpdate("插入批注");
	}

	/**
	 * Opens the hyperlink dialog when object is null, otherwise applies object as the new
	 * hyperlink (null removes it); the link lives either in click and mouse-over action infos or
	 * in a plain hyperlink attribute.
	 */
	@Override
	public void insertHyperlink(SimpleTextView editor, Object object) {
		boolean isnew = object==null;
		
		Document2 doc= editor.getDocument();
		DoorsSheet sheet = doc.getAuxSheet();
		
		WPStyleManager attrManager = (WPStyleManager) doc.getAttributeStyleManager();
		
		// Only the first range of the selection is used.
		long[] range = editor.getSelectionArray2();
		long start = range[2];
		long end = range[3];
		
		//判断选中内容是否可作为显示文字，如果不满足条件，则给出选中文本提示
		String showText = SelectionStrings.selectedText;
		// The show text is worked out only when start and end lie in the same paragraph; otherwise
		// it stays the default selected-text placeholder.
		Element2 para = doc.getParagraph(start);
		Element2 atP = doc.getLeaf(start);
		ESimpleAttributeSet attrs = new ESimpleAttributeSet();
		if(para == doc.getParagraph(end)){
			// For a caret not on a field leaf, the show text comes from an existing link at the
			// caret, a link right before it, or the word around it.
			if(start == end){
				Element2 leaf = doc.getLeaf(start);
				if(!attrManager.isField(leaf)){
					long linkStart;
					long linkEnd;
					if(PUtilities.isValidateActioninfo(leaf, attrManager)){
						linkStart = PUtilities.getHyperlinkstart(editor, start);
						linkEnd = PUtilities.getHyperlinkend(editor, end);
					}else {
						// Past the paragraph start the character before the caret is checked, so a
						// caret just after a link still finds that link, and atP then points at
						// the link's leaf.
						long boundary = para.getStartOffset(doc);
						if(boundary < start){
							long s = start - 1;
							if(PUtilities.isValidateActioninfo(doc.getLeaf(s), attrManager)){
								//取插入点前的超链接
								linkStart = PUtilities.getHyperlinkstart(editor, s);
								linkEnd = PUtilities.getHyperlinkend(editor, s);
								atP = doc.getLeaf(s);
							} else {
								linkStart = PgTextUtils.previousWordBoundary(doc,start);
								linkEnd = PgTextUtils.nextWordBoundary(doc,end);
								// A caret on the paragraph mark takes the range from the caret to
								// the paragraph's end.
								if (para.getEndOffset(doc) - 1 == start) {
									linkEnd = para.getEndOffset(doc);
									linkStart = start;
								}
							}
							
						} else{
							// At the paragraph start there is no text to show: showText becomes
							// null and the later write step inserts the link's own text.
							linkStart = start;
							linkEnd = end;
							showText = null;
						}
					}
					// Text is read only for a non-empty range; otherwise showText keeps its
					// earlier value.
					if(linkStart < linkEnd){
						String text = ParagraphTextUtil.getTextOfRanges(doc, new long[]{linkStart, linkEnd});
						showText = text.toString();
					}
				}
			}else{
				// A selection containing any field leaf cannot supply show text, so the
				// placeholder is used.
				boolean canGetText = true;
				for (long pos = start; pos < end; pos = doc.getLeafEndOffset(pos)) {
					if (attrManager.isField(doc.getLeaf(pos))) {
						canGetText = false;
					}
				}
				if(!canGetText){
					showText = SelectionStrings.selectedText;
				}else{
					String text = ParagraphTextUtil.getTextOfRanges(doc, new long[]{start, end});
					showText = text.toString();
				}
			}
			// Text made only of special characters gives null; a vertical tab (0x000B) gives the
			// placeholder; carriage returns and line feeds become spaces, so "ab\rc" shows as "ab
			// c".
			if(showText != null){
				char[] c = showText.toCharArray();
				if(!PUtilities.isallspecialchar(c)){
					for(int i = 0;i<c.length;i++){
						if(c[i] == 0x000B){
							showText = SelectionStrings.selectedText;
							c = null;
							break;
						}else{
							if(c[i] == 0x000D || c[i] == 0x000A){
								c[i] = 0x0020;
							}
						}
					}
					if(c != null)
					showText = String.valueOf(c);
				}else{
					showText = null;
				}
				
			}
		}
		
		// The action infos at atP decide which of the three branches below handles the link.
		ActionInfo click = attrManager.getClickActionInfo(atP);
		ActionInfo moveover = attrManager.getMoveActionInfo(atP);
		
		HyperLink link;
		String linkText;
		// Branch for a plain link stored as a click action: a dialog request shows it for editing,
		// otherwise the click action info is rewritten from object.
		if(click != null && moveover != null && isOpenHyperlinkDialog(click, moveover)){
			HyperLink tmpLink = click.getHyperLink();
			if(isnew){
				tmpLink.dialogShowText = showText;
				// Hyperlink index 0 opens the edit dialog through action 699; other indexes only
				// show the not-supported message through action 746.
				if(tmpLink.getHyperlinkIndex() == 0){
					YozoApplication.getInstance().performActionFromApplication(699, tmpLink);
				}else{
					YozoApplication.getInstance().performActionFromApplication(746, editor.getContext().getString(R.string.yozo_ui_text_hyperlink_edit_not_support));
				}
				return;
			}
			link = (HyperLink) object;
			
			click = (ActionInfo) AttrUtil.copyAttr(click, click.getSheet(), 
					29,
					click.getSheet(), 
					29,
					1);
			//删除之前的书签
			if(click.getHyperLink() != null){
				// The bookmark cell object tied to the old hyperlink column is removed from the
				// aux sheet before the new link is set.
				AttrUtil.removeCellObject(sheet, 30,
						click.getHyperlinkCol(), sheet.getID());
			}
			// A null link resets the click action to type 0 with no hyperlink and an empty action
			// string.
			if(link == null){
				click.setActionType(0);
				click.setHyperLink(null);
				click.setActionString("");
				linkText = null;
			}else{
				int option;
				// Option mapping: a link with index 1 and type 2 uses its action index, except
				// that 4 becomes 5, and with PG type 0 also stores the slide ID; the combo title
				// address gives 4; any other address gives 11.
				if(link.getHyperlinkIndex() == 1 &&
						link.getHyperlinkType() == 2){
					option = link.getActionIndex();
					if(option != 4){
						click.setActionOption(option);
						if(link.getPGType() == 0){
							click.setSlideID(link.getSlideID());
						}
					}else{
						click.setActionOption(5);
					}
				}else if(link.getHyperlinkAddress().equals(HyperlinkStrings.hyperlinkComboTitle)){
					click.setActionOption(4);
				}else{
					click.setActionOption(11);
				}
				
				click.setActionType(1);//超链接
				click.setActionString(link.getHyperlinkAddress());
				click.setHyperLink(link);
				
				linkText = link.getShowText();
			}
			
		}else if((click != null && moveover != null && !isOpenHyperlinkDialog(click, moveover))
				||click != null||moveover != null){
			// Reached whenever at least one action info exists but the first branch did not apply;
			// no new link is built, though when both infos exist the write step below still
			// re-applies them.
			link = null;
			linkText = null;
		}else{
			// Branch for text without action infos: the plain hyperlink attribute is used; a
			// dialog request with no link opens the insert dialog through action 700 with the aux
			// sheet and show text.
			HyperLink tmpLink = attrManager.getHyperLink(atP);
			if(isnew){
				if(tmpLink == null){
					YozoApplication.getInstance().performActionFromApplication(700, new Object[]{sheet,showText});
				}
				else{
					tmpLink.dialogShowText = showText;
					if(tmpLink.getHyperlinkIndex() == 0){
						YozoApplication.getInstance().performActionFromApplication(699, tmpLink);
					}else{
						YozoApplication.getInstance().performActionFromApplication(746, editor.getContext().getString(R.string.yozo_ui_text_hyperlink_edit_not_support));
					}
				}
				return;
			}
			link = (HyperLink) object;
			linkText = link == null ? null : link.getShowText();
		}
		
        // The write step runs when both action infos exist or a link was given.
        if(click != null && moveover != null || link != null) {
			actionBegin(editor, 0);
			editor.initActiveCompoundEdit();
			editor.stopViewEvent();
			
			long selStart = editor.getSelectionStart();
			long selEnd = editor.getSelectionEnd();
			// Action infos that carry a hyperlink are written together with the hyperlink column
			// under attribute 32728; without a hyperlink the plain link attribute is cleared and
			// only the infos are written.
			if(click != null && moveover != null && click.getHyperLink() != null){
				attrManager.setClickActionInfo(attrs, click);
				attrManager.setMoveActionInfo(attrs, moveover);
				AttributeUtil.setAttr(attrs, 32728, click.getHyperlinkCol());
			}else{
				// Without action infos, a bookmark for the link's target is created in the system
				// sheet and the link is stored as a plain attribute.
				if(click != null && moveover != null){
					attrManager.setHyperLink(attrs, null);
					attrManager.setClickActionInfo(attrs, click);
					attrManager.setMoveActionInfo(attrs, moveover);
				}else{
					HyperlinkHandler.createBookmarkForDestdoc(link, doc.getSysSheet());
					attrManager.setHyperLink(attrs, link);
				}
			}
			
			// With no show text the selection is replaced by the link's own show text, unless the
			// selection is just the area end mark; the caret goes after the inserted text.
			if(showText == null){
				String newText = link.getShowText();
				// This removal is skipped when the selection ends at the area end and is one
				// character long, so an area's final mark is not removed.
				if (selStart != selEnd && (doc.getAreaEndOffset(selStart) != selEnd || selEnd - 1 != selStart)) {
					doc.remove(selStart, selEnd - selStart);
				}
				
				long newEnd = newText == null ? 0 : newText.length();
				doc.insertString(selStart, newText, attrs);
				editor.getCaret().moveCaret(newEnd + selStart);
			}
			else{
				// For a caret the link range is the existing link's bounds, or the word bounds
				// when getHyperlinkstart or getHyperlinkend return -1.
				if(selStart == selEnd){
					long linkStart = PUtilities.getHyperlinkstart(editor, start);
					if (linkStart == -1)
						linkStart = PgTextUtils.previousWordBoundary(doc,start);
					selEnd = PUtilities.getHyperlinkend(editor, end);
					if (selEnd == -1)
						selEnd = PgTextUtils.nextWordBoundary(doc,start);

					// For content type 14 with object type 23, the link may not start before the
					// character after the first 0x0007 in the object's text; if that position is
					// past the link's end the range collapses to its end.
					if (doc.getContentType() == 14) {
						TextObjectEditor textEditInfo = editor.getTextObject();
						if (textEditInfo != null && textEditInfo.getSolidObject() != null && textEditInfo.getSolidObject().getObjectType() == 23) {
							selStart = doc.getAreaStartOffset(linkStart) + textEditInfo.getTextString().indexOf(0x0007) + 1;
							if (linkStart < selStart) {
								if (selStart > selEnd) {
									selStart = selEnd;
								}
							} else {
								selStart = linkStart;
							}
						} else {
							selStart = linkStart;
						}
					} else {
						selStart = linkStart;
					}
					
					// When the dialog's show text differs from the text found, the range is
					// replaced with the new text and selected; otherwise only the attributes
					// change.
					if(linkText != null && !showText.equals(linkText)){
						doc.remove(selStart, selEnd - selStart);
						doc.insertString(selStart, linkText, attrs);
						SelectionHandler t = editor.getCaret();
						t.moveCaret(selStart);
						t.jumpTo(selStart + linkText.length());
					}else{
						doc.setLeafAttributes(selStart, selEnd - selStart, attrs);
					}
				}else{
					// For a selection with changed text, the area end mark is kept, the new text
					// goes in with the input attributes, and attrs then cover exactly its length.
					long newEnd = selEnd - selStart;
					if(linkText != null && !showText.equals(linkText)){
						long dot = doc.getAreaEndOffset(selEnd-1);
						if(selEnd == dot){
							selEnd = selEnd-1;
						}
						doc.remove(selStart, selEnd - selStart);
						doc.insertString(selStart, linkText, editor.getInputAttributes());
						SelectionHandler t = editor.getCaret();
						t.moveCaret(selStart);
						t.jumpTo(selStart + linkText.length());
						newEnd = linkText.length();
					}
					doc.setLeafAttributes(selStart, newEnd, attrs);
				}
			}
			
			doc.getUpdatemanager().isSelectable(selStart, selEnd, 2);
			editor.startViewEvent();
			actionEnd(editor, 15);
			editor.fireUndoableEditUpdate("插入超链接");
        }
		// Runs on every path that did not return early, including when nothing was written.
		Presentation presentation = (Presentation) PGRenderUtils.getPresentationFromSheet(editor.getDocument());
		if(presentation != null && presentation.getMediator() != null && presentation.getMediator().getView() != null) {
			presentation.getMediator().getView().changeEditorBackground();
		}
	}

	/**
	 * Opens a hyperlink
	 */
	@Override
	public void openHyperlink(SimpleTextView editor) {
		// Opens the link under the caret or selection and fires a change event of type 65536 over
		// the link range; nothing happens when no link bounds are found.
		editor.stopViewEvent();
		Document2 doc = editor.getDocument();
		long start = editor.getSelectionStart();
		long end = editor.getSelectionEnd();
		
		// initialize offsets for checking the Hyperlink
		WPStyleManager attrManager = (WPStyleManager) doc.getAttributeStyleManager();
		Element2 atP = null;
		// For a selection, end becomes the last selected character, or the one before it when the
		// selection ends at a paragraph end, so the paragraph mark is not searched; if that falls
		// before start, end equals start.
		if (start < end) {
			long last = end - 1;
			if (end == doc.getParagraph(last).getEndOffset(doc))
				last = end - 2;
			
			if (last < start)
				end = start;
			else
				end = last;
		} else if (start == end) {
			// A caret on a character with no link, click info or mouse-over info, and not at its
			// paragraph's start, looks at the previous character, so a caret just after a link
			// still opens it.
			atP = doc.getLeaf(start);
			long lineStart = doc.getParagraph(start).getStartOffset(doc);
			if (attrManager.getHyperLink(atP) == null && attrManager.getClickActionInfo(atP) == null
					&& attrManager.getMoveActionInfo(atP) == null && start > lineStart)
				start = start - 1;
		}
		
		// get the offsets of hyperlink
		long linkStart = PUtilities.getHyperlinkstart(editor, start);
		// With a selection the end is searched from end-1, with a caret from the caret itself.
		long linkEnd = PUtilities.getHyperlinkend(editor, start != end ? end - 1 : start);
		// When the end search fails but the selection runs past the first link leaf, the end is
		// searched again from that leaf's last character.
		if(linkStart!=-1&&linkEnd==-1&&end>doc.getLeafEndOffset(linkStart)){
			linkEnd = PUtilities.getHyperlinkend(editor, doc.getLeafEndOffset(linkStart) - 1);
		}
		
		if (linkStart != -1 && linkEnd != -1) {
			atP = doc.getLeaf(linkStart);
			HyperLink hyperlink = null;
			// A click action info takes priority over a plain hyperlink attribute; in both cases
			// the item is marked as clicked before LinkPathUtils opens it.
			ActionInfo info = attrManager.getClickActionInfo(atP
					.getAttributes());
			if (info != null) {
                info.setClick(true);
                hyperlink = info.getHyperLink();
                if (hyperlink != null) {
                    hyperlink.setClick(true);
                    LinkPathUtils.openLink(editor
                            .getContext(), hyperlink);
                }
			} else {
				hyperlink = attrManager.getHyperLink(atP
						.getAttributes());
				if (hyperlink != null) {
					hyperlink.setClick(true);
					LinkPathUtils.openLink(editor
							.getContext(), hyperlink);
				}
			}
			WPDocument document = (WPDocument) doc;
			ChangeEvent evt = document.createSpecialEvent(doc,
					linkStart, linkEnd - linkStart, 65536, 0);
			document.fireChangedUpdate(evt);
			actionEnd(editor, 15);
		}
		editor.startViewEvent();
	}

	/**
	 * removes a hyperlink from the selection
	 */
	@Override
	public void removeHyperlink(SimpleTextView editor) {
		// Removes the hyperlink, click action and mouse-over action from the link under the caret
		// or selection; actionBegin returning false stops it first.
		if (actionBegin(editor, 0) == false)
			return;
		Document2 doc = editor.getDocument();
		// initialize the offsets for checking the hyperlink

		long start = editor.getSelectionStart();
		long end = editor.getSelectionEnd();
		if(start == end){
			// dot is the area start; a caret not on a valid action info moves back one character
			// only when it lies past that start.
			long dot = doc.getAreaStartOffset(start);
			WPStyleManager attrManager = (WPStyleManager) doc.getAttributeStyleManager();
			Element2 atP = doc.getLeaf(start);
            boolean actifo1 = PUtilities.isValidateActioninfo(atP,attrManager);
            if(!actifo1){
            	if(dot < start)
                	start =start - 1;
            }
		}else if (start < end) {
			// A selection's end is trimmed like in openHyperlink, leaving out a trailing paragraph
			// mark.
			long last = end - 1;
			if (end == doc.getParagraph(last).getEndOffset(doc))
				last = end - 2;
			if (last < start)
				end = start;
			else
				end = last;
		}

		// delete the hyperlink
		start = PUtilities.getHyperlinkstart(editor, start);
		// When the link end is not found (-1) the trimmed end is kept.
		long end1 = PUtilities.getHyperlinkend(editor, end);
		end = end1 != -1 ? end1 : end;
		// A start of -1 means no link was found, so nothing changes and no undo entry is made.
		if (start != -1) {
			editor.initActiveCompoundEdit();
			editor.stopViewEvent();
			WPStyleManager attrManager1 = (WPStyleManager) doc.getAttributeStyleManager();
			// The attribute set clears the hyperlink, the click action info and the mouse-over
			// action info over start..end.
			ESimpleAttributeSet attrs = new ESimpleAttributeSet();
			attrManager1.setHyperLink(attrs, null);
			
			ActionInfo info = attrManager1.getClickActionInfo(attrs);
            if (info != null) {
                info.setActionType(0);
            }
			attrManager1.setClickActionInfo(attrs, null);
			attrManager1.setMoveActionInfo(attrs, null);
			
			doc.setLeafAttributes(start, end - start, attrs);
			doc.getUpdatemanager().isSelectable(start, end, 2);
			Presentation presentation = (Presentation) PGRenderUtils.getPresentationFromSheet(doc);
			if(presentation != null && presentation.getMediator() != null && presentation.getMediator().getView() != null) {
				presentation.getMediator().getView().changeEditorBackground();
			}
			editor.startViewEvent();
			editor.fireStatusEvent();
			editor.fireUndoableEditUpdate("删除超链接");
			actionEnd(editor, 15);
		}
	
	}
	
	/**
	 * Works out click and mouse-over action infos for the selection start, falling back to the
	 * previous character for a caret just after a link; a plain hyperlink with no infos gets new
	 * infos built from it.
	 */
	public void setActionInfo(SimpleTextView editor){
		Document2 doc = editor.getDocument();
		DoorsSheet doorsSheet = doc.getAuxSheet();
		WPStyleManager attrMgr = (WPStyleManager) doc.getAttributeStyleManager();

		ESimpleAttributeSet attrs = new ESimpleAttributeSet();
		long[] range = editor.getSelectionArray2();
		int ActionOption;

		long start = range[2];
		long end = range[3];

		// dot is the area start, the lower bound for looking one character back.
		long dot = doc.getAreaStartOffset(start);
		Element2 at = doc.getLeaf(start);
		ActionInfo click = attrMgr.getClickActionInfo(at);
		ActionInfo move = attrMgr.getMoveActionInfo(at);

		// 检查是否包含超链接
		HyperLink link = attrMgr.getHyperLink(at);
		// 插入点位于超链接之后时取前一个字符
		if(link == null && start == end){
			if(start > dot){
				at = doc.getLeaf(start - 1);
				click = attrMgr.getClickActionInfo(at);
				move = attrMgr.getMoveActionInfo(at);

				// 检查是否包含超链接
				link = attrMgr.getHyperLink(at);
			}
			
		}
		
		if(link != null && click == null && move == null){
            click = new ActionInfo(doorsSheet, 0);
            move = new ActionInfo(doorsSheet, 1);
            // The option mapping matches insertHyperlink: index 1 with type 2 uses the action
            // index (4 becomes 5) and the slide ID for PG type 0, the combo title address gives 4,
            // any other address gives 11.
            if (link.getHyperlinkIndex() == 1 && link.getHyperlinkType() == 2) {
                ActionOption = link.getActionIndex();
                if (ActionOption != 4) {
                    click.setActionOption(link.getActionIndex());
                    if (link.getPGType() == 0) {
                        click.setSlideID(link.getSlideID());
                    }
                } else {
                    ActionOption = 5;
                    click.setActionOption(ActionOption);
                }
            } else if (link.getHyperlinkAddress().equals(HyperlinkStrings.hyperlinkComboTitle)){
            	ActionOption = 4;
                click.setActionOption(ActionOption);
    		}else {
                ActionOption = 11;
                click.setActionOption(ActionOption);
            }
			click.setActionType(1);//超链接
			click.setActionString(link.getHyperlinkAddress());
			// The hyperlink column is read from the leaf's other attributes under attribute 32728.
			int token = attrMgr.getAttribute(at.getOtherAttr(), 32728);
			click.setHyperlinkCol(token);
		}
		
		if(click != null){
			click.getActionType();
		}
		if(move != null){
			move.getActionType();
		}
	}

	/**
	 * Applies character attributes to the given ranges or to the word at the caret, splitting
	 * ranges where case attributes need separate handling and keeping the input attributes in step
	 * for a bare caret.
	 */
	public void setLeafAttributes(SimpleTextView editor, long[] range,
			AttributeSet2 attrs) {
		editor.stopViewEvent();
		Document2 doc = editor.getDocument();
		long start = editor.getSelectionStart();
		// A range array with exactly one range supplies start, and end below, instead of the
		// editor selection.
		if (range != null && range[0] == 1) {
			start = range[2];
		}
		WPStyleManager attrManager = (WPStyleManager) doc.getAttributeStyleManager();
		// In a master section the range always becomes whole paragraphs: from start's paragraph
		// start to that paragraph's end, or to the end of the paragraph holding end-1 when the
		// selection runs past it; with a paragraph 20..35, 22..28 becomes 20..35.
		if (attrManager.isMaster(doc.getSection(start).getAttributes())) {
			long end = editor.getSelectionEnd();
			if (range != null && range[0] == 1) {
				end = range[3];
			}
			Element2 para = doc.getParagraph(start);
			long sout = para.getStartOffset(doc);
			long eout = para.getEndOffset(doc);
			if (eout < end) {
				end = doc.getParagraph(end - 1).getEndOffset(doc);
			} else {
				end = eout;
			}
			range = new long[] { 1, 0, sout, end };
		}

		long[] emergence = null;
		// No range, or fewer entries than range[0] pairs need, falls back to the word around
		// start.
		if (range == null || range.length < (range[0] * 2 + 2)) {
			long[] re = PUtilities.getWordStartAndEnd(doc, start, new long[2]);
			long ss = re[0];
			long ee = re[1];
			// The word is changed only when start lies inside it: its start at or before start and
			// its end after start.
			if (ss <= start && ee > start && ee > ss) {
				// A word that ends right before its paragraph mark is extended by one so the mark
				// takes the attributes too.
				Element2 para = doc.getParagraph(ee);
				long wordEnd = ee;
				if (ee > ss && para != null)
					if (ee + 1 == para.getEndOffset(doc))
						wordEnd = ee + 1;
				// 字符属性时候处理大小写属性的逻辑和文本的混排
				long[][] ssss = TextControl.splitRanges(editor, attrs,
						new long[] { 1, 0, ss, wordEnd });
				// splitRanges returns the split ranges in its first array and a code per range in
				// its second: 1 applies the set without attribute 107, 2 the set without attribute
				// 106, 0 the full set, and any other nonzero code skips the range.
				if (ssss != null && ssss[0].length > 0) {
					range = ssss[0];
					emergence = ssss[1];
				}
				// Both variants start from the set built by createAttributeSet; upper drops
				// attribute 107 and lower drops 106.
				ESimpleAttributeSet upper = TextControl
						.createAttributeSet(doc, attrs);
				ESimpleAttributeSet lower = upper
						.copyAttributes();
				// 如果有大小的设置，将大小属性删除，方便填入到区间的属性中
				upper.removeAttribute(107);
				lower.removeAttribute(106);
				for (int i = (int) range[0]; i > 0; i--) {
				// When no split codes exist the whole word from ss to wordEnd receives attrs on
				// each pass of the loop.
				if (emergence != null && emergence[i - 1] != 0) {
					if (emergence[i - 1] == 1) {
						doc.setLeafAttributes(range[i * 2], range[i * 2 + 1] - range[i * 2], upper);
					}
					else if (emergence[i - 1] == 2) {
						doc.setLeafAttributes(range[i * 2], range[i * 2 + 1] - range[i * 2], lower);
					} else
						continue;
				} else if (emergence != null)
					doc.setLeafAttributes(range[i * 2], range[i * 2 + 1] - range[i * 2], attrs);
				else
					doc.setLeafAttributes(ss, wordEnd - ss, attrs);

			}
			editor.getInputAttrManager().reset();
			} else {
				// Caret not inside a word: attrs are merged into the input attributes; a paragraph
				// holding only its mark (length 1) also gets them on that mark.
				short[] s = (((ESimpleAttributeSet) editor.getInputAttributes())
						.getAttributes(doc));
				s = attrManager.addAttrToShortArray(s, attrs);
				editor.setInputAttrbutes(new ESimpleAttributeSet(s));
				// 段落末尾回车符时插入属性
				if (doc.getParagraph(start).getLength(doc) == 1)
					doc.setLeafAttributes(start, 1, attrs);
			}

		} else {
			// A single empty range gets the same input-attribute treatment and returns before the
			// editor background refresh.
			if (range[0] == 1 && range[2] == range[3]) {
				long pos = range[2];
				short[] s = attrManager.addAttrToShortArray(((ESimpleAttributeSet) editor.getInputAttributes())
						.getAttributes(doc), attrs);
				editor.setInputAttrbutes(new ESimpleAttributeSet(s));
				// 段落末尾回车符时插入属性
				if (doc.getParagraph(pos).getLength(doc) == 1)
					doc.setLeafAttributes(pos, 1, attrs);
				editor.startViewEvent();
				return;
			}

			// 字符属性时候处理大小写属性的逻辑和文本的混排
			long[][] ssss = TextControl.splitRanges(editor, attrs, range);
			if (ssss != null && ssss[0].length > 0) {
				range = ssss[0];
				emergence = ssss[1];
			}

			// 如果有大小的设置，将大小属性删除，方便填入到区间的属性中
			ESimpleAttributeSet upper = TextControl
							.createAttributeSet(doc, attrs);
			ESimpleAttributeSet lower = upper
					.copyAttributes();
			upper.removeAttribute(107);
			lower.removeAttribute(106);
			// Ranges are processed from last to first; each range that ends one character before
			// its paragraph's end is extended to include the paragraph mark.
			for (int i = (int) range[0]; i > 0; i--) {
				long ss = range[i * 2];
				long ee = range[i * 2 + 1];
				Element2 para = doc.getParagraph(ee - 1);

				if (ee > ss && para != null) {
					if (ee + 1 == para.getEndOffset(doc))
						ee = ee + 1;
				}
				if (emergence != null && emergence[i - 1] != 0) {
					if (emergence[i - 1] == 1) {
						doc.setLeafAttributes(ss, ee - ss, upper);
					}
					else if (emergence[i - 1] == 2) {
						doc.setLeafAttributes(ss, ee - ss, lower);
					} else
						continue;
				} else
					doc.setLeafAttributes(ss, ee - ss, attrs);
			}
		
	}
		// The editor background is refreshed for the fallback and multi-range paths, then view
		// events restart.
		Presentation presentation = (Presentation) PGRenderUtils.getPresentationFromSheet(editor.getDocument());
		if(presentation != null && presentation.getMediator() != null && presentation.getMediator().getView() != null) {
			presentation.getMediator().getView().changeEditorBackground();
		}
		
		editor.startViewEvent();
	}

	/**
	 * Applies a paragraph attribute set to the caret's paragraph or to every paragraph touched by
	 * each selected range.
	 */
	@Override
	public void setParagraphAttributes(SimpleTextView editor, long[] range, 
				AttributeSet2 attributeSet) {
		editor.stopViewEvent();
		Document2 doc = editor.getDocument();
		// No range, or too few entries for range[0] pairs, changes only the paragraph at the focus
		// offset.
		if (range == null || range.length < range[0] * 2 + 2) {
			long paraPos = editor.getCaret().getFocusOffset();
			doc.setParagraphAttributes(paraPos, 1, attributeSet);
		} else {
			// Ranges are handled from last to first; an empty range still changes the paragraph at
			// its start.
			for (int i = (int) range[0]; i > 0; i--) {
				long start = range[i * 2];
				long end = range[i * 2 + 1];
				if (start == end) {
					doc.setParagraphAttributes(start, 1, attributeSet);
				} else {
					// Each step applies the set to one character and jumps to that paragraph's end
					// offset, so every paragraph that begins before end is changed once.
					for (; start < end; start = doc.getParagraph(start)
							.getEndOffset(doc)) {
						doc.setParagraphAttributes(start, 1, attributeSet);
					}
				}
			}
		}
		editor.startViewEvent();
	}
	
}
