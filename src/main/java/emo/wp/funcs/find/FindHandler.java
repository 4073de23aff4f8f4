package emo.wp.funcs.find;

import android.app.Dialog;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import app.util.AwManager;
import app.content.ContentHolder;
import app.editor.EditorController;
import app.editor.ShapeObject;
import app.editor.control.DocumentHolder;
import app.editor.control.EditorAccess;
import doc.model.api.AttributeSet2;
import doc.model.api.Document2;
import doc.model.api.Element2;
import app.editor2.SelectionHandler;
import app.editor2.TextObjectEditor;
import app.solid.SolidLinkUtils;
import app.ui.labels2.MenuLabels;
import emo.commonkit.number.NumberUtil;

import com.android.java.awt.Color;

import emo.commonkit.font.FontUtil;
import emo.commonobj.pg.PGClipItemInfo;
import app.commonobj.style.PositionMap;
import emo.doors.DoorsWorkbook;
import emo.graphics.objects.SolidObject;
import emo.interfacekit.table.TableCellUtil;
import emo.main.MainApp;
import emo.main.ProgressDialogUtil;
import emo.main.SystemConfig;
import emo.main.YozoApplication;
import emo.simpletext.control.SimpleTextView;
import emo.simpletext.control.TextControl;
import emo.simpletext.model.AttributeUtil;
import emo.simpletext.model.ESimpleAttributeSet;
import emo.simpletext.model.ElementFactory;
import emo.simpletext.model.ParagraphUtil;
import emo.ss.ctrl.EmbedTable;
import emo.ss.model.copy.CopyRange;
import emo.system.link.ClipItem;
import emo.system.link.ClipboardHelper;
import emo.wp.control.CommentEditor;
import emo.wp.control.EditorUtil;
import emo.wp.control.SelectionOps;
import emo.wp.control.TextObject;
import emo.wp.control.WPCaretHandler;
import emo.wp.control.WPClipManager;
import emo.wp.funcs.field.FieldHandler;
import emo.wp.funcs.linkrange.LinkRangeUtil;
import emo.wp.funcs.wpshape.WPShapeMediator;
import emo.wp.funcs.wpshape.WPShapeUtil;
import emo.wp.model.TextUtils2;
import emo.wp.model.WPAttributeUtil;
import emo.wp.model.WPClipItemInfo;
import emo.wp.model.WPDocument;
import emo.wp.model.WPStyleManager;
import emo.wp.pastelink.PasteLinkHelper;

import java.util.ArrayList;
import java.util.Vector;

public class FindHandler implements DocumentHolder {
   private static int fixValue = 8520192;
   private static FindHandler staticInstance;
   private AttribuesSerach attrsSearch;
   private ClipItem clipData;
   private int commentNumber;
   private ShapeObject[] commentObs;
   private Color defHighColor;
   private boolean editFlag;
   private long endPos;
   private int endPosID;
   private EditorAccess fHandler;
   private int findAllCount;
   private ESimpleAttributeSet findAttrFont;
   private ESimpleAttributeSet findAttrPara;
   private int findDirection;
   private boolean findEnd;
   private int findEndPosID;
   private boolean findFormatOnly;
   private boolean findInDocEnd;
   private boolean findOtherArea;
   private long findPosAdd;
   private String findString;
   private boolean findWithoutDialogFlag;
   private int findWrap;
   private boolean hasOtherArea;
   private int highlight;
   private boolean inDocEnd;
   private boolean inSelection;
   private boolean isDisplayTogether;
   private boolean isFinded;
   private boolean isFirstFind;
   private boolean isInitSelectionArea;
   private boolean isOpenTC;
   private boolean isReplaceStringInTextBox;
   private boolean isShowEndDilaog;
   private boolean isStop;
   private boolean isWhiteSpace;
   private Handler mHandler;
   private long[] offArray;
   private int[] offArrayPosID;
   private int originalEndPosID;
   private int originalStartPosID;
   private String originalText;
   private PositionMap pm2;
   private String realRepText;
   private long realSelectEnd;
   private long realSelectStart;
   private ESimpleAttributeSet repAttrFont;
   private ESimpleAttributeSet repAttrPara;
   private ESimpleAttributeSet repCharAttr;
   private int repHighlight;
   private ESimpleAttributeSet repParaAttr;
   private String repText;
   private int replace;
   private int replaceCount;
   private boolean replaceFormatOnly;
   private ShapeObject[] sobs;
   private long startPos;
   private int startPosID;
   private String text;
   private int textBoxNumber;
   private int totalReplaceCount;
   private long trackInsertLength;
   private int value;
   private ClipItem wpData;
   private WPDocument wpdoc;
   private Vector mFindResult;
   private boolean mIsMacro;
   private long originalStartPos;
   private long originalEndPos;
   private long findPos;
   private long findEndPos;
   private long selectionStart;
   private long selectionEnd;
   private long areaStartOff;
   private long areaEndOff;
   protected int area;
   private boolean isAutoSelection;
   private boolean findTextChanged;
   private boolean findDirectionChanged;
   private boolean isfirstreplace;
   private boolean isNeedShowDlg;
   private int areaIndex;
   private int initArea;
   private boolean wrap;
   private boolean isRunMacro;
   private Dialog parent;
   private SimpleTextView word;

   public FindHandler() {
      this.mFindResult = new Vector();
      this.mIsMacro = false;
      this.originalStartPos = -1L;
      this.originalEndPos = -1L;
      this.findPos = -1L;
      this.findEndPos = -1L;
      this.selectionStart = -1L;
      this.selectionEnd = -1L;
      this.areaStartOff = -1L;
      this.areaEndOff = -1L;
      this.area = -1;
      this.isAutoSelection = true;
      this.findTextChanged = true;
      this.findDirectionChanged = true;
      this.isfirstreplace = true;
      this.isNeedShowDlg = true;
      this.areaIndex = -1;
      this.initArea = -1;
      this.wrap = true;
      this.isRunMacro = false;
      this.installFinder();
   }

   public FindHandler(Dialog parent) {
      this.mFindResult = new Vector();
      this.mIsMacro = false;
      this.originalStartPos = -1L;
      this.originalEndPos = -1L;
      this.findPos = -1L;
      this.findEndPos = -1L;
      this.selectionStart = -1L;
      this.selectionEnd = -1L;
      this.areaStartOff = -1L;
      this.areaEndOff = -1L;
      this.area = -1;
      this.isAutoSelection = true;
      this.findTextChanged = true;
      this.findDirectionChanged = true;
      this.isfirstreplace = true;
      this.isNeedShowDlg = true;
      this.areaIndex = -1;
      this.initArea = -1;
      this.wrap = true;
      this.parent = parent;
      this.isRunMacro = false;
      this.installFinder();
   }

   public FindHandler(SimpleTextView word) {
      this.mFindResult = new Vector();
      this.mIsMacro = false;
      this.originalStartPos = -1L;
      this.originalEndPos = -1L;
      this.findPos = -1L;
      this.findEndPos = -1L;
      this.selectionStart = -1L;
      this.selectionEnd = -1L;
      this.areaStartOff = -1L;
      this.areaEndOff = -1L;
      this.area = -1;
      this.isAutoSelection = true;
      this.findTextChanged = true;
      this.findDirectionChanged = true;
      this.isfirstreplace = true;
      this.isNeedShowDlg = true;
      this.areaIndex = -1;
      this.initArea = -1;
      this.wrap = true;
      this.isRunMacro = false;
      this.word = word;
      this.installFinder();
   }

   private boolean canPasteWithClipBoard(long offset, ClipItem item) {
      if (PasteLinkHelper.checkPasteLink(this.word, item, offset, offset)) {
         if (this.replace == 2) {
            --this.replaceCount;
         }

         return false;
      } else {
         if (item.getAssistant() instanceof WPClipItemInfo) {
            WPClipItemInfo assistant = (WPClipItemInfo)item.getAssistant();
            long areaType = ElementFactory.getAreaType(offset);
            if ((areaType == 4611686018427387904L || areaType == 3458764513820540928L || areaType == 5764607523034234880L) && assistant != null && (assistant.isAutoShapeToImage() || assistant.isHasAutoShapeAndText())) {
               AwManager.showErrorKey("w10141");
               if (this.replace == 2) {
                  --this.replaceCount;
               }

               return false;
            }
         } else {
            WPClipItemInfo info;
            long areaType;
            if (item.getAssistant() instanceof PGClipItemInfo) {
               Object converted = this.converPGDatatoWPinfo(item);
               if (converted instanceof WPClipItemInfo) {
                  info = (WPClipItemInfo)converted;
                  int[][] autoshapeRoots = info.getAutoshapeRoots();
                  if (autoshapeRoots != null) {
                     TextObjectEditor textObject = this.word.getTextObject();
                     if (textObject != null && textObject.isChartTextBox()) {
                        AwManager.showErrorKey("w10087");
                        if (this.replace == 2) {
                           --this.replaceCount;
                        }

                        return false;
                     }

                     areaType = ElementFactory.getAreaType(offset);
                     if ((areaType == 4611686018427387904L || areaType == 3458764513820540928L || areaType == 5764607523034234880L) && autoshapeRoots.length == 1 && !WPShapeUtil.canConsiderAsPic((SolidObject)info.getRootObject(autoshapeRoots[0][2], autoshapeRoots[0][0], autoshapeRoots[0][3], autoshapeRoots[0][4])) && item.getData("Image") == null) {
                        AwManager.showErrorKey("w10141");
                        if (this.replace == 2) {
                           --this.replaceCount;
                        }

                        return false;
                     }
                  }
               }
            } else {
               if (item.getAssistant() instanceof CopyRange) {
                  info = this.converSSOrEduDatatoWPinfo(item);
                  if (info == null) {
                     return true;
                  }

                  TextObjectEditor textObject = this.word.getTextObject();
                  if (textObject != null && textObject.isChartTextBox()) {
                     AwManager.showErrorKey("w10087");
                     return false;
                  }

                  areaType = ElementFactory.getAreaType(offset);
                  if (areaType == 4611686018427387904L || areaType == 3458764513820540928L || areaType == 5764607523034234880L) {
                     int[][] autoshapeRoots = info.getAutoshapeRoots();
                     if (autoshapeRoots.length == 1) {
                        if (!WPShapeUtil.canConsiderAsPic((SolidObject)info.getRootObject(autoshapeRoots[0][2], autoshapeRoots[0][0], autoshapeRoots[0][3], autoshapeRoots[0][4])) && item.getData("Image") == null) {
                           AwManager.showErrorKey("w10141");
                           if (this.replace == 2) {
                              --this.replaceCount;
                           }

                           return false;
                        }
                     } else if (item.getData("Image") == null) {
                        AwManager.showErrorKey("w10141");
                        if (this.replace == 2) {
                           --this.replaceCount;
                        }

                        return false;
                     }
                  }
               }
            }
         }

         return true;
      }
   }

   private void caretProcessing(long offset) {
      int editArea = FindUtility.getEditArea(this.wpdoc, offset);
      WPShapeMediator mediator = this.fHandler instanceof EWordFind ? ((EWordFind)this.fHandler).getMediator() : null;
      if (mediator != null) {
         if (editArea != 5 && editArea != 6) {
            mediator.deSelectAll();
            if (this.sobs != null) {
               mediator.stopAll();
               if (this.sobs[this.sobs.length - 1].isSelected()) {
                  this.sobs[this.sobs.length - 1].setSelected(mediator.getView(), false);
               }
            }

            if (this.commentObs != null) {
               mediator.stopAll();
               if (this.commentObs[this.commentObs.length - 1].isSelected()) {
                  this.commentObs[this.commentObs.length - 1].setSelected(mediator.getView(), false);
               }
            }

            if (editArea != 1 && editArea != 2) {
               this.word.setHFEditing(false);
               return;
            }

            this.word.setHFEditing(true);
         } else {
            if (this.word.getHFEditing()) {
               this.word.setHFEditing(false);
            }

            if (editArea == 5) {
               if (this.sobs != null && this.findOtherArea) {
                  ShapeObject editObject = mediator.getView(this.word).getEditObject();
                  if (editObject == null || editObject != this.sobs[this.textBoxNumber]) {
                     mediator.stopAll();
                     this.sobs[this.textBoxNumber].setSelected(mediator.getView(), true);
                     if (this.textBoxNumber > 0) {
                        this.sobs[this.textBoxNumber - 1].setSelected(mediator.getView(), false);
                     }

                     mediator.getView().beginEditWP(this.sobs[this.textBoxNumber], true, false);
                  }
               }
            } else if (this.commentObs != null && this.findOtherArea) {
               ShapeObject editObject = mediator.getView(this.word).getEditObject();
               if (editObject == null || editObject != this.commentObs[this.commentNumber]) {
                  mediator.stopAll();
                  if (editObject != null) {
                     editObject.setSelected(mediator.getView(), false);
                  }
               }

               mediator.getView().beginEdit(this.commentObs[this.commentNumber]);
            }
         }
      }

   }

   private final Object converPGDatatoWPinfo(ClipItem item) {
      PGClipItemInfo assistant = (PGClipItemInfo)item.getAssistant();
      switch (assistant.getInfoType()) {
         case 1:
            return ((PGClipItemInfo)item.getAssistant()).getNode(0).getTextContentClipItem();
         case 2:
            DoorsWorkbook dataBinder = item.getDataBinder();
            int[][][] roots = item.getRoots();
            if (roots == null) {
               return null;
            } else {
               int[][] firstRoots = roots[0];
               WPClipItemInfo info = new WPClipItemInfo(dataBinder);
               info.setSourceBinderName(item.getSourceBinderName());
               ArrayList shapeRoots = new ArrayList();
               ArrayList tableRoots = new ArrayList();

               for(int i = 0; i < firstRoots.length; ++i) {
                  SolidObject rootObject = (SolidObject)item.getRootObject(firstRoots[i][2], firstRoots[i][0], firstRoots[i][3], firstRoots[i][4]);
                  if (rootObject.getObjectType() == 13) {
                     if (rootObject.getDataByPointer() instanceof EmbedTable) {
                        tableRoots.add(firstRoots[i]);
                     } else if (firstRoots.length == 1) {
                        AwManager.showErrorKey("w10087");
                        return null;
                     }
                  } else {
                     shapeRoots.add(firstRoots[i]);
                  }
               }

               info.addAutoshapeRoots((int[][])shapeRoots.toArray(new int[0][]));
               info.addPGWorkTableRoots((int[][])tableRoots.toArray(new int[0][]));
               info.setApptype(2);
               return info;
            }
         case 3:
         case 4:
            if (assistant.isResouceOutline()) {
               ArrayList list = new ArrayList();

               for(int i = assistant.getnodecount() - 1; i >= 0; --i) {
                  PGClipItemInfo.CopyObjectNode node = assistant.getNode(i);
                  list.add(node.getBody2ClipItemInfo());
                  list.add(node.getBody1ClipItemInfo());
                  list.add(node.getTitleClipItemInfo());
               }

               return list.toArray(new WPClipItemInfo[0]);
            }

            return item.getData("Image");
         case 5:
            return item.getData("Image");
         default:
            return null;
      }
   }

   private final WPClipItemInfo converSSOrEduDatatoWPinfo(ClipItem item) {
      int[][][] roots = item.getRoots();
      DoorsWorkbook dataBinder = item.getDataBinder();
      WPClipItemInfo info = new WPClipItemInfo(dataBinder);
      ArrayList list = new ArrayList();

      for(int i = 0; i < roots[0].length; ++i) {
         if (roots[0][i][1] == 1769472) {
            list.add(roots[0][i]);
         }
      }

      if (list.size() == 0) {
         return null;
      } else {
         info.addAutoshapeRoots((int[][])list.toArray(new int[0][]));
         ContentHolder[] textObjectNodes = item.getTextObjectNodes();
         info.addTextObjectNodes(textObjectNodes);
         int apptype;
         if (textObjectNodes != null && textObjectNodes[0] != null) {
            apptype = ((WPClipItemInfo)textObjectNodes[0]).getApptype();
         } else {
            apptype = 1;
         }

         info.setApptype(apptype);
         info.setSourceBinderName(item.getSourceBinderName());
         return info;
      }
   }

   private void dispalySelectText(long start, long end, boolean together, boolean select, boolean isMacro) {
      if (!isMacro || this.replace != 3) {
         this.fHandler.dispalySelectText(start, end, together, select);
      }
   }

   private void doReplace(long realSelectStart, long realSelectEnd) {
      String replacement = this.realRepText = this.repText;
      this.realSelectStart = this.selectionStart;
      this.realSelectEnd = this.selectionEnd;
      int markerIndex = replacement.indexOf(25);
      WPStyleManager styleManager = (WPStyleManager)this.wpdoc.getAttributeStyleManager();
      boolean ignoreCase = true;
      if (markerIndex != -1) {
         if (!styleManager.isUnitedChar(this.repCharAttr) && styleManager.getCircledCharStyle(this.repCharAttr) <= 0) {
            if (this.findString.equals("$")) {
               this.realRepText = "$";
            } else if (this.findString.equals("\\")) {
               this.realRepText = "\\";
            } else {
               this.realRepText = this.realRepText.replace(String.valueOf('\u0019'), this.findString + "\u0019");
            }

            int marker = this.realRepText.indexOf(25);
            this.realSelectStart = realSelectStart;
            this.realSelectEnd = realSelectEnd;
            if (this.isOpenTC && this.area != 6) {
               this.trackInsertLength = CommentEditor.getTrackLength(this.wpdoc, realSelectStart, realSelectEnd);
            }

            int insertedLength;
            if (FindUtility.isPastelinkSource(this.wpdoc, realSelectStart)) {
               this.wpdoc.insertString(realSelectStart, this.realRepText.substring(0, marker), this.repCharAttr, false);
               long insertPos = marker + realSelectStart;
               insertedLength = marker + 0;
               while (true) {
                  int nextMarker = this.realRepText.indexOf(25, marker + 1);
                  int prevMarker = marker;
                  marker = nextMarker;
                  if (marker <= 0) {
                     break;
                  }

                  long afterFind = insertPos + this.findString.length();
                  this.wpdoc.insertString(afterFind, this.realRepText.substring(prevMarker + 1, marker), this.repCharAttr, false);
                  insertPos = afterFind + (marker - prevMarker - 1);
                  insertedLength += marker;
               }

               this.wpdoc.remove(insertPos, realSelectEnd - realSelectStart);
            } else {
               this.wpdoc.remove(realSelectStart, realSelectEnd - realSelectStart);
               if (this.isOpenTC && this.area != 6) {
                  realSelectStart = realSelectEnd - this.trackInsertLength;
                  insertedLength = 0;
               } else {
                  insertedLength = 0;
               }

               String remaining;
               for(; marker >= 0; marker++, marker = (this.realRepText = remaining.substring(marker)).indexOf(25)) {
                  this.wpdoc.insertString(realSelectStart, this.realRepText.substring(0, marker), this.repCharAttr, false);
                  realSelectStart += (long)marker;
                  insertedLength += this.realRepText.substring(0, marker).length();
                  remaining = this.realRepText;
               }

               if (this.realRepText.length() > 0) {
                  this.wpdoc.insertString(realSelectStart, this.realRepText, this.repCharAttr, false);
                  insertedLength += this.realRepText.length();
               }
            }

            this.findPosAdd = (long)insertedLength;
         } else {
            long leafLength = this.wpdoc.getLeaf(realSelectStart).getLength(this.wpdoc);
            WPDocument wpdoc = this.wpdoc;
            this.realRepText = wpdoc.getTextString(wpdoc.getLeafStartOffset(realSelectStart), leafLength).replace(this.text, this.repText.replace(String.valueOf('\u0019'), this.findString));
            long leafStartOffset = this.wpdoc.getLeafStartOffset(realSelectStart);
            long leafEnd = leafLength + leafStartOffset;
            if (this.isOpenTC && this.area != 6) {
               this.trackInsertLength = CommentEditor.getTrackLength(this.wpdoc, leafStartOffset, leafEnd);
            }

            long removeLength = leafEnd - leafStartOffset;
            if (LinkRangeUtil.isLRPara(this.wpdoc, leafEnd)) {
               Element2 paragraph = this.wpdoc.getParagraph(leafStartOffset);
               if (this.realRepText.length() <= 0 && paragraph.getStartOffset(this.wpdoc) != leafStartOffset || this.realRepText.length() > 0) {
                  do {
                     removeLength -= 1L;
                  } while(LinkRangeUtil.isLRPara(this.wpdoc, leafStartOffset + removeLength));
               }
            }

            long removed;
            if (FindUtility.isPastelinkSource(this.wpdoc, leafStartOffset)) {
               this.wpdoc.insertString(leafStartOffset, this.realRepText, this.repCharAttr, false);
               long afterInsert = this.realRepText.length() + leafStartOffset;
               removed = ParagraphUtil.getRemovableLength(this.wpdoc, afterInsert, removeLength);
               this.wpdoc.remove(afterInsert, removed);
            } else {
               removed = ParagraphUtil.getRemovableLength(this.wpdoc, leafStartOffset, removeLength);
               this.wpdoc.remove(leafStartOffset, removed);
               this.wpdoc.insertString(this.isOpenTC && this.area != 6 ? leafEnd - this.trackInsertLength : leafStartOffset, this.realRepText, this.repCharAttr, false);
            }

            this.realSelectStart = leafStartOffset;
            this.realSelectEnd = leafEnd;
            this.findPosAdd = this.realRepText.length() + leafEnd - leafStartOffset - removed;
         }
      } else {
         if (styleManager.isUnitedChar(this.repCharAttr) || styleManager.getCircledCharStyle(this.repCharAttr) > 0) {
            long leafLength = this.wpdoc.getLeaf(realSelectStart).getLength(this.wpdoc);
            WPDocument wpdoc = this.wpdoc;
            String textString = wpdoc.getTextString(wpdoc.getLeafStartOffset(realSelectStart), leafLength);
            String searchText = this.text;
            if ((this.value & 1) != 0 || (this.value & 8) != 0) {
               ignoreCase = false;
            }

            String searchIn;
            if (ignoreCase) {
               searchIn = textString.toUpperCase();
               searchText = searchText.toUpperCase();
            } else {
               searchIn = textString;
            }

            int index = searchIn.indexOf(searchText);
            while (index != -1) {
               textString = textString.substring(0, index).concat(this.repText).concat(textString.substring(searchText.length() + index));
               this.realRepText = textString;
               if (ignoreCase) {
                  index = textString.toUpperCase().indexOf(searchText, index + this.repText.length());
                  continue;
               }

               index = textString.indexOf(searchText, index + this.repText.length());
            }

            realSelectStart = this.wpdoc.getLeafStartOffset(realSelectStart);
            realSelectEnd = leafLength + realSelectStart;
         }

         if (this.isOpenTC && this.area != 6) {
            this.trackInsertLength = CommentEditor.getTrackLength(this.wpdoc, realSelectStart, realSelectEnd);
         }

         long selectLength = realSelectEnd - realSelectStart;
         long removeLength;
         if (LinkRangeUtil.isLRPara(this.wpdoc, realSelectEnd)) {
            Element2 paragraph = this.wpdoc.getParagraph(realSelectStart);
            if (this.realRepText.length() <= 0 && paragraph.getStartOffset(this.wpdoc) != realSelectStart || this.realRepText.length() > 0) {
               for(removeLength = selectLength - 1L; LinkRangeUtil.isLRPara(this.wpdoc, realSelectStart + removeLength); removeLength -= 1L) {
               }
            } else {
               removeLength = selectLength;
            }
         } else {
            removeLength = selectLength;
         }

         if (FindUtility.isPastelinkSource(this.wpdoc, realSelectStart)) {
            if (this.realRepText.length() > 0) {
               this.wpdoc.insertString(realSelectStart, this.realRepText, this.repCharAttr, false);
            }

            long afterInsert = this.realRepText.length() + realSelectStart;
            removeLength = ParagraphUtil.getRemovableLength(this.wpdoc, afterInsert, removeLength);
            this.wpdoc.remove(afterInsert, removeLength);
         } else if (removeLength == 0L) {
            if (this.realRepText.length() > 0) {
               this.wpdoc.insertString(realSelectStart, this.realRepText, this.repCharAttr, false);
            }
         } else if (this.isOpenTC && this.area != 6 || this.repCharAttr.getAttributeCount() != 0 || !this.wpdoc.replaceText(realSelectStart, selectLength, this.realRepText)) {
            removeLength = ParagraphUtil.getRemovableLength(this.wpdoc, realSelectStart, removeLength);
            this.wpdoc.remove(realSelectStart, removeLength);
            if (this.realRepText.length() > 0) {
               long insertPos = this.isOpenTC && this.area != 6 ? realSelectEnd - this.trackInsertLength : realSelectStart;
               this.wpdoc.insertString(insertPos, this.realRepText, this.repCharAttr, false);
            }
         }

         this.realSelectStart = realSelectStart;
         this.realSelectEnd = realSelectEnd;
         this.findPosAdd = this.realRepText.length() + realSelectEnd - realSelectStart - removeLength;
      }

   }

   private void doReplaceWithClipBoard(long realSelectStart, long selectEnd) {
      int breakIndex = this.repText.indexOf(18);
      if (this.isFirstFind) {
         this.findString = this.wpdoc.getTextString(this.selectionStart, this.selectionEnd - this.selectionStart);
         ClipItem copyItem = this.clipData = ClipboardHelper.newItem();
         this.wpdoc.copy(this.selectionStart, this.selectionEnd - this.selectionStart, copyItem);
         this.wpData = ClipboardHelper.getItemForPaste(0);
         this.isFirstFind = false;
      } else if (this.repText.indexOf(25) != -1) {
         this.findString = this.wpdoc.getTextString(this.selectionStart, this.selectionEnd - this.selectionStart);
      }

      if (breakIndex != -1) {
         ClipboardHelper.setInternalCopy(true);
         ClipItem clipItem = ClipboardHelper.getItemForPaste(0);
         ClipboardHelper.setInternalCopy(false);
         if (clipItem != null) {
            if (!this.canPasteWithClipBoard(realSelectStart, clipItem)) {
               return;
            }

            String savedRepText = this.repText;
            this.repText = "";
            this.doReplace(realSelectStart, selectEnd);
            long trackLength;
            if (this.isOpenTC && this.area != 6) {
               trackLength = this.trackInsertLength;
               realSelectStart = selectEnd - trackLength;
            } else {
               trackLength = 0L;
            }

            this.repText = savedRepText;
            int posId = this.wpdoc.getPM2().addPosition(realSelectStart, true);
            int segmentStart = 0;
            long insertPos = realSelectStart;

            while (breakIndex != -1) {
               if ((this.repText = this.repText.substring(segmentStart, breakIndex)).length() != 0) {
                  this.doReplace(realSelectStart, realSelectStart);
               }

               this.repText = savedRepText;
               if (posId != 0) {
                  insertPos = this.wpdoc.getPM2().getPosition(posId);
               }

               if (ElementFactory.getAreaType(insertPos) == 0L) {
                  this.word.getMediator().deSelectAll();
               }

               if (this.repCharAttr.getAttributeCount() != 0 && clipItem.getData() instanceof String) {
                  String clipText = clipItem.toString();
                  this.wpdoc.insertString(insertPos, clipText, this.repCharAttr, false);
               } else {
                  WPClipManager.INSTANCE.setPasteInReplace(true);
                  WPClipManager.INSTANCE.paste(this.word, clipItem, new long[]{insertPos, insertPos});
                  WPClipManager.INSTANCE.setPasteInReplace(false);
               }

               if (posId != 0) {
                  insertPos = this.wpdoc.getPM2().getPosition(posId);
               }

               segmentStart = breakIndex + 1;
               breakIndex = this.repText.indexOf(18, segmentStart);
               if (breakIndex == -1 && segmentStart < this.repText.length()) {
                  String current = this.repText;
                  if ((this.repText = current.substring(segmentStart, current.length())).length() != 0) {
                     this.doReplace(insertPos, insertPos);
                     realSelectStart = this.findPosAdd + insertPos;
                  } else {
                     realSelectStart = insertPos;
                  }

                  this.repText = savedRepText;
               } else {
                  realSelectStart = insertPos;
               }
            }

            this.realSelectStart = realSelectStart;
            this.realSelectEnd = realSelectStart;
            if (this.isOpenTC && this.area != 6) {
               this.realSelectEnd = realSelectStart + trackLength;
            }

            this.findPosAdd = 0L;
            if (posId != 0) {
               this.wpdoc.getPM2().removePosition(posId);
            }

            return;
         }

         // Without clipboard content, the clipboard markers are removed from the replacement text.
         String prefix;
         String current;
         for(; breakIndex != -1; breakIndex++, breakIndex = (this.repText = prefix + current.substring(breakIndex, current.length())).indexOf(18)) {
            prefix = this.repText.substring(0, breakIndex);
            current = this.repText;
         }
      }

      this.doReplace(realSelectStart, selectEnd);
   }

   private Vector execute(int replace, boolean isMacro) {
      Vector result = new Vector();
      this.mFindResult.clear();
      this.mIsMacro = isMacro;
      if (this.replace != replace) {
         this.replace = replace;
      }

      this.replaceCount = this.replace == 2 ? 0 : this.replaceCount;
      this.findAllCount = this.replace == 3 ? 0 : this.findAllCount;
      SelectionHandler caret = this.fHandler.getCaret();
      boolean wasAnchored = caret.isAnchored();
      caret.setInsertMode(false);
      if (!this.findReady()) {
         return null;
      } else {
         long selectionStart = this.selectionStart;
         if (selectionStart >= 0L && !this.isAutoSelection && (this.replace == 1 || this.replace == 2)) {
            if (this.isReplaceError(selectionStart, this.repText)) {
               caret.setInsertMode(wasAnchored);
               return null;
            }

            this.replaceStrAndAttr(this.selectionStart, this.selectionEnd);
            this.replacePosAdjust();
         }

         if (replace == 2) {
            if (Looper.myLooper() == null) {
               Looper.prepare();
            }

            // The message thrown from the handler ends the nested loop below once the search thread is done.
            this.mHandler = new Handler() {
               @Override
               public void handleMessage(Message message) {
                  super.handleMessage(message);
                  throw new RuntimeException();
               }
            };
            (new Thread(new Runnable() {
               @Override
               public void run() {
                  if ((FindHandler.this.value & 48) >> 4 != 1) {
                     FindHandler.this.findForward(FindHandler.this.findPos, FindHandler.this.findEndPos, FindHandler.this.mIsMacro, FindHandler.this.mFindResult);
                  } else {
                     FindHandler.this.findBackward(FindHandler.this.findPos, FindHandler.this.findEndPos, FindHandler.this.mIsMacro, FindHandler.this.mFindResult);
                  }

                  try {
                     Thread.currentThread();
                     Thread.sleep(500L);
                  } catch (InterruptedException e) {
                     e.printStackTrace();
                  }

                  Message message = FindHandler.this.mHandler.obtainMessage();
                  FindHandler.this.mHandler.sendMessage(message);
               }
            })).start();

            try {
               Looper.loop();
            } catch (Exception e) {
            }
         } else {
            int direction = (this.value & 48) >> 4;
            long findPos = this.findPos;
            if (direction != 1) {
               this.findForward(findPos, this.findEndPos, isMacro, result);
            } else {
               this.findBackward(findPos, this.findEndPos, isMacro, result);
            }
         }

         caret.setInsertMode(wasAnchored);
         return !isMacro ? null : result;
      }
   }

   private void findBackward(long fromPos, long toPos, boolean isMacro, Vector result) {
      EditorController mediator = this.word.getMediator();
      if (fromPos == this.areaStartOff) {
         if (isMacro && !this.wrap && this.replace == 0) {
            return;
         }

         if (this.startPos == this.areaEndOff - 1L) {
            this.selectionEnd = -1L;
            this.selectionStart = -1L;
            if (this.replace == 2) {
               this.showDialog("c10403", this.getErrorDialogString(this.area), false);
            } else {
               this.showDialog("c10067", this.getErrorDialogString(this.area), true);
            }

            if (this.offArray == null && this.isNeedShowDlg && (mediator.getSelectedObjects() == null || mediator.getView().isEditing())) {
               this.setCurrentCaret(this.originalStartPos, this.originalEndPos, isMacro);
            }

            return;
         }
      }

      if (fromPos < toPos) {
         this.selectionEnd = -1L;
         this.selectionStart = -1L;
         if (this.replace == 2) {
            this.showDialog("c10403", this.getErrorDialogString(this.area), false);
         } else {
            this.showDialog("c10067", this.getErrorDialogString(this.area), true);
         }

         if (this.offArray == null && this.isNeedShowDlg && (mediator.getSelectedObjects() == null || mediator.getView().isEditing())) {
            this.setCurrentCaret(this.originalStartPos, this.originalEndPos, isMacro);
         }

         return;
      }

      long pos = fromPos;
      long limit = toPos;
      while (pos >= limit) {
         long found = this.findFormatOnly ? this.attrsSearch.findFormatBackward(pos, limit) : this.attrsSearch.findWithFormat(pos, limit, false);
         if (found > -1L) {
            long matchEnd = this.attrsSearch.getEndPos();
            next: {
               if (this.offArray == null || this.isInSelected(found, matchEnd) || this.replace != 3) {
                  int replace = this.replace;
                  if (replace == 0 || replace == 3 || EditorUtil.canEdit(this.word, found, this.text.length())) {
                     this.isFinded = true;
                     if (found == this.originalEndPos && matchEnd == this.originalStartPos && this.offArray == null) {
                        this.selectionStart = matchEnd;
                        this.selectionEnd = found;
                        this.endPos = found;
                        this.findEndPos = this.areaStartOff;
                        this.endPosID = this.pm2.addPosition(found, true);
                        this.findEndPosID = this.pm2.addPosition(this.findEndPos, false);
                        this.isAutoSelection = false;
                        int mode = this.replace;
                        if (mode == 0) {
                           if (!this.findFormatOnly && !this.isWhiteSpace) {
                              matchEnd = this.selectionEnd;
                              pos = matchEnd - 1L;
                              break next;
                           }

                           pos = this.selectionStart;
                           break next;
                        }

                        if (mode != 3) {
                           if (this.isReplaceError(this.selectionStart, this.repText)) {
                              return;
                           }

                           int posId = this.pm2.addPosition(this.selectionEnd, true);
                           this.replaceStrAndAttr(this.selectionStart, this.selectionEnd);
                           this.replacePosAdjust();
                           pos = this.findPos;
                           limit = this.findEndPos;
                           long caretEnd = this.pm2.getPosition(posId);
                           this.pm2.removePosition(posId);
                           this.setCurrentCaret(this.selectionStart, caretEnd, isMacro);
                           continue;
                        }

                        ++this.findAllCount;
                        this.dispalySelectText(this.selectionStart, this.selectionEnd, false, true, isMacro);
                        result.add(this.selectionStart);
                        result.add(this.selectionEnd);
                        if (this.findFormatOnly || this.isWhiteSpace) {
                           pos = this.selectionStart;
                        } else {
                           pos = this.selectionEnd - 1L;
                        }
                     } else {
                        this.selectionStart = matchEnd;
                        this.selectionEnd = found;
                        this.isAutoSelection = false;
                        if (this.endPos == -1L) {
                           if (this.findFormatOnly) {
                              long areaEndOff = this.areaEndOff;
                              if (matchEnd == areaEndOff) {
                                 this.startPos = areaEndOff;
                                 this.startPosID = this.pm2.addPosition(areaEndOff, false);
                              } else {
                                 this.endPos = found;
                                 this.endPosID = this.pm2.addPosition(found, true);
                              }
                           } else {
                              this.endPos = found;
                              this.endPosID = this.pm2.addPosition(found, true);
                           }
                        }

                        int mode = this.replace;
                        if (mode == 2) {
                           if (this.isReplaceError(this.selectionStart, this.repText)) {
                              return;
                           }

                           this.replaceStrAndAttr(this.selectionStart, this.selectionEnd);
                           this.replacePosAdjust();
                           pos = this.findPos;
                           limit = this.findEndPos;
                           continue;
                        }

                        if (mode != 3) {
                           this.setCurrentCaret(this.selectionStart, this.selectionEnd, isMacro);
                           this.findPos = !this.findFormatOnly && !this.isWhiteSpace ? this.selectionEnd - 1L : this.selectionStart;
                           return;
                        }

                        ++this.findAllCount;
                        this.dispalySelectText(this.selectionStart, this.selectionEnd, false, true, isMacro);
                        result.add(this.selectionStart);
                        result.add(this.selectionEnd);
                        if (this.findFormatOnly || this.isWhiteSpace) {
                           pos = this.selectionStart;
                        } else {
                           pos = this.selectionEnd - 1L;
                        }
                     }

                     limit = this.findEndPos;
                     continue;
                  }
               }

               if (this.findFormatOnly || this.isWhiteSpace) {
                  pos = found;
               } else {
                  pos = matchEnd - 1L;
               }
            }

            limit = this.findEndPos;
            continue;
         }

         SelectionHandler caret = this.fHandler.getCaret();
         if (limit == this.originalStartPos && pos > this.areaStartOff && this.inSelection) {
            this.inSelection = false;
            int replace = this.replace;
            if (replace == 2) {
               if (this.isNeedShowDlg) {
                  caret.refresh();
               }

               if (!this.showDialog("q50694")) {
                  if (this.offArray == null && this.isNeedShowDlg && (mediator.getSelectedObjects() == null || mediator.getView().isEditing())) {
                     this.setCurrentCaret(this.originalStartPos, this.originalEndPos, isMacro);
                  }

                  return;
               }
            } else {
               boolean isNeedShowDlg = this.isNeedShowDlg;
               String key = "q50190";
               boolean proceed;
               if (isNeedShowDlg && fromPos == this.startPos && !this.isFinded) {
                  if (this.parent != null) {
                     key = "q50193";
                  }

                  proceed = AwManager.showErrorKey(key) == 0;
               } else if (!isNeedShowDlg) {
                  proceed = false;
               } else {
                  if (replace == 1) {
                     caret.refresh();
                  }

                  proceed = AwManager.showErrorKey("q50190") == 0;
               }

               if (!proceed) {
                  if (this.offArray == null && this.isNeedShowDlg && this.replace == 1) {
                     this.setCurrentCaret(this.originalStartPos, this.originalEndPos, isMacro);
                  }

                  return;
               }
            }

            this.findEndPos = this.areaStartOff;
            this.findEndPosID = this.pm2.addPosition(this.findEndPos, false);
            limit = this.findEndPos;
            pos = toPos;
            continue;
         }

         long currentEndPos = this.endPos;
         if (limit == currentEndPos) {
            if (this.replace == 2) {
               if (this.offArray == null && this.isNeedShowDlg) {
                  caret.refresh();
               }

               this.showDialog("c10403", this.getErrorDialogString(this.area), false);
            } else if (fromPos == this.startPos && !this.isFinded) {
               this.showDialog("c10068", this.getErrorDialogString(this.area), true);
            } else {
               this.showDialog("c10067", this.getErrorDialogString(this.area), true);
            }

            this.selectionEnd = -1L;
            this.selectionStart = -1L;
            if (this.offArray == null && this.isNeedShowDlg) {
               this.setCurrentCaret(this.originalStartPos, this.originalEndPos, isMacro);
            }

            return;
         }

         long areaStartOff = this.areaStartOff;
         if (limit <= areaStartOff) {
            if (isMacro && !this.wrap && this.replace == 0) {
               return;
            }

            long currentStartPos = this.startPos;
            pos = this.areaEndOff;
            if (currentStartPos == pos || currentStartPos == pos - 1L) {
               if (this.replace == 2) {
                  this.showDialog("c10403", this.getErrorDialogString(this.area), false);
               } else if (fromPos == currentStartPos && !this.isFinded) {
                  if (this.word.isEditable()) {
                     AwManager.showErrorKey("we0064");
                  }
               } else {
                  this.showDialog("c10067", this.getErrorDialogString(this.area), true);
               }

               this.selectionEnd = -1L;
               this.selectionStart = -1L;
               if (this.offArray == null && this.isNeedShowDlg && (mediator.getSelectedObjects() == null || mediator.getView().isEditing())) {
                  this.setCurrentCaret(this.originalStartPos, this.originalEndPos, isMacro);
               }

               return;
            }

            int findWrap = this.findWrap;
            if (findWrap != 1) {
               if (findWrap == 2) {
                  boolean confirmed;
                  if (this.replace == 2) {
                     confirmed = this.showDialog("q50409");
                  } else {
                     String key = "q50192";
                     String errorDialogString;
                     if (fromPos == currentStartPos && !this.isFinded) {
                        if (this.parent == null) {
                           errorDialogString = this.getErrorDialogString(this.area);
                        } else {
                           errorDialogString = this.getErrorDialogString(this.area);
                           key = "q50195";
                        }
                     } else {
                        errorDialogString = this.getErrorDialogString(this.area);
                     }

                     confirmed = this.showDialog(key, errorDialogString, false);
                  }

                  if (confirmed) {
                     pos = this.areaEndOff;
                     if (this.endPos == -1L) {
                        this.endPos = this.areaStartOff;
                        this.endPosID = this.pm2.addPosition(this.endPos, true);
                     }

                     long newEnd = this.endPos;
                     this.findEndPos = newEnd;
                     this.findEndPosID = this.pm2.addPosition(newEnd, newEnd != this.areaStartOff);
                     limit = this.findEndPos;
                     continue;
                  }
               }

               return;
            }

            if (currentEndPos == -1L) {
               this.endPos = areaStartOff;
               this.endPosID = this.pm2.addPosition(areaStartOff, true);
            }

            long newEnd = this.endPos;
            this.findEndPos = newEnd;
            this.findEndPosID = this.pm2.addPosition(newEnd, newEnd != this.areaStartOff);
            limit = this.findEndPos;
         } else {
            pos = this.findEndPos;
            if (limit != pos || this.replace != 2) {
               return;
            }

            if (this.replaceCount > 0) {
               if (this.isNeedShowDlg) {
                  caret.refresh();
               }

               if (!this.showDialog("q50694")) {
                  return;
               }

               pos = this.startPos = this.findEndPos;
               this.replaceCount = 0;
               this.findEndPos = this.areaStartOff;
               this.findEndPosID = this.pm2.addPosition(this.findEndPos, true);
               limit = this.findEndPos;
            } else {
               this.startPos = pos;
               this.replaceCount = 0;
               this.findEndPos = areaStartOff;
               this.findEndPosID = this.pm2.addPosition(areaStartOff, true);
               limit = this.findEndPos;
            }
         }
      }
   }

   private void findForward(long pos, long limit, boolean isMacro, Vector result) {
      SelectionHandler caret = this.fHandler.getCaret();
      EditorController mediator = this.word.getMediator();
      if (pos >= this.areaEndOff && this.startPos == this.areaStartOff) {
         this.selectionEnd = -1L;
         this.selectionStart = -1L;
         int area = this.area;
         if (area == 0 && !this.hasOtherArea || area >= 0 && !this.findOtherArea || this.findWrap == 2) {
            if (this.replace == 2) {
               this.showDialog("c10403", this.getErrorDialogString(area), false);
            } else {
               if (this.offArray == null && this.isNeedShowDlg) {
                  caret.refresh();
               }

               this.showDialog("c10067", this.getErrorDialogString(this.area), true);
            }

            if (this.offArray == null && this.isNeedShowDlg && (mediator.getSelectedObjects() == null || mediator.getView().isEditing())) {
               this.setCurrentCaret(this.originalStartPos, this.originalEndPos, isMacro);
            }

            return;
         }

         if ((this.area = this.getArea(area)) == -1 || !this.getAreaAdjustPos()) {
            if (this.replace == 2) {
               this.showDialog("c10403", this.getErrorDialogString(this.area), false);
            } else {
               this.showDialog("c10067", this.getErrorDialogString(this.area), true);
            }

            if (this.offArray == null && this.isNeedShowDlg && (mediator.getSelectedObjects() == null || mediator.getView().isEditing())) {
               this.setCurrentCaret(this.originalStartPos, this.originalEndPos, isMacro);
            }

            return;
         }

         pos = this.areaStartOff;
         limit = this.areaEndOff;
      }

      if (pos > limit) {
         this.selectionEnd = -1L;
         this.selectionStart = -1L;
         int area = this.area;
         if (area == 0 && !this.hasOtherArea || area >= 0 && !this.findOtherArea || this.findWrap == 2) {
            String errorDialogString = this.getErrorDialogString(area);
            if (this.replace == 2) {
               this.showDialog("c10403", errorDialogString, false);
            } else {
               this.showDialog("c10067", errorDialogString, true);
            }

            if (this.offArray == null && this.isNeedShowDlg && (mediator.getSelectedObjects() == null || mediator.getView().isEditing())) {
               this.setCurrentCaret(this.originalStartPos, this.originalEndPos, isMacro);
            }

            return;
         }

         if ((this.area = this.getArea(area)) == -1 || !this.getAreaAdjustPos()) {
            if (this.replace == 2) {
               this.showDialog("c10403", this.getErrorDialogString(this.area), false);
            } else {
               this.showDialog("c10067", this.getErrorDialogString(this.area), true);
            }

            if (this.offArray == null && this.isNeedShowDlg && (mediator.getSelectedObjects() == null || mediator.getView().isEditing())) {
               this.setCurrentCaret(this.originalStartPos, this.originalEndPos, isMacro);
            }

            return;
         }

         pos = this.areaStartOff;
         limit = this.areaEndOff;
      }

      MainApp.getInstance().setSearchingCancelled(false);
      long areaType = ElementFactory.getAreaType(pos);
      boolean deselectOnTextBox = mediator.getSelectedObjects() != null && areaType < 5764607523034234880L;
      long startFrom = pos;
      long searchEnd = limit;
      boolean foundOriginal = false;
      while (pos <= limit && !MainApp.getInstance().isSearchingCancelled()) {
         long found = this.findFormatOnly ? this.attrsSearch.findFormatForward(pos, limit) : this.attrsSearch.findWithFormat(pos, limit, true);
         if (deselectOnTextBox && found > -1L && ElementFactory.getAreaType(found) == 5764607523034234880L) {
            mediator.deSelectAll();
            deselectOnTextBox = false;
         }

         long trackOffset = 0L;
         if (found > -1L) {
            pos = this.attrsSearch.getEndPos();
            next: {
               if (!this.isInValidHeadORFooter(found) && (this.offArray == null || this.isInSelected(found, pos) || this.replace != 3 || !this.isInitSelectionArea)) {
                  int replace = this.replace;
                  if (replace == 0 || replace == 3 || EditorUtil.canEdit(this.word, found, this.text.length())) {
                     this.isFinded = true;
                     if (found == this.originalStartPos && pos == this.originalEndPos && this.offArray == null) {
                        if (foundOriginal) {
                           return;
                        }

                        if (this.hasOtherArea && this.replace != 3 && this.initArea == 0 && (this.value & 48) >> 4 == 2) {
                           this.findOtherArea = true;
                        }

                        boolean hadSelection = this.selectionStart >= 0L;
                        this.selectionStart = found;
                        this.selectionEnd = pos;
                        this.endPos = found;
                        this.findEndPos = this.areaEndOff;
                        this.endPosID = this.pm2.addPosition(found, true);
                        this.findEndPosID = this.pm2.addPosition(this.findEndPos, true);
                        this.isAutoSelection = false;
                        int mode = this.replace;
                        if (mode != 0 && mode != 3) {
                           long currentStart = this.selectionStart;
                           long currentAreaEnd = this.areaEndOff;
                           this.findInDocEnd = currentStart == currentAreaEnd - 1L && this.selectionEnd == currentAreaEnd;
                           if (this.isReplaceError(currentStart, this.repText)) {
                              return;
                           }

                           int posId = this.pm2.addPosition(this.selectionEnd, true);
                           this.replaceStrAndAttr(this.selectionStart, this.selectionEnd);
                           this.replacePosAdjust();
                           pos = this.findPos;
                           limit = this.findEndPos;
                           long caretEnd = this.pm2.getPosition(posId);
                           this.pm2.removePosition(posId);
                           if (this.replace == 1) {
                              this.setCurrentCaret(this.selectionStart, caretEnd, isMacro);
                           }

                           if (hadSelection) {
                              return;
                           }
                        } else {
                           if (mode == 3) {
                              ++this.findAllCount;
                              this.dispalySelectText(this.selectionStart, this.selectionEnd, this.isDisplayTogether, true, isMacro);
                              result.add(this.selectionStart);
                              result.add(this.selectionEnd);
                           }

                           if (!this.findFormatOnly && !this.isWhiteSpace) {
                              pos = this.selectionStart + 1L;
                           } else {
                              pos = this.selectionEnd;
                           }

                           limit = this.findEndPos;
                        }

                        foundOriginal = true;
                     } else {
                        this.selectionStart = found;
                        this.selectionEnd = pos;
                        this.isAutoSelection = false;
                        updateEnd: {
                           if (this.endPos == -1L) {
                              if (this.findFormatOnly) {
                                 long areaStartOff = this.areaStartOff;
                                 if (found == areaStartOff) {
                                    this.startPos = areaStartOff;
                                    this.startPosID = this.pm2.addPosition(areaStartOff, false);
                                    break updateEnd;
                                 }
                              }

                              if (this.startPos != this.areaEndOff - 1L || this.inDocEnd) {
                                 this.endPos = found;
                                 this.endPosID = this.pm2.addPosition(found, true);
                              }
                           }
                        }

                        int mode = this.replace;
                        if (mode != 2) {
                           ShapeObject shape = null;
                           if (mode == 3) {
                              ++this.findAllCount;
                              if (this.text.length() == 0 || this.text.charAt(0) != '\u0001' && this.text.charAt(0) != '\u0005' && this.text.charAt(0) != '\u0006') {
                                 this.dispalySelectText(this.selectionStart, this.selectionEnd, this.isDisplayTogether, true, isMacro);
                              } else {
                                 Document2 document = this.word.getDocument();
                                 AttributeSet2 attributes = document.getLeaf(this.selectionStart).getAttributes();
                                 int autoshape = document.getAttributeStyleManager().getAutoshape(attributes);
                                 if (autoshape >= 0) {
                                    shape = SolidLinkUtils.getSolidAt(document, autoshape);
                                 }

                                 if (shape != null) {
                                    mediator.select(shape, true);
                                    mediator.synchronizeState(shape);
                                 }
                              }

                              result.add(this.selectionStart);
                              result.add(this.selectionEnd);
                              if (!this.findFormatOnly && !this.isWhiteSpace && (this.value & 8) == 0) {
                                 pos = this.selectionStart + this.text.length();
                                 break next;
                              }

                              pos = this.selectionEnd;
                              break next;
                           }

                           this.setCurrentCaret(this.selectionStart, this.selectionEnd, isMacro);
                           if (this.text.length() == 1 && (this.text.charAt(0) == '\u0001' || this.text.charAt(0) == '\u0005' || this.text.charAt(0) == '\u0006')) {
                              Document2 document = this.word.getDocument();
                              AttributeSet2 attributes = document.getLeaf(this.selectionStart).getAttributes();
                              int autoshape = document.getAttributeStyleManager().getAutoshape(attributes);
                              if (autoshape >= 0) {
                                 shape = SolidLinkUtils.getSolidAt(document, autoshape);
                              }

                              if (shape != null) {
                                 mediator.select(shape, true);
                                 mediator.synchronizeState(shape);
                              }
                           }

                           this.findPos = !this.findFormatOnly && !this.isWhiteSpace ? this.selectionStart + 1L : this.selectionEnd;
                           long currentStart = this.selectionStart;
                           long currentAreaEnd = this.areaEndOff;
                           this.findInDocEnd = currentStart == currentAreaEnd - 1L && this.selectionEnd == currentAreaEnd;
                           return;
                        }

                        long currentStart = this.selectionStart;
                        long currentAreaEnd = this.areaEndOff;
                        this.findInDocEnd = currentStart == currentAreaEnd - 1L && this.selectionEnd == currentAreaEnd;
                        if (this.isReplaceError(currentStart, this.repText)) {
                           return;
                        }

                        this.replaceStrAndAttr(this.selectionStart, this.selectionEnd);

                        this.replacePosAdjust();
                        pos = this.findPos;
                        limit = this.findEndPos;
                     }

                     continue;
                  }
               }

               if (!this.findFormatOnly && !this.isWhiteSpace) {
                  pos = found + 1L;
               }
            }

            limit = this.findEndPos;
            continue;
         }

         if (this.inDocEnd) {
            if (isMacro && !this.wrap && this.replace == 0) {
               return;
            }

            pos = this.areaStartOff;
            long newEnd;
            if (this.findInDocEnd) {
               newEnd = this.endPos;
            } else {
               newEnd = this.areaEndOff;
            }

            this.findEndPos = newEnd;
            this.findEndPosID = this.pm2.addPosition(newEnd, true);
            limit = this.findEndPos;
            this.inDocEnd = false;
            continue;
         }

         long originalEndPos = this.originalEndPos;
         if (this.isOpenTC && this.area != 6 && (this.value & 48) >> 4 == 2) {
            trackOffset = this.findPosAdd;
         }

         if (limit != originalEndPos && limit != originalEndPos + trackOffset || pos >= this.areaEndOff || !this.inSelection) {
            if (limit == this.endPos) {
               int area = this.area;
               if (area == 0 && !this.hasOtherArea || area >= 0 && !this.findOtherArea || this.findWrap == 2) {
                  if (this.replace == 2) {
                     if (this.offArray == null && this.isNeedShowDlg) {
                        caret.refresh();
                     }

                     this.showDialog("c10403", this.getErrorDialogString(this.area), false);
                  } else if (startFrom == this.startPos && !this.isFinded) {
                     if (this.word.isEditable()) {
                        AwManager.showErrorKey("we0064");
                     }
                  } else {
                     if (this.offArray == null && this.isNeedShowDlg) {
                        caret.refresh();
                     }

                     this.showDialog("c10067", this.getErrorDialogString(this.area), true);
                  }

                  this.selectionEnd = -1L;
                  this.selectionStart = -1L;
                  if (this.offArray == null && this.isNeedShowDlg && (mediator.getSelectedObjects() == null || mediator.getView().isEditing())) {
                     this.setCurrentCaret(this.originalStartPos, this.originalEndPos, isMacro);
                  }

                  return;
               }

               if ((this.area = this.getArea(area)) == -1 || !this.getAreaAdjustPos()) {
                  int replace = this.replace;
                  if (replace == 2) {
                     if (this.offArray == null && this.isNeedShowDlg) {
                        caret.refresh();
                     }

                     this.showDialog("c10403", this.getErrorDialogString(this.area), false);
                  } else if (startFrom == this.startPos && !this.isFinded) {
                     if (this.word.isEditable()) {
                        this.showDialog("we0064");
                     }
                  } else {
                     if (replace == 1 && this.isNeedShowDlg) {
                        caret.refresh();
                     }

                     this.showDialog("c10067", this.getErrorDialogString(this.area), true);
                  }

                  this.selectionEnd = -1L;
                  this.selectionStart = -1L;
                  if (this.offArray == null && this.isNeedShowDlg && (mediator.getSelectedObjects() == null || mediator.getView().isEditing())) {
                     this.setCurrentCaret(this.originalStartPos, this.originalEndPos, isMacro);
                  }

                  return;
               }

               pos = this.areaStartOff;
               limit = this.areaEndOff;
               startFrom = pos;
               searchEnd = limit;
            } else {
               long areaEndOff = this.areaEndOff;
               if (limit >= areaEndOff) {
                  if (isMacro && !this.wrap && this.replace == 0) {
                     return;
                  }

                  long currentStartPos = this.startPos;
                  if (currentStartPos == this.areaStartOff || currentStartPos == areaEndOff - 1L) {
                     int area = this.area;
                     if (area == 0 && !this.hasOtherArea || area >= 0 && !this.findOtherArea && (area != 4 || this.replace != 3 || this.areaIndex != 2) || this.findWrap == 2) {
                        int replace = this.replace;
                        if (replace == 2) {
                           if (this.offArray == null && this.isNeedShowDlg) {
                              caret.refresh();
                           }

                           this.showDialog("c10403", this.getErrorDialogString(this.area), false);
                        } else if (startFrom == currentStartPos && !this.isFinded) {
                           if (this.word.isEditable()) {
                              this.showDialog("we0064");
                           }
                        } else {
                           if (replace == 1 && this.offArray == null && this.isNeedShowDlg) {
                              caret.refresh();
                           }

                           this.showDialog("c10067", this.getErrorDialogString(this.area), true);
                        }

                        this.selectionEnd = -1L;
                        this.selectionStart = -1L;
                        long caretStart;
                        long caretEnd;
                        if (this.offArray == null && this.isNeedShowDlg && this.isInitSelectionArea) {
                           caretStart = this.originalStartPos;
                           caretEnd = this.originalEndPos;
                        } else {
                           if (this.replace == 3 || mediator.getSelectedObjects() != null && !mediator.getView().isEditing()) {
                              return;
                           }

                           caretEnd = this.originalStartPos;
                           caretStart = caretEnd;
                        }

                        this.setCurrentCaret(caretStart, caretEnd, isMacro);
                        return;
                     }

                     if (this.findOtherArea) {
                        if ((this.area = this.getArea(area)) == -1 || !this.getAreaAdjustPos()) {
                           if (startFrom == this.startPos && !this.isFinded) {
                              this.showDialog("c10068", this.getErrorDialogString(this.area), true);
                           } else {
                              if (this.replace == 1 && this.offArray == null && this.isNeedShowDlg) {
                                 caret.refresh();
                              }

                              this.showDialog("c10067", this.getErrorDialogString(this.area), true);
                           }

                           this.selectionEnd = -1L;
                           this.selectionStart = -1L;
                           if (this.offArray == null && this.isNeedShowDlg && (mediator.getSelectedObjects() == null || mediator.getView().isEditing())) {
                              this.setCurrentCaret(this.originalStartPos, this.originalEndPos, isMacro);
                           }

                           return;
                        }
                     } else {
                        if (area != 4 || this.replace != 3 || this.areaIndex != 2) {
                           return;
                        }

                        this.area = 5;
                        this.getAreaAdjustPos();
                     }

                     startFrom = this.areaStartOff;
                     searchEnd = this.areaEndOff;
                  }

                  int findWrap = this.findWrap;
                  if (findWrap == 1) {
                     pos = this.areaStartOff;
                     if (this.endPos == -1L) {
                        this.endPos = this.areaEndOff;
                        this.endPosID = this.pm2.addPosition(this.endPos, true);
                     }
                  } else {
                     if (findWrap != 2) {
                        return;
                     }

                     int replace = this.replace;
                     boolean confirmed;
                     if (replace == 2) {
                        if (this.offArray == null && this.isNeedShowDlg) {
                           caret.refresh();
                        }

                        this.showDialog("q50408");
                        confirmed = true;
                     } else if (startFrom == this.startPos && !this.isFinded) {
                        if (this.parent != null) {
                           confirmed = this.showDialog("q50194", this.getErrorDialogString(this.area), false);
                        } else {
                           confirmed = this.showDialog("q50191", this.getErrorDialogString(this.area), false);
                        }
                     } else {
                        if (replace == 1 && this.offArray == null && this.isNeedShowDlg && !foundOriginal) {
                           caret.refresh();
                        }

                        confirmed = this.showDialog("q50191", this.getErrorDialogString(this.area), false);
                     }

                     if (!confirmed) {
                        this.totalReplaceCount = 0;
                        this.findEnd = true;
                        return;
                     }

                     if (this.replace == 2) {
                        pos = this.areaStartOff;
                        this.startPos = pos;
                        this.replaceCount = 0;
                        this.findEndPos = this.areaEndOff;
                        this.findEndPosID = this.pm2.addPosition(this.findEndPos, true);
                        limit = this.findEndPos;
                        continue;
                     }

                     pos = this.areaStartOff;
                     if (this.endPos == -1L) {
                        this.endPos = this.areaEndOff;
                        this.endPosID = this.pm2.addPosition(this.endPos, true);
                     }
                  }

                  this.findEndPos = this.endPos;
                  this.findEndPosID = this.pm2.addPosition(this.findEndPos, true);
                  limit = this.findEndPos;
                  continue;
               }

               pos = this.findEndPos;
               if (limit != pos || this.replace != 2) {
                  return;
               }

               if (this.replaceCount > 0) {
                  if (this.isNeedShowDlg) {
                     caret.refresh();
                  }

                  pos = this.findEndPos;
                  this.startPos = pos;
                  this.replaceCount = 0;
                  this.findEndPos = this.areaEndOff;
                  this.findEndPosID = this.pm2.addPosition(this.findEndPos, true);
                  limit = this.findEndPos;
               } else {
                  this.startPos = pos;
                  this.replaceCount = 0;
                  this.findEndPos = areaEndOff;
                  this.findEndPosID = this.pm2.addPosition(areaEndOff, true);
                  limit = this.findEndPos;
               }
            }
         } else {
            int replace = this.replace;
            if (replace != 2) {
               boolean isNeedShowDlg = this.isNeedShowDlg;
               boolean proceed;
               if (!isNeedShowDlg || startFrom != this.startPos || this.isFinded) {
                  if (!isNeedShowDlg) {
                     proceed = false;
                  } else {
                     if (replace == 1) {
                        caret.refresh();
                     }

                     proceed = true;
                  }
               } else {
                  proceed = true;
               }

               if (proceed) {
                  this.findEndPos = this.areaEndOff;
                  this.findEndPosID = this.pm2.addPosition(this.findEndPos, true);
                  limit = this.findEndPos;
                  pos = searchEnd;
                  continue;
               }

               this.selectionEnd = -1L;
               this.selectionStart = -1L;
               long caretStart;
               long caretEnd;
               if (this.offArray == null && this.isNeedShowDlg && this.replace == 1) {
                  caretStart = this.originalStartPos;
                  caretEnd = this.originalEndPos;
               } else {
                  if (this.fHandler.getSelectionArray() != null || mediator.getSelectedObjects() != null && !mediator.getView().isEditing()) {
                     return;
                  }

                  caretEnd = this.originalStartPos;
                  caretStart = caretEnd;
               }

               this.setCurrentCaret(caretStart, caretEnd, isMacro);
               return;
            }

            if (this.isNeedShowDlg) {
               caret.refresh();
            }

            long newEnd;
            if (this.replace == 2) {
               pos = this.areaStartOff;
               this.startPos = pos;
               this.replaceCount = 0;
               newEnd = this.areaEndOff;
            } else {
               pos = this.areaStartOff;
               if (this.endPos == -1L) {
                  this.endPos = this.areaEndOff;
                  this.endPosID = this.pm2.addPosition(this.endPos, true);
               }

               newEnd = this.endPos;
            }

            this.findEndPos = newEnd;
            this.findEndPosID = this.pm2.addPosition(newEnd, true);
            limit = this.findEndPos;
         }
      }
   }

   private boolean findReady() {
      this.setAttrsSearchAttrs();
      if (this.findTextChanged) {
         this.isFirstFind = true;
         this.isFinded = false;
         this.isStop = false;
         if (this.text.equals("")) {
            if ((this.value & 1024) == 0) {
               return false;
            }

            this.findFormatOnly = true;
         } else {
            this.findFormatOnly = false;
         }

         this.findTextChanged = false;
         this.isAutoSelection = true;
         this.resetOffsetInfo();
      }

      if ((this.value & 8) != 0 && this.originalText.length() >= 2) {
         String special = this.checkSpecialStr(this.originalText);
         if (special.length() > 0) {
            AwManager.showTitledDialog("w10893", special, "");
            return false;
         }
      }

      if ((this.value & 8) != 0 && !this.findFormatOnly) {
         int syntax = this.checkSyntax(this.text);
         if (syntax == -11) {
            AwManager.showErrorKey("w10391");
            return false;
         }

         if (syntax == -12) {
            AwManager.showErrorKey("w10392");
            return false;
         }
      }

      this.area = this.getAreaFromEditArea(FindUtility.getEditArea(this.wpdoc, FindUtility.getStartOffset(this.word)));
      if (this.hasOtherArea && this.replace != 3 && this.initArea == 0 && (this.value & 48) >> 4 == 2) {
         this.findOtherArea = true;
      } else {
         this.findOtherArea = false;
      }

      long[] selectionArray = this.fHandler.getSelectionArray();
      if (this.replace != 2 && selectionArray != null && selectionArray[0] >= 2L) {
         this.offArray = new long[(int)selectionArray[0] * 2];
         this.offArrayPosID = new int[(int)selectionArray[0] * 2];

         for(int i = 1; (long)i < selectionArray[0] + 1L; ++i) {
            this.offArray[(i - 1) * 2] = selectionArray[i * 2];
            this.offArray[i * 2 - 1] = selectionArray[i * 2 + 1];
            this.offArrayPosID[(i - 1) * 2] = this.pm2.addPosition(this.offArray[(i - 1) * 2], false);
            this.offArrayPosID[i * 2 - 1] = this.pm2.addPosition(this.offArray[i * 2 - 1], true);
         }
      } else {
         this.offArray = null;
      }

      if (this.isRunMacro) {
         if (this.replace == 2 || this.setOriginalPos(this.getSelectionStart(), this.getSelectionEnd())) {
            this.setOffsetInfo();
         } else if (this.findDirectionChanged) {
            this.resetOffsetInfo();
         }
      } else if (this.setOriginalPos(this.getSelectionStart(), this.getSelectionEnd())) {
         this.setOffsetInfo();
      } else if (this.replace != 2 && this.replace != 3) {
         if (this.findDirectionChanged) {
            this.resetOffsetInfo();
         }
      } else {
         this.setOffsetInfo();
      }

      this.isReplaceStringInTextBox = false;
      return true;
   }

   public static void findWithoutDialog(SimpleTextView word, int direction, String findText) {
      if (MainApp.getInstance().getAppType() == 1) {
         if (staticInstance == null) {
            staticInstance = new FindHandler();
         }

         if (direction == 0) {
            fixValue &= -49;
         } else if (direction == 1) {
            fixValue = fixValue & -49 | 16;
         }

         staticInstance.setEWord(word);
         staticInstance.getAreaVector(true);
         staticInstance.setfindWithoutDialogFlag(true);
         if (staticInstance.findAttrFont == null) {
            staticInstance.findAttrFont = new ESimpleAttributeSet();
         }

         if (staticInstance.findAttrPara == null) {
            staticInstance.findAttrPara = new ESimpleAttributeSet();
         }

         FindHandler instance = staticInstance;
         instance.findNext(fixValue, findText, instance.findAttrFont, instance.findAttrPara);
      }
   }

   private int getArea(int current) {
      if (this.sobs != null) {
         this.area = 1;
         if (1 > current) {
            return 1;
         }

         if (current == 1 && this.sobs.length > 1 && this.textBoxNumber != this.sobs.length - 1) {
            ++this.textBoxNumber;
            return 1;
         }
      }

      this.textBoxNumber = 0;
      if (this.wpdoc.getFootNoteCount() >= 1) {
         this.area = 2;
         if (2 > current) {
            return 2;
         }
      }

      if (this.wpdoc.getEndNoteCount() >= 1) {
         this.area = 3;
         if (3 > current) {
            return 3;
         }
      }

      if (this.wpdoc.getFooterCount() > 0 && TextUtils2.isHeaderEnabled(this.wpdoc)) {
         this.area = 4;
         if (4 > current) {
            return 4;
         }
      }

      if (this.wpdoc.getHeaderCount() > 0 && TextUtils2.isHeaderEnabled(this.wpdoc)) {
         this.area = 5;
         if (5 > current) {
            return 5;
         }
      }

      if (this.commentObs != null) {
         this.area = 6;
         if (6 > current) {
            return 6;
         }

         if (current == 6 && this.commentObs.length > 1 && this.commentNumber != this.commentObs.length - 1) {
            ++this.commentNumber;
            return 6;
         }
      }

      this.commentNumber = 0;
      return -1;
   }

   private boolean getAreaAdjustPos() {
      this.areaStartOff = this.getDocOffset(this.area);
      if (this.areaStartOff == -1L) {
         return false;
      } else {
         this.areaEndOff = this.wpdoc.getAreaEndOffset(this.areaStartOff);
         if (this.area == 4) {
            this.areaStartOff = FindUtility.getHeaderOrFooterStartOff(this.wpdoc, true);
            this.areaEndOff = FindUtility.getHeaderOrFooterEndOff(this.wpdoc, true);
         } else if (this.area == 5) {
            this.areaStartOff = FindUtility.getHeaderOrFooterStartOff(this.wpdoc, false);
            this.areaEndOff = FindUtility.getHeaderOrFooterEndOff(this.wpdoc, false);
         } else if (this.area == 6) {
            WPDocument wpdoc = this.wpdoc;
            long areaStartOff = this.areaStartOff;
            String textString = wpdoc.getTextString(areaStartOff, this.areaEndOff - areaStartOff);
            this.areaStartOff += (long)(textString.indexOf(7) + 1);
         }

         this.startPos = this.areaStartOff;
         this.startPosID = this.pm2.addPosition(this.startPos, false);
         this.endPos = this.areaEndOff;
         this.endPosID = this.pm2.addPosition(this.endPos, true);
         this.findEndPos = this.areaEndOff;
         this.findEndPosID = this.pm2.addPosition(this.findEndPos, true);
         return true;
      }
   }

   private long getDocOffset(int area) {
      long offset;
      if (area == 0) {
         if (!this.hasOtherArea) {
            return 0L;
         }

         this.findOtherArea = true;
         offset = 0L;
      } else {
         if (area == 1 && this.sobs != null) {
            return SolidLinkUtils.getSolidStartOffset(this.wpdoc, this.sobs[this.textBoxNumber]);
         }

         if (area == 2) {
            offset = 3458764513820540928L;
         } else if (area == 3) {
            offset = 4611686018427387904L;
         } else if (area == 4) {
            offset = 1152921504606846976L;
         } else if (area == 5) {
            offset = 2305843009213693952L;
         } else if (area == 6 && this.commentObs != null) {
            return SolidLinkUtils.getSolidStartOffset(this.wpdoc, this.commentObs[this.commentNumber]);
         } else {
            offset = -1L;
         }
      }

      return offset;
   }

   private void initAttributesToSearch() {
      this.attrsSearch = new AttribuesSerach(this.fHandler);
      this.attrsSearch.setAttrFont(this.findAttrFont);
      this.attrsSearch.setAttrPara(this.findAttrPara);
      this.attrsSearch.setValue(this.value);
      this.attrsSearch.setFindText(this.text);
      this.attrsSearch.setHighlight(this.highlight);
   }

   private void initData() {
      this.fHandler = this.word.installFinder();
      this.fHandler.configure();
      this.pm2 = this.wpdoc.getPM2();
      this.isOpenTC = this.fHandler.isOpenTC();
      this.initArea = this.getAreaFromEditArea(FindUtility.getEditArea(this.wpdoc, FindUtility.getStartOffset(this.word)));
      if (this.attrsSearch == null) {
         this.attrsSearch = new AttribuesSerach(this.fHandler);
      }
      this.attrsSearch.refreshAttribuesSerach(this.fHandler);
      this.selectionEnd = this.selectionStart = -1L;
   }

   private void initReplaceCharacterAttr(long offset, boolean withFormat) {
      WPStyleManager styleManager = (WPStyleManager)this.wpdoc.getAttributeStyleManager();
      ESimpleAttributeSet leafAttr = TextControl.createAttributeSet(this.wpdoc, this.wpdoc.getLeaf(offset).getAttributes());
      WPAttributeUtil.resetAttributeSet(this.repCharAttr);
      AttributeUtil.addAttributes(this.repCharAttr, leafAttr);
      if (withFormat) {
         if (this.repAttrFont != null) {
            AttributeUtil.addAttributes(this.repCharAttr, this.repAttrFont);
         }

         if (this.repHighlight == 1) {
            Color color = this.word.getWordInfo().getBackgroundColor();
            Color highlightColor = color;
            if (color == null) {
               highlightColor = Color.YELLOW;
            }

            styleManager.setHighlightColor(this.repCharAttr, highlightColor);
         } else if (this.repHighlight == 0) {
            styleManager.setHighlightColor(this.repCharAttr, this.defHighColor);
         }
      }

      EditorAccess fHandler = this.fHandler;
      if (fHandler instanceof EWordFind) {
         ((EWordFind)fHandler).removeAttr(offset, this.repCharAttr);
      }

   }

   private void installFinder() {
      if (this.word != null) {
         this.fHandler = this.word.installFinder();
         this.text = "";
         this.originalText = "";
         this.findWrap = 1;
         this.highlight = 2;
         this.findAttrFont = new ESimpleAttributeSet();
         this.findAttrPara = new ESimpleAttributeSet();
         this.repText = "";
         this.realRepText = "";
         this.repHighlight = 2;
         this.repAttrFont = new ESimpleAttributeSet();
         this.repAttrPara = new ESimpleAttributeSet();
         this.repParaAttr = new ESimpleAttributeSet();
         this.repCharAttr = new ESimpleAttributeSet();
         this.defHighColor = Color.white;
         this.isShowEndDilaog = true;
         this.isFirstFind = true;
         this.setInitData();
      }
   }

   private boolean isInSelected(long start, long end) {
      if (this.offArray != null) {
         for(int i = 0; i < this.offArray.length / 2; ++i) {
            long rangeStart;
            long rangeEnd;
            if (this.replace != 1 && this.replace != 2) {
               rangeStart = this.offArray[i * 2];
               rangeEnd = this.offArray[i * 2 + 1];
            } else {
               rangeStart = this.pm2.getPosition(this.offArrayPosID[i * 2]);
               rangeEnd = this.pm2.getPosition(this.offArrayPosID[i * 2 + 1]);
            }

            if (start >= rangeStart && end <= rangeEnd) {
               return true;
            }
         }
      }

      return false;
   }

   private boolean isInValidHeadORFooter(long offset) {
      if (!this.findOtherArea) {
         return false;
      } else {
         long areaType = ElementFactory.getAreaType(offset);
         if (areaType == 1152921504606846976L) {
            return this.wpdoc.getHeader(offset).getLength(this.wpdoc) == 1L;
         } else if (areaType == 2305843009213693952L) {
            return this.wpdoc.getFooter(offset).getLength(this.wpdoc) == 1L;
         } else {
            return false;
         }
      }
   }

   private boolean isReplaceError(long offset, String replacement) {
      if (ElementFactory.getAreaType(offset) >= 5764607523034234880L) {
         if (replacement.indexOf('\u00a7') != -1 || replacement.indexOf('\u200c') != -1 || replacement.indexOf('\u200d') != -1 || replacement.indexOf('\u000e') != -1 || replacement.indexOf('\u000f') != -1 || replacement.indexOf('\f') != -1) {
            AwManager.showErrorKey("w11877");
            return true;
         }
      }

      return false;
   }

   private boolean processSelectShape() {
      if (this.fHandler instanceof EWordFind && Math.abs(this.originalEndPos - this.originalStartPos) == 1L && WPShapeUtil.getShapeByOffset(this.wpdoc, this.originalStartPos) != null) {
         this.fHandler.getCaret().setVisible(false);
         ((EWordFind)this.fHandler).getMediator().select(WPShapeUtil.getShapeByOffset(this.wpdoc, this.originalStartPos), true);
         return true;
      } else {
         return false;
      }
   }

   private void replaceCharacterAttributes(long start, long end) {
      WPStyleManager styleManager = (WPStyleManager)this.wpdoc.getAttributeStyleManager();
      WPAttributeUtil.resetAttributeSet(this.repCharAttr);
      if ((this.value & 262144) != 0) {
         AttributeUtil.addAttributes(this.repCharAttr, this.repAttrFont);
      }

      if (this.repHighlight == 1) {
         Color color = this.word.getWordInfo().getBackgroundColor();
         Color highlightColor = color;
         if (color == null) {
            highlightColor = Color.YELLOW;
         }

         styleManager.setHighlightColor(this.repCharAttr, highlightColor);
      } else if (this.repHighlight == 0) {
         styleManager.setHighlightColor(this.repCharAttr, this.defHighColor);
      }

      this.wpdoc.setLeafAttributes(start, end - start, this.repCharAttr);
   }

   private void replaceFormatOnly(long start, long end) {
      if (!this.editFlag) {
         this.fHandler.initActiveCompoundEdit();
         this.editFlag = true;
      }

      this.replaceCharacterAttributes(start, end);
      this.replaceParaAttributes(start);
   }

   private void replaceParaAttributes(long offset) {
      WPStyleManager styleManager = (WPStyleManager)this.wpdoc.getAttributeStyleManager();
      if ((this.value & 524288) != 0 || (this.value & 1048576) != 0 || (this.value & 2097152) != 0) {
         WPAttributeUtil.resetAttributeSet(this.repParaAttr);
         AttributeSet2 attributes = this.wpdoc.getParagraph(offset).getAttributes();
         ESimpleAttributeSet paraAttr = TextControl.createAttributeSet(this.wpdoc, attributes);
         if (this.repAttrPara.getAttributeCount() >= 0 && !AttributeUtil.isSameAttrs(paraAttr, this.repAttrPara)) {
            AttributeUtil.addAttributes(this.repParaAttr, this.repAttrPara);
         }

         short[] tabset = styleManager.getTabset(this.repAttrPara);
         if (tabset != null) {
            short[] oldTabset = styleManager.getTabset(paraAttr);
            if (oldTabset != null) {
               int oldCount = AttributeUtil.getTabCount(oldTabset);
               int newCount = AttributeUtil.getTabCount(tabset);

               for(int i = 0; i < oldCount; ++i) {
                  int align = AttributeUtil.getTabType(oldTabset, i);
                  int leader = AttributeUtil.getTabLeader(oldTabset, i);
                  float position = AttributeUtil.getTabPosition(oldTabset, i);
                  if (!FindUtility.containsTab(align, leader, position, tabset, newCount)) {
                     WPAttributeUtil.addTab(tabset, position, align, leader);
                  }
               }
            }

            styleManager.setTabset(this.repParaAttr, tabset);
         }

         int basedStyle = styleManager.getBasedStyle(paraAttr);
         int newBasedStyle = styleManager.getBasedStyle(this.repAttrPara);
         if (newBasedStyle != basedStyle) {
            styleManager.setBasedStyle(this.repParaAttr, newBasedStyle);
         }

         if (styleManager.isContain(paraAttr, this.repParaAttr)) {
            return;
         }

         this.wpdoc.setParagraphAttributes(offset, 1L, this.repParaAttr);
      }

   }

   private void replacePosAdjust() {
      long nextPos;
      if (this.replaceFormatOnly) {
         if ((this.value & 48) >> 4 != 1) {
            nextPos = this.selectionEnd;
         } else {
            nextPos = this.selectionStart;
         }

         this.findPos = nextPos;
      } else {
         long docOffset = this.getDocOffset(this.area);
         this.areaStartOff = docOffset;
         this.areaEndOff = this.wpdoc.getAreaEndOffset(docOffset);
         if (this.area == 4) {
            if (this.wpdoc.getHeader(this.realSelectStart) != null) {
               this.areaStartOff = this.wpdoc.getHeader(this.realSelectStart).getStartOffset(this.wpdoc);
               this.areaEndOff = this.wpdoc.getHeader(this.realSelectStart).getEndOffset(this.wpdoc);
            }
         } else if (this.area == 5) {
            if (this.wpdoc.getFooter(this.realSelectStart) != null) {
               this.areaStartOff = this.wpdoc.getFooter(this.realSelectStart).getStartOffset(this.wpdoc);
               if (this.wpdoc.getFooter(this.realSelectStart) != null) {
                  this.areaEndOff = this.wpdoc.getFooter(this.realSelectStart).getEndOffset(this.wpdoc);
               }
            }
         } else if (this.area == 6) {
            WPDocument wpdoc = this.wpdoc;
            long areaStartOff = this.areaStartOff;
            String textString = wpdoc.getTextString(areaStartOff, this.areaEndOff - areaStartOff);
            this.areaStartOff += (long)(textString.indexOf(7) + 1);
         }

         this.originalStartPos = this.pm2.getPosition(this.originalStartPosID);
         this.originalEndPos = this.pm2.getPosition(this.originalEndPosID);
         if (this.replace != 2) {
            this.startPos = this.pm2.getPosition(this.startPosID);
         }

         if (this.endPos != -1L) {
            this.endPos = this.pm2.getPosition(this.endPosID);
         }

         if (this.isOpenTC && this.area != 6) {
            if ((this.value & 48) >> 4 != 1) {
               nextPos = this.realSelectEnd + this.findPosAdd - this.trackInsertLength;
            } else {
               nextPos = this.realSelectStart;
            }
         } else if ((this.value & 48) >> 4 != 1) {
            nextPos = this.realSelectStart + this.findPosAdd;
         } else {
            nextPos = this.realSelectStart;
         }

         this.findPos = nextPos;
         this.findEndPos = this.pm2.getPosition(this.findEndPosID);
         if (this.findInDocEnd) {
            this.findPos = this.areaEndOff;
         }

      }
   }

   private void replaceStrAndAttr(long start, long end) {
      if (end == this.areaEndOff) {
         --end;
      }

      if (!this.isReplaceStringInTextBox && ElementFactory.getAreaType(start) == 5764607523034234880L) {
         this.isReplaceStringInTextBox = true;
      }

      if (this.replace != 2 || this.isfirstreplace) {
         this.fHandler.stopViewEvent();
         if (this.replace == 2) {
            this.isfirstreplace = false;
         }
      }

      if ((this.value & 2048) != 0) {
         if (this.repText.equals("")) {
            this.replaceFormatOnly(start, end);
            this.replaceFormatOnly = true;
         } else {
            this.replaceWithFormat(start, end);
            this.replaceFormatOnly = false;
         }
      } else {
         this.replaceFormatOnly = false;
         this.replaceWithoutFormat(start, end);
      }

      if (this.replace == 2) {
         ++this.replaceCount;
      } else {
         this.fHandler.startViewEvent();
      }

   }

   private void replaceWithFormat(long start, long end) {
      if (!this.editFlag) {
         this.fHandler.initActiveCompoundEdit();
         this.editFlag = true;
      }

      this.initReplaceCharacterAttr(start, true);
      this.doReplaceWithClipBoard(start, end);
      this.replaceParaAttributes(start);
   }

   private void replaceWithoutFormat(long start, long end) {
      if (!this.editFlag) {
         this.fHandler.initActiveCompoundEdit();
         this.editFlag = true;
      }

      this.initReplaceCharacterAttr(start, false);
      this.doReplaceWithClipBoard(start, end);
   }

   private void resetOffsetInfo() {
      this.inSelection = false;
      this.originalStartPos = this.getSelectionStart();
      long selectionEnd = this.getSelectionEnd();
      this.originalEndPos = selectionEnd;
      if ((this.value & 48) >> 4 != 1) {
         if (this.replace == 0) {
            this.startPos = selectionEnd;
            this.findPos = selectionEnd;
         } else {
            this.findPos = this.startPos = this.originalStartPos;
         }

         this.inDocEnd = this.startPos == this.areaEndOff - 1L;
      } else if (this.replace == 0) {
         this.findPos = this.startPos = this.originalStartPos;
      } else {
         this.startPos = selectionEnd;
         this.findPos = selectionEnd;
      }

      if (this.replace != 1 && this.replace != 2) {
         if ((this.value & 48) >> 4 != 1) {
            selectionEnd = this.originalStartPos;
         }

         this.originalStartPos = selectionEnd;
         this.originalEndPos = selectionEnd;
      } else if (this.findWrap == 2) {
         long originalStartPos = this.originalStartPos;
         this.inSelection = this.isSelection(this.fHandler.getText(originalStartPos, selectionEnd - originalStartPos));
      }

      if (this.inSelection) {
         if ((this.value & 48) >> 4 != 1) {
            this.findEndPos = this.originalEndPos;
         } else {
            this.findEndPos = this.originalStartPos;
         }
      } else if ((this.value & 48) >> 4 != 1) {
         this.findEndPos = this.areaEndOff;
      } else {
         this.findEndPos = this.areaStartOff;
      }

      if ((this.value & 48) >> 4 != 1) {
         this.originalStartPosID = this.pm2.addPosition(this.originalStartPos, false);
         this.originalEndPosID = this.pm2.addPosition(this.originalEndPos, this.isInitSelectionArea);
      } else {
         this.originalStartPosID = this.pm2.addPosition(this.originalStartPos, !this.inSelection);
         this.originalEndPosID = this.pm2.addPosition(this.originalEndPos, !this.isInitSelectionArea);
      }

      this.startPosID = this.pm2.addPosition(this.startPos, false);
      this.findEndPosID = this.pm2.addPosition(this.findEndPos, false);
      this.endPos = -1L;
      this.selectionEnd = this.selectionStart = -1L;
      this.findDirectionChanged = false;
   }

   private void setAreaIndex(int areaIndex) {
      this.areaIndex = areaIndex;
   }

   private void setAttrsSearchAttrs() {
      this.attrsSearch.setValue(this.value);
      this.attrsSearch.setHighlight(this.highlight);
      this.attrsSearch.setAttrFont(this.findAttrFont);
      this.attrsSearch.setAttrPara(this.findAttrPara);
      this.attrsSearch.setFindText(this.text);
   }

   private void setCurrentCaret(long start, long end, boolean isMacro) {
      if (start != this.originalStartPos || end != this.originalEndPos || !this.processSelectShape()) {
         if (start == this.areaEndOff) {
            start -= 1L;
         }

         try {
            ((FieldHandler)this.wpdoc.getHandler(4)).setIgnoreCaret(true);
            this.caretProcessing(start);
            this.fHandler.setCurrentCaret(start, end);
         } finally {
            ((FieldHandler)this.wpdoc.getHandler(4)).setIgnoreCaret(false);
         }

         this.updateSelectSolidObjectLayout();
         this.word.getCaret().updateCaretView(true);
      }

   }

   private void setFindAllDot(int areaIndex) {
      int currentArea = this.getAreaFromEditArea(FindUtility.getEditArea(this.wpdoc, FindUtility.getStartOffset(this.word)));
      if (currentArea != 0 && areaIndex == 1) {
         SelectionOps.moveCaret(this.word, 0L, 0L, false);
      } else if (currentArea != 4 && areaIndex == 2) {
         this.word.setHFEditing(true);
      } else if (currentArea != 2 && areaIndex == 3) {
         SelectionOps.moveCaret(this.word, 3458764513820540928L, 3458764513820540928L, false);
      } else if (currentArea != 3 && areaIndex == 4) {
         SelectionOps.moveCaret(this.word, 4611686018427387904L, 4611686018427387904L, false);
      }

   }

   private void setFindWrap(int findDirection) {
      int wrapMode = 2;
      if (findDirection == 2) {
         wrapMode = 1;
      }

      if (this.findWrap != wrapMode) {
         this.findWrap = wrapMode;
      }

      if (this.findDirection != findDirection) {
         this.findDirection = findDirection;
         this.findDirectionChanged = true;
      }

   }

   private void setInitData() {
      this.wpdoc = (WPDocument)this.fHandler.getDocument();
      this.initAttributesToSearch();
      this.initData();
   }

   private void setOffsetInfo() {
      this.isFinded = false;
      if (this.word == null) {
         this.word = FindUtility.getActiveWord();
      }

      this.wpdoc = (WPDocument)this.fHandler.getDocument();
      SelectionHandler caret = this.fHandler.getCaret();
      long min = Math.min(caret.getAnchorOffset(), caret.getFocusOffset());
      this.areaStartOff = this.wpdoc.getAreaStartOffset(min);
      this.areaEndOff = this.wpdoc.getAreaEndOffset(min);
      if (this.area == 4) {
         this.areaStartOff = this.wpdoc.getHeader(min).getStartOffset(this.wpdoc);
         this.areaEndOff = this.wpdoc.getHeader(min).getEndOffset(this.wpdoc);
      } else if (this.area == 5) {
         this.areaStartOff = this.wpdoc.getFooter(min).getStartOffset(this.wpdoc);
         this.areaEndOff = this.wpdoc.getFooter(min).getEndOffset(this.wpdoc);
      }

      this.originalStartPos = this.getSelectionStart();
      this.originalEndPos = this.getSelectionEnd();
      int currentArea = this.area;
      if ((currentArea == 0 || currentArea == 4 || currentArea == 5) && this.areaStartOff < this.originalStartPos && this.sobs != null) {
         while(this.areaStartOff < this.originalStartPos && this.wpdoc.getChar(this.areaStartOff) == '\b') {
            ShapeObject shape = WPShapeUtil.getShapeByOffset(this.wpdoc, this.areaStartOff);
            if (shape == null || shape.getLayoutType() == 6) {
               break;
            }

            ++this.areaStartOff;
         }
      } else if (currentArea == 6) {
         WPDocument wpdoc = this.wpdoc;
         long areaStartOff = this.areaStartOff;
         String textString = wpdoc.getTextString(areaStartOff, this.areaEndOff - areaStartOff);
         this.areaStartOff += (long)(textString.indexOf(7) + 1);
      }

      if (this.parent == null) {
         this.pm2.setPosition(this.originalStartPosID, this.originalStartPos);
         this.pm2.setPosition(this.originalEndPosID, this.originalEndPos);
      }

      this.inSelection = false;
      long originalStartPos = this.originalStartPos;
      String selectedText = this.fHandler.getText(originalStartPos, this.originalEndPos - originalStartPos);
      if (!this.findWithoutDialogFlag) {
         if (this.replace == 2) {
            if ((this.value & 48) >> 4 == 2 || (this.value & 48) >> 4 != 1 && this.originalEndPos == this.areaEndOff) {
               this.inSelection = false;
            } else {
               this.inSelection = this.isSelection(selectedText) || this.offArray != null;
            }
         } else {
            this.inSelection = this.isSelection(selectedText) || this.offArray != null;
         }
      } else {
         this.inSelection = false;
      }

      if (this.findWrap == 2) {
         if (!this.inSelection && !this.isNeedShowDlg && this.areaIndex == 0) {
            caret.refresh();
         }
      } else if (this.findWrap == 1 && !this.isDisplayTogether && (this.replace == 2 && (this.value & 48) >> 4 == 2 || this.replace == 3) && !this.isRunMacro) {
         caret.refresh();
      }

      int value = this.value;
      if ((value & 48) >> 4 != 1) {
         int replace = this.replace;
         long newEnd;
         if (replace != 3 && (replace != 2 || this.inSelection) || ((value & 48) >> 4 != 2 || this.areaIndex == 0) && (this.inSelection || replace != 2 && replace != 3)) {
            this.findPos = this.startPos = this.originalStartPos;
            if (this.inSelection) {
               newEnd = this.originalEndPos;
            } else {
               newEnd = this.areaEndOff;
            }
         } else {
            this.findPos = this.startPos = this.areaStartOff;
            newEnd = this.areaEndOff;
         }

         this.findEndPos = newEnd;
         this.inDocEnd = this.startPos == this.areaEndOff - 1L && this.startPos != this.areaStartOff;
      } else {
         long startFrom = this.originalEndPos;
         long newEnd = this.areaStartOff;
         if (startFrom == newEnd) {
            this.findPos = this.startPos = this.areaEndOff;
            this.findEndPos = newEnd;
            this.endPos = newEnd;
         } else {
            if (this.replace == 3) {
               this.findPos = this.startPos = this.areaEndOff;
            } else {
               boolean inSelection = this.inSelection;
               if (!inSelection) {
                  startFrom = this.originalStartPos;
               }

               this.startPos = startFrom;
               this.findPos = startFrom;
               if (inSelection) {
                  newEnd = this.originalStartPos;
               }
            }

            this.findEndPos = newEnd;
         }
      }

      this.startPosID = this.pm2.addPosition(this.startPos, false);
      this.findEndPosID = this.pm2.addPosition(this.findEndPos, (this.value & 48) >> 4 != 1);
      this.endPos = -1L;
      this.selectionEnd = -1L;
      this.selectionStart = -1L;
      this.findDirectionChanged = false;
   }

   private void setText(String originalText) {
      if (!this.originalText.equals(originalText)) {
         this.findTextChanged = true;
         this.originalText = originalText;
         this.text = this.parseSpecialWord(originalText, false);
      }

   }

   private boolean showDialog(String key) {
      if (this.findWrap == 1) {
         this.isStop = true;
      }

      if (this.isNeedShowDlg && this.isShowEndDilaog) {
         if (this.replace == 2) {
            this.fHandler.startViewEvent();
         }

         int answer = -1;
         if (this.parent == null) {
            if (this.replace == 2) {
               ProgressDialogUtil.Instance().dismissLoadingDlg();
               if (SystemConfig.PHONE) {
                  answer = AwManager.showTitledDialog("ce0841", String.valueOf(this.replaceCount), "");
               }
            } else {
               answer = AwManager.showErrorKey(key);
            }

            if (answer == 0) {
               this.isfirstreplace = this.replace == 2;
               return true;
            }
         } else {
            if (this.replace == 2) {
               int replaceCount = this.replaceCount;
               if (replaceCount == 0 && (replaceCount != 0 || this.totalReplaceCount != 0 || (this.value & 48) >> 4 == 2)) {
                  AwManager.showFlaggedDialog("c10403", this.getErrorDialogString(this.area), String.valueOf(this.totalReplaceCount), true);
                  this.replaceCount = 0;
                  this.totalReplaceCount = 0;
                  return false;
               }

               this.totalReplaceCount += replaceCount;
               answer = AwManager.showTitledDialog(key, String.valueOf(replaceCount), "");
               this.replaceCount = 0;
            }

            if (answer == 0) {
               this.isfirstreplace = this.replace == 2;
               return true;
            }

            this.totalReplaceCount = 0;
         }
      }

      return false;
   }

   private boolean showDialog(String key, String areaName, boolean isFindMessage) {
      if (this.findWrap == 1) {
         this.isStop = true;
      }

      if (this.isNeedShowDlg && this.isShowEndDilaog) {
         int answer = 2;
         if (this.replace == 2) {
            this.fHandler.startViewEvent();
         }

         if (!isFindMessage) {
            if (this.parent == null) {
               if (this.replace == 2) {
                  if (this.replaceCount == 0) {
                     answer = this.word.isEditable() ? AwManager.showErrorKey("we0064") : 0;
                     ProgressDialogUtil.Instance().dismissLoadingDlg();
                  } else {
                     ProgressDialogUtil.Instance().dismissLoadingDlg();
                     answer = SystemConfig.PHONE ? AwManager.showTitledDialog("ce0841", String.valueOf(this.replaceCount), "") : 0;
                  }
               } else {
                  answer = 0;
               }
            } else if (this.replace == 2 && key.equals("c10403") && (this.value & 48) >> 4 != 2) {
               this.totalReplaceCount += this.replaceCount;
               if (SystemConfig.PHONE) {
                  ProgressDialogUtil.Instance().dismissLoadingDlg();
                  answer = AwManager.showTitledDialog("ce0841", String.valueOf(this.replaceCount), "");
               } else {
                  answer = 0;
               }

               this.replaceCount = 0;
               this.totalReplaceCount = 0;
            } else {
               answer = 0;
            }
         } else if (this.parent != null) {
            answer = 0;
         }

         if (answer == 0) {
            return true;
         }

         this.totalReplaceCount = 0;
         return false;
      } else {
         return true;
      }
   }

   private String trimBackSpace(String source) {
      int length = source.length();
      char[] chars = source.toCharArray();

      for(; length > 0; --length) {
         int i = length - 1;
         if (chars[i] != ' ' && chars[i] != '\u3000') {
            break;
         }
      }

      return length < source.length() ? source.substring(0, length) : source;
   }

   private void updateSelectSolidObjectLayout() {
      if (this.sobs != null && this.isReplaceStringInTextBox && this.fHandler instanceof EWordFind) {
         WPShapeMediator mediator = ((EWordFind)this.fHandler).getMediator();
         int i = 0;

         while(true) {
            ShapeObject[] sobs = this.sobs;
            if (i >= sobs.length) {
               break;
            }

            mediator.getView().recalcTextBox(sobs[i], -1);
            ++i;
         }
      }

   }

   public String checkSpecialStr(String source) {
      int length = source.length();
      if (length < 2) {
         return "";
      } else {
         char prev = '\0';

         for(int i = 0; i < length; ++i) {
            char ch = source.charAt(i);
            if (prev == '^') {
               if (ch == '?') {
                  return "^?";
               }

               if (ch == '#') {
                  return "^#";
               }

               if (ch == '$') {
                  return "^$";
               }

               if (ch == 'w') {
                  return "^w";
               }

               if (ch == 'd') {
                  return "^d";
               }

               if (ch == 'e') {
                  return "^e";
               }

               if (ch == 'f') {
                  return "^f";
               }

               if (ch == 'b') {
                  return "^b";
               }
            }

            prev = ch;
         }

         return "";
      }
   }

   protected int checkSyntax(String pattern) {
      int length = pattern.length();
      long rangeStart = 0L;
      int i = 0;
      int state = 0;
      char ch = '\0';
      char prev = '\0';
      char prevPrev = '\0';
      int braceStart = 0;

      while(i < length) {
         ch = pattern.charAt(i);
         if (state == 0) {
            if (ch == '[') {
               rangeStart = i + 1;
               state = 102;
            } else if (ch == '(') {
               state = 101;
            } else if (ch != '{') {
               if (ch == ')' || ch == ']' || ch == '}') {
                  return -12;
               }

               if (ch == '>') {
                  if (prev == '\0' || prev == '<') {
                     return -12;
                  }
               } else if (ch == '@' && prev == '\0') {
                  return -12;
               }
            } else {
               if (i == 0) {
                  return -12;
               }

               state = 103;
               braceStart = i;
            }
         } else if (state == 102) {
            if (ch != ']') {
               if (ch == '!' && i != rangeStart) {
                  return -12;
               }

               if (prev == '-' && ch < prevPrev) {
                  return -11;
               }
            } else {
               if (prev == '!' || prev == '[') {
                  return -12;
               }

               state = 0;
            }
         } else if (state == 101) {
            if (ch == ')') {
               if (prev == '(') {
                  return -12;
               }

               state = 0;
            }
         } else if (state == 103) {
            if (ch != '}') {
               if ((ch < '0' || ch > '9') && ch != ',') {
                  return -12;
               }

               if (ch == ',') {
                  String countText = pattern.substring(braceStart + 1, i);
                  int count = NumberUtil.parseInt(countText);
                  if (count < 0 || count > 255 || countText.equals("")) {
                     return -12;
                  }

                  int closeIndex = pattern.indexOf(125);
                  if (closeIndex <= 0) {
                     return -12;
                  }

                  int maxCount = NumberUtil.parseInt(pattern.substring(i + 1, closeIndex));
                  if (maxCount < 0 || maxCount > 255) {
                     return -12;
                  }
               }
            } else {
               if (prev == '{') {
                  return -12;
               }

               if (pattern.indexOf(44) < 0) {
                  String countText = pattern.substring(braceStart + 1, i);
                  int count = NumberUtil.parseInt(countText);
                  if (count < 0 || count > 255 || countText.equals("")) {
                     return -12;
                  }
               }

               state = 0;
            }
         }

         ++i;
         prevPrev = prev;
         prev = ch;
      }

      if (state != 0) {
         return -12;
      } else {
         return ch == '<' ? -12 : 0;
      }
   }

   @Override
   public void dispose() {
      if (this.sobs != null) {
         this.sobs = null;
      }

      if (this.commentObs != null) {
         this.commentObs = null;
      }

      this.defHighColor = null;
      this.repText = null;
      this.originalText = null;
      this.text = null;
      this.findAttrPara = null;
      this.findAttrFont = null;
      this.repParaAttr = null;
      this.repCharAttr = null;
      this.repAttrPara = null;
      this.repAttrFont = null;
      this.parent = null;
      this.attrsSearch.dispose();
      this.attrsSearch = null;
      if (this.pm2 != null) {
         this.pm2.removePosition(this.originalStartPosID);
         this.pm2.removePosition(this.originalEndPosID);
         this.pm2.removePosition(this.startPosID);
         this.pm2.removePosition(this.endPosID);
         this.pm2.removePosition(this.findEndPosID);
         int[] offArrayPosID = this.offArrayPosID;
         if (offArrayPosID != null && offArrayPosID.length > 0) {
            for(int i = 0; i < this.offArrayPosID.length; ++i) {
               this.pm2.removePosition(this.offArrayPosID[i]);
            }

            this.offArrayPosID = null;
         }

         this.pm2 = null;
      }

      this.offArray = null;
      this.clipData = null;
      this.wpData = null;
      if (this.word != null) {
         this.word.uninstallFinder();
         this.word = null;
      }

      this.wpdoc = null;
      this.fHandler = null;
   }

   public boolean findNext(int value, String findText, ESimpleAttributeSet findAttrFont, ESimpleAttributeSet findAttrPara) {
      return this.findNext(value, findText, findAttrFont, findAttrPara, false);
   }

   public boolean findNext(int value, String findText, ESimpleAttributeSet findAttrFont, ESimpleAttributeSet findAttrPara, boolean isMacro) {
      this.value = value;
      this.setText(findText);
      if (findAttrFont != null) {
         this.findAttrFont = findAttrFont;
      }

      if (findAttrPara != null) {
         this.findAttrPara = findAttrPara;
      }

      this.setFindWrap((value & 48) >> 4);
      this.highlight = (value & 0x30000) >> 16;
      if (!this.isRunMacro) {
         this.isNeedShowDlg = true;
      }

      this.execute(0, isMacro);
      this.word.setMultiSelectMode(false);
      ((WPCaretHandler)this.fHandler.getCaret()).setMultiSelect(false);
      return this.selectionStart != -1L && !this.findEnd;
   }

   public Vector findNextAll(int value, String findText, ESimpleAttributeSet findAttrFont, ESimpleAttributeSet findAttrPara) {
      return this.findNextAll(value, findText, findAttrFont, findAttrPara, false);
   }

   public Vector findNextAll(int value, String findText, ESimpleAttributeSet findAttrFont, ESimpleAttributeSet findAttrPara, boolean isMacro) {
      this.setText(findText);
      int findValue = value & -49 | 32;
      this.value = findValue;
      this.setFindWrap((findValue & 48) >> 4);
      this.highlight = (0x30000 & findValue) >> 16;
      if (findAttrFont != null) {
         this.findAttrFont = findAttrFont;
      }

      if (findAttrPara != null) {
         this.findAttrPara = findAttrPara;
      }

      this.isNeedShowDlg = false;
      this.setAreaIndex((0xe000000 & findValue) >> 25);
      boolean displayTogether = (findValue & 268435456) >> 28 == 1;
      this.isDisplayTogether = displayTogether;
      this.word.setDisplayTogether(displayTogether);
      this.setFindAllDot(this.areaIndex);
      Vector result = this.execute(3, isMacro);
      long[] selectionArray = this.fHandler.getSelectionArray();
      boolean multiSelect;
      if (this.findAllCount <= 1 && (!this.isDisplayTogether || selectionArray == null || selectionArray[0] <= 1L)) {
         multiSelect = false;
      } else {
         multiSelect = true;
      }

      this.word.setMultiSelectMode(multiSelect);
      ((WPCaretHandler)this.fHandler.getCaret()).setMultiSelect(multiSelect);
      if (this.findAllCount > 1) {
         this.selectionEnd = -1L;
         this.selectionStart = -1L;
      }

      this.word.setDisplayTogether(false);
      this.isInitSelectionArea = false;
      return result;
   }

   public long[] findNext_forPG(TextObject object, int value, String findText, ESimpleAttributeSet findAttrFont, ESimpleAttributeSet findAttrPara, long start, long end) {
      if (object == null) {
         return null;
      } else {
         int direction = (value & 48) >> 4;
         this.setFindWrap(direction);
         if (start < 0L) {
            start = object.getRange().getStartOffset(object.getEWord().getDocument());
         }

         if (end < 0L) {
            end = object.getRange().getEndOffset(object.getEWord().getDocument());
         }

         this.value = value;
         this.setText(findText);
         if (findAttrFont != null) {
            this.findAttrFont = findAttrFont;
         }

         if (findAttrPara != null) {
            this.findAttrPara = findAttrPara;
         }

         if (!this.findReady()) {
            return null;
         } else {
            if (direction != 1) {
               long found = this.attrsSearch.findWithFormat(start, end, true);
               if (found != -1L) {
                  return new long[]{found, this.attrsSearch.getEndPos()};
               }
            } else {
               long found = this.attrsSearch.findWithFormat(end, start, false);
               if (found != -1L) {
                  return new long[]{this.attrsSearch.getEndPos(), found};
               }
            }

            return null;
         }
      }
   }

   public void findWithoutDialog(int direction, String findText, ESimpleAttributeSet findAttrFont, ESimpleAttributeSet findAttrPara) {
      if (direction == 0) {
         this.value &= -49;
      } else if (direction == 1) {
         this.value &= -49;
         this.value |= 16;
      }

      this.findNext(this.value, findText, findAttrFont, findAttrPara, false);
   }

   public int getAreaFromEditArea(int editArea) {
      if (editArea == 0) {
         return 0;
      } else if (editArea == 5) {
         return 1;
      } else if (editArea == 6) {
         return 6;
      } else if (editArea == 3) {
         return 2;
      } else if (editArea == 4) {
         return 3;
      } else if (editArea == 1) {
         return 4;
      } else if (editArea == 2) {
         return 5;
      } else {
         return -1;
      }
   }

   public Vector getAreaVector(boolean withSelection) {
      Vector areas = new Vector();
      if (this.word == null) {
         return areas;
      } else {
         if (withSelection && this.getSelectionStart() != this.getSelectionEnd()) {
            this.isInitSelectionArea = true;
            areas.addElement("\u5f53\u524d\u9009\u62e9\u8303\u56f4");
         }

         areas.addElement("\u4e3b\u6587\u6863");
         this.hasOtherArea = false;
         int viewType = this.word.getViewType();
         if (viewType == 0 || viewType == 25) {
            if ((this.wpdoc.getFooterCount() > 0 || this.wpdoc.getHeaderCount() > 0) && TextUtils2.isHeaderEnabled(this.wpdoc)) {
               this.hasOtherArea = true;
               areas.addElement("\u9875\u7709\u548c\u9875\u811a");
            }

            if (this.wpdoc.getFootNoteCount() > 0) {
               this.hasOtherArea = true;
               areas.addElement("\u811a\u6ce8");
            }

            if (this.wpdoc.getEndNoteCount() > 0) {
               this.hasOtherArea = true;
               areas.addElement("\u5c3e\u6ce8");
            }

            this.commentObs = FindUtility.getComments(this.word);
            if (this.commentObs != null) {
               this.commentNumber = 0;
               this.hasOtherArea = true;
            }

            this.sobs = WPShapeUtil.getEditAreaTextBox(this.wpdoc, true);
            if (this.sobs != null) {
               this.textBoxNumber = 0;
               this.hasOtherArea = true;
            }
         }

         return areas;
      }
   }

   @Override
   public Document2 getDocument() {
      return this.wpdoc;
   }

   protected String getErrorDialogString(int area) {
      if (area != 1) {
         if (area != 2) {
            if (area != 3) {
               if (area != 4 && area != 5) {
                  return area == 6 ? "\u6279\u6ce8" : "\u6587\u6863";
               } else {
                  return "\u9875\u7709/\u9875\u811a";
               }
            } else {
               return "\u5c3e\u6ce8";
            }
         } else {
            return "\u811a\u6ce8";
         }
      } else {
         return "\u6587\u672c\u6846";
      }
   }

   public int getFindAllCount() {
      return this.findAllCount;
   }

   public int getHandlerType() {
      return -1;
   }

   public int getInitArea() {
      return this.initArea;
   }

   public long getSelectionEnd() {
      return this.word.getSelectionEnd();
   }

   public long getSelectionStart() {
      return this.word.getSelectionStart();
   }

   public String getSelectionText() {
      return this.word.getSelectedText();
   }

   public boolean isEndFindReplace() {
      return this.isStop;
   }

   public boolean isNeedShoWarningDialog() {
      return this.isNeedShowDlg;
   }

   public boolean isRunMacro() {
      return this.isRunMacro;
   }

   public boolean isSelection(String selected) {
      if (selected == null) {
         return false;
      } else {
         String trimmed = this.trimBackSpace(selected);
         int length = trimmed.length();
         if (length == 1) {
            return false;
         } else {
            for(int i = 0; i < length; ++i) {
               if (!Character.isLetterOrDigit(trimmed.charAt(i))) {
                  return true;
               }
            }

            return false;
         }
      }
   }

   public boolean isShowEndDialog() {
      return this.isShowEndDilaog;
   }

   public String parseSpecialWord(String source, boolean isReplace) {
      this.isWhiteSpace = false;
      StringBuffer buffer = new StringBuffer();
      int length = source.length();
      int i = 0;
      char prev = '\0';
      int escaped = 0;

      while(i < length) {
         char ch = source.charAt(i);
         next: {
            if (prev == '^') {
               int code;
               if (ch == 'p' && escaped == 0) {
                  buffer.deleteCharAt(buffer.length() - 1);
                  code = 13;
                  buffer.append((char)code);
               } else if (ch == 't' && escaped == 0) {
                  buffer.deleteCharAt(buffer.length() - 1);
                  code = 9;
                  buffer.append((char)code);
               } else if (ch == '?' && escaped == 0) {
                  buffer.deleteCharAt(buffer.length() - 1);
                  code = 21;
                  buffer.append((char)code);
               } else if (ch == '#' && escaped == 0) {
                  buffer.deleteCharAt(buffer.length() - 1);
                  code = 22;
                  buffer.append((char)code);
               } else if (ch != '$' || escaped != 0) {
                  if (ch == '^' && escaped == 0) {
                     buffer.deleteCharAt(buffer.length() - 1);
                     buffer.append('^');
                     escaped = 1;
                  } else if (ch == '%' && escaped == 0) {
                     buffer.deleteCharAt(buffer.length() - 1);
                     code = 167;
                     buffer.append((char)code);
                  } else if (ch == 'v' && escaped == 0) {
                     buffer.deleteCharAt(buffer.length() - 1);
                     code = 182;
                     buffer.append((char)code);
                  } else if (ch == 'c' && escaped == 0) {
                     buffer.deleteCharAt(buffer.length() - 1);
                     code = 18;
                     buffer.append((char)code);
                  } else if (ch == 'n' && escaped == 0) {
                     buffer.deleteCharAt(buffer.length() - 1);
                     code = 14;
                     buffer.append((char)code);
                  } else if (ch != 'i' && ch != 'j' || escaped != 0) {
                     if (ch == '+' && escaped == 0) {
                        buffer.deleteCharAt(buffer.length() - 1);
                        code = 8212;
                        buffer.append((char)code);
                     } else if (ch == 'q' && escaped == 0) {
                        buffer.deleteCharAt(buffer.length() - 1);
                        code = 8197;
                        buffer.append((char)code);
                     } else if (ch == '=' && escaped == 0) {
                        buffer.deleteCharAt(buffer.length() - 1);
                        code = 8211;
                        buffer.append((char)code);
                     } else if (ch == 'x' && escaped == 0) {
                        buffer.deleteCharAt(buffer.length() - 1);
                        buffer.append('\u200c');
                     } else if (ch == 'z' && escaped == 0) {
                        buffer.deleteCharAt(buffer.length() - 1);
                        code = 8205;
                        buffer.append((char)code);
                     } else if (ch == 'e' && escaped == 0) {
                        buffer.deleteCharAt(buffer.length() - 1);
                        code = 4;
                        buffer.append((char)code);
                     } else if (ch == 'd' && escaped == 0) {
                        buffer.deleteCharAt(buffer.length() - 1);
                        code = 3;
                        buffer.append((char)code);
                     } else if (ch == 'f' && escaped == 0) {
                        buffer.deleteCharAt(buffer.length() - 1);
                        code = 2;
                        buffer.append((char)code);
                     } else if (ch == 'g' && escaped == 0) {
                        buffer.deleteCharAt(buffer.length() - 1);
                        buffer.append('\u0001');
                     } else if (ch == 'l' && escaped == 0) {
                        buffer.deleteCharAt(buffer.length() - 1);
                        code = 11;
                        buffer.append((char)code);
                     } else if (ch == 'm' && escaped == 0) {
                        buffer.deleteCharAt(buffer.length() - 1);
                        code = 15;
                        buffer.append((char)code);
                     } else {
                        if (ch == '~' && escaped == 0) {
                           buffer.deleteCharAt(buffer.length() - 1);
                           code = 30;
                        } else if (ch == 's' && escaped == 0) {
                           buffer.deleteCharAt(buffer.length() - 1);
                           code = 160;
                        } else if (ch == '-' && escaped == 0) {
                           buffer.deleteCharAt(buffer.length() - 1);
                           code = 31;
                        } else if (ch == 'b' && escaped == 0) {
                           buffer.deleteCharAt(buffer.length() - 1);
                           code = 12;
                        } else if (ch == 'u' && escaped == 0) {
                           buffer.deleteCharAt(buffer.length() - 1);
                           code = 5;
                        } else if (ch != 'o' || escaped != 0) {
                           if (ch == 'w' && escaped == 0) {
                              this.isWhiteSpace = true;
                              buffer.deleteCharAt(buffer.length() - 1);
                              code = 24;
                           } else {
                              if (ch != '&' || !isReplace || escaped != 0) {
                                 buffer.append(ch);
                                 if (ch == '^') {
                                    escaped = 1;
                                    break next;
                                 }

                                 escaped = 0;
                                 break next;
                              }

                              buffer.deleteCharAt(buffer.length() - 1);
                              code = 25;
                           }
                        } else {
                           if (isReplace) {
                              buffer.deleteCharAt(buffer.length() - 1);
                              buffer.append('\u200c');
                              break next;
                           }

                           buffer.deleteCharAt(buffer.length() - 1);
                           code = 6;
                        }

                        buffer.append((char)code);
                     }
                  } else {
                     buffer.deleteCharAt(buffer.length() - 1);
                     code = 8230;
                     buffer.append((char)code);
                  }
               } else {
                  buffer.deleteCharAt(buffer.length() - 1);
                  code = 23;
                  buffer.append((char)code);
               }
            } else {
               buffer.append(ch);
               escaped = 0;
            }
         }

         ++i;
         prev = ch;
      }

      return buffer.substring(0);
   }

   public boolean replaceAllWith(int value, String findText, ESimpleAttributeSet findAttrFont, ESimpleAttributeSet findAttrPara, String replaceText, ESimpleAttributeSet repAttrFont, ESimpleAttributeSet repAttrPara) {
      return this.replaceAllWith(value, findText, findAttrFont, findAttrPara, replaceText, repAttrFont, repAttrPara, false);
   }

   public boolean replaceAllWith(int value, String findText, ESimpleAttributeSet findAttrFont, ESimpleAttributeSet findAttrPara, String replaceText, ESimpleAttributeSet repAttrFont, ESimpleAttributeSet repAttrPara, boolean isMacro) {
      this.editFlag = false;
      this.setText(findText);
      this.value = value & -49 | 32;
      this.setFindWrap((this.value & 48) >> 4);
      this.highlight = (this.value & 0x30000) >> 16;
      if (findAttrFont != null) {
         this.findAttrFont = findAttrFont;
      }

      if (findAttrPara != null) {
         this.findAttrPara = findAttrPara;
      }

      this.repText = this.parseSpecialWord(replaceText, true);
      if (repAttrFont != null) {
         this.repAttrFont = repAttrFont;
      }

      if (repAttrPara != null) {
         this.repAttrPara = repAttrPara;
      }

      this.repHighlight = (this.value & 12582912) >> 22;
      if (!isMacro) {
         this.isNeedShowDlg = true;
      }

      SelectionHandler caret = this.fHandler.getCaret();
      if (caret != null) {
         caret.refresh();
      }

      MainApp.getInstance().setReplacingText(true);
      this.execute(2, isMacro);
      if (this.editFlag) {
         this.fHandler.fireUndoableEditUpdate("\u5168\u90e8\u66ff\u6362");
         YozoApplication.getInstance().performActionFromApplication(742, this.replaceCount);
      }

      MainApp.getInstance().setReplacingText(false);
      return this.editFlag;
   }

   public boolean replaceWith(int value, String findText, ESimpleAttributeSet findAttrFont, ESimpleAttributeSet findAttrPara, String replaceText, ESimpleAttributeSet repAttrFont, ESimpleAttributeSet repAttrPara) {
      return this.replaceWith(value, findText, findAttrFont, findAttrPara, replaceText, repAttrFont, repAttrPara, false);
   }

   public boolean replaceWith(int value, String findText, ESimpleAttributeSet findAttrFont, ESimpleAttributeSet findAttrPara, String replaceText, ESimpleAttributeSet repAttrFont, ESimpleAttributeSet repAttrPara, boolean isMacro) {
      this.editFlag = false;
      this.value = value & -49 | 32;
      this.setText(findText);
      this.setFindWrap((this.value & 48) >> 4);
      this.highlight = (this.value & 0x30000) >> 16;
      if (findAttrFont != null) {
         this.findAttrFont = findAttrFont;
      }

      if (findAttrPara != null) {
         this.findAttrPara = findAttrPara;
      }

      String parsed = this.parseSpecialWord(replaceText, true);
      if (!this.repText.equals(parsed)) {
         this.repText = parsed;
      }

      if (repAttrFont != null) {
         this.repAttrFont = repAttrFont;
      }

      if (repAttrPara != null) {
         this.repAttrPara = repAttrPara;
      }

      this.repHighlight = (this.value & 12582912) >> 22;
      if (!isMacro) {
         this.isNeedShowDlg = true;
      }

      this.execute(1, isMacro);
      this.word.setMultiSelectMode(false);
      ((WPCaretHandler)this.fHandler.getCaret()).setMultiSelect(false);
      if (this.editFlag) {
         this.fHandler.fireUndoableEditUpdate(MenuLabels.replace);
      }

      return this.editFlag;
   }

   public void setEWord(SimpleTextView word) {
      if (word != null) {
         if (!this.isRunMacro || this.word != word) {
            this.word = word;
            this.wpdoc = (WPDocument)word.getDocument();
            this.initData();
         }
      }
   }

   public void setFindTextChanged(boolean findTextChanged) {
      this.findTextChanged = findTextChanged;
   }

   public void setNeedShoWarningDialog(boolean isNeedShowDlg) {
      this.isNeedShowDlg = isNeedShowDlg;
   }

   protected boolean setOriginalPos(long originalStartPos, long originalEndPos) {
      WPStyleManager styleManager = (WPStyleManager)this.wpdoc.getAttributeStyleManager();
      long selectionStart = this.selectionStart;
      boolean changed = true;
      boolean selected = false;
      if (selectionStart == originalStartPos && this.selectionEnd == originalEndPos) {
         changed = false;
      } else {
         if (selectionStart != -1L || this.selectionEnd != -1L) {
            long[] suited = new long[]{selectionStart, this.selectionEnd, selectionStart};
            if (this.fHandler instanceof EWordFind) {
               suited = ((EWordFind)this.fHandler).getSuitedSelection(suited);
            }

            if (SelectionOps.isPlaceholderLeaf(this.wpdoc.getLeaf(this.selectionStart), (int) this.wpdoc.getLeaf(this.selectionStart).getLength(this.wpdoc)) || SelectionOps.isPlaceholderLeaf(this.wpdoc.getLeaf(this.selectionEnd), (int) this.wpdoc.getLeaf(this.selectionEnd).getLength(this.wpdoc))
                  || styleManager.getPinYin(this.wpdoc.getLeaf(this.selectionStart)) != null && this.wpdoc.getLeaf(this.selectionStart).getLength(this.wpdoc) > 1L
                  || styleManager.getPinYin(this.wpdoc.getLeaf(this.selectionEnd)) != null && this.wpdoc.getLeaf(this.selectionEnd).getLength(this.wpdoc) > 1L
                  || TableCellUtil.isInTable(this.word, this.selectionStart)) {
               return false;
            }

            if (FontUtil.isLigatureChar(this.wpdoc.getChar(originalStartPos))) {
               long previous = originalStartPos - 1L;
               if (previous >= this.areaStartOff && this.wpdoc.getChar(previous) == '\u0644') {
                  return false;
               }
            }

            if (originalStartPos == suited[0] && originalEndPos == suited[1]) {
               return false;
            }
         }

         this.originalStartPos = originalStartPos;
         this.originalEndPos = originalEndPos;
         if ((this.value & 48) >> 4 != 1) {
            this.originalStartPosID = this.pm2.addPosition(originalStartPos, false);
            this.originalEndPosID = this.pm2.addPosition(this.originalEndPos, this.isInitSelectionArea);
         } else {
            this.inSelection = false;
            String selectedText = this.fHandler.getText(originalStartPos, originalEndPos - originalStartPos);
            check: {
               if (!this.findWithoutDialogFlag) {
                  if (this.replace == 2) {
                     int value = this.value;
                     if ((value & 48) >> 4 == 2 || (value & 48) >> 4 != 1 && this.originalEndPos == this.areaEndOff) {
                        break check;
                     }
                  }

                  if (this.isSelection(selectedText) || this.offArray != null) {
                     selected = true;
                  }
               }
            }

            this.inSelection = selected;
            this.originalStartPosID = this.pm2.addPosition(this.originalStartPos, !this.inSelection);
            this.originalEndPosID = this.pm2.addPosition(this.originalEndPos, !this.isInitSelectionArea);
         }
      }

      return changed;
   }

   public void setRunMacro(boolean isRunMacro) {
      this.isRunMacro = isRunMacro;
   }

   public void setShoWEndDialog(boolean isShowEndDilaog) {
      this.isShowEndDilaog = isShowEndDilaog;
   }

   public void setWrap(boolean wrap) {
      this.wrap = wrap;
   }

   public void setfindWithoutDialogFlag(boolean findWithoutDialogFlag) {
      this.findWithoutDialogFlag = findWithoutDialogFlag;
   }
}
