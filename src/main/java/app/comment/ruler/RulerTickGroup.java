/*
 * Ruler node group whose behaviour depends on its type code: when attached to a parent it builds
 * its own child nodes, it lays out ticks from the view's ERulerInfo, and it draws as a bar, thumb
 * or marker tick or through its children. The layout methods fill tickPositions and tickWidths,
 * one slot per child, and push positions into the children's values. A child group reads its own
 * slot back through getParent and getIndex while drawing, so layout has to run before children
 * draw. relayout dispatches type 26 to layoutCountTicks and type 27 to layoutIndexTicks.
 */
package app.comment.ruler;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.android.java.awt.Color;
import com.android.java.awt.Rectangle;
import com.syrotro.office.base.R;

import emo.commonkit.Units;
import app.comment.ruler.RulerConstants;
import emo.ebeans.Theme;
import emo.main.OfficeBaseApplication;

public class RulerTickGroup extends RulerNodeGroup {

    /**
     * Start x of each child's tick in pixels, already scaled, indexed like children.
     */
    private int[] tickPositions;
    /**
     * Tick width per child, parallel to tickPositions.
     */
    private int[] tickWidths;
    /**
     * Null until built, and replaced whenever a layout finds that the required child count has
     * changed.
     */
    private Element2[] children;
    /**
     * A mismatch with the current flag makes updateTickLayout rebuild its children as the other
     * child type.
     */
    private boolean isVertical; // last value of ERulerInfo.getHidden() the children were built for
    /**
     * Cached after the first decode in loadThumbImage.
     */
    private com.android.java.awt.Image thumbImage;

	public RulerTickGroup(int type, int index) {
		super(type, index);
	}
	
	public RulerTickGroup(int type, int index, int flags){
		super(type, index, flags);
	}
	
	/**
	 * Decodes the drawable only on the first call and wraps it in a BufferedImage with type
	 * argument 2; later calls return the cached image.
	 */
	private com.android.java.awt.Image loadThumbImage() {
		if(thumbImage==null){
			Bitmap b = BitmapFactory.decodeResource(OfficeBaseApplication
					.getInstance().getResources(), R.drawable.ic_3025);

			thumbImage = new com.android.java.awt.image.BufferedImage(b, b.getWidth(), b.getHeight(),
					2);
		}
		return thumbImage;
	}

    /**
     * Lays out edgeCount + 1 value children of code 29 from startX and the running sum of edge
     * widths. Example with scale 1, startX 10, one edge of 100, gaps [4, 3]: c = 2, tick 0 starts
     * at 10 with width 4 and value 10; there are no middle ticks; the last edge is at 110, the
     * width is the larger of 3 and LAST_TICK_WIDTH, and the tick starts that far left of 110 with
     * value 110.
     */
    public void layoutIndexTicks() {  
    	ERulerView view = getView(); 
    	ERulerInfo rulerinfo = getView().getERulerInfo();  
        // With no ruler info all three arrays are nulled, so getChildCount reports 0.
        if(rulerinfo == null){
            children = null;
            tickPositions = null;
            tickWidths = null;
            return;
        }
        int tabCount = rulerinfo.getEdgeCount();
        // Zero edges leave empty arrays rather than null; both cases give zero children.
        if(tabCount == 0) {
        	children = new Element2[0];
            tickPositions = new int[0];
            tickWidths = new int[0];
            return;
        }
        int c = tabCount + 1;
        // Children are recreated only when the count changes, so existing nodes are kept across
        // layouts with the same edge count.
        if(children == null || c != children.length){
            children = new Element2[c];            
            // create required nodes
            for(int i =0; i < c; i++){                	
                children[i] = RulerNodeFactory.createIndexedNode(29, i);              
                // Each child is handed this group through addChild, the same call that this
                // class's own addChild treats as attaching to a parent.
                children[i].addChild(this);
            }     
            tickPositions = new int[children.length];
            tickWidths = new int[children.length];
        }
        // calculate tick bounds
        float scale = 1.0f; // if in animation scale is not 1.0f
        // While the view animates, every coordinate is multiplied by the ruler info's scale.
        if (view.animating) {
        	scale = rulerinfo.scale;
        }
        float x = rulerinfo.startX;    
        tickPositions[0] = (int) (scale * x);
        // Adding 0.5f before the int cast rounds non-negative widths to the nearest pixel, while
        // positions are truncated.
        tickWidths[0] = (int) (scale *  rulerinfo.gaps[0] + 0.5f);      
        RulerValueNode nt = (RulerValueNode)children[0];
        nt.setValue(tickPositions[0]);  
        //middle
        for(int i = 1; i < c-1; i++) {
        	x = x + rulerinfo.getEdgeAt(i-1);
        	// A middle tick starts gaps[2i-1] left of its edge and spans gaps[2i-1] + gaps[2i], so
        	// gaps needs at least 2c - 2 entries.
        	tickPositions[i] = (int) (scale * (x - rulerinfo.gaps[2*i-1])); 
        	tickWidths[i] = (int) (scale *  (rulerinfo.gaps[2*i-1] + rulerinfo.gaps[2*i]) + 0.5f);
        	// Widths under 6 pixels are widened to 6 without moving the tick's start.
        	if(tickWidths[i] < 6){
        		tickWidths[i] = 6;
        	}           	        	
        	// position value node
            nt = (RulerValueNode)children[i];   
            // The value node gets the edge x itself, not the tick's start.
            nt.setValue((int) (scale * x)); 
        }
        // last tick
        x = x + rulerinfo.getEdgeAt(c-2);
        // The last tick uses gaps[2c-3], is at least LAST_TICK_WIDTH wide, and ends exactly at the
        // final edge.
        float lstTickWdth = scale * rulerinfo.gaps[2*c-3];
        if(lstTickWdth< RulerConstants.LAST_TICK_WIDTH){
        	lstTickWdth = RulerConstants.LAST_TICK_WIDTH;
        }        
        tickPositions[c-1] = (int) (scale * x - lstTickWdth);
        tickWidths[c-1] = (int) (lstTickWdth + 0.5f);    
        // The 6-pixel floor is applied again after rounding.
        if(tickWidths[c-1] < 6){
    		tickWidths[c-1] = 6;
    	}
        nt = (RulerValueNode)children[c-1]; 
        nt.setValue((int) (scale * x));       
    }
    /**
     * Draws this child's slot of the parent group as a frame-coloured bar of the parent's tick
     * width, or 2 pixels wide when that width is 0. When the width exceeds 6 it adds two white 2
     * by 8 grips just inside each end; e.g. x 40 and width 20 put the grips at 41 and 57. The
     * previous colour is restored at the end.
     */
    public void drawBarTicks(com.android.java.awt.Graphics g){
        // The parent has to be a RulerTickGroup whose arrays have a slot at getIndex().
        RulerTickGroup p = (RulerTickGroup)getParent();      
        
		Color re = g.getColor();
		g.setColor(Theme.frameColor);
        int y = RulerConstants.TICK_LOWER_Y;

        if(p.getTickWidth(getIndex()) == 0){
            g.fillRect(p.getTickX(getIndex()), y, 2, RulerConstants.TICK_HEIGHT);
        }else{
            g.fillRect(p.getTickX(getIndex()), y, p.getTickWidth(getIndex()), RulerConstants.TICK_HEIGHT);
        }
        
        if ((p.getTickWidth(getIndex()) - 6) > 0){
		        int h = 8;
		        y = RulerConstants.TICK_LOWER_Y + (RulerConstants.TICK_HEIGHT - h)/2;
		        g.setColor(Color.white);
		        g.fillRect(p.getTickX(getIndex()) + 1, y, 2, h);
		        g.fillRect(p.getTickX(getIndex())+p.getTickWidth(getIndex())-1-2, y, 2, h);
        }
        g.setColor(re);		    
    }
    /**
     * With no hovered node the arrow marker is drawn at this node's rounded position. With a
     * hovered node it is drawn only when the hovered position lies past the anchor or the page
     * index is not 3, and also the page index is not 2 and the view is not snapped.
     */
    public void drawMarkerTick(com.android.java.awt.Graphics g){
    	ERulerView view = getView();
        AwManager manager = (AwManager)view.getUI();
        
        if(manager.hovered != null) {        
	        if(manager.hovered.position > manager.anchor.position || view.info.pageIndex != 3){	        	
	        	if(view.info.pageIndex != 2 && !view.info.snapped) { 
	        		MarkerDrawer.drawArrowMarker(g, RulerPainter.toRoundedInt(position), ERulerView.getEndMargin(view, view.getOrientation()), view.info.styleRight);
	        	}
	        }
        }else {
        	MarkerDrawer.drawArrowMarker(g, RulerPainter.toRoundedInt(position), ERulerView.getEndMargin(view, view.getOrientation()), view.info.styleRight);
        }
    }
    /**
     * Draws the bar as drawBarTicks does, then centres the thumb image on the tick when the tick
     * width + 2 is at least the image width. Grips are added only when that slack reaches 6; e.g.
     * image width 10 and tick width 20 give slack 12, so both grips are drawn and the image starts
     * 5 pixels right of the tick's start.
     */
    public void drawThumbTicks(com.android.java.awt.Graphics g){
        RulerTickGroup p = (RulerTickGroup)getParent();      
        
		Color re = g.getColor();
		g.setColor(Theme.frameColor);
        int y = RulerConstants.TICK_LOWER_Y;

        if(p.getTickWidth(getIndex()) == 0){
            g.fillRect(p.getTickX(getIndex()), y, 2, RulerConstants.TICK_HEIGHT);
        }else{
            g.fillRect(p.getTickX(getIndex()), y, p.getTickWidth(getIndex()), RulerConstants.TICK_HEIGHT);
        }     
        
        com.android.java.awt.Image image  = loadThumbImage();
        int width = p.getTickWidth(getIndex())-image.getWidth(null)+2;		
		if(width>=0){	
			int x = p.getTickX(getIndex());
	        y = RulerConstants.TICK_LOWER_Y + (RulerConstants.TICK_HEIGHT - 8)/2;
	        if(width>=6){
		        g.setColor(Color.white);
		        g.fillRect(x+1, y, 2, 8);
		        g.fillRect(x+p.getTickWidth(getIndex())-1-2, y, 2, 8);
	        }  
	        x = p.getTickX(getIndex())+p.getTickWidth(getIndex())/2;				
			
		    int imageX = x - image.getWidth(null)/2;
		    int imageY = RulerConstants.TICK_LOWER_Y 
		    		+ (RulerConstants.TICK_HEIGHT - image.getHeight(null))/2;
		    g.drawImage(image, imageX, imageY, null);
		}
		
		
		g.setColor(re);

    }
    /**
     * Attaches to the parent and, only for a non-null parent, creates a code-21 child and a
     * code-20 child, which updateTickLayout later sets to the tick's left and right edges. A null
     * parent leaves the existing children as they are.
     */
    public void initBarChildren(Element2 parent){
        super.addChild(parent);
        if(parent != null){
            children = new Element2[2];
            children[0] = RulerNodeFactory.createNode(21);
            children[0].addChild(this);
            children[1] = RulerNodeFactory.createNode(20);
            children[1].addChild(this);
        }
    }

    /**
     * Builds the code-3 and code-4 children that getFirstChild and getSecondChild return.
     */
    public void  initSingleChildren(Element2 parent){
    	super.addChild(parent);
    	if (parent != null) {
    		children = new Element2[2];
    		children[0] = RulerNodeFactory.createNode(3);
    		children[0].addChild(this);
    		children[1] = RulerNodeFactory.createNode(4);
    		children[1].addChild(this);
    	}
    }
    
    /**
     * The three children, codes 24, 23 and 25, are later set by updateTickLayout to the left edge,
     * the right edge and the centre.
     */
    public void initTripleChildren(Element2 parent){
        super.addChild(parent);
        if(parent != null){
            children = new Element2[3];
            children[0] = RulerNodeFactory.createNode(24);
            children[0].addChild(this);
            children[1] = RulerNodeFactory.createNode(23);
            children[1].addChild(this);
            children[2] = RulerNodeFactory.createNode(25);
            children[2].addChild(this);
        }
    }
    /**
     * Creates one code-28 child per width count, with the arrays sized to match; layoutCountTicks
     * needs count + 1 and rebuilds the children on its first run.
     */
    public void initIndexChildren(Element2 parent){
        super.addChild(parent);
        if(parent != null){
            int count = getView().getERulerInfo().getWidthCount();
            children = new Element2[count];
            tickPositions = new int[count];
            tickWidths = new int[count];
            for(int i = 0; i < count; i++){
                children[i] = RulerNodeFactory.createIndexedNode(28, i);
                children[i].addChild(this);
            }
        }
    }
    /**
     * Same as initIndexChildren but uses the edge count and code 29; layoutIndexTicks later
     * resizes to count + 1.
     */
    public void initCountChildren(Element2 parent){
        super.addChild(parent);
        if(parent != null){
            int count = getView().getERulerInfo().getEdgeCount();
            children = new Element2[count];
            tickPositions = new int[count];
            tickWidths = new int[count];
            for(int i = 0; i < count; i++){
                children[i] = RulerNodeFactory.createIndexedNode(29, i);
                children[i].addChild(this);
            }
        }
    }
    @Override
    public Rectangle computeBounds(Rectangle b){
    	// Type 1 uses a fixed-size hit box around its position instead of the inherited bounds.
    	if(getType() == 1){
    		computeSmallBounds(b);
    	}else{
    		super.computeBounds(b);
    	}
    	return b;
    }
    @Override
    public int getChildCount(){
        return children != null ? children.length : 0;
    }

	@Override
    public void draw(com.android.java.awt.Graphics g){
		ERulerView view = getView();
		// When the view's info sets breakBefore, nothing is drawn, children included.
		if (view.info.breakBefore) {
			return;
		}
		
		switch (getType()) 
		{
		case 19:			
			drawBarTicks(g);
			break;
					
		case 1:
			drawMarkerTick(g);
			break;
		case 22:
			drawThumbTicks(g);
			break;
			
		default:
			super.draw(g);
			break;
		}

        // With snapToGrid on, a red outline of the computed bounds is drawn over the node and the
        // previous colour is kept.
        if(view.snapToGrid){
            Rectangle rect = new Rectangle();
            computeBounds(rect);
            Color c = g.getColor();
            g.setColor(Color.red);
            g.drawRect(rect.x, rect.y, rect.width, rect.height);
    	    g.setColor(c);
        }
    }
    @Override
    public void addChild(Element2 p){
    	// Attaching runs the builder for this type; other types only attach.
    	switch(getType()){
    	case 26:
    		initIndexChildren(p);
    		break;
    	case 27:
    		initCountChildren(p);
    		break;    
    	case 19:
    		initBarChildren(p);
    		break;
    	case 1:
    		initSingleChildren(p);
    		break;
    	case 22:
    		initTripleChildren(p);
    		break;
    	default:
    		super.addChild(p);
    	}
    } 
	@Override
	public Element2 getChild(int i) {
		// Throws if children is null or i is out of range; callers bound i by getChildCount.
		return children[i];
	}
	public Rectangle computeSmallBounds(Rectangle b){
		// The half-width is DPI/18 but at least 5; e.g. DPI 160 gives 8 (8.88 truncated), so the
		// box spans position-8 to position+8 and is 14 high from TICK_UPPER_Y.
		int w = (int)(Units.DPI / 18.0f);
		if(w < 5){
			w = 5;
		}
		b.x = (int)position - w;
		b.y = RulerConstants.TICK_UPPER_Y;
		b.height = 14;
		b.width = w * 2;
		return b;
	}
    /**
     * Valid only once children holds RulerValueNode instances, as initSingleChildren creates them.
     */
    public RulerValueNode getFirstChild(){
    	return (RulerValueNode)children[0];
    }
    public RulerValueNode getSecondChild(){
    	return  (RulerValueNode)children[1];
    }	
    protected int getTickX(int i){
    	return tickPositions[i];
    }
    protected int getTickWidth(int i){
    	return tickWidths[i];
    }
    /**
     * Lays out tickCount - 1 sub-groups, bar groups (code 19) when getHidden() is true and thumb
     * groups (code 22) otherwise. Each tick starts at the previous end plus the third-level
     * reading, and its width is the second-level reading; both are scaled and then shifted by the
     * scaled margin. Example with scale 1, margin 20, readings 5 and 30 at i = 0: x is 5, end is
     * 35, the position is 25 and the width 30.
     */
    public void updateTickLayout() {    	
    	ERulerView view = getView(); 
    	ERulerInfo rulerinfo = view.getERulerInfo();       
        if(rulerinfo != null) {
        	int sections = rulerinfo.getTickCount();
        	boolean visible = rulerinfo.getHidden();
        	
        	int c = sections - 1;
        	if(c > 0){
        		// Rebuilds when children are missing, the count changed, or the hidden flag
        		// flipped, because the two child types differ.
        		if(children == null ||  c != children.length || isVertical != visible){
	        		isVertical = visible;
	                children = new RulerNodeGroup[c];
	                // create required nodes
	                if(visible){
	                	for(int i =0; i < c; i++){
	                		// Codes 19 and 22 always get a RulerTickGroup from the factory, so the
	                		// cast holds, and addChild(this) runs that child's bar or triple
	                		// builder.
	                		children[i] = (RulerTickGroup)RulerNodeFactory.createOptionalNode(19, i);
	                		children[i].addChild(this);
	                	}
	                }else{
						for (int i = 0; i < c; i++) {
							children[i] = (RulerTickGroup) RulerNodeFactory.createOptionalNode(22, i);
							children[i].addChild(this);
						}
	                }       
	                tickPositions = new int[children.length];
	                tickWidths = new int[children.length];
        		}
	        	// calculate tick bounds
	            float scale = 1.0f; // if in animation scale is not 1.0f
	            if (view.animating) {
	            	scale = rulerinfo.scale;
	            }
	        	float margin = scale * (rulerinfo.borders[0]
	        	                        + (rulerinfo.paddings[1]
	        	                        + rulerinfo.insets[1]));       	
	        	float end = 0;
	            for(int i = 0; i < c; i++){                	
	                float x = end + RulerPainter.readThirdLevel(rulerinfo, i);
	                float w = RulerPainter.readSecondLevel(rulerinfo, i);
	                // end accumulates unscaled values; scaling is applied to each tick only after
	                // end has been updated.
	                end = x + w;
	                if(scale != 1){
	                	x *= scale;
	                	w *= scale;
	                }
	                // margin is already scaled, so it is added after x.
	                x += margin;
	                tickPositions[i] = (int) (x + 0.5f);
	                tickWidths[i] = (int) (w + 0.5f);
	            }   
	            // position tick subnodes
	            if(visible) {
	            	RulerTickGroup pttg = null;
	            	for(int i = 0; i<c; i++){
	            		pttg = (RulerTickGroup)children[i];
	            		// The sub-group's value nodes get the tick's left and right edges; thumb
	            		// groups also get the midpoint, e.g. position 25 and width 30 give 25, 55
	            		// and 40.
	            		pttg.getChild(0).setValue(tickPositions[i]);            		
	            		pttg.getChild(1).setValue(tickPositions[i] + tickWidths[i]); 
	            	} 
	            }else{
	            	RulerTickGroup pttg = null;
	            	for(int i = 0; i<c; i++){
	            		pttg = (RulerTickGroup)children[i];
	            		pttg.getChild(0).setValue(tickPositions[i]);            		
	            		pttg.getChild(1).setValue(tickPositions[i] + tickWidths[i]);
	            		pttg.getChild(2).setValue(tickPositions[i] + tickWidths[i]/2);
	            	}
	            }
	            return;
        	}
        	// detach the existing tick nodes
        	int count  = getChildCount();
        	for (int i = 0; i < count; i++) {
        		getChild(i).addChild(null);
        	}
        }
        // Reached when ruler info is null or there are fewer than two ticks.
        children = null; 
        tickPositions = null;
        tickWidths = null;
    }
	public void relayout() {
		switch (getType()) {
		case 26:
			layoutCountTicks();
			break;
		case 27:
			layoutIndexTicks();
			break;
		default:
			break;
		}
	}
	
	/**
	 * Counterpart of layoutIndexTicks using endX, widths, offsets and code-28 children. The first
	 * tick starts 6 pixels left of endX and is offsets[0] + 6 + LAST_TICK_WIDTH wide; e.g. with
	 * scale 1, endX 50 and offsets[0] 4 it starts at 44 with value 50. The last tick is
	 * offsets[2c-3] + 6 wide with no minimum.
	 */
	public void layoutCountTicks() {    	
    	ERulerView view = getView(); 
    	ERulerInfo rulerinfo = getView().getERulerInfo();     
        if(rulerinfo == null){
            children = null;
            tickPositions = null;
            tickWidths = null;
            return;
        }      
           
        int c = rulerinfo.getWidthCount();
        if(c == 0) {
        	children = new Element2[0];
            tickPositions = new int[0];
            tickWidths = new int[0];
            return;
        }
        c = c + 1;
        if(children == null || c != children.length){
            children = new Element2[c];            
            // create required nodes
            for(int i =0; i < c; i++){                	
                children[i] = RulerNodeFactory.createIndexedNode(28, i);              
                children[i].addChild(this);
            }  
            tickPositions = new int[children.length];
            tickWidths = new int[children.length];
        }
        // calculate tick bounds
        float scale = 1.0f; // if in animation scale is not 1.0f
        if (view.animating) {
        	scale = rulerinfo.scale;
        }       
                
        float x = rulerinfo.endX; 
        tickPositions[0] = (int) (scale * (x-6));
        tickWidths[0] = (int) (scale *  (rulerinfo.offsets[0] + 6 + RulerConstants.LAST_TICK_WIDTH) + 0.5f);             
        RulerValueNode nt = (RulerValueNode)children[0];
        nt.setValue((int) (scale * x)); 
        //middle
        for(int i = 1; i < c-1; i++) {
        	x = x + rulerinfo.getWidthAt(i-1);
        	// As in layoutIndexTicks, offsets needs at least 2c - 2 entries, and middle widths are
        	// raised to 6 if smaller.
        	tickPositions[i] = (int) (scale * (x - rulerinfo.offsets[2*i-1])); 
        	tickWidths[i] = (int) (scale *  (rulerinfo.offsets[2*i-1] + rulerinfo.offsets[2*i]) + 0.5f);
        	if(tickWidths[i] < 6){
        		tickWidths[i] = 6;
        	}            	        	        	
        	nt = (RulerValueNode)children[i];      
        	nt.setValue((int) (scale * x));
        }
        // last tick
        x = x + rulerinfo.getWidthAt(c-2); 
        tickPositions[c-1] = (int) (scale * (x - rulerinfo.offsets[2*c-3]));
        tickWidths[c-1] = (int) (scale *  (rulerinfo.offsets[2*c-3] + 6) + 0.5f);
        nt = (RulerValueNode)children[c-1];            
        nt.setValue((int) (scale * x));    
    }
}
