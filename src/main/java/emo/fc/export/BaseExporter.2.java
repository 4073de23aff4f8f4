package emo.fc.export;

import com.android.java.awt.Color;
import doc.model.api.AttributeSet2;
import doc.model.api.Document2;
import emo.commonkit.font.FontUtil;
import emo.commonobj.IntList;
import emo.frame.shape.FcShapeLayout;
import emo.simpletext.model.AttributeUtil;
import emo.simpletext.model.STAttrStyleManager;
import java.util.Vector;
import orge.dom4j.Element;

/**
 * Base for exporters that turn a document's attribute sets into XML elements. The counters here
 * carry state from one run to the next, so one instance should be used for a single export pass in
 * document order.
 */
public abstract class BaseExporter {
   private IntList auxObj;
   private Element pendingElement;
   private boolean hasPreviousRun;
   private int[] indexArray;
   private int linkIndex;
   private int columnIndex;
   protected Element colorParent;
   private int elementCount;
   private Vector<Long> altEnds;
   protected String baseAddress;

   protected Document2 docContext2;
   protected STAttrStyleManager styleManager;
   protected String langCode;
   protected boolean disableBasedStyle;
   protected int outputMode;
   protected int elementDepth;
   protected int runIndex;
   protected Element bodyElement2;
   protected Element cellElement;
   protected IntList attrIndexSet;
   private int bracketIdCounter;
   private IntList cellFormats;
   private int lastKuoHaoType;

   /**
    * Writes the run formatting in charAttrs as child elements of output. Most elements appear only
    * when their attribute id is in charAttrs' own id list. The exception is outputMode 0 with
    * hasPreviousRun, which adds a blue color and an underline. Any exception is logged and
    * swallowed, so elements already added to output before the failure stay there.
    */
   protected void writeFontAttributes(Element output, AttributeSet2 charAttrs, AttributeSet2 otherAttrs) {
      try {
         short[] attrIds = charAttrs.getAttributes(this.docContext2);
         // The font element is added up front and detached at the end if none of its attributes
         // was set. This avoids leaving an empty element in output.
         Element fontElement = XmlBuilder.createChild(output, "字体", "t0088", "西文字体引用 中文字体引用 特殊字体引用 西文绘制 字号 相对字号 颜色");
         boolean anyFontAttr = false;

         String formatted;
         if (AttributeUtil.containsAttr(attrIds, 106)) {
            formatted = this.styleManager.getLatinNameForFC(charAttrs);
            XmlBuilder.setAttribute(fontElement, "t0088", "西文字体引用", this.registerFont(formatted));
            anyFontAttr = true;
         }

         if (AttributeUtil.containsAttr(attrIds, 107)) {
            formatted = this.styleManager.getAsiaNameForFC(charAttrs);
            XmlBuilder.setAttribute(fontElement, "t0088", "中文字体引用", this.registerFont(formatted));
            anyFontAttr = true;
         }

         if (AttributeUtil.containsAttr(attrIds, 109)) {
            formatted = this.styleManager.getReplaceFontName(charAttrs);
            // An invalid replacement font name is skipped without setting anyFontAttr, so it alone
            // cannot keep the font element.
            if (FontUtil.isValidFontName(formatted)) {
               XmlBuilder.setAttribute(fontElement, "t0088", "特殊字体引用", this.registerFont(formatted));
               anyFontAttr = true;
            }
         }

         if (AttributeUtil.containsAttr(attrIds, -58)) {
            // The flag is inverted: a far-east script run is written as "false".
            formatted = this.styleManager.isFarEastScript(charAttrs)?"false":"true";
            XmlBuilder.setAttribute(fontElement, "t0088", "西文绘制", formatted);
            anyFontAttr = true;
         }

         if (AttributeUtil.containsAttr(attrIds, -304)) {
            XmlBuilder.setAttribute(fontElement, "t0088", "字号", String.valueOf(this.styleManager.getFontSize(charAttrs)));
            anyFontAttr = true;
         }

         // In outputMode 2 the color comes from resolveTextColor whenever -303 or -7 is defined. A
         // null result writes nothing and does not count toward keeping the font element.
         if(this.outputMode == 2&&(AttributeUtil.isAttrDefined(charAttrs, -303, docContext2) || AttributeUtil.isAttrDefined(charAttrs, -7, docContext2))){
            Color textColor = resolveTextColor(charAttrs, otherAttrs,false);
            if(textColor != null){
               formatted = ValueParser.formatColor(textColor);
               XmlBuilder.setAttribute(fontElement, "t0088", "颜色", formatted);
               anyFontAttr = true;
            }
         }else if (AttributeUtil.containsAttr(attrIds, -303)) {
            formatted = ValueParser.formatColor(this.styleManager.getFontColor(charAttrs));
            XmlBuilder.setAttribute(fontElement, "t0088", "颜色", formatted);
            anyFontAttr = true;
         } else if (this.outputMode == 0 && this.hasPreviousRun) {
            formatted = ValueParser.formatColor(Color.BLUE);
            XmlBuilder.setAttribute(fontElement, "t0088", "颜色", formatted);
            anyFontAttr = true;
         }

         if (!anyFontAttr) {
            fontElement.detach();
         }

         if (AttributeUtil.containsAttr(attrIds, -306)) {
            XmlBuilder.setBooleanAttribute(output, "粗体", "t0089", "值", this.styleManager.isBold(charAttrs));
         }

         if (AttributeUtil.containsAttr(attrIds, -305)) {
            XmlBuilder.setBooleanAttribute(output, "斜体", "t0090", "值", this.styleManager.isItalic(charAttrs));
         }

         if (AttributeUtil.containsAttr(attrIds, -287)) {
            Element highlightElement = XmlBuilder.createChild(output, "突出显示", "t0091", "颜色");
            formatted = ValueParser.formatColor(this.styleManager.getHighlightColor(charAttrs));
            XmlBuilder.setAttribute(highlightElement, "t0091", "颜色", formatted);
         }
         // Borders and shading are written for every run, whatever attribute ids charAttrs holds.
         writeBorders(output, charAttrs, 2);
         writeShading(output, charAttrs, 2);

         if (AttributeUtil.containsAttr(attrIds, -298)) {
            Element strikeElement = XmlBuilder.createChild(output, "删除线", "t0094", "类型");
            int strikeType = this.styleManager.getStrikeType(charAttrs);
            // Out-of-range values fall back to index 0 so the lookup into strikeTypes stays within
            // 0..2. The same clamp is used for emphasis (0..1), caps and script (0..2).
            if (strikeType < 0 || strikeType > 2) {
               strikeType = 0;
            }

            XmlBuilder.setAttribute(strikeElement, "t0094", "类型", ExportConstants.strikeTypes[strikeType]);
         }

         Element underlineElement;
         int underlineType;
         if (AttributeUtil.containsAttr(attrIds, -301)) {
            underlineElement = XmlBuilder.createChild(output, "下划线", "t0095", "线型 虚实 颜色 字下划线");
            underlineType = this.styleManager.getUnderlineType(charAttrs);
            // Underline types outside 0..17 write no line style, but the 下划线 element is still
            // added.
            if (underlineType >= 0 && underlineType < 18) {
               this.writeBorderStyle(underlineElement, underlineType);
            }

            if(this.outputMode == 2&&(AttributeUtil.isAttrDefined(charAttrs, -299, docContext2) || AttributeUtil.isAttrDefined(charAttrs, -266, docContext2))){
               Color underlineColor = resolveTextColor(charAttrs, otherAttrs,true);
               if(underlineColor != null){
                  formatted = ValueParser.formatColor(underlineColor);
                  XmlBuilder.setAttribute(underlineElement, "t0095", "颜色", formatted);
               }
            }else if (AttributeUtil.containsAttr(attrIds, -299)) {
               formatted = ValueParser.formatColor(this.styleManager.getUnderlineColor(charAttrs));
               XmlBuilder.setAttribute(underlineElement, "t0095", "颜色", formatted);
            }

            // Type 1 additionally marks 字下划线 as true.
            if (underlineType == 1) {
               XmlBuilder.setAttribute(underlineElement, "t0095", "字下划线", "true");
            }
         }else if(AttributeUtil.containsAttr(attrIds, -299)||AttributeUtil.containsAttr(attrIds, -266)) {
            // Only the underline color is set here, so the line type comes from otherAttrs
            underlineElement = XmlBuilder.createChild(output, "下划线", "t0095", "线型 虚实 颜色 字下划线");
            underlineType = this.styleManager.getUnderlineType(otherAttrs);
            if (underlineType >= 0 && underlineType < 18) {
               this.writeBorderStyle(underlineElement, underlineType);
            }

            // Reaching this branch means -299 or -266 is in the id list. So in outputMode 2 the
            // color is always resolved, with no defined-check as in the first branch.
            if(this.outputMode == 2){
               Color underlineColor = resolveTextColor(charAttrs, otherAttrs,true);
               if(underlineColor != null){
                  formatted = ValueParser.formatColor(underlineColor);
                  XmlBuilder.setAttribute(underlineElement, "t0095", "颜色", formatted);
               }
            }else if(AttributeUtil.containsAttr(attrIds, -299)){
               formatted = ValueParser.formatColor(this.styleManager.getUnderlineColor(charAttrs));
               XmlBuilder.setAttribute(underlineElement, "t0095", "颜色", formatted);
            }

            if (underlineType == 1) {
               XmlBuilder.setAttribute(underlineElement, "t0095", "字下划线", "true");
            }
         }else if (this.outputMode == 0 && this.hasPreviousRun) {
            underlineElement = XmlBuilder.createChild(output, "下划线", "t0095", "线型 虚实 颜色 字下划线");
            XmlBuilder.setAttribute(underlineElement, "t0095", "线型", ExportConstants.underlineTypes[1]);
            XmlBuilder.setAttribute(underlineElement, "t0095", "颜色", "auto");
         }

         if (AttributeUtil.containsAttr(attrIds, -279)) {
            Element emphasisElement = XmlBuilder.createChild(output, "着重号", "t0096", "类型 字着重号");
            int emphasisMark = this.styleManager.hasEmphasisMark(charAttrs);
            if (emphasisMark < 0 || emphasisMark > 1) {
               emphasisMark = 0;
            }

            XmlBuilder.setAttribute(emphasisElement, "t0096", "类型", ExportConstants.emphasisTypes[emphasisMark]);
         }

         if (AttributeUtil.containsAttr(attrIds, -294)) {
            XmlBuilder.setBooleanAttribute(output, "隐藏文字", "t0097", "值", this.styleManager.isHidden(charAttrs));
         }

         // The decoration in charAttrs is paired with the one in otherAttrs to pick which of 空心,
         // 阴影 and 浮雕 to write. For example, own type 2 with other type 1 writes 空心 true and 阴影
         // false, while own type 1 with other type 2 writes the reverse.
         if (AttributeUtil.containsAttr(attrIds, -296)) {
            // Hollow, shadow and relief are written against the decoration found in otherAttrs
            short[] otherAttrIds = otherAttrs.getAttributes(this.docContext2);
            int decorationType = this.styleManager.getDecorateType(charAttrs);
            int otherDecorationType;
            if (decorationType == 2) {
               if (AttributeUtil.containsAttr(otherAttrIds, -296)) {
                  otherDecorationType = this.styleManager.getDecorateType(otherAttrs);
                  if (otherDecorationType == 1) {
                     XmlBuilder.setBooleanAttribute(output, "空心", "t0098", "值", true);
                     XmlBuilder.setBooleanAttribute(output, "阴影", "t0100", "值", false);
                  } else if (otherDecorationType == 3) {
                     XmlBuilder.setBooleanAttribute(output, "阴影", "t0100", "值", false);
                  } else if (otherDecorationType == 8 || otherDecorationType == 4) {
                     XmlBuilder.setBooleanAttribute(output, "空心", "t0098", "值", true);
                     XmlBuilder.setAttribute(XmlBuilder.createChild(output, "浮雕", "t0099", "类型"), "t0099", "类型", ExportConstants.reliefTypes[2]);
                  } else {
                     XmlBuilder.setBooleanAttribute(output, "空心", "t0098", "值", true);
                  }
               } else {
                  XmlBuilder.setBooleanAttribute(output, "空心", "t0098", "值", true);
               }
            } else if (decorationType == 1) {
               if (AttributeUtil.containsAttr(otherAttrIds, -296)) {
                  otherDecorationType = this.styleManager.getDecorateType(otherAttrs);
                  if (otherDecorationType == 2) {
                     XmlBuilder.setBooleanAttribute(output, "空心", "t0098", "值", false);
                     XmlBuilder.setBooleanAttribute(output, "阴影", "t0100", "值", true);
                  } else if (otherDecorationType == 3) {
                     XmlBuilder.setBooleanAttribute(output, "空心", "t0098", "值", false);
                  } else {
                     if (otherDecorationType == 8 || otherDecorationType == 4) {
                        XmlBuilder.setAttribute(XmlBuilder.createChild(output, "浮雕", "t0099", "类型"), "t0099", "类型", ExportConstants.reliefTypes[2]);
                     }
                     XmlBuilder.setBooleanAttribute(output, "阴影", "t0100", "值", true);
                  }
               } else {
                  XmlBuilder.setBooleanAttribute(output, "阴影", "t0100", "值", true);
               }
            } else if (decorationType == 3) {
               // Unlike the sibling branches, this one checks otherAttrs with isAttrDefined rather
               // than the containsAttr id list, so the two tests may disagree for the same
               // otherAttrs.
               if (!AttributeUtil.isAttrDefined(otherAttrs, -296, this.docContext2)) {
                  XmlBuilder.setBooleanAttribute(output, "空心", "t0098", "值", true);
                  XmlBuilder.setBooleanAttribute(output, "阴影", "t0100", "值", true);
               } else {
                  otherDecorationType = this.styleManager.getDecorateType(otherAttrs);
                  if (otherDecorationType == 2) {
                     XmlBuilder.setBooleanAttribute(output, "阴影", "t0100", "值", true);
                  } else if (otherDecorationType == 1) {
                     XmlBuilder.setBooleanAttribute(output, "空心", "t0098", "值", true);
                  } else if (otherDecorationType == 8 || otherDecorationType == 4) {
                     XmlBuilder.setBooleanAttribute(output, "空心", "t0098", "值", true);
                     XmlBuilder.setAttribute(XmlBuilder.createChild(output, "浮雕", "t0099", "类型"), "t0099", "类型", ExportConstants.reliefTypes[2]);
                     XmlBuilder.setBooleanAttribute(output, "阴影", "t0100", "值", true);
                  } else {
                     XmlBuilder.setBooleanAttribute(output, "空心", "t0098", "值", true);
                     XmlBuilder.setBooleanAttribute(output, "阴影", "t0100", "值", true);
                  }
               }
            } else if (decorationType == 8) {
               if (AttributeUtil.containsAttr(otherAttrIds, -296)) {
                  otherDecorationType = this.styleManager.getDecorateType(otherAttrs);
                  if (otherDecorationType == 2) {
                     XmlBuilder.setBooleanAttribute(output, "空心", "t0098", "值", false);
                     XmlBuilder.setAttribute(XmlBuilder.createChild(output, "浮雕", "t0099", "类型"), "t0099", "类型", ExportConstants.reliefTypes[1]);
                  } else if (otherDecorationType == 1) {
                     XmlBuilder.setAttribute(XmlBuilder.createChild(output, "浮雕", "t0099", "类型"), "t0099", "类型", ExportConstants.reliefTypes[1]);
                     XmlBuilder.setBooleanAttribute(output, "阴影", "t0100", "值", false);
                  } else if (otherDecorationType == 3) {
                     XmlBuilder.setBooleanAttribute(output, "空心", "t0098", "值", false);
                     XmlBuilder.setAttribute(XmlBuilder.createChild(output, "浮雕", "t0099", "类型"), "t0099", "类型", ExportConstants.reliefTypes[1]);
                     XmlBuilder.setBooleanAttribute(output, "阴影", "t0100", "值", false);
                  } else {
                     XmlBuilder.setAttribute(XmlBuilder.createChild(output, "浮雕", "t0099", "类型"), "t0099", "类型", ExportConstants.reliefTypes[1]);
                  }
               } else {
                  XmlBuilder.setAttribute(XmlBuilder.createChild(output, "浮雕", "t0099", "类型"), "t0099", "类型", ExportConstants.reliefTypes[1]);
               }
            } else if (decorationType == 4) {
               if (AttributeUtil.containsAttr(otherAttrIds, -296)) {
                  otherDecorationType = this.styleManager.getDecorateType(otherAttrs);
                  if (otherDecorationType == 2) {
                     XmlBuilder.setBooleanAttribute(output, "空心", "t0098", "值", false);
                     XmlBuilder.setAttribute(XmlBuilder.createChild(output, "浮雕", "t0099", "类型"), "t0099", "类型", ExportConstants.reliefTypes[0]);
                  } else if (otherDecorationType == 1) {
                     XmlBuilder.setAttribute(XmlBuilder.createChild(output, "浮雕", "t0099", "类型"), "t0099", "类型", ExportConstants.reliefTypes[0]);
                     XmlBuilder.setBooleanAttribute(output, "阴影", "t0100", "值", false);
                  } else if (otherDecorationType == 3) {
                     XmlBuilder.setBooleanAttribute(output, "空心", "t0098", "值", false);
                     XmlBuilder.setAttribute(XmlBuilder.createChild(output, "浮雕", "t0099", "类型"), "t0099", "类型", ExportConstants.reliefTypes[0]);
                     XmlBuilder.setBooleanAttribute(output, "阴影", "t0100", "值", false);
                  } else {
                     XmlBuilder.setAttribute(XmlBuilder.createChild(output, "浮雕", "t0099", "类型"), "t0099", "类型", ExportConstants.reliefTypes[0]);
                  }
               } else {
                  XmlBuilder.setAttribute(XmlBuilder.createChild(output, "浮雕", "t0099", "类型"), "t0099", "类型", ExportConstants.reliefTypes[0]);
               }
            } else if (AttributeUtil.containsAttr(otherAttrIds, -296)) {
               otherDecorationType = this.styleManager.getDecorateType(otherAttrs);
               if (otherDecorationType == 2) {
                  XmlBuilder.setBooleanAttribute(output, "空心", "t0098", "值", false);
               } else if (otherDecorationType == 1) {
                  XmlBuilder.setBooleanAttribute(output, "阴影", "t0100", "值", false);
               } else if (otherDecorationType == 3) {
                  XmlBuilder.setBooleanAttribute(output, "空心", "t0098", "值", false);
                  XmlBuilder.setBooleanAttribute(output, "阴影", "t0100", "值", false);
               } else if (otherDecorationType == 8 || otherDecorationType == 4) {
                  XmlBuilder.setAttribute(XmlBuilder.createChild(output, "浮雕", "t0099", "类型"), "t0099", "类型", ExportConstants.reliefTypes[2]);
               }
            }
         }

         if (AttributeUtil.containsAttr(attrIds, -295)) {
            int capsType = this.styleManager.getCapsType(charAttrs);
            if (capsType < 0 || capsType > 2) {
               capsType = 0;
            }

            Element capsElement = XmlBuilder.createChild(output, "醒目字体", "t0101", "类型");
            XmlBuilder.setAttribute(capsElement, "t0101", "类型", ExportConstants.capsTypes[capsType]);
         }

         if (AttributeUtil.containsAttr(attrIds, -292)) {
            int positionType = this.styleManager.getCharPositionType(charAttrs);
            float position = this.styleManager.getCharPosition(charAttrs);
            float signedPosition = position;
            // Position type 2 is written as a negative offset, followed by a fixed " 100". For
            // example, position 3.0 with type 2 gives "-3.0 100".
            if (positionType == 2) {
               signedPosition = -position;
            }

            Element positionElement = XmlBuilder.createElement(output, "位置", "t0102");
            XmlBuilder.setText(positionElement, Float.toString(signedPosition) + " 100");
         }

         if (AttributeUtil.containsAttr(attrIds, -290)) {
            Element zoomElement = XmlBuilder.createElement(output, "缩放", "t0103");
            // The zoom factor is scaled to a percent and truncated toward zero, so 0.955 is
            // written as 95.
            int zoomPercent = (int)(this.styleManager.getCharZoom(charAttrs) * 100.0F);
            XmlBuilder.setText(zoomElement, Integer.toString(zoomPercent));
         }

         if (AttributeUtil.containsAttr(attrIds, -293)) {
            int spaceType = this.styleManager.getCharSpaceType(charAttrs);
            float space = this.styleManager.getCharSpace(charAttrs);
            float signedSpace = space;
            // Spacing type 2 is written as negative spacing, for example 1.5 becomes "-1.5".
            if (spaceType == 2) {
               signedSpace = -space;
            }

            Element spaceElement = XmlBuilder.createElement(output, "字符间距", "t0104");
            XmlBuilder.setText(spaceElement, Float.toString(signedSpace));
         }

         if (AttributeUtil.containsAttr(attrIds, -288)) {
            Element autoSpaceElement = XmlBuilder.createElement(output, "调整字间距", "t0105");
            XmlBuilder.setText(autoSpaceElement, Float.toString(this.styleManager.getAutoSpaceFontSize(charAttrs)));
         }

         if (AttributeUtil.containsAttr(attrIds, -289)) {
            XmlBuilder.setBooleanAttribute(output, "字符对齐网格", "t0106", "值", this.styleManager.isCharSnapToGrid(charAttrs));
         }

         if (AttributeUtil.containsAttr(attrIds, -297)) {
            Element scriptElement = XmlBuilder.createChild(output, "上下标", "t0205", "值");
            int scriptType = this.styleManager.getScriptType(charAttrs);
            if (scriptType < 0 || scriptType > 2) {
               scriptType = 0;
            }

            XmlBuilder.setAttribute(scriptElement, "t0205", "值", ExportConstants.scriptTypes[scriptType]);
         }

         // With disableBasedStyle, only a color scheme index in 0..7 is exported, placed under
         // cellElement, which is created once and reused. Here the 句属性 element gets 引用 but no 序号,
         // and the double-line and adjust-width output below is skipped.
         if (this.disableBasedStyle) {
            if (this.outputMode == 2 && AttributeUtil.containsAttr(attrIds, -7)) {
               int colorScheme = this.styleManager.getFontColorScheme(charAttrs);
               if (colorScheme >= 0 && colorScheme <= 7) {
                  if (this.cellElement == null) {
                     this.cellElement = this.writeExtension("简报制作样式中的颜色索引");
                  }

                  Element sentenceElement = XmlBuilder.createChild(this.cellElement, "句属性", "w0027", "引用 序号");
                  XmlBuilder.setAttribute(sentenceElement, "w0027", "引用", this.langCode);
                  Element colorElement = XmlBuilder.createChild(sentenceElement, "颜色索引", "w0030", "值");
                  XmlBuilder.setAttribute(colorElement, "w0030", "值", Integer.toString(colorScheme));
               }
            }
         } else if (this.outputMode == 1 || this.outputMode == 2) {
            // 标识符 numbering depends on call order across runs. An explicit id from -489 is
            // recorded in cellFormats. Otherwise bracketIdCounter advances when the bracket type
            // changes and then skips any id already recorded. Example: the counter is at 2, the
            // type changes, and 3 was recorded earlier, so the id written is 4.
            if(this.styleManager.getDoubleline(charAttrs)>0) {
               Element doublelineElement = XmlBuilder.createChild(output, "双行合一", "t0214", "标识符 前置字符 后置字符");
               int kuoHaoType = this.styleManager.getKuoHaoType(charAttrs);
               if (AttributeUtil.containsAttr(attrIds, -489)) {
                  int doublelineId = this.styleManager.getDoublelineID(charAttrs);
                  XmlBuilder.setAttribute(doublelineElement, "t0214", "标识符", Integer.toString(doublelineId));
                  this.cellFormats.add(doublelineId);
               } else {
                  if (kuoHaoType != this.lastKuoHaoType) {
                     ++this.bracketIdCounter;
                     this.lastKuoHaoType = kuoHaoType;
                  }

                  // skip ids already taken by explicitly numbered runs
                  while (this.cellFormats.contains(this.bracketIdCounter)) {
                     ++this.bracketIdCounter;
                  }

                  XmlBuilder.setAttribute(doublelineElement, "t0214", "标识符", Integer.toString(this.bracketIdCounter));
               }

               // Prefix and suffix characters exist only for bracket types 1..4. Other values
               // leave both attributes unset.
               if (kuoHaoType > 0 && kuoHaoType <= 4) {
                  XmlBuilder.setAttribute(doublelineElement, "t0214", "前置字符", ExportConstants.doublelinePrefixes[kuoHaoType]);
                  XmlBuilder.setAttribute(doublelineElement, "t0214", "后置字符", ExportConstants.doublelineSuffixes[kuoHaoType]);
               }
            }else {
                  // A run without double-line still advances the counter. The next double-line run
                  // therefore gets a new id even when its bracket type matches the last one.
                  ++this.bracketIdCounter;
            }

            if (this.outputMode == 1) {
               boolean hasSentenceAttr = false;
               Element adjustWidthElement = null;
               // Consecutive runs with the same adjust width share one 标识符, and a different width
               // takes the next linkIndex. For example, widths 5, 5, 7 give ids n+1, n+1, n+2. A
               // run without this attribute advances linkIndex and resets columnIndex, so the next
               // adjusted run gets a new id even with an equal width.
               if (AttributeUtil.containsAttr(charAttrs.getOtherAttr(), 16428)) {
                  short adjustWidth = this.styleManager.getTextAdjustWidth(charAttrs);
                  if (adjustWidth > 0) {
                     // Created with no parent. It is only attached, at the add below, when a
                     // sentence element is written for this run.
                     adjustWidthElement = XmlBuilder.createChild((Element)null, "调整宽度", "w0029", "标识符 宽度");
                     if (adjustWidth == this.columnIndex) {
                        XmlBuilder.setAttribute(adjustWidthElement, "w0029", "标识符", Integer.toString(this.linkIndex));
                     } else {
                        XmlBuilder.setAttribute(adjustWidthElement, "w0029", "标识符", Integer.toString(++this.linkIndex));
                        this.columnIndex = adjustWidth;
                     }

                     XmlBuilder.setAttribute(adjustWidthElement, "w0029", "宽度", Integer.toString(adjustWidth));
                     hasSentenceAttr = true;
                  }
               } else {
                  ++this.linkIndex;
                  this.columnIndex = 0;
               }

               if (hasSentenceAttr) {
                  // The extension element is created on first need and then reused by every later
                  // run of this exporter.
                  if (this.bodyElement2 == null) {
                     this.bodyElement2 = this.writeExtension((String)null);
                  }

                  Element sentenceAttributesElement = XmlBuilder.createChild(this.bodyElement2, "句属性", "w0027", "引用 序号");
                  XmlBuilder.setAttribute(sentenceAttributesElement, "w0027", "引用", this.langCode);
                  // elementCount is not changed in this method, so 序号 is whatever value the caller
                  // left in it.
                  XmlBuilder.setAttribute(sentenceAttributesElement, "w0027", "序号", Integer.toString(this.elementCount));
                  if (adjustWidthElement != null) {
                     sentenceAttributesElement.add(adjustWidthElement);
                  }
               }
            } else {
               boolean hasSentenceAttr = false;
               Element colorIndexElement = null;
               if (AttributeUtil.containsAttr(attrIds, -7)) {
                  int colorScheme = this.styleManager.getFontColorScheme(charAttrs);
                  // Only scheme indexes 0..7 are exported. Any other value writes no sentence
                  // element for this run.
                  if (colorScheme >= 0 && colorScheme <= 7) {
                     colorIndexElement = XmlBuilder
                        .createChild((Element)null, "颜色索引", "w0030", "值");
                     XmlBuilder.setAttribute(colorIndexElement, "w0030", "值", Integer.toString(colorScheme));
                     hasSentenceAttr = true;
                  }
               }

               if (hasSentenceAttr) {
                  if (this.bodyElement2 == null) {
                     this.bodyElement2 = this.writeExtension((String)null);
                  }

                  Element sentenceAttributesElement = XmlBuilder.createChild(this.bodyElement2, "句属性", "w0027", "引用 序号");
                  XmlBuilder.setAttribute(sentenceAttributesElement, "w0027", "引用", this.langCode);
                  XmlBuilder.setAttribute(sentenceAttributesElement, "w0027", "序号", Integer.toString(this.elementCount));
                  if (colorIndexElement != null) {
                     sentenceAttributesElement.add(colorIndexElement);
                  }
               }
            }
         }
      } catch (Exception e) {
         FcShapeLayout.logException(e);
      }

   }
}
