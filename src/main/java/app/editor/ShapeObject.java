/*
 * Declares the contract for a drawable, editable shape, extending LayoutInfo and DoorsAttribute;
 * each @Override member repeats a signature that one of those supertypes already declares. Many
 * members come as get/set or is/set pairs that sit far apart, so a getter near the top may pair
 * with a setter near the end. Several values are reached two ways: an int pointer accessor, and a
 * ByPointer accessor that returns or replaces the value itself. Attribute kinds expose separate
 * Lib and Row int accessors, and painting is offered through overloads that share a Graphics,
 * zoom, ratio and point prefix.
 */
package app.editor;

import app.autosave.RealTimeSaver;
import layout.view.LayoutInfo;

import com.android.java.awt.Graphics2D;
import com.android.java.awt.Color;
import com.android.java.awt.Graphics;
import com.android.java.awt.Image;
import com.android.java.awt.Shape;
import com.android.java.awt.geom.Rectangle2D;
import com.android.java.awt.geom.Point2D;
import com.android.java.awt.geom.GeneralPath;
import com.android.java.awt.image.BufferedImage;

import emo.commonobj.PaintCache;
import emo.commonobj.pg.ActionInfo;
import emo.doors.DoorsAttribute;
import emo.doors.DoorsSheet;
import emo.doors.SharedAttrLib;
import emo.graphics.shapes.BaseShape;
import emo.interfaces.pg.Slide2;
import emo.pg.animatic.AnimaticTransformer;
import emo.system.link.pastelink.RangeLinkable;

import java.util.Enumeration;
import java.util.Vector;

/**
 * 图形对象接口
 * 
 */
public interface ShapeObject extends LayoutInfo, DoorsAttribute {

	// 得到surround points信息
	public Object getSurroundPointsXByPointer();

	/**
	 * Takes an untyped Object, matching the getter above, so implementations and callers must
	 * agree on the concrete type stored.
	 */
	public void setSurroundPointsXByPointer(Object points);

	/**
	 * The previous and next link accessors are independent setters; the interface does not tie the
	 * two directions together, so keeping a chain consistent is left to implementations and
	 * callers.
	 */
	public ShapeObject getPreSolidInLink();

	public void setPreSolidInLink(ShapeObject shape);

	public ShapeObject getNextSolidInLink();

	public void setNextSolidInLink(ShapeObject shape);

	// 得到自定义图形路径端点连线数组，只针对图形和自定义图形
	public int[] getAbsorbPointsXY();

	// 得到自定义图形路径端点连线数组，只针对图形和自定义图形
	public int[] getAbsorbPointsXY(boolean isRecal, double ox, double oy, Point2D p, boolean shapeChanged);

	// 设置自定义图形路径端点连线数组，只针对图形和自定义图形
	public void setAbsorbPoints(float[] pts);

	// 是否存在自定义图形路径端点连线数组，只针对图形和自定义图形
	public boolean hasAbsorbPoint();

	// 返回自定义图形路径端点连线数组
	public float[] getAbsorbPoints();

	// 得到自定义图形在后数据部分的偏移
	@Override
	public long getOldOffset();

	// 设置自定义图形在后数据部分的偏移
	@Override
	public void setOldOffset(long pos);

	public boolean isDragging();

	/**
	 * Declared without public, yet interface methods are implicitly public, so this is exactly as
	 * visible as its public neighbours; the same holds for the other unmarked declarations below.
	 */
	void setRecord(boolean isTrue);

	public void changeParentPos();

	public void synchronizePos();

	public boolean isPaintBorder();

	void setPaintBorder(boolean isTrue);

	public boolean isInkMark();

	void setIsInkMark(boolean isTrue);

	public boolean isSeal();

	public Color getEsealColor();

	/**
	 * 是否要强制重新进行排版
	 */
	public boolean wantDoLayout();

	/**
	 * Takes no argument, unlike most setters here; the flag it affects is read through
	 * wantDoLayout above. setWantRecalTextSize and setWantResetContentSize follow the same
	 * no-argument form.
	 */
	public void setWantDoLayout();

	public boolean wantRecalTextSize();

	public void setWantRecalTextSize();

	public boolean wantResetContentSize();

	/**
	 * Byte-valued state; getState further down returns the same byte type.
	 */
	public void setState(byte state);

	public void setDropcapAutofitType(byte type);

	public void setDropcapLineNum(byte lineNum);

	public void setTempFillColor(Color color);

	public void setTempLineColor(Color color);

	// 得到图形所属SmartArt字体的颜色，非SmartArt中存放Null
	public Color getSmartArt_FontColor();

	/**
	 * Sets border, fill and font colours in one call, while the SmartArt getters read each colour
	 * back separately.
	 */
	public void setSmartArt_Color(Color _borderColor, Color _fillColor, Color _fontColor);;

	public float getSmartArt_MaxFontSize();

	public void setSmartArt_MaxFontSize(float size);

	// 得到图形坐标所属SmartArt线条的颜色，非SmartArt中存放Null
	public Color getSmartArt_BorderColor();

	// 得到图形坐标所属SmartArt填充的颜色，非SmartArt中存放Null
	public Color getSmartArt_FillColor();

	// 得到图形坐标所属SmartArt配色类型
	public int getSmartArt_ColorType();

	public void setSmartArt_ColorType(int smartArtType);

	// 得到图形坐标所属SmartArt类型
	public int getSmartArt_Type();

	/**
	 * Shares the parameter name smartArtType with the colour-type and style setters, but the value
	 * set here is the one getSmartArt_NodeType returns.
	 */
	public void setSmartArt_NodeType(int smartArtType);

	// 得到图形坐标所属SmartArt类型
	public int getSmartArt_NodeType();

	public double getSmartArt_borderWidth();

	public void setSmartArt_borderWidth(double _smartArt_borderWidth);

	// 得到图形坐标所属SmartArt类型上填充类型
	public int getSmartArt_Style();

	public void setSmartArt_Style(int smartArtType);

	public boolean isSmartArt();

	public boolean isBelongToSmartArt();

	public boolean isAutoLayout();

	public boolean hasSmartArtColor();

	/**
	 * Overrides a supertype declaration; getPageX and getPageY, also overrides, return the
	 * matching floats further down.
	 */
	@Override
	void setPageX(float pageX);

	@Override
	void setPageY(float pageY);

	/**
	 * Pairs with getTextSize further down, both using Rectangle2D.
	 */
	void setTextSize(Rectangle2D size);

	/**
	 * Returns Point2D points, while getFinalConnectPoint further down returns a separate Point2D
	 * array.
	 */
	public Point2D[] getConnectorPoints();

	public void replaceShape(BaseShape pp);

	public void changeShapeByText(float width, float w, float h, float perent);

	/**
	 * Two-flag overload; a no-argument getViewImage is declared further down.
	 */
	public Image getViewImage(boolean zm, boolean boolfx);

	/**
	 * Start and end cells each have an independent horizontal and vertical float scale, four
	 * values with four setters.
	 */
	public float getStartCellHorScale();

	public void setStartCellHorScale(float hor);

	public float getStartCellVerScale();

	public void setStartCellVerScale(float ver);

	public float getEndCellHorScale();

	public void setEndCellHorScale(float hor);

	public float getEndCellVerScale();

	public void setEndCellVerScale(float ver);

	public int getSolidAttRow();

	/**
	 * Line attributes, like fill, text, 3D, shadow, shine and reflect, are split into a Lib index
	 * that can be set and a Row index read beside it.
	 */
	public int getLineAttLib();

	public int getLineAttRow();

	public void setLineAttLib(int lineLib);

	// 获得parent
	public Slide2 getParent();

	/**
	 * Takes a Slide2, the type getParent returns; getParentObject and setParentObject further down
	 * handle a separate untyped parent.
	 */
	public void setParent(Slide2 ppt);

	public int getLinkRow();

	public void setLinkRow(int linkRow);

	public int getLinkCol();

	public void setLinkCol(int linkCol);

	public int getPlaceHolderType();

	public void setPlaceHolderType(int type);

	public boolean isHolder();

	public boolean isSlideHolder();

	public boolean isMasterHolder();

	/**
	 * setIsMasterHolder further down also takes a boolean for the same isMasterHolder flag, so two
	 * setters exist for one getter.
	 */
	public void setMasterHolder(boolean isTrue);

	public boolean isOrganization();

	// 是否从左到右布局
	public boolean isLayoutFromLeftToRight();

	public void setIsMasterHolder(boolean isTrue);

	public boolean isAsOneAni();

	public void setAsOneAni(boolean is);

	public boolean isDefaultSize();

	public int getShapeType();

	/**
	 * Returns a LayoutInfo, the supertype of this interface, alongside the int pointer from
	 * getLayoutPointer.
	 */
	public LayoutInfo getLayoutByPointer();

	public int getLayoutPointer();

	/**
	 * Pairs with setBodyIndex further down.
	 */
	public int getBodyIndex();

	/**
	 * Read back through isLockSize further down.
	 */
	public void setLockSize(boolean isTrue);

	/** Place within a chart as fractions of the chart's initial size (ChartCommage.setRelativePlace). */
	public void setRelativeX(float x);

	/**
	 * Continues the relative placement begun by setRelativeX; right and bottom are set the same
	 * way as floats.
	 */
	public void setRelativeY(float y);

	public void setRelativeRight(float right);

	public void setRelativeBottom(float bottom);

	/**
	 * Pairs with getStartRow further down; start column and end row and column have their own
	 * accessors there too.
	 */
	public void setStartRow(int i);

	/**
	 * Pairs with setSizeChangeCount near the end.
	 */
	public int getSizeChangeCount();

	public Point2D[] getFinalConnectPoint();

	/**
	 * Each level getter here takes doRecal; no-argument getters and the setters for the same four
	 * levels are overrides of supertype declarations further down.
	 */
	public float getLevelLeft(boolean doRecal);

	public float getLevelRight(boolean doRecal);

	public float getLevelUp(boolean doRecal);

	public float getLevelDown(boolean doRecal);

	@Override
	public void setLevelLeft(float levelLeft);

	@Override
	public void setLevelRight(float levelRight);

	@Override
	public void setLevelUp(float levelUp);

	@Override
	public void setLevelDown(float levelDown);

	/**
	 * Read side of setRecalPath near the end.
	 */
	public boolean getIsRecalPath();

	/**
	 * Pairs with isTemplateObj further down.
	 */
	public void setTemplateObj(boolean is);

	public int[] getMasterAtt();

	public void setMasterAtt(int[] arr);

	public int getFillAttLib();

	public void clearPoint();

	public float getTextHeight();

	/**
	 * Has the same signature as GridSettings.getOrigin, so a class implementing both interfaces
	 * satisfies both with one method.
	 */
	public Point2D getOrigin();

	public float getTextWidth();

	/**
	 * Pairs with setLockLocation further down; position and content locks, by contrast, are
	 * int-valued.
	 */
	public boolean isLockLocation();

	public void setPositionLock(int flag);

	/**
	 * Despite its parameter name, this sets the value getContentLock returns.
	 */
	public void setContentLock(int position);

	@Override
	public boolean isTableLayout();

	@Override
	public void setTableLayout(boolean isTrue);

	public Rectangle2D getTextFullSize();

	public boolean isTextFullSize();

	/**
	 * Pairs with getHalfDrag further down.
	 */
	public void setHalfDrag(int drag);

	@Override
	public int getAttrType();

	@Override
	public void setAllowOverlap(boolean overlap);

	@Override
	public boolean isAllowOverlap();

	/**
	 * Pairs with isDefaultSize above.
	 */
	public void setDefaultSize(boolean def);

	@Override
	public void setCoordinateState(byte type);

	public void setName(String name);

	public String getName();

	/**
	 * Int-valued; read back through getLockRatio further down.
	 */
	public void setLockRatio(int flag);

	public void setDataPointer(int pointer);

	public int getDataPointer();

	/**
	 * getLinkData and setLinkData further down use the same ShapeEditor type.
	 */
	public ShapeEditor getDataByPointer();

	public void setDataByPointer(ShapeEditor editData);

	/**
	 * Untyped parent, distinct from getParent, which returns a Slide2.
	 */
	public Object getParentObject();

	public int getHide();

	public void setHide(int hide);

	/**
	 * addAnimationPath returns nothing, while both removeAnimationPath overloads return an int;
	 * the ByPointer getter returns an int[] beside the single int pointer.
	 */
	public ShapeObject getAnimationPath(int index);

	public void addAnimationPath(ShapeObject path);

	public int removeAnimationPath(int index);

	public int removeAnimationPath(ShapeObject path);

	public int[] getAnimationPathByPointer();

	/**
	 * Moves paths by a float offset, given a BaseShape.
	 */
	public void changeAnimationPathPos(BaseShape shape, float dx, float dy);

	public void setCurrentPlayLayer(int layer);

	public int getAnimationPathPointer();

	/**
	 * getDirectChild further down also returns a ShapeObject array.
	 */
	public ShapeObject[] getObjects();

	public ShapeObject[] getSelectedObjects();

	public boolean getFcNeedBool();

	// 设置是否需要额外算翻转标记。
	public void setFcNeedBool(boolean needFlag);

	public void setresetContentSizeFlag(boolean isReset);

	public void setLinkObj(RangeLinkable linkObj);

	public void setMouseMove(boolean flag);

	/**
	 * Takes the same zoom, dradio and point arguments as the paint overloads.
	 */
	public Point2D getFinalCenterPoint(double zoom, double dradio, Point2D dPoint);

	public boolean isObjectResize();

	public Shape getArrowShape(double zm, double dradio, Point2D dPoint);

	/**
	 * Returns a boolean, whereas endResize returns nothing and takes an EditorController.
	 */
	public boolean beginResize();

	// 是否能否Copy
	public boolean isCanCopy();

	public void endResize(EditorController editor);

	public boolean isCanSelectInProtect();

	public void setCanSelect(boolean canSelect);

	public boolean getRecalcText();

	public void setRecalcText(boolean flag);

	public void setRecalc(boolean b);

	public void setRecalcBounds(boolean b);

	/**
	 * Default-name flag, separate from the name string set by setName.
	 */
	public boolean getIsDefaultName();

	public void setIsDefaultName(boolean flag);

	public int getCommentColumn();

	public int getCommentRow();

	public void setCommentColumn(int col);

	public void setCommentRow(int row);

	public void setCommentPointChange(boolean change);

	/**
	 * Takes an int mode, like getShowBounds(int mode) further down, and returns the same
	 * Rectangle2D.Float type.
	 */
	public Rectangle2D.Float getCommentPrintUseShowBounds(int mode);

	/**
	 * Start, end, revision type and author are ints, the abbreviation is an Object and the time is
	 * a long reached by pointer.
	 */
	public int getWpCommentStart();

	public int getWpCommentEnd();

	public void setWpCommentStart(int start);

	public void setWpCommentEnd(int end);

	public int getWpCommentResvionType();

	public void setWpCommentResvionType(int type);

	public void setWpCommentAuthor(int author);

	public int getWpCommentAuthor();

	public Object getWpCommentAuthorAbb();

	public long getWpCommentTimeByPointer();

	/**
	 * Overload with an extra add flag; the single-argument form follows.
	 */
	public void setWpCommentAuthorAbb(Object bb, boolean add);

	public void setWpCommentAuthorAbb(Object bb);

	public void setWpCommentTimeByPointer(long l);

	/**
	 * Visibility is an int here, not a boolean, matching getCommentVisible.
	 */
	public void setCommentVisible(int visible);

	// 得到是否隐藏注释
	public int getCommentVisible();

	/**
	 * getAssistCount and getAssistObjects further down give the count and the ShapeObject form of
	 * these entries.
	 */
	public int[] getAssist();

	public void setAssist(int[] assist);

	public void setAssistChanged(boolean isChanged);

	/**
	 * Separate from setSmartArt_NodeType, which sets a different value.
	 */
	public void setNodeType(int nodeType);

	public int getNodeType();

	/**
	 * Watermark text is handled as an untyped Object through both accessors.
	 */
	public Object getWaterMarkStringByPointer();

	public void setWaterMarkStringByPointer(Object str);

	public void setBodyIndex(int i);

	public void setOpen(boolean is);

	public boolean isOpen();

	// 对齐方式
	@Override
	public byte getHorAlignType();

	/**
	 * The alignment, wrap and layout-type accessors that follow are all supertype overrides using
	 * byte codes.
	 */
	@Override
	public void setHorAlignType(byte type);

	@Override
	public byte getVerAlignType();

	@Override
	public void setVerAlignType(byte type);

	@Override
	public byte getHorAlignTo();

	@Override
	public void setHorAlignTo(byte type);

	@Override
	public byte getVerAlignTo();

	@Override
	public void setVerAlignTo(byte type);

	@Override
	public byte getWrapTextType();

	@Override
	public void setWrapTextType(byte type);

	@Override
	public byte getLayoutType();

	@Override
	public void setLayoutType(byte type);

	public int getEmployeeTarget();

	public void setEmployeeTarget(int partner);

	public int getLeader();

	/**
	 * Object form of the int from getLeader, the same index-and-value split used elsewhere.
	 */
	public ShapeObject getLeaderObject();

	public void setLeader(int leader);

	public void changeRC(int val);

	public int getCellPosition();

	public void setCellPosition(int pos);

	public void adjustRelation();

	public void adjustChartShape(DoorsSheet sheet);

	public void setFCReadFlag(boolean isReset);

	public void setFCGetImage(boolean isNeed);

	public void setEmployeeChangeed(boolean isChanged);

	/**
	 * getEmployeeCount and getEmployeeObjects give the count and ShapeObject form of this int
	 * array.
	 */
	public int[] getEmployee();

	public int getEmployeeCount();

	public void setEmployee(int[] list);

	public void setIsPaintError(boolean error);

	/**
	 * ObjectManager.setObjectID takes a whole ShapeObject, while this setter takes the int
	 * directly; resetObjectID further down takes no argument.
	 */
	public int getObjectID();

	public void setObjectID(int id);

	public boolean isPathLock();

	public void setPathLock(boolean isPathLock);

	public void setPathReverse(boolean isPathReverse);

	public boolean isPathReverse();

	/**
	 * Read side of setDropcapAutofitType above.
	 */
	public byte getDropcapAutofitType();

	public void clearCustomAttr();

	public void clearOrganizeInfo();

	public boolean hasContent();

	public boolean isLinkChartType();

	public boolean isChartType();

	public void setLinkBox(boolean b);

	/**
	 * Read side of the no-argument setChangeFontSize further down.
	 */
	public boolean hasChangeFontSize();

	public int getAssistCount();

	public ShapeObject[] getAssistObjects();

	public ShapeObject[] getEmployeeObjects();

	public void setNoRubber(boolean isTrue);

	public boolean isNoRubber();

	/**
	 * Supertype override; the position ID is an int.
	 */
	@Override
	public void setPositionID(int value);

	@Override
	public int getPositionID();

	/**
	 * Pairs with getColumnNumber further down.
	 */
	public void setColumnNumber(int number);

	public void setChangeFontSize();

	public int getIsShowIcon();

	/**
	 * 是否已经绘制过
	 */
	public boolean isFirstPaint();

	/**
	 * 设置是否绘制过
	 */
	public void setFirstPaint(boolean b);

	public void setShapeChanged(int t);

	// 判断是不是组合体的基体
	public boolean isGroup();

	public boolean isShapeField();

	public void setShapeField(boolean t);

	public int getFillAttRow();

	/**
	 * Plug ID is settable; getPlugSubID is only read.
	 */
	public void setPlugID(int value);

	public int getPlugID();

	public int getPlugSubID();

	/**
	 * Besides whole-array access through the ByPointer pair, single ids can be added, and
	 * removeLastGroup returns an int.
	 */
	public void setRegroupIDPointer(int value);

	public int getRegroupIDPointer();

	public void setRegroupIDByPointer(int[] arr);

	public int[] getRegroupIDByPointer();

	public void addRegroupID(int id);

	public int removeLastGroup();

	public int[] getSubByPointer();

	/**
	 * Text, 3D, shadow, shine and reflect attributes follow the same Lib setter and Row getter
	 * pattern as fill and line.
	 */
	public int getTextAttLib();

	public void setTextAttLib(int textLib);

	public int getTextAttRow();

	public int getThreeDAttLib();

	public void setThreeDAttLib(int threeDLib);

	public int getThreeDAttRow();

	public int getShadowAttLib();

	public void setShadowAttLib(int shadowLib);

	public int getShadowAttRow();

	public int getShineAttLib();

	public void setShineAttLib(int shineLib);

	public int getShineAttRow();

	public int getReflectAttLib();

	public void setReflectAttLib(int reflectLib);

	public int getReflectAttRow();

	public int getLineOtherLib();
	public void setLineOtherLib(int lineOtherLib);
	/**
	 * Paint fill and line libraries are separate getters from getFillAttLib and getLineAttLib.
	 */
	public int getPaintFillLib();
	public int getPaintLineLib();
	/**
	 * getLineInfo further down returns the same PaintCache type for lines.
	 */
	public PaintCache getFillInfo();
	public int getPositionLock();

	/**
	 * Builds an array of images from a source image and two colours.
	 */
	public BufferedImage[] getShadowImage(BufferedImage srcImage,Color bgColor,Color objColor);

	public void setShadowImageFlag(boolean flag);
	
	/**
	 * Default text size and current text size are both Rectangle2D, while getRealTextSize further
	 * down returns a Shape.
	 */
	public Rectangle2D getDefaultTextSize();
	
	public Rectangle2D getTextSize();

	public boolean isTextBoundsAvlid();

	public boolean isResetTextSizeType();

	/**
	 * The overload that follows adds a delElement flag.
	 */
	public void setShapeType(int type);

	public void setShapeType(int shapeType, boolean delElement);

	public void setShapeTypeModify(boolean flag);

	public boolean isShapeTypeModify();

	/**
	 * Takes a SharedAttrLib, whereas setShareAttLib further down takes an int, though
	 * getShareAttLib returns a SharedAttrLib.
	 */
	public void setSharedAttrLib(SharedAttrLib msal);

	public PaintCache getLineInfo();

	public void setBounds(float x, float y, float width, float height);

	/**
	 * Same bounds as the four-float overload, plus an EditorController.
	 */
	public void setBounds(float x, float y, float width, float height,
			EditorController editor);

	public void setStartEnd(float x1, float y1, float x2, float y2);

	/**
	 * Adds an isRecal flag to the four-point overload.
	 */
	public void setStartEnd(float x1, float y1, float x2, float y2, boolean isRecal);

	public void changeTextSize(Rectangle2D shape, boolean snapText, int oldParentType);

	/**
	 * getRotateAngle returns this value further down; getTotalAngle and the view rotate angle are
	 * separate accessors.
	 */
	public void setRotateAngle(float angle);

	public float getTotalAngle();

	public void setWidthFit(float widthfit);

	public void setHeightBeforeFit(float heightBeforeFit);

	/**
	 * Three content-size resets: this no-layout variant with an editor, a no-argument form and an
	 * editor form.
	 */
	public void resetContentSizeNoLayout(EditorController editor);

	public void resetContentSize();

	public void resetContentSize(EditorController editor);

	public void setReverseColor(boolean isReverse);

	public void setChangeContent(boolean isChange);

	/**
	 * The format type further down is another int with its own pair.
	 */
	public int getObjectType();

	public void setObjectType(int type);

	public SharedAttrLib getShareAttLib();

	public void setShareAttLib(int shareLib);

	public boolean isPositionModify();

	public void setPositionModify(boolean flag);

	public int getContentLock();

	public float getRotateAngle();

	public void setXY(float x, float y);

	/**
	 * Adds an isRecal flag to setXY.
	 */
	public void setXY(float x, float y, boolean isRecal);

	public void setSize(float width, float height);

	public DoorsSheet getCellObjectSheet();

	public void setCellObjectSheet(DoorsSheet sheet);

	/**
	 * The BaseShape value and the int from getShapePointer are reached through separate get and
	 * set pairs.
	 */
	public BaseShape getShapeByPointer();

	public void setShapeByPointer(BaseShape shape);

	@Override
	public float getPageX();

	@Override
	public float getPageY();

	public int getShapePointer();

	public void setShapePointer(int pointer);

	public void moveByValue(float x, float y, float width, float height, int pagePos);

	public void moveNode(float tx, float ty);

	public void drawContainer(Graphics g, double zoom, double dradio, Point2D dPoint, boolean boolfx, boolean shapeChanged, int showType, Shape clipPath, boolean offscreen);

	public float getX();

	public float getX2();

	public float getWidthFit();

	public float getY();

	public float getY2();

	public float getHeightBeforeFit();

	public double getHWScale();

	public void setWantResetContentSize();

	public void enableCachDrawing(boolean enable);

	public Shape getFinalShape();

	public Shape getFinalShape(Shape shape);

	/**
	 * Seven paint overloads share the leading Graphics, zoom, dradio and point parameters; the
	 * longer ones add flags such as boolfx, showType, opaque, isPrint, isPdf and drawAssist.
	 */
	public void paint(Graphics g, double zoom, double dradio, Point2D dPoint);
	
	public void paint(Graphics g, double zoom, double dradio, Point2D p, boolean point_unzoom, boolean boolfx, boolean isPrint);

	public void paint(Graphics g, double zoom, double dradio, Point2D p, boolean point_unzoom, boolean boolfx, int showType, int opaque);

	public void paint(Graphics g, double zoom, double dradio, Point2D p, boolean point_unzoom, boolean boolfx, int showType, int opaque, boolean isPrint, boolean isPdf);

	public void paint(Graphics g, double zoom, double dradio, Point2D p,
			boolean point_unzoom, boolean boolfx, int showType, int opaque,
			boolean drawAssist);

	public void setUndo(boolean isUndo);

	public void setSizeLock(int pageID);

	public void dispose();

	public boolean isCanFormat();

	/**
	 * Parameters differ from Object.clone, so this is an overload, not an override, and it returns
	 * a DoorsAttribute.
	 */
	public DoorsAttribute clone(DoorsSheet oldSheet, DoorsSheet newSheet, int type, boolean isKeepId);

	public void justSave(RealTimeSaver realTimeSaver, DoorsSheet newDoorsSheet, int mode, int data_save_type, boolean changeRcObjRc, int rtobj_opt_style);
	
	public boolean isComposite();

	public boolean isCanvasObject();

	public void dragFinish(ShapeObject selObject, int x);

	public GeneralPath getFinalShirrShape();

	public void setObjPaintProxy(AnimaticTransformer proxy);

	/**
	 * Int-valued, separate from the vertical and horizontal flip booleans further down.
	 */
	public int getFlip();

	public boolean isVisible();

	public Point2D getLocationPoint();

	public void setLocationPoint(Point2D point);

	/**
	 * Adds depth and isAutoGen to the single-point setter; getLocationPointForUndo further down is
	 * another point getter.
	 */
	void setLocationPoint(Point2D point, int depth, boolean isAutoGen);

	public void clearLocationPoint();

	public void setPreviewMode(boolean b);

	public boolean isPreviewMode();

	public boolean isPGFreeTable();

	public void setPGFreeTable(boolean b);

	public void setSSRC(boolean b);

	public void resetRecaltSate();

	/**
	 * All three take arrayLen, and the value passes as an untyped Object.
	 */
	public Object getOthersIDByPointer(int id, int arrayLen);

	public int getOthersIDPointer(int arrayLen);

	public void setOthersIDByPointer(Object value, int id, int arrayLen);

	public int getDeleteMode();

	public int getFormatType();

	public void setFormatType(int paramInt);

	public void resetObjectID();

	ShapeObject getTargetObject();

	public int getEndRow();

	public int getEndColumn();

	public int getStartRow();

	public int getStartColumn();

	void setStartColumn(int val);

	void setEndRow(int val);

	void setEndColumn(int val);

	void setBoss(int value);

	/**
	 * removeConnector returns a boolean, while removeAllConnector returns nothing.
	 */
	public void addConnector(ShapeObject obj);

	public void removeAllConnector();

	public boolean removeConnector(ShapeObject obj);

	/**
	 * Raw Enumeration, and the raw Vector below, hand elements back as Object, so callers must
	 * cast them.
	 */
	public Enumeration getConnector();

	public Vector getConnectorsByPointer();

	public int getColumnNumber();

	public boolean isVerticalFlip();

	public boolean isHorizontalFlip();

	public void setVerticalFlip(boolean b);

	public void setHorizontalFlip(boolean b);

	public void paint(Graphics g, double zoom, double dradio, Point2D p,
			boolean showAssist, boolean showInactiveAssist);

	public ShapeObject[] getDirectChild();

	public boolean isChanged();

	public void fillContainer(Graphics g, double zoom, double dradio, Point2D p,
			boolean shapeChanged, int showType, boolean offscreen);

	public void fillVariegateShape(Graphics2D pd, double zoom, double dradio,
			Point2D p, boolean shapeChanged, int width, boolean offscreen,
			Shape clip, Color color2);

	public int getDepth();

	public void setDepth(int l);

	public int getPrintMode();

	public void setPrintMode(int mode);

	/**
	 * The single-argument overload that follows omits the update flag.
	 */
	public void setViewRotateAngle(float angle, boolean update);

	public void setViewRotateAngle(float angle);

	public float getViewRotateAngle();

	public int getDirection();

	/**
	 * getWidth and getHeight also have doRecal overloads further down, as do getX and getY.
	 */
	public float getWidth();

	public float getHeight();

	@Override
	public float getLevelRight();

	@Override
	public float getLevelLeft();

	@Override
	public float getLevelUp();

	@Override
	public float getLevelDown();

	public float getWidth(boolean doRecal);

	public float getHeight(boolean doRecal);

	public float getX(boolean doRecal);

	public float getY(boolean doRecal);

	public void paint(Graphics g, double zoom, double dradio, Point2D p,
			boolean showAssis, boolean showInactiveAssis, int x, boolean drawAssist,
			boolean isPrint);

	@Override
	public boolean isAnchorLock();

	@Override
	public void setAnchorLock(boolean anchorLock);

	@Override
	public void setMovedByText(boolean movedByText);

	public int getHalfDrag();

	/**
	 * Returns Point2D.Float points, with doRecal.
	 */
	public Point2D.Float[] getAllPoint(boolean doRecal);
	
	int getLockRatio();

	boolean isLockSize();

	void setLockLocation(boolean isTrue);

	public boolean isDefaultText();
	
	public Point2D[] getRotatePoint();
	
	public boolean isEditing();

	public boolean isSelected();

	public void setSelected(boolean selected);

	/**
	 * Adds an EditHandler to the plain setSelected overload.
	 */
	public void setSelected(EditHandler handler, boolean selected);
	
	public Image getViewImage();

	//LinkData
	public ShapeEditor getLinkData();

	public void setLinkData(ShapeEditor linkData);

	public AnimaticTransformer getObjPaintProxy();

	public int getApplicationType();

	public void setApplicationType(int i);

	/**
	 * The bounds getters here all return Rectangle2D.Float; the show bounds also have a changed
	 * flag with its own setter.
	 */
	public Rectangle2D.Float getShowBounds(int mode);

	public Rectangle2D.Float getShowBounds();

	public boolean isShowBoundsChanged();

	public void setShowBoundsChanged(boolean changed);

	public Rectangle2D.Float getRectBounds();

	public Rectangle2D.Float getRectBounds(boolean doRecal);

	public Rectangle2D.Float getTreeBounds();

	public Rectangle2D.Float getObjectShapeBounds();

	public Point2D getLocationPointForUndo();

	public void setPathClose(boolean b);

	public byte getState();

	public boolean getDrawSelectFlag();

	/**
	 * Untyped group value, separate from the boolean isGroup.
	 */
	public Object getGroup();

	public void setGroup(Object obj);

	public boolean isHasLayout();

	public void setHasLayout(boolean b);

	public String getShowText();

	public void setAlternativeTextTitle(String s);

	public String getAlternativeTextTitle();

	public void setAlternativeText(String s);

	public String getAlternativeText();

	/**
	 * Takes two row ints and a sort flag.
	 */
	public void deleteAbsorbPoint(int row, int deletedRow, boolean sort);

	public void setPointIsChanged(boolean b);

	public boolean isResize();

	// 判断是否是PPT模板文件
	public boolean isTemplateObj();

	public Shape getRealTextSize();

	public Shape getRealTextSize(boolean doRecal);

	/**
	 * Move and click actions each have an ActionInfo pair and an int pointer pair, as does the
	 * untyped hyperlink.
	 */
	public ActionInfo getActionMoveByPointer();

	public void setActionMoveByPointer(ActionInfo action);

	public ActionInfo getActionClickByPointer();

	public void setActionClickByPointer(ActionInfo action);

	public int getActionMovePointer();

	public void setActionMovePointer(int i);

	public int getActionClickPointer();

	public void setActionClickPointer(int i);

	public Object getHyperLinkByPointer();

	public void setHyperLinkByPointer(Object hyperLink);

	public int getHyperLinkPointer();

	public void setHyperLinkPointer(int i);

	public void setFillAttLib(int fillLib);

	public int getLayoutPosition();

	public void setLayoutPosition(int i);

	/**
	 * Supertype override; pairs with setCoordinateState above.
	 */
	@Override
	public byte getCoordinateState();

	public boolean isCanFlip();

	/**
	 * Custom values are a String array and the hash is a byte array, each with its own setter.
	 */
	public String[] getPictureCustomValue();

	public void setPictureCustomValue(String[] values);

	public byte[] getPictureHashValue();

	public void setPictureHashValue(byte[] hash);

	public boolean isYutong();

	public void setYutong(boolean b);

	public void setisOutline(boolean b);

	/**
	 * Takes an int array and an EditorController.
	 */
	void setParentLib(int[] lib, EditorController controller);

    void setRecalPath(boolean isTrue);
	
	/**
	 * The two-argument overload that follows adds changeParentType.
	 */
	void changeType(int type);

	void setSizeChangeCount(int size);

	void setParentObject(Object obj);

	void changeType(int type, boolean changeParentType);

	/**
	 * Read side of setLayoutFlagForLink below.
	 */
	boolean getLayoutFlagForLink();

	void setLayoutFlagForLink(boolean b);

	/**
	 * Byte-valued, like the dropcap autofit type and line number setters.
	 */
	void setDropcapType(byte c);

	void resetLockParam();
}
