/*
 * Turns an image source into a binary picture entry made of a 44-byte entry header, a record
 * header, an optional 34-byte metafile header and the image bytes. The source can be a file path,
 * a class resource, a built-in image index, a Picture, a FilePathObject, or a shape that is
 * rendered to a temporary PNG. setImageSource and setPictureIndex set the picture type and source
 * kind and then look up the shared ShapeContext cache. On a hit they only raise the cached
 * header's count; otherwise prepareImage picks the format, may convert or deflate the file, builds
 * the headers in a fixed order and queues the data. writeOutput or writeTo then emits the headers
 * and copies the bytes, and writeImages writes a list of paths as one container record. All state
 * lives in fields that each preparation overwrites, so writes must follow the matching set call.
 */
package emo.frame.shape;

import app.convert.RandomAccessStream;
import app.editor.ShapeEditor;
import app.editor.ShapeObject;
import com.android.java.awt.Image;
import com.android.java.awt.image.BufferedImage;
import emo.chart.model.ApplicationChart;
import emo.commonkit.CommonFiles;
import emo.commonkit.FileCompare;
import emo.commonkit.PictureStreamUtil;
import emo.commonkit.image.IMetedata;
import emo.commonkit.image.ImageKit;
import emo.commonkit.image.ImageToFile;
import emo.commonkit.image.PictureService;
import emo.commonkit.image.PictureUtil;
import emo.commonkit.media.Media;
import emo.commonobj.Picture;
import emo.doors.file.FilePathObject;
import emo.doors.file.FileConstants;
import emo.ebeans.Theme;
import emo.fc.f.animation.AnimationEffectWriter;
import emo.fc.f.animation.SlideWriter;
import emo.commonkit.BitFlags;
import emo.graphics.function.RotateOrFlipSupport;
import emo.graphics.function.ShapeHandleUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.Vector;
import java.util.zip.DeflaterOutputStream;

/**
 * Holds one picture entry at a time; the header, imageHeader, trailer, imagePath and fileLength
 * fields describe whichever source was prepared last.
 */
public class ShapeImageWriter {

	/**
	 * Taken from the building flag; only when true does writeImageData queue anything.
	 */
	private boolean writeMode;
	
	/**
	 * Starts at -1; values 1, 2, 3 and 103 decide which headers writeOutput emits, how offset 4 of
	 * the entry header is computed and where data is queued.
	 */
	private byte pictureType = -1;
	// 1 file path, 2 class resource, 3 built-in image by index, 4 picture, 5 attached picture
	private int sourceKind = -1;

	/**
	 * Rewritten many times during preparation, for example to a temporary PNG, a deflated .eoz
	 * file or the source object's own path.
	 */
	private String imagePath;
	/**
	 * Kept for source kinds 4 and 5 so prepareImage, writeImageData and writeOutput can read or
	 * stream the object itself.
	 */
	private Object source;
	/**
	 * Set from PictureStreamUtil.getPictureFormat; values 2 to 7 select the record header, while 8
	 * and 32 are turned into 6.
	 */
	private byte format = 1;
	/**
	 * -1 means unknown, in which case buildWrapperHeader writes fixed default sizes.
	 */
	private double imageWidth = -1;
	private double imageHeight = -1;

	/**
	 * Offsets 32 to 35 hold the count that cache hits raise, and offset 36 is filled by
	 * writeDocumentData.
	 */
	private byte[] header;
	private byte[] imageHeader;
	/**
	 * Built by buildWrapperHeader and written between imageHeader and the data; prepareImage
	 * resets it to null first so an earlier entry's bytes do not carry over.
	 */
	private byte[] trailer;

	/**
	 * The data length counted into every header; zero makes writeImages skip the entry.
	 */
	private long fileLength;
	/**
	 * Row of the built-in image tables; prepareImage clamps values outside 0 to 47 to 0.
	 */
	private int pictureIndex;
	/**
	 * When true, formats 2, 3 and 4 get their dimensions read and the 34-byte header built.
	 */
	private boolean convertEnabled = true;
	/**
	 * Filled by buildFileHeader and copied into imageHeader offsets 8 to 23 when a trailer exists,
	 * so buildFileHeader has to run first.
	 */
	private int[] ids;

	/**
	 * Used by writeDocumentData for picture type 2, so setContext must be called before such an
	 * entry is prepared.
	 */
	private AnimationEffectWriter context;

	private ShapeContext cache;

	/**
	 * Sets the context's current index to -1; later cache hits set it to the reused entry's index.
	 */
	public ShapeImageWriter(ShapeContext c) {
		if (c != null) {
			cache = c;
			c.setCurrentIndex(-1);
		}
	}

	/**
	 * Re-encodes the BMP at imagePath as PNG when its header cannot be kept as is.
	 */
	private void convertBmpToPng(Object obj) {
		RandomAccessStream stream = null;
		try {
			stream = BitFlags.openFile(imagePath, "r", false);
			// Moves past the signature, size and reserved fields of the 14-byte BMP file header to
			// the pixel-data offset at byte 10.
			stream.seekRelative(10);

			int bmpOffset = (int) stream.readUnsignedInt();
			long headerSize = stream.readUnsignedInt();
			// 40-byte info header
			if (headerSize == 40) {
				// Skips width and height; in BMP info-header order, wide reads the planes field
				// and colum the bit count.
				stream.seekRelative(8);
				int wide = stream.readShort();
				int colum = stream.readShort();

				long compression = stream.readUnsignedInt();

				long imageSize = stream.readUnsignedInt();

				long fileSize = stream.getLength() + 14;

				// A stored image size larger than the stream length plus 14 triggers re-encoding
				// of the Picture's decoded image as a temporary PNG.
				if (imageSize > fileSize) {
					BufferedImage img2 = ((Picture) obj).getImage();
					String pngName = BitFlags.getTempPath(".png");
					saveImageToFile(img2, pngName);
					imagePath = pngName;
					fileLength = new File(imagePath).length();
				}

				// These four reads are the two resolution fields, the colours-used count and the
				// important-colours count.
				int support = stream.readInt();
				int no = stream.readInt();
				int in = (int) stream.readUnsignedInt();
				long important = stream.readUnsignedInt();

				if (compression == 0 || compression == 1
						|| compression == 2 || compression == 4
						|| compression == 5) {
					// Re-encodes a 32-bit, single-plane bitmap with fewer than 4 bytes between the
					// headers and the pixels and all four later fields zero; with offset 54 and
					// header 40 the gap is 54 - 40 - 14 = 0, so this branch is taken.
					if (((int) (bmpOffset - headerSize - 14) / 4) == 0
							&& support == 0
							&& colum == 32
							&& wide == 1
							&& no == 0
							&& in == 0
							&& important == 0) {
						BufferedImage img2 = ((Picture) obj).getImage();
						String pngName = BitFlags.getTempPath(".png");
						saveImageToFile(img2, pngName);
						imagePath = pngName;
						fileLength = new File(imagePath).length();
					}
				}

			}

		} catch (Exception e) {
			// On any failure imagePath and fileLength stay as they were.
			FcShapeLayout.logException(e);
		} finally {
			if (stream != null) {
				stream.close();
			}
		}
	}
	
	/**
	 * Deflates propsSize bytes of the stream into the given file.
	 */
	private void compressToFile(File outFile, RandomAccessStream in, int propsSize)
			throws IOException {
		FileOutputStream fos = new FileOutputStream(outFile);
		DeflaterOutputStream dos = new DeflaterOutputStream(fos);
		try {
		
		byte[] buf = new byte[2048];
		int remain = propsSize;
		int len;

		// Copies from the stream's current position in chunks of at most 2048 bytes; for propsSize
		// 5000 the reads are 2048, 2048 and 904.
		while (remain > 0) {
			len = remain - 2048;

			if (len > 0) {
				len = 2048;
			} else {
				len = remain;
			}

			in.readBytes(buf, 0, len);

			dos.write(buf, 0, len);

			remain -= len;
		}

		} finally {
			// The deflater is closed first so its remaining compressed bytes reach the file before
			// the file stream closes.
			try {
				dos.close();
			} finally {
				fos.close();
			}
		}
	}

	/**
	 * Builds the 34-byte metafile header; an uncompressed source is deflated first.
	 */
	private void buildWrapperHeader(boolean emz) {
		trailer = new byte[34];
		boolean compressed = false;

		// for emz, wmz
		if (emz) {
			// Offset 0 gets 0 when the source is already compressed, otherwise the uncompressed
			// length.
			writeInt32(trailer, 0, 0);
			compressed = true;
		} else {
			writeInt32(trailer, 0, (int) (fileLength));
		}

		if (!emz) {

			// An uncompressed metafile is deflated into a temporary .eoz file, which then becomes
			// imagePath.
			String compressedPath = BitFlags.getTempPath(".eoz");
			File compressedFile = new File(compressedPath);
			long originalLength = fileLength;
			RandomAccessStream in = null;

			try {

				in = BitFlags.openFile(imagePath,
						"r", false);
				// drop the 22-byte placeable header
				if (format == 3
						&& in.readInt() == -1698247209)
					{
					fileLength -= 22;
					in.skip(22);
				} else
					in.skip(0);
				compressToFile(compressedFile, in, (int) fileLength);
				imagePath = compressedPath;
				compressed = true;
			} catch (Exception e) {
				FcShapeLayout.logException(e);
				fileLength = originalLength;
				compressed = false;
			} finally {
				if (in != null) {
					in.close();
				}
			}

			if (compressed) {
				fileLength = compressedFile.length();
			}
		}

		writeInt32(trailer, 12, 513);
		writeInt32(trailer, 16, 281);
		if (imageWidth != -1) {
			// Scales the size by a fixed factor, so a width of 100 gives 950712; offsets 4 to 11
			// stay zero.
			writeInt32(trailer, 20, (int) (imageWidth * 9507.1259765625));
		} else {
			writeInt32(trailer, 20, 4877155);
		}
		if (imageHeight != -1) {
			writeInt32(trailer, 24, (int) (imageHeight * 9507.1259765625));
		
		} else {
			writeInt32(trailer, 24, 2671502);
		}
		// Offset 28 gets the length after any compression above.
		writeInt32(trailer, 28, (int) fileLength);
		// Byte 32 is 0xfe only when the data was left uncompressed; byte 33 is set in every case.
		if (!compressed) {
			trailer[32] = (byte) 0xfe;
		}
		trailer[33] = (byte) 0xfe;
	}

	/**
	 * Builds the record header that precedes the image data.
	 */
	private void buildImageHeader() {

		// Formats 2, 3 and 4 use a 24-byte record header; all others get 25 bytes with 0xFF at
		// offset 24.
		if (format == 2
				|| format == 3
				|| format == 4) {
			imageHeader = new byte[24];
		} else {
			imageHeader = new byte[25];
		}
		
		// Each format writes its own pair of 16-bit values, and any format outside 2 to 7 takes
		// the values used for 6.
		if (format == 2) {
			writeInt16(imageHeader, 0, 0x3D40);
			writeInt16(imageHeader, 2, 0xF01A);
		} else if (format == 3) {
			writeInt16(imageHeader, 0, 0x2160);
			writeInt16(imageHeader, 2, 0xF01B);
		} else if (format == 4) {
			writeInt16(imageHeader, 0, 0x5420);
			writeInt16(imageHeader, 2, 0xF01C);
		} else if (format == 5) {
			writeInt16(imageHeader, 0, 0x46A0);
			writeInt16(imageHeader, 2, 0xF01D);
		} else if (format == 6) {
			writeInt16(imageHeader, 0, 0x6E00);
			writeInt16(imageHeader, 2, 0xF01E);
		} else if (format == 7) {
			writeInt16(imageHeader, 0, 0x7A80);
			writeInt16(imageHeader, 2, 0xF01F);
		} else {
			writeInt16(imageHeader, 0, 0x6E00);
			writeInt16(imageHeader, 2, 0xF01E);
		}

		if (trailer != null) {
			// Offset 4 counts everything after the first 8 bytes; format 6 with 1000 data bytes
			// gives 1000 + 25 - 8 = 1017, and format 2 with a trailer gives 1000 + 24 - 8 + 34 =
			// 1050.
			writeInt32(imageHeader, 4, (int) (fileLength
					+ imageHeader.length - 8 + trailer.length));
		} else {
			writeInt32(imageHeader, 4, (int) (fileLength
					+ imageHeader.length - 8));
		}
		
		if (trailer != null) {
			writeInt32(imageHeader, 8, ids[0]);
			writeInt32(imageHeader, 12, ids[1]);

			writeInt32(imageHeader, 16, ids[2]);
			writeInt32(imageHeader, 20, ids[3]);
		}

		if (format != 2
				&& format != 3
				&& format != 4) {
			imageHeader[24] = (byte) 0xFF;
		}
	}

	/**
	 * Builds the 44-byte header of the picture entry.
	 */
	private void buildFileHeader() {
		header = new byte[44];
		// The first value is 16 times the format plus 2, for example 98 for format 6.
		writeInt16(header, 0, (16 * format) + 2);
		writeInt16(header, 2, 0xF007);
		
		long headSize = (format == 2
				|| format == 3
				|| format == 4) ? 24
				: 25;

		// For types 1 and 103 offset 4 covers the 36-byte body plus record header, data and
		// trailer, such as 25 + 36 + 1000 = 1061 for a 1000-byte format 6 image; other types store
		// only 36.
		if (pictureType == 103
				|| pictureType == 1) {
			if (trailer != null) {
				writeInt32(header, 4, (int) (headSize + 36 + fileLength + trailer.length));
			} else {
				writeInt32(header, 4,(int) (headSize + 36 + fileLength));
			}
		} else {
			writeInt32(header, 4, 36);
		}

		// Byte 8 is the format except that 4 becomes 3, and byte 9 is the format except that 2 and
		// 3 become 4.
		if (format == 4) {
			header[8] = (byte) 0x03;
		} else {
			header[8] = format;
		}
		
		if (format != 2 && format != 3) {
			header[9] = format;
		} else {
			header[9] = (byte) 0x04;
		}

		// Two ints come from the current time and two from a generated id, each value stored once
		// as is and once shifted right by 8 bits.
		ids = new int[4];
		long systemTime = System.currentTimeMillis();
		ids[0] = (int) (systemTime);
		ids[1] = (int) (systemTime >> 8);
		systemTime = BitFlags.generateId();
		ids[2] = (int) (systemTime);
		ids[3] = (int) (systemTime >> 8);
		// Type 1 leaves offsets 10 to 25 zero.
		if (pictureType != 1) {
			writeInt32(header, 10, ids[0]);
			writeInt32(header, 14, ids[1]);

			writeInt32(header, 18, ids[2]);
			writeInt32(header, 22, ids[3]);
		}
		if (trailer != null) {
			writeInt32(header, 28, (int) (headSize + fileLength + trailer.length));
		} else {
			writeInt32(header, 28, (int) (headSize + fileLength));
		}
		// The count at offset 32 starts at 1 and is raised on each cache hit in setPictureIndex or
		// setImageSource.
		writeInt32(header, 32, 0x01);
		if (format == 7) {
			// a built-in picture (no path, source kind 3) takes its pattern's id
			if(imagePath != null && !"".equalsIgnoreCase(imagePath)){
				header[26] = (byte)0xff;
			}else{
				// Copies 17 bytes of the built-in image's row over offsets 10 to 26, replacing the
				// generated ids.
				System.arraycopy(ErrorSink.IMAGE_IDS[pictureIndex], 0, header, 10, 17);
			}

		}

	}

	private String saveImageToFile(Image image, String output) {
		// A null image yields the path without writing a file; later CommonFiles.exists checks
		// decide how the entry is filled.
		if (image == null) {
			return output;
		}
		ImageToFile.imageToFile(image, output, 3);
		return output;
	}

	/**
	 * Renders a shape to an image; a chart being edited is rendered without
	 * its editing state and selection.
	 */
	public static Image renderShapeImage(ShapeObject obj) {
		Image result = null;
		ShapeObject temp = null;
		ShapeObject[] currentObjects = null;
		Vector temp2 = null;
		ApplicationChart chart = null;
		int type = obj.getObjectType();
		int sign = FcShapeLayout.getConvertType(obj);
		boolean editing = false;
		int beforeSelectItemIndex = -1;
		// Shapes with convert type 2 or that need rendering are first rendered by
		// renderObjectImage.
		if (sign == 2
				|| FcShapeLayout.needsRendering(obj)) {
			result = ShapeHandleUtil.renderObjectImage(obj);
		}
		// Convert types 4, 5 and 7 are rendered with rotation cleared; a grouped shape has its
		// tree flipped and its angle set to cancel its total angle, using -360 plus that angle
		// when exactly one flip is set, and both are restored afterwards.
		if (sign == 4
				|| sign == 5
				|| sign == 7) {
			float rotate = obj.getRotateAngle();
			obj.setRotateAngle(0);
			boolean isGroup = false;
			isGroup = obj.getParentObject() != null;
			if (isGroup) {
				RotateOrFlipSupport.flipTree(obj, true);
				if (obj.isHorizontalFlip() ^ obj.isVerticalFlip()) {
					obj.setRotateAngle(-360 + obj.getTotalAngle());
				} else {
					obj.setRotateAngle(0 - obj.getTotalAngle());
				}
			}
			result = ShapeHandleUtil.renderViewImage(obj, true);
			obj.setRotateAngle(rotate);
			if (isGroup) {
				RotateOrFlipSupport.flipTree(obj, false);
			}
		} else if (result == null) {
			// A chart being edited has editing and its selected item cleared, and each selected
			// object is deselected and collected so it can be reselected after rendering.
			if (type == 3) {
				editing = obj.isEditing();
				ShapeEditor pointer = obj.getDataByPointer();
				if (pointer != null && pointer.getContentType() == 3) {
					chart = (ApplicationChart) pointer;
					if (editing) {
						chart.setEditing(false);
						beforeSelectItemIndex = chart.getVChart()
								.getSelectItem();
						chart.getVChart().setSelectedItem(-1);
					}
					currentObjects = chart.getShapeModel().getCurrentObjects();
				}
				if (currentObjects != null) {
					for (int i = 0, size = currentObjects.length; i < size; ++i) {
						if (currentObjects[i].isSelected()) {
							currentObjects[i].setSelected(null, false);
							if (temp2 == null) {
								temp2 = new Vector();
							}
							temp2.add(currentObjects[i]);
						}
					}
				}
			}

			result = ShapeHandleUtil.renderViewImage(obj, true);

			if (temp2 != null) {
				for (int j = 0, size = temp2.size(); j < size; ++j) {
					temp = (ShapeObject) temp2.get(j);
					temp.setSelected(null, true);
				}
			}
			// Restores the chart's editing state and its earlier selected item.
			if (type == 3 && editing && chart != null) {
				chart.setEditing(true);
				chart.getVChart().setSelectedItem(beforeSelectItemIndex);
			}
		}
		return result;
	}

	private void resolveSource(Object obj, boolean parseSmartArt) {
		// With no kind yet, the kind is derived from the shape: types 0 and 17 go through
		// applySource as kind 4, and types 5, 6 and 12 use the media file when it exists.
		if (sourceKind == -1) {
			ShapeObject shape = (ShapeObject) obj;
			int type = shape.getObjectType();
			if (type == 0
					|| type == 17) {
				ShapeEditor edit = shape.getDataByPointer();
				applySource(shape, edit, 4);
			} else if (type == 5
					|| type == 6
					|| type == 12) {
				Picture pic = (Media) shape.getDataByPointer();
				if (pic != null) {
					imagePath = pic.getImagePath();
					if (imagePath != null && new File(imagePath).exists()) {
						sourceKind = 1;
					}
				}
			}
			if (sourceKind != -1) {
				return;
			}
			// Any other shape, or one whose source was not found, is rendered and saved as a
			// temporary PNG, and control falls through to set kind 1.
			int t = shape.getObjectType();
			Image image = renderShapeImage(shape);
			String file = null;
			if (t == 1001) {
				file = CommonFiles.createTempPath(".png");
			} else {
				file = BitFlags.getTempPath(".png");
			}
			file = saveImageToFile(image, file);
			imagePath = file;
		} else if (sourceKind == 1) {
			imagePath = (String) obj;
		} else if (sourceKind == 2) {
			sourceKind = 1;
			// A resource name becomes a path in the temp directory built from the object's text,
			// and the kind is changed to 1.
			imagePath = BitFlags.getTempDir();
			imagePath += "FILL_TEXTURE_" + obj + ".png";
			return;
		} else if (sourceKind == 3) {
			// Delegates to setPictureIndex, passing the flag received here as its building
			// argument.
			setPictureIndex(((Integer) obj).intValue(), pictureType, parseSmartArt);
			return;
		} else if (sourceKind == 5 || sourceKind == 4) {
			applySource(null, obj, sourceKind);
			return;
		} else {
			return;
		}
		sourceKind = 1;
	}

	/**
	 * Reads the image size from the file metadata or from the source object.
	 */
	private void readDimensions(Object source) {
		IMetedata metedata = null;
		// Path metadata of picture type 11 takes priority over every source object.
		if (imagePath != null) {
			PictureService service = PictureUtil.getPictureService();
			IMetedata pathMetedata = null;
			if (service != null) {
				pathMetedata = service.getMetedata(imagePath);
			}
			if (pathMetedata != null && pathMetedata.getPictureType() == 11) {
				imageWidth = pathMetedata.getWidth();
				imageHeight = pathMetedata.getHeight();
				return;
			}
		}

		if (source instanceof Image) {
			Image img = (Image) source;
			imageWidth = img.getWidth(null);
			imageHeight = img.getHeight(null);
		} else if (source instanceof ShapeObject) {				
			ShapeObject objects = (ShapeObject) source;
			// A non-zero object type uses path metadata only when it is of type 11; otherwise both
			// sizes stay as they were.
			if (objects.getObjectType() != 0) {
				PictureService service = PictureUtil.getPictureService();
				if (service != null) {
					metedata = service.getMetedata(imagePath);
				}
				if (metedata == null || metedata.getPictureType() != 11) {
					return;
				}
				imageWidth = metedata.getWidth();
				imageHeight = metedata.getHeight();
			} else {
				Picture picture = (Picture) objects.getDataByPointer();
				if (picture == null) {
					return;
				}
				imageWidth = picture.getBasicWidth();
				imageHeight = picture.getBasicHeight();
			}
		} else if (source instanceof Picture) {
			Picture picture = (Picture) source;
			if (picture == null) {
				return;
			}
			imageWidth = picture.getBasicWidth();
			imageHeight = picture.getBasicHeight();
		}
		
	}

	private void applySource(ShapeObject obj, Object source, int type) {
		String dataPath = null;
		String cachePath = null;
		// A Picture supplies the length and path; a suffix outside the listed formats makes its
		// decoded image be written to a new file.
		if (type == 4 && source != null) {
			Picture pic = (Picture) source;
			fileLength = PictureStreamUtil.getPictureSize(pic, 0);
			dataPath = pic.getImagePath();
			IMetedata meta = PictureUtil.getPictureService().getMetedata(
					dataPath);
			if (meta != null) {
				String format = meta.getSuffix()[0];
				if ("png".equals(format.toLowerCase())
						|| "jpg".equals(format.toLowerCase())
						|| "jpeg".equals(format.toLowerCase())
						|| "bmp".equals(format.toLowerCase())
						|| "emf".equals(format.toLowerCase())
						|| "wmf".equals(format.toLowerCase())
						|| "gif".equals(format.toLowerCase())
						|| "dib".equals(format.toLowerCase())) {
					// supported format, the file is kept as is
				} else {
					if (pic.getImage() != null) {
						dataPath = ImageToFile.imageToFile(pic.getImage(),
								3);
						fileLength = new File(dataPath).length();
					}
				}
			}
			// A shape that needs rendering gets length 0, which sends it to the rendering branch
			// below.
			if (FcShapeLayout.needsRendering(obj)) {
				fileLength = 0;
			}
			// For type 103, a flipped shape swaps in a flipped copy of the source image.
			if (pictureType == 103) {
				if (obj != null) {
					if (obj.isHorizontalFlip() || obj.isVerticalFlip()) {
						dataPath = ImageKit.getFlipSrcImage(dataPath, pic
								.getSrcImage(), obj.isHorizontalFlip(), obj
								.isVerticalFlip());
					}
				}
			}
		} else if (type == 5 && source != null) {
			// A FilePathObject supplies length, cache path and data path with mode 3.
			FilePathObject item = (FilePathObject) source;
			fileLength = PictureStreamUtil.getPictureSize(item,
					3);
			cachePath = item.getCachePath();
			dataPath = item.getPath();
		}
		if (fileLength > 0) {
			if (cachePath != null) {
				// A cache path outside the archive is used directly; an archived metafile path
				// instead takes the cache path with its last character replaced by z, for example
				// x.wmf becomes x.wmz.
				if (cachePath.indexOf(FileConstants.ARCHIVE_MARK) == -1) {
					imagePath = dataPath;
					String path = cachePath.toLowerCase();
					if (path.endsWith(".wmz") || path.endsWith(".emz")
							|| path.endsWith(".wmf") || path.endsWith(".emf")
							|| path.endsWith(".pict") || path.endsWith(".picz")
							|| path.endsWith(".pct") || path.endsWith(".pctz")) {
						if (dataPath.indexOf(FileConstants.ARCHIVE_MARK) != -1) {
							imagePath = cachePath.substring(0, cachePath
									.length() - 1)
									+ "z";
							this.source = source;
							sourceKind = type;
						} else {
							// Zero length with kind 1 makes prepareImage take the length from the
							// file itself.
							imagePath = dataPath;
							sourceKind = 1;
							fileLength = 0;
						}
					} else {
						this.source = source;
						sourceKind = type;
						imagePath = cachePath;
					}
				} else {
					// A cache path inside the archive is resolved to a plain file path.
					imagePath = PictureStreamUtil.resolvePicturePath(source,
							type == 4 ? 0
									: 3);
					sourceKind = 1;
					fileLength = 0;
				}
			} else {
				imagePath = dataPath;
				sourceKind = 1;
				fileLength = 0;
			}
			if (type == 4 && source != null) {
				// A .bmp picture may be re-encoded as PNG by convertBmpToPng.
				if (imagePath != null && imagePath.toLowerCase().endsWith(".bmp")) {
					convertBmpToPng(source);
				}

			}
		} else {
			// With no data length, a kind 4 shape is rendered to a temporary PNG; otherwise the
			// data path is used as is.
			fileLength = 0;
			sourceKind = 1;
			if (type == 4 && obj != null) {
				Image result = null;
				if (!FcShapeLayout.needsRendering(obj)) {
					result = ShapeHandleUtil.renderViewImage(obj, true);
				} else {
					result = renderShapeImage(obj);
				}
				String file = BitFlags.getTempPath(".png");
				saveImageToFile(result, file);
				imagePath = file;
			} else {
				imagePath = dataPath;
			}
		}
	}

	private void prepareImage(Object obj) {
		trailer = null;
		// A missing file for kinds other than 4 and 5 is either a class resource or a built-in
		// image.
		if (!CommonFiles.exists(imagePath)
				&& sourceKind != 4
				&& sourceKind != 5) {
			if (sourceKind == 2) {
				format = 5;
				// The resource length is taken from its file or counted by skipping its stream;
				// any failure leaves fileLength unchanged.
				try {
					URL url = getClass().getResource(imagePath);
					if (CommonFiles.exists(url.getPath())) {
						fileLength = new File(url.getPath()).length();
					} else {
						InputStream res = url.openStream();
						try {
							fileLength = res.skip(Long.MAX_VALUE);
						} finally {
							res.close();
						}
					}
				} catch (Exception e) {

				}
			} else if (sourceKind == 3) {
				format = 7;
				fileLength = 80;
				// Built-in images are 80 bytes; an index of 50, for example, is reset to 0.
				if (pictureIndex < 0 || pictureIndex > 47) {
					pictureIndex = 0;
				}
			}
		} else {
			if (sourceKind == 1) {
				fileLength = new File(imagePath).length();
			}
			String path;
			// Kinds 4 and 5 take the path from their source object, and that path is not
			// lowercased before the extension checks.
			if (sourceKind == 4) {
				        Picture pic = (Picture) source;
						if(pic!=null){
							path = pic.getImagePath();
						}else{
							path = null;
						}
						imagePath = path;
						
			}else if(sourceKind == 5){
				 FilePathObject item = (FilePathObject) source;
				 if(item!=null){
					path = item.getPath();
				 }else{
					path = null; 
				 }
				 imagePath = path;
			}else{
				path = imagePath.toLowerCase();
			}
			format = PictureStreamUtil.getPictureFormat(imagePath);
			// Formats 2, 3 and 4 get their dimensions and a 34-byte header; the compressed flag
			// comes from the .emz or .wmz extension, and format 4 counts as compressed in every
			// case.
			if (format == 2) {
				if (convertEnabled) {
					readDimensions(obj);
					buildWrapperHeader(path.endsWith(".emz"));
				}
			} else if (format == 3) {
				if (convertEnabled) {
					readDimensions(obj);
					buildWrapperHeader(path.endsWith(".wmz"));
				}
			} else if (format == 4) {
				format = 4;
				if (convertEnabled) {
					readDimensions(obj);
					buildWrapperHeader(true);
				}
			} else if (format == 7) {
				format = 7;
				// Subtracts 14 because writeImageData and copyFileContent leave out the first 14
				// bytes of such files.
				fileLength = fileLength - 14;
			} else if (format == 8) {
				if (sourceKind == 4) {
					path = PictureStreamUtil.resolvePicturePath(source,
							0);
					imagePath = path;
				} else if (sourceKind == 5) {
					path = PictureStreamUtil.resolvePicturePath(source,
							3);
					imagePath = path;
				}
				BufferedImage img = ImageKit.getImage(imagePath, false, null, false);
				String pngName = BitFlags.getTempPath(".png");
				saveImageToFile(img, pngName);
				imagePath = pngName;
				fileLength = new File(imagePath).length();
				format = 6;
			} else if (format == 32) {
				format = 6;
			}
		}

		// The entry header must come before the record header because it creates ids; both follow
		// buildWrapperHeader so their lengths include compression.
		buildFileHeader();
		
		buildImageHeader();
		
		// Type 2 fills the document data with errors ignored, while types 1 and 3 queue data
		// without an output stream.
		if (pictureType == 2) {
			try {
				writeDocumentData();
			} catch (Exception e) {
			}
		} else if (pictureType == 1 || pictureType == 3) {
			try {
				writeImageData(null);
			} catch (Exception e) {
				FcShapeLayout.logException(e);
			}
		}
	}

	private void writeImageData(RandomAccessStream out) throws IOException {
		// Slot 0 holds header bytes or whole data, slot 1 a path, source object or null, and slot
		// 2 the kind of slot 1: -1 none, 0 file path, 1 Picture, 2 FilePathObject.
		Object[] objs = new Object[3];
		objs[2] = -1;
		int totalLen = 0;
		byte[] bytes = null;
		Object buff = null;
		int buffsize = -1;

		if (sourceKind != 3) {
			objs[0] = imageHeader;
			totalLen += imageHeader.length;
		}

		// When a trailer exists, slot 0 becomes the record header followed by the trailer.
		if (trailer != null) {
			bytes = new byte[imageHeader.length + trailer.length];
			System.arraycopy(imageHeader, 0, bytes, 0, imageHeader.length);
			System.arraycopy(trailer, 0, bytes, imageHeader.length, trailer.length);
			objs[0] = bytes;
			totalLen += trailer.length;
		}

		if (CommonFiles.exists(imagePath)) {
			// A format 7 file is read into one array after the record header without its first 14
			// bytes; a 94-byte file and a 25-byte header give 105 bytes.
			if (format == 7 && fileLength > 0
					&& imagePath != null) {
				// the first 14 bytes of the file are not written
				int fileSize = (int) new File(imagePath).length();
				bytes = new byte[fileSize + imageHeader.length - 14];
				System.arraycopy(imageHeader, 0, bytes, 0, imageHeader.length);

				FileInputStream dataStream = new FileInputStream(imagePath);
				try {
					dataStream.skip(14);
					buffsize = fileSize - 14;
					dataStream.read(bytes, imageHeader.length, buffsize);
				} finally {
					dataStream.close();
				}

				objs[0] = bytes;
				objs[1] = null;
			} else {
				objs[1] = imagePath;
				objs[2] = 0;
				buffsize = (int) new File(imagePath).length();
			}
			totalLen += buffsize;
		} else if (sourceKind == 2) {
			// A class resource is copied to a temporary .abs file so the entry can refer to a
			// path, and its bytes are counted as it goes.
			String path = BitFlags.getTempPath(".abs");
			objs[1] = path;
			objs[2] = 0;

			FileOutputStream outStream = new FileOutputStream(path);
			InputStream inputStream = ShapeImageWriter.class
					.getResourceAsStream(imagePath);

			try {
				byte[] blocks = new byte[4096];
				int count = 0;
				while ((count = inputStream.read(blocks)) != -1) {
					outStream.write(blocks, 0, count);
					totalLen += count;
				}
			} finally {
				outStream.close();
				if (inputStream != null) {
					inputStream.close();
				}
			}
		} else if (sourceKind == 3) {
			// Built-in data replaces slot 0 entirely.
			buff = ErrorSink.getImageData(pictureIndex);
			objs[0] = buff;
			objs[1] = null;
			totalLen += ((byte[]) buff).length;
		} else if (sourceKind == 4) {
			objs[1] = source;
			objs[2] = 1;
			totalLen += PictureStreamUtil.getPictureSize(source, 0);
		} else if (sourceKind == 5) {
			objs[1] = source;
			objs[2] = 2;
			totalLen += PictureStreamUtil.getPictureSize(source, 3);
		}

		// Only the type 2 path touches out, growing it by totalLen, which is why prepareImage can
		// pass null for types 1 and 3.
		if (writeMode && pictureType == 2) {
			context.getEntries().add(objs);
			out.setSize(out.getLength() + totalLen);
		} else if (writeMode
				&& (pictureType == 1 || pictureType == 3)) {
			cache.getPendingData().add(objs);
		}
	}

	/**
	 * Must follow buildFileHeader because it fills offset 36 of the header just built.
	 */
	private void writeDocumentData() throws IOException {
		int length = context.getPictureFile().getLength();
		// Offset 36 records the picture file's length (the entry's offset in it) before this entry's data is added.
		writeInt32(header, 36, length);
		writeImageData(context.getPictureFile());
	}

	/**
	 * Little-endian, low byte first; 513 is stored as 01 02 00 00.
	 */
	public static void writeInt32(byte[] array, int position, int value) {
		array[position] = (byte) ((value >>> 0) & 0xFF);
		array[position + 1] = (byte) ((value >>> 8) & 0xFF);
		array[position + 2] = (byte) ((value >>> 16) & 0xFF);
		array[position + 3] = (byte) ((value >>> 24) & 0xFF);
	}

	/**
	 * Little-endian, so 0xF01A is stored as 1A F0.
	 */
	private void writeInt16(byte[] buffer, int index, int value) {
		buffer[index] = (byte) ((value >>> 0) & 0xFF);
		buffer[index + 1] = (byte) ((value >>> 8) & 0xFF);
	}

	private void copyFileContent(RandomAccessStream out, String path)
			throws IOException {
		RandomAccessStream data = BitFlags.openFile(path, "r", false);
		// A file that cannot be opened adds nothing.
		if (data == null) {
			return;
		}
		if (format == 7 && fileLength > 0
				&& imagePath != null) {
			// the first 14 bytes of the file are not written
			data.seekRelative(14);
			CommonFiles.copy(data, out, data.getLength() - 14);
		} else {
			CommonFiles.copy(data, out, data.getLength());
		}
		data.close();
	}

	public byte[] getHeader() {
		return header;
	}

	public String getImagePath() {
		return imagePath;
	}

	/**
	 * Writes the images at the given paths as one container record.
	 */
	public void writeImages(SlideWriter writer, Vector paths) throws IOException {
		// Every path is a plain file and writeMode is off, so prepareImage queues nothing.
		sourceKind = 1;
		writeMode = false;
		int pos = writer.getPosition();
		// The container length is written as 0 here and patched by writeRecordLength after the
		// loop.
		writer.writeRecordHeader(0, 0x0F, 0x07F8, 0);
		// When Theme.arrowSign is 1, backslashes are replaced by the platform separator.
		boolean isWindows = Theme.arrowSign == 1;
		String path = null;
		String temp = null;
		for (int i = 0, size = paths.size(); i < size; ++i) {
			path = (String) paths.get(i);
			if (isWindows) {
				imagePath = path.replace('\\', File.separatorChar);
			} else {
				imagePath = path;
			}
			temp = imagePath.toLowerCase();
			// Compressed metafiles are unpacked to a data path when decompression succeeds.
			if(temp.endsWith("emz") || temp.endsWith("wmz")){
				String msu = PictureStreamUtil.toDataPath(imagePath);
				if (FileCompare.decompress(imagePath, msu)) {
					imagePath = msu;
					temp = imagePath.toLowerCase();
				}
			}
			// Metafiles go through getFormatPath, and any that keep a metafile extension are
			// decoded and saved as PNG.
			if(temp.endsWith("emf") || temp.endsWith("wmf")){
				imagePath = ImageKit.getFormatPath(imagePath);
				temp = imagePath.toLowerCase();
			}
			
			// metafiles are written as PNG
			if(temp.endsWith("emf") || temp.endsWith("wmf")){
				BufferedImage result = ImageKit.getImage(imagePath, false, null, false);
				String pngPath = BitFlags.getTempPath(".png");
				saveImageToFile(result, pngPath);
				imagePath = pngPath;
			}
			prepareImage(null);
			// Entries with zero length are skipped; the length adds 2 for the two format bytes, so
			// 1000 data bytes with a 25-byte header give 1027.
			if (fileLength > 0) {
				writer.writeRecordHeader(0, 0, 0x07F9, (int) (fileLength
						+ imageHeader.length + 2));
				writer.writeByte(format);
				writer.writeByte(format);
				writer.writeBytes(imageHeader);
				writeOutput(writer.getOutput(), false);
			}
		}
		writer.writeRecordLength(pos);
	}

	/**
	 * Uses the built-in image with the given index; an image already cached
	 * only gets its reference count raised.
	 */
	public void setPictureIndex(int index, byte type, boolean building) {
		pictureType = type;
		pictureIndex = index;
		sourceKind = 3;
		writeMode = building;
		// The cache key is the index as text; a cached element holds the header and its entry
		// index.
		if (building
				&& (type == 2
						|| type == 3 || type == 1)) {
			Object element = cache.getCached(String.valueOf(index));
			if (element != null) {
				cache
						.setCurrentIndex(((Integer) ((Object[]) element)[1])
								.intValue());
				byte[] header = (byte[]) ((Object[]) element)[0];
				// Reads the four count bytes, adds 1 and writes them back, so a count of 1 becomes
				// 2 and no new entry is prepared.
				int increase = BitFlags.toInt(
						header[32], header[33], header[34], header[35]) + 1;
				writeInt32(header, 32, increase);
				return;
			}
		}

		prepareImage(null);

		if (building
				&& (type == 2
						|| type == 3 || type == 1)) {
			// Stores this header with the picture-header count plus one as its index; the array is
			// stored itself, so later raises change the same header.
			cache.putCached(String.valueOf(index), new Object[] {
					header, cache.getPictureHeaders().size() + 1 });
		}

	}

	public void setImageSource(Object obj, byte type, int kind, boolean building) {
		pictureType = type;
		sourceKind = kind;
		writeMode = building;

		// Resolving first makes the cache key the final source path.
		resolveSource(obj, building);
		Object element = null;
		String temp = null;
		String bmp = null;
		// an image already cached only gets its reference count raised
		if (building && (type == 2
				|| type == 3 || type == 1)) {
			element = cache.getCached(imagePath);
			temp = imagePath.toLowerCase();
			// For a .bmp path the key is kept from before preparation; any other path is stored
			// under the imagePath that prepareImage leaves.
			if (temp.endsWith(".bmp")) {
				bmp = imagePath;
			}
			if (element != null) {
				cache
						.setCurrentIndex(((Integer) ((Object[]) element)[1])
								.intValue());
				byte[] header = (byte[]) ((Object[]) element)[0];
				int increase = BitFlags
						.toInt(header[32], header[33], header[34],
								header[35]) + 1;
				writeInt32(header, 32, increase);
				return;
			}
		}

		prepareImage(obj);

		if (building && (type == 2
				|| type == 3 || type == 1)) {
			if (bmp == null) {
				cache.putCached(imagePath, new Object[] {
						header, cache.getPictureHeaders().size() + 1 });
			} else {
				cache.putCached(bmp, new Object[] {
						header, cache.getPictureHeaders().size() + 1 });
			}
		}

	}

	public void setContext(AnimationEffectWriter context) {
		this.context = context;
	}

	/**
	 * Writes the entry without its 44-byte header.
	 */
	public void writeTo(RandomAccessStream out) throws IOException {
		writeOutput(out, false);
	}

	public void writeOutput(RandomAccessStream out, boolean draw)
			throws IOException {
		// For types 1 and 103 the entry header is written only when draw is true; built-in images
		// skip the record header.
		if (pictureType == 1
				|| pictureType == 103) {
			if (draw) {
				out.write(header);
			}
			if (sourceKind != 3) {
				out.write(imageHeader);
			}
			if (trailer != null) {
				out.write(trailer);
			}
		} else if (pictureType == 3
				|| pictureType == 2) {
			if (sourceKind != 3) {
				out.write(imageHeader);
			}
			if (trailer != null) {
				out.write(trailer);
			}
		}

		// An existing file is copied with the same 14-byte rule as writeImageData; otherwise
		// resources, built-in data or source objects supply the bytes.
		if (CommonFiles.exists(imagePath)) {
			copyFileContent(out, imagePath);
		} else {
			if (sourceKind == 2) {
				copyFileContent(out, imagePath);
			} else if (sourceKind == 3) {
				byte[] buff = ErrorSink.getImageData(pictureIndex);
				out.write(buff);
			} else if (sourceKind == 4) {
				PictureStreamUtil.writePicture(source, out,
						0);
			} else if (sourceKind == 5) {
				PictureStreamUtil.writePicture(source, out,
						3);
			}
		}

	}
}
