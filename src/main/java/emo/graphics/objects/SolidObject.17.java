package emo.graphics.objects;

import app.chart.ChartObject;
import app.editor.EditorController;
import app.editor.ShapeEditor;
import app.editor.ShapeObject;
import app.editor2.TextObjectEditor;

import com.android.java.awt.Color;
import com.android.java.awt.geom.k;
import emo.commonkit.ColorEffectUtil;
import emo.commonkit.isf.IsfDataObject;
import emo.commonobj.Picture;
import emo.commonobj.pg.ActionInfo;
import emo.commonpg.PGRenderUtils;
import emo.doors.AbstractDoorsObject;
import emo.doors.AttrUtil;
import emo.doors.AttributedObject;
import emo.doors.CellAttributeSet;
import emo.doors.DoorsSheet;
import emo.doors.SharedAttrLib;
import emo.graphics.function.ObjectDrawer;
import emo.graphics.function.ShapeHandleUtil;
import emo.graphics.shapes.BaseShape;
import emo.ss.ctrl.EmbedTable;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.Vector;

public class SolidObject extends AbstractDoorsObject implements CellAttributeSet, Enumeration, ShapeObject, AttributedObject, Serializable{

	private transient List<Integer> defaultTextIndex;
	private transient String customName;

	transient protected DoorsSheet cellObjectSheet;
	protected transient SharedAttrLib shareLib;

	public transient int sharedAttr_fill;
	
	protected transient int depth;
	
	protected transient ArrayList<Float> absorbPoints;
	
	protected float width, height;
	
	private transient boolean chartBtnPress;
	
	private   boolean isDragging ;
	private boolean isAutoFitForTuWen;
	
	private transient boolean isFCGetImage;
	public transient boolean fcNeedBool;
	
	protected int objectType;
	transient boolean isOpen;
	protected byte appType;

	protected float posX, y;
	private int dataColumn;
	
	public transient boolean draggingChanged;
	transient boolean isFCRead;
	protected boolean isDefaultText;
	protected transient boolean pointIsChanged;
	private int columnNumber;
	protected transient ShapeObject[] assistObjects;
	protected transient ShapeObject[] employeeObjects;
	transient boolean changeContent, hasLayout;
	transient int currentLayer;
	private transient boolean isChangeRC3, isChangeRC4;
	protected transient boolean firstPaint;
	private transient byte coordinateState;
	public transient k locationPoint;
	private transient boolean isCommentPointChange;
	transient int parentColumn;
	protected transient boolean isAssistChanged, isEmployeeChanged;
	private transient boolean isAsOneAni;
	private  boolean mEdit;
	private  String mCommentContent;
	private boolean mActiveComment;
	protected transient ObjectDrawer drawer;

	@Override
	public void setAbsorbPoints(float[] absorbPoints) {
		int count = 0;
		// A null or empty array clears the cached list and returns before pointIsChanged is set or
		// setAbsorbPointsToDoors runs.
		if(absorbPoints == null) {
			count = 0;
		}else {
			count = absorbPoints.length;
		}
		
		if(count == 0) {
			this.absorbPoints = null;
			return ;
		}
		
		if(this.absorbPoints == null) this.absorbPoints = new ArrayList<>();
		else this.absorbPoints.clear();
		for(int i = 0; i < count; i++) {
			this.absorbPoints.add(absorbPoints[i]);
		}
		pointIsChanged = true;
		
		setAbsorbPointsToDoors();
	}

	public void setAbsorbPointsToDoors() {
		ArrayList<Float> value = absorbPoints;
		int[] v = null;
		int size;
		if(value != null && (size = value.size()) > 0) {
			// 按百分之一的精度转换为整数保存
			v = new int[size];
			for(int i = 0; i < size; i++) {
				// Points are kept in hundredths, e.g. 1.234 becomes 123.
				v[i] = Math.round(absorbPoints.get(i) * 100.0F);
			}
		}
		// An invalid or -1 pointer means nothing is stored yet, so a new cell object is created
		// only for non-null data. Otherwise it is modified in place, and null data resets the
		// pointer to -1.
		int pointer = AttrUtil.getAttrInt(others, 32673);
		if(!AttrUtil.isValidPointer(pointer) || pointer == -1) {
			if(v != null) others = AttrUtil.setAttrInt(others, 32673, cellObjectSheet.setCellObject(77, v), false);
		}else {
			cellObjectSheet.modifyCellObject(77, pointer, v);
			if(v == null) others = AttrUtil.setAttrInt(others, 32673, -1, false);
		}
	}
	
	@Override
	public void setActionClickByPointer(ActionInfo info) {
		int pointer = cellObjectSheet.setCellObject(29, info);
		others = AttrUtil.setAttrInt(others, 32727, pointer, false);
	}
	
	@Override
	public void setActionClickPointer(int pointer) {
		others = AttrUtil.setAttrInt(others, 32727, pointer, false);
	}

	@Override
	public void setActionMoveByPointer(ActionInfo info) {
		int pointer = cellObjectSheet.setCellObject(29, info);
		others = AttrUtil.setAttrInt(others, 32726, pointer, false);
	}

	@Override
	public void setActionMovePointer(int pointer) {
		others = AttrUtil.setAttrInt(others, 32726, pointer, false);
	}
	
	public void setActiveComment(boolean mActiveComment) {
		this.mActiveComment = mActiveComment;
	}

	@Override
	public void setAllowOverlap(boolean allowOverlap) {
		others = AttrUtil.setAttrInt(others, 16303, allowOverlap?1:0, false);
	}
	
	@Override
	public void setAlternativeText(String alt) {
		int alternativePointer = cellObjectSheet.setCellObject(24, alt);
		others = AttrUtil.setAttrInt(others, 32674, alternativePointer, false);
	}

	@Override
	public void setAlternativeTextTitle(String title) {
		int alternativePointer = cellObjectSheet.setCellObject(24, title);
		others = AttrUtil.setAttrInt(others, 32645, alternativePointer, false);
	}

	@Override
	public void setAnchorLock(boolean allowChangePosition) {
		others = AttrUtil.setAttrInt(others, 16302, allowChangePosition?1:0, false);
	}

	private transient boolean isAniChangeColor;

	public void setAniChangeColor(boolean isAniChangeColor) {
		this.isAniChangeColor = isAniChangeColor;
	}

	public void setAnimationParentObjectColumn(int parentColumn) {
		this.parentColumn = parentColumn;
	}

	public void setAnimationPathByPointer(int[] path) {
		int pathPointer = getAnimationPathPointer();
		// Same pointer rule as the absorb points: create on first non-null path, otherwise modify,
		// and store -1 when the path is null.
		if(!AttrUtil.isValidPointer(pathPointer) || pathPointer == -1) {
			if(path != null) others = AttrUtil.setAttrInt(others, 32729, cellObjectSheet.setCellObject(40, path), false);
		}else {
			cellObjectSheet.modifyCellObject(40, pathPointer, path);
			if(path == null) others = AttrUtil.setAttrInt(others, 32729, -1, false);
		}
	}

	public void setAnimationPathPointer(int pointer) {
		others = AttrUtil.setAttrInt(others, 32729, pointer, false);
	}

	@Override
	public void setApplicationType(int apptype) {
		ShapeEditor editor;
		// Only a real change of type does anything. The editor type is updated only outside FC
		// reading, and type 2 is skipped for odd placeholder types.
		if(convertToSysAppType() != apptype){
			if(!isFCReadFlag()){
				editor = getDataByPointer();
				if(editor instanceof TextObjectEditor){
					TextObjectEditor textEditor = (TextObjectEditor) editor;
					int textApp = apptype;
					if (textApp == 0) {
						textEditor.setEditorType(12);
					}else if (textApp == 1) {
						textEditor.setEditorType(13);
					}else if (textApp == 2 && !(PGRenderUtils.isOddPlaceholderType(getPlaceHolderType()))) {
						textEditor.setEditorType(14);
					}
				}
			}
			// The type is narrowed to a byte, so values outside the byte range wrap.
			appType = (byte) apptype;
			// Any non-zero type clears the base shape's SS info.
			if(apptype != 0){
				BaseShape base = getShapeByPointer();
				if(base != null ){
					base.clearSSInfo();
				}
			}
		}
	}

	/** 对象是否当成一个整体参与动画。**/
	@Override
	public void setAsOneAni(boolean isAsOneAni) {
		this.isAsOneAni = isAsOneAni;
	}

	@Override
	public void setAssist(int[] assistatantShape) {
		int pointer = AttrUtil.getAttrInt(others, 32680);
		if(!AttrUtil.isValidPointer(pointer) || pointer == -1) {
			if(assistatantShape != null) others = AttrUtil.setAttrInt(others, 32680, cellObjectSheet.setCellObject(77, assistatantShape), false);
		}else {
			cellObjectSheet.modifyCellObject(77, pointer, assistatantShape);
			if(assistatantShape == null) others = AttrUtil.setAttrInt(others, 32680, -1, false);
		}
		
		// Each call marks the assistants changed, including a call with null.
		setAssistChanged(true);
	}
	
	/**
	 * 设置辅助对象是否已修改，修改时清除已缓存的辅助对象
	 * @param flag 是否修改
	 */
	@Override
	public final void setAssistChanged(boolean flag) {
		isAssistChanged = flag;
		// Setting the flag drops the cached assistant objects so they are rebuilt. Clearing it
		// keeps the cache.
		if(flag) assistObjects = null;
	}

	public void setAutoFitForTuWen(boolean autoFit) {
		isAutoFitForTuWen = autoFit;
	}

	public void setAutoLayout(boolean on) {
		others = AttrUtil.setAttrInt(others, 16438, on?1:0, false);
	}

	@Override
	public void setBodyIndex(int bodyIndex) {
		others = AttrUtil.setAttrInt(others, 16022, bodyIndex, false);
	}

	@Override
	public void setBoss(int para) {
		others = AttrUtil.setAttrInt(others, 16439, para, false);
	}
	
	public void setBottomOuterInset(float value) {
        // This uses an exact float comparison, and bounds are flagged only when the value differs.
        if(getBottomOuterInset() != value){
            this.setShowBoundsChanged(true);
            others = AttrUtil.setAttrDouble(others, 16416, value, false);
        }
	}

	@Override
	public void setBounds(float x, float y, float width, float height) {
		setBounds(x, y, width, height, null);
	}
		
	/**
	 * 设置对象的范围
	 * 
	 * @param x
	 *            为对象坐标系中对象的新x位置
	 * @param y
	 *            为对象坐标系中对象的新y位置
	 * @param width
	 *            为设置的宽度
	 * @param height
	 *            为要设置的高度
	 */
	@Override
	public void setBounds(float x, float y, float width, float height, EditorController editor) {
		// 对象的坐标系中的对象宽度和高度与对象的宽高有关系，
		// 而x y 代表的是相对于 对象坐标系中的位置。所以在此直接进行转换后计算新位置
		if (Math.abs(this.posX - x) < 0.01 && Math.abs(this.y - y) < 0.01 && Math.abs(width - this.width) < 0.01 
						&& Math.abs(this.height - height) < 0.01 && (!ShapeHandleUtil.checkLocation || 
								locationPoint == null || (locationPoint.getX() == 0 && locationPoint.getY() == 0))) return;
		
		// A locked size keeps the current width and height while the object is not open, so only
		// the position moves.
		boolean isAllowRotate = isLockSize() && !isOpen;
			
		if (isAllowRotate) {
			width = this.width;
			height = this.height;
		}
		// Groups and type 21 objects get at least 1 in each dimension, except while the FC read
		// flag is set.
		if(!isFCReadFlag() && (isGroup() || objectType == 21)){
			// 组合图形对象，创建图形对象时，其宽度和高度需要宽高不为0
			if(width == 0){
				width = 1;
			}
			if(height == 0){
				height = 1;
			}
		}
		
		// The center is taken before the move so the animation path can be shifted from the old
		// center afterwards.
		k center = null;
		BaseShape baseshape = getShapeByPointer();
		if(baseshape != null){
			center = baseshape.getCenterPoint();
		}
		
		//转换
		k locationPoint = this.locationPoint;
		float posX = (locationPoint != null) ? (float)locationPoint.getX() : 0;
		float posY = (locationPoint != null) ? (float)locationPoint.getY() : 0;
			//在图形上回填位置时，根据x、y和坐标系统的位置计算，而不是当前总体上存在的位置，可能在拖拽或者调整大小时出现误差
		float addX = x - posX;
		float addY = y - posY;
		
		// 改变的是宽度有负数，则坐标变动
		boolean isSheetChanged = beginResize();
		
		// When the stored width is negative, the new width is added to the offset and then
		// negated, e.g. addX = 50 and width = -30 give addX = 20 and width = 30.
		if (this.width < 0) {// 若之前的宽和高是负数
			addX = addX + width;
			width = -width;
		}
		if (this.height < 0) {
			addY = addY + height;
			height = -height;
		}

		// moveByValue takes deltas. For example, posX = 10, width = 20 and the new addX = 15,
		// width = 25 give dx = 5 and addWidth = 40 - 30 = 10.
		float addWidth = (addX + width) - (this.posX + this.width);
		float addHeight = (addY + height) - (this.y + this.height);
		moveByValue(addX - this.posX, addY - this.y, addWidth, addHeight, 2);
		
		// endResize runs only when beginResize reported a change, so the two calls stay paired.
		if (isSheetChanged) {
			endResize(editor);
		}
		
		if(baseshape != null && baseshape.isChanged()){
			if(drawer != null) drawer.setShapeChanged(true);
		}
		
		if(center != null){
			changeAnimationPathPos(baseshape, (float)center.getX(), (float)center.getY());
		}
		
		setShowBoundsChanged(true);
		setPointIsChanged(true);
	}

	/**
	 * 提供布局时使用的接口，直接设置位置和大小
	 * @param x x位置
	 * @param y y位置
	 * @param width 宽度
	 * @param height 高度
	 */
	public void setBoundsByLayout(float x, float y, float width, float height) {
		// Unlike setBounds, this writes the fields directly. It does no resize bracketing, sets no
		// change flags and does not move the animation path.
		posX = x;
		this.y = y;
		this.width = width;
		this.height = height;
		
		BaseShape baseshape = getShapeByPointer();
		if(baseshape != null){
			baseshape.setStartEnd(x, y, x + width, y + height);
		}
	}

	public void setBoundsLimit(boolean limit) {
		others = AttrUtil.setAttrInt(others, 16316, limit?1:0, false);
	}

	public void setCanCopy(boolean copy) {
		others = AttrUtil.setAttrInt(others, 16248, copy?1:0, false);
	}
	
	public void setCanFlip(boolean para) {
		others = AttrUtil.setAttrInt(others, 16359, para?1:0, false);
	}

	public void setCanFormat(boolean copy) {
		others = AttrUtil.setAttrInt(others, 16105, copy?1:0, false);
	}
	
	public void setCanGroup(boolean para) {
		others = AttrUtil.setAttrInt(others, 16104, para?1:0, false);
	}
	
	public void setCanRotate(boolean para) {
		others = AttrUtil.setAttrInt(others, 16360, para?1:0, false);
	}
	
	@Override
	public void setCanSelect(boolean selectable) {
		// The stored flag is inverted, so 1 means not selectable.
		setShareAttLib(shareLib.modifyAttr(getSolidAttRow(), getSharedAttrIndex(), -508, !selectable ? 1 : 0));
	}

	public void setCanSelectInProtect(boolean para) {
		int local = AttrUtil.getAttrInt(others, 16430);
		if(!AttrUtil.isValidPointer(local)) local = 0;
		// Bit 0 holds the flag, and an unreadable value starts from 0. Clearing masks with 0xFFFE,
		// so only the low 16 bits are kept.
		local = (para) ? (local | 0x01) : (local & 0xFFFE);
		others = AttrUtil.setAttrInt(others, 16430, local, false);
	}

	@Override
	public void setCellObjectSheet(DoorsSheet cellObjectSheet) {
		// The shared attribute library is taken from the sheet's parent. The shared attribute
		// setters use it, so this must be called before them.
		this.cellObjectSheet = cellObjectSheet;
		shareLib = cellObjectSheet.getParent().getSharedAttrLib();
	}

	@Override
	public void setCellPosition(int cellPosition) {
		// The position is stored only for node type 0 and is ignored otherwise.
		if(getNodeType() == 0) {
			others = AttrUtil.setAttrInt(others, 16011, cellPosition, false);
		}
	}

	@Override
	public void setChangeContent(boolean change) {
		this.changeContent = change;
	}
	
	@Override
	public void setChangeFontSize() {
		others = AttrUtil.setAttrInt(others, 16566, 1, false);
	}
	
	public void setChartBtnPress(boolean chartBtnPress) {
		this.chartBtnPress = chartBtnPress;
	}
	
	@Override
	public void setColumnNumber(int para) {
		this.columnNumber = para;
	}
	
	public void setCommentAuthorAbbPointer(int index) {
		others = AttrUtil.setAttrInt(others, 32710, index, false);
	}

	@Override
	public void setCommentColumn(int commentColumn) {
		// The point change flag is raised before the column is stored. setCommentRow does the
		// same.
		setCommentPointChange(true);
		others = AttrUtil.setAttrInt(others, 16030, commentColumn, false);
	}
	
	public void setCommentContent(String content){mCommentContent = content;}

	/** 设置注释指向的点是否有变化了 **/
	@Override
	public void setCommentPointChange(boolean isChange) {
		isCommentPointChange = isChange;
	}

	@Override
	public void setCommentRow(int commentRow) {
		setCommentPointChange(true);
		others = AttrUtil.setAttrInt(others, 16029, commentRow, false);
	}
	
	@Override
	public void setCommentVisible(int visible){
		others = AttrUtil.setAttrInt(others, 16031, visible, false);
	}
	
	private transient Vector connectVector;
	
	public void setConnectorsByPointer(Vector connectVector) {
		this.connectVector = connectVector;
	}

	@Override
	public void setContentLock(int lock) {
		setShareAttLib(shareLib.modifyAttr(getSolidAttRow(), getSharedAttrIndex(), -422, lock));
	}

	@Override
	public void setCoordinateState(byte coordinateState) {
		this.coordinateState = coordinateState;
	}

	@Override
	public void setCurrentPlayLayer(int current) {
		currentLayer = current;
	}

	public void setCustomName(String name) {
		this.customName = name;
		// The name is cached on the object and also stored in the sheet under 32643.
		int ptr = cellObjectSheet.setCellObject(24, name);
		others = AttrUtil.setAttrInt(others, 32643, ptr, false);
	}

	@Override
	public void setDataByPointer(ShapeEditor data) {
		// Composite objects and null data both store -1 and register nothing in the sheet.
		if(isComposite() || data == null) {
			dataColumn = -1;
			return ;
		}
		dataColumn = cellObjectSheet.setCellObject(48, data);
		// Only these editor kinds, and content types above 10000, get a back reference to this
		// object.
		if(data instanceof TextObjectEditor
				|| data instanceof Picture
				|| data instanceof ChartObject || data instanceof EmbedTable
				|| data instanceof IsfDataObject || data.getContentType() > 10000) {
			data.setSolidObject(this);
			// A chart placed on an object still of type 0 turns the object into type 14.
			if(data instanceof ChartObject && getObjectType() == 0) {
				setObjectType(14);
			}
		}
	}

	@Override
	public void setDataPointer(int dataPointer) {
		dataColumn = dataPointer;
	}

	@Override
	public void setDefaultSize(boolean defaultSize) {
		others = AttrUtil.setAttrInt(others, 16667, defaultSize ? 1 : 0, false);
	}

	public void setDefaultText(boolean isDefaultText) {
		this.isDefaultText = isDefaultText;
	}

	public void setDefaultTextIndex(List<Integer> defaultTextIndex) {
		this.defaultTextIndex = defaultTextIndex;
	}

	public void setDeleteMode(int deleteMode) {
		setShareAttLib( shareLib.modifyAttr(getSolidAttRow(), getSharedAttrIndex(), -420, deleteMode));
	}

	@Override
	public void setDepth(int depth) {
		this.depth = depth;
	}

	public void setDragging(boolean isDragging) {
		// This is true only when the call flips the state. Repeating the same value resets it to
		// false.
		draggingChanged = (this.isDragging != isDragging);
		this.isDragging = isDragging;

	}
	
	public void setDrawSelectFlag(boolean flag) {
		// Stored inverted, like the select flag.
		setShareAttLib( shareLib.modifyAttr(getSolidAttRow(), getSharedAttrIndex(), -509, !flag ? 1 : 0));
	}
	
	@Override
	public void setDropcapAutofitType(byte autofitType) {
		// Requests 1 and 2 combine with the current value: asking for 1 while 2 or 3 is set gives
		// 3, and the reverse holds too. Any request outside 1 to 3 stores 0.
		byte ra = getDropcapAutofitType();
		if(autofitType != 0) {
			if(autofitType == 1) {
				if((ra != 2) && (ra != 3)) {
					setDropcapAutofitType2Model((byte) 1);
				}else {
					setDropcapAutofitType2Model((byte) 3);
				}
			}else if(autofitType == 2) {
				if((ra != 1) && (ra != 3)) {
					setDropcapAutofitType2Model((byte) 2);
				}else {
					setDropcapAutofitType2Model((byte) 3);
				}
			}else if(autofitType == 3) {
				setDropcapAutofitType2Model((byte) 3);
			}else {
				setDropcapAutofitType2Model((byte) 0);
			}
		}else {
			setDropcapAutofitType2Model((byte) 0);
		}
	}

	
	public void setDropcapAutofitType2Model(byte autofitType) {
		others = AttrUtil.setAttrInt(others, 16364, autofitType, false);
	}

	@Override
	public void setDropcapLineNum(byte num) {
		others = AttrUtil.setAttrInt(others, 16352, num, false);
	}

	@Override
	public void setDropcapType(byte dropcapType) {
		others = AttrUtil.setAttrInt(others, 16351, dropcapType, false);
	}

	public void setEdit(boolean mEdit) {
		this.mEdit = mEdit;
	}

	@Override
	public void setEmployee(int[] employees) {
		int pointer = AttrUtil.getAttrInt(others, 32681);
		if(!AttrUtil.isValidPointer(pointer) || pointer == -1) {
			if(employees != null) others = AttrUtil.setAttrInt(others, 32681, cellObjectSheet.setCellObject(77, employees), false);
		}else {
			cellObjectSheet.modifyCellObject(77, pointer, employees);
			if(employees == null) others = AttrUtil.setAttrInt(others, 32681, -1, false);
		}
		
		// Each call marks the employees changed, including a call with null.
		setEmployeeChangeed(true);
	}
	
	@Override
	public final void setEmployeeChangeed(boolean flag) {
		isEmployeeChanged = flag;
		// Setting the flag drops the cached employee objects. Clearing it keeps them.
		if(flag) employeeObjects = null;
	}

	@Override
	public void setEmployeeTarget(int target) {
		others = AttrUtil.setAttrInt(others, 16445, target, false);
	}
	
	public void setEncryptedDocInfo(byte[] v) {
		int setCellObject = cellObjectSheet.setCellObject(94, v);
		others = AttrUtil.setAttrInt(others, 32707, setCellObject, false);
	}

	/**
	 * 保存加密的印章内容
	 */
	public void setEncryptedSealInfo(byte[] v) {
		int setCellObject = cellObjectSheet.setCellObject(94, v);
		others = AttrUtil.setAttrInt(others, 32706, setCellObject, false);
	}

	@Override
	public void setEndCellHorScale(float horizontalOffset) {
		others = AttrUtil.setAttrDouble(others, 16009, horizontalOffset, false);
	}

	@Override
	public void setEndCellVerScale(float verticalOffset) {
		others = AttrUtil.setAttrDouble(others, 16010, verticalOffset, false);
	}

	@Override
	public void setEndColumn(int endColumn) {
		// The RC3 and RC4 flags record that the end column or row was set.
		isChangeRC3 = true;
		others = AttrUtil.setAttrInt(others, 16008, endColumn, false);
	}

	@Override
	public void setEndRow(int endRow) {
		isChangeRC4 = true;
		others = AttrUtil.setAttrInt(others, 16007, endRow, false);
	}
	
	private transient Color esealColor;	//电子印章兼容用，颜色控制 
			
	/**
	 * 设置电子印章的颜色
	 * @param c 电子印章内容的颜色
	 */
	public void setEsealColor(Color c) {
		// The given color is stored only after deriveColor with 50. setForcedSealColor stores its
		// color as given.
		esealColor = ColorEffectUtil.deriveColor(c, 50);
	}
	
	/**
	 * 保存扩展的印章信息
	 */
	public void setExtendedSealInfos(byte[]v) {
		int ptr = cellObjectSheet.setCellObject(94, v);
		others = AttrUtil.setAttrInt(others, 32704, ptr, false);
	}
	
	@Override
	public void setFCGetImage(boolean get) {
		this.isFCGetImage = get;
	}

	@Override
	public void setFCReadFlag(boolean isFCReadBool) {
		this.isFCRead = isFCReadBool;
	}

	public void setFTHeadStyle(byte index) {
		others = AttrUtil.setAttrInt(others, 16365, index, false);
	}

	@Override
	public void setFcNeedBool(boolean flag){
		this.fcNeedBool = flag;
	}
	
	@Override
	public void setFillAttLib(int index) {
		setFillAttLib(index, false);
	}
	
	public void setFillAttLib(int index, boolean option) {
		// Without the option, an unchanged index is skipped. The option forces a replace that
		// passes -1 for the old row, index and sheet instead of the current ones.
		if(!option && sharedAttr_fill == index) return ;
		sharedAttr_fill = option ? shareLib.replaceAttr(-1, -1, -1, getFillAttRow(), index, cellObjectSheet.getID())
				: shareLib.replaceAttr(
						getFillAttRow(), sharedAttr_fill, cellObjectSheet.getID(),
						getFillAttRow(), index, cellObjectSheet.getID()
				);
		// The cached effect image depends on the fill, so it is cleared after every replace.
		clearEffectImage();
	}
	
	/**
	 * 设置填充属性索引
	 * @param atLib
	 * @param newatLib
	 * @param oldIndex
	 * @param bitpos
	 * @param newIndex
	 */
	public final void setFillAttrIndex(SharedAttrLib atLib, SharedAttrLib newatLib, int oldIndex, int bitpos, int newIndex) {
		int v = getFillAttRow();
		// The fill index is reset only when the object has a fill row above 0.
		if(v > 0) sharedAttr_fill = SharedAttrLib.resetAttr(v, sharedAttr_fill, bitpos, atLib, v, oldIndex, newIndex, newatLib);
	}
	
	@Override
	public void setFirstPaint(boolean first) {
		firstPaint = first;
	}
	
	public void setForcedSealColor(Color esealColor) {
		this.esealColor = esealColor;
	}

	@Override
	public void setFormatType(int format) {
		others = AttrUtil.setAttrInt(others, 16436, format, false);
	}
	
	@Override
	public void setGroup(Object group) {
		setParentObject(group);
	}
	
	@Override
	public void setHalfDrag(int value) {
		setShareAttLib(shareLib.modifyAttr(getSolidAttRow(), getSharedAttrIndex(), -418, value));
	}

	@Override
	public final void setHasLayout(boolean hasLayout) {
		this.hasLayout = hasLayout;
	}

	/**
	 * 设置对象的高度
	 * 
	 * @param height 高度
	 */
	public void setHeight(float height) {
		this.height = height;
	}

	@Override
	public void setHeightBeforeFit(float heightBeforeFit) {
		others = AttrUtil.setAttrDouble(others, 16017, heightBeforeFit, false);
	}
	
	@Override
	public void setHide(int hide) {
		setShareAttLib(shareLib.modifyAttr(getSolidAttRow(), getSharedAttrIndex(), -294, hide));
	}

	@Override
	public void setHorAlignTo(byte horAlignTo) {
		others = AttrUtil.setAttrInt(others, 16298, horAlignTo, false);
	}

}
