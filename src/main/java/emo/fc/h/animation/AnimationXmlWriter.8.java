package emo.fc.h.animation;

import emo.pg.model.shape.AnimationInfo;

import orge.dom4j.Branch;
import orge.dom4j.Element;
import orge.dom4j.Namespace;
import org.dom4j.QName;

/**
 * This class writes animation settings as XML elements.
 */
public class AnimationXmlWriter {
	private final static String ATTR = "val";

	private Namespace namespace;
	private Namespace drawingNamespace;

	/**
	 * Write the value element of an animation property.
	 *
	 * @param par		The parent node.
	 */
	private void writeValues(Element par, int valu, AnimationInfo info, int Val) {
		// Every call appends exactly one val element to par, with at most one typed child. valu
		// picks the case, Val picks a value within it, and the effect style picks the variant.
		// Combinations with no branch leave the val element empty.
		try {
			// ATTR names both this element and the attribute on its child, so changing the
			// constant changes both.
			Branch valElement = par.addElement(new QName(ATTR, namespace));
			Element subElement = null;
			// The style is read once for all cases. A style that no branch lists leaves val empty,
			// or, in cases 2 and 4, leaves strVal without an attribute.
			int item = info.getEffectStyle();
			switch (valu) {
			case 2:
			case 4:
				// the strVal element is added even when no value follows
				subElement = valElement.addElement(new QName("strVal", namespace));
				// Val 1 yields an x expression and Val 2 a y expression. Any other Val keeps the
				// bare strVal added above.
				if (Val == 1) {
					if (item == 0 || item == 3) {
						subElement.addAttribute(ATTR, "ppt_x");
					} else if (item == 1 || item == 4 || item == 6) {
						subElement.addAttribute(ATTR, "0-ppt_w/2");
					} else if (item == 2 || item == 5 || item == 7) {
						subElement.addAttribute(ATTR, "1+ppt_w/2");
					}
				} else if (Val == 2) {
					if (item == 0 || item == 4 || item == 5) {
						subElement.addAttribute(ATTR, "1+ppt_h/2");
					} else if (item == 1 || item == 2) {
						subElement.addAttribute(ATTR, "ppt_y");
					} else if (item == 3 || item == 6 || item == 7) {
						subElement.addAttribute(ATTR, "0-ppt_h/2");
					}
				}
				break;
			case 11:
				subElement = valElement.addElement(new QName("strVal", namespace));
				subElement.addAttribute(ATTR, "visible");
				break;
			case 21:
				subElement = valElement.addElement(new QName("fltVal", namespace));
				subElement.addAttribute(ATTR, "0");
				break;
			case 20:
				// Only Val 2 gives a child here; every other Val leaves val empty.
				if (Val == 2) {
					subElement = valElement.addElement(new QName("strVal", namespace));
					subElement.addAttribute(ATTR, "ppt_h");
				}
				break;
			case 22:
				if (Val == 1) {
					subElement = valElement.addElement(new QName("strVal", namespace));
					subElement.addAttribute(ATTR, "ppt_w*0.70");
				} else if (Val == 2) {
					subElement = valElement.addElement(new QName("strVal", namespace));
					subElement.addAttribute(ATTR, "ppt_h");
				}
				break;
			case 23:
				if (Val == 1) {
					if (item == 0) {
						// Plain numbers go in fltVal and expressions in strVal, so the child
						// element type can differ between styles for the same Val.
						subElement = valElement.addElement(new QName("fltVal", namespace));
						subElement.addAttribute(ATTR, "0");
					} else if (item == 1 || item == 4) {
						subElement = valElement.addElement(new QName("strVal", namespace));
						subElement.addAttribute(ATTR, "ppt_x");
					} else if (item == 2) {
						subElement = valElement.addElement(new QName("strVal", namespace));
						subElement.addAttribute(ATTR, "ppt_x-ppt_w/2");
					} else if (item == 3) {
						subElement = valElement.addElement(new QName("strVal", namespace));
						subElement.addAttribute(ATTR, "ppt_x+ppt_w/2");
					}
				} else if (Val == 2) {
					// Style 0 has values only for Val 1 and 2; for Val 3 and 4 it leaves val
					// empty.
					if (item == 0) {
						subElement = valElement.addElement(new QName("strVal", namespace));
						subElement.addAttribute(ATTR, "ppt_h");
					} else if (item == 1) {
						subElement = valElement.addElement(new QName("strVal", namespace));
						subElement.addAttribute(ATTR, "ppt_y+ppt_h/2");
					} else if (item == 2 || item == 3) {
						subElement = valElement.addElement(new QName("strVal", namespace));
						subElement.addAttribute(ATTR, "ppt_y");
					} else if (item == 4) {
						subElement = valElement.addElement(new QName("strVal", namespace));
						subElement.addAttribute(ATTR, "ppt_y-ppt_h/2");
					}
				} else if (Val == 3) {
					if (item == 1 || item == 4) {
						subElement = valElement.addElement(new QName("strVal", namespace));
						subElement.addAttribute(ATTR, "ppt_w");
					} else if (item == 2 || item == 3) {
						subElement = valElement.addElement(new QName("fltVal", namespace));
						subElement.addAttribute(ATTR, "0");
					}
				} else if (Val == 4) {
					if (item == 1 || item == 4) {
						subElement = valElement.addElement(new QName("fltVal", namespace));
						subElement.addAttribute(ATTR, "0");
					} else if (item == 2 || item == 3) {
						subElement = valElement.addElement(new QName("strVal", namespace));
						subElement.addAttribute(ATTR, "ppt_h");
					}
				}
				break;
			case 24:
				if (Val == 1 || Val == 2) {
					subElement = valElement.addElement(new QName("fltVal", namespace));
					subElement.addAttribute(ATTR, "0");
				} else if (Val == 3) {
					subElement = valElement.addElement(new QName("fltVal", namespace));
					subElement.addAttribute(ATTR, "90");
				}
				break;
			case 25:
				if (Val == 1 || Val == 2) {
					subElement = valElement.addElement(new QName("fltVal", namespace));
					subElement.addAttribute(ATTR, "0");
				} else if (Val == 3) {
					subElement = valElement.addElement(new QName("fltVal", namespace));
					subElement.addAttribute(ATTR, "360");
				}
				break;
			case 26:
				if (Val == 1) {
					subElement = valElement.addElement(new QName("strVal", namespace));
					subElement.addAttribute(ATTR, "ppt_x-.2");
				} else if (Val == 2) {
					subElement = valElement.addElement(new QName("strVal", namespace));
					subElement.addAttribute(ATTR, "ppt_y");
				}
				break;
			case 27:
				if (Val == 1) {
					subElement = valElement.addElement(new QName("strVal", namespace));
					subElement.addAttribute(ATTR, "ppt_x");
				} else if (Val == 2) {
					subElement = valElement.addElement(new QName("strVal", namespace));
					subElement.addAttribute(ATTR, "ppt_y-.1");
				}
				break;
			case 28:
				if (Val == 1) {
					subElement = valElement.addElement(new QName("strVal", namespace));
					subElement.addAttribute(ATTR, "ppt_w+.3");
				} else if (Val == 2) {
					subElement = valElement.addElement(new QName("strVal", namespace));
					subElement.addAttribute(ATTR, "ppt_h");
				}
				break;
			case 29:
				if (Val == 1) {
					if (item == 0 || item == 1) {
						subElement = valElement.addElement(new QName("fltVal", namespace));
						subElement.addAttribute(ATTR, "0");
					} else if (item == 2) {
						subElement = valElement.addElement(new QName("strVal", namespace));
						subElement.addAttribute(ATTR, "2/3*ppt_w");
					} else if (item == 3) {
						subElement = valElement.addElement(new QName("strVal", namespace));
						subElement.addAttribute(ATTR, "4*ppt_w");
					} else if (item == 4) {
						subElement = valElement.addElement(new QName("strVal", namespace));
						// The product ppt_w*ppt_h is clamped to [.3, 1], so the factor on ppt_w
						// runs from 8 at .3 ((1.8-7.4)/-.7) down to 2 at 1 ((6-7.4)/-.7). At .5 it
						// is 4.4/.7, about 6.29.
						subElement.addAttribute(ATTR, "(6*min(max(ppt_w*ppt_h,.3),1)-7.4)/-.7*ppt_w");
					} else if (item == 5) {
						subElement = valElement.addElement(new QName("strVal", namespace));
						subElement.addAttribute(ATTR, "4/3*ppt_w");
					}
				} else if (Val == 2) {
					if (item == 0 || item == 1) {
						subElement = valElement.addElement(new QName("fltVal", namespace));
						subElement.addAttribute(ATTR, "0");
					} else if (item == 2) {
						subElement = valElement.addElement(new QName("strVal", namespace));
						subElement.addAttribute(ATTR, "2/3*ppt_h");
					} else if (item == 3) {
						subElement = valElement.addElement(new QName("strVal", namespace));
						subElement.addAttribute(ATTR, "4*ppt_h");
					} else if (item == 4) {
						subElement = valElement.addElement(new QName("strVal", namespace));
						// This is the same clamped factor applied to ppt_h, so width and height
						// scale by one amount.
						subElement.addAttribute(ATTR, "(6*min(max(ppt_w*ppt_h,.3),1)-7.4)/-.7*ppt_h");
					} else if (item == 5) {
						subElement = valElement.addElement(new QName("strVal", namespace));
						subElement.addAttribute(ATTR, "4/3*ppt_h");
					}
				} else if (Val == 3) {
					// Only styles 1 and 4 give a third value, and only style 1 a fourth.
					if (item == 1) {
						subElement = valElement.addElement(new QName("fltVal", namespace));
						subElement.addAttribute(ATTR, "0.5");
					} else if (item == 4) {
						subElement = valElement.addElement(new QName("strVal", namespace));
						// This is half the scaled height plus 1. With the product at 1 the factor
						// is 2, giving 1+ppt_h.
						subElement.addAttribute(ATTR, "1+(6*min(max(ppt_w*ppt_h,.3),1)-7.4)/-.7*ppt_h/2");
					}
				} else if (Val == 4) {
					if (item == 1) {
						subElement = valElement.addElement(new QName("fltVal", namespace));
						subElement.addAttribute(ATTR, "0.5");
					}
				}
				break;
			case 30:
				if (Val == 1) {
					subElement = valElement.addElement(new QName("strVal", namespace));
					subElement.addAttribute(ATTR, "ppt_x");
				} else if (Val == 2) {
					subElement = valElement.addElement(new QName("strVal", namespace));
					subElement.addAttribute(ATTR, "ppt_y-.03");
				} else if (Val == 3) {
					subElement = valElement.addElement(new QName("strVal", namespace));
					subElement.addAttribute(ATTR, "ppt_y+1");
				}
				break;
			case 31:
				if (Val == 1) {
					subElement = valElement.addElement(new QName("strVal", namespace));
					subElement.addAttribute(ATTR, "ppt_x");
				} else if (Val == 2) {
					subElement = valElement.addElement(new QName("strVal", namespace));
					subElement.addAttribute(ATTR, "ppt_y+.1");
				}
				break;
			case 32:
				// The colour is nested: clrVal holds an srgbClr in drawingNamespace, the only
				// element here outside namespace.
				subElement = valElement.addElement(new QName("clrVal", namespace));
				// subElement is moved to the inner element so the val attribute lands on srgbClr,
				// not on clrVal.
				subElement = subElement.addElement(new QName("srgbClr", drawingNamespace));
				subElement.addAttribute(ATTR, "000000");
				break;
			case 33:
				// The else covers every Val other than 1, so Val 0 or 3 also yields ppt_y.
				if (Val == 1) {
					subElement = valElement.addElement(new QName("strVal", namespace));
					subElement.addAttribute(ATTR, "ppt_x-.1");
				} else {
					subElement = valElement.addElement(new QName("strVal", namespace));
					subElement.addAttribute(ATTR, "ppt_y");
				}
				break;
			case 34:
				// Only Val 2 and 4 give a child; Val 1 and 3 leave val empty.
				if (Val == 2) {
					subElement = valElement.addElement(new QName("strVal", namespace));
					subElement.addAttribute(ATTR, "ppt_x");
				} else if (Val == 4) {
					subElement = valElement.addElement(new QName("strVal", namespace));
					subElement.addAttribute(ATTR, "ppt_y");
				}
				break;
			case 35:
				if (Val == 1) {
					subElement = valElement.addElement(new QName("strVal", namespace));
					subElement.addAttribute(ATTR, "#ppt_x+0.25");
				} else if (Val == 2) {
					subElement = valElement.addElement(new QName("strVal", namespace));
					subElement.addAttribute(ATTR, "ppt_x");
				} else if (Val == 7) {
					subElement = valElement.addElement(new QName("strVal", namespace));
					subElement.addAttribute(ATTR, "ppt_y+ppt_h");
				}
				break;
			case 37:
				if (Val == 1) {
					subElement = valElement.addElement(new QName("strVal", namespace));
					subElement.addAttribute(ATTR, "ppt_y+.1");
				} else if (Val == 2) {
					subElement = valElement.addElement(new QName("strVal", namespace));
					subElement.addAttribute(ATTR, "ppt_y-.1");
				} else if (Val == 3) {
					subElement = valElement.addElement(new QName("strVal", namespace));
					subElement.addAttribute(ATTR, "ppt_x+.4");
				} else if (Val == 4) {
					subElement = valElement.addElement(new QName("strVal", namespace));
					subElement.addAttribute(ATTR, "ppt_h");
				} else if (Val == 5) {
					subElement = valElement.addElement(new QName("strVal", namespace));
					subElement.addAttribute(ATTR, "ppt_w*.05");
				} else if (Val == 6) {
					subElement = valElement.addElement(new QName("strVal", namespace));
					subElement.addAttribute(ATTR, "ppt_w/.05");
				} else if (Val == 7) {
					subElement = valElement.addElement(new QName("fltVal", namespace));
					subElement.addAttribute(ATTR, "-90");
				}
				break;
			case 38:
				if (Val == 1) {
					subElement = valElement.addElement(new QName("fltVal", namespace));
					subElement.addAttribute(ATTR, "-90");
				} else if (Val == 2) {
					subElement = valElement.addElement(new QName("strVal", namespace));
					subElement.addAttribute(ATTR, "ppt_x-0.05");
				} else if (Val == 3) {
					subElement = valElement.addElement(new QName("strVal", namespace));
					subElement.addAttribute(ATTR, "ppt_y+0.1");
				} else if (Val == 4) {
					subElement = valElement.addElement(new QName("strVal", namespace));
					// The expression is written unsimplified and evaluates as ppt_x+0.45; the one
					// below evaluates as ppt_y-0.5.
					subElement.addAttribute(ATTR, "ppt_x+0.4+0.05");
				} else if (Val == 5) {
					subElement = valElement.addElement(new QName("strVal", namespace));
					subElement.addAttribute(ATTR, "ppt_y-0.4-0.1");
				}
				break;
			case 40:
				if (Val == 1) {
					subElement = valElement.addElement(new QName("strVal", namespace));
					subElement.addAttribute(ATTR, "ppt_w*0.05");
				} else if (Val == 2) {
					subElement = valElement.addElement(new QName("strVal", namespace));
					subElement.addAttribute(ATTR, "ppt_h");
				} else if (Val == 3) {
					subElement = valElement.addElement(new QName("strVal", namespace));
					subElement.addAttribute(ATTR, "ppt_x-.2");
				} else if (Val == 4) {
					subElement = valElement.addElement(new QName("strVal", namespace));
					subElement.addAttribute(ATTR, "ppt_y");
				}
				break;
			case 41:
				if (Val == 1) {
					subElement = valElement.addElement(new QName("strVal", namespace));
					subElement.addAttribute(ATTR, "ppt_x");
				} else if (Val == 2) {
					subElement = valElement.addElement(new QName("strVal", namespace));
					subElement.addAttribute(ATTR, "ppt_y");
				} else if (Val == 3) {
					subElement = valElement.addElement(new QName("strVal", namespace));
					subElement.addAttribute(ATTR, "ppt_h/10");
				} else if (Val == 4) {
					subElement = valElement.addElement(new QName("strVal", namespace));
					subElement.addAttribute(ATTR, "ppt_w/10");
				}
				break;
			case 42:
				if (Val == 1) {
					subElement = valElement.addElement(new QName("fltVal", namespace));
					subElement.addAttribute(ATTR, "45");
				} else if (Val == 2) {
					subElement = valElement.addElement(new QName("strVal", namespace));
					subElement.addAttribute(ATTR, "ppt_y+1");
				}
				break;
			case 44:
				// Like cases 11 and 21, this ignores both Val and the style.
				subElement = valElement.addElement(new QName("fltVal", namespace));
				subElement.addAttribute(ATTR, "0");
				break;
			case 45:
				if (Val == 1) {
					subElement = valElement.addElement(new QName("fltVal", namespace));
					subElement.addAttribute(ATTR, "90");
				} else if (Val == 2) {
					subElement = valElement.addElement(new QName("fltVal", namespace));
					subElement.addAttribute(ATTR, "-1");
				} else if (Val == 3) {
					subElement = valElement.addElement(new QName("strVal", namespace));
					subElement.addAttribute(ATTR, "ppt_y");
				}
				break;
			case 46:
				// Every Val other than 1 yields 0, not only Val 2.
				if (Val == 1) {
					subElement = valElement.addElement(new QName("fltVal", namespace));
					subElement.addAttribute(ATTR, "720");
				} else {
					subElement = valElement.addElement(new QName("fltVal", namespace));
					subElement.addAttribute(ATTR, "0");
				}
				break;
			case 47:
				if (Val == 1) {
					subElement = valElement.addElement(new QName("strVal", namespace));
					subElement.addAttribute(ATTR, "ppt_h/20");
				} else if (Val == 2) {
					subElement = valElement.addElement(new QName("strVal", namespace));
					subElement.addAttribute(ATTR, "ppt_w+.3");
				} else if (Val == 3) {
					subElement = valElement.addElement(new QName("strVal", namespace));
					subElement.addAttribute(ATTR, "ppt_x-.3");
				} else if (Val == 4) {
					subElement = valElement.addElement(new QName("strVal", namespace));
					subElement.addAttribute(ATTR, "ppt_y");
				}
				break;
			case 49:
				item = info.getEffectStyle();
				// This case ignores Val and depends on the style alone, so each Val slot gets the
				// same value.
				if (item == 0) {
					subElement = valElement.addElement(new QName("strVal", namespace));
					subElement.addAttribute(ATTR, "ppt_h");
				} else if (item == 1) {
					subElement = valElement.addElement(new QName("strVal", namespace));
					subElement.addAttribute(ATTR, "ppt_w");
				}
				break;
			case 50:
				if (Val == 1) {
					subElement = valElement.addElement(new QName("strVal", namespace));
					subElement.addAttribute(ATTR, "ppt_w*2.5");
				} else if (Val == 2) {
					subElement = valElement.addElement(new QName("strVal", namespace));
					subElement.addAttribute(ATTR, "ppt_h*0.01");
				} else if (Val == 3) {
					subElement = valElement.addElement(new QName("strVal", namespace));
					subElement.addAttribute(ATTR, "ppt_x");
				} else if (Val == 4) {
					subElement = valElement.addElement(new QName("strVal", namespace));
					subElement.addAttribute(ATTR, "ppt_h+1");
				}
				break;
			case 51:
				if (Val == 1) {
					subElement = valElement.addElement(new QName("strVal", namespace));
					subElement.addAttribute(ATTR, "ppt_x");
				} else if (Val == 2) {
					subElement = valElement.addElement(new QName("strVal", namespace));
					subElement.addAttribute(ATTR, "ppt_y+1");
				}
				break;
			// Any other valu, including 36, 39, 43 and 48, leaves the val element empty.
			default:
				break;
			}
		} catch (Exception e) {
			// Errors are only printed and not rethrown. The caller cannot tell a failed write from
			// an empty one, and elements added before the failure stay in par.
			e.printStackTrace();
		}
	}
}
