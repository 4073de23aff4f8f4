package emo.fc.f.writer;

import emo.fc.f.writer.ExportFilter;
import app.editor.ShapeObject;
import doc.model.api.AttributeSet2;
import doc.model.api.Element2;
import app.solid.BulletCellObject;
import app.solid.ListLevel;
import app.util.StoragePaths;
import emo.commonkit.PictureStreamUtil;
import emo.commonkit.image.PictureUtil;
import emo.commonobj.IntList;
import emo.doors.DoorsSheet;
import emo.doors.DoorsWorkbook;
import emo.doors.SharedAttrLib;
import emo.frame.shape.FcShapeLayout;
import emo.frame.shape.ShapeExporter;
import emo.frame.shape.TableInfo;
import emo.fc.table.BookmarkSupport;
import emo.graphics.objects.SolidObject;
import emo.interfaces.ss.Worksheet;
import emo.simpletext.control.SimpleTextView;
import emo.simpletext.func.field.Field;
import emo.simpletext.model.ESimpleAttributeSet;
import emo.wp.model.WPDocument;
import emo.wp.model.WPStyleManager;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.TreeMap;
import java.util.Vector;

public class DocWriter implements ExportFilter {
   private int footnoteCount;
   private boolean inlineStarted;
   private int endnoteCount;
   private Vector<Element2> footnoteElements;
   private Vector<Element2> endnoteElements;
   private int footnoteAutoNumber;
   private int endnoteAutoNumber;
   private short[] footnoteNumbers;
   private short[] endnoteNumbers;
   protected SharedAttrLib attrLib;
   private int[] footnoteRefPositions;
   private int textLength;
   private int[] endnoteRefPositions;
   private int headerTextStart;
   private boolean hasFieldRange;
   private Hashtable<Long, Field> fieldsBySeparator;
   private Vector<Long> rangePositions;
   private IntList rangeTypes;
   private IntList rangeIds;
   private int rangeCursor;
   private int rangeDepth;
   private Hashtable<Long, Boolean> lockedFields;
   private Vector<FieldMarker> fieldMarkers;
   private Vector<Long> fieldPositions;
   TableInfo drawingWriter;
   private IntList fieldTypes;
   private String docPath;
   private IntList fieldIds;
   private WPDocument document;
   private boolean[] writtenFlags;
   private Vector<Long> mainPositions;
   private Vector<char[]> pendingChars;
   protected DoorsSheet sheet;
   private IntList mainTypes;
   private int startOffset;
   private int endOffset;
   protected DoorsWorkbook workbook;
   private IntList mainIds;
   private int sectionCount;
   private long[][] sectionRanges;
   private boolean hasBookmarks;
   private Vector<ShapeObject> mainShapes;
   private WPStyleManager styleManager;
   private long[] bookmarkStarts;
   private Vector<ShapeObject> headerShapes;
   private SimpleTextView textView;
   private long[] bookmarkEnds;
   private ArrayList<Long> mainShapePositions;
   private Worksheet worksheet;
   private String[] bookmarkNames;
   private IntList mainShapeIds;
   private boolean ignoreRotation;
   private boolean[] bookmarkStartWritten;
   private ArrayList<Long> headerShapePositions;
   protected int[] listIndexes;
   private boolean[] bookmarkEndWritten;
   private IntList headerShapeIds;
   private int[] listOrder;
   private Vector<Long> bookmarkStartList;
   private int listCount;
   private TextStreamWriter textWriter;
   private Vector<Long> bookmarkEndList;
   private Relationship recordWriter;
   private Vector<String> bookmarkNameList;
   private DataStreamWriter dataWriter;
   private boolean writingMainText;
   private WriteContext context;
   private boolean writingHeaders;
   private ShapeExporter shapeExporter;
   private Vector<String> stringTable;
   private byte[] tableBuffer;
   protected int mode;
   private byte[] extraBuffer;
   private boolean inTextBox;
   protected boolean enabled;
   private boolean dirty;
   private int[] anchoredObjects;
   private int anchoredObjectCount;
   private Hashtable<Integer, Integer> indexMap = new Hashtable<>();
   private Hashtable<Integer, Vector<IntList>> listGroups = new Hashtable<>();
   private Vector<String> picturePaths = new Vector<>();
   private int maxBufferSize = 1048576;
   private int nextId = 1;

   // Adds the begin (19), separator (20) and end (21) marks of the fields in the given column
   // to the sorted position list, keeping the mark types and field ids in step.
   private void insertFieldMarks(Vector<Long> positions, IntList markTypes, IntList markIds, int column) {
      try {
         int columnCount = sheet.getColumnCount(column);
         if (columnCount < 1) {
            return;
         }
         Object[] fields = sheet.getSingleRowObjectForFC(column);
         for (int index = 0; index < columnCount; index++) {
            Field field = (Field) fields[index];
            if (field != null) {
               int fieldID = field.getFieldID();
               boolean locked = field.isLocked();
               long start = document.getPosition(field.getStartID());
               long separator = document.getPosition(field.getMiddleID()) - 1L;
               long end = document.getPosition(field.getEndID()) - 1L;
               if (end > separator && separator > start && start >= 0L) {
                  int size = positions.size();
                  int insertAt = 0;
                  while (true) {
                     if (insertAt >= size - 1) {
                        insertAt = -1;
                        break;
                     }
                     long current = positions.elementAt(insertAt).longValue();
                     int next = insertAt + 1;
                     long following = positions.elementAt(next).longValue();
                     if (insertAt == 0 && end < current) {
                        break;
                     }
                     if (start > current && end < following) {
                        insertAt = next;
                        break;
                     }
                     insertAt = next;
                  }
                  if (insertAt >= 0) {
                     positions.insertElementAt(start, insertAt);
                     markTypes.insert(19, insertAt);
                     markIds.insert(fieldID, insertAt);
                     int separatorAt = insertAt + 1;
                     positions.insertElementAt(separator, separatorAt);
                     markTypes.insert(20, separatorAt);
                     markIds.insert(fieldID, separatorAt);
                     insertAt += 2;
                     positions.insertElementAt(end, insertAt);
                     markTypes.insert(21, insertAt);
                     markIds.insert(fieldID, insertAt);
                  } else {
                     positions.addElement(start);
                     positions.addElement(separator);
                     positions.addElement(end);
                     markTypes.add(19);
                     markTypes.add(20);
                     markTypes.add(21);
                     markIds.add(fieldID);
                     markIds.add(fieldID);
                     markIds.add(fieldID);
                  }
                  if (locked) {
                     lockedFields.put(start, locked);
                  }
                  fieldsBySeparator.put(separator, field);
                  continue;
               }
               if (BookmarkSupport.isUnseparatedField(fieldID) && separator < 0L && end > start && start >= 0L) {
                  int size = positions.size();
                  int insertAt = 0;
                  while (true) {
                     if (insertAt >= size - 1) {
                        insertAt = -1;
                        break;
                     }
                     long current = positions.elementAt(insertAt).longValue();
                     int next = insertAt + 1;
                     long following = positions.elementAt(next).longValue();
                     if (insertAt == 0 && end < current) {
                        break;
                     }
                     if (start > current && end < following) {
                        insertAt = next;
                        break;
                     }
                     insertAt = next;
                  }
                  if (insertAt >= 0) {
                     positions.insertElementAt(start, insertAt);
                     markTypes.insert(19, insertAt);
                     markIds.insert(fieldID, insertAt);
                     insertAt++;
                     positions.insertElementAt(end, insertAt);
                     markTypes.insert(21, insertAt);
                     markIds.insert(fieldID, insertAt);
                  } else {
                     positions.addElement(start);
                     positions.addElement(end);
                     markTypes.add(19);
                     markTypes.add(21);
                     markIds.add(fieldID);
                     markIds.add(fieldID);
                  }
               }
            }
         }
      } catch (Exception e) {
         FcShapeLayout.logException(e);
      }
   }

   // Numbers the list objects of column 52 and orders the top-level ones by their list id.
   private void buildListOrder() {
      try {
         int columnCount = sheet.getColumnCount(52);
         if (columnCount == 0) {
            return;
         }
         TreeMap<Long, Integer> map = new TreeMap<>();
         listIndexes = new int[columnCount];
         listCount = 0;
         for (int index = 0; index < columnCount; index++) {
            BulletCellObject bullet = (BulletCellObject) sheet.getCellObjectForFC(52, index);
            if (bullet != null) {
               int parentIndex = bullet.getParentIndex();
               if (parentIndex == -1 || sheet.getCellObjectForFC(52, parentIndex) == null) {
                  map.put(new Long(bullet.getListId()), new Integer(index));
               }
               listIndexes[index] = ++listCount;
            }
         }
         Object[] values = map.values().toArray();
         int length = values.length;
         listOrder = new int[length];
         for (int index = 0; index < length; index++) {
            listOrder[index] = (Integer) values[index];
         }
      } catch (Exception e) {
         FcShapeLayout.logException(e);
      }
   }

   private void writeListLevel(ListLevel level, byte levelIndex) throws IOException {
      recordWriter.writeInt(level.getStartAt());
      byte numberFormat = level.getNumberFormat();
      byte format = numberFormat == 127 ? (byte) -1 : numberFormat;
      recordWriter.writeByte(format);
      byte flags = level.getAlignment();
      if (level.isLegal()) {
         flags |= 4;
      }
      byte restartLevel = level.getRestartLevel();
      boolean restarts = restartLevel == levelIndex && (level.hasRestartLimit() || levelIndex == 0);
      if (!restarts) {
         flags |= 8;
      }
      if (level.usesHangingIndent()) {
         flags |= 0x40;
      }
      recordWriter.writeByte(flags);
      byte[] positions = level.getLevelNumberPositions();
      byte[] numberPositions = positions == null || positions.length != 9 ? new byte[9] : positions;
      recordWriter.writeBytes(numberPositions);
      recordWriter.writeByte(level.getFollowChar());
      recordWriter.writeInt(0);
      if (level.usesHangingIndent()) {
         recordWriter.writeInt(level.getLeftIndent() - level.getFirstIndent());
      } else {
         recordWriter.writeInt(0);
      }
      short[] charAttributes = level.getCharAttributes();
      int charLength;
      if (charAttributes != null && charAttributes.length > 0) {
         context.buildCharProperties(charAttributes);
         charLength = context.charLength;
      } else {
         charLength = 0;
      }
      if (level.isPictureBullet()) {
         String picturePath = level.getPicturePath();
         if (picturePath != null && picturePath.length() > 0) {
            if (!level.isPicturePathAbsolute()) {
               picturePath = StoragePaths.getDefaultPath().concat(picturePath);
            } else if (!PictureStreamUtil.fileExists(picturePath)) {
               picturePath = PictureStreamUtil.resolvePicturePath(level, 2);
            }
            if ((picturePath.endsWith(".png") || picturePath.endsWith("jpeg") || picturePath.endsWith("jpg"))
                  && PictureUtil.getPictureService().getImage(picturePath, -1, -1, 1) != null
                  || PictureUtil.getPictureService().getMetedata(picturePath) != null) {
               if (!picturePaths.contains(picturePath)) {
                  picturePaths.add(picturePath);
               }
               int pictureIndex = picturePaths.indexOf(picturePath);
               int next = context.putShort(context.charProperties, charLength, 26759);
               next = context.putInt(context.charProperties, next, pictureIndex);
               next = context.putShort(context.charProperties, next, 18568);
               charLength = context.putShort(context.charProperties, next, 1);
            }
         }
      }
      recordWriter.writeByte(charLength);
      context.buildParagraphProperties(level);
      recordWriter.writeByte(context.paragraphLength);
      if (!restarts) {
         recordWriter.writeShort(0);
      } else {
         recordWriter.writeShort(level.getRestartLevel());
      }
      recordWriter.writeRange(context.paragraphProperties, context.paragraphLength);
      if (charLength > 0) {
         recordWriter.writeRange(context.charProperties, charLength);
      }
      char[] text = level.getLevelText();
      int length = text.length;
      recordWriter.writeShort(length);
      for (int index = 0; index < length; index++) {
         recordWriter.writeShort(text[index]);
      }
   }

   private AttributeSet2 getExportAttributes(Element2 element) {
      if (styleManager.getRevision(element) != null) {
         return new ESimpleAttributeSet(element.getAttributesForFC(document));
      }
      return element.getAttributes();
   }

   // Writes note reference text, splitting it into runs so that each footnote or endnote is recorded.
   private void writeNoteText(char[] chars, long position, Element2 element, boolean isFootnote) {
      char[] remaining = chars;
      int length = chars.length;
      AttributeSet2 attributes = element.getAttributes();
      int noteTextType = styleManager.getNoteTextType(attributes);
      if (writingMainText && !inTextBox) {
         int runLength = BookmarkSupport.getNoteRunLength(document, noteTextType, position, length, isFootnote);
         while (length > 0 && runLength > 0 && runLength <= length) {
            char[] run = BookmarkSupport.subArray(remaining, 0, runLength);
            Element2 note;
            if (isFootnote) {
               note = document.getFootNote(position);
            } else {
               note = document.getEndNote(position);
            }
            if (note != null) {
               if (isFootnote) {
                  footnoteElements.addElement(note);
                  footnoteRefPositions[footnoteCount] = textWriter.getCharPosition();
                  if (noteTextType == 1) {
                     footnoteNumbers[footnoteCount] = (short) ++footnoteAutoNumber;
                     writeChars(element, attributes, run, runLength, 1);
                  } else {
                     writeChars(element, attributes, run, runLength, 0);
                  }
                  footnoteCount++;
               } else {
                  endnoteElements.addElement(note);
                  endnoteRefPositions[endnoteCount] = textWriter.getCharPosition();
                  if (noteTextType == 1) {
                     endnoteNumbers[endnoteCount] = (short) ++endnoteAutoNumber;
                     writeChars(element, attributes, run, runLength, 1);
                  } else {
                     writeChars(element, attributes, run, runLength, 0);
                  }
                  endnoteCount++;
               }
            } else if (noteTextType == 1) {
               writeChars(element, attributes, run, runLength, 1);
            } else {
               writeChars(element, attributes, run, runLength, 0);
            }
            remaining = BookmarkSupport.removePrefix(remaining, runLength);
            position += (long) runLength;
            length -= runLength;
            runLength = BookmarkSupport.getNoteRunLength(document, noteTextType, position, length, isFootnote);
         }
      } else if (noteTextType == 1) {
         writeChars(element, attributes, chars, length, 1);
      } else {
         writeChars(element, attributes, chars, length, 0);
      }
   }

   // Collects the bookmarks that lie completely inside [start, end).
   private void collectBookmarks(long start, long end) {
      try {
         hasBookmarks = false;
         int size = bookmarkNameList.size();
         if (size < 1) {
            return;
         }
         bookmarkStarts = null;
         bookmarkEnds = null;
         bookmarkNames = null;
         bookmarkStartWritten = null;
         bookmarkEndWritten = null;
         IntList matches = new IntList();
         for (int index = 0; index < size; index++) {
            long bookmarkStart = bookmarkStartList.elementAt(index).longValue();
            long bookmarkEnd = bookmarkEndList.elementAt(index).longValue();
            if (bookmarkStart <= bookmarkEnd && bookmarkStart >= start && bookmarkEnd < end) {
               matches.add(index);
            }
         }
         int count = matches.size();
         if (count > 0) {
            hasBookmarks = true;
            bookmarkStarts = new long[count];
            bookmarkEnds = new long[count];
            bookmarkNames = new String[count];
            bookmarkStartWritten = new boolean[count];
            bookmarkEndWritten = new boolean[count];
            for (int index = 0; index < count; index++) {
               bookmarkStarts[index] = bookmarkStartList.elementAt(matches.get(index)).longValue();
               bookmarkEnds[index] = bookmarkEndList.elementAt(matches.get(index)).longValue();
               bookmarkNames[index] = bookmarkNameList.elementAt(matches.get(index));
            }
         }
      } catch (Exception e) {
         hasBookmarks = false;
         FcShapeLayout.logException(e);
      }
   }

   // Writes the anchor character of the drawing object stored at the given index of column 49.
   private void writeShapeObject(Element2 element, int index) {
      try {
         Object cellObject = sheet.getCellObjectForFC(49, index);
         if (cellObject != null) {
            ShapeObject shape = (ShapeObject) cellObject;
            if (shape.getParentObject() == null
                  && (!(shape instanceof SolidObject) || !((SolidObject) shape).isHideIsfDataObject())) {
               int objectType = shape.getObjectType();
               if (anchoredObjects == null) {
                  return;
               }
               boolean anchored = false;
               for (int i = 0; i < anchoredObjectCount; i++) {
                  if (anchoredObjects[i] == index) {
                     anchored = true;
                     break;
                  }
               }
               if (!anchored && objectType != 2006 && objectType != 9 && objectType != 13) {
                  return;
               }
               int offset = textWriter.getOffset();
               int objectID = shape.getObjectID();
               if (objectType > 10000) {
                  objectType = 0;
               }
               if (shape.getLayoutType() != 6) {
                  if (inTextBox) {
                     return;
                  }
                  if (writingMainText) {
                     mainShapes.addElement(shape);
                     mainShapePositions.add(Long.valueOf((offset - 1536) / 2));
                     mainShapeIds.add(objectID);
                  } else if (writingHeaders) {
                     headerShapes.addElement(shape);
                     headerShapePositions.add(Long.valueOf((offset - 1536) / 2 - headerTextStart));
                     headerShapeIds.add(objectID);
                  }
                  int runType;
                  switch (objectType) {
                     case 0:
                     case 1:
                     case 2:
                     case 7:
                     case 8:
                     case 18:
                     case 24:
                     case 28:
                     case 31:
                     case 32:
                        runType = 1;
                        break;
                     case 3:
                     case 4:
                     case 5:
                     case 6:
                     case 9:
                     case 11:
                     case 12:
                     case 13:
                     case 14:
                     case 15:
                     case 16:
                     case 17:
                     case 19:
                     case 20:
                     case 21:
                     case 22:
                     case 27:
                     case 35:
                     case 1001:
                        runType = 2;
                        break;
                     default:
                        return;
                  }
                  textWriter.writeChar(8);
                  context.pictureOffset = 0;
                  context.addCharRun(element, offset, offset + 2, runType);
                  return;
               }
               switch (objectType) {
                  case 0:
                  case 8:
                  case 24:
                  case 31:
                  case 32:
                     break;
                  case 1:
                     if (inTextBox) {
                        return;
                     }
                     if (shape.getRotateAngle() == 0.0F && FcShapeLayout.getGeometryKind(shape) == 3) {
                        textWriter.writeChar(1);
                        context.pictureOffset = dataWriter.getPosition();
                        context.addCharRun(element, offset, offset + 2, 5);
                        drawingWriter.writeInlineShape(shape, context.pictureOffset, dataWriter.getOutput(), false);
                        return;
                     }
                     writeShapeField(element, " SHAPE \\* MERGEFORMAT ", shape, 95);
                     return;
                  case 2:
                     textWriter.writeChar(1);
                     context.pictureOffset = dataWriter.getPosition();
                     context.addCharRun(element, offset, offset + 2, 5);
                     drawingWriter.writeInlineGroup(shape, dataWriter.getOutput());
                     return;
                  case 7:
                  case 18:
                  case 21:
                  case 22:
                  case 28:
                     if (inTextBox) {
                        return;
                     }
                     writeShapeField(element, " SHAPE \\* MERGEFORMAT ", shape, 95);
                     return;
                  case 15:
                  case 27:
                     if (inTextBox) {
                        return;
                     }
                     if (shape.getRotateAngle() != 0.0F) {
                        writeShapeField(element, " SHAPE \\* MERGEFORMAT ", shape, 2);
                        return;
                     }
                     writeFloatingShape(shape, true, element);
                     return;
                  default:
                     if (inTextBox) {
                        return;
                     }
                     writeFloatingShape(shape, true, element);
                     return;
               }
               float rotateAngle = shape.getRotateAngle();
               if (rotateAngle == 0.0F || ignoreRotation || inTextBox) {
                  if (writingMainText && objectType == 0 && shape.isShapeField()) {
                     writeFieldBegin(95, element, 1);
                     int codeOffset = textWriter.getOffset();
                     textWriter.writeString(" SHAPE \\* MERGEFORMAT ");
                     context.addCharRun(element, codeOffset, codeOffset + 44, 0);
                     writeFieldSeparator(element, 1);
                     int anchorOffset = textWriter.getOffset();
                     mainShapes.addElement(shape);
                     mainShapePositions.add(Long.valueOf((anchorOffset - 1536) / 2));
                     mainShapeIds.add(shape.getObjectID());
                     textWriter.writeChar(8);
                     context.pictureOffset = 0;
                     context.addCharRun(element, anchorOffset, anchorOffset + 2, 1);
                     context.pictureOffset = 0;
                     int pictureOffset = textWriter.getOffset();
                     textWriter.writeString("\u0001");
                     context.pictureOffset = dataWriter.getPosition();
                     try {
                        ShapeObject copy = copyShape(shape);
                        drawingWriter.writeFieldShape(copy, dataWriter.getOutput());
                        sheet.delCellObject(26, copy.getShapePointer());
                        sheet.delCellObject(47, copy.getLayoutPointer());
                        sheet.delCellObject(48, copy.getDataPointer());
                     } catch (Exception e) {
                        // the field is still closed when the copy cannot be written
                     }
                     context.addCharRun(element, pictureOffset, pictureOffset + 2, 5);
                     context.pictureOffset = 0;
                     writeFieldEnd(element, 1, false);
                     return;
                  }
                  if (!inlineStarted) {
                     textWriter.startInlineObjects();
                     inlineStarted = true;
                  }
                  textWriter.writeChar(1);
                  context.pictureOffset = dataWriter.getPosition();
                  context.addCharRun(element, offset, offset + 2, 5);
                  if (ignoreRotation) {
                     shape.setRotateAngle(0.0F);
                  }
                  drawingWriter.writeInlineShape(shape, context.pictureOffset, dataWriter.getOutput(), false);
                  if (ignoreRotation) {
                     shape.setRotateAngle(rotateAngle);
                  }
                  return;
               }
               writeShapeField(element, " SHAPE \\* MERGEFORMAT ", shape, 2);
               return;
            }
            return;
         }
      } catch (Exception e) {
         FcShapeLayout.logException(e);
      }
   }

   // Collects the field marks inside [start, end); needs at least two marks.
   private void collectFieldPositions(long start, long end) {
      try {
         hasFieldRange = false;
         int size = fieldPositions.size();
         if (size < 2) {
            return;
         }
         rangePositions.clear();
         rangeTypes.clear();
         rangeIds.clear();
         rangeCursor = 0;
         rangeDepth = 0;
         fieldMarkers.clear();
         for (int index = 0; index < size; index++) {
            long position = fieldPositions.elementAt(index).longValue();
            if (position >= start && position < end) {
               rangePositions.addElement(position);
               rangeTypes.add(fieldTypes.get(index));
               rangeIds.add(fieldIds.get(index));
            }
         }
         int count = rangePositions.size();
         if (count >= 2) {
            hasFieldRange = true;
            if (start == 1152921504606846976L && end == 3458764513820540928L) {
               mainPositions = new Vector<>(count);
               mainTypes = new IntList(count);
               mainIds = new IntList(count);
               for (int index = 0; index < count; index++) {
                  mainPositions.add(rangePositions.elementAt(index));
                  mainTypes.append(rangeTypes.get(index));
                  mainIds.append(rangeIds.get(index));
               }
            }
         }
      } catch (Exception e) {
         hasFieldRange = false;
         FcShapeLayout.logException(e);
      }
   }
}
