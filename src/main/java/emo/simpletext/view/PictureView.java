/*
 * Lays out and draws a set of pictures stacked top to bottom, each centred in one column, sized
 * from the host text view's area. relayout finds the active text view, or the one the manager
 * holds for the document, and passes its holder's preferred size to layoutImages. layoutImages
 * fills the images table and computes width, height and indent, and paint then draws that table
 * under the current scale. The images table is the shared state: it is read from the document's
 * auxiliary sheet on first layout, or copied from imageList in a multi-picture refresh, and
 * isLayoutValid reports whether it exists. Most LayoutView and LayoutRoot members return fixed
 * values or do nothing.
 */
package emo.simpletext.view;

import android.graphics.Canvas;
import android.view.View;

import com.android.java.awt.Dimension;
import com.android.java.awt.Image;
import com.android.java.awt.Paint;
import com.android.java.awt.Rectangle;
import com.android.java.awt.image.BufferedImage;

import emo.commonkit.Border;
import emo.commonkit.font.GraphicsContext;
import emo.commonobj.Picture;
import emo.doors.DoorsSheet;
import emo.file.formatinfo.InfoPicture;
import emo.simpletext.control.SimpleTextView;
import emo.simpletext.control.TextControl;
import emo.simpletext.model.ElementUtil;

import app.editor2.EditWordHolder;
import app.editor2.RulerPanel;
import doc.model.api.DocumentEvent;
import doc.model.api.Document2;
import doc.model.api.Element2;
import layout.view.ErrorPainter;
import layout.view.FloatBounds;
import layout.view.FloatRectangle;
import layout.view.LayoutRoot;
import layout.view.LayoutSource;
import layout.view.LayoutView;
import layout.view.ScaleProvider;

import java.util.ArrayList;

public class PictureView implements LayoutView, LayoutRoot{

	/**
	 * One entry per picture in drawing order; layout and paint skip null entries. The table being
	 * null means no layout has run yet.
	 */
	private BufferedImage[] images;
	/**
	 * Layout size in unscaled units. width is the widest picture plus both indents, at least the
	 * available width, plus the ruler width. height is the stacked pictures or the visible height,
	 * whichever is larger.
	 */
	public float width, height;
	/**
	 * Derived from the first picture only, so later pictures share its margin; never less than
	 * half the page spacing.
	 */
	public float indent;//缩进
	/**
	 * Added after each picture in both layout and paint; dispose resets it to 20.
	 */
	public int imageGap = 20;//图片间隔
	public float scale = 1f;
	private Document2 document;
	/**
	 * When set and isRefreshMult is true, layoutImages copies this list into images instead of
	 * reading the document.
	 */
	private ArrayList<BufferedImage> imageList;
	
	public PictureView() {
	}
	
	public PictureView(LayoutView pView, Document2 doc) {
		super();
		
		document = doc;
				
		scale = 1;
		this.relayout(false);
	}
	
	/**
	 * Returns without laying out when no text view or edit holder is found, leaving images and the
	 * size as they were.
	 */
	private void relayout(boolean isRefreshMult) {
		SimpleTextView textView = TextControl.getActiveView();
		if(textView == null) {
			textView = TextControl.getManager().getEWord(document);
		}
		
		if(textView == null) { return; }
		
		EditWordHolder holder = TextControl.getEditWordHolder(textView);
		if(holder == null) { return; }
		
		// This size becomes defX/defY; a zero width makes layoutImages fall back to the visible
		// rectangle.
		Dimension size = holder.getPreferredSize(textView);
		layoutImages(textView, size.width, size.height, isRefreshMult);
	}
	
	/** The page size of the picture view is its own size (as LayoutContext sets it). */
	@Override
	public void setPageSize(float pageSizeWidth, float pageSizeHeight) {
		setSize(pageSizeWidth, pageSizeHeight);
	}

	/** The pictures have been laid out (layoutImages made the image table). */
	@Override
	public boolean isLayoutValid() {
		return images != null;
	}

	/** Lays the pictures out again in the view's size. */
	@Override
	public void relayout() {
		relayout(false);
	}

	/** A layout pass lays the pictures out in the view's size (as SimpleRootView relayouts its root). */
	@Override
	public LayoutView dolayout(float availableWidth, float availableHeight, float maxSpan, float maxReach,
			LayoutSource source) {
		relayout(false);
		return null;
	}

	/**
	 * Passes zero sizes so layoutImages measures from the text view's visible rectangle; a null
	 * text view makes layoutImages return with nothing changed.
	 */
	public void refreshLayout() {
		SimpleTextView textView = TextControl.getActiveView(); 
		if(textView == null) {
			textView = TextControl.getManager().getEWord(document);
		}
		layoutImages(textView, 0, 0, false);
	}
	
	/**
	 * defX and defY are in screen units, and a defX of 0 means measure from the visible rectangle.
	 * Results go into width, height and indent, divided back by scale so paint can scale them up
	 * again.
	 */
	public void layoutImages(SimpleTextView writePane, int defX, int defY, boolean isRefreshMult) {
		if (writePane == null) {
			return;
		}
		RulerPanel rulerPanel = null;
		if(writePane.getRSManager() != null) {
			rulerPanel = writePane.getRSManager().getRulerPanel();
		}
		
		//标尺未显示且刷新多图时不加标尺宽度
		float rulerWidth = 24, mx = defX;
		// The ruler width of 24 is kept whenever isRefreshMult is false, even with the ruler
		// hidden.
		if((rulerPanel == null ||  !rulerPanel.isShowing()) && isRefreshMult) {
			rulerWidth = 0;
		}
		float pageSpace = writePane.getViewPageSpace();
		// Multiplying and then dividing by scale cancels out, so sx is half the page spacing;
		// spacing 20 gives sx 10.
		float sx = pageSpace * scale / 2 / scale;
		// mx becomes the usable width in unscaled units. From the visible rectangle it takes the
		// whole width and also replaces defY with the visible height. From an explicit width it
		// subtracts sx.
		if(mx == 0) {
			Rectangle vRect = writePane.getVisibleRect();
			mx = vRect.width / scale;
			defY = vRect.height;
		} else {
			mx = mx / scale - sx;
		}

		//高度从页间距开始累加
		float width = 0, h = pageSpace;
		// A multi-picture refresh rebuilds images from imageList every time; otherwise the table
		// is read from the document only while it is null.
		if (imageList != null && isRefreshMult) {
			int size = imageList.size();
			images = new BufferedImage[size];
			for(int i = 0; i < size; i++) {
				images[i] = imageList.get(i);
				float w = images[i].getWidth(), h1 = images[i].getHeight();

				// Worked example: mx 800, first picture 400 wide and sx 10 give indent
				// (800-400)/2+5 = 205, and width 400+410 = 810. A picture wider than mx gives a
				// smaller indent, which is clamped up to 10.
				if (i == 0) {
					this.indent = (mx - w) / 2 + sx / 2;
					if (this.indent < sx) {
						this.indent = sx;
					}
				}

				width = Math.max(width, w + indent * 2);
				h += (h1 + imageGap);
			}
		} else {
			// Because loading happens only while images is null, later layouts reuse the same
			// images until dispose clears them.
			if (images == null) {
				DoorsSheet auxSheet = document.getAuxSheet();
				// Under 93, index 0 gives the picture count and indexes 1 to count give the
				// pictures. A missing count fails when it is unboxed.
				int count = (Integer) ElementUtil.getObject(auxSheet, 93, 0);

				images = new BufferedImage[count];

				for (int i = 0; i < count; i++) {
					Picture picture = (InfoPicture) ElementUtil.getObject(auxSheet, 93, i + 1);

					float p_width = picture.getBasicWidth();
					float p_height = picture.getBasicHeight();

					if (i == 0) {
						this.indent = (mx - p_width) / 2 + sx / 2;
						if (this.indent < sx) {
							this.indent = sx;
						}
					}
					
					// Sets each picture's view dimension to its basic size at the origin before
					// its image is taken.
					picture.setViewDimension(0, 0, p_width, p_height);
					
					width = Math.max(width, p_width + indent * 2);
					images[i] = picture.getImage();
				}

			}
			// Also runs right after loading, so heights always come from the images' own pixel
			// sizes and indent is recomputed from images[0]. Widths from the basic sizes above
			// still count in the maximum.
			for (int i = 0; i < images.length; i++) {
				if (images[i] != null) {
					float p_width = images[i].getWidth();
					float p_height = images[i].getHeight();

					if (i == 0) {
						this.indent = (mx - p_width) / 2 + sx / 2;
						if (this.indent < sx) {
							this.indent = sx;
						}
					}

					width = Math.max(width, p_width + indent * 2);
					h += (p_height + imageGap);
				}
			}
		}
		// Continuing the example: max(810, 800+10) + 24 = 834. The height is at least the visible
		// height in unscaled units.
		this.width = Math.max(width, mx + sx) + rulerWidth;
		this.height = Math.max(h, defY / scale);
	}
	
	/**
	 * 缩放比例
	 * @param scale
	 */
	public void setScale(float scale) {
		// Relayouts only on a real change, because relayout queries the text view again.
		if(this.scale != scale) {
			this.scale = scale;
			this.relayout(false);
		}
	}
	
	public float getScale() {
		return this.scale;
	}

	@Override
	public void changedUpdate(DocumentEvent e) {

	}

	@Override
	public void updateStructure(DocumentEvent e) {

	}

	@Override
	public LayoutView getViewByOffset(long offset) {
		return null;
	}

	/**
	 * Draws in unscaled units after scaling the context. Images are stacked from imageGap
	 * downward, and each is centred within width, which includes the ruler width; with width 834,
	 * a 400-wide picture lands at x 217.
	 */
	@Override
	public void paint(Canvas g, GraphicsContext gc, ScaleProvider sp, float x, float y, float alignment) {
		if(images == null) { return; }
		int h = imageGap;
		
		if(scale != 1) {
			gc.scale(scale, scale);
		}
		
		for(int i = 0; i < images.length; i++) {
			if(images[i] != null) {
				int p_width, p_height;
				p_width = images[i].getWidth(null);
				p_height = images[i].getHeight(null);
				
				int bx = (int)((width - p_width) / 2);
				gc.drawImage(images[i], bx, h, null);
				h += p_height + imageGap;
			}
		}
		
		// Undoes the scale with its inverse so later painting on the same context is unaffected.
		if(scale != 1) {
			gc.scale(1 / scale,  1 / scale);
		}
	}

	@Override
	public void deleteChild(LayoutView view, boolean lazy) {

	}

	@Override
	public float getHeight() {
		return height;
	}

	@Override
	public LayoutView getNextFrag() {
		return null;
	}

	@Override
	public float getWidth() {
		return width;
	}

	@Override
	public LayoutSource getLayoutSource() {
		return null;
	}

	@Override
	public void setBottomInset(float inset) {

	}

	@Override
	public void setHidden(boolean hidden) {

	}

	@Override
	public void setLeftInset(float inset) {

	}

	@Override
	public void setPreView(LayoutView preView) {

	}

	@Override
	public void setRightInset(float inset) {

	}

	@Override
	public void setSize(float w, float h) {

	}

	@Override
	public void setTopInset(float inset) {

	}

	@Override
	public void setX(float x) {

	}

	@Override
	public void setY(float y) {

	}

	@Override
	public int getType() {
		return 7;
	}

	@Override
	public Paint getShading() {
		return null;
	}
	
	@Override
	public Paint getShading2() {
		return null;
	}

	@Override
	public void attachDocument(Document2 doc) {
		
	}

	@Override
	public boolean contains(float x, float y) {
		return false;
	}

	/**
	 * Restores the field defaults and drops images, imageList and the document reference.
	 */
	@Override
	public void dispose() {
		width = 0;
		height = 0;
		imageGap = 20;
		scale = 1;
		document = null;
		images = null;
		if(imageList != null) {
			imageList.clear();
			imageList = null;
		}
	}

	/**
	 * Same as dispose.
	 */
	@Override
	public void close() {
		dispose();
	}

	@Override
	public void appendChild(LayoutView child) {
		
	}

	@Override
	public void insertChild(LayoutView child, LayoutView pre) {
		
	}

	@Override
	public void setParent(LayoutView pView) {
		
	}

	@Override
	public boolean isHidden() {
		return false;
	}
	
	@Override
	public float getAlignment(int axis) {
		return 0;
	}

	@Override
	public float getBorderSize(byte side) {
		return 0;
	}

	@Override
	public float getLeftInset() {
		return 0;
	}

	@Override
	public float getRightInset() {
		return 0;
	}

	@Override
	public float getTopInset() {
		return 0;
	}

	@Override
	public float getBottomInset() {
		return 0;
	}

	@Override
	public float getX() {
		return 0;
	}

	@Override
	public float getY() {
		return 0;
	}

	@Override
	public Border getBorder() {
		return null;
	}

	public boolean isEditable() {
		return false;
	}

	@Override
	public void repaintRect(FloatRectangle bounds) {
		
	}

	@Override
	public DocumentEvent getUpdateEvent() {
		return null;
	}

	@Override
	public LayoutView getRootView() {
		return null;
	}
	
	/**
	 * Position mapping hands back the caller's rectangle unchanged.
	 */
	@Override
	public FloatRectangle modelToView(long pos, FloatRectangle bounds, boolean isBefore, FloatRectangle point) {
		return point;
	}
	
	@Override
	public FloatRectangle modelToView(long pos, boolean isBefore, FloatRectangle rc) {
		return rc;
	}
	
	@Override
	public long viewToModel(float x, float y, boolean[] bias, boolean isLeft) {
		return 0;
	}

	@Override
	public ErrorPainter getErrorPainter() {
		return null;
	}
	
	@Override
	public FloatRectangle getViewBounds(FloatRectangle rc) {
		return rc;
	}
	
	@Override
	public float getAdjustPosition() {
		return 0;
	}
	
	@Override
	public FloatRectangle getVisibleBounds() {
		return null;
	}
	
	@Override
	public long getPosStepCoord(long docoffset, boolean is_increase, boolean inTable, boolean[] posNote, boolean noContain) {
		return 0;
	}

	@Override
	public long getPosStepOffset(long docoffset, boolean step, boolean inTable, boolean[] posNote, boolean noContain) {
		return 0;
	}
	
	@Override
	public long getNextVisualPosition(long docoffset, boolean next, boolean[] keepSpace, byte type, float x, float y,
			boolean inTable, boolean noContain) {
		return 0;
	}

	@Override
	public DocAttrs getDocumentBounds() {
		return null;
	}

	@Override
	public boolean layoutContains(float mx, float my) {
		return false;
	}

	@Override
	public boolean hasRange(long start, long end, long end2) {
		return false;
	}

	@Override
	public boolean isInvalidate() {
		return false;
	}

	@Override
	public void invalidateRange(long start, long end, long revision) {
		
	}
	
	@Override
	public FloatBounds getBounds() {
		return null;
	}

	@Override
	public void setBounds(float x, float y, float w, float h) {
		
	}
	
	@Override
	public void setElement(Element2 elem) {
		
	}

	@Override
	public Element2 getElement() {
		return null;
	}

	@Override
	public short getDirection() {
		return 0;
	}
	
	@Override
	public void setDirection(short direction) {
		
	}

	@Override
	public boolean isInline() {
		return false;
	}
	
	@Override
	public Object getTag() {
		return null;
	}
	
	@Override
	public void setHeight(float height){
		
	}
	
	@Override
	public void setWidth(float width){
		
	}
	
	@Override
	public LayoutView getChildView(){
		return null;
	}
	
	@Override
	public long getStartOffset(Document2 doc){
		return 0;
	}
	
	@Override
	public long getEndOffset(Document2 doc){
		return 0;
	}
	
	@Override
	public Document2 getDocument(){
		return null;
	}
	
	@Override
	public Image getPageSetup(){
		return null;
	}
	
	@Override
	public LayoutView getChildAt(int locx, long offset){
		return null;
	}
	
	/**
	 * Reports no children; the pictures are held in images, not as child views.
	 */
	@Override
	public int getChildCount(){
		return 0;
	}
	
	@Override
	public LayoutView getChildView(long offset){
		return null;
	}
	
	@Override
	public LayoutView getChildView(long offset, boolean isEnd){
		return null;
	}
	
	@Override
	public int getRevision(){
		return 0;
	}
	
	@Override
	public int getLayoutVersion(){
		return -1;
	}
	
	@Override
	public LayoutRoot getRoot(){
		return null;
	}
	
	@Override
	public LayoutView getParent(){
		return null;
	}
	
	@Override
	public LayoutView getPreView(){
		return null;
	}
	
	@Override
	public LayoutView getNextView(){
		return null;
	}
	
	@Override
	public void setNextView(LayoutView nextView){
		
	}
	
	@Override
	public View getContainer(){
		return null;
	}
	
	/**
	 * Hit tests report no hit, like contains and layoutContains.
	 */
	public boolean containsPosition(float mx, float my){
		return false;
	}
	
	@Override
	public boolean containPosition(long offset, boolean isEnd){
		return false;
	}
	
	@Override
	public float getLayoutSpan(byte axis){
		return 0;
	}
	
	@Override
	public void setLocation(float x, float y){
		
	}
	
	@Override
	public float getLayoutLocation(byte axis){
		return 0;
	}
	
	@Override
	public long getElemStart(Document2 doc){
		return 0;
	}
	
	@Override
	public long getElemEnd(Document2 doc){
		return 0;
	}
	
	@Override
	public boolean isFrag(){
		return false;
	}
	
	@Override
	public boolean isInPaintArea(float x1, float x2, float y1, float y2){
		return false;
	}
	
	@Override
	public void setInvalidate(boolean invalidate){
		
	}
	
	@Override
	public LayoutView getLastChild(){
		return null;
	}
	
	@Override
	public void setChildView(LayoutView child){
		
	}
	
	@Override
	public LayoutView getViewAt(long offset, boolean isEnd){
		return null;
	}
	
	public void revalidate(){
		
	}
	
	public void moveBy(float dx, float dy){
		
	}
	
	/**
	 * No default source or user data is kept.
	 */
	public LayoutSource getDefaultSource(){
		return null;
	}
	
	public Object getUserData(){
		return null;
	}
}
