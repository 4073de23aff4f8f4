/*
 * Static helpers for ordering lists and arrays of File and for locating storage paths. The sorting
 * helpers put directories ahead of files and differ in the secondary order: locale collation, File
 * natural order, the existing order, or newest modification time. The path helpers wrap
 * StoragePaths and the StorageManager volume list.
 */
package com.syrotro;

import android.content.Context;
import android.os.storage.StorageManager;

import app.util.StoragePaths;

import java.io.File;
import java.lang.reflect.Method;
import java.text.CollationKey;
import java.text.Collator;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.Vector;

public class FileManagerUtility {

	/**
	 * Sorts the list in place by Chinese-locale collation of the names, then moves directories
	 * ahead of files. The partition copies keep the collated order within each group.
	 */
	public static void FileSortUpNameList(List<File> fileList) {
		Collections.sort(fileList, new Comparator<File>() {
			private Collator collator = Collator.getInstance(Locale.CHINA);

			public int compare(File file, File newFile) {
				CollationKey key1 = collator.getCollationKey(file.getName());
				CollationKey key2 = collator.getCollationKey(newFile.getName());

				return key1.compareTo(key2);
			}

		});

		List<File> dircList = new ArrayList<File>();
		List<File> noDircList = new ArrayList<File>();
		for (int i = 0; i < fileList.size(); i++) {
			if (fileList.get(i).isDirectory())
				dircList.add(fileList.get(i));
			else
				noDircList.add(fileList.get(i));
		}
		fileList.clear();
		fileList.addAll(dircList);
		fileList.addAll(noDircList);

	}

	/**
	 * Keeps only the entries whose path equals a mounted volume path and sorts them by path. If
	 * the volume list is unavailable, the input array is returned unchanged.
	 */
	private static File[] filtMount(Context context, File[] files) {
		String[] vols = getVolumePaths(context);
		if (vols != null) {
			ArrayList<File> filtedFiles = new ArrayList<File>();
			for (File f : files) {
				for (String s : vols) {
					if (f.getPath().equals(s)) {
						filtedFiles.add(f);
						break;
					}
				}
			}
			File[] r = new File[filtedFiles.size()];
			filtedFiles.toArray(r);
			Arrays.sort(r);
			return r;
		} else {
			return files;
		}
	}

	public static String getDefaultPath(Context context) {
		return StoragePaths.getStorageRoot();

	}//getDefaultPath()

	/**
	 * Calls StorageManager.getVolumePaths through reflection. Any failure is swallowed and null is
	 * returned, which filtMount treats as "no filtering".
	 */
	private static String[] getVolumePaths(Context context) {
		String[] volumePaths = null;
		try {
			StorageManager storageManager = (StorageManager) context.getSystemService(Context.STORAGE_SERVICE);
			Method methodGetVolumePaths = StorageManager.class.getMethod("getVolumePaths");
			volumePaths = (String[]) methodGetVolumePaths.invoke(storageManager);
		} catch (Exception e) {
		}
		return volumePaths;
	}

	public static File[] pathsToFileArray(String[] paths) {
		File[] r = new File[paths.length];
		for (int i = 0, len = paths.length; i < len; i++)
			r[i] = new File(paths[i]);
		return r;
	}

	public static void sortDirs(File[] files) {
		// go through the list, sort alphabetically
		Arrays.sort(files);
	}

	/**
	 * Directories come before files. Two entries of the same kind fall back to File.compareTo,
	 * which on Unix-like systems orders paths case-sensitively, so "B" comes before "a".
	 */
	public static void sortFiles(File[] files) {
		if (files == null || files.length == 0)
			return;
		// directories first, then sort alphabetically
		Arrays.sort(files, new Comparator<File>() {
			public int compare(File a, File b) {
				if (a.isDirectory() && b.isFile()) {
					return -1;
				}
				if (a.isFile() && b.isDirectory()) {
					return 1;
				}
				return a.compareTo(b);
			}
		});
	}

	// move files behind directories, then sort
	public static void sortFilesByDir(File[] files) {
		if (files == null)
			return;
		// Each pass swaps every file with its right neighbour, pushing files toward the end;
		// sortFiles then fixes the final order.
		for (int i = 1; i < files.length; i++)
			for (int j = 0; j < files.length - i; j++) {
				if (files[j].isFile()) {
					File t = files[j];
					files[j] = files[j + 1];
					files[j + 1] = t;
				}
			}
		sortFiles(files);
	}

	// put directories ahead of files
	public static void sortFileslistByDir(ArrayList<File> list) {
		if (list == null)
			return;
		// Collections.sort is stable, so entries keep their existing relative order within the
		// directory group and within the file group.
		Collections.sort(list, new Comparator<File>() {
			public int compare(File a, File b) {
				if ((!a.isDirectory()) && b.isDirectory())
					return 1;
				if (a.isDirectory() && (!b.isDirectory()))
					return -1;
				return 0;
			}
		});
	}

	public static File[] vectorToFileArray(Vector<String> v) {
		File[] file = new File[v.size()];
		for (int i = 0; i < v.size(); i++) {
			file[i] = new File(v.get(i));
		}
		return file;
	}


	/**
	 * Orders entries newest first by lastModified and returns 0 for equal times; objects that are
	 * not File throw ClassCastException.
	 */
	static class compratorByLastModify implements Comparator {
		public int compare(final Object object1, final Object object2) {
			File file1 = (File) object1;
			File file2 = (File) object2;
			long diff = file1.lastModified() - file2.lastModified();
			if (diff > 0)
				return -1;
			else if (diff == 0)
				return 0;
			else
				return 1;
		}

		@Override
		public boolean equals(Object obj) {
			return true;
		}
	}

}
