/*
 * Reads a stream of drawing records, each an 8-byte header (an instance word, a 2-byte record
 * type, a 4-byte length) followed by a body, and turns shape containers into editor shapes for a
 * spreadsheet (applicationType 1), a presentation (2), a word-processor document (3) or host code
 * 103. readRecords walks the drawing container, and readChildRecords and readGroup handle its
 * groups. The public readShapeRecord reads each shape container: its header, property table,
 * anchors and text record fill the shared bounds array and props. applyShapeAttrs and
 * applyShapeProperties then style the shape, and it is placed in its host. The init, setContext,
 * setPageContext, setSlide and setDataSources calls set the state the reads need, and reset and
 * release clear it again.
 */
package emo.frame.shape;

import com.android.java.awt.Color;
import text.chars.ScaleFactors;
import app.convert.RandomAccessStream;
import app.editor.ShapeObject;
import emo.chart.model.ApplicationChart;
import emo.commonkit.ColorUtil;
import emo.commonkit.FillPaintKit;
import emo.commonkit.Units;
import emo.commonkit.isf.IsfDataObject;
import emo.commonobj.DCellAttr;
import emo.commonobj.IntList;
import emo.doors.DoorsSheet;
import emo.doors.IntObjectMap;
import emo.doors.SharedAttrLib;
import emo.fc.document.CompoundDocumentReader;
import emo.fc.f.animation.FcDocumentBuilder;
import emo.fc.f.animation.ShapeState;
import emo.fc.biff.WorkbookReader;
import emo.fc.LayoutEngine;
import emo.graphics.objects.ShapeAttributeUtils;
import emo.graphics.objects.SolidObject;
import emo.graphics.shapes.Connector;
import emo.interfacekit.table.TableUtils;
import emo.interfaces.ss.Worksheet;
import emo.pg.model.slide.BasicSlide;
import emo.wp.funcs.wpshape.WPShapeMediator;
import emo.wp.model.WPDocument;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Vector;
import com.android.java.awt.Dimension;
import emo.frame.shape.DefaultNames;
import emo.commonkit.ShapeHelper;
import emo.commonkit.caption.HyperLink;
import emo.commonkit.isf.EncodeInput;
import emo.commonkit.isf.Stroke;
import emo.fc.filter.HyperlinkReader;
import emo.graphics.function.ShapeUndoEditKit;
import emo.graphics.objects.CanvasObject;
import emo.graphics.shapes.BaseShape;
import java.util.List;
import emo.graphics.function.RotateOrFlipSupport;
import emo.graphics.objects.CompositeObject;
import emo.graphics.objects.Group;
import emo.graphics.shapes.AbsConnector;
import emo.graphics.shapes.line.Line;
import emo.simpletext.model.ElementUtil;
import emo.ss.plugins.shape.SSShapeObjectManager;
import emo.commonkit.image.PictureUtil;
import emo.commonobj.Picture;
import emo.fc.format.text.MediaInfo;
import emo.fc.format.text.PlaceholderInfo;
import emo.file.ole.OleObject;
import emo.pg.model.slide.Slide;
import emo.wp.control.TextObject;
import emo.interfaces.ss.CellModel;
import emo.commonkit.TextAttrUtil;
import emo.commonobj.CellReference;
import emo.commonobj.chart.Chart;
import emo.fc.biff.SheetRecordLoader;
import emo.commonkit.BitFlags;
import emo.interfaces.ss.SheetFormula;
import emo.interfaces.ss.SpreadsheetBook;
import emo.simpletext.model.ComposeElement;
import emo.simpletext.model.ElementFactory;
import emo.ss.model.data.LinkRangeValue;
import emo.ss.pastelink.SSLinkObject;
import java.io.FileOutputStream;
import emo.commonkit.CommonFiles;
import emo.commonkit.FileCompare;
import emo.doors.file.FileConstants;
import emo.graphics.wordart.WordArt;
import emo.pg.model.shape.SlideObject;
import java.io.RandomAccessFile;
import app.table.model.Table;
import app.table.model.TableAttr;
import emo.commonkit.ClassFactory;
import emo.commonkit.SheetUtils;
import emo.doors.BasicRange;
import emo.doors.DoorsWorkbook;
import emo.ebeans.Theme;
import emo.fc.ppt.animation.ShapeKindCheck;
import emo.interfacekit.table.TableFactory;
import emo.interfaces.ss.CellAttrSource;
import java.io.ByteArrayInputStream;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectStreamClass;
import app.editor.ShapeEditor;
import app.util.ErrorLogger;
import emo.fc.chart.SheetLoader;
import emo.graphics.attr.BorderAttrHelper;
import emo.graphics.attr.CharAttrHelper;
import emo.graphics.shapes.Arc;
import java.io.File;
import emo.commonkit.media.PGMedia;
import emo.pg.model.slide.NotePage;
import emo.ss.plugins.shape.SSShapeObjectManager;
import emo.doors.AttrUtil;
import emo.fc.document.ErrorSink;

/**
 * 读取shape记录
 */

public class ShapeRecordReader {

	// 应用程序类型
	private byte applicationType = -1;

	/**
	 * Style records keyed by shape id, handed in by setIdMap. For word-processor shapes,
	 * updateShapeGeometry and readGroup take the position and the fill and line indices from here,
	 * and in updateShapeGeometry a shape with no entry is deleted rather than placed.
	 */
	private HashMap<Integer, StyleRef> shapesById;

	/**
	 * Cell reference text picked up by parseObjectRecords from a 1024 sub-record. Every shape
	 * header record (61450) clears it, so a reference never carries over to the next shape.
	 */
	private String cellName;

	/**
	 * props is reused for every shape container (reset, then initDefaults). context keeps the last
	 * props that ended with a pending fill, line or data, and getSavedState hands it out.
	 */
	private ShapeProperties props, context;

	/**
	 * The drawing stream that every read method works on. Positions from getMark and skip are
	 * offsets in it, and the methods that look ahead (hasHiddenOption, findShapePointer, the OLE
	 * and clip paths) put the mark back where they found it.
	 */
	private RandomAccessStream reader;// 第一个reader

	/**
	 * Stream of the spreadsheet object records, set by setDataSources. Only parseObjectRecords,
	 * readFormula and the chart loading in applyShapeProperties read from it.
	 */
	private RandomAccessStream reader2;// 第二个reader

	/**
	 * Workbook reader, set only by the constructor that takes it. The spreadsheet paths that park
	 * connector, arc, anchor and bounds data in its drawingManager test it for null first.
	 */
	private WorkbookReader cacheContext;

	/**
	 * Set by setPageContext for a shape read into a chart. In that case anchors are read as
	 * fractions of 4000, and shapes go into applicationChart's shape model instead of the sheet's.
	 */
	private boolean dirty = false;

	/**
	 * Created on first need by readTextRecord as LayoutEngine(36) and bound to document.
	 * applyFontFormat writes each text run's font into it before the run's element is made.
	 */
	private LayoutEngine fcContext;

	/**
	 * Presentation page that receives the shapes, set by setSlide. Its model type decides template
	 * flags, master placeholder libraries and the placeholder handling in readPlaceholderRecord.
	 */
	private BasicSlide slide;

    /**
     * Presentation text builder set by setSlide. Placeholder text, table text, media and OLE
     * lookups all go through it and its context.
     */
    private FcDocumentBuilder docContext;
    
    /**
     * Property-table parser reused for every property record. It is created on first use and
     * afterwards reset and loaded again, so its propertyIds, propertySizes and values always
     * describe the most recent table only.
     */
    private AttrHelper groupState;    


	/**
	 * Kind passed to setContext. For host 103, a value other than -1 lets resolveShapeType treat
	 * shape type 201 as an embedded object even without an embed index.
	 */
	private int kindCode;

	/**
	 * Object subtype read from the 5376 sub-record in parseObjectRecords, and reset to 0 at each
	 * call. Later steps compare it: for example, 7 gives the button fill and shadow, and 19 picks
	 * the line-other colour from hasPendingFlag.
	 */
	private int dataSize;

	/**
	 * Ascending stream offsets of object records. nextValue walks this list with anchorFlags as
	 * its position and maps each offset through dataSource.
	 */
	private IntList commonObject;

	/**
	 * Blip, fill and colour data shared by the shapes. The indexes held in the properties
	 * (blipIndex, fillDataIndex, pictureIndex, lineColorIndex, dataIndex) are 1-based, so index n
	 * reads entry n - 1.
	 */
	private ArrayList<Object> dataList;

	private boolean firstPass = true;
	
    /**
     * Page map of the presentation stream in 512-byte pages, present only when the reader is an
     * ErrorSink. extractEmbeddedFile uses it to point straight into the input file when an
     * embedded object's pages lie one after another.
     */
    private int[] mapData;

	// 当前读到的编辑对象
	private ShapeObject currentShape;

	// 所属工作表
	private Worksheet sheetContext;

	/**
	 * Set by initSheet. While it is true, spreadsheet shapes are not added to the sheet's shape
	 * model, a drawing record's last id leaves the capacity alone, and a client anchor is read as
	 * a plain width and height.
	 */
	private boolean hasChanged;

	/**
	 * Set before each object record is parsed. parseObjectRecords clears it when a list control
	 * has its list flag but no fill range, and the shape reader then drops the shape.
	 */
	private boolean hasListFillRange;

	/**
	 * Context handed in by setContext and passed on to the property table's apply step.
	 */
	private AttrContext attrContext;

	/**
	 * Position in commonObject of the next offset that nextValue compares. It advances each time
	 * an offset is used, and reset sets it back to 0.
	 */
	private int anchorFlags;

	private int pendingIndex = -1;

	/**
	 * Colour table for spreadsheet property colours. setColors falls back to
	 * BitFlags.defaultColors when given null.
	 */
	private Color[] colors;

	/**
	 * Next layer slot for word-processor shapes in insert mode. init and reset set it to 2, and it
	 * advances after each layer is inserted or appended in that mode.
	 */
	private int layerPos;

	/**
	 * Bit 4 of the options in the 5376 object sub-record. It sets the print mode, and it sends
	 * named shapes (property 896) into shapeBuffer instead of renaming them.
	 */
	private boolean hasLineRecord;

	/**
	 * When setSlide sets this, a background shape's fill is not applied to the slide.
	 */
	private boolean fillSkipped;
	
	private ShapeState pendingItem;

	private Vector<int[]> pathCoords;

	private Vector<int[]> adjustmentRecords;

	/**
	 * Sheet that holds the cell objects of the current host. Shapes are created on it and removed
	 * from it by type code: 26 with shape pointers, 48 with data pointers, 49 for layer objects
	 * and 89 for tables.
	 */
	private DoorsSheet sheet;

	/**
	 * Table shape built while a presentation table group is read. readRecordBlock creates it, and
	 * readShapeRecord(int) clears it first, fills it and adds it to the slide.
	 */
	private ShapeObject currentObject;

	/**
	 * Maps the object-record offsets listed in commonObject to the values that nextValue returns.
	 */
	private IntObjectMap dataSource;

	/**
	 * Shared shape header: [0] category, [1] shape type, [2] shape id, [3] flag bits.
	 * readRecordHeader refills it for every header record, and most later steps read and rewrite
	 * it, so it describes only the shape being read.
	 */
	private int[] bounds;

	/**
	 * Export state passed to the shape helper and the chart loaders when object files are written
	 * out.
	 */
	private CompoundDocumentReader exportState;

    /**
     * Shape factory that supplies the attribute libraries, id maps and data lists. Every shape
     * that is read is registered in it.
     */
    private ShapeFactory shapeTable;

    // 组合的shape
    private ShapeObject[] shapes;

	private boolean hasChanged2;

	/**
	 * Chart that receives the shapes when dirty is set.
	 */
	private ApplicationChart applicationChart;

	/**
	 * Reset and then set by buildTypeList when it meets a 0x6001 code, and passed by
	 * readPathSegments to readPathData.
	 */
	private boolean autoFit;

    private WPDocument attrDocument2;

	/**
	 * Text document made on first use by readTextRecord for spreadsheet text boxes. readRecords
	 * drops it after each spreadsheet drawing.
	 */
	private WPDocument document;

	/**
	 * Reads the animation and layout block of presentation shapes. It is made on first use and
	 * then pointed at the current reader, and readPlaceholderRecord sets its layoutType back to -1
	 * after each text header.
	 */
	private ShapeAnimationLoader layoutInfo;

	/**
	 * Alt text (property 897) met while no shape exists yet. It is kept for readGroup, which gives
	 * it to the group it builds.
	 */
	private String alternativeText;

	/**
	 * Spreadsheet entry point: keeps the workbook reader for its drawing manager, cell reader and
	 * sheet loader, and takes the shape factory from it.
	 */
	public ShapeRecordReader(RandomAccessStream stream, byte type, DoorsSheet worksheet, WorkbookReader context) {
		this.cacheContext = context;
		init(stream, type, worksheet, context.getShapeManager());
	}

	/**
	 * Word-processor entry point: sets up as the plain constructor does, and also keeps the
	 * document that receives layers and attribute ids.
	 */
	public ShapeRecordReader(RandomAccessStream reader, byte applicationType, DoorsSheet worksheet, WPDocument doc,
			ShapeFactory table) {
		initWithDocument(reader, applicationType, worksheet, doc, table);
	}

	public ShapeRecordReader(RandomAccessStream reader, byte applicationType, DoorsSheet worksheet, ShapeFactory table) {
		init(reader, applicationType, worksheet, table);
	}

	/**
	 * Copies a presentation table cell's text and fill properties, held in writer.textData, onto
	 * the cell attribute and onto the table sheet's extended cell attributes. readShapeRecord(int)
	 * calls it once for each cell before the borders are added.
	 */
	private void applyCellAttributes(DCellAttr attr, HtmlWriter writer, Worksheet worksheet, int row, int column,
			SharedAttrLib attrLib, float scale) {
		// Text anchor to alignment. 1 gives vertical 1; 2 and 7 give vertical 2; 3 and 8 give
		// horizontal 1; 4 gives both 1; 5 and 9 give horizontal 1 with vertical 2. Values 0, 6 and
		// any others leave both at 0, and a 0 is not marked as set below.
		int anchor = writer.textData.anchor;
		int fillPattern = 0;
		int verAlign = 0;
		int horAlign = 0;
		switch(anchor) {
		case 1:
			verAlign = 1;
			break;
		case 2:
		case 7:
			verAlign = 2;
			break;
		case 3:
		case 8:
			horAlign = 1;
			break;
		case 4:
			verAlign = 1;
			horAlign = 1;
			break;
		case 5:
		case 9:
			horAlign = 1;
			verAlign = 2;
			break;
		default:
			break;
		}

		if(verAlign > 0) {
			attr.hasVerAlign = true;
			attr.verAlign = verAlign;
		}

		if(horAlign > 0) {
			attr.hasHorAlign = true;
			attr.horAlign = horAlign;
		}

		// Wrap mode 2 turns wrapping off. Any other value, -1 included, turns it on, and setWrap
		// marks the setting as given either way. Fit is handled the same way from fitShape.
		if(writer.textData.wrapMode == 2) {
			attr.isWrap = false;
		} else {
			attr.isWrap = true;
		}

		attr.setWrap = true;
		if(writer.textData.fitShape) {
			attr.isFit = true;
		} else {
			attr.isFit = false;
		}

		attr.setFit = true;
		worksheet.setExtAttrIndex(row, column, 16267, 0);
		attr.hasTopIndent = true;
		// Insets are read in EMU (12700 to the point) and stored in thousandths of a point: 91440
		// EMU gives 91440 * 1000 / 12700 = 7200.
		attr.topIndent = (int)((float)writer.textData.topInset * 1000.0F / 12700.0F);
		attr.hasLeftIndent = true;
		attr.leftIndent = (int)((float)writer.textData.leftInset * 1000.0F / 12700.0F);
		attr.hasBottomIndent = true;
		attr.bottomIndent = (int)((float)writer.textData.bottomInset * 1000.0F / 12700.0F);
		attr.hasRightIndent = true;
		attr.rightIndent = (int)((float)writer.textData.rightInset * 1000.0F / 12700.0F);
		int textDirection;
		// Text flow values 1 to 5 carry over as the text direction; anything else becomes 0.
		switch(writer.textData.textFlow) {
		case 1:
			textDirection = 1;
			break;
		case 2:
			textDirection = 2;
			break;
		case 3:
			textDirection = 3;
			break;
		case 4:
			textDirection = 4;
			break;
		case 5:
			textDirection = 5;
			break;
		default:
			textDirection = 0;
		}

		attr.hasTextDirection = true;
		attr.textDirection = textDirection;
		if(writer.textData.filled) {
			attr.hasFillEffect = true;
			int transparency = 100;
			// Solid fill needs type 0 and an opacity that is given and outside 32441..33095, a
			// band around 32768 (half of 65536). A type-0 fill with opacity -1 or inside the band
			// goes to the last branch instead, where pattern 0 gives a plain colour.
			if(writer.textData.fillType == 0 && writer.textData.fillOpacity != -1 && (writer.textData.fillOpacity > 33095 || writer.textData.fillOpacity < 32441)) {
				Color fillColor = Color.WHITE;
				if(writer.textData.fillColor != null) {
					fillColor = writer.textData.fillColor;
				}

				if(writer.textData.fillOpacity != 0) {
					// the file's opacity (16.16) turned round into the fill's transparency, as a shape's (fillTransparency)
					transparency = 100 - FcShapeLayout.fixedToPercentRounded(writer.textData.fillOpacity);
				}

				attr.fillIndex = FillPaintKit.setSolidFill(attrLib, 268435479, -1, false, -1, fillColor, transparency);
			} else if(writer.textData.fillType >= 5 && writer.textData.fillType <= 7) {
				if(writer.textData.fillOpacity == -1) {
					writer.textData.fillOpacity = 100;
				} else {
					writer.textData.fillOpacity = FcShapeLayout.fixedToPercent(writer.textData.fillOpacity);
				}

				writer.textData.fillShade = -1;
				writer.textData.fillFocus = -1;
				attr.fillIndex = writer.textData.buildGradientFill(attrLib, 268435479, writer.textData.fillColor, writer.textData.fillBackColor);
			} else if(writer.textData.fillType == 2) {
				int fillAttRow = this.currentObject.getFillAttRow();
				Object fillData = this.dataList.get(writer.textData.fillDataIndex - 1);
				attr.fillIndex = writer.textData.buildPictureFill(268435479, fillAttRow, fillData, attrLib, this.currentObject, writer.textData.fillColor, writer.textData.fillBackColor);
			} else if(writer.textData.fillType == 9) {
				if(this.applicationType == 2) {
					attr.fillIndex = FillPaintKit.setBackgroundFill(attrLib, this.currentObject.getFillAttRow(), 268435479, true);
				}
			} else {
				// Pattern fill: the dataList entry must be an Integer. Indexes outside 0..47 fall
				// back to 41 before ScaleFactors.patternIndexes maps them to the cell's pattern.
				if(writer.textData.fillType == 1) {
					Object fillData = null;
					if(writer.textData.fillDataIndex > 0 && this.dataList != null && this.dataList.size() >= writer.textData.fillDataIndex) {
						fillData = this.dataList.get(writer.textData.fillDataIndex - 1);
					}

					if(fillData instanceof Integer) {
						int patternIndex = ((Integer)fillData).intValue();
						if(patternIndex < 0 || patternIndex > 47) {
							patternIndex = 41;
						}

						fillPattern = ScaleFactors.patternIndexes[patternIndex];
					}
				}

				Color foreColor = Color.WHITE;
				if(writer.textData.fillColor != null) {
					foreColor = writer.textData.fillColor;
				}

				// 无图案时背景色与前景色相同
				Color backColor = foreColor;
				// With no pattern the back colour equals the fore colour, so the pattern fill
				// draws as one solid colour.
				if(fillPattern != 0) {
					backColor = Color.WHITE;
					if(writer.textData.fillBackColor != null) {
						backColor = writer.textData.fillBackColor;
					}
				}

				// An opacity inside the 32441..33095 band marks extended attribute 16609 on the
				// cell.
				if(writer.textData.fillOpacity >= 32441 && writer.textData.fillOpacity <= 33095) {
					TableUtils.setCellExtAttr(worksheet, row, column, 16609, 1);
				}

				attr.fillIndex = FillPaintKit.setPatternFill(attrLib, 268435479, -1, fillPattern, -1, foreColor, -1, backColor, 0);
			}
		}

		// Column width attribute 16265: the cell width divided by divideScale and truncated by
		// truncateToPrecision, taken in thousandths and multiplied by the table scale factX that
		// the caller passes.
		TableUtils.setCellExtAttr(worksheet, row, column, 16265,
				(int)(TableUtils.truncateToPrecision(writer.width / ScaleFactors.divideScale) * 1000.0F * scale));
	}

	/**
	 * Reads gradient stop property 407. It holds a count, two skipped bytes and an entry size,
	 * then for each stop three colour bytes, a pad byte and a 16.16 position. The method stores
	 * the colours and the gaps between successive positions: positions 0, 0.25 and 1 give gaps
	 * 0.25 and 0.75.
	 */
	private void readGradientStops(int length, ShapeProperties data) throws IOException {
		int mark = this.reader.getMark();
		int count = this.reader.readVarInt();
		this.reader.seekRelative(2);
		int entrySize = this.reader.readVarInt();
		// The 6-byte array header is not stop data, so at most (length - 6) / entrySize stops fit.
		// With 8-byte entries and length 30, only 3 are read even if the count says more; an entry
		// size of 0 reads none.
		int maxCount = entrySize > 0 ? (length - 6) / entrySize : 0;
		if(maxCount < count) {
			count = maxCount;
		}

		// With no stops the reader is still moved past the property, and data keeps whatever
		// gradient it had before.
		if(count <= 0) {
			this.reader.skip(mark + length);
		} else {
			Color[] stopColors = new Color[count];
			// There is one gap fewer than stops, so a single stop gives an empty gap array.
			float[] stopSpans = new float[count - 1];
			float lastPosition = 0.0F;
			int index = 0;

			while(index < count) {
				stopColors[index] = ColorUtil.fromRgb(this.reader.readByte(), this.reader.readByte(), this.reader.readByte());
				this.reader.seekRelative(1);
				float position = (float)this.reader.readInt() / 65536.0F;
				if(index != 0) {
					stopSpans[index - 1] = position - lastPosition;
				}

				lastPosition = position;
				++index;
			}

			// The reader skips to the end of the property whatever the entry size was, so unread
			// bytes cannot shift the next property.
			this.reader.skip(mark + length);
			data.gradientColors = stopColors;
			data.gradientPositions = stopSpans;
		}
	}

	/**
	 * Reads property 338 of a custom shape: a count, four skipped bytes and then 32-bit values.
	 * Each value is divided by 65536 with integer division, and the results are joined by commas
	 * into path element 5; values 131072 and 65536 give "2,1".
	 */
	private void readPathPoints() throws IOException {
		StringBuffer buffer = new StringBuffer();
		int count = this.reader.readVarInt();
		this.reader.seekRelative(4);
		// The count is capped by the 4-byte values left in the stream, so a bad count cannot read
		// past the end.
		int available = (this.reader.getLength() - this.reader.getMark()) / 4;
		if(count > available) {
			count = available;
		}

		for(int index = 0; index < count; ++index) {
			buffer.append(",");
			int value = this.reader.readInt();
			buffer.append(value / 65536);
		}

		// Each value adds a leading comma, which substring(1) drops for the first one; when no
		// value was read, no path element is set.
		if(buffer.length() > 1) {
			this.currentShape.getShapeByPointer().setPathElementForFC(5, buffer.substring(1).toString());
		}
	}

	/**
	 * Sets up a connector (shape types 32 to 40) for applyShapeProperties. It copies rotation and
	 * flips, then either parks the connector's adjust values in the drawing manager under its
	 * object id, for a spreadsheet connector without the child flag, or places its two ends at the
	 * given corners.
	 */
	private void applyConnectorLine(int shapeType, float[] pathData, int[] fillInfo, boolean isGroup) {
		Connector connector = (Connector)this.currentShape.getShapeByPointer();
		connector.setIsReadMS(true);
		connector.setRotation(this.currentShape.getRotateAngle());
		connector.setHorizonFlip(this.currentShape.isHorizontalFlip());
		connector.setVerticalFlip(this.currentShape.isVerticalFlip());
		// isGroup carries the caller's withPrv flag (header bit 1). Spreadsheet connectors without
		// it are laid out later from connectorData, so only their adjust values are stored now.
		if(!isGroup && this.applicationType == 1) {
			if(this.cacheContext != null) {
				if(this.cacheContext.drawingManager.connectorData == null) {
					this.cacheContext.drawingManager.connectorData = new HashMap<>();
				}

				this.cacheContext.drawingManager.connectorData.put(this.currentShape.getObjectID(), fillInfo);
			}
		} else {
			// If the ends coincide on an axis, the end is moved by 5 percent of the base unit on
			// that axis: a horizontal connector with y1 == y2 gets y2 + 0.05 * baseUnit.
			float minSize = Units.baseUnit * 0.05F;
			if(pathData[0] == pathData[2]) {
				pathData[2] += minSize;
			}

			if(pathData[1] == pathData[3]) {
				pathData[3] += minSize;
			}

			connector.setStartPoint(pathData[0], pathData[1]);
			connector.setEndPoint(pathData[2], pathData[3]);
			// The morph from the adjust values is applied after both ends are set, and then
			// changePoint updates the shape from the connector.
			FcShapeLayout.applyConnectorMorph(connector, shapeType, fillInfo, pathData[0], pathData[1], pathData[2], pathData[3]);
			connector.changePoint(this.currentShape);
		}
	}

	/**
	 * Reads property 337 of a custom shape as coordinate pairs. Pairs are joined by ';' and the
	 * two values of a pair by ',', then stored as path element 4: 0, 0 and 21600, 0 give
	 * "0,0;21600,0".
	 */
	private void readPathPairs() throws IOException {
		StringBuffer buffer = new StringBuffer();
		int count = this.reader.readVarInt();
		this.reader.seekRelative(4);
		// Each pair takes 8 bytes, so the count is capped by the bytes left in the stream.
		int available = (this.reader.getLength() - this.reader.getMark()) / 8;
		if(count > available) {
			count = available;
		}

		for(int index = 0; index < count * 2; index += 2) {
			String separator = ";";
			int first = this.reader.readInt();
			// A value whose high word equals the marker character is a reference. Subtracting
			// Integer.MIN_VALUE flips its sign bit, and its separator gains '@', as
			// readPathElements does for its four values.
			if((first >> 16 & '\uffff') == '耀') {
				first -= Integer.MIN_VALUE;
				separator = ";@";
			}

			buffer.append(separator);
			buffer.append(first);
			separator = ",";
			int second = this.reader.readInt();
			if((second >> 16 & '\uffff') == '耀') {
				second -= Integer.MIN_VALUE;
				separator = ",@";
			}

			buffer.append(separator);
			buffer.append(second);
		}

		if(buffer.length() > 1) {
			this.currentShape.getShapeByPointer().setPathElementForFC(4, buffer.substring(1).toString());
		}
	}

	private void applyLibraryAttributes(ShapeObject shape, boolean isLineShape, boolean shouldApply) {
		if(shape == null) {
			return;
		}
		if(shouldApply || shape.getObjectType() == 3) {
			return;
		}
		if(this.applicationType == 2) {
			if(isLineShape) {
				shape.setMasterAtt(ShapeAttributeUtils.createDefaultBrushAttrs(this.shapeTable.getMasterAttLib()));
				return;
			}
		} else if(this.applicationType == 1) {
			shape.setIsDefaultName(true);
			int type = shape.getObjectType();
			if(type == 27 || type == 15) {
				return;
			}
		}
		int fillAttLib = this.shapeTable.getFillAttLib();
		if(fillAttLib > 0) {
			shape.setFillAttLib(fillAttLib);
			// the style's line and text are default sets: the shape takes an entry of its line (text) row under each, as setParentLib makes it
			shape.setLineAttLib(this.shapeTable.getSharedAttrLib().resolveAttrIndex(shape.getLineAttRow(), -1, -32766, this.shapeTable.getLineAttLib()));
			shape.setLineOtherLib(this.shapeTable.getLineOtherLib());
			shape.setShadowAttLib(this.shapeTable.getShadowAttLib());
			shape.setThreeDAttLib(this.shapeTable.getThreeDAttLib());
			shape.setTextAttLib(this.shapeTable.getSharedAttrLib().resolveAttrIndex(shape.getTextAttRow(), -1, -32766, this.shapeTable.getTextAttLib()));
			shape.setShareAttLib(this.shapeTable.getShareAttLib());
		}

	}

	private void updateShapeGeometry(boolean flag1, ShapeBounds shapeBounds, int shapeId, ShapeProperties data, boolean flag2) {
		if(this.shapesById == null) {
			return;
		}
		StyleRef shapeData = this.shapesById.get(shapeId);
		if(shapeData == null) {
			if(this.currentShape != null) {
				this.sheet.delCellObject(26, this.currentShape.getShapePointer());
				this.currentShape = null;
			}
			return;
		}
		float left = shapeData.getLeft() * ScaleFactors.multiplyScale;
		float top = shapeData.getTop() * ScaleFactors.multiplyScale;
		float right = shapeData.getRight() * ScaleFactors.multiplyScale;
		float bottom = shapeData.getBottom() * ScaleFactors.multiplyScale;
		if(flag1 && shapeBounds != null) {
			shapeBounds.anchorX1 = left;
			shapeBounds.anchorY1 = top;
			shapeBounds.anchorX2 = right;
			shapeBounds.anchorY2 = bottom;
		} else {
			this.applyStyleFormats(this.currentShape, shapeData, data, flag2);
			this.currentShape.setStartEnd(left, top, right, bottom, true);
		}
	}

	private boolean resolveShapeType(ShapeProperties docDataHelper, int[] animateItems) throws IOException {
		if(docDataHelper.embedIndex != -1) {
			if(this.applicationType == 2) {
				boolean resolved = false;
				IntObjectMap objectMap = this.docContext.context.fontStore;
				int[] entry = null;
				if(objectMap != null) {
					entry = (int[])objectMap.get(docDataHelper.embedIndex);
				}

				if(entry != null) {
					int mark = this.reader.getMark();
					ShapeObject clipShape = FcShapeLayout.pasteClipShape(this.extractEmbeddedFile((Integer)this.docContext.context.persistDirectory.get(entry[1]), true), this.sheet, 14, null);
					if(clipShape != null) {
						clipShape.setStartEnd(this.currentShape.getX(), this.currentShape.getY(), this.currentShape.getX2(), this.currentShape.getY2(), true);
						int objectID = this.currentShape.getObjectID();
						this.currentShape = clipShape;
						this.currentShape.setObjectID(objectID);
						this.shapeTable.removeObject(objectID);
						this.shapeTable.putObject(objectID, this.currentShape);
						resolved = true;
					} else {
						animateItems[1] = 75;
						animateItems[0] = 17;
					}

					this.reader.skip(mark);
				}

				return resolved;
			} else if(this.applicationType == 1) {
				int type = this.currentShape.getObjectType();
				if(type == 15 || type == 27) {
					return true;
				}
			} else if(this.applicationType == 3 || this.applicationType == 103) {
				if(docDataHelper.embedKind == 1) {
					this.currentShape.setObjectType(15);
				} else if(docDataHelper.embedKind == 2) {
					this.currentShape.setObjectType(27);
				}

				this.currentShape.setDataByPointer(null);
				return true;
			}
		} else if(this.applicationType == 103 && this.kindCode != -1 && animateItems[1] == 201) {
			if(docDataHelper.embedKind == 1) {
				this.currentShape.setObjectType(15);
			} else if(docDataHelper.embedKind == 2) {
				this.currentShape.setObjectType(27);
			}

			this.currentShape.setDataByPointer(null);
			return true;
		}

		return false;
	}

	private void readChildRecords(int bytesLength) throws IOException {
		do {
			this.reader.seekRelative(2);
			int recordType = this.reader.readVarInt();
			int recordLength = this.reader.readInt();
			bytesLength = bytesLength - 8 - recordLength;
			switch(recordType) {
			case '\uf003':
				if(this.applicationType == 2) {
					int mark = this.reader.getMark();
					if(this.hasHiddenOption()) {
						this.currentShape = null;
						boolean instantSave = this.docContext.document.isInstantSave();
						this.docContext.document.setInstantSave(false);
						boolean replaced;

						try {
							replaced = this.readShapeRecord(recordLength);
						} catch (Exception e) {
							FcShapeLayout.logException(e);
							replaced = false;
						}

						this.docContext.document.setInstantSave(instantSave);
						this.docContext.beginEditing(false, null, null);
						if(replaced) {
							this.reader.skip(mark + recordLength);
							break;
						}
					}

					this.reader.skip(mark);
				}

				SolidObject group = readGroup(recordLength, new ShapeBounds(), false);
				if(group != null && this.applicationType == 3) {
					if(this.props.insertMode) {
						if(this.shapeTable.getLayerList() == null) {
							((WPShapeMediator)this.attrDocument.getHandler(2)).addLayer(group.getColumnNumber());
						} else {
							((WPShapeMediator)this.attrDocument.getHandler(2)).insertLayer(this.layerPos, group.getColumnNumber());
						}

						++this.layerPos;
					} else {
						((WPShapeMediator)this.attrDocument.getHandler(2)).addLayer(group.getColumnNumber());
					}

					this.shapeTable.addObject(group.getObjectID());
				}
				break;
			case '\uf004':
				readShapeRecord(recordLength, null, false);
				if(this.currentShape != null && this.currentShape.getDataByPointer() instanceof IsfDataObject) {
					((IsfDataObject)this.currentShape.getDataByPointer()).adjustPoints();
				}

				if(this.applicationType == 3 && this.currentShape != null && (this.currentShape.getShapeType() != 100 || this.currentShape.getHide() != 1)) {
					if(this.props.insertMode) {
						if(this.shapeTable.getLayerList() == null) {
							((WPShapeMediator)this.attrDocument.getHandler(2)).addLayer(this.currentShape.getColumnNumber());
						} else {
							((WPShapeMediator)this.attrDocument.getHandler(2)).insertLayer(this.layerPos, this.currentShape.getColumnNumber());
						}

						++this.layerPos;
					} else {
						((WPShapeMediator)this.attrDocument.getHandler(2)).addLayer(this.currentShape.getColumnNumber());
					}

					this.shapeTable.addObject(this.currentShape.getObjectID());
				}
				break;
			default:
				this.reader.seekRelative(recordLength);
			}
		} while(bytesLength > 0 && bytesLength <= this.reader.getLength());

		if(this.applicationType == 2) {
			this.docContext.context.buildAnimations(this.shapeTable, this.sheet);
		}

	}

	private void skipRecordBlock(int length) throws IOException {
		// an empty block (the writer's solver container, 61445 of length 0) has no child to read
		if(length <= 0 || this.reader.getMark() >= this.reader.getLength()) {
			return;
		}
		int end = this.reader.getMark() + length;
		do {
			this.reader.seekRelative(2);
			int recordType = this.reader.readVarInt();
			int recordLength = this.reader.readInt();
			length = length - 8 - recordLength;
			if(recordType != '\uf012') {
				this.reader.seekRelative(recordLength);
			}else {
				this.readConnectors();
			}
		}while(length > 0);

		this.reader.skip(end);
	}

	private void readBounds(ShapeBounds bounds) throws IOException {
		if (this.applicationType == 2) {
			bounds.x1 = (float)this.reader.readInt() / ScaleFactors.presentationScale;
			bounds.y1 = (float)this.reader.readInt() / ScaleFactors.presentationScale;
			bounds.x2 = (float)this.reader.readInt() / ScaleFactors.presentationScale;
			bounds.y2 = (float)this.reader.readInt() / ScaleFactors.presentationScale;
			if (bounds.x1 > bounds.x2) {
				float temp = bounds.x1;
				bounds.x1 = bounds.x2;
				bounds.x2 = temp;
			}
			if (bounds.y1 > bounds.y2) {
				float temp = bounds.y1;
				bounds.y1 = bounds.y2;
				bounds.y2 = temp;
			}
		} else if (this.applicationType == 3) {
			bounds.x1 = (float)this.reader.readInt() * ScaleFactors.multiplyScale;
			bounds.y1 = (float)this.reader.readInt() * ScaleFactors.multiplyScale;
			bounds.x2 = (float)this.reader.readInt() * ScaleFactors.multiplyScale;
			bounds.y2 = (float)this.reader.readInt() * ScaleFactors.multiplyScale;
		} else if (this.applicationType == 1) {
			bounds.x1 = this.reader.readInt();
			bounds.y1 = this.reader.readInt();
			bounds.x2 = this.reader.readInt();
			bounds.y2 = this.reader.readInt();
		}
	}



	private void readRecordHeader() throws IOException {

		this.reader.skip(this.reader.getMark() - 8);
		int shapeType = this.reader.readVarInt();
		shapeType = (shapeType & 0xfff0) >> 4;

		if(shapeType == 18) { // 0x12 = 18
			shapeType = 0x3B; // = 59
		}else if(shapeType == 24) {
			shapeType = 0x88; // = 136
		}

		if(this.bounds == null) {
			this.bounds = new int[4];
		}else {
			Arrays.fill(this.bounds, 0);
		}

		this.bounds[0] = FcShapeLayout.shapeCategory(shapeType, this.applicationType);

		if(this.applicationType == 2 && shapeType >= 700) {
			shapeType = 1;
		}

		this.bounds[1] = shapeType;
		this.reader.seekRelative(2);
		this.reader.seekRelative(4);
		this.bounds[2] = this.reader.readInt();
		this.bounds[3] = this.reader.readInt();
	}


	private boolean firstFlag = true;

    private boolean hasPendingFlag;

	
	private HyperLink readShapeRecord(int requestSize, boolean isGroupShape,
			ShapeProperties props, HyperLink link, boolean isShape)
			throws IOException {
		
		int position = this.reader.getMark();

		// step back to the record header to read the property count
		this.reader.skip(this.reader.getMark() - 8);
		int flag = (this.reader.readVarInt() & 0xfff0) >> 4;
		this.reader.seekRelative(6);
		
		if (this.groupState == null) {
			this.groupState = new AttrHelper(this.reader, this.currentShape,
					this.bounds[1], this.applicationType);
		} else {
			this.groupState.reset();
			this.groupState.load(this.reader, this.currentShape, this.bounds[1],
					this.applicationType);
		}

		if (this.applicationType == 1) {
			this.groupState.setColorTable(colors);
		} else if (this.applicationType == 2) {
			this.groupState.setShading(this.slide);
		}
		
		props.setApplicationType(this.applicationType);
		if (sheet != null) {
			SharedAttrLib sharedAttrLib = this.sheet.getParent().getSharedAttrLib();
			
			this.groupState.apply(props, sharedAttrLib, flag, isGroupShape, attrContext);
		}
		
		props.hidden = isGroupShape;

		if (props.groupId != -1 && this.currentShape != null) {
			int index = this.shapeTable.getGroupIndex(props.groupId);
			if (index == -1) {
				index = ShapeHelper.groupIdCounter;
				this.shapeTable.putGroupIndex(props.groupId, index);
				ShapeHelper.groupIdCounter++;
			}

			ShapeUndoEditKit.regroupObject(this.currentShape, index, false);
		}

		if (isShape && props.canvasFlag == 0) {
			if (this.firstFlag) {
				this.shapeTable.canvasType = this.bounds[1];
				this.firstFlag = false;
			}

			this.sheet.delCellObject(48, this.currentShape.getDataPointer());
			this.sheet.delCellObject(26, this.currentShape.getShapePointer());

			SharedAttrLib lineLib = this.shapeTable.getSharedAttrLib();
			int lineAttRow = currentShape.getLineAttRow();
			int lineAttLib = currentShape.getLineAttLib();
			float radius = BorderAttrHelper.getRadius(lineLib, lineAttRow, lineAttLib);

			int style = BorderAttrHelper.getStyle(lineLib, lineAttRow, lineAttLib);

			int lineWidth = BorderAttrHelper.getWidth(lineLib, lineAttRow, lineAttLib);
			this.currentShape = new CanvasObject(sheet, null);
			this.bounds[1] = 75;
			this.currentShape.setFCReadFlag(true);
			this.currentShape.setLineAttLib(BorderAttrHelper.setRadius(lineLib,
					lineAttRow, lineAttLib, radius));

			if (style != -1) {
				this.currentShape.setLineAttLib(BorderAttrHelper.setStyle(
						lineLib, lineAttRow, lineAttLib, style));
			}

			if (lineWidth != -1) {
				this.currentShape.setLineAttLib(BorderAttrHelper.setWidth(
						lineLib, lineAttRow, lineAttLib, lineWidth));
			}
		}

		IntList slz = this.groupState.propertyIds;
		if (slz != null) {
			int shapeType = this.bounds[1];
			int remaining = slz.size();
			int segmentPos = -1;
			int vertexPos = -1;
			ArrayList<Byte> segmentInfo = null;
			IntList pathInfo = null;
			IntList pathParams = null;
			int bytesLeft = requestSize - flag * 6;
			int guidePos = 0;
			int guideSize = 0;
			int formulaSize = 0;
			int formulaPos = 0;
			int vertexFlag = 0;
			int handleSize = 0;
			int handlePos = 0;
			for (int i = 0; i < remaining; i++) {
				int recordType = this.groupState.propertyIds.get(i);
				int size = this.groupState.propertySizes.get(i);
				if (size != 0) {
					bytesLeft -= size;
					if (bytesLeft < 0) {
						this.reader.skip(position + requestSize);
						return link;
					}

					if ((this.bounds[1] == 0 || this.bounds[1] == 100)
							&& recordType == 325) {
						if (this.bounds[1] == 0) {
							segmentPos = this.reader.getMark();
						} else if (this.bounds[1] == 100) {
							vertexPos = this.reader.getMark();
						}
						int count = this.reader.readVarInt();
						this.reader.seekRelative(2);
						int elementSize = this.reader.readVarInt();
						if (elementSize == 65520) {
							elementSize = 4;
						}
						if (this.bounds[1] == 100 && count == 7) {
							vertexFlag = 1;
						}
						this.reader.seekRelative(count * elementSize);
					} else if (this.bounds[1] == 100 && recordType == 337) {
						int mark = this.reader.getMark();
						this.readPathPairs();
						this.reader.skip(mark + size);
					} else if (this.bounds[1] == 100 && recordType == 338) {
						int mark = this.reader.getMark();
						this.readPathPoints();
						this.reader.skip(mark + size);
					} else if (this.bounds[1] == 100 && recordType == 343) {
						int mark = this.reader.getMark();
						this.readPathElements();
						this.reader.skip(mark + size);
					} else if (this.bounds[1] == 100 && recordType == 341) {
						handlePos = this.reader.getMark();
						this.reader.seekRelative(size);
						handleSize = size;
					} else if (this.bounds[1] == 100 && recordType == 342) {
						formulaPos = this.reader.getMark();
						this.reader.seekRelative(size);
						formulaSize = size;
					} else if (this.bounds[1] == 100 && recordType == 326) {
						int length = this.reader.readVarInt();
						this.reader.seekRelative(2);
						int count = this.reader.readVarInt();

						if (length == 16384
								|| length * count != size) {
							this.reader.skip(this.reader.getMark() - 6);
						}

						guidePos = this.reader.getMark();
						this.reader.seekRelative(size);
						guideSize = size;
					} else if (this.bounds[1] == 0 && recordType == 326) {
						pathInfo = new IntList();
						pathParams = new IntList();
						segmentInfo = buildTypeList(this.reader, pathInfo, pathParams);
					} else if (this.bounds[1] == 19 && recordType == 325) {
						props.arcData = readShapeValues(this.reader);
					} else if (recordType == 391
							&& size >= 2) {
						props.sizes = this.reader.readString(
								(size - 2) / 2, 1);
						this.reader.seekRelative(2);
					} else if (recordType == 390) {
						// a fill's blip (ShapePropertyWriter): a built-in pattern as its pattern type
						PictureReader blip = new PictureReader();
						blip.readFrom(this.reader, this.reader.getMark(), size, null);
						props.fillData = blip.getValue();
					} else if (recordType == 407
							&& size > 6) {
						readGradientStops(size, props);
					} else if (recordType == 192
							&& size >= 2) {
						String text = this.reader.readString((size - 2)
								/ 2, 1);
						int crIndex = text.indexOf(13);
						int lfIndex = text.indexOf(10);
						String result = "";
						// drop the carriage returns of CR LF pairs
						while (crIndex >= 0 && lfIndex == (crIndex + 1)) {
							result += text.substring(0, crIndex);
							text = text.substring(lfIndex);
							crIndex = text.indexOf(13, 1);
							lfIndex = text.indexOf(10, 1);
						}

						if (result.length() != 0) {
							text = result.concat(text);
						}

						props.text = text;
						if (this.currentShape != null && this.currentShape.getShapeByPointer() instanceof WordArt) {
							((WordArt) this.currentShape.getShapeByPointer()).setText(text);
						}
						this.reader.seekRelative(2);
					} else if (recordType == 197
							&& size >= 2) {
						props.label = this.reader.readString((size - 2)
								/ 2, 1);
						if (this.currentShape != null && this.currentShape.getShapeByPointer() instanceof WordArt) {
							((WordArt) this.currentShape.getShapeByPointer()).setLatinFontName(props.label);
						}
						this.reader.seekRelative(2);
					} else if (recordType == 261
							&& size >= 2) {
						props.description = this.reader.readString((size - 2) / 2,
								1);
						this.reader.seekRelative(2);
					} else if (recordType == 896
							&& size >= 2) {
						props.name = this.reader.readString((size - 2) / 2,
								1);
						this.reader.seekRelative(2);
						
						if (this.hasLineRecord) {
							int index = BitFlags.indexOf(
									DefaultNames.names,
									props.name);
							if (index >= 0 && index <= 5) {
								this.shapeBuffer[index] = this.currentShape;
								this.currentShape.setFCReadFlag(false);
							}
						} else {
							ShapeObject shape = null; 
							if (this.bounds[1] == 100 
									&& (shape = this.currentShape) != null) {

								BaseShape shapeModel = shape.getShapeByPointer();

								shapeType = ShapeUtils.getShapeType(props.name);
								if (vertexFlag != 0 && shapeType == 217) {
									shapeType = 281;
								}
								this.currentShape.setShapeType(shapeType, true);

								this.currentShape.setName(props.name);
								this.currentShape.setIsDefaultName(false);

								shapeModel.clear(sheet, 26, -1);
							} else if (this.applicationType == 1
									|| this.applicationType == 3) {
								if (this.currentShape != null) {
									this.currentShape.setName(props.name);
									((SolidObject) this.currentShape).setShapeName(props.name);
									this.currentShape.setIsDefaultName(false);
								}

							}
							if (this.applicationType == 3) {
								if (props.name.startsWith("WordPictureWatermark")) {
									String s = props.description;
									if (s != null) {
										this.currentShape.setWaterMarkStringByPointer(s);
									}
								} else if (props.name.startsWith("PowerPlusWaterMarkObject")) {
									String s = props.text;
									if (s != null) {
										this.currentShape.setWaterMarkStringByPointer(s);
									}
								}
							}
						}
					} else if (this.currentShape != null && this.currentShape.getObjectType() == 1001) {
						props.name = this.reader.readString((size - 2) / 2, 1);
						this.reader.seekRelative(2);
						this.currentShape.setName(props.name);
						this.currentShape.setIsDefaultName(false);
					} else if (this.applicationType != 2 && recordType == 898 && size > 24) {
						int mark = this.reader.getMark();
						link = HyperlinkReader.readHyperlink(this.applicationType, size, this.reader, this.sheet);
						this.reader.skip(mark + size);
						
					} else if (link != null && recordType == 909 && size > 2) {
						String tipText = this.reader.readString((size - 2) / 2, 1);
						link.setTipText(tipText);
						this.reader.seekRelative(2); 	
					} else if (this.applicationType == 3 && recordType == 899) {
						int mark = this.reader.getMark();
						int count = 2 * this.reader.readVarInt();
						this.reader.seekRelative(2);
						float[] points = null;
						if (this.reader.readVarInt() == 8) {
							points = new float[count];
							for (int k1 = 0; k1 < count; ++k1) {
								points[k1] = this.reader.readInt() / 216.0F;
							}
						}
						if (points != null) {
							if (this.currentShape != null) {
								this.currentShape.setSurroundPointsXByPointer(points);
								this.currentShape.setRecalPath(false);
							} else {
								props.wrapPoints = points;
							}
						}
						this.reader.skip(mark + size);
					} else if (recordType == 897) {
						String text = this.reader.readString((size - 2)
								/ 2, 1);
						this.reader.seekRelative(2);

						if (text != null
								&& text.length() > 0) {
							if (this.currentShape != null) {
								this.currentShape.setAlternativeText(text);
							} else {
								this.alternativeText = text;
							}
						}
					} else if (recordType == 1792 && size > 0) {
						int mark = this.reader.getMark();
						this.reader.seekRelative(16);
						this.reader.seekRelative(4);

						int length = size - 16 - 4;
						if (length > 0) {
							this.reader.skip(this.reader.getMark() - 8);
							byte[] data = new byte[length];
							this.reader.readBytes(data, 0, length);
							try {
								IsfDataObject dataObj = new IsfDataObject(data, null);
								if (dataObj.getTarget() != null && !dataObj.getTarget().isEmpty()) {
									sheet.delCellObject(26, currentShape.getShapePointer());
									ShapeObject inkShape = new SolidObject(currentShape.getCellObjectSheet(), 1001, 1, null, null);
									int id = currentShape.getObjectID();
									currentShape = inkShape;
									inkShape.setDataByPointer(dataObj);
									currentShape.setObjectID(id);
									currentShape.changeType(1);
									id += 1024;
									shapeTable.remove(id);
									shapeTable.putShape(id, currentShape);
									this.bounds[0] = 1001;
									this.bounds[1] = 1;
									
									dataObj.setInkWidth(props.lineWidth / 12700.0F * Units.scale);
									// ISF pen color alpha 
									int alpha = 255;
									if (props.hasOpacity) {
										alpha = (int) (props.opacity / 655.36F * 255.0F / 100.0F);
									}
									Color lineColor = props.lineColor;
									if (lineColor != null) {
										dataObj.setInkColor(alpha << 24 & 0xFF000000 | lineColor.getRGB() & 0xFFFFFF);
									}
									if (props.processFlag) {
										EncodeInput inkTarget = dataObj.getTarget();
										if (inkTarget != null) {
											List<Stroke> strokes = inkTarget.strokes;
											if (strokes != null && strokes.size() == 1) {
												Stroke stroke = inkTarget.strokes.get(0);
												int w = (int) (stroke.getPenSize().width / 4.0F);
												dataObj.setInkWidth(w);	
												stroke.setPenSize(new Dimension(w, w));
											}
										}
									}
								}
							} catch (Exception e) {
							}
						}
						this.reader.skip(mark + size);
					} else if (this.bounds[1] == 75
							&& recordType == 8210 && size > 2) {
						byte[] tt = new byte[size];
						for (int ii = 0; ii < size; ii++) {
							tt[ii] = this.reader.readByte();
						}
						byte len = tt[0];
						if (len >= 0 && len <= size - 1) {
							byte[] bytes = new byte[len];
							System.arraycopy(tt, 1, bytes, 0, len);
							currentShape.setPictureHashValue(bytes);
						}
					} else if (this.bounds[1] == 75
							&& recordType == 8212 && size > 6) {
						int fillLength = (int) this.reader.readUnsignedInt();
						byte[] fill = new byte[fillLength];
						for (int ii = 0; ii < fillLength; ii++) {
							fill[ii] = this.reader.readByte();
						}
						int rest = size - 4 - fillLength;
						if (rest > 0) {
							this.reader.seekRelative(rest);
						}
						restorePictureValues(fill);
					} else if (this.bounds[1] == 75
							&& recordType == 8211 && size > 6) {
						int fillLength = (int) this.reader.readUnsignedInt();
						byte[] fill = new byte[fillLength];
						for (int ii = 0; ii < fillLength; ii++) {
							fill[ii] = this.reader.readByte();
						}
						int rest = size - 4 - fillLength;
						if (rest > 0) {
							this.reader.seekRelative(rest);
						}
						parseBytes(fill);
					} else {
						this.reader.seekRelative(size);
					}
				}
			}

			if (segmentPos != -1 && !props.processFlag) {
				int mark = this.reader.getMark();
				this.reader.skip(segmentPos);
				this.readPathSegments(segmentInfo, props, pathInfo, pathParams);
				this.reader.skip(mark);
			}

			if (shapeType == 100 && vertexPos != -1) {
				if (props.name == null) {
					this.currentShape.setName("object");
					this.currentShape.setIsDefaultName(false);
				}
				this.reader.skip(vertexPos);

				int[] types = this.readIntArray();
				this.reader.skip(guidePos);
				int[] values = this.readGuideValues(types, guideSize);
				if (types != null && values != null) {
					BaseShape shape = this.currentShape.getShapeByPointer();
					
					StringBuffer buffer = new StringBuffer();
					
					int width = props.geoRight - props.geoLeft;
					
					int length = props.geoBottom - props.geoTop;
					
					if (length <= 0) {
						length = 21600;
					}
					
					if (width <= 0) {
						width = 21600;
					}
					
					buffer.append(width).append(",").append(length);					

					shape.setCoordSizeForFC(buffer.toString());
					
					buffer.setLength(0);
					
					buffer.append(props.geoLeft).append(",").
					append(props.geoTop);
					
					shape.setCoordOriginForFC(buffer.toString());
					

					if (formulaSize > 0) {
						this.reader.skip(formulaPos);
						this.readFormulas(props, shape);
					}
					buffer.setLength(0);
					
					String path = ShapeUtils.buildPath(buffer, types, values);
					if (path == null) {
						path = "m0,0l0,21600,21600,21600,21600,0xe";
					}

					String s = "m0,0l0,21600,21600,21600,21600,0xm@0@0l@0@2@1@2@1@0xe";
					if (path.equals(s)) {
						path = "m0,0l0,21600,21600,21600,21600,0xm@1@0l@1@2@0@2@0@0xe";
					}

					shape.setPathForFC(path);

					if (handleSize > 0) {
						this.reader.skip(handlePos);
						buffer.setLength(0);
						try {
							appendHandlers(buffer, shape);
						} catch (Exception e) {
						}
					}
				}
			}
		}

		this.reader.skip(position + requestSize);
		return link;
	}

    private WPDocument attrDocument;

    private LayoutEngine layoutEngine;

    private WorkbookReader workbookReader;

    private void readChildAnchor(ShapeBounds bounds1, boolean result) throws IOException {
        float left = 0.0F;
        float top = 0.0F;
        float right = 0.0F;
        float bottom = 0.0F;
        if (this.applicationType == 3) {
            left = reader.readInt() * ScaleFactors.documentScale;
            right = reader.readInt() * ScaleFactors.documentScale;
            top = reader.readInt() * ScaleFactors.documentScale;
            bottom = reader.readInt() * ScaleFactors.documentScale;
        } else if (this.applicationType == 1) {
            left = reader.readInt();
            right = reader.readInt();
            top = reader.readInt();
            bottom = reader.readInt();
        } else if (this.applicationType == 2) {
            left = reader.readInt() / ScaleFactors.presentationScale;
            right = reader.readInt() / ScaleFactors.presentationScale;
            top = reader.readInt() / ScaleFactors.presentationScale;
            bottom = reader.readInt() / ScaleFactors.presentationScale;
            if (!result && this.currentShape != null) {
                int type = this.currentShape.getShapeType();
                if (type == 20 || type == 1 || 0 == type) {
                    if (left > top) {
                        this.currentShape.setHorizontalFlip(true);
                        float tmp = left;
                        left = top;
                        top = tmp;
                    }

                    if (right > bottom) {
                        this.currentShape.setVerticalFlip(true);
                        float tmp = right;
                        right = bottom;
                        bottom = tmp;
                    }
                }
            }
        }

        if (result && bounds1 != null) {
            if (this.applicationType == 2) {
                if (left > top) {
                    float tmp = left;
                    left = top;
                    top = tmp;
                }

                if (right > bottom) {
                    float tmp = bottom;
                    bottom = right;
                    right = tmp;
                }
            }

            bounds1.left = left;
            bounds1.top = right;
            bounds1.right = top;
            bounds1.bottom = bottom;
        } else {
            if (this.applicationType == 1 && this.currentShape != null && !this.dirty) {
                this.currentShape.setStartRow(0);
                this.currentShape.setStartColumn(0);
            }

            if (this.currentShape != null && this.currentShape.getObjectType() != 21) {
                if (this.currentShape.getShapeType() == 0 && this.currentShape.getShapeByPointer() != null && this.props != null) {
                    this.fitLineToBounds((Line) this.currentShape.getShapeByPointer(), left, right, top, bottom, this.props.gridLeft, this.props.gridTop, this.props.gridRight, this.props.gridBottom);
                }

                this.currentShape.setStartEnd(left, right, top, bottom, true);
            }
        }

    }

    private void readShapeGeometry(boolean reuse, ShapeBounds size, int length, ShapeObject shape, HtmlWriter writer) throws IOException {
        if (this.applicationType == 1) {
            if (this.dirty) {
                this.reader.seekRelative(2);
                int startX = this.reader.readInt();
                int startY = this.reader.readInt();
                int endX = this.reader.readInt();
                int endY = this.reader.readInt();
                if (reuse && size != null) {
                    size.left = (float) startX;
                    size.top = (float) startY;
                    size.right = (float) endX;
                    size.bottom = (float) endY;
                } else {
                    shape.setStartCellHorScale((float) startX / 4000.0F);
                    shape.setStartCellVerScale((float) startY / 4000.0F);
                    shape.setEndCellHorScale((float) endX / 4000.0F);
                    shape.setEndCellVerScale((float) endY / 4000.0F);
                }
            } else if (this.hasChanged) {
                shape.setStartEnd(0.0F, 0.0F, this.reader.readFloat(), this.reader.readFloat(), true);
            } else {
                int status = this.reader.readUShort();
                int col1 = this.reader.readUShort();
                int col1Offset = this.reader.readShort();
                int row1 = this.reader.readUShort();
                int row1Offset = this.reader.readShort();
                int col2 = this.reader.readUShort();
                int col2Offset = this.reader.readUShort();
                int row2 = this.reader.readUShort();
                int row2Offset = this.reader.readUShort();
                if (!reuse) {
                    shape.setCellPosition(status == 0 ? 0 : status - 1);
                }

                float sizeStartColHorScale;
                if ((sizeStartColHorScale = (float) col1Offset / 1024.0F) > 1.0F) {
                    sizeStartColHorScale = 1.0F;
                }

                float sizeStartRowVerScale;
                if ((sizeStartRowVerScale = (float) row1Offset / 256.0F) > 1.0F) {
                    sizeStartRowVerScale = 1.0F;
                }

                float sizeEndColHorScale;
                if ((sizeEndColHorScale = (float) col2Offset / 1024.0F) > 1.0F) {
                    sizeEndColHorScale = 1.0F;
                }

                float sizeEndRowVerScale;
                if ((sizeEndRowVerScale = (float) row2Offset / 256.0F) > 1.0F) {
                    sizeEndRowVerScale = 1.0F;
                }

                if (reuse) {
                    if (size != null) {
                        size.startRow = row1;
                        size.startColumn = col1;
                        size.endRow = row2;
                        size.endColumn = col2;
                        size.startColumnScale = sizeStartColHorScale;
                        size.startRowScale = sizeStartRowVerScale;
                        size.endColumnScale = sizeEndColHorScale;
                        size.endRowScale = sizeEndRowVerScale;
                    }
                } else {
                    short[] formulas = FcShapeLayout.extendOthers(shape, 8);
                    formulas = FcShapeLayout.insertFormulaOp(formulas, 16003, row1);
                    shape.changeRC(2);
                    formulas = FcShapeLayout.insertFormulaOp(formulas, 16004, col1);
                    shape.changeRC(1);
                    formulas = FcShapeLayout.insertFormulaOp(formulas, 16007, row2);
                    shape.changeRC(4);
                    formulas = FcShapeLayout.insertFormulaOp(formulas, 16008, col2);
                    shape.changeRC(3);
                    formulas = FcShapeLayout.scaleFormula(formulas, 16005, sizeStartColHorScale);
                    formulas = FcShapeLayout.scaleFormula(formulas, 16006, sizeStartRowVerScale);
                    formulas = FcShapeLayout.scaleFormula(formulas, 16009, sizeEndColHorScale);
                    formulas = FcShapeLayout.scaleFormula(formulas, 16010, sizeEndRowVerScale);
                    FcShapeLayout.setOthers2(shape, formulas);
                    // listed for layoutSheetFromAux, which makes the fractions lengths into the cells (as
                    // ShapeReader.readShape lists a sheet's shapes)
                    if (this.cacheContext != null) {
                        FcShapeLayout drawing = this.cacheContext.drawingManager;
                        if (drawing.chartObjectMap == null) {
                            drawing.chartObjectMap = new HashMap<>();
                        }
                        Vector<ShapeObject> shapes = drawing.chartObjectMap.get(this.sheetContext);
                        if (shapes == null) {
                            shapes = new Vector<>();
                            drawing.chartObjectMap.put(this.sheetContext, shapes);
                        }
                        shapes.add(shape);
                    }
                }
            }
        } else {
            float vmax;
            float vmin;
            float umax;
            float umin;
            if (this.applicationType != 2) {
                this.reader.seekRelative(length);
                return;
            }

            if (length == 8) {
                // the short anchor stores top before left
                umax = (float) this.reader.readShort() / ScaleFactors.presentationScale;
                umin = (float) this.reader.readShort() / ScaleFactors.presentationScale;
                vmin = (float) this.reader.readShort() / ScaleFactors.presentationScale;
                vmax = (float) this.reader.readShort() / ScaleFactors.presentationScale;
            } else {
                if (length != 16) {
                    this.reader.seekRelative(length);
                    return;
                }

                umin = this.reader.readInt();
                umax = this.reader.readInt();
                vmin = this.reader.readInt();
                vmax = this.reader.readInt();
                if (umin < -1352746.0F || umin > 1352746.0F) {
                    umin = 0.0F;
                }

                if (umax < -1352746.0F || umax > 1352746.0F) {
                    umax = 0.0F;
                }

                if (vmin < -1352746.0F || vmin > 1352746.0F) {
                    vmin = umin + 1.0F;
                }

                if (vmax < -1352746.0F || vmax > 1352746.0F) {
                    vmax = umax + 1.0F;
                }

                umin /= ScaleFactors.presentationScale;
                umax /= ScaleFactors.presentationScale;
                vmin /= ScaleFactors.presentationScale;
                vmax /= ScaleFactors.presentationScale;
            }

            if (shape != null) {
                if (umin > vmin) {
                    shape.setHorizontalFlip(true);
                    float tmp = vmin;
                    vmin = umin;
                    umin = tmp;
                }

                if (umax > vmax) {
                    shape.setVerticalFlip(true);
                    float tmp = vmax;
                    vmax = umax;
                    umax = tmp;
                }
            }

            if (reuse && size != null) {
                if (umin > vmin) {
                    float tmp = vmin;
                    vmin = umin;
                    umin = tmp;
                }

                if (umax > vmax) {
                    float tmp = vmax;
                    vmax = umax;
                    umax = tmp;
                }

                size.left = umin;
                size.top = umax;
                size.right = vmin;
                size.bottom = vmax;
            } else {
                if (shape.getShapeType() == 0 && shape.getShapeByPointer() != null && this.props != null) {
                    this.fitLineToBounds((Line) shape.getShapeByPointer(), umin, umax, vmin, vmax, this.props.gridLeft, this.props.gridTop, this.props.gridRight, this.props.gridBottom);
                }

                shape.setStartEnd(umin, umax, vmin, vmax, true);
            }

            if (writer != null) {
                writer.scaledWidth = (vmin - umin) * ScaleFactors.presentationScale;
                writer.scaledHeight = (vmax - umax) * ScaleFactors.presentationScale;
            }
        }
    }

    private void readConnectors() throws IOException {
        this.reader.seekRelative(4);
        int start = this.reader.readInt();
        int end = this.reader.readInt();
        int cellno = this.reader.readInt();
        int startPosition = this.reader.readInt();
        int endPosition = this.reader.readInt();
        ShapeObject currentShape = this.shapeTable.findObject(cellno);
        if (currentShape == null) {
            return;
        }

        BaseShape sp = currentShape.getShapeByPointer();
        if (sp == null) {
            return;
        }

        int type = sp.getType();
        if (type < 32 || type > 40) {
            return;
        }

        ShapeObject startShape = this.shapeTable.findObject(start);
        ShapeObject endShape = this.shapeTable.findObject(end);
        if (currentShape.getParentObject() == null && this.applicationType == 1) {
            if (this.cacheContext != null) {
                FcShapeLayout drawing = this.cacheContext.drawingManager;
                if (drawing.connectorAimData == null) {
                    drawing.connectorAimData = new HashMap<>();
                }

                drawing.connectorAimData.put(currentShape.getObjectID(), new int[] {startShape == null ? -1 : startShape.getColumnNumber(), endShape == null ? -1 : endShape.getColumnNumber(), startPosition, endPosition});
            }
        } else {
            AbsConnector connector = (Connector) sp;
            if (startShape != null) {
                sp = startShape.getShapeByPointer();
                int startType = startShape.getShapeType();
                if (startType != 0 && startType != 20 || !(sp instanceof Line) || startPosition + 1 <= ((Line) sp).getPointCount()) {
                    connector.setStartAim(currentShape, startShape, false);
                } else {
                    connector.setStartAim(currentShape, null, false);
                }
            } else {
                connector.setStartAim(currentShape, null, false);
            }

            connector.setEndAim(currentShape, endShape, false);
            if (startPosition == -1 && startShape != null) {
                connector.setStartAim(currentShape, null, false);
            } else {
                connector.setStartIndex(startPosition);
            }

            if (endPosition == -1 && endShape != null) {
                connector.setEndAim(currentShape, null, false);
            } else {
                connector.setEndIndex(endPosition);
            }
        }

    }

    private void readShortBounds(ShapeBounds data, int length, ShapeObject currentShape) throws IOException {
        float right;
        float top;
        float left;
        float bottom;
        if (length == 8) {
            top = (float) this.reader.readShort();
            left = (float) this.reader.readShort() / ScaleFactors.presentationScale;
            right = (float) this.reader.readShort() / ScaleFactors.presentationScale;
            bottom = (float) this.reader.readShort() / ScaleFactors.presentationScale;
            top /= ScaleFactors.presentationScale;
        } else {
            if (length != 16) {
                this.reader.seekRelative(length);
                return;
            }

            left = (float) this.reader.readShort();
            this.reader.seekRelative(2);
            top = (float) this.reader.readShort() / ScaleFactors.presentationScale;
            this.reader.seekRelative(2);
            right = (float) this.reader.readShort() / ScaleFactors.presentationScale;
            this.reader.seekRelative(2);
            bottom = (float) this.reader.readShort() / ScaleFactors.presentationScale;
            this.reader.seekRelative(2);
            left /= ScaleFactors.presentationScale;
        }

        if (data != null) {
            data.left = left;
            data.top = top;
            data.right = right;
            data.bottom = bottom;
        } else {
            currentShape.setStartEnd(left, top, right, bottom, true);
        }

    }

    //公式
    private void readFormulas(ShapeProperties state, BaseShape shape) throws IOException {
        int formulas = this.reader.readUShort();
        if (formulas < 1) {
            return;
        }

        StringBuffer buffer = new StringBuffer();
        this.reader.seekRelative(4);
        String[] strs = new String[formulas];

        for (int adj = 0; adj < formulas; ++adj) {
            buffer.setLength(0);
            buffer.append(FcShapeLayout.functionName(this.reader.readUShort()));
            buffer.append(" ");
            buffer.append(FcShapeLayout.operandToString(this.reader.readUShort()));
            buffer.append(" ");
            buffer.append(FcShapeLayout.operandToString(this.reader.readUShort()));
            buffer.append(" ");
            buffer.append(FcShapeLayout.operandToString(this.reader.readUShort()));
            strs[adj] = buffer.toString();
        }

        shape.setFormulaForFC(strs, true);
        int[] adj = state.adjustments;
        if (adj != null) {
            buffer.setLength(0);
            int i = 0;

            for (int len = adj.length; i < len; ++i) {
                if (adj[i] != -1) {
                    buffer.append(adj[i]);
                    buffer.append(",");
                }
            }

            if (buffer.length() > 0) {
                shape.setAdjForFC(buffer.toString());
            }
        }

    }

    private void readPathSegments(ArrayList<Byte> directions, ShapeProperties state, IntList angles, IntList values) throws IOException {
        Line shape = (Line) this.currentShape.getShapeByPointer();
        int count = this.reader.readUShort();
        this.reader.seekRelative(2);
        int bytes = this.reader.readUShort();
        if (bytes == 65520) {
            bytes = 4;
        }

        if (values == null) {
            values = new IntList();
        }

        if (directions == null || directions.size() == 0) {
            int mode = state.lineKind;
            if (mode != 0 && mode != 1) {
                if (mode == 2 || mode == 3) {
                    int segments = (count + 2) / 3;
                    directions = new ArrayList<Byte>(segments);

                    for (int k = 0; k < segments; ++k) {
                        directions.add(k == 0 ? Byte.valueOf((byte) 1) : (k + 1 == segments ? Byte.valueOf((byte) 2) : Byte.valueOf((byte) 3)));
                        values.add(0);
                    }
                }
            } else {
                directions = new ArrayList<Byte>(count);

                for (int i = 0; i < count; ++i) {
                    directions.add(Byte.valueOf((byte) 0));
                    values.add(0);
                }
            }
        }

        FcShapeLayout.readPathData(this.reader, directions, angles, values, shape, bytes, this.autoFit);
        directions.clear();
        if (angles != null) {
            angles.clear();
        }

        values.clear();
        shape.setLineType(0);
    }

    private CompositeObject readGroup(int length, ShapeBounds bounds, boolean isSub) throws IOException {
        this.reader.seekRelative(2);
        int mode = this.reader.readUShort();
        int adj = this.reader.readInt();
        if (adj < 0) {
            throw new IOException("Invalid record length: " + adj);
        }
        int ang = length - 8 - adj;
        ArrayList<ShapeObject> container = new ArrayList<ShapeObject>();
        HyperLink link = null;

        while (true) {
            switch (mode) {
                case 61443: // group container
                    ShapeObject ind = this.readGroup(adj, new ShapeBounds(), true);
                    if (ind != null)
                        container.add(ind);
                    break;
                case 61444: // shape container
                    HyperLink ind1 = this.readShapeRecord(adj, bounds, false);
                    if (link == null)
                        link = ind1;
                    if (this.currentShape != null && (!bounds.isCanvas || this.currentShape.getObjectType() != 21) && !this.currentShape.isGroup())
                        container.add(this.currentShape);
                    break;
                default:
                    this.reader.seekRelative(adj);
                    break;
            }

            if (ang <= 0)
                break;
            this.reader.seekRelative(2);
            mode = this.reader.readUShort();
            adj = this.reader.readInt();
            if (adj < 0) {
                throw new IOException("Invalid record length: " + adj);
            }
            ang -= 8;
            ang -= adj;
        }

        int resultExtra = container.size();
        if (resultExtra == 0 && !bounds.isCanvas) {
            return null;
        }

        CompositeObject result = null;
        if (bounds.isCanvas) {
            result = bounds.canvas;
            byte sub = this.applicationType;
            if (sub == 1) {
                result.setApplicationType(0);
            } else if (sub == 3) {
                result.setApplicationType(1);
            } else if (sub == 2) {
                result.setApplicationType(2);
            }

            for (int i = 0; i < resultExtra; ++i)
                result.addObject(container.get(i), false);

            result.setScaleCanvas(true);
            result.setDefaultText(false);
        } else {
            result = new Group(this.sheet, resultExtra, null);
            result.setFCReadFlag(true);
            int[] indexes = result.getSubByPointer();
            int ind = ShapeHelper.groupIdCounter;

            for (int i = 0; i < resultExtra; ++i) {
                ShapeObject shape = container.get(i);
                ShapeUndoEditKit.regroupObject(shape, ind, false);
                indexes[i] = shape.getColumnNumber();
            }

            ++ShapeHelper.groupIdCounter;
            this.applyLibraryAttributes(result, false, false);
            FcShapeLayout.applyDefaultStyle(result);
            if (link != null)
                result.setHyperLinkByPointer(link);
        }

        result.setObjectID(bounds.objectId);
        this.shapeTable.putObject(bounds.objectId, result);
        if (bounds.flipH) {
            result.setHorizontalFlip(true);
        }
        if (bounds.flipV) {
            result.setVerticalFlip(true);
        }
        if (this.applicationType == 1) {
            if (bounds.savedState.hidden) {
                result.setHide(1);
            }
            if (!this.dirty) {
                ((SSShapeObjectManager) this.sheetContext.getShapeModel()).addObjectWithEdit(result, false);
            } else {
                this.applicationChart.getShapeModel().addObjectWithUndo(result, false);
            }
        } else if (this.applicationType == 3) {
            if (this.shapesById != null) {
                StyleRef ind = this.shapesById.get(bounds.objectId);
                if (ind != null) {
                    this.applyStyleFormats(result, ind, bounds.savedState, false);
                    result.setCoordinateState((byte) 1);
                }
            }

            int ind1 = ElementUtil.getColumnCount(this.sheet, 49);
            ElementUtil.setObject(this.attrDocument, this.sheet, 49, ind1, result);
            result.setColumnNumber(ind1);
            result.setApplicationType(1);
            float[] points = bounds.savedState.wrapPoints;
            if (points != null) {
                result.setSurroundPointsXByPointer(points);
                result.setRecalPath(false);
            }
        } else if (this.applicationType == 2 && this.slide != null) {
            if (bounds.savedState.hidden) {
                result.setHide(1);
            }

            if (isSub) {
                result.setParent(this.slide);
                result.setApplicationType(2);
                int ind1 = this.sheet.setCellObject(49, result);
                result.setColumnNumber(ind1);
                result.setObjectID(ind1);
            } else {
                this.slide.addObject4FC(result);
                if (result != null) {
                    int ind1 = this.slide.getModelType();
                    if (ind1 == 0 || ind1 == 3 || ind1 == 1 || ind1 == 2) {
                        result.setTemplateObj(true);
                    }
                }
            }
        }

        for (int i = 0; i < resultExtra; ++i) {
            ShapeObject shape = container.get(i);
            shape.setParentObject(result);
            if (this.applicationType == 1) {
                if (!this.dirty) {
                    ((SSShapeObjectManager) this.sheetContext.getShapeModel()).removeIndex(shape.getColumnNumber());
                } else {
                    this.applicationChart.getShapeModel().removeColumnIndex(shape.getColumnNumber());
                }
            }
        }

        result.setLockRatio(bounds.savedState.lockAspect ? 1 : 0);
        result.setRotateAngle(bounds.savedState.rotation);
        // the children's coordinate space: the group rect (FSPGR) that readBounds keeps in x1..y2 (startX..endY: set by no reader)
        result.setStartEnd(bounds.x1, bounds.y1, bounds.x2, bounds.y2, true);
        if (isSub || this.applicationType != 1) {
            float left = bounds.left;
            float top = bounds.top;
            result.setBounds(left, top, bounds.right - left, bounds.bottom - top);
            float angle = bounds.savedState.rotation;
            if (this.applicationType == 2 && (angle >= 45 && angle < 135 || angle >= 225 && angle < 315)) {
                // the children are in place; the frame is turned back as applyShapeProperties turns a shape's
                float[] turned = FcShapeLayout.rotateBounds(left, top, bounds.right, bounds.bottom);
                result.setStartEnd(turned[0], turned[1], turned[2], turned[3], true);
            }
        } else if (this.dirty) {
            result.setStartCellHorScale(bounds.left / 4000.0F);
            result.setStartCellVerScale(bounds.top / 4000.0F);
            result.setEndCellHorScale(bounds.right / 4000.0F);
            result.setEndCellVerScale(bounds.bottom / 4000.0F);
        } else if (this.cacheContext != null) {
            FcShapeLayout drawing = this.cacheContext.drawingManager;
            if (drawing.sheetBounds == null) {
                drawing.sheetBounds = new HashMap<>();
            }

            this.cacheContext.drawingManager.sheetBounds.put(bounds.objectId, bounds);
            // and the sheet's groups that layoutSheetFromAux places from them, as ShapeReader.readGroup lists them
            if (drawing.chartObjectMap == null) {
                drawing.chartObjectMap = new HashMap<>();
            }
            Vector<ShapeObject> groups = drawing.chartObjectMap.get(this.sheetContext);
            if (groups == null) {
                groups = new Vector<>();
                drawing.chartObjectMap.put(this.sheetContext, groups);
            }
            groups.add(result);
        }

        if (bounds.isCanvas) {
            ((CanvasObject) result).setScaleCanvas(false);
            result.fcNeedBool = true;
        }

        if (this.alternativeText != null && this.alternativeText.length() > 0 && result != null) {
            result.setAlternativeText(this.alternativeText);
        }

        if (isSub || this.applicationType != 1) {
            if (bounds.flipH || bounds.flipV) {
                RotateOrFlipSupport.flipShape(result, bounds.flipH, bounds.flipV);
            }
        }

        if (bounds.isCanvas) {
            mode = this.shapeTable.canvasType;
            if (mode != 75) {
                result.changeType(mode);
                this.shapeTable.canvasType = 75;
            }
        }
        return result;
    }

    private PlaceholderInfo placeholderInfo;

    // Resolves the picture (or OLE object) of the current shape and hands it to the properties.
    private void readPictureData(ShapeProperties properties, int[] types, int oleKey) throws IOException {
        ArrayList<Object> list;
        Object blip;
        String path;
        if (this.applicationType != 103 || (list = dataList) == null || list.size() <= 0) {
            if (properties.blipIndex > 0) {
                ArrayList<Object> blips = dataList;
                if (blips != null) {
                    int size = blips.size();
                    int index = properties.blipIndex;
                    if (size >= index) {
                        blip = dataList.get(index - 1);
                        path = "null_text";
                    } else {
                        path = "null_text";
                        blip = null;
                    }
                } else {
                    path = "null_text";
                    blip = null;
                }
            } else {
                path = "null_text";
                blip = null;
            }
        } else {
            blip = dataList.get(0);
            if (blip instanceof String) {
                path = (String) blip;
                if (PictureUtil.getPictureService().getMetedata(path) == null && dataList.size() > 1) {
                    blip = dataList.get(1);
                }
            } else {
                path = "null_text";
            }
        }
        boolean isString = blip instanceof String;
        float imageWidth = -1.0F;
        float imageHeight;
        if (isString) {
            path = (String) blip;
            imageHeight = -1.0F;
        } else if (blip instanceof Object[]) {
            Object[] values = (Object[]) blip;
            path = (String) values[0];
            imageWidth = (Float) values[1];
            imageHeight = (Float) values[2];
        } else {
            imageHeight = -1.0F;
        }
        if (properties.oleId != -1) {
            byte applicationType = this.applicationType;
            if (applicationType == 2 && oleKey != -1) {
                MediaInfo mediaInfo = this.docContext.mediaInfo;
                mediaInfo.setCurrent(mediaInfo.mediaMap.size() - 1);
                IntObjectMap oleMap = this.docContext.mediaInfo.oleMap;
                int[] oleInfo;
                if (oleMap != null) {
                    oleInfo = (int[]) oleMap.get(oleKey);
                } else {
                    oleInfo = null;
                }
                if (oleInfo != null) {
                    int position = reader.getPosition();
                    Integer mediaIndex = (Integer) this.docContext.mediaInfo.mediaMap.get(oleInfo[1]);
                    String mediaPath = mediaIndex != null ? extractEmbeddedFile(mediaIndex.intValue(), false) : null;
                    OleObject dataByPointer;
                    if (currentShape.getObjectType() == 17) {
                        dataByPointer = (OleObject) currentShape.getDataByPointer();
                        dataByPointer.setDisType(oleInfo[2]);
                    } else {
                        sheet.delCellObject(48, currentShape.getDataPointer());
                        dataByPointer = new OleObject();
                        currentShape.setDataByPointer(dataByPointer);
                    }
                    dataByPointer.setMetaFilePath(mediaPath);
                    if (oleInfo[0] == 0 && types[1] == 201) {
                        dataByPointer.setOleCom(true);
                    } else {
                        types[1] = 75;
                    }
                    types[0] = 17;
                    reader.seek(position);
                } else if (types[0] == 17) {
                    sheet.delCellObject(48, currentShape.getDataPointer());
                    currentShape.setDataByPointer(new Picture());
                    types[0] = 0;
                }
            } else if (applicationType == 3 && currentShape.getObjectType() != 17 && types[1] != 201) {
                sheet.delCellObject(48, currentShape.getDataPointer());
                currentShape.setDataByPointer(new OleObject());
                types[1] = 75;
                types[0] = 17;
            }
        }
        ShapeEditor dataByPointer = currentShape.getDataByPointer();
        if (!(dataByPointer instanceof Picture)) {
            return;
        }
        Picture picture = (Picture) dataByPointer;
        picture.setISheet(sheet);
        if (this.applicationType == 2 && "null_text".equals(path)) {
            int placeHolderType = currentShape.getPlaceHolderType();
            if (placeHolderType == 22 || placeHolderType == 24) {
                return;
            }
        }
        if (currentShape.getObjectType() == 17) {
            ((OleObject) picture).setPicFilePath(path, false);
        }
        properties.setPicture(picture, path, imageHeight, imageWidth);
    }

    // Reads the placeholder record (3998 or 3999) and sets up the text placeholder of the shape.
    private void readPlaceholderRecord(int end, SolidObject shape) throws IOException {
        this.reader.seekRelative(2);
        int recordType = this.reader.readUShort();
        this.reader.seekRelative(4);
        int modelType = slide.getModelType();
        int placeHolderType;
        if (shape != null) {
            placeHolderType = shape.getPlaceHolderType();
        } else {
            placeHolderType = 0;
        }
        if (recordType != 3998 && recordType != 3999) {
            this.reader.seek(end);
            return;
        }
        int readInt = this.reader.readInt();
        if (recordType == 3999) {
            this.props.textStyleIndex = readInt;
        }
        int placeHolderIndex;
        int resetType;
        if (recordType == 3998) {
            if (readInt == 0 && (placeHolderType == 14 || placeHolderType == 16 || placeHolderType == 18)) {
                placeHolderIndex = readInt;
                resetType = 0;
                readInt = 1;
            } else {
                if (readInt == 1 && (placeHolderType == 15 || placeHolderType == 13 || placeHolderType == 17)) {
                    placeHolderIndex = readInt;
                    readInt = 0;
                } else {
                    if ((modelType == 1 || modelType == 0) && shape != null) {
                        sheet.delCellObject(48, shape.getDataPointer());
                        shape.setDataPointer(-1);
                        shape.changeType(1, true);
                        shape.setObjectType(1);
                        shape.setPlaceHolderType(0);
                        return;
                    }
                    placeHolderIndex = readInt;
                }
                resetType = 0;
            }
        } else if ((placeHolderType == -1 || placeHolderType == 0 || placeHolderType == Integer.MAX_VALUE)
                && (placeHolderType == 13 && readInt == 4 || readInt != 4)) {
            if (readInt == 6) {
                if (shape != null) {
                    shape.setLayoutPosition(-6);
                }
                resetType = 1;
                placeHolderType = 15;
                placeHolderIndex = -1;
            } else if (readInt == 5) {
                if (shape != null) {
                    shape.setLayoutPosition(-5);
                }
                resetType = 1;
                placeHolderType = 16;
                placeHolderIndex = -1;
            } else if (readInt == 0) {
                if (shape != null) {
                    shape.setLayoutPosition(-2);
                }
                placeHolderType = 13;
                resetType = 1;
                placeHolderIndex = -1;
            } else {
                int layoutPosition;
                if (readInt == 1) {
                    if (shape != null) {
                        layoutPosition = -3;
                        shape.setLayoutPosition(layoutPosition);
                    }
                    resetType = 1;
                    placeHolderType = 14;
                    placeHolderIndex = -1;
                } else if (readInt == 7) {
                    if (shape != null) {
                        layoutPosition = -7;
                        shape.setLayoutPosition(layoutPosition);
                    }
                    resetType = 1;
                    placeHolderType = 14;
                    placeHolderIndex = -1;
                } else if (readInt != 8) {
                    placeHolderIndex = -1;
                    resetType = 0;
                } else {
                    if (shape != null) {
                        layoutPosition = -8;
                        shape.setLayoutPosition(layoutPosition);
                    }
                    resetType = 1;
                    placeHolderType = 14;
                    placeHolderIndex = -1;
                }
            }
        } else if (placeHolderType == 13 && readInt == 4) {
            if (shape != null) {
                shape.setPlaceHolderType(0);
            }
            placeHolderType = 0;
            placeHolderIndex = -1;
            resetType = 0;
        } else if (placeHolderType != 0 || readInt != 2) {
            placeHolderIndex = -1;
            resetType = 0;
        } else {
            if (shape != null) {
                shape.setLayoutPosition(-4);
            }
            placeHolderType = 0;
            placeHolderIndex = -1;
            resetType = 0;
        }
        int editorKind;
        if (readInt != 0) {
            if (readInt != 1) {
                switch (readInt) {
                    case 4:
                        editorKind = 1;
                        break;
                    case 5:
                    case 7:
                    case 8:
                        editorKind = 2;
                        break;
                    case 6:
                        editorKind = 0;
                        break;
                    default:
                        if (placeHolderType != 13 && placeHolderType != 15 && placeHolderType != 17
                                && placeHolderType != 3 && placeHolderType != 1) {
                            if (placeHolderType != 14 && placeHolderType != 16 && placeHolderType != 18
                                    && placeHolderType != 2 && placeHolderType != 10) {
                                editorKind = 1;
                                break;
                            }
                            editorKind = 2;
                            break;
                        }
                        editorKind = 0;
                        break;
                }
            } else {
                editorKind = 2;
            }
        } else {
            editorKind = 0;
        }
        int textLevel = getTextLevel(placeHolderType, readInt);
        int textStyle = getTextStyle(placeHolderType, readInt);
        if (recordType == 3999) {
            if (resetType != 0) {
                placeHolderType = 0;
            }
            if (placeHolderType == 13 && readInt == 4) {
                textLevel = 4;
            }
        }
        if (placeHolderType == 21) {
            int position = this.reader.getPosition();
            // Look ahead for a child record that turns the placeholder into a body placeholder.
            while (true) {
                this.reader.seekRelative(2);
                int childType = this.reader.readUShort();
                int childLength = this.reader.readInt();
                if (childType != 4008 && childType != 4000) {
                    this.reader.seekRelative(childLength);
                    if (this.reader.getPosition() <= end) {
                        continue;
                    }
                } else {
                    shape.setObjectType(7);
                    shape.setPlaceHolderType(14);
                    placeHolderType = 14;
                }
                this.reader.seek(position);
                break;
            }
        }
        TextObject textObject = null;
        TextObject shapeText;
        if (placeHolderType != 20 && placeHolderType != 22 && placeHolderType != 21 && placeHolderType != 24
                && placeHolderType != 23 && shape != null && ShapeHelper.isTextEditable(shape)) {
            ShapeEditor dataByPointer = shape.getDataByPointer();
            if (dataByPointer instanceof TextObject) {
                shapeText = (TextObject) dataByPointer;
                shapeText.setEditorType(14);
            } else {
                shapeText = new TextObject(shape.getCellObjectSheet(), 14);
                shape.getCellObjectSheet().delCellObject(48, shape.getDataPointer());
                shape.setDataByPointer(shapeText);
            }
        } else {
            shapeText = null;
        }
        if (shapeText == null && shape != null) {
            this.reader.seek(end);
            return;
        }
        int addToList;
        int inherit;
        int layoutFlag;
        switch (readInt) {
            case 0:
                if (modelType == 4 && placeHolderType > 0) {
                    if (recordType == 3998) {
                        textObject = shapeText;
                        addToList = 1;
                        inherit = 0;
                        layoutFlag = -1;
                        break;
                    }
                    textObject = shapeText;
                    addToList = 0;
                    inherit = 1;
                    layoutFlag = -1;
                    break;
                }
                textObject = shapeText;
                addToList = 0;
                inherit = 0;
                layoutFlag = -1;
                break;
            case 1:
                if (modelType == 4 && placeHolderType > 0) {
                    if (recordType == 3998) {
                        if (layoutInfo.layoutType == 1 && placeHolderType != 16) {
                            textObject = shapeText;
                            addToList = 1;
                            inherit = 0;
                            layoutFlag = 16;
                            textStyle = 7;
                            textLevel = 5;
                            break;
                        }
                        textObject = shapeText;
                        addToList = 1;
                        inherit = 0;
                        layoutFlag = -1;
                        break;
                    }
                    textObject = shapeText;
                    addToList = 0;
                    inherit = 1;
                    layoutFlag = -1;
                    break;
                }
                textObject = shapeText;
                addToList = 0;
                inherit = 0;
                layoutFlag = -1;
                break;
            case 2:
                if (recordType == 3998 && modelType == 4 && placeHolderType > 0) {
                    int layoutType = layoutInfo.layoutType;
                    if (layoutType != 1 && (layoutType != 0 || placeHolderType != 14)) {
                        textObject = shapeText;
                        addToList = 1;
                        inherit = 0;
                        layoutFlag = -1;
                        break;
                    }
                    layoutFlag = 32;
                    textObject = shapeText;
                    addToList = 1;
                    inherit = 0;
                    textStyle = 7;
                    textLevel = 5;
                    break;
                }
                textObject = shapeText;
                addToList = 0;
                inherit = 0;
                layoutFlag = -1;
                break;
            case 4:
                if (shape != null) {
                    shape.setLayoutPosition(-1);
                }
                textObject = shapeText;
                addToList = 0;
                inherit = 0;
                layoutFlag = -1;
                break;
            case 5:
                if (recordType == 3999 && placeHolderType > 0) {
                    textObject = shapeText;
                    addToList = 0;
                    if (modelType == 4) {
                        inherit = 1;
                    } else {
                        inherit = 0;
                    }
                    layoutFlag = -1;
                    textLevel = 1;
                    break;
                }
                textObject = shapeText;
                addToList = 0;
                inherit = 0;
                layoutFlag = -1;
                break;
            case 6:
                if (modelType == 4 && placeHolderType > 0) {
                    textObject = shapeText;
                    addToList = 0;
                    inherit = 1;
                    layoutFlag = -1;
                    break;
                }
                textObject = shapeText;
                addToList = 0;
                inherit = 0;
                layoutFlag = -1;
                break;
            case 7:
                if (recordType == 3999 && placeHolderType > 0) {
                    if (modelType == 4 && shape != null && shape.getPlaceHolderType() == 14) {
                        textObject = shapeText;
                        addToList = 0;
                        inherit = 1;
                    } else {
                        textObject = shapeText;
                        addToList = 0;
                        inherit = 0;
                    }
                    layoutFlag = -1;
                    editorKind = 2;
                    textLevel = 5;
                    break;
                }
                textObject = shapeText;
                addToList = 0;
                inherit = 0;
                layoutFlag = -1;
                break;
            case 8:
                if (recordType == 3999) {
                    textObject = shapeText;
                    addToList = 0;
                    inherit = 0;
                    layoutFlag = -1;
                    textLevel = 6;
                    break;
                }
                textObject = shapeText;
                addToList = 0;
                inherit = 0;
                layoutFlag = -1;
                break;
            default:
                addToList = 0;
                inherit = 0;
                layoutFlag = -1;
                break;
        }
        if (addToList == 0) {
            RandomAccessStream reader = this.reader;
            reader.seek(reader.getPosition() - 12);
        }
        if (inherit != 0 && placeHolderType == 19) {
            inherit = 0;
        }
        int apply;
        if (textObject != null) {
            textObject.setDefaultTextType(ShapeKindCheck.toPlaceholderKind(placeHolderType));
            int editorType;
            if (editorKind == 0) {
                editorType = 9;
                textObject.setEditorType(editorType);
            } else if (editorKind == 2) {
                editorType = 10;
                textObject.setEditorType(editorType);
            }
            apply = 1;
        } else if (shape != null) {
            apply = 0;
        } else {
            apply = 1;
        }
        l4: {
            if (apply != 0) {
                if (addToList == 0) {
                    PlaceholderInfo placeholderInfo = this.placeholderInfo;
                    if (placeholderInfo == null) {
                        this.placeholderInfo = new PlaceholderInfo();
                    } else {
                        placeholderInfo.reset();
                    }
                    this.placeholderInfo.setTextLevel(textLevel);
                    this.placeholderInfo.setEditorKind(editorKind);
                    this.placeholderInfo.setTextStyle(textStyle);
                    this.placeholderInfo.setTextObject(textObject);
                    this.placeholderInfo.setLayoutFlag(layoutFlag);
                    this.placeholderInfo.setPlaceHolderType(placeHolderType);
                    this.placeholderInfo.setModelType(modelType);
                }
                this.docContext.setUseMasterStyle(readInt != 4 && (placeHolderType == 2 || placeHolderType == 10
                        || placeHolderType == 1 || placeHolderType == 3));
                if (addToList != 0) {
                    PlaceholderInfo info = new PlaceholderInfo();
                    info.setTextLevel(textLevel);
                    info.setEditorKind(editorKind);
                    info.setTextStyle(textStyle);
                    info.setTextObject(textObject);
                    info.setLayoutFlag(layoutFlag);
                    info.setPlaceHolderType(placeHolderType);
                    info.setModelType(modelType);
                    info.setPlaceHolderIndex(placeHolderIndex);
                    if (placeHolderType == 14 || placeHolderType == 16 || placeHolderType == 18) {
                        int bodyIndex = ShapeKindCheck.updateBodyIndex(shape, true);
                        if (bodyIndex == 1 || bodyIndex == 2) {
                            info.setBodyIndex(bodyIndex);
                        }
                    }
                    FcDocumentBuilder textReader = this.docContext;
                    Vector<PlaceholderInfo> infos = textReader.placeholderInfos;
                    if (infos == null) {
                        textReader.placeholderInfos = new Vector<>();
                        this.docContext.placeholderInfos.add(info);
                    } else {
                        int size = infos.size();
                        // Keep the list ordered by placeholder index.
                        if (size > 0 && placeHolderIndex > -1) {
                            for (int index = size - 1; index >= 0; index--) {
                                if (placeHolderIndex >= this.docContext.placeholderInfos.get(index).getPlaceHolderIndex()) {
                                    this.docContext.placeholderInfos.add(index + 1, info);
                                    break;
                                }
                                if (index == 0) {
                                    this.docContext.placeholderInfos.add(0, info);
                                }
                            }
                        } else {
                            this.docContext.placeholderInfos.add(info);
                        }
                    }
                    if (editorKind == 2) {
                        this.docContext.hasBodyEditor = true;
                    }
                    if (this.reader.getPosition() < end) {
                        this.docContext.setPlaceholderInfo(info);
                        this.docContext.resetState();
                        this.docContext.readMasterText(end);
                    }
                } else {
                    if (inherit != 0) {
                        FcDocumentBuilder textReader = this.docContext;
                        if (!textReader.hasBodyEditor && editorKind == 2 || editorKind == 0) {
                            textReader.setInheritStyle(true);
                            if (placeHolderType == 14 || placeHolderType == 16 || placeHolderType == 18) {
                                int bodyIndex = ShapeKindCheck.updateBodyIndex(shape, true);
                                if (shape != null && bodyIndex == -1) {
                                    shape.setBodyIndex(1);
                                }
                            }
                            this.docContext.setPlaceholderInfo(this.placeholderInfo);
                            this.docContext.readText(end, false);
                            if (editorKind == 2) {
                                this.docContext.hasBodyEditor = true;
                            }
                            if ((shape != null ? shape.getLayoutPosition() : -1) >= 0 && shape != null) {
                                shape.setLayoutPosition(-1);
                            }
                            break l4;
                        }
                    }
                    if (placeHolderType == 14 || placeHolderType == 16 || placeHolderType == 18) {
                        ShapeKindCheck.updateBodyIndex(shape, false);
                    }
                    this.docContext.setInheritStyle(false);
                    this.docContext.setPlaceholderInfo(this.placeholderInfo);
                    this.docContext.readText(end, false);
                    if (placeHolderType == 12 && slide.getModelType() == 5) {
                        Slide slideByCol = slide.getParent().getSlideByCol(slide.getCol());
                        if (slideByCol != null) {
                            slideByCol.setNote(this.docContext.note);
                            slideByCol.setDefaultNote(this.placeholderInfo.getDefaultNote());
                        }
                    }
                }
            }
        }
        this.reader.seek(end);
        ShapeAnimationLoader info = layoutInfo;
        if (info != null) {
            info.layoutType = -1;
        }
    }

    private void parseBytes(byte[] data) {}

    // Inserts the value into the ascending list unless it is already there.
    private void addSortedEntry(IntList list, int value) {
        int size = list.size();
        int found = 0;
        int index = 0;
        while (index < size) {
            int current = list.get(index);
            if (value != current) {
                if (value >= current) {
                    index++;
                    continue;
                }
                list.insert(value, index);
            }
            found = 1;
            break;
        }
        if (found == 0) {
            list.add(value);
        }
    }

    /**
     * Each element of groups must be a list of HtmlWriter. An entry joins the list whose first
     * entry has the same group, or else the last empty list seen, starting from index 1. The lists
     * are then sorted again.
     */
    private void insertIntoGroups(Object[] groups, HtmlWriter entry) {
        int length = groups.length;
        int emptyIndex = 1;
        for (int index = 0; index < length; index++) {
            ArrayList list = (ArrayList) groups[index];
            HtmlWriter first;
            if (list.size() > 0) {
                first = (HtmlWriter) list.get(0);
            } else {
                first = null;
                emptyIndex = index;
            }
            if (first == null) {
                if (index != length - 1) {
                    continue;
                }
            } else if (entry.top != first.top) {
                if (index == length - 1) {
                    insertByOrder((ArrayList) groups[emptyIndex], entry);
                    break;
                }
                continue;
            }
            insertByOrder(list, entry);
            break;
        }
        sortGroups(groups, 0, groups.length - 1);
    }

    private void insertByOrder(ArrayList<HtmlWriter> list, HtmlWriter entry) {
        int size = list.size();
        if (size != 0) {
            for (int index = 0; index < size; index++) {
                if (entry.left < list.get(index).left) {
                    list.add(index, entry);
                    return;
                }
                if (index == size - 1) {
                    list.add(entry);
                }
            }
            return;
        }
        list.add(entry);
    }

    private void readPathElements() throws IOException {
        StringBuffer buffer = new StringBuffer();
        reader.seekRelative(6);
        for (int index = 0; index < 4; index++) {
            int value = reader.readInt();
            String separator;
            // A high word of 0x8000 marks the value as a reference.
            if ((value >> 16 & 0xffff) == 32768) {
                value -= Integer.MIN_VALUE;
                separator = ",@";
            } else {
                separator = ",";
            }
            buffer.append(separator);
            buffer.append(value);
        }
        if (buffer.length() > 1) {
            currentShape.getShapeByPointer().setPathElementForFC(3, buffer.substring(1).toString());
        }
    }

    private void updateShapeModel(SolidObject shape, boolean flag) {
        if (shape != null) {
            if (shape.getObjectType() == 3) {
                return;
            }
            ((SSShapeObjectManager) sheetContext.getShapeModel()).addObjectWithEdit(shape, false);
        }
    }

    private int chartIndex = -1;

    private WorkbookReader workbook;

    private boolean parseObjectRecords(int[] flags, int offset) throws IOException {
        Boolean trueValue = Boolean.TRUE;
        reader2.skip(offset + 2);
        int remaining = reader2.readVarInt();
        int endPos = reader2.getMark() + remaining;
        dataSize = 0;
        boolean hasObject = false;
        int disType = 0;
        HashMap props = null;
        String cellRef = null;
        do {
            int recordType = reader2.getOffset();
            int recordLen = reader2.readVarInt();
            int bodyRemaining = remaining - 4;
            boolean flagValue = true;
            String linkedCell;
            RandomAccessStream target;
            int skipLen;
            switch (recordType) {
                case 0:
                case 256:
                case 512:
                case 768:
                case 1280:
                case 1536:
                case 1792: {
                    reader2.seekRelative(recordLen);
                    break;
                }
                case 1024: {
                    int blockStart = reader2.getMark();
                    if (recordLen > 9 && reader2.readVarInt() == 7) {
                        reader2.seekRelative(7);
                        int rowIndex = reader2.readByte();
                        if (rowIndex >= 1 && sheetContext != null) {
                            DoorsSheet doorsSheet = sheetContext.getBook().getDoorsSheet(0);
                            rowIndex -= 1;
                            Object cellObjectForFC = doorsSheet.getCellObjectForFC(17, rowIndex);
                            if (cellObjectForFC != null && cellObjectForFC instanceof String) {
                                cellRef = (String) cellObjectForFC;
                            }
                        }
                    }
                    reader2.skip(blockStart + recordLen);
                    remaining = bodyRemaining - recordLen;
                    if (!hasObject || cellRef == null
                            || this.currentShape == null
                            || this.currentShape.getDataByPointer() == null
                            || this.currentShape.getDataByPointer().getContentType() != 8) {
                        this.cellName = cellRef;
                        continue;
                    }
                    continue;
                }
                case 2048: {
                    disType = (reader2.readShort() & 8) >>> 3;
                    remaining = bodyRemaining - recordLen;
                    continue;
                }
                case 2304: {
                    int blockStart = reader2.getMark();
                    int innerLen = reader2.readVarInt();
                    int linkState;
                    boolean isEquation;
                    int dataLen;
                    int oleId;
                    readBlock:
                    {
                        if (innerLen + 2 == recordLen) {
                            int linkIndex = reader2.readVarInt();
                            readLink:
                            {
                                resolveName:
                                {
                                    if (linkIndex + 4 + 2 <= innerLen) {
                                        reader2.seekRelative(4);
                                        CellReference[] refs;
                                        int startRow;
                                        int startCol;
                                        int endRow;
                                        int endCol;
                                        SpreadsheetBook book;
                                        try {
                                            SheetFormula formula = cacheContext.cellReader.getNameFormula(linkIndex);
                                            if (formula == null) {
                                                break resolveName;
                                            }
                                            refs = sheetContext.caluateNameToAddress(formula, 0, 0);
                                            if (refs == null || refs.length <= 0) {
                                                break resolveName;
                                            }
                                            startRow = refs[0].startRow;
                                            startCol = refs[0].startCol;
                                            endRow = refs[0].endRow;
                                            endCol = refs[0].endCol;
                                            if (endRow < 0) {
                                                endRow = startRow;
                                            }
                                            if (endCol < 0) {
                                                endCol = startCol;
                                            }
                                            book = sheetContext.getParent().getWorkbook();
                                        } catch (Exception ex) {
                                            break resolveName;
                                        }
                                        int sheetId;
                                        String linkBookName;
                                        SSLinkObject linkObject;
                                        try {
                                            sheetId = sheetContext.getID();
                                            if (refs[0].sheetName.length() > 0) {
                                                sheetId = book.getSheetID(refs[0].sheetName);
                                            }
                                            String bookName;
                                            linkBookName = bookName = book.getBookName();
                                            linkObject = new SSLinkObject(bookName, sheetId, startRow, startCol, endRow, endCol);
                                        } catch (Exception ex) {
                                            break readLink;
                                        }
                                        try {
                                            linkObject.setLinkType(9);
                                            LinkRangeValue linkValue = new LinkRangeValue(linkBookName, sheetId, startRow, startCol, endRow, endCol);
                                            linkValue.setSSLinkObj(linkObject);
                                            linkValue.setIsCamera(true);
                                            currentShape = new SolidObject(sheet, linkValue, 75, null, null);
                                            currentShape.setObjectType(9);
                                            hasObject = true;
                                        } catch (Exception ex) {
                                        }
                                    }
                                }
                            }
                            reader2.skip(blockStart + recordLen);
                        } else {
                            if (recordLen > 16) {
                                int strEnd = reader2.getMark() + innerLen;
                                reader2.seekRelative(12);
                                short strIdx = reader2.readShort();
                                RandomAccessStream stream = reader2;
                                String text = stream.readString(strIdx, stream.readUByte());
                                reader2.skip(strEnd);
                                oleId = reader2.readInt();
                                isEquation = "YOZO EQUAN".equalsIgnoreCase(text);
                                if (oleId > -1 && text != null && text.length() > 0) {
                                    linkState = 1;
                                } else {
                                    linkState = -1;
                                }
                                if (linkState != -1) {
                                    dataLen = reader2.readInt();
                                } else {
                                    dataLen = -1;
                                }
                                if (oleId != -1 && dataSize == 8
                                        && reader2.getMark()
                                        + 8 < blockStart + recordLen) {
                                    reader2.seekRelative(4);
                                    reader2.readVarInt();
                                    int nameIdx = reader2.readVarInt();
                                    reader2.seekRelative(4);
                                    try {
                                        SheetFormula formula = cacheContext.cellReader.getNameFormula(nameIdx);
                                        if (formula != null) {
                                            CellReference[] refs = sheetContext.caluateNameToAddress(formula, 0, 0);
                                            if (refs != null && refs.length > 0) {
                                                String refText = refs[0].toString();
                                                if (refText != null) {
                                                    refText.length();
                                                }
                                            }
                                        }
                                    } catch (Exception ex) {
                                    }
                                }
                                reader2.skip(blockStart + recordLen);
                                break readBlock;
                            }
                            if (recordLen == 16) {
                                reader2.seekRelative(8);
                                reader2.seekRelative(6);
                                linkState = -1;
                                isEquation = false;
                                dataLen = -1;
                                oleId = 0;
                                break readBlock;
                            }
                            reader2.seekRelative(recordLen - 2);
                        }
                        linkState = -1;
                        isEquation = false;
                        dataLen = -1;
                        oleId = -1;
                    }
                    if (oleId != -1) {
                        if ((flags[3] >>> 4
                                & 0xf) == 1 && flags[0] == 0 || flags[1] == 201 && isEquation || recordLen == 16) {
                            String metaPath;
                            try {
                                metaPath = cacheContext.getShapeHelper().exportObjectFile(exportState, oleId, isEquation ? -5 : 5);
                            } catch (Exception ex) {
                                FcShapeLayout.logException(ex);
                                metaPath = null;
                            }
                            ShapeObject shapeObj;
                            int objType;
                            if (metaPath != null) {
                                if (isEquation) {
                                    ShapeObject wrapped = FcShapeLayout.pasteClipShape(metaPath, sheet, 12, null);
                                    if (wrapped != null) {
                                        currentShape = wrapped;
                                    } else {
                                        shapeObj = new SolidObject(sheet, new Picture(), flags[1], null, null);
                                        currentShape = shapeObj;
                                        objType = 0;
                                        shapeObj.setObjectType(objType);
                                    }
                                } else {
                                    OleObject object = new OleObject();
                                    object.setMetaFilePath(metaPath);
                                    object.setDisType(disType);
                                    shapeObj = new SolidObject(sheet, object, flags[1], null, null);
                                    currentShape = shapeObj;
                                    objType = 17;
                                    shapeObj.setObjectType(objType);
                                }
                                hasObject = true;
                            } else if (dataLen <= 0) {
                                shapeObj = new SolidObject(sheet, new Picture(), flags[1], null, null);
                                currentShape = shapeObj;
                                objType = 0;
                                shapeObj.setObjectType(objType);
                                hasObject = true;
                            }
                        }
                        if (!hasObject && dataSize == 8) {
                            if (linkState != -1 && shapeTable.getDataStream() != null) {
                                try {
                                    RandomAccessStream fileStream = shapeTable.getDataStream();
                                    int length = fileStream.getLength();
                                    // The copy runs only if the whole range lies inside the data
                                    // stream. A negative dataLen makes the array allocation throw,
                                    // and the catch absorbs it, so the placeholder below is
                                    // still created.
                                    if (oleId >= 0 && dataLen != 0 && oleId + dataLen <= length) {
                                        fileStream.skip(oleId);
                                        String binPath = BitFlags.getTempPath(".bin");
                                        byte[] bytes = new byte[dataLen];
                                        fileStream.readBytes(bytes, 0, dataLen);
                                        FileOutputStream outStream = new FileOutputStream(binPath);
                                        try {
                                            outStream.write(bytes);
                                        } finally {
                                            outStream.close();
                                        }
                                    }
                                } catch (Exception ex) {
                                    FcShapeLayout.logException(ex);
                                }
                            }
                            currentShape = new SolidObject(sheet, new Picture(), 75, null, null);
                            currentShape.setObjectType(0);
                            hasObject = true;
                        }
                    }
                    remaining = bodyRemaining - recordLen;
                    continue;
                }
                case 2560:
                case 2816:
                case 3328:
                case 4096:
                case 4352: {
                    target = reader2;
                    target.seekRelative(recordLen);
                    remaining = bodyRemaining - recordLen;
                    continue;
                }
                case 3072: {
                    target = reader2;
                    if (props == null) {
                        target.seekRelative(recordLen);
                        remaining = bodyRemaining - recordLen;
                        continue;
                    }
                    target.seekRelative(4);
                    int valueInt = reader2.readVarInt();
                    if (dataSize == 16) {
                        props.put("value", new Double(valueInt));
                    } else {
                        props.put("value", valueInt);
                    }
                    int minInt = reader2.readVarInt();
                    int minType = dataSize;
                    Integer minValue;
                    String minKey;
                    if (minType == 16) {
                        minValue = minInt;
                        minKey = "minimumValue";
                        props.put(minKey, minValue);
                    } else if (minType == 17) {
                        minValue = minInt;
                        minKey = "minimum";
                        props.put(minKey, minValue);
                    }
                    int maxInt = reader2.readVarInt();
                    int maxType = dataSize;
                    Integer maxValue;
                    String maxKey;
                    if (maxType == 16) {
                        maxValue = maxInt;
                        maxKey = "maximumValue";
                        props.put(maxKey, maxValue);
                    } else if (maxType == 17) {
                        maxValue = maxInt;
                        maxKey = "maximum";
                        props.put(maxKey, maxValue);
                    }
                    int incInt = reader2.readVarInt();
                    int incType = dataSize;
                    Integer incValue;
                    String incKey;
                    if (incType == 16) {
                        incValue = incInt;
                        incKey = "increment";
                        props.put(incKey, incValue);
                    } else if (incType == 17) {
                        incValue = incInt;
                        incKey = "unitIncrement";
                        props.put(incKey, incValue);
                    }
                    target = reader2;
                    skipLen = recordLen - 12;
                    target.seekRelative(skipLen);
                    remaining = bodyRemaining - recordLen;
                    continue;
                }
                case 3584: {
                    int type = dataSize;
                    if (type != 16 && type != 17 && type != 18 && type != 20) {
                        target = reader2;
                        target.seekRelative(recordLen);
                        remaining = bodyRemaining - recordLen;
                        continue;
                    }
                    linkedCell = readFormula(recordLen, reader2.getMark());
                    if (props != null && linkedCell != null) {
                        props.put("linkedCell", linkedCell);
                    }
                    remaining = bodyRemaining - recordLen;
                    continue;
                }
                case 3840: {
                    reader2.seekRelative(4);
                    if ((reader2.readShort() & 1) == 0) {
                        flagValue = false;
                    }
                    this.hasPendingFlag = flagValue;
                    target = reader2;
                    skipLen = recordLen - 6;
                    target.seekRelative(skipLen);
                    remaining = bodyRemaining - recordLen;
                    continue;
                }
                case 4608: {
                    int type = dataSize;
                    if (type != 11 && type != 12) {
                        target = reader2;
                        target.seekRelative(recordLen);
                        remaining = bodyRemaining - recordLen;
                        continue;
                    }
                    if (reader2.readShort() == 0) {
                        if (props != null) {
                            props.put("selected", Boolean.FALSE);
                        }
                    } else if (props != null) {
                        props.put("selected", trueValue);
                    }
                    target = reader2;
                    skipLen = recordLen - 2;
                    target.seekRelative(skipLen);
                    remaining = bodyRemaining - recordLen;
                    continue;
                }
                case 4864: {
                    reader2.seekRelative(2);
                    int type = dataSize;
                    if (type == 20) {
                        String text = readFormula(-1, -1);
                        reader2.seekRelative(2);
                        if (reader2.readByte() != 0 && text == null) {
                            this.hasListFillRange = false;
                        }
                        String maxCount = Integer.toString(reader2.readShort());
                        if (props != null) {
                            if (text != null) {
                                props.put("listFillRange", text);
                            }
                            if (maxCount != null) {
                                props.put("maximumRowCount", maxCount);
                            }
                        }
                    } else if (type == 18) {
                        String text = readFormula(-1, -1);
                        RandomAccessStream stream = reader2;
                        if (text != null) {
                            stream.seekRelative(5);
                        } else {
                            stream.skip(stream.getMark() - 2);
                        }
                        short selectionWord = reader2.readShort();
                        if (props != null) {
                            if (text != null) {
                                props.put("listFillRange", text);
                            }
                            props.put("selectionMode", ((int) ((long) 65535 & (long) selectionWord)) >> 4);
                        }
                    } else {
                        reader2.seekRelative(14);
                    }
                    remaining = -1;
                    continue;
                }
                case 5120: {
                    linkedCell = readFormula(recordLen, reader2.getMark());
                    if (props != null && linkedCell != null) {
                        props.put("linkedCell", linkedCell);
                    }
                    remaining = bodyRemaining - recordLen;
                    continue;
                }
                case 5376: {
                    int blockStart = reader2.getMark();
                    dataSize = reader2.readVarInt();
                    int objId = reader2.readVarInt();
                    hasLineRecord = (0x10 & reader2.readVarInt()) != 0;
                    int type = dataSize;
                    if (type == 25) {
                        if (flags[1] == 202) {
                            flags[1] = 1;
                        }
                        currentShape = new SolidObject(sheet, 10, flags[1], null, null);
                        SheetRecordLoader sheetData = cacheContext.sheetData;
                        if (sheetData != null) {
                            if (sheetData.commentMap == null) {
                                sheetData.commentMap = new HashMap<>();
                                cacheContext.sheetData.commentList = new Vector<>();
                            }
                            cacheContext.sheetData.commentMap.put(objId, currentShape);
                            cacheContext.sheetData.commentList.add(currentShape);
                        }
                        hasObject = true;
                    } else if (type == 5) {
                        chartIndex = sheet.setSingleRowObject(new Chart[]{new Chart()});
                        DoorsSheet targetSheet;
                        currentShape = new SolidObject(targetSheet = sheet, new ApplicationChart(targetSheet, chartIndex), 1, null, null);
                        currentShape.setObjectType(3);
                        if (flags[0] == 0) {
                            flags[0] = 1;
                        }
                        hasObject = true;
                    } else if (type == 20) {
                        props = new HashMap<>();
                        props.put("name", "ComboBox");
                        props.put("formMode", trueValue);
                    }
                    reader2.skip(blockStart + recordLen);
                    remaining = bodyRemaining - recordLen;
                    continue;
                }
                default: {
                    RandomAccessStream stream = reader2;
                    stream.skip(stream.getMark() - 4);
                    break;
                }
            }
            remaining = bodyRemaining - recordLen;
        } while (remaining >= 0);
        reader2.skip(endPos);
        return hasObject;
    }

    private void fitLineToBounds(Line line, float x1, float y1, float x2, float y2, int left, int top, int right, int bottom) {
        if (right == 0 || bottom == 0) {
            return;
        }
        int width = right - left;
        int height = bottom - top;
        if (!(width == 0
                || height == 0)) {
            if (line.getBounds() == null) {
                line.setStartAndEndPoint();
            }
            com.android.java.awt.geom.RectangularShape bounds = line.getBounds();
            if (width != bounds.getWidth()
                    || height != bounds.getHeight()) {
                float dx = x2 - x1;
                float scaleX = (Math.abs(dx) > 0.001F ? dx : 0.001F) / (Math.abs(width) < 0.001F ? 0.001F : width);
                float dy = y2 - y1;
                float scaleY = (Math.abs(dy) > 0.001F ? dy : 0.001F) / (!(Math.abs(height) < 0.001F) ? height : 0.001F);
                float[] pointsList = line.getPointsList();
                if (pointsList != null) {
                    for (int i = 0;
                         i < pointsList.length;
                         i += 2) {
                        pointsList[i] = (pointsList[i] - left) * scaleX + x1;
                        int next = i + 1;
                        pointsList[next] = (pointsList[next] - top) * scaleY + y1;
                    }
                }
                com.android.java.awt.geom.Rectangle2D frame = new com.android.java.awt.geom.Rectangle2D.Float();
                frame.setFrame(x1, y1, dx, dy);
                line.setBounds(frame);
            }
        }
    }

    private String readTextRecord(TextObject textBox, int endOffset) throws IOException {
        int start = reader.getMark();
        long flags = reader.readShort();
        int hAlign = BitFlags.bits(1, 3, flags);
        int vAlign = BitFlags.bits(4, 3, flags);
        if (hAlign > 4) {
            hAlign = 4;
        } else if (hAlign > 0) {
            hAlign--;
        }
        if (vAlign > 4) {
            vAlign = 4;
        } else if (vAlign > 0) {
            vAlign--;
        }
        int textAttLib = currentShape.getTextAttLib();
        int textAttRow = currentShape.getTextAttRow();
        int attr = TextAttrUtil.setHorizontalAlign(shapeTable.getAttrLibrary(), textAttRow, textAttLib, hAlign);
        int newAttr = TextAttrUtil.setVerticalAlign(shapeTable.getAttrLibrary(), textAttRow, attr, vAlign);
        currentShape.setTextAttLib(newAttr);
        reader.seekRelative(8);
        int charCount = reader.readVarInt();
        int runBytes = reader.readVarInt();
        reader.skip(start + endOffset);
        if (charCount == 0) {
            reader.skip(start - 2);
            int len = reader.readVarInt();
            skipRecord(len);
            return null;
        }
        StringBuffer buffer = new StringBuffer();
        int head = reader.readByte() & 0xff;
        int charLength = head == 1 ? 4111 : 8223;
        if (charCount > charLength) {
            while (charCount > charLength) {
                buffer.append(reader.readString(charLength, head));
                charCount -= charLength;
                head = reader.readUByte();
                charLength = head == 1 ? 4111 : 8223;
            }
            reader.skip(reader.getMark() - 1);
            head = reader.readUByte();
        }
        String text = buffer.append(reader.readString(charCount, head)).append('\r').toString();
        if (text == null
                || text.length() == 0) {
            reader.seekRelative(runBytes);
            return null;
        }
        int leg = text.length();
        int end = reader.getMark();
        if (document == null) {
            document = new WPDocument(sheet, 12);
            if (fcContext == null) {
                fcContext = new LayoutEngine(36);
            }
            fcContext.bindDocument(document, sheetContext.getBook().getSharedAttrLib(), sheet.getID(), 0);
        }
        Vector parts = new Vector<>();
        parts.addElement(ElementFactory.createParagraph(document, null, 0L, 1L));
        int guardCount = runBytes / 8;
        boolean campsolCreate = false;
        int start2 = 0;
        int attach = 0;
        for (int c = 0;
             c < guardCount;
             ++c) {
            int runEnd = reader.readVarInt();
            int ival = reader.readVarInt();
            reader.seekRelative(4);
            if (start2 >= leg) continue;
            if (runEnd > leg) {
                runEnd = leg;
            }
            if (runEnd == 0 || runEnd <= start2) {
                campsolCreate = true;
                attach = ival;
                continue;
            }
            if (runEnd == leg - 1) {
                runEnd = leg;
            }
            cacheContext.applyFontFormat(campsolCreate ? attach : ival, fcContext, true);
            parts.addElement(ElementFactory.newText(document, fcContext.getAttributeSet(), text.substring(start2, runEnd).toCharArray()));
            if (campsolCreate) {
                attach = ival;
            }
            start2 = runEnd;
        }
        reader.skip(end + runBytes);
        if (parts.size() < 2) {
            return null;
        }
        if (textBox == null) {
            return text;
        }
        int maxRow = sheet.getMaxRow();
        if (maxRow < 250) {
            maxRow = 251;
        }
        int size = parts.size();
        for (int k = 0;
             k < size;
             ++k) {
            sheet.setCellObjectForFC(maxRow, k, parts.get(k));
        }
        int elemAttrs = document.getAttributeStyleManager().createElementAttrs(-1, 268435468);
        ComposeElement element = new ComposeElement(sheet, maxRow, maxRow + 1, elemAttrs, (short) 350);
        element.setDataByPointer(document, sheet);
        textBox.setEditingRange(element, null);
        textBox.changeSSTextBoxAtt();
        return null;
    }

    private static final int RECORD_EMBEDDED = 61730;

    private static final int BODY_CUSTOM_PATH = 61449;

    private static final int BODY_LIBRARY = 61450;

    private static final int BODY_STYLE = 61451;

    private static final int BODY_ANIMATION = 61453;

    private static final int BODY_TEXT_EXTRA = 61455;

    private static final int BODY_ALIGNMENT = 61456;

    private static final int BODY_LAYOUT = 61457;

    private boolean createShape(boolean flag, int key) {
        try {
            if (this.applicationType == 2 && !flag) {
                int shapeType = this.findShapePointer(key);
                if (shapeType != -1 && this.bounds[1] != 75 || this.bounds[1] == 75 && shapeType == 22
                        || shapeType == 5 || shapeType == 11) {
                    if (this.bounds[1] == 201 || this.bounds[0] == 2) {
                    } else if (shapeType == 1 || shapeType == 2 || shapeType == 3 || shapeType == 4
                            || shapeType == 6) {
                        this.bounds[0] = 7;
                        this.currentShape = new SolidObject(this.sheet, this.bounds[0], this.bounds[1], null, null);
                        this.currentShape.setIsMasterHolder(true);
                        if (this.bounds[1] == 100) {
                            this.currentShape.getShapeByPointer().setISheet(this.sheet);
                        }
                        return true;
                    } else if (shapeType == 13 || shapeType == 14 || shapeType == 15 || shapeType == 16
                            || shapeType == 17 || shapeType == 18) {
                        this.bounds[0] = 7;
                        this.currentShape = new SolidObject(this.sheet, new TextObject(this.sheet, 10),
                                this.bounds[1], null, null);
                        this.currentShape.setObjectType(this.bounds[0]);
                        this.currentShape.setPositionModify(false);
                        if (this.bounds[1] == 100) {
                            this.currentShape.getShapeByPointer().setISheet(this.sheet);
                        }
                        return false;
                    } else if (shapeType == 7 || shapeType == 8 || shapeType == 9 || shapeType == 10
                            || shapeType == 12) {
                        this.bounds[0] = 7;
                        this.currentShape = new SolidObject(this.sheet, new TextObject(this.sheet, 14), this.bounds[1],
                                null, null);
                        this.currentShape.setObjectType(this.bounds[0]);
                        this.currentShape.setPositionModify(false);
                        if (this.bounds[1] == 100) {
                            this.currentShape.getShapeByPointer().setISheet(this.sheet);
                        }
                        return false;
                    } else if (shapeType == 5 || shapeType == 11) {
                        SlideObject slideObject = new SlideObject();
                        slideObject.setSheet(this.sheet);
                        this.bounds[1] = 1;
                        if (shapeType == 5 || this.slide.getModelType() == 3) {
                            this.currentShape = new SolidObject(this.sheet, slideObject, this.bounds[1], null, null);
                            this.currentShape.setIsMasterHolder(true);
                            this.currentShape.setPlaceHolderType(4);
                            if (this.bounds[1] == 100) {
                                this.currentShape.getShapeByPointer().setISheet(this.sheet);
                            }
                            return true;
                        }
                        this.currentShape = new SolidObject(this.sheet, slideObject, this.bounds[1], null, null);
                        this.currentShape.setPositionModify(false);
                        if (this.bounds[1] == 100) {
                            this.currentShape.getShapeByPointer().setISheet(this.sheet);
                        }
                        return false;
                    } else if (shapeType == 20 || shapeType == 21 || shapeType == 22 || shapeType == 24) {
                        if (shapeType == 20)
                            this.bounds[0] = 14;
                        else if (shapeType == 21)
                            this.bounds[0] = 13;
                        else if (shapeType == 22)
                            this.bounds[0] = 0;
                        else if (shapeType == 24)
                            this.bounds[0] = 6;
                    }
                }
            }
            if (this.bounds[0] == 2) {
                int wordArtIndex = this.bounds[1] - 135;
                if (this.bounds[1] == 154)
                    wordArtIndex = 39;
                else if (this.bounds[1] == 155)
                    wordArtIndex = 40;
                else if (this.bounds[1] == 174)
                    wordArtIndex = 19;
                else if (this.bounds[1] == 175)
                    wordArtIndex = 20;
                this.currentShape = new SolidObject(this.sheet, this.bounds[0], new WordArt(null, this.sheet, wordArtIndex), null, null);
            } else if (this.bounds[0] == 7) {
                int textType = 12;
                if (this.applicationType == 2)
                    textType = 14;
                else if (this.applicationType != 1)
                    textType = 13;
                this.currentShape = new SolidObject(this.sheet, new TextObject(this.sheet, textType), this.bounds[1],
                        null, null);
                this.currentShape.setObjectType(this.bounds[0]);
            } else {
                if (this.bounds[1] == 100 && this.bounds[0] == 17) {
                    this.bounds[1] = 75;
                }
                this.currentShape = new SolidObject(this.sheet, this.bounds[0], this.bounds[1], null, null);
                if (this.bounds[1] == 100) {
                    this.currentShape.getShapeByPointer().setISheet(this.sheet);
                }
            }
        } catch (Exception e) {
            FcShapeLayout.logException(e);
            this.currentShape = new SolidObject(this.sheet, 1, 1, null, null);
        }
        return false;
    }

    /**
     * Quicksorts the record lists between the two indexes by the top of their first record.
     */
    private void sortGroups(Object[] listArray, int famalyIndex, int elementCount) {
        if (elementCount <= famalyIndex) {
            return;
        }
        int pivot = this.firstRecordKey(listArray,(famalyIndex + elementCount) / 2);
        int startIndex = famalyIndex;
        int endIndex = elementCount;
        while (startIndex <= endIndex) {
            while (startIndex < elementCount && this.firstRecordKey(listArray,startIndex) < pivot) {
                ++startIndex;
            }
            while (endIndex > famalyIndex && this.firstRecordKey(listArray,endIndex) > pivot) {
                --endIndex;
            }
            if (startIndex <= endIndex) {
                Object tempValue = listArray[startIndex];
                listArray[startIndex] = listArray[endIndex];
                listArray[endIndex] = tempValue;
                ++startIndex;
                --endIndex;
            }
        }
        if (famalyIndex < endIndex) {
            this.sortGroups(listArray, famalyIndex, endIndex);
        }
        if (startIndex < elementCount) {
            this.sortGroups(listArray, startIndex, elementCount);
        }
        return;
    }

    private HtmlWriter readRecordBlock(int recordLengthOffset) throws IOException {
        int end = this.reader.getMark() + recordLengthOffset;
        this.reader.seekRelative(2);
        int type = this.reader.readVarInt();
        int length = this.reader.readInt();
        int remaining = recordLengthOffset - 8;
        ShapeProperties helper = new ShapeProperties();
        helper.reset();
        helper.initDefaults();
        helper.setApplicationType(this.applicationType);
        HtmlWriter writer = new HtmlWriter();
        writer.textData = helper;
        this.firstPass = true;
        boolean dataState = false;
        // each record header takes 8 bytes besides its body
        for (; remaining > 0; remaining -= 8) {
            switch (type) {
                case BODY_CUSTOM_PATH:
                case BODY_TEXT_EXTRA:
                    remaining -= length;
                    writer.left = this.reader.readInt();
                    writer.top = this.reader.readInt();
                    writer.right = this.reader.readInt();
                    writer.bottom = this.reader.readInt();
                    writer.width = writer.right - writer.left;
                    writer.height = writer.bottom - writer.top;
                    break;
                case BODY_LIBRARY:
                    remaining -= length;
                    this.readRecordHeader();
                    dataState = BitFlags.isBitSet(this.bounds[3], 0);
                    boolean customXmlState = BitFlags.isBitSet(this.bounds[3], 1);
                    writer.typeCode = this.bounds[1];
                    writer.shapeId = this.bounds[2];
                    if (dataState) {
                        this.currentObject = new SolidObject(this.sheet, new TextObject(this.sheet, 14),
                                1, null, null);
                        this.currentObject.setFCReadFlag(true);
                        this.currentObject.setObjectID(this.bounds[2]);
                        this.applyLibraryAttributes(this.currentObject, false, false);
                        FcShapeLayout.applyDefaultStyle(this.currentObject);
                        this.currentObject.setFcNeedBool(true);
                        this.currentObject.setFirstPaint(true);
                        break;
                    }
                    if (customXmlState) {
                        BitFlags.isBitSet(this.bounds[3], 6);
                        writer.flagValue = BitFlags.isBitSet(this.bounds[3], 7);
                    }
                    break;
                case BODY_STYLE:
                case RECORD_EMBEDDED:
                    remaining -= length;
                    // When typeCode is 0, the list size gathered by this read sets writer.rowCount.
                    this.readShapeRecord(length, false, helper, null, false);
                    if (writer.typeCode == 0) {
                        int sectionCount = helper.listSize;
                        if (sectionCount > 0) {
                            sectionCount -= 6;
                            writer.rowCount = sectionCount / 4;
                            if (helper.listType == 3 && this.currentObject != null) {
                                this.currentObject.setPlaceHolderType(21);
                            }
                        }
                    }
                    break;
                case BODY_ANIMATION:
                    remaining -= length;
                    writer.textOffset = this.reader.getMark();
                    writer.textLength = length;
                    this.reader.seekRelative(length);
                    break;
                case BODY_LAYOUT:
                    remaining -= length;
                    int sectionEnd = this.reader.getMark() + length;
                    if (!dataState) {
                        writer.propsOffset = this.reader.getMark();
                        writer.propsEnd = writer.propsOffset + length;
                    } else {
                        if (this.layoutInfo == null) {
                            this.layoutInfo = new ShapeAnimationLoader(
                                    this.reader);
                        } else {
                            this.layoutInfo.setReader(this.reader);
                        }
                        if (writer.rowCount > 0) {
                            this.layoutInfo.readAnimationBlock(this.slide, this.docContext,
                                    this.currentObject, this.bounds, length, this.dataList, helper);
                        }
                    }
                    this.reader.skip(sectionEnd);
                    break;
                case BODY_ALIGNMENT:
                    remaining -= length;
                    if (!dataState || this.currentObject == null) {
                        this.reader.seekRelative(length);
                        break;
                    }
                    this.readShapeGeometry(false, null, length, this.currentObject, writer);
                    break;
                default:
                    remaining -= length;
                    this.reader.seekRelative(length);
            }
            this.reader.seekRelative(2);
            type = this.reader.readVarInt();
            length = this.reader.readInt();
        }
        this.reader.skip(end);
        return writer;
    }

    private int firstRecordKey(Object[] holder, int index) {
        ArrayList records = (ArrayList) holder[index];
        if (records.size() > 0) {
            return ((HtmlWriter) records.get(0)).top;
        }
        return 0;
    }

    private String extractEmbeddedFile(int offset, boolean compact) throws IOException {
        this.reader.skip(offset + 4);
        int payloadSize = this.reader.readInt() - 4;
        this.reader.seekRelative(4);
        int startPos = this.reader.getMark();
        int startPage = startPos / 512;
        int startOffset = startPos % 512;
        int pageSpan = (payloadSize + startOffset + 511) / 512;
        int lastPage = startPage + pageSpan - 1;
        if (this.mapData == null || startPage >= 0 && lastPage >= 0
                && startPage < this.mapData.length && lastPage < this.mapData.length) {
            // contiguous pages can be addressed directly in the source file
            if (this.mapData != null
                    && this.mapData[startPage] == this.mapData[lastPage] - pageSpan + 1) {
                if (this.docContext.context.inputFile == null) {
                    return null;
                }
                int fileOffset = this.mapData[startPage] * 512 + 512 + startOffset;
                String originalPath = this.docContext.context.inputFile.getAbsolutePath() + FileConstants.SEPARATOR
                        + fileOffset + FileConstants.SEPARATOR + payloadSize;
                if (compact) {
                    String tempName = BitFlags.getTempPath(".eof");
                    RandomAccessFile source = null;
                    RandomAccessFile target = null;
                    try {
                        source = new RandomAccessFile(this.docContext.context.inputFile, "r");
                        source.seek(fileOffset);
                        target = new RandomAccessFile(tempName, "rw");
                        boolean matched = FileCompare.compareFiles(source, target, payloadSize);
                        source.close();
                        if (matched) {
                            target.close();
                            return tempName;
                        }
                        target.close();
                    } catch (Exception exception) {
                    } finally {
                        if (source != null) {
                            source.close();
                        }
                        if (target != null) {
                            target.close();
                        }
                    }
                    return null;
                }
                String embeddedPath = originalPath + ".ezf";
                return embeddedPath;
            }
            String tempName = BitFlags.getTempPath(".ezf");
            RandomAccessStream stream = BitFlags.openStream(tempName, "rw", false);
            try {
                CommonFiles.copyRange(this.reader, stream, payloadSize);
            } finally {
                stream.close();
            }
            if (compact) {
                return FileCompare.companionName(tempName);
            }
            return tempName;
        }
        return null;
    }

    private static final int SHAPE_COMPLEX_MAGIC = 0xF004;

    private AttrHelper attribs;

    private boolean readShapeRecord(int remaining) throws IOException {
        // Cleared first so that a shape left over from an earlier call is never reused. Only
        // readRecordBlock below can set it.
        currentObject = null;

        reader.seekRelative(2);
        int recInstance = reader.readVarInt();
        int recLen = reader.readInt();
        remaining -= 8;

        if (recInstance != SHAPE_COMPLEX_MAGIC) {
            reader.seekRelative(recLen);
            return false;
        }

        remaining -= recLen;
        HtmlWriter shapeHeader = readRecordBlock(recLen);

        if (shapeHeader.rowCount <= 0) {
            if (currentObject != null) {
                DoorsSheet page = currentObject.getCellObjectSheet();
                int pix = currentObject.getShapePointer();
                if (pix >= 0 && pix != Integer.MAX_VALUE) {
                    page.modifyCellObject(26, pix, null);
                }
                pix = currentObject.getDataPointer();
                if (pix >= 0 && pix != Integer.MAX_VALUE) {
                    page.modifyCellObject(48, pix, null);
                }
                currentObject = null;
            }
            return false;
        }

        ArrayList vec = new ArrayList();
        int rowCount = shapeHeader.rowCount;
        Object[] columnVecs = new Object[rowCount];
        for (int i = 0; i < shapeHeader.rowCount; i++) {
            columnVecs[i] = new ArrayList();
        }

        ArrayList<HtmlWriter> verticalCells = new ArrayList<>();
        ArrayList<HtmlWriter> horizontalCells = new ArrayList<>();
        ArrayList<HtmlWriter> diagonalCells = new ArrayList<>();

        Worksheet mapper = null;
        SpreadsheetBook cellId;

        DoorsWorkbook bookHandle = sheet.getParent();
        cellId = bookHandle.getDocumentInfo();
        if (cellId == null) {
            cellId = (SpreadsheetBook) ClassFactory.newInstance("emo.ss1.WorkBook", bookHandle);
            bookHandle.setDocumentInfo(cellId);
        }

        mapper = cellId.addFTSheet();
        DoorsSheet ftSheet = mapper.getAuxSheet();
        int sheetId = mapper.getID();
        Table qualId = TableFactory.createTable();
        qualId.setStartRow(0);
        qualId.setStartCol(0);
        qualId.setSheetID(sheetId);
        int sessionId = sheet.setCellObject(89, qualId);

        if (currentObject != null) {
            this.docContext.init(true, ftSheet, (TextObject) currentObject.getDataByPointer());
        }

        // sorted, distinct column edges of all cells
        IntList keys = new IntList();

        do {
            reader.seekRelative(2);
            recInstance = reader.readVarInt();

            recLen = reader.readInt();
            remaining -= 8;

            if (recInstance == SHAPE_COMPLEX_MAGIC) {
                remaining -= recLen;
                HtmlWriter spTableDcgMA = readRecordBlock(recLen);
                if (spTableDcgMA != null) {
                    vec.add(spTableDcgMA);
                    if (spTableDcgMA.typeCode != 1) {
                        // kind 20 is a border line: zero width is vertical, zero height is horizontal
                        if (spTableDcgMA.typeCode == 20) {
                            if (spTableDcgMA.width == 0) {
                                verticalCells.add(spTableDcgMA);
                            } else if (spTableDcgMA.height == 0) {
                                horizontalCells.add(spTableDcgMA);
                            } else {
                                diagonalCells.add(spTableDcgMA);
                            }
                        }
                    } else {
                        insertIntoGroups(columnVecs, spTableDcgMA);
                        addSortedEntry(keys, spTableDcgMA.left);
                        addSortedEntry(keys, spTableDcgMA.right);
                    }
                }
            } else {
                reader.seekRelative(recLen);
                break;
            }
        } while (remaining > 0);

        SharedAttrLib shareAttLib;

        if (currentObject != null) {
            shareAttLib = currentObject.getShareAttLib();
            int curRow = currentObject.getTextAttRow();

            int newTxtAttLib = currentObject.getTextAttLib();
            newTxtAttLib = TextAttrUtil.setWordWrap(shareAttLib, curRow, newTxtAttLib, true);
            newTxtAttLib = TextAttrUtil.setAutoFit(shareAttLib, curRow, newTxtAttLib, true);
            newTxtAttLib = TextAttrUtil.setVerticalText(shareAttLib, curRow, newTxtAttLib, false);
            newTxtAttLib = TextAttrUtil.setFontScale(shareAttLib, curRow, newTxtAttLib, 1.0f);
            newTxtAttLib = TextAttrUtil.setLineSpacingScale(shareAttLib, curRow, newTxtAttLib, 1.0f);
            newTxtAttLib = TextAttrUtil.setCharSpacingScale(shareAttLib, curRow, newTxtAttLib, 1.0f);
            newTxtAttLib = TextAttrUtil.setWidthScale(shareAttLib, curRow, newTxtAttLib, 1.0f);

            currentObject.setPGFreeTable(true);
            currentObject.setTextAttLib(newTxtAttLib);

            int newFillAttLib = currentObject.getFillAttLib();
            newFillAttLib = FillPaintKit.setFillOn(shareAttLib, currentObject.getFillAttRow(), newFillAttLib, false);
            currentObject.setFillAttLib(newFillAttLib);

            int lineAttRow = currentObject.getLineOtherLib();
            lineAttRow = FillPaintKit.setFillOn(shareAttLib, currentObject.getFillAttRow(), lineAttRow, false);
            currentObject.setLineOtherLib(lineAttRow);
        } else {
            vec.clear();
            verticalCells.clear();
            horizontalCells.clear();
            diagonalCells.clear();
            sheet.delCellObject(89, sessionId);
            return false;
        }

        Vector<BasicRange> vectorA = new Vector<>();

        CellAttrSource libSet = cellId.getLibSet();

        int edgeVector = columnVecs.length;
        edgeVector++;

        int[] rowEdges = new int[edgeVector];
        edgeVector--;

        // top edge of each row is the smallest top of its cells
        for (int j = 0; j < edgeVector; j++) {
            ArrayList vector = (ArrayList) columnVecs[j];
            if (vector.size() <= 0) {
                vec.clear();
                verticalCells.clear();
                horizontalCells.clear();
                diagonalCells.clear();
                sheet.delCellObject(89, sessionId);
                return false;
            }

            rowEdges[j] = ((HtmlWriter) vector.get(0)).top;

            int k = vector.size();
            for (int m = 0; m < k; m++) {
                if (rowEdges[j] > ((HtmlWriter) vector.get(m)).top) {
                    rowEdges[j] = ((HtmlWriter) vector.get(m)).top;
                }
            }
        }

        rowEdges[edgeVector] = ((HtmlWriter) ((ArrayList) columnVecs[rowCount - 1]).get(0)).bottom;

        float factX = shapeHeader.scaledWidth / shapeHeader.width;

        float factY = shapeHeader.scaledHeight / shapeHeader.height;

        for (int m = 0; m < rowCount; m++) {
            mapper.setRowExtAttrIndex(m, 16269, 1);
            mapper.setRowExtAttrIndex(m, 16260,
                    (int) (TableUtils.truncateToPrecision((rowEdges[m + 1] - rowEdges[m]) / ScaleFactors.UNIT_SCALE) * 1000.0F * factY));
        }

        int[] colEdges = keys.toArray();

        int com = colEdges.length - 1;
        com++;
        mapper.setCell(rowCount, com, null, 1024);
        com--;

        qualId.setEndRow(rowCount - 1);
        qualId.setEndCol(com);

        for (int i = 0; i < com; i++) {
            mapper.setColExtAttrIndex(i, 16263,
                    (int) (TableUtils.truncateToPrecision((colEdges[i + 1] - colEdges[i]) / ScaleFactors.UNIT_SCALE) * 1000.0F * factX));
        }

        DCellAttr attr = new DCellAttr();
        attr.clear();
        attr.setBorderLineType(1, -2);
        attr.setBorderLineType(2, -2);
        attr.setBorderLineType(3, -2);
        attr.setBorderLineType(4, -2);
        attr.setBorderLineType(5, -2);
        attr.setBorderLineType(6, -2);

        mapper.setAttrIndex(libSet.getAttrIndex(attr));
        ftSheet.setDoorsUnit(203, 18, 0);
        ftSheet.setDoorsUnit(203, 19, ColorUtil.BORDER_COLOR.getRGB());
        ftSheet.setDoorsUnit(203, 20, 0.50f);
        ftSheet.setDoorsUnit(203, 21, 0);
        ftSheet.setDoorsUnit(203, 22, ColorUtil.BORDER_COLOR.getRGB());
        ftSheet.setDoorsUnit(203, 23, 0.50f);

        int im = -1;
        for (int row = 0; row < rowCount; row++) {
            ArrayList vector = (ArrayList) columnVecs[row];
            int numL = vector.size();
            int spTableDcgMB = 0;
            // the column after the last edge is a hidden extra column
            for (int col = 0; col <= com; col++) {
                CellModel ec = (CellModel) ClassFactory.newInstance("emo.ss1.Cell");
                int spTableDcgFP;
                int targetCol;

                if (col == com) {
                    mapper.setCell(row, com, ec, 1024);
                    this.docContext.newParagraph();
                    spTableDcgFP = this.docContext.currentIndex();
                    targetCol = com;
                } else {
                    mapper.setCellForRead(row, col, ec);

                    boolean merge = false;
                    int nr = vectorA.size();
                    for (int m = 0; m < nr; m++) {
                        BasicRange mr = vectorA.elementAt(m);
                        if (row >= mr.getStartRow() && row <= mr.getEndRow() && col >= mr.getStartColumn() && col <= mr.getEndColumn()) {
                            im = mapper.getAttrIndex(mr.getStartRow(), mr.getStartColumn());
                            merge = true;
                            break;
                        }
                    }

                    HtmlWriter spTableDcgMT = null;
                    if (!merge && spTableDcgMB < numL) {
                        HtmlWriter spTableDcgVG = (HtmlWriter) vector.get(spTableDcgMB);
                        if (spTableDcgVG.left == colEdges[col]) {
                            spTableDcgMB++;
                            spTableDcgMT = spTableDcgVG;
                        }
                    }

                    if (spTableDcgMT == null) {
                        mapper.setAttrIndex(row, col, im, 1024);
                        targetCol = col;
                        im = -1;
                        spTableDcgFP = -1;
                    } else {
                        if (spTableDcgMT.textOffset != -1) {
                            reader.skip(spTableDcgMT.textOffset);
                            this.docContext.readText(spTableDcgMT.textLength);
                            spTableDcgMT.textIndex = this.docContext.currentIndex();
                        }

                        spTableDcgFP = spTableDcgMT.textIndex;

                        // number of further rows the cell spans
                        int rowSpan = 0;
                        int tempH = spTableDcgMT.height;
                        if (tempH > rowEdges[row + 1] - rowEdges[row]) {
                            for (int r = row; r < rowCount; r++) {
                                tempH -= rowEdges[r + 1] - rowEdges[r];
                                rowSpan++;
                                if (tempH <= 0) {
                                    rowSpan--;
                                    break;
                                }
                            }
                        }

                        // number of further columns the cell spans
                        int colSpan = 0;
                        targetCol = 0;
                        while (targetCol < com && spTableDcgMT.left != colEdges[targetCol]) {
                            targetCol++;
                        }
                        if (targetCol < com) {
                            int tempV = spTableDcgMT.width;
                            if (tempV > colEdges[targetCol + 1] - colEdges[targetCol]) {
                                for (int c = targetCol; c < com; c++) {
                                    tempV -= colEdges[c + 1] - colEdges[c];
                                    colSpan++;
                                    if (tempV <= 0) {
                                        colSpan--;
                                        break;
                                    }
                                }
                            }
                        } else {
                            targetCol = col;
                        }

                        attr.clear();

                        if (rowSpan != 0 || colSpan != 0) {
                            BasicRange mr = new BasicRange(row, targetCol, rowSpan + row, colSpan + targetCol);

                            vectorA.add(mr);

                            attr.setMerge = true;
                            attr.isMerge = true;
                        }

                        this.applyCellAttributes(attr, spTableDcgMT, mapper, row, targetCol, shareAttLib, factX);
                        this.applyBorderAttrs(attr, this.findMatchingCell(verticalCells, spTableDcgMT, 1), 1);
                        this.applyBorderAttrs(attr, this.findMatchingCell(horizontalCells, spTableDcgMT, 2), 2);
                        this.applyBorderAttrs(attr, this.findMatchingCell(verticalCells, spTableDcgMT, 3), 3);
                        this.applyBorderAttrs(attr, this.findMatchingCell(horizontalCells, spTableDcgMT, 4), 4);
                        this.applyBorderAttrs(attr, this.findMatchingCell(diagonalCells, spTableDcgMT, 5), 5);
                        this.applyBorderAttrs(attr, this.findMatchingCell(diagonalCells, spTableDcgMT, 6), 6);
                        int attrIndex = libSet.getAttrIndex(attr);
                        mapper.setAttrIndex(row, targetCol, attrIndex, 1024);
                    }
                }

                if (spTableDcgFP != -1) {
                    mapper.setExtAttrIndex(row, targetCol, 32708, spTableDcgFP);
                }
            }
        }

        this.docContext.finishTable(sessionId);
        mapper.setMergeVector(vectorA);

        TableUtils.registerTable(this.docContext.container, qualId);

        for (int i = 0; i < rowCount; i++) {
            ArrayList vector = (ArrayList) columnVecs[i];
            int k = vector.size();
            for (int row = 0; row < k; row++) {
                HtmlWriter spTableDcgMT = (HtmlWriter) vector.get(row);
                if (spTableDcgMT.propsOffset != -1) {
                    reader.skip(spTableDcgMT.propsOffset);
                    ShapeKindCheck.readRecordHeader(reader, this.docContext.headerReader.header);
                    int[] iArr = this.docContext.headerReader.header;
                    if (iArr[1] == 5000) {
                        ShapeKindCheck.readRecordHeader(reader, iArr);
                        iArr = this.docContext.headerReader.header;
                        if (iArr[1] == 5002) {
                            ShapeKindCheck.readRecordHeader(reader, iArr);
                            iArr = this.docContext.headerReader.header;
                            if (iArr[1] == 4026) {
                                reader.seekRelative(iArr[2]);
                                ShapeKindCheck.readRecordHeader(reader, this.docContext.headerReader.header);
                                iArr = this.docContext.headerReader.header;
                                if (iArr[1] == 5003) {
                                    this.docContext.readStyleRecord();
                                }
                            }
                        }
                    }

                    reader.skip(spTableDcgMT.propsEnd);
                }

                if (spTableDcgMT.textOffset != -1) {
                    this.docContext.setTargetElement((ComposeElement) ftSheet.getCellObjectForFC(23, spTableDcgMT.textIndex));

                    reader.skip(spTableDcgMT.textOffset);
                    this.readPlaceholderRecord(spTableDcgMT.textOffset + spTableDcgMT.textLength, null);
                }
            }
        }

        TableAttr tableAttr = qualId.getTableAttr();
        if (tableAttr == null) {
            tableAttr = qualId.createTableAttr();
        }
        tableAttr.setAutoFormat(false);
        qualId.setTableAttr(tableAttr);

        this.slide.addObject4FC(currentObject);

        int modType = this.slide.getModelType();
        if (modType == 0 || modType == 3 || modType == 1 || modType == 2) {
            currentObject.setTemplateObj(true);
        }

        vec.clear();
        verticalCells.clear();
        horizontalCells.clear();
        diagonalCells.clear();

        this.shapeTable.putShape(shapeHeader.shapeId, currentObject);

        return true;
    }

    private void restoreSelection() throws IOException {

        int selectedNumber = reader.readInt();
        reader.seekRelative(4);

        int index;
        int i;
        ShapeObject currentObject = null;
        for (i = 0; i < selectedNumber; i++) {
            index = reader.readInt();
            currentObject = shapeTable.getShape(index);
            if (currentObject != null) {
                currentObject.setSelected(null, true);
                if (currentObject.getObjectType() == 3) {
                    ApplicationChart chart = (ApplicationChart) currentObject.getDataByPointer();
                    chart.setSelected(true);
                }
            }
        }
    }

    private String readFormula(int startMark, int fmark) throws IOException {
        int l = reader2.getMark();
        short extIndex = reader2.readShort();
        reader2.seekRelative(4);

        String formula = null;
        SheetFormula f = null;

        try {
            f = cacheContext.cellReader.getNameFormula(extIndex);
            if (f == null) {
                reader2.skip(l + 6);
            }

            if (f != null) {
                formula = sheetContext.revert(f, 0, 0);

                if ("=null".equals(formula) || "=*REF!".equals(formula)) {
                    formula = null;
                }
            }
        } catch (Exception e) {
            // a formula that cannot be reverted is treated as absent
        } finally {
            if (extIndex != -1 && fmark != -1) {
                reader2.skip(fmark + startMark);
            }
        }

        return formula;
    }

    /**
     * Returns the placeholder type (the byte after the 4-byte position) of the first 3011 record, or
     * -1 if there is none. The reader is always moved back to where the search began.
     */
    private int findShapePointer(int remaining) throws IOException {

        int l = reader.getMark();
        while (remaining > 0) {
            int i = reader.readVarInt();
            int recType = reader.readVarInt();
            int recLen = reader.readInt();
            remaining -= 8;
            if (recType == 3011) {
                reader.seekRelative(4);
                // the placeholder type byte after the 4-byte position (ShapeAnimationLoader reads it the same way)
                int pos = reader.readUByte();
                reader.skip(l);

                return pos;
            } else if ((i & 0xf) == 0x0f) {
                // container record: continue with its children
            } else {
                remaining -= recLen;
                reader.seekRelative(recLen);
            }
        }
        reader.skip(l);
        return -1;
    }

    private HtmlWriter findMatchingCell(ArrayList<HtmlWriter> vec, HtmlWriter tableCell, int flag) {
        int count = vec.size();
        HtmlWriter cell = null;

        for (int i = 0; i < count; i++) {
            cell = vec.get(i);

            if (flag == 1) {
                if (tableCell.left == cell.left && tableCell.top >= cell.top && tableCell.bottom <= cell.bottom) {
                    return cell;
                }
            } else if (flag == 2) {
                if (tableCell.top == cell.top && tableCell.left >= cell.left && tableCell.right <= cell.right) {
                    return cell;
                }
            } else if (flag == 3) {
                if (tableCell.right == cell.left && tableCell.top >= cell.top && tableCell.bottom <= cell.bottom) {
                    return cell;
                }
            } else if (flag == 4) {
                if (tableCell.bottom == cell.top && tableCell.left >= cell.left && tableCell.right <= cell.right) {
                    return cell;
                }
            } else if (flag == 5) {
                if (!cell.flagValue && tableCell.left == cell.left && tableCell.right == cell.right && tableCell.top == cell.top && tableCell.bottom == cell.bottom) {
                    return cell;
                }
            } else if (flag == 6) {
                if (cell.flagValue && tableCell.left == cell.left && tableCell.right == cell.right && tableCell.top == cell.top && tableCell.bottom == cell.bottom) {
                    return cell;
                }
            }
        }
        return null;
    }

    /**
     * The text level of a placeholder's text from its placeholder type and its text type (the
     * text header's: 0 title, 1 body, 4 other, 5 centre body, 6 centre title, 7 half body, 8
     * quarter body). Types 19 and 49 depend only on the text type: 1 gives 2, 7 gives 5, 8 gives
     * 6, anything else 4. Unlisted types fall back on the text type too, but there 0 gives 1.
     */
    private static int getTextLevel(int placeholderType, int textType) {
        switch (placeholderType) {

            case 1:
            case 2:
                return 2;
            case 3:
                return 1;
            case 5:
            case 42:
                return 3;
            case 10:
                return 1;
            case 12:
                return 3;
            case 13:
            case 14:
            case 17:
            case 18:
                return 2;
            case 15:
            case 16:
                return 1;
            case 49:
            case 19:
                switch (textType) {
                    case 1:
                        return 2;
                    case 7:
                        return 5;
                    case 8:
                        return 6;
                    default:
                        return 4;
                }
        }

        switch (textType) {
            case 0:
                return 1;
            case 1:
                return 2;
            default:
                return 4;
        }
    }

    private void restorePictureValues(byte[] buffer) {
        ByteArrayInputStream bais = null;
        ObjectInputStream ois = null;
        try {
            bais = new ByteArrayInputStream(buffer);
            ois = new ObjectInputStream(bais) {
                @Override
                protected Class<?> resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException {
                    String name = desc.getName();
                    if (!String[].class.getName().equals(name) && !String.class.getName().equals(name)) {
                        throw new InvalidClassException(name, "Unexpected class in picture values");
                    }
                    return super.resolveClass(desc);
                }

                @Override
                protected Class<?> resolveProxyClass(String[] interfaces) throws IOException, ClassNotFoundException {
                    throw new InvalidClassException("Unexpected proxy class in picture values");
                }
            };
            Object obj = ois.readObject();
            if (obj instanceof String[]) {
                String[] value = (String[]) obj;
                currentShape.setPictureCustomValue(value);
            }
        } catch (Exception e) {
        } finally {
            try {
                if (bais != null) {
                    bais.close();
                }
                if (ois != null) {
                    ois.close();
                }
            } catch (IOException e) {
            }
        }
    }

    /**
     * The text style of a placeholder's text from its placeholder type and its text type (see
     * getTextLevel). Types 19 and 49 return the text type as given. Unlisted types narrow it to 0,
     * 1 or 4.
     */
    private static int getTextStyle(int placeholderType, int textType) {
        switch (placeholderType) {
            case 3:
                return 6;
            case 10:
                return 5;
            case 12:
            case 42:
                return 2;
            case 13:
            case 17:
                return 0;
            case 14:
            case 18:
                return 1;
            case 15:
                return 6;
            case 16:
                return 5;
            case 49:
            case 19:
                return textType;
        }

        switch (textType) {
            case 0:
                return 0;
            case 1:
                return 1;
            default:
                return 4;
        }
    }

    private int nextValue(int offset) {
        if (commonObject != null && commonObject.size() > 0) {
            int v = commonObject.get(anchorFlags);
            if (offset >= v) {
                anchorFlags++;
                return (Integer) dataSource.get(v);
            }
        }
        return -1;
    }

    private void setObjectBounds(ShapeObject obj, float left, float top, float right, float bottom) {
        float[] fs;

        if (sheetContext == null) {
            return;
        }
        fs = SheetUtils.getVisibleRangeBounds(sheetContext, left, top);
        obj.setStartRow((int) fs[0]);
        obj.setStartColumn((int) fs[1]);
        obj.setStartCellHorScale(fs[2]);
        obj.setStartCellVerScale(fs[3]);

        fs = SheetUtils.getVisibleRangeBounds(sheetContext, right, bottom);
        obj.setEndRow((int) fs[0]);
        obj.setEndColumn((int) fs[1]);
        obj.setEndCellHorScale(fs[2]);
        obj.setEndCellVerScale(fs[3]);
    }

    private void applyStyleFormats(ShapeObject shape, StyleRef styleRef, ShapeProperties fills, boolean isShape) {
        if (styleRef == null)
            return;

        byte fillIndex = styleRef.getFillIndex();
        byte lineIndex = styleRef.getLineIndex();

        if (fills != null) {
            if (fillIndex == 1 && fills.fillStyle == -1 && isShape && styleRef.hasFillFlag()) {
                fillIndex = 2;
            } else if (fillIndex == 1 && fills.fillStyle == -1 && isShape && shape.getShapeType() == 20) {
                fillIndex = 2;
            }
            // For a Word 2003 file (FibRgFcLcb count 164), unset fill and line indices of 1 are
            // both raised to 2. For other versions, only shapes with the fill flag or shape type
            // 20 are raised, and only for fill.
            if (shapeTable.header.fcLcbCount == 164) {
                if (fillIndex == 1 && fills.fillStyle == -1) {
                    fillIndex = 2;
                } else if (fills.fillStyle != -1) {
                    fillIndex = (byte) fills.fillStyle;
                }
                if (lineIndex == 1 && fills.lineStyle == -1) {
                    lineIndex = 2;
                } else if (fills.lineStyle != -1) {
                    lineIndex = (byte) fills.lineStyle;
                }
            } else {
                if (fills.fillStyle != -1) {
                    fillIndex = (byte) fills.fillStyle;
                }
                if (fills.lineStyle != -1) {
                    lineIndex = (byte) fills.lineStyle;
                }
            }
        }

        int value = 10;
        short[] other = FcShapeLayout.extendOthers(shape, value);

        if (fills != null && fills.fillRef > 0) {
            other = FcShapeLayout.insertFormulaOp(other, 16297, fills.fillRef - 1);
        } else {
            other = FcShapeLayout.insertFormulaOp(other, 16297, -1);
        }

        if (fills != null && fills.lineRef > 0) {
            other = FcShapeLayout.insertFormulaOp(other, 16299, fills.lineRef - 1);
        } else {
            other = FcShapeLayout.insertFormulaOp(other, 16299, -1);
        }

        other = FcShapeLayout.insertFormulaOp(other, 16298, fillIndex);
        other = FcShapeLayout.insertFormulaOp(other, 16300, lineIndex);

        if (lineIndex == 0 || lineIndex == 1)
            other = FcShapeLayout.applyFormulaFlag(other, 16301, false);
        else
            other = FcShapeLayout.applyFormulaFlag(other, 16301, true);


        other = FcShapeLayout.insertFormulaOp(other, 16306, styleRef.getDashStyle());
        other = FcShapeLayout.applyFormulaFlag(other, 16302, styleRef.hasLineFlag());

        if (fills != null && styleRef.isBelowText())
            fills.outlineFlag = true;
        byte outlineType = styleRef.getOutlineType();
        if (outlineType == 0) {
            other = FcShapeLayout.insertFormulaOp(other, 16305, 0);
        } else {
            switch (outlineType) {
                case 0x01:
                    other = FcShapeLayout.insertFormulaOp(other, 16305, 3);
                    break;
                case 0x02:
                    other = FcShapeLayout.insertFormulaOp(other, 16305, 0);
                    break;
                case 0x03:
                    int outlineValue = 5;
                    if (fills != null && fills.outlineFlag)
                        outlineValue = 4;
                    if (fills != null && fills.clearLineFlag && styleRef.hasLineFlag()) {
                        outlineValue = 6;
                        other = FcShapeLayout.applyFormulaFlag(other, 16302, false);
                    }
                    other = FcShapeLayout.insertFormulaOp(other, 16305, shape.getObjectType() < 20000 || !shape.isSeal() ? outlineValue : 5);
                    break;
                case 0x04:
                    other = FcShapeLayout.insertFormulaOp(other, 16305, 1);
                    break;
                case 0x05:
                    other = FcShapeLayout.insertFormulaOp(other, 16305, 2);
                    break;
                default:
                    other = FcShapeLayout.insertFormulaOp(other, 16305, 5);
                    break;
            }
        }

        int id = shapeTable.header.fcLcbCount;
        boolean b = id == 164 || id == 108;
        if (b)
            other = FcShapeLayout.applyFormulaFlag(other, 16304, true);
        else
            other = FcShapeLayout.applyFormulaFlag(other, 16304, false);

        other = FcShapeLayout.applyFormulaFlag(other, 16303, true);

        FcShapeLayout.setOthers2(shape, other);

        if (fills != null) {
            shape.setTableLayout(fills.tableLayout);
            shape.setAllowOverlap(fills.allowOverlap);
            int m = 4;
            other = FcShapeLayout.extendOthers(shape, m);
            float unit = Units.scale;
            // 环绕距离以 EMU 为单位，换算为磅后再乘以缩放比例
            value = 16309;
            other = FcShapeLayout.scaleFormula(other, value, fills.wrapLeft / 12700.0F * unit);
            value = 16310;
            other = FcShapeLayout.scaleFormula(other, value, fills.wrapRight / 12700.0F * unit);
            value = 16307;
            other = FcShapeLayout.scaleFormula(other, value, fills.wrapTop / 12700.0F * unit);
            value = 16308;
            other = FcShapeLayout.scaleFormula(other, value, fills.wrapBottom / 12700.0F * unit);
            FcShapeLayout.setOthers2(shape, other);
        }
    }

    private boolean hasHiddenOption() throws IOException {
        int mark = reader.getMark();
        reader.seekRelative(2);
        int type = reader.readVarInt();
        boolean isHiddenFlag = false;
        int retrieveSize = reader.readInt();
        if (type == 61444) {
            while (retrieveSize > 0) {
                int pid = reader.readVarInt();
                int value = reader.readVarInt();
                int size = reader.readInt();
                retrieveSize = retrieveSize - 8;
                // 在属性表中查找 927/928 属性
                if (value == 61730) {
                    int info = (pid & 0xfff0) >> 4;
                    for (int i = 0; i < info; i++) {
                        value = reader.readVarInt();
                        value = value & 0x3fff;
                        if (value == 927 || value == 928) {
                            isHiddenFlag = true;
                            break;
                        } else {
                            reader.seekRelative(4);
                        }
                    }
                    break;
                }
                //不是容器记录时跳过记录内容
                if ((pid & 0x000F) != 15) {
                    retrieveSize -= size;
                    reader.seekRelative(size);

                }
            }
        }
        reader.skip(mark);
        return isHiddenFlag;
    }

    private void applyShapeProperties(boolean rotateFlag, boolean vml, boolean withPrv, ShapeBounds shapeBounds,
                                      ShapeProperties fill, boolean am) throws IOException {
        if (rotateFlag && !vml) {
            if (!withPrv && applicationType == 1) {
                shapeBounds.rotation = fill.rotation;
            } else if (fill.rotation >= 45 && fill.rotation < 135 || fill.rotation >= 225 && fill.rotation < 315) {
                float[] ret = FcShapeLayout.rotateBounds(new float[]{shapeBounds.x1, shapeBounds.y1,
                        shapeBounds.x2, shapeBounds.y2});
                shapeBounds.x1 = ret[0];
                shapeBounds.y1 = ret[1];
                shapeBounds.x2 = ret[2];
                shapeBounds.y2 = ret[3];
            }
        }

        if (currentShape == null)
            return;

        if (applicationType == 1) {
            int wpAtom = reader.readVarInt();
            if (wpAtom == 438 && bounds[0] != 2) {
                ShapeEditor data = currentShape.getDataByPointer();
                if (am) {
                    TextObject to = null;
                    data = currentShape.getDataByPointer();
                    if (data != null && data.getContentType() == 7) {
                        to = (TextObject) data;
                    }
                    if (to == null) {
                        int pointer = currentShape.getDataPointer();
                        if (pointer >= 0 && pointer != Integer.MAX_VALUE)
                            sheet.modifyCellObject(48, pointer, null);

                        to = new TextObject(sheet, 12);
                        currentShape.setDataByPointer(to);
                    }
                    // 读取图形中的文本
                    readTextRecord(to, reader.readVarInt());
                    int shapeType = currentShape.getShapeType();
                    if (shapeType == 75 || shapeType == 201) {
                        currentShape.setShapeType(1);
                    }
                    if (dataSize == 7) {
                        SharedAttrLib obj2 = sheet.getParent().getSharedAttrLib();
                        currentShape.setFillAttLib(FillPaintKit.setSolidColor(obj2, currentShape.getFillAttRow(),
                                currentShape.getFillAttLib(), ColorUtil.getColor(236, 233, 216)));
                        currentShape.setShadowAttLib(CharAttrHelper.setShadowAttr(obj2, currentShape.getShadowAttRow(),
                                currentShape.getShadowAttLib(), true, 13, -1, -1, -1, Color.LIGHT_GRAY, -1));
                        currentShape.setLineOtherLib(FillPaintKit.setFillOn(obj2, currentShape.getFillAttRow(), currentShape.getLineOtherLib(), false));
                    }
                } else {
                    skipRecord(reader.readVarInt());
                }
            } else {
                if (wpAtom != 438) {
                    reader.skip(reader.getMark() - 2);
                } else {
                    skipRecord(reader.readVarInt());
                }
            }
            if (currentShape.getObjectType() == 3) {
                try {
                    SheetLoader oi = new SheetLoader(reader2, sheetContext, sheet, chartIndex, 0);
                    oi.bindSheet(cacheContext);
                    oi.read();
                    if (!dirty) {
                        ((SSShapeObjectManager) sheetContext.getShapeModel()).addObjectWithEdit(currentShape, false);
                    } else {
                        applicationChart.getShapeModel().addObjectWithUndo(currentShape, false);
                    }
                    int offset = oi.getOffsetMark();
                    if (offset != -1) {
                        int cur = reader2.getMark();
                        ShapeLoader sw = new ShapeLoader();
                        reader2.skip(offset);
                        sw.init(cacheContext, reader2, BitFlags.openRandomFile(new File(BitFlags.getTempFilePath("xlschartshape.data")), "rw", false));
                        sw.apply(sheetContext, cacheContext.backColors, exportState, true, (ApplicationChart) currentShape.getDataByPointer());
                        reader2.skip(cur);
                    }
                } catch (Exception fce) {
                    ErrorLogger.writeException(fce);
                    currentShape.changeType(201, false);
                }
            }

        } else if (applicationType == 2 && !am) {
            int type = currentShape.getPlaceHolderType();
            if ((type == 13 || type == 14 || type == 17 || type == 18 || type == 16 || type == 15) && currentShape.getDataByPointer() instanceof TextObject) {
                currentShape.setDataByPointer(null);
                currentShape.setPlaceHolderType(-1);
            }
        }
        //图形自身旋转的角度如果在45~135和225-315之间，按90或270度进行计算，保证图形中心点长宽不变
        float rotateAngle;
        float[] rotates;
        if (!rotateFlag) {
            rotateAngle = currentShape.getRotateAngle();
            rotates = null;
            if (rotateAngle >= 45 && rotateAngle < 135 || rotateAngle >= 225 && rotateAngle < 315) {
                float x = currentShape.getX();
                float y = currentShape.getY();
                rotates = FcShapeLayout.rotateBounds(new float[]{x, y, x + currentShape.getWidth(),
                        y + currentShape.getHeight()});
                if (applicationType == 3) {
                    currentShape.setStartEnd(rotates[0], rotates[1], rotates[2], rotates[3], true);
                }
                else if (applicationType == 1 && withPrv) {
                    setObjectBounds(currentShape, rotates[0], rotates[1], rotates[2], rotates[3]);
                    currentShape.setStartEnd(rotates[0], rotates[1], rotates[2], rotates[3], true);
                }
                else if (applicationType == 2) {
                    currentShape.setStartEnd(rotates[0], rotates[1], rotates[2], rotates[3], true);
                }
            }
            if (fill.notSelectable) {
                currentShape.setCanSelect(false);
            }
            if (bounds[1] != 0x14 && bounds[1] != 0) {
                if (bounds[1] >= 32 && bounds[1] <= 40 && fill != null) {
                    if (rotates == null) {
                        float x = currentShape.getX();
                        float y = currentShape.getY();
                        rotates = new float[]{x, y, x + currentShape.getWidth(), y + currentShape.getHeight()};
                    }
                    applyConnectorLine(bounds[1], rotates, fill.adjustValues, withPrv);
                    fill.adjustValues = null;
                } else if (bounds[1] == 0x13 && fill != null) {
                    if (!withPrv && applicationType == 1) {
                        int[] paras = {-1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, 0, 0};//0-9 弧线数据; 10 arcStart; 11 arcEnd; 12 水平翻转; 13 垂直翻转
                        if (fill.arcData != null)
                            System.arraycopy(fill.arcData, 0, paras, 0, 10);

                        paras[10] = fill.arcStart;
                        paras[11] = fill.arcEnd;
                        paras[12] = BitFlags.isBitSet(bounds[3], 6) ? 1 : 0;
                        paras[13] = BitFlags.isBitSet(bounds[3], 7) ? 1 : 0;
                        if (cacheContext != null) {
                            if (cacheContext.drawingManager.arcData == null)
                                cacheContext.drawingManager.arcData = new HashMap<>();
                            cacheContext.drawingManager.arcData.put(currentShape.getObjectID(), paras);
                        }
                    } else {
                        Arc arc = (Arc) currentShape.getShapeByPointer();
                        if (fill.arcData != null) {
                            fill.applyArcData(currentShape);
                        } else {
                            float x = currentShape.getX();
                            float y2 = currentShape.getY2();
                            float width = currentShape.getWidth();
                            float height = currentShape.getHeight();
                            arc.setOvalData(width * 2, height * 2, x, y2);
                            arc.setMorphPoint(new com.android.java.awt.geom.Point2D.Float(x, y2 - height), 0);
                            arc.setMorphPoint(new com.android.java.awt.geom.Point2D.Float(x + width, y2), 1);
                        }
                        arc.initData(currentShape, 0x13);
                        boolean hFlip = BitFlags.isBitSet(bounds[3], 6);
                        boolean vFlip = BitFlags.isBitSet(bounds[3], 7);
                        if (hFlip || vFlip) {
                            arc.flip(hFlip, vFlip);
                            if (hFlip) currentShape.setHorizontalFlip(true);
                            if (vFlip) currentShape.setVerticalFlip(true);
                        }
                    }
                }
            } else {
                Line liner = (Line) currentShape.getShapeByPointer();
                if ((withPrv || applicationType != 1) && (bounds[1] == 0x14 || liner.getPointsList() == null)) {
                    liner.setLineType(3);
                    liner.redressList();
                }
                if (bounds[1] == 0 && fill.inkMark) {
                    liner.setIsInkMark(true);
                    currentShape.setLineAttLib(BorderAttrHelper.setLineAttr(sheet.getParent().getSharedAttrLib(), currentShape.getLineAttRow(), currentShape.getLineAttLib(), 1));
                }
            }
        }
    }

    private int[] readIntArray() throws IOException {
        int len = reader.readVarInt();
        if (len < 0 || len > Integer.MAX_VALUE / 2) {
            throw new IOException("Invalid array length: " + len);
        }
        len *= 2;
        reader.seekRelative(2);
        int type = reader.readVarInt();
        if (type == 0x0000FFF0) type = 4;
        int[] im = new int[Math.min(len, 1024)];

        if (type == 4) {
            for (int i = 0; i < len; i++) {
                if (i == im.length) {
                    im = Arrays.copyOf(im, nextCapacity(im.length, len));
                }
                im[i] = reader.readVarInt();
            }
        } else {
            for (int i = 0; i < len; i++) {
                if (i == im.length) {
                    im = Arrays.copyOf(im, nextCapacity(im.length, len));
                }
                im[i] = reader.readInt();
            }
        }
        return im;
    }

    private static int nextCapacity(int current, int total) {
        return current >= total - current ? total : current * 2;
    }

    private void skipRecord(int type) throws IOException {
        int localStartPos = reader.getMark();
        reader.seekRelative(10);
        int len = reader.readVarInt();
        int cbExtra = reader.readVarInt();
        reader.skip(localStartPos + type);
        if (len > 0) {
            int hasLight = reader.readByte() & 0xFF;
            int max = 0;
            if (hasLight == 1) {
                max = 8222;
            } else {
                max = 8224;
            }
            if (len > max) {
                reader.skip(reader.getMark() - 1);
                len *= hasLight + 1;
                while (len > max) {
                    reader.seekRelative(max);
                    len -= max;
                }
                reader.seekRelative(len);
            } else {
                reader.seekRelative(len * (hasLight + 1));
            }
        }
        if (cbExtra > 0) {
            reader.seekRelative(cbExtra);
        }
    }

    private int[] readGuideValues(int[] adj, int shapetype) throws IOException {
        if (adj == null)
            return null;

        if (shapetype == 0)
            return new int[]{16384, (adj.length - 2) / 2, 24576, 32768};

        int[] result = null;
        int len = reader.readVarInt();
        reader.seekRelative(2);
        int type = reader.readVarInt();
        if (type == 0x00000002) {
            if (len == 0) {
                result = new int[]{16384, (adj.length - 2) / 2, 24576, 32768};
            } else {
                if (len < 0) {
                    throw new IOException("Invalid array length: " + len);
                }
                result = new int[Math.min(len, 1024)];
                for (int i = 0; i < len; i++) {
                    if (i == result.length) {
                        result = Arrays.copyOf(result, nextCapacity(result.length, len));
                    }
                    result[i] = reader.readVarInt();
                }
            }
        } else if (type == 4 || type == 8) {
            if (len == 0) {
                currentShape.getShapeByPointer().setPathElementForFC(2, "true");
            }
            result = new int[]{16384, (adj.length - 2) / 2, 24576, 32768};
        }
        return result;
    }

    /**
     * 读取图形的控制点(handle)并生成对应的 v:h 描述
     *
     * @throws IOException
     */
    private void appendHandlers(StringBuffer sb, BaseShape shape) throws IOException {
        int count = reader.readVarInt();
        if(count <= 0) return;

        String[] rs = new String[Math.min(count, 1024)];
        reader.seekRelative(4);
        int range;
        for (int i = 0; i < count; i++) {
            if (i == rs.length) {
                rs = Arrays.copyOf(rs, nextCapacity(rs.length, count));
            }
            range = reader.readInt();
            sb.setLength(0);
            sb.append("<v:h ");
            sb.append("position=\"");
            if (range == 8200) {
                sb.append(FcShapeLayout.alignmentName(reader.readInt()));
                sb.append(",");
                sb.append(FcShapeLayout.alignmentName(reader.readInt()));
                sb.append("\" ");
                sb.append("polar=\"");
                sb.append(FcShapeLayout.alignmentName(reader.readInt()));
                sb.append(",");
                sb.append(FcShapeLayout.alignmentName(reader.readInt()));
                sb.append("\" ");
                sb.append("radiusrange=\"");
            } else if (range == 36) {
                sb.append(FcShapeLayout.alignmentName(reader.readInt()));
                sb.append(",");
                sb.append(FcShapeLayout.alignmentName(reader.readInt()));
                sb.append("\" ");
                sb.append("switch=\"");
                sb.append(FcShapeLayout.alignmentName(reader.readInt()));
                sb.append(",");
                sb.append(FcShapeLayout.alignmentName(reader.readInt()));
                sb.append("\" ");
                sb.append("xrange=\"");
            } else {
                sb.append(FcShapeLayout.alignmentName(reader.readInt()));
                sb.append(",");
                sb.append(FcShapeLayout.alignmentName(reader.readInt()));
                sb.append("\" ");
                int polarX = reader.readInt();
                int polarY = reader.readInt();
                if (polarX != 0 || polarY != 0) {
                    sb.append("polar=\"");
                    sb.append(FcShapeLayout.alignmentName(polarX));
                    sb.append(",");
                    sb.append(FcShapeLayout.alignmentName(polarY));
                    sb.append("\" ");
                }
                sb.append("xrange=\"");
                sb.append(FcShapeLayout.alignmentName(reader.readInt()));
                sb.append(",");
                sb.append(FcShapeLayout.alignmentName(reader.readInt()));
                sb.append("\" ");
                sb.append("yrange=\"");
                sb.append(FcShapeLayout.alignmentName(reader.readInt()));
                sb.append(",");
                sb.append(FcShapeLayout.alignmentName(reader.readInt()));
                sb.append("\"/>");
            }
            // radiusrange 或 xrange 的取值
            if (range == 8200 || range == 36) {
                sb.append(FcShapeLayout.alignmentName(reader.readInt()));
                sb.append(",");
                sb.append(FcShapeLayout.alignmentName(reader.readInt()));
                sb.append("\" ");
                reader.seekRelative(8);
            }
            rs[i] = sb.toString();
        }
        shape.setHandlerForFC(rs, true);
    }

    private boolean isInDrawAnchor;

    private String imageIdentifier;

    private boolean isInRowColHeaderAnchor;

    private int row;

    private Vector<int[]> anchorList;

    private ShapeObject[] childShapes;

    private void applyShapeAttrs(ShapeProperties rec, int[] ints, boolean flipY, int i) throws IOException {


        if (sheet == null || currentShape == null || currentShape.getObjectType() == 3) {
            return;
        }
        if (sheet.getParent() == null) {
            return;
        }

        SharedAttrLib lib = sheet.getParent().getSharedAttrLib();

        if (rec.canvasIndex != -1) {

            if (resolveShapeType(rec, ints))
                return;

        }

        boolean hasparent = false;

        if (this.applicationType == 2) {


            if (rec.parentShapeId != -1 || BitFlags.isBitSet(ints[3], 5)) {


                int fillindex = currentShape.getLineAttRow();
                int fileid = currentShape.getLineAttLib();
                float width = BorderAttrHelper.getRadius(lib, fillindex, fileid);
                int lineStyle = BorderAttrHelper.getWidth(lib, fillindex, fileid);
                int endcap = BorderAttrHelper.getCorner(lib, fillindex, fileid);
                float angle = currentShape.getRotateAngle();

                ShapeObject parentShape = shapeTable.getShape(rec.parentShapeId);
                if (parentShape != null) {
                    if (!BitFlags.isBitSet(ints[3], 5)) {


                        currentShape.setLineAttLib(0);
                        currentShape.setLineOtherLib(0);
                        currentShape.setShadowAttLib(0);
                        currentShape.setThreeDAttLib(0);
                        currentShape.setTextAttLib(0);

                    }

                    int[] tempint = new int[]{parentShape.getFillAttLib(), parentShape.getLineAttLib(), parentShape.getShadowAttLib(), parentShape.getThreeDAttLib(), parentShape.getSharedAttrIndex(), parentShape.getTextAttLib(), parentShape.getLineOtherLib()};

                    currentShape.setParentLib(tempint, null);
                    hasparent = true;
                } else {

                    // Placeholders without a parent shape inherit from the master's holder libraries
                    int type = currentShape.getPlaceHolderType();
                    int[] holderLib = null;
                    if (type == 15 || type == 13 || type == 17) {
                        holderLib = ((Slide) this.slide).getMaster() == null ? null : ((Slide) this.slide).getMaster().getHolderLib1();
                    } else if (type == 16 || type == 14 || type == 18 || (type == 22 && this.slide.getModelType() == 4)) {
                        holderLib = ((Slide) this.slide).getMaster() == null ? null : ((Slide) this.slide).getMaster().getHolderLib2();
                    } else if (type == 11) {
                        holderLib = ((NotePage) this.slide).getMaster() == null ? null : ((NotePage) this.slide).getMaster().getHolderLib1();
                    } else if (type == 12) {
                        holderLib = ((NotePage) this.slide).getMaster() == null ? null : ((NotePage) this.slide).getMaster().getHolderLib2();
                    }

                    if (holderLib == null) {
                        applyLibraryAttributes(currentShape, false, false);
                    } else {
                        currentShape.setParentLib(holderLib, null);
                        hasparent = false;
                    }

                }


                fileid = currentShape.getLineAttLib();

                if (width + 1.0 > 0.001) {
                    fileid = BorderAttrHelper.setRadius(lib, fillindex, fileid, width);
                }
                if (lineStyle != -1) {
                    fileid = BorderAttrHelper.setWidth(lib, fillindex, fileid, lineStyle);
                }

                if (endcap != -1) {
                    fileid = BorderAttrHelper.setCorner(lib, fillindex, fileid, endcap);
                }

                currentShape.setLineAttLib(fileid);

                if (angle != 0f && AttrUtil.isValidAngle(angle)) {
                    currentShape.setRotateAngle(angle);
                }
            }
        }


        if ((rec.textIndex != -1 || (rec.textStyleIndex != -1 && flipY)) && !BitFlags.isBitSet(ints[3], 0) && flipY) {
            rec.applyText(currentShape, lib, hasparent, this.shapeTable);
        } else if (this.applicationType == 3 && rec.textIndex != -1 && !BitFlags.isBitSet(ints[3], 0) && !flipY && ints[1] == 202) {
            if (currentShape != null && rec.textMargin == 0 && rec.textMargin == 0 && rec.textMargin == 0 && rec.textMargin == 0) {
                float[] mars = new float[]{0f, 0f, 0f, 0f};
                currentShape.setTextAttLib(TextAttrUtil.setInsets(currentShape.getShareAttLib(), currentShape.getTextAttRow(), currentShape.getTextAttLib(), mars[0], mars[1], mars[2], mars[3]));
            }

        }

        if ((this.applicationType == 3 && ShapeAttributeUtils.isConnector(ints[1], false, false) && rec.hasTextFrame)) {
            rec.applyTextFrame(currentShape);
        }

        // a line, an arc or a callout (category 1) takes its arrowheads too, not only a WordArt (category 2)
        BaseShape drawn = currentShape.getShapeByPointer();
        if (ints[0] == 2 || FcShapeLayout.isLineObject(currentShape) || ShapeHelper.isArcShape(ints[1]) || drawn != null && drawn.isArrowOK()) {
            rec.applyLineObject(currentShape);
        }

        if (ints[0] == 0 || ints[0] == 17 || ints[0] == 6 || (this.applicationType == 2 && ints[1] == 201)) {
            readPictureData(rec, ints, i);
        } else if (ints[0] != 1001 && rec.pictureIndex > 0 && dataList != null && dataList.size() >= rec.pictureIndex) {
            // Replace the shape's data with a picture
            sheet.delCellObject(48, currentShape.getDataPointer());
            currentShape.setDataByPointer(new Picture());

            ints[1] = 75;
            ints[0] = 0;
            currentShape.setObjectType(ints[0]);
            currentShape.setShapeType(ints[1], true);
            readPictureData(rec, ints, i);
        }
        Object fillobject = rec.fillData;

        if (this.applicationType == 103 && rec.fillDataIndex > 1 && dataList != null) {
            if (ints[0] == 2)
                rec.fillDataIndex = 1;
            else if (ints[0] == 0 || ints[0] == 17)
                rec.fillDataIndex = 2;

        }

        if (rec.fillDataIndex > 0 && dataList != null) {
            if (dataList.size() >= rec.fillDataIndex)
                fillobject = dataList.get(rec.fillDataIndex - 1);
        }

        if (((this.applicationType == 2 || this.applicationType == 3) && rec.isBackground)) {
            if (this.applicationType == 2) {
                if (!this.fillSkipped) {

                    slide.setFill(rec.applyFill(slide.getFill(), 268435479, fillobject, slide.getSharedAttrLib(), null, null, null));
                }
            } else if (this.applicationType == 3) {

                int fillindex = lib.setInt(268435467, attrDocument.getAttrsID(), 61, rec.createFill(currentShape.getFillAttLib(), currentShape.getFillAttRow(), fillobject, lib, currentShape, null, null, true));
                attrDocument.setAttrsID(fillindex);
            }
        } else if (hasparent && !rec.fillSet) {
            if (hasparent && !rec.fillColorSet && !rec.filled || hasparent && !rec.fillTypeSet && !rec.fillOpacitySet && !rec.filled || hasparent && !rec.filled) {
                currentShape.setFillAttLib(FillPaintKit.setFillOn(currentShape.getShareAttLib(), currentShape.getFillAttRow(), currentShape.getFillAttLib(), false));
            }
        } else {

            currentShape.setFillAttLib(rec.applyFill(currentShape.getFillAttLib(), currentShape.getFillAttRow(), fillobject, lib, currentShape, null, null));
        }

        if ((!hasparent && (this.applicationType == 2 && rec.shadowSet && rec.shadowOn)) || (rec.shadowSet && rec.shadowOn)) {
            rec.applyShadow(currentShape, lib);
        }
        if (rec.threeDSet) {
            rec.applyThreeD(currentShape, lib, hasparent);
        }
        if (!rec.isBackground) {
            if (ints[1] == 201) {
                currentShape.setLineOtherLib(FillPaintKit.setFillOn(lib, currentShape.getFillAttRow(), currentShape.getLineOtherLib(), false));
            } else {
                if (this.applicationType == 1 && dataSize == 19) {
                    Color color = Color.WHITE;
                    if (hasPendingFlag)
                        color = Color.BLACK;
                    currentShape.setLineOtherLib(FillPaintKit.setSolidColor(lib, currentShape.getFillAttRow(), currentShape.getLineOtherLib(), color));
                } else {

                    if ((!hasparent || rec.lineSet)) {
                        int fillindex = 0;
                        if (rec.lineColorType == 1 && rec.lineColorIndex > 0 && dataList.size() >= rec.lineColorIndex) {
                            Object linecolorObj = dataList.get(rec.lineColorIndex - 1);
                            if (linecolorObj instanceof Integer) {
                                fillindex = ((Integer) linecolorObj).intValue();
                            }
                        }

                        if (((this.applicationType == 103) && rec.lineOn && rec.lineColor == null)) {

                            rec.lineColor = (rec.themeLineColor == null) ? ColorUtil.DEFAULT_COLOR : rec.themeLineColor;
                        }

                        rec.applyLine(currentShape, fillindex, lib, hasparent);
                    }
                }
            }
        }

        rec.applyGeometry(currentShape);

        if (rec.lockAspect) {
            currentShape.setLockRatio(1);
        }

        if (rec.adjustValues != null) {
            BaseShape baseShape = currentShape.getShapeByPointer();
            if (baseShape != null) {
                int size = rec.adjustValues.length;
                for (int k = 0; k < size; k++) {

                    if (rec.adjustValues[k] != -1) {


                        if (currentShape.getShapeType() == 95 && k == 1 && rec.adjustValues[k] > 10800) {
                            rec.adjustValues[k] = 10800;
                        }

                        baseShape.setAdj(k, rec.adjustValues[k]);
                    }
                }
            }
        }

        if (this.applicationType == 2 && currentShape != null && currentShape.getObjectType() == 6) {
            ShapeEditor objData = currentShape.getDataByPointer();
            if (objData != null && objData instanceof PGMedia) {
                if (((PGMedia) objData).isDefaultPic()) {
                    SharedAttrLib lib1 = currentShape.getShareAttLib();


                    currentShape.setLineOtherLib(FillPaintKit.setFillOn(lib1, currentShape.getFillAttRow(), currentShape.getLineOtherLib(), false));
                    currentShape.setShadowAttLib(CharAttrHelper.setShadowValue(lib1, currentShape.getShadowAttRow(), currentShape.getShadowAttLib(), 13, -2, -2));
                }
            }
        }
    }

    private void applyBorderAttrs(DCellAttr attr, HtmlWriter rec, int i) {
        boolean visible = true;
        int styleType = -2;
        float width = 0.0f;
        Color color = null;

        if (rec != null) {
            ShapeProperties borderRec = rec.textData;
            visible = borderRec.lineOn;
            width = borderRec.lineWidth / 12700.0f;
            color = borderRec.lineColor;
            // Map the line dash style to a cell border type
            int styleStyle = borderRec.lineDashStyle;
            if (styleStyle == 0)
                styleType = 0;
            else if (styleStyle == 2 || styleStyle == 5)
                styleType = 1;
            else if (styleStyle == 1 || styleStyle == 6 || styleStyle == 7)
                styleType = 3;
            else if (styleStyle == 3 || styleStyle == 8)
                styleType = 4;
            else if (styleStyle == 4 || styleStyle == 9)
                styleType = 5;
            styleType = visible ? styleType : -2;
        }

        if (i == 1) {
            attr.hasLeftB = visible;
            attr.lbType = styleType;
            attr.lbWidth = width;
            attr.lbColor = color;
        } else if (i == 2) {
            attr.hasTopB = visible;
            attr.tbType = styleType;
            attr.tbWidth = width;
            attr.tbColor = color;
        } else if (i == 3) {
            attr.hasRightB = visible;
            attr.rbType = styleType;
            attr.rbWidth = width;
            attr.rbColor = color;
        } else if (i == 4) {
            attr.hasBottomB = visible;
            attr.bbType = styleType;
            attr.bbWidth = width;
            attr.bbColor = color;
        } else if (i == 5) {
            attr.hasLTopB = visible;
            attr.ltbType = styleType;
            attr.ltbWidth = width;
            attr.ltbColor = color;
        } else if (i == 6) {
            attr.hasRTopB = visible;
            attr.rtbType = styleType;
            attr.rtbWidth = width;
            attr.rtbColor = color;
        }
    }

    public void readRecords() throws IOException {
        int mark = this.reader.getMark();
        this.reader.seekRelative(2);
        int type = this.reader.readUShort();
        if (type != 61442) {
            this.reader.seek(mark);
            return;
        }

        int length = this.reader.readInt();
        int limit = this.applicationType == 1 ? this.reader.getLength() - 8 : length;
        while (true) {
            switch (type) {
                case 61442:
                    break;
                case 61443:
                    readChildRecords(length);
                    break;
                case 61444:
                    readShapeRecord(length, null, false);
                    break;
                case 61445:
                    skipRecordBlock(length);
                    break;
                case 61448:
                    int lastSheetId = this.reader.readInt();
                    this.reader.seekRelative(length - 4);
                    if (this.applicationType == 1 && (!hasChanged && !dirty)) {
                        if (lastSheetId > 0)
                            ((SSShapeObjectManager) this.sheetContext.getShapeModel()).setCapacity(lastSheetId - 1);
                        break;
                    }
                    if (this.applicationType == 2 && lastSheetId > 0)
                        slide.setObjectSize4FC(lastSheetId - 1);
                    break;
                case 61721:
                    restoreSelection();
                    break;
                default:
                    this.reader.seekRelative(length);
                    break;
            }

            if (this.reader.getMark() - mark >= limit || length > this.reader.getLength())
                break;

            this.reader.seekRelative(2);
            type = this.reader.readUShort();
            length = this.reader.readInt();
        }
        if (this.applicationType == 1) {
            this.document = null;
        }
    }

   // Set by nothing: the FSP values (category, type, id, flags) that readShapeRecord reads are the ones
   // readRecordHeader keeps in bounds (the two names stood in different pieces), so the reads use bounds.
   private int[] shapeValues;

   private ShapeObject[] shapeBuffer;

   public int[] readShapeValues(RandomAccessStream reader) throws IOException {
      reader.seekRelative(4);
      short stackSize = reader.readShort();
      int[] result = null;
      if (stackSize > 0) {
         result = new int[10];

         for(int i = 0; i < 8; ++i) {
            result[i] = reader.readInt();
         }

         reader.seekRelative(32);
         result[8] = reader.readInt();
         result[9] = reader.readInt();
      } else if (stackSize == -16) {
         // short form of the same layout
         result = new int[10];

         for(int i = 0; i < 8; ++i) {
            result[i] = reader.readShort();
         }

         reader.seekRelative(16);
         result[8] = reader.readShort();
         result[9] = reader.readShort();
      }

      return result;
   }

   public void release() {
      this.slide = null;
      this.colors = null;
      if (this.commonObject != null) {
         this.commonObject.release();
         this.commonObject = null;
      }

      if (this.dataSource != null) {
         this.dataSource.clear();
         this.dataSource = null;
      }

      if (this.groupState != null) {
         this.groupState.release();
         this.groupState = null;
      }

      if (this.layoutInfo != null) {
         this.layoutInfo = null;
      }

   }

   public ShapeProperties getSavedState() {
      return this.context;
   }

   public ShapeObject getCurrentObject() {
      return this.applicationType == 103 ? this.currentShape : null;
   }

   public void reset() {
      this.reader = null;
      this.sheet = null;
      this.currentShape = null;
      this.sheetContext = null;
      this.exportState = null;
      this.dirty = false;
      this.reader2 = null;
      this.chartIndex = -1;
      if (this.pathCoords != null) {
         this.pathCoords.clear();
         this.pathCoords = null;
      }

      if (this.adjustmentRecords != null) {
         this.adjustmentRecords.clear();
         this.adjustmentRecords = null;
      }

      if (this.commonObject != null) {
         this.commonObject.release();
         this.commonObject = null;
      }

      if (this.dataSource != null) {
         this.dataSource.clear();
         this.dataSource = null;
      }

      if (this.shapeBuffer != null) {
         this.shapeBuffer = null;
      }

      this.hasChanged = false;
      this.anchorFlags = 0;
      this.hasLineRecord = false;
      this.slide = null;
      if (this.shapesById != null) {
         this.shapesById.clear();
         this.shapesById = null;
      }

      if (this.dataList != null) {
         if (this.applicationType == 103) {
            this.dataList.clear();
         }

         this.dataList = null;
      }

      this.applicationType = -1;
      this.context = null;
      this.layerPos = 2;
   }

   protected ShapeObject[] getObjects() {
      return this.shapeBuffer;
   }

   public void setIdMap(HashMap<Integer, StyleRef> map) {
      this.shapesById = map;
   }

   public void setContext(ArrayList<Object> ar, int type, AttrContext context) {
      this.dataList = ar;
      this.kindCode = type;
      this.attrContext = context;
   }

   protected void initSheet(DoorsSheet sheet) {
      this.hasChanged = true;
      this.sheet = sheet;
      this.shapeBuffer = new ShapeObject[6];
      this.dataList = this.shapeTable.getSheetDataList();
   }

   public void setSlide(BasicSlide slide, boolean isSkipFill, FcDocumentBuilder builder) {
      this.slide = slide;
      this.fillSkipped = isSkipFill;
      this.docContext = builder;
      builder.context.state = 1;
   }

   public void init(RandomAccessStream reader, byte applicationType, DoorsSheet doorsSheet, ShapeFactory shapeFactory) {
      this.reader = reader;
      this.applicationType = applicationType;
      this.sheet = doorsSheet;
      this.shapeTable = shapeFactory;
      this.dataList = shapeFactory.getDataList();
      if (applicationType == 2 && reader instanceof ErrorSink) {
         this.mapData = ((ErrorSink)reader).getMapData();
      }

      this.layerPos = 2;
   }

   public void initWithDocument(RandomAccessStream reader, byte applicationType, DoorsSheet doorsSheet, WPDocument attrDocument, ShapeFactory shapeFactory) {
      this.init(reader, applicationType, doorsSheet, shapeFactory);
      this.attrDocument = attrDocument;
   }

   public void setColors(Color[] as) {
      this.colors = as;
      if (this.colors == null) {
         this.colors = BitFlags.defaultColors;
      }

   }

   public void setPageContext(Worksheet sheetContext, CompoundDocumentReader exportState, boolean isDirty, ApplicationChart chart) {
      this.sheetContext = sheetContext;
      this.sheet = sheetContext.getAuxSheet();
      this.exportState = exportState;
      this.dirty = isDirty;
      this.applicationChart = chart;
   }

   public void setDataSources(RandomAccessStream rs, IntList list, IntObjectMap map) {
      this.reader2 = rs;
      this.commonObject = list;
      this.dataSource = map;
   }

   public HyperLink readShapeRecord(int propType, ShapeBounds content, boolean isGroup) throws IOException {
      /**
       * \u83b7\u53d6\u7c7b\u578b
       */
      int mark = this.reader.getMark();
      this.reader.seekRelative(2);
      int currentTag = this.reader.readVarInt();
      int currentLen = this.reader.readInt();
      int valves = propType - 8 - currentLen;
      this.firstPass = true;
      if (this.props == null) {
         this.props = new ShapeProperties();
      } else {
         this.props.reset();
      }

      this.props.initDefaults();
      boolean skipExtZip = false;
      int tempV = -1;
      HyperLink link = null;
      boolean hasShape = false;
      boolean bold = false;
      boolean hasGroup = false;
      boolean hasPicture = false;
      int style = 0;
      boolean hasOleFlag = false;
      int operation = 0;
      boolean hasObjectType = false;
      boolean skipShape = false;
      boolean hasSignature;
      boolean breakFlag;

      // walk the child records of the shape container
      while(true) {
         switch(currentTag) {
         case 61449:
            if (content != null) {
               this.readBounds(content);
            } else {
               this.reader.seekRelative(currentLen);
            }
            break;
         case 61450:
            this.readRecordHeader();
            skipShape = BitFlags.isBitSet(this.bounds[3], 3);
            if (skipShape) {
               this.currentShape = null;
               return null;
            }

            this.cellName = null;
            hasSignature = false;
            if (this.applicationType == 1) {
               int endOffset = mark + propType;
               int backupOffset = this.nextValue(endOffset);
               if (backupOffset != -1) {
                  this.hasListFillRange = true;
                  hasSignature = this.parseObjectRecords(this.bounds, backupOffset);
                  if (!this.hasListFillRange) {
                     this.currentShape = null;
                     this.reader.skip(endOffset);
                     return null;
                  }
               }

               if (!hasSignature && this.bounds[1] == 201) {
                  Picture p = new Picture();
                  this.currentShape = new SolidObject(this.sheet, p, 75, null, null);
                  this.currentShape.setObjectType(0);
                  this.bounds[1] = 75;
                  this.bounds[0] = 0;
                  hasSignature = true;
               }
            }

            skipExtZip = BitFlags.isBitSet(this.bounds[3], 0);
            hasShape = BitFlags.isBitSet(this.bounds[3], 1);
            hasPicture = BitFlags.isBitSet(this.bounds[3], 2);
            if (skipExtZip && !hasShape && !hasPicture) {
               bold = true;
            } else {
               bold = false;
            }

            hasGroup = BitFlags.isBitSet(this.bounds[3], 10);
            if (BitFlags.isBitSet(this.bounds[3], 4) || isGroup && this.bounds[0] != 201) {
               this.bounds[0] = 17;
            }

            if (!skipExtZip) {
               int atomType = this.bounds[1];
               if (hasGroup) {
                  atomType = -1;
               }

               boolean hasWord = false;
               if (!hasSignature) {
                  hasWord = this.createShape(skipExtZip || bold, valves);
                  if (this.currentShape != null) {
                     String oleName = this.cellName;
                  }

                  if (hasWord) {
                     this.shapeTable.markShape(this.bounds[2], this.currentShape);
                  }
               }

               if (this.currentShape != null && (atomType == 0 || atomType == 20)) {
                  this.currentShape.getShapeByPointer().setISheet(this.sheet);
               }

               this.currentShape.setFCReadFlag(true);
               this.applyLibraryAttributes(this.currentShape, hasWord, BitFlags.isBitSet(this.bounds[3], 5));
               FcShapeLayout.applyDefaultStyle(this.currentShape);
               if (this.bounds[0] == 0 || this.bounds[1] == 75 || this.bounds[1] == 201) {
                  this.props.hasFill = false;
                  this.props.hasLine = false;
                  this.props.pictureMode = true;
               }
            } else if (!hasPicture) {
               this.currentShape = null;
               content.objectId = this.bounds[2];
               content.flipH = BitFlags.isBitSet(this.bounds[3], 6);
               content.flipV = BitFlags.isBitSet(this.bounds[3], 7);
            }

            if (this.currentShape != null && !skipExtZip) {
               if (this.applicationType != 103) {
                  this.shapeTable.putShape(this.bounds[2], this.currentShape);
               }

               if (this.applicationType != 1 && (this.applicationType != 3 || this.bounds[2] <= 1024)) {
                  this.currentShape.setObjectID(this.bounds[2]);
               } else {
                  this.currentShape.setObjectID(this.bounds[2] - 1024);
               }

               if (this.applicationType == 1) {
                  this.currentShape.setPrintMode(this.hasLineRecord ? 1 : 0);
               }

               if (this.bounds[1] != 19) {
                  if (BitFlags.isBitSet(this.bounds[3], 6)) {
                     this.currentShape.setHorizontalFlip(true);
                     this.currentShape.getShapeByPointer().setHorizonFlip(true);
                  }

                  if (BitFlags.isBitSet(this.bounds[3], 7)) {
                     this.currentShape.setVerticalFlip(true);
                     this.currentShape.getShapeByPointer().setVerticalFlip(true);
                  }
               }
            }

            if (this.currentShape != null) {
               this.currentShape.setFcNeedBool(true);
               this.currentShape.setFirstPaint(true);
            }
            break;
         case 61730:
            hasObjectType = true;
         case 61451:
            link = this.readShapeRecord(currentLen, hasGroup, this.props, link, hasShape);
            if (currentTag == 61451 && this.applicationType == 3 && this.bounds[1] == 100 && this.groupState != null) {
               IntList ooxmlkeys = this.groupState.propertyIds;
               if (ooxmlkeys != null && ooxmlkeys.size() == 6 && this.groupState.propertyIds.get(0) == 325 && this.groupState.values.get(0) == 0 && this.groupState.propertyIds.get(1) == 326 && this.groupState.values.get(1) == 0) {
                  operation = 1;
               }
            }
            break;
         case 61453:
            int textEnd = this.reader.getMark() + currentLen;
            if (this.applicationType == 2 && this.currentShape != null) {
               int type = this.currentShape.getPlaceHolderType();
               if (this.bounds[1] == 75 && this.props.blipIndex != -1 && (type == -1 || type == 0)) {
                  String path = null;
                  Object obj = null;
                  if (this.props.dataIndex > 0 && this.dataList != null && this.dataList.size() >= this.props.dataIndex) {
                     obj = this.dataList.get(this.props.dataIndex - 1);
                  }

                  if (!(obj instanceof String)) {
                     if (!(obj instanceof Object[])) {
                        path = "null_text";
                     } else {
                        obj = ((Object[])obj)[0];
                        path = (String)obj;
                     }
                  } else {
                     path = (String)obj;
                  }

                  if (!(new File(path)).exists() && this.currentShape.getObjectType() != 21) {
                     this.bounds[0] = 1;
                     this.bounds[1] = 1;
                     this.currentShape.setObjectType(this.bounds[0]);
                     this.currentShape.setShapeType(this.bounds[1]);
                     this.currentShape.getCellObjectSheet().delCellObject(48, this.currentShape.getDataPointer());
                  }
               }

               if (!skipExtZip && this.bounds[1] != 75 && this.bounds[1] != 201) {
                  if (type == 19 && !(this.currentShape.getDataByPointer() instanceof TextObject)) {
                     this.sheet.delCellObject(48, this.currentShape.getDataPointer());
                     this.currentShape.setDataByPointer(new TextObject(this.sheet, 14));
                     this.bounds[0] = 1;
                  }

                  this.readPlaceholderRecord(textEnd, (SolidObject) this.currentShape);
               }
            } else if (this.applicationType == 3 && this.bounds[1] == 75 && this.props.blipIndex != -1 && this.currentShape != null && this.props.dataIndex == -1) {
               this.bounds[0] = 1;
               this.bounds[1] = 1;
               this.currentShape.setObjectType(this.bounds[0]);
               this.currentShape.setShapeType(this.bounds[1]);
               this.currentShape.getCellObjectSheet().delCellObject(48, this.currentShape.getDataPointer());
               this.currentShape.setDataPointer(-1);
            }

            this.reader.skip(textEnd);
            hasOleFlag = true;
            break;
         case 61455:
            if (hasShape) {
               this.readChildAnchor(content, skipExtZip);
               style = 1;
            } else {
               this.reader.seekRelative(currentLen);
            }
            break;
         case 61456:
            if (bold || !hasPicture && !skipExtZip && this.applicationType != 3) {
               this.readShapeGeometry(bold, content, currentLen, this.currentShape, null);
            } else if (hasShape && style == 0 && this.applicationType == 2) {
               this.readShortBounds(content, currentLen, this.currentShape);
            } else {
               this.reader.seekRelative(currentLen);
            }
            break;
         case 61457:
            int endOffset = this.reader.getMark() + currentLen;
            if (this.applicationType == 2) {
               if (this.layoutInfo == null) {
                  this.layoutInfo = new ShapeAnimationLoader(this.reader);
               } else {
                  this.layoutInfo.setReader(this.reader);
               }

               tempV = this.layoutInfo.readAnimationBlock(this.slide, this.docContext, this.currentShape, this.bounds, currentLen, this.dataList, this.props);
            }

            this.reader.skip(endOffset);
            break;
         default:
            this.reader.seekRelative(currentLen);
         }

         if (valves <= 0) {
            breakFlag = false;
            break;
         }

         if (this.applicationType == 1) {
            int tag = this.reader.readVarInt();
            // a 438 record ends the shape: step back so the caller reads it
            if (tag == 438) {
               this.reader.skip(this.reader.getMark() - 2);
               breakFlag = true;
               break;
            }
         } else {
            this.reader.seekRelative(2);
         }

         currentTag = this.reader.readVarInt();
         currentLen = this.reader.readInt();
         valves -= 8;
         valves -= currentLen;
      }

      if (link != null && this.currentShape != null) {
         this.currentShape.setHyperLinkByPointer(link);
      }

      if (!breakFlag) {
         this.reader.skip(mark + propType);
      }

      if (this.applicationType == 1 && this.bounds[0] == 0 && this.props.dataIndex == -1 && !(this.currentShape instanceof CanvasObject)) {
         this.sheet.delCellObject(48, this.currentShape.getDataPointer());
         this.currentShape.setDataByPointer(new TextObject(this.sheet, 12));
         this.bounds[1] = 202;
         this.bounds[0] = 7;
         this.currentShape.setObjectType(this.bounds[0]);
         this.currentShape.setShapeType(this.bounds[1], true);
      }

      if (this.groupState != null && !skipExtZip && this.bounds != null) {
         this.applyShapeAttrs(this.props, this.bounds, hasOleFlag, tempV);
      } else if (this.currentShape != null && FcShapeLayout.isLineObject(this.currentShape)) {
         if (this.applicationType == 2) {
            this.applyLibraryAttributes(this.currentShape, false, false);
         }

         int flag = FillPaintKit.setFillOn(this.sheet.getParent().getSharedAttrLib(), this.currentShape.getFillAttRow(), this.currentShape.getFillAttLib(), false);
         this.currentShape.setFillAttLib(flag);
      }

      if (this.currentShape != null && (this.currentShape.getObjectType() == 1001 || operation != 0)) {
         int flag = FillPaintKit.setFillOn(this.sheet.getParent().getSharedAttrLib(), this.currentShape.getFillAttRow(), this.currentShape.getFillAttLib(), false);
         this.currentShape.setFillAttLib(flag);
         flag = FillPaintKit.setFillOn(this.sheet.getParent().getSharedAttrLib(), this.currentShape.getFillAttRow(), this.currentShape.getLineOtherLib(), false);
         this.currentShape.setLineOtherLib(flag);
         if (operation == 0) {
            this.currentShape.setCanSelect(false);
         }
      }

      if (this.applicationType == 3 && !hasGroup && (bold || !hasPicture && !hasShape)) {
         this.updateShapeGeometry(bold, content, this.bounds[2], this.props, hasObjectType);
      }

      this.applyShapeProperties(skipExtZip, hasPicture, hasShape, content, this.props, hasOleFlag);
      if (this.applicationType == 3 || this.applicationType == 103) {
         if (this.currentShape != null) {
            this.currentShape.setWidthFit(this.currentShape.getWidth());
            this.currentShape.setHeightBeforeFit(this.currentShape.getHeight());
         }
      }

      if (this.currentShape != null && !skipExtZip) {
         if (hasShape && this.props.canvasState == 0) {
            content.isCanvas = true;
            content.canvas = (CanvasObject)this.currentShape;
            return null;
         }

         if (this.applicationType == 1) {
            if (!this.hasChanged) {
               if (this.props.hidden) {
                  this.currentShape.setHide(1);
               }

               if (!this.dirty) {
                  this.updateShapeModel((SolidObject) this.currentShape, hasShape);
               } else if (this.currentShape.getObjectType() != 3) {
                  this.applicationChart.getShapeModel().addObjectWithUndo(this.currentShape, false);
               }
            }
         } else if (this.applicationType == 3 && !hasGroup && !skipShape) {
            if (this.props.hidden) {
               this.currentShape.setHide(1);
            }

            this.currentShape.setCoordinateState((byte)1);
            int column = ElementUtil.getColumnCount(this.sheet, 49);
            ElementUtil.setObject(this.attrDocument, this.sheet, 49, column, this.currentShape);
            this.currentShape.setColumnNumber(column);
            this.currentShape.setApplicationType(1);
            if (this.props.nextShapeId != 0) {
               this.shapeTable.putLinkId(column, this.props.nextShapeId);
            }
         } else if (this.applicationType == 2 && !hasGroup) {
            if (this.slide != null) {
               if (this.props.hidden) {
                  this.currentShape.setHide(1);
               }

               if (hasShape) {
                  this.currentShape.setParent(this.slide);
                  this.currentShape.setApplicationType(2);
                  int column = this.sheet.setCellObject(49, this.currentShape);
                  this.currentShape.setColumnNumber(column);
                  this.currentShape.setObjectID(column);
               } else {
                  this.slide.addObject4FC(this.currentShape);
                  if (this.currentShape != null) {
                     int modelType = this.slide.getModelType();
                     if (modelType == 0 || modelType == 3 || modelType == 1 || modelType == 2) {
                        this.currentShape.setTemplateObj(true);
                     }
                  }
               }
            }
         } else if (hasGroup) {
            int idx = this.currentShape.getShapePointer();
            if (idx >= 0 && idx != Integer.MAX_VALUE) {
               this.sheet.modifyCellObject(26, idx, null);
            }
         }

         if (this.props != null && this.props.originalId != -1) {
            int excelIndex = this.currentShape.getColumnNumber();
            int idx = this.bounds[2];
            int rId = this.props.originalId;
            if (idx != rId) {
               this.shapeTable.mapColumnId(excelIndex, String.valueOf(rId));
            }
         }
      }

      if (skipExtZip && !hasPicture) {
         content.savedState = (ShapeProperties)this.props.clone();
      } else if (this.props.hasPendingFill || this.props.hasPendingLine || this.props.pendingData != null) {
         this.context = this.props;
      }

      if (skipExtZip) {
         return link;
      }

      return null;
   }

	/**
	 * Create a type list from the shape format.
	 *
	 * @param reader
	 *            Input stream.
	 * @param rowList
	 *            Receives the index of the last type entry at each 0x4000 mark.
	 * @param common
	 *            Receives one value for every entry added to the type list.
	 * @return
	 *            Type list, or null when the data starts with 0x4001.
	 * @throws IOException
	 */
	public ArrayList<Byte> buildTypeList(RandomAccessStream reader,
			IntList rowList, IntList common) throws IOException {

		Byte plain = (byte) 0;
		autoFit = false;
		ArrayList<Byte> types = new ArrayList<>();
		int len = reader.readUnsignedShort();
		reader.seekRelative(4);
		Byte close = (byte) 2;
		Byte open = (byte) 1;

		boolean firstFBegin = len > 0 && (0xFFFF & reader.readShort()) == 0x4001;
		if (len > 0) {
			reader.seek(reader.getPosition() - 2);
		}

		boolean head = false;
		boolean ctrlBlock = false;

		if (len > 2) {
			int c3 = 0xFFFF & reader.readShort();
			int c4 = 0xFFFF & reader.readShort();
			if (c3 == 0xac00 && c4 == 0x4000) {
				len--;
				head = true;
				reader.seek(reader.getPosition() - 2);
			} else
				reader.seek(reader.getPosition() - 4);
		}

		boolean tReport = false;

		while (len > 0) {
			int c = 0xFFFF & reader.readShort();
			len--;

			// skip everything up to the next 0x4000 mark
			if (ctrlBlock) {
				if (c != 0x4000)
					continue;
				ctrlBlock = false;
			}
			if (c == 0xac00 && head)
				continue;

			byte item = 3;
			switch (c) {
			case 0x0001: {
				reader.seek(reader.getPosition() - 4);
				if ((0xFFFF & reader.readShort()) == 0x4000) {
					types.add(plain);
					common.add(0);
				}
				reader.seekRelative(2);
				types.add(Byte.valueOf((0xFFFF & reader.readShort()) == 0x2001 ? (byte) 1 : (byte) 0));
				common.add(0);
				reader.seek(reader.getPosition() - 2);
				break;
			}
			case 0x2001: {
				reader.seek(reader.getPosition() - 4);
				int prev = 0xFFFF & reader.readShort();
				if (prev == 0x4000) {
					types.add(open);
					common.add(0);
				} else if (prev == 0xaa00) {
					reader.seek(reader.getPosition() - 4);
					if ((0xFFFF & reader.readShort()) == 0x4000) {
						types.add(open);
						common.add(0);
					}
					reader.seekRelative(2);
				}
				reader.seekRelative(2);
				int next = 0xFFFF & reader.readShort();
				if (next != 0x2001 && next != 0x8000 && next != 0x6001) {
					if (next == 0x0001) {
						types.add(close);
						common.add(0);
					}
				} else {
					if (next == 0x8000 || next == 0x6001)
						item = 2;
					types.add(Byte.valueOf(item));
					common.add(0);
				}
				reader.seek(reader.getPosition() - 2);
				break;
			}
			case 0x4000: {
				int size = types.size();
				if (size != 0) {
					size--;
					rowList.add(size);
				}
				break;
			}
			case 0x6001:
				autoFit = true;
				break;
			case 0x8000:
				break;
			case 0xa300:
			case 0xac00:
			case 0xad00:
			case 0xae00:
			case 0xaf00:
			case 0xb000:
			case 0xb100:
			case 0xb200:
			case 0xb300: {
				int length = FormulaValue.getLength(c);
				int mark = reader.getPosition();
				reader.seek(reader.getPosition() - 4);
				if (reader.readShort() == 0x4000 && rowList.size() > 0) {
					reader.seek(reader.getPosition() - 4);
					if (reader.readShort() == 0x6001) {
						reader.seek(reader.getPosition() - 4);
					}
				} else {
					reader.seek(reader.getPosition() - 2);
				}
				// bit 2: the preceding code opens a block, bit 1: this one does
				byte flags;
				if ((reader.readShort() & 0xf000) == 0x2000) {
					flags = (byte) 2;
				} else {
					flags = 0;
				}
				reader.seek(mark);
				short code = reader.readShort();
				int kind = code & 0xf000;
				if (kind == 0x2000) {
					flags |= 1;
				}
				types.add(Byte.valueOf(flags));
				common.add(length);
				int num = code & 0xfff;
				if (num > 1) {
					int i;
					if (kind == 0) {
						int next = reader.readUnsignedShort();
						if (next == 0xac00 || next == 0xb000) {
							num--;
						}
						reader.seek(reader.getPosition() - 2);
						item = flags;
						i = 0;
					} else if (kind == 0x2000) {
						// remove open
						types.remove(types.size() - 1);
						common.remove(common.size() - 1);
						if (types.size() == 0) {
							types.add(open);
							common.add(length);
							i = 1;
						} else {
							i = 0;
						}
					} else {
						item = flags;
						i = 0;
					}
					for (; i < num; i++) {
						types.add(Byte.valueOf(item));
						common.add(length);
					}
				} else if (code == 0x6001) {
					autoFit = true;
				} else if (code == 0x4000) {
					int size = types.size();
					if (size != 0) {
						size--;
						rowList.add(size);
					}
				} else if (code == 0x2001) {
					if (reader.readShort() == 0x4000) {
						types.add(close);
					}
					reader.seek(reader.getPosition() - 2);
				}
				len--;
				tReport = true;
				continue;
			}
			default:
				if (tReport)
					break;
				if ((c & 0xf000) == 0x2000) {
					types.add(open);
					common.add(0);
					int num = (c & 0x0fff) - 1;
					for (int i = 0; i < num; i++) {
						types.add(Byte.valueOf((byte) 3));
						common.add(0);
					}
					types.add(close);
					common.add(0);
					break;
				}
				if (c != 0xa504 && c != 0xa304) {
					if (c == 0xaa00)
						break;
					if (c == 0xab00) {
						ctrlBlock = true;
						continue;
					}
					if (c == 0xa901)
						break;
					// any other value is a count of plain entries
					for (int i = 0; i < c; i++) {
						types.add(plain);
						common.add(0);
					}
					break;
				}
				for (int i = 0; i < 4; i++) {
					types.add(Byte.valueOf((byte) -1));
					common.add(0);
				}
				break;
			}
		} // end while

		if (types.size() == 1) {
			if (types.get(0).byteValue() == 1) {
				types.add(close);
				common.add(common.get(0));
			} else {
				types.add(plain);
				common.add(0);
			}
		}

		return firstFBegin ? null : types;
	}
}
