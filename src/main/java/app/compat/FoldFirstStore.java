/*
 * Persists a one-time flag as a marker file in the app's internal files directory; the check
 * reports the flag as pending until the writer has stored the exact marker text.
 */
package app.compat;

import android.content.Context;
import android.text.TextUtils;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;

public class FoldFirstStore {

	public static boolean isFoldFirstPending(Context context)
	{
		try {
			// A missing context, missing file, read error or any unexpected exception all answer
			// true.
			if(context == null || context.getFilesDir() == null) return true;
			String filePath = context.getFilesDir().getAbsolutePath() + "/.foldfirst.eit";
			File file = new File(filePath);
			String readStr;

			if (!file.exists()) {
				return true;
			}

			try {
				RandomAccessFile f = new RandomAccessFile(file, "r");
				// The marker is written without a line break, so readLine returns the whole
				// content; an empty file gives null, which never matches the marker.
				readStr = f.readLine();
				f.close();
			} catch (IOException e) {
				e.printStackTrace();
				return true;
			}
			if(isFoldFirstMarker(readStr))
			{
				return false;
			}

			return true;

		} catch (Exception e) {
			return true;
		}
	}

	public static boolean isFoldFirstMarker(String content)
	{
		if (!TextUtils.isEmpty(content) && "is_play_fold_first".equals(content)) {
			return true;
		}
		return false;
	}
	public static void writeFoldFirstMarker(Context context)
	{
		try {
			String tagFileDir = context.getFilesDir().getAbsolutePath();
			File file = new File(tagFileDir + "/.foldfirst.eit");
			if (file.exists()) {
				file.delete();
			}
			try {
				RandomAccessFile f = new RandomAccessFile(file, "rw");
				f.writeBytes("is_play_fold_first");
				f.close();
			} catch (IOException e) {
			}
		} catch (Exception e) {
		}
	}
}
