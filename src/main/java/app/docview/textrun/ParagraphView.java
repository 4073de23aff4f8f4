package app.docview.textrun;

import app.layout.LineLayoutView;
import doc.model.api.Element2;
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
