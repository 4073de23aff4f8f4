package emo.frame.shape;

import com.android.java.awt.Color;
import com.android.java.awt.Dimension;
import emo.frame.shape.DefaultNames;
import app.editor.ShapeObject;
import app.convert.RandomAccessStream;
import emo.commonkit.ShapeHelper;
import emo.commonkit.Units;
import emo.commonkit.caption.HyperLink;
import emo.commonkit.isf.EncodeInput;
import emo.commonkit.isf.InkStroke;
import emo.commonkit.isf.IsfDataObject;
import emo.commonobj.IntList;
import emo.doors.SharedAttrLib;
import emo.doors.DoorsSheet;
import emo.fc.biff.WorkbookReader;
import emo.fc.document.CompoundDocumentReader;
import emo.fc.filter.HyperlinkReader;
import emo.fc.LayoutEngine;
import emo.fc.layout.NameIndex;
import emo.graphics.function.ShapeUndoEditKit;
import emo.graphics.LineAttrs;
import emo.graphics.objects.CanvasObject;
import emo.graphics.objects.SolidObject;
import emo.graphics.shapes.BaseShape;
import emo.pg.model.slide.BasicSlide;
import emo.wp.model.WPDocument;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Vector;

public class ShapeRecordReader {

	private boolean firstFlag = true;

	private WPDocument document;

	private RandomAccessStream reader, reader2;

	private int dataSize;
	
	private ShapeFactory shapeTable;

	private byte applicationType = -1;

	private WorkbookReader cacheContext;

	private CompoundDocumentReader exportState;

	private ShapeProps context;
	
	private AttrContext attrContext;

	private LayoutEngine fcContext;

	private boolean hasPendingFlag, hasLineRecord;


	private HashMap<Integer, ShapeEntry> shapesById;

	private DoorsSheet sheet;
	
	private BasicSlide slide;

	private String alternativeText; 

	private IntList commonObject;
	
	private Vector<int[]> adjustmentRecords;

	private Color colors[];

	private int[] bounds;
	private ShapeObject currentShape;
	private ShapeObject[] shapes;
	private ShapeObject currentObject;

	private AttrHelper groupState;

	private boolean dirty;

	private boolean hasChanged;
	
	private HyperLink readShapeRecord(int requestSize, boolean isGroupShape,
			ShapeProps props, HyperLink link, boolean isShape)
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
		
		props.setPointer(this.applicationType);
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
			int k1 = currentShape.getLineAttRow();
			int k2 = currentShape.getLineAttLib();
			float width = LineAttrs.getWidth(lineLib, k1, k2);

			int style = LineAttrs.getStyle(lineLib, k1, k2);

			int color = LineAttrs.getColor(lineLib, k1, k2);
			this.currentShape = new CanvasObject(sheet, null);
			this.bounds[1] = 75;
			this.currentShape.setFCReadFlag(true);
			this.currentShape.setLineAttLib(LineAttrs.setWidth(lineLib,
					k1, k2, width));

			if (style != -1) {
				this.currentShape.setLineAttLib(LineAttrs.setStyle(
						lineLib, k1, k2, style));
			}

			if (color != -1) {
				this.currentShape.setLineAttLib(LineAttrs.setColor(
						lineLib, k1, k2, color));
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
						segmentInfo = readVertices(this.reader, pathInfo, pathParams);
					} else if (this.bounds[1] == 19 && recordType == 325) {
						props.coords = readCoordinates(this.reader);
					} else if (recordType == 391
							&& size >= 2) {
						props.sizes = this.reader.readString(
								(size - 2) / 2, 1);
						this.reader.seekRelative(2);
					} else if (recordType == 407
							&& size > 6) {
						readGradientStops(size, props);
					} else if (recordType == 192
							&& size >= 2) {
						String text = this.reader.readString((size - 2)
								/ 2, 1);
						int k1 = text.indexOf(13);
						int k2 = text.indexOf(10);
						String result = "";
						// drop the carriage returns of CR LF pairs
						while (k1 >= 0 && k2 == (k1 + 1)) {
							result += text.substring(0, k1);
							text = text.substring(k2);
							k1 = text.indexOf(13, 1);
							k2 = text.indexOf(10, 1);
						}

						if (result.length() != 0) {
							text = result.concat(text);
						}

						props.text = text;
						this.reader.seekRelative(2);
					} else if (recordType == 197
							&& size >= 2) {
						props.label = this.reader.readString((size - 2)
								/ 2, 1);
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
							int index = NameIndex.find(
									DefaultNames.names,
									props.name);
							if (index >= 0 && index <= 5) {
								this.shapes[index] = this.currentShape;
								this.currentShape.setFCReadFlag(false);
							}
						} else {
							ShapeObject shape = null; 
							if (this.bounds[1] == 100 
									&& (shape = this.currentShape) != null) {

								BaseShape shapeModel = shape.getShapeByPointer();

								shapeType = ShapeUtil.getShapeType(props.name);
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
											List<InkStroke> strokes = inkTarget.strokes;
											if (strokes != null && strokes.size() == 1) {
												InkStroke stroke = inkTarget.strokes.get(0);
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
						int fillLength = (int) this.reader.getPointer();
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
						int fillLength = (int) this.reader.getPointer();
						byte[] fill = new byte[fillLength];
						for (int ii = 0; ii < fillLength; ii++) {
							fill[ii] = this.reader.readByte();
						}
						int rest = size - 4 - fillLength;
						if (rest > 0) {
							this.reader.seekRelative(rest);
						}
						resetBytes(fill);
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
					
					String path = ShapeUtil.buildPath(buffer, types, values);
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

}
