package emo.fc.html;

import emo.commonobj.DCellAttr;
import emo.commonobj.IntList;
import emo.doors.DoorsSheet;
import emo.doors.IntObjectMap;
import emo.commonkit.Units;
import emo.interfaces.ss.CellAttrSource;
import emo.interfaces.ss.Worksheet;
import emo.wp.model.WPDocument;
import emo.wp.model.WPStyleManager;
import doc.model.api.AttributeSet2;
import doc.model.api.Element2;
import app.editor.ShapeObject;
import app.table.model.Table;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Vector;
import orge.dom4j.Element;
import orge.dom4j.tree.CompoundAttribute;
import orge.dom4j.tree.DefaultIValue;

/**
 * HTML writer for document content such as tables and comments.
 */
public class HtmlTableWriter {
   private int currentIndex = -1;
   private Vector<String> bookmarks = new Vector();

   private Vector<Long> bookmarkPositions = new Vector();

   private DoorsItem htmlWriter;

   private boolean exportFlag;

   private IntObjectMap charBuffer = new IntObjectMap(24);

   private long caretOffset = -1L;

   private Vector<String> extraNames;

   private PivotAxis currentField;

   private AttrHelper fieldModel;

   private CellAttrSource attrLibrary;

   private WPStyleManager styleManager;

   private Vector<Long> pendingStarts;

   private Vector<Long> fieldPositions;

   private IntList commentIndexes;

   private IntList anchorIds;

   private IntList anchorSlots;

   private Vector<Long> anchorEnds;

   private Vector<ShapeObject> commentFields;
   private Vector<String> bookmarkNames;
   private boolean endnoteActive;
   private boolean fullRowFlag;
   private boolean dirty;

   private Calendar calendar;
   private WPDocument document;
   private int cellCount;
   private IntList attrBuffer;
   private HashMap<Integer, String> commentInitials;
   private int commentCount;

   private int tableDepth;

   private String cellStyle(Element element, DoorsSheet sheet, Worksheet worksheet, int tableLayout, int[] srcPadding,
         AttributeSet2 attributes, Table table, boolean absoluteWidth, boolean overlay, boolean applyAttrs) {
      DefaultIValue styleValue = new DefaultIValue();
      styleValue.setQuoteStrategy(2);
      String pad = null;
      String width;

      float marginLeft = 0.0F;
      Integer oldMargin = (Integer) sheet.getCellObjectForFC(203, 10);
      if (oldMargin != null) {
         marginLeft = Units.toPoints(oldMargin) / 1000.0F;
      }

      // The style attribute is attached even when writing fails.
      try {
         try {
            switch (this.styleManager.getDirection(attributes)) {
               case 1:
                  element.addAttribute("dir", "rtl");
                  styleValue.addAttribute("mso-table-dir", "bidi");
            }

            if (tableLayout == 0 && !this.styleManager.isNeedRaoPai(attributes)) {
               styleValue.addAttribute("margin-left", Float.toString(marginLeft));
            }

            element.addAttribute("border", Integer.toString(1));
            styleValue.addAttribute("border", "none");

            Integer iv = (Integer) sheet.getCellObjectForFC(203, 0);
            if (iv != null && iv != 0) {
               float spacing = Units.toPoints(iv) / 1000.0F;
               if (iv == -1) {
                  spacing = 0.0F;
               }

               if (spacing >= 0.0F) {
                  styleValue.addAttribute("mso-cellspacing", spacing + "pt");
                  element.addAttribute("cellspacing", Integer.toString(Math.round(spacing * Units.pixelsPerPoint)));
               }
            } else {
               element.addAttribute("cellspacing", "0");
               styleValue.addAttribute("border-collapse", "collapse");
            }

            iv = (Integer) sheet.getCellObjectForFC(203, 6);
            if (iv != null && iv == 0) {
               styleValue.addAttribute("mso-table-layout-alt", "fixed");
            }

            DCellAttr dca = this.attrLibrary.getCellAttr(worksheet.getAttrIndex());
            if (dca == null) {
               dca = Units.defaultCellAttr(sheet);
            }

            this.htmlWriter.writeCellAttr(styleValue, dca, applyAttrs);
            this.setBackground(styleValue, this.attrLibrary.getCellAttr(worksheet.getAttrIndex()));
            if (!overlay && tableLayout > 0) {
               element.addAttribute("align", tableLayout == 1 ? "center" : "right");
            }

            element.addAttribute("cellpadding", "0");
            if (absoluteWidth) {
               Integer layoutWidth = (Integer) sheet.getCellObjectForFC(203, 5);
               if (layoutWidth != null) {
                  int layoutWidth_ = layoutWidth;
                  iv = (Integer) sheet.getCellObjectForFC(203, 8);
                  if (iv != null && iv == 1) {
                     float alter = layoutWidth_ / 1000.0F;
                     if (alter > 600.0F) {
                        alter = 600.0F;
                     }

                     styleValue.addAttribute("width", alter + "%");
                     width = Math.round(alter) + "%";
                     element.addAttribute("width", width);
                  } else if (layoutWidth_ > 0) {
                     float alter = Units.toPoints(layoutWidth_) / 1000.0F;
                     if (alter > 1584.0F) {
                        alter = 1584.0F;
                     }

                     styleValue.addAttribute("width", alter + "pt");
                     width = Integer.toString(Math.round(alter * Units.pixelsPerPoint));
                     element.addAttribute("width", width);
                  }
               }
            }

            if (srcPadding != null) {
               String topPd = srcPadding[0] > 0 ? Float.toString(srcPadding[0] / 1000.0F) : "0";
               String rightPd = srcPadding[3] > 0 ? Float.toString(srcPadding[3] / 1000.0F) : "0";
               String bottomPd = srcPadding[2] > 0 ? Float.toString(srcPadding[2] / 1000.0F) : "0";
               String leftPd = srcPadding[1] > 0 ? Float.toString(srcPadding[1] / 1000.0F) : "0";
               width = topPd + "pt" + " " + rightPd + "pt" + " " + bottomPd + "pt" + " " + leftPd + "pt";
               styleValue.addAttribute("mso-padding-alt", width);
               pad = srcPadding[0] <= 0 && srcPadding[1] <= 0 && srcPadding[2] <= 0 && srcPadding[3] <= 0 ? null
                     : width;
            }
         } catch (Exception ex) {
            emo.frame.shape.FcShapeLayout.logException(ex);
            return null;
         }

         try {
            if (!overlay && marginLeft != 0.0F && tableLayout == 0) {
               styleValue.addAttribute("margin-left", marginLeft + "pt");
            }

            if (overlay && Integer.valueOf(1).equals(sheet.getCellObjectForFC(203, 11))) {
               byte horizontalTo = table.getHorAlignTo();
               width = horizontalTo == 0 ? "margin" : (horizontalTo == 1 ? "page" : "column");
               styleValue.addAttribute("mso-table-anchor-horizontal", width);
               byte verticalTo = table.getVerAlignTo();
               width = verticalTo == 0 ? "margin" : (verticalTo == 1 ? "page" : "paragraph");
               styleValue.addAttribute("mso-table-anchor-vertical", width);
               byte horizontalType = table.getHorAlignType();
               String alignValue;
               if (horizontalType == -1) {
                  alignValue = table.getX() / Units.pixelsPerPoint + "pt";
               } else {
                  switch (horizontalType) {
                     case 0:
                     default:
                        alignValue = "left";
                        break;
                     case 1:
                        alignValue = "center";
                        break;
                     case 2:
                        alignValue = "right";
                        break;
                     case 3:
                        alignValue = "inside";
                        break;
                     case 4:
                        alignValue = "outside";
                  }
               }

               styleValue.addAttribute("mso-table-left", alignValue);
               byte verticalType = table.getVerAlignType();
               if (verticalType != -1 && verticalTo != 2) {
                  switch (verticalType) {
                     case 0:
                     default:
                        width = "top";
                        break;
                     case 1:
                        width = "middle";
                        break;
                     case 2:
                        width = "bottom";
                        break;
                     case 3:
                        width = "inside";
                        break;
                     case 4:
                        width = "outside";
                  }
               } else {
                  width = table.getY() / Units.pixelsPerPoint + 0.05F + "pt";
               }

               styleValue.addAttribute("mso-table-top", width);

               float levelLeft = table.getLevelLeft();
               if (levelLeft > 0.0F) {
                  styleValue.addAttribute("mso-table-lspace", levelLeft / Units.pixelsPerPoint + "pt");
               }

               float levelRight = table.getLevelRight();
               if (levelRight > 0.0F) {
                  styleValue.addAttribute("mso-table-rspace", levelRight / Units.pixelsPerPoint + "pt");
               }

               float levelUp = table.getLevelUp();
               if (levelUp > 0.0F) {
                  styleValue.addAttribute("mso-table-tspace", levelUp / Units.pixelsPerPoint + "pt");
               }

               float levelDown = table.getLevelDown();
               if (levelDown > 0.0F) {
                  styleValue.addAttribute("mso-table-bspace", levelDown / Units.pixelsPerPoint + "pt");
               }

               if (!table.isAllowOverlap()) {
                  styleValue.addAttribute("mso-table-overlap", "never");
               }
            }
         } catch (Exception ex) {
            emo.frame.shape.FcShapeLayout.logException(ex);
         }
      } finally {
         CompoundAttribute style = new CompoundAttribute("style", styleValue);
         element.add(style);
      }

      return pad;
   }

   private void writeCommentList(Element parent) {
      Element div = parent.addElement("DIV");
      DefaultIValue style = new DefaultIValue();
      style.setQuoteStrategy(2);
      CompoundAttribute styleAttr = new CompoundAttribute("style", style);
      style.addAttribute("mso-element", "comment-list");
      div.add(styleAttr);

      Element line = div.addIFElement("[if !supportAnnotations]", (short) 15).addElement("hr");
      line.addAttribute("align", "left");
      line.addAttribute("size", "1");
      line.addAttribute("width", "33%");

      int count = this.commentFields.size();

      int index;
      for (index = 0; index < count; ++index) {
         ShapeObject shapeObject = this.commentFields.get(index);
         if (shapeObject.getDataByPointer() != null) {
            String user = this.document.getTracker().getAuthorName(shapeObject.getWpCommentAuthor());
            Element divElement = div.addElement("DIV");
            DefaultIValue divStyle = new DefaultIValue();
            CompoundAttribute divStyleAttribute = new CompoundAttribute("style", divStyle);
            divStyle.addAttribute("mso-element", "comment");
            divElement.add(divStyleAttribute);
            Element el2 = divElement.addElement("DIV");
            int id = index + 1;
            el2.addAttribute("id", "_com_" + Integer.toString(id));
            el2.addAttribute("class", "msocomtxt");
            Element span = el2.addElement("SPAN");
            DefaultIValue spanStyle = new DefaultIValue();
            CompoundAttribute spanStyleAttr = new CompoundAttribute("style", spanStyle);
            if (user == null) {
               user = "Unknown";
            }

            spanStyle.addAttribute("mso-comment-author", user);
            span.add(spanStyleAttr);
            Element anchor = el2.addIFElement("[if !supportAnnotations]", (short) 15).addElement("a");
            anchor.addAttribute("name", "_msocom_" + id);
            anchor.addAttribute("href", "#_msoanchor_" + id);
            String initial = (String) this.commentInitials.get(index);
            anchor.addText("[" + initial + id + "]");
            this.writeTextObject(shapeObject, el2, true);
         }
      }

   }

   private void writeBookmarks(Element element) {
      try {
         int count = this.bookmarks.size();

         // Each bookmark span is nested inside the previous one.
         for (int index = 0; index < count; ++index) {
            element = element.addElement("SPAN");
            DefaultIValue mark = new DefaultIValue();
            mark.addAttribute("mso-bookmark", this.bookmarks.elementAt(index));
            element.add(new CompoundAttribute("style", mark));
         }

         this.bookmarks.clear();
      } catch (Exception ex) {
         this.bookmarks.clear();
         emo.frame.shape.FcShapeLayout.logException(ex);
      }

   }

   private void writeTextRuns(Element parent, Element2 element, long oldPos, long newPos) {
      int size = this.extraNames.size();

      for (int i = 0; i < size; ++i) {
         String text = this.extraNames.elementAt(i);
         // The first run starts at oldPos, each later one where the previous run ended.
         long next = i > 0 ? newPos : oldPos;
         long end = next + text.length();
         this.writeComments(parent, next);
         Element targetParent = this.writeCommentReferences(parent, next, end);
         Element commentParent = this.writeCommentRange(targetParent, next, element, null);
         this.writeCommentAnchors(this.createStyledElement(parent, element.getAttributes(), false), end);

         try {
            while (text.length() > 0 && text.charAt(0) == '\u0007') {
               text = text.substring(1);
            }

            if (text.length() > 0) {
               this.writeSplitText(commentParent, element, next, text);
            }
         } catch (Exception ex) {
            emo.frame.shape.FcShapeLayout.logException(ex);
         }

         int aIdCount = this.anchorEnds.size();

         for (int j = 0; j < aIdCount; ++j) {
            this.pendingStarts.addElement(this.anchorEnds.get(j));
            this.commentIndexes.add(this.anchorSlots.get(j));
         }

         this.anchorEnds.clear();
         this.anchorSlots.clear();
         newPos = end;
      }

      this.clearOpenRangesFlag();
   }

}
