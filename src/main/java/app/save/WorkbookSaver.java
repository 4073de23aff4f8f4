/*
 * Saves workbooks and reads or writes workbook files, handing all format conversion to one
 * FileConverter that is created on first use. saveWorkbook saves through the workbook's
 * RealTimeSaver, clearing the source file's attributes during the save and restoring them in a
 * finally block. prepareSave only runs the checks and the clipboard and paste resets that come
 * before a save, and saveWithNotify pairs it with the after-save notification. Both notification
 * paths set the AFTER_SAVE_BINDER service to TRUE, call option 512 on the workbook, then reset the
 * service to null.
 */
package app.save;

import app.autosave.RealTimeSaver;
import app.editor.EditHandler;
import app.convert.FileConverter;
import app.util.AwManager;
import app.util.ErrorLogger;
import app.editor2.ViewMarker;

import emo.commonkit.CommonFiles;
import emo.doors.DoorsWorkbook;
import emo.doors.info.SheetOptions;
import emo.ebeans.c.PluginBase;
import emo.fc.FCMethods;
import emo.ss.ctrl.SheetView;
import emo.interfaces.ss.SpreadsheetBook;
import emo.main.ApplicationPane;
import emo.main.MainApp;
import emo.simpletext.control.SimpleTextView;
import emo.simpletext.control.TextControl;

import java.io.File;
import java.io.IOException;

public class WorkbookSaver extends PluginBase implements ViewMarker{

	private static String defaultSaveDir;
	private FileConverter fileProcessor;

	private FileConverter getFileProcessor() {
		// Created lazily and then reused, so every processing and writing call in this class goes
		// through the same FCMethods instance.
		if(fileProcessor == null) fileProcessor = new FCMethods();
		return fileProcessor;
	}

	public Object[] processFile(File f, int writePassword, boolean macro) throws Exception {
		// The writePassword argument is passed in the workbookCount position of processMSFile2,
		// and startPage is fixed at 1.
		return processMSFile2(f, writePassword, 1, macro);
	}

	public DoorsWorkbook processOtherFile2(File file, int workbookCount, int startPage, int endPage) throws Exception {
		return getFileProcessor().processOtherFile(file, workbookCount, startPage, endPage);
	}

	public boolean saveWorkbook(DoorsWorkbook sb) {
		// Only for application type 2, an active view that is editing is stopped before the save
		// begins.
		if (MainApp.getInstance().getAppType() == 2) {
			EditHandler v = MainApp.getInstance().getActiveMediator().getView();
			if (v != null && v.isEditing()) {
				v.stopEdit();
			}
		}

		RealTimeSaver currentDoc = sb.getMainSave();
		Object o = null;
		boolean isFirst = false;
		// Status 0 marks a document being saved for the first time; this decides whether option 16
		// is consulted and whether the after-save notification fires.
		if (currentDoc.getStatus() == 0) {
			isFirst = true;
		}

		// For a first save the || short-circuits, so setOptionValue(16, o) is never called;
		// otherwise that call must return true, or the method returns false without touching the
		// file.
		if (currentDoc != null && (isFirst || sb.setOptionValue(16, o))) {
			File currentFile = currentDoc.getSourceFile();
			int attributes = -1;
			try {
				String name = sb.getAuthor();
				// clear the file's attributes while saving and restore them afterwards
				attributes = CommonFiles.getAttributes(currentFile);
				// -1 means no attributes were read; the finally block uses the same test, so
				// nothing is restored when nothing was cleared.
				if (attributes != -1) {
					CommonFiles.clearAttributes(currentFile);
				}
				boolean result;
				try {
					// An IOException is logged, shown in a dialog titled with the author name, and
					// turned into false; the finally block still restores the attributes on that
					// path and when other exceptions propagate.
					result = currentDoc.trySaveDocument(sb);
				} catch (IOException ee) {
					ErrorLogger.writeException(ee);
					AwManager.showTitledDialog("w10727", name, "");
					return false;
				}
				// The clipboard is cleared before the result check, so it is emptied even when
				// trySaveDocument returns false.
				SheetView mainControl = MainApp.getInstance().getActiveTable();
				if (mainControl != null) {
					((SpreadsheetBook) mainControl.getPivotValue(23, null)).clearClipboard();
				}
				if (!result) return false;

				if (mainControl != null) {
					((SpreadsheetBook) mainControl.getPivotValue(23, null)).getPasteManager().setActive(false);
				}
				SimpleTextView sv = TextControl.getActiveView();
				if (sv != null) {
					sv.hidePasteOptionPanel();
				}
				// First saves return without the notification, unlike saveWithNotify, which sends
				// it after any successful prepareSave.
				if (!isFirst) {
					MainApp.getInstance().registerService("ApplicationEvent.AFTER_SAVE_BINDER", Boolean.TRUE);
					sb.setOptionValue(512, null);
					MainApp.getInstance().registerService("ApplicationEvent.AFTER_SAVE_BINDER", null);
				}
				return true;
			} finally {
				if (attributes != -1) {
					CommonFiles.setAttributes(currentFile, attributes);
				}
			}
		}
		return false;
	}

	/**
	 * Unlike saveWorkbook, this path never calls trySaveDocument itself; it fires the notification
	 * whenever prepareSave reports true.
	 */
	public boolean saveWithNotify(DoorsWorkbook book) {
		if (MainApp.getInstance().getAppType() == 2) {
			EditHandler v = MainApp.getInstance().getActiveMediator().getView();
			if (v != null && v.isEditing()) {
				v.stopEdit();
			}
		}
		boolean result = prepareSave(book, 0);
		if(result) {
			MainApp.getInstance().registerService("ApplicationEvent.AFTER_SAVE_BINDER", Boolean.TRUE);
			book.setOptionValue(512, null);
			MainApp.getInstance().registerService("ApplicationEvent.AFTER_SAVE_BINDER", null);
		}
		return result;
	}
	public boolean prepareSave(DoorsWorkbook workbook, int saveMode) {
		ApplicationPane applicationPane = MainApp.getInstance().getApplicationPane();
		if (workbook == null) return false;

		// Here option 16 gates every save, including first saves.
		if (!workbook.setOptionValue(16, null)) return false;

		if (applicationPane != null) {
			Object o = applicationPane.getApplicationInfo(3, null);
			if (o instanceof SheetView) {
				// The current selection flag is kept and selection is disabled; the flag is put
				// back only on the abort path below, so when info 23 is null the method goes on
				// with selection disabled.
				boolean canSelection = MainApp.getInstance().getMainControl().getSsMainControl().canSelection();
				MainApp.getInstance().getMainControl().getSsMainControl().setCanSelection(false);
				if (applicationPane.getApplicationInfo(23, null) != null) {
					MainApp.getInstance().getMainControl().getSsMainControl().setCanSelection(canSelection);
					return false;
				}
			}
		}

		workbook.getAuthor();
		RealTimeSaver mainSave = workbook.getMainSave();
		if (mainSave.getStatus() == 0) {
			String path = defaultSaveDir != null ? defaultSaveDir : SheetOptions.getDefaultPath() + File.separatorChar;
			new StringBuilder().append(path).append(workbook.getOnlyName()).toString();
		}

		mainSave.getStatus();

		//所引用的文件保存了才能保存当前文件
		if (workbook.getDocumentInfo() != null && !workbook.getDocumentInfo().checkReferedBookSaved()) {
			return false;
		}

		if (MainApp.getInstance().getActiveMediator() != null) {
			EditHandler v = MainApp.getInstance().getActiveMediator().getView();
			// Only edit mode 2 is stopped here, whereas saveWorkbook stops any active edit when
			// the application type is 2.
			if (v != null && v.getEditMode() == 2) {
				v.stopEdit();
			}
		}
		SheetView mainControl = MainApp.getInstance().getActiveTable();
		if (mainControl != null) {
			((SpreadsheetBook) mainControl.getPivotValue(23, null)).clearClipboard();
			((SpreadsheetBook) mainControl.getPivotValue(23, null)).getPasteManager().setActive(false);
		}
		SimpleTextView sv = TextControl.getActiveView();
		if (sv != null) {
			sv.hidePasteOptionPanel();
		}
		// True means the workbook passed every check and the clipboard and paste UI were reset;
		// this method writes no file.
		return true;
	}

	public byte[] writeContents2(DoorsWorkbook book, String fileType, String macrofile) throws IOException {
		return getFileProcessor().writeContents(book, fileType, macrofile);
	}

	public boolean writeFile2(DoorsWorkbook book, String inter, String charset) throws IOException {
		return getFileProcessor().writeFile(book, inter, charset);
	}

	public Object[] processMSFile2(File file, int workbookCount, int startPage, boolean macro) throws Exception {
		return getFileProcessor().processMSFile(file, workbookCount, startPage, macro);
	}
}
