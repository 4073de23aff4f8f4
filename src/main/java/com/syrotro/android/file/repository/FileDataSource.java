/*
 * Declares the app's file operations: copying, moving, renaming and deleting local files together
 * with their open and star records, querying and deleting MediaStore rows, starting media scans,
 * storing and reading opened text-file info, and copying bundled assets. Integer results are
 * counts or status codes whose meaning FileDataSourceImpl defines.
 */
package com.syrotro.android.file.repository;

import android.content.Context;

import com.syrotro.android.file.object.dao.OpenTxtFileInfo;

import java.io.File;
import java.util.List;
import java.util.Vector;

public interface FileDataSource {
	/**
	 * FileDataSourceImpl returns a count of copied entries, or -1 when a file name already exists
	 * in the destination.
	 */
	int copyDirectoryData(List<File> fromFiles, File toDirectory);
	
	boolean copyFileData(String fromPath, String toDir);
	
	boolean deleteFileData(File source);
	
	boolean deleteFileData(File source, boolean hideFileControl);
	
	int deleteFileDatas(List<File> sourceFiles);
	
	int deleteMediaStoreData(Context context, String docFilePath);
	
	int deleteTxtFileInfo(String fileName);
	
	Vector<String> getFileFromMediastore(Context context, int globalFileFilter);
	
	Vector<String> getFileWithTextFromMediastore(Context context, String keyword);
	
	OpenTxtFileInfo getOpenedTxtFileInfo(String lastTxtPath);
	
	List<OpenTxtFileInfo> getOpenedTxtFiles();
	
	boolean moveFileData(List<File> fromFiles, File targetDirectory);
	
	boolean newFolderData(String filePath, String folderName);
	
	void refreshMediaStoreScanner(Context context, String path);
	
	int renameFileData(File source, File target);
	
	void save(OpenTxtFileInfo openTxtFileInfo);
	
	boolean copyAssetsToDst(Context context, String srcPath, String dstPath);
}
