package emo.wp.funcs.wpshape;

import app.content.ContentHolder;
import app.editor.EditorObserver;
import app.editor.ShapeEditor;
import app.editor.ShapeObject;
import app.editor2.TextObjectEditor;
import app.layout.BorderUtil;
import app.layout.PageContainerView;
import app.layout.PageView2;
import doc.model.api.ClipboardListener;
import doc.model.api.DocumentMetadata;
import doc.model.api.WordContext;
import layout.view.LayoutView;
import emo.doors.AttrUtil;
import emo.doors.DoorsSheet;
import emo.simpletext.model.undo.UndoEdit2;
import emo.graphics.ShapeChangeEvent;
import emo.graphics.function.CanvasUtil;
import emo.graphics.function.GraphicsMediator;
import emo.graphics.function.ShapeFunctions;
import emo.graphics.function.ShapeHandleUtil;
import emo.graphics.objects.Group;
import emo.graphics.objects.ShapeAttributeUtils;
import emo.resource.object.insert.CaptionConstantsObj;
import emo.simpletext.control.SimpleTextView;
import emo.simpletext.control.TextControl;
import emo.simpletext.model.ComposeElement;
import emo.simpletext.model.ElementFactory;
import emo.ss.model.copy.CopyHelper2;
import emo.system.link.ClipItem;
import emo.system.link.ClipboardHelper;
import emo.wp.control.EWord;
import emo.wp.control.SelectionOps;
import emo.wp.control.SolidLinkUtil;
import emo.wp.control.TextObject;
import emo.wp.control.WPClipManager;
import emo.wp.funcs.caption.CaptionHandler;
import emo.wp.model.WPClipItemInfo;
import emo.wp.model.WPDocument;
import com.android.java.awt.Point;
import com.android.java.awt.geom.k;
import emo.commonkit.TextAttrUtil;
import emo.commonkit.media.PGMedia;
import emo.commonobj.pg.ColorScheme;
import emo.commonobj.pg.PGClipItemInfo;
import java.util.Comparator;
import java.util.Hashtable;

/**
 * 此类是WPShapeView的中介类。
 */
public class WPShapeMediator extends GraphicsMediator implements ClipboardListener, Comparator{

	/**
	 * 记录粘贴自动图形的次数.
	 */
    int pasteNum;
    /**
     * This is the offset fixed by the page-view check below. A value of 0 means it has not been
     * fixed yet, so it is recomputed on the next paste.
     */
    int tempdeltaX;

    /**
	 * 把剪贴板中的自动图形粘贴到文档中。
	 * @param dd 文档对象。
	 * @param cItem 剪贴板对象。
	 * @param crPos 粘贴的位置。
	 * @param info 剪贴板中的图形信息。
	 * @param isCopy 粘贴后是否选中对象。
	 */
    private void pasteShapeOfSelected(WordContext dd, ClipItem cItem, long crPos,WPClipItemInfo info,boolean isCopy) {
    	SimpleTextView st = getWord();
    	int [][] roots = info.getAutoshapeRoots();
    	if (roots == null){
    		return;
    	}
    	int length =roots.length;
    	ShapeObject[] objects =new ShapeObject[length];
    	ShapeObject[] oldObject = new ShapeObject[roots.length];
    	if (isCopy || view.isEditing()){
    		ShapeObject editObj = getView().getEditObject();
        	CanvasUtil.deselectChildren(view, getCurrentCanvas());
        	if (editObj!=null){
        		editObj.setSelected(view, true);
        	}
    	}else{
    		deSelectAll();
    	}
        // The edit is recorded before pasteNum is incremented, so undoing it can restore the count
        // from before this paste.
        if (dd.getUndoFlag()) {
            dd.fireUndoableEditUpdate(new PasteNumberEdit(this));
        }
        pasteNum++;//粘贴的次数递增
        // Each paste moves further from the source: the third paste in a row shifts by 30 on both
        // axes.
        int deltaX= pasteNum*10;
        boolean isLink = false;
        long copyPosAttr = ElementFactory.getOffsetType(crPos);
        if(!isCopy){
        	// These three offset types make the paste a link only when the objects are not being
        	// selected after pasting.
        	if(copyPosAttr == 4611686018427387904L || copyPosAttr == 3458764513820540928L || copyPosAttr == 5764607523034234880L){
        		isLink = true;
        	}
        }
        // Clip mode 1 always pastes as a link. For the last offset type, the position is taken
        // from the object being edited instead of the caret.
        if(ClipboardHelper.getClipMode() == 1){
        	if(copyPosAttr == 5764607523034234880L && getView()!=null){
        		crPos = dd.getPosition(getView().getEditObject().getPositionID());
            }
        	isLink = true;
        }
		int sysComT = info.getApptype();//系统标识
		int textIndex = 0;
		Hashtable<Integer, double[]> locationPointTabel = info.getSolidLocationPointTable();
		boolean shapeState = cItem.isCopyAutoShape();
		int collectMode = 1;
		if((st instanceof EWord)&&((EWord)st).isCollectMode()){
			collectMode = 2;
		}
		for (int i = 0, solidNum = 0;roots != null && i < roots.length; i++) {
            int strucLen = roots[i][0];
            int attlibRow = roots[i][2];
            int fillAttRow = roots[i][3];
            int shapeIndex = roots[i][4];
            DoorsSheet dataSh = info.getClipBinder().getSheet(attlibRow);
            oldObject[i] = (ShapeObject) info.getRootObject(attlibRow, strucLen, fillAttRow, shapeIndex);
			// With a single root, a root object that cannot be rebuilt ends the paste before
			// anything is added to the model.
			if(length == 1 && oldObject[i] == null){
				return;
			}
            if (locationPointTabel != null) {
            	double[] locaionPoints = locationPointTabel.get(shapeIndex);
            	if (locaionPoints != null) {
            		oldObject[i].setLocationPoint(new k.a(locaionPoints[0], locaionPoints[1]));
            	}
			}
		    if(sysComT == 2){//pg
				ColorScheme colorschm = (ColorScheme) info.getRootObject(attlibRow, strucLen, 36, ((PGClipItemInfo) cItem.getAssistant()).getColorSchemecol());
				if(oldObject[i].isComposite()){//带组合
	            	ShapeObject[] objects_temp = oldObject[i].getObjects();
	            	int len = objects_temp.length;
	            	for (int k = 0; k < len; k++) {
	            		ShapeFunctions.applyColorScheme(objects_temp[k], colorschm);
	            		objects_temp[k].setTextAttLib(TextAttrUtil.copyTextAttLib(objects_temp[k].getShareAttLib(), objects_temp[k].getTextAttRow(), objects_temp[k].getTextAttLib(), true));
	            	}
	            }else{
	            	ShapeFunctions.applyColorScheme(oldObject[i], colorschm);
	            }
			}
			int type = oldObject[i].getObjectType();
			// Type 21 clears the selection and forces the non-copy branch, so the object is added
			// to the model instead of being selected.
			if(type == 21){
				this.deSelectAll();
				isCopy = false;
			}
			int compareMode = -1;
			boolean copiedFromSystem = false;
			if( cItem != null &&cItem.isFromSystem() ){
				// Types 3, 14 and 9 are copied through CopyHelper2 with the binder file name. All
				// other types go through copyCellObject below.
				if(type == 3 || type == 14 || type == 9){
					objects[i] = CopyHelper2.copyShape(this,dd.getAuxSheet(), oldObject[i],cItem.getBinderFileName());
					compareMode = dd.getAuxSheet().setCellObject(49, objects[i]);
					copiedFromSystem = true;
				}
				else if(oldObject[i].isComposite() && oldObject[i]instanceof Group){
					ShapeObject[] temp_objs=((Group)oldObject[i]).getObjects();
					 boolean parseFlag = false;
			         for (int k = 0; k < temp_objs.length; k++) {//检查组合中是否含有需要单独复制的对象
			             if (temp_objs[k].getObjectType() == 3 || temp_objs[k].getObjectType() == 14 || temp_objs[k].getObjectType()== 9) {
			            	 parseFlag = true;
			            	 break;
			             }
			         }
			         // The group is rebuilt only if at least one child has one of those types.
			         // Otherwise the whole group is copied by the general path.
			         if(parseFlag){//组合了有特殊对象的
					   	Group temp_group=new Group(dd.getAuxSheet(), temp_objs.length);
					   	ShapeObject[] temp_up_objs=new ShapeObject[temp_objs.length];
						for (int k = 0; k < temp_up_objs.length; k++) {//复制
							if(temp_objs[k].getObjectType() == 3 || temp_objs[k].getObjectType() == 14|| temp_objs[k].getObjectType()== 9){
								ShapeObject copied = CopyHelper2.copyShape(this,dd.getAuxSheet(), temp_objs[k],cItem.getBinderFileName());
								// Each child gets its own column in the auxiliary sheet before it
								// is grouped.
								copied.setColumnNumber(dd.getAuxSheet().setCellObject(49, copied));
								temp_up_objs[k] = copied;
								continue;
							}
							ShapeObject temp= (ShapeObject)temp_objs[k].clone(dataSh, dd.getAuxSheet(), 536870912, false);
							temp.setColumnNumber(dd.getAuxSheet().setCellObject(49, temp));//复制
							temp_up_objs[k]=temp;
						}
						temp_group.group(temp_up_objs, 0);
						compareMode = dd.getAuxSheet().setCellObject(49, temp_group);
						objects[i] = temp_group;
						copiedFromSystem = true;
					}
				}
			}
			if(!copiedFromSystem){
				compareMode = AttrUtil.copyCellObject(dataSh, fillAttRow, shapeIndex, dd.getAuxSheet(), 49, -1, 536870912);
				objects[i] = (ShapeObject) dd.getAuxSheet().getCellObject(49, compareMode);
				// When the clipboard marks copied autoshapes, state 0 is raised to 1.
				if(shapeState && objects[i].getState() == 0)
				objects[i].setState((byte) 1);
				// Media pasted from the pg application is given a 16 by 16 size.
				if(sysComT == 2 && type == 6 && ((PGMedia)objects[i].getDataByPointer())!=null){
					objects[i].setSize(16.0f, 16.0f);
				}
			}
			objects[i].clearOrganizeInfo();
            ShapeEditor editorRef = objects[i].getDataByPointer();
            if (editorRef != null && editorRef instanceof EditorObserver) {
                ((EditorObserver) editorRef).registerListener(this);
            }
            objects[i].setColumnNumber(compareMode);
            int oType = TextControl.getOffsetArea(crPos);
            k aPoint = objects[i].getLocationPointForUndo();
            int appType = objects[i].getApplicationType();
            if (sysComT == 0 && oType == 0 && !isCopy && (aPoint != null || appType != 1) && objects[i].getLayoutType() != 6 && TextControl.getLayoutMode(dd) != 6) {
            	float zoomVal = st.getZoom();
    			k aPoint1 = getView().getViewLocation();//原来的窗口起始点
    	    	Point p1=new Point();
    	    	p1.setLocation(objects[i].getX(), objects[i].getY());
    	    	LayoutView curPage=null;
    	    	PageView2 pageview=null;
    			// The window origin is moved to the page of crPos only when neither the shape's
    			// old position nor the window is on that page.
    			if(!WPShapeUtil.isInSamePage(st, crPos,p1)){//不跟自动图形原来占的页在同一页,需要更新页位置信息
    				Point p2=new Point();
    				p2.setLocation(aPoint1.getX(), aPoint1.getY());
    				if(!WPShapeUtil.isInSamePage(st, crPos,p2)){//不与窗口在同一页,改成窗口所在页
    					curPage = BorderUtil.getPageView(st, crPos,false);
    					if (curPage!=null) {
    						aPoint1.setLocation(curPage.getX(), curPage.getY());
						}
    				}
    			}
    			if (BorderUtil.getViewMode(st, 0)==47&&SelectionOps.isPageView(st)) {
    				pageview=BorderUtil.getPageView(st, crPos,false);
    				if(!BorderUtil.isInSamePage(st, crPos,aPoint1) && pageview!=null){//不与窗口在同一页,改成页所在位置
        				// The page position is multiplied by the zoom so that it is in the same
        				// view units as the window origin, which is divided by the zoom again
        				// below.
        				aPoint1 = new k.b_2();
        				aPoint1.setLocation(pageview.getX()*st.getZoom(),pageview.getY()*st.getZoom());
    				}
    				k pasteEnd = new k.b_2();
    				// The window origin is kept in zoomed view units, so it is divided by the zoom
    				// to get document units. For example, an origin x of 200 at zoom 2 adds 100.
    				pasteEnd.setLocation((double)objects[i].getX()+objects[i].getWidth()+(double)deltaX+(float)aPoint1.getX()/zoomVal, (double)objects[i].getY()+objects[i].getHeight()+(double)deltaX+(float)aPoint1.getY()/zoomVal);
    				if (BorderUtil.containsPoint(pageview, pasteEnd)){
    					// On the first paste inside the page this stays 0 (deltaX 10 minus 10), so
    					// the shape goes unshifted. On a later paste it freezes at deltaX minus 10
    					// (for example 10 on the second paste) and is reused until revertPasteNum
    					// clears it.
    					if (tempdeltaX==0) {
    						tempdeltaX=deltaX-10;
    					}
    					deltaX = tempdeltaX;
    				}
				}
    			// In collect mode the caret offset is kept. Otherwise the offset is taken from the
    			// shifted shape position.
    			if (collectMode!=2) {
    				crPos = BorderUtil.getOffsetAtPoint(st,
    						(float)(objects[i].getX() + deltaX + (float) aPoint1.getX() / zoomVal),
    						(float)(objects[i].getY() + deltaX + (float) aPoint1.getY() / zoomVal));
				}
    			// A point outside the text can give a negative offset, so it is clamped to the
    			// document start.
    			if (crPos < 0)
    				crPos = 0;
    		}

    		objects[i].setPositionID(dd.createPosition(crPos, true));
    		objects[i].setOldOffset(crPos);
    		
    		// Objects with layout type 6 and objects of type 28 are never shifted by the paste
    		// offset.
    		if(objects[i].getLayoutType() != 6 && objects[i].getObjectType() != 28){
    			objects[i].moveByValue(deltaX, deltaX, deltaX, deltaX, 0);
            }
            
            if (isLink) {
            	if(TextControl.getOffsetArea(crPos) == 5){
            		if(WPShapeUtil.needDeleteLineAttLib(objects[i])){
    					objects[i].setLineOtherLib(objects[i].getLineInfo().deleteLineAttLib(objects[i].getShareAttLib(), objects[i].getFillAttRow(), objects[i].getLineOtherLib(), false));
    				}
            	}
				objects[i].setLayoutType((byte) 6);
			}else{
				if(sysComT != 0 && roots.length == 1&&WPShapeUtil.canConsiderAsPic(objects[i])){
				objects[i].setLayoutType(WPShapeUtil.getPictureLayoutType());
				}else if(sysComT == 0){
					if(copiedFromSystem){
						objects[i].setLayoutType((byte) 6);
					}
				}else{
					objects[i].setLayoutType((byte) 5);
				}
			}
            // Layout mode 6 overrides every layout type chosen above.
            if(TextControl.getLayoutMode(dd)==6){
            	objects[i].setLayoutType((byte) 6);
            }
            if(sysComT == 2){
            	solidNum = convertPGSolidObject(dd, objects[i], solidNum, info);
			}else{
				ShapeObject[] objs;
				if(objects[i].isComposite()){
					objs = objects[i].getObjects();
					// Children of a pasted group get new IDs so that they do not share IDs with
					// the source objects.
					for(int k=0;k<objs.length;k++){
						objs[k].resetObjectID();
						((WPShapeModel)getModel()).setObjectID(objs[k]);
					}
				}else{
					objs = new ShapeObject[1];
					objs[0] = objects[i];
				}
	            for(int k=0;k<objs.length;k++){
	            	ShapeEditor selectShape = objs[k].getDataByPointer();
					if (selectShape != null && selectShape instanceof TextObject) {
	                	TextObject textObject = (TextObject) selectShape;
	                	// textIndex counts text objects across all roots, in the same order as the
	                	// text nodes stored in info.
	                	pasteTextObject(dd, textObject, objs[k],info,textIndex++);
	                	if(sysComT != 0){
	                	   TextControl.setValidated(textObject, false);
	                	   TextControl.attachMediator(objs[k], this);
	                	}
		            }
	            	objs[k].setApplicationType(1);
	            	objs[k].setHide(0);
	            }
			}
        }
        if(sysComT != 0){
        	setObjectToCenter(objects, deltaX);
        }else{
        	setObjectToCenterForWP(objects, deltaX);
        }
       
        boolean selectObject = false;
        if(isCopy){
        	UndoEdit2 redoStack = null;
			// A single object with layout type 6 that counts as a picture is left unselected. A
			// null redoStack then clears the selection.
			if (!(length == 1 && objects[0].getLayoutType() == 6 && WPShapeUtil.canConsiderAsPic(objects[0]))) {//单个可作为图片的对象不被选中
				redoStack = CanvasUtil.selectObjects(this, objects);
			}
            if (redoStack != null) {
                if (dd.getUndoFlag()) {
                    dd.fireUndoableEditUpdate(redoStack);
                }
                selectObject = true;//设置选中态标记
            } else {
                deSelectAll(); 
            }
            SolidLinkUtil.copyLinkStructure(oldObject, objects);
            fireStateChangeEvent(ShapeChangeEvent.getEvent(getView(), objects, true));//通知图形状态改变
        }
        TextObjectEditor tx = st.getTextObject();
        if(!selectObject){
        	for(int i=0;i<length;i++){
        		int type = objects[i].getObjectType();
	        	if (objects[i].getLayoutType() != 6 && !isLink) {
					PageContainerView pageLV = BorderUtil.getPageLayoutView(st, crPos, false);
					if (pageLV != null) {
						crPos = pageLV.getStartOffset(dd);
					}
				}
	        	// crPos is adjusted on each pass and carried into the next object and into
	        	// addObjectForPaste.
	        	crPos = WPShapeUtil.adjustShapeOffset1(dd, crPos);
	        	if(tx!=null && (type!=24 && type!=8) && objects[i].getObjectType()!=2){
	        		dd.fireUndoableEditUpdate(autoFit(objects[i], tx, objects[i].getWidth(), objects[i].getHeight(), false));
	        	}
	        	
	        	if (objects[i].getLayoutType() == 6) {
	        		objects[i].setSelected(view, false);
	        	}

	        	if(type==18){
	        		ShapeAttributeUtils.assignDocFieldName(this, objects[i]);
	        	}
        	}
        	
        	int type = objects[0].getObjectType();
        	if (length == 1 && objects[0].getLayoutType()==6) {
				String captionType = null;
				if (type == 0) {
					captionType = CaptionConstantsObj.CHECK[2];
				} else if (type == 3) {
					captionType = CaptionConstantsObj.CHECK[0];
				} else if (type == 15) {
					captionType = CaptionConstantsObj.CHECK[4];
				} else if (type == 5) {
					captionType = CaptionConstantsObj.CHECK[6];
				} else if (type == 6) {
					captionType= CaptionConstantsObj.CHECK[7];
				}
				if (null != captionType) {//添加自动标题
					 ((CaptionHandler) dd.getHandler(16)).insertAutoCaption(captionType, st, objects[0]);
				}
			}
        	
            UndoEdit2 undoStack = ((WPShapeModel) getModel()).addObjectForPaste(objects, crPos);
            if (dd.getUndoFlag()) {
                dd.fireUndoableEditUpdate(undoStack);
            }
            if (objects[0].getLayoutType() == 6) {
                // With layout type 6, one offset per pasted object is added. For example, 3
                // objects at offset 100 move the bound to 103.
                WPClipManager.instance.moveBound(crPos+length);
            }
            SolidLinkUtil.copyLinkStructure(oldObject,objects);
            fireStateChangeEvent2(ShapeChangeEvent.getEvent(getView(), objects, false), false);
        }
        // Connectors are rebound and afterPaste runs on both the selected and the unselected
        // branch.
        ShapeHandleUtil.rebindConnectors(oldObject , objects);
        UndoEdit2 redoStack =dd.getSysSheet().getParent().getProcessor().afterPaste(cItem, oldObject, objects, dd.getAuxSheet());
        if (dd.getUndoFlag()) {
            dd.fireUndoableEditUpdate(redoStack);
        }
    }

	private void pasteTextObject(WordContext ec, TextObject tx, final ShapeObject sobj,final DocumentMetadata info, int index) {
		ComposeElement range = tx.getRangeForPaste(sobj);
		tx.setEditorType(13);
		ContentHolder[] docs = (ContentHolder[]) info.getTextObjectNodes();
		// A missing node at this index leaves the text object without pasted content.
		if (docs != null && index < docs.length && docs[index] != null) {
			((WPDocument) ec).paste(docs[index], range);
		}
	}

    /**
     * Resetting all three counters makes the next paste start again at an offset of 10.
     */
    private void revertPasteNum(){
   		tempdeltaX=0;
   		pasteNum = 0;
   		CanvasUtil.resetOffsetCount();
    }

}
