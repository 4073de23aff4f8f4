package emo.main;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;
import android.view.Window;
import android.view.WindowManager;

import app.editor.ObjectManager;
import app.editor.ShapeObject;
import layout.view.LayoutView;
import doc.model.api.Document2;
import app.util.StoragePaths;
import app.layout.PageLayoutView;

import com.sysafen.browser.pg.BrowserPgView;
import com.sysafen.vivo_sdk.vivo_report.ReportMiniPadEventId.EditStatusParam.DocType;
import com.sysafen.vivo_sdk.vivo_report.ReportMiniPadEventId.EditStatusParam.IfCom;
import com.sysafen.vivo_sdk.vivo_report.ReportMiniPadEventId.EditStatusParam.IfRemarks;
import com.sysafen.vivo_sdk.vivo_report.ReportMiniPadEventId.EditStatusParam.IfRevise;
import com.sysafen.vivo_sdk.vivo_report.TrackerReport;
import com.report.ReportHelper;
import com.syrotro.utils.WriteActionLog;

import emo.chart.control.VChart;
import emo.chart.model.ApplicationChart;
import emo.commonkit.ColorUtil;
import emo.commonkit.font.FontUtil;
import emo.commonobj.chart.Chart;
import emo.doors.DoorsWorkbook;
import emo.doors.event.BinderEvent;
import emo.doors.event.BinderListener;
import emo.doors.info.DoorsInfoAccessor;
import emo.pg.model.PgModelUtil;
import emo.pg.view.PresentationView;
import emo.simpletext.control.SimpleTextView;
import emo.simpletext.control.TextControl;
import emo.ss.ctrl.SheetView;
import emo.ss.model.ExtendCellUtil;
import emo.wp.control.EWord;
import emo.wp.control.WPEditActions;
import emo.wp.control.WordProcessor;
import emo.wp.funcs.comment.CommentHandler;
import emo.wp.funcs.track.TrackHandler;
import emo.wp.model.RevisionTracker;

import java.io.File;
import java.io.FileInputStream;
import java.util.List;

/**
 * Reader callback for one open request. It keeps that request's arguments so each reader stage
 * (view created, read end, crash, close, password) acts on the MainApp that started it.
 */
class MainApp$29 implements FileReaderHandler.FileReadCallback {
   final String waterMarkText;
   final int waterMarkColor;
   final int waterMarkSize;
   final boolean isTiled;
   final MainApp this$0;
   final String openPath;
   final File file;
   final int viewType;
   final long openTime;
   final long openStartTime;
   final boolean isReadOnlyStartType;
   final String finalAutoSavePath;
   final String fileName;

    /**
     * Arguments are not in field order, so callers must pass them positionally exactly as listed
     * here.
     */
    MainApp$29(MainApp app, String openPath, String finalAutoSavePath, File file, String waterMarkText, int waterMarkColor, int waterMarkSize, boolean isTiled, int viewType, long openTime, long openStartTime, boolean isReadOnlyStartType, String fileName) {
      this.this$0 = app;
      this.openPath = openPath;
      this.finalAutoSavePath = finalAutoSavePath;
      this.file = file;
      this.waterMarkText = waterMarkText;
      this.waterMarkColor = waterMarkColor;
      this.waterMarkSize = waterMarkSize;
      this.isTiled = isTiled;
      this.viewType = viewType;
      this.openTime = openTime;
      this.openStartTime = openStartTime;
      this.isReadOnlyStartType = isReadOnlyStartType;
      this.fileName = fileName;
   }

   public ApplicationPane onCreateView(DoorsWorkbook workbook, Document2 document) {
      WriteActionLog.onEvent(this.this$0.getActivity(), "OPEN_FILE_SUCCESS", this.openPath);
      // activeBinder must be assigned first, because the auto-save branch below writes the book
      // name and source file through it.
      this.this$0.activeBinder = workbook;
      // When an auto-saved copy exists, the book name and save target are pointed at the user's
      // file instead of the auto-save path.
      if (this.finalAutoSavePath != null && (new File(this.finalAutoSavePath)).exists()) {
         this.this$0.activeBinder.setBookName(this.file.getName());
         this.this$0.activeBinder.getMainSave().setSourceFile(this.file);
      }

      // A null document passes a null controller to createView.
      WordProcessor wordControl = null;
      if (document != null) {
         wordControl = new WordProcessor(this.this$0, document);
      }

      this.this$0.createView(wordControl);
      if (this.this$0.openCallback != null) {
         this.this$0.openCallback.appViewCreated(this.this$0.applicationType, this.this$0.viewMode);
      }

      // Runs only on MINI_PAD and for these msFileType codes. iControl is cast to WordProcessor,
      // so each of these codes must open as a text document.
      if (SystemConfig.MINI_PAD && (this.this$0.msFileType == 4 || this.this$0.msFileType == 28 || this.this$0.msFileType == 32 || this.this$0.msFileType == 7)) {
         SimpleTextView view = (EWord)((WordProcessor)this.this$0.iControl).getView();
         RevisionTracker trackerFind = ((TrackHandler)view.getDocument().getHandler(22)).getTrackerFind();
         CommentHandler handler = (CommentHandler)view.getDocument().getHandler(3);
         int commentCount = handler.getCommentCount();
         // Action 787 fires when the document has tracked revisions or at least one comment.
         // onFileEnd repeats the same check once reading has finished.
         if (trackerFind != null && trackerFind.hasRevisions(view) || handler != null && commentCount > 0) {
            YozoApplication.getInstance().performActionFromApplication(787, null);
         }

         // Review state is reported only for existing files.
         if (!this.this$0.isNewFile()) {
            String ifCom = handler != null && commentCount > 0 ? IfCom.YES.getType() : IfCom.NO.getType();
            String ifRevise = trackerFind != null && trackerFind.hasRevisions(view) ? IfRevise.YES.getType() : IfRevise.NO.getType();
            TrackerReport.reportReviewState(DocType.WP.getType(), ifCom, ifRevise, IfRemarks.NO.getType());
         }
      }

      if (!this.this$0.isNewFile()) {
         this.this$0.actionEvent(354, null);
         if (this.this$0.applicationType == 1) {
            this.this$0.actionEvent(457, null);
         } else if (this.this$0.applicationType == 2) {
            List comments = this.this$0.getPgcommentWinthIndex(0);
            String ifCom = comments != null && comments.size() > 0 ? IfCom.YES.getType() : IfCom.NO.getType();
            // The remarks flag is YES when the normal view's note environment is not empty.
            String ifRemarks = !((PresentationView)this.this$0.activeView).getNormalView().getNoteEvn().empty ? IfRemarks.YES.getType() : IfCom.NO.getType();
            TrackerReport.reportReviewState(DocType.PG.getType(), ifCom, IfRevise.NO.getType(), ifRemarks);
            this.this$0.actionEvent(484, null);
         }
      }

      // A watermark is applied only when text was supplied and a controller exists. Each
      // application type takes its own path.
      if (this.this$0.iControl != null && this.waterMarkText != null) {
         if (this.this$0.applicationType == 1) {
            SimpleTextView wordView = ((WordProcessor)this.this$0.iControl).getWordView();
            ((WPEditActions)wordView.getActionManager()).formatWaterMark(wordView, this.waterMarkText, ColorUtil.toColor(this.waterMarkColor), this.waterMarkSize, this.isTiled);
         } else if (this.this$0.applicationType == 2) {
            if (this.this$0.iControl != null) {
               PgModelUtil.applyWaterMark(this.waterMarkText, ColorUtil.toColor(this.waterMarkColor), this.waterMarkSize, this.isTiled);
            } else {
               PgModelUtil.hasWaterMark = false;
            }
         } else if (this.this$0.applicationType == 0) {
            // For spreadsheets, event 538 is sent only when getMarkPath returns more than one
            // character.
            String markPath = this.this$0.getMarkPath(this.waterMarkText, this.waterMarkSize, this.waterMarkColor);
            if (markPath.length() > 1) {
               this.this$0.actionEvent(538, markPath);
            }
         }
      }

      YozoApplication.getInstance().performActionFromApplication(639, null);
      // The reader receives whatever iControl holds after createView, which may be null.
      return this.this$0.iControl;
   }

   /**
    * In conversion mode with a callback, a crash is reported only as openFileResult(-1), and the
    * log and action 749 are skipped. With no callback it falls through to the normal report.
    */
   public void onFileCrash(int errorCode, String message) {
      if (SystemConfig.IS_DOCUMENT_CONVERSION) {
         MainApp app = this.this$0;
         if (app.openCallback != null) {
            app.openCallback.openFileResult(-1);
            return;
         }
      }

      WriteActionLog.onEvent(this.this$0.getActivity(), "OPEN_CORE_CRASH_FILE", this.openPath);
      // params holds the error code, the open path and the extension. Example: "a.final.docx"
      // splits into [a, final, docx], giving "docx". A path with no dot yields the whole path, and
      // an empty path leaves the extension "".
      String[] params = new String[]{"" + errorCode, this.this$0.openFilePath, ""};
      if (!TextUtils.isEmpty(this.this$0.openFilePath)) {
         String[] parts = this.this$0.openFilePath.split("\\.");
         ReportHelper.reportDocSuffixOpen(parts[parts.length - 1]);
         params[2] = parts[parts.length - 1];
      }

      YozoApplication.getInstance().performActionFromApplication(749, params);
   }

   /**
    * Called once reading finishes. It does the per-type refresh, then view mode and auto-save file
    * handling, then schedules the deferred auto-save listener.
    */
   public void onFileEnd(int readResult) {
      WriteActionLog.onEvent(this.this$0.getActivity(), "OPEN_FILE_END", this.openPath);
      StringBuilder sizeInfo = new StringBuilder();
      sizeInfo.append(this.this$0.getAppTypeString());
      sizeInfo.append("\t");
      sizeInfo.append(DoorsInfoAccessor.formatFileSize(this.file));
      WriteActionLog.onEvent(null, "FILE_SIZE", sizeInfo.toString());
      int appType = this.this$0.applicationType;
      if (appType == 2) {
         ((PresentationView)this.this$0.iControl).getPresentation().updateModel();
         if (!this.this$0.isEditView() && this.this$0.browserView != null) {
            ((BrowserPgView)this.this$0.browserView).updateViewWhenReadEnd();
         }
      } else if (this.this$0.applicationType == 1) {
         if (this.this$0.iControl != null) {
            SimpleTextView wordView = ((WordProcessor)this.this$0.iControl).getWordView();
            // Posted to the view's queue, so the structure text is built after the current UI work
            // rather than inline.
            this.this$0.iControl.getView().post(new Runnable() {
               public void run() {
                  this$0.getWPDocumentStructureText();
               }
            });
            wordView.getDocument().getAttributeStyleManager();
            wordView.getDocument().getAttributeStyleManager().getSectionMargin(wordView.getDocument().getSection(0L));
            LayoutView layoutRoot = (LayoutView)TextControl.getInstance().getIRoot(((WordProcessor)this.this$0.iControl).getWordView().getDocument(), 10);
            if (layoutRoot != null) {
               PageLayoutView pageView = (PageLayoutView)layoutRoot;
               // Relayout happens only when a layout root exists, and the cached pageMargin is
               // cleared with it.
               wordView.getUI().getPageView().relayout();
               this.this$0.pageMargin = null;
            }

            if (SystemConfig.MINI_PAD && (this.this$0.msFileType == 4 || this.this$0.msFileType == 28 || this.this$0.msFileType == 32 || this.this$0.msFileType == 7)) {
               RevisionTracker trackerFind = ((TrackHandler)wordView.getDocument().getHandler(22)).getTrackerFind();
               CommentHandler handler = (CommentHandler)wordView.getDocument().getHandler(3);
               int commentCount = handler.getCommentCount();
               if (trackerFind != null && trackerFind.hasRevisions(wordView) || handler != null && commentCount > 0) {
                  YozoApplication.getInstance().performActionFromApplication(787, null);
               }
            }
         }
      } else if (this.this$0.applicationType == 0) {
         SheetView sheetView = (SheetView)this.this$0.iControl.getView();
         // A non-empty shape index matrix on the active sheet turns on comment display and fires
         // 787.
         int[][] shapeIndexes = ExtendCellUtil.getShapeIndexMatrix(sheetView.getActiveSheet());
         if (shapeIndexes != null && shapeIndexes.length > 0) {
            this.this$0.mShowComment = true;
            YozoApplication.getInstance().performActionFromApplication(787, null);
         }

         // readResult 1 resets the flag with true and -1 with false. Any other value leaves it
         // untouched.
         if (readResult == 1) {
            sheetView.getModel().resetFlag(true);
         } else if (readResult == -1) {
            sheetView.getModel().resetFlag(false);
         }

         ObjectManager objectManager;
         if (this.this$0.getActiveMediator() == null) {
            objectManager = null;
         } else {
            objectManager = this.this$0.getActiveMediator().getModel();
         }

         ShapeObject[] objects;
         if (objectManager == null) {
            objects = null;
         } else {
            objects = objectManager.getAllObjects(false);
         }

         // charts in the sheet must recompute their data and layout after loading
         if (objects != null) {
            for (int index = 0; index < objects.length; ++index) {
               if (objects[index] != null && objects[index].getDataByPointer() instanceof ApplicationChart) {
                  VChart vChart = ((ApplicationChart)objects[index].getDataByPointer()).getVChart();
                  if (vChart != null) {
                     // The chart model is read from row 0 at the chart's index. Values that are
                     // not a Chart are skipped.
                     Object rowValue = vChart.isheet.getRowObjectOneValue(vChart.chartIndex, 0);
                     if (rowValue instanceof Chart) {
                        Chart chart = (Chart)rowValue;
                        chart.setNeedRefreshData(true);
                        chart.setNeedLayOut(true);
                     }
                  }
               }
            }
         }

         // Refresh comes after the charts are flagged, so the redraw sees the refresh and layout
         // flags.
         sheetView.refresh();
         this.this$0.fireEventSheetView(sheetView.getActiveSheetViewID());
      }

      MainApp app = this.this$0;
      if (app.openCallback != null) {
         int mode;
         // viewType 2 or 3 gives mode 2, 1 or 4 gives mode 1, and anything else gives 0. Example:
         // viewType 4 gives viewMode 1, which also sets enterEdit.
         if (this.viewType != 2 && this.viewType != 3) {
            if (this.viewType != 1 && this.viewType != 4) {
               mode = 0;
            } else {
               mode = 1;
            }
         } else {
            mode = 2;
         }

         app.viewMode = mode;
         // enterEdit is sticky: once true it stays true.
         app.enterEdit = app.enterEdit || this.this$0.viewMode == 1;
         if (this.finalAutoSavePath != null && (new File(this.finalAutoSavePath)).exists()) {
            // replace the opened file with the auto-saved copy
            this.file.delete();
            File autoSaveFile = new File(this.finalAutoSavePath);

            try {
               // autoSaveFile is deleted only after createFile returns. On an exception it stays
               // on disk and the error is only printed.
               FileHelper.createFile(new FileInputStream(autoSaveFile), this.file);
               autoSaveFile.delete();
            } catch (Exception e) {
               e.printStackTrace();
            }

            // The binder now holds the full path, where onCreateView set only the name.
            this.this$0.activeBinder.setBookName(this.file.getPath());
            this.this$0.activeBinder.getMainSave().setSourceFile(this.file);
            // indexOf must be greater than 0, so a path that begins with the cache dir does not
            // force mustSave.
            if (this.file.getPath().indexOf(StoragePaths.relativeCacheDir) > 0) {
               this.this$0.activeBinder.mustSave();
            }

            // For an auto-save path under the manuscript directory, auto-save is recreated and
            // keeps writing to that same path.
            if (this.finalAutoSavePath.contains(StoragePaths.relativeManuscriptPath)) {
               this.this$0.createAutoSaveInstance(this.openTime);
               this.this$0.mAutoSaveHandle.resetSavePath(this.finalAutoSavePath);
            }
         } else {
            File openedFile = this.file;
            // With no auto-saved copy, a file opened from the manuscript directory is deleted and
            // the auto-save broadcast is sent.
            if (openedFile != null && openedFile.exists() && this.file.getPath().contains(StoragePaths.relativeManuscriptPath)) {
               this.file.delete();
               this.this$0.getContext().sendBroadcast(new Intent("com.syrotro.file.auto_save"));
            }
         }

         if (this.this$0.isfKit != null && this.this$0.applicationType == 1) {
            boolean isWordControl = this.this$0.iControl instanceof WordProcessor;
         }

         app = this.this$0;
         // Elapsed milliseconds since openStartTime, sent as a decimal string. Example: 1500 ms
         // gives "1500".
         app.openCallback.openCompleted(app.applicationType, "" + (System.currentTimeMillis() - this.openStartTime));
         if (this.this$0.pgBrowserView != null) {
            this.this$0.pgBrowserView.onOpenCompleted();
         }

         if (!this.this$0.isNewFile()) {
            app = this.this$0;
            // Only mode 1 sends a per-type event: 456 for text, 483 for presentation, 355 for
            // spreadsheet.
            if (app.viewMode == 1) {
               if (app.applicationType == 1) {
                  app.actionEvent(456, null);
               } else if (app.applicationType == 2) {
                  app.actionEvent(483, null);
               } else if (app.applicationType == 0) {
                  app.actionEvent(355, null);
               }
            } else {
               int currentMode = app.viewMode;
            }
         }
      }

      // readfileEnd and auto-save setup are deferred 2000 ms past read end, or readfileEnd is set
      // after 300 ms when exporting PDF.
      this.this$0.postDelayed(new Runnable() {
         public void run() {
            this$0.readfileEnd = true;
            FileHelper.resetFlag(this$0.activeBinder);
            if (this$0.activeBinder == null) {
               Log.d(MainApp.TAG, "-----------------error!!! activeBinder is null");
            }

            // No auto-save while exporting PDF or with no binder. New files start it at once, and
            // existing files wait for their first change.
            if (SystemConfig.NEED_AUTOSAVE && this$0.activeBinder != null && !this$0.isExportPdf) {
               if (this$0.isNewFile()) {
                  this$0.createAutoSaveInstance(openTime);
                  this$0.mAutoSaveHandle.reStart(true);
               }

               this$0.activeBinder.addBookListener(new BinderListener() {
                  public boolean binderChanged(BinderEvent event) {
                     // Only event 37 after edit mode is entered restarts auto-save, and .csv and
                     // .rtf paths are skipped regardless of case. The listener returns false in
                     // every case.
                     if (event != null && event.getID() == 37 && this$0.hasEnterEdit()) {
                        if (this$0.openFilePath != null && (this$0.openFilePath.toLowerCase().endsWith(".csv") || this$0.openFilePath.toLowerCase().endsWith(".rtf"))) {
                           return false;
                        }

                        this$0.createAutoSaveInstance(openTime);
                        Log.d(MainApp.TAG, "-----------------------Binder changed-------------------------");
                        // The reStart argument is true for new files, a null path, or a path under
                        // external storage that contains "mouldDownLoad".
                        this$0.mAutoSaveHandle.reStart(this$0.isNewFile() || this$0.openFilePath == null || this$0.openFilePath.indexOf(Environment.getExternalStorageDirectory().getAbsolutePath()) >= 0 && this$0.openFilePath.indexOf("mouldDownLoad") >= 0);
                     }

                     return false;
                  }
               });
            }

         }
      }, 2000L);
      if (this.this$0.isExportPdf) {
         this.this$0.postDelayed(new Runnable() {
            public void run() {
               this$0.readfileEnd = true;
            }
         }, 300L);
      }

      // Runs synchronously, before either delayed task. resetFlag is called again in the 2000 ms
      // task.
      FontUtil.initFonts(this.this$0.activeBinder);
      FileHelper.resetFlag(this.this$0.activeBinder);
      if (this.this$0.mListenerFileOpen != null) {
         this.this$0.mListenerFileOpen.onInitUI();
      }

      // Set last, after fonts and the open listener's UI init.
      this.this$0.isFileOpenCompleted = true;
   }

   public void onFileClose() {
      // The dialog is dismissed even when no callback is registered.
      ProgressDialogUtil.Instance().dismissDlg();
      MainApp app = this.this$0;
      if (app.openCallback != null) {
         app.openCallback.closeFile();
      }

   }

   public boolean viewIsReadyToShow() {
      // Only text documents, and presentations with a browser view, can report not ready. Every
      // other type reports true.
      return this.this$0.applicationType == 1 ? this.this$0.getEWord().isReadyToShow() : (this.this$0.applicationType == 2 && this.this$0.pgBrowserView != null ? this.this$0.pgBrowserView.isReadToShow() : true);
   }

   public boolean isReadOnlyStartType() {
      return this.isReadOnlyStartType;
   }

   public void onModelUpdate(int sheetId) {
      if (this.this$0.applicationType == 2) {
         ((PresentationView)this.this$0.iControl).getPresentation().updateModel();
      }

      // Every model update clears readfileEnd.
      this.this$0.readfileEnd = false;
      // For msFileType 27, the sheet view event fires only when the updated sheet is the active
      // one.
      if (this.this$0.msFileType == 27 && this.this$0.iControl != null && this.this$0.getActiveTable() != null && this.this$0.getActiveTable().getActiveSheet().getID() == sheetId) {
         this.this$0.fireEventSheetView(sheetId);
      }

   }

   public void hasOpenPassword() {
      WriteActionLog.onEvent(this.this$0.getActivity(), "OPEN_CORE_PASSWORD_FILE", this.openPath);
      // 0: spreadsheet, 1: text document, 2: presentation, 3: other
      int fileKind = 1;
      // A null fileName keeps kind 1. Matching is a case-sensitive suffix test, so "txt" maps to
      // 0, "rtf" to 1, and "A.DOCX" falls to 3.
      if (this.fileName != null) {
         if (!this.fileName.endsWith("xls") && !this.fileName.endsWith("xlsx") && !this.fileName.endsWith("txt")) {
            if (!this.fileName.endsWith("doc") && !this.fileName.endsWith("docx") && !this.fileName.endsWith("rtf")) {
               if (!this.fileName.endsWith("ppt") && !this.fileName.endsWith("pptx") && !this.fileName.endsWith("pps") && !this.fileName.endsWith("ppsx")) {
                  fileKind = 3;
               } else {
                  fileKind = 2;
               }
            }
         } else {
            fileKind = 0;
         }
      }

      this.this$0.openCallback.openInitView(fileKind);
   }

   public void hasEditPassword() {
      this.this$0.hasEditPassword = true;
   }

   public void setFileType(int fileType) {
      this.this$0.msFileType = fileType;
   }

   public void setRealFileType(int fileType) {
      this.this$0.realFileType = fileType;
   }

   public void onRefreshLayout() {
      if (this.this$0.iControl != null && this.this$0.iControl instanceof WordProcessor) {
         LayoutView layoutRoot = (LayoutView)TextControl.getInstance().getIRoot(((WordProcessor)this.this$0.iControl).getWordView().getDocument(), 10);
         if (layoutRoot != null) {
            PageLayoutView pageView = (PageLayoutView)layoutRoot;
            if (!pageView.isLayoutComplete()) {
               ((WordProcessor)this.this$0.iControl).getWordView();
               pageView.resumeLayout();
            }

            this.this$0.pageMargin = null;
         }
      }

   }

   /**
    * Acts only when mContext is an Activity. It shrinks the window to 1x1 pixel, and gravity
    * 8388659 (Gravity.TOP | Gravity.START) pins it at the top-start corner.
    */
   public void smallActivity() {
      if (this.this$0.mContext instanceof Activity) {
         Window window = ((Activity)this.this$0.mContext).getWindow();
         window.setGravity(8388659);
         WindowManager.LayoutParams attributes = window.getAttributes();
         attributes.x = 0;
         attributes.y = 0;
         attributes.width = 1;
         attributes.height = 1;
         window.setAttributes(attributes);
      }

   }
}
