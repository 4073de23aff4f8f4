/*
 * Applies picture formatting (contrast, luminance, colour mode, full reset) to shapes and records
 * each change as one compound undo edit. Each method without an array argument passes null to its
 * "Of" variant, which then works on the controller's selection expanded by expandObjects. The
 * variants build a StateUndoableEdit over the objects, filter them, change the Picture data, and
 * add one edit per changed picture. They then end the compound, pass it to the controller's undo
 * update, synchronize state and fire a state change event. createModeEdit and
 * createModeEditWithRatio also work alone and return null when no picture was changed.
 */
package emo.graphics.function;

import app.editor.EditHandler;
import app.editor.EditorController;
import app.editor.ShapeObject;
import emo.commonkit.ShapeHelper;
import emo.commonkit.image.ImageEdit;
import emo.commonobj.Picture;
import emo.doors.SharedAttrLib;
import emo.doors.undo.ECompoundEdit;
import emo.graphics.ShapeChangeEvent;
import emo.graphics.attr.CharAttrHelper;
import emo.graphics.attr.ParagraphAttrHelper;
import emo.graphics.objects.Group;

public class PictureFormatEdits {
	
	/**
	 * 调整对比度
	 * @param controller
	 * @param value 对比度增量（百分比）
	 */
	public static final void changeContrast(EditorController controller, int value){
		changeContrastOf(controller, value, null);
	}
	/**
	 * 调整对比度
	 */
	public static final void changeContrastOf(EditorController sedk, int value, ShapeObject[] objects){
		if(objects == null)
			objects = ShapeHelper.expandObjects(sedk.getSelectedObjects());
		// The state edit receives the array before filterShapes narrows it, while only the
		// filtered shapes are changed below.
		ECompoundEdit edit = new ShapeUndoEditKit.StateUndoableEdit(sedk, objects, objects);
		objects = ShapeHelper.filterShapes(objects);
		// If filtering leaves null, nothing is changed and no undo edit or event is issued.
		if(objects != null){
			Picture pc ;
			float newVal, val;
			int n = objects.length;
			for(int i = 0; i < n; i++){
				if(ShapeFunctions.hasTextOrContent(objects[i])){
					// The cast relies on shapes passing hasTextOrContent carrying Picture data; a
					// null picture is skipped.
					pc = (Picture)objects[i].getDataByPointer();
					if(pc != null){
						val = pc.getContrast();
						// The value is a percentage added to the stored fraction: contrast 0.5
						// with value 20 gives 0.7, while 0.9 with value 30 gives 1.2, which is
						// clamped to 1.
						newVal = val + (float)value / 100;
						newVal = newVal <= 1f ? newVal : 1f;
						newVal = newVal >= -1f ? newVal : -1f;
						pc.setContrast(newVal);
						// Storing both old and new values lets each picture's contrast be undone
						// on its own.
						edit.addEdit(new ImageEdit(objects[i], -436, val, newVal));
					}
				}
			}
			// Listeners are told about the change before the compound is ended and handed to undo.
			sedk.getModel().fireStateChangeEvent(ShapeChangeEvent.getEvent(sedk.getView(), objects, false));
			edit.end();
			sedk.fireUndoableEditUpdate(edit,"\u8bbe\u7f6e\u56fe\u7247\u683c\u5f0f");
			sedk.synchronizeState(objects);
		}
	}
	
	/**
	 * 调整图像亮度
	 */
	public static final void changeLuminance(EditorController sedk, int value){
		changeLuminanceOf(sedk, value, null);
	}
	/**
	 * 调整图像亮度
	 */
	public static final void changeLuminanceOf(EditorController sedk, int value, ShapeObject[] objects){
		if(objects == null)
			objects = ShapeHelper.expandObjects(sedk.getSelectedObjects());
		ECompoundEdit edit = new ShapeUndoEditKit.StateUndoableEdit(sedk, objects, objects);
		objects = ShapeHelper.filterShapes(objects);
		if(objects != null){
			float val, newVal;
			Picture pc ;
			int n = objects.length;
			for(int i = 0; i < n; i++){
				if(ShapeFunctions.hasTextOrContent(objects[i])){
					pc = (Picture)objects[i].getDataByPointer();
					if(pc != null){
						val = pc.getLum();
						// Luminance is clamped to 0..2: 1.0 with value -120 gives -0.2, which
						// becomes 0.
						newVal = val + (float)value / 100;
						newVal = newVal <= 2f ? newVal : 2f;
						newVal = newVal >= 0f ? newVal : 0f;
						pc.setLum(newVal);
						edit.addEdit(new ImageEdit(objects[i], -437, val, newVal));
					}
				}
			}
			sedk.getModel().fireStateChangeEvent(ShapeChangeEvent.getEvent(sedk.getView(), objects, false));
			edit.end();
			sedk.fireUndoableEditUpdate(edit,"\u8bbe\u7f6e\u56fe\u7247\u683c\u5f0f");
			sedk.synchronizeState(objects);
		}
	}
	
	/**
	 * 切换图片模式
	 * @param sedk 
	 * @param mode 图片模式
	 */
	public static final void changeColorMode(EditorController sedk, int mode){
		changeColorModeOf(sedk, mode, null);
	}
	/**
	 * 切换图片模式
	 */
	public static final void changeColorModeOf(EditorController sedk, int mode, ShapeObject[] objects){
		if(objects == null)
			objects = ShapeHelper.expandObjects(sedk.getSelectedObjects());
		ECompoundEdit edit = new ShapeUndoEditKit.StateUndoableEdit(sedk, objects, objects);
		// Filtering applies only to the mode change, and createModeEdit returns null when
		// filtering leaves null or no picture qualifies.
		edit.addEdit(createModeEdit(null, ShapeHelper.filterShapes(objects), mode));
		// Unlike contrast and luminance, the event and undo update happen here even when no
		// selected shape is a picture.
		sedk.getModel().fireStateChangeEvent(ShapeChangeEvent.getEvent(sedk.getView(), objects, false));
		edit.end();
		sedk.fireUndoableEditUpdate(edit,"\u8bbe\u7f6e\u56fe\u7247\u683c\u5f0f");
		sedk.synchronizeState(objects);
	}

	/**
	 * 重置所选图片
	 */
	public static final void resetPictures(EditorController sedk){
		resetPicturesOf(sedk, null);
	}
	/**
	 * 重置图片，清除裁剪、旋转及效果
	 */
	public static final void resetPicturesOf(EditorController sedk, ShapeObject[] objects){
		// Filtering comes first here, so every undo edit below refers only to the filtered shapes.
		objects = ShapeHelper.filterShapes(objects == null ? ShapeHelper.expandObjects(sedk.getSelectedObjects()) : objects);
		if(objects != null){
			Picture pc ;
			// Connector state is captured before any shape geometry changes, so connector
			// positions can be restored on undo.
			ShapeUndoEditKit.ConnectorChangeUndoEdit edit = ShapeHandleUtil.createConnectorUndoForAll(objects);
			ECompoundEdit edit2 = new ShapeUndoEditKit.StateUndoableEdit(sedk, objects, objects);
			edit2.addEdit(edit);
			SolidObjectUndoKit edit3 = new SolidObjectUndoKit(sedk, objects, 10, false, false, true);
			int n = objects.length;
			for (int i = 0; i < n; i++) {
				if(ShapeFunctions.hasTextOrContent(objects[i])){
					pc = (Picture)objects[i].getDataByPointer();
					if(pc != null){
						if (objects[i].isVerticalFlip() || objects[i].isHorizontalFlip()){
							float x = objects[i].getX();
							float x2 = objects[i].getX2();
							float y = objects[i].getY();
							float y2 = objects[i].getY2();
							objects[i].setStartEnd(x, y, x2, y2);
						}
						// The crop must be cleared and the size restored before pc.reset, because
						// cropAndFit reads the crop values from the picture.
						cropAndFit(objects[i], sedk.getView());
						Group group = CanvasUtil.getGroupOf(objects[i]);
						if (group != null){
							// The owning group's bounds depend on this member's size, which
							// cropAndFit has just changed.
							group.setRecalcBounds(true);
						}
						pc.reset();
						objects[i].setRotateAngle(0f);
						
						// Fill and line are hidden, and the shadow, reflection and shine
						// attributes are set to 0 in the shared attribute library.
						objects[i].setFillAttLib(objects[i].getFillInfo().setVisible(
								objects[i].getShareAttLib(), objects[i].getFillAttRow(), objects[i].getFillAttLib(), false));
						objects[i].setLineOtherLib(objects[i].getLineInfo().setVisible(
								objects[i].getShareAttLib(), objects[i].getFillAttRow(), objects[i].getLineOtherLib(), false));
						objects[i].setShadowAttLib(CharAttrHelper.setVariant(
								objects[i].getShareAttLib(), objects[i].getShadowAttRow(), objects[i].getShadowAttLib(), 0));
						objects[i].setReflectAttLib(ParagraphAttrHelper.setKind(
								objects[i].getShareAttLib(), objects[i].getReflectAttRow(), objects[i].getReflectAttLib(), 0));
						objects[i].setShineAttLib(ParagraphAttrHelper.setWeight(
								objects[i].getShareAttLib(), objects[i].getShineAttRow(), objects[i].getShineAttLib(), 0));
						objects[i].setShineAttLib(ParagraphAttrHelper.setExtent(
								objects[i].getShareAttLib(), objects[i].getShineAttRow(), objects[i].getShineAttLib(), 0));
					}
				}
			}
			// Connectors are refreshed once, after every shape has been resized and unrotated.
			ShapeFunctions.refreshConnectors(objects);
			
			edit2.addEdit(edit3);
			edit2.end();
			sedk.fireUndoableEditUpdate(edit2,"\u8bbe\u7f6e\u56fe\u7247\u683c\u5f0f");
			sedk.synchronizeState(objects);
			// Here the event fires after the undo update and synchronization, the reverse of the
			// other methods.
			sedk.getModel().fireStateChangeEvent(ShapeChangeEvent.getEvent(sedk.getView(), objects, false));
		}
	}
	
	/**
	 * 清除裁剪并恢复图片原始尺寸
	 */
	private static void cropAndFit(ShapeObject object, EditHandler view){
		// Shapes that cannot be formatted or have no content are left untouched.
		if(object != null && object.isCanFormat() && ShapeFunctions.hasTextOrContent(object)){
			Picture pc = (Picture)object.getDataByPointer();
			// Playable media only gets its basic size back; its crop values are not touched.
			if(pc.canPlay()){//是视频区域，只需执行以下操作
				ShapeFunctions.resizeShape(object, view, pc.getBasicWidth(), pc.getBasicHeight());
			}else{//非视频区域，清除裁剪
				float w = pc.getBasicWidth();
				float h = pc.getBasicHeight();
				float cropLeft = pc.getCropLeft();
				float cropTop = pc.getCropTop();
				pc.setCropLeft(0);
				pc.setCropRight(0);
				pc.setCropTop(0);
				pc.setCropBottom(0);
				// Crop values are percentages of the basic size: width 200 with cropLeft 10 moves
				// x left by 20, so the restored left edge sits where the cropped-off part began.
				object.setXY(object.getX() - cropLeft * w / 100, object.getY() - cropTop * h / 100);
				ShapeFunctions.resizeShape(object, view, w, h);
			}
			// Placeholders are flagged as moved, since their position or size has just changed.
			if(object.isSlideHolder()){
				object.setPositionModify(true);
			}
		}
	}
	
	/**
	 * 创建图片变换形式的undo对象
	 * @param map 共享属性库，为null时取图形自身的属性库
	 * @param shapes 指定图形
	 * @param mode 图片模式
	 */
	public static ECompoundEdit createModeEdit(SharedAttrLib map, ShapeObject[] shapes, int mode){
		// A ratio of 0.5 is used as the default black-and-white threshold.
		return createModeEditWithRatio(map, shapes, mode, 0.5f);
	}
	
	/**
	 * 
	 * @param map
	 * @param shapes
	 * @param mode
	 * @param ratio 如果是黑白模式时，此值为黑白阈值
	 */
	public static ECompoundEdit createModeEditWithRatio(SharedAttrLib map, ShapeObject[] shapes, int mode, float ratio){
		if(shapes == null)
			return null;
		ECompoundEdit undox = null;
		Picture pc ;
		short[] ss = null;
		int n = shapes.length;
		int oldIndex, index;
		// When map is null, the first picture's own library is taken and reused for every later
		// shape, because attLib is only filled while it is still null.
		SharedAttrLib attLib = map;
		for (int i = 0; i < n; i++) {
			if(shapes[i] != null && shapes[i].isCanFormat() && ShapeFunctions.hasPicture(shapes[i])){
				pc = (Picture)shapes[i].getDataByPointer();
				if(pc != null){
					if(attLib == null)
						attLib = shapes[i].getShareAttLib();
					if(attLib != null){
						oldIndex = pc.getSharedAttrIndex();
						// The old attribute row is read before setMode, which can change the
						// picture's shared attribute index, so the new index is read again
						// afterwards.
						ss = attLib.attrs(268435475, oldIndex);
						pc.setMode(mode);
						// The ratio matters only for mode 2, described above as the
						// black-and-white mode.
						if(mode == 2){
							pc.setBlackWhiteRatio(ratio);
						}
						// The compound is created lazily, so a null result means no picture was
						// changed.
						if(undox == null)
							undox = new ECompoundEdit();
						index = pc.getSharedAttrIndex();
						undox.addEdit(new ImageEdit(shapes[i], -100, oldIndex, index, ss, attLib.attrs(268435475, index)));
					}	
				}	
			}
		}
		if(undox != null)
			undox.end();
		return undox;
	}

	/**
	 * Only true has an effect; passing false leaves the clip setting and the view unchanged.
	 */
	public static final void setClipEnabled(EditorController sedk, boolean value){
		if(value){
			sedk.getView().setPictureClip(true);
			sedk.getModel().fireStateChangeEvent(ShapeChangeEvent.getEvent(
					sedk.getView(), sedk.getSelectedObjects(), 101));
		}
	}
}
