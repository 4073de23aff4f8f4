package emo.graphics.objects;

import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.Region;

import app.editor.EditHandler;
import app.editor.EditorController;
import app.editor.ShapeEditor;
import app.editor.ShapeObject;
import app.render.ShapeRenderer;

import com.android.java.awt.Color;
import com.android.java.awt.Graphics2D;
import com.android.java.awt.GraphicsHelper;
import com.android.java.awt.PaintSource;
import com.android.java.awt.Rectangle;
import com.android.java.awt.Shape;
import com.android.java.awt.geom.AffineTransform;
import com.android.java.awt.geom.Point2D;
import com.android.java.awt.geom.Rectangle2D;
import com.android.java.awt.geom.RectangularShape;
import com.android.java.awt.TexturePaint;
import emo.commonkit.TextAttrUtil;
import emo.commonkit.FillPaintKit;
import emo.commonkit.ColorUtil;
import emo.commonkit.ShapeHelper;
import emo.commonobj.AttributeFill;
import emo.doors.AbstractDoorsObject;
import emo.doors.SharedAttrLib;
import emo.doors.AttributedObject;
import emo.doors.CellAttributeSet;
import emo.graphics.attr.BorderAttrHelper;
import emo.graphics.function.ShapeFunctions;
import emo.graphics.shapes.BaseShape;
import emo.graphics.shapes.Handle;
import emo.graphics.wordart.WordArt;
import emo.interfaces.pg.Slide2;
import emo.interfaces.pg.SlideEditorHost;
import emo.commonpg.PGRenderUtils;
import emo.dialog.texture.NormalizedGradientPaint;
import java.io.Serializable;
import java.util.Enumeration;

public class SolidObject extends AbstractDoorsObject implements
		CellAttributeSet, Enumeration, ShapeObject, AttributedObject,
		Serializable {

	protected float height;
	protected float width;
	protected float y;

	protected byte appType;
	protected transient Color tempFillColor;

	protected transient SharedAttrLib shareLib;

	/**
	 * 根据边框线宽收缩文字区域的矩形框。
	 * 
	 * @param r
	 */
	private void changeRect(RectangularShape r) {
		// Only text-size-reset objects with a gradient fill are shrunk; otherwise r is left as
		// given.
		if (!this.isResetTextSizeType()) {
			return;
		}

		if (FillPaintKit.isGradientFill(shareLib, this.getFillAttRow(), this.getLineOtherLib())) {
			float weight = BorderAttrHelper.getRadius(shareLib, this.getLineAttRow(),  this.getPaintLineLib());

			// Border radius is scaled by 4/3 and halved to get the inset per side. Radius 3 gives
			// an inset of 2, so a 10x10 frame becomes 6x6 moved in by 2. An inset below 1 shrinks
			// the size by 1 in total but moves the origin by 1.
			weight = weight * 4.0F;
			weight = weight / 3.0F;

			weight = weight / 2.0F; // 线宽一半的大小

			double w;
			double h;
			if (weight < 1.0F) {
				w = r.getWidth() - 1.0F;
				h = r.getHeight() - 1.0F;
				weight = 1.0F;
			} else {
				w = r.getWidth() - 2.0F * weight;
				h = r.getHeight() - 2.0F * weight;
			}

			// 宽或高不足时，收缩到中心
			double left = r.getX() + weight;
			// A frame too small for the inset collapses to zero size at its centre instead of
			// getting a negative size. The rectangle is changed in place.
			if (w < 0) {
				left = r.getCenterX();
				w = 0;
			}
			double top = r.getY() + weight;
			if (h < 0) {
				top = r.getCenterY();
				h = 0;
			}
			r.setFrame(left, top, w, h);
		}
	}

	/**
	 * 按对象的视图旋转角度，绕其中心点旋转图形。
	 * @param obj 图形对象
	 * @param ss 要旋转的图形
	 * @return 旋转后的图形，角度为 0 时返回原图形
	 */
	private final Shape convertShape(ShapeObject obj, Shape ss) {
		float angle = obj.getViewRotateAngle();
		if(angle != 0) {
			BaseShape base = obj.getShapeByPointer();
			Point2D cp = base.getCenterPoint();
			// Degrees to radians: 90 becomes about 1.5708.
			angle =  (float) (Math.PI / 180 * angle); 
			// For type 20 without a cached centre, the centre is relative to the parent, so the
			// parent's unscaled centre is added.
			if(obj.getObjectType() == 20 && !base.isCacheCenter()){
				Point2D pcp = ((ShapeObject)obj.getParentObject()).getFinalCenterPoint(1, 1, null);
				return ShapeHelper.rotateShape(cp.getX()+pcp.getX(), cp.getY()+pcp.getY(), angle, ss);
			}
			
			return ShapeHelper.rotateShape(cp.getX(), cp.getY(), angle, ss);
		}
		// At angle 0 the same instance is returned.
		return ss;
	}
	
	private int convertToSysAppType() {
		return appType;
	}

	/**
	 * 填充图形的其它面。
	 * @param g			画笔对象。
	 * @param count		图形其它面的数量。
	 * @param handles	图形的其它面。
	 * @param flag		是否颜色反相。
	 * @param sp		图形面。
	 */
	private void fillOtherFace(Graphics2D g, int count, int areaId, int attr, int attrId,
			Handle[] handles, boolean flag, boolean re, Shape[] sp, boolean b) {
		Color paint = null;

		if (count == 0 || handles == null || sp == null)
			return;

		// 有临时填充色时用临时填充色画
		if (tempFillColor != null) {
			paint = tempFillColor;
		} else {
			AttributeFill fill = getFillInfo();
			paint = fill.getFillColor(shareLib, areaId, attr,
					getParent() == null ? null : getParent().getColorScheme(), attrId, 1);
			if(paint == null) {
				return;
			}
			
			int transparence=FillPaintKit.getTransparency(shareLib, areaId, attr);
			if(transparence!=0&& paint!=null) {
				// Transparency is a percentage turned into alpha. 30 gives (70 / 100) * 255 = 178
				// after truncation. The temporary colour is used without this.
				paint = ColorUtil.createColor(paint.getRed(), paint.getGreen(), paint.getBlue(),(int)((100-transparence)/100.0f* 255));
			}
		}

		// handles and sp are read in parallel, so count must not exceed either length.
		for (int i = 0; i < count; i++) {
			if (!handles[i].isFilled())
				continue;
			PaintSource fillPaint = handles[i].createPaint(paint);
			PaintSource drawPaint = fillPaint;
			if (flag && !re)
				drawPaint = PGRenderUtils
						.invertPaint(drawPaint);
			g.setPaint(drawPaint);
			ShapeAttributeUtils.fillFace(g, -1, drawPaint, sp[i], b, false);
		}
	}

	/**
	 * 使用指定的画笔填充图形内部，图形翻转时按翻转后的坐标填充。
	 * @param g 画笔对象。
	 * @param paintLib 填充类型。
	 * @param paint 画笔。
	 * @param sp 图形面。
	 * @param sh 图形。
	 */
	private void fillPaint(Graphics2D g, int paintLib,
			PaintSource paint, Shape sp, boolean fillOnly, boolean editor,
			BaseShape sh, boolean selected, boolean reInvert) {

		if(paint == null){
			return;
		}
		
		// Unselected shapes, picture fills, no fill, and texture paint on special gradients are
		// filled without flip handling.
		if (!selected
				|| paintLib == 2	// 图片填充
				|| paintLib == -1	// 无填充
				|| (paintLib == 0 && sh.isSpecialGradient() && (paint instanceof TexturePaint))) { // 不需要翻转处理
			ShapeAttributeUtils.fillShape(g, paintLib, paint, sp, fillOnly, false, true, reInvert);
			return;
		}
		
		boolean horizonFlip = sh.isHorizonFlip();
		boolean verticalFlip = sh.isVerticalFlip();
		
		if( !horizonFlip && !verticalFlip ){ //非翻转情况
			ShapeAttributeUtils.fillShape(g, paintLib, paint, sp, fillOnly, editor, true, reInvert);
			return;
		}
		
		Rectangle2D r = sp.getBounds();
		
		double cx = r.getCenterX();
		// The flip is applied twice, once to the shape and once to the graphics. The two cancel on
		// the geometry, so the shape is filled where it stands while the paint is mirrored. For cx
		// = 50 the map is x -> 2*cx - x, so x = 10 goes to 90.
		double cy = r.getCenterY();
		
		// 创建仿射变换矩阵，用于对象的翻转
		AffineTransform transform = ShapeHelper.createTransform();
		transform.setToTranslation(cx, cy); 							// 定位到目标位置
		transform.scale(horizonFlip? -1 : 1, verticalFlip ?-1 : 1);		// 根据翻转情况进行矩阵的缩放变换
		transform.translate(-cx, -cy);									// 图形原始位置处理
		sp =  transform.createTransformedShape(sp);
		
		// 应用到Graphics
		AffineTransform oldTransform = g.getTransform();
		g.translate(cx, cy);
		g.scale(horizonFlip? -1 : 1, verticalFlip ?-1 : 1);
		g.translate(-cx, -cy);
		
		ShapeAttributeUtils.fillShape(g, paintLib, paint, sp, fillOnly, editor, true, reInvert);
		
		g.setTransform(oldTransform);
	}	

	/**
	 * 用所在页面的背景填充图形。
	 */
	private void fillVariegateShapeFollowBackground(Graphics2D g, double sr,
			double sx, Point2D affineCoord, boolean paint, int fillPaintType, boolean fillOnly, Shape St, Color backColor) {
		Slide2 slide = getParent();
		if(slide == null){
			return;
		}

		SlideEditorHost host = slide.getParent();
		if(host == null){
			return;
		}
		
		EditorController sCtrl = host.getMediator();
		if(sCtrl == null){
			return;
		}

		EditHandler h = sCtrl.getView();
		// Background following is drawn only when the view is of app type 2, or when there is no
		// view.
		if (h != null && h.getAppType() != 2) {
			return;
		}
		
		// Saved before any translate or scale below. Every exit after that point must restore it,
		// together with the clip.
		AffineTransform oldTransform = g.getTransform();
		
		BaseShape sh = this.getShapeByPointer();
		Shape shape = (St != null ? St
				: this.getFinalShape(sh.getFillShape())); 
		Shape sp = ShapeHelper.transformShape(shape, sr, sx, affineCoord);

		int i = slide.getFill();
		if (!(FillPaintKit.isGradientFill(shareLib, 0x10000017, i))) {
			return;
		}
		
		// 获得图形面.
		Handle[] fs = null;
		// sps stays null when there are no faces. fillOtherFace returns at once for count 0.
		if (paint == false) {
			fs = sh.getFillShapes();
		}else{
			fs = sh.getHighlightShapes();
		}

		boolean isSpeicalHighLight = (paint == true) && (fs != null);
		// If highlight shapes are requested but absent, the fill shapes are used instead and the
		// background paint is inverted.
		fs = (paint == true && isSpeicalHighLight == false) ? sh.getFillShapes() : fs;
		
		int cnt = fs != null ? fs.length : 0;
		Shape[] sps =  (cnt != 0? new Shape[cnt] : null);
		
		for (int j = 0; j < cnt; j++) {
			Shape s = fs[j].getShape();
			s = ShapeHelper.transformShape(this.getFinalShape(s), sr, sx, affineCoord);
			sps[j] = s;
		}
 
		int attrId = FillPaintKit.getFillType(shareLib, 0x10000017, i);
		if ((attrId != -1) && (fillPaintType == 0) && (tempFillColor == null)) { 
			boolean manage = PGRenderUtils.isScreenDisplay();
			Rectangle pageRect = (Rectangle) sCtrl.call(4, h);
			
			// Copied so the rectangle returned by the controller is left unchanged.
			Rectangle pageRectClip = new Rectangle(pageRect);
			if(affineCoord != null) {
				pageRectClip.x = (int)affineCoord.getX();
				pageRectClip.y = (int)affineCoord.getY();
			}
			Rectangle fullRect =  null; // 背景填充矩形
			Rectangle gradientRect = null; // 渐变填充完成后还原用的矩形
			
			Rectangle sRect = sp.getBounds();
			boolean isContain = pageRectClip.contains(sRect);
			// A shape that only partly overlaps the clip is grown to cover the clip, so the tiling
			// below starts from the clip.
			if (isContain == false && pageRectClip.intersects(sRect)) {
				sRect.add(pageRectClip);
			}
			
			int repeatSignGradient = -1;
			int fillMode = -1;
			int fillConetent = 0;
			double dx = 0d;
			double dy = 0d;

			if (attrId == 2) { // 图片填充，背景填充满屏一次
				fullRect = new Rectangle(pageRectClip);
			} else {
				if(affineCoord != null){
					dx = affineCoord.getX();
					dy = affineCoord.getY();
				}
				if(dx != 0d || dy != 0d){
					g.translate(dx, dy);
				}
				g.scale(sr, sx);
				
				int type = slide.getModelType();
				if (type != 3 && type != 5 && type != 2) {
					fullRect = new Rectangle(0, 0, host.getSlideScreenWidth(), host.getSlideScreenHeight());
				} else {
					fullRect = new Rectangle(0, 0, host.getNoteScreenWidth(), host.getNoteScreenHeight());
				}

				if (attrId == 0) { // 渐变填充
					gradientRect = new Rectangle(fullRect);
					repeatSignGradient = FillPaintKit.getGradientRepeat(shareLib, 0x10000017,i);
					fillMode = FillPaintKit.getGradientDirection(shareLib, 0x10000017,i);
					fillConetent = FillPaintKit.getGradientContent(shareLib, 0x10000017, i) == 2
							&& ShapeFunctions.isPathGradient(FillPaintKit.getGradientStyle(shareLib, 0x10000017, i)) ? 1 : 0;
				}

				if (manage) {
					// On screen the slide-sized rectangle follows the clip at the current zoom. A
					// clip width of 800 at sr = 0.5 gives 1600.
					fullRect.width = (int) (pageRectClip.width / sr);
					fullRect.height = (int) (pageRectClip.height / sx);
				}

				// 翻转镜像填充时，填充区域加倍
				if ((fillConetent == 0)
						&& (repeatSignGradient == 2 || repeatSignGradient == 3)
						&& ((fillMode == 0) || (fillMode == 1))) {

					// Mirror repeat doubles the fill area. Repeat 3 also starts one width to the
					// left. With clip x = 100 and width 800, this gives x = -700 and width 1600.
					if (repeatSignGradient == 3) {
						pageRectClip.x -= pageRectClip.width;
						fullRect.x -= fullRect.width;
					}

					pageRectClip.width += pageRectClip.width;
					pageRectClip.height += pageRectClip.height;

					fullRect.width += fullRect.width;
					fullRect.height += fullRect.height;
					
					isContain = pageRectClip.contains(sRect);
					if (isContain == false && pageRectClip.intersects(sRect)) {
						sRect.add(pageRectClip);
					}
				}
			}

			PaintSource bgPaint = tempFillColor;
			if (bgPaint == null) {
				bgPaint = slide.getBackground(fullRect, fillPaintType);
			}
			PaintSource drawPaint = (paint && !isSpeicalHighLight) ? PGRenderUtils.invertPaint(bgPaint) : bgPaint;

			int width = 0;
			int height = 0;

			width = pageRectClip.width;
			height = pageRectClip.height;
			int strokeWidth = 0;
			int strokeHeight = 0;
			
			int numCycleX = 1; // 在X轴填充次数
			int numCycleY = 1; // 在Y轴填充次数
			int offCycleX = 0; // X轴偏移幅数,为负则说明是向左。
			int offCycleY = 0; // Y轴偏移幅数,为负则说明是向上。

			if (!isContain) {
				if (sRect.x < pageRectClip.x) {
					// Tile offset is rounded away from the page. With sRect.x = -1000, clip x = 0
					// and width 800, floor(-1.25) gives -2 tiles.
					offCycleX = (int) Math.floor((sRect.getX() - pageRectClip.getX()) / width);
				}

				if (sRect.x > pageRectClip.x + pageRectClip.width) {
					offCycleX = (int) Math.ceil((sRect.getX()
							- pageRectClip.getX() - pageRectClip.getWidth()) / width);
				}
				
				if (sRect.y < pageRectClip.y) {
					offCycleY = (int) Math.floor((sRect.getY() - pageRectClip
							.getY()) / height);
				}

				if (sRect.y > pageRectClip.y + pageRectClip.height) {
					offCycleY = (int) Math.ceil((sRect.getY()
							- pageRectClip.getY() - pageRectClip.getHeight()) / height);
				}
				
				// 调整背景裁剪矩形的坐标.
				if (offCycleX != 0) {
					pageRectClip.x = pageRectClip.x + (width * offCycleX);
				}
				
				if (offCycleY != 0) {
					pageRectClip.y = pageRectClip.y + (height * offCycleY);
				}
				
				
				double tmp = sRect.getMaxX() - pageRectClip.getMaxX();
				if (tmp > 0) {
					// Tiles still needed past the right edge, plus the first one. With an overflow
					// of 900 and width 800, ceil(1.125) + 1 = 3.
					numCycleX = (int) Math.ceil(tmp / width) + 1;
				}
				
				tmp = sRect.getMaxY() - pageRectClip.getMaxY();
				if (tmp > 0) {
					numCycleY = (int) Math.ceil(tmp / height) + 1;
				}
				
				
				// 缩小显示时，相邻填充块之间的重叠量
				if (sr < 1) {
					// When zoomed out, neighbouring tiles overlap by this much so no gap shows.
					// With sr = 0.3 the overlap is ceil(3.33) = 4, and tile i2 > 0 moves left by 4
					// * i2.
					strokeWidth = (int) Math.ceil(1 / sr);
				}
				if (sx < 1) {
					strokeHeight = (int) Math.ceil(1 / sx);
				}
			}

			Shape oldClip = g.getClip();

			Object androidG = null;
			int objType = getObjectType();
			if (objType == 2) {
				androidG = ShapeRenderer.getCanvas(g);
			}
			// For object type 2 the clip goes on the Canvas, so each save here must be matched by
			// a restore on every exit. Other types use the Graphics2D clip.
			Canvas largeCanvas = (Canvas) androidG;
			if (largeCanvas != null) {
				largeCanvas.save();
				Path path = ((WordArt) sh).getAndroidPath();
				if (attrId == 2) {
					path = ShapeRenderer.transformPath(path, sr, sx, affineCoord,this.getTotalAngle(),this.getFinalCenterPoint(sr, sx, affineCoord));				
					largeCanvas.clipPath(path, Region.Op.INTERSECT);
				}else {
					path = ShapeRenderer.transformPath(path, 1d, 1d, null,this.getTotalAngle(),this.getFinalCenterPoint(1d, 1d, null));		
					largeCanvas.clipPath(path, Region.Op.INTERSECT);
				}
			} else {
				// Picture fills are clipped to the transformed shape. The others are clipped to
				// the untransformed shape, because the graphics is already translated and scaled.
				g.clip(attrId == 2 ? sp : shape);
			}

			if (attrId != 0) {
				// 设置填充属性、填充背景色.
				g.setPaint(drawPaint);

				// Offsets and counts are in tiles of the slide-sized rectangle, not of the page
				// clip.
				fullRect.x = fullRect.x + (offCycleX * fullRect.width);
				fullRect.y = fullRect.y + (offCycleY * fullRect.height);
				fullRect.width = fullRect.width * numCycleX;
				fullRect.height = fullRect.height * numCycleY;

				boolean isFlipY = fillOnly && attrId == 3
						&& FillPaintKit.getTileMode(shareLib, 0x10000017, i) == 2;
						
				ShapeAttributeUtils.fillArea(g, attrId,
						drawPaint, fullRect, fillOnly, isFlipY, false);
				
			} else if (drawPaint instanceof NormalizedGradientPaint) { // 渐变填充
				NormalizedGradientPaint gradient = (NormalizedGradientPaint) drawPaint;
				// Only directions 0 to 3 are drawn. Otherwise the clip and transform are restored
				// and the method ends without filling the other faces.
				if (gradient == null || fillMode < 0 || fillMode > 3) {
					if (largeCanvas != null) {
						largeCanvas.restore();
					} else {
						GraphicsHelper.restoreClip(g, oldClip);
					}
					g.setTransform(oldTransform);
					return;
				}
			
				if (!isContain) {
					// 按平铺方式逐块填充渐变
					if (repeatSignGradient == 0) {
						for (int i2 = offCycleX; i2 < numCycleX + offCycleX; i2++) {
							for (int j2 = offCycleY; j2 < numCycleY
									+ offCycleY; j2++) {
								fullRect.x = (fullRect.width * i2)
										- (i2 > 0 ? (strokeWidth * i2) : 0);
								fullRect.y = fullRect.height * j2
										- (j2 > 0 ? (strokeHeight * j2) : 0);

								int direct = fillMode;

								// Math.abs keeps the alternation right for tiles left of or above
								// the page, since -1 % 2 is -1 in Java. Odd rows swap direction 0
								// and 1.
								if (Math.abs(j2) % 2 == 1
										&& (fillMode == 0 || fillMode == 1)) { // 间隔上下颠倒.
									direct = (fillMode + 1) % 2;
								}

								gradient.setDirection(direct);
								gradient.setFillRect(fullRect);
								g.setPaint(gradient);
								ShapeAttributeUtils.fillArea(g, attrId,
										gradient, fullRect, fillOnly, false, false);
							}
						}
					} else if (repeatSignGradient == 1) {
						for (int i2 = offCycleX; i2 < numCycleX + offCycleX; i2++) {
							for (int j2 = offCycleY; j2 < numCycleY
									+ offCycleY; j2++) {
								fullRect.x = (fullRect.width * i2)
										- (i2 > 0 ? (strokeWidth * i2) : 0);
								fullRect.y = fullRect.height * j2
										- (j2 > 0 ? (strokeHeight * j2) : 0);

								int direct = fillMode;
								if (Math.abs(i2) % 2 == 1
										&& (fillMode == 0 || fillMode == 1)) { // 间隔左右颠倒.
									direct = (fillMode + 1) % 2;
								}

								gradient.setDirection(direct);
								gradient.setFillRect(fullRect);
								g.setPaint(gradient);
								ShapeAttributeUtils.fillArea(g, attrId,
										gradient, fullRect, fillOnly, false, false);
							}
						}
					} else if (repeatSignGradient == 2) {
						for (int i2 = offCycleX; i2 < numCycleX + offCycleX; i2++) {
							for (int j2 = offCycleY; j2 < numCycleY
									+ offCycleY; j2++) {
								fullRect.x = (fullRect.width * i2)
										- (i2 > 0 ? (strokeWidth * i2) : 0);
								fullRect.y = fullRect.height * j2
										- (j2 > 0 ? (strokeHeight * j2) : 0);

								int direct = fillMode;
								// Checkerboard: tiles where exactly one index is odd get direction
								// 3 for modes 0 and 2, and 2 otherwise. The other tiles move modes
								// 0 and 1 up to 2 and 3.
								if ((Math.abs(i2) % 2 == 1 && Math.abs(j2) % 2 == 0)
										|| (Math.abs(i2) % 2 == 0 && Math
												.abs(j2) % 2 == 1)) {
									direct = (fillMode == 0 || fillMode == 2) ? 3
											: 2;
								} else if (fillMode < 2) {
									direct += 2;
								}

								gradient.setDirection(direct);
								gradient.setFillRect(fullRect);
								g.setPaint(gradient);
								ShapeAttributeUtils.fillArea(g, attrId,
										gradient, fullRect, fillOnly, false, false);
							}
						}
					} else if (repeatSignGradient == 3) {
						for (int i2 = offCycleX; i2 < numCycleX + offCycleX; i2++) {
							for (int j2 = offCycleY; j2 < numCycleY
									+ offCycleY; j2++) {
								fullRect.x = fullRect.width * i2
										- (i2 > 0 ? (strokeWidth * i2) : 0);
								
								// Mirror repeat 3 in directions 0 and 1 shifts each tile left by
								// half its width. This matches the one-width shift of the doubled
								// area made earlier.
								if(fillMode == 0 || fillMode == 1){
									fullRect.x = fullRect.x - fullRect.width/2;
								}
								
								fullRect.y = fullRect.height * j2
										- (j2 > 0 ? (strokeHeight * j2) : 0);

								int direct = fillMode;
								if ((Math.abs(i2) % 2 == 1 && Math.abs(j2) % 2 == 0)
										|| (Math.abs(i2) % 2 == 0 && Math
												.abs(j2) % 2 == 1)) {
									direct = (fillMode == 0 || fillMode == 2) ? 3
											: 2;
								} else if (fillMode < 2) {
									direct += 2;
								}

								gradient.setDirection(direct);
								gradient.setFillRect(fullRect);

								g.setPaint(gradient);
								ShapeAttributeUtils.fillArea(g, attrId,
										gradient, fullRect, fillOnly, false, false);
							}
						}
					} 
					else if (repeatSignGradient == 4) { 
						
						for (int i2 = offCycleX; i2 < numCycleX + offCycleX; i2++) {
							for (int j2 = offCycleY; j2 < numCycleY+ offCycleY; j2++) {
								
								fullRect.x = (fullRect.width * i2) - (i2 > 0 ? (strokeWidth * i2) : 0);
								fullRect.y = fullRect.height * j2 - (j2 > 0 ? (strokeHeight * j2) : 0);
								
								
								int direct = fillMode;
								
								// Both odd: 0<->3 and 1<->2. Even column, odd row: +-2. Odd
								// column, even row: 0<->1, 2->3, 3->2. Even, even: unchanged.
								if(Math.abs(i2) % 2 == 1 && Math.abs(j2) % 2 == 1){
									if(fillMode == 0){ 
										direct = 3;
									}else if(fillMode == 1){ 
										direct = 2;
									}else if(fillMode == 2){ 
										direct = 1;
									}else{
										direct = 0;
									}
								}else if (Math.abs(i2) % 2 == 0 && Math.abs(j2) % 2 == 1 ){
									if(fillMode == 2 || fillMode == 3){
										direct -= 2;
									}else{
										direct += 2;
									}
								}
								else if (Math.abs(i2) % 2 == 1 && Math.abs(j2) % 2 == 0 ){
									if(fillMode == 0 || fillMode == 1){
										direct = (fillMode+1)%2; 
									}else if(fillMode == 2){
										direct = 3;
									}else{
										direct = 2;
									}
								}
								gradient.setDirection(direct);
								gradient.setFillRect(fullRect);
								
								g.setPaint(gradient);
								ShapeAttributeUtils.fillArea(g, attrId,
										gradient, fullRect, fillOnly, false, false);
							}
						}
					}
					else if (repeatSignGradient == 5) { 
						for (int i2 = offCycleX; i2 < numCycleX + offCycleX; i2++) {
							for (int j2 = offCycleY; j2 < numCycleY+ offCycleY; j2++) {
								fullRect.x = (fullRect.width * i2) - (i2 > 0 ? (strokeWidth * i2) : 0);
								fullRect.y = fullRect.height * j2 - (j2 > 0 ? (strokeHeight * j2) : 0);
	
								gradient.setFillRect(fullRect);
								g.setPaint(gradient);
								ShapeAttributeUtils.fillArea(g, attrId,
										gradient, fullRect, fillOnly, false, false);
							}
						}
					}
				} else { // 屏幕内填充，只有一次填充
					if ((fillConetent == 0)
							&& (repeatSignGradient == 2 || repeatSignGradient == 3)
							&& (fillMode == 0 || fillMode == 1)) {
						gradient.setDirection(fillMode + 2);
					}
					gradient.setFillRect(fullRect);
					g.setPaint(gradient);
					ShapeAttributeUtils.fillArea(g, attrId, gradient,
							fullRect, fillOnly, false, false);
				}
				
				// 填充完后，还原渐变类型
				gradient.setDirection(fillMode);
				
				if (gradientRect != null) {
					gradient.setFillRect(gradientRect);
				}
			}
			
			if (largeCanvas != null) {

				largeCanvas.restore();
			} else {
				GraphicsHelper.restoreClip(g, oldClip);
			}
			g.setTransform(oldTransform);
			// 填充图形的其它面
			fillOtherFace(g, cnt, 0x10000017, i,fillPaintType,fs,paint,
					isSpeicalHighLight,sps,fillOnly);
			
			// The temporary fill colour applies to one draw only.
			tempFillColor = null;
		} else {
			PaintSource fp = tempFillColor;
			
			if (fp == null) {
				// A fill paint type other than 0 always fills white.
				if(fillPaintType != 0)
					fp = Color.white;
				else{
					if(backColor != null)
						fp = backColor;
					else
						fp = slide.getBackground(null, fillPaintType);
					}
			}
			PaintSource paint2 = (paint && !isSpeicalHighLight) ? PGRenderUtils.invertPaint(fp) : fp;
			g.setPaint(paint2);
			// 艺术字按路径填充
			if(getObjectType() == 2){
				Point2D pcp = this.getFinalCenterPoint(sr, sx ,affineCoord);
				// 对路径按旋转角度进行变换
				Path p = ShapeRenderer.transformPath(((WordArt)sh).getAndroidPath(), sr, sx, affineCoord,this.getTotalAngle(), pcp);
				ShapeRenderer.fillPath(p, 0f,  pcp, g, paint2);
			}
			else {
				ShapeAttributeUtils.fillArea(g, -1, paint2, sp, fillOnly, false, false);
				fillOtherFace(g, cnt, 0x10000017, i,fillPaintType,fs,paint,
						isSpeicalHighLight,sps,fillOnly);
			}
			tempFillColor = null;
		}
	}
	
	private final int getAngleRange() { // 按总旋转角度返回所在的角度范围
		ShapeEditor editor = this.getDataByPointer();
		// Only content type 7 with non-horizontal text has a range other than 0.
		if (editor != null && editor.getContentType() == 7) {
			if( !TextAttrUtil.isHorizontalText(shareLib, getTextAttRow(), getTextAttLib())) {
				double angle = this.getTotalAngle();
				// One turn is added to negative angles, so -90 becomes 270 and gives range 3.
				// Angles from 315 up, below 45, or below -360 give 0.
				if(angle < 0) {
					angle += 360;
				}
				if(angle >= 45 && angle < 135) {
					return 1;
				}else if(angle >= 135 && angle < 225) {
					return 2;
				}else if(angle >= 225 && angle < 315) {
					return 3;
				}
			}
		}
		return 0;
	}
	

}
