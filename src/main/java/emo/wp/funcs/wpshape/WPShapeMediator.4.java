package emo.wp.funcs.wpshape;

import app.editor.ShapeEditor;
import app.editor.ShapeObject;
import app.table.model.Table;
import app.table.model.TableCell;
import emo.wp.funcs.wpshape.TextContainer;
import doc.model.api.ClipboardListener;
import doc.model.api.Document2;
import app.solid.SolidLinkUtils;
import app.util.ErrorDialog;

import emo.commonkit.TextAttrUtil;
import emo.commonkit.ClassFactory;
import emo.commonkit.CommonUtil;
import emo.commonkit.ShapeHelper;
import emo.doors.info.SheetOptions;
import emo.doors.undo.ECompoundEdit;
import emo.simpletext.model.undo.UndoEdit2;
import emo.file.ole.OleObject;
import emo.graphics.function.CanvasUtil;
import emo.graphics.function.SolidObjectUndoKit;
import emo.graphics.function.GraphicsMediator;
import emo.graphics.function.ShapeHandleUtil;
import emo.graphics.objects.CanvasObject;
import emo.graphics.shapes.BaseShape;
import emo.graphics.wordart.WordArt;
import emo.interfacekit.table.TableCellUtil;
import emo.interfacekit.table.TableUtils;
import emo.pg.undo.TextRecalcEdit;
import emo.simpletext.control.SimpleTextView;
import emo.simpletext.control.TextControl;
import emo.simpletext.control.TextUnitUtil;
import emo.simpletext.model.ElementUtil;
import emo.system.link.ClipItem;
import emo.system.link.ClipboardHelper;
import emo.table.model.TableRangeEditor;
import emo.wp.control.EWord;
import emo.wp.control.TextObject;
import emo.wp.control.SelectionOps;
import emo.wp.control.WPLinkUtil;
import emo.wp.funcs.caption.CaptionHandler;
import emo.wp.model.WPClipItemInfo;
import emo.wp.model.WPDocument;
import java.util.Comparator;
import java.util.Vector;

/**
 * 文字处理模块对图形类对象操作的中介类
 */
public class WPShapeMediator extends GraphicsMediator
	implements ClipboardListener, Comparator {
	
	protected WPDocument doc;

	/**
	 * Source and cloned objects of a batch copy-paste, cleared at both batch start and end.
	 */
	private ShapeObject[] objs, clonedObjs;

	private boolean isBatChCopyPaste;

	

	
	/**
	 * 在给定的位置添加一个艺术字对象。
	 * 该方法同时负责对艺术字对象进行设置
	 * @param art 艺术字对象
	 * @param pos 复制粘贴过来的对象的索引，新增对象时为-1
	 * @param embedPos 艺术字对象位置，为-1时自动计算
	 * @return 是否成功
	 */
	public boolean addWordArtObject2(ShapeObject art, int pos, long embedPos) {
		SimpleTextView word = getWord();
		if (word == null)
			return false;
		if(word.isTextClick()){
			word.setTextClick(false);
		}
		Document2 doc = word.getDocument();
		// stype picks the layout type in the switch below. It is forced to 0 when the component
		// does not support floating objects.
		int stype = SheetOptions.getIterationCount();
		if (!TextControl.isFloatSupported(word.getComponentType()))
			stype = 0;
		// For a pasted object the art argument is ignored and replaced by element pos of kind 49
		// from the auxiliary sheet.
		if (pos != -1) // 是复制粘贴过来的对象
			art = (ShapeObject) ElementUtil.getElement(doc.getAuxSheet(), 49,
					pos);
		/*
		 * 在将艺术字对象添加到文档中前先接收一个艺术字对象，并设置好艺术字对象所需要的数据
		 */
		BaseShape wordArtPointer = art.getShapeByPointer();
		if (wordArtPointer instanceof WordArt) {
			WordArt ws = (WordArt) wordArtPointer;
			String wordText = ws.getText();
			boolean noContent = true;
			// An empty text, or one made only of line breaks, leaves noContent true, so the bounds
			// are recomputed for the current layout type.
			for (int i = 0; i < wordText.length(); i++) {
				if (wordText.charAt(i) != '\n') {
					noContent = false;
					break;
				}
			}
			if (noContent)
				setWordArtBounds(art, stype);
		}
		// 画布足够大时，把对象加入当前画布
		com.android.java.awt.geom.n rect = art.getRectBounds();
		float embedWidth = (float) rect.getWidth();
		float embedHeight = (float) rect.getHeight();
		CanvasObject canvas = getCurrentCanvas();
		// The object goes to the canvas only when the canvas is strictly larger in both dimensions
		// and the edit mode is not 1. This returns early, so no layout type, position, undo merge
		// or caption is applied.
		if (canvas != null && (view.getEditMode() != 1)
			&&canvas.getWidth() > embedWidth && canvas.getHeight() > embedHeight) {
			doc.fireUndoableEditUpdate(CanvasUtil
				.addToCanvas(this, canvas, art));
			return true;
		}
		
		float scale = 1f;
		TextContainer to = word.getTextObject();
		// With no text box being edited, a single selected text box is used and its text range
		// selected. Zero or several selected objects leave to null.
		if (to == null) { // 没有选择文本框，选择一个TextObject
			ShapeObject[] gs = getSelectedObjects();
			if (gs != null && gs.length == 1) {
				ShapeEditor editor = gs[0].getDataByPointer();
				if (editor instanceof TextObject) {
					to = (TextObject) editor;
					long startOff = to.getStartOffset();
					long endOff = to.getEndOffset();
					if (startOff != -1 && endOff != -1) {
						SelectionOps.selectRange(word, startOff, endOff, true);
					}
				}
			}
		}
		if (embedPos == -1) {
			embedPos = getPictureOffset(art, stype, embedWidth, embedHeight);
		}
		// Fails with nothing added, though a text box range chosen above may already be selected.
		if (embedPos == -1)
			return false;

		ECompoundEdit edit = null;
		if (to != null && (!TextControl.isFloatSupported(word.getComponentType()) || stype == 0)
			&&(!ShapeHelper.isLinked(to.getSolidObject())||SolidLinkUtils.hasContent(to.getSolidObject()))) {
			edit = autoFit(art, to, embedWidth, embedHeight, false);
		} else {
			view.stopEdit();
			if (stype == 0) {// 表面里的图形对象做适应操作
				float canvasWidth = getCanvasWidth(art);
				// This only shrinks: a canvas 300 wide and art 400×200 give scale 0.75 and size
				// 300×150.
				if (canvasWidth < embedWidth)
					scale = canvasWidth / embedWidth;
				art.setSize(embedWidth * scale, embedHeight * scale);
			}
		}

		// stype maps to layout type as 0→6, 1→0, 2→1, 3→4, 4→5, 5→2, 6→3. Only 0 leaves the new
		// object unselected. Other values set neither.
		switch (stype) {
		case 0:
			art.setLayoutType((byte) 6);
			art.setSelected(view, false);
			if (TextControl.getOffsetType(embedPos) != 5) {
				deSelectAll();
			} else {
				ShapeObject[] gs = getSelectedObjects();
				if (gs != null) {
					for (int i = 0; i < gs.length; i++) {
						gs[i].setSelected(view, false);
					}
				}
				if (view.getEditObject() != null)
					view.getEditObject().setSelected(view, true);
			}
			break;
		case 1:
			art.setLayoutType((byte) 0);
			select(art, true);
			break;
		case 2:
			art.setLayoutType((byte) 1);
			select(art, true);
			break;
		case 3:
			art.setLayoutType((byte) 4);
			select(art, true);
			break;
		case 4:
			art.setLayoutType((byte) 5);
			select(art, true);
			break;
		case 5:
			art.setLayoutType((byte) 2);
			select(art, true);
			break;
		case 6:
			art.setLayoutType((byte) 3);
			select(art, true);
			break;
		}
		art.setPositionID(getDocument().createPosition(embedPos, false));

		/** 进行可撤销事务的触发* */
		UndoEdit2 firstEdit;
		if (pos == -1) { // 新增艺术字对象
			// Only new objects trigger the cell format reset; pasted ones go through addObject
			// without it.
			if(TableCellUtil.isInTable(doc, embedPos)){
			    Table table = TableUtils.getTableAt(embedPos, doc);
			    if(table!=null){
			        TableCell cell = table.getCell(embedPos, doc);
			        if(cell !=null && cell.getCellState().needsReset()){
			            TableRangeEditor.resetCellFormat(doc, table, cell);
			        }
			    }
			}
			
			firstEdit = ((WPShapeModel) model).addObjectToModel(art, embedPos);
		} else { // 复制粘贴出来的对象
			firstEdit = ((WPShapeModel) model).addObject(pos);
		}

		// The autoFit edit and the add edit are merged so one undo reverts both. autoFit leaves
		// its edit open, and it is ended here.
		if (edit != null) {
			edit.addEdit(firstEdit);
			edit.end();
			doc.fireUndoableEditUpdate(edit);
		} else {
			doc.fireUndoableEditUpdate(firstEdit);
		}
		if (stype == 0) {
			// For inline objects the caret is put one position past the object.
			word.getCaret().moveTo(embedPos + 1);
		}
		// Auto caption runs only for positions below 2^60 or at or above 5 * 2^60. Only object
		// type 17 gets one, and its data is cast to OleObject.
		if (embedPos < 1152921504606846976L
			|| embedPos >= 5764607523034234880L) {
			CaptionHandler captionHandler = (CaptionHandler) (word.getDocument()).getHandler(16);
			if (art.getObjectType() == 17) {
				OleObject oleObj = (OleObject) art.getDataByPointer();
				int res = oleObj.processOleType();
				captionHandler.insertAutoCaption(res, word, art);
			}
		}
		return true;
	}

	/**
	 * 把给定的图形对象作为剪贴项粘贴到文档中。
	 * 
	 * @param art
	 * @param wordText
	 */
	public void afterInsertObject(ShapeObject art, String wordText) {

		// The item holds one child of kind 111 wrapping art. Its source is this document's system
		// sheet, and it is pasted with wordText.
		ClipItem item = ClipboardHelper.newItem();
		WPClipItemInfo assist = new WPClipItemInfo();
		assist.setFlag(0, true);
		WPClipItemInfo child0 = new WPClipItemInfo((short) 111, item.getDataBinder(),
				doc);
		copyShapeOfSelected(doc, item, child0, art);
		assist.appendChild(child0);
		item.setRoots(new int[][][] { child0.getNormalRoots() });

		item.setTextObjectNodes(assist.getNormalNode_2());

		item.setAssistant(assist);
		// 设置源信息
		item.setSourceObjectType(1);
		item.setSourceBinderName(doc.getSysSheet().getParent().getBinderName());
		item.setSourceSheetID(doc.getSysSheet().getID());

		// 粘过去
		((EWord) getWord()).getCtrlYHandler().copypaste(item, wordText);

	}

	/**
	 * 对选中对象中的文本重新应用格式并更新布局。
	 * @param objects 图形对象
	 * @return 可撤销事务
	 */
	@Override
	protected UndoEdit2 applyTextFormat(ShapeObject[] objects) {
		Object[] params = new Object[2];
		Vector<ShapeObject> linkHeads = null;
		params[0] = null;
		params[1] = objects;
		// Built through ClassFactory with a null first argument and the objects as the second.
		// Every range edit below is added to it.
		ECompoundEdit edit = (ECompoundEdit) ClassFactory.newInstance("emo.pg.undo.TextRecalcEdit", params);
		for (int i = 0; i < objects.length; i++) {
			ShapeEditor editor = objects[i].getDataByPointer();
			if (editor instanceof TextObject) {
				TextObject to = (TextObject) editor;
				long startOff = to.getStartOffset();
				long endOff = to.getEndOffset();
				// Objects whose text range has an end of -1 get neither format nor layout.
				if (startOff != -1 && endOff != -1) {
					edit.addEdit(SelectionOps.formatRange(to.getEWord(), new long[]{1L, 0L, startOff, endOff}, false, false));
					if (ShapeHelper.isLinked(objects[i])) {
						// 链接的文本框最后从链头统一布局
						if (linkHeads == null) {
							linkHeads = new Vector<>();
						}
						// A linked box is laid out partially here. Each distinct link head is laid
						// out once after the loop, so the chain flows from its head.
						to.dolayout(false);
						ShapeObject head = SolidLinkUtils.getLinkHead(objects[i]);
						if (!linkHeads.contains(head)) {
							linkHeads.add(head);
						}
					} else {
						to.dolayout();
					}
				}
			}
		}
		if (linkHeads != null) {
			for (int i = 0; i < linkHeads.size(); i++) {
				((TextObject) linkHeads.get(i).getDataByPointer()).dolayout();
			}
		}
		view.repaint(objects, false);
		edit.end();
		return edit;
	}



	 /**
     * 根据文本对象的适应属性调整图形对象的大小。
     * @param art 图形对象
     * @param to 文本对象
     * @param width 图形的宽度
     * @param height 图形的高度
     * @param isSingle 为true时同时设置文本对象的适应与对齐属性
     * @return 可撤销事务
     */
    @SuppressWarnings("deprecation")
	protected ECompoundEdit autoFit(ShapeObject art, TextContainer to, float width, float height, boolean isSingle){

      	ECompoundEdit edit = null;
        ShapeObject obj = to.getSolidObject();
        edit = new TextRecalcEdit(null, obj);
       

       
        boolean isFitW =
        	TextAttrUtil.isFitWidth(obj.getShareAttLib(), obj.getTextAttRow(), obj.getTextAttLib());
        boolean isFitH =
        	TextAttrUtil.isFitHeight(obj.getShareAttLib(), obj.getTextAttRow(), obj.getTextAttLib());
        // Width fit with a one-character range sizes the content to the box width minus the left
        // and right insets.
        if (isFitW && to.getRange().getLength(to.getEWord().getDocument())==1L) { // 宽度适应，仅一个字符
            // 对象宽度
            float embedObjW = obj.getWidth();
            if (isSingle) {
                if (width > embedObjW) {
                    // 一个字符时，表情或image宽度偏大
                    float ins = TextUnitUtil.toLayoutUnit(TextAttrUtil.getLeftInset(obj.getShareAttLib(),
                    		obj.getTextAttRow(), obj.getTextAttLib()));
                    float ine = TextUnitUtil.toLayoutUnit(TextAttrUtil.getRightInset(obj.getShareAttLib(),
                    		obj.getTextAttRow(), obj.getTextAttLib()));
                    // For a box 100 wide with insets 5 and 5, content 180×90 gives scale 0.5 and
                    // size 90×45.
                    float scale = (obj.getWidth() - ins - ine) / width;
                    width *= scale;
                    height = height * scale;
                }
                
            	// Created before the width-fit and alignment changes below and added to the edit
            	// after them; keep it ahead of them.
            	SolidObjectUndoKit solidUndo = new SolidObjectUndoKit(this, new ShapeObject[]{obj}, 
            			7, false, false, true);
            	obj.setWidthFit(obj.getWidth());
            	int alignment;
            	// Node type 0 with a parent and art of type 2 gets the same flags as other node
            	// types (horizontal true, vertical false). Other node-0 objects get the opposite.
            	if (obj.getNodeType() == 0) {
            		ShapeObject parent = CommonUtil.getParentObject(obj);
            		 if(art.getObjectType() == 2&& parent != null){
            			 alignment = TextAttrUtil.applyHorizontalAlign(obj.getShareAttLib(), obj.getTextAttRow(), obj.getTextAttLib(), true);
            		 }else{
            			 alignment = TextAttrUtil.applyHorizontalAlign(obj.getShareAttLib(), obj.getTextAttRow(), obj.getTextAttLib(), false);
            		 }
                } else {
                	alignment = TextAttrUtil.applyHorizontalAlign(obj.getShareAttLib(), obj.getTextAttRow(), obj.getTextAttLib(), true);
                }
            	obj.setTextAttLib(alignment);
            	if(!isFitH){
            		obj.setHeightBeforeFit(obj.getHeight());
                }
            	int vAlignment ;
            	if (obj.getNodeType() == 0) {
            		ShapeObject parent = CommonUtil.getParentObject(obj);
            		 if(art.getObjectType() == 2&& parent != null){
            			 vAlignment = TextAttrUtil.applyVerticalAlign(obj.getShareAttLib(), obj.getTextAttRow(), obj.getTextAttLib(), false);
             		}else{
             			vAlignment = TextAttrUtil.applyVerticalAlign(obj.getShareAttLib(), obj.getTextAttRow(), obj.getTextAttLib(), true);
             		}
                } else {
                	vAlignment = TextAttrUtil.applyVerticalAlign(obj.getShareAttLib(), obj.getTextAttRow(), obj.getTextAttLib(), false);
                }
                obj.setTextAttLib(vAlignment);
            	
                if(to.getEWord().getComponentType() == 12) {
            		obj.setCellPosition(1);
            	}
            	edit.addEdit(solidUndo);
            	if (obj.getObjectType() != 23) {
		                // 更新布局
		            	to.dolayout();
            	}
            	
            } else if (embedObjW > 0) {
                float ins = TextUnitUtil.toLayoutUnit(TextAttrUtil.getLeftInset(obj.getShareAttLib(),
                		obj.getTextAttRow(), obj.getTextAttLib()));
                float ine = TextUnitUtil.toLayoutUnit(TextAttrUtil.getRightInset(obj.getShareAttLib(),
                		obj.getTextAttRow(), obj.getTextAttLib()));

                float scale = (obj.getWidth() - ins - ine) / width;
                // Outside single mode the content is only shrunk, never enlarged.
                if (scale < 1) {
                    width *= scale;
                    height *= scale;
                }
            }


        } else if(isFitW || !isFitH){
        	if (isFitW) {
        		if (width > obj.getWidth()) {
        			float ins = TextUnitUtil.toLayoutUnit(TextAttrUtil.getLeftInset(obj.getShareAttLib(),
        					obj.getTextAttRow(), obj.getTextAttLib()));
        			float ine = TextUnitUtil.toLayoutUnit(TextAttrUtil.getRightInset(obj.getShareAttLib(),
        					obj.getTextAttRow(), obj.getTextAttLib()));
        			float scale = (obj.getWidth() - ins - ine) / width;
        			// After scaling, the width loses a further 2. For content 200 wide, a box 100
        			// wide and insets totalling 10, scale is 0.45 and width is 88.
        			width = width * scale - 2;
        			height = height * scale;
        		}
        	} else if (height > obj.getHeight()) {
        		 float ins = TextUnitUtil.toLayoutUnit(TextAttrUtil.getTopInset(obj.getShareAttLib(),
        	                obj.getTextAttRow(), obj.getTextAttLib()));
        		 float ine = TextUnitUtil.toLayoutUnit(TextAttrUtil.getBottomInset(obj.getShareAttLib(),
                         obj.getTextAttRow(), obj.getTextAttLib()));
        		 float scale =  (obj.getHeight() - ins - ine) / height;
        		 width = width * scale;
        		 height = height * scale;
        	}
        	
        }else{
        	// With height fit only, the width is capped at the container's maximum width, keeping
        	// the aspect ratio.
        	float maxW = to.getMaxWidth();
            if (width > maxW) {
                float scale = maxW / width;
                width *= scale;
                height *= scale;
            }
        }
        // The size is always set. The returned edit holds only the single-mode undo kit, if any,
        // and is not ended here.
        art.setSize(width, height);
        return edit;
    }

	 /**
	  * Connector binding runs before link handling.
	  */
	 public void batchCopyPasteEnd(boolean inEditorCopy) {
        // 管好图形的连接信息
        ShapeHandleUtil.bindAutoshapeForCopyPaste(objs, clonedObjs);
        // Copies inside the editor check existing links; other copies copy the links across.
        if (inEditorCopy) {
            SolidLinkUtils.checkLinkInCopy(objs, clonedObjs);
        } else {
        	WPLinkUtil.copyLink(objs, clonedObjs);
        }
        // The arrays are dropped here so the next batch starts empty.
        isBatChCopyPaste = false;
        objs = null;
        clonedObjs = null;
    }
	 
	 public void batchCopyPasteStart() {
		    isBatChCopyPaste = true;
	        objs = null;
	        clonedObjs = null;
	    }
	 /**
     * 给定范围内的图形对象能否做文本转换。
     * @param doc
     * @return
     */
    public boolean canDragForFT(Document2 doc, long embedPos, long end) {
		return canDragForFT(((WPShapeModel) model)
            .getRangeObjects(embedPos, end));
    }
    
    /**
     * 所有对象都须为嵌入型且能当作图片处理。
     */
    protected boolean canDragForFT(ShapeObject[] objs) {
		// A null or empty array counts as draggable.
		for(int i = 0; objs != null && i < objs.length; i++) {
	    	// Layout type 6 is the one set for stype 0 in addWordArtObject2.
	    	if (objs[i].getLayoutType() != 6 ||
	    			!WPShapeUtil.canConsiderAsPic(objs[i]))
	    		return false;
	    }
	    
		return true;
    }

    public boolean canText2Box(Document2 doc, long embedPos, long end){
        if(canDragForFT(doc, embedPos, end)){
            TableUtils.adjustRange(doc, embedPos, embedPos + end);
            // A range spanning two sections shows error w10161 and fails.
            if(doc.getSectionIndex(embedPos) != doc.getSectionIndex(embedPos +end)){
            	ErrorDialog.showErrorKey("w10161");
                return false;
            }
            return true;
        }
        return false;
    }
}
