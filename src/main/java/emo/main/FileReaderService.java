/*
 * Opens documents on a dedicated background HandlerThread; clients talk to it only through the
 * Messenger returned by onBind, with each request's `what` code selecting the step and `arg1`
 * carrying the hash of a registered path. State lives in two maps keyed by that hash:
 * `mFilePathMap` holds the path, and `mFileReaderMap` holds the file's current stage. That stage
 * is null after binding, a CompoundDocumentReader or OoxmlFileReader during password checks, and
 * an OpenFileResult once the header has been read. The check steps (277, 281, 286) and the
 * password steps (279, 283) either ask the client for input through `replyTo`, or re-post a copy
 * as 260 to this same handler, which reads the file by the type in `arg2`. Message 263 then builds
 * the rest of an opened document, re-posting itself while work remains. onUnbind releases every
 * stored reader, and onDestroy additionally stops the thread.
 */
package emo.main;

import android.content.Intent;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.util.Log;

import app.convert.BuildPolicy;

import com.syrotro.utils.WriteActionLog;

import emo.commonkit.font.FontUtil;
import emo.commonobj.ConvertException;
import emo.doors.DoorsSheet;
import emo.fc.document.CompoundDocumentReader;
import emo.fc.f.writer.DocumentLoader;
import emo.fc.export2.UotFileReader;
import emo.fc.image.OoxmlFileReader;
import emo.fc.OdfFileReader;
import emo.interfaces.ss.SpreadsheetBook;
import emo.spreadsheet.WorkBook;
import emo.wp.control.EWord;
import emo.wp.control.WordProcessor;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Vector;

public class FileReaderService {
	private static String TAG = FileReaderService.class.getSimpleName();
	/**
	 * State per registered file, keyed by the path's hashCode; the value's class tells each
	 * handler which stage the file has reached, so handlers test it with instanceof before
	 * casting.
	 */
	private HashMap<Integer, Object> mFileReaderMap = new HashMap<>();
	/**
	 * Same key as mFileReaderMap, mapping to the full path; most handlers do nothing for an arg1
	 * that is absent here.
	 */
	private HashMap<Integer, String> mFilePathMap = new HashMap<>();
	/**
	 * Holds at most one entry, under CHECKER: the reader kept for checking an edit password after
	 * a check step or an accepted open password, used by 283 once the file's entry is already an
	 * OpenFileResult.
	 */
	private HashMap<String, Object> mFileReaderCheckMap = new HashMap<>();

	private static final String CHECKER = "checker";

	/**
	 * Every message is handled on this one thread, so requests for all files run strictly one
	 * after another.
	 */
	private HandlerThread mFileReadThread;
	private Handler mFileReadHandler;
	public Messenger mMessenger = null;
	
	/**
	 * The thread is started before the Handler is built, because HandlerThread.getLooper returns
	 * null for a thread that is not alive.
	 */
	public FileReaderService() {
		System.out.println("-----------onCreate--------- ThreadID: " + Thread.currentThread().getId());
		mFileReadThread = new HandlerThread("file_read");
		mFileReadThread.start();
		// The outer try swallows any exception from a request, so the failure is not thrown out of
		// handleMessage on the looper thread.
		mFileReadHandler = new Handler(mFileReadThread.getLooper()) {
			public void handleMessage(Message message) {
				try {
					switch (message.what) {
					case 260: { // 开始读取文件
						WriteActionLog.onEvent(null, "MESSAGE_OPEN_FILE_BEG", "");
						// A file never registered by onBind, or already released by onUnbind, gets
						// no reply at all.
						if (mFilePathMap.containsKey(message.arg1)) {
							String file_name = mFilePathMap.get(message.arg1);
							switch (message.arg2) {
							case 4:
							case 6:
							// This path needs the CompoundDocumentReader stored by step 277; if it
							// is missing or readMSFile throws ConvertException, the dialog is
							// closed and only a log line is written, with no reply to the client.
							case 5: {  // MS文件
								Object reader = mFileReaderMap.get(message.arg1);
								if (reader instanceof CompoundDocumentReader) {
									try {
										CompoundDocumentReader msReader = (CompoundDocumentReader) reader;
										readMSFile(message, msReader, msReader.getDocumentType());
										// Returning here also skips the closing log event below.
										return;
									} catch (ConvertException e) {
										e.printStackTrace();
									}
								}
								ProgressDialogUtil.Instance().dismissNewDlg();
								Log.e(TAG, "error, readMSFile caused an error!!! File type:" + message.arg2);
								break;
							}
							case 37:
							case 28:
							case 29:
							case 27: { // OOXML文件
								// readOOXMLFile reuses an OoxmlFileReader left by steps 281/286
								// when there is one, and otherwise opens the file from its path.
								readOOXMLFile(message,message.arg2,new File(file_name));
								break;
							}
							case 38: {  //open office文件
								readODFFile(message, new File(file_name));
								break;
							}
							case 24: {
								CompoundDocumentReader msReader = null;
								Object reader = mFileReaderMap.get(message.arg1);
								if (reader instanceof CompoundDocumentReader) {
									msReader = (CompoundDocumentReader) reader;
								}
								// The stored compound reader is passed when present, else null; a
								// missing path becomes an empty File name rather than a null.
								readXLSOLDFile(message, new File(file_name == null ? "" : file_name), msReader);
								return;
							}
							case 40:{ //text文件
								readTextFile(message, new File(file_name));
								break;
							}
							case 8: {
								readHtmlFile(message, new File(file_name));
								break;
							}
							case 7: {
								readRTFFile(message, new File(file_name));
								break;
							}
							case 12: {
								readCSVFile(message, new File(file_name));
								return;
							}
							// The real type is read from the file's content by UotFileReader, not
							// taken from arg2; only a detected 32 is opened, and any other type or
							// any exception reports result 4 with the full path as fileName.
							case 31:
							case 32: {
								try {
									File file = new File(file_name);
									UotFileReader uotFileReader = new UotFileReader(file);
									int type = uotFileReader.getFileType();
									if (type == 32) {
										readUOTFile(message, file, type, uotFileReader);
										return;
									}
								} catch (Exception e) {
								}
								FileHelper.OpenFileResult result = new FileHelper.OpenFileResult();
								result.result = 4;
								result.fileName = file_name;
								reportOpenCrashed(message, result);
								break;
							}
							default:{
								FileHelper.OpenFileResult result = new FileHelper.OpenFileResult();
								result.result = 4;
								if (file_name != null) {
									// Only the last path segment is reported, e.g. "/a/b/c.xyz"
									// gives "c.xyz"; a null path leaves fileName unset.
									result.fileName = file_name.substring(file_name.lastIndexOf("/") + 1);
								}
								reportOpenCrashed(message, result);
							}
							}
						}
						WriteActionLog.onEvent(null, "MESSAGE_OPEN_FILE_BEG end", "");
						break;
					}
					case 279: { // 验证打开密码
						WriteActionLog.onEvent(null, "MESSAGE_OPEN_FILE_VERIFY_OPENPASSWORD", "");
						// obj carries the password typed by the client; if the stored state is
						// neither reader class, nothing is sent back.
						if (mFilePathMap.containsKey(message.arg1) && mFileReaderMap.containsKey(message.arg1)) {
							Object reader = mFileReaderMap.get(message.arg1);
							if (reader instanceof CompoundDocumentReader) {
								//MS类型
								CompoundDocumentReader ms = (CompoundDocumentReader) reader;
								verifyMSOpenPassword(message, ms, (String) message.obj);
							}
							else if (reader instanceof OoxmlFileReader) {
								//OOXML 类型
								OoxmlFileReader ooxmlFileReader = (OoxmlFileReader) reader;
								verifyOOXMLOpenPassword(message, ooxmlFileReader, (String) message.obj);
							}
						}
						break;
					}
					case 283: { // 验证修改密码
						WriteActionLog.onEvent(null, "MESSAGE_OPEN_FILE_VERIFY_EDITPASSWORD", "");
						boolean bRet = false;
						// Successful checks reply on their own (re-posting 260 or sending 292);
						// every other outcome, including a missing entry or an unmatched state,
						// ends in 284 below.
						if (mFilePathMap.containsKey(message.arg1) && mFileReaderMap.containsKey(message.arg1)) {
							Object reader = mFileReaderMap.get(message.arg1);
							if (reader instanceof CompoundDocumentReader) {
								bRet = verifyMSEditPassword(message, (CompoundDocumentReader) reader, (String) message.obj);
							}
							else if (reader instanceof OoxmlFileReader) {
								bRet = verifyOOXMLEditPassword(message, (OoxmlFileReader) reader, (String) message.obj);
							}
							else if (reader instanceof FileHelper.OpenFileResult) {
								Object checker = mFileReaderCheckMap.get(CHECKER);
								if (checker != null && checker instanceof CompoundDocumentReader) {
									bRet = onlyVerifyMSEditPassword(message, (CompoundDocumentReader) checker, (String) message.obj);
									if(bRet) {
										((FileHelper.OpenFileResult)reader).binder.setFilePath((String)message.obj);
									}
								}
								else if (checker != null && checker instanceof OoxmlFileReader) {
									bRet = onLyverifyOOXMLEditPassword(message, (OoxmlFileReader) checker, (String) message.obj);
									if(bRet) {
										((FileHelper.OpenFileResult)reader).binder.setFilePath((String)message.obj);
									}
								}
							}
						}
						if (!bRet) {
							Message newMsg = Message.obtain();
							newMsg.what = 284;
							sendUIMsg(message.replyTo,newMsg);
						}
						break;
					}
					case 277: { // 检查MS文档是否有密码
						WriteActionLog.onEvent(null, "MESSAGE_OPEN_FILE_CHECK_MS_HAS_OPENPASSWORD", "");
						if (mFilePathMap.containsKey(message.arg1)) {
							// Any earlier state for this file is replaced by a fresh compound
							// reader before detection, so step 260 finds this reader.
							CompoundDocumentReader ms = new CompoundDocumentReader();
							mFileReaderMap.remove(message.arg1);
							mFileReaderMap.put(message.arg1, ms);
							try {
								int mstype = checkMSHasPassword(new File(mFilePathMap.get(message.arg1)), ms);
								// Only -999 and -998 stop for a password prompt, keeping this
								// reader as CHECKER and sending 278 for -999 or 282 for -998; any
								// other result goes straight to reading.
								if (mstype == -999 || mstype == -998) {
									if (mFileReaderCheckMap.containsKey(CHECKER)) {
										mFileReaderCheckMap.remove(CHECKER);
									}
									mFileReaderCheckMap.put(CHECKER, ms);
									Message newMsg = Message.obtain();
									newMsg.what = (mstype == -999 ? 278 : 282);
									sendUIMsg(message.replyTo,newMsg);
								}
								else {
									// obtain(message) copies arg1, arg2 and replyTo, so the
									// re-posted 260 sees the same file, type and client.
									Message newMsg = Message.obtain(message);
									newMsg.what = 260;
									sendMessage(newMsg);
								}
							} catch (Exception e) {
								// Load or type failures are reported with the code mapped from the
								// exception and without a file name, since no File is passed.
								FileHelper.OpenFileResult result = new FileHelper.OpenFileResult();
								result.result = FileHelper.getExceptionType(e);
								reportOpenCrashedOrSuccessed(message, result,null);
							} 
						}
						break;
					}
					case 281: { //check OOXML 是否有修改密码
						WriteActionLog.onEvent(null, "MESSAGE_OPEN_FILE_CHECK_OOXML_HAS_EDITPASSWORD", "");
						if (mFilePathMap.containsKey(message.arg1)) {
							String strPath = mFilePathMap.get(message.arg1);
							// Reuses the reader that step 286 stored; when called directly, a new
							// reader is built from the path with no compound container.
							Object obj = mFileReaderMap.get(message.arg1);
							OoxmlFileReader ooxml;
							if (obj instanceof OoxmlFileReader) {
								ooxml = (OoxmlFileReader) obj;
							} else {
								ooxml = new OoxmlFileReader(null,new File(strPath));
								mFileReaderMap.remove(message.arg1);
								mFileReaderMap.put(message.arg1, ooxml);
							}

							if (ooxml.hasEditPassword()) {
								//需要修改密码
								if (mFileReaderCheckMap.containsKey(CHECKER)) {
									mFileReaderCheckMap.remove(CHECKER);
								}
								mFileReaderCheckMap.put(CHECKER, ooxml);
								Message newMsg = Message.obtain();
								newMsg.what = 282;
								sendUIMsg(message.replyTo,newMsg);
							} else {
								Message newMsg = Message.obtain(message);
								newMsg.what = 260;
								sendMessage(newMsg);
							}
						}
						break;
					}
					case 286: { //check OOXML 是否有打开密码
						WriteActionLog.onEvent(null, "MESSAGE_OPEN_FILE_CHECK_OOXML_HAS_OPENPASSWORD", "");
						if (mFilePathMap.containsKey(message.arg1)) {
							CompoundDocumentReader ms = new CompoundDocumentReader();
							try {
								// The file is first loaded as a compound container; only document
								// type 37 continues to the OOXML reader built over it.
								ms.load(new File(mFilePathMap.get(message.arg1)), false);
								int type = ms.getDocumentType();
								if (type == 37) {
									OoxmlFileReader loader = new OoxmlFileReader(ms,ms.file);
									mFileReaderMap.remove(message.arg1);
									mFileReaderMap.put(message.arg1, loader);
									// With no open password the flow moves on to the edit-password
									// check (281); otherwise 278 asks the client for the open
									// password.
									if (loader.isUnencrypted()) {
										Message newMsg = Message.obtain(message);
										newMsg.what = 281;
										sendMessage(newMsg);
									} else {
										Message newMsg = Message.obtain();
										newMsg.what = 278;
										sendUIMsg(message.replyTo,newMsg);
									}
								} else {
									// Any other container type, or a load failure below, closes
									// the container and reports result 4.
									ms.close();
									FileHelper.OpenFileResult result = new FileHelper.OpenFileResult();
									result.result = 4;
									reportOpenCrashedOrSuccessed(message, result,null);
								}
							}
							catch (IOException | ConvertException e) {
								e.printStackTrace();
								ms.close();
								FileHelper.OpenFileResult result = new FileHelper.OpenFileResult();
								result.result = 4;
								reportOpenCrashedOrSuccessed(message, result,null);
							}
						}
						break;
					}
					case 263: { // 后台继续构建剩余内容
						WriteActionLog.onEvent(null, "MESSAGE_OPEN_FILE_BACKGROUND", "");
						Object obj = null;
						if (mFileReaderMap.containsKey(message.arg1)) {
							obj = mFileReaderMap.get(message.arg1);
						}
						// Only a file whose header was already read (an OpenFileResult with reader
						// and binder) can be continued; anything else is dropped without a reply.
						if (obj == null || !(obj instanceof FileHelper.OpenFileResult)) {
							return;
						}
						FileHelper.OpenFileResult result = (FileHelper.OpenFileResult) obj;
						BuildPolicy reader = result.reader;
						if (reader == null || result.binder == null) {
							return;
						}

						int fileType = result.fileType;
						try{
							// Builds one sheet per message using mSheetIndex: with three sheet IDs
							// and index 0, ids[0] is built and the index becomes 1; if
							// buildFilePart returns false the same message is re-posted and the
							// next pass builds ids[1].
							if (fileType == 5 || fileType == 27) {
								// 表格：每次构建一个sheet，未完成时重新投递本消息
								SpreadsheetBook sheetBook = result.binder.getDocumentInfo();
								int[] ids = sheetBook.getSheetIDArray();
								int sheetIndex = result.mSheetIndex;
								int sheetID = 0;
								if (sheetIndex < ids.length) {
									result.mSheetIndex = sheetIndex + 1;
									sheetID = ids[sheetIndex];
									if (!result.reader.buildFilePart(sheetID)) {
										Message dispatchMsg = Message.obtain(message);
										sendMessage(dispatchMsg);
										return;
									}
								}
								// Reached when buildFilePart returns true or the index is already
								// past the last sheet, in which case sheetID stays 0.
								boolean buildAll = result.reader.isBuildAll();
								boolean oldOnHold = false;
								if (buildAll) {
									// Once everything is built the flag is cleared before calc is
									// started, and arg1 tells the client the old value: 1 when it
									// was set, -1 when not.
									oldOnHold = sheetBook.getResetFlag();
									sheetBook.resetFlag(false);
									try {
										((WorkBook) sheetBook).initAndOpenCalc();
									} catch (Exception e) {
									}
								}
								Message newMsg = Message.obtain();
								newMsg.what = (buildAll ? 261 : 265);
								newMsg.obj = sheetID;
								if (buildAll) {
									newMsg.arg1 = oldOnHold ? 1 : -1;  //表示需要恢复刷新
								}
								sendUIMsg(message.replyTo, newMsg);
							}
							else if (fileType == 6 || fileType == 29) {
								// One buildFilePart(3) call per message, with no re-post here; the
								// client learns through 261 or 265 whether all is built.
								reader.buildFilePart(3);
								boolean buildAll = result.reader.isBuildAll();
								Message newMsg = Message.obtain();
								newMsg.what = (buildAll ? 261 : 265);
								sendUIMsg(message.replyTo, newMsg);
							}
							else if (fileType == 4 || fileType == 28 || fileType == 32) {
								// 文字：收到视图对象或全部构建完成后启动视图事件
								boolean hasViewObj = false;
								// A view object sent by the client is kept in result.obj, so later
								// passes still have it after this message's obj is cleared.
								if (message.obj != null) {
									result.obj = message.obj;
									hasViewObj = true;
								}
								reader.buildFilePart(30);
								// The word view is built and its view event started 200 ms later
								// on this thread either on the pass that brings a view object or
								// on the pass that completes the build.
								if (result.reader.isBuildAll() || hasViewObj) {
									DocumentLoader.buildWord(result.reader, result.obj);
									final EWord word = (EWord) result.obj;
									postDelayed(new Runnable() {
										@Override
										public void run() {
											try {
												word.startViewEvent();
											} catch (Exception e) {
												e.printStackTrace();
											}
										}
									}, 200L);
									if (result.reader.isBuildAll()) {
										Message newMsg = Message.obtain();
										newMsg.what = 261;
										sendUIMsg(message.replyTo, newMsg);
										return;
									}
								}
								// The copy is re-posted with obj cleared, so later passes do not
								// rebuild the view until isBuildAll becomes true; the loop ends
								// only through the return above.
								Message dispatchMsg = Message.obtain(message);
								dispatchMsg.obj = null;
								sendMessage(dispatchMsg);
							}
						}
						catch (Exception e) {
							e.printStackTrace();
						}
						break;
					}
					}
				} 
				catch (Exception e) {
				}
			}
		};

		// Clients reach the handler through this Messenger's binder, returned by onBind.
		mMessenger = new Messenger(mFileReadHandler);
		System.out.println("-----------onServiceonCreate---------");
	}

	//检查MS文件是否有密码
	private int checkMSHasPassword(File msFile, CompoundDocumentReader cumDocReader) throws IOException, ConvertException {
		try {
			cumDocReader.load(msFile, false);
			if (cumDocReader.getDocumentType() == -1) {
				cumDocReader.close();
				throw new ConvertException("unknown MS file type", 4);
			}
			int checkResult = cumDocReader.detectType();

			if ((checkResult == -999||checkResult == -998) && SystemConfig.IS_DOCUMENT_CONVERSION) {
				cumDocReader.close();
				return 0;
			}
			return checkResult;
		}
		catch (IOException | ConvertException e) {
			e.printStackTrace();
			// Rethrown after printing so step 277 can report the mapped error code.
			throw e;
		}
	}

	//验证OOXML修改密码
	private boolean onLyverifyOOXMLEditPassword(Message msg, OoxmlFileReader checker, String password) {
		if (checker.verifyEditPassword(password)){
			Message newMsg = Message.obtain();
			newMsg.what = 292;
			sendUIMsg(msg.replyTo,newMsg);
			return true;
		}
		return false;
	}

	//验证MS的修改密码
	private boolean onlyVerifyMSEditPassword(Message msg, CompoundDocumentReader checker, String password) {
		if (checker.verifyPassword(password)) {
			Message newMsg = Message.obtain();
			newMsg.what = 292;
			sendUIMsg(msg.replyTo,newMsg);
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Opens the whole file in one call; any exception becomes a result code through
	 * getExceptionType, and the report adds the file name only on failure.
	 */
	private void readCSVFile(Message message, File file) {
		FileHelper.OpenFileResult result;
		try {
			boolean isLocal = true;
			result = FileHelper.openFileDirectly(file,null, 12, isLocal, null);
		} catch (Exception e) {
			result = new FileHelper.OpenFileResult();
			result.result = FileHelper.getExceptionType(e);
		}
		reportOpenCrashedOrSuccessed(message,result,file);
	}

	/**
	 * Same one-call pattern as readCSVFile, with type 8.
	 */
	private void readHtmlFile(Message message, File file) {
		FileHelper.OpenFileResult result;
		try {
			boolean isLocal = true;
			result = FileHelper.openFileDirectly(file,null, 8, isLocal, null);
		} catch (Exception e) {
			result = new FileHelper.OpenFileResult();
			result.result = FileHelper.getExceptionType(e);
		}
		reportOpenCrashedOrSuccessed(message,result,file);
	}

	/**
	 * A non-empty file only has its header read: the OpenFileResult replaces the reader in
	 * mFileReaderMap so step 263 can build the rest, and 264 hands it to the client; an empty file
	 * is opened in one call and reported as finished.
	 */
	private void readMSFile(Message message, CompoundDocumentReader cdr, int oldFileType) {
		FileHelper.OpenFileResult result = null;
		try {
			boolean isLocal = true;
			if(cdr.file.length() > 0) {
				result = FileHelper.openFileHead(cdr.file, cdr, oldFileType, isLocal,null);
				// For type 4 the first sheet is opened as the view object that step 263 later
				// builds into.
				if (result.fileType == 4) {
					Vector<DoorsSheet> pages = result.binder.getAllSheets();
					if (pages != null && pages.size() > 0) {
						result.obj = WordProcessor.openDocument(pages.get(0));
					}
				}
				if(cdr.getTitle() != null) {
					result.binder.setPassword(cdr.getTitle());
				}
				if (cdr.getPassword() != null) {
					result.binder.setFilePath(cdr.getPassword());
				}
				mFileReaderMap.remove(message.arg1);
				mFileReaderMap.put(message.arg1,result);
				Message newMsg = Message.obtain();
				newMsg.what = 264;
				newMsg.obj = result;
				sendUIMsg(message.replyTo, newMsg);
				return;
			}
			else {
				result = FileHelper.openFileDirectly(cdr.file, cdr,oldFileType,isLocal,null);
			}
		} catch (Exception e) {
			// result is non-null when the failure came after openFileHead, so its partly filled
			// fields are kept with the error code.
			if (result == null) {
				result = new FileHelper.OpenFileResult();
			}
			result.result = FileHelper.getExceptionType(e);
		}
		reportOpenCrashedOrSuccessed(message,result,cdr.file);
	}

	/**
	 * On success the parsed document goes to MainApp and fileType 38 is reported through the
	 * success path; a null document or an exception sends 285 without a file name.
	 */
	private void readODFFile(Message message, File file) {//to open file to view
		FileHelper.OpenFileResult result = new FileHelper.OpenFileResult();
		OdfFileReader odf = new OdfFileReader(file);
		try {
			odf.parse(1);
			if(odf.getDocument() != null) {
				MainApp.getInstance().getODoc(odf.getDocument());
				result.fileType = 38;
				reportOpenCrashedOrSuccessed(message, result,file);
				return;
			}
			result.result = 4;
		} catch (Exception e) {
			result.result = FileHelper.getExceptionType(e);
		}
		Message newMsg = Message.obtain();
		newMsg.what = 285;
		newMsg.obj = result;
		sendUIMsg(message.replyTo, newMsg);
	}
	
	/**
	 * A reader left by steps 281/286 is used to read the structure and first part, and the result
	 * is stored for step 263; with no such reader the file is opened in one call from its path.
	 */
	private FileHelper.OpenFileResult readOOXMLFile(Message message, int flag, File readFile) {
		Object reader = mFileReaderMap.get(message.arg1);
		FileHelper.OpenFileResult result = new FileHelper.OpenFileResult();
		OoxmlFileReader loader = null;
		if (reader instanceof OoxmlFileReader) {
			loader = (OoxmlFileReader) reader;
		}

		if (loader != null) {
			result.fileType = loader.getFileType();
			result.reader = loader;
			try {
				loader.readStructure();
				loader.buildPart(1);
			} catch (Exception e) {
				result.result = FileHelper.getExceptionType(e);
			}
			// endBuild runs even when reading threw, before the binder is inspected.
			loader.endBuild();

			result.binder = loader.getBinder();
			if (result.binder != null) {
				if(loader.hasOpenPassword()) {
					result.binder.setPassword(loader.getOpenPassword());
					// The book name is set to the full registered path, and only when the file had
					// an open password.
					result.binder.setBookName(mFilePathMap.get(message.arg1));
				}

				if(loader.hasEditPassword()) {
					result.binder.setFilePath(loader.getEditPassword());
				}
				FontUtil.initFonts(result.binder);

				result.binder.setDoorsUnit(600001, 1, 18, Boolean.FALSE);
				result.binder.getMainSave().setBinder(result.binder);
				result.binder.setSaveType(17);
			} else {
				// A missing binder is reported as result 3 while the result still replaces the
				// reader in the map.
				result.result = 3;
			}
			mFileReaderMap.remove(message.arg1);
			mFileReaderMap.put(message.arg1,result);
			reportOpenCrashedOrCreateVuew(message,result);
			return result;
		}
		else {
			try {
				result = FileHelper.openFileDirectly(readFile, null,flag, true,null);
			} catch (Exception e) {
				result.result = FileHelper.getExceptionType(e);
			}
			reportOpenCrashedOrSuccessed(message,result,readFile);
			return result;
		}
	}

	private void readRTFFile(Message message, File file) {
		FileHelper.OpenFileResult result;
		try {
			boolean isLocal = true;
			result = FileHelper.openFileDirectly(file,null, 7, isLocal, null);
		} catch (Exception e) {
			result = new FileHelper.OpenFileResult();
			result.result = FileHelper.getExceptionType(e);
		}
		reportOpenCrashedOrSuccessed(message,result,file);
	}

	/**
	 * Files over 1 MiB (1048576 bytes) are rejected with result 5 without being read: 1048577
	 * bytes is refused and exactly 1048576 is read.
	 */
	private void readTextFile(Message message, File file) {
		final int ONE_MG = 1024 * 1024;
		if (file.length() > ONE_MG) {
			FileHelper.OpenFileResult result = new FileHelper.OpenFileResult();
			result.result = 5;
			reportOpenCrashed(message, result);
		}
		else {
			FileHelper.OpenFileResult result;
			try {
				boolean isLocal = true;
				result = FileHelper.openFileDirectly(file,null, 40, isLocal, null);
			} catch (Exception e) {
				result = new FileHelper.OpenFileResult();
				result.result = FileHelper.getExceptionType(e);
			}
			reportOpenCrashedOrSuccessed(message,result,file);
		}
	}

	/**
	 * Mirrors readMSFile: a non-empty file gets only its header read and the result stored for
	 * step 263 (only when openFileHead succeeds), while an empty file is opened in one call.
	 */
	private void readUOTFile(Message message, File readFile,int newFileType, UotFileReader uotFileReader) {
		FileHelper.OpenFileResult result = null;
		long fileSize = readFile.length();
		boolean isLocal = true;
		if (fileSize > 0) {
			try {
				result = FileHelper.openFileHead(readFile,null,newFileType,isLocal,uotFileReader);
				mFileReaderMap.remove(message.arg1);
				mFileReaderMap.put(message.arg1,result);
			} catch (Exception e) {
				if (result == null) {
					result = new FileHelper.OpenFileResult();
				}
				result.result = FileHelper.getExceptionType(e);
			}
			reportOpenCrashedOrCreateVuew(message,result);
		} else {
			try {
				result = FileHelper.openFileDirectly(readFile, null,newFileType,isLocal,uotFileReader);
			} catch (Exception e) {
				result = new FileHelper.OpenFileResult();
				result.result = FileHelper.getExceptionType(e);
			}
			reportOpenCrashedOrSuccessed(message,result,readFile);
		}
	}

	/**
	 * msReader may be null when step 260 found no stored compound reader.
	 */
	private void readXLSOLDFile(Message message, File readFile, CompoundDocumentReader msReader){
		FileHelper.OpenFileResult result;
		try {
			boolean isLocal = true;
			result = FileHelper.openFileDirectly(readFile, msReader, 24, isLocal, null);
		} catch (Exception e) {
			result = new FileHelper.OpenFileResult();
			result.result = FileHelper.getExceptionType(e);
		}
		reportOpenCrashedOrSuccessed(message,result,readFile);
	}

	/**
	 * Always sends 285, leaving fileName as the caller set it.
	 */
	private void reportOpenCrashed(Message reqMsg,FileHelper.OpenFileResult result) {
		Message newMsg = Message.obtain();
		newMsg.what = 285;
		newMsg.obj = result;
		sendUIMsg(reqMsg.replyTo, newMsg);
	}

	/**
	 * Result 0 sends 264 so the client builds a view from the partial result; any other code sends
	 * 285.
	 */
	private void reportOpenCrashedOrCreateVuew(Message reqMsg,FileHelper.OpenFileResult result) {
		Message newMsg = Message.obtain();
		newMsg.what = (result.result == 0? 264 : 285);
		newMsg.obj = result;
		sendUIMsg(reqMsg.replyTo, newMsg);
	}

	/**
	 * Result 0 sends 256 and any other code 285; on failure fileName is overwritten with the
	 * file's last name component when a File is given.
	 */
	private void reportOpenCrashedOrSuccessed(Message reqMsg,FileHelper.OpenFileResult result,File parent) {
		int ret = result.result;
		if(ret != 0 && parent != null) {
			result.fileName = parent.getName();
		}
		Message newMsg = Message.obtain();
		newMsg.what = (ret != 0? 285 : 256);
		newMsg.obj = result;
		sendUIMsg(reqMsg.replyTo,newMsg);
	}

	/**
	 * A RemoteException from a client that is gone is printed and the message dropped.
	 */
	private void sendUIMsg(Messenger send,Message newMsg) {
		try {
			send.send(newMsg);
		} catch (RemoteException e) {
			e.printStackTrace();
		}
	}

	//验证/修改 修改密码
	private boolean verifyMSEditPassword(Message message,CompoundDocumentReader ms, String password) {
		if (ms.verifyPassword(password))
		{
			Message reopenMsg = Message.obtain(message);
			reopenMsg.what = 260;
			mFileReadHandler.sendMessage(reopenMsg);
			return true;
		}
		return false;
	}

	//验证/修改 修改密码  MESSAGE_OPEN_FILE_VERIFY_OPENPASSWORD
	private void verifyMSOpenPassword(Message message,CompoundDocumentReader ms, String password) {
		try{
			if (ms != null && password != null && password.length() > 0
					&& ms.checkPassword(password)) {
				Message newMsg = Message.obtain();
				newMsg.what = 291;
				sendUIMsg(message.replyTo, newMsg);

				ms.saveAs(password);
				if (ms.hasText())
				{
					newMsg = Message.obtain();
					newMsg.what = 282;
					sendUIMsg(message.replyTo, newMsg);
				} else {
					Message reopenMsg = Message.obtain(message);
					reopenMsg.what = 260;
					mFileReadHandler.sendMessage(reopenMsg); //call again
				}

				return;//密码正确的情况
			}
		}
		catch (IOException | ConvertException e){
			// An IOException or ConvertException also falls through to 280.
			e.printStackTrace();
		}

		Message newMsg = Message.obtain();
		newMsg.what = 280;
		sendUIMsg(message.replyTo, newMsg);
	}

	//验证/修改 修改密码 OOXML
	private boolean verifyOOXMLEditPassword(Message message,OoxmlFileReader loader, String password) {
		if (loader.verifyEditPassword(password))
		{
			Message reopenMsg = Message.obtain(message);
			reopenMsg.what = 260;
			mFileReadHandler.sendMessage(reopenMsg);
			return true;
		}
		return false;
	}

	//验证/修改 修改密码 OOXML
	private void verifyOOXMLOpenPassword(Message message,OoxmlFileReader loader, String password) {
		if (loader != null && password != null && password.length() > 0 &&
				loader.verifyOpenPassword(password))
		{
			//密码正确 做以下
			Message newMsg = Message.obtain();
			newMsg.what = 291;
			sendUIMsg(message.replyTo, newMsg);

			loader.setOpenPassword(password);
			// If an edit password exists the loader becomes CHECKER and 282 asks for it; otherwise
			// reading starts at once through 260, skipping step 281.
			if(loader.hasEditPassword()) { //走修改密码

				if (mFileReaderCheckMap.containsKey(CHECKER)) {
					mFileReaderCheckMap.remove(CHECKER);
				}
				mFileReaderCheckMap.put(CHECKER, loader);

				newMsg = Message.obtain();
				newMsg.what = 282;
				sendUIMsg(message.replyTo, newMsg);
			} else {
				Message reopenMsg = Message.obtain(message);
				reopenMsg.what = 260;
				mFileReadHandler.sendMessage(reopenMsg); //call again
			}
			return; //密码正确的情况
		}

		//密码错误的情况
		Message newMsg = Message.obtain();
		newMsg.what = 280;
		sendUIMsg(message.replyTo, newMsg);
	}

	/**
	 * Registers the path only when the file exists, keyed by its hashCode with a null state; the
	 * Messenger binder is returned either way, and binding the same path again resets its state to
	 * null.
	 */
	public IBinder onBind(String file_name) {
		if (file_name != null) {
			File file = file_name != null ? new File(file_name) : null;
			if (file != null && file.exists()) {
				mFileReaderMap.put(file_name.hashCode(), null);
				mFilePathMap.put(file_name.hashCode(), file_name);
			}
		}
		System.out.println("-----------onBind--------- ThreadID: " + Thread.currentThread().getId());
		return mMessenger.getBinder();
	}

	/**
	 * Readers are released first, then pending messages (including a delayed view-event runnable)
	 * are dropped, then the thread quits; exceptions are ignored.
	 */
	public void onDestroy() {
		try {
			onUnbind(null);

			if (mFileReadHandler != null) {
				mFileReadHandler.removeCallbacksAndMessages(null);
				mFileReadHandler = null;
			}

			if (mFileReadThread != null) {
				mFileReadThread.quit();
				mFileReadThread = null;
			}
		}
		catch (Exception e) {

		}
	}

	/**
	 * For each registered path the state entry is removed, disposing an OpenFileResult's reader or
	 * closing a compound reader; other states are only removed. The path map is then cleared, so
	 * later requests for these files get no reply, and true is returned.
	 */
	public boolean onUnbind(Intent intent) {
		System.out.println("-----------onUnbind begin---------");

		if(mFilePathMap != null && mFilePathMap.values() != null) {
			Iterator<String> readIterator = mFilePathMap.values().iterator();
			while (readIterator.hasNext()) {
				String file_name = readIterator.next();
				if (file_name != null && mFileReaderMap.containsKey(file_name.hashCode())) {
					Object obj = mFileReaderMap.remove(file_name.hashCode());
					if(obj instanceof FileHelper.OpenFileResult) {
						FileHelper.OpenFileResult ofr = (FileHelper.OpenFileResult)obj;
						if(ofr.reader != null) {
							ofr.reader.buildDispos();
							ofr.reader = null;
						}
					}
					else if (obj instanceof CompoundDocumentReader) { //ms 释放
						CompoundDocumentReader release = (CompoundDocumentReader) obj;
						if (release != null) {
							release.close();
						}
					}
				}
			}
			mFilePathMap.clear();
		}
		System.out.println("-----------onUnbind end---------");
		return true;
	}
}
