/*
 * Reads and writes attributes of a chart and its parts, which live as row objects on a DoorsSheet.
 * The Chart sits at slot 0 of its own row, and its others map records, for each part type, the row
 * that holds the Axis, Series, Title, DataPoint, LegendItem, TrendLine or SeriesSource objects, or
 * the single ChartArea, Legend or DataTable. Indexed parts are found by a binary search on their
 * index, and writers insert new ones at the slot that search reports, so each row stays in index
 * order. A value is kept either in the object's own others map or in the workbook's SharedAttrLib,
 * under an attribute type and the object's shared index. Reads fall back to per-key defaults and,
 * for ints, pass through clampAttrValue; writes create a missing part or row and store the new row
 * number back on the Chart.
 */
package emo.commonkit;

import com.android.java.awt.Color;

import app.chart.ChartObject;
import app.editor.ShapeObject;
import emo.commonobj.chart.Axis;
import emo.commonobj.chart.Chart;
import emo.commonobj.chart.ChartArea;
import emo.commonobj.chart.DataPoint;
import emo.commonobj.chart.DataTable;
import emo.commonobj.chart.Legend;
import emo.commonobj.chart.LegendItem;
import emo.commonobj.chart.Series;
import emo.commonobj.chart.SeriesSource;
import emo.commonobj.chart.Title;
import emo.commonobj.chart.TrendLine;
import app.commonobj.style.TextAttribute2;
import emo.doors.AbstractDoorsObject;
import emo.doors.AttrUtil;
import emo.doors.DoorsSheet;
import emo.doors.DoorsWorkbook;
import emo.doors.IndexList;
import emo.doors.SharedAttrLib;
import emo.simpletext.model.AttributeUtil;

import java.util.ArrayList;

/**
 * Has no fields: each method works only on the sheet, rows and values passed in, so callers hold
 * no state between calls.
 */
public class ChartAttrUtil {

   /**
    * Resolves the target object, then reads the float key from its others map when shared is
    * false, or from SharedAttrLib when shared is true (as a sub-attribute when subIndex is not
    * -1). It returns defaultFloatAttr(key, shared) when the chart row, the part row or the indexed
    * object is absent, or when the stored value is unset. objectIndex matters only for indexed
    * part types.
    */
   private static float readFloatAttr(DoorsSheet sheet, int chartRow, int objectType, int objectIndex, int subIndex, int key, boolean shared) {
      SharedAttrLib sharedAttrLib = sheet.getParent().getSharedAttrLib();
      Object[] chartRowObject = sheet.getRowObject(chartRow);
      if (chartRowObject == null) {
         return defaultFloatAttr(key, shared);
      }
      Chart chart = (Chart)chartRowObject[0];
      int row = chartRow;
      // Type 196608 reads from chartRow and the Chart itself; any other type goes through the row
      // number the Chart records for that type.
      if (objectType != 196608) {
         row = findSubObjectRow(sheet, chartRow, objectType);
      }
      // Integer.MAX_VALUE comes back from findSubObjectRow for unlisted types and when the Chart
      // never stored the row key; -1 is treated the same way, as no row.
      if (row == Integer.MAX_VALUE || row == -1) {
         return defaultFloatAttr(key, shared);
      }

      float value = 0.0F;
      if (objectType == 196608) {
         if (shared) {
            int sharedAttrIndex = chart.getSharedAttrIndex();
            if (subIndex != -1) {
               // 268435492 is the chart-level attribute type; applyFloatValue writes chart values
               // under the same type, so reads and writes must keep it in step.
               value = sharedAttrLib.getSubFloatAttr(268435492, sharedAttrIndex, subIndex, key);
            } else {
               value = sharedAttrLib.getFloat(268435492, sharedAttrIndex, key);
            }
         } else {
            value = AttrUtil.getFloat(chart.getOthers(), key);
         }
      } else {
         AbstractDoorsObject object = null;
         int attrType = 0;
         boolean known = true;
         Object[] objects;
         int position;
         switch(objectType) {
         // For indexed types, a negative position from findIndexByOrder means no object with that
         // index exists, so the default is returned instead of reading a neighbour.
         case 131072:
            objects = sheet.getRowObject(row);
            position = findIndexByOrder(objects, objectType, objectIndex);
            if (position < 0) {
               return defaultFloatAttr(key, shared);
            }
            object = (Axis)objects[position];
            attrType = 268435495;
            break;
         // For ChartArea, DataTable and Legend the object is taken from slot 0 of the row, and
         // objectIndex plays no part.
         case 262144:
            object = (ChartArea)sheet.getRowObject(row)[0];
            attrType = 268435493;
            break;
         case 327680:
            objects = sheet.getRowObject(row);
            position = findIndexByOrder(objects, objectType, objectIndex);
            if (position < 0) {
               return defaultFloatAttr(key, shared);
            }
            object = (DataPoint)objects[position];
            attrType = 268435501;
            break;
         case 393216:
            object = (DataTable)sheet.getRowObject(row)[0];
            attrType = 268435494;
            break;
         case 458752:
            object = (Legend)sheet.getRowObject(row)[0];
            attrType = 268435497;
            break;
         case 524288:
            objects = sheet.getRowObject(row);
            position = findIndexByOrder(objects, objectType, objectIndex);
            if (position < 0) {
               return defaultFloatAttr(key, shared);
            }
            object = (LegendItem)objects[position];
            attrType = 268435498;
            break;
         case 655360:
            objects = sheet.getRowObject(row);
            position = findIndexByOrder(objects, objectType, objectIndex);
            if (position < 0) {
               return defaultFloatAttr(key, shared);
            }
            object = (Series)objects[position];
            attrType = 268435499;
            break;
         case 786432:
            objects = sheet.getRowObject(row);
            position = findIndexByOrder(objects, objectType, objectIndex);
            if (position < 0) {
               return defaultFloatAttr(key, shared);
            }
            object = (Title)objects[position];
            attrType = 268435496;
            break;
         case 851968:
            objects = sheet.getRowObject(row);
            position = findIndexByOrder(objects, objectType, objectIndex);
            if (position < 0) {
               return defaultFloatAttr(key, shared);
            }
            object = (TrendLine)objects[position];
            attrType = 268435502;
            break;
         default:
            // An unlisted type leaves value at 0.0, which then meets the same unset check as a
            // stored value.
            known = false;
            break;
         }

         if (known) {
            if (!shared) {
               value = AttrUtil.getFloat(object.getOthers(), key);
            } else if (subIndex != -1) {
               value = sharedAttrLib.getSubFloatAttr(attrType, object.getSharedAttrIndex(), subIndex, key);
            } else {
               value = sharedAttrLib.getFloat(attrType, object.getSharedAttrIndex(), key);
            }
         }
      }

      // isFloatSet separates a stored float from the store's unset marker. An unset value becomes
      // the key's default; for example, an unset shared key -130 reads as 50.0.
      return !AttrUtil.isFloatSet(value) ? defaultFloatAttr(key, shared) : value;
   }

   /**
    * Writes to the others map (shared false) with objectIndex and subIndex both -1, which for the
    * Chart (196608) and the single-object parts means the one object on the row.
    */
   public static void setOthersInt(DoorsSheet sheet, int chartRow, int objectType, int key, int value) {
      applyIntValue(sheet, chartRow, objectType, -1, -1, key, value, false);
   }

   /**
    * Int counterpart of readFloatAttr. When useDefault is false, every missing case returns
    * Integer.MAX_VALUE, so a caller such as getCategoryIndex can tell "never stored" from a stored
    * value and try another source. When useDefault is true, the caller gets defaultIntAttr(key,
    * shared).
    */
   public static int readIntAttr(DoorsSheet sheet, int chartRow, int objectType, int objectIndex, int subIndex, int key, boolean shared, boolean useDefault) {
      SharedAttrLib sharedAttrLib = sheet.getParent().getSharedAttrLib();
      Object[] chartRowObject = sheet.getRowObject(chartRow);
      int missing = Integer.MAX_VALUE;
      if (chartRowObject == null) {
         return useDefault ? defaultIntAttr(key, shared) : missing;
      }
      Chart chart = (Chart)chartRowObject[0];
      int row = chartRow;
      if (objectType != 196608) {
         row = findSubObjectRow(sheet, chartRow, objectType);
      }
      if (row == Integer.MAX_VALUE || row == -1) {
         return useDefault ? defaultIntAttr(key, shared) : missing;
      }

      // For an unlisted object type, -1 stays in value and, not being MAX_VALUE, goes through
      // clampAttrValue like a stored value.
      int value = -1;
      if (objectType == 196608) {
         if (shared) {
            int sharedAttrIndex = chart.getSharedAttrIndex();
            if (subIndex != -1) {
               value = sharedAttrLib.getSubAttr(268435492, sharedAttrIndex, subIndex, key);
            } else {
               value = sharedAttrLib.getInt(268435492, sharedAttrIndex, key);
            }
         } else {
            value = AttrUtil.getInt(chart.getOthers(), key);
         }
      } else {
         AbstractDoorsObject object = null;
         int attrType = 0;
         boolean known = true;
         Object[] objects;
         int position;
         switch(objectType) {
         case 131072:
            objects = sheet.getRowObject(row);
            position = findIndexByOrder(objects, objectType, objectIndex);
            if (position < 0) {
               return useDefault ? defaultIntAttr(key, shared) : missing;
            }
            object = (Axis)objects[position];
            attrType = 268435495;
            break;
         case 262144:
            object = (ChartArea)sheet.getRowObject(row)[0];
            attrType = 268435493;
            break;
         case 327680:
            objects = sheet.getRowObject(row);
            position = findIndexByOrder(objects, objectType, objectIndex);
            if (position < 0) {
               return useDefault ? defaultIntAttr(key, shared) : missing;
            }
            object = (DataPoint)objects[position];
            attrType = 268435501;
            break;
         case 393216:
            object = (DataTable)sheet.getRowObject(row)[0];
            attrType = 268435494;
            break;
         case 458752:
            object = (Legend)sheet.getRowObject(row)[0];
            attrType = 268435497;
            break;
         case 524288:
            objects = sheet.getRowObject(row);
            position = findIndexByOrder(objects, objectType, objectIndex);
            if (position < 0) {
               return useDefault ? defaultIntAttr(key, shared) : missing;
            }
            object = (LegendItem)objects[position];
            attrType = 268435498;
            break;
         case 655360:
            objects = sheet.getRowObject(row);
            position = findIndexByOrder(objects, objectType, objectIndex);
            if (position < 0) {
               return useDefault ? defaultIntAttr(key, shared) : missing;
            }
            object = (Series)objects[position];
            attrType = 268435499;
            break;
         case 786432:
            objects = sheet.getRowObject(row);
            position = findIndexByOrder(objects, objectType, objectIndex);
            if (position < 0) {
               return useDefault ? defaultIntAttr(key, shared) : missing;
            }
            object = (Title)objects[position];
            attrType = 268435496;
            break;
         case 851968:
            objects = sheet.getRowObject(row);
            position = findIndexByOrder(objects, objectType, objectIndex);
            if (position < 0) {
               return useDefault ? defaultIntAttr(key, shared) : missing;
            }
            object = (TrendLine)objects[position];
            attrType = 268435502;
            break;
         default:
            known = false;
            break;
         }

         if (known) {
            if (!shared) {
               value = AttrUtil.getInt(object.getOthers(), key);
            } else if (subIndex != -1) {
               value = sharedAttrLib.getSubAttr(attrType, object.getSharedAttrIndex(), subIndex, key);
            } else {
               value = sharedAttrLib.getInt(attrType, object.getSharedAttrIndex(), key);
            }
         }
      }

      // Integer.MAX_VALUE from either store is treated as an unset key, the same test
      // readIntAttrOrDefault applies.
      if (value == Integer.MAX_VALUE) {
         return useDefault ? defaultIntAttr(key, shared) : value;
      }
      // Stored values are range-checked on the way out. For example, shared key -130 stored as 5
      // lies outside 10..90 and reads as 50; the stored value itself is not changed.
      return clampAttrValue(key, value);
   }

   /**
    * Stores one float on an indexed part and saves the part back into its row. objects is that
    * row's array (null when the row does not exist), position is findIndexByOrder's result, and
    * rowKey is the Chart others key that records the row. The shared path writes into
    * SharedAttrLib, which returns a new shared index; that index is registered for this sheet with
    * updateAttrRef, and the object is pointed at it.
    */
   private static void applyFloatAttr(DoorsSheet sheet, Object[] objects, AbstractDoorsObject object, Chart chart, int chartRow, boolean shared, int attrType, int subIndex, int key, float value, int row, int position, int rowKey) {
      if (shared) {
         int sharedAttrIndex = object.getSharedAttrIndex();
         SharedAttrLib sharedAttrLib = sheet.getParent().getSharedAttrLib();
         int newIndex = subIndex != -1 ? sharedAttrLib.setSubFloatAttr(attrType, sharedAttrIndex, subIndex, key, value)
               : sharedAttrLib.setFloatAttr(attrType, sharedAttrIndex, key, value);
         int registered = sheet.getParent().getSharedAttrLib().updateAttrRef(-1, -1, -1, attrType, newIndex, sheet.getID());
         object.setSharedAttrIndex(sheet.getParent().getSharedAttrLib(), registered, sheet.getID(), sheet.getID());
      } else {
         object.setOthers(AttrUtil.setFloat(object.getOthers(), key, value, false));
      }

      int newRow;
      // An existing object found at position >= 0 is replaced in place. The row number does not
      // change, so the Chart needs no update and the method returns early.
      if (row != Integer.MAX_VALUE && row != -1) {
         if (position >= 0) {
            sheet.modifyRowObjectOneValue(row, position, object);
            return;
         }
         // A negative position is the insert code from the binary search; insertObjectAt turns it
         // back into a slot, and the whole row is rewritten, which may give it a new row number.
         newRow = sheet.modifyRowObject(row, insertObjectAt(objects, position, object));
      } else {
         // With no row yet, the object starts a new single-element row.
         newRow = sheet.setSingleRowObject(insertObjectAt(null, 0, object));
      }
      // The Chart's others map is the only record of the part's row, so findSubObjectRow can find
      // a new or moved row only after this write.
      chart.setOthers(AttrUtil.setInt(chart.getOthers(), rowKey, newRow, false));
   }

   /**
    * Same lookup as readFloatAttr, for strings; every miss returns defaultStringAttr. In the
    * non-shared path the others map holds a cell index, which AttrUtil.getObject resolves against
    * the sheet.
    */
   private static String readStringAttr(DoorsSheet sheet, int chartRow, int objectType, int objectIndex, int subIndex, int key, boolean shared) {
      SharedAttrLib sharedAttrLib = sheet.getParent().getSharedAttrLib();
      Object[] chartRowObject = sheet.getRowObject(chartRow);
      if (chartRowObject == null) {
         return defaultStringAttr(key);
      }
      Chart chart = (Chart)chartRowObject[0];
      int row = chartRow;
      if (objectType != 196608) {
         row = findSubObjectRow(sheet, chartRow, objectType);
      }
      if (row == Integer.MAX_VALUE || row == -1) {
         return defaultStringAttr(key);
      }

      Object result = null;
      if (objectType == 196608) {
         if (!shared) {
            result = AttrUtil.getObject(chart.getOthers(), key, sheet);
         } else if (subIndex == -1) {
            result = sharedAttrLib.getObject(268435492, chart.getSharedAttrIndex(), key, 536870966);
         } else {
            result = sharedAttrLib.getSubObjectAttr(268435492, chart.getSharedAttrIndex(), subIndex, key, 536870966);
         }
      } else {
         AbstractDoorsObject object = null;
         int attrType = 0;
         boolean known = true;
         Object[] objects;
         int position;
         switch(objectType) {
         case 131072:
            objects = sheet.getRowObject(row);
            position = findIndexByOrder(objects, objectType, objectIndex);
            if (position < 0) {
               return defaultStringAttr(key);
            }
            object = (Axis)objects[position];
            attrType = 268435495;
            break;
         case 262144:
            object = (ChartArea)sheet.getRowObject(row)[0];
            attrType = 268435493;
            break;
         case 327680:
            objects = sheet.getRowObject(row);
            position = findIndexByOrder(objects, objectType, objectIndex);
            if (position < 0) {
               return defaultStringAttr(key);
            }
            object = (DataPoint)objects[position];
            attrType = 268435501;
            break;
         case 393216:
            object = (DataTable)sheet.getRowObject(row)[0];
            attrType = 268435494;
            break;
         case 458752:
            object = (Legend)sheet.getRowObject(row)[0];
            attrType = 268435497;
            break;
         case 524288:
            objects = sheet.getRowObject(row);
            position = findIndexByOrder(objects, objectType, objectIndex);
            if (position < 0) {
               return defaultStringAttr(key);
            }
            object = (LegendItem)objects[position];
            attrType = 268435498;
            break;
         case 655360:
            objects = sheet.getRowObject(row);
            position = findIndexByOrder(objects, objectType, objectIndex);
            if (position < 0) {
               return defaultStringAttr(key);
            }
            object = (Series)objects[position];
            attrType = 268435499;
            break;
         case 786432:
            objects = sheet.getRowObject(row);
            position = findIndexByOrder(objects, objectType, objectIndex);
            if (position < 0) {
               return defaultStringAttr(key);
            }
            object = (Title)objects[position];
            attrType = 268435496;
            break;
         case 851968:
            objects = sheet.getRowObject(row);
            position = findIndexByOrder(objects, objectType, objectIndex);
            if (position < 0) {
               return defaultStringAttr(key);
            }
            object = (TrendLine)objects[position];
            attrType = 268435502;
            break;
         default:
            known = false;
            break;
         }

         if (known) {
            if (!shared) {
               result = AttrUtil.getObject(object.getOthers(), key, sheet);
            } else if (subIndex == -1) {
               result = sharedAttrLib.getObject(attrType, object.getSharedAttrIndex(), key, 536870966);
            } else {
               result = sharedAttrLib.getSubObjectAttr(attrType, object.getSharedAttrIndex(), subIndex, key, 536870966);
            }
         }
      }

      // Anything other than a String, including a null from the store, comes back as null.
      if (result != null && result instanceof String) {
         return (String)result;
      }
      return null;
   }

   /**
    * Int counterpart of applyFloatAttr with the same row handling. In the shared path, the index
    * returned by setIntAttr or setSubIntAttr goes straight to setSharedAttrIndex, without the
    * updateAttrRef step that the float and string forms take.
    */
   private static void applyIntAttr(DoorsSheet sheet, Object[] objects, AbstractDoorsObject object, Chart chart, int chartRow, boolean shared, int attrType, int subIndex, int key, int value, int row, int position, int rowKey) {
      if (shared) {
         int sharedAttrIndex = object.getSharedAttrIndex();
         SharedAttrLib sharedAttrLib = sheet.getParent().getSharedAttrLib();
         int newIndex = subIndex != -1 ? sharedAttrLib.setSubIntAttr(attrType, sharedAttrIndex, subIndex, key, value)
               : sharedAttrLib.setIntAttr(attrType, sharedAttrIndex, key, value);
         object.setSharedAttrIndex(sheet.getParent().getSharedAttrLib(), newIndex, sheet.getID(), sheet.getID());
      } else {
         object.setOthers(AttrUtil.setInt(object.getOthers(), key, value, false));
      }

      int newRow;
      if (row != Integer.MAX_VALUE && row != -1) {
         if (position >= 0) {
            sheet.modifyRowObjectOneValue(row, position, object);
            return;
         }
         newRow = sheet.modifyRowObject(row, insertObjectAt(objects, position, object));
      } else {
         newRow = sheet.setSingleRowObject(insertObjectAt(null, 0, object));
      }
      chart.setOthers(AttrUtil.setInt(chart.getOthers(), rowKey, newRow, false));
   }

   /**
    * Maps a part type to the Chart others key that holds its row. For example, 655360 reads key
    * 16203, the same key applyIntValue passes as rowKey when it creates a Series row. Unlisted
    * types, including the Chart's own 196608, give Integer.MAX_VALUE; callers test the result
    * against both MAX_VALUE and -1.
    */
   public static int findSubObjectRow(DoorsSheet sheet, int chartRow, int objectType) {
      AbstractDoorsObject chart = (Chart)sheet.getRowObject(chartRow)[0];
      int row;
      switch(objectType) {
      case 131072:
         row = AttrUtil.getInt(chart.getOthers(), 16207);
         break;
      case 262144:
         row = AttrUtil.getInt(chart.getOthers(), 16199);
         break;
      case 327680:
         row = AttrUtil.getInt(chart.getOthers(), 16205);
         break;
      case 393216:
         row = AttrUtil.getInt(chart.getOthers(), 16201);
         break;
      case 458752:
         row = AttrUtil.getInt(chart.getOthers(), 16200);
         break;
      case 524288:
         row = AttrUtil.getInt(chart.getOthers(), 16204);
         break;
      case 589824:
         row = AttrUtil.getInt(chart.getOthers(), 16210);
         break;
      case 655360:
         row = AttrUtil.getInt(chart.getOthers(), 16203);
         break;
      case 720896:
         row = AttrUtil.getInt(chart.getOthers(), 16208);
         break;
      case 786432:
         row = AttrUtil.getInt(chart.getOthers(), 16202);
         break;
      case 851968:
         row = AttrUtil.getInt(chart.getOthers(), 16206);
         break;
      default:
         row = Integer.MAX_VALUE;
         break;
      }
      return row;
   }

   /**
    * String counterpart of applyFloatAttr, with the same shared registration and row handling.
    */
   private static void applyStringAttr(DoorsSheet sheet, Object[] objects, AbstractDoorsObject object, Chart chart, int chartRow, boolean shared, int attrType, int subIndex, int key, String value, int row, int position, int rowKey) {
      if (shared) {
         int sharedAttrIndex = object.getSharedAttrIndex();
         SharedAttrLib sharedAttrLib = sheet.getParent().getSharedAttrLib();
         int newIndex = subIndex != -1 ? sharedAttrLib.setSubObjectAttr(attrType, sharedAttrIndex, subIndex, key, value, 536870966)
               : sharedAttrLib.setObjectAttr(attrType, sharedAttrIndex, key, value, 536870966);
         int registered = sheet.getParent().getSharedAttrLib().updateAttrRef(-1, -1, -1, attrType, newIndex, sheet.getID());
         object.setSharedAttrIndex(sheet.getParent().getSharedAttrLib(), registered, sheet.getID(), sheet.getID());
      } else {
         // In the non-shared path, the text goes into the sheet's cell object table 24 and only
         // the returned cell index is stored under key. readStringAttr follows that index back
         // through AttrUtil.getObject with the sheet.
         int cellIndex = sheet.setCellObject(24, value);
         object.setOthers(AttrUtil.setInt(object.getOthers(), key, cellIndex, false));
      }

      int newRow;
      if (row != Integer.MAX_VALUE && row != -1) {
         if (position >= 0) {
            sheet.modifyRowObjectOneValue(row, position, object);
            return;
         }
         newRow = sheet.modifyRowObject(row, insertObjectAt(objects, position, object));
      } else {
         newRow = sheet.setSingleRowObject(insertObjectAt(null, 0, object));
      }
      chart.setOthers(AttrUtil.setInt(chart.getOthers(), rowKey, newRow, false));
   }

   /**
    * Default for an unset float. Non-shared keys 16283 to 16285 give 1.0, the listed shared keys
    * give 1.0, 50.0 or 0.0, and any other key gives -1.0, so -1.0 is also what a caller sees for a
    * key with no default.
    */
   private static float defaultFloatAttr(int key, boolean shared) {
      if (!shared) {
         switch(key) {
         case 16283:
         case 16284:
         case 16285:
            return 1.0F;
         default:
            return -1.0F;
         }
      }
      switch(key) {
      case -198:
      case -137:
         return 1.0F;
      case -130:
         return 50.0F;
      case -129:
      case -126:
      case 141:
      case 142:
      case 143:
         return 0.0F;
      default:
         return -1.0F;
      }
   }

   /**
    * Writes a string into a shared set outside any chart row and returns the resulting index, or
    * -1 when the library returns Integer.MAX_VALUE. It neither calls updateAttrRef nor touches any
    * object.
    */
   public static int insertSharedStringAttr(DoorsSheet sheet, int attrType, int sharedAttrIndex, int key, String value) {
      int newIndex = sheet.getParent().getSharedAttrLib().setObjectAttr(attrType, sharedAttrIndex, key, value, 536870966);
      return newIndex == Integer.MAX_VALUE ? -1 : newIndex;
   }

   /**
    * Default for an unset int, taken from the shared table (all negative keys) or the others table
    * (keys 16197 and up) according to the shared flag; unlisted keys fall through to -1. For
    * range-checked keys such as -381 (25), -380 (18), -133 (150) and -130 (50), the default equals
    * the value clampAttrValue falls back to, so an unset key and an out-of-range one read the
    * same.
    */
   private static int defaultIntAttr(int key, boolean shared) {
      if (shared) {
         switch(key) {
         case -534:
            return 0;
         case -533:
            return 100;
         case -532:
            return 0;
         case -460:
            return 1;
         case -381:
            return 25;
         case -380:
            return 18;
         case -379:
            return 100;
         case -259:
         case -258:
            return 1;
         case -256:
         case -255:
         case -254:
         case -212:
            return 0;
         case -211:
            return 1;
         case -210:
            return 0;
         case -199:
            return 9;
         case -197:
            return 569;
         case -196:
         case -194:
            return 0;
         case -193:
            return 1;
         case -192:
            return 15;
         case -191:
            return 0;
         case -190:
            return 56;
         case -189:
            return 98577;
         case -188:
            return 0;
         case -187:
            return 11;
         case -186:
            return 0;
         case -185:
            return 9;
         case -184:
         case -183:
         case -182:
            return 0;
         case -181:
         case -180:
            return 1;
         case -179:
            return 0;
         case -175:
            return 1;
         case -174:
         case -173:
            return 0;
         case -172:
            return 11;
         case -170:
            return 0;
         case -168:
         case -167:
            return 2;
         case -161:
            return 5;
         case -154:
         case -149:
            return 1;
         case -148:
            return 100;
         case -140:
            return 65151;
         case -139:
            return 1;
         case -138:
            return 0;
         case -136:
         case -135:
            return 1;
         case -134:
            return 0;
         case -133:
            return 150;
         case -132:
         case -131:
            return 0;
         case -130:
            return 50;
         case -129:
         case -128:
            return 0;
         case -127:
            return 100;
         case -126:
         case -125:
            return 0;
         case -124:
            return 1;
         case -123:
         case -122:
         case -121:
         case -120:
            return 0;
         case -119:
            return 100;
         case -118:
            return 0;
         case -117:
            return 150;
         case -116:
            return 100;
         case -115:
            return 1;
         case -114:
            return 0;
         case -113:
            return 75;
         case -112:
            return 100;
         case -111:
            return 0;
         case -110:
            return 1;
         case -109:
            return 0;
         case -108:
            return 75;
         case -107:
            return 10;
         case -106:
         case -105:
            return 0;
         default:
            break;
         }
      } else {
         switch(key) {
         case 16197:
            return 200;
         case 16198:
            return 120;
         case 16209:
            return 0;
         case 16220:
            return 4;
         case 16242:
         case 16431:
         case 16606:
         case 16628:
            return 0;
         case 16277:
            return 200;
         case 16278:
            return 120;
         case 16279:
            return 0;
         case 16280:
         case 16281:
         case 16282:
            return 1;
         case 16286:
         case 16287:
         case 16288:
         case 16289:
            return 0;
         default:
            break;
         }
      }
      return -1;
   }

   /**
    * Reads non-shared chart key 16431 with defaults on; an unset key reads 0 from defaultIntAttr.
    */
   public static int getChartAttr16431(DoorsSheet sheet, int chartRow) {
      return readIntAttr(sheet, chartRow, 196608, -1, -1, 16431, false, true);
   }

   /**
    * Ignores key and returns null, so every string read falls back to null.
    */
   private static String defaultStringAttr(int key) {
      return null;
   }

   /**
    * Non-shared float read of an indexed part chosen by objectIndex, with no sub-attribute.
    */
   public static float readFloatOthers(DoorsSheet sheet, int chartRow, int objectType, int objectIndex, int key) {
      return readFloatAttr(sheet, chartRow, objectType, objectIndex, -1, key, false);
   }

   /**
    * Non-shared int read that substitutes defaults. readIntOthersFlag below lets the caller turn
    * defaults off and get Integer.MAX_VALUE for missing values.
    */
   public static int readIntOthers(DoorsSheet sheet, int chartRow, int objectType, int objectIndex, int key) {
      return readIntAttr(sheet, chartRow, objectType, objectIndex, -1, key, false, true);
   }

   public static int readIntOthersFlag(DoorsSheet sheet, int chartRow, int objectType, int objectIndex, int key, boolean useDefault) {
      return readIntAttr(sheet, chartRow, objectType, objectIndex, -1, key, false, useDefault);
   }

   /**
    * Non-shared float read with objectIndex -1, for the Chart (196608) or a single-object part.
    */
   public static float readFloatSimple(DoorsSheet sheet, int chartRow, int objectType, int key) {
      return readFloatAttr(sheet, chartRow, objectType, -1, -1, key, false);
   }

   /**
    * Non-shared int read with objectIndex -1; the Flag form below passes useDefault through.
    */
   public static int readIntSimple(DoorsSheet sheet, int chartRow, int objectType, int key) {
      return readIntAttr(sheet, chartRow, objectType, -1, -1, key, false, true);
   }

   public static int readIntSimpleFlag(DoorsSheet sheet, int chartRow, int objectType, int key, boolean useDefault) {
      return readIntAttr(sheet, chartRow, objectType, -1, -1, key, false, useDefault);
   }

   /**
    * Drops -1 entries and returns null when nothing is left, exactly as removeMissingIndices does.
    */
   public static int[] compactIndices(int[] indexes) {
      return removeMissingIndices(indexes);
   }

   /**
    * Cuts the array at its first null, since countNonNull counts only the leading run: [a, b,
    * null, c] becomes [a, b]. With no null, the same array is returned, not a copy; null stays
    * null.
    */
   public static Object[] trimNullTail(Object[] objects) {
      if (objects == null) {
         return null;
      }
      int count = countNonNull(objects);
      if (count == objects.length) {
         return objects;
      }
      Object[] trimmed = new Object[count];
      System.arraycopy(objects, 0, trimmed, 0, count);
      return trimmed;
   }

   /**
    * Returns the IndexList whose cell index the Chart stores under others key 32703, read from the
    * sheet's cell object table 95. It returns null when the chart row is empty; loadSeriesSources
    * reads its column numbers from this list.
    */
   public static IndexList getRowTable(DoorsSheet sheet, int chartRow) {
      Object[] chartRowObject = sheet.getRowObject(chartRow);
      if (chartRowObject == null) {
         return null;
      }
      return (IndexList)sheet.getCellObject(95, AttrUtil.getInt(((AbstractDoorsObject)chartRowObject[0]).getOthers(), 32703));
   }

   /**
    * Reads non-shared chart key 16432 with defaults on; the key has no entry in defaultIntAttr, so
    * an unset value reads -1.
    */
   public static int getLabelFlag(DoorsSheet sheet, int chartRow) {
      return readIntAttr(sheet, chartRow, 196608, -1, -1, 16432, false, true);
   }

   /**
    * Counts the SeriesSource objects, on the row recorded under Chart key 16208, whose range
    * ChartUtils.isSourceRangeHidden does not report as hidden. It returns -1 when the chart row or
    * the source row is missing. Example: sources with indexes 4, 7 and 9, where 7 is hidden, give
    * [4, -1, 9]; compacting leaves [4, 9], so the result is 2.
    */
   public static int countVisibleSeries(DoorsSheet sheet, int chartRow) {
      if (sheet.getRowObject(chartRow) == null) {
         return -1;
      }
      Object[] chartRowObject = sheet.getRowObject(chartRow);
      int count = 0;
      int sourceRow = AttrUtil.getInt(((Chart)chartRowObject[0]).getOthers(), 16208);
      if (sourceRow != Integer.MAX_VALUE && sourceRow != -1) {
         Object[] sources = sheet.getRowObject(sourceRow);
         // Only the leading non-null run of the row counts as sources.
         int sourceCount = countNonNull(sources);
         int[] indexes = new int[sourceCount];

         for(int i = 0; i < sourceCount; ++i) {
            SeriesSource source = (SeriesSource)sources[i];
            if (ChartUtils.isSourceRangeHidden(sheet, chartRow, source)) {
               indexes[i] = -1;
            } else {
               indexes[i] = source.getIndex();
            }
         }

         int[] visible = compactIndices(indexes);
         // compactIndices returns null when every source is hidden or there are none, and count,
         // still 0, is returned.
         return visible != null ? visible.length : count;
      }
      return -1;
   }

   public static int getCategoryIndex(DoorsSheet sheet, int chartRow, int seriesIndex) {
      // Defaults are off, so a series that never stored key 16243 yields Integer.MAX_VALUE, and
      // the chart-level key 16209 (default 0) is used instead.
      int value = readIntOthersFlag(sheet, chartRow, 655360, seriesIndex, 16243, false);
      return value == Integer.MAX_VALUE ? readIntSimple(sheet, chartRow, 196608, 16209) : value;
   }

   /**
    * Reads a string directly by attribute type and shared index. A -1 or Integer.MAX_VALUE index,
    * or a stored null, gives defaultStringAttr's null.
    */
   public static String readSharedStringAttr(DoorsSheet sheet, int attrType, int sharedAttrIndex, int key) {
      SharedAttrLib sharedAttrLib = sheet.getParent().getSharedAttrLib();
      if (sharedAttrIndex != Integer.MAX_VALUE && sharedAttrIndex != -1) {
         // The direct cast throws ClassCastException if a non-String is stored here, whereas
         // readStringAttr would return null.
         String value = (String)sharedAttrLib.getObject(attrType, sharedAttrIndex, key, 536870966);
         return value == null ? defaultStringAttr(key) : value;
      }
      return defaultStringAttr(key);
   }

   /** The shared fill index of the chart's plot (chart area key 19); -1 when unset. */
   public static int getPlotFillIndex(DoorsSheet sheet, int chartRow) {
      return readIntAttrStoredFlag(sheet, chartRow, 262144, 19);
   }

   /** The shared line index of the chart's plot (chart area key 27); -1 when unset. */
   public static int getPlotLineIndex(DoorsSheet sheet, int chartRow) {
      return readIntAttrStoredFlag(sheet, chartRow, 262144, 27);
   }

   /**
    * The fill type (FillPaintKit.getFillType) of the plot's fill, or -1 when the plot has no
    * fill index.
    */
   public static int getPlotFillType(DoorsSheet sheet, int chartRow) {
      int index = getPlotFillIndex(sheet, chartRow);
      // Any negative index or Integer.MAX_VALUE means the plot has no fill, so no lookup is made.
      if (index < 0 || index == Integer.MAX_VALUE) {
         return -1;
      }
      return FillPaintKit.getFillType(sheet.getParent().getSharedAttrLib(), 268435479, index);
   }

   /**
    * Reads non-shared chart key 16630 with defaults on; it is not listed in defaultIntAttr, so an
    * unset value reads -1.
    */
   public static int getChartAttr16630(DoorsSheet sheet, int chartRow) {
      return readIntAttr(sheet, chartRow, 196608, -1, -1, 16630, false, true);
   }

   /**
    * Reads non-shared chart key 16629 the same way; an unset value also reads -1.
    */
   public static int getChartAttr16629(DoorsSheet sheet, int chartRow) {
      return readIntAttr(sheet, chartRow, 196608, -1, -1, 16629, false, true);
   }

   // Returns one more than the largest value of key 16242 over all series.
   public static int getNextSeriesValue(DoorsSheet sheet, int chartRow) {
      int seriesRow = findSubObjectRow(sheet, chartRow, 655360);
      if (seriesRow != -1 && seriesRow != Integer.MAX_VALUE) {
         // Only the leading non-null run of the series row is scanned.
         Object[] seriesList = trimNullTail(sheet.getRowObject(seriesRow));
         int max = 0;
         for (Object series : seriesList) {
            int value = AttrUtil.getInt(((Series)series).getOthers(), 16242);
            // An unset value counts as 0, so when no series stored the key the result is 1. For
            // example, values 2, unset and 5 give 6.
            if (value == Integer.MAX_VALUE) {
               value = 0;
            }
            if (value > max) {
               max = value;
            }
         }
         max++;
         return max;
      }
      // -1 means the chart has no series row.
      return -1;
   }

   /**
    * Range-checks an int read for a known shared key. In-range values, and keys without a case,
    * come back unchanged. An out-of-range value is either replaced by a fixed fallback or cut down
    * to its low bits, with the bit count depending on the key.
    */
   public static int clampAttrValue(int key, int value) {
      int bit = 0;
      switch(key) {
      case -460:
         if (value >= 0 && value <= 1) {
            break;
         }
         return 1;
      case -381:
         if (value >= -90 && value <= 90) {
            break;
         }
         return 25;
      case -380:
         if (value >= 0 && value <= 360) {
            break;
         }
         return 18;
      case -379:
         if (value >= 20 && value <= 2000) {
            break;
         }
         return 100;
      case -259:
         if (value >= 0 && value <= 4) {
            break;
         }
         return 1;
      case -258:
         if (value >= 0 && value <= 4) {
            break;
         }
         return 1;
      case -256:
         if (value >= 0 && value <= 1) {
            break;
         }
         return 0;
      case -255:
         if (value >= -90 && value <= 90) {
            break;
         }
         return 0;
      case -210:
         // Pinned to the nearer end of 0..2 rather than reset: -3 gives 0 and 7 gives 2.
         if (value < 0) {
            return 0;
         }
         if (value > 2) {
            return 2;
         }
         break;
      // The loop ORs in bits 0 to 3 of value one at a time, which equals value & 15: 18 becomes 2,
      // and -1 becomes 15. The expression `1 << bit & value` parses as (1 << bit) & value.
      case -199: {
         if (value <= 15 && value >= 0) {
            break;
         }
         int masked = 0;
         for(; bit < 4; ++bit) {
            masked |= 1 << bit & value;
         }
         return masked;
      }
      // Accepts 0..1023 but masks only 9 bits (value & 511), so 1500 becomes 476.
      case -197: {
         if (value <= 1023 && value >= 0) {
            break;
         }
         int masked = 0;
         for(; bit < 9; ++bit) {
            masked |= 1 << bit & value;
         }
         return masked;
      }
      case -196:
         if (value >= 0 && value <= 2) {
            break;
         }
         return 0;
      case -194:
      case -191:
      case -188:
      case -186:
      case -184:
      case -183:
      case -174:
      case -173:
         if (value >= 0 && value <= 2) {
            break;
         }
         return 0;
      case -192: {
         if (value >= 0 && value <= 15) {
            break;
         }
         int masked = 0;
         for(; bit < 4; ++bit) {
            masked |= 1 << bit & value;
         }
         return masked;
      }
      case -190: {
         if (value >= 0 && value <= 127) {
            break;
         }
         int masked = 0;
         for(; bit < 7; ++bit) {
            masked |= 1 << bit & value;
         }
         return masked;
      }
      // Accepts 0..100488 and otherwise keeps 17 bits (value & 131071), so 200000 becomes 68928.
      case -189: {
         if (value >= 0 && value <= 100488) {
            break;
         }
         int masked = 0;
         for(; bit < 17; ++bit) {
            masked |= 1 << bit & value;
         }
         return masked;
      }
      case -187: {
         if (value >= 0 && value <= 15) {
            break;
         }
         int masked = 0;
         for(; bit < 4; ++bit) {
            masked |= 1 << bit & value;
         }
         return masked;
      }
      case -185: {
         if (value >= 0 && value <= 15) {
            break;
         }
         int masked = 0;
         for(; bit < 4; ++bit) {
            masked |= 1 << bit & value;
         }
         return masked;
      }
      // The range is 0..127 but the mask keeps 8 bits, so 200 passes through the mask unchanged as
      // 200.
      case -172: {
         if (value >= 0 && value <= 127) {
            break;
         }
         int masked = 0;
         for(; bit < 8; ++bit) {
            masked |= 1 << bit & value;
         }
         return masked;
      }
      // The range is 0..32 with a 7-bit mask, so 40 is out of range yet masks to 40.
      case -170: {
         if (value >= 0 && value <= 32) {
            break;
         }
         int masked = 0;
         for(; bit < 7; ++bit) {
            masked |= 1 << bit & value;
         }
         return masked;
      }
      case -163:
         if (value >= 0 && value <= 2) {
            break;
         }
         return 0;
      case -162:
         // Unlike most keys here, the range starts at 1, and 1 is also the fallback.
         if (value >= 1 && value <= 9) {
            break;
         }
         return 1;
      case -161:
         // The range is 2..32, with fallback 5, which is also this key's default.
         if (value >= 2 && value <= 32) {
            break;
         }
         return 5;
      case -155:
         if (value >= 0 && value <= 2) {
            break;
         }
         return 0;
      case -154:
         if (value >= 1 && value <= 8) {
            break;
         }
         return 1;
      case -153:
         if (value >= 1 && value <= 8) {
            break;
         }
         return 1;
      case -149:
         if (value >= 0 && value <= 1) {
            break;
         }
         return 1;
      case -148:
         if (value >= 0 && value <= 1000) {
            break;
         }
         return 100;
      // Accepts 0..65535 and otherwise keeps 11 bits, so 70000 becomes 368.
      case -140: {
         if (value >= 0 && value <= 65535) {
            break;
         }
         int masked = 0;
         for(; bit < 11; ++bit) {
            masked |= 1 << bit & value;
         }
         return masked;
      }
      case -135:
         if (value >= 0 && value <= 1) {
            break;
         }
         return 1;
      // The range is 0..31 with a 7-bit mask, so 100 is out of range yet masks to 100.
      case -134: {
         if (value >= 0 && value <= 31) {
            break;
         }
         int masked = 0;
         for(; bit < 7; ++bit) {
            masked |= 1 << bit & value;
         }
         return masked;
      }
      case -133:
         if (value >= 0 && value <= 500) {
            break;
         }
         return 150;
      case -132:
         if (value >= -100 && value <= 100) {
            break;
         }
         return 0;
      case -130:
         if (value >= 10 && value <= 90) {
            break;
         }
         return 50;
      case -129:
         if (value >= 0 && value <= 360) {
            break;
         }
         return 0;
      case -126:
         if (value >= 0 && value <= 360) {
            break;
         }
         return 0;
      case -122:
         if (value >= 0 && value <= 1) {
            break;
         }
         return 0;
      case -121:
         if (value >= 0 && value <= 1) {
            break;
         }
         return 0;
      case -120:
         if (value >= 0 && value <= 1) {
            break;
         }
         return 0;
      case -119:
         if (value >= 0 && value <= 500) {
            break;
         }
         return 100;
      case -114:
         if (value >= 0 && value <= 2) {
            break;
         }
         return 0;
      default:
         break;
      }
      // Keys without a case, including every positive others-map key, pass through unchanged.
      return value;
   }

   /**
    * Reads the layout flag of the Chart at slot 0 of chartRow; setNeedsLayOut writes it.
    */
   public static boolean needsLayOut(DoorsSheet sheet, int chartRow) {
      return ((Chart)sheet.getRowObject(chartRow)[0]).isNeedLayOut();
   }

   /**
    * Reads the data-refresh flag of the Chart at slot 0; setNeedsDataRefresh writes it.
    */
   public static boolean needsDataRefresh(DoorsSheet sheet, int chartRow) {
      return ((Chart)sheet.getRowObject(chartRow)[0]).isNeedRefreshData();
   }

   // Binary search by object index; a negative result encodes the insert position.
   public static int findIndexByOrder(Object[] objects, int objectType, int objectIndex) {
      int low = 0;
      // Legend, ChartArea and DataTable are read from slot 0 elsewhere in this class, so for them
      // index -1 resolves straight to 0.
      if (objectIndex == -1 && (objectType == 458752 || objectType == 262144 || objectType == 393216)) {
         return 0;
      }
      // Only the leading non-null run is searched. A null or empty row gives 0, the same code as a
      // hit at slot 0.
      int high = countNonNull(objects);
      if (high <= 0) {
         return 0;
      }
      --high;
      switch(objectType) {
      case 131072:
         while(low <= high) {
            // + binds tighter than >>, so this is (low + high) / 2 for the non-negative bounds
            // used here.
            int middle = low + high >> 1;
            if (((Axis)objects[middle]).getIndex() > objectIndex) {
               // When the first element's index is already larger, the insert slot is 0. Since -0
               // would look like a hit, Integer.MIN_VALUE marks it, and insertObjectAt maps it
               // back to 0.
               if (middle == 0) {
                  return Integer.MIN_VALUE;
               }
               high = middle - 1;
               continue;
            }
            if (((Axis)objects[middle]).getIndex() >= objectIndex) {
               return middle;
            }
            low = middle + 1;
         }
         // On a miss, low is the insert slot and is at least 1, so the result is negative. For
         // example, indexes [2, 5, 9] and objectIndex 6 end with low 2 and return -2.
         return -low;
      case 327680:
         while(low <= high) {
            int middle = low + high >> 1;
            if (((DataPoint)objects[middle]).getIndex() > objectIndex) {
               if (middle == 0) {
                  return Integer.MIN_VALUE;
               }
               high = middle - 1;
               continue;
            }
            if (((DataPoint)objects[middle]).getIndex() >= objectIndex) {
               return middle;
            }
            low = middle + 1;
         }
         return -low;
      case 524288:
         while(low <= high) {
            int middle = low + high >> 1;
            if (((LegendItem)objects[middle]).getIndex() > objectIndex) {
               if (middle == 0) {
                  return Integer.MIN_VALUE;
               }
               high = middle - 1;
               continue;
            }
            if (((LegendItem)objects[middle]).getIndex() >= objectIndex) {
               return middle;
            }
            low = middle + 1;
         }
         return -low;
      case 655360:
         while(low <= high) {
            int middle = low + high >> 1;
            if (((Series)objects[middle]).getIndex() > objectIndex) {
               if (middle == 0) {
                  return Integer.MIN_VALUE;
               }
               high = middle - 1;
               continue;
            }
            if (((Series)objects[middle]).getIndex() >= objectIndex) {
               return middle;
            }
            low = middle + 1;
         }
         return -low;
      case 720896:
         while(low <= high) {
            int middle = low + high >> 1;
            if (((SeriesSource)objects[middle]).getIndex() > objectIndex) {
               if (middle == 0) {
                  return Integer.MIN_VALUE;
               }
               high = middle - 1;
               continue;
            }
            if (((SeriesSource)objects[middle]).getIndex() >= objectIndex) {
               return middle;
            }
            low = middle + 1;
         }
         return -low;
      case 786432:
         while(low <= high) {
            int middle = low + high >> 1;
            if (((Title)objects[middle]).getIndex() > objectIndex) {
               if (middle == 0) {
                  return Integer.MIN_VALUE;
               }
               high = middle - 1;
               continue;
            }
            if (((Title)objects[middle]).getIndex() >= objectIndex) {
               return middle;
            }
            low = middle + 1;
         }
         return -low;
      case 851968:
         while(low <= high) {
            int middle = low + high >> 1;
            if (((TrendLine)objects[middle]).getIndex() > objectIndex) {
               if (middle == 0) {
                  return Integer.MIN_VALUE;
               }
               high = middle - 1;
               continue;
            }
            if (((TrendLine)objects[middle]).getIndex() >= objectIndex) {
               return middle;
            }
            low = middle + 1;
         }
         return -low;
      default:
         // Types without an ordered row, including the Chart's own type, return -1, which callers
         // treat as absent.
         return -1;
      }
   }

   /**
    * Reads the shape-refresh flag of the Chart at slot 0; setNeedsShapeRefresh writes it.
    */
   public static boolean needsShapeRefresh(DoorsSheet sheet, int chartRow) {
      return ((Chart)sheet.getRowObject(chartRow)[0]).isNeedRefreshShape();
   }

   /**
    * Shape objects for the chart's source columns, with their column numbers left as they are.
    */
   public static ShapeObject[] getSeriesSources(DoorsSheet sheet, int chartRow) {
      return loadSeriesSources(sheet, chartRow, false);
   }

   /**
    * Returns a copy without the element at index; for example, [3, -1, 5] with index 1 gives [3,
    * 5]. A null array or an out-of-range index returns the input itself.
    */
   public static int[] removeIntAt(int[] values, int index) {
      if (values != null && index >= 0 && index < values.length) {
         int[] result = new int[values.length - 1];

         for(int i = 0; i < index; ++i) {
            result[i] = values[i];
         }

         for(int i = index + 1; i < values.length; ++i) {
            result[i - 1] = values[i];
         }

         return result;
      } else {
         return values;
      }
   }

   /**
    * Each column number in the chart's IndexList names a shape in the sheet's cell object table
    * 49; with setColumn true, each shape is told its column. Slots with no shape are dropped by
    * SheetUtils.removeNulls, so the result can be shorter than the list. It returns null when
    * there is no table.
    */
   public static ShapeObject[] loadSeriesSources(DoorsSheet sheet, int chartRow, boolean setColumn) {
      IndexList table = getRowTable(sheet, chartRow);
      ShapeObject[] shapes = null;
      if (table == null) {
         return null;
      }
      int[] columns = table.getIndexes();
      if (columns != null) {
         int length = columns.length;
         if (length > 0) {
            shapes = new ShapeObject[length];

            for(int i = 0; i < length; ++i) {
               Object cellObject = sheet.getCellObject(49, columns[i]);
               if (cellObject != null) {
                  shapes[i] = (ShapeObject)cellObject;
                  if (setColumn) {
                     shapes[i].setColumnNumber(columns[i]);
                  }
               }
            }
         }
      }

      return (ShapeObject[])SheetUtils.removeNulls(shapes);
   }

   /**
    * Returns a copy without slot index. It returns null when the array is null, index is negative
    * or past length, or the array has one element, so removing the last remaining object yields
    * null rather than an empty array.
    */
   public static Object[] removeObjectAt(Object[] objects, int index) {
      if (objects != null && index >= 0 && index <= objects.length && objects.length != 1) {
         Object[] result = new Object[objects.length - 1];
         System.arraycopy(objects, 0, result, 0, index);
         System.arraycopy(objects, index + 1, result, index, objects.length - index - 1);
         return result;
      } else {
         return null;
      }
   }

   /**
    * Counts the leading non-null run and stops at the first null: [a, null, b] gives 1. Callers
    * rely on rows being packed from slot 0.
    */
   public static int countNonNull(Object[] objects) {
      if (objects == null) {
         return 0;
      } else {
         int i = 0;
         int count = 0;

         for(int length = objects.length; i < length && objects[i] != null; ++i) {
            ++count;
         }

         return count;
      }
   }

   /**
    * Takes the position code from findIndexByOrder: Integer.MIN_VALUE becomes slot 0 and -k
    * becomes slot k. The result holds the leading non-null objects plus the new one. With [a, b,
    * c], code -1 gives [a, X, b, c], MIN_VALUE gives [X, a, b, c], and -3 appends to give [a, b,
    * c, X].
    */
   public static Object[] insertObjectAt(Object[] objects, int index, Object object) {
      if (index == Integer.MIN_VALUE) {
         index = 0;
      }

      if (index < 0) {
         index = -index;
      }

      // A null array with slot 0, or an empty array, gives a one-element array holding just the
      // new object.
      if (objects == null && index == 0 || objects != null && objects.length == 0) {
         return new Object[]{object};
      } else {
         int newLength = countNonNull(objects) + 1;
         Object[] result;
         // A slot at or past the current count appends after the copied objects.
         if (index >= newLength - 1) {
            result = new Object[newLength];
            System.arraycopy(objects, 0, result, 0, newLength - 1);
            result[index] = object;
         } else {
            if (index >= newLength - 1) {
               return objects;
            }

            result = new Object[newLength];
            if (index == 0) {
               result[index] = object;
               System.arraycopy(objects, 0, result, index + 1, newLength - 1);
            } else {
               System.arraycopy(objects, 0, result, 0, index);
               int next = index + 1;
               result[index] = object;
               // Copies the objects from the old slot index onward one place to the right, after
               // the new object.
               System.arraycopy(objects, next - 1, result, next, newLength - 1 - (next - 1));
            }
         }

         return result;
      }
   }

   /**
    * Drops every -1 entry, stepping i back after each removal so that the element sliding into
    * slot i is checked too: [3, -1, -1, 5] becomes [3, 5]. An array left empty is returned as
    * null.
    */
   public static int[] removeMissingIndices(int[] indexes) {
      if (indexes == null) {
         return null;
      } else {
         int length = indexes.length;

         for(int i = 0; i < length; ++i) {
            if (indexes != null && indexes.length != 0 && indexes[i] == -1) {
               indexes = removeIntAt(indexes, i);
               length = indexes.length;
               --i;
            }
         }

         if (indexes.length == 0) {
            indexes = null;
         }

         return indexes;
      }
   }

   /**
    * Writes a Double into shared attributes, for an axis or a trend line only; other types return
    * with nothing changed. An axis keeps its doubles in a separate set of type 268435489, whose
    * index the axis set stores under key 29; a trend line stores the Double in its own set. A
    * missing object is created and saved back with the same row handling as applyFloatAttr.
    */
   public static void setDoubleAttr(DoorsSheet sheet, int chartRow, int objectType, int objectIndex, int key, double value) {
      SharedAttrLib sharedAttrLib = sheet.getParent().getSharedAttrLib();
      Chart chart = (Chart)sheet.getRowObject(chartRow)[0];
      int row = findSubObjectRow(sheet, chartRow, objectType);
      int rowKey;
      AbstractDoorsObject object;
      Object[] objects;
      int position;
      if (objectType == 131072) {
         if (row != Integer.MAX_VALUE && row != -1) {
            objects = sheet.getRowObject(row);
            position = findIndexByOrder(objects, 131072, objectIndex);
            if (position >= 0) {
               object = (Axis)objects[position];
            } else {
               object = new Axis(objectIndex);
            }
         } else {
            object = new Axis(objectIndex);
            objects = null;
            position = -1;
         }

         // The inner double set is written first, so that its new index can be stored under key 29
         // of the axis set; that set's new index is then registered and assigned to the axis.
         int axisAttrIndex = sharedAttrLib.setObjectAttr(268435489, sharedAttrLib.getInt(268435495, object.getSharedAttrIndex(), 29), key, new Double(value), 536870973);
         object.setSharedAttrIndex(sharedAttrLib, sharedAttrLib.updateAttrRef(-1, -1, -1, 268435495, sharedAttrLib.setIntAttr(268435495, object.getSharedAttrIndex(), 29, axisAttrIndex), sheet.getID()), sheet.getID(), sheet.getID());
         rowKey = 16207;
      } else if (objectType == 851968) {
         if (row != Integer.MAX_VALUE && row != -1) {
            objects = sheet.getRowObject(row);
            position = findIndexByOrder(objects, objectType, objectIndex);
            object = position < 0 ? new TrendLine(objectIndex) : (TrendLine)objects[position];
         } else {
            object = new TrendLine(objectIndex);
            position = -1;
            objects = null;
         }

         object.setSharedAttrIndex(sharedAttrLib, sharedAttrLib.updateAttrRef(-1, -1, -1, 268435502, sharedAttrLib.setObjectAttr(268435502, object.getSharedAttrIndex(), key, new Double(value), 536870973), sheet.getID()), sheet.getID(), sheet.getID());
         rowKey = 16206;
      } else {
         return;
      }

      // The object is saved as in applyFloatAttr: replaced in place, inserted into its row, or
      // placed in a new row whose number is recorded under rowKey.
      int newRow;
      if (row != Integer.MAX_VALUE && row != -1) {
         if (position >= 0) {
            sheet.modifyRowObjectOneValue(row, position, object);
            return;
         }
         newRow = sheet.modifyRowObject(row, insertObjectAt(objects, position, object));
      } else {
         newRow = sheet.setSingleRowObject(insertObjectAt(null, 0, object));
      }
      chart.setOthers(AttrUtil.setInt(chart.getOthers(), rowKey, newRow, false));
   }

   /**
    * Reverse of setDoubleAttr: it follows axis key 29 to the double set, or reads a trend line's
    * set directly. Any missing row or object, a non-Double value, or another type gives 0.0.
    */
   public static double readDoubleAttr(DoorsSheet sheet, int chartRow, int objectType, int objectIndex, int key) {
      SharedAttrLib sharedAttrLib = sheet.getParent().getSharedAttrLib();
      sheet.getRowObject(chartRow);
      int row = findSubObjectRow(sheet, chartRow, objectType);
      if (row != Integer.MAX_VALUE && row != -1) {
         Object result;
         if (objectType == 131072) {
            Object[] objects = sheet.getRowObject(row);
            int position = findIndexByOrder(objects, 131072, objectIndex);
            if (position < 0) {
               return 0.0;
            }
            result = sharedAttrLib.getObject(268435489, sharedAttrLib.getInt(268435495, ((Axis)objects[position]).getSharedAttrIndex(), 29), key, 536870973);
            if (!(result instanceof Double)) {
               return 0.0;
            }
         } else if (objectType == 851968) {
            Object[] objects = sheet.getRowObject(row);
            int position = findIndexByOrder(objects, 851968, objectIndex);
            if (position < 0) {
               return 0.0;
            }
            result = sharedAttrLib.getObject(268435502, ((TrendLine)objects[position]).getSharedAttrIndex(), key, 536870973);
            if (!(result instanceof Double)) {
               return 0.0;
            }
         } else {
            return 0.0;
         }
         return (Double)result;
      }
      return 0.0;
   }

   // Key -229 also sets the related keys -231, -233 and -232.
   public static void setIntAttrWithDefaults(DoorsSheet sheet, int chartRow, int objectType, int objectIndex, int key, int value) {
      // -231 (set to -1) goes to the shared store, while -233 (1) and -232 (0) go to the others
      // map, and all three are written before key itself.
      if (key == -229) {
         applyIntValue(sheet, chartRow, objectType, objectIndex, -1, -231, -1, true);
         applyIntValue(sheet, chartRow, objectType, objectIndex, -1, -233, 1, false);
         applyIntValue(sheet, chartRow, objectType, objectIndex, -1, -232, 0, false);
      }

      applyIntValue(sheet, chartRow, objectType, objectIndex, -1, key, value, true);
   }

   /**
    * Shared float read, taken from a sub-attribute when subIndex is not -1.
    */
   public static float readFloatAttrChecked(DoorsSheet sheet, int chartRow, int objectType, int objectIndex, int subIndex, int key) {
      return readFloatAttr(sheet, chartRow, objectType, objectIndex, subIndex, key, true);
   }

   /**
    * Shared float write through applyFloatValue.
    */
   public static void setFloatAttrExt(DoorsSheet sheet, int chartRow, int objectType, int objectIndex, int subIndex, int key, float value) {
      applyFloatValue(sheet, chartRow, objectType, objectIndex, subIndex, key, value, true);
   }

   /**
    * Shared int read with defaults and no sub-attribute.
    */
   public static int readIntAttrStored(DoorsSheet sheet, int chartRow, int objectType, int objectIndex, int key) {
      return readIntAttr(sheet, chartRow, objectType, objectIndex, -1, key, true, true);
   }

   public static void setIntAttrStored(DoorsSheet sheet, int chartRow, int objectType, int objectIndex, int subIndex, int key, int value) {
      // Unlike the other -229 forms, this one writes all three companion keys to the shared store,
      // into the sub-attribute named by subIndex when it is not -1.
      if (key == -229) {
         applyIntValue(sheet, chartRow, objectType, objectIndex, subIndex, -231, -1, true);
         applyIntValue(sheet, chartRow, objectType, objectIndex, subIndex, -233, 1, true);
         applyIntValue(sheet, chartRow, objectType, objectIndex, subIndex, -232, 0, true);
      }

      applyIntValue(sheet, chartRow, objectType, objectIndex, subIndex, key, value, true);
   }

   /**
    * Shared int read with a sub-attribute and defaults.
    */
   public static int readIntAttrFull(DoorsSheet sheet, int chartRow, int objectType, int objectIndex, int subIndex, int key) {
      return readIntAttr(sheet, chartRow, objectType, objectIndex, subIndex, key, true, true);
   }

   /**
    * Shared string write through applyStringValue, which acts only on the Chart, DataPoint, Series
    * and TrendLine types.
    */
   public static void setStringAttrFull(DoorsSheet sheet, int chartRow, int objectType, int objectIndex, int subIndex, int key, String value) {
      applyStringValue(sheet, chartRow, objectType, objectIndex, subIndex, key, value, true);
   }

   /**
    * Shared int read with a sub-attribute and the caller's useDefault.
    */
   public static int readIntAttrLoose(DoorsSheet sheet, int chartRow, int objectType, int objectIndex, int subIndex, int key, boolean useDefault) {
      return readIntAttr(sheet, chartRow, objectType, objectIndex, subIndex, key, true, useDefault);
   }

   /**
    * Shared string write with no sub-attribute.
    */
   public static void setStringAttrSimple(DoorsSheet sheet, int chartRow, int objectType, int objectIndex, int key, String value) {
      applyStringValue(sheet, chartRow, objectType, objectIndex, -1, key, value, true);
   }

   /**
    * Shared int read with no sub-attribute and the caller's useDefault.
    */
   public static int readIntAttrNoStore(DoorsSheet sheet, int chartRow, int objectType, int objectIndex, int key, boolean useDefault) {
      return readIntAttr(sheet, chartRow, objectType, objectIndex, -1, key, true, useDefault);
   }

   public static void setIntAttrSimple(DoorsSheet sheet, int chartRow, int objectType, int key, int value) {
      // Same split of the -229 companion keys as setIntAttrWithDefaults, on the object with
      // objectIndex -1.
      if (key == -229) {
         applyIntValue(sheet, chartRow, objectType, -1, -1, -231, -1, true);
         applyIntValue(sheet, chartRow, objectType, -1, -1, -233, 1, false);
         applyIntValue(sheet, chartRow, objectType, -1, -1, -232, 0, false);
      }

      applyIntValue(sheet, chartRow, objectType, -1, -1, key, value, true);
   }

   /**
    * Shared string read with no sub-attribute; any miss gives null.
    */
   public static String readStringAttrNoStore(DoorsSheet sheet, int chartRow, int objectType, int objectIndex, int key) {
      return readStringAttr(sheet, chartRow, objectType, objectIndex, -1, key, true);
   }

   public static void setIntAttrRow(DoorsSheet sheet, int chartRow, int objectType, int subIndex, int key, int value) {
      // Same split of the -229 companions as setIntAttrWithDefaults, with subIndex passed to every
      // write.
      if (key == -229) {
         applyIntValue(sheet, chartRow, objectType, -1, subIndex, -231, -1, true);
         applyIntValue(sheet, chartRow, objectType, -1, subIndex, -233, 1, false);
         applyIntValue(sheet, chartRow, objectType, -1, subIndex, -232, 0, false);
      }

      applyIntValue(sheet, chartRow, objectType, -1, subIndex, key, value, true);
   }

   /**
    * Shared string read, taken from a sub-attribute when subIndex is not -1.
    */
   public static String readStringAttrFull(DoorsSheet sheet, int chartRow, int objectType, int objectIndex, int subIndex, int key) {
      return readStringAttr(sheet, chartRow, objectType, objectIndex, subIndex, key, true);
   }

   /**
    * Shared string write with objectIndex -1 and the given subIndex.
    */
   public static void setStringAttrRow(DoorsSheet sheet, int chartRow, int objectType, int subIndex, int key, String value) {
      applyStringValue(sheet, chartRow, objectType, -1, subIndex, key, value, true);
   }

   /**
    * Shared int read with objectIndex -1, no sub-attribute and defaults on.
    */
   public static int readIntAttrStoredFlag(DoorsSheet sheet, int chartRow, int objectType, int key) {
      return readIntAttr(sheet, chartRow, objectType, -1, -1, key, true, true);
   }

   /**
    * The mask is 2 to the power bit, which is exact for bits 0 to 30. For example, setting bit 3
    * in 5 gives 13, and clearing bit 0 of 5 gives 4.
    */
   public static int setBitFlag(int flags, boolean set, int bit) {
      int mask = (int)Math.pow(2.0D, bit);
      return set ? flags | mask : flags & ~mask;
   }

   /**
    * Shared int read with objectIndex -1, the given subIndex and defaults on.
    */
   public static int readIntAttrWithRow(DoorsSheet sheet, int chartRow, int objectType, int subIndex, int key) {
      return readIntAttr(sheet, chartRow, objectType, -1, subIndex, key, true, true);
   }

   /**
    * Writes an int straight into a shared set and returns the new index, or -1 when the library
    * returns Integer.MAX_VALUE. For key -229, the three companion keys are put into a temporary
    * attribute; commit applies it to the set just written and returns the index that replaces
    * newIndex.
    */
   public static int insertSharedIntAttr(DoorsSheet sheet, int attrType, int sharedAttrIndex, int key, int value) {
      SharedAttrLib sharedAttrLib = sheet.getParent().getSharedAttrLib();
      int newIndex = sharedAttrLib.setIntAttr(attrType, sharedAttrIndex, key, value);
      if (key == -229) {
         int tempAttr = sharedAttrLib.createTempAttr(3);
         sharedAttrLib.putInt(tempAttr, -231, -1);
         sharedAttrLib.putInt(tempAttr, -233, 1);
         sharedAttrLib.putInt(tempAttr, -232, 0);
         newIndex = sharedAttrLib.commit(tempAttr, attrType, newIndex);
      }

      if (newIndex == Integer.MAX_VALUE) {
         return -1;
      }
      return newIndex;
   }

   /**
    * Shared int read with objectIndex -1, the given subIndex and the caller's useDefault.
    */
   public static int readIntAttrFlagRow(DoorsSheet sheet, int chartRow, int objectType, int subIndex, int key, boolean useDefault) {
      return readIntAttr(sheet, chartRow, objectType, -1, subIndex, key, true, useDefault);
   }

   /**
    * Writes to ChartArea, DataTable or Legend, whose value the readers take from slot 0. The value
    * is stored as in applyFloatAttr; then the object replaces slot 0 of its row, or, with no row
    * yet, starts a new row whose number goes under rowKey.
    */
   private static void applyFloatObject(DoorsSheet sheet, AbstractDoorsObject object, Chart chart, int chartRow, boolean shared, int attrType, int subIndex, int key, float value, int row, int rowKey) {
      if (shared) {
         int sharedAttrIndex = object.getSharedAttrIndex();
         SharedAttrLib sharedAttrLib = sheet.getParent().getSharedAttrLib();
         int newIndex = subIndex != -1 ? sharedAttrLib.setSubFloatAttr(attrType, sharedAttrIndex, subIndex, key, value)
               : sharedAttrLib.setFloatAttr(attrType, sharedAttrIndex, key, value);
         int registered = sheet.getParent().getSharedAttrLib().updateAttrRef(-1, -1, -1, attrType, newIndex, sheet.getID());
         object.setSharedAttrIndex(sheet.getParent().getSharedAttrLib(), registered, sheet.getID(), sheet.getID());
      } else {
         object.setOthers(AttrUtil.setFloat(object.getOthers(), key, value, false));
      }

      if (row != Integer.MAX_VALUE && row != -1) {
         sheet.modifyRowObjectOneValue(row, 0, object);
         return;
      }

      int newRow = sheet.setSingleRowObject(new AbstractDoorsObject[]{object});
      chart.setOthers(AttrUtil.setInt(chart.getOthers(), rowKey, newRow, false));
   }

   /**
    * Shared int read with objectIndex -1, no sub-attribute and the caller's useDefault.
    */
   public static int readIntAttrStoredBool(DoorsSheet sheet, int chartRow, int objectType, int key, boolean useDefault) {
      return readIntAttr(sheet, chartRow, objectType, -1, -1, key, true, useDefault);
   }

   /**
    * Int form of applyFloatObject. As in applyIntAttr, the shared index is assigned without
    * updateAttrRef.
    */
   private static void applyIntObject(DoorsSheet sheet, AbstractDoorsObject object, Chart chart, int chartRow, boolean shared, int attrType, int subIndex, int key, int value, int row, int rowKey) {
      if (shared) {
         int sharedAttrIndex = object.getSharedAttrIndex();
         SharedAttrLib sharedAttrLib = sheet.getParent().getSharedAttrLib();
         int newIndex = subIndex != -1 ? sharedAttrLib.setSubIntAttr(attrType, sharedAttrIndex, subIndex, key, value)
               : sharedAttrLib.setIntAttr(attrType, sharedAttrIndex, key, value);
         object.setSharedAttrIndex(sheet.getParent().getSharedAttrLib(), newIndex, sheet.getID(), sheet.getID());
      } else {
         object.setOthers(AttrUtil.setInt(object.getOthers(), key, value, false));
      }

      if (row != Integer.MAX_VALUE && row != -1) {
         sheet.modifyRowObjectOneValue(row, 0, object);
         return;
      }

      int newRow = sheet.setSingleRowObject(new AbstractDoorsObject[]{object});
      chart.setOthers(AttrUtil.setInt(chart.getOthers(), rowKey, newRow, false));
   }

   /**
    * Shared string read with objectIndex -1 and the given subIndex.
    */
   public static String readStringAttrStored(DoorsSheet sheet, int chartRow, int objectType, int subIndex, int key) {
      return readStringAttr(sheet, chartRow, objectType, -1, subIndex, key, true);
   }

   /**
    * Sets the flag on the Chart object in place; the row is not rewritten.
    */
   public static void setNeedsLayOut(DoorsSheet sheet, int chartRow, boolean needLayOut) {
      ((Chart)sheet.getRowObject(chartRow)[0]).setNeedLayOut(needLayOut);
   }

   /**
    * Shifts bit down to position 0 and tests it: flags 6 gives true for bit 1 and false for bit 0.
    */
   public static boolean isBitSet(int flags, int bit) {
      return (flags >> bit & 1) == 1;
   }

   /** Whether a stored attribute value is the given one (ChartCommage: marker code -124 is 0). */
   public static boolean equalsAttr(int value, int expected) {
      return value == expected;
   }

   /**
    * Sets the data-refresh flag on the Chart object in place.
    */
   public static void setNeedsDataRefresh(DoorsSheet sheet, int chartRow, boolean needRefresh) {
      ((Chart)sheet.getRowObject(chartRow)[0]).setNeedRefreshData(needRefresh);
   }

   /**
    * Text style of size 9 and style 0, with no colour and no decoration.
    */
   public static int getDefaultStyleId(DoorsSheet sheet) {
      return createDefaultStyle(sheet, null);
   }

   /**
    * Sets the shape-refresh flag on the Chart object in place.
    */
   public static void setNeedsShapeRefresh(DoorsSheet sheet, int chartRow, boolean needRefresh) {
      ((Chart)sheet.getRowObject(chartRow)[0]).setNeedRefreshShape(needRefresh);
   }

   /**
    * Adds an empty set of type 268435470 to get a starting index, loads it as a TextAttribute2,
    * and applies size, style, an optional colour and a decoration (1 underline, 2 strike-through,
    * anything else none). It stores the result with getAttrID and returns that index. Any
    * exception is swallowed, and the last index obtained, possibly the empty set's, is returned.
    */
   public static int createTextStyle(DoorsSheet sheet, int fontSize, int fontStyle, Color color, int decoration) {
      short[] attrs = new short[0];
      int styleIndex = sheet.getParent().getSharedAttrLib().addAttr(attrs, 268435470);

      try {
         TextAttribute2 attribute = AttributeUtil.getTextAttribute(styleIndex, sheet.getParent().getSharedAttrLib(), new TextAttribute2());
         attribute.setFontSize(fontSize);
         attribute.setFontStyle(fontStyle);
         if (color != null) {
            attribute.setFontColor(color);
         }

         if (decoration == 1) {
            attribute.setUnderlineType((byte)2);
         } else if (decoration == 2) {
            attribute.setStrikeType((byte)2);
         }

         AttributeUtil.prepareForStore(attribute);
         styleIndex = AttributeUtil.getAttrID(attribute, sheet.getParent().getSharedAttrLib());
      } catch (Exception e) {
      }

      return styleIndex;
   }

   /**
    * The text style of a built-in chart style (BorderStyles' font index, style bits, size and RGB
    * colour): as the form above with that colour, the font index taken when it names a font
    * other than the default (0).
    */
   public static int createTextStyle(DoorsSheet sheet, int fontIndex, int fontStyle, int fontSize, int rgb) {
      int styleIndex = createTextStyle(sheet, fontSize, fontStyle, new Color(rgb), 0);
      // A font index of 0 or below keeps the style built above unchanged.
      if (fontIndex <= 0) {
         return styleIndex;
      }
      // Same load, change and store cycle as the form above; on an exception, the index from the
      // first step stands.
      try {
         TextAttribute2 attribute = AttributeUtil.getTextAttribute(styleIndex, sheet.getParent().getSharedAttrLib(), new TextAttribute2());
         attribute.setFontId(fontIndex);
         attribute.setFontIdSet(true);
         AttributeUtil.prepareForStore(attribute);
         styleIndex = AttributeUtil.getAttrID(attribute, sheet.getParent().getSharedAttrLib());
      } catch (Exception e) {
      }
      return styleIndex;
   }

   /**
    * Dispatches a float write by part type. The Chart is written directly, single-object parts go
    * through applyFloatObject, and indexed parts go through applyFloatAttr after the object with
    * objectIndex is found or created. Unlisted types do nothing. A Chart must sit at slot 0 of
    * chartRow.
    */
   private static void applyFloatValue(DoorsSheet sheet, int chartRow, int objectType, int objectIndex, int subIndex, int key, float value, boolean shared) {
      SharedAttrLib sharedAttrLib = sheet.getParent().getSharedAttrLib();
      Chart chart = (Chart)sheet.getRowObject(chartRow)[0];
      int row;
      if (objectType != 196608) {
         row = findSubObjectRow(sheet, chartRow, objectType);
      } else {
         row = chartRow;
      }
      // position stays -1 when the part has no row yet; with objects null, the apply methods then
      // start a new row.
      int position = -1;

      switch(objectType) {
      case 131072: {
         Axis axis;
         Object[] objects;
         if (row != Integer.MAX_VALUE && row != -1) {
            objects = sheet.getRowObject(row);
            position = findIndexByOrder(objects, objectType, objectIndex);
            if (position >= 0) {
               axis = (Axis)objects[position];
            } else {
               axis = new Axis(objectIndex);
            }
         } else {
            axis = new Axis(objectIndex);
            objects = null;
         }

         applyFloatAttr(sheet, objects, axis, chart, chartRow, shared, 268435495, subIndex, key, value, row, position, 16207);
         break;
      }
      case 196608:
         if (shared) {
            // The Chart's shared write registers the new index with updateAttrRef before assigning
            // it; the Chart's own row is not rewritten.
            chart.setSharedAttrIndex(sharedAttrLib, sharedAttrLib.updateAttrRef(-1, -1, -1, 268435492, subIndex != -1 ? sharedAttrLib.setSubFloatAttr(268435492, chart.getSharedAttrIndex(), subIndex, key, value) : sharedAttrLib.setFloatAttr(268435492, chart.getSharedAttrIndex(), key, value), sheet.getID()), sheet.getID(), sheet.getID());
         } else {
            chart.setOthers(AttrUtil.setFloat(chart.getOthers(), key, value, false));
         }
         break;
      case 262144: {
         // An absent ChartArea is created fresh and saved into a new row by applyFloatObject.
         AbstractDoorsObject chartArea = row != Integer.MAX_VALUE && row != -1 ? (ChartArea)sheet.getRowObject(row)[0] : new ChartArea();
         applyFloatObject(sheet, chartArea, chart, chartRow, shared, 268435493, subIndex, key, value, row, 16199);
         break;
      }
      case 327680: {
         DataPoint point;
         Object[] objects;
         if (row != Integer.MAX_VALUE && row != -1) {
            objects = sheet.getRowObject(row);
            position = findIndexByOrder(objects, objectType, objectIndex);
            if (position >= 0) {
               point = (DataPoint)objects[position];
            } else {
               point = new DataPoint(objectIndex);
            }
         } else {
            point = new DataPoint(objectIndex);
            objects = null;
         }

         applyFloatAttr(sheet, objects, point, chart, chartRow, shared, 268435501, subIndex, key, value, row, position, 16205);
         break;
      }
      case 393216: {
         AbstractDoorsObject dataTable = row != Integer.MAX_VALUE && row != -1 ? (DataTable)sheet.getRowObject(row)[0] : new DataTable();
         applyFloatObject(sheet, dataTable, chart, chartRow, shared, 268435494, subIndex, key, value, row, 16201);
         break;
      }
      case 458752: {
         AbstractDoorsObject legend = row != Integer.MAX_VALUE && row != -1 ? (Legend)sheet.getRowObject(row)[0] : new Legend();
         applyFloatObject(sheet, legend, chart, chartRow, shared, 268435497, subIndex, key, value, row, 16200);
         break;
      }
      case 524288: {
         LegendItem item;
         Object[] objects;
         if (row != Integer.MAX_VALUE && row != -1) {
            objects = sheet.getRowObject(row);
            position = findIndexByOrder(objects, objectType, objectIndex);
            if (position >= 0) {
               item = (LegendItem)objects[position];
            } else {
               item = new LegendItem(objectIndex);
            }
         } else {
            item = new LegendItem(objectIndex);
            objects = null;
         }

         applyFloatAttr(sheet, objects, item, chart, chartRow, shared, 268435498, subIndex, key, value, row, position, 16204);
         break;
      }
      case 655360: {
         Series series;
         Object[] objects;
         if (row != Integer.MAX_VALUE && row != -1) {
            objects = sheet.getRowObject(row);
            position = findIndexByOrder(objects, objectType, objectIndex);
            if (position >= 0) {
               series = (Series)objects[position];
            } else {
               series = new Series(objectIndex);
            }
         } else {
            series = new Series(objectIndex);
            objects = null;
         }

         applyFloatAttr(sheet, objects, series, chart, chartRow, shared, 268435499, subIndex, key, value, row, position, 16203);
         break;
      }
      case 786432: {
         Title title;
         Object[] objects;
         if (row != Integer.MAX_VALUE && row != -1) {
            objects = sheet.getRowObject(row);
            position = findIndexByOrder(objects, objectType, objectIndex);
            if (position >= 0) {
               title = (Title)objects[position];
            } else {
               title = new Title(objectIndex);
            }
         } else {
            title = new Title(objectIndex);
            objects = null;
         }

         applyFloatAttr(sheet, objects, title, chart, chartRow, shared, 268435496, subIndex, key, value, row, position, 16202);
         break;
      }
      case 851968: {
         TrendLine line;
         Object[] objects;
         if (row != Integer.MAX_VALUE && row != -1) {
            objects = sheet.getRowObject(row);
            position = findIndexByOrder(objects, objectType, objectIndex);
            if (position >= 0) {
               line = (TrendLine)objects[position];
            } else {
               line = new TrendLine(objectIndex);
            }
         } else {
            line = new TrendLine(objectIndex);
            objects = null;
         }

         applyFloatAttr(sheet, objects, line, chart, chartRow, shared, 268435502, subIndex, key, value, row, position, 16206);
         break;
      }
      default:
         break;
      }
   }

   /**
    * Text style of size 9 and style 0 in the given colour, which may be null for none.
    */
   public static int createDefaultStyle(DoorsSheet sheet, Color color) {
      return createTextStyle(sheet, 9, 0, color, 0);
   }

   /**
    * Int form of applyFloatValue with the same dispatch. The Chart's shared index is assigned
    * without updateAttrRef, and a Series is not created only to hold -1 unless the key is -231.
    */
   public static void applyIntValue(DoorsSheet sheet, int chartRow, int objectType, int objectIndex, int subIndex, int key, int value, boolean shared) {
      SharedAttrLib sharedAttrLib = sheet.getParent().getSharedAttrLib();
      Chart chart = (Chart)sheet.getRowObject(chartRow)[0];
      int row;
      if (objectType != 196608) {
         row = findSubObjectRow(sheet, chartRow, objectType);
      } else {
         row = chartRow;
      }
      int position = -1;

      switch(objectType) {
      case 131072: {
         Object[] objects;
         Axis axis;
         if (row != Integer.MAX_VALUE && row != -1) {
            objects = sheet.getRowObject(row);
            position = findIndexByOrder(objects, objectType, objectIndex);
            if (position < 0) {
               axis = new Axis(objectIndex);
            } else {
               axis = (Axis)objects[position];
            }
         } else {
            axis = new Axis(objectIndex);
            objects = null;
         }

         applyIntAttr(sheet, objects, axis, chart, chartRow, shared, 268435495, subIndex, key, value, row, position, 16207);
         break;
      }
      case 196608:
         if (shared) {
            // subIndex not -1 writes the key into that sub-attribute of the chart's shared set.
            chart.setSharedAttrIndex(sharedAttrLib, subIndex != -1 ? sharedAttrLib.setSubIntAttr(268435492, chart.getSharedAttrIndex(), subIndex, key, value) : sharedAttrLib.setIntAttr(268435492, chart.getSharedAttrIndex(), key, value), sheet.getID(), sheet.getID());
         } else {
            chart.setOthers(AttrUtil.setInt(chart.getOthers(), key, value, false));
         }
         break;
      case 262144: {
         AbstractDoorsObject chartArea = row != Integer.MAX_VALUE && row != -1 ? (ChartArea)sheet.getRowObject(row)[0] : new ChartArea();
         applyIntObject(sheet, chartArea, chart, chartRow, shared, 268435493, subIndex, key, value, row, 16199);
         break;
      }
      case 327680: {
         Object[] objects;
         DataPoint point;
         if (row != Integer.MAX_VALUE && row != -1) {
            objects = sheet.getRowObject(row);
            position = findIndexByOrder(objects, objectType, objectIndex);
            if (position < 0) {
               point = new DataPoint(objectIndex);
            } else {
               point = (DataPoint)objects[position];
            }
         } else {
            point = new DataPoint(objectIndex);
            objects = null;
         }

         applyIntAttr(sheet, objects, point, chart, chartRow, shared, 268435501, subIndex, key, value, row, position, 16205);
         break;
      }
      case 393216: {
         AbstractDoorsObject dataTable = row != Integer.MAX_VALUE && row != -1 ? (DataTable)sheet.getRowObject(row)[0] : new DataTable();
         applyIntObject(sheet, dataTable, chart, chartRow, shared, 268435494, subIndex, key, value, row, 16201);
         break;
      }
      case 458752: {
         AbstractDoorsObject legend = row != Integer.MAX_VALUE && row != -1 ? (Legend)sheet.getRowObject(row)[0] : new Legend();
         applyIntObject(sheet, legend, chart, chartRow, shared, 268435497, subIndex, key, value, row, 16200);
         break;
      }
      case 524288: {
         Object[] objects;
         LegendItem item;
         if (row != Integer.MAX_VALUE && row != -1) {
            objects = sheet.getRowObject(row);
            position = findIndexByOrder(objects, objectType, objectIndex);
            if (position < 0) {
               item = new LegendItem(objectIndex);
            } else {
               item = (LegendItem)objects[position];
            }
         } else {
            item = new LegendItem(objectIndex);
            objects = null;
         }

         applyIntAttr(sheet, objects, item, chart, chartRow, shared, 268435498, subIndex, key, value, row, position, 16204);
         break;
      }
      case 655360: {
         Object[] objects;
         Series series;
         if (row != Integer.MAX_VALUE && row != -1) {
            objects = sheet.getRowObject(row);
            position = findIndexByOrder(objects, objectType, objectIndex);
            if (position < 0) {
               series = new Series(objectIndex);
            } else {
               series = (Series)objects[position];
            }
         } else {
            // Without a series row, only key -231 or a value other than -1 creates one.
            if (key != -231 && value == -1) {
               return;
            }
            series = new Series(objectIndex);
            objects = null;
         }

         applyIntAttr(sheet, objects, series, chart, chartRow, shared, 268435499, subIndex, key, value, row, position, 16203);
         break;
      }
      case 786432: {
         Object[] objects;
         Title title;
         if (row != Integer.MAX_VALUE && row != -1) {
            objects = sheet.getRowObject(row);
            position = findIndexByOrder(objects, objectType, objectIndex);
            if (position < 0) {
               title = new Title(objectIndex);
            } else {
               title = (Title)objects[position];
            }
         } else {
            title = new Title(objectIndex);
            objects = null;
         }

         applyIntAttr(sheet, objects, title, chart, chartRow, shared, 268435496, subIndex, key, value, row, position, 16202);
         break;
      }
      case 851968: {
         Object[] objects;
         TrendLine line;
         if (row != Integer.MAX_VALUE && row != -1) {
            objects = sheet.getRowObject(row);
            position = findIndexByOrder(objects, objectType, objectIndex);
            if (position < 0) {
               line = new TrendLine(objectIndex);
            } else {
               line = (TrendLine)objects[position];
            }
         } else {
            line = new TrendLine(objectIndex);
            objects = null;
         }

         applyIntAttr(sheet, objects, line, chart, chartRow, shared, 268435502, subIndex, key, value, row, position, 16206);
         break;
      }
      default:
         break;
      }
   }

   /**
    * Reads a float directly by attribute type and shared index. A -1 or Integer.MAX_VALUE index,
    * or an unset value, gives the shared default for key.
    */
   public static float readSharedFloat(DoorsSheet sheet, int attrType, int sharedAttrIndex, int key) {
      SharedAttrLib sharedAttrLib = sheet.getParent().getSharedAttrLib();
      if (sharedAttrIndex != Integer.MAX_VALUE && sharedAttrIndex != -1) {
         float value = sharedAttrLib.getFloat(attrType, sharedAttrIndex, key);
         return !AttrUtil.isFloatSet(value) ? defaultFloatAttr(key, true) : value;
      }
      return defaultFloatAttr(key, true);
   }

   /**
    * String form that acts only on the Chart, DataPoint, Series and TrendLine types; other types
    * do nothing. A chartRow of -1 or Integer.MAX_VALUE returns before anything is read.
    */
   private static void applyStringValue(DoorsSheet sheet, int chartRow, int objectType, int objectIndex, int subIndex, int key, String value, boolean shared) {
      if (chartRow == Integer.MAX_VALUE || chartRow == -1) {
         return;
      }
      int noAttrIndex = -1;
      SharedAttrLib sharedAttrLib = sheet.getParent().getSharedAttrLib();
      Chart chart = (Chart)sheet.getRowObject(chartRow)[0];
      int row;
      if (objectType != 196608) {
         row = findSubObjectRow(sheet, chartRow, objectType);
      } else {
         row = chartRow;
      }

      switch(objectType) {
      case 196608:
         // For the Chart, only the shared path stores anything; with shared false nothing is
         // written, yet the row is still rewritten below.
         if (shared) {
            chart.setSharedAttrIndex(sharedAttrLib, sharedAttrLib.updateAttrRef(-1, -1, -1, 268435492, subIndex != -1 ? sharedAttrLib.setSubObjectAttr(268435492, chart.getSharedAttrIndex(), subIndex, key, value, 536870966) : sharedAttrLib.setObjectAttr(268435492, chart.getSharedAttrIndex(), key, value, 536870966), sheet.getID()), sheet.getID(), sheet.getID());
         }
         // The Chart is put back into slot 0 of its own row after its shared index changes.
         sheet.modifyRowObjectOneValue(chartRow, 0, chart);
         break;
      case 327680: {
         DataPoint point;
         int position;
         Object[] objects;
         if (row != Integer.MAX_VALUE && row != -1) {
            objects = sheet.getRowObject(row);
            position = findIndexByOrder(objects, objectType, objectIndex);
            if (position >= 0) {
               point = (DataPoint)objects[position];
            } else {
               point = new DataPoint(objectIndex);
            }
         } else {
            point = new DataPoint(objectIndex);
            position = -1;
            objects = null;
         }

         applyStringAttr(sheet, objects, point, chart, chartRow, shared, 268435501, subIndex, key, value, row, position, 16205);
         break;
      }
      case 655360: {
         Series series;
         int position;
         Object[] objects;
         if (row != Integer.MAX_VALUE && row != -1) {
            objects = sheet.getRowObject(row);
            position = findIndexByOrder(objects, objectType, objectIndex);
            if (position >= 0) {
               series = (Series)objects[position];
            } else {
               series = new Series(objectIndex);
            }
         } else {
            series = new Series(objectIndex);
            position = -1;
            objects = null;
         }

         applyStringAttr(sheet, objects, series, chart, chartRow, shared, 268435499, subIndex, key, value, row, position, 16203);
         break;
      }
      case 851968: {
         TrendLine line;
         int position;
         Object[] objects;
         if (row != Integer.MAX_VALUE && row != -1) {
            objects = sheet.getRowObject(row);
            position = findIndexByOrder(objects, objectType, objectIndex);
            if (position >= 0) {
               line = (TrendLine)objects[position];
            } else {
               line = new TrendLine(objectIndex);
            }
         } else {
            line = new TrendLine(objectIndex);
            position = -1;
            objects = null;
         }

         applyStringAttr(sheet, objects, line, chart, chartRow, shared, 268435502, subIndex, key, value, row, position, 16206);
         break;
      }
      default:
         break;
      }
   }

   /**
    * Reads a shared int by attribute type and index with defaults on.
    */
   public static int readIntAttrChecked(DoorsSheet sheet, int attrType, int sharedAttrIndex, int key) {
      return readIntAttrOrDefault(sheet, attrType, sharedAttrIndex, key, true);
   }

   /**
    * Non-shared float write with no sub-attribute.
    */
   public static void setFloatAttrNoLog(DoorsSheet sheet, int chartRow, int objectType, int objectIndex, int key, float value) {
      applyFloatValue(sheet, chartRow, objectType, objectIndex, -1, key, value, false);
   }

   /**
    * Reads an int straight from a shared set. With useDefault true, a -1 or Integer.MAX_VALUE
    * index, or an unset value, gives defaultIntAttr(key, true). With useDefault false, the library
    * is queried even for such an index and MAX_VALUE comes back as is. Stored values pass through
    * clampAttrValue.
    */
   public static int readIntAttrOrDefault(DoorsSheet sheet, int attrType, int sharedAttrIndex, int key, boolean useDefault) {
      SharedAttrLib sharedAttrLib = sheet.getParent().getSharedAttrLib();
      if (sharedAttrIndex != Integer.MAX_VALUE && sharedAttrIndex != -1 || !useDefault) {
         int value = sharedAttrLib.getInt(attrType, sharedAttrIndex, key);
         if (value == Integer.MAX_VALUE) {
            return useDefault ? defaultIntAttr(key, true) : value;
         }
         return clampAttrValue(key, value);
      }
      return defaultIntAttr(key, true);
   }

   /**
    * Non-shared int write with no sub-attribute.
    */
   public static void setIntAttrNoLog(DoorsSheet sheet, int chartRow, int objectType, int objectIndex, int key, int value) {
      applyIntValue(sheet, chartRow, objectType, objectIndex, -1, key, value, false);
   }

   /**
    * Scans every sheet of the workbook that has type 1 and app type 0, 1 or 2. From each, it reads
    * the objects on row 48 and collects every ChartObject whose getISheet reports this sheet's ID.
    * The order follows the workbook's sheet IDs, then the row's slots.
    */
   public static ArrayList<ChartObject> getChartsBySheet(DoorsSheet sheet) {
      DoorsWorkbook workbook = sheet.getParent();
      ArrayList<ChartObject> charts = new ArrayList<>();
      int[] sheetIds = workbook.getSheetIDs();
      int length = sheetIds.length;
      if (sheetIds != null && length > 0) {
         for(int i = 0; i < length; ++i) {
            DoorsSheet doorsSheet = workbook.getDoorsSheet(sheetIds[i]);
            if (doorsSheet != null && doorsSheet.getType() == 1 && (doorsSheet.getAppType() == 2 || doorsSheet.getAppType() == 1 || doorsSheet.getAppType() == 0)) {
               Object[] rowObject = doorsSheet.getRowObject(48);
               if (rowObject != null) {
                  int count = rowObject.length;

                  for(int j = 0; j < count; ++j) {
                     if (rowObject[j] instanceof ChartObject && ((ChartObject)rowObject[j]).getISheet() != null && ((ChartObject)rowObject[j]).getISheet().getID() == sheet.getID()) {
                        charts.add((ChartObject)rowObject[j]);
                     }
                  }
               }
            }
         }
      }

      return charts;
   }

   /**
    * Non-shared float write with objectIndex and subIndex both -1, for the Chart or a
    * single-object part.
    */
   public static void setFloatAttrDefault(DoorsSheet sheet, int chartRow, int objectType, int key, float value) {
      applyFloatValue(sheet, chartRow, objectType, -1, -1, key, value, false);
   }
}
