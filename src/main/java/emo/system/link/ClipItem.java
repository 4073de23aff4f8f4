/*
 * Holds one clipboard entry: a table of content keyed by flavor-name strings, plus metadata about
 * where the copy came from and a workbook that carries the custom-format content. When
 * ClipboardHelper.getClipMode() returns 1, a static workbook shared by every item stands in for
 * the per-item clipBinder, and roots and text nodes are then read from it and pushed into it.
 * saveBinerToFile writes the metadata into sheet 600001 and saves the workbook to a temporary
 * file. restoreBinder reads that file back through loadDataBinder. Text stored as a File is
 * decoded lazily as UTF-16LE the first time it is read.
 */
package emo.system.link;

import app.autosave.BinderFile;
import app.autosave.RealTimeSaver;
import app.content.ContentHolder;
import app.editor.ShapeObject;
import app.util.ErrorLogger;

import com.android.java.awt.image.BufferedImage;

import emo.commonkit.image.ImageKit;
import emo.doors.DoorsRegistry;
import emo.doors.DoorsSheet;
import emo.doors.DoorsWorkbook;
import emo.ebeans.Theme;
import emo.simpletext.model.ElementUtil;
import emo.wp.model.WPClipItemInfo;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Serializable;
import java.util.Enumeration;
import java.util.Hashtable;

public class ClipItem implements Serializable, Cloneable {
	/**
	 * Set together with canPasteAsLink by setCanPasteLink; canPasteLink() still answers false when
	 * the source application type is 3.
	 */
	private boolean canPasteLink;
	private boolean canPasteAsLink;
	private Hashtable<String, Object> dataTable = new Hashtable<String, Object>();
	private static transient boolean isSerialize = false;
	/**
	 * True only while loadDataBinder is reading a workbook file; the finally block resets it, so a
	 * failed read also leaves it false.
	 */
	private static transient boolean isLoadBinderInPG = false;
	/**
	 * One workbook shared by all instances, used instead of clipBinder whenever the clip mode is
	 * 1; clearBinder disposes it.
	 */
	private static DoorsWorkbook eduBinder;

	public static boolean getIsLoadBinderInPG() {
		return isLoadBinderInPG;
	}

	public static boolean getIsSerialize() {
		return isSerialize;
	}

	public final static String TEXT_DATAFLAVOR = "Unicode String";
	public static final String STRINGREADER_FLAVOR = "text/plain; class=java.io.Reader; charset=Unicode";
	public final static String BMP_DATAFLAVOR = "BMP Image";
	public final static String IMAGE_DATAFLAVOR = "Image";
	public final static String HTML_DATAFLAVOR = "text/html; class=java.io.Reader; charset=Unicode";
	public final static String EIO_DATAFLAVOR = "EIOData Format";//用于存入剪切板的自定义数据类型
	
	/**选中对象方式的自定义存入剪切板的数据类型*/
	public final static String EIO_DATAFLAVOR_HTML = "EIOData Format Html";
	public final static String EIO_DATAFLAVOR_IMAGE = "EIOData Format Image";
	public final static String EIO_DATAFLAVOR_TEXT = "EIOData Format Text";
	public final static String EIO_DATAFLAVOR_BINDERPATH = "EIOData Format BinderPath";

	/**
	 * The value -1 means unset; outside mode 1, getRootObject returns null while sourceObjectType
	 * is still -1.
	 */
	private int sourceApplicationType = -1;
	private int sourceObjectType = -1;
	private int shapeType = -1;
	private ShapeObject copyObj;
	private transient ShapeObject copyTextBox;
	private boolean isCopyAotoShape;
	/**
	 * In mode 1 this is filled lazily from the shared workbook's current selection;
	 * saveBinerToFile stores it in row 24, column 4.
	 */
	protected int[][][] roots;

	/**
	 * Each node is bound to a workbook through operateContent(0, binder); textObjectNodesCols
	 * records the row-25 column where saveBinerToFile stored each node, and slots for null nodes
	 * stay 0.
	 */
	private ContentHolder[] textObjectNodes;
	private int[] textObjectNodesCols;
	private ContentHolder assistant;
	private String tooltip;
	private boolean show;
	private transient String otherInfo;

	private int slideWidth;
	private int slideHeight;

	private String binderFileName;
	private String tempBinderFileName;
	private boolean isCut;
	private String sourceBinderName; // 剪贴板的源文档名
	private int sourceSheetID;
	private int clipID;
	private boolean docText;
	public boolean textFrameSelect;

	private transient DoorsWorkbook clipBinder;
	/**
	 * Set once saveBinerToFile succeeds; together with binderFileName it decides hasContent and
	 * hasDisposed when no workbook is attached.
	 */
	private transient boolean hasSaveToLocal;
	private boolean fromSystem;

	private boolean delayFlag;// 图表是否是延迟存取的数据


	public ClipItem() {
		this(false);
	}

	/**
	 * In mode 1 the given workbook replaces the static one for every item; otherwise it becomes
	 * this item's own clipBinder.
	 */
	public ClipItem(DoorsWorkbook eduBinder) {
		if (ClipboardHelper.getClipMode() == 1) {
			ClipItem.eduBinder = eduBinder;
		} else {
			this.clipBinder = eduBinder;
		}
		this.fromSystem = false;
	}

	/**
	 * Items not taken from the system clipboard get a fresh workbook to hold custom content;
	 * system items start with none.
	 */
	public ClipItem(boolean fromSystem) {
		if (!fromSystem) {
			if (clipBinder == null) {
				clipBinder = DoorsRegistry.createBinder();
			}
		}
		setID();
		this.fromSystem = fromSystem;
	}

	/**
	 * A File under the text flavor is read as UTF-16LE. Tooltip mode reads a single buffer of at
	 * most 60 chars, turns line breaks into spaces and returns at once without caching. Full mode
	 * reads in 4096-char chunks, normalizes CRLF to LF, trims one trailing LF and caches the
	 * string, e.g. "ab\r\ncd\r\n" becomes "ab\ncd". Read errors are swallowed and keep whatever
	 * was read so far. Any other data yields toString().
	 */
	private String convertTextData(String dataFlavor, Object data,
			boolean isToolTips) {
		if (dataFlavor == TEXT_DATAFLAVOR) {
			if (data instanceof File) {
				StringBuilder builder = new StringBuilder();
				FileInputStream fi = null;
				try {
					fi = new FileInputStream((File) data);
					InputStreamReader isr = new InputStreamReader(fi, "UTF-16LE");
					char[] buff = new char[(isToolTips ? 60 : 4096)];
					int len = 0;
					while ((len = isr.read(buff)) > 0) {
						builder.append(buff, 0, len);
						if (isToolTips) {
							String str = builder.toString().replaceAll("\r\n",
									" ").replace('\r', ' ');
							isr.close();
							return str;
						}
					}
					isr.close();
				} catch (Exception e) {
				} finally {
					if (fi != null) {
						try {
							fi.close();
						} catch (IOException e) {
						}
					}
				}
				String txt = builder.toString();
				// Only the last U+FFFD is removed, such as the decoder's replacement for an
				// incomplete trailing unit.
				int error = txt.lastIndexOf('\uFFFD');
				if (error != -1) {
					txt = builder.deleteCharAt(error).toString();
				}
				txt = txt.replaceAll("\r\n", "\n");
				// 如果最后以换行符结尾, 则取消掉换行符
				if (txt.endsWith("\n")) {
					txt = txt.substring(0, txt.length() - 1);
				}
				if (isToolTips == false) {
					dataTable.put(TEXT_DATAFLAVOR, txt);
				}
				return txt;
			}
		}
		return data.toString();
	}

	/**
	 * A null workbook detaches this item, and an item that was never saved locally then counts as
	 * coming from the system. A non-null workbook rebinds every text object node to it.
	 */
	private void setClipBinder(DoorsWorkbook binder) {
		if (binder == null) {
			if (!hasSaveToLocal) {
				fromSystem = true;

			}
			clipBinder = null;
			return;
		}
		this.clipBinder = binder;
		if (textObjectNodes != null) {
			for (ContentHolder node : textObjectNodes) {
				node.operateContent(0, binder);
			}
		}
	}

	public boolean canPasteAsLink() {
		return canPasteAsLink;
	}

	public boolean canPasteLink() {
		if (getSourceApplicationType() == 3) {
			return false;
		}
		return canPasteLink;
	}

	/**
	 * Disposes the shared workbook but keeps the reference.
	 */
	void clearBinder() {
		if (eduBinder != null) {
			eduBinder.dispose();
		}
	}

	/**
	 * The copy shares every field value, but it gets its own flavor table, so adding or removing
	 * flavors on it leaves the original's table unchanged; the stored values themselves are
	 * shared.
	 */
	public Object clone() {
		Object model = null;
		try {
			model = (ClipItem) super.clone();
			((ClipItem) model).dataTable = (Hashtable<String, Object>) dataTable
					.clone();
		} catch (CloneNotSupportedException e) {
			e.printStackTrace();
		}
		return model;
	}

	/**
	 * Turns delayed flavors into real data. For source object types 0 and 1 with no text yet, it
	 * takes the text from the assistant (getContent 28) and strips one trailing line break. When
	 * Theme.arrowSign is non-zero, it drops the BMP flavor and replaces an image path string with
	 * the loaded image. The image flavor is removed if the file is missing or loading throws. The
	 * delay flag is cleared at the end.
	 */
	public void convertDalayFlavors() {
		if (assistant != null && (dataTable.get(TEXT_DATAFLAVOR) == null)) {
			// 将自定义格式的文本数据转换成普通文本保存到内存(剪切板中)
			if (sourceObjectType == 0 || sourceObjectType == 1) {
				String strText = (String) assistant.getContent(28, this);// 取得文本
				if (strText != null) {
					setData(ClipItem.TEXT_DATAFLAVOR, removeLastEnter(strText));
				}
			}
		}

		if (Theme.arrowSign != 0) {
			// 去掉BMP数据, 将延迟存放的图片路径转换成图片
			deleteData(ClipItem.BMP_DATAFLAVOR);
			Object image = getData(IMAGE_DATAFLAVOR);
			if (image instanceof String) {
				try {
					File file = new File((String) image);
					if (file.exists()) {
						BufferedImage rasterImage = ImageKit.getImage(
								(String) image, false, null,
								false);
						if (rasterImage != null) {
							setData(ClipItem.IMAGE_DATAFLAVOR, rasterImage);
						}
					} else {
						dataTable.remove(ClipItem.IMAGE_DATAFLAVOR);
					}
				} catch (Exception e) {
					dataTable.remove(ClipItem.IMAGE_DATAFLAVOR);
				}
			}
		}
		setDelayFlag(false);

	}

	public void deleteData(String arg0) {
		if (dataTable.containsKey(arg0)) {
			dataTable.remove(arg0);
		}

	}

	/**
	 * Keeps only the given flavor, removing the other keys while enumerating the table.
	 */
	public void deleteOtherData(String arg0) {
		Enumeration<String> keys = dataTable.keys();
		while (keys.hasMoreElements()) {
			String key = keys.nextElement();
			if (key != arg0) {
				dataTable.remove(key);
			}
		}
	}

	/**
	 * Releases all references; the workbook is disposed only when it reports isNewDocument, and is
	 * otherwise just dropped.
	 */
	public void dispose() {
		dataTable.clear();
		copyObj = null;
		copyTextBox = null;
		if (clipBinder != null) {
			if (clipBinder.isNewDocument()) {
				clipBinder.dispose();
			}
			clipBinder = null;
		}
		roots = null;
		assistant = null;
		textObjectNodes = null;
		textObjectNodesCols = null;
	}

	public ContentHolder getAssistant() {
		return assistant;
	}

	public String getBinderFileName() {
		return binderFileName;
	}

	public boolean getCopyDocText() {
		return docText;
	}

	public ShapeObject getCopyObj() {
		return copyObj;
	}

	public ShapeObject getCopyTextBox() {
		return copyTextBox;
	}

	/**
	 * In mode 1 this returns the shared workbook. Source object types 0, 1, 2, 4 and 5 return
	 * clipBinder, which may be null. Other items ask ClipboardHelper to fill the EIO, HTML, text
	 * and image flavors in that order and return the first non-null value. Text passes through
	 * convertTextData, so File-backed text is decoded and cached.
	 */
	public Object getData() {
		if (ClipboardHelper.getClipMode() == 1) {
			return eduBinder;
		}
		// 取得自定义格式的内容
		switch (this.sourceObjectType) {
		case 0:
		case 1:
		case 2:
		case 4:
		case 5:
			return clipBinder;
		}
		ClipboardHelper.fillItemData(this, EIO_DATAFLAVOR);
		Object obj = dataTable.get(EIO_DATAFLAVOR);
		if (obj != null) {
			return obj;
		}
		ClipboardHelper.fillItemData(this, HTML_DATAFLAVOR);
		obj = dataTable.get(HTML_DATAFLAVOR);
		if (obj != null) {
			return obj;
		}

		ClipboardHelper.fillItemData(this, TEXT_DATAFLAVOR);
		obj = dataTable.get(TEXT_DATAFLAVOR);
		if (obj != null) {
			return convertTextData(TEXT_DATAFLAVOR, obj, false);
		}

		ClipboardHelper.fillItemData(this, IMAGE_DATAFLAVOR);
		obj = dataTable.get(IMAGE_DATAFLAVOR);
		if (obj != null) {
			return obj;
		}
		return null;
	}

	/**
	 * File-backed text is decoded in full and the resulting string replaces the File in the table,
	 * so later calls skip the file read.
	 */
	public Object getData(String dataFlavor) {
		if (dataFlavor == null) {
			return null;
		}
		if (dataFlavor == TEXT_DATAFLAVOR) {
			Object data = dataTable.get(dataFlavor);
			if (data instanceof File) {
				String text = convertTextData(dataFlavor, data, false);
				dataTable.put(dataFlavor, text);
				return text;
			}
		}
		return dataTable.get(dataFlavor);
	}

	public DoorsWorkbook getDataBinder() {
		if (ClipboardHelper.getClipMode() == 1) {
			return eduBinder;
		} else {
			return clipBinder;
		}
	}

	public boolean getDelayFlag() {
		return delayFlag;
	}

	public int getID() {
		return clipID;
	}

	/**
	 * 取得剪贴板内部的内容, 不做文本转换.
	 */
	Object getInnerData(String dataFlavor) {
		if (dataTable.containsKey(dataFlavor)) {
			return dataTable.get(dataFlavor);
		}
		return null;
	}

	public String getOtherInfo() {
		return otherInfo;
	}

	/**
	 * Looks up the sheet by section, then picks the item by type: 0 returns a unit at row and col,
	 * 1 a cell object, and 2 the row object with col ignored. Any other type, or a missing sheet
	 * or workbook, returns null.
	 */
	public Object getRootObject(int section, int type, int row, int col) {
		DoorsSheet sheet;
		if (ClipboardHelper.getClipMode() == 1) {
			sheet = eduBinder.getDoorsSheet(section);
		} else if (sourceObjectType == -1) {
			return null;
		} else {
			if (clipBinder != null) {
				sheet = clipBinder.getDoorsSheet(section);
			} else {
				return null;
			}
		}
		if (sheet == null) {
			return null;
		}
		switch (type) {
		case 0:
			return sheet.getDoorsUnit(row, col);
		case 1:
			return sheet.getCellObject(row, col);
		case 2:
			return sheet.getRowObject(row);
		}

		return null;
	}

	/**
	 * In mode 1 an unset roots array is fetched once from the shared workbook's current selection
	 * and kept.
	 */
	public int[][][] getRoots() {
		if ((roots == null) && (ClipboardHelper.getClipMode() == 1)) {
			int[][][] objRoots = (int[][][]) eduBinder.getCurrentSelection();
			roots = objRoots;
		}
		return roots;
	}

	public int getShapeType() {
		return shapeType;
	}

	public boolean getShow() {
		return show;
	}

	public int getSlideHeight() {
		return slideHeight;
	}

	public int getSlideWidth() {
		return slideWidth;
	}

	public int getSourceApplicationType() {
		return sourceApplicationType;
	}

	public String getSourceBinderName() {
		return sourceBinderName;
	}

	public int getSourceObjectType() {
		return sourceObjectType;
	}

	public int getSourceSheetID() {
		return sourceSheetID;
	}

	/**
	 * The name is built once as the clip directory plus a random int below 1e9 and the current
	 * millis, joined with no separator, e.g. dir + "250000000" + millis. It is reused until
	 * saveBinerToFile clears it.
	 */
	public String getTempBinderFileName() {
		if (tempBinderFileName == null) {
			tempBinderFileName = ClipboardHelper.getClipDir()
					+ (int) (Math.random() * 1E09)
					+ System.currentTimeMillis();
		}
		return tempBinderFileName;
	}

	/**
	 * In mode 1 the nodes are built once from every object in the shared workbook, and each is
	 * bound to that workbook.
	 */
	public ContentHolder[] getTextObjectNodes() {
		if ((textObjectNodes == null)
				&& (ClipboardHelper.getClipMode() == 1)) {
			Object[] obj = eduBinder.getAllObjects();
			if (obj != null) {
				ContentHolder[] o = new ContentHolder[obj.length];
				for (int i = 0; i < o.length; i++) {
					o[i] = (ContentHolder) obj[i];
					o[i].operateContent(0, eduBinder);
				}
				this.textObjectNodes = o;
			}
		}
		return textObjectNodes;
	}

	/**
	 * Returns the stored value as is, without File decoding or a fill from ClipboardHelper.
	 */
	public Object getTransferData(String dataFlavors) throws IOException {
		if (dataTable.size() == 0) {
			return null;
		}
		Object obj = dataTable.get(dataFlavors);
		if (obj != null) {
			return obj;
		}
		return null;
	}

	/**
	 * This is false only when there is no flavor data and no copied shape, and also either nothing
	 * was saved and no workbook is attached, or a save happened but no file name is kept.
	 */
	public boolean hasContent() {
		if ((dataTable.isEmpty() || dataTable.size() == 0) && copyObj == null) {
			if (!(hasSaveToLocal) && (clipBinder == null)) {
				return false;
			} else if (hasSaveToLocal && binderFileName == null) {
				return false;
			}
		}
		return true;
	}

	public boolean hasDisposed() {
		if (dataTable.isEmpty() && copyObj == null) {
			if (!(hasSaveToLocal) && (clipBinder == null)) {
				return true;
			} else if (hasSaveToLocal && binderFileName == null) {
				return true;
			}
		}
		return false;
	}

	/**
	 * An explicit true flag wins; otherwise the assistant decides through isType(15).
	 */
	public boolean isCopyAutoShape() {
		if (assistant != null && isCopyAotoShape == false) {
			return assistant.isType(15);
		}
		return isCopyAotoShape;
	}

	public boolean isCut() {
		return isCut;
	}

	/**
	 * 判断内部存放的数据是否有指定类型的数据
	 */
	public boolean isDataFlavorSupported(String dataFlavor) {
		return dataTable.get(dataFlavor) != null ? true : false;
	}

	public boolean isFromSystem() {
		return fromSystem;
	}

	public boolean isHasSaveToLocal() {
		return hasSaveToLocal;
	}

	/**
	 * Reads the whole file named by the binderFileName field, from offset 0 to its length. It
	 * returns null when that field is unset or when an IOException occurs, which is logged.
	 */
	DoorsWorkbook loadDataBinder(String binderFileName) {
		if (this.binderFileName == null) {
			return null;
		}
		isLoadBinderInPG = true;
		File binderFile = new File(this.binderFileName);

		DoorsWorkbook binder = null;
		BinderFile file = null;
		try {
			file = new BinderFile(binderFile, "r");
			binder = RealTimeSaver.readDocument(file, 0,binderFile.length() );
			file.close();
			file = null;
			isLoadBinderInPG = false;
		} catch (IOException e) {
			ErrorLogger.writeException(e);
		} finally {
			isLoadBinderInPG = false;
			if (file != null) {
				try {
					file.close();
				} catch (Exception e) {
				}
			}
		}
		if (binder != null) {
			return binder;
		} else {
			return null;
		}
	}

	/**
	 * Strips exactly one trailing '\n' or '\r', so "a\r\n" becomes "a\r"; null and empty input
	 * come back unchanged.
	 */
	public String removeLastEnter(String txt) {
		int len = (txt == null) ? 0 : txt.length();
		if (len == 0) {
			return txt;
		}
		char ch = txt.charAt(len - 1);
		if (ch == '\n' || ch == '\r') {
			return txt.substring(0, len - 1);
		} else {
			return txt;
		}
	}

	/**
	 * The workbook is attached only if loading succeeded; setDataBinder then acts because
	 * loadDataBinder already required binderFileName.
	 */
	public void restoreBinder() {
		DoorsWorkbook binder = loadDataBinder(binderFileName);
		if (binder != null) {
			setDataBinder(binder);
		}
	}

	/**
	 * Requires an assistant. The assistant first writes its content into the workbook
	 * (operateContent 9). The source metadata then goes into sheet 600001, row 24, columns 1 to
	 * 12, and text nodes go into the free columns of row 25. Clearing tempBinderFileName makes the
	 * next save use a fresh name. On an IOException the partial file is closed and deleted.
	 */
	public synchronized String saveBinerToFile() {
		if (assistant == null) {
			return null;
		}
		DoorsWorkbook binder = getDataBinder();
		String fileName = (tempBinderFileName == null) ? getTempBinderFileName()
				+ ".tmp"
				: tempBinderFileName
						+ ".tmp";
		tempBinderFileName = null;
		File tempFile = new File(fileName);
		BinderFile file = null;
		try {
			assistant
					.operateContent(9, new Object[]{binder, binder});
			DoorsSheet sheet = binder
					.getDoorsSheet(600001);
			sheet.setDoorsUnit(24,
					1,
					this.sourceApplicationType); // 源应用程序类型
			sheet.setDoorsUnit(24,
					2,
					this.sourceObjectType); // 源对象类型
			sheet.setDoorsUnit(24,
					3,
					this.sourceSheetID); // 源表ID
			sheet.setDoorsUnit(24,
					4, this.roots); // attachement
			// For source object types 1, 2 and 5 the assistant writes extra content into row 25
			// first, so the text nodes land in the columns after it.
			if ((this.sourceObjectType == 1)
					|| (this.sourceObjectType == 2)
					|| (this.sourceObjectType == 5)) {
				this.assistant.operateContent(10, sheet,
						25);
			}
			if (this.textObjectNodes != null) {
				this.textObjectNodesCols = new int[this.textObjectNodes.length];
				for (int i = 0; i < this.textObjectNodes.length; i++) {
					// 文本对象也存到此sheet中
					int textObjectCol = ElementUtil.getColumnCount(sheet,
							25);
					if (this.textObjectNodes[i] != null) {
						sheet.setDoorsUnit(25, textObjectCol, this.textObjectNodes[i]);
						this.textObjectNodesCols[i] = textObjectCol;
					}
				}
			}
			sheet.setDoorsUnit(24, 5, this.textObjectNodesCols);
			sheet.setDoorsUnit(24,
					6,
					this.isCopyAotoShape); // 自选图形
			sheet.setDoorsUnit(24,
					7, this.shapeType); // 自选图形类型
			sheet.setDoorsUnit(24,
					8, this.otherInfo);
			sheet.setDoorsUnit(24,
					9, this.show); // 对象可见性
			sheet.setDoorsUnit(24,
					10,
					7); // 页面类型
			sheet.setDoorsUnit(24,
					11, this.slideWidth); // 页面宽度
			sheet.setDoorsUnit(24,
					12, this.slideHeight); // 页面高度

			file = new BinderFile(fileName, "rw");
			RealTimeSaver.writeDocument2(file, binder);
			file.close();
			file = null;
		} catch (IOException iOException) {
			ErrorLogger.writeException(iOException);
			if (file != null) {
				try {
					file.close();
				} catch (Exception e) {
				}
			}
			tempFile.delete();
		}
		// Success is judged by whether the file exists: after an IOException it was deleted, so
		// the file name is cleared and null is returned.
		if (!tempFile.exists()) {
			this.binderFileName = null;
			return null;
		}
		this.binderFileName = fileName;
		hasSaveToLocal = true;
		return fileName;
	}

	/**
	 * Re-derives the auto-shape flag from the new assistant; a flag already set to true stays
	 * true.
	 */
	public void setAssistant(ContentHolder assistant) {
		this.assistant = assistant;
		isCopyAotoShape = isCopyAutoShape();
	}

	public void setBinderFileName(String binderFileName) {
		this.binderFileName = binderFileName;
	}

	public void setCanPasteAsLink(boolean canPasteAsLink) {
		this.canPasteAsLink = canPasteAsLink;
	}

	public void setCanPasteLink(boolean canPasteLink) {
		this.canPasteLink = canPasteLink;
		setCanPasteAsLink(canPasteLink);
	}

	/**
	 * A true flag is also passed on to a WPClipItemInfo assistant.
	 */
	public void setCopyAutoShape(boolean isCopyAotoShape) {
		this.isCopyAotoShape = isCopyAotoShape;
		if (isCopyAotoShape && assistant != null) {
			if (assistant instanceof WPClipItemInfo) {
				((WPClipItemInfo) assistant).setCopyAutoShape(true);
			}
		}
	}

	public void setCopyDocText(boolean txt) {
		this.docText = txt;
	}

	public void setCopyObj(ShapeObject copyObj) {
		this.copyObj = copyObj;
	}

	public void setCopyTextBox(ShapeObject copyTB) {
		this.copyTextBox = copyTB;
	}

	public void setCut(boolean isCut) {
		this.isCut = isCut;
	}

	/**
	 * 存入数据到内部
	 */
	public void setData(String dataFlavor, Object data) {
		// A null flavor or null data is ignored, so the table never holds a null entry.
		if (dataFlavor == null || data == null) {
			return;
		}
		dataTable.put(dataFlavor, data);
	}

	/**
	 * Has no effect unless binderFileName is set; passing null disposes the current workbook
	 * before detaching it.
	 */
	public void setDataBinder(DoorsWorkbook data) {
		if (binderFileName != null) {
			if (data == null && clipBinder != null) {
				clipBinder.dispose();
			}
			clipBinder = data;
			setClipBinder(data);
		}
	}

	public void setDelayFlag(boolean isDelay) {
		delayFlag = isDelay;

	}

	/**
	 * The ID is this object's hashCode.
	 */
	public void setID() {
		clipID = hashCode();
	}
	
	public void setOtherInfo(String info) {
		otherInfo = info;
	}

	/**
	 * In mode 1 the roots are also attached to the shared workbook.
	 */
	public void setRoots(int[][][] keys) {
		roots = keys;
		if (ClipboardHelper.getClipMode() == 1) {
			eduBinder.setAttachment(keys);
		}
	}

	public void setShapeType(int type) {
		shapeType = type;
	}
	
	public void setShow(boolean show) {
		this.show = show;
	}
	public void setSlideHeight(int pixels) {
		slideHeight = pixels;
	}

	public void setSlideWidth(int pixels) {
		slideWidth = pixels;
	}

	public void setSourceApplicationType(int type) {
		sourceApplicationType = type;
	}

	public void setSourceBinderName(String name) {
		sourceBinderName = name;
	}

	public void setSourceObjectType(int type) {
		sourceObjectType = type;
	}

	public void setSourceSheetID(int id) {
		sourceSheetID = id;
	}

	/**
	 * In mode 1 the nodes are also appended to the shared workbook.
	 */
	public void setTextObjectNodes(ContentHolder[] value) {
		textObjectNodes = value;
		if (ClipboardHelper.getClipMode() == 1) {
			eduBinder.appendObjects(textObjectNodes);
		}
	}

	/**
	 * Line breaks become spaces; a null argument keeps the previous tooltip.
	 */
	public void setTooltip(String str) {
		if (str != null) {
			tooltip = str.replace('\n', ' ');
		}
	}

	/**
	 * Fills the text flavor from the assistant, as convertDalayFlavors does, and then returns the
	 * text through getData, which decodes File-backed text. A non-String value throws a
	 * ClassCastException that is swallowed, so the result is null.
	 */
	public String toString() {
		if (assistant != null && dataTable.get(TEXT_DATAFLAVOR) == null) {
			// 将非文本数据转换成普通文本保存到内存(剪切板中)
			if (sourceObjectType == 0 || sourceObjectType == 1) {
				String strText = (String) assistant.getContent(28, this);// 取得文本
				if (strText != null) {
					setData(ClipItem.TEXT_DATAFLAVOR, removeLastEnter(strText));
				}
			}
		}
		try {
			return (String) getData(TEXT_DATAFLAVOR);
		} catch (Exception e) {
		}
		return null;

	}

	public void updateSSData() {
		
	}

	public void updateSSData(DoorsWorkbook binder) {
		
	}

}
