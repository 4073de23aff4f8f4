package emo.fc.h.animation;

import orge.dom4j.Element;
import orge.dom4j.Namespace;
import org.dom4j.QName;

/**
 * Writes the value elements of PresentationML animation nodes. The attribute strings are formulas
 * over the shape's own #ppt_x, #ppt_y, #ppt_w and #ppt_h variables. They are written as text and
 * never evaluated here, so a change to a formula only shows when the presentation plays.
 */
public class AnimationXmlWriter {
    /**
     * Qualifies every element this writer adds, except the srgbClr child of the color case, which
     * uses colorNamespace.
     */
    private Namespace presentationNamespace;
    // 颜色对象所属命名空间
    private Namespace colorNamespace;

    /*
     * Adds the value element of an animation node for the given effect type,
     * direction and step.
     */
    private void appendEffectValues (Element animContentNode, int effectId, int orderId, int effectSteps){
        // Each call appends exactly one val element to animContentNode and at most one value child
        // under it (two levels in the color case). An effectId, effectSteps or orderId with no
        // matching case leaves val empty instead of failing.
        try {
            // Nothing is ever written on this val element itself. effectValNode is reassigned to
            // the strVal, fltVal or clrVal child below it, so every "val" attribute written
            // afterwards lands on that child.
            Element effectValNode = animContentNode.addElement(new QName("val",presentationNamespace));
            // Any id with no case here gets an empty val element: all ids below 3, 4, 6 to 10, 12
            // to 19, 36, 39, 43, 45 and anything above 51.
            switch (effectId){
                case 3:
                case 5:
                    // For effects 3 and 5 the strVal child is added before orderId and effectSteps
                    // are checked, so it exists even when no formula matches.
                    effectValNode = effectValNode.addElement(new QName("strVal",presentationNamespace));
                    // -1 is the only orderId that writes the attribute without a position formula.
                    // Any other orderId outside 0..7 leaves strVal with no val attribute at all.
                    if (orderId == -1)
                        effectValNode.addAttribute("val", "");
                    else{
                        // Only steps 1 and 2 produce a value; any other step count leaves strVal
                        // bare.
                        switch(effectSteps){
                            case 1: // horizontalPosition
                                switch(orderId) {
                                    case 0:
                                    case 3:
                                        effectValNode.addAttribute("val", "#ppt_x");
                                        break;
                                    case 1:
                                    case 4:
                                    case 6:
                                        // Half a width below 0: with #ppt_w = 0.4 this evaluates
                                        // to -0.2.
                                        effectValNode.addAttribute("val", "0-#ppt_w/2");
                                        break;
                                    case 2:
                                    case 5:
                                    case 7:
                                        // The mirror of the previous case, half a width past 1:
                                        // with #ppt_w = 0.4 this evaluates to 1.2.
                                        effectValNode.addAttribute("val", "1+#ppt_w/2");
                                        break;
                                }
                                break;

                            case 2: // verticalPosition
                                switch(orderId) {
                                    case 0:
                                    case 4:
                                    case 5:
                                        // With #ppt_h = 0.3 this evaluates to 1.15.
                                        effectValNode.addAttribute("val", "1+#ppt_h/2");
                                        break;
                                    case 1:
                                    case 2:
                                        effectValNode.addAttribute("val", "#ppt_y");
                                        break;
                                    case 3:
                                    case 6:
                                    case 7:
                                        // With #ppt_h = 0.3 this evaluates to -0.15.
                                        effectValNode.addAttribute("val", "0-#ppt_h/2");
                                        break;
                                }
                                break;
                        }
                    }
                    break;
                case 11:
                    // Here orderId alone picks the formula and effectSteps is ignored. Only
                    // orderIds 0 to 3 write a value; others leave strVal bare.
                    effectValNode = effectValNode.addElement(new QName("strVal",presentationNamespace));
                    switch(orderId) {
                        case 0:
                            effectValNode.addAttribute("val", "#ppt_y+#ppt_h*1.125000");
                            break;
                        case 1:
                            // The offset scales with the shape: #ppt_x = 0.5 and #ppt_w = 0.4 give
                            // 0.5 - 0.45 = 0.05.
                            effectValNode.addAttribute("val", "#ppt_x-#ppt_w*1.125000");
                            break;
                        case 2:
                            effectValNode.addAttribute("val", "#ppt_x+#ppt_w*1.125000");
                            break;
                        case 3:
                            effectValNode.addAttribute("val", "#ppt_y-#ppt_h*1.125000");
                            break;
                    }
                    break;
                case 20:
                    // effectSteps picks which of the effect's value nodes is being written. The
                    // child element type differs by step: a float for step 1, a formula for step
                    // 2.
                    switch (effectSteps) {
                        case 1:
                            effectValNode = effectValNode.addElement(new QName("fltVal", presentationNamespace));
                            effectValNode.addAttribute("val", "0");
                            break;
                        case 2: // 高度
                            effectValNode = effectValNode.addElement(new QName("strVal", presentationNamespace));
                            effectValNode.addAttribute("val", "#ppt_h");
                            break;
                    }
                    break;
                case 21:
                    // Writes 0 whatever effectSteps and orderId are.
                    effectValNode = effectValNode.addElement(new QName("fltVal", presentationNamespace));
                    effectValNode.addAttribute("val", "0");
                    break;
                case 22:
                    switch (effectSteps) {
                        case 1: // 宽度
                            effectValNode = effectValNode.addElement(new QName("strVal", presentationNamespace));
                            effectValNode.addAttribute("val", "#ppt_w*0.70");
                            break;
                        case 2: // 高度
                            effectValNode = effectValNode.addElement(new QName("strVal", presentationNamespace));
                            effectValNode.addAttribute("val", "#ppt_h");
                            break;
                    }
                    break;
                case 23:
                    switch (effectSteps) {
                        case 1:
                        case 2:
                            effectValNode = effectValNode.addElement(new QName("fltVal", presentationNamespace));
                            effectValNode.addAttribute("val", "0");
                            break;
                        case 3:
                            effectValNode = effectValNode.addElement(new QName("fltVal", presentationNamespace));
                            effectValNode.addAttribute("val", "90");
                            break;
                    }
                    break;
                case 24:
                    switch (effectSteps) {
                        case 1:
                        case 2:
                            effectValNode = effectValNode.addElement(new QName("fltVal", presentationNamespace));
                            effectValNode.addAttribute("val", "0");
                            break;
                        case 3:
                            effectValNode = effectValNode.addElement(new QName("fltVal", presentationNamespace));
                            effectValNode.addAttribute("val", "360");
                            break;
                    }
                    break;
                case 25:
                    switch (effectSteps) {
                        case 1: // horizontalPosition
                            effectValNode = effectValNode.addElement(new QName("strVal", presentationNamespace));
                            // These offsets are fixed additions, not scaled by size: #ppt_x = 0.5
                            // gives 0.3 whatever the shape's width.
                            effectValNode.addAttribute("val", "#ppt_x-.2");
                            break;
                        case 2: // verticalPosition
                            effectValNode = effectValNode.addElement(new QName("strVal", presentationNamespace));
                            effectValNode.addAttribute("val", "#ppt_y");
                            break;
                    }
                    break;
                case 26:
                    switch (effectSteps) {
                        case 1: // horizontalPosition
                            effectValNode = effectValNode.addElement(new QName("strVal", presentationNamespace));
                            effectValNode.addAttribute("val", "#ppt_x");
                            break;
                        case 2: // verticalPosition
                            effectValNode = effectValNode.addElement(new QName("strVal", presentationNamespace));
                            effectValNode.addAttribute("val", "#ppt_y+.1");
                            break;
                    }
                    break;
                case 27:
                    switch (effectSteps){
                        case 1: // horizontalPosition
                            // Here orderId selects the formula within each step. The horizontal
                            // default falls back to fltVal 0 and the vertical default to #ppt_h.
                            // Steps 3 and 4 have no default, so orderIds outside 1..4 leave val
                            // empty there.
                            switch (orderId){
                                case 1:
                                case 4:
                                    effectValNode = effectValNode.addElement(new QName("strVal", presentationNamespace));
                                    effectValNode.addAttribute("val", "#ppt_x");
                                    break;
                                case 2:
                                    effectValNode = effectValNode.addElement(new QName("strVal", presentationNamespace));
                                    // With #ppt_x = 0.5 and #ppt_w = 0.2 this evaluates to 0.4.
                                    effectValNode.addAttribute("val", "#ppt_x-#ppt_w/2");
                                    break;
                                case 3:
                                    effectValNode = effectValNode.addElement(new QName("strVal", presentationNamespace));
                                    effectValNode.addAttribute("val", "#ppt_x+#ppt_w/2");
                                    break;
                                default:
                                    effectValNode = effectValNode.addElement(new QName("fltVal", presentationNamespace));
                                    effectValNode.addAttribute("val", "0");
                            }
                            break;
                        case 2: // verticalPosition
                            switch (orderId){
                                case 1:
                                    effectValNode = effectValNode.addElement(new QName("strVal", presentationNamespace));
                                    effectValNode.addAttribute("val", "#ppt_y+#ppt_h/2");
                                    break;
                                case 2:
                                    effectValNode = effectValNode.addElement(new QName("strVal", presentationNamespace));
                                    effectValNode.addAttribute("val", "#ppt_y");
                                    break;
                                case 3:
                                    effectValNode = effectValNode.addElement(new QName("strVal", presentationNamespace));
                                    effectValNode.addAttribute("val", "#ppt_y");
                                    break;
                                case 4:
                                    effectValNode = effectValNode.addElement(new QName("strVal", presentationNamespace));
                                    effectValNode.addAttribute("val", "#ppt_y-#ppt_h/2");
                                    break;
                                default:
                                    effectValNode = effectValNode.addElement(new QName("strVal", presentationNamespace));
                                    effectValNode.addAttribute("val", "#ppt_h");
                            }
                            break;
                        case 3:
                            switch(orderId){
                                case 1:
                                case 4:
                                    effectValNode = effectValNode.addElement(new QName("strVal", presentationNamespace));
                                    effectValNode.addAttribute("val", "#ppt_w");
                                    break;
                                case 2:
                                    effectValNode = effectValNode.addElement(new QName("fltVal", presentationNamespace));
                                    effectValNode.addAttribute("val", "0");
                                    break;
                                case 3:
                                    effectValNode = effectValNode.addElement(new QName("fltVal", presentationNamespace));
                                    effectValNode.addAttribute("val", "0");
                                    break;
                            }
                            break;
                        case 4:
                            switch(orderId){
                                case 1:
                                    effectValNode = effectValNode.addElement(new QName("fltVal", presentationNamespace));
                                    effectValNode.addAttribute("val", "0");
                                    break;
                                case 2:
                                case 3:
                                    effectValNode = effectValNode.addElement(new QName("strVal", presentationNamespace));
                                    effectValNode.addAttribute("val", "#ppt_h");
                                    break;
                                case 4:
                                    effectValNode = effectValNode.addElement(new QName("fltVal", presentationNamespace));
                                    effectValNode.addAttribute("val", "0");
                                    break;
                            }
                            break;
                    }
                    break;
                case 28:
                    switch(effectSteps){
                        case 1: // horizontalPosition
                            effectValNode = effectValNode.addElement(new QName("strVal", presentationNamespace));
                            effectValNode.addAttribute("val", "#ppt_x");
                            break;
                        case 2: // verticalPosition
                            effectValNode = effectValNode.addElement(new QName("strVal", presentationNamespace));
                            effectValNode.addAttribute("val", "#ppt_y+1");
                            break;
                        case 3: // verticalPosition
                            effectValNode = effectValNode.addElement(new QName("strVal", presentationNamespace));
                            effectValNode.addAttribute("val", "#ppt_y-.03");
                            break;
                    }
                    break;
                case 29:
                    switch(effectSteps){
                        case 1: // 宽度
                            // orderIds 0 to 5 are handled; any other orderId leaves val empty for
                            // this effect.
                            switch (orderId) {
                                case 0:
                                    effectValNode = effectValNode.addElement(new QName("fltVal", presentationNamespace));
                                    effectValNode.addAttribute("val", "0");
                                    break;
                                case 1:
                                    effectValNode = effectValNode.addElement(new QName("fltVal", presentationNamespace));
                                    effectValNode.addAttribute("val", "0");
                                    break;
                                case 2:
                                    effectValNode = effectValNode.addElement(new QName("strVal", presentationNamespace));
                                    effectValNode.addAttribute("val", "2/3*#ppt_w");
                                    break;
                                case 3:
                                    effectValNode = effectValNode.addElement(new QName("strVal", presentationNamespace));
                                    effectValNode.addAttribute("val", "4*#ppt_w");
                                    break;
                                case 4:
                                    effectValNode = effectValNode.addElement(new QName("strVal", presentationNamespace));
                                    // The product #ppt_w*#ppt_h is clamped to .3..1, so the
                                    // multiplier (6*p-7.4)/-.7 runs from 8 (p at or below .3) down
                                    // to 2 (p = 1). With #ppt_w = 0.5 and #ppt_h = 0.4, p = 0.2 is
                                    // raised to 0.3, (1.8-7.4)/-0.7 = 8, and the result is 4.0.
                                    effectValNode.addAttribute("val", "(6*min(max(#ppt_w*#ppt_h,.3),1)-7.4)/-.7*#ppt_w");
                                    break;
                                case 5:
                                    effectValNode = effectValNode.addElement(new QName("strVal", presentationNamespace));
                                    effectValNode.addAttribute("val", "4/3*#ppt_w");
                                    break;
                            }
                            break;
                        case 2: // 高度
                            switch (orderId) {
                                case 0:
                                    effectValNode = effectValNode.addElement(new QName("fltVal", presentationNamespace));
                                    effectValNode.addAttribute("val", "0");
                                    break;
                                case 1:
                                    effectValNode = effectValNode.addElement(new QName("fltVal", presentationNamespace));
                                    effectValNode.addAttribute("val", "0");
                                    break;
                                case 2:
                                    effectValNode = effectValNode.addElement(new QName("strVal", presentationNamespace));
                                    effectValNode.addAttribute("val", "2/3*#ppt_h");
                                    break;
                                case 3:
                                    effectValNode = effectValNode.addElement(new QName("strVal", presentationNamespace));
                                    effectValNode.addAttribute("val", "4*#ppt_h");
                                    break;
                                case 4:
                                    effectValNode = effectValNode.addElement(new QName("strVal", presentationNamespace));
                                    // This is the same clamped multiplier as the width formula,
                                    // applied to #ppt_h, so both dimensions grow by the same
                                    // factor.
                                    effectValNode.addAttribute("val", "(6*min(max(#ppt_w*#ppt_h,.3),1)-7.4)/-.7*#ppt_h");
                                    break;
                                case 5:
                                    effectValNode = effectValNode.addElement(new QName("strVal", presentationNamespace));
                                    effectValNode.addAttribute("val", "4/3*#ppt_h");
                                    break;
                            }
                            break;
                        case 3:
                            switch (orderId) {
                                case 0:
                                    effectValNode = effectValNode.addElement(new QName("fltVal", presentationNamespace));
                                    effectValNode.addAttribute("val", "0");
                                    break;
                                case 1:
                                    effectValNode = effectValNode.addElement(new QName("fltVal", presentationNamespace));
                                    // Steps 3 and 4 write 0.5 for orderId 1 where steps 1 and 2
                                    // write 0. Step 3 also writes 0.5 for orderId 4 instead of the
                                    // clamped formula.
                                    effectValNode.addAttribute("val", "0.5");
                                    break;
                                case 2:
                                    effectValNode = effectValNode.addElement(new QName("strVal", presentationNamespace));
                                    effectValNode.addAttribute("val", "2/3*#ppt_w");
                                    break;
                                case 3:
                                    effectValNode = effectValNode.addElement(new QName("strVal", presentationNamespace));
                                    effectValNode.addAttribute("val", "4*#ppt_w");
                                    break;
                                case 4:
                                    effectValNode = effectValNode.addElement(new QName("fltVal", presentationNamespace));
                                    effectValNode.addAttribute("val", "0.5");
                                    break;
                                case 5:
                                    effectValNode = effectValNode.addElement(new QName("strVal", presentationNamespace));
                                    effectValNode.addAttribute("val", "4/3*#ppt_w");
                                    break;
                            }
                            break;
                        case 4:
                            switch (orderId) {
                                case 0:
                                    effectValNode = effectValNode.addElement(new QName("fltVal", presentationNamespace));
                                    effectValNode.addAttribute("val", "0");
                                    break;
                                case 1:
                                    effectValNode = effectValNode.addElement(new QName("fltVal", presentationNamespace));
                                    effectValNode.addAttribute("val", "0.5");
                                    break;
                                case 2:
                                    effectValNode = effectValNode.addElement(new QName("strVal", presentationNamespace));
                                    effectValNode.addAttribute("val", "2/3*#ppt_h");
                                    break;
                                case 3:
                                    effectValNode = effectValNode.addElement(new QName("strVal", presentationNamespace));
                                    effectValNode.addAttribute("val", "4*#ppt_h");
                                    break;
                                case 4:
                                    effectValNode = effectValNode.addElement(new QName("strVal", presentationNamespace));
                                    // This is the clamped multiplier halved and offset by 1. With
                                    // the multiplier at 8 and #ppt_h = 0.4 it gives 1 + 8*0.4/2 =
                                    // 2.6. * and / evaluate left to right, so the /2 applies after
                                    // the *#ppt_h.
                                    effectValNode.addAttribute("val", "1+(6*min(max(#ppt_w*#ppt_h,.3),1)-7.4)/-.7*#ppt_h/2");
                                    break;
                                case 5:
                                    effectValNode = effectValNode.addElement(new QName("strVal", presentationNamespace));
                                    effectValNode.addAttribute("val", "4/3*#ppt_h");
                                    break;
                            }
                            break;
                    }
                    break;
                case 30:
                    switch(effectSteps){
                        case 1: // horizontalPosition
                            effectValNode = effectValNode.addElement(new QName("strVal", presentationNamespace));
                            effectValNode.addAttribute("val", "#ppt_x");
                            break;
                        case 2: // verticalPosition
                            effectValNode = effectValNode.addElement(new QName("strVal", presentationNamespace));
                            effectValNode.addAttribute("val", "#ppt_y-.1");
                            break;
                    }
                    break;
                case 31:
                    switch(effectSteps){
                        case 1: // 宽度
                            effectValNode = effectValNode.addElement(new QName("strVal", presentationNamespace));
                            // A fixed amount is added, not a scale: width 0.4 becomes 0.7 and
                            // width 0.1 becomes 0.4.
                            effectValNode.addAttribute("val", "#ppt_w+.3");
                            break;
                        case 2: // 高度
                            effectValNode = effectValNode.addElement(new QName("strVal", presentationNamespace));
                            effectValNode.addAttribute("val", "#ppt_h");
                            break;
                    }
                    break;
                case 32:
                    // Color values nest two levels: clrVal in presentationNamespace, then srgbClr
                    // in colorNamespace.
                    effectValNode = effectValNode.addElement(new QName("clrVal",presentationNamespace));
                    effectValNode = effectValNode.addElement(new QName("srgbClr",colorNamespace));
                    // The value is six hex digits with no leading '#'.
                    effectValNode.addAttribute("val", "000000");
                    break;
                case 33:
                    switch(effectSteps) {
                        case 1: // horizontalPosition向左
                            effectValNode = effectValNode.addElement(new QName("strVal", presentationNamespace));
                            effectValNode.addAttribute("val", "#ppt_x-.1");
                            break;
                        case 2: // verticalPosition
                            effectValNode = effectValNode.addElement(new QName("strVal", presentationNamespace));
                            effectValNode.addAttribute("val", "#ppt_y");
                            break;
                    }
                    break;
                case 34:
                    switch(effectSteps){
                        case 1: // horizontalPosition
                            effectValNode = effectValNode.addElement(new QName("strVal", presentationNamespace));
                            effectValNode.addAttribute("val", "#ppt_x");
                            break;
                        case 2: // verticalPosition
                            effectValNode = effectValNode.addElement(new QName("strVal", presentationNamespace));
                            // With #ppt_y = 0.5 this evaluates to 0.81, independent of the shape's
                            // height.
                            effectValNode.addAttribute("val", "#ppt_y+0.31");
                            break;
                    }
                    break;
                case 35:
                    // the formulas of the later steps go on the animation node itself
                    switch(effectSteps){
                        case 1: // horizontalPosition
                            effectValNode = effectValNode.addElement(new QName("strVal", presentationNamespace));
                            effectValNode.addAttribute("val", "#ppt_x-0.25");
                            break;
                        case 2: //verticalPosition
                            // The divisor triples each step (3, 9, 27, 81), so each later step's
                            // peak offset is a third of the one before. With sin(pi*$) at its peak
                            // of 1, step 2 moves y by about 0.333 and step 5 by about 0.012.
                            animContentNode.addAttribute("fmla", "#ppt_y-sin(pi*$)/3");
                            effectValNode = effectValNode.addElement(new QName("fltVal", presentationNamespace));
                            // Step 2 writes 0.5 here, while steps 3 to 5 write 0 next to their
                            // fmla.
                            effectValNode.addAttribute("val", "0.5");
                            break;
                        case 3: //verticalPosition
                            animContentNode.addAttribute("fmla", "#ppt_y-sin(pi*$)/9");
                            effectValNode = effectValNode.addElement(new QName("fltVal", presentationNamespace));
                            effectValNode.addAttribute("val", "0");
                            break;
                        case 4: //verticalPosition
                            animContentNode.addAttribute("fmla", "#ppt_y-sin(pi*$)/27");
                            effectValNode = effectValNode.addElement(new QName("fltVal", presentationNamespace));
                            effectValNode.addAttribute("val", "0");
                            break;
                        case 5: //verticalPosition
                            animContentNode.addAttribute("fmla", "#ppt_y-sin(pi*$)/81");
                            effectValNode = effectValNode.addElement(new QName("fltVal", presentationNamespace));
                            effectValNode.addAttribute("val", "0");
                            break;
                    }
                    break;
                case 38:
                    // Step 1 is a float; steps 2 to 5 alternate x and y formulas. With #ppt_x =
                    // 0.5, step 2 gives 0.9 and step 4 gives 0.45.
                    switch(effectSteps){
                        case 1:
                            effectValNode = effectValNode.addElement(new QName("fltVal", presentationNamespace));
                            effectValNode.addAttribute("val", "-90");
                            break;
                        case 2: // horizontalPosition
                            effectValNode = effectValNode.addElement(new QName("strVal", presentationNamespace));
                            effectValNode.addAttribute("val", "#ppt_x+0.4");
                            break;
                        case 3: // verticalPosition
                            effectValNode = effectValNode.addElement(new QName("strVal", presentationNamespace));
                            effectValNode.addAttribute("val", "#ppt_y-0.4");
                            break;
                        case 4: // horizontalPosition
                            effectValNode = effectValNode.addElement(new QName("strVal", presentationNamespace));
                            effectValNode.addAttribute("val", "#ppt_x-0.05");
                            break;
                        case 5: // verticalPosition
                            effectValNode = effectValNode.addElement(new QName("strVal", presentationNamespace));
                            effectValNode.addAttribute("val", "#ppt_y+0.1");
                            break;

                    }
                    break;
                case 37:
                    // This effect has seven steps; any effectSteps outside 1..7 leaves val empty.
                    switch(effectSteps){
                        case 1:
                            effectValNode = effectValNode.addElement(new QName("fltVal", presentationNamespace));
                            effectValNode.addAttribute("val", "-90");
                            break;
                        case 2: // 宽度
                            effectValNode = effectValNode.addElement(new QName("strVal", presentationNamespace));
                            effectValNode.addAttribute("val", "#ppt_w");
                            break;
                        case 3: // 宽度
                            effectValNode = effectValNode.addElement(new QName("strVal", presentationNamespace));
                            // With #ppt_w = 0.4 this evaluates to 0.02.
                            effectValNode.addAttribute("val", "#ppt_w*.05");
                            break;
                        case 4: // 高度
                            effectValNode = effectValNode.addElement(new QName("strVal", presentationNamespace));
                            effectValNode.addAttribute("val", "#ppt_h");
                            break;
                        case 5: // horizontalPosition
                            effectValNode = effectValNode.addElement(new QName("strVal", presentationNamespace));
                            effectValNode.addAttribute("val", "#ppt_x+.4");
                            break;
                        case 6: // verticalPosition
                            effectValNode = effectValNode.addElement(new QName("strVal", presentationNamespace));
                            effectValNode.addAttribute("val", "#ppt_y-.2");
                            break;
                        case 7: // verticalPosition
                            effectValNode = effectValNode.addElement(new QName("strVal", presentationNamespace));
                            effectValNode.addAttribute("val", "#ppt_y+.1");
                            break;

                    }
                    break;
                case 40:
                    switch(effectSteps){
                        case 1: // 宽度
                            effectValNode = effectValNode.addElement(new QName("strVal", presentationNamespace));
                            // With #ppt_w = 0.4 this evaluates to 0.02.
                            effectValNode.addAttribute("val", "#ppt_w*0.05");
                            break;
                        case 2: // 高度
                            effectValNode = effectValNode.addElement(new QName("strVal", presentationNamespace));
                            effectValNode.addAttribute("val", "#ppt_h");
                            break;
                        case 3: // horizontalPosition
                            effectValNode = effectValNode.addElement(new QName("strVal", presentationNamespace));
                            effectValNode.addAttribute("val", "#ppt_x-.2");
                            break;
                        case 4: // verticalPosition
                            effectValNode = effectValNode.addElement(new QName("strVal", presentationNamespace));
                            effectValNode.addAttribute("val", "#ppt_y");
                            break;
                    }
                    break;
                case 41:
                    switch(effectSteps){
                        case 1: // horizontalPosition
                            effectValNode = effectValNode.addElement(new QName("strVal", presentationNamespace));
                            effectValNode.addAttribute("val", "#ppt_x");
                            break;
                        case 2: // verticalPosition
                            effectValNode = effectValNode.addElement(new QName("strVal", presentationNamespace));
                            effectValNode.addAttribute("val", "#ppt_y");
                            break;
                        case 3: // 高度
                            effectValNode = effectValNode.addElement(new QName("strVal", presentationNamespace));
                            // With #ppt_h = 0.3 this evaluates to 0.03.
                            effectValNode.addAttribute("val", "#ppt_h/10");
                            break;
                        case 4: // 宽度
                            effectValNode = effectValNode.addElement(new QName("strVal", presentationNamespace));
                            effectValNode.addAttribute("val", "#ppt_w/10");
                            break;
                    }
                    break;
                case 42:
                    switch(effectSteps){
                        case 1:
                            effectValNode = effectValNode.addElement(new QName("fltVal", presentationNamespace));
                            effectValNode.addAttribute("val", "-45");
                            break;
                        case 2: // verticalPosition
                            effectValNode = effectValNode.addElement(new QName("strVal", presentationNamespace));
                            effectValNode.addAttribute("val", "#ppt_y-1");
                            break;
                        case 3: // verticalPosition
                            effectValNode = effectValNode.addElement(new QName("strVal", presentationNamespace));
                            // With #ppt_w = 0.5 and #ppt_h = 0.2, the bracket is 0.177 - 0.0344 =
                            // 0.1426, so y is lowered by about 0.143.
                            effectValNode.addAttribute("val", "#ppt_y-(0.354*#ppt_w-0.172*#ppt_h)");
                            break;
                        case 4: // verticalPosition
                            effectValNode = effectValNode.addElement(new QName("strVal", presentationNamespace));
                            effectValNode.addAttribute("val", "#ppt_y-(0.354*#ppt_w-0.172*#ppt_h)");
                            break;
                    }
                    break;
                case 44:
                    effectValNode = effectValNode.addElement(new QName("fltVal",presentationNamespace));
                    effectValNode.addAttribute("val", "0");
                    break;
                case 46:
                    switch(effectSteps){
                        case 1:
                            effectValNode = effectValNode.addElement(new QName("fltVal", presentationNamespace));
                            effectValNode.addAttribute("val", "90");
                            break;
                        case 2:
                            effectValNode = effectValNode.addElement(new QName("fltVal",presentationNamespace));
                            effectValNode.addAttribute("val", "-1");
                            break;
                        case 3: // verticalPosition
                            effectValNode = effectValNode.addElement(new QName("strVal", presentationNamespace));
                            effectValNode.addAttribute("val", "#ppt_y");
                            break;
                    }
                    break;
                case 47:
                    switch (effectSteps){
                        case 1:
                            effectValNode = effectValNode.addElement(new QName("fltVal",presentationNamespace));
                            effectValNode.addAttribute("val", "720");
                            break;
                        case 2:
                            effectValNode = effectValNode.addElement(new QName("fltVal", presentationNamespace));
                            effectValNode.addAttribute("val", "0");
                            break;
                        case 3:
                            effectValNode = effectValNode.addElement(new QName("fltVal", presentationNamespace));
                            effectValNode.addAttribute("val", "0");
                            break;
                    }
                    break;
                case 48:
                    switch (effectSteps){
                        case 1: // 高度
                            effectValNode = effectValNode.addElement(new QName("strVal", presentationNamespace));
                            // With #ppt_h = 0.3 this evaluates to 0.015.
                            effectValNode.addAttribute("val", "#ppt_h/20");
                            break;
                        case 2: // 宽度
                            effectValNode = effectValNode.addElement(new QName("strVal", presentationNamespace));
                            effectValNode.addAttribute("val", "#ppt_w+.3");
                            break;
                        case 3: // horizontalPosition
                            effectValNode = effectValNode.addElement(new QName("strVal", presentationNamespace));
                            effectValNode.addAttribute("val", "#ppt_x-.3");
                            break;
                        case 4: // verticalPosition
                            effectValNode = effectValNode.addElement(new QName("strVal", presentationNamespace));
                            effectValNode.addAttribute("val", "#ppt_y");
                            break;
                    }
                    break;
                case 49:
                    // Only orderIds 0 and 1 produce a value, and only for steps 1 and 2. The two
                    // orderIds swap width and height: orderId 0 gives 0 then #ppt_h, orderId 1
                    // gives #ppt_w then 0.
                    if(orderId == 0){
                        if(effectSteps == 1){
                            effectValNode = effectValNode.addElement(new QName("fltVal",presentationNamespace));
                            effectValNode.addAttribute("val", "0");
                        }
                        else if(effectSteps == 2){
                            effectValNode = effectValNode.addElement(new QName("strVal",presentationNamespace));
                            effectValNode.addAttribute("val", "#ppt_h");
                        }
                    }
                    else if(orderId == 1) {
                        if (effectSteps == 1) {
                            effectValNode = effectValNode.addElement(new QName("strVal", presentationNamespace));
                            effectValNode.addAttribute("val", "#ppt_w");
                        } else if (effectSteps == 2) {
                            effectValNode = effectValNode.addElement(new QName("fltVal", presentationNamespace));
                            effectValNode.addAttribute("val", "0");
                        }
                    }
                    break;
                case 50:
                    switch(effectSteps){
                        case 1: // 宽度
                            effectValNode = effectValNode.addElement(new QName("strVal", presentationNamespace));
                            // With #ppt_w = 0.4 this evaluates to 1.0.
                            effectValNode.addAttribute("val", "#ppt_w*2.5");
                            break;
                        case 2: // 高度
                            effectValNode = effectValNode.addElement(new QName("strVal", presentationNamespace));
                            // With #ppt_h = 0.3 this evaluates to 0.003.
                            effectValNode.addAttribute("val", "#ppt_h*0.01");
                            break;
                        case 3: // horizontalPosition
                            effectValNode = effectValNode.addElement(new QName("strVal", presentationNamespace));
                            effectValNode.addAttribute("val", "#ppt_x");
                            break;
                        case 4:
                            effectValNode = effectValNode.addElement(new QName("strVal", presentationNamespace));
                            effectValNode.addAttribute("val", "#ppt_h+1");
                            break;
                    }
                    break;
                case 51:
                    switch(effectSteps){
                        case 1: // horizontalPosition
                            effectValNode = effectValNode.addElement(new QName("strVal", presentationNamespace));
                            effectValNode.addAttribute("val", "#ppt_x");
                            break;
                        case 2: // verticalPosition
                            effectValNode = effectValNode.addElement(new QName("strVal", presentationNamespace));
                            effectValNode.addAttribute("val", "#ppt_y+1");
                            break;
                    }
                    break;
            }
        }
        catch (Exception ex){
            // Errors are only printed and the method returns normally. A caller cannot tell a
            // failed write from one that matched no case, and the elements added before the
            // failure stay attached.
            ex.printStackTrace();
        }
    }
}
