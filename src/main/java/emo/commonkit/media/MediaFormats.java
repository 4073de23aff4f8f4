/*
 * MediaFormats sorts file paths into media kinds by extension and supplies player hooks that do
 * nothing. getMediaKind lowercases the path and tests in order: .swf, then .mid/.midi, then the
 * image list, then the video and audio lists, with classifyKind choosing between video and sound.
 * isAvailable and isPlaying return false, and playMedia, prepare and dispose have empty bodies, so
 * no playback happens through this class.
 */
package emo.commonkit.media;

import emo.interfaces.ss.SpreadsheetBook;
import emo.interfaces.ss.Worksheet;

/**
 * 媒体文件检测.
 * 
 *
 */
public class MediaFormats {

	/**
	 * 指示媒体播放器控件是否可用.
	 */
	public static boolean isAvailable() {
		return false;
	}

	/**
	 * 播放指定的媒体文件.
	 * 
	 * @param filePath
	 *            媒体文件路径
	 */
	public static void playMedia(String filePath, Worksheet sheet,
			int endTime, int startTime, String title) {
	}

	/**
	 * Whether a media file is playing. No player is available here (isAvailable) and playMedia
	 * starts nothing, so nothing is ever playing.
	 */
	public static boolean isPlaying() {
		return false;
	}

	/**
	 * 检测文件是否是音频文件.
	 * 
	 * @param filePath
	 */
	public static boolean isAudioFile(String filePath) {
		// The test is case-sensitive: "A.MP3" fails here unless lowercased first, as getMediaKind
		// does. A null path throws NullPointerException. .mid and .midi are listed but never reach
		// this check from getMediaKind, which returns 4 for them first.
		return filePath.endsWith(".aac") || filePath.endsWith(".ac3")
				|| filePath.endsWith(".aiff") || filePath.endsWith(".aif")
				|| filePath.endsWith(".aifc") || filePath.endsWith(".ape")
				|| filePath.endsWith(".au") || filePath.endsWith(".cda")
				|| filePath.endsWith(".dts") || filePath.endsWith(".gsw")
				|| filePath.endsWith(".g729") || filePath.endsWith(".g728")
				|| filePath.endsWith(".lsf") || filePath.endsWith(".lsx")
				|| filePath.endsWith(".mid") || filePath.endsWith(".midi")
				|| filePath.endsWith(".mod") || filePath.endsWith(".mp")
				|| filePath.endsWith(".mp1") || filePath.endsWith(".mp3")
				|| filePath.endsWith(".mpv") || filePath.endsWith(".ogg")
				|| filePath.endsWith(".ra") || filePath.endsWith(".rma")
				|| filePath.endsWith(".snd") || filePath.endsWith(".tvq")
				|| filePath.endsWith(".voc") || filePath.endsWith(".vox")
				|| filePath.endsWith(".vqf") || filePath.endsWith(".wav")
				|| filePath.endsWith(".wma") || filePath.endsWith(".xmi")
				|| filePath.endsWith(".flac") || filePath.endsWith(".3gpp")
				|| filePath.endsWith(".amr") || filePath.endsWith(".m4a");
	}

	/**
	 * 判断给定的文件是否是图片文件.
	 * 
	 * @param lowerCase
	 *            需要判断的小写文件名
	 */
	private static boolean isImageName(String lowerCase) {
		// Matches only lowercase extensions; the caller must lowercase the name.
		return lowerCase.endsWith(".bmp") || lowerCase.endsWith(".cdr")
				|| lowerCase.endsWith(".cgm") || lowerCase.endsWith(".dcx")
				|| lowerCase.endsWith(".dib") || lowerCase.endsWith(".dxf")
				|| lowerCase.endsWith(".emf") || lowerCase.endsWith(".empf")
				|| lowerCase.endsWith(".eps") || lowerCase.endsWith(".gif")
				|| lowerCase.endsWith(".iff") || lowerCase.endsWith(".jpeg")
				|| lowerCase.endsWith(".kdc") || lowerCase.endsWith(".pad")
				|| lowerCase.endsWith(".pcd") || lowerCase.endsWith(".pcx")
				|| lowerCase.endsWith(".pgm") || lowerCase.endsWith(".pict")
				|| lowerCase.endsWith(".pix") || lowerCase.endsWith(".png")
				|| lowerCase.endsWith(".pnm") || lowerCase.endsWith(".ppm")
				|| lowerCase.endsWith(".psd") || lowerCase.endsWith(".ras")
				|| lowerCase.endsWith(".jpg") || lowerCase.endsWith(".sgi")
				|| lowerCase.endsWith(".tif") || lowerCase.endsWith(".tiff")
				|| lowerCase.endsWith(".wmf") || lowerCase.endsWith(".fpx");
	}

	/**
	 * 根据指定的小写名称判断文件是否是视频文件.
	 * 
	 * @param lower
	 */
	private static boolean isVideoName(String lower) {
		// Also expects a lowercase name; .dat counts as video.
		return lower.endsWith(".avi") || lower.endsWith(".asf")
				|| lower.endsWith(".divx") || lower.endsWith(".dv")
				|| lower.endsWith(".dv1") || lower.endsWith(".ivf")
				|| lower.endsWith(".mp4") || lower.endsWith(".m2v")
				|| lower.endsWith(".m2p") || lower.endsWith(".mov")
				|| lower.endsWith(".mpe") || lower.endsWith(".mpeg")
				|| lower.endsWith(".mpeg1") || lower.endsWith(".mpeg2")
				|| lower.endsWith(".mpeg4") || lower.endsWith(".mpg")
				|| lower.endsWith(".mpv2") || lower.endsWith(".mp2v")
				|| lower.endsWith(".pls") || lower.endsWith(".ogm")
				|| lower.endsWith(".qu") || lower.endsWith(".qt")
				|| lower.endsWith(".rm") || lower.endsWith(".rmm")
				|| lower.endsWith(".rmx") || lower.endsWith(".mpa")
				|| lower.endsWith(".rmvb") || lower.endsWith(".rnx")
				|| lower.endsWith(".rp") || lower.endsWith(".rpm")
				|| lower.endsWith(".rpx") || lower.endsWith(".rt")
				|| lower.endsWith(".smil") || lower.endsWith(".wmv")
				|| lower.endsWith(".viv") || lower.endsWith(".vivo")
				|| lower.endsWith(".vob") || lower.endsWith(".dat")
				|| lower.endsWith(".flv") || lower.endsWith(".mkv");
	}

	/**
	 * 返回文件名对应的媒体类型: 0 图片, 1 视频, 2 声音, 3 flash, 4 midi, 127 未知.
	 * 
	 * @param filepath
	 */
	public static byte getMediaKind(String filepath) {
		// A null path gives 127, the unknown kind.
		if (filepath == null)
			return 127;
		filepath = filepath.toLowerCase();
		// The order decides overlaps: "Song.MID" becomes "song.mid" and returns 4 before the audio
		// list is consulted.
		if (filepath.endsWith(".swf")) {
			return 3;
		} else if (filepath.endsWith(".mid") || filepath.endsWith(".midi")) {
			return 4;
		} else if (isImageName(filepath)) {
			return 0;
		} else if (isVideoName(filepath) || isAudioFile(filepath)) {
			// Example: "clip.MP4" lowercases to "clip.mp4", matches the video list and gives 1;
			// "a.wav" matches only audio and gives 2.
			return classifyKind(filepath);
		}
		return 127;
	}

	/**
	 * 根据小写的名称判断是属于影像还是声音.
	 * 
	 * @param lower
	 */
	private static byte classifyKind(String lower) {
		// Callers reach this only after a video or audio match, so anything not video is treated
		// as sound.
		return isVideoName(lower) ? (byte) 1 : (byte) 2;
	}

	/**
	 * 先期准备.
	 * 
	 * @param book
	 */
	public static void prepare(SpreadsheetBook book) {
	}

	/**
	 * 停止媒体播放的方法。
	 * 
	 * @param object
	 */
	public static void dispose(Object object) {
	}

}
