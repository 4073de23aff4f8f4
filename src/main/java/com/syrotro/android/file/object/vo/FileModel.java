/*
 * Wraps one file path as a view object for file lists, built from an OfficeFileBO, a plain File or
 * open/star records. The star flag comes from the focus list in FileRecordRepository: a path is
 * starred when it matches one of the focus records, and each factory rereads that list on every
 * call. Name, size, time and folder checks are not stored; each rebuilds a File from path and asks
 * the file system again. Search highlighting is kept separately: updateSpannable builds a coloured
 * name and remembers the filter text, and rename keeps the previous path for equalsAlpha.
 */
package com.syrotro.android.file.object.vo;

import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;

import androidx.annotation.ColorInt;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.syrotro.android.file.BaseFileConfig;
import com.syrotro.android.file.OfficeFileNameView;
import com.syrotro.android.file.object.bo.OfficeFileBO;
import com.syrotro.android.file.object.dao.FileRecordModel;
import com.syrotro.android.file.repository.FileRecordRepository;
import com.syrotro.architecture.SerializableModel;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 文件对象
 */

public class FileModel extends SerializableModel implements OfficeFileNameView, Vo {
	/**
	 * Transient, so it is dropped when the model is serialized, and getSpannableName then falls
	 * back to the plain name.
	 */
	private transient SpannableString spannableName;
	/**
	 * Filter text from the last updateSpannable call.
	 */
	private String searchContent;
	/**
	 * Path before the most recent rename; null until rename is called, and only one step back is
	 * kept.
	 */
	private String lastPath;
	/**
	 * Optional display name; when empty, getName uses the last segment of path.
	 */
	private String name;
	private String path;
	/**
	 * Handed to OfficeFileBO.createFrom by toOfficeFile; stays 0 unless setSourceType is called.
	 */
	private int sourceType;
	/**
	 * Record time taken from an open or star record; 0 when there is none.
	 */
	private long recentTime;
	private boolean isStar = false;
	
	/**
	 * Takes only the path, so the result is unstarred and has a recent time of 0.
	 */
	public static FileModel from(@NonNull OfficeFileBO officeFileBO) {
		FileModel fileModel = new FileModel();
		final String filePath = officeFileBO.getFilePath();
		fileModel.path = filePath;
		return fileModel;
	}
	
	/**
	 * Keeps the record's time whatever the star flag is; callers work the flag out against the
	 * focus list.
	 */
	private static FileModel from(@NonNull FileRecordModel fileRecordModel, boolean isStar) {
		FileModel fileModel = new FileModel();
		final String filePath = fileRecordModel.getDisplayPath();
		fileModel.path = filePath;
		fileModel.recentTime = fileRecordModel.getRecordTime();
		fileModel.isStar = isStar;
		return fileModel;
	}
	
	/**
	 * The match is exact string equality against File.getPath, which is not made absolute, so new
	 * File("docs/a.doc") does not match a stored "/sd/docs/a.doc".
	 */
	public static FileModel from(@NonNull File file) {
		List<FileRecordModel> fileRecordModels = FileRecordRepository.getInstance().getFocus();
		
		List<String> paths = new ArrayList<>();
		for (FileRecordModel fileRecordModel : fileRecordModels) {
			paths.add(fileRecordModel.getDisplayPath());
		}
		final boolean isStar = paths.contains(file.getPath());
		
		return from(file, isStar);
	}
	
	public static FileModel from(@NonNull File file, boolean isStar) {
		return from(file, isStar, 0L);
	}
	
	public static FileModel from(@NonNull File file, boolean isStar, long time) {
		FileModel fileModel = new FileModel();
		final String filePath = file.getPath();
		fileModel.path = filePath;
		fileModel.isStar = isStar;
		// A time of 0 means no record time, and recentTime then keeps its default of 0.
		if (time != 0L) {
			fileModel.recentTime = time;
		}
		return fileModel;
	}
	
	/**
	 * The focus paths are collected once and then checked for each record. Output order follows
	 * the input, and duplicate records give duplicate models.
	 */
	public static List<FileModel> from(@NonNull List<FileRecordModel> fileRecordModels) {
		List<FileModel> fileModels = new ArrayList<>();
		
		List<FileRecordModel> focus = FileRecordRepository.getInstance().getFocus();
		
		List<String> paths = new ArrayList<>();
		for (FileRecordModel fileRecordModel : focus) {
			paths.add(fileRecordModel.getDisplayPath());
		}
		
		for (FileRecordModel fileRecordModel : fileRecordModels) {
			final boolean isStar = paths.contains(fileRecordModel.getDisplayPath());
			FileModel fileModel = from(fileRecordModel, isStar);
			fileModels.add(fileModel);
		}
		
		return fileModels;
	}
	
	public static List<FileModel> fromStar(@NonNull List<FileRecordModel> fileRecordModels) {
		List<FileModel> fileModels = new ArrayList<>();
		
		List<FileRecordModel> focus = FileRecordRepository.getInstance().getFocus();
		
		List<String> paths = new ArrayList<>();
		for (FileRecordModel fileRecordModel : focus) {
			paths.add(fileRecordModel.getDisplayPath());
		}
		
		for (FileRecordModel fileRecordModel : fileRecordModels) {
			final boolean isStar = paths.contains(fileRecordModel.getDisplayPath());
			// Only starred records carry their time; for any other record the model gets 0.
			long time = 0;
			if (isStar) {
				time = fileRecordModel.getRecordTime();
			}
			File file = new File(fileRecordModel.getDisplayPath());
			fileModels.add(FileModel.from(file, isStar, time));
		}
		
		return fileModels;
	}
	
	/**
	 * A focus record matches when its path contains this file's path as a substring, so a folder
	 * "/sd/docs" is starred if "/sd/docs/a.doc" is focused. When several records match, the time
	 * of the last one in the list wins.
	 */
	public static FileModel fromFocus(@NonNull File file) {
		long recentTime = 0L;
		boolean isStar = false;
		List<FileRecordModel> fileRecordModels = FileRecordRepository.getInstance().getFocus();
		final String filePath = file.getPath();
		for (FileRecordModel fileRecordModel : fileRecordModels) {
			final String displayPath = fileRecordModel.getDisplayPath();
			if (!TextUtils.isEmpty(displayPath) && displayPath.contains(filePath)) {
				isStar = true;
				recentTime = fileRecordModel.getRecordTime();
			}
		}
		return from(file, isStar, recentTime);
	}
	
	private File getFile() {
		return new File(path);
	}
	
	private void setSpannableName(SpannableString spannableName, String searchContent) {
		this.spannableName = spannableName;
		this.searchContent = searchContent;
	}
	
	@Deprecated
	public void cancelTopSelf() {
	}
	
	/**
	 * Also true when o was renamed away from this model's path. For example, if o moved from
	 * /x/a.doc to /x/b.doc and this path is /x/a.doc, the result is true.
	 */
	public boolean equalsAlpha(FileModel o) {
		if (!TextUtils.isEmpty(o.getLastDisplayPath())) {
			if (o.getLastDisplayPath().equals(getDisplayPath())) {
				return true;
			}
		}
		return o.getDisplayPath().equals(getDisplayPath());
	}
	
	public boolean exists() {
		return getFile().exists();
	}
	
	public int getChannelType() {
		return 0;
	}
	
	public String getDisplayPath() {
		return path;
	}
	
	@Deprecated
	public String getFileId() {
		return "";
	}
	
	public String getLastDisplayPath() {
		return lastPath;
	}
	
	/**
	 * A non-empty override set through setName takes precedence over the file name.
	 */
	@Override
	public String getName() {
		if (!TextUtils.isEmpty(name)) {
			return name;
		} else {
			return getFile().getName();
		}
	}
	
	public long getRecentTime() {
		return recentTime;
	}
	
	public String getSearchContent() {
		return searchContent;
	}
	
	/**
	 * File.length gives 0 for a missing file.
	 */
	public long getSize() {
		return getFile().length();
	}
	
	@Nullable
	public SpannableString getSpannableName() {
		// With no stored highlight, or an empty one, a fresh unstyled copy of the name is
		// returned.
		if (TextUtils.isEmpty(spannableName)) {
			return new SpannableString(getName());
		}
		return spannableName;
	}
	
	public long getTime() {
		// File.lastModified gives 0 for a missing file.
		return getFile().lastModified();
	}
	
	@Deprecated
	public boolean isAlwaysTop() {
		return false;
	}
	
	/**
	 * 软件逻辑上的草稿文件。<br/>
	 * <br/>
	 *
	 * @return 是否为自动保存草稿文件
	 */
	public boolean isDraftFile() {
		final String displayPath = getDisplayPath();
		// Strips "/" plus the name to get the parent path. For example, "/sd/K/a.doc" with name
		// "a.doc" gives "/sd/K", which is then tested for ending in the autosave key.
		final String parentPath = displayPath.replace(File.separator + getName(), "");
		return parentPath.endsWith(BaseFileConfig.USER_AUTOSAVE_MANUSCRIPT_PATH_KEY);
	}
	
	@Deprecated
	public boolean isCloud() {
		return false;
	}
	
	public boolean isFolder() {
		// A missing path counts as not a folder.
		File file = getFile();
		if (!file.exists())
			return false;
		return file.isDirectory();
	}
	
	public boolean isFromZip() {
		return false;
	}
	
	public boolean isStar() {
		return isStar;
	}
	
	@Deprecated
	public boolean isTopFlag() {
		return false;
	}
	
	@Deprecated
	public boolean isUnread() {
		return false;
	}
	
	public void rename(String newPath) {
		// The old path must be saved before path is overwritten, or equalsAlpha can no longer
		// match the previous location.
		lastPath = path;
		path = newPath;
	}
	
	public void setName(String name) {
		this.name = name;
	}
	
	public void setRecentTime(long recentTime) {
		this.recentTime = recentTime;
	}
	
	public void setSourceType(int sourceType) {
		this.sourceType = sourceType;
	}
	
	public void setStar(boolean star) {
		isStar = star;
	}
	
	public boolean showSingleShare() {
		return true;
	}
	
	public File toFile() {
		return getFile();
	}
	
	public OfficeFileBO toOfficeFile() {
		int source = sourceType;
		return OfficeFileBO.createFrom(getFile(), source);
	}
	
	@Deprecated
	public void topSelf() {
	}
	
	/**
	 * Finds every non-overlapping occurrence of the filter in the lower-cased name and colours it
	 * on a copy of the original name. Only the name is lower-cased, so the filter has to be lower
	 * case to match letters. An empty filter colours nothing but is still stored as searchContent.
	 */
	public void updateSpannable(@ColorInt int color, String lastFilterString) {
		String fileName = getName().toLowerCase();
		List<Span> oldMatchIndexes = new ArrayList<>();
		boolean result = !lastFilterString.isEmpty();
		int ignoredLen = 0;
		while (result) {
			// Each search starts at the end of the previous match, so for name "aaa" and filter
			// "aa" only the span [0,2) is found.
			int startIndex = fileName.indexOf(lastFilterString, ignoredLen);
			int endIndex = startIndex + lastFilterString.length();
			
			Span span = new Span();
			span.start = startIndex;
			span.end = endIndex;
			
			// When indexOf returns -1 the loop stops and the span just built is dropped.
			result = startIndex != -1;
			if (result) {
				oldMatchIndexes.add(span);
				ignoredLen = endIndex;
			}
		}
		
		SpannableString spannableString = new SpannableString(getName());
		for (Span i : oldMatchIndexes) {
			spannableString.setSpan(new ForegroundColorSpan(color), i.start, i.end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
		setSpannableName(spannableString, lastFilterString);
	}
	
	/**
	 * Half-open range [start, end) of one match within the name.
	 */
	static class Span {
		int start;
		int end;
	}
}
