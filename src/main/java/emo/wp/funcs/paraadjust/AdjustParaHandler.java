/*
 * Turns a text view into a paragraph-adjust mode. The current paragraph is shaded, with draggable
 * markers for the first and second lines, and mouse press, drag and release become paragraph
 * format changes. These cover space before and after, left and right indent, and the first-line or
 * hanging indent. A caller picks the handle with setActionType. pressedParaEditing then seeds
 * lineValue, vLineValue and isHanging from the stored format, and draggedParaEditing recomputes
 * them and the rubber line. drawParaSpacingInfo paints the overlay, a value label and the rubber
 * line, and releaseParaEditing writes the values through formatPara. The field offset ties all of
 * these to one paragraph and is set only by changeParaEditStatus.
 */
package emo.wp.funcs.paraadjust;

import app.editor.EditHandler;
import emo.graphics.function.GraphicsMediator;
import emo.wp.tools.dialogaction.DialogAction;
import emo.wp.control.EWord;
import emo.wp.control.EditorUtil;
import com.android.java.awt.geom.Rectangle2D;
import emo.simpletext.control.SimpleTextView;

import com.android.java.awt.BasicStroke;
import com.android.java.awt.Color;
import com.android.java.awt.Graphics;
import com.android.java.awt.Graphics2D;
import com.android.java.awt.Image;
import com.android.java.awt.Point;
import com.android.java.awt.Polygon;
import com.android.java.awt.Rectangle;
import com.android.java.awt.Stroke;

import doc.model.api.Document2;
import doc.model.api.Element2;

import layout.view.FloatRectangle;
import layout.view.LayoutView;

import emo.commonkit.Units;
import emo.main.MainApp;
import emo.simpletext.control.TextControl;
import emo.simpletext.model.ElementFactory;
import emo.simpletext.model.ElementSetter;
import emo.simpletext.model.OffsetUtil;
import app.layout.BorderUtil;
import emo.wp.control.WPControlUtil;
import emo.wp.control.WPEditActions;
import emo.wp.model.WPStyleManager;
import app.layout.PageContainerView;

import java.text.DecimalFormat;
import java.text.NumberFormat;

import com.android.java.awt.geom.Point2D;

import app.render.ShapeRenderer;

import app.editor.ShapeObject;

import emo.chart.control.ActionFlagNames;

import emo.simpletext.model.AttributeUtil;

import emo.commonobj.style.ParagraphAttribute;

import emo.wp.funcs.paraadjust.UnitLabels;

/**
 * Keeps the adjust state for one SimpleTextView. Every paragraph lookup goes through the shared
 * offset field, so press, drag, paint and release all work on the paragraph that was last
 * selected.
 */
public class AdjustParaHandler {


    /**
     * Start offset of the paragraph being adjusted. It stays -1 until changeParaEditStatus first
     * selects a paragraph, and getPageLineSpace also reads it to find the section.
     */
    public long offset = -1;


    /**
     * Drawn at the top right of the first fragment's shaded area, and only when it is non-null.
     */
    private Image closeIcon;

    private Image rowIcon;
    private Image colIcon;
    /**
     * Marker outlines rebuilt on every paint of the first fragment by paintAdjustFSIndent, in
     * zoomed component pixels.
     */
    private Polygon firstPolygon;
    private Polygon secondPolygon;
    /**
     * Both colours are created lazily by their getters and dropped by dispose.
     */
    private Color unSelectedColor;
    private Color selectedColor;
    /**
     * Meaning depends on the action. It holds lines of spacing for top and bottom, chars of indent
     * for left and right, and the left indent in chars for the row markers. In the row cases, -1
     * means the paragraph has one line, so no left-indent label is drawn and release keeps the
     * left indent.
     */
    private float lineValue;
    /**
     * First-line or hanging indent in chars for the row markers; the indent label is drawn only
     * while it is not negative.
     */
    private float vLineValue;

    /**
     * Mouse point taken at press. For the row markers it is moved onto the marker's own position,
     * so drag distances are measured from the marker.
     */
    private Point startPoint;
    /**
     * Rubber line end points in unzoomed units; drawRubberLine multiplies them by the zoom.
     */
    public Point2D.Float rStartPoint = new Point2D.Float();
    public Point2D.Float rEndPoint = new Point2D.Float();
    public Rectangle2D.Float rRectangle = new Rectangle2D.Float();

    /**
     * Handle codes stored through setActionType. ADJUST_NO_SIDE means a press only selects a
     * paragraph and a release writes nothing.
     */
    public final int ADJUST_NO_SIDE = 0x0000;

    public final int ADJUST_TOP_SIDE = 0x0001;

    public final int ADJUST_BOTTOM_SIDE = 0x0002;
    public final int ADJUST_LEFT_SIDE = 0x0003;
    public final int ADJUST_RIGHT_SIDE = 0x0004;

    public final int ADJUST_FIRST_ROW = 0x0005;

    public final int ADJUST_SECOND_ROW = 0x0006;

    public final int ADJUST_CLOSE_EDIT = 0x0007;

    /**
     * One-pixel dashed line, 2 units drawn and 2 units skipped, used for the rubber line.
     */
    private final BasicStroke STROKE = new BasicStroke(1, 0, 0, 10, new float[]{2, 2}, 0);


    /**
     * Re-entry guard for changeParaEditStatus; the finally block there clears it again.
     */
    private boolean doChange;
    private boolean isFirst = true;

    /**
     * paintParaAdjustArea draws nothing while this is false.
     */
    public boolean isParaEditing;


    public boolean isPressed;


    /**
     * True only while fireStatusEvent runs from enter, escape or switchPerform(0), so listeners
     * can tell a mode change from other status events.
     */
    public boolean isStateChanged;

    /**
     * Chooses the special indent type written on release: 2 when hanging, 1 otherwise. It also
     * picks the wording of the indent label.
     */
    private boolean isHanging;
    /**
     * Set by any drag with a handle active. releaseParaEditing writes a format only when it is
     * set.
     */
    private boolean isDragged;

    /**
     * Right indent in chars at press time. Right-side drags add the dragged distance to it.
     */
    private float rinsetG;
    public SimpleTextView word;

    private int actionType;

    public AdjustParaHandler(SimpleTextView word) {
        this.word = word;
    }

    /**
     * Drawn in XOR mode, so drawing the same line a second time removes it again. Coordinates are
     * scaled by the zoom and cast to int.
     */
    private void drawRubberLine(Graphics g) {
        float zoom = this.word.getZoom();
        int y1 = (int) (rStartPoint.y * zoom);
        int y2 = (int) (rEndPoint.y * zoom);
        int x1 = (int) (rStartPoint.x * zoom);
        int x2 = (int) (rEndPoint.x * zoom);

        BasicStroke rubberStroke = STROKE;
        Graphics2D g2d = (Graphics2D) g;
        g2d.setStroke(rubberStroke);
        g2d.setXORMode(Color.f);
        g2d.drawLine(x1, y1, x2, y2);
    }

    /**
     * Returns fitwidth unchanged when both sizes reach fitwidth + 2, and otherwise shrinks it.
     * Example with fitwidth 20 (limit 22): width 16 and version 15 give 16/2 - 1 = 7, then min(7,
     * 15/1.5 - 1 = 9) = 7. The result can go to zero or below, which the caller replaces with 2.
     */
    private float getFiteWidth(float width, float version, float fitwidth) {
        float limit = fitwidth + 2;
        if (width >= limit && version >= limit) {
            return fitwidth;
        }
        if (width < limit) {
            fitwidth = width / 2 - 1;
        }
        if (version < limit) {
            fitwidth = Math.min(fitwidth, version / 1.5f - 1);
        }
        return fitwidth;
    }

    /**
     * Line span of the section that contains the handler's offset, in layout units. A grid value
     * of Float.MIN_VALUE means none is set, so the document's default line space is used instead.
     * Both results are multiplied by Units.UNIT_SCALE, and -1 is returned when no section element
     * is found.
     */
    private float getPageLineSpace(PageContainerView pv){
    	LayoutView parent = pv.getParent();
    	while(parent != null && parent.getType() != 10)
    		parent = parent.getParent();
    	Document2 doc = pv.getDocument();
    	WPStyleManager asm = (WPStyleManager) doc.getAttributeStyleManager();
        Element2 element = OffsetUtil.getSectionElement(doc, offset);

    	if(element != null){
	    	float val = asm.getPageLineSpan(asm.getSectionGrid(element.getAttributes()));
	    	return val == Float.MIN_VALUE ? WPControlUtil.getDefaultLineSpace(doc) * Units.UNIT_SCALE : Units.UNIT_SCALE * val;
    	}
    	return -1;
    }

    /**
     * Returns the first child of type 3 that contains rpos. When no child matches it falls back to
     * the frame view itself, so the result is never null.
     */
    private PageContainerView getParaFormFrame(PageContainerView pframeView, long rpos) {
        PageContainerView pv = null;
        for (LayoutView t = pframeView.getChildView(); t != null; t = t.getNextView()) {
            if (t.getType() == 3 && t.containPosition(rpos, false)) {
                pv = (PageContainerView) t;
                break;
            }
        }
        return pv == null ? pframeView : pv;
    }

    private Color getSelectedColor() {
        if (selectedColor == null) {
            selectedColor = new Color(0, 128, 255);
        }
        return selectedColor;
    }

    private Color getUnSelectedColor() {
        if (unSelectedColor == null) {
            unSelectedColor = new Color(108, 143, 177);
        }
        return unSelectedColor;
       
    }

    /**
     * Runs only for the first fragment. It draws a small 5-point outline at the first line's
     * origin, and another at the second line's origin; with exactly three child lines, the third
     * line's origin is used instead. A marker uses the selected colour while its own handle is the
     * active action. The colour is not restored here; paintParaAdjustArea restores it afterwards.
     */
    private void paintAdjustFSIndent(Graphics2D g, PageContainerView pv, float sx, float sy, boolean isfirstf, boolean paintBG) {
        LayoutView fs = pv.getChildView();
        if (fs == null || isfirstf == false)
            return;
        Stroke oldStroke = g.getStroke();

        BasicStroke stroke = new BasicStroke(1.5f);
        int actiontype = getActionType();
        g.setColor(actiontype == ADJUST_FIRST_ROW ? getSelectedColor() : getUnSelectedColor());
        int x[] = new int[5];
        int y[] = new int[5];
        float zoom = word.getZoom();
        g.setStroke(stroke);
        {
            int x0 = (int) ((fs.getX() + sx) * zoom);
            int y0 = (int) ((fs.getY() + sy) * zoom);

            // small marker pointing down at the indent position
            x[0] = x[1] = x0 + 2;
            x[2] = x0;
            x[3] = x[4] = x0 - 2;
            y[0] = y[4] = y0;
            y[1] = y0 + 12;
            y[2] = y0 + 13;
            y[3] = y0 + 12;

            firstPolygon = new Polygon(x, y, 5);
            g.draw(firstPolygon);
        }
        // With a single child, fs becomes null and no second marker is drawn. With three children,
        // the middle one is skipped.
        int lineCount = pv.getChildCount();
        fs = lineCount > 1 ? fs.getNextView() : null;
        if (lineCount == 3) {
            fs = fs.getNextView();
        }
        if (fs != null) {
            g.setColor(actiontype == ADJUST_SECOND_ROW ? getSelectedColor() : getUnSelectedColor());               
            x = new int[5];
            int x0 = (int) ((sx + fs.getX()) * zoom);
            int y0 = (int) ((sy + fs.getY()) * zoom);
            x[0] = x[1] = x0 + 2;
            x[2] = x0;
            x[3] = x[4] = x0 - 2;
            y = new int[]{y0, y0 + 12, y0 + 13, y0 + 12, y0};
            secondPolygon = new Polygon(x, y, 5);

            g.draw(secondPolygon);

        }

        // Restores the caller's stroke so the 1.5 px marker stroke does not leak into later
        // painting.
        g.setStroke(oldStroke);

    }

    private void setRubberLine(float startX, float startY, float endX, float endY) {
        rStartPoint.setLocation(startX, startY);
        rEndPoint.setLocation(endX, endY);
    }

    /**
     * Selects the whole paragraph at pos and makes it the adjust target. It returns false when
     * there is no view, when a call is already running, or when pos lies in the paragraph that is
     * already current; the caret range is still reset in that last case. Example: with offset 120
     * and a paragraph spanning 100..150, a press at 130 returns false. A press in 150..200 sets
     * offset to 150 and returns true.
     */
    public boolean changeParaEditStatus(long pos) {
        PageContainerView pv = getParagraphView(word, pos);
        if (pv == null || (doChange == true)) {
            return false;
        }
        try {
            doChange = true;
            // Area index 1 or 2 switches the view into the matching setHFEditing mode. Any other
            // index leaves that mode and also handles shapes.
            int editMode = ElementFactory.getAreaIndex(pos);
            if ( editMode == 1) {
                word.setHFEditing(true, true);
            } else if (editMode == 2) {
                word.setHFEditing(true, false);
            } else {
                word.setHFEditing(false, true);
                GraphicsMediator mediator = word.getMediator();
                ShapeObject[] objects = mediator.getSelectedObjects();
                // Clears the shape selection but keeps the object whose text is being edited, so
                // clicking into its paragraph does not end that edit.
                if (objects != null && objects.length > 0){
                    EditHandler cv = mediator.getView();
                    ShapeObject parent = null;
                    if (cv != null && cv.isEditing()) {
                        parent = cv.getEditObject();
                    }
                    if (parent == null) {
                        mediator.deSelectAll();
                    } else {
                        int size = objects.length;
                        for (int i = 0; i < size; i++) {
                            ShapeObject obj = objects[i];
                            if (obj != parent) {
                                mediator.deSelect(obj);
                            }
                        }
                    }
                }
                // When a shape sits at pos, its text edit starts. The embedded-editing flag is
                // raised only around beginEdit.
                ShapeObject obj = TextControl.getShapeAt(word.getDocument(), pos);
                if (obj != null) {
                   TextControl.setEmbeddedEditing(true);
                   word.getMediator().getView().beginEdit(obj);
                   TextControl.setEmbeddedEditing(false);
                }
            }

            long startPos = pv.getElemStart(word.getDocument());
            long endPos = pv.getElemEnd(word.getDocument());
            // Selects exactly the paragraph's range. This runs before the same-paragraph check, so
            // even a false result leaves the paragraph selected.
            word.getCaret().setOffsets(new long[] { startPos, endPos });
            if ( startPos <= offset && endPos > offset )
            	return false;
            
            offset = startPos;
        } finally {
            doChange = false;
        }  
        return true;
    }

    /**
     * Drops every held reference, including the view. No other method may be called afterwards,
     * because each one reads word.
     */
    public void dispose() {
        closeIcon = null;
        rowIcon = null;
        colIcon = null;
        firstPolygon = null;
        secondPolygon = null;
        unSelectedColor = null;
        selectedColor = null;
        startPoint = null;
        rStartPoint = null;
        rRectangle = null;
        word = null;
    }

    /**
     * Recomputes the value for the active handle from the mouse point p against startPoint, then
     * moves the rubber line and repaints. It returns without repainting when no handle is active,
     * when there is no view or format, for a special paragraph, or when the value leaves its
     * range. isDragged is set before those checks.
     */
    public void draggedParaEditing(Point p) {   	
        int actionType = getActionType();
        if ( actionType == ADJUST_NO_SIDE) {
            return;
        }
        isDragged = true;
        
        PageContainerView pv = getParagraphView(word, offset);
        if (pv == null)
            return;
        if (isSpecialPara(pv.getElement())){
        	return;
        }
        PageContainerView oldView = pv;
        // The insets read below come from a copy whose top and bottom insets also include the
        // neighbours' facing insets. So tinset and binset hold the whole gap between paragraphs.
        pv = getNewParaView(pv);

		float linset=pv.getLeftInset();
		float tinset=pv.getTopInset();
		float rinset=pv.getRightInset();
		float binset=pv.getBottomInset();
        ParagraphAttribute pAttr = DialogAction.getParagraphFormat(this.word, this.word.getSelectionArray(), oldView.getElement());
        if (pAttr == null) {
        	return;
        }
        FloatRectangle linePoint = BorderUtil.getViewInComponent(oldView, new FloatRectangle());
        LayoutView fs = oldView.getChildView();
        float pageLineSpace = getPageLineSpace(oldView);
        switch (actionType) {
            case ADJUST_TOP_SIDE:
            	// Dragging upward increases the space before. Example: tinset 24 and a 12-unit
            	// drag up give 36; with a line space of 24, ln is 1.5.
            	int top = (int)(startPoint.y - p.y + tinset);
            	if(top < 0){
            		return;
            	}
                float ln = (top/pageLineSpace);
                lineValue = ln;
                // snap to half-line steps when close to them
                int temp1 = (int) ((ln + 0.01f) * 10);
                int temp2 = (int) ((ln + 0.1f) * 10);
                int i1 = (int) (ln*10);
                if ((temp1 % 5 == 0) && (temp1 == i1)) {
                    ln += 0.01f;
                    lineValue = (int) (ln * 10) / (float) 10;
                    initHorRubberLine(p.y);
                } else if ((temp2 % 5 == 0) && (temp2 == temp1 + 1)) {
                    ln += 0.1f;
                    lineValue = (int) (ln * 10) / (float) 10;
                    initHorRubberLine(p.y);
                } else {
                	initHorRubberLine(p.y);
                }  
                break;
            case ADJUST_BOTTOM_SIDE:
            	// Dragging downward increases the space after; the same half-line snapping as the
            	// top side is then applied.
            	int bottom = (int)(p.y - startPoint.y + binset);
            	if(bottom < 0){
            		return;
            	}
                lineValue = (bottom / pageLineSpace);
                temp1 = (int) ((lineValue + 0.01f) * 10);
                temp2 = (int) ((lineValue + 0.1f) * 10);
                i1 = (int) (lineValue*10);
                if ((temp1 % 5 == 0) && (temp1 == i1)) {
                    lineValue += 0.01f;
                    lineValue = (int) (lineValue * 10) / 10f;
                    initHorRubberLine(p.y);
                } else if ((temp2 % 5 == 0) && (temp2 == temp1 + 1)) {
                    lineValue += 0.1f;
                    lineValue = (int) (lineValue * 10) / 10f; 
                    initHorRubberLine(p.y);
                } else {
                	initHorRubberLine(p.y);
                }                   
                break;
            case ADJUST_LEFT_SIDE:
            	// Dragging right increases the left indent. The drag stops once it passes the
            	// paragraph's width or the indent would go negative.
            	int left = (int)(p.x - startPoint.x + linset);
            	if(left < 0 || p.x - startPoint.x > oldView.getWidth()){
            		return;
            	}
            	lineValue = Units.pixelsToChars(left);
            	lineValue = Units.roundValue(lineValue);
                initVerRubberLine(p.x);
                break;
            case ADJUST_RIGHT_SIDE:
                // Dragging left increases the right indent. Negative totals and totals of 520 or
                // more are ignored.
                int right = (int)(startPoint.x - p.x + rinset);
               	if(right < 0 || right >= 520){ 
            		return;
            	}
               	// Built from the drag distance alone, in chars, plus the right indent saved at
               	// press. The rinset read above only serves the range check.
               	lineValue = Units.pixelsToChars(startPoint.x - p.x);
               	lineValue = Units.roundValue(lineValue);
               	lineValue = lineValue + rinsetG;
                initVerRubberLine(p.x);
                break;
            case ADJUST_FIRST_ROW:
            		if(fs == null)
            			return;    			
        		    // A paragraph with one line has no next line view, and lineValue is then
        		    // forced to -1 further down.
        		    boolean hasNextLineView = (null != fs.getNextView());
        		    int wsx = p.x - startPoint.x;
        		    // Despite their names, leftIndent starts as the current special indent in
        		    // chars and hangIndent as the current left indent in pixels.
        		    float leftIndent = pAttr.isSpecialIndentInChars() ? pAttr.getSpecialIndentChars() : Units.roundValue(Units.pixelsToChars(pAttr.getSpecialIndent()));
        		    float hangIndent = pAttr.isLeftIndentInChars() ? Units.unitsToPixels(Units.charsToUnits(pAttr.getLeftIndentChars())) : pAttr.getLeftIndent();
        		            			
        			// New first-line position relative to the left indent, in pixels: the drag
        			// plus the current special indent.
        			float t_left = wsx + Units.unitsToPixelsExact(Units.charsToUnits(leftIndent));
        			if(t_left > oldView.getWidth()){
        				return;
        			}
        			// At or right of the left indent, the special indent is a first-line indent of
        			// t_left, and the left indent stays as stored.
        			if(t_left >= 0){
        				leftIndent = t_left;
	        			vLineValue = Units.roundValue(Units.pixelsToChars(leftIndent));
	        			hangIndent = Units.pixelsToChars(hangIndent);
	        			lineValue = Units.roundValue(hangIndent);
	        			
	        			isHanging = false;
        			}else{
	        			// Left of the left indent the marker eats into it. Example: a 48 px left
	        			// indent with t_left = -12 gives a new left indent of chars(36). The
	        			// hanging amount is then chars(48) minus that.
	        			float tempIndex = Math.abs(t_left);
	        			
	        			// Past the whole left indent both values drop to 0, and the method returns
	        			// without moving the rubber line or repainting.
	        			if(tempIndex > hangIndent){
	        				vLineValue = 0;
		        			lineValue = 0;
		        			
		        			lineValue = hasNextLineView ? lineValue : -1;
		        			isHanging = false;
		        			return;
	        			}else{	        				
	                		lineValue = Units.roundValue(Units.pixelsToChars(hangIndent - tempIndex));
	                		
	                		vLineValue = Units.roundValue(Units.pixelsToChars(hangIndent)) - lineValue;
        				}
        				isHanging = true;
        			}
        			
        			// A single-line paragraph gets -1, so neither the label nor the release step
        			// touches its left indent.
        			lineValue = hasNextLineView ? lineValue : -1;
   		    
        		    initVerRubberLine(p.x);	                
                break;
            case ADJUST_SECOND_ROW:
                if(fs == null)
                	return;
                hasNextLineView = (null != fs.getNextView());
                int x = p.x;
                float paraLeft = linePoint.x;
                // Left edge of the paragraph's inset area. The pointer is clamped there, so dis is
                // never negative.
                float limit = paraLeft - linset;
                float dis = x - limit;
                if (dis < 0) {
                    dis = 0;
                    x = (int) limit;
                }
                // x position of the first line. Whether the second-line marker lies right of it
                // decides between hanging and first-line indent.
                float child_x = paraLeft + fs.getX();
                isHanging = x >= child_x;
                // Left of the first line, the marker sets the left indent, and the gap to the
                // first line becomes a first-line indent. Example: limit 100, child_x 130 and x
                // 110 give a left indent of chars(10) and an indent of chars(20). At x 150 the
                // indent is hanging by chars(20) and the stored left indent is kept.
                if (child_x - x > 0) {
                    lineValue = Units.pixelsToChars(dis);
                    lineValue = Units.roundValue(lineValue);
                    hangIndent = Units.pixelsToChars(child_x - x);
                } else {
                	lineValue = pAttr.isLeftIndentInChars() ? pAttr.getLeftIndentChars() : Units.roundValue(Units.pixelsToChars(pAttr.getLeftIndent()));
                	hangIndent = Units.pixelsToChars(x - child_x);
                }
                
                vLineValue = hangIndent;                    	
                vLineValue = Units.roundValue(vLineValue);
                lineValue = hasNextLineView ? lineValue : -1;
                initVerRubberLine(x);
                break;
            default:
                return;
        }	 
        
        word.repaint();
    }

    /**
     * Shades each layout fragment of the paragraph by following getNextFrag. Only the first
     * fragment gets markers and the close icon, and paintBG is true for the last one. The value
     * label and rubber line follow only while a handle is active and the mouse is pressed or
     * dragging.
     */
    public void drawParaSpacingInfo(Graphics g) {
        PageContainerView pv = this.getParagraphView(word, offset);
        if ( pv != null) {
        	boolean isfirstf = true;
        	LayoutView frag = null;
    		while (pv != null) {
                frag = pv.getNextFrag();
                paintParaAdjustArea(g, pv, isfirstf, frag == null);
                pv = (PageContainerView) frag;
                isfirstf = false;
            }
        }

        if ( getActionType() == ADJUST_NO_SIDE ) {
            return;
        }
        if (!isPressed && !isDragged){
        	return;
        }
        float zoom = this.word.getZoom();
        Color oldColor = g.getColor();

        Color rectColor = new Color(0x34,0x39,0x35);
        	
        g.setColor(rectColor);
        	
        int actionType = getActionType();
        // Midpoint of the rubber line in zoomed pixels, used to anchor the label box.
        int posY = (int) ((rStartPoint.y + rEndPoint.y) * zoom) / 2;
        int posX = (int) ((rStartPoint.x + rEndPoint.x) * zoom) / 2;
        int width;
        int lineY;
        // Values show with two decimals, for example 1.5 as "1.50".
        NumberFormat nf = new DecimalFormat("0.00");
		String showStr = nf.format(lineValue);
		Rectangle rect;
		FloatRectangle lp;
        switch(actionType){
	        case ADJUST_TOP_SIDE:
	        	String topLabel = "段前间距:" + showStr + UnitLabels.LINE_UNIT;
	        	rect = g.getFontMetrics().getStringBounds(topLabel, null).getBounds();
	        	width = rect.width;
	        	// Dark box with the text inside, placed above the midpoint for the top side and
	        	// below it for the bottom side.
	        	g.fillRect(posX - width / 2 - 5, posY - rect.height - 15, width + 10, rect.height + 10);
	        	g.setColor(new Color(0xcb, 0xc6, 0xca));
	        	g.drawString(topLabel, posX - rect.width / 2, posY - 15);
	        	g.setColor(oldColor);
	        	break;
	        case ADJUST_BOTTOM_SIDE:
	        	String bottomLabel = "段后间距:" + showStr + UnitLabels.LINE_UNIT;
	        	rect = g.getFontMetrics().getStringBounds(bottomLabel, null).getBounds();
	        	width = rect.width;
	        	g.fillRect(posX - width / 2 - 5, posY + 5, width + 10, rect.height + 10);
	        	g.setColor(new Color(0xcb, 0xc6, 0xca));
	        	g.drawString(bottomLabel, posX - rect.width / 2, posY + rect.height + 6);
	        	g.setColor(oldColor);
	        	break;
	        case ADJUST_LEFT_SIDE:
	        	pv = this.getParagraphView(word, offset);
	        	if (pv == null) return;
            	lp = BorderUtil.getViewInComponent(pv, new FloatRectangle());
                lp.setBounds(lp.x * zoom, lp.y * zoom, lp.width * zoom, lp.height * zoom);
            	String leftLabel = "左缩进:" + showStr + "字符";
	        	rect = g.getFontMetrics().getStringBounds(leftLabel, null).getBounds();
	        	// The left and right indent labels sit at the paragraph's vertical centre, left of
	        	// the line for the left indent and right of it for the right indent.
	        	lineY = (int) (lp.y + lp.height / 2.0F);
	        	g.fillRect(posX - rect.width - 15, lineY - rect.height / 2 - 5, rect.width + 10, rect.height + 10);
	        	g.setColor(new Color(0xcb, 0xc6, 0xca));
	        	g.drawString(leftLabel, posX - rect.width - 10, lineY - rect.height / 2 + 10);
	        	g.setColor(oldColor);
	        	break;
	        case ADJUST_RIGHT_SIDE:
	        	pv = this.getParagraphView(word, offset);
	        	if (pv == null) return;
            	lp = BorderUtil.getViewInComponent(pv, new FloatRectangle());
                lp.setBounds(lp.x * zoom, lp.y * zoom, lp.width * zoom, lp.height * zoom);
            	String rightLabel = "右缩进:" + showStr + "字符";
	        	rect = g.getFontMetrics().getStringBounds(rightLabel, null).getBounds();
	        	lineY = (int) (lp.y + lp.height / 2.0F);
	        	g.fillRect(posX + 5, lineY - rect.height / 2 - 5, rect.width + 10, rect.height + 10);
	        	g.setColor(new Color(0xcb, 0xc6, 0xca));
	        	g.drawString(rightLabel, posX + 10, lineY - rect.height / 2 + 10);
	        	g.setColor(oldColor);
	        	break;
	        case ADJUST_FIRST_ROW:
	        case ADJUST_SECOND_ROW:
	        	pv = this.getParagraphView(word, offset);
	        	if (pv == null) return;
            	lp = BorderUtil.getViewInComponent(pv, new FloatRectangle());
                lp.setBounds(lp.x * zoom, lp.y * zoom, lp.width * zoom, lp.height * zoom);
                String  indentKind = isHanging ? "悬挂缩进" : "首行缩进";
                // The indent label is centred on the rubber line just above the paragraph's top
                // edge.
                if(vLineValue >= 0){
                	String indentLabel = indentKind + ": " +  nf.format(vLineValue) + "字符";                
                 	rect = g.getFontMetrics().getStringBounds(indentLabel, null).getBounds();
                 	width = rect.width;
                 	
                 	g.fillRect(posX - width / 2 - 5, (int) lp.y - rect.height - 15, width + 10, rect.height + 10);
                	g.setColor(new Color(0xcb, 0xc6, 0xca));
                	g.drawString(indentLabel, posX - rect.width / 2, (int) lp.y - 15);
                }
               
            	// The left-indent label anchors at the first line's x for a hanging second-row
            	// drag. For a first-row drag that is not hanging, it anchors at the paragraph's
            	// left edge; otherwise it stays at the rubber line.
            	if(actionType == ADJUST_SECOND_ROW){
            		if(isHanging){
                		posX = (int) (lp.x + pv.getChildView().getX() * zoom);
                	}                  	
                }else{
                	if(!isHanging){
                		posX = (int) lp.x; 
                	}
                }
                
                if(lineValue >= 0){
                	String leftIndentLabel = "左缩进:" + showStr + "字符";
                	rect = g.getFontMetrics().getStringBounds(leftIndentLabel, null).getBounds();
                
                	g.setColor(rectColor);
                
                	lineY = (int) (lp.y + lp.height / 2.0F);
                	g.fillRect(posX - rect.width - 15, lineY - rect.height / 2 - 5, rect.width + 10, rect.height + 10);
                	g.setColor(new Color(0xcb, 0xc6, 0xca));
                	g.drawString(leftIndentLabel, posX - rect.width - 10, lineY - rect.height / 2 + 10);                    
                }
                
	        	g.setColor(oldColor);
	        	break;
	        case ADJUST_NO_SIDE:
	        case ADJUST_CLOSE_EDIT:
	        default: 
	        	break;
        }
        // Drawn last and in XOR mode, over the label boxes.
        drawRubberLine(g);

    }

    /**
     * The flag is set before the paragraph is selected, so the repaint at the end already shows
     * the shaded area.
     */
    public void enterParaEditing() {
        isParaEditing = true;
        changeParaEditStatus(word.getSelectionStart());
        isStateChanged = true;
        word.fireStatusEvent();
        isStateChanged = false;
        word.repaint();
    }

    /**
     * Moves the caret to the last offset of the current selection, which collapses the
     * whole-paragraph selection when that offset is valid.
     */
    public void escapeParaEditing() {
        isParaEditing = false;
        isStateChanged = true;
        long pos = word.getSelectionEnd() - 1;
        if (EditorUtil.isValidOffset(word, pos)) {
            word.getCaret().moveCaret(pos);
        }
        word.fireStatusEvent();
        isStateChanged = false;
        word.repaint();
    }

    public int getActionType() {
        return this.actionType;
    }

    /**
     * Detached copy used only for its insets. Its top inset adds the previous view's bottom inset,
     * and its bottom inset adds the next view's top inset. Example: an own top of 10 and a
     * previous bottom of 6 give 16; with no neighbour nothing is added.
     */
    public PageContainerView getNewParaView(PageContainerView pv) {
        PageContainerView nv = new PageContainerView(pv.getElement());
        float itop = pv.getTopInset();
        float ibottom = pv.getBottomInset();
        float ileft = pv.getLeftInset();
        float iright = pv.getRightInset();
        PageContainerView next = (PageContainerView) pv.getNextView();
        ibottom += next != null ? next.getTopInset() : 0;
        PageContainerView pre = (PageContainerView) pv.getPreView();
        itop += pre != null ? pre.getBottomInset() : 0;
        nv.setTopInset(itop);
        nv.setBottomInset(ibottom);
        nv.setLeftInset(ileft);
        nv.setRightInset(iright);
        return nv;
    }

    /**
     * Point 20 pixels left of the paragraph's left inset edge, at its vertical centre, in zoomed
     * pixels. It is null when no view holds the selection start.
     */
    public Point getParaLocation() {
        long pos = word.getSelectionStart();
        PageContainerView pv = this.getParagraphView(word, pos);
        if (pv == null) return null;
        float zoom = this.word.getZoom();
        FloatRectangle lp = BorderUtil.getViewInComponent(pv, new FloatRectangle());
        float ileft = pv.getLeftInset();
        int posX = (int) ((lp.x - ileft) * zoom);
        int posY = (int) ((lp.y + lp.height / 2.0f) * zoom);
        return new Point(posX - 20, posY);
    }

    /**
     * A view of type 66 is narrowed to its child of type 3 that holds pos.
     */
    public PageContainerView getParagraphView(SimpleTextView textControl, long pos) {
        PageContainerView pv = BorderUtil.getContainerView(textControl,pos, false);
        if (pv == null) {
            return null;
        }
        if (pv.getType() == 4) {
        	pv = BorderUtil.getContainerView(textControl, pos, false);
        }else if(pv.getType() == 66){
            pv = getParaFormFrame(pv, pos);
        }
        return pv;
    }

    /**
     * Horizontal line across the whole component width at y = pos. The width is divided by the
     * zoom because drawRubberLine multiplies it back.
     */
    public void initHorRubberLine(int pos) {
    	if (isFirst) {
            setRubberLine(0, pos, (int) (word.getWidth() / word.getZoom()), pos);
            isFirst = false;
        } else {
            setRubberLine(0, pos, (int) (word.getWidth() / word.getZoom()), pos);
        }
    }

    /**
     * Vertical line down the whole component height at x = pos, in the same unzoomed units.
     */
    public void initVerRubberLine(int pos) {
        if (isFirst) {
            setRubberLine(pos, 0, pos, (int) (word.getHeight() / word.getZoom()));
            isFirst = false;
        } else {
            setRubberLine(pos, 0, pos, (int) (word.getHeight() / word.getZoom()));
        }
    }

    /**
     * Shades the paragraph plus its combined spacing above and below in translucent grey, then the
     * paragraph itself darker. For a normal paragraph it then draws the indent markers and the
     * close icon. Nothing is drawn outside paragraph-edit mode or when the format can't be read.
     */
    public void paintParaAdjustArea(Graphics g, PageContainerView pv, boolean isfirstf, boolean paintBG) {
        if (!isParaEditing) {
            return;
        }
        ParagraphAttribute pAttr = DialogAction.getParagraphFormat(this.word, this.word.getSelectionArray(), pv.getElement());
        if (pAttr == null) {
        	return;
        }
        FloatRectangle linePoint = BorderUtil.getViewInComponent(pv, new FloatRectangle());
        FloatRectangle points = BorderUtil.getViewInComponent(pv.getParent(), new FloatRectangle());
        float zoom = this.word.getZoom();
        Color g_color = g.getColor();
        Color alphaColor = new Color(140, 140, 140, 128);
        PageContainerView newParaView = getNewParaView(pv);
        float topInset = newParaView.getTopInset();
        float bottomInset = newParaView.getBottomInset();
        float posX, posY, wid1, wid2;
        posX = linePoint.x;
        posY = linePoint.y - topInset;
        wid1 = pv.getWidth();
        // Height includes the gaps from getNewParaView, so the shading also covers the space
        // before and after.
        wid2 = pv.getHeight() + topInset + bottomInset;
        FloatRectangle rc = new FloatRectangle(posX, posY, wid1, wid2);

        long start = pv.getStartOffset(pv.getDocument());
        int hfEditType = ElementFactory.getAreaIndex(start);
        boolean contain = false;
        contain = hfEditType == 0;
        // in the body text the area must not extend below the parent view
        if(rc.y + rc.height > points.y + pv.getParent().getHeight() && contain){
        	rc.height = points.y + pv.getParent().getHeight() - rc.y;
        }
        Graphics2D g2d = (Graphics2D) g;
        ActionFlagNames.fillArea(ShapeRenderer.getCanvas2(g2d), g, rc.x,
        		rc.y, rc.width, rc.height, zoom, alphaColor);
        alphaColor = new Color(0,0,0,100);
        ActionFlagNames.fillArea(ShapeRenderer.getCanvas2(g2d), g, linePoint.x,
        		linePoint.y, pv.getWidth(), pv.getHeight(), zoom, alphaColor);
        // A special paragraph keeps its shading but gets no markers or icon, matching the checks
        // that block dragging it.
        if(isSpecialPara(pv.getElement())){
        	return;
        }
        paintAdjustFSIndent(g2d, pv, linePoint.x, linePoint.y, isfirstf, paintBG);
        // Distance used to keep the close icon away from the middle of a short area; it is at
        // least 2.
        int iheight = (int) getFiteWidth(linePoint.width, rc.height, 20);
        if (iheight <= 0)  {
        	iheight = 2;
        }
        // The icon is centred horizontally on the area's right edge. A width of 0 or less, as for
        // an image that has not loaded, is replaced by the height.
        if (closeIcon != null && isfirstf) {
        	int h = closeIcon.getHeight(null);
        	int w = closeIcon.getWidth(null);
			if(w <= 0){
				w = h;
			}
			float rcTop = rc.y;
			float iconTop;
			// The icon is normally centred on the area's top edge. When half its height exceeds
			// rc.height/2 - iheight + 4, it is placed by the first formula instead.
			if(rcTop * zoom + h/2 > rcTop * zoom + rc.height/2f - iheight + 4){
				iconTop = rcTop * zoom + rc.height/2f - iheight - h/2 - 4;
			}else{
				iconTop = rcTop * zoom - h/2;
			}
			g.drawImage(closeIcon, (int) ((rc.x + rc.width) * zoom) - w/2, (int) iconTop, null);
        }
        if (rowIcon != null) {
        	rowIcon.getHeight(null);
        	rowIcon.getWidth(null);
		}
        if (colIcon != null) {
        	colIcon.getHeight(null);
        	colIcon.getWidth(null);
		}
        // Restores the colour saved at entry, which also undoes the marker colours set by
        // paintAdjustFSIndent.
        g.setColor(g_color);
    }

    /**
     * Absolute unzoomed bounds, found by adding the x and y of the view and of every ancestor.
     */
    public FloatRectangle getParaYPos(PageContainerView pv) {
        if (pv == null) {
            return null;
        }
        LayoutView parent = pv.getParent();
        float x = pv.getX();
        float y = pv.getY();
        while (parent != null) {
            x += parent.getX();
            y += parent.getY();
            parent = parent.getParent();
        }
        return new FloatRectangle(x, y, pv.getWidth(), pv.getHeight());
    }

    /**
     * Only an ElementSetter spanning exactly two offsets can count as special;
     * TextControl.isSpecialParagraph makes the final decision. Every other element returns false.
     */
    public boolean isSpecialPara(Element2 element){
    	if(element instanceof ElementSetter){
    		ElementSetter es = (ElementSetter) element;
    		long start = element.getStartOffset(word.getDocument());
    		long end = element.getEndOffset(word.getDocument());
    		if(end - start == 2){
    			return TextControl.isSpecialParagraph(word,start);
    		}
    	}
    	return false;
    }
    
    /**
     * With no handle active, the press selects the paragraph at the given offset and repaints only
     * when that paragraph changed. With a handle, it works on the stored offset and seeds
     * lineValue, vLineValue and isHanging from the current format, so the label starts at the
     * stored value. isPressed is set only after the view, format and special checks pass.
     */
    public void pressedParaEditing(long offset, Point p) {
        // startPoint is p itself, so the row cases below also move the caller's Point.
        startPoint = p;
        float value = 0;
        int actionType = getActionType();
        if (actionType == ADJUST_NO_SIDE) {
        	if (!changeParaEditStatus(offset)){
        		return;
            }
        } else {
        	PageContainerView pv = this.getParagraphView(word, this.offset);
        	if (pv == null) {
        		return;
            }
            ParagraphAttribute pAttr = DialogAction.getParagraphFormat(this.word, this.word.getSelectionArray(), pv.getElement());
            if (pAttr == null) {
            	return;
            }
            if(isSpecialPara(pv.getElement())){
            	return;
            }
        	FloatRectangle linePoint = BorderUtil.getViewInComponent(pv, new FloatRectangle());
            LayoutView fs = pv.getChildView();
            PageContainerView newParaView = getNewParaView(pv);
           	float posX, posY;
            posX = linePoint.x;
            posY = linePoint.y;
            float[] tinset = new float[4];
            tinset[0] = newParaView.getLeftInset();
            tinset[1] = newParaView.getTopInset();
            tinset[2] = newParaView.getRightInset();
            tinset[3] = newParaView.getBottomInset();
            isPressed = true;

            switch (actionType) {

                case ADJUST_TOP_SIDE:
                    value = tinset[1];
                    // The start value is the combined gap divided by the page line space, so it is
                    // in lines, like the drag result.
                    float lineSpacing = getPageLineSpace(pv);
                    lineValue = value/lineSpacing;
                	initHorRubberLine((int) p.q());
                    break;
                case ADJUST_BOTTOM_SIDE:
                    value = tinset[3];
                    lineSpacing = getPageLineSpace(pv);
                    lineValue = value/lineSpacing;
                	initHorRubberLine((int) p.q());
                    break;
                case ADJUST_LEFT_SIDE:
                	lineValue = pAttr.isLeftIndentInChars() ? pAttr.getLeftIndentChars() : Units.roundValue(Units.pixelsToChars(pAttr.getLeftIndent()));
                	initVerRubberLine((int)p.o());
                    break;
                case ADJUST_RIGHT_SIDE:
                	lineValue = pAttr.isRightIndentInChars() ? pAttr.getRightIndentChars() : Units.roundValue(Units.pixelsToChars(pAttr.getRightIndent()));
                	// Saved so that right-side drags can add the dragged chars to the indent held
                	// at press.
                	rinsetG = lineValue;
                	initVerRubberLine((int)p.o());
                    break;
                case ADJUST_FIRST_ROW:
                    if (fs == null) {
                    	break;
                    }
                    // Moves startPoint onto the first line's origin, the same point where
                    // paintAdjustFSIndent draws the marker.
                    posX += fs.getX();
                    posY += fs.getY();
                    posX = (int) posX;
                    posY = (int) posY;
                    startPoint.setLocation((int) posX, (int) posY);
                    initVerRubberLine((int)posX);
                    float wid = pAttr.isLeftIndentInChars() ? pAttr.getLeftIndentChars() : Units.roundValue(Units.pixelsToChars(pAttr.getLeftIndent()));
                    lineValue = wid;
                    
                    // A single-line paragraph starts with -1, which hides the left-indent label.
                    if (null == fs.getNextView()) {
                    	lineValue = -1;
                    }  
                    boolean flg = pAttr.isSpecialIndentInChars();
                    int style = pAttr.getSpecialIndentType();
                    
                    float vLineV = flg ? pAttr.getSpecialIndentChars() 
            				: Units.roundValue(Units.pixelsToChars(pAttr.getSpecialIndent()));
                    vLineValue = vLineV;
                    // Type 2 is the hanging indent, the same code that releaseParaEditing writes.
                    isHanging = style == 2;
                    break;
                case ADJUST_SECOND_ROW:
                	if(fs == null){
                		break;
                	}
                	// Picks the same line as the second marker: the second child, or the third
                	// when there are exactly three. Without one the seed values stay as they were.
                	int pos = pv.getChildCount();
                	fs = pos > 1 ? fs.getNextView() : null;
           		    if(pos == 3){
           		    	fs = fs.getNextView();
           		    }
            		if(fs == null){
            			break;
            		}
                    posX += fs.getX();
                    posY += fs.getY();
                    posX = (int) posX;
                    posY = (int) posY;
                    startPoint.setLocation((int) posX, (int) posY);
                    initVerRubberLine((int)posX);
                    
                    wid = pAttr.isLeftIndentInChars() ? pAttr.getLeftIndentChars() : Units.roundValue(Units.pixelsToChars(pAttr.getLeftIndent()));
                    lineValue = wid;                        
                   
                     
                    flg = pAttr.isSpecialIndentInChars();
                    style = pAttr.getSpecialIndentType();
                    vLineV = flg ? pAttr.getSpecialIndentChars() 
            				: Units.roundValue(Units.pixelsToChars(pAttr.getSpecialIndent()));
                    vLineValue = vLineV;
                    isHanging = style == 2;
                    
                    break;
                
                case ADJUST_CLOSE_EDIT:
                    // Returns without its own repaint because escapeParaEditing repaints.
                    escapeParaEditing();
                    return;
            }
        }
        this.word.repaint();
    }

    /**
     * Writes the dragged value as a paragraph format, but only when a handle is active and a drag
     * happened. It returns true whenever a handle is active, and false otherwise after setting
     * cursor 1. A special or missing paragraph returns true at once and leaves the pressed and
     * dragged flags set.
     */
    public boolean releaseParaEditing(Point p) {
    	int actionType = getActionType();
    	
        if ((actionType != ADJUST_NO_SIDE) && isDragged) {
        	PageContainerView pv = this.getParagraphView(word, this.offset);
        	if(pv == null || isSpecialPara(pv.getElement())){
        		return true;
        	}       	
        	Document2 document = pv.getDocument();
            switch (actionType) {
                case ADJUST_TOP_SIDE:
                	 // Space before is written in lines from lineValue. When a previous view
                	 // exists, its space after is reset in the same formatPara call, using the
                	 // range given in the long array.
                	 ParagraphAttribute pattr = new ParagraphAttribute();
	                 pattr.setFormatChanged(true);
	                 pattr.setBeforeSpaceChar(lineValue);
	                 pattr.markBeforeSpaceSet(true);
	                 pattr.setBeforeSpaceByChar(true);
	                 if(pv.getPreView() != null){
	                     Element2 e = pv.getPreView().getElement();
	                     long start = e.getStartOffset(document);
	                     long end = e.getEndOffset(document);
	                     
	                     // the previous paragraph's space after is reset
	                     ParagraphAttribute tempAttr = new ParagraphAttribute();
	                     tempAttr.setFormatChanged(true);
	                     tempAttr.setAfterSpaceChar(0);
	                     tempAttr.markAfterSpaceSet(true);
	                     tempAttr.setAfterSpaceByChar(true);
	                     
	                     ((WPEditActions) this.word.getActionManager()).formatPara(this.word,
	                    		 MainApp.getInstance().getActiveMediator(), pattr, tempAttr,
	                             new long[]{1, 0, start, end});
	                 }else{
					 this.word.getActionManager().formatPara(this.word, MainApp.getInstance().getActiveMediator(),
							 pattr);
	                 }
                 ((EWord) this.word).getCtrlYHandler().setDialogModel(2, pattr);

                    isDragged = false;
                    isPressed = false;
                    this.word.repaint();
                    break;
                case ADJUST_BOTTOM_SIDE: 
                	pattr = new ParagraphAttribute();
                    pattr.setFormatChanged(true);
                    pattr.setAfterSpaceChar(lineValue);
                    pattr.markAfterSpaceSet(true);
                    pattr.setAfterSpaceByChar(true);
                    // Mirror of the top side: space after comes from lineValue, and the next
                    // paragraph's space before is set to 0 in the same call.
                    if(pv.getNextView() != null){
                        Element2 e = pv.getNextView().getElement();
                        long start = e.getStartOffset(document);
                        long end = e.getEndOffset(document);
                        
                        // the next paragraph's space before is reset
                        ParagraphAttribute tempAttr = new ParagraphAttribute();
                        tempAttr.setFormatChanged(true);
                        tempAttr.setBeforeSpaceChar(0);
                        tempAttr.markBeforeSpaceSet(true);
                        tempAttr.setBeforeSpaceByChar(true);
                        
                        ((WPEditActions) this.word.getActionManager()).formatPara(this.word,
                       		 MainApp.getInstance().getActiveMediator(), pattr, tempAttr,
                                new long[]{1, 0, start, end});
                    }else{
                    	this.word.getActionManager().formatPara(this.word, MainApp.getInstance().getActiveMediator(),
                       		 pattr);
                    }
                    	
                ((EWord) this.word).getCtrlYHandler().setDialogModel(2, pattr);

                    isDragged = false;

                    isPressed = false;
                    this.word.repaint();
                    break;
                    
                case ADJUST_LEFT_SIDE:
                	
                	 // Left indent is always written in chars, here and for the right indent
                	 // below.
                	 pattr = new ParagraphAttribute();
                     pattr.setFormatChanged(true);
                     pattr.markLeftIndentSet(true);
                     pattr.setLeftIndentInChars(true);
                     pattr.setLeftIndentChars(lineValue);
                     this.word.getActionManager().formatPara(this.word, MainApp.getInstance().getActiveMediator(),
                       		 pattr);
                     ((EWord) this.word).getCtrlYHandler().setDialogModel(2, pattr);

                     isDragged = false;
                     isPressed = false;
                     this.word.repaint();                 
                     break;
                case ADJUST_RIGHT_SIDE:

                	 pattr = new ParagraphAttribute();
                     pattr.setFormatChanged(true);
                     pattr.markRightIndentSet(true);
                     pattr.setRightIndentInChars(true);
                     pattr.setRightIndentChars(lineValue);
                     this.word.getActionManager().formatPara(this.word, MainApp.getInstance().getActiveMediator(),
                       		 pattr);
                     ((EWord) this.word).getCtrlYHandler().setDialogModel(2, pattr);

                     isDragged = false;
                     isPressed = false;
                     this.word.repaint();
                    break;
                case ADJUST_FIRST_ROW:
                case ADJUST_SECOND_ROW:
                	 pattr = new ParagraphAttribute();
                     pattr.setFormatChanged(true);
                     ParagraphAttribute pAttr = DialogAction.getParagraphFormat(this.word, this.word.getSelectionArray(), pv.getElement());
                     // Current left indent, rounded to chars, for comparison with the dragged
                     // value.
                     float value = pAttr.isLeftIndentInChars() ? Units.unitsToPixels(Units.charsToUnits(pAttr.getLeftIndentChars())) : pAttr.getLeftIndent();  
                     value = Units.roundValue(Units.pixelsToChars(value));
                     
                     // The left indent is written only for paragraphs with more than one line and
                     // only when the drag changed it. The special indent and its type are always
                     // written.
                     if(lineValue >= 0 && lineValue != value){
                    	 pattr.markLeftIndentSet(true);
                    	 pattr.setLeftIndentInChars(true);
                         pattr.setLeftIndentChars(lineValue);
                     }                    
                     
                     pattr.markSpecialIndentSet(true);
                     pattr.setSpecialIndentInChars(true);
                     pattr.setSpecialIndentChars(vLineValue);
                     pattr.markSpecialIndentTypeSet(true);
                     
                     pattr.setSpecialIndentType(isHanging ? 2 : 1);
                     
                     this.word.getActionManager().formatPara(this.word, MainApp.getInstance().getActiveMediator(),
                       		 pattr);
                     ((EWord) this.word).getCtrlYHandler().setDialogModel(2, pattr);

                     isDragged = false;
                     isPressed = false;

                     this.word.repaint();
                     break;
            }
        
        	
        }
        // A press without a drag only clears the flags and repaints. After a completed drag
        // isPressed is already false, so that path falls to the cursor reset and still returns
        // true.
        if ((actionType != ADJUST_NO_SIDE) &&  isPressed) {
            isDragged = false;
            isPressed = false;
            this.word.repaint();
            return true;

        } else {

        	this.word.getMouseManager().getMouseHandler().getCursorControl().setCursor(1);
        }
        return (actionType != ADJUST_NO_SIDE);
    }

    /**
     * Must be set before pressedParaEditing, because press, drag, paint and release all branch on
     * it.
     */
    public void setActionType(int type) {
        this.actionType = type;
    }

    /**
     * Leaves paragraph-edit mode. Status 0 fires the event with isStateChanged raised; any other
     * status fires it with the flag false.
     */
    public void switchPerform(int status) {
       isParaEditing = false;
        if (status == 0) {
            isStateChanged = true;
            word.fireStatusEvent();
            isStateChanged = false;
        } else {
            word.fireStatusEvent();
        }
        word.repaint();

    }
 
}
