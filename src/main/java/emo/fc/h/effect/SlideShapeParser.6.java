package emo.fc.h.effect;

import emo.commonkit.FillPaintKit;
import emo.commonkit.Units;
import emo.commonkit.image.ImageKit;
import emo.commonkit.number.NumberUtil2;
import emo.commonobj.IntList;
import emo.commonobj.Picture;
import emo.doors.DoorsSheet;
import emo.fc.document.CompoundDocumentReader;
import emo.fc.image.ImportContext;
import emo.fc.image.Relationships;
import emo.fc.html.HtmlUtils;
import emo.fc.html.TagRegistry;
import emo.commonkit.BitFlags;
import emo.frame.shape.FcShapeLayout;
import emo.frame.shape.ShapeFactory;
import emo.graphics.objects.SolidObject;
import emo.pg.model.shape.AnimationInfo;
import emo.pg.model.slide.BasicSlide;
import emo.ss1.EditDispatcher;
import emo.spreadsheet.WorkBook;
import app.convert.RandomAccessStream;
import app.editor.ShapeEditor;
import app.editor.ShapeObject;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Vector;

import orge.dom4j.Branch;
import orge.dom4j.Element;
import orge.dom4j.Node;

public class SlideShapeParser{
	private SolidObject parentExportSolidObject = null;
	private Vector<Element> fillStyles = null;
	private Vector<Element> bodyStyleNodes = null;
	private Vector<Element> deferredElements = null;
	private ShapeImporter importer;
	public boolean enabled;
	private EditDispatcher cellAttrManager;
	private WorkBook workBook;
	private DoorsSheet mainSheet;
	protected HashMap<Integer, SolidObject> objectsById;	//图形对象的id集合
	public Relationships relations;
	private BasicSlide slide;
	boolean started = false;
	boolean finished = false;
	int level = 1;
	int[] indices = null;
	private DoorsSheet docModel;
	private ImportContext context;
	
	/**
	 * 导入图形的时候，从choice或fallback中取得要导入的元素
	 * @param ele AlternateContent节点
	 * @return 要导入的元素，没有时返回null
	 */
	private Element findChoiceShape(Element ele) {
		Element oNode = ele.element("Choice");
		if (oNode == null) return null;
		Element tN;
		oNode = oNode.element("graphicFrame");
		if (oNode != null) {
			tN = oNode.element("graphic");
			if (tN != null) {
				tN = tN.element("graphicData");
				if (tN != null){
					if(null != tN.element("tbl"))
						return oNode;
					else if(null != tN.element("chart") && "http://schemas.microsoft.com/office/drawing/2014/chartex".equals(tN.attributeValue("uri"))) {
						tN = ele.element("Fallback");
						if(null != tN && null != tN.element("pic"))
							return tN.element("pic");
					}
					
				}
			}
		}
		oNode = ele.element("Choice");
		Element sp = oNode.element("sp");
		if (sp != null) {
			oNode = sp.element("txBody");
			if (oNode != null){
				List lis = oNode.elements();
				if (lis != null){
					for (int i = 0, size = lis.size(); i < size; i++) {
						oNode = (Element) lis.get(i);
						if (oNode != null && "p".equals(oNode.getName())) {
							List runs = oNode.elements();
							for (int j = 0, size2 = runs.size(); j < size2; j++) {
								oNode = (Element) runs.get(j);
								if (oNode != null && "m".equals(oNode.getName())) {
									//公式段落优先使用fallback中带图片填充的形状
									if(oNode.element("oMathPara") != null || oNode.element("oMath") != null) {
										tN = ele.element("Fallback");
										if(tN != null) {
											Element fallbackSp = tN.element("sp");
											if(fallbackSp != null) {
												tN = fallbackSp.element("spPr");
												if(tN != null) {
													tN = tN.element("blipFill");
													if(tN != null) {
														tN = tN.element("blip");
														if(tN != null && tN.attributeValue("embed") != null)
															return fallbackSp;
													}
												}
											}
										}
									}
									return sp;
								}
							}
						}
					}
				}
			}
		}
		Element sec = oNode.element("contentPart");
		if(sec != null){
			if(this.relations != null){
				String secTar = this.relations.getTargetById(sec.attributeValue("id"));
				if(secTar != null && secTar.contains("/ink/")){
					oNode = ele.element("Fallback");
					if(oNode != null){
						sec = oNode.element("pic");
						if(sec != null)
							return sec;
					}
				}
			}
		}
		return null;
	}
	
	/**将vml形状的数据填充为图形
	 * @param nodes vml对象节点
	 */
	private void parseVmlShapes(Element nodes) {
		IntList result = new IntList();
		List list = nodes.content();
		
		Object tmp = null;
		int vmls_size = list == null ? 0 : list.size();
		for (int i = 0; i < vmls_size; ++i) {
			tmp = list.get(i);
			if (!"control".equalsIgnoreCase(((Node)tmp).getName())) {
				continue;
			}
			tmp = ((Element)tmp).attributeValue("spid");
			int _tmp = TagRegistry.parseShapeId((String)tmp, null);
			if (_tmp == -1) {
				_tmp = NumberUtil2.parseInt((String)tmp, -1);
			}
			result.add(_tmp);
		}
		boolean isMove = false; //是否已导入vml形状
		final String DRAWING_TYPE = "http://schemas.openxmlformats.org/officeDocument/2006/relationships/vmlDrawing";
		final String VML_TYPE = "application/vnd.openxmlformats-officedocument.presentationml.vmlDrawing+xml";
		
		String key = context.getPartPath(this.relations, DRAWING_TYPE, VML_TYPE,1);
		Branch _sdoc = null;

		try {
			_sdoc = context.getDocument(key);
			if (_sdoc == null && context.hasPart(key)) {
				context.prependToPart("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n", key);
				_sdoc = context.getDocument(key);
			}

			if (_sdoc != null) {

				final List cnodes = _sdoc.content(false);

				if (cnodes == null) {
					return;
				}

				importer = new ShapeImporter(key, context);

				importer.setDoorsDoc(docModel);
				importer.setSlide(slide);
				importer.setResolver(context.getResolver(key));
				context.shapeLayout.lockFlags = null;
				for (int i = 0, size = cnodes.size(); i < size; ++i) {
					Node node = (Node)cnodes.get(i);

					String tag = node.getName();

					boolean isshape = TagRegistry.isShapeTag(tag, true);
					if (isshape) {
						if ("SHAPETYPE".equalsIgnoreCase(tag)) {
							continue;
						}
						if (!"GROUP".equalsIgnoreCase(tag)) {
							//按spid过滤
							if (vmls_size != 0 && !result.contains(TagRegistry.parseShapeId(((Element)node).attributeValue("id"), ((Element)node).attributeValue("spid")))) {
								continue;
							}
						}
						 // 处理形状数据
						ShapeObject shape = this.importer.importShape((Element)node, 29, false);
						if (context.shapeLayout.lockFlags == null) {
							context.shapeLayout.lockFlags = new HashMap<Integer, Byte>();
						}
						context.shapeLayout.lockFlags.put(shape.getColumnNumber(), (byte) 9);
						shape.setHide(0);
						isMove = true;
					}

				}
			}
		} catch (Exception e) {}

		if (result.size() == 0 && (_sdoc == null || !isMove) ) {
			List cells = nodes.elements();
			if (cells == null) {
				return;
			}
			int size = cells.size();

			for (int i = 0; i < size; ++i) {
				Element _tmp2 = (Element)cells.get(i);
				if (_tmp2 != null) {
					Element fallback = _tmp2.element("Fallback");
					if (fallback != null) {
						Element control = fallback.element("control");
						if (control != null) {
							Element pic = control.element("pic");
							if (pic != null) {
								float x = 0, y = 0, width = 0, height = 0;

								SolidObject so = null;
								Picture pic2 = null;
								List children = null;
								try {
									Node spPr = HtmlUtils.findChildNode(pic, "spPr");
									Node imgNode = null;
									if (spPr != null) {
										imgNode = HtmlUtils.findChildNode(spPr, "xfrm");
										if (imgNode != null) {
											if (HtmlUtils.findChildNode(imgNode, "off") != null	&& HtmlUtils.findChildNode(imgNode,"off").getNodeType() != 1) {
												continue;
											}
											Element off = (Element) HtmlUtils.findChildNode(imgNode, "off");
											if (off != null) {
												x = NumberUtil2.parseFloat(off.attributeValue("x"), 0.0f) * Units.pointScale/ 12700;
												y = NumberUtil2.parseFloat(off.attributeValue("y"), 0.0f) * Units.pointScale / 12700;
											}
											if (HtmlUtils.findChildNode(imgNode, "ext") != null	&& HtmlUtils.findChildNode(imgNode,"ext").getNodeType() != 1) {
												continue;
											}
											Element ext = (Element) HtmlUtils.findChildNode(imgNode, "ext");
											if (ext != null) {
												width = NumberUtil2.parseFloat(ext.attributeValue("cx"), 0.0f) * Units.pointScale/ 12700;
												height = NumberUtil2.parseFloat(ext.attributeValue("cy"), 0.0f) * Units.pointScale/ 12700;
											}
										}
									}
									Node blipFill = HtmlUtils.findChildNode(pic, "blipFill");
									if (blipFill != null) {
										imgNode = HtmlUtils.findChildNode(blipFill, "blip");
										if (imgNode != null && imgNode.getNodeType() == 1) {
											String embId = ((Element) imgNode).attributeValue("embed");
											String linkId = ((Element) imgNode).attributeValue("link");

											if (embId != null || linkId != null) {
												Relationships rel = this.relations;
												if (rel != null) {
													String imgpath = null;
													embId = embId != null ? embId : linkId;
													if(embId == linkId) {
														imgpath = ImageKit.getFormatPath(rel.getTargetById(embId));
														if (imgpath.startsWith("file:\\\\\\")) {
															imgpath = imgpath.substring(8);
														}
													}else
														imgpath = PresetPatternMapper.resolveImagePath(context, embId, rel);
													if (imgpath != null) {
														so = new SolidObject(docModel,0,
																75, null, null);
														ShapeEditor _tmp3 = so.getDataByPointer();
														if (_tmp3 instanceof Picture) {
															pic2 = (Picture)_tmp3;
														}
														pic2.setISheet(docModel);

														pic2.setImagePath(imgpath);

														if(!inheritPlaceHolderAttr(so)) {
															ShapeFactory factory = context.getShapeFactory();
															if(factory.getCount() > 0) {
																so.setFillAttLib(FillPaintKit.setFlagInt(so.getShareAttLib(), so.getFillAttRow(), 0, false));
																so.setLineAttLib(factory.getLineAttLib());
																so.setLineOtherLib(FillPaintKit.setFlagInt(context.getShapeFactory().getLineOtherLib(), so.getFillAttRow(), so.getLineOtherLib(), false));
																so.setShadowAttLib(factory.getShadowAttLib());
																so.setThreeDAttLib(factory.getThreeDAttLib());
																so.setTextAttLib(factory.getTextAttLib());
																so.setShareAttLib(factory.getShareAttLib());
															}
														}
														FcShapeLayout.applyDefaultStyle(so);
														so.setFcNeedBool(true);
														so.setFirstPaint(true);
														
														slide.addObject(so);
													}
												}
											}
										}
										context.getPictureReader().readBlipFill((Element)blipFill,this.relations,pic2);
									}
									imgNode = HtmlUtils.findChildNode(pic,"nvPicPr");
									if (imgNode != null && so != null) {
										Node nvPr = HtmlUtils.findChildNode(imgNode, "cNvPr");
										if (nvPr != null) {
											String alt = ((Element) nvPr).attributeValue("descr");
											String altTitle = ((Element) nvPr).attributeValue("title");
											String hidden = ((Element) nvPr).attributeValue("hidden");
											if("1".equals(hidden)) {
												so.setHide(1);
											}
											if (alt != null && alt.length() > 0 && so != null) {

												so.setAlternativeText(alt);
											}
											if (altTitle != null && altTitle.length() > 0 && so != null) {

												so.setAlternativeTextTitle(altTitle);
											}
											int id = NumberUtil2.parseInt(((Element) nvPr).attributeValue("id"), -1);
											this.objectsById.put(id,so);
										}
										nvPr = HtmlUtils.findChildNode(imgNode, "cNvPicPr");
										if (nvPr != null && nvPr.getNodeType() == 1	) {
											nvPr = HtmlUtils.findChildNode(nvPr, "picLocks");
											if (nvPr != null	&& nvPr.getNodeType() == 1) {
												final int noChange = NumberUtil2.parseInt(((Element) nvPr).attributeValue("noChangeAspect"), 0);
												so.setLockRatio(noChange);
											}
										}
									}
									Node style = HtmlUtils.findChildNode(pic,"style");
									PresetPatternMapper.applyStyle(context,so, (Element)style, fillStyles, bodyStyleNodes, deferredElements);
									if (spPr != null && spPr.getNodeType() == 1
											&& so != null) {
										Element node = (Element) HtmlUtils.findChildNode(spPr,"ln");
										if (node != null) {
											PresetPatternMapper.applyLine(node, so, context, null, -1);
										}

										children = ((Element) spPr).content();
										if (children != null) {
											for (int k = 0, len3 = children.size(); k < len3; ++k) {
												Node _node = (Node) children.get(k);
												if (_node.getNodeType() == 1	&& _node.getName().endsWith("Fill")){
													//图片可以填充颜色和渐变
													so.setFillAttLib(PresetPatternMapper.readFill(so.getShareAttLib(), so.getFillAttRow(), so.getFillAttLib(), context,(Element) _node, this.relations,null,null,-1));
													
													break;
												}
											}
										}

										Element effectLst = (Element) HtmlUtils.findChildNode(spPr,"effectLst");
										if (effectLst != null) {
											context.getPictureReader().readEffects(so, effectLst);
										}

									}
									if (so != null) {
										so.setStartEnd(x, y, x + width, y	+ height, true);
									}
								} catch (Exception e) {}
							}

						}
					}
				}
			}
		}
	}
	
	private void applyEmphasisParams(Node ele, AnimationInfo ai) {
		if(ele == null || ele.getNodeType() != 1) {
			return;
		}
		String val = null;
		if((val = ((Element)ele).attributeValue("by")) != null && val.length() > 0) {
			if(val.startsWith("-")) {
				ai.setEmphRotoalDirect(1);
				val = val.substring(1);
			}else {
				ai.setEmphRotoalDirect(0);
			}
			int scale = NumberUtil2.parseInt(val, 21600000)/60000;
			float size = 0;
			if(scale == 90) {
				ai.setEmphScaleSize(0);
				size = 90;
			}else if(scale == 180) {
				ai.setEmphScaleSize(1);
				size = 180;
			}else if(scale == 360) {
				ai.setEmphScaleSize(2);
				size = 360;
			}else if(scale == 720) {
				ai.setEmphScaleSize(3);
				size = 720;
			}else {
				ai.setEmphScaleSize(-1);
				size = scale;
			}
			ai.setEmphScaleCustomSize(size);
		}
		
		if((val = ((Element)ele).attributeValue("prLst")) != null && val.length() > 0) {
			if(val.startsWith("opacity:")) {
				String opacity = val.substring(8).trim();
				if(opacity.length() > 0) {
					int op = (int)((1 - NumberUtil2.toFloat(opacity)) * 100f);
					if(op == 25) {
						ai.setEmphScaleSize(0);
					}else if(op == 50) {
						ai.setEmphScaleSize(1);
					}else if(op == 75) {
						ai.setEmphScaleSize(2);
					}else if(op == 100) {
						ai.setEmphScaleSize(3);
					}
				}
			}
		}
		
		String size = ((Element)ele).attributeValue("to");
		if(HtmlUtils.isNotEmpty(size)){
			int type = ai.getEffectType();
			int subType = ai.getEffectIndex();
			if(type==1&&subType==3){
				boolean equal = "0.25".equals(size);
				if(equal) {
					ai.setEmphScaleSize(0);
				}else{
					equal = "0.5".equals(size);
					if(equal) {
						ai.setEmphScaleSize(1);
					}else{
						equal = "1.5".equals(size);
						if(equal){
							ai.setEmphScaleSize(2);
						}else{
							equal = "4".equals(size);
							if(equal){
								ai.setEmphScaleSize(3);
							}
						}
					}
				}
			}
		}
	}


	private SolidObject loadOleObject(Element sp, int drawingObjectType) {
		String id = sp.attributeValue("id");
		String oleVPath = this.context.getPartPath(this.relations, id, null,0);
		SolidObject oleTmp = null;
		if (oleVPath != null && new File(oleVPath).exists()) {
			try {
				CompoundDocumentReader cdr = new CompoundDocumentReader();				
				cdr.load(new File(oleVPath),false);
				if (cdr.mainDirectoryEntry != null) {
					RandomAccessStream rs = cdr.getStream("\u0001Ole10Native", false);
					if (rs != null) {
						int len = rs.getLength();
						byte[] content = new byte[len];
						rs.readBytes(content, 0, len);
						rs.close();
						String path = BitFlags.createTempPath(".bin");
						rs = BitFlags.openStream(path, "rw", len, false);
						rs.write(content);
						rs.close();
						oleVPath = path;
					}
				}
				cdr.close();
			} catch (Exception e) {
			}
			oleTmp = (SolidObject) FcShapeLayout.pasteClipShape(oleVPath, docModel, 14, null);
			if (oleTmp != null) {
				oleTmp.setFCReadFlag(true);
				if(drawingObjectType != 3){
					this.slide.addObject(oleTmp);
				}else{
					oleTmp.setParent(this.slide);
					oleTmp.setApplicationType(2);
					int col = docModel.setCellObject(49, oleTmp);
					oleTmp.setColumnNumber(col);
					oleTmp.setObjectID(col);
				}
				sp = sp.element("pic");
				if (sp != null) {
					sp = sp.element("spPr");
					if (sp != null) {
						sp = sp.element("xfrm");
						if (sp != null) {
							int f1 = NumberUtil2.parseInt(sp.attributeValue("flipH"), 0);
							f1 = f1 == 1 ? 1 : 0;
							int f2 = NumberUtil2.parseInt(sp.attributeValue("flipV"), 0);
							f2 = f2 == 1 ? 1 : 0;
							if (f1 != 0) {
								oleTmp.setHorizontalFlip(true);
							}
							if (f2 != 0) {
								oleTmp.setVerticalFlip(true);
							}
							int angle = NumberUtil2.parseInt(sp.attributeValue("rot"), 0);
							if ((f1 ^ f2) != 0) {
								angle = 21600000 - angle;
							}
							float rotateAngle = ((float) angle) / 60000;
							oleTmp.setRotateAngle(rotateAngle);
							Node offNode = HtmlUtils.findChildNode(sp, "off");
							float x = 0, y = 0;
							if (offNode != null) {
								x = NumberUtil2.parseInt(((Element) offNode).attributeValue("x"), 0);
								y = NumberUtil2.parseInt(((Element) offNode).attributeValue("y"), 0);
								x = x * Units.pointScale	/ 12700;
								y = y * Units.pointScale/ 12700;
							}
							float w = 0, h = 0;
							offNode = HtmlUtils.findChildNode(sp, "ext");
							if (null != offNode) {
								w = NumberUtil2.parseFloat(((Element) offNode).attributeValue("cx"), 0f);
								h = NumberUtil2.parseFloat(((Element) offNode).attributeValue("cy"), 0f);
								w = w * Units.pointScale	/ 12700;
								h = h * Units.pointScale	/ 12700;
							}
							oleTmp.setStartEnd(x, y, x + w, y + h, true);
						}
					}
				}
			}
		}
		return oleTmp;
	}
		
}
