/*
 * Holds the in-memory model of a slide presentation and keeps its slides, masters, note pages and
 * handout master as units in a DoorsSheet. Slides sit in row 104 and masters in row 101, and the
 * int arrays slideList and mmList map each display position to a column in those rows.
 * Presentation-wide settings such as header and footer, slide-show, print, pen and grid options
 * are packed into the inherited others attribute array under numeric AttrUtil keys. The object is
 * filled by create(), open() or createSlideList(); views then read the current slide, selection
 * and view index through getSlide() and are told of changes through fireModelChanged,
 * fireObjectChangeEvent and fireStateChangeEvent. clone() and dispose() both drop the transient
 * links to sheet, views and caches.
 */
package emo.pg.model;

import android.util.Log;
import android.view.View;

import app.autosave.RealTimeSaver;
import app.editor.EditHandler;
import app.editor.ObjectManager;
import app.editor.ShapeObject;
import app.editor.StateChangeListener;
import doc.model.api.Document2;
import doc.model.api.DocumentMetadata;
import doc.model.api.Element2;
import doc.model.api.UndoManager;
import app.editor2.TextObjectEditor;
import app.solid.SolidLinkUtils;
import emo.wp.funcs.list.AutoShapeUtil;
import app.solid.ListLevel;
import app.util.ErrorLogger;
import emo.pg.comment.CommentManager;
import emo.pg.model.listener.ObjectChangeListener;

import com.android.java.awt.Color;
import com.android.java.awt.Dimension;
import com.android.java.awt.Rectangle;
import com.android.java.awt.geom.Point2D;
import com.android.java.awt.Paint;
import com.android.java.awt.Toolkit;
import com.cydetia.swing.event.EventListenerList;

import emo.commonkit.ColorUtil;
import emo.commonkit.FillPaintKit;
import emo.commonkit.Units;
import emo.commonkit.caption.HyperLink;
import emo.commonkit.image.ImageLib;
import emo.commonkit.media.PGMedia;
import emo.commonobj.CustomShowList;
import emo.commonobj.pg.ActionInfo;
import emo.commonobj.pg.ColorScheme;
import emo.commonobj.pg.PgDefaults;
import emo.commonpg.ArrayUtils;
import emo.commonpg.PGRenderUtils;
import emo.commonpg.PgTextUtils;
import emo.doors.AbstractDoorsObject;
import emo.doors.AttrUtil;
import emo.doors.AttributedObject;
import emo.doors.DoorsAttribute;
import emo.doors.DoorsSheet;
import emo.doors.DoorsWorkbook;
import emo.doors.SharedAttrLib;
import emo.doors.file.FilePathObject;
import emo.doors.info.SheetOptions;
import emo.doors.undo.ECompoundEdit;
import emo.simpletext.model.undo.UndoEdit2;
import emo.graphics.ShapeChangeEvent;
import emo.interfaces.pg.TextViewPainter;
import emo.interfaces.pg.PgMarker;
import emo.interfaces.pg.Slide2;
import emo.interfaces.pg.SlideEditorHost;
import emo.interfaces.pg.SlidePreview;
import emo.interfaces.pg.event.ModelEvent;
import emo.interfaces.pg.event.ModelEventListener;
import emo.interfaces.pg.event.ObjectChangeEvent;
import emo.main.ApplicationPane;
import emo.main.MainApp;
import emo.main.SystemConfig;
import emo.pg.animatic.Projector;
import emo.pg.model.shape.AnimationInfo;
import emo.pg.model.slide.BasicSlide;
import emo.pg.model.slide.HandoutMaster;
import emo.pg.model.slide.MainMaster;
import emo.pg.model.slide.NoteMaster;
import emo.pg.model.slide.NotePage;
import emo.pg.model.slide.Slide;
import emo.pg.model.slide.SlideMaster;
import emo.pg.model.slide.TitleMaster;
import emo.pg.pastelink.PGPaste;
import emo.pg.pastelink.PasteLinkHelper;
import emo.pg.pastelink.PresentationClipboard;
import emo.pg.ptext.DefaultText;
import emo.pg.ptext.PModelUtil;
import emo.pg.ptext.PStyle;
import emo.pg.ptext.PUtilities;
import emo.pg.undo.DeleteObjectEdit;
import emo.pg.undo.InsertObjectEdit;
import emo.pg.undo.PUndoManager;
import emo.pg.undo.TextFocusUndo;
import emo.pg.view.SlideView;
import emo.pg.view.PresentationMediator;
import emo.pg.view.PresentationView;
import emo.simpletext.control.SimpleTextView;
import emo.simpletext.control.TextControl;
import emo.simpletext.model.ComposeElement;
import emo.simpletext.model.TextUndoManager;
import emo.simpletext.model.UndoEvent;
import emo.system.link.pastelink.PasteLinkUtils;
import emo.wp.control.TextObject;
import emo.wp.funcs.FUtilities;
import emo.wp.funcs.list.BNUtility;
import emo.wp.model.WPClipItemInfo;
import emo.wp.model.WPDocument;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.LinkedList;
import java.util.List;
import java.util.Vector;

public final class Presentation
   extends AbstractDoorsObject
   implements AttributedObject, ObjectManager, SlideEditorHost {

   // 文档来源格式的标志
   private static transient int NORMAL = 0;
   private static transient int PPT = 1;
   private static transient int EIO124 = 2;
   private static transient int UOF = 3;

   /**
    * Public float step of 0.1; nothing else in this class reads it.
    */
   public final float zoomdelat = 0.1f;

   /**
    * Only addModelListener creates this list. The other add methods and the three fire methods use
    * it directly, so addModelListener must have run before any of them.
    */
   protected transient EventListenerList listenerList;
   private transient PresentationMediator mediator;
   private transient Paint backgroundPaint;
   /**
    * Sheet that owns every slide, master and note unit. Almost every accessor dereferences it.
    * dispose() sets it to null and returns early when it is already null, so a second dispose()
    * does nothing.
    */
   private transient DoorsSheet iSheet;
   private transient Document2 outlineDoc;
   private transient PresentationView pView;
   /**
    * Created lazily by getSlideListManager() or by the first setCurrentSlideIndex() that finds a
    * slide.
    */
   private transient RecentSlides slideListManager;
   private transient NoteMaster noteMaster;
   private transient HandoutMaster handoutMaster;
   private transient DefaultText defaultText;
   /**
    * Source-format flag compared against NORMAL, PPT, EIO124 and UOF. open(), createSlideList()
    * and requestNotePage_2() branch on it. clone() resets the copy to NORMAL unless the value is
    * PPT or UOF, so an EIO124 copy becomes NORMAL.
    */
   private transient int fromPpt = NORMAL;
   private transient ImageLib imageLib;

   private transient boolean isSaveOutlineSorterView = true;
   /**
    * Compared with the main save format in isSaveViewVersion(), which is true only for formats
    * above 22.
    */
   private transient long outlineSorterViewSave = 22;

   public Presentation() {

   }

   /**
    * Registers this object as the unit in row 100, column 0 of the sheet. getHandoutMaster_2()
    * reads the handout master from column 1 of the same row.
    */
   public Presentation(DoorsSheet aSheet) {
      iSheet = aSheet;
      iSheet.setDoorsUnit(100, 0, this);
   }

   /**
    * Slide size in thousandths of a point: 10 * 72000 = 720000, which is 720 pt or 10 inches. The
    * height of 7.5 * 72000 = 540000 is 540 pt. Screen sizes divide by 1000 to get points, then
    * multiply by Units.pixelPerPoint.
    */
   protected int slideWidth = 10 * 72000;

   protected int slideHeight = (int) (7.5 * 72000);

   /**
    * Selects what getSlide() returns: 0 or 3 gives the current slide, 5 the current main master, 8
    * the note master, 7 the handout master and 9 the current note page. Any other value gives
    * null.
    */
   private int viewIndex = 0;

   /**
    * Next free column for a new master (row 101) or a new slide (row 104). The allocate and insert
    * methods post-increment them. Removing an entry only edits mmList or slideList, so a column
    * number is never handed out twice by these counters.
    */
   private int mmTrace, slideTrace;

   /**
    * Display order of masters. Entry i is the column in row 101 holding the i-th master. A title
    * master is expected directly after the slide master it pairs with.
    */
   private int mmList[]; // 母片的列表

   /**
    * Display order of slides. Entry i is the column in row 104 holding slide i, and the array
    * length is the slide count, 0 when the array is null.
    */
   private int slideList[]; // 幻灯片的显示的列表

   private float hSplitScale = 1; // 切割窗口的比例

   private float vSplitScale = 1 / 3F;

   private float sortVSplitScale = 1 / 6F;

   private float sortHSplitScale = 1;

   private int outlineTabIndex = 1;

   private boolean isOutlineHide;

   /**
    * Only bit 0 is read: clear means comments are shown, set means hidden. See isShowComment and
    * setShowComment.
    */
   private int shapeTrace;

   private boolean isShowOnTitleSlide = true;

   private transient boolean isSetMacroListener;

   /**
    * Base row for outline text; getOutlineParaRow() returns this plus 10, so 210 by default.
    */
   private int outlineRow = 200;

   private transient CustomShowList customShowList;

   private transient long evtOffset;

   /**
    * The old* fields from here on are plain holders that callers set and read back. No method of
    * this class computes or resets them.
    */
   private transient int oldColorMode;

   private transient int oldOption;

   private transient float oldPicStretchR;

   private transient float oldPicStretchL;

   private transient float oldPicStretchDown;

   private transient float oldPicStretchUp;

   private transient String oldPath;

   private transient int oldAlpha;

   private transient int oldPaintType;

   private transient int oldFillType;

   private transient boolean oldHasFill;

   private transient double oldShapeWidth;

   private transient boolean creating;

   private transient boolean opening;

   private transient GuideLineSet slideGuideManager;

   private transient GuideLineSet noteGuideManager;

   /**
    * Multi-selection of masters by display index. Null means only mmIndex is selected, and
    * setCurMainMasterIndex() resets it to null.
    */
   private transient int[] selMMIndex;

   private int mmIndex = 0;

   /**
    * Multi-selection of slides by display index. Null means only curSlideIndex is selected. A
    * single negative entry means nothing is selected, and getSelSlides() then returns null.
    * setCurrentSlideIndex() clears it.
    */
   private transient int[] selectedSlideIndex;

   /**
    * Display index of the current slide, or -1 when there are no slides.
    */
   private int curSlideIndex = -1;

   private int outlineZoom;

   private int notesZoom;

   private boolean slideFit;

   private boolean handoutFit;

   private int slideSortZoom;

   private int slideZoom;

   private int handoutZoom;

   /**
    * Page-count override. -1 means getPageCount() falls back to the length of slideList. The
    * single-slide insertSlide() and removeSlide(int[]) adjust it only when it is not -1.
    */
   private int slideCount = -1;

   private int outlineBrowseZoom;

   private int vSplitPositionForOutline;

   private int vSplitPositionForBrowse;

   private transient int color_model;

   private transient PStyle style;

   /**
    * Reused Dimension that getScreenSize() and getSlideScreenSize() recompute from the slide size
    * on every call.
    */
   protected transient Dimension screenSize = new Dimension();

   private transient ListLevel pbullet;

   private transient ListLevel pnumber;


   @Override
   public Object clone()
   {
      // super.clone() is shallow, so the two position arrays are cloned. Without that, moving or
      // removing slides in the copy would also reorder the original.
      Presentation obj = (Presentation)super.clone();
      if(mmList != null) obj.mmList = mmList.clone();
      if(slideList != null) obj.slideList = slideList.clone();
      // Only PPT and UOF origins survive a clone; every other origin becomes NORMAL in the copy.
      if(!this.isFromPpt() && !isFromUOF()){
         obj.setNormal();
      }
      // All transient links to the sheet, views, caches and listeners are cut, so the copy is
      // detached. clone(DoorsSheet, ...) then attaches it to the target sheet.
      obj.style = null;
      obj.listenerList = null;
      obj.screenSize = null;
      obj.iSheet = null;
      obj.mediator = null;
      obj.outlineDoc = null;
      obj.pView = null;
      obj.slideListManager = null;
      obj.noteMaster = null;
      obj.handoutMaster = null;
      obj.defaultText = null;
      obj.imageLib = null;
      obj.selectedSlideIndex = null;
      obj.selMMIndex = null;
      obj.defaultScreenSize = null;
      obj.noteScreen = null;
      obj.style = null;
      obj.customShowList = null;
      obj.slideGuideManager = null;
      obj.noteGuideManager = null;
      return obj;
   }

   /**
    * Builds a new document with one slide master and one slide. The steps run in a fixed order:
    * the outline document must exist before slide creation, and the master must be inserted before
    * the slide is given it as its master.
    */
   public void create() {

      this.creating = true;

      this.slideFit = true;

      this.handoutFit = true;

      this.outlineZoom = 33;

      this.notesZoom = 100;

      this.outlineDoc = new WPDocument(iSheet, 8);

      SlideMaster mm = new SlideMaster();

      // insertMainMaster gives the master its column, sheet and parent; mm.create() runs only
      // after that.
      insertMainMaster(mm);

      mm.create();

      Slide slide = new Slide();

      insertSlide(0, slide);

      slide.setMaster(mm);

      // Runs after setMaster so that the new slide can take its layout from the master.
      slide.create(0, 0, true);

      // The field is set first, then setCurrentSlideIndex(0) clears any selection and records the
      // slide in the recent-slides list.
      this.curSlideIndex = 0;

      this.setCurrentSlideIndex(0);

      // An extra save runs only when the workbook holds more than one sheet.
      if (PgModelUtil.getSheetCount(iSheet) > 1) {

         justSave(iSheet.getParent().getMainSave(), iSheet, 100, 0,
            false, 2);

      }

   }

   @Override
   public void accessDoBody(Document2 node, long offset) {
      PModelUtil.accessDoBody(node, offset);
   }

   public Element2[] adjustparaAttrInpaste(Document2 node, long insLen, Element2[] conlines, DocumentMetadata clipInfo) {
      return PModelUtil.adjustparaAttrInpaste(node, insLen, conlines, (WPClipItemInfo) clipInfo);
   }

   public void wpToPg(Document2 doc, Document2 editView) {
      PModelUtil.wpToPg(doc, editView);
   }

   @Override
   public void secedeDoBody(Document2 node, long contentLen) {
      PModelUtil.secedeDoBody(node, contentLen);
   }

   public void insertPGTextBox(ShapeObject obj, EditHandler contr, boolean isAdd) {
      PModelUtil.insertPGTextBox(obj, contr, isAdd);
   }

   @Override
   public ShapeObject[] getAllObjectsForTabAction() {

      return getCurrentObjects();

   }

   /**
    * Ensures the note master exists, creating it when missing, and creates or opens the note page
    * of the current slide.
    */
   public void initNotePage() {

      this.noteMaster = requestNoteMaster_2();

      requestNotePage_2(this.curSlideIndex);

   }

   /**
    * 打开一个文档，只进行模型的加载。
    */
   @Override
   public void open(DoorsSheet sheet) {

      // Marks the model as loading. Only setOpening() clears this flag again.
      opening = true;

      iSheet = sheet;

      int index;

      // 对于转换来的文档，母片和幻灯片按照顺序排列
      if (isFromPpt() || isFromUOF()) {

         // For converted documents, masters and slides are taken in plain column order. mmList is
         // built only when absent, but slideList is always rebuilt. For example, three columns in
         // row 104 give slideList {0, 1, 2} and slideTrace 3.
         int mSheetCout = iSheet.getColumnCount(101);

         if (mmList == null) {

            mmList = new int[mSheetCout];

            for (int i = 0; i < mmList.length; i++) {

               mmList[i] = i;

            }
         }

         mmTrace = mSheetCout;

         int slideSheetCount = iSheet.getColumnCount(104);

         slideList = new int[slideSheetCount];

         for (int i = 0; i < slideSheetCount; i++) {

            slideList[i] = i;

         }

         slideTrace = slideSheetCount;

         // Converted documents without a stored outline zoom get 33, the same value create() uses.
         if (outlineZoom <= 0) {

            outlineZoom = 33;

         }

      }

      // Makes sure at least one master exists before the loop below opens the masters.
      this.checkModel();

      if (outlineDoc == null) {

         outlineDoc = new WPDocument(iSheet, 8);

      }

      int masterCount = getMainMasterCount();

      // Each master gets its column before open(). A title master is paired both ways with the
      // entry just before it in mmList.
      for (int i = 0; i < masterCount; i++) {

         MainMaster master = getMainMaster_2(i);

         master.setCol(getMainMasterColumn(i));

         master.open(this);

         if (master.isTitleMaster()) {

            MainMaster subMaster = getMainMaster_2(i - 1);

            master.setPairMaster(subMaster);

            subMaster.setPairMaster(master);
         }
      }

      // Note master and handout master are opened only when they exist in the sheet.
      noteMaster = getNoteMaster();

      if (noteMaster != null) {

         noteMaster.open(this);

      }

      handoutMaster = getHandoutMaster_2();

      if (handoutMaster != null) {

         handoutMaster.open(this);

      }

      // Positions whose unit is missing are collected in ascending order and removed in one call
      // after the loop, so the indexes stay valid while the loop runs.
      List remove = null;

      int slideCount = getSlideCount();

      for (int i = 0; i < slideCount; i++) {

         Slide slide = getSlide(i);

         if (slide == null) {

            if (remove == null) {

               remove = new LinkedList();

            }

            remove.add(i);

         } else {

            // In a PPT conversion, the first slide that is not ready cuts the list. For example,
            // with five slides and slide 2 not ready, slideList becomes {0, 1}, slideTrace becomes
            // 2, and slides 2 to 4 are not opened.
            if (isFromPpt() && !slide.isReady) {

               slideList = new int[i];

               for (int j = 0; j < i; j++) {

                  slideList[j] = j;

               }

               slideTrace = i;

               break;

            }

            slide.setCol(getSlideColumn(i));

            slide.open(this);

         }

      }

      if (remove != null && remove.size() > 0) {

         int[] rm = new int[remove.size()];

         for (int i = 0, l = remove.size(); i < l; i++) {

            rm[i] = ((Integer) remove.get(i)).intValue();

         }

         removeSlide(rm);

      }

      this.curSlideIndex = 0;

      // The list-numbering adjustments below run only for documents that were not converted.
      if (fromPpt == NORMAL) {
         if (FUtilities.hasList(outlineDoc)) {

            AutoShapeUtil.setAdjustEnabled(true);

            BNUtility.adjustList(outlineDoc, 0);

         }

         // Fetches the editor document for type 11 on the outline document's auxiliary sheet. Its
         // note lists are adjusted slide by slide only when it has lists and countLinkedRows
         // reports exactly 2.
         Document2 outlineDoc2 = TextControl.getInstance().getTextEditor(outlineDoc.getAuxSheet(),
            11).getDocument();

         final int slideCount2 = this.getSlideCount();

         if (FUtilities.hasList(outlineDoc2) && SolidLinkUtils.countLinkedRows(outlineDoc2, false) == 2) {

            for (index = 0; index < slideCount2; index++) {

               ComposeElement node = getSlide(index).getNote();

               AutoShapeUtil.setAdjustEnabled(true);

               BNUtility.adjustListTextRange(node, outlineDoc2);

            }
         }
      }
   }

   /**
    * Template loading. The position arrays are built only when mmList is absent. Unlike open(),
    * each master is opened before it gets its column. Title masters are paired with their
    * preceding entry, and the comment manager is reset at the end.
    */
   public void openTemplate(DoorsSheet sheet) {

      iSheet = sheet;

      if (mmList == null) {

         int mSheetCout = iSheet.getColumnCount(101);

         mmList = new int[mSheetCout];

         for (int i = 0; i < mmList.length; i++) {

            mmList[i] = i;

         }

         mmTrace = mSheetCout;

         int slideSheetCount = iSheet.getColumnCount(104);

         slideList = new int[slideSheetCount];

         for (int i = 0; i < slideSheetCount; i++) {

            slideList[i] = i;

         }

         slideTrace = slideSheetCount;

      }

      for (int i = 0; i < getMainMasterCount(); i++) {

         MainMaster master = getMainMaster_2(i);

         master.open(this);

         master.setCol(getMainMasterColumn(i));

         if (master.isTitleMaster()) {
            MainMaster subMaster = getMainMaster_2(i - 1);
            master.setPairMaster(subMaster);

            subMaster.setPairMaster(master);
         }
      }
      adjustLayoutMasterForFC();
   }

   /**
    * After the base adjustment, restores the sound table in row 110 from the stored path list, but
    * only when row 110 is still empty and at least one path name is known.
    */
   @Override
   public void adjustAfterOpen(DoorsSheet sheet, int sheetType, int unitType) {

      super.adjustAfterOpen(sheet, sheetType, unitType);

      iSheet = sheet;

      String[] os = getOtherSoundPath();

      if (os != null) {
         if (os.length > 0) {

            DoorsSheet auxSheet = getAuxSheet();

            int olen = auxSheet.getColumnCount(110);

            if (olen == 0) {

               setOtherSoundData(os);

            }

         }

      }

   }

   /**
    * Applies changeTableID to every slide unit in row 104, from column 1 to the row data length
    * minus one, and to master columns 1 to 4 of row 101. Column 0 and empty cells are skipped.
    */
   public final static void changeSheetID(DoorsSheet sheet, int oldID, int newID) {

      if (sheet != null) {

         int slideCount = sheet.getRowDataLength(104);

         for (int i = 1; i <= slideCount - 1; i++) {

            BasicSlide slide = (BasicSlide) sheet.getDoorsUnit(104, i);

            if (slide != null) {
               changeTableID(slide, oldID, newID);
            }

         }

         for (int i = 1; i <= 4; i++) {

            BasicSlide slide = (BasicSlide) sheet.getDoorsUnit(101, i);

            if (slide != null) {
               changeTableID(slide, oldID, newID);
            }

         }

      }

   }

   private static void changeTableID(BasicSlide slide, int oldID, int newID) {

   }

   /**
    * True for the current slide and for every explicitly selected slide; always false when there
    * are no slides.
    */
   public boolean getIconState(int slideIdx) {
      int count = getSlideCount();
      if (count == 0)
         return false;
      if (slideIdx == this.curSlideIndex)
         return true;
      if (this.selectedSlideIndex != null) {
         for (int i = 0; i < this.selectedSlideIndex.length; i++) {
            if (slideIdx == this.selectedSlideIndex[i])
               return true;
         }
      }
      return false;
   }

   /**
    * Returns the override from setPageCount()/setSlideCounts() when set, otherwise the live slide
    * count.
    */
   public int getPageCount() {
      return slideCount == -1 ? getSlideCount() : slideCount;
   }

   /**
    * Wraps the edit in an UndoEvent sourced from this model. Nothing is recorded when the edit is
    * null or when there is no view or undo manager.
    */
   public void fireUndoableEditUpdate(UndoEdit2 ue) {
      if (ue != null && pView != null) {
         TextUndoManager manager = pView.getUndoManager();
         if (manager != null) {
            manager.addUndoableEdit(new UndoEvent(this, ue));
         }
      }
   }

   @Override
   public void fireUndoableEditUpdate(UndoEdit2 ue, String s) {
      if (ue != null) {
         pView.getUndoManager().fireUndoEdit(ue, s);
      }
   }

   // 恢复其它音效
   public String[] getOtherSoundPath() {

      // Names come from the FilePathObject entries when that row has any; an entry that is null leaves
      // a null name in the array. Only when the row is empty does it fall back to the string array
      // referenced by key 16106. It returns null when neither exists.
      DoorsSheet auxSheet = getAuxSheet();

      int slen = auxSheet.getColumnCount(110);

      String[] os = null;

      if (slen > 0) {

         os = new String[slen];

         for (int m = 0; m < slen; m++) {

            Object object = iSheet.getCellObject(110, m);

            FilePathObject psime = (FilePathObject) object;

            if (psime != null) {
               os[m] = psime.getFileName();
            }
         }

         return os;

      }

      int oth = AttrUtil.getInt(this.others, 16106);

      if (!AttrUtil.isSet(oth)) {

         return null;

      }

      // The value at row 45 is the String[] that setOtherSoundPath() or adjustOtherSound() stored
      // there.
      return (String[]) iSheet.getCellObject(45, oth);

   }

   /**
    * 由音效路径列表补齐音效信息
    */
   private void setOtherSoundData(String[] os) {
      // A null list clears row 110 entirely. If row 110 already has exactly as many entries as
      // paths, nothing is changed or compared.
      if (os != null) {
         int count = getAuxSheet().getColumnCount(110);
         if (count == os.length)
            return;

         for (int i = 0; i < os.length; i++) {
            Object object = getAuxSheet().getCellObject(110, i);
            FilePathObject psime = (FilePathObject) object;
            // Existing entries whose name matches the path ignoring case are kept; all others are
            // replaced by a new FilePathObject for that path.
            if (psime == null || psime.getFileName() == null
               || !psime.getFileName().equalsIgnoreCase(os[i])) {
               psime = new FilePathObject(os[i]);
               getAuxSheet().modifyCellObject(110, i, psime);
            }
         }
         return;
      }
      iSheet.getAuxSheet().clearRow(110);
   }

   /**
    * Replaces the path list stored at row 45. The old cell is removed before a new one is added
    * and its index is written under key 16106. A null path removes the key instead. Row 110 is
    * then brought in line through setOtherSoundData().
    */
   public void setOtherSoundPath(String[] path) {

      int oth = AttrUtil.getInt(others, 16106);

      if (AttrUtil.isSet(oth)) {

         AttrUtil.removeCellObject(iSheet.getAuxSheet(), 45, oth, iSheet
            .getAuxSheet().getID());

      }

      if (path != null) {

         int n = iSheet.setCellObject(45, path);

         others = AttrUtil.setInt(others, 16106, n, false);

      } else {

         others = AttrUtil.remove(others, 16106);

      }

      setOtherSoundData(path);
   }

   /**
    * Case-insensitive lookup of a sound name among the row 110 entries, returning the full path of
    * the first match. Returns null for a null name or when nothing matches.
    */
   public String getRealSoundPath(String soundName) {

      if (soundName == null) {
         return null;
      }

      String ret = null;

      int count = iSheet.getAuxSheet().getColumnCount(110);

      for (int i = 0; i < count; i++) {

         FilePathObject f = (FilePathObject) iSheet.getCellObject(110, i);

         if (f != null) {

            if (soundName.equalsIgnoreCase(f.getFileName())) {

               ret = f.getPath();

               break;

            }
         }

      }

      return ret;
   }

   /**
    * 去掉未被引用的其它音效，并重新编排音效索引
    */
   public void adjustOtherSound() {

      // Drops sounds that nothing references and renumbers the rest in order of first use.
      // flag[old] holds the new index or -1. Animations in row 76 are scanned first, then master
      // transitions, slide transitions and action infos, with l counting the new indexes. For
      // example, with three sounds, animations using 2 then 0 give flag {1, -1, 0}. A slide
      // transition of 22 then becomes 20, and old entry 1 is dropped.
      int i = 0, p = 0, n = 0, m = 0, l = 0, k = 0, j = 0;

      Object object;

      AnimationInfo atinfo;

      BasicSlide slide;

      ActionInfo delinfo;

      FilePathObject psime;

      DoorsSheet auxSheet = iSheet.getAuxSheet();

      if (auxSheet == null) {
         return;
      }

      int olen = auxSheet.getColumnCount(110);

      if (olen <= 0) {
         return;
      }

      // 记录其它声音的新索引
      int[] flag = new int[olen];

      for (k = 0; k < olen; k++) {
         flag[k] = -1;
      }

      // Animation infos store the sound index directly and are rewritten to the new index at once.
      p = auxSheet.getColumnCount(76);

      for (m = 0; m < p; m++) {

         object = auxSheet.getCellObject(76, m);

         if (object != null) {

            atinfo = (AnimationInfo) object;

            n = atinfo.getSoundPath();

            if (n >= 0 && n < olen) {

               if (flag[n] == -1) {

                  atinfo.setSoundPath(l);

                  flag[n] = l;

                  ++l;

               } else {

                  atinfo.setSoundPath(flag[n]);

               }
            }
         }

      }

      p = getMainMasterCount();

      for (m = 0; m < p; m++) {

         slide = getMainMaster_2(m);

         n = slide.getTransitionSoundEffect();

         // Transition effects store a sound index plus 20, so only values of 20 or more that fall
         // inside the table are sound references. They are rewritten as the new index plus 20.
         if (n >= 20 && n - 20 < olen) {

            n -= 20;

            if (flag[n] == -1) {

               slide.setTransitionSoundEffect(l + 20);

               flag[n] = l;

               ++l;

            } else {

               slide.setTransitionSoundEffect(flag[n] + 20);

            }
         }

      }

      p = getSlideCount();

      for (m = 0; m < p; m++) {

         slide = getSlide(m);

         n = slide.getTransitionSoundEffect();

         if (n >= 20 && n - 20 < olen) {

            n -= 20;

            if (flag[n] == -1) {

               slide.setTransitionSoundEffect(l + 20);

               flag[n] = l;

               ++l;

            } else {

               slide.setTransitionSoundEffect(flag[n] + 20);

            }
         }
      }
      // Action infos refer to a sound by name, so they are only marked as used and are not
      // rewritten.
      p = auxSheet.getColumnCount(29);
      for (m = 0; m < p; m++) {

         object = auxSheet.getCellObject(29, m);

         if (object != null) {

            delinfo = (ActionInfo) object;

            String dname = delinfo.getSoundPath();

            if (dname != null && dname.length() > 0) {

               // The name is resolved against the list as it stands before the rewrite below.
               n = PgModelUtil.indexOfSound(dname,
                  getOtherSoundPath());

               if (n >= 0 && n < olen) {

                  if (flag[n] == -1) {

                     flag[n] = l;

                     ++l;

                  }
               }
            }
         }
      }

      // Row 110 is cleared and refilled so that entry k holds the sound whose new index is k. The
      // stored name list at row 45 is replaced to match.
      if (l > 0) {

         psime = null;

         FilePathObject[] fps = new FilePathObject[l];

         for (i = 0; i < olen; i++) {

            if (flag[i] != -1) {

               psime = (FilePathObject) auxSheet.getCellObject(110, i);

               fps[flag[i]] = psime;

            }

         }

         auxSheet.clearRow(110);

         String[] ps = new String[l];

         for (i = 0; i < l; i++) {

            auxSheet.modifyCellObject(110, i, fps[i]);

            ps[i] = fps[i].getFileName();

         }

         j = AttrUtil.getInt(others, 16106);

         if (AttrUtil.isSet(j)) {

            AttrUtil.removeCellObject(iSheet.getAuxSheet(), 45,
               j, iSheet.getAuxSheet().getID());

         }

         n = iSheet.setCellObject(45, ps);

         others = AttrUtil.setInt(others, 16106, n, false);

      } else {

         // With no referenced sounds, both the stored list and row 110 are cleared, the latter
         // through setOtherSoundData(null).
         setOtherSoundPath(null);

      }
   }

   public void justSave(RealTimeSaver autoSaver, DoorsSheet left, int original,
      int sheetType, boolean force, int mustresave) {

   }

   public synchronized void adjustLayoutMasterForFC() {
      // Uses getCommentHandler(false), so a manager is reset only if one was already registered;
      // none is created here.
      CommentManager cmm = getCommentHandler();
      if (cmm != null)
         cmm.reset();
   }

   public String getName() {

      return iSheet.getName();

   }

   /** 检查母片列表是否与母片数量正确对应 */

   public void checkMMList() {

      // Rebuilds mmList as identity positions 0..n-1 when it has fewer entries than row 101 has
      // columns. mmTrace is left unchanged.
      if (getMainMasterCount() < iSheet.getColumnCount(101)) {

         mmList = new int[iSheet.getColumnCount(101)];

         for (int i = 0; i < mmList.length; i++) {

            mmList[i] = i;

         }

      }

   }

   /** 检查母片模型是否有错，没有母片时补一个 */

   private void checkModel() {

      // If no master is listed, an existing SlideMaster in column 0 is reused as mmList {0};
      // otherwise a new master is appended and created. mmTrace is then raised to at least 1 so
      // the next allocation does not reuse column 0.
      int masterColumns = getMainMasterCount();

      if (masterColumns <= 0) {

         Object master = iSheet.getDoorsUnit(101, 0);

         if ((master != null) && (master instanceof SlideMaster)) {

            mmList = new int[] { 0 };

         }

         else {

            SlideMaster newMaster = new SlideMaster();

            insertMainMaster(newMaster);

            newMaster.create();

         }

         masterColumns = 1;

      }

      if (mmTrace <= 0) {

         mmTrace = masterColumns;

      }

   }

   public void setHeaderFooter(short[] texts) {
      // Existing header and footer keys are removed before merging, so keys missing from texts are
      // cleared rather than kept.
      others = PgModelUtil.removeHeaderFooter(others);
      others = AttrUtil.merge(others, texts, false);
   }

   public short[] getHeaderFooter() {
      return PgModelUtil.getHeaderFooter(others);
   }

   public String getFooterContent() {
      // The footer string lives in the row 24 string table, and key 32743 holds its cell index.
      // Returns an empty string when the key is not set.
      int idx = AttrUtil.getInt(others, 32743);
      if (!AttrUtil.isSet(idx))
         return "";
      return (String) iSheet.getCellObject(24, idx);
   }

   public void setFooterContent(String content) {
      // Adds a new cell on every call and points the key at it; the previous cell is left in
      // place.
      int idx = iSheet.setCellObject(24, content);
      others = AttrUtil.setInt(others, 32743, idx, false);
   }

   /** The header text (key 32744, kept as a slide keeps its own). */
   public String getHeaderContent() {
      int idx = AttrUtil.getInt(others, 32744);
      if (!AttrUtil.isSet(idx))
         return "";
      return (String) iSheet.getCellObject(24, idx);
   }

   public void setHeaderContent(String content) {
      int idx = iSheet.setCellObject(24, content);
      others = AttrUtil.setInt(others, 32744, idx, false);
   }

   public int getNoSlideNoteCol() {

      // Returns -1 when no column has been recorded under key 32698.
      int idx = AttrUtil.getInt(others, 32698);
      if (!AttrUtil.isSet(idx))
         return -1;
      return idx;

   }

   public void setNoSlideNoteCol(int col) {

      this.others = AttrUtil.setInt(others, 32698, col, false);

   }

   /**
    * idx 0 reads key 32699, idx 1 reads 32700, and any other value reads 32701, so idx 2 and idx 7
    * share a key. Returns -1 when the key is unset.
    */
   public int getDefaultTextCol(int idx) {
      int idxID;
      switch (idx) {
         case 0:
            idxID = 32699;
            break;
         case 1:
            idxID = 32700;
            break;
         default:
            idxID = 32701;
      }
      int col = AttrUtil.getInt(others, idxID);
      if (!AttrUtil.isSet(col)) {
         return -1;
      }
      return col;

   }

   public void setDefaultTextCol(int col, int idx) {
      int idxID;
      switch (idx) {
         case 0:
            idxID = 32699;
            break;
         case 1:
            idxID = 32700;
            break;
         default:
            idxID = 32701;
      }
      this.others = AttrUtil.setInt(others, idxID, col, false);
   }

   public float[] getSlideGuideLineH() {

      // Guide-line arrays are stored in row 35. Keys 32736 and 32737 hold the slide's horizontal
      // and vertical cells, 32738 and 32739 the note page's.
      int col = AttrUtil.getInt(others, 32736);

      return (float[]) iSheet.getCellObject(35, col);

   }

   public void setSlideGuideLineH(float[] line) {

      int col = AttrUtil.getInt(others, 32736);

      // The first call allocates a row 35 cell and records its index; later calls overwrite that
      // cell in place.
      if (!AttrUtil.isSet(col)) {

         col = iSheet.setCellObject(35, line);

         others = AttrUtil.setInt(others, 32736, col, false);

         return;
      }

      iSheet.modifyCellObject(35, col, line);
   }

   public float[] getSlideGuideLineV() {

      int col = AttrUtil.getInt(others, 32737);

      return (float[]) iSheet.getCellObject(35, col);

   }

   public void setSlideGuideLineV(float[] line) {

      int col = AttrUtil.getInt(others, 32737);

      if (!AttrUtil.isSet(col)) {

         col = iSheet.setCellObject(35, line);

         others = AttrUtil.setInt(others, 32737, col, false);

         return;
      }

      iSheet.modifyCellObject(35, col, line);
   }

   public float[] getNoteGuideLineH() {

      int col = AttrUtil.getInt(others, 32738);

      return (float[]) iSheet.getCellObject(35, col);

   }

   public void setNoteGuideLineH(float[] line) {

      int col = AttrUtil.getInt(others, 32738);

      if (!AttrUtil.isSet(col)) {

         col = iSheet.setCellObject(35, line);

         others = AttrUtil.setInt(others, 32738, col, false);

         return;
      }

      iSheet.modifyCellObject(35, col, line);
   }

   public float[] getNoteGuideLineV() {

      int col = AttrUtil.getInt(others, 32739);

      return (float[]) iSheet.getCellObject(35, col);

   }

   public void setNoteGuideLineV(float[] line) {

      int col = AttrUtil.getInt(others, 32739);

      if (!AttrUtil.isSet(col)) {

         col = iSheet.setCellObject(35, line);

         others = AttrUtil.setInt(others, 32739, col, false);

         return;
      }

      iSheet.modifyCellObject(35, col, line);
   }

   /**
    * 标题幻灯片是否显示页号
    */
   public boolean isShowOnTitleSlide() {
      return isShowOnTitleSlide;
   }

   /**
    * 设置标题幻灯片是否显示页号
    */
   public void setShowOnTitleSlide(boolean isShowOnTitleSlide) {
      this.isShowOnTitleSlide = isShowOnTitleSlide;
   }

   @Override
   public ECompoundEdit getTextFocusUndoInstance(SimpleTextView text) {
      return TextFocusUndo.getInstance(text);

   }

   /**
    * Stops at the first hidden slide.
    */
   public boolean hasHideSlide() {
      int idx = 0;
      boolean ret = false;
      int slidesCount = this.getSlideCount();
      for (idx = 0; idx < slidesCount; idx++) {
         Slide slide = (Slide) this.getSlide(idx);
         if (slide.isHide()) {
            ret = true;
            break;
         }
      }
      return ret;
   }

   public void execSlideForFile(String str) {

   }

   @Override
   public int[] getSelSlideIndex() {

      // No current slide gives null; no explicit selection gives a one-element array. Otherwise
      // the stored array itself is returned, not a copy.
      if (curSlideIndex == -1) {

         return null;

      } else if (selectedSlideIndex == null) {

         return new int[] { curSlideIndex };

      } else {

         return selectedSlideIndex;

      }
   }

   public Slide[] getSelSlides() {

      if (curSlideIndex == -1) {

         return null;

      } else if (this.selectedSlideIndex == null) {

         return new Slide[] { getSlide(curSlideIndex) };

      } else {

         // A single negative entry means nothing is selected.
         if ((selectedSlideIndex.length == 1) && (selectedSlideIndex[0] < 0)) {

            return null;

         } else {

            int len = selectedSlideIndex.length;

            Slide[] ret = new Slide[len];

            for (int i = 0; i < len; i++) {

               ret[i] = getSlide(selectedSlideIndex[i]);

            }

            return ret;

         }
      }
   }

   public Slide getCurrentSlideByPanel() {
      int temp = this.curSlideIndex;
      // If the current index has run past the end of the list, for example after the last slide
      // was deleted, it is moved back by exactly one step and stored. With a list of length 4 and
      // index 4, it becomes 3.
      if (temp > 0 && getSlideList() != null && temp >= getSlideList().length) {
         temp = temp - 1;
         this.curSlideIndex = temp;
      }
      return this.getSlide(temp);
   }

   public void addObjectChangeListener(ObjectChangeListener listener) {

      listenerList.add(ObjectChangeListener.class, listener);
   }

   public void removeObjectChangeListener(ObjectChangeListener listener) {

      listenerList.remove(ObjectChangeListener.class, listener);
   }

   public void fireObjectChangeEvent(ObjectChangeEvent evt) {

      if (evt == null)
         return;

      Object[] listeners = listenerList.getListenerList();

      // The listener list stores class and listener pairs, so the loop steps by two from the end
      // and notifies the most recently added listener first.
      for (int i = listeners.length - 2; i >= 0; i -= 2) {

         if (listeners[i] == ObjectChangeListener.class) {

            ((ObjectChangeListener) listeners[i + 1]).onObjectChange(evt);

         }

      }

   }

   public void addModelListener(ModelEventListener listener) {

      if (listenerList == null) {

         listenerList = new EventListenerList();

      }

      listenerList.add(ModelEventListener.class, listener);

   }

   public void removeModelListener(ModelEventListener listener) {

      if (listenerList != null) {

         listenerList.remove(ModelEventListener.class, listener);

      }

   }

   public void addStateChangeListener(StateChangeListener listener) {
      listenerList.add(StateChangeListener.class, listener);
   }

   @Override
   public void removeStateChangeListener(StateChangeListener listener) {
      listenerList.remove(StateChangeListener.class, listener);
   }

   @Override
   public void fireStateChangeEvent(Object obj) {

      // Only ShapeChangeEvent instances are handled; any other object is ignored.
      if (!(obj instanceof ShapeChangeEvent)) {
         return;
      }

      ShapeChangeEvent evt = (ShapeChangeEvent) obj;

      Object[] listeners = listenerList.getListenerList();

      for (int i = listeners.length - 2; i >= 0; i -= 2) {

         if (listeners[i] == StateChangeListener.class) {

            ((StateChangeListener) listeners[i + 1]).stateChanged(evt);

         }

      }

      // If the first source shape's parent has model type 4, paste links for that parent are
      // removed after listeners have run.
      ShapeObject[] sources = evt.getSourceObjects();
      if (sources != null && sources[0] != null && sources[0].getParent() != null
         && sources[0].getParent().getModelType() == 4) {
         PasteLinkUtils.removeLinksForShape(sources[0].getParent());
      }

      // The event is handed to ShapeChangeEvent.putEvent before its type is examined.
      ShapeChangeEvent.putEvent(evt);

      // Type 10001 marks both sheets as needing a save; type 2 turns off the projector's pen mode
      // if it is on.
      if (evt != null && evt.getEventType() == 10001) {
         setEditFlag(true);
      } else if (evt.getEventType() == 2) {
         PresentationView view = getPresentationView();
         Projector projector = view != null ? view.getProjector() : null;
         if (projector != null && projector.isPenMode()) {
            projector.setPenMode(false);
         }
      }
   }

   @Override
   public void fireModelChanged(ModelEvent evt) {

      Object[] listeners = listenerList.getListenerList();

      for (int i = listeners.length - 2; i >= 0; i -= 2) {

         if (listeners[i] == ModelEventListener.class) {

            ((ModelEventListener) listeners[i + 1]).modelChanged(evt);

         }

      }

      // Follow-up work runs after all listeners have seen the event. Type 119 removes paste links
      // from the selected slides, types 103 and 104 tell the application whether any slide
      // remains, and types 103 to 106 and 120 refresh its list state.
      int type = evt.getEventType();
      // 删除幻灯片时更新其中的链接
      if (type == 119) {
         Slide[] sd = this.getSelSlides();
         if (sd != null) {
            for (int i = 0; i < sd.length; i++) {
               PasteLinkUtils.removeLinksForShape(sd[i]);
            }
         }
      }
      if (type == 103
         || type == 104) {
         MainApp.getInstance().hasSlide(this.getSlideCount() > 0);
      }

      if (type == 105
         || type == 120
         || type == 103
         || type == 106
         || type == 104) {
         MainApp.getInstance().setPGIsfList();
      }

   }

   @Override
   public void goToSource(DoorsWorkbook book, int unitType, long from,
      long with, ShapeObject shape) {
      PUtilities.goToSource(book, unitType, from, with, shape);
   }

   public void initWPDocument(DoorsWorkbook book, ApplicationPane pane1,
      ApplicationPane pane2) {

   }

   public void clear(DoorsSheet sheet, int noteRefMode) {
   }

   public void setISheet(DoorsSheet sheet) {
      iSheet = sheet;
   }

   @Override
   public byte[] getBytes(DoorsSheet sheet, int type) {
      return null;
   }

   public void relayoutprintoutlineView(SimpleTextView textComponent) {

      PUtilities.relayoutprintoutlineView(textComponent);

   }

   /**
    * Maps a display position to its column with no bounds check, so callers must pass a valid
    * position.
    */
   private int getSlideColumn(int idx) {

      return this.slideList[idx];

   }

   private int getMainMasterColumn(int idx) {

      return mmList[idx];

   }

   /**
    * Hands out the current counter and then increments it, so consecutive calls give consecutive
    * columns.
    */
   public int allocateSlideColumn() {

      return slideTrace++;

   }

   public int allocateMainMasterColumn() {

      return mmTrace++;

   }

   public boolean isAutoUpdateDateTime() {
      // The flag is stored as 1 or 0 and reads false when never set.
      int idx = AttrUtil.getInt(others, 16062);
      if (!AttrUtil.isSet(idx))
         return false;
      return idx != 0;
   }

   /**
    * 获得日期和时间的显示文字
    * @param isAutoTime 没有设置文字时是否按自动格式生成
    * @return String
    */
   public String getDateTimeString(boolean isAutoTime) {
      // Stored text from the row 24 table wins when it is not empty. When it is empty and
      // isAutoTime is false, the stored value is returned as is. Otherwise the text is formatted
      // from the language format and style index, for example formatDateTime(0, 0) when neither is
      // set.
      int idx = AttrUtil.getInt(others, 32742);
      String str = "";
      if (AttrUtil.isSet(idx)) {
         str = (String) iSheet.getCellObject(24, idx);
      }
      if ((str != null && str.length() != 0) || !isAutoTime) {
         return str;
      }
      return PgModelUtil.formatDateTime(this.getHeaderLanuageFormat(), this
         .getDateTimeAutoIndex());
   }

   /**
    * 获得日期和时间的显示文字
    * @return String
    */
   public String getDateTimeString() {

      return getDateTimeString(this.isAutoUpdateDateTime());
   }

   public void setDateTimeString(String txt) {

      int n = iSheet.setCellObject(24, txt);

      others = AttrUtil.setInt(others, 32742, n, false);

   }

   public void setAutoUpdateDateTime(boolean v) {

      others = AttrUtil.setInt(others, 16062, v ? 1 : 0, false);

   }

   /**
    * 获取日期与时间的语言格式
    */
   public int getHeaderLanuageFormat() {
      // Values outside 0..getMaxLanguageFormat(), or unset, fall back to 0.
      int idx = AttrUtil.getInt(others, 16067);
      if (AttrUtil.isSet(idx) && idx >= 0
         && idx <= PgModelUtil.getMaxLanguageFormat())
         return idx;
      return 0;
   }

   /**
    * 设置日期与时间的语言格式
    */
   public void setHeaderLanuageFormat(int index) {
      others = AttrUtil.setInt(others, 16067, index, false);
   }

   /**
    * 获取日期与时间样式的索引
    */
   public int getDateTimeAutoIndex() {
      // Valid only within 0 to getDateTimeFormatCount(0) minus 1; anything else gives 0.
      int idx = AttrUtil.getInt(others, 16063);
      if (AttrUtil.isSet(idx) && idx >= 0
         && idx < PgModelUtil.getDateTimeFormatCount(0))
         return idx;
      return 0;
   }

   /**
    * 设置日期与时间样式的索引
    */
   public void setDateTimeAutoIndex(int index) {
      others = AttrUtil.setInt(others, 16063, index, false);
   }

   public void setShowDateTime(boolean v) {

      others = AttrUtil.setInt(others, 16061, v ? 1 : 0, false);

   }

   public boolean isShowDateTime() {

      // Unset reads as true, so the date and time are shown by default; footer and header below
      // follow the same rule.
      int idx = AttrUtil.getInt(others, 16061);

      if (!AttrUtil.isSet(idx)) {

         return true;

      }

      return idx != 0;

   }

   public void setShowFooter(boolean v) {

      others = AttrUtil.setInt(others, 16065, v ? 1 : 0, false);

   }

   public boolean isShowFooter() {

      int idx = AttrUtil.getInt(others, 16065);

      if (!AttrUtil.isSet(idx)) {

         return true;

      }

      return idx != 0;

   }

   /**
    * 是否显示幻灯片编号
    */
   public boolean isShowNumber() {

      // Unlike the other show flags, an unset slide-number flag reads as false.
      int idx = AttrUtil.getInt(others, 16066);

      if (!AttrUtil.isSet(idx)) {

         return false;

      }

      return idx != 0;

   }

   public void setShowNumber(boolean v) {

      others = AttrUtil.setInt(others, 16066, v ? 1 : 0, false);

   }

   public boolean isShowHeader() {

      int idx = AttrUtil.getInt(others, 16099);

      if (!AttrUtil.isSet(idx)) {

         return true;

      }

      return idx != 0;

   }

   public void setShowHeader(boolean v) {

      others = AttrUtil.setInt(others, 16099, v ? 1 : 0, false);

   }

   public int getShowEnd() {

      // Start and end are stored relative to getNumberFrom(). With numbering from 1 and 4 stored,
      // the end reads 5; setShowEnd(5) stores 4. Changing the starting number therefore shifts
      // both values.
      int num = getNumberFrom();

      int idx = AttrUtil.getInt(others, 16056);

      if (!AttrUtil.isSet(idx)) {

         return num;

      }

      return idx + num;

   }

   public void setShowEnd(int idx) {

      int num = getNumberFrom();

      idx -= num;

      others = AttrUtil.setInt(others, 16056, idx, false);
   }

   public int getShowStart() {

      int num = getNumberFrom();

      int idx = AttrUtil.getInt(others, 16055);

      if (!AttrUtil.isSet(idx)) {

         return num;

      }

      return idx + num;

   }

   public void setShowStart(int idx) {

      int num = getNumberFrom();

      // A start below the numbering base is stored as 0, so it reads back as the base itself;
      // setShowEnd stores the difference as given.
      idx -= num;

      if (idx < 0) {

         idx = 0;

      }

      others = AttrUtil.setInt(others, 16055, idx, false);
   }

   public int getShowType() {

      // Only 0, 1 and 2 are accepted; anything else, or unset, gives 0.
      int idx = AttrUtil.getInt(others, 16053);

      if (!AttrUtil.isSet(idx) || idx < 0 || idx > 2) {

         return 0;

      }

      return idx;

   }

   public void setShowType(int showType) {

      others = AttrUtil.setInt(others, 16053, showType, false);

   }

   public boolean isUsePrintSetting() {

      int idx = AttrUtil.getInt(others, 16108);

      if (!AttrUtil.isSet(idx)) {

         return false;

      }

      return idx != 0;

   }

   public void setUsePrintSetting(boolean v) {

      others = AttrUtil.setInt(others, 16108, v ? 1 : 0,
         false);

   }

   public int getPrintContent() {

      int idx = AttrUtil.getInt(others, 16109);

      if (!AttrUtil.isSet(idx)) {

         return 0;

      }

      return idx;

   }

   public void setPrintContent(int v) {

      others = AttrUtil.setInt(others, 16109, v, false);

   }

   public int getPrintColorMode() {

      int idx = AttrUtil.getInt(others, 16110);

      if (!AttrUtil.isSet(idx)) {

         return 0;

      }

      return idx;

   }

   public void setPrintColorMode(int v) {

      others = AttrUtil.setInt(others, 16110, v, false);

   }

   public boolean isPrintFitPapper() {

      int idx = AttrUtil.getInt(others, 16111);

      if (!AttrUtil.isSet(idx)) {

         return false;

      }

      return idx != 0;

   }

   public void setPrintFitPapper(boolean v) {

      others = AttrUtil.setInt(others, 16111, v ? 1 : 0,
         false);

   }

   public boolean isPrintBorder() {

      int idx = AttrUtil.getInt(others, 16112);

      if (!AttrUtil.isSet(idx)) {

         return false;

      }

      return idx != 0;

   }

   public void setPrintBorder(boolean v) {

      others = AttrUtil.setInt(others, 16112, v ? 1 : 0,
         false);

   }

   public boolean isPrintHideSlide() {

      int idx = AttrUtil.getInt(others, 16113);

      if (!AttrUtil.isSet(idx)) {

         return false;

      }

      return idx != 0;

   }

   public void setPrintHideSlide(boolean v) {

      others = AttrUtil.setInt(others, 16113, v ? 1 : 0,
         false);

   }

   public int[] getSelMasterIndex() {

      // Without an explicit multi-selection, the current master alone is reported.
      return (selMMIndex == null) ? (new int[] { mmIndex }) : selMMIndex;

   }

   public void setHandoutZoom(int zoom) {

      handoutZoom = zoom;

   }

   public int getHandoutZoom() {

      return handoutZoom;

   }

   public void setSlideZoom(int zoom) {

      slideZoom = zoom;

   }

   public int getSlideZoom() {

      return slideZoom;

   }

   public void setOutlineZoom(int zoom) {

      outlineZoom = zoom;

   }

   public boolean isSlideFit() {

      return slideFit;

   }

   public void setSlideFit(boolean v) {

      slideFit = v;

   }

   public boolean isHandoutFit() {

      return handoutFit;

   }

   public void setHandoutFit(boolean v) {

      handoutFit = v;

   }

   public int getOutlineZoom() {

      return outlineZoom;

   }

   public int getNoteZoom() {

      return notesZoom;

   }

   public void setNoteZoom(int zoom) {

      notesZoom = zoom;

   }

   public int getSlideSortZoom() {

      return slideSortZoom;

   }

   public void setSlideSortZoom(int zoom) {

      slideSortZoom = zoom;

   }

   public int getOutlineBrowseZoom() {

      return outlineBrowseZoom;

   }

   public void setOutlineBrowseZoom(int zoom) {

      outlineBrowseZoom = zoom;

      // A browse zoom above 5 also resets the browse split position to 0.
      if (zoom > 5) {

         setVSplitPositionForBrowse(0);

      }

   }

   public int getVSplitPositionForBrowse() {
      return vSplitPositionForBrowse;
   }

   public void setVSplitPositionForBrowse(int position) {
      vSplitPositionForBrowse = position;
   }

   public int getVSplitPositionForOutline() {
      return vSplitPositionForOutline;
   }

   public void setVSplitPositionForOutline(int position) {
      vSplitPositionForOutline = position;
   }

   public int getListType() {

      // Unset gives 0; stored values outside 0..2 are reported as 0.
      int idx = AttrUtil.getInt(others, 16054);

      if (!AttrUtil.isSet(idx)) {

         return 0;

      }

      if ((idx < 0) || (idx > 2)) {

         idx = 0;

      }

      return idx;

   }

   public void setListType(int v) {

      others = AttrUtil.setInt(others, 16054, v, false);

   }

   public boolean isShowLoop() {

      int idx = AttrUtil.getInt(others, 16095);

      if (!AttrUtil.isSet(idx)) {

         return false;

      }

      return idx != 0;

   }

   public void setShowLoop(boolean v) {

      others = AttrUtil.setInt(others, 16095, v ? 1 : 0, false);

   }

   public boolean isShowWithNarration() {

      // Narration and animation default to on when unset; loop and manual show default to off.
      int idx = AttrUtil.getInt(others, 16096);

      if (!AttrUtil.isSet(idx)) {

         return true;

      }

      return idx != 0;

   }

   public void setShowWithNarration(boolean v) {

      others = AttrUtil.setInt(others, 16096, v ? 1 : 0,
         false);

   }

   public boolean isShowWithAnimation() {

      int idx = AttrUtil.getInt(others, 16097);

      if (!AttrUtil.isSet(idx)) {

         return true;

      }

      return idx != 0;

   }

   public void setShowWithAnimation(boolean v) {

      others = AttrUtil.setInt(others, 16097, v ? 1 : 0,
         false);

   }

   public boolean isManualShow() {

      int idx = AttrUtil.getInt(others, 16098);

      if (!AttrUtil.isSet(idx)) {

         return false;

      }

      return idx != 0;

   }

   public void setManualShow(boolean v) {

      others = AttrUtil.setInt(others, 16098, v ? 1 : 0, false);

   }

   /**
    * Writes the same override field as setPageCount().
    */
   public void setSlideCounts(int cout){
      slideCount = cout;
   }

   public int getSlideCounts() {
      return slideCount;
   }

   public void setPageCount(int cout) {

      slideCount = cout;

   }

   public int getHandoutPrintOption() {

      // Unset, or outside 1..9, gives 6.
      int idx = AttrUtil.getInt(others, 16052);

      if (!AttrUtil.isSet(idx)) {

         return 6;

      }

      if ((idx < 1) || (idx > 9)) {

         idx = 6;

      }

      return idx;

   }

   public void setHandoutPrintOption(int v) {

      others = AttrUtil.setInt(others, 16052, v, false);

   }

   @Override
   public boolean isUseFakeText() {

      return pView.isUseFakeText();

   }

   @Override
   public void checkUseFakeText() {
   }

   @Override
   public void delayPaint() {
      // Consumes the pending view once. It is invalidated only when PGRenderUtils.levelCount is
      // -1. The counter is then reset to 0 and the pending view is cleared either way.
      if (PgModelUtil.pendingView != null) {

         if (PGRenderUtils.levelCount == -1) {

            PgModelUtil.pendingView.invalidate();
         }

         PGRenderUtils.levelCount = 0;

         PgModelUtil.pendingView = null;

      }

   }

   @Override
   public boolean isRemoveText() {

      return getMediator().isRemoveText();

   }

   /**
    * 释放模型持有的资源
    */
   @Override
   public void dispose() {
      // Releases the outline document, image library and style, drops view and cache links, and
      // resets the shared clipboard and paste state.
      if (iSheet == null)
         return;
      listenerList = null;
      screenSize = null;
      iSheet = null;
      mediator = null;
      if (outlineDoc != null) {
         outlineDoc.dispose();
         outlineDoc = null;
      }
      pView = null;
      slideListManager = null;
      if (imageLib != null) {
         imageLib.dispose();
         imageLib = null;
      }
      selectedSlideIndex = null;
      selMMIndex = null;
      defaultScreenSize = null;
      if (style != null) {
         style.dispose();
      }
      style = null;
      customShowList = null;
      slideGuideManager = null;
      noteGuideManager = null;
      PresentationClipboard.resetInstance();
      PGPaste.dispose();
   }

   public void setMainMasterList(int[] col) {
      this.mmList = col;
   }

   public void translateFocus() {
      PasteLinkHelper.refreshPresentationView(this);
   }

   public int[] getMainMasterList() {
      return mmList;
   }

   public void updateModel() {
      // Brings the lists in line after columns were added to the sheet. The master list is rebuilt
      // as identity positions when it is shorter than row 101.
      int masterSheetCount = this.iSheet.getColumnCount(101);
      if (this.getMainMasterCount() < masterSheetCount) {
         this.mmList = new int[masterSheetCount];
         for (int i = 0; i < this.mmList.length; i++) {
            this.mmList[i] = i;
         }
         this.mmTrace = masterSheetCount;
      }
      int oldSlideCount = this.getSlideCount();
      int newSlideCount = this.iSheet.getColumnCount(104);
      // Nothing more happens unless the sheet now holds more slides than the list.
      if (oldSlideCount >= newSlideCount) {
         return;
      }
      if (this.slideList == null || this.slideList.length != newSlideCount) {
         this.slideList = new int[newSlideCount];
      }
      for (int i = 0; i < newSlideCount; i++) {
         this.slideList[i] = i;
      }
      // Only unopened slides are opened, at most delta of them. For example, going from 3 to 5
      // slides opens slides 3 and 4 and sets slideTrace to 5. The first unopened slide that is not
      // ready ends the method before slideTrace is updated and before the outline is refreshed.
      int delta = newSlideCount - oldSlideCount;
      Slide[] newSlides = new Slide[delta];
      int slideCount = 0;
      for (int i = 0; i < newSlideCount; i++) {
         Slide slide = this.getSlide(i);
         if (slide.isOpened == false) {
            if (slide.isReady) {
               slide.setCol(this.getSlideColumn(i));
               slide.open(this);
               if (slideCount >= newSlides.length) {
                  break;
               }
               newSlides[slideCount] = slide;
               slideCount++;
            } else {
               return;
            }
         }
      }
      this.slideTrace = newSlideCount;
      // The outline view gets a type 126 event only when more than one slide exists and the whole
      // view chain is present; the outline refresh below runs regardless.
      if (newSlideCount > 1) {
         ModelEvent event = new ModelEvent(this, 126);
         if (this.getPresentationView() != null) {
            if (this.getPresentationView().getNormalView() != null) {
               if (this.getPresentationView().getNormalView().getOutlineView() != null) {
                  this.getPresentationView().getNormalView().getOutlineView()
                     .modelChanged(event);
               }
            }
         }
      }
      PgModelUtil.refreshOutline(this.getPresentationView());
   }

   public PStyle getPStyle() {
      // Created on first request and disposed in dispose().
      if (style == null)
         style = new PStyle(this);
      return style;
   }

   /**
    * 备注视图
    */
   @Override
   public SimpleTextView getNotePane() {
      return (pView == null) ? null : pView.getNotePane();
   }

   @Override
   public SimpleTextView getOutlinePane() {
      return pView.getOutlinePane();
   }

   /**
    * 获取放映顺序，元素为从1开始的幻灯片序号
    */
   public int[] getShowOrder() {
      // Positions are 1-based: three slides give {1, 2, 3}.
      int[] ret = new int[this.getSlideCount()];
      for (int i = 0; i < ret.length; i++) {
         ret[i] = i + 1;
      }
      return ret;
   }

   /**
    * Copies indexs and appends the 1-based position of the slide whose ID matches slide. If no
    * slide matches, the last entry stays 0.
    */
   public int[] getNewShowOrder(int[] indexs, Slide slide) {
      int[] ret = new int[indexs.length + 1];
      Slide[] slides = this.getSlides();
      for (int i = 0; i <= indexs.length; i++) {

         if (i == indexs.length) {
            for (int j = 0; j < slides.length; j++) {
               if (slide.getID() == slides[j].getID()) {
                  ret[i] = j + 1;
                  break;
               }
            }

         } else {
            ret[i] = indexs[i];
         }
      }
      return ret;
   }

   public boolean isGridAlign() {
      // Unset falls back to PgDefaults; isShapeAlign below defaults to true.
      int ref = AttrUtil.getInt(others, 16050);
      if (!AttrUtil.isSet(ref))
         return PgDefaults.isDefaultFlagFalse();
      return ref != 0;
   }

   public void setGridAlign(boolean v) {
      others = AttrUtil.setInt(others, 16050, v ? 1 : 0, false);
   }

   public boolean isShapeAlign() {
      int ref = AttrUtil.getInt(others, 16051);
      if (!AttrUtil.isSet(ref))
         return true;
      return ref != 0;
   }

   public void setShapeAlign(boolean v) {
      others = AttrUtil.setInt(others, 16051, v ? 1 : 0, false);
   }

   @Override
   public boolean isConstrainGrid() {
      return isGridAlign();
   }

   public boolean isConstrainObject() {
      return isShapeAlign();
   }

   public float getGridSpace() {
      // The grid space is in centimetres. Unset values, or values outside 0.1 to 5.079, fall back
      // to the default ratio.
      float f = AttrUtil.getFloat(others, 16049);
      if (!AttrUtil.isFloatSet(f)
         || (f < 0.1f)
         || (f > 5.079f))
         return PgDefaults.getDefaultRatio();
      else
         return f;
   }

   public boolean isShowGrid() {

      return PgDefaults.isOption18Item4Set();

   }

   @Override
   public double getGridWidth() {
      // Centimetres to inches (times 0.3937) to pixels. For example, 0.5 cm at 96 pixels per inch
      // gives about 18.9 pixels.
      return getGridSpace() * 0.39370078740157477 * Units.pixelPerInch;
   }

   @Override
   public double getGridHeight() {
      return getGridSpace() * 0.39370078740157477 * Units.pixelPerInch;
   }

   /**
    * getHSplitScale and getHorSplitScale read the same field; getVSplitScale and getVerSplitScale
    * likewise.
    */
   public double getHSplitScale() {

      return hSplitScale;

   }

   public void setHSplitScale(float scale) {

      hSplitScale = scale;

   }

   public float getHorSplitScale() {

      return hSplitScale;

   }

   public void setHorSplitScale(float scale) {

      hSplitScale = scale;

   }

   public double getVSplitScale() {

      return vSplitScale;

   }

   public void setVSplitScale(float scale) {

      vSplitScale = scale;

   }

   public double getSortVSplitScale() {

      return sortVSplitScale;

   }

   public void setSortVSplitScale(float scale) {

      sortVSplitScale = scale;

   }

   public double getSortHSplitScale() {

      return sortHSplitScale;

   }

   public void setSortHSplitScale(float scale) {

      sortHSplitScale = scale;

   }

   public void setOutlineTabIndex(int tabIndex) {

      outlineTabIndex = tabIndex;

   }

   public boolean isOutlineHide() {

      return isOutlineHide;

   }

   public void setIsOutlineHide(boolean ret) {

      isOutlineHide = ret;

   }

   public void changeSlideNo(int idx) {

      // The old selection is captured before setCurrentSlideIndex(), which clears the selection,
      // so the event carries the selection that was in effect before the change.
      ModelEvent event = new ModelEvent(this, 105);
      event.setOldIndexs(getSelSlideIndex());
      this.setCurrentSlideIndex(idx);
      this.fireModelChanged(event);
   }

   public void changeSlideNumber(int index) {

      this.setNumberFrom(index);
      ModelEvent event = new ModelEvent(this, 124);
      this.fireModelChanged(event);

   }

   public void changeSlidePageStyle(int index) {

      this.setPageStyle(index);
      ModelEvent event = new ModelEvent(this, 126);
      this.fireModelChanged(event);

   }

   public void setIsSaveOutlineSorterViewImage(boolean iosave) {

      isSaveOutlineSorterView = iosave;

   }

   public boolean isSaveOutlineSorterViewImage() {

      return isSaveOutlineSorterView;

   }

   public boolean isSaveViewVersion() {

      // True only when the main save format number is above outlineSorterViewSave, which is 22.
      return iSheet.getParent().getMainSave().getFormat() > outlineSorterViewSave;

   }

   /**
    * 清除大纲视图排序视图缓存
    */
   public void clearOutlineSorterViewImage() {
      // Row 150 holds cached slide images, the same cells getSlideImage() reads.
      if (iSheet.getColumnCount(150) > 0) {
         iSheet.clearRow(150);
      }
   }

   @Override
   public ShapeObject[] getCurrentObjects() {

      // Uses getSlide(), so the objects come from whatever the view index currently shows.
      BasicSlide slide = getSlide();

      if (slide != null) {
         return slide.getObjects();
      }
      return null;
   }

   public int getScreenWidthP() {

      return getSlideWidth();

   }

   public int getScreenHeightP() {

      return getSlideHeight();

   }

   public void setScreenSize(int width, int height) {

      if (screenSize == null) {

         screenSize = new Dimension(width, height);

      } else {

         screenSize.setSize(width, height);

      }

   }

   /**
    * width / 1000 is integer division before the float cast, so fractional points are dropped:
    * 720500 becomes 720 pt, then times pixelPerPoint.
    */
   public void setScreenSizeP(int width, int height) {
      setSlideWidth(width);
      setSlideHeight(height);
      float b = Units.pixelPerPoint;
      setScreenSize((int) ((float) (width / 1000) * b),
         (int) ((float) (height / 1000) * b));
   }

   public Dimension getScreenSize() {

      float b = Units.pixelPerPoint;

      // Recomputed from the raw slide size on every call. Model types 2, 3 and 5 return the fixed
      // default size instead, while screenSize is still updated.
      setScreenSize((int) ((float) (slideWidth / 1000) * b),
         (int) ((float) (slideHeight / 1000) * b));

      // 母片和备注页使用默认的大小
      if (getSlide() != null) {

         int type = getSlide().getModelType();

         if (type == 3 || type == 5 || type == 2) {

            return getDefaultScreenSize();

         }

      }

      return screenSize;

   }

   public Dimension getSlideScreenSize() {

      float b = Units.pixelPerPoint;

      setScreenSize((int) ((float) (slideWidth / 1000) * b),
         (int) ((float) (slideHeight / 1000) * b));

      return screenSize;

   }

   private transient Dimension defaultScreenSize = null;

   /**
    * Computed once from 720 by 540 points and cached.
    */
   public Dimension getDefaultScreenSize() {

      if (defaultScreenSize == null) {
         float b = Units.pixelPerPoint;
         int w = (int) ((float) (720000)
            * b / 1000);

         int h = (int) ((float) (540000) * b / 1000);
         defaultScreenSize = new Dimension(w, h);
      }
      return defaultScreenSize;
   }

   private transient Dimension noteScreen = null;

   public Dimension getNoteScreenSize() {

      // Portrait is 540 by 720 points unless the presentation is transverse. The result is cached
      // on first use, whereas getNoteScreenWidth/Height recompute each time.
      if (noteScreen == null) {
         float b = Units.pixelPerPoint;
         if (this.isTransverse()) {
            int w = (int) ((float) (720000) * b / 1000);
            int h = (int) ((float) (540000) * b / 1000);
            noteScreen = new Dimension(w, h);
         } else {
            int w = (int) ((float) (540000) * b / 1000);
            int h = (int) ((float) (720000) * b / 1000);
            noteScreen = new Dimension(w, h);
         }
      }
      return noteScreen;
   }

   @Override
   public int getNoteScreenWidth() {
      float size = isTransverse() ? 720000f : 540000f;
      return (int) (Units.pixelPerPoint * size / 1000f);
   }

   @Override
   public int getNoteScreenHeight() {
      float size = isTransverse() ? 540000f : 720000f;
      return (int) (Units.pixelPerPoint * size / 1000f);
   }

   @Override
   public Rectangle getNoteSize(View view) {
      return null;
   }

   @Override
   public Point2D getOrigin() {

      float b = Units.pixelPerPoint;
      // Centre of the slide in pixels. Integer division runs first: 720000 / 1000 / 2 = 360
      // points, then times pixelPerPoint.
      return new Point2D.Float(getSlideWidth() / 1000 / 2 * b, getSlideHeight() / 1000 / 2 * b);

   }

   public void moveSlide(int[] slideIndex, int moveTo) {
      if (slideIndex == null || slideIndex.length == 0) {
         return;
      }
      // A single index moved onto itself is a no-op; a single index otherwise takes the
      // array-shift path.
      if (slideIndex.length == 1 && slideIndex[0] == moveTo) {
         return;
      }

      if (slideIndex.length == 1) {
         moveSingleSlide(slideIndex[0], moveTo);
         return;
      }
      // For several indexes, their columns are taken out of a working copy of slideList and
      // reinserted in the given order starting at moveTo. moveTo counts positions in the list
      // after the removal. The result is then copied back into the same array.
      List finalList = new ArrayList(slideList.length);
      for (int i = 0; i < slideList.length; i++) {
         finalList.add(Integer.valueOf(slideList[i]));
      }
      int[] selectedIndex = new int[slideIndex.length];
      for (int m = 0; m < slideIndex.length; m++) {
         selectedIndex[m] = slideList[slideIndex[m]];
         finalList.remove(ColorUtil.valueOf(selectedIndex[m]));

      }

      for (int o = 0; o < slideIndex.length; o++) {
         finalList.add(moveTo + o, Integer.valueOf(selectedIndex[o]));
      }
      for (int s = 0; s < slideList.length; s++) {
         slideList[s] = ((Integer) finalList.get(s)).intValue();
      }
   }

   private void moveSingleSlide(int fromIndex, int toIndex) {
      if (fromIndex == toIndex || slideList == null) {
         return;
      }
      // Shifts the entries between the two positions by one and drops the moved column at toIndex.
      // For example, {a,b,c,d} moving from 3 to 1 becomes {a,d,b,c}, and moving from 0 to 2
      // becomes {b,c,a,d}.
      int selectIndex = slideList[fromIndex];
      int[] temlist = new int[slideList.length];
      System.arraycopy(slideList, 0, temlist, 0, slideList.length);
      if (fromIndex > toIndex) {
         System.arraycopy(temlist, toIndex, slideList, toIndex + 1, fromIndex
            - toIndex);
      } else {
         System.arraycopy(temlist, fromIndex + 1, slideList, fromIndex, toIndex
            - fromIndex);
      }
      slideList[toIndex] = selectIndex;
   }

   public boolean moveSlideMaster(int[] masterIndex, int moveTo) {
      if (masterIndex == null || masterIndex.length == 0) {
         return false;
      }
      // Returns false when nothing would change. A single title master counts as sitting at its
      // pair's position (index - 1). An adjacent pair moved onto the first index is also a no-op.
      // Otherwise the masters are reordered like moveSlide and true is returned.
      if (masterIndex.length == 1) {
         int from = masterIndex[0];
         if ((getMainMaster_2(from).isTitleMaster() ? from - 1 : from) == moveTo) {
            return false;
         }
      }
      if (masterIndex.length == 2 && masterIndex[0] + 1 == masterIndex[1]
         && masterIndex[0] == moveTo) {
         return false;
      }
      List finalList = new ArrayList(mmList.length);
      for (int i = 0; i < mmList.length; i++) {
         finalList.add(Integer.valueOf(mmList[i]));
      }
      int[] selectedIndex = new int[masterIndex.length];
      for (int m = 0; m < masterIndex.length; m++) {
         selectedIndex[m] = mmList[masterIndex[m]];
         finalList.remove(ColorUtil.valueOf(selectedIndex[m]));
      }
      for (int o = 0; o < masterIndex.length; o++) {
         finalList.add(moveTo + o, Integer.valueOf(selectedIndex[o]));
      }
      for (int s = 0; s < mmList.length; s++) {
         mmList[s] = ((Integer) finalList.get(s)).intValue();
      }
      return true;
   }

   public RecentSlides getSlideListManager() {

      if (slideListManager == null) {

         slideListManager = new RecentSlides();

      }

      return slideListManager;

   }

   public boolean containAutoIndex() {

      // True when any date-time style index has been stored, whatever its value.
      int index = AttrUtil.getInt(others, 16063);

      return AttrUtil.isSet(index);

   }

   @Override
   public int getUnCompatibleAttributeWithMSOffice() {
      // Builds a bit mask. 2 is set when the sheet options hold a doors unit for this sheet, 1
      // when any slide has a type 24 object, and 0x10 for object types 25 to 27. A flagged sheet
      // plus one type 24 shape gives 3.
      int ret = 0;
      if (iSheet != null) {
         if (SheetOptions.hasDoorsUnit(iSheet.getParent(), iSheet.getID())) {
            ret = 2;
         } else {
            ret = 0;
         }
         int ss = this.getSlideCount();
         for (int i = 0; i < ss; i++) {
            ShapeObject[] shapes = this.getSlide(i).getObjects();
            for (int j = 0; shapes != null && j < shapes.length; j++) {
               if (shapes[j].getObjectType() == 24) {
                  ret |= 1;
               } else if (shapes[j].getObjectType() == 26
                  || shapes[j].getObjectType() == 25
                  || shapes[j].getObjectType() == 27) {
                  ret |= 0x10;
               }
            }
         }
      }
      return ret;
   }

   @Override
   public int getInternalType() {

      return 2686976;
   }

   @Override
   public DoorsAttribute clone(DoorsSheet oSheet, int os, DoorsSheet nSheet, int ns,
      int length) {
      // Produces a detached clone and attaches it to the destination sheet.
      Presentation presentation = (Presentation) clone();
      if (presentation == null) {
         return null;
      }
      presentation.iSheet = nSheet;
      return presentation;
   }

   @Override
   public void prepareMove(DoorsSheet oSheet, int os, DoorsSheet nSheet, int ns,
      int type, int length) {
      super.prepareMove(oSheet, os, nSheet, ns, type, length);
      // Rebinds to the destination sheet after the base class prepares the move.
      iSheet = nSheet;
   }

   @Override
   public BasicSlide getSlide() {

      if (getViewIndex() == 0
         || getViewIndex() == 3) {

         return getCurrentSlide();

      } else if (getViewIndex() == 5) {

         return getCurMainMaster();

      } else if (getViewIndex() == 8) {

         // Returns the cached field, which getNoteMaster(), requestNoteMaster_2(), initNotePage()
         // and the open paths refresh.
         return noteMaster;

      } else if (getViewIndex() == 7) {

         return handoutMaster;

      } else if (getViewIndex() == 9) {

         return getCurNotePage();

      } else {

         return null;

      }
   }

   public int getViewIndex() {
      return viewIndex;
   }

   public void setViewIndex(int viewIndex) {
      this.viewIndex = viewIndex;
   }

   public ShapeObject getObjectByID(int id) {
      ShapeObject obj = null;
      // Linear search over the slide shown by the current view; it assumes getSlide() returns a
      // slide.
      for (int i = 0; i < this.getSlide().getObjectCount(); i++) {
         if (this.getSlide().getObject(i).getObjectID() == id) {
            obj = this.getSlide().getObject(i);
            break;
         }
      }
      return obj;
   }

   @Override
   public int getCurrentSlideIndex() {
      return curSlideIndex;
   }

   public HashMap getPgNoteList() {
      // Keys are a 1-based counter over slides that have their own note text. Each value is a
      // one-entry map from slide index to trimmed note text. Notes in slides 0 and 2 give
      // {1:{0:text}, 2:{2:text}}. Slides with default notes or no note holder are skipped.
      HashMap map = new HashMap();
      Slide[] slides = this.getSlides();
      int k = 1;
      for (int j = 0; j < slides.length; j++) {
         HashMap noteList = new HashMap();
         Slide slide = slides[j];
         BasicSlide nslide = slide.getNotePage();
         ShapeObject holder = null;
         if (nslide != null) {
            holder = nslide.getHolder(12);
         }
         if (holder != null) {
            if (!slide.isDefaultNote()) {
               String note = ((TextObject) holder.getDataByPointer())
                  .getTextString().trim();
               noteList.put(j, note);
               map.put(k, noteList);
               k++;
            }
         }
      }
      return map;
   }

   @Override
   public void setCurrentSlideIndex(int id) {

      curSlideIndex = id;

      // Negative values become -1, and values above the slide count become count - 1. The explicit
      // selection is cleared, and the slide found at id is recorded as recently viewed.
      if (curSlideIndex < 0) {

         curSlideIndex = -1;

      } else if (id > getSlideCount()) {

         curSlideIndex = getSlideCount() - 1;

      }

      selectedSlideIndex = null;
      Slide slide = getSlide(id);
      if (slide != null) {
         if (slideListManager == null) {
            slideListManager = new RecentSlides();
         }
         slideListManager.recordSlide(slide.getID());
      }

   }

   public GuideLineSet getNoteGuideManager() {
      if (noteGuideManager == null) {

         // Created on demand; 1 selects the note page set, and the slide set below uses 0.
         noteGuideManager = new GuideLineSet(this, 1);

      }

      return noteGuideManager;

   }

   public void setNoteGuideManager(GuideLineSet manager) {
      noteGuideManager = manager;
   }

   public GuideLineSet getSlideGuideManager() {
      if (slideGuideManager == null) {

         slideGuideManager = new GuideLineSet(this, 0);

      }

      return slideGuideManager;

   }

   public void setSlideGuideManager(GuideLineSet manager) {
      slideGuideManager = manager;
   }

   public void setCurMainMasterIndex(int i) {

      mmIndex = i;

      selMMIndex = null;

   }

   public int getCurMainMasterIndex() {
      // Clamps the stored index into the valid range and writes it back. With no masters it ends
      // at -1.
      if (mmIndex < 0) {
         mmIndex = 0;
      } else if (mmIndex >= getMainMasterCount()) {
         mmIndex = getMainMasterCount() - 1;
      }

      return mmIndex;

   }

   public int getCurSlideMasterIndex() {
      // Converts a main-master position into a slide-master ordinal. A title master counts as the
      // slide master before it, and title masters before it are subtracted. With masters {S, T, S}
      // and current index 2, one title master is found at 1, so the result is 1.
      int index = getCurMainMasterIndex();
      if (getCurMainMaster().isTitleMaster()) {
         index--;
      }
      int titleCount = 0;
      for (int i = 1; i < index; i++) {
         if (getMainMaster_2(i).isTitleMaster()) {
            titleCount++;
         }
      }
      return index - titleCount;
   }

   public void setSelMasterIndex(int[] selected) {

      selMMIndex = selected;

   }

   public MainMaster[] getSelMasters() {

      if (selMMIndex == null) {

         return new MainMaster[] { getMainMaster_2(mmIndex) };

      }

      if (selMMIndex != null && selMMIndex.length == 1
         && selMMIndex[0] < 0) {

         return null;

      }

      // Sorts the stored selection array in place before mapping positions to masters.
      Arrays.sort(selMMIndex);

      int len = selMMIndex.length;

      MainMaster[] ret = new MainMaster[len];
      for (int i = 0; i < len; i++) {

         ret[i] = getMainMaster_2(selMMIndex[i]);

      }

      return ret;

   }

   public List<MainMaster> getSelMasterList() {
      return getSelMasterList(false);
   }

   public List<MainMaster> getSelMasterList(boolean contain_pair) {
      MainMaster[] selMasters = getSelMasters();
      List selectMasterList = new LinkedList();
      for (int i = 0; i < selMasters.length; i++) {
         selectMasterList.add(selMasters[i]);
      }
      // With contain_pair, each selected master's pair is added if absent. A slide-master pair
      // goes in front of its partner and any other pair goes after it, so selecting a title master
      // yields its slide master followed by it.
      if (contain_pair) {
         for (int i = 0; i < selMasters.length; i++) {
            BasicSlide pair = (BasicSlide) selMasters[i]
               .getPairMaster();
            if (pair != null && !selectMasterList.contains(pair)) {
               int index = selectMasterList.indexOf(selMasters[i]);
               if (index >= 0) {
                  if (!pair.isSlideMaster()) {
                     index++;
                  }
                  selectMasterList.add(index, pair);
               }
            }
         }
      }
      return selectMasterList;

   }

   public MainMaster getCurMainMaster() {

      return getMainMaster_2(getCurMainMasterIndex());

   }

   public int indexof(MainMaster mainmaster) {

      // Matches by column rather than by identity; -1 when not listed.
      int column = mainmaster.getCol();

      for (int i = 0; i < getMainMasterCount(); i++) {
         if (column == mmList[i]) {
            return i;
         }
      }
      return -1;

   }

   public void setDefaultText(DefaultText text) {

      // The old instance is disposed only when it is cleared with null; replacing it with another
      // instance does not dispose it.
      if (text == null) {

         if (defaultText != null) {

            defaultText.dispose();

         }
      }

      defaultText = text;

   }

   @Override
   public TextViewPainter getDefaultText() {

      if (defaultText == null) {

         defaultText = new DefaultText();

      }

      return defaultText;

   }

   @Override
   public Document2 getOutlineDoc() {

      return outlineDoc;

   }

   public void setOutlineDoc(Document2 doc) {

      outlineDoc = doc;

   }

   public void changeSheet(DoorsSheet sheet) {

      iSheet = sheet;

   }

   @Override
   public DoorsSheet getMainSheet() {

      return iSheet;

   }

   @Override
   public DoorsSheet getAuxSheet() {

      return iSheet.getAuxSheet();

   }

   public void changePage(int width, int height, boolean isTransverse) {
      changePage(width, height, isTransverse, true);
   }

   public ECompoundEdit changePage(int width, int height, boolean isTransverse, boolean needcollect) {
      return changePage(width, height, 1.0f, 1.0f, isTransverse, needcollect);
   }

   /**
    * 修改页面大小。
    *
    * @param needcollect 是否记录撤销，为false时返回值为空
    */

   public ECompoundEdit changePage(int width, int height,
      float usex, float usey, boolean isTransverse, boolean needcollect) {
      // Undo edits are collected only when needcollect is set and an undo manager exists;
      // otherwise the method returns null.
      ECompoundEdit ret = null;
      UndoManager manager = null;
      if (needcollect && this.getPresentationView() != null) {
         if (this.getPresentationView().getUndoManager() != null) {
            manager = this.getPresentationView().getUndoManager();
            manager.startCollectEdit(2);
         }
      }
      float x = 0;
      float y = 0;
      // The old screen size is read before setScreenSizeP() changes it, because pageObjectSet
      // needs the previous size to rescale objects.
      x = getSlideScreenWidth();
      y = getSlideScreenHeight();
      // A factor of exactly 1 means it is derived from the sizes: a new width of 960000 against
      // 720000 gives 1.333.
      if (usex == 1)
         usex = (float) width / getSlideWidth();
      if (usey == 1)
         usey = (float) height / getSlideHeight();
      boolean pretransverse = isTransverse();
      EditHandler pane = this.getMediator().getView();
      // Slides, their objects and the views are rescaled only when a factor differs from 1. Object
      // scaling on slides runs only with needcollect, and a slide that throws is logged and
      // skipped so the rest still scale.
      if (usex != 1 || usey != 1) {
         PgModelUtil.scaleSlides(this, usex, usey);
         setScreenSizeP(width, height);
         float rate = width / 1000 * Units.pixelPerPoint * 0.25f;
         float ppt_height = ((float) height / width);
         if (needcollect) {
            for (int i = 0; i < this.getSlideCount(); i++) {

               try {

                  BasicSlide slide = this.getSlide(i);

                  slide.pageObjectSet(usex, usey,
                     x, y, pane);

               } catch (Exception e) {

                  ErrorLogger.writeException(e);

                  Log.e("\u5e7b\u706f\u7247\u5927\u5c0f\u6bd4\u4f8b\uff1a ", "pageObjectSet" + e);
                  e.printStackTrace();

                  continue;

               }
            }
         }
         if (this.getPresentationView() != null && this.getPresentationView().getNormalView() != null) {
            this.getPresentationView().getNormalView().getSlideView().getViewArea()
               .scalePageSize(usex, usey);
            this.getPresentationView().getNormalView().getOutlineView()
               .updateSizes();
         }
         getViewIndex();
         if (needcollect) {
            for (int i = 0; i < getMainMasterCount(); i++) {
               BasicSlide slide = getMainMaster_2(i);
               if (slide != null)
                  slide.pageObjectSet(usex, usey, pane);
            }
         }
         NoteMaster nmaster = getNoteMaster();
         // The note master's slide image follows the new proportions only when the orientation is
         // unchanged; the orientation branch below handles it otherwise.
         if (nmaster != null && pretransverse == isTransverse) {
            nmaster.pageSlideImageSet(usex, usey);
         }
         PresentationView pv = this.getPresentationView();
         if (pv != null)
            pv.getCurrentFocusView();
      }
      int slideCount = getSlideCount();
      // On an orientation change, handout and note layouts are scaled by 4/3 and 3/4 in swapped
      // directions, since 720 / 540 = 1.333 and 540 / 720 = 0.75. Their embedded slide images are
      // then updated with the slide factors.
      if (pretransverse != isTransverse) {
         setTransverse(isTransverse);
         HandoutMaster handoutmaster = getHandoutMaster_2();
         if (handoutmaster != null && needcollect) {
            if (isTransverse) {
               handoutmaster.pageObjectSet(1.3333334f, 0.75f, pane);
            } else {
               handoutmaster.pageObjectSet(0.75f, 1.3333334f, pane);
            }
         }
         NoteMaster notemaster = getNoteMaster();
         if (notemaster != null) {
            if (isTransverse) {
               if (needcollect) {
                  notemaster.pageObjectSet(1.3333334f, 0.75f, pane);
               }
            } else {
               if (needcollect) {
                  notemaster.pageObjectSet(0.75f, 1.3333334f, pane);
               }
            }
            notemaster.pageSlideImageSet(usex, usey);
         }
         if (isTransverse) {
            for (int i = 0; i < slideCount; i++) {
               NotePage slide = getNotePage(i);
               if (slide != null) {
                  if (needcollect)
                     slide.pageObjectSet(1.3333334f, 0.75f, pane);
                  slide.pageSlideImageSet(usex, usey);
               }
            }
         } else {
            for (int i = 0; i < slideCount; i++) {
               NotePage slide = getNotePage(i);
               if (slide != null) {
                  if (needcollect)
                     slide.pageObjectSet(0.75f, 1.3333334f, pane);
                  slide.pageSlideImageSet(usex, usey);
               }
            }
         }

      } else {
         // Same orientation: only the note pages' slide images follow a size change.
         if (usex != 1 || usey != 1)
            for (int i = 0; i < slideCount; i++) {
               NotePage slide = getNotePage(i);
               if (slide != null) {
                  slide.pageSlideImageSet(usex, usey);
               }
            }
      }
      if (needcollect && manager != null) {
         ret = manager.endCollectEdit(2);
      }
      return ret;
   }

   @Override
   public int getNumberFrom() {

      // Slide numbering starts at 1 unless set.
      int idx = AttrUtil.getInt(others, 16094);

      if (!AttrUtil.isSet(idx))
         return 1;

      return idx;

   }

   public void setNumberFrom(int idx) {

      others = AttrUtil.setInt(others, 16094, idx, false);

   }

   public int getPageStyle() {

      // getShowPageStyle() returns false here, so the page style always reads -1 and setPageStyle
      // always stores -1.
      int idx = AttrUtil.getInt(others, 16627);

      if (!AttrUtil.isSet(idx)) {

         idx = 0;

      }

      if (!getShowPageStyle()) {

         idx = -1;

      }

      return idx;

   }

   public boolean getShowPageStyle() {

      return false;

   }

   public void setPageStyle(int idx) {

      if (!getShowPageStyle()) {

         idx = -1;

      }

      others = AttrUtil.setInt(others, 16627, idx, false);

   }

   public int getCustomListIndex() {

      // Defaults to 1 when unset.
      int idx = AttrUtil.getInt(others, 16060);

      if (!AttrUtil.isSet(idx)) {

         return 1;

      }

      return idx;

   }

   public void setCustomListIndex(int idx) {

      others = AttrUtil.setInt(others, 16060, idx, false);

   }

   public boolean isTransverse() {

      int idx = AttrUtil.getInt(others, 16101);

      if (!AttrUtil.isSet(idx)) {

         return false;

      }

      return (idx != 0);

   }

   public void setTransverse(boolean v) {
      others = AttrUtil.setInt(others, 16101, v ? 1 : 0, false);
   }

   public Color getPenColor() {

      // An explicit RGB under key 16057 wins. Otherwise the scheme colour at the pen colour index
      // is used, 1 by default, from the current slide's scheme, or default scheme 1 when no slide
      // is shown. An index of -1 gives black.
      int idx = AttrUtil.getInt(others, 16057);

      if (!AttrUtil.isSet(idx)) {
         int colorIndex = this.getPenColorIndex();
         if (colorIndex != -1) {

            BasicSlide slide = this.getSlide();

            ColorScheme cs = slide == null ? ColorScheme.getDefaultScheme(1)
               : slide.getColorScheme();

            return cs.getSchemeValue(colorIndex);

         }
         return Color.BLACK;
      }

      return ColorUtil.toColor(idx);

   }

   public void setPenColor(Color color) {

      others = AttrUtil.setInt(others, 16057, color.getRGB(), false);

   }

   public int getPenColorIndex() {

      int idx = AttrUtil.getInt(others, 16058);

      if (!AttrUtil.isSet(idx)) {

         return 1;

      }

      return idx;

   }

   public void setPenColorIndex(int idx) {

      others = AttrUtil.setInt(others, 16058, idx, false);

   }

   public Color getScreenColor() {

      // Defaults to black when no colour has been stored.
      int idx = AttrUtil.getInt(others, 16059);

      if (!AttrUtil.isSet(idx)) {

         return Color.BLACK;

      }

      return ColorUtil.toColor(idx);

   }

   public void setScreenColor(Color color) {

      others = AttrUtil.setInt(others, 16059, color.getRGB(),
         false);

   }

   public int getScreenColorIndex() {

      int idx = AttrUtil.getInt(others, 16103);

      if (!AttrUtil.isSet(idx)) {

         return 0;

      }

      return idx;

   }

   public void setScreenColorIndex(int idx) {

      others = AttrUtil.setInt(others, 16103, idx,
         false);

   }

   public Color getLaserColor() {

      // Like the pen colour, except that with a slide present the laser scheme is used instead of
      // the slide's own scheme.
      int idx = AttrUtil.getInt(others, 16628);

      if (!AttrUtil.isSet(idx)) {

         int colorIndex = this.getLaserColorIndex();
         if (colorIndex != -1) {

            BasicSlide slide = this.getSlide();

            ColorScheme cs = slide == null ? ColorScheme.getDefaultScheme(1)
               : ColorScheme.getLaserScheme();

            return cs.getSchemeValue(colorIndex);
         }

         return Color.BLACK;

      }

      return ColorUtil.toColor(idx);

   }

   public void setLaserColor(Color color) {

      others = AttrUtil.setInt(others, 16628, color.getRGB(),
         false);

   }

   public int getLaserColorIndex() {

      int idx = AttrUtil.getInt(others, 16629);

      if (!AttrUtil.isSet(idx)) {

         return 1;

      }

      return idx;

   }

   public void setLaserColorIndex(int idx) {

      others = AttrUtil.setInt(others, 16629, idx,
         false);

   }

   @Override
   public ShapeObject[] getAllObjects(boolean isnotMaster) {

      // Collects objects from every slide in display order; isnotMaster is not consulted. Returns
      // null when there are no slides or no objects.
      int slidcount = (slideList == null) ? 0 : slideList.length;// 幻灯片的数量

      if (slidcount > 0) {

         ArrayList list = new ArrayList();

         for (int i = 0; i < slidcount; i++) {

            Slide slide = getSlide(i);

            ShapeObject[] shapes = slide.getObjects();

            if (shapes != null) {

               for (int j = 0; j < shapes.length; j++) {

                  list.add(shapes[j]);

               }

            }
         }

         int len = list.size();

         if (len == 0) {

            return null;

         } else {

            return (ShapeObject[]) list.toArray(new ShapeObject[len]);

         }
      }
      return null;

   }

   public Vector getMeetingRecord() {
      return null;
   }

   public int getMeetingSlideCount() {

      int count = 0;
      for (int i = 0; i < this.getSlideCount(); i++) {
         Slide slide = (Slide) this.getSlide(i);
         if (slide.isMeeting()) {
            count++;
         }
      }
      return count;

   }

   public Slide getMeetingSlide() {

      // Only the last slide is checked; it is returned when it is a meeting slide, otherwise null.
      Slide slide = (Slide) this.getSlide(this.getSlideCount() - 1);
      if (slide != null && slide.isMeeting()) {
         return slide;
      }
      return null;
   }

   public void setMeetingDetail(String detail) {

      // Stored in row 41, column 1 of the auxiliary sheet and read back from the same cell.
      this.getAuxSheet().setDoorsUnitWithoutRS(41, 1,
         detail);

   }

   public String getMeetingDetail() {

      return (String) this.getAuxSheet()
         .getDoorsUnit(41, 1);

   }

   @Override
   public int getAttrType() {

      return 0;

   }

   @Override
   public long getEvtOffset() {

      return evtOffset;

   }

   @Override
   public void setEvtOffset(long evtOffset) {

      this.evtOffset = evtOffset;

   }

   /** 返回slides列表 */
   public int[] getSlideList() {

      return slideList;

   }

   public void setSlideList(int[] iSlideList) {

      this.slideList = iSlideList;

   }

   @Override
   public int getDoorsObjectType() {

      return 2686976;
   }

   @Override
   public boolean isCreating() {
      return this.creating;
   }

   public void setCreating(boolean flag) {
      this.creating = flag;
   }

   public boolean isOpening() {
      return this.opening;
   }

   public void setOpening(boolean b) {
      this.opening = b;
   }

   public float getFitzoom() {
      // Largest zoom at which the slide fits the window. In landscape the outline width is taken
      // from the available width; otherwise it is taken from the height, reusing inset. Desk
      // builds that are not mini pads subtract a 14 dp inset. For example, a width of 1080 px
      // against a 960 px slide gives 1.125 across, and the smaller of that and the vertical ratio
      // wins.
      int inset = 0;
      if (SystemConfig.DESK && !SystemConfig.MINI_PAD) {
         inset = Units.dpToPx(this.pView.getContext(), 14.0f);
      }
      float scalex;
      int height;
      if (this.getPresentationView().getNormalView().landscape) {
         scalex = (MainApp.getInstance().getWidth() - inset - this
            .getOutlineViewSize()) * 1.0f
            / this.getSlideScreenWidth();
         height = MainApp.getInstance().getHeight();
      } else {
         scalex = (MainApp.getInstance().getWidth() - inset) * 1.0f
            / this.getSlideScreenWidth();
         height = MainApp.getInstance().getHeight() - inset;
         inset = this.getOutlineViewSize();
      }
      return Math.min(scalex, (height - inset - this.getVivoQuickLayoutSize()) * 1.0f
         / this.getSlideScreenHeight());
   }

   public float getMaxzoom() {
      // Five times the fit zoom, less 0.1.
      return getFitzoom() * 5.0f - 0.1f;
   }

   public float getMinzoom() {
      // Both operands are ints, so the quotient is truncated before 0.1 is subtracted: a 1080 px
      // view against a 960 px slide gives 0.9.
      return Math.min(MainApp.getInstance().getViewWidth(), MainApp.getInstance().getViewHeight())
         / getSlideScreenWidth() - 0.1f;
   }

   public void insertSlide(int index, Slide slide) {
      if (slide == null)
         return;
      // The slide always takes a new column at slideTrace. Only its display position follows
      // index, and the page-count override grows when it is active.
      iSheet.setDoorsUnit(104, slideTrace, slide);
      slide.setCol(slideTrace);
      slide.setSheet(iSheet);
      slide.setParent(this);
      this.slideList = ArrayUtils.insertAt(slideList, slideTrace, index);
      slideTrace++;
      if (this.slideCount != -1)
         this.slideCount++;
   }

   public void insertSlide(int at, Slide[] slides) {
      if (slides == null) {
         return;
      }
      // The position is clamped into 0..count. Each slide takes the next new column at consecutive
      // positions, so the batch keeps its order.
      if (at < 0) {
         at = 0;
      } else if (at > getSlideCount()) {
         at = getSlideCount();
      }
      for (int i = 0; i < slides.length; i++) {
         iSheet.setDoorsUnit(104, slideTrace, slides[i]);
         slides[i].setCol(slideTrace);
         slideList = ArrayUtils.insertAt(slideList, slideTrace, at + i);
         slideTrace++;
         slides[i].setParent(this);
         slides[i].setSheet(iSheet);
      }
   }

   /**
    * 将已有的幻灯片插入到Presentation中 at 插入的位置 col 幻灯片的列
    */
   public void insertSlide(int at, int col) {
      // Reattaches a unit that already sits in column col, so no new column is allocated and
      // slideTrace is unchanged.
      if (at < 0) {
         at = 0;
      } else if (at > getSlideCount()) {
         at = getSlideCount();
      }

      BasicSlide slide = (Slide) iSheet.getDoorsUnit(104, col);
      slide.setCol(col);
      slide.setSheet(iSheet);
      slide.setParent(this);
      this.slideList = ArrayUtils.insertAt(slideList, col, at);
      PgModelUtil.initSlide(slide);

   }

   public void insert124Slide(int at, Slide slide) {
      if (slide == null) {
         return;
      }

      // A negative position, or a column already holding a unit, falls back to slideTrace. The
      // slide is always appended at the end of the display order, and slideTrace is raised past
      // the column used.
      if (at < 0) {
         at = slideTrace;
      }

      int pageCount = getSlideCount();

      if (iSheet.getDoorsUnit(104, at) != null) {
         // 该列已被占用时放在最后
         at = slideTrace;
      }
      iSheet.setDoorsUnit(104, at, slide);
      slide.setCol(at);
      slide.setSheet(iSheet);
      slide.setParent(this);
      slideList = ArrayUtils.insertAt(slideList, at, pageCount);

      if (slideTrace <= at) {
         slideTrace = at + 1;
      }

   }

   public void appendSlide(Slide slide) {
      insertSlide(getSlideCount(), slide);
   }

   /**
    * 获取幻灯片的数量
    */
   @Override
   public int getSlideCount() {

      return (slideList == null) ? 0 : slideList.length;

   }

   /**
    * 获取幻灯片列表
    */
   @Override
   public Slide[] getSlides() {

      // Returns null rather than an empty array when there are no slides.
      int len = getSlideCount();

      if (len == 0) {

         return null;

      } else {

         Slide[] temp = new Slide[len];

         for (int i = 0; i < len; i++) {
            temp[i] = getSlide(i);
         }

         return temp;

      }
   }

   /**
    * 获取指定幻灯片的备注页
    */
   @Override
   public NotePage getNotePage(int id) {
      // The note page shares its slide's column, in row 105. An unopened page is bound to its
      // slide and opened on first access.
      NotePage doorsUnit = null;
      if (id >= 0 && id < getSlideCount()) {

         Slide slide = getSlide(id);
         if (slide == null) {
            return null;
         }
         int col = slide.getCol();
         doorsUnit = (NotePage) iSheet.getDoorsUnit(105, col);
         if (doorsUnit != null && doorsUnit.isOpened == false) {
            doorsUnit.setSlide(slide);
            doorsUnit.open(this);
         }
         return doorsUnit;
      } else {

         return null;

      }
   }

   public Slide2 requestNotePage(int n) {

      return requestNotePage_2(n);

   }

   /*
    * 请求备注页，不存在时创建
    */
   public NotePage requestNotePage_2(int i) {
      // A missing note page is created. An existing one lacking holder 12 gets one only when its
      // slide has non-default notes and the document was not converted from EIO124, PPT or UOF.
      if (i >= 0 && i < getSlideCount()) {
         Slide slide = getSlide(i);
         int col = slide.getCol();
         NotePage notePage = (NotePage) iSheet.getDoorsUnit(105, col);
         if (notePage != null) {
            if (notePage.isOpened == false) {
               notePage.setSlide(slide);
               notePage.open(this);
            }
            if (notePage.getHolder(12) == null) {
               if (!notePage.getSlide().isDefaultNote()) {
                  if (this.isFromEio124() || this.isFromPpt()
                     || this.isFromUOF()) {
                  } else {
                     ShapeObject holder = notePage
                        .createHolder(12);
                     notePage.addObject(holder);
                  }
               }
            }
         } else {
            notePage = new NotePage();
            notePage.setSlide(slide);
            notePage.create(this, slide);
         }

         return notePage;
      } else {

         return null;

      }
   }

   public void removeSlide(int idx) {

      int lastIdx = this.getSlideCount();

      // Only the display entry is removed; the unit stays in the sheet. Removing the last position
      // moves the current index to the new last one, and an empty list sets it to -1.
      if ((idx >= 0) && (idx < lastIdx)) {
         slideList = ArrayUtils.removeAt(slideList, idx);
         if (idx == lastIdx - 1) {
            this.curSlideIndex = lastIdx - 1 - 1;
         }
         if (getSlideCount() == 0) {

            curSlideIndex = -1;

         }

      }

   }

   public void removeSlide(int[] idx) {
      if (idx == null || idx.length == 0) {
         return;
      }
      // Marks each removed position with -1 and then compacts, so the indexes refer to positions
      // before any removal.
      int[] temp = new int[this.getSlideCount() - idx.length];
      int curidx = 0;
      for (int i = 0; i < idx.length; i++) {
         slideList[idx[i]] = -1;
      }
      for (int i = 0; i < slideList.length; i++) {
         if (slideList[i] != -1) {
            temp[curidx] = slideList[i];
            curidx++;
         }
      }
      slideList = temp;

      if (getSlideCount() == 0) {

         setCurrentSlideIndex(-1);

      }
      if (this.slideCount != -1)
         this.slideCount = this.slideCount - idx.length;
   }

   /* 删除母片及与之成对的标题母片
    */
   public void removeSlideMaster(MainMaster master) {
      // The pair is removed first; the master's own position is looked up afterwards because
      // removing its pair can shift it.
      if (master.getPairMaster() != null) {
         removeMainMaster(master.getPairMaster());

      }
      removeMainMaster(getMainMasterIndex(master));
   }

   /**
    * 获得未受保护的幻灯片母片及与之成对的母片
    */
   public List<MainMaster> getNoProtectedMaster() {
      // Walks slide masters by ordinal and adds each unprotected one followed by its pair, if any.
      List<MainMaster> ret = new LinkedList<>();
      for (int i = 0; i < this.getSlideMasterCount(); i++) {
         MainMaster sm = this.getSlideMaster(i);
         if (sm.isProtected() == false) {
            ret.add(sm);
            if (sm.getPairMaster() != null) {
               ret.add(sm.getPairMaster());
            }
         }
      }
      return ret;
   }

   public MainMaster[] getUnusedMaster() {
      Vector<MainMaster> unused = new Vector<>();
      for (int i = 0; i < this.getSlideMasterCount(); i++) {
         SlideMaster sm = this.getSlideMaster(i);
         // Unused means not protected and work() is false. Returns null rather than an empty array
         // when nothing qualifies.
         if (!sm.isProtected() && !sm.work()) {
            unused.add(sm);
            if (sm.getPairMaster() != null) {
               unused.add(sm.getPairMaster());
            }
         }
      }
      if (unused.size() > 0) {
         int size = unused.size();
         MainMaster[] ret = new MainMaster[size];
         for (int i = 0; i < size; i++) {
            ret[i] = unused.get(i);
         }
         return ret;
      }
      return null;
   }

   public MainMaster getMainMaster(int idx) {

      return getMainMaster_2(idx);

   }

   /**
    * 获取母片列表
    */
   public MainMaster[] getAllMainMaster() {
      int size = this.getMainMasterCount();
      MainMaster[] mm = new MainMaster[size];
      for (int i = 0; i < size; i++) {
         mm[i] = this.getMainMaster_2(i);
      }
      return mm;
   }

   public MainMaster getMainMaster_2(int idx) {

      // Returns null for positions outside the list instead of throwing.
      if ((idx < 0) || (idx >= getMainMasterCount())) {
         return null;
      }

      int col = mmList[idx];

      return (MainMaster) iSheet.getDoorsUnit(101, col);

   }

   public int getMainMasterCount() {

      return (mmList == null) ? 0 : mmList.length;

   }

   public void insertMainMaster(SlideMaster mm) {

      if (mm == null) {
         return;
      }
      // Appends the master at a newly allocated column.
      iSheet.setDoorsUnit(101, mmTrace, mm);
      mm.setCol(mmTrace);
      mm.setSheet(iSheet);
      mm.setParent(this);
      mmList = ArrayUtils.append(mmList, mmTrace);
      mmTrace++;

   }

   public void insertMainMaster(MainMaster mm, int index) {

      if (mm == null) {
         return;
      }
      iSheet.setDoorsUnit(101, mmTrace, mm);
      mm.setCol(mmTrace);
      mm.setSheet(iSheet);
      mm.setParent(this);
      mmList = ArrayUtils.insertAt(mmList, mmTrace, index);
      // A title master is paired both ways with the master just before the insert position.
      if (mm.isTitleMaster()) {
         MainMaster slideMaster = this.getMainMaster_2(index - 1);
         slideMaster.setPairMaster(mm);
         mm.setPairMaster(slideMaster);
      }
      mmTrace++;

   }

   public void insertMainMaster(int idx) {

      // Appends the master already stored in column idx at the end of the display order.
      insertMainMaster(getMainMasterCount(), idx);

   }

   public Slide2 getMainMasterByID(int id) {

      return getMainMasterByID_2(id);

   }

   public MainMaster getMainMasterByID_2(int id) {
      return (MainMaster) iSheet.getDoorsUnit(101, id);
   }

   public Slide getSlideByCol(int col) {
      return (Slide) iSheet.getDoorsUnit(104, col);
   }

   /**
    * Compares each slide's getID() and returns its display position, or -1.
    */
   public int getSlideIndex(int slideID) {
      int count = this.getSlideCount();
      for (int i = 0; i < count; i++) {
         Slide slide = this.getSlide(i);
         if (slide.getID() == slideID) {
            return i;
         }
      }

      return -1;
   }

   public Slide getSlideByID_2(int id) {
      if (iSheet != null) {
         Slide slide;
         for (int i = 0; i < getSlideCount(); i++) {
            slide = getSlide(i);
            if (slide.getID() == id) {
               return slide;
            }
         }
      }
      return null;
   }

   public Slide2 getSlideByID(int id) {
      return this.getSlideByID_2(id);
   }

   public int getSlideID(int idx) {
      if (idx >= 0 && idx < getSlideCount()) {
         // Returns the column from slideList, not the slide's getID() value.
         return slideList[idx];
      }
      return -1;
   }

   public com.android.java.awt.Image getSlideImage(int col) {
      // Returns the cached image from row 150 only when its file path is non-empty and exists.
      FilePathObject file = (FilePathObject) iSheet.getDoorsUnit(150, col);
      if (file != null) {
         String path = file.getPath();
         if (new File(path).exists() && path.length() != 0) {
            return Toolkit.f().getImage(path);
         }
      }
      return null;
   }

   public int getMainMasterIndex(MainMaster master) {
      // Compares by identity; -1 when the master is not listed.
      for (int i = 0; i < this.getMainMasterCount(); i++) {
         if (master == this.getMainMaster_2(i)) {
            return i;
         }
      }
      return -1;
   }

   public int getMainMasterIndex(Slide2 mainmaster) {
      return getMainMasterIndex((MainMaster) mainmaster);
   }

   public int[] getMainMasterIndex(MainMaster[] master) {
      if (master == null || master.length == 0) {
         return null;
      }
      int[] indexs = new int[master.length];
      for (int i = 0; i < indexs.length; i++) {
         indexs[i] = getMainMasterIndex(master[i]);
      }
      return indexs;
   }

   public void removeMainMaster(MainMaster[] master) {
      for (int i = 0; i < master.length; i++) {
         this.removeMainMaster(master[i]);
      }
   }

   public void removeMainMaster(MainMaster master) {
      removeMainMaster(getMainMasterIndex(master));
   }

   /**
    * 删除所给索引的母片并解除成对关系
    */
   public void removeMainMaster(int idx) {

      // Out-of-range positions are ignored. A title master is unpaired both ways, and only the
      // list entry is removed.
      if ((idx < 0) || (idx >= getMainMasterCount())) {
         return;
      }

      MainMaster master = getMainMaster_2(idx);

      if (master.isTitleMaster()) {

         MainMaster subMaster = master.getPairMaster();

         subMaster.setPairMaster(null);

         master.setPairMaster(null);

      }

      mmList = ArrayUtils.removeAt(mmList, idx);

   }

   public void setMacroListenerSign(boolean flag) {

      isSetMacroListener = flag;

   }

   public boolean getMacroListenerSign() {

      return isSetMacroListener;

   }

   public void setSelSlideIndex(int[] selected) {
      this.selectedSlideIndex = selected;
      // Type 311 is fired only for a real multi-selection while the macro listener flag is set.
      if ((isSetMacroListener) && (selected != null)
         && (selected.length > 1)) {
         // 多选幻灯片时通知监听者
         this.fireModelChanged(new ModelEvent(this, 311));
      }

   }

   public void updateIconState(long start, long end) {
      // Converts an outline text range into consecutive slide positions: a start inside slide 2
      // and an end inside slide 4 select {2, 3, 4}.
      int first = PgTextUtils.getOutlineIndex(this.outlineDoc, start);
      int count = PgTextUtils.findOutlineIndex(this.outlineDoc, end, end > start) - first + 1;
      int[] selected = new int[count];
      for (int i = 0; i < count; i++, first++) {
         selected[i] = first;
      }
      setSelSlideIndex(selected);
   }

   @Override
   public Slide getCurrentSlide() {

      return getSlide(curSlideIndex);

   }

   public NotePage getCurNotePage() {

      return getNotePage(this.curSlideIndex);

   }

   @Override
   public Slide getSlide(int idx) {

      // Returns null for an out-of-range position or when no sheet is attached.
      if ((iSheet != null) && (idx >= 0) && (idx < getSlideCount())) {

         int col = slideList[idx];

         return (Slide) iSheet.getDoorsUnit(104, col);

      } else {

         return null;

      }
   }

   @Override
   public int getSlideHeight() {
      // Reported height is clamped to 72000..4031433 thousandths of a point, i.e. 72 pt at least.
      // The screen sizes below use the raw field instead.
      if (slideHeight < 72000)
         return 72000;
      if (slideHeight > 4031433)
         return 4031433;
      return slideHeight;
   }

   @Override
   public int getSlideScreenHeight() {

      return (int) ((float) (slideHeight / 1000) * Units.pixelPerPoint);

   }

   public void setSlideHeight(int h) {

      this.slideHeight = h;

   }

   @Override
   public int getSlideWidth() {
      if (slideWidth < 72000)
         return 72000;
      if (slideWidth > 4031433)
         return 4031433;
      return slideWidth;
   }

   @Override
   public int getSlideScreenWidth() {

      return (int) ((float) (slideWidth / 1000) * Units.pixelPerPoint);

   }

   public void setSlideWidth(int w) {

      this.slideWidth = w;

   }

   public int getSlideIndex(BasicSlide slide) {

      if (slide == null) {
         return -1;
      }

      // Only slides and note pages match. A note page shares its slide's column, so it maps to the
      // same position.
      if ((slide.isSlide()) || (slide.isNotepage())) {

         int col = slide.getCol();

         for (int i = 0; i < getSlideCount(); i++) {
            if (col == slideList[i]) {
               return i;
            }

         }

      }
      return -1;

   }

   @Override
   public int getSlideIndex(Slide2 slide) {

      return getSlideIndex((BasicSlide) slide);
   }

   public void insertMainMaster(int snd, int fst) {

      // snd is the display position, clamped into 0..count, and fst is an existing column in row
      // 101. A title master is paired only one way, with the entry just before it.
      if (snd > getMainMasterCount()) {

         snd = getMainMasterCount();

      }

      else if (snd < 0) {

         snd = 0;

      }

      MainMaster master = (MainMaster) iSheet.getDoorsUnit(101, fst);
      master.setCol(fst);

      master.setSheet(iSheet);
      master.setParent(this);

      mmList = ArrayUtils.insertAt(mmList, fst, snd);

      if (master.isTitleMaster()) {

         snd--;

         master.setPairMaster(this.getMainMaster_2(snd));

      }
   }

   public void createSlideList() {

      // An alternative loading path. For converted documents both lists are rebuilt
      // unconditionally, without touching the trace counters. Guide-line sets are restored from
      // stored arrays, title masters are paired, and each note page is bound to its slide.
      opening = true;

      if (isFromPpt() || isFromUOF()) {

         mmList = new int[iSheet
            .getColumnCount(101)];

         for (int i = 0; i < mmList.length; i++) {

            mmList[i] = i;

         }

         int slideSheetCount = iSheet.getColumnCount(104);

         slideList = new int[slideSheetCount];

         for (int i = 0; i < slideSheetCount; i++) {

            slideList[i] = i;

         }

      }

      if (getSlideGuideLineH() != null || getSlideGuideLineV() != null) {

         slideGuideManager = new GuideLineSet(this, 0);

         slideGuideManager.setGuideLinesH(getSlideGuideLineH());

         slideGuideManager.setGuideLinesV(getSlideGuideLineV());

      }

      if (getNoteGuideLineH() != null || getNoteGuideLineV() != null) {

         noteGuideManager = new GuideLineSet(this, 1);

         noteGuideManager.setGuideLinesH(getNoteGuideLineH());

         noteGuideManager.setGuideLinesV(getNoteGuideLineV());

      }

      outlineDoc = new WPDocument(iSheet, 8);

      // 建立标题母片与幻灯片母片的成对关系
      for (int i = 0; i < this.getMainMasterCount(); i++) {
         MainMaster mm_1 = this.getMainMaster_2(i);
         if (mm_1.isTitleMaster()) {
            MainMaster subMaster = this.getMainMaster_2(i - 1);
            mm_1.setPairMaster(subMaster);
            subMaster.setPairMaster(mm_1);
         }
      }

      noteMaster = this.getNoteMaster();

      handoutMaster = this.getHandoutMaster_2();

      // 绑定幻灯片的备注
      for (int i = 0; i < this.getSlideCount(); i++) {
         NotePage notePage = this.getNotePage(i);
         if (notePage == null) {
            continue;
         }
         notePage.setSlide(this.getSlide(i));
      }

      curSlideIndex = 0;

   }

   @Override
   public UndoEdit2 insertObjects(ShapeObject[] objs, int idx,
      int row, boolean withUndo) {

      BasicSlide slide = getSlide();

      if (slide == null) {

         return null;

      }

      // -1 appends after the last object; an undo edit is built only when withUndo is set.
      if (idx == -1) {

         idx = slide.getObjectCount();

      }

      slide.addObject(idx, objs, row);

      if (withUndo) {

         return new InsertObjectEdit(slide, objs, idx, row);

      } else {

         return null;

      }
   }

   @Override
   public UndoEdit2 removeObjects(ShapeObject[] objs,
      int row) {

      ECompoundEdit undoable = null;
      if (objs == null || objs.length == 0) {
         return undoable;
      }

      // The slide is taken from the first object's parent, falling back to the shown slide.
      BasicSlide slide = (BasicSlide) objs[0].getParent();

      if (slide == null) {
         slide = this.getSlide();
      }

      if (slide == null) {
         return null;
      }

      undoable = new ECompoundEdit();

      // Layer lists before and after removal let the delete edit restore the original order.
      int[] layers = slide.getObjectList();

      slide.removeObject(objs);

      int[] layers_2 = slide.getObjectList();

      undoable.addEdit(new DeleteObjectEdit(slide, objs, layers,
         layers_2, row));

      // For row 0, link records for the objects are removed as part of the same compound edit.
      if (row == 0) {
         undoable.addEdit(iSheet.getParent().getLinkInfo().deleteObjectArray(
            iSheet.getAuxSheet(), objs));

      }
      undoable.end();
      return undoable;
   }

   @Override
   public UndoEdit2 addObject(ShapeObject obj) {
      BasicSlide slide = getSlide();
      if (slide == null)
         return null;
      // The edit is built before the object is added, then the slide refreshes the new object.
      UndoEdit2 inserteve = new InsertObjectEdit(slide, obj);
      slide.addObject(obj);
      // 刷新对象
      slide.refresh(obj);
      return inserteve;
   }

   public UndoEdit2 addObject(ShapeObject obj, long pos) {
      return null;
   }

   public UndoEdit2 addObjectToModel(ShapeObject obj, long pos, boolean remove) {
      return null;
   }

   @Override
   public UndoEdit2 insertObject(int idx, ShapeObject obj, int row) {

      if (obj == null) {

         return null;

      }

      BasicSlide slide = getSlide();

      if (slide == null) {

         return null;

      }

      if (idx == -1) {

         idx = slide.getObjectCount();

      }

      // Objects without a valid column number are always inserted with row 0.
      if (obj.getColumnNumber() < 0) {

         row = 0;

      }

      InsertObjectEdit inserteve = new InsertObjectEdit(slide, obj, idx,
         row);

      slide.addObject(idx, obj, row);

      return inserteve;

   }

   public UndoEdit2 insertNarration(Slide slide, String path) {
      PGMedia ad;
      ShapeObject sd;
      // Any failure while building the media object or its shape makes the method return null with
      // nothing changed.
      try {

         ad = new PGMedia(path);
         ad.setISheet(getAuxSheet());
         ad.syncImage();
         ad.setNarration(true);
         sd = getMediator().getSolidObject(
            ad);
         SharedAttrLib lib = this.getSharedAttrLib();
         sd.setFillAttLib(FillPaintKit.setFillOn(lib, sd
            .getFillAttRow(), sd.getFillAttLib(), false));
         sd.setLineOtherLib(FillPaintKit.setFillOn(lib, sd
            .getFillAttRow(), sd.getLineOtherLib(), false));

      } catch (Exception ex) {

         return null;

      }
      ad.setAudioImage();
      int iw = ad.getImage().getWidth(null);
      int ih = ad.getImage().getHeight(null);
      if (sd.getObjectType() == 5
         && this.mediator.getView() != null) {
         iw = (int) (iw / this.mediator.getView()
            .getViewScale());
         ih = (int) (ih / this.mediator.getView()
            .getViewScale());
      }
      // Start values come from the slide size in thousandths of a point divided by 750. The icon
      // offset is subtracted using the image size in pixels divided by pixelPerPoint.
      double eadStartX = this.getSlideWidth() / 750.0;
      double eadStartY = this.getSlideHeight() / 750.0;
      float b = Units.pixelPerPoint;
      sd.setBounds((int) ((eadStartX) - (float) iw / b * 2.0f),
         (int) ((eadStartY) - (float) ih / b * 2.0f), (float) iw,
         (float) ih);

      ShapeObject narration = slide.getNarration();

      ECompoundEdit ret = new ECompoundEdit();
      if (narration != null) {

         ShapeObject toRemove = null;
         int objCount = -1;
         // Finds the first media object flagged as narration. Setting i to the count ends the
         // loop; its removal is recorded so undo can restore it.
         for (int i = 0; i < slide.getObjectCount(); i++) {
            toRemove = slide.getObject(i);
            if (toRemove.getObjectType() == 5
               && ((PGMedia) toRemove.getDataByPointer()).isNarration()) {
               objCount = i;
               i = slide.getObjectCount();
            }

         }

         if (objCount != -1) {
            int[] currentList = slide.getObjectList();
            slide.removeObject(toRemove);
            int[] afterList = slide.getObjectList();

            ret
               .addEdit(new DeleteObjectEdit(slide,
                  new ShapeObject[] { toRemove }, currentList, afterList,
                  0));
         }
      }

      slide.setChanged(true);

      InsertObjectEdit inserteve = new InsertObjectEdit(slide, sd);
      slide.addObject(sd);

      // Listeners get type 200 with the new shape after it has been added.
      this.fireObjectChangeEvent(new ObjectChangeEvent(slide,
         200, sd));

      ret.addEdit(inserteve);
      ret.end();
      return ret;
   }

   @Override
   public UndoEdit2 removeObject(ShapeObject obj, int row) {

      int n = getPresentationView().getCurrentFocusView();

      ECompoundEdit edit = new ECompoundEdit();

      // In focus views 2 and 5, animations of the object are deleted too, except for type 20
      // objects.
      if (n == 2
         || n == 5) {

         if (obj != null
            && obj.getObjectType() != 20) {

            edit.addEdit(mediator
               .buildDeleteAnimationEdit(new ShapeObject[] { obj }));

         }

      }

      edit.addEdit(removeObjects(new ShapeObject[] { obj },
         row));

      edit.end();

      return edit;

   }

   public ShapeObject getShapeByID(int id) {

      // Scans all shapes in row 49 of the auxiliary sheet by object ID.
      int len = getAuxSheet().getColumnCount(49);

      for (int i = 0; i < len; i++) {

         ShapeObject shape = (ShapeObject) getAuxSheet().getDoorsUnit(
            49, i);

         if (shape != null) {

            if (shape.getObjectID() == id) {

               return shape;

            }

         }

      }

      return null;

   }

   public int[] getLayers() {

      if (getSlide() != null) {

         int[] temp = new int[getSlide().getObjectCount()];

         for (int i = 0; i < temp.length; i++) {

            // Layers are reported as each object's column number, in object order.
            temp[i] = getSlide().getObject(i).getColumnNumber();

         }

         return temp;

      }
      return null;

   }

   @Override
   public int getLayer(ShapeObject shape) {

      if (getSlide() != null) {

         return getSlide().getObjectIndex(shape);

      }
      return -1;

   }

   public void clearListener() {
      listenerList = null;
   }

   public double getOldShapeWidth() {
      return oldShapeWidth;
   }

   public void setOldShapeWidth(double oldShapeWidth) {
      this.oldShapeWidth = oldShapeWidth;
   }

   /**
    * Helpers by integer slot; slot 0 holds the CommentManager.
    */
   private transient Hashtable<Integer, PgMarker> functions;

   public PgMarker getFun(int idx) {
      if (functions == null) {
         return null;
      }
      if (functions.containsKey(idx)) {
         return functions.get(idx);
      }
      return null;
   }

   public PgMarker register(int idx, PgMarker fun) {
      if (functions == null) {
         functions = new Hashtable<>();
      }
      // The first registration for a slot wins, and the helper already stored is returned.
      if (!functions.containsKey(idx)) {
         functions.put(idx, fun);
      }
      return functions.get(idx);
   }

   public void unRegister(int idx) {
      if (functions == null) {
         return;
      }
      if (functions.containsKey(idx)) {
         functions.remove(Integer.valueOf(idx));
      }
   }

   public CommentManager getCommentHandler() {
      return getCommentHandler(false);
   }

   public CommentManager getCommentHandler(boolean newFun) {
      CommentManager cmm = (CommentManager) getFun(0);
      // A manager is created only when newFun is set, and it is initialised on each access until
      // isInitialized() reports true.
      if (newFun && cmm == null) {
         cmm = new CommentManager(this);
         register(0, cmm);
      }
      if (cmm != null && !cmm.isInitialized()) {
         cmm.initialize();
      }
      return cmm;
   }

   @Override
   public boolean isShowComment() {
      return (shapeTrace & 1) == 0;
   }

   @Override
   public void setShowComment(boolean show) {
      // Showing clears bit 0 with mask 0xfffe, which also keeps only the low 16 bits; hiding sets
      // bit 0.
      shapeTrace = show ? shapeTrace & 0xfffe : shapeTrace | 1;
   }

   public void setBackgroundPaint(Paint ps) {

      backgroundPaint = ps;

   }

   public Paint getBackgroundPaint() {

      return backgroundPaint;

   }

   public int getSelSlideCount() {

      // Without an explicit selection, the current slide counts as one.
      return (selectedSlideIndex == null) ? 1 : selectedSlideIndex.length;

   }

   public void setShowConfig(short[] ids) {
      // Clears the twelve slide-show keys first, so any key missing from ids ends up unset rather
      // than keeping its old value.
      short[] sids = AttrUtil.createIds(12);
      sids[0] = 16053;
      sids[1] = 16054;
      sids[2] = 16055;
      sids[3] = 16056;
      sids[4] = 16057;
      sids[5] = 16058;
      sids[6] = 16059;
      sids[7] = 16060;
      sids[8] = 16095;
      sids[9] = 16096;
      sids[10] = 16097;
      sids[11] = 16098;
      others = AttrUtil.removeAll(others, sids);
      others = AttrUtil.merge(others, ids, false);
   }

   public short[] getShowConfig() {
      return null;
   }

   @Override
   public void delTextSyscAnimation(Slide2 slide, Vector<ShapeObject> objects) {
      getMediator().removeParagraphAnimations((BasicSlide) slide, objects);
   }

   public float getVerSplitScale() {

      return vSplitScale;

   }

   public void setVerSplitScale(float scale) {

      vSplitScale = scale;

   }

   public boolean isShowGuide() {
      return PgDefaults.isOption18Item5Set();
   }

   public void setShowGuide(boolean ret) {
      PgDefaults.setOption18Item5(ret);
   }

   public void setGridSpace(float space) {

      others = AttrUtil.setFloat(others, 16049, space, false);

   }

   public void setShowGrid(boolean ret) {
      PgDefaults.setOption18Item4(ret);
   }

   public int getVivoQuickLayoutSize() {
      return this.getPresentationView().getNormalView()
         .getVivoQuickLayoutSize();
   }

   public int getOutlineViewSize() {
      return this.getPresentationView().getNormalView().getOutlineViewSize();
   }

   /**
    * 记录最近访问的幻灯片，记满后精简最早访问的一张
    */
   public class RecentSlides {

      /**
       * Four recent slide IDs, oldest at position 0 and newest at 3; -1 marks an empty slot.
       */
      protected int[] slideIds;

      public RecentSlides() {
         super();
         slideIds = new int[4];
         Arrays.fill(slideIds, -1);
         // Starts as {-1, -1, -1, 0}.
         slideIds[slideIds.length - 1] = 0;
      }

      /**
       * 记录幻灯片
       */
      public void recordSlide(int id) {
         // An ID already listed moves to the end. A new ID is appended after shifting left. When
         // no slot is empty, the oldest slide is slimmed first. For example, {5,6,7,8} recording 6
         // gives {5,7,8,6}; recording 9 slims slide 5 and gives {7,8,6,9}.
         boolean flag = false;

         int found = -1;

         for (int i = 0; i < slideIds.length; i++) {

            if (slideIds[i] == -1) {

               flag = true;

            }

            if (slideIds[i] == id) {

               found = i;
               break;

            }

         }

         if (found >= 0) {

            if (found == slideIds.length - 1) {

               return;

            }

            for (int i = found; i < 3; i++) {

               slideIds[i] = slideIds[i + 1];

            }

            slideIds[3] = id;

            return;

         }

         if (!flag) {

            slimSlide(slideIds[0]);

            collectImagePaths();

         }

         for (int i = 0; i < 3; i++) {

            slideIds[i] = slideIds[i + 1];

         }

         slideIds[3] = id;

      }

      private void collectImagePaths() {

         Hashtable<String, Integer> temp = new Hashtable<>();

         // Slot 0 is skipped because it is about to be dropped. Slots whose slide no longer exists
         // are reset to -1.
         for (int i = 1; i < slideIds.length; i++) {

            BasicSlide slide = getSlideByID_2(slideIds[i]);

            if (slide != null) {

               temp = slide.getUseImagesPath(temp);

            } else {

               slideIds[i] = -1;

            }

         }

      }

      /**
       * 精简幻灯片
       */
      protected void slimSlide(int id) {
         // Slimming is skipped when no slide with that ID remains.
         BasicSlide slide = getSlideByID_2(id);
         if (slide != null) {
            slide.slim();
         }
      }

   }

   public HandoutMaster getHandoutMaster_2() {

      HandoutMaster master = (HandoutMaster) iSheet
         .getDoorsUnit(100, 1);

      return master;

   }

   public Slide2 getHandoutMaster() {
      return this.getHandoutMaster_2();
   }

   @Override
   public NoteMaster getNoteMaster() {

      // Re-reads row 103, column 0 on every call and updates the cached field.
      noteMaster = (NoteMaster) iSheet
         .getDoorsUnit(103, 0);

      return noteMaster;

   }

   public NoteMaster requestNoteMaster_2() {

      noteMaster = (NoteMaster) iSheet
         .getDoorsUnit(103, 0);

      // A missing note master is created and stored. An existing one gets its slide-preview holder
      // pointed at the first main master.
      if (noteMaster == null) {

         noteMaster = new NoteMaster();

         iSheet.setDoorsUnit(103, 0, noteMaster);

         noteMaster.setParent(this);

         noteMaster.setSheet(iSheet);

         noteMaster.create();

      } else {
         ShapeObject slideHolder = noteMaster
            .getHolder(4);
         if (slideHolder != null) {
            ((SlidePreview) slideHolder.getDataByPointer())
               .setSlide(getMainMaster_2(0));
         }

      }

      return noteMaster;

   }

   public Slide2 requestNoteMaster() {
      return this.requestNoteMaster_2();
   }

   public HandoutMaster requestHandoutMaster_2() {

      // Created and stored at row 100, column 1 when missing.
      handoutMaster = (HandoutMaster) iSheet
         .getDoorsUnit(100, 1);

      if (handoutMaster == null) {

         handoutMaster = new HandoutMaster(this);

         iSheet.setDoorsUnit(100, 1, handoutMaster);

         handoutMaster.setSheet(iSheet);

         handoutMaster.create();

      }

      return handoutMaster;

   }

   public Slide2 requestHandoutMaster() {

      return this.requestHandoutMaster_2();

   }

   public void setEditFlag(boolean flag) {
      if (iSheet == null)
         return;
      // Both the main sheet and its auxiliary sheet are flagged.
      iSheet.mustSave(flag);
      iSheet.getAuxSheet().mustSave(flag);
   }

   public SlideMaster getSlideMaster(int indexs) {

      // Finds the indexs-th slide master, 0-based, counting model type 0 entries. If the entry at
      // that count is not a slide master, the next entry is returned. With {S0, T, S1} and indexs
      // 1, position 1 is T, so S1 is returned.
      int slideMasterCounts = 0;

      for (int i = 0; i < this.getMainMasterCount(); i++) {

         if (slideMasterCounts == indexs) {

            MainMaster master = this.getMainMaster_2(i);

            if (master.getModelType() == 0) {

               return (SlideMaster) master;

            }

            return (SlideMaster) this
               .getMainMaster_2(i + 1);

         }

         if (this.getMainMaster_2(i).getModelType() == 0) {

            slideMasterCounts += 1;

         }

      }

      return null;

   }

   public TitleMaster getTitleMaster(int indexs) {

      // The count rises before the comparison, so indexs is 1-based: with {S, T}, indexs 1 returns
      // T.
      for (int i = 0, titleMasterCounts = 0; i < this.getMainMasterCount(); i++) {

         if (this.getMainMaster_2(i).getModelType() == 1) {

            titleMasterCounts += 1;

         }

         if (titleMasterCounts == indexs) {

            MainMaster master = this.getMainMaster_2(i);

            if (master.getModelType() == 1) {

               return (TitleMaster) master;

            }

         }

      }

      return null;

   }

   public int getSlideMasterIndex(MainMaster mmaster) {

      // A title master is counted as its pair. The result is the display position minus the title
      // masters seen so far, or 0 when the master is not listed.
      if (mmaster.isTitleMaster()) {

         mmaster = mmaster.getPairMaster();

      }

      int titleCount = 0;

      for (int i = 0; i < getMainMasterCount(); i++) {

         MainMaster master = getMainMaster_2(i);

         if (master.isTitleMaster()) {

            titleCount++;

         }

         if (master == mmaster) {

            return i - titleCount;

         }

      }

      return 0;

   }

   public int getSlideMasterCount() {

      int mainMasterCount = getMainMasterCount();

      // The first entry always counts as one slide master; from position 1 on, only model type 0
      // entries are added.
      int slideMasterCount = 1;

      for (int i = 1; i < mainMasterCount; i++) {

         if (this.getMainMaster_2(i).getModelType() == 0) {

            slideMasterCount += 1;

         }
      }

      return slideMasterCount;

   }

   public CustomShowList getCustomList() {

      // Built lazily over the auxiliary sheet.
      if (customShowList == null) {

         customShowList = new CustomShowList(iSheet.getAuxSheet());

      }

      return customShowList;

   }

   public boolean isFromPpt() {

      return fromPpt == PPT;

   }

   public void setFromPpt() {

      this.fromPpt = PPT;

   }

   /**
    * 判断文档是否从UOF转换过来
    */
   public boolean isFromUOF() {
      return fromPpt == UOF;
   }

   /**
    * 设置文档是从UOF转换过来
    */
   public void setFromUOF() {
      fromPpt = UOF;
   }

   /**
    * 非转换文件，新建或者直接打开
    */
   public void setNormal() {

      fromPpt = NORMAL;

   }

   public boolean isFromEio124() {

      return fromPpt == EIO124;

   }

   public void setFromEio124() {

      this.fromPpt = EIO124;

   }

   public void setDefaultColor(int color) {
      this.color_model = color;
   }

   @Override
   public int getDefaultColor() {
      return this.color_model;
   }

   @Override
   public int getOutlineTabIndex() {
      return outlineTabIndex;
   }

   @Override
   public int getOutlineRow() {
      return outlineRow;
   }

   public int getOutlineParaRow() {
      return outlineRow + 10;
   }

   public void setCollectAddObj(boolean noCollectAddObj) {
      // true starts, or empties, the collecting list; false discards it.
      if (noCollectAddObj) {
         if (this.objcontain != null) {
            this.objcontain.clear();
         } else {
            this.objcontain = new ArrayList<>();
         }
      } else {
         if(this.objcontain != null){
            this.objcontain.clear();
            this.objcontain = null;
         }else{
            return;
         }
      }
   }

   public ArrayList<ShapeObject> getObjContain(){
      return this.objcontain;
   }

   private transient ArrayList<ShapeObject> objcontain;

   public int getOldColorMode() {
      return oldColorMode;
   }

   public void setOldColorMode(int oldColorMode) {
      this.oldColorMode = oldColorMode;
   }

   public void setOldAlpha(int oldAlpha) {
      this.oldAlpha = oldAlpha;

   }

   public int getOldAlpha() {
      return this.oldAlpha;

   }

   public void setOldPaintType(int pain) {
      this.oldPaintType = pain;
   }

   public int getOldPaintType() {
      return oldPaintType;
   }

   public void setOldPicStretchR(float f) {
      this.oldPicStretchR = f;

   }

   public float getOldPicStretchR() {
      return this.oldPicStretchR;

   }

   public int getOldOption() {
      return this.oldOption;
   }

   public void setOldOption(int option) {
      this.oldOption = option;
   }

   public int getOldFillType() {
      return this.oldFillType;
   }

   public void setOldFillType(int fillType) {
      this.oldFillType = fillType;
   }

   public boolean getOldHasFill() {
      return this.oldHasFill;
   }

   public void setOldHasFill(boolean hasFill) {
      this.oldHasFill = hasFill;
   }

   public void setOldPicStretchUp(float oldPicStretchUp) {
      this.oldPicStretchUp = oldPicStretchUp;
   }

   public float getOldPicStretchUp() {
      return this.oldPicStretchUp;
   }

   public void setOldPath(String oldpath) {
      this.oldPath = oldpath;
   }

   public String getOldPath() {
      return this.oldPath;
   }

   public void setOldPicStretchDown(float oldPicStretchDown) {
      this.oldPicStretchDown = oldPicStretchDown;
   }

   public float getOldPicStretchDown() {
      return this.oldPicStretchDown;
   }

   public void setOldPicStretchL(float oldPicStretchL) {
      this.oldPicStretchL = oldPicStretchL;
   }

   public float getOldPicStretchL() {
      return this.oldPicStretchL;
   }

   @Override
   public void applyAutoShapeStyle(TextObjectEditor target) {
      PasteLinkHelper.refreshObjectLayout(target);
   }

   @Override
   public Object call(int type, Object param) {
      return null;
   }

   @Override
   public ListLevel getBulletSetting() {
      return pbullet;
   }

   @Override
   public void setBulletSetting(ListLevel setting) {
      // Stores a clone, so later changes to the caller's object do not reach this model.
      pbullet = setting == null ? null : (ListLevel) setting.clone();
   }

   @Override
   public ListLevel getNumberSetting() {
      return pnumber;
   }

   @Override
   public void setNumberSetting(ListLevel setting) {
      pnumber = setting == null ? null : (ListLevel) setting.clone();
   }

   @Override
   public int getCurrentFocusView() {
      return pView.getCurrentFocusView();
   }

   public SharedAttrLib getSharedAttrLib() {
      if (iSheet != null) {
         return iSheet.getParent().getSharedAttrLib();
      }
      return null;
   }

   public int getSortAnimationType(int idx) {
      if (idx < getSlideCount() && idx >= 0) {
         getSlide(idx).getText();
      }
      return -1;
   }

   public int getSortTransitionAftertime(int idx) {
      return -1;
   }

   public int getSortTransitionType(int idx) {
      return -1;
   }

   /**
    * True only when an undo manager exists and its flag 1 is not set.
    */
   public boolean getUndoFlag() {
      if (pView != null) {
         PUndoManager manager = pView.getUndoManager();
         if (manager != null && !manager.getFlag(1)) {
            return true;
         }
      }
      return false;
   }

   public boolean isBrowseSlide() {
      return pView.isBrowseSlide();
   }

   public void pgGoto(HyperLink link) {
      PgModelUtil.gotoHyperLink(link);
   }

   public void paintHeaderFooter(com.android.java.awt.Graphics2D g, ShapeObject shape, String[] texts, double x, double y,
      Point2D origin) {
      SlideView.paintHeaderFooterObject(g, shape, texts, x, y, origin);
   }

   public void paintHeaderFooter(com.android.java.awt.Graphics2D g, ShapeObject shape, String[] texts, double x, double y,
      Point2D origin, int type, boolean print) {
      SlideView.paintHeaderFooterText(g, shape, texts, x, y, origin, type, print);
   }

   @Override
   public void setObjectID(ShapeObject shape) {
      // Object IDs are taken from the shape's column number.
      shape.setObjectID(shape.getColumnNumber());
   }

   public void setMediator(PresentationMediator mediator) {
      this.mediator = mediator;
   }

   @Override
   public PresentationMediator getMediator() {
      return mediator;
   }

   public void setPresentationView(PresentationView view) {
      this.pView = view;
   }

   @Override
   public PresentationView getPresentationView() {
      return pView;
   }

   public ImageLib getImageLib() {
      if (imageLib == null) {
         // Uses the shared ImageLib instance, which dispose() releases.
         imageLib = ImageLib.getInstance();
      }
      return imageLib;
   }

}
