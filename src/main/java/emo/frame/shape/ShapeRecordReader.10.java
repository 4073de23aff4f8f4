package emo.frame.shape;

import com.android.java.awt.Color;

import emo.chart.model.ApplicationChart;
import emo.commonkit.FillPaintKit;
import emo.commonkit.caption.HyperLink;
import emo.commonobj.IntList;
import emo.commonobj.Picture;
import emo.doors.DoorsSheet;
import emo.doors.IntObjectMap;
import emo.fc.document.CompoundDocumentReader;
import emo.fc.document.DocumentStream;
import emo.fc.f.animation.FcDocumentBuilder;
import emo.commonkit.BitFlags;
import emo.graphics.objects.CanvasObject;
import emo.graphics.objects.SolidObject;
import emo.interfaces.ss.Worksheet;
import emo.pg.model.slide.BasicSlide;
import emo.simpletext.model.ElementUtil;
import emo.wp.control.TextObject;
import emo.wp.model.WPDocument;
import app.convert.RandomAccessStream;
import app.editor.ShapeObject;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Vector;

/**
 * Reads one shape container at a time from a stream into a ShapeObject, with behaviour keyed on
 * applicationType 1, 2, 3 or 103. reset and release clear state so one reader can be reused.
 */
public class ShapeRecordReader {
   private CompoundDocumentReader exportState;
   private Worksheet sheetContext;
   private ApplicationChart applicationChart;
   private FcDocumentBuilder docContext;
   private int layerPos;
   private RandomAccessStream reader;
   private WPDocument document;
   private WPDocument attrDocument;
   private DoorsSheet sheet;
   private boolean dirty;
   private int[] shapeValues;
   private ShapeObject[] shapeBuffer;
   private int anchorFlags;
   private boolean hasPendingFlag;
   private String alternativeText;
   private boolean hasChanged;
   private int[] mapData;
   private Color[] colors;
   private ShapeAnimationLoader layoutInfo;
   private byte applicationType = -1;
   private int chartIndex = -1;
   private int kindCode;
   private ArrayList<Object> dataList;
   private HashMap<Integer, DoorsItem> shapesById;
   private Vector<int[]> pathCoords;
   private Vector<int[]> adjustmentRecords;
   private RandomAccessStream reader2;
   private IntList commonObject;
   private IntObjectMap dataSource;
   private ShapeFactory shapeTable;
   private AttrHelper groupState;
   private boolean hasListFillRange;
   private boolean autoFit;
   private boolean hasLineRecord;
   private RecordState props;
   private boolean fillSkipped;
   private ReaderContext attrContext;
   private BasicSlide slide;
   private RecordState context;
   private ShapeObject currentShape;
   private boolean firstPass = true;
   private String cellName;

   /**
    * Reads ten values after a 4-byte skip. A positive count gives 8 ints, skips 32 bytes, then
    * reads 2 ints; -16 gives the same layout in shorts with a 16-byte skip. Zero or any other
    * negative count returns null.
    */
   public int[] readShapeValues(RandomAccessStream reader) throws IOException {
      reader.seekRelative(4);
      short stackSize = reader.readShort();
      int[] result = null;
      if (stackSize > 0) {
         result = new int[10];

         for(int i = 0; i < 8; ++i) {
            result[i] = reader.readInt();
         }

         reader.seekRelative(32);
         result[8] = reader.readInt();
         result[9] = reader.readInt();
      } else if (stackSize == -16) {
         // short form of the same layout
         result = new int[10];

         for(int i = 0; i < 8; ++i) {
            result[i] = reader.readShort();
         }

         reader.seekRelative(16);
         result[8] = reader.readShort();
         result[9] = reader.readShort();
      }

      return result;
   }

   /**
    * Unlike reset, this drops colors, groupState and layoutInfo, but keeps the stream and
    * application type.
    */
   public void release() {
      this.slide = null;
      this.colors = null;
      if (this.commonObject != null) {
         this.commonObject.dispose();
         this.commonObject = null;
      }

      if (this.dataSource != null) {
         this.dataSource.clear();
         this.dataSource = null;
      }

      if (this.groupState != null) {
         this.groupState.release();
         this.groupState = null;
      }

      if (this.layoutInfo != null) {
         this.layoutInfo = null;
      }

   }

   public RecordState getSavedState() {
      return this.context;
   }

   public ShapeObject getCurrentObject() {
      // Only type 103 exposes the shape being read; other types get null.
      return this.applicationType == 103 ? this.currentShape : null;
   }

   public void reset() {
      this.reader = null;
      this.applicationType = -1;
      this.sheet = null;
      this.currentShape = null;
      this.sheetContext = null;
      this.exportState = null;
      this.dirty = false;
      this.reader2 = null;
      this.chartIndex = -1;
      if (this.pathCoords != null) {
         this.pathCoords.clear();
         this.pathCoords = null;
      }

      if (this.adjustmentRecords != null) {
         this.adjustmentRecords.clear();
         this.adjustmentRecords = null;
      }

      if (this.commonObject != null) {
         this.commonObject.dispose();
         this.commonObject = null;
      }

      if (this.dataSource != null) {
         this.dataSource.clear();
         this.dataSource = null;
      }

      if (this.shapeBuffer != null) {
         this.shapeBuffer = null;
      }

      this.hasChanged = false;
      this.anchorFlags = 0;
      this.hasLineRecord = false;
      this.slide = null;
      if (this.shapesById != null) {
         this.shapesById.clear();
         this.shapesById = null;
      }

      if (this.dataList != null) {
         if (this.applicationType == 103) {
            this.dataList.clear();
         }

         this.dataList = null;
      }

      this.context = null;
      // layerPos restarts at 2, the same start init uses.
      this.layerPos = 2;
   }

   protected ShapeObject[] getObjects() {
      return this.shapeBuffer;
   }

   public void setIdMap(HashMap<Integer, DoorsItem> map) {
      this.shapesById = map;
   }

   public void setContext(ArrayList<Object> ar, int type, ReaderContext context) {
      this.dataList = ar;
      this.kindCode = type;
      this.attrContext = context;
   }

   protected void initSheet(DoorsSheet sheet) {
      this.hasChanged = true;
      this.sheet = sheet;
      this.shapeBuffer = new ShapeObject[6];
      this.dataList = this.shapeTable.getSheetDataList();
   }

   public void setSlide(BasicSlide slide, boolean isSkipFill, FcDocumentBuilder builder) {
      this.slide = slide;
      this.fillSkipped = isSkipFill;
      this.docContext = builder;
      builder.context.state = 1;
   }

   public void init(RandomAccessStream reader, byte applicationType, DoorsSheet doorsSheet, ShapeFactory ShapeFactory) {
      this.reader = reader;
      this.applicationType = applicationType;
      this.sheet = doorsSheet;
      this.shapeTable = ShapeFactory;
      this.dataList = ShapeFactory.getDataList();
      // Map data is taken only for type 2 readers that are document streams.
      if (applicationType == 2 && reader instanceof DocumentStream) {
         this.mapData = ((DocumentStream)reader).getMapData();
      }

      this.layerPos = 2;
   }

   public void initWithDocument(RandomAccessStream reader, byte applicationType, DoorsSheet doorsSheet, WPDocument attrDocument, ShapeFactory ShapeFactory) {
      this.init(reader, applicationType, doorsSheet, ShapeFactory);
      this.attrDocument = attrDocument;
   }

   public void setColors(Color[] as) {
      this.colors = as;
      // A null array falls back to the defaults, so colors is never null after this.
      if (this.colors == null) {
         this.colors = BitFlags.defaultColors;
      }

   }

   public void setPageContext(Worksheet sheetContext, CompoundDocumentReader exportState, boolean isDirty, ApplicationChart chart) {
      this.sheetContext = sheetContext;
      // Replaces the sheet passed to init with the worksheet's aux sheet, so the order of these
      // calls matters.
      this.sheet = sheetContext.getAuxSheet();
      this.exportState = exportState;
      this.dirty = isDirty;
      this.applicationChart = chart;
   }

   public void setDataSources(RandomAccessStream rs, IntList list, IntObjectMap map) {
      this.reader2 = rs;
      this.commonObject = list;
      this.dataSource = map;
   }

   public HyperLink readShapeRecord(int propType, ShapeBounds content, boolean isGroup) throws IOException {
      /**
       * \u83b7\u53d6\u7c7b\u578b
       */
      int mark = this.reader.getMark();
      this.reader.seekRelative(2);
      int currentTag = this.reader.readVarInt();
      int currentLen = this.reader.readInt();
      // Bytes of the container still unread after the first child, counting each child header as 8
      // bytes. With propType 100 and a first child of 16 bytes this starts at 76; a next child of
      // 20 bytes leaves 48, and the loop ends once it reaches zero or below.
      int valves = propType - 8 - currentLen;
      this.firstPass = true;
      // props is reused across calls, so it is reset and given defaults each time.
      if (this.props == null) {
         this.props = new RecordState();
      } else {
         this.props.reset();
      }

      this.props.initDefaults();
      boolean skipExtZip = false;
      int tempV = -1;
      HyperLink link = null;
      boolean hasShape = false;
      boolean bold = false;
      boolean hasGroup = false;
      boolean hasPicture = false;
      int style = 0;
      boolean hasOleFlag = false;
      int operation = 0;
      boolean hasObjectType = false;
      boolean skipShape = false;
      boolean hasSignature;
      boolean breakFlag;

      // walk the child records of the shape container
      while(true) {
         switch(currentTag) {
         case 61449:
            if (content != null) {
               this.readBounds(content);
            } else {
               this.reader.seekRelative(currentLen);
            }
            break;
         case 61450:
            this.readRecordHeader();
            // Bit 3 drops the shape, and this returns before the reader is moved to the container
            // end.
            skipShape = BitFlags.isBitSet(this.shapeValues[3], 3);
            if (skipShape) {
               this.currentShape = null;
               return null;
            }

            this.cellName = null;
            hasSignature = false;
            if (this.applicationType == 1) {
               int endOffset = mark + propType;
               int backupOffset = this.nextValue(endOffset);
               // -1 means no object records were found. parseObjectRecords may clear
               // hasListFillRange, which drops the shape and moves to the container end.
               if (backupOffset != -1) {
                  this.hasListFillRange = true;
                  hasSignature = this.parseObjectRecords(this.shapeValues, backupOffset);
                  if (!this.hasListFillRange) {
                     this.currentShape = null;
                     this.reader.skip(endOffset);
                     return null;
                  }
               }

               // A type 1 record with shape value 201 and no signature is read as an empty picture
               // of type 75.
               if (!hasSignature && this.shapeValues[1] == 201) {
                  Picture p = new Picture();
                  this.currentShape = new SolidObject(this.sheet, p, 75, null, null);
                  this.currentShape.setObjectType(0);
                  this.shapeValues[1] = 75;
                  this.shapeValues[0] = 0;
                  hasSignature = true;
               }
            }

            skipExtZip = BitFlags.isBitSet(this.shapeValues[3], 0);
            hasShape = BitFlags.isBitSet(this.shapeValues[3], 1);
            hasPicture = BitFlags.isBitSet(this.shapeValues[3], 2);
            // bold means bit 0 is set with bits 1 and 2 clear.
            if (skipExtZip && !hasShape && !hasPicture) {
               bold = true;
            } else {
               bold = false;
            }

            hasGroup = BitFlags.isBitSet(this.shapeValues[3], 10);
            // Bit 4, or being a group child not of type 201, forces object type 17.
            if (BitFlags.isBitSet(this.shapeValues[3], 4) || isGroup && this.shapeValues[0] != 201) {
               this.shapeValues[0] = 17;
            }

            if (!skipExtZip) {
               int atomType = this.shapeValues[1];
               // Group records skip the setISheet step below.
               if (hasGroup) {
                  atomType = -1;
               }

               boolean hasWord = false;
               if (!hasSignature) {
                  hasWord = this.resolveVisibility(skipExtZip || bold, valves);
                  if (this.currentShape != null) {
                     String oleName = this.cellName;
                  }

                  if (hasWord) {
                     this.shapeTable.markShape(this.shapeValues[2], this.currentShape);
                  }
               }

               if (this.currentShape != null && (atomType == 0 || atomType == 20)) {
                  this.currentShape.getShapeByPointer().setISheet(this.sheet);
               }

               this.currentShape.setFCReadFlag(true);
               this.applyLibraryAttributes(this.currentShape, hasWord, BitFlags.isBitSet(this.shapeValues[3], 5));
               FcShapeLayout.applyDefaultStyle(this.currentShape);
               // Pictures get no fill or line and use picture mode.
               if (this.shapeValues[0] == 0 || this.shapeValues[1] == 75 || this.shapeValues[1] == 201) {
                  this.props.hasFill = false;
                  this.props.hasLine = false;
                  this.props.pictureMode = true;
               }
            } else if (!hasPicture) {
               // With bit 0 set and no picture bit, no shape is built; the id and flip bits go to
               // content for the caller.
               this.currentShape = null;
               content.shapeId = this.shapeValues[2];
               content.flipH = BitFlags.isBitSet(this.shapeValues[3], 6);
               content.flipV = BitFlags.isBitSet(this.shapeValues[3], 7);
            }

            if (this.currentShape != null && !skipExtZip) {
               if (this.applicationType != 103) {
                  this.shapeTable.registerShape(this.shapeValues[2], this.currentShape);
               }

               // Type 1 always subtracts 1024 from the id; type 3 subtracts it only when the id is
               // above 1024, so 1030 becomes 6 while 900 stays 900. Other types keep the id.
               if (this.applicationType != 1 && (this.applicationType != 3 || this.shapeValues[2] <= 1024)) {
                  this.currentShape.setObjectID(this.shapeValues[2]);
               } else {
                  this.currentShape.setObjectID(this.shapeValues[2] - 1024);
               }

               if (this.applicationType == 1) {
                  this.currentShape.setPrintMode(this.hasLineRecord ? 1 : 0);
               }

               // Shape type 19 ignores the flip bits.
               if (this.shapeValues[1] != 19) {
                  if (BitFlags.isBitSet(this.shapeValues[3], 6)) {
                     this.currentShape.setHorizontalFlip(true);
                  }

                  if (BitFlags.isBitSet(this.shapeValues[3], 7)) {
                     this.currentShape.setVerticalFlip(true);
                  }
               }
            }

            if (this.currentShape != null) {
               this.currentShape.setFcNeedBool(true);
               this.currentShape.setFirstPaint(true);
            }
            break;
         // Falls through on purpose: both tags read a property table, and only this one sets
         // hasObjectType.
         case 61730:
            hasObjectType = true;
         case 61451:
            link = this.readPropertyTable(currentLen, hasGroup, this.props, link, hasShape);
            if (currentTag == 61451 && this.applicationType == 3 && this.shapeValues[1] == 100 && this.groupState != null) {
               IntList ooxmlkeys = this.groupState.keys;
               // operation 1 needs exactly six keys with 325 and 326 first, both valued 0. It
               // later turns off the fill and line flags but, unlike object type 1001, keeps the
               // shape selectable.
               if (ooxmlkeys != null && ooxmlkeys.size() == 6 && this.groupState.keys.get(0) == 325 && this.groupState.values.get(0) == 0 && this.groupState.keys.get(1) == 326 && this.groupState.values.get(1) == 0) {
                  operation = 1;
               }
            }
            break;
         case 61453:
            // The end offset is taken before any reading, so the final skip lands on the record
            // end however much readPlaceholderRecord consumed.
            int textEnd = this.reader.getMark() + currentLen;
            if (this.applicationType == 2 && this.currentShape != null) {
               int type = this.currentShape.getPlaceHolderType();
               if (this.shapeValues[1] == 75 && this.props.blipIndex != -1 && (type == -1 || type == 0)) {
                  String path = null;
                  Object obj = null;
                  // dataIndex is 1-based; the size check keeps get in range.
                  if (this.props.dataIndex > 0 && this.dataList != null && this.dataList.size() >= this.props.dataIndex) {
                     obj = this.dataList.get(this.props.dataIndex - 1);
                  }

                  // A String entry is the path and an Object[] entry holds it at index 0; anything
                  // else gets a placeholder path, which is then tested as a file.
                  if (!(obj instanceof String)) {
                     if (!(obj instanceof Object[])) {
                        path = "null_text";
                     } else {
                        obj = ((Object[])obj)[0];
                        path = (String)obj;
                     }
                  } else {
                     path = (String)obj;
                  }

                  // A picture whose file is missing becomes a plain shape with object and shape
                  // type 1, and its cell object under 48 is deleted. Object type 21 is kept as is.
                  if (!(new File(path)).exists() && this.currentShape.getObjectType() != 21) {
                     this.shapeValues[0] = 1;
                     this.shapeValues[1] = 1;
                     this.currentShape.setObjectType(this.shapeValues[0]);
                     this.currentShape.setShapeType(this.shapeValues[1]);
                     this.currentShape.getCellObjectSheet().delCellObject(48, this.currentShape.getDataPointer());
                  }
               }

               if (!skipExtZip && this.shapeValues[1] != 75 && this.shapeValues[1] != 201) {
                  if (type == 19 && !(this.currentShape.getDataByPointer() instanceof TextObject)) {
                     this.sheet.delCellObject(48, this.currentShape.getDataPointer());
                     this.currentShape.setDataByPointer(new TextObject(this.sheet, 14));
                     this.shapeValues[0] = 1;
                  }

                  this.readPlaceholderRecord(textEnd, this.currentShape);
               }
            } else if (this.applicationType == 3 && this.shapeValues[1] == 75 && this.props.blipIndex != -1 && this.currentShape != null && this.props.dataIndex == -1) {
               this.shapeValues[0] = 1;
               this.shapeValues[1] = 1;
               this.currentShape.setObjectType(this.shapeValues[0]);
               this.currentShape.setShapeType(this.shapeValues[1]);
               this.currentShape.getCellObjectSheet().delCellObject(48, this.currentShape.getDataPointer());
               this.currentShape.setDataPointer(-1);
            }

            this.reader.skip(textEnd);
            hasOleFlag = true;
            break;
         case 61455:
            if (hasShape) {
               this.readChildAnchor(content, skipExtZip);
               // style 1 records that a child anchor was read, so a later 61456 record does not
               // use readShortBounds.
               style = 1;
            } else {
               this.reader.seekRelative(currentLen);
            }
            break;
         case 61456:
            // Type 3 geometry is not read here; updateShapeGeometry handles it after all
            // properties are known.
            if (bold || !hasPicture && !skipExtZip && this.applicationType != 3) {
               this.readShapeGeometry(bold, content, currentLen, this.currentShape, null);
            } else if (hasShape && style == 0 && this.applicationType == 2) {
               this.readShortBounds(content, currentLen, this.currentShape);
            } else {
               this.reader.seekRelative(currentLen);
            }
            break;
         case 61457:
            int endOffset = this.reader.getMark() + currentLen;
            if (this.applicationType == 2) {
               // One loader is kept across calls and only its reader is swapped.
               if (this.layoutInfo == null) {
                  this.layoutInfo = new ShapeAnimationLoader(this.reader);
               } else {
                  this.layoutInfo.setReader(this.reader);
               }

               tempV = this.layoutInfo.readAnimationBlock(this.slide, this.docContext, this.currentShape, this.shapeValues, currentLen, this.dataList, this.props);
            }

            this.reader.skip(endOffset);
            break;
         default:
            this.reader.seekRelative(currentLen);
         }

         if (valves <= 0) {
            breakFlag = false;
            break;
         }

         // Type 1 reads the two bytes before each child header as a tag and checks it; other types
         // just skip them.
         if (this.applicationType == 1) {
            int tag = this.reader.readVarInt();
            // a 438 record ends the shape: step back so the caller reads it
            if (tag == 438) {
               this.reader.skip(this.reader.getMark() - 2);
               breakFlag = true;
               break;
            }
         } else {
            this.reader.seekRelative(2);
         }

         currentTag = this.reader.readVarInt();
         currentLen = this.reader.readInt();
         valves -= 8;
         valves -= currentLen;
      }

      if (link != null && this.currentShape != null) {
         this.currentShape.setHyperLinkByPointer(link);
      }

      // After a 438 tag the reader already sits on that tag; otherwise jump to the container end
      // so unread trailing bytes are passed over.
      if (!breakFlag) {
         this.reader.skip(mark + propType);
      }

      // A type 1 shape of object type 0 with no data entry is turned into a text object of type 7
      // and shape 202; canvas objects are left alone.
      if (this.applicationType == 1 && this.shapeValues[0] == 0 && this.props.dataIndex == -1 && !(this.currentShape instanceof CanvasObject)) {
         this.sheet.delCellObject(48, this.currentShape.getDataPointer());
         this.currentShape.setDataByPointer(new TextObject(this.sheet, 12));
         this.shapeValues[1] = 202;
         this.shapeValues[0] = 7;
         this.currentShape.setObjectType(this.shapeValues[0]);
         this.currentShape.setShapeType(this.shapeValues[1], true);
      }

      if (this.groupState != null && !skipExtZip && this.shapeValues != null) {
         this.applyShapeAttrs(this.props, this.shapeValues, hasOleFlag, tempV);
      } else if (this.currentShape != null && FcShapeLayout.isLineObject(this.currentShape)) {
         if (this.applicationType == 2) {
            this.applyLibraryAttributes(this.currentShape, false, false);
         }

         int flag = FillPaintKit.setFlagInt(this.sheet.getParent().getSharedAttrLib(), this.currentShape.getFillAttRow(), this.currentShape.getFillAttLib(), false);
         this.currentShape.setFillAttLib(flag);
      }

      if (this.currentShape != null && (this.currentShape.getObjectType() == 1001 || operation != 0)) {
         int flag = FillPaintKit.setFlagInt(this.sheet.getParent().getSharedAttrLib(), this.currentShape.getFillAttRow(), this.currentShape.getFillAttLib(), false);
         this.currentShape.setFillAttLib(flag);
         flag = FillPaintKit.setFlagInt(this.sheet.getParent().getSharedAttrLib(), this.currentShape.getFillAttRow(), this.currentShape.getLineOtherLib(), false);
         this.currentShape.setLineOtherLib(flag);
         if (operation == 0) {
            this.currentShape.setCanSelect(false);
         }
      }

      if (this.applicationType == 3 && !hasGroup && (bold || !hasPicture && !hasShape)) {
         this.updateShapeGeometry(bold, content, this.shapeValues[2], this.props, hasObjectType);
      }

      this.applyShapeProperties(skipExtZip, hasPicture, hasShape, content, this.props, hasOleFlag);
      if (this.applicationType == 3 || this.applicationType == 103) {
         if (this.currentShape != null) {
            this.currentShape.setWidthFit(this.currentShape.getWidth());
            this.currentShape.setHeightBeforeFit(this.currentShape.getHeight());
         }
      }

      if (this.currentShape != null && !skipExtZip) {
         // A canvas is handed back through content, returning before any registration below.
         if (hasShape && this.props.canvasState == 0) {
            content.isCanvas = true;
            content.canvas = (CanvasObject)this.currentShape;
            return null;
         }

         if (this.applicationType == 1) {
            // hasChanged is set by initSheet; shapes read after that are not added to a model
            // here.
            if (!this.hasChanged) {
               if (this.props.hidden) {
                  this.currentShape.setHide(1);
               }

               if (!this.dirty) {
                  this.updateShapeModel(this.currentShape, hasShape);
               } else if (this.currentShape.getObjectType() != 3) {
                  this.applicationChart.getShapeModel().addShape(this.currentShape, false);
               }
            }
         } else if (this.applicationType == 3 && !hasGroup && !skipShape) {
            if (this.props.hidden) {
               this.currentShape.setHide(1);
            }

            this.currentShape.setCoordinateState((byte)1);
            // Type 3 shapes take the next free column of 49 and are then marked as application
            // type 1.
            int column = ElementUtil.nextFreeColumn(this.sheet, 49);
            ElementUtil.putCellObject(this.attrDocument, this.sheet, 49, column, this.currentShape);
            this.currentShape.setColumnNumber(column);
            this.currentShape.setApplicationType(1);
         } else if (this.applicationType == 2 && !hasGroup) {
            if (this.slide != null) {
               if (this.props.hidden) {
                  this.currentShape.setHide(1);
               }

               // A shape with bit 1 set is stored under 49 with its column as object id; other
               // shapes are added to the slide.
               if (hasShape) {
                  this.currentShape.setParent(this.slide);
                  this.currentShape.setApplicationType(2);
                  int column = this.sheet.setCellObject(49, this.currentShape);
                  this.currentShape.setColumnNumber(column);
                  this.currentShape.setObjectID(column);
               } else {
                  this.slide.addObject4FC(this.currentShape);
                  if (this.currentShape != null) {
                     int modelType = this.slide.getModelType();
                     // Model types 0 to 3 mark the shape as a template object.
                     if (modelType == 0 || modelType == 3 || modelType == 1 || modelType == 2) {
                        this.currentShape.setTemplateObj(true);
                     }
                  }
               }
            }
         } else if (hasGroup) {
            int idx = this.currentShape.getShapePointer();
            if (idx >= 0 && idx != Integer.MAX_VALUE) {
               this.sheet.modifyCellObject(26, idx, null);
            }
         }

         if (this.props != null && this.props.originalId != -1) {
            int excelIndex = this.currentShape.getColumnNumber();
            int idx = this.shapeValues[2];
            int rId = this.props.originalId;
            // Only an original id that differs from the shape id is mapped, keyed by column
            // number.
            if (idx != rId) {
               this.shapeTable.mapColumnId(excelIndex, String.valueOf(rId));
            }
         }
      }

      if (skipExtZip && !hasPicture) {
         // Cloned because props is reset and reused by the next call.
         content.savedState = (RecordState)this.props.clone();
      } else if (this.props.hasPendingFill || this.props.hasPendingLine || this.props.pendingData != null) {
         // This keeps a reference, not a copy: the next readShapeRecord call resets this same
         // object at its start, so getSavedState has to be read before then.
         this.context = this.props;
      }

      // Only records with bit 0 set return the link; for a built shape it was already attached
      // above.
      if (skipExtZip) {
         return link;
      }

      return null;
   }
}
