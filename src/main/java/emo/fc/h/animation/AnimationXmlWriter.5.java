package emo.fc.h.animation;

import emo.pg.model.shape.AnimationInfo;

import orge.dom4j.Element;
import orge.dom4j.Namespace;
import org.dom4j.QName;

/**
 * Appends animation timing elements under caller-supplied dom4j elements. Every cTn it creates
 * draws its id from nextId.
 */
public class AnimationXmlWriter {
	private int nextId;
	private int groupCounter;
	private Namespace namespace;
	private Namespace drawingNamespace;

	/**
	 * 写入动画关键帧的值
	 *
	 * @param elcBhvr
	 * @param kind
	 *            动画类型
	 * @param subKind
	 *            细分类型
	 * @param step
	 *            关键帧序号
	 */
	private void writeValueElement(Element elcBhvr, int kind, int subKind, int step) {
		try {
			// The val element is added before kind and step are checked. An unlisted kind, or a
			// step with no branch, still leaves an empty val in the keyframe.
			Element valElement = elcBhvr.addElement(new QName("val", namespace));
			switch (kind) {
			case 3:
			case 5: {
				Element strVal = valElement.addElement(new QName("strVal", namespace));
				// A subKind of -1 writes an explicit empty string value. A subKind outside -1..7
				// leaves strVal with no val attribute.
				if (subKind == -1) {
					strVal.addAttribute("val", "");
				} else if (subKind >= 0 && subKind <= 7) {
					// Only steps 1 and 2 carry a value in this range. Any other step leaves strVal
					// without val.
					if (step == 1) {
						strVal.addAttribute("val", "#ppt_x");
					} else if (step == 2) {
						strVal.addAttribute("val", "#ppt_y");
					}
				}
			}
				break;
			case 11: {
				Element strVal = valElement.addElement(new QName("strVal", namespace));
				// SubKinds 0 and 3 animate the y variable and 1 and 2 the x variable. Other
				// subKinds write strVal with no val.
				if (subKind == 0 || subKind == 3) {
					strVal.addAttribute("val", "#ppt_y");
				} else if (subKind == 1 || subKind == 2) {
					strVal.addAttribute("val", "#ppt_x");
				}
			}
				break;
			case 20: {
				if (step == 1) {
					valElement.addElement(new QName("fltVal", namespace)).addAttribute("val", "1");
				} else if (step == 2) {
					valElement.addElement(new QName("strVal", namespace)).addAttribute("val", "#ppt_h");
				}
			}
				break;
			case 21:
			case 22:
			case 31: {
				if (step == 1) {
					valElement.addElement(new QName("strVal", namespace)).addAttribute("val", "#ppt_w");
				} else if (step == 2) {
					valElement.addElement(new QName("strVal", namespace)).addAttribute("val", "#ppt_h");
				}
			}
				break;
			case 23:
			case 24: {
				if (step == 1) {
					valElement.addElement(new QName("strVal", namespace)).addAttribute("val", "#ppt_w");
				} else if (step == 2) {
					valElement.addElement(new QName("strVal", namespace)).addAttribute("val", "#ppt_h");
				} else if (step == 3) {
					valElement.addElement(new QName("fltVal", namespace)).addAttribute("val", "0");
				}
			}
				break;
			case 25:
			case 26:
			case 30:
			case 33: {
				if (step == 1) {
					valElement.addElement(new QName("strVal", namespace)).addAttribute("val", "#ppt_x");
				} else if (step == 2) {
					valElement.addElement(new QName("strVal", namespace)).addAttribute("val", "#ppt_y");
				}
			}
				break;
			case 27: {
				// For subKinds 1 to 4 the first two keyframes use position (x, y). For any other
				// subKind they use size (w, h). Steps 3 and 4 always use size.
				boolean inRange = subKind == 1 || subKind == 2 || subKind == 3 || subKind == 4;
				if (step == 1) {
					valElement.addElement(new QName("strVal", namespace)).addAttribute("val", inRange ? "#ppt_x" : "#ppt_w");
				} else if (step == 2) {
					valElement.addElement(new QName("strVal", namespace)).addAttribute("val", inRange ? "#ppt_y" : "#ppt_h");
				} else if (step == 3) {
					valElement.addElement(new QName("strVal", namespace)).addAttribute("val", "#ppt_w");
				} else if (step == 4) {
					valElement.addElement(new QName("strVal", namespace)).addAttribute("val", "#ppt_h");
				}
			}
				break;
			case 28: {
				if (step == 1) {
					valElement.addElement(new QName("strVal", namespace)).addAttribute("val", "#ppt_x");
				} else if (step == 2) {
					valElement.addElement(new QName("strVal", namespace)).addAttribute("val", "#ppt_y-.03");
				} else if (step == 3) {
					valElement.addElement(new QName("strVal", namespace)).addAttribute("val", "#ppt_y");
				}
			}
				break;
			case 29:
			case 40:
			case 50: {
				if (step == 1) {
					valElement.addElement(new QName("strVal", namespace)).addAttribute("val", "#ppt_w");
				} else if (step == 2) {
					valElement.addElement(new QName("strVal", namespace)).addAttribute("val", "#ppt_h");
				} else if (step == 3) {
					valElement.addElement(new QName("strVal", namespace)).addAttribute("val", "#ppt_x");
				} else if (step == 4) {
					valElement.addElement(new QName("strVal", namespace)).addAttribute("val", "#ppt_y");
				}
			}
				break;
			case 32: {
				// This value ignores subKind and step, and the colour element is placed in the
				// drawing namespace rather than the animation namespace.
				valElement.addElement(new QName("clrVal", namespace)).addElement(new QName("srgbClr", drawingNamespace)).addAttribute("val", "000000");
			}
				break;
			case 34: {
				if (step == 1) {
					valElement.addElement(new QName("strVal", namespace)).addAttribute("val", "#ppt_x");
				} else if (step == 2) {
					valElement.addElement(new QName("strVal", namespace)).addAttribute("val", "#ppt_y+0.31");
				}
			}
				break;
			case 35: {
				if (step == 1) {
					valElement.addElement(new QName("strVal", namespace)).addAttribute("val", "#ppt_x");
				} else {
					valElement.addElement(new QName("fltVal", namespace)).addAttribute("val", "1");
				}
			}
				break;
			case 37: {
				if (step == 1) {
					valElement.addElement(new QName("fltVal", namespace)).addAttribute("val", "0");
				} else if (step == 2) {
					valElement.addElement(new QName("strVal", namespace)).addAttribute("val", "#ppt_w*.05");
				} else if (step == 3) {
					valElement.addElement(new QName("strVal", namespace)).addAttribute("val", "#ppt_w");
				} else if (step == 4) {
					valElement.addElement(new QName("strVal", namespace)).addAttribute("val", "#ppt_h");
				} else if (step == 5) {
					valElement.addElement(new QName("strVal", namespace)).addAttribute("val", "#ppt_x");
				} else if (step == 6) {
					valElement.addElement(new QName("strVal", namespace)).addAttribute("val", "#ppt_y+.1");
				} else if (step == 7) {
					valElement.addElement(new QName("strVal", namespace)).addAttribute("val", "#ppt_y");
				}
			}
				break;
			case 38: {
				if (step == 1) {
					valElement.addElement(new QName("fltVal", namespace)).addAttribute("val", "0");
				} else if (step == 2) {
					valElement.addElement(new QName("strVal", namespace)).addAttribute("val", "#ppt_x-0.05");
				} else if (step == 3) {
					valElement.addElement(new QName("strVal", namespace)).addAttribute("val", "#ppt_y+0.1");
				} else if (step == 4) {
					valElement.addElement(new QName("strVal", namespace)).addAttribute("val", "#ppt_x");
				} else if (step == 5) {
					valElement.addElement(new QName("strVal", namespace)).addAttribute("val", "#ppt_y");
				}
			}
				break;
			case 41: {
				if (step == 1) {
					valElement.addElement(new QName("strVal", namespace)).addAttribute("val", "#ppt_x");
				} else if (step == 2) {
					valElement.addElement(new QName("strVal", namespace)).addAttribute("val", "#ppt_y");
				} else if (step == 3) {
					valElement.addElement(new QName("strVal", namespace)).addAttribute("val", "#ppt_h");
				} else if (step == 4) {
					valElement.addElement(new QName("strVal", namespace)).addAttribute("val", "#ppt_w");
				}
			}
				break;
			case 42: {
				if (step == 1) {
					valElement.addElement(new QName("fltVal", namespace)).addAttribute("val", "0");
				} else if (step == 2) {
					// The y offset depends on both width and height. For #ppt_w=0.5 and #ppt_h=0.2
					// it is 0.177-0.0344=0.1426, so the frame sits at #ppt_y-0.1426. Step 3 moves
					// it a further h/2=0.1, to #ppt_y-0.2426.
					valElement.addElement(new QName("strVal", namespace)).addAttribute("val", "#ppt_y-(0.354*#ppt_w-0.172*#ppt_h)");
				} else if (step == 3) {
					valElement.addElement(new QName("strVal", namespace)).addAttribute("val", "#ppt_y-(0.354*#ppt_w-0.172*#ppt_h)-#ppt_h/2");
				} else if (step == 4) {
					valElement.addElement(new QName("strVal", namespace)).addAttribute("val", "#ppt_y");
				}
			}
				break;
			case 44: {
				if (step == 1) {
					valElement.addElement(new QName("strVal", namespace)).addAttribute("val", "#ppt_w");
				} else if (step == 2) {
					valElement.addElement(new QName("strVal", namespace)).addAttribute("val", "#ppt_h");
				} else if (step == 3 || step == 4) {
					valElement.addElement(new QName("fltVal", namespace)).addAttribute("val", "1");
				}
			}
				break;
			case 46: {
				if (step == 1) {
					valElement.addElement(new QName("fltVal", namespace)).addAttribute("val", "0");
				} else if (step == 2) {
					valElement.addElement(new QName("strVal", namespace)).addAttribute("val", "#ppt_x");
				} else if (step == 3) {
					valElement.addElement(new QName("strVal", namespace)).addAttribute("val", "#ppt_y");
				}
			}
				break;
			case 47: {
				if (step == 1) {
					valElement.addElement(new QName("fltVal", namespace)).addAttribute("val", "0");
				} else if (step == 2) {
					valElement.addElement(new QName("strVal", namespace)).addAttribute("val", "#ppt_h");
				} else if (step == 3) {
					valElement.addElement(new QName("strVal", namespace)).addAttribute("val", "#ppt_w");
				}
			}
				break;
			case 48: {
				if (step == 1) {
					valElement.addElement(new QName("strVal", namespace)).addAttribute("val", "#ppt_h");
				} else if (step == 2) {
					valElement.addElement(new QName("strVal", namespace)).addAttribute("val", "#ppt_w");
				} else if (step == 3) {
					valElement.addElement(new QName("strVal", namespace)).addAttribute("val", "#ppt_x");
				} else if (step == 4) {
					valElement.addElement(new QName("strVal", namespace)).addAttribute("val", "#ppt_y");
				}
			}
				break;
			case 49: {
				// Only subKinds 0 and 1 are handled. They swap which keyframe holds the float 1
				// and which holds a size variable.
				if (subKind == 0) {
					if (step == 1) {
						valElement.addElement(new QName("fltVal", namespace)).addAttribute("val", "1");
					} else if (step == 2) {
						valElement.addElement(new QName("strVal", namespace)).addAttribute("val", "#ppt_h");
					}
				} else if (subKind == 1) {
					if (step == 1) {
						valElement.addElement(new QName("strVal", namespace)).addAttribute("val", "#ppt_w");
					} else if (step == 2) {
						valElement.addElement(new QName("fltVal", namespace)).addAttribute("val", "1");
					}
				}
			}
				break;
			case 51: {
				if (step == 1) {
					valElement.addElement(new QName("strVal", namespace)).addAttribute("val", "#ppt_x");
				} else if (step == 2) {
					valElement.addElement(new QName("strVal", namespace)).addAttribute("val", "#ppt_y-1");
				}
			}
				break;
			default:
				break;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * 写入effect中需要的动画参数
	 *
	 * @param cBhvrElement
	 * @param kind
	 *            动画类型
	 * @param subKind
	 *            细分类型
	 */
	private void writeEffectStep(Element cBhvrElement, int kind, int subKind) {
		// Only kinds 41, 42, 46 and 48 with the listed subKinds append anything. All other
		// combinations leave cBhvrElement unchanged.
		try {
			if (kind == 41) {
				if (subKind == 1) {
					addStringTav(cBhvrElement, "50000", "#ppt_x+.1");
				} else if (subKind == 3) {
					addStringTav(cBhvrElement, "50000", "#ppt_h+.01");
				} else if (subKind == 4) {
					addStringTav(cBhvrElement, "50000", "#ppt_w+.01");
				}
			} else if (kind == 42) {
				if (subKind == 1) {
					addFloatTav(cBhvrElement, "69900", "45");
				}
			} else if (kind == 46) {
				if (subKind == 1) {
					addFloatTav(cBhvrElement, "80000", "90");
					addFloatTav(cBhvrElement, "80000", "90");
				} else if (subKind == 2) {
					addFloatTav(cBhvrElement, "50000", "0.95");
				}
			} else if (kind == 48) {
				if (subKind == 1) {
					addStringTav(cBhvrElement, "50000", "#ppt_h/20");
				} else if (subKind == 2) {
					addStringTav(cBhvrElement, "50000", "#ppt_w+.3");
				} else if (subKind == 3) {
					addStringTav(cBhvrElement, "50000", "#ppt_x");
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 此标签表示向animEffect标签添加一个设置容器，只对animEffects标签定义的非数字属性做出设置
	 *
	 * @param cBhvrElement
	 * @param kind
	 *            动画类型
	 * @param shapeInfo
	 *            图形信息
	 * @param target
	 *            目标类型
	 * @param refGroupId
	 *            属性序号
	 */
	private void writeSetBehavior(Element cBhvrElement, int kind, AnimationInfo shapeInfo, String target, int refGroupId) {

		try {
			Element elset = cBhvrElement.addElement(new QName("set", namespace));
			Element elCbhvr = elset.addElement(new QName("cBhvr", namespace));
			Element elCtn = elCbhvr.addElement(new QName("cTn", namespace));
			// The id is taken before the counter advances, so the first node gets the starting
			// value of nextId. The id is used up even if this method later returns early or
			// throws.
			elCtn.addAttribute("id", Integer.toString(nextId++));
			elCtn.addAttribute("dur", getDurationValue(shapeInfo));

			// Only kinds 42 and 36 hold their end state. Kind 42 also gets a zero delay start
			// condition.
			switch (kind) {
			case 42:
				elCtn.addAttribute("fill", "hold");
				addDelayCondition(elCtn, "0");
				break;
			case 36:
				elCtn.addAttribute("fill", "hold");
				break;
			}
			addTargetElement(elCbhvr, shapeInfo, target);

			Element elListAttr = elCbhvr.addElement(new QName("attrNameLst", namespace));
			Element elAttrName = elListAttr.addElement(new QName("attrName", namespace));
			// The attribute name is filled only for kinds 32, 36 (refGroupId 1 or 2) and 42. The
			// value switch below must stay in step with this one.
			switch (kind) {
			case 32:
				elAttrName.addText("fill.type");
				break;
			case 36: {
				if (refGroupId == 1) {
					elAttrName.addText("ppt_x");
				} else if (refGroupId == 2) {
					elAttrName.addText("ppt_y");
				}
			}
				break;
			case 42:
				elAttrName.addText("style.rotation");
				break;
			}
			Element elto = elset.addElement(new QName("to", namespace));
			Element elstrVal = elto.addElement(new QName("strVal", namespace));

			String value;
			switch (kind) {
			case 32:
				value = "solid";
				break;
			case 36: {
				if (refGroupId == 1) {
					value = "(0.5)";
				} else if (refGroupId == 2) {
					value = "(#ppt_y+0.4)";
				} else {
					// The set, cBhvr, attrNameLst and to/strVal elements are already appended at
					// this point. Returning here leaves them in the tree, and strVal gets no val
					// attribute.
					return;
				}
			}
				break;
			case 42:
				value = "-45.0";

				break;
			default:
				// Only kinds 32, 36 and 42 produce a value. For every other kind the set element
				// stays with an empty attrName and a strVal without val.
				return;
			}
			elstrVal.addAttribute("val", value);

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 设置可见性
	 *
	 * @param cBhvrElement
	 * @param kind
	 *            动画类型
	 * @param shapeInfo
	 *            图形信息
	 * @param target
	 *            目标类型
	 */
	private void writeVisibilitySet(Element cBhvrElement, int kind, AnimationInfo shapeInfo, String target) {
		try {
			Element elset = cBhvrElement.addElement(new QName("set", namespace));
			Element elCbhvr = elset.addElement(new QName("cBhvr", namespace));
			Element elCtn = elCbhvr.addElement(new QName("cTn", namespace));
			elCtn.addAttribute("id", Integer.toString(nextId++));

			// Kind 12 lasts for the shape's duration without fill. Every other kind gets a
			// duration of 1 and fill hold.
			if (kind == 12) {
				elCtn.addAttribute("dur", getDurationValue(shapeInfo));
			} else {
				elCtn.addAttribute("dur", "1");
				elCtn.addAttribute("fill", "hold");
			}
			// Every visibility set starts with a zero delay, whatever the kind.
			addDelayCondition(elCtn, "0");

			addTargetElement(elCbhvr, shapeInfo, target);

			Element elListAttr = elCbhvr.addElement(new QName("attrNameLst", namespace));
			Element elAttrName = elListAttr.addElement(new QName("attrName", namespace));
			elAttrName.addText("style.visibility");

			Element elto = elset.addElement(new QName("to", namespace));
			Element elstrVal = elto.addElement(new QName("strVal", namespace));
			elstrVal.addAttribute("val", "visible");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
