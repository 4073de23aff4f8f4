package emo.pg.ptext;

import app.editor.ShapeObject;
import doc.model.api.Document2;
import doc.model.api.Element2;
import app.layout.SimpleRootView;
import emo.commonpg.PgTextUtils;
import emo.doors.DoorsSheet;
import emo.doors.undo.ECompoundEdit;
import emo.pg.model.Presentation;
import emo.pg.model.slide.Slide;
import emo.pg.view.SlideView;
import emo.simpletext.control.SimpleTextView;
import emo.simpletext.control.TextControl;
import emo.simpletext.model.ComposeElement;
import emo.simpletext.model.ESimpleAttributeSet;
import emo.simpletext.model.ElementFactory;
import emo.simpletext.model.ElementUtil;
import emo.simpletext.model.STAttrStyleManager;
import emo.system.link.pastelink.RangeLinkable;
import emo.wp.control.TextObject;
import emo.wp.model.WPDocument;
import emo.wp.model.WPStyleManager;
import emo.wp.pastelink.PasteLinkHandler;
import emo.wp.pastelink.PgTextUtilsRefresher;
import emo.wp.pastelink.TextPasteLink;
import java.util.Vector;

public final class PModelUtil {
	public static ECompoundEdit tempInsertEdit = null;

	public static void changeStyleForLayout(ShapeObject shape, Slide slide) {
		if (shape.isSlideHolder() && (shape.getDataByPointer() instanceof TextObject)) {
			TextObject obj = (TextObject) shape.getDataByPointer();
			Document2 doc = obj.getEWord().getDocument();
			ComposeElement range = obj.getRange();

			DoorsSheet sheet = range.getSheet();
			int start = range.getStartParaRow(doc);
			int end = range.getEndParaRow(doc);
			Element2 elem;

			STAttrStyleManager styleManager = (WPStyleManager) doc.getAttributeStyleManager();
			int si, newStyle;

			// One attribute set is reused for every paragraph; setBasedStyle overwrites the style
			// each time round.
			ESimpleAttributeSet attrs = new ESimpleAttributeSet();
			int styleIndex = slide.getMaster().getTextStyle();
			// Master type 0 uses the second block of nine styles, so its offset grows by 9.
			if (slide.getMasterType() == 0) {
				styleIndex = styleIndex + 9;
			}

			// move each paragraph's based style to the same slot in the new master's styles
			while (start < end) {
				elem = ElementUtil.getElement(sheet, start, 0);
				si = styleManager.getBasedStyle(elem.getAttributes());
				// Folds any based style into a slot from 0 to 8, e.g. 23 % 18 = 5 and 14 % 18 = 14
				// then 14 - 9 = 5, so both land on slot 5 before the master offset is added.
				si = si % 18;
				if (si >= 9) {
					newStyle = si - 9;
				} else {
					newStyle = si;
				}

				newStyle += styleIndex;
				styleManager.setBasedStyle(attrs, newStyle);
				elem.setAttrsID(styleManager.addAttrToElement(elem, null, attrs), doc);
				styleManager.resetAttrMemory();
				start++;
			}
		}
	}

	public static void checkHolderTextObject(ShapeObject obj, SlideView slideView, boolean isNote) {
		try {
			TextObject textObj = (TextObject) obj.getDataByPointer();
			// Editor type 10 is set below once the hidden paragraph exists, so a second note call
			// for the same object returns here.
			if (isNote && textObj.getEditorType() == 10) {
				return;
			}

			Presentation pt = (Presentation) slideView.getMediator().getModel();
			DoorsSheet s = pt.getMainSheet();
			SimpleTextView stv = TextControl.getInstance().getTextEditor(s, (isNote ? 14 : 10));
			Document2 doc = stv.getDocument();
			ComposeElement range = textObj.getRange();

			// Only a single-character range is handled; anything else leaves the object untouched.
			if (range.getLength(doc) != 1) {
				return;
			}
			PgTextUtilsRefresher.setVerbose(true);
			DoorsSheet sysSheet = doc.getSysSheet();
			sysSheet.setProtectMustSave(true);
			try {
				STAttrStyleManager styleManager = (WPStyleManager) doc.getAttributeStyleManager();

				Document2 outlineDoc = pt.getOutlineDoc();

				int slideIndex = pt.getCurrentSlideIndex();
				if (isNote) {
					Element2 elem;

					ComposeElement unit;
					int type = 0;

					int outlineRow = pt.getOutlineRow();
					int dataIndex;
					dataIndex = getElemIndex(pt, slideIndex) + 1;
					unit = (ComposeElement) pt.getMainSheet().getDoorsUnit(outlineRow, dataIndex);
					WPDocument outlineWPDoc = (WPDocument) outlineDoc;

					long length = outlineDoc.getLength(0);
					long pos = length;

					// decide where the empty outline paragraph goes and how the data units are split
					if (unit != null) {
						Slide slide = pt.getSlide(slideIndex);
						if (slide.getSlideLayout().isTwoTextLayout()) {
							if (obj.getLayoutPosition() == 2) {
								elem = ElementUtil.getElement(pt.getMainSheet(), unit.getStartParaRow(null), 0);
								int level = styleManager.getParaLevel(elem.getAttributes());
								if (level > 0) {
									type = 3;
									pos = unit.getEndOffset(outlineDoc);
									// If the unit does not end the outline, the first paragraph of
									// the following unit is split off instead (type 2) rather than
									// the last of this one (type 3).
									if (pos != length) {
										type = 2;
									}
								} else {
									type = 0;
									pos = unit.getStartOffset(outlineDoc);
								}
							} else {
								elem = ElementUtil.getElement(pt.getMainSheet(), unit.getStartParaRow(null), 0);
								int level = styleManager.getParaLevel(elem.getAttributes());
								if (level > 0) {
									type = 1;
								} else {
									type = 0;
								}
								pos = unit.getStartOffset(outlineDoc);
							}
						} else {
							type = 0;
							pos = unit.getStartOffset(outlineDoc);
						}
					} else {
						pos = length;
						type = 0;
					}

					ESimpleAttributeSet attrs = new ESimpleAttributeSet();
					short[] paraAttrs = ((ElementUtil.getElement(doc.getAuxSheet(), range.getStartParaRow(doc), 1)
							.getAttributes(doc))).clone();
					attrs.setAttributes(paraAttrs);

					PgTextUtils.unlinkOutlineSync(pt);

					// Only one pending insert edit is kept; the previous one is discarded before a
					// new one is collected.
					if (tempInsertEdit != null) {
						tempInsertEdit.die();
					}

					stv.getUndoManager().startCollectEdit(-1);
					outlineWPDoc.minsertString(pos, "\r", attrs);
					tempInsertEdit = stv.getUndoManager().endCollectEdit(-1);

					int newIndex;
					switch (type) {
					default:
						if (unit == null) {
							// split the last paragraph off the previous unit
							unit = (ComposeElement) pt.getMainSheet().getDoorsUnit(pt.getOutlineRow(), dataIndex - 1);
							// Shrinks the unit by its last paragraph row and gives that row its
							// own range [start, start + 1), inserted at the old dataIndex.
							int start = unit.getEndParaRow(doc) - 1;
							unit.setEndParaRow(start);
							ComposeElement subRange = (ComposeElement) ElementFactory.createElement(doc, null, start, start + 1);
							outlineRow = pt.getOutlineRow();
							ElementUtil.insertElements(doc, sysSheet, outlineRow, dataIndex, 0, new Object[] { subRange });
							newIndex = dataIndex;
							// dataIndex now points at the shortened previous unit so that unit is
							// the one saved below.
							dataIndex = dataIndex - 1;
						} else {
							// The first paragraph row becomes its own range [end, end + 1) and the
							// unit starts one row later.
							int end = unit.getStartParaRow(doc);
							int start = end + 1;
							unit.setStartParaRow(start);
							ComposeElement subRange = (ComposeElement) ElementFactory.createElement(doc, null, end, start);
							outlineRow = pt.getOutlineRow();
							ElementUtil.insertElements(doc, sysSheet, outlineRow, dataIndex, 0, new Object[] { subRange });
							newIndex = dataIndex;
						}
						break;
					case 1: {
						int end = unit.getStartParaRow(doc);
						int start = end + 1;
						unit.setStartParaRow(start);
						ComposeElement subRange = (ComposeElement) ElementFactory.createElement(doc, null, end, start);
						outlineRow = pt.getOutlineRow();
						ElementUtil.insertElements(doc, sysSheet, outlineRow, dataIndex, 0, new Object[] { subRange });
						newIndex = dataIndex;
						break;
					}
					case 2: {
						// split the first paragraph off the following unit
						dataIndex++;
						unit = (ComposeElement) pt.getMainSheet().getDoorsUnit(pt.getOutlineRow(), dataIndex);
						int end = unit.getStartParaRow(doc);
						int start = end + 1;
						unit.setStartParaRow(start);
						ComposeElement subRange = (ComposeElement) ElementFactory.createElement(doc, null, end, start);
						outlineRow = pt.getOutlineRow();
						ElementUtil.insertElements(doc, sysSheet, outlineRow, dataIndex, 0, new Object[] { subRange });
						newIndex = dataIndex;
						break;
					}
					case 3: {
						int start = unit.getEndParaRow(doc) - 1;
						unit.setEndParaRow(start);
						ComposeElement subRange = (ComposeElement) ElementFactory.createElement(doc, null, start, start + 1);
						// The split-off last paragraph goes directly after the current unit.
						int insertIndex = (dataIndex + 1);
						newIndex = insertIndex;
						outlineRow = pt.getOutlineRow();
						ElementUtil.insertElements(doc, sysSheet, outlineRow, insertIndex, 0, new Object[] { subRange });
						break;
					}
					}

					// Saves the unit whose bounds were changed, at its possibly shifted dataIndex.
					sysSheet.getParent().getMainSave().saveDoorsUnit(sysSheet.getID(), pt.getOutlineRow(), dataIndex, unit);

					PgTextUtils.relinkOutlineSync(pt);
					DoorsSheet auxSheet = doc.getAuxSheet();
					elem = ElementUtil.getElement(auxSheet, range.getStartParaRow(doc), 0);
					attrs = new ESimpleAttributeSet();
					int style = styleManager.getBasedStyle(elem);
					// Without a usable based style or with paragraph level 0, the master's
					// "TITLE1" style is used for placeholder type 16 and "SLIDE1" otherwise.
					if (style <= 0 || styleManager.getParaLevel(elem) == 0) {
						int type0 = obj.getPlaceHolderType();
						String lay = "SLIDE";
						if (type0 == 16) {
							lay = "TITLE";
						}
						lay += String.valueOf(1);
						style = pt.getPStyle().getStyleIndex(lay, ((Slide) obj.getParent()).getMaster());
					}
					styleManager.setBasedStyle(attrs, style);
					// The based style is set first, then the full attributes copied from the aux
					// sheet replace it with the hidden flag added.
					outlineWPDoc.msetParagraphAttributes(pos, 1, attrs);

					attrs.setAttributes((elem.getAttributes(doc)).clone());
					styleManager.setParaPGHidden(attrs, true);
					setParaAttributeReplace(outlineDoc, pos, 1, attrs);

					textObj.setEditorType(10);
					unit = (ComposeElement) pt.getMainSheet().getDoorsUnit(pt.getOutlineRow(), newIndex);
					unit.setAttrsID(range.getAttrsID(), doc);
					textObj.setPgDefaultRange(range);

					SimpleRootView view = textObj.getView();

					textObj.setEditingRange(unit, view);
					view.setElement(unit);
					view.bindDocument(textObj.getEWord().getDocument());
					view.relayout();
					deReferenceView(view, 14, pt.getMainSheet());

					// links that started at the insert position move behind the new paragraph
					PasteLinkHandler pasteHandler = (PasteLinkHandler) doc.getHandler(1);
					// Links starting at pos move to pos + 1 so they stay on the text after the
					// inserted "\r".
					Vector<RangeLinkable> vector = pasteHandler.getLinksInRange(pos, pos, 1);
					if (vector != null) {
						for (RangeLinkable link : vector) {
							TextPasteLink tlink = ((TextPasteLink) link);
							if (tlink.getStartPosition() == pos) {
								tlink.moveRange(doc, pos + 1);
							}
						}
					}
				} else {
					// remove the hidden outline paragraph again
					Element2 hiddenPara = (Element2) pt.getMainSheet().getDoorsUnit(range.getStartParaRow(outlineDoc), 0);
					// Nothing to remove unless the paragraph carries the hidden flag; verbose mode
					// is switched off before this early return.
					if (hiddenPara == null || !styleManager.isParaPGHidden(hiddenPara.getAttributes())) {
						PgTextUtilsRefresher.setVerbose(false);
						return;
					}
					long start = hiddenPara.getStartOffset(outlineDoc);
					// Collapse is cleared before the paragraph is removed.
					if (styleManager.isParaCollapse(hiddenPara)) {
						ESimpleAttributeSet attrs = new ESimpleAttributeSet();
						styleManager.setParaCollapse(attrs, false);
						doc.setParagraphAttributes(start, 1L, attrs);
					}
					initRange(outlineDoc.getAuxSheet(), obj, ((Slide) obj.getParent()).getMaster());
					PgTextUtils.unlinkOutlineSync(pt);
					boolean undoFlag = outlineDoc.getUndoFlag();
					// Flag 0 is set only for the removal and cleared afterwards, and only when the
					// undo flag was on.
					if (undoFlag) {
						outlineDoc.setFlag(0, true);
					}
					((WPDocument) outlineDoc).mremove(start, 1L);
					if (undoFlag) {
						outlineDoc.setFlag(0, !undoFlag);
					}
					if (tempInsertEdit != null) {
						tempInsertEdit.die();
						// Cleared so a later insert does not call die on this edit again.
						tempInsertEdit = null;
					}
					PgTextUtils.relinkOutlineSync(pt);
				}
				PUtilities.instantSaveObject(doc.getAuxSheet(), obj);
				PgTextUtilsRefresher.setVerbose(false);
			} finally {
				// Runs on every exit, including early returns and thrown errors.
				sysSheet.setProtectMustSave(false);
			}
		} catch (Throwable thrown) {
			throw rethrow$(thrown);
		}
	}
}
