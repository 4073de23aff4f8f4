/*
 * Reads placeholder shapes from an element into a slide. readShape applies the shape template
 * named by the element's reference attribute, lets the element reader parse the element, then
 * sizes and places the shape, works out its placeholder type from the page type and thumbnail
 * flag, and maybe adds it to the slide. For some placeholder types it then gives the shape its own
 * copies of its attribute rows and a new object type. Each call also adds names to a list kept
 * across calls until reset.
 */
package emo.fc.export.shape;

import app.editor.ShapeObject;
import emo.commonkit.Units;
import emo.commonkit.number.NumberUtil2;
import emo.doors.DoorsSheet;
import emo.doors.SharedAttrLib;
import emo.fc.export.ValueParser;
import emo.fc.export2.AbstractCellStyleReader;
import emo.graphics.objects.Group;
import emo.interfaces.pg.SlidePreview;
import emo.pg.model.shape.SlideObject;
import emo.pg.model.slide.BasicSlide;

import java.util.Vector;

import orge.dom4j.Element;

/**
 * 占位符图形读取类
 */
public class PlaceholderShapeReader extends ShapeReaderBase {
	
	private BasicSlide slide;
	/**
	 * Created on first use by readShape; reset clears it and sets it back to null.
	 */
	private Vector<String> names;
	
	public PlaceholderShapeReader(AbstractCellStyleReader reader, DoorsSheet shapeHandler){
		super(reader);
		this.sheet = shapeHandler;
		initialize();
	}
	
    /**
     * 递归收集组合中各图形对应的名称。
     * @param group	组合图形
     */
    private void collectNames(ShapeObject group){
    	// The cast assumes any shape passed in is a Group; null children are skipped and nested
    	// groups are walked recursively, so only leaf shapes found in nameMap add names.
    	ShapeObject[] shapes = ((Group)group).getDirectChild();
    	int len = shapes.length;
    	for(int i = 0; i < len; i++){
    		if(shapes[i] == null){
    			continue;
    		} else if(shapes[i].isGroup()){
    			collectNames(shapes[i]);
    		} else if(nameMap != null && nameMap.size() > 0){
        		String str = nameMap.get(shapes[i].getObjectID());
        		if(str != null){
        			names.addElement(str);
        		}
    		}
    	}
    }
    
    /**
     * 根据占位符类型设置图形的对象类型及相关属性。
     * @param placeHolder	占位符类型
     */
    private void applyPlaceholderType(int placeHolder){
		SlideObject obj;
		if(placeHolder == 2
			|| placeHolder == 3
			|| placeHolder == 6
			|| placeHolder == 8
			|| placeHolder == 9
			|| placeHolder == 7
			|| placeHolder == 10
			|| placeHolder == 1
			|| placeHolder == 5
			|| placeHolder == 4){
			
			// Types 1 to 10 get cloned copies of every attribute row, stored back as new library
			// entries, so later edits to the placeholder don't change rows other shapes may share.
			SharedAttrLib lib = shape.getShareAttLib();
			short[] shapeFillAtts = (short[])lib.attrs(shape.getFillAttRow(), shape.getFillAttLib()).clone();
			short[] lineAtts = (short[])lib.attrs(shape.getLineAttRow(), shape.getLineAttLib()).clone();
			short[] lineOtherAtts = (short[])lib.attrs( shape.getFillAttRow(), shape.getLineOtherLib()).clone();
			short[] shadowAtts = (short[])lib.attrs(shape.getShadowAttRow(), shape.getShadowAttLib()).clone();
			short[] threeDAtts = (short[])lib.attrs(shape.getThreeDAttRow(), shape.getThreeDAttLib()).clone();
			short[] textAtts = (short[])lib.attrs(shape.getTextAttRow(), shape.getTextAttLib()).clone();
			// The rotation angle is read before the attribute libraries are replaced and set again
			// afterwards, so it is kept across the switch.
			float degree = shape.getRotateAngle();
			
			// 复制属性到新的属性行，使占位符拥有独立属性
			shape.setMasterHolder(true);
			shape.setFillAttLib(lib.addAttrArray(shapeFillAtts, shape.getFillAttRow()));
			shape.setLineAttLib(lib.addAttrArray(lineAtts, shape.getLineAttRow()));
			shape.setLineOtherLib(lib.addAttrArray(lineOtherAtts, shape.getFillAttRow()));
			shape.setShadowAttLib(lib.addAttrArray(shadowAtts, shape.getShadowAttRow()));
			shape.setThreeDAttLib(lib.addAttrArray(threeDAtts, shape.getThreeDAttRow()));
			shape.setTextAttLib(lib.addAttrArray(textAtts, shape.getTextAttRow()));
			shape.setRotateAngle(degree);
			
			// Of this group only type 4 goes on to get a SlideObject with object type 11; the
			// others become object type 7.
			if(placeHolder != 4){
				shape.setObjectType(7);
				return;
			}
			obj = new SlideObject();
		}else if(placeHolder == 15
				|| placeHolder == 16
				|| placeHolder == 13
				|| placeHolder == 14
				|| placeHolder == 17
				|| placeHolder == 18
				|| placeHolder == 12){
			// Types 12 to 18 become object type 7 and their position is locked against change,
			// with no attribute copies.
			shape.setObjectType(7);
			shape.setPositionModify(false);
			return;
		}else if(placeHolder == 11){
			shape.setPositionModify(false);
			obj = new SlideObject();
		}else{
			// Types 20, 21, 22 and 24 map to object types 14, 13, 0 and 6; any other type leaves
			// the shape as it is.
			if(placeHolder == 20){
				shape.setObjectType(14);
			}else if(placeHolder == 21){
				shape.setObjectType(13);
			}else if(placeHolder == 22){
				shape.setObjectType(0);
			}else if(placeHolder == 24){
				shape.setObjectType(6);
				// For type 24, data whose content type is 0 is detached from the shape.
				if(shape.getDataByPointer() != null && shape.getDataByPointer().getContentType() == 0){
					shape.setDataByPointer(null);
				}
			}
			return;
		}
		
		shape.setObjectType(11);
		// Types 4 and 11 arrive here; the new SlideObject is tied to this reader's sheet before it
		// becomes the shape's data.
		obj.setSheet(sheet);//关联对象
		shape.setDataByPointer(obj);
	}

	@Override
	protected void register() {
		shape.setParent(slide);
		shape.setApplicationType(2);
		// The id returned by the sheet is stored both as the column number and as the object id,
		// which the slide writer uses as the key for shape ids.
		int id = sheet.setCellObject(49, shape);
		shape.setColumnNumber(id);
		
		shape.setObjectID(id);
	}
	
	/**
	 * 获取名称数组
	 * @return		名称数组
	 */
	public Vector<String> getNames(){
		return names;
	}
	
    /**
     * 读取图形
     * @param e					图形元素
     * @param slide				所在幻灯片
     * @param first				名称是否插入到列表第一位
     */
	public void readShape(Element e, BasicSlide slide, boolean first){
		// Without a shape map nothing is read and no name is recorded.
		if(shapeMap == null){
			return;
		}
		String shapeId = e.attributeValue("图形引用_C62E");
		if(shapeId != null){
			applyShape(shapeMap.get(shapeId), false);
		}
		// The slide is stored after applying the template and reading the element, and before the
		// null-shape check, so it changes even when no shape results.
		cellReader.readElement(e);
		this.slide = slide;
		if(shape == null){
			return;
		}
		//设置位置
		float start = (float)(NumberUtil2.getDoubleOr(cellReader.cellAttributes, 0.0F) * context.scaleFactor * Units.UNIT);
		float top = (float)(NumberUtil2.getDoubleOr(cellReader.bodyElement, 0.0F) * context.scaleFactor * Units.UNIT);
		float width = (float)(NumberUtil2.getFloatValue(cellReader.borderSettings) * context.scaleFactor * Units.UNIT);
		float height = (float)(NumberUtil2.getFloatValue(cellReader.charStylesById) * context.scaleFactor * Units.UNIT);
		shape.setStartEnd(start, top, width + start, height + top, true);
		context.applyAttLibs(shape);
	
		int pageType = slide.getModelType();
		String thumbnail = e.attributeValue("是否显示缩略图_C630");
        int objType = ValueParser.parsePlaceHolderType(cellReader.names, pageType, thumbnail);
        shape.setPlaceHolderType(objType);
        
        // 这两种页面类型中的对应占位符，若数据不是预览对象，则不加入幻灯片
    	if(!((pageType == 3 && objType == 4 || pageType == 5 && objType == 11)
    			&& !(shape.getDataByPointer() instanceof SlidePreview))){
			slide.addObject(shape);
    	}
        
        // Type 0 keeps the shape's own object type and attribute rows.
        if(objType != 0){
	        applyPlaceholderType(objType);
        }
        if(names == null){
        	names = new Vector<String>();
        }
        // A group adds the names of its leaves instead of its own reference, and ignores first; a
        // non-group adds the reference even when it is null.
        if(shape.isGroup()){
        	collectNames(shape);
        }else{
        	if(first){//占位符在名称列表第一位
        		names.insertElementAt(shapeId, 0);
        	}else{
        		names.addElement(shapeId);
        	}
        }
	}
	
	/**
	 * 解析图形元素并读取指定位置的图形
     * @param e					图形元素
     * @param lib
     * @param row
     * @param col
	 */
	public int readShapeAt(Element e, SharedAttrLib lib, int row, int col){
		// A null element returns -1; otherwise the element reader is created once, then cleared
		// and reloaded on each later call.
		if(e == null){
			return -1;
		}
		if(cellReader == null){
			cellReader = new ShapeElementReader(context);
		}else{
			cellReader.clear();
			
		}
		cellReader.load(e);
		
		return readAt(cellReader.rootRef, lib, row, col);
	}

	@Override
	protected void onFinish(){}
	
	@Override
	public void reset(){
		super.reset();
		slide = null;
		if(names != null){
			names.clear();
			names = null;
		}
	}
}
