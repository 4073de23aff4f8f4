package emo.pg.ptext;

import app.doc.util.ShortTableSearch;
import app.content.ContentHolder;
import doc.model.api.AttributeSet2;
import doc.model.api.Document2;
import doc.model.api.Element2;
import doc.model.api.UndoManager;
import app.editor.ShapeObject;
import app.solid.SolidLinkUtils;
import emo.commonobj.pg.ActionInfo;
import emo.commonpg.PGRenderUtils;
import emo.commonpg.PgTextUtils;
import emo.doors.DoorsWorkbook;
import emo.doors.SharedAttrLib;
import emo.simpletext.model.undo.UndoEdit2;
import emo.pg.model.Presentation;
import emo.pg.undo.InitRangeEdit;
import emo.pg.undo.InsertSectionEdit;
import emo.pg.undo.SetSlideDocUndoableEdit;
import emo.simpletext.control.SimpleTextView;
import emo.simpletext.control.TextControl;
import emo.simpletext.model.AttributeUtil;
import emo.simpletext.model.ComposeElement;
import emo.simpletext.model.ESimpleAttributeSet;
import emo.simpletext.model.ElementFactory;
import emo.simpletext.model.ElementUtil;
import emo.simpletext.model.STAttrStyleManager;
import emo.system.link.ClipItem;
import emo.system.link.ClipboardHelper;
import emo.system.link.pastelink.PasteLinkFlags;
import emo.wp.control.TextObject;
import emo.wp.funcs.list.ListHandler;
import emo.wp.funcs.list.PListHandler;
import emo.wp.model.WPClipItemInfo;
import emo.wp.model.WPDocument;
import emo.wp.model.WPStyleManager;

import java.util.ArrayList;
import java.util.Arrays;

public final class PModelUtil {
	public static boolean needPasteAdjust = true;

	/**
	 * Copies only the click and move actions, field types 1 to 4, a positive target and a
	 * non-negative source from attrs into specialAttributes; anything else is left unset.
	 */
	private static void leaveSpecialAttributes(WPStyleManager wPStyleManager,
			ESimpleAttributeSet specialAttributes, AttributeSet2 attrs) {
		ActionInfo actionInfo = wPStyleManager.getClickActionInfo(attrs);
		if (actionInfo != null) {
			wPStyleManager.setClickActionInfo(specialAttributes, actionInfo);
		}
		actionInfo = wPStyleManager.getMoveActionInfo(attrs);
		if (actionInfo != null) {
			wPStyleManager.setMoveActionInfo(specialAttributes, actionInfo);
		}
		int value = wPStyleManager.getPGFieldType(attrs);
		if (value >= 1 && value <= 4) {
			wPStyleManager.setPGFieldType(specialAttributes, value);
		}

		value = wPStyleManager.getTarget(attrs);
		if (value > 0) {
			wPStyleManager.setTarget(specialAttributes, value);
		}

		value = wPStyleManager.getSource(attrs);
		if (value > -1) {
			wPStyleManager.setSource(specialAttributes, value);
		}
	}

	/**
	 * 移动选中的幻灯片
	 * 
	 * @param pgModel
	 *            当前文档
	 * @param sels
	 *            选中的区域多区域可不连续
	 * @param pos
	 *            移动的目标位置
	 * */
	public static void moveSlide(final Presentation pgModel, final int[] sels, final int pos) {
		SimpleTextView ppView = pgModel.getPresentationView().getOutlinePane();
		if (ppView == null)
			return;
		ppView.stopViewEvent();
		// Sorted copy so the caller's array is not reordered; the removal loop below depends on
		// ascending order.
		int[] selections = sels.clone();
		Arrays.sort(selections);
		ppView.initActiveCompoundEdit();
		Document2 doc = ppView.getDocument();
		PgTextUtils.unlinkOutlineSync(pgModel);
		long[] rang = new long[2];
		PasteLinkFlags.setInitialized(true);
		ClipItem[] buf = new ClipItem[selections.length];
		// 选中 范围
		for (int i = selections.length - 1; i >= 0; i--) {
			PgTextUtils.getSectionBounds(doc, selections[i], rang);
			ClipItem cb = ClipboardHelper.newItem();
			PModelUtil2.mcopy(doc, rang[0], rang[1], cb);
			buf[i] = cb;
			long len = rang[1] - rang[0];
			((WPDocument) doc).mremove(rang[0], len);
		}
		// Bounds are taken after the removals, so pos indexes the shortened document.
		PgTextUtils.getSectionBounds(doc, pos, rang);
		long fromPos = rang[0];
		// A pos one past the last slide means append, so the end of the last section is used
		// instead of its start.
		if (pos == PgTextUtils.countTopLevelParagraphs(doc)) {
			fromPos = rang[1];
		}
		// Pasting in reverse at the same offset pushes earlier items forward, so the slides keep
		// their sorted order.
		for (int i = selections.length - 1; i >= 0; i--) {
			PModelUtil2.mpaste(doc, fromPos, buf[i]);
		}
		// 开始修改原来位置处文档
		adjustSlideDoc(pos - 1, pgModel);
		if (doc.getUndoFlag()) {
			doc.fireUndoableEditUpdate(new SetSlideDocUndoableEdit(pgModel, pos - 1, false));
		}
		// 修改后的位置
		for (int i = 0; i <= selections.length; i++) {
			adjustSlideDoc(pos + i, pgModel);
			if (doc.getUndoFlag()) {
				doc.fireUndoableEditUpdate(new SetSlideDocUndoableEdit(pgModel, pos + i, false));
			}
		}

		PgTextUtils.endSlideEdit(pgModel);
		ppView.startViewEvent();
		PUtilities.instantSaveTextObject(pgModel.getAuxSheet());
		PasteLinkFlags.setInitialized(false);
	}

	/**
	 * Rebinds pasted paragraph and run attributes to styles copied into this document's shared
	 * library. Types 0 recurse into children, 3 are paragraphs, 4 are runs, and other types are
	 * skipped.
	 */
	public static void pasteParaStyleForPG(Document2 doc, Element2[] paras, ContentHolder contentHolder, long pos) {
		WPClipItemInfo info = (WPClipItemInfo) contentHolder;
		if (paras == null)
			return;
		DoorsWorkbook clipBinder = info.getClipBinder();
		if (clipBinder == null)
			return;
		SharedAttrLib sharedLib = doc.getSysSheet().getParent().getSharedAttrLib();
		STAttrStyleManager manager = (WPStyleManager) doc.getAttributeStyleManager();
		ArrayList<Integer> styleListOld = info.getBasedStyleList();
		ArrayList<Integer> stylecolList = info.getStylecolList();
		ArrayList<Integer> styleListNew = new ArrayList<>();
		ArrayList<Integer> indexList = info.getStyleListIndex();
		ArrayList<Integer> newindexList = info.getStyleListNewIndex();
		if (styleListOld != null && stylecolList != null) {
			// styleListNew is built in stylecolList order but read below by styleListOld index, so
			// the two lists must line up entry for entry.
			int count = stylecolList.size();
			for (int i = 0; i < count; i++) {
				int id = stylecolList.get(i).intValue();
				int paraStyleId = sharedLib.removeAttr(268435469,
						SharedAttrLib.copyAttrs(clipBinder.getSharedAttrLib(), sharedLib, 268435469, id, 0x20000000),
						-328);
				if (newindexList != null && newindexList.size() > 0) {
					short[] attrs = sharedLib.getAttrs(268435469, paraStyleId);

					if (AttributeUtil.hasAttr(attrs, -54) || AttributeUtil.hasAttr(attrs, -10)) {
						int thislevel = 0;
						if (AttributeUtil.hasAttr(attrs, -328)) {
							thislevel = ShortTableSearch.findValue(attrs, -328);
						}
						int thisStyleId = ShortTableSearch.findValue(attrs, -10);
						if (thisStyleId >= 0) {
							int ii = indexList.indexOf(thisStyleId);
							if (ii >= 0) {
								int newLisstId = newindexList.get(ii);
								// The list id is remapped through indexList to newindexList;
								// apptype 0 and 2 use different handlers, and any other apptype
								// drops the list.
								if (info.getApptype() == 0) {
									thisStyleId = PListHandler.pasteStyleForWP(doc, newLisstId, info, pos, thislevel);
								} else if (info.getApptype() == 2) {
									thisStyleId = ListHandler.pasteStyle(doc, newLisstId, info, pos, -1);
								} else {
									thisStyleId = -1;
								}
							} else {
								thisStyleId = -1;
							}
						} else {
							thisStyleId = -1;
						}
						// A resolved list style sets -10 and clears -54 to 0; otherwise both are
						// removed so no stale list reference remains.
						if (thisStyleId >= 0) {
							paraStyleId = sharedLib.setAttr(268435469,
									sharedLib.setAttr(268435469, paraStyleId, -10, thisStyleId),
									-54, 0);
						} else {
							paraStyleId = sharedLib.removeAttr(268435469,
									sharedLib.removeAttr(268435469, paraStyleId, -10),
									-54);
						}
					}
				}
				styleListNew.add(paraStyleId);
			}
			// Base index for the level styles, replaced by the current main master's "SLIDE0"
			// style when drawing is enabled.
			int SLIDEx = 27;
			if (PGRenderUtils.drawingEnabled) {
				Presentation pModel = (Presentation) PGRenderUtils.getPresentationFromSheet(doc);
				SLIDEx = pModel.getPStyle().getStyleIndex("SLIDE" + String.valueOf(0),
						pModel.getCurMainMaster());
			}

			// raw paragraph style attributes of the last handled paragraph, reused by its text runs
			short[] attrPara = null;

			short[] attrs;
			for (int i = 0; i < paras.length; i++) {
				byte type = paras[i].getType(doc);
				if (type == 0) {
					pasteParaStyleForPG(doc, SolidLinkUtils.getChildren(paras[i], doc), info, pos);
					continue;
				} else if (type == 3) {
					int ii = styleListOld.indexOf(manager.getBasedStyle(paras[i]));
					if (ii < 0)
						continue;
					int styleId = styleListNew.get(ii).intValue();
					if (styleId < 0)
						continue;

					attrPara = sharedLib.getAttrs(268435469, styleId);
					if (attrPara == null)
						continue;
					short[] paraAttrs = SolidLinkUtils.filterParaAttrs(attrPara, doc.getContentType());
					paraAttrs = AttributeUtil.removeAttr(paraAttrs, -307);
					if (paras[i].getAttributes().getAttributes(doc) == null)
						continue;
					if (info.getApptype() != 2) {
						if (AttributeUtil.hasAttr(paraAttrs, -54)
								|| AttributeUtil.hasAttr(paraAttrs, -10)) {
							attrs = paras[i].getAttributes(doc);

							int extendstyle = ShortTableSearch.findValue(attrs, -54);
							if (extendstyle > 0) {
								AttributeUtil.setAttr(attrs, -10,
										ShortTableSearch.findValue(paraAttrs, -10));
								AttributeUtil.setAttr(attrs, -54, 0);
							}

						}
					}
					paraAttrs = manager.addAttrToShortArray(paraAttrs, paras[i].getAttributes());
					int newAttrId = doc.getSharedAttrLib().addAttrs(paraAttrs, 268435469);
					if (info.getApptype() == 0) {
						newAttrId = doc.getSharedAttrLib().removeAttr(268435469, newAttrId, -307);
					}
					if (PGRenderUtils.drawingEnabled) {
						int ttt = manager.getStyleID(attrPara);
						// Style ids 2 to 9 map to SLIDEx + 1 to SLIDEx + 8; for example id 4 with
						// the default base gives 27 + 3 = 30. Any other id maps to SLIDEx.
						switch (ttt) {
						case 2:
							newAttrId = doc.getSharedAttrLib().setAttr(268435469, newAttrId, -307, SLIDEx + 1);
							break;
						case 3:
							newAttrId = doc.getSharedAttrLib().setAttr(268435469, newAttrId, -307, SLIDEx + 2);
							break;
						case 4:
							newAttrId = doc.getSharedAttrLib().setAttr(268435469, newAttrId, -307, SLIDEx + 3);
							break;
						case 5:
							newAttrId = doc.getSharedAttrLib().setAttr(268435469, newAttrId, -307, SLIDEx + 4);
							break;
						case 6:
							newAttrId = doc.getSharedAttrLib().setAttr(268435469, newAttrId, -307, SLIDEx + 5);
							break;
						case 7:
							newAttrId = doc.getSharedAttrLib().setAttr(268435469, newAttrId, -307, SLIDEx + 6);
							break;
						case 8:
							newAttrId = doc.getSharedAttrLib().setAttr(268435469, newAttrId, -307, SLIDEx + 7);
							break;
						case 9:
							newAttrId = doc.getSharedAttrLib().setAttr(268435469, newAttrId, -307, SLIDEx + 8);
							break;
						default:
							newAttrId = doc.getSharedAttrLib().setAttr(268435469, newAttrId, -307, SLIDEx);
							break;
						}
					}

					paras[i].setAttrsID(newAttrId, doc);
				} else if (type == 4) {
					attrs = paras[i].getAttributes().getAttributes(doc);
					// No paragraph style to inherit: the run only loses -307, and a negative id
					// from the removal is replaced by fresh empty run attributes.
					if (attrPara == null) {
						if (attrs == null) {
							continue;
						}
						if (AttributeUtil.hasAttr(attrs, -307)) {
							int attr = doc.getSharedAttrLib().removeAttr(268435470,
									paras[i].getAttrsID(), -307);
							if (attr < 0) {
								attr = manager.createElementAttrs(-1, 268435470);
							}
							paras[i].setAttrsID(attr, doc);
							manager.resetAttrMemory();
						}
						continue;
					}
					if (attrs == null)
						continue;
					boolean hasAscii = AttributeUtil.hasAttr(attrs, -303);
					boolean hasDBCS = AttributeUtil.hasAttr(attrs, -7);
					if (info.getApptype() == 0) {
						int paraStyle = manager.getBasedStyle(paras[i]);
						if (paraStyle >= 0) {
							int ii = styleListOld.indexOf(paraStyle);
							if (ii >= 0) {
								int styleId = styleListNew.get(ii).intValue();
								if (styleId >= 0) {
									short[] atttemp = sharedLib.getAttrs(268435469, styleId);
									int ttt1 = manager.getStyleID(atttemp);
									// Runs under styles 85 or 86 that carry 32728 keep their own
									// attributes here.
									if (ttt1 != 85 && ttt1 != 86
											|| !AttributeUtil.hasAttr(paras[i].getAttributes(doc), 32728)) {
										atttemp = SolidLinkUtils.filterTextAttrs(atttemp, doc.getContentType());
										atttemp = manager.addAttrToShortArray(atttemp, paras[i].getAttributes());
										int id = doc.getSharedAttrLib().addAttrs(atttemp, 268435470);
										paras[i].setAttrsID(id, doc);
										manager.resetAttrMemory();
									}
								}
							}
						}
					}
					attrs = manager.addAttrToShortArray(//
							AttributeUtil.removeAttr(SolidLinkUtils.filterTextAttrs(attrPara, doc.getContentType()),
									-307),
							paras[i].getAttributes());
					int attr = doc.getSharedAttrLib().addAttrs(attrs, 268435470);

					int globleLevel = doc.getSharedAttrLib().removeAttr(268435470, attr, -307);
					int attr1 = doc.getSharedAttrLib().removeAttr(268435470, globleLevel, 16040);
					// Keeps only the font kind the run already had: with -303 the merged -7 is
					// dropped, otherwise with -7 the merged -303 is dropped.
					if (hasAscii) {
						attr1 = doc.getSharedAttrLib().removeAttr(268435470, attr1, -7);
					} else if (hasDBCS)
						attr1 = doc.getSharedAttrLib().removeAttr(268435470, attr1, -303);
					if (attr1 < 0) {
						attr1 = manager.createElementAttrs(-1, 268435470);
					}
					paras[i].setAttrsID(attr1, doc);
				} else {
					continue;
				}
				manager.resetAttrMemory();
			}
		}
	}

	/**
	 * Returns the collected undo edit only when this call opened the collection; with
	 * neverStopCollect the caller owns it and null is returned.
	 */
	public static UndoEdit2 presentTextAdded(ShapeObject shape, Presentation pgModel, int slideIdx, int mode,
			boolean neverStopCollect) {
		SimpleTextView ppView = pgModel.getPresentationView().getOutlinePane();
		UndoManager undoMgr = ppView.getUndoManager();
		if (!neverStopCollect) {
			undoMgr.startCollectEdit(2);
		}
		ppView.stopViewEvent();
		PgTextUtils.unlinkOutlineSync(pgModel);
		TextObject txtObj = (TextObject) shape.getDataByPointer();
		long[] r = new long[2];
		long sectionStart;
		Document2 doc = pgModel.getOutlineDoc();
		PgTextUtils.getSectionBounds(doc, slideIdx, r);
		doc.getUndoFlag();
		if (mode == 0) {
			// 文本行进入PG的文本情况单独处理，直接从对象中将文本取出，插入到大纲视图中
			if (txtObj.getEditorType() == 14) {
				ComposeElement oldRange = txtObj.getRange();
				ClipItem cb = ClipboardHelper.newItem();
				Document2 tDoc = TextControl.getInstance()
						.getTextEditor(pgModel.getAuxSheet(), txtObj.getEditorType()).getDocument();
				long len = oldRange.getLength(tDoc);
				if (len > 1) {
					tDoc.copy(oldRange.getStartOffset(tDoc), len, cb);
					doc.paste(r[0], cb);
					((WPDocument) tDoc).mremove(oldRange.getStartOffset(tDoc), len - 1);
					((WPDocument) doc).mremove(r[0] + len - 1, 1);
				} else {
					Element2 leaf = doc.getLeaf(r[0]);
					long pos = oldRange.getStartOffset(tDoc);
					Element2 tleaf = tDoc.getLeaf(pos);
					leaf.setAttrsID(tleaf.getAttrsID(), doc);

					Element2 para = doc.getParagraph(r[0]);
					tleaf = tDoc.getParagraph(pos);
					para.setAttrsID(tleaf.getAttrsID(), doc);
				}
				txtObj.setEditorType(10);
				txtObj.setEditingRange((ComposeElement) doc.getSection(r[0]), null);
			}
		} else {
			boolean atEnd;
			int oldRow;
			boolean isFirst;
			// Mode 1 inserts after the slide's first paragraph; any other mode inserts at the
			// section end.
			if (mode == 1) {
				sectionStart = doc.getParagraph(r[0]).getEndOffset(doc);
				oldRow = 0;
				isFirst = false;
				atEnd = false;
			} else {
				if (doc.getUndoFlag()) {
					doc.fireUndoableEditUpdate(new InitRangeEdit(shape, true));
				}
				sectionStart = r[1];
				ComposeElement ele = (ComposeElement) doc.getSection(sectionStart);
				// atEnd is true when the section is the last content in the document.
				atEnd = sectionStart == doc.getLength(0L); // 是否在最后插入
				isFirst = false;
				Element2 firstPara = doc.getParagraph(sectionStart - 1);
				// A paragraph with level above 0 before the insert point shifts the new section
				// one index further, using +2 instead of +1.
				if (((WPStyleManager) doc.getAttributeStyleManager()).getParaLevel(firstPara) > 0) {
					isFirst = true;
				}
				oldRow = ele.getEndParaRow(doc);
			}
			if (txtObj.getEditorType() == 14) {
				ComposeElement oldelement = txtObj.getRange();
				Document2 tDoc = TextControl.getInstance()
						.getTextEditor(pgModel.getAuxSheet(), txtObj.getEditorType()).getDocument();
				long tlen = oldelement.getLength(tDoc);
				// A length of 1 is only the paragraph mark, so nothing is inserted and the edit is
				// closed early.
				if (tlen == 1) {
					PgTextUtils.endSlideEdit(pgModel);
					if (!neverStopCollect) {
						undoMgr.endCollectEdit(2);
					}
					return null;
				}

				ClipItem cb = ClipboardHelper.newItem();
				tDoc.copy(oldelement.getStartOffset(tDoc), tlen, cb);
				// Turned off only around this paste and restored straight after.
				PModelUtil.needPasteAdjust = false;
				doc.paste(sectionStart, cb);
				PModelUtil.needPasteAdjust = true;
				((WPDocument) tDoc).mremove(oldelement.getStartOffset(tDoc), tlen - 1);// 删除多余插入的一个段落。
				if (mode == 2) {
					ComposeElement newly = (ComposeElement) doc.getSection(sectionStart);
					int endrow = newly.getEndParaRow(doc);
					Element2 newCompose = null;
					if (atEnd) {
						// Splits the rows between the old and new sections. For example, with
						// startrow 10, endrow 15 and oldRow 12, the existing section starts at 13
						// and the new one covers rows 10 to 13.
						newly.setEndParaRow(oldRow);
						newCompose = ElementFactory.createComposeElement(doc // @param document
								, txtObj.getRange().getAttributes() // @param attrs
								, oldRow // @param startRow
								, endrow); // @param endRow
					} else {
						int startrow = newly.getStartParaRow(doc);
						newly.setStartParaRow(endrow - oldRow + startrow);
						newCompose = ElementFactory.createComposeElement(doc // @param document
								, txtObj.getRange().getAttributes() // @param attrs
								, startrow // @param startRow
								, endrow - oldRow + startrow); // @param endRow
					}
					ComposeElement newElement = (ComposeElement) newCompose;
					int pos = getElemIndex(pgModel, slideIdx);
					if (isFirst)
						pos = pos + 2;
					else
						pos = pos + 1;

					ElementUtil.insertElements(doc, doc.getSysSheet(), pgModel.getOutlineRow(), pos, 0,
							new Object[] { newElement });

					if (doc.getUndoFlag()) {
						doc.fireUndoableEditUpdate(new InsertSectionEdit(pgModel, newElement, pos));
					}
				} else {
					updateComposeElement(doc);
				}
				txtObj.setEditorType(10);
				txtObj.setEditingRange((ComposeElement) doc.getSection(sectionStart), null);
				txtObj.setPgDefaultRange(oldelement);

			}
			// The last slide has no successor to adjust; otherwise the following slide is adjusted
			// and the undo edit covers both indices.
			if (slideIdx == pgModel.getSlideCount() - 1) {
				adjustSlideDoc(slideIdx, pgModel);
				if (doc.getUndoFlag()) {
					doc.fireUndoableEditUpdate(new SetSlideDocUndoableEdit(pgModel, slideIdx, false));
				}
			} else {
				adjustSlideDoc(slideIdx + 1, pgModel);
				if (doc.getUndoFlag()) {
					int[] tempR = new int[2];
					tempR[0] = slideIdx;
					tempR[1] = slideIdx + 1;
					doc.fireUndoableEditUpdate(new SetSlideDocUndoableEdit(pgModel, tempR, false));
				}
			}
		}
		PUtilities.setPaperSize(doc, shape);
		ppView.startViewEvent();
		PgTextUtils.endSlideEdit(pgModel);
		if (!neverStopCollect) {
			return undoMgr.endCollectEdit(2);
		}
		return null;
	}
}
