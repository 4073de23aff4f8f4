package emo.fc.h.animation;
import emo.pg.model.shape.AnimationInfo;

import orge.dom4j.Element;
import orge.dom4j.Namespace;
import org.dom4j.QName;

public class AnimationXmlWriter {
	private int nextId; // 下一个起始id值
	private Namespace namespace;
	private Namespace drawingNamespace;

	/**
	 * Adds a start-condition delay to the cTn for the listed type/state pairs only. Other
	 * combinations get no stCondLst. Exceptions are printed and swallowed.
	 */
	private void addTimeCondition(Element parent, int type, AnimationInfo info, int state) {
		try {
			if (type == 30 && state == 3) {
				addDelayCondition(parent, getDelayValue(info, false));
			} else if (type == 34) {
				if (state == 1 || state == 3) {
					addDelayCondition(parent, "0");
				} else if (state == 2 || state == 4) {
					addDelayCondition(parent, getDurationMillis(info, false));
				}
			} else if (type == 35) {
				addDelayCondition(parent, getStepDelay(info, state, false));
			} else if (type == 36 && (state == 2 || state == 4)) {
				addDelayCondition(parent, getDelayTime(info, false));
			} else if (type == 37 && state != 4) {
				// Type 37 builds stCondLst/cond itself. States 2, 3, 6 and 7 wait for the effect
				// duration, and every other state except 4 starts at "0". State 4 gets no
				// condition.
				Element cond = parent.addElement(new QName("stCondLst", namespace))
						.addElement(new QName("cond", namespace));
				if (state == 2 || state == 3 || state == 6 || state == 7) {
					cond.addAttribute("delay", getEffectDuration(info));
				} else {
					cond.addAttribute("delay", "0");
				}
			} else if (type == 38) {
				if (state == 1 || state == 4 || state == 5) {
					addDelayCondition(parent, getSpeedDuration(info, false));
				}
			} else if (type == 39 || type == 42 || type == 43) {
				addDelayCondition(parent, "0");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Builds one anim/animRot behavior under parent. Children are appended in call order, so cBhvr
	 * holds cTn, then whatever setBehaviorParams adds, then attrNameLst. Any exception is printed
	 * and swallowed, and elements already added stay in the tree.
	 */
	private void addAnimation(Element parent, int type, AnimationInfo info, String strTime, int state) {
		// 创建animdiff节点
		try {
			Element animdiff = null;
			Element cBhvr = null;
			Element cTn = null;
			// Type 43 in state 4 is the only case that writes animRot. It still gets cBhvr and an
			// attribute name, then returns at the 36/39/43 check.
			if (type == 43 && state == 4) {
				animdiff = parent.addElement(new QName("animRot", namespace));
				animdiff.addAttribute("by","21600000");
			} else {
				animdiff = parent.addElement(new QName("anim", namespace));
				
				// Types 11 and 32 step between string or color values. All other types interpolate
				// numbers linearly.
				if (type == 11) {
					animdiff.addAttribute("calcmode", "discrete");
					animdiff.addAttribute("valueType", "str");
				} else if (type == 32) {
					animdiff.addAttribute("calcmode", "discrete");
					animdiff.addAttribute("valueType", "clr");
				} else {
					if (type == 15) {
						animdiff.addAttribute("to","");
					} else if (type == 36) {
						if (state == 1) {
							animdiff.addAttribute("from", "(ppt_x)");
							animdiff.addAttribute("to", "(0.5)");
						} else if (state == 2) {
							animdiff.addAttribute("from", "(0.5)");
							animdiff.addAttribute("to", "(0.5)");
						} else if (state == 3) {
							animdiff.addAttribute("from", "(ppt_y)");
							animdiff.addAttribute("to", "(ppt_y+0.4)");
						} else if (state == 4) {
							animdiff.addAttribute("from", "(ppt_y)");
							animdiff.addAttribute("to", "(ppt_y)");
						}
					} else if (type == 39) {
						if (state == 1) {
							animdiff.addAttribute("from", "(ppt_x)");
							animdiff.addAttribute("to", "(ppt_x+1)");
						} else if (state == 2) {
							animdiff.addAttribute("from", "0");
							animdiff.addAttribute("to", "-1.0");
						}
					} else if (type == 43) {
						if (state == 1) {
							animdiff.addAttribute("from", "(ppt_w)");
							animdiff.addAttribute("to", "(-ppt_w*2)");
						} else if (state == 2) {
							animdiff.addAttribute("by", "(ppt_w*0.50)");
						} else if (state == 3) {
							animdiff.addAttribute("from", "(ppt_y)");
							animdiff.addAttribute("to", "(1+ppt_h/2)");
						}
					}
					animdiff.addAttribute("calcmode", "lin");
					animdiff.addAttribute("valueType", "num");
				}
			}
			
			// Only types 2/4, type 32 state 1 and type 43 state 1 get an extra cBhvr attribute.
			// All others get none.
			cBhvr = animdiff.addElement(new QName("cBhvr", namespace));
			
			if (type == 2 || type == 4) {
				cBhvr.addAttribute("additive", "base");
			} else if (type == 32 && state == 1) {
				cBhvr.addAttribute("override", "childStyle");
			} else if (type == 43 && state == 1) {
				cBhvr.addAttribute("rctx", "PPT");
			}
			cTn = cBhvr.addElement(new QName("cTn", namespace));
			// Each call uses up one id, even if a later step fails, so ids stay unique within this
			// writer.
			cTn.addAttribute("id", Integer.toString(nextId++));

			setPresetAttributes(cTn, type, info, state);
			addTimeCondition(cTn, type, info, state);

			setBehaviorParams(cBhvr, info, strTime);

			Element attrNameLst = cBhvr.addElement(new QName("attrNameLst",
					namespace));
			Element attrName = attrNameLst.addElement(new QName("attrName",
					namespace));
			// Type 15 keeps an attrNameLst with an empty attrName and no tavLst; its only value is
			// the empty "to" set above.
			if (type == 15) {
				return;
			}
			setAttributeName(attrName, type, info, state);
			// Types 36, 39 and 43 carry their motion in from/to/by on the anim element, so they
			// get no tavLst.
			if(type == 36 
					|| type == 39 
					|| type == 43){
				return;
			}
			// 创建tavLst节点,根据type选择
			Element tavLst = animdiff.addElement(new QName("tavLst", namespace));

			// These type/state pairs take a prebuilt keyframe list from fillTavList instead of the
			// generic start/end pair below.
			if (type == 20 && state == 1) {
				fillTavList(tavLst, type, state);
			} else if (type == 34
					&& (state == 1 || state == 3)) {
				fillTavList(tavLst, type, state);
			} else if (type == 35
					&& (state == 3 || state == 4 || state == 5 || state == 6)) {
				fillTavList(tavLst, type, state);
			} else if (type == 44 
					&& (state == 3 || state == 4)) {
				fillTavList(tavLst, type, state);
			} else if(type == 49 && state == 2) {
				// Only effect styles 0 and 1 are handled; any other style leaves tavLst empty.
				int effectStyle = info.getEffectStyle();
				if (effectStyle == 0) {
					fillTavList(tavLst, type, 0);
				} else if (effectStyle == 1) {
					fillTavList(tavLst, type, 1);
				}
			} else {
				// 创建tav节点，包含val 子节点
				Element tav = tavLst.addElement(new QName("tav", namespace));
				tav.addAttribute("tm", "0");
				addValue(tav, type, info, state);
				
				// Runs between the start and end tav so that any extra keyframe keeps time order
				// in the list.
				addIntermediateTav(tavLst, type, state);
				
				Element tav2 = tavLst.addElement(new QName("tav", namespace));
				// Types 11 and 32 end at tm 50000 (half of the 100000 used elsewhere) and use
				// discrete stepping, so the value switches at that point.
				if(type != 11 && type != 32){
					tav2.addAttribute("tm", "100000");
				} else {
					tav2.addAttribute("tm", "50000");
				}
				addEndValue(tav2, type, info, state);
			} 
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// 起始tav的val节点：按动画类型与状态写入ppt_x/ppt_y/ppt_w/ppt_h等属性值
	private void addValue(Element tav, int type, AnimationInfo info, int state) {
		try{
			// The val element is always added, so a type/state with no matching branch leaves an
			// empty val in the tav.
			Element val = tav.addElement(new QName("val", namespace));
			int effectStyle = info.getEffectStyle();
			switch (type) {
				case 2:
				case 4: {
					Element strValue = val.addElement(new QName("strVal", namespace));
					// The strVal child is always written. Its val attribute is set only for effect
					// styles 0 to 7 in states 1 and 2, so other styles leave it without a value.
					if (state == 1) {
						if (effectStyle >= 0 && effectStyle <= 7) {
							strValue.addAttribute("val", "ppt_x");
						}
					} else if (state == 2 && effectStyle >= 0 && effectStyle <= 7) {
						strValue.addAttribute("val", "ppt_y");
					}
					break;
				}
				case 11:
					val.addElement(new QName("strVal", namespace)).addAttribute("val", "hidden");
					break;
				case 37:
					if (state == 1 || state == 2) {
						val.addElement(new QName("strVal", namespace)).addAttribute("val", "ppt_y");
					} else if (state == 3) {
						val.addElement(new QName("strVal", namespace)).addAttribute("val", "ppt_x");
					} else if (state == 4) {
						val.addElement(new QName("strVal", namespace)).addAttribute("val", "ppt_h");
					} else if (state == 5 || state == 6) {
						val.addElement(new QName("strVal", namespace)).addAttribute("val", "ppt_w");
					} else if (state == 7) {
						val.addElement(new QName("fltVal", namespace)).addAttribute("val", "0");
					}
					break;
				case 38:
					if (state == 1) {
						val.addElement(new QName("fltVal", namespace)).addAttribute("val", "0");
					} else if (state == 2 || state == 4) {
						val.addElement(new QName("strVal", namespace)).addAttribute("val", "ppt_x");
					} else if (state == 3 || state == 5) {
						val.addElement(new QName("strVal", namespace)).addAttribute("val", "ppt_y");
					}
					break;
				case 20:
					if (state == 2) {
						val.addElement(new QName("strVal", namespace)).addAttribute("val", "ppt_h");
					}
					break;
				case 21:
				case 22:
				case 28:
				case 44:
					if (state == 1) {
						val.addElement(new QName("strVal", namespace)).addAttribute("val", "ppt_w");
					} else if (state == 2) {
						val.addElement(new QName("strVal", namespace)).addAttribute("val", "ppt_h");
					}
					break;
				case 23:
					if (state == 1) {
						if (effectStyle == 0) {
							val.addElement(new QName("strVal", namespace)).addAttribute("val", "ppt_w");
						} else if (effectStyle == 1 || effectStyle == 2 || effectStyle == 3
								|| effectStyle == 4) {
							val.addElement(new QName("strVal", namespace)).addAttribute("val", "ppt_x");
						}
					} else if (state == 2) {
						if (effectStyle == 0) {
							val.addElement(new QName("strVal", namespace)).addAttribute("val", "ppt_h");
						} else if (effectStyle == 1 || effectStyle == 2 || effectStyle == 3
								|| effectStyle == 4) {
							val.addElement(new QName("strVal", namespace)).addAttribute("val", "ppt_y");
						}
					} else if (state == 3) {
						val.addElement(new QName("strVal", namespace)).addAttribute("val", "ppt_w");
					} else if (state == 4) {
						val.addElement(new QName("strVal", namespace)).addAttribute("val", "ppt_h");
					}
					break;
				case 24:
				case 25:
					if (state == 1) {
						val.addElement(new QName("strVal", namespace)).addAttribute("val", "ppt_w");
					} else if (state == 2) {
						val.addElement(new QName("strVal", namespace)).addAttribute("val", "ppt_h");
					} else if (state == 3) {
						val.addElement(new QName("fltVal", namespace)).addAttribute("val", "0");
					}
					break;
				case 26:
				case 27:
					if (state == 1) {
						val.addElement(new QName("strVal", namespace)).addAttribute("val", "ppt_x");
					} else if (state == 2) {
						val.addElement(new QName("strVal", namespace)).addAttribute("val", "ppt_y");
					}
					break;
				case 29:
					if (state == 1) {
						val.addElement(new QName("strVal", namespace)).addAttribute("val", "ppt_w");
					} else if (state == 2) {
						val.addElement(new QName("strVal", namespace)).addAttribute("val", "ppt_h");
					} else if (state == 3) {
						// In state 3 only effect style 1 starts from ppt_x; every other style,
						// including unexpected ones, starts from ppt_y.
						if (info.getEffectStyle() == 1) {
							val.addElement(new QName("strVal", namespace)).addAttribute("val", "ppt_x");
						} else {
							val.addElement(new QName("strVal", namespace)).addAttribute("val", "ppt_y");
						}
					} else if (state == 4) {
						val.addElement(new QName("strVal", namespace)).addAttribute("val", "ppt_y");
					}
					break;
				case 30:
				case 31:
				case 33:
					// Any state other than 1 falls through to ppt_y, including states these types
					// may never use.
					if (state == 1) {
						val.addElement(new QName("strVal", namespace)).addAttribute("val", "ppt_x");
					} else {
						val.addElement(new QName("strVal", namespace)).addAttribute("val", "ppt_y");
					}
					break;
				// The color value goes in the drawing namespace, while its clrVal wrapper stays in
				// the animation namespace.
				case 32: {
					Element clrVal = val.addElement(new QName("clrVal", namespace)).addElement(
							new QName("srgbClr", drawingNamespace));
					clrVal.addAttribute("val", "000000");
					break;
				}
				case 34:
					if (state == 2) {
						val.addElement(new QName("strVal", namespace)).addAttribute("val", "ppt_x");
					} else if (state == 4) {
						val.addElement(new QName("strVal", namespace)).addAttribute("val", "ppt_y");
					}
					break;
				case 35:
					if (state == 1 || state == 2) {
						val.addElement(new QName("strVal", namespace)).addAttribute("val", "ppt_x");
					} else if (state == 7) {
						val.addElement(new QName("strVal", namespace)).addAttribute("val", "ppt_y");
					}
					break;
				case 40:
				case 50:
					if (state == 1) {
						val.addElement(new QName("strVal", namespace)).addAttribute("val", "ppt_w");
					} else if (state == 2) {
						val.addElement(new QName("strVal", namespace)).addAttribute("val", "ppt_h");
					} else if (state == 3) {
						val.addElement(new QName("strVal", namespace)).addAttribute("val", "ppt_x");
					} else if (state == 4) {
						val.addElement(new QName("strVal", namespace)).addAttribute("val", "ppt_y");
					}
					break;
				case 41:
					if (state == 1) {
						val.addElement(new QName("strVal", namespace)).addAttribute("val", "ppt_x");
					} else if (state == 2) {
						val.addElement(new QName("strVal", namespace)).addAttribute("val", "ppt_y");
					} else if (state == 3) {
						val.addElement(new QName("strVal", namespace)).addAttribute("val", "ppt_h");
					} else if (state == 4) {
						val.addElement(new QName("strVal", namespace)).addAttribute("val", "ppt_w");
					}
					break;
				case 42:
					if (state == 1) {
						val.addElement(new QName("fltVal", namespace)).addAttribute("val", "0");
					} else if (state == 2) {
						val.addElement(new QName("strVal", namespace)).addAttribute("val", "ppt_y");
					}
					break;
				case 45:
					if (state == 1) {
						val.addElement(new QName("fltVal", namespace)).addAttribute("val", "0");
					} else if (state == 2) {
						val.addElement(new QName("strVal", namespace)).addAttribute("val", "ppt_x");
					} else if (state == 3) {
						val.addElement(new QName("strVal", namespace)).addAttribute("val", "ppt_y");
					}
					break;
				case 46:
					if (state == 1) {
						val.addElement(new QName("fltVal", namespace)).addAttribute("val", "0");
					} else if (state == 2) {
						val.addElement(new QName("strVal", namespace)).addAttribute("val", "ppt_h");
					} else if (state == 3) {
						val.addElement(new QName("strVal", namespace)).addAttribute("val", "ppt_w");
					}
					break;
				case 47:
					if (state == 1) {
						val.addElement(new QName("strVal", namespace)).addAttribute("val", "ppt_h");
					} else if (state == 2) {
						val.addElement(new QName("strVal", namespace)).addAttribute("val", "ppt_w");
					} else if (state == 3) {
						val.addElement(new QName("strVal", namespace)).addAttribute("val", "ppt_x");
					} else if (state == 4) {
						val.addElement(new QName("strVal", namespace)).addAttribute("val", "ppt_y");
					}
					break;
				case 49: {
					// Type 49 picks its start value from the effect style alone and ignores state.
					// Styles other than 0 and 1 leave val empty.
					int effectStyle1 = info.getEffectStyle();
					if (effectStyle1 == 0) {
						val.addElement(new QName("strVal", namespace)).addAttribute("val", "ppt_h");
					} else if (effectStyle1 == 1) {
						val.addElement(new QName("strVal", namespace)).addAttribute("val", "ppt_w");
					}
					break;
				}
				case 51:
					if (state == 1) {
						val.addElement(new QName("strVal", namespace)).addAttribute("val", "ppt_x");
					} else if (state == 2) {
						// Written as an expression string, so it is passed through as text, not as
						// a computed number.
						val.addElement(new QName("strVal", namespace)).addAttribute("val", "ppt_y-1");
					}
					break;
				default:
					break;
			}
		} catch(Exception e){
			e.printStackTrace();
		}
	}

}
