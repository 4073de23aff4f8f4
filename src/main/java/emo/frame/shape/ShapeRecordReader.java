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

/**
 * 读取shape记录
 */

public class ShapeRecordReader {

	// 应用程序类型
	private byte applicationType = -1;

	private HashMap<Integer, DoorsItem> shapesById;

	private String cellName;

	private DocDataHelper props, context;

	private RandomAccessStream reader;// 第一个reader

	private RandomAccessStream reader2;// 第二个reader

	private WorkbookReader cacheContext;

	private boolean dirty = false;

	private LayoutEngine fcContext;

	private BasicSlide slide;

    private FcDocumentBuilder docContext;
    
    private AttrHelper groupState;    


	private int kindCode;

	private int dataSize;

	private IntList commonObject;

	private ArrayList<Object> dataList;

	private boolean firstPass = true;
	
    private int[] mapData;

	// 当前读到的编辑对象
	private ShapeObject currentShape;

	// 所属工作表
	private Worksheet sheetContext;

	private boolean hasChanged;

	private boolean hasListFillRange;

	private AttrContext attrContext;

	private int anchorFlags;

	private int pendingIndex = -1;

	private Color[] colors;

	private int layerPos;

	private boolean hasLineRecord;

	private boolean fillSkipped;
	
	private ShapeState pendingItem;

	private Vector<int[]> pathCoords;

	private Vector<int[]> adjustmentRecords;

	private DoorsSheet sheet;

	private ShapeObject currentObject;

	private IntObjectMap dataSource;

	private int[] bounds;

	private CompoundDocumentReader exportState;

    private ColorFormatter shapeTable;

    // 组合的shape
    private ShapeObject[] shapes;

	private boolean hasChanged2;

	private ApplicationChart applicationChart;

	private boolean autoFit;

    private WPDocument attrDocument2;

	private WPDocument document;

	private ShapeAnimationLoader layoutInfo;

	private String alternativeText;

	public ShapeRecordReader(RandomAccessStream stream, byte type, DoorsSheet worksheet, WorkbookReader context) {
		this.cacheContext = context;
		init(stream, type, worksheet, context.getShapeManager());
	}

	public ShapeRecordReader(RandomAccessStream reader, byte applicationType, DoorsSheet worksheet, WPDocument doc,
			ColorFormatter table) {
		initWithDocument(reader, applicationType, worksheet, doc, table);
	}

	public ShapeRecordReader(RandomAccessStream reader, byte applicationType, DoorsSheet worksheet, ColorFormatter table) {
		init(reader, applicationType, worksheet, table);
	}

	private void applyCellAttributes(DCellAttr attr, HtmlWriter writer, Worksheet worksheet, int row, int column,
			SharedAttrLib attrLib, float scale) {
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
		attr.topIndent = (int)((float)writer.textData.topInset * 1000.0F / 12700.0F);
		attr.hasLeftIndent = true;
		attr.leftIndent = (int)((float)writer.textData.leftInset * 1000.0F / 12700.0F);
		attr.hasBottomIndent = true;
		attr.bottomIndent = (int)((float)writer.textData.bottomInset * 1000.0F / 12700.0F);
		attr.hasRightIndent = true;
		attr.rightIndent = (int)((float)writer.textData.rightInset * 1000.0F / 12700.0F);
		int textDirection;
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
			if(writer.textData.fillType == 0 && writer.textData.fillOpacity != -1 && (writer.textData.fillOpacity > 33095 || writer.textData.fillOpacity < 32441)) {
				Color fillColor = Color.WHITE;
				if(writer.textData.fillColor != null) {
					fillColor = writer.textData.fillColor;
				}

				if(writer.textData.fillOpacity != 0) {
					transparency = FcShapeLayout.fixedToPercent(writer.textData.fillOpacity);
				}

				attr.fillIndex = FillPaintKit.buildSolidFill(attrLib, 268435479, -1, false, -1, fillColor, transparency);
			} else if(writer.textData.fillType >= 5 && writer.textData.fillType <= 7) {
				if(writer.textData.fillOpacity == -1) {
					writer.textData.fillOpacity = 0;
				} else if(writer.textData.fillOpacity == 0) {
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
					attr.fillIndex = FillPaintKit.setFlagBoolean(attrLib, this.currentObject.getFillAttRow(), 268435479, true);
				}
			} else {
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
				if(fillPattern != 0) {
					backColor = Color.WHITE;
					if(writer.textData.fillBackColor != null) {
						backColor = writer.textData.fillBackColor;
					}
				}

				if(writer.textData.fillOpacity >= 32441 && writer.textData.fillOpacity <= 33095) {
					TableUtils.setCellExtAttr(worksheet, row, column, 16609, 1);
				}

				attr.fillIndex = FillPaintKit.buildShadowFill(attrLib, 268435479, -1, fillPattern, -1, foreColor, -1, backColor, 0);
			}
		}

		TableUtils.setCellExtAttr(worksheet, row, column, 16265,
				(int)(TableUtils.truncateToPrecision(writer.extent / ScaleFactors.divideScale) * 1000.0F * scale));
	}

	private void readGradientStops(int length, DocDataHelper data) throws IOException {
		int mark = this.reader.getMark();
		int count = this.reader.readVarInt();
		this.reader.seekRelative(2);
		int entrySize = this.reader.readVarInt();
		int maxCount = entrySize > 0 ? (length - 6) / entrySize : 0;
		if(maxCount < count) {
			count = maxCount;
		}

		if(count <= 0) {
			this.reader.skip(mark + length);
		} else {
			Color[] stopColors = new Color[count];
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

			this.reader.skip(mark + length);
			data.gradientColors = stopColors;
			data.gradientPositions = stopSpans;
		}
	}

	private void readPathPoints() throws IOException {
		StringBuffer buffer = new StringBuffer();
		int count = this.reader.readVarInt();
		this.reader.seekRelative(4);
		int available = (this.reader.getLength() - this.reader.getMark()) / 4;
		if(count > available) {
			count = available;
		}

		for(int index = 0; index < count; ++index) {
			buffer.append(",");
			int value = this.reader.readInt();
			buffer.append(value / 65536);
		}

		if(buffer.length() > 1) {
			this.currentShape.getShapeByPointer().setPathElementForFC(5, buffer.substring(1).toString());
		}
	}

	private void applyConnectorLine(int shapeType, float[] pathData, int[] fillInfo, boolean isGroup) {
		Connector connector = (Connector)this.currentShape.getShapeByPointer();
		connector.setIsReadMS(true);
		connector.setRotation(this.currentShape.getRotateAngle());
		connector.setHorizonFlip(this.currentShape.isHorizontalFlip());
		connector.setVerticalFlip(this.currentShape.isVerticalFlip());
		if(!isGroup && this.applicationType == 1) {
			if(this.cacheContext != null) {
				if(this.cacheContext.drawingManager.connectorData == null) {
					this.cacheContext.drawingManager.connectorData = new HashMap<>();
				}

				this.cacheContext.drawingManager.connectorData.put(this.currentShape.getObjectID(), fillInfo);
			}
		} else {
			float minSize = Units.baseUnit * 0.05F;
			if(pathData[0] == pathData[2]) {
				pathData[2] += minSize;
			}

			if(pathData[1] == pathData[3]) {
				pathData[3] += minSize;
			}

			connector.setStartPoint(pathData[0], pathData[1]);
			connector.setEndPoint(pathData[2], pathData[3]);
			FcShapeLayout.applyConnectorMorph(connector, shapeType, fillInfo, pathData[0], pathData[1], pathData[2], pathData[3]);
			connector.changePoint(this.currentShape);
		}
	}

	private void readPathPairs() throws IOException {
		StringBuffer buffer = new StringBuffer();
		int count = this.reader.readVarInt();
		this.reader.seekRelative(4);
		int available = (this.reader.getLength() - this.reader.getMark()) / 8;
		if(count > available) {
			count = available;
		}

		for(int index = 0; index < count * 2; index += 2) {
			String separator = ";";
			int first = this.reader.readInt();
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
				shape.setMasterAtt(ShapeAttributeUtils.getAdjustedAttrIndexes(this.shapeTable.getMasterAttLib()));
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
			shape.setLineAttLib(this.shapeTable.getLineAttLib());
			shape.setLineOtherLib(this.shapeTable.getLineOtherLib());
			shape.setShadowAttLib(this.shapeTable.getShadowAttLib());
			shape.setThreeDAttLib(this.shapeTable.getThreeDAttLib());
			shape.setTextAttLib(this.shapeTable.getTextAttLib());
			shape.setShareAttLib(this.shapeTable.getShareAttLib());
		}

	}

	private void updateShapeGeometry(boolean flag1, ShapeBounds shapeBounds, int shapeId, DocDataHelper data, boolean flag2) {
		if(this.shapesById == null) {
			return;
		}
		DoorsItem shapeData = this.shapesById.get(shapeId);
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
			this.applyCellStyle(this.currentShape, shapeData, data, flag2);
			this.currentShape.setStartEnd(left, top, right, bottom, true);
		}
	}

	private boolean resolveShapeType(DocDataHelper docDataHelper, int[] animateItems) throws IOException {
		if(docDataHelper.embedIndex != -1) {
			if(this.applicationType == 2) {
				boolean resolved = false;
				IntObjectMap objectMap = this.docContext.context.objectMap;
				int[] entry = null;
				if(objectMap != null) {
					entry = (int[])objectMap.get(docDataHelper.embedIndex);
				}

				if(entry != null) {
					int mark = this.reader.getMark();
					ShapeObject clipShape = FcShapeLayout.pasteClipShape(this.readClipData((Integer)this.docContext.context.valueMap.get(entry[1]), true), this.sheet, 14, null);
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
							((WPShapeMediator)this.document.getHandler(2)).addLayer(group.getColumnNumber());
						} else {
							((WPShapeMediator)this.document.getHandler(2)).insertLayer(this.layerPos, group.getColumnNumber());
						}

						++this.layerPos;
					} else {
						((WPShapeMediator)this.document.getHandler(2)).addLayer(group.getColumnNumber());
					}

					this.shapeTable.addObject(group.getObjectID());
				}
				break;
			case '\uf004':
				readShapeContainer(recordLength, null, false);
				if(this.currentShape != null && this.currentShape.getDataByPointer() instanceof IsfDataObject) {
					((IsfDataObject)this.currentShape.getDataByPointer()).adjustPoints();
				}

				if(this.applicationType == 3 && this.currentShape != null && (this.currentShape.getShapeType() != 100 || this.currentShape.getHide() != 1)) {
					if(this.props.insertMode) {
						if(this.shapeTable.getLayerList() == null) {
							((WPShapeMediator)this.document.getHandler(2)).addLayer(this.currentShape.getColumnNumber());
						} else {
							((WPShapeMediator)this.document.getHandler(2)).insertLayer(this.layerPos, this.currentShape.getColumnNumber());
						}

						++this.layerPos;
					} else {
						((WPShapeMediator)this.document.getHandler(2)).addLayer(this.currentShape.getColumnNumber());
					}

					this.shapeTable.addObject(this.currentShape.getObjectID());
				}
				break;
			default:
				this.reader.seekRelative(recordLength);
			}
		} while(bytesLength > 0 && bytesLength <= this.reader.getLength());

		if(this.applicationType == 2) {
			this.docContext.context.attachShapes(this.shapeTable, this.sheet);
		}

	}

	private void skipRecordBlock(int length) throws IOException {
		if(this.reader.getMark() >= this.reader.getLength()) {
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
				this.readRuleRecord();
			}
		}while(length > 0);

		this.reader.skip(end);
	}

	private void readBounds(ShapeBounds bounds) throws IOException {
		if (this.applicationType == 2) {
			bounds.x1 = (float)this.reader.readInt() / ScaleFactors.divideScale;
			bounds.y1 = (float)this.reader.readInt() / ScaleFactors.divideScale;
			bounds.x2 = (float)this.reader.readInt() / ScaleFactors.divideScale;
			bounds.y2 = (float)this.reader.readInt() / ScaleFactors.divideScale;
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

}
