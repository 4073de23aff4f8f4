/*
 * Locates embedded picture data and measures, classifies or copies it. A picture path is either a
 * plain file or a segment path: a file path, a byte offset and a length joined by
 * FileConstants.SEGMENT_SEPARATOR, naming a byte range inside a larger file. getPictureSize,
 * resolvePicturePath and writePicture each unpack a ResourcePaths (options 0 to 3) into the static
 * idPath and picturePath, overwriting them before use, and then try the plain file first.
 * resolvePicturePath and writePicture next try a file named after the id path's last component in
 * the temp dir. The last step is a FileConstants lookup, giving a segment path for sizing and
 * copying or a picture path for resolving.
 */
package emo.commonkit;

import app.convert.RandomAccessStream;
import app.model.ResourcePaths;
import emo.commonkit.number.NumberUtil2;
import emo.doors.file.FileConstants;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;

/**
 * 和图片流相关的一些工具方法的集合
 *
 *
 */
public class PictureStreamUtil {

	/**
	 * One 4096-byte copy buffer used by every writePicture call, created on the first copy and
	 * kept for later ones.
	 */
	private static byte[] copyBuffer;
	/**
	 * Scratch fields that getPictureSize, resolvePicturePath and writePicture overwrite on each
	 * call. Option 4 of getPictureSize sets picturePath and clears idPath, since a plain string
	 * path has no id path.
	 */
	private static String idPath;
	private static String picturePath;

	/**
	 * 根据图片文件路径得到对应的图片数据文件路径（最后一个字符替换为f）
	 *
	 * @param picturePath 图片文件路径
	 * @return 图片数据文件路径
	 */
	public static String toDataPath(String picturePath) {
		// A bare name is taken as relative to the temp dir, so "pic.jpg" becomes the temp dir
		// followed by "pic.jpf".
		if (picturePath.lastIndexOf(File.separator) == -1)
			picturePath = FileConstants.getTempDir() + picturePath;
		picturePath = picturePath.substring(0, picturePath.length()-1).concat("f");
		return picturePath;
	}

	/**
	 * 获取嵌入的图片数据的大小
	 *
	 * @param obj	资源路径对象，或字符串路径
	 * @param opt	0到3表示资源路径对象，4表示字符串路径
	 * @return 图片数据的大小
	 */
	public static long getPictureSize(Object obj, int opt)
	{
		if (obj == null)
			return 0;
		// Options 0 to 3 all read the same two paths from the ResourcePaths, and option 4 takes
		// the object as the path string; any other option gives size 0.
		switch (opt)
		{
		case 4:
			picturePath = (String)obj;
			idPath = null;
			break;
		case 0:
		case 1:
		case 2:
		case 3:
			ResourcePaths path = (ResourcePaths)obj;
			idPath = path.getIDPath();
			picturePath = path.getPicturePath();
			break;
		default:
			return 0;
		}
		// An existing plain file wins and its whole length is the size; a segment path never
		// passes fileExists because it contains the separator.
		if (fileExists(picturePath)) {
			return new File(picturePath).length();
		}
		// With no picture path, a segment path is looked up from the id path; if that lookup also
		// gives nothing, the size is 0.
		if (picturePath == null || picturePath.length() == 0) {
			picturePath = FileConstants.findSegmentPath(idPath, picturePath);
			if (picturePath == null || picturePath.length() == 0)
				return 0;
		}

		// 分段路径格式：文件路径、偏移量、长度，以分隔符隔开
		picturePath = picturePath.trim();
		// Example, if the separator were "|": "data.bin|100|50" gives filePath data.bin, offset
		// 100 and length 50, and the size is 50 only when data.bin holds at least 150 bytes.
		int index1 = picturePath.indexOf(FileConstants.SEGMENT_SEPARATOR);
		int index2 = picturePath.indexOf(FileConstants.SEGMENT_SEPARATOR, index1 + 1);
		// Fewer than two separators means the path is neither an existing file nor a segment, so
		// the size is 0.
		if (index1 == -1 || index2 == -1)
			return 0;
		String filePath = picturePath.substring(0, index1);
		int offset = NumberUtil2.toInt(picturePath.substring(index1 + 1, index2));
		int length = NumberUtil2.toInt(picturePath.substring(index2 + 1));
		File file = new File(filePath);
		// Offset must not be negative; a segment at offset 0 is valid.
		if (file.exists() && offset >= 0 && file.length() >= offset + length)
			return length;
		else
			return 0;
	}

	/**
	 * 得到路径中图片文件的格式。
	 *
	 * @param src 路径（可为带偏移信息的分段路径）
	 * @return 图片格式。2表示emf；3表示wmf；4表示pict；5表示jpeg；6表示png；7表示dib；8表示bmp；32表示gif；其他为1；文件无效时为-1。
	 */
	public static byte getPictureFormat(String src) {
		// Stays -1 when the file is invalid or reading throws, for example when fewer than two
		// bytes follow the offset.
		byte format = -1;
		String filePath = src;
		int offset = 0;
		// For a segment path only the file and offset are needed, since just two bytes are read;
		// without a second separator filePath stays null and the validity check decides.
		int index1 = src.indexOf(FileConstants.SEGMENT_SEPARATOR);
		if (index1 != -1) {
			filePath = null;
			index1 = src.indexOf(FileConstants.SEGMENT_SEPARATOR);
			int index2 = src.indexOf(FileConstants.SEGMENT_SEPARATOR, index1 + 1);
			if (index1 != -1 && index2 != -1) {
				filePath = src.substring(0, index1);
				offset = NumberUtil2.toInt(src.substring(index1 + 1, index2));
			}
		}
		boolean valid = CommonFiles.isFileValid(filePath);
		if (!valid) return format;
		RandomAccessFile raf = null;
		try {
			raf = new RandomAccessFile(filePath, "r");
			raf.seek(offset);
			// The extension tests below use the lower-cased file path, so a segment is judged by
			// the name of the file that contains it.
			src = filePath.toLowerCase();
			int b1 = raf.readByte() & 0xFF;
			int b2 = raf.readByte() & 0xFF;
			// The first two bytes are checked before any extension: "GI" gives GIF, 0x89 0x50 PNG,
			// 0xFF 0xD8 JPEG, "BM" BMP; only when none match does the name decide, with 1 as the
			// fallback.
			if (b1 == 'G' && b2 == 'I') {
				format = 32;
			} else if (b1 == 0x89 && b2 == 0x50) {
				format = 6;
			} else if (b1 == 0xFF && b2 == 0xD8) {
				format = 5;
			} else if (b1 == 'B' && b2 == 'M') {
				format = 8;
			}else if (src.endsWith("emz") || src.endsWith("emf")) {
				format = 2;
			} else if (src.endsWith("wmz") || src.endsWith("wmf")) {
				format = 3;
			} else if (src.endsWith(".pict") || src.endsWith(".pct")
				|| src.endsWith(".picz") || src.endsWith(".pctz")) {
				format = 4;
			} else if (src.endsWith("dib")) {
				format = 7;
			} else {
				format = 1;
			}
			raf.close();
		} catch (Exception e) {
			if (raf != null)
				try {raf.close();} catch (Exception e1) {}
		}
		return format;
	}

	/**
	 * 判断路径是否指向一个存在的文件（带分段信息的路径不算）
	 *
	 * @param fileName 文件路径
	 * @return 文件是否存在
	 */
	public static boolean fileExists(String fileName) {
		// A segment path returns false even if a file of that exact name exists, which keeps
		// callers on their segment-parsing branch.
		if (fileName == null || fileName.indexOf(FileConstants.SEGMENT_SEPARATOR) != -1)
			return false;
		return new File(fileName).exists();
	}

	/**
	 * 解析图片路径
	 *
	 * @param pathObj   路径对象
	 * @param options   选项
	 * @return 图片路径
	 */
	public static String resolvePicturePath(Object pathObj, int options) {
		if (pathObj == null)
			return null;
		// Only options 0 to 3 are handled; unlike getPictureSize there is no string option 4, so a
		// String path gives null.
		switch (options){
			default:
				return null;
			case 0:
			case 1:
			case 2:
			case 3:
				ResourcePaths path = (ResourcePaths)pathObj;
				idPath = path.getIDPath();
				picturePath = path.getPicturePath();
				break;
		}
		if (fileExists(picturePath))
			return picturePath;
		
		// Only the id path's last name component is kept, and the stripped value is also what
		// findPicturePath receives below.
		int index = idPath == null? -1 : idPath.lastIndexOf(File.separator);
		if (index != -1) {
			idPath = idPath.substring(index + 1);
		}
		String path1 = FileConstants.getTempDir() + idPath;
		File file = new File(path1);
		// An empty temp file is not accepted; then FileConstants.findPicturePath is the last try.
		if (file.exists() && file.length() > 0)
			return path1;
		else
			return FileConstants.findPicturePath(idPath, picturePath);
	}

	/**
	 * The file a media object plays (its sound or video file, as Media.getFileName finds it), the
	 * file the writers embed for it; an object without a media file that exists gives its picture's
	 * path (resolvePicturePath with options).
	 */
	public static String getMediaFile(Object media, int options) {
		// A Media whose own file exists wins; anything else falls through to resolvePicturePath.
		if (media instanceof emo.commonkit.media.Media) {
			String name = ((emo.commonkit.media.Media) media).getFileName();
			if (fileExists(name))
				return name;
		}
		return resolvePicturePath(media, options);
	}

	/**
	 * 将元素路径指向的图片数据写入到输出流中
	 *
	 * @param pathObj			路径对象
	 * @param output			输出流
	 * @param options			选项
	 * @return 是否成功写入
	 * @throws IOException      I/O异常
	 */
	public static boolean writePicture(Object pathObj, RandomAccessStream output, int options) throws IOException
	{
		if (pathObj == null || output == null)
			return false;
		RandomAccessFile input = null;
		// As in resolvePicturePath, options outside 0 to 3 write nothing and return false.
		switch (options)
		{
		default:
			return false;
		case 0:
		case 1:
		case 2:
		case 3:
			ResourcePaths path = (ResourcePaths)pathObj;
			idPath = path.getIDPath();
			picturePath = path.getPicturePath();
		break;
		}

		// Taken before anything is written, so after a failed copy output.skip gets the position
		// where this picture began.
		int mark = output.getMark();
		boolean pictureExists = fileExists(picturePath);
		if (!pictureExists) {
			// Only the last name component of idPath is appended to the temp dir.
			String path1 = FileConstants.getTempDir() + (idPath == null ? idPath : idPath.substring(idPath.lastIndexOf(File.separator) + 1));
			File file = new File(path1);
			// An empty temp copy is treated as missing, which sends the call to the segment
			// branch.
			if (file.exists() && file.length() > 0) {
				picturePath = path1;
				pictureExists = true;
			}
		}
		// Whole-file copy: reads 4096-byte chunks until read returns 0 or -1, then reports true.
		if (pictureExists) {
			File file = new File(picturePath);
			if (!file.exists()) {
				return false;
			}
			input = null;
			try
			{
				input = new RandomAccessFile(file, "r");
				if (copyBuffer == null)
					copyBuffer = new byte[4096];
				int read;
				while((read = input.read(copyBuffer)) > 0)
					output.write(copyBuffer, 0, read);
				return true;
			} catch (Exception e) {
				e.printStackTrace();
				output.skip(mark);
			} finally {
				if (input != null)
					input.close();
			}
		}
		else
		{
			// Segment branch, parsed like getPictureSize but with Integer.parseInt; these parse
			// steps sit outside the try, so their exceptions reach the caller.
			if (picturePath == null || picturePath.length() == 0) {
				picturePath = FileConstants.findSegmentPath(idPath, picturePath);
				if (picturePath == null || picturePath.length() == 0)
					return false;
			}

			picturePath = picturePath.trim();
			int index1 = picturePath.indexOf(FileConstants.SEGMENT_SEPARATOR);
			if (index1 == -1)
				return false;
			String picFilePath = picturePath.substring(0, index1);
			int index2 = picturePath.indexOf(FileConstants.SEGMENT_SEPARATOR, index1 + 1);
			int offset = Integer.parseInt(picturePath.substring(index1 + 1, index2));
			int length = Integer.parseInt(picturePath.substring(index2 + 1, picturePath.length()));

			input = null;
			try
			{
				File file = new File(picFilePath);
				if (!file.exists()) {
					return false;
				}
				input = new RandomAccessFile(file, "r");

				// The file must hold the whole range: offset 100 with length 50 needs at least 150
				// bytes, otherwise false with nothing written.
				if (input.length() < offset + length) {
					return false;
				}
				input.seek(offset);
				if (copyBuffer == null)
					copyBuffer = new byte[4096];
				// Copies exactly length bytes in requests of at most 4096; 10000 bytes go as 4096,
				// 4096 and 1808 when each read fills its request.
				while(length > 0)
				{
					int offToRead = length > 4096? 4096 : length;
					int read = input.read(copyBuffer, 0, offToRead);
					output.write(copyBuffer, 0, read);
					length -= read;
				}
				return true;
			} catch (Exception e) {
				e.printStackTrace();
				output.skip(mark);
			} finally {
				if (input != null)
					input.close();
			}
		}
		// Reached only after an exception was caught in either copy branch.
		return false;
	}
	
}
