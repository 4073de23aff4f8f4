/*
 * Static helpers that reduce a selection of shapes to one attribute index in a SharedAttrLib,
 * keeping only the values every selected shape has in common, and that test whether the shapes
 * agree on arrow, cell-position or shared-index settings. Most combine methods first flatten the
 * selection with ShapeHelper.expandObjects. The per-value combiners then commit a row built from
 * the first shape and commit one temporary row per further shape, removing each key whose value
 * differs, so the returned index holds only the values all shapes share. The shadow, three-D and
 * text combiners copy the result into another row when the source row is 201326602, and most
 * methods return -1 when nothing can be combined.
 */
package emo.graphics.function;

import app.editor.ShapeObject;
import emo.commonkit.ShapeHelper;
import emo.commonkit.AttributeChecker;
import emo.commonkit.FillPaintKit;
import emo.commonkit.TextAttrUtil;
import emo.commonobj.Picture;
import emo.doors.SharedAttrLib;
import emo.graphics.attr.CharAttrHelper;
import emo.graphics.wordart.WordArt;

/**
 * ShapeFunctions 的属性组合子功能
 * <p>包括各种 combine*Attr 方法。</p>
 */
public class ShapeAttrCombiner {

	/**
	 *是否允许设置箭头尺寸，即所有选定图形都允许设置箭头尺寸.
	 */
	public static boolean allArrowOK(ShapeObject[] shs) {
		// The array must hold at least one shape, since element 0 is read without a length check;
		// a single shape simply reports its own isArrowOK value.
		boolean result = shs[0].getShapeByPointer().isArrowOK();
		for (int i = 1, len = shs.length; i < len; i++) {
			// Once any shape refuses arrows the method returns false at once, so later shapes are
			// not checked.
			if (!(result && shs[i].getShapeByPointer().isArrowOK())) {
				return false;
			}
		}
		return result;
	}

	/**
	 *返回图形的填充属性.
	 */
	public static int combineFillAttr(SharedAttrLib library, ShapeObject[] objs) {
		// The common fill type from ShapeFunctions is the base index; it is passed as the
		// attribute argument of setInt below, so the fill style is added to it rather than
		// replacing it.
		int fillType = ShapeFunctions.getCommonFillType(library, objs);
		int fillStyle = commonFillAttr(library, objs);

		// commonFillAttr returns -1 when the shapes disagree on fill type, and in that case the
		// base fill type is returned without key -232.
		if(fillStyle != -1) {
			fillType = library.setInt(268435479, fillType, -232, fillStyle);
		}

		return fillType;
	}

	/**
	 *获取选中图形的公有线属性，
	 */
	public static int combineLineAttr(SharedAttrLib library, ShapeObject[] objs) {
		int style = ShapeFunctions.getCommonLineStyle(library, objs);
		// Starts at -1 so that a selection with no common line style, end type or width yields -1;
		// each setInt or setFloat call below passes the previous attr on and returns the updated
		// index.
		int attr = -1;

		if(style != -1) {
			// All three setters write into the line attribute row of the first shape, so that row
			// is used for the whole selection.
			attr = library.setInt(objs[0].getLineAttRow(), -1, -202, style);
		}

		style = ShapeFunctions.getLineEndType(library, objs);

		if(style != -1) {
			attr = library.setInt(objs[0].getLineAttRow(), attr, -201, style);
		}

		// A width of -1 is treated like the int getters' -1, meaning the shapes do not share a
		// width.
		float width = ShapeFunctions.getCommonLineWidth(library, objs);

		if(width != -1) {
			attr = library.setFloat(objs[0].getLineAttRow(), attr, -200, width);
		}

		return attr;
	}

	/**
	 *按属性获取共有线颜色，如果图形间没有共同线色，则属性值无效.
	 */
	public static int combineShapeAttr(SharedAttrLib library, ShapeObject[] objs) {
		return ShapeFunctions.getCommonLineColor(library, objs);
	}

	/**
	 *获取图像属性，按请求属性的图像属性进行索引设置.
	 */
	public static int combinePictureAttr(SharedAttrLib library, ShapeObject[] objs) {
		// Expanding first means the shapes inside groups are compared, not the groups themselves.
		objs = ShapeHelper.expandObjects(objs);
		int length = objs != null ? objs.length : 0;
		objs = ShapeFunctions.filterContentObjects(objs);
		// Comparing the count before and after filtering rejects mixed selections: for example, 3
		// expanded objects of which 2 are picture content gives 2 != 3 and returns -1.
		if(objs == null || objs.length == 0 || objs.length != length) {
			return -1;
		}
		length = objs.length;

		Picture[] pictures = new Picture[length];
		for(int i = 0; i < length; i++) {
			pictures[i] = (Picture) objs[i].getDataByPointer();
		}

		int mode = pictures[0].getMode();
		int lum = pictures[0].getLumInt();
		int contrast = pictures[0].getContrastInt();

		// A three-key row seeded from the first picture; keys removed in the loop below drop out
		// of the committed result.
		int pictureRow = library.newAttrRow(3);
		library.setIntAttr(pictureRow, -438, mode);
		library.setIntAttr(pictureRow, -437, lum);
		library.setIntAttr(pictureRow, -436, contrast);

		int result = library.commit(pictureRow, 268435475, -1);

		// For each further picture a temporary row removes every key whose value differs from the
		// first picture, and committing it against the running result narrows the index. With
		// three pictures where only the third has a different contrast, the pass for i = 1 removes
		// nothing and the pass for i = 2 removes key -436, leaving mode and luminance.
		if(length > 1) {
			for(int i = 1; i < length; i++) {
				int temp = library.newTempRow(-1);

				if(mode != pictures[i].getMode()) {
					library.removeKey(temp, -438);
				}
				if(lum != pictures[i].getLumInt()) {
					library.removeKey(temp, -437);
				}
				if(contrast != pictures[i].getContrastInt()) {
					library.removeKey(temp, -436);
				}
				result = library.commit(temp, 268435475, result);
			}
		}
		return result;
	}

	/**
	 *获取阴影属性，按选中图形的阴影属性进行索引设置.
	 */
	public static int combineShadowAttr(SharedAttrLib library, ShapeObject[] objs) {
		// Every expanded shape must match the first one exactly; there is no partial merge as in
		// the picture or basic combiners.
		objs = ShapeHelper.expandObjects(objs);
		if(objs == null || objs.length == 0) {
			return -1;
		}

		int length = objs.length;
		int[] shadowRows = new int[length];
		int[] shadowAttrs = new int[length];

		for(int i = 0; i < length; i++) {
			shadowRows[i] = objs[i].getShadowAttRow();
			shadowAttrs[i] = objs[i].getShadowAttLib();
		}

		int shadowRow = shadowRows[0];
		int shadowAttr = shadowAttrs[0];

		if(length > 1) {
			for(int i = 1; i < length; i++) {
				// Each shape is compared with shape 0, not with the previous shape, so one
				// mismatch anywhere returns -1.
				if(!CharAttrHelper.isSameShadowAttr(library, shadowRows[0], shadowAttr,
						shadowRows[i], shadowAttrs[i])) {
					return -1;
				}
			}
		}

		// When the first shape's shadow row is 201326602, the attribute is copied into row
		// 268435481 and the copy's index is returned; otherwise the first shape's own index is
		// returned.
		if(shadowRow == 201326602) {
			shadowAttr = library.copyAttr(201326602, shadowAttr, 268435481, -1, false);
		}

		return shadowAttr;
	}

	/**
	 *获取基本属性，按选中图形的基本属性进行索引设置.
	 */
	public static int combineBasicAttr(SharedAttrLib library, ShapeObject[] objs) {
		objs = ShapeHelper.expandObjects(objs);
		if(objs == null || objs.length == 0) {
			return -1;
		}

		int length = objs.length;

		// The seven basic values are read from the first shape only; the loop below removes those
		// that any other shape does not share.
		float rotateAngle = objs[0].getRotateAngle();
		int hide = objs[0].getHide();
		// The flip flags are stored as 1 or 0 so they can go into int attributes and be compared
		// with the same form of the other shapes' flags.
		int xor = objs[0].isHorizontalFlip() ? 1 : 0;
		int yor = objs[0].isVerticalFlip() ? 1 : 0;
		int lockRatio = objs[0].getLockRatio();
		int halfDrag = objs[0].getHalfDrag();
		int printMode = objs[0].getPrintMode();

		int basicRow = library.newAttrRow(7);
		library.setFloatAttr(basicRow, -457, rotateAngle);
		library.setIntAttr(basicRow, -294, hide);
		library.setIntAttr(basicRow, -415, xor);
		library.setIntAttr(basicRow, -416, yor);
		library.setIntAttr(basicRow, -417, lockRatio);
		library.setIntAttr(basicRow, -418, halfDrag);
		library.setIntAttr(basicRow, -419, printMode);

		int basicAttr = library.commit(basicRow, 268435471, -1);

		if(length > 1) {
			for(int i = 1; i < length; i++) {
				int temp = library.newTempRow(-1);
				// Rotation angles are compared as floats with !=, so angles that differ only
				// slightly still count as different and key -457 is dropped.
				if(rotateAngle != objs[i].getRotateAngle()) {
					library.removeKey(temp, -457);
				}
				if(hide != objs[i].getHide()) {
					library.removeKey(temp, -294);
				}
				if(xor != (objs[i].isHorizontalFlip() ? 1 : 0)) {
					library.removeKey(temp, -415);
				}
				if(yor != (objs[i].isVerticalFlip() ? 1 : 0)) {
					library.removeKey(temp, -416);
				}
				if(lockRatio != objs[i].getLockRatio()) {
					library.removeKey(temp, -417);
				}
				if(halfDrag != objs[i].getHalfDrag()) {
					library.removeKey(temp, -418);
				}
				if(printMode != objs[i].getPrintMode()) {
					library.removeKey(temp, -419);
				}
				// Each commit takes the previous basicAttr, so keys removed for earlier shapes
				// stay removed; the result only loses keys as more shapes are processed.
				basicAttr = library.commit(temp, 268435471, basicAttr);
			}
		}
		return basicAttr;
	}

	/**
	 *获取文本属性，按选中图形的文本属性进行索引设置.
	 */
	public static int combineTextAttr(SharedAttrLib library, ShapeObject[] objs) {
		objs = ShapeHelper.expandObjects(objs);
		if(objs == null || objs.length == 0) {
			return -1;
		}

		int length = objs.length;
		int[] textRows = new int[length];
		int[] textAttrs = new int[length];

		for(int i = 0; i < length; i++) {
			textRows[i] = objs[i].getTextAttRow();
			textAttrs[i] = objs[i].getTextAttLib();
		}

		// A single shape skips the comparison block and returns its own text index, apart from the
		// copy below.
		int textRow = textRows[0];
		int textAttr = textAttrs[0];

		if(length > 1) {
			// The first shape's text attribute state is switched off while the others are compared
			// and merged, and is switched back on for originalAttr after the loop; textAttr itself
			// changes during the loop, so the original index has to be kept separately.
			library.setAttrState(textRow, textAttr, false);

			// The thirteen reference values come from the first shape through TextAttrUtil, and
			// each is compared with the same getter for every other shape.
			int align = TextAttrUtil.getAlign(library, textRow, textAttr);
			float f1 = TextAttrUtil.getFirstIndent(library, textRow, textAttr);
			float f2 = TextAttrUtil.getLeftIndent(library, textRow, textAttr);
			float f3 = TextAttrUtil.getRightIndent(library, textRow, textAttr);
			float f4 = TextAttrUtil.getLineSpace(library, textRow, textAttr);
			boolean autoFit = TextAttrUtil.isAutoFit(library, textRow, textAttr);
			boolean wrap = TextAttrUtil.isBestWrap(library, textRow, textAttr);
			boolean underline = TextAttrUtil.isUnderline(library, textRow, textAttr);
			int line = TextAttrUtil.getLine(library, textRow, textAttr);
			int textDir = TextAttrUtil.getTextDir(library, textRow, textAttr);
			int anchor = TextAttrUtil.getAnchor(library, textRow, textAttr);
			int vertical = TextAttrUtil.getVertical(library, textRow, textAttr);
			int wordArt = TextAttrUtil.getWordArt(library, textRow, textAttr);
			int originalAttr = textAttr;

			for(int i = 1; i < length; i++) {
				int temp = library.newTempRow(-1);
				if(align != TextAttrUtil.getAlign(library, textRows[i], textAttrs[i])) {
					library.removeKey(temp, -423);
				}
				if(f1 != TextAttrUtil.getFirstIndent(library, textRows[i], textAttrs[i])) {
					library.removeKey(temp, -428);
				}
				if(f2 != TextAttrUtil.getLeftIndent(library, textRows[i], textAttrs[i])) {
					library.removeKey(temp, -427);
				}
				if(f3 != TextAttrUtil.getRightIndent(library, textRows[i], textAttrs[i])) {
					library.removeKey(temp, -426);
				}
				if(f4 != TextAttrUtil.getLineSpace(library, textRows[i], textAttrs[i])) {
					library.removeKey(temp, -425);
				}
				if(autoFit != TextAttrUtil.isAutoFit(library, textRows[i], textAttrs[i])) {
					library.removeKey(temp, -429);
				}
				if(wrap != TextAttrUtil.isBestWrap(library, textRows[i], textAttrs[i])) {
					library.removeKey(temp, -430);
				}
				if(underline != TextAttrUtil.isUnderline(library, textRows[i], textAttrs[i])) {
					library.removeKey(temp, -424);
				}
				if(line != TextAttrUtil.getLine(library, textRows[i], textAttrs[i])) {
					library.removeKey(temp, -259);
				}
				if(textDir != TextAttrUtil.getTextDir(library, textRows[i], textAttrs[i])) {
					library.removeKey(temp, -258);
				}
				if(anchor != TextAttrUtil.getAnchor(library, textRows[i], textAttrs[i])) {
					library.removeKey(temp, -255);
				}
				if(vertical != TextAttrUtil.getVertical(library, textRows[i], textAttrs[i])) {
					library.removeKey(temp, -362);
				}
				if(wordArt != TextAttrUtil.getWordArt(library, textRows[i], textAttrs[i])) {
					library.removeKey(temp, -256);
				}
				// Unlike the picture and basic combiners, the commit uses the first shape's text
				// row rather than a fixed row number, and it chains on the previous textAttr.
				textAttr = library.commit(temp, textRow, textAttr);
			}
			library.setAttrState(textRow, originalAttr, true);
		}

		// As with shadows, a text row of 201326602 makes the merged attribute be copied into row
		// 268435470 before it is returned.
		if(textRow == 201326602) {
			textAttr = library.copyAttr(201326602, textAttr, 268435470, -1, false);
		}
		return textAttr;
	}


	/**
	 *返回三维属性.
	 */
	public static int combineThreeDAttr(SharedAttrLib library, ShapeObject[] objs) {
		objs = ShapeHelper.expandObjects(objs);
		if(objs == null || objs.length == 0) {
			return -1;
		}
		int length = objs.length;
		int[] threeDRows = new int[length];
		int[] threeDAttrs = new int[length];

		for(int i = 0; i < length; i++) {
			threeDRows[i] = objs[i].getThreeDAttRow();
			threeDAttrs[i] = objs[i].getThreeDAttLib();
		}

		int threeDRow = threeDRows[0];
		int threeDAttr = threeDAttrs[0];

		if(length > 1) {
			for(int i = 1; i < length; i++) {
				// Like the shadow combiner, the whole three-D attribute must match shape 0 for
				// every shape, otherwise -1 is returned.
				if(!AttributeChecker.isSameThreeDAttr(library, threeDRows[0], threeDAttr,
						threeDRows[i], threeDAttrs[i])) {
					return -1;
				}
			}
		}

		// A three-D row of 201326602 makes the attribute be copied into row 268435480 before it is
		// returned.
		if(threeDRow == 201326602) {
			threeDAttr = library.copyAttr(201326602, threeDAttr, 268435480, -1, false);
		}

		return threeDAttr;
	}

	/**
	 *获取公共艺术字属性.
	 */
	public static int combineWordArtAttr(SharedAttrLib library, ShapeObject[] objs) {
		objs = ShapeHelper.expandObjects(objs);
		int length = objs != null ? objs.length : 0;
		// Filtering after recording the expanded count returns -1 unless every expanded object is
		// word art, in the same way as combinePictureAttr.
		objs = ShapeFunctions.filterWordArtObjects(objs);
		if(objs == null || objs.length == 0 || objs.length != length) {
			return -1;
		}
		length = objs.length;

		WordArt[] wordArts = new WordArt[length];
		for(int i = 0; i < length; i++) {
			wordArts[i] = (WordArt) objs[i].getShapeByPointer();
		}

		int wordArtIsErect = wordArts[0].getIntWordArtIsErect();
		int wordArtIsEvenHigh = wordArts[0].getIntWordArtIsEvenHigh();
		int wordArtAlign = wordArts[0].getWordArtAlign();
		float wordArtPitch = wordArts[0].getWordArtPitch();

		// Four keys are seeded from the first word-art shape; the loop below removes each one that
		// differs on any later shape.
		int wordArtAttrRow = library.newAttrRow(4);
		library.setIntAttr(wordArtAttrRow, -362, wordArtIsErect);
		library.setIntAttr(wordArtAttrRow, -433, wordArtIsEvenHigh);
		library.setIntAttr(wordArtAttrRow, -329, wordArtAlign);
		library.setFloatAttr(wordArtAttrRow, -432, wordArtPitch);

		int wordArtAttr = library.commit(wordArtAttrRow, 268435476, -1);

		if(length > 1) {
			for(int i = 1; i < length; i++) {
				int temp = library.newTempRow(-1);
				if(wordArtIsErect != wordArts[i].getIntWordArtIsErect()) {
					library.removeKey(temp, -362);
				}
				if(wordArtIsEvenHigh != wordArts[i].getIntWordArtIsEvenHigh()) {
					library.removeKey(temp, -433);
				}
				if(wordArtAlign != wordArts[i].getWordArtAlign()) {
					library.removeKey(temp, -329);
				}
				if(wordArtPitch != wordArts[i].getWordArtPitch()) {
					library.removeKey(temp, -432);
				}
				// Chaining each commit on the previous wordArtAttr keeps every earlier removal in
				// the result.
				wordArtAttr = library.commit(temp, 268435476, wordArtAttr);
			}
		}
		return wordArtAttr;
	}

	/**
	 * 返回公有的填充属性，如果图形间有公共填充属性，则参考属性有效.
	 */
	public static int commonFillAttr(SharedAttrLib library, ShapeObject[] objs) {
		// Null elements after index 0 are skipped, so they neither match nor break the common fill
		// type.
		if(null == objs) {
			return -1;
		}
		// The fill type of shape 0 is the reference, and any non-null shape with a different type
		// makes the whole result -1.
		int result = objs[0] != null ? FillPaintKit.getFillType(library, objs[0].getFillAttRow(), objs[0].getFillAttLib()) : -1;
		for(int i = 1, len = objs.length; i < len; i++) {
			if(objs[i] == null) {
				continue;
			}
			if(FillPaintKit.getFillType(library, objs[i].getFillAttRow(), objs[i].getFillAttLib()) != result) {
				return -1;
			}
		}
		return result;
	}

	/**
	 *判断组合图形中所有图形是否具有相同的起始箭头尺寸.
	 */
	public static boolean isSameBeginArrowSize(ShapeObject[] shs) {
		// Each arrow test below reads its value through getShapeByPointer, needs a non-empty
		// array, and returns false at the first shape that differs from shape 0.
		int sz = shs[0].getShapeByPointer().getBeginArrowSize();
		for (int i = 1, len = shs.length; i < len; i++) {
			if (sz != shs[i].getShapeByPointer().getBeginArrowSize()) {
				return false;
			}
		}
		return true;
	}
	/**
	 *判断组合图形中所有图形是否具有相同的起始箭头样式.
	 */
	public static boolean isSameBeginArrowStyle(ShapeObject[] shs) {
		int style = shs[0].getShapeByPointer().getBeginArrowStyle();
		for (int i = 1, len = shs.length; i < len; i++) {
			if (style != shs[i].getShapeByPointer().getBeginArrowStyle()) {
				return false;
			}
		}
		return true;
	}
	/**
	 *判断组合图形中所有图形是否具有相同的末端箭头尺寸.
	 */
	public static boolean isSameEndArrowSize(ShapeObject[] shs) {
		int sz = shs[0].getShapeByPointer().getEndArrowSize();
		for (int i = 1, len = shs.length; i < len; i++) {
			if (sz != shs[i].getShapeByPointer().getEndArrowSize()) {
				return false;
			}
		}
		return true;
	}
	/**
	 *判断组合图形中所有图形是否具有相同的末端箭头样式.
	 */
	public static boolean isSameEndArrowStyle(ShapeObject[] shs) {
		int style = shs[0].getShapeByPointer().getEndArrowStyle();
		for (int i = 1, len = shs.length; i < len; i++) {
			if (style != shs[i].getShapeByPointer().getEndArrowStyle()) {
				return false;
			}
		}
		return true;
	}

	/**
	 * 判断所有图形的各项属性是否共用同一索引
	 * @param os 图形数组
	 * @return 每项属性是否相同的标志
	 */
	public static boolean[] getSharedAttrFlags(ShapeObject[] os) {
		// The eleven flags mean, in order: shared attribute index, fill, line, other line, shadow,
		// three-D, text, picture index, word-art index, reflection and shine. Each starts true and
		// only ever turns false.
		boolean[] flags = {true, true, true, true, true, true, true, true, true, true, true};
		int contentVer = os[0].getSharedAttrIndex();

		int fill = os[0].getFillAttLib();
		int line = os[0].getLineAttLib();
		int lineOther = os[0].getLineOtherLib();
		int shadow = os[0].getShadowAttLib();
		int threeD = os[0].getThreeDAttLib();
		int text = os[0].getTextAttLib();
		int qdpic = -1;
		if(os[0].getDataByPointer() instanceof Picture){
			qdpic = ((Picture) os[0].getDataByPointer()).getSharedAttrIndex();
		}
		// The picture flag starts false when the first object's data is not a Picture; likewise
		// the word-art flag starts false when its shape is not WordArt, so those two flags are
		// true only when every shape is of that kind with the same index.
		if(qdpic == -1) {
			flags[7] = false;
		}
		int wordArt = -1;
		if(os[0].getShapeByPointer() instanceof WordArt){
			wordArt = ((WordArt) os[0].getShapeByPointer()).getSharedAttrIndex();
		}
		if(wordArt == -1) {
			flags[8] = false;
		}
		int reflect = os[0].getReflectAttLib();
		int fascia = os[0].getShineAttLib();

		// A flag that is already false is never checked again, so with one shape the loop does not
		// run and every flag other than 7 and 8 stays true.
		for (int i = 1; i < os.length; i++) {
			if (flags[0] && contentVer != os[i].getSharedAttrIndex()) {
				flags[0] = false;
			}

			if (flags[1] && fill != os[i].getFillAttLib()) {
				flags[1] = false;
			}
			if (flags[2] && line != os[i].getLineAttLib()) {
				flags[2] = false;
			}
			if (flags[3] && lineOther != os[i].getLineOtherLib()) {
				flags[3] = false;
			}
			if (flags[4] && shadow != os[i].getShadowAttLib()) {
				flags[4] = false;
			}
			if (flags[5] && threeD != os[i].getThreeDAttLib()) {
				flags[5] = false;
			}
			if (flags[6] && text != os[i].getTextAttLib()) {
				flags[6] = false;
			}
			if(flags[7]) {
				if(os[i].getDataByPointer() instanceof emo.commonobj.Picture){
					if(qdpic != ((Picture) os[i].getDataByPointer()).getSharedAttrIndex()) {
						flags[7] = false;
					}
				} else {
					flags[7] = false;
				}
			}
			if(flags[8]) {
				if(os[i].getShapeByPointer() instanceof WordArt){
					if(wordArt != ((WordArt) os[i].getShapeByPointer()).getSharedAttrIndex()) {
						flags[8] = false;
					}
				} else {
					flags[8] = false;
				}
			}
			if(flags[9] && reflect != os[i].getReflectAttLib()) {
				flags[9] = false;
			}
			if(flags[10] && fascia != os[i].getShineAttLib()) {
				flags[10] = false;
			}
		}
		return flags;
	}

	/**
	 *判断所有图形是否具有相同的单元格位置.
	 */
	public static boolean isSameCellPosition(ShapeObject[] shs) {
		// Needs a non-empty array, and returns true only when every shape has the same cell
		// position as shape 0.
		int cellPosition = shs[0].getCellPosition();
		for (int i = 1, len = shs.length; i < len; i++) {
			if (cellPosition != shs[i].getCellPosition()) {
				return false;
			}
		}
		return true;
	}
}
