/*
 * Computes the app's storage locations. These are a storage root on external storage with
 * fallbacks, and a set of fixed directories under the app's external cache directory. The static
 * fields are filled when the class loads, so the application instance and its cache directory must
 * be reachable by then. getPathByType maps a type number to a path that is cached on first use,
 * and for most types it creates the directory through ensureDirectory before returning it.
 */
package app.util;

import android.os.Environment;

import emo.main.OfficeBaseApplication;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;

public class StoragePaths {

	private static String rootPath;
	private static String picturesPath;
	private static String documentsPath;
	private static String musicPath;
	private static String videoPath;
	private static String notePath;
	private static String cloudTempPath;
	private static String userHomePath;
	private static final String[] fallbackRoots = {"/sdcard", "/mnt/sdcard", "/flash", "/mnt/flash", "/udisk"};
	/**
	 * Computed once when the class loads; later changes to storage are not picked up.
	 */
	public static String fontsDir = getStorageRoot() + "/AppFiles/Fonts/";
	/** The storage root (see getStorageRoot) under the name the settings read it by. */
	public static String rootDirectory = getStorageRoot();
	public static String cacheRoot = OfficeBaseApplication.getInstance().getExternalCacheDir().getPath();
	public static final String yozoOfficeDir = cacheRoot + File.separatorChar + "Yozo_Office";
	public static final String noteDir = yozoOfficeDir + File.separatorChar + "note";

	public static final String autosaveDir = yozoOfficeDir + File.separatorChar + ".autosave";
	public static final String manuscriptDir = autosaveDir + File.separatorChar + "manuscript";
	public static final String tmpAutosaveDir = autosaveDir + File.separatorChar + ".tmp";
	public static final String relativeManuscriptPath = "Yozo_Office" + File.separatorChar + ".autosave" + File.separatorChar + "manuscript";
	public static final String relativeAutosavePath = ".autosave" + File.separatorChar + "manuscript";

	/**
	 * The folder name ends with the load time in milliseconds, so each load of the class gets its
	 * own temp folder.
	 */
	public static final String tempDir = cacheRoot + File.separator + ".tmp" + File.separatorChar + System.currentTimeMillis();
	public static final String clipDir = cacheRoot + File.separator + "clip" + File.separator;
	public static final String tempOfficeDir = tempDir + File.separator + "Yozo_Office";
	public static final String tempPdfDir = tempDir + File.separator + "pdf";
	public static final String tempDownloadDir = tempDir + File.separator + "download";
	public static final String contentDir = Environment.getExternalStorageDirectory().getAbsolutePath() + "/content1/Yozo_Office";
	public static final String yozoCacheDir = cacheRoot + File.separator + "yozoCache" + File.separator;
	public static final String cloudUploadDir = "Yozo_Office" + File.separatorChar + "yozoCloud" + File.separatorChar + "CacheToUpload";
	public static final String relativeCacheDir = "Yozo_Office" + File.separatorChar + "cache";
	public static final String externalTmpDir = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + ".tmp" + File.separator + "Yozo_Office";


	/**
	 * Prefers the platform external storage directory. Only when that is null does it try the
	 * fixed roots, then the writable mount points. As a last resort it returns the first fallback
	 * root, even if that root is unusable.
	 */
	public static String getStorageRoot() {
		File file = Environment.getExternalStorageDirectory();
		if (file != null) {
			return file.getAbsolutePath();
		} else {
			String[] roots = fallbackRoots;
			int rootCount = roots.length;

			for(int i = 0; i < rootCount; ++i) {
				String root = roots[i];
				file = new File(root);
				// A fallback root is accepted only if it exists, is a directory and is writable;
				// the first match in list order wins.
				if (file.exists() && file.isDirectory() && file.canWrite()) {
					return root;
				}
			}

			File[] mounts = null;
			try {
				mounts = listWritableMounts();
			} catch (IOException e) {
			}

			if (mounts != null) {
				File[] candidates = mounts;
				int mountCount = mounts.length;

				for(int i = 0; i < mountCount; ++i) {
					file = candidates[i];
					if (file != null && file.exists() && file.isDirectory() && file.canWrite()) {
						return file.getAbsolutePath();
					}
				}
			}

			return fallbackRoots[0];
		}
	}

	// Runs "mount" and collects the writable directories among the mount points.
	private static File[] listWritableMounts() throws IOException {
		Process process = null;
		BufferedReader reader = null;

		File[] result;
		try {
			process = (new ProcessBuilder()).command("mount").start();
			reader = new BufferedReader(new InputStreamReader(process.getInputStream()));
			ArrayList mountDirs = new ArrayList();

			String line;
			while((line = reader.readLine()) != null) {
				// Takes the second whitespace-separated field of each line as the mount directory;
				// for example, "tmpfs /mnt tmpfs rw" yields /mnt.
				String[] parts = line.split("\\s+");
				File dir = new File(parts[1]);
				if (dir.exists() && dir.isDirectory() && dir.canWrite()) {
					mountDirs.add(dir);
				}
			}

			// Returns null instead of an empty array. The finally block still closes the reader
			// and destroys the process on both return paths.
			if (mountDirs.isEmpty()) {
				return null;
			}

			File[] files = new File[mountDirs.size()];
			mountDirs.toArray(files);
			result = files;
		} finally {
			if (reader != null) {
				reader.close();
			}

			if (process != null) {
				process.destroy();
			}

		}

		return result;
	}

	public static String getDefaultPath() {
		// Uses rootPath once it is set; otherwise type 7 sets it to the cache root.
		return rootPath != null ? rootPath : getPathByType(7);
	}

	public static String getPathByType(int type) {
		// type 11 is the cache root itself, returned without creating anything
		if (type == 11) {
			return cacheRoot;
		}
		String pathValue = null;
		switch (type) {
			// Types 7 and 5 return early, so no directory is created for them.
			case 7:
				if (rootPath == null) {
					rootPath = cacheRoot;
				}
				return rootPath;
			case 0:
				if (documentsPath == null) {
					documentsPath = cacheRoot + File.separatorChar + "Documents";;

				}
				pathValue = documentsPath;
				break;
			case 1:
				if (picturesPath == null) {
					picturesPath = cacheRoot + File.separatorChar + "Documents" + File.separatorChar + "My Pictures";;
				}
				pathValue = picturesPath;
				break;
			case 2:
				if (musicPath == null) {
					musicPath = cacheRoot + File.separatorChar + "Documents" + File.separatorChar + "My Music";
				}
				pathValue = musicPath;
				break;
			case 3:
				if (videoPath == null) {
					videoPath = cacheRoot + File.separatorChar + "Documents" + File.separatorChar + "My Video";;
				}
				pathValue = videoPath;
				break;
			case 4:
				// On its first call, type 4 stores and returns yozoOfficeDir without creating it;
				// later calls go through ensureDirectory.
				pathValue = notePath;
				if (pathValue == null) {
					return notePath = yozoOfficeDir;
				}
				break;
			case 6:
				if (cloudTempPath == null) {
					cloudTempPath = tempOfficeDir;
				}
				pathValue = cloudTempPath;
				break;
			case 5:
				if (userHomePath == null) {
					// Strips one trailing separator, turning "/data/" into "/data". A null
					// property value is returned as null.
					userHomePath = System.getProperty("user.home");
					if (userHomePath != null && userHomePath.endsWith(File.separator)) {
						userHomePath = userHomePath.substring(0, userHomePath.length() - 1);
					}
				}

				return userHomePath;
			// Any other type, including 8 to 10 and negative values, gets the temp office
			// directory.
			default:
				pathValue = tempOfficeDir;
		}

		return ensureDirectory(pathValue);

	}

	public static String ensureDirectory(String dirPath) {
		if (dirPath == null) {
			return null;
		}
		File dir = new File(dirPath);
		// A path that already names a directory is returned unchanged.
		if (!dir.exists() || !dir.isDirectory()) {
			try {
				boolean res = dir.mkdirs();
				// When mkdirs fails, or a SecurityException is thrown, the user.home property is
				// returned if it is non-empty. Otherwise the original, uncreated path is returned.
				if (!res) {
					String homePath = System.getProperty("user.home");
					if (homePath != null && homePath.length() != 0) {
						dirPath = homePath;
					}
					return dirPath;
				}
			} catch (SecurityException e) {
				String homePath = System.getProperty("user.home");
				return homePath != null && homePath.length() != 0 ? homePath : dirPath;
			}

			Process chmod = null;
			try {
				// Grants permissions with chmod 777 on the final directory only, and waits for
				// chmod to finish. Failures are ignored, and the process is destroyed afterwards.
				chmod = Runtime.getRuntime().exec(new String[]{"chmod", "777", dirPath});
				chmod.waitFor();
			} catch (Exception e) {
			} finally {
				if (chmod != null) {
					chmod.destroy();
				}
			}
		}

		return dirPath;
	}

}
