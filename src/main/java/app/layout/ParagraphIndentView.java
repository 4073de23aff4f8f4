/*
 * Computes paragraph indents and the width available for paragraph layout from startX, pageWidth
 * and zoom. checkContainer refreshes pageWidth and zoom from the container, so in fit mode it has
 * to run before adjustOffset. measureChild works out child x positions from the paragraph level,
 * which it keeps in the shared paraLevel field. getLayoutMode adds flag bits onto renderFlags.
 */
package app.layout;

import emo.doors.info.SheetOptions;
import emo.simpletext.control.SimpleTextView;
import emo.simpletext.model.AttrFilter;
import emo.simpletext.view.TextLayout;
import layout.view.LayoutView;

public class ParagraphIndentView extends LayoutBase implements LayoutHelper
{
	/**
	 * Holds the container's visible width minus 50. Only checkContainer sets it.
	 */
	protected float pageWidth;
	/**
	 * Starts at 1 so adjustOffset can divide by it before checkContainer has run.
	 */
	protected float zoom = 1;
	
	public ParagraphIndentView()
	{
		renderFlags = TextLayout
				.withBit(0, 5, true);
		renderFlags = TextLayout.withBit(renderFlags, 8, true);
	}
	
	@Override
	public int getLayoutMode()
	{
		// Bits are only ever added to renderFlags here, except bit 7, which is set again on each
		// call and is on when SheetOptions.isAutoSave() is false.
		renderFlags = TextLayout.withBit(renderFlags, 2, true);
		
		renderFlags = TextLayout.withBit(renderFlags, 8, true);
		renderFlags = TextLayout.withBit(renderFlags, 7, !SheetOptions.isAutoSave());
		return renderFlags;
	}

	@Override
	public void attachView(LayoutView view)
	{
		// The top inset is the child's height, or this view's own height when it has no child.
		view.setTopInset(view.getChildView() == null ? view.getHeight() : view.getChildView().getHeight());
	}
	
	@Override
	public void setModel(AttrFilter model) 
	{
	}

	@Override
	public float adjustOffset(float offset) {
		// In fit-to-window mode the width left after startX is divided by zoom. It has a floor
		// of 25, so pageWidth 200 with startX 190 gives 25 / zoom.
		if (context != null && context.fitMode) {
			float owd = pageWidth - startX;
			if (owd > 25) {
				return owd / zoom;
			}else {
				return 25 / zoom;
			}
		}
		// For example, offset 300 with startX 100 gives 220, which is kept because it is above
		// 136.
		float type = offset - startX + 20;
		// Outside that mode, any value of 136 or less falls back to 570 - startX + 20.
		if (type > 136) {
			return type;
		}
		else {
			return 570 - startX + 20;
		}
		
	}

	@Override
	public float measureChild(LayoutView view, int index)
	{
		int type = view.getType();
		if (type == 4)
		{
			// Views of type 4 always get a fixed 39.
			return 39;
		}
		else if (index == 0)
		{
			// The level comes from the nearest earlier view that is not hidden. A level of 0 there
			// returns that view's x. Otherwise the level is lowered by one, so level 3 gives 25 +
			// 14 + 28 * 2 = 95.
			if (view.getElement().getStartOffset(document) > 0 && paraLevel == 0) {
				do{
				view = view.getPreView();
			}while (view != null && view.isHidden());
				if (view != null) {
						paraLevel = document.getAttributeStyleManager().getParaLevel(view.getElement().getAttributes());
						if (paraLevel == 0) {
							return view.getX();
						}
					paraLevel = paraLevel > 0 ? paraLevel - 1 : 0;
				}
			}
			return 25 + 14 + 28f * paraLevel;
		}
		// For example, index 3 gives 25 + 28 * 2 = 81.
		return 25 + 28f * (index - 1);
	}
	
	@Override
	public boolean checkContainer(SimpleTextView container)
	{
		// With no container the width is 1034, and a container width of 0 counts as 984. Both then
		// lose 50, so the width is 984 or 934.
		float newWidth = 1034;
		if (container != null) {
			newWidth = container.getVisibleRect().width;
			newWidth = newWidth == 0 ? 984 : newWidth; 
			newWidth -= 50;
			zoom = container.getZoom();
		}
		// A change of less than 3 keeps the old pageWidth and returns false. True means a new
		// width was stored.
		boolean invalidate = Math.abs(pageWidth - newWidth) < 3;
		if (invalidate)
		{
			return false;
		}
		pageWidth = newWidth;
		return true;
	}
}
