package app.slide.animation;

import app.editor.ShapeObject;
import emo.commonkit.number.NumberUtil2;
import emo.commonobj.pg.SlideLayout;
import emo.fc.html.HtmlUtils;
import emo.fc.ElementNames;
import emo.fc.export.shape.PlaceholderShapeReader;
import emo.frame.shape.SlideRecordReader;
import emo.pg.model.Presentation;
import emo.pg.model.shape.AnimationInfo;
import emo.pg.model.slide.BasicSlide;
import emo.pg.model.slide.HandoutMaster;
import emo.pg.model.slide.MainMaster;
import emo.pg.model.slide.Master;
import emo.pg.model.slide.NoteMaster;
import emo.pg.model.slide.NotePage;
import emo.pg.model.slide.SlideMaster;
import emo.pg.model.slide.TitleMaster;
import emo.wp.control.TextObject;
import emo.graphics.objects.ShapeAttributeUtils;
import emo.fc.export2.AbstractCellStyleReader;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;

import orge.dom4j.Element;

public class AnimationEffectParser extends AbstractCellStyleReader {

	private Element noteMasterElement;
	private Hashtable<String, Element> footerElements;
	private Hashtable<String, SlideLayout> slideLayouts;
	private int masterCount, textStyleCount, currentTextStyle;
	private HashMap<String, Master> masterMap;
	private NoteMaster noteMaster;
	protected Presentation presentation;

	private void loadGuideSettings(Element parentElement){
		try {
			String text = parentElement.attributeValue("\u662f\u5426\u663e\u793a\u53c2\u8003\u7ebf_C600");
			// Any value other than "true" in any case, including a missing one, clears the flag.
			if("true".equalsIgnoreCase(text)){
				presentation.setShowGuide(true);
			} else {
				presentation.setShowGuide(false);
			}
			text = parentElement.attributeValue("\u5bf9\u8c61\u662f\u5426\u5bf9\u9f50\u7ed8\u56fe\u7f51\u683c_C601");
			if("true".equalsIgnoreCase(text)){
				presentation.setGridAlign(true);
			} else {
				presentation.setGridAlign(false);
			}
			text = parentElement.attributeValue("\u662f\u5426\u663e\u793a\u7ed8\u56fe\u7f51\u683c_C602");
			if("true".equalsIgnoreCase(text)){
				presentation.setShowGrid(true);
			} else {
				presentation.setShowGrid(false);
			}
			// A missing attribute parses as 0. That is below the accepted range, so the current
			// grid spacing is kept.
			float gridSpace = NumberUtil2.parseFloat(parentElement.attributeValue("\u7ed8\u56fe\u7f51\u683c\u95f4\u8ddd_C603"), 0);
			// The spacing is converted to centimetres. 5 mm gives 0.5, and 12 pt gives about
			// 0.423. Any other unit is taken as already in centimetres.
			if ("mm".equals(lengthUnit)) {
				gridSpace = gridSpace / 10;
			} else if ("pt".equals(lengthUnit)) {
				gridSpace *= 0.035278F;
			} else if ("inch".equals(lengthUnit)) {
				gridSpace *= 2.5398128F;
			}
			double dg = gridSpace;
			// Values outside 0.1 to 5.079 are ignored rather than clamped.
			if (dg >= 0.1 && dg <= 5.079) {
				presentation.setGridSpace(gridSpace);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void loadSlideElements(Element parentElement){
		try {
			List elementList = parentElement.elements();
			if (elementList == null) {
				return;
			}

			final int count = elementList.size();
			for (int i = 0; i < count; i++) {

				Element element = (Element) elementList.get(i);
				if (element == null) {
					continue;
				}
				String elementName = element.getName();

				if ("\u5e7b\u706f\u7247_B641".equals(elementName)) {
					String id = element.attributeValue("\u6807\u8bc6\u7b26_B646");
					if (HtmlUtils.isNotEmpty(id)) {
						if (footerElements == null) {
							footerElements = new Hashtable<>();
						}
						// Elements without an id are dropped. A repeated id replaces the earlier
						// element.
						footerElements.put(id, element);
					}
				} else if ("\u8bb2\u4e49\u548c\u5907\u6ce8_B64C".equals(elementName)) {
					// If several such elements appear, the last one is kept.
					noteMasterElement = element;
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	private void loadOutlineSettings(Element parentElement){

		try {
			List elementList = parentElement.elements();
			if (elementList == null) {
				return;
			}

			final int count = elementList.size();
			// The split-scale branch reads layoutIndex as it stands when that element is reached.
			// A split element listed before the type element therefore always goes to the sort
			// scales.
			int layoutIndex = 1;
			for (int i = 0; i < count; i++) {

				Element element = (Element) elementList.get(i);
				if (element == null) {
					continue;
				}
				String elementName = element.getName();

				if ("\u7c7b\u578b_B63A".equals(elementName)) {
					String text = element.getText();
					String[] viewTypes = ElementNames.VIEW_TYPES;
					if(viewTypes[0].equalsIgnoreCase(text)){
						presentation.setViewIndex(0);
					} else if(viewTypes[1].equalsIgnoreCase(text)){
						presentation.setViewIndex(3);
					} else if(viewTypes[2].equalsIgnoreCase(text)){
						presentation.setViewIndex(5);
					} else if(viewTypes[3].equalsIgnoreCase(text)){
						presentation.setViewIndex(7);
					} else if(viewTypes[4].equalsIgnoreCase(text)){
						presentation.setViewIndex(8);
					} else if(viewTypes[5].equalsIgnoreCase(text)){
						presentation.setViewIndex(9);
					} else if(viewTypes[6].equalsIgnoreCase(text)){
						// viewTypes[0] and viewTypes[6] both select view 0, but only viewTypes[6]
						// switches the split scales to the main ones.
						presentation.setViewIndex(0);
						layoutIndex = 0;
					}
					// This runs even when no view type matches, keeping the current layoutIndex.
					presentation.setOutlineTabIndex(layoutIndex);
				} else if("\u662f\u5426\u4e3a\u7f29\u7565\u56fe_B63B".equals(elementName)){
					String text = element.getText();
					if("true".equalsIgnoreCase(text)){
						presentation.setIsOutlineHide(true);
					} else {
						presentation.setIsOutlineHide(false);
					}
				} else if("\u5206\u9694\u680f\u4f4d\u7f6e_B63C".equals(elementName)){

					// The attribute is a percentage. 25 gives 0.25, and a missing value gives 0.
					float vSplitScale = NumberUtil2.parseFloat(element.attributeValue("\u5782\u76f4_B63D"), 0.0f) / 100;
					if (layoutIndex == 0) {
						presentation.setVSplitScale(vSplitScale);
					} else {
						presentation.setSortVSplitScale(vSplitScale);
					}
					float hSplitScale = NumberUtil2.parseFloat(element.attributeValue("\u6c34\u5e73_B63E"), 0.0f) / 100;
					if (layoutIndex == 0) {
						presentation.setHSplitScale(hSplitScale);
					} else {
						presentation.setSortHSplitScale(hSplitScale);
					}

				}

			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}


	private void loadSlideLayouts(Element parentElement){
		try {
			List elementList = parentElement.elements();
			if (elementList == null) {
				return;
			}

			final int count = elementList.size();
			for (int i = 0; i < count; i++) {

				Element element = (Element) elementList.get(i);
				if (element == null) {
					continue;
				}
				String elementName = element.getName();

				if ("\u9875\u9762\u7248\u5f0f_B652".equals(elementName)) {

					SlideLayout slideLayout = new SlideLayout();

					String layoutId = element.attributeValue("\u6807\u8bc6\u7b26_6B0D");
					// A layout without an id is built but never stored.
					if (HtmlUtils.isNotEmpty(layoutId)) {

						Element subElement = element.element("\u5e03\u5c40\u7c7b\u578b_6BE2");
						String value = null;
						if(subElement != null){
							value = subElement.getText();
						}
						slideLayout.setLayoutType(mapLayoutType(value));

						subElement = element.element("\u951a\u70b9_C644");
						if(subElement != null){
							readHolderTypes(element, slideLayout);
						}
						if (slideLayouts == null) {
							// The table is sized to the child count, which is an upper bound on
							// the stored layouts.
							slideLayouts = new Hashtable<>(count);
						}
						slideLayouts.put(layoutId, slideLayout);
					}
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	private void loadMasters(Element parentElement){
		try {
			List elementList = parentElement.elements();
			if (elementList == null) {
				return;
			}
			final int count = elementList.size();
			int titleMasterCol = -1;

			Master master = null;
			boolean existComments = false;
			for (int i = 0; i < count; i++) {

				Element element = (Element) elementList.get(i);
				if (element == null) {
					continue;
				}
				String elementName = element.getName();

				if ("\u6bcd\u7248_6C0D".equals(elementName)) {

					String masterId = element.attributeValue("\u6807\u8bc6\u7b26_6BE8");
					if (HtmlUtils.isNotEmpty(masterId)) {
						String masterName = element.attributeValue("\u540d\u79f0_6BE9");
						int type = mapTextDirection(element.attributeValue("\u7c7b\u578b_6BEA"));
						// An unrecognised type skips the element entirely, before any master is
						// created.
						if (type == -1) {
							continue;
						}
						// 0: slide master, 1: title master, 2: handout master, 3: note master
						switch (type) {
							case 0:
								SlideMaster slideMaster = new SlideMaster();
								master = slideMaster;
								master.setParent(presentation);
								master.setSheet(sheet);
								// Slide and title masters share one running column count. It is
								// stored here and incremented where the cell is set.
								master.setCol(masterCount);
								titleMasterCol = masterCount;
								loadColorSchemes(slideMaster);
								if (HtmlUtils.isNotEmpty(masterName)) {
									slideMaster.setMasterName(masterName);
								}

								// only the first referenced header/footer element is read
								String refId = element.attributeValue("\u9875\u7709\u9875\u811a\u5f15\u7528_6C16");
								// existComments makes sure only the first slide master with a
								// resolvable reference reads the date/time and footer element.
								if(HtmlUtils.isNotEmpty(refId) && footerElements != null && !existComments){
									Element sub = footerElements.get(refId);
									if(sub != null){
										readDateTimeAndFooter(sub, null);
										existComments = true;
									}
								}

								// Each slide master reserves a block of 18 text-style slots. The
								// first gets 18, the second 36. applyTextStyle adds offsets of 0,
								// 1, 9 or 10 to this base.
								slideMaster.setTextStyle((currentTextStyle = (++textStyleCount) * 18));
								attachCells.setCellObjectForFC(101, masterCount++, master);
								if (masterMap == null) {
									masterMap = new HashMap<>();
								}
								masterMap.put(masterId, master);
								break;

							case 1:
								// A title master is accepted only after a slide master that has
								// not yet been paired. Otherwise the continue skips it, including
								// loadMaster.
								if(titleMasterCol == -1){
									continue;
								}
								TitleMaster titleMaster = new TitleMaster();
								master = titleMaster;
								master.setParent(presentation);
								master.setSheet(sheet);
								master.setCol(masterCount);
								attachCells.setCellObjectForFC(101, masterCount++, master);
								if (masterMap == null) {
									masterMap = new HashMap<>();
								}
								masterMap.put(masterId, master);
								// The object at titleMasterCol was stored by case 0, so the cast
								// to SlideMaster holds.
								MainMaster mainMaster = (SlideMaster) attachCells.getCellObjectForFC(101, titleMasterCol);
								titleMaster.setPairMaster(mainMaster);
								currentTextStyle = mainMaster.getTextStyle();
								// Resetting the column means each slide master pairs with at most
								// one title master.
								titleMasterCol = -1;
								break;
							case 2:

								HandoutMaster handOutMaster = new HandoutMaster();
								master = handOutMaster;
								master.setParent(presentation);
								master.setSheet(sheet);
								// The handout master always sits at a fixed cell and is never put
								// in masterMap, so no id lookup can reach it.
								master.setCol(0);
								attachCells.setCellObjectForFC(100, 1, master);
								currentTextStyle = 0;
								break;
							case 3:

								NoteMaster notesMaster = new NoteMaster();
								master = notesMaster;
								master.setParent(presentation);
								master.setSheet(sheet);
								master.setCol(1);
								master.setShowDateTime(false);
								master.setShowFooter(false);
								master.setShowHeader(false);
								master.setShowNumber(false);
								attachCells.setCellObjectForFC(103, 0, master);
								noteMaster = notesMaster;
								if (masterMap == null) {
									masterMap = new HashMap<>();
								}
								masterMap.put(masterId, master);
								currentTextStyle = 9;
								break;
						}
						loadMaster(element, master);
						SlideRecordReader.setMasterHolderLibs(master, master.getModelType(), shape);
					}
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	private void loadNote(Element parentElement, BasicSlide slide, int slideId){
		try {

			// This must be set before the placeholders are read so that applyTextStyle offsets
			// from the notes base of 9.
			currentTextStyle = 9;

			NotePage notePage = new NotePage();
			notePage.setParent(presentation);
			notePage.setSheet(sheet);
			notePage.setCol(slideId);

			String masterId = parentElement.attributeValue("\u5907\u6ce8\u6bcd\u7248\u5f15\u7528_6B2D");
			// The master is linked only when the id resolves. Otherwise the page keeps no master.
			if (masterMap != null && masterMap.get(masterId) != null) {
				notePage.setMaster((NoteMaster) masterMap.get(masterId));
			}

			attachCells.setCellObjectForFC(105, slideId, notePage);

			// The colour-scheme position is taken before the children are read and used afterwards
			// by applyPendingElements.
			int effectPosition = getEffectiveColorScheme(notePage);

			List elementList = parentElement.elements();
			if (elementList == null) {
				return;
			}

			final int count = elementList.size();

			for (int i = 0; i < count; i++) {

				Element element = (Element) elementList.get(i);
				if (element == null) {
					continue;
				}
				String elementName = element.getName();
				if ("\u951a\u70b9_C644".equals(elementName)) {
					((PlaceholderShapeReader) drawingModel).readShape(element, notePage, false);
				} else if ("\u80cc\u666f_6B2C".equals(elementName)) {
					notePage.setFill(((PlaceholderShapeReader) drawingModel).readShapeAt(element, notePage.getSharedAttrLib(), 268435479, notePage.getFill()));
				}
			}

			applyPendingElements(effectPosition);

			// Only holder 12's text becomes the slide note. If it is absent or empty, the slide's
			// note is left unchanged.
			ShapeObject shp = notePage.getHolder(12);
			if (shp == null) {
				return;
			}
			TextObject textObj = (TextObject) shp.getDataByPointer();
			if (textObj == null) {
				return;
			}
			slide.setNote(textObj.getRange());
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	private void applyTextStyle(ShapeObject holder, int col, int objectCode){
		boolean bullet = false;
		int styleCategory = 0;
		if ((objectCode == 0 && (holder.getObjectType() == 7 || ShapeAttributeUtils.isTextAttrType(holder.getShapeType()))) ||
				objectCode == 6 || objectCode == 8 || objectCode == 7 || objectCode == 9) {
			styleCategory = 1;
			bullet = false;
		} else if ((objectCode == 5 || objectCode == 12) && holder.getDataByPointer() == null) {
			styleCategory = 10;
			bullet = false;
		} else if (objectCode == 14 || objectCode == 2 || objectCode == 18) {
			// With currentTextStyle 18, codes 14, 2 and 18 map to 28, codes 16 and 10 to 19, and
			// codes 13 and 1 to 27.
			styleCategory = 10 + currentTextStyle;
			bullet = false;
		} else if (objectCode == 16 || objectCode == 10) {
			styleCategory = 1 + currentTextStyle;
			bullet = false;
		} else if (objectCode == 15) {
			styleCategory = currentTextStyle;
			bullet = true;
		} else if (objectCode == 3) {
			styleCategory = currentTextStyle;
			bullet = false;
		} else if(objectCode == 13){
			styleCategory = currentTextStyle + 9;
			bullet = true;
		} else if(objectCode == 1){
			styleCategory = currentTextStyle + 9;
			bullet = false;
		} else {
			// Codes not listed here add no paragraph element.
			return;
		}
		addParagraphElement(holder, styleCategory, bullet, col, objectCode);
	}

	/**
	 * Unlike the other loaders, exceptions here propagate to the caller. Unknown child elements
	 * are ignored.
	 */
	private void loadAnimation(Element parentElement, AnimationInfo aniObj) throws Exception {
		List elementList = parentElement.elements();
		if (elementList == null) {
			return;
		}
		final int count = elementList.size();

		for (int i = 0; i < count; i++) {

			Element element = (Element) elementList.get(i);
			if (element == null) {
				continue;
			}
			String elementName = element.getName();
			if ("\u57fa\u672c\u578b_6C23".equals(elementName)) {
				readTransitionEffects(element, aniObj);
			} else if ("\u7ec6\u5fae\u578b_6C24".equals(elementName)) {
				readEffectElements(element, aniObj);
			} else if ("\u6e29\u548c\u578b_6C25".equals(elementName)) {
				readStyleEffects(element, aniObj);
			} else if ("\u534e\u4e3d\u578b_6C26".equals(elementName)) {
				readEmphasisEffects(element, aniObj);
			}
		}
	}


}
