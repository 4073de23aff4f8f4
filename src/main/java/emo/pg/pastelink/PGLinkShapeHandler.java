/*
 * Handles paste-link shapes for presentations through the single entry point handleLinkShape,
 * which maps an integer action code and untyped arguments to a private helper. The helpers go to
 * slides or objects, resolve slides, text views, mediators and presentations, turn a pasted object
 * into a slide link, check for circular slide links, and carry out paste-link. Each case casts its
 * arguments to fixed types, so callers must pass them in that order and type; unknown codes return
 * null. Paste-link runs as action 17 → decode the current clipboard item → build a two-entry list
 * → action 18's overload, which pastes through the handler, into the current text, or into a new
 * text box.
 */
package emo.pg.pastelink;

import app.editor.EditHandler;
import app.editor.EditorController;
import app.editor.ShapeEditor;
import app.editor.ShapeObject;
import app.content.ContentHolder;
import app.util.AwManager;

import emo.commonkit.FillPaintKit;
import emo.commonkit.TextAttrUtil;
import emo.commonpg.PGRenderUtils;
import emo.commonpg.PGTextUtils;
import emo.doors.DoorsRegistry;
import emo.doors.DoorsSheet;
import emo.doors.DoorsWorkbook;
import emo.interfaces.pg.Slide2;
import emo.interfaces.pg.SlideEditorHost;
import emo.interfaces.pg.SlidePreview;
import emo.interfaces.ss.Worksheet;
import emo.main.MainTool;
import emo.pg.model.Presentation;
import emo.pg.model.shape.SlideObject;
import emo.pg.model.slide.BasicSlide;
import emo.pg.model.slide.Slide;
import emo.pg.ptext.PUtilities;
import emo.pg.view.PresentationMediator;
import emo.simpletext.control.SimpleTextView;
import emo.simpletext.control.TextControl;
import emo.simpletext.model.ElementFactory;
import emo.simpletext.model.Text;
import emo.system.link.ClipItem;
import emo.system.link.ClipboardHelper;
import emo.system.link.pastelink.DocumentLinkable;
import emo.system.link.pastelink.Link;
import emo.system.link.pastelink.LinkFactory;
import emo.system.link.pastelink.LinkShapeHandler;
import emo.system.link.pastelink.PasteLink;
import emo.system.link.pastelink.PasteLinkFlags;
import emo.system.link.pastelink.PasteLinkHandler;
import emo.system.link.pastelink.PasteLinkUtils;
import emo.system.link.pastelink.RangeLinkable;
import emo.system.link.pastelink.SheetLink;
import emo.wp.control.TextObject;

import emo.simpletext.model.undo.UndoEdit2;

import java.util.List;
import java.util.Vector;

public class PGLinkShapeHandler implements LinkShapeHandler {

	// Checks that the linked source slide would not form a circular reference with the target slide
	private boolean canPasteSlide(RangeLinkable sourceLink, EditorController mediator) {
		// Only targets of model type 4, 0 or 1 are checked. Any other type, a null slide, or a
		// source slide that cannot be found lets the paste go ahead. The source is found in one of
		// three ways: same workbook and same sheet, same workbook on another sheet, or another
		// workbook from the registry. The link pointer is used as a slide ID.
		SheetLink link = (SheetLink) sourceLink;
		Slide2 targetSlide = ((SlideEditorHost) mediator.getModel()).getSlide();
		if (targetSlide != null
				&& (targetSlide.getModelType() == 4
						|| targetSlide.getModelType() == 0
						|| targetSlide.getModelType() == 1)) {
			DoorsSheet dr = targetSlide.getSheet();
			DoorsWorkbook doc = dr.getParent();
			String sourceBinderName = link.getSourceBinderName();
			Slide2 slide = null;
			if (doc.getAuthor().equals(sourceBinderName)) {
				if (dr.getID() == link.getSheetID()) {
					Presentation p = (Presentation) PGRenderUtils.getPresentationOf(dr);
					slide = p.getSlideByID_2(link.getPointer());
					if(slide != null) return !iscircleForSlide(slide, targetSlide);
				} else {
					Worksheet ps = doc.getSheet(link.getSheetID());
					if (ps != null) {
						Presentation p = (Presentation) PGRenderUtils.getPresentationOf(ps);
						if(p != null){
							slide = p.getSlideByID_2(link.getPointer());
							if(slide != null) return !iscircleForSlide(slide, targetSlide);
						}
					}
				}
			} else {
				DoorsWorkbook d = DoorsRegistry.findBook(sourceBinderName);
				if(d != null){
					Worksheet ps = d.getSheet(link.getSheetID());
					if (ps != null) {
						Presentation p = (Presentation) PGRenderUtils.getPresentationOf(ps);
						if(p != null){
							slide = p.getSlideByID_2(link.getPointer());
							if(slide != null) return !iscircleForSlide(slide, targetSlide);
						}
					}
				}	
			}
		}
		return true;
	}

	/**
	 * Returns null when the sheet has no presentation.
	 */
	private EditorController getMediator(DoorsSheet sheet) {
		Presentation p = (Presentation) PGRenderUtils.getPresentationOf(sheet);
		if (p != null) {
			return p.getMediator();
		}
		return null;
	}

	/**
	 * Reads the aux sheet cell object addressed by 79 and the shape's link column. If it is a
	 * DocumentLinkable, its source link is looked up and the presentation of the source link's
	 * sheet is returned; otherwise the result is null.
	 */
	private SlideEditorHost getPrensention(DoorsSheet sheet, ShapeObject shape) {
		Object obj = sheet.getAuxSheet().getCellObject(79, shape.getLinkCol());
		if (obj instanceof DocumentLinkable) {
			DocumentLinkable link = (DocumentLinkable) obj;
			Link slink = sheet.getParent().getLinkManager().findSourceLink(link, false);
			if (slink == null) {
				return null;
			}
			DoorsSheet ss = sheet.getParent().getDoorsSheet(slink.getSheetID());
			return PGRenderUtils.getPresentationOf(ss);
		}
		return null;
	}

	/**
	 * Returns the current slide only while the presentation's slide has model type 4; the mediator
	 * must be a PresentationMediator or the cast throws.
	 */
	private Slide2 getSlideByMediator(EditorController mediator) {
		Presentation pre = ((PresentationMediator) mediator).getPresentation();
		if (pre != null && pre.getSlide() != null
		&& pre.getSlide().getModelType() == 4) {
			return pre.getCurrentSlide();
		}
		return null;
	}

	/**
	 * The cursor's area type picks the view: 0 gives the outline pane, and any other value gives
	 * the sheet's text editor of kind 14. With no presentation or view the result is null.
	 */
	private SimpleTextView getWord(DoorsSheet sheet, long cursor) {
		Presentation p = (Presentation) PGRenderUtils.getPresentationOf(sheet);
		if (p != null && p.getPresentationView() != null) {
			if (ElementFactory.getAreaType(cursor) == 0) {
				return p.getPresentationView().getOutlinePane();
			}
			return TextControl.getInstance().getTextEditor(sheet, 14);
		}
		return null;
	}

	private void gotoObject(ShapeObject object) {
		PUtilities.goToObject(object);
	}

	/**
	 * The result tells whether navigation was started, which needs both a presentation and its
	 * view.
	 */
	private boolean gotoSlideByID(DoorsSheet sheet, int linkPointer) {
		Presentation p = (Presentation) PGRenderUtils.getPresentationOf(sheet);
		if (p != null && p.getPresentationView() != null) {
			p.getPresentationView().getManager().gotoSlide(linkPointer);
			return true;
		}
		return false;
	}

	/**
	 * Walks the source slide's objects, going one level into composites. For each type-11 object
	 * whose editor is a slide preview, it recurses into the previewed slide and stops at the first
	 * true. Example: slide A embeds a preview of slide B, and B matches the target, so the call on
	 * B returns true, A returns true and the paste is refused. If nothing nested matches, the
	 * source is compared directly with the target, but only when both sit on the same sheet ID and
	 * in workbooks with the same author.
	 */
	private static boolean iscircleForSlide(Slide2 sourceSlide,Slide2 targetSlide){
		boolean flag = false;
		if(sourceSlide != null){
			ShapeObject[] sourseObject = sourceSlide.getObjects();
		    if(sourseObject != null && sourseObject.length > 0){
			   for(int j = 0;j < sourseObject.length;j++) {
				  if(sourseObject[j].isComposite()) {
					 ShapeObject[] ssbl = sourseObject[j].getObjects();
						if(ssbl != null && ssbl.length > 0){
							for(int i = 0;i < ssbl.length;i++){
								if(ssbl[i].getObjectType() == 11){
									ShapeEditor d = ssbl[i].getDataByPointer();
									if(d != null){
										   Slide2 s = ((SlidePreview)d).getSlide();
										   if(s != null)
											  flag =  iscircleForSlide(s,targetSlide);
									   }
								   }
									if(flag) break;
								}
							}
					} else {
						if(sourseObject[j].getObjectType() == 11){
							ShapeEditor d = sourseObject[j].getDataByPointer();
							if(d != null){
								  Slide2 s = ((SlidePreview)d).getSlide();
								  if(s != null){
									  flag =  iscircleForSlide(s,targetSlide);
								   }
							   }
						}
					}
				  if(flag) break;
			   }
		    }
			
			/**
			 *  判断备注和套版是否可以粘贴是否可以形成循环
			 */
			if(!flag){
			 
				DoorsSheet  dr = sourceSlide.getSheet();/*源备注和源套版母版*/
				DoorsSheet pdrs = targetSlide.getSheet();/*目标幻灯片*/
				if(targetSlide.isMainMaster()){
					if(pdrs != null && dr != null && dr.getParent() != null&&
							dr.getID() == pdrs.getID()&& pdrs.getParent().getAuthor().equals(dr.getParent().getAuthor())){
						  boolean isTitleSlide = sourceSlide.isTitleSlide();
						  Slide2 t = sourceSlide.getMaster();
						  if(isTitleSlide){
							  if(t != null && (t.getID() == targetSlide.getID() || (t.getPairMaster() != null && t.getPairMaster().getID() == targetSlide.getID()))){
								  flag = true;
							  }
						  }else {
							   // A non-title source slide without a master returns false here.
							   if(t == null) return flag;
							   if(t.getID() == targetSlide.getID()){
								   flag = true;
							   }
						  }
					  }
					}else if(targetSlide.isSlide() && pdrs != null && dr != null && dr.getParent() != null&&
							   dr.getID() == pdrs.getID()&& pdrs.getParent().getAuthor().equals(dr.getParent().getAuthor())){
						if(sourceSlide.getID() == targetSlide.getID()){
							flag = true;
						} 
					}
			}
		}
		return flag;
	}
	/**
	 * An empty presentation first gets page style 0 applied, and the conversion fails if it still
	 * has no slides. The pasted object is then linked to the first slide through an aux link of
	 * type 11 and becomes a slide object (object type 11, shape type 1). The editor-active flag
	 * stays set for the whole conversion.
	 */
	private boolean oleToLink(DoorsSheet sheet, ShapeObject pasteObj, com.android.java.awt.image.BufferedImage image) {
		Presentation p = (Presentation) PGRenderUtils.getPresentationOf(sheet.getMainSheet());
		if (p.getSlideCount() <= 0) {
			if (p.getPresentationView() != null) {
				p.getPresentationView().getManager().applyPageStyle(0, false);
			}
			if (p.getSlideCount() <= 0) {
				return false;
			}
		}

		SheetLink link = sheet.getParent().getLinkInfo().getOrCreateAuxLink(sheet, p.getSlide(0).getID(), 11);
		DoorsSheet s = pasteObj.getCellObjectSheet();
		PasteLinkFlags.setEditorActive(true);
		Slide slide = (Slide) link.getSource();
		pasteObj.setObjectType(11);
		pasteObj.setShapeType(1);
		// The SlideObject is attached only while the picture is refreshed under the suspended
		// flag. It is cleared afterwards, and the lasting link is the PasteLink recorded in the
		// link cells below.
		SlideObject so = new SlideObject(slide, 0);
		pasteObj.setLinkData(so);

		PasteLinkFlags.setSuspended(true);
		// With an image and the icon shown, the object takes the image's size and the image as its
		// picture. Otherwise the picture is refreshed without an image, automatic fill and line
		// colours are applied, and the slide object is stored at cell 48.
		if (image != null && pasteObj.getIsShowIcon() == 1) {
			pasteObj.setSize(image.getWidth(), image.getHeight());
			PasteLinkUtils.refreshLinkPicture(MainTool.getCanvas(), pasteObj, image);
		} else {
			PasteLinkUtils.refreshLinkPicture(MainTool.getCanvas(), pasteObj, null);
			pasteObj.setFillAttLib(FillPaintKit.setAutoColor(pasteObj
					.getShareAttLib(), pasteObj.getFillAttRow(), pasteObj
					.getFillAttLib(), false));
			pasteObj.getCellObjectSheet().modifyCellObject(48, pasteObj.getDataPointer(), so);
			pasteObj.setLineOtherLib(FillPaintKit.setAutoColor(pasteObj
					.getShareAttLib(), pasteObj.getFillAttRow(), pasteObj
					.getLineOtherLib(), true));
		}
		PasteLinkFlags.setSuspended(false);
		pasteObj.setLinkData(null);

		PasteLink slink = new PasteLink(s.getMainSheet(),pasteObj.getObjectID(), link.getLinkType());
		s.getParent().getLinkInfo().updateLinkCells(s, link, slink, null,pasteObj);
		PasteLinkFlags.setEditorActive(false);
		return true;
	}

	/**
	 * Returns without action if there is no clipboard item, no decoder for its source object type,
	 * or no decoded link. The decoded link is used only for its link type, and the editor-active
	 * flag is set around the paste.
	 */
	private void pgPasteLink(Presentation presentation, PasteLinkHandler handler) {
		ClipItem sourceItem = ClipboardHelper.getCurrentItem();
		if (sourceItem == null) {
			return;
		}
		LinkFactory decode = PasteLinkUtils.getLinkObjDecoder(sourceItem.getSourceObjectType());
		if (decode == null) {
			return;
		}
		Link slink = decode.convertClipItemToLinkObject(sourceItem, -1);
		if (slink == null) {
			return;
		}
		// Index 0 holds 1 and index 1 holds the link type; the overload below reads only index 1,
		// and the text actions receive the whole list.
		List<Object> cp = new Vector<Object>(2);
		cp.add(Integer.valueOf(1));
		cp.add(Integer.valueOf(slink.getLinkType()));
		PasteLinkFlags.setEditorActive(true);
		pgPasteLink(presentation, cp, handler);
		PasteLinkFlags.setEditorActive(false);
	}

	private void pgPasteLink(Presentation presentation,
			List<Object> data, PasteLinkHandler handler) {
		int type = ((Integer) data.get(1)).intValue();
		boolean isOtherText = false;
		// isOtherText is set when the clipboard assistant has type 0 and its content 2 or content
		// 3 is not 1.
		ClipItem sourceInfo = ClipboardHelper.getCurrentItem();
		if (sourceInfo != null
				&& ClipboardHelper.getCurrentItem().getAssistant().getType() == 0) {
			ContentHolder holder = ClipboardHelper.getCurrentItem()
					.getAssistant();
			if (((Integer) holder
					.getContent(2))
					.intValue() != 1
					|| ((Integer) holder
							.getContent(3))
							.intValue() != 1) {
				isOtherText = true;
			}
		}

		SimpleTextView text = PGTextUtils.getCurrentTextControl();
		// These link types, or other text with a nonzero type, are pasted through the handler onto
		// the aux sheet. This needs at least one slide and a current text control that is not
		// component type 11; otherwise error key w10615 is shown. Component type 8 first refreshes
		// the presentation view. The editor-active flag chooses which of the two edit names is
		// passed.
		if ((isOtherText && (type != 0))
				|| (type == 9)
				|| (type == 3)
				|| (type == 11)
				|| (type == 5)) {
			if (presentation.getSlideCount() == 0) {
				AwManager
						.showErrorKey("w10615");
				return;
			}
			if (text != null) {
				if (text.getComponentType() == 11) {
					AwManager
							.showErrorKey("w10615");
					return;
				}
				if (text.getComponentType() == 8) {
					PasteLinkHelper.refreshPresentationView(presentation);
				}
			}

			handler.pasteFromClipboard(presentation.getAuxSheet(),
					presentation.getMediator(), presentation.getMediator(),
					PasteLinkFlags.getEditorActive() ? "\u7c98\u8d34\u94fe\u63a5"
							: "\u9009\u62e9\u6027\u7c98\u8d34");
		} else if (text != null) {
			text.initActiveCompoundEdit();
			text.getActionManager().editSelectedPaste(text,
					presentation.getMediator(), data);
		} else if ((type == 0)
				|| (type == 1)) {
			pgTextPasteLink(presentation, data);
		}
	}

	/**
	 * Stops editing, clears the selection and builds a new 400×400 text box at (100, 100) from
	 * solid object 7, holding a text of a single newline. It then pastes into that text while in
	 * edit mode. The undo edit from addObject is passed to the text document after a compound edit
	 * is started. Null data means a plain paste-link; otherwise the given list is used.
	 */
	private void pgTextPasteLink(Presentation presentation, Object data) {
		final Presentation p = presentation;
		if (p.getMediator() == null) {
			return;
		}
		if (p.getMediator().getView() != null) {
			p.getMediator().getView().stopEdit();
			p.getMediator().deSelectAll();
		}

		DoorsSheet sheet = p.getMainSheet();
		ShapeObject s = p.getMediator().getSolidObject(7);
		s.setTextAttLib(TextAttrUtil.setTextFlag(s.getShareAttLib(), s.getTextAttRow(), s.getTextAttLib(), true));
		final Text text = new Text(1, "\n".toCharArray(), sheet);
		final TextObject to = new TextObject(sheet, 14, text);
		// The old cell object at 48 and the old data pointer are cleared before the new TextObject
		// is attached.
		s.getCellObjectSheet().modifyCellObject(48, s.getDataPointer(), null);
		s.setDataByPointer(null);
		s.setDataByPointer(to);
		s.setSize(400.0F, 400.0F);
		s.setXY(100.0F, 100.0F);
		s.setSelected(p.getMediator().getView(), true);
		UndoEdit2 edit = p.getMediator().addObject(s);

		EditHandler view = p.getMediator().getView();
		if (view != null) {
			view.beginEdit(s);
			SimpleTextView word = to.getEWord();
			if (word != null) {
				word.initActiveCompoundEdit();
				word.getDocument().fireUndoableEditUpdate(edit);
				if (data == null) {
					word.getActionManager().editPasteLink(word, p.getMediator());
				} else {
					word.getActionManager().editSelectedPaste(word, p.getMediator(),
							data);
				}
			}
			view.stopEdit(s);
			p.getMediator().synchronizeState(s);
		}
	}

	/**
	 * For each target position of the link, the linked object is found by binder name, sheet ID
	 * and pointer. If its editor is a slide preview and the current range's source is a Slide, the
	 * preview is repointed to that slide. The binder check does not depend on the index, so a null
	 * binder skips every position.
	 */
	private void updateSlide(DocumentLinkable link, RangeLinkable currentRang) {
		Vector<Integer> pointer = link.getPosition();
		int sheetID = link.getSheetID();
		String binderName = link.getTargetBinderName();
		ShapeEditor se;
		Object shap;
		ShapeObject sh;
		for (int i = 0; i < pointer.size(); i++) {
			if (link.getBinder() == null) {
				continue;
			}
			sh = PasteLinkUtils.findLinkObjectByBinder(binderName, sheetID, pointer.get(i).intValue());
			if (sh == null) {
				continue;
			}
			se = sh.getDataByPointer();
			shap = currentRang.getSource();
			if (se instanceof SlidePreview && (shap instanceof Slide)) {
				SlidePreview pre = (SlidePreview) se;
				pre.setSlide((Slide) shap);
			}
		}
	}

	/**
	 * The index is used as a slide ID; null is returned when the sheet has no presentation.
	 */
	public Object getSlideByID(DoorsSheet sheet, int index) {
		Presentation p = (Presentation) PGRenderUtils.getPresentationOf(sheet);
		if (p != null) {
			return p.getSlideByID_2(index);
		}
		return null;
	}

	public int getType() {
		return 2;
	}

	@Override
	public Object handleLinkShape(int action, Object... args) {
		Object result = null;
		switch (action) {
		case 0:
			// Actions 0, 11 and 15 return their boolean results boxed as Boolean.
			result = gotoSlideByID((DoorsSheet) args[0], ((Integer) args[1]).intValue());
			break;
		case 1:
			gotoObject((ShapeObject) args[0]);
			result = null;
			break;
		case 2:
			updateSlide((DocumentLinkable) args[0], (RangeLinkable) args[1]);
			result = null;
			break;
		case 3:
			// Action 3 wraps the given slide in a new SlideObject with 0, as oleToLink does.
			result = new SlideObject((BasicSlide) args[0], 0);
			break;
		case 7:
			result = getSlideByID((DoorsSheet) args[0], ((Integer) args[1]).intValue());
			break;
		case 8:
			result = getWord((DoorsSheet) args[0], ((Long) args[1]).longValue());
			break;
		case 9:
			result = getPrensention((DoorsSheet) args[0], (ShapeObject) args[1]);
			break;
		case 11:
			result = oleToLink((DoorsSheet) args[0], (ShapeObject) args[1], (com.android.java.awt.image.BufferedImage) args[2]);
			break;
		case 12:
			result = getMediator((DoorsSheet) args[0]);
			break;
		case 15:
			result = canPasteSlide((RangeLinkable) args[0], (EditorController) args[1]);
			break;
		case 16:
			result = getSlideByMediator((EditorController) args[0]);
			break;
		case 17:
			pgPasteLink((Presentation) args[0], (PasteLinkHandler) args[1]);
			result = null;
			break;
		case 18:
			pgPasteLink((Presentation) args[0], (List) args[1], (PasteLinkHandler) args[2]);
			result = null;
			break;
		}
		return result;
	}
}
