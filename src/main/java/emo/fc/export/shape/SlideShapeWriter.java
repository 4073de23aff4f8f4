/*
 * Writes slide shapes and their fills, colors, text and paths as XML nodes through the inherited
 * writer. The slide field is set by writeSlideShape, writeSlideObjects and writeVisibility before
 * anything is written. Color lookups use it: scheme indexes 0 to 7 come from
 * FcShapeLayout.getSlideColor for that slide, and 8 to 11 come from the slide's color scheme.
 * writeShape2 writes one shape's id, placement, size, placeholder type and lock flags. The
 * overridden hooks add text bodies and picture fills. writeLayoutHolders sets no slide.
 */
package emo.fc.export.shape;

import com.android.java.awt.Color;
import com.android.java.awt.geom.Rectangle2D;

import app.editor.ShapeEditor;
import app.editor.ShapeObject;
import emo.commonkit.ColorUtil;
import emo.commonkit.FillPaintKit;
import emo.commonkit.PictureStreamUtil;
import emo.commonkit.ShapeHelper;
import emo.commonkit.Units;
import emo.commonobj.pg.ColorScheme;
import emo.commonobj.pg.SlideLayout;
import emo.doors.SharedAttrLib;
import emo.fc.export.ExportConstants;
import emo.fc.export.ValueParser;
import emo.fc.export2.AbstractCellXmlWriter;
import emo.frame.shape.FcShapeLayout;
import emo.frame.shape.ShapeImageWriter;
import emo.graphics.shapes.BaseShape;
import emo.graphics.shapes.Connector;
import emo.pg.model.slide.BasicSlide;
import emo.simpletext.model.ComposeElement;
import emo.wp.control.TextObject;

import orge.dom4j.Element;

/** 
 * 
 * 幻灯片图形写入类
 */
public class SlideShapeWriter extends ShapeXmlExporter {

	private BasicSlide slide;
	
	public SlideShapeWriter(AbstractCellXmlWriter handler){
		super(handler);
	}

	private void writeShape2(Element parent, ShapeObject shape){
		// The shape's column number is the key into shapeIds, matching the id set when the shape
		// was registered.
		String id = shapeIds.get(shape.getColumnNumber());
		Element shapeEle = writer.addShapeNode(parent, null, id, null);
		float x = shape.getX();
		float y = shape.getY();
		float width = shape.getWidth();
		float height = shape.getHeight();
		
		// Shapes of this type are read as Connectors and placed by their end points, so the size
		// can be negative: start (10,20) and end (4,50) give x 10 and width -6.
		if(ShapeHelper.isChartShapeType(shape.getShapeType(), false)){
			// 按连接线的起止点计算位置与大小
			Connector con = (Connector) shape.getShapeByPointer();
			com.android.java.awt.geom.Point2D.Float start = con.getMStartPoint();
			com.android.java.awt.geom.Point2D.Float end = con.getMEndPoint();
			x = start.x;
			y = start.y;
			width = end.x - x;
			height = end.y - y;
		} else if(getShapeKind(shape) == 2
			&& shape.getAnimationPathByPointer() == null){
			Rectangle2D.Float rect = shape.getShowBounds();
			x = rect.x;
			y = rect.y;
			width = rect.width;
			height = rect.height;
		}
		Element transEle = writer.addTransformNode(shapeEle);
		Element a = writer.addXNode(transEle);
		// Positions are stored divided by Units.UNIT, the reverse of the scaling applied when
		// placeholder shapes are read.
		writer.setOffsetValue(a, false, null, x / Units.UNIT);
		a = writer.addYNode(transEle);
		writer.setOffsetValue(a, true, null, y / Units.UNIT);
		writer.setExtent(shapeEle, height / Units.UNIT, width / Units.UNIT);
		
		int pla = shape.getPlaceHolderType();
		// Shape types 189 to 200 are written as placeholder type -1 whatever value they carry, so
		// they never get the flag below.
		if(shape.getShapeType() > 188 && shape.getShapeType() <201 ){ 
			pla = -1;
		}
		
		if(pla == 4
			|| pla == 11){
			writer.setPlaceholderFlag(shapeEle, true);
		}
		String holder = ValueParser.formatPlaceHolderType(pla);
		if(holder != null){
			writer.setPlaceholderRef(shapeEle, holder);
		}
		// 锁定
		writer.setLockFlags(shapeEle, false, shape.isLockLocation(), shape.isLockSize());
	}

	@Override
	protected void writeGradient(Element parent, SharedAttrLib lib, int row, int col) {
		Color c = null;
		int t = FillPaintKit.getFillType(lib, row, col);
		boolean isShadow;
		// Fill type -1 means a solid fill: an automatic color writes a null color with the flag
		// set. Otherwise the fill color is used, or the slide's color when its scheme index is 0
		// to 7.
		if(t == -1){
			isShadow = FillPaintKit.isAutoColor(lib, row, col);
			if(isShadow){
				c = null;
			}else{
				c = FillPaintKit.getFillColor(lib, row, col);
				int b = FillPaintKit.getSolidSchemeIndex(lib, row, col);
				if(b >= 0 && b <= 7) {
					c = FcShapeLayout.getSlideColor(slide, b);
				}
			}
		}else{
			isShadow = false;
			// Type 2 uses the pattern's foreground color; any other fill type writes a null color
			// with the flag cleared.
			if(t == 2){
				c = FillPaintKit.getPatternForeColor(lib, row, col);
				int b = FillPaintKit.getPatternForeSchemeIndex(lib, row, col);
				if(b >= 0 && b <= 7){
					c = FcShapeLayout.getSlideColor(slide, b);
				}
			}
		}
		writer.setColorAttr(parent, c, isShadow);
		
	}

	@Override
	public void release(){
		super.release();
		slide = null;
	}
	
	@Override
	protected Color defaultColor(Color c, int t, Color value){
		// Index 8 to 11 reads that entry of the slide's scheme directly, only when the scheme
		// holds exactly 12 colors, with white standing in for a null entry; index 9 gives cs[9].
		// When no color is found, value is returned.
		if(t >= 0 && t <= 7) {
			c = FcShapeLayout.getSlideColor(slide, t);
		} else if(t >= 8 && t <= 11) { // 引用配色方案中的颜色
			BasicSlide slide = this.slide;
			if(slide != null){
				ColorScheme scheme = slide.getColorScheme();
				if(scheme != null){
					Color cs[] = scheme.getAllSchemeValue();
					if(cs != null && cs.length == 12) {
						c = cs[t];
						if(c == null){
							c = Color.WHITE;
						}
					}
				}
			}
		}
		
		return c != null ? c : value;
	}
	
	@Override
	protected void writeShapeExtra(Element parent, ShapeObject shape) 
	{ 
		
		ShapeEditor shapeEditor = shape.getDataByPointer();
		if(shapeEditor == null ) {
			return;
		}
		//type==7表示图形对象中有文本对象，写入文本体
		if(shapeEditor.getContentType() == 7)
		{
			// Once any text shape whose placeholder is not 12 has been written, hideEquations
			// stays false for every later shape.
			if(context.hideEquations) {
				if(shape.getPlaceHolderType() != 12) {
					context.hideEquations = false;
				}
			}
			
			Element body = appendChild(writeTextBody(parent, shape));
			
			String id = shapeIds.get(shape.getColumnNumber());
			TextObject dps =(TextObject) shapeEditor;
			ComposeElement root = dps.getRange();
			if(root!=null){
				context.writeElement(body, root, 5, id);
			}
		}
	}

	@Override
	protected Color getColor(SharedAttrLib attrLib, int styleId, int type){
		// The fallback is null, so the result is null when neither the stored color nor the scheme
		// index yields one.
		return defaultColor(FillPaintKit.getFillColor(attrLib, styleId, type),
				FillPaintKit.getSolidSchemeIndex(attrLib, styleId, type), null);
	}
	
	@Override
	protected Color adjustColor(Color c, int t){
		// A color already given is kept; only a missing one is filled from the slide by index 0 to
		// 7.
		if(c == null && t >= 0 && t <= 7){
			c = FcShapeLayout.getSlideColor(slide, t);
		}
		return c;
	}
	
	@Override
	protected void writeCellExtra(Element parent, SharedAttrLib lib, int row, int col){
		if(parent == null) {
			return;
		}
		String blip_id = FillPaintKit.getPictureName(lib, row, col);
		int index = FillPaintKit.getPictureType(lib, row, col);
		ShapeImageWriter imageWriter = new ShapeImageWriter(null);
		
		// Picture types of 32 or more take the image from the stored picture file; lower values
		// are read as a palette index and produce a color image instead.
		if(index >= 32) {
			imageWriter.setImageSource(PictureStreamUtil.resolvePicturePath(FillPaintKit.getPictureFile(lib, row, col), 3), (byte)2, 1, false);
		}
		else{
			imageWriter.setImageSource(ColorUtil.fromPaletteIndex(index), (byte)2, 2, false);
		}
		String path = imageWriter.getImagePath();
		path = resolveMediaPath(path);
		// No attribute node is written when the media path can't be resolved.
		if(path != null){
			writer.addAttrNode(parent, ExportConstants.ART_NAMES[1],path , null, blip_id);
		}
	}
	
	public void writePath(Element parent, ShapeObject shape) {
		BaseShape baseShape = shape.getShapeByPointer();
		if(baseShape==null) {
			return;
		}
		String path = toPathData(baseShape, true);
		// No path attribute is written when there is no base shape or its path data is empty.
		if(path==null || path.length()<=0) {
			 return;
		}
		parent.addAttribute("路径_6BD6", path);
	}

	/*
	*  记录幻灯片，并在填充可用且未隐藏时写入显示标记和填充属性
	*/
	public void writeVisibility(BasicSlide slideTemplate, Element parent,
			SharedAttrLib lib, int row, int col) {
		
		// The slide is recorded even when parent is null, so later color lookups use it.
		this.slide = slideTemplate;
		if(parent == null){
			return;
		}
		// The flag and fill are written only when the fill is on and not hidden.
		if(FillPaintKit.isFillOn(lib, row, col)
			&& !FillPaintKit.isFillHidden(lib, row, col)){
			boolean flag = FillPaintKit.isRotateWithShape(lib, row, col);
			writer.setFlagAttr(parent,flag);
			writeFillOrLine(parent, lib, row, col);
		}
	}

	public void writeSlideShape(BasicSlide slide, ShapeObject shape, Element shapeTree) {
		this.slide = slide;
		writeShapeRoot(shape);
		writeShape2(shapeTree, shape);
	}
	
	public void writeLayoutHolders(Element shapeTree, SlideLayout layout){
		int x = layout.getHolderCount();
		// A layout with no holders adds no placeholder root node.
		if(x<=0){
			return;
		}
		Element tag = writer.addPlaceholderRoot();
		for(int i=0;i<x;i++){
			// Each holder gets a fresh id, listed under the placeholder root and also written as
			// an empty shape node carrying only its placeholder type.
			String id = nextId();
			writer.addHolderRef(tag, id);
			Element a = writer.addShapeNode(shapeTree, null, id, null);
			String holder = ValueParser.formatPlaceHolderType(layout.getHolderType(i));
			if(holder != null){
				writer.setPlaceholderRef(a, holder);
			}
		}
	}
	public void writeSlideObjects(BasicSlide slide, Element shapeTree){
		this.slide = slide;
		ShapeObject[] shapes = slide.getObjects();
		if  (shapes != null) {
			for (ShapeObject shape : shapes) {
				// Only top-level shapes are written here; grouped children are left to their
				// group.
				if (shape.getParentObject() == null) {
					try {
						writeShapeRoot(shape);
						writeShape2(shapeTree, shape);
					} catch (Exception e) {
						FcShapeLayout.logException(e);
					}
				}
			}
		}
	}

}
