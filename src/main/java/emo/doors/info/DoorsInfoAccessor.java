/*
 * Reads and writes a workbook's document properties, each kept as a unit under 600001, 1 and a
 * fixed index, for example 5 for modified time and 6 for creation time. Setters go through
 * setDoorsUnit or setDoorsUnitValue depending on the property. Getters cast the stored object,
 * returning 0 or false for absent numbers and flags, while string getters pass null through. The
 * time getters accept either a Long or a String, and getUsedSeconds adds the time since the last
 * save to the stored total.
 */
package emo.doors.info;

import emo.doors.DoorsWorkbook;
import emo.resource.object.PropertiesConstantsObj;

import java.io.File;
import java.text.DateFormat;
import java.text.NumberFormat;
import java.util.Date;

public class DoorsInfoAccessor {

	public static void setModifiedTime(DoorsWorkbook wb, long time) {
		wb.setDoorsUnit(600001, 1, 5, time);
	}

	public static void setUsedSeconds(DoorsWorkbook wb, long seconds) {
		wb.setDoorsUnit(600001, 1, 3, seconds);
	}

	public static void setOwner(DoorsWorkbook wb, String value) {
		wb.setDoorsUnitValue(600001, 1, 14, value);
	}

	public static void setAuthor(DoorsWorkbook wb, String value) {
		wb.setDoorsUnitValue(600001, 1, 11, value);
	}

	public static void setCreateTime(DoorsWorkbook wb, long value) {
		wb.setDoorsUnitValue(600001, 1, 6, value);
	}

	public static void setLocation(DoorsWorkbook wb, String value) {
		wb.setDoorsUnitValue(600001, 1, 9, value);
	}

	public static void setTitle(DoorsWorkbook wb, String value) {
		wb.setDoorsUnitValue(600001, 1, 8, value);
	}

	public static void setRemark(DoorsWorkbook wb, String value) {
		wb.setDoorsUnit(600001, 1, 17, value);
	}

	public static void setPages(DoorsWorkbook wb, int value) {
		wb.setDoorsUnit(600001, 1, 2, value);
	}

	public static void setLocked(DoorsWorkbook wb, boolean value) {
		wb.setDoorsUnit(600001, 1, 16, value);
	}

	/**
	 * The last author an imported file names; index 4 is the one unused below the property
	 * indexes. The writers put the current user name as last author, so nothing reads it back.
	 */
	public static void setLastAuthor(DoorsWorkbook wb, String value) {
		wb.setDoorsUnitValue(600001, 1, 4, value);
	}

	/**
	 * The name is appended to the workbook's sheet-name list unless it is already there, in which
	 * case nothing changes. With no link, data and type are stored as name.value and name.type.
	 * With a link, type becomes the first TYPE_ARRAY entry and the link is stored, ignoring data
	 * and type. mustSave is called only when the property is added.
	 */
	public static void addCustomProperty(DoorsWorkbook wb, String name, String link,
			String type, String data) {
		String[] names = wb.getSheetNames();
		if (names != null) {
			for (String s : names) {
				if (s.equals(name)) {
					return;
				}
			}
		}
		int start = names == null ? 0 : names.length;
		String[] all = new String[start + 1];
		if (start > 0) {
			System.arraycopy(names, 0, all, 0, start);
		}
		all[start] = name;
		wb.setSheetNames(all);
		if (link == null) {
			wb.setProperty(name.concat(".value"), data);
			wb.setProperty(name.concat(".type"), type);
		} else {
			wb.setProperty(name.concat(".type"),
					PropertiesConstantsObj.TYPE_ARRAY[0]);
			wb.setProperty(name.concat(".link"), link);
		}
		wb.mustSave();
	}

	public static long getUsedSeconds(DoorsWorkbook wb) {
		// Clamped at 0 so a save time after now does not lower the total; integer division drops
		// partial seconds, so 120 stored seconds and 5500 ms since the save give 125.
		long usedMillis = new Date().getTime() - wb.getSaveTime();
		Object usedValue = wb.getDoorsUnit(600001, 1, 3);
		long usedSeconds = usedValue == null ? 0 : ((Long) usedValue)
				.longValue();
		if (usedMillis < 0) {
			usedMillis = 0;
		}
		return usedSeconds + usedMillis / 1000;
	}

	public static String getVersion(DoorsWorkbook wb) {
		return (String) wb.getDoorsUnit(600001, 1, 10);
	}

	public static String getComment(DoorsWorkbook wb) {
		return (String) wb.getDoorsUnit(600001, 1, 13);
	}

	public static String getKeywords(DoorsWorkbook wb) {
		return (String) wb.getDoorsUnit(600001, 1, 15);
	}

	public static String getSubject(DoorsWorkbook wb) {
		return (String) wb.getDoorsUnit(600001, 1, 12);
	}

	public static long getModifiedTime(DoorsWorkbook wb) {
		Object value = wb.getDoorsUnit(600001, 1, 5);
		if (value instanceof Long) {
			return ((Long) value).longValue();
		}
		return 0;
	}

	/**
	 * A Long is formatted with the default locale's date-time format; any other value is cast to
	 * String, so null stays null.
	 */
	public static String getModifiedTimeText(DoorsWorkbook wb) {
		Object value = wb.getDoorsUnit(600001, 1, 5);
		if (value instanceof Long) {
			return DateFormat.getDateTimeInstance().format(
					new Date(((Long) value).longValue()));
		}

		return (String) value;
	}

	public static long getTotalTime(DoorsWorkbook wb) {
		return getUsedSeconds(wb);
	}

	public static String getOwner(DoorsWorkbook wb) {
		return (String) wb.getDoorsUnit(600001, 1, 14);
	}

	public static String getUserName() {
		return SheetOptions.getUserDisplayName();
	}

	public static String getAuthor(DoorsWorkbook wb) {
		return (String) wb.getDoorsUnit(600001, 1, 11);
	}

	public static long getCreateTime(DoorsWorkbook wb) {
		Object value = wb.getDoorsUnit(600001, 1, 6);
		if (value instanceof Long) {
			return ((Long) value).longValue();
		}
		return 0;
	}

	public static String getCreateTimeText(DoorsWorkbook wb) {
		Object value = wb.getDoorsUnit(600001, 1, 6);
		if (value instanceof Long) {
			return DateFormat.getDateTimeInstance().format(
					new Date(((Long) value).longValue()));
		}
		return (String) value;
	}

	/**
	 * Index 7 holds the saved time, which no setter in this class writes.
	 */
	public static long getSavedTime(DoorsWorkbook wb) {
		Object value = wb.getDoorsUnit(600001, 1, 7);
		if (value instanceof Long) {
			return ((Long) value).longValue();
		}
		return 0;
	}

	public static String getSavedTimeText(DoorsWorkbook wb) {
		Object value = wb.getDoorsUnit(600001, 1, 7);
		if (value instanceof Long) {
			return DateFormat.getDateTimeInstance().format(
					new Date(((Long) value).longValue()));
		}
		return (String) value;
	}

	public static String getLocation(DoorsWorkbook wb) {
		return (String) wb.getDoorsUnit(600001, 1, 9);
	}

	public static String getTitle(DoorsWorkbook wb) {
		return (String) wb.getDoorsUnit(600001, 1, 8);
	}

	/**
	 * Sizes under 1024 bytes show in 字节 only. Larger ones show in 千字节 or 兆字节 with up to three
	 * decimals, followed by the exact byte count in brackets, e.g. 1536 gives "1.5 千字节 [1,536 字节]"
	 * in an English locale. A null file gives an empty string.
	 */
	public static String formatFileSize(File file) {
		if (file == null) {
			return "";
		}

		String resultStr = "";

		long src = file.length();

		NumberFormat fmt = NumberFormat.getNumberInstance();
		fmt.setMaximumFractionDigits(3);
		String size = "";

		if (src < 1024) {
			resultStr = fmt.format(src) + " " + "字节";
		} else if (src < 1024 * 1024) {
			size = fmt.format(src / 1024.0);
			resultStr = size + " " + "千字节";
			size = fmt.format(src);
			resultStr = resultStr + " [" + size + " " + "字节" + "]";
		} else {
			size = fmt.format(src / 1024.0 / 1024.0);
			resultStr = size + " " + "兆字节";
			size = fmt.format(src);
			resultStr = resultStr + " [" + size + " " + "字节" + "]";
		}

		return resultStr;
	}

	public static String getRemark(DoorsWorkbook wb) {
		return (String) wb.getDoorsUnit(600001, 1, 17);
	}

	public static int getPages(DoorsWorkbook wb) {
		Object value = wb.getDoorsUnit(600001, 1, 2);
		if (value == null) {
			return 0;
		}
		return ((Integer) value).intValue();
	}

	public static boolean isLocked(DoorsWorkbook wb) {
		if (wb.getDoorsUnit(600001, 1, 16) == null) {
			return false;
		}
		return ((Boolean) wb.getDoorsUnit(600001, 1, 16)).booleanValue();
	}

	public static void setVersion(DoorsWorkbook wb, String value) {
		wb.setDoorsUnitValue(600001, 1, 10, value);
	}

	public static void setComment(DoorsWorkbook wb, String value) {
		wb.setDoorsUnitValue(600001, 1, 13, value);
	}

	public static void setKeywords(DoorsWorkbook wb, String value) {
		wb.setDoorsUnitValue(600001, 1, 15, value);
	}

	public static void setSubject(DoorsWorkbook wb, String value) {
		wb.setDoorsUnitValue(600001, 1, 12, value);
	}
}
