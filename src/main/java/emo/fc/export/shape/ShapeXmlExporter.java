/*
 * Walks shape objects and writes each one as an XML element through an XmlWriter. Geometry, fill,
 * line, shadow, 3D, word art, picture, media and text-box settings are read from the shared
 * attribute library that the cell writer context holds. writeShapeRoot is the entry point: it
 * either recurses through a group or calls writeShape, which allocates an object id, records it in
 * shapeIds by column number, and then runs the property writers in a fixed order. The same nextId
 * counter supplies ids to shapes, connector ends, text-box links, hyperlinks and media objects, so
 * those references can point at each other. Hyperlink shapes are queued while writing and written
 * later by flushHyperlinks, and media files go into a separate object data document. release must
 * be the last call.
 */
package emo.fc.export.shape;

import com.android.java.awt.Color;
import com.android.java.awt.Shape;
import com.android.java.awt.geom.PathIterator;
import com.android.java.awt.geom.Point2D;
import com.android.java.awt.geom.Rectangle2D;

import emo.commonkit.FileCompare;
import emo.commonkit.FillPaintKit;
import emo.commonkit.PictureStreamUtil;
import emo.commonkit.ShapeHelper;
import emo.commonkit.TextAttrUtil;
import emo.commonkit.ThreeDAttrUtil;
import emo.commonkit.Units;
import emo.commonkit.image.ImageToFile;
import emo.commonkit.media.PGMedia;
import emo.commonobj.Picture;
import emo.commonobj.pg.ColorScheme;
import emo.doors.DoorsSheet;
import emo.doors.SharedAttrLib;
import emo.fc.export.ExportConstants;
import emo.fc.export.ValueParser;
import emo.fc.export2.AbstractCellXmlWriter;
import emo.frame.shape.FcShapeLayout;
import emo.frame.shape.ShapeImageWriter;
import emo.commonkit.BitFlags;
import emo.file.ole.OleObject;
import emo.graphics.attr.BorderAttrHelper;
import emo.graphics.attr.CharAttrHelper;
import emo.graphics.function.RotateOrFlipSupport;
import emo.graphics.function.ShapeFunctions;
import emo.graphics.objects.CompositeObject;
import emo.graphics.shapes.AbsConnector;
import emo.graphics.shapes.BaseShape;
import emo.graphics.shapes.Connector;
import emo.graphics.shapes.line.Line;
import emo.graphics.wordart.WordArt;

import emo.fc.export.shape.GeomConstants;
import app.editor.ShapeEditor;
import app.editor.ShapeObject;

import java.io.File;
import java.util.HashMap;
import java.util.Vector;

import orge.dom4j.Document;
import orge.dom4j.Element;
import org.dom4j.QName;

/**
 * Holds per-export state (id counter, id map, lazily created extension nodes, media registry) that
 * builds up across calls; subclasses supply writeShapeExtra and writeCellExtra and may override
 * the protected hooks.
 */
public abstract class ShapeXmlExporter {

	/**
	 * Created on the first media registration in registerMedia, so it stays null for exports
	 * without pictures or media, and getObjectDataDocument then returns null.
	 */
	protected ObjectDataWriter imageStore;
	/**
	 * Incremented before each id is built, so the first id ends in 1; only release clears the
	 * other id state, and this counter itself is never reset.
	 */
	private int objectCounter;
	/**
	 * Reused by nextId to build the id text instead of allocating a new buffer per id.
	 */
	private StringBuffer idBuffer;
	/**
	 * Reused by nextId to hold the decimal counter, whose length decides how many padding zeros go
	 * in.
	 */
	private StringBuffer idSuffixBuffer;
	/**
	 * Maps a path's hashCode to the object id it was registered under, so registerMedia returns
	 * the same id when the same path comes again.
	 */
	private HashMap<Integer, String> pathNameMap;
	/**
	 * Created lazily by addHyperlink on the first hyperlink and reused for all later ones.
	 */
	private Element hyperlinkRoot;
	/**
	 * Created lazily by addShadowAttribute; every shadow record of the export is appended under
	 * this one node.
	 */
	private Element shadowRoot;
	/**
	 * Filled by writeShapeProperties for shapes that carry a hyperlink and drained by
	 * flushHyperlinks, which runs after the shapes have ids.
	 */
	public Vector<ShapeObject> hyperlinkShapes;
	/**
	 * Z-order value handed out to top-level shapes only, starting at 0 and rising by one per
	 * shape.
	 */
	private int sequenceCounter;
	/**
	 * Extension node for ink-mark records, created on the first ink-marked shape.
	 */
	protected Element handwriteRoot;
	/**
	 * True only while writeGroupShape writes a type 21 group element ahead of its members; it
	 * stops writeShape storing that id and makes writeShapePosition write a position even at top
	 * level.
	 */
	protected boolean inGroup;
	/**
	 * Extension node for picture transparency records, created by the first picture that has a
	 * transparency color.
	 */
	private Element pictureAttrRoot;
	/**
	 * Column number to object id; created lazily in writeShape. Connectors and text-box links may
	 * put ids here for shapes not yet written, and in docType 1 writeShape reuses those entries.
	 */
	public HashMap<Integer, String> shapeIds;
	protected AbstractCellXmlWriter context;
	protected XmlWriter writer;
	/**
	 * The context's color table; all fill, line, text, shadow and 3D lookups use it as their
	 * attribute library.
	 */
	private SharedAttrLib attributeTable;

	/**
	 * Binds a new XmlWriter to the context and caches the context's color table; both are dropped
	 * by release.
	 */
	protected ShapeXmlExporter(AbstractCellXmlWriter context) {
		this.context = context;
		writer = new XmlWriter(context);
		attributeTable = context.colorTable;
	}

	// 写入组合图形，组合可以递归
	private Element writeGroupShape(Element parent, ShapeObject groupShape) {
		// 获取组合内的子图形
		ShapeObject[] v = ((CompositeObject) groupShape).getDirectChild();
		// Collects the ids of written members separated by single spaces, e.g. "Obj00003
		// Obj00004"; it stays null when the group has no children, so no member list is written
		// then.
		StringBuffer groupValueBuf = null;
		if (v != null) {
			groupValueBuf = new StringBuffer();
			// For object type 21 the group is first written once with inGroup set: its id is not
			// kept in shapeIds, and it leads the member list ahead of the children.
			if (groupShape.getObjectType() == 21) {
				inGroup = true;
				Element e = writeShape(parent, groupShape);
				// The member id is read back from this attribute of the returned element; an
				// element without it adds nothing to the list.
				String n = e.attributeValue("标识符_804B");
				if (n != null) {
					// The space goes in only between ids, so the list never starts with a
					// separator.
					if (groupValueBuf.length() > 0) {
						groupValueBuf.append(" ");
					}
					groupValueBuf.append(n);
				}
				inGroup = false;
			}
			for (ShapeObject temp : v) {
				int t = temp.getObjectType();
				Element e = null;
				// Nested groups of type 21 or 22 recurse, and their elements go under the same
				// parent, so a deep group becomes flat siblings tied together only by member
				// lists.
				if (t == 22 || t == 21) {// 容器的递归
					e = writeGroupShape(parent, temp);
				} else {
					e = writeShape(parent, temp);
				}

				String n = e.attributeValue("标识符_804B");
				if (n != null) {
					if (groupValueBuf.length() > 0) {
						groupValueBuf.append(" ");
					}

					groupValueBuf.append(n);
				}
			}
		}

		// The group element is written after all its members, so in the output every member
		// precedes its group, and the member list refers to elements already present.
		Element g = writeShape(parent, groupShape);
		if (groupValueBuf != null) {
			writer.setGroupMembers(g, groupValueBuf.toString());
		}
		return g;
	}

	/**
	 * Top-level shapes written outside a group get no position here; group members, and the type
	 * 21 element written with inGroup, do.
	 */
	private void writeShapePosition(ShapeObject shape, Element entry) {
		if (shape.getParentObject() == null && !inGroup)
			return;
		float left, top;
		left = shape.getX();
		top = shape.getY();
		// Connectors take their position from the start point set up by initWriteMSData in
		// writeShape; when that point is null the shape's own x and y stay in use.
		if (ShapeHelper.isChartShapeType(shape.getShapeType(), false)) { // 连接线的位置从起点获取
			ShapeObject so = shape;
			Connector conn = (Connector) so.getShapeByPointer();
			Point2D.Float startP = conn.getMStartPoint();
			if (startP != null) {
				left = startP.x;
				top = startP.y;
			}
		} else {
			// Kind 2 shapes use their show bounds instead of the stored x and y, matching
			// writeSize, which also uses those bounds for them.
			if (getShapeKind(shape) == 2) {
				Rectangle2D.Float bounds = shape.getShowBounds();
				left = bounds.x;
				top = bounds.y;
			}
		}
		// Coordinates are divided by Units.scale before being written as strings, e.g. x = 120
		// becomes the text of 120 / Units.scale.
		writer.setPosition(entry, String.valueOf(left / Units.scale),
				String.valueOf(top / Units.scale));
	}

	/**
	 * 根据图形获取它是否锁定纵横比
	 * 
	 * @param entry
	 * @param shape
	 *            图形
	 */
	private void writeLockRatio(Element entry, ShapeObject shape) {
		// Nothing is written when either argument is null; any lock value other than 1 is written
		// as false.
		if (entry == null || shape == null)
			return;
		int hasLockRatio = shape.getLockRatio();
		writer.setLockRatio(entry, hasLockRatio == 1 ? true : false);
	}

	/**
	 * 根据图形判断是否跟打印机打印
	 * 
	 * @param entry
	 * @param shape
	 *            图形
	 */
	private void writePrintMode(Element entry, ShapeObject shape) {
		if (entry == null || shape == null)
			return;
		// The print-mode value, despite the local name, decides printability; only 1 means
		// printable, any other value is written false.
		int hasLockRatio = shape.getPrintMode();
		writer.setPrintable(entry, hasLockRatio == 1 ? true : false);
	}

	/**
	 * 写入线条：颜色、圆角、宽度与线型
	 * 
	 * @param parent
	 * @param shape
	 */
	private void writeLineStyle(ShapeObject shape, Element parent) {
		// The line element is added first; line color and the three line settings below are all
		// written onto it.
		Element line = writer.addLine(parent);
		int lineAttLib = shape.getLineOtherLib();
		int fillAttRow = shape.getFillAttRow();
		// Line color comes from the fill row combined with the line-other library, not the line
		// library used below; writeGradient is called only when that fill is switched on.
		if (FillPaintKit.isFillOn(attributeTable, fillAttRow, lineAttLib)) {
			writeGradient(line, attributeTable, fillAttRow, lineAttLib);
		}
		// From here on the line library and line row drive radius, width and style.
		lineAttLib = shape.getLineAttLib();
		// 获取线-样式-圆角
		int attRow = shape.getLineAttRow();
		float attValue = BorderAttrHelper.getRadius(attributeTable, attRow,
				lineAttLib);
		// A radius of zero or less leaves the radius unset.
		if (attValue > 0) {
			writer.setLineRadius(line, attValue);
		}
		// 获取线-样式-宽度
		attValue = BorderAttrHelper.getWidth(attributeTable, attRow, lineAttLib);
		// Width 1 to 4 maps to index width + 1, e.g. width 3 gives LINE_WIDTHS[4]; the int cast
		// truncates, so 2.5 becomes 2 and gives index 3, and any other width keeps index 1.
		String widthName = ExportConstants.LINE_WIDTHS[1];
		switch ((int) attValue) {
		case 1:
		case 2:
		case 3:
		case 4:
			widthName = ExportConstants.LINE_WIDTHS[(int) attValue + 1];
			break;

		default:
			break;
		}
		// 获取线-样式-线型
		attValue = BorderAttrHelper.getStyle(attributeTable, attRow, lineAttLib);
		// Styles 1 to 7 index the table directly; 0, negatives and larger values fall back to
		// index 0.
		String styleName = ExportConstants.LINE_STYLES[0];
		switch ((int) attValue) {
		case 1:
		case 2:
		case 3:
		case 4:
		case 5:
		case 6:
		case 7:
			styleName = ExportConstants.LINE_STYLES[(int) attValue];
			break;

		default:
			break;
		}
		writer.setLineStyle(line, widthName, styleName);
	}

	/**
	 * Reads the four text insets from the shape's text row and library and writes them in left,
	 * top, right, bottom order.
	 */
	private void writeTextInsets(Element parent, ShapeObject shape) {
		int lpSet = shape.getTextAttLib();
		int ltRef = shape.getTextAttRow();
		// left inset
		float dLeftinset = TextAttrUtil.getLeftInset(this.attributeTable, ltRef, lpSet);
		// top inset
		float dToptinset = TextAttrUtil.getTopInset(this.attributeTable, ltRef, lpSet);
		// right inset
		float dRightinset = TextAttrUtil.getRightInset(this.attributeTable, ltRef, lpSet);
		// bottom inset
		float dBottominset = TextAttrUtil.getBottomInset(this.attributeTable, ltRef, lpSet);
		writer.setTextInsets(parent, dLeftinset, dToptinset, dRightinset, dBottominset);
	}

	private void writeMediaSource(Element parent, ShapeObject shape) {
		// Only OLE objects (type 17 holding an OleObject) and sound or video (type 5 or 6 holding
		// a PGMedia) write a media reference; every other case returns without writing.
		final int shapeType = shape.getObjectType();
		ShapeEditor so = shape.getDataByPointer();
		String path = null;
		boolean toPatch = false;
		if (shapeType == 17 && so instanceof OleObject) { // OLE
			path = ((OleObject) so).getMetaFile();
			// A .ezf metafile is swapped for its companion name; if that lookup throws, the
			// exception is dropped and the original path is kept.
			if (path != null && path.endsWith(".ezf")) {
				try {
					path = FileCompare.companionName(path);
				} catch (Exception e) {
				}
			}
			if (path == null) {
				return;
			}
			// OLE paths later go through resolveMediaPath, which always exports the file's data.
			toPatch = true;
		} else {
			if ((shapeType == 5 || shapeType == 6)
					&& so instanceof PGMedia) { // 声音和视频
				path = ((PGMedia) so).getFileName();
				if (path == null) {
					return;
				}
				File f = new File(path);
				// 文件不存在或不超过 10MB 时导出文件，否则只记录路径
				boolean size = !f.exists() || f.length() <= 10 * 1024 * 1024;
				// Files larger than 10 MB that exist are registered with isExportFile false, so
				// only their path is recorded; missing files and smaller ones are exported.
				path = registerMedia(path, size);
			} else {
				return;
			}
		}
		// Either branch ends with an object id from registerMedia, which is what the reference
		// holds rather than the file path.
		writer.setMediaReference(parent, toPatch ? resolveMediaPath(path) : path);
	}

	/**
	 * 写入图案填充
	 * 
	 * @param fill
	 * @param attributeTable
	 *            属性库
	 * @param ltRef
	 * @param ltRow
	 */
	private void writeFill(Element fill, SharedAttrLib attributeTable,
			int ltRef, int ltRow) {
		// Writes a pattern fill: the pattern type goes through mapPatternIndex to pick a name, and
		// missing colors default to black foreground and white background; the scheme indices are
		// read but defaultColor ignores them here.
		if (fill == null)
			return;
		int dType = FillPaintKit.getPatternType(attributeTable, ltRef, ltRow);
		Color cForeground = FillPaintKit.getPatternForeColor(attributeTable, ltRef,
				ltRow);
		int fgIdx = FillPaintKit.getPatternForeSchemeIndex(attributeTable, ltRef, ltRow);
		Color cBackground = FillPaintKit.getPatternBackColor(attributeTable,
				ltRef, ltRow);
		int bgIdx = FillPaintKit.getPatternBackSchemeIndex(attributeTable, ltRef, ltRow);
		writer.setPattern(fill, BitFlags.getName(ExportConstants.PATTERN_NAMES, mapPatternIndex(dType)), null, 
				defaultColor(cForeground, fgIdx, Color.BLACK), defaultColor(cBackground, bgIdx, Color.WHITE));
	}

	/**
	 * 写入裁剪
	 * 
	 * @param shape
	 */
	private void writeCrop(Element chlidEntry, ShapeObject shape) {
		// Casts the shape data to Picture; its only caller, writePictureAdjust, has already
		// returned when that data is null.
		Picture pic = (Picture) shape.getDataByPointer();
		float valueT = pic.getCropTop();
		float valueB = pic.getCropBottom();
		float valueL = pic.getCropLeft();
		float valueR = pic.getCropRight();
		// Crop is written only when at least one side is nonzero, so an uncropped picture gets no
		// crop entry.
		if (!(valueT == 0 && valueB == 0 && valueL == 0 && valueR == 0)) {
			writer.setCrop(chlidEntry, valueT, valueB, valueL, valueR);
		}
	}

	/**
	 * 写入图片调整
	 * 
	 * @param shape
	 */
	private void writePictureAdjust(Element shapes, ShapeObject shape) {
		// Called only for kind 1 shapes; returns before adding the adjust element when the shape
		// has no picture data.
		Picture pic = (Picture) shape.getDataByPointer();
		if (pic == null)
			return;
		int mode = pic.getMode();
		final String[] images = ExportConstants.PICTURE_MODES;
		String mode_value = images[0];
		// Modes 1 to 3 use the same index in PICTURE_MODES; any other mode keeps index 0.
		switch (mode) {
		case 1:
			mode_value = images[1];
			break;
		case 2:
			mode_value = images[2];
			break;
		case 3:
			mode_value = images[3];
			break;

		default:
			break;
		}

		float dLum = pic.getLumInt();
		float dcontrast = pic.getContrastInt();
		Element adjust = writer.addPictureAdjust(shapes);
		// 颜色模式
		writer.setPictureMode(adjust, mode_value);
		// 明暗值
		writer.setBrightness(adjust, dLum);
		// 对比度
		writer.setContrast(adjust, dcontrast);
		// 裁剪设置
		writeCrop(adjust, shape);
		// 透明色
		Color trans = pic.getTransparencyColor();
		if (trans != null) {
			// The transparency record refers to the id writeShape stored for this column before
			// properties were written; when writeShape ran with inGroup set, this looks up
			// whatever an earlier write left for the column.
			addPictureAttribute(trans, shapeIds.get(shape.getColumnNumber()));
		}
	}

	/**
	 * 写入图片信息
	 * 
	 * @param chlidEntry
	 * @param shape
	 */
	private void writeImageSource(Element chlidEntry, ShapeObject shape) {
		// 不导出图片数据的图形直接返回
		if (getShapeKind(shape) == -1)
			return;
		int shapeType = shape.getObjectType();
		String path = null;
		// Object types 0 and 17 use their stored picture path unless the shape is a pasted link;
		// pasted links and all other kinds are rendered to a temporary PNG, and a failed render
		// leaves the path null.
		if (shapeType == 0 || shapeType == 17) { // 图片
			if (!FcShapeLayout.isPastedLink(shape)) {
				path = PictureStreamUtil.resolvePicturePath(shape.getDataByPointer(), 0);
			} else {
				path = BitFlags.getTempPath(".png");
				if (!ImageToFile.imageToFile(
						ShapeImageWriter.renderShapeImage(shape), path, 3)) {
					path = null;
				}
			}
		} else {
			path = BitFlags.getTempPath(".png");
			if (!ImageToFile.imageToFile(
					ShapeImageWriter.renderShapeImage(shape), path, 3)) {
				path = null;
			}
		}
		// 占位符类型 12 不写图片引用
		String imagePath = path != null && shape.getPlaceHolderType() != 12
				? resolveMediaPath(path) : null;
		writer.setImageReference(chlidEntry, imagePath);
	}

	/**
	 * 写入图片预定义属性表
	 * 
	 * @param trans
	 * @param shapeid
	 */
	private void addPictureAttribute(Color trans, String shapeid) {
		// The first call creates the extension node; later calls append to it, so each picture
		// with a transparency color adds one record.
		if (pictureAttrRoot == null) {
			pictureAttrRoot = context.createExtensionNode(
					"图形集/图形/预定义图形/属性/图片属性");
		}
		Element pa = pictureAttrRoot.addElement(new QName("图片属性_F02D",
				context.extNamespace));
		pa.addAttribute("图形引用_F02E", shapeid);
		pa.addAttribute("透明色_F02F", ValueParser.colorToString(trans));
	}

	/**
	 * 写入图片填充
	 * 
	 * @param fill
	 * @param attributeTable
	 *            属性库
	 * @param ltRef
	 * @param ltRow
	 */
	private void writeFileReference(Element fill, SharedAttrLib attributeTable,
			int ltRef, int ltRow) {
		// Writes a picture-file fill: the texture file is resolved, registered for export, and
		// then the layout, id, extension and file name are written together.
		if (fill == null)
			return;
		// 获取文件路径
		String filePath = PictureStreamUtil
				.resolvePicturePath(FillPaintKit.getTextureFile(attributeTable, ltRef, ltRow), 3);
		// resolveMediaPath returns null only for a null path, so the block below is skipped only
		// when no texture file path was resolved.
		filePath = resolveMediaPath(filePath);
		if (filePath != null) {
			int layoutMode = FillPaintKit.getTextureLayout(attributeTable, ltRef, ltRow);
			// 获取文件名和格式
			String filename = FillPaintKit.getTextureFilePath(attributeTable, ltRef, ltRow);
			// File name is the text after the last separator and the extension the text after the
			// last dot, e.g. "/tmp/tile.jpg" gives "tile.jpg" and "jpg"; with no dot the whole
			// name is taken as the extension.
			String extraInfo = filename.substring(filename.lastIndexOf(File.separator) + 1);
			String extName = extraInfo.substring(extraInfo.lastIndexOf(".") + 1);
			// 初始化版式
			String layout = null;
			// Layout modes 1 and 2 keep their own index; 3 and every other value share index 0.
			switch (layoutMode) {
			case 1:
				layout = ExportConstants.PICTURE_LAYOUTS[1];
				break;
			case 2:
				layout = ExportConstants.PICTURE_LAYOUTS[2];
				break;
			case 3:
				layout = ExportConstants.PICTURE_LAYOUTS[0];
				break;
			default:
				layout = ExportConstants.PICTURE_LAYOUTS[0];
				break;
			}

			// 合并图片链接信息
			writer.setPictureFill(fill, layout, filePath, extName, extraInfo);
		}
	}

	/**
	 * The geometry element receives the type, then a path only for curves (object type 1, shape
	 * type 0) whose line type is not 3, then properties and connection data, in that order.
	 */
	private void writeShapeElement(Element shapes, ShapeObject shape) {
		Element child = writer.addGeometry(shapes);
		writeShapeType(child, shape);
		int dType = shape.getObjectType();
		if (dType == 1 && shape.getShapeType() == 0) { // 曲线
			if (((Line) shape.getShapeByPointer()).getLineType() != 3) {
				writeGeometry(child, shape.getShapeByPointer());
			}
		}
		writeShapeProperties(writer.addProperties(child), shape);
		writeConnections(child, shape);
	}

	private void writeShapeType(Element entry, ShapeObject shape) {
		String[] typeInfo = shapeTypeInfo(shape);
		// Writes the numeric code and name from shapeTypeInfo together with a fixed creator
		// string.
		writer.setShapeType(entry, typeInfo[0], typeInfo[1]);
		writer.setCreator(entry, "Sample Suite");
	}

	private void writeShapeProperties(Element element, ShapeObject shape) {
		// Kind gates the writers: kind 2 skips fill, rotation, shadow, line and 3D; kind 3 skips
		// fill and line; only kind 1 gets picture adjustments; the rest run for all kinds.
		byte kind = getShapeKind(shape);
		if (kind != 2 && kind != 3) {
			writeOutline(element, shape.getShareAttLib(), shape.getFillAttRow(), shape.getFillAttLib());
		}
		if (kind != 2) {
			writeRotation(element, shape);
		}
		writePrintMode(element, shape);
		writeAlternativeText(element, shape);
		if (kind != 2) {
			writeShadow(element, shape);
		}
		writeLockRatio(element, shape);
		if (kind != 2 && kind != 3) {
			writeLineStyle(shape, element);
		}
		writeArrows(element, shape);
		writeSize(element, shape);
		if (kind != 2) {
			writeThreeD(element, shape);
		}
		if (kind == 1) {
			writePictureAdjust(element, shape);
		}
		writeWordArt(element, shape);
		// Hyperlinks are only queued here; flushHyperlinks writes them later, when the shapes
		// involved have ids in shapeIds.
		if (shape.getHyperLinkByPointer() != null) {
			if (hyperlinkShapes == null) {
				hyperlinkShapes = new Vector<>();
			}
			hyperlinkShapes.add(shape);
		}
		if (shape.isInkMark()) {
			writeInkMark(shape);
		}
	}

	private void writeRotation(Element element, ShapeObject shape) {
		// Kind 2 shapes always get rotation 0, and connectors use the connector's own rotation
		// instead of the shape's angle.
		float rotateAngle = shape.getRotateAngle();
		if (getShapeKind(shape) == 2) {
			rotateAngle = 0.0F;
		} else if (ShapeHelper.isChartShapeType(shape.getShapeType(), false)) {
			rotateAngle = ((Connector) shape.getShapeByPointer()).getMRotation();
		}
		writer.setRotation(element, rotateAngle);
	}

	private void writeShadow(Element element, ShapeObject shape) {
		int shadowAttLib = shape.getShadowAttLib();
		int shadowAttRow = shape.getShadowAttRow();
		// Only shadow types 0 to 19 write anything; a negative type or 20 and above leaves no
		// shadow.
		int type = CharAttrHelper.getShadowType(attributeTable, shadowAttRow, shadowAttLib);
		if (type >= 0 && type < 20) {
			// The shadow type is also recorded in the extension node under the shape's id,
			// provided shapeIds exists, which writeShape ensures before properties are written.
			HashMap<Integer, String> ids = shapeIds;
			if (ids != null) {
				addShadowAttribute(type, ids.get(shape.getColumnNumber()));
			}
			boolean shadowOn = CharAttrHelper.isShadowEnabled(attributeTable, shadowAttRow, shadowAttLib);
			int alpha = CharAttrHelper.getShadowAlpha(attributeTable, shadowAttRow, shadowAttLib);
			Color color = CharAttrHelper.getCharColor(attributeTable, shadowAttRow, shadowAttLib);
			// In docType 2 a scheme index of 0 to 7 replaces the color with the scheme's color,
			// and when the color is still null it is computed from the shape, alpha and type.
			if (context.docType == 2) {
				int schemeIndex = CharAttrHelper.getHighlight(attributeTable, shadowAttRow, shadowAttLib);
				ColorScheme scheme = context.colorScheme;
				if (scheme != null && schemeIndex >= 0 && schemeIndex <= 7) {
					color = scheme.getSchemeValue(schemeIndex);
				}
				if (color == null) {
					color = ShapeFunctions.computeShadowColor(attributeTable, shape, null, alpha, type, 0,
							ShapeFunctions.getShadowBlend(attributeTable, shape, type, 0));
				}
			}
			float offsetX = CharAttrHelper.getGutter(attributeTable, shadowAttRow, shadowAttLib);
			float offsetY = CharAttrHelper.getPadding(attributeTable, shadowAttRow, shadowAttLib);
			String[] types = ExportConstants.SHADOW_TYPES;
			String typeName = types[0];
			// Types 10, 11, 14 and 15 use the second shadow type name, types 2, 3, 6 and 7 the
			// third, and every other type the first.
			if (type == 10 || type == 11 || type == 14 || type == 15) {
				typeName = types[1];
			} else if (type == 2 || type == 3 || type == 6 || type == 7) {
				typeName = types[2];
			}
			// 透明度 0..255 换算为百分比
			Element shadow = writer.addShadow(element, shadowOn, typeName, color,
					alpha < 0 ? 0 : alpha > 254 ? 100 : alpha * 25 / 64);
			float scale = Units.scale;
			// Height is in scaled units, so the offsets below add to the gutter and padding values
			// in those units.
			float height = shape.getHeight() / scale;
			// 按阴影类型调整偏移
			if (type != 19) {
				float delta;
				switch (type) {
				case 0:
				case 8:
					offsetX -= 6.0F;
					offsetY -= 6.0F;
					break;
				case 1:
					offsetX += 6.0F;
					offsetY -= 6.0F;
					break;
				case 2:
					// Types 2 and 3 halve the height, then shift x by that half height over the
					// slant ratio and y by the half height, left for 2 and right for 3.
					height *= 0.5F;
					offsetX -= height / GeomConstants.SLANT_RATIO;
					offsetY += height;
					break;
				case 3:
					height *= 0.5F;
					offsetX += height / GeomConstants.SLANT_RATIO;
					offsetY += height;
					break;
				case 4:
					offsetX -= 6.0F;
					offsetY += 6.0F;
					break;
				case 5:
					offsetX += 6.0F;
					offsetY += 6.0F;
					break;
				case 6:
					// Types 6 and 7 shift x using half the original height before the height is
					// scaled by 1.5 for the y shift; swapping these two lines would change the x
					// offset.
					offsetX -= 0.5F * height / GeomConstants.SLANT_RATIO;
					height *= 1.5F;
					offsetY += height;
					break;
				case 7:
					offsetX += 0.5F * height / GeomConstants.SLANT_RATIO;
					height *= 1.5F;
					offsetY += height;
					break;
				case 9:
					// Type 9 moves left by a quarter of the width plus 6 and up by a quarter of
					// the height plus 6.
					offsetX = offsetX - shape.getWidth() / scale / 4.0F - 6.0F;
					offsetY -= height / 4.0F;
					offsetY -= 6.0F;
					break;
				case 10:
					// The shift shrinks as height grows, e.g. height 82 gives delta = 82 * 82 /
					// 164 = 41, so y moves by 82 - 41 = 41 for types 10 and 11 and by 82 + 41 =
					// 123 for types 14 and 15.
					delta = height * 82.0F / (82.0F + height);
					offsetX -= delta / GeomConstants.SLANT_RATIO;
					offsetY += height;
					offsetY -= delta;
					break;
				case 11:
					delta = height * 82.0F / (82.0F + height);
					offsetX += delta / GeomConstants.SLANT_RATIO;
					offsetY += height;
					offsetY -= delta;
					break;
				case 12:
					offsetX -= 3.0F;
					offsetY -= 3.0F;
					break;
				case 13:
					offsetX += 2.0F;
					offsetY += 2.0F;
					break;
				case 14:
					delta = height * 82.0F / (82.0F + height);
					offsetX -= delta / GeomConstants.SLANT_RATIO;
					offsetY += height;
					offsetY += delta;
					break;
				case 15:
					delta = height * 82.0F / (82.0F + height);
					offsetX += delta / GeomConstants.SLANT_RATIO;
					offsetY += height;
					offsetY += delta;
					break;
				default:
					break;
				}
			} else {
				offsetY += height;
			}
			writer.setShadowOffset(shadow, offsetX, offsetY);
		}
	}

	/**
	 * Writes the shape size in scaled units, height before width; connectors use end minus start,
	 * so a connector drawn leftward or upward gets a negative width or height.
	 */
	private void writeSize(Element element, ShapeObject shape) {
		if (element == null || shape == null) {
			return;
		}
		float height = shape.getHeight();
		float width = shape.getWidth();
		if (ShapeHelper.isChartShapeType(shape.getShapeType(), false)) {
			Connector conn = (Connector) shape.getShapeByPointer();
			// A connector without data or without both end points returns without writing a size.
			if (conn == null) {
				return;
			}
			Point2D.Float startP = conn.getMStartPoint();
			Point2D.Float endP = conn.getMEndPoint();
			if (startP == null || endP == null) {
				return;
			}
			height = endP.y - startP.y;
			width = endP.x - startP.x;
		} else if (getShapeKind(shape) == 2) {
			Rectangle2D.Float bounds = shape.getShowBounds();
			if (bounds == null) {
				return;
			}
			height = bounds.height;
			width = bounds.width;
		}
		float scale = Units.scale;
		writer.setSize(element, height / scale, width / scale);
	}

	private void writeThreeD(Element element, ShapeObject shape) {
		int threeDAttRow = shape.getThreeDAttRow();
		int threeDAttLib = shape.getThreeDAttLib();
		// Shapes without 3D settings get no 3D element.
		if (!ThreeDAttrUtil.hasThreeD(attributeTable, threeDAttRow, threeDAttLib)) {
			return;
		}
		Element threeD = writer.addThreeD(element);
		int depth = ThreeDAttrUtil.getDepth(attributeTable, threeDAttRow, threeDAttLib);
		float amount = ThreeDAttrUtil.getExtrusionAmount(attributeTable, threeDAttRow, threeDAttLib);
		int surfaceType = ThreeDAttrUtil.getSurfaceType(attributeTable, threeDAttRow, threeDAttLib);
		// Surface type 0 gives wire-frame, 2 plastic, 3 metal and any other value matte.
		String surface = surfaceType != 0 ? surfaceType != 2 ? surfaceType != 3 ? "matte" : "metal" : "plastic"
				: "wire-frame";
		Color color = ThreeDAttrUtil.getExtrusionColor(attributeTable, threeDAttRow, threeDAttLib);
		// A depth of -1 is written as null, leaving the depth unset.
		writer.setExtrusion(threeD, depth == -1 ? null : String.valueOf(depth), amount, surface, color, true);
		float rotationX = ThreeDAttrUtil.getRotationX(attributeTable, threeDAttRow, threeDAttLib);
		float rotationY = ThreeDAttrUtil.getRotationY(attributeTable, threeDAttRow, threeDAttLib);
		writer.setThreeDRotation(threeD, String.valueOf(rotationX), String.valueOf(rotationY));
		float intensity = ThreeDAttrUtil.getLightIntensity(attributeTable, threeDAttRow, threeDAttLib);
		// Exact float comparison: only 0.7 gives normal and 0.4 dim; every other intensity, even
		// one close to these, is written bright.
		String intensityName = intensity == 0.7F ? "normal" : intensity == 0.4F ? "dim" : "bright";
		int lightDirection = ThreeDAttrUtil.getLightDirection(attributeTable, threeDAttRow, threeDAttLib);
		// Light and extrusion directions 0 to 8 index their tables; out of range, the light is
		// left null and the extrusion direction becomes none.
		String lightName = lightDirection >= 0 && lightDirection <= 8
				? ExportConstants.LIGHT_DIRECTIONS[lightDirection] : null;
		writer.setLighting(threeD, lightName, intensityName);
		int direction = ThreeDAttrUtil.getExtrusionDirection(attributeTable, threeDAttRow, threeDAttLib);
		String directionName = direction >= 0 && direction <= 8
				? ExportConstants.EXTRUSION_DIRECTIONS[direction] : "none";
		String projection = ThreeDAttrUtil.isPerspective(attributeTable, threeDAttRow, threeDAttLib)
				? "perspective" : "parallel";
		writer.setProjection(threeD, directionName, projection);
	}

    /**
     * Maps the shape type to a numeric code and a name; types without a case, such as 14, 17, 18,
     * 24 to 31, 75, 100, 129 and those above 188, keep the rectangle default.
     */
    private String[] shapeTypeInfo(ShapeObject shape)
    {
        String[] typeInfo;
        typeInfo = new String[] { "11", "Rectangle" };
        int originalType = shape.getShapeType();
        int shapeType = originalType;
        
        // Word art (object type 2) takes its type from its mode: 39, 40, 19 and 20 map to 154,
        // 155, 174 and 175, and any other mode adds 135, e.g. mode 1 gives 136 and code "521".
        if (shape.getObjectType() == 2) {
        	WordArt wordart = (WordArt) shape.getShapeByPointer();
        	int mode = wordart.getWordArtMode();
            switch (mode) {
            case 39:
                shapeType = 154;
                break;
            case 40:
                shapeType = 155;
                break;
            case 19:
                shapeType = 174;
                break;
            case 20:
                shapeType = 175;
                break;
            default:
                shapeType = mode + 135;
                break;
            }
        }
        
        // The word art remapping above runs first, so modes land in the 136 to 175 cases below.
        switch (shapeType) {
        case 0:
            typeInfo[0] = "64";
            typeInfo[1] = "Curve";
            break;
        case 1:
            typeInfo[0] = "11";
            typeInfo[1] = "Rectangle";
            break;
        case 2:
            typeInfo[0] = "15";
            typeInfo[1] = "Rounded Rectangle";
            break;
        case 3:
            typeInfo[0] = "19";
            typeInfo[1] = "Oval";
            break;
        case 4:
            typeInfo[0] = "14";
            typeInfo[1] = "Diamond";
            break;
        case 5:
            typeInfo[0] = "17";
            typeInfo[1] = "Isosceles Triangle";
            break;
        case 6:
            typeInfo[0] = "18";
            typeInfo[1] = "Right Triangle";
            break;
        case 7:
            typeInfo[0] = "12";
            typeInfo[1] = "Parallelogram";
            break;
        case 8:
            typeInfo[0] = "13";
            typeInfo[1] = "Trapezoid";
            break;
        case 9:
            typeInfo[0] = "110";
            typeInfo[1] = "Hexagon";
            break;
        case 10:
            typeInfo[0] = "16";
            typeInfo[1] = "Octagon";
            break;
        case 11:
            typeInfo[0] = "111";
            typeInfo[1] = "Cross";
            break;
        case 12:
            typeInfo[0] = "44";
            typeInfo[1] = "5-Point Star";
            break;
        case 13:
            typeInfo[0] = "21";
            typeInfo[1] = "Right Arrow";
            break;
        case 15:
            typeInfo[0] = "219";
            typeInfo[1] = "Pentagon Arrow";
            break;
        case 16:
            typeInfo[0] = "114";
            typeInfo[1] = "Cube";
            break;
        case 19:
            typeInfo[0] = "125";
            typeInfo[1] = "Arc";
            break;
        case 20:
            typeInfo[0] = "61";
            typeInfo[1] = "Line";
            break;
        case 21:
            typeInfo[0] = "128";
            typeInfo[1] = "Plaque";
            break;
        case 22:
            typeInfo[0] = "113";
            typeInfo[1] = "Can";
            break;
        case 23:
            typeInfo[0] = "118";
            typeInfo[1] = "Donut";
            break;
        case 32:
            typeInfo[0] = "71";
            typeInfo[1] = "Straight Connector";
            break;
        case 33:
        case 34:
        case 35:
        case 36:
            typeInfo[0] = "74";
            typeInfo[1] = "Elbow Connector";
            break;
        case 37:
        case 38:
        case 39:
        case 40:
            typeInfo[0] = "77";
            typeInfo[1] = "Curved Connector";
            break;
        case 41:
            typeInfo[0] = "514";
            typeInfo[1] = "Line Callout2(No Border)";
            break;
        case 42:
            typeInfo[0] = "515";
            typeInfo[1] = "Line Callout3(No Border)";
            break;
        case 43:
            typeInfo[0] = "516";
            typeInfo[1] = "Line Callout4(No Border)";
            break;
        case 44:
            typeInfo[0] = "510";
            typeInfo[1] = "Line Callout2(Accent Bar)";
            break;
        case 45:
            typeInfo[0] = "511";
            typeInfo[1] = "Line Callout3(Accent Bar)";
            break;
        case 46:
            typeInfo[0] = "512";
            typeInfo[1] = "Line Callout4(Accent Bar)";
            break;
        case 47:
            typeInfo[0] = "56";
            typeInfo[1] = "Line Callout2";
            break;
        case 48:
            typeInfo[0] = "57";
            typeInfo[1] = "Line Callout3";
            break;
        case 49:
            typeInfo[0] = "58";
            typeInfo[1] = "Line Callout4";
            break;
        case 50:
            typeInfo[0] = "518";
            typeInfo[1] = "Line Callout2(Border and Accent Bar)";
            break;
        case 51:
            typeInfo[0] = "519";
            typeInfo[1] = "Line Callout3(Border and Accent Bar)";
            break;
        case 52:
            typeInfo[0] = "520";
            typeInfo[1] = "Line Callout4(Border and Accent Bar)";
            break;
        case 53:
            typeInfo[0] = "410";
            typeInfo[1] = "Down Ribbon";
            break;
        case 54:
            typeInfo[0] = "49";
            typeInfo[1] = "Up Ribbon";
            break;
        case 55:
            typeInfo[0] = "220";
            typeInfo[1] = "Chevron Arrow";
            break;
        case 56:
            typeInfo[0] = "112";
            typeInfo[1] = "Regual Pentagon";
            break;
        case 57:
            typeInfo[0] = "119";
            typeInfo[1] = "No Symbol";
            break;
        case 58:
            typeInfo[0] = "45";
            typeInfo[1] = "8-Point Star";
            break;
        case 59:
            typeInfo[0] = "46";
            typeInfo[1] = "16-Point Star";
            break;
        case 60:
            typeInfo[0] = "48";
            typeInfo[1] = "32-Point Star";
            break;
        case 61:
            typeInfo[0] = "51";
            typeInfo[1] = "Rectangular Callout";
            break;
        case 62:
            typeInfo[0] = "52";
            typeInfo[1] = "Rounded Rectangular Callout";
            break;
        case 63:
            typeInfo[0] = "53";
            typeInfo[1] = "Oval Callout";
            break;
        case 64:
            typeInfo[0] = "415";
            typeInfo[1] = "Wave";
            break;
        case 65:
            typeInfo[0] = "116";
            typeInfo[1] = "Folded Corner";
            break;
        case 66:
            typeInfo[0] = "22";
            typeInfo[1] = "Left Arrow";
            break;
        case 67:
            typeInfo[0] = "24";
            typeInfo[1] = "Down Arrow";
            break;
        case 68:
            typeInfo[0] = "23";
            typeInfo[1] = "Up Arrow";
            break;
        case 69:
            typeInfo[0] = "25";
            typeInfo[1] = "Left-Right Arrow";
            break;
        case 70:
            typeInfo[0] = "26";
            typeInfo[1] = "Up-Down Arrow";
            break;
        case 71:
            typeInfo[0] = "41";
            typeInfo[1] = "Explosion 1";
            break;
        case 72:
            typeInfo[0] = "42";
            typeInfo[1] = "Explosion 2";
            break;
        case 73:
            typeInfo[0] = "122";
            typeInfo[1] = "Lightning";
            break;
        case 74:
            typeInfo[0] = "121";
            typeInfo[1] = "Heart";
            break;
        case 76:
            typeInfo[0] = "27";
            typeInfo[1] = "Quad Arrow";
            break;
        case 77:
            typeInfo[0] = "222";
            typeInfo[1] = "Left Arrow Callout";
            break;
        case 78:
            typeInfo[0] = "221";
            typeInfo[1] = "Right Arrow Callout";
            break;
        case 79:
            typeInfo[0] = "223";
            typeInfo[1] = "Up Arrow Callout";
            break;
        case 80:
            typeInfo[0] = "224";
            typeInfo[1] = "Down Arrow Callout";
            break;
        case 81:
            typeInfo[0] = "225";
            typeInfo[1] = "Left-Right Arrow Callout";
            break;
        case 82:
            typeInfo[0] = "226";
            typeInfo[1] = "Up-Down Arrow Callout";
            break;
        case 83:
            typeInfo[0] = "227";
            typeInfo[1] = "Quad Arrow Callout";
            break;
        case 84:
            typeInfo[0] = "115";
            typeInfo[1] = "Bevel";
            break;
        case 85:
            typeInfo[0] = "129";
            typeInfo[1] = "Left Bracket";
            break;
        case 86:
            typeInfo[0] = "130";
            typeInfo[1] = "Right Bracket";
            break;
        case 87:
            typeInfo[0] = "131";
            typeInfo[1] = "Left Brace";
            break;
        case 88:
            typeInfo[0] = "132";
            typeInfo[1] = "Right Brace";
            break;
        case 89:
            typeInfo[0] = "211";
            typeInfo[1] = "Left-Up Arrow";
            break;
        case 90:
            typeInfo[0] = "212";
            typeInfo[1] = "Bent-Up Arrow";
            break;
        case 91:
            typeInfo[0] = "29";
            typeInfo[1] = "Bent Arrow";
            break;
        case 92:
            typeInfo[0] = "47";
            typeInfo[1] = "24-Point Star";
            break;
        case 93:
            typeInfo[0] = "217";
            typeInfo[1] = "Striped Right Arrow";
            break;
        case 94:
            typeInfo[0] = "218";
            typeInfo[1] = "Notched Right Arrow";
            break;
        case 95:
            typeInfo[0] = "120";
            typeInfo[1] = "Block Arc";
            break;
        case 96:
            typeInfo[0] = "117";
            typeInfo[1] = "Smiley Face";
            break;
        case 97:
            typeInfo[0] = "413";
            typeInfo[1] = "Vertical Scroll";
            break;
        case 98:
            typeInfo[0] = "414";
            typeInfo[1] = "Horizontal Scroll";
            break;
        case 99:
            typeInfo[0] = "228";
            typeInfo[1] = "Circular Arrow";
            break;
        case 101:
            typeInfo[0] = "210";
            typeInfo[1] = "U-Turn Arrow";
            break;
        case 102:
            typeInfo[0] = "213";
            typeInfo[1] = "Curved Right Arrow";
            break;
        case 103:
            typeInfo[0] = "214";
            typeInfo[1] = "Curved Left Arrow";
            break;
        case 104:
            typeInfo[0] = "215";
            typeInfo[1] = "Curved Up Arrow";
            break;
        case 105:
            typeInfo[0] = "216";
            typeInfo[1] = "Curved Down Arrow";
            break;
        case 106:
            typeInfo[0] = "54";
            typeInfo[1] = "Cloud Callout";
            break;
        case 107:
            typeInfo[0] = "412";
            typeInfo[1] = "Curved Down Ribbon";
            break;
        case 108:
            typeInfo[0] = "411";
            typeInfo[1] = "Curved Up Ribbon";
            break;
        case 109:
            typeInfo[0] = "31";
            typeInfo[1] = "Process";
            break;
        case 110:
            typeInfo[0] = "33";
            typeInfo[1] = "Decision";
            break;
        case 111:
            typeInfo[0] = "34";
            typeInfo[1] = "Data";
            break;
        case 112:
            typeInfo[0] = "35";
            typeInfo[1] = "Predefined Process";
            break;
        case 113:
            typeInfo[0] = "36";
            typeInfo[1] = "Internal Storage";
            break;
        case 114:
            typeInfo[0] = "37";
            typeInfo[1] = "Document";
            break;
        case 115:
            typeInfo[0] = "38";
            typeInfo[1] = "Multidocument";
            break;
        case 116:
            typeInfo[0] = "39";
            typeInfo[1] = "Terminator";
            break;
        case 117:
            typeInfo[0] = "310";
            typeInfo[1] = "Preparation";
            break;
        case 118:
            typeInfo[0] = "311";
            typeInfo[1] = "Manual Input";
            break;
        case 119:
            typeInfo[0] = "312";
            typeInfo[1] = "Manual Operation";
            break;
        case 120:
            typeInfo[0] = "313";
            typeInfo[1] = "Connector";
            break;
        case 121:
            typeInfo[0] = "315";
            typeInfo[1] = "Card";
            break;
        case 122:
            typeInfo[0] = "316";
            typeInfo[1] = "Punched Tape";
            break;
        case 123:
            typeInfo[0] = "317";
            typeInfo[1] = "Summing Junction";
            break;
        case 124:
            typeInfo[0] = "318";
            typeInfo[1] = "Or";
            break;
        case 125:
            typeInfo[0] = "319";
            typeInfo[1] = "Collate";
            break;
        case 126:
            typeInfo[0] = "320";
            typeInfo[1] = "Sort";
            break;
        case 127:
            typeInfo[0] = "321";
            typeInfo[1] = "Extract";
            break;
        case 128:
            typeInfo[0] = "322";
            typeInfo[1] = "Merge";
            break;
        case 130:
            typeInfo[0] = "323";
            typeInfo[1] = "Stored Data";
            break;
        case 131:
            typeInfo[0] = "325";
            typeInfo[1] = "Sequential Access Storage";
            break;
        case 132:
            typeInfo[0] = "326";
            typeInfo[1] = "Magnetic Disk";
            break;
        case 133:
            typeInfo[0] = "327";
            typeInfo[1] = "Direct Access Storage";
            break;
        case 134:
            typeInfo[0] = "328";
            typeInfo[1] = "Display";
            break;
        case 135:
            typeInfo[0] = "324";
            typeInfo[1] = "Delay";
            break;
        case 136:
            typeInfo[0] = "521";
            typeInfo[1] = "Plafinalintext";
            break;
        case 137:
            typeInfo[0] = "522";
            typeInfo[1] = "Text Stop";
            break;
        case 138:
            typeInfo[0] = "523";
            typeInfo[1] = "Triangle";
            break;
        case 139:
            typeInfo[0] = "524";
            typeInfo[1] = "Triangle Inverted";
            break;
        case 140:
            typeInfo[0] = "525";
            typeInfo[1] = "Chevron";
            break;
        case 141:
            typeInfo[0] = "526";
            typeInfo[1] = "Chevron Inverted";
            break;
        case 142:
            typeInfo[0] = "527";
            typeInfo[1] = "Ring Inside";
            break;
        case 143:
            typeInfo[0] = "528";
            typeInfo[1] = "Ring Outside";
            break;
        case 144:
            typeInfo[0] = "529";
            typeInfo[1] = "Arch Up Curve";
            break;
        case 145:
            typeInfo[0] = "530";
            typeInfo[1] = "Arch Down Curve";
            break;
        case 146:
            typeInfo[0] = "531";
            typeInfo[1] = "Circle Curve";
            break;
        case 147:
            typeInfo[0] = "532";
            typeInfo[1] = "Button Curve";
            break;
        case 148:
            typeInfo[0] = "533";
            typeInfo[1] = "Arch Up Pour";
            break;
        case 149:
            typeInfo[0] = "534";
            typeInfo[1] = "Arch Down Pour";
            break;
        case 150:
            typeInfo[0] = "535";
            typeInfo[1] = "Circle Pour";
            break;
        case 151:
            typeInfo[0] = "536";
            typeInfo[1] = "Button Pour";
            break;
        case 152:
            typeInfo[0] = "537";
            typeInfo[1] = "Curve Up";
            break;
        case 153:
            typeInfo[0] = "538";
            typeInfo[1] = "Curve Down";
            break;
        case 154:
            typeInfo[0] = "559";
            typeInfo[1] = "Cascade Up";
            break;
        case 155:
            typeInfo[0] = "560";
            typeInfo[1] = "Cascade Down";
            break;
        case 156:
            typeInfo[0] = "541";
            typeInfo[1] = "Wave1";
            break;
        case 157:
            typeInfo[0] = "542";
            typeInfo[1] = "Wave2";
            break;
        case 158:
            typeInfo[0] = "543";
            typeInfo[1] = "Wave3";
            break;
        case 159:
            typeInfo[0] = "544";
            typeInfo[1] = "Wave4";
            break;
        case 160:
            typeInfo[0] = "545";
            typeInfo[1] = "Inflate";
            break;
        case 161:
            typeInfo[0] = "546";
            typeInfo[1] = "Deflate";
            break;
        case 162:
            typeInfo[0] = "547";
            typeInfo[1] = "Inflate Bottom";
            break;
        case 163:
            typeInfo[0] = "548";
            typeInfo[1] = "Deflate Bottom";
            break;
        case 164:
            typeInfo[0] = "549";
            typeInfo[1] = "Inflate Top";
            break;
        case 165:
            typeInfo[0] = "550";
            typeInfo[1] = "Deflate Top";
            break;
        case 166:
            typeInfo[0] = "551";
            typeInfo[1] = "Deflate Inflate";
            break;
        case 167:
            typeInfo[0] = "552";
            typeInfo[1] = "Inflate Deflate";
            break;
        case 168:
            typeInfo[0] = "553";
            typeInfo[1] = "Fade Right";
            break;
        case 169:
            typeInfo[0] = "554";
            typeInfo[1] = "Fade Left";
            break;
        case 170:
            typeInfo[0] = "555";
            typeInfo[1] = "Fade Up";
            break;
        case 171:
            typeInfo[0] = "556";
            typeInfo[1] = "Fade Down";
            break;
        case 172:
            typeInfo[0] = "557";
            typeInfo[1] = "Slant Up";
            break;
        case 173:
            typeInfo[0] = "558";
            typeInfo[1] = "Slant Down";
            break;
        case 174:
            typeInfo[0] = "539";
            typeInfo[1] = "Can Up";
            break;
        case 175:
            typeInfo[0] = "540";
            typeInfo[1] = "Can Down";
            break;
        case 176:
            typeInfo[0] = "32";
            typeInfo[1] = "Alternate Process";
            break;
        case 177:
            typeInfo[0] = "314";
            typeInfo[1] = "Off-page Connector";
            break;
        case 178:
            typeInfo[0] = "55";
            typeInfo[1] = "Line Callout1";
            break;
        case 179:
            typeInfo[0] = "59";
            typeInfo[1] = "Line Callout1(Accent Bar)";
            break;
        case 180:
            typeInfo[0] = "513";
            typeInfo[1] = "Line Callout1(No Border)";
            break;
        case 181:
            typeInfo[0] = "517";
            typeInfo[1] = "Line Callout1(Border and Accent Bar)";
            break;
        case 182:
            typeInfo[0] = "28";
            typeInfo[1] = "Left-Right-Up Arrow";
            break;
        case 183:
            typeInfo[0] = "123";
            typeInfo[1] = "Sun";
            break;
        case 184:
            typeInfo[0] = "124";
            typeInfo[1] = "Moon";
            break;
        case 185:
            typeInfo[0] = "126";
            typeInfo[1] = "Double Bracket";
            break;
        case 186:
            typeInfo[0] = "127";
            typeInfo[1] = "Double Brace";
            break;
        case 187:
            typeInfo[0] = "43";
            typeInfo[1] = "4-Point Star";
            break;
        case 188:
            typeInfo[0] = "416";
            typeInfo[1] = "Double Wave";
            break;
        }
        return typeInfo;
    }

	/**
	 * Nothing is written when either argument is null; otherwise the text is passed as is, null
	 * included.
	 */
	private void writeAlternativeText(Element entry, ShapeObject shape) {
		if (entry == null || shape == null) {
			return;
		}
		String attValue = shape.getAlternativeText();
		writer.setAlternativeText(entry, attValue);
	}

	/**
	 * 艺术字导出
	 * 
	 * @param entry
	 * @param shape
	 */
	private void writeWordArt(Element entry, ShapeObject shape) {
		// Only shapes whose geometry is a WordArt write anything; other shapes leave the element
		// unchanged.
		if (entry == null || shape == null)
			return;
		BaseShape so = shape.getShapeByPointer();
	
		if (so != null && so instanceof WordArt) {
			WordArt wordArt = (WordArt) so;
			// 对齐方式
			int wordAlign_value = wordArt.getWordArtAlign();
			String wordAlign = ExportConstants.WORDART_ALIGNMENTS[1];
			// Alignment 1 to 3 maps to indexes 0 to 2, and 4 maps to index 5; every other value
			// uses index 1.
			switch (wordAlign_value) {
			case 1:
				wordAlign = ExportConstants.WORDART_ALIGNMENTS[0];
				break;
			case 2:
				wordAlign = ExportConstants.WORDART_ALIGNMENTS[1];
				break;
			case 3:
				wordAlign = ExportConstants.WORDART_ALIGNMENTS[2];
				break;
			case 4:
				wordAlign = ExportConstants.WORDART_ALIGNMENTS[5];
				break;
			default:
				wordAlign = ExportConstants.WORDART_ALIGNMENTS[1];
				break;
			}
			// 字体-英文
			String word_latinName = wordArt.getLatinFontName();
			// 字体-中文
			String word_asianName = wordArt.getAsianFontName();
			// 字号
			float word_fontSize = wordArt.getFontSize();
			// 字符间距
			String word_pitch;
			float wordPitch = wordArt.getWordArtPitch();
			// Spacing is matched by exact float equality: 0.8, 0.9, 1.0, 1.2 and 1.5 give indexes
			// 0, 1, 2, 3 and 4, and any other pitch falls back to index 2.
			if (wordPitch == 1.0f) {
				word_pitch = ExportConstants.WORDART_SPACINGS[2];
			} else if (wordPitch == .8f) {
				word_pitch = ExportConstants.WORDART_SPACINGS[0];
			} else if (wordPitch == .9f) {
				word_pitch = ExportConstants.WORDART_SPACINGS[1];
			} else if (wordPitch == 1.2f) {
				word_pitch = ExportConstants.WORDART_SPACINGS[3];
			} else if (wordPitch == 1.5f) {
				word_pitch = ExportConstants.WORDART_SPACINGS[4];
			} else {
				word_pitch = ExportConstants.WORDART_SPACINGS[2];
			}
			boolean word_Font_isBold = wordArt.getFontIsBold();
			boolean word_Font_isItalic = wordArt.getFontIsItalic();
			boolean word_wordArtIsErect = wordArt.getWordArtIsErect();
			boolean word_wordArtIsEvenHigh = wordArt.getWordArtIsEvenHigh();
			boolean word_wordArtIsFKern = wordArt.getWordArtIsFKern();
			String word_text = wordArt.getText();
			// One word art element holds font, style, alignment, spacing, layout flags and text,
			// written in this order.
			Element wa = writer.addWordArt(entry);
			// 添加艺术字字体属性
			writer.setFont(wa, word_latinName, word_asianName, word_fontSize);
			// 添加艺术字粗体与斜体设置
			writer.setBold(wa, word_Font_isBold);
			writer.setItalic(wa, word_Font_isItalic);
			// 添加艺术字对齐
			writer.setAlignment(wa, wordAlign);
			// 添加艺术字间距
			writer.setSpacing(wa, word_pitch);
			// 竖排
			writer.setVertical(wa, word_wordArtIsErect);
			// 等高
			writer.setEvenHeight(wa, word_wordArtIsEvenHigh);
			// 字距调整
			writer.setKerning(wa, word_wordArtIsFKern);
			// 文字设置
			writer.setText(wa, word_text);
		}
	}

	/***
	 * 导出图形中文本框的文字流向
	 * 
	 * @param entry
	 * @param shape
	 */
	private void writeTextDirection(Element entry, ShapeObject shape) {
		// Directions 0 to 2 use orientation 0 and 3 to 5 orientation 1; within each group the flow
		// indexes are 0, 1 and 3, e.g. direction 4 gives orientation 1 with flow 1, and other
		// values keep both at 0.
		int lpSet = shape.getTextAttLib();
		int ltRef = shape.getTextAttRow();
		int direction = TextAttrUtil.getTextDirection(this.attributeTable, ltRef, lpSet);
		String direction_value = ExportConstants.TEXT_ORIENTATIONS[0];
		String direction_Vert_value = ExportConstants.TEXT_FLOWS[0];
		switch (direction) {
		case 0:
			direction_value = ExportConstants.TEXT_ORIENTATIONS[0];
			direction_Vert_value = ExportConstants.TEXT_FLOWS[0];
			break;
		case 1:
			direction_value = ExportConstants.TEXT_ORIENTATIONS[0];
			direction_Vert_value = ExportConstants.TEXT_FLOWS[1];
			break;
		case 2:
			direction_value = ExportConstants.TEXT_ORIENTATIONS[0];
			direction_Vert_value = ExportConstants.TEXT_FLOWS[3];
			break;
		case 3:
			direction_value = ExportConstants.TEXT_ORIENTATIONS[1];
			direction_Vert_value = ExportConstants.TEXT_FLOWS[0];
			break;
		case 4:
			direction_value = ExportConstants.TEXT_ORIENTATIONS[1];
			direction_Vert_value = ExportConstants.TEXT_FLOWS[1];
			break;
		case 5:
			direction_value = ExportConstants.TEXT_ORIENTATIONS[1];
			direction_Vert_value = ExportConstants.TEXT_FLOWS[3];
			break;

		default:
			break;
		}
		writer.setTextDirection(entry, direction_value, direction_Vert_value);
	}

	/**
	 * 写入阴影预定义属性
	 * 
	 * @param type
	 *            阴影类型
	 * @param shapeid
	 */
	private void addShadowAttribute(int type, String shapeid) {
		// The first call creates the extension node; each shadow then adds one record holding the
		// shape id and numeric shadow type.
		if (shadowRoot == null) {
			shadowRoot = context.createExtensionNode(
					"图形集/图形/预定义图形/属性/阴影");
		}
		Element e = shadowRoot.addElement(new QName("阴影_F02A",
				context.extNamespace));
		// 设置属性
		e.addAttribute("对象标识符引用_F02C", shapeid);
		e.addAttribute("阴影类型_F02B", Integer.toString(type));
	}

	/**
	 * 写入填充透明度
	 * 
	 * @param fill
	 * @param attributeTable
	 *            属性库
	 * @param ltRef
	 * @param ltRow
	 */
	private void writeStrokeWeight(Element fill, SharedAttrLib attributeTable,
			int ltRef, int ltRow) {
		// Despite its name, writes the fill transparency, and only when it is above zero.
		if (fill == null)
			return;
		int dType = FillPaintKit.getTransparency(attributeTable, ltRef, ltRow);
		if (dType > 0) {
			writer.setTransparency(fill, dType);
		}
	}

	/**
	 * 写入对象超链
	 * 
	 * @param type
	 *            超链接指针
	 * @param shapeId
	 *            图形的列号
	 */
	private void addHyperlink(int[] type, int shapeId) {
		// The extension node is created on the first hyperlink and shared by all later ones.
		if (hyperlinkRoot == null) {
			hyperlinkRoot = context.createExtensionNode(
					"图形集/图形/预定义图形/属性");
		}
		// 对象超链
		Element e = hyperlinkRoot.addElement(new QName("对象超链_F01F",
				context.extNamespace));
		// 设置属性：超链接索引
		context.basePath = context.nextHyperlinkId();
		String path = context.writeHyperlink(type);
		e.addAttribute("超链索引_F020", context.docType != 0 ? context.basePath : path);
		// 设置属性：对象索引
		if (shapeIds != null) {
			path = shapeIds.get(shapeId);
			if (path == null) {
				path = nextId();
			}
			e.addAttribute("对象索引_F021", path);
		}

	}

	/**
	 * 写入起始和终止箭头
	 * 
	 * @param shapes
	 */
	private void writeArrows(Element shapes, ShapeObject shape) {
		BaseShape geo = shape.getShapeByPointer();
		// Arrows are written only when the geometry allows them and at least one end has a style
		// above 0.
		if (geo.isArrowOK()) {
			int beginStyle = geo.getBeginArrowStyle();
			int endStyle = geo.getEndArrowStyle();
			if (beginStyle > 0 || endStyle > 0) {
				Element arrows = writer.addArrows(shapes);
				if (beginStyle > 0) {
                    // Styles are 1-based indexes into ARROW_STYLES and sizes are 0-based, e.g.
                    // style 2 with size 0 writes ARROW_STYLES[1] with size 1.
                    writer.addArrow(arrows, true, ExportConstants.ARROW_STYLES[beginStyle-1],
                        geo.getBeginArrowSize()+1, null);
				}
				if (endStyle > 0) {
                    writer.addArrow(arrows, false, ExportConstants.ARROW_STYLES[endStyle-1],
                        geo.getEndArrowSize()+1, null);
				}
			}
		}
	}
	
	/**
	 * 写入线条\填充-纯色
	 * 
	 * @param fill
	 * @param attributeTable
	 *            属性库
	 * @param ltRef
	 * @param ltRow
	 */
	private void writeFillColorOrNone(Element fill, SharedAttrLib attributeTable,
			int ltRef, int ltRow) {
		if (fill == null)
			return;
		// An auto color means no fill with a null color; otherwise the color comes from getColor,
		// which subclasses can override.
		boolean noFill = FillPaintKit.isAutoColor(attributeTable, ltRef, ltRow);
		Color shapeFillColor = null;
		if (!noFill) { // 填充颜色
			shapeFillColor = getColor(attributeTable, ltRef, ltRow);
		}
		// 合并颜色信息
		writer.setSolidFill(fill, shapeFillColor, noFill);
	}

	private void writeConnections(Element child, ShapeObject shape) {
		// Only connectors have connection data; all other shapes return at once.
		if (!ShapeHelper.isChartShapeType(shape.getShapeType(), false))
			return;
		int you = -1, shapeID;
		shapeID = shape.getColumnNumber();
		AbsConnector connectSo = (Connector) shape.getShapeByPointer();
		ShapeObject startSp = connectSo.getStartAim();
		String startID = null, endID = null;
		if (startSp != null) {
			you = startSp.getColumnNumber();
			startID = shapeIds.get(you);
			// 如果没有生成过ID,分配新的ID
			if (startID == null) {
				// An end shape without an id gets one now and it is stored, so in docType 1
				// writeShape reuses it when that shape is written later.
				startID = nextId();
				shapeIds.put(you, startID);
			}
		}

		ShapeObject endSo = connectSo.getEndAim();
		if (endSo != null) {
			you = endSo.getColumnNumber();
			endID = shapeIds.get(you);
			// 如果没有生成过ID,分配新的ID
			if (endID == null) {
				endID = nextId();
				shapeIds.put(you, endID);
			}
		}

		// shapeid, startid endid,start index , end index,
		writer.setConnection(child, shapeIds.get(shapeID), startID, endID,
				connectSo.getStartIndex(), connectSo.getEndIndex());
	}

	private void writeAdjustments(Element shapeElement, ShapeObject shape) {
		BaseShape realShape = shape.getShapeByPointer();
		Element gd = shapeElement;
		int g = shape.getShapeType();
		// Connector adjustments are the morph points relative to the shape's location, e.g. point
		// (150, 80) at location (100, 50) writes "50.0" and "30.0"; a null location means no
		// offset.
		if (ShapeHelper.isChartShapeType(g, false)) {
			Connector co = (Connector) realShape;
			Point2D.Float[] po = co.getMMorphPoint();
			if (po != null) {
				Point2D l = shape.getLocationPoint();
				float tempx = 0.0f, tempy = 0.0f;
				if (l != null) {
					tempx = (float) l.getX();
					tempy = (float) l.getY();
				}
				for (Point2D.Float p : po) {
					writer.addAdjustValue(gd, Float.toString(p.x - tempx), Float.toString(p.y - tempy));
				}
			}
		} else {
			// Other shapes write their adjust values two per entry, with an odd last value alone,
			// e.g. [10, 20, 30] writes (10, 20) then (30, null).
			int[] adj = realShape.getAdj();
			if (adj != null) {
				int i = 0, j, v;
				g = adj.length;
				j = i + 1;
				// 调整值成对写入，最后一个单独写入
				while (i < g) {
					v = adj[i];
					// j always points one past i, so this test decides whether a partner value
					// remains.
					if (j < g) {
						writer.addAdjustValue(gd, Integer.toString(v), Integer.toString(adj[j]));
						i = j + 1;
					} else {
						writer.addAdjustValue(gd, Integer.toString(v), null);
						i = j;
					}
					j = i + 1;
				}
			}
		}
	}

	/**
	 * Links a text box to the previous and next boxes in its chain; does nothing before shapeIds
	 * exists.
	 */
	private void writeConnectionLinks(Element parent, ShapeObject shape) {
		if (shapeIds == null)
			return;
		String leftId = null;
		String rightId = null;
		ShapeObject pre = shape.getPreSolidInLink();
		if (pre != null) {
			int leftCellID = pre.getColumnNumber();
			leftId = shapeIds.get(leftCellID);
			// 如果没有生成过ID,分配新的ID
			if (leftId == null) {
				// Missing neighbour ids are allocated and stored, so the neighbour keeps this id
				// when writeShape later runs for it in docType 1.
				leftId = nextId();
				shapeIds.put(leftCellID, leftId);
			}
		}
		ShapeObject next = shape.getNextSolidInLink();
		if (next != null) {
			int rDown = next.getColumnNumber();
			rightId = shapeIds.get(rDown);
			// 如果没有生成过ID,分配新的ID
			if (rightId == null) {
				rightId = nextId();
				shapeIds.put(rDown, rightId);
			}
		}
		writer.setTextBoxLinks(parent, leftId, rightId);
	}

	private void writeOutline(Element shapes, SharedAttrLib library, int ltRef,
			int ltRow) {
		if (shapes == null)
			return;
		// Fill is written only when it is switched on and not hidden.
		if (FillPaintKit.isFillOn(library, ltRef, ltRow) && !FillPaintKit.isFillHidden(library, ltRef, ltRow)) {
			boolean opaque = FillPaintKit.isRotateWithShape(library, ltRef, ltRow);
			// Transparency goes on the properties element before the fill child is added; the fill
			// element then replaces the local reference.
			writeStrokeWeight(shapes, library, ltRef, ltRow);
			shapes = writer.addFill(shapes, opaque);
			// writeFillOrLine detaches the fill element again if nothing was written inside it.
			writeFillOrLine(shapes, library, ltRef, ltRow);
		}
	}

	/**
	 * 把填充图案序号映射为导出的图案索引
	 * 
	 * @param dovalue
	 * @return 图案索引，超出范围时为 -1
	 */
	private int mapPatternIndex(int dovalue) {
		// Interleaves six blocks of eight, so a value's block becomes the remainder modulo 6 and
		// its position the multiple of 6, e.g. 9 gives 7, 20 gives 26 and 40 gives 5; at shared
		// boundaries such as 15 the earlier branch wins, giving 43.
		if (dovalue >= 0 && dovalue < 8) {
			return dovalue * 6;
		}
		if (dovalue >= 8 && dovalue <= 15) {
			return (dovalue - 8) * 6 + 1;
		}
		if (dovalue >= 15 && dovalue <= 23) {
			return (dovalue - 16) * 6 + 2;
		}
		if (dovalue >= 23 && dovalue <= 31) {
			return (dovalue - 24) * 6 + 3;
		}
		if (dovalue >= 31 && dovalue <= 39) {
			return (dovalue - 32) * 6 + 4;
		}
		if (dovalue >= 39 && dovalue <= 47) {
			return (dovalue - 40) * 6 + 5;
		}
		return -1;
	}

	/**
	 * 翻转
	 * 
	 * @param shapes
	 */
	private void writeFlip(Element shapes, ShapeObject shape) {
		String flip_hv = null;
		// Connectors use the connector's own flip flags; other kind 2 shapes return before any
		// flip is written.
		if (ShapeHelper.isChartShapeType(shape.getShapeType(), false)) {
			Connector conn = (Connector) shape.getShapeByPointer();
			if (conn.isMXFlip() && conn.isMYFlip()) {
				flip_hv = "xy";
			} else {
				if (conn.isMXFlip()) {
					flip_hv = "x";
				} else if (conn.isMYFlip()) {
					flip_hv = "y";
				}
			}
		} else {
			if (getShapeKind(shape) == 2) {
				return;
			}

			// Both flags together give "xy", a single flag "x" or "y", and no flags leave the
			// value null so nothing is written.
			if (shape.isHorizontalFlip() && shape.isVerticalFlip()) {
				flip_hv = "xy";
			} else {
				if (shape.isHorizontalFlip()) {
					flip_hv = "x";
				} else if (shape.isVerticalFlip()) {
					flip_hv = "y";
				}
			}
		}
		// 对象类型 15 不写翻转
		if (shape.getObjectType() == 15) flip_hv = null;
		// 合并翻转信息
		if (flip_hv != null)
			writer.setFlip(shapes, flip_hv);
	}

	/**
	 * 写入渐变填充
	 * 
	 * @param fill
	 * @param attributeTable
	 *            属性库
	 * @param ltRef
	 * @param ltRow
	 */
	private void writeFillPattern(Element fill, SharedAttrLib attributeTable,
			int ltRef, int ltRow) {
		// Despite its name, writes a gradient; only color modes 0, 1 and 2 are handled and any
		// other mode returns without writing.
		if (fill == null)
			return;
		// 获取填充类型
		int fillType = FillPaintKit.getColorMode(attributeTable, ltRef, ltRow);
		if (fillType != 0 && fillType != 1 && fillType != 2) {
			return;
		}
		int presetIndex = 0;
		Color shapeForegroundColor = null;
		int foregroundIndex = 0;
		Color shapeBackgroundColor = null;
		int backgroundIndex = -1;
		if (fillType == 2) {
			// 预设渐变
			presetIndex = FillPaintKit.getPresetGradientIndex(attributeTable, ltRef, ltRow);
		} else {
			Color tempColor = FillPaintKit.getGradientFirstColor(attributeTable, ltRef, ltRow);
			foregroundIndex = FillPaintKit.getFirstColorSchemeIndex(attributeTable, ltRef, ltRow);
			// adjustColor lets a subclass transform the first color; the base version returns it
			// unchanged.
			shapeForegroundColor = adjustColor(tempColor, foregroundIndex);
			if (fillType == 1) {
				// 双色渐变
				shapeBackgroundColor = FillPaintKit.getGradientSecondColor(attributeTable, ltRef, ltRow);
				backgroundIndex = FillPaintKit.getSecondColorSchemeIndex(attributeTable, ltRef, ltRow);
			} else {
				if (fillType == 0) {
					// 单色渐变：由明暗度计算另一种颜色
					int implode = FillPaintKit.getGradientShade(attributeTable, ltRef, ltRow);
					// A shade of -1 or above 510 becomes 118; the shade picks mode shade / 256 + 1
					// and amount shade, or 510 - shade above 255, e.g. 300 gives mode 2, amount
					// 210, and 118 gives mode 1, amount 118.
					if (implode == -1 || implode > 510) {
						implode = 118;
					}
					shapeBackgroundColor = FcShapeLayout.adjustColor(implode / 256 + 1,
							implode > 255 ? 510 - implode : implode, shapeForegroundColor);
				} else {
					shapeBackgroundColor = null;
				}
				backgroundIndex = -1;
			}
		}
		int method = FillPaintKit.getGradientStyle(attributeTable, ltRef, ltRow);
		int fillRotate = FillPaintKit.getGradientVariant(attributeTable, ltRef, ltRow);
		String angleName;
		int fillAngle;
		int focus = 17;
		int focusSize = 0;
		// Methods 0 to 3 are linear: angle 0, 90, 45 or 315 by method; variants 0 and 1 use type 0
		// and 2 and 3 type 5, with focus 100 for variants 0 and 2 and 17 for 1 and 3.
		switch (method) {
		case 0:
		case 1:
		case 2:
		case 3:
			focusSize = 100;
			if (fillRotate >= 0 && fillRotate <= 3) {
				angleName = fillRotate < 2 ? ExportConstants.GRADIENT_TYPES[0] : ExportConstants.GRADIENT_TYPES[5];
				if (fillRotate == 0 || fillRotate == 2) {
					focus = 100;
				}
				fillAngle = method == 1 ? 90 : method == 2 ? 45 : method == 3 ? 315 : 0;
			} else {
				angleName = null;
				focus = 100;
				fillAngle = 0;
			}
			break;
		// Method 4 sets focus and size by variant: 0 gives 0 and 0, 1 gives 100 and 0, 2 gives 0
		// and 100, others 100 and 100.
		case 4:
			angleName = ExportConstants.GRADIENT_TYPES[3];
			fillAngle = 0;
			switch (fillRotate) {
			case 0:
				focus = 0;
				break;
			case 1:
				focus = 100;
				break;
			case 2:
				focus = 0;
				focusSize = 100;
				break;
			default:
				focus = 100;
				focusSize = 100;
				break;
			}
			break;
		case 5:
			angleName = ExportConstants.GRADIENT_TYPES[3];
			// Method 5 centres focus and size at 50 and uses angle 315 only for variant 1.
			fillAngle = fillRotate == 1 ? 315 : 0;
			focus = 50;
			focusSize = 50;
			break;
		default:
			angleName = null;
			fillAngle = 0;
			focus = 100;
			focusSize = 100;
			break;
		}
		Color startColor = null;
		Color endColor = null;
		String presetName = null;
		// Preset gradients write only a preset name and leave both colors null.
		if (fillType == 2) {
			presetName = BitFlags.getName(ExportConstants.PRESET_GRADIENTS, presetIndex);
		} else {
			// 非径向渐变的方向 1 和 3 交换起止颜色
			if (method != 4 && (fillRotate == 1 || fillRotate == 3)) {
				Color swapColor = shapeForegroundColor;
				shapeForegroundColor = shapeBackgroundColor;
				shapeBackgroundColor = swapColor;
				int swapIndex = foregroundIndex;
				foregroundIndex = backgroundIndex;
				backgroundIndex = swapIndex;
			}
			// Missing colors default to white start and black end, applied after the swap, so a
			// swapped missing color still gets the default for its new position.
			startColor = defaultColor(shapeForegroundColor, foregroundIndex, Color.WHITE);
			endColor = defaultColor(shapeBackgroundColor, backgroundIndex, Color.BLACK);
		}
		// Both opacity values and the fourth numeric argument are always 100 here; only angle,
		// focus and focus size vary.
		writer.setGradient(fill, startColor, endColor, angleName, 100f,
				100f, Integer.toString(fillAngle), Integer.toString(100), Integer.toString(focus),
				Integer.toString(focusSize), presetName);
	}

	/**
	 * 写入单个图形
	 * 
	 * @param parentNode
	 * @param shape
	 * @return
	 */
	private Element writeShape(Element parentNode, ShapeObject shape) {
		// 曲线
		boolean isChange = shape != null && shape.getParentObject() == null
				&& shape.getObjectType() == 1 && shape.getShapeType() == 0;
		// Top-level curves are flipped with their current flags before writing, and the same call
		// is made again after writing with the flags read at that time.
		if (isChange) {
			RotateOrFlipSupport.flipShape(shape, shape.isHorizontalFlip(),
					shape.isVerticalFlip());
		}

		if (ShapeHelper.isChartShapeType(shape.getShapeType(), false)) {
			ShapeObject o = shape;
			Connector c = (Connector) o.getShapeByPointer();
			// Connector data (start, end and morph points, flips) is prepared here before the
			// position, size, rotation, flip and adjustment writers read it.
			c.initWriteMSData(shape);
		}

		if (shapeIds == null) {
			shapeIds = new HashMap<Integer, String>();
		}
		int shapeIDkey = shape.getColumnNumber();
		String shapeid = null;
		// In docType 1 an id already stored for this column, e.g. by a connector end written
		// earlier, is reused; otherwise a new id is made and overwrites any stored entry unless
		// inGroup is set.
		if (shapeIds.get(shapeIDkey) != null && context.docType == 1) {
			shapeid = shapeIds.get(shapeIDkey);
		} else {
			// 分配新的ID
			shapeid = nextId();
			if (!inGroup) {
				shapeIds.put(shapeIDkey, shapeid);
			}
		}

		Element shapes = writer.addShape(parentNode, shapeid);
		writeShapeId(shapes, shape);

		writeShapeElement(shapes, shape);
		writeImageSource(shapes, shape);
		writeMediaSource(shapes, shape);

		writeExtraHook(shapes, shape);
		// The kind is computed once more here; kind 2 shapes skip adjustments, flip and the
		// subclass extras.
		int size = getShapeKind(shape);
		if (size != 2) {
			writeAdjustments(shapes, shape);
			writeFlip(shapes, shape);
		}
		// 写入组内图形的位置
		writeShapePosition(shape, shapes);
		if (size != 2) {
			writeShapeExtra(shapes, shape);
		}
		if (isChange) {
			RotateOrFlipSupport.flipShape(shape, shape.isHorizontalFlip(),
					shape.isVerticalFlip());
		}
		return shapes;
	}

	/**
	 * Records the shape's hidden flag and its stored id under a shared extension node created on
	 * the first ink mark.
	 */
	protected void writeInkMark(ShapeObject sp) {
		if(handwriteRoot==null)
		{
			handwriteRoot =context.createExtensionNode(
					"图形集/图形/预定义图形");
		}
		Element element = handwriteRoot.addElement(new QName("手写批注_F027",
				context.extNamespace));
		element.addAttribute("是否隐藏_F028", String.valueOf(sp.getHide()));
		element.addAttribute("图形引用_F029", this.shapeIds.get(sp.getColumnNumber()));
	}

	protected void writeShapeId(Element shapes, ShapeObject shape) {
		// Only top-level shapes written outside a group get a z-order, numbered 0, 1, 2 in writing
		// order.
		if (shape.getParentObject() == null && !inGroup) {
			writer.setZOrder(shapes, String.valueOf(sequenceCounter++));
		}
	}

	/**
	 * 写入线条颜色
	 * 
	 * @param fill
	 * @param attributeTable
	 *            属性库
	 * @param ltRef
	 * @param ltRow
	 */
	protected void writeGradient(Element fill, SharedAttrLib attributeTable,
			int ltRef, int ltRow) {
		
		// Despite its name, writes the line color: type -1 uses the fill color unless auto, which
		// means no line color; type 2 uses the pattern foreground color; other types pass a null
		// color with noFill false.
		int t = FillPaintKit.getFillType(attributeTable, ltRef, ltRow);
		Color c = null;
		boolean noFill = false;
		if (t == -1) {
			noFill = FillPaintKit.isAutoColor(attributeTable, ltRef, ltRow);
			if (!noFill) {
				c = FillPaintKit.getFillColor(attributeTable, ltRef, ltRow);
			}
		} else {
			if (t == 2) {
				c = FillPaintKit.getPatternForeColor(attributeTable, ltRef, ltRow);
			}
			noFill = false;
		}
		writer.setLineColor(fill, c, noFill);
	}

	/**
	 * Writes the hyperlink records queued during shape writing and then clears the queue, so a
	 * second call writes nothing new.
	 */
	public void flushHyperlinks() {
		if (hyperlinkShapes != null) {
			ShapeObject b = null;

			int size = hyperlinkShapes.size();
			for (int i = 0; i < size; i++) {
				b = hyperlinkShapes.elementAt(i);
                if (context.docType == 0) {
                    // In docType 0 the context's cell store is pointed at the shape's sheet before
                    // that shape's hyperlink is written.
                    context.cellStore = b.getCellObjectSheet();
                }
                
	            // The last slot always holds the hyperlink pointer; only docType 2 fills the click
	            // and mouse-over action slots, which otherwise stay -1.
	            int[] t = new int[] { -1, -1, b.getHyperLinkPointer() };
	            if (context.docType == 2) {
	            	t[0] = b.getActionClickPointer();
	            	t[1] = b.getActionMovePointer();
	            }
	            addHyperlink(t, b.getColumnNumber());
			}
			hyperlinkShapes.clear();
		}

	}

	/**
	 * Registers the path with its data exported and returns the object id, or null for a null
	 * path.
	 */
	public String resolveMediaPath(String path) {
		return registerMedia(path, true);
	}

	/** 登记媒体文件并返回其对象标识，同一路径只登记一次 */
	public String registerMedia(String path, boolean isExportFile) {
		// Paths are matched by hashCode, so a repeat returns the first id and the isExportFile
		// flag of the repeat is ignored.
		if (path == null) {
			return null;
		}
		if (pathNameMap == null)
			pathNameMap = new HashMap<Integer, String>();
		
		String str = pathNameMap.get(path.hashCode());
		if (str != null) {
			return str;
		}
		// Media ids come from the same counter as shape ids, so they never repeat a shape id
		// within one export.
		String guid = nextId();
		if (imageStore == null)
			imageStore = new ObjectDataWriter(context);
		
		Element store = imageStore.getOrCreateRoot();
		String clsid = null;
		String format = null;
		// The extension is lowercased, e.g. "clip.WAV" gives "wav"; a path without a dot gets an
		// empty format.
		int idx = path.lastIndexOf('.');
		if (idx != -1) {
			format = path.substring(idx + 1).toLowerCase();
		} else
			format = "";
			
		int val = ValueParser.indexOf(ExportConstants.PRESET_FORMATS, format);
		// A known preset extension goes into the class id slot and the format is cleared; any
		// other extension stays as the format.
		if (val != -1)
		{
			clsid = format;
			format = null;
		}
		Element object = imageStore.addObjectData(store, guid, isExportFile, clsid, format);
		// Files are either exported with their data or only have their local path recorded,
		// depending on isExportFile.
		if (isExportFile) {
			// 导出路径文件
			imageStore.exportFile(object, path);
		} else {
			// 记录本地路径
			imageStore.addPath(object, path);
		}
		pathNameMap.put(path.hashCode(), guid);
		return guid;
	}

	protected void writeGeometry(Element child, BaseShape geo) {
		// Path coordinates are made relative to the shape's start point, since zeroStart is false.
		String pathData = toPathData(geo, false);
		writer.setPath(child, pathData);
	}

	/**
	 * Writes the shapes of a sheet (its aux sheet instance) under the sheet's content element; the
	 * sheet writer's subclass does it, the other exporters write none.
	 * 
	 * @param instance
	 * @param targetNode
	 */
	public void writeSheetShapes(DoorsSheet instance, Element targetNode) {

	}

	/**
	 * Each coordinate is preceded by a space and printed with Java float formatting, e.g. (1.5,
	 * 2.0) appends " 1.5 2.0".
	 */
	protected void appendPoint(StringBuffer pathdata, float dx, float dy) {
		pathdata.append(" ");
		pathdata.append(dx);
		pathdata.append(" ");
		pathdata.append(dy);
	}

	/**
	 * Drops the writer, the media store, the context and all maps and nodes; the exporter can't
	 * write afterwards, and objectCounter and sequenceCounter keep their values.
	 */
	public void release() {
		if (writer != null) {
			writer.release();
			writer = null;
		}
		if (imageStore != null) {
			imageStore.release();
			imageStore = null;
		}

		attributeTable = null;
		context = null;

		idBuffer = null;
		idSuffixBuffer = null;
		if (pathNameMap != null) {
			pathNameMap.clear();
			pathNameMap = null;
		}
		if (shapeIds != null) {
			shapeIds.clear();
			shapeIds = null;
		}
		if (hyperlinkRoot != null) {
			hyperlinkRoot.dispose();
			hyperlinkRoot = null;
		}

		if (hyperlinkShapes != null) {
			hyperlinkShapes.clear();
			hyperlinkShapes = null;
		}
		if (handwriteRoot != null) {
			handwriteRoot.dispose();
			handwriteRoot = null;
		}

		if (pictureAttrRoot != null) {
			pictureAttrRoot.dispose();
			pictureAttrRoot = null;
		}
		if (shadowRoot != null) {
			shadowRoot.dispose();
			shadowRoot = null;
		}
	}


	/**
	 * 写入文本框
	 * 
	 * @param parentNode
	 * @param shape
	 */
	protected Element writeTextBody(Element parentNode, ShapeObject shape) {
		// Object type 7 sets the shape flag of the text body, and only layout type 6 turns off its
		// background.
		int lpSet = shape.getTextAttLib();
		int ltRow = shape.getTextAttRow();
		boolean isForShape = shape.getObjectType() == 7;
		boolean isWrap = TextAttrUtil.isWordWrap(this.attributeTable, ltRow, lpSet);
		boolean shrinkToFit = TextAttrUtil.isShrinkToFit(this.attributeTable, ltRow, lpSet);
		boolean isVertial = TextAttrUtil.isVerticalText(this.attributeTable, ltRow, lpSet);
		boolean isFlow = TextAttrUtil.isOverflow(this.attributeTable, ltRow, lpSet);
		boolean hasBackground = shape.getLayoutType() != 6;
		Element textTarget = writer.addTextBody(parentNode, isForShape, isWrap, 
				shrinkToFit, isVertial, isFlow, hasBackground);
		// 边距
		writeTextInsets(textTarget, shape);
		// 文字流向
		writeTextDirection(textTarget, shape);
		// 文本框链接
		if (context.docType == 1) {
			writeConnectionLinks(textTarget, shape);
		}
		// 设置文本框的垂直方向显示
		writeTextAnchor(textTarget, shape);
		return textTarget;
	}

	/**
	 * The index argument is unused here; only a null color is replaced by the fallback.
	 */
	protected Color defaultColor(Color c, int index, Color r) {
		if (c == null)
			return r;
		return c;
	}

	public Document getGraphicsDocument() {
		return writer.getDocument();
	}

	/**
	 * 写入文本框的垂直对齐方式
	 * 
	 * @param textTarget
	 * @param shape
	 *            图形
	 */
	private void writeTextAnchor(Element textTarget, ShapeObject shape) {
		// Anchors 1 to 5 index TEXT_ANCHORS, with 5 folded onto 1, e.g. 3 writes TEXT_ANCHORS[3];
		// 0, negatives and values above 5 write index 0.
		int lpSet = shape.getTextAttLib();
		int ltRow = shape.getTextAttRow();
		int attValue = TextAttrUtil.getVerticalAnchor(this.attributeTable, ltRow, lpSet);
		if (attValue > 0 && attValue < 6) {
			attValue = attValue == 5 ? 1 : attValue;
			writer.setTextAnchor(textTarget, ExportConstants.TEXT_ANCHORS[attValue]);
		} else {
			writer.setTextAnchor(textTarget, ExportConstants.TEXT_ANCHORS[0]);
		}

	}

	protected abstract void writeShapeExtra(Element target,
			ShapeObject shapeObject);

	/**
	 * Builds "Obj" plus the counter padded with zeros to five digits, e.g. counter 42 gives
	 * "Obj00042"; from 100000 on there is no padding, e.g. "Obj123456".
	 */
	protected String nextId() {
		objectCounter++;
		if (idBuffer == null) {
			// The buffers are reused between calls; each call empties them before building the new
			// id.
			idBuffer = new StringBuffer(5);
		} else {
			idBuffer.delete(0, idBuffer.length());
		}
		idBuffer.append("Obj");
		if (idSuffixBuffer == null) {
			idSuffixBuffer = new StringBuffer(1);
		} else {
			idSuffixBuffer.delete(0, idSuffixBuffer.length());
		}
		idSuffixBuffer.append(objectCounter);
		int count = idSuffixBuffer.length();
		// 序号不足五位时补零
		int extraCount = 5 - count;
		if (extraCount > 0) {
			for (int i = 0, size = extraCount; i < size; i++) {
				idBuffer.append("0");
			}
		}
		idBuffer.append(idSuffixBuffer);
		return idBuffer.toString();
	}

	/**
	 * Subclasses write the fill of fill type 1 here.
	 * 
	 * @param shapes
	 * @param shapeAttribute
	 *            属性库
	 * @param ltRef
	 * @param ltRow
	 */
	protected abstract void writeCellExtra(Element shapes,
			SharedAttrLib shapeAttribute, int ltRef, int ltRow);

	public Document getObjectDataDocument() {
		// Returns null when no picture or media file was ever registered.
		if (imageStore == null)
			return null;
		return imageStore.getDocument();
	}

	/**
	 * Converts the geometry's outline to path text, with every point minus the start point unless
	 * zeroStart is true.
	 */
	protected String toPathData(BaseShape shape, boolean zeroStart) {
		Shape p = shape.getShape();
		float dx = 0.0f, dy = 0.0f;
		if (!zeroStart) {
			dx = shape.getStartX();
			dy = shape.getStartY();
		}
		PathIterator path = p.getPathIterator(null);
		float pos[] = new float[6];
		StringBuffer pathdata = new StringBuffer("");
		int type;
		int subpath = 0;
		while (!path.isDone()) {
			type = path.currentSegment(pos);
			switch (type) {
			// Close gives " Z", a cubic segment " C" with three points, a line " L" with one
			// point, and a move "M" with one point.
			case 4: // close path
				pathdata.append(" ");
				pathdata.append("Z");
				break;
			case 3: // three points segment
				pathdata.append(" ");
				pathdata.append("C");
				appendPoint(pathdata, pos[0] - dx, pos[1] - dy);
				appendPoint(pathdata, pos[2] - dx, pos[3] - dy);
				appendPoint(pathdata, pos[4] - dx, pos[5] - dy);
				break;
			case 1: // one point segment
				pathdata.append(" ");
				pathdata.append("L");
				appendPoint(pathdata, pos[0] - dx, pos[1] - dy);
				break;
			case 0: // move to command
				// Only the first move has no leading space, so the text starts with "M", e.g. move
				// to (110, 60) with start (100, 50) gives "M 10.0 10.0".
				if (subpath != 0) {
					pathdata.append(" ");
				}
				pathdata.append("M");
				appendPoint(pathdata, pos[0] - dx, pos[1] - dy);
				subpath = 1;
				break;
			}
			path.next();
		}
		return pathdata.toString();
	}

	/**
	 * Entry point for one top-level shape; any exception while writing is logged and not rethrown.
	 */
	public void writeShapeRoot(ShapeObject shape) {
		try {
			Element parent = writer.getRootElement();
			// 预处理去除翻转
			FcShapeLayout.flipIfComposite(shape, true);
			int type = shape.getObjectType();
			// Object types 0x16 and 0x15 (22 and 21) are written through the group path, which
			// also writes their members.
			if (type == 0x16 || type == 0x15)
				writeGroupShape(parent, shape);
			else
				writeShape(parent, shape);

			// 预处理恢复翻转
			FcShapeLayout.flipIfComposite(shape, false);
		} catch (Exception e) {
			FcShapeLayout.logException(e);
		}

	}

	/**
	 * 返回图形的导出类别：1、2、3；-1 表示不导出图片数据
	 * 
	 * @param shape
	 * @return
	 */
	public static byte getShapeKind(ShapeObject shape) {
		// Object types 0 and 17 and types above 10000 are kind 1; below that, listed shape and
		// object types give 2, types 24 and 15 give 3, and everything else -1, e.g. object type 7
		// with shape type 1 gives -1.
		int type = shape.getObjectType();
		int sharkind = shape.getShapeType();
		if (type != 0 && type != 17 && type <= 10000) {
			if ((sharkind >= 204 && sharkind <= 282) || sharkind == 100 || sharkind == 19 || type == 5 || type == 6 || type == 8 || type == 9 || type == 12
					|| (type == 13 && shape.isPGFreeTable()==false) || (type == 14 && shape.getDataByPointer() != null)
					|| type == 27 || (sharkind >= 189 && sharkind <= 200))
				return 2;
			else if (type == 11) {
				int pType = shape.getPlaceHolderType();
				if (pType == 4 || pType == 11)
					return -1;
				else
					return 2;
			}
			else if (type == 24 || type == 15)
				return 3;
			else if (type == 1 && (sharkind == 502 || sharkind == 503 || sharkind == 500 || sharkind == 501))
				return 2;

			return -1;
		}
		return 1;
	}

	/**
	 * Runs after image and media data and before adjustments and flip; the base version writes
	 * nothing.
	 */
	protected void writeExtraHook(Element parentNode, ShapeObject b) {
		// 子类可在此写入附加信息
	}
	
	protected Element appendChild(Element entry)
	{
		// Delegates to the writer so subclasses can add a child element without reaching the
		// writer directly.
		return writer.addChildElement(entry);
	}
	protected void writeFillOrLine(Element fillOrline,
			SharedAttrLib attributeTable, int ltRef, int ltRow) {
		if (fillOrline == null)
			return;
		// Fill type -1 is a solid color or none, 0 a gradient, 1 is left to the subclass, 2 a
		// pattern and 3 a picture file; other types write nothing.
		int fillType = FillPaintKit.getFillType(attributeTable, ltRef, ltRow);
		if (fillType == -1) {
			writeFillColorOrNone(fillOrline, attributeTable, ltRef, ltRow);
		} else if (fillType == 0) {
			writeFillPattern(fillOrline, attributeTable, ltRef, ltRow);
		} else if (fillType == 1) {
			writeCellExtra(fillOrline, attributeTable, ltRef, ltRow);
		} else if (fillType == 2) {
			writeFill(fillOrline, attributeTable, ltRef, ltRow);
		} else if (fillType == 3)
		{
			writeFileReference(fillOrline, attributeTable, ltRef, ltRow);
		}
		// 没有子元素时不保留该元素
		if(fillOrline.elements()==null||fillOrline.elements().size()==0)
		{
			fillOrline.detach();
		}
	}

	protected Color getColor(SharedAttrLib attributeTable, int ltRef, int ltRow) {
		// The base version returns the library's fill color; subclasses can override it for solid
		// fills.
		return FillPaintKit.getFillColor(attributeTable, ltRef, ltRow);
	}

	protected Color adjustColor(Color color, int thisColorIndex) {
		// The base version returns the color unchanged; writeFillPattern passes the first gradient
		// color through it.
		return color;
	}
}
