package emo.wp.funcs.wpshape;

import app.editor.ShapeEditor;
import app.editor.ShapeObject;
import doc.model.api.ClipboardListener;
import doc.model.api.Document2;
import doc.model.api.DocumentMetadata;
import doc.model.api.Element2;
import layout.view.FloatingObject;
import app.solid.SolidLinkUtils;
import app.ui.labels2.MenuLabels;
import app.doc.util.ShortTableSearch;
import emo.commonkit.ShapeHelper;
import emo.commonobj.Picture;
import emo.doors.AttrUtil;
import emo.doors.DoorsSheet;
import emo.graphics.ShapeChangeEvent;
import emo.graphics.function.CanvasUtil;
import emo.graphics.function.GraphicsMediator;
import emo.graphics.function.ShapeHandleUtil;
import emo.graphics.function.ShapeUndoEditKit;
import emo.graphics.function.SolidObjectUndoKit;
import emo.main.MainApp;
import emo.simpletext.control.SimpleTextView;
import emo.simpletext.control.TextControl;
import emo.simpletext.model.ComposeElement;
import emo.simpletext.model.ElementUtil;
import emo.simpletext.model.ParagraphUtil;
import emo.simpletext.model.STAttrStyleManager;
import emo.ss.model.copy.CopyHelper;
import emo.system.link.ClipItem;
import emo.system.link.ClipboardHelper;
import emo.wp.control.TextObject;
import emo.wp.control.WPClipManager;
import emo.wp.model.WPClipItemInfo;
import emo.wp.model.WPDocument;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Vector;

/**
 * Coordinates shapes in a word processing document. As a Comparator it orders FloatingObjects by
 * their slot in the document layer array.
 */
public class WPShapeMediator extends GraphicsMediator implements ClipboardListener, Comparator{

	int pasteNum;

	protected WPDocument doc;

	private List<Object> list;

	private boolean isBatChCopyPaste;

	private ShapeObject[] objs;

	private ShapeObject[] clonedObjs;
	private int layerSize; //自选图形页层号数组大小
	private int[] shapeLayers; //自选图形页层号数组

	/**
	 * Undo lowers the count but never below 0, and redo raises it by one.
	 */
	public void changePasteNumEdit(boolean undo) {
		if(undo){
			pasteNum--;
			if(pasteNum < 0){
				pasteNum = 0;
			}
		}else{
			pasteNum++;
		}
    }

	@Override
	public void changePosition(int type, ShapeObject[] objs){
		if (objs == null) {
			objs = getSelectedObjects();
		}

		int[] layers =new int[objs.length];
		int[] hhs=new int[objs.length];

		String type_name = "";
		SimpleTextView view = getWord();
		Document2 doc2 = view.getDocument();
		DoorsSheet auxSheet = view.getDocument().getAuxSheet();

		if (type == 3) {
			type_name = "置于底层";
		}else if(type == 2){
			type_name = "上移一层";
		}else if(type == 1){
			type_name = "下移一层";
		}else if(type == 4){
			type_name = "置于顶层";
		}else if(type == 5){
			type_name = MenuLabels.bringToFront;
		}else if(type == 6){
			type_name = MenuLabels.sendToBack;
		}
		if (!CanvasUtil.changeObjectLayer(this, objs, type, type_name)) {
			view.initActiveCompoundEdit();
			ShapeUndoEditKit.StateUndoableEdit stateEdit = new ShapeUndoEditKit.StateUndoableEdit(this,objs,objs,true);
			if (type == 5 || type == 6) {
				SolidObjectUndoKit edit = new SolidObjectUndoKit(this, objs, 2);
				stateEdit.addEdit(edit);
			}

			// The change methods below swap entries inside the array held by the sheet and write
			// the same array back, so the old layer order must be cloned before any move or undo
			// would restore the new order.
			Object oldLayers=((int[])ElementUtil.getSheetValue(auxSheet,77,1)).clone();//自选图形文档图层数组
			Integer oldLayerSize=(Integer)ElementUtil.getSheetValue(auxSheet, 78, 1);//自选图形的文档图层数组大小

			int objs_size = objs.length;
			// Bottom and down-one moves walk the selection from the end, while top and up-one walk
			// it from the start. For bottom this leaves objs[0] lowest, and for top it leaves the
			// last object highest.
			for (int i = 0; i < objs_size; i++) {
				switch(type){
					case 3:
						hhs[i]=objs[objs_size-1-i].getColumnNumber();
						layers[i]=getLayerIndex(hhs[i]);
						changeToLastLayer(hhs[i]);
						break;
					case 2:
						hhs[i]=objs[i].getColumnNumber();
						layers[i]=getLayerIndex(hhs[i]);
						changeToUpLayer(hhs[i]);
						break;
					case 1:
						hhs[i]=objs[objs_size-1-i].getColumnNumber();
						layers[i]=getLayerIndex(hhs[i]);
						changeToDownLayer(hhs[i]);
						break;
					case 4:
						hhs[i]=objs[i].getColumnNumber();
						layers[i]=getLayerIndex(hhs[i]);
						changeToFirstLayer(hhs[i]);
						break;
					case 6:
						hhs[i] = objs[i].getColumnNumber();
						// The layer slot depends on the layout type, so the entry is removed
						// before the type changes and added again afterwards. A shape that already
						// has the target type is left alone.
						if (objs[i].getLayoutType() != 4) {
							removeLayer(hhs[i]);
							objs[i].setLayoutType((byte) 4);
							addLayer(hhs[i]);
						}
						break;
					case 5:
						hhs[i] = objs[i].getColumnNumber();
						if (objs[i].getLayoutType() != 5) {
							removeLayer(hhs[i]);
							objs[i].setLayoutType((byte) 5);
							addLayer(hhs[i]);
						}
						break;
				}
			}
			Object newLayers=((int[])ElementUtil.getSheetValue(auxSheet, 77, 1)).clone();//自选图形文档图层数组
			Integer newLayerSize=(Integer)ElementUtil.getSheetValue(auxSheet, 78, 1);//自选图形的文档图层数组大小
			WPShapeUndoEdit edit=new WPShapeUndoEdit(auxSheet,oldLayers,oldLayerSize,newLayers,newLayerSize);//自选图形撤销编辑
			stateEdit.addEdit(edit);
			stateEdit.end();//把上述添加的edit作为一种edit
			doc2.fireUndoableEditUpdate(stateEdit);//元素内容被修改之后，知会监听者，即通过监听者来把修改记录到撤消管理器

			view.fireUndoableEditUpdate(type_name);
		}
		// Fired even when changeObjectLayer handled the move and no undo edit was recorded here.
		fireStateChangeEvent(ShapeChangeEvent.getEvent(getView(), objs,false));

	}

	public void changeToDownLayer(int id) {
		int layerIndex = getLayerIndex(id); //此自选图形的层号
		int cz_index=getLayerIndex(-50); //不是自选图形的数据在文档图层数组中的层号
		Document2 doc2 = getDocument();
		ShapeObject obj=(ShapeObject) ElementUtil.getSheetValue(doc2.getAuxSheet(), 49,id);
		byte layoutType =obj==null?(byte) 6:obj.getLayoutType(); //自选图形的环绕类型
		// Swaps with the entry one slot below. Nothing happens at slot 0 or for an id not in the
		// array (-1). A shape that is not type 4 never moves below the slot right above the
		// cz_index entry. A missing shape counts as layout type 6.
		if (layerIndex != 0 && layerIndex != -1&&(layoutType ==4 ||layerIndex != cz_index+1)) {
			shapeLayers = (int[])ElementUtil.getSheetValue(doc2.getAuxSheet(), 77, 1); //自选图形页面图层的号码数组
			layerSize=(Integer) ElementUtil.getSheetValue(doc2.getAuxSheet(),78, 1);//自选图形页面图层数组大小
			int i = shapeLayers[layerIndex - 1];
			shapeLayers[layerIndex - 1] = shapeLayers[layerIndex];
			shapeLayers[layerIndex] = i;
			ElementUtil.setSheetValue(doc2, doc2.getAuxSheet(), 77, 1, shapeLayers);//设置自选图形页面图层的号码数组
			ElementUtil.setSheetValue(doc2, doc2.getAuxSheet(), 78, 1, layerSize);
		}
	}

	public void changeToFirstLayer(int id) {
		int layerIndex = getLayerIndex(id); //此自选图形的层号
		int cz_index=getLayerIndex(-50); //不是自选图形的数据在文档图层数组中的层号
		Document2 doc2 = getDocument();
		ShapeObject obj=(ShapeObject) ElementUtil.getSheetValue(doc2.getAuxSheet(), 49,id);
		byte wrapDrawingPrefer =obj==null?(byte) 6:obj.getLayoutType(); //自选图形的环绕类型
		if (layerIndex != layerSize && layerIndex != -1&&(wrapDrawingPrefer !=4 ||layerIndex != cz_index-1)) {
			shapeLayers = (int[])ElementUtil.getSheetValue(doc2.getAuxSheet(), 77, 1); //自选图形页面图层的号码数组
			layerSize=(Integer) ElementUtil.getSheetValue(doc2.getAuxSheet(),78, 1);//自选图形页面图层数组大小
			// A type 4 shape goes only to the slot just below the cz_index entry. For example
			// [a,b,X,c] with id=a gives a count of 2-0-1=1 and ends as [b,a,X,c]. Other shapes go
			// to the last slot.
			if(wrapDrawingPrefer ==4){
				System.arraycopy(shapeLayers,layerIndex+1,shapeLayers,layerIndex,(cz_index-layerIndex-1));
				shapeLayers[cz_index-1] = id;
			}else{
				System.arraycopy(shapeLayers,layerIndex+1,shapeLayers,layerIndex,(layerSize-layerIndex-1));
				shapeLayers[layerSize-1] = id;

			}
			ElementUtil.setSheetValue(doc2, doc2.getAuxSheet(), 77, 1, shapeLayers);
			ElementUtil.setSheetValue(doc2, doc2.getAuxSheet(), 78, 1, layerSize);
		}
	}

	public void changeToLastLayer(int id) {
		int layerIndex = getLayerIndex(id);
		int cz_index=getLayerIndex(-50); //不是自选图形的数据在文档图层数组中的层号
		Document2 doc2 = getDocument();
		ShapeObject obj=(ShapeObject) ElementUtil.getSheetValue(doc2.getAuxSheet(), 49,id);
		byte layoutType = obj==null?(byte) 6:obj.getLayoutType();
		if (layerIndex != 0 && layerIndex != -1&&(layoutType ==4 ||layerIndex != cz_index+1) ) {
			shapeLayers = (int[])ElementUtil.getSheetValue(doc2.getAuxSheet(), 77, 1);
			layerSize=(Integer) ElementUtil.getSheetValue(doc2.getAuxSheet(),78, 1);
			// Type 4 shapes, or shapes already below the cz_index entry, shift slots
			// 0..layerIndex-1 up by one and take slot 0. For example [a,b,c] with id=c gives
			// [c,a,b].
			if(layoutType ==4 || layerIndex<cz_index){
				System.arraycopy(shapeLayers,0,shapeLayers,1,layerIndex);
				shapeLayers[0] = id;
			}else{
				// Other shapes stop just above the cz_index entry. For example [X,a,b,c] with
				// cz_index=0 and id=c gives len=2 and ends as [X,c,a,b]. A shape already right
				// above X gives len 0 and nothing moves.
				int len = layerIndex-cz_index-1;
				if(len>0) {
					System.arraycopy(shapeLayers, cz_index + 1, shapeLayers, cz_index + 2, len);
					shapeLayers[cz_index + 1] = id;
				}
			}
			ElementUtil.setSheetValue(doc2, doc2.getAuxSheet(), 77, 1, shapeLayers);
			ElementUtil.setSheetValue(doc2, doc2.getAuxSheet(), 78, 1, layerSize);
		}
	}

	public void changeToUpLayer(int id) {
		int layerIndex = getLayerIndex(id);
		int cz_index=getLayerIndex(-100);
		Document2 doc2 = getDocument();
		ShapeObject obj=(ShapeObject) ElementUtil.getSheetValue(doc2.getAuxSheet(), 49,id);
		byte wrapDrawingPrefer = obj==null?(byte) 6:obj.getLayoutType(); //自选图形的环绕类型
		// Swaps with the entry one slot above. Nothing happens at the top slot or for an id not in
		// the array. A type 4 shape stops right below the cz_index entry.
		if (layerIndex != layerSize - 1 && layerIndex != -1&&(wrapDrawingPrefer !=4 ||layerIndex!=cz_index-1)) {
			shapeLayers = (int[])ElementUtil.getSheetValue(doc2.getAuxSheet(), 77, 1);
			layerSize=(Integer) ElementUtil.getSheetValue(doc2.getAuxSheet(),78, 1);
			int i = shapeLayers[layerIndex + 1];
			shapeLayers[layerIndex + 1] = shapeLayers[layerIndex];
			shapeLayers[layerIndex] = i;
			ElementUtil.setSheetValue(doc2, doc2.getAuxSheet(), 77, 1, shapeLayers);//设置自选图形页面图层的号码数组
			ElementUtil.setSheetValue(doc2, doc2.getAuxSheet(), 78, 1, layerSize);//设置自选图形页面图层的的图层大小
		}
	}

	public long checkInsert(long offset) {
		Document2 doc2 = getDocument();

		long rslt = offset;
		boolean canMove = true;
		// Skips a run of autoshape leaves. For example, leaves at 10 and 11 are autoshapes and 12
		// is not: the loop ends with 13, which drops back to 12. A non-autoshape leaf at the
		// offset gives the offset itself.
		while (canMove) {
			Element2 elem = doc2.getLeaf(rslt);
			STAttrStyleManager ss = doc2.getAttributeStyleManager();
			canMove = ss.isAutoshape(elem);
			rslt++;
		}
		rslt--;

		return rslt;
	}

	/**
	 * Only single-character removals are adjusted. Backspace onto an autoshape leaf returns -1. A
	 * forward delete skips the autoshape run the same way checkInsert does.
	 */
	public long checkRemove(long offset, long length, boolean backSpace){

		if (length != 1) {
			return offset;
		}

		Document2 doc2 = getDocument();

		if (backSpace) {

			Element2 paraElem = doc2.getLeaf(offset);

			STAttrStyleManager ss = doc2.getAttributeStyleManager();

			if (ss.isAutoshape(paraElem)) {
				return -1;
			}
			else {
				return offset;
			}

		}
		else {
			long rslt = offset;
			boolean canMove = true;
			while (canMove) {
				Element2 elem = doc2.getLeaf(rslt);
				STAttrStyleManager ss = doc2.getAttributeStyleManager();
				canMove = ss.isAutoshape(elem);
				rslt++;
			}
			rslt--;

			return rslt;
		}
	}

	/**
	 * True only for sync event types while the app type is 1 or 3.
	 */
	protected boolean checkSynchronizeState(int eventType) {
		if (!TextControl.isSyncType(eventType)) {
			return false;
		}

		if (TextControl.isSyncType(eventType)) {
			int tag = emo.main.MainApp.getInstance().getAppType();
			if (tag == 1 || tag == 3) {
				return true;
			}
		}

		return false;
	}

	public void clearList(){
		if (list != null) {
			list.clear();
			// The list is dropped as well as emptied, so later users must handle null.
			list = null;
		}
	}

	@Override
	public int compare(Object o1, Object o2) {

		FloatingObject picElem1 = (FloatingObject) o1;
		int pos1 = getLayerIndex(picElem1.getCol());

		FloatingObject picElem2 =	(FloatingObject)o2;
		int pos2 = getLayerIndex(picElem2.getCol());

		// Orders by layer index, and ties go by start offset in doc. With doc null, a tie compares
		// as equal. Only the sign of the difference is returned.
		int rlt = pos1 - pos2;

		if (rlt == 0) {
			if (doc != null) {
				rlt = (int)(picElem1.getStartOffset(doc) - picElem2.getStartOffset(doc));
			}
		}

		if (rlt > 0) {
			return 1;
		}
		else if (rlt < 0) {
			return -1;
		}
		else {
			return 0;
		}
	}

	@Override
	public void copy(ShapeObject obj){
		SimpleTextView word = getWord();
		if (word != null) {
			word.getActionManager().editCopy(word);
		}
	}

	@Override
	public int[][] copy(Document2 sourceDoc, long startIndex, long endIndex, DocumentMetadata data) {

		DoorsSheet sheet = sourceDoc.getAuxSheet();
		if (ElementUtil.countSheetItems(sheet, 49) == 0) {
			return null;
		}

		Element2 es[] = ParagraphUtil.getParagraphElements(sourceDoc, startIndex, endIndex);
		if (es == null || es.length == 0) {
			return null;
		}

		revertPasteNum();
		STAttrStyleManager styleSheet = sourceDoc.getAttributeStyleManager();

		DoorsSheet auxSheet = sheet;

		int docId = auxSheet.getID();
		DoorsSheet destSheet = data.getClipBinder().getClipSheet(docId);

		ClipItem clipItem = WPClipManager.instance.getClipItem();
		int isPic = 0;
		// An image path goes on the clip item only when the copy is one element, or three elements
		// whose first and third carry the 16659 flags 1 and 2. In that case the single or middle
		// element must be a Picture shape.
		if(es.length==3||es.length==1){
			int ind = es.length==3 ? 1 : 0;
			if(ind==1){
				Element2 first = es[0];
				Element2 third = es[2];
				int flag1 = ShortTableSearch.findValue(first.getOtherAttr(), 16659);
				int flag2 = ShortTableSearch.findValue(third.getOtherAttr(), 16659);
				if(!(flag1==1&&flag2==2)){
					ind = -1;
				}
			}
			if(ind>=0){
				int type = styleSheet.getAutoshape(es[ind].getAttributes());
				if(type>=0){
					ShapeObject obj = (ShapeObject)ElementUtil.getSheetValue(auxSheet, 49, type);
					if(obj!=null&&obj.getDataByPointer() instanceof Picture){
						isPic = 1;
					}
				}
			}

		}
		ArrayList<Integer> aList2 = null;
		Vector v1 = null;
		Vector v2 = null;
		ArrayList<WPClipItemInfo> infos = null;
		ArrayList<Integer> indexs = null;
		for (int i=0; i<es.length; i++) {

			int type = styleSheet.getAutoshape(es[i].getAttributes());
			if (type < 0) {
				continue;
			}

			// The attribute is copied into the clip binder first, and the returned id is then used
			// to look up the clone in destSheet.
			int id = AttrUtil.copyAttribute(sheet, 49, type, data.getClipBinder(), 49, -1, 0x10000000);

			ShapeObject obj = (ShapeObject)ElementUtil.getSheetValue(sheet, 49, type);
			if (obj == null) {
				continue;
			}
			int objType = obj.getObjectType();
			if(objType == 16 || objType == 1001){//组合文本框不可拷贝
				continue;
			}
			   if(aList2 == null){
				   aList2 = new ArrayList<Integer>();
				   v1 = new Vector();
				   v2 = new Vector();
				   indexs = new ArrayList<Integer>();
				   infos = new ArrayList<WPClipItemInfo>();
			   }
				if(isPic==1&&clipItem!=null){
					clipItem.setData("Image",((Picture)obj.getDataByPointer()).getImagePath());
				}
		       ShapeObject clonedObj = (ShapeObject)ElementUtil.getSheetValue(destSheet, 49, id);
		       v1.add(obj);
		       // The clone takes its new id as its column number, so later layer lookups use the
		       // clipboard id.
		       clonedObj.setColumnNumber(id);
		       v2.add(clonedObj);

				aList2.add(1769472);
				aList2.add(49);
				aList2.add(id);
				// The source layer index of each shape is kept in the same order as the ids, and
				// is stored as oldLayers below.
				indexs.add(getLayerIndex(type));

				if(!WPShapeUtil.canConsiderAsPic(obj)){
					data.setFlag(3, true);
				}
				if (objType == 21){
					data.setFlag(4, true);
				}

			// For grouped shapes every child is checked. Text boxes copy their text range into the
			// clip binder as text object nodes. Images are rendered only when the parent type is
			// 3, 14 or 9.
			if (obj.isComposite()) {
				 ShapeObject[] cobjs = obj.getObjects();
				 for (int j=0; j<cobjs.length; j++) {
					 ShapeEditor cse = cobjs[j].getDataByPointer();
					 if (cse != null && cse instanceof TextObject) {
						 TextObject to = (TextObject)cse;
						 ComposeElement ce = to.getRange();
							WPClipItemInfo info = (WPClipItemInfo)sourceDoc.copy(data.getClipBinder() , ce);
							infos.add(info);
					 }
					 int type2 = cobjs[j].getObjectType();
					 if(type2 == 14 || type2 == 3){
		            	 data.setFlag(12, true);
		            }
					 if(clipItem!=null && (objType == 3 || objType == 14 || objType == 9)){
						 int id2 = cobjs[j].getObjectID();
						 ShapeObject shapeobj = cobjs[j];
						 ShapeObject[] shapeobj2 = new ShapeObject[]{shapeobj};
						 com.android.java.awt.p img = ShapeHelper.renderObjects(shapeobj2,true);
						 if(img!=null){
							 CopyHelper.addImageToItem(img, clipItem, id2, -1);
						 }
					 }
				 }
			 } else {
				 ShapeEditor cse = obj.getDataByPointer();
				 if (cse != null && cse instanceof TextObject) {
					 TextObject to = (TextObject)cse;
					    ComposeElement ce = to.getRange();
						WPClipItemInfo info = (WPClipItemInfo)sourceDoc.copy(data.getClipBinder() , ce);
						infos.add(info);
				 }
				 int type2 = obj.getObjectType();
				 if(type2 == 14 || type2 == 3){
	            	 data.setFlag(12, true);
	             }
				 if(clipItem!=null && (objType == 3 || objType == 14 || objType == 9)){
					 int id2 = obj.getObjectID();
					 ShapeObject shapeobj = obj;
					 ShapeObject[] sktobj =new ShapeObject[]{shapeobj};
					 com.android.java.awt.p img = ShapeHelper.renderObjects(sktobj,true);
					 if(img!=null){
						 CopyHelper.addImageToItem(img, clipItem, id2, -1);
					 }
				 }
			 }

		}
		   // Returns null when no shape in the range could be copied, such as only grouped text
		   // boxes.
		   if(aList2 == null){
			    return null;
		   }
		   ShapeObject[] objs = (ShapeObject[])v1.toArray(new ShapeObject[0]);
		   ShapeObject[] clonedObj2 = (ShapeObject[])v2.toArray(new ShapeObject[0]);
		   // In batch copy, originals and clones build up in the fields across calls. The first
		   // call stores copies of the arrays, and later calls append to them.
		   if(isBatChCopyPaste){
			   if(this.objs == null){
				   this.objs = objs == null?null:(ShapeObject[])objs.clone();
				   this.clonedObjs = clonedObj2 == null?null:
					   (ShapeObject[])clonedObj2.clone();
			   }else{
				   ShapeObject[] old = this.objs;
				   this.objs = new ShapeObject[old.length+objs.length];
				   System.arraycopy(old, 0, this.objs, 0, old.length);
				   System.arraycopy(objs, 0, this.objs, old.length, objs.length);
				   old = this.clonedObjs;
				   this.clonedObjs = new ShapeObject[old.length+clonedObj2.length];
				   System.arraycopy(old, 0, this.clonedObjs, 0, old.length);
				   System.arraycopy(clonedObj2, 0, this.clonedObjs, old.length, clonedObj2.length);
			   }
		   }else{
			   ShapeHandleUtil.rebindConnectors(objs, clonedObj2); //连接符重新绑定到指定的图形对象
		   }

		   ShapeHandleUtil.rebindConnectors(objs, clonedObj2);

		   sheet.getParent().getClipHandler().onCopy(ClipboardHelper.createItem(data.getClipBinder()), sheet, objs, clonedObj2);
		   SolidLinkUtils.relinkSolids(objs, clonedObj2);

			int[][] move = WPClipItemInfo.convertCliptoData(aList2, docId, 1);
			data.addAutoshapeRoots(move);
			int l = indexs.size();
			int[] indice = new int[l];
			for(int i=0;i<l;i++){
				indice[i] = indexs.get(i);
			}
			((WPClipItemInfo)data).oldLayers = indice;

			if(infos.size()>0){
				data.addTextObjectNodes(infos.toArray(new WPClipItemInfo[0]));
			}
			return move;

	}

	public WPClipItemInfo copyShapeOfSelected(Document2 doc, ClipItem item, WPClipItemInfo info){
		return copyShapeOfSelected(doc, item, info, getSelectedObjects());
	}

	public WPClipItemInfo copyShapeOfSelected(Document2 doc, ClipItem item, WPClipItemInfo info, ShapeObject obj){
		return copyShapeOfSelected(doc, item, info, new ShapeObject[]{obj});
	}

}
