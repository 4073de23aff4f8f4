/*
 * Implements text-frame operations for word-processing documents: creating frames from a point,
 * from selected text or from a floating shape, adding page-number frames to headers and footers,
 * moving, copying and unframing them, and hit-testing their outlines and handles. A frame is a run
 * of paragraphs whose attributes carry a ParagraphModel written through WPStyleManager. Most edits
 * build that model, store it with setParagraphAttributes, and then move the text with copy or cut
 * and paste while WPDocument's frame-copy flag is set. The change is announced through
 * FrameUndoEdit and fireFrameChange. The interactive edits run between stopViewEvent and
 * startViewEvent, then select the result with selectWithoutScoll, and several store the frame
 * start as the view's text-frame select offset, which isOnTextFrame and removeTextFrame read
 * later.
 */
package emo.wp.funcs.textFrame;

import android.view.MotionEvent;

import app.editor.ShapeObject;
import app.editor2.SelectionHandler;
import doc.model.api.Document2;
import doc.model.api.Element2;
import layout.view.FloatRectangle;
import layout.view.FloatingObject;
import layout.view.LayoutView;
import app.layout.BorderUtil;
import app.layout.ContentElement;
import app.layout.PageContainerView;
import app.layout.PageView2;
import app.layout.PageViewFactory;

import com.android.java.awt.Point;
import com.android.java.awt.Rectangle;
import com.android.java.awt.geom.Rectangle2D;

import emo.commonkit.TextAttrUtil;
import emo.commonkit.Units;
import emo.doors.SharedAttrLib;
import emo.graphics.function.PathUtil;
import emo.interfacekit.table.TableUtils;
import emo.main.MainApp;
import emo.simpletext.control.SimpleTextView;
import emo.simpletext.control.TextControl;
import emo.simpletext.func.field.Field;
import emo.simpletext.model.ChangeEvent;
import emo.simpletext.model.ComposeElement;
import emo.simpletext.model.ComposeState;
import emo.simpletext.model.ElementCursor;
import emo.simpletext.model.ElementFactory;
import emo.simpletext.model.ESimpleAttributeSet;
import emo.simpletext.model.ParagraphUtil;
import emo.simpletext.model.STAttrStyleManager;
import emo.system.link.ClipboardHelper;
import emo.system.link.ClipItem;
import emo.wp.control.TextObject;
import emo.wp.funcs.field.FieldHandler;
import emo.wp.funcs.linkrange.LinkRangeUtil;
import emo.wp.funcs.pagenumber.PNUtility;
import emo.wp.funcs.wpshape.WPShapeUtil;
import emo.wp.model.ParagraphModel;
import emo.wp.model.TextUtils2;
import emo.wp.model.WPDocument;
import emo.wp.model.WPStyleManager;
import emo.wp.model.undo.FrameUndoEdit;

import java.util.ArrayList;
import java.util.List;

/**
 * Has only static methods and no fields, so any state that carries between calls lives in the view
 * (selection, caret, frame select offset) or in the document.
 */
public class TextFrameUtil {


	/**
	 * Fires a structure update for the paragraphs that cover offset to offset+length. It fires
	 * only when at least one of them has a frame model or isStyle is true, so plain text edits
	 * outside frames cause no relayout event.
	 */
	public static void fireFrameChange(Document2 doc, long offset, long length, boolean isStyle)
	{
		// Only word-type documents carry frame models, so every other content type is ignored.
		if (!TextControl.isWordType(doc.getContentType()))
		{
			return;
		}

		boolean isFrame = false;
		ArrayList<Element2> list = new ArrayList<Element2>();
		long start = offset;
		long end = offset + length;
		// Each pass jumps to the end of the paragraph it found, so every paragraph that touches
		// the range is collected exactly once. With a length of 0 the loop never runs, and only
		// isStyle can cause an event.
		for (; start < end;)
		{
			Element2 ele = doc.getParagraph0(start);
			if (ele == null)
			{
				return;
			}
			// When the first paragraph reports type 0, the method stops before collecting anything
			// and no event is fired.
			if (start == offset && ele.getType(doc) == 0)
			{
				return;
			}
			start = ele.getEndOffset(doc);
			list.add(ele);
			if (((WPStyleManager) doc.getAttributeStyleManager()).getFrameModel(ele) != null)
			{
				isFrame = true;
			}
		}

		if (!isFrame && !isStyle)
		{
			return;
		}

		ChangeEvent event = new ChangeEvent(doc, offset, 1L, 1, 0);
		Element2[] changeins = list.toArray(new Element2[0]);

		// At an area end the offset is already past the area's last element, so offset-1 is used
		// to find the compose element and child index inside the area.
		boolean isAreaEnd = doc.getAreaEndOffset(offset) == offset;
		ComposeElement frame = (ComposeElement) doc.getRange(isAreaEnd ? offset - 1 : offset);
		int index = (int) frame.getChildIndex(doc, isAreaEnd ? offset - 1 : offset);
		ElementCursor[] deltas = event.getCursors();
		Element2 para = deltas[deltas.length - 1].owner;
		Element2[] rootAttIns = { para };
		// Subtracts the row offset of the event's last cursor owner from the child index, so the
		// ComposeState covers the rows from that paragraph's row up to index.
		int lastIndex = index - ParagraphUtil.getRowOffset(doc, offset, rootAttIns[0]);

		ComposeState cs = new ComposeState(doc, frame, index, lastIndex, changeins, changeins);
		event.setRootElements(rootAttIns);
		event.addState(cs);
		event.setAdjusting(false);
		event.putProperty(3, Boolean.TRUE);
		doc.fireStructureUpdate(event);
	}
	/**
	 * Applies a drag of a frame and returns the offset hit at the drop point. The pointer delta is
	 * worked out in unzoomed units, and the drop point is clamped into the page margins and
	 * hit-tested. If it lands under a different top-level view (outside header/footer editing),
	 * the frame text is cut or copied to the end of the target paragraph; otherwise a copy goes
	 * after the pointer's paragraph. Last, the frame model's positions are updated and written
	 * back over the moved paragraphs.
	 */
	public static long getDeltaCoord(SimpleTextView textView, MotionEvent cs, PageView2 pageView, ContentElement component, Point calStartPt,
			float xBegin, float yBegin, ParagraphModel pm, boolean copy)
	{
		LayoutView parentContainer = component.getParent();
		float zoom = textView.getZoom();
		float movePointX = cs.getX() / zoom;
		float movePointY = cs.getY() / zoom;
		// Frame bounds at zoom 1, shifted by the origin of the page under the raw event point.
		// Adding the pointer delta gives the frame's new top-left corner.
		Rectangle2D.Float p = getLocationInComponent(component, 1.0f, textView, cs.getX(), cs.getY());
		float childActiveMoveX = movePointX - calStartPt.x / zoom;
		float childActiveMoveY = movePointY - calStartPt.y / zoom;
		float frameX = p.x + movePointX - calStartPt.x / zoom;
		float frameY = p.y + movePointY - calStartPt.y / zoom;
		PageView2 lociView = pageView;
		if (lociView == null)
		{
			lociView = BorderUtil.getPageAt(textView, movePointX, movePointY);
		}
		// Clamping to the margin rectangle keeps the hit test inside the page body, so a frame
		// dropped beyond a margin still resolves to a text offset on that page.
		FloatRectangle marginRect = getMarginRect(lociView, new FloatRectangle());
		com.android.java.awt.geom.Point2D.Float pp = reLocateInParent(frameX, frameY, marginRect);

		FloatRectangle loc = PageViewFactory.obtainRect();
		BorderUtil.getViewInComponent(component, loc);
		long pos = lociView.hitTestOffset(pp.x, pp.y, textView.getHFEditing());

		LayoutView targetView = getTFParentByPoint(textView, lociView, pos);
		Document2 doc = textView.getDocument();
		long start = component.getStartOffset(doc);
		long length = component.getEndOffset(doc) - start;
		long retOff;
		int needSel = 0;
		// Relocation happens only when the drop falls under another child view of the page. While
		// headers and footers are being edited, a drag only changes position.
		if (targetView != parentContainer && !textView.getHFEditing())
		{
			LayoutView oldView = BorderUtil.getOwnerPage(parentContainer);
			if (oldView != lociView)
			{
				// The delta was measured against the old page. Taking away the difference between
				// the page origins makes it relative to the new page, so moving down by 850 onto a
				// page that starts 800 lower leaves a vertical delta of 50.
				float cx = lociView.getX() - oldView.getX();
				float cy = lociView.getY() - oldView.getY();
				childActiveMoveX -= cx;
				childActiveMoveY -= cy;
			}

			Element2 para = doc.getParagraph0(targetView.getStartOffset(doc));
			retOff = para.getEndOffset(doc);

			ClipItem lc = ClipboardHelper.newItem();
			WPDocument doc2 = (WPDocument) doc;
			// The cut or copy comes first and the paste follows, so the shift applied for a cut
			// must be made before paste runs.
			if (copy)
			{
				doc2.copy(start, length, lc);
			} else
			{
				doc2.cut(start, length, lc);
			}
			// When the source range lies before the target, cutting it shifts the target back by
			// the cut length. For example, start 100, length 20 and target 300 paste at 280. A
			// copy removes nothing, so it keeps the target as it is.
			if (!copy && start < retOff)
			{
				retOff -= length;
			}

			// The frame-copy flag is on only for the paste and is cleared straight after, so later
			// pastes behave normally.
			doc2.setFrameCopy(true);
			doc2.paste(retOff, lc);
			doc2.setFrameCopy(false);

			textView.startViewEvent();
			selectWithoutScoll(textView, retOff, retOff + length);
			textView.setTextFrameSelectOffset(retOff);
			// Marks that the frame now sits under a new paragraph. The positions below are then
			// rebuilt from its current location, not added to the stored ones.
			needSel = 1;
		} else
		{
			// The drop stays under the same view. A copy is pasted after the paragraph at the
			// pointer; a move leaves the text in place and changes only the position.
			if (copy)
			{
				long caretPos = textView.getMouseManager().getTouchState().getViewInfo().getOffsetAtPointer(false);
				Element2 para = doc.getParagraph0(caretPos);
				retOff = para.getEndOffset(doc);
				ClipItem lc = ClipboardHelper.newItem();
				WPDocument doc2 = (WPDocument) doc;
				doc2.setFrameCopy(true);
				doc2.copy(start, length, lc);
				doc2.paste(retOff, lc);
				doc2.setFrameCopy(false);

				textView.startViewEvent();
				selectWithoutScoll(textView, retOff, retOff + length);
				textView.setTextFrameSelectOffset(retOff);
			} else
			{
				retOff = start;
			}
		}

		int moveX = 0;
		// Positions above 2147483641 are the reserved values this file writes for alignment-based
		// placement (2147483642 to 2147483646). A delta can't be added to them, so the absolute
		// location is used and the reference is switched to 1.
		if (pm.getHorizontalPosition() > 2147483641 || needSel == 1)
		{
			pm.setHorizontalRelative(1);
			// Positions are kept in hundredths. A frame at x 120 moved by 15.5 stores
			// Units.round((120 + 15.5) * 100), which is 13550.
			moveX = (int) Units.round((loc.x + childActiveMoveX) * 100);
		} else
		{
			moveX = pm.getHorizontalPosition()
					+ (int) Units.round(childActiveMoveX * 100);
		}
		pm.setHorizontalPosition(moveX);
		if (pm.getVerticalPosition() > 2147483641 || needSel == 1)
		{
			pm.setVerticalPosition((int) Units.round((loc.y + childActiveMoveY) * 100));
			pm.setVerticalRelative(1);
		} else
		{
			pm.setVerticalPosition(pm.getVerticalPosition() + (int) Units.round(childActiveMoveY * 100));
		}
		loc.dispose();
		ESimpleAttributeSet as = new ESimpleAttributeSet();
		WPStyleManager sm = ((WPStyleManager) doc.getAttributeStyleManager());
		sm.setFrameModel(as, pm);
		// Writes the updated model over every paragraph from retOff through retOff+length-1, which
		// is the moved or pasted frame text.
		doc.setParagraphAttributes(retOff, doc.getParagraphIndex0(retOff),
				doc.getParagraphIndex0(retOff + length - 1), as);

		return pos;
	}

	/**
	 * Returns the zoomed bounds of lo shifted by the origin of the page under (x/zoom, y/zoom).
	 * For a null lo, or a view whose type isn't 66, it returns an empty rectangle at the origin.
	 */
	public static Rectangle2D.Float getLocationInComponent(LayoutView lo, float zoom, SimpleTextView textView, float x, float y)
	{
		Rectangle2D.Float p = new Rectangle2D.Float();
		PageView2 pageView = BorderUtil.getPageAt(textView, x / zoom, y / zoom);
		if (lo == null)
			return p;
		if (lo != null && lo.getType() == 66)
		{
			Rectangle2D.Float rr = ((ContentElement) lo).getZoomedBounds(zoom);
			rr.x += pageView.getX() * zoom;
			rr.y += pageView.getY() * zoom;
			return rr;
		}
		return p;
	}

	/**
	 * Shrinks the page's rectangle by its four margins. A page at (0, 0, 600, 800) with left 50,
	 * right 40, top 60 and bottom 70 gives (50, 60, 510, 670).
	 */
	public static FloatRectangle getMarginRect(PageView2 lo, FloatRectangle r)
	{
		float t = lo.getTopMargin(), b = lo.getBottomMargin(), l = lo.getLeftMargin(), ri = lo.getRightMargin();
		FloatRectangle rect = BorderUtil.getViewInComponent(lo, r);
		rect.setBounds(rect.getX() + l, rect.getY() + t, rect.getWidth() - l - ri, rect.getHeight() - t - b);
		return rect;
	}

	/**
	 * Walks the page's child views in order and returns the first one that contains pos. If none
	 * does, it falls back to the first child, which is null only when the page has no children.
	 */
	private static LayoutView getTFParentByPoint(SimpleTextView textView, PageView2 page, long pos)
	{
		LayoutView lastNode = page.getChildView();
		while (lastNode != null)
		{
			if (lastNode.containPosition(pos, false))
			{
				break;
			}

			lastNode = lastNode.getNextView();
		}

		return lastNode == null ? page.getChildView() : lastNode;
	}

	/**
	 * Returns the origin of the page that owns v, multiplied by zoom, or (0, 0) when v is null.
	 */
	public static com.android.java.awt.geom.Point2D getViewLocation(LayoutView v, float zoom)
	{
		com.android.java.awt.geom.Point2D point = new com.android.java.awt.geom.Point2D.Double();
		if (v != null)
		{
			v = BorderUtil.getOwnerPage(v);
			point = new com.android.java.awt.geom.Point2D.Double(v.getX() * zoom, v.getY() * zoom);
		}
		return point;
	}

	/**
	 * Creates an empty frame from a dragged rectangle. x and y are the top-left corner, while w
	 * and h are used as the right and bottom edges. A single newline is inserted next to the
	 * paragraph under the cursor point, and the frame model, text direction and default border are
	 * written onto that new paragraph.
	 */
	public static void insertTextFrame(SimpleTextView textView, com.android.java.awt.geom.Point2D crusor, float x, float y, float w, float h, int tbDir)
	{
		// A rectangle with both x and w at 0 has no horizontal extent, so nothing is inserted.
		if (x == 0 && w == 0)
		{
			return;
		}
		x = Units.round(x);
		y = Units.round(y);
		w = Units.round(w);
		h = Units.round(h);
		textView.stopViewEvent();
		textView.initActiveCompoundEdit();


		ParagraphModel p = new ParagraphModel();
		p.setWrapType(1);
		p.setWidthRule(1);
		// Width and height are edge differences: x 10 and w 110 give a frame width of 100.
		p.setFrameWidth(w - x);
		p.setHeightRule(1);
		p.setFrameHeight(h - y);
		p.setHorizontalPosition((int) (x * 100));
		p.setHorizontalRelative(1);
		p.setHorizontalDistance(9.0f);
		p.setVerticalRelative(2);
		Document2 doc = textView.getDocument();
		WPStyleManager sm = (WPStyleManager) doc.getAttributeStyleManager();
		ESimpleAttributeSet as = new ESimpleAttributeSet();

		// If the cursor point maps to no paragraph, the first paragraph of the section holding the
		// selection start is used.
		Element2 root = doc.getParagraph0(textView.viewToModel((float) crusor.getX(), (float) crusor.getY()));
		if (root == null)
		{
			root = doc.getParagraph0(doc.getSection(textView.getSelectionStart()).getStartOffset(doc));
		}
		long pos = root.getStartOffset(doc);

		// For a paragraph whose special type is 0, the frame paragraph goes after it; otherwise it
		// goes at its start.
		if (sm.getParaSpecialType(root) == 0)
		{
			pos = root.getEndOffset(doc);
		}
		PageContainerView ownerPage = BorderUtil.getContainerView(textView, pos, false);
		FloatRectangle floatRect = PageViewFactory.obtainRect();
		BorderUtil.getViewInComponent(ownerPage, floatRect);

		// The vertical position is stored in hundredths relative to the container view at pos.
		// With y 300 and a container top of 120, it stores 18000.
		p.setVerticalPosition((int) ((y - Units.round(floatRect.y)) * 100));

		floatRect.dispose();

		((WPDocument) doc).minsertString(pos, "\n", as);
		sm.setFrameModel(as, p);

		// A tbDir of 1 writes text direction 1 into the frame attributes; any other value leaves
		// direction unset.
		if (tbDir == 1)
		{
			sm.setTextDirection(as, 1);
		}

		createDefaultBorder(doc, as, 1.0f, 1.0f, 1.0f, 1.0f);

		int index = doc.getParagraphIndex0(pos);
		doc.setParagraphAttributes(pos, index, index, as);

		// The undo edit is recorded before the change event fires, and both come before
		// startViewEvent, so the view repaints once with the finished frame.
		doc.fireUndoableEditUpdate(new FrameUndoEdit(doc, pos, 1L, false));
		fireFrameChange(doc, pos, 1L, true);

		textView.startViewEvent();
		selectWithoutScoll(textView, pos, pos);
		textView.fireUndoableEditUpdate("INSERT_TEXTFRAME");
	}

	/**
	 * Builds the standard frame border: no shadow, the four given inner distances, a 0.25 border
	 * on the top, bottom, left and right sides, and no centre border.
	 */
	private static void createDefaultBorder(Document2 doc, ESimpleAttributeSet as, float top, float bottom, float left, float right)
	{
		STAttrStyleManager sm = ((WPStyleManager) doc.getAttributeStyleManager());
		short frameBorderAttr[] = sm.setBorderHasShadow(new short[0], false);
		frameBorderAttr = sm.setBorderDistanceTop(frameBorderAttr, top);
		frameBorderAttr = sm.setBorderDistanceBottom(frameBorderAttr, bottom);
		frameBorderAttr = sm.setBorderDistanceLeft(frameBorderAttr, left);
		frameBorderAttr = sm.setBorderDistanceRight(frameBorderAttr, right);
		sm.setBorderSetting(as, frameBorderAttr);
		short boxBorder[] = sm.createBorderAttribute(null, 0, 0.25f);
		sm.setParaAboveBorder(as, boxBorder);
		sm.setParaBelowBorder(as, boxBorder);
		sm.setParaLeftBorder(as, boxBorder);
		sm.setParaRightBorder(as, boxBorder);
		sm.setParaCentreBorder(as, null);
	}

	/**
	 * Short form with no text around the page number and no extra character attributes.
	 */
	public static Element2 insertTextFrame_PageNum(SimpleTextView textView, List val, long position)
	{
		return insertTextFrame_PageNum(textView, val, position, false, "", null);
	}
	/**
	 * Puts a page-number frame in the two header or footer areas of the section at position. Each
	 * area either reuses a framed field paragraph or gets a new one. val[0] picks header (0) or
	 * footer and the vertical placement, val[1] the alignment, and an optional val[17] allows
	 * reuse. Returns the frame paragraph of the last area handled.
	 */
	public static Element2 insertTextFrame_PageNum(SimpleTextView textView, List val, long position, boolean hasAddtitionalNumber,
			String consAddNum, ESimpleAttributeSet set)
	{
		Document2 doc = textView.getDocument();
		int sectionIndex = doc.getSectionIndex(position);
		int frameType = (Integer) val.get(0);

		byte alignStyle = ((Integer) val.get(1)).byteValue();
		// Swaps alignment values 1 and 2 before they are encoded into the horizontal position; 0
		// and the other values pass through.
		if (alignStyle == 1)
		{
			alignStyle = 2;
		}
		else if (alignStyle == 2)
		{
			alignStyle = 1;
		}

		FieldHandler fm = (FieldHandler) doc.getHandler(4);
		Element2 topFrame = null;
		// The two passes, k 0 and 1, go to the two header or footer areas that
		// TextUtils2.findNoteArea returns for this section.
		for (int k = 0; k <= 1; k++)
		{
			Element2 range = null;
			if (frameType == 0)
			{
				int h = TextUtils2.findNoteArea(doc, sectionIndex, k, 102);
				range = doc.getHeaderElement(h);
			} else
			{
				int f = TextUtils2.findNoteArea(doc, sectionIndex, k, 103);
				range = doc.getFooterElement(f);
			}
			// Starts at the first view found for the area when one exists, so scanning and
			// insertion begin where the area's laid-out content starts.
			long start = range.getStartOffset(doc), len = range.getLength(doc);
			LayoutView v = BorderUtil.findAreaView(textView, start, false);
			long pos = start, end = start + len;
			if (v != null)
			{
				pos = v.getStartOffset(doc);
			}
			WPStyleManager sm = (WPStyleManager) doc.getAttributeStyleManager();
			boolean change = false;
			// Reuse is tried only when the list has more than 18 entries and entry 17 is true.
			if (val.size() > 17 && (Boolean) val.get(17))
			{
				Element2 headerPara = null;
				long cur = pos;
				while (cur < end)
				{
					headerPara = doc.getParagraph(cur);
					if (headerPara == null)
					{
						break;
					}
					// Skips paragraphs that have no frame model or aren't field paragraphs, so
					// only an existing framed field is rewritten.
					if (sm.getFrameModel(headerPara) == null || !BorderUtil.isFieldPara(doc, headerPara, true))
					{
						cur += headerPara.getLength(doc);
						continue;
					}
					change = true;
					break;
				}

				if (change)
				{
					String fieldStr = "Page";
					fm.changeFieldCode(headerPara.getStartOffset(doc), headerPara.getLength(doc), 55,
							fieldStr);

					ParagraphModel pm = sm.getFrameModel(headerPara);
					pm.setWrapType(1);
					// Encodes the alignment as Integer.MAX_VALUE minus (alignStyle + 1): 0 gives
					// 2147483646, and an input of 1, swapped to 2, gives 2147483644.
					pm.setHorizontalPosition(Integer.MAX_VALUE - (alignStyle + 1));
					if (frameType == 2)
					{
						pm.setVerticalRelative(1);
					} else
					{
						pm.setVerticalRelative(0);
					}
					// The vertical reference that is kept is 1 for frame types 2 and up, each with
					// its own reserved position, and 2 for types 0 and 1.
					if (frameType >= 2)
					{
						if (frameType == 2)
						{
							pm.setVerticalPosition(2147483644);
						} else if (frameType == 3)
						{
							pm.setVerticalPosition(2147483643);
						} else
						{
							pm.setVerticalPosition(2147483642);
						}
						pm.setVerticalRelative(1);
					} else
					{
						pm.setVerticalRelative(2);
					}

					ESimpleAttributeSet as = new ESimpleAttributeSet();
					sm.setFrameModel(as, pm);
					sm.setTextDirection(as, 0);
					int index = doc.getParagraphIndex0(headerPara.getStartOffset(doc));
					doc.setParagraphAttributes(headerPara.getStartOffset(doc), index, index, as);
					doc.fireUndoableEditUpdate(new FrameUndoEdit(doc, headerPara.getStartOffset(doc), 1L, false));
					// Swaps 1 and 2 back, so setParaIndent gets the alignment exactly as it came
					// in val: an input of 1 became 2 above and is 1 again here.
					PNUtility.setParaIndent(doc, headerPara.getEndOffset(doc), alignStyle == 1 ? (byte) 2 : alignStyle == 2 ? (byte) 1
							: alignStyle);
					topFrame = headerPara;
				}
			}
			if (!change)
			{
				// A paragraph break is inserted first when a table or linked range sits at the
				// insertion point, so the new frame paragraph doesn't merge into it.
				if (TableUtils.hasTableAt(doc, pos) || LinkRangeUtil.isLRPara(doc, start))
				{
					String rtn = "\n";
					doc.insertString(pos, rtn, new ESimpleAttributeSet());
				}
				pos = WPShapeUtil.adjustOffset(doc, pos);
				ParagraphModel pm = new ParagraphModel();
				pm.setWrapType(1);
				pm.setWidthRule(0);
				pm.setFrameWidth(0f);
				pm.setHeightRule(0);
				pm.setFrameHeight(0f);
				pm.setHorizontalPosition(Integer.MAX_VALUE - (alignStyle + 1));
				pm.setHorizontalRelative(0);
				if (frameType == 2)
				{
					pm.setVerticalRelative(1);
				} else
				{
					pm.setVerticalRelative(0);
				}
				if (frameType >= 2)
				{
					int align;
					if (frameType == 2)
					{
						align = 2147483644;
					} else if (frameType == 3)
					{
						align = 2147483643;
					} else
					{
						align = 2147483642;
					}
					pm.setVerticalPosition(align);
					pm.setVerticalRelative(1);
				} else
				{
					pm.setVerticalRelative(2);
				}
				pm.setVerticalDistance(0f);
				pm.setAnchorLock(false);

				ESimpleAttributeSet as = new ESimpleAttributeSet();
				Element2 insertPara = doc.getParagraph0(pos);
				topFrame = insertPara;
				long paraStart = insertPara.getStartOffset(doc);

				WPDocument doc2 = (WPDocument) doc;
				long fieldPos;
				// With an extra number, the paragraph reads prefix, field, suffix. A null
				// consAddNum becomes two spaces, so the prefix is "  —  " (5 characters) and the
				// field goes at paraStart + 5.
				if (hasAddtitionalNumber)
				{
					ESimpleAttributeSet asc = new ESimpleAttributeSet();
					doc.getAttributeStyleManager().setAllowEnglishNewLineInWord(asc, true);
					doc.setParagraphAttributes(paraStart, 1L, asc);
					if (consAddNum == null)
					{
						consAddNum = "  ";
					}
					String prefix = "  —" + consAddNum;
					doc2.minsertString(paraStart, prefix, set != null ? set : as);
					fieldPos = paraStart + prefix.length();
				} else
				{
					fieldPos = paraStart;
				}
				// The Page field is inserted after any prefix, and the page-number style is
				// applied to its full span, from its start offset to its end offset.
				Field field_page = fm.insertField(fieldPos, 55, "Page", as);

				STAttrStyleManager styleManager = (WPStyleManager) doc.getAttributeStyleManager();
				int pageNumberStyle = styleManager.getStyleIndexByID(41);
				long fpos = field_page.getStartOffset(doc);

				doc2.msetLeafStyle(fpos, field_page.getEndOffset(doc) - fpos, pageNumberStyle);
				if (set != null)
				{
					doc2.msetLeafAttributes(fpos, field_page.getEndOffset(doc) - fpos, set);
				}

				long fieldEnd = field_page.getEndOffset(doc);
				if (hasAddtitionalNumber)
				{
					String suffix = consAddNum + "—  ";
					doc2.minsertString(fieldEnd, suffix, set != null ? set : as);
					fieldEnd += suffix.length();
				}
				// The closing newline after the field (and any suffix) ends the frame paragraph,
				// so the frame attributes below apply only to that paragraph.
				doc2.minsertString(fieldEnd, "\n", new ESimpleAttributeSet());

				styleManager.addStyleInUse(pageNumberStyle);
				styleManager.addStyleValid(pageNumberStyle);
				int pageNumberParaStyle = styleManager.getStyleIndexByID(frameType == 0 ? 31 : 32);
				styleManager.addStyleInUse(pageNumberParaStyle);
				styleManager.addStyleValid(pageNumberParaStyle);
				sm.setFrameModel(as, pm);
				sm.setTextDirection(as, 0);
				createDefaultBorder(doc, as, 1.0f, 1.0f, 1.0f, 1.0f);
				int index = doc.getParagraphIndex0(paraStart);
				doc.setParagraphAttributes(paraStart, index, index, as);
				doc.fireUndoableEditUpdate(new FrameUndoEdit(doc, paraStart, 1L, false));
				Element2 para = doc.getParagraph(fpos);

				if (para != null)
				{
					doc2.msetParagraphStyle(para.getStartOffset(doc), para.getLength(doc), pageNumberParaStyle);
				}

				// Revision tracking is off only while the indent is set and is then restored to
				// its earlier value.
				boolean f = doc.isTrackRevisions();
				doc.setTrackRevisions(false);
				PNUtility.setParaIndent(doc, para.getEndOffset(doc), alignStyle == 1 ? (byte) 2 : alignStyle == 2 ? (byte) 1
						: alignStyle);
				doc.setTrackRevisions(f);
			}
		}
		// Each pass overwrites topFrame, so the paragraph from the second area is returned.
		return topFrame;
	}

	/**
	 * Tests whether a point hits the outline of a frame and records the kind of hit as the click
	 * count: 83 plus the handle index for a handle, or 81 for the rest of the outline. The frame
	 * already selected is tested first, then the frame at loc_1, and handles on the second frame
	 * count only when it is the selected one.
	 */
	public static boolean isOnTextFrame(SimpleTextView textView, long loc_1, Point point)
	{

		// When the selection start and loc_1 lie in different kinds of area, no frame hit is
		// reported.
		if (isSameArea(ElementFactory.getAreaType(textView.getSelectionStart()), ElementFactory.getAreaType(loc_1)))
		{
			return false;
		}
		long off = textView.getTextFrameSelectOffset();
		float zoom = textView.getZoom();
		LayoutView v;
		if (off != -1 && off != loc_1)
		{
			v = BorderUtil.getContainerView(textView, off, false);
			if (v != null && v.getType() == 66)
			{
				ContentElement container = (ContentElement) v;
				Rectangle2D.Float r = container.getZoomedBounds(zoom);
				PageView2 movePage = BorderUtil.getPageAt(textView, point.x / zoom, point.y / zoom);
				// Bounds are zoomed and page-relative, so the point is made relative to the page
				// under it, with that page's origin scaled by zoom as well.
				com.android.java.awt.geom.Point2D.Double relPt = new com.android.java.awt.geom.Point2D.Double(point.getX() - movePage.getX() * zoom,
						point.getY() - movePage.getY() * zoom);
				if (PathUtil.getOutlineArea(r, 6d).contains(relPt))
				{
					com.android.java.awt.geom.Point2D[] p = container.getHandlePoints(r);
					for (int i = 0; i < p.length; i++)
					{
						// A handle is hit within 3 zoomed units. The third handle (i = 2) sets
						// click count 85.
						if (p[i].distance(relPt) <= 3)
						{
							textView.getMouseManager().getTouchState().getViewInfo().setClickCount(83 + i);
							return true;
						}
					}
					textView.getMouseManager().getTouchState().getViewInfo().setClickCount(81);
					return true;
				}
			}
		}
		v = BorderUtil.getContainerView(textView, loc_1, false);
		if (v != null && v.getType() == 66)
		{
			ContentElement component = (ContentElement) v;
			Rectangle2D.Float r = component.getZoomedBounds(zoom);
			PageView2 movePage = BorderUtil.getPageAt(textView, point.x / zoom, point.y / zoom);
			com.android.java.awt.geom.Point2D.Double relPt = new com.android.java.awt.geom.Point2D.Double(point.getX() - movePage.getX() * zoom,
					point.getY() - movePage.getY() * zoom);
			if (PathUtil.getOutlineArea(r, 6d).contains(relPt))
			{
				// Handles count only on the frame that is already selected; a first touch on
				// another frame selects it as a whole.
				if (off == loc_1)
				{
					com.android.java.awt.geom.Point2D[] p = component.getHandlePoints(r);
					for (int i = 0; i < p.length; i++)
					{
						if (p[i].distance(relPt) <= 3)
						{
							textView.getMouseManager().getTouchState().getViewInfo().setClickCount(83 + i);
							return true;
						}
					}
				}
				textView.getMouseManager().getTouchState().getViewInfo().setClickCount(81);
				return true;
			}
		}
		return false;
	}

	// true when exactly one of the two area types is one of the two special area types
	private static boolean isSameArea(long old, long cur)
	{
		if (old != 1152921504606846976L && old != 2305843009213693952L)
		{
			if (cur == 1152921504606846976L || cur == 2305843009213693952L)
			{
				return true;
			}
		} else
		{
			if (cur != 1152921504606846976L && cur != 2305843009213693952L)
			{
				return true;
			}
		}
		return false;
	}

	/**
	 * The anchor is shown when there is no selection array or the selection lies inside the view,
	 * and in both cases the view must contain the selection start.
	 */
	public static boolean isShowAnchor(SimpleTextView textView, LayoutView view)
	{
		Document2 doc = textView.getDocument();
		return (textView.getSelectionArray() == null || textView.getSelectionStart() >= view.getStartOffset(doc)
				&& textView.getSelectionEnd() <= view.getEndOffset(doc))
				&& view.containPosition(textView.getSelectionStart(), false);
	}

	/**
	 * Tests whether offset is the first offset of a frame (atStart) or its last one. For a frame
	 * spanning 40 to 60, the edges are 40 and 59.
	 */
	public static boolean isTextFrameEdge(SimpleTextView textView, long offset, boolean atStart)
	{
		PageContainerView view = BorderUtil.getContainerView(textView, offset, false);
		if (view != null && view.getType() == 66)
		{
			Document2 doc = textView.getDocument();
			if (atStart)
			{
				if (offset == view.getStartOffset(doc))
				{
					return true;
				}
			} else if (offset == view.getEndOffset(doc) - 1)
			{
				return true;
			}
		}
		return false;
	}

	/**
	 * abs[0] holds the count of ranges, and range i (from 1) sits at abs[2i] and abs[2i+1], so
	 * abs[1] is never read. Returns -1 unless every range starts in a type-66 container that also
	 * holds its end; otherwise returns the text direction of the container of the last range.
	 */
	public static int isAllInFrame(SimpleTextView textView, long[] abs)
	{
		Document2 doc = textView.getDocument();
		if (abs == null)
			return -1;
		LayoutView element = null;
		int sizeOfAbs = (int) abs[0];
		long start = -1, end = -1;
		for (int i = 1; i <= sizeOfAbs; i++)
		{
			start = abs[i * 2];
			end = abs[i * 2 + 1];
			element = BorderUtil.getContainerView(textView, start, false);
			if (element == null || element.getType() != 66)
			{
				return -1;
			}
			if (element.getStartOffset(doc) > end || element.getEndOffset(doc) < end)
			{
				return -1;
			}
		}
		return doc.getAttributeStyleManager().getTextDirection(element.getElement());
	}

	/**
	 * Clears the frame select offset and repaints only when start and end fall in different
	 * container views and at least one of them is of type 66.
	 */
	public static void updateTextFrame(SimpleTextView textView, long start, long end)
	{
		textView.setTextFrameSelectOffset(-1);
		LayoutView oldView = BorderUtil.getContainerView(textView, start, false);
		LayoutView view = BorderUtil.getContainerView(textView, end, false);
		if (oldView != null && view != null && oldView != view)
		{
			if (oldView.getType() == 66 || view.getType() == 66)
			{
				textView.repaint();
			}
		}
	}

	public static void setTextDirection(SimpleTextView textView, long[] abs, int direction)
	{
		Document2 doc = textView.getDocument();
		ESimpleAttributeSet as = new ESimpleAttributeSet();
		doc.getAttributeStyleManager().setTextDirection(as, direction);
		long start = abs[0];
	}

	/**
	 * Returns the anchor-mark position for a visible frame, or (0, 0) when nothing is shown. The
	 * mark sits 20 units left of the view that follows the frame, offset by the sum of the frame's
	 * ancestor positions up to a type-8 ancestor.
	 */
	public static com.android.java.awt.geom.Point2D getAnchorLocation(SimpleTextView textView, LayoutView view, float zoom)
	{
		Document2 doc = textView.getDocument();
		com.android.java.awt.geom.Point2D p = new com.android.java.awt.geom.Point2D.Float();
		if (view != null && view.getType() == 66 && !view.isHidden() && isShowAnchor(textView, view))
		{
			long start = view.getEndOffset(doc);
			// No anchor is drawn when the frame ends at its area end, since there is no following
			// content to anchor to.
			if (start < doc.getAreaEndOffset(start - 1))
			{
				LayoutView pageView = BorderUtil.getContainerView(textView, start, false);
				float x = 0f, y = 0f, anchorX = 0f;
				// If the next view is missing or is another frame, the anchor is placed against
				// the frame itself, shifted right by 16/zoom.
				if (pageView == null || pageView.getType() == 66)
				{
					anchorX = 16.0f / zoom;
					pageView = view;
				}

				LayoutView parent = view.getParent();
				if (parent == null || parent.getType() == 8)
				{
					x = 0;
					y = 0;
				} else
				{
					while (parent != null && parent.getType() != 8)
					{
						x += parent.getX();
						y += parent.getY();

						if (parent.getType() == 8)
						{
							break;
						}
						parent = parent.getParent();
					}
				}
				p = new com.android.java.awt.geom.Point2D.Float(pageView.getX() + anchorX + x - 20, pageView.getY() + y);
			}
		}
		return p;
	}

	/**
	 * Moves a frame's paragraphs to the start of the paragraph holding newOff. When its position
	 * is locked, the vertical position x (stored ×100, reference 1) is written first so the pasted
	 * copy keeps it.
	 */
	public static void moveAncher(SimpleTextView textView, long oldOff, long newOff, float x)
	{
		textView.stopViewEvent();
		textView.initActiveCompoundEdit();
		Document2 doc = textView.getDocument();
		long textEnd = doc.getParagraph0(newOff).getStartOffset(doc);
		PageContainerView frame = BorderUtil.getContainerView(textView, oldOff, false);
		long start = frame.getStartOffset(doc), end = frame.getEndOffset(doc);

		ParagraphModel pm = ((WPStyleManager) doc.getAttributeStyleManager()).getFrameModel(frame.getElement());
		if (pm.isPositionLocked())
		{
			ESimpleAttributeSet as = new ESimpleAttributeSet();
			pm.setVerticalPosition((int) Units.round(100 * x));
			pm.setVerticalRelative(1);
			((WPStyleManager) doc.getAttributeStyleManager()).setFrameModel(as, pm);
			int index = doc.getParagraphIndex0(start);
			doc.setParagraphAttributes(start, index, doc.getParagraphIndex0(end - 1), as);
		}

		ClipItem lc = ClipboardHelper.newItem();
		long len = end - start;
		// The text is copied and removed before pasting, so a target after the frame moves back by
		// the frame length.
		doc.copy(start, len, lc);
		doc.remove(start, len);
		WPDocument doc2 = (WPDocument) doc;
		doc2.setFrameCopy(true);
		// A frame at 100–140 moved to a target of 300 is pasted at 300 − 140 + 100 = 260.
		if (textEnd > oldOff)
		{
			textEnd = textEnd - end + start;
		}
		doc.paste(textEnd, lc);
		doc2.setFrameCopy(false);

		textView.startViewEvent();
		// Selects the pasted frame, from textEnd to textEnd plus its length.
		selectWithoutScoll(textView, textEnd, end + textEnd - start);
		textView.setTextFrameSelectOffset(textEnd);
		textView.fireUndoableEditUpdate("移动");
	}

	/**
	 * Clamps the point into parentRect. With rect (50, 60, 510, 670), (10, 700) becomes (50, 700)
	 * and (600, 800) becomes (560, 730).
	 */
	public static com.android.java.awt.geom.Point2D.Float reLocateInParent(float px, float py, FloatRectangle parentRect)
	{
		float rx, ry, pw = parentRect.getWidth(), ph = parentRect.getHeight();
		rx = parentRect.getX();
		ry = parentRect.getY();

		if (px < rx)
		{
			px = rx;
		}
		if (px > rx + pw)
		{
			px = rx + pw;
		}
		if (py < ry)
		{
			py = ry;
		}
		if (py > ry + ph)
		{
			py = ry + ph;
		}
		return new com.android.java.awt.geom.Point2D.Float(px, py);
	}

	/**
	 * Turns the frame at the frame select offset (or at the selection start when none is set) back
	 * into normal paragraphs by writing a null frame model over its span.
	 */
	public static void removeTextFrame(SimpleTextView textView)
	{
		textView.stopViewEvent();
		Document2 doc = textView.getDocument();
		long textStart = textView.getTextFrameSelectOffset();
		if (textStart < 0)
		{
			textStart = textView.getSelectionStart();
		}
		PageContainerView ownerPage = BorderUtil.getContainerView(textView, textStart, false);
		long start = ownerPage.getStartOffset(doc), end = ownerPage.getEndOffset(doc);

		textView.initActiveCompoundEdit();
		// Revision tracking stays off through the whole edit and is restored only after the undo
		// entry is fired.
		boolean t = doc.isTrackRevisions();
		doc.setTrackRevisions(false);
		// The first FrameUndoEdit (with true) comes before the attributes change and the second
		// (with false) after, so undo covers the attribute change between them.
		doc.fireUndoableEditUpdate(new FrameUndoEdit(doc, start, end - start, true));
		ESimpleAttributeSet as = new ESimpleAttributeSet();
		((WPStyleManager) doc.getAttributeStyleManager()).setFrameModel(as, null);
		int index = doc.getParagraphIndex0(start);
		// The null model is written both by paragraph index and by offset range over the same
		// span.
		doc.setParagraphAttributes(start, index, doc.getParagraphIndex0(end - 1), as);
		doc.setParagraphAttributes(start, end - start, as);
		doc.fireUndoableEditUpdate(new FrameUndoEdit(doc, start, end - start, false));
		fireFrameChange(doc, start, end - start, true);

		textView.startViewEvent();
		textView.setTextFrameSelectOffset(-1);
		selectWithoutScoll(textView, start, start);
		textView.fireUndoableEditUpdate("格式化图文框");
		doc.setTrackRevisions(t);
	}

	/**
	 * Returns the view's rectangle with all four values multiplied by zoom, or r unchanged when
	 * BorderUtil finds no rectangle.
	 */
	public static FloatRectangle viewInComponent4Zoom(LayoutView p, float zoom, FloatRectangle r)
	{
		FloatRectangle rect = BorderUtil.getViewInComponent(p, r);
		if (rect == null)
		{
			return r;
		}
		rect.setBounds(rect.x * zoom, rect.y * zoom, rect.width * zoom, rect.height * zoom);
		return rect;
	}

	/**
	 * Sets the selection through the caret without scrolling. For a collapsed range only begin is
	 * added; otherwise end is also passed to unmarkOffset with blinking off, and blinking is
	 * turned back on after.
	 */
	public static void selectWithoutScoll(SimpleTextView textView, long begin, long end)
	{
		SelectionHandler caret = textView.getCaret();
		if (caret != null)
		{
			if (begin != end)
			{
				caret.setVisibleFlag(true);
			}
			caret.addOffset(begin);
			caret.setVisibleFlag(false);
			if (begin != end)
			{
				caret.setBlink(false);
				caret.unmarkOffset(end);
				caret.setBlink(true);
			}
		}
	}

	/**
	 * A paragraph counts as special when its last character is a form feed and the section at that
	 * point has a section type other than 1.
	 */
	public static boolean isSpecialPara(Document2 doc, Element2 para)
	{
		boolean sp = false;
		char ch = doc.getChar(para.getEndOffset(doc) - 1);
		if (ch == '\f')
		{
			long pos = para.getEndOffset(doc);

			// When the paragraph ends exactly at an area end, stepping back one keeps the section
			// lookup inside the area.
			if (doc.getAreaEndOffset(pos) == pos)
			{
				pos--;
			}

			para = ElementFactory.findSection(doc, pos);
			if (para != null)
			{
				if (doc.getAttributeStyleManager().getSectionType(para) != 1)
				{
					sp = true;
				}
			}
		}
		return sp;
	}


	/**
	 * Turns a floating shape that holds text into a frame. Its size, wrap, direction, placement
	 * and spacing are mapped onto a ParagraphModel, the model is written onto the shape's text,
	 * that text is copied to its anchor paragraph, and then the selected shape is deleted.
	 */
	public static void transToTextFrame(ShapeObject shape)
	{
		TextObject co = (TextObject) shape.getDataByPointer();
		SimpleTextView textView = co.getEWord();
		textView.stopViewEvent();
		Document2 doc = textView.getDocument();

		textView.initActiveCompoundEdit();
		long objPos = doc.getPosition(shape.getPositionID());
		PageView2 ownerPage = BorderUtil.getPageView(textView, objPos);
		FloatingObject fo = ownerPage.getFloatingObject(shape);

		ParagraphModel p = new ParagraphModel();
		SharedAttrLib lib = shape.getShareAttLib();
		int row = shape.getTextAttRow();
		int col = shape.getTextAttLib();
		boolean autoSizeHeight = TextAttrUtil.isAutoSizeHeight(lib, row, col);
		int directionValue = TextAttrUtil.getTextDirection(lib, row, col);
		boolean wrapCharacters = TextAttrUtil.isWrapCharacters(lib, row, col);

		// Auto-height maps to height rule 0 and a fixed height to 2; wrapping maps to width rule
		// 1, otherwise 0.
		p.setHeightRule(autoSizeHeight ? 0 : 2);
		p.setFrameHeight(Units.round(shape.getHeight()));
		p.setWidthRule(wrapCharacters ? 1 : 0);
		p.setFrameWidth(Units.round(shape.getWidth()));

		float px = fo.getX(true);
		p.setHorizontalRelative(fo.getInfo().getHorAlignTo());
		byte type = fo.getInfo().getHorAlignType();
		// Alignment types become reserved positions: 2 gives 2147483645, 1 gives 2147483644, 3
		// gives 2147483643, 4 gives 2147483642, and any other type except -1 gives 2147483646.
		// Type -1 stores the coordinate ×100.
		p.setHorizontalPosition(type != -1 ? (type == 2 ? 2147483645
				: type == 1 ? 2147483644
						: type == 3 ? 2147483643
								: type == 4 ? 2147483642
										: 2147483646)
				: (int) Units.round(px * 100));

		float py = fo.getY(true);
		p.setVerticalRelative(fo.getInfo().getVerAlignTo());
		type = fo.getInfo().getVerAlignType();
		p.setVerticalPosition(type != -1 ? (type == 2 ? 2147483645
				: type == 1 ? 2147483644
						: type == 3 ? 2147483643
								: type == 4 ? 2147483642
										: 2147483646)
				: (int) Units.round(py * 100));

		p.setAnchorLock(fo.getInfo().isAnchorLock());

		p.setWrapType(1);
		p.setHorizontalDistance(fo.getInfo().getLevelLeft());
		p.setVerticalDistance(fo.getInfo().getLevelUp());

		// The frame goes after the anchor paragraph when its special type is 0, and at its start
		// otherwise.
		Element2 root = doc.getParagraph0(objPos);
		long pos = root.getStartOffset(doc);
		if (doc.getAttributeStyleManager().getParaSpecialType(root) == 0)
		{
			pos = root.getEndOffset(doc);
		}



		ClipItem lc = ClipboardHelper.newItem();
		ComposeElement se = co.getRange();
		long len = se.getLength(doc);
		WPStyleManager sm = ((WPStyleManager) doc.getAttributeStyleManager());

		ESimpleAttributeSet as2 = new ESimpleAttributeSet();
		sm.setFrameModel(as2, p);
		// Direction is written only when it differs from that of the owner page's element.
		if (directionValue != sm.getTextDirection(ownerPage.getElement()))
		{
			sm.setTextDirection(as2, directionValue);
		}

		createDefaultBorder(doc, as2, co.getMarginTop(), co.getMarginBottom(), co.getMarginLeft(), co.getMarginRight());
		long rangeStart = se.getStartOffset(doc);
		int index = doc.getParagraphIndex0(rangeStart);
		// Attributes are set on the shape's own text before copying, so the pasted paragraphs
		// already carry the frame model.
		doc.setParagraphAttributes(rangeStart, index, doc.getParagraphIndex0(rangeStart + len - 1), as2);

		textView.getMediator().getView().stopEdit();
		WPDocument doc2 = (WPDocument) doc;

		doc2.setFrameCopy(true);
		doc.copy(new long[] { rangeStart, rangeStart + len }, lc);
		doc.paste(pos, lc);
		doc2.setFrameCopy(false);

		// The shape is deleted only after the paste, since its text range is the source of the
		// copy.
		doc.fireUndoableEditUpdate(textView.getMediator().deleteSelectObjects());

		textView.startViewEvent();
		selectWithoutScoll(textView, pos, pos + len);
		textView.setTextFrameSelectOffset(pos);
		textView.fireUndoableEditUpdate("转换");
	}

	/**
	 * Proceeds only when the application's shape type data is [7, -1, n] with n above 1; otherwise
	 * returns false and the document is unchanged.
	 */
	public static boolean textToTextFrame(SimpleTextView textView, long start, long end)
	{
		int[] datas = MainApp.getInstance().getShapeType();
		if (datas[0] != 7 || datas[1] != -1 || datas[2] <= 1)
			return false;

		return textToTextFrame(textView, start, end, datas);
	}

	/**
	 * Wraps start to end in a frame. The paragraph boundaries are settled, the frame attributes
	 * are written, and the text is cut and pasted back at its paragraph's start with the
	 * frame-copy flag on. Always returns true.
	 */
	public static boolean textToTextFrame(SimpleTextView textView, long start, long end, int[] datas)
	{
		textView.stopViewEvent();
		textView.initActiveCompoundEdit();

		ParagraphModel p = new ParagraphModel();
		p.setWrapType(1);
		p.setHorizontalPosition(2147483646);
		p.setHorizontalRelative(2);
		p.setHorizontalDistance(9.0f);
		p.setVerticalRelative(2);
		Document2 doc = textView.getDocument();
		WPStyleManager sm = (WPStyleManager) doc.getAttributeStyleManager();
		ESimpleAttributeSet as = new ESimpleAttributeSet();

		// For type 3 the frame gets text direction 1 and a fixed height measured from the rows on
		// screen: start at y 100 and end at y 300 with height 20 give 220.
		if (datas[2] == 3)
		{
			sm.setTextDirection(as, 1);
			p.setHeightRule(2);

			Rectangle r1 = textView.modelToView(start, false);
			Rectangle r2 = textView.modelToView(end, true);
			p.setHeight(r2.y + r2.height - r1.y);
		}

		// The undo entry opens before any text or attribute change, so the whole conversion can be
		// undone.
		doc.fireUndoableEditUpdate(new FrameUndoEdit(doc, start, end - start, true));
		int index = doc.getParagraphIndex0(start);

		// end_index is the paragraph of the last selected character, or of start for an empty
		// range. start2 is the paragraph at end, so it equals index when start and end share a
		// paragraph.
		int end_index = end == start ? index : doc.getParagraphIndex0(end - 1), start2 = doc
				.getParagraphIndex0(end);
		Element2 startPara = doc.getParagraph0(start);
		long paraStart = startPara.getStartOffset(doc);
		sm.setFrameModel(as, p);
		createDefaultBorder(doc, as, 1.0f, 1.0f, 1.0f, 1.0f);
		long cutStart;
		// Inside one paragraph, a newline is added at its start and the selection moves by one.
		// With the paragraph at 50 and selection 60–70, offsets 61–71 are cut and pasted at 50.
		if (index == start2)
		{
			((WPDocument) doc).minsertString(paraStart, "\n", as);
			cutStart = start + 1;
			doc.setParagraphAttributes(cutStart, index, end_index, as);
			fireFrameChange(doc, paraStart, 2, true);
			++end;
		} else
		{
			// When end falls inside a paragraph or at the area end, a newline is added at end so
			// the frame closes there.
			if (end > start && end != doc.getParagraph0(end - 1).getEndOffset(doc) || end == doc.getAreaEndOffset(start))
			{
				((WPDocument) doc).minsertString(end, "\n", as);
				cutStart = paraStart;
				doc.setParagraphAttributes(cutStart, index, end_index, as);
				++end;
			} else
			{
				cutStart = paraStart;
				doc.setParagraphAttributes(cutStart, index, end_index, as);
			}
		}

		ClipItem lc = ClipboardHelper.newItem();
		WPDocument doc2 = (WPDocument) doc;
		doc2.setFrameCopy(true);
		// Measured after end was bumped for any inserted newline, so the cut takes in that newline
		// and the selection covers the whole frame.
		long cutLength = end - cutStart;
		doc.cut(cutStart, cutLength, lc);
		doc.paste(paraStart, lc);
		doc2.setFrameCopy(false);

		textView.startViewEvent();
		selectWithoutScoll(textView, paraStart, paraStart + cutLength);
		textView.setTextFrameSelectOffset(paraStart);
		textView.fireUndoableEditUpdate("插入图文框");
		return true;
	}



}
