package emo.fc.h.animation;

import emo.pg.model.shape.AnimationInfo;
import orge.dom4j.Element;
import orge.dom4j.Namespace;
import org.dom4j.QName;

// Writes animation timing and effect nodes into XML.
public class AnimationXmlWriter {

	// next id handed out to a written cTn node
	private int nextId;

	private Namespace namespace;

	/**
	 * Adds a start-condition list under the given node for effect values 35 to 43 only.
	 * Reassigning tav is local, so the caller's element is unchanged. Exceptions are printed and
	 * swallowed, so a failure can leave a partly written condition.
	 */
	private void writeDelay(Element tav, int effectValue, AnimationInfo info, int category) {
		Element timeCond = null;
		String value = null;
		String delayValue = null;
		try {
			switch (effectValue) {
				case 35:
					tav = tav.addElement(new QName("stCondLst", namespace));
					timeCond = tav.addElement(new QName("cond", namespace));
					if (category == 3 || category == 4 || category == 5) {
						delayValue = getPresetIdAlternate(info, category, false);  //延时的时间
					} else {
						delayValue = "0";
					}
					timeCond.addAttribute("delay", delayValue);
					break;
				case 37:
					// Category 4 writes no stCondLst at all for this effect.
					if (category != 4) {
						tav = tav.addElement(new QName("stCondLst", namespace));
						timeCond = tav.addElement(new QName("cond", namespace));
						if (category == 1 || category == 2 || category == 5 || category == 6) {
							delayValue = "0";  //延时的时间
						} else if (category == 3 || category == 7) {
							delayValue = getEffectDuration(info);
						} else {
							// Categories not listed leave an empty cond without a delay attribute.
							break;
						}
						timeCond.addAttribute("delay", delayValue);
					}
					break;
				case 36:
					value = getDurationValue(info);
					addDelayCondition(tav, value);
					break;
				case 38:
					if (category == 4 || category == 5) {
						value = getDurationValue(info);
						addDelayCondition(tav, value);
					}
					break;
				case 39:
					tav = tav.addElement(new QName("stCondLst", namespace));
					timeCond = tav.addElement(new QName("cond", namespace));
					if (category == 1) {
						timeCond.addAttribute("delay", "0");
					} else {
						value = getDurationValue(info);
						timeCond.addAttribute("delay", value);
					}
					break;
				case 42:
					tav = tav.addElement(new QName("stCondLst", namespace));
					timeCond = tav.addElement(new QName("cond", namespace));
					if (category == 1 || category == 3) {
						value = getDurationValue(info);
					} else if (category == 2) {
						timeCond.addAttribute("delay", "0");
						// This break leaves the switch, skipping the shared delay write below.
						break;
					} else if (category == 4) {
						value = getPartDuration(info, 3);
					} else {
						break;
					}
					timeCond.addAttribute("delay", value);
					break;
				case 43:
					addDelayCondition(tav, "0");
					break;
				default:
					break;
			}

		} catch (Exception e) {
			// Errors are only printed; the caller never learns that writing stopped.
			e.printStackTrace();
		}
	}

	/**
	 * Builds one anim or animRot behavior. Child order matters: cBhvr timing node, target,
	 * attrNameLst, then the tavLst keyframes.
	 */
	private void writeAnim(Element tav, int effectValue, AnimationInfo info, String _pptdrawing, int category) {
		Element anim = null;
		String motionTLValue = null;
		try {
			if (effectValue == 43 && category == 4) {
				anim = tav.addElement(new QName("animRot", namespace));
				// In PresentationML, rotation is counted in 60000ths of a degree, so this is
				// 21600000 / 60000 = 360 degrees.
				anim.addAttribute("by", "21600000");
			} else {
				anim = tav.addElement(new QName("anim", namespace));
				if (effectValue == 32) {
					anim.addAttribute("calcmode", "discrete");
					anim.addAttribute("valueType", "clr");
				} else {
					switch (effectValue) {
						case 36:
							if (category == 1) {
								anim.addAttribute("from", "(0.5)");
								anim.addAttribute("to", "(#ppt_x)");
							} else if (category == 2) {
								anim.addAttribute("from", "(#ppt_y+0.4)");
								anim.addAttribute("to", "(#ppt_y)");
							}
							break;
						case 39:
							if (category == 1) {
								anim.addAttribute("from", "(-#ppt_w/2)");
								anim.addAttribute("to", "(#ppt_x)");
							} else if (category == 2) {
								anim.addAttribute("from", "0");
								anim.addAttribute("to", "-1.0");
							} else if (category == 3) {
								String byFma = "(#ppt_h/3+#ppt_w*0.1)";
								anim.addAttribute("by", byFma);
							}
							break;
						case 43:
							if (category == 1) {
								String byValue = "(-#ppt_w*2)";
								anim.addAttribute("by", byValue);
							} else if (category == 2) {
								String byValue = "(#ppt_w*0.50)";
								anim.addAttribute("by", byValue);
							} else if (category == 3) {
								anim.addAttribute("from", "(-#ppt_h/2)");
								anim.addAttribute("to", "(#ppt_y)");
							}
							break;
						default:
							break;
					}
					anim.addAttribute("calcmode", "lin");
					anim.addAttribute("valueType", "num");
				}
			}
			Element cBhvr = anim.addElement(new QName("cBhvr", namespace));
			String attr = "additive";
			String attrValue = null;
			// Only the first matching branch sets an attribute; other combinations leave cBhvr
			// bare.
			if (effectValue == 3 || effectValue == 5 || effectValue == 11) {
				attrValue = "base";
				cBhvr.addAttribute(attr, attrValue);
			} else if (effectValue == 32 && category == 1) {
				attr = "override";
				attrValue = "childStyle";
				cBhvr.addAttribute(attr, attrValue);
			} else if (effectValue == 39 && category == 3) {
				attrValue = "sum";
				cBhvr.addAttribute(attr, attrValue);
			} else if (effectValue == 43 && category == 1) {
				attr = "rctx";
				attrValue = "PPT";
				cBhvr.addAttribute(attr, attrValue);
			}

			Element cTn = cBhvr.addElement(new QName("cTn", namespace));
			// Ids grow by one per written node, so they stay unique only within this writer
			// instance.
			cTn.addAttribute("id", Integer.toString(nextId++));
			addTimingAttributes(cTn, effectValue, info, category);
			// Smaller effect values get no start condition.
			if (effectValue >= 35) {
				writeDelay(cTn, effectValue, info, category);
			}

			addTargetElement(cBhvr, info, _pptdrawing);

			Element attrNameLst = cBhvr.addElement(new QName("attrNameLst", namespace));
			Element attrName = attrNameLst.addElement(new QName("attrName", namespace));

			// The attrName element stays empty and no keyframes are written for this effect.
			if (effectValue == 16) {
				return;
			}

			int effectStyle = info.getEffectStyle();
			addPropertyText(attrName, effectValue, effectStyle, category);

			// These effects animate through from/to/by attributes, so they need no keyframe list.
			if (effectValue == 36 || effectValue == 39 || effectValue == 43) {
				return;
			}

			Element tavLst = anim.addElement(new QName("tavLst", namespace));
			Element tav1 = tavLst.addElement(new QName("tav", namespace));
			tav1.addAttribute("tm", "0");

			if (effectValue == 20 && category == 1) {
				tav1.addAttribute("fmla", "#ppt_w*sin(2.5*pi*$)");
			} else if (effectValue == 44) {
				if (category == 3) {
					motionTLValue = "#ppt_x+(cos(-2*pi*(1-$))*-#ppt_x-sin(-2*pi*(1-$))*(1-#ppt_y))*(1-$)";
					tav1.addAttribute("fmla", motionTLValue);
				} else if (category == 4) {
					motionTLValue = "#ppt_y+(sin(-2*pi*(1-$))*-#ppt_x+cos(-2*pi*(1-$))*(1-#ppt_y))*(1-$)";
					tav1.addAttribute("fmla", motionTLValue);
				}
			} else if (effectValue == 49) {
				if (effectStyle == 0 && category == 1) {
					tav1.addAttribute("fmla", "#ppt_w*sin(2.5*pi*$)");
				} else if (effectStyle == 1 && category == 2) {
					motionTLValue = "#ppt_h*sin(2.5*pi*$)";
					tav1.addAttribute("fmla", motionTLValue);
				}
			}

			appendEffectValues(tav1, effectValue, effectStyle, category);
			// Intermediate keyframes must be added here so they fall between the first and last
			// tav.
			writeEffectStep(tavLst, effectValue, category);

			Element tav2 = tavLst.addElement(new QName("tav", namespace));
			// tm runs from 0 to 100000 across the duration, so 50000 puts the last keyframe
			// halfway.
			String tav2TimeValue = "100000";
			if (effectValue == 32) {
				tav2TimeValue = "50000";
			}
			tav2.addAttribute("tm", tav2TimeValue);

			writeValueElement(tav2, effectValue, effectStyle, category);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
