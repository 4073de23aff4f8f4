/*
 * Applies a SmartArt style by rewriting the fill, line, shadow and line-width attributes of each
 * direct child shape, then syncing each child's text font color. setStyle stores the style number
 * and then picks one of two paths. If the object has no SmartArt color, SmartArtColorizer recolors
 * it using its color type. Otherwise applyStyle picks a default line thickness (3 for style 2, 2
 * for every other value) and applyColors walks the children. Each attribute setter returns a new
 * library index, and the code writes it back onto the shape.
 */
package emo.graphics.smartart;

import app.editor.ShapeObject;
import app.editor2.TextObjectEditor;
import com.android.java.awt.Color;
import doc.model.api.Document2;
import emo.commonobj.PaintCache;
import emo.graphics.attr.BorderAttrHelper;
import emo.graphics.attr.CharAttrHelper;
import emo.graphics.objects.ShapeAttributeUtils;
import emo.simpletext.model.ESimpleAttributeSet;
import emo.simpletext.model.STAttrStyleManager;

//* SmartArt 图形样式的应用
public class SmartArtStyleApplier {


	/**
	 * Starts true when the shape's SmartArt border color is white. Types 10 and 24 add the case
	 * where the shape's leader equals the object's column number, and types 50, 72 and 73 are
	 * always true. No case turns a true result back to false.
	 */
	private static boolean isBorderOverride(ShapeObject txo, ShapeObject shape) {
		boolean flag = Color.white.equals(shape.getSmartArt_BorderColor());
		int smartArtType = txo.getSmartArt_Type();
		switch(smartArtType) {
		case 10:
		case 24:
			if (shape.getLeader() == txo.getColumnNumber()) {
				flag = true;
			}
			break;

		case 50:
		case 72:
		case 73:
			flag = true;
			break;

		default:
			break;
		}
		return flag;
	}

	/**
	 * 按子图形的SmartArt颜色设置填充、线条、阴影和线宽，
	 * 未指定线宽时使用 lineThickness
	 *  */
	private static void applyColors(ShapeObject txo, double lineThickness) {
		// With no children the method returns early, so applyFontColors is also skipped.
		ShapeObject[] children = txo.getDirectChild();
		if(children==null) {
			return;
		}
		Color lineColor, fillColor;
		for (int index = 0; index < children.length; index++) {
			ShapeObject shape = children[index];

			fillColor = shape.getSmartArt_FillColor();
			lineColor = shape.getSmartArt_BorderColor();

			// Linear shapes draw their line in the fill color, so a linear shape with a null fill
			// also gets a hidden line below.
			if(ShapeAttributeUtils.isLinearShape(shape)){
				lineColor = fillColor;
			}

			// A null color passes false to setVisible instead of setting a color.
			if(fillColor == null){//null
				shape.setFillAttLib(shape.getFillInfo().setVisible(shape.getShareAttLib(),shape.getFillAttRow(),
						shape.getFillAttLib(), false));
			} else {
				shape.setFillAttLib(shape.getFillInfo().getFillIndex(shape.getShareAttLib(),shape.getFillAttRow(),
						shape.getFillAttLib(), fillColor));
			}

			PaintCache paintInfo = shape.getLineInfo();

			if(lineColor == null){
				shape.setLineOtherLib(paintInfo.setVisible(shape.getShareAttLib(), shape.getFillAttRow(), shape.getLineOtherLib(), false));
			} else {
				shape.setLineOtherLib(paintInfo.getFillIndex(shape.getShareAttLib(), shape.getFillAttRow(), shape.getLineOtherLib(), lineColor));

				// A gray shadow of size 21 is added only for style 2, and only to shapes whose
				// line is visible.
				if (isBorderOverride(txo, shape) && txo.getSmartArt_Style() == 2) {
					shape.setShadowAttLib(CharAttrHelper.setSize(shape.getShareAttLib(), shape.getShadowAttRow(), shape.getShadowAttLib(), 21));
					shape.setShadowAttLib(CharAttrHelper.setColorAttr(shape.getShareAttLib(), shape.getShadowAttRow(), shape.getShadowAttLib(), new Color(153, 153, 153)));
				}

				// A positive SmartArt border width wins; zero or a negative width falls back to
				// lineThickness, so a width of 0 under style 2 yields 3.
				if (shape.getSmartArt_borderWidth() > 0) {
					shape.setLineAttLib(
							BorderAttrHelper.setRadius(shape.getShareAttLib(),
							shape.getLineAttRow(),
							shape.getLineAttLib(), (float)shape.getSmartArt_borderWidth()));
				} else {
					shape.setLineAttLib(
							BorderAttrHelper.setRadius(shape.getShareAttLib(),
							shape.getLineAttRow(),
							shape.getLineAttLib(), (float)lineThickness));
				}
			}
		}

		// Font colors are applied to every child, including those whose fill or line was hidden
		// above.
		applyFontColors(children);
	}

	/***
	 * 将各图形文本的字体颜色设为其SmartArt字体颜色
	 */
	protected  static void applyFontColors(ShapeObject[] shapeObject) {
		// Shapes that carry no TextObjectEditor are skipped.
		for (int z = 0; z < shapeObject.length; z++) {
			ShapeObject shape = shapeObject[z];

			Color fontColor = shape.getSmartArt_FontColor();
			TextObjectEditor tEditor = (TextObjectEditor)shape.getDataByPointer();
			if (tEditor != null) {
				Document2 doc = tEditor.getEWord().getDocument();
				STAttrStyleManager saManager = doc.getAttributeStyleManager();
				// Only the color of the leaf at the editor's start offset is checked, yet a
				// mismatch rewrites the whole range.
				if (saManager.getFontColor(doc.getLeaf(tEditor.getStartOffset())) != fontColor) {
					ESimpleAttributeSet set = new ESimpleAttributeSet();
					saManager.setFontColor(set, fontColor);
					// The length is end minus start, so the new color covers the editor's entire
					// text span.
					doc.setLeafAttributes(tEditor.getStartOffset(), tEditor.getEndOffset() - tEditor.getStartOffset(), set);
				}
			}
		}
	}

	/*设置样式*/
	public static void setStyle(ShapeObject txo, int style) {
		txo.setSmartArt_Style(style);
		// When there is no SmartArt color, the colorizer redoes the coloring in full; otherwise
		// only the style-driven attributes are reapplied.
		if (!txo.hasSmartArtColor()) {
			SmartArtColorizer.recolorSmartArt(txo, txo.getSmartArt_ColorType());
		} else {
			applyStyle(txo);
		}
	}

	private static void applyStyleTwo(ShapeObject txo) {
		double lineWidth = 2;
		applyColors(txo, lineWidth);
	}

	private static void applyStyleThree(ShapeObject txo) {
		double lineWidth = 3;
		applyColors(txo, lineWidth);
	}

	protected static void applyStyle(ShapeObject txo) {
		int style = txo.getSmartArt_Style();
		// Style 1 and every unlisted value share thickness 2; only style 2 gets thickness 3 and
		// the shadow in applyColors.
		switch(style) {
		case 1:
			applyStyleTwo(txo);
			break;

		case 2:
			applyStyleThree(txo);
			break;

		default:
			applyStyleTwo(txo);
			break;

		}
	}

}
