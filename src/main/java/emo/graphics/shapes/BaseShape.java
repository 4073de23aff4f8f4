package emo.graphics.shapes;

import com.android.java.awt.Font;
import com.android.java.awt.Point;
import com.android.java.awt.geom.AffineTransform;
import com.android.java.awt.geom.Rectangle2D;
import com.android.java.awt.geom.RectangularShape;
import com.android.java.awt.Shape;

import app.editor.EditorController;
import app.editor.ShapeObject;
import emo.commonkit.FillPaintKit;
import emo.commonkit.ShapeHelper;
import emo.commonkit.Units;
import emo.dialog.texture.ArrowShapes;
import emo.doors.AbstractDoorsObject;
import emo.doors.AttrUtil;
import emo.doors.DoorsAttribute;
import emo.doors.DoorsSheet;
import emo.doors.SharedAttrLib;
import emo.doors.file.GrowableBytes;
import emo.doors.file.PrimitiveBytes;
import emo.graphics.ShapeFactory;
import emo.graphics.attr.BorderAttrHelper;
import emo.graphics.blockarc.BlockArcShapes;
import emo.graphics.function.ArrowPathBuilder;
import emo.graphics.objects.ShapeAttributeUtils;
import emo.graphics.shapes.line.Line;
import emo.main.MainTool;

import java.util.ArrayList;

/**
 * 所有图形类基类
 *
 */
public class BaseShape extends AbstractDoorsObject implements Cloneable {

	/**
	 * Static, so one scratch pair is shared by every instance of every subclass rather than owned
	 * by a single shape.
	 */
	public static transient float[] temp = new float[2];

	/**
	 * 记录起始点
	 */
	protected transient float xStart;

	/**
	 * 记录起始点
	 */
	protected transient float yStart;

	/**
	 * 记录图形的宽度，当为水平或者垂直翻转的图形的时候将有负值
	 */
	protected transient float width;

	/**
	 * 记录图形的高度，当为水平或者垂直翻转的图形的时候将有负值
	 */
	protected transient float height;

	/**
	 * 记录结束点
	 */
	protected transient float xEnd;

	/**
	 * 记录结束点
	 */
	protected transient float yEnd;

	/**
	 * 路径坐标原点
	 */
	protected transient int originX;
	protected transient int originY;

	/**
	 * While true, getCenterPoint returns the center captured by setCacheCenter and ignores later
	 * moves of the start or end points.
	 */
	protected transient boolean cacheCenter;
	/**
	 * Created on first use and then reused, so callers of getCenterPoint get the same object back
	 * each time it is called.
	 */
	private transient com.android.java.awt.geom.Point2D.Float centerPoint;

	/**
	 * 路径数据字符串
	 */
	protected transient String pathString;
	/**
	 * 路径元素
	 */
	protected transient PathElement pathElement;
	/**
	 * 用于形状路径中的公式字符串
	 */
	protected transient ArrayList<Formula2> formulaList;
	/**
	 * 路径公式值
	 */
	protected transient double[] formulaValue;
	/**
	 * 用于计算形状路径的辅助参数
	 */
	protected transient int coordWidth = 21600;
	/**
	 * Together with coordWidth this sets the internal path coordinate space; getXScale and
	 * getYScale divide the pixel size by these values, so the default 21600 maps a 216-pixel width
	 * to a scale of 0.01.
	 */
	protected transient int coordHeight = 21600;
	/**
	 * 形状分离路径
	 */
	protected transient Handle[] subpaths;
	/**
	 * Optional path groups created by setColorData or setFillPath; parseFormulas marks them dirty
	 * after each full rebuild and translates their handles on a plain move.
	 */
	protected transient PathGroup fillPath;
	/**
	 * Used by getHighlightPath and getHighlightShapes; when it is null, getHighlightPath falls
	 * back to the stroke shape.
	 */
	protected transient PathGroup highlightPath;

	/**
	 * 形状路径工具对象，把形状按照定点构建
	 */
	protected transient HandlerManager handlerManager;

	/**
	 * 箭头路径，去掉了箭头部分的效果线
	 */
	protected transient Shape cutLine;

	/**
	 * 箭头对应的路径
	 */
	protected transient com.android.java.awt.geom.GeneralPath arrowShape;

	/**
	 *  用于构建椭圆弧或圆弧以及线段的形状对象
	 */
	protected transient com.android.java.awt.geom.GeneralPath shape;
	/**
	 * Holds only the fillable subpaths when some subpath is not fillable or not strokable;
	 * otherwise getFillShape points it at the stroke shape.
	 */
	protected transient com.android.java.awt.geom.GeneralPath fillshape;

	/**
	 * 三维立体下的形状
	 */
	protected transient com.android.java.awt.geom.GeneralPath area;

	/**
	 * 用于box
	 */
	protected transient Rectangle2D.Float rectBounds;

	/**
	 * 用于text
	 */
	protected transient Rectangle2D.Float rect;

	/**
	 * Snapshot of handler positions taken by startChangeMorph or dragChange; moveByValue replays
	 * it onto connectors after a confirmed resize.
	 */
	protected transient com.android.java.awt.geom.Point2D morphPoint[];

	/**
	 * Four reusable points, created once and refilled by getConnectorPoints for shapes without
	 * connector data of their own.
	 */
	protected transient com.android.java.awt.geom.Point2D connectorPoints[];
	/**
	 * Set when parseFormulas finds a subpath that cannot be filled; getFillShape then builds a
	 * separate fill path from the fillable subpaths.
	 */
	protected transient boolean hasNoFill;
	protected transient boolean hasNoStroke;

	public transient float primalArray[];
	public transient int primalTypes[];
	public transient float scaleArray[];

	/**
	 * 形状类型
	 */
	protected transient int type = -1;

	/**
	 * 记录图形边界是否发生变化
	 */
	private transient boolean isBoundsChange;

	/**
	 * 强制箭头重绘标记
	 */
	protected transient boolean needCut;
	/**
	 * Starts true, so getWidth and getHeight recompute the size from the end points once the shape
	 * is no longer new.
	 */
	protected transient boolean isChange = true;
	protected transient boolean fillShapeChanged = true;
	/**
	 * Raised by setChangeType, setChanged and setShapeChange; getShape rebuilds the stroke path
	 * from the subpaths only while it is set.
	 */
	protected transient boolean shapeChanged = true;//shape需要重新更新，不是cutLine

	/**
	 * 线型连接头
	 */
	protected transient int stroke = 2;
	/**
	 * 是否是新创建的图形,该值为true影响到图形是否重新发生变换
	 */
	protected transient boolean isNew = true;
	/**
	 * Both flags are driven by a single character through setFillState and setStrokeState.
	 */
	protected transient boolean hasFill = true;
	protected transient boolean hasStroke = true;
	/**
	 * 数据索引
	 */
	protected int adj[];

	/**
	 * Cleared together with the sheet and view ids by clearSSInfo.
	 */
	protected transient String bookName;
	/**
	 * 48 units converted to pixels for the current context; clickInsert uses it as the size of a
	 * shape inserted by a single tap.
	 */
	protected transient float defaultSize = Units.toPixel(MainTool.getContext(), 48.0F);
	/**
	 * 对象所在的源文档
	 */
	protected transient int sheetID = -1;
	/**
	 * 对象所在源文档视图
	 */
	protected transient int sheetViewID = -1;

	private transient String name;
	public transient int dragindex;

	/**
	 * While set, getShape returns the last built path without parsing; parseFormulas clears it in
	 * its finally block.
	 */
	transient boolean isParseState;

	/**
	 * Stands in for the switch flag only while no handler manager exists, as hasSwitch shows.
	 */
	transient boolean isLimo;
	/**
	 * 是否翻转的标识
	 */
	protected transient boolean horizonFlip, verticalFlip;

	/**
	 * Raised by every non-zero change request and by setChanged.
	 */
	protected transient boolean isMorphChange = true;

	/**
	 * 最后一次更新图形的类型
	 */
	protected transient int changeType = 2;

	/**
	 * Top-left corner recorded after each parse; a later move-only parse translates the cached
	 * paths by the distance from this corner.
	 */
	protected transient float oldX, oldY;

	/**
	 * Sheet that stores the path strings and formula arrays; adjustAfterOpen, the sheet clone and
	 * prepareMove point it at the target sheet.
	 */
	protected transient DoorsSheet cellObjectSheet;

	public BaseShape() {
		// -1 marks that no handle is being dragged yet.
		dragindex = -1;
	}

	public BaseShape(DoorsSheet sheet) {
		dragindex = -1;
		// Needed by initData and the ForFC setters, which read and write their strings through
		// this sheet.
		cellObjectSheet = sheet;
	}

	//为没有图形绘制出来时使用
	private int getCenerAngle() {
		// Type 19 is handled by casting to Arc, so only an Arc may carry that type code.
		if (this.type == 19) {
			Arc arc = (Arc) this;
			double start = arc.getStartAngle();
			// The sweep is 360 minus the gap between the start and end angles; with start 100 and
			// end 20 it is 280, and the result is 100 + 140 = 240.
			int endangle = (int) (360 - Math.abs(start - arc.getEndAngle()));
			// A sweep under 90 degrees that begins and ends in the same quadrant falls back to 90
			// rather than the midpoint of the arc.
			if (endangle < 90 && (int) start / 90 == (int) (start + endangle) / 90)
				return 90;
			else return (int) (start + endangle / 2);
		} else return 90;
	}

	//为没有图形绘制出来时使用
	private float getXRadius() {
		// For arcs the radii come from the arc's long and short sizes; for other shapes they are
		// half of the absolute extent between the end points.
		float f = 0;
		if (this.type == 19) {
			f = ((Arc) this).getLong() / 2f;
		} else f = Math.abs(xEnd - xStart) / 2;
		return f;
	}

	//为没有图形绘制出来时使用
	private float getYRadius() {
		float f = 0;
		if (type == 19) {
			f = ((Arc) this).getShort() / 2f;
		} else f = Math.abs(yEnd - yStart) / 2;
		return f;
	}

	@Override
	public void adjustAfterOpen(DoorsSheet sheet, int version, int nVersion) {
		// The sheet is set before the superclass adjusts, so any lookup done while opening already
		// sees the sheet the object now belongs to.
		this.cellObjectSheet = sheet;
		super.adjustAfterOpen(sheet, version, nVersion);
	}

	/**
	 * 是否可以立体化
	 *
	 * @return
	 */
	public boolean canMake3D() {
		// Shapes with no path element have no 3D restriction recorded, so they report true.
		if (pathElement != null) {
			return pathElement.allow3D;
		}
		return true;
	}

	public void changeFlip() {

	}

	public void changeProperty(ShapeObject object, int propertyType, EditorController check) {
	}

	/**
	 * 通过修改图形大小来修改全局的文本框绘制
	 * @param obj
	 * @param textRectx :文本绘制位置
	 * @param textRecty :图形位置
	 * @param textWidth :文本绘制大小
	 * @param textHeight
	 */
	public void changeShapeByText(ShapeObject obj, float textRectx, float textRecty, float textWidth, float textHeight) {
		//专门处理switch类型图形的数据
		if (hasSwitch()) //图形翻转判断
		{
			// Types 84, 11 and 189 to 200 keep the inset between text and outline equal on all
			// sides, so resizing works from adj[0] instead of the text box proportions.
			boolean equallyScale = type == 84 ||
					type == 11 ||
					(type >= 189 && type <= 200);
			//考虑switch图形移动时，翻转问题,等比例缩放处理
			if (equallyScale) {
				boolean handerEqualAngle = false;
				// adj[0] near 10800 makes 1 - 2*adj[0]/21600 almost zero, so dividing by it would
				// explode; in that case the current height or width is kept instead.
				if (Math.abs(2 * ((double) (adj[0]) / 21600d) - 1) < 0.001) //文本框是否和handler同一部分绘制，缩图绘制处理
				{
					handerEqualAngle = true;
				}
				float newWidth = textWidth, newHeight = textHeight, newx, newy;
				//针对textWidth,textHeight区域大小来改变全局的大小
				if (textWidth >= textHeight) {
					if (!handerEqualAngle) {
						// With adj[0] = 5400 the inset ratio is 0.25; a 100 by 50 text box gives
						// newHeight = 50 / 0.5 = 100, an inset of 25, a position 25 left of and
						// above the text, and a width of 100 + 50 = 150.
						newHeight = (float) (textHeight / (1 - (2 * ((double) (adj[0]) / 21600d))));
					} else {
						newHeight = Math.abs(yEnd - yStart);
					}
					float textHeightPer = (float) ((double) (adj[0]) / 21600d * newHeight);
					//左右两个box越界，图形也顺延
					newx = textRectx - textHeightPer;
					newy = textRecty - textHeightPer;
					newWidth = textWidth + textHeightPer * 2;
				} else {
					if (!handerEqualAngle) {
						newWidth = (float) (textWidth / (1 - (2 * ((double) (adj[0]) / 21600d))));
					} else {
						newWidth = Math.abs(xEnd - xStart);
					}
					// Same scheme on the other axis when the text box is taller than it is wide:
					// the width is derived from the text width and the inset is added to the
					// height.
					float heightPer = (float) ((double) (adj[0]) / 21600d * newWidth);
					newx = textRectx - heightPer;
					newy = textRecty - heightPer;
					newHeight = textHeight + heightPer * 2;
				}
				// The handler manager and path element are told about the new size before the
				// owner object receives its bounds, so the next computation uses the updated
				// dimensions.
				if (handlerManager != null)
					handlerManager.setSize(newWidth, newHeight);
				if (pathElement != null)
					pathElement.setDirty(true);
				obj.setBounds(newx, newy, newWidth, newHeight);
				return;
			}
		}

		// Non-switch shapes scale proportionally: the current text box is compared with the
		// requested one and the whole shape is scaled by the same ratios.
		Rectangle2D.Float rect2 = getTextSize();
		final float staX = xStart < xEnd ? xStart : xEnd;
		final float staY = yStart < yEnd ? yStart : yEnd;
		float newHeight = Math.abs(getHeight());
		float newWidth = Math.abs(getWidth());
		float newX, newY;
		// When the owner reports its first paint the position is kept and only the size changes.
		boolean fixSheet = obj.isFirstPaint();//表格内绘制的，并且第一次绘制，只改变大小

		//文本框相对图形的位置比例
		double tempYW = (rect2.getY() - staY) / (double) newHeight;
		// Example: shape top 0, height 200, text box at y 50 with height 100 gives a ratio of
		// 0.25; a requested text height of 150 makes the shape 300 tall and places its top 75
		// above the new text top. A zero text height falls back to the requested height, giving a
		// ratio of 1.
		newHeight = (float) (textHeight / (rect2.getHeight() != 0 ? rect2.getHeight() : textHeight) * newHeight);//按比例改变wh
		newY = fixSheet ? obj.getY() : (float) (textRecty - newHeight * tempYW);

		// The horizontal position and width follow the same ratio calculation using the text box x
		// offset and width.
		double tempXW = (rect2.getX() - staX) / (double) newWidth;
		newWidth = (float) (textWidth / (rect2.getWidth() != 0 ? rect2.getWidth() : textWidth) * newWidth);//按比例改变wh
		newX = fixSheet ? obj.getX() : (float) (textRectx - newWidth * tempXW);

		if (handlerManager != null)
			handlerManager.setSize(newWidth, newHeight);
		if (pathElement != null)
			pathElement.setDirty(true);
		obj.setBounds(newX, newY, newWidth, newHeight);

	}


	/**
	 * 在其父类ShapeObject里setBounds后，修改shape大小状态
	 */
	void changeSwitch() {
		// The swap is its own inverse, so two calls restore the fields; every caller in this class
		// pairs them around the code that needs the unflipped layout.
		if (hasSwitch()) {
			if (horizonFlip) {
				float tmp = xStart;
				xStart = xEnd;
				xEnd = tmp;
				width = -width;
			}
			if (verticalFlip) {
				float tmp = yStart;
				yStart = yEnd;
				yEnd = tmp;
				height = -height;
			}
		}
	}

	/**
	 * 图形类型切换的时候，需要同步某些属性
	 *
	 * @param fromType
	 */
	public void changeType(BaseShape fromType) {
		// The end points are copied and the size is set with revise false, so the flip flags are
		// not derived from signs here but taken from the source right after.
		xStart = fromType.xStart;
		yStart = fromType.yStart;
		xEnd = fromType.xEnd;
		yEnd = fromType.yEnd;
		width = xEnd - xStart;
		height = yEnd - yStart;
		setSize(width, height, false);
		//水平、垂直标记同步
		this.setHorizonFlip(fromType.isHorizonFlip());
		this.setVerticalFlip(fromType.isVerticalFlip());

		// For a flipped callout source with a positive size, the points are swapped so the size
		// turns negative: start 10, end 50, width 40 becomes start 50, end 10, width -40.
		if (fromType instanceof Callout) {
			if (isHorizonFlip()) {
				if (width > 0) {
					xStart += width;
					xEnd -= width;
					width = -width;
				}
			}
			if (isVerticalFlip()) {
				if (height > 0) {
					yStart += height;
					yEnd -= height;
					height = -height;
				}
			}
			// Types 61, 62, 63 and 106 carry the first handler point across only when both the
			// source and the target are among these types.
			if (type == 61 ||
					type == 62 ||
					type == 63 ||
					type == 106) {
				com.android.java.awt.geom.Point2D morph = fromType.getMorphPoint()[0];
				setMorphPoint(morph, 0);
			}

		} else if (fromType.type == 61 ||
				fromType.type == 62 ||
				fromType.type == 63 ||
				fromType.type == 106) {
			if (type == 61 ||
					type == 62 ||
					type == 63 ||
					type == 106) {
				com.android.java.awt.geom.Point2D morph = fromType.getMorphPoint()[0];
				setMorphPoint(morph, 0);
			}
		}

		//只有当两个图形都支持箭头时，才同步箭头属性
		if (fromType.isArrowOK() && isArrowOK()) {
			// Arrow styles and sizes move over only when both shapes allow arrows, as the
			// condition above requires.
			setBeginArrowStyle(fromType.getBeginArrowStyle());
			setBeginArrowSize(fromType.getBeginArrowSize());
			setEndArrowStyle(fromType.getEndArrowStyle());
			setEndArrowSize(fromType.getEndArrowSize());
		}
	}

	public void clearSSInfo() {
		// Resets the source sheet and view ids to -1 and drops the book name.
		sheetID = -1;
		sheetViewID = -1;
		bookName = null;
	}

	public void clearState() {
		// Once isNew is false, getWidth and getHeight may recompute the size from the points, and
		// isBoundsChange can report changes.
		isNew = false;
	}

	/**
	 * 点击插入
	 *
	 * @param width1
	 * @param height1
	 * @param zoomX
	 * @param zoomY
	 * @param radioVal
	 */
	public void clickInsert(float width1, float height1, double zoomX, double zoomY, com.android.java.awt.geom.Point2D radioVal) {
		// Here width1 and height1 act as the tap position; the far corner is that position plus
		// the default size times the zoom, and types 1, 2 and 116 get twice that width.
		float x2 = (float) (getDefaultSize() * zoomX + width1);
		if (type == 1 ||
				type == 2 ||
				type == 116)
		{
			x2 = (float) (width1 + getDefaultSize() * zoomX * 2);
		}
		float y2 = (float) (getDefaultSize() * zoomY + height1);
		// Inserting with the zoomed size and then calling insertFinish converts both corners back
		// to unzoomed coordinates.
		insert(width1, height1, x2, y2, 1.0D);
		insertFinish(zoomX, zoomY, radioVal);
	}

	@Override
	public DoorsAttribute clone(DoorsSheet source, int nSource, DoorsSheet desbook, int nDes, int opt) {
		// The copy made for another sheet must resolve its strings there, so its sheet reference
		// is replaced with the destination.
		BaseShape baseShape = (BaseShape) super.clone(source, nSource, desbook, nDes, opt);
		baseShape.cellObjectSheet = desbook;
		return baseShape;
	}

	/**
	 *clone深度克隆
	 */
	public BaseShape clone(boolean deep) {
		BaseShape baseShape;
		try {
			// On an exception from the superclass clone this returns null instead of throwing, so
			// callers must check the result.
			baseShape = (BaseShape) super.clone();
		} catch (Exception exception) {
			return null;
		}

		// Caches derived from geometry are dropped so the copy rebuilds them instead of sharing
		// mutable objects with the original.
		baseShape.connectorPoints = null;
		baseShape.morphPoint = null;
		baseShape.rect = null;
		baseShape.rectBounds = null;
		// The formula values and adj arrays are copied, so changing an adjust value on the copy
		// leaves the original untouched.
		if (formulaValue != null) {
			double object[] = new double[formulaValue.length];
			System.arraycopy(formulaValue, 0, object, 0, formulaValue.length);
			baseShape.formulaValue = object;
		}
		baseShape.setChangeType(2);
		baseShape.subpaths = null;
		if (fillPath != null) {
			baseShape.fillPath = (PathGroup) fillPath.clone();
		}
		if (highlightPath != null) {
			baseShape.highlightPath = (PathGroup) highlightPath.clone();
		}
		// Requesting change type 2 and clearing both paths makes the copy reparse its formulas on
		// first use.
		baseShape.shape = null;
		baseShape.fillshape = null;
		baseShape.shapeChanged = true;
		int i[];
		if (adj != null) {
			i = new int[adj.length];
			System.arraycopy(adj, 0, i, 0, adj.length);
			baseShape.adj = i;
		}
		// Handler manager, path element and path groups are cloned so that resizing or dirtying
		// the copy cannot affect the original.
		if (handlerManager != null) {
			baseShape.handlerManager = (HandlerManager) handlerManager.clone();
		}
		if (pathElement != null) {
			baseShape.pathElement = (PathElement) pathElement.clone();
		}
		baseShape.cutLine = null;
		baseShape.arrowShape = null;
		baseShape.cacheCenter = false;
		baseShape.centerPoint = null;
		// The attribute set holding arrow styles and persisted strings is duplicated only for a
		// deep clone; a shallow clone keeps the superclass clone's value.
		if (deep && others != null) {
			baseShape.others = others.clone();
		}
		return baseShape;
	}

	/**
	 * 使用浅克隆方式实现基类的clone函数
	 */
	@Override
	public Object clone() {
		// Object.clone is routed through the shallow variant, so arrow and other attributes are
		// not duplicated here.
		return clone(false);
	}

	public void copy(BaseShape baseShape) {
		// Passing false copies the type and adj array as well as the path data.
		copy(baseShape, false);
	}

	/**
	 * 将另外一个图形对象的成员属性赋值到该对象中
	 *
	 * @param shape
	 * @param isChangeType
	 */
	protected void copy(BaseShape shape, boolean isChangeType) {
		// A null or self source is ignored so the fields are never overwritten with themselves.
		if (shape == null || shape == this) {
			return;
		}
		//拷贝新的shape形状数据
		pathString = shape.pathString;
		// These are reference assignments, so formulas, handler manager, path element and path
		// groups end up shared with the source shape.
		formulaList = shape.formulaList;
		formulaValue = shape.formulaValue;
		coordWidth = shape.coordWidth;
		coordHeight = shape.coordHeight;
		handlerManager = shape.handlerManager;
		pathElement = shape.pathElement;
		fillPath = shape.fillPath;
		highlightPath = shape.highlightPath;
		stroke = shape.stroke;
		hasFill = shape.hasFill;
		hasStroke = shape.hasStroke;
		// When isChangeType is true, as initData passes, this shape keeps its own type and adjust
		// values and takes only the template's path data.
		if (!isChangeType) {
			type = shape.type;
			adj = shape.adj;
			//如果需要图形类型发生改变，需要重新初始化箭头状态为无
			if (pathElement != null && pathElement.arrowOK) {
				// A shape that allows arrows starts with none after taking over another shape's
				// type.
				setBeginArrowStyle(0);
				setEndArrowStyle(0);
			}

		}
		//更新为最新的路径信息
		setChangeType(2);
	}

	public void dispose() {
		// Paths are reset before being released, and owned helpers get their own dispose calls;
		// the shape is unusable until its data is set up again.
		if (shape != null) {
			shape.reset();
			shape = null;
		}
		connectorPoints = null;
		rectBounds = null;
		rect = null;
		morphPoint = null;
		centerPoint = null;
		primalArray = null;
		scaleArray = null;
		formulaList = null;
		formulaValue = null;
		adj = null;
		if (fillPath != null) {
			fillPath.dispose();
			fillPath = null;
		}
		if (highlightPath != null) {
			highlightPath.dispose();
			highlightPath = null;
		}
		if (handlerManager != null) {
			handlerManager.dispose();
			handlerManager = null;
		}
		pathElement = null;

		subpaths = null;
		if (fillshape != null) {
			fillshape.reset();
			fillshape = null;
		}
	}

	/**
	 * 进行拖动修改
	 *
	 * @param object
	 */
	public void dragChange(BaseShape object, boolean isAdj) {
		// Only connector types copy drag results; the copied adj values or handler points are then
		// re-read into the morph snapshot.
		if (ShapeAttributeUtils.isConnector(type)) {
			if (adj != null) {
				// Copying adj walks the full length of this array, so the source must have at
				// least as many entries.
				if (isAdj) {
					int length = adj.length;
					for (int i = length - 1; i >= 0; i--) {
						adj[i] = object.adj[i];
					}
				} else {
					com.android.java.awt.geom.Point2D[] tmp = object.getMorphPoint();
					if (tmp != null) {
						int length1 = tmp.length;
						for (int i = length1 - 1; i >= 0; i--) {
							setMorphPoint(tmp[i], i);
						}
					}
				}
				// Refreshing the snapshot keeps later moveByValue calls replaying the positions
				// that were just applied.
				morphPoint = getMorphPoint();
			}
		}
	}

	public void dragFinish(BaseShape shape) {
		// Moving by the differences puts both end points at the dragged copy's positions and goes
		// through the normal change tracking.
		moveByValue(shape.xStart - xStart, shape.yStart - yStart, shape.xEnd - xEnd, shape.yEnd - yEnd, 2);
	}

	/**
	 * 图形的水平或垂直翻转
	 *
	 * @param horizontalFlip true表示水平翻转，否则不执行水平翻转。
	 * @param verticalFlip   true表示垂直翻转，否则不执行垂直翻转。
	 */
	public void flip(boolean horizontalFlip, boolean verticalFlip) {
		// Each requested axis toggles its flag, so flipping the same axis twice restores the
		// shape.
		if (!horizontalFlip && !verticalFlip) return;

		if (horizontalFlip) {
			this.horizonFlip = !this.horizonFlip;
		}
		if (verticalFlip) {
			this.verticalFlip = !this.verticalFlip;
		}
		// Arcs and base objects swap their end points through moveByValue: with start 10 and end
		// 50, the offsets +40 and -40 give start 50 and end 10.
		if (type == 19 || ShapeHelper.isBaseObjectType(type)) {
			if (horizontalFlip) {
				double xfix = ((xStart + xEnd) / 2) * 2;
				float aX = (float) (xfix - xStart * 2);
				float bX = (float) (xfix - xEnd * 2);
				moveByValue(aX, 0, bX, 0, 2);
			}
			if (verticalFlip) {
				double yfix = ((yStart + yEnd) / 2) * 2;
				float aY = (float) (yfix - yStart * 2);
				float bY = (float) (yfix - yEnd * 2);
				moveByValue(0, aY, 0, bY, 2);
			}
		} else if (!ShapeAttributeUtils.isConnector(type, false, false)) {
			// Other non-connector shapes swap their points directly and negate the size; setSize
			// is called with revise false so the toggled flags stay as set.
			if (horizontalFlip) {
				width = -width;
				float tmp = xStart;
				xStart = xEnd;
				xEnd = tmp;
			}
			if (verticalFlip) {
				height = -height;
				float tmp = yStart;
				yStart = yEnd;
				yEnd = tmp;
			}
			setSize(width, height, false);
		}

		// A full rebuild is requested, since the path must be rebuilt in its mirrored layout.
		setChangeType(2);
	}

	void flipSwitchShape(Handle[] subpaths) {
		// Nothing happens unless the shape is a switch shape with at least one flipped axis.
		if (subpaths != null) {
			if (hasSwitch()) //图形翻转判断,需要重新设置图形,使用值拷贝去除翻转时的影响
			{
				if (horizonFlip || verticalFlip) //当翻转时才需要重新生成

				{
					AffineTransform transform4 = ShapeHelper.getTempTransform();
					for (int i = subpaths.length - 1; i >= 0; i--) //switch类型
					{
						// Each subpath is moved to the origin, mirrored on the flipped axes by a
						// -1 scale, then moved back so the mirrored path is anchored at xEnd or
						// yEnd on a flipped axis.
						transform4.setToTranslation(-xStart, -yStart);
						subpaths[i].path.transform(transform4);
						double scalex = horizonFlip ? -1f : 1f;
						double scaley = verticalFlip ? -1f : 1f;
						transform4.setToScale(scalex, scaley);
						subpaths[i].path.transform(transform4);
						transform4.setToTranslation(horizonFlip ? xEnd : xStart, verticalFlip ? yEnd : yStart);
						subpaths[i].path.transform(transform4);
					}
				}
			}
		}
	}

	/**
	 * 获取adj数据
	 *
	 * @return
	 */
	public int[] getAdj() {
		return adj;
	}

	/**
	 * 根据adj数据动态调整adj
	 *
	 * @return
	 */
	public int[] getAdjForFC() {
		// Recomputes adjust values from the current handler positions for a few types; any index
		// not assigned below stays 0 in the new array.
		com.android.java.awt.geom.Point2D[] p = getMorphPoint();
		int[] newAdj = new int[this.adj.length];
		float width = getWidth();
		float height = getHeight();
		// Type 703: width 200, height 100 and handle 1 at 50 from the left give (100 - 50) * 21600
		// / 100 = 10800, so newAdj[1] = 0.
		if (type == 703) {
			newAdj[1] = 10800 - (int) (((width / 2d - (p[1].getX() - xStart)) * 21600) / height);
			newAdj[0] = this.adj[0];
			newAdj[2] = this.adj[2];
		} else if (type == 716 || type == 717 || type == 718 ||
				type == 719 || type == 720 || type == 722 || type == 721
		) {
			// Types 716 to 722 measure handle 0 from the right edge in units of 21600 per shorter
			// side: width 200, height 100 and handle at 150 give 21600 - 50 * 216 = 10800.
			newAdj[0] = (int) (21600 - (((width - (p[0].getX() - xStart)) * (21600 / Math.min(width, height)))));
			// Types 716 and 720 leave newAdj[1] at 0; the other types in this group keep their
			// stored second value.
			if (type != 716 && type != 720) {
				newAdj[1] = (this.adj[1]);
			}
		} else {
			// For any other type the stored array itself is returned, not a copy.
			return this.adj;
		}
		return newAdj;
	}

	com.android.java.awt.geom.GeneralPath getArrowLine() {
		// Only arrow-capable shapes expose a line for cutting; the overload below also returns the
		// shape when bounds are being cached.
		return isArrowOK() ? getShape() : null;
	}

	com.android.java.awt.geom.GeneralPath getArrowLine(boolean isCacheBounds) {
		return (!isArrowOK() && !isCacheBounds) ? null : getShape();
	}

	public Shape getArrowShape() {
		return arrowShape;
	}

	@Override
	public int getAttrType() {
		return 0;
	}

	/**
	 * 获取开始箭头尺寸
	 *
	 * @return
	 */
	public int getBeginArrowSize() {
		// An unset size is reported as -1, while the style getter returns whatever value the
		// attribute reader yields.
		int size = AttrUtil.getInt(others, 16034);
		return AttrUtil.isSet(size) ? size : -1;
	}

	/**
	 * 获取开始箭头风格
	 *
	 * @return
	 */
	public int getBeginArrowStyle() {
		return AttrUtil.getInt(others, 16033);
	}

	/**
	 * 获得source源文件名字
	 *
	 * @return
	 */
	public String getBookName() {
		return bookName;
	}

	@Override
	public byte[] getBytes(DoorsSheet context, int nIndex) {
		byte[] data;
		// The adjust values are written ahead of the superclass bytes, four bytes each.
		byte[] tmp = super.getBytes(context, nIndex);
		if (adj != null) {
			// Each reserve of four bytes is followed by a write at size - 4, which lands in the
			// bytes just reserved.
			GrowableBytes growableBytes = new GrowableBytes();
			for (int i = 0, len = adj.length; i < len; i++) {
				growableBytes.reserve(4);
				PrimitiveBytes.writeInt(growableBytes.buffer, growableBytes.size - 4, adj[i]);
			}
			// Without a superclass payload the result holds only the adjust values; with no adj
			// array it is the superclass bytes unchanged.
			if (tmp != null) {
				growableBytes.appendBytes(tmp);
			}
			data = growableBytes.toByteArray();
		} else {
			data = tmp;
		}
		return data;
	}

	/**
	 * 获取中心点坐标
	 *
	 * @return
	 */
	public com.android.java.awt.geom.Point2D getCenterPoint() {
		// The returned point is owned by this shape and overwritten on the next call, so callers
		// must copy it if they keep it.
		if (centerPoint == null)
			centerPoint = new com.android.java.awt.geom.Point2D.Float();
		if (!cacheCenter) {
			centerPoint.setLocation((xStart + xEnd) / 2, (yStart + yEnd) / 2);
		}
		return centerPoint;
	}

	public float getCenterX() {
		// Arcs report the center of their underlying oval rather than the midpoint of the end
		// points.
		return type == 19 ? (((Arc) this).getOvalCenterX()) : (xStart + xEnd) / 2;
	}

	public float getCenterY() {
		return type == 19 ? (((Arc) this).getOvalCenterY()) : (yStart + yEnd) / 2;
	}

	public final int getChangeType() {
		return changeType;
	}

	/**
	 * 根据引出线的索引,计算它的角度值
	 *
	 * @param nPos 引出线的索引
	 * @return 角度值
	 */
	public int getConnectAngle(int nPos) {
		// Formulas are parsed first so the path element's connector angles reflect the current
		// size.
		parseFormulas();
		// A negative angle from the path element means none is defined, so the angle is derived
		// from the connector's position on an ellipse around the center.
		int nAngle = (pathElement != null) ? pathElement.connectAngle(nPos) : -1;
		if (nAngle < 0) {
			com.android.java.awt.geom.Point2D p[] = getConnectorPoints();
			// An index beyond the connector list, or no list at all, yields angle 0.
			if (p == null || nPos >= p.length) return 0;

			com.android.java.awt.geom.Point2D tmp = p[nPos];
			float dx = getXRadius();
			float dy = getYRadius();

			//P点的坐标减去形状的中心点来决定角度
			float ox = ((float) tmp.getX() - getCenterX());
			float oy = ((float) tmp.getY() - getCenterY());

			//如果y轴半径为0，即起止点水平
			if (Math.abs(dy) < 1e-7) {
				// A zero vertical radius means the end points are level, so the base angle is 0
				// before the quadrant correction.
				nAngle = 0;
			} else {
				// A point straight above or below the center gives 90; at the center itself the
				// arc helper picks the angle.
				if (Math.abs(ox) < 1e-7)//即起止点垂直
				{
					if (Math.abs(oy) < 1e-7)
						nAngle = getCenerAngle();
					else nAngle = 90;
				} else nAngle = (int) (Math.atan((dx / dy) * oy / ox) * 180 / 3.1416 + 0.5);
			}
			// Negative offsets pick the quadrant: dx = dy with ox 10, oy -10 gives atan(-1) = -45,
			// plus 360 is 315; ox -10, oy 10 gives -45 + 180 = 135; ox -10, oy -10 gives 45 + 180
			// = 225.
			if (ox < 0 || oy < 0) {
				nAngle += (ox >= 1e-7 && Math.abs(dy) >= 1e-7) ? 360 : 180;
			}
		}
		return nAngle;
	}

	/**
	 * 获取连接点
	 *
	 * @return
	 */
	public com.android.java.awt.geom.Point2D[] getConnectPoint() {
		// Returns null here; getConnectorPoints is the method that produces actual connector
		// positions.
		return null;
	}

	public String getConnectorAngle() {
		return pathElement != null ? pathElement.connectorAngleString : null;
	}

	public com.android.java.awt.geom.Point2D[] getConnectorPoints() {
		// Path-defined connectors are computed with the switch swap applied so that they follow
		// the flipped layout.
		parseFormulas();
		if ((pathElement != null) && pathElement.hasConnectors()) {
			changeSwitch();
			com.android.java.awt.geom.Point2D[] result = pathElement.computeConnectors(this);
			changeSwitch();
			return result;
		} else {
			// Without connector data the four defaults are the midpoints of the sides: top at
			// index 0, left at 1, bottom at 2 and right at 3.
			if (connectorPoints == null) {
				connectorPoints = new com.android.java.awt.geom.Point2D.Double[4];
				for (int i = 0; i < 4; i++)
					connectorPoints[i] = new com.android.java.awt.geom.Point2D.Double();
			}
			// The points are refilled on every call, so the returned array always reflects the
			// current bounds but is shared with later calls.
			connectorPoints[1].setLocation(xStart, (yStart + yEnd) / 2);
			connectorPoints[0].setLocation((xStart + xEnd) / 2, yStart);
			connectorPoints[3].setLocation(xEnd, (yStart + yEnd) / 2);
			connectorPoints[2].setLocation((xStart + xEnd) / 2, yEnd);

			return connectorPoints;
		}
	}

	public String getConnectorString() {
		return pathElement != null ? pathElement.connectorString : null;
	}

	public float getCoordHeight() {
		return coordHeight;
	}

	public float getCoordWidth() {
		return coordWidth;
	}

	public Shape getCutLine(ShapeObject obj) {
		parseFormulas();
		// The cut line and arrow heads are rebuilt only when a change has set needCut; otherwise
		// the cached line is returned, and a move-only parse translates it in place.
		if (needCut == true) {
			com.android.java.awt.geom.GeneralPath tmpcutLine = getArrowLine();
			// Without a line, or with neither arrow style above 0, the line is used uncut.
			if (tmpcutLine == null || getBeginArrowStyle() <= 0 && getEndArrowStyle() <= 0) {
				cutLine = tmpcutLine;
			} else {
				float scale = 1;
				float divScale = scale;
				if (obj != null) {
					// The cut scale is four thirds of the line radius from the owner's line
					// attributes: a radius of 3 gives 4.
					divScale = 4f * BorderAttrHelper.getRadius(obj.getShareAttLib(), obj.getLineAttRow(), obj.getPaintLineLib()) / 3;
				}
				// Scales of 1 or below are ignored, so thin lines still use at least scale 1.
				if (!(divScale <= 1))
					scale = divScale;

				// The cut line and the pairing record are built from the same uncut path so that
				// the endpoints of both can be related.
				cutLine = ArrowPathBuilder.getInstance().cutPath(this, scale, tmpcutLine);
				//记录this连接头和断开连接头的信息
				ArrowPathBuilder.getInstance().recordEndpointPair(tmpcutLine, cutLine);

				// A shape whose start and end coincide gets an empty arrow path instead of
				// computed heads.
				if (xStart == xEnd && yStart == yEnd)
					arrowShape = new com.android.java.awt.geom.GeneralPath();
				else
					arrowShape = ArrowPathBuilder.getInstance().buildArrowPath(this, scale, arrowShape);
			}
			needCut = false;
		}
		return cutLine;
	}

	public Shape getCutLine(ShapeObject obj, boolean isCacheBounds) {
		// Differs from the method above only in the line source: with isCacheBounds true a line is
		// produced even for shapes that do not allow arrows.
		parseFormulas();
		if (needCut == true) {
			com.android.java.awt.geom.GeneralPath tmpcutLine = getArrowLine(isCacheBounds);
			if (tmpcutLine == null || getBeginArrowStyle() <= 0 && getEndArrowStyle() <= 0) {
				cutLine = tmpcutLine;
			} else {
				float scale = 1;
				float divScale = scale;
				if (obj != null) {
					divScale = 4f * BorderAttrHelper.getRadius(obj.getShareAttLib(), obj.getLineAttRow(), obj.getPaintLineLib()) / 3;
				}
				if (!(divScale <= 1))
					scale = divScale;

				cutLine = ArrowPathBuilder.getInstance().cutPath(this, scale, tmpcutLine);
				//记录this连接头和断开连接头的信息
				ArrowPathBuilder.getInstance().recordEndpointPair(tmpcutLine, cutLine);

				if (xStart == xEnd && yStart == yEnd)
					arrowShape = new com.android.java.awt.geom.GeneralPath();
				else
					arrowShape = ArrowPathBuilder.getInstance().buildArrowPath(this, scale, arrowShape);
			}
			needCut = false;
		}
		return cutLine;
	}

	public float getDefaultSize() {
		return defaultSize;
	}

	public int getDoorsObjectSize() {
		return 0;
	}

	@Override
	public int getDoorsObjectType() {
		// The same fixed code is returned by getInternalType.
		return 1835008;
	}

	public ShapeObject getEndAim() {
		return null;
	}

	/**
	 * 获取结尾箭头尺寸
	 *
	 * @return
	 */
	public int getEndArrowSize() {
		int size = AttrUtil.getInt(others, 16036);
		return AttrUtil.isSet(size) ? size : -1;
	}

	/**
	 * 获取结尾箭头风格
	 *
	 * @return
	 */
	public int getEndArrowStyle() {
		return AttrUtil.getInt(others, 16035);
	}

	/**
	 * 获得结束对象的索引
	 *
	 * @return
	 */
	public int getEndIndex() {
		return -1;
	}

	public float getEndX() {
		return xEnd;
	}

	public float getEndY() {
		return yEnd;
	}

	public com.android.java.awt.geom.GeneralPath getFillShape() {
		parseFormulas();
		// A separate fill path is needed only when parsing found subpaths that are not fillable or
		// not strokable; otherwise fill and stroke share one path.
		if (hasNoStroke || hasNoFill) {
			if (fillShapeChanged) {
				if (fillshape == null) fillshape = new com.android.java.awt.geom.GeneralPath();
				else fillshape.reset();
				// Only fillable subpaths go into the fill path, and it is rebuilt only after a
				// change raised fillShapeChanged.
				if (subpaths != null) {
					for (int i = 0, len = subpaths.length; i < len; i++) {
						if (subpaths[i].isFillable()) {
							fillshape.append(subpaths[i].path, false);
						}
					}
				}
				fillShapeChanged = false;
			}
			return fillshape;
		} else {
			// The shared case returns the stroke path object itself, so changes made to one are
			// seen through the other.
			fillshape = getShape();
			return fillshape;
		}
	}

	public Handle[] getFillShapes() {
		// Handles are gathered with the switch swap applied, the same way connectors and handler
		// points are.
		if (fillPath != null) {
			changeSwitch();
			Handle[] result = fillPath.getHandles(this);
			changeSwitch();
			return result;
		}
		return null;
	}

	public ArrayList<Formula2> getFormula() {
		return formulaList;
	}

	public ShapeFormulas[] getHandler() {
		return handlerManager != null ? handlerManager.handlers : null;
	}

	public float getHeight() {
		// Once the shape is no longer new and is marked changed, the size is recomputed from the
		// points, which also updates the flip flags.
		if (isChange && !isNew) {
			setSize(xEnd - xStart, yEnd - yStart);
		}
		// A zero height is reported as 1, or -1 when vertically flipped, so divisions such as
		// getYScale never see zero.
		return height == 0 ? (verticalFlip ? -1 : 1) : height;
	}

	public com.android.java.awt.geom.GeneralPath getHighlightPath() {
		// Handles are updated inside the switch swap before the highlight path is built.
		if (highlightPath != null) {
			changeSwitch();
			highlightPath.updateHandles(this);
			changeSwitch();
			return highlightPath.buildShape();
		}
		return getShape();
	}

	public Handle[] getHighlightShapes() {
		if (highlightPath != null) {
			changeSwitch();
			Handle[] result = highlightPath.getHandles(this);
			changeSwitch();
			return result;
		}
		return null;
	}

	@Override
	public int getInternalType() {
		return 1835008;
	}

	public int getJoinStyle() {
		return stroke;
	}

	public com.android.java.awt.geom.GeneralPath getLineGeneralPath() {
		return null;
	}

	/**
	 * 获取线型
	 *
	 * @return
	 */
	public int getLineType() {
		return 0;
	}

	public com.android.java.awt.geom.Point2D[] getMorphPoint() {
		// Without a handler manager there are no handle points and null is returned.
		if (handlerManager != null) {
			parseFormulas();
			changeSwitch();
			Point[] result = handlerManager.computePoints(this);
			changeSwitch();
			return result;
		}
		return null;
	}

	public String getName() {
		return name;
	}

	public float getOldHeight() {
		// Falls back to the smaller of the current width and height when no size has been stored
		// under 16608; getOldWidth does the same with 16607.
		float height = AttrUtil.getFloat(others, 16608);
		if (!AttrUtil.isFloatSet(height)) {
			height = Math.min(width, this.height);
		}
		return height;
	}

	public float getOldWidth() {
		float width = AttrUtil.getFloat(others, 16607);
		if (!AttrUtil.isFloatSet(width)) {
			width = Math.min(this.width, height);
		}
		return width;
	}

	public float getOriginX() {
		return originX;
	}

	public float getOriginY() {
		return originY;
	}

	public String getPath() {
		return pathString;
	}

	public float getPosition(int nPosition, int nType) {
		return 0.0F;
	}

	public Rectangle2D.Float getRectBounds() {
		// One rectangle object is reused by every call, so the caller must copy it if it needs a
		// lasting value.
		if (rectBounds == null) rectBounds = new Rectangle2D.Float();
		rectBounds.setFrame(xStart, yStart, xEnd - xStart, yEnd - yStart);

		//宽高为0时修正为极小值，保留翻转方向
		if (rectBounds.width == 0) rectBounds.width = horizonFlip ? -1e-5f : 1e-5f;
		if (rectBounds.height == 0) rectBounds.height = verticalFlip ? -1e-5f : 1e-5f;

		return rectBounds;
	}

	public com.android.java.awt.geom.GeneralPath getShape() {
		// Types 712 and 738 are built from scratch by BlockArcShapes on every call and skip the
		// path cache entirely.
		if (type == 712) {
			return BlockArcShapes.createDonut(this);
		} else if (type == 738) {
			return BlockArcShapes.createBlockArc(this);
		}

		// A shape without path data gets a default rectangular path over the 21600 space, a miter
		// join and a rectangle text box.
		if (pathString == null) {
			setPath("m0,0l0,21600,21600,21600,21600,0xe");
			setJoinStyle("miter");
			setPathElement(6, "rect");
			setTextBoxForRect();
		}
		// During parsing the last built path is returned so that nested calls do not reparse.
		if (isParseState()) {
			return shape;
		}
		/**
		 * parseFormulas中已经设置了changeSwitch信息
		 */
		parseFormulas();
		// Once rebuilt, the shape is no longer treated as new, so getWidth and getHeight start
		// recomputing from the points.
		if (shapeChanged) {
			shapeChanged = false;
			isNew = false;
			if (shape == null)
			{
				// Types 224 and 225 use the even-odd winding rule and every other type uses
				// non-zero, which changes how overlapping subpaths fill.
				shape = new com.android.java.awt.geom.GeneralPath((type == 224 || type == 225) ? 0 : 1);
			} else {
				shape.reset();
			}
			// Only strokable subpaths go into this path; fill-only subpaths appear only in
			// getFillShape.
			if (subpaths != null) {
				for (int i = 0, len = subpaths.length; i < len; i++) {
					if (subpaths[i].isStrokable()) {
						shape.append(subpaths[i].path, false);
					}
				}
			}
		}
		return shape;
	}

	/**
	 * 获取geompath 图形, 这个接口需要更换
	 *
	 * @param generalPath
	 * @return
	 */
	public com.android.java.awt.geom.GeneralPath getShape(com.android.java.awt.geom.GeneralPath generalPath) {
		// The given path is stretched so that its bounds' size matches this shape's size: a path
		// 10 wide on a 100-wide shape is scaled by 10, then shifted to the start point.
		if (generalPath != null) {
			//变换当前的图形到指定目标
			AffineTransform Af = ShapeHelper.getTempTransform();
			Af.setToIdentity();
			Af.translate(xStart, yStart);
			RectangularShape rect2 = generalPath.getBounds2D();
			// A zero-width or zero-height path keeps scale 1 on that axis to avoid dividing by
			// zero.
			double scalex = (rect2.getWidth() != 0) ? (xEnd - xStart) / rect2.getWidth() : 1;
			double scaley = (rect2.getHeight() != 0) ? (yEnd - yStart) / rect2.getHeight() : 1;
			Af.scale(scalex, scaley);
			return (com.android.java.awt.geom.GeneralPath) generalPath.createTransformedShape(Af);
		}
		return null;
	}

	/**
	 * 获得图形在三维立体下的形状,和getShape(GeneralPath gp)不同，getShape(GeneralPath gp)是图形本身转化后的形状
	 *
	 * @param baseObj
	 * @return
	 */
	public synchronized Shape getShapeFor3D(ShapeObject baseObj) {
		// The area path is reused and reset on each call, which is why the method is synchronized.
		if (area == null) {
			area = new com.android.java.awt.geom.GeneralPath();
		} else {
			area.reset();
		}
		Shape tmpshape;
		// Shapes with arrows use the cut line, so the line stops where the arrow heads begin.
		if (hasArrow()) {
			tmpshape = getCutLine(baseObj);
		} else {
			tmpshape = getShape();
		}
		boolean needArrow = true;
		// For arrow-capable shapes the outline either becomes a stroked outline of the line or
		// uses the fill path, depending on fill and shape type.
		if (isArrowOK()) {
			boolean needFillShape = false;
			SharedAttrLib shareAttLib = baseObj.getShareAttLib();
			int fillAttRow = baseObj.getFillAttRow();
			int fillAttLib = baseObj.getFillAttLib();
			needFillShape = FillPaintKit.isFillOn(shareAttLib, fillAttRow, fillAttLib);
			// With fill off, for chart shapes, or for open base-object lines, the line is turned
			// into a stroked outline using the line style, four thirds of the line radius and the
			// join style.
			if (!needFillShape || ShapeHelper.isChartShapeType(baseObj.getShapeType(), false) ||
					(ShapeHelper.isBaseObjectType(baseObj.getShapeType()) && !((Line) baseObj.getShapeByPointer()).isClose()) && !needFillShape) {
				shareAttLib = baseObj.getShareAttLib();
				int lineAttLib = baseObj.getLineAttLib();
				tmpshape = ArrowShapes.createStroke(BorderAttrHelper.getStyle(shareAttLib, baseObj.getLineAttRow(), lineAttLib),
						4f * BorderAttrHelper.getRadius(shareAttLib, baseObj.getLineAttRow(), lineAttLib) / 3,
						getJoinStyle()).createStrokedShape(tmpshape);
			} else {
				// A filled base object uses a closed copy of its fill path and leaves the arrow
				// heads out, since closing the path makes it a region.
				com.android.java.awt.geom.GeneralPath fillShape = getFillShape();
				tmpshape = fillShape;
				if ((needFillShape && ShapeHelper.isBaseObjectType(baseObj.getShapeType()))) {
					com.android.java.awt.geom.GeneralPath reversed = (com.android.java.awt.geom.GeneralPath) fillShape.clone();
					reversed.closePath();
					tmpshape = reversed;
					needArrow = false;
				}
			}
		}
		area.append(tmpshape, false);
		// The arrow heads are appended only when arrows exist, a head path was built and the
		// filled case did not disable them.
		if (needArrow && hasArrow() && arrowShape != null) {
			area.append(arrowShape, false);
		}
		return area;
	}

	public int getSheetID() {
		return sheetID;
	}

	public int getSheetViewID() {
		return sheetViewID;
	}

	public com.android.java.awt.geom.GeneralPath getShirrShape() {
		return getShape();
	}

	public int getSign(int n) {
		return 0;
	}

	public int getSize() {
		return 0;
	}

	public ShapeObject getStartAim() {
		return null;
	}

	/**
	 * 获得起始对象的索引
	 *
	 * @return
	 */
	public int getStartIndex() {
		return -1;
	}

	public float getStartX() {
		return xStart;
	}

	public float getStartY() {
		return yStart;
	}

	public Handle[] getSubPath() {
		return subpaths;
	}

	public String getText() {
		return null;
	}

	public Font getTextFont() {
		return null;
	}

	public String getTextRectString() {
		return pathElement != null ? pathElement.textRectString : null;
	}

	public Rectangle2D.Float getTextSize() {
		Rectangle2D.Float temprect = null;
		// Shapes with a path element take the text box from it; for flipped switch shapes the box
		// is mirrored inside the swapped coordinates.
		if (pathElement != null) {
			parseFormulas();

			temprect = pathElement.computeTextBounds(this);
			//switch类型图形翻转时需要对文本框做镜像
			if (hasSwitch() && (horizonFlip || verticalFlip)) {
				changeSwitch();

				// The far edge x + width is reflected around the swapped end coordinate, so the
				// box moves to the mirrored side while keeping its size.
				temprect.x = horizonFlip ? ((xEnd * 2) - (temprect.x + temprect.width)) : temprect.x;
				temprect.y = verticalFlip ? ((yEnd * 2) - (temprect.y + temprect.height)) : temprect.y;
				changeSwitch();
			}
			return temprect;
		}
		// Without a path element the text box is the normalized bounding box, in a rectangle
		// object reused across calls.
		if (rect == null) {
			rect = new Rectangle2D.Float();
		}
		rect.setFrame(Math.min(xStart, xEnd), Math.min(yStart, yEnd), Math.abs(xStart - xEnd), Math.abs(yStart - yEnd));
		return rect;
	}

	public int getType() {
		return type;
	}

	public float getWidth() {
		// The same recompute-then-avoid-zero rule as getHeight: zero width is returned as 1, or -1
		// when horizontally flipped.
		if (isChange && !isNew) {
			setSize(xEnd - xStart, yEnd - yStart);
		}
		return width == 0 ? (horizonFlip ? -1 : 1) : width;
	}

	public int getWordArtType() {
		return 0;
	}

	protected double getXScale() {
		// Width 216 with the default coordWidth of 21600 gives 0.01 pixels per path unit.
		return getWidth() / coordWidth;
	}

	protected double getYScale() {
		return getHeight() / coordHeight;
	}

	public boolean hasArrow() {
		// A style counts as an arrow only when it is above 0 and the shape allows arrows.
		return isArrowOK() && (getBeginArrowStyle() > 0 || getEndArrowStyle() > 0);
	}

	public boolean hasFill() {
		return hasFill;
	}

	public boolean hasStroke() {
		return hasStroke;
	}

	public boolean hasSwitch() {
		// The handler manager decides whether the shape is a switch shape; isLimo is used only
		// when there is none.
		return handlerManager != null ? handlerManager.getSwitch() : isLimo;
	}

	/**
	 * 给图形构建类型对应的图形固有属性，比如路径等信息,线型判断单独处理判断
	 *
	 * @param obj
	 * @param shapeType
	 */
	public void initData(ShapeObject obj, int shapeType) {
		// Connector, chart and base-object types keep their own setup, and only the type is
		// recorded for them.
		type = shapeType;
		// Type 100 is custom: its path, sizes, glue data, formulas and handlers are read back from
		// the sheet by the indexes stored in others.
		if (!ShapeAttributeUtils.isConnector(shapeType, false) &&
				!ShapeHelper.isChartShapeType(type, false)
				&& !ShapeHelper.isBaseObjectType(type)
		) {
			//自定义形状使用
			if (type == 100) {
				int value = AttrUtil.getInt(others, 16385);
				if (AttrUtil.isSet(value)) {
					// Each lookup uses the index stored under its key; a key that is not set, or a
					// null string, leaves that part unchanged.
					String path = (String) this.cellObjectSheet.getCellObject(24, value);
					if (path != null) {
						setPath(path);
					}
				}
				value = AttrUtil.getInt(others, 16388);
				if (AttrUtil.isSet(value)) {
					String coordsize = (String) this.cellObjectSheet.getCellObject(24, value);
					if (coordsize != null) {
						setCoordSize(coordsize, -1, -1);
					}
				}
				value = AttrUtil.getInt(others, 16392);
				if (AttrUtil.isSet(value)) {
					String coord = (String) this.cellObjectSheet.getCellObject(24, value);
					if (coord != null) {
						setCoordOrigin(coord, -1, -1);
					}
				}
				value = AttrUtil.getInt(others, 16389);
				if (AttrUtil.isSet(value)) {
					String gluept = (String) this.cellObjectSheet.getCellObject(24, value);
					if (gluept != null) {
						setPathElement(4, gluept);
					}
				}
				value = AttrUtil.getInt(others, 16390);
				if (AttrUtil.isSet(value)) {
					String stype = (String) this.cellObjectSheet.getCellObject(24, value);
					if (stype != null) {
						setPathElement(5, stype);
					}
				}
				value = AttrUtil.getInt(others, 16393);
				if (AttrUtil.isSet(value)) {
					// The stored value 1 means true, matching what setConnectTypeForFC writes.
					setConnectTypeForFC(value == 1, false);
				}
				value = AttrUtil.getInt(others, 16391);
				if (AttrUtil.isSet(value)) {
					String glueangle = (String) this.cellObjectSheet.getCellObject(24, value);
					if (glueangle != null) {
						setPathElement(3, glueangle);
					}
				}


				value = AttrUtil.getInt(others, 16387);
				if (AttrUtil.isSet(value)) {
					String[] formulas = (String[]) this.cellObjectSheet.getCellObject(45, value);
					if (formulas != null) {
						setFormulaForFC(formulas, false);
					}
				}
				value = AttrUtil.getInt(others, 16386);
				if (AttrUtil.isSet(value)) {
					String[] formulas = (String[]) this.cellObjectSheet.getCellObject(45, value);
					if (formulas != null) {
						setHandlerForFC(formulas, false);
					}
				}
			} else {
				// Built-in types copy path data from a template; types 1 and 202 get a newly
				// created shape, while the others come from the shared cache.
				BaseShape tmpshape = shapeType != 1 && shapeType != 202
						? ShapeFactory.getCache().createCachedShape(shapeType)
						: ShapeFactory.createShape(shapeType);
				//图形赋值时候，不考虑类型切换,直接赋值属性
				copy(tmpshape, true);
			}
		}
		// Cleared last, so a shape is no longer new whichever branch ran.
		isNew = false;
	}

	public void insert(float width1, float height1, float x2, float y2, double radio) {
		// The corners are normalized so the start is the top-left: insert(50, 20, 10, 80) gives
		// start (10, 20), end (50, 80), width 40 and height 60.
		float x1 = width1 < x2 ? width1 : x2;
		float y1 = height1 < y2 ? height1 : y2;
		width1 = width1 >= x2 ? width1 : x2;
		height1 = height1 >= y2 ? height1 : y2;
		setStartPoint(x1, y1);
		setEndPoint(width1, height1);
		width = width1 - x1;
		height = height1 - y1;
	}

	/**
	 * 主要用于克隆、拷贝，拖动等等使用
	 *
	 * @param zoomX
	 * @param zoomY
	 * @param offsetPoint
	 */
	public void insertFinish(double zoomX, double zoomY, com.android.java.awt.geom.Point2D offsetPoint) {
		// Both corners are converted back from view space by removing the offset and dividing by
		// the zoom: with zoom 2 and offset 10, x 110 becomes 50.
		isNew = false;
		double offsetX = 0;
		double offsetY = 0;
		if (offsetPoint != null) {
			offsetX = offsetPoint.getX();
			offsetY = offsetPoint.getY();
		}
		// With zoom 1 and no offset the points are already in model space and are left untouched.
		if (zoomX != 1 || zoomY != 1 || offsetX != 0 || offsetY != 0) {
			xStart = (float) ((xStart - offsetX) / zoomX);
			yStart = (float) ((yStart - offsetY) / zoomY);
			xEnd = (float) ((xEnd - offsetX) / zoomX);
			yEnd = (float) ((yEnd - offsetY) / zoomY);
			insert(xStart, yStart, xEnd, yEnd, 1);
		}
		// The shape is marked changed and its bounds changed, so caches are rebuilt and observers
		// see new bounds.
		setChanged(true);
		setBoundsChange(true);
	}

	/**
	 * 箭头扩展标记
	 *
	 * @return
	 */
	public boolean isArrowOK() {
		return pathElement != null ? pathElement.arrowOK : false;
	}

	public boolean isBoundsChange() {
		// New shapes never report a bounds change, even when the flag is set.
		return isBoundsChange && !isNew;
	}

	public boolean isCacheCenter() {
		return cacheCenter;
	}

	public boolean isChanged() {
		// Counts as changed when isChange is set or a full rebuild is still pending in changeType.
		return isChange || (changeType & 2) != 0;
	}

	/**
	 * 当连接点属性为Fixpoint并且只有一个连接点时，直接根据连接点来获取修正
	 *
	 * @return
	 */
	public boolean isConnectedFixPoint(int tmpPath) {
		// True for fix-point connectors whose connector count equals the given index plus one.
		return ShapeAttributeUtils.isConnector(type, true, false) && getConnectorPoints().length == (tmpPath + 1);
	}

	public boolean isHorizonFlip() {
		return horizonFlip;
	}

	public final boolean isLimo() {
		return isLimo;
	}

	public boolean isParseState() {
		return isParseState;
	}

	public boolean isRightBottom(int index, boolean flag) {
		if (handlerManager != null) {
			return handlerManager.isRightBottom(index, flag);
		}
		return false;
	}

	public boolean isSpecialGradient() {
		return pathElement != null ? pathElement.specialGradient : false;
	}

	public boolean isTopLeft(int index, boolean flag) {
		if (handlerManager != null) {
			return handlerManager.isTopLeft(index, flag);
		}
		return false;
	}

	public boolean isVerticalFlip() {
		return verticalFlip;
	}

	/**
	 * 按偏移量移动起止点
	 *
	 * @param x1
	 * @param y1
	 * @param x2
	 * @param y2
	 */
	public void moveByValue(float x1, float y1, float x2, float y2, int radio) {
		//点位没有变化，一定不需要重新计算了
		if (x1 == 0 && y1 == 0 && x2 == 0 && y2 == 0) {
			// An all-zero move leaves the points and every cache untouched.
			return;
		}
		xStart += x1;
		yStart += y1;
		xEnd += x2;
		yEnd += y2;
		// setSize recomputes the signed size from the moved points, which also updates the flip
		// flags from the signs.
		setSize(xEnd - xStart, yEnd - yStart);
		if (x1 != 0 || y1 != 0 || x2 != 0 || y2 != 0) {
			// Equal deltas at both ends mean a rigid move and request type 1; different deltas
			// mean a resize and request type 2.
			boolean dirty = (Math.abs(x1 - x2) < 0.001) && (Math.abs(y1 - y2) < 0.001);//移动位置
			setChangeType(dirty ? 1 : 2);
		}
		// For connectors, a radio of 1 or 3 replays the saved handle snapshot so the handles
		// follow the new bounds.
		if ((radio == 1 || radio == 3) && ShapeAttributeUtils.isConnector(type)) //调整图形确认了，更新形状点位对象

		{
			if (morphPoint != null) {
				int j = 0;
				for (int len = morphPoint.length; j < len; j++) {
					setMorphPoint(morphPoint[j], j);
				}
			}
		}
	}

	/**
	 * 提前处理需要计算的公式数据
	 */
	protected void parseFormulas() {
		// Type 2 is a full rebuild: size, formula values, subpaths and dependent dirty flags are
		// all recomputed.
		if (changeType == 2) {
			setSize(xEnd - xStart, yEnd - yStart);
			// The switch swap is applied for the evaluation and undone below, on success or in the
			// exception handler.
			changeSwitch();
			int len = (formulaList == null) ? 0 : formulaList.size();
			try {
				if (len > 0) {
					// The value array is sized from the formula count on first use and reused
					// afterwards.
					if (formulaValue == null) {
						formulaValue = new double[len];
					}
					for (int i = 0; i < len; i++) {
						formulaValue[i] = formulaList.get(i).evaluate(this);
					}
				}

				// Arcs, type 19, build their outline separately and do not parse the path string.
				if (type != 19) //椭圆弧使用独立的方式处理
				{
					// The previous subpaths are passed in with the path string, and setSubPath
					// mirrors the result for flipped switch shapes.
					setSubPath(HandleUtil.getInstance().parsePath(this, pathString, subpaths));

					if (fillPath != null)
						fillPath.dirty = true;
					if (highlightPath != null)
						highlightPath.dirty = true;
					// A single subpath that is not fillable or not strokable is enough to make
					// getFillShape build a separate path.
					if (subpaths != null) {
						for (int i = subpaths.length - 1; i >= 0; --i) {
							if (!subpaths[i].isFillable()) {
								hasNoFill = true;
							}
							if (!subpaths[i].isStrokable()) {
								hasNoStroke = true;
							}
						}
					}
				}

				// Handlers and the path element are marked dirty so their next computation uses
				// the new formula values.
				if (handlerManager != null)
					handlerManager.setDirty(true);
				if (pathElement != null)
					pathElement.setDirty(true);
				changeSwitch();

				// The top-left corner is recorded as the base from which a later move-only parse
				// measures its translation.
				oldX = xStart < xEnd ? xStart : xEnd;
				oldY = yStart < yEnd ? yStart : yEnd;
			} catch (Exception ex) {
				// On a failure the swap is still undone, so the stored points are not left in the
				// swapped state.
				changeSwitch();
			} finally {
				// The parse flag is cleared in every case, so getShape stops returning the cached
				// path.
				setParseState(false);
			}
		}
		//移动状态
		else if (changeType == 1)
		{
			// A move-only parse shifts the cached geometry by the change of the top-left corner:
			// from oldX 10 to 25 translates everything by 15.
			float fx = (xStart < xEnd ? xStart : xEnd) - oldX;
			float fy = (yStart < yEnd ? yStart : yEnd) - oldY;
			AffineTransform transform = ShapeHelper.getTempTransform();
			transform.setToTranslation(fx, fy);
			if (subpaths != null) {
				for (int i = subpaths.length - 1; i >= 0; --i) {
					subpaths[i].path.transform(transform);
				}
			}
			if (fillPath != null)
				fillPath.transformHandles(transform);
			if (highlightPath != null)
				highlightPath.transformHandles(transform);
			if (handlerManager != null)
				handlerManager.setDirty(true);
			// When a recut is pending, the cut line and arrow heads are about to be rebuilt
			// anyway, so they are not translated.
			if (!needCut) {
				if (cutLine != null) {
					((com.android.java.awt.geom.GeneralPath) cutLine).transform(transform);
				}
				if (arrowShape != null) {
					arrowShape.transform(transform);
				}
			}
			// The new corner becomes the base for the next move.
			oldX = xStart < xEnd ? xStart : xEnd;
			oldY = yStart < yEnd ? yStart : yEnd;
		} else {
			return;
		}
		// Reached only after a type 1 or type 2 pass, so the caches now match the current points.
		changeType = 0;
	}

	@Override
	public void prepareMove(DoorsSheet sSheet, int nSource, DoorsSheet dSheet, int nDest, int nPosition, int update) {
		// The move is recorded by the superclass first, then the shape switches to the destination
		// sheet for its strings.
		super.prepareMove(sSheet, nSource, dSheet, nDest, nPosition, update);
		this.cellObjectSheet = dSheet;
	}

	public void rotateLine(double angle) {
	}

	public void setAdj(int nIndex, int adjValue) {
		// Out-of-range indexes, a missing array or an unchanged value are ignored, so no rebuild
		// is requested.
		if (adj != null && nIndex >= 0 && nIndex < adj.length && adjValue != adj[nIndex]) {
			adj[nIndex] = adjValue;
			// For these types and indexes the current size is stored as the old size before the
			// change.
			if ((nIndex == 1 && type == 703)
					|| (nIndex == 1 && type == 705)
					|| (nIndex == 0 && type == 700)
					|| (type == 716)
					|| (nIndex == 0 && type == 717)
					|| (nIndex == 0 && type == 718)
					|| (nIndex == 0 && type == 719)
					|| (nIndex == 0 && type == 720)
					|| (nIndex == 0 && type == 721)
					|| (nIndex == 0 && type == 722)
			) {
				// setOldWidthHeight keeps only positive values, so a flipped shape's negative size
				// is not stored.
				setOldWidthHeight(width, height);
			}
			//修改了adj后，公式引用的adj也需要更新
			setChangeType(2);
		}
	}

	public void setAdj(String s) {
		// Each comma adds a slot: "5400,10800" gives two values, 5400 and 10800.
		int len = s.length();
		int count = 1;
		int charValue;
		int tmp;
		for (int i = 0; i < len; i++) {
			if (s.charAt(i) == ',') {
				count++;
			}
		}
		// A new array replaces the old one and no rebuild is requested here, unlike setAdj(int,
		// int).
		adj = new int[count];
		if (count == 1) {
			adj[0] = HandleUtil.parseInt(s, 0, -1);
		} else {
			int start = 0, l = 0;
			for (int i = 0; i < len; i++) {
				charValue = s.charAt(i);
				if (charValue == ',') {
					tmp = i;
					adj[l] = HandleUtil.parseInt(s, start, tmp);
					start = tmp + 1;
					l++;
				}
			}
			// The text after the last comma fills the final slot.
			if (l < count) {
				adj[l] = HandleUtil.parseInt(s, start, -1);
			}
		}
	}

	public void setAdjForFC(String string) {
		setAdj(string);
	}

	public void setArrowChange() {
		// Forces the next getCutLine call to rebuild the cut line and arrow heads.
		needCut = true;
	}

	/**
	 * todo 应该去掉，都用pathelement的方式表达
	 *
	 * @param arrowok
	 */
	protected void setArrowOK(boolean arrowok) {
		// A path element is created only to turn arrows on; the new element starts with both arrow
		// styles set to none.
		if (pathElement != null) {
			pathElement.setArrowOK(arrowok);
		} else if (arrowok) {
			pathElement = new PathElement();
			pathElement.setArrowOK(true);

			//箭头样式默认为无
			setBeginArrowStyle(0);
			setEndArrowStyle(0);
		}
	}

	/**
	 * 设置开始箭头尺寸
	 *
	 * @param size
	 */
	public void setBeginArrowSize(int size) {
		// Arrow sizes only force a recut; styles on connector types also rebuild the whole shape.
		others = AttrUtil.setInt(others, 16034, size, false);
		needCut = true;
	}

	/**
	 * 设置开始箭头风格
	 *
	 * @param style
	 */
	public void setBeginArrowStyle(int style) {
		// Connector types rebuild stroke, fill and cut; other types only need the cut redone.
		others = AttrUtil.setInt(others, 16033, style, false);
		//针对公式图形进行shape的刷新,其他图形直接使用needcut
		if (ShapeAttributeUtils.isConnector(type, false, false)) {
			setShapeChange();
		} else {
			//直接使用图形的标记重绘
			needCut = true;
		}
	}

	/**
	 * 记录源文档名
	 *
	 * @param bookName
	 */
	public void setBookName(String bookName) {
		this.bookName = bookName;
	}

	/**
	 * 设置图形边界是否发生变化
	 *
	 * @param flag
	 */
	public void setBoundsChange(boolean flag) {
		isBoundsChange = flag;
	}

	public void setCacheCenter(boolean cacheCenter) {
		// Turning caching on captures the current midpoint, which getCenterPoint then keeps
		// returning until caching is turned off.
		if (this.cacheCenter != cacheCenter) {
			this.cacheCenter = cacheCenter;
			if (cacheCenter == true) {
				if (centerPoint == null)
					centerPoint = new com.android.java.awt.geom.Point2D.Float();
				centerPoint.setLocation((xStart + xEnd) / 2, (yStart + yEnd) / 2);
			}
		}
	}

	/**
	 * 更新标记的修改接口
	 *
	 * @param changeType
	 */
	public final void setChangeType(int changeType) {
		// A pending full rebuild is never downgraded: while the type is 2 only a reset to 0
		// changes it, and a request for 1 keeps 2 but still raises every rebuild flag.
		if (this.changeType == 2) {
			if (changeType == 0) {
				this.changeType = changeType;
			}
			if (this.changeType != 0) {
				isMorphChange = true;
				needCut = true;
				shapeChanged = true;
				fillShapeChanged = true;
			}
			return;
		}
		// From states 0 and 1 the requested value is taken; a move raises the shape flags but
		// leaves needCut alone, because parseFormulas translates the cut line instead.
		this.changeType = changeType;
		if (changeType != 0) {
			isMorphChange = true;
			shapeChanged = true;
			fillShapeChanged = true;
			if (changeType == 2) {
				needCut = true;
			}
		}
	}

	public void setChanged(boolean set) {
		// Setting the flag raises the cut, shape and morph flags; clearing it leaves those flags
		// as they are.
		isChange = set;
		if (set) {
			needCut = true;
			shapeChanged = true;
			isMorphChange = true;
		}
	}

	void setColorData(String colorData, boolean highlight) {
		// The highlight or fill group is created on first use and then given the color mode data.
		if (highlight && highlightPath == null) {
			highlightPath = new PathGroup();
		} else if (!highlight && fillPath == null) {
			fillPath = new PathGroup();
		}
		(highlight ? highlightPath : fillPath).parseColorModes(colorData);
	}

	public void setConnectTypeForFC(boolean index, boolean notUndo) {
		// A path element is created on demand; with notUndo the value is also stored in others as
		// 1 or 0.
		if (pathElement == null)
			pathElement = new PathElement();
		pathElement.connectTypeForFC = index;
		if (notUndo) {
			others = AttrUtil.setInt(others, 16393, index ? 1 : 0, false);
		}
	}

	public void setCoordOrigin(String s, int beginIndex, int endIndex) {
		// The first number runs up to the first comma and the second from just after it; -1 as a
		// start index is read from position 0.
		int i = s.indexOf(',', beginIndex);
		originX = HandleUtil.parseInt(s, beginIndex == -1 ? 0 : beginIndex, i);
		originY = HandleUtil.parseInt(s, i + 1, endIndex);
	}

	public void setCoordOriginForFC(String string) {
		setCoordOrigin(string, -1, -1);
		// The text is stored in the sheet and its index is kept under 16392 so initData can
		// restore it.
		int nData = this.cellObjectSheet.setCellObject(24, string);
		others = AttrUtil.setInt(others, 16392, nData, false);
	}

	public void setCoordSize(String s, int beginIndex, int endIndex) {
		int i = s.indexOf(',', beginIndex);
		coordWidth = HandleUtil.parseInt(s, beginIndex == -1 ? 0 : beginIndex, i);
		coordHeight = HandleUtil.parseInt(s, i + 1, endIndex);
	}

	public void setCoordSizeForFC(String string) {
		// The same pattern as the origin, keeping the sheet index under 16388.
		setCoordSize(string, 0, -1);
		int nData = this.cellObjectSheet.setCellObject(24, string);
		others = AttrUtil.setInt(others, 16388, nData, false);
	}

	public void setDefaultSize(float defaultSize) {
		this.defaultSize = defaultSize;
	}

	public void setEndAimID(int id) {
	}

	/**
	 * 设置结束箭头尺寸
	 *
	 * @param size
	 */
	public void setEndArrowSize(int size) {
		others = AttrUtil.setInt(others, 16036, size, false);
		needCut = true;
	}

	/**
	 * 设置结束箭头风格
	 *
	 * @param style
	 */
	public void setEndArrowStyle(int style) {
		others = AttrUtil.setInt(others, 16035, style, false);
		if (ShapeAttributeUtils.isConnector(type, false, false)) {
			setShapeChange();
		} else {
			needCut = true;
		}
	}

	public void setEndIndex(int index) {
	}

	public void setEndPoint(float x, float y) {
		// Only an actual change of the point requests a rebuild.
		if (xEnd != x || yEnd != y) {
			xEnd = x;
			yEnd = y;
			setChangeType(2);
		}
	}

	void setFillPath(String fillPath, boolean highlight) {
		if (highlight && highlightPath == null) {
			highlightPath = new PathGroup();
		} else if (!highlight && this.fillPath == null) {
			this.fillPath = new PathGroup();
		}
		(highlight ? highlightPath : this.fillPath).setName(fillPath);
	}

	void setFillState(String s, int count) {
		// An 'f' or 'F' at the given position turns fill off; any other character turns it on.
		hasFill = Character.toLowerCase(s.charAt(count)) != 'f';
	}

	public void setFinish() {
		isNew = false;
	}

	/**
	 * 设置图形的参数构建表达式
	 *
	 * @param str
	 */
	public void setFormula(String str) {
		// Each call appends one formula, so the order of calls fixes the order of the formula
		// values.
		if (formulaList == null) {
			formulaList = new ArrayList<>();
		}
		Formula2 formula = new Formula2();
		formula.setExpression(str);
		formulaList.add(formula);
	}

	public void setFormulaForFC(String[] formulaStrings, boolean isUndo) {
		// Formulas are appended to any existing list rather than replacing it.
		if (formulaList == null) {
			formulaList = new ArrayList<>();
		}
		for (int i = 0, len = formulaStrings.length; i < len; ++i) {
			Formula2 formula = new Formula2();
			formula.setExpression(formulaStrings[i]);
			formulaList.add(formula);
		}
		// With isUndo the array is saved to the sheet and its index kept under 16387 for initData.
		if (isUndo) {
			int nData = this.cellObjectSheet.setCellObject(45, formulaStrings);
			others = AttrUtil.setInt(others, 16387, nData, false);
		}
	}

	/**
	 * 构建图形事件处理类
	 *
	 * @param handlers
	 */
	public void setHandler(ShapeFormulas[] handlers) {
		// A null array leaves the current handler manager untouched.
		if (handlers != null) {
			if (handlerManager == null) {
				handlerManager = new HandlerManager();
			}
			handlerManager.setHandlers(handlers);
		}
	}

	public void setHandlerForFC(String[] formulaStrings, boolean isUndo) {
		if (formulaStrings != null) {
			if (handlerManager == null) {
				handlerManager = new HandlerManager();
			}
			// Each string becomes a handler created by the shared factory cache; with isUndo the
			// strings are saved under 16386.
			ShapeFormulas[] handlers = new ShapeFormulas[formulaStrings.length];
			HandlerFactory factory = ShapeFactory.getCache();
			for (int i = 0, len = handlers.length; i < len; ++i) {
				handlers[i] = factory.createHandler(formulaStrings[i]);
			}
			handlerManager.setHandlers(handlers);

			if (isUndo) {
				int nData = this.cellObjectSheet.setCellObject(45, formulaStrings);
				others = AttrUtil.setInt(others, 16386, nData, false);
			}
		}
	}

	public void setHorizonFlip(boolean horizonFlip) {
		this.horizonFlip = horizonFlip;
	}

	/**
	 * 设置对象所在的表
	 *
	 * @param sheet
	 */
	public void setISheet(DoorsSheet sheet) {
		this.cellObjectSheet = sheet;
	}

	public void setJoinStyle(String string) {
		// "miter" gives 0 and "round" gives 1; any other value keeps the current join, which
		// starts at 2.
		if (string.equals("miter")) {
			stroke = 0;
		} else if (string.equals("round"))
		{
			stroke = 1;
		} else return;
	}

	public final void setLimo(boolean flag) {
		isLimo = flag;
	}

	protected void setMorphPoint(final int index, double mx, double my) {
		// Requires a handler manager; formulas are parsed and the switch swap applied before the
		// handler moves.
		parseFormulas();
		changeSwitch();
		handlerManager.moveMorphPoint(this, index, mx, my);
		if (pathElement != null)
			pathElement.setDirty(true);
		changeSwitch();
	}

	public void setMorphPoint(com.android.java.awt.geom.Point2D myPoint, int index) {
		// The point is converted to an offset from the start point and mirrored on flipped axes of
		// a switch shape: x 130 with xStart 100 gives 30, or -30 when flipped horizontally.
		boolean switchFlag = hasSwitch();
		int flipX = 1;
		int flipY = 1;
		if (switchFlag) {
			flipX = horizonFlip ? -1 : 1;
			flipY = verticalFlip ? -1 : 1;
		}
		setMorphPoint(index, (myPoint.getX() - xStart) * flipX, (myPoint.getY() - yStart) * flipY);
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setOldWidthHeight(float width1, float height1) {
		// Zero or negative sizes are ignored, so a stored old size is always positive.
		if (width1 > 0 && height1 > 0) {
			others = AttrUtil.setFloat(others, 16607, width1, false);
			others = AttrUtil.setFloat(others, 16608, height1, false);
		}
	}

	public void setParseState(boolean flag) {
		isParseState = flag;
	}

	/**
	 * 构建图形路径
	 *
	 * @param path
	 */
	public void setPath(String path) {
		pathString = path;
	}

	/**
	 * 构建图形路径的点位
	 *
	 * @param type
	 * @param value
	 */
	public void setPathElement(int type, String value) {
		// A path element is created on demand; type codes other than 2 to 8 are ignored but still
		// leave one created.
		if (pathElement == null) {
			pathElement = new PathElement();
		}
		switch (type) {
			//对掌管公式之类型的字符串进行处理
			case 2:
				pathElement.setGuideString(value);
				break;
			// 3 is the text box rectangle and 5 the connection angles, as the readers store them
			// (textboxrect, connectangles) and the writers read them back.
			case 3:
				pathElement.setTextRectString(value);
				break;
			case 4:
				pathElement.setConnectorString(value);
				break;
			case 5:
				pathElement.setConnectorAngleString(value);
				break;
			case 6:
				pathElement.setRectString(value);
				break;
			case 7:
				pathElement.setConnectorPointString(value);
				break;
			case 8:
				pathElement.setExtraString(value);
				break;
		}
	}

	/**
	 * 设置PathElement路径
	 *
	 * @param type
	 * @param path
	 */
	public void setPathElementForFC(int type, String path) {
		setPathElement(type, path);
		int attr = -1;
		// Only the connection sites (4), text box (3) and connection angles (5) are persisted to
		// the sheet; other element types change only the in-memory PathElement.
		switch (type) {
			case 4:
				attr = 16389;
				break;
			case 3:
				attr = 16391;
				break;
			case 5:
				attr = 16390;
				break;
		}
		if (attr != -1) {
			int nData = this.cellObjectSheet.setCellObject(24, path);
			others = AttrUtil.setInt(others, attr, nData, false);
		}
	}

	public void setPathForFC(String path) {
		setPath(path);
		// The path is stored in the sheet and its index kept under 16385, which initData reads for
		// custom shapes.
		int nData = this.cellObjectSheet.setCellObject(24, path);
		others = AttrUtil.setInt(others, 16385, nData, false);
	}

	/**
	 * 用于重新构建shape
	 * 一次性置位shapeChang相关标记
	 */
	protected void setShapeChange() {
		// Raises every rebuild flag without touching changeType, so formulas are not re-evaluated.
		fillShapeChanged = true;
		shapeChanged = true;
		needCut = true;
	}

	public void setSheetID(int id) {
		sheetID = id;
	}

	public void setSheetViewID(int id) {
		sheetViewID = id;
	}

	protected void setSize(float width1, float height1) {
		setSize(width1, height1, true);
	}

	/**
	 * 设置图形宽高，如果revise为true，还会根据width和height的正负修正水平和垂直翻转标记
	 *
	 * @param width1
	 * @param height1
	 * @param revise
	 */
	protected void setSize(float width1, float height1, boolean revise) {
		// With revise, a size smaller than 0.001 in magnitude leaves that axis's flip flag
		// unchanged, so a collapsed shape keeps its orientation.
		width = width1;
		height = height1;
		if (revise) {
			if (Math.abs(width1) > 0.001) {
				horizonFlip = width1 < 0;
			}
			if (Math.abs(height1) > 0.001) {
				verticalFlip = height1 < 0;
			}
		}
		//可变文本框大小同步
		if (handlerManager != null)
			handlerManager.setSize(width1, height1);
		if (pathElement != null)
			pathElement.setDirty(true);
		// Every size change requests a full rebuild, which parseFormulas also relies on when it
		// calls this method.
		setChangeType(2);
	}

	public void setStartAimID(int id) {
	}

	public void setStartEnd(float x1, float y1, float x2, float y2) {
		// Sets all four coordinates and the signed size at once, without updating the flip flags.
		xStart = x1;
		yStart = y1;
		xEnd = x2;
		yEnd = y2;
		width = xEnd - xStart;
		height = yEnd - yStart;
		setChangeType(2);
	}

	public void setStartIndex(int index) {
	}

	public void setStartPoint(float x, float y) {
		// Like setEndPoint, a rebuild is requested only when the point actually moves.
		if (xStart != x || yStart != y) {
			xStart = x;
			yStart = y;
			setChangeType(2);
		}
	}

	void setStrokeState(String s, int count) {
		// An 'f' or 'F' at the given position turns the stroke off.
		hasStroke = Character.toLowerCase(s.charAt(count)) != 'f';
	}

	void setSubPath(Handle[] subpaths) {
		// Stored first and then mirrored in place for flipped switch shapes.
		this.subpaths = subpaths;
		flipSwitchShape(subpaths);
	}

	public void setTextBoxForRect() {
		// Creates a path element on demand and gives it the rectangle text box.
		if (pathElement == null) {
			pathElement = new PathElement();
		}
		pathElement.setRectTextBox();
	}

	public void setType(int type) {
		this.type = type;
	}

	public void setVerticalFlip(boolean verticalFlip) {
		this.verticalFlip = verticalFlip;
	}

	/**
	 * 当morph开始变换时候，将morphpoint的初始位置保存起来
	 */
	public void startChangeMorph() {
		// Snapshots the current handle points so moveByValue and dragChange can replay them later.
		morphPoint = getMorphPoint();
	}

	/**
	 * 更新开始点对象
	 *
	 * @param obj
	 */
	public void updateAimByPoint(ShapeObject obj) {
	}

}
