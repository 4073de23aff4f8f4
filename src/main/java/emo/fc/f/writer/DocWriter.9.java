package emo.fc.f.writer;

import app.convert.FileDataWriter;
import app.convert.RandomAccessStream;
import emo.fc.f.writer.DataItem;
import doc.model.api.AttributeSet2;
import doc.model.api.Element2;
import emo.commonkit.font.FontUtil;
import emo.commonobj.IntList;
import emo.doors.DoorsSheet;
import emo.doors.DoorsWorkbook;
import emo.doors.IntObjectMap;
import emo.fc.document.WriterContext;
import emo.fc.html.HtmlUtils;
import emo.frame.shape.FcShapeLayout;
import emo.fc.table.BookmarkSupport;
import emo.interfaces.ss.CellAttrSource;
import emo.simpletext.control.SimpleTextView;
import emo.simpletext.func.field.Field;
import emo.simpletext.model.AttributeUtil;
import emo.simpletext.model.ComposeElement;
import emo.wp.funcs.field.FieldHandler;
import emo.wp.funcs.formField.FormFieldHandler;
import emo.wp.model.WPDocument;
import emo.wp.model.WPStyleManager;
import java.io.IOException;
import java.text.Bidi;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Vector;

public class DocWriter implements FileDataWriter {
	private String sourceName;
	private WPDocument document;
	private SimpleTextView controller;
	private WriterContext attrHelper;
	private ArrayList<Long> columnPositions;
	private ArrayList<Long> bodyGroupOffsets;
	private RandomAccessStream headerOut;
	private RandomAccessStream linkInfoFile;
	private RandomAccessStream altStream;
	private long[] endOffsets;
	private long[] startOffsets;
	private boolean autoshapesDone;
	protected DoorsWorkbook attrProvider;
	private boolean autoFit;
	private WPStyleManager attrStyles;
	private CellAttrSource cellModel;
	private int baseOffset;
	private ElementStream writer;
	private Vector<char[]> charBuffers;
	private IntList fieldValues;
	private int charIndex;
	private AwManager bookmarkSink;
	private ExportState exportState;
	private int bufferLength;
	private IntList commentList;
	private IntList drawingList; 
	private IntList auxRecords; 
	private IntList cursorRanges;
	private IntList colIndexes;
	private IntList auxList;
	private IntList fieldBuffer;

	private Vector<IntList> rangeLists;

	private Vector<DataItem> dataItems;

	private int columnCount;
	private String[] names;

	private FieldRecordWriter recordWriter;
	private boolean ready;

	private boolean hasPendingFrame;

	private int  nextId = 1;

	private int maxBufferSize = 1024 * 1024;

	private FieldRecord context;

	private int stackDepth;

	private Vector<Long> bookmarkStarts;

	private Hashtable<Long, Field> fieldsByOffset;

	private int removeIndex;

	private Vector<FieldRecord> fieldRecords;

	private boolean atRunEnd;

	private IntObjectMap outputStream;

	private boolean[] endFlags;

	private boolean[] startFlags;

	private Vector<Long> fieldIds;

	private Vector<Long> selectedIds;

	private Vector<String> nameList;
	private Hashtable<Integer, Vector<IntList>> groups = new Hashtable<>();

	/**
	 * 写 ADDIN 域的附加数据
	 */
	private void writeAddinField(Element2 paramElement2,
			long paramLong) {
		try {
			Field localField = fieldsByOffset.get(Long.valueOf(paramLong));

			FieldHandler localFieldHandler = (FieldHandler) this.document
					.getHandler(4);
			if ((localField != null) && (localFieldHandler != null)) {
				String addinData = localFieldHandler.getAddinData(localField);

				if (HtmlUtils.isNotEmpty(addinData)) {
					this.exportState.recordOffset = this.bookmarkSink
							.currentOffset();
					this.bookmarkSink.writeWord(0);
					this.bookmarkSink.writeWord(68);

					this.bookmarkSink.writeBlock(new byte[60]);
					int len = addinData.length();
					for (int index = 0; index < len; index++) {
						
						this.bookmarkSink.writeShortValue(addinData.charAt(index));
					}
					AwManager buf = this.bookmarkSink;
					buf.patchLength(exportState.recordOffset,
							buf.currentOffset() - exportState.recordOffset);

					buf = this.bookmarkSink;
					buf.setEnd(buf.currentOffset());

					int offsetPos = this.writer.currentIndex();
					this.writer.writeCommand(1);
					this.exportState.writeRecord(paramElement2, offsetPos,
							offsetPos + 2, 3);
					this.exportState.recordOffset = 0;
				}
			}
		} catch (Exception e) {
		}
	}

	private void writeDocName(String docName) throws IOException {
		linkInfoFile.skipTo(sourceName.length());
		linkInfoFile.writeBytes(sourceName);
		linkInfoFile.skipTo(docName.length());
		linkInfoFile.writeBytes(docName);
	}
	
	private void writeEndOfRun(Element2 paramElement2, int paramInt) {
		try {
			int offsetPos = this.writer.currentIndex();
			this.commentList.add(this.writer.currentLength() - this.baseOffset);
			this.writer.writeCommand(20);
			this.exportState.writeRecord(paramElement2, offsetPos,
					offsetPos + 2, paramInt);

			this.drawingList.add(65300);
		} catch (Exception e) {
			FcShapeLayout.logException(e);
		}
	}

	private void writeCheckBoxField(Element2 paramElement2,
			long paramLong) {
		try {
			Field localField = fieldsByOffset.get(Long.valueOf(paramLong));

			FormFieldHandler localFormFieldHandler = (FormFieldHandler) this.document
					.getHandler(25);
			if ((localField == null) || (localFormFieldHandler == null)) {
				return;
			}

			this.exportState.recordOffset = this.bookmarkSink.currentOffset();
			this.bookmarkSink.writeWord(0);

			this.bookmarkSink.writeWord(68);
			byte[] localObject = new byte[60];
			this.bookmarkSink.writeBlock((byte[]) localObject);
			this.bookmarkSink.writeWord(-1);

			int i = localFormFieldHandler.isAuto(localField) ? 613
					: 1637;
			if (!localFormFieldHandler.isEnabled(localField)) {
				i |= 512;
			} else {
				i &= 65023;
			}

			if (localFormFieldHandler.isCalculateOnExit(localField)) {
				i |= 16384;
			} else {
				i &= 49151;
			}

			String str = localFormFieldHandler.getHelpText(localField);
			i = HtmlUtils.isNotEmpty(str) ? i | 256 : i;
			this.bookmarkSink.writeShortValue(i);
			this.bookmarkSink.writeShortValue(0);

			int j = localFormFieldHandler.getExactlyValue(localField);

			this.bookmarkSink.writeShortValue(j * 2);
			String localObject2 = localFormFieldHandler
					.getFormBookmark(localField);
			if (localObject2 == null) {
				localObject2 = "";
			}
			int k = ((String) localObject2).length();
			this.bookmarkSink.writeShortValue(k);
			for (int m = 0; m < k; m++) {
				this.bookmarkSink.writeShortValue(((String) localObject2)
						.charAt(m));
			}
			this.bookmarkSink.writeShortValue(0);

			int m = localFormFieldHandler.isChecked(localField) ? 1 : 0;
			this.bookmarkSink.writeShortValue(m);

			this.bookmarkSink.writeShortValue(0);

			this.bookmarkSink.writeShortValue(0);
			this.bookmarkSink.writeShortValue(0);

			this.bookmarkSink.writeShortValue(0);

			if (str == null) {
				str = "";
			}
			int n = str.length();
			this.bookmarkSink.writeShortValue(n);
			for (int i1 = 0; i1 < n; i1++) {
				this.bookmarkSink.writeShortValue(str.charAt(i1));
			}
			this.bookmarkSink.writeShortValue(0);
			this.bookmarkSink.writeShortValue(0);
			this.bookmarkSink.writeShortValue(0);
			this.bookmarkSink.writeShortValue(0);
			this.bookmarkSink.writeShortValue(0);
			AwManager localObject3 = this.bookmarkSink;
			((AwManager) localObject3).patchLength(
					this.exportState.recordOffset,
					((AwManager) localObject3).currentOffset()
							- this.exportState.recordOffset);
			localObject3 = this.bookmarkSink;
			((AwManager) localObject3).setEnd(((AwManager) localObject3)
					.currentOffset());

			int i2 = this.writer.currentIndex();
			this.writer.writeCommand(1);
			this.exportState.writeRecord(paramElement2, i2, i2 + 2, 3);
			this.exportState.recordOffset = 0;
		} catch (Exception e) {
		}
	}

	private void writeVersionHeader() throws IOException {
		this.headerOut.writeByte(16);
		this.headerOut.writeByte(2);
		this.headerOut.writeByte(1);
		this.headerOut.writeByte(0);
	}

	private void writeRunCode(int paramInt1, Element2 paramElement2,
			int paramInt2) {
		try {
			int offsetPos = this.writer.currentIndex();
			this.commentList.add(this.writer.currentLength() - this.baseOffset);
			this.writer.writeCommand(19);
			this.exportState.writeRecord(paramElement2, offsetPos,
					offsetPos + 2, paramInt2);

			this.drawingList.add(paramInt1 << 8 | 0x93);
		} catch (Exception e) {
			FcShapeLayout.logException(e);
		}
	}

	private void writeDropDownField(Element2 paramElement2,
			long paramLong) {
		try {
			Field localField = fieldsByOffset.get(Long.valueOf(paramLong));

			FormFieldHandler localFormFieldHandler = (FormFieldHandler) this.document
					.getHandler(25);
			if ((localField == null) || (localFormFieldHandler == null)) {
				return;
			}

			this.exportState.recordOffset = this.bookmarkSink.currentOffset();
			this.bookmarkSink.writeWord(0);
			this.bookmarkSink.writeWord(68);
			byte[] localObject = new byte[60];
			this.bookmarkSink.writeBlock((byte[]) localObject);
			this.bookmarkSink.writeWord(-1);

			int i = localFormFieldHandler.isEnabled(localField) ? 49152
					: 49664;
			if (localFormFieldHandler.isCalculateOnExit(localField)) {
				i |= 16384;
			} else {
				i &= 49151;
			}

			int j = localFormFieldHandler.getDropDownFormFillingVal(localField);

			i = i | j * 4 + 130 & 0xFF;

			String str = localFormFieldHandler.getHelpText(localField);
			i = HtmlUtils.isNotEmpty(str) ? i | 0x100 : i;
			this.bookmarkSink.writeShortValue(i);

			this.bookmarkSink.writeShortValue(0);
			this.bookmarkSink.writeShortValue(0);
			String localObject2 = localFormFieldHandler
					.getFormBookmark(localField);
			if (localObject2 == null) {
				localObject2 = "";
			}
			int k = ((String) localObject2).length();
			this.bookmarkSink.writeShortValue(k);
			for (int m = 0; m < k; m++) {
				this.bookmarkSink.writeShortValue(((String) localObject2)
						.charAt(m));
			}

			this.bookmarkSink.writeShortValue(0);
			this.bookmarkSink.writeShortValue(0);
			this.bookmarkSink.writeShortValue(0);
			this.bookmarkSink.writeShortValue(0);
			this.bookmarkSink.writeShortValue(0);
			this.bookmarkSink.writeShortValue(0);

			if (str == null) {
				str = "";
			}
			int n = str.length();
			this.bookmarkSink.writeShortValue(n);
			for (int i1 = 0; i1 < n; i1++) {
				this.bookmarkSink.writeShortValue(str.charAt(i1));
			}
			this.bookmarkSink.writeShortValue(0);
			this.bookmarkSink.writeShortValue(0);
			this.bookmarkSink.writeShortValue(0);
			this.bookmarkSink.writeShortValue(0);
			this.bookmarkSink.writeShortValue(0);
			this.bookmarkSink.writeShortValue(65535);
			String[] localObject3 = localFormFieldHandler
					.getDropDownItems(localField);
			int i2 = localObject3 != null ? localObject3.length : 0;
			this.bookmarkSink.writeWord(i2);
			for (int i3 = 0; i3 < i2; i3++) {
				String str2 = localObject3[i3];
				if (str2 == null) {
					str2 = " ";
				}
				int i5 = str2.length();
				if (i5 > 0) {
					this.bookmarkSink.writeShortValue(i5);
					for (int i6 = 0; i6 < i5; i6++) {
						this.bookmarkSink.writeShortValue(str2.charAt(i6));
					}
				} else {
					this.bookmarkSink.writeShortValue(0);
				}
			}
			AwManager localObject4 = this.bookmarkSink;
			((AwManager) localObject4).patchLength(
					this.exportState.recordOffset,
					((AwManager) localObject4).currentOffset()
							- this.exportState.recordOffset);
			localObject4 = this.bookmarkSink;
			((AwManager) localObject4).setEnd(((AwManager) localObject4)
					.currentOffset());

			int i4 = this.writer.currentIndex();
			this.writer.writeCommand(1);
			this.exportState.writeRecord(paramElement2, i4, i4 + 2, 3);
			this.exportState.recordOffset = 0;
		} catch (Exception e) {
		}
	}

	private void writeLinkedText(int paramInt1, Element2 paramElement2,
			String paramString, int offset1, int offset2) throws IOException {
		writeEmbedRecord(paramInt1, paramElement2, 1);

		int i = this.writer.currentIndex();
		this.writer.writeText(paramString);
		this.exportState.writeRecord(paramElement2, i, i
				+ paramString.length() * 2, 0);

		this.exportState.recordOffset = offset1;
		writeEndOfRun(paramElement2, 2);
		this.exportState.recordOffset = 0;

		i = this.writer.currentIndex();
		this.writer.writeText("\u0001");
		this.exportState.recordOffset = offset2;
		this.exportState.writeRecord(paramElement2, i, i + 2, 5);
		this.exportState.recordOffset = 0;

		writeMarkerRecord(paramElement2, 1, false);
	}

	// 写出书签数据表，并登记其位置和长度
	private void writeFileData() {
		try { 
			this.outputStream = new IntObjectMap((this.exportState.entryCount
					<< 2) / 3 + 1);

			int[] idList = this.exportState.idList.toArray();
			for (int id : idList) {
				writeStyle(id);
			}
			int offset = this.recordWriter.currentOffset();

			byte[] fieldHeaderBytes = DocConstants.FIELD_HEADER_BYTES;
			int bookmarkCount = this.exportState.entryCount;

			fieldHeaderBytes[2] = ((byte) (bookmarkCount & 0xFF));
			fieldHeaderBytes[3] = ((byte) (bookmarkCount >> 8 & 0xFF));
			this.recordWriter.writeData(fieldHeaderBytes);

			for (int i = 0; i < this.exportState.entryCount; i++) {
				byte[] bookmarkData = (byte[]) this.outputStream.get(i);
				if (bookmarkData == null) {
					this.recordWriter.writeZeros(0);
				} else {
					this.recordWriter.writeData(bookmarkData);
				}
			}
			int[] arrayOfInt = new int[2];
			arrayOfInt[0] = offset;
			arrayOfInt[1] = (this.recordWriter.currentOffset() - offset);
			this.writer.addEntry(154, arrayOfInt);

			this.writer.addEntry(162, arrayOfInt);
		} catch (Exception localException) {
			localException.printStackTrace();
		}
	}

	private void writeTextFormField(Element2 paramElement2,
			long paramLong) {
		try {
			Field localField = fieldsByOffset.get(Long.valueOf(paramLong));
			FormFieldHandler localFormFieldHandler = (FormFieldHandler) this.document.getHandler(25);
			if ((localField != null) && (localFormFieldHandler != null)) {
			this.exportState.recordOffset = this.bookmarkSink.currentOffset();
			this.bookmarkSink.writeWord(0);

			this.bookmarkSink.writeWord(68);
			byte[] header = new byte[60];
			this.bookmarkSink.writeBlock(header);
			this.bookmarkSink.writeWord(-1);

			int j = localFormFieldHandler.getFormType(localField);
			int i;
			if (j == 1)
				i = 2048;
			else if (j == 2)
				i = 4352;
			else if (j == 3)
				i = 6912;
			else if (j == 4)
				i = 8960;
			else if (j == 5)
				i = 11008;
			else
				i = 256;
			if (!localFormFieldHandler.isEnabled(localField))
				i |= 512;
			else
				i &= 65023;

			if (localFormFieldHandler.isCalculateOnExit(localField))
				i |= 16384;
			else
				i &= 49151;

			String str = localFormFieldHandler.getHelpText(localField);
			i = HtmlUtils.isNotEmpty(str) ? i | 256 : i;
			this.bookmarkSink.writeShortValue(i);

			int k = localFormFieldHandler.getMaxLen(localField);

			if (k == 2147483647)
				k = 0;
			if (k > 32767)
				k = 32767;

			if (k < 0) {
				k = 0;
			}
			this.bookmarkSink.writeShortValue(k);
			this.bookmarkSink.writeShortValue(0);
			String localObject2 = localFormFieldHandler
					.getFormBookmark(localField);
			if (localObject2 == null)
				localObject2 = "";
			int l = localObject2.length();
			this.bookmarkSink.writeShortValue(l);
			for (int i1 = 0; i1 < l; i1++) {
				this.bookmarkSink.writeShortValue(localObject2.charAt(i1));
			}
			this.bookmarkSink.writeShortValue(0);

			String localObject3 = localFormFieldHandler.getDefaultText(localField);
			if (localObject3 == null) {
				localObject3 = "";
			}
			int i4 = localObject3.length();
			this.bookmarkSink.writeShortValue(i4);
			for (int i5 = 0; i5 < i4; i5++) {
				this.bookmarkSink.writeShortValue(localObject3.charAt(i5));
			}
			this.bookmarkSink.writeShortValue(0);

			String localObject5 = BookmarkSupport.formatFormText(j,
					localFormFieldHandler.getTextFormFormat(localField), false);

			int i7 = localObject5.length();

			this.bookmarkSink.writeShortValue(i7);
			for (i = 0; i < i7; i++) {
				this.bookmarkSink.writeShortValue(((String) localObject5)
						.charAt(i));
			}
			this.bookmarkSink.writeShortValue(0);

			this.bookmarkSink.writeShortValue(0);
			this.bookmarkSink.writeShortValue(0);

			if (str == null) {
				str = "";
			}
			i = str.length();
			this.bookmarkSink.writeShortValue(i);
			for (int i8 = 0; i8 < i; i8++) {
				this.bookmarkSink.writeShortValue(str.charAt(i8));
			}
			this.bookmarkSink.writeShortValue(0);
			this.bookmarkSink.writeShortValue(0);
			this.bookmarkSink.writeShortValue(0);
			this.bookmarkSink.writeShortValue(0);
			this.bookmarkSink.writeShortValue(0);
			AwManager localObject6 = this.bookmarkSink;
			((AwManager) localObject6).patchLength(
					this.exportState.recordOffset,
					((AwManager) localObject6).currentOffset()
							- this.exportState.recordOffset);
			localObject6 = this.bookmarkSink;
			((AwManager) localObject6).setEnd(((AwManager) localObject6)
					.currentOffset());

			int i9 = this.writer.currentIndex();
			this.writer.writeCommand(1);
			this.exportState.writeRecord(paramElement2, i9, i9 + 2, 3);
			this.exportState.recordOffset = 0;
			}
		} catch (Exception localException) {
		}
	}

	private void writeDocumentStructure(String objectId) throws IOException {
		this.altStream.write(DocConstants.FORMFIELD_BEGIN_HEADER);

		this.altStream.writeLength(objectId.length() + 1);
		this.altStream.writeBytes(objectId);
		this.altStream.writeByte(0);
		int localObject = this.altStream.getMark();
		this.altStream.writeInt(0);

		this.altStream.write(DocConstants.FORMFIELD_SEPARATOR);

		this.altStream.writeLength(this.sourceName.length() + 1);
		this.altStream.writeBytes(this.sourceName);
		this.altStream.writeByte(0);
		this.altStream.write(DocConstants.FORMFIELD_RESULT);
		int localObject2 = this.altStream.getMark();
		this.altStream.writeInt(0);
		this.altStream.writeLength(this.sourceName.length() * 2);

		this.altStream.skipTo(3);
		this.altStream.writeString(this.sourceName);
		int localObject3 = this.altStream.getMark();
		this.altStream.writeInt(0);
		this.altStream.write(DocConstants.FORMFIELD_MIDDLE);
		this.altStream.write(DocConstants.FORMFIELD_FLAGS);
		this.altStream
				.writeLength(DocConstants.FORMFIELD_PREFIX.length
						+ this.sourceName.length()
						+ DocConstants.FORMFIELD_SUFFIX.length);
		this.altStream.write(DocConstants.FORMFIELD_PREFIX);
		this.altStream.writeString(this.sourceName);
		this.altStream.write(DocConstants.FORMFIELD_SUFFIX);
		int localObject4 = this.altStream.getMark();

		// 回填前面预留的长度
		this.altStream.skip(localObject2);

		this.altStream.writeLength(localObject4 - localObject2 - 4);

		this.altStream.skip(localObject3);

		this.altStream.writeLength(localObject4 - localObject3 - 6);

		this.altStream.skip(localObject4);
		this.altStream.write(DocConstants.FORMFIELD_END_HEADER);

		this.altStream.writeLength(objectId.length() + 1);
		this.altStream.writeBytes(objectId);
		this.altStream.writeByte(0);
		int localObject5 = this.altStream.getMark();

		this.altStream.skip(localObject);
		this.altStream.writeLength(localObject5 - localObject);

		this.altStream.skip(localObject5);
		this.altStream.write(DocConstants.FORMFIELD_CLOSE);
	}

	private void writeTextRun(Element2 paramElement2,
			AttributeSet2 paramAttributeSet2, char[] paramArrayOfChar,
			int paramInt1, int paramInt2) {
		try {
			this.exportState.bidiRun = Bidi.requiresBidi(paramArrayOfChar, 0,
					paramInt1);

			if ((AttributeUtil.hasAttribute(paramAttributeSet2, 109,
					this.document))
					&& (FontUtil.isFontAvailable(this.exportState.fontName = this.attrStyles
							.getReplaceFontName(paramAttributeSet2)))) {
				int offsetPos = this.writer.currentIndex();
				for (int i = 0; i < paramInt1; i++) {
					this.exportState.currentChar = paramArrayOfChar[i];

					this.writer.writeCommand(40);
					this.exportState.writeRecord(paramElement2, offsetPos,
							offsetPos + 2, 6);
					offsetPos += 2;
				}
			} else {
				int offsetPos = this.writer.currentIndex();
				if (!this.atRunEnd) {
					this.writer.writeChars(paramArrayOfChar, paramInt1);
					this.exportState.writeRecord(paramElement2, offsetPos,
							offsetPos + paramInt1 * 2, paramInt2);
				} else {
					if (paramInt1 > 1) {
						paramInt1--;
						this.writer.writeChars(paramArrayOfChar, paramInt1);
						this.exportState.writeRecord(paramElement2, offsetPos,
								offsetPos + paramInt1 * 2, paramInt2);
					}

					flushRuns();

					offsetPos = this.writer.currentIndex();
					this.writer.writeCommand(13);
					this.exportState.writeRecord(paramElement2, offsetPos,
							offsetPos + 2, paramInt2);
				}
			}

			this.exportState.bidiRun = false;
		} catch (IOException localIOException) {
			this.exportState.bidiRun = false;
			FcShapeLayout.logException(localIOException);
		}
	}

	private void writeTopRun() {
		try {
			if (this.stackDepth > 0) {
				this.context = ((FieldRecord) this.fieldRecords
						.elementAt(this.stackDepth - 1));

				int i;
				if ((this.context.type == 126)
						&& (this.context.text.length() > 0)) {
					writeEmbedRecord(51, this.context.element, 1);

					int offsetPos = this.writer.currentIndex();

					this.writer.writeText("MACROBUTTON emptymacro ");

					this.exportState.writeRecord(this.context.element,
							offsetPos, offsetPos + 46, 0);

					Element2 localObject = this.context.element;
					writeTextRun(this.context.element,
							localObject.getAttributes(),
							this.context.text.toCharArray(),
							this.context.text.length(), 0);
				} else if ((this.context.type == 124)
						&& (this.context.text.length() > 0)) {
					writeEmbedRecord(71, this.context.element, 1);

					int offsetPos = this.writer.currentIndex();

					this.writer.writeText(" FORMCHECKBOX ");

					this.exportState.writeRecord(this.context.element,
							offsetPos, offsetPos + 28, 0);

					this.writer.writeCommand(1);
					this.exportState.recordOffset = this.bookmarkSink
							.currentOffset();
					this.exportState.writeRecord(this.context.element, offsetPos
							+ 28, offsetPos + 28 + 2, 3);

					float localObject = this.attrStyles.getFontSize(
							this.context.element.getAttributes(),
							this.exportState.fontSizeRef);
					if (localObject > 0.0F) {
						byte[] localObject2 = DocConstants.CHECKBOX_TEMPLATE;
						i = (int) (localObject * 2.0F);
						localObject2[76] = ((byte) i);
						localObject2[77] = ((byte) (i >>> 8));
					}
					if (this.context.text.charAt(0) == '\uF052') {
						byte[] localObject2 = DocConstants.CHECKBOX_TEMPLATE;
						localObject2[82] = 1;
					} else {
						byte[] localObject2 = DocConstants.CHECKBOX_TEMPLATE;
						localObject2[82] = 0;
					}
					this.bookmarkSink.writeBlock(DocConstants.CHECKBOX_TEMPLATE);
				}
			}
		} catch (Exception localException) {
		}
	}

	/**
	 * 写入表格各单元格中的自选图形。
	 * 
	 * @param celement
	 *            表格元素。
	 * @param sheet
	 *            表格所在的数据表。
	 */
	private void writeAutoshapes(ComposeElement celement,
			DoorsSheet sheet) {
		if (celement == null) {
			return;
		}
		try {
			int i = celement.getStartRow();
			int j = celement.getRowCount() + i;
			for (; i < j; i++) {
				Object[] objs = sheet.getSingleRowObjectForFC(i);
				if (objs == null) {
					continue;
				}
				int k = sheet.getColumnCount(i);
				for (int l = 1; (l < k); l++) {
					if (objs[l] == null) {
						break;
					}
					Element2 cell = (Element2) objs[l];
					int autoshapeType = attrStyles
							.getAutoshape(cell.getAttributes());
					if (autoshapeType != -2) {
						writeShape(cell, autoshapeType);
					}
				}
			}
		} catch (Exception ex) {
		}
	}

	// 选出位于 [startId, endId) 内的域，并重置域的嵌套状态
	private void selectRange(long startId, long endId) {
		if (this.fieldIds == null) {
			return;
		}
		int j = this.fieldIds.size(); 
		this.ready = false;
		this.selectedIds.clear();
		this.auxList.clear(); 
		this.colIndexes.clear(); 
		this.removeIndex = 0;
		this.stackDepth = 0; 
		this.fieldRecords.clear(); 
		for (int k = 0; k < j; k++) { 
			long fieldId = ((Long) this.fieldIds.elementAt(k)).longValue(); 
			if ((fieldId >= startId) && (fieldId < endId)) {
				this.selectedIds
						.addElement(Long.valueOf(fieldId));
				this.auxList.add(this.fieldValues.get(k));
				this.colIndexes.add(this.auxRecords.get(k));
			}
		}
		if (this.selectedIds.size() >= 2) {
			this.ready = true;
		}
	}
}
