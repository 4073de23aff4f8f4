/*
 * Builds BaseShape instances from numeric shape types and names them from the PopupConstantsObj
 * tables. createShapeWithStyle and createShapeForControl send a type through one fixed dispatch:
 * rectangles and a few special types are built directly, lines, connectors, pipes and connect
 * callouts get their own classes, callouts are built bare, and every other type is fetched from
 * the HandlerFactory cache. getCache creates that cache lazily and reset discards it. getItemShape
 * maps a shape-panel item to the type and style that createShapeWithStyle takes, and shapeName
 * gives the display name every branch uses.
 */
package emo.graphics;

import app.editor.AttributeResolver;
import emo.graphics.shapes.Arc;
import emo.graphics.shapes.BaseShape;
import emo.graphics.shapes.Callout;
import emo.graphics.shapes.ConnectCallout;
import emo.graphics.shapes.Connector;
import emo.graphics.shapes.Pipe;
import emo.graphics.shapes.HandleUtil;
import emo.graphics.shapes.HandlerFactory;
import emo.graphics.shapes.line.Line;
import emo.main.MainControl;
import emo.resource.object.graphics.PopupConstantsObj;

/** 这个类是产生图形的工厂
 */
public class ShapeFactory{
    /**
     * Shared shape cache, created on first use by getCache and dropped by reset; the factory
     * methods read it only through getCache.
     */
    static HandlerFactory cache = null;

    public static int[][] offsets = new int[][]{
    		new int[]{-6, -6},
    		new int[]{6, -6},
    		new int[]{0, 0},
    		new int[]{0, 0},
    		new int[]{-6, 6},
    		new int[]{6, 6},
    		new int[]{0, 0},
    		new int[]{0, 0},
    		new int[]{-6, -6},
    		new int[]{-6, -6},
    		new int[]{0, 0},
    		new int[]{0, 0},
    		new int[]{-3, -3},
    		new int[]{2, 2},
    		new int[]{0, 0},
    		new int[]{0, 0},
    		new int[]{1, 1},
    		new int[]{-1, -1},
    		new int[]{0, 0},
    		new int[]{0, 0}};

    public static int[][] connectorAngles = new int[][]{
    		new int[]{0, 4, 0},
    		new int[]{0, 5, 45},
    		new int[]{0, 6, 90},
    		new int[]{0, 7, 135},
    		new int[]{0, 8, 180},
    		new int[]{0, 9, 225},
    		new int[]{0, 10, 270},
    		new int[]{0, 11, 315},
    		new int[]{1, 4, 225},
    		new int[]{1, 5, 225},
    		new int[]{1, 6, 225},
    		new int[]{1, 7, 225},
    		new int[]{1, 8, 225},
    		new int[]{2, 4, 225},
    		new int[]{2, 5, 225},
    		new int[]{2, 6, 225},
    		new int[]{2, 7, 225},
    		new int[]{2, 8, 225}};

    /**
     * 清除缓冲区.
     */
    public static void reset(){
    	// The cache is cleared before being dropped so the next getCache starts from a new, empty
    	// HandlerFactory; HandleUtil is cleared even when no cache was ever built.
    	if (cache != null)
    	{
    		cache.clear();
    		cache = null;
    	}
		HandleUtil.clear();
    }

    public static String shapeName(int shapeType){
        // Types outside every range below, such as negatives or 208 to 499, keep this empty name.
        String name = "";
        if (shapeType >= 0 && shapeType < 208)
        {
            name = PopupConstantsObj.KEY0[shapeType];
        }else if (shapeType >= 700 && shapeType <= 705)
        {
        	// Types 700 to 738 are matched before the 500-and-up branch, so they never reach the
        	// KEY0 offset there; 700 maps to FORMULA_SHAPE[0] and 706 to NEW_SHAPES[0].
        	name = PopupConstantsObj.FORMULA_SHAPE[shapeType - 700];
        }else if(shapeType >= 706 && shapeType <= 728)
        {
        	name = PopupConstantsObj.NEW_SHAPES[shapeType - 706];
        }else if(shapeType >= 729 && shapeType <= 738){
        	// Only 735, 736 and 738 have names of their own; the other types from 729 to 738 share
        	// a generic one.
        	switch (shapeType) {
			case 735:
				name = "空心弧";
				break;
			case 736:
			case 738:
				name = "环形箭头";
				break;
			default:
				name = "形状";
				break;
			}
        }
        else if (shapeType >= 500)
        {
            try{
                // Types from 500 map into KEY0 from index 203 on, so 500 reads KEY0[203] and 504
                // reads KEY0[207], the same entries as types 203 to 207; an index past the array's
                // end is caught and gives an empty name.
                name = PopupConstantsObj.KEY0[(shapeType-500)+203];
            }catch (Exception e){
                name = "";
            }
        }
        return name;
    }

    /**
     * 获得可以缓冲图形的缓冲区
     */
    public static HandlerFactory getCache(){
        // The factory methods read the cache only through here, so a cache dropped by reset is
        // rebuilt on next use.
        if(cache==null){
            cache = new HandlerFactory();
        }
        return cache;
    }

    public final static BaseShape createBasicShape(int shapeType){
        BaseShape shape = new BaseShape();
        // Any type but 202 is stored as 1, and the name below is looked up from the stored type,
        // not the argument.
        shape.setType(shapeType == 202 ? shapeType : 1); //矩形

        // The path runs round the whole 0 to 21600 coordinate square and closes it, giving a
        // rectangle over the shape's box.
        shape.setPath("m0,0l0,21600,21600,21600,21600,0xe");
        shape.setJoinStyle("miter");
        shape.setPathElement(6, "rect");

        shape.setTextBoxForRect();
        String name = shapeName(shape.getType());
        shape.setName(name);

        return shape;
    }

    public static BaseShape createShape(int shapeType){
        // An arrow style of -1 leaves lines with line type 3 and no arrows set, and connectors
        // with no arrows set.
        return createShapeWithStyle(shapeType, -1);
    }

    /**
     * The shape type and style (createShapeWithStyle's arrowStyle) of the shape panel's item {group,
     * index}, the index from 1; null when no shape is that item. In the line and connector groups (0,
     * 1) the items of a kind differ by their style: the kind's first item (every third) gives the
     * type, the item the style (connectors: 1, 4, 7 an arrow at the end, 2, 5, 8 at both ends; lines:
     * 1, 2 the arrows of the straight line, 3 to 5 the curve's line types).
     */
    public static int[] getItemShape(int group, int index){
        int item = index - 1;
        // Line and connector groups look up the first item of each run of three: group 1, index 5
        // gives item 4, 4 - 4 % 3 = 3, key (1 << 8) | 3 = 259; group 2, index 5 gives key 512 | 4
        // = 516.
        int type = AttributeResolver.getShapeType((group << 8) | (group <= 1 ? item - item % 3 : item));
        // An index below 1 makes item negative and returns null even when the lookup finds a type;
        // the style is the item for groups 0 and 1 and -1 otherwise.
        return type < 0 || item < 0 ? null : new int[]{type, group <= 1 ? item : -1};
    }

    /**
     * 这里创建的图形都是不带填充和线条属性的
     */
    public static BaseShape createShapeWithStyle(int shapeType, int arrowStyle){
        BaseShape shape = null;
        // Types 1 and 202 return here, before the naming step below, because createBasicShape
        // names them itself.
        if(shapeType == 1 || shapeType == 202){
            return createBasicShape(shapeType);
        }else if (shapeType == 75){
            shape = new BaseShape();
            shape.setType(shapeType);
            shape.setPath("m0,0l0,21600,21600,21600,21600,0xe");
            shape.setJoinStyle("miter");
            shape.setPathElement(6, "rect");

            shape.setName("");
            return shape;
        }else if(shapeType == 100){
            // Type 100 gets only its type: no path and no name.
            shape = new BaseShape();
            shape.setType(shapeType);
            return shape;
        }else if (shapeType == 0 || shapeType == 20) {
            Line line = new Line();
            shape = line;
            shape.setType(shapeType);
            // Styles below 3 choose line type 3 and higher ones shift down by three, so style 4
            // gives line type 1, matching the curve items 3 to 5 of getItemShape.
            line.setLineType(arrowStyle < 3 ? 3 : arrowStyle -3 );
            // Style 1 puts an arrow only at the end, style 2 at both ends; any other style keeps
            // the arrows the Line constructor gives.
            if(arrowStyle == 1){
            	shape.setEndArrowSize(4);
                shape.setBeginArrowStyle(0);
                shape.setEndArrowStyle(1);

            }else if(arrowStyle == 2){
                shape.setBeginArrowSize(4);
                shape.setEndArrowSize(4);
                shape.setBeginArrowStyle(1);
                shape.setEndArrowStyle(1);
            }
        }else if(shapeType >= 32 && shapeType <= 40){
            Connector connector = new Connector();
            shape = connector;
            // The connector is first typed with the panel type and then re-typed with the kind
            // derived here: 32 gives 0, 33 to 36 give 1, 37 to 40 give 2, so 35 (35 - 32 = 3,
            // below 5) gives 1.
            connector.setType(shapeType, false);
            int type = 0;
            if(shapeType - 32 <= 0){
                type = 0;
            }else if(shapeType - 32 < 5){
                type = 1;
            }else{
                type = 2;
            }
            connector.setType(type, false);
            // Connector arrows use size 3 where lines use 4; styles 0, 3, 6 and any other value
            // leave the arrows as the Connector constructor set them.
            switch (arrowStyle)
            {
            case 1:
            case 4:
            case 7:
                shape.setEndArrowSize(3);
                shape.setBeginArrowStyle(0);
                shape.setEndArrowStyle(1);
                break;
            case 2:
            case 5:
            case 8:
                shape.setBeginArrowSize(3);
                shape.setEndArrowSize(3);
                shape.setBeginArrowStyle(1);
                shape.setEndArrowStyle(1);
            	 break;
            default:
                break;
            }
        } else if (shapeType == 500 || shapeType == 501) {
        	shape = new Pipe(shapeType);
		} else if (shapeType == 502 || shapeType == 503){
            // A connect callout starts as a copy of the cached shape of the same type, carried
            // into the ConnectCallout class.
            BaseShape basicShape = getCache().getShape(shapeType);
            shape = new ConnectCallout();
            shape.copy(basicShape);
        }

        // Every shape built by the branches above is named here and returned; the paths below
        // handle the remaining types.
        if(shape!=null){
            String name = shapeName(shapeType);
            shape.setName(name);
            return shape;
        }

        // Callout types 41 to 52 and 178 to 181 are built with their type only and returned
        // without a name from this method.
        if((shapeType >= 178 && shapeType <= 181) || (shapeType >= 41 && shapeType <= 52)){
            Callout callout = new Callout();
            callout.setType(shapeType);
            return callout;
        }

        // Any type not handled above comes from the shared cache.
        BaseShape basicShape = getCache().getShape(shapeType);

        if(shapeType == 19){          //弧形
            // The arc type keeps the cached geometry but is copied into the Arc class.
            BaseShape shapeArc = new Arc();
            shapeArc.copy(basicShape);
            basicShape = shapeArc;
        }

        // A null from the cache is returned as is, without a name.
        if(basicShape!=null){
            String name = shapeName(shapeType);
            basicShape.setName(name);
        }

        return basicShape;
    }

    /**
     * 这里创建的图形都是不带填充和线条属性的, 该方法带 controller 参数
     */
    public static BaseShape createShapeForControl(MainControl controller, int shapeType){
        // Follows the same dispatch as createShapeWithStyle except that lines and connectors get
        // no line type and no arrow settings, keeping what their constructors give.
        BaseShape shape = null;
        if(shapeType == 1 || shapeType == 202){
            return createBasicShape(shapeType);
        }else if (shapeType == 75){
            shape = new BaseShape();
            shape.setType(shapeType);
            shape.setPath("m0,0l0,21600,21600,21600,21600,0xe");
            shape.setJoinStyle("miter");
            shape.setPathElement(6, "rect");

            shape.setName("");
            return shape;
        }else if(shapeType == 100){
            shape = new BaseShape();
            shape.setType(shapeType);
            return shape;
        }else if (shapeType == 0 || shapeType == 20) {
            Line line = new Line();
            shape = line;
            shape.setType(shapeType);
        }else if(shapeType >= 32 && shapeType <= 40){
            Connector connector = new Connector();
            shape = connector;
            connector.setType(shapeType, false);
            // The starting value is overwritten by every branch below.
            int type = 1;
            if(shapeType - 32 <= 0){
                type = 0;
            }else if(shapeType - 32 < 5){
                type = 1;
            }else{
                type = 2;
            }
            connector.setType(type, false);

        } else if (shapeType == 500 || shapeType == 501) {
        	shape = new Pipe(shapeType);
		} else if (shapeType == 502 || shapeType == 503){
            BaseShape basicShape = getCache().getShape(shapeType);
            shape = new ConnectCallout();
            shape.copy(basicShape);
        }

        if(shape!=null){
            String name = shapeName(shapeType);
            shape.setName(name);
            return shape;
        }

        if((shapeType >= 178 && shapeType <= 181) || (shapeType >= 41 && shapeType <= 52)){
            Callout callout = new Callout();
            callout.setType(shapeType);
            return callout;
        }

        BaseShape basicShape = getCache().getShape(shapeType);

        if(shapeType == 19){          //弧形
            BaseShape shapeArc = new Arc();
            shapeArc.copy(basicShape);
            basicShape = shapeArc;
        }

        if(basicShape!=null){
            String name = shapeName(shapeType);
            basicShape.setName(name);
        }

        return basicShape;
    }
}
