/*
 * Collects the formatting state of a set of selected shapes into fields that describe what the
 * whole selection has in common, and answers property queries about that selection. setObjects is
 * the entry point: it stores the array, finds the canvas group, takes the active editor
 * controller, and then runs the load methods in a fixed order. Each load method resets its fields,
 * reads the first shape, and compares every other shape against it, so any value on which the
 * shapes disagree falls to a sentinel (-1, NaN, null, false or Float.MAX_VALUE). Some getters
 * return these cached fields, while others query ShapeFunctions or FillPaintKit live through the
 * active cell sheet's shared attribute library. findMatchingPreset and findFillIndex mix both
 * kinds of value, so setObjects must have run first.
 */
package emo.graphics.function;

import com.android.java.awt.Color;

import app.chart.ChartView;
import app.editor.EditorController;
import app.editor.ObjectProperties;
import app.editor.ShapeEditor;
import app.editor.ShapeObject;
import app.solid.SolidLinkUtils;
import emo.chart.control.ChartCommage;
import emo.chart.control.VChart;
import emo.commonkit.AttributeChecker;
import emo.commonkit.ChartUtils;
import emo.commonkit.ColorUtil;
import emo.commonkit.FillPaintKit;
import emo.commonkit.ShapeHelper;
import emo.commonobj.Picture;
import emo.commonobj.pg.ColorScheme;
import emo.doors.AttrUtil;
import emo.doors.SharedAttrLib;
import emo.graphics.ShapeFactory;
import emo.graphics.attr.CharAttrHelper;
import emo.graphics.attr.ParagraphAttrHelper;
import emo.graphics.objects.CanvasObject;
import emo.graphics.objects.Group;
import emo.graphics.objects.ShapeAttributeUtils;
import emo.graphics.shapes.ShapePresets;
import emo.graphics.wordart.WordArt;
import emo.interfaces.pg.SlidePreview;
import emo.main.MainApp;
import emo.system.link.pastelink.PasteLinkUtils;
import emo.table.control.TableSelectionHelper;
import emo.wp.control.SelectionOps;
import emo.simpletext.control.TextControl;

import java.util.Arrays;
import java.util.Vector;

/**
 * 自选图形属性修改.
 */
public class SelectionAttrs implements Cloneable, ObjectProperties {
	/** 是否在画布中*/
	private boolean inCanvas;
	/** 默认不可编辑*/
	private boolean forceEditing;
	/** 选中的对象*/
	private ShapeObject[] objects;

	/**
	 * Canvas group of the first selected object, set by setObjects; when it is non-null, inCanvas
	 * is true, and isVisibleOnCanvas checks it.
	 */
	private Group group;

	// 三维效果属性
	private boolean hasSpecialShape;
	/**
	 * True only when every expanded shape has its 3D attribute switched on; loadThreeDAttrs clears
	 * it at the first shape without one.
	 */
	private boolean hasThreeDAttr;
	// 三维样式
	private int threeDType;//预设样式
	// 三维旋转表示
	private int threeDFlags;
	// 三维立体表示
	private float threeDWidth;
	/**
	 * Set by loadThreeDAttrs from the first shape; a disagreeing shape drops threeDLight,
	 * threeDMaterial and threeDAmbient to -1, threeDFlat to false and threeDColor to null.
	 */
	private int threeDLight;
	private boolean threeDFlat;
	private int threeDMaterial;
	private int threeDAmbient;
	private Color threeDColor;
	// 三维旋转
	private int threeDRotation;
	//预设效果
	private int presetStyle;


	/**
	 * Common outer-shine preset index from findShineIndex: -1 when the shapes differ or none
	 * matches, and 0 when the first shape has no shine. The preset matchers reject a selection
	 * whose value is above 0.
	 */
	private float shinePreset;    	 // 外部阴影

	/**
	 * Common edge-softening preset index from findSpacingIndex, with the same -1 and 0 meanings as
	 * shinePreset.
	 */
	private float spacingLevel; //外框磨化预设

	/** 引用的编辑器*/
	private EditorController mediator;

	/**
	 * True only when every selected picture has content and can be cleared.
	 */
	private boolean pictureClearable;
	/**
	 * Written only through setUpdating and read back by isUpdating; nothing else in the class
	 * reads it.
	 */
	private boolean updating;
	/**
	 * Bit set built by loadPictureAttrs: 1 and 2 for a common contrast of 100 or 0, and 4 and 8
	 * for a common brightness of 100 or 0.
	 */
	private int pictureFlags;

	// 图片模式
	private int pictureMode = -1;

	/**
	 * True only when every expanded shape has its shadow switched on, as tested by
	 * CharAttrHelper.isItalic on the shadow row.
	 */
	private boolean hasShadow;
	/**
	 * 20 when the shadow is off, -1 when the shapes' shadow sizes differ, otherwise the common
	 * CharAttrHelper.getSize value.
	 */
	private int shadowType;
	private int shadowStyle;
	/** 阴影颜色*/
	private Color shadowColorOverride;
	/**
	 * True when every shape has a shadow whose type is not 20 and whose kerning value equals 128.
	 */
	private boolean shadowMatched;

	// 倒影参数
	private int reflectPreset;

	// 艺术字参数
	private int wordArtMode;
	/**
	 * The boolean word-art fields stay true only when every word-art object has them set.
	 */
	private boolean wordArtEvenHigh;
	private boolean wordArtErect;
	private int wordArtAlign;
	/**
	 * Common word-art pitch, or -1 when the objects differ; compared with an exact float equality.
	 */
	private float wordArtPitch;

	//预设阴影
	private int shadowPreset = -1;
	//预设颜色索引
	private int shadowColorIndex;
	//预设颜色
	private Color shadowColor;
	//透明度
	private float shadowAlpha = Float.NaN;
	//大小百分比
	private float shadowSizePercent = Float.NaN;
	//偏移X
	private float shadowOffsetX = Float.NaN;
	//偏移Y
	private float shadowOffsetY = Float.NaN;
	//角度
	private float shadowAngle = Float.NaN;
	//阴影模式
	private int shadowDirection;

	/**
	 * 构造函数.
	 * @param mediator 编辑控制器
	 */
	public SelectionAttrs(EditorController mediator) {
		// setObjects replaces this controller with the application's active one, so this value
		// only serves until the first setObjects call.
		this.mediator = mediator;
	}

	/**
	 * Returns true when any expanded shape has object type 3 or 14, the same two types that
	 * objectKind maps to 4. The loop runs over every shape, and an empty or null expansion gives
	 * false.
	 */
	private boolean containsTable() {
		ShapeObject[] shapes = ShapeHelper.expandObjects(objects);
		if (shapes == null) return false;
		boolean hasChart = false;
		for (ShapeObject shape : shapes) {
			int type = shape.getObjectType();
			if (type == 3 || type == 14) {
				hasChart = true;
			}
		}
		return hasChart;
	}


	/**
	 * Rebuilds all 3D fields from the expanded selection. A property that any shape disagrees on
	 * collapses to its sentinel, and the two rotations also set direction bits in threeDFlags.
	 */
	private void loadThreeDAttrs() {
		resetThreeDAttrs();
		ShapeObject[] shapes = ShapeHelper.expandObjects(objects);
		int len = shapes == null ? 0 : shapes.length;
		if (len == 0) return;
		SharedAttrLib lib = shapes[0].getShareAttLib();
		// hasSpecialShape becomes true if any shape can take a 3D effect; the loop stops at the
		// first such shape.
		hasSpecialShape = ShapeHandleUtil.canApply3D(shapes[0]);
		for (int i = 1; i < len && !hasSpecialShape; i++) {
			hasSpecialShape = ShapeHandleUtil.canApply3D(shapes[i]);
		}
		// Type 20 stands for 3D off here, which is also the reset value. A shape without 3D is
		// given 20 so that it can be compared in the loop below.
		int threeDRow = shapes[0].getThreeDAttRow();
		int threeDLib = shapes[0].getThreeDAttLib();
		hasThreeDAttr = AttributeChecker.isThreeDOn(lib, threeDRow, threeDLib);
		threeDType = hasThreeDAttr ? AttributeChecker.getThreeDType(lib, threeDRow, threeDLib): 20;
		// Stops at the first shape whose 3D is off, leaving hasThreeDAttr false.
		for (int i = 1; i < len && hasThreeDAttr; i++) {
			SharedAttrLib l = shapes[i].getShareAttLib();
			int row = shapes[i].getThreeDAttRow();
			int _lib = shapes[i].getThreeDAttLib();
			hasThreeDAttr = AttributeChecker.isThreeDOn(l, row, _lib);
		}
		// Compares every shape's type, counting a shape with 3D off as 20. For example, types 5, 5
		// and 20 give -1.
		for (int i = 1; i < len; i++) {
			SharedAttrLib l = shapes[i].getShareAttLib();
			int row = shapes[i].getThreeDAttRow();
			int _lib = shapes[i].getThreeDAttLib();
			int type = AttributeChecker.isThreeDOn(l, row, _lib) ? AttributeChecker.getThreeDType(l, row, _lib) : 20;
			if (type != threeDType) {
				threeDType = -1;
				break;
			}
		}
		// 确定三维属性的值
		if (hasThreeDAttr && threeDType != 20) {
			float rotationX = AttributeChecker.getRotationX(lib, threeDRow, threeDLib);
			float rotationY = AttributeChecker.getRotationY(lib, threeDRow, threeDLib);
			threeDWidth = AttributeChecker.getDepth(lib, threeDRow, threeDLib);
			threeDLight = AttributeChecker.getThreeDLight(lib, threeDRow, threeDLib);
			threeDFlat = AttributeChecker.isThreeDFlat(lib, threeDRow, threeDLib);
			threeDMaterial = AttributeChecker.getThreeDMaterial(lib, threeDRow, threeDLib);
			// The brightness is turned into an index by transparencyIndex, so a value other than
			// 1, 0.7 or 0.4 already gives -1 for the first shape.
			threeDAmbient = transparencyIndex(AttributeChecker.getBrightness(lib, threeDRow, threeDLib));
			threeDRotation = AttributeChecker.getThreeDRotation(lib, threeDRow, threeDLib);
			presetStyle = AttributeChecker.getThreeDType(lib, threeDRow, threeDLib);
			// The 3D colour is read only when the preset style lies outside 0..11 or the
			// application type is not 2. Otherwise threeDColor stays null.
			if (presetStyle < 0 || presetStyle > 11 || MainApp.getInstance().getAppType() != 2) {
				threeDColor = AttributeChecker.getThreeDColor(lib, threeDRow, threeDLib);
			}
			// Walks the remaining shapes, dropping each property to its sentinel once a shape
			// differs. A property already at its sentinel is no longer compared.
			for (int i = 1; i < len; i++) {
				lib = shapes[i].getShareAttLib();
				threeDRow = shapes[i].getThreeDAttRow();
				threeDLib = shapes[i].getThreeDAttLib();
				// For the rotations, 0 doubles as the mixed value. A disagreement sets 0, and 0
				// then sets no bit in threeDFlags below.
				if (rotationX != 0 && AttributeChecker.getRotationX(lib, threeDRow, threeDLib) != rotationX) {
					rotationX = 0;
				}
				if (rotationY != 0 && AttributeChecker.getRotationY(lib, threeDRow, threeDLib) != rotationY) {
					rotationY = 0;
				}
				if (threeDType != -1 && AttributeChecker.getThreeDType(lib, threeDRow, threeDLib) != threeDType) {
					threeDType = -1;
				}
				if (threeDWidth != Float.MAX_VALUE && AttributeChecker.getDepth(lib, threeDRow, threeDLib) != threeDWidth) {
					threeDWidth = Float.MAX_VALUE;
				}
				if (threeDLight != -1 && AttributeChecker.getThreeDLight(lib, threeDRow, threeDLib) != threeDLight) {
					threeDLight = -1;
				}
				// threeDFlat stays true only if every shape is flat; once false it is never
				// compared again.
				if (threeDFlat && AttributeChecker.isThreeDFlat(lib, threeDRow, threeDLib) != threeDFlat) {
					threeDFlat = false;
				}
				if (threeDMaterial != -1 && AttributeChecker.getThreeDMaterial(lib, threeDRow, threeDLib) != threeDMaterial) {
					threeDMaterial = -1;
				}
				if (threeDAmbient != -1 && transparencyIndex(AttributeChecker.getBrightness(lib, threeDRow, threeDLib)) != threeDAmbient) {
					threeDAmbient = -1;
				}
				if (threeDRotation != -1 && AttributeChecker.getThreeDRotation(lib, threeDRow, threeDLib) != threeDRotation) {
					threeDRotation = -1;
				}
				if (presetStyle != -1 && AttributeChecker.getThreeDType(lib, threeDRow, threeDLib) != presetStyle) {
					presetStyle = -1;
				}
				if (threeDColor != null) {
					Color c = AttributeChecker.getThreeDColor(lib, threeDRow, threeDLib);
					if (c == null || !c.equals(threeDColor)) {
						threeDColor = null;
					}
				}
			}
			// threeDFlags starts at 0 from resetThreeDAttrs, so these additions build a clean bit
			// set. For example, rotationX 90 and rotationY -90 give 1 + 8 = 9.
			if (rotationX >= 90) {
				threeDFlags += 1;
			} else if (rotationX <= -90) {
				threeDFlags += 2;
			}
			if (rotationY >= 90) {
				threeDFlags += 4;
			} else if (rotationY <= -90) {
				threeDFlags += 8;
			}
		}
	}

	/**
	 * 加载外部阴影属性
	 */
	private void loadShineAttrs() {
		// Reads the shine row of each expanded shape. The value kept in a field is the common
		// preset index, stored in shinePreset.
		resetShineAttrs();
		ShapeObject[] shapes = ShapeHelper.expandObjects(objects);
		int len = shapes == null ? 0 : shapes.length;
		if (len == 0) return;
		SharedAttrLib lib = shapes[0].getShareAttLib();
		int row = shapes[0].getShineAttRow();
		int _lib = shapes[0].getShineAttLib();
		int[][] table = ShapePresets.shineTable();
		int presetShineAttr = findShineIndex(table, lib, row, _lib);
		// The 24-bit RGB is held in a float so that NaN can mark a mixed value. A float represents
		// every integer up to 2^24 exactly, so 0xFFFFFF fits without loss.
		float shineColor = ParagraphAttrHelper.getTint(lib, row, _lib).getRGB() & 0xFFFFFF;
		float shinePixel = ParagraphAttrHelper.getShift(lib, row, _lib);
		float transparency = ParagraphAttrHelper.getOpacity(lib, row, _lib);
		int shineAttnum = CharAttrHelper.getHighlight(lib, row, _lib);
		for (int i = 1; i < len; i++) {
			lib = shapes[i].getShareAttLib();
			row = shapes[i].getShineAttRow();
			_lib = shapes[i].getShineAttLib();
			if (presetShineAttr != -1 && findShineIndex(table, lib, row, _lib) != presetShineAttr) {
				presetShineAttr = -1;
			}
			// x == x is false only for NaN, so once a value has been marked mixed, the later
			// shapes are not compared against it.
			if (transparency == transparency) {
				if (ParagraphAttrHelper.getOpacity(lib, row, _lib) != transparency) {
					transparency = Float.NaN;
				}
			}
			if (shinePixel == shinePixel ) {
				if (ParagraphAttrHelper.getShift(lib, row, _lib) != shinePixel) {
					shinePixel = Float.NaN;
				}
			}
			if (shineColor == shineColor ) {
				if ((ParagraphAttrHelper.getTint(lib, row, _lib).getRGB() & 0xFFFFFF) != shineColor) {
					shineColor = Float.NaN;
				}
			}
			if (shineAttnum != -1) {
				if (CharAttrHelper.getHighlight(lib, row, _lib) != shineAttnum) {
					shineAttnum = -1;
				}
			}
		}
		shinePreset = presetShineAttr;
		if (shineColor == shineColor) {
			new Color((int) shineColor);
		}
	}

	/**
	 * 取当前活动对象的线型连接样式.
	 *
	 * @return 线型连接样式
	 */
	private int getActiveSheetIndex() {
		// Asks ShapeFunctions for the line-end type index shared by the selection, using the
		// attribute library of the active sheet's parent. It returns -1 without a controller or
		// active sheet, and the preset matchers need 0.
		if (mediator != null && mediator.getActiveCellSheet() != null) {
			return ShapeFunctions.getLineEndTypeIndex(mediator.getActiveCellSheet().getParent().getSharedAttrLib(), objects, true);
		}
		return -1;
	}

	/**
	 * 外框磨化属性.
	 */
	private void loadSpacingAttr() {
		// Edge softening is read from the same shine row and library as loadShineAttrs, not from a
		// separate attribute row.
		resetSpacingAttr();
		ShapeObject[] shapes = ShapeHelper.expandObjects(objects);
		int len = shapes == null ? 0 : shapes.length;
		if (len == 0) return;
		SharedAttrLib lib = shapes[0].getShareAttLib();
		int row = shapes[0].getShineAttRow();
		int _lib = shapes[0].getShineAttLib();
		// A mixed preset becomes -1; only the preset index is stored, in spacingLevel.
		int presetSpacingAttr = findSpacingIndex(lib, row, _lib);
		float maxLevel = ParagraphAttrHelper.getMaxLevel(lib, row, _lib);
		for (int i = 1; i < len; i++) {
			lib = shapes[i].getShareAttLib();
			row = shapes[i].getShineAttRow();
			_lib = shapes[i].getShineAttLib();
			if (presetSpacingAttr != -1 && findSpacingIndex(lib, row, _lib) != presetSpacingAttr) {
				presetSpacingAttr = -1;
			}
			if (maxLevel == maxLevel) {
				if (ParagraphAttrHelper.getMaxLevel(lib, row, _lib) != maxLevel) {
					maxLevel = Float.NaN;
				}
			}
		}
		spacingLevel = presetSpacingAttr;
	}

	/**
	 * 图片属性
	 */
	private void loadPictureAttrs() {
		// Resets the picture fields inline; unlike the other loaders, this one works on the
		// top-level objects without expanding groups.
		pictureMode = -1;
		pictureFlags = 0;
		pictureClearable = false;

		ShapeObject[] shapes = objects;
		int len = shapes == null ? 0 : shapes.length;
		Vector v = null;
		if (len > 0) {
			v = new Vector();
			for (int i = 0; i < len; i++) {
				// Objects count as pictures when ShapeFunctions.hasTextOrContent accepts them.
				boolean isPicture = ShapeFunctions.hasTextOrContent(objects[i]);
				if (isPicture) {
					v.add(objects[i]);
				}
			}
		}
		int picLen = v == null ? 0 : v.size();
		// Values are loaded only when every selected object qualifies. A mix of pictures and other
		// objects leaves mode -1, flags 0 and clearable false.
		if (picLen > 0 && picLen == len) {
			Picture _data = null;
			int contrast = -1;
			int bright = -1;
			ShapeObject so = (ShapeObject) v.get(0);
			// An object whose data is null is skipped, so the first picture's values stand
			// whenever the others have no data.
			_data = (Picture) so.getDataByPointer();
			if (_data != null) {
				pictureMode = _data.getMode();
				pictureClearable = _data.hasContent() && _data.canClearing();
				contrast = _data.getContrastInt();
				bright = _data.getLumInt();
			}

			for (int i = 1; i < picLen; i++) {
				so = (ShapeObject) v.get(i);
				_data = (Picture) so.getDataByPointer();
				if (_data != null) {
					if (pictureMode != -1 && pictureMode != _data.getMode()) {
						pictureMode = -1;
					}
					if (pictureClearable && !(_data.hasContent() && _data.canClearing())) {
						pictureClearable = false;
					}
					if (contrast != -1 && contrast != _data.getContrastInt()) {
						contrast = -1;
					}
					if (bright != -1 && bright != _data.getLumInt()) {
						bright = -1;
					}
				}
			}
			// A contrast or brightness of -1 (mixed) adds no bit. For example, contrast 0 and
			// brightness 100 give 2 + 4 = 6.
			if (contrast == 100) {
				pictureFlags += 1;
			} else if (contrast == 0) {
				pictureFlags += 2;
			}
			if (bright == 100) {
				pictureFlags += 4;
			} else if (bright == 0) {
				pictureFlags += 8;
			}
			// Mode 0 survives only with contrast 50 and brightness 50, and mode 3 always survives.
			// For example, mode 0 with contrast 60 becomes -1.
			if (contrast == 50 && bright == 50 && pictureMode == 0) {
				pictureMode = 0;
			} else if (pictureMode != 3) {
				if (pictureMode == 0 || pictureMode == 3) {
					pictureMode = -1;
				}
			}
		}
	}

	/**
	 * 载入倒影参数.
	 */
	private void loadReflectAttrs() {
		// Reads the reflection row of every expanded shape. Only the common preset index from
		// findReflectIndex is stored, in reflectPreset.
		resetReflectAttrs();
		ShapeObject[] shapes = ShapeHelper.expandObjects(objects);
		int len = shapes == null ? 0 : shapes.length;
		if (len == 0) return;
		SharedAttrLib lib = shapes[0].getShareAttLib();
		int row = shapes[0].getReflectAttRow();
		int _lib = shapes[0].getReflectAttLib();
		Object[] table = ShapePresets.reflectTable();
		int presetReflectAttr = findReflectIndex(table, lib, row, _lib);
		// The spacing mode uses -1 as its mixed value, and the three float values use NaN.
		int reflectUnit = ParagraphAttrHelper.getSpacingMode(lib, row, _lib);
		float reflectSize = ParagraphAttrHelper.getLineSpacing(lib, row,_lib);
		float reflectTransparency = ParagraphAttrHelper.getScale(lib, row, _lib);
		float reflectOffset = ParagraphAttrHelper.getOffset(lib, row,_lib);
		for (int i = 1; i < len; i++) {
			lib = shapes[i].getShareAttLib();
			row = shapes[i].getReflectAttRow();
			_lib = shapes[i].getReflectAttLib();
			if (presetReflectAttr != -1 && findReflectIndex(table, lib, row, _lib) != presetReflectAttr) {
				presetReflectAttr = -1;
			}
			if (reflectUnit != -1) {
				if (ParagraphAttrHelper.getSpacingMode(lib, row, _lib) != reflectUnit) {
					reflectUnit = -1;
				}
			}
			if (reflectSize == reflectSize) {
				if (ParagraphAttrHelper.getLineSpacing(lib, row, _lib) != reflectSize) {
					reflectSize = Float.NaN;
				}
			}
			if (reflectTransparency == reflectTransparency) {
				if (ParagraphAttrHelper.getScale(lib, row, _lib) != reflectTransparency) {
					reflectTransparency = Float.NaN;
				}
			}
			if (reflectOffset == reflectOffset) {
				if (ParagraphAttrHelper.getOffset(lib, row, _lib) != reflectOffset) {
					reflectOffset = Float.NaN;
				}
			}
		}

		reflectPreset = presetReflectAttr;
	}

	/**
	 * 阴影属性.
	 */
	private void loadShadowAttrs() {
		// The shadow "on" test is CharAttrHelper.isItalic on each shape's shadow row. The
		// per-shape results are kept in hasShadows so that the later loops can reuse them.
		resetShadowAttrs();
		ShapeObject[] shapes = ShapeHelper.expandObjects(objects);
		int len = shapes == null ? 0 : shapes.length;
		if (len == 0) return;
		SharedAttrLib lib = shapes[0].getShareAttLib();
		int row = shapes[0].getShadowAttRow();
		int _lib = shapes[0].getShadowAttLib();
		boolean[] hasShadows = new boolean[len];
		hasShadows[0] = CharAttrHelper.isItalic(lib, row, _lib);
		hasShadow = hasShadows[0];
		for (int i = 1; i < len; i++) {
			SharedAttrLib l = shapes[i].getShareAttLib();
			int _row = shapes[i].getShadowAttRow();
			int _l = shapes[i].getShadowAttLib();
			hasShadows[i] = CharAttrHelper.isItalic(l, _row, _l);
			if (!hasShadows[i]) {
				hasShadow = false;
			}
		}
		// When any shape lacks a shadow, shadowType is 20 even if the first shape has one.
		shadowType = hasShadow ? CharAttrHelper.getSize(lib, row, _lib) : 20;
		shadowMatched = shadowType != 20 && CharAttrHelper.getKerning(lib, row, _lib) == 128;
		// A shape without a shadow counts as 20. For example, if the first shape has none and the
		// second has size 3, then hasShadow is false and shadowType is 20, and the second shape's
		// 3 makes it -1.
		for (int i = 1; i < len; i++) {
			if ((hasShadows[i] ? CharAttrHelper.getSize(shapes[i].getShareAttLib(), shapes[i].getShadowAttRow(), shapes[i].getShadowAttLib()) :
				20) != shadowType) {
				shadowType = -1;
				break;
			}
		}
		// shadowMatched stays true only while each later shape also has a shadow whose size is not
		// 20 and whose kerning equals 128.
		for (int row1 = 1; row1 < len && shadowMatched; row1++) {
			shadowMatched = hasShadows[row1] && CharAttrHelper.getSize(shapes[row1].getShareAttLib(),
					shapes[row1].getShadowAttRow(), shapes[row1].getShadowAttLib()) != 20 &&
					CharAttrHelper.getKerning(shapes[row1].getShareAttLib(), shapes[row1].getShadowAttRow(),
					shapes[row1].getShadowAttLib()) == 128;
		}
		// Style and colour are read only when all shapes have a shadow and the type is not 20; a
		// mixed type of -1 still enters.
		if (hasShadow && shadowType != 20) {
			CharAttrHelper.getLead(lib, row, _lib);
			CharAttrHelper.getGap(lib, row, _lib);
			shadowStyle = CharAttrHelper.getHighlight(lib, row, _lib);
			// The colour override is resolved only for a highlight index outside 0..11. Otherwise
			// shadowStyle holds the index and the colour stays null.
			if (shadowStyle < 0 || shadowStyle > 11) {
				shadowColorOverride = ColorUtil.colorFromIndex(CharAttrHelper.getCharColor(lib, row, _lib), 0);
				shadowColorOverride = ShapeFunctions.resolveColor(lib, shapes[0], shadowColorOverride, 0, CharAttrHelper.getSize(lib, row, _lib), 0);
			}
			for (int row1 = 1; row1 < len; row1++) {
				SharedAttrLib l = shapes[row1].getShareAttLib();
				int _row = shapes[row1].getShadowAttRow();
				int _l = shapes[row1].getShadowAttLib();
				if (shadowStyle != -1 && CharAttrHelper.getHighlight(l, _row, _l) != shadowStyle) {
					shadowStyle = -1;
				}
				if (shadowColorOverride != null) {
					Color color = ColorUtil.colorFromIndex(CharAttrHelper.getCharColor(l, _row, _l), 0);
					color = ShapeFunctions.resolveColor(l, shapes[row1], color, 0, CharAttrHelper.getSize(l, _row, _l), 0);
					if (color == null || !color.equals(shadowColorOverride)) {
						shadowColorOverride = null;
					}
				}
			}
		}
	}


	/**
	 * Matches the shadow against the preset table and loads the detailed shadow values that
	 * findMatchingPreset and findFillIndex compare with preset data.
	 */
	private void loadShadowPreset() {
		resetShadowPreset() ;

		ShapeObject[] shapes = ShapeHelper.expandObjects(objects);
		int len = shapes == null ? 0 : shapes.length;
		if (len == 0) return;
		SharedAttrLib lib = shapes[0].getShareAttLib();
		int row = shapes[0].getShadowAttRow();
		int _lib = shapes[0].getShadowAttLib();
		Object[] table = ShapePresets.shadowTable();
		// Any shape whose preset index differs makes shadowPreset -1, and the loop stops there.
		shadowPreset = findShadowIndex(table, lib, row, _lib);
		shadowDirection = CharAttrHelper.getMode(lib, row, _lib);
		for (int i = 1; i < len; i++) {
			SharedAttrLib l = shapes[i].getShareAttLib();
			int _row = shapes[i].getShadowAttRow();
			int _l = shapes[i].getShadowAttLib();
			if (findShadowIndex(table, l, _row, _l) != shadowPreset) {
				shadowPreset = -1;
				break;
			}
		}
		// With preset 0 or the reset value 2000, the detail fields keep their reset values: a -1
		// colour index, a null colour and NaN numbers.
		if (shadowPreset == 0) return;
		if (shadowPreset == 2000) return;
		//设置颜色索引
		CharAttrHelper.getLead(lib, row, _lib);
		CharAttrHelper.getGap(lib, row, _lib);
		shadowColorIndex = CharAttrHelper.getHighlight(lib, row, _lib);
		if (shadowColorIndex < 0 || shadowColorIndex > 11) {
			shadowColor = ColorUtil.colorFromIndex(CharAttrHelper.getCharColor(lib, row, _lib), 0);
			shadowColor = ShapeFunctions.resolveColor(lib, shapes[0], shadowColor, 0, CharAttrHelper.getSize(lib, row, _lib), 0);
		}
		// A kerning value that AttrUtil.isSet rejects becomes NaN, so an unset alpha never equals
		// a preset's alpha.
		float shadowAlpha = (float)CharAttrHelper.getKerning(lib, row, _lib);
		if (!AttrUtil.isSet((int)shadowAlpha)) {
			shadowAlpha = Float.NaN;
		}
		float sizePercent = CharAttrHelper.getPitch(lib, row, _lib);
		float offsetX = CharAttrHelper.getGutter(lib, row, _lib);
		float offsetY = CharAttrHelper.getPadding(lib, row, _lib);
		float angle = CharAttrHelper.getMargin(lib, row, _lib);
		for (int r = 1; r < len; r++) {
			SharedAttrLib l = shapes[r].getShareAttLib();
			int _row = shapes[r].getShadowAttRow();
			int _l = shapes[r].getShadowAttLib();
			if (shadowColorIndex != -1 && CharAttrHelper.getHighlight(l, _row, _l) != shadowColorIndex) {
				shadowColorIndex = -1;
			}
			if (shadowColor != null) {
				Color c = ColorUtil.colorFromIndex(CharAttrHelper.getCharColor(l, _row, _l), 0);
				c = ShapeFunctions.resolveColor(l, shapes[r], c, 0, CharAttrHelper.getSize(l, _row, _l), 0);
				// Colours are compared on their low 24 bits only, so two colours that differ only
				// in alpha count as equal.
				if (c == null || (c.getRGB() & 0xffffff) != (shadowColor.getRGB() & 0xffffff)) {
					shadowColor = null;
				}
			}
			//透明度
			if (shadowAlpha == shadowAlpha) {
				if (CharAttrHelper.getKerning(l, _row, _l) != shadowAlpha) {
					shadowAlpha = Float.NaN;
				}
			}
			//百分比
			if (sizePercent == sizePercent) {
				if (CharAttrHelper.getPitch(l, _row, _l) != sizePercent) {
					sizePercent = Float.NaN;
				}
			}
			//偏移X
			if (offsetX == offsetX) {
				if (CharAttrHelper.getGutter(l, _row, _l) != offsetX) {
					offsetX = Float.NaN;
				}
			}
			//偏移Y
			if (offsetY == offsetY) {
				if (CharAttrHelper.getPadding(l, _row, _l) != offsetY) {
					offsetY = Float.NaN;
				}
			}
			//角度
			if (angle == angle) {
				if (CharAttrHelper.getMargin(l, _row, _l) != angle) {
					angle = Float.NaN;
				}
			}
			//检测阴影模式
			if (shadowDirection != CharAttrHelper.getMode(l, _row, _l)) {
				shadowDirection = -1;
			}
		}
		//设置透明度
		this.shadowAlpha = shadowAlpha;
		//设置大小百分比
		if (sizePercent == sizePercent) {
			// The stored size is a percentage. For example, a pitch of 1.0 becomes 100, the value
			// the preset matchers require. A mixed size stays NaN from the reset.
			shadowSizePercent = sizePercent * 100;
		}
		//设置偏移X
		this.shadowOffsetX = offsetX;
		//设置偏移Y
		this.shadowOffsetY = offsetY;
		//设置角度
		shadowAngle = angle;
	}

	/**
	 * 获取对象的类型.
	 *
	 * @return 对象类型
	 */
	private int computeObjectType() {
		// Skips shapes that are not connectable and ink lines, then sorts the rest into base,
		// chart and other shapes. thetype tracks the single type they share and becomes -1 when
		// two differ.
		ShapeObject[] shapes = ShapeHelper.expandObjects(objects);
		int len = shapes == null ? 0 : shapes.length;
		if (len > 0) {
			int baseSize = 0;
			int chartSize = 0;
			int othersSize = 0;
			int type = -1, thetype = -1;
			boolean same = true;
			boolean autoShape = false;
			for (int i = 0; i < len; i++) {
				if (!ShapeHandleUtil.isConnectableObject(shapes[i])
						|| ShapeHandleUtil.isInkMarkLine(shapes[i])) {
					continue;
				}

				int shapeType = shapes[i].getShapeType();

				if (ShapeHelper.isBaseObjectType(shapeType)) {
					baseSize++;
					if (ShapeAttributeUtils.isGearConnector(shapeType, false)) {
						autoShape = true;
					}
				} else if (ShapeHelper.isChartShapeType(shapeType, false)) {
					chartSize++;
					type = shapeType;
				} else {
					othersSize++;
				}

				// same is true only until the first counted shape, which seeds thetype.
				if (same) {
					same = false;
					thetype = shapeType;
				} else if (thetype != shapeType) {
					thetype = -1;
				}
			}
			// Charts only returns the last chart type seen, and no base shapes and no charts
			// returns thetype. Base shapes only return 0 if any is a gear connector, else 20; for
			// example, two plain base shapes give 20. Any mix returns -1, as does an empty
			// selection.
			if (baseSize <= 0) {
				if (chartSize <= 0) {
					return thetype;
				} else if (othersSize == 0) {
					return type;
				}
			} else if (othersSize == 0) {
				return autoShape ? 0 : 20;
			}
		}
		return -1;
	}

	/**
	 * 读取艺术字的属性.
	 */
	private void loadWordArtAttrs() {
		// Loads word-art values only when every top-level object has type 2. The WordArt cast
		// would fail for any object whose shape pointer is not a WordArt.
		resetWordArtAttrs();
		ShapeObject[] shapes = objects;
		int len = shapes == null ? 0 : shapes.length;
		Vector v = null;
		if (len > 0) {
			v = new Vector();
			for (int i = 0; i < len; i++) {
				int type = objects[i].getObjectType();
				if (type == 2) {
					v.add(objects[i]);
				}
			}
		}
		int artLen = v == null ? 0 : v.size();
		if (artLen > 0 && artLen == len) {
			WordArt _data = null;
			ShapeObject so = (ShapeObject) v.get(0);
			_data = (WordArt) so.getShapeByPointer();
			wordArtMode = _data.getWordArtMode();
			wordArtEvenHigh = _data.getWordArtIsEvenHigh();
			wordArtErect = _data.getWordArtIsErect();
			wordArtAlign = _data.getWordArtAlign();
			wordArtPitch = _data.getWordArtPitch();

			for (int i = 1; i < artLen; i++) {
				so = (ShapeObject) v.get(i);
				_data = (WordArt) so.getShapeByPointer();
				if (wordArtMode != -1 && wordArtMode != _data.getWordArtMode()) {
					wordArtMode = -1;
				}
				if (wordArtEvenHigh && wordArtEvenHigh != _data.getWordArtIsEvenHigh()) {
					wordArtEvenHigh = false;
				}
				if (wordArtErect && wordArtErect != _data.getWordArtIsErect()) {
					wordArtErect = false;
				}
				if (wordArtAlign != -1 && wordArtAlign != _data.getWordArtAlign()) {
					wordArtAlign = -1;
				}
				if (wordArtPitch != -1 && wordArtPitch != _data.getWordArtPitch()) {
					wordArtPitch = -1;
				}
			}

			if (wordArtPitch != -1 && !(Math.abs(wordArtPitch - 0.8f) < 0.01)
					&& !(Math.abs(wordArtPitch - 0.9f) < 0.01)
					&& !(Math.abs(wordArtPitch - 1f) < 0.01)
					&& !(Math.abs(wordArtPitch - 1.2f) < 0.01)
					&& !(Math.abs(wordArtPitch - 1.5f) < 0.01)) {
				int sign = wordArtPitch > -1 ? 1 : wordArtPitch == -1 ? 0 : -1;
			}
		}
	}

	/**
	 * 获取对象的标识.
	 */
	public static final int getObjectFlags(ShapeObject obj) {
		// Maps one object to a flag value for its kind; -1 for null, and ink lines are tested
		// first. A group ORs its children's flags and sets the top bit, so its result is negative.
		// For example, children with types 2 and 8 give (8 | 16) | 0x80000000.
		if (obj == null) {
			return -1;
		}
		if (ShapeHandleUtil.isInkMarkLine(obj)) {
			return 33554432;
		}

		int objectType = obj.getObjectType();
		int types = 256;
		// 演示文档中无内容的占位符
		boolean emptyPlaceHolder = false;

		switch (objectType) {
		case 0:
			types = 64;
			// The empty-placeholder checks in this switch apply only when the application type is
			// 2, each with its own placeholder type.
			if (MainApp.getInstance().getAppType() == 2 && obj.getPlaceHolderType() == 22 && !obj.hasContent()) {
				emptyPlaceHolder = true;
			}
			break;
		case 1:
		case 22:
			// A non-group type 1 with content gives 3, a group recurses into its children, and
			// anything else (including a non-group type 22) gives 2.
			if (!obj.isGroup() && obj.getObjectType() == 1 && obj.hasContent()) {
				types = 3;
			} else if (obj.isGroup()) {
				ShapeObject[] so;
				int len;
				int flag = 0;

				so = ShapeHelper.childrenOf(obj);
				len = so == null ? 0 : so.length;
				for (int i = 0; i < len; i++) {
					flag |= getObjectFlags(so[i]);
				}
				types = flag | 0x80000000;
			} else {
				types = 2;
			}
			break;
		case 2:
			types = 8;
			break;
		case 3:
			types = 32;
			if (MainApp.getInstance().getAppType() == 2
					&& obj instanceof ShapeObject && obj.getPlaceHolderType() == 20) {
				if (obj.hasContent()) {
					types = 8224;
				} else {
					emptyPlaceHolder = true;
				}
			}
			break;
		case 5:
		case 6:
			// Case 6 keeps the initial 256 and changes only through the empty-placeholder rule.
			if (obj.getObjectType() == 5) {
				types = 512;
			}
			if (MainApp.getInstance().getAppType() == 2 && obj.getPlaceHolderType() == 24 && !obj.hasContent()) {
				emptyPlaceHolder = true;
			}
			break;
		case 7:
			types = 4;
			if (MainApp.getInstance().getAppType() == 2
					&& obj instanceof ShapeObject && obj.getPlaceHolderType() > 0) {
				types = 8193;
			}
			break;
		case 8:
			types = 16;
			break;
		case 9:
			types = 7;
			break;
		case 10:
		case 23:
			types = 1024;
			break;
		case 11:
			ShapeEditor shape = obj.getDataByPointer();
			// Type 11 gives 2048 only for a SlidePreview that is not a link; otherwise it gives 2.
			if (shape == null || !(shape instanceof SlidePreview) || ((SlidePreview) shape).isLink()) {
				types = 2;
			} else {
				types = 2048;
			}
			break;
		case 12:
			break;
		case 13:
			types = 4096;
			if (MainApp.getInstance().getAppType() == 2
					&& obj instanceof ShapeObject && obj.getPlaceHolderType() == 21) {
				if (obj.hasContent()) {
					types = 12288;
				} else {
					emptyPlaceHolder = true;
				}
			}
			break;
		case 14:
			if (MainApp.getInstance().getAppType() == 2 && obj.getPlaceHolderType() == 20 && !obj.hasContent()) {
				emptyPlaceHolder = true;
			}
			types = 2;
			break;
		case 15:
			types = 131072;
			break;
		case 16:
			types = 262144;
			break;
		case 17:
			types = 524288;
			break;
		case 18:
			types = 1048576;
			break;
		case 20:
			types = 67108864;
			break;
		case 21:
			types = obj.isOrganization() ? 128 : 4194304;
			if (obj.isSmartArt()) {
				types = 2;
			}
			break;
		case 24:
			types = 2097152;
			break;
		case 25:
		case 26:
		case 27:
			types = 8388608;
			break;
		case 28:
			types = 16777216;
			break;
		case 30:
			types = 268435456;
			break;
		default:
			types = 2;
			break;
		}
		// The overrides run in order, so a later one wins. An empty placeholder gives 8192, an
		// object type above 10000 gives 134217728, and link row 79 gives one of three link flags.
		if (emptyPlaceHolder) {
			types = 8192;
		}

		if (obj.getObjectType() > 10000) {
			types = 134217728;
		}
		// A type-14 object keeps 8192 only when the application type is 2, its placeholder type is
		// 20 and it has no content. Other type-14 objects get 65536, and every other type gets
		// 32768.
		if (obj.getLinkRow() == 79) {
			int linkFlag = 8192;
			if (obj.getObjectType() == 14) {
				if (MainApp.getInstance().getAppType() != 2 || obj.getPlaceHolderType() != 20 || obj.hasContent()) {
					linkFlag = 65536;
				}
			} else {
				linkFlag = 32768;
			}
			PasteLinkUtils.selectLinkPosition(obj);
			types = linkFlag;
		}

		return types;
	}

	/**
	 * 比较两颜色是否相等.
	 *
	 * @param a 颜色1
	 * @param b 颜色2
	 *
	 * @return true表示两颜色相等, false表示不等
	 */
	private boolean colorsEqual(Color a, Color b) {
		// Compares red, green and blue only, ignoring alpha. Two nulls are equal, and a null
		// against a non-null is not.
		return a == null && b == null || a != null && b != null && a.getRed() == b.getRed() && a.getGreen() == b.getGreen() && a.getBlue() == b.getBlue();
	}

	/**
	 * 比较两渐变参数是否相等.
	 *
	 * @param a 渐变参数1
	 * @param b 渐变参数2
	 *
	 * @return true表示两参数相等, false表示不等
	 */
	private boolean settingsEqual(Object[] a, Object[] b) {
		// Element 0 is not compared. Elements 1 and 5 are compared as arrays, and 2 and 3 as
		// Integers. The Color[] in a[4] is matched against RGB ints in b[4] through getRGB. Any
		// element of another type throws ClassCastException.
		if (a == b) {
			return true;
		}
		if (a == null || b == null || a.length != b.length) {
			return false;
		}

		if (!Arrays.equals((int[])a[1], (int[])b[1])) {
			return false;
		}
		if (((Integer)a[2]).intValue() != ((Integer)b[2]).intValue()) {
			return false;
		}
		if (((Integer)a[3]).intValue() != ((Integer)b[3]).intValue()) {
			return false;
		}

		Color[] c1 = (Color[])a[4];
		int[] c2 = (int[])b[4];
		if (c1 == null && c2 != null) {
			return false;
		}
		if (c1 != null) {
			int len = c1.length;
			if (len != (c2 == null ? -1 : c2.length)) {
				return false;
			}
			for (int i = 0; i < len; i++) {
				if (c1[i].getRGB() != c2[i]) {
					return false;
				}
			}
		}

		if (!Arrays.equals((float[])a[5], (float[])b[5])) {
			return false;
		}
		return true;
	}

	/**
	 * 透明度索引.
	 *
	 * @param transparency 透明度
	 *
	 * @return 透明度索引
	 */
	private int transparencyIndex(float transparency) {
		// Uses exact float equality: 1 gives 0, 0.7 gives 1, 0.4 gives 2, and any other value
		// gives -1.
		if (transparency == 1F) {
			return 0;
		}
		if (transparency == 0.7F) {
			return 1;
		}
		if (transparency == 0.4F) {
			return 2;
		}
		return -1;
	}

	/**
	 * 获取对象的类型.
	 *
	 * @param obj 当前的对象
	 *
	 * @return 对象类型
	 */
	private int objectKind(ShapeObject obj) {
		// The checks run in priority order. For example, a grouped chart gives 11, not 4, because
		// the group test comes first. getMode also uses 11 to mean a mixed selection.
		if (obj.isGroup()
			|| obj.isComposite()) {
			return 11;
		}
		if (obj.isPGFreeTable()) {
			if (obj.isEditing()) {
				return 2;
			}
			return 3;
		}
		if (obj.getObjectType() == 3
			|| obj.getObjectType() == 14) {
			return 4;
		}
		if (ShapeAttributeUtils.isLinearShape(obj)) {
			return 10;
		}
		if (obj.getObjectType() == 5) {
			return 14;
		}
		if (obj.getObjectType() == 6) {
			return 15;
		}
		if (obj.getDataByPointer() instanceof Picture) {
			return 8;
		}
		if (obj.isEditing()) {
			int type = 5;
			// An editing shape reports 2 instead of 5 when the active text view is a table word
			// view.
			if (TableSelectionHelper.isTableWordView(TextControl.getActiveView())) {
				type = 2;
			}
			return type;
		}
		return 9;
	}

	/**
	 * 查找外部阴影的预设编号.
	 *
	 * @param table 外部阴影属性TABLE
	 * @param lib 对象所在的共享属性库
	 * @param row 属性在共享属性库中的行号
	 * @param _lib 属性所在的库索引
	 *
	 * @return 返回匹配项目在属性TABLE的索引
	 */
	private int findShineIndex(int[][] table, SharedAttrLib lib, int row, int _lib) {
		// A weight other than 1 means no shine and returns 0. Each table row holds colour, pixel
		// shift and transparency at 0, 1 and 2. The first row matching all three is returned, so a
		// match at row 0 also gives 0, and no match gives -1.
		int mix = ParagraphAttrHelper.getWeight(lib, row, _lib);
		if (mix != 1) return 0;
		int shineColor = ParagraphAttrHelper.getTint(lib, row, _lib).getRGB() & 0xFFFFFF;
		float shinePixel = ParagraphAttrHelper.getShift(lib, row, _lib);
		int transparency = ParagraphAttrHelper.getOpacity(lib, row, _lib);

		int length = table.length;
		for (int i = 0; i < length; i++) {
			int[] settings = table[i];
			if (transparency != settings[2]) continue;
			if (shinePixel != settings[1]) continue;
			if (shineColor != settings[0]) continue;
			return i;
		}
		return -1;
	}

	/**
	 * 外框磨化预设编号.
	 */
	private int findSpacingIndex(SharedAttrLib lib, int row, int _lib) {
		// An extent other than 1 returns 0. The search starts at index 1, so the -1f entry is
		// never matched. For example, a maximum level of 5 returns 3, and 7 returns -1.
		int value = ParagraphAttrHelper.getExtent(lib, row,_lib);
		if (value != 1) return 0;
		float realValue = ParagraphAttrHelper.getMaxLevel(lib, row, _lib);
		float[] settings = new float[] { -1f, 1, 2.5f, 5, 10, 25, 50 };
		int len = settings.length;
		for (int i = 1; i < len; i ++) {
			if (realValue == settings[i]) return i;
		}
		return -1;
	}

	/**
	 * 查找倒影的预设编号.
	 *
	 * @param table 倒影属性TABLE
	 * @param lib 对象所在的共享属性库
	 * @param row 属性在共享属性库中的行号
	 * @param _lib 属性所在的库索引
	 *
	 * @return 返回匹配项目在属性TABLE的索引
	 */
	private int findReflectIndex(Object[] table, SharedAttrLib lib, int row, int _lib) {
		// A kind other than 1 returns 0. Each table row is a float[] whose elements 1 to 4 are
		// compared with mode, size, scale and offset, and element 0 is not compared.
		int mix = ParagraphAttrHelper.getKind(lib, row, _lib);
		if (mix != 1) return 0;
		int shadowDistance = ParagraphAttrHelper.getSpacingMode(lib, row, _lib);
		float shadowRed = ParagraphAttrHelper.getLineSpacing(lib, row,_lib);
		float shadowBlue = ParagraphAttrHelper.getScale(lib, row, _lib);
		float shadowTransparency1 = ParagraphAttrHelper.getOffset(lib, row,_lib);

		int length = table.length;
		for (int i = 0; i < length; i++) {
			float[] settings = (float[])table[i];
			//判断倒影
			if (shadowDistance != settings[1]) continue;
			if (shadowRed != settings[2]) continue;
			if (shadowBlue != settings[3]) continue;
			if (shadowTransparency1 != settings[4]) continue;
			return i;
		}
		return -1;
	}

	/**
	 * 是否是可编辑的自由文本框.
	 *
	 * @return true表示是可编辑的自由文本框, false表示不是
	 */
	private boolean isSingleFreeText() {
		// True only for a selection of exactly one object of type 10.
		ShapeObject[] shapes = objects;
		return shapes != null && shapes.length == 1
			&& shapes[0].getObjectType() == 10;
	}

	/**
	 * 判断对象是否有数据.
	 *
	 * @param o 自选图形对象
	 *
	 * @return true表示有数据, false表示没有
	 */
	private boolean hasPictureData(ShapeObject o) {
		if( o == null ) {
		    return false;
		}
		return o.getDataByPointer() != null ? true : false;
	}

	/**
	 * 重置三维参数.
	 */
	private void resetThreeDAttrs() {
		// These reset values are the same sentinels that the load methods use for "none" or
		// "mixed".
		hasSpecialShape = false;
		hasThreeDAttr = false;
		threeDType = 20;
		threeDFlags = 0;
		threeDWidth = Float.MAX_VALUE;
		threeDLight = -1;
		threeDFlat = false;
		threeDMaterial = -1;
		threeDAmbient = -1;
		threeDRotation = -1;
		presetStyle = -1;
		threeDColor = null;
	}

	/**
	 * 重置外部阴影参数.
	 */
	private void resetShineAttrs() {
		shinePreset = -1f;
	}

	/**
	 * 重置外框磨化.
	 */
	private void resetSpacingAttr() {
		spacingLevel = -1f;
	}

	/**
	 * 重置倒影参数.
	 */
	private void resetReflectAttrs() {
		reflectPreset = -1;
	}
	/**
	 * 重置阴影参数.
	 */
	private void resetShadowAttrs() {
		hasShadow = false;
		shadowType = 20;
		shadowStyle = -1;
		shadowColorOverride = null;
		shadowMatched = false;
	}


	private void resetShadowPreset() {
		// 2000 is a value that findShadowIndex does not return, so it stays distinct from -1
		// (mixed) and 0 (no shadow).
		shadowPreset = 2000;
		shadowDirection = -1;
		shadowColorIndex = -1;
		shadowColor = null;
		shadowAlpha = Float.NaN;
		shadowSizePercent = Float.NaN;
		shadowOffsetX = Float.NaN;
		shadowOffsetY = Float.NaN;
		shadowAngle = Float.NaN;
	}

	/**
	 * 重置艺术字参数.
	 */
	private void resetWordArtAttrs() {
		wordArtMode = -1;
		wordArtEvenHigh = false;
		wordArtErect = false;
		wordArtAlign = -1;
		wordArtPitch = -1;
	}

	/**
	 * 如果是可编辑的自由文本框则根据新规则加上默认样式.
	 */
	private void applyDefaultStyle() {
		// Applies the default shadow through ShapeEffectEdits.applyShadow when the only object's
		// variant is negative or 1. setObjects calls this after both shadow loaders, so the cached
		// shadow fields describe the state before this write.
		if (isSingleFreeText()) {
			ShapeObject obj = objects[0];
			int variant = CharAttrHelper.getVariant(obj.getShareAttLib(), obj.getShadowAttRow(), obj.getShadowAttLib());
			if (variant < 0 || variant == 1) {
				Object[] settings = ShapePresets.defaultStyleSettings();
				ShapeEffectEdits.applyShadow(mediator, settings, false);
			}
		}
	}

	/**
	 * 获取线宽.
	 *
	 * @return 线宽
	 */
	public float getSpacing() {
		// The common line width from ShapeFunctions, or -1 without an active sheet; the preset
		// matchers compare it exactly with each preset's width.
		if (mediator != null && mediator.getActiveCellSheet() != null) {
			return ShapeFunctions.getCommonLineWidth(mediator.getActiveCellSheet().getParent().getSharedAttrLib(), objects);
		}
		return -1f;
	}

	public int getCommonIndex() {
		// Looks for the common fill row among the editable expanded shapes, using the first
		// shape's library, and returns 0 when filterEditable gives null.
		ShapeObject[] shapes = ShapeFunctions.filterEditable(ShapeHelper.expandObjects(objects));
		int row = shapes != null && shapes[0] != null ? ShapeAttrCombiner.commonFillAttr(shapes[0].getShareAttLib(), shapes) : 0;

		return row;
	}

	/**
	 * 获取阴影色.
	 *
	 * @return 阴影色RGB值
	 */
	public int getShadowColor() {
		// A chart view that has selected chart objects is dropped, so the shapes' fill scheme is
		// used instead.
		VChart view = ChartCommage.getActiveVChart();
		if (view != null && view.getChartMediator().getSelectedObjects() != null) {
			view = null;
		}
		if (mediator != null && mediator.getActiveCellSheet() != null) {
			SharedAttrLib lib = mediator.getActiveCellSheet().getParent().getSharedAttrLib();
			int index = ShapeFunctions.getCommonFillScheme(lib, objects, view);
			// Off fill gives 0xffffff and hidden fill gives 0. A fill type of -1 returns the
			// resolved RGB. Any other case, including no common index, returns 0.
			if (index != -1 && AttrUtil.isSet(lib.getAttrValue(268435479, index, -233))) {
				if (!FillPaintKit.isFillOn(lib, 268435479, index))
					return 0xffffff;

				if (FillPaintKit.isFillHidden(lib, 268435479, index))
					return 0;

				if (FillPaintKit.getFillType(lib, 268435479, index) == -1) {
					if (objects != null && objects[0] != null) {
						return FillPaintKit.resolveSolidColor(lib, 268435479, index, objects[0].getParent() != null ? objects[0].getParent().getColorScheme() : null, 0, 1).getRGB();
					}
				}
			}
		}
		return 0;
	}

	/**
	 * 获取阴影色在调色板中的索引.
	 *
	 * @return 阴影色在调色板中的索引
	 */
	public int getColorIndex() {
		// Returns -1 without an active sheet; getFillColorValue and findFillIndex use this index
		// to read the fill colour.
		ChartView view = ChartUtils.getActiveChart();
		if (view != null && view.getChartMediator().getSelectedObjects() != null) {
			view = null;
		}
		if (mediator != null && mediator.getActiveCellSheet() != null) {
			return ShapeFunctions.getCommonFillScheme(mediator.getActiveCellSheet().getParent().getSharedAttrLib(), objects, view);
		}
		return -1;
	}

	/**
	 * 获取梯度模式.
	 *
	 * @return 梯度模式参数
	 */
	public Object[] getFillSettings() {
		// Returns a triple of preset index, colours and fractions; the default uses the palette
		// colours and gradient fractions of FillPaintKit.
		ShapeObject[] shapes = objects;
		int len = shapes == null ? 0 : shapes.length;
		int row;
		Object[] settings = new Object[]{-1,FillPaintKit.PALETTE_COLORS,FillPaintKit.GRADIENT_FRACTIONS};
		if (len > 0) {
			SharedAttrLib lib = shapes[0].getShareAttLib();
			row = ShapeFunctions.getCommonFillType(lib, objects);
			if (row != -1 && FillPaintKit.isFillOn(lib, 268435479, row)) {
				ColorScheme scheme = objects[0].getParent() == null ? null : objects[0].getParent().getColorScheme();
				int mode = FillPaintKit.getFillType(lib, 268435479, row);
				if (mode == -1) {
					Color color = FillPaintKit.resolveSolidColor(lib, 268435479, row, scheme, 0, 1);
					if (color != null) {
						// White solid fill gives the default triple; any other solid colour gives
						// that colour, a lightened copy and white.
						if (color.equals(Color.WHITE)) {
							return new Object[] { -1, FillPaintKit.PALETTE_COLORS, FillPaintKit.GRADIENT_FRACTIONS };
						}
						return new Object[] { -1, new Color[] { color, FillPaintKit.lighten(color), FillPaintKit.WHITE_COLOR }, FillPaintKit.GRADIENT_FRACTIONS };
					}
				}
				if (mode == 0) {
					int subType = FillPaintKit.getColorMode(lib, 268435479, row);
					if (subType == 2) {
						Color[] colorArray = FillPaintKit.getGradientColors(lib, 268435479, row);
						float[] fractions = FillPaintKit.getGradientFractions(lib, 268435479, row);
						// Turns step fractions into cumulative stop positions starting at 0. For
						// example, {0.3, 0.7} gives {0, 0.3, 1.0}. This path needs exactly one
						// more colour than fractions.
						if (colorArray != null && fractions != null && colorArray.length == fractions.length + 1) {
							float[] dst = new float[fractions.length + 1];
							dst[0] = 0;
							for (int i = 0 ; i < fractions.length; i++) {
								dst[i + 1] = fractions[i] + dst[i];
							}
							return new Object[] { -1, colorArray, dst };
						}
						// The gradient can match a numbered preset only with zero start and end
						// transparency, no style or variant, and all stop flags 0.
						if (FillPaintKit.getTransparency(lib, 268435479, row) == 0 &&
								FillPaintKit.getGradientEndTransparency(lib, 268435479, row) == 0 &&
								FillPaintKit.getGradientStyle(lib, 268435479, row) <= 0 &&
								FillPaintKit.getGradientVariant(lib, 268435479, row) <= 0) {
							int[] rgbArray = FillPaintKit.getGradientStopFlags(lib, 268435479, row);
							if (rgbArray != null) {
								boolean same = true;
								for (int i = 0 ; i < rgbArray.length; i++) {
									if (rgbArray[i] != 0) {
										same = false;
										break;
									}
								}
								if (same) {
									int _subType = FillPaintKit.getStopGradientType(lib, 268435479, row);
									// Subtype 0 matches its angle against column 2 of the first
									// eight connectorAngles rows and returns that row index.
									if (_subType == 0) {
										float tileFlip = FillPaintKit.getGradientAngle(lib, 268435479, row);
										if (tileFlip >= 0) {
											for (int i = 0 ; i < 8; i++) {
												if (tileFlip == ShapeFactory.connectorAngles[i][2]) {
													return new Object[] { i, colorArray, fractions };
												}
											}
										}
									}
									// Subtypes 1 and 2 search the rows from index 8 on, matching
									// column 0 against the subtype and column 1 against the scale
									// flag.
									if (_subType == 1 || _subType == 2) {
										int texture = FillPaintKit.getGradientScaleFlag(lib, 268435479, row);
										if (texture >= 0) {
											for (int i = 8; i < ShapeFactory.connectorAngles.length; i++) {
												if (_subType == ShapeFactory.connectorAngles[i][0] && texture == ShapeFactory.connectorAngles[i][1]) {
													return new Object[] { i, colorArray, fractions };
												}
											}
										}
									}
								}
							}
						}
						return new Object[] { -1, colorArray, fractions };
					}
					// A two-colour fill returns its first colour, a lightened copy and a second
					// colour. A missing first colour falls back to DEFAULT_COLOR.
					Color color = FillPaintKit.resolveFirstColor(lib, 268435479, row, scheme, 0);
					if (color == null) {
						color = FillPaintKit.DEFAULT_COLOR;
					}

					Color color2;
					// Subtype 0 derives the second colour by shading the first; other subtypes
					// read it directly, and a null falls back to white.
					if (subType == 0) {
						color2 = ColorUtil.applyShade(
								FillPaintKit.resolveFirstColor(lib,
										268435479, row, scheme,
										0), FillPaintKit.getGradientShade(
										lib, 268435479, row));
					} else {
						color2 = FillPaintKit.resolveSecondColor(lib, 268435479, row, scheme, 0);
					}
					if (color2 == null) {
						color2 = FillPaintKit.WHITE_COLOR;
					}
					return new Object[] { -1, new Color[] { color, FillPaintKit.lighten(color), color2 }, FillPaintKit.GRADIENT_FRACTIONS };
				}
			}
		}
		return settings;
	}

	/**
	 * 获取轮廓色.
	 *
	 * @return 轮廓色RGB值
	 */
	public int getOutlineColor() {
		// Follows the same steps as getShadowColor but uses the common line colour index and
		// passes 2 instead of 1 to resolveSolidColor. It has no hidden-fill case.
		if (mediator != null && mediator.getActiveCellSheet() != null) {
			SharedAttrLib lib = mediator.getActiveCellSheet().getParent().getSharedAttrLib();
			int index = ShapeFunctions.getCommonLineColor(lib, objects);
			if (index != -1 && AttrUtil.isSet(lib.getAttrValue(268435479, index, -233))) {
				if (!FillPaintKit.isFillOn(lib, 268435479, index))
					return 0xffffff;
				if (FillPaintKit.getFillType(lib, 268435479, index) == -1) {
					if (objects != null && objects[0] != null) {
						return FillPaintKit.resolveSolidColor(lib, 268435479, index, objects[0].getParent() != null ? objects[0].getParent().getColorScheme() : null, 0, 2).getRGB();
					}
				}
			}
		}
		return 0;
	}

	/**
	 * 获取轮廓色在调色板中的索引.
	 *
	 * @return 轮廓色在调色板中的索引
	 */
	public int getLineAttrIndex() {
		// findMatchingPreset and findFillIndex pass this index to FillPaintKit.getFillColor to get
		// the line colour.
		if (mediator != null && mediator.getActiveCellSheet() != null) {
			return ShapeFunctions.getCommonLineColor(mediator.getActiveCellSheet().getParent().getSharedAttrLib(), objects);
		}
		return -1;
	}

	/**
	 * 通过对象的属性查找预设的匹配项目.
	 *
	 * @return 返回预设的匹配项目索引
	 */
	public int findMatchingPreset() {
		// Needs the fields from setObjects, because the shadow, reflection, shine and spacing
		// values come from the load methods. A line colour and width match with the wrong shadow
		// ends the search with -1 instead of trying later presets.
		if (mediator == null || objects == null || objects.length == 0) {
			return -1;
		}
		// 首先获取对像的相关参数
		ShapeObject so = ShapeHelper.topLevelObjects(objects)[0];
		Color color = FillPaintKit.getFillColor(so.getShareAttLib(), 268435479, getLineAttrIndex());
		float width = getSpacing();
		int arrow = getActiveSheetIndex();
		int isOpen = getLayer();

		// Only a selection whose line-end and line-style indexes are both 0 can match a line
		// preset.
		if (arrow != 0 || isOpen != 0) {
			return -1;
		}

		// 是否预设的线条效果的预设ID
		for (int i = 0; i < 21; i++) {
			Object settings = ShapePresets.colorPresetAt(i);

			Color value1 = (Color)((Object[])settings)[0];
			float value2 = (Float)((Object[])settings)[1];
			float[] value3 = (float[])((Object[])settings)[2];
			if (colorsEqual(color, value1)
				&& width == value2) {
				if (value3 != null) {
					Color line =  Color.black;
					// line is always black, so any preset with shadow values requires a black
					// shadow colour.
					boolean hasShadowSettings = value3 != null && line != null;
					if (!hasShadowSettings && shadowPreset > 0) {
						continue;
					}
					// Every shadow value must equal the preset exactly. NaN fields, which mark
					// mixed values, never compare equal, so a mixed shadow fails.
					if (hasShadowSettings
						&& (!colorsEqual(line, shadowColor)
							|| shadowDirection != 1
							|| value3[0] != shadowAlpha
							|| shadowSizePercent != 100
							|| value3[2] != shadowOffsetX
							|| value3[3] != shadowOffsetY
							|| value3[4] != shadowAngle)) {
						return -1;
					}
				} else if (shadowPreset > 0) {
					return -1;
				}

				// Any reflection, shine or spacing preset above 0 rules out every line preset.
				if (reflectPreset> 0 || shinePreset > 0 || spacingLevel >0) return -1;

				return i;
			}
		}

		return -1;
	}

	@Override
	public boolean isEditable() {
		// True only when every object has data; a mix returns false, and so does an empty or null
		// selection.
		int len = objects == null ? 0 : objects.length;
		if (len == 0) return false;
		boolean editable = hasPictureData(objects[0]);
		for (int i = 1; i < len; i++) {
			if (editable != hasPictureData(objects[i])) {
				return false;
			}
		}
		return editable;
	}

	@Override
	public int getIndex() {
		// Returns the largest handle type among the expanded shapes. The first time the running
		// maximum equals 20 it is returned without checking the rest, and an empty selection gives
		// -1.
		ShapeObject[] shapes = ShapeHelper.expandObjects(objects);
		int len = shapes == null ? 0 : shapes.length;
	    int type = -1;
	    for (int i = 0; i < len; i++) {

	    	int is = ShapeHandleUtil.getHandleType(shapes[i]);
	        if (type < is) type = is;
	        if (type == 20) {
	            return type;
	        }
	    }
		return type;

	}

	/**
	 * 所选对象是否都是指定种类的图示.
	 *
	 * @param kind 0 任意图示, 1 非组织结构图, 2 组织结构图
	 * @return 是否都符合
	 */
	public boolean isAllDiagrams(int kind) {
		// A null array with kind 0..2 returns false, and an empty array returns true for every
		// kind. Kinds other than 0 and 1 use the organisation-chart test.
		if (objects == null && kind >= 0 && kind <= 2) {
			return false;
		}
		if (kind == 0) {
			for (int i = 0; i < objects.length; i++) {
				if (objects[i].getObjectType() != 21) {
					return false;
				}
			}
			return true;
		}
		if (kind == 1) {
			for (int i = 0; i < objects.length; i++) {
				if (objects[i].getObjectType() != 21 || objects[i].isOrganization() || objects[i].getNodeType() != 0) {
					return false;
				}
			}
			return true;
		}
		for (int i = 0; i < objects.length; i++) {
			if (objects[i].getObjectType() != 21 || !objects[i].isOrganization() || objects[i].getNodeType() != 0) {
				return false;
			}
		}
		return true;
	}

	/**
	 * 查找阴影的预设编号.
	 *
	 * @param table 阴影属性TABLE
	 * @param lib 对象所在的共享属性库
	 * @param row 属性在共享属性库中的行号
	 * @param _lib 属性所在的库索引
	 *
	 * @return 返回匹配项目在属性TABLE的索引
	 */
	protected int findShadowIndex(Object[] table, SharedAttrLib lib, int row, int _lib) {
		// Variants other than 1 and 2 count as 0. Variant 0 returns -1 when the shadow is on and 0
		// when it is off.
		int variant = CharAttrHelper.getVariant(lib, row, _lib);
		if (variant != 1 && variant != 2) {
			variant = 0;
		}
		if (variant == 0) {
			return CharAttrHelper.isItalic(lib, row, _lib) ? -1 : variant;
		}
		Color color = CharAttrHelper.getCharColor(lib, row, _lib);
		// Only a black shadow is matched against the table; any other colour, or null, returns -1.
		if (color != null && color.getRed() == 0 && color.getGreen() == 0 && color.getBlue() == 0) {
			CharAttrHelper.getMode(lib, row, _lib);
			int alpha = CharAttrHelper.getKerning(lib, row, _lib);
			float sizePercent = 0;
			float offsetX = CharAttrHelper.getGutter(lib, row, _lib);
			float offsetY = CharAttrHelper.getPadding(lib, row, _lib);
			float angle = CharAttrHelper.getMargin(lib, row, _lib);
			float skewX;
			float skewY;
			// Variant 2 compares its size and skews as 0, while variant 1 reads them from the
			// attribute.
			if (variant == 1) {
				sizePercent = CharAttrHelper.getPitch(lib, row, _lib);
				CharAttrHelper.getTilt(lib, row, _lib);
				skewX = CharAttrHelper.getSkew(lib, row, _lib);
				skewY = CharAttrHelper.getSlant(lib, row, _lib);
			} else {
				skewX = 0;
				skewY = 0;
			}
			int length = table.length;
			for (int i = 0; i < length; i++) {
				// Each table row has an Integer variant at 0 and a float[] at 2. Alpha is compared
				// by ShapePresets.alphaLevel bucket and not by exact value; size, skews, offsets
				// and angle use indexes 2, 4 to 8.
				int type = (Integer) ((Object[]) table[i])[0];
				float[] settings = (float[]) ((Object[]) table[i])[2];
				if (settings != null) {
					int level = ShapePresets.alphaLevel(alpha);
					int presetLevel = ShapePresets.alphaLevel((int) settings[1]);
					if (variant == type && level == presetLevel && sizePercent == settings[2] && skewX == settings[4]
							&& skewY == settings[5] && offsetX == settings[6] && offsetY == settings[7]
							&& angle == settings[8]) {
						return i;
					}
				}
			}
			return -1;
		}
		return -1;
	}

	@Override
	public void setObjects(ShapeObject[] os) {
		// The assignment to group inside the condition runs only for a non-empty array; otherwise
		// group keeps its value from the previous selection.
		this.objects = os;
		int _len = os == null ? 0 : os.length;
		if (_len > 0 && (group = CanvasUtil.getGroupOf(os[0])) != null) {
			inCanvas = true;
		} else{
			inCanvas = false;
		}

		//记录当前编辑器
		mediator = MainApp.getInstance().getActiveMediator();
		//检查三维参数
		loadThreeDAttrs();
		//检查阴影参数
		loadShadowAttrs();
		//查找阴影预设
		loadShadowPreset();
		//根据规则加上默认样式
		applyDefaultStyle();
		//检查艺术字参数
		loadWordArtAttrs();
		//载入图片属性
		loadPictureAttrs();

		// 设置倒影的模式
		loadReflectAttrs();
		// 外部阴影
		loadShineAttrs();

		//外框模糊
		loadSpacingAttr();

		containsTable();
	}

	@Override
	public void dispose() {
		//释放引用的编辑器
		mediator = null;
		//让引用的对象为空
		objects = null;
		// After dispose, the getters that need mediator or objects return their default values;
		// forceEditing is not cleared here.
		shadowColorOverride = null;
		threeDColor = null;
	}

	@Override
	public int getType() {
		return computeObjectType();
	}

	@Override
	public int getLayer() {
		// The line-style index from ShapeFunctions, or -1 without an active sheet; the preset
		// matchers require 0.
		if (mediator != null && mediator.getActiveCellSheet() != null) {
			return ShapeFunctions.getLineStyleIndex(mediator.getActiveCellSheet().getParent().getSharedAttrLib(), objects, true);
		}
		return -1;
	}

	@Override
	public int getDepth() {
		// Returns the 3D type from loadThreeDAttrs: 20 for no 3D, -1 for a mixed selection.
		return threeDType;
	}

	/**
	 * Works like findMatchingPreset but also compares the fill against 35 fill presets. It reads
	 * its colours through the library of objects[0], not the first top-level object.
	 */
	public int findFillIndex() {
		if (mediator == null || objects == null || objects.length == 0) {
			return -1;
		}
		// 首先获取对像的相关参数
		ShapeObject[] shapes = ShapeHelper.topLevelObjects(objects);
		if (shapes == null || shapes.length == 0) {
			return -1;
		}
		SharedAttrLib lib = objects[0].getShareAttLib();
		Color color = FillPaintKit.getFillColor(lib, 268435479, getLineAttrIndex());
		float width = getSpacing();
		int arrow = getActiveSheetIndex();
		int isOpen = getLayer();

		if (arrow != 0 || isOpen != 0) {
			return -1;
		}


		// Fill mode 1 is checked as a solid colour and mode 2 as a gradient; any other mode skips
		// every preset and returns -1.
		int fillMode = ShapeFunctions.getFillStyleCode(objects);
		Color fillColor = FillPaintKit.getFillColor(lib, 268435479, getColorIndex());
		Object[] gradientStyle = ShapeFunctions.getCommonFormatState(objects);

		// 是否预设的填充效果的预设ID
		for (int i = 0; i < 35; i++) {
			Object settings = ShapePresets.fillPresetAt(i);

			Color value1 = (Color)((Object[])settings)[0];
			float value2 = (Float)((Object[])settings)[1];
			Object value3 = ((Object[])settings)[2];
			// Preset element 2 is a Color or an Object[] gradient, and element 4 is an Object[] of
			// shadow values and line colour.
			Object[] value4 = (Object[])((Object[])settings)[4];

			 if (colorsEqual(color, value1)
				&& width == value2) {
				 if (fillMode == 1) {
					 if (value3 instanceof Color) {
						 if (!colorsEqual(fillColor, (Color)value3)) {
							 continue;
						 }
					 } else {
						 continue;
					 }
				 } else if (fillMode == 2) {
					 if (value3 instanceof Object[]) {
						 Object[] gradient1 = (Object[])value3;
						 // The gradient is rebuilt in the layout that settingsEqual expects:
						 // int[]{0,0,0}, 0, 270, the preset's colours, then its fractions.
						 Object[] gradient2 = new Object[] {
								 -1,
								 new int[]{0, 0, 0},
								 0,
								 270,
								 gradient1[1],
								 gradient1[0]
						 };
						 if (!settingsEqual(gradient2, gradientStyle)) {
							 continue;
						 }
					 } else {
						 continue;
					 }
				 } else {
					 continue;
				 }
				 if (value4 != null) {
					 float[] shadowSettings = (float[])value4[0];
					 Color line = (Color)value4[1];
					 boolean hasShadowSettings = shadowSettings != null && line != null;
					if (!hasShadowSettings && shadowPreset > 0) {
						continue;
					}
					if (hasShadowSettings && (
						!colorsEqual(line, shadowColor)
							|| shadowDirection != 1
							|| shadowSettings[0] != shadowAlpha
							|| shadowSizePercent != 100
							|| shadowSettings[2] != shadowOffsetX
							|| shadowSettings[3] != shadowOffsetY
							|| shadowSettings[4] != shadowAngle)) {
						return -1;
					}
				} else if (shadowPreset > 0) {
					return -1;
				}

				if (reflectPreset > 0 || shinePreset > 0 ||  spacingLevel > 0) {
					return -1;
				}
				return i;
			}
		}

		return -1;
	}

	/**
	 * 获取填充色.
	 *
	 * @return 填充色RGB值
	 */
	public int getFillColorValue() {
		// A null colour gives 0xffffff and no active sheet gives 0. No colour scheme is passed, so
		// scheme-based colours resolve without one.
		if (mediator != null && mediator.getActiveCellSheet() != null) {
			Color color = FillPaintKit.resolveSolidColor(mediator.getActiveCellSheet().getParent().getSharedAttrLib(), 268435479,
					getColorIndex(), null, 0, 1);
			return color != null ? color.getRGB() : 0xffffff;
		}
		return 0;
	}

	public ShapeObject[] getObjects() {
		return objects;
	}

	@Override
	public int getMode() {
		// Returns the objectKind shared by all selected objects, or 11 for an empty selection or
		// mixed kinds.
		int len = objects == null ? 0 : objects.length;
		if (len == 0) return 11;
		int type = objectKind(objects[0]);
		for (int i = 1; i < len; i++) {
			if (type != objectKind(objects[i])) return 11;
		}
		return type;
	}

	public boolean hasLayoutObject() {
		ShapeObject[] shapes = objects;
		int len = shapes == null ? 0 : shapes.length;
		for (int i = 0; i < len; i++) {
			// isGroupable limits the getGroupOf lookup to selections in a canvas. Object type 23
			// or layout type 6 also counts, as does a shape that SolidLinkUtils places in a sheet.
			if (objects[i].getObjectType() == 23
			 || objects[i].getLayoutType() == 6
			 || isGroupable() && CanvasUtil.getGroupOf(objects[i]).getLayoutType() == 6
			 || SolidLinkUtils.isInSheet(objects[i])) {
				return true;
			}
		}
		return false;
	}

	@Override
	public boolean isHidden() {
		return ShapeFunctions.anyNeedsFormat(objects);
	}

	public boolean isUpdating() {
		return updating;
	}

	@Override
	public boolean isFixed() {
		return ShapeFunctions.hasUnplayableMedia(objects);
	}

	public boolean isNoSelection() {
		// A null selection counts as no selection; otherwise ShapeFunctions.hasConnectableContent
		// decides.
		return objects == null ? true : ShapeFunctions.hasConnectableContent(objects);
	}

	@Override
	public int getCount() {
		// Writes the clamp back to the field, so a word-art mode outside 0..40 becomes -1 for
		// later reads as well.
		wordArtMode = wordArtMode < 0 || wordArtMode > 40 ? -1 : wordArtMode;
		return wordArtMode;
	}

	public boolean isPlaceholder() {
		return ShapeFunctions.hasUnresolvedFill(objects);
	}

	@Override
	public boolean isMovable() {
		return ShapeFunctions.hasLineShape(objects);
	}

	@Override
	public boolean isRotatable() {
		return ShapeFunctions.hasMovableShape(objects);
	}

	@Override
	public boolean isResizable() {
		// Returns hasSpecialShape from loadThreeDAttrs, true when any shape can take a 3D effect.
		return hasSpecialShape;
	}

	@Override
	public boolean isSelectable() {
		return true;
	}

	@Override
	public boolean isFlipped() {
		// True only for one object of type 18 whose content lock is 1.
		return objects == null ? false : objects.length == 1 && objects[0].getObjectType() == 18 &&
				objects[0].getContentLock() == 1 ? true : false;
	}

	@Override
	public boolean isLinked() {
		return objects == null ? false : true;
	}

	@Override
	public boolean isLocked() {
		// True when any selected object has type 23, a type that hasLayoutObject also accepts.
		if (objects == null) return false;
		for (int i = 0; i < objects.length; i++) {
			if (objects[i].getObjectType() == 23) {
				return true;
			}
		}
		return false;
	}

	@Override
	public boolean isPrintable() {
		if (objects == null) {
			return false;
		}
		for (int i = 0; i < objects.length; i++) {
			// Reads mediator.getView() for each object, so a non-null selection needs the
			// controller that setObjects stored.
			if (SolidLinkUtils.isSolidInComponent(objects[i], mediator.getView()))
				return true;
		}
		return false;
	}

	public void refresh() {}

	@Override
	public boolean isAnimated() {
		// Reads the active controller's current selection, not the stored objects, and needs the
		// first selected object to be type 10 while editing.
		ShapeObject[] selectedObjects = MainApp.getInstance().getActiveMediator().getSelectedObjects();
		if (selectedObjects == null) return false;
		boolean editAnimShapeFlag = selectedObjects[0].getObjectType() == 10 && isEditing();
		return editAnimShapeFlag;
	}

	public boolean isGrouped() {
		return ShapeFunctions.anyFormattable(objects);
	}

	@Override
	public boolean isGroupable() {
		return inCanvas;
	}

	public boolean isVisibleOnCanvas() {
		// A group inside a canvas returns false, and a selection in a canvas asks whether the
		// group can move in the view. Otherwise ShapeFunctions decides for the selected objects.
		if (objects != null) {
			// 组合对象在画布中
			if (group != null && CanvasUtil.containsCanvas(group)) {
				return false;
			}
			if (inCanvas) {
				return ShapeHandleUtil.isMovableInView(group, mediator.getView());
			}
		}
		if (mediator == null) return false;
		return ShapeFunctions.hasMovableNonTemplate(objects, mediator.getView());
	}

	public void setUpdating(boolean b) {
		updating = b;
	}

	/**
	 * Marks the state as one of text being edited whatever the view says (isEditing answers true):
	 * SSStateEdit sets it on the state it hands the toolbar after undoing a text edit.
	 */
	public void setSelected(boolean editing) {
		// The flag stays set until this is called with false; dispose does not reset it.
		forceEditing = editing;
	}

	/**
	 * 是否可以编辑文本
	 * @return 如果可以编辑文本返回TRUE
	 */
	public boolean canEditSelectionText() {
		// Uses the active controller's selection, or the active table's pivot value 21 when
		// nothing is selected. It returns false without a table, a controller or a selection.
		EditorController _mediator = MainApp.getInstance().getActiveMediator();
		ShapeObject[] shapes = null;
		if (_mediator != null) {
			shapes = _mediator.getSelectedObjects();
		}
		if(shapes != null && shapes.length>0){
			_mediator = MainApp.getInstance().getActiveMediator();
		} else {
			if (MainApp.getInstance().getActiveTable() == null) {
				return false;
			} else {
				_mediator = (EditorController)MainApp.getInstance().getActiveTable()
						.getPivotValue(21, null);
			}
		}
		if (_mediator == null)
			return false;
		shapes = _mediator.getSelectedObjects();
		if (shapes == null) {
			return false;
		}
		if (isPrintable()) {
			return false;
		}
		// While editing, the selection is taken again from the stored controller instead of
		// _mediator.
		if (isEditing()) {
			if (_mediator == null)
				return false;
			shapes = mediator.getSelectedObjects();
		}
		if (shapes == null) return false;
		int length = shapes.length;
		// A single type-21 object outside a canvas is editable unless it still shows default text.
		// Otherwise the text is editable when any selected shape lies in a canvas.
		if (length == 1 && shapes[0].getObjectType() == 21 && !inCanvas) {
			return !((CanvasObject) shapes[0]).isDefaultText();
		}
		for (int i = 0; i < length; i++) {
			if (CanvasUtil.getCanvasOf(shapes[i]) != null) {
				return true;
			}
		}
		return false;
	}

	/**
	 * 是否有鼠标插入点在文本中
	 * @return 如果有鼠标插入点在文本中时返回TRUE
	 */
	public boolean isEditing() {
		// The forced flag from setSelected wins; otherwise the active view's editing state
		// decides.
		if (forceEditing) {
			return true;
		}
		if (mediator != null && mediator.getView() != null) {
			boolean isEdit = mediator.getView().isEditing();
			ShapeObject[] shapes = mediator.getSelectedObjects();
			int length = shapes == null ? 0 : shapes.length;
			// A single type-15 object counts as editing only when the view's edit mode is 2.
			if (length == 1 && shapes[0].getObjectType() == 15) {
				//墨迹对象没有进入编辑状态而是进入书写墨迹状态
				isEdit = mediator.getView().getEditMode() == 2;
			}
			return isEdit;
		}
		return false;
	}

	public int getShadowPreset() {
		// 2000 means not loaded or an empty selection, -1 a mixed selection, and 0 no shadow, as
		// set by loadShadowPreset.
		return shadowPreset;
	}

	/** The selection's shadow type (loadShadowAttrs: 20 none, -1 when the shapes differ). */
	public int getShadowType() {
		return shadowType;
	}

}
