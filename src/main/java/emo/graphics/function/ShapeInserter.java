/*
 * Inserts a new shape into the active sheet and view. insertShape creates the object for a
 * placeholder type, places it, gives it default fill, line and text settings, then hands it to
 * addShapeToView. addShapeToView adds the object to a canvas inside one undoable edit, selects it
 * in most modes, keeps a word-processing caret in place, opens text boxes for editing and fires a
 * change event, with steps varying by the view's application type. One lazily created instance is
 * shared, and its rectRecord list is scratch state reused by each avoidOverlap call.
 */
package emo.graphics.function;

import android.view.ViewGroup;

import com.android.java.awt.Color;
import com.android.java.awt.Rectangle;

import app.editor.EditHandler;
import app.editor.ObjectManager;
import app.editor.ShapeObject;
import emo.commonkit.FillPaintKit;
import emo.commonkit.TextAttrUtil;
import emo.doors.DoorsSheet;
import emo.doors.SharedAttrLib;
import emo.graphics.ShapeChangeEvent;
import emo.graphics.ShapeFactory;
import emo.graphics.objects.CanvasObject;
import emo.graphics.objects.ShapeAttributeUtils;
import emo.graphics.objects.SolidObject;
import emo.graphics.shapes.BaseShape;
import emo.graphics.shapes.ConnectCallout;
import emo.pg.ptext.PModelUtil;
import emo.simpletext.control.SimpleTextView;
import emo.simpletext.control.TextControl;
import emo.ss.plugins.shape.SheetShapeTouchHandler;
import emo.ss.plugins.shape.SheetShapeView;
import emo.wp.control.EWord;
import emo.wp.control.TextObject;

import java.util.ArrayList;

public class ShapeInserter {
    
	/**
	 * Entry k is TRUE when some object sits k diagonal steps of 20 from the proposed point;
	 * cleared at the start of each avoidOverlap call.
	 */
	private ArrayList<Boolean> rectRecord = new ArrayList<Boolean>();
	private static ShapeInserter si;
	
	private ShapeInserter(){}
	
	/**
	 * Creates the instance on first use and returns the same one afterwards, so rectRecord is
	 * shared by all callers.
	 */
	public static ShapeInserter getInstance(){
		if(si == null)
			si = new ShapeInserter();
		return si;
	}
	
    /**
     * 创建形状对象
     */
	private ShapeObject createShape(DoorsSheet para, int[] itemParas, int phType, int shts, int styleIndex, EditHandler view){
		
		// Placeholder type 1 uses shts as given, 7 forces shape type 202, and any other type uses
		// shape type 1; type 27 builds a shape but no object and returns null.
		BaseShape shape = null;
		ShapeObject so = null;
        switch (phType) {
        case 1:
            shape = ShapeFactory.createShapeWithStyle(shts, styleIndex);
            break;
        case 7:
            shts = 202;
            shape = ShapeFactory.createShapeWithStyle(shts, styleIndex);
            break;
        default:
        	shape = ShapeFactory.createShapeWithStyle(1, styleIndex);
            break;
        }
    	
        if(phType != 27){
        	so = new SolidObject(para, phType, shape, itemParas, view.getMediator());
            
        	// Objects of type 7 and connectors that arrive without data get a new TextObject, so
        	// the TextObject cast in applyDefaultAttrs finds one.
        	if (so.getObjectType() == 7 || ShapeAttributeUtils.isConnector(so.getShapeType(), true, false)) {
                boolean shouldAutoSetWrapTextType = so.getDataByPointer() == null;
                if (shouldAutoSetWrapTextType) {
                    TextObject to = new TextObject(so.getCellObjectSheet(), view.getComponent());
                    so.setDataByPointer(to);
                }
            }
        }

        return so;
	}
	
	/**
	 * 解决对象叠加问题
	 * @param point
	 * @param objCtrl
	 */
	private void avoidOverlap(com.android.java.awt.geom.Point2D.Float point, ObjectManager objCtrl){
		// Moves point along the diagonal in steps of 20 to the first step no current object
		// occupies; with no current objects it stays put.
		ShapeObject[] shapes = objCtrl.getCurrentObjects();
		/*
		 * 理想情况是，坐标偏移到第一个不重叠的位置
		 */
		if(shapes != null){
			int len = shapes.length;
			float xx, yy;
			int incrementX, incrementY;
			rectRecord.clear();
			for(int i = 0; i < len; i++){                   //将重复的区域添加到重复区域标记集合中
				xx = shapes[i].getX() - point.x;
				// An object occupies step k when its x and y offsets from point are both at least
				// 0 and lie less than 0.01 above 20k for the same k, where k is the floored offset
				// divided by 20.
				incrementX = (int)(Math.floor(xx)) / 20;
				if(xx >= 0 && xx - 20 * incrementX < 0.01){  //判断是否x坐标重复
					yy = shapes[i].getY() - point.y;
					incrementY = (int)(Math.floor(yy)) / 20;
					if(yy >= 0 && incrementY == incrementX && yy - 20 * incrementX < 0.01){ //判断是否有y坐标重复
						// The list is padded with FALSE up to index k so steps can be marked in
						// any order.
						rectRecord.ensureCapacity(incrementX + 1);
						int size = rectRecord.size();
						for(; size <= incrementX; size++){
							rectRecord.add(Boolean.FALSE);
						}
						rectRecord.set(incrementX, Boolean.TRUE);
					}
				}
			}
			int rectRecordLen = rectRecord.size();
			for(int i = 0; i < rectRecordLen; i++){
				// Example: from (100,100), objects at (100,100) and (140,140) mark steps 0 and 2,
				// so step 1 is free and the point becomes (120,120).
				if(!rectRecord.get(i).booleanValue()){  //遍历区域查找合适的点使得新的占位符不与其他占位符产生重复.
					point.setLocation(point.x +i*20, point.y + i*20);
					return;
				}
			}
			// With every recorded step taken, objects at (100,100) and (120,120) fill steps 0 and
			// 1 and the point moves to (140,140).
			point.setLocation(point.x + rectRecordLen*20, point.y + rectRecordLen*20);
		}
	}
	
	/**
	 * 设置插入形状的默认属性
	 * @param shapeObj
	 * @param shape
	 * @param newObject
	 * @param objectType
	 * @param applicationType
	 */
	private void applyDefaultAttrs(ShapeObject shapeObj, BaseShape shape, boolean newObject, int objectType, int applicationType){
		// objectType is the caller's placeholder type (insertShape passes ph); types 8 and 17 keep
		// their fill and line settings.
		if(objectType != 8 && objectType != 17){
			SharedAttrLib libs = shapeObj.getShareAttLib();
			int fillAttRow = shapeObj.getFillAttRow();
			int fillAttCol = shapeObj.getFillAttLib();
			// Visibility is rewritten when the column lacks attribute -233 or the shape has no
			// fill; with newObject false, as insertShape passes it, the fill is made visible only
			// when the shape has one.
			if(!libs.hasAttr(fillAttRow, fillAttCol, -233) || !shape.hasFill())
				shapeObj.setFillAttLib(shapeObj.getFillInfo().setVisible(libs, fillAttRow, fillAttCol, newObject ? false : shape.hasFill()));
			
			// A fill that reads as on gets white as its colour.
			if(FillPaintKit.isFillOn(libs, fillAttRow, fillAttCol)){
				int cod = shapeObj.getFillInfo().getFillIndex(libs, fillAttRow, fillAttCol, Color.WHITE);
				shapeObj.setFillAttLib(cod);
			}

			// The outline follows the same rule with hasStroke, using the fill row and the
			// line-other column.
			int oldLineCol = shapeObj.getLineOtherLib();
			if(!libs.hasAttr(fillAttRow, oldLineCol, -233) 
					|| !shape.hasStroke())
				shapeObj.setLineOtherLib(shapeObj.getLineInfo().setVisible(
						libs, fillAttRow, oldLineCol, newObject ? false : shape.hasStroke()));

		}
		
		// In application type 1, a text box takes its paragraph attributes from
		// TextControl.getParaAttrs on its EWord with 0.
		if(applicationType == 1 && shapeObj.getObjectType() == 7){
			TextObject to = (TextObject)shapeObj.getDataByPointer();
			to.setParaAttrs(TextControl.getParaAttrs(to.getEWord(), 0));
		}
	}
	
	/**
	 * 初始化插入形状的位置和大小
	 */
	private void initShapeGeometry(ShapeObject shapeObj, EditHandler view, boolean non_clickPos){
		BaseShape shape = shapeObj.getShapeByPointer();
		// Only an object with zero width and height is placed here; a sized one keeps its geometry
		// and goes straight to changeParentPos.
		if(shapeObj.getWidth() == 0 && shapeObj.getHeight() == 0){
			
			double x,y;
			com.android.java.awt.geom.Point2D.Float mouseP = new com.android.java.awt.geom.Point2D.Float();
			
			double scaleX = view.getViewScale();
			// Vertical scale is the view scale divided by getWHScale: scale 2 with a ratio of 2
			// gives scaleY 1.
			double scaleY = scaleX/view.getWHScale();
			
			com.android.java.awt.geom.Point2D viewLoc = null;
			
			// Sheet views use their centre view location as origin, others the view location; a
			// null origin counts as (0,0).
			if (view instanceof SheetShapeView) {
				viewLoc = ((SheetShapeView) view).getCenterViewLocation();  //图像座标转换
			} else
				viewLoc = view.getViewLocation();
			
			x = (viewLoc!= null? viewLoc.getX():0);
			y = (viewLoc!= null? viewLoc.getY():0);
			
			// With non_clickPos true the point stays at (0,0) and avoidOverlap is skipped.
			if(!non_clickPos){

				Rectangle portSize = view.getMediator().getViewPortSize();

				// Centres a default-size shape in the viewport, then converts to model units:
				// viewport x 0 and width 1000, default size 100, scaleX 2 and origin x 0 give
				// screen x (1000 - 200) / 2 = 400 and model x 200.
				if(portSize!= null) mouseP.setLocation((portSize.x + (portSize.width - shape.getDefaultSize() * scaleX) / 2),
						(portSize.y + (portSize.height - shape.getDefaultSize() * scaleY) / 2));
				mouseP.setLocation((mouseP.getX() - x)/scaleX, (mouseP.getY() - y)/scaleY);

				this.avoidOverlap(mouseP, view.getMediator().getModel());
			}
			
			// Gear connectors get start and end set and are finished as an insertion; types
			// accepted by isShapeTypeOf get a default-size square from the point; the rest go
			// through clickInsert.
			if(ShapeAttributeUtils.isGearConnector(shapeObj.getShapeType(), true)){ 
				shape.setStartEnd(mouseP.x, mouseP.y, mouseP.x + shape.getDefaultSize(), mouseP.y + shape.getDefaultSize());
				shape.insertFinish(1, 1, null);
			}else if(ShapeAttributeUtils.isShapeTypeOf(shapeObj.getShapeType())){
				shape.setStartPoint(mouseP.x, mouseP.y);
				shape.setEndPoint(mouseP.x + shape.getDefaultSize(), mouseP.y + shape.getDefaultSize());
			}else {
				shape.clickInsert(mouseP.x, mouseP.y, 1, 1, null);
			}
		}

		shapeObj.changeParentPos();

		// In application type 2, a type-1 object with content that is not a ConnectCallout gets
		// wrap type 0.
		if(view.getAppType() == 2){
			//如果是带文字内容的矩形
			if(shapeObj.getObjectType() == 1 && (!(shape instanceof ConnectCallout)) && shapeObj.hasContent())
			{
				shapeObj.setWrapTextType((byte) 0);
			}
			
		}
	}
	
	/**
	 * 插入形状
	 * @param mediator：图形编辑器
	 * @param ph：占位符
	 * @param shts：形状类型
	 * @param styleIndex：样式
	 */
	public boolean insertShape(GraphicsMediator mediator, int ph, int shts, int styleIndex){
		// Runs create, place, default attributes and add in that order; the method returns true on
		// every path, including when type 27 yields no object.
		EditHandler view = mediator.getView();
		//创建形状
		ShapeObject shapeObj = createShape(mediator.getActiveCellSheet(), mediator.getActiveMasterLibs(), ph, shts, styleIndex, view);
		if(shapeObj == null) return true;
		
		int applicationType = view.getAppType();
		BaseShape shape = shapeObj.getShapeByPointer();
		
		//设置位置
		initShapeGeometry(shapeObj, view, false);
		
		//设置默认格式
		applyDefaultAttrs(shapeObj, shape, false, ph, applicationType);
		
		//将对象添加到画布
		addShapeToView(mediator, shapeObj, mediator.getCurrentCanvas());
		
		return true;
		
	}
	
	public void addShapeToView(GraphicsMediator mediator, ShapeObject shapeObj, CanvasObject cv){
		
		EditHandler view = mediator.getView();
		int applicationType = view.getAppType();  
        // In application type 0 the object is first kept inside the bounds from
        // SheetShapeTouchHandler.getSheetBounds.
        if (applicationType == 0) {
            CanvasUtil.keepInsideCanvas(SheetShapeTouchHandler.getSheetBounds(view), shapeObj);
        }
        
        // The compound edit has no old objects and the new object as its new state.
        ShapeUndoEditKit.StateUndoableEdit edit = new ShapeUndoEditKit.StateUndoableEdit(mediator, null, new ShapeObject[] { shapeObj });
        
        ViewGroup component;
        long point;
        // 记录当前光标位置
        if (applicationType == 1 && (component = view.getComponent()) instanceof EWord) {
            // The caret offset is read before the object is added; -1 means no caret was recorded.
            point = ((EWord) component).getCaret().getDotOffset();
        } else {
            point = -1;
        }
        
        edit.addEdit(CanvasUtil.addShapeToCanvas(mediator, shapeObj, cv));
        
        //插入水印时，不应该应用选择功能
        if (shapeObj.getObjectType() != 20
                && !view.isInkMark()
                && !view.getMediator().getMarkRubberMode()
                && view.getMediator().getYutongMode() <= -1) {
            // Selection is skipped for type 20, ink mark, rubber mode, or Yutong mode 0 or above. The
            // new object alone is selected.
            mediator.deSelectAll(shapeObj);
            mediator.select(shapeObj, true, false, false);
        }
        
        // In a Yutong mode of 0 or above, with nothing selected, the caret moves one past its
        // saved offset when the object's document position is at or before it: caret 50 and
        // position 40 give caret 51.
        if (view.getMediator().getYutongMode() > -1 
                && view.getMediator().getSelectedObjects() == null
                && applicationType == 1
                && point != -1) {
            ViewGroup obj = view.getComponent();

            if (obj instanceof EWord) {
            	SimpleTextView pn = (EWord) obj;
                if (pn.getDocument().getPosition(shapeObj.getPositionID()) <= point) {
                    pn.getCaret().moveCaret(point + 1);
                }
            }
        }
        
        // Objects of type 20 are neither selected nor synchronized.
        if(shapeObj.getObjectType() != 20){
            mediator.synchronizeState(shapeObj);
        }

        // For type 18 the compound edit is not ended or fired; for other types an empty edit is
        // ended but not fired.
        if (shapeObj.getObjectType() != 18) {

            if (applicationType != 3 && applicationType != 2) {
                if (shapeObj.getObjectType() == 7 || ShapeAttributeUtils.isConnector(shapeObj.getShapeType(), true, false)) { // 文本框
                    edit.addEdit(new ShapeUndoEditKit.AddTextUndo(shapeObj, mediator));
                }
            }

            edit.end();

            if (!edit.isEmpty()) {
                mediator.fireUndoableEditUpdate(edit, "");
            }
        }

        int objectType = shapeObj.getObjectType();
        // In application type 2, a type-1 shape gets shape text attributes, and wrap type 0 when
        // it has a layout, while a text box is set up and opened for editing; elsewhere a text box
        // gets text box attributes and opens for editing.
        if (applicationType == 2) {
            if (objectType == 1) {
                shapeObj.setTextAttLib(TextAttrUtil.applyShapeTextAttr(
                        shapeObj.getShareAttLib(),
                        shapeObj.getTextAttRow(),
                        shapeObj.getTextAttLib(), 1));

                if (shapeObj.getLayoutByPointer() != null)
                    shapeObj.setWrapTextType((byte) 0);

            } else if (shapeObj.getObjectType() == 7) {
                PModelUtil.insertPGTextBox(shapeObj, view, true);
                mediator.isFirstInsertTextBox = true;
                view.beginEdit();
                ShapeHandleUtil.recalcTextBoxes(shapeObj, view);
            }

        } else if (objectType == 7) {
            mediator.isFirstInsertTextBox = true;
            shapeObj.setTextAttLib(TextAttrUtil.applyTextBoxAttr(
                    shapeObj.getShareAttLib(),
                    shapeObj.getTextAttRow(),
                    shapeObj.getTextAttLib(), true));
            view.beginEdit();
        }
        
        if (applicationType == 2) {
            if (ShapeAttributeUtils.isSpecialRangeType(shapeObj.getShapeType())) {
                mediator.postInsert(shapeObj);
            }
        }
        view.setPictureClip(false);
        // Shape type 49 is inserted mirrored: both the object's flag and its BaseShape are flipped
        // horizontally.
        if (shapeObj.getShapeType() == 49) {
            shapeObj.setHorizontalFlip(true);
            shapeObj.getShapeByPointer().flip(true, false);
        }
        // The change event with code 1 goes out after every other step.
        ShapeChangeEvent ste = ShapeChangeEvent.getEvent(view, shapeObj, false, 1);
        mediator.getModel().fireStateChangeEvent(ste);
    }

}
