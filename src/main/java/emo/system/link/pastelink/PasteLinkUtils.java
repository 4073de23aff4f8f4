/*
 * Provides the static helpers behind paste-as-link: choosing per-application decoders and shape
 * handlers, pasting a copied range either as a live link record or as a rendered picture, and
 * building the compound undo edits for linking, unlinking, restoring and deleting link objects.
 * renderLinkImage paints a shape into an image while temporarily changing its attributes.
 * renderLinkPicture turns that image into a Picture stored on the shape or in its sheet, and the
 * paste methods call it after attaching range link data, then detach that data again. Other
 * helpers locate link objects, binders and text views through DoorsRegistry and the link sheets.
 * When a binder is saved, pasteLinkUpdate rewrites the source-binder cells of those link sheets.
 * Static fields hold the lazily filled handler caches, the text-view cache and the currently
 * selected link and index, which selectLinkPosition sets and getAllLinkObjects reads.
 */
package emo.system.link.pastelink;

import android.graphics.Canvas;

import com.android.java.awt.Graphics;
import com.android.java.awt.GraphicsUtil;
import com.android.java.awt.Point;
import com.android.java.awt.Rectangle;
import com.android.java.awt.geom.Point2D;
import com.android.java.awt.image.BufferedImage;

import app.autosave.RealTimeSaver;
import app.chart.ChartObject;
import app.chart.ChartView;
import app.content.ContentHolder;
import app.editor.EditorController;
import app.editor.ShapeEditor;
import app.editor.ShapeObject;
import app.editor2.TextObjectEditor;
import doc.model.api.Document2;
import app.util.AwManager;

import emo.commonkit.AttributeChecker;
import emo.commonkit.ClassFactory;
import emo.commonkit.FillPaintKit;
import emo.commonkit.caption.HyperLink;
import emo.commonkit.image.ImageToFile;
import emo.commonobj.Picture;
import emo.commonpg.PGRenderUtils;
import emo.doors.AttrUtil;
import emo.doors.DoorsRegistry;
import emo.doors.DoorsSheet;
import emo.doors.DoorsWorkbook;
import emo.doors.SheetContainer;
import emo.doors.undo.ECompoundEdit;
import emo.simpletext.model.undo.UndoEdit2;
import emo.interfaces.pg.SlideEditorHost;
import emo.interfaces.pg.Slide2;
import emo.interfaces.ss.LinkRangeModel;
import emo.interfaces.ss.PivotCellProvider;
import emo.interfaces.ss.SpreadsheetBook;
import emo.interfaces.ss.Worksheet;
import emo.main.MainApp;
import emo.simpletext.control.SimpleTextView;
import emo.simpletext.control.TextControl;
import emo.simpletext.model.ElementFactory;
import emo.system.link.ClipItem;
import emo.system.link.ClipboardHelper;

import java.io.File;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Every member is static, so the caches and the selection state below are shared by all callers in
 * the process.
 */
public class PasteLinkUtils {
   /**
    * Changed only through setLinkPasting and read through isLinkPasting.
    */
   private static boolean linkPasting;
   /**
    * Set by selectLinkPosition to the last shape it got whose link row is 79, and used there to
    * find that shape's paste link and its index.
    */
   private static ShapeObject currentLinkShape;
   /**
    * Written by setSelectedLink, which selectLinkPosition calls with the paste link it finds;
    * getAllLinkObjects compares each target link against it.
    */
   private static DocumentLinkable selectedLink;
   /**
    * Created on first use inside the synchronized getLinkObjDecoder; one entry per application
    * type that has been asked for and loaded.
    */
   private static Hashtable<Integer, LinkFactory> decoders;
   /**
    * The position in the selected paste link's position list that holds currentLinkShape's object
    * ID; left unchanged when that ID is not in the list.
    */
   private static int linkIndex;
   /**
    * Filled lazily by the synchronized getLinkShapeHandler, with one handler per application type,
    * in the same way as decoders.
    */
   private static Hashtable<Integer, LinkShapeHandler> shapeHandlers;
   /**
    * Searched from the end by findTextView for text sheets (kind 1), which drops entries whose
    * document or sheet is gone; getLinkCache hands out this same vector.
    */
   private static Vector<SimpleTextView> textViews;

   // Decoders are loaded by class name and cached per application type (0 spreadsheet, 1 text, 2 presentation).
   public static synchronized LinkFactory getLinkObjDecoder(int appType) {
      // The map is created lazily, and the method holds the class lock, so two threads cannot each
      // create a table and lose entries.
      if (decoders == null) {
         decoders = new Hashtable<>();
      }

      LinkFactory decoder = decoders.get(appType);
      if (decoder == null) {
         Object instance;
         if (appType == 0) {
            instance = ClassFactory.newInstance("emo.ss.pastelink.SSLinkObjDecoder");
         } else if (appType == 1) {
            instance = ClassFactory.newInstance("emo.wp.pastelink.WPLinkObjDecoder");
         } else {
            // Any type other than 0, 1 or 2 returns null at once and nothing is cached, so later
            // calls with that type take the same path again.
            if (appType != 2) {
               return null;
            }

            instance = ClassFactory.newInstance("emo.pg.pastelink.PGLinkObjDecoder");
         }

         // The decoder is cached before it is returned, so the class is loaded by name only once
         // per application type.
         decoder = (LinkFactory)instance;
         decoders.put(appType, decoder);
      }

      return decoder;
   }

   // Shape handlers are loaded by class name and cached per application type (0 spreadsheet, 1 text, 2 presentation).
   public static synchronized LinkShapeHandler getLinkShapeHandler(int appType) {
      // Created lazily under the class lock, as in getLinkObjDecoder.
      if (shapeHandlers == null) {
         shapeHandlers = new Hashtable<>();
      }

      LinkShapeHandler handler = shapeHandlers.get(appType);
      if (handler == null) {
         Object instance;
         if (appType == 0) {
            instance = ClassFactory.newInstance("emo.ss.pastelink.SSLinkShapeHandler");
         } else if (appType == 1) {
            instance = ClassFactory.newInstance("emo.wp.pastelink.WPLinkShapeHandler");
         } else {
            // Types outside 0 to 2 get null and are not cached; callers such as getPgLinkShape and
            // findTextView check for null before using the handler.
            if (appType != 2) {
               return null;
            }

            instance = ClassFactory.newInstance("emo.pg.pastelink.PGLinkShapeHandler");
         }

         handler = (LinkShapeHandler)instance;
         shapeHandlers.put(appType, handler);
      }

      return handler;
   }

   public static EditorController getCurrentMediator(String binderName, int sheetId) {
      // Resolves to whatever mediator MainApp reports as active at the moment of the call.
      return MainApp.getInstance().getActiveMediator();
   }

   public static BufferedImage renderLinkImage(Canvas canvas, ShapeObject shape, ShapeEditor newLinkData, boolean simplePaint) {
      if (shape == null) {
         return null;
      } else {
         shape.setTextSize(null);
         // The float size is cast to int before abs, so fractions are dropped first: a width of
         // 120.6 becomes 120 and a width of -50.9 becomes 50.
         int width = Math.abs((int)shape.getWidth());
         int height = Math.abs((int)shape.getHeight());
         // One pixel is added to each side so the right and bottom edges fit. A size of 0 or less
         // still gives a 1-pixel image, so the BufferedImage is never built with a zero dimension.
         // Example: width 120 gives imageWidth 121, and width 0 gives 1.
         int imageWidth = width <= 0 ? 1 : width + 1;
         int imageHeight = height <= 0 ? 1 : height + 1;
         Point2D center = shape.getFinalCenterPoint(1.0D, 1.0D, null);
         // The origin moves the shape's top-left corner (center minus half the size) to image
         // point 0,0. Example: center (300, 200) with size 120 by 80 gives a top-left of (240,
         // 160) and an origin of (-240, -160).
         Point origin = new Point(-((int)(center.getX() - (double)(shape.getWidth() / 2.0F))), -((int)(center.getY() - (double)(shape.getHeight() / 2.0F))));
         // Widths are capped at 10000 and heights at 100000; whatever lies beyond the cap falls
         // outside the image and is not drawn.
         if (imageWidth > 10000) {
            imageWidth = 10000;
         }

         if (imageHeight > 100000) {
            imageHeight = 100000;
         }

         BufferedImage image = new BufferedImage(imageWidth, imageHeight, 2);
         Graphics graphics = image.getGraphics();
         GraphicsUtil.fillBackground(graphics, 0, 0, imageWidth, imageHeight);
         ShapeEditor oldLinkData = shape.getLinkData();
         if (newLinkData != null) {
            shape.setLinkData(newLinkData);
         }

         // Fill flags and rotation are cleared for painting and restored afterwards.
         boolean lineFlag = FillPaintKit.isFillOn(shape.getShareAttLib(), shape.getFillAttRow(), shape.getLineOtherLib());
         boolean fillFlag = FillPaintKit.isFillOn(shape.getShareAttLib(), shape.getFillAttRow(), shape.getFillAttLib());
         ShapeEditor content = shape.getDataByPointer();
         // Only non-chart content has its line and fill turned off for the paint. A chart keeps
         // both and is marked as an image instead, and that mark is left in place after painting.
         if (!(content instanceof ChartObject)) {
            shape.setLineOtherLib(FillPaintKit.setFillOn(shape.getShareAttLib(), shape.getFillAttRow(), shape.getLineOtherLib(), false));
            shape.setFillAttLib(FillPaintKit.setFillOn(shape.getShareAttLib(), shape.getFillAttRow(), shape.getFillAttLib(), false));
         } else {
            ((ChartObject)content).setIsImage(true);
            // For a link chart painted with chart link data, the displayed chart takes its index
            // and sheet from the source chart before the paint.
            if (shape.isLinkChartType() && shape.getDataByPointer() instanceof ChartObject && newLinkData instanceof ChartObject) {
               ChartObject sourceChart = (ChartObject)newLinkData;
               ChartObject targetChart = (ChartObject)shape.getDataByPointer();
               targetChart.setIndex(sourceChart.getIndex());
               targetChart.setISheet(sourceChart.getISheet());
            }
         }

         float rotateAngle = shape.getRotateAngle();
         shape.setRotateAngle(0.0F);
         shape.setThreeDAttLib(AttributeChecker.setThreeDOn(shape.getShareAttLib(), shape.getThreeDAttRow(), shape.getThreeDAttLib(), false));
         PasteLinkFlags.setBuilding(true);
         SimpleTextView textView = null;
         boolean wrapState = false;
         ShapeEditor textContent = shape.getDataByPointer();
         // Text content (type 7) is painted with its adjust-width mark off (AW manager invalid). The previous
         // state is kept so the view's own setting survives.
         if (textContent != null && textContent.getContentType() == 7) {
            SimpleTextView word = ((TextObjectEditor)textContent).getEWord();
            if (word != null) {
               textView = word;
               wrapState = word.getAWManager().isInvalid();
               word.getAWManager().setInvalid(true);
            }
         }

         // Both overloads paint at scale 1.0 from the origin computed above; the longer one is
         // used when simplePaint is false, as renderLinkPicture requests.
         if (simplePaint) {
            shape.paint(graphics, 1.0D, 1.0D, origin, true, false);
         } else {
            shape.paint(graphics, 1.0D, 1.0D, origin, true, false, 0, 0, false);
         }

         if (textView != null) {
            textView.getAWManager().setInvalid(wrapState);
         }

         PasteLinkFlags.setBuilding(false);
         // The restores come in reverse order of the changes: line and fill flags, then rotation,
         // then the original link data. The shape therefore leaves in the state it came in, apart
         // from the 3D attribute and the chart image mark.
         shape.setLineOtherLib(FillPaintKit.setFillOn(shape.getShareAttLib(), shape.getFillAttRow(), shape.getLineOtherLib(), lineFlag));
         shape.setFillAttLib(FillPaintKit.setFillOn(shape.getShareAttLib(), shape.getFillAttRow(), shape.getFillAttLib(), fillFlag));
         shape.setRotateAngle(rotateAngle);
         shape.setLinkData(oldLinkData);
         return image;
      }
   }

   public static SlideEditorHost getPgLinkShape(ShapeObject shape) {
      if (shape == null) {
         return null;
      } else {
         // The presentation handler (type 2) is asked with action 9 and the shape's sheet. A shape
         // with no sheet, or a handler that cannot be loaded, gives null.
         DoorsSheet sheet = shape.getCellObjectSheet();
         if (sheet != null) {
            LinkShapeHandler handler = getLinkShapeHandler(2);
            if (handler != null) {
               return (SlideEditorHost)handler.handleLinkShape(9, sheet, shape);
            }
         }

         return null;
      }
   }

   public static ShapeObject findLinkObject(DoorsSheet sheet, int objectId) {
      // A linear scan of the objects in row 49 that returns the first ShapeObject with the given
      // ID whose application type is not 3. The sheet must not be null.
      int count = sheet.getColumnCount(49);

      for(int i = 0; i < count; ++i) {
         Object cellObject = sheet.getCellObject(49, i);
         if (cellObject instanceof ShapeObject) {
            ShapeObject shape = (ShapeObject)cellObject;
            if (shape.getObjectID() == objectId && shape.getApplicationType() != 3) {
               return shape;
            }
         }
      }

      return null;
   }

   public static ShapeObject findLinkObjectByBinder(String binderName, int sheetIndex, int objectId) {
      // The binder is looked up by name and the sheet by position. A binder or sheet that is not
      // found gives null, as does an ID with no match.
      DoorsWorkbook binder = DoorsRegistry.findBook(binderName);
      if (binder != null) {
         DoorsSheet sheet = binder.getSheetByIndex(sheetIndex);
         if (sheet != null) {
            return findLinkObject(sheet, objectId);
         }
      }

      return null;
   }

   private static int getLinkSheetId(DocumentLink link) {
      // The sheet ID comes from the CellAddress2 stored in column 1 of the link's row in its
      // binder's link-manager sheet. A missing binder or an empty cell gives -1, which both
      // contains helpers treat as no match.
      DoorsWorkbook binder = link.getBinder();
      if (binder == null) {
         return -1;
      } else {
         int row = link.getRow();
         PasteLinkSheet linkManager = binder.getLinkManager();
         DoorsSheet linkSheet = linkManager.getSheet();
         CellAddress2 unit = (CellAddress2)linkSheet.getDoorsUnit(row, 1);
         return unit == null ? -1 : unit.getSheetID();
      }
   }

   public static int getPasteLinkType() {
      // Codes: 0 for an empty clipboard, and -1 when there is no assistant or nothing below
      // matches. Otherwise the code depends on the assistant type and kind. Example: a type 2
      // assistant of kind 8 gives 11, one of kind 0 gives 5, one of kind 7 gives 0, and any other
      // kind falls out of the switch to -1.
      ClipItem item = ClipboardHelper.getCurrentItem();
      if (item == null) {
         return 0;
      } else {
         ContentHolder assistant = item.getAssistant();
         if (assistant == null) {
            return -1;
         } else {
            switch(assistant.getType()) {
            case 0:
               if (assistant.isType(0)) {
                  // Either a copied object of type 3 or a first root entry of 65536 makes it 3.
                  // The root check indexes getRoots()[0][0][1] directly, so non-null roots must
                  // have at least that many entries.
                  if (item.getCopyObj() != null && item.getCopyObj().getObjectType() == 3) {
                     return 3;
                  }

                  if (item.getRoots() != null && item.getRoots()[0][0][1] == 65536) {
                     return 3;
                  }

                  return 5;
               }

               // A type 0 assistant of kind 2 gives -9, and any other kind except 0 gives 9.
               if (assistant.isType(2)) {
                  return -9;
               }

               return 9;
            case 1:
               return assistant.isType(0) ? 5 : 0;
            case 2:
               if (assistant.isType(8)) {
                  return 11;
               }

               if (assistant.isType(0)) {
                  return 5;
               }

               if (assistant.isType(7)) {
                  return 0;
               }
            }

            return -1;
         }
      }
   }

   public static boolean hasOpenBinderLinks() {
      // Passing null excludes no binder, so the result is true as soon as any registered binder
      // has a target link.
      return hasLinkedBinderOtherThan(null);
   }

   public static boolean hasLinkedBinderOtherThan(DoorsWorkbook excluded) {
      // Binders are compared with the excluded one by reference. Each binder must have a link
      // manager, because hasAnyTargetLink is called on it directly.
      Vector binders = DoorsRegistry.getBooks();
      if (binders != null && binders.size() > 0) {
         for(int i = 0; i < binders.size(); ++i) {
            if (binders.get(i) != excluded && ((DoorsWorkbook)binders.get(i)).getLinkManager().hasAnyTargetLink()) {
               return true;
            }
         }
      }

      return false;
   }

   public static boolean isSheetLinkable(DoorsSheet sheet) {
      DoorsWorkbook parent = null;
      if (sheet != null) {
         parent = sheet.getParent();
      }

      if (parent != null) {
         sheet.getAppType();
      }

      return false;
   }

   private static boolean containsSheetId(LinkRangeModel range, int[] sheetIds) {
      // Null or empty arrays and a range with sheet ID -1 give false; otherwise any matching entry
      // gives true. Example: IDs {3, 7} with range sheet 7 gives true.
      if (sheetIds != null && sheetIds.length != 0) {
         int sheetId = range.getSheetID();
         if (sheetId == -1) {
            return false;
         } else {
            for(int i = sheetIds.length - 1; i >= 0; --i) {
               if (sheetIds[i] == sheetId) {
                  return true;
               }
            }

            return false;
         }
      } else {
         return false;
      }
   }

   private static boolean containsBinderSheet(DocumentLink link, int[] sheetIds) {
      // The same membership test as containsSheetId, but the sheet ID is looked up through the
      // link's row in its binder's link sheet.
      if (sheetIds != null && sheetIds.length != 0) {
         int sheetId = getLinkSheetId(link);
         if (sheetId == -1) {
            return false;
         } else {
            for(int i = sheetIds.length - 1; i >= 0; --i) {
               if (sheetIds[i] == sheetId) {
                  return true;
               }
            }

            return false;
         }
      } else {
         return false;
      }
   }

   public static boolean isEmbeddedLink(Object object) {
      // Only Link objects of types 3, 11 or 9 count. Null or any other object fails the instanceof
      // test and gives false.
      if (object instanceof Link) {
         int linkType = ((Link)object).getLinkType();
         if (linkType == 3 || linkType == 11 || linkType == 9) {
            return true;
         }
      }

      return false;
   }

   public static boolean isValidLinkTarget(ShapeObject shape) {
      // The shape must sit in link row 79 with a column above 0 that is not Integer.MAX_VALUE.
      // Example: column 0 or MAX_VALUE gives false, and column 4 gives true.
      if (shape != null && shape.getLinkRow() == 79) {
         int linkCol = shape.getLinkCol();
         if (linkCol > 0 && linkCol != Integer.MAX_VALUE) {
            return true;
         }
      }

      return false;
   }

   public static void checkFileExists(String fileName) {
      // Null or empty names do nothing, and the method returns as soon as a binder with that name
      // is registered.
      if (fileName != null && fileName.length() != 0) {
         DoorsWorkbook binder = DoorsRegistry.findBook(fileName);
         if (binder != null) {
            return;
         }

         File file = new File(fileName);
         file.exists();
      }

   }

   public static boolean isLinkTypeAllowed(Object object) {
      // Any DocumentLinkable passes unless its link type is 6 or 7; non-linkables and null give
      // false.
      if (object instanceof DocumentLinkable) {
         int linkType = ((DocumentLinkable)object).getLinkType();
         if (linkType != 7 && linkType != 6) {
            return true;
         }
      }

      return false;
   }

   public static UndoEdit2 createLinkUndoEdit(Canvas canvas, ShapeObject source, ShapeObject target, BufferedImage image) {
      if (source != null && target != null) {
         // Both link records use type 3. The SheetLink describes the source shape's sheet and ID,
         // and the PasteLink describes the target's.
         SheetLink sheetLink = new SheetLink(source.getCellObjectSheet(), source.getObjectID(), 3);
         PasteLink pasteLink = new PasteLink(target.getCellObjectSheet(), target.getObjectID(), 3);
         // The target's object type and content are captured before anything below changes them,
         // so the LinkUndoEdit can hold both the before and after states.
         int oldObjectType = target.getObjectType();
         ChartObject linkedChart = null;
         ShapeEditor oldContent = target.getDataByPointer();
         ShapeEditor sourceContent = source.getDataByPointer();
         // Only chart sources are wired here. The source's linked application chart takes the
         // linked view, and the source chart registers that view so both ends share it. A
         // non-chart source leaves linkedChart null.
         if (sourceContent instanceof ChartObject) {
            ChartObject sourceChart = (ChartObject)sourceContent;
            linkedChart = sourceChart.getLinkIApplicationChart();
            ChartView chartView = linkedChart.getLinkIVChart();
            linkedChart.setIVChart(chartView);
            sourceChart.addLinkChart(chartView);
            // A target that shows its link as an icon (value 1) and has a supplied image is
            // resized to the image and gets a rendered Picture. Otherwise the linked chart becomes
            // the target's content.
            if (image != null && target.getIsShowIcon() == 1) {
               target.setSize(image.getWidth(), image.getHeight());
               renderLinkPicture(canvas, target, image, false);
            } else {
               target.setDataByPointer((ShapeEditor)linkedChart);
            }
         }

         ECompoundEdit edit = new ECompoundEdit();
         DoorsSheet sheet = target.getCellObjectSheet();
         if (sheet != null) {
            // Link cells are updated in the target sheet's binder first, and then the LinkUndoEdit
            // is added; end() closes the compound edit so no more edits join it.
            edit.addEdit(sheet.getParent().getLinkInfo().updateLinkCells(sheet, sheetLink, pasteLink, source, target));
         }

         int newObjectType = target.getObjectType();
         edit.addEdit(new LinkUndoEdit(target, oldContent, linkedChart, oldObjectType, newObjectType, -1, 79, false));
         edit.end();
         return edit;
      } else {
         return null;
      }
   }

   public static void navigateHyperlink(HyperLink link) {
      if (link == null) {
         return;
      }

      DoorsSheet auxSheet = link.getSheet().getAuxSheet();
      if (auxSheet == null) {
         return;
      }

      // The hyperlink type is used as the column in row 79 of the hyperlink sheet's auxiliary
      // sheet. link.getSheet() must not be null.
      Object cellObject = auxSheet.getCellObject(79, link.getHyperlinkType());
      if (cellObject instanceof DocumentLinkable) {
         DocumentLinkable linkable = (DocumentLinkable)cellObject;
         // When the linkable names a project, its binder (found through the file check) and its
         // sheet must both exist; otherwise the error key is shown and no navigation happens.
         // Linkables without a project name skip both checks.
         if (linkable.getProjectName() != null) {
            SheetContainer container = findBinderByName(linkable.getProjectName());
            if (container == null) {
               AwManager.showErrorKey("w10705");
               return;
            }

            if (container.getDoorsSheet(linkable.getSheetID()) == null) {
               AwManager.showErrorKey("w10705");
               return;
            }
         }

         linkable.goTo(0);
      }
   }

   public static void pasteLinkRange(Canvas canvas, ClipItem item, SimpleTextView view, int row, int col, long position) {
      if (item != null && view != null) {
         view.setPauseEvent(true);
         Document2 document = view.getDocument();
         int sheetKind = AttrUtil.getSheetAppType(item.getSourceSheetID());
         ShapeObject activeObject = getActiveLinkObject();
         int objectType = -1;
         if (activeObject != null) {
            objectType = activeObject.getObjectType();
         }

         // A live link is made only when the document sheet's ID is not 265537, the source sheet
         // kind is not 23 or 24, and any text object being edited is not of type 10 or 23. Any of
         // these cases falls back to pasting a rendered picture.
         if (document.getSysSheet().getID() != 265537 && sheetKind != 23 && sheetKind != 24 && objectType != 10 && objectType != 23) {
            // The dirty flag is set only around link creation. It is still cleared when no binder
            // or document info is found and nothing is inserted.
            PasteLinkFlags.setDirty(true);
            DoorsWorkbook binder = DoorsRegistry.findBook(item.getSourceBinderName());
            if (binder != null && binder.getDocumentInfo() != null) {
               // The link covers the single cell given by row and col, as both start and end, and
               // uses link type 9.
               RangeLinkable rangeLink = binder.getDocumentInfo().getLinkManager().createPasteLink(binder.getAuthor(), row, col, row, col, item.getSourceSheetID(), 9);
               document.getSysSheet().getParent().getLinkInfo().insertLink(document.getAuxSheet(), view.getMediator(), view.getMediator(), rangeLink, position, null);
            }

            PasteLinkFlags.setDirty(false);
         } else {
            ShapeObject solidObject = view.getMediator().getSolidObject(0);
            // The range value is loaded by class name for the same single cell. It serves as link
            // data only long enough to size and render the picture; asPicture true sets the object
            // type to 0 before the link data is cleared.
            LinkRangeModel range = (LinkRangeModel)ClassFactory.newInstance("emo.ss.model.data.LinkRangeValue", item.getSourceBinderName(), item.getSourceSheetID(), row, col, row, col);
            solidObject.setLinkData((ShapeEditor)range);
            solidObject.setSize(range.getWidth(), range.getHeight());
            renderLinkPicture(canvas, solidObject, null, true);
            solidObject.setLinkData(null);
            view.addWordArtObject(solidObject, -1, position);
         }

         view.setPauseEvent(false);
      }
   }

   public static UndoEdit2 pasteLinkToSheet(Canvas canvas, ClipItem item, EditorController mediator, LinkRangeModel range, DoorsSheet sheet) {
      UndoEdit2 result = null;
      if (item != null && mediator != null && range != null) {
         int sheetKind = AttrUtil.getSheetAppType(item.getSourceSheetID());
         // The same choice as pasteLinkRange, based on the target's main sheet and the source
         // sheet kind: either a live type 9 link over the whole range, or a static picture.
         if (sheet.getMainSheet().getID() != 265537 && sheetKind != 23 && sheetKind != 24) {
            DoorsWorkbook binder = DoorsRegistry.findBook(item.getSourceBinderName());
            if (binder != null) {
               // Unlike the other paste methods, the document info is used here without a null
               // check, so a found binder must have one. A missing binder gives a null result.
               RangeLinkable rangeLink = binder.getDocumentInfo().getLinkManager().createPasteLink(binder.getAuthor(), range.getStartRow(), range.getStartColumn(), range.getEndRow(), range.getEndColumn(), item.getSourceSheetID(), 9);
               result = sheet.getParent().getLinkInfo().insertLink(sheet, mediator, mediator, rangeLink, -1L, null);
            }

            return result;
         }

         // The picture path returns the mediator's add edit. Callers therefore get an undo edit on
         // both paths, unless the binder is missing.
         ShapeObject solidObject = mediator.getSolidObject(0);
         solidObject.setLinkData((ShapeEditor)range);
         solidObject.setSize(range.getWidth(), range.getHeight());
         renderLinkPicture(canvas, solidObject, null, true);
         solidObject.setLinkData(null);
         result = mediator.addObject(solidObject);
      }

      return result;
   }

   public static void pasteLinkAsWordArt(Canvas canvas, ClipItem item, SimpleTextView view, LinkRangeModel range, long position) {
      if (item != null && view != null && range != null) {
         Document2 document = view.getDocument();
         int sheetKind = AttrUtil.getSheetAppType(item.getSourceSheetID());
         // Same branch test as pasteLinkToSheet. This method returns nothing, so the live-link
         // path passes no edit back; any undo handling belongs to insertLink.
         if (document.getSysSheet().getID() != 265537 && sheetKind != 23 && sheetKind != 24) {
            DoorsWorkbook binder = DoorsRegistry.findBook(item.getSourceBinderName());
            if (binder != null) {
               RangeLinkable rangeLink = binder.getDocumentInfo().getLinkManager().createPasteLink(binder.getAuthor(), range.getStartRow(), range.getStartColumn(), range.getEndRow(), range.getEndColumn(), item.getSourceSheetID(), 9);
               document.getSysSheet().getParent().getLinkInfo().insertLink(document.getAuxSheet(), view.getMediator(), view.getMediator(), rangeLink, position, null);
            }
         } else {
            ShapeObject solidObject = view.getMediator().getSolidObject(0);
            solidObject.setLinkData((ShapeEditor)range);
            solidObject.setSize(range.getWidth(), range.getHeight());
            renderLinkPicture(canvas, solidObject, null, true);
            solidObject.setLinkData(null);
            EditorController mediator = view.getMediator();
            UndoEdit2 edit = mediator.addObject(solidObject);
            // In the picture path the add edit reaches the document's undo listeners only while
            // the document's undo flag is on. After that the mediator gets handleLink action 2 for
            // the new object.
            if (document.getUndoFlag()) {
               document.fireUndoableEditUpdate(edit);
            }

            mediator.handleLink(2, solidObject);
         }
      }
   }

   public static UndoEdit2 pasteLinkIntoWorksheet(Canvas canvas, DoorsSheet sheet, EditorController mediator, LinkRangeModel range) {
      // Here sheet ID 265537 selects the picture path, the reverse of the other paste methods,
      // which make live links unless the ID is 265537.
      if (sheet.getMainSheet().getID() == 265537) {
         ShapeObject solidObject = mediator.getSolidObject(0);
         solidObject.setLinkData((ShapeEditor)range);
         solidObject.setSize(range.getWidth(), range.getHeight());
         renderLinkPicture(canvas, solidObject, null, true);
         solidObject.setLinkData(null);
         UndoEdit2 edit = mediator.addObject(solidObject);
         // Only spreadsheet mediators (type 0) select the new picture, mark the view changed and
         // pass model call 13 the object's column number plus an x and y offset.
         if (mediator.getAppType() == 0) {
            mediator.select(solidObject, true, false, true);
            mediator.getView().setChanged(true);
            PivotCellProvider activeTable = MainApp.getInstance().getActiveTable();
            if (activeTable != null) {
               // With an active pivot table the offset is the pivot rectangle's position minus the
               // object's. Example: rectangle at (250, 90) and object at (50, 40) give 200 and 50.
               // Without a table the offset is 100, 100.
               Rectangle rectangle = (Rectangle)activeTable.getPivotValue(54, new int[]{0, (Integer)activeTable.getPivotValue(8, null), (Integer)activeTable.getPivotValue(10, null), 1});
               mediator.getModel().call(13, new float[]{solidObject.getColumnNumber(), rectangle.x - solidObject.getX(), rectangle.y - solidObject.getY()});
            } else {
               mediator.getModel().call(13, new float[]{solidObject.getColumnNumber(), 100.0F, 100.0F});
            }
         }

         return edit;
      } else {
         DoorsWorkbook binder = DoorsRegistry.findBook(range.getBookName());
         if (binder != null && binder.getDocumentInfo() != null) {
            // The range's own book name is used both to find the binder and as the link's name.
            // The link must exist and have a non-zero row before it is inserted.
            RangeLinkable rangeLink = binder.getDocumentInfo().getLinkManager().createPasteLink(range.getBookName(), range.getStartRow(), range.getStartColumn(), range.getEndRow(), range.getEndColumn(), range.getSheetID(), 9);
            if (rangeLink != null && rangeLink.getRow() != 0) {
               rangeLink.setLinkType(9);
               // The source table is visible through PasteLinkFlags only while insertLink runs and
               // is cleared straight after.
               PasteLinkFlags.setSourceTable(range);
               UndoEdit2 edit = sheet.getParent().getLinkInfo().insertLink(sheet, mediator, mediator, rangeLink, -1L, null);
               PasteLinkFlags.setSourceTable(null);
               return edit;
            }
         }

         return null;
      }
   }

   private static void updateLinkSource(DoorsWorkbook binder, DocumentLink link, DoorsSheet sheet, String binderName) {
      // Rewrites the link's address cell for the new binder name. No link manager, no source link
      // or an empty address cell ends the method with nothing changed.
      PasteLinkSheet linkManager = binder.getLinkManager();
      if (linkManager == null) {
         return;
      }

      DoorsSheet linkSheet = linkManager.getSheet();
      Link sourceLink = linkManager.getSourceLinkOf(link, false);
      if (sourceLink == null) {
         return;
      }

      CellAddress2 unit = (CellAddress2)linkSheet.getDoorsUnit(link.getRow(), link.getCol());
      // The row length is read before the new cell is written, so the copy goes to the next free
      // column. Example: a source row holding 4 entries receives the new address at column 4, and
      // the link's column becomes 4.
      int length = linkSheet.getRowDataLength(sourceLink.getRow());
      if (unit == null) {
         return;
      }

      // The new address keeps the old cell's type and column but takes the new binder name and the
      // link's sheet ID.
      CellAddress2 newUnit = new CellAddress2(binderName, link.getSheetID(), unit.getType(), unit.getCol());
      linkSheet.setDoorsUnit(sourceLink.getRow(), length, newUnit);
      link.setCol(length);
      registerSourceBinderName(link, sheet, binderName);
   }

   // Row 1 holds source binder names, row 2 their reference counts.
   private static void registerSourceBinderName(DocumentLink link, DoorsSheet sheet, String binderName) {
      // The name counted is the one link.getSourceBinderName() returns. Every cell scanned in row
      // 1 must be non-null, because equals is called on it.
      String sourceBinderName = link.getSourceBinderName();
      int length = sheet.getRowDataLength(1);
      boolean found = false;

      // A match raises that column's count and points the link at it. Example: row 1 ["A","B"]
      // with counts [2,1] and name "B" make the count at column 1 become 2.
      for(int i = 0; i < length; ++i) {
         if (sheet.getDoorsUnit(1, i).equals(sourceBinderName) && sheet.getDoorsUnit(2, i) instanceof Integer) {
            sheet.setDoorsUnit(2, i, ((Integer)sheet.getDoorsUnit(2, i)).intValue() + 1);
            link.setSourceBinderNameCol(i);
            found = true;
            break;
         }
      }

      // An unknown name is appended at column length with count 1. Example: name "C" in the table
      // above goes to column 2.
      if (!found) {
         sheet.setDoorsUnit(1, length, sourceBinderName);
         sheet.setDoorsUnit(2, length, 1);
         link.setSourceBinderNameCol(length);
      }

   }

   public static UndoEdit2 createGroupLinkEdit(ShapeObject[] shapes) {
      if (shapes == null) {
         return null;
      } else {
         // The text handler (type 1) builds the grouped edit through action 14. Null input or an
         // unavailable handler gives null.
         LinkShapeHandler handler = getLinkShapeHandler(1);
         return handler != null ? (UndoEdit2)handler.handleLinkShape(14, shapes, null) : null;
      }
   }

   public static void resetBookName(LinkRangeModel range, RealTimeSaver saver) {
      DoorsSheet sheet = saver.getSheet();
      // Nothing changes when the saver has no sheet or no selected indexes. The saver itself must
      // not be null.
      int[] sheetIds = saver.getSelectedIndexes();
      if (sheet != null && sheetIds != null) {
         // A range whose sheet is among the selected indexes has its book name blanked. Otherwise
         // a range whose back name is exactly empty gets the saver's original name.
         if (containsSheetId(range, sheetIds)) {
            range.setBookName("");
         } else if (range.getBackBookName() != null && range.getBackBookName().equals("")) {
            range.setBookName(saver.getOriginalName());
         }
      }
   }

   public static boolean isSameSourceBinder(ClipItem item, String binderName) {
      // A null item counts as the same binder, and binderName must not be null since equals is
      // called on it.
      if (item == null) {
         return true;
      } else if (!binderName.equals(item.getSourceBinderName())) {
         return false;
      } else {
         ContentHolder assistant = item.getAssistant();
         // The assistant must not be null. A type 1 assistant from a type 0 source application is
         // never the same source; otherwise the answer is true only when no object was copied.
         if (assistant.getType() == 1 && item.getSourceApplicationType() == 0) {
            return false;
         } else {
            return item.getCopyObj() == null;
         }
      }
   }

   public static void pasteLinkUpdate(DocumentLink link, RealTimeSaver saver) {
      DoorsSheet sheet = saver.getSheet();
      String binderName = saver.getSourcePath();
      int[] sheetIds = saver.getSelectedIndexes();
      // The source binder is looked up without the file check. It is looked up before the null
      // checks, but used only after them.
      DoorsWorkbook binder = findBinder(link.getSourceBinderName(), false);
      if (sheet != null && binderName != null && sheetIds != null) {
         // If the source binder is not open, only the name table in the saver's sheet is updated.
         if (binder == null) {
            registerSourceBinderName(link, sheet, binderName);
            return;
         }

         // When the link's own sheet is among the saved indexes, both link cells are rewritten
         // into the saver's sheet; otherwise only the address cell in the source binder's link
         // sheet is moved.
         if (containsBinderSheet(link, sheetIds)) {
            updateLinkedBinderPair(binder, link, sheet, binderName);
         } else {
            updateLinkSource(binder, link, sheet, binderName);
         }
      }
   }

   public static boolean isPasteableLinkShape(ShapeObject shape) {
      if (shape == null) {
         return false;
      } else if (shape.getLinkRow() == 79) {
         return false;
      } else if (shape.getLinkRow() != 80 && shape.getLinkCol() != Integer.MAX_VALUE && shape.getLinkCol() != 0) {
         return false;
      } else {
         // What is left passes if it is object type 3 or holds text content of type 7.
         return shape.getObjectType() == 3 || shape.getDataByPointer() != null && shape.getDataByPointer().getContentType() == 7;
      }
   }

   private static void updateLinkedBinderPair(DoorsWorkbook binder, DocumentLink link, DoorsSheet sheet, String binderName) {
      // Address cells are read from the link's own binder link sheet, but written into the saver's
      // sheet, so the two sheets must be laid out alike.
      DoorsSheet linkSheet = link.getBinder().getLinkManager().getSheet();
      Link sourceLink = binder.getLinkManager().getSourceLinkOf(link, false);
      if (sourceLink == null) {
         return;
      }

      CellAddress2 unit = (CellAddress2)linkSheet.getDoorsUnit(sourceLink.getRow(), sourceLink.getCol());
      if (unit == null) {
         return;
      }

      // First the source link's cell is rewritten in place with the new binder name.
      CellAddress2 newUnit = new CellAddress2(binderName, unit.getSheetID(), unit.getType(), unit.getCol());
      sheet.setDoorsUnit(sourceLink.getRow(), sourceLink.getCol(), newUnit);
      unit = (CellAddress2)linkSheet.getDoorsUnit(link.getRow(), link.getCol());
      if (unit == null) {
         return;
      }

      // The row length is read after that write. The link's own address, with the new binder name
      // and the link's sheet ID, is then appended at the end of the source link's row.
      int length = sheet.getRowDataLength(sourceLink.getRow());
      newUnit = new CellAddress2(binderName, link.getSheetID(), unit.getType(), unit.getCol());
      sheet.setDoorsUnit(sourceLink.getRow(), length, newUnit);
   }

   public static boolean checkLinkShape(RangeLinkable rangeLink, EditorController mediator) {
      // Only type 11 links pasted into a presentation mediator (type 2) are checked, by the
      // handler's action 15. Everything else, including an unavailable handler, gives true.
      if (rangeLink.getLinkType() == 11 && mediator.getAppType() == 2) {
         LinkShapeHandler handler = getLinkShapeHandler(2);
         if (handler != null) {
            return (Boolean)handler.handleLinkShape(15, rangeLink, mediator);
         }
      }

      return true;
   }

   public static UndoEdit2 rebuildLinkEdit(DoorsSheet sheet, int slideId, ShapeObject[] shapes) {
      if (sheet == null) {
         return null;
      } else {
         ClipItem item = ClipboardHelper.getCurrentItem();
         // If the clipboard holds a kind 8 presentation item copied from this same binder, main
         // sheet and slide, pasting is turned off before the slide's links are removed.
         if (item != null && sheet.getParent().getAuthor().equals(item.getSourceBinderName()) && sheet.getMainSheet().getID() == item.getSourceSheetID() && item.getAssistant().getType() == 2) {
            ContentHolder assistant = item.getAssistant();
            if (assistant.isType(8) && ((Integer)assistant.getContent(19)).intValue() == slideId) {
               setPasteEnabled(false);
            }
         }

         ECompoundEdit edit = new ECompoundEdit();
         int count = sheet.getColumnCount(80);

         // Every SheetLink in row 80 whose pointer equals slideId contributes a source-delete edit
         // and a removal of its source cell. The object deletion is added after those edits.
         for(int i = 0; i < count; ++i) {
            Object cellObject = sheet.getCellObject(80, i);
            if (cellObject instanceof SheetLink) {
               SheetLink sheetLink = (SheetLink)cellObject;
               if (sheetLink.getPointer() == slideId) {
                  edit.addEdit(sheetLink.sourceDelete());
                  edit.addEdit(sheet.getParent().getLinkManager().removeSourceCellOf(sheetLink));
               }
            }
         }

         edit.addEdit(sheet.getParent().getLinkInfo().deleteObjectArray(sheet, shapes));
         edit.end();
         return edit;
      }
   }

   public static UndoEdit2 createUnlinkEdit(ShapeObject shape) {
      if (shape != null && shape.getCellObjectSheet() != null) {
         int linkRow = shape.getLinkRow();
         // Only shapes in link rows 79 or 80 can be unlinked. Other shapes and shapes without a
         // sheet give null.
         if (linkRow != 79 && linkRow != 80) {
            return null;
         } else {
            ECompoundEdit edit = new ECompoundEdit();
            edit.addEdit(new LinkUndoEdit(shape, shape.getLinkData(), null, shape.getObjectType(), shape.getObjectType(), true));
            shape.setLinkData(null);
            edit.addEdit(shape.getCellObjectSheet().getParent().getLinkInfo().deleteLinkedObject(shape.getCellObjectSheet(), shape));
            edit.end();
            return edit;
         }
      } else {
         return null;
      }
   }

   public static void setSelectedLink(DocumentLinkable link) {
      selectedLink = link;
   }

   public static UndoEdit2 createLinkRestoreEdit(ShapeObject[] oldShapes, ShapeObject[] newShapes) {
      ECompoundEdit edit = null;
      // The arrays are parallel by index: both must be non-empty and the same length, or the
      // result is null. Every shape is resolved against the first old shape's sheet.
      if (oldShapes != null && oldShapes.length >= 1 && newShapes != null && newShapes.length >= 1 && oldShapes.length == newShapes.length) {
         DoorsSheet sheet = oldShapes[0].getCellObjectSheet();
         if (sheet == null) {
            return null;
         }

         edit = new ECompoundEdit();

         for(int i = 0; i < oldShapes.length; ++i) {
            // For composite new shapes the method recurses over the direct children of the
            // matching old and new shapes, so the old shape must have a matching child array.
            if (newShapes[i].isComposite()) {
               ShapeObject[] children = newShapes[i].getDirectChild();
               if (children != null && children.length > 0) {
                  edit.addEdit(createLinkRestoreEdit(oldShapes[i].getDirectChild(), children));
               }
            } else {
               // The PasteLink in the old shape's link cell takes a position-change edit to the
               // new object ID and is written back to the same cell.
               Object cellObject = sheet.getCellObject(oldShapes[i].getLinkRow(), oldShapes[i].getLinkCol());
               if (cellObject instanceof PasteLink) {
                  PasteLink pasteLink = (PasteLink)cellObject;
                  edit.addEdit(pasteLink.buildChangePositionEdit(sheet, newShapes[i].getObjectID()));
                  sheet.modifyCellObject(oldShapes[i].getLinkRow(), oldShapes[i].getLinkCol(), pasteLink);
                  ChartObject sourceChart = getLinkedChartApplication(oldShapes[i]);
                  // When the old shape linked to a chart and the new one holds a chart, the linked
                  // application chart moves to the new shape and the source registers its view
                  // again.
                  if (newShapes[i].getDataByPointer() instanceof ChartObject && sourceChart != null) {
                     ChartObject linkedChart = sourceChart.getLinkIApplicationChart();
                     linkedChart.setSolidObject(newShapes[i]);
                     ChartView chartView = linkedChart.getLinkIVChart();
                     linkedChart.setIVChart(chartView);
                     sourceChart.addLinkChart(chartView);
                     // A source binder name column of -1 stores the chart in row 48 at the new
                     // shape's data pointer; otherwise the chart becomes the new shape's link
                     // data.
                     if (pasteLink.getSourceBinderNameCol() == -1) {
                        newShapes[i].getCellObjectSheet().modifyCellObject(48, newShapes[i].getDataPointer(), linkedChart);
                     } else {
                        newShapes[i].setLinkData((ShapeEditor)linkedChart);
                     }
                  }
               }
            }
         }

         edit.end();
      }

      return edit;
   }

   public static void selectLinkPosition(ShapeObject shape) {
      if (shape != null && shape.getCellObjectSheet() != null) {
         if (shape.getLinkRow() == 79) {
            currentLinkShape = shape;
            Object cellObject = shape.getCellObjectSheet().getCellObject(currentLinkShape.getLinkRow(), currentLinkShape.getLinkCol());
            if (cellObject instanceof PasteLink) {
               PasteLink pasteLink = (PasteLink)cellObject;
               setSelectedLink(pasteLink);
               Vector<Integer> position = pasteLink.getPosition();
               // The list is searched for the shape's object ID, and the first match sets the
               // index. Example: positions [12, 30, 45] with ID 30 give index 1. With no match the
               // previous index stays.
               if (position != null && position.size() > 0) {
                  for(int i = 0; i < position.size(); ++i) {
                     if (position.get(i).intValue() == currentLinkShape.getObjectID()) {
                        setLinkIndex(i);
                        break;
                     }
                  }
               }

            }
         }
      }
   }

   public static void renderLinkPicture(Canvas canvas, ShapeObject shape, BufferedImage image, boolean asPicture) {
      if (shape != null) {
         // Without a supplied image the shape is painted with its own link data through the full
         // paint path.
         if (image == null) {
            image = renderLinkImage(canvas, shape, null, false);
         }

         // Marking the shape as type 0 happens before the content test, so it does not decide
         // which branch runs.
         if (asPicture) {
            shape.setObjectType(0);
         }

         // Existing picture content (type 0) is updated in place. Any other content is replaced by
         // a new Picture read from a temporary image file; each call writes a new temporary file.
         if (shape.getDataByPointer() != null && shape.getDataByPointer().getContentType() == 0) {
            Picture picture = (Picture)shape.getDataByPointer();
            picture.clearContent();
            picture.setSrcImage(image, false);
            picture.setImagePath(ImageToFile.saveTempImage(image));
         } else {
            String imagePath = ImageToFile.saveTempImage(image);
            Picture picture = new Picture(imagePath);
            picture.setSolidObject(shape);
            picture.setISheet(shape.getCellObjectSheet());
            picture.initImageInfo();
            // A shape with a data pointer keeps its picture in row 48 of its sheet at that
            // pointer. A pointer of -1 means the picture is set on the shape directly.
            if (shape.getDataPointer() != -1) {
               DoorsSheet sheet = shape.getCellObjectSheet();
               sheet.modifyCellObject(48, shape.getDataPointer(), picture);
            } else {
               shape.setDataByPointer(picture);
            }
         }

      }
   }

   public static void setLinkPasting(boolean pasting) {
      linkPasting = pasting;
   }

   public static void refreshLinkPicture(Canvas canvas, ShapeObject shape, BufferedImage image) {
      // Shapes not placed on a sheet are skipped. asPicture is false, so the object type stays as
      // it is.
      if (shape != null && shape.getCellObjectSheet() != null) {
         renderLinkPicture(canvas, shape, image, false);
      }
   }

   public static void setPasteObjectFlag(boolean enabled) {
   }

   public static void removeLinkFromCell(ShapeObject shape) {
      if (shape != null) {
         // Nothing happens unless PasteLinkFlags reports visible. The SheetLink in the shape's
         // link cell then has its linked targets updated by its binder's link manager.
         if (PasteLinkFlags.getVisible()) {
            DoorsSheet sheet = shape.getCellObjectSheet();
            if (sheet == null) {
               return;
            }

            Object cellObject = sheet.getCellObject(shape.getLinkRow(), shape.getLinkCol());
            if (cellObject instanceof SheetLink) {
               SheetLink sheetLink = (SheetLink)cellObject;
               sheet.getParent().getLinkManager().updateLinkedTargets(sheetLink);
            }

         }
      }
   }

   public static void updatePasteLinkState(ClipItem item) {
      // A null clipboard item disables pasting. A cut item also loses its paste-link permission.
      if (item == null) {
         setPasteEnabled(false);
      } else if (item.isCut()) {
         item.setCanPasteLink(false);
         setPasteEnabled(false);
      } else {
         boolean canPasteLink = item.canPasteLink();
         int[][][] roots = item.getRoots();
         // Presentation items start from the item's own permission. Kind 7 is allowed only when
         // roots[0] holds one entry (for example, two entries disable it), and kind 8 sets the
         // paste-as-link state instead.
         if (canPasteLink && item.getAssistant().getType() == 2) {
            ContentHolder assistant = item.getAssistant();
            if (assistant.isType(7)) {
               canPasteLink = true;
               if (roots != null && roots[0].length > 1) {
                  canPasteLink = false;
               }

               setPasteEnabled(canPasteLink);
            } else if (assistant.isType(8)) {
               setPasteAsLinkState(canPasteLink);
               setPasteObjectFlag(false);
            } else {
               setPasteEnabled(canPasteLink);
            }
         } else {
            setPasteEnabled(canPasteLink);
         }

         if (canPasteLink && (item.getCopyObj() != null || !item.canPasteAsLink())) {
            setPasteObjectFlag(false);
         }

      }
   }

   public static void removeLinkOfContent(ShapeEditor content) {
      if (content != null) {
         // The content's solid object is cast to ShapeObject; a null solid object reaches
         // removeLinkFromCell, which ignores it.
         removeLinkFromCell((ShapeObject)content.getSolidObject());
      }
   }

   public static void setPasteAsLinkState(boolean enabled) {
   }

   public static void removeLinksForShape(Slide2 slide) {
      // Only type 11 SheetLinks in row 80 of the slide's auxiliary sheet whose pointer equals the
      // slide ID have their linked targets updated.
      DoorsSheet auxSheet = slide.getSheet().getAuxSheet();
      int count = auxSheet.getColumnCount(80);

      for(int i = 0; i < count; ++i) {
         Object cellObject = auxSheet.getCellObject(80, i);
         if (cellObject != null && cellObject instanceof SheetLink) {
            SheetLink sheetLink = (SheetLink)cellObject;
            if (sheetLink.getLinkType() == 11 && sheetLink.getPointer() == slide.getID()) {
               auxSheet.getParent().getLinkManager().updateLinkedTargets(sheetLink);
            }
         }
      }

   }

   public static void setPasteEnabled(boolean enabled) {
   }

   public static DoorsWorkbook findBinderByName(String binderName) {
      // The same as findBinder with the file check turned on.
      return findBinder(binderName, true);
   }

   public static void setLinkIndex(int index) {
      linkIndex = index;
   }

   public static DoorsWorkbook findBinder(String binderName, boolean checkFile) {
      // The legacy flag is turned off while the file check runs and on again afterwards, in that
      // order.
      if (checkFile) {
         PasteLinkFlags.clearLegacyFlag2(false);
         checkFileExists(binderName);
         PasteLinkFlags.clearLegacyFlag2(true);
      }

      // Null, empty and single-space names give null without a registry lookup.
      return binderName != null && !binderName.equals("") && !binderName.equals(" ") ? DoorsRegistry.findBook(binderName) : null;
   }

   public static void restoreSourcePosition(DocumentLink link, int[] position) {
      if (position != null) {
         // Expects exactly two values: the link column, then the source binder name column, the
         // two positions that updateLinkSource and registerSourceBinderName change. Any other
         // length is ignored.
         if (position.length == 2) {
            link.setCol(position[0]);
            link.setSourceBinderNameCol(position[1]);
         }

      }
   }

   public static SpreadsheetBook getLinkedSheetView(ShapeObject shape) {
      if (shape != null) {
         DoorsSheet sheet = shape.getCellObjectSheet();
         if (sheet != null) {
            // Only a PasteLink in the shape's link cell counts. It gives the document info of its
            // source binder, or null when that binder is not open.
            Object cellObject = sheet.getCellObject(shape.getLinkRow(), shape.getLinkCol());
            if (cellObject instanceof PasteLink) {
               PasteLink pasteLink = (PasteLink)cellObject;
               DoorsWorkbook binder = DoorsRegistry.findBook(pasteLink.getSourceBinderName());
               if (binder == null) {
                  return null;
               }

               return binder.getDocumentInfo();
            }
         }
      }

      return null;
   }

   public static ChartObject getLinkedChartApplication(ShapeObject shape) {
      if (shape != null && shape.getCellObjectSheet() != null) {
         int objectType = shape.getObjectType();
         // Only object type 14 is looked up. The chart comes from the source link's source: either
         // the chart content of a source shape, or a source that is itself a chart.
         if (objectType != 14) {
            return null;
         } else {
            DoorsSheet sheet = shape.getCellObjectSheet();
            if (sheet == null) {
               return null;
            } else {
               Object cellObject = sheet.getCellObject(shape.getLinkRow(), shape.getLinkCol());
               if (cellObject instanceof PasteLink) {
                  DocumentLink link = (PasteLink)cellObject;
                  DoorsWorkbook binder = DoorsRegistry.findBook(link.getSourceBinderName());
                  if (binder == null) {
                     return null;
                  } else {
                     RangeLinkable rangeLink = binder.getLinkManager().getSourceLinkOf(link, false);
                     if (rangeLink != null) {
                        Object source = rangeLink.getSource();
                        if (source instanceof ShapeObject) {
                           ShapeObject sourceShape = (ShapeObject)source;
                           if (sourceShape.getDataByPointer() instanceof ChartObject) {
                              return (ChartObject)sourceShape.getDataByPointer();
                           }
                        }

                        if (source instanceof ChartObject) {
                           return (ChartObject)source;
                        }
                     }

                     return null;
                  }
               } else {
                  return null;
               }
            }
         }
      } else {
         return null;
      }
   }

   public static Document2 getLinkedDocument(ShapeObject shape) {
      if (shape == null) {
         return null;
      } else {
         DoorsSheet sheet = shape.getCellObjectSheet();
         if (sheet != null) {
            // The link column is read from row 79 of the auxiliary sheet whatever the shape's link
            // row is. The source link must be of type 1 to give a document.
            Object cellObject = sheet.getAuxSheet().getCellObject(79, shape.getLinkCol());
            if (cellObject instanceof DocumentLinkable) {
               RangeLinkable rangeLink = sheet.getParent().getLinkManager().getSourceLinkOf((DocumentLinkable)cellObject, false);
               if (rangeLink != null && rangeLink.getType() == 1) {
                  return getDocumentForSheet(rangeLink.getSourceBinderName(), rangeLink.getSheetID());
               }
            }
         }

         return null;
      }
   }

   public static Document2 getDocumentForSheet(String binderName, int sheetId) {
      // Delegates to findTextView with time 0 and index -1, and returns that view's document or
      // null.
      SimpleTextView view = getTextViewForSheet(binderName, sheetId);
      return view == null ? null : view.getDocument();
   }

   public static Document2 getDocumentForSheetAt(String binderName, int sheetId, long time, int index) {
      SimpleTextView view = findTextView(binderName, sheetId, time, index);
      return view == null ? null : view.getDocument();
   }

   public static SimpleTextView getTextViewForSheet(String binderName, int sheetId) {
      return findTextView(binderName, sheetId, 0L, -1);
   }

   public static SimpleTextView findTextView(String binderName, int sheetId, long time, int index) {
      if (binderName == null) {
         return null;
      } else {
         // The lookup depends on the sheet's kind: 0 asks TextControl for editor kind 12 of the
         // binder's sheet, 1 searches the cache, 2 goes through the presentation, and any other
         // kind gives null.
         int sheetKind = AttrUtil.getSheetAppType(sheetId);
         if (sheetKind == 0) {
            SheetContainer container = DoorsRegistry.findBook(binderName);
            if (container == null) {
               return null;
            } else {
               DoorsSheet sheet = container.getDoorsSheet(sheetId);
               if (sheet == null) {
                  return null;
               } else {
                  return TextControl.getInstance().getTextEditor(sheet, 12);
               }
            }
         } else if (sheetKind == 1) {
            if (textViews != null && textViews.size() > 0) {
               // The cache is searched from the end, so removing entry i does not shift entries
               // not yet visited. The newest matching view wins, matched by sheet ID and binder
               // author.
               for(int i = textViews.size() - 1; i >= 0; --i) {
                  SimpleTextView view = textViews.get(i);
                  if (view != null && view.getDocument() != null) {
                     DoorsSheet sysSheet = view.getDocument().getSysSheet();
                     if (sysSheet != null && sysSheet.getParent() != null) {
                        if (sysSheet.getID() == sheetId && binderName.equals(sysSheet.getParent().getAuthor())) {
                           return view;
                        }
                     } else {
                        textViews.remove(i);
                     }
                  } else {
                     textViews.remove(i);
                  }
               }

               return null;
            } else {
               return null;
            }
         } else if (sheetKind == 2) {
            SheetContainer container = DoorsRegistry.findBook(binderName);
            if (container == null) {
               return null;
            } else {
               DoorsSheet sheet = container.getDoorsSheet(sheetId);
               if (sheet == null) {
                  return null;
               } else {
                  LinkShapeHandler handler = getLinkShapeHandler(2);
                  // The presentation handler gets action 8 with the sheet and time before the
                  // presentation is read. Then a presentation with a view, and a non-zero area
                  // type for time, are both needed for editor kind 14.
                  if (handler != null) {
                     handler.handleLinkShape(8, sheet, time);
                  }

                  SlideEditorHost presentation = PGRenderUtils.getPresentationOf(sheet);
                  if (presentation == null) {
                     return null;
                  } else if (presentation.getPresentationView() == null) {
                     return null;
                  } else if (ElementFactory.getAreaType(time) == 0L) {
                     return null;
                  } else {
                     return TextControl.getInstance().getTextEditor(sheet, 14);
                  }
               }
            }
         } else {
            return null;
         }
      }
   }

   public static ShapeObject getActiveLinkObject() {
      // Uses the active mediator, so the result follows whichever editor window is current.
      return getEditingLinkObject(MainApp.getInstance().getActiveMediator());
   }

   // Returns the object being edited when it holds text content (type 7).
   public static ShapeObject getEditingLinkObject(EditorController mediator) {
      if (mediator != null && mediator.getView() != null) {
         // While the view is editing, the edit object is assumed to be non-null. Content that is
         // null or not of type 7 gives null.
         boolean editing = mediator.getView().isEditing();
         if (editing) {
            ShapeObject editObject = mediator.getView().getEditObject();
            if (editObject.getDataByPointer() == null) {
               return null;
            } else if (editObject.getDataByPointer().getContentType() != 7) {
               return null;
            } else {
               return editObject;
            }
         } else {
            return null;
         }
      } else {
         return null;
      }
   }

   public static long getActiveObjectId() {
      ShapeObject shape = getActiveLinkObject();
      // With no active text object the result is -1; otherwise the int ID is widened to long.
      return shape != null ? (long)shape.getObjectID() : -1L;
   }

   public static HyperLink buildPasteHyperlink(DoorsSheet sheet, ClipItem item) {
      HyperLink link = new HyperLink();
      // The link keeps the sheet passed in. The local variable is later pointed at the source
      // sheet only to compute the address.
      link.setSheet(sheet);
      if (item == null) {
         item = ClipboardHelper.getCurrentItem();
      }

      // A null item is replaced by the current clipboard item; if that is also null, a link
      // holding just the sheet is returned.
      if (item == null) {
         return link;
      } else {
         DoorsWorkbook binder = DoorsRegistry.findBook(item.getSourceBinderName());
         // If the source binder or its document info is missing, the address below is computed
         // from the target sheet instead.
         if (binder != null && binder.getDocumentInfo() != null) {
            sheet = binder.getDocumentInfo().getDoorsSheet(item.getSourceSheetID());
         }

         int sourceObjectType = item.getSourceObjectType();
         if (sourceObjectType == 0) {
            String address = " ";
            // Spreadsheet sources use assistant contents 0 to 3 as start row, start column, end
            // row and end column. Other assistant types keep the single-space address.
            if (item.getAssistant().getType() == 0) {
               ContentHolder assistant = item.getAssistant();
               Worksheet worksheet = (Worksheet)sheet.getMainSheet();
               int startRow = (Integer)assistant.getContent(0);
               int startCol = (Integer)assistant.getContent(1);
               int endRow = (Integer)assistant.getContent(2);
               int endCol = (Integer)assistant.getContent(3);
               address = worksheet.getAddress(startRow, startCol, endRow, endCol);
            }

            link.setHyperlinkType(0);
            link.setHyperlink(1, address);
            link.setSSType(0);
         } else if (sourceObjectType == 1) {
            // The source document must be found, because its sheet ID is read directly. The text
            // handler's action 13 then fills in the rest of the link.
            Document2 document = getDocumentForSheet(item.getSourceBinderName(), item.getSourceSheetID());
            link.setHyperlinkType(1);
            link.setWPSheetID(document.getSysSheet().getID());
            link.setWPType(2);
            LinkShapeHandler handler = getLinkShapeHandler(1);
            if (handler != null) {
               handler.handleLinkShape(13, document, item, link);
            }
         } else if (sourceObjectType == 2 && item.getAssistant().getType() == 2) {
            // Presentation sources use assistant content 20 as the link text and content 19 as the
            // slide ID, with action index 7.
            ContentHolder assistant = item.getAssistant();
            link.setHyperlinkType(2);
            link.setHyperlink(1, (String)assistant.getContent(20));
            link.setPGType(0);
            link.setSlideID((Integer)assistant.getContent(19));
            link.setSlideSheetID(item.getSourceSheetID());
            link.setActionIndex(7);
         }

         // The show text and the tip text get the same fixed string.
         link.setShowText("\u7c98\u8d34\u4e3a\u8d85\u94fe\u63a5");
         link.setTipText("\u7c98\u8d34\u4e3a\u8d85\u94fe\u63a5");
         return link;
      }
   }

   public static DocumentLinkable[] getAllLinkObjects() {
      Vector<DoorsWorkbook> binders = DoorsRegistry.getBooks();
      // The target links of all binders are collected in registry order into one array. No
      // binders, or no links in any of them, gives null instead of an empty array.
      if (binders != null && binders.size() > 0) {
         Vector<DocumentLinkable> result = null;

         for(int i = 0; i < binders.size(); ++i) {
            Vector<DocumentLinkable> links = binders.get(i).getLinkManager().getAllTargetLinks();
            if (links != null && links.size() > 0) {
               if (result == null) {
                  result = new Vector<>();
               }

               for(int j = 0; j < links.size(); ++j) {
                  links.get(j).equals(selectedLink);
                  links.get(j).getCount();
                  result.add(links.get(j));
               }
            }
         }

         if (result == null || result.size() <= 0) {
            return null;
         }

         DocumentLinkable[] linkables = new DocumentLinkable[result.size()];
         result.copyInto(linkables);
         return linkables;
      } else {
         return null;
      }
   }

   public static boolean isLinkPasting() {
      return linkPasting;
   }

   /**
    * The content of a linked shape was updated from its source (WPPasteLink, after the text box
    * was laid out again): a shape that shows its link as a picture (it keeps link data and is not
    * a picture itself) gets that picture rendered again from its current state, as
    * PasteLinkHandler renders it when the link is made.
    */
   public static void refreshLinkedData(ShapeEditor content) {
      if (content == null || !(content.getSolidObject() instanceof ShapeObject)) {
         return;
      }
      ShapeObject shape = (ShapeObject) content.getSolidObject();
      if (shape.getLinkData() != null && shape.getObjectType() != 0) {
         // The canvas comes from MainTool. A null image makes renderLinkPicture paint the shape
         // again through renderLinkImage.
         refreshLinkPicture(emo.main.MainTool.getCanvas(), shape, null);
      }
   }

   /** The text views findTextView searches for the text documents (sheet kind 1) of links. */
   public static Vector<SimpleTextView> getLinkCache() {
      return textViews;
   }

   /**
    * Drops the views whose document or document sheet is gone (a closed binder), as findTextView
    * drops them while it searches.
    */
   public static void clearLinkCache(Vector<SimpleTextView> views) {
      if (views == null) {
         return;
      }
      // Walks backward so that removing entry i leaves the entries not yet checked at their
      // places, the same stale-entry test findTextView applies.
      for (int i = views.size() - 1; i >= 0; --i) {
         SimpleTextView view = views.get(i);
         if (view == null || view.getDocument() == null || view.getDocument().getSysSheet() == null
               || view.getDocument().getSysSheet().getParent() == null) {
            views.remove(i);
         }
      }
   }

}
