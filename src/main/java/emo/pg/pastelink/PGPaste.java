package emo.pg.pastelink;

import android.net.Uri;

import app.doc.util.ShortTableSearch;
import app.content.ContentHolder;
import app.editor.EditHandler;
import app.editor.EditorObserver;
import app.editor.ShapeEditor;
import app.editor.ShapeObject;
import doc.model.api.Document2;
import doc.model.api.Element2;
import app.editor2.SelectionHandler;
import app.editor2.TextObjectEditor;
import app.slide.strings.HeaderFooterStrings;
import app.slide.strings.HyperlinkStrings;
import app.slide.strings.PlaceholderStrings;
import app.slide.strings.SlideInsertStrings;
import emo.pg.comment.CommentManager;
import app.util.AwManager;

import com.android.java.awt.Dimension;
import com.android.java.awt.Image;
import com.android.java.awt.image.BufferedImage;
import com.syrotro.architecture.tools.ToastUtil;
import com.syrotro.office.base.R;
import com.syrotro.utils.ClipboardUtils;

import emo.chart.model.ApplicationChart;
import emo.commonkit.ShapeHelper;
import emo.commonkit.caption.HyperLink;
import emo.commonkit.font.FontUtil;
import emo.commonkit.image.ImageKit;
import emo.commonkit.image.ImageToFile;
import emo.commonkit.media.PGMedia;
import emo.commonobj.Picture;
import emo.commonobj.pg.ActionInfo;
import emo.commonobj.pg.PGClipItemInfo;
import emo.commonpg.ArrayUtils;
import emo.commonpg.ClipStyleUtil;
import emo.commonpg.PGRenderUtils;
import emo.commonpg.PgTextUtils;
import emo.commonpg.ViewChange;
import emo.doors.AbstractDoorsObject;
import emo.doors.AttrUtil;
import emo.doors.DoorsAttribute;
import emo.doors.DoorsRegistry;
import emo.doors.DoorsSheet;
import emo.doors.DoorsWorkbook;
import emo.doors.SharedAttrLib;
import emo.doors.SheetContainer;
import emo.doors.undo.ECompoundEdit;
import emo.simpletext.model.undo.UndoEdit2;
import emo.graphics.function.GraphicsMediator;
import emo.graphics.function.ShapeFunctions;
import emo.graphics.function.ShapeHandleUtil;
import emo.graphics.function.ShapeUndoEditKit;
import emo.graphics.objects.CompositeObject;
import emo.graphics.objects.PComment;
import emo.interfaces.pg.PasteLinkHandler;
import emo.interfaces.pg.Slide2;
import emo.interfaces.pg.SlidePreview;
import emo.interfaces.pg.event.ModelEvent;
import emo.interfaces.ss.LinkRangeModel;
import emo.interfaces.ss.SheetFormula;
import emo.interfaces.ss.SheetTableView;
import emo.interfaces.ss.Worksheet;
import emo.main.MainApp;
import emo.main.MainTool;
import emo.pg.model.PgModelUtil;
import emo.pg.model.Presentation;
import emo.pg.model.slide.AnimationItem;
import emo.pg.model.slide.BasicSlide;
import emo.pg.model.slide.MainMaster;
import emo.pg.model.slide.NoteMaster;
import emo.pg.model.slide.NotePage;
import emo.pg.model.slide.Slide;
import emo.pg.ptext.ApplyAttrToShape;
import emo.pg.ptext.PModelUtil;
import emo.pg.ptext.PUtilities;
import emo.pg.undo.AnimationInfoEdit;
import emo.pg.undo.InsertMasterEdit;
import emo.pg.undo.InsertSlideEdit;
import emo.pg.undo.PCommentEdit;
import emo.pg.undo.PastePHEdit;
import emo.pg.undo.SetSlideDocUndoableEdit;
import emo.pg.undo.SetStateUndoableEdit;
import emo.pg.view.PresentationMediator;
import emo.pg.view.PresentationView;
import emo.pg.view.SlideView;
import emo.simpletext.control.SimpleTextView;
import emo.simpletext.model.ComposeElement;
import emo.simpletext.model.ESimpleAttributeSet;
import emo.simpletext.model.ElementFactory;
import emo.simpletext.model.ElementUtil;
import emo.simpletext.model.ParagraphElement;
import emo.simpletext.model.STAttrStyleManager;
import emo.simpletext.model.Text;
import emo.ss.model.copy.CopyHelper;
import emo.system.link.ClipItem;
import emo.system.link.ClipboardHelper;
import emo.system.link.pastelink.LinkFactory;
import emo.system.link.pastelink.PasteLinkUtils;
import emo.system.link.pastelink.RangeLinkable;
import emo.wp.control.SolidLinkUtil;
import emo.wp.control.TextObject;
import emo.wp.control.WPClipManager;
import emo.wp.funcs.list.PListHandler;
import emo.wp.model.WPStyleManager;
import emo.wp.model.WPDocument;

import java.io.File;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

public final class PGPaste implements PasteLinkHandler {
    public static final int GOALMACTH = 0;
    public static final int ONLYTEXT = 2;
    public static final int SOURCEMACTH = 1;
    public static boolean isGroupTempLinkObject;
    private static PGPaste pgPaste;
    static int pointCount;
    private ContentHolder[] WPinfoInFT;
    private boolean ispasteAsHyperlink;
    private ArrayList objcontain;
    private int[][] slideMasterId;
    private String undoString = "\u7c98\u8d34";

    /**
     * Re-bases the paragraph styles of a placeholder pasted into a main master.
     *
     * @param master
     *            main master
     * @param so
     *            pasted shape
     */
	private void applyMasterPlaceHolderStyle(MainMaster master, ShapeObject so)
	{
		ShapeEditor ste = so.getDataByPointer();
		int textStyle = master.getTextStyle();
		if (ste instanceof TextObject)
		{
			TextObject textObject = (TextObject) ste;
			Document2 document = textObject.getEWord().getDocument();
			ComposeElement textRange = textObject.getRange();
			STAttrStyleManager sm = document.getAttributeStyleManager();

			long offset1 = textRange.getStartOffset(document);
			long offset = textRange.getEndOffset(document);

			while(offset1 < offset)
			{
				Element2 ele = document.getParagraph(offset1);
				ESimpleAttributeSet parasset = new ESimpleAttributeSet();
				int based = sm.getBasedStyle(ele.getAttributes());
				based = based % 18;
				sm.setBasedStyle(parasset, based + textStyle);
				int id = sm.addAttrToElement(ele, null, parasset);
				ele.setAttrsID(id, document);
				sm.resetAttrMemory();
				offset1 = ele.getEndOffset(document);
			}

		}

	}

    /**
     * Remaps the slide ids of the collected ActionInfo and HyperLink objects
     * to the ids of the pasted slides.
     */
	private void changeHyperlinkAndActionInfoForPasteSlide(int[][] infos,
			DoorsSheet mainSheet)
	{
		int size = objcontain.size();
		for (int j = size - 1; j >= 0; j--)
		{
			if (objcontain.get(j) instanceof ActionInfo)
			{
				ActionInfo actionInfo = (ActionInfo) objcontain.get(j);
				int id = actionInfo.getSlideID();
				for (int i = infos.length - 1; i >= 0; i--)
				{
					if (id == infos[i][0])
					{
						actionInfo.setSlideID(infos[i][1]);

					}
				}
			}
			else if (objcontain.get(j) instanceof HyperLink)
			{
				HyperLink hyper = (HyperLink) objcontain.get(j);
				int id = hyper.getSlideID();
				for (int i = infos.length - 1; i >= 0; i--)
				{
					if (id == infos[i][0])
					{
						hyper.setSlideID(infos[i][1]);
						if (hyper.getSlideSheetID() != mainSheet.getID())
						{
							hyper.setSlideSheetID(mainSheet.getID());
						}
					}
				}
			}
		}
	}

    private void configSlide(Slide baseSlide,Slide slide,Presentation model,long [] sorPosition,int pastetype) {
        boolean isTitle = false;
        boolean isSlideMaster = false;
        int slidelayouttype = slide.getLayoutType();
        MainMaster mainmaster=null;
        if(pastetype == PGPaste.ONLYTEXT)
        {
	        if(slideMasterId != null)
	        {
	        	int id = slide.getMasterID();
	        	int len = slideMasterId[0].length;
	        	for(int i = 0 ; i< len ; i++)
	        	{
	        		if(slideMasterId[0][i] == id)
	        		{
	        			mainmaster= model.getMainMasterByID_2(slideMasterId[1][i]);
	        			break;
	        		}
	        	}
	        }
        }
        else if(pastetype == PGPaste.GOALMACTH)
        {
	        mainmaster = model.getMainMasterByID_2(slide.getMasterID());
        }
        if(mainmaster == null || model.indexof(mainmaster) < 0)
        {
            if(baseSlide!=null){
            	mainmaster = baseSlide.getMaster();
            }else{
                mainmaster = model.getCurMainMaster();

            }
        }
        if (mainmaster != null) {
            isTitle = mainmaster.isTitleMaster();
            isSlideMaster = mainmaster.isSlideMaster();
            MainMaster currentMaster = mainmaster;
            if ((isTitle && slidelayouttype != 0) || (isSlideMaster
                    && slidelayouttype == 0 && mainmaster.getPairMaster() != null)) {
                currentMaster = currentMaster.getPairMaster();
            }
            slide.applyMaster(currentMaster, false, true, false,sorPosition);
        }
    }

    /**
     * Creates a picture shape for the image held by the clip item.
     * @param pModel
     * @param clipItem
     * @return
     */
    private ShapeObject createSOAsImage(Presentation pModel,ClipItem clipItem) {

    	DoorsSheet sheet= pModel.getAuxSheet();
        Object str = clipItem.getData("Image");
		String imgURI = null;
        if(str instanceof String) {
			imgURI = (String) str;
		} else if(str instanceof Image) {
			imgURI = ImageToFile.saveTempImage((Image) str);
		} else if(str instanceof File) {
			imgURI = ((File)str).getPath();
        } else {
            return null;
        }

        if(imgURI==null){
            return  null;
        } else{

        ShapeObject shapeObject=pModel.getMediator().getSolidObject(0);
        Picture picture = (Picture) shapeObject.getDataByPointer();
        if(picture==null){
        	picture  = new Picture(imgURI,sheet);
        	shapeObject.setDataByPointer(picture);
		}else {
            picture.setISheet(sheet);
            picture.setImagePath(imgURI);
		}
        double width=picture.getBasicWidth();
        double height=picture.getBasicHeight();
        Dimension pageSize=pModel.getScreenSize();
        shapeObject.setBounds((float) ((pageSize.width- width) / 2.0),
                (float) ((pageSize.height - height) / 2.0), (float)width, (float)height);
        return shapeObject;
        }

    }

    private ShapeObject createSOAsImage(Presentation pModel,String str) {

			DoorsSheet sheet= pModel.getAuxSheet();
			if(str==null){
	            return  null;
	        }else{
				ShapeObject shapeObject=pModel.getMediator().getSolidObject(0);
		        Picture picture = (Picture) shapeObject.getDataByPointer();
		        if(picture==null){
		        	picture  = new Picture(str,sheet);
		        	shapeObject.setDataByPointer(picture);
				}else {
		            picture.setISheet(sheet);
		            picture.setImagePath(str);
				}
		        double width=picture.getBasicWidth();
		        double height=picture.getBasicHeight();
		        Dimension pageSize=pModel.getScreenSize();
		        shapeObject.setBounds((float) ((pageSize.width- width) / 2.0),
		                (float) ((pageSize.height - height) / 2.0), (float)width, (float)height);
		        return shapeObject;
		        }
		}

    private void dealGroup (ShapeObject groupobj,PGClipItemInfo.CopyObjectNode node,boolean isSlideEditing,Presentation model){
        DoorsSheet auxSheet = model.getAuxSheet();

        ShapeObject [] groupobjects = groupobj.getObjects();
        for (int i = 0; i < groupobjects.length; i++) {
            ShapeEditor shapeEditor=groupobjects[i].getDataByPointer();
            if(shapeEditor instanceof TextObject){
                TextObject textObject=(TextObject) shapeEditor;
                PGClipItemInfo.CopyObjectNode childnode=	node.getChildNode(i);
                if(childnode!=null){
                    ContentHolder holder =childnode.getClipItemInfo();
                    pasteTextInRange(textObject, holder, auxSheet);
                }
            }else{
                if(isSlideEditing){
                if((groupobjects[i].getObjectType()==11) && (groupobjects[i].getPlaceHolderType() ==11||groupobjects[i].getPlaceHolderType() ==4)){
                    int viewIndex = model.getPresentationView().getCurrentFocusView();
                    if(viewIndex == 9&&groupobjects[i].getPlaceHolderType() ==11){
                        if(model.getCurNotePage().getHolder(11)==null){
                            SlidePreview preview=(SlidePreview)groupobjects[i].getDataByPointer();
    			        	BasicSlide slide=model.getCurNotePage().getSlide();
    			        	preview.setSlide(slide);
                        }else {
                            groupobjects[i].setPlaceHolderType(0);
                            String imgFile = node.getChildNode(i).getSlidImageName();
    			            Picture picture = new Picture(imgFile, model.getAuxSheet());
    			            if(groupobjects[i].getDataPointer() >= 0) {
    			                groupobjects[i].getCellObjectSheet().modifyCellObject(48, groupobjects[i].getDataPointer(),
    			                        null);
    			                groupobjects[i].setDataByPointer(null);
    			            }
    			            groupobjects[i].setDataByPointer(picture);
                            groupobjects[i].setObjectType(0);
                        }
                    }else if(viewIndex ==8&&groupobjects[i].getPlaceHolderType() ==4){

                        if(model.getNoteMaster().getHolder(4)==null){
                            SlidePreview preview=(SlidePreview)groupobjects[i].getDataByPointer();
    			        	BasicSlide slide=model.getMainMaster_2(0);
    			        	preview.setSlide(slide);
                        }else {
                            groupobjects[i].setPlaceHolderType(0);
                            String imgFile = node.getChildNode(i).getSlidImageName();
    			            Picture picture = new Picture(imgFile, model.getAuxSheet());
    			            if(groupobjects[i].getDataPointer() >= 0) {
    			                groupobjects[i].getCellObjectSheet().modifyCellObject(48, groupobjects[i].getDataPointer(),
    			                        null);
    			                groupobjects[i].setDataByPointer(null);
    			            }
    			            groupobjects[i].setDataByPointer(picture);
                            groupobjects[i].setObjectType(0);
                        }
                    } else{
                        groupobjects[i].setPlaceHolderType(0);
                        String imgFile = node.getChildNode(i).getSlidImageName();
			            Picture picture = new Picture(imgFile, model.getAuxSheet());
			            if(groupobjects[i].getDataPointer() >= 0) {
			                groupobjects[i].getCellObjectSheet().modifyCellObject(48, groupobjects[i].getDataPointer(),
			                        null);
			                groupobjects[i].setDataByPointer(null);
			            }
			            groupobjects[i].setDataByPointer(picture);
                        groupobjects[i].setObjectType(0);
                    }

                }}
            }
        }
    }

    private void dealMaster(MainMaster master, PGClipItemInfo clipItem ,PGClipItemInfo.CopyObjectNode masterNode,Presentation model) {
        master.setProtected(true);

        DoorsSheet auxSheet = model.getAuxSheet();

        ShapeObject [] masterObjects=master.getObjects();
        if(masterObjects!=null){
            PresentationMediator mediator = model.getMediator();
            for(int j=0;j<masterObjects.length;j++){
                ShapeEditor shapeEditor=masterObjects[j].getDataByPointer();
                masterObjects[j].setWantRecalTextSize();
                if(mediator != null) {
                	if(shapeEditor != null) {
                		if(shapeEditor instanceof EditorObserver) {
                	        ((EditorObserver) shapeEditor).registerListener(mediator);
                		}
                	}
                }
                if(shapeEditor instanceof TextObject){
                    TextObject textObject=(TextObject) shapeEditor;
                    PGClipItemInfo.CopyObjectNode childnode=masterNode.getChildNode(j);
                    ContentHolder holder =childnode.getClipItemInfo();
                    if(holder!=null){
                    	pasteTextInRange(textObject, holder, auxSheet);
                    }
                }else if(masterObjects[j].isComposite()){
                    dealGroup(masterObjects[j],masterNode.getChildNode(j), false, model);
                    ShapeObject [] groupshapes=((CompositeObject) masterObjects[j]).getObjects();
                    for(ShapeObject so:groupshapes){
                        so.setWantRecalTextSize();
                    }
                }
            }
        }
    }

    private UndoEdit2 dealPGAutoShape(ShapeObject solidObject, PGClipItemInfo info, int index, Presentation model,
            int viewType) {
        DoorsSheet auxSheet = model.getAuxSheet();
        PresentationMediator mediator = model.getMediator();
        int holdtype = solidObject.getPlaceHolderType();
        boolean isTextHolder = PgModelUtil.isTextPlaceHolder(holdtype);
        UndoEdit2 bodyEdit = null;
        if (isTextHolder) {
            if (solidObject.getDataByPointer() instanceof TextObject) {
                TextObject text = (TextObject) solidObject.getDataByPointer();
                PGClipItemInfo.CopyObjectNode node = info.getNode(index);
                ContentHolder holder = node.getClipItemInfo();
                if (viewType != 0 && viewType != 2) {
                    switch (viewType) {
                        case 5:
                        case 6:
                            pasteholderInmaster(solidObject, model, holder);
                            break;
                        case 7:
                            pasteholderInHandoutMaster(solidObject, model, holder);
                            break;
                        case 8:
                            pasteholderInNoteMaster(solidObject, model, holder);
                            break;
                        case 9:
                            pasteholderInNotepage(solidObject, model, holder, node);
                            break;
                        default:
                            if (solidObject.isMasterHolder()) {
                                solidObject.setIsMasterHolder(false);
                                ShapeHandleUtil.reassignAttLibs(solidObject);
                            }
                            setisMasterholder(holdtype, text, false);
                            PasteLinkHelper.applyCustomLibs(solidObject, mediator);
                            solidObject.setPlaceHolderType(0);
                            text.setEditorType(14);
                            text.setDefaultTextType((byte) -1);
                            pasteTextInRange(text, holder, auxSheet);
                            PasteLinkHelper.refreshObjectLayout(text);
                            break;
                    }
                } else {
                    bodyEdit = pasteTextHolderInSlide(solidObject, model, holder);
                }
            } else {
                pasteUNTextHolder(solidObject, model, info.getNode(index));
            }
        } else if (solidObject.getDataByPointer() instanceof TextObject) {
            TextObject text = (TextObject) solidObject.getDataByPointer();
            ContentHolder holder = info.getNode(index).getClipItemInfo();
            pasteTextInRange(text, holder, auxSheet);
            PasteLinkHelper.pasteParagraphStyles(text, holder);
            PasteLinkHelper.refreshObjectLayout(text);
        } else if (solidObject.isComposite()) {
            dealGroup(solidObject, info.getNode(index), true, model);
        }
        return bodyEdit;
    }

    /**
     * Pastes the text of spreadsheet shapes into the copied shapes.
     * @param solidObject
     * @param presentation
     * @param textInfo
     * @param cout index of the next text node to use
     * @return index of the next unused text node
     */
    private int  dealSSAutoShape(ShapeObject solidObject,
            Presentation presentation, ContentHolder[]textInfo, int cout) {
    	PasteLinkHelper.resetAttributeLibs(solidObject);
        ShapeEditor text = solidObject.getDataByPointer();
		solidObject.setPositionID(Integer.MAX_VALUE);
        if(text instanceof TextObject) {
            TextObject tObject= (TextObject) text;
            tObject.setEditorType(14);
            Document2 sheetDoc = tObject.getEWord().getDocument();
            ComposeElement range = tObject.getRange();
            sheetDoc.paste(textInfo[cout], range);
            PasteLinkHelper.applyColorSchemeToElement(presentation, sheetDoc, range);
            ESimpleAttributeSet attr = new ESimpleAttributeSet();
            STAttrStyleManager sm = sheetDoc.getAttributeStyleManager();
            sm.setFontSize(attr, 10.5f);
            sm.setFontSizeComplexText(attr, 10.5f);
            PasteLinkHelper.applyAttributesToRange(tObject, attr, 2);
            PasteLinkHelper.refreshObjectLayout(tObject);
            cout++;
            ShapeFunctions.updateShape(solidObject);

        }else if(solidObject.isComposite()){
        	 ShapeObject[] shapeo=solidObject.getObjects();
        	for (int i = 0; i < shapeo.length; i++) {
        		ShapeEditor childText = shapeo[i].getDataByPointer();
        		shapeo[i].setPositionID(Integer.MAX_VALUE);
            	if(childText instanceof TextObject) {
                    TextObject tObject= (TextObject) childText;
                    tObject.setEditorType(14);
                    Document2 sheetDoc = tObject.getEWord().getDocument();
                    ComposeElement range = tObject.getRange();
                    sheetDoc.paste(textInfo[cout], range);
                    PasteLinkHelper.applyColorSchemeToElement(presentation, sheetDoc, range);
                    ESimpleAttributeSet attr = new ESimpleAttributeSet();
                    STAttrStyleManager sm = sheetDoc.getAttributeStyleManager();
                    sm.setFontSize(attr, 10.5f);
                    sm.setFontSizeComplexText(attr, 10.5f);
                    PasteLinkHelper.applyAttributesToRange(tObject, attr, 2);
                    PasteLinkHelper.refreshObjectLayout(tObject);
                    cout++;
            }
        	ShapeFunctions.updateShape(shapeo[i]);
        }
        	}
        else{
        	ShapeFunctions.updateShape(solidObject);
        }

        if (solidObject.getObjectType() == 5 || solidObject.getObjectType() == 6) {
            ActionInfo clicked = new ActionInfo(solidObject.getCellObjectSheet(), 0);
            ActionInfo mouseOver = new ActionInfo(solidObject.getCellObjectSheet(), 1);
            clicked.setActionType(4);
            clicked.setActionString(HyperlinkStrings.objectComboTitle);
            solidObject.setActionClickByPointer(clicked);
            solidObject.setActionMoveByPointer(mouseOver);
        }
        return cout;
    }

    public static void dispose() {
        PGPaste paste = PGPaste.pgPaste;
        if (paste != null) {
            paste.disposeInstance();
        }
        PGPaste.pgPaste = null;
    }

    public static PGPaste getPGPaste() {
        return (PGPaste) PGRenderUtils.getPasteHandler();
    }

    private String getpasteString(Document2 doc, long offset, ClipItem clipItem) {
        String str = PasteLinkHelper.getNonEmptyString(clipItem);
        return str == null ? (String) clipItem.getAssistant().getContent(28, clipItem) : str;
    }

    private long insertHolderText(int slideIndex, Slide slide, ContentHolder titleHolder, ContentHolder body1Holder,
            ContentHolder body2Holder, Presentation model, boolean isAnchor, long[] position) {
        PgTextUtils.unlinkOutlineSync(model);
        WPDocument outlineDoc = (WPDocument) model.getOutlineDoc();
        Slide indexSlide = model.getSlide(slideIndex);
        int slideCount = model.getSlideCount();
        long[] slideRange;
        if (position == null && indexSlide != null) {
            slideRange = new long[2];
            PgTextUtils.getSectionBounds(outlineDoc, slideIndex, slideRange);
        } else {
            slideRange = position;
        }
        ComposeElement element = (ComposeElement) outlineDoc.getSection(
                slideRange[1] > 0L ? slideRange[1] - 1L : 0L);
        long offset = isAnchor ? element.getStartOffset(outlineDoc) : slideRange[0];
        int endRow = element.getEndRow();
        ShapeObject title = slide.getTitle();
        ComposeElement body1Range = null;
        ComposeElement titleRange;
        if (title == null) {
            titleRange = (ComposeElement) ElementFactory.createRangeElement(outlineDoc, null, endRow + 1, endRow + 2);
        } else {
            ShapeEditor editor = title.getDataByPointer();
            if (editor instanceof TextObject) {
                titleRange = ((TextObject) editor).getRange();
            } else {
                int row = endRow + 1;
                titleRange = (ComposeElement) ElementFactory.createRangeElement(outlineDoc, null, row, row);
            }
        }
        PastePHEdit edit = new PastePHEdit(outlineDoc);
        outlineDoc.fireUndoableEditUpdate(edit);
        outlineDoc.pastePH(offset, isAnchor, titleHolder, titleRange);
        edit.init(titleRange);
        long len = replaceHeaderFooter(null, outlineDoc, titleRange.getStartOffset(outlineDoc),
                titleRange.getEndOffset(outlineDoc), slide);
        long startOffset = titleRange.getStartOffset(outlineDoc);
        long endOffset = titleRange.getEndOffset(outlineDoc);
        if (body1Holder != null) {
            ShapeEditor editor = slide.getText(1).getDataByPointer();
            if (editor instanceof TextObject) {
                body1Range = ((TextObject) editor).getRange();
                if (body1Range != null) {
                    PastePHEdit bodyEdit = new PastePHEdit(outlineDoc);
                    outlineDoc.fireUndoableEditUpdate(bodyEdit);
                    outlineDoc.pastePH(startOffset, true, body1Holder, body1Range);
                    bodyEdit.init(body1Range);
                    len += replaceHeaderFooter(null, outlineDoc, body1Range.getStartOffset(outlineDoc),
                            body1Range.getEndOffset(outlineDoc) - 1L, slide);
                }
                endOffset = body1Range.getEndOffset(outlineDoc);
            }
        }
        long body2Start = (body1Range == null ? titleRange : body1Range).getStartOffset(outlineDoc);
        if (body2Holder != null) {
            ShapeEditor editor = slide.getText(2).getDataByPointer();
            if (editor instanceof TextObject) {
                ComposeElement range = ((TextObject) editor).getRange();
                if (range != null) {
                    PastePHEdit bodyEdit = new PastePHEdit(outlineDoc);
                    outlineDoc.fireUndoableEditUpdate(bodyEdit);
                    outlineDoc.pastePH(body2Start, true, body2Holder, range);
                    bodyEdit.init(range);
                    len += replaceHeaderFooter(null, outlineDoc, range.getStartOffset(outlineDoc),
                            range.getEndOffset(outlineDoc) - 1L, slide);
                }
                endOffset = range.getEndOffset(outlineDoc);
            }
        }
        PasteLinkHelper.fireRangeInsertUpdate(outlineDoc, startOffset, endOffset);
        if (slideCount <= 1) {
            outlineDoc.mremove(!isAnchor ? outlineDoc.getLength(0L) - 1L : 0L, 1L);
        }
        PgTextUtils.linkOutlineSync(model);
        return len;
    }

	private void pasteAutoShapeAsObject(ClipItem clipItem,
    		Presentation model) {
         PresentationMediator mediator=model.getMediator();
         mediator.stopAll();
            SheetContainer pdb = clipItem.getDataBinder();
    	 	int fromApplication = clipItem.getSourceObjectType();
    	 	PGClipItemInfo info = null;
    	 	if(fromApplication == 2)
    	 	{
    	 		info = (PGClipItemInfo) clipItem.getAssistant();
    	 	}
            ShapeUndoEditKit.StateUndoableEdit undoEdit=new ShapeUndoEditKit.StateUndoableEdit(mediator, mediator.getSelectedObjects(), null);
            DoorsSheet mainSheet = model.getMainSheet();
            DoorsSheet dest = model.getAuxSheet();
            int viewpate=model.getPresentationView().getCurrentFocusView();
            if(fromApplication == 2 || fromApplication == 0 || fromApplication == -1)
            {
                int[][][] sourceRoots = clipItem.getRoots();
            	if(sourceRoots == null)
            	{
            		return;
            	}
	            int [][] source11 = sourceRoots[0];
	            int count = source11.length;
	            ShapeObject[] afterFormatShape = new ShapeObject[count];
	            ShapeObject[] dstObjects = new ShapeObject[count];
	            undoEdit.setRedoObjects(dstObjects);
	            ContentHolder[] wPinfo = clipItem.getTextObjectNodes();
	            DoorsSheet source = null;

	            for (int i = 0; i < count; i++) {
	                if (source11[i] == null) {
	                    continue;
	                }
	                if(source11[i][1] == 65536) {
	                    break;
	                }
					int id2 = source11[i][2];
					int sr = source11[i][3];
					int sc = source11[i][4];
					source = pdb.getDoorsSheet(id2);
					afterFormatShape[i] = (ShapeObject) source.getCellObject(sr, sc);
	       			if(PasteLinkHelper.hasLinkedPicture(model, afterFormatShape[i], source, clipItem))
	       			{
	       				AwManager.show("e10429");
	       				return;
	       			}
	            }
	            int key=0;
	            for (int i = 0; i < count; i++) {
	                if (source11[i] == null) {
	                    continue;
	                }
	                int viewType = source11[i][1];
	                int sid = source11[i][2];
	                int sr = source11[i][3];
	                int sc = source11[i][4];
	                source = pdb.getDoorsSheet(sid);
	                if (viewType == 65536 ) {
						UndoEdit2 inEdit = pasteSSchartInPG(clipItem, mainSheet,dest, mediator, mediator,null, source11[i]);
						undoEdit.setRedoObjects(null);
						if(inEdit!=null){
							undoEdit.addEdit(inEdit);
						}
						model.fireUndoableEditUpdate(undoEdit, undoString);
						return;
	                }

	            	int destPaste = AttrUtil.copyCellObject(source, sr, sc, dest,
	                        49, -1, 536870912);

	                ShapeObject des = (ShapeObject) dest.getCellObject(
	                        49, destPaste);
	                des.setColumnNumber(destPaste);

	                dstObjects[i] = des;

	                des.setApplicationType(2);

	                if(fromApplication == 2) {
	                	UndoEdit2 inEdit = dealPGAutoShape(des, info, i, model,viewpate);
		                if(inEdit!=null){
							undoEdit.addEdit(inEdit);
						}
	                }else {
	                	key=dealSSAutoShape(des, model, wPinfo, key);
	                }
                    if(des.isComposite()) {
                        ShapeObject[] dstobjects = des.getObjects();
                        ShapeObject[] sourceobjects = afterFormatShape[i].getObjects();
                        for (int j = 0; j < dstobjects.length; j++) {
                        	dstobjects[j].setLayoutType((byte) 5);
                            dstobjects[j].setTextSize(null);
                            pasteChartImage(dstobjects[j], sourceobjects[j], clipItem);
                        }
                    }else {
                    	des.setLayoutType((byte) 5);
                        des.setTextSize(null);
                        des.clearOrganizeInfo();
                        pasteChartImage(des, afterFormatShape[i], clipItem);
                    }

	            }
	            ShapeHandleUtil.rebindConnectors(afterFormatShape,
	                    dstObjects);

	        	if(fromApplication != 2){
					PasteLinkHelper.stackObjectsOffset(dstObjects, 0);
				}
	        	PasteLinkHelper.placeObjectsAvoidingSlide(dstObjects, model);
                UndoEdit2 edit= PasteLinkHelper.selectAndNotifyObjects(dstObjects, model, true);

                boolean oldforce = ShapeHandleUtil.forceLayoutMode;
                ShapeHandleUtil.forceLayoutMode = true;
                UndoEdit2 addEdit = mainSheet.getParent().getLinkManager().copyLinks(
                        clipItem, afterFormatShape, dstObjects, dest);
                SolidLinkUtil.copyLinkStructure(afterFormatShape, dstObjects);
                if(addEdit != null) {
                    undoEdit.addEdit(addEdit);
                }
                PasteLinkHelper.convertImagesToPictures(model, dstObjects);
                undoEdit.addEdit(edit);
                if(fromApplication == 2) {
                    if(viewpate != 2 && viewpate != 1 && viewpate != 0 && viewpate != 5) {
                        for (int i = 0; i < count; i++) {
                            PasteLinkHelper.removeAnimationPaths(dstObjects[i]);
                        }
                    } else {
                        // maps the copied shape and path ids to the pasted ones
                        Hashtable<Integer, Integer> idMap = new Hashtable<>();
                        Hashtable<Integer, Integer> pathTable = info.getAnimationPathTable();
                        for (int i = 0; i < count; i++) {
                            if (pathTable != null) {
                                idMap.put(pathTable.get(afterFormatShape[i].getColumnNumber()), dstObjects[i].getColumnNumber());
                            }
                            int[] srcPaths = afterFormatShape[i].getAnimationPathByPointer();
                            int[] dstPaths = dstObjects[i].getAnimationPathByPointer();
                            if (srcPaths != null && dstPaths != null) {
                                int pathCount = srcPaths.length;
                                int base = dstObjects[i].getColumnNumber() * 10000;
                                for (int j = 0; j < pathCount; j++) {
                                    idMap.put(pathTable.get(srcPaths[j]).intValue() + base, dstPaths[j]);
                                }
                            }
                        }
                        BasicSlide slide = model.getSlide();
                        AnimationInfoEdit animationEdit = new AnimationInfoEdit(slide.getAnimationList(), model, 1);
                        animationEdit.addOld(slide.getAnimationList().getAnimationItem().getShapeIDs(),
                                slide.getAnimationList().getAnimationItem().getAnimationInfoCol());
                        mediator.restoreCopiedAnimations(slide, info.getCopyAnimationInfo(), idMap, source.getAuxSheet());
                        AnimationItem animationItem = slide.getAnimationList().getAnimationItem();
                        animationEdit.addNew(animationItem.getShapeIDs(), animationItem.getAnimationInfoCol());
                        undoEdit.addEdit(animationEdit);
                    }
                }
                if(viewpate == 2 || viewpate == 1 || viewpate == 0) {
                    undoEdit.addEdit(new SetSlideDocUndoableEdit(model, model.getCurrentSlideIndex(), false));
                    model.getOutlineDoc().fireUndoableEditUpdate(new SetStateUndoableEdit(model,
                            model.getCurrentSlideIndex(), true));
                }
                undoEdit.end();
                ShapeHandleUtil.forceLayoutMode = oldforce;
                ApplyAttrToShape.fireSolidAttrChangeEvent(dstObjects);
                model.fireUndoableEditUpdate(undoEdit, undoString);
            }
        }

    /**
     * Puts the snapshot image saved with a system clipboard item on the pasted shape.
     *
     * @param des
     * @param source
     * @param clipItem
     */
    private void pasteChartImage(ShapeObject des, ShapeObject source, ClipItem clipItem) {
        if (!clipItem.isFromSystem()) {
            return;
        }
        int dt = des.getObjectType();
        if (dt != 25 && dt != 21 && dt != 26 && dt != 27 && des.isComposite()) {
            ShapeObject[] d = des.getObjects();
            ShapeObject[] e = source.getObjects();
            for (int i = 0; i < e.length; i++) {
                pasteChartImage(d[i], e[i], clipItem);
            }
            return;
        }
        if (dt == 3 || dt == 14 || dt == 9) {
            int idx = source.getObjectID();
            String fName = clipItem.getBinderFileName();
            String path = fName.substring(0, fName.lastIndexOf('.')) + "_" + Integer.toString(idx) + ".bmp";
            BufferedImage img = ImageKit.getImage(path, false, null, false);
            if (img != null) {
                PasteLinkUtils.renderLinkPicture(MainTool.getCanvas(), des, img, true);
            }
        }
    }

    /**
     * Pastes the clip item as unformatted text in a new text box.
     * @param clipItem
     * @param mediator
     * @param model
     * @param paste
     */
    private void pasteClipItemString(ClipItem clipItem,
                                           PresentationMediator mediator, Presentation model, int paste){
    	pointCount ++;
        ShapeObject solidObject=pasteStringInAutoShape(clipItem,mediator,model,paste);
        if(solidObject != null) {
            ECompoundEdit undoEdit= new ECompoundEdit();
            ShapeObject[] shape = new ShapeObject[] {solidObject};
            UndoEdit2 edit = PasteLinkHelper.selectAndNotifyObjects(shape, model, false);
            ApplyAttrToShape.fireSolidAttrChangeEvent(shape);
            undoEdit.addEdit(edit);
			undoEdit.end();
            model.fireUndoableEditUpdate(undoEdit, undoString);
        }
    }

    /**
     * Pastes clipboard content of another type into the slide view.
     * @param mediator
     * @param clipItem
     * @param model
     * @param paste
     * @param checkcontent
     */
    private void pasteDefultClipItem(PresentationMediator mediator,ClipItem clipItem,Presentation model,int paste, int checkcontent){
        if(clipItem.getRoots() == null) {
        	if(checkcontent == 3) {
            	if(clipItem.getData("Image") == null) {
                	return;
            	}
        	} else {
            	if(clipItem.getData("Unicode String")!=null){
            		if (checkcontent == 3) {
            			AwManager.show("w10615");
            			return;
            		}
            		PasteLinkHelper.deselectAll(model);
            		pasteClipItemString(clipItem, mediator, model, paste);
            		return;
                }
            	if(clipItem.getData("Image") == null) {
                	return;
            	}
            	if(checkcontent == 0 || paste == 2) {
            		AwManager.show("w10615");
            		return;
            	}
            }
        	PasteLinkHelper.deselectAll(model);
        	pasteObjectAsImage(mediator,clipItem,model);

        }else if(clipItem.getAssistant()!=null&&clipItem.getAssistant().getType() ==1){
            pasteFromWP(clipItem, mediator, model, paste,checkcontent);
        }else if(clipItem.getAssistant()!=null&&clipItem.getAssistant().getType() ==0){
            pasteFromSS(clipItem, mediator, model, paste,checkcontent);
        }else{
            pasteAutoShape(mediator, clipItem, model, paste,checkcontent);
        }
    }

    /**
     * Pastes clipboard content into the text being edited in the slide.
     * @param editer
     * @param mediator
     * @param clipItem
     * @param model
     * @param paste
     * @param checkcontent
     */
    private void pasteDefultClipItemInEditing(SimpleTextView editer,PresentationMediator mediator,
            								  ClipItem clipItem,Presentation model,int paste,
            								  int checkcontent,boolean hasSlide){

        if(clipItem.getRoots() == null) {
            if(clipItem.getData("Unicode String")!=null){
            	pasteUnformatInEdit(editer, model, clipItem, paste);
            } else {
            	if(!hasSlide) {
                	AwManager.show("w10615");
                	return;
            	} else {
            		pasteDefultClipItem( mediator, clipItem, model, paste, checkcontent);
            	}
            }
        }else if(clipItem.getAssistant().getType() ==1){
            pasteFromWPInEditing(editer, clipItem, mediator, model,paste,checkcontent,hasSlide);
        }else if(clipItem.getAssistant().getType() ==0){
            pasteFromSSInEditing(editer,clipItem, mediator, model,model.getPresentationView().getCurrentFocusView(),paste,checkcontent,hasSlide);
        }else{
        	if(!hasSlide) {
        		AwManager.show("w10615");
    			return;
        	} else {
        		pasteDefultClipItem( mediator, clipItem, model, paste, checkcontent);
        	}
        }
    }

    /**
     * @param model
     * @param clipItem
     * @param viewType
     * @param pasteType
     * @param checkcontent
     */
    private void pasteInSlide(Presentation model, ClipItem clipItem, int viewType, int pasteType, int checkcontent){
        PresentationView pView=model.getPresentationView();
        boolean hasslide = model.getCurrentSlide()!= null;
        int slideIndex = model.getCurrentSlideIndex();
        int firtslide = model.getSelSlideCount() > 1 ? ArrayUtils.max(model.getSelSlideIndex()) : slideIndex;
        PresentationMediator mediator=model.getMediator();
        int srcType = clipItem.getSourceObjectType();
        SimpleTextView slideEditor = (SimpleTextView) mediator.getView().getEditor();
        boolean isAfter;

        if (slideEditor != null) {
            if(srcType != 2) {
                if(srcType == 0) {
                    pasteFromSSInEditing(slideEditor, clipItem, mediator, model,viewType,pasteType,checkcontent,true);
                    return;
                }
                if(srcType == 1) {
                    pasteFromWPInEditing(slideEditor, clipItem, mediator, model,pasteType,checkcontent,true);
                    if(slideEditor!=null
                            && ClipboardUtils.checkImgInClipContent(slideEditor.getContext())
                            && ClipboardUtils.checkTextInClipContent(slideEditor.getContext())){
                        ToastUtil.showShort(slideEditor.getContext().getString(R.string.yozo_ui_paste_alert_1));
                    }
                    return;
                }
                if(srcType == -1) {
                    pasteDefultClipItemInEditing(slideEditor, mediator, clipItem, model,pasteType,checkcontent,hasslide);
                    return;
                }
                if(srcType == 5) {
                    pastefromFTINEditing(slideEditor, model, clipItem,pasteType,checkcontent,hasslide);
                }
                return;
            }
            PGClipItemInfo pgInfo = (PGClipItemInfo) clipItem.getAssistant();
            int pginfoTyp = pgInfo.getInfoType();
            if(pginfoTyp == 1) {
                ClipItem textItem = pgInfo.getNode(0).getTextContentClipItem();
                pasteTextInEditor(slideEditor, model, textItem, pasteType, checkcontent);
                return;
            }
            if(pginfoTyp != 2) {
                if(pginfoTyp == 3) {
                    if(!pgInfo.isResouceOutline()) {
                        if(viewType==0?checkcontent==3:checkcontent==3){
                            pasteSlideAsImage(mediator,clipItem,model);
                            return;
                        }
                        isAfter = true;
                    }else {
                        if(checkcontent==3){
                            if(!hasslide) {
                                return;
                            }
                            pasteSlideAsImage(mediator,clipItem,model);
                            return;
                        }
                        if(checkcontent==1 ||checkcontent==0||pasteType != -1||(pasteType == -1&&checkcontent==-1) ) {
                            pasteTextInEditor(slideEditor, model, clipItem, pasteType, checkcontent);
                            return;
                        }
                        isAfter = false;
                    }
                    pasteSlide(mediator,  clipItem, firtslide, model,isAfter);
                    return;
                }
                if(pginfoTyp == 4) {
                    mediator.stopAll();
                    pView.getManager().pasteOutline(0, true);
                    return;
                }
                if(pginfoTyp != 5) {
                    return;
                }
            }
        }else {
            if(srcType != 2) {
                if(srcType == 0) {
                    if(hasslide){
                        pasteFromSS(clipItem, mediator, model,pasteType,checkcontent);
                        return;
                    }
                } else if(srcType == 1) {
                    if(hasslide){
                        pasteFromWP(clipItem, mediator, model,pasteType,checkcontent);
                        return;
                    }
                } else if(srcType == -1) {
                    if(hasslide){
                        pasteDefultClipItem( mediator, clipItem, model, pasteType, checkcontent);
                        return;
                    }
                } else {
                    if(srcType != 5) {
                        return;
                    }
                    if(hasslide){
                        pastefromFT(model, clipItem, pasteType,checkcontent);
                        return;
                    }
                }
                AwManager.show("w10615");
                return;
            }
            PGClipItemInfo pGClipItemInfo = (PGClipItemInfo) clipItem.getAssistant();
            int infoType = pGClipItemInfo.getInfoType();
            if(infoType == 1) {
                if(hasslide){
                    pasteTextAsAutoShape(clipItem,  mediator, model, pasteType,checkcontent);
                }
                return;
            }
            if(infoType == 2) {
                if(!hasslide){
                    return;
                }
            } else {
                if(infoType == 3) {
                    if(pGClipItemInfo.isResouceOutline()&&( checkcontent == 3||checkcontent == 0||checkcontent == 1||pasteType != -1)&&hasslide){
                        if(checkcontent!=3){
                            pasteOutlineTextASAutoShape( mediator,  clipItem, pGClipItemInfo,  model,  pasteType,checkcontent);
                            return;
                        }
                        pasteSlideAsImage(mediator,clipItem,model);
                        return;
                    }
                    if(viewType == 0) {
                        if(checkcontent == 3) {
                            if(!hasslide) {
                                return;
                            }
                            pasteSlideAsImage(mediator,clipItem,model);
                            return;
                        }
                    } else if(checkcontent == 3 && hasslide) {
                        pasteSlideAsImage(mediator,clipItem,model);
                        return;
                    }
                    isAfter = true;
                    pasteSlide(mediator,  clipItem, firtslide, model,isAfter);
                    return;
                }
                if(infoType == 4) {
                    mediator.stopAll();
                    if(checkcontent != 3 || !hasslide) {
                        pView.getManager().pasteOutline(0, true);
                        return;
                    }
                    pasteSlideAsImage(mediator,clipItem,model);
                    return;
                }
                if(infoType != 5 || !hasslide) {
                    return;
                }
            }
        }
        pasteAutoShape( mediator,  clipItem,  model,  pasteType,checkcontent);
    }

    /**
     * Pastes into the slide sorter view.
     * @param model
     * @param clipItem
     */
    private void pasteInslideSort(Presentation model, ClipItem clipItem, int pasteType){
        int viewType = clipItem.getSourceObjectType();
        PresentationView pView=model.getPresentationView();
        PresentationMediator mediator=model.getMediator();
        if(viewType == 2) {
            PGClipItemInfo pGClipItemInfo = (PGClipItemInfo) clipItem.getAssistant();
            int infoType = pGClipItemInfo.getInfoType();
            boolean hasSlide = true;
            if(infoType == 3) {
                int index = model.getCurrentSlideIndex();
                if(index == -1) {
                    hasSlide = false;
                }
                if(pasteType == 2 || pasteType == 8 || pasteType == -1) {
                    pasteSlide(mediator,  clipItem, index, model,hasSlide);
                    return;
                }
                AwManager.show("w10615");
                return;
            }
            if(infoType == 4) {
                if(pasteType == -1) {
                    pView.getManager().pasteOutline(0, true);
                    return;
                }
                AwManager.show("w10615");
                return;
            }
        }
        AwManager.show("c10623");
    }

    private void pasteNotePage(Slide slide, PGClipItemInfo.CopyObjectNode slideInfo,
            DoorsSheet sourceSheet, DoorsSheet dstSheet, ClipItem clipItem) {
        PGClipItemInfo.CopyObjectNode noteInfo =slideInfo.getNotePageNode();
        if(noteInfo == null) {
            return;
        }
        Presentation presentation = slide.getParent();
        int col = slide.getCol();
        int	sr = noteInfo.getRoots()[4];
        BasicSlide masterSlide = (NotePage) sourceSheet.getDoorsUnit(105, sr);
        NotePage note = (NotePage) AttrUtil.copyAttrUnit(sourceSheet,
                105, sr, dstSheet, 105,
                col, 536870912);
        note.setParent(presentation);
        note.setMaster(presentation.requestNoteMaster_2());
        note.setCol(col);
        int alias = note.getColorSchemeColumn();
        ShapeObject[] noteobjects = note.getObjects();
        int length = noteobjects != null ? noteobjects.length : 0;
        for(int i = 0; i < length; i++){
            noteobjects[i].setTextSize(null);
            noteobjects[i].setWantDoLayout();
            if(noteobjects[i].isComposite()){
                ShapeObject[] cos = noteobjects[i].getObjects();
                for(int j = 0; j < cos.length; j++){
                    cos[j].setTextSize(null);
                    cos[j].setWantRecalTextSize();
                }
            }
        }

        for(int i = 0; i < length; i++){
            ShapeEditor editor = noteobjects[i].getDataByPointer();
            if(editor instanceof TextObject){
                TextObject textObject = (TextObject)editor;
                if(noteobjects[i].getPlaceHolderType() == 12){
                    continue;
                }
                PGClipItemInfo.CopyObjectNode objInfo = noteInfo.getChildNode(i);
                ContentHolder textNodes = objInfo.getClipItemInfo();
                {
                    Document2 doc = textObject.getEWord().getDocument();
                    this.pasteTextInRange(textObject, textNodes, dstSheet.getAuxSheet());
                    STAttrStyleManager sm = doc.getAttributeStyleManager();
                    ESimpleAttributeSet set = new ESimpleAttributeSet();
                    sm.setFontColorScheme(set, alias);
                    int attrid = sm.addAttrToElement(textObject.getRange(),
                            null, set);
                    textObject.getRange().setAttrsID(attrid, doc);
                    sm.resetAttrMemory();
                }
            }
            if(noteobjects[i].isComposite()){
                PGClipItemInfo.CopyObjectNode childnode = noteInfo.getChildNode(i);
                dealGroup(noteobjects[i], childnode, false, presentation);
            }
        }
        ShapeObject slidePreviewSo = note.getHolder(11);
        if (slidePreviewSo != null) {
            SlidePreview preview = (SlidePreview) slidePreviewSo.getDataByPointer();
            preview.setSlide(slide);
        }
        ShapeObject text = note.getHolder(12);
        if(text != null) {
            TextObject textObject = (TextObject) text.getDataByPointer();
            textObject.setEditingRange(slide.getNote(), null);
            note.setNote(slide.getNote());
            Document2 doc = textObject.getEWord().getDocument();
            STAttrStyleManager sm = doc.getAttributeStyleManager();
            ESimpleAttributeSet set = new ESimpleAttributeSet();
            sm.setFontColorScheme(set, alias);
            int attrid = sm.addAttrToElement(textObject.getRange(),
                    null, set);
            textObject.getRange().setAttrsID(attrid, doc);
            sm.resetAttrMemory();
        }
        PgModelUtil.initSlide(note);

        ShapeObject[] source = masterSlide.getObjects();
        ShapeObject[] dst = note.getObjects();
        ShapeHandleUtil.rebindConnectors(source, dst);

        dstSheet.getParent().getLinkManager().copyLinks(
                clipItem, source, dst, dstSheet.getAuxSheet());
    }

    /**
     * Pastes a single spreadsheet cell into the slide.
     *
     * @param clipItem
     * @param model
     * @param paste
     */
    private void pasteSSAsOneCell(ClipItem clipItem, Presentation model, int paste, int pastecontent) {
    	model.setCollectAddObj(true);
        PresentationMediator mediator = model.getMediator();
        DoorsSheet dstSheet = model.getAuxSheet();
        ContentHolder clipItemInfo=clipItem.getAssistant();
    	ECompoundEdit cEdit =new ECompoundEdit();
    	Object obj =PasteLinkHelper.getCellValueFromClip(clipItem);
    	DoorsWorkbook sourceWorkbook =DoorsRegistry.findBook(clipItem.getSourceBinderName());
    	boolean b = false;
    	boolean isLinkRange = obj != null && (obj instanceof LinkRangeModel
    	        || obj instanceof SheetFormula && ((SheetFormula) obj).getValue() instanceof LinkRangeModel);
    	ShapeObject solidObject = null;
    	if(paste != 2 && !PasteLinkHelper.isEmptyAssistant(clipItem)){
    		if(paste!=0){
    			if(pastecontent==9){
    				solidObject = pastecellAsWorktable(dstSheet, mediator, model, clipItem);
    			}else if(pastecontent==0){
    				solidObject=pasteStringInAutoShape(clipItem, mediator, model, paste);
    				if(solidObject==null){
    					AwManager.show("w10554");
    				}
    			}else if(pastecontent==15){
    				solidObject = PasteLinkHelper.createTextBoxFromClip(model, clipItem);
    			}else{
    				if(clipItemInfo.isType(3)){
    					if(clipItem.canPasteLink()){
    						cEdit.addEdit(model.getMainSheet().getParent().getLinkManager()
    						        .pasteLinkPicture(dstSheet, mediator, mediator, "\u7c98\u8d34"));
    					}else{
    						if(clipItem.isFromSystem()||sourceWorkbook==null){
    							AwManager.show("w10615");
    							return;
    						}
    						b=true;
    					}
    				}else if(isLinkRange){
    					if(clipItem.canPasteLink()){
    						Object value = PasteLinkHelper.getCellValueFromClip(clipItem);
    						if(value instanceof LinkRangeModel){
    							cEdit.addEdit(model.getMainSheet().getParent().getLinkManager()
    							        .pasteLinkPicture(dstSheet, mediator, mediator, "\u7c98\u8d34"));
    						}else{
    							LinkRangeModel value3 = (LinkRangeModel) ((SheetFormula) value).getValue();
    							Worksheet sheet = clipItem.getDataBinder().getSheet(clipItem.getRoots()[0][0][2]);
    							LinkRangeModel qModel = (LinkRangeModel) ((DoorsAttribute) value3).clone(sheet, -1, dstSheet, -1, 536870912);
    							cEdit.addEdit(PasteLinkUtils.pasteLinkToSheet(MainTool.getCanvas(), clipItem, mediator, qModel, dstSheet));
    						}
    						b=false;
    					}else{
    						if(clipItem.isFromSystem()||sourceWorkbook==null){
    							AwManager.show("w10615");
    							return;
    						}
    						b=true;
    					}
    				}else{
    					b=true;
    				}
    				if(b){
    					solidObject = PasteLinkHelper.createObjectFromClipRoot(model, clipItem);
    					if (solidObject != null && (solidObject.getObjectType() == 5||solidObject.getObjectType() == 6)){
    						PGMedia media = (PGMedia) solidObject.getDataByPointer();
    						try {
    							media.setMediaFileName(media.getFileName(), true);
    						} catch (Exception e) {
    						}
    						float width = solidObject.getWidth();
    						float height = solidObject.getHeight();

    						// a default video picture is fitted into the slide keeping its ratio
    						if (solidObject.getObjectType() == 6 && media != null && media.isDefaultPic()) {
    							float mwidth = media.getBasicWidth();
    							float mheight = media.getBasicHeight();
    							Dimension pageSize = model.getScreenSize();
    							int slideWidth = pageSize.width;
    							double mx = (slideWidth - mwidth) / 2.0f;
    							float ratio = mwidth / mheight;
    							if (mx <= 0) {
    								mx = 40;
    								slideWidth -= 80;
    								mwidth = slideWidth;
    								mheight = mwidth / ratio;
    							}
    							int slideheight = pageSize.height;
    							double my = (slideheight - mheight) / 2.0f;
    							if(my <=0) {
    								my = 30;
    								slideheight -= 60;
    								mheight = slideheight;
    								mwidth = mheight * ratio;
    							}
    							solidObject.setStartEnd((float)mx, (float)my, (float)(mx + mwidth), (float)(my + mheight));

    						}else{
    							solidObject.setSize(width < 32.0f ? 32.0f : width, height < 32.0f ? 32.0f : height);
    						}
    					}
    					if(ispasteAsHyperlink){
    						if( solidObject.getDataByPointer() instanceof TextObject){
    							TextObject textObject = (TextObject) solidObject.getDataByPointer();
    							SimpleTextView pg = textObject.getEWord();
    							ComposeElement range = textObject.getRange();
    							Document2 document = pg.getDocument();
    							PasteLinkHelper.applyClipHyperLink(clipItem, pg, range.getStartOffset(document),range.getEndOffset(document));
    						}else{
    							PasteLinkHelper.setHyperLinksOnObjects(clipItem, new ShapeObject[]{solidObject});
    						}
    					}
    				}
    			}
    		}else{
    			if(clipItemInfo.isType(3)){
    				if(clipItem.canPasteLink()){
    					cEdit.addEdit(model.getMainSheet().getParent().getLinkManager()
    					        .pasteLinkPicture(dstSheet, mediator, mediator, "\u7c98\u8d34"));
    				}else{
    					if(clipItem.isFromSystem()||sourceWorkbook==null){
    						AwManager.show("w10615");
    						return;
    					}
    					b=true;
    				}
    			}else if(isLinkRange){
    				if(clipItem.canPasteLink()){
    					Object value = PasteLinkHelper.getCellValueFromClip(clipItem);
    					if(value instanceof LinkRangeModel){
    						cEdit.addEdit(model.getMainSheet().getParent().getLinkManager()
    						        .pasteLinkPicture(dstSheet, mediator, mediator, "\u7c98\u8d34"));
    					}else{
    						LinkRangeModel value3 = (LinkRangeModel) ((SheetFormula) value).getValue();
    						Worksheet sheet = clipItem.getDataBinder().getSheet(clipItem.getRoots()[0][0][2]);
    						LinkRangeModel qModel = (LinkRangeModel) ((DoorsAttribute) value3).clone(sheet, -1, dstSheet, -1, 536870912);
    						cEdit.addEdit(PasteLinkUtils.pasteLinkToSheet(MainTool.getCanvas(), clipItem, mediator, qModel, dstSheet));
    					}
    					b=false;
    				}else{
    					if(clipItem.isFromSystem()||sourceWorkbook==null){
    						AwManager.show("w10615");
    						return;
    					}
    					b=true;
    				}
    			}else{
    				b=true;
    			}
    			if(b){
    				solidObject=pasteStringInAutoShape(clipItem, mediator, model, paste);
    			}
    		}
    	}else{
    		String str  =PasteLinkHelper.getNonEmptyString(clipItem);
    		if(str==null||str.length()==0){
    			if(paste==2){
    				AwManager.show("w10554");
    			}
    			return;
    		}
    		solidObject=pasteStringInAutoShape(clipItem, mediator, model, paste);
    	}

        if(solidObject!=null){
        	ShapeObject[] sos =new ShapeObject[]{solidObject};
    		cEdit.addEdit(PasteLinkHelper.selectAndNotifyObjects(sos, model, false));
            PasteLinkHelper.refreshTextObjects(sos, model.getMediator());
            PasteLinkHelper.convertImagesToPictures(model,sos);
        }
        ShapeObject[] afterformat=model.getObjContain().toArray(new ShapeObject[0]);
        if(afterformat!=null&&afterformat.length>0){
        	PasteLinkHelper.placeObjectsAvoidingSlide(afterformat, model);
        	ApplyAttrToShape.fireSolidAttrChangeEvent(afterformat);
        }
        cEdit.end();
        if(!cEdit.isEmpty()){
        	model.fireUndoableEditUpdate(cEdit,undoString);
        }
        model.setCollectAddObj(false);
    }

    /**
     * Pastes a spreadsheet range, row or column into the slide.
     *
     * @param clipItem
     * @param model
     * @param paste
     */
    private void pasteSSAsRange(ClipItem clipItem, Presentation model, int paste, int pastecontent){
      if(!PasteLinkHelper.canPasteRange(clipItem, model)){
    	AwManager.show("e10429");
		return;
      }
      ArrayList<ShapeObject> shapeObjects =new ArrayList<ShapeObject>();
      PresentationMediator mediator =model.getMediator();
      DoorsSheet dsheet = model.getAuxSheet();
      ECompoundEdit cEdit =new ECompoundEdit();
      ShapeObject solidObject=null;
      if(PasteLinkHelper.isEmptyAssistant(clipItem)||paste==2){
    	  solidObject=pasteStringInAutoShape(clipItem, mediator, model, 2);
      }
      else{
      if(pastecontent==9){
    	  solidObject =	pastecellAsWorktable(dsheet, mediator,model, clipItem);
      }else{
    	 if(pastecontent==0){
    		 solidObject=pasteStringInAutoShape(clipItem, mediator, model, paste);
    	}else{
      solidObject =PasteLinkHelper.createTextBoxFromClip(model,clipItem);
      if(ispasteAsHyperlink){
    	  TextObject textObject=(TextObject) solidObject.getDataByPointer();
    	  SimpleTextView pg = textObject.getEWord();
    	  ComposeElement range = textObject.getRange();
    	  Document2 document = pg.getDocument();
    	  PasteLinkHelper.applyClipHyperLink(clipItem, pg, range.getStartOffset(document),range.getEndOffset(document));
      }
    	 }
      }
      }
      if(solidObject!=null){
    	  int pos=dsheet.setCellObject(49, solidObject);
          solidObject.setColumnNumber(pos);
          PasteLinkHelper.applyDefaultFillAndLine(model, solidObject);
          shapeObjects.add(solidObject);
      }
      Object[] paramsPG = null;

      ShapeObject[] dstList = null;
      if(pastecontent!=9)
      	paramsPG = PasteLinkHelper.createObjectsFromClip(mediator, clipItem,model);

      ShapeObject[] srcList = null;
      if(paramsPG != null&&paramsPG[1]!=null) {
      	dstList = (ShapeObject[]) paramsPG[1];
      	srcList = (ShapeObject[]) paramsPG[0];
      	if(dstList != null && dstList.length>0){
      		for(int i=0;i < dstList.length;i++){
      			shapeObjects.add(dstList[i]);
      		}
      	}
      }
      PasteLinkHelper.deselectAll(model);
      ShapeObject[] sos = shapeObjects.toArray(new ShapeObject[0]);
      if(sos!=null&&sos.length>=1){
    	  PasteLinkHelper.placeObjectsAvoidingSlide(sos, model);
    	 UndoEdit2 addEdit =  PasteLinkHelper.selectAndNotifyObjects(sos, model, true);

		if(dstList != null) {
        	UndoEdit2 addEdit2 = dsheet.getParent().getLinkManager().copyLinks(
    				clipItem, srcList, dstList, dsheet);
        	if(addEdit2!=null)
        		cEdit.addEdit(addEdit2);
        }
		PasteLinkHelper.convertImagesToPictures(model,sos);
		if(ispasteAsHyperlink){

			PasteLinkHelper.setHyperLinksOnObjects(clipItem, dstList);
		}
		ApplyAttrToShape.fireSolidAttrChangeEvent(sos);
		cEdit.addEdit(addEdit);
		cEdit.end();
      	model.fireUndoableEditUpdate(cEdit, undoString);
      }


    }

    /**
     * Pastes a spreadsheet chart, as its snapshot image when it comes from the system clipboard.
     *
     * @param clipItem
     * @param sourceSheet
     * @param destSheet
     * @param viewUI
     * @param model
     * @param str
     * @param source
     */
    private UndoEdit2 pasteSSchartInPG(ClipItem clipItem, DoorsSheet sourceSheet,
            DoorsSheet destSheet, GraphicsMediator viewUI,
            GraphicsMediator model, String str, int[] source)
    {
	    if(clipItem.isFromSystem()){
	        int idx = ((ApplicationChart) clipItem.getDataBinder().getDoorsSheet(source[2])
	                .getCellObject(source[3], source[4])).getIndex();
	        String fName = clipItem.getBinderFileName();
	        String path = fName.substring(0, fName.lastIndexOf('.')) + "_" + Integer.toString(idx) + ".bmp";
	        BufferedImage img = ImageKit.getImage(path, false, null, false);
	        if (img != null) {
	            ShapeObject solidObject = viewUI.getSolidObject(0);
	            solidObject.setSize(img.getWidth(), img.getHeight());
	            PasteLinkUtils.renderLinkPicture(MainTool.getCanvas(), solidObject, img,true);
	            solidObject.setXY(100.0F, 100.0F);
	            return model.addObject(solidObject);
	        }
	    }

        LinkFactory factory = PasteLinkUtils.getLinkObjDecoder(clipItem.getSourceObjectType());
        if(factory == null) {
            return null;
        }
        RangeLinkable qModel = factory.convertClipItemToLinkObject(clipItem, -1);
        if(qModel == null) {
            return null;
        }
        return sourceSheet.getParent().getLinkManager().pasteChartLink(destSheet, viewUI, model, qModel, -1L, str);
    }

    /**
     * @param clipItem
     * @param mediator
     * @param model
     * @param paste
     * @return
     */
    private ShapeObject pasteStringInAutoShape(ClipItem clipItem,PresentationMediator mediator, Presentation model, int paste){
        String str = PasteLinkHelper.getNonEmptyString(clipItem);
        if(str != null && str.length() > 0) {

            ShapeObject solidObject = PasteLinkHelper.createTextBoxObject(model,mediator);
            TextObject obj = (TextObject) solidObject.getDataByPointer();
            SimpleTextView pg = obj.getEWord();
            Document2 doc = pg.getDocument();
            long startindex = obj.getRange().getStartOffset(doc);
            long[] selection = new long[]{startindex, startindex};
            if(paste==0){
				WPClipManager.INSTANCE.pasteMatchDestination(pg, clipItem, selection);
            }else{
				WPClipManager.INSTANCE.pastePlainText(pg, clipItem, selection);
            }
            PasteLinkHelper.trimTrailingNewline(obj.getRange(), doc);
            return solidObject;
        }
        return null;

    }

    /**
     * Pastes a text placeholder into the current slide.
     *
     * @param solidObject
     * @param model
     * @param infolist
     */
    private UndoEdit2 pasteTextHolderInSlide(ShapeObject solidObject,Presentation model, ContentHolder infolist){
        DoorsSheet dstSheet = model.getAuxSheet();
        int holdtype=solidObject.getPlaceHolderType();
        int handerType=solidObject.getBodyIndex();

        PresentationMediator mediator=model.getMediator();
        solidObject.setPlaceHolderType(0);

        TextObject text = (TextObject) solidObject.getDataByPointer();

        text.setEditorType(14);
        text.setDefaultTextType((byte) -1);
        pasteTextInRange(text, infolist, dstSheet);

        setisMasterholder(holdtype, text, false);

        if(solidObject.isMasterHolder()) {

            solidObject.setIsMasterHolder(false);
            ShapeHandleUtil.reassignAttLibs(solidObject);
        }
        Slide slide = model.getCurrentSlide();
        int layoutType=slide.getLayoutType();
        UndoEdit2 bodyEdit;
        if((holdtype == 1||holdtype == 3) && slide.getTitle()==null){
            int index = model.getCurrentSlideIndex();
            PasteLinkHelper.applyMasterTextStyle(slide, solidObject);
            PModelUtil.presentTextAdded(solidObject, model, index, 0, true);
            if(layoutType == 0){
                solidObject.setPlaceHolderType(15);
            }else if(layoutType != 17 && layoutType != 18){
                solidObject.setPlaceHolderType(13);
            }else{
                solidObject.setPlaceHolderType(17);
            }
            text.setDefaultTextType((byte) 0);
            text.setEditorType(10);
            solidObject.setParentLib(slide.getMaster().getHolderLib1(), mediator);
            return null;
        }
        if(holdtype == 15 || holdtype == 1){
            if(layoutType == 0 && slide.getTitle()==null){
                int index = model.getCurrentSlideIndex();
                PasteLinkHelper.applyMasterTextStyle(slide, solidObject);
                PModelUtil.presentTextAdded(solidObject, model, index, 0, true);
                solidObject.setPlaceHolderType(15);
                text.setDefaultTextType((byte) 0);
                text.setEditorType(10);
                solidObject.setParentLib(slide.getMaster().getHolderLib1(), mediator);
                return null;
            }
        }else if(holdtype == 13){
            if((layoutType == 1 || layoutType == 8 || layoutType == 9) && slide.getTitle()==null
                    && slide.getSlideLayout().getHolderType(0) == 13){
                int index = model.getCurrentSlideIndex();
                PasteLinkHelper.applyMasterTextStyle(slide, solidObject);
                bodyEdit = PModelUtil.presentTextAdded(solidObject, model, index, 0, true);
                solidObject.setPlaceHolderType(13);
                text.setDefaultTextType((byte) 0);
                text.setEditorType(10);
                solidObject.setParentLib(slide.getMaster().getHolderLib1(), mediator);
                return bodyEdit;
            }
        }else if(holdtype == 17){
            if((layoutType == 1 || layoutType == 17 || layoutType == 18) && slide.getTitle()==null
                    && slide.getSlideLayout().getHolderType(0) == 17){
                int index = model.getCurrentSlideIndex();
                PasteLinkHelper.applyMasterTextStyle(slide, solidObject);
                bodyEdit = PModelUtil.presentTextAdded(solidObject, model, index, 0, true);
                solidObject.setPlaceHolderType(17);
                text.setDefaultTextType((byte) 0);
                text.setEditorType(10);
                solidObject.setParentLib(slide.getMaster().getHolderLib1(), mediator);
                return bodyEdit;
            }
        }else if(holdtype == 16){
            if(layoutType == 0 && slide.getText()==null){
                int index = model.getCurrentSlideIndex();
                PasteLinkHelper.applyMasterTextStyle(slide, solidObject);
                bodyEdit = PModelUtil.presentTextAdded(solidObject, model, index, 1, true);
                text.setDefaultTextType((byte) 1);
                solidObject.setPlaceHolderType(16);
                solidObject.setParentLib(slide.getMaster().getHolderLib2(), mediator);
                return bodyEdit;
            }
        }else if(holdtype == 14){
            if(handerType==2){
                if(layoutType==8 && slide.getSecondText()==null){
                    int index = model.getCurrentSlideIndex();
                    PasteLinkHelper.applyMasterTextStyle(slide, solidObject);
                    bodyEdit = PModelUtil.presentTextAdded(solidObject, model, index, 2, true);
                    text.setDefaultTextType((byte) 2);
                    solidObject.setPlaceHolderType(14);
                    solidObject.setParentLib(slide.getMaster().getHolderLib2(), mediator);
                    return bodyEdit;
                }
                PasteLinkHelper.pasteParagraphStyles(text, infolist);
                PasteLinkHelper.refreshObjectLayout(text);
            }else if(handerType!=1){
                PasteLinkHelper.pasteParagraphStyles(text, infolist);
                PasteLinkHelper.refreshObjectLayout(text);
            }else{
                if((layoutType==1 || layoutType==8) && slide.getText(1)==null){
                    int index = model.getCurrentSlideIndex();
                    PasteLinkHelper.applyMasterTextStyle(slide, solidObject);
                    bodyEdit = PModelUtil.presentTextAdded(solidObject, model, index, 1, true);
                    text.setDefaultTextType((byte) 2);
                    solidObject.setPlaceHolderType(14);
                    solidObject.setParentLib(slide.getMaster().getHolderLib2(), mediator);
                    return bodyEdit;
                }
                PasteLinkHelper.pasteParagraphStyles(text, infolist);
                PasteLinkHelper.refreshObjectLayout(text);
            }
            solidObject.setBodyIndex(-1);
            return null;
        }else if(holdtype == 18){
            if(handerType==1){
                if((layoutType==1 || layoutType==17 || layoutType==18)
                        && slide.getText()==null && slide.getSlideLayout().getHolderType(1)==18){
                    int index = model.getCurrentSlideIndex();
                    PasteLinkHelper.applyMasterTextStyle(slide, solidObject);
                    bodyEdit = PModelUtil.presentTextAdded(solidObject, model, index, 1, true);
                    text.setDefaultTextType((byte) 2);
                    solidObject.setPlaceHolderType(18);
                    solidObject.setParentLib(slide.getMaster().getHolderLib2(), mediator);
                    solidObject.setBodyIndex(1);
                    return bodyEdit;
                }
                PasteLinkHelper.pasteParagraphStyles(text, infolist);
                PasteLinkHelper.refreshObjectLayout(text);
            }else if(handerType!=2){
                PasteLinkHelper.pasteParagraphStyles(text, infolist);
                PasteLinkHelper.refreshObjectLayout(text);
            }else{
                if((layoutType==17 || layoutType==18)
                        && slide.getSecondText()==null && slide.getSlideLayout().getHolderType(2)==18){
                    int index = model.getCurrentSlideIndex();
                    PasteLinkHelper.applyMasterTextStyle(slide, solidObject);
                    bodyEdit = PModelUtil.presentTextAdded(solidObject, model, index, 1, true);
                    text.setDefaultTextType((byte) 2);
                    solidObject.setPlaceHolderType(18);
                    solidObject.setParentLib(slide.getMaster().getHolderLib2(), mediator);
                    solidObject.setBodyIndex(2);
                    return bodyEdit;
                }
                PasteLinkHelper.pasteParagraphStyles(text, infolist);
                PasteLinkHelper.refreshObjectLayout(text);
            }
            solidObject.setBodyIndex(-1);
            return null;
        }else{
            solidObject.setIsMasterHolder(false);
            PasteLinkHelper.applyCustomLibs(solidObject, mediator);
        }
        PasteLinkHelper.pasteParagraphStyles(text, infolist);
        PasteLinkHelper.refreshObjectLayout(text);
        return null;

    }

    /**
     * Pastes the copied text into the range of a text object.
     *
     * @param text
     * @param holder
     * @param dstSheet
     */
    private void pasteTextInRange(TextObject text, ContentHolder holder,
            DoorsSheet dstSheet) {
        SimpleTextView pgSimpleTextView = text.getEWord();
        pgSimpleTextView.finishComposingText();
        ShapeObject textOwner = text.getSolidObject();
        ComposeElement range = text.getRange();
        range.setSheet(dstSheet);
        WPDocument sheetDoc = (WPDocument) pgSimpleTextView.getDocument();
        emo.wp.pastelink.PasteLinkHelper.setLastTextBox(textOwner);
        sheetDoc.setInEquPaste(-1L);
        sheetDoc.paste(holder,range);
        emo.wp.pastelink.PasteLinkHelper.setLastTextBox(null);
        if(textOwner!=null && textOwner.getPlaceHolderType()== 0){
        	SharedAttrLib shareLib=dstSheet.getParent().getSharedAttrLib();
        	int attrId=range.getAttrsID();
        	if(shareLib.hasAttr(268435468, attrId, -330)){
        		int index = shareLib.getAttrIndex(268435468, attrId, -330);
        		if(index < 0) {
                	int pId = sheetDoc.getAttributeStyleManager().createElementAttrs(-1,268435468);
        			range.setAttrsID(pId,sheetDoc);
        			sheetDoc.getAttributeStyleManager().resetAttrMemory();
        		} else {
        			range.setAttrsID(index,sheetDoc);
        			sheetDoc.getAttributeStyleManager().resetAttrMemory();
        		}
        	}
        }
      Presentation model = (Presentation) PGRenderUtils.getPresentationOf(dstSheet);
      if(textOwner.getParent()!=null){
    	  replaceHeaderFooter(null, pgSimpleTextView.getDocument(), range.getStartOffset(sheetDoc), range.getEndOffset(sheetDoc), (BasicSlide)textOwner.getParent()  );
      }else{

      replaceHeaderFooter(null, pgSimpleTextView.getDocument(), range.getStartOffset(sheetDoc), range.getEndOffset(sheetDoc), model.getViewIndex()==0?model.getCurrentSlide():model.getViewIndex()==9?model.getCurNotePage():model.getCurMainMaster()  );
      }

    }

    private void pasteUNTextHolder(ShapeObject solidObject, Presentation model, PGClipItemInfo.CopyObjectNode node) {
        int holdtype = solidObject.getPlaceHolderType();
        int viewIndex = model.getPresentationView().getCurrentFocusView();
        if (holdtype == 4) {
            if (viewIndex == 8 && model.getNoteMaster().getHolder(4) == null) {
                BasicSlide slide = model.getMainMaster_2(0);
                ((SlidePreview) solidObject.getDataByPointer()).setSlide(slide);
                return;
            }
        } else if (holdtype == 11) {
            if (viewIndex == 9) {
                NotePage curNotePage = model.getCurNotePage();
                if (curNotePage.getHolder(11) == null) {
                    BasicSlide slide = curNotePage.getSlide();
                    ((SlidePreview) solidObject.getDataByPointer()).setSlide(slide);
                    return;
                }
            }
        } else if (holdtype == 20 || holdtype == 21 || holdtype == 22 || holdtype == 24) {
            if (viewIndex != 2 && viewIndex != 1 && viewIndex != 0) {
                if (!solidObject.hasContent()) {
                    convertAutoShapeAsPicture(model, solidObject);
                }
            } else {
                BasicSlide currentSlide = model.getCurrentSlide();
                if (currentSlide.getHolder(holdtype) != null) {
                    if (!solidObject.hasContent()) {
                        convertAutoShapeAsPicture(model, solidObject);
                    }
                } else {
                    if (currentSlide.getSlideLayout().contains(holdtype)) {
                        return;
                    }
                    if (!solidObject.hasContent()) {
                        convertAutoShapeAsPicture(model, solidObject);
                    }
                }
            }
            solidObject.setPlaceHolderType(0);
            return;
        } else {
            return;
        }
        // the slide image placeholder becomes a plain picture
        solidObject.setPlaceHolderType(0);
        String imgFile = node.getSlidImageName();
        Picture picture = new Picture(imgFile, model.getAuxSheet());
        if (solidObject.getDataPointer() >= 0) {
            solidObject.getCellObjectSheet().modifyCellObject(48, solidObject.getDataPointer(), null);
            solidObject.setDataByPointer(null);
        }
        solidObject.setDataByPointer(picture);
        solidObject.setObjectType(0);
    }

    private void pasteUnformatInEdit(SimpleTextView editer, Presentation model, ClipItem clipItem, int paste) {
        editer.initActiveCompoundEdit();
        editer.getActionManager().actionBegin(editer, 1023);
        PasteLinkHelper.ensureSlideExists(model);
        long[] selectionArray = editer.getSelectionArray();
        long[] selection;
        if (selectionArray != null && selectionArray.length >= selectionArray[0] * 2L) {
            selection = new long[(int) selectionArray[0] * 2];
            for (int i = 0; i < selectionArray[0] * 2L; i++) {
                selection[i] = selectionArray[i + 2];
            }
        } else {
            selection = new long[]{editer.getCaret().getDotOffset(), editer.getCaret().getDotOffset()};
        }
        Document2 document = editer.getDocument();
        int startMark;
        int endMark;
        if (ispasteAsHyperlink) {
            startMark = document.getPM2().addPosition(editer.getSelectionStart(), true);
            endMark = document.getPM2().addPosition(editer.getSelectionEnd(), false);
        } else {
            startMark = 0;
            endMark = 0;
        }
        WPClipManager manager = WPClipManager.INSTANCE;
        boolean pasted;
        if (paste == 0) {
            pasted = manager.pasteMatchDestination(editer, clipItem, selection);
        } else {
            pasted = manager.pastePlainText(editer, clipItem, selection);
            if (!pasted) {
                AwManager.show("w10554");
            }
        }
        if (!pasted) {
            editer.getActionManager().actionEnd(editer, 15);
            return;
        }
        if (ispasteAsHyperlink) {
            long start = document.getPM2().getPosition(startMark);
            long end = document.getPM2().getPosition(endMark);
            PasteLinkHelper.applyClipHyperLink(clipItem, editer, Math.min(start, end), Math.max(start, end));
            document.getPM2().removePosition(startMark);
            document.getPM2().removePosition(endMark);
        }
        PasteLinkHelper.fireNoteUndoIfNeeded(model);
        editer.startViewEvent();
        editer.getActionManager().actionEnd(editer, 15);
        editer.fireUndoableEditUpdate(undoString);
    }

    private ShapeObject pastecellAsWorktable(DoorsSheet sheet, PresentationMediator mediator, Presentation model,
            ClipItem clipItem) {
        SheetTableView tableView = CopyHelper.createEmbedTableFromClip(sheet.getParent(), clipItem,
                model.getPresentationView().getCurrentZoomValue() / 100.0F);
        ShapeObject solidObject = mediator.getSolidObject(tableView);
        solidObject.setFillAttLib(solidObject.getFillInfo()
                .setVisible(solidObject.getShareAttLib(), solidObject.getFillAttRow(), solidObject.getFillAttLib(), false));
        solidObject.setLineOtherLib(solidObject.getLineInfo()
                .setVisible(solidObject.getShareAttLib(), solidObject.getFillAttRow(), solidObject.getLineOtherLib(), false));
        tableView.setSolidObject(solidObject);
        solidObject.setBounds((model.getScreenSize().width - 500) / 2,
                (model.getScreenSize().height - 200) / 2, tableView.getWidth(false), tableView.getHeight(false));
        return solidObject;
    }

    private void pastefromFT(Presentation model, ClipItem clipItem, int paste, int checkcontent) {
        if (paste == -1 && checkcontent == -1 || paste == 0 || paste == 1 || checkcontent == 1) {
            model.setCollectAddObj(true);
            PasteLinkUtils.createGroupLinkEdit(pasteASFT(model, clipItem, undoString, paste));
            ShapeObject[] sos = model.getObjContain().toArray(new ShapeObject[0]);
            EditHandler view = model.getMediator().getView();
            for (int i = 0; i < sos.length; i++) {
                sos[i].setSelected(view, true);
            }
            PasteLinkHelper.placeObjectsAvoidingSlide(sos, model);
            ApplyAttrToShape.fireSolidAttrChangeEvent(sos);
            model.setCollectAddObj(false);
        } else if (paste == 2 || checkcontent == 0) {
            pasteTextAsAutoShape(clipItem, model.getMediator(), model, paste, checkcontent);
        }
    }

    private void pastefromFTINEditing(SimpleTextView editer, Presentation model, ClipItem clipItem, int paste,
            int checkcontent, boolean hasslide) {
        if (paste != 2 && checkcontent != 0) {
            TextObjectEditor textObject = editer.getTextObject();
            if (editer.getComponentType() == 14 && textObject != null && textObject.getSolidObject().isPGFreeTable()) {
                ((PListHandler) editer.getDocument().getHandler(5)).setCacheListID(true);
                PasteLinkHelper.pasteClipIntoEditor(editer, model, clipItem, null, ispasteAsHyperlink, undoString);
                ((PListHandler) editer.getDocument().getHandler(5)).setCacheListID(false);
            } else if (hasslide) {
                pastefromFT(model, clipItem, paste, checkcontent);
            } else {
                AwManager.show("w10615");
            }
            return;
        }
        pasteUnformatInEdit(editer, model, clipItem, paste);
    }

    private void pasteholderInHandoutMaster(ShapeObject solidObject, Presentation model, ContentHolder holder) {
        int holdtype = solidObject.getPlaceHolderType();
        TextObject text = (TextObject) solidObject.getDataByPointer();
        PresentationMediator mediator = model.getMediator();
        DoorsSheet auxSheet = model.getAuxSheet();
        BasicSlide handoutMaster = model.getHandoutMaster_2();
        if (holdtype == 9 && handoutMaster.getHolder(9) == null
                || holdtype == 6 && handoutMaster.getHolder(6) == null
                || holdtype == 8 && handoutMaster.getHolder(8) == null
                || holdtype == 7 && handoutMaster.getHolder(7) == null) {
            text.setEditorType(14);
            pasteTextInRange(text, holder, auxSheet);
        } else {
            if (solidObject.isMasterHolder()) {
                solidObject.setIsMasterHolder(false);
                ShapeHandleUtil.reassignAttLibs(solidObject);
            }
            setisMasterholder(holdtype, text, false);
            PasteLinkHelper.applyCustomLibs(solidObject, mediator);
            solidObject.setPlaceHolderType(0);
            text.setEditorType(14);
            text.setDefaultTextType((byte) -1);
            pasteTextInRange(text, holder, auxSheet);
            PasteLinkHelper.pasteParagraphStyles(text, holder);
            PasteLinkHelper.refreshObjectLayout(text);
        }
    }

    private void pasteholderInNoteMaster(ShapeObject solidObject, Presentation model, ContentHolder holder) {
        int holdtype = solidObject.getPlaceHolderType();
        PresentationMediator mediator = model.getMediator();
        TextObject text = (TextObject) solidObject.getDataByPointer();
        DoorsSheet auxSheet = model.getAuxSheet();
        NoteMaster noteMaster = model.getNoteMaster();
        solidObject.setBodyIndex(-1);
        if (holdtype == 5 && noteMaster.getHolder(5) == null) {
            solidObject.setPlaceHolderType(5);
            text.setEditorType(14);
            pasteTextInRange(text, holder, auxSheet);
            noteMaster.setNote(text.getRange());
            solidObject.setMasterAtt(noteMaster.getHolderLib2());
        } else if (holdtype == 6 && noteMaster.getHolder(6) == null
                || holdtype == 8 && noteMaster.getHolder(8) == null
                || holdtype == 7 && noteMaster.getHolder(7) == null
                || holdtype == 9 && noteMaster.getHolder(9) == null
                || holdtype == 101 && noteMaster.getHolder(101) == null
                || holdtype == 103 && noteMaster.getHolder(103) == null
                || holdtype == 102 && noteMaster.getHolder(102) == null
                || holdtype == 104 && noteMaster.getHolder(104) == null) {
            text.setEditorType(14);
            pasteTextInRange(text, holder, auxSheet);
        } else {
            if (solidObject.isMasterHolder()) {
                solidObject.setIsMasterHolder(false);
                ShapeHandleUtil.reassignAttLibs(solidObject);
            }
            setisMasterholder(holdtype, text, false);
            PasteLinkHelper.applyCustomLibs(solidObject, mediator);
            solidObject.setPlaceHolderType(0);
            text.setEditorType(14);
            text.setDefaultTextType((byte) -1);
            pasteTextInRange(text, holder, auxSheet);
            PasteLinkHelper.pasteParagraphStyles(text, holder);
            PasteLinkHelper.refreshObjectLayout(text);
        }
    }

    private void pasteholderInNotepage(ShapeObject solidObject, Presentation model, ContentHolder holder,
            PGClipItemInfo.CopyObjectNode node) {
        int holdtype = solidObject.getPlaceHolderType();
        boolean defaultNote = node.isDefaultNote();
        TextObject text = (TextObject) solidObject.getDataByPointer();
        PresentationMediator mediator = model.getMediator();
        DoorsSheet auxSheet = model.getAuxSheet();
        setisMasterholder(holdtype, text, false);
        solidObject.setBodyIndex(-1);
        NotePage curNotePage = model.getCurNotePage();
        if (holdtype == 12 && curNotePage.getHolder(12) == null) {
            solidObject.setPlaceHolderType(12);
            solidObject.setParentLib(curNotePage.getMaster().getHolderLib2(), mediator);
            curNotePage.getSlide().setDefaultNote(defaultNote);
            text.setEditorType(14);
            pasteTextInRange(text, holder, auxSheet);
            curNotePage.getSlide().setNote(text.getRange());
        } else {
            if (solidObject.isMasterHolder()) {
                solidObject.setIsMasterHolder(false);
                ShapeHandleUtil.reassignAttLibs(solidObject);
            }
            solidObject.setPlaceHolderType(0);
            PasteLinkHelper.applyCustomLibs(solidObject, mediator);
            text.setEditorType(14);
            text.setDefaultTextType((byte) -1);
            pasteTextInRange(text, holder, auxSheet);
            PasteLinkHelper.pasteParagraphStyles(text, holder);
            PasteLinkHelper.refreshObjectLayout(text);
            if (holdtype == 12 && defaultNote) {
                // drops the default note prompt, keeping the last paragraph mark
                Document2 document = text.getEWord().getDocument();
                ComposeElement range = text.getRange();
                long startOffset = range.getStartOffset(document);
                document.remove(startOffset, range.getEndOffset(document) - startOffset - 1L);
            }
        }
    }

    private void pasteholderInmaster(ShapeObject solidObject, Presentation model, ContentHolder holder) {
        PresentationMediator mediator = model.getMediator();
        int holdtype = solidObject.getPlaceHolderType();
        DoorsSheet auxSheet = model.getAuxSheet();
        TextObject text = (TextObject) solidObject.getDataByPointer();
        solidObject.setBodyIndex(-1);
        MainMaster curMainMaster = model.getCurMainMaster();
        boolean keepHolder;
        if (curMainMaster.getModelType() == 1) {
            if (holdtype == 3 && curMainMaster.getHolder(3) == null) {
                solidObject.setPlaceHolderType(3);
                keepHolder = true;
            } else if (holdtype == 10 && curMainMaster.getHolder(10) == null) {
                solidObject.setPlaceHolderType(10);
                keepHolder = true;
            } else if (holdtype == 6 && curMainMaster.getHolder(6) == null
                    || holdtype == 8 && curMainMaster.getHolder(8) == null
                    || holdtype == 7 && curMainMaster.getHolder(7) == null) {
                text.setEditorType(14);
                pasteTextInRange(text, holder, auxSheet);
                PasteLinkHelper.refreshObjectLayout(text);
                return;
            } else {
                if (solidObject.isMasterHolder()) {
                    solidObject.setIsMasterHolder(false);
                    ShapeHandleUtil.reassignAttLibs(solidObject);
                }
                setisMasterholder(holdtype, text, false);
                PasteLinkHelper.applyCustomLibs(solidObject, mediator);
                solidObject.setPlaceHolderType(0);
                keepHolder = false;
            }
        } else if (holdtype == 1 && curMainMaster.getHolder(1) == null) {
            solidObject.setPlaceHolderType(1);
            keepHolder = true;
        } else if (holdtype == 2 && curMainMaster.getHolder(2) == null) {
            solidObject.setPlaceHolderType(2);
            keepHolder = true;
        } else if (holdtype == 6 && curMainMaster.getHolder(6) == null
                || holdtype == 8 && curMainMaster.getHolder(8) == null
                || holdtype == 7 && curMainMaster.getHolder(7) == null) {
            text.setEditorType(14);
            pasteTextInRange(text, holder, auxSheet);
            PasteLinkHelper.refreshObjectLayout(text);
            return;
        } else {
            if (solidObject.isMasterHolder()) {
                solidObject.setIsMasterHolder(false);
                ShapeHandleUtil.reassignAttLibs(solidObject);
            }
            solidObject.setPlaceHolderType(0);
            setisMasterholder(holdtype, text, false);
            PasteLinkHelper.applyCustomLibs(solidObject, mediator);
            keepHolder = false;
        }
        if (keepHolder) {
            text.setEditorType(14);
            pasteTextInRange(text, holder, auxSheet);
            applyMasterPlaceHolderStyle(curMainMaster, solidObject);
            PgModelUtil.updateMasterHolder(curMainMaster, solidObject);
            return;
        }
        text.setEditorType(14);
        text.setDefaultTextType((byte) -1);
        pasteTextInRange(text, holder, auxSheet);
        PasteLinkHelper.pasteParagraphStyles(text, holder);
        PasteLinkHelper.refreshObjectLayout(text);
    }

    /**
     * Replaces the header, footer, date and slide number fields in the given range
     * with the texts of the slide.
     *
     * @return the change of the range length
     */
    public static long replaceHeaderFooter(SimpleTextView editer, Document2 doc, long start, long end, BasicSlide slide) {
        if (start < end && doc != null) {
            String[] strs = {"", "", "", ""};
            if (slide.isMaster()) {
                strs[0] = HeaderFooterStrings.footerText;
                strs[1] = HeaderFooterStrings.dateText;
                strs[2] = "<#>";
                strs[3] = HeaderFooterStrings.headerText;
            } else if (slide.getModelType() == 5) {
                BasicSlide master = ((NotePage) slide).getMaster();
                if (master.isShowFooter()) {
                    strs[0] = master.getFooterContent();
                }
                if (master.isShowDateTime()) {
                    strs[1] = master.getDateTimeString();
                }
                strs[2] = String.valueOf(slide.getParent().getSlideIndex(slide) + master.getParent().getNumberFrom());
                if (master.isShowHeader()) {
                    strs[3] = master.getHeaderContent();
                }
            } else if (slide.getModelType() == 4) {
                boolean show;
                if (slide.isTitleSlide() && !slide.getParent().isShowOnTitleSlide()) {
                    show = false;
                } else {
                    show = true;
                }
                if (slide.isShowFooter() && show) {
                    strs[0] = slide.getFooterContent();
                }
                if (slide.isShowDateTime() && show) {
                    strs[1] = slide.getDateTimeString();
                }
                strs[2] = String.valueOf(slide.getParent().getSlideIndex(slide) + slide.getParent().getNumberFrom());
                if (slide.isShowHeader() && show) {
                    strs[3] = slide.getHeaderContent();
                }
            }
            if (strs[0] == null || strs[0].length() == 0) {
                strs[0] = " ";
            }
            if (strs[1] == null || strs[1].length() == 0) {
                strs[1] = " ";
            }
            if (strs[2] == null || strs[2].length() == 0) {
                strs[2] = " ";
            }
            if (strs[3] == null || strs[3].length() == 0) {
                strs[3] = " ";
            }
            long areaEndOffset = doc.getAreaEndOffset(start);
            long offset = end;
            long newEnd = offset;
            while (offset > start) {
                long previous = offset - 1L;
                Element2 leaf = doc.getLeaf(previous);
                long fieldType = ((WPStyleManager) doc.getAttributeStyleManager()).getPGFieldType(leaf);
                long length = leaf.getLength(doc);
                offset = doc.getLeafStartOffset(previous);
                if (offset == areaEndOffset - 1L || fieldType < 1L || fieldType > 4L || length <= 0L) {
                    continue;
                }
                String str = strs[(int) (fieldType - 1L)];
                if (str == null) {
                    doc.remove(offset, length);
                } else {
                    doc.insertString(offset + length, str, leaf.getAttributes());
                    doc.remove(offset, length);
                    length -= (long) str.length();
                }
                newEnd -= length;
            }
            if (editer != null) {
                editer.getCaret().moveCaret(newEnd);
            }
            return newEnd - end;
        }
        return 0L;
    }

    private void setCollectAddObj(boolean collect) {
        ArrayList list;
        if (collect) {
            ArrayList objcontain = this.objcontain;
            if (objcontain != null) {
                objcontain.clear();
                return;
            }
            list = new ArrayList<>();
        } else {
            ArrayList objcontain = this.objcontain;
            if (objcontain == null) {
                return;
            }
            objcontain.clear();
            list = null;
        }
        this.objcontain = list;
    }

    private void stopCommentEdit(Presentation presentation) {
        if (presentation != null) {
            GraphicsMediator mediator = presentation.getMediator();
            if (mediator != null) {
                SlideView view = (SlideView) mediator.getView();
                if (view != null && view.isEditing()) {
                    ShapeObject editObject = view.getEditObject();
                    if (editObject != null && editObject.getObjectType() == 23) {
                        view.stopEdit();
                    }
                }
            }
        }
    }

    @Override
    public void addWPClipInfoInFT(ContentHolder holder) {
        ContentHolder[] holders = WPinfoInFT;
        if (holders == null) {
            WPinfoInFT = new ContentHolder[]{holder};
        } else {
            int length = holders.length + 1;
            ContentHolder[] newHolders = new ContentHolder[length];
            System.arraycopy(holders, 0, newHolders, 0, holders.length);
            newHolders[length - 1] = holder;
            WPinfoInFT = newHolders;
        }
    }

    public   void   barPasteFountain(SimpleTextView editer,Presentation pdModel, ClipItem clipItem) {
		editer.initActiveCompoundEdit();
		PasteLinkHelper.ensureSlideExists(pdModel);
		editer.getActionManager().actionBegin(editer, 1023);

		if(emo.wp.pastelink.PasteLinkHelper.checkPasteLink(editer, clipItem,
				editer.getSelectionStart(), editer.getSelectionEnd()))
			return;

		long start = editer.getSelectionStart();

		WPClipManager.INSTANCE.paste(editer, clipItem, null);

		if(clipItem.getSourceApplicationType() == 2) {
			long end = editer.getCaret().getDotOffset();
			replaceHeaderFooter(editer, editer.getDocument(), start, end,pdModel.getViewIndex()==0?pdModel.getCurrentSlide():pdModel.getViewIndex()==9?pdModel.getCurNotePage():pdModel.getCurMainMaster());
		}

		PasteLinkHelper.fireNoteUndoIfNeeded(pdModel);

		editer.getActionManager().actionEnd(editer, 15);
		editer.fireUndoableEditUpdate(undoString);

    }

	public void   barPasteGoal(SimpleTextView editer,ClipItem clipItem,Presentation model) {

			editer.initActiveCompoundEdit();
			editer.getActionManager().actionBegin(editer, 1023);

			long start = editer.getSelectionStart();

			boolean b = WPClipManager.INSTANCE.pasteMatchDestination(editer, clipItem, null);

			if(!b) {
				editer.getActionManager().actionEnd(editer, 15);
				return;
			}

			if(clipItem.getSourceApplicationType() == 2) {
				long end = editer.getCaret().getDotOffset();
				replaceHeaderFooter(editer, editer.getDocument(), start, end,model.getViewIndex()==0?model.getCurrentSlide():model.getViewIndex()==9?model.getCurNotePage():model.getCurMainMaster());
			}
			editer.getActionManager().actionEnd(editer, 15);
			PasteLinkHelper.fireNoteUndoIfNeeded(model);
			editer.fireUndoableEditUpdate(undoString);

    }

    public   void   convertAutoShapeAsPicture(Presentation model,ShapeObject objects) {

    	if(objects.isComposite()){

            ShapeObject[] shapeos = objects.getObjects();

            for(int i = 0; i < shapeos.length; i++){
            	ShapeObject[] shape =new ShapeObject[1];
            	shape[0] = shapeos[i];
            	String imgFile =  ImageToFile.saveTempImage(ShapeHelper.renderObjects(shape,true));
                Picture picture = new Picture(imgFile, model.getAuxSheet());
                shapeos[i].setObjectType(0);
                if(shapeos[i].getDataPointer() >= 0) {
                    shapeos[i].getCellObjectSheet().modifyCellObject(48, shapeos[i].getDataPointer(),
                            null);
                    shapeos[i].setDataByPointer(null);
                }
                shapeos[i].setDataByPointer(picture);
                shapeos[i].setLineOtherLib(shapeos[i].getLineInfo()
						.setVisible(shapeos[i].getShareAttLib(), shapeos[i].getFillAttRow(), shapeos[i].getLineOtherLib(), false));

            }


        }else{
        	ShapeObject[] shape =new ShapeObject[1];
        	shape[0] = objects;
        	String imgFile =  ImageToFile.saveTempImage(ShapeHelper.renderObjects(shape,true));
            Picture picture = new Picture(imgFile, model.getAuxSheet());
            objects.setObjectType(0);
            if(objects.getDataPointer() >= 0) {
                objects.getCellObjectSheet().modifyCellObject(48, objects.getDataPointer(),
                        null);
                objects.setDataByPointer(null);
            }
            objects.setDataByPointer(picture);
            objects.setLineOtherLib(objects.getLineInfo().setVisible(objects.getShareAttLib(),
            		objects.getFillAttRow(), objects.getLineOtherLib(), false));
        }
    }

	/**
	 * Pastes the texts of a copied slide into the new slide and the outline.
	 *
	 * @return the length added to the outline
	 */
	public long dealSlide(int slideIndex, DoorsSheet sourceSheet,
	        Slide slides,PGClipItemInfo.CopyObjectNode slideInfo,Presentation presentation,boolean Isanchor,long[] positionS2) {
	    int modelType = slides.getModelType();
		if(presentation.getPresentationView().getUndoManager().getActiveUndoEdit()==null){
	    	presentation.getPresentationView().getOutlinePane().initActiveCompoundEdit();
	    }
	    DoorsSheet destSheet = presentation.getAuxSheet();
		ShapeObject[] objs = slides.getObjects();
		int length = objs != null ? objs.length : 0;
	    PresentationMediator pMediator=presentation.getMediator();
	   for (int i = 0; i < length; i++) {
	        ShapeEditor editor = objs[i].getDataByPointer();
	        if(pMediator != null) {
	        	if(editor != null) {
	        		if(editor instanceof EditorObserver) {
	            		((EditorObserver) editor).registerListener(pMediator);
	        		}
	        	}
	        }
	        objs[i].setTextSize(null);
	           objs[i].setWantDoLayout();
	           objs[i].setFirstPaint(true);
	           if(objs[i].isComposite()) {
	               ShapeObject[] shapes = objs[i].getObjects();
	               for(int j = 0; j < shapes.length; j++) {
	                   shapes[j].setTextSize(null);
	                   shapes[j].setWantRecalTextSize();
	                   shapes[j].setFirstPaint(true);
	               }
	            }
	        }
	    long len = 0;
	    if (modelType == 4) {
			 for (int i = 0; i < length; i++) {
					ShapeEditor editor = objs[i]
							.getDataByPointer();
					if (editor instanceof TextObject) {
						TextObject text = (TextObject) editor;
						/* 主标题、副标题粘贴时不粘贴文本 */
						if (PUtilities.isValidTextHolder(objs[i])) {
							continue;
						}
						PGClipItemInfo.CopyObjectNode childNode=	slideInfo.getChildNode(i);
						ContentHolder holder=childNode.getClipItemInfo();
		                 pasteTextInRange(text, holder, destSheet);
					}
					if (objs[i].isComposite()) {
							PGClipItemInfo.CopyObjectNode childnode=	slideInfo.getChildNode(i);
							dealGroup(objs[i], childnode, false, presentation);
					}
				}

				 ContentHolder titlep_beshead=slideInfo.getTitleClipItemInfo();
				 ContentHolder body1p_beshead=slideInfo.getBody1ClipItemInfo();
				 ContentHolder body2p_beshead=slideInfo.getBody2ClipItemInfo();
		        len = insertHolderText(slideIndex, slides, titlep_beshead, body1p_beshead, body2p_beshead, presentation, Isanchor, positionS2);

		         ComposeElement noteEle = null;
		    	if(slides.isDefaultNote()) {
		        	char[] arr = (PlaceholderStrings.addNotesPrompt + "\r").toCharArray();
		        	noteEle = PModelUtil.allocateRange(11, PgTextUtils.getNotePaneOf(presentation).getDocument(), arr);
		        } else {
		        	ContentHolder textInfoPasteNote=slideInfo.getClipItemInfo();
					ComposeElement slideNote = slideInfo.getSlideNote(sourceSheet.getAuxSheet());
		            noteEle = slideNote.clone(sourceSheet.getAuxSheet(),
		            		slideNote.getRangeRow(), destSheet, slideNote.getRangeRow(), 536870912, true);
			    	Document2 doc = presentation.getPresentationView().getNotePane().getDocument();
			    	noteEle.setSheet(destSheet);
			    	doc.paste(textInfoPasteNote, noteEle);
			    	if(noteEle.getLength(doc) == 1) {
			    		slides.setDefaultNote(true);
			    	}
		        }
		    	slides.setNote(noteEle);
	    }
	    return len;
	}

    public void disposeInstance(){
    	undoString = null;
    	WPinfoInFT = null;
    }

    /**
     * Tells whether the string consists of whitespace only.
     *
     * @param value
     * @return
     */
    public boolean isAllSpace(String value) {
        int lenth = value.length();
        int countspace = 0;
        boolean str = false;
        for (int i = 0; i < lenth; i++) {
            if (!Character.isWhitespace(value.charAt(i))) {
                break;
            }
            countspace++;
        }
        if (countspace == lenth) {
            str = true;
        }
        return str;
    }

    public boolean isIspasteAsHyperlink() {
		return ispasteAsHyperlink;
	}

    public void paste(Presentation model){
        paste(model, -1, -1, -1);
    }

    /**
     * @param model
     * @param tarPaste
     * @param indexv
     * @param sropate
     */
    public void paste(Presentation model, int tarPaste, int indexv, int sropate) {

        if(model == null) return;

        PresentationView pView = model.getPresentationView();
        if(pView == null) return;
        int viewType=pView.getCurrentFocusView();
        ClipItem clipItem = null;
        if (sropate == -1|| sropate == 1) {
        	ClipboardHelper.setInternalCopy(true);
		}
        if (indexv != -1) {
           clipItem=ClipboardHelper.getItemForPaste(indexv);
        }else{
        	clipItem=ClipboardHelper.getItemForPaste(0);
        }
        if (sropate == -1|| sropate == 1) {
        	ClipboardHelper.setInternalCopy(false);
		}
        if(clipItem == null) return;

		// warns about missing fonts when the content comes from another document
		if(PasteLinkHelper.copySharedFonts(clipItem.getDataBinder(), model.getMainSheet().getParent())){
			FontUtil.checkMissingFonts(model.getMainSheet().getParent());
		}
        if(viewType != 0 && viewType != 2){
            if(viewType == 4){
                pasteInslideSort( model,clipItem, sropate);
            }
        }else{
            pasteInSlide( model,clipItem, viewType, tarPaste, sropate);
        }
    }

    /**
     * Pastes fountain content into the slide.
     * @param model
     * @param clipItem
     * @param undoName
     * @param pstyle
     */
	public ShapeObject[] pasteASFT(Presentation model,ClipItem clipItem,String undoName,int pstyle) {

		boolean oldforce = ShapeHandleUtil.forceLayoutMode;
        ShapeHandleUtil.forceLayoutMode = true;
        PresentationMediator mediator = model.getMediator();
        mediator.stopAll();
		DoorsSheet dsheet = model.getAuxSheet();
		ECompoundEdit ed = new ECompoundEdit();
		ArrayList<ShapeObject> buf = new ArrayList<ShapeObject>();
		ShapeObject so = PasteLinkHelper.createPastedTextBox(model, clipItem, pstyle);
		UndoEdit2 crt = mediator.addObjectsWithUndo(new ShapeObject[] {so}, false);
		if(ispasteAsHyperlink){
			 TextObject textObject=(TextObject) so.getDataByPointer();
	       	  SimpleTextView pg = textObject.getEWord();
	       	  Document2 document = pg.getDocument();
	       	  ComposeElement range = textObject.getRange();

	       	  PasteLinkHelper.applyClipHyperLink(clipItem, pg, range.getStartOffset(document),range.getEndOffset(document));
		}
		ed.addEdit(crt);
		mediator.deSelectAll(false);
		buf.add(so);
		PasteLinkHelper.deselectAll(model);
		ArrayList alist = new ArrayList();
        ArrayList blist = new ArrayList();
		if(WPinfoInFT != null) {
			for(int i = 0; i < WPinfoInFT.length; i++) {
				ArrayList srcList = new ArrayList();
				ShapeObject[] sos1 = PasteLinkHelper.createTextObjectsFromAssistant(model, WPinfoInFT[i], srcList);
				if(sos1 != null) {
					 ShapeObject[] srcObjects = (ShapeObject[]) srcList.toArray(new ShapeObject[0]);
					ed.addEdit(mediator.insertObjectsWithUndo(sos1, false));
					UndoEdit2 undoEdit2 = dsheet.getParent().getLinkManager().copyLinks(
							clipItem, srcObjects, sos1, dsheet);
					ed.addEdit(undoEdit2);
					for(int m = 0; m < sos1.length; m++) {
						buf.add(sos1[m]);
						alist.add(sos1[m]);
						blist.add(srcObjects[m]);
					}
				}
				ShapeObject[] sos2 = PasteLinkHelper.createObjectsFromSolidRoots(model, WPinfoInFT[i]);
				if(sos2 != null) {
					ed.addEdit(mediator.insertObjectsWithUndo(sos2, false));
					for(int m = 0; m < sos2.length; m++) {
						buf.add(sos2[m]);
					}
				}
				if(ispasteAsHyperlink){
					PasteLinkHelper.setHyperLinksOnObjects(clipItem,sos1);
					PasteLinkHelper.setHyperLinksOnObjects(clipItem,sos2);
				}

				UndoEdit2 addEdit = PasteLinkHelper.createPasteUndoEdit(model,WPinfoInFT[i]);
				ed.addEdit(addEdit);
			}

		}
		// keeps the connections between the pasted shapes
		if(blist.size()>0){
			ShapeHandleUtil.rebindConnectors((ShapeObject[]) blist.toArray(new ShapeObject[0]),
					(ShapeObject[]) alist.toArray(new ShapeObject[0]));
			blist.clear();
			alist.clear();
		}
		WPinfoInFT = null;
		ed.end();
		if(buf.size()>0){
			ShapeObject[] sos = (ShapeObject[]) buf.toArray(new ShapeObject[0]);
	        EditHandler view = model.getMediator().getView();
	        for(int i = 0; i < sos.length; i++) {
	            sos[i].setSelected(view, true);
	            sos[i].setShapeChanged(0);
	        }
	        PasteLinkHelper.refreshTextObjects(sos, mediator);
	        ShapeHandleUtil.forceLayoutMode = oldforce;
			model.fireUndoableEditUpdate(ed, undoName);
			 buf.clear();
			return sos;

		}else{
			ShapeHandleUtil.forceLayoutMode = oldforce;
			return null;
		}

	}

	/**
	 * Pastes clipboard shapes.
	 * @param mediator
	 * @param clipItem
	 * @param model
	 */
	public void pasteAutoShape(PresentationMediator mediator,
    		ClipItem clipItem,Presentation model,int paste,int srcpaste) {

			PasteLinkHelper.deselectAll(model);
		if(srcpaste == 3) {
				pasteObjectAsImage(mediator,clipItem,model);
		}else {
			pasteAutoShapeAsObject( clipItem,model);
		}
    }

	public ShapeObject pasteFotmateTextAsAutoShape(Presentation model,ClipItem clipItem,int paste){
        PresentationMediator mediator=model.getMediator();
        ShapeObject solidObject = null;
        if(clipItem.getSourceObjectType() == 2) {
        	ClipItem item=((PGClipItemInfo) clipItem.getAssistant()).getNode(0).getTextContentClipItem();
        	if(item != null && item.getSourceObjectType() == 5) {
                 solidObject=PasteLinkHelper.createPastedTextBox(model, item, paste);
                 PasteLinkHelper.refreshTextObjects(new ShapeObject[]{solidObject}, model.getMediator());
                return solidObject;
        	}
        }
        solidObject=PasteLinkHelper.createTextBoxObject(model, mediator);
    	emo.wp.pastelink.PasteLinkHelper.setLastTextBox(solidObject);
        TextObject obj = (TextObject) solidObject.getDataByPointer();
        SimpleTextView pg = obj.getEWord();
        Document2 doc = pg.getDocument();
        long startindex = obj.getRange().getStartOffset(doc);
        if(clipItem.getSourceObjectType() == 1 || clipItem.getSourceObjectType() == 0) {
            ((WPDocument)doc).pasteInPGTextOjbect(startindex,clipItem);
            PasteLinkHelper.trimTrailingNewline(obj.getRange(), doc);
        }else if(clipItem.getSourceObjectType() == 2){
        	ClipItem item=((PGClipItemInfo) clipItem.getAssistant()).getNode(0).getTextContentClipItem();
        	if(item != null && item.getSourceObjectType() == 1) {
        		 ((WPDocument)doc).pasteInPGTextOjbect(startindex, item);
        		replaceHeaderFooter(null, pg.getDocument(), startindex, obj.getRange().getEndOffset(doc),
        				model.getViewIndex()==0?model.getCurrentSlide():model.getViewIndex()==9?model.getCurNotePage():model.getCurMainMaster());
        		PasteLinkHelper.trimTrailingNewline(obj.getRange(), doc);
        	}
        }

        emo.wp.pastelink.PasteLinkHelper.setLastTextBox(null);
        if(solidObject!=null){
        	obj.dolayout();
        	ViewChange.recalcTextBox(solidObject, model.getMediator().getView(), 0);
        }
        return solidObject;
    }

	public void pasteFromSS(ClipItem clipItem, PresentationMediator mediator,
    		Presentation model,int paste,int srcpaste) {
            mediator.stopAll();
    	 	ContentHolder info = clipItem.getAssistant();
    	 	if(info.isType(0)) {
    	 		if(srcpaste == 3) {
    	 			pasteObjectAsImage(mediator, clipItem, model);
    	 		}else {
    	 		pasteAutoShape(mediator,clipItem,model,paste,srcpaste);
    	 		}
    	 	}else if(info.isType(1)){
    	 		pasteSSAsOneCell(clipItem, model,paste,srcpaste);
    	 	}else {
    	 		pasteSSAsRange(clipItem, model,paste,srcpaste);
    	 	}
    }

    public void pasteFromSSInEditing(SimpleTextView editer,ClipItem clipItem, PresentationMediator mediator,
    		Presentation model,int viewType,int paste,int srcpaste,boolean hasslide) {
    	ContentHolder info = clipItem.getAssistant();
    	if(viewType == 3){
    		if(!info.isType(0) && !info.isType(3)){
    			if(info.isType(1)){
    				Object obj = PasteLinkHelper.getCellValueFromClip(clipItem);
    				if(obj != null && !PasteLinkHelper.isPastableObject(obj)){
    					pasteTextInEditor(editer, model, clipItem, paste, srcpaste);
    					return;
    				}
    			}else if(paste == 2 || paste == 0 || srcpaste == 0){
    				pasteUnformatInEdit(editer, model, clipItem, 2);
    				return;
    			}
    		}
    		AwManager.show("w10554");
    		return;
    	}
    	if(!info.isType(0) || !hasslide){
    		if(info.isType(1)){
    			if(paste == 2 || paste == 0 || srcpaste == 0){
    				pasteUnformatInEdit(editer, model, clipItem, paste);
    				return;
    			}
    			if(srcpaste != 4 && srcpaste != 9 && srcpaste != 15){
    				Object obj = PasteLinkHelper.getCellValueFromClip(clipItem);
    				if(obj == null){
    					return;
    				}
    				if(!PasteLinkHelper.isPastableObject(obj)){
    					pasteTextInEditor(editer, model, clipItem, paste, srcpaste);
    					return;
    				}
    			}else if(!hasslide){
    				AwManager.show("c10699");
    				return;
    			}
    		}else{
    			if(paste == 2 || srcpaste == 0){
    				pasteUnformatInEdit(editer, model, clipItem, paste);
    				return;
    			}
    			if(!hasslide){
    				AwManager.show("w10615");
    				return;
    			}
    		}
    	}
    	pasteFromSS(clipItem, mediator, model, paste, srcpaste);
    }

	/**
	 * Pastes word processor content into the slide.
	 * @param clipItem
	 * @param mediator
	 * @param model
	 */
	public void pasteFromWP(ClipItem clipItem, PresentationMediator mediator,
    		Presentation model,int tarPaste,int checkcontent) {
		if(checkcontent == 3) {
			pasteObjectAsImage(mediator, clipItem, model);
			return;
		}
		if(checkcontent == 0 && !ClipStyleUtil.hasNonTrivialContent(clipItem)) {

			AwManager.show("w10554");
			return ;
		}
		if((checkcontent==-1&&tarPaste==-1)||checkcontent ==1||checkcontent==4||tarPaste ==0||tarPaste ==1){
			if(!PasteLinkHelper.canPasteWP(clipItem, model)){
				AwManager.show("e10429");
				return;
			}
		}
		model.setCollectAddObj(true);
 	 	DoorsSheet dstSheet = model.getAuxSheet();
 	 	ArrayList shapeObjects = new ArrayList<>();
 	 	ECompoundEdit cEdit = new ECompoundEdit();
 	 	ArrayList  sourceShapes=new ArrayList<>();
 	 	ArrayList  destShapes=new ArrayList<>();
 	 	ContentHolder[] textObjectNodes = clipItem.getTextObjectNodes();
 	 	int[][][] sourceRoots = clipItem.getRoots();
 	 	int rootCount = sourceRoots.length;
 	 	model.getPresentationView().getOutlinePane().initActiveCompoundEdit();

 	 	boolean copyautoshape = clipItem.isCopyAutoShape();
 	 	boolean hasAutoShape = false;
 	 	for (int i = 0; i < rootCount; i++) {
 	 		int[][] roots = sourceRoots[i];
 	 		if (roots != null && roots.length != 0) {
 	 			for (int j = 0; j < roots.length; j++) {
 	 				if (roots[j][1] == 1769472) {
 	 					hasAutoShape = true;
 	 					break;
 	 				}
 	 			}
 	 		}
 	 	}
 	 	if (copyautoshape && !hasAutoShape) {
 	 		copyautoshape = false;
 	 	}
 	 	boolean linkStrung = false;
 	 	boolean istable = false;
 	 	boolean hasText = false;
 	 	int key = 0;
 	 	for (int i = 0; i < rootCount; i++) {
 	 		int[][] roots = sourceRoots[i];
 	 		if (roots == null || roots.length == 0) {
 	 			continue;
 	 		}
 	 		for (int j = 0; j < roots.length; j++) {
 	 			int[] source = roots[j];
 	 			int row = source[3];
 	 			int col = source[4];
 	 			DoorsSheet sourceSheet = clipItem.getDataBinder().getDoorsSheet(source[2]);
 	 			if (source[1] == 1769472) {
 	 				if (tarPaste != 2 && checkcontent != 0) {
 	 					ShapeObject so = (ShapeObject) sourceSheet.getAuxSheet().getCellObject(row, col);
 	 					int modify = AttrUtil.copyCellObject(sourceSheet.getAuxSheet(), row, col, dstSheet, 49, -1, 536870912);
 	 					ShapeObject des = (ShapeObject) dstSheet.getCellObject(49, modify);
 	 					des.setColumnNumber(modify);
 	 					key = PasteLinkHelper.pasteObjectContent(model, des, so, textObjectNodes, key);
 	 					sourceShapes.add(so);
 	 					destShapes.add(des);
 	 					shapeObjects.add(des);
 	 					pasteChartImage(des, so, clipItem);
 	 				}
 	 			} else if (source[1] == 4259840) {
 	 				Object objml = ElementUtil.getObject(sourceSheet, row, col);
 	 				if (objml instanceof ParagraphElement) {
 	 					AbstractDoorsObject ele = (ParagraphElement) objml;
 	 					short[] items = sourceSheet.getParent().getSharedAttrLib()
 	 					        .attrs(268435469, ele.getSharedAttrIndex());
 	 					if (ShortTableSearch.findValue(items, -311) == -48) {
 	 						int index = ShortTableSearch.findValue(items, -48);
 	 						if (index >= 0) {
 	 							int dstId = AttrUtil.copyCellObject(sourceSheet.getAuxSheet(), 91, index, dstSheet, 91, -1, 536870912);
 	 							DoorsAttribute cell = (DoorsAttribute) dstSheet.getCellObject(91, dstId);
 	 							if (dstId >= 0) {
 	 								dstSheet.modifyCellObject(91, dstId, null);
 	 							}
 	 							SheetTableView tableView = (SheetTableView) cell;
 	 							if (tableView != null) {
 	 								ShapeObject solidObject = mediator.getSolidObject(tableView);
 	 								solidObject.setFillAttLib(solidObject.getFillInfo()
 	 								        .setVisible(solidObject.getShareAttLib(), solidObject.getFillAttRow(),
 	 								        solidObject.getFillAttLib(), false));
 	 								solidObject.setLineOtherLib(solidObject.getLineInfo()
 	 								        .setVisible(solidObject.getShareAttLib(), solidObject.getFillAttRow(),
 	 								        solidObject.getLineOtherLib(), false));
 	 								solidObject.setBounds((model.getScreenSize().width - 500) / 2,
 	 								        (model.getScreenSize().height - 200) / 2, 500.0F, 200.0F);
 	 								solidObject.setColumnNumber(dstSheet.setCellObject(49, solidObject));
 	 								shapeObjects.add(solidObject);
 	 								istable = true;
 	 								continue;
 	 							}
 	 						}
 	 					}
 	 					istable = false;
 	 				}
 	 			} else if (source[1] == 4325376 && !copyautoshape) {
 	 				Object objml = ElementUtil.getObject(sourceSheet, row, col);
 	 				if (objml instanceof Text) {
 	 					Text textlink = (Text) objml;
 	 					int index = ShortTableSearch.findValue(textlink.getOthers(), 16370);
 	 					linkStrung = index > 0 && sourceSheet.getAuxSheet().getCellObject(86, index) instanceof LinkRangeModel;
 	 					if (linkStrung) {
 	 						cEdit.addEdit(PasteLinkHelper.createTextLinkEdit(sourceSheet, mediator, dstSheet, textlink));
 	 					} else {
 	 						char[] chars = textlink.getText().toCharArray();
 	 						// a lone field character does not count as text
 	 						boolean isField = PgTextUtils.isSeparatorChar(chars[0]) && istable || chars[0] == '\u0005'
 	 						        || chars[0] == '\u0006' || chars[0] == '\b';
 	 						if (chars.length != 1 || !isField) {
 	 							hasText = true;
 	 						}
 	 					}
 	 				}
 	 			}
 	 		}
 	 	}

 	if(linkStrung&&!hasText) {
 		int viewType = model.getPresentationView().getCurrentFocusView();
 		if(viewType == 5 || viewType== 7||viewType== 8||viewType== 6) {
 			AwManager.show("w10617");
 			model.setCollectAddObj(false);
 			return;
 		}
 	}
 	if(tarPaste!=-1&&hasText) {
     	shapeObjects = tarPaste==2 ? new ArrayList<>() : shapeObjects;
     	ShapeObject solidObject = null;
     	if(tarPaste==1){
     		solidObject=pasteFotmateTextAsAutoShape(model, clipItem, tarPaste);
         }else{
     		solidObject=pasteStringInAutoShape(clipItem, mediator, model,tarPaste);
         }
         if(solidObject!=null){
 			solidObject.setColumnNumber(dstSheet.setCellObject(49, solidObject));
        	PasteLinkHelper.applyDefaultFillAndLine(model, solidObject);
 			shapeObjects.add(solidObject);
        }
	}else if(checkcontent == 0  &&hasText){
		 ShapeObject  solidObject=pasteStringInAutoShape(clipItem, mediator, model,tarPaste);
         if(solidObject!=null){
			solidObject.setColumnNumber(dstSheet.setCellObject(49, solidObject));
        	PasteLinkHelper.applyDefaultFillAndLine(model, solidObject);
			shapeObjects.add(solidObject);
         }
	}else if(hasText){
	     	ShapeObject solidObject =  PasteLinkHelper.createTextBoxObject(model, mediator);
			solidObject.setColumnNumber(dstSheet.setCellObject(49, solidObject));
        	PasteLinkHelper.applyDefaultFillAndLine(model, solidObject);
	        TextObject obj = (TextObject) solidObject.getDataByPointer();
	        ComposeElement range = obj.getRange();
	        SimpleTextView pg = obj.getEWord();
	        WPDocument doc2 = (WPDocument) pg.getDocument();
	        emo.wp.pastelink.PasteLinkHelper.setLastTextBox(solidObject);
	        doc2.pasteInPGTextOjbect(range.getStartOffset(doc2),clipItem);
	        emo.wp.pastelink.PasteLinkHelper.setLastTextBox(null);
	        PasteLinkHelper.refreshObjectLayout(obj);
	        if(ispasteAsHyperlink){
	        	PasteLinkHelper.applyHyperLinkToRange(PasteLinkHelper.createHyperLink(model, clipItem), pg,
	        	        range.getStartOffset(doc2),range.getEndOffset(doc2));
	        }
			shapeObjects.add(solidObject);
		}
 	 	int sizeSO =shapeObjects.size();
 	 	if(sizeSO>0){
 	 		ShapeObject[] sos = new ShapeObject[sizeSO];
 	 		for(int i=0;i<sizeSO;i++){
 	 			sos[i] = (ShapeObject)shapeObjects.get(i);
 	 			sos[i].clearOrganizeInfo();
 	 		}
 	 		int sourceSO=sourceShapes.size();
 	 		ShapeObject[]srcSOs =new ShapeObject[sourceSO];
 	 		ShapeObject[]desSOs =new ShapeObject[sourceSO];
 	 		for(int i=0;i<sourceSO;i++){
 	 			srcSOs[i]=(ShapeObject)sourceShapes.get(i);
 	 			desSOs[i]=(ShapeObject)destShapes.get(i);
 	 		}
 	 		mediator.stopAll();
 	 		PasteLinkHelper.deselectAll(model);
            ShapeHandleUtil.rebindConnectors(srcSOs, desSOs);
            cEdit.addEdit(PasteLinkHelper.selectAndNotifyObjects(sos, model, true));
            UndoEdit2 crt = dstSheet.getParent().getLinkManager().copyLinks(
			clipItem, srcSOs, desSOs, dstSheet);
            SolidLinkUtil.copyLinkStructure(srcSOs, desSOs);
            cEdit.addEdit(crt);
            cEdit.addEdit(PasteLinkUtils.createGroupLinkEdit(ShapeHelper.expandObjects(sos)));
            if(ispasteAsHyperlink){
            	PasteLinkHelper.setHyperLinksOnObjects(clipItem,desSOs);
            }
            PasteLinkHelper.convertImagesToPictures(model,sos);
            ShapeObject [] afterformat=model.getObjContain().toArray(new ShapeObject[0]);
            PasteLinkHelper.stackObjectsOffset(desSOs, 0);
            PasteLinkHelper.placeObjectsAvoidingSlide(afterformat,model);
            ApplyAttrToShape.fireSolidAttrChangeEvent(afterformat);
 	 	}else{
 	 		ShapeObject[] afterformat=model.getObjContain().toArray(new ShapeObject[0]);
 	 		if(afterformat!=null&&afterformat.length>0){
 	 			PasteLinkHelper.placeObjectsAvoidingSlide(afterformat, model);
 	 			ApplyAttrToShape.fireSolidAttrChangeEvent(afterformat);
 	 		}
 	 	}
 	 	model.setCollectAddObj(false);
 	 	cEdit.end();
 	 	if(!cEdit.isEmpty())
 	 		model.fireUndoableEditUpdate(cEdit, undoString);

	}

	/**
	 * Pastes word processor content while text is being edited.
	 *
	 * @param editer
	 * @param clipItem
	 * @param mediator
	 * @param pdmodel
	 * @param tarPaste
	 * @param checkcontent
	 * @param hasslide
	 */
	public void pasteFromWPInEditing(SimpleTextView editer,ClipItem clipItem,PresentationMediator mediator,Presentation pdmodel,int tarPaste,int checkcontent,boolean hasslide) {

 	 	if(ClipStyleUtil.hasNonTrivialContent(clipItem)){
	 	 		if(tarPaste!=-1||checkcontent==0){
	 	 			pasteTextInEditor(editer, pdmodel, clipItem, tarPaste, checkcontent);
					return;
	 	 		}
	 	 		if(checkcontent != 3 || !hasslide) {
	 	 			PasteLinkHelper.pasteClipIntoEditor(editer, pdmodel, clipItem, null, ispasteAsHyperlink, undoString);
	 	 			return;
	 	 		}
	 	}else{
	 		if(!hasslide){
				AwManager.show("w10615");
				return;
			}
	 	}
 	 	pasteFromWP(clipItem,mediator, pdmodel, tarPaste,checkcontent);
    }

public void pasteObjectAsImage(PresentationMediator mediator,
        ClipItem clipItem,Presentation model) {
	 ECompoundEdit cEdit = null;

		if(clipItem != null && clipItem.getData("Image") instanceof ArrayList) {
			mediator.stopAll();
			cEdit = new ECompoundEdit();
			List fileuril = (List) clipItem.getData("Image");
			if(fileuril == null || fileuril.size() <= 0) {
				 return ;
			}
			List<ShapeObject> sos = new ArrayList<ShapeObject>();
			for(int i = 0; i < fileuril.size(); i++) {
				String imgPath = ClipboardUtils.getPathFromUri(MainApp.getInstance().getContext(), (Uri) fileuril.get(i));
				ShapeObject ds = createSOAsImage(model, imgPath);
				if(ds == null) return;
				model.getMediator().select(ds, true, false);
				sos.add(ds);
			}
			ShapeObject[] ds = new ShapeObject[sos.size()];
			sos.toArray(ds);
			PasteLinkHelper.placeObjectsAvoidingSlide(ds, model);
			UndoEdit2 cn = PasteLinkHelper.selectAndNotifyObjects(ds, model, false);
			ApplyAttrToShape.fireSolidAttrChangeEvent(ds);
			cEdit.addEdit(cn);
		}else {
			mediator.stopAll();
			cEdit = new ECompoundEdit();
        	ShapeObject ds = createSOAsImage(model, clipItem);

        	if(ds == null) return;
        	model.getMediator().select(ds, true, false);
			ShapeObject[] s = new ShapeObject[] {ds};
			PasteLinkHelper.placeObjectsAvoidingSlide(s, model);
			UndoEdit2 cn = PasteLinkHelper.selectAndNotifyObjects(s, model, false);
			ApplyAttrToShape.fireSolidAttrChangeEvent(s);
			cEdit.addEdit(cn);
		}
		cEdit.end();
		model.getMediator().fireUndoableEditUpdate(cEdit,undoString);
    }

/**
 * Pastes copied outline text as a text box.
 *
 * @param mediator
 * @param clipItem
 * @param pgInfo
 * @param model
 * @param paste
 */
	public void pasteOutlineTextASAutoShape(PresentationMediator mediator,
    		ClipItem clipItem, PGClipItemInfo pgInfo,Presentation model,int paste,int srcPaste){
		int slideCount = clipItem.getRoots()[0].length;
        ShapeObject des =PasteLinkHelper.createTextBoxObject(model, mediator);
        ECompoundEdit cEdit = new ECompoundEdit();
        TextObject obj = (TextObject) des.getDataByPointer();
        SimpleTextView pg = obj.getEWord();
        Document2 doc = pg.getDocument();
        ComposeElement range = obj.getRange();
        long startindex = range.getStartOffset(doc);
        if(srcPaste == 0||paste==2||paste==1){
        	 String str  =PasteLinkHelper.getNonEmptyString(clipItem);
        	 if(str instanceof String){
        		 	doc.insertString(startindex, str, null);
                }
        }else{
        	emo.wp.pastelink.PasteLinkHelper.setLastTextBox(des);
        	for(int i = 0; i < slideCount; i++) {
	        	 PGClipItemInfo.CopyObjectNode contentForSlide = pgInfo.getNode(i);
        	 ContentHolder titleHolder = contentForSlide.getTitleClipItemInfo();
        	 if(titleHolder != null) {
        	 doc.paste(startindex, titleHolder);
            }
        	 ContentHolder bodyHolder1 = contentForSlide.getBody1ClipItemInfo();
        	 if(bodyHolder1 != null) {
        		 doc.paste(range.getEndOffset(doc) - 1, bodyHolder1);
        	 }
        	 ContentHolder bodyHolder2 = contentForSlide.getBody2ClipItemInfo();
        	 if(bodyHolder2 != null) {
        		 doc.paste(range.getEndOffset(doc) - 1, bodyHolder2);
        	 }
        	long l2 = range.getEndOffset(doc);
        	replaceHeaderFooter(null, pg.getDocument(), startindex, l2,model.getViewIndex()==0?model.getCurrentSlide():model.getViewIndex()==9?model.getCurNotePage():model.getCurMainMaster());
			startindex = range.getEndOffset(doc) - 1;
        }
        emo.wp.pastelink.PasteLinkHelper.setLastTextBox(null);
        }
        PasteLinkHelper.refreshObjectLayout(obj);
        PasteLinkHelper.deselectAll(model);
        ShapeObject[] sos = new ShapeObject[] {des};
        UndoEdit2 edit = PasteLinkHelper.selectAndNotifyObjects(sos, model, false);
        PasteLinkUtils.createGroupLinkEdit(sos);
        ApplyAttrToShape.fireSolidAttrChangeEvent(sos);
        cEdit.addEdit(edit);
        cEdit.end();
        model.fireUndoableEditUpdate(cEdit, undoString);
	}

	public PCommentEdit pastePCommentforSlide(Slide slide,PGClipItemInfo.CopyObjectNode childnode,DoorsSheet source){
		int[] ids= childnode.getCommendIds();
		if(ids == null || ids.length == 0) {
			return null;
		}

		Presentation parent = slide.getParent();
		CommentManager cHandler = parent.getCommentHandler(true);
		DoorsSheet dsheet= parent.getMainSheet();
		int tableId = cHandler.getTableId();
		int count = ids.length;
		int maxInSlideIndex = -1;
		boolean assertComment = false;
		int oid = -1;
		int index = dsheet.getColumnCount(tableId);
		int sid=slide.getID();
		Hashtable<Integer, Integer> index2ColMap = new Hashtable<Integer, Integer>();
		int iSIdx = -1;
		List<Integer> firstComment = new ArrayList<Integer>();
		for(int i = 0; i < count; i++) {
			PComment cmt = (PComment) source.getCellObjectForFC(tableId, ids[i]);
			if(cmt == null) continue;
			iSIdx++;
			PComment tattr = (PComment) cmt.clone(source, tableId, dsheet, tableId, 536870912);
			dsheet.setCellObjectForFC(tableId, index, tattr);
			tattr.setSlideId(sid);
			tattr.setCol(index);
			tattr.setSheet(dsheet);
	        tattr.setInSlideIndex(iSIdx);
	        tattr.setIndex(cHandler.nextAuthorIndex(tattr.getAuthor()));
	        tattr. updateShowTip();
	        maxInSlideIndex = Math.max(maxInSlideIndex, iSIdx);
	        index2ColMap.put(tattr.getInSlideIndex(), index);
	        if(oid != -1 && tattr.getParentId() != -1) {
	        	tattr.setParentId(oid);
	        } else {
	        	tattr.setParentId(-1);
	        	firstComment.add(index);
	        	oid = index;
	        }
	        ++index;
	        assertComment = true;
		}
		if(!assertComment)
			return null;
		cHandler.restoreSlideComments(sid, index2ColMap,firstComment, maxInSlideIndex);
		PCommentEdit pCommentEdit = new PCommentEdit(parent, -1,sid,null,null,-1,index2ColMap,firstComment,maxInSlideIndex,true);
		return pCommentEdit;
	}

    public int pasteSlide(PresentationMediator mediator, ClipItem clipItem, int index, Presentation model, boolean isAfter) {
        return pasteSlide(mediator, clipItem, index, model, isAfter, new ECompoundEdit(), null, 0);
    }

    public int pasteSlide(PresentationMediator mediator, ClipItem clipItem, int index, Presentation model, boolean isAfter,
            ECompoundEdit cEdit, ECompoundEdit outerEdit, int pasteType) {
        if (model.getSlideCount() <= 0) {
            index = -1;
        }
        mediator.deSelectAll();
        SheetContainer dataBinder = clipItem.getDataBinder();
        PGClipItemInfo info = (PGClipItemInfo) clipItem.getAssistant();
        DoorsSheet mainSheet = model.getMainSheet();
        DoorsSheet auxSheet = model.getAuxSheet();
        PresentationView pView = model.getPresentationView();
        int viewType = pView.getCurrentFocusView();
        if (model.getViewIndex() == 0 || viewType == 4) {
            pView.setMasterPaste(false);
            pView.setUpdatedSorterView(true);
        }
        int[][] roots = clipItem.getRoots()[0];
        int count = roots.length;
        int[] newIndexes = new int[count];
        WPDocument outlineDoc = (WPDocument) model.getOutlineDoc();
        long[] position = new long[2];
        if (index >= 0) {
            PgTextUtils.getSectionBounds(outlineDoc, index, position);
        }
        List<Slide2> slides = new ArrayList<>();
        int[][] idMap = new int[count][2];
        ArrayList commentEdits = new ArrayList<>();
        int current = index;
        try {
            setCollectAddObj(true);
            for (int i = 0; i < count; i++) {
                Slide baseSlide = current >= 0 ? model.getSlide(current) : null;
                int[] source = roots[i];
                if (source == null) {
                    continue;
                }
                int sid = source[2];
                int sr = source[3];
                int sc = source[4];
                PGClipItemInfo.CopyObjectNode node = info.getNode(i);
                DoorsSheet sourceSheet = dataBinder.getDoorsSheet(sid);
                BasicSlide sourceSlide = (Slide) sourceSheet.getDoorsUnit(sr, sc);
                int column = model.allocateSlideColumn();
                Slide slide = (Slide) AttrUtil.copyAttrUnit(sourceSheet, sr, sc, mainSheet, sr, column, 536870912);
                slide.setCol(column);
                slide.setSheet(mainSheet);
                slide.clearList();
                model.insertSlide(isAfter ? current + 1 : current, slide.getCol());
                idMap[i][0] = node.getOldSideID();
                idMap[i][1] = slide.getID();
                long titleLength;
                if (node.getTitleClipItemInfo() != null) {
                    titleLength = (Long) node.getTitleClipItemInfo().getContent(33);
                } else {
                    titleLength = 0L;
                }
                long body1Length;
                if (node.getBody1ClipItemInfo() != null) {
                    body1Length = (Long) node.getBody1ClipItemInfo().getContent(33);
                } else {
                    body1Length = 0L;
                }
                long body2Length;
                if (node.getBody2ClipItemInfo() != null) {
                    body2Length = (Long) node.getBody2ClipItemInfo().getContent(33);
                } else {
                    body2Length = 0L;
                }
                long textLength = titleLength + body1Length + body2Length
                        + dealSlide(current, sourceSheet, slide, node, model, i == 0 ? isAfter : true, position);
                if (i != 0 || isAfter) {
                    current++;
                }
                if (current < 0) {
                    current = 0;
                }
                newIndexes[i] = current;
                if (isAfter) {
                    position[0] = position[1];
                    position[1] += textLength;
                } else {
                    position[1] = position[0] + textLength;
                }
                configSlide(baseSlide, slide, model, position, pasteType);
                if (PgModelUtil.isSamePresentation(model, clipItem) && node.getOldMasterID() >= 0
                        && model.getMainMasterByID_2(node.getOldMasterID()) != null) {
                    slide.setMaster(model.getMainMasterByID_2(node.getOldMasterID()));
                }
                ShapeObject[] sourceObjects = sourceSlide.getObjects();
                ShapeObject[] dstObjects = slide.getObjects();
                // scales the shapes when the slide sizes differ
                if (clipItem.getSlideWidth() != 0 && clipItem.getSlideWidth() != model.getSlideWidth()) {
                    float scaleX = (float) model.getSlideWidth() / clipItem.getSlideWidth();
                    float scaleY = (float) model.getSlideHeight() / clipItem.getSlideHeight();
                    int dstCount = dstObjects.length;
                    for (int j = 0; j < dstCount; j++) {
                        dstObjects[j].setBounds(dstObjects[j].getX() * scaleX, dstObjects[j].getY() * scaleY,
                                dstObjects[j].getWidth() * scaleX, dstObjects[j].getHeight() * scaleY);
                    }
                }
                for (int j = 0; dstObjects != null && j < dstObjects.length; j++) {
                    pasteChartImage(dstObjects[j], sourceObjects[j], clipItem);
                }
                ShapeHandleUtil.rebindConnectors(sourceObjects, dstObjects);
                UndoEdit2 linkEdit = mainSheet.getParent().getLinkManager().copyLinks(clipItem, sourceObjects,
                        dstObjects, auxSheet);
                if (linkEdit != null) {
                    cEdit.addEdit(linkEdit);
                }
                PCommentEdit commentEdit = pastePCommentforSlide(slide, node, sourceSheet.getMainSheet());
                if (commentEdit != null) {
                    commentEdits.add(commentEdit);
                }
                pasteNotePage(slide, node, sourceSheet, mainSheet, clipItem);
                mediator.copySlideAnimations(sourceSlide, slide);
                slides.add(slide);
                isAfter = true;
            }
            changeHyperlinkAndActionInfoForPasteSlide(idMap, mainSheet);
        } finally {
            setCollectAddObj(false);
            slideMasterId = null;
        }
        PUtilities.instantSaveTextObject(outlineDoc.getAuxSheet());
        model.setCurrentSlideIndex(current);
        if (model.getViewIndex() == 0) {
            PUtilities.updateNote(model.getPresentationView().getNotePane(), model.getSlide(current).getNote());
        }
        if (viewType == 1) {
            model.setSelSlideIndex(new int[]{current});
        } else {
            model.setSelSlideIndex(newIndexes);
        }
        Slide[] pastedSlides = new Slide[count];
        for (int i = 0; i < count; i++) {
            pastedSlides[i] = model.getSlide(newIndexes[i]);
        }
        cEdit.insertEdit(new InsertSlideEdit(model, pastedSlides, index));
        if (commentEdits.size() > 0) {
            for (int i = 0; i < commentEdits.size(); i++) {
                cEdit.addEdit((UndoEdit2) commentEdits.get(i));
            }
        }
        outlineDoc.fireUndoableEditUpdate(new SetSlideDocUndoableEdit(model, newIndexes, false));
        outlineDoc.fireUndoableEditUpdate(new SetStateUndoableEdit(model, index, true));
        cEdit.end();
        if (pasteType == 0 && outerEdit == null) {
            model.fireUndoableEditUpdate(cEdit, undoString);
        } else if (outerEdit != null) {
            outerEdit.addEdit(cEdit);
            outerEdit.end();
            model.fireUndoableEditUpdate(outerEdit, SlideInsertStrings.pasteSlide);
        }
        ModelEvent event = new ModelEvent(model, 103);
        event.setOldIndex(current);
        event.setBasicSlideList(slides);
        model.fireModelChanged(event);
        SimpleTextView outlinePane = model.getPresentationView().getOutlinePane();
        if (model.getOutlineTabIndex() == 0) {
            outlinePane.startViewEvent();
        } else {
            PgModelUtil.refreshOutline(model.getPresentationView());
        }
        if (viewType == 1) {
            PgTextUtils.getSectionBounds(outlineDoc, current, position);
            SelectionHandler caret = outlinePane.getCaret();
            if (caret != null) {
                caret.moveCaret(outlineDoc.getAttributeStyleManager()
                        .isParaCollapse(outlineDoc.getParagraph(position[1] - 1L))
                        ? outlineDoc.getParagraph(position[0]).getEndOffset(outlineDoc) - 1L : position[1]);
                outlinePane.fireStatusEvent();
            }
        }
        return count;
    }

    public int pasteSlide(PresentationMediator mediator, ClipItem clipItem, Presentation model, boolean isAfter) {
        return pasteSlide(mediator, clipItem, model.getCurrentSlideIndex(), model, isAfter);
    }

    public void pasteSlideAsImage(PresentationMediator mediator, ClipItem clipItem, Presentation model) {
        PasteLinkHelper.deselectAll(model);
        pasteObjectAsImage(mediator, clipItem, model);
    }

    public void pasteSlideMaster(ClipItem clipItem, PresentationMediator mediator, Presentation model) {
        ECompoundEdit cEdit = new ECompoundEdit();
        MainMaster[] masters = pasteSlideMaster(clipItem, mediator, model, cEdit, false);
        cEdit.end();
        model.fireUndoableEditUpdate(cEdit, undoString);
        ModelEvent event = new ModelEvent(model, 108);
        event.setBasicSlides(masters);
        model.fireModelChanged(event);
    }

    public MainMaster[] pasteSlideMaster(ClipItem clipItem, PresentationMediator mediator, Presentation model,
            ECompoundEdit cEdit, boolean keepMasterIds) {
        mediator.deSelectAll(true);
        SheetContainer dataBinder = clipItem.getDataBinder();
        PGClipItemInfo info = (PGClipItemInfo) clipItem.getAssistant();
        DoorsSheet mainSheet = model.getMainSheet();
        DoorsSheet auxSheet = model.getAuxSheet();
        PresentationView pView = model.getPresentationView();
        if (pView != null) {
            int viewType = pView.getCurrentFocusView();
            if (viewType == 5 || viewType == 6) {
                pView.setMasterPaste(true);
                pView.setUpdatedSorterView(true);
            }
        }
        int[][] roots = clipItem.getRoots()[0];
        int count = roots.length;
        int curMainMasterIndex = model.getCurMainMasterIndex();
        int nextIndex = model.getCurMainMasterIndex() + 1;
        MainMaster curMainMaster = model.getCurMainMaster();
        int insertIndex = curMainMaster.isSlideMaster() && curMainMaster.getPairMaster() != null ? nextIndex + 1
                : nextIndex;
        MainMaster[] masters = new MainMaster[count];
        int[] masterIndexes = new int[count];
        if (keepMasterIds) {
            slideMasterId = new int[2][count];
        }
        for (int i = 0; i < count; i++) {
            int[] source = roots[i];
            if (source != null) {
                int sid = source[2];
                int sr = source[3];
                int sc = source[4];
                PGClipItemInfo.CopyObjectNode node = info.getNode(i);
                DoorsSheet sourceSheet = dataBinder.getDoorsSheet(sid);
                MainMaster sourceMaster = (MainMaster) sourceSheet.getDoorsUnit(sr, sc);
                int column = model.allocateMainMasterColumn();
                MainMaster master = (MainMaster) AttrUtil.copyAttrUnit(sourceSheet, sr, sc, mainSheet, sr, column,
                        536870912);
                if (master.isSlideMaster()) {
                    master.changeMasterName(PgModelUtil.uniqueMasterName(model, sourceMaster.getMasterName()));
                }
                int masterIndex = insertIndex + i;
                model.insertMainMaster(masterIndex, column);
                dealMaster(master, info, node, model);
                ShapeObject[] sourceObjects = sourceMaster.getObjects();
                ShapeObject[] dstObjects = master.getObjects();
                masters[i] = master;
                ShapeHandleUtil.rebindConnectors(sourceObjects, dstObjects);
                UndoEdit2 linkEdit = mainSheet.getParent().getLinkManager().copyLinks(clipItem, sourceObjects,
                        dstObjects, auxSheet);
                if (linkEdit != null) {
                    cEdit.addEdit(linkEdit);
                }
                masterIndexes[i] = masterIndex;
                model.setCurMainMasterIndex(masterIndex);
                mediator.copySlideAnimations(sourceMaster, master);
                PModelUtil.applyMaster(master);
                if (keepMasterIds) {
                    slideMasterId[0][i] = node.getOldMasterID();
                    slideMasterId[1][i] = master.getID();
                }
            }
        }
        if (count > 0) {
            model.setSelMasterIndex(masterIndexes);
        }
        cEdit.insertEdit(new InsertMasterEdit(model, masters, curMainMasterIndex, insertIndex));
        return masters;
    }

    public void pasteTextAsAutoShape(ClipItem clipItem, PresentationMediator mediator, Presentation model, int paste,
            int checkcontent) {
        model.getPresentationView().getUndoManager().initActiveEdit(new ECompoundEdit());
        ShapeObject solidObject;
        if (checkcontent != 0 && paste != 2 && paste != 0) {
            solidObject = pasteFotmateTextAsAutoShape(model, clipItem, paste);
        } else {
            solidObject = pasteStringInAutoShape(clipItem, mediator, model, paste);
        }
        if (solidObject == null) {
            return;
        }
        ECompoundEdit cEdit = new ECompoundEdit();
        PasteLinkHelper.deselectAll(model);
        if (ispasteAsHyperlink) {
            TextObject textObject = (TextObject) solidObject.getDataByPointer();
            SimpleTextView pg = textObject.getEWord();
            Document2 document = pg.getDocument();
            ComposeElement range = textObject.getRange();
            PasteLinkHelper.applyClipHyperLink(clipItem, pg, range.getStartOffset(document), range.getEndOffset(document));
        }
        ShapeObject[] sos = {solidObject};
        PasteLinkHelper.placeObjectsAvoidingSlide(sos, model);
        UndoEdit2 edit = PasteLinkHelper.selectAndNotifyObjects(sos, model, false);
        UndoEdit2 linkEdit = PasteLinkUtils.createGroupLinkEdit(sos);
        ApplyAttrToShape.fireSolidAttrChangeEvent(sos);
        cEdit.addEdit(edit);
        if (linkEdit != null) {
            cEdit.addEdit(linkEdit);
        }
        cEdit.end();
        model.fireUndoableEditUpdate(cEdit, undoString);
    }

    public void pasteTextInEditor(SimpleTextView editer, Presentation model, ClipItem clipItem, int paste,
            int checkcontent) {
        if (checkcontent != -1) {
            if (checkcontent != 0) {
                editer.initActiveCompoundEdit();
                PasteLinkHelper.ensureSlideExists(model);
                if (checkcontent == 1 && emo.wp.pastelink.PasteLinkHelper.checkPasteLink(editer, clipItem,
                        editer.getSelectionStart(), editer.getSelectionEnd())) {
                    return;
                }
                long start = editer.getSelectionStart();
                WPClipManager.INSTANCE.pasteWithOption(editer, clipItem, null, checkcontent);
                if (clipItem.getSourceApplicationType() == 2) {
                    replaceHeaderFooter(editer, editer.getDocument(), start, editer.getCaret().getDotOffset(),
                            model.getViewIndex() == 0 ? model.getCurrentSlide()
                            : model.getViewIndex() == 9 ? model.getCurNotePage() : model.getCurMainMaster());
                }
                editer.getActionManager().actionEnd(editer, 15);
                PasteLinkHelper.fireNoteUndoIfNeeded(model);
                editer.fireUndoableEditUpdate(undoString);
                return;
            }
        } else {
            if (paste == 0) {
                barPasteGoal(editer, clipItem, model);
                return;
            }
            if (paste == 1) {
                barPasteFountain(editer, model, clipItem);
                return;
            }
            if (paste != 2) {
                PasteLinkHelper.pasteClipIntoEditor(editer, model, clipItem, null, ispasteAsHyperlink, undoString);
                return;
            }
        }
        pasteUnformatInEdit(editer, model, clipItem, paste);
    }

    @Override
    public long pastelinkString(SimpleTextView editer, long offset, ClipItem clipItem) {
        return pastelinkString(editer, offset, getpasteString(editer.getDocument(), offset, clipItem));
    }

    @Override
    public long pastelinkString(SimpleTextView editer, long offset, String str) {
        Document2 document = editer.getDocument();
        if (str == null || str.length() == 0) {
            str = " ";
        }
        Presentation model = (Presentation) PGRenderUtils.getPresentationFromSheet(document);
        long len = 0L;
        if (model == null) {
            return 0L;
        }
        stopCommentEdit(model);
        int viewType = model.getPresentationView() != null ? model.getPresentationView().getCurrentFocusView() : -1;
        String linkString = PasteLinkHelper.normalizeStringBreaks(str, document, offset);
        document.insertString(offset, linkString, null);
        if (viewType == 3) {
            model.getCurrentSlide().setDefaultNote(false);
        }
        return linkString != null ? linkString.length() : len;
    }

    @Override
    public long pastelinkText(SimpleTextView editer, long start, long end, ClipItem clipItem, boolean replace) {
        Document2 document = editer.getDocument();
        Presentation model = (Presentation) PGRenderUtils.getPresentationFromSheet(document);
        long len = 0L;
        if (model == null) {
            return 0L;
        }
        stopCommentEdit(model);
        int viewType = model.getPresentationView().getCurrentFocusView();
        int srcType = clipItem.getSourceObjectType();
        PModelUtil.isPastelink = true;
        if (replace && end > start) {
            document.remove(start, end - start);
        }
        if (srcType == 2) {
            PGClipItemInfo info = (PGClipItemInfo) clipItem.getAssistant();
            if (info.getInfoType() == 1) {
                ClipItem textItem = info.getNode(0).getTextContentClipItem();
                PasteLinkHelper.ensureSlideExists(model);
                PasteLinkHelper.fireNoteUndoIfNeeded(model);
                WPClipManager.INSTANCE.paste(editer, textItem, new long[]{start, start});
                if (PModelUtil.isEditingEword(document)) {
                    editer.getActionManager().actionEnd(editer, 15);
                } else {
                    editer.startViewEvent();
                }
                len = (Long) textItem.getAssistant().getContent(33);
            }
        } else if (srcType == 1) {
            PasteLinkHelper.ensureSlideExists(model);
            PasteLinkHelper.fireNoteUndoIfNeeded(model);
            int mark = document.getPM2().addPosition(start, true);
            WPClipManager.INSTANCE.paste(editer, clipItem, new long[]{start, start});
            if (PModelUtil.isEditingEword(document)) {
                editer.getActionManager().actionEnd(editer, 15);
            } else {
                editer.startViewEvent();
            }
            len = document.getPM2().getPosition(mark) - start;
            document.getPM2().removePosition(mark);
        } else if (srcType == 0) {
            ContentHolder info = clipItem.getAssistant();
            if (!info.isType(0) && info.isType(1)) {
                Object obj = PasteLinkHelper.getCellValueFromClip(clipItem);
                if (obj != null && !PasteLinkHelper.isPastableObject(obj)) {
                    int mark = document.getPM2().addPosition(start, true);
                    WPClipManager.INSTANCE.paste(editer, clipItem, new long[]{start, start});
                    PModelUtil.isPastelink = false;
                    long markOffset = document.getPM2().getPosition(mark);
                    document.getPM2().removePosition(mark);
                    return markOffset - start;
                }
            }
        }
        PModelUtil.isPastelink = false;
        if (viewType == 3) {
            model.getCurrentSlide().setDefaultNote(false);
        }
        return len;
    }

    @Override
    public void setCollectObj(Object obj) {
        ArrayList objcontain = this.objcontain;
        if (objcontain != null) {
            objcontain.add(obj);
        }
    }

    public void setIspasteAsHyperlink(boolean ispasteAsHyperlink) {
        this.ispasteAsHyperlink = ispasteAsHyperlink;
    }

    public void setUndoString(String undoString) {
        this.undoString = undoString;
    }

    public void setisMasterholder(int holdtype, TextObject text, boolean isMaster) {
        if (holdtype == 1 || holdtype == 2 || holdtype == 3 || holdtype == 10 || holdtype == 6 || holdtype == 8
                || holdtype == 9 || holdtype == 7) {
            Document2 document = text.getEWord().getDocument();
            ComposeElement range = text.getRange();
            STAttrStyleManager sm = document.getAttributeStyleManager();
            ESimpleAttributeSet set = new ESimpleAttributeSet();
            sm.setisMaster(set, isMaster);
            range.setAttrsID(sm.addAttrToElement(range, null, set), document);
            sm.resetAttrMemory();
        }
    }

    public void translateFocus(Presentation model) {
        PresentationView pView = model.getPresentationView();
        int viewType = pView.getCurrentFocusView();
        if (viewType != 1 && viewType != 0) {
            if (viewType == 6) {
                pView.checkFocusView(5, true);
            }
        } else {
            pView.checkFocusView(2, true);
            PUtilities.changeSlideNo(model, model.getCurrentSlideIndex());
        }
    }
}
