/*
 * Media holds the playback settings of an embedded clip on top of a Picture: loop, narration,
 * volume, length, type, file name and id, plus start, end and rewind values kept in the inherited
 * others attribute array through AttrUtil. getBytes brackets serialization between
 * adjustBeforeSave and adjustAfterSave. The first stashes the resolved name in tempFileName and
 * may null fileName so it is left out of the bytes, and the second restores it. adjustAfterOpen
 * resolves id and file name after loading, registers the id with the sheet and copies the image
 * size into the basic width and height.
 */
package emo.commonkit.media;

import app.autosave.RealTimeSaver;

import com.android.java.awt.Image;
import com.android.java.awt.image.BufferedImage;

import emo.commonobj.Picture;
import emo.doors.AttrUtil;
import emo.doors.DoorsSheet;
import emo.doors.file.FileConstants;
import emo.doors.file.GrowableBytes;
import emo.doors.file.PrimitiveBytes;

import java.io.File;

/**
 * 媒体对象.
 */
public class Media extends Picture {
	public boolean isNarration;
	public boolean loop;
	/**
	 * 播放长度.
	 */
	public int length;
	public int type;
	private String id;
	public float volume;
	private String fileName;
	public transient boolean ask;
	private transient String tempFileName;
	private transient boolean isMediaPlaying;
	
	public void adjustAfterOpen(DoorsSheet sheet, int maxRow, int maxCol) {
		super.adjustAfterOpen(sheet, maxRow, maxCol);
		// id is resolved before getFileName runs, because getFileName consults id to find or
		// validate the name.
		id = FileConstants.resolveIdPath(id, fileName);
		// This local shadows the field; getFileName may already have written a resolved, trimmed
		// name into the field before it is resolved again below.
		String fileName = getFileName();
		this.fileName = FileConstants.resolveFileName(id, fileName);
		FileConstants.use(id, sheet);
		syncImage();
	}
	public void adjustAfterSave(DoorsSheet sheet, int maxRow, int maxCol) {
		super.adjustAfterSave(sheet, maxRow, maxCol);
		// Restores the name captured by adjustBeforeSave, so the object keeps its file name after
		// fileName was nulled for writing; the two calls must stay paired.
		fileName = tempFileName;
	}
	public void adjustBeforeSave(DoorsSheet sheet, int maxRow, int maxCol) {
		super.adjustBeforeSave(sheet, maxRow, maxCol);
		// Captured before id and fileName are rewritten, so adjustAfterSave can put back the name
		// as it was.
		tempFileName = getFileName();
		id = FileConstants.prepareIdPath(id, fileName, sheet);
		boolean l = RealTimeSaver.getMode() != 1;
		// The name is dropped from the saved data when the saver mode (RealTimeSaver.getMode) is 1 or the media is
		// embedded.
		if (!l || FileConstants.isEmbedded(id, fileName)) {
			fileName = null;
		}
	}
	public void applyFormat(int drawmode) {
	}
	@Override
	public void clearContent() {
		super.clearContent();
	}
	@Override
	public Object clone() {
		// super.clone gives the copy the same field values; the name is then replaced with a new
		// String built from getFileName, which can also resolve the source's own field.
		Media media = (Media) super.clone();
		if (getFileName() != null)
			media.fileName = new String(getFileName());
		return media;
	}
	@Override
	public int getAttrType() {
		return 0;
	}
	@Override
	public byte[] getBytes(DoorsSheet sheet, int drawmode) {
		// The save-form id and fileName must be in place before writing, and adjustAfterSave at
		// the end restores them. Layout: parent bytes if any, then four ints (loop, narration,
		// volume bits, length), the name as UTF-16 if present, the type int, then the id as UTF-16
		// if present.
		adjustBeforeSave(sheet, -1, -1);
		GrowableBytes data = new GrowableBytes();
		byte[] buffer = super.getBytes(sheet, drawmode);
		if (buffer != null) {
			data.appendBytes(buffer);
		}
		data.reserve(4);
		// Each reserve(4) is followed by a write at size - 4, placing the int in the four bytes
		// just reserved.
		PrimitiveBytes.writeInt(data.buffer, data.size - 4, loop ? 1 : 0);
		data.reserve(4);
		PrimitiveBytes.writeInt(data.buffer, data.size - 4, isNarration ? 1
				: 0);
		data.reserve(4);
		PrimitiveBytes.writeInt(data.buffer, data.size - 4, Float
				.floatToIntBits(volume));
		data.reserve(4);
		PrimitiveBytes.writeInt(data.buffer, data.size - 4, length);
		if (fileName != null) {
			data.appendBytes(PrimitiveBytes.toUtf16Bytes(fileName));
		}
		data.reserve(4);
		PrimitiveBytes.writeInt(data.buffer, data.size - 4, this.type);
		if (this.id != null) {
			data.appendBytes(PrimitiveBytes.toUtf16Bytes(this.id));
		}
		adjustAfterSave(sheet, -1, -1);
		return data.toByteArray();
	}
	/**
	 * 获取媒体类型对应的内容类型.
	 * 
	 * @return 对应的内容类型, 未知类型返回 -1
	 */
	public int getContentType() {
		// Example: type 4, set by PGCDTrack, gives 12; any type outside 1 to 4 gives -1.
		if (type == 2)
			return 5;
		else if (type == 1)
			return 6;
		else if (type == 3)
			return 33;
		else if (type == 4)
			return 12;
		return -1;
	}
	public int getDoorsObjectSize() {
		return 0;
	}
	@Override
	public int getDoorsObjectType() {
		return 1716224;
	}
	/**
	 * 获得媒体播放结束时间.
	 */
	public int getEnd() {
		// AttrUtil.isSet separates a missing attribute from a stored value; a missing end time
		// reads as 0.
		int endTime = AttrUtil.getInt(others, 16272);
		if (!AttrUtil.isSet(endTime))
			return 0;
		return endTime;

	}
	/**
	 * 获得媒体播放器播放简的媒体文件路径
	 * 
	 * @return 文件路径
	 */
	public String getFileName() {
		// Lazily fills a null name from the id, re-resolves an invalid one, and stores the trimmed
		// result back, so calling this changes the field.
		if (fileName == null)
			fileName = FileConstants.findPicturePath(id, fileName);
		if (!FileConstants.isFileNameValid(id, fileName))
			fileName = FileConstants.resolveFileName(id, fileName);
		return fileName == null ? null : (fileName = fileName.trim());
	}
	public String getId() {
		return id;
	}
	public int getInternalType() {
		return 1716224;
	}
	public int getLength() {
		return length;
	}
	/**
	 * 获得媒体名称, 没有表格时返回 fileName.
	 */
	public String getMediaName() {
		// With a sheet, the name is the object in cell table 24 at the index kept in attribute
		// 32694. Without one, the raw field is returned without getFileName's resolving.
		if (getISheet() != null) {
			int itemId = AttrUtil.getInt(others, 32694);
			return (String) getISheet().getCellObject(24, itemId);
		} else
			return fileName;
	}
	/**
	 * 获得媒体类型.
	 * 
	 */
	public int getMediaType() {
		return type;
	}
	/**
	 * 获得图片像素数据.
	 * 
	 */
	public BufferedImage getSrcImage() {
		return super.getSrcImage();
	}
	/**
	 * 获得媒体播放器开始播放的起始帧.
	 */
	public int getStart() {
		int start = AttrUtil.getInt(others, 16271);
		if (!AttrUtil.isSet(start))
			return 0;
		return start;
	}
	/**
	 * 获得播放音量.
	 */
	public float getVolume() {
		return volume;
	}
	@Override
	public boolean hasContent() {
		// Both calls may resolve the name; an empty name counts as no content.
		return getFileName() != null && !getFileName().equals("");
	}
	protected void initImage(Image image) {
		if (image != null) {
			// A plain Image is redrawn at 0,0 into a new BufferedImage of the same size; a null
			// image leaves the source image unchanged.
			if (!(image instanceof BufferedImage)) {
				BufferedImage t = new BufferedImage(image.getWidth(null),
						image.getHeight(null), 2);
				t.getGraphics().drawImage(image, 0, 0, null);
				setSrcImage(t, false);
			} else
				setSrcImage((BufferedImage) image, false);
		}
	}
	/**
	 * 是否循环播放.
	 */
	public boolean isLoop() {
		return loop;
	}
	/**
	 * 是否在播放中.
	 */
	public boolean isMediaPlaying() {
		return isMediaPlaying;
	}
	/**
	 * 是否是旁白.
	 */
	public boolean isNarration() {
		return isNarration;
	}
	/**
	 * 是否倒回开始部分.
	 */
	public boolean isRewind() {
		int s = AttrUtil.getInt(others, 16273);
		// An unset attribute means no rewind; any non-zero stored value means rewind.
		if (!AttrUtil.isSet(s))
			return false;
		return s == 0 ? false : true;

	}
	/**
	 * 设置媒体播放结束帧.
	 * 
	 * @param endTime
	 */
	public void setEnd(int endTime) {
		others = AttrUtil.setAttr(others, 16272, endTime,
				false);
	}
	/**
	 * 设置媒体播放器播放指定文件路径的文件
	 * 
	 * @param fileName
	 */
	public void setFileName(String fileName) {
		this.fileName = fileName;
	}
	public void setLength(int l) {
		this.length = l;
	}
	/**
	 * 设置是否重复播放.
	 * 
	 * @param loop
	 */
	public void setLoop(boolean loop) {
		this.loop = loop;
	}
	/**
	 * 设置该媒体的名称, 只保留路径中的文件名部分.
	 */
	public void setMediaName(String name) {
		if (getISheet() != null) {
			// Keeps only the part after the last File.separatorChar: with '/', "/music/a.mp3"
			// becomes "a.mp3". A null or empty name is still stored.
			if (name != null && name.length() > 0) {
				int autoLen = name.lastIndexOf(File.separatorChar);
				if (autoLen != -1) {
					name = name.substring(autoLen + 1, name.length());
				}
			}
			// The cell table returns an index, which is kept in attribute 32694 for getMediaName.
			// Without a sheet nothing is stored.
			int itemId = getISheet().setCellObject(24, name);
			others = AttrUtil.setAttr(others, 32694, itemId,
					false);
		}
	}
	/**
	 * 设置是否在播放中.
	 * 
	 * @param mediaPlaying
	 */
	public void setMediaPlaying(boolean mediaPlaying) {
		this.isMediaPlaying = mediaPlaying;
	}
	/**
	 * 设置媒体类型.
	 * 
	 * @param type
	 */
	public void setMediaType(int type) {
		this.type = type;
	}
	/**
	 * 设置是否是旁白.
	 * 
	 * @param narration
	 */
	public void setNarration(boolean narration) {
		this.isNarration = narration;
	}
	/**
	 * 设置是否倒回开始部分.
	 * 
	 * @param rewind
	 */
	public void setRewind(boolean rewind) {
		others = AttrUtil.setAttr(others, 16273,
				rewind ? 1 : 0, false);
	}
	/**
	 * 设置媒体播放器开始从开始帧播放.
	 * 
	 * @param startTime
	 */
	public void setStart(int startTime) {
		others = AttrUtil.setAttr(others, 16271, startTime,
				false);
	}
	/**
	 * 设置媒体播放器播放音量.
	 * 
	 * @param volume
	 */
	public void setVolume(int volume) {
		// The int argument is widened to the float field, so fractional volumes cannot be set
		// here.
		this.volume = volume;
	}
	/**
	 * 更新宽,高属性
	 */
	public void syncImage() {
		BufferedImage img = getSrcImage();
		// With no image, the basic width and height keep their old values.
		if (img != null) {
			setBasicWidth(img.getWidth());
			setBasicHeight(img.getHeight());
		}
	}
}
