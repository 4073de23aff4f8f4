/*
 * Opens and saves office documents by passing files or byte arrays to converters from
 * ConverterFactory, then preparing the resulting DoorsWorkbook for editing and saving. Reads run
 * either on the caller's thread (finishBuild, buildPart, prepareBuild, getBinder, dispose) or
 * through a ReadTask whose reader calls back into readWithThread. The static open_status is set to
 * 0 before a threaded read starts and is reset to -1 when a read finishes. Writes pick a route
 * from the lower-cased file extension: writeFile0 saves to disk and writeContents returns bytes,
 * and the binary MS formats go through saveToMSFile and saveAppToMSFile. Most failures are logged
 * through ErrorLogger and reported with AwManager message keys, not thrown; the write paths
 * rethrow only IOException.
 */
package emo.fc;

import app.clip.ClipConverter;
import app.convert.DocBuilder;
import app.convert.FileConverter;
import app.convert.FileDataWriter;
import app.convert.RandomAccessStream;
import app.editor.EditHandler;
import doc.model.api.Document2;
import emo.fc.ManageAutoSave;
import app.autosave.RealTimeSaver;
import app.util.DoorSheetUtils;
import app.util.AwManager;
import app.util.ErrorLogger;

import emo.commonkit.CommonFiles;
import emo.commonkit.font.FontUtil;
import emo.commonobj.ConvertException;
import emo.commonpg.PGRenderUtils;
import emo.doors.DoorsRegistry;
import emo.doors.DoorsSheet;
import emo.doors.DoorsWorkbook;
import emo.doors.info.SheetOptions;
import emo.ebeans.Theme;
import emo.fc.ThreadedConverter;
import emo.fc.biff.ConverterImpl;
import emo.fc.f.writer.BookmarkSync;
import emo.fc.html.HtmlExporter;
import emo.commonkit.BitFlags;
import emo.interfaces.pg.SlideEditorHost;
import emo.interfaces.ss.SpreadsheetBook;
import emo.main.ApplicationPane;
import emo.main.MainApp;
import emo.main.MainControl;
import emo.ofd.control.OFDGraphicsUtil;
import emo.pg.model.Presentation;
import emo.simpletext.control.TextControl;
import emo.ss.ctrl.SheetPane;
import emo.spreadsheet.WorkBook;
import emo.wp.control.WordProcessor;
import emo.wp.funcs.formField.FormFieldHandler;
import emo.wp.model.ParagraphTextUtil;
import emo.wp.model.WPDocument;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.net.ConnectException;
import java.util.Vector;

import orge.html.HTMLParser;

/**
 * Has no instance fields, so every instance shares only the two statics below, and a threaded read
 * on one instance can change open_status as seen by all others.
 */
public class FCMethods implements FileConverter {
	/**
	 * Read once when the class loads. The threaded read paths are chosen only when this is greater
	 * than 1, so on a single-processor machine every read runs on the caller's thread.
	 */
	private static int cpuNum = Runtime.getRuntime().availableProcessors();
	/**
	 * Set to 0 just before a ReadTask is started. fcRead, readWithThread and the synchronous
	 * readers set it back to -1 in their cleanup.
	 */
	public static int open_status = -1;

	/**
	 * Build sequence for a threaded read whose reader reports part count 29, called from
	 * readWithThread. The steps run in the fixed order finishBuild, buildPart(who), prepareBuild.
	 * When who is 1 and a binder exists, fonts are collected and the task is un-suspended so the
	 * starting thread can continue.
	 */
	private void fcRead(ReadTask task, int type, int who, DocBuilder docBuilder) {
		try {
			if (docBuilder != null) {
				docBuilder.finishBuild();
				docBuilder.buildPart(who);
				docBuilder.prepareBuild();
				DoorsWorkbook wb = docBuilder.getBinder();
				if (who == 1) {
					if (wb != null) {
						FontUtil.collect(wb);
						task.setSuspended(false);
					}
				}
			}
		} catch (Exception e) {
			// Waits for the task before it unregisters the workbook, which the registry finds by
			// the task's file path.
			task.waitFor(0); // 等待结束
			DoorsRegistry.unregister(DoorsRegistry.findBook(task.file.toString()));
			// Types 8, 9 and 24 share one reporting rule. An I/O-type failure shows w11120 unless
			// its message is the cancel marker, in which case nothing is shown. Any other
			// exception is logged unless its message is one of the two marker strings. Type 13
			// picks one of two keys from the message prefix.
			if (type == 8 || type == 9 || type == 24) {
				if (e instanceof IOException || e instanceof ConnectException || e instanceof FileNotFoundException) {
					if ("cancel-html-user009-HTMLScanner".equals(e.getMessage())) {
						
					} else {
						AwManager.showErrorKey("w11120");
					}
				} else {
					String m = e.getMessage();
					if (!"cancel-html-user009-HTMLScanner".equals(m) && !"user009_intention".equals(m))
						ErrorLogger.writeException(e);
				}
			} else if (type == 13) {
				if (e.getMessage().startsWith("Invalid application type")) {
					AwManager.showErrorKey("w10418");
				} else {
					AwManager.showErrorKey("w10272");
				}
			}
		} finally {
			// Runs on success and on failure alike: the shared status is reset, waiters on the
			// task are signalled, and the builder is disposed after its binder has been taken.
			open_status = -1;
			task.signal();
			if (docBuilder != null)
				docBuilder.dispose();
		}
	}

	/**
	 * Fallback for an MS read that failed as type 1. When the reader reports part count 4 and
	 * gives a stream longer than 100 bytes whose first bytes match the marker, the whole stream is
	 * copied to a temp .doc file. If HTMLParser accepts that file, it is reopened as type 9.
	 * Returns true only when that reopen was made, and any exception gives false.
	 */
	private boolean importHtmlInDoc(DocBuilder reader, int who, int flag, File file) {
		try {
			
			if (reader.getPartCount() == 4) {
				if (reader instanceof BookmarkSync) {
					RandomAccessStream wps = ((BookmarkSync) reader).getStream();
					if (wps != null && wps.getLength() > 100) {
						wps.skip(0);
						// a document that is really an HTML file starts with "<html>"
						byte[] htmlBytes = new byte[] { 0x3c, 0x68, 0x74, 0x6d, 0x6c, 0x3e };
						// Stays true only if all six bytes match in order; the first mismatch ends
						// the loop.
						boolean bok = true;
						for (int i = 0; i < htmlBytes.length; i++) {
							if (wps.readByte() != htmlBytes[i]) {
								bok = false;
								break;
							}
						}
						if (bok) {
							wps.skip(0);
							// The whole stream is buffered in memory at once, sized by
							// getLength().
							int wlen = wps.getLength();
							byte[] temp = new byte[wlen];
							wps.readBytes(temp, 0, wlen);
							File tempFile = new File(BitFlags.getTempPath(".doc"));
							BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(tempFile));
							bos.write(temp);
							bos.close();
							HTMLParser hp = new HTMLParser();
							if (hp.isHTMLFile(tempFile)) {
								// The temp file is parsed, but the original path goes in as
								// realName so the opened book takes the user's file name. The
								// caller's type arrives here as the build flag.
								processOtherFileNoThread(tempFile, 9, who, flag, file.toString());
								return true;
							}
						}
					}
				}
			}
		} catch (Exception ex) {
		}
		return false;
	}

	/**
	 * The match ignores case: "Deck.PPT" gives true, but "deck.pptx" gives false because it ends
	 * in "x".
	 */
	private boolean needSaveTempFirst(String name) {
		name = name.toLowerCase();
		return name.endsWith(".ppt") || name.endsWith(".pot");
	}

	/**
	 * Synchronous read for formats other than the MS binary ones. It builds the book, and on
	 * failure unregisters it and reports with the same rules as fcRead. When flag is 1 it then
	 * sets up the book: fonts, unit 600001, main-saved when who is 2, notSave, the optional
	 * rename, attaching to its saver, and save type and active sheet id 17. Returns null when no
	 * reader is created or the build throws.
	 */
	private DoorsWorkbook processOtherFileNoThread(File file, int type, int who, int flag, String realName)
			throws Exception {
		DoorsWorkbook db = null;
		// Created outside the try, so an exception from creating the reader reaches the caller
		// without being reported here.
		DocBuilder reader = ConverterFactory.createReader(type, file, null);
		try {
			if (reader != null) {
				reader.finishBuild();
				reader.buildPart(flag);
				reader.prepareBuild();
				db = reader.getBinder();
			}
		} catch (Exception e) {
			DoorsRegistry.unregister(DoorsRegistry.findBook(file.toString()));
			if (type == 8 || type == 9 || type == 24) {
				if (e instanceof IOException || e instanceof ConnectException || e instanceof FileNotFoundException) {
					if ("cancel-html-user009-HTMLScanner".equals(e.getMessage())) {
					
					} else {
						AwManager.showErrorKey("w11120");
					}
				} else {
					String m = e.getMessage();
					if (!"cancel-html-user009-HTMLScanner".equals(m) && !"user009_intention".equals(m))
						ErrorLogger.writeException(e);
				}
			} else if (type == 13) {
				if (e.getMessage().startsWith("Invalid application type")) {
					AwManager.showErrorKey("w10418");
				} else {
					AwManager.showErrorKey("w10272");
				}
			}
		} finally {
			// The binder is fetched before this dispose, so the returned workbook outlives its
			// reader.
			if (reader != null)
				reader.dispose();
			open_status = -1;
		}
		// Post-processing runs only for flag 1; any other flag returns the binder exactly as
		// built.
		if (db != null && flag == 1) {
			FontUtil.collect(db);
			db.setDoorsUnit(600001, 1, 18, Boolean.FALSE);
			if (who == 2) {
				SheetOptions.setMainSaved(db, true);
			}
			db.notSave();
			RealTimeSaver saver = db.getMainSave();
			// Only the HTML fallback passes a realName, replacing the temp file's name with the
			// original path.
			if (realName != null)
				db.setBookName(realName);
			saver.attachDocument(db);
			db.setSaveType(17);
			db.setActiveSheetID(17);
		}

		return db;
	}

	/**
	 * The reader is given the task, so the build itself runs through ReadTask and readWithThread.
	 * After startRead, the book is looked up in the registry by path. If it is found and flag is
	 * 1, it is set up without the font step and the task is suspended. Returns null when there is
	 * no reader or no book is registered yet.
	 */
	private DoorsWorkbook processOtherFileWithThread(File file, int type, int who, int flag) throws Exception {
		ReadTask task = new ReadTask(this, flag);
		task.file = file;
		DocBuilder reader = ConverterFactory.createReader(type, file, task);
		if (reader == null) {
			return null;
		}
		DoorsWorkbook wb = null;
		// Must be set before startRead, because the read thread resets it to -1 when it ends.
		open_status = 0;
		task.startRead(reader);
		wb = DoorsRegistry.findBook(file.getPath());
		if (wb != null && flag == 1) {
			wb.setDoorsUnit(600001, 1, 18, Boolean.FALSE);
			if (who == 2) {
				SheetOptions.setMainSaved(wb, true);
			}
			wb.notSave();
			RealTimeSaver saver = wb.getMainSave();
			saver.attachDocument(wb);
			task.setSuspended(true);
		}

		return wb;
	}

	private static void refreshFileInLinux(File file) {
	}

	private void saveasPDF(DoorsSheet workSheet) {
	}

	/**
	 * Returns false, cancelling the save, only in app type 0 when application info 23 is non-null;
	 * in that case the selection setting read earlier is restored first. Otherwise an active
	 * editor in edit mode 2 is told to stop editing before the write.
	 */
	private boolean stopEdit() {
		ApplicationPane ap = MainApp.getInstance().getApplicationPane();
		if (MainApp.getInstance().getAppType() == 0) {
			boolean attr = MainApp.getInstance().getMainControl().getSsMainControl().canSelection();
			MainApp.getInstance().getMainControl().getSsMainControl().setCanSelection(false);
			Object o = ap.getApplicationInfo(23, null);
			if (o != null) {
				MainApp.getInstance().getMainControl().getSsMainControl().setCanSelection(attr);
				return false;
			}
		}
		if (MainApp.getInstance().getActiveMediator() != null) {
			EditHandler editor = MainApp.getInstance().getActiveMediator().getView();
			if (editor != null && editor.getEditMode() == 2) {
				editor.stopEdit();
			}
		}
		return true;
	}

	/**
	 * A value of -1 for appType means the running application's type, and show defaults to false.
	 */
	private boolean writeFile0(DoorsWorkbook workbook, String file, String type) throws IOException {
		return writeFile0(workbook, file, type, -1);
	}

	private boolean writeFile0(DoorsWorkbook workbook, String file, String type, int appType) throws IOException {
		return writeFile0(workbook, file, type, appType, false);
	}

	/**
	 * Chooses a write route from the lower-cased file name, or from type "htm". It runs only for
	 * app types 0 to 3 or types flagged by OFDGraphicsUtil, and returns false for all others.
	 * IOException is rethrown, while any other exception is logged and gives false. The finally
	 * block disposes the converter unless it was handed to a background thread.
	 */
	private boolean writeFile0(DoorsWorkbook workbook, String file, String type, int appType, boolean show)
			throws IOException {
		if (appType == -1)
			appType = MainApp.getInstance().getAppType();
		if ((appType >= 0 && appType <= 3) || OFDGraphicsUtil.isUnsupported(appType)) {
			FileDataWriter converter = null;
			File filePath = null;
			try {
				String fileName = file.toLowerCase();
				filePath = CommonFiles.getFile(file);
				int docType;
				if (fileName.endsWith(".uof")) {
					RealTimeSaver saver = workbook.getMainSave();
					String pw = saver.getPassword();
					String enc = saver.getEncodingName();
					// A password or encoding on the saver only shows notice c11892; the write
					// still goes ahead.
					if ((pw != null && pw.length() > 0) || (enc != null && enc.length() > 0)) {
						AwManager.showErrorKey("c11892");
					}
					converter = ConverterFactory.createHandler(appType, file);
					converter.open();
					// The source kind depends on the app type: 0 gives 5, 1 or 3 gives 4, and
					// anything else gives 6. For example, appType 3 writes source kind 4.
					boolean b = converter.writeTo(ConverterFactory.getSourceObject(workbook,
							appType == 0 ? 5 : ((appType == 1 || appType == 3) ? 4 : 6)), filePath, file);
					converter.flush();
					if (b) {
						// Only a successful write is recorded with RealTimeSaver, so a failed
						// write leaves the earlier record in place.
						RealTimeSaver.saveToRealTime(workbook, filePath);
					}
					return b;
				} else if (fileName.endsWith(".uot") || fileName.endsWith(".uos") || fileName.endsWith(".uop")) {
					RealTimeSaver saver = workbook.getMainSave();
					String pw = saver.getPassword();
					String enc = saver.getEncodingName();
					if ((pw != null && pw.length() > 0) || (enc != null && enc.length() > 0)) {
						AwManager.showErrorKey("c11892");
					}
					converter = ConverterFactory.createHandler(appType, file);
					converter.open();
					boolean b = converter.writeTo(ConverterFactory.getSourceObject(workbook,
							appType == 0 ? 21 : ((appType == 1 || appType == 3) ? 22 : 23)), filePath, file);
					converter.flush();
					if (b) {
						RealTimeSaver.saveToRealTime(workbook, filePath);
					}
					return b;
				} else if (type.equals("htm") || fileName.endsWith(".htm") || fileName.endsWith(".html")
						|| fileName.endsWith(".pdf") || fileName.endsWith(".ofd")) {
					// Covers .htm, .html, .pdf and .ofd. OFD-flagged app types outside 0 to 3 use
					// source kind 38.
					if (appType == 0) {
						docType = 5;
					} else if (appType == 1 || appType == 3) {
						docType = 4;
					} else {
						docType = OFDGraphicsUtil.isUnsupported(appType) ? 38 : 6;
					}
					Object source = ConverterFactory.getSourceObject(workbook, docType);
					// HtmlExporter is used only in EIO conversion mode with HTML filtering on, for
					// a target that is not .pdf and a source that is a WPDocument.
					if (MainControl.forEIOConvert && MainApp.getInstance().getMainControl().isFileterHtml()
							&& !fileName.endsWith(".pdf")) {
						if (source instanceof WPDocument) {
							HtmlExporter hex = new HtmlExporter();
							return hex.export((WPDocument) source, filePath);
						}
					}
					// When type is "htm", the handler is chosen for ".htm" whatever the target
					// name is.
					converter = ConverterFactory.createHandlerFor(appType, type.equals("htm") ? ".htm" : file, show);
					converter.open();
					// Setting converter to null keeps the finally block from disposing a writer
					// that the new thread still uses; that thread disposes it after writing. The
					// method returns true straight away, so the result does not say whether the
					// background write succeeded, and the thread only prints any exception.
					if (converter instanceof ThreadedConverter && !OFDGraphicsUtil.isUnsupported(appType)) {
						// the threaded converter writes in the background
						final FileDataWriter writer = converter;
						final File target = filePath;
						converter = null;
						new Thread(new Runnable() {
							@Override
							public void run() {
								try {
									writer.writeTo(source, target, file);
									writer.flush();
								} catch (Exception e) {
									e.printStackTrace();
								} finally {
									writer.dispose();
								}
							}
						}).start();
						return true;
					}
					boolean b = converter.writeTo(source, filePath, file);
					converter.flush();
					return b;
				} else if (fileName.endsWith(".xls") || fileName.endsWith(".xlt") || fileName.endsWith(".doc")
						|| fileName.endsWith(".dot") || fileName.endsWith(".ppt") || fileName.endsWith(".pot")
						|| fileName.endsWith(".pps") || fileName.endsWith(".eid") || fileName.endsWith(".eip")
						|| fileName.endsWith(".eis")) {
					// Binary MS formats are delegated, and this route does not record the file
					// with RealTimeSaver.
					return saveToMSFile(workbook, filePath);
				} else if (fileName.endsWith(".docx") || fileName.endsWith(".xlsx")
						|| fileName.endsWith(".pptx") || fileName.endsWith(".ppsx") || fileName.endsWith(".dotx")
						|| fileName.endsWith(".xltx") || fileName.endsWith(".potx")) {
					// Both results are discarded.
					workbook.getMainSave().isTabsShown();
					workbook.getMainSave().isAllTabsShown();
					converter = ConverterFactory.createHandler(appType, file);
					converter.open();
					boolean b = converter.writeTo(ConverterFactory.getSourceObject(workbook,
							appType == 0 ? 27 : ((appType == 1 || appType == 3) ? 28 : 29)), filePath, file);
					converter.flush();
					if (b) {
						RealTimeSaver.saveToRealTime(workbook, filePath);
					}
					return b;
				} else if (fileName.endsWith(".rtf")) {
					ApplicationPane ap = MainApp.getInstance().getApplicationPane();
					if (ap != null && ap instanceof WordProcessor) {
						WordProcessor wp = (WordProcessor) ap;
						Document2 doc = wp.getEditor().getDocument();
						// RTF writes the active editor's document, not the workbook, and gives
						// false when the active pane is not a WordProcessor.
						converter = ConverterFactory.createHandler(-1, "rtf");
						converter.open();
						boolean b = converter.writeTo(doc, filePath, file);
						converter.flush();
						return b;
					} else {
						return false;
					}
				} else if (fileName.endsWith(".txt")) {
					ApplicationPane ap = MainApp.getInstance().getApplicationPane();
					if (ap instanceof SheetPane) {
						String maps = type;
						if (maps == null || maps.length() == 0)
							maps = "文本文件（制表符分隔）";
						// Counts as success only when saveText returns 2.
						boolean ret = ManageAutoSave.saveText(workbook.getDocumentInfo().getSheet(), filePath,
								maps) == 2;
						return ret;
					} else if (ap instanceof WordProcessor) {
						WordProcessor wp = (WordProcessor) ap;
						WPDocument doc = ((WPDocument) wp.getEditor().getDocument());
						// When isAllowDrag is on, getSaveFormData is called instead of writing the
						// text. Either way the result is true.
						if (SheetOptions.isAllowDrag()) {
							FormFieldHandler formFieldHandler = (FormFieldHandler) doc.getHandler(25);
							formFieldHandler.getSaveFormData(wp.getEditor());
						} else {
							String str = ParagraphTextUtil.getTextBuffer(doc, 0, doc.getLength(0), true).toString();
							FileOutputStream fos = new FileOutputStream(filePath);
							try {
								// String.getBytes() encodes with the platform default charset.
								fos.write(str.getBytes());
							} finally {
								fos.close();
							}
						}
						return true;
					} else
						return false;
				} else if (fileName.endsWith(".csv")) {
					ClipConverter conv = null;
					conv.writeFile(workbook.getDocumentInfo(), 12, filePath, file);
					return true;
				} else if (fileName.endsWith(".dbf")) {
					ClipConverter conv = null;
					return conv.writeFileWithOptions(workbook.getDocumentInfo(), 11, filePath, file, type);
				} else {
					// Marks the saver as unsupported format before returning false, so a caller
					// can tell why the save failed.
					workbook.getMainSave().setUnsupportedFormat(true);
					return false;
				}
			} catch (IOException e) {
				throw e;
			} catch (Exception ex) {
				ErrorLogger.writeException(ex);
				return false;
			} finally {
				if (converter != null)
					converter.dispose();
			}
		} else {
			return false;
		}
	}

	/**
	 * Exports workbook parts to MS binary files and returns the absolute paths written. Type -1
	 * exports the spreadsheet to file, then each text or presentation tab to a sibling file. An
	 * index other than -1 exports that one sheet. Type 0 exports only the spreadsheet, and any
	 * other type exports every tab of that type. An existing target is overwritten only when the
	 * w50041 dialog returns 0. Each document's must-save flag and last save path are read before
	 * its save and put back after it.
	 */
	public Vector<String> exportFile(DoorsWorkbook workbook, File file, int type, int index) {
		File destFile = file;
		String pathName = destFile.getPath();
		SpreadsheetBook wb = workbook.getDocumentInfo();
		Vector<String> names = new Vector<String>();
		if (type == -1) {
			if (wb != null) {
				boolean mustSave = wb.isMSMustSave();
				String path = wb.getLastSavePath();
				int ret = 0;
				if (destFile.exists()) {
					ret = AwManager.showTitledDialog("w50041", destFile.getAbsolutePath(), "");
				}
				if (ret == 0) {
					if (saveAppToMSFile(wb, file, 1)) {
						names.addElement(destFile.getAbsolutePath());
					}
					wb.msMustSave(mustSave);
					wb.setLastSavePath(path);
				}
			}
			Object[][] items = workbook.getAllCells();
			if (items != null) {
				for (int i = 0; i < items.length; i++) {
					// In each row of items, element 0 is an int[] holding the tab type at [1] and
					// the sheet id at [2], and element 2 gives the file name suffix.
					int tabType = ((int[]) items[i][0])[1];
					int id = ((int[]) items[i][0])[2];
					DoorsSheet sheet = workbook.getDoorsSheet(id);
					Object doc = null;
					if (tabType == 1) {
						// For example, pathName "/out/book.xls" and tab name "Notes" give
						// "/out/book_Notes.doc". The path needs a dot for lastIndexOf to cut at.
						destFile = new File(pathName.substring(0, pathName.lastIndexOf(".")) + "_" + items[i][2]
								+ ".doc");
						doc = TextControl.getInstance().getDocument(sheet);
					} else if (tabType == 2) {
						destFile = new File(pathName.substring(0, pathName.lastIndexOf(".")) + "_" + items[i][2]
								+ ".ppt");
						doc = sheet.getDoorsUnit(100, 0);
					}
					int ret = 0;
					if (destFile.exists()) {
						ret = AwManager.showTitledDialog("w50041", destFile.getAbsolutePath(), "");
					}
					if (ret == 0) {
						boolean mustSave = sheet.isMSMustSave();
						String path = sheet.getLastSavePath();
						if (saveAppToMSFile(doc, destFile, 1)) {
							names.addElement(destFile.getAbsolutePath());
						}
						sheet.mSMustSave(mustSave);
						sheet.setLastSavePath(path);
					}
				}
			}
		} else {
			if (index != -1) {
				DoorsSheet sheet = workbook.getDoorsSheet(index);
				Object document = null;
				boolean mustSave = sheet.isMSMustSave();
				String path = sheet.getLastSavePath();
				if (type == 1) {
					document = TextControl.getInstance().getDocument(sheet);
					if (saveAppToMSFile(document, file, 1))
						names.add(file.getAbsolutePath());
				} else if (type == 2) {
					document = sheet.getDoorsUnit(100, 0);
					if (saveAppToMSFile(document, file, 1))
						names.add(file.getAbsolutePath());
				} else if (OFDGraphicsUtil.isUnsupported(type)) {
					try {
						if (writeFile0(workbook, pathName, "开放式版式文档", type))
							names.add(file.getAbsolutePath());
					} catch (IOException e) {
						ErrorLogger.writeException(e);
					}
				}
				sheet.mSMustSave(mustSave);
				sheet.setLastSavePath(path);
			} else {
				if (type == 0) {
					boolean mustSave = wb.isMSMustSave();
					String path = wb.getLastSavePath();
					if (saveAppToMSFile(workbook.getDocumentInfo(), file, 1))
						names.add(file.getAbsolutePath());
					wb.msMustSave(mustSave);
					wb.setLastSavePath(path);
				} else {
					Object[][] items = workbook.getAllCells();
					for (int i = 0; i < items.length; i++) {
						int tabType = ((int[]) items[i][0])[1];
						if (tabType == type) {
							int id = ((int[]) items[i][0])[2];
							DoorsSheet sheet = workbook.getDoorsSheet(id);
							Object doc = null;
							if (tabType == 1) {
								destFile = new File(pathName.substring(0, pathName.lastIndexOf(".")) + "_"
										+ items[i][2] + ".doc");
								doc = TextControl.getInstance().getDocument(sheet);
							} else if (tabType == 2) {
								destFile = new File(pathName.substring(0, pathName.lastIndexOf(".")) + "_"
										+ items[i][2] + ".ppt");
								doc = sheet.getDoorsUnit(100, 0);
							} else {
								continue;
							}
							int ret = 0;
							if (destFile.exists()) {
								ret = AwManager.showTitledDialog("w50041", destFile.getAbsolutePath(), "");
							}
							if (ret == 0) {
								boolean mustSave = sheet.isMSMustSave();
								String path = sheet.getLastSavePath();
								if (saveAppToMSFile(doc, destFile, 1)) {
									names.addElement(destFile.getAbsolutePath());
								}
								sheet.mSMustSave(mustSave);
								sheet.setLastSavePath(path);
							}
						}
					}
				}
			}
		}
		return names;
	}

	public Object[] processMSFile(File file, int type, int who) throws Exception {
		return processMSFile(file, type, who, false);
	}

	@Override
	public Object[] processMSFile(File file, int type, int who, boolean noUi) throws Exception {
		return processMSFile(file, type, who, noUi, false);
	}

	/**
	 * Returns {partCount, workbook}, where a partCount of -1 means the read did not finish. noUi
	 * or temp forces a synchronous read. Otherwise a threaded read needs more than one processor
	 * and a name ending in .ppt, .pps, .xls or .xlt. The name is not lower-cased, so "A.XLS" reads
	 * synchronously.
	 */
	public Object[] processMSFile(File file, int type, int who, boolean noUi, boolean temp) throws Exception {
		String name = file.toString();
		// A file that cannot be opened gives null rather than the two-element array.
		if (!CommonFiles.canOpen(file))
			return null;
		if (!noUi && cpuNum > 1 && (name.endsWith(".ppt") || name.endsWith(".pps") || name.endsWith(".xls")
				|| name.endsWith(".xlt")) && !temp) {
			return processMSFileWithThread(file, type, who);
		}
		return processMSFileNoThread(file, type, who);
	}

	/**
	 * Reads an MS file from bytes with reader kind 1. Unlike the file path, it does no file
	 * locking and has no HTML fallback. ConvertException types 0, 1, 2 and 4 each show their own
	 * key, and other types show nothing. Any other exception is logged, and a
	 * FileNotFoundException also shows c10990 with the name.
	 */
	public Object[] processMSFile(byte[] bytes, String name, int type, int who) throws Exception {
		DocBuilder reader = null;
		int partCount = -1;
		DoorsWorkbook wb = null;
		try {
			reader = ConverterFactory.createReaderFromBytes(1, bytes, name, true, null);
			if (reader == null)
				return new Object[] { partCount, wb };
			reader.finishBuild();
			reader.buildPart(type);
			reader.prepareBuild();
			int count = reader.getPartCount();
			wb = reader.getBinder();
			if (type == 1 && wb != null) {
				FontUtil.collect(wb);
				wb.setDoorsUnit(600001, 1, 18, Boolean.FALSE);
				if (who == 2) {
					SheetOptions.setMainSaved(wb, true);
				}
				wb.getMainSave().attachDocument(wb);
				wb.setSaveType(17);
				wb.setActiveSheetID(17);
			}
			// Assigned only after all set-up succeeds, so an exception leaves -1 here even when wb
			// was already fetched.
			partCount = count;
		} catch (Exception e) {
			DoorsRegistry.closeBinder(DoorsRegistry.findBook(name));
			if (e instanceof ConvertException) {
				int errorType = ((ConvertException) e).getExceptionType();
				if (errorType == 0) {
					AwManager.showErrorKey("w10272");
				} else if (errorType == 1) {
					AwManager.showErrorKey("c10270");
				} else if (errorType == 2) {
					AwManager.showErrorKey("w10419");
				} else if (errorType == 4) {
					AwManager.showErrorKey("w10418");
				}
			} else {
				if (e instanceof FileNotFoundException) {
					AwManager.showTitledDialog("c10990", name, "");
				}
				ErrorLogger.writeException(e);
			}
		} finally {
			if (reader != null)
				reader.dispose();
		}
		return new Object[] { partCount, wb };
	}

	/**
	 * Synchronous MS read. A primary open (type 1) with who not 2 or 10, a writable folder and a
	 * writable file first protects the file: setAttributes(file, 2) for part count 6, otherwise
	 * lock. If that gives -1, dialog q51343 asks the user. Status 0 goes on with who set to 2, so
	 * the book is marked main-saved, and any other status returns {-1, null}.
	 */
	public Object[] processMSFileNoThread(File file, int type, int who) throws Exception {
		DocBuilder reader = null;
		int partCount = -1;
		DoorsWorkbook wb = null;
		try {
			reader=ConverterFactory.createReader(1, file, null);
			int atr=0;
			if (reader == null) {
				return new Object[] { partCount, wb };
			}
			if (type == 1 && who != 2 && who != 10 && CommonFiles.isWritableDir(file.getParentFile())
					&& file.canWrite()) {
				if (reader.getPartCount() == 6) {
					atr = CommonFiles.setAttributes(file, 2);
				} else {
					atr = CommonFiles.lock(file);
				}
				if (atr == -1) {
					int status = AwManager.showFlaggedDialog("q51343",
							RealTimeSaver.getFileName(CommonFiles.getPath(file)), CommonFiles.getParentPath(file),
							true);
					if (status != 0) {
						return new Object[] { partCount, wb };
					} else {
						who = 2;
					}
				}
			}
			reader.finishBuild();
			reader.buildPart(type);
			reader.prepareBuild();
			int count = reader.getPartCount();
			wb = reader.getBinder();

			if (type == 1 && wb != null) {
				// Attributes are cleared when the saver suggests read-only and protecting the file
				// succeeded, or when the book is read-only.
				if ((wb.getMainSave().isReadOnlySuggested() && atr != -1) || wb.isReadOnly()) {
					CommonFiles.clearAttributes(file);
				}

				FontUtil.collect(wb);
				wb.setDoorsUnit(600001, 1, 18, Boolean.FALSE);
				if (who == 2) {
					SheetOptions.setMainSaved(wb, true);
				}
				wb.getMainSave().attachDocument(wb);
				wb.setSaveType(17);
				wb.setActiveSheetID(17);
			}
			partCount = count;
		} catch (Exception e) {
			DoorsRegistry.closeBinder(DoorsRegistry.findBook(file.toString()));
			if (e instanceof ConvertException) {
				int errorType = ((ConvertException) e).getExceptionType();
				if (errorType == 0) {
					AwManager.showErrorKey("w10272");
				} else if (errorType == 1) {
					// A type 1 conversion error first tries the HTML fallback. If that reopens the
					// file, the current pair is returned without showing c10270.
					if (importHtmlInDoc(reader, who, type, file))
						return new Object[] { partCount, wb };
					AwManager.showErrorKey("c10270");
				} else if (errorType == 2) {
					AwManager.showErrorKey("w10419");
				} else if (errorType == 4) {
					AwManager.showErrorKey("w10418");
				}
			} else {
				if (e instanceof FileNotFoundException) {
					AwManager.showTitledDialog("c10990", file.getAbsolutePath(), "");
				}

				ErrorLogger.writeException(e);
			}
		} finally {
			if (reader != null)
				reader.dispose();
			// Reset here as well, although this path never sets it to 0.
			open_status = -1;
		}
		return new Object[] { partCount, wb };
	}

	/**
	 * Threaded MS read with the same file protection step as processMSFileNoThread. The part count
	 * is taken from the reader right after startRead, and the workbook from the registry. For type
	 * 1 with a found book, it is set up and the task suspended; fonts are collected later by the
	 * read thread. Returns {partCount, workbook} on success and {-1, workbook} after an error.
	 */
	public Object[] processMSFileWithThread(File file, int type, int who) throws Exception {
		ReadTask task = new ReadTask(this, type);
		DocBuilder reader = null;
		DoorsWorkbook wb = null;
		WorkBook dwb = null;
		try {
			reader = ConverterFactory.createReader(1, file, task);
			if (reader == null)
				return new Object[] { -1, null };
			int atr=0;
			if (type == 1 && who != 2 && who != 10 && CommonFiles.isWritableDir(file.getParentFile())
					&& file.canWrite()) {
				if (reader.getPartCount() == 6) {
					atr = CommonFiles.setAttributes(file, 2);
				} else {
					atr = CommonFiles.lock(file);
				}
				if (atr == -1) {
					int status = AwManager.showFlaggedDialog("q51343",
							RealTimeSaver.getFileName(CommonFiles.getPath(file)), CommonFiles.getParentPath(file),
							true);
					if (status != 0) {
						return new Object[] { -1, null };
					} else {
						who = 2;
					}
				}
			}
			open_status = 0;
			task.startRead(reader);
			int partCount = reader.getPartCount();
			wb = DoorsRegistry.findBook(file.getPath());
			if (type == 1 && wb != null) {
				if ((wb.getMainSave().isReadOnlySuggested() && atr != -1 )|| wb.isReadOnly()) {
					CommonFiles.clearAttributes(file);
				}
				
				wb.setDoorsUnit(600001, 1, 18, Boolean.FALSE);
				if (who == 2) {
					SheetOptions.setMainSaved(wb, true);
				}
				wb.getMainSave().attachDocument(wb);
				dwb = (WorkBook) wb.getDocumentInfo();
				if (dwb != null) {
					// resetFlag(false) here is matched by resetFlag(true) in finally, which runs
					// as the method returns, so the flag is false only around suspending the task.
					dwb.resetFlag(false);
				}
				task.setSuspended(true);
			}
			return new Object[] { partCount, wb };
		} catch (Exception e) {
			// Waits for the read thread to finish before the registered book is closed.
			task.waitFor(0); // 等待结束
			DoorsRegistry.closeBinder(DoorsRegistry.findBook(file.toString()));
			if (e instanceof ConvertException) {
				int errorType = ((ConvertException) e).getExceptionType();
				if (errorType == 0) {
					AwManager.showErrorKey("w10272");
				} else if (errorType == 1) {
					AwManager.showErrorKey("c10270");
				} else if (errorType == 2) {
					AwManager.showErrorKey("w10419");
				} else if (errorType == 4) {
					AwManager.showErrorKey("w10418");
				}
			} else {
				if (e instanceof FileNotFoundException) {
					AwManager.showTitledDialog("c10990", file.getAbsolutePath(), "");
				}
				ErrorLogger.writeException(e);
			}
		} finally {
			if (dwb != null)
				dwb.resetFlag(true);
		}
		return new Object[] { -1, wb };
	}

	@Override
	public DoorsWorkbook processOtherFile(File file, int type, int who, int flag) throws Exception {
		if (!CommonFiles.canOpen(file))
			return null;
		if (cpuNum > 1 && type == 29) {
			return processOtherFileWithThread(file, type, who, flag);
		} else {
			return processOtherFileNoThread(file, type, who, flag, null);
		}
	}

	/**
	 * Byte-array form of processOtherFileNoThread with no rename. Type 13 always shows w10272
	 * here, and every exception is also printed.
	 */
	public DoorsWorkbook processOtherFile(byte[] bytes, String name, int type, int who, int flag) throws Exception {
		DoorsWorkbook db = null;
		DocBuilder reader = ConverterFactory.createReaderFromBytes(type, bytes, name, false, null);
		try {
			if (reader != null) {
				reader.finishBuild();
				reader.buildPart(flag);
				reader.prepareBuild();
				db = reader.getBinder();
			}
		} catch (Exception e) {
			e.printStackTrace();
			DoorsRegistry.unregister(DoorsRegistry.findBook(name));
			if (type == 8 || type == 9 || type == 24) {
				if (e instanceof IOException || e instanceof ConnectException || e instanceof FileNotFoundException) {
					if ("cancel-html-user009-HTMLScanner".equals(e.getMessage())) {
						
					} else {
						AwManager.showErrorKey("w11120");
					}
				} else {
					String m = e.getMessage();
					if (!"cancel-html-user009-HTMLScanner".equals(m) && !"user009_intention".equals(m))
						ErrorLogger.writeException(e);
				}
			} else if (type == 13) {
				AwManager.showErrorKey("w10272");
			}
		} finally {
			if (reader != null)
				reader.dispose();
		}
		if (db != null && flag == 1) {
			FontUtil.collect(db);
			db.setDoorsUnit(600001, 1, 18, Boolean.FALSE);
			if (who == 2) {
				SheetOptions.setMainSaved(db, true);
			}
			db.notSave();
			RealTimeSaver saver = db.getMainSave();
			saver.attachDocument(db);
			db.setSaveType(17);
			db.setActiveSheetID(17);
		}
		return db;
	}

	/**
	 * Entry point for the ReadTask thread, which passes in its reader. Readers with part count 29
	 * go to fcRead for format-specific error reporting. All others run the build, log any
	 * exception, and in finally signal the task, take the binder, un-suspend for who 1 after
	 * collecting fonts, dispose the reader and reset open_status.
	 */
	void readWithThread(ReadTask task, int who) {
		DocBuilder reader = task.document;
		int type = reader.getPartCount();
		if (type == 29) {
			fcRead(task, type, who, reader);
		} else {
			try {
				reader.finishBuild();
				reader.buildPart(who);
				reader.prepareBuild();
			} catch (Exception e) {
				ErrorLogger.writeException(e);
			} finally {
				// The signal comes before getBinder, so waiters wake even when the build threw.
				task.signal();
				DoorsWorkbook wb = reader.getBinder();
				if (who == 1) {
					if (wb != null) {
						FontUtil.collect(wb);
						task.setSuspended(false);
					}
				}
				reader.dispose();
				open_status = -1;
			}
		}
	}

	/**
	 * Writes a spreadsheet, presentation or text document to an MS binary file. It finds the
	 * owning workbook and makes a converter for the file name. Action 1 returns right after a
	 * successful write and leaves the last save path and must-save flag alone; any other action
	 * records the path and clears must-save. Exceptions are logged, w10256 is shown, and false is
	 * returned.
	 */
	public boolean saveAppToMSFile(Object document, File file, int action) {
		if (document == null || file == null)
			return false;
		FileDataWriter converter = null;
		try {
			DoorsWorkbook wb = null;
			int type = -1;
			String path = null;
			DoorsSheet workSheet = null;

			// The order of checks matters: SpreadsheetBook comes first, then SlideEditorHost, then
			// Document2, which is cast to WPDocument.
			if (document instanceof SpreadsheetBook) {
				type = 0;
				wb = ((SpreadsheetBook) document).getParent();
				path = ((SpreadsheetBook) document).getLastSavePath();
			} else if (document instanceof SlideEditorHost) {
				type = 2;
				SlideEditorHost presentation = (SlideEditorHost) document;
				workSheet = presentation.getMainSheet();
				path = workSheet.getLastSavePath();
				wb = workSheet.getParent();
			} else if (document instanceof Document2) {
				type = 1;
				workSheet = ((WPDocument) document).getSysSheet();
				path = workSheet.getLastSavePath();
				wb = workSheet.getParent();
			}
			if (wb == null) {
				return false;
			}
			if (path != null && action != 1 && path.startsWith("$"))
				path = path.substring(1);
			converter = ConverterFactory.createHandler(type, file.getName());
			boolean show = wb.getMainSave().isTabsShown();
			boolean bf = wb.getMainSave().isAllTabsShown();
			// tabIndex is set when either tab option is off.
			if (converter instanceof ConverterImpl) {
				if (!show || !bf) {
					((ConverterImpl) converter).tabIndex = true;
				}
			}
			converter.open();
			boolean b = converter.writeTo(document, file, file.getAbsolutePath());
			converter.flush();
			if (b) {
				// Disposed and nulled on success so the finally block does not dispose it a second
				// time.
				converter.dispose();
				converter = null;
				if (action == 1) {
					return true;
				}
				if (document instanceof SpreadsheetBook) {
					((SpreadsheetBook) document).setLastSavePath(CommonFiles.getPath(file));
					((SpreadsheetBook) document).msMustSave(false);
				} else {
					if (workSheet != null) {
						workSheet.mSMustSave(false);
						workSheet.setLastSavePath(CommonFiles.getPath(file));
					}
				}
				return true;
			} else {
				return false;
			}
		} catch (Exception ex) {
			ErrorLogger.logException("FC_Exception", ex);
			ErrorLogger.writeLog(file.getPath());
			ErrorLogger.writeException(ex);
			AwManager.showErrorKey("w10256");
			return false;
		} finally {
			if (converter != null)
				converter.dispose();
		}
	}

	/**
	 * Byte-array form of the method above. The content is taken from the converter before it is
	 * disposed, and the name is recorded as given rather than as a normalized path.
	 */
	public byte[] saveAppToMSFile(Object document, String fileName, int action) {
		FileDataWriter converter = null;
		if (document == null || fileName == null)
			return null;
		try {
			DoorsWorkbook wb = null;
			int type = -1;
			String path = null;
			DoorsSheet workSheet = null;

			if (document instanceof SpreadsheetBook) {
				type = 0;
				wb = ((SpreadsheetBook) document).getParent();
				path = ((SpreadsheetBook) document).getLastSavePath();
			} else if (document instanceof SlideEditorHost) {
				type = 2;
				SlideEditorHost presentation = (SlideEditorHost) document;
				workSheet = presentation.getMainSheet();
				path = workSheet.getLastSavePath();
				wb = workSheet.getParent();
			} else if (document instanceof Document2) {
				type = 1;
				workSheet = ((WPDocument) document).getSysSheet();
				path = workSheet.getLastSavePath();
				wb = workSheet.getParent();
			}
			if (wb == null)
				return null;
			if (path != null && action != 1 && path.startsWith("$"))
				path = path.substring(1);
			converter = ConverterFactory.createHandler(type, fileName);
			converter.open();
			boolean b = converter.writeTo(document, new File(fileName), fileName);
			converter.flush();
			byte[] content = null;
			if (b) {
				content = converter.toBytes();
				converter.dispose();
				converter = null;
				if (action == 1) {
					return content;
				}
				if (document instanceof SpreadsheetBook) {
					((SpreadsheetBook) document).setLastSavePath(fileName);
					((SpreadsheetBook) document).msMustSave(false);
				} else {
					if (workSheet != null) {
						workSheet.mSMustSave(false);
						workSheet.setLastSavePath(fileName);
					}
				}
				return content;
			} else {
				return null;
			}
		} catch (Exception ex) {
			ErrorLogger.logException("FC_Exception", ex);
			ErrorLogger.writeLog(fileName);
			ErrorLogger.writeException(ex);
			AwManager.showErrorKey("w10256");
			return null;
		} finally {
			if (converter != null)
				converter.dispose();
		}
	}

	/**
	 * Saves a document as .xls, .ppt or .doc, chosen by its class, when it is closed. Any file
	 * attributes are cleared first and put back in finally. A Presentation with no main sheet is
	 * bound to defaultSheet for the write, and finally unbinds it. On success the path is recorded
	 * and must-save cleared. Returns true only after a successful write.
	 */
	public boolean saveAppToMSFileForClose(Object document, File file, DoorsSheet defaultSheet) {
		if (document == null || file == null)
			return false;
		boolean b = false;
		FileDataWriter converter = null;
		int att=-1;
		boolean atrChanged=false;
		try {
			att = CommonFiles.getAttributes(file);
			if (att != -1)
				CommonFiles.clearAttributes(file);
			String exName = "";
			// Presentation is checked before Document2. A document matching none of the three
			// leaves exName empty, and the handler is requested for "".
			if (document instanceof SpreadsheetBook)
				exName = ".xls";
			else if (document instanceof Presentation)
				exName = ".ppt";
			else if (document instanceof Document2)
				exName = ".doc";
			converter = ConverterFactory.createHandler(-1, exName);
			converter.open();
			
			if (document instanceof Presentation) {
				Presentation presentation = (Presentation) document;
				if (presentation.getMainSheet() == null && defaultSheet != null) {
					presentation.setISheet(defaultSheet);
					atrChanged=true;
				}
			}
			
			
			b = converter.writeTo(document, file, file.getAbsolutePath());
			converter.flush();
			if (b) {
				if (exName.endsWith(".xls") || exName.endsWith(".eis")) {
					DoorsWorkbook wb = ((SpreadsheetBook) document).getParent();
					((SpreadsheetBook) document).setLastSavePath(CommonFiles.getPath(file));
					((SpreadsheetBook) document).msMustSave(false);
				} else if (exName.endsWith(".ppt") || exName.endsWith(".eip")) {
					DoorsSheet workSheet = ((Presentation) document).getMainSheet();
					workSheet.setLastSavePath(CommonFiles.getPath(file));
					workSheet.mSMustSave(false);
					DoorsWorkbook wb = workSheet.getParent();
				} else if (exName.endsWith(".doc") || exName.endsWith(".eid")) {
					WPDocument doc = (WPDocument) document;
					DoorsSheet workSheet = doc.getSysSheet();
					workSheet.setLastSavePath(CommonFiles.getPath(file));
					workSheet.mSMustSave(false);
					DoorsWorkbook wb = workSheet.getParent();

				}
				return true;
			}
		} catch (Exception ex) {
			ErrorLogger.logException("FC_Exception", ex);
			ErrorLogger.writeLog(file.getPath());
			ErrorLogger.writeException(ex);
			AwManager.showErrorKey("w10256");
		} finally {
			if (converter != null)
				converter.dispose();
			if(atrChanged)((Presentation) document).setISheet(null);
			if (att != -1)
				CommonFiles.setAttributes(file, att);
		}
		return false;

	}

	/**
	 * Saves the book registered under file to the path name; returns 2 on success and 0 when
	 * cancelled or failed. The two "all Microsoft Office" format labels go to saveToAllMS, the
	 * template label selecting template extensions. For an existing target with attributes, they
	 * are cleared and put back in finally. Without attributes, opening it "rw" tests that it can
	 * be written, and failure shows w10851.
	 */
	public int saveAs(String name, String file, String format, int flag, int editFlag) throws IOException {
		File fvsrealFile = new File(name);
		DoorsWorkbook workbook = null;
		int attr = -1;
		try {
			workbook = DoorsRegistry.findBook(file);
			RealTimeSaver saver = workbook.getMainSave();
			if (!stopEdit())
				return 0;
			if (format.startsWith("全部 Microsoft Office 格式")
					|| format.startsWith("全部 Microsoft Office 模板格式")) {
				Object[] ret = saveToAllMS(workbook, fvsrealFile, true,
						format.startsWith("全部 Microsoft Office 模板格式"));
				if (!(Boolean) ret[0])
					return 0;
				RealTimeSaver.saveToRealTime(workbook, fvsrealFile);
				refreshFileInLinux(fvsrealFile);
				return 2;
			}
			if (fvsrealFile.exists()) {
				attr = CommonFiles.getAttributes(fvsrealFile);
				if (attr != -1) {
					CommonFiles.clearAttributes(fvsrealFile);
				} else {
					RandomAccessFile temp1 = null;
					try {
						temp1 = new RandomAccessFile(fvsrealFile, "rw");
					} catch (IOException ioe) {
						AwManager.showTitledDialog("w10851", fvsrealFile.getPath(), "");
						return 0;
					} finally {
						try {
							temp1.close();
						} catch (Exception ex) {
						}
					}
				}
			}

			// Goes through writeFile, so .ppt and .pot targets are written to a temp file first.
			boolean b = writeFile(workbook, name, format);
			if (!b) {
				return 0;
			}
			RealTimeSaver.saveToRealTime(workbook, fvsrealFile);
			refreshFileInLinux(fvsrealFile);
			return 2;
		} finally {
			if (attr != -1)
				CommonFiles.setAttributes(fvsrealFile, attr);
		}
	}

	public void saveOFD() {

	}

	public void savePDF() {
		ApplicationPane app = MainApp.getInstance().getApplicationPane();
		DoorsSheet workSheet = (DoorsSheet) app.getApplicationInfo(15, this);
		if (workSheet != null) {
			saveasPDF(workSheet);
		}
	}

	/**
	 * Writes the spreadsheet to pathpre plus .xls or .xlt, then each text tab to .doc or .dot and
	 * each presentation tab to .ppt or .pot. In EIO conversion mode existing files are skipped;
	 * otherwise the w50041 dialog must return 0. Returns {allok, names}. allok turns false when a
	 * write returns false or throws, but not when a file is skipped.
	 */
	public Object[] saveToAllMS(DoorsWorkbook wb, File savefile, boolean ends, boolean template) {
		FileDataWriter sheetConverter, docConverter, pptConverter;
		sheetConverter = docConverter = pptConverter = null;
		boolean allok = true;
		Vector<String> names = new Vector<String>();
		String path = savefile.getPath();
		int idx = path.lastIndexOf(".");
		// For example, "/d/report.eio" gives "/d/report". A path with no dot is used whole.
		String pathpre = (idx != -1 ? path.substring(0, idx) : path);
		SpreadsheetBook sb = wb.getDocumentInfo();
		// Unused data is cleared before the sheet count decides whether a spreadsheet file is
		// written.
		if (sb != null)
			sb.clearUnusedData();
		Object[][] items = wb.getAllCells();
		boolean saveSheetFlag = sb != null && sb.getSheetVector().size() > 0;
		if (saveSheetFlag) {
			try {
				File sheetFile = new File(pathpre + (template ? ".xlt" : ".xls"));
				int ret1 = 0;
				if (sheetFile.exists()) {
					if (MainControl.forEIOConvert)
						ret1 = Integer.MAX_VALUE;
					else
						ret1 = AwManager.showTitledDialog("w50041", sheetFile.getAbsolutePath(), "");
				}
				if (ret1 == 0) {
					int attr = CommonFiles.getAttributes(sheetFile);
					if (attr != -1)
						CommonFiles.clearAttributes(sheetFile);
					sheetConverter = ConverterFactory.createHandler(-1, template ? "xlt" : "xls");
					sheetConverter.open();
					boolean written = sheetConverter.writeTo(wb.getDocumentInfo(), sheetFile, sheetFile.getPath());
					sheetConverter.flush();
					if (written)
						names.add(sheetFile.getPath());
					else
						allok = false;
					if (attr != -1)
						CommonFiles.setAttributes(sheetFile, attr);
				}
			} catch (Exception e) {
				ErrorLogger.writeLog(savefile.getPath());
				ErrorLogger.writeException(e);
				AwManager.showErrorKey("w10256");
				allok = false;
			}
		}
		if (sheetConverter != null) {
			sheetConverter.dispose();
			sheetConverter = null;
		}
		if (items != null) {
			for (int i = 0, len = items.length; i < len; i++) {
				int type = ((int[]) items[i][0])[1];
				int sheetID = ((int[]) items[i][0])[2];
				DoorsSheet sheet = wb.getDoorsSheet(sheetID);
				if (sheet == null) {
					MainApp.getInstance().getMainControl().getNavigation();
					// A sheet missing from the book is looked up again through DoorSheetUtils, and
					// the tab is skipped if that also fails.
					sheet = DoorSheetUtils.getDoorsSheetIfValid(wb, sheetID);
					if (sheet == null)
						continue;
				}
				String name = sheet.getName();
				File file;
				if (type == 1) {
					WPDocument document = (WPDocument) TextControl.getInstance().getDocument(sheet);
					if (document == null)
						continue;
					try {
						// With pathpre "/d/report", a tab named "Report" gives "/d/report.doc"
						// (case ignored), while "Memo" gives "/d/report_Memo.doc".
						String substring = pathpre.substring(pathpre.lastIndexOf(File.separatorChar) + 1);
						if (substring.equalsIgnoreCase(name))
							file = new File(pathpre + (template ? ".dot" : ".doc"));
						else
							file = new File(pathpre + "_" + name + (template ? ".dot" : ".doc"));
						int ret2 = 0;
						if (file.exists()) {
							if (MainControl.forEIOConvert)
								ret2 = Integer.MAX_VALUE;
							else
								ret2 = AwManager.showTitledDialog("w50041", file.getAbsolutePath(), "");
						}
						if (ret2 == 0) {
							int attr = CommonFiles.getAttributes(file);
							if (attr != -1)
								CommonFiles.clearAttributes(file);
							docConverter = ConverterFactory.createHandler(-1, template ? "dot" : "doc");
							docConverter.open();
							boolean written = docConverter.writeTo(document, file, file.getPath());
							docConverter.flush();
							if (written)
								names.add(file.getPath());
							else
								allok = false;
							if (attr != -1)
								CommonFiles.setAttributes(file, attr);
						}
					} catch (Exception e) {
						ErrorLogger.writeLog(savefile.getPath());
						ErrorLogger.writeException(e);
						AwManager.showErrorKey("w10256");
						allok = false;
					}
					if (docConverter != null) {
						docConverter.dispose();
						docConverter = null;
					}
				} else if (type == 2) {
					Presentation document = (Presentation) PGRenderUtils.getPresentationOf(sheet);
					if (document == null)
						continue;
					boolean isSet = false;
					try {
						String substring = pathpre.substring(pathpre.lastIndexOf(File.separatorChar) + 1);
						if (substring.equalsIgnoreCase(name))
							file = new File(pathpre + (template ? ".pot" : ".ppt"));
						else
							file = new File(pathpre + "_" + name + (template ? ".pot" : ".ppt"));
						int ret3 = 0;
						if (file.exists()) {
							if (MainControl.forEIOConvert)
								ret3 = Integer.MAX_VALUE;
							else
								ret3 = AwManager.showTitledDialog("w50041", file.getAbsolutePath(), "");
						}
						if (ret3 == 0) {
							int attr = CommonFiles.getAttributes(file);
							if (attr != -1)
								CommonFiles.clearAttributes(file);
							pptConverter = ConverterFactory.createHandler(-1, template ? "pot" : "ppt");
							pptConverter.open();
							// isSet records that this code bound the sheet, so finally unbinds
							// only a sheet bound here.
							if (document.getMainSheet() == null && sheet != null) {
								document.setISheet(sheet);
								isSet = true;
							}
							boolean written = pptConverter.writeTo(document, file, file.getPath());
							pptConverter.flush();
							if (written)
								names.add(file.getPath());
							else
								allok = false;
							if (attr != -1)
								CommonFiles.setAttributes(file, attr);
						}
					} catch (Exception e) {
						ErrorLogger.writeLog(savefile.getPath());
						ErrorLogger.writeException(e);
						AwManager.showErrorKey("w10256");
						allok = false;
					} finally {
						if (isSet)
							document.setISheet(null);
					}
					if (pptConverter != null) {
						pptConverter.dispose();
						pptConverter = null;
					}
				}
			}
		}
		return new Object[] { allok, names };
	}

	/**
	 * Picks the document from the lower-cased extension: the spreadsheet info, source kind 6 for
	 * presentations or kind 4 for text. It saves with action 0, so the path is recorded. An
	 * unmatched extension leaves document null, giving false.
	 */
	public boolean saveToMSFile(DoorsWorkbook workbook, File file) {
		if (workbook == null || file == null)
			return false;
		boolean show = workbook.getMainSave().isTabsShown();
		boolean bf = workbook.getMainSave().isAllTabsShown();
		String name = file.getAbsolutePath().toLowerCase();
		Object document = null;
		if (name.endsWith(".xls") || name.endsWith(".xlt") || name.endsWith(".eis")) {
			document = workbook.getDocumentInfo();
		} else if (name.endsWith(".ppt") || name.endsWith(".pot") || name.endsWith(".pps") || name.endsWith(".eip")) {
			document = ConverterFactory.getSourceObject(workbook, 6);
		} else if (name.endsWith(".doc") || name.endsWith(".dot") || name.endsWith(".eid")) {
			document = ConverterFactory.getSourceObject(workbook, 4);
		}
		return saveAppToMSFile(document, file, 0);
	}

	/**
	 * The extension is matched ignoring case, and the name is passed on as given.
	 */
	public byte[] saveToMSFile(DoorsWorkbook workbook, String fileName) {
		// An unmatched extension leaves document null, so saveAppToMSFile returns null.
		if (workbook == null || fileName == null)
			return null;
		boolean show = workbook.getMainSave().isTabsShown();
		boolean bf = workbook.getMainSave().isAllTabsShown();
		String name = fileName.toLowerCase();
		Object document = null;
		if (name.endsWith(".xls") || name.endsWith(".xlt") || name.endsWith(".eis")) {
			document = workbook.getDocumentInfo();
		} else if (name.endsWith(".ppt") || name.endsWith(".pot") || name.endsWith(".pps") || name.endsWith(".eip")) {
			document = ConverterFactory.getSourceObject(workbook, 6);
		} else if (name.endsWith(".doc") || name.endsWith(".dot") || name.endsWith(".eid")) {
			document = ConverterFactory.getSourceObject(workbook, 4);
		}
		return saveAppToMSFile(document, fileName, 0);
	}

	/**
	 * Byte-array form of writeFile0 for app types 0 to 3; any other type gives null. Byte-array
	 * mode is on for the whole call and switched off in finally. HTML targets give null.
	 * Extensions not matched here are written by writeFile0 to a temp file that is read back.
	 * IOException is rethrown, while any other exception is logged and gives null.
	 */
	@Override
	public byte[] writeContents(DoorsWorkbook workbook, String file, String type) throws IOException {

		int appType = MainApp.getInstance().getAppType();
		if (appType >= 0 && appType <= 3) { // 类型判断
			FileDataWriter converter = null;
			try {
				MainControl.setByteArrayMode(true);
				String fileName = file.toLowerCase();
				int docType;
				if (fileName.endsWith(".uof")) {
					// When arrowSign is not 0, only the handler is made here; the write happens in
					// the shared tail after the if chain.
					if (Theme.arrowSign == 0) {
						String tmpName = BitFlags.getTempPath("uof.uof");
						File tmpFile = new File(tmpName);
						converter = ConverterFactory.createHandler(appType, tmpName);
						converter.open();
						docType = appType == 0 ? 5 : ((appType == 1 || appType == 3) ? 4 : 6);
						boolean b = converter.writeTo(ConverterFactory.getSourceObject(workbook, docType), tmpFile,
								file);
						converter.flush();
						if (!b) {
							return null;
						}
						byte[] bytes = converter.toBytes();
						RealTimeSaver.saveToRealTime(workbook, tmpFile);
						return bytes;
					} else {
						converter = ConverterFactory.createHandler(appType, file);
					}
				} else if (fileName.endsWith(".uot") || fileName.endsWith(".uos") || fileName.endsWith(".uop")) {
					converter = ConverterFactory.createHandler(appType, file);
					converter.open();
					// The writeTo result is ignored, and the converter's bytes are returned
					// regardless.
					converter.writeTo(ConverterFactory.getSourceObject(workbook,
							appType == 0 ? 21 : ((appType == 1 || appType == 3) ? 22 : 23)), new File(file), file);
					converter.flush();
					return converter.toBytes();
				} else if (fileName.endsWith(".xls") || fileName.endsWith(".xlt") || fileName.endsWith(".doc")
						|| fileName.endsWith(".dot") || fileName.endsWith(".ppt") || fileName.endsWith(".pot")
						|| fileName.endsWith(".pps") || fileName.endsWith(".eid") || fileName.endsWith(".eip")
						|| fileName.endsWith(".eis")) {
					return saveToMSFile(workbook, file);
				} else if (fileName.endsWith(".rtf")) {
					ApplicationPane ap = MainApp.getInstance().getApplicationPane();
					if (ap != null && ap instanceof WordProcessor) {
						WordProcessor wp = (WordProcessor) ap;
						Document2 doc = wp.getEditor().getDocument();
						converter = ConverterFactory.createHandler(-1, "rtf");
						converter.open();
						converter.writeTo(doc, new File(file), file);
						converter.flush();
						return converter.toBytes();
					} else {
						return null;
					}
				} else if (fileName.endsWith(".txt")) {
					ApplicationPane ap = MainApp.getInstance().getApplicationPane();
					if (ap instanceof SheetPane) {
						String maps = type;
						if (maps == null || maps.length() == 0)
							maps = "文本文件（制表符分隔）";
						return ManageAutoSave.toTextBytes(workbook.getDocumentInfo().getSheet(), file, maps);
					} else if (ap instanceof WordProcessor) {
						WordProcessor wp = (WordProcessor) ap;
						WPDocument doc = ((WPDocument) wp.getEditor().getDocument());
						String str = ParagraphTextUtil.getTextBuffer(doc, 0, doc.getLength(0), true).toString();
						return str.getBytes();
					} else {
						return null;
					}
				} else if (fileName.endsWith(".htm") || fileName.endsWith(".html")) {
					return null;
				} else if (fileName.endsWith(".pdf")) {
					converter = ConverterFactory.createHandler(appType, file);
				} else if (fileName.endsWith(".csv")) {
					ClipConverter conv = null;
					return conv.toBytes(workbook.getDocumentInfo(), 12, file);
				} else if (fileName.endsWith(".dbf")) {
					ClipConverter conv = null;
					return conv.toBytesWithOptions(workbook.getDocumentInfo(), 11, file, type);
				} else {
					int lastInd = file.lastIndexOf('.');
					if (lastInd < 0)
						return null;
					String end = file.substring(lastInd);
					// For example, "x.odt" becomes the temp directory plus "temp", the current
					// milliseconds and ".odt".
					String localFile = BitFlags.getTempDir() + "temp" + System.currentTimeMillis() + end;
					File tmpFile = new File(localFile);
					byte[] bytes = null;
					if (writeFile0(workbook, localFile, type)) {
						bytes = CommonFiles.readBytes(tmpFile);
					}
					// The temp file is deleted whether or not the write succeeded.
					tmpFile.delete();
					tmpFile = null;
					return bytes;
				}

				// Shared tail used only by .uof when arrowSign is not 0, and by .pdf. The source
				// kind is 5, 4 or 6 by app type.
				converter.open();
				if (appType == 0) {
					docType = 5;
				} else if (appType == 1 || appType == 3) {
					docType = 4;
				} else {
					docType = 6;

				}
				converter.writeTo(ConverterFactory.getSourceObject(workbook, docType), new File(file), file);
				converter.flush();
				return converter.toBytes();
			} catch (IOException e) {
				throw e;
			} catch (Exception ex) {
				ErrorLogger.writeException(ex);
				return null;
			} finally {
				if (converter != null)
					converter.dispose();
				MainControl.setByteArrayMode(false);
			}
		} else {
			return null;
		}
	}

	@Override
	public boolean writeFile(DoorsWorkbook workbook, String file, String type) throws IOException {
		return writeFile(workbook, file, type, -1);
	}

	public boolean writeFile(DoorsWorkbook workbook, String file, String type, int appType) throws IOException {
		return writeFile(workbook, file, type, appType, false);
	}

	/**
	 * .ppt and .pot targets are written to a temp file in RealTimeSaver.tempDir, named with the
	 * current milliseconds and extension, and then copied with writeData. The temp file is deleted
	 * only after a successful copy. The temp write uses the three-argument writeFile0, so the
	 * running app type and show false apply to it.
	 */
	public boolean writeFile(DoorsWorkbook workbook, String file, String type, int appType, boolean b)
			throws IOException {
		File targetFile = new File(file);
		String name = targetFile.getName();
		if (!needSaveTempFirst(name)) {
			return writeFile0(workbook, file, type, appType, b);
		} else {
			int idx = name.lastIndexOf(".");
			// For "Deck.ppt", idx is 4 and endName is ".ppt"; a name with no dot, or only a
			// leading one, gives "".
			String endName = (idx > 0 ? name.substring(idx) : "");
			File tempFile = new File(RealTimeSaver.tempDir + File.separatorChar + System.currentTimeMillis() + endName);
			boolean ret = writeFile0(workbook, tempFile.getAbsolutePath(), type);
			if (ret) {
				if (RealTimeSaver.writeData(tempFile, targetFile, 0, -1L)) {
					tempFile.delete();
					return true;
				}
				return false;
			} else
				return false;
		}
	}
}
