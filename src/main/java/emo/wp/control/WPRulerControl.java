/*
 * Keeps a shared ERulerInfo in step with the caret and selection of a text view, and writes ruler
 * drags back into the document. updateLayout is the read path. It clears the ruler flags and
 * compares paragraph attributes across the selection. It then fills in tabs, grids, columns and
 * mode. Last, it hands off to one of three layout routines (table caret line, shape text, or
 * section page), which fill borders and paddings from the page view they store in
 * currentLayoutNode. The change methods are the write path: they suspend view events, apply values
 * to a frame, a selected shape, sections, paragraphs or a table, then refresh views and fire a
 * ruler event so the ruler reads the new state.
 */
package emo.wp.control;

import app.editor.EditHandler;
import app.editor.ShapeObject;
import app.table.control.TableFactory;
import app.table.control.TableRubber;
import app.table.control.TableActionManager;
import app.table.model.Table;
import app.editor2.SelectionHandler;
import doc.model.api.AttributeSet2;
import doc.model.api.Element2;
import layout.view.LayoutView;
import app.ui.labels2.MenuLabels;
import app.solid.SolidLinkUtils;
import app.layout.BorderUtil;
import app.layout.ContentElement;
import app.layout.PageLayoutView;
import app.layout.PageView2;
import app.comment.ruler.ERulerInfo;

import com.android.java.awt.Dimension;

import emo.commonkit.ShapeHelper;
import emo.commonkit.TextAttrUtil;
import emo.commonkit.Units;
import emo.doors.info.SheetOptions;
import emo.graphics.ShapeChangeEvent;
import emo.graphics.function.SolidObjectUndoKit;
import emo.interfacekit.table.TableCellUtil;
import emo.interfacekit.table.TableUtils;
import emo.simpletext.control.RulerControl;
import emo.simpletext.control.SimpleTextView;
import emo.simpletext.control.TextControl;
import emo.simpletext.model.AttributeUtil;
import emo.simpletext.model.ESimpleAttributeSet;
import emo.simpletext.model.ElementFactory;
import emo.simpletext.model.ParagraphElement;
import emo.simpletext.view.ViewSpan;
import emo.wp.funcs.FUtilities;
import emo.wp.funcs.comment.CommentHandler;
import emo.wp.funcs.linkrange.LinkRangeUtil;
import emo.wp.funcs.list.BNUtility;
import emo.wp.funcs.wpshape.WPShapeMediator;
import emo.wp.funcs.wpshape.WPShapeUtil;
import emo.wp.model.ParagraphModel;
import emo.wp.model.WPAttributeUtil;
import emo.wp.model.WPDocument;
import emo.wp.model.WPStyleManager;

import java.util.Arrays;
import java.util.Vector;

public class WPRulerControl extends RulerControl {
	/**
	 * Ruler state shared with the ruler UI. It is supplied through setLayoutInfo and cleared by
	 * release. It must be set before updateLayout or any layout routine runs, since they all write
	 * into it.
	 */
	private ERulerInfo layoutInfo;

	/**
	 * Page view chosen by the latest layout routine; every border and padding value is read from
	 * it. It stays null when no page matches, and layoutFrameNode relies on layoutSectionRange
	 * having set it first.
	 */
	private PageView2 currentLayoutNode;

	/**
	 * initialize reads the view's document unconditionally, so a working controller needs a
	 * non-null view. The caret cached here is fetched again by the layout routines before use.
	 */
	public WPRulerControl(SimpleTextView view) {
		this.view = view;

		if (view != null) {
			this.caret = view.getCaret();
		}

		initialize();
	}

	/**
	 * A selection without a selection array yields just the section at the selection start.
	 * Otherwise every section from the start's section index through the end's index is returned,
	 * inclusive. For example, a selection from 10 to 50 in an area ending at 50 looks up sections
	 * at 10 and 49.
	 */
	private Vector<Element2> getSelectedSections() {
		final Vector<Element2> sections = new Vector<Element2>();
		long start = view.getSelectionStart();
		long end = view.getSelectionEnd();

		if (view.getSelectionArray() == null) {
			sections.add(document.getSection(start));
			return sections;
		}

		// An end equal to the area end is stepped back one, so the index lookup lands on the last
		// character inside the area rather than past it.
		if (end == EditDispatcher.getAreaEndOffset(document, start)) {
			end--;
		}

		int startIndex = document.getSectionIndex(start);
		int endIndex = document.getSectionIndex(end);

		for (int i = startIndex; i <= endIndex; i++) {
            sections.add(document.getSectionElement(i));
		}

		return sections;
	}

	/**
	 * spanA and spanB hold the attributes of two paragraphs for comparison in updateLayout;
	 * curSpan holds the paragraph at the selection start. The document and style manager must be
	 * fetched first because every later call uses them.
	 */
	private void initialize() {
		this.document = view.getDocument();
		this.styleManager = document.getAttributeStyleManager();
		this.curSpan = new ViewSpan();
		spanA = new ViewSpan();
		spanB = new ViewSpan();

		SheetOptions.getStartSheetIndex();
		initRevisionState();
	}

	/**
	 * Pushes the document's track-revisions flag through onTrackRevisionsChanged once, at
	 * construction.
	 */
	private void initRevisionState() {
		boolean track = document.isTrackRevisions();
		onTrackRevisionsChanged(track);
	}

	/**
	 * curOffset comes from the third entry of getSelectionArray2, and curLength is the selected
	 * text length. values is divided in place by Units.SCALE, turning ruler units into document
	 * units; for example {2 * SCALE} becomes {2}. A null array still updates the bounds.
	 */
	private void updateSelectionBounds(float[] values) {
		curOffset = view.getSelectionArray2()[2];
		curLength = view.getSelectedText().length();

		if (values != null) {
			for (int i = 0, len = values.length; i < len; i++) {
				values[i] /= Units.SCALE;
			}
		}
	}

	/**
	 * A null array returns before touching curOffset or curLength. Otherwise the bounds are those
	 * of the section holding the caret anchor. values is divided in place, so callers that pass
	 * the same array on afterwards are working in document units.
	 */
	private void updateSectionBounds(float[] values) {
		if (values == null)
			return;

		Element2 section = document.getSection(caret.getAnchorOffset());
		curOffset = section.getStartOffset(document);
		curLength = section.getLength(document);
		for (int i = 0, len = values.length; i < len; i++) {
			values[i] /= Units.SCALE;
		}
	}

    /**
     * Any nonzero sourceId counts as editing; with 0, the only value passed here, the answer comes
     * from the comment handler (handler 3). The change methods use a true result to skip the edit
     * and only refresh the ruler.
     */
    private boolean isEditingComment(int sourceId) {
        if (sourceId != 0) return true;
        return ((CommentHandler) view.getDocument().getHandler(3)).getIsEditComment(view);
    }

	/**
	 * Returns a new array and leaves the input as is, multiplying each entry by Units.SCALE; this
	 * is the inverse of the in-place divisions above. For example {1.5} becomes {1.5 * SCALE}, and
	 * null stays null.
	 */
	private float[] scaleToInternal(float[] values) {
		if (values == null)
			return null;

		float[] result = new float[values.length];

		for (int i = 0; i < values.length; i++) {
			result[i] = values[i] * Units.SCALE;
		}

		return result;
	}

	/**
	 * Fills the ruler for a caret inside a table, using pinOffset while pinned. It locates the
	 * page, copies page geometry into borders and paddings, then asks the table control at the
	 * cell start for its geometry. That geometry is copied only when the control reports a
	 * consistent set of arrays.
	 */
	private void layoutCaretLine(long caretOffset, boolean hasSelection) {
		long layoutOffset = pinned ? pinOffset : caretOffset;
		int sectionFlags = getSectionFlags(layoutOffset);

		caret = view.getCaret();

		PageView2 layoutNode = null;
		// Flags 2 and 4 come from the two special area types in getSectionFlags. Their page is
		// found from the on-screen caret point, which is divided by the ruler scale to turn zoomed
		// pixels into layout units.
		if ((sectionFlags & 2) != 0
				|| (sectionFlags & 4) != 0) {
			layoutNode = BorderUtil.getPageViewAt(view, caret.getCaretPoint().x / layoutInfo.getScale(),
					caret.getCaretPoint().y / layoutInfo.getScale());
		} else {
			if (view.getTextObject() != null) {
				layoutOffset = TextControl.getObjectOffset(view, view.getTextObject().getSolidObject());
				// Inside a text object, the object's anchor offset replaces the caret offset. If
				// the two differ, hasSelection is forced true, so the page lookup below does not
				// follow the caret's marked-back side.
				if (layoutOffset != caretOffset) {
					hasSelection = true;
				}
			}

			// With a selection the third argument is false; otherwise isMarkedBack decides which
			// page an offset on a page boundary belongs to.
			layoutNode = BorderUtil.getPageView(view, layoutOffset,
					hasSelection ? false : caret.isMarkedBack());
		}
		currentLayoutNode = layoutNode;
		// An invalidated page is skipped, so the ruler keeps the borders and paddings from the
		// previous pass.
		if (currentLayoutNode != null && !currentLayoutNode.isInvalidate()) {
			boolean hideSpace = styleManager.isDocHideSpace((AttributeSet2) document);
			// Borders hold page x, y, width and height at indices 0 to 3; paddings hold the top,
			// left, bottom and right margins. The arrays are edited and then stored back with the
			// setters.
			float[] horizontal = layoutInfo.getBorders();

			// Outside page view the left border is a fixed 5 at the current zoom. At scale 2 it is
			// 2.5, which keeps a constant offset on screen.
			horizontal[0] = !SelectionOps.isPageView(view) ? 5F
					/ layoutInfo.getScale()
					: currentLayoutNode.getX();
			horizontal[2] = currentLayoutNode.getWidth();

			float[] vertical = layoutInfo.getPaddings();
			vertical[1] = currentLayoutNode.getLeftMargin();
			vertical[3] = currentLayoutNode.getRightMargin();

			// With hidden space in view state 0 and preview type 0, the vertical extent comes from
			// the page's layout location and span for kind 1. Top and bottom paddings are then
			// fixed at 5 instead of the page margins.
			if (hideSpace && view.getViewState().getType() == 0
					&& view.getPreviewType() == 0) {
				horizontal[1] = currentLayoutNode.getLayoutLocation((byte) 1);
				horizontal[3] = currentLayoutNode.getLayoutSpan((byte) 1);

				vertical[0] = 5;
				vertical[2] = 5;
			} else {
				horizontal[1] = currentLayoutNode.getY();
				horizontal[3] = currentLayoutNode.getHeight();

				vertical[0] = currentLayoutNode.getTopMargin();
				vertical[2] = currentLayoutNode.getBottomMargin();
			}

			layoutInfo.setBorders(horizontal);
			layoutInfo.setPaddings(vertical);

			// The cell start is computed with aboveLeft true, which also records in layoutInfo
			// whether the offset was stepped back past table-end positions.
			TableActionManager tableUtilHandler = ((EWord) view)
					.getTableManager().getTableActionManager();

			TableRubber tableCtrl = null;
			tableCtrl = tableUtilHandler.getControl(view,
                    getTableCellStart(pinned ? pinOffset : caretOffset, true));

			// Table mode bit 0x20 is set only when all four arrays exist and the direction index
			// is below half the handles length. With 6 handles, for example, directions 0 to 2
			// pass. Otherwise the ruler shows no table marks.
			if (tableCtrl != null && tableCtrl.getPoints() != null
					&& tableCtrl.getHandles() != null
					&& tableCtrl.getBounds() != null
					&& tableCtrl.getCorners() != null
					&& tableCtrl.getDirection() < tableCtrl.getHandles().length / 2) {

				layoutInfo.setMode(layoutInfo.getMode() | 0x20);

				// The table origin is 6 outside page view, or the page x in page view.
				float tableOffset = !SelectionOps.isPageView(
						view) ? 6
						: currentLayoutNode.getX();

				layoutInfo.setEndX(tableOffset + tableCtrl.getWidth());
				// Decoration is 1 when getWidth() minus getX() is positive, otherwise 0.
				byte rtl = (byte) (tableCtrl.getWidth() - tableCtrl.getX() > 0 ? 1
						: 0);
				layoutInfo.setDecoration(rtl);

				// The table's vertical position adds the control's y to the page top. With hidden
				// space that top is the layout location less the top margin; otherwise it is the
				// page y.
				float tableHeight = tableCtrl.getY()
						+ (hideSpace ? currentLayoutNode
												.getLayoutLocation((byte) 1)
								- currentLayoutNode.getTopMargin()
								: currentLayoutNode
										.getY());

				layoutInfo.setStartX(tableHeight);
				layoutInfo.setStartY(tableCtrl.getAngle());
				layoutInfo.setEndY(tableCtrl.getHeight());
				layoutInfo.setWidths(tableCtrl.getPoints());
				layoutInfo.setEdges(tableCtrl.getBounds());
				layoutInfo.setIndex(tableCtrl.getDirection());
				layoutInfo.setGaps(tableCtrl.getCorners());
				layoutInfo.setOffsets(tableCtrl.getHandles());
				layoutInfo.setHidden(tableCtrl.getKind() != 0
						&& tableCtrl.getKind() != 4);
			}

			// The control is disposed whenever one was obtained, including when its geometry was
			// rejected above.
			if (tableCtrl != null)
				tableCtrl.dispose();

		}
	}

	/**
	 * Default layout for body text. It locates the page for the end offset and reads the section
	 * at end for margins and text direction. Outside page view it fills a simple layout (type 1).
	 * In page view it either lays out a frame or fills page geometry, narrowed for comment
	 * balloons. Column data follows only for horizontal directions.
	 */
	private void layoutSectionRange(long start, long end, boolean hasSelection) {
		// An end on a line boundary counts as a selection, so the page lookup follows start != end
		// rather than the caret's marked-back side.
		if (TextControl.isLineBoundary(view, end, true))
			hasSelection = true;

		int sectionFlags = getCaretLayoutFlags();
		caret = view.getCaret();
		if (sectionFlags != 2 && sectionFlags != 4) {
			boolean collapsed = false;

			// For start 10 and end 20 with a selection, collapsed is true. For start = end = 15
			// without a selection, isMarkedBack decides instead.
			if (start != end)
				collapsed = true;
			if (!hasSelection)
				collapsed = caret.isMarkedBack();
			currentLayoutNode = BorderUtil.getPageView(view, end,
					collapsed);

			int nchild = ((PageLayoutView) TextControl.getManager()
					.getIRoot(document, 10))
					.getChildCount();
			// When no page is found but the page layout root has exactly one child, page 0 is
			// used, so a single-page document always yields a page.
			if (currentLayoutNode == null && nchild == 1)
				currentLayoutNode = BorderUtil.getPageByIndex(view, 0,
						false);
		} else {
			currentLayoutNode = BorderUtil.getPageViewAt(view, caret.getCaretPoint().x / layoutInfo.getScale(),
					caret.getCaretPoint().y / layoutInfo.getScale());
		}

		Element2 element = document.getSection(end);
		AttributeSet2 attributes = element.getAttributes();
		short[] margins = styleManager.getSectionMargin(attributes);
		int direction = styleManager.getTextDirection(attributes);
		// Any direction other than 0 or 4 hides the ruler scale, and the same test later skips
		// column data.
		layoutInfo.setHidden(direction != 0 && direction != 4);
		if (!SelectionOps.isPageView(view)) {
			layoutInfo.setLayoutType(1);
			if (currentLayoutNode == null)
				return;

			float[] hor = layoutInfo.getBorders();
			// A wide margin gives a left border of 25, not divided by scale; otherwise it is 5 at
			// the current zoom.
			hor[0] = (layoutInfo.isWideMargin()) ? 25F
					: 5F / layoutInfo.getScale();
			hor[1] = currentLayoutNode.getY();
			hor[2] = currentLayoutNode.getWidth();
			hor[3] = currentLayoutNode.getHeight();
			layoutInfo.setBorders(hor);

			float[] ver = layoutInfo.getPaddings();
			ver[0] = currentLayoutNode.getTopMargin();
			// Outside page view the left padding is 0 and the right padding carries the sum of
			// both page margins.
			ver[1] = 0;
			ver[2] = currentLayoutNode.getBottomMargin();
			ver[3] = currentLayoutNode.getLeftMargin()
					+ currentLayoutNode.getRightMargin();

		} else {
			layoutInfo.setLayoutType(0);

			boolean hideSpace = styleManager.isDocHideSpace((AttributeSet2) document);

			LayoutView frameNode = BorderUtil.getContainerView(view, end,
					end > start);

			// A container view of type 66 is laid out as a frame, with its own box as the
			// paddings.
			if (frameNode != null && frameNode.getType() == 66) {
				layoutFrameNode(frameNode);
			} else {
				if (currentLayoutNode != null
						&& !currentLayoutNode.isInvalidate()) {

					float[] horizontal = layoutInfo.getBorders();
					horizontal[0] = currentLayoutNode.getX();
					horizontal[2] = currentLayoutNode.getWidth();
					float[] vertical = layoutInfo.getPaddings();
					vertical[1] = currentLayoutNode.getLeftMargin();
					vertical[3] = currentLayoutNode.getRightMargin();

					if (hideSpace
							&& view.getViewState().getType() == 0
							&& view.getPreviewType() == 0) {
						horizontal[1] = currentLayoutNode
								.getLayoutLocation((byte) 1);
						horizontal[3] = currentLayoutNode
								.getLayoutSpan((byte) 1);

						vertical[0] = 5;
						vertical[2] = 5;
					} else {
						horizontal[1] = currentLayoutNode.getY();
						horizontal[3] = currentLayoutNode.getHeight();

						vertical[0] = currentLayoutNode.getTopMargin();
						vertical[2] = currentLayoutNode.getBottomMargin();
					}

					boolean comment = FUtilities.hasComments(document, end);
					CommentHandler commentHandler = null;
					if (comment) {
						commentHandler = (CommentHandler) view.getDocument()
								.getHandler(3);
					}
					int commentType = ((WPDocument) document).getTracker()
							.getBalloonMode();
					// By operator precedence the test is (handler present and a comment exists in
					// area 0) or the document's balloon flag equals 1. Only when the tracker's
					// balloon mode is 1 is the balloon width taken off the border width and the
					// right padding.
					if (commentHandler != null
							&& commentHandler
                            .hasComment(EditDispatcher.getAreaStartOffset(document, 0),
                                    EditDispatcher.getAreaEndOffset(document, 0))
							|| ((WPDocument) document).getHasBalloon() == 1) {
						// Paper width and both margins are converted with Units.SCALE before
						// getCenterOffset computes the balloon width from them.
						float paperWidth = getPaperWidthAt(end);
						float leftBoundary = styleManager.getLeftMargin(margins)
								* Units.SCALE;
						float rightBoundary = styleManager
								.getRightMargin(margins) * Units.SCALE;
						float balloonWidth = BorderUtil.getCenterOffset(document, null,
								paperWidth, leftBoundary, rightBoundary, view);
						if (commentType == 1) {
							horizontal[2] -= balloonWidth;
							vertical[3] -= balloonWidth;
						}
						layoutInfo.setBalloonMode(1);
					}
					layoutInfo.setBorders(horizontal);
					layoutInfo.setPaddings(vertical);
					layoutInfo
							.setHeaderSpace(styleManager.getHeaderSpace(margins)
									* Units.SCALE);
					layoutInfo.setFooterSpace(styleManager
							.getFooterSpace(margins) * Units.SCALE);
					layoutInfo.setPageIndex(currentLayoutNode.getPageIndex());
					layoutInfo.setBodyTop(currentLayoutNode.getBodyView()
							.getY());

					// Mode 2 is the first special area flag from getSectionFlags; in that mode
					// setHeaderActive(true) is called.
					if (layoutInfo.mode == 2)
						layoutInfo.setHeaderActive(true);
				}
			}
		}

		// Column ticks are only produced for directions 0 and 4; for others the routine ends here.
		if (direction != 0 && direction != 4)
			return;
		if (currentLayoutNode != null && !currentLayoutNode.isInvalidate()) {
			AttributeSet2 attrs = element.getAttributes();
			// Widths and spaces are each read twice through scaleToInternal, which builds a fresh
			// array per call. The current and original copies therefore never share storage, so
			// changing the ticks cannot alter the originals.
			layoutInfo.setTicks(scaleToInternal(styleManager
					.getColumnWidth(attrs)));
			layoutInfo.setHeights(scaleToInternal(styleManager
					.getColumnSpace(attrs)));

			layoutInfo.setOriginalColumnWidths(scaleToInternal(styleManager
					.getColumnWidth(attrs)));
			layoutInfo.setOriginalColumnSpaces(scaleToInternal(styleManager
					.getColumnSpace(attrs)));
			layoutInfo.setColumnsSameWidth(styleManager.getColumnIsSameWidth(attrs));
			SelectionHandler sh = view.getCaret();
			// colFocus is true when the focus lies after the anchor. The column index is then
			// taken at end; otherwise it is taken at start.
			boolean colFocus = sh.getFocusOffset() <= sh.getAnchorOffset() ? false : true;
			int index = BorderUtil.getColumnIndex(view,
					colFocus == false ? start : end, false);
			layoutInfo.setColumnIndex(index);
		}
	}

	/**
	 * Fills the ruler for text inside a shape. With a selection, the shape list is replaced by the
	 * solid found at the selection start, and a single composite shape is expanded to its parts.
	 * The first entry is used, unless the handler is in edit mode 1, when its edit object wins.
	 * Paddings are the text box bounds plus its insets, measured against the page, and mode 8 is
	 * set even when no page matches.
	 */
	private void layoutShapeCaret(ShapeObject[] shapes, boolean hasSelection,
			WPShapeMediator shapeMediator, boolean needCollapsed) {
		if (hasSelection) {
			shapes = new ShapeObject[] { SolidLinkUtils.findSolidInEditor(view, view.getSelectionStart()) };
		}
		EditHandler handler = shapeMediator.getView();

		if (shapes != null && shapes.length == 1 && shapes[0] != null
				&& shapes[0].isComposite()) {
			shapes = ShapeHelper.expandObjects(shapes);
		}
		ShapeObject so = null;
		if (shapes != null && shapes.length != 0)
			so = shapes[0];

		if (handler.getEditMode() == 1) {
			so = handler.getEditObject();
		}

		if (so == null)
			return;

		// Text box state 0 with a main text control present finds the page through the main view;
		// otherwise through this view.
		SimpleTextView wp = null;
		if (shapeMediator.getTextBoxState() == 0
				&& TextControl.getMainTextControl(view) != null)
			wp = TextControl.getMainTextControl(view);
		else
			wp = view;

		long offset = WPShapeUtil.getShapeOffset(document, so);
		int direction = ((WPStyleManager) document
				.getAttributeStyleManager())
				.getTextDirection(((TextObject) so.getDataByPointer())
						.getSectionAttrs());

		layoutInfo.setInTextBox(true);
		layoutInfo.setHidden(direction != 0 && direction != 4);
		int sf = getSectionFlags(offset);
		PageView2 layoutNode = null;
		if (sf == 2 || sf == 4) {
			layoutNode = BorderUtil.getPageViewAt(view, caret.getCaretPoint().x / layoutInfo.getScale(),
					caret.getCaretPoint().y / layoutInfo.getScale());
		} else {
			layoutNode = BorderUtil.getPageView(wp, offset, false);
		}
		currentLayoutNode = layoutNode;
		if (currentLayoutNode != null && !currentLayoutNode.isInvalidate()) {
			// Bounds of the shape's real text area, in page coordinates.
			com.android.java.awt.geom.RectangularShape con = so.getRealTextSize(false)
					.getBounds2D();
			float[] horizontal = layoutInfo.getBorders();
			float[] vertical = layoutInfo.getPaddings();

			// left and right margin
			float leftMargin = TextAttrUtil.getLeftInset(so.getShareAttLib(),
					so.getTextAttRow(), so.getTextAttLib());
			float rightMargin = TextAttrUtil.getRightInset(so.getShareAttLib(),
					so.getTextAttRow(), so.getTextAttLib());
			float topMargin = TextAttrUtil.getTopInset(so.getShareAttLib(),
					so.getTextAttRow(), so.getTextAttLib());
			float bottomMargin = TextAttrUtil.getBottomInset(so.getShareAttLib(),
					so.getTextAttRow(), so.getTextAttLib());

			horizontal[0] = currentLayoutNode.getX();
			horizontal[2] = currentLayoutNode.getWidth();

			// Left padding is the box x plus the scaled left inset; right padding is the page
			// width minus the box's right edge plus the right inset. For example, page width 600
			// with a box at x 100 and width 200 and no insets gives a right padding of 300.
			vertical[1] = (float) (con.getX() + leftMargin * Units.SCALE);
			vertical[3] = (float) (horizontal[2] - con.getX()
					- con.getWidth() + rightMargin * Units.SCALE);

			if (styleManager.isDocHideSpace((AttributeSet2) document)
					&& view.getViewState().getType() == 0
					&& view.getPreviewType() == 0) {
				horizontal[1] = currentLayoutNode.getLayoutLocation((byte) 1);
				horizontal[3] = currentLayoutNode.getLayoutSpan((byte) 1);

				// In the hidden-space layout the box y is measured from the page top margin,
				// matching the kind-1 layout location used as the border.
				vertical[0] = (float) (con.getY()
						- currentLayoutNode.getTopMargin() + topMargin * Units.SCALE);
				vertical[2] = (float) (horizontal[3]
						- con.getY() + currentLayoutNode.getTopMargin()
						- con.getHeight() + bottomMargin * Units.SCALE);

				// A box reaching below the page would give a negative bottom padding, so it is
				// clamped to 0.
				vertical[2] = (vertical[2] < 0) ? 0 : vertical[2];
			} else {
				horizontal[1] = currentLayoutNode.getY();
				horizontal[3] = currentLayoutNode.getHeight();

				vertical[0] = (float) (con.getY() + topMargin * Units.SCALE);
				vertical[2] = (float) (horizontal[3] - con.getY()
						- con.getHeight() + bottomMargin * Units.SCALE);
				vertical[2] = (vertical[2] < 0) ? 0 : vertical[2];
			}

			layoutInfo.setBorders(horizontal);
			layoutInfo.setPaddings(vertical);
		}
		layoutInfo.setMode(8);
	}

	/**
	 * Same box-to-padding mapping as the shape case, using the frame's own x, y, width and height
	 * without insets. It relies on currentLayoutNode already set by layoutSectionRange, and always
	 * ends in mode 8.
	 */
	private void layoutFrameNode(LayoutView node) {
		ContentElement frameNode = ((ContentElement) node);
		layoutInfo.setInTextBox(true);
		int direction = ((WPStyleManager) document
				.getAttributeStyleManager())
				.getTextDirection((node.getElement()));

		layoutInfo.setHidden(direction != 0 && direction != 4);

		if (currentLayoutNode != null && !currentLayoutNode.isInvalidate()) {
			com.android.java.awt.geom.RectangularShape con = new com.android.java.awt.geom.Rectangle2D.Float(
					frameNode.getX(false),
	                frameNode.getY(false), frameNode.getWidth(),
	                frameNode.getHeight());

			float[] horizontal = layoutInfo.getBorders();
			float[] vertical = layoutInfo.getPaddings();

			horizontal[0] = currentLayoutNode.getX();
			horizontal[2] = currentLayoutNode.getWidth();

			vertical[1] = (float) con.getX();
			vertical[3] = (float) (horizontal[2] - con.getX()
					- con.getWidth());

			boolean hideSpace = styleManager.isDocHideSpace((AttributeSet2) document);

			if (hideSpace && view.getViewState().getType() == 0
					&& view.getPreviewType() == 0) {
				horizontal[1] = currentLayoutNode.getLayoutLocation((byte) 1);
				horizontal[3] = currentLayoutNode.getLayoutSpan((byte) 1);

				vertical[0] = (float) (con.getY() - currentLayoutNode
						.getTopMargin());
				vertical[2] = (float) (horizontal[3] - con.getY()
						+ currentLayoutNode.getTopMargin() - con
	                    .getHeight());
				// Clamped to 0 when the frame extends past the page bottom.
				vertical[2] = vertical[2] < 0 ? 0 : vertical[2];
			} else {
				horizontal[1] = currentLayoutNode.getY();
				horizontal[3] = currentLayoutNode.getHeight();

				vertical[0] = (float) (con.getY());
				vertical[2] = (float) (horizontal[3] - con.getY()
						- con.getHeight());
				vertical[2] = vertical[2] < 0 ? 0 : vertical[2];
			}

			layoutInfo.setBorders(horizontal);
			layoutInfo.setPaddings(vertical);
		}
		layoutInfo.setMode(8);
	}

	/**
	 * sourceId picks the dragged edge: 0 top, where values[4] moves y and shrinks height; 1 left,
	 * where values[1] moves x and shrinks width; 2 right, which grows width by values[1]; 3
	 * bottom, which grows height by values[2]. Positions move by value × 100 cast to int, while
	 * sizes change by the raw value. For example, values[1] = 2 moves x by 200 and takes 2 off the
	 * width.
	 */
	private void applyFrameMargin(LayoutView node,
			float values[], int sourceId) {
		WPStyleManager styleManager = (WPStyleManager) document
				.getAttributeStyleManager();
		long start = node.getStartOffset(document);
		long end = node.getEndOffset(document);
		ESimpleAttributeSet attributes = new ESimpleAttributeSet();

		ParagraphModel paraModel = styleManager.getFrameModel(node.getElement());

		switch (sourceId) {
		case 0:
			paraModel.setFrameY((int) (paraModel.getFrameY() + values[4] * 100.0F));
			paraModel.setFrameHeight(paraModel.getFrameHeight() - values[4]);
			break;
		case 1:
			paraModel.setFrameX((int) (paraModel.getFrameX() + values[1] * 100.0F));
			paraModel.setFrameWidth(paraModel.getFrameWidth() - values[1]);
			break;
		case 2:
			paraModel.setFrameWidth(paraModel.getFrameWidth() + values[1]);
			break;
		case 3:
			paraModel.setFrameHeight(paraModel.getFrameHeight() + values[2]);
			break;
		}
		styleManager.setFrameModel(attributes, paraModel);
		// end - 1 makes the last index the paragraph holding the frame's final character.
		int start_i = document.getParagraphIndex0(start);
		int end_i = document.getParagraphIndex0(end - 1);
		document.setParagraphAttributes(start, start_i, end_i, attributes);
	}

	/**
	 * True without a selection array, or when the selection end does not pass the area end for the
	 * selection start. updateLayout returns early otherwise, leaving the ruler unchanged.
	 */
	private boolean isCollapsedSelection() {
		return (view.getSelectionArray() == null
				|| view.getSelectionEnd() <= EditDispatcher.getAreaEndOffset(document, view.getSelectionStart()));
	}

	/**
	 * Chooses the offset used to look up the table control. A commentEditMode of 1 skips the
	 * selection array, and the mode is reset to 0 right after, so it affects only one call. While
	 * not pinned, a two-entry array picks its start or end by text direction and by whether the
	 * ends lie in different tables. The offset is then stepped back over table-end positions, not
	 * past the line start.
	 */
	private long getTableCellStart(long caretOffset, boolean aboveLeft) {
		long[] offsets = null;
		if (commentEditMode != 1) {
			offsets = ((WPCaretHandler) view.getCaret()).copySelectionArray();
		}

		commentEditMode = 0;

		if (!pinned) {
			if (offsets != null && offsets.length == 2) {
				Table table0 = TableUtils
						.findTableAt(offsets[0], document);
				Table table1 = TableUtils
						.findTableAt(offsets[1] - 1, document);
				int textDirection = TableCellUtil.getTextDirection(view);
				// For text directions 2 and 4, the start of the row holding the last selected
				// character replaces the caret offset, but only when that row starts after the
				// selection start.
				if (textDirection == 2
						|| textDirection == 4) {
					long tableStart = table1.getRow(offsets[1] - 1, document)
							.getStartOffset();
					if (tableStart > offsets[0]) {
						caretOffset = tableStart;
					}
				} else if (table0 != table1) {
					caretOffset = offsets[1] - 1;
				} else {
					caretOffset = offsets[0];
				}

			} else if (offsets != null) {
				// For longer arrays the second-to-last entry is used.
				caretOffset = offsets[offsets.length - 2];
			}
		}

		long softReturn = EditDispatcher.getLineStart(view.getDocument(),
				caretOffset);

		boolean ctrlblank = false;
		long soOffset = caretOffset;
		// For example, caret 105 with line start 100, where 105 and 104 are table ends, steps back
		// to 103 and sets ctrlblank. caretOffset and soOffset move together, and the loop stops at
		// the line start.
		while (caretOffset > softReturn
				&& TableUtils.isAtTableEnd(soOffset,
                document)) {
			caretOffset -= 1;
			soOffset -= 1;
			ctrlblank = true;
		}

		if (aboveLeft)
			layoutInfo.setCellTextAdjusted(ctrlblank);

		return soOffset;
	}

	/**
	 * Compares length, then each element with !=, so arrays holding NaN never match. Both
	 * arguments must be non-null, since length is read first.
	 */
	private boolean floatArraysEqual(float[] a, float[] b) {
		if (a.length != b.length) {
			return false;
		} else {
			for (int i = 0; i < a.length; i++) {
				if (a[i] != b[i]) {
					return false;
				}
			}
			return true;
		}
	}

	private boolean intArraysEqual(int[] a, int[] b) {
		if (a.length != b.length) {
			return false;
		} else {
			for (int i = 0; i < a.length; i++) {
				if (a[i] != b[i]) {
					return false;
				}
			}
			return true;
		}
	}

	/**
	 * spanB holds the reference paragraph's attributes and spanA the paragraph compared with it.
	 * Each difference raises a line-style flag: 3 for font size, 2 for language, 4 for tabs, and 1
	 * or 2 for line spacing. When only one side has a nonzero spacing rule, that rule is applied;
	 * for example, B with rule 0 and A with rule 2 applies 2. When both are nonzero and differ,
	 * both 1 and 2 are applied.
	 */
	private void notifyParaAttrChanges(ViewSpan spanA, ViewSpan spanB) {
		if (spanB.fontSize != spanA.fontSize) {
			layoutInfo.applyLineStyle((byte) 3);
		}
		if (spanB.lineSpacingRule != spanA.lineSpacingRule) {
			if (spanB.lineSpacingRule == 0 && spanA.lineSpacingRule != 0)
				layoutInfo.applyLineStyle(spanA.lineSpacingRule);
			else if (spanB.lineSpacingRule != 0 && spanA.lineSpacingRule == 0)
				layoutInfo.applyLineStyle(spanB.lineSpacingRule);
			else if (spanB.lineSpacingRule != 0 && spanA.lineSpacingRule != 0) {
				layoutInfo.applyLineStyle((byte) 1);
				layoutInfo.applyLineStyle((byte) 2);
			}
		} else {
			// With equal rules, rule 1 or 2 still raises its own flag when the spacing value
			// differs; other rules raise nothing here.
			if (spanB.lineSpacingRule == 1 && spanB.lineSpacing != spanA.lineSpacing) {
				layoutInfo.applyLineStyle((byte) 1);
			} else if (spanB.lineSpacingRule == 2 && spanB.lineSpacing != spanA.lineSpacing) {
				layoutInfo.applyLineStyle((byte) 2);
			}
		}
		if (spanB.language != spanA.language) {
			layoutInfo.applyLineStyle((byte) 2);
		}
		// tab stops: unchanged only when both have the same non-empty tab set
		if (spanB.tabCount != 0 || spanA.tabCount != 0) {
			if (spanB.tabCount != 0
					&& spanA.tabCount != 0
					&& spanB.tabCount == spanA.tabCount
					&& floatArraysEqual(spanB.tabPositions, spanA.tabPositions)
					&& intArraysEqual(spanB.tabTypes, spanA.tabTypes)
					&& intArraysEqual(spanB.tabLeaders, spanA.tabLeaders))
				return;
			// Reached when either side has tabs and they differ in count, positions, types or
			// leaders, or when only one side has any.
			layoutInfo.applyLineStyle((byte) 4);
		}
	}

	/**
	 * The path changeTabStops takes while isDoingCtrlY is true. It writes the given tab set, plus
	 * any tabs marked for deletion, to each selected range. In text-box state 1 with a selection
	 * other than a single type-21 object, the attributes go to the shapes through applyToShapes
	 * instead.
	 */
	private void setTabsetForSelection(short[] newValues, float[] delTabs) {
		view.initActiveCompoundEdit();
		view.stopViewEvent();
		ESimpleAttributeSet attrs = new ESimpleAttributeSet();
		long[] selection = view.getSelectionArray2();

		styleManager.setTabset(attrs, newValues);
		if (delTabs != null) {
			styleManager.setWillDeletedTabset(attrs, delTabs);
		}
		WPShapeMediator shapeMediator = (WPShapeMediator) view.getMediator();
		ShapeObject[] objects = shapeMediator
				.getSelectedObjects(2);
		if (objects == null
                || shapeMediator.getTextBoxState() != 1
                || (objects.length == 1 && objects[0] != null && objects[0].getObjectType() == 21)) {
			// selection[0] is the range count, and range i spans entries 2i and 2i+1. For example,
			// {2, 10, 20, 40, 45} gives 10..20 and 40..45. Math.abs accepts backward ranges, and a
			// zero length is widened to 1 so the caret's paragraph still receives the attributes.
			for (int i = 1; i <= selection[0]; i++) {
				curOffset = selection[i * 2];
				curLength = Math.abs(curOffset - selection[i * 2 + 1]);
				document.setParagraphAttributes(curOffset,
						curLength >= 1 ? curLength : 1, attrs);
			}
			view.fireUndoableEditUpdate("\u8bbe\u7f6e\u5236\u8868\u7b26\u683c\u5f0f");
			EditDispatcher.notifyParagraphAttributesChanged(view, attrs);
		} else {
			TextControl.applyToShapes(SolidLinkUtils.getEditingSolid(shapeMediator), objects, attrs, 1,
					TextControl.getTextCursor(shapeMediator),
					"\u8bbe\u7f6e\u5236\u8868\u7b26\u683c\u5f0f");
		}

		view.startViewEvent();

		EditDispatcher.refreshViews();
		view.fireRulerEvent();
	}

	/**
	 * Width of the paper for the section at offset, converted with Units.SCALE. Multi-page type 2
	 * halves it only when the margin direction is 0, and types 3 and 4 always halve it. For
	 * example, paper 600 with type 3 gives 300 × SCALE.
	 */
	private float getPaperWidthAt(long offset) {
		Element2 element = document.getSection(offset);
		AttributeSet2 attrs = element.getAttributes();
		WPStyleManager wpStyleManager = (WPStyleManager) document
				.getAttributeStyleManager();
		byte multiType = (byte) wpStyleManager.getMultiPageType((AttributeSet2) document);
		short[] margins = wpStyleManager.getSectionMargin(attrs);
		short[] paper = wpStyleManager.getSectionPaper(attrs);
		int direction = wpStyleManager.getMarginDirection(margins);
		float paperWidth = wpStyleManager.getPaperWidth(paper);
		if (multiType == 2 ? direction == 0
				: (multiType == 3 || multiType == 4))
			paperWidth /= 2;
		return paperWidth * Units.SCALE;
	}

	/**
	 * Returns 2 or 4 for the two special area types. Otherwise it returns 8, or 16 when the
	 * section defines column widths and its text direction is 0 or 4. The margin change methods
	 * write column widths only while the stored mode is 16.
	 */
	public int getSectionFlags(long offset) {
		long nodeType = ElementFactory.getAreaType(offset);
		int sectionFlags = 8;
		if (nodeType == 1152921504606846976L) {
			sectionFlags = 2;
		} else if (nodeType == 2305843009213693952L) {
			sectionFlags = 4;
		} else {
			Element2 edt = document.getSection(offset);
			int direction = document.getAttributeStyleManager().getTextDirection(edt.getAttributes());
			if (edt != null) {
				AttributeSet2 attrs = edt.getAttributes();
				if (((WPStyleManager) document
						.getAttributeStyleManager())
						.getColumnWidth(attrs) != null
						&& (direction == 0 || direction == 4)) {
					sectionFlags = 16;
				}
				sectionFlags |= 0;
			}
		}
		return sectionFlags;
	}

	public ERulerInfo getLayoutInfo() {
		return layoutInfo;
	}

	public void onIntEvent(int source) {

	}

	public void onStringEvent(String str) {

	}

	/**
	 * The document is protected (protect kind 1, WPStatusManager.setStatusbar): a status report
	 * like onStringEvent and onIntEvent, which show nothing on this platform (the ruler shows no
	 * status bar).
	 */
	@Override
	public void setProtected(boolean isProtected) {

	}

	public void setLayoutInfo(ERulerInfo info) {
		layoutInfo = info;
	}

	public void onFlagEvent(int flag) {

	}

	public void updateLayout() {
		try {
			WPDocument doc = (WPDocument) view.getDocument();
			// A selection that runs past the area end of its start leaves the ruler as it was.
			if (view == null || !isCollapsedSelection()) {
				return;
			}

            if(view.isKeyPressing()) return;

			long start = view.getSelectionStart();
			long end = view.getSelectionEnd();
			long[] paraArray = view.getSelectionArray();
			ShapeObject[] objects = null;
			// Shapes are gathered only when an autoshape exists at the selection start, and
			// composites are expanded to their parts.
			if (FUtilities.hasAutoshape(doc, start)) {
				objects = ShapeHelper.expandObjects(view
						.getMediator().getSelectedObjects(2));
			}
			boolean hasSelectedTextBox = (objects != null || EditDispatcher
					.isTextBoxSelected(view));

			CommentHandler commentHandler = null;
			if (FUtilities.hasComments(doc, start)) {
				commentHandler = (CommentHandler) view.getDocument()
						.getHandler(3);
			}

			// While a comment is being edited, the range becomes the comment's start and end in
			// the main document, and the view field is switched to the main text control.
			// commentEditMode 1 makes the next getTableCellStart ignore the selection array, and
			// clearing paraArray skips the per-range comparison.
			if (commentHandler != null && commentHandler.getIsEditComment(view)) {
				ShapeObject so = commentHandler
						.getEditCommentShape(view);
				end = (doc.getPosition(so.getWpCommentEnd()));
				start = (doc.getPosition(so.getWpCommentStart()));
				view = TextControl.getMainTextControl(view);
				commentEditMode = 1;
				paraArray = null;
			}

			if (hasSelectedTextBox
					&& view.getMediator().getTextBoxState() == 1
					&& objects != null) {
				TextObject to = (TextObject) objects[0]
						.getDataByPointer();
				long soStart = to.getStartOffset();
				long soEnd = to.getEndOffset();

				// A selected text box in state 1 supplies its own range only when its start is at
				// or above the fixed offset threshold; the selection is kept otherwise.
				if (soStart >= 5764607523034234880L) {
					start = soStart;
					end = soEnd;
				}
				paraArray = null;
			}

			// Pinning overrides every earlier choice of range.
			if (pinned) {
				start = pinOffset;
				end = pinOffset;
				paraArray = null;
			}

			if (!view.isLegalDot(end, caret.isMarkedBack())) {
				return;
			}

			if (end > EditDispatcher.getAreaEndOffset(doc, end))
				return;

			// Flags are cleared before any comparison sets them, so nothing carries over from the
			// previous pass.
			layoutInfo.setHidden(false);
			spanA.reset();
			spanB.reset();
			layoutInfo.applyLineStyle((byte) 0);
			layoutInfo.setMixedColumns((byte) 0);
			layoutInfo.setBalloonMode(0);
			layoutInfo.setCellTextAdjusted(false);
			layoutInfo.setDecoration((byte) 0);
			layoutInfo.setHorizontalGrid(0);
			layoutInfo.setVerticalGrid(0);

			if (hasSelectedTextBox
					&& view.getMediator().getTextBoxState() == 1
					&& objects != null) {
				TextObject to = (TextObject) objects[0]
						.getDataByPointer();
				long soStart = to.getStartOffset();
				long soEnd = to.getEndOffset();

				if (soStart < 5764607523034234880L) {
					soStart = start;
					soEnd = end;
				}

				Element2 paragraph = doc.getParagraph(soStart);
				ParagraphElement element = (ParagraphElement) paragraph;
				AttributeSet2 attrs = element.getAttributes();
				styleManager.fillParaAttrForView1(attrs, spanB);

				int start_i = doc.getParagraphIndex0(soStart);
				int end_i = doc.getParagraphIndex0(soEnd - 1);
                // More than 50 paragraphs sets line style 5 without comparing them, which bounds
                // the work. Otherwise paragraphs start_i + 1 through end_i are each compared with
                // the first one.
                if(end_i - start_i > 50){
                    layoutInfo.applyLineStyle((byte) 5);
                }else{
                    for (int i = start_i; i < end_i; i++) {
                        paragraph = doc.getParagraph0(soStart, i + 1);
                        element = (ParagraphElement) paragraph;
                        styleManager.fillParaAttrForView1(element.getAttributes(), spanA);
                        notifyParaAttrChanges(spanA, spanB);
                    }
                }
			}

			// spanB is filled from the first range's paragraph, and each range's first paragraph
			// is compared with it; for range 1 that is the same paragraph. A range ending beyond
			// its paragraph walks the following paragraphs until the range end or the area end. A
			// range spanning more than 50 paragraphs sets style 5 instead.
			if (paraArray != null) {
				Element2 paragraph = doc.getParagraph(paraArray[2]);
				ParagraphElement element = (ParagraphElement) paragraph;
				AttributeSet2 attrs = element.getAttributes();
				styleManager.fillParaAttrForView1(attrs, spanB);
				for (int i = 1; i <= paraArray[0]; i++) { // 标号从1开始.
					paragraph = doc.getParagraph(paraArray[i * 2]);
					element = (ParagraphElement) paragraph;
					styleManager.fillParaAttrForView1(element.getAttributes(), spanA);
					if (paraArray[i * 2 + 1] <= paragraph.getEndOffset(doc))
						notifyParaAttrChanges(spanA, spanB);
					else {
						long paraEnd = paraArray[i * 2 + 1];
						long selectionEnd = EditDispatcher.getAreaEndOffset(doc,
								paraArray[i * 2]);
						if (doc.getParagraphIndex0(paraEnd) - doc.getParagraphIndex0(paraArray[i*2]) > 50) {
                            layoutInfo.applyLineStyle((byte) 5);
                        }else{
                            while (paragraph != null
                                    && paraEnd > paragraph.getEndOffset(doc)
                                    && paraEnd <= selectionEnd) {
                                paragraph = doc
                                        .getParagraph(paragraph.getEndOffset(doc) + 1);
                                if (paragraph != null) {
                                    element = (ParagraphElement) paragraph;
                                    styleManager.fillParaAttrForView1(
                                            element.getAttributes(), spanA);
                                    notifyParaAttrChanges(spanA, spanB);
                                }
                            }
                        }
					}
				}
			}

			// Leading sections without column widths are skipped. If a section with widths is
			// found before the last one, every later section must match it or mixed columns is
			// set. For example, {W, W, W} stays 0 and {null, null, W} becomes 1. For {null, null,
			// null}, index reaches 3, the loop starting at 4 never runs, and it stays 0.
			int index = 0;
			Vector<Element2> sections = getSelectedSections();
			if (sections.size() > 1) {
				Element2 current = sections.get(0);
				float[] widths = styleManager
						.getColumnWidth(current.getAttributes());
				while (widths == null && ++index < sections.size()) {
					current = sections.get(index);
					widths = styleManager.getColumnWidth(current
                            .getAttributes());
				}
				if (index != sections.size() - 1) {
					index += 1;
					for (int i = index, len = sections.size(); i < len; i++) {
						float[] nextWidths = styleManager.getColumnWidth(sections
								.get(i).getAttributes());
						if (!Arrays.equals(widths, nextWidths)) {
							layoutInfo.setMixedColumns((byte) 1);
							break;
						}
					}
				} else {
					layoutInfo.setMixedColumns((byte) 1);
				}
			}

			// 获取当前文档的视图默认制表符间隔
			layoutInfo
					.setDefaultTab(styleManager
							.getDocTab(doc));

			// A pinned ruler takes flags at the pin; otherwise they come from the caret focus.
			layoutInfo.setMode(pinned ? getSectionFlags(start)
					: getCaretLayoutFlags());
			layoutInfo.setComponentType(view.getComponentType());
			layoutInfo.setScale(TextControl.getInstance()
					.getCurrentViweZoom(view));

			int beginPage = SheetOptions.getStartSheetIndex();
			layoutInfo.setStartSheetIndex(beginPage);
			int docType = TextControl.getDocType(view.getDocument());
			// Marks are shown for document types 2, 3 and 6.
			boolean markVisible = docType == 3 || docType == 2
					|| docType == 6;
			layoutInfo.setMarkVisible(markVisible);
			Element2 element = doc.getParagraph(start);
			// Without a paragraph, the routine ends after mode, scale and marks are set but before
			// tabs and borders.
			if (element == null)
				return;

			curSpan.reset();
			AttributeSet2 attrs = ((ParagraphElement) element).getAttributes();

			layoutInfo
					.setReverseDirection((styleManager.getDirection(attrs) == 1) ? true
							: false);
			styleManager.fillParaAttrForView(attrs, curSpan);
			layoutInfo.setFontSize(curSpan.fontSize);
			layoutInfo.setLanguage(curSpan.language);
			layoutInfo.setLineSpacing(curSpan.lineSpacingRule, curSpan.lineSpacing);
			short[] tabset = styleManager.getTabset(element
					.getAttributes());
			Float listTabPosition = null;
			if (FUtilities.hasList(doc))
				listTabPosition = BNUtility
						.getListTabPosition(doc, element);// 获取列表制表符号位置
			float[] deletedTabset = styleManager.getDeletedTabset(element
					.getAttributes());

			layoutInfo.autoSize = false;
			// position stays -1 when no existing tab is within 1.225 of the list tab. In that case
			// the list tab is added as a type-6 tab and autoSize is set; otherwise listTabPosition
			// is cleared. For example, list tab 36 with a tab at 35 counts as found. A non-null
			// empty tab set also counts as found, at position 0.
			if (listTabPosition != null) {
				int position = -1;
				int tabLen = tabset == null ? 0 : AttributeUtil.getTabCount(tabset);

				if (tabLen == 0 && tabset != null)
					position = 0;

				float nf = listTabPosition.floatValue();
				for (int i = 0; i < tabLen; i++) {
					if (Math
							.abs(nf - AttributeUtil.getTabPosition(tabset, i)) < 1.225F) {
						position = i;
						break;
					}
				}
				if (position == -1) {
					tabset = WPAttributeUtil.addTab(tabset, nf, 6, 0);
					layoutInfo.autoSize = true;
				} else {
					listTabPosition = null;
				}
			}

			layoutInfo.setSegments(tabset);
			// Each tab takes three entries of the short array, so 9 entries make 3 tabs.
			layoutInfo.setTabCount((tabset != null) ? tabset.length / 3 : 0);
			layoutInfo.setListTabPosition(listTabPosition);

			// The deleted tabs are copied into a new array, so the ruler never holds the array
			// returned by the style manager.
			if (deletedTabset != null) {
				float[] newArray = new float[deletedTabset.length];
				System.arraycopy(deletedTabset, 0, newArray, 0,
						deletedTabset.length);
				layoutInfo.setDeletedTabset(newArray);
			} else {
				layoutInfo.setDeletedTabset(null);
			}

			long viewType = ElementFactory.getAreaType(start);
            boolean hasSelection = false;
			// For area types 0 and the two special types, a non-empty selection ending exactly at
			// the end of the last section is pulled back one character. hasSelection is set, which
			// keeps later section and table lookups inside the document.
			if (viewType == 0 || viewType == 1152921504606846976L
					|| viewType == 2305843009213693952L) {
				if (start != end && end != EditDispatcher.getAreaStartOffset(doc, start)) {
					long offset = end - 1;
					if (doc.getSectionIndex(offset) == doc.getSectionCount() - 1
							&& end == doc.getSection(offset).getEndOffset(doc)) {
						end = offset;
						hasSelection = true;
					}
				}
			}

			float lineSpan = styleManager.getLineCharSpan(styleManager
					.getSectionGrid(doc.getSection(end).getAttributes()));
			float hor_gridspan = styleManager.getGridHorizontalSpace(doc);
			float ver_gridspan = styleManager.getGridVerticalSpace(doc);
			// Float.MIN_VALUE marks an unset horizontal grid, which then falls back to half the
			// line character span; a span of 10 gives 5.
			hor_gridspan = (hor_gridspan == Float.MIN_VALUE) ? lineSpan / 2
					: hor_gridspan;
			layoutInfo.setHorizontalGrid(hor_gridspan * Units.SCALE);
			layoutInfo.setVerticalGrid(ver_gridspan * Units.SCALE);
			layoutInfo.setInTextBox(false);
			boolean isEditComment = false;
			if (commentHandler != null
					&& commentHandler.isInCommentShape(view.getSelectionStart())) {
				isEditComment = true;
			}

			boolean shapeSelected = false;
			if (hasSelectedTextBox
					&& LinkRangeUtil.isLRInSelect(view)
					&& TextControl
							.isInTextBox(view.getSelectionStart())
                    && !isEditComment) {
                shapeSelected = true;
            }

            // With a selection array and no end adjustment, the last selected character (end - 1)
            // is tested instead of end.
            boolean tableSelection = TableCellUtil.isInTable(doc,
                    paraArray != null && !hasSelection ? end - 1 : end);

            // editing is false only when a text object is open and its shape is anchored inside a
            // table.
            boolean editing = (view.getTextObject() == null || !TableCellUtil
					.isInTable(
					doc,
					WPShapeUtil.getShapeOffset(doc, view.getTextObject()
							.getSolidObject())));

			WPShapeMediator tbm = null;
			if (hasSelectedTextBox) {
				tbm = (WPShapeMediator) TextControl.getMainTextControl(view).getMediator();
			}

			// Layout routing: a table caret line when in a table outside text-box state 2, or when
			// pinned; otherwise shape text when a text box is selected and its state qualifies;
			// otherwise the section page layout.
			if ((tableSelection && editing && view.getMediator().getTextBoxState() != 2)
					|| pinned) {
				// A non-empty range is pulled back to its last character, so the caret line is
				// looked up inside the selection.
				if (start != end) {
					end -= 1;
					hasSelection = true;
				}
				layoutCaretLine(end, hasSelection);
			} else if (tbm != null && view.getViewType() != 2
					&& (tbm.getTextBoxState() == 0
                    || (tbm.getTextBoxState() == 1) || shapeSelected)) {
                layoutShapeCaret(objects, shapeSelected, tbm, hasSelection);
            } else {
                layoutSectionRange(start, end, hasSelection);
            }
        } catch (Exception e) {
        }
    }

    /**
     * Flags for the caret focus offset, the side the user last moved.
     */
    public int getCaretLayoutFlags() {
        SelectionHandler handler0 = view.getCaret();
        return getSectionFlags(handler0.getFocusOffset());
    }


	/**
	 * reset is passed straight through as onRulerChanged's flag, together with the view's word
	 * info.
	 */
	public void refreshWordInfo(boolean reset) {
		try {
			if (reset) {
				((EWord) view).getControlHandler().onRulerChanged(
						view.getWordInfo(), true);
			} else {
				((EWord) view).getControlHandler().onRulerChanged(
						view.getWordInfo(), false);
			}
		} catch (Exception ex) {
		}
	}

	/**
	 * values is divided in place to document units first; values[0] is the new right margin. A
	 * frame grows its width by values[1], and a selected shape moves its right edge by values[1] ×
	 * SCALE, which converts back to internal units. Otherwise each selected section gets the
	 * margin. In column mode 16 the rest of the array becomes its column widths: {72, 100, 120}
	 * sets margin 72 and widths {100, 120}.
	 */
	@Override
	public void changeRightMargin(float values[]) {
		if (isEditingComment(0)) {
			view.fireRulerEvent();
			return;
		}
		updateSectionBounds(values);
		view.initActiveCompoundEdit();
		view.stopViewEvent();
		WPShapeMediator shapeMediator = (WPShapeMediator) view.getMediator();
		ShapeObject[] objects = shapeMediator
				.getSelectedObjectsAndComment(2);

		int textState = view.getMediator().getTextBoxState();
		LayoutView frameNode = BorderUtil.getContainerView(view, view
				.getSelectionEnd(), view.getSelectionArray() != null);

		if (frameNode != null && frameNode.getType() == 66) {
			applyFrameMargin(frameNode, values, 2);
		} else if (objects != null
				&& objects[0] != null
				&& (textState == 0 || (textState == 1 && objects[0]
						.getLayoutType() != 6))) {
			SolidObjectUndoKit undo = new SolidObjectUndoKit(shapeMediator,
					objects, 10);
			objects[0].moveByValue(0, 0, values[1] * Units.SCALE, 0,
					3);
			shapeMediator.resetEditorBounds();
			TextControl.getMainTextControl(view).repaint();
			shapeMediator.fireStateChangeEvent(ShapeChangeEvent.getEvent(
					shapeMediator.getView(), objects));
			document.fireUndoableEditUpdate(undo);

		} else {
			Vector<Element2> sections = getSelectedSections();
			for (int i = 0, size = sections.size(); i < size; i++) {
				Element2 element = sections.get(i);
				AttributeSet2 attrs = element.getAttributes();
				short[] swaps = styleManager.getSectionMargin(attrs);
				// The margins are copied, so whatever setRightMargin changes lands on the copy
				// rather than the array read from the section attributes.
				short[] margins = new short[swaps.length];
				System.arraycopy(swaps, 0, margins, 0, swaps.length);
				ESimpleAttributeSet mutableAttrs = new ESimpleAttributeSet();
				margins = styleManager.setRightMargin(margins, values[0]);
				styleManager.setSectionMargin(mutableAttrs, margins);

				float[] old_width = new float[values.length - 1];
				if (layoutInfo.mode == 16) {

					for (int j = 0, leng = values.length; j < leng - 1; j++) {
						old_width[j] = values[j + 1];
					}

					styleManager.setColumnWidth(mutableAttrs,
							old_width);
				}
				document.setSectionAttributes(element.getStartOffset(document),
						element.getLength(document), mutableAttrs);
			}

		}
		view.startViewEvent();
		view.fireUndoableEditUpdate(MenuLabels.format);
		EditDispatcher.refreshViews();
		view.fireRulerEvent();
	}

	/**
	 * After scaling, values[0] is the top margin and values[1] the bottom margin of each selected
	 * section. A frame grows its height by values[2], and a selected shape moves its bottom edge
	 * by values[2] × SCALE.
	 */
	@Override
	public void changeTopBottomMargin(float values[]) {
		if (isEditingComment(0)) {
			view.fireRulerEvent();
			return;
		}
		updateSectionBounds(values);
		view.initActiveCompoundEdit();
		view.stopViewEvent();
		WPShapeMediator shapeMediator = (WPShapeMediator) view.getMediator();
		ShapeObject[] objects = shapeMediator
				.getSelectedObjectsAndComment(2);
		int textState = view.getMediator().getTextBoxState();
		LayoutView frameNode = BorderUtil.getContainerView(view, view
				.getSelectionEnd(), view.getSelectionArray() != null);

		if (frameNode != null && frameNode.getType() == 66) {
			applyFrameMargin(frameNode, values, 3);
		} else if (objects != null
				&& objects[0] != null
				&& (textState == 0 || (textState == 1 && objects[0]
						.getLayoutType() != 6))) {
			SolidObjectUndoKit undo = new SolidObjectUndoKit(shapeMediator,
					objects, 10);
			objects[0].moveByValue(0, 0, 0, values[2] * Units.SCALE,
					3);
			shapeMediator.resetEditorBounds();
			shapeMediator.fireStateChangeEvent(ShapeChangeEvent.getEvent(
					shapeMediator.getView(), objects));
			document.fireUndoableEditUpdate(undo);
		} else {
			Vector<Element2> sections = getSelectedSections();
			for (int i = 0, size = sections.size(); i < size; i++) {
				Element2 element = sections.get(i);
				AttributeSet2 attrs = element.getAttributes();
				short[] swaps = styleManager.getSectionMargin(attrs);
				short[] margins = new short[swaps.length];
				System.arraycopy(swaps, 0, margins, 0, swaps.length);
				ESimpleAttributeSet mutableAttrs = new ESimpleAttributeSet();
				margins = styleManager.setAboveMargin(margins, values[0]);
				styleManager.setSectionMargin(mutableAttrs, margins);

				// The second setSectionMargin replaces the first; by then the array carries both
				// the top and bottom changes.
				margins = styleManager.setBelowMargin(margins, values[1]);
				styleManager.setSectionMargin(mutableAttrs, margins);

				document.setSectionAttributes(element.getStartOffset(document),
						element.getLength(document), mutableAttrs);
			}

		}
		view.startViewEvent();
		view.fireUndoableEditUpdate(MenuLabels.format);
		EditDispatcher.refreshViews();
		view.fireRulerEvent();
	}

	/**
	 * values holds the right indent at 0, the special indent type at 1, the special indent value
	 * at 2, the left indent at 3, and a handle code at 4. Only indices 0, 2 and 3 are lengths
	 * divided by SCALE. sv is cloned after that division and, unless isDoingCtrlY, is recorded for
	 * the CtrlY handler under model 15, kind 1.
	 */
	@Override
	public void changeParagraphIndents(float values[]) {
		if (isEditingComment(0)) {
			view.fireRulerEvent();
			return;
		}
		document = view.getDocument();
		caret = view.getCaret();
		view.stopViewEvent();

		ESimpleAttributeSet attrs = new ESimpleAttributeSet();
		curOffset = document.getParagraph(caret.getAnchorOffset())
				.getStartOffset(document);
		curLength = document.getParagraph(caret.getAnchorOffset()).getLength(document);
		view.initActiveCompoundEdit();
		long[] selection = view.getSelectionArray();

		WPAttributeUtil.clearIndents(attrs);

		values[0] /= Units.SCALE;
		values[2] /= Units.SCALE;
		values[3] /= Units.SCALE;

		float[] sv = values.clone();
		// Without a selection array, all four values go to the caret's paragraph (length 1) or to
		// the selected shapes.
		if (selection == null) {
			styleManager.setParaSpecialIndentType(attrs, (int) values[1]);
			styleManager.setParaRightIndent(attrs, values[0]);
			styleManager.setParaSpecialIndentValue(attrs, values[2]);
			styleManager.setParaLeftIndent(attrs, values[3]);

			WPShapeMediator shapeMediator = (WPShapeMediator) view
					.getMediator();
			ShapeObject[] objects = shapeMediator
					.getSelectedObjects(2);
			if (objects == null
					|| shapeMediator.getTextBoxState() != 1
                    || (objects.length == 1 && objects[0] != null && objects[0]
							.getObjectType() == 21)) {
				document.setParagraphAttributes(curOffset, 1, attrs);
				view.fireUndoableEditUpdate(MenuLabels.format);
				EditDispatcher.notifyParagraphAttributesChanged(
						view, attrs);
			} else {
				TextControl.applyToShapes(SolidLinkUtils.getEditingSolid(shapeMediator), objects, attrs,
						1, TextControl.getTextCursor(shapeMediator),
						MenuLabels.format);
			}
		} else {

			for (int i = 1; i <= selection[0]; i++) {
				curOffset = selection[i * 2];
				curLength = Math.abs(curOffset - selection[i * 2 + 1]);

				// Per range, values[4] picks what is written: 0 and 3 set the special indent and
				// left indent, 2 the right indent, and 4 the left indent only. Any other code
				// writes attrs with just the cleared indents. The same attrs object is reused for
				// every range.
				switch ((int) values[4]) {
				case 0:
					styleManager.setParaSpecialIndentType(attrs, (int) values[1]);
					styleManager.setParaSpecialIndentValue(attrs, values[2]);
					styleManager.setParaLeftIndent(attrs, values[3]);
					break;
				case 2:
					styleManager.setParaRightIndent(attrs, values[0]);
					break;
				case 3:
					styleManager.setParaSpecialIndentType(attrs, (int) values[1]);
					styleManager.setParaSpecialIndentValue(attrs, values[2]);
					styleManager.setParaLeftIndent(attrs, values[3]);
					break;
				case 4:
					styleManager.setParaLeftIndent(attrs, values[3]);
					break;
				default:
					break;
				}

				document.setParagraphAttributes(curOffset, curLength, attrs);
			}

			view.fireUndoableEditUpdate(MenuLabels.format);
			EditDispatcher.notifyParagraphAttributesChanged(
					view, attrs);
		}

		if (!((EWord) view).isDoingCtrlY()) {
			((EWord) view).getCtrlYHandler().setDialogModel(
					15, 1, sv);
		}

		view.startViewEvent();
		EditDispatcher.refreshViews();
		view.fireRulerEvent();
	}

	/**
	 * values is laid out as one width per column followed by the spaces, and it applies to the
	 * section at the caret anchor. Both arrays are sized by the column count, but only as many
	 * spaces as the current space array holds are copied. With 2 columns and 1 stored space, {w0,
	 * w1, s0} gives widths {w0, w1} and spaces {s0, 0}.
	 */
	@Override
	public void changeColumns(float values[]) {
		updateSectionBounds(values);
		view.initActiveCompoundEdit();
		view.stopViewEvent();
		Element2 section = document.getSection(curOffset);
		AttributeSet2 attrs = section.getAttributes();


		ESimpleAttributeSet section_attr = new ESimpleAttributeSet(section,
				this.document);
		WPStyleManager styleManager = (WPStyleManager) document
				.getAttributeStyleManager();
		float[] width = new float[styleManager.getColumnCount(attrs)];
		float[] space = new float[styleManager.getColumnCount(attrs)];
		System.arraycopy(values, 0, width, 0, styleManager
				.getColumnCount(attrs));
		System.arraycopy(values, styleManager
                .getColumnCount(attrs), space, 0,
				styleManager.getColumnSpace(attrs).length);
		styleManager.setColumnWidth(section_attr, width);
		styleManager.setColumnSpace(section_attr, space);
		document.setSectionAttributes(section.getStartOffset(document),
				section.getLength(document), section_attr);

		view.startViewEvent();
		view.fireUndoableEditUpdate(MenuLabels.format);
		EditDispatcher.refreshViews();
		view.fireRulerEvent();
	}

	/**
	 * values[0] is a new position, applied through moveTo only when values[1] is 0. values[2] is a
	 * handle index, where -1 skips setPoints. Entries from values[3] on overwrite the control's
	 * points array in place. For example, {12, 0, 2, a, b} moves to 12, sets points to a and b,
	 * and passes index 2. The control is disposed only after the views refresh.
	 */
	@Override
	public void changeTableRowHeight(float values[]) {
		if (isEditingComment(0)) {
			view.fireRulerEvent();
			return;
		}
		view.initActiveCompoundEdit();
		view.stopViewEvent();
		TableFactory ft = ((EWord) view).getTableManager()
				.getFtControlUtilityHandler();

		TableRubber tableRubber = ft
				.getControl(
                        view,
						getTableCellStart(
								view.getSelectionArray2()[2], false));

		if (tableRubber != null) {
			float[] handles = tableRubber.getPoints();
			System.arraycopy(values, 3, handles, 0, values.length - 3);
			if (values[1] == 0) {
				tableRubber.moveTo(values[0], tableRubber.getY());
			}
			if (values[2] != -1) {
				tableRubber.setPoints(handles,
						(int) values[2]);
			}
			view.startViewEvent();
			view.fireUndoableEditUpdate(MenuLabels.dragRow);
			EditDispatcher.refreshViews();
			tableRubber.dispose();
			view.fireRulerEvent();
		} else {
			view.startViewEvent();
			view.fireRulerEvent();
		}
	}

	@Override
	public SimpleTextView getEWord() {
		return view;
	}

	/**
	 * After scaling, values[0] is the new left margin. A frame moves its x by values[1] × 100 and
	 * shrinks its width by values[1]; a selected shape moves its left edge by values[1] × SCALE.
	 * In column mode 16 the remaining values become column widths, as in changeRightMargin.
	 */
	@Override
	public void changeLeftMargin(float values[]) {
		if (isEditingComment(0)) {
			view.fireRulerEvent();
			return;
		}
		updateSectionBounds(values);
		view.initActiveCompoundEdit();
		view.stopViewEvent();
		WPShapeMediator shapeMediator = (WPShapeMediator) view.getMediator();
		ShapeObject[] objects = shapeMediator
				.getSelectedObjectsAndComment(2);
		int textState = view.getMediator().getTextBoxState();
		LayoutView frameNode = BorderUtil.getContainerView(view, view
				.getSelectionEnd(), view.getSelectionArray() != null);

		if (frameNode != null && frameNode.getType() == 66) {
			applyFrameMargin(frameNode, values, 1);
		} else if (objects != null
				&& objects[0] != null
				&& (textState == 0 || (textState == 1 && objects[0]
						.getLayoutType() != 6))) {
			SolidObjectUndoKit undo = new SolidObjectUndoKit(shapeMediator,
					objects, 10);
			objects[0].moveByValue(values[1] * Units.SCALE, 0, 0, 0,
					3);
			shapeMediator.resetEditorBounds();
			shapeMediator.fireStateChangeEvent(ShapeChangeEvent.getEvent(
					shapeMediator.getView(), objects));
			document.fireUndoableEditUpdate(undo);
		} else {
			Vector<Element2> sections = getSelectedSections();
			for (int i = 0, size = sections.size(); i < size; i++) {
				Element2 element = sections.get(i);
				AttributeSet2 attrs = element.getAttributes();
				short[] swaps = styleManager.getSectionMargin(attrs);
				short[] margins = new short[swaps.length];
				System.arraycopy(swaps, 0, margins, 0, swaps.length);
				margins = styleManager.setLeftMargin(margins, values[0]);
				ESimpleAttributeSet mutableAttrs = new ESimpleAttributeSet();
				styleManager.setSectionMargin(mutableAttrs, margins);

				float[] old_width = new float[values.length - 1];
				if (layoutInfo.mode == 16) {

					for (int j = 0, leng = values.length; j < leng - 1; j++) {
						old_width[j] = values[j + 1];
					}

					styleManager.setColumnWidth(mutableAttrs,
							old_width);
				}
				document.setSectionAttributes(element.getStartOffset(document),
						element.getLength(document), mutableAttrs);
			}
		}
		view.startViewEvent();
		view.fireUndoableEditUpdate(MenuLabels.format);
		EditDispatcher.refreshViews();
		view.fireRulerEvent();

	}

	/**
	 * Only the first bounds.length values are copied into a fresh array sized like the control's
	 * bounds; extra values are ignored. The new bounds are then applied, and the control is
	 * disposed after the views refresh.
	 */
	@Override
	public void changeTableColumnWidth(float values[]) {
		if (isEditingComment(0)) {
			view.fireRulerEvent();
			return;
		}
		view.initActiveCompoundEdit();
		view.stopViewEvent();
		TableActionManager utility = ((EWord) view)
				.getTableManager().getTableActionManager();

		TableRubber tableCtrl = utility
				.getControl(
                        view,
                        getTableCellStart(
                                view.getSelectionArray2()[2],
						false));

		if (tableCtrl != null) {
			float[] bounds = new float[tableCtrl.getBounds().length];
			System.arraycopy(values, 0, bounds, 0, bounds.length);
			tableCtrl.setBounds(bounds);
			view.startViewEvent();
			view.fireUndoableEditUpdate(MenuLabels.dragColumn);
			EditDispatcher.refreshViews();
			tableCtrl.dispose();
			view.fireRulerEvent();
		}
	}

	/**
	 * When the main view holds an autoshape and its text box state is 0, the main view's preferred
	 * size is used instead of this view's. A null result becomes 0 × 0.
	 */
	@Override
	public Dimension getPreferredSize() {
		Dimension size = view.getUI().getPreferredSize(view);
		SimpleTextView mainView = TextControl.getMainTextControl(view);
		if (mainView != null) {
			if (FUtilities.hasAutoshape(mainView.getDocument())
                    && mainView.getMediator().getTextBoxState() == 0) {
                size = mainView.getUI().getPreferredSize(mainView);
            }
		}
		return size == null ? new Dimension(0, 0) : size;
	}

	@Override
	public void onModeEvent(int mode) {

	}

	/**
	 * After scaling, values[0] is the header space, values[1] the footer space clamped to at least
	 * 0, and values[2] the top margin of each selected section. A frame moves its top by
	 * values[4], and a selected shape moves its top edge by values[4] × SCALE.
	 */
	@Override
	public void changeHeaderFooterMargin(float values[]) {
		if (isEditingComment(0)) {
			view.fireRulerEvent();
			return;
		}
		updateSectionBounds(values);
		view.stopViewEvent();
		view.initActiveCompoundEdit();
		WPShapeMediator shapeMediator = (WPShapeMediator) view.getMediator();
		ShapeObject[] objects = shapeMediator
				.getSelectedObjectsAndComment(2);
		int textState = view.getMediator().getTextBoxState();
		LayoutView frameNode = BorderUtil.getContainerView(view, view
				.getSelectionEnd(), view.getSelectionArray() != null);

		if (frameNode != null && frameNode.getType() == 66) {
			applyFrameMargin(frameNode, values, 0);
		} else if (objects != null
				&& objects[0] != null
				&& (textState == 0 || (textState == 1 && objects[0]
						.getLayoutType() != 6))) {
			SolidObjectUndoKit undo = new SolidObjectUndoKit(shapeMediator,
					objects, 10);
			objects[0].moveByValue(0, values[4] * Units.SCALE, 0, 0,
					3);
			shapeMediator.resetEditorBounds();
			shapeMediator.fireStateChangeEvent(ShapeChangeEvent.getEvent(
					shapeMediator.getView(), objects));
			document.fireUndoableEditUpdate(undo);

		} else {
			Vector<Element2> sections = getSelectedSections();
			for (int i = 0, size = sections.size(); i < size; i++) {
				Element2 element = sections.get(i);
				AttributeSet2 attrs = element.getAttributes();
				short[] swaps = styleManager.getSectionMargin(attrs);
				short[] margins = new short[swaps.length];
				System.arraycopy(swaps, 0, margins, 0, swaps.length);
				ESimpleAttributeSet mutableAttrs = new ESimpleAttributeSet();
				margins = styleManager.setHeaderSpace(margins, values[0]);
				styleManager.setSectionMargin(mutableAttrs, margins);
				margins = styleManager.setFooterSpace(margins, Math.max(values[1], 0.0F));
				styleManager.setSectionMargin(mutableAttrs, margins);
				margins = styleManager.setAboveMargin(margins, values[2]);
				styleManager.setSectionMargin(mutableAttrs, margins);
				document.setSectionAttributes(element.getStartOffset(document),
						element.getLength(document), mutableAttrs);
			}

		}
		view.startViewEvent();
		view.fireUndoableEditUpdate(MenuLabels.format);
		EditDispatcher.refreshViews();
		view.fireRulerEvent();
	}

	/**
	 * While isDoingCtrlY is true the tab set is applied directly. Otherwise a marker is written
	 * first, then the list tab is stripped, and the tab set and deleted tabs are applied to the
	 * ranges or shapes. Last, the CtrlY handler is given the net changes.
	 */
	@Override
	public void changeTabStops(short[] values, float[] delTabs,short[] deletedTabs) {

		if (isEditingComment(0)) {
			view.fireRulerEvent();
			return;
		}
		short[] tabset = values;
		updateSelectionBounds(null);
		if (((EWord) view).isDoingCtrlY()) {
			setTabsetForSelection(values, delTabs);
			return;
		}
		view.initActiveCompoundEdit();

		view.stopViewEvent();

		ESimpleAttributeSet attrs = new ESimpleAttributeSet();
		long[] selection = view.getSelectionArray2();

		// A one-entry array holding Float.MIN_VALUE goes to every selected range before the real
		// tab set is written below.
		styleManager.setWillDeletedTabset(attrs,
				new float[] { Float.MIN_VALUE });

		for (int i = 1; i <= selection[0]; i++) {
			curOffset = selection[i * 2];
			curLength = Math.abs(curOffset - selection[i * 2 + 1]);
			document.setParagraphAttributes(curOffset,
					curLength, attrs);
		}

		// The clones are taken before removeTab, so newValues keeps the list tab and the diff
		// below sees the ruler's full set.
		short[] newValues = (values == null) ? null : values.clone();
		short[] old_values = (deletedTabs == null) ? null : deletedTabs.clone();

		Float listTab = layoutInfo.listTabPosition;
		float tabStopPosition;
		// listTabPosition is stored in ruler units, so it is divided by SCALE to match tab
		// positions. Only a type-6 tab at exactly that spot is removed, the type updateLayout uses
		// when it adds a list tab.
		if (values != null && listTab != null) {
			tabStopPosition = listTab.floatValue() / Units.SCALE;
			int tabLength = AttributeUtil.getTabCount(values);
			for (int i = 0; i < tabLength; i++) {
				float position = AttributeUtil.getTabPosition(values, i);
				if (position == tabStopPosition
						&& AttributeUtil.getTabType(values, i) == 6) {
					tabset = WPAttributeUtil.removeTab(values, i);
					break;
				}
			}
		}

		styleManager.setTabset(attrs, tabset);
		if (delTabs != null) {
			float[] olds = new float[delTabs.length];
			// Deleted positions arrive in ruler units and are divided by SCALE before storage.
			for (int i = 0, len = olds.length; i < len; i++) {
				olds[i] = delTabs[i] / Units.SCALE;
			}
			styleManager.setDeletedTabset(attrs, olds);
		}
		WPShapeMediator shapeMediator = (WPShapeMediator) view.getMediator();
		ShapeObject[] objects = shapeMediator
				.getSelectedObjects(2);
		if (objects == null
                || shapeMediator.getTextBoxState() != 1
                || (objects.length == 1 && objects[0] != null && objects[0]
						.getObjectType() == 21)) {
			for (int i = 1; i <= selection[0]; i++) {
				curOffset = selection[i * 2];
				curLength = Math.abs(curOffset - selection[i * 2 + 1]);
				document.setParagraphAttributes(curOffset,
						curLength >= 1 ? curLength : 1, attrs);
			}
			view.fireUndoableEditUpdate("\u8bbe\u7f6e\u5236\u8868\u7b26\u683c\u5f0f");
			EditDispatcher.notifyParagraphAttributesChanged(view, attrs);
		} else {
			TextControl.applyToShapes(SolidLinkUtils.getEditingSolid(shapeMediator), objects, attrs,
					1, TextControl.getTextCursor(shapeMediator),
					"\u8bbe\u7f6e\u5236\u8868\u7b26\u683c\u5f0f");

		}
		if (!((EWord) view).isDoingCtrlY()) {
			// Positions present in both lists are dropped from each, leaving true additions in
			// newValues and true deletions in old_values. For example, new {10, 20} with old {20,
			// 30} leaves {10} and {30}.
			int oldValLength = AttributeUtil.getTabCount(newValues);
			int old_valLength = AttributeUtil.getTabCount(old_values);
            for (int i = 0; i < oldValLength; i++) {
				float f0 = AttributeUtil.getTabPosition(newValues, i);
                for (int j = 0; j < old_valLength; j++) {
					float f1 = AttributeUtil.getTabPosition(old_values, j);
					if (f1 == f0) {
						old_values = WPAttributeUtil.removeTab(old_values, j);
						newValues = WPAttributeUtil.removeTab(newValues, i);
						oldValLength-- ;
						old_valLength-- ;
						// Stepping i back makes the outer loop re-read the entry that slid into
						// slot i after the removal.
						i-- ;
						break;
					}
				}
			}

            float[] deletedValues = new float[old_valLength];
            for(int j =0;j< old_valLength;j++){
                deletedValues[j] = AttributeUtil.getTabPosition(old_values,j);
            }

			((EWord) view).getCtrlYHandler().setDialogModel(
					15, 0, newValues,deletedValues);
		}

		view.startViewEvent();
		EditDispatcher.refreshViews();
		view.fireRulerEvent();

	}

	/**
	 * After release, layoutInfo is null, so updateLayout and the change methods need setLayoutInfo
	 * again before they can work.
	 */
	@Override
	public void release() {
		super.release();
		if (layoutInfo != null) {
			layoutInfo.reset();
			layoutInfo = null;
		}
		currentLayoutNode = null;
	}

	@Override
	public void onTextEvent(String eventObject) {

	}

	@Override
	public void onLevelEvent(int level) {

	}

	@Override
	public void onTrackRevisionsChanged(boolean track) {

	}
}
