package emo.fc.h.effect;

import app.convert.RandomAccessStream;
import app.editor.ShapeObject;
import com.android.java.awt.Color;
import emo.commonkit.FillPaintKit;
import emo.doors.DoorsSheet;
import emo.doors.IntObjectMap;
import emo.doors.SharedAttrLib;
import emo.fc.document.CompoundDocumentReader;
import emo.fc.html.HtmlUtils;
import emo.fc.image.ImportContext;
import emo.fc.h.docx.DrawingContext;
import emo.frame.shape.FcShapeLayout;
import emo.frame.shape.ShapeFactory;
import emo.fc.table.DocxImporter;
import emo.commonkit.BitFlags;
import emo.file.ole.OleObject;
import emo.graphics.attr.BorderAttrHelper;
import emo.graphics.objects.SolidObject;
import emo.graphics.shapes.BaseShape;
import emo.graphics.wordart.WordArt;
import emo.wp.control.TextObject;
import java.io.File;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.TreeSet;
import orge.dom4j.Element;
import orge.dom4j.Node;

/**
 * Holds the state shared while shapes are read one after another: the shape being built, the type
 * id reached so far, and the ids already handed out.
 */
public class ShapeImporter {
	private boolean accepted;
	private String defaultOn;
	private ShapeObject shape;
	private int depth;
	protected HashMap<String, Object[]> attrCache;
	/**
	 * -1 means no type is known yet; readShape turns -1 into type 1 before building a plain shape.
	 */
	private int lastId = -1;
	private float[] adjustv;
	private int baseId;
	private Hashtable<Integer, String> objectNames;
	/**
	 * Kept sorted so that last() gives the largest id used, which readShape uses to pick a free
	 * id.
	 */
	private TreeSet<Integer> usedIds = new TreeSet<Integer>();
	private Color[] clrs;
	private IntObjectMap context;
	private HashMap<String, Element> elementsById;
	private DoorsSheet docContext;
	private byte applicationType;
	private ImportContext borderHost;
	private DrawingContext drawingContext;
	private ShapeFactory shapeFactory;
	private DocxImporter docxImporter;

	// Reads one shape element: works out the shape's id and type, builds the
	// shape object, fills in its path, handles and image data, and sets its
	// line style.
	private boolean readShape(Element shapeElem, boolean isWordArt,
			boolean vmlChild) {

		String id = shapeElem.attributeValue("id", true);
		String spid = shapeElem.attributeValue("spid", true);
		int shapeId = parseShapeId(id, spid);
		// A repeated id moves to one past the largest used id. With {3, 5, 9} used, 5 becomes 10.
		if (id != null && shapeId > -1) {
			if (usedIds.contains(shapeId)) {
				shapeId = 1 + usedIds.last();
			}
			objectNames.put(shapeId, id);
		}
		addParameter(id, spid);
		if (!vmlChild) {
			//解析<v:shape
			if (!accepted) {
				String vshapeType = shapeElem.attributeValue("type", true);
				String vspt = shapeElem.attributeValue("spt", true); //sp type
				accepted = isTypeMatch(vshapeType, vspt);
			}
			
			//解析是否有填色数据
			String filled = shapeElem.attributeValue("filled", true);
			// With no "filled" attribute, application type 28 and a type of 75 or a line type, the
			// default fill flag becomes "f".
			if (filled == null && applicationType == 28) {
				if (lastId == 75 || FcShapeLayout.isLineShapeType(lastId)) {
					defaultOn = "f";
				}
			}
			// The path attribute is parsed only for plain elements whose type is 0 or did not
			// match, never for SHAPETYPE elements. A bad path is logged so the rest of the shape
			// still loads.
			if (lastId == 0 || !accepted) {
				if (!"SHAPETYPE".equalsIgnoreCase(shapeElem.getName())) {
					try {
						String path = shapeElem.attributeValue("path", true);

						parsePath(path, ',', false);
					} catch (Exception e) {
						FcShapeLayout.logException(e);
					}
				}
			} else if (lastId == 100 && shapeElem.attributeValue("type", true) == null) {
				Element imageData = (Element) HtmlUtils
						.findChildNode(shapeElem, "IMAGEDATA");
				if (imageData != null
						&& (imageData.attributeValue("src", true) != null
								|| imageData.attributeValue("relid", true) != null)) {
					lastId = 75;
				}
			}
			if (lastId == 100 && !"true".equalsIgnoreCase(shapeElem.attributeValue("PATH", true))) {
				String path = shapeElem.attributeValue("PATH", true);
				if ("m,l,21600r21600,l21600,xm@0@0l@0@2@1@2@1@0xe".equalsIgnoreCase(path))
					path = "m0,0l0,21600,21600,21600,21600,0xm@1@0l@1@2@0@2@0@0xe";
				shape = new SolidObject(docContext,
						1, 100,
						null, null);
				shape.setFCReadFlag(true);
				BaseShape shape1 = shape.getShapeByPointer();
				shape1.setISheet(docContext);
				shape1.setPathForFC(path);
				String coordSize = shapeElem.attributeValue("coordsize", true);
				if (coordSize != null) {
					// An empty coordsize with one of these three paths becomes "1000,1000",
					// because those paths reach 1000 as their far coordinate.
					if (coordSize.length() == 0
							&& ("m,l@0,0@0,1000,,1000xem,l1000,e"
									.equalsIgnoreCase(path)
									|| "m,l@0,0@0,1000,,1000nsxem,l1000,e"
											.equalsIgnoreCase(path) || "m,wa@2,0@0@1@4,0@4@1l0@1xe"
										.equalsIgnoreCase(path)))
						coordSize = "1000,1000";
					shape1.setCoordSizeForFC(coordSize);
				}

				String coordOrigin = shapeElem.attributeValue("coordorigin",
						true);
				if (coordOrigin != null)
					shape1.setCoordOriginForFC(coordOrigin);

				String adj = shapeElem.attributeValue("adj", true);
				if (adj != null)
					shape1.setAdjForFC(adj);

				Node formulas = HtmlUtils
						.findChildNode(shapeElem, "FORMULAS");
				if (formulas != null && formulas.getNodeType() == Node.ELEMENT_NODE) {
					List<Node> list = ((Element) formulas).content();
					if (list != null) {
						int length = list.size();
						String formula[] = new String[length];
						// One slot per content node, so formula indexes keep node positions; nodes
						// without a name leave a null slot.
						for (int i = 0; i < length; i++) {
							Node item = list.get(i);
							if (item.getName() == null)
								continue;
							formula[i] = ((Element) item).attributeValue(
									"eqn", true);
						}

						shape1.setFormulaForFC(formula, true);
					}
				}

				String vid = shapeElem.attributeValue("id", true);
				String vspid = shapeElem.attributeValue("spid", true);

				if (vid != null && vid.length() > 0 && vspid != null
						&& vspid.length() > 0) {
					shape.setName(vid);
					shape.setIsDefaultName(false);
					addParameter(vid, vspid);
				}
				else {
					shape.setName("object");
					shape.setIsDefaultName(false);
				}

				Node handles = HtmlUtils.findChildNode(shapeElem, "handles");
				if (handles != null) {
					List<Node> list = ((Element) handles).content();
					if (list != null) {
						int sz = list.size();
						String hd[] = new String[sz];
						StringBuffer buf = new StringBuffer();
						// Each handle is rebuilt as v:h tag text; missing attributes are left out,
						// and the buffer is cleared on every pass.
						for (int i = 0; i < sz; i++) {
							buf.setLength(0);
							Node node = (Node) list.get(i);
							Element elem = (Element) node;
							String attr = elem.attributeValue("position", true);
							if (attr != null) {
								buf.append("<v:h ");
								buf.append("position=\"");
								buf.append(attr);
								buf.append("\" ");
							}
							attr = elem.attributeValue("XRANGE", true);
							if (attr != null) {
								buf.append("xrange=\"");
								buf.append(attr);
								buf.append("\" ");
							}
							attr = elem.attributeValue("YRANGE", true);
							if (attr != null) {
								buf.append("yrange=\"");
								buf.append(attr);
								buf.append("\" ");
							}
							attr = elem.attributeValue("POLAR", true);
							if (attr != null) {
								buf.append("polar=\"");
								buf.append(attr);
								buf.append("\" ");
							}
							attr = elem.attributeValue("RADIUSRANGE", true);
							if (attr != null) {
								buf.append("radiusrange=\"");
								buf.append(attr);
								buf.append("\" ");
							}
							buf.append("\"/>");
							hd[i] = buf.toString();
						}

						shape1.setHandlerForFC(hd, true);
					}
				}

				Element node = (Element) HtmlUtils.findChildNode(shapeElem,
						"path");
				if (node != null) {
					String attr = node.attributeValue("connectlocs", true);

					// The path element fills slot 4 with connectlocs unless it is "true", slot 5
					// with connectangles and slot 3 with textboxrect.
					if (attr != null
							&& !"true".equalsIgnoreCase(attr))
						shape1.setPathElementForFC(4, attr);
					if (node.attributeValue("limo", true) != null)
						shape1.setLimo(true);
					attr = node.attributeValue("connectangles", true);
					if (attr != null)
						shape1.setPathElementForFC(5, attr);
					attr = node.attributeValue("textboxrect", true);
					if (attr != null)
						shape1.setPathElementForFC(3, attr);
				}

			}

			int cat = 0;
			if (isNoteClientData(shapeElem)) {
				cat = 10;
				if (lastId == 202)
					lastId = 1;
			} else {
				cat = FcShapeLayout.shapeCategory(lastId, baseId);
			}
			// The word art style index is the type minus 135, so type 140 gives 5; types 154, 155,
			// 174 and 175 map to the fixed indexes below.
			if (cat == 2) {
				int index = lastId - 135;
				// 更正艺术字风格
				if (lastId == 154)
					index = 39;
				else if (lastId == 155)
					index = 40;
				else if (lastId == 174)
					index = 19;
				else if (lastId == 175)
					index = 20;
				shape = new SolidObject(docContext, cat,
						new WordArt(null, docContext, index), null, null);
				shape.setFCReadFlag(true);
			} else {
				// A shape is built here only when the custom-path branch did not already build
				// one.
				if (shape == null) {
					if (cat == 7) {
						DoorsSheet docCtx = docContext;
						shape = new SolidObject(docCtx, new TextObject(docCtx,
								13), lastId, null, null);
						shape.setObjectType(cat);
						shape.setFCReadFlag(true);
					} else {
						Element imageData = (Element) HtmlUtils
								.findChildNode(shapeElem, "IMAGEDATA");
						if (applicationType == 28
								&& lastId == -1
								&& imageData != null
								&& imageData.attributeValue("id", true) == null
								&& imageData.attributeValue("src", true) == null) {
							lastId = 1;
							cat = 1;
						} else if (lastId == 201
								|| lastId == -1
								|| lastId == 100) {
							if (HtmlUtils.findChildNode(shapeElem, "IMAGEDATA") != null) {
								lastId = 75;
								cat = 0;
							}
						}

						Object obj[] = null;
						// Cached attributes are keyed by the decimal shape id; a hit forces
						// category 17. obj[0] is a file path, obj[1] the display type, obj[2]
						// compared with "Embed", obj[3] a kind tag and obj[4] a name.
						if (attrCache != null) {
							obj = attrCache.get(Integer.toString(shapeId));
							if (obj != null)
								cat = 17;
						}

						// Types of -1 or 750 and above fall back to type 1.
						if (lastId == -1
								|| lastId >= 750) {
							lastId = 1;
						}
						shape = new SolidObject(docContext, cat, lastId, null,
								null);
						shape.setFCReadFlag(true);
						if (cat == 17) {
							if (obj.length > 4
									&& "YozoEqu".equals(obj[3])
									&& ((String) obj[4]).startsWith("_")) {
								// copy the embedded equation stream to a temporary file
								String emfPath = (String) obj[0];
								try {
									// If the stream copy fails at any step, emfPath stays the
									// cached path.
									CompoundDocumentReader cdr = new CompoundDocumentReader();
									cdr.load(new File(emfPath), false);
									if (cdr.directoryTree != null) {
										RandomAccessStream ras = cdr
												.getStream("equ_embed", false);
										if (ras != null) {
											int len = ras.getLength();
											byte b[] = new byte[len];
											ras.readBytes(b, 0, len);
											ras.close();
											String tmp = BitFlags.createTempFilePath(".bin");
											ras = BitFlags.openStream(tmp, "rw", len, false);
											ras.write(b);
											ras.close();
											emfPath = tmp;
										}
									}

									cdr.close();
								} catch (Exception e) {
								}
								borderHost.getEquationImporter().importEquation(shape, emfPath);
							} else if (obj.length > 4
									&& "SealObj".equals(obj[3])
									&& ((String) obj[4]).startsWith("_")) {
								ignore(obj);
							} else {
								OleObject oleObj = (OleObject) shape
										.getDataByPointer();
								oleObj.setMetaFilePath((String) obj[0]);
								oleObj.setDisType((Integer) obj[1]);
								if (applicationType == 28
										&& obj[2] != null
										&& ((String) obj[2])
												.equalsIgnoreCase("Embed")) {
									shape.setLayoutType((byte) 6);
								}
							}
						}
					}
				}
			}
		}
		if (shape != null) {
			shape.setFcNeedBool(true);
			shape.setFirstPaint(true);
		}
		// A second clash adds the count of used ids. With {3, 5, 9} used, 5 becomes 8.
		if (shapeId != -1) {
			if (usedIds.contains(shapeId)) {
				shapeId += usedIds.size();
			}
			shape.setObjectID(shapeId); // 需要设置图形的id，不管是在哪一层
			usedIds.add(shapeId);
		}
		// Object type 15 skips the attribute libraries, the default style and the line settings.
		if (shape.getObjectType() != 15) {
			applyAttributeLibs(shape);
			FcShapeLayout.applyDefaultStyle(shape);// 取默认样式
		}
		decodeName(shapeElem.attributeValue("id", true), shapeElem
				.attributeValue("spid", true), shape);

		if (baseId != 5) {
		}
		String stroked = shapeElem.attributeValue("stroked", true);
		if (shape.getObjectType() != 15) {
			SharedAttrLib attrLib = shapeFactory.getAttrLib();
			int index = shape.getFillAttRow();
			int attr = shape.getLineOtherLib();
			if (lastId == 75) {
				if (elementsById != null) {
					String type = shapeElem.attributeValue("type", true);
					if (type != null && type.startsWith("#")) {
				
						Element elem = elementsById.get(type.substring(1));
						if (elem != null) {
							String s = elem.attributeValue(
									"stroked", true);
							if ("f".equalsIgnoreCase(s)) {
							}
						}
					}
				}
				// For type 75 the line is drawn only when stroked is "t"; an absent value counts
				// as "f".
				stroked = "t".equalsIgnoreCase(stroked) ? "true"
						: "f";
			} else if (lastId == 1 && baseId == 7
					&& shapeElem.attributeValue("filled", true) == null
					&& shape.getPlaceHolderType() == 12)
				stroked = "f";
			if (!"f".equals(stroked)) {
				String color = shapeElem.attributeValue("strokecolor", true);
				if ("none".equals(color) && lastId == 20
						&& applicationType == 28) {
					attr = FillPaintKit.setFlagInt(attrLib, index, attr, false);
				} else {
					Color c = HtmlUtils.parseColor(color);
					// A missing or unreadable stroke color falls back to black.
					attr = FillPaintKit.setFillColor(attrLib, index, attr, c == null? Color.BLACK : c);
					String width = shapeElem.attributeValue("strokeweight", true);
					if (width != null) {
						shape.setLineAttLib(BorderAttrHelper.setRadius(attrLib,
								shape.getLineAttRow(), shape.getLineAttLib(),
								HtmlUtils.parseCssLength(width)));
					}
					attr = FillPaintKit.setFlagInt(attrLib, index, attr, true);
				}
			} else {
				if (applicationType == 28
						&& attrLib == null && shape != null) {
					attrLib = shape.getShareAttLib();
				}
				attr = FillPaintKit.setFlagInt(attrLib, index, attr, false);
			}
			shape.setLineOtherLib(attr);
		}
		int[] rect = applyAttributes(shapeElem, false, null, isWordArt, vmlChild, false);
		// Arcs without a coordsize use 21600 by 21600.
		if (lastId == 19) {
			float coordSize[] = HtmlUtils.parseFloatListBy(shapeElem
					.attributeValue("coordsize", true), ',');
			if (coordSize == null)
				coordSize = new float[] { 21600.0F,
						21600.0F };
			applyArcShape(shapeElem, shapeElem.attributeValue("path", true), coordSize);
		} else if (lastId >= 32 && lastId <= 40) {
			applyConnector(isWordArt, rect);
		}
		// Always returns false.
		return false;
	}
	
	
	

}
