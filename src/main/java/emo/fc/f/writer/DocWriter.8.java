package emo.fc.f.writer;

import app.chart.ChartObject;
import app.convert.FileDataWriter;
import app.convert.RandomAccessStream;
import app.editor.ShapeEditor;
import app.editor.ShapeObject;
import doc.model.api.Element2;
import text.chars.ScaleFactors;
import emo.chart.control.ApplicationUtil;
import emo.commonkit.FileCompare;
import emo.commonkit.PictureStreamUtil;
import emo.commonkit.media.PGMedia;
import emo.commonobj.IntList;
import emo.commonobj.Picture;
import emo.doors.DoorsSheet;
import emo.doors.DoorsWorkbook;
import emo.doors.SharedAttrLib;
import emo.fc.filter.ObjectData;
import emo.fc.document.WriterContext;
import emo.fc.f.animation.AnimationEffectWriter;
import emo.fc.biff.ConverterImpl;
import emo.frame.shape.FcShapeLayout;
import emo.frame.shape.ShapeContext;
import emo.frame.shape.ShapeList;
import emo.frame.shape.TableInfo;
import emo.commonkit.BitFlags;
import emo.fc.table.BookmarkSupport;
import emo.file.ole.OleObject;
import emo.interfaces.pg.SlidePreview;
import emo.interfaces.ss.SheetChart;
import emo.interfaces.ss.SheetTableView;
import emo.interfaces.ss.SheetView;
import emo.interfaces.ss.SpreadsheetBook;
import emo.main.MainControl;
import emo.simpletext.control.SimpleTextView;
import emo.ss.ctrl.EmbedTable;
import emo.system.link.pastelink.PasteLinkUtils;
import emo.wp.model.WPDocument;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Vector;

public class DocWriter implements FileDataWriter {
	private int charIndex;
	private Vector<Long> bodyStarts;
	private IntList auxRecords;
	private short[] endNoteNumbers;
	protected DoorsSheet auxSheet;
	private int columnIndex;
	private int baseOffset;
	private IntList auxList;
	private int stackDepth;
	private Hashtable<Long, Boolean> flagMap;
	private FieldRecord context;
	private Vector<FieldRecord> fieldStack;
	private Vector<Long> fieldIds;
	TableInfo shapeLayout;
	private boolean subdoc;
	private String baseName;
	private IntList fieldPositions;
	private int lastColumn;
	private WPDocument document;
	private IntList fieldCodes;
	private boolean[] flags;
	private Vector<Long> bodyGroupOffsets;
	private Vector<char[]> textChunks;
	protected SharedAttrLib attrLib;
	private IntList cellObjects;
	private int nextIndex;
	private int columnLimit;
	protected DoorsWorkbook attrProvider;
	private IntList currentBuffer;
	private int nextEnd;
	private boolean hasLinks;
	private Vector<ShapeObject> drawnShapes;
	private long[] startIds;
	private Vector<ShapeObject> fieldShapes;
	private SimpleTextView controller;
	private long[] endOffsets;
	private ArrayList<Long> drawnPositions;
	private SheetView sheetView;
	private String[] names;
	private IntList drawnShapeIds;
	private boolean[] enabledFlags;
	private ArrayList<Long> fieldShapePositions;
	protected int[] columnNumbers;
	private IntList fieldShapeIds;
	private int[] columnWidths;
	private ElementStream writer;
	private boolean autoLayout;
	private RecordBuffer plcBuffer;
	private AwManager bookmarkSink;
	private boolean trackDrawnShapes;
	private WriteContext fieldWriter;
	private boolean trackFieldShapes;
	private WriterContext attrHelper;
	protected int currentRow;
	private IntList bodyObjectIds;
	private RandomAccessStream altStream;
	private Hashtable<Integer, Vector<IntList>> groups = new Hashtable<Integer, Vector<IntList>>();
	private int maxBufferSize = 1024 * 1024;
	private int nextId = 1;
	private long lastOffset = -1;

	private void writeShapeField(ShapeObject shape, boolean isSubdoc,
			Element2 element){
		if (shape == null) {
			return;
		}
		try {
			int pos = bookmarkSink.getShapeId();
			int objectType = shape.getObjectType();
			switch (objectType) {
			case 3: {
				if (isSubdoc) {
					shapeLayout.addAnchor(shape, pos,
							bookmarkSink.getDrawing(), false);
				}
				ShapeList shapeList = getShape();
				if (!autoLayout) {
					ShapeEditor data = shape.getDataByPointer();
					ChartObject chartObject;
					if (data != null && data instanceof ChartObject) {
						chartObject = (ChartObject) data;
					} else {
						chartObject = null;
					}
					shapeList.addChart(chartObject, shape, attrHelper, 3);
					if (chartObject == null) {
						fieldWriter.objectRef = 0;
					} else {
						fieldWriter.objectRef = shapeList.getLastId();
					}
				}
				int afterPos = writer.getPosition();
				writeLinkedText(58, element, autoLayout ? " SHAPE \\* MERGEFORMAT "
						: " EMBED MSGraph.Chart.8 \\s ", fieldWriter.objectRef, pos);
				if (isSubdoc) {
					return;
				}
				int endPos = writer.getPosition();
				writer.writeChar(13);
				fieldWriter.addRun(null, endPos, endPos + 2, 0);
				fieldWriter.addParagraph(null, 0, afterPos, endPos + 2, 0);
				break;
			}

			case 4:
			case 11:
			case 12:
			case 16:
			case 17:
			case 19:
			case 20:
			case 35: {
				String text = " EMBED Excel.Sheet.8  ";
				if (isSubdoc) {
					shapeLayout.addAnchor(shape, pos,
							bookmarkSink.getDrawing(), false);
				}
				ShapeEditor data = shape.getDataByPointer();
				if (data == null) {
					return;
				}
				if (!autoLayout) {
					int type = 58;
					String metaFile;
					if (data instanceof OleObject) {
						if (((OleObject) data).isOleCom()) {
							type = 87;
							text = " CONTROL Forms.CommandButton.1 \\s ";
						}
						metaFile = ((OleObject) data).getMetaFile();
						if (metaFile != null && metaFile.endsWith(".ezf")) {
							metaFile = FileCompare.restorePath(metaFile);
						}
					} else if (data instanceof PGMedia) {
						metaFile = PictureStreamUtil.getMediaFile(data, 0);
					} else if ((data instanceof Picture)
							&& PasteLinkUtils.getDocument(shape) != null) {
						DocWriter docWriter = new DocWriter();
						docWriter.setSubdoc(true);
						RandomAccessStream randomAccessStream = BitFlags
								.openStream(
										BitFlags
												.createTempName(".eof"), "rw",
										ScaleFactors.factors.length,
										MainControl.isWeb);
						metaFile = randomAccessStream.getFile().getPath();
						docWriter.writeTo(PasteLinkUtils.getDocument(shape),
								randomAccessStream.getFile(), metaFile);
						docWriter.dispose();
						text = " EMBED Excel.Sheet.8  ";
						type = 58;
					} else if (!(data instanceof SlidePreview)
							&& (!(data instanceof Picture) || shape.getObjectType() != 11)
							|| PasteLinkUtils.getPresentation(shape) == null) {
						text = " EMBED Excel.Sheet.8  ";
						type = 58;
						metaFile = null;
					} else {
						AnimationEffectWriter convertImpl = new AnimationEffectWriter();
						ShapeContext svgDrawing = new ShapeContext();
						svgDrawing.setForExport(true);
						convertImpl.setDrawing(svgDrawing);
						RandomAccessStream randomAccessStream2 = BitFlags
								.openStream(
										BitFlags
												.createTempName(".ppt"), "rw",
										ScaleFactors.factors.length,
										MainControl.isWeb);
						metaFile = randomAccessStream2.getFile().getPath();
						convertImpl.writeTo(PasteLinkUtils.getPresentation(shape),
								randomAccessStream2.getFile(), metaFile);
						convertImpl.dispose();
						text = " EMBED Excel.Sheet.8  ";
						type = 58;
					}

					WriterContext objectContext = getShape().createObject(3, metaFile);
					if (objectContext != null) {
						fieldWriter.objectRef = getShape().getLastId();
						int afterPos = writer.getPosition();
						writeLinkedText(type, element, text, fieldWriter.objectRef, pos);
						if (!isSubdoc) {
							int endPos = writer.getPosition();
							writer.writeChar(13);
							fieldWriter.addRun(null, endPos, endPos + 2, 0);
							fieldWriter.addParagraph(null, 0, afterPos, endPos + 2, 0);
							writeFieldTail();
						}
						attrHelper.add(objectContext);
					}
					return;
				}
				int afterPos = writer.getPosition();
				writeLinkedText(58, element, " SHAPE \\* MERGEFORMAT ",
						fieldWriter.objectRef, pos);
				if (isSubdoc) {
					return;
				}
				int endPos = writer.getPosition();
				writer.writeChar(13);
				fieldWriter.addRun(null, endPos, endPos + 2, 0);
				fieldWriter.addParagraph(null, 0, afterPos, endPos + 2, 0);
				break;
			}

			case 5:
			case 6: {
				String text = " EMBED MPlayer  ";
				if (isSubdoc) {
					shapeLayout.addAnchor(shape, pos,
							bookmarkSink.getDrawing(), false);
				}
				ShapeEditor data = shape.getDataByPointer();
				if (data == null) {
					writeLinkedText(58, element, text, fieldWriter.objectRef, pos);
					return;
				}
				String path = (data instanceof PGMedia) ? ((PGMedia) data).getFileName() : null;
				if (path == null) {
					return;
				}
				ShapeList shapeList = getShape();
				shapeList.addMedia(attrHelper, path, 3, false);
				fieldWriter.objectRef = shapeList.getLastId();
				int afterPos = writer.getPosition();
				writeLinkedText(58, element, text, fieldWriter.objectRef, pos);
				if (isSubdoc) {
					return;
				}
				int endPos = writer.getPosition();
				writer.writeChar(13);
				fieldWriter.addRun(null, endPos, endPos + 2, 0);
				fieldWriter.addParagraph(null, 0, afterPos, endPos + 2, 0);
				break;
			}

			case 9: {
				ShapeEditor data = shape.getDataByPointer();
				if (data == null || !((data instanceof SheetChart)
						|| (data instanceof Picture))) {
					return;
				}
				if (isSubdoc) {
					shapeLayout.addAnchor(shape, pos,
							bookmarkSink.getDrawing(), false);
				}
				String text2;
				if (!autoLayout) {
					if (data instanceof Picture) {
						SpreadsheetBook linkObject = PasteLinkUtils
								.getSpreadsheet(shape);
						if (linkObject != null) {
							ConverterImpl p0 = new ConverterImpl();
							RandomAccessStream randomAccessStream3 = BitFlags
									.openStream(
											BitFlags
													.createTempName(".eof"), "rw",
											ScaleFactors.factors.length,
											MainControl.isWeb);
							text2 = randomAccessStream3.getFile()
									.getPath();
							p0.writeTo(linkObject, randomAccessStream3.getFile(),
									text2);
							p0.dispose();
						} else {
							text2 = null;
						}
					} else {
						ShapeList shapeList = getShape();
						shapeList.addData(data, attrHelper, 3);
						fieldWriter.objectRef = shapeList.getLastId();
						text2 = null;
					}
				} else {
					text2 = null;
				}
				int afterPos = writer.getPosition();
				if (data instanceof Picture) {
					WriterContext objectContext = getShape().createObject(3, text2);
					fieldWriter.objectRef = getShape().getLastId();
					if (objectContext != null) {
						attrHelper.add(objectContext);
					}
				}
				writeLinkedText(58, element, autoLayout ? " SHAPE \\* MERGEFORMAT "
						: " EMBED MSGraph.Chart.8 \\s ", fieldWriter.objectRef,
						pos);
				if (isSubdoc) {
					return;
				}
				int endPos = writer.getPosition();
				writer.writeChar(13);
				fieldWriter.addRun(null, endPos, endPos + 2, 0);
				fieldWriter.addParagraph(null, 0, afterPos, endPos + 2, 0);
				break;
			}

			case 13: {
				ShapeEditor data = shape.getDataByPointer();

				if ((data == null) || !(data instanceof SheetTableView)) {
					return;
				}
				if (isSubdoc) {
					shapeLayout.addAnchor(shape, pos,
							bookmarkSink.getDrawing(), false);
				}
				if (!autoLayout) {
					ShapeList shapeList = getShape();
					if (((SheetTableView) data).getTableChart() < 0) {
						shapeList.addData(data, attrHelper,
								3);
					} else {
						ShapeObject shapeObject = ((EmbedTable) data)
								.getTableChartSolid();
						if (shapeObject != null) {
							shapeList.addChart(
									(ChartObject) shapeObject
											.getDataByPointer(), shape,
									attrHelper, 3);
						}
					}
					fieldWriter.objectRef = shapeList.getLastId();
				}
				int afterPos = writer.getPosition();
				writeLinkedText(58, element, autoLayout ? " SHAPE \\* MERGEFORMAT "
						: " EMBED MSGraph.Chart.8 \\s ", fieldWriter.objectRef, pos);
				if (isSubdoc) {
					return;
				}
				int endPos = writer.getPosition();
				writer.writeChar(13);
				fieldWriter.addRun(null, endPos, endPos + 2, 0);
				fieldWriter.addParagraph(null, 0, afterPos, endPos + 2, 0);
				break;
			}

			case 14: {
				if (isSubdoc) {
					shapeLayout.addAnchor(shape, pos,
							bookmarkSink.getDrawing(), false);
				}
				ShapeList shapeList = getShape();
				if (!autoLayout) {
					ShapeEditor data = shape.getDataByPointer();
					ChartObject chartObject;
					if (data != null) {
						if (data instanceof ChartObject) {
							chartObject = ApplicationUtil.getLinkSource(shape);
						} else if (data instanceof Picture) {
							chartObject = PasteLinkUtils.getChartSource(shape);
						} else {
							chartObject = null;
						}
					} else {
						chartObject = null;
					}
					shapeList.addChart(chartObject, shape, attrHelper, 3);
					if (chartObject == null) {
						fieldWriter.objectRef = 0;
					} else {
						fieldWriter.objectRef = shapeList.getLastId();
					}
				}
				int afterPos = writer.getPosition();
				writeLinkedText(58, element, autoLayout ? " SHAPE \\* MERGEFORMAT "
						: " EMBED MSGraph.Chart.8 \\s ", fieldWriter.objectRef, pos);
				if (isSubdoc) {
					return;
				}
				int endPos = writer.getPosition();
				writer.writeChar(13);
				fieldWriter.addRun(null, endPos, endPos + 2, 0);
				fieldWriter.addParagraph(null, 0, afterPos, endPos + 2, 0);
				break;
			}

			case 15:
			case 22:
			case 27: {
				if (shape.getRotateAngle() == 0.0F) {
					shapeLayout.addAnchor(shape, pos,
							bookmarkSink.getDrawing(), false);
				}
				if (autoLayout) {
					int afterPos = writer.getPosition();
					writeLinkedText(58, element, " SHAPE \\* MERGEFORMAT ",
							fieldWriter.objectRef, pos);
					if (isSubdoc) {
						return;
					}
					int endPos = writer.getPosition();
					writer.writeChar(13);
					fieldWriter.addRun(null, endPos, endPos + 2, 0);
					fieldWriter.addParagraph(null, 0, afterPos, endPos + 2, 0);
					break;
				}
				String cliptext = FcShapeLayout.shapeToClipText(shape);
				if (cliptext == null) {
					return;
				}
				ShapeList shapeList = getShape();
				WriterContext shapeContext = shapeList.createObject(3, cliptext);
				if (shapeContext == null) {
					return;
				}
				ObjectData shapeData = (ObjectData) shapeContext
						.getData();
				shapeData.setType(7);
				attrHelper.add(shapeContext);
				fieldWriter.objectRef = shapeList.getLastId();
				int afterPos = writer.getPosition();
				writeLinkedText(58, element,
						" EMBED MSGraph.Chart.8 \\s ", fieldWriter.objectRef, pos);
				if (isSubdoc) {
					return;
				}
				int endPos = writer.getPosition();
				writer.writeChar(13);
				fieldWriter.addRun(null, endPos, endPos + 2, 0);
				fieldWriter.addParagraph(null, 0, afterPos, endPos + 2, 0);
				break;
			}

			default:
				break;
			}
			writeFieldTail();
		} catch (Exception e) {
			FcShapeLayout.logException(e);
		}
	}

    private void writeFieldTail() throws IOException
    {
        int pos = writer.getPosition();
        writer.writeChar(13);
        fieldWriter.addRun(null, pos, pos + 2, 0);
        fieldWriter.addParagraph(null, 0, pos, pos + 2, 0);
    }

	private void writeFieldResult(Element2 element, long offset)
	{
		if (stackDepth > 0)
		{
			context = fieldStack.elementAt(stackDepth - 1);
			if (BookmarkSupport.isFormattedField(context.type))
			{
				String code = normalizeFieldCode(context.code.trim());
				if (code.length() > 0)
				{
					writeText(element, offset - code.length(), code.toCharArray());
				}
			}
			else
			{
				int type = context.type;
				if (type != 71 && type != 73 && type != 70)
				{
					if (type == 131)
					{
						writeTextFormField(element, offset);
					}
					else if (type == 132)
					{
						writeCheckBoxField(element, offset);
					}
					else if (type == 133)
					{
						writeDropDownField(element, offset);
					}
					else if (type == 134)
					{
						writeAddinField(element, offset);
					}
				}
				else
				{
					handlePageRef(element);
				}
			}
		}
	}

	private void endField(Element2 element, long bookmarkStart, long bookmarkEnd)
	{
		if (stackDepth > 0)
		{
			context = fieldStack.elementAt(stackDepth - 1);
			if (!BookmarkSupport.isResultField(context.type) && !BookmarkSupport.isNestedField(context.type)
					&& context.type != 126 && context.type != 124)
			{
				dispatchRange(bookmarkStart, bookmarkEnd, true);
			}
			else
			{
				dispatchRange(bookmarkStart, bookmarkEnd, false);
				writeMarkerRecord(element, 1, context.dirty);
			}
			fieldStack.removeElementAt(--stackDepth);
			context = null;
		}
	}

	private void writeHeaderRecord() throws IOException
	{
		int pos1 = writer.getPosition();
        int pos2 = fieldWriter.putSprm(fieldWriter.sprmBuffer, 0, 0x2416);
        pos2 = fieldWriter.putByte(fieldWriter.sprmBuffer, pos2, 1);
        pos2 = fieldWriter.putSprm(fieldWriter.sprmBuffer, pos2, 0x6649);
        pos2 = fieldWriter.putInt(fieldWriter.sprmBuffer, pos2, currentRow);
        if (currentRow == 1)
        {
            writer.writeChar(7);
        } 
        else
        {
            writer.writeChar(13);
            pos2 = fieldWriter.putSprm(fieldWriter.sprmBuffer, pos2, 0x244b);
            pos2 = fieldWriter.putByte(fieldWriter.sprmBuffer, pos2, 1);
        }
        fieldWriter.sprmLength = pos2;
        fieldWriter.addRun(null, pos1, pos1 + 2, 0);
        fieldWriter.addParagraphSprms(null, 0, pos1, pos1 + 2);
	}

	private void writeFieldBegin(int type, Element2 element, int kind)
	{
		try
		{
			int pos = writer.getPosition();
			fieldPositions.add(writer.getCharCount() - baseOffset);
			writer.writeChar(19);
			fieldWriter.addRun(element, pos, pos + 2, kind);
			fieldCodes.add(type << 8 | 0x13);
		} catch (Exception e)
		{
			FcShapeLayout.logException(e);
		}
	}

	private String normalizeFieldCode(String code)
	{
		try
		{
			if (code.toUpperCase().endsWith("\\* MERGEFORMAT"))
			{
				code = code.substring(0, code.length() - 14).trim();
			}
			StringBuffer buffer = new StringBuffer();
			int index = code.indexOf("\\@");
			if (index >= 0)
			{
				if (index == 0)
				{
					buffer.append(" ");
				}
				index += 2;
				buffer.append(code.substring(0, index) + " ");
				String format = code.substring(index).trim();
				if (format.startsWith("\""))
				{
					format = format.substring(1);
				}
				if (format.endsWith("\""))
				{
					format = format.substring(0, format.length() - 1);
				}
				code = BookmarkSupport.applyDateFormat(buffer.toString(), format.trim());
			}
		} catch (Exception e)
		{
		}
		return code;
	}

	private void flushFields(int kind)
	{
		try
		{
			int count = fieldPositions.size();
			if (count > 0)
			{
				int last = count - 1;
				// only flush once the last pending entry is a field end
				if (fieldCodes.get(last) != 32917 && fieldCodes.get(last) != 37013)
				{
					return;
				}
				int start = plcBuffer.size();
				for (int i = 0; i < count; i++)
				{
					plcBuffer.writeInt(fieldPositions.get(i));
				}
				plcBuffer.writeInt(writer.getCharCount() - baseOffset);
				for (int i = 0; i < count; i++)
				{
					plcBuffer.writeShort(fieldCodes.get(i));
				}
				fieldPositions.clear();
				fieldCodes.clear();
				int[] entry = {start, plcBuffer.size() - start};
				switch (kind)
				{
				case 0:
					writer.setFibEntry(282, entry);
					break;
				case 1:
					writer.setFibEntry(298, entry);
					break;
				case 2:
					writer.setFibEntry(290, entry);
					break;
				case 3:
					writer.setFibEntry(306, entry);
					break;
				case 4:
					writer.setFibEntry(538, entry);
					break;
				case 5:
					writer.setFibEntry(610, entry);
					break;
				case 6:
					writer.setFibEntry(626, entry);
					break;
				default:
					break;
				}
			}
		} catch (Exception e)
		{
			FcShapeLayout.logException(e);
		}
	}

	private void finishEntry(Element2 element, long bookmarkStart, long bookmarkEnd)
	{
		if (stackDepth > 0)
		{
			context = fieldStack.elementAt(stackDepth - 1);
			context.state = 20;
			if (!BookmarkSupport.isResultField(context.type) && context.type != 60 && context.type != 131)
			{
				dispatchRange(bookmarkStart, bookmarkEnd, true);
			} 
			else
			{
				dispatchRange(bookmarkStart, bookmarkEnd, false);
				writeEndOfRun(element, 1);
			}
		}
	}

	private void writeDrawingField(Element2 element, String code, ShapeObject shape, int type) throws IOException
	{
		writeRunCode(type, element, 1);
		int pos = writer.getPosition();
		writer.writeString(code);
		fieldWriter.addRun(element, pos, code.length() * 2 + pos, 0);
		if (this.trackFieldShapes)
		{
			this.fieldShapes.addElement(shape);
			int current = writer.getPosition();
			fieldShapePositions.add(Long.valueOf((current - 1536) / 2 - baseOffset + 1));
			fieldShapeIds.add(shape.getObjectID());
		}
		writeEndOfRun(element, 1);
		int anchorPos = writer.getPosition();
		if (trackDrawnShapes)
		{
			drawnShapes.addElement(shape);
			this.drawnPositions.add(Long.valueOf((anchorPos - 1536) / 2));
			drawnShapeIds.add(shape.getObjectID());
		}
		writer.writeChar(8);
		WriteContext runWriter = fieldWriter;
		runWriter.objectRef = 0;
		runWriter.addRun(element, anchorPos, anchorPos + 2, 1);
		fieldWriter.objectRef = 0;
		int objectPos = writer.getPosition();
		writer.writeString("\u0001");
		fieldWriter.objectRef = bookmarkSink.getShapeId();
		try
		{
			ShapeObject copy = createCommentShape(shape);
			shapeLayout.addObject(copy, bookmarkSink.getDrawing());
			attrLib.delCellObject(26, copy.getShapePointer());
			attrLib.delCellObject(47, copy.getLayoutPointer());
			attrLib.delCellObject(48, copy.getDataPointer());
		} catch (Exception e)
		{
			FcShapeLayout.logException(e);
		}
		fieldWriter.addRun(element, objectPos, objectPos + 2, 5);
		fieldWriter.objectRef = 0;
		writeMarkerRecord(element, 1, false);
	}

	private void writeMarkerRecord(Element2 element, int kind, boolean dirty)
	{
		try
		{
			int pos = writer.getPosition();
			fieldPositions.add(writer.getCharCount() - baseOffset);
			writer.writeChar(21);
			fieldWriter.addRun(element, pos, pos + 2, kind);
			if (dirty)
			{
				fieldCodes.add(37013);
			}
			else
			{
				fieldCodes.add(32917);
			}
		} catch (Exception e)
		{
			FcShapeLayout.logException(e);
		}
	}
}
