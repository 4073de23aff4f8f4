/*
 * Maps integer type codes to ruler node objects, all returned as Element2. createNode picks a
 * class and a fixed second constructor argument for each code. createIndexedNode and
 * createOptionalNode also pass an index. createNodeAtEvent builds a RulerItem at a touch x
 * coordinate snapped to the view's grid spacing, mirrored when the layout runs right to left.
 */
package app.comment.ruler;

import android.view.MotionEvent;

public class RulerNodeFactory {
    /**
     * Codes not listed fall to the default, a RulerItem with -1.0f, the same as codes 11 to 16, so
     * this method never returns null.
     */
    public static Element2 createNode(int type){
        Element2 node = null;
        switch(type){
            case 0:
            case 2:
            case 3:
            case 4:
            case 7:
            case 8:
            case 20:
            case 21:
            case 23:
            case 24:
            case 25:
                node = new RulerValueNode(type, 0);
                break;
            case 1:
            case 18:
            case 26:
                node = new RulerTickGroup(type, 0);
                break;
            case 9:
            case 10:
            	node = new RulerValueNode(type, 1);
            	break;
            case 11:
            case 12:
            case 13:
            case 14:
            case 15:
            case 16:
            	node = new RulerItem(type, -1.0f);
            	break;
            case 17:
                node = new ElementGroup(type);
                break;
            case 27:
            	node = new RulerTickGroup(type, 1);
            	break;
            default:
                node = new RulerItem(type, -1.0f);
        }
        return node;
    }
    /** create a ruler node that carries an index */
    public static Element2 createIndexedNode(int type, int index){
    	// Only 28 and 29 give value nodes, with a fixed third argument of 0 for 28 and 1 for 29;
    	// unknown codes get a RulerItem that drops the index.
    	switch(type){
    	case 28:
    		return new RulerValueNode(type, index, 0);
    	case 29:
    		return new RulerValueNode(type, index, 1);
    	case 11:
    	case 12:
    	case 13:
    	case 14:
    	case 15:
    	case 16:
    		return new RulerItem(type, index, -1.0f);
    	default:
    		return new RulerItem(type, -1.0f);
    	}
    }   
    /**
     * Returns null for every code except 19 and 22, and both of those build the same
     * RulerTickGroup call, so a caller that casts the result has to pass one of them.
     */
    public static Element2 createOptionalNode(int type, int index){
        Element2 node = null;
        if(type == 19){
            node = new RulerTickGroup(type, index, 0);
        }else if(type == 22){
            node = new RulerTickGroup(type, index, 0);
        }
        if(node == null){
        	return null;
        }
        return node;
    }
    public static ItemList createPlaceholder(){
        return new ItemList();
    }
    public static Element2 createNodeAtEvent(MotionEvent event, int type, AwManager manager){
        float x = event.getX();
        float pos = x - manager.leftInset - manager.rightInset; // position from path origin
        float end = 0;
        // When rightToLeft is set, pos becomes the distance from x to the extent's right edge, and
        // the inset-based value above is discarded.
        pos = manager.settings.rightToLeft ? manager.extent.getWidth() - x : pos; // position mirrored
        float scale = manager.view.animating ? manager.view.info.scale : 1.0f; // animation support
        pos = RulerPainter.roundToStep(manager.view.getGridSpacing(), scale, pos); // snap to grid
        // Without mirroring the insets are added back, e.g. leftInset 10, rightInset 5, x 100
        // gives pos 85 before snapping, and end is 15 plus the snapped pos.
        end = manager.leftInset + manager.rightInset + pos; // absolute position
        end =  manager.settings.rightToLeft ? manager.extent.getWidth() - pos : end; // mirrored
        
        return new RulerItem(type, end);
    }
}
