package emo.fc.h.effect;

import emo.commonkit.media.Media;
import emo.commonkit.number.NumberUtil2;
import emo.commonobj.ObjectLib;
import emo.doors.DoorsSheet;
import emo.fc.html.HtmlUtils;
import emo.graphics.objects.SolidObject;
import emo.pg.model.shape.AnimationInfo;
import emo.pg.model.slide.AnimationItem;
import emo.pg.model.slide.BasicSlide;
import emo.spreadsheet.WorkBook;
import app.editor.ShapeEditor;
import app.editor.ShapeObject;
import emo.wp.model.WPDocument;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Vector;
import orge.dom4j.Element;
import orge.dom4j.Node;

public class SlideShapeParser {
	boolean aborted = false, loaded = false;
	int counter = 0;
	protected HashMap<Integer, SolidObject> objectsById;
	private HashMap<String, ShapeObject> cacheByName;
	private ObjectLib lineLib;
	private DoorsSheet docModel;
	private BasicSlide slide;
	private WPDocument document;

	private WorkBook workBook;

	public void parseAnimations(Element timing, int row) {
		// 动画列表
		Vector<Object> vector = new Vector<Object>();

		AnimationItem item = new AnimationItem(docModel);


		Vector<AnimationInfo> animations = new Vector<AnimationInfo>();

		HashMap<AnimationInfo,Integer> animationMapIds = new HashMap<AnimationInfo,Integer>();

		HashMap<Integer,AnimationInfo> mapIdAnimation = new HashMap<Integer,AnimationInfo>();
		timeList: {
			Node TimeNode = HtmlUtils.findChildNode(timing, "tnLst");
			if(TimeNode == null || TimeNode.getNodeType() != Node.ELEMENT_NODE)
				break timeList;
			Node par = HtmlUtils.findChildNode(TimeNode, "par");
			if(par == null || par.getNodeType() != Node.ELEMENT_NODE)
				break timeList;
			Node cTn_2 = HtmlUtils.findChildNode(par, "cTn");
			if(cTn_2 == null || cTn_2.getNodeType() != Node.ELEMENT_NODE)
				break timeList;
			Node childTnLst = HtmlUtils.findChildNode(cTn_2, "childTnLst");
			if(childTnLst == null || childTnLst.getNodeType() != Node.ELEMENT_NODE)
				break timeList;
			Element time = (Element) childTnLst;
			List etLst = time.content();
			if(etLst == null)
				break timeList;
			for(int i = 0, l = etLst.size();i < l;++i){

				Node node = (Node) etLst.get(i);
				String name = node.getName();
				if(!"seq".equalsIgnoreCase(name)){
					if("audio".equalsIgnoreCase(name) || "video".equalsIgnoreCase(name)){
						Element cMediaNode = ((Element)node).element("cMediaNode");
						if (cMediaNode != null) {
							boolean rewind = false, loop = false;
							int id = -1;
							int volume = NumberUtil2.parseInt(cMediaNode.attributeValue("vol"), 0);
							List ol = cMediaNode.elements();
							String repeatCount = null;
							for(int k = 0, size = ol.size();k < size;++k){
								Element ele = (Element) ol.get(k);
								String name2 = ele.getName();
								if("cTn".equalsIgnoreCase(name2)){
									repeatCount = ele.attributeValue("repeatCount");
									if("indefinite".equalsIgnoreCase(repeatCount))
										loop = true;
									rewind = "remove".equalsIgnoreCase(ele.attributeValue("fill"));
								}else if("tgtEl".equalsIgnoreCase(name2)){
									Element target = ele.element("spTgt");
									if(target != null){
										id = NumberUtil2.parseInt(target.attributeValue("spid"), -1);
										if(id != -1){
											// Repeat attributes are applied only to an animation
											// already registered for this spid, so a media node
											// only picks them up when it comes after the seq that
											// created that animation.
											if(mapIdAnimation.get(id) != null){
												parseRepeatAttributes(cMediaNode, (AnimationInfo)mapIdAnimation.get(id), repeatCount);
											}
										}

									}
								}
							}
							// id holds the spid of the last tgtEl that had one; loop and rewind
							// come from the last cTn.
							if(id != -1){
								ShapeObject solid = objectsById.get(id);

								if (solid != null)
								{
									Object shape = solid.getDataByPointer();
									if(shape instanceof Media) {
										Media media = (Media)shape;
										if(loop)
											media.setLoop(true);
										if(rewind)
											media.setRewind(true);
										// A missing or zero vol attribute leaves the media's
										// volume unchanged.
										if(volume > 0)
											media.setVolume(volume);
									}
								}
							}

						}
					}
					continue;
				}
				ArrayList<AnimationInfo> objectAnis = new ArrayList<AnimationInfo>();

				seqTimeNodes: {
					Node cTn_3 = HtmlUtils.findChildNode(node, "cTn");
					if(cTn_3 == null || cTn_3.getNodeType() != Node.ELEMENT_NODE)
						break seqTimeNodes;
					String retstart = ((Element) cTn_3).attributeValue("restart");
					// With restart="whenNotActive", every effect in this seq is kept in objectAnis
					// for the trigger shape instead of being added to the main sequence.
					boolean onnot = "whenNotActive".equalsIgnoreCase(retstart);

					Node childTnLst_2 = HtmlUtils.findChildNode(cTn_3, "childTnLst");
					if(childTnLst_2 == null || childTnLst_2.getNodeType() != Node.ELEMENT_NODE)
						break seqTimeNodes;
					List childTnLstList_2 = ((Element) childTnLst_2).content();
					for(int j = 0, size = childTnLstList_2.size();j < size;++j){
						Node node2 = (Node) childTnLstList_2.get(j);
						if(!"par".equalsIgnoreCase(node2.getName()))
							continue;

						Element cTn2 = (Element) HtmlUtils.findChildNode(node2, "cTn");
						if(cTn2 == null)
							continue;

						Element childTnLst2 = (Element) HtmlUtils.findChildNode(cTn2, "childTnLst");
						if(childTnLst2 == null)
							continue;

						List elements = childTnLst2.elements();
						for(int k = 0, l2 = elements.size();k < l2;++k){
							Node node3 = (Element) elements.get(k);
							if(!"par".equalsIgnoreCase(node3.getName()))
								continue;

							Element cTn3 = (Element) HtmlUtils.findChildNode(node3, "cTn");
							if(cTn3 == null)
								continue;

							Element childTnLst3 = (Element) HtmlUtils.findChildNode(cTn3, "childTnLst");
							if(childTnLst3 == null)
								continue;
							List elements2 = childTnLst3.elements();
							for(int m = 0, n = elements2.size();m < n;++m){
								Node node4 = (Element) elements2.get(m);
								if(!"par".equalsIgnoreCase(node4.getName()))
									continue;
								AnimationInfo e = new AnimationInfo(docModel);
								List<String> effectImgName = new ArrayList<String>();
								int mapId = parseEffectNode(node4, e, effectImgName);
								// The same AnimationInfo is added once per image name, so
								// animations may hold duplicates, and a later effect for the same
								// mapId replaces the earlier entry in mapIdAnimation.
								if(effectImgName.size() > 0){
									for(int p = 0,s = effectImgName.size();p < s;++p){
										animations.add(e);
										animationMapIds.put(e, mapId);
										mapIdAnimation.put(mapId, e);
										ShapeObject so = cacheByName.get(effectImgName.get(p));
										if(so == null)
											continue;
										int index_ = so.getColumnNumber();
										// Effects with no column number (-1) are also treated as
										// triggered, since they cannot be placed in the item.
										if(onnot || index_ == -1)
											objectAnis.add(e);
										else{
											// Passing item.getLength() as the position appends the
											// effect to the end of the sequence.
											item.addAnimation(index_, e, item.getLength(), false);
										}
									}
								}else{
									if(mapId == -1)
										continue;
									if(objectsById != null && objectsById.get(mapId) != null){

										animations.add(e);
										animationMapIds.put(e, mapId);
										mapIdAnimation.put(mapId, e);
										int index_ = objectsById.get(mapId).getColumnNumber();
										if(onnot || index_ == -1)
											objectAnis.add(e);
										else{
											item.addAnimation(index_, e, item.getLength(), false);
										}
									}
								}

							}
						}
					}
				}

				Node nextCondLst = HtmlUtils.findChildNode(node, "nextCondLst");
				Element element = null;
				if(nextCondLst != null){
					Node nCondLst_2 = HtmlUtils.findChildNode(nextCondLst, "cond");
					if(nCondLst_2 != null){
						Node tgtEl = HtmlUtils.findChildNode(nCondLst_2, "tgtEl");
						if(tgtEl != null){
							Node spTgt = HtmlUtils.findChildNode(tgtEl, "spTgt");
							if(spTgt != null && spTgt.getNodeType() == Node.ELEMENT_NODE)
								 element = (Element)spTgt;
						}
					}
				}

				// The trigger shape comes from nextCondLst/cond/tgtEl/spTgt; without a known
				// trigger shape, the effects collected in objectAnis are dropped.
				int spid = element != null ? NumberUtil2.parseInt(element.attributeValue("spid"), -1) : -1;
				if(spid == -1 || objectsById.get(spid) == null)
					continue;

				for(int s = 0, j = objectAnis.size();s < j;++s){
					AnimationInfo info = (AnimationInfo) objectAnis.get(s);
					// Every entry in objectAnis was put into animationMapIds when it was
					// collected, so this lookup finds a value.
					int id = ((Integer) animationMapIds.get(info)).intValue();
					SolidObject o;
					if(objectsById.get(id) == null)
						continue;

					o = (SolidObject) objectsById.get(id);
					int index_ = o.getColumnNumber();
					if(index_ == -1)
						continue;
					info.setSpringObject(index_);
					info.setShapeID(index_);
					// Triggered effects are registered under the trigger shape's column number,
					// not the animated shape's.
					slide.addSpringAnimation(objectsById.get(spid).getColumnNumber(), info);
				}

			}
		}
		// bldLst is read after tnLst because its settings are applied to the animations collected
		// above.
		Node buildNode = HtmlUtils.findChildNode(timing, "bldLst");
		if(buildNode != null && buildNode.getNodeType() == Node.ELEMENT_NODE) {
			Element e = ((Element)buildNode);

			String name, rev, animBg, build, bldlvl, grpId, advanceTime, pidSt;

			int id = -1;
			int intervalTime = 0;
			int smartartGroupshape = 0;
			int grpId_ = -1;
			boolean reverse = false, playShape = false, smartartReverse = false;
			int paragraphType = 0, delayTime = 0;

			List children = e.content();
			if (children != null) {
				for (int i = 0, size = children.size(); i < size; i++) {
					Node node = (Node) children.get(i);
					name = node.getName();
					if ("bldP".equalsIgnoreCase(name) && node.getNodeType() == Node.ELEMENT_NODE) {
						/**1.1、分析属性:rev*/
						e = (Element) node;
						rev = e.attributeValue("rev");
						// Only the literal "1" turns these flags on.
						reverse = rev != null && "1".equals(rev);
						/**1.2、分析属性:playShape*/
						animBg = e.attributeValue("animBg");
						playShape = animBg != null && "1".equals(animBg);
						/**1.3、分析属性:paragraphType*/
						paragraphType = 0;
						build = e.attributeValue("build");//文本对象动画的展开类型
						if (build != null && build.length() > 0) {
							if ("allAtOnce".equalsIgnoreCase(build)) {
								paragraphType = 1;
							} else if ("p".equalsIgnoreCase(build)) {
								paragraphType = 2;
								bldlvl = e.attributeValue("bldLvl");//动画对象的层次细节
								if (bldlvl != null && bldlvl.length() > 0) {
									if ("2".equalsIgnoreCase(bldlvl)) {
										paragraphType = 3;
									} else if ("3".equalsIgnoreCase(bldlvl)) {
										paragraphType = 4;
									} else if ("4".equalsIgnoreCase(bldlvl)) {
										paragraphType = 5;
									} else if ("5".equalsIgnoreCase(bldlvl)) {
										paragraphType = 6;
									}
								}
							}
						}
						/**1.4、分析属性:intervalTime*/
						intervalTime = 0;
						delayTime = 0;
						advanceTime = e.attributeValue("advAuto"); //delayTime-两次段落动画效果的间隔时间
						if (advanceTime != null && advanceTime.length() > 0) {
							intervalTime = 1;
							delayTime = NumberUtil2.parseInt(advanceTime, 0);
						}
						/**1.5、分析属性:pidSt*/
						pidSt = e.attributeValue("spid");
						// A spid that is present but cannot be parsed gives 0, not -1.
						id = (pidSt != null && pidSt.length() > 0) ? NumberUtil2.parseInt(pidSt, 0) : -1;

					} else if ("bldGraphic".equalsIgnoreCase(name) && node.getNodeType() == Node.ELEMENT_NODE) {
						/**2.1 获取bldGraphic，获取其中的id，为图形对象id*/
						e = (Element) node;
						pidSt = e.attributeValue("spid");
						id = (pidSt != null && pidSt.length() > 0) ? NumberUtil2.parseInt(pidSt, 0) : -1;

						/**2.2 获取smartArt的grpId*/
						grpId = e.attributeValue("grpId");
						grpId_ = (grpId != null) ? NumberUtil2.parseInt(grpId, -1) : -1;

						smartartGroupshape = 0;
						smartartReverse = false;
						/**2.3 获取其中的bldSub*/
						Element bldSub = e.element("bldSub");
						if(bldSub != null) {
							/*2.4 获取其中的bldDgm*/
							Element bldDgm = bldSub.element("bldDgm");
							if (bldDgm != null) {
								String bld = bldDgm.attributeValue("bld");
								// A bldDgm with no bld attribute falls back to mode 1.
								if (bld == null) {
									smartartGroupshape = 1;
								} else {
									if ("one".equals(bld)) {
										smartartGroupshape = 2;
									} else if ("lvlAtOnce".equals(bld)) {
										SolidObject so = objectsById.get(id);
										if (so != null && so.isSmartArt() && so.getSmartArt_Type() == 114) {
											smartartGroupshape = 5;
										} else {
											smartartGroupshape = 3;
										}
									} else if ("lvlOne".equals(bld)) {
										SolidObject so = objectsById.get(id);
										if (so != null && so.isSmartArt() && so.getSmartArt_Type() == 114) {
											smartartGroupshape = 6;
										} else {
											smartartGroupshape = 4;
										}
									}
								}

								rev = bldDgm.attributeValue("rev");
								smartartReverse = "1".equals(rev);

							}
						}
					} else {
						// Other nodes reset id, so the settings of a previous bldP or bldGraphic
						// are not applied again.
						id = -1;
					}
					int count = animations.size();
					// Build settings are skipped when no effects were parsed.
					if(count <= 0)
						continue;
					AnimationInfo animation;
					SolidObject so = null;
					ShapeEditor shape = null;
					if(id != -1 && objectsById != null && objectsById.get(id) != null) {
						so = objectsById.get(id);
						shape =	so.getDataByPointer();
					}
					if (shape != null && shape.getContentType() == 7) {
						for (int j = 0; j < count; j++) {
							animation = (AnimationInfo)animations.elementAt(j);
							if(animationMapIds.get(animation) == null)
								continue;

							// A bldP applies to every effect whose shape id matches, including
							// duplicates.
							if(((Integer) animationMapIds.get(animation)).intValue() == id
									&& "bldP".equalsIgnoreCase(name)){
								// An effect with no paragraph index on a master text frame gets
								// style -1, and its other bldP settings are not applied.
								if(animation.getParagraphIndex() == -1 && lineLib.isMasterTextFrame(id))
									animation.setComplexTextStyle(-1);
								else{
									animation.setPlayShape(playShape);

									animation.setReverse(reverse);

									if(paragraphType > 0)
										animation.setComplexTextStyle(paragraphType);

									if (intervalTime != 0) {
										animation.setParagraphNeedInterval(true);
										animation.setParagraphIntervalTime((float)delayTime/1000);
									}
								}

							}else if(animationMapIds.get(animation) != null
									&& ((Integer) animationMapIds.get(animation)).intValue() == id
									&& animation.getGrpId() == grpId_&& grpId_!= -1) {
								animation.setSmartartGroupshape(smartartGroupshape);
								animation.setSmartartReverse(smartartReverse);
							}
						}
					}
				}
			}
		}

        // The row is written only when the item has at least one effect. Triggered effects alone
        // do not write the row.
        if(item.getLength() > 0){
        	vector.add(item);
        	Object[] spaData = vector.toArray();
        	docModel.setSingleRowObjectForFC(row, spaData);
        	slide.setAnimationListRow(row);
        }
	}


	public SolidObject getSolidObject(Element element, int row,
			Object[] animationData, float[] apEffect){
		return readShapeTree(element, row, animationData, apEffect, null);
	}
}
