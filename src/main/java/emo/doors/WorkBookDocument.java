/*
 * Implements a document binder that keeps its data in numbered sheets held by a CellWriter, each
 * value addressed by sheet id, batch and unit index, and wraps an optional spreadsheet book
 * created through ClassFactory. Settings such as key=value properties, sheet names, font names and
 * the unit table are written to fixed units of those sheets and read back lazily on first use.
 * Save state lives in two int bit sets, flags and saveFlags, which the must-save, save-type and
 * query methods set, clear and test together with the must-save marks of the book and its sheets.
 * Changes are announced to BinderListener objects through setOptionValue. dispose releases the
 * held objects and clears several static caches, after which sheet lookups return null.
 */
package emo.doors;

import com.cydetia.swing.event.EventListenerList;

import app.autosave.RealTimeSaver;
import office.formats.FormatTables;
import app.util.ErrorLogger;
import app.chart.ChartObject;
import app.editor.ObjectManager;
import app.editor.ShapeObject;
import emo.commonkit.ClassFactory;
import emo.commonkit.CommonFiles;
import emo.commonkit.SheetUtils;
import emo.commonkit.font.EIOFont;
import emo.commonkit.font.FontCache;
import emo.commonkit.image.ImageLib;
import emo.doors.file.ValueCache;
import emo.dialog.texture.PatternPaintFactory;
import emo.doors.event.BinderEvent;
import emo.doors.event.BinderListener;
import emo.interfaces.ss.SpreadsheetBook;
import emo.interfaces.ss.Worksheet;
import emo.main.MainControl;
import emo.system.link.ClipboardHelper;
import emo.system.link.pastelink.LinkUpdater;
import emo.system.link.pastelink.PasteLinkHandler;
import emo.system.link.pastelink.PasteLinkSheet;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

public class WorkBookDocument implements emo.doors.DoorsWorkbook {
	/**
	 * Bit set tested by isNewDocument (0x10000000), isSaving and isEncrypted (0x20000000) and
	 * isSheetModified (0x40000000); replaced wholesale by getSheetOrder or the four-argument
	 * constructor.
	 */
	private int flags;
	private SpreadsheetBook workBook;
	private DoorsWorkbook owner;
	private EventListenerList listeners;
	private DoorsWorkbook childBook;
	/**
	 * Only ever cleared, bit by bit, through setActiveSheetID.
	 */
	private int flagBits;
	/**
	 * Made by initBook in every constructor and set to null by dispose; isDisposed and the null
	 * checks in getDoorsSheet, registerSheet and getOrCreateSheet rely on that.
	 */
	private CellWriter sheetStore;
	private Vector sheetList;
	/**
	 * Parsed lazily from unit 600001/1/23 by loadProperties; stays null until first read or write.
	 */
	private Hashtable<String, Object> properties;
	/**
	 * Separate from properties: created empty on the first getProperties call and never written to
	 * a sheet.
	 */
	private Hashtable attributes;
	private PasteLinkSheet linkManager;
	private PasteLinkHandler remoteLink;
	private String bookPath;
	private String cachePath;
	private RealTimeSaver mainSave;
	private SharedAttrLib sharedAttrLib;
	/**
	 * Entries are triples {int[6], int[8], String} as built by resetState.
	 */
	public Object[][] unitTable;
	public boolean marked;
	/**
	 * Makes resetState run only once, even when nothing was loaded.
	 */
	private boolean dataLoaded;
	private boolean readOnly, hidden, silent, recovering, enabled, saving, legacyFlag;
	private transient boolean transientFlag;
	private Hashtable<String, String> stringTable;

	private int saveMode;
	/**
	 * Bit 0x1 means a save is required (isSaveRequired), 0x2 is set by setRecovering, and mustSave
	 * sets 0x1 and 0x4.
	 */
	private int saveFlags;
	private int defaultIndex;

	private int bookIndex;
	private long openTime;
	private ImageLib imageLib;
	private long createTime;
	private ArrayList<String> pendingNames;

	private String latinFontName;
	private String asciiFontName;
	private String fallbackFontName;
	int fontSize;
	EIOFont primaryFont;
	EIOFont fallbackFont;
	EIOFont latinFont;
	EIOFont symbolFont;
	EIOFont displayFont;
	EIOFont displayFallbackFont;

	/**
	 * Every constructor makes the book its own owner and starts with events enabled, so mustSave,
	 * notSave and setRecovering take effect.
	 */
	public WorkBookDocument() {
		latinFontName = "Droid Sans";
		asciiFontName = "Droid Sans";
		fallbackFontName = "Droid Sans Fallback";
		listeners = new EventListenerList();
		owner = this;
		enabled = true;

		initBook("", new RealTimeSaver(this));
	}

	public WorkBookDocument(String filePath) {
		latinFontName = "Droid Sans";
		asciiFontName = "Droid Sans";
		fallbackFontName = "Droid Sans Fallback";
		listeners = new EventListenerList();
		owner = this;
		enabled = true;
		initBook(filePath, new RealTimeSaver(this));
	}

	public WorkBookDocument(String filePath, int app) {
		this(filePath, app, -1, false);
	}

	/**
	 * The parameter flagBits is written to the flags field, not the flagBits field; a negative
	 * value leaves flags at 0, and a negative app creates no spreadsheet book.
	 */
	public WorkBookDocument(String filePath, int app, int flagBits, boolean secondary) {
		latinFontName = "Droid Sans";
		asciiFontName = "Droid Sans";
		fallbackFontName = "Droid Sans Fallback";
		listeners = new EventListenerList();
		owner = this;
		enabled = true;
		initBook(filePath, new RealTimeSaver(this));
		if (flagBits >= 0)
			this.flags = flagBits;
		if (app >= 0)
			this.workBook = (SpreadsheetBook) ClassFactory.newInstance("emo.ss1.WorkBook", this, app, secondary);
	}

	/**
	 * An empty app array leaves the book without a spreadsheet book, so getDocumentInfo returns
	 * null.
	 */
	public WorkBookDocument(int[] app, RealTimeSaver mainSave) {
		latinFontName = "Droid Sans";
		asciiFontName = "Droid Sans";
		fallbackFontName = "Droid Sans Fallback";
		listeners = new EventListenerList();
		owner = this;
		enabled = true;
		initBook("", mainSave);
		if (app.length > 0)
			this.workBook = (SpreadsheetBook) ClassFactory.newInstance("emo.ss1.WorkBook", this, app);
	}

	/** Whether dispose has run. */
	public boolean isDisposed() {
		return this.sheetStore == null;
	}

	private void initBook(String filePath, RealTimeSaver mainSave) {
		// A null saver is replaced, so getMainSave is non-null until dispose.
		this.mainSave = mainSave != null ? mainSave : new RealTimeSaver(this);
		this.bookPath = filePath;
		this.sheetStore = new CellWriter(this);
	}

	// Parses the stored "key=value" lines into the properties table.
	private void loadProperties() {
		// Reads lines of the form name=value; a line without '=' is skipped and a repeated name
		// keeps its last value. Trace for "a=1\nb=2": '=' at 1, name "a", value "1" up to the '\n'
		// at 3; the next search from 3 finds '=' at 5, name "b", value "2" up to the end.
		Object obj = getDoorsUnit(600001, 1, 23);

		String unitValue;
		if (obj != null && obj instanceof String) {

			unitValue = (String) obj;
			if (unitValue.length() == 0)
				return;
		} else {
			return;
		}

		int start = 0;

		while (true) {
			// The search starts at the '\n' that ended the previous value, so each '=' is seen
			// once.
			int equalSign = unitValue.indexOf('=', start);
			if (equalSign == -1) {
				return;
			}

			// Walks back from the '=' to the preceding '\n', or to -1 at the start, so the name is
			// everything after that break.
			start = equalSign - 1;
			while (start >= 0 && ((char) unitValue.charAt(start)) != '\n') {
				start--;
				if (start < 0)
					break;
			}
			String name = unitValue.substring(start + 1, equalSign).trim();
			char value;
			start = equalSign + 1;
			value = unitValue.charAt(start);

			// Moves start to the next '\n' or to the end of the string; that index ends the value
			// and is where the next search begins.
			while ((char) value != '\n') {

				start++;
				if (start >= unitValue.length())
					break;
				value = unitValue.charAt(start);
			}
			String value_string = unitValue.substring(equalSign + 1, start).trim();
			if (this.properties == null)
				this.properties = new Hashtable<>();
			this.properties.put(name, value_string);
		}
	}

	@Override
	public String getDisplayName() {
		return this.mainSave != null ? this.mainSave.getPassword() : "";
	}

	/**
	 * With create false this returns null until some caller has asked for the table with create
	 * true.
	 */
	public Hashtable<String, String> getStringTable(boolean create) {
		if (this.stringTable == null && create)
			this.stringTable = new Hashtable<>();
		return this.stringTable;
	}

	@Override
	public void setDoorsUnitValue(int sheetId, int batch, int idx, Object obj) {
		// Same as setDoorsUnit except that the sheet receives flag 2 as the extra argument.
		setSheetUnit(sheetId, batch, idx, obj, 2);
	}

	@Override
	public boolean isDirty() {
		return this.silent;
	}

	/**
	 * Returns early only when saving is set and isDirty is false; otherwise fonts are reloaded
	 * from the stored units.
	 */
	void refreshFontsIfNeeded() {
		if (this.saving && !isDirty())
			return;
		setSavedFlag(true);
	}

	@Override
	public boolean isProtected() {
		return (RealTimeSaver.hasUnsavedSheets(this) || isSaveRequired());
	}

	public boolean isTransientFlag() {
		return this.transientFlag;
	}

	@Override
	public boolean isEncrypted() {
		return ((this.flags & 0x20000000) == 0);
	}

	/**
	 * The clipboard is always updated; the link sheet is skipped while MainControl.forEIOConvert
	 * is set, so no link sheet is created during conversion.
	 */
	public void renameInLinks(String oldName, String newName) {
		ClipboardHelper.replaceSourceBinderName(oldName, newName);
		if (!MainControl.forEIOConvert) {
			getLinkManager().renameBinder(oldName, newName);
		}

	}

	@Override
	public Hashtable getProperties() {
		if (this.attributes == null) {
			this.attributes = new Hashtable<>();
		}
		return this.attributes;
	}

	@Override
	public void setActiveSheetID(int sheetId) {
		// Clears in flagBits every bit that is set in sheetId, since x ^ 0xFFFFFFFF is ~x:
		// flagBits 0b111 with sheetId 0b010 becomes 0b101.
		this.flagBits = (sheetId ^ 0xFFFFFFFF) & this.flagBits;
	}

	public void setUnitTable(Object[][] units) {
		this.unitTable = units;
	}

	@Override
	public String[] getSheetNames() {
		// Returns null rather than throwing when the unit is missing or holds something other than
		// a String array.
		Object obj = getDoorsUnit(600001, 1, 22);
		if (obj != null && obj instanceof String[])
			return (String[]) obj;
		return null;
	}

	protected void setPeer(DoorsWorkbook book) {
		this.childBook = book;
	}

	@Override
	public boolean isAutoSave() {
		return this.hidden;
	}

	/**
	 * Does nothing when no sheet has that id.
	 */
	void setSheetUnit(int sheetId, int batch, int idx, Object obj, int flag) {
		DoorsSheet sheet = getDoorsSheet(sheetId);
		if (sheet != null)
			sheet.setDoorsUnit(batch, idx, obj, flag);
	}

	@Override
	public ImageLib getImageLib() {
		// Cached on first use; dispose disposes it and resets the field.
		if (this.imageLib == null)
			this.imageLib = ImageLib.getInstance();
		return this.imageLib;
	}

	/**
	 * With fieldOnly false the name is also stored in sheet 0, batch 1, unit 13, which
	 * setSavedFlag reads back.
	 */
	void setFallbackFontName(String name, boolean fieldOnly) {
		this.fallbackFontName = name;
		if (!fieldOnly)
			setDoorsUnit(0, 1, 13, name);
	}

	@Override
	public int[] getSheetIDs() {
		return this.sheetStore.getSheetIDs();
	}

	/**
	 * With fieldOnly true only the field changes. With false the name is also stored in sheet 0, batch
	 * 1, unit 12; the fallback name and size use units 13 and 14.
	 */
	void setAsciiFontName(String name, boolean fieldOnly) {
		this.asciiFontName = name;
		if (!fieldOnly) {
			setDoorsUnit(0, 1, 12, name);
		}
	}

	@Override
	public int getSheetCount() {
		return this.defaultIndex;
	}

	void setFontSize(int size, boolean fieldOnly) {
		// With fieldOnly false the size is stored as an Integer in unit 14 of sheet 0, batch 1.
		this.fontSize = size;
		if (!fieldOnly)
			setDoorsUnit(0, 1, 14, Integer.valueOf(size));
	}

	@Override
	public emo.doors.DoorsSheet getSheetByKey(int key) {
		return getDoorsSheet(key);
	}

	@Override
	public emo.doors.DoorsSheet getSheetAt(int idx) {
		return this.sheetStore.getSheetAt(idx);
	}

	@Override
	public emo.doors.DoorsSheet getSheetByIndex(int sheetId) {
		// When flag bit 0x20000000 or the new-document bit is set, a missing sheet is created
		// through getSheetByType. Otherwise only existing sheets are used: first the binder's own,
		// then the spreadsheet book's, and null if neither has it.
		if (!isEncrypted() || isNewDocument()) {
			DoorsSheet sheet = getSheetByType(sheetId);
			return (sheet != null) ? sheet.getAuxSheet() : null;
		}
		DoorsSheet sheet = getDoorsSheet(sheetId);
		if (sheet != null)
			return sheet.getAuxSheet();
		if (this.workBook != null) {
			DoorsSheet worksheet = this.workBook.getSheet(sheetId);
			if (worksheet != null)
				return worksheet.getAuxSheet();
		}
		return null;
	}

	@Override
	public String getFileExtension() {
		// Returns the file name with its last dot and everything after it removed: "a.b.eio" gives
		// "a.b", and a name without a dot is returned whole.
		String onlyName = getOnlyName();
		int index = onlyName.lastIndexOf('.');
		if (index != -1) {
			return onlyName.substring(0, index);
		}
		return onlyName;
	}

	@Override
	public void setAttachment(Object obj) {
		// getSheetByID(5) creates the sheet when missing; the object goes to batch 8, unit 0,
		// which getCurrentSelection reads.
		DoorsSheet sheet = getSheetByID(5);
		sheet.setDoorsUnit(8, 0, obj);
	}

	@Override
	public String getAuthor() {
		return this.bookPath;
	}

	@Override
	public void setHidden(boolean hidden) {
		this.hidden = hidden;
		// Only hiding prepares the file at bookPath; showing again does nothing to it.
		if (this.hidden)
			CommonFiles.prepareFile(CommonFiles.getFile(this.bookPath));
	}

	@Override
	public Vector getSheetList() {
		if (this.workBook != null)
			return this.workBook.getSheetVector();
		return null;
	}

	@Override
	public void registerSheet(DoorsSheet sheet) {
		if (this.sheetStore != null)
			this.sheetStore.registerSheet(sheet);
	}

	@Override
	public void setProperty(String key, Object data) {
		if (data == null) {
			return;
		}
		if (this.properties == null)
			loadProperties();
		if (this.properties == null)
			this.properties = new Hashtable<>();
		this.properties.put(key, data);
		Enumeration<String> keys = this.properties.keys();
		StringBuffer sb = new StringBuffer();
		while (keys.hasMoreElements()) {
			String keyValue = keys.nextElement();
			sb.append(keyValue);
			sb.append('=');
			sb.append(this.properties.get(keyValue));
			sb.append('\n');
		}
		setDoorsUnit(600001, 1, 23, sb.toString());
	}

	@Override
	public void setRecovering(boolean on) {
		// Ignored while events are disabled; 0xFFFFFFFD clears only bit 0x2.
		if (!this.enabled)
			return;
		this.saveFlags = on ? (this.saveFlags | 0x2) : (this.saveFlags & 0xFFFFFFFD);
	}

	@Override
	public int getVersion() {
		return (this.sheetList == null) ? 0 : this.sheetList.size();
	}

	@Override
	public String decodeString(byte[] bytes, int offset, int length) {
		try {
			// UTF-16LE is a charset every Java platform must support, so the platform-default
			// fallback is not expected to run.
			return new String(bytes, offset, length, "UTF-16LE");
		} catch (UnsupportedEncodingException ex) {
			return new String(bytes, offset, length);
		}
	}

	@Override
	public SpreadsheetBook getDocumentInfo() {
		return this.workBook;
	}

	@Override
	public int getSheetIndex(int flag) {
		// Returns the bits of flag already set in saveFlags. Otherwise, when flag asks for bit
		// 0x1, returns 1 if the book, sheet 265537 or any data sheet from getAllSheets is marked
		// must-save. Example: saveFlags 0x5 with flag 0x1 gives 1; flag 0x2 gives 0 because bit
		// 0x1 is not asked for.
		int value = this.saveFlags & flag;
		if (value != 0) {
			return value;
		}

		if ((flag & 0x1) != 0) {
			SpreadsheetBook ssb = getDocumentInfo();
			// The book and sheet 265537 are checked only when the book has at least one sheet; the
			// data sheets are checked in every case.
			if (ssb != null && ssb.getSheetVector().size() > 0) {
				if (ssb.isMustSave()) {
					return 1;
				}

				DoorsSheet sheet = getDoorsSheet(265537);
				if (sheet != null && sheet.isMustSave()) {
					return 1;
				}
			}

			Vector<DoorsSheet> vector = getAllSheets();
			int vsize = (vector != null) ? vector.size() : 0;
			for (int i = 0; i < vsize; i++) {
				DoorsSheet sheet = (DoorsSheet) vector.elementAt(i);
				if (sheet != null && sheet.isMustSave())
					return 1;
			}
		}
		return 0;
	}

	@Override
	public MainControl getMainControl() {
		// A new MainControl is built on each call; nothing is shared between calls.
		return new MainControl();
	}

	@Override
	public String bytesToString(byte[] data) {
		return decodeString(data, 0, data.length);
	}

	@Override
	public void setModified(boolean modified) {
		// Only true fires option 37 to the listeners; false does nothing.
		if (modified) {
			setOptionValue(37, null);
		}
	}

	@Override
	public void setBookName(String newName) {
		// With no previous path, or the same name, the path is only stored. Otherwise the book and
		// the link records are renamed from the old path to the new one.
		if (this.bookPath == null || this.bookPath == "" || this.bookPath.equals(newName)) {
			this.bookPath = newName;
		} else {
			String oldPath = this.bookPath;
			this.bookPath = newName;
			if (this.workBook != null)
				this.workBook.changeBookName(oldPath, newName);
			renameInLinks(oldPath, newName);
		}
	}

	@Override
	public PasteLinkHandler getLinkInfo() {
		// Created once over the kind-7 sheet, which getSheetByID makes if absent; getLinkManager
		// builds its own object over the same sheet.
		if (this.remoteLink == null)
			this.remoteLink = new PasteLinkHandler(getSheetByID(7));
		return this.remoteLink;
	}

	@Override
	public byte[] stringToBytes(String str) {
		try {
			return str.getBytes("UTF-16LE");
		} catch (UnsupportedEncodingException ex) {
			return str.getBytes();
		}
	}

	@Override
	public int getSheetNumber() {
		return this.saveMode;
	}

	@Override
	public String getPassword() {
		return "UTF-16LE";
	}

	@Override
	public void dispose() {
		if (this.mainSave != null) {
			if (isSheetModified() && !isNewDocument())
				LinkUpdater.removeBook(this);
			this.mainSave.release();
			this.mainSave = null;
		}
		if (this.workBook != null) {
			this.workBook.dispose();
			this.workBook = null;
		}
		if (this.sheetStore != null) {
			this.sheetStore.dispose();
			this.sheetStore = null;
		}
		if (this.sharedAttrLib != null) {
			this.sharedAttrLib.clear();
			this.sharedAttrLib = null;
		}
		// A book made by getParentBook has itself as childBook; skipping self keeps its dispose
		// from calling itself again.
		if (this.childBook != null && this.childBook != this) {
			this.childBook.dispose();
		}
		this.childBook = null;
		this.owner = null;
		if (this.linkManager != null) {
			this.linkManager.dispose();
			this.linkManager = null;
		}
		if (this.remoteLink != null) {
			this.remoteLink.release();
			this.remoteLink = null;
		}
		// The inner arrays are emptied in place, so a caller still holding the table returned by
		// getAllCells sees only nulls.
		if (this.unitTable != null) {
			int len = this.unitTable.length;
			int i;
			for (i = 0; i < len; i++) {
				Object[] vals = this.unitTable[i];
				if (vals != null) {
					int count = vals.length;
					for (int j = 0; j < count; j++)
						vals[j] = null;
				}
				this.unitTable[i] = null;
			}
			this.unitTable = (Object[][]) null;
		}
		if (this.listeners != null) {
			// The listener array is cleared in place; after this any call that reads listeners,
			// such as setOptionValue or addBookListener, fails on the null field.
			Object[] array = this.listeners.getListenerList();
			if (array != null) {
				int i = 0; for (int len = array.length; i < len; i++)
					array[i] = null;
			}
			this.listeners = null;
		}
		// These are static caches, cleared here and again below after the chart data is reset.
		FontCache.clearCaches();
		ValueCache.clearCaches();
		if (this.pendingNames != null) {
			this.pendingNames.clear();
			this.pendingNames = null;
		}
		if (this.properties != null) {
			this.properties.clear();
			this.properties = null;
		}
		if (this.attributes != null) {
			this.attributes.clear();
			this.attributes = null;
		}
		if (this.imageLib != null) {
			this.imageLib.dispose();
			this.imageLib = null;
		}
		if (this.stringTable != null) {
			this.stringTable.clear();
			this.stringTable = null;
		}
		this.primaryFont = null;
		this.fallbackFont = null;
		this.cachePath = null;
		this.bookPath = null;
		if (this.linkManager != null)
			this.linkManager = null;
		if (this.remoteLink != null) {
			this.remoteLink = null;
		}
		emo.chart.model.ChartSeriesData.initialize();
		FontCache.clearCaches();
		PatternPaintFactory.clear();
	}

	@Override
	public void appendObjects(Object[] array) {
		// Stores the array as row 15 of the kind-5 sheet, which getAllObjects reads back.
		DoorsSheet sheet = getSheetByID(5);
		sheet.setSingleRowObjectForFC(15, array);
	}

	@Override
	public long getSaveTime() {
		// The first call stamps the current time, which is kept until setSaveTime replaces it.
		if (this.createTime == 0L)
			this.createTime = System.currentTimeMillis();
		return this.createTime;
	}

	@Override
	public Object getCurrentSelection() {
		// A zero-length row 8 gives null, so the null stored by setAttachment and an unset unit
		// read the same.
		DoorsSheet sheet = getDoorsSheet(FormatTables.sheetIds[5][0]);
		int length = sheet.getRowDataLength(8);
		return (length != 0) ? sheet.getDoorsUnit(8, 0) : null;
	}

	@Override
	public String getTempPath() {
		return this.cachePath;
	}

	@Override
	public void setSheetNames(String[] names) {
		// Marks the book must-save, which has no effect while events are disabled.
		setDoorsUnit(600001, 1, 22, names);
		mustSave();
	}

	@Override
	public void setSheetNumber(int num) {
		this.defaultIndex = num;
	}

	@Override
	public int getActiveSheetID() {
		return (this.workBook != null) ? this.workBook.getActiveSheetID() : -1;
	}

	@Override
	public String getBookName() {
		return getAuthor();
	}

	@Override
	public emo.doors.DoorsSheet getDoorsSheet(int sheetId) {
		// Returns null after dispose instead of throwing.
		return (this.sheetStore != null) ? this.sheetStore.getDoorsSheet(sheetId) : null;
	}

	@Override
	public Object getDoorsUnit(int sheetId, int batch, int idx) {
		DoorsSheet data = getDoorsSheet(sheetId);
		return (data == null) ? null : data.getDoorsUnit(batch, idx);
	}

	@Override
	public PasteLinkSheet getLinkManager() {
		if (this.linkManager == null)
			this.linkManager = new PasteLinkSheet(getSheetByID(7));
		return this.linkManager;
	}

	@Override
	public RealTimeSaver getMainSave() {
		return this.mainSave;
	}

	@Override
	public String getNamePath() {
		// Both '/' and the platform separator are treated as separators. "/docs/a.eio" gives
		// "/docs/", and a bare "a.eio" gives "".
		if (this.bookPath == null)
			return "";
		int sepIndex = this.bookPath.lastIndexOf("/");
		int fileIndex = this.bookPath.lastIndexOf(File.separator);
		sepIndex = Math.max(sepIndex, fileIndex);
		return (sepIndex < 0) ? "" : this.bookPath.substring(0, sepIndex + 1);
	}

	@Override
	public String getOnlyName() {
		if (this.bookPath == null)
			return "";
		// For "/docs/a.eio" this gives "a.eio"; a path ending in a separator gives "".
		int sepIndex = this.bookPath.lastIndexOf("/");
		int fileIndex = this.bookPath.lastIndexOf(File.separator);
		sepIndex = Math.max(sepIndex, fileIndex);
		return this.bookPath.substring(sepIndex + 1, this.bookPath.length());
	}

	@Override
	public SharedAttrLib getSharedAttrLib() {
		if (this.sharedAttrLib != null)
			return this.sharedAttrLib;
		DoorsSheet attrSheet = getDoorsSheet(FormatTables.sheetIds[6][0]);
		if (attrSheet != null) {
			this.sharedAttrLib = new SharedAttrLib(attrSheet, 0);
			return this.sharedAttrLib;
		}
		attrSheet = getSheetByID(6);
		this.sharedAttrLib = new SharedAttrLib(attrSheet, 1);
		return this.sharedAttrLib;
	}

	@Override
	public Worksheet getSheet(int idx) {
		return (this.workBook != null) ? this.workBook.getSheet(idx) : null;
	}

	/**
	 * Whether a sheet of the book holds a chart: a chart sheet, or a chart among the sheet's
	 * shapes. A binder without a spreadsheet book holds none.
	 */
	@Override
	public boolean hasChartData() {
		if (this.workBook == null) {
			return false;
		}
		for (int i = this.workBook.getSheetCount() - 1; i >= 0; i--) {
			Worksheet sheet = this.workBook.getSheetFromIndex(i);
			if (sheet == null) {
				continue;
			}
			if (sheet.isChartSheet() || sheet.getIApplicationChart() != null) {
				return true;
			}
			// Charts embedded in a sheet are found by inspecting each shape's data object, which
			// covers charts on ordinary sheets.
			ObjectManager shapes = sheet.getShapeModel();
			ShapeObject[] objects = shapes != null ? shapes.getCurrentObjects() : null;
			if (objects != null) {
				for (ShapeObject object : objects) {
					if (object != null && object.getDataByPointer() instanceof ChartObject) {
						return true;
					}
				}
			}
		}
		return false;
	}

	/**
	 * Whether the book's charts came together with cells: the clip binder of a copied cell range
	 * holds the range's cells, and a chart copied with them draws its data from them, so a paste
	 * points the chart at the sheet it lands on (CellCopyHelper). A binder of shapes copied on their
	 * own holds no cell.
	 */
	@Override
	public boolean isSourceLinked() {
		if (this.workBook == null) {
			return false;
		}
		for (int i = this.workBook.getSheetCount() - 1; i >= 0; i--) {
			Worksheet sheet = this.workBook.getSheetFromIndex(i);
			// A single copied cell at row 0, column 0 has maximum row and column 0, so cell (0,0)
			// is tested separately.
			if (sheet != null && !sheet.isChartSheet()
					&& (sheet.getMaxRow() > 0 || sheet.getMaxColumn() > 0 || sheet.getCell(0, 0) != null)) {
				return true;
			}
		}
		return false;
	}

	@Override
	public Object[] getAllObjects() {
		// The stored row can be longer than the used length. With length 3 and an array of 10, a
		// new array of 3 is returned; length 0 gives null.
		DoorsSheet sheet = getDoorsSheet(FormatTables.sheetIds[5][0]);
		Object[] array = sheet.getSingleRowObjectForFC(15);
		int length = sheet.getRowDataLength(15);
		if (length == 0)
			return null;
		if (length == array.length)
			return array;
		Object[] tempArray = new Object[length];
		System.arraycopy(array, 0, tempArray, 0, length);
		return tempArray;
	}

	@Override
	public void setFilePath(String filePath) {
		if (this.mainSave != null) {
			// Stored as the saver's encoding name, which getSavePath reads back; ignored after
			// dispose.
			this.mainSave.setEncodingName(filePath);
		}
	}

	@Override
	public boolean isSaving() {
		return ((this.flags & 0x20000000) != 0);
	}

	@Override
	public DoorsSheet createAuxSheet(int id, int rows, int columns) {
		// the worksheet's aux sheet: Sheet.setAuxSheet makes the worksheet its main sheet
		DoorsSheet sheet = (rows > 0 || columns > 0)
				? new DelegatingSheet(this, null, id, 0, rows, columns) : new DelegatingSheet(this, null, id, 0);
		// Registration puts the new sheet in the store, so getDoorsSheet finds it by id.
		registerSheet(sheet);
		return sheet;
	}

	@Override
	public void setEventEnabled(boolean enabled) {
		this.enabled = enabled;
	}

	@Override
	public void removeDoorsSheet(DoorsSheet sheet) {
		if (this.sheetStore != null)
			this.sheetStore.removeSheet(sheet);
	}

	@Override
	public emo.doors.DoorsSheet createSheet(int sheetId, int idx, int maxLength) {
		return this.sheetStore.createSheet(sheetId, idx, maxLength);
	}

	@Override
	public boolean isReadOnly() {
		return this.readOnly;
	}

	@Override
	public boolean isRecovering() {
		return this.recovering;
	}

	@Override
	public boolean isNewDocument() {
		return ((this.flags & 0x10000000) != 0);
	}

	@Override
	public boolean setOptionValue(int optionId, Object value) {

		try {
			// EventListenerList keeps (class, listener) pairs, so the walk goes backward two
			// entries at a time. Each BinderListener gets a fresh event, and the first one that
			// returns false stops the walk and makes the call return false. A thrown exception is
			// logged and the call still returns true.
			Object[] listenerList = this.listeners.getListenerList();
			int i = listenerList.length - 2;
			while (i >= 0) {
				if (listenerList[i] != BinderListener.class) {
					i -= 2;
					continue;
				}
				// createBinderEvent returns null for ids it does not list, such as 0 or 3, so
				// listeners may receive a null event.
				if (!((BinderListener) listenerList[i + 1]).binderChanged(createBinderEvent(optionId, value)))
					return false;
				i -= 2;
			}
		} catch (Exception e) {
			ErrorLogger.writeException(e);
		}
		return true;
	}

	@Override
	public int getSaveVersion() {
		return this.flags;
	}

	private boolean needRepaint;
	private boolean repaintEnabled = true;
	private boolean viewChanged;

	@Override
	public void setNeedRepaint(boolean needRepaint) {
		this.needRepaint = needRepaint;
	}

	@Override
	public void setRepaintEnabled(boolean enabled) {
		this.repaintEnabled = enabled;
	}

	@Override
	public void setViewChanged(boolean changed) {
		this.viewChanged = changed;
	}

	/**
	 * The sheet of that id (callers pass a sheet's getID(), often to a fresh clipboard binder),
	 * made when the book has none.
	 */
	@Override
	public emo.doors.DoorsSheet getSheetByType(int type) {
		// getOrCreateSheet uses the value as a sheet id, not as an index into
		// FormatTables.sheetIds.
		return getOrCreateSheet(type);
	}

	@Override
	public boolean isExported() {
		return this.enabled;
	}

	@Override
	public emo.doors.DoorsWorkbook copyBook() {
		return getParentBook();
	}

	@Override
	public Object[][] getAllCells() {
		// While recovering, the table is rebuilt from sheet 600001, batch 6 without validation and
		// without being stored: unit 1 holds the count, clamped to 0..8192, and entry i reads
		// units 3i+2 to 3i+4, so entry 1 reads units 5, 6 and 7.
		if (this.recovering) {
			DoorsSheet sheet = getDoorsSheet(600001);
			Object obj = sheet.getDoorsUnit(6, 1);
			if (obj instanceof Integer) {
				int length = ((Integer) obj).intValue();
				if (length < 0) {
					length = 0;
				} else if (length > 8192) {
					length = 8192;
				}
				Object[][] array = new Object[length][];
				for (int i = 0; i < length; i++) {
					Object[] temp = new Object[3];
					int value = i * 3 + 2;
					temp[0] = sheet.getDoorsUnit(6, value);
					temp[1] = sheet.getDoorsUnit(6, ++value);
					temp[2] = sheet.getDoorsUnit(6, ++value);
					array[i] = temp;
				}
				return array;
			}
		}
		return this.unitTable;
	}

	@Override
	public emo.doors.DoorsWorkbook createSnapshot() {
		return this.owner;
	}

	@Override
	public void mustSave() {
		if (!this.enabled)
			return;
		this.saveFlags = this.saveFlags | 0x5;
	}

	@Override
	public void setSaveType(int type) {
		// A request that clears bit 0x1 is widened to 0x7, so it also clears the 0x2 and 0x4
		// marks.
		if ((type & 0x1) != 0) {
			type |= 0x6;
		}
		SpreadsheetBook book = getDocumentInfo();
		if (book != null) {
			// Must-save marks on sheet 265537 and on each data sheet are reset only when bit 0x1
			// was requested.
			book.resetMustSave(type);
			DoorsSheet formulaSheet = getDoorsSheet(265537);
			if ((type & 0x1) != 0 && formulaSheet != null && formulaSheet.isMustSave())
				formulaSheet.mustSave(false);
		}

		Vector<DoorsSheet> sheets = getAllSheets();
		int len = (sheets != null) ? sheets.size() : 0;

		for (int i = 0; i < len; i++) {
			DoorsSheet sheet = (DoorsSheet) sheets.elementAt(i);
			if ((type & 0x1) != 0 && sheet != null && sheet.isMustSave())
				sheet.mustSave(false);
		}

		if (this.enabled) {
			// Clears the requested bits. Example: saveFlags 0x5 with type 0x1 (widened to 0x7)
			// gives 0, so isSaveRequired turns false.
			this.saveFlags = this.saveFlags & (type ^ 0xFFFFFFFF);
		}

		// Clearing the save state fires option 37 to the listeners through setModified.
		if ((type & 0x1) != 0) {
			setModified(true);
		}
	}

	@Override
	public void setSaveTime(long time) {
		// openTime keeps the first time ever set, while createTime, which getSaveTime returns,
		// follows each call.
		if (this.openTime == 0L)
			this.openTime = time;
		this.createTime = time;
	}

	@Override
	public void notSave() {
		if (!this.enabled)
			return;
		// Clears every saveFlags bit at once; ignored while events are disabled.
		this.saveFlags = 0;
	}

	@Override
	public void refreshBook() {
		LinkUpdater.updateLinks(this);
	}

	@Override
	public Object getOption(String name) {
		if (this.properties == null)
			loadProperties();
		return (this.properties != null) ? this.properties.get(name) : null;
	}

	@Override
	public void closeAll() {
		setModified(false);
	}

	@Override
	public void setDocumentInfo(SpreadsheetBook book) {
		this.workBook = book;
	}

	@Override
	public void setProtected(boolean readOnly) {
		this.readOnly = readOnly;
	}

	@Override
	public void setReadOnly(boolean readOnly) {
		this.readOnly = readOnly;
	}

	@Override
	public void setSavedFlag(boolean fromFile) {
		// When reading from the file, each of units 12, 13 and 14 of sheet 0 is used if present. A
		// missing one is replaced by its default and written back. A stored size is written back
		// only when RealTimeSaver.activeBook is set. Otherwise only the fields take the defaults.
		if (fromFile) {
			Object asciiObj = getDoorsUnit(0, 1, 12);
			if (asciiObj instanceof String) {
				setAsciiFontName((String) asciiObj, true);
			} else {
				setAsciiFontName(FontDefaults.sansFontNameAlt, false);
			}

			Object fallbackObj = getDoorsUnit(0, 1, 13);
			if (fallbackObj instanceof String) {
				setFallbackFontName((String) fallbackObj, true);
			} else {
				setFallbackFontName(FontDefaults.fallbackFontName, false);
			}

			Object sizeObj = getDoorsUnit(0, 1, 14);
			if (sizeObj instanceof Integer) {
				int size = ((Integer) sizeObj).intValue();
				setFontSize(size, RealTimeSaver.activeBook == null);
			} else {
				int size = FontDefaults.fontSize;
				setFontSize(size, false);
			}

		} else {
			setAsciiFontName(FontDefaults.sansFontNameAlt, fromFile);
			setFallbackFontName(FontDefaults.fallbackFontName, fromFile);
			setFontSize(FontDefaults.fontSize, fromFile);
		}

		this.primaryFont = (EIOFont) SheetUtils.getFont(this.asciiFontName, 0, this.fontSize);
		this.fallbackFont = (EIOFont) SheetUtils.getFont(this.fallbackFontName, 0, this.fontSize);
		// The latin font is made the same as the fallback, so symbolFont is built from the
		// fallback name too; the display fonts are the same objects as the primary and fallback
		// fonts.
		this.latinFontName = this.fallbackFontName;
		this.latinFont = this.fallbackFont;
		this.symbolFont = (EIOFont) SheetUtils.getFont(this.latinFontName, 0, this.fontSize);
		this.displayFont = this.primaryFont;
		this.displayFallbackFont = this.fallbackFont;
	}

	@Override
	public void setEncrypted(boolean encrypted) {
		this.enabled = encrypted;
	}

	// Rebuilds the unit table from stored triples of (int[6], int[8], String), at most 8192 entries.
	@Override
	public void resetState() {
		// A count that is not a positive Integer leaves unitTable unchanged, yet the flag stays
		// set, so a later call does not retry.
		if (this.dataLoaded)
			return;
		this.dataLoaded = true;
		DoorsSheet sheet = getDoorsSheet(600001);
		Object obj = sheet.getDoorsUnit(6, 1);
		if (obj instanceof Integer) {
			int len = ((Integer) obj).intValue();
			if (len > 0) {
				if (len > 8192) {
					len = 8192;
				}
				Object[][] array = new Object[len][];
				int i = 0;
				while (i < len) {
					Object obj2;
					Object obj3;
					Object obj4;
					int m = i * 3 + 2;
					obj = sheet.getDoorsUnit(6, m);

					if (!(obj instanceof int[])) {
						break;
					}
					int[] tmpObj2 = (int[]) obj;
					// An entry is accepted only when its first array has six ints with [1] and [2]
					// positive and, when [3] is not negative, [4] and [5] not negative; the first
					// bad triple ends the scan.
					if (tmpObj2.length != 6 || tmpObj2[1] <= 0 || tmpObj2[2] <= 0 || (tmpObj2[3] >= 0
							&& (tmpObj2[4] < 0 || tmpObj2[5] < 0))) {
						break;
					}

					obj2 = sheet.getDoorsUnit(6, ++m);
					if (!(obj2 instanceof int[])) {
						break;
					}
					int[] tmpObj3 = (int[]) obj2;
					if (tmpObj3.length != 8) {
						break;
					}

					obj3 = sheet.getDoorsUnit(6, ++m);
					if (!(obj3 instanceof String)) {
						break;
					}

					obj4 = new Object[] { tmpObj2, tmpObj3, obj3 };
					array[i] = (Object[]) obj4;
					i++;
				}
				// Only the valid prefix is kept: a count of 5 whose third triple is bad gives a
				// table of 2 entries.
				if (i != len) {
					Object[][] array2 = new Object[i][];
					System.arraycopy(array, 0, array2, 0, i);
					array = array2;
				}
				setUnitTable(array);
			}
		}
	}

	@Override
	public emo.doors.DoorsSheet getSheetByID(int sheetId) {
		// A kind (an index of FormatTables.sheetIds: 1 text, 2 slides, 5, 6, 7, 26) gives the kind's
		// first sheet, made when the book has none (setAttachment writes through getSheetByID(5) what
		// getCurrentSelection reads from sheetIds[5][0]); a sheet's own id gives that sheet.
		return sheetId >= 0 && sheetId < FormatTables.sheetIds.length
				? getOrCreateSheet(FormatTables.sheetIds[sheetId][0]) : getDoorsSheet(sheetId);
	}

	@Override
	public int[] sortSheetIDs(int[] ids) {
		return new int[0];
	}

	@Override
	public void setDoorsUnit(int sheetId, int batch, int idx, Object obj) {
		DoorsSheet sheet = getDoorsSheet(sheetId);
		if (sheet != null) {
			sheet.setDoorsUnit(batch, idx, obj);
		}
	}

	@Override
	public void setPassword(String password) {
		if (this.mainSave != null) {
			this.mainSave.setPassword(password);
		}
	}

	@Override
	public void setAutoSave(boolean autoSave) {
		this.recovering = autoSave;
	}

	@Override
	public emo.doors.DoorsSheet getSheetByNumber(int flag) {
		DoorsSheet sheet = null;

		// Clears bits 0x7fe0 to get the kind: flag 0x41 gives 1, and its bit 0x40 also skips the
		// template and the registration with the book. Flag 22 keeps the value 22 and is treated
		// as kind 1.
		int code = flag & ~0x7fe0;
		int type = code;
		if (flag == 22) {
			type = 1;
		}
		// A document sheet may be taken from the user's Normal.eit template.
		if (type == 1 && (flag & 0x40) == 0) {
			// The template binder's first document sheet is copied into this book;
			// DoorsRegistry.release runs whether or not the copy succeeds, and any failure leaves
			// sheet null so a plain sheet is made below.
			File file = new File(DoorsRegistry.getTemplateDir() + File.separator + "Normal.eit");
			if (file.exists()) {
				try {
					DoorsWorkbook book = RealTimeSaver.openDocument(CommonFiles.getPath(file), false);
					if (book != null) {
						sheet = (DoorsSheet) getDoorsSheet(DoorsRegistry.copySheet(book, this, 1, -1, false, null));
					}
				} catch (Throwable throwable) {
					throwable.printStackTrace();
				} finally {
					DoorsRegistry.release();
				}
			}
		}
		if (sheet == null) {
			// Kinds 3 and above share the kind-26 sheet and record the requested kind on it as its
			// app type.
			if (type == 3 || type >= 3) {
				sheet = getSheetByID(26);
				sheet.setAppType(type);
			} else {
				sheet = getSheetByID(type);
			}
		}
		// Kinds 1, 2 and 3 announce the sheet to listeners as options 64, 128 and 4096.
		if (type == 1) {
			code = 64;
			setOptionValue(code, sheet);
		} else if (type == 2) {
			code = 128;
			setOptionValue(code, sheet);
		} else if (type == 3) {
			code = 4096;
			setOptionValue(code, sheet);
		}
		if ((flag & 0x40) == 0 && flag != 22) {
			// Registers the sheet with the spreadsheet book under its id and the name held in its
			// unit (0, 0).
			this.workBook.addApplication(type, sheet.getID(), (String) sheet.getDoorsUnit(0, 0));
		}

		return sheet;
	}

	@Override
	public Vector<DoorsSheet> getAllSheets() {
		// Only sheets with ids from 200000 to 465536 and type 0 count as data sheets; 265537 is
		// left out because getSheetIndex and setSaveType check it on its own.
		Vector<DoorsSheet> sheets = new Vector<>();
		if (this.sheetStore == null)
			return sheets;
		int[] valsheetIDs = this.sheetStore.getSheetIDs();
		int len = valsheetIDs.length;
		int i = 0;
		for (i = 0; i < len; i++) {
			if (valsheetIDs[i] < 200000 || valsheetIDs[i] > 465536)
				continue;
			if (this.sheetStore.getDoorsSheet(valsheetIDs[i]).getType() == 0 && valsheetIDs[i] != 265537)
				sheets.add(this.sheetStore.getDoorsSheet(valsheetIDs[i]));
		}
		return sheets;
	}

	@Override
	public boolean hasSheets() {
		return this.legacyFlag;
	}

	@Override
	public String getSavePath() {
		return (this.mainSave != null) ? this.mainSave.getEncodingName() : "";
	}

	@Override
	public int getPageCount() {
		return this.bookIndex;
	}

	@Override
	public synchronized void addBookListener(BinderListener listener) {
		// A null listener is ignored.
		if (listener != null)
			this.listeners.add(BinderListener.class, listener);
	}

	@Override
	public boolean isSheetModified() {
		return ((this.flags & 0x40000000) != 0);
	}

	@Override
	public int getSheetOrder(int flags) {
		// Replaces all of flags, then returns the value passed in.
		this.flags = flags;
		return flags;
	}

	@Override
	public void setSheetOrder(int type) {
		this.saveMode = type;
		// Mode 1 prepares the file at bookPath and sets its file mode to 3.
		if (this.saveMode == 1) {
			File file = CommonFiles.getFile(this.bookPath);
			CommonFiles.prepareFile(file);
			CommonFiles.setFileMode(file, 3);
		}
	}

	@Override
	public emo.doors.DoorsWorkbook getParentBook() {
		// Made once. The new book's owner is this book, its own childBook is itself and bit
		// 0x20000000 is added to its flags, so its isSaving is true and its getSheetByIndex
		// creates missing sheets. On it, copyBook returns itself and createSnapshot returns this
		// book.
		if (this.childBook == null) {
			this.childBook = (DoorsWorkbook) new WorkBookDocument();
			((WorkBookDocument) this.childBook).setPeer(this.childBook);
			WorkBookDocument peer = (WorkBookDocument) this.childBook;
			peer.owner = this;
			this.childBook.getSheetOrder(this.flags | 0x20000000);
		}
		return this.childBook;
	}

	BinderEvent createBinderEvent(int optionId, Object value) {
		// Single-bit ids from 1 to 2097152, plus 23 to 29, 31 and 33 to 37, become events whose
		// type equals the id; any other id, including 0, 3, 30 and 32, gives null.
		BinderEvent event = null;
		if (optionId == 0)
			return null;
		if (optionId == 1)
			return new BinderEvent(this, value, 0x1);
		if (optionId == 2)
			return new BinderEvent(this, value, 0x2);
		if (optionId == 4)
			return new BinderEvent(this, value, 0x4);
		if (optionId == 8)
			return new BinderEvent(this, value, 0x8);
		if (optionId == 16)
			return new BinderEvent(this, value, 0x10);
		if (optionId == 32)
			return new BinderEvent(this, value, 0x20);
		if (optionId == 64)
			return new BinderEvent(this, value, 0x40);
		if (optionId == 128)
			return new BinderEvent(this, value, 0x80);
		if (optionId == 256)
			return new BinderEvent(this, value, 0x100);
		if (optionId == 1024)
			return new BinderEvent(this, value, 0x400);
		if (optionId == 512)
			return new BinderEvent(this, value, 0x200);
		if (optionId == 2048)
			return new BinderEvent(this, value, 0x800);
		if (optionId == 4096)
			return new BinderEvent(this, value, 0x1000);
		if (optionId == 8192)
			return new BinderEvent(this, value, 0x2000);
		if (optionId == 16384)
			return new BinderEvent(this, value, 0x4000);
		if (optionId == 32768)
			return new BinderEvent(this, value, 0x8000);
		if (optionId == 65536)
			return new BinderEvent(this, value, 0x10000);
		if (optionId == 131072)
			return new BinderEvent(this, value, 0x20000);
		if (optionId == 262144)
			return new BinderEvent(this, value, 0x40000);
		if (optionId == 524288)
			return new BinderEvent(this, value, 0x80000);
		if (optionId == 1048576)
			return new BinderEvent(this, value, 0x100000);
		if (optionId == 2097152)
			return new BinderEvent(this, value, 0x200000);
		if (optionId == 23)
			return new BinderEvent(this, value, 23);
		if (optionId == 24)
			return new BinderEvent(this, value, 24);
		if (optionId == 25)
			return new BinderEvent(this, value, 25);
		if (optionId == 26)
			return new BinderEvent(this, value, 26);
		if (optionId == 27)
			return new BinderEvent(this, value, 27);
		if (optionId == 28)
			return new BinderEvent(this, value, 28);
		if (optionId == 29)
			return new BinderEvent(this, value, 29);
		if (optionId == 31)
			return new BinderEvent(this, value, 31);
		if (optionId == 33)
			return new BinderEvent(this, value, 33);
		if (optionId == 34)
			return new BinderEvent(this, value, 34);
		if (optionId == 35)
			return new BinderEvent(this, value, 35);
		if (optionId == 36)
			return new BinderEvent(this, value, 36);
		if (optionId == 37)
			return new BinderEvent(this, value, 37);
		return event;
	}

	@Override
	public void setVisible(boolean visible) {
		this.silent = visible;
	}

	public boolean isSaveRequired() {
		// Set by mustSave and cleared by setSaveType or notSave.
		return ((this.saveFlags & 0x1) != 0);
	}

	@Override
	public SpreadsheetBook getWorkbook() {
		return getDocumentInfo();
	}

	@Override
	public SpreadsheetBook getWorkBook() {
		return getDocumentInfo();
	}

	@Override
	public SpreadsheetBook getBook() {
		return getDocumentInfo();
	}

	@Override
	public SpreadsheetBook getSpreadsheetBook() {
		return getDocumentInfo();
	}

	@Override
	public boolean isModified() {
		return isDirty();
	}

	@Override
	public emo.doors.undo.EUndoManager getUndoManager() {
		return emo.commonkit.UndoHelper.getUndoManager();
	}

	/** The sheet with that id, made (as a plain data sheet) when the book has none. */
	@Override
	public DoorsSheet getOrCreateSheet(int id) {
		// After dispose this returns null. A new sheet takes its app type from
		// AttrUtil.getSheetAppType for the id and is created with a maximum length of 0.
		DoorsSheet sheet = getDoorsSheet(id);
		if (sheet == null && this.sheetStore != null) {
			sheet = this.sheetStore.createSheet(id, AttrUtil.getSheetAppType(id), 0);
		}
		return sheet;
	}

	@Override
	public DoorsSheet obtainSheet(int id) {
		return getOrCreateSheet(id);
	}
}
