package emo.fc.f.writer;

import app.convert.FileDataWriter;
import app.convert.RandomAccessStream;
import app.editor.ShapeObject;
import doc.model.api.Element2;
import emo.fc.f.writer.BinaryCipher;
import emo.fc.f.writer.CipherStateA;
import emo.fc.f.writer.CipherVerifier;
import emo.fc.f.writer.CryptoUtil;
import emo.fc.f.animation.FontCacheKey;
import emo.fc.f.writer.KeyBuilder;
import emo.commonobj.IntList;
import emo.doors.DoorsSheet;
import emo.doors.DoorsWorkbook;
import emo.doors.info.SheetOptions;
import emo.fc.FormatContext;
import emo.frame.shape.FcShapeLayout;
import emo.fc.table.BookmarkSupport;
import emo.simpletext.model.ComposeElement;
import emo.simpletext.model.ESimpleAttributeSet;
import emo.wp.model.WPDocument;
import emo.wp.model.WPStyleManager;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Vector;

public class DocWriter implements FileDataWriter {
	private IntList bufferA;
	private IntList bufferB;
	private int[] counts;
	private ElementStream stream;
	protected DoorsSheet auxSheet;
	private ArrayList<Long> positionList;
	private Vector<FieldRecord> fieldEntries;
	private RandomAccessStream outputFile;
	private RandomAccessStream indexFile;
	private RandomAccessStream cacheFile;
	private int charIndex;
	private boolean inRangeObject;
	private Vector<ShapeObject> shapes;
	private ExportState fieldWriter;
	private int stackDepth;
	private Vector<Long> fieldIds;
	private Vector<Long> pendingOffsets;
	private Vector<char[]> charBuffers;
	private IntList cursorRanges;
	private int commentTotal;
	private int removeIndex;
	private boolean[] rowFlags;
	private DoorsSheet objectSource;
	private WPStyleManager attrStyles;
	private String[] cellStrings;
	private IntList auxList;
	private Hashtable<Long, Boolean> flaggedPositions;
	private WPDocument document;
	private int[] auxStream;
	private IntList anchorList;
	private IntList drawingList;
	private IntList colIndexes;
	private String codePage;
	private FieldRecord context;
	private boolean bookmarksPending;
	private Vector<Long> fieldStarts;
	private Vector<Element2> elements;
	private int[] elementOffsets;
	private int fieldLength;
	private int elementCount;
	protected DoorsWorkbook attrProvider;
	private int bufferLength;
	private boolean ready;
	private boolean hasComments;
	private boolean hasLinks;
	private String baseName;
	private FormatContext formatContext;

	private void writeEncryptionInfo() throws IOException {
		if (encryptionMode == 1) {
			BinaryCipher crypto = new BinaryCipher(4);
			KeyBuilder keyGen = new KeyBuilder();

			byte[] keyData = baseName.getBytes("UTF-16LE");
			byte[] salt = keyGen.getSalt();
			byte[] verifier = keyGen.getVerifier();
			crypto.init(keyData, salt);
			byte[] encryptedVerifier = crypto.computeHash(verifier);

			CipherVerifier cipher = new BinaryCipher(4);
			cipher.init(keyData, salt);
			if (cipher.verify(verifier, encryptedVerifier)) {
				cipher.applyTo(indexFile, indexFile);
				// These writes come after the index is encrypted, so this header replaces the
				// start of the encrypted index and stays plain.
				indexFile.skip(0);
				indexFile.write(new byte[] { 1, 0, 1, 0 });
				indexFile.write(salt);
				indexFile.write(verifier);
				indexFile.write(encryptedVerifier);

				// The first 68 bytes are saved before the stream is encrypted in place and written
				// back afterwards, so they stay unencrypted, with the low bit of byte 11 set in
				// the saved copy.
				outputFile.skip(0);
				byte[] data = new byte[68];
				outputFile.readBytes(data, 0, 68);
				data[11] |= 1;
				cipher.applyTo(outputFile, outputFile);
				outputFile.skip(0);
				outputFile.write(data);
				
				// A null or empty cache stream is left untouched.
				if (cacheFile != null && cacheFile.getLength() > 0) {
					cacheFile.skip(0);
					cipher.applyTo(cacheFile, cacheFile);
				}
			}
		} else if (encryptionMode == 3) {
			FontCacheKey aesCrypto = new FontCacheKey(4);
			// 密钥长度须在 40 到 128 之间且为 8 的倍数，否则取 40
			int keySize = SheetOptions.getDoorsColumnCount(attrProvider);
			if (keySize < 40 || keySize > 128 || keySize % 8 != 0) {
				keySize = 40;
			}

			aesCrypto.reset();
			aesCrypto.prepare();
			aesCrypto.setup(keySize, baseName);
			if (aesCrypto.validate(keySize)) {
				aesCrypto.applyTo(indexFile, indexFile);
				writeHeader(indexFile, aesCrypto);
				
				outputFile.skip(0);
				byte[] data = new byte[68];
				outputFile.readBytes(data, 0, 68);
				data[11] |= 1;
				
				// Stored little-endian in bytes 14 and 15. A code page of length 5 gives 116, so
				// byte 14 is 116 and byte 15 is 0. Bits above 16 are dropped.
				int extLen = codePage.length() * 2 + 106;
				data[14] = (byte)(extLen & 0xFF);
				data[15] = (byte)((extLen >>> 8) & 0xFF);
				
				aesCrypto.applyTo(outputFile, outputFile);
				outputFile.skip(0);
				outputFile.write(data);
				
				if (cacheFile != null && cacheFile.getLength() > 0) {
					cacheFile.skip(0);
					aesCrypto.applyTo(cacheFile, cacheFile);
				}
			}
		} else {
			CipherStateA crypto = new CipherStateA(4);
			byte[] keyData = CryptoUtil.deriveBytes(baseName);

			crypto.init(keyData, null);
			byte[] encryptedVerifier = crypto.computeHash(null);
			byte[] salt = crypto.getSalt();

			crypto.init(keyData, null);
			if (crypto.verify(salt, encryptedVerifier)) {
				indexFile.skip(0);
				crypto.applyTo(indexFile, indexFile);

				outputFile.skip(0);
				byte[] data = new byte[68];
				outputFile.readBytes(data, 0, 68);
				data[11] |= 1;
				data[11] |= 0x80;
				// Needs at least two bytes in both encryptedVerifier and salt.
				data[14] = encryptedVerifier[0];
				data[15] = encryptedVerifier[1];
				data[16] = salt[0];
				data[17] = salt[1];
				crypto.applyTo(outputFile, outputFile);
				
				outputFile.skip(0);
				outputFile.write(data);
				
				if (cacheFile != null && cacheFile.getLength() > 0) {
					cacheFile.skip(0);
					crypto.applyTo(cacheFile, cacheFile);
				}
			}
		}
	}
	private Hashtable<Integer, Integer> columnMap = new Hashtable<>();
	private int nextId = 1;
	private int encryptionMode = 1;
	private void writeElementRef(Element2 element) throws IOException {
		int pos = stream.charPosition();
		stream.writeChar(0x0005);
		fieldWriter.emitRange(element, pos, pos + 2, 1);
	}

	/**
	 * inRangeObject stays true only while the element rows are written.
	 */
	private void writeElementTable() throws IOException {
		inRangeObject = true;
		int startOffset = stream.length();

		for (int i = 0; i < elementCount; i++) {
			ComposeElement el = (ComposeElement) elements.get(i);
			int rowStart = stream.length();

			int endRow = el.getEndParaRow(document);
			int startRow = el.getStartParaRow(document);

			for (int row = startRow; row < endRow; row++) {
				Object[] rowData = objectSource.getSingleRowObjectForFC(row);
				writeRowRuns(rowData, objectSource.getColumnCount(row), false);
			}

			// These are running totals. With elementOffsets[0] = 0 and elements writing 30 and 12
			// bytes, the next slots hold 30 and 42. The array needs elementCount + 1 slots. An
			// element whose endRow is not above startRow writes nothing and repeats the previous
			// offset.
			elementOffsets[i + 1] = stream.length() - rowStart + elementOffsets[i];
		}

		writeFieldTail();

		// The length covers every row and the field tail written since startOffset.
		stream.writeRecord(0x0050, stream.length() - startOffset);
		inRangeObject = false;
	}
	// 标记样式及其基样式链
	private void markStyleChain(int id, byte[] visited) {
		// The visited flags stop cycles in the base-style chain and make each style load only
		// once.
		if (visited[id] > 0) {
			return;
		}

		visited[id] = 1;
		short[] attrArray = (short[]) auxSheet.getCellObjectForFC(0x0032, id + 2);
		ESimpleAttributeSet attrSet = new ESimpleAttributeSet(attrArray);

		fieldWriter.styleSets.put(id, attrSet);
		// Ids up to 10 keep their own index. Higher ids take the next free index in the order they
		// are first reached.
		fieldWriter.styleIndexMap.put(id, id <= 10 ? id : fieldWriter.nextIndex++);

		if (id == 0) {
			fieldWriter.baseStyleSet = attrSet;
		} else {
			// A leading digit that is odd queues the style. For example, '3' is queued and '4' is
			// not.
			int idxInTable = (cellStrings[id].charAt(0) - 48) % 2;
			if (idxInTable != 0) {
				fieldWriter.pendingStyles.add(id);
			}
		}

		int parentId = attrStyles.getBasedStyle(attrSet);
		if (parentId == id) {
			// A style based on itself is redirected to 4095. The chain then continues only if 4095
			// is below styleCount.
			parentId = 4095;
		}

		if (parentId > -1 && parentId < fieldWriter.styleCount && visited[parentId] == 0) {
			markStyleChain(parentId, visited);
		}
	}
	// 按域标记位置拆分字符并分别写出
	private void walkRuns(Element2 element, long currentPos, char[] chars) {
		// pendingOffsets, auxList and colIndexes are parallel lists read at charIndex. Offsets are
		// expected in ascending order.
		char[] currentChars = chars;

		if (charIndex >= pendingOffsets.size()) {
			ready = false;
			writeText(element, currentPos, chars);
			return;
		}

		long nextSpecialPos = pendingOffsets.elementAt(charIndex).longValue();

		if (currentPos == nextSpecialPos) {
			int type = auxList.get(charIndex);
			int valueId = colIndexes.get(charIndex);

			if (type == 19) {
				stackDepth++;
				context = new FieldRecord();
				context.valueId = valueId;

				if (flaggedPositions.get(Long.valueOf(currentPos)) != null) {
					context.flagged = true;
				}

				context.type = 19;
				context.position = currentPos;
				fieldEntries.addElement(context);
				emitBlockStart(element, currentPos, currentPos + 1L);
			} else if (type == 20) {
				closeLastEntry(element, currentPos);
				finishEntry(element, currentPos, currentPos + 1L);
			} else if (type == 21) {
				writeTopRun();
				endEntry(element, currentPos, currentPos + 1L);
			}

			charIndex++;
			currentPos++;
			// Only the one character at the mark is consumed here. The rest of the run goes
			// through the next recursion.
			currentChars = BookmarkSupport.tail(currentChars, 1);
			if (charIndex == pendingOffsets.size()) {
				ready = false;
				flushPendingRecords(element, currentPos, false);
				return;
			}
		} else if (currentPos < nextSpecialPos) {
			long endPos = currentChars.length + currentPos;
			if (endPos <= nextSpecialPos) {
				handleText(element, currentPos, currentChars);
				return;
			}

			if (endPos > nextSpecialPos) {
				// Example: at position 10 with 8 chars and the next mark at 14, chars 10 to 13 are
				// written, and the recursion resumes at 14 with 4 chars.
				int split = (int) (nextSpecialPos - currentPos);
				handleText(element, currentPos, BookmarkSupport.slice(currentChars, 0, split));
				currentChars = BookmarkSupport.tail(currentChars, split);
				currentPos += split;
			}
		} else if (currentPos > nextSpecialPos) {
			int idx = charIndex;
			int last = pendingOffsets.size() - 1;

			// The mark was already passed, so the whole run is written and one mark is consumed.
			writeText(element, currentPos, currentChars);

			if (idx >= last) {
				ready = false;
				flushPendingRecords(element, currentPos, false);
				return;
			}

			charIndex++;
			flushPendingRecords(element, currentPos, true);
			return;
		}

		if (currentChars.length > 0) {
			walkRuns(element, currentPos, currentChars);
		}
	}
	private boolean startsWithIgnoreCase(String str, String prefix) {
		// An empty prefix always matches.
		if (str.length() < prefix.length()) {
			return false;
		} else {
			int len = prefix.length();

			for (int i = 0; --len >= 0; ++i) {
				if (Character.toLowerCase(str.charAt(i)) != Character.toLowerCase(prefix.charAt(i))) {
					return false;
				}
			}

			return true;
		}
	}
	private void writeShapeBounds(boolean row, int start, int end, RandomAccessStream out) throws IOException {
		// Each branch writes 22 bytes when intToBytes4 returns four. In row mode start is ignored.
		if (row) {
			byte[] prefix = new byte[] { 1, 0, 0, 0, 0, 0, 0, 0, 0, 0, -1, -1, -1, -1 };
			out.write(prefix);
			out.write(FcShapeLayout.intToBytes4(end));
			out.write(new byte[] { 0, 0, 0, 0 });
		} else if (start == -1) {
			byte[] prefix = new byte[] { -1, -1, -1, -1, 0, 0, 0, 0, 1, 0, -1, -1, -1, -1, 0, 0, 0, 0, 0, 0, 0, 0 };
			out.write(prefix);
		} else {
			out.write(FcShapeLayout.intToBytes4(start));
			out.write(new byte[] { 0, 0, 0, 0, 0, 0, -1, -1, -1, -1 });
			out.write(FcShapeLayout.intToBytes4(end));
			out.write(new byte[] { 0, 0, 0, 0 });
		}
	}
	private void emitBlockStart(Element2 element, long startPos, long endPos) {
		// Reads the context that walkRuns has just set for the current field.
		if (BookmarkSupport.isEmbedCode(context.valueId) || BookmarkSupport.isObjectCode(context.valueId)) {
			dispatchRange(startPos, endPos, false);
			writeEmbedRecord(BookmarkSupport.embedKindOf(context.valueId), element, 1);
			return;
		}

		dispatchRange(startPos, endPos, true);
	}
}
