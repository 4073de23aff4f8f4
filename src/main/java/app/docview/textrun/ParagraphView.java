package app.docview.textrun;

import app.layout.LineLayoutView;
import doc.model.api.Element2;
import emo.simpletext.view.ViewSpan;
import layout.view.LayoutView;

import app.layout.PageContainerView;

public class ParagraphView extends PageContainerView
{
	/**
	 * How far the paragraph's content is shifted past its start (TextLayout clips a decoration of a
	 * type-51 paragraph by it). No view of the tree has type 51 and no line sets the offset, so it
	 * stays 0.
	 */
	private float overflowOffset;

	public ParagraphView(Element2 element)
	{
		super(element);
	}

	/** The view stands for no paragraph of the document (it was made without an element). */
	public boolean isFakePara()
	{
		return getElement() == null;
	}

	public float getOverflowOffset()
	{
		return overflowOffset;
	}

	/**
	 * Width is the widest child. Line children have their extra span removed. Only positive insets
	 * are added, so negative insets never shrink the result.
	 */
	@Override
	public float getContentWidth()
	{
		float width = 0.0F;
		LayoutView childView = this.getChildView();
		while (childView != null)
		{
			float w = childView.getLayoutSpan((byte) 0);
			if (childView.getType() == 1)
			{
				w = w - ((LineLayoutView) childView).getSpacing();
			}
			width = Math.max(width, w);
			childView = childView.getNextView();
		}
		width += this.getLeftInset() > 0.0F ? this.getLeftInset() : 0.0F;
		width += this.getRightInset() > 0.0F ? this.getRightInset() : 0.0F;
		return width;
	}

	/**
	 * The width the paragraph's text needs at the draw scale: its widest line plus the positive
	 * indents of attrs. A line's trailing blanks (its spacing) count only for justified text,
	 * whose lines are spread to the end; otherwise they are left out, as in getContentWidth.
	 */
	public float measureWidth(ViewSpan attrs, boolean justify, float scale)
	{
		float width = 0.0F;
		for (LayoutView childView = this.getChildView(); childView != null; childView = childView.getNextView())
		{
			float w = childView.getLayoutSpan((byte) 0);
			if (!justify && childView.getType() == 1)
			{
				w -= ((LineLayoutView) childView).getSpacing();
			}
			width = Math.max(width, w);
		}
		width += Math.max(attrs.leftIndent, 0.0F) + Math.max(attrs.rightIndent, 0.0F);
		return width * scale;
	}

	/**
	 * The height the paragraph's text needs when its lines run down (vertical text): its longest
	 * line plus the positive spacing before and after of attrs; trailing blanks count only for
	 * justified text, as in measureWidth.
	 */
	public float measureHeight(ViewSpan attrs, boolean justify)
	{
		float height = 0.0F;
		for (LayoutView childView = this.getChildView(); childView != null; childView = childView.getNextView())
		{
			float h = childView.getLayoutSpan((byte) 1);
			if (!justify && childView.getType() == 1)
			{
				h -= ((LineLayoutView) childView).getSpacing();
			}
			height = Math.max(height, h);
		}
		height += Math.max(attrs.spaceBefore, 0.0F) + Math.max(attrs.spaceAfter, 0.0F);
		return height;
	}

	public float getContentHeight()
	{
		float height = 0.0F;
		LayoutView childView = this.getChildView();
		while (childView != null)
		{
			float h = childView.getLayoutSpan((byte) 1);
			if (childView.getType() == 1)
			{
				h = h - ((LineLayoutView) childView).getSpacing();
			}
			height = Math.max(height, h);
			childView = childView.getNextView();
		}

		height += this.getTopInset() > 0.0F ? this.getTopInset() : 0.0F;
		height += this.getBottomInset() > 0.0F ? this.getBottomInset() : 0.0F;
		return height;
	}
}
