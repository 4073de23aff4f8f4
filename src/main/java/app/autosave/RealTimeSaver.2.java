package app.autosave;

import app.autosave.RevisionLog;
import app.util.DoorSheetUtils;
import app.util.AwManager;
import app.util.ErrorLogger;
import app.util.StoragePaths;
import emo.commonkit.CommonFiles;
import emo.commonkit.font.FontUtil;
import emo.doors.DoorsRegistry;
import emo.doors.DoorsSheet;
import emo.doors.DoorsUnit;
import emo.doors.DoorsWorkbook;
import emo.doors.WorkBookDocument;
import emo.doors.file.FileConstants;
import emo.interfaces.ss.CellModel;
import emo.interfaces.ss.SpreadsheetBook;
import emo.interfaces.ss.Worksheet;
import emo.main.MainApp;
import emo.main.MainControl;
import java.io.File;
import java.io.IOException;
import java.util.Hashtable;
import java.util.Vector;
import office.formats.FormatTables;

public class RealTimeSaver implements Runnable {

	public static int sharedMode;
	private static int fileVersion = 1;
	public static DoorsWorkbook activeBook;
	private static Vector<Integer> sheetIds = new Vector<>();
	private static Vector<Long> sheetOffsets = new Vector<>();
	public static String tempDir = StoragePaths.getDirectory(6);
	private static final String[] MACRO_EXTENSIONS = new String[]{"docm", "dotm", "xlsm", "xltm", "pptm", "potm", "ppsm", "xml"};

	private Object lock;
	private int saveMode;
	private boolean changed;
	private boolean inProgress;
	private int formatId;
	private int[] hiddenRows;
	private boolean exportMode;
	private boolean skipAutoSave;
	private CellModel activeCell;
	private ErrorSink state;
	private ValueRecord cacheHelper;
	private String lastName;
	private String currentPath;
	private boolean closing;
	private long lastChecked;
	private long lastPos;
	long checksum;
	private long checkpoint;
	private long duration;
	private String[] names;
	private long maxOffsetA;
	private long created;
	private boolean checkedOnce2;
	private long elapsed;
	private long cursorPos;
	transient boolean active;
	private boolean refreshQueries;
	private long headerSize;
	private int[] columnIds;
	private int[] colIndexes;
	private byte[] encryptedKey;
	private long startOffset;
	private String fileName;
	private byte[] data;
	private int[] lockedRows;
	private String baseName;
	private long[] lengths;
	private RevisionLog changeLog;
	private KeyInfo helper;
	private boolean pending;
	public boolean asCopy;
	long end;
	long elapsedTime;
	private long timestamp;
	private boolean checkedOnce;
	private BinderFile stream;
	private int cols;
	private File backupFile;
	private File sourceFile;
	private File backupFile2;
	transient Hashtable<Integer, DoorsUnit> units = new Hashtable<>();
	private boolean saving = false;
	private boolean autoSaveEnabled2 = true;
	private String autoMode = "0";
	private int mode = 0;
	private long dataStart;
	private long dataOffset;
	private long dataLength;
	private byte[] data2;
	private DoorsWorkbook document;

	/**
	 * Opens a workbook from a File or a byte[] and returns it, or null on any refusal or failure.
	 * Any other source type leaves the path null. A book that was created but not returned is
	 * unregistered and disposed in the finally block.
	 */
	private DoorsWorkbook openDocument(Object data, String path, int type, boolean temp) {
		if (data == null) {
			return null;
		}

		this.lock = data;

		File file;
		if (data instanceof File) {
			this.sourceFile = file = (File) data;
			path = CommonFiles.toPath(file);
			currentPath = path;
		} else if (data instanceof byte[]) {
			if (path == null || path.length() == 0) {
				file = this.getSaveFile(-1);
				this.sourceFile = file;
				path = CommonFiles.toPath(file);
				currentPath = path;
			} else {
				this.sourceFile = CommonFiles.toFile(currentPath = path);
			}
		} else {
			path = null;
		}

		FileConstants.setReading(true);
		boolean forEIOConvert = MainControl.forEIOConvert;
		this.saving = false;
		this.setSaveType(type);
		FormatHandler handler3 = PivotAxis.forSource(data).getHandler();

		boolean success = false;
		try {
			success = handler3.needsConversion(data);
		} catch (IOException exc) {
			success = false;
		}

		// The source has to be converted first; the converted copy is read instead.
		if (success) {
			ensureSaveFolder();

			String str = this.currentPath;
			int index7 = Math.max(str.lastIndexOf(File.separatorChar), str.lastIndexOf(47));
			// The backup takes the last path segment after either the platform separator or '/'.
			// For example, "C:\docs\a.eio" becomes tempDir + "\a.eio.bak1".
			String path9 = RealTimeSaver.tempDir + File.separatorChar + currentPath.substring(index7 + 1) + ".bak1";
			this.backupFile2 = new File(path9);
			// A failed conversion must clear the reading flag itself, because it returns before
			// the try/finally that normally does so.
			if (!handler3.convert(data, this.backupFile2)) {
				FileConstants.setReading(false);
				return null;
			}
		}

		BinderFile stream = null;
		DoorsWorkbook savedDoc = DoorsRegistry.getActive();
		// Set once the document is handed out; until then it is disposed on every exit.
		boolean opened = false;
		try {
			// When a conversion happened, the converted .bak1 copy is read instead of the source.
			Object obj = this.backupFile2 == null ? data : this.backupFile2;
			stream = this.openStream(obj);
			this.state = this.openTask(0L, stream);
			// This stream only reads the header; it is closed here and a new one is opened for the
			// body further down.
			stream.close();

			this.shouldSave(type);
			this.formatId = 0;

			if (temp && (this.state.flags & 1) != 0) {
				AwManager.showErrorKey("e10872");
				return null;
			} else if (temp && this.mode != 2 && !this.autoMode.equals("0")) {
				DoorsWorkbook doors[] = DoorsRegistry.findByPath(this.currentPath);
				int n12 = doors == null ? 0 : doors.length;
				for (int i10 = 0; i10 < n12; i10 += 1) {
					if (doors[i10].getSheetNumber() != 0) {
						AwManager.showErrorKey("w11253");
						return null;
					}
				}
			}
			boolean b10 = !this.isLegacyFormat();
			if (type == 5 || type == 6) {
				this.timestamp = this.nextRandomLong();
			}

			String formatName = this.state.getFormatName();

			if (!this.state.supported || formatName == null) {
				if (!forEIOConvert) {
					AwManager.showErrorKey("w11035");
				}
				return null;
			}

			this.helper = new KeyInfo();
			// An encrypted key moves view mode 0 to 1. Other view modes are kept.
			if (this.encryptedKey != null && this.getViewMode() == 0) {
				this.setViewMode(1);
			}

			this.helper.setViewMode(this.getViewMode());
			if (this.helper.getStatus() != 0 && this.encryptedKey != null) {
				if (forEIOConvert || !this.hasNoData()) {
					return null;
				}
				if (this.helper.isEnhanced()) {
					this.changeLog = new RevisionLog();
				} else if (this.helper.needsOlePassword()) {
					this.helper.loadOlePassword(this.fileName);
					this.helper.applyCrypt();
				} else if (this.helper.needsUserPassword()) {
					this.helper.loadUserPassword();
					this.helper.applyCrypt();
				}
			}

			if (this.mode != 2 && temp && type != 7) {
				if (this.data != null) {
					if (forEIOConvert || !this.promptPassword()) {
						return null;
					}
				} else if (this.checkedOnce) {
					if (forEIOConvert) {
						return null;
					}

					int n10 = AwManager.showTitledDialog("q61042", getFileName(currentPath), "");
					if (n10 == 0) {
						this.mode = 2;
					} else if (n10 == 2) {
						return null;
					}
				}
			}

			// This fails only when none of the listed entries resolves to a sheet name. A single
			// match lets the open continue.
			if (this.hiddenRows != null && this.hiddenRows.length != 0) {
				int n12 = this.hiddenRows == null ? 0 : this.hiddenRows.length;
				boolean b13 = true;
				for (int i10 = 0; i10 < n12; i10 += 1) {
					if (this.lookupSheetName(this.hiddenRows[i10]) != null) {
						b13 = false;
						break;
					}
				}
				if (b13) {
					AwManager.showErrorKey("w11199");
					return null;
				}
			}
			boolean e = this.state.supported;
			this.elapsedTime = this.state.getVersion();
			if (e) {
				this.end = this.state.getDataLength() + this.elapsedTime;
			} else {
				this.end = this.maxOffsetA;
			}

			boolean b17 = this.state.keepFormat || b10;
			// An empty array, or one longer than 65537 entries, is replaced by an empty array
			// before the book is created.
			if (this.columnIds == null || this.columnIds.length == 0 || this.columnIds.length > 65537) {
				this.columnIds = new int[0];
			}

			boolean b11 = false;
			if (temp) {
				this.document = DoorsRegistry.createBook(this.columnIds, false, this);
				this.document.setBookName(getFileName(this.currentPath));
				DoorsRegistry.register(this.document);
				this.document.setSheetNumber(0);

				if (this.autoSaveEnabled2) {
					File file3 = this.sourceFile;
					this.backupFile = this.findBackupFile(file3, file3.getPath(), 1);
					if (this.backupFile != null && !this.isLocked(this.backupFile)) {
						// Only a backup of at least 40 bytes holds data to recover.
						if (this.backupFile.length() >= 40L) {
							if (this.lastPos == 0L && this.checkpoint == 0L) {
								this.sourceFile.getPath().startsWith("\\\\");
							}
							this.inProgress = true;
							this.document.setVisible(true);

							b11 = true;
						}
					} else {
						this.autoSaveEnabled2 = false;
					}
				}
			} else {
				this.document = new WorkBookDocument(this.columnIds, this);
				this.document.setBookName(getFileName(this.currentPath));
				this.document.getSheetOrder(1073741824);
				DoorsRegistry.addBook(this.document);
				DoorsRegistry.setActive(this.document);
				this.document.setSheetNumber(0);
			}

			if ((this.state.flags & 2) != 0) {
				this.document.setProtected(true);
			}

			if (!this.skipPrompt(type, temp)) {
				return null;
			}

			DoorsWorkbook previousBook = RealTimeSaver.activeBook;
			RealTimeSaver.activeBook = this.document;
			if (this.mode == 2) {
				this.document.setReadOnly(true);
			}

			this.document.setSheetOrder(this.saveMode);
			obj = this.backupFile2 == null ? data : this.backupFile2;
			stream = this.openStream(obj);
			stream.attach(this.document);
			stream.setRange(this.dataOffset, this.startOffset, this.dataLength);
			FileConstants.beginRead();
			long savePos = e ? this.state.getBodyOffset() : 10248L;
			// Whole 8192-byte blocks between the body start and end; a partial block is dropped.
			// For example, savePos 10248 and end 34824 give 3.
			stream.setBlockCount((int) ((this.end - savePos) / 8192L));
			SpreadsheetBook tempDoc = this.document.getDocumentInfo();
			if (this.cursorPos >= this.maxOffsetA) {
				// When the last recorded length lies below maxOffsetA, the tail from that length
				// to maxOffsetA is read before the range from savePos up to it.
				if (this.lengths != null && this.lengths.length > 0 && this.lengths[this.lengths.length - 1] < this.maxOffsetA) {
					this.readRecordRange(stream, this.document, this.lengths[this.lengths.length - 1], this.maxOffsetA, true, 1);
					this.readRecordRange(stream, this.document, savePos, this.lengths[this.lengths.length - 1], true, 1);
				} else {
					this.readRecordRange(stream, this.document, savePos, this.maxOffsetA, true, 1);
				}

				if (tempDoc != null) {
					tempDoc.recoverData();
				}

				FontUtil.loadFonts(this.document);
			} else {
				// This branch indexes the last element of lengths without a null or empty check,
				// so it requires lengths to be non-empty whenever cursorPos is below maxOffsetA.
				this.readRecordRange(stream, this.document, this.lengths[this.lengths.length - 1], this.cursorPos, false, 1);
				this.disposeSharedAttrs(this.document);
				FontUtil.loadFonts(this.document);
				this.loadDocument(stream, this.document, savePos, this.lastPos);
				if (temp && (type == 1 || type == 0 || type == 8) && this.formatId == 1 && !this.canRecover()) {
					this.release();
					DoorsRegistry.setActive(savedDoc);
					return null;
				}

				this.readRecordRange(stream, this.document, this.lastPos, this.lengths[this.lengths.length - 1], true, 1);
				if (tempDoc != null) {
					Vector<Worksheet> sheets = tempDoc.getSheetVector();
					if (sheets != null) {
						int n11 = sheets.size();
						Object obj2 = this.document.getDoorsUnit(600001, 10, 7);
						if (obj2 instanceof String[]) {
							String strs[] = (String[]) obj2;
							// Names are applied only when the stored name count equals the sheet
							// count. Unnamed sheets are numbered in order, so {null, "A", null}
							// gives template1, A, template2.
							if (n11 == strs.length) {
								// Unnamed sheets get numbered default names.
								int n12 = 1;
								for (int i12 = 0; i12 < n11; i12 += 1) {
									if (strs[i12] == null) {
										sheets.get(i12).setName("template".concat(String.valueOf(n12)));
										n12 += 1;
									} else {
										sheets.get(i12).setName(strs[i12]);
									}
								}
							}
						}
					}
				}
				if (tempDoc != null && !tempDoc.recoverData(temp)) {
					return null;
				}
				// Sheet records after the body exist only for format versions above 19.
				if (this.state.getVersion() > 19) {
					this.readSheetRecords(this.document, stream, this.created, this.end);
				}
			}

			this.document.getDoorsSheet(FormatTables.SHEET_IDS[20][0]).dispose();
			if (!temp) {
				// A source that is itself a .bak1 copy is deleted once a non-temporary read has
				// finished.
				if (CommonFiles.toPath(this.sourceFile).endsWith(".bak1")) {
					this.sourceFile.delete();
				}

				this.document.refreshBook();
				this.releaseSheets(this.document);
				this.document.resetState();
				DoorsRegistry.setActive(savedDoc);
				// A non-temporary read leaves the previously active book and the static activeBook
				// as they were.
				RealTimeSaver.activeBook = previousBook;
			} else {
				if (b11) {
					RealTimeSaver.activeBook = this.document;
					this.inProgress = true;
					int tempColIndexes[] = this.colIndexes;
					// colIndexes is cleared while the backup is replayed and restored afterwards.
					// Batch mode on the shared attribute library is also switched on for the
					// replay only.
					this.colIndexes = null;
					this.document.getSharedAttrLib().setBatchMode(true);
					this.recoverFromFile(this.backupFile, 40L, false, false);

					if (tempDoc != null) {
						tempDoc.resetData();
					}
					int sheetIds[] = this.document.getSheetIDs();
					int n13 = sheetIds == null ? 0 : sheetIds.length;
					for (int i12 = 0; i12 < n13; i12 += 1) {
						DoorsSheet sheet = this.document.getDoorsSheet(sheetIds[i12]);
						if (sheet != null && sheet.getType() == 1) {
							this.releaseSheet(sheet);
						}
					}
					RealTimeSaver.activeBook.getSharedAttrLib().setBatchMode(false);
					this.colIndexes = tempColIndexes;
					this.document.mustSave();
				}
				this.cleanupSheets(type);
				this.document.resetState();
				DoorsRegistry.setLoading(false);
				if (!e) {
					this.applyHeader(this.state, this.document);
				}
				DoorsRegistry.refresh();

				try {
					// A failure while marking the book for saving is logged and does not abort the
					// open.
					if (this.inProgress && !b17 && !this.currentPath.startsWith("\\\\")) {
						this.document.mustSave();
					}
				} catch (Exception exception0) {
					ErrorLogger.writeException(exception0);
				}

				if (b11) {
					int len = this.lockedRows.length;
					int n12 = 0;
					// Counts the leading entries that are at least 1 and stops at the first
					// smaller one. For example, {3, 5, 0, 7} gives 2.
					for (int i12 = 0; i12 < len && this.lockedRows[i12] >= 1; i12 += 1) {
						n12 += 1;
					}

					if (n12 > 0) {
						int nums[] = new int[n12];
						System.arraycopy(this.lockedRows, 0, nums, 0, n12);
					}
				}
				// When the caller passed a path different from the one read, the book is rebound
				// to that path and renamed.
				if (path != null && !path.equals(this.currentPath)) {
					this.sourceFile = CommonFiles.toFile(path);
					this.currentPath = path;
					this.document.setBookName(getFileName(path));
					if (stream != null) {
						try {
							stream.close();
						} catch (IOException exception) {
						}
					}
				}
				if (type != 5 && type != 6) {
					this.document.setOptionValue(256, null);
				}
				DoorsRegistry.setCurrent(this.document);
				DoorsRegistry.refresh();
				if (!this.inProgress) {
					this.document.setSaveType(17);
					this.document.setActiveSheetID(17);
				}
				RealTimeSaver.activeBook = null;
				this.asCopy = true;
				this.sourceFile.lastModified();
				String name = this.document.getOriginalName();
				MainApp.getInstance().getMainControl().getNavigation();
				if (!DoorSheetUtils.isSupportedFileType(name, 5) && !name.toLowerCase().endsWith(".eio")) {
					// The extension is replaced with .eio, so "report.xls" becomes "report.eio". A
					// name whose only dot is at index 0 keeps the whole name, so ".x" becomes
					// ".x.eio".
					int index5 = name.lastIndexOf(46);
					MainApp.getInstance().getMainControl().getNavigation().setDocumentName(this.document,
							(index5 > 0 ? name.substring(0, index5) : name).concat(".eio"));
				}
				if (this.document.getDocumentInfo() != null) {
					this.document.getDocumentInfo().openRefreshQuery(this.document.getDocumentInfo(), this.refreshQueries ? 1 : 3);
					this.document.getDocumentInfo().resetShowFlag();
				}
				FileConstants.setReading(false);
				if (temp && this.inProgress) {
					// Answer 0 saves the recovered book at once.
					int n10 = AwManager.showErrorKey("q51106");
					if (n10 == 0) {
						MainApp.getInstance().getMainControl().fileMethods.saveBook(this.document);
						this.document.setOptionValue(26, this.document);
					}
				}
			}
			opened = true;
			return this.document;
		} catch (Exception exception) {
			ErrorLogger.writeException(exception);
			if (temp) {
				AwManager.showTitledDialog("w10727", getFileName(currentPath), "");
			}
			if (this.document != null) {
				DoorsRegistry.unregister(this.document);
				this.document.dispose();
			}
			return null;
		} finally {
			FileConstants.setReading(false);
			if (stream != null) {
				try {
					stream.close();
				} catch (IOException exception4) {
				}
			}
			// Every early return inside the try, and every exception, reaches this with opened
			// still false. So the half-built book is dropped, and the book that was active on
			// entry becomes active again.
			if (!opened && this.document != null) {
				DoorsRegistry.unregister(this.document);
				this.document.dispose();
				DoorsRegistry.setActive(savedDoc);
			}
		}
	}
}
