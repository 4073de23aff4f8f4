package emo.fc.html;

import com.android.java.awt.Rectangle;
import emo.commonkit.PictureStreamUtil;
import emo.commonkit.ShapeHelper;
import emo.commonkit.SheetUtils;
import emo.commonkit.Units;
import emo.commonkit.image.IMetedata;
import emo.commonkit.image.ImageToFile;
import emo.commonkit.image.PictureUtil;
import emo.commonobj.Picture;
import emo.doors.IntObjectMap;
import emo.frame.shape.FcShapeLayout;
import emo.graphics.shapes.Pipe;
import emo.interfaces.ss.Worksheet;
import emo.main.MainControl;
import emo.pg.model.slide.BasicSlide;
import emo.pg.model.slide.Slide;
import emo.wp.control.TextObject;
import app.editor.ShapeObject;
import text.chars.ScaleFactors;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.zip.GZIPOutputStream;
import orge.dom4j.DocumentFactory;
import orge.dom4j.Element;
import org.dom4j.QName;
import orge.dom4j.tree.CompoundAttribute;
import orge.dom4j.tree.DefaultIValue;

public class VmlShapeWriter {
	private int exportMode;
	private boolean cellObjects;
	private BasicSlide slide;
	private boolean relativePaths;
	private IntObjectMap document;
	private CellWriter cachedDir;
	private String cacheKey;
	private int stage;
	private Worksheet sheet;
	private ShapeObject shape;
	private ImageWriter imageWriter;
	private TextWriter basePath;
	private int counter2;
	private int columnCount;
	private String unit = "pt";
	private IntObjectMap masterCache;
	protected HtmlWriter context;
	private ObjectWriter formatter;
	private boolean compact;

	/**
	 * 创建模版元素
	 * @param root 跟节点
	 */
	private Element createMasterElement(Element root) {
		Slide parent = (Slide) this.slide;
		int templateID = parent.getMasterID() + 3;
		String longName = "master" + templateID + ".xml#";
		if (this.masterCache == null) {
			this.masterCache = new IntObjectMap();
		}
		Element element;
		// Each cache entry is a one-slot array. A null slot records that this master yields
		// nothing, so it is not rebuilt on every slide.
		if (this.masterCache.containsKey(templateID)) {
			Object[] objArr = (Object[]) this.masterCache.get(templateID);
			// The cached element is cloned because each slide attaches its own copy to its own
			// root.
			element = objArr.length > 0 && objArr[0] != null ? (Element) ((Element) objArr[0]).clone() : null;
		} else {
			ShapeObject[] objArr = parent.getMaster().getObjects();
			if (objArr != null) {
				element = DocumentFactory.getInstance().createIFComment("[if !ppt]", (short) 15);
				int size = objArr.length;
				String[] footer = null;
				for (int i = 0; i < size; i++) {
					ShapeObject source = objArr[i];
					int ph = source.getPlaceHolderType();
					// Only top-level objects whose placeholder type is -1 or 0 are written.
					if (source.getParentObject() == null && (ph == -1 || ph == 0)) {
						int type = source.getObjectType();
						File file = null;
						String shapeName = longName + this.document.get(source.getColumnNumber());
						Element childElement = element.addElement(new QName("SHAPERANGE", this.context.namespace));
						childElement.addAttribute("href", shapeName);
						DefaultIValue iValue = new DefaultIValue();
						// The z-index is always negative. With 3 objects it runs -3, -2, -1 in
						// object order.
						int zIndex = (i - size);
						iValue.addAttribute("z-index", Integer.toString(zIndex));
						childElement.add(new CompoundAttribute("STYLE", iValue));
						com.android.java.awt.p headerImg = null;
						boolean removeFileFlag = false;
						boolean isImage = false;
						boolean isGif = false;
						boolean ifVml = false;
						if (type == 0 || type == 17 || type == 5 || type == 12 || type == 6) {
							Picture picture = (Picture) source.getDataByPointer();
							shapeName = PictureStreamUtil.resolvePicturePath(picture, 0);
							// Metafile pictures are rendered to an image. Other picture files are
							// copied into the output and registered by file name.
							if (shapeName != null && (shapeName.endsWith(".emf") || shapeName.endsWith(".wmf") || shapeName.endsWith(".pict"))) {
								headerImg = this.getPictureImage(source, picture);
								ifVml = true;
								isImage = true;
							} else if (shapeName != null) {
								shapeName = this.context.prepareImageFile(shapeName, this.compact);
								this.context.registerFile(shapeName.substring(shapeName.lastIndexOf(File.separator) + 1));
								ifVml = true;
								isImage = true;
							}
						} else {
							Object ptr = source.getDataByPointer();
							if (ptr instanceof TextObject) {
								// Text objects that need a fill are written as a GIF of their
								// view. The rest are written as text through the formatter.
								removeFileFlag = !this.needsTextFill(source);
								if (!removeFileFlag) {
									headerImg = source.getViewImage();
									isImage = true;
									isGif = true;
								}
							} else if (source.isComposite()) {
								com.android.java.awt.geom.m.b_2 compositeBounds = source.getShowBounds();
								// A composite with empty bounds is still marked as an image but
								// nothing is rendered. Its src then stays the SHAPERANGE href.
								if ((int) compositeBounds.c > 0 && (int) compositeBounds.d > 0) {
									headerImg = source.getViewImage(true, true);
									isImage = true;
								} else {
									isImage = true;
								}
								ifVml = true;
								isGif = true;
							}
						}
						if (isImage) {
							if (headerImg != null) {
								boolean writeFlag = false;
								if (isGif) {
									shapeName = this.context.newFilePath(this.context.filePrefix, ".gif");
									writeFlag = ImageToFile.imageToFile(headerImg, shapeName);
									this.context.registerFile(shapeName.substring(shapeName.lastIndexOf(File.separator) + 1));
								}
								// A GIF is tried first. If that write fails or no GIF was wanted,
								// the partial GIF is deleted and a PNG is written instead.
								if (!writeFlag) {
									if (isGif) {
										file = new File(shapeName);
										file.delete();
									}
									shapeName = this.context.newFilePath(this.context.filePrefix, ".png");
									ImageToFile.imageToFile(headerImg, shapeName);
									this.context.registerFile(shapeName.substring(shapeName.lastIndexOf(File.separator) + 1));
								}
								// Only the file name is kept, so src is relative to the output
								// directory unless file URLs are on.
								shapeName = shapeName.substring(shapeName.lastIndexOf(File.separator) + 1);
							}
							Element imgElement; 
							// Pictures and composites go inside a conditional block, so the img is
							// used only when VML is not.
							if (ifVml) {
								Element ifElement = element.addIFElement("[if !vml]", (short) 15);
								imgElement = ifElement.addElement("img");
							} else {
								imgElement = element.addElement("img");
							}
							if (this.context.fileUrls) {
								shapeName = "file:///" + shapeName;
							}
							imgElement.addAttribute("src", shapeName);
							DefaultIValue value = new DefaultIValue();
							value.addAttribute("position", "absolute");
							if (!ifVml) {
								value.addAttribute("z-index",  Integer.toString(zIndex));
							}
							// Rendered views are placed by their show bounds rather than by the
							// shape's own box.
							if (isGif) {
								com.android.java.awt.geom.m.b_2 bounds = source.getShowBounds();
								value.addAttribute("left", this.formatter.formatLength((float) bounds.getX(), true));
								value.addAttribute("top", this.formatter.formatLength((float) bounds.getY(), false));
								value.addAttribute("width", this.formatter.formatLength((float) bounds.getWidth(), true));
								value.addAttribute("height", this.formatter.formatLength((float) bounds.getHeight(), false));
							} else {
								value.addAttribute("left", this.formatter.formatLength(source.getX(), true));
								value.addAttribute("top", this.formatter.formatLength(source.getY(), false));
								value.addAttribute("width", this.formatter.formatLength(source.getWidth(), true));
								value.addAttribute("height", this.formatter.formatLength(source.getHeight(), false));
							}
							imgElement.add(new CompoundAttribute("STYLE", value));
						} else if (removeFileFlag) {
							// The footer values are built once per master: footer text, date
							// string, slide number (index plus the starting number) and an empty
							// string.
							if (footer == null) {
								footer = new String[]{this.slide.getFooterContent(), this.slide.getDateTimeString(), String.valueOf(this.formatter.presentation.getSlideIndex(this.slide) + this.formatter.presentation.getNumberFrom()), ""};
							}
							formatter.writeTextObject(source, element, footer, zIndex);
						}
					}
				}
				// The cache keeps a detached clone, so adding element to root later does not
				// change the cached copy.
				if (element.nodeCount() > 0) {
					Object objArr1[] = {element.clone()};
					this.masterCache.put(templateID, objArr1);
				} else {
					Object objArr2[] = {null};
					this.masterCache.put(templateID, objArr2);
					element = null;
				}
			} else {
				Object objArr3[] = {null};
				this.masterCache.put(templateID, objArr3);
				element = null;
			}
		}
		if (element != null) {
			// The element is detached first because a node can belong to only one parent.
			if (element.getParent() != null) {
				element.setParent(null);
			}
			root.add(element);
		}
		return element;
	}

	/**
	 * write slide shapes
	 * 
	 * @param slideElement
	 *            slide element
	 * @param writeExtbeh
	 *            whether write extbeh
	 */
	private void writeSlideShapes(Element slideElement, boolean writeExtbeh) {
		this.cacheKey = null;
		Element shapesElement = createShapesElement(slideElement);
		this.writeShape(slideElement, shapesElement, false, writeExtbeh, this.stage);
		this.writeShapeXml(slideElement, shapesElement, this.stage, writeExtbeh);
	}

	private String compressImageFile(String fileName, String suffixWmz) throws IOException {
		// A null path or a missing file is returned unchanged, with no copy made.
		if (fileName == null || !new File(fileName).exists()) {
			return fileName;
		}
		String dstFile;
		FileInputStream fis = null;
		FileOutputStream fos = null;
		GZIPOutputStream gzip = null;
		try {
			this.context.prepareOutputDir();
			dstFile = this.context.newFilePath(this.context.filePrefix, suffixWmz);
			fis = new FileInputStream(fileName);
			fos = new FileOutputStream(dstFile);
			gzip = new GZIPOutputStream(fos);
			byte[] bytes = new byte[1024];
			int pos;
			// Only a .wmz target reads the first chunk here. For other suffixes the && stops
			// before the read, so no bytes are taken and the loop below copies the file from its
			// start.
			if (".wmz".equals(suffixWmz) && (pos = fis.read(bytes, 0, 1024)) > 4) {
				// a WMF without placeable header gets one written in front of it
				if (bytes[0] == 0x01 && bytes[1] == 0x00 && bytes[2] == 0x09 && bytes[3] == 0x00) {
					// Header bytes that are not set below stay zero and still count in the
					// checksum.
					byte abyte0[] = new byte[22];
					abyte0[0] = (byte) 215;
					abyte0[1] = (byte) 205;
					abyte0[2] = (byte) 198;
					abyte0[3] = (byte) 154;
					IMetedata iMetedata = PictureUtil.getPictureService().getMetedata(fileName);
					// Width and height are stored as two little-endian bytes, so only their low 16
					// bits are kept. For example, a width of 300 is written as 44 then 1.
					abyte0[10] = (byte) iMetedata.getWidth();
					abyte0[11] = (byte) (iMetedata.getWidth() >> 8);
					abyte0[12] = (byte) iMetedata.getHeight();
					abyte0[13] = (byte) (iMetedata.getHeight() >> 8);
					abyte0[14] = (byte) 96;
					// The checksum XORs the first ten 16-bit little-endian words (bytes 0 to 19)
					// and is stored low byte first in bytes 20 and 21.
					int j = 0;
					for (int k = 0; k < 10; k++) {
						j ^= ((abyte0[k * 2 + 1] & 255) << 8) + (abyte0[k * 2] & 255);
					}
					abyte0[20] = (byte) j;
					abyte0[21] = (byte) (j >> 8);
					gzip.write(abyte0);
				}
				gzip.write(bytes, 0, pos);
			}
			while ((pos = fis.read(bytes, 0, 1024)) > 0) {
				gzip.write(bytes, 0, pos);
			}
		} catch (Exception ex) {
			FcShapeLayout.logException(ex);
			return fileName;
		} finally {
			// The gzip stream is closed before the file stream so its trailer reaches the file.
			if (gzip != null) {
				gzip.close();
			}
			if (fos != null) {
				fos.close();
			}
			if (fis != null) {
				fis.close();
			}
		}
		return dstFile;
	}

	/**
	 * 绘图样式
	 * 
	 * @param exportShape
	 *            true 按形状原始坐标输出
	 * @param shapeStyle
	 *            产生的样式文档
	 * @param includeCoord
	 *            是否包含坐标属性
	 * @param xPath
	 *            产生的xml文档根节点
	 */
	private void addPositionStyle(boolean exportShape, DefaultIValue shapeStyle, boolean includeCoord, Element xPath) {
		float width;
		float height;
		float x;
		float y;
		String loStr = null;
		String wlStr = null;
		// This branch writes point values with a unit suffix. The other branch writes integer
		// coordinates without a unit.
		if (!exportShape) {
			if (MainControl.forEIOConvert && this.exportMode == 2) {
				shapeStyle.addAttribute("left", "0");
			}
			if (ShapeHelper.isChartShapeType(shape.getShapeType(), false)) {
				float[] pos = this.connectorPoints(false);
				x = pos[0];
				y = pos[1];
				width = pos[2] - x;
				height = pos[3] - y;
				// Mode 1 subtracts the heights of the first counter2 rows and the widths of the
				// first columnCount columns, which makes the position relative to that cell.
				if (this.exportMode == 1) {
					for (int k = 0; k < this.counter2; k++) {
						y -= (float) this.sheet.getRowHeight(k);
					}
					for (int i = 0; i < this.columnCount; i++) {
						x -= (float) this.sheet.getColumnWidth(i, true);
					}
				}
				if (this.exportMode != 2) {
					x /= Units.unitsPerPoint;
					y /= Units.unitsPerPoint;
					width /= Units.unitsPerPoint;
					height /= Units.unitsPerPoint;
				}
			} else {
				boolean isLine;
				int lineType = FcShapeLayout.getShapeKind(this.shape);
				// A shape counts as a line when its kind is 3, when it is a rotated shape of a
				// known kind, or when it is a free table. Its show bounds are then used.
				if (lineType != 3 && (lineType == -1 || this.shape.getRotateAngle() == 0.0F) && !this.shape.isPGFreeTable()) {
					isLine = false;
				} else {
					isLine = true;
				}
				Rectangle showBounds = null;
				if (isLine) {
					showBounds = this.shape.getShowBounds().getBounds();
				}
				if (this.exportMode == 2) {
					x = this.shape.getX(true) / Units.unitsPerPoint;
					y = this.shape.getY(true) / Units.unitsPerPoint;
					if (isLine) {
						com.android.java.awt.geom.k parent = this.shape.getLocationPoint();
						float px = parent == null ? 0.0F : (float) parent.getX();
						float py = parent == null ? 0.0F : (float) parent.getY();
						// A null location point is treated as the origin.
						x = (showBounds.x - px) / Units.unitsPerPoint;
						y = (showBounds.y - py) / Units.unitsPerPoint;
					}
				} else if (this.exportMode == 1) {
					if (!this.cellObjects) {
						float[] pos = this.computeShapePosition(this.shape);
						x = pos[0];
						y = pos[1];
					} else {
						x = 0;
						y = 0;
					}
				} else {
					x = this.shape.getX() / Units.unitsPerPoint;
					y = this.shape.getY() / Units.unitsPerPoint;
					if (isLine) {
						x = (float) (showBounds.x / Units.unitsPerPoint);
						y = (float) (showBounds.y / Units.unitsPerPoint);
					}
				}
				width = this.shape.getWidth() / Units.unitsPerPoint;
				height = this.shape.getHeight() / Units.unitsPerPoint;
				// Size comes from the show bounds only when the line is unrotated or of kind -1.
				// Rotated shapes keep their model size.
				if (isLine && (lineType == -1 || this.shape.getRotateAngle() == 0.0F)) {
					double w = showBounds.getWidth();
					double h = showBounds.getHeight();
					height = (float) (h / Units.unitsPerPoint);
					width = (float) (w / Units.unitsPerPoint);
				}
				if (this.exportMode == 1 && this.cellObjects) {
					// Zero-sized cell objects take the size of the cells they span, from the start
					// column up to the end column minus one.
					if (width == 0.0f) {
						int sc = this.shape.getStartColumn();
						int ec = this.shape.getEndColumn();
						float w = SheetUtils.getViewColumnWidth(this.sheet, sc, ec - 1, 1.0F);
						width = (float) (w / Units.unitsPerPoint);
					}
					if (height == 0.0f) {
						int sr = this.shape.getStartRow();
						int er = this.shape.getEndRow();
						float h = SheetUtils.getViewRowHeight(this.sheet, sr, er - 1, 1.0F);
						height = (float) (h / Units.unitsPerPoint);
					}
				} else if (MainControl.forEIOConvert && this.exportMode == 2 && this.shape.getObjectType() == 7) {
					if (width == 0.0f && height == 0.0f) {
						Rectangle sb = this.shape.getShowBounds().getBounds();
						double w = sb.getWidth();
						double h = sb.getHeight();
						width = (float) (w / Units.unitsPerPoint);
						height = (float) (h / Units.unitsPerPoint);
					}
				}
			}
			// Mode 2 with layout type 6 writes no position. Modes 1 and 2 write margins instead of
			// left and top.
			if (this.exportMode != 2 || this.shape.getLayoutType() != 6) {
				if (this.exportMode == 2 && !this.shape.isTableLayout() && !MainControl.forEIOConvert) {
					shapeStyle.addAttribute("left", "0");
				}
				shapeStyle
						.addAttribute(this.exportMode == 1 || this.exportMode == 2 ? "margin-left" : "left", x + this.unit);
				shapeStyle
						.addAttribute(this.exportMode == 1 || this.exportMode == 2 ? "margin-top" : "top", y + this.unit);
			}
			shapeStyle.addAttribute("width", width + this.unit);
			shapeStyle.addAttribute("height", height + this.unit);
			if (includeCoord) {
				float posX = this.shape.getX();
				float posY = this.shape.getY();
				int originX;
				int originY;
				float scale;
				// coordsize is width times scale. A 10pt width gives 200 in mode 2 and 80 in the
				// default mode.
				if (this.exportMode == 2) {
					originX = (int) (posX * ScaleFactors.twipScale);
					originY = (int) (posY * ScaleFactors.twipScale);
					scale = 20;
				} else if (this.exportMode == 1) {
					originX = (int) posX;
					originY = (int) posY;
					scale = Units.unitsPerPoint;
				} else {
					originX = (int) (posX * ScaleFactors.eighthPointScale);
					originY = (int) (posY * ScaleFactors.eighthPointScale);
					scale = 8;
				}
				int w = (int) (width * scale);
				int h = (int) (height * scale);
				loStr = new StringBuffer().append(originX).append(',').append(originY).toString();
				wlStr = new StringBuffer().append(w).append(',').append(h).toString();
			}
		} else {
			if (ShapeHelper.isChartShapeType(shape.getShapeType(), false)) {
				float[] pos = this.connectorPoints(true);
				x = pos[0];
				y = pos[1];
				width = pos[2] - x;
				height = pos[3] - y;
			} else {
				x = this.shape.getX();
				y = this.shape.getY();
				float x2 = this.shape.getX2();
				float y2 = this.shape.getY2();
				this.shape.getWidth();
				this.shape.getHeight();
				int type = FcShapeLayout.getShapeKind(this.shape);
				// Pipes grow by half their diameter. With a diameter of 8, kind 4 moves the top up
				// 4 and the right edge out 4, and kind 5 also moves the left edge out 4.
				if (type == 4 || type == 5) {
					float diam = ((Pipe) this.shape.getShapeByPointer()).getPipeDiameter();
					float radius = diam / 2;
					if (type == 4) {
						y -= radius;
						x2 += radius;
					} else if (type == 5) {
						x -= radius;
						y -= radius;
						x2 += radius;
					}
				}
				width = x2 - x;
				height = y2 - y;
				if (this.exportMode == 2) {
					x *= ScaleFactors.twipScale;
					y *= ScaleFactors.twipScale;
					width *= ScaleFactors.twipScale;
					height *= ScaleFactors.twipScale;
				} else if (this.exportMode == 1) {
					// no scaling in this mode
				} else {
					x *= ScaleFactors.eighthPointScale;
					y *= ScaleFactors.eighthPointScale;
					width *= ScaleFactors.eighthPointScale;
					height *= ScaleFactors.eighthPointScale;
				}
			}
			// The casts cut toward zero, so 12.9 becomes 12.
			int un = (int) x;
			shapeStyle.addAttribute("left", String.valueOf(un));
			un = (int) y;
			shapeStyle.addAttribute("top", String.valueOf(un));

			un = (int) width;
			shapeStyle.addAttribute("width", String.valueOf(un));
			un = (int) height;
			shapeStyle.addAttribute("height", String.valueOf(un));

			if (includeCoord) {
				loStr = new StringBuffer().append((int) x).append(',').append((int) y).toString();
				wlStr = new StringBuffer().append((int) (width)).append(',').append((int) height).toString();
			}
		}
		// coordorigin and coordsize are written only when they were asked for.
		if (includeCoord && loStr != null && wlStr != null) {
			xPath.addAttribute("coordorigin", loStr);
			xPath.addAttribute("coordsize", wlStr);
		}
	}

}
