package app.slide.animation;

import text.chars.CharCodes;
import app.editor.ShapeEditor;
import app.editor.ShapeObject;
import app.slide.strings.PlaceholderStrings;
import emo.fc.export.ExportConstants;
import emo.fc.export.ValueParser;
import emo.fc.export2.AbstractCellStyleReader;
import emo.fc.html.HtmlUtils;
import emo.frame.shape.FcShapeLayout;
import emo.pg.model.Presentation;
import emo.pg.model.shape.AnimationInfo;
import emo.pg.model.slide.AnimationItem;
import emo.pg.model.slide.BasicSlide;
import emo.pg.model.slide.NoteMaster;
import emo.pg.model.slide.Slide;
import emo.simpletext.model.ComposeElement;
import emo.simpletext.model.ESimpleAttributeSet;
import emo.simpletext.model.ElementFactory;
import emo.wp.control.TextObject;
import java.util.List;
import java.util.Vector;
import orge.dom4j.Element;

public class AnimationEffectParser extends AbstractCellStyleReader {

	protected Presentation presentation;

	private int pageSerial = 1;

	private int defaultLevel;

	private int cellRow;

	private int cellColumn;

	private long lastId;

	private NoteMaster noteMaster;

	private int getEffectiveColorScheme(BasicSlide master) {
		int colorScheme = master.getColorSchemeColumn();
		// -1 means no own scheme. Model type 4 is treated as a Slide and inherits from its master,
		// and type 5 inherits from noteMaster when one is set. Otherwise -1 is returned unchanged.
		if (colorScheme == -1) {
			if (master.getModelType() == 4) {
				colorScheme = ((Slide) master).getMaster().getColorSchemeColumn();
			} else if (master.getModelType() == 5 && noteMaster != null) {
				colorScheme = noteMaster.getColorSchemeColumn();
			}
		}
		return colorScheme;
	}

	private void readAnimationEffects(Element element, AnimationInfo animation,
			ShapeObject shape) {
		try {
			List<?> list = element.elements();
			if (list == null) {
				return;
			}
			int size = list.size();
			// Stays 4 if no child is recognised. With several recognised children the last one
			// decides the type. An exception skips setEffectType, leaving any effects already
			// parsed in place.
			int type = 4;
			Element child;
			String name;

			for (int i = 0; i < size; i++) {
				child = (Element) list.get(i);
				if (child == null) {
					continue;
				}

				name = child.getName();
				if ("进入_6B41".equals(name)) {
					parseEntranceEffects(child, animation);
					type = 0;
				} else if ("强调_6B07".equals(name)) {
					parseEmphasisEffects(child, animation);
					type = 1;
				} else if ("退出_6BBE".equals(name)) {
					loadAnimation(child, animation);
					type = 2;
				} else if ("动作路径_6BD1".equals(name)) {
					readMotionPath(child, animation, shape);
					type = 3;
				}
			}
			animation.setEffectType(type);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void loadShapeAnimation(ShapeObject shape,
			Element element, int styleIndex, int type) {
		// Types 13 through 18 are read as text cells; every other type is added as a text range.
		switch (type) {
		case 14:
		case 13:
		case 18:
		case 17:
		case 15:
		case 16:
			readTextCell(element, shape, styleIndex, type);
			break;
		default:
			addTextRange(element, shape, styleIndex, type);
		}

	}

	private void addParagraphElement(ShapeObject shape, int styleIndex,
			boolean inCell, int colorType, int placeholderType) {
		ShapeEditor data = shape.getDataByPointer();
		// Non-text data is left alone. Past this point data is either null or a TextObject, which
		// the casts below rely on.
		if ((data != null) && !(data instanceof TextObject)) {
			return;
		}
		short[] styleCodes = CharCodes.emptyShorts;
		ESimpleAttributeSet dataBody = new ESimpleAttributeSet(styleCodes);
		styleManager.setBasedStyle(dataBody, styleIndex);
		if (inCell) {
			initPresentationState();
			Object[] contents = new Object[2];
			// Java evaluates arguments left to right, so the start is the old lastPos and the end
			// is one past it. With lastPos 7 the block spans 7..8, and lastPos becomes 8 for the
			// position update below.
			contents[0] = emo.wp.model.TextUtils2.createBlockElement(document2, dataBody, lastPos,
					1 + lastPos++);
			position = lastPos;
			contents[1] = emo.wp.model.TextUtils2.createTextElement(document2,
					null, CharCodes.newlineChar);
			attachCells.setSingleRowObjectForFC(defaultRowHeight, contents);
			// The cell spans defaultHeight..defaultRowHeight after this increment. defaultHeight
			// then moves up so the next cell starts where this one ends.
			++defaultRowHeight;
			ComposeElement cell = (ComposeElement) ElementFactory.createComposeElement(
					document2, null, defaultHeight, defaultRowHeight);
			// Post-increment places the next cell in the column to the right.
			attachCells.setCellObjectForFC(cellRow, cellColumn++, cell);
			defaultHeight = defaultRowHeight;
			TextObject textData = (TextObject) data;
			if (textData == null) {
				shape.setDataByPointer(new TextObject(cell, null,
						docAttrs, sheet, 10));
			} else {
				textData.setEditorType(10);
				textData.setEditingRange(cell, null);
			}
			applyFontColorScheme(colorType, cell);
		} else {
			if (autoFit2) {
				lastId = position;
			}
			// 清除低 32 位
			flag &= ~0xFFFFFFFFL;
			setLevel(6);
			Object[] contents = new Object[2];
			// Placeholder type 12 on a parent of model type 5 gets the notes prompt text instead
			// of a single empty paragraph, and that slide is marked as carrying the default note.
			if ((placeholderType == 12)
					&& (shape.getParent().getModelType() == 5)) {
				((Slide) attachCells.getCellObjectForFC(104, shape.getParent().getID()))
				.setDefaultNote(true);
				char[] chars = (PlaceholderStrings.addNotesPrompt + "\r")
						.toCharArray();
				long length = chars.length;
				contents[0] = emo.wp.model.TextUtils2
						.createBlockElement(document2, dataBody, lastPos, lastPos + length);
				contents[1] = emo.wp.model.TextUtils2.createTextElement(document2, null, chars);
				// Both counters advance past the whole prompt including the trailing "\r". A
				// 10-char prompt moves them by 11.
				position = lastPos += length;
			} else {
				contents[0] = emo.wp.model.TextUtils2
						.createBlockElement(document2, dataBody, lastPos, 1
								+ lastPos++);
				contents[1] = emo.wp.model.TextUtils2.createTextElement(document2,
										null, CharCodes.newlineChar);
				position = lastPos;
			}
			sheet.setSingleRowObjectForFC(cellEnd, contents);

			cellEnd++;

			int attrIndex;
			// Only these placeholder types get a pooled master style; all others use attribute
			// index 0.
			if ((placeholderType == 2) || (placeholderType == 3) || (placeholderType == 1)
					|| (placeholderType == 10) || (placeholderType == 5)) {
				ESimpleAttributeSet masterStyle = new ESimpleAttributeSet(styleCodes);
				styleManager.setisMaster(masterStyle, true);
				attrIndex = styleManager.addAttrToPool(masterStyle
						.getAttributes(document2), 268435468);
			} else {
				attrIndex = 0;
			}

			// The body spans defaultWidth..cellEnd. defaultWidth is advanced to cellEnd afterwards
			// so the next body starts after this one.
			ComposeElement body = new ComposeElement(sheet, defaultWidth, cellEnd, attrIndex,
					(short) 350);
			sheet.setCellObject(23, body);
			TextObject textData = (TextObject) data;
			if (textData == null) {
				shape.setDataByPointer(new TextObject(body, null,
						docAttrs, sheet, 14));
			} else {
				textData.setEditorType(14);
				textData.setEditingRange(body, null);
			}
			applyFontColorScheme(colorType, body);
			defaultWidth = cellEnd;
			// 高 32 位计数加一
			flag += 4294967296L;
		}
	}

	private void readPageSettings(Element element) {
		try {
			Element pageElement = element.element("页面设置_B638");
			if (pageElement == null) {
				return;
			}
			List<?> children = pageElement.elements();
			if (children == null) {
				return;
			}
			int size = children.size();
			for (int j = 0; j < size; j++) {
				Element child = (Element) children.get(j);
				if (child == null) {
					continue;
				}
				String name = child.getName();
				if ("纸张_6BDD".equals(name)) {
					float f2 = (float) (ValueParser.parseFloatValue(child
							.attributeValue("长_C604"), 0.0F) * scaleFactor);

					// Only scaled values in [72, 1583] are stored, multiplied by 1000 (540 becomes
					// 540000). A missing or unparsable value parses as 0 and is ignored, leaving
					// the current height.
					if ((f2 >= 72)) {
						if((f2 <= 1583)){
							presentation.setSlideHeight((int) (f2 * 1000));
						}
					}

					f2 = (float) (ValueParser.parseFloatValue(child
							.attributeValue("宽_C605"), 0.0F) * scaleFactor);
					
					// Same range rule as the height; an out-of-range width keeps the current slide
					// width.
					if ((f2 >= 72)) {
						if((f2 <= 1583)){
							presentation.setSlideWidth((int) (f2 * 1000));
						}
					}
				} else if ("页码格式_6BDF".equals(name)) {
					int k = ValueParser.parseIntValue(
							child.attributeValue("起始编号_6BE0"), 1);
					// A missing start number falls back to 1 for both pageSerial and the
					// presentation.
					pageSerial = k;

					presentation.setNumberFrom(k);
					String rawText = child.getStringValue();
					if (HtmlUtils.isNotEmpty(rawText)) {
						int styleId = ValueParser.parsePageStyle(rawText);
						// -1 means the text named no known style. Failures in setPageStyle are
						// swallowed so the remaining page settings still load.
						if (styleId != -1) {
							try {
								presentation.setPageStyle(styleId);
							} catch (Exception ignored) {

							}
						}
					}
				} else if ("纸张方向_6BE1".equals(name)) {
					String orientation = child.getText();
					// Any value other than "portrait", including a missing element text, sets
					// transverse.
					if ("portrait".equalsIgnoreCase(orientation)) {
						presentation.setTransverse(false);
					} else {
						presentation.setTransverse(true);
					}
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * 映射文字方向
	 *
	 * @param dir 方向
	 * @return 映射后的方向
	 */
	private int mapTextDirection(String dir) {
		String[] exportDirList = ExportConstants.textDirectionNames;
		if (exportDirList[0].equals(dir)) {
			return 0;
		} else if (exportDirList[1].equals(dir)) {
			return 1;
		} else if (exportDirList[2].equals(dir)) {
			return 2;
		} else if (exportDirList[3].equals(dir)) {
			return 3;
		} else if (dir == null) {
			return 1;
		} else {
			return -1;
		}
	}

	/**
	 * 映射布局类型
	 *
	 * @param type 布局类型
	 * @return 映射后的布局类型
	 */
	private int mapLayoutType(String type) {
		// Null or empty maps to 16; names matching none of the entries map to 1. Several names
		// share the codes 1 and 8.
		if (!HtmlUtils.isNotEmpty(type)) {
			return 16;
		}
		String[] exportTypeList = ExportConstants.layoutTypeNames;
		if (exportTypeList[0].equalsIgnoreCase(type)) {
			return 0;
		} else if (exportTypeList[1].equalsIgnoreCase(type)) {
			return 7;
		} else if (exportTypeList[2].equalsIgnoreCase(type)) {
			return 1;
		} else if (exportTypeList[3].equalsIgnoreCase(type)) {
			return 8;
		} else if (exportTypeList[4].equalsIgnoreCase(type)) {
			return 1;
		} else if (exportTypeList[5].equalsIgnoreCase(type)) {
			return 17;
		} else if (exportTypeList[6].equalsIgnoreCase(type)) {
			return 16;
		} else if (exportTypeList[7].equalsIgnoreCase(type)) {
			return 1;
		} else if (exportTypeList[8].equalsIgnoreCase(type)) {
			return 8;
		} else if (exportTypeList[9].equalsIgnoreCase(type)) {
			return 8;
		} else if (exportTypeList[10].equalsIgnoreCase(type)) {
			return 8;
		} else if (exportTypeList[11].equalsIgnoreCase(type)) {
			return 8;
		} else if (exportTypeList[12].equalsIgnoreCase(type)) {
			return 1;
		} else if (exportTypeList[13].equalsIgnoreCase(type)) {
			return 1;
		} else if (exportTypeList[14].equalsIgnoreCase(type)) {
			return 8;
		} else if (exportTypeList[15].equalsIgnoreCase(type)) {
			return 8;
		} else if (exportTypeList[16].equalsIgnoreCase(type)) {
			return 8;
		} else if (exportTypeList[17].equalsIgnoreCase(type)) {
			return 8;
		} else if (exportTypeList[18].equalsIgnoreCase(type)) {
			return 18;
		}
		exportTypeList[19].equalsIgnoreCase(type);
		return 1;
	}

	private void readMotionPath(Element element, AnimationInfo animation,
			ShapeObject shape) throws Exception {
		applyTransitionSpeed(element.attributeValue("速度_6B44"), animation);
		String pathAtt = element.attributeValue("路径_6BD6");
		ShapeObject path = emo.graphics.function.LineArrowHelper.createPathShape(sheet, pathAtt,
				1, 1, null, -1);
		applyAttLibs(path);
		FcShapeLayout.applyDefaultStyle(path);
		String pathLock = element.attributeValue("是否锁定_6BD7");
		// Only a case-insensitive "true" enables a flag here and in the checks below; a missing
		// attribute means false.
		if ("true".equalsIgnoreCase(pathLock)) {
			path.setPathLock(true);
		} else {
			path.setPathLock(false);
		}
		pathLock = element.attributeValue("是否平稳开始_6BD8");
		if ("true".equalsIgnoreCase(pathLock)) {
			animation.setCalmStart(true);
		} else {
			animation.setCalmStart(false);
		}
		pathLock = element.attributeValue("是否平稳结束_6BD9");
		if ("true".equalsIgnoreCase(pathLock)) {
			animation.setCalmEnd(true);
		} else {
			animation.setCalmEnd(false);
		}
		pathLock = element.attributeValue("是否自动翻转_6BDA");
		if ("true".equalsIgnoreCase(pathLock)) {
			animation.setAutoFlip(true);
		} else {
			animation.setAutoFlip(false);
		}
		pathLock = element.attributeValue("是否反转路径方向_6BDC");
		if ("true".equalsIgnoreCase(pathLock)) {
			path.setPathReverse(true);
		} else {
			path.setPathReverse(false);
		}
		path.setRotateAngle(0.0f);
		// The path is attached to the shape and its id recorded before the shape element is read.
		// A missing 形状_6BD2 still leaves a path with an unchanged effect index.
		shape.addAnimationPath(path);

		animation.setPathID(path.getColumnNumber());

		Element shapeElement = element.element("形状_6BD2");
		if (shapeElement == null) {
			return;
		}

		List<?> shapeList = shapeElement.elements();
		if (shapeList == null) {
			return;
		}
		int shapeSize = shapeList.size();
		Element shapeChild;
		String shapeName;

		for (int i = 0; i < shapeSize; i++) {
			shapeChild = (Element) shapeList.get(i);
			if (shapeChild == null) {
				continue;
			}
			shapeName = shapeChild.getName();
			// When several shape children match, the last one sets the effect index.
			if ("基本_6BD3".equals(shapeName) || "直线和曲线_6BD4".equals(shapeName)
					|| "特殊_6BD5".equals(shapeName)) {
				setPathShape(shapeChild.getText(), animation);
			}
		}
	}

	private void readEffectElements(Element element, AnimationInfo animation) throws Exception {
		List<?> list = element.elements();
		if (list == null) {
			return;
		}

		int size = list.size();
		Element child;
		String name;

		for (int i = 0; i < size; i++) {
			child = (Element) list.get(i);
			if (child == null) {
				continue;
			}

			name = child.getName();
			if ("渐变_6B67".equals(name)) {
				animation.setEffectIndex(19);
			} else if ("渐变式回旋_6B69".equals(name)) {
				animation.setEffectIndex(20);
			} else if ("渐变式缩放_6B6A".equals(name)) {
				animation.setEffectIndex(21);
			} else if ("收缩_6BC8".equals(name)) {
				animation.setEffectIndex(22);
			} else {
				animation.setEffectIndex(19);
				continue;
			}

			applyTransitionSpeed(child.attributeValue("速度_6B44"), animation);
		}
	}

	private void setPathShape(String shapeType, AnimationInfo animation) throws Exception {
		// Null or empty input leaves the effect index unchanged. Any other unknown name falls back
		// to 48, the same as "vertical-figure-8".
		if (HtmlUtils.isNotEmpty(shapeType)) {
			if ("octagon".equalsIgnoreCase(shapeType)) {
				animation.setEffectIndex(0);
			} else if ("8-point-star".equalsIgnoreCase(shapeType)) {
				animation.setEffectIndex(1);
			} else if ("equal-triangle".equalsIgnoreCase(shapeType)) {
				animation.setEffectIndex(2);
			} else if ("football".equalsIgnoreCase(shapeType)) {
				animation.setEffectIndex(3);
			} else if ("teardrop".equalsIgnoreCase(shapeType)) {
				animation.setEffectIndex(4);
			} else if ("diamond".equalsIgnoreCase(shapeType)) {
				animation.setEffectIndex(5);
			} else if ("hexagon".equalsIgnoreCase(shapeType)) {
				animation.setEffectIndex(6);
			} else if ("6-point-star".equalsIgnoreCase(shapeType)) {
				animation.setEffectIndex(7);
			} else if ("parallelogram".equalsIgnoreCase(shapeType)) {
				animation.setEffectIndex(8);
			} else if ("4-point-star".equalsIgnoreCase(shapeType)) {
				animation.setEffectIndex(9);
			} else if ("trapezoid".equalsIgnoreCase(shapeType)) {
				animation.setEffectIndex(10);
			} else if ("pentagon".equalsIgnoreCase(shapeType)) {
				animation.setEffectIndex(11);
			} else if ("5-point-star".equalsIgnoreCase(shapeType)) {
				animation.setEffectIndex(12);
			} else if ("heart".equalsIgnoreCase(shapeType)) {
				animation.setEffectIndex(13);
			} else if ("crescent-moon".equalsIgnoreCase(shapeType)) {
				animation.setEffectIndex(14);
			} else if ("circle".equalsIgnoreCase(shapeType)) {
				animation.setEffectIndex(15);
			} else if ("square".equalsIgnoreCase(shapeType)) {
				animation.setEffectIndex(16);
			} else if ("right-triangle".equalsIgnoreCase(shapeType)) {
				animation.setEffectIndex(17);
			} else if ("s-curve-1".equalsIgnoreCase(shapeType)) {
				animation.setEffectIndex(18);
			} else if ("s-curve-2".equalsIgnoreCase(shapeType)) {
				animation.setEffectIndex(19);
			} else if ("wave".equalsIgnoreCase(shapeType)) {
				animation.setEffectIndex(20);
			} else if ("spring".equalsIgnoreCase(shapeType)) {
				animation.setEffectIndex(21);
			} else if ("diagonal-up-right".equalsIgnoreCase(shapeType)) {
				animation.setEffectIndex(22);
			} else if ("diagonal-down-right".equalsIgnoreCase(shapeType)) {
				animation.setEffectIndex(23);
			} else if ("funnel".equalsIgnoreCase(shapeType)) {
				animation.setEffectIndex(24);
			} else if ("spiral-right".equalsIgnoreCase(shapeType)) {
				animation.setEffectIndex(25);
			} else if ("spiral-left".equalsIgnoreCase(shapeType)) {
				animation.setEffectIndex(26);
			} else if ("decaying-wave".equalsIgnoreCase(shapeType)) {
				animation.setEffectIndex(27);
			} else if ("zigzag".equalsIgnoreCase(shapeType)) {
				animation.setEffectIndex(28);
			} else if ("up".equalsIgnoreCase(shapeType)) {
				animation.setEffectIndex(29);
			} else if ("arc-up".equalsIgnoreCase(shapeType)) {
				animation.setEffectIndex(30);
			} else if ("turn-up".equalsIgnoreCase(shapeType)) {
				animation.setEffectIndex(31);
			} else if ("down".equalsIgnoreCase(shapeType)) {
				animation.setEffectIndex(32);
			} else if ("arc-down".equalsIgnoreCase(shapeType)) {
				animation.setEffectIndex(33);
			} else if ("stairs-down".equalsIgnoreCase(shapeType)) {
				animation.setEffectIndex(34);
			} else if ("turn-down".equalsIgnoreCase(shapeType)) {
				animation.setEffectIndex(35);
			} else if ("right".equalsIgnoreCase(shapeType)) {
				animation.setEffectIndex(36);
			} else if ("bounce-right".equalsIgnoreCase(shapeType)) {
				animation.setEffectIndex(37);
			} else if ("arc-right".equalsIgnoreCase(shapeType)) {
				animation.setEffectIndex(38);
			} else if ("turn-up-right".equalsIgnoreCase(shapeType)) {
				animation.setEffectIndex(39);
			} else if ("curvy-right".equalsIgnoreCase(shapeType)) {
				animation.setEffectIndex(40);
			} else if ("turn-down-right".equalsIgnoreCase(shapeType)) {
				animation.setEffectIndex(41);
			} else if ("left".equalsIgnoreCase(shapeType)) {
				animation.setEffectIndex(42);
			} else if ("bounce-left".equalsIgnoreCase(shapeType)) {
				animation.setEffectIndex(43);
			} else if ("arc-left".equalsIgnoreCase(shapeType)) {
				animation.setEffectIndex(44);
			} else if ("curvy-left".equalsIgnoreCase(shapeType)) {
				animation.setEffectIndex(45);
			} else if ("heartbeat".equalsIgnoreCase(shapeType)) {
				animation.setEffectIndex(46);
			} else if ("sine-wave".equalsIgnoreCase(shapeType)) {
				animation.setEffectIndex(47);
			} else if ("vertical-figure-8".equalsIgnoreCase(shapeType)) {
				animation.setEffectIndex(48);
			} else if ("bean".equalsIgnoreCase(shapeType)) {
				animation.setEffectIndex(49);
			} else if ("peanut".equalsIgnoreCase(shapeType)) {
				animation.setEffectIndex(50);
			} else if ("pointy-star".equalsIgnoreCase(shapeType)) {
				animation.setEffectIndex(51);
			} else if ("swoosh".equalsIgnoreCase(shapeType)) {
				animation.setEffectIndex(52);
			} else if ("loop-de-loop".equalsIgnoreCase(shapeType)) {
				animation.setEffectIndex(53);
			} else if ("inverted-triangle".equalsIgnoreCase(shapeType)) {
				animation.setEffectIndex(54);
			} else if ("plus".equalsIgnoreCase(shapeType)) {
				animation.setEffectIndex(55);
			} else if ("figure-8-four".equalsIgnoreCase(shapeType)) {
				animation.setEffectIndex(56);
			} else if ("horizontal-figure-8".equalsIgnoreCase(shapeType)) {
				animation.setEffectIndex(57);
			} else if ("curved-x".equalsIgnoreCase(shapeType)) {
				animation.setEffectIndex(58);
			} else if ("curvy-star".equalsIgnoreCase(shapeType)) {
				animation.setEffectIndex(59);
			} else if ("curved-square".equalsIgnoreCase(shapeType)) {
				animation.setEffectIndex(60);
			} else if ("buzz-saw".equalsIgnoreCase(shapeType)) {
				animation.setEffectIndex(61);
			} else if ("inverted-square".equalsIgnoreCase(shapeType)) {
				animation.setEffectIndex(62);
			} else if ("neutron".equalsIgnoreCase(shapeType)) {
				animation.setEffectIndex(63);
			} else {
				animation.setEffectIndex(48);
			}
		}
	}

	private void readAnimationSequence(Element element, BasicSlide slide) {
		try {
			List<?> list = element.elements();
			if (list == null) {
				return;
			}
			Vector<Object> vector = new Vector<Object>();
			// One item collects every sequence in document order, each appended at the current
			// length. Sequences whose shape cannot be resolved are dropped.
			AnimationItem item = new AnimationItem(sheet);
			int size = list.size();
			Element child;
			String name;

			for (int j = 0; j < size; j++) {
				child = (Element) list.get(j);
				if (child == null) {
					continue;
				}
				name = child.getName();
				if ("序列_6B1B".equals(name)) {
					AnimationInfo info = new AnimationInfo(sheet);
					ShapeObject shape = readAnimation(child, info, slide);
					if (shape != null) {
						item.addAnimation(shape.getColumnNumber(), info, item.getLength(),
								false);
					}
				}
			}

			// Nothing is written when no sequence resolved. Otherwise the slide stores this row,
			// and cellEnd and defaultWidth move past it.
			if (item.getLength() > 0) {
				vector.add(item);
				Object[] objects = vector.toArray();
				sheet.setSingleRowObjectForFC(cellEnd, objects);

				slide.setAnimationListRow(cellEnd);
				defaultWidth = ++cellEnd;
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

}
