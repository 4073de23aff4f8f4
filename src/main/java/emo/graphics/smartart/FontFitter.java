/*
 * Fits the font size of a SmartArt node's text to its text box and shares that size with the
 * node's peer shapes. fitTextToShape steps the size up or down, laying the text out again each
 * step, until the content height crosses the space left inside the insets; for vertical text the
 * width is used instead. The result is kept within 8 to 65, lowered to the smallest maximum size
 * recorded by the peers that collectChildren picks from the SmartArt canvas, then written to the
 * text and copied to those peers. The static flags carry the step direction between loop passes,
 * and applyingFont makes autoFit return early while peers are being updated.
 */
package emo.graphics.smartart;

import app.editor.ShapeObject;
import app.editor2.TextObjectEditor;
import doc.model.api.Document2;
import app.layout.PageContainerView;
import app.layout.SimpleRootView;

import com.android.java.awt.geom.Point2D;
import com.android.java.awt.geom.RectangularShape;
import com.android.java.awt.Graphics;

import emo.commonkit.TextAttrUtil;
import emo.commonpg.PgTextUtils;
import emo.commonpg.ViewChange;
import emo.graphics.objects.CanvasObject;
import emo.graphics.function.ShapeFunctions;
import emo.simpletext.model.ESimpleAttributeSet;
import emo.wp.control.TextObject;

import java.util.Vector;

/**
 * 功能:自动缩放内部字号
 */
public class FontFitter {

	// 防止缩小时无限循环
	private static boolean shrinking;
	// 防止放大时无限循环
	private static boolean growing;
	// 防止同级别图形，进行统一字号时发生无限重排
	private static boolean applyingFont;

	/**
	 * 自动缩放
	 * 
	 * @param ins
	 *            ShapeObject
	 */
	public static void autoFit(ShapeObject ins) {
		// 如果未启用自动缩放功能退出
		if ((PgTextUtils.autoFitFlags & 1) == 0
				&& (PgTextUtils.autoFitFlags & 2) == 0
				&& !ins.isObjectResize()) 
			return;

		// 正在应用字号或正在更新SmartArt不进行自动适应
		if (applyingFont || SmartArtTextHandler.isUpdating())
			return;

		// Runs only when flag bit 1 or 2 is set or the object was resized; false means each
		// updated peer is laid out again at once.
		fitTextToShape(ins, false);
	}

	/**
	 * 具体计算自动适应
	 * 
	 * @param ins
	 *            ShapeObject 要计算处理的图形
	 */
	protected static void fitTextToShape(ShapeObject ins,
			boolean isFitAll) {
		// 非SmartArt形状结束
		if ((ins.getSmartArt_NodeType() != 4
				&& ins.getSmartArt_NodeType() != 6))
			return;

		// 非TextObjectEditor，则结束计算，它不能按照文本类型的图形处理

		if (!(ins.getDataByPointer() instanceof TextObjectEditor))
			return;

		// 已经修改了字号，则不再自动调整
		if (ins.hasChangeFontSize())
			return;

		TextObjectEditor textElement = (TextObjectEditor) ins
				.getDataByPointer();

		Document2 document = textElement.getEWord().getDocument();
		// The starting size is read from the leaf at the range start, so with mixed sizes the
		// first run's size is used.
		long offset = textElement.getRange().getStartOffset(document);
		float fontSize = document.getAttributeStyleManager().getFontSize(
				document.getLeaf(offset));

		RectangularShape size = ins.getDefaultTextSize();
		if (ins.isTextFullSize()) {
			size = ins.getTextFullSize();
		}
		// Available extent is the text box minus the top and bottom insets; width likewise minus
		// the left and right insets.
		float height = (float) size.getHeight()
				- TextAttrUtil.getTopInset(ins.getShareAttLib(),
						ins.getTextAttRow(), ins.getTextAttLib())
				- TextAttrUtil.getBottomInset(ins.getShareAttLib(),
						ins.getTextAttRow(), ins.getTextAttLib());
		float width = (float) size.getWidth()
				- TextAttrUtil.getLeftInset(ins.getShareAttLib(),
						ins.getTextAttRow(), ins.getTextAttLib())
				- TextAttrUtil.getRightInset(ins.getShareAttLib(),
						ins.getTextAttRow(), ins.getTextAttLib());
		String showString = textElement.getTextString();

		// createTextView also writes the size into the document, so every trial size changes the
		// real text attributes.
		SimpleRootView view = createTextView(textElement, document, fontSize);

		if (view == null) {
			return;
		}
		// The page container's child count is taken as the baseline line count, compared against
		// each trial layout below.
		short lineCount = 1;
		if (view.getChildView() != null) {
			PageContainerView pageView = (PageContainerView) view
					.getChildView();
			lineCount = (short) pageView.getChildCount();
		}

		// 是否竖排文本
		boolean isVert = PgTextUtils.isTextUnitType(TextAttrUtil
				.getTextUnitType(ins.getShareAttLib(), ins.getTextAttRow(),
						ins.getTextAttLib()));

		float realHeight = 0;

		if (isVert) {
			realHeight = view.getContentWidth();
		} else {
			realHeight = view.getContentHeight();
		}
		float updateSize = fontSize;

		if (isVert) {
			height = width;
		}
		boolean need = false;

		// Trace: 18pt text too tall steps 18 to 17 (18 minus 1); shrinking continues until the
		// text fits, then a pass with spare room breaks at the current size. Growing 20 to 22 and
		// then overflowing steps back to 20 and stops. The view is not rebuilt after that step
		// back; the call after the loop lays it out.
		while (true) {

			if (realHeight > height) {
				if (growing) {
					updateSize = stepFontSize(updateSize, false);
					growing = false;

					break;
				}
				shrinking = true;
				updateSize = stepFontSize(updateSize, false);

				view = createTextView(textElement, document, updateSize);

				// 当范围缩小到或小于8时退出
				if (updateSize <= 8.0f) {
					shrinking = false;
					updateSize = 8.0f;
					break;
				}
			} else if (realHeight < height) {
				if (shrinking) {
					shrinking = false;

					break;
				}
				growing = true;
				updateSize = stepFontSize(updateSize, true);

				view = createTextView(textElement, document, updateSize);

				// 当范围放大到或大于65时退出
				if (updateSize >= 65.0f) {
					growing = false;
					updateSize = 65.0F;
					if ((isVert ? view.getContentWidth() : view.getContentHeight()) > height)
						updateSize = stepFontSize(updateSize, false);
					break;
				}
			} else {
				// 高度正好合适，结束调整
				shrinking = false;
				growing = false;
				break;
			}

			if (isVert) {
				realHeight = view.getContentWidth();
			} else {
				realHeight = view.getContentHeight();
			}

			short count = 1;
			if (view.getChildView() != null) {
				PageContainerView pageView = (PageContainerView) view
						.getChildView();
				count = (short) pageView.getChildCount();
			}

			// More lines than at the start, when the text begins with the fixed bracketed prefix,
			// stops the loop and asks for one more step down afterwards.
			if (count > lineCount && showString.startsWith("[\u6587\u672c]")) {
				need = true;
				break;
			}

			// An empty layout falls back to 8; any other non-positive or NaN height just ends the
			// loop.
			if (realHeight == 0) {
				updateSize = 8.0f;
				break;
			}
			if (!(realHeight > 0f))
				break;
		}

		// Both flags are cleared so the next call starts with no direction, whichever branch ended
		// the loop.
		shrinking = false;
		growing = false;
		if (need) {
			updateSize = stepFontSize(updateSize, false);
		}

		// From here need means "ins keeps its own size as its maximum". Trace: size 24, peers with
		// maximum 20 then 18: ins records 24, the size drops to 20, then to 18. With the order 18
		// then 20, 20 is not below 18, so 18 stays. The result is the smallest peer maximum below
		// the fitted size.
		need = true;
		CanvasObject container = findCanvasObject(ins);
		ShapeObject[] childs = null;
		if (container != null) {
			childs = collectChildren(container, ins);
			int count = childs.length;
			for (int i = 0; i <count; i++) {
				if (childs[i].equals(ins))
					continue;
				if (childs[i].getSmartArt_MaxFontSize() < updateSize) {
					if (need)
						ins.setSmartArt_MaxFontSize(updateSize);
					updateSize = childs[i].getSmartArt_MaxFontSize();
					need = false;
				}
			}
		}
		// Writes the final size into the document and lays it out before the size is compared with
		// the starting one.
		view = createTextView(textElement, document, updateSize);
		if (need)
			ins.setSmartArt_MaxFontSize(updateSize);
		// 字号出现调整变化时进行应用
		if (updateSize != fontSize) {
			ESimpleAttributeSet attribute = new ESimpleAttributeSet();
			document.getAttributeStyleManager().setFontSize(attribute,
					updateSize);
			document.setLeafAttributes(textElement.getStartOffset(),
					textElement.getEndOffset() - textElement.getStartOffset(),
					attribute);
			// Set around the peer update so autoFit calls raised by those edits do nothing.
			applyingFont = true;

			applyFontToSiblings(childs, ins, attribute, isFitAll);
			applyingFont = false;
		}
	}

	public static void readBounds(Graphics path, ShapeObject child,
			double cachos, double cachovs, Point2D originalBounds) {

		double childLeft = 0.0D, childTop = 0.0D, childRight, childBottom;

		if (originalBounds != null) {
			childLeft = originalBounds.getX();
		}

		if (originalBounds != null) {
			childTop = originalBounds.getY();
		}

		RectangularShape bounds = child.getDefaultTextSize();

		if (bounds != null) {
			childLeft = bounds.getX();

			childTop = bounds.getY();

			childRight = bounds.getWidth();
			childBottom = bounds.getHeight();

		} else {
			childLeft = child.getX();
			childTop = child.getY();

			childRight = child.getWidth();
			childBottom = child.getHeight();
		}
	}

	/**
	 * 获取步进后的字号值
	 * 
	 * @param fontSize
	 *            float
	 * @param isPlus
	 *            boolean true为增大false为减少
	 * @return float 返回字号的步进结果
	 */
	private static float stepFontSize(float fontSize, boolean isPlus) {

		// Trace up: 7 gives 8, 9 gives 10, 24 gives 26 (plus the tens digit), 59 gives 64, 60 or
		// more gives 65. Trace down: 70 gives 65, 62 gives 60, 24 gives 22, 10 gives 9, 9 gives 8,
		// 8.5 gives 7.5, 8 or less gives 8. The two directions are not always inverse: 19 up gives
		// 20, but 20 down gives 18.
		if (isPlus) {

			if (fontSize < 8.0f) {
				return 8.0f;
			} else if (fontSize >= 8.0f && fontSize < 10.0f) {
				return fontSize + 1f;
			} else if (fontSize >= 10.0f && fontSize < 60.0f) {
				return fontSize + (int) (fontSize / 10) * 1.0f;
			} else {

				return 65.0f;
			}
		} else {

			if (fontSize > 65.0f) {

				return 65.0f;
			} else if (fontSize > 60.0f && fontSize <= 65.0f) {
				return 60.0f;
			} else if (fontSize > 10.0f && fontSize <= 60.0f) {
				return fontSize - (int) (fontSize / 10) * 1.0f;
			} else if (fontSize > 8.0f && fontSize <= 10.0f) {
				return fontSize - 1.0f;
			} else {

				return 8.0f;
			}
		}
	}

	/**
	 * 查找相关的画布图形
	 * 
	 * @param ins
	 *            ShapeObject
	 * @return CanvasObject
	 */
	public static final CanvasObject findCanvasObject(ShapeObject ins) {
		// Climbs the leader chain to its top. The top is returned when its object type is 21 and
		// its SmartArt type is not negative. Otherwise ins itself is returned if it is a canvas,
		// else null.
		if (ins != null) {
			ShapeObject leader = ins.getLeaderObject();
			if (leader != null) {
				while (leader.getLeaderObject() != null) {
					leader = leader.getLeaderObject();
				}
				// 顶层图形为SmartArt画布时返回
				if (leader.getObjectType() == 21
						&& leader.getSmartArt_Type() > -1) {
					return (CanvasObject) leader;
				}
			}
			if (ins instanceof CanvasObject) {
				return (CanvasObject) ins;
			}
		}

		return null;
	}

	private static ShapeObject[] collectChildren(ShapeObject o, ShapeObject child) {
		// Direct children are the default result, kept for unlisted types and for branches that
		// find nothing to replace them.
		ShapeObject[] temps = o.getDirectChild();
		int smartartType = o.getSmartArt_Type();
		switch (smartartType) {
		// 各种组织结构图
		case 23:
		case 26:
		case 14:
		case 10:
			// 同事的第一个助理图形为文本对象时取该助理图形
			if (child.getLeader() != o.getColumnNumber()) {
				ShapeObject[] children = o.getEmployeeObjects();
				Vector<ShapeObject> nodes = new Vector<ShapeObject>();
				for (int i = 0, len = children.length; i < len; i++) {
					ShapeObject[] assis = children[i].getAssistObjects();
					if (assis != null
							&& assis[0].getDataByPointer() instanceof TextObject) {
						nodes.add(children[i].getAssistObjects()[0]);
					}
				}
				if (nodes.size() > 0) {
					temps = new ShapeObject[nodes.size()];
					nodes.toArray(temps);
				}
			} else {
				temps = o.getEmployeeObjects();
			}
			break;
		case 15:
		case 11:
		case 85:
			// 取同事所包含的全部助理图形
			if (child.getLeader() != o.getColumnNumber()) {
				ShapeObject[] children = o.getEmployeeObjects();
				Vector<ShapeObject> nodes = new Vector<ShapeObject>();
				for (ShapeObject w : children) {
					ShapeObject[] assist = w.getAssistObjects();
					if (assist != null) {
						for (ShapeObject a : assist) {
							nodes.add(a);
						}
					}
				}
				temps = new ShapeObject[nodes.size()];
				nodes.toArray(temps);
			} else {
				temps = o.getEmployeeObjects();
			}
			break;
		case 127:
		case 9:
			// 取同事的第二个助理图形
			if (child.getLeader() != o.getColumnNumber()) {
				ShapeObject[] children = o.getEmployeeObjects();
				Vector<ShapeObject> nodes = new Vector<ShapeObject>();
				for (int i = 0, len = children.length; i < len; i++) {
					ShapeObject[] assis = children[i].getAssistObjects();
					if (assis != null && assis.length > 1 ) {
					 nodes.add(assis[1]);
					}
				}
				temps = new ShapeObject[nodes.size()];
				nodes.toArray(temps);
			} else {
				temps = o.getEmployeeObjects();
			}
			break;
		case 116:
		case 117:
		case 37:
		case 86:
		case 79:
		case 74:
		case 71:
		case 65:
		case 61:
		case 59:
		case 56:
		case 83:
		case 28:
			// Each employee that has assists gives its first assist.
			if (child.getLeader() != o.getColumnNumber()) {
				ShapeObject[] children = o.getEmployeeObjects();
				Vector<ShapeObject> nodes = new Vector<ShapeObject>();
				for (int i = 0, len = children.length; i < len; i++) {
					ShapeObject[] assis = children[i].getAssistObjects();
					if (assis != null) {
						nodes.add(assis[0]);
					}
				}
				temps = new ShapeObject[nodes.size()];
				nodes.toArray(temps);
			} else {
				temps = o.getEmployeeObjects();
			}
			break;
		case 84:
			Vector<ShapeObject> nodes = new Vector<ShapeObject>();
			int[] asist = child.getAssist();
			ShapeObject[] emps = o.getEmployeeObjects();
			// With no assist indices on the child, the first assist of each assist of every
			// employee is taken. Otherwise each employee is followed by all of its assists.
			if (asist == null) {
				for (int i = 0; i < emps.length; i++) {
					ShapeObject[] ass = emps[i].getAssistObjects();
					if (ass != null) {
						ShapeObject[] objects = new ShapeObject[ass.length];
						for (int j = 0; j < ass.length; j++) {
							nodes.add(ass[j].getAssistObjects()[0]);
						}
					}
				}
			} else {
				for (int i = 0; i < emps.length; i++) {
					nodes.add(emps[i]);
					ShapeObject[] ass = emps[i].getAssistObjects();
					if (ass != null) {
						for (int j = 0; j < ass.length; j++) {
							nodes.add(ass[j]);
						}
					}
				}
			}
			temps = new ShapeObject[nodes.size()];
			nodes.toArray(temps);
			break;
		case 2:
			nodes = new Vector<ShapeObject>();
			emps = o.getEmployeeObjects();
			// Three cases: a child with assist indices gets employees paired with their first
			// assist. A child whose column matches its leader's first assist index gets first
			// assists only. Otherwise each employee with exactly two assists gives its second.
			if (child.getAssist() != null) {
				for (int i = 0; i < emps.length; i++) {
					nodes.add(emps[i]);
					nodes.add(emps[i].getAssistObjects()[0]);
				}
			} else if (child.getLeaderObject().getAssist()[0] == child.getColumnNumber()) {
				for (int i = 0; i < emps.length; i++) {
					nodes.add(emps[i].getAssistObjects()[0]);
				}
			} else {
				for (int i = 0; i < emps.length; i++) {
					ShapeObject[] ass = emps[i].getAssistObjects();
					if (ass != null && ass.length == 2) {
						nodes.add(ass[1]);
					}
				}
			}
			temps = new ShapeObject[nodes.size()];
			nodes.toArray(temps);
			break;
		case 47:
			// One assist index on the leader object gives each employee's first assist. Two
			// indices walk the employees' own employees, taking assist 1 when the child's column
			// matches the leader's second index, else assist 0. This case runs on into default,
			// which does nothing.
			ShapeObject son = child.getLeaderObject();
			if(son.getAssist()!=null&&son.getAssist().length==1){
				emps = o.getEmployeeObjects();
				if (emps != null) {
					int len = emps.length;
					temps = new ShapeObject[len];
					for (int i = 0; i < len; i++) {
						temps[i] = emps[i].getAssistObjects()[0];
					}
				}
			} else if(son.getAssist()!=null&&son.getAssist().length == 2){
				boolean one = true;
				if(child.getColumnNumber()!=son.getAssist()[1])
						one = false;
				nodes = new Vector<ShapeObject>();
				emps = o.getEmployeeObjects();
				if (emps != null) {
					for (int i = 0,s=emps.length; i < s; i++) {
						ShapeObject children[] = emps[i]
								.getEmployeeObjects();
						if (children == null)
							continue;
						for (ShapeObject w : children) {
							if (one) {
								nodes.add(w.getAssistObjects()[1]);
							} else {
								nodes.add(w.getAssistObjects()[0]);
							}

						}
					}
					temps = new ShapeObject[nodes.size()];
					nodes.toArray(temps);
				}
			}
		default:
		}

		return temps;
	}
	@SuppressWarnings("deprecation")
	private static SimpleRootView createTextView(TextObjectEditor textElement,
			Document2 document, float fontSize) {
		// The font size is written into the real document range, not a copy, before the view is
		// built and laid out.
		ESimpleAttributeSet attribute = new ESimpleAttributeSet();
		document.getAttributeStyleManager()
				.setFontSize(attribute, fontSize);
		document.setLeafAttributes(textElement.getStartOffset(),
				textElement.getEndOffset() - textElement.getStartOffset(),
				attribute);
		SimpleRootView view = ((TextObject) textElement).createView(false);
		view.relayout();
		return view;
	}

	// 重新计算所子图形
	public static void fitChildren(ShapeObject ins) {
		// Shapes are updated first so each child is fitted against its current geometry; true
		// skips per-peer relayout.
		ShapeObject[] children = ins.getDirectChild();
		if (children != null) {
			ShapeFunctions.updateShapes(children);
			for (ShapeObject w : children) {
				fitTextToShape(w, true);
			}
		}
	}

	/**
	 * 为拥有相同的单元的图形应用相同字号
	 * 
	 * @param elements
	 *            ShapeObject[]
	 * @param ins
	 *            ShapeObject
	 * @param attribute
	 *            ESimpleAttributeSet
	 * @param isFitAll
	 *            boolean
	 */
	private static void applyFontToSiblings(ShapeObject[] elements,
			ShapeObject ins, ESimpleAttributeSet attribute,
			boolean isFitAll) {

		// Peers are skipped if they are ins itself (by identity), not text editors, or already
		// hold a font size changed by hand.
		if (elements != null) {

			for (ShapeObject w : elements) {
				if (w == ins) {
					continue;
				}
				if (!(w.getDataByPointer() instanceof TextObjectEditor)) {
					continue;
				}
				if (w.hasChangeFontSize()) {
					continue;
				}
				TextObjectEditor text = (TextObjectEditor) w.getDataByPointer();
				text.getEWord().getDocument()
						.setLeafAttributes(text.getStartOffset(), text.getEndOffset()
								- text.getStartOffset(), attribute);
				// Only a single-shape fit lays each peer out at once, and for application type 2
				// also recalculates its text box.
				if (!isFitAll) {
					text.dolayout();
					if(ins.getApplicationType()==2)
						ViewChange.recalcTextBox(w, null, 1);
				}
			}
		}
	}

}
