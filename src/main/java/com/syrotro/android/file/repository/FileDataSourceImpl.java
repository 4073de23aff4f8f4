/*
 * Carries out local file operations and MediaStore queries for FileDataSource, shared through a
 * lazily created singleton. Copy, move, rename and delete work on java.io.File. Move and delete
 * also rewrite or remove the open and star records that FileRecordRepository keys by path, so
 * those records follow the files. Local deletion goes through doDeleteLocalFile, which in beta
 * builds moves files into the app recycle bin. Opened text-file state is kept as OpenTxtFileInfo
 * rows through LitePal, matched on the fileName column. MediaStore lookups first request a scan of
 * external storage, then query by path pattern and check each row against the real file.
 */
package com.syrotro.android.file.repository;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.media.MediaScannerConnection;
import android.os.Environment;
import android.provider.MediaStore;

import androidx.annotation.NonNull;

import com.google.gson.Gson;
import com.syrotro.android.file.BaseFileConfig;
import com.syrotro.android.file.object.dao.OpenTxtFileInfo;
import com.syrotro.architecture.BuildConfig;
import com.syrotro.architecture.tools.Loger;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import org.litepal.LitePal;

/**
 * 文件实现类<br/>
 * <br/>
 */
public class FileDataSourceImpl implements FileDataSource {
	
	/**
	 * Selectors for getFileFromMediastore: 1 picks .doc/.docx, 2 .xls/.xlsx, 3 .ppt/.pptx, 4 all
	 * of those plus .pdf, and 5 .pdf. They are instance fields, so reading them needs an instance.
	 */
	public final int GETFILE_WP = 1;
	public final int GETFILE_SS = 2;
	public final int GETFILE_PG = 3;
	public final int GETFILE_ALL = 4;
	public final int GETFILE_PDF = 5;
	
	/**
	 * Passed as the MIME type list to each scanFile call here; it is null.
	 */
	private final String[] mimeTypes = null;
	
	public FileDataSourceImpl() {
	}
	
	/**
	 * Keeps the file name inside the recycle bin folder; a file already there with that name is
	 * replaced, because moveFileToFile deletes the target first.
	 */
	private void deleteFileToRecycleBin(File file) {
		
		File recyclePath = new File(BaseFileConfig.getAppRecycleBinDataPath()
				+ File.separator + file.getName());
		
		moveFileToFile(file, recyclePath);
	}
	
	/**
	 * Beta builds move the file to the recycle bin; other builds remove it with File.delete.
	 */
	private void doDeleteLocalFile(File file) {
		if (BuildConfig.BETA_VERSION) {
			deleteFileToRecycleBin(file);
		} else {
			file.delete();
		}
	}
	
	public static FileDataSourceImpl getInstance() {
		return InstanceHolder.INSTANCE;
	}
	
	/**
	 * Moves by copying bytes in 8 KB chunks and then deleting the source. Returns 0 when the copy
	 * completes and 1 on IOException; in that case the source has not been deleted and the target
	 * may be partly written.
	 */
	private int moveFileToFile(@NonNull File source, @NonNull File target) {
		if (target.exists()) {
			target.delete();
		}
		
		try {
			target.createNewFile();
			FileInputStream inStream = new FileInputStream(source);
			FileOutputStream outStream = new FileOutputStream(target);
			byte[] filebyte = new byte[8 * 1024];
			int byteread = 0;
			while ((byteread = inStream.read(filebyte)) != -1) {
				outStream.write(filebyte, 0, byteread);
			}
			inStream.close();
			outStream.close();
			// The source is deleted only after both streams are closed, so a copy that failed part
			// way leaves the original in place.
			source.delete();
			return 0;
		} catch (IOException e) {
			e.printStackTrace();
			return 1;
		}
	}
	
	@Override
	public boolean copyAssetsToDst(Context context, String assetsDir, String dstDir) {
		try {
			
			String[] fileNames = context.getAssets().list(assetsDir);
			if (fileNames.length > 0) {
				File file = new File(dstDir);
				if (!file.exists()) {
					file.mkdirs();
				}
				for (String fileName : fileNames) {
					// An empty assetsDir stands for the assets root, so child names are used as
					// they are. For example, root entry "fonts" recurses as "fonts" into
					// dst/fonts, and its entries then become "fonts/<name>".
					if (!assetsDir.equals("")) { // assets 文件夹下的目录
						copyAssetsToDst(context, assetsDir + File.separator + fileName, dstDir + File.separator + fileName);
					} else { // assets 文件夹
						copyAssetsToDst(context, fileName, dstDir + File.separator + fileName);
					}
				}
			} else { // assets 文件夹下的文件
				File file = new File(dstDir);
				try (InputStream is = context.getResources().getAssets().open(assetsDir);
						FileOutputStream fos = new FileOutputStream(file)) {
					byte[] buffer = new byte[1024];
					int byteCount;
					// Copies until read reports no more bytes.
					while ((byteCount = is.read(buffer)) > 0) {
						fos.write(buffer, 0, byteCount);
					}
					fos.flush();
					is.close();
					fos.close();
				}
			}
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}
	
	@Override
	public int copyDirectoryData(List<File> fromFiles, File toDirectory) {
		int flag = 0;
		for (int i = 0; i < fromFiles.size(); i++) {
			File fromFile = fromFiles.get(i);
			if (!fromFile.exists())
				continue;
			String newFilePath = toDirectory.getAbsolutePath() + "/" + fromFile.getName();
			File newFile = new File(newFilePath);
			if (fromFile.isDirectory()) {
				if (!newFile.exists()) {
					newFile.mkdirs();
				}
				File[] subFiles = fromFile.listFiles();
				for (File subFile : subFiles) {
					if (subFile.isDirectory()) {
						List<File> subList = new ArrayList<File>();
						subList.add(subFile);
						// A one-element list lets the same method create and fill the subfolder
						// under newFile.
						copyDirectoryData(subList, newFile);
					} else {
						copyFileData(subFile.getPath(), newFile.getAbsolutePath());
					}
					flag++;
				}
			} else {
				if (new File(newFilePath).exists()) {
					return -1;
				}
				copyFileData(fromFile.getAbsolutePath(), toDirectory.getAbsolutePath());
				flag++;
			}
		}
		return flag;
	}
	
	@Override
	public boolean copyFileData(String fromPath, String toDir) {
		try {
			File f1 = new File(fromPath);
			File f3 = new File(toDir);
			File f2 = new File(toDir, f1.getName());
			
			if (!f3.exists()) {
				f3.mkdirs();
			}
			
			try (FileInputStream inStream = new FileInputStream(f1);
					FileOutputStream outStream = new FileOutputStream(f2)) {
				byte[] filebyte = new byte[1024];
				f1.length();
				int byteread = 0;
				while ((byteread = inStream.read(filebyte)) != -1) {
					outStream.write(filebyte, 0, byteread);
				}
				inStream.close();
				outStream.close();
			}
			return true;
		} catch (Exception e) {
			return false;
		}
	}
	
	/**
	 * 删除打开和收藏记录，不删除本地文件
	 */
	@Override
	public boolean deleteFileData(File source) {
		return deleteFileData(source, false);
	}
	
	@Override
	public boolean deleteFileData(File source, boolean hideFileControl) {
		
		if (!source.exists()) {
			return true;
		}
		if (source.isFile()) {
			if (hideFileControl) {
				doDeleteLocalFile(source);
			}
		} else if (!source.isDirectory()) {
			return false;
		} else {
			
			// A null listing, as for an unreadable folder, is handled like an empty one.
			File[] subFiles = source.listFiles();
			if (subFiles == null || subFiles.length == 0) {
				if (hideFileControl) {
					doDeleteLocalFile(source);
				}
			} else {
				for (File i : subFiles) {
					// Children go through the same flag, so their files are removed along with
					// their records when the flag is set.
					deleteFileData(i, hideFileControl);
				}
				
				// The folder is removed only after its children, so it is already empty when
				// File.delete runs, which directories need.
				if (hideFileControl) {
					doDeleteLocalFile(source);
				}
			}
		}
		
		// Records are removed by exact path string; the records of a folder's children are removed
		// by the recursive calls.
		FileRecordRepository.getInstance().deleteOpenRecord(source.getPath());
		FileRecordRepository.getInstance().deleteStarRecord(source.getPath());
		
		return true;
	}
	
	/**
	 * 多个文件删除打开和收藏记录
	 */
	@Override
	public int deleteFileDatas(List<File> sourceFiles) {
		int num = 0;
		
		for (File source : sourceFiles) {
			if (deleteFileData(source)) {
				num++;
			}
		}
		return num;
	}
	
	@Override
	public int deleteMediaStoreData(Context context, String docFilePath) {
		return context.getContentResolver().delete(MediaStore.Files.getContentUri("external"), MediaStore.Files.FileColumns.DATA
				+ "= ?", new String[]{docFilePath});
	}
	
	@Override
	public int deleteTxtFileInfo(String filePath) {
		try {
			return LitePal.deleteAll(OpenTxtFileInfo.class, "fileName = ?", filePath);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return 0;
	}
	
	@Override
	public Vector<String> getFileFromMediastore(final Context context, int type) {
		final ContentResolver contentResolver = context.getContentResolver();
		
		String filePath = Environment.getExternalStorageDirectory().getAbsolutePath();
		refreshMediaStoreScanner(context, filePath);
		
		Vector<String> files = new Vector<>();
		String[] fields = {MediaStore.Files.FileColumns.DATA};
		String selection = "";
		// The SQL pre-filter uses substring LIKE patterns, so '%.doc%' also takes .docx. Any other
		// type leaves the selection empty, the query applies no WHERE clause, and the loop below
		// adds nothing, so the result is an empty vector.
		if (type == GETFILE_ALL) {
			selection = MediaStore.Files.FileColumns.DATA
					+ " LIKE '%.doc%' or "
					+ MediaStore.Files.FileColumns.DATA + " LIKE '%.ppt%' or "
					+ MediaStore.Files.FileColumns.DATA + " LIKE '%.xls%' or "
					+ MediaStore.Files.FileColumns.DATA + " LIKE '%.pdf%'";
		} else if (type == GETFILE_WP) {
			selection = MediaStore.Files.FileColumns.DATA + " LIKE '%.doc%'";
		} else if (type == GETFILE_PG) {
			selection = MediaStore.Files.FileColumns.DATA + " LIKE '%.ppt%'";
		} else if (type == GETFILE_SS) {
			selection = MediaStore.Files.FileColumns.DATA + " LIKE '%.xls%'";
		} else if (type == GETFILE_PDF) {
			selection = MediaStore.Files.FileColumns.DATA + " LIKE '%.pdf%'";
		}
		// Newest first, so the returned vector keeps that order.
		String sortOrder = MediaStore.Files.FileColumns.DATE_MODIFIED + " desc";
		final Cursor cursor = contentResolver.query(MediaStore.Files.getContentUri("external"), fields, selection, null, sortOrder);
		
		String filename;
		// Each row is checked again by exact suffix on the lower-cased path and must be an
		// existing, non-empty regular file. For example, "/sd/a.doc.bak" passes the LIKE pattern
		// but fails the suffix test, while "/sd/A.DOCX" passes.
		while (cursor.moveToNext()) {
			filename = cursor.getString(cursor.getColumnIndex(MediaStore.Files.FileColumns.DATA));
			final String lowerCase = filename.toLowerCase();
			final File file = new File(filename);
			if (type == GETFILE_WP) {
				if (lowerCase.endsWith(".doc") || lowerCase.endsWith(".docx")) {
					if (file.exists() && !file.isDirectory() && file.length() > 0) {
						files.add(filename);
					}
				}
			} else if (type == GETFILE_SS) {
				if (lowerCase.endsWith(".xls") || lowerCase.endsWith(".xlsx")) {
					if (file.exists() && !file.isDirectory() && file.length() > 0) {
						files.add(filename);
					}
				}
			} else if (type == GETFILE_PG) {
				if (lowerCase.endsWith(".ppt") || lowerCase.endsWith(".pptx")) {
					if (file.exists() && !file.isDirectory() && file.length() > 0) {
						files.add(filename);
					}
				}
			} else if (type == GETFILE_PDF) {
				if (lowerCase.endsWith(".pdf")) {
					if (file.exists() && !file.isDirectory() && file.length() > 0) {
						files.add(filename);
					}
				}
			} else if (type == GETFILE_ALL) {
				if (lowerCase.endsWith(".doc")
						|| lowerCase.endsWith(".docx")
						|| lowerCase.endsWith(".xls")
						|| lowerCase.endsWith(".xlsx")
						|| lowerCase.endsWith(".ppt")
						|| lowerCase.endsWith(".pptx")
						|| lowerCase.endsWith(".pdf")) {
					if (file.exists() && !file.isDirectory() && file.length() > 0) {
						files.add(filename);
					}
				}
			}
		}
		cursor.close();
		return files;
	}
	
	@Override
	public Vector<String> getFileWithTextFromMediastore(Context context, String text) {
		
		final ContentResolver contentResolver = context.getContentResolver();
		// 获取SD卡
		String filePath = Environment.getExternalStorageDirectory()
				.getAbsolutePath();
		MediaScannerConnection.scanFile(context, new String[]{filePath},
				mimeTypes, null);// 扫描SD卡文件，添加到contentProvider的数据库中
		// 文件信息元组
		Vector<String> files = new Vector<>();
		// 获取的列
		String[] fields = {
				MediaStore.Files.FileColumns.DATA,
				MediaStore.Files.FileColumns.TITLE,
				MediaStore.Files.FileColumns.MIME_TYPE,
				MediaStore.Files.FileColumns.SIZE,
				MediaStore.Files.FileColumns.DATE_MODIFIED
		};
		// 查询语句：查询文件
		String selection = "(" + MediaStore.Files.FileColumns.DATA
				+ " LIKE '%.doc%' or "
				+ MediaStore.Files.FileColumns.DATA + " LIKE '%.ppt%' or "
				+ MediaStore.Files.FileColumns.DATA + " LIKE '%.xls%' or "
				+ MediaStore.Files.FileColumns.DATA + " LIKE '%.pdf%')" + " and (" +
				MediaStore.Files.FileColumns.DATA + " LIKE ?" + ")";
		// The text goes in as a bound argument, so quotes inside it cannot break the SQL. It is
		// matched against the whole path as given, untrimmed.
		String[] selectionArgs = new String[]{"%" + text + "%"};
		// 排序：按日期倒叙
		String sortOrder = MediaStore.Files.FileColumns.DATE_MODIFIED + " desc";
		// 执行查询
		final Cursor cursor = contentResolver.query(
				MediaStore.Files.getContentUri("external"),
				fields, selection, selectionArgs, sortOrder);
		
		while (cursor.moveToNext()) {
			final String position = cursor.getString(cursor.getColumnIndex(MediaStore.Files.FileColumns.DATA));
			final String fileSize = cursor.getString(cursor.getColumnIndex(MediaStore.Files.FileColumns.SIZE));
			final String lowerCase = position.toLowerCase();
			if (lowerCase.endsWith(".doc") || lowerCase.endsWith(".docx") || lowerCase.endsWith(".xls") || lowerCase.endsWith(".xlsx") || lowerCase.endsWith(".ppt") || lowerCase.endsWith(".pptx") || lowerCase.endsWith(".pdf")) {
				final File file = new File(position);
				// The SIZE column is read as a string and parsed as a number.
				if (file.exists() && !file.isDirectory() && new Long(fileSize) > 0) {
					final String fileName = file.getName();
					// The query matched the full path, folders included; this check keeps only
					// names that contain the text. With text "plan", "/plan/a.doc" is returned by
					// the query but dropped here.
					if (fileName.toLowerCase().contains(text.toLowerCase().trim())) {
						files.add(position);
					}
				}
			}
		}
		cursor.close();
		return files;
	}
	
	
	@Override
	public OpenTxtFileInfo getOpenedTxtFileInfo(String lastTxtPath) {
		try {
			Loger.e("OpenTxtFileInfo:");
			final List<OpenTxtFileInfo> openTxtFileInfoList = LitePal.where("fileName = ?", lastTxtPath).find(OpenTxtFileInfo.class);
			if (openTxtFileInfoList.isEmpty()) {
				Loger.e("isEmpty");
				return null;
			}
			Loger.e("openTxtFileInfo size :" + openTxtFileInfoList.size());
			final OpenTxtFileInfo openTxtFileInfo = openTxtFileInfoList.get(0);
			Loger.e("info:" + new Gson().toJson(openTxtFileInfo));
			return openTxtFileInfo;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}
	
	@Override
	public List<OpenTxtFileInfo> getOpenedTxtFiles() {
		try {
			return LitePal.findAll(OpenTxtFileInfo.class);
		} catch (Exception e) {
			e.printStackTrace();
			return new ArrayList<>();
		}
	}
	
	@Override
	public boolean moveFileData(List<File> fromFiles, File target) {
		boolean moved = true;
		
		for (int j = 0; j < fromFiles.size(); j++) {
			//移动收藏
			File from = fromFiles.get(j);
			File to = new File(target.getAbsolutePath() + "/" + fromFiles.get(j).getName());
			if (renameFileData(from, to) != 0) {
				moved = false;
			} else {
				ContentValues values;
				
				values = new ContentValues();
				values.put("displayPath", to.getAbsolutePath());
				values.put("name", fromFiles.get(j).getName());
				FileRecordRepository.getInstance().updateStarData(values, from.getAbsolutePath());
				
				//移动文件打开记录
				values = new ContentValues();
				values.put("displayPath", to.getAbsolutePath());
				values.put("name", fromFiles.get(j).getName());
				FileRecordRepository.getInstance().updateOpenData(values, from.getAbsolutePath());
				
			}
			
		}
		return moved;
	}
	
	@Override
	public boolean newFolderData(String dirPath, String folderName) {
		File newPath = new File(dirPath + "/" + folderName);
		
		if (!newPath.exists()) {
			if (newPath.mkdirs()) {
				return true;
			}
		}
		return false;
	}
	
	/**
	 * 刷新文件
	 */
	@Override
	public void refreshMediaStoreScanner(Context context, String FilePath) {
		MediaScannerConnection.scanFile(context, new String[]{FilePath},
				mimeTypes, null);
	}
	
	/**
	 * 刷新文件
	 */
	public void refreshMediaStoreScanner(Context context, String FilePath, MediaScannerConnection.OnScanCompletedListener onScanCompletedListener) {
		MediaScannerConnection.scanFile(context, new String[]{FilePath},
				mimeTypes, onScanCompletedListener);
	}
	
	@Override
	public int renameFileData(File source, File target) {
		
		if (target != null) {
			
			File newPath = new File(target.getAbsolutePath());
			if (newPath.exists()) {
				return 2;
			}
			if (!source.renameTo(target)) {
				return 1;
			}
			
			return 0;
		}
		return 1;
	}
	
	/**
	 * Moves the file to MY_FOLDER_PATH under its own name, replacing any file of that name there.
	 */
	public void restoreFileFromRecycleBin(File file) {
		
		File recyclePath = new File(BaseFileConfig.MY_FOLDER_PATH
				+ File.separator + file.getName());
		
		moveFileToFile(file, recyclePath);
	}
	
	@Override
	public void save(OpenTxtFileInfo openTxtFileInfo) {
		try {
			openTxtFileInfo.save();
		} catch (Exception e) {
		}
	}
	
	//静态内部类
	private static class InstanceHolder {
		/**
		 * The holder class is initialised on the first getInstance call, and JVM class
		 * initialisation creates the instance once even under concurrent calls.
		 */
		private final static FileDataSourceImpl INSTANCE = new FileDataSourceImpl();
	}
}
