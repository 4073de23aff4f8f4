package emo.wp.funcs.wpshape;

import app.solid.SolidLinkUtils;
import app.editor.ShapeObject;
import doc.model.api.ClipboardListener;
import doc.model.api.Document2;
import app.editor2.TextObjectEditor;
import layout.view.FloatRectangle;
import app.layout.BorderUtil;
import app.layout.PageView2;
import app.util.ErrorDialog;
import com.android.java.awt.geom.k;

import emo.commonkit.TextAttrUtil;
import emo.commonkit.FillPaintKit;
import emo.commonkit.ShapeHelper;
import emo.commonkit.ColorUtil;
import emo.commonkit.media.Media;
import emo.commonkit.media.MediaFormats;
import emo.commonkit.media.PGMedia;
import emo.commonobj.Picture;
import emo.commonpg.ViewChange;
import emo.doors.SharedAttrLib;
import emo.doors.DoorsSheet;
import emo.doors.info.SheetOptions;
import emo.doors.undo.ECompoundEdit;
import emo.simpletext.model.undo.UndoEdit2;
import emo.ebeans.Theme;
import emo.graphics.ShapeChangeEvent;
import emo.graphics.attr.BorderAttrHelper;
import emo.graphics.function.CanvasUtil;
import emo.graphics.function.GraphicsMediator;
import emo.graphics.objects.CanvasObject;
import emo.graphics.objects.SolidObject;
import emo.main.MainApp;
import emo.resource.object.insert.CaptionConstantsObj;
import emo.simpletext.control.SimpleTextView;
import emo.simpletext.control.TextControl;
import emo.simpletext.model.ElementUtil;
import emo.wp.control.EWord;
import emo.wp.control.TextObject;
import emo.wp.control.SelectionOps;
import emo.wp.funcs.caption.CaptionHandler;
import emo.wp.model.WPDocument;

import java.io.File;
import java.util.Comparator;

public class WPShapeMediator extends GraphicsMediator implements ClipboardListener, Comparator {

	private int[] shapeLayers;
	private int layerSize;
	protected WPDocument doc;
	
	/**
	 * Kind 9 draws a red line of width 2.25 and kind 24 a black line of width 1. Both are 442 wide
	 * and flat, starting at the caret. Other kinds get no color or bounds but are still inserted.
	 */
	public void insertCustomFieldLine(SimpleTextView view, int kind) {
		ShapeObject line = new SolidObject(getActiveCellSheet(), 1, 20, null, this);
		SharedAttrLib analyzer = line.getShareAttLib();
		int fillAttRow = line.getFillAttRow();
		line.getFillAttLib();
		k.b_2 pi1 = view.getCaret().getCaretPoint();
		if (kind == 9) {
			int lineTempInfo = line.getLineOtherLib();
			// setLineColor returns a new attribute index that must be stored back, or the color is
			// lost.
			lineTempInfo = line.getLineInfo().setLineColor(analyzer, fillAttRow, lineTempInfo,
					ColorUtil.getColor(255, 0, 0));
			line.setLineOtherLib(lineTempInfo);
			int lineAttRow = line.getLineAttRow();
			int lineAttLib = line.getLineAttLib();
			int result = BorderAttrHelper.createBorder(analyzer,
					lineAttRow, lineAttLib, 0,
					0, 2.25f);

			line.setLineAttLib(result);
			line.setBounds(pi1.a, pi1.b, 442.0f, 0.0f);
		} else if (kind == 24) {
			int lineTempInfo = line.getLineOtherLib();
			lineTempInfo = line.getLineInfo().setLineColor(analyzer, fillAttRow, lineTempInfo,
					ColorUtil.getColor(0, 0, 0));
			line.setLineOtherLib(lineTempInfo);
			int lineAttRow = line.getLineAttRow();
			int lineAttLib = line.getLineAttLib();
			int result = BorderAttrHelper.createBorder(analyzer,
					lineAttRow, lineAttLib, 0,
					0, 1f);
			line.setLineAttLib(result);
			line.setBounds(pi1.a, pi1.b, 442.0f, 0.0f);
		}
		int otherLib = TextAttrUtil.setAttrValue(analyzer,
				line.getTextAttRow(), line.getTextAttLib(),
				4);
		line.setTextAttLib(otherLib);

		ViewChange.recalcTextBox(line, getView(), 1);
		UndoEdit2 edit = ((WPShapeModel) getModel()).addObjectToModel(line, view
				.getSelectionStart(), true);
		doc.fireUndoableEditUpdate(edit);
		getModel().fireStateChangeEvent(ShapeChangeEvent.getEvent(getView(), line));
	}

	public void insertLayer(int layer, int core){
		if (layer == -1)
			return;
		Document2 doc = getDocument();
		// the aux sheet keeps the layer array under 77 and the layer count under 78
		shapeLayers = (int[]) ElementUtil.getAuxValue(doc.getAuxSheet(), 77, 1);
		layerSize = (Integer) ElementUtil.getAuxValue(doc.getAuxSheet(), 78, 1);
		// The array grows by 100 once size+1 reaches its length, for example from length 100 at
		// size 99 to length 200. Both values are written back because the array instance may have
		// been replaced.
		if( (layerSize + 1)>= shapeLayers.length){
			int[] temp = new int[shapeLayers.length+100];
			System.arraycopy(shapeLayers, 0, temp, 0, shapeLayers.length);
			shapeLayers = temp; 
		}				
		// Inserting at or past the end goes to addLayer and returns before the aux values below
		// are written.
		if (layer >= layerSize) {
			addLayer(core);
			return;
		}
		// This shifts the entries from layer onward one slot right. For example, with size 5 and
		// layer 2, entries 2..4 move to 3..5 before core is written at 2.
		System.arraycopy(shapeLayers, layer,
				shapeLayers, layer + 1, layerSize - layer);
		shapeLayers[layer] = core;
		layerSize++;
		ElementUtil.setAuxValue(doc, 
            			doc.getAuxSheet(), 77, 1, shapeLayers);
		ElementUtil.setAuxValue(doc, 
        			doc.getAuxSheet(), 78, 1, layerSize);		
	}
	
	public void insertMedia(SimpleTextView view, long offset,
			ShapeObject media, float w, float h, boolean setCaret) {
		if(view == null){
			return;
		}
		
		if(view.isTextClick()){
			view.setTextClick(false);
		}
		Media value = (Media) media.getDataByPointer();
		String mediaName = value.getFileName();
		if(MediaFormats.getMediaKind(mediaName)==3 && Theme.arrowSign != 0){
			ErrorDialog.showErrorKey("c10387");
			return;
		}
		// The selection undo is recorded for every app type except 1 and 3.
		if (MainApp.getInstance().getAppType()!=1 && MainApp.getInstance().getAppType()!=3 )
		{
			ShapeEdit.SelectEdit undo = new ShapeEdit.SelectEdit(this, getSelectedObjects(),
					new ShapeObject[] { media });
			undo.setType(0);
			doc.fireUndoableEditUpdate(undo);
		}
		value.setISheet(getActiveCellSheet());
		value.setMediaName(mediaName);
		value.syncImage();
		if(mediaName != null){
			// The alias is the file name without folder or extension, for example "/a/b/clip.mp4"
			// gives "clip".
			value.setPictureAlias(getActiveCellSheet(), mediaName.substring(mediaName.lastIndexOf(File.separator)+1, mediaName.lastIndexOf(".")));
		}
		Document2 doc = view.getDocument();
		// If either dimension is -1, both are replaced by the media's basic size.
		if(w == -1 || h == -1){
			w = value.getBasicWidth();
			h = value.getBasicHeight();
		}
		// -1 asks getPictureOffset for a position. If that also yields -1, nothing is inserted.
		if (offset == -1) {
			offset = getPictureOffset(null, 0, w, h);
		}
		if (offset == -1)
			return;

		media.setLayoutType((byte) 6);
		// At an offset of type 5, only selected objects not holding a TextObject are deselected,
		// so an edited text box stays selected. Otherwise everything is deselected.
		if (setCaret) {
			if (TextControl.getOffsetType(offset) == 5) {
				ShapeObject[] objs = getSelectedObjects();
				if (objs != null) {
					for (int i = 0; i < objs.length; i++) {
						if (!(objs[i].getDataByPointer() instanceof TextObject))
							objs[i].setSelected(this.view, false);
					}
				}
			} else
				deSelectAll();
		}
		// The adjusted offset is used for the position, the model and the caret alike.
		offset = WPShapeUtil.adjustOffset(doc, offset);
		media.setPositionID(getDocument().createPosition(offset, false));
		SharedAttrLib _analyzer = doc.getAuxSheet().getParent().getSharedAttrLib();
		media.setFillAttLib(FillPaintKit.setFlagInt(_analyzer, media.getFillAttRow(),
				media.getFillAttLib(), false));
		media.setLineOtherLib(FillPaintKit.setFlagInt(_analyzer, media
				.getFillAttRow(), media.getLineOtherLib(), false));
		media.setSize(w, h);

		UndoEdit2 edit = ((WPShapeModel) getModel()).addObjectToModel(media,
				offset);
		doc.fireUndoableEditUpdate(edit);
		
		if (setCaret)
			view.getCaret().setCaretOffset(offset + 1);
		
		// A caption is added only when the offset lies outside [2^60, 5·2^60), that is below
		// 1152921504606846976 or at or above 5764607523034234880. Media types 1 and 2 get CHECK[6]
		// and CHECK[7]; any other type returns with no caption.
		if(offset < 1152921504606846976L || offset >= 5764607523034234880L){
			CaptionHandler sHandler = (CaptionHandler)view.getDocument().getHandler(16);			
			String title;
			if(value.getMediaType() == 1){
				title = CaptionConstantsObj.CHECK[6];
			}else if(value.getMediaType() == 2){
				title = CaptionConstantsObj.CHECK[7];
			}else{
				return;
			}
			sHandler.insertAutoCaption(title, view, media);
		}
	}

	public void insertMedia(SimpleTextView view, long offset,
			String filename, float w, float h, boolean setCaret) {
		ShapeObject media = getSolidObject(5);
		PGMedia value = (PGMedia) media.getDataByPointer();
		try {
			if (value == null) {
				value = new PGMedia(filename);
				media.setDataByPointer(value);
			} else {
				value.setMediaFileName(filename, false);
			}
		} catch (Exception e) {

		}
		insertMedia(view, offset, media, w, h, setCaret);
	}

	/**
	 * The align argument comes from SheetOptions.getIterationCount(), and setCaret and autoTitle
	 * are both true.
	 */
	public ShapeObject insertPicture(SimpleTextView view, long offset,
			String filename, float width, float height) {
		ShapeObject obj = insertPicture2(view, offset, false, null, filename, width,
				height, SheetOptions.getIterationCount(), true, true);
		return obj;
	}
	
	/**
	 * Insertion runs between initActiveCompoundEdit and fireUndoableEditUpdate(name), so the edits
	 * fired inside are collected under name. Rotation is read only when the view has a mediator.
	 */
	public ShapeObject insertPicture(SimpleTextView view, long offset, boolean isEncrypt,
			String filename, float width, float height, String name) {
		view.initActiveCompoundEdit();
		ShapeObject obj = insertPicture2(view, offset, isEncrypt, null, filename, width, height, SheetOptions.getIterationCount(), true, true);
		if (view.getMediator() != null)
			obj.setViewRotateAngle(view.getMediator().readPictureDegree(filename));
		view.fireUndoableEditUpdate(name);
		boolean needSetStartCharRHS=false;
		if(view instanceof EWord){ 
			needSetStartCharRHS=true;
		}
		
		return obj;
	}

	public void insertPicture(SimpleTextView view, long offset,
			String filename, float width, float height, String name) {
		insertPicture(view, offset, false, filename, width, height, name);
	}

	@Override
	public void insertPicture(String filename) {
		insertPicture(getWord(), -1, filename, -1, -1, "插入图片");
	}

	public ShapeObject insertPicture2(SimpleTextView view, long offset,
			ShapeObject picture, String filename, float w, float h, int align,
			boolean setCaret, boolean autoTitle) {
		return insertPicture2(view, offset, false, picture, filename, w, h, align, setCaret, autoTitle);
	}

	public ShapeObject insertPicture2(SimpleTextView view, long offset, boolean isenctyp,
			ShapeObject picture, String filename, float w, float h, int align,
			boolean setCaret, boolean autoTitle) {
		if(view == null){
			return null;
		}
		
		if(view.isTextClick()){
			view.setTextClick(false);
		}
		
		Document2 doc = view.getDocument();
		DoorsSheet sheet = getDocument().getAuxSheet();
		if (picture == null){
			picture = getSolidObject(0);
		}
		Picture value = (Picture) picture.getDataByPointer();
		// An existing Picture is repointed only when a filename is given.
		if (value == null) {
			value = new Picture(filename);
			picture.setDataByPointer(value);
		} else if (filename != null) {
			value.setImagePath(filename);
		}
		if (MainApp.getInstance().getAppType()!=1 && MainApp.getInstance().getAppType()!=3){
			ShapeEdit.SelectEdit undo = new ShapeEdit.SelectEdit(this, getSelectedObjects(),
					new ShapeObject[] { picture });
			undo.setType(0);
			doc.fireUndoableEditUpdate(undo);
		}
		value.setISheet(sheet);
		// A negative width means natural size; the passed height is then replaced as well.
		if (w < 0) {
			w = value.getBasicWidth();
			h = value.getBasicHeight();
			float rate = 1;
			// When no text object is being edited and exactly one text box is selected, its whole
			// range is selected first.
			if (view.getTextObject() == null) {
				ShapeObject[] objs = getSelectedObjects();
				if (objs != null && objs.length == 1 && objs[0] != null && objs[0].getDataByPointer() instanceof TextObject) {
					   TextObjectEditor textObject = (TextObject) objs[0].getDataByPointer();
					   long tas = textObject.getStartOffset();
					   long tae = textObject.getEndOffset();
					   if (tas != -1L && tae != -1L){ 
						   SelectionOps.selectRange(view, tas, tae, true);
					   }
				}
			}
			float cw;
			// Inline pictures (align 0) are capped at half the canvas width, and align 3 and 4
			// keep their natural size. Others are capped at the full width. Scaling keeps the
			// aspect ratio: canvas 400 caps inline at 200, so 500x300 becomes 200x120.
			if(align == 0){
				cw = getCanvasWidth(picture)/2;
				if( cw< w) {
					rate = cw / w;
				} 
				w *= rate;
				h *= rate;
				picture.setSize(w, h);
			}else if(align == 3 || align == 4){
				picture.setSize(w, h);
			}else{
				cw = getCanvasWidth(picture);
				if( cw< w) {
					rate = cw / w;
				} 
				w *= rate;
				h *= rate;
				picture.setSize(w, h);
			}
		}else{
			picture.setSize(w, h);
		}
		// The picture is placed relative to its page, then scaled to fit the printable height,
		// even for explicit sizes. For example, page 800 minus margins 72 and 72 gives 656, so
		// 200x1000 becomes 131.2x656.
		PageView2 page = BorderUtil.getPageView(view, offset);			
		if (page!=null)	{			
			FloatRectangle localRect = page.modelToView(offset, true, null);
			if(localRect!=null ){
				float x = localRect.x - page.getX();
				float y = localRect.y - page.getY();
				picture.setXY(x, y);
			}
			float height = page.getHeight() - page.getTopMargin() - page.getBottomMargin();				
			if(height<h){ 
				float rate = height / h;							
				w *= rate;
				h *= rate;
				picture.setSize(w, h);								
			}	
		}	
		
		// When a canvas is current and edit mode is not 1, the picture goes to the canvas centre
		// and the caption attaches to the canvas. It returns before layout, caret and model
		// insertion.
		CanvasObject canvas = getCurrentCanvas();
		if(canvas != null && this.view.getEditMode() != 1){
			doc.fireUndoableEditUpdate(CanvasUtil.addObjectAtCenter(this, canvas, picture));
			offset = doc.getPosition(canvas.getPositionID());
			
			if(offset < 1152921504606846976L || offset >= 5764607523034234880L){
				CaptionHandler sHandler = (CaptionHandler)view.getDocument().getHandler(16);
				sHandler.insertAutoCaption(CaptionConstantsObj.CHECK[2], view, canvas);
			}
			return picture;
		}
		
		// If no offset can be found, the picture is returned without being added to the model.
		if (offset == -1L)
			offset = getPictureOffset(picture, align, w, h);
		if (offset == -1)
			return picture;
		// Align maps to layout type: 0→6, 1→0, 2→1, 3→4, 4→5, 5→2, 6→3. Other values leave the
		// layout untouched.
		switch (align) {
		case 0:
			picture.setLayoutType((byte) 6);
			if (isenctyp)
				select(picture, true, false, true);
			else {
				// At an offset of type 5, the selection is cleared and the view's edit object is
				// reselected.
				if (TextControl.getOffsetType(offset) == 5) {
					ShapeObject[] objs = getSelectedObjects();
					if (objs != null) {
						for (int i = 0; i < objs.length; i++)
							objs[i].setSelected(this.view, false);
					}
					if (this.view.getEditObject() != null)
						this.view.getEditObject().setSelected(this.view, true);
				} else
					deSelectAll();
			}
			break;
		case 1:
			picture.setLayoutType((byte) 0);
			break;

		case 2:
			picture.setLayoutType((byte) 1);
			break;
		case 3:
			picture.setLayoutType((byte) 4);
			break;
		case 4:
			picture.setLayoutType((byte) 5);
			break;

		case 5:
			picture.setLayoutType((byte) 2);
			break;

		case 6:
			picture.setLayoutType((byte) 3);
			break;

		default:
			break;
		}
		offset = WPShapeUtil.adjustOffset(doc, offset);
		UndoEdit2 edit = ((WPShapeModel) getModel()).addObjectToModel(picture,	offset, autoTitle);
		doc.fireUndoableEditUpdate(edit);
		
		// The caret moves past the picture only for inline align 0, whatever setCaret says.
		if (align == 0) {
			view.getCaret().setCaretOffset(offset + 1);
		}	
		// A caption also needs setCaret and an app type other than 0.
		if(setCaret && (offset < 1152921504606846976L || offset >= 5764607523034234880L) && MainApp.getInstance().getAppType()!=0){
			CaptionHandler sHandler = (CaptionHandler)view.getDocument().getHandler(16);
			sHandler.insertAutoCaption(CaptionConstantsObj.CHECK[2], view, picture);			
		}
		return picture;
	}

	/**
	 * This inserts an in-memory image. A null view or image does nothing, and pictures that are
	 * not inline are selected after layout.
	 */
	@Override
	public void insertPicture3(SimpleTextView view, long offset,
			ShapeObject picture, com.android.java.awt.image.e image, float w, float h, int align,
			boolean setCaret, boolean autoTitle) {
		if (view == null) {
			return;
		}
		if (image == null) {
			return;
		}
		if (view.isTextClick()) {
			view.setTextClick(false);
		}
		Document2 doc = view.getDocument();
		DoorsSheet sheet = getDocument().getAuxSheet();
		if (picture == null)
			picture = getSolidObject(0);
		Picture value = (Picture) picture.getDataByPointer();
		if (value == null) {
			value = new Picture();
			picture.setDataByPointer(value);
		}
		value.setISheet(sheet);
		value.setSrcImage(image, false);
		if (MainApp.getInstance().getAppType()!=1 && MainApp.getInstance().getAppType()!=3){
			ShapeEdit.SelectEdit undo = new ShapeEdit.SelectEdit(this, getSelectedObjects(),
					new ShapeObject[] { picture });
			undo.setType(0);
			doc.fireUndoableEditUpdate(undo);
		}
		TextObjectEditor text = null;
		ECompoundEdit cedit = null;
		if (w < 0) {
			w = value.getBasicWidth();
			h = value.getBasicHeight();
			float rate = 1;
			text = view.getTextObject();
			if (text == null) {
				ShapeObject[] objs = getSelectedObjects();
				if (objs != null && objs.length == 1
						&& objs[0].getObjectType() == 7) {
					text = (TextObject) objs[0].getDataByPointer();
					long ts = text.getStartOffset();
					long te = text.getEndOffset();
					if (ts != -1L && te != -1L)
						SelectionOps.selectRange(view, ts, te, true);
				}
			}
			// A text object that is unlinked, or linked and holding content, makes the picture fit
			// the text box and forces inline align 0. The resulting compound edit later absorbs
			// the model edit, so both are fired together.
			if (text != null
					&& (!ShapeHelper.isLinked(text.getSolidObject()) || SolidLinkUtils
							.hasContent(text.getSolidObject()))) {
				// 图片照文本框大小
				cedit = autoFit(picture, text, w, h, true);
				align = 0;
			} else {
				float cw = getCanvasWidth(picture);
				if (cw < w) {
					rate = cw / w;
				}
				w *= rate;				
				h *= rate;
				picture.setSize(w, h);
			}

		} else {
			picture.setSize(w, h);
		}
		CanvasObject canvas = getCurrentCanvas();
		if (canvas != null && this.view.getEditMode() != 1) {
			doc.fireUndoableEditUpdate(CanvasUtil.addObjectAtCenter(this, canvas, picture));
			offset = doc.getPosition(canvas.getPositionID());
			if (offset < 1152921504606846976L
					|| offset >= 5764607523034234880L) {
				CaptionHandler sHandler = (CaptionHandler) view.getDocument()
						.getHandler(16);
				sHandler.insertAutoCaption(CaptionConstantsObj.CHECK[2], view,
						canvas);
			}
			return;
		}
		if (offset == -1L)
			offset = getPictureOffset(picture, align, w, h);
		if (offset == -1)
			return;
		switch (align) {
		case 0:
			picture.setLayoutType((byte) 6);
			if (TextControl.getOffsetType(offset) == 5) {
				ShapeObject[] objs = getSelectedObjects();
				if (objs != null) {
					for (int i = 0; i < objs.length; i++)
						objs[i].setSelected(this.view, false);
				}
				if (this.view.getEditObject() != null)
					this.view.getEditObject().setSelected(this.view, true);
			} else
				deSelectAll();
			break;
		case 1:
			picture.setLayoutType((byte) 0);
			select(picture, true);
			break;

		case 2:
			picture.setLayoutType((byte) 1);
			select(picture, true);
			break;
		case 3:
			picture.setLayoutType((byte) 4);
			select(picture, true);
			break;
		case 4:
			picture.setLayoutType((byte) 5);
			select(picture, true);
			break;
		case 5:
			picture.setLayoutType((byte) 2);
			select(picture, true);
			break;
		case 6:
			picture.setLayoutType((byte) 3);
			select(picture, true);
			break;

		default:
			break;
		}
		offset = WPShapeUtil.adjustOffset(doc, offset);
		UndoEdit2 edit = ((WPShapeModel) getModel()).addObjectToModel(picture,
				offset, autoTitle);
		// The add-to-model edit joins the autoFit edit so that both are fired as one.
		if (cedit != null) {
			cedit.addEdit(edit);
			cedit.end();
			doc.fireUndoableEditUpdate(cedit);
		} else
			doc.fireUndoableEditUpdate(edit);
		if (align == 0) {
			view.getCaret().setCaretOffset(offset + 1);
		}
		if (setCaret
				&& (offset < 1152921504606846976L || offset >= 5764607523034234880L)
				&& MainApp.getInstance().getAppType()!=0) {
			CaptionHandler sHandler = (CaptionHandler) view.getDocument()
					.getHandler(16);
			sHandler.insertAutoCaption(CaptionConstantsObj.CHECK[2], view,
					picture);
		}
	}
	/**
	 * isEncrypt true makes an inline insertion select the picture itself.
	 */
	public void insertSinglePicture(String filename) {
		insertPicture(getWord(), -1, true, filename, -1, -1, "插入图片");
	}
}
