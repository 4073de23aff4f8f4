/*
 * Rebuilds one ParagraphView per paragraph of the section element, lays those views out one after
 * another, and records the total extent in layoutWidth and layoutHeight, which getLayoutWidth and
 * getContentHeight return. rebuildChildren discards the old children, links the new ones in
 * paragraph order and marks each invalid. layoutParagraphs then places them according to
 * direction: with 2 they stack downward, with 1 they form columns placed from right to left, and
 * with 0 the existing lines are only repositioned. realignLines re-runs alignment on one
 * paragraph's lines whenever a remembered alignment has to be put back.
 */
package app.docview.textrun;

import app.layout.LineLayoutView;
import app.layout.ParagraphLayout;
import app.sheet.keys.CellLocator;
import doc.model.api.Document2;
import doc.model.api.Element2;
import layout.view.LayoutView;
import layout.view.ScaleProvider;

import emo.simpletext.model.STAttrStyleManager;
import emo.simpletext.view.SectionView;
import emo.simpletext.view.TextLayout;
import emo.simpletext.view.ViewSpan;

public class ParagraphContainerView extends SectionView
{
	public ParagraphContainerView(Document2 doc, Element2 element, LayoutView parent, ScaleProvider scaleProvider, int width,
	                              boolean allocateHeight, short left, short alignment)
	{
		super(doc, element, parent, scaleProvider, width, allocateHeight, left, alignment);
	}

	/**
	 * Every child of second is cast to LineLayoutView, so it must hold only line views.
	 */
	@Override
	protected void realignLines(Document2 doc, ViewSpan doc1, LayoutView second, float d, short left)
	{
		// Every line is realigned with the shared docAttrs and layoutState fields, against the
		// full extent d measured from left.
		LayoutView v = second.getChildView();
		boolean firstView = second.getStartOffset(doc) == second.getElemStart(doc);
		while (v != null)
		{
			((LineLayoutView) v).realign(docAttrs, layoutState, doc1, d - 0, left);
			v = v.getNextView();
			if (firstView)
			{
				firstView = false;
			}
		}
	}

	@Override
	public void rebuildChildren(boolean inv)
	{
		LayoutView v = this.getChildView(), nx;
		while (v != null)
		{
			// The next link is read before close, so the walk does not rely on a closed view's
			// links.
			nx = v.getNextView();
			v.close();
			v = nx;
		}
		LayoutView first = null, pre;
		this.setChildView(null);
		pre = null;
		// Both sizes start from zero and only layoutParagraphs fills them in again.
		layoutWidth = 0;
		layoutHeight = 0;
		// The count and each getParagraph0 call use the same section start, so index i always
		// means the i-th paragraph of this section.
		int pcount = document.getParagraphCount0(sectionElement.getStartOffset(document));
		long startOffset = sectionElement.getStartOffset(document);
		for (int i = 0; i < pcount; i++)
		{
			Element2 pe = document.getParagraph0(startOffset, i);
			v = new ParagraphView(pe);
			v.setDirection((short) 2);
			// The first view becomes the head of the child list; each later view is linked both
			// ways to the one before it.
			if (first == null)
			{
				first = v;
				this.setChildView(v);
			}
			else
			{
				pre.setNextView(v);
				v.setPreView(pre);
			}
			v.setParent(this);
			// New views start invalid; layoutParagraphs clears the flag on each view it lays out.
			v.setInvalidate(true);
			pre = v;
		}
		finishRebuild(inv);
	}

	@Override
	public float getContentHeight()
	{
		return layoutHeight;
	}

	@Override
	public float getLayoutWidth()
	{
		return layoutWidth;
	}

	@Override
	public synchronized void invalidateRange(long startOffset, long endOffset)
	{
		super.invalidateRange(startOffset, endOffset);
	}

	@Override
	protected void layoutParagraphs(long start, long end, float width, float height)
	{
		STAttrStyleManager sasm = document.getAttributeStyleManager();
		// The starting flag set has bits 6 and 4 on; each branch below adds bit 9 only when its
		// alignment is non-zero.
		int a = TextLayout.withBit(TextLayout.withBit(0, 6, true), 4, true);
		LayoutView v = this.getChildView();
		Element2 ele = null;
		if (direction == 2)
		{
			boolean justify = getHorizontalAlign() == 2
					|| justifyMode == 1;
			boolean wclsm = false;
			// Spacing counts only to three decimals: 0.0004 gives (int)0.4 = 0, so it is treated
			// as no spacing.
			if (!spacingDisabled && (int) (spacing * 1000.0) != 0)
			{
				wclsm = true;
			}
			a = TextLayout.withBit(a, 9, getHorizontalAlign() != 0);
			// v0 is the y of the next paragraph, total is the summed height, ymax is the widest
			// paragraph, and w is the room left, which shrinks by each height.
			float w = Float.MAX_VALUE, total = 0, wn = 0, w2 = 0, ymax = 0, v0 = 0;
			while (v != null)
			{
				// Old lines are removed so that layoutParagraph builds them again from scratch.
				v.deleteChild(v.getChildView(), true);
				ele = v.getElement();
				// Layout stops at the first child without an element; any children after it keep
				// their old position and their invalid flag.
				if (ele != null)
				{
					v.setLocation(0, v0);
					sasm.fillParaAttrForView(ele, paraAttrs);
					savedAlignment = paraAttrs.alignment;
					// While justifying or spacing, each paragraph is laid out with alignment 0;
					// savedAlignment keeps its own value so it can be restored below.
					if (justify || wclsm)
					{
						paraAttrs.alignment = 0;
					}
					ParagraphLayout.layoutParagraph(document, docAttrs, layoutState, paraAttrs, (ParagraphView) v, null, null, 0, v0, width, w, document.getAreaEndOffset(ele.getStartOffset(document)), true, a);
					wn = v.getLayoutSpan((byte) 1);
					w2 = v.getType() == 3 ? ((ParagraphView) v).measureWidth(paraAttrs, getHorizontalAlign() == 2, drawScale) : ((ParagraphView) v).getContentWidth();
					// With horizontal align 1 and no spacing, the paragraph's alignment is
					// restored, its lines are realigned across viewWidth, and the width is
					// measured again.
					if (!wclsm && getHorizontalAlign() == 1)
					{
						paraAttrs.alignment = savedAlignment;
						realignLines(document, paraAttrs, v, viewWidth, (short) 2);
						w2 = ((ParagraphView) v).getContentWidth();
					}
					// Example: heights 20 and 30 put the second paragraph at y 20 and make total
					// 50.
					v0 += wn;
					total += wn;
					ymax = Math.max(ymax, w2);
					w -= wn;
					v.setInvalidate(false);
					v = v.getNextView();
				}
				else
				{
					break;
				}
			}
			this.layoutHeight = total;
			this.layoutWidth = ymax;
			return;
		}
		else if (direction == 1)
		{
			// Paragraphs become side-by-side columns: hn is a paragraph's span across, wn is its
			// height, layoutWidth is the sum of the spans, and layoutHeight is the tallest column.
			float w = Float.MAX_VALUE, wn = 0, h = 0, hn = 0, v0 = 0, vl = 0;
			boolean justify2 = getVerticalAlign() == 2
					|| getVerticalAlign() == 1;
			a = TextLayout.withBit(a, 9, getVerticalAlign() != 0);
			while (v != null)
			{
				v.deleteChild(v.getChildView(), true);
				ele = v.getElement();
				if (ele != null)
				{
					v.setLocation(v0, 0);
					sasm.fillParaAttrForView(ele, paraAttrs);
					savedAlignment = paraAttrs.alignment;
					if (justify2)
					{
						paraAttrs.alignment = 0;
					}
					// The paragraph is laid out at x offset v0, using the room left in w and the
					// given height.
					CellLocator.layoutHorizontally(document, docAttrs, layoutState, paraAttrs, scaleProvider, ele, (ParagraphView) v, v0, 0, w, height, a);
					if (v.getType() == 3)
					{
						wn = ((ParagraphView) v).measureHeight(paraAttrs, getVerticalAlign() == 2);
					}
					else
					{
						wn = ((ParagraphView) v).getContentHeight();
					}
					hn = v.getLayoutSpan((byte) 0);
					// Vertical align 1 restores the paragraph's alignment, realigns its lines
					// within viewHeight and measures the height again.
					if (getVerticalAlign() == 1)
					{
						paraAttrs.alignment = savedAlignment;
						realignLines(document, paraAttrs, v, viewHeight, (short) 1);
						wn = ((ParagraphView) v).getContentHeight();
					}
					v0 += hn;
					w -= hn;
					h += hn;
					vl = Math.max(vl, wn);
					v.setInvalidate(false);
					v = v.getNextView();
				}
				else
				{
					break;
				}
			}
			this.layoutHeight = vl;
			this.layoutWidth = h;
			v = this.getChildView();
			// Columns are placed from the right edge, which is viewWidth, or the total width h
			// when horizontal align is 2. Example: with viewWidth 100 and spans 30 and 20, the
			// columns land at x 70 and 50, each plus its left inset.
			float x = getHorizontalAlign() != 2 ? viewWidth : h;
			while (v != null)
			{
				x -= v.getLayoutSpan((byte) 0);
				v.setX(x + v.getLeftInset());
				v = v.getNextView();
			}
		}
		else if (direction == 0)
		{
			// No new layout happens here: the lines already present are kept and realigned across
			// viewWidth. Paragraphs advance along x by span 0, layoutWidth is their sum, and
			// layoutHeight is the largest span 1.
			float w = 0, wn = 0, h = 0, hn = 0, v0 = 0, vl = 0;
			while (v != null)
			{
				ele = v.getElement();
				if (ele != null)
				{
					v.setLocation(v0, vl);
					sasm.fillParaAttrForView(ele, paraAttrs);
					savedAlignment = paraAttrs.alignment;
					wn = v.getLayoutSpan((byte) 1);
					hn = v.getLayoutSpan((byte) 0);
					realignLines(document, paraAttrs, v, viewWidth, (short) 2);
					v0 += hn;
					w += hn;
					h = Math.max(h, wn);
					v.setInvalidate(false);
					v = v.getNextView();
				}
				else
				{
					break;
				}
			}
			this.layoutWidth = w;
			this.layoutHeight = h;
			return;
		}
	}
}
