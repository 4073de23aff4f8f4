/*
 * Saves and restores the text selection, caret and selected shape across edit-area changes, using
 * fields inherited from WordViewState. onPropertyChange routes "editArea" changes: a move between
 * areas 1 and 2 calls syncCaretAfterEdit, otherwise leaving area 1 or 2 calls onEditAreaEnter and
 * entering one calls onEditAreaLeave. onEditAreaLeave stores the selection as PositionMap
 * positions in lastStart and lastEnd, one shape in fontInfo and the view type in state.
 * onEditAreaEnter resolves these, reselects or places the caret, then clears startOffset,
 * endOffset and fontInfo. Both leave paths park the caret at the model offset under the saved
 * caret bounds.
 */
package emo.wp.control;

import app.editor.EditorController;
import app.editor.ShapeObject;
import app.editor2.SelectionHandler;
import app.layout.BorderUtil;
import app.solid.SolidLinkUtils;
import app.table.model.TableElement;
import doc.model.api.AttributeSet2;
import app.commonobj.style.PositionMap;
import emo.graphics.function.CanvasUtil;
import emo.interfacekit.table.TableUtils;
import emo.simpletext.control.SimpleTextView;
import emo.simpletext.control.TextControl;
import emo.simpletext.control.WordViewState;
import emo.simpletext.model.ElementFactory;
import emo.simpletext.model.ElementUtil;
import emo.simpletext.model.STAttrStyleManager;
import emo.simpletext.view.ContainerView;
import emo.wp.funcs.comment.CommentHandler;
import emo.wp.funcs.linkrange.LinkRangeUtil;
import emo.wp.funcs.wpshape.WPShapeUtil;
import emo.wp.model.WPDocument;
import emo.wp.model.WPStyleManager;
import layout.view.LayoutView;

public class WpEditSelectionHandler extends WordViewState {

	/**
	 * Applies only when no saved positions exist (both -1), pulling startOffset and endOffset into
	 * [RText, LText - 1]; with RText 100 and LText 200, 50 becomes 100 and 250 becomes 199.
	 */
	private void clampSelection() {
		if (lastStart == -1 && lastEnd == -1) {
			long LText = EditDispatcher.getTextEnd(word.getDocument(), startOffset);
			long RText = EditDispatcher.getAreaStartOffset(word.getDocument(), endOffset);
			if (startOffset < RText) {
				startOffset = RText;
			} else if (startOffset >= LText) {
				startOffset = LText - 1L;
			}
			if (endOffset < RText) {
				endOffset = RText;
			} else if (endOffset >= LText) {
				endOffset = LText - 1L;
			}
		}
	}

	/**
	 * Acts only when the range spans one position: it selects the shape anchored at the lower
	 * offset. When a view of type 24 or 25 sits there, that view becomes the only selected link
	 * range and the passed shape and its canvas are deselected. For 41 and 40 the index is 40.
	 */
	private void selectShapeBetween(long start, long end, ShapeObject shape) {
		if (Math.abs(start - end) == 1L) { // 选中一个shape
			long index = Math.min(start, end);
			ShapeObject obj = WPShapeUtil.getShapeByOffset(word.getDocument(), index);
			if (obj != null) {
				word.getMediator().select(obj, true);
				word.getMediator().synchronizeState(obj);
			}
			LayoutView oe = BorderUtil.findViewAt(word, index, false);
			if (oe != null && (oe.getType() == 24 || oe.getType() == 25)) {
				LinkRangeUtil.deSelectAllLR(word);
				((LinkRangeView) oe).selected = true;
				if (shape != null) {
					shape.setSelected(word.getMediator().getView(), false);
					ShapeObject canvas = CanvasUtil.getCanvasOf(shape);
					if (canvas != null)
						canvas.setSelected(word.getMediator().getView(), false);
				}
			}
		}

	}

	// offsets in stories 1 and 2, directly or through the solid holding them
	private boolean isNonEditableOffset(long offset) {
		long shapeOffset = ElementFactory.getAreaType(offset);
		if (shapeOffset == 1152921504606846976L || shapeOffset == 2305843009213693952L) {
			return true;
		}
		// Text inside a solid is judged by where that solid is anchored; a solid that is not found
		// counts as editable.
		if (shapeOffset == 5764607523034234880L) {
			ShapeObject shape = SolidLinkUtils.findSolidInEditor(word, offset);
			if (shape != null) {
				long solidShapeOffset = ElementFactory.getAreaType(WPShapeUtil.getShapeOffset(word.getDocument(), shape));
				if (solidShapeOffset == 1152921504606846976L || solidShapeOffset == 2305843009213693952L) {
					return true;
				}
			}
		}
		return false;
	}

	private boolean isNonEditableShape(ShapeObject shape) {
		long offset = WPShapeUtil.getShapeOffset(word.getDocument(), shape);
		return isNonEditableOffset(offset);
	}

	@Override
	public void onPropertyChange(String key, Object oldVal, Object newVal) {
		word.getWordInfo().setInputState(0);
		word.getWordInfo().setComposing(false);
		if (key.equals("editArea")) {
			int oldArea = ((Integer) oldVal).intValue();
			int newArea = ((Integer) newVal).intValue();
			if (oldArea == newArea)
				return;
			if (((oldArea == 1) || (oldArea == 2)) && ((newArea == 1) || (newArea == 2))) {
				syncCaretAfterEdit();

			} else {
				if (oldArea == 1 || oldArea == 2) {
					onEditAreaEnter();

				}
				if (newArea == 1 || newArea == 2)
					onEditAreaLeave();
			}

		} else if (key.equals("viewMode")) {
			String oldMode = (String) oldVal;
			String newMode = (String) newVal;
			if (oldMode.equals(newMode)) {
				return;
			}
		}

	}

	/*
	 * change selection and anchor by DOM offset
	 */
	@Override
	protected void onEditAreaEnter() {
		EditorController mediator = word.getMediator();
		boolean change = false;
		if (mediator != null) {
			// With a single selected object any edit in progress stops first. Objects anchored in
			// the non-editable areas, directly or through their solid, are then deselected by the
			// same test isNonEditableOffset makes.
			ShapeObject[] objs = mediator.getSelectedObjectsAndComment(0);
			if (objs != null) {
				if (objs.length == 1 && mediator.getView().getEditMode() != 0) {
					mediator.getView().stopEdit();
				}
				for (int i = 0; i < objs.length; i++) {
					long offset = WPShapeUtil.getShapeOffset(word.getDocument(), objs[i]);
					long shapeOffset = ElementFactory.getAreaType(offset);
					if (shapeOffset == 1152921504606846976L
							|| shapeOffset == 2305843009213693952L) {
						mediator.deSelect(objs[i]);
					} else if (shapeOffset == 5764607523034234880L) {
						ShapeObject obj = SolidLinkUtils.findSolidInEditor(word, offset);
						if (obj == null)
							continue;
						long solidShapeOffset = ElementFactory.getAreaType(WPShapeUtil.getShapeOffset(word.getDocument(), obj));
						if (solidShapeOffset == 1152921504606846976L
								|| solidShapeOffset == 2305843009213693952L) {
							mediator.deSelect(objs[i]);
						}
					}
				}
			}
			if (mediator.getView() != null && mediator.getView().isNeedInsertLink()) {
				mediator.getView().setNeedInsertLink(false);
			}
		}
		LinkRangeUtil.deSelectAllLR(word);
		SimpleTextView word = this.word;
		if (word instanceof EWord) {
			change = true;
		}

		// When disabled and no view switch was saved, the selection comes from the pointer through
		// the MVInfo instead of saved offsets.
		if (enabled == false && state == 0) {
			long sel = word.getViewState().getMVInfo().selectAtPoint(false);
			this.word.getCaret().selectRange(sel, this.word.getViewState().getMVInfo().updateSelectionToPointer(false), false);
			if (TextControl.isValidOffset(sel)) {
				SelectionOps.updateSelection(false, word, 0L, sel, sel, word
						.getCaret().isSelecting(), true, false);
			}
		} else {
			if (lastStart != -1 && lastEnd != -1) {
				// reset start and end according to the *NEW* DOM/ROM
				WPDocument doc = (WPDocument) word.getDocument();
				// lastStart and lastEnd come from addPosition in onEditAreaLeave; getPosition maps
				// them to current offsets.
				startOffset = doc.getPM2().getPosition(lastStart);
				endOffset = doc.getPM2().getPosition(lastEnd);
			}
			if (mediator != null) {
				// forget the remembered shape once its entry is gone
				if (fontInfo != null) {
					int number = fontInfo.getColumnNumber();
					if (ElementUtil.getObject(word.getDocument().getAuxSheet(),
							49, number) == null) {
						fontInfo = null;
					}
				}
				if (fontInfo != null && !isNonEditableShape(fontInfo)) {
					mediator.select(fontInfo, true);
					mediator.synchronizeState(fontInfo);
				} else {
					// With an editable start, a solid there is reselected and put into editing.
					// With none, an offset of that solid area type sends the caret to the adjusted
					// offset 0; otherwise the selection is clamped and restored, and a
					// one-position range selects its shape.
					if (!isNonEditableOffset(startOffset)) {
						ShapeObject shape;
						shape = SolidLinkUtils.findSolidInEditor(word, startOffset);
						if (shape != null) {
							mediator.select(shape, true);
							mediator.synchronizeState(shape);
							mediator.getView().beginEdit(shape);
						}
						if (shape == null && ElementFactory.getAreaType(startOffset) == 5764607523034234880L) {
							long pos = WPShapeUtil.adjustOffset(word.getDocument(), 0);
							this.word.getCaret().moveCaret(pos);
							this.word.getCaret().jumpTo(pos);
						} else {
							// clampSelection changes offsets only when no positions were saved, so
							// restored offsets are used as they are.
							clampSelection();
							this.word.getCaret().moveCaret(startOffset);
							this.word.getCaret().jumpTo(endOffset);
							selectShapeBetween(startOffset, endOffset, shape);
						}
					} else {
						long startSid = ElementFactory.getAreaType(startOffset);
						long endSid = ElementFactory.getAreaType(endOffset);
						// If either end lies in any of the three tested area types, the caret goes
						// to the adjusted offset 0 rather than into that area.
						if (startSid == 1152921504606846976L
								|| startSid == 2305843009213693952L
								|| endSid == 1152921504606846976L
								|| endSid == 2305843009213693952L
								|| startSid == 5764607523034234880L
								|| endSid == 5764607523034234880L) {
							long pos = WPShapeUtil.adjustOffset(word.getDocument(), 0);
							this.word.getCaret().moveCaret(pos);
							this.word.getCaret().jumpTo(pos);
						} else {
							this.word.getCaret().moveCaret(startOffset);
							this.word.getCaret().jumpTo(endOffset);
						}

						LinkRangeUtil.selectCaret2LR(word);
					}
				}

			}
		}
		// The saved offsets and shape are consumed here; a non-zero state switches back to the
		// view type saved on leave.
		startOffset = endOffset = 0;
		fontInfo = null;
		word.getUI().getView().refresh();
		if (state != 0) {
			word.getActionManager().switchView(word, state);
		}
		word.getUI().getView().setEditable(true);
		word.repaint();
		word.getActionManager().actionEnd(word, 15);
	}

	@Override
	protected void onEditAreaLeave() {
		// save selection before leaving edit area.

		startOffset = word.getSelectionStart();
		endOffset = word.getSelectionEnd();
		WPDocument doc = (WPDocument) word.getDocument();
		if (TableUtils.hasTableAt(doc, startOffset) && TableUtils.hasTableAt(doc, startOffset != endOffset ? endOffset - 1 : startOffset)) {
			endOffset = startOffset;
		}
		PositionMap map = doc.getPM2();
		// Registering the offsets in the PositionMap lets onEditAreaEnter find them again after
		// the document changes.
		lastStart = map.addPosition(startOffset, true);
		lastEnd = doc.getPM2().addPosition(endOffset, true);
		// state keeps a non-zero view type that needs switching, and the view goes to type 0 until
		// onEditAreaEnter switches it back.
		state = 0;
		if (TextControl.needsViewSwitch(word.getViewType())) {
			if (word.getViewType() != 0) {
				state = word.getViewType();
				word.getActionManager().switchView(word, 0);
			} else {
				state = 0;
			}
		}

		// get current caret
		SelectionHandler sel = word.getCaret();
		// bounds is refreshed only when enabled; otherwise the geometry stored earlier is used
		// below.
		if (enabled) {
			bounds = sel.getGeometry();
		}
		EditorController mediator = word.getMediator();
		if (mediator != null) {
			ShapeObject[] objs = mediator.getSelectedObjectsAndComment(2);
			if (objs != null) {
				// One editable selected shape is remembered unless it is being edited, in which
				// case editing stops; otherwise the canvas of the first object is remembered.
				// Every editable shape is then deselected, leaving those in the non-editable areas
				// selected.
				if (objs.length == 1 && !isNonEditableShape(objs[0])) {
					if (mediator.getView().getEditMode() != 0) {
						mediator.getView().stopEdit();
					} else {
						fontInfo = objs[0];
					}
				} else {
					fontInfo = CanvasUtil.getCanvasOf(objs[0]);
				}
				objs = mediator.getSelectedObjectsAndComment(0);
				if (objs != null) {
					for (int i = 0; i < objs.length; i++) {
						if (!isNonEditableShape(objs[i])) {
							mediator.deSelect(objs[i]);
						}
					}
				}
				ShapeObject comment = ((CommentHandler) word.getDocument().getHandler(3)).getEditCommentShape(word);
				if (comment != null) {
					mediator.getView().stopEdit(comment);
				}
			}
		}

		LinkRangeUtil.deSelectAllLR(word);

		// get current ratio
		float zoom = TextControl.getInstance().getCurrentViweZoom(word);
		ContainerView view = word.getUI().getView();
		// Screen bounds are divided by zoom to get unzoomed coordinates, so x 300 at zoom 1.5
		// gives 200, which is then mapped to a model offset and adjusted.
		view.setEditingPoint(bounds.x / zoom, bounds.y / zoom);
		// 计算出当前缩放比例下的模型偏移量
		long vOff = BorderUtil.viewToModel(word, bounds.x / zoom, bounds.y / zoom);
		vOff = WPShapeUtil.adjustOffset(word.getDocument(), vOff);
		AttributeSet2 sectionAttr = doc.getSection(vOff).getAttributes();
		int type = doc.getAttributeStyleManager().getDraftType(sectionAttr);

		// sectionType is true only for draft type 1 or 2, the one case where a caret inside a
		// table is sent to the table's end.
		boolean sectionType = type == 2 || type == 1;
		TableElement table = TableUtils.findTableAt(vOff, doc);

		// 如果 vOff 位于表格内部，那么将 vOff 设置为表格尾。
		if (sectionType && table != null) {
			long offset = table.getEndOffset();
			sel.selectAt(offset, false);
		} else {
			sel.selectAt(vOff, false);
		}
		word.repaint();
		word.getActionManager().actionEnd(word, 15);

        // 调整当前粒子的起始段落的样式，确保样式是在正文中有使用的，有效的
        WPDocument wpdoc = doc;
        STAttrStyleManager smanager = (WPStyleManager) wpdoc.getAttributeStyleManager();
        // The based styles of the paragraphs at the two constant offsets also tested as area types
        // are marked both in use and valid.
        long leftParagraphOffset = 1152921504606846976L;
        int leftIndex = smanager.getBasedStyle(wpdoc.getParagraph(leftParagraphOffset));
        smanager.addStyleInUse(leftIndex);
        smanager.addStyleValid(leftIndex);
        long rightParagraphOffset = 2305843009213693952L;
        int rightIndex = smanager.getBasedStyle(wpdoc.getParagraph(rightParagraphOffset));
        smanager.addStyleInUse(rightIndex);
        smanager.addStyleValid(rightIndex);
	}

	@Override
	public void setWord(SimpleTextView view, String s) {
		this.word = view;
	}

	// re-places the caret at the remembered position when switching
	// between edit areas 1 and 2
	protected void syncCaretAfterEdit() {
		// Runs the same shape, deselection and caret steps as the second half of onEditAreaLeave,
		// but saves no positions and switches no view.
		WPDocument doc0 = (WPDocument) word.getDocument();
		long att = word.getViewType();

		// get current caret that is referred to before,
		// or the caret is about to use
		SelectionHandler sel = word.getCaret();
		if (enabled) {
			// remember caret bounds
			bounds = sel.getGeometry();
		}
		EditorController mediator = word.getMediator();
		if (mediator != null) {
			ShapeObject[] objs = mediator.getSelectedObjectsAndComment(2);
			if (objs != null) {
				if (objs.length == 1 && !isNonEditableShape(objs[0])) {
					if (mediator.getView().getEditMode() != 0) {
						mediator.getView().stopEdit();
					} else {
						fontInfo = objs[0];

					}
				} else {
					fontInfo = CanvasUtil.getCanvasOf(objs[0]);
				}
				objs = mediator.getSelectedObjectsAndComment(0);
				if (objs != null) {
					for (int i = 0; i < objs.length; i++) {
						if (!isNonEditableShape(objs[i])) {
							mediator.deSelect(objs[i]);
						}
					}
				}
				ShapeObject comment = ((CommentHandler) word.getDocument().getHandler(3)).getEditCommentShape(word);
				if (comment != null) {
					mediator.getView().stopEdit(comment);
				}
			}
		}

		LinkRangeUtil.deSelectAllLR(word);
		// get current ratio
		float zoom = TextControl.getInstance().getCurrentViweZoom(word);
		ContainerView Rview = word.getUI().getView();
		Rview.setEditingPoint(bounds.x / zoom, bounds.y / zoom);
		// 计算出当前缩放比例下的模型偏移量
		long vpos = BorderUtil.viewToModel(word, bounds.x / zoom, bounds.y / zoom);
		vpos = WPShapeUtil.adjustOffset(word.getDocument(), vpos);
		AttributeSet2 sectionAttr = doc0.getSection(vpos).getAttributes();
		int type = doc0.getAttributeStyleManager().getDraftType(sectionAttr);

		// isSectionRemoved reflects only draft type 1 or 2, the same test as sectionType in
		// onEditAreaLeave.
		boolean isSectionRemoved = type == 2 || type == 1;

		TableElement table = TableUtils.findTableAt(vpos, doc0);
		// 如果 vpos 位于表格内部，那么将 vpos 设置为表格尾。
		if (isSectionRemoved && table != null) {
			long offset = table.getEndOffset();
			sel.selectAt(offset, false);
		} else {
			sel.selectAt(vpos, false);

		}
		word.repaint();
		word.getActionManager().actionEnd(word, 15);

	}
}
