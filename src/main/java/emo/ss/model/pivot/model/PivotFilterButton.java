/*
 * Places a square filter button in the bottom-right corner of a sheet cell, at most 16 pixels
 * wide, and recomputes its rectangle whenever it is refreshed, moved or painted. The outer object
 * keeps the cell offsets; the inner ButtonLayout reads them through its owner reference and keeps
 * the resulting bounds.
 */
package emo.ss.model.pivot.model;

import com.android.java.awt.Rectangle;
import com.android.java.awt.Graphics;
import emo.ss.ctrl.SheetView;
import emo.ss.model.listener.SheetListener;
import emo.ss.model.render.CellDrawer;

public class PivotFilterButton {

	int offsetX;
	int offsetY;
	ButtonLayout layout;
	private SheetView table;
	
	class ButtonLayout
		extends CellDrawer
	{
		Rectangle bounds;
		
		PivotFilterButton owner;
		
		public ButtonLayout(SheetView table, PivotFilterButton owner)
		{
			this.owner = owner;
		}
		
		public synchronized void updateBounds(SheetView model, int regionID)
		{
			// With no view the previous bounds stay, null if none were ever computed.
			if(model == null)
				return;
			PivotFilterButton owner = this.owner;
			int destX = owner.offsetX;
			int destY = owner.offsetY;
			Rectangle cellRect = model.getBoundsInRegion(
				regionID,
				destX,
				destY,
				false
			);
			// Example: a 64x20 cell gives size 16 and a 2-pixel margin, so the button sits at x +
			// 46, y + 2.
			int size = Math.min(16, cellRect.height);
			size = Math.min(size, cellRect.width);
			int width = size;
			int offset = width;
			// cells no larger than the button get no margin
			boolean inside = cellRect.height <= width || cellRect.width <= width;
			// The rectangle is allocated once and reused on later calls.
			if (this.bounds == null) {
				this.bounds = new Rectangle(
				cellRect.x + cellRect.width - offset - (inside ? 0 : 2),
				cellRect.y + cellRect.height-width-(inside ? 0 : 2),
				size,
				size
				);
			} else {
				this.bounds.setBounds(
				cellRect.x + cellRect.width - offset - (inside ? 0 : 2),
				cellRect.y + cellRect.height-width-(inside ? 0 : 2),
				width,
				width
				);
			}
		}
		
		public void draw(Graphics painter, SheetView model, int regionID)
		{
			updateBounds(model, regionID);
			if (bounds.width <= 0) {
				return;
			}
			int x = bounds.x;
			int y = bounds.y;
		}
		
	}
	
	public PivotFilterButton(SheetView model, int dx, int dy, boolean arrow)
	{
		this(model, dx, dy, arrow, 0);
	}
	
	public PivotFilterButton(SheetView model, int dx, int dy,
		boolean arrow, int checkPoint)
	{
		table = model;
		offsetX = dx;
		offsetY = dy;
		// layout must exist before refresh, which calls into it.
		layout = new ButtonLayout(model, this);
		refresh(model, model.getActiveRegionViewID());
	}
	
	public void onChange(SheetListener sl)
	{
		
	}
	
	public void refresh(SheetView model, int regionID)
	{
		layout.updateBounds(model, regionID);
	}
	
	public void moveBy(int dx, int dy)
	{
		offsetX += dx;
		offsetY += dy;
		// Uses the view given at construction and its active region.
		layout.updateBounds(table, table.getActiveRegionViewID());
	}
	
	public void paint(Graphics g, SheetView model, int regionID)
	{
		layout.draw(g, model, regionID);
	}

}
