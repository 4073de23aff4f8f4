/*
 * Base for ruler nodes that own children. Hit testing and drawing walk the children through
 * getChildCount and the subclass's getChild, while press, release and move events do nothing here.
 */
package app.comment.ruler;

import android.view.MotionEvent;

import com.android.java.awt.Rectangle;

public abstract class RulerNodeGroup extends Element2 {
    /**
     * Scratch rectangle that findNodeAt reuses for every leaf bounds test, so that state is shared
     * across calls on one instance.
     */
    private Rectangle bounds = new Rectangle();

    RulerNodeGroup(int type){
        super(type);
    }
    public RulerNodeGroup(int type, int index){
        super(type, index);
    }
    public RulerNodeGroup(int type, int index, int flags){
    	super(type, index, flags);
    }
    /* find the leaf node located at the specified point */
    @Override
    public Element2 findNodeAt(int x, int y){
        // Depth-first search in child order: the first leaf whose bounds contain the point wins, a
        // child that has children is searched instead of tested itself, and the result is null
        // when nothing matches.
        int n = this.getChildCount();
        for(int i = 0; i < n; i++){
            Element2 one = this.getChild(i);
            if(one.getChildCount() == 0){
                if(one.computeBounds(bounds).contains(x,y))
                    return one;
            }else{
                // recursively find
            	Element2 p = one.findNodeAt(x,y);
                if(p != null)
                    return p;
            }
        }
        return null;
    }
    @Override
    public void onPress(MotionEvent event){    	
    }
    @Override
    public void onRelease(MotionEvent event){
    	
    }
    @Override
    public void onMove(MotionEvent event, boolean snap){
    	
    }
    @Override 
    public void draw(com.android.java.awt.Graphics g){
    	int n = getChildCount();
    	for(int i = 0; i < n; i++){
    		getChild(i).draw(g);
    	}
    }
    public abstract Element2 getChild(int i);
}
