/*
 * Reads the drawing objects of a spreadsheet binary stream and turns them into editor shape
 * objects registered on a worksheet or on a chart's shape model. read finds where the drawing
 * block ends, rewinds and hands the block to readChildren. readChildren sends each type-93 record
 * to readGroup when its kind field is 0 and to readShape otherwise. readShape builds the object,
 * reads its anchor and passes the body to readTextBox, readControlProps or readTypedShape, which
 * use readFill, readLineStyle, readText, readPicture and readPolyline. All readers move one shared
 * stream cursor, and the inChart, worksheet, doorsSheet and emptyText fields carry state between
 * them, so read must run before any private reader.
 */
package emo.frame.shape;

import com.android.java.awt.Color;
import com.android.java.awt.Toolkit;
import com.android.java.awt.image.MemoryImageSource;

import emo.chart.model.ApplicationChart;
import emo.chart.model.ChartDataUtils;
import emo.commonkit.ChartAttrUtil;
import emo.commonkit.ColorUtil;
import emo.commonkit.CommonFiles;
import emo.commonkit.FillPaintKit;
import emo.commonkit.TextAttrUtil;
import emo.commonkit.image.ImageToFile;
import emo.commonobj.DCellAttr;
import emo.commonobj.IntList;
import emo.commonobj.Picture;
import emo.commonobj.chart.Chart;
import emo.doors.DoorsSheet;
import emo.doors.file.FilePathObject;
import emo.doors.SharedAttrLib;
import emo.fc.chart.ChartReader;
import emo.fc.document.CompoundDocumentReader;
import emo.fc.document.CompoundDocumentWriter;
import emo.fc.document.DirectoryEntry;
import emo.fc.document.WriterContext;
import emo.fc.biff.FontSizeUtils;
import emo.commonkit.BitFlags;
import emo.file.ole.OleObject;
import emo.graphics.attr.BorderAttrHelper;
import emo.graphics.attr.CharAttrHelper;
import emo.graphics.objects.CompositeObject;
import emo.graphics.objects.Group;
import emo.graphics.objects.SolidObject;
import emo.graphics.shapes.Arc;
import emo.graphics.shapes.BaseShape;
import emo.graphics.shapes.line.Line;
import emo.interfaces.ss.Worksheet;
import emo.main.MainControl;
import emo.simpletext.control.TextControl;
import emo.simpletext.model.ESimpleAttributeSet;
import emo.simpletext.model.ElementFactory;
import emo.simpletext.model.STAttrStyleManager;
import emo.ss.plugins.shape.SSShapeObjectManager;
import emo.wp.control.TextObject;
import emo.wp.model.WPStyleManager;
import text.chars.ScaleFactors;
import app.convert.RandomAccessStream;
import app.editor.ShapeEditor;
import app.editor.ShapeObject;
import doc.model.api.AttributeSet2;
import doc.model.api.Document2;
import doc.model.api.Element2;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Vector;

public class ShapeReader {

	/**
	 * Stores the shared stream and decoding context without copying it. inChart starts false, and
	 * worksheet and doorsSheet stay unset until read is called. The ShapeBuilder is kept only to
	 * export embedded object files in readTypedShape.
	 */
	public ShapeReader(CompoundDocumentReader oleContext, RandomAccessStream stream, Byte formatVersion, Color[] palette, Vector<DCellAttr> cellAttrs, ShapeBuilder brother) {
		this.oleContext = oleContext;
		this.stream = stream;
		this.formatVersion = formatVersion;
		this.palette = palette;
		this.cellAttrs = cellAttrs;
		inChart = false;
		shapeContext = brother;
	}

	/**
	 * Entry point for one drawing block. It sets the sheet context, scans ahead to find where the
	 * block ends, rewinds and reads the children. Parse errors are logged rather than thrown, so
	 * one bad shape does not abort loading the sheet.
	 */
	public void read(Worksheet sheet, ApplicationChart chart, boolean isInChart, ShapeFactory factory, FcShapeLayout top) throws IOException {
		inChart = isInChart;
		worksheet = sheet;
		doorsSheet = worksheet.getAuxSheet();
		// Saved so the cursor can return here after the forward scan below.
		int top_start_mark = stream.getMark();
		int temp = stream.readVarInt();
		// Seeded with 93 so the scan runs at least once. Each pass skips a record body by its
		// length, then reads the next type and length, and it stops at the first record of type
		// 28, 61 or 574.
		int top_record_type = 93;
		// 找到绘图记录之后的位置
		while (top_record_type != 28
				&& top_record_type != 61
				&& top_record_type != 574) {
			stream.seekRelative(temp);
			top_record_type = stream.readVarInt();
			temp = stream.readVarInt();
		}
		// Four bytes before the mark is the header of the record that stopped the scan, where the
		// stream should be left after the block.
		int end = stream.getMark() - 4;
		stream.skip(top_start_mark);
		try {
			// Starts as if a type-93 record had just been read, because the cursor is back at the
			// first record's length field.
			readChildren(93, chart, factory, top);
		} catch (Exception e) {
			FcShapeLayout.logException(e);
		} finally {
			// The cursor is moved to the block end only when reading reached or passed it. If
			// reading stopped earlier, the cursor stays where it stopped.
			if (stream.getMark() >= end) {
				stream.skip(end);
			}
		}

	}
	/**
	 * Builds the text content of a kind-6 shape into its TextObject, creating one when the shape
	 * has none yet. readTypedShape passes the record length as stringBlockCount, the record start
	 * as softTextStart and the anchor's trailing value as continueRecordCount, so softTextStart +
	 * stringBlockCount is the end of the shape record. The text bytes and their formatting runs
	 * may continue across following type-60 records.
	 */
	public void readText(RandomAccessStream stream, DoorsSheet doorsSheet, ShapeObject pattern, int stringBlockCount, String str, int softTextStart, int continueRecordCount) throws IOException {
		ShapeEditor editObject = pattern.getDataByPointer();
		TextObject editor = null;
		if (editObject == null) {
			editor = new TextObject(doorsSheet, 12);
			pattern.setDataByPointer(editor);
		} else {
			editor = (TextObject) editObject;
		}
		Document2 document = TextControl.getInstance().getTextEditor(doorsSheet, 12).getDocument();
		Vector<Element2> al = new Vector<Element2>();
		// The paragraph element comes first, and every text run is appended after it. Only when at
		// least one run follows does the editor get a new range.
		al.addElement(ElementFactory.createParagraph(document, null, 0, 1));
		int textAttLib = pattern.getTextAttLib();
		int textAttRow = pattern.getTextAttRow();
		SharedAttrLib shareAttLib = pattern.getShareAttLib();
		// With -1 the text comes from str and gets one default attribute set (black, size 9), with
		// 2.85 insets on all sides.
		if (stringBlockCount == -1) {
			AttributeSet2 as = buildCharAttributes(-1, document, true, 6);
			Element2 element = ElementFactory.newText(document,as, str.toCharArray());
			al.addElement(element);
			int temp = TextAttrUtil.setTextFlag(shareAttLib, textAttRow,
					textAttLib, true);
			textAttLib = TextAttrUtil.setInsets(shareAttLib, textAttRow,
					temp, (float) 2.85, (float) 2.85, (float) 2.85, (float) 2.85);
			pattern.setTextAttLib(textAttLib);
		} else {
			int stringlen = stream.readVarInt();
			stream.seekRelative(2);
			int offset_next_block = stream.readVarInt();
			stream.seekRelative(4);
			// Alignment and wrapping are packed in one word, read here as 3-bit fields at offsets
			// 1 and 4 and a 1-bit field at 7. The stored alignments are one-based, so 1 is
			// subtracted before they are applied.
			long flags = stream.readVarInt();
			short _horiA = BitFlags.bits(1, 3, flags);
			short _verA = BitFlags.bits(4, 3, flags);
			short _wrapping = BitFlags.bits(7, 1, flags);
			int _textDirection = stream.readVarInt();
			int temp = TextAttrUtil.setTextStyle(shareAttLib, textAttRow,
					textAttLib, _horiA - 1);
			temp = TextAttrUtil.setTextAlign(shareAttLib, textAttRow, temp,
					_verA - 1);
			temp = TextAttrUtil.setTextFlag(shareAttLib, textAttRow, temp, true);
			if (_wrapping == 1) {
				temp = TextAttrUtil.setTextFlag(shareAttLib, textAttRow,
						temp, true);
				temp = TextAttrUtil.setTextFlag(shareAttLib, textAttRow, temp,
						false);
			}
			// Maps stored direction 1 to 5, 2 to 2 and 3 to 3. Any other value gives 0.
			int dir = 0;
			if (_textDirection == 1) {
				dir = 5;
			} else if (_textDirection == 2) {
				dir = 2;
			} else if (_textDirection == 3) {
				dir = 3;
			}
			temp = TextAttrUtil.setTextAlignment(shareAttLib, textAttRow, temp,
					dir);
			textAttLib = TextAttrUtil.setInsets(shareAttLib, textAttRow,
					temp, (float) 2.4, (float) 2.4, (float) 3.6, (float) 3.6);
			pattern.setTextAttLib(textAttLib);
			// Format version 4 has 12 bytes here instead of 8.
			stream.seekRelative(formatVersion == 4 ? 12 : 8);
			// A length byte and the field it counts are skipped, plus a pad byte when that length
			// is even. For example, len 4 gives 1 + 4 = 5 bytes, and the pad makes 6.
			if (continueRecordCount > 0) {
				int len = stream.readByte();
				stream.seekRelative(len);
				if (len % 2 == 0) {
					stream.seekRelative(1);
				}
			}
			int offset = stream.getMark();
			int rBlockSize = 4;
			int pos = offset + stringlen;
			// Checked before the buffer is allocated, so a corrupt length cannot request a huge
			// array.
			if (stringlen < 0 || stringlen > stream.getLength()) {
				throw new IOException("Invalid text length: " + stringlen);
			}
			// One extra byte holds the '\r' stored at the end, which the last run includes.
			byte[] cbuf = new byte[stringlen + 1];
			// Jumps to the end of the shape record and counts the type-60 continuation records
			// that follow it.
			stream.skip(softTextStart + stringBlockCount);
			int recordType = stream.readVarInt();
			int recordLen = stream.readVarInt();
			int blockCount = 0;
			while (recordType == 60) {
				blockCount++;
				stream.seekRelative(recordLen);
				recordType = stream.readVarInt();
				recordLen = stream.readVarInt();
			}
			// After the loop the cursor is past the type and length of the first other record, so
			// subtracting 4 gives that record's header. The method leaves the stream there when it
			// finishes.
			int stringEnd = stream.getMark() - rBlockSize;
			stream.skip(offset);
			if (blockCount != 0) {
				// currentPos is the number of bytes from the text start to the end of the shape
				// record, that is, how much of the data the first record holds.
				int currentPos = softTextStart + stringBlockCount - offset;
				// When offset_next_block exceeds currentPos, the text runs from this record into
				// the continuation records. pos is set where the text ends, and blockCount is
				// reduced by the records already consumed, so the run loop below still knows how
				// many continuation headers lie among the runs.
				if (offset_next_block > currentPos) {
					int pos_temp = 0;
					int n = Math.min(currentPos, stringlen);
					for (int j = 0; j < n; j++) {
						cbuf[pos_temp++] = stream.readByte();
					}
					if (currentPos > n) {
						stream.seekRelative(currentPos - n);
					}
					// Each continuation record is read by skipping 2 bytes and reading its byte
					// count. Copying is capped at the bytes still missing from stringlen, and any
					// excess is skipped.
					for (int i = 0; i <= blockCount; i++) {
						stream.seekRelative(2);
						int nbyte = stream.readVarInt();
						if (stringlen <= pos_temp) {
							pos = stream.getMark();
							blockCount -= i;
							break;
						}
						int count = Math.min(nbyte, stringlen - pos_temp);
						for (int j = 0; j < count; j++) {
							cbuf[pos_temp] = stream.readByte();
							pos_temp++;
						}
						if (nbyte > count) {
							stream.seekRelative(nbyte - count);
						}
					}
				} else {
					// Otherwise the first currentPos - offset_next_block bytes are text, the runs
					// follow, and the rest of the text sits in the continuation records. Here pos
					// marks the runs. blockCount is cleared afterwards so the run loop skips no
					// headers.
					int temp_len = currentPos - offset_next_block;
					int pos_tp = 0;
					int n = Math.min(temp_len, stringlen);
					for (int j = 0; j < n; j++) {
						cbuf[pos_tp] = stream.readByte();
						pos_tp++;
					}
					if (temp_len > n) {
						stream.seekRelative(temp_len - n);
					}
					pos = stream.getMark();
					stream.seekRelative(offset_next_block);
					for (int i = 0; i <= blockCount; i++) {
						stream.seekRelative(2);
						int nbyte = stream.readVarInt();
						if (stringlen <= pos_tp) {
							break;
						}
						int count = Math.min(nbyte, stringlen - pos_tp);
						for (int j = 0; j < count; j++) {
							cbuf[pos_tp] = stream.readByte();
							pos_tp++;
						}
						if (nbyte > count) {
							stream.seekRelative(nbyte - count);
						}
					}
					if ((stringlen % 2) != 0) {
						stream.seekRelative(1);
					}
					blockCount = 0;
				}
			} else {
				// The whole text is in this record. An odd length is followed by a pad byte, so
				// pos also moves one past it. For example, stringlen 5 puts the runs at offset +
				// 6.
				for (int j = 0; j < stringlen; j++) {
					cbuf[j] = stream.readByte();
				}
				if ((stringlen % 2) != 0) {
					stream.seekRelative(1);
					pos++;
				}
			}
			// pos is where the formatting runs start.
			stream.skip(pos);
			cbuf[stringlen] = '\r';
			// Each run is 8 bytes: a character position, a format index and 4 skipped bytes. For
			// example, offset_next_block 24 gives 3 runs.
			int stringCellCount = offset_next_block / 8;
			int temp_pos = 0;
			int temp_fmt = 0;
			for (int i = 0; i < stringCellCount; i++) {
				// 每 260 个格式项后跳过续记录头
				if (blockCount > 1 && i != 0 && (i % 260) == 0) {
					// 260 runs of 8 bytes fill 2080 bytes, after which a 4-byte record header
					// interrupts the run list.
					stream.seekRelative(rBlockSize);
					blockCount--;
				}
				int cellEnd = stream.readVarInt();
				int fmt = stream.readVarInt();
				stream.seekRelative(4);
				// The span from the previous position up to this one gets the previous run's
				// format, so a run at position 0 adds nothing. The last span is one byte longer to
				// include the '\r'. For example, runs (0,f0), (3,f1) and (5,x) with stringlen 5
				// emit cbuf[0..3) in f0 and cbuf[3..6) in f1.
				if (temp_pos >= 0 && temp_pos < cellEnd && cellEnd <= stringlen) {
					int adjust = 0;
					if (i == stringCellCount - 1) {
						adjust = 1;
					}
					String text = new String(cbuf, temp_pos, cellEnd - temp_pos + adjust);
					AttributeSet2 as = buildCharAttributes(temp_fmt, document, false, 6);
					Element2 element = ElementFactory.newText(document,as, text.toCharArray());
					al.addElement(element);
				}
				temp_pos = cellEnd;
				temp_fmt = fmt;
			}
			stream.skip(stringEnd);
		}
		int size = al.size();
		// Only the paragraph is present, so there is no text to install and the editor is left
		// unchanged.
		if (size < 2) {
			return;
		}
		Element2[][] es = new Element2[1][size];
		for (int j = 0; j < size; j++) {
			es[0][j] = al.get(j);
		}
		editor.setEditingRange(ElementFactory.createRange(12, document, document.getAuxSheet(), es), null);
	}
	/**
	 * Returns a path to the picture data, or null. When istore is true, the raw data of this
	 * record and its continuation records goes to a temp file. When istore is false, a 24-bit
	 * single-plane bitmap is decoded into an image saved by ImageToFile, and other data is handled
	 * in istore mode.
	 */
	private String readImagePath(boolean istore) throws IOException {

		String imagePath;
		if (istore) {
			String tempPath = BitFlags.getTempPath("");
			RandomAccessStream tempStream = BitFlags.openTempStream(tempPath, "", MainControl.isWeb);
			// 16 header bytes are consumed below (4 skipped, a 4-byte size, 8 skipped), so bodyLen
			// is the data left in this record. dataLen is the declared size plus 4.
			int bodyLen = stream.readVarInt() - 16;
			stream.seekRelative(4);
			int dataLen = stream.readInt() + 4;
			stream.seekRelative(8);
			if (dataLen > bodyLen) {
				CommonFiles.copyStream(stream, tempStream, bodyLen);
			} else {
				CommonFiles.copyStream(stream, tempStream, dataLen);
				stream.seekRelative(bodyLen - dataLen);
			}

			int ver = stream.readVarInt();
			// dataLen becomes the bytes still missing, or zero or less when the first record held
			// everything. For example, 5000 declared and 2000 in the body leaves 3000 for the
			// continuation records, and the excess of the last one is skipped.
			dataLen = dataLen - bodyLen;
			while (ver == 60) {
				int len = stream.readVarInt();
				if (dataLen <= 0) {
					stream.seekRelative(len);
				} else if (dataLen >= len) {
					CommonFiles.copyStream(stream, tempStream, len);
					dataLen -= len;
				} else
				{
					CommonFiles.copyStream(stream, tempStream, dataLen);
					stream.seekRelative(len - dataLen);
					dataLen = 0;
				}
				ver = stream.readVarInt();
			}
			// Steps back two bytes onto the record type just read, so the caller reads it again.
			stream.skip(stream.getMark()-2);
			tempStream.close();
			return  tempPath;
		} else {
			// idx is the record's length field and _idx is its body start. The header fields are
			// peeked, then the cursor returns to idx.
			int idx = stream.getMark();
			int temp = stream.readVarInt();
			int _idx = stream.getMark();

			int head = stream.readInt();
			stream.seekRelative(8);
			int width = stream.readVarInt();
			int height = stream.readVarInt();
			int planes = stream.readVarInt();
			int depth = stream.readVarInt();
			stream.skip(idx);
			int len = 0;
			int nextIdx = 60;
			int blockCount = 0;
			// Walks this record and its type-60 continuations, summing their lengths into len and
			// counting them, the first record included.
			while (nextIdx == 60) {
				int nextLen = stream.readVarInt();
				stream.seekRelative(nextLen);
				len += nextLen;
				nextIdx = stream.readVarInt();
				blockCount++;
			}
			stream.skip(idx);

			try {
				// 解析图片
				if (head == 0x10009 && depth == 24 && planes == 1) {
					// Each pixel row is 3 * width bytes, padded with width % 4 bytes to a multiple
					// of 4. For example, width 5 gives 15 + 1 = 16.
					int alignNum = width % 4;
					// The 20 header bytes are not pixel data. The rest must equal rows * height
					// exactly, or the image is rejected. For example, a 2x2 image needs (6 + 2) *
					// 2 = 16 bytes.
					len -= 20;
					if (width <= 0 || height <= 0) {
						return null;
					}
					long imgSize = ((long) width * 3 + alignNum) * height;
					if (len != imgSize) {
						return null;
					}
					int imgLen = (int) imgSize;
					int[] rgbArray = new int[width * height];
					byte[] pb = new byte[imgLen];
					int j = 0;
					// The first record holds temp - 20 pixel bytes, and the 22-byte seek moves
					// from the length field to the first of them. Each loop pass copies one block,
					// then skips 2 bytes and reads the next block's length. idx remembers the
					// position after the last block copied.
					len = temp - 20;
					int b = 0;
					int l = 22;
					stream.seekRelative(l);
					while (b < blockCount) {
						stream.readBytes(pb, j, len);
						idx = stream.getMark();
						stream.seekRelative(2);
						j += len;
						len = stream.readVarInt();
						b++;
					}
					stream.skip(idx);
					j = 0;
					// Rows are stored bottom-up, so file row i fills image row height - i - 1.
					// Each pixel is read as blue, green, red, with alpha forced to 255.
					for (int i = 0; i < height; i++) {
						int k = 0;
						for (; k < width; k++) {
							rgbArray[(height - i - 1) * width + k] = (255 << 24) | ((pb[j + 2] & 0xff) << 16)
									| ((pb[j + 1] & 0xff) << 8) | (pb[j] & 0xff);
							j += 3;
						}
						j += alignNum;
					}
					MemoryImageSource source = new MemoryImageSource(width, height, rgbArray, 0, width);
					imagePath = ImageToFile.saveTempImage(Toolkit.getDefaultToolkit().createImage(source));
				} else {
					// The net effect is a return to the original length field, which the istore
					// branch reads first.
					idx = idx + 4;
					stream.skip(idx - 4);
					imagePath = readImagePath(true);
				}
			} catch (Exception e) {
				FcShapeLayout.logException(e);
				imagePath = null;
			} finally {
				// Whatever branch ran, the cursor ends after the first record body and past the
				// remaining blockCount - 1 continuation records.
				stream.skip(_idx + temp);
				for (int i = 1; i < blockCount; i++) {
					stream.seekRelative(2);
					len = stream.readVarInt();
					stream.seekRelative(len);
				}
			}
			return imagePath;
		}
	}
	/**
	 * Reads consecutive type-93 records. After each child the next type is read from wherever the
	 * child reader left the cursor, so every child reader must finish at the next record's type
	 * field.
	 */
	private void readChildren(int recordType, ApplicationChart chart, ShapeFactory factory, FcShapeLayout top) throws IOException {
		while (recordType == 93) {
			int len = stream.readVarInt();
			int idx = stream.getMark();
			stream.seekRelative(4);
			int pointer = stream.readVarInt();
			if (pointer == 0) {
				readGroup(idx, len, chart, factory, top);
			} else {
				this.readShape(idx, len, pointer, false, chart, factory, top);
			}
			recordType = stream.readVarInt();
		}
		// Un-reads the type that ended the loop, so the caller can read it.
		stream.skip(stream.getMark() - 2);
	}

	/**
	 * Turns a stored format index into a character attribute set. With change set, a default black
	 * size-9 attribute replaces the stored one. If the format table is missing, or the index lies
	 * past its end, an empty attribute set is returned.
	 */
	private AttributeSet2 buildCharAttributes(int stmt, Document2 document,
			boolean change, int mode) {

		ESimpleAttributeSet as = new ESimpleAttributeSet();
		int index = stmt;


		if (cellAttrs == null)

			return as;
		DCellAttr attr;
		if (change)
		{
			attr = new DCellAttr();
			attr.fontColor = Color.BLACK;
			attr.size = 9;
			attr.enname = "";
		}
		else {
			// Indices from 4 upward are shifted down by one. For example, 5 reads element 4, and
			// both 3 and 4 read element 3.
			if (index >= 4) {
				--index;
			}
			if (index >= cellAttrs.size()) {
				return as;
			}
			attr = cellAttrs.elementAt(index);
		}
		float size;

		// readTextBox passes the object kind as mode, so kind-19 text boxes always get size 9.
		// readText passes 6, which keeps the stored size.
		if (mode == 19){
			size = 9;

		}else {
			size = attr.size;
		}

		// The document's style manager must be a WPStyleManager that is also an
		// STAttrStyleManager, or the cast throws.
		STAttrStyleManager mgr = (STAttrStyleManager) ((WPStyleManager) document
				.getAttributeStyleManager());
		mgr.setFontSize(as, FontSizeUtils.toFontSize(size));
		if (attr.isItalic)
			mgr.setItalic(as, true);
		// Strike-through is set explicitly both ways, while italic and bold are only ever set on.
		if (attr.delLineType != 0)
			mgr.setStrikeType(as, 1);
		else
			mgr.setStrikeType(as, 0);

		if (attr.fontColor != null)
			mgr.setFontColor(as, attr.fontColor);
		if (attr.isBold) {
			mgr.setBold(as, true);
		}
		// Any nonzero underline type becomes type 2, drawn in the font color.
		if (attr.underLineType != 0) {
			mgr.setUnderlineType(as, 2);
			mgr.setUnderlineColor(as, attr.fontColor);
		}

		mgr.setAsiaName(as, attr.asianame);
		mgr.setLatinName(as, attr.enname);
		return as;
	}

	/**
	 * Clears the same format Vector the constructor received, which ChartReader may also hold, and
	 * closes the stream. The reader cannot be used afterwards.
	 */
	public void release() {
		// 释放资源
		if (cellAttrs != null) {
			cellAttrs.clear();
			cellAttrs = null;
		}
		palette = null;

		if (stream != null) {
			stream.close();
			stream = null;
		}
		shapeContext = null;
	}

	private void writeEmptyRecord(RandomAccessStream out, int type)
			throws IOException {
		int len = 0;
		if (type == 1) {
			byte[] b = new byte[len];

			out.write(b);
		} else if (type == 2) {
			byte[] b = new byte[len];
			out.write(b);
		}
	}
	/**
	 * Reads a flip byte: 1 flips horizontally, 2 flips both ways, 3 flips vertically, and any
	 * other value flips nothing. The flip is applied to the shape geometry, which must be an Arc,
	 * and recorded on the object.
	 */
	private void applyFlip(ShapeObject pattern) throws IOException {
		int _flip = stream.readUByte();
		boolean _horFlip = false;
		boolean _verFlip = false;
		if (_flip == 1) {
			_horFlip = true;
		} else if (_flip == 2) {
			_horFlip = true;
			_verFlip = true;
		} else if (_flip == 3) {
			_verFlip = true;
		}

		BaseShape baseShape = pattern.getShapeByPointer();
		((Arc) baseShape).flip(_horFlip, _verFlip);
		pattern.setHorizontalFlip(_horFlip);
		pattern.setVerticalFlip(_verFlip);
	}

	/**
	 * Reads the object id, flags and anchor, either onto pattern or into out. It then returns the
	 * 4-byte value at the end of the anchor, which readShape passes on to readText as
	 * continueRecordCount. With both arguments null, the fixed anchor size (28 or 24 bytes) is
	 * skipped and 0 is returned.
	 */
	private int readAnchor(ShapeObject pattern, ShapeBounds out,
			boolean releaseText, ShapeFactory factory) throws IOException {
		if (pattern == null && out == null) {
			stream.seekRelative(formatVersion == 4 ? 28 : 24);
			return 0;
		}
		int objectid = stream.readVarInt();
		int flags = stream.readVarInt();
		// Inside a chart, positions are fractions in units of 1/4000, so 2000 gives a scale of
		// 0.5. Grouped shapes other than object type 21 take the raw values through setStartEnd
		// instead.
		if (inChart) {
			stream.seekRelative(2);
			int startColumnOffset = stream.readVarInt();
			stream.seekRelative(2);
			int startRowOffset = stream.readVarInt();
			stream.seekRelative(2);
			int endColumnOffset = stream.readVarInt();
			stream.seekRelative(2);
			int endRowOffset = stream.readVarInt();
			if (out != null) {
				out.objectId = objectid;
				out.startColScale = startColumnOffset;
				out.startRowScale = startRowOffset;
				out.endColScale = endColumnOffset;
				out.endRowScale = endRowOffset;
			} else if (releaseText) {
				if (pattern.getObjectType() != 21) {
					pattern.setStartEnd(startColumnOffset, startRowOffset, endColumnOffset, endRowOffset, true);
				}
			} else {
				pattern.setStartCellHorScale(startColumnOffset / 4000f);
				pattern.setStartCellVerScale(startRowOffset / 4000f);
				pattern.setEndCellHorScale(endColumnOffset / 4000f);
				pattern.setEndCellVerScale(endRowOffset / 4000f);
			}

			if (pattern != null) {
				pattern.setObjectID(objectid);
				factory.putObject(objectid, pattern);
				pattern.setSelected(null, BitFlags.isBitSet(flags, 0));
				// Bits 1 and 2 each add 1 when clear, so cell position ranges from 0 (both set) to
				// 2 (neither set). Bit 0 selects, bit 8 hides and bit 10 sets print mode.
				pattern.setCellPosition((BitFlags.isBitSet(flags, 1) ? 0 : 1) + (BitFlags.isBitSet(flags, 2) ? 0 : 1));
				pattern.setHide(BitFlags.isBitSet(flags, 8) ? 1 : 0);
				pattern.setPrintMode(BitFlags.isBitSet(flags, 10) ? 1 : 0);
				pattern.setFcNeedBool(true);
				pattern.setFirstPaint(true);
			}
		} else {
			// On a worksheet, anchors are cell indices plus offsets. Column offsets are divided by
			// 1024 and row offsets by 256, so 512 is half a column but two full rows' worth of
			// units.
			int startColumn = stream.readVarInt();
			float startColumnOffset = stream.readVarInt() / 1024f;
			int startRow = stream.readVarInt();
			float startRowOffset = stream.readVarInt() / 256f;
			int endColumn = stream.readVarInt();
			float endColumnOffset = stream.readVarInt() / 1024f;
			int endRow = stream.readVarInt();
			float endRowOffset = stream.readVarInt() / 256f;

			if (pattern != null) {

				pattern.setObjectID(objectid);
				factory.putObject(objectid, pattern);
				pattern.setSelected(null, BitFlags.isBitSet(flags, 0));
				pattern.setCellPosition((BitFlags.isBitSet(flags, 1) ? 0 : 1) + (BitFlags.isBitSet(flags, 2) ? 0 : 1));
				pattern.setHide(BitFlags.isBitSet(flags, 8) ? 1 : 0);
				pattern.setPrintMode(BitFlags.isBitSet(flags, 10) ? 1 : 0);
				pattern.setFcNeedBool(true);
				pattern.setFirstPaint(true);
				// The start row, start column, end row and end column are written into the
				// object's formula in that order, each followed by the matching changeRC call, and
				// then the four offsets are scaled in.
				short[] formula = FcShapeLayout.extendOthers(pattern, 8);
				short[] othersFormula0;
				short[] othersFormula1;
				othersFormula0 = FcShapeLayout.insertFormulaOp(formula, 16003, startRow);
				pattern.changeRC(2);
				othersFormula1 = FcShapeLayout.insertFormulaOp(othersFormula0, 16004, startColumn);
				pattern.changeRC(1);
				othersFormula0 = FcShapeLayout.insertFormulaOp(othersFormula1, 16007, endRow);
				pattern.changeRC(4);
				othersFormula1 = FcShapeLayout.insertFormulaOp(othersFormula0, 16008, endColumn);
				pattern.changeRC(3);
				othersFormula0 = FcShapeLayout.scaleFormula(othersFormula1, 16005, startColumnOffset);
				othersFormula1 = FcShapeLayout.scaleFormula(othersFormula0, 16006, startRowOffset);
				othersFormula0 = FcShapeLayout.scaleFormula(othersFormula1, 16009, endColumnOffset);
				othersFormula1 = FcShapeLayout.scaleFormula(othersFormula0, 16010, endRowOffset);
				FcShapeLayout.setOthers2(pattern, othersFormula1);
			} else if (out != null) {

				out.objectId = objectid;
				out.rowIndex = startRow;
				out.colIndex = startColumn;
				out.endRowIndex = endRow;
				out.endColIndex = endColumn;
				out.colOffset = startColumnOffset;
				out.rowOffset = startRowOffset;
				out.endColOffset = endColumnOffset;
				out.endRowOffset = endRowOffset;
			}
		}

		// Skips 8 bytes in version 4 and 4 otherwise, then re-reads the last 4 bytes skipped, so
		// the cursor ends at the same mark.
		stream.seekRelative(this.formatVersion == 4 ? 8 : 4);
		int mark = stream.getMark();
		stream.skip(mark - 4);
		return stream.readInt();
	}

	/**
	 * Creates the object for kind temp, reads its anchor and body, and registers it. Unknown kinds
	 * get the same object as kind 2. Errors are logged, and the partly built object is still
	 * returned.
	 */
	private ShapeObject readShape(int idx, int len, int temp, boolean isInGroup,
			ApplicationChart chart, ShapeFactory factory, FcShapeLayout top) throws IOException {

		ShapeObject pattern = null;
		int chartIndex = -1;
		try {
			switch (temp) {
			case 1:
				pattern = new SolidObject(doorsSheet, 1, 20, null, null);
				pattern.getShapeByPointer().setISheet(doorsSheet);
				break;
			case 2:
				pattern = new SolidObject(doorsSheet, 1, 1, null, null);
				break;
			case 3:
				pattern = new SolidObject(doorsSheet, 1, 3, null, null);
				break;
			case 4:
				pattern = new SolidObject(doorsSheet, 1, 19, null, null);
				break;
			case 8:
				Picture picture = new Picture();
				pattern = new SolidObject(doorsSheet, picture, 75, null, null);
				pattern.setObjectType(0);
				break;
			case 9:
				pattern = new SolidObject(doorsSheet, 1, 0, null, null);
				pattern.getShapeByPointer().setISheet(doorsSheet);
				break;
			case 5:
				// A chart needs a chart slot on the sheet first, and the index returned here is
				// what readFill and readLineStyle use for chart attributes.
				chartIndex = doorsSheet.setSingleRowObject(new Chart[] { new Chart() });
				pattern = new SolidObject(doorsSheet, new ApplicationChart(
						doorsSheet, chartIndex), 201, null, null);
				pattern.setObjectType(3);
				break;
			case 6:
			case 7:
			case 14:
			case 19:
				pattern = new SolidObject(doorsSheet, new TextObject(doorsSheet, 12), 202, null,null);
				pattern.setObjectType(7);
				break;
			default:
				break;
			}
			if (pattern == null) {
				pattern = new SolidObject(doorsSheet, 1, 1, null, null);
			}

			// Order matters: the factory's style libraries come first, then the layout defaults,
			// then the anchor, which also records the object id in the factory.
			pattern.setFCReadFlag(true);
			applyStyleDefaults(pattern, factory);
			FcShapeLayout.applyDefaultStyle(pattern);
			int read = readAnchor(pattern, null, isInGroup, factory);
			// Kinds 7, 14 and 19 are text boxes, and kinds 11, 12, 16, 17, 18 and 20 are read as
			// controls. Every other kind, including text kind 6, goes to readTypedShape.
			if (temp == 14 || temp == 19 || temp == 7) {
				readTextBox(temp, pattern);
			} else if (temp == 11
					|| temp == 12
					|| temp == 16
					|| temp == 17
					|| temp == 18
					|| temp == 20) {
				readControlProps(temp, pattern, null);
			}else  {
				readTypedShape(pattern, temp, len, chartIndex, idx, read,
						factory, top);
			}


			if (temp == 1 || temp == 9) {// 按外框设置直线端点
				Line line = (Line) pattern.getShapeByPointer();
				// Kind 9 falls back to a straight line only when no polyline points were read.
				if (temp == 1 || line.getPointsList() == null) {
					float x1 = pattern.getX();
					float y1 = pattern.getY();
					float x2 = pattern.getX2();
					float y2 = pattern.getY2();
					int[] signs = new int[] { Line.setSignTogather(0, 0, 1),
							Line.setSignTogather(2, 0, 1) };
					line.setPoints(new float[] { x1, y1, x2, y2 }, signs);
					line.setLineType(3);
				}
			}
			// Set by readTypedShape when a kind-8 image name is empty. The shape is then not
			// registered, and the flag is cleared for the next shape. Kind 8 does not use the
			// repositioning skipped by this return.
			if (emptyText) {
				emptyText = false;
				return null;
			}
			// Charts were already registered in readTypedShape.
			if (temp != 5) {
				if (inChart) {
					if (chart != null)
						chart.getShapeModel().addObjectWithUndo(pattern, false);
				} else {
					SSShapeObjectManager model = (SSShapeObjectManager) worksheet
							.getShapeModel();
					model.addObjectWithEdit(pattern, false);
				}
			}

			// Every worksheet shape, grouped or not, is appended to the worksheet's list in
			// top.chartObjectMap. The map and the list are created on first use.
			if (!inChart) {
				HashMap<Worksheet, Vector<ShapeObject>> map = top.chartObjectMap;
				if (map == null)
					top.chartObjectMap = map = new HashMap<Worksheet, Vector<ShapeObject>>();
				Vector<ShapeObject> vec = map.get(worksheet);
				if (vec == null) {
					vec = new Vector<ShapeObject>();
					vec.add(pattern);
					top.chartObjectMap.put(worksheet, vec);
				} else
					vec.add(pattern);
			}

		} catch (Exception e) {
			FcShapeLayout.logException(e);
		}

		// Kinds 5, 8 and 9 leave the cursor where their readers stopped. All other kinds jump to
		// the end of the record.
		if (!(temp == 5
				|| temp == 9 || temp == 8)) {
			stream.skip(idx + len);
		}
		return pattern;
	}

	/**
	 * Reads four bytes (color, style, weight and flag) and applies them to the shape's line, or to
	 * the chart's attributes when a chart index is given. It then reads a trailing field whose
	 * size depends on the kind.
	 */
	private void readLineStyle(ShapeObject pattern, int type, int _chartIndex)throws IOException {

		int _lineColor = stream.readUByte();
		int _lineStyle = stream.readUByte();
		int _arrorStyle = stream.readUByte();
		int _shapeFlag = stream.readUByte();
		if (_chartIndex == -1) {
			SharedAttrLib shareLib = worksheet.getParent()
					.getSharedAttrLib();
			int addition;
			// Style 0xff turns the line off.
			if (_lineStyle == 0xff) {
				addition = FillPaintKit.setFillOn(shareLib, pattern.getFillAttRow(), pattern.getLineOtherLib(), false);
				pattern.setLineOtherLib(addition);
			} else {
				addition = BorderAttrHelper.setWidth(shareLib,
						pattern.getLineAttRow(), pattern.getLineAttLib(), 0);
				pattern.setLineAttLib(addition);
				boolean flag = false;
				// Styles 0 to 4 map through js to border styles, so style 1 becomes 3. Styles 5 to
				// 8 become a pattern fill, using pattern 1 for style 5 and 24 otherwise, with
				// white as the second color.
				if ((_lineStyle >= 0) && (_lineStyle <= 4)) {
					int[] js = new int[] {0, 3, 2, 4, 7};
					addition = BorderAttrHelper.setStyle(shareLib,
							pattern.getLineAttRow(), pattern.getLineAttLib(),
							js[_lineStyle]);
					pattern.setLineAttLib(addition);
				} else if ((_lineStyle >= 5) && (_lineStyle <= 8)) {
					int temp = 24;
					if (_lineStyle == 5) {
						temp = 1;
					}
					Color color = Color.BLACK;
					// Color codes 24 and 64 keep black. Other codes index the palette after
					// subtracting 8, so code 10 reads entry 2.
					if (_lineColor != 24 && _lineColor != 64)
						color = BitFlags.getPaletteColor(_lineColor - 8, palette, color);
					addition = FillPaintKit.setPatternFill(
							shareLib,
							pattern.getFillAttRow(),
							-1,
							temp,
							-1,
							color,
							-1,
							Color.WHITE,
							0);
					flag = true;
					pattern.setLineOtherLib(addition);
				}
				if (!flag) {

					Color c = Color.BLACK;
					if (_lineColor != 24 && _lineColor != 64)
						c = BitFlags.getPaletteColor(_lineColor - 8, palette, c);
					addition = FillPaintKit.setSolidColor(shareLib,
						pattern.getFillAttRow(), pattern.getLineOtherLib(), c);
					pattern.setLineOtherLib(addition);
					
				}
				// The weight byte selects the width from 0.75, 0.75, 1.35 or 1.95, so only values
				// 0 to 3 are valid.
				float _borderWidth = (new float[] { 0.75f, 0.75f, 1.35f, 1.95f })[_arrorStyle];
				addition = BorderAttrHelper.setRadius(shareLib,
						pattern.getLineAttRow(), pattern.getLineAttLib(),
						_borderWidth);
				pattern.setLineAttLib(addition);
			}
		} else {
			if (_lineStyle == 0xff) {
				ChartAttrUtil.setIntAttrRow(doorsSheet, _chartIndex, 196608, 27, -155, 1);
			} else {
				// For charts, a line is built only when the flag byte is 0, using style + 1, the
				// weight and the color's RGB.
				if (_shapeFlag == 0) {
					int bd = ChartDataUtils.buildAxisAttr(doorsSheet,
							_chartIndex, _lineStyle + 1, _arrorStyle, BitFlags.getPaletteColor(_lineColor - 8,palette, Color.BLACK).getRGB());
					ChartAttrUtil.setIntAttrSimple(doorsSheet, _chartIndex,
							196608, 27, bd);
				}
			}
		}
		// Kinds 1 and 4 have no trailing field, and kinds 11, 12, 17 and 18 have 2 bytes. Other
		// kinds have a flags word, where bit 0 changes kinds 2 and 6 and bit 1 adds a black shadow
		// to non-charts.
		if (type != 4 && type != 1) {
			if (type == 17 || type == 18 || type == 11 || type == 12) {
				stream.seekRelative(2);// 2 bytes
			} else {
				int frame = 8;
				_lineColor = stream.readVarInt();
				if (BitFlags.isBitSet(_lineColor, 0)) {
					if (type == 2 || type == 6) {
						pattern.changeType(2, true);
					} else if (type == 5) {
						stream.seekRelative(16);
						frame = 12;
					}
				}
				if (BitFlags.isBitSet(_lineColor, 1)) {
					if (type == 5) {
						frame |= 2;
					} else {
						pattern.setShadowAttLib(CharAttrHelper.setSize(pattern.getShareAttLib(),
								pattern.getShadowAttRow(), pattern.getShadowAttLib(), 13));
						pattern.setShadowAttLib(CharAttrHelper.setColorAttr(pattern.getShareAttLib(),
								pattern.getShadowAttRow(), pattern.getShadowAttLib(), Color.BLACK));
						pattern.setShadowAttLib(CharAttrHelper.setKerning(pattern.getShareAttLib(),
								pattern.getShadowAttRow(), pattern.getShadowAttLib(), 255));
					}
				}
				// A chart's frame value starts at 8. Bit 0 sets it to 12 and bit 1 ORs in 2, so
				// both bits give 14, and only a result other than 8 is stored.
				if (type == 5) {
					if (frame != 8) {
						ChartAttrUtil.setIntAttrSimple(doorsSheet, _chartIndex, 196608, -199, frame);
					}
					stream.seekRelative(18);
				}
			}
		}

	}
	/**
	 * Reads arrowhead settings from the low three 4-bit groups. Codes 1 and 3 give style 2, and
	 * codes 2 and 4 give style 1. Codes 1 and 2 set only the end arrow, while 3 and 4 set both
	 * arrows.
	 */
	private void readArrowHeads(ShapeObject pattern) throws IOException {
		long flags = stream.readVarInt();
		short arrowHead = BitFlags.bits(0, 4, flags);
		short arrowWidth = BitFlags.bits(4, 4, flags);
		short arrowLength = BitFlags.bits(8, 4, flags);
		int _arrowShows = 0;
		if (arrowHead == 1 || arrowHead == 3) {
			_arrowShows = 2;
		} else if (arrowHead == 2) {
			_arrowShows = 1;
		} else if (arrowHead == 4) {
			_arrowShows = 1;
		}
		// Size combines width and length as width * 3 + length, so width 1 and length 2 give 5.
		int _arrowSized = arrowWidth * 3 + arrowLength;
		if (_arrowShows != 0) {

			BaseShape baseShape = pattern.getShapeByPointer();
			if (arrowHead == 1 || arrowHead == 2) {
				baseShape.setEndArrowStyle(_arrowShows);
				baseShape.setEndArrowSize(_arrowSized);
			} else if (arrowHead == 3 || arrowHead == 4) {
				baseShape.setBeginArrowStyle(_arrowShows);
				baseShape.setBeginArrowSize(_arrowSized);
				baseShape.setEndArrowStyle(_arrowShows);
				baseShape.setEndArrowSize(_arrowSized);
			}
		}
		/* direction */
		int direction = stream.readUByte();
		if (direction == 1) {
			pattern.setHorizontalFlip(true);
		} else if (direction == 2) {
			pattern.setVerticalFlip(true);
			pattern.setHorizontalFlip(true);
		} else if (direction == 3) {
			pattern.setVerticalFlip(true);
		}
		stream.seekRelative(1);
	}

	/**
	 * Copies the factory's seven style libraries onto the object, but only when the factory's fill
	 * library is positive. Objects of type 3, which readShape gives to charts, keep their own
	 * styles.
	 */
	public static void applyStyleDefaults(ShapeObject sp, ShapeFactory factory) {

		if (sp != null) {
			if (sp.getObjectType() != 3) {
				sp.setIsDefaultName(true);// 确定当前组是否具有默认名称
				int lib = factory.getFillAttLib();
				if (lib > 0) {
					sp.setFillAttLib(lib);
					sp.setLineAttLib(factory.getLineAttLib());
					sp.setLineOtherLib(factory.getLineOtherLib());
					sp.setShadowAttLib(factory.getShadowAttLib());
					sp.setThreeDAttLib(factory.getThreeDAttLib());
					sp.setTextAttLib(factory.getTextAttLib());
					sp.setShareAttLib(factory.getShareAttLib());
				}
			}
		}
	}

	/**
	 * Reads a text box's text into the TextObject created by readShape for kinds 7, 14 and 19. The
	 * header layout and the seek sizes depend on kind and format version. A length of zero or
	 * less, one beyond the stream, or text that decodes empty leaves the box without text.
	 */
	private void readTextBox(int type , ShapeObject pattern) throws IOException {
		int stringlen;
		SharedAttrLib shareAttLib = pattern.getShareAttLib();
		if (type == 7) {

			// Kind 7 gets a solid fill in RGB 236, 233, 216, a light gray shadow and no line.
			pattern.setFillAttLib(FillPaintKit.setSolidColor(shareAttLib, pattern.getFillAttRow(), pattern.getFillAttLib(), ColorUtil.rgb(236, 233,216)));

			pattern.setShadowAttLib(CharAttrHelper.createStyleFull(shareAttLib, pattern.getShadowAttRow(), pattern.getShadowAttLib(), true, 13, -1,	-1, -1, Color.LIGHT_GRAY, -1));
			pattern.setLineOtherLib(FillPaintKit.setFillOn(shareAttLib, pattern.getFillAttRow(), pattern.getLineOtherLib(), false));
			stream.seekRelative(10);
			stringlen = stream.readVarInt();
			// Version 1 stores a length byte. The skip goes from the current position to that
			// length minus 1, less the text length. Version 4 skips 56 bytes, and other versions
			// skip 54.
			if (formatVersion == 1) {
				stream.seekRelative(20);
				int temp = stream.readUByte() - 1;
				stream.seekRelative(temp - stringlen);
			} else {
				if (formatVersion == 4)
					stream.seekRelative(8 + 48);
				else
					stream.seekRelative(54);
			}
		} else {
			pattern.setFillAttLib(FillPaintKit.setFillOn(shareAttLib, pattern.getFillAttRow(), pattern.getFillAttLib(), false));
			if (type != 14) {
				stream.seekRelative(50);
				stringlen = stream.readVarInt();
			} else {

				pattern.setLineOtherLib(FillPaintKit.setFillOn(shareAttLib, pattern.getFillAttRow(), pattern.getLineOtherLib(), false));
				stream.seekRelative(10);
				stringlen = stream.readVarInt();
				stream.seekRelative(24);
			}
		}
		if (stringlen <= 0 || stringlen > stream.getLength()) {
			return;
		}
		byte[] _string = new byte[stringlen];
		stream.readBytes(_string, 0, stringlen);
		String text = BitFlags.decodeText(_string, 0, stringlen, null);
		if (text.length() == 0) {
			return;
		}
		// A newline is appended, and the whole text gets the single format index that follows it.
		text = text + "\n";
		stream.seekRelative(2);
		int _fmt = stream.readVarInt();
		Document2 document = TextControl.getInstance().getTextEditor(doorsSheet, 12).getDocument();
		Element2[][] es = new Element2[1][2];
		Element2  p = ElementFactory.createParagraph(document, null, 0, text.toCharArray().length);
		AttributeSet2 as = buildCharAttributes(_fmt, document, false, type);
		Element2  element = ElementFactory.newText(document,as, text.toCharArray());
		es[0][0] = p;
		es[0][1] = element;
		TextObject editor = (TextObject) pattern.getDataByPointer();
		editor.setEditingRange(ElementFactory.createRange(12, document, document.getAuxSheet(), es), null);
		int at = pattern.getTextAttLib();
		int ar = pattern.getTextAttRow();
		// Kind 19 gets text style 0 and all other kinds get 1. Horizontal insets are 3.6 and
		// vertical insets 7.2.
		at = TextAttrUtil.setTextStyle(shareAttLib, ar, at, type == 19 ? 0 : 1);
		at = TextAttrUtil.setTextAlign(shareAttLib, ar, at, 0);
		at = TextAttrUtil.setInsets(shareAttLib, ar, at, (float) 3.6, (float) 3.6,
				(float) 7.2, (float) 7.2);
		pattern.setTextAttLib(at);

	}
	/**
	 * Turns the line off, then reads fill and line for kinds 11, 12, 16, 17 and 18. Kind 20
	 * matches no case, so it only gets the line-off setting. Kind 17 also reads six values after a
	 * 4-byte skip, ignoring the one between the block increment and the width.
	 */
	private void readControlProps(int type, ShapeObject pattern,
			HashMap<String, Object> properties) throws IOException {
		int addition = pattern.getLineOtherLib();
		SharedAttrLib shareLib = pattern.getShareAttLib();
		addition = FillPaintKit.setFillOn(shareLib, pattern.getFillAttRow(), addition, false);
		pattern.setLineOtherLib(addition);
		switch (type) {
		case 11:
		case 12:
		case 16:
		case 18:
			readFill(pattern, -1);
			readLineStyle(pattern, type, -1);
			break;
		case 17:
			readFill(pattern, -1);
			readLineStyle(pattern, type, -1);
			stream.seekRelative(4);
			int _value = stream.readVarInt();
			int _min = stream.readVarInt();
			int _max = stream.readVarInt();
			int _inc = stream.readVarInt();
			int _incPage = stream.readVarInt();
			stream.readVarInt();
			int _width = stream.readVarInt();
			properties.put("value", _value);
			properties.put("minimum", _min);
			properties.put("maximum", _max);
			properties.put("unitIncrement", _inc);
			properties.put("blockIncrement", _incPage);
			properties.put("width", _width);

			break;
		}
	}
	/**
	 * Reads four bytes (back color, fore color, style and mode). Style 0 turns the fill off, style
	 * 1 is a solid fore-color fill, and higher styles select a pattern from the table. With a
	 * chart index, the result goes to chart attributes instead of the shape.
	 */
	private void readFill(ShapeObject pattern, int chartIndex) throws IOException {
		int _backColor = stream.readUByte();
		int _foreColor = stream.readUByte();
		int _fillStyle = stream.readUByte();
		int _fillMode = stream.readUByte();
		if (_fillStyle == 0) {
			if (chartIndex == -1) {
				SharedAttrLib shareLib = pattern.getShareAttLib();
				int addition = pattern.getFillAttLib();
				addition = FillPaintKit.setFillOn(shareLib, pattern.getFillAttRow(), addition, false);
				pattern.setFillAttLib(addition);
			} else {
				ChartAttrUtil.setIntAttrRow(doorsSheet, chartIndex, 196608, 19, -210,
						1);
			}
		} else if (_fillStyle == 1) {
			Color color = null;
			// Fore code 25 means white, except on shape type 19, where the fill is turned off
			// instead. Code 65 means white, and other codes index the palette after subtracting 8.
			if (_foreColor == 25) {
				if (pattern.getShapeType() != 19)
					color = Color.WHITE;
			}
			else if (_foreColor == 65) {
				color = Color.WHITE;
			}
			else {
				_foreColor -= 8;
				color = BitFlags.getPaletteColor(_foreColor, palette, Color.WHITE);
			}

			int addition;
			if (color != null) {
				if (chartIndex == -1) {
					addition = FillPaintKit.setSolidColor(pattern.getShareAttLib(), pattern.getFillAttRow(), pattern.getFillAttLib(), color);
					pattern.setFillAttLib(addition);
				} else {
					// For charts, the solid color is applied only when the mode byte is 0.
					if (_fillMode == 0) {
						addition = ChartDataUtils.buildSharedAttrOf(doorsSheet,2, color.getRGB());
						ChartAttrUtil.setIntAttrSimple(doorsSheet, chartIndex, 196608, 19, addition);
					}
				}
			} else {
				addition = FillPaintKit.setFillOn(pattern.getShareAttLib(), pattern.getFillAttRow(), pattern.getFillAttLib(), false);
				pattern.setFillAttLib(addition);
			}
		} else {
			// The table is indexed by the style byte, so style 2 selects pattern 1. The first two
			// entries are placeholders for styles handled above, and a -1 entry leaves the fill
			// unchanged.
			int _theme = (new int[] {-1, -1, 1, 17, 24, 43, 35, 18, 26, 23, 38, 11, 3, 2, 10, 7, 32, 16, 8})[_fillStyle];
			if (_theme == -1) {
				return;
			}
			SharedAttrLib shareLib = pattern.getShareAttLib();
			Color foreColor = Color.WHITE;
			Color backColor = Color.BLACK;
			if (_foreColor != 25 && _foreColor != 65) {
				_foreColor = _foreColor - 8;
				foreColor = BitFlags.getPaletteColor(_foreColor, palette, null);
			}
			// Back codes 24 and 64 mean black. Fore codes 25 and 65 keep white.
			if (_backColor == 24 || _backColor == 64) {
				backColor = Color.BLACK;
			} else {
				_backColor = _backColor - 8;
				backColor = BitFlags.getPaletteColor(_backColor, palette, null);
			}
			int addition = FillPaintKit.setPatternFill(shareLib, pattern.getFillAttRow(),
					pattern.getFillAttLib(), _theme, -1, foreColor, -1, backColor, 0);
			if (chartIndex == -1) {
				pattern.setFillAttLib(addition);
			} else {
				ChartAttrUtil.setIntAttrSimple(doorsSheet, chartIndex, 196608, 19, addition);
				ChartAttrUtil.setIntAttrRow(doorsSheet, chartIndex, 196608, 19, -210,
						2);
			}
		}

	}
	/**
	 * Reads a path record of count points into the line, given count zero-filled flag and index
	 * slots. It then jumps to the record's end using its own length field.
	 */
	private void readPolyline(ShapeObject pattern, boolean isClosed, int count) throws IOException {
		int len = stream.readVarInt();
		int idx = stream.getMark();
		ArrayList<Byte> abs = new ArrayList<Byte>();
		IntList ptr = new IntList();
		for (int i = 0; i < count; i++) {
			abs.add(Byte.valueOf((byte) 0));
			ptr.add(0);
		}
		Line line = (Line) pattern.getShapeByPointer();
		FcShapeLayout.readPathData(stream, abs, null, ptr, line, 4, isClosed);
		line.setLineType(0);
		stream.skip(idx + len);
	}

	/**
	 * Loads image data into the object. A nonzero record selects stored mode, where data may be
	 * wrapped as an OLE object. Only records whose type is 127 are read.
	 */
	private void readPicture(ShapeObject sp, int shapeID, int record)
			throws IOException {
		// 添加图片
		boolean store = record != 0;
		int ver = stream.readVarInt();
		if (ver == 127) {//0x7f
			String imagePath = readImagePath(store);// 查找图片路径
			// An empty image name also stores the image path as a sheet cell object.
			if (emptyText) {
				FilePathObject pattr = new FilePathObject(imagePath);
				doorsSheet.setCellObjectForFC(201, 26, pattr);
			}
			if (!store) {
				ShapeEditor editObject = sp.getDataByPointer();
				if (editObject instanceof Picture) {
					Picture picture = (Picture) editObject;
					picture.setISheet(doorsSheet);
					picture.setImagePath(imagePath);
				}
			} else {
				// In version 4, readTypedShape has already put an OleObject on the shape, and it
				// only needs the picture path.
				if (formatVersion == 4) {
					OleObject newOleObject = (OleObject) sp.getDataByPointer();
					newOleObject.setPicFilePath(imagePath);
				} else {
					String metaFilePath = null;
					int ver1 = stream.readVarInt();
					int len1 = stream.readVarInt();
					// A following 127 record and its type-60 continuations are copied to a .eof
					// temp file, which then becomes the OleObject's meta file and replaces the
					// shape's data.
					if (ver1 == 127) {//0x7f
						metaFilePath = BitFlags.getTempPath(".eof");
						RandomAccessStream oleTemp = BitFlags.openTempStream(metaFilePath, "", MainControl.isWeb);
						stream.seekRelative(8);
						CommonFiles.copyStream(stream, oleTemp, len1 - 8);
						while (true) {
							ver1 = stream.readVarInt();
							len1 = stream.readVarInt();
							if (ver1 == 60) {//0x3C
								CommonFiles.copyStream(stream, oleTemp, len1);
							} else {
								break;
							}
						}
						OleObject newOleObject = new OleObject();
						newOleObject.setMetaFilePath(metaFilePath);
						newOleObject.setPicFilePath(imagePath);
						newOleObject.setISheet(doorsSheet);
						doorsSheet.delCellObject(48,sp.getDataPointer());
						sp.setDataByPointer(newOleObject);
						oleTemp.skip(0);
						// 已是复合文档时不再封装
						if (3759263696L == oleTemp.readUnsignedInt()
								&& 3776623009L == oleTemp.readUnsignedInt())
						{
							oleTemp.close();
						}
						else {
							// Otherwise a new compound document is built with a root entry and
							// three child streams, the third holding a copy of the temp file's
							// bytes, and it is saved through writer.save.
							CompoundDocumentWriter writer = new CompoundDocumentWriter();
							DirectoryEntry root = new DirectoryEntry();
							root.setName("Root Entry");
							root.setType(5);
							root.setStartSector(0x0);
							WriterContext wc = new WriterContext(root);
							RandomAccessStream nativeRawT = BitFlags.openStream(BitFlags.joinPath(BitFlags.getTempDir(), ""), "", 20, false);
							writeEmptyRecord(nativeRawT, 1);
							wc.addChild(writer.createEntry("", 2, nativeRawT, -1, 0));
							RandomAccessStream nativeInfoT = BitFlags.openStream(BitFlags.getTempPath(".compobj"), "", ScaleFactors.compObjData.length, false);
							writeEmptyRecord(nativeInfoT, 2);
							wc.addChild(writer.createEntry("", 2, nativeInfoT, -1, 0));
							int ofset = oleTemp.getLength();
							RandomAccessStream native_ole = BitFlags.openStream(BitFlags.getTempPath(".native"), "", ofset + 4, false);
							native_ole.skipBytes(ofset);
							oleTemp.skip(0);
							CommonFiles.copyStream(oleTemp, native_ole, ofset);
							oleTemp.dispose();
							wc.addChild(writer.createEntry("", 2, native_ole, -1, 0));
							writer.save(wc, new File(BitFlags.getTempPath(".eof")), MainControl.isWeb, false);
						}
					} else 
					{
						// Without the extra record, the image is kept as a plain picture.
						ShapeEditor editObject = sp.getDataByPointer();
						if (editObject instanceof Picture) {
							Picture picture = (Picture) editObject;
							picture.setISheet(doorsSheet);
							picture.setImagePath(imagePath);
							sp.setDataByPointer(picture);
						}
					}
				}
			}
		}
	}

	/**
	 * Reads a group's anchor into a ShapeBounds, then reads child records until one of them
	 * carries the group's flags value. It builds a Group from the children and registers it in
	 * place of them. An empty group returns null and registers nothing.
	 */
	private CompositeObject readGroup(int idx, int len, ApplicationChart chart, ShapeFactory factory, FcShapeLayout top) throws IOException {
		ShapeBounds data = new ShapeBounds();
		ArrayList<ShapeObject> group = new ArrayList<ShapeObject>();
		Vector<ShapeObject> vec = null;
		int temp = readAnchor(null, data, false, factory);
		stream.seekRelative(4);
		int flags = stream.readVarInt();
		stream.skip(16);
		// Child records start right after the group's own record.
		idx = idx + len;
		stream.skip(idx);
		int recordType = stream.readVarInt();
		temp = 0;
		while ((recordType == 93) && temp == 0) {
			int newLen = stream.readVarInt();
			idx = stream.getMark();
			stream.seekRelative(4);
			int pointer = stream.readVarInt();
			// The field after the child's kind is peeked and then un-read by stepping back two
			// bytes, so the child reader starts at the same place as in readChildren.
			int childFlags = stream.readVarInt();
			stream.skip(stream.getMark() - 2);
			if (childFlags != flags) {
				if (pointer == 0) {
					CompositeObject subGroup = readGroup(idx, newLen, chart, factory, top);// 递归读取小组
					if (subGroup != null) {
						group.add(subGroup);
					}
					if (temp != 0) {
						readChildren(stream.readVarInt(), chart, factory, top);
					}
				} else {
					ShapeObject pattern = readShape(idx, newLen, pointer, true, chart, factory,top);
					if (pattern != null) {
						group.add(pattern);
					}
				}
			} else {
				// A matching value ends the group. The cursor returns to that record's type, which
				// is read once more below and then un-read for the caller.
				temp = 1;
				stream.skip(idx - 4);
			}
			recordType = stream.readVarInt();
		}
		stream.skip(stream.getMark() - 2);
		int size = group.size();
		if (size == 0) {
			return null;
		}
		Group gp = new Group(doorsSheet, size, null);
		// The group's sub-object list holds each child's column number in the shape model.
		int index[] = gp.getSubByPointer();
		for (int i = 0; i < size; i++) {
			index[i] = group.get(i).getColumnNumber();
		}
		applyStyleDefaults(gp, factory);
		FcShapeLayout.applyDefaultStyle(gp);
		gp.setObjectID(data.objectId);
		factory.putObject(data.objectId, gp);
		if (inChart) {
			gp.setStartCellHorScale(data.startColScale / 4000f);
			gp.setStartCellVerScale(data.startRowScale / 4000f);
			gp.setEndCellHorScale(data.endColScale / 4000f);
			gp.setEndCellVerScale(data.endRowScale / 4000f);
			// The group is registered first. The loop below then removes each child's index from
			// the model, so only the group stays at top level, with each child pointing to it as
			// parent.
			chart.getShapeModel().addObjectWithUndo(gp, false);// 在注册图形对象
		} else {
			SSShapeObjectManager localShapeModelManager = (SSShapeObjectManager) worksheet
					.getShapeModel();
			localShapeModelManager.addObjectWithEdit(gp, false);// 在注册图形对象
		}
		for (int i = 0; i < size; i++) {// 子对象从图形模型中移除
			ShapeObject shape = group.get(i);
			shape.setParentObject(gp);
			if (inChart) {
				chart.getShapeModel().removeColumnIndex(shape.getColumnNumber());
			} else {
				((SSShapeObjectManager) worksheet.getShapeModel())
						.removeIndex(shape.getColumnNumber());
			}
		}
		// 记录组的位置信息
		if (top.sheetBounds == null) {
			// The bounds are kept by object id in top.sheetBounds, created on first use.
			top.sheetBounds = new HashMap<Integer, ShapeBounds>();
		}
		top.sheetBounds.put(data.objectId, data);

		if (!inChart) {
			HashMap<Worksheet, Vector<ShapeObject>> map = top.chartObjectMap;
			if (map == null)
				top.chartObjectMap = map = new HashMap<Worksheet, Vector<ShapeObject>>();
			vec = map.get(worksheet);
			if (vec == null) {
				vec = new Vector<ShapeObject>();
				vec.add(gp);
				top.chartObjectMap.put(worksheet, vec);
			} else
				vec.add(gp);
		}

		return gp;
	}

	/**
	 * Reads the body of the remaining kinds. delta is the record length minus the bytes already
	 * used: 26, then 8 or 4 by version, then 10, and another 18 for charts. For example, a
	 * version-4 kind-2 record of length 100 gives 100 - 26 - 8 - 10 = 56.
	 */
	private void readTypedShape(ShapeObject pattern, int type, int len,
			int chartIndex, int idx, int read, ShapeFactory factory,
			FcShapeLayout top) throws IOException {

		switch (type) {
		case 1:
			readLineStyle(pattern, type, -1);
			readArrowHeads(pattern);
			break;
		case 2:
		case 3:
		case 5:
			readFill(pattern, type == 5 ? chartIndex : -1);
			readLineStyle(pattern, type, type == 5 ? chartIndex: -1);
			int delta;
			if (type == 5) {
				delta = len - 26 - (formatVersion == 4 ? 8 : 4) - 10 - 18;
			} else {
				delta = len - 26 - (formatVersion == 4 ? 8 : 4) - 10;
			}
			int pos = stream.getMark();
			stream.skip(pos + delta);

			if (type == 5) {

				// Version 4 charts share the format table and load as external. Other versions use
				// plain load.
				ChartReader chartReader = new ChartReader(stream, worksheet,
						chartIndex, 0);

				chartReader.setPalette(palette);
				if (formatVersion == 4) {
					chartReader.setCellAttrs(cellAttrs);
					chartReader.loadAsExternal();

				} else {
					chartReader.load();
				}

				SSShapeObjectManager model = (SSShapeObjectManager) worksheet
						.getShapeModel();
				// The chart is registered here because readShape skips registering kind 5.
				model.addObjectWithEdit(pattern, false);// 在注册图形对象
				int chartOffsetMark = chartReader.getOffsetMark();
				// An offset mark of -1 means the chart has no embedded drawing block.
				if (chartOffsetMark == -1)
					break;
				ApplicationChart chartEditor = (ApplicationChart) pattern
						.getDataByPointer();
				// While the chart's own shapes are read, inChart sends them to the chart's shape
				// model. The cursor is then restored and inChart cleared.
				inChart = true;
				int nowOffset = stream.getMark();
				int offset = chartOffsetMark;
				stream.skip(offset);
				int recordType = stream.readVarInt();
				readChildren(recordType, chartEditor, factory, top);
				stream.skip(nowOffset);
				inChart = false;
			}
			break;
		case 4:
			readFill(pattern, -1);
			readLineStyle(pattern, type, -1);
			applyFlip(pattern);
			break;
		case 6:
			readFill(pattern, -1);
			readLineStyle(pattern, type, -1);
			// The record length and start let readText find the record end and the continuation
			// records.
			readText(stream, doorsSheet, pattern, len, null, idx, read);
			break;
		case 8:
			readFill(pattern, -1);
			readLineStyle(pattern, type, -1);
			int imagePos;
			delta = len - 26 - (formatVersion == 4 ? 8 : 4)- 10;
			imagePos = stream.getMark();
			int tmp = stream.readVarInt();
			// A value of 65535 means no image information, so the fixed part is skipped and
			// readPicture is not called.
			if (tmp == 65535) {
				stream.skip(imagePos + delta);
			} else {
				stream.seekRelative(4);
				int record = stream.readVarInt();
				stream.seekRelative(8);
				// A length byte precedes the image name, and an empty name sets emptyText for
				// readShape and readPicture.
				pos = stream.readUByte();// 图片字符串的长度
				if (pos > stream.getLength()) {
					throw new IOException("Invalid image name length: " + pos);
				}
				if (pos > 0) {
					byte[] buf = new byte[pos];
					stream.readBytes(buf, 0, pos);
					String param = BitFlags.decodeText(buf, 0, pos, null);
					if ("".equals(param)) {
						emptyText = true;
					}
					// For stored version-4 objects, the position after a second length-prefixed
					// field is used as the storage offset for exportObjectFile. If no file
					// results, record is set to 0 and the image is read as a plain picture.
					if (record != 0 && formatVersion == 4) {
						stream.seekRelative(6);
						pos = stream.readUByte();
						stream.seekRelative(pos + 2);
						long firstOleStorPos = stream.getPointer();
						int l = (int) firstOleStorPos;
						String oleFilePath = shapeContext.exportObjectFile(oleContext, l, 5);
						if (oleFilePath != null) {
							OleObject newOleObject = new OleObject();
							newOleObject.setMetaFilePath(oleFilePath);
							newOleObject.setISheet(doorsSheet);
							doorsSheet.delCellObject(48,pattern .getDataPointer());
							pattern.setDataByPointer(newOleObject);
						} else {
							record = 0;
						}
					}
				}
				stream.skip(imagePos + delta);
				readPicture(pattern, tmp, record);
			}
			break;
		case 9:
			readFill(pattern, -1);
			readLineStyle(pattern, type, -1);
			delta =  len - 26 - (formatVersion == 4 ? 8 : 4)- 10;
			imagePos = stream.getMark();
			// The second byte's bit 0 marks a closed path. The point count follows after 10 more
			// bytes.
			stream.seekRelative(1);
			tmp = stream.readUByte();
			boolean isClosed = BitFlags.isBitSet(tmp, 0);
			stream.seekRelative(10);
			int count = stream.readVarInt();
			stream.skip(imagePos + delta);
			imagePos = stream.readVarInt();
			// Only a following record of type 169 holds the points. Otherwise the line keeps no
			// points, and readShape uses the bounding box.
			if (imagePos == 169) {//0xa9
				readPolyline(pattern, isClosed, count);
			}
			break;
		default:
			break;
		}
	}


	/**
	 * Set by read. Worksheet shapes are registered on its shape model.
	 */
	private Worksheet worksheet;

	/**
	 * Passed to the ShapeBuilder when stored version-4 objects are exported.
	 */
	private CompoundDocumentReader oleContext;

	/**
	 * The worksheet's auxiliary sheet, used to create objects and to store chart and cell
	 * attributes.
	 */
	private DoorsSheet doorsSheet;

	/**
	 * One cursor shared by every reader. Most methods rely on where the previous one left it.
	 */
	private RandomAccessStream stream;

	/**
	 * Version 4 selects the longer field layouts throughout, and version 1 changes the text box
	 * header.
	 */
	private byte formatVersion;

	/**
	 * Color table, indexed with stored color codes minus 8.
	 */
	private Color[] palette;

	/**
	 * True while reading shapes inside a chart. It is set by read and toggled around a chart's
	 * embedded drawing block.
	 */
	private boolean inChart;

	/**
	 * Format table indexed by buildCharAttributes and shared with ChartReader.
	 */
	private Vector<DCellAttr> cellAttrs;
	private ShapeBuilder shapeContext;
	/**
	 * Set when a kind-8 image name is empty. readPicture reads it, and readShape clears it.
	 */
	private boolean emptyText;
}
