package emo.pg.ptext;

import doc.model.api.AttributeSet2;
import doc.model.api.Document2;
import doc.model.api.Element2;
import layout.view.LayoutView;
import app.editor.EditHandler;
import app.editor.ShapeEditor;
import app.editor.ShapeObject;
import app.slide.strings.HeaderFooterStrings;
import app.layout.PageContainerView;
import app.layout.SimpleRootView;
import emo.commonkit.TextAttrUtil;
import emo.commonobj.CustomShowList;
import emo.commonpg.PGRenderUtils;
import emo.commonpg.PgTextUtils;
import emo.commonpg.ViewChange;
import emo.doors.DoorsSheet;
import emo.doors.SharedAttrLib;
import emo.doors.undo.ECompoundEdit;
import emo.simpletext.model.undo.UndoEdit2;
import emo.interfaces.pg.SlideEditorHost;
import emo.interfaces.pg.event.ModelEvent;
import emo.pg.model.PgModelUtil;
import emo.pg.model.Presentation;
import emo.pg.model.slide.BasicSlide;
import emo.pg.model.slide.MainMaster;
import emo.pg.model.slide.Slide;
import emo.pg.undo.InsertSlideEdit;
import emo.pg.view.PresentationView;
import emo.resource.object.slide.GeneralConstantsObj;
import emo.simpletext.control.SimpleTextView;
import emo.simpletext.control.TextControl;
import emo.simpletext.model.ComposeElement;
import emo.simpletext.model.ESimpleAttributeSet;
import emo.simpletext.model.ElementFactory;
import emo.simpletext.model.ElementUtil;
import emo.simpletext.model.STAttrStyleManager;
import emo.system.link.pastelink.PasteLinkUtils;
import emo.wp.control.TextObject;
import emo.wp.model.WPDocument;
import emo.wp.model.WPStyleManager;
import emo.wp.pastelink.TextPasteLink;

public final class PModelUtil {
    public static final ShapeObject getPreviewTitle(ShapeObject shape, MainMaster master) {
        Document2 document2 = TextControl.getInstance().getTextEditor(master.getSheet(), 14).getDocument();
        Presentation presentation = (Presentation)PGRenderUtils.getPresentationFromSheet(document2);
        ComposeElement composeElement = PModelUtil.allocateRange(document2, 1);
        int n = composeElement.getStartParaRow(document2);
        PModelUtil.setSFColorSchemeIndex(composeElement, master.getColorSchemeColumn(), document2);
        ESimpleAttributeSet eSimpleAttributeSet = new ESimpleAttributeSet();
        ((WPStyleManager)document2.getAttributeStyleManager()).setBasedStyle(eSimpleAttributeSet, presentation.getPStyle().getStyleIndex("SLIDE" + String.valueOf(0), master));
        Element2 p = ElementFactory.createParagraph(document2, eSimpleAttributeSet, 0L, 1L);
        ElementUtil.putElement(document2, document2.getAuxSheet(), n, 0, p);
        // The preview text goes in column 1 of the row whose column 0 holds the paragraph element.
        p = ElementFactory.createLeaf(document2, null, GeneralConstantsObj.TEMPLATE_PREVIEW_TEXT[0].toCharArray());
        ElementUtil.putElement(document2, document2.getAuxSheet(), n, 1, p);
        composeElement.setDataByPointer(document2, document2.getAuxSheet());
        TextObject textObject = new TextObject(composeElement, null, presentation.getAuxSheet().getParent().getSharedAttrLib(), presentation.getAuxSheet(), 14);
        ShapeObject shapeObject = presentation.getMediator().getSolidObject(textObject);
        shapeObject.setIsMasterHolder(true);
        textObject.setSolidObject(shapeObject);
        shapeObject.setMasterAtt(master.getHolderLib1());
        // The preview takes the given shape's bounds. Without a shape, it falls back to the
        // default title area.
        if (shape != null) {
            float f = shape.getX();
            float f2 = shape.getY();
            float f3 = shape.getWidth();
            float f4 = shape.getHeight();
            shapeObject.setBounds(f, f2, f3, f4, presentation.getMediator());
        } else {
            float f = presentation.getSlideScreenSize().width;
            float f5 = presentation.getSlideScreenSize().height;
            // default title area as fractions of the slide size
            float f6 = 0.05f * f;
            // For a 960 by 540 slide, this gives x 48, y about 21.5, width about 864.4 and height
            // about 90.1, leaving about 47.6 on the right.
            float f7 = 0.039895013f * f5;
            float f8 = 0.9003937f * f;
            float f9 = 0.16692914f * f5;
            shapeObject.setBounds(f6, f7, f8, f9, presentation.getMediator());
        }
        return shapeObject;
    }

    public static ECompoundEdit getRemoveUndo(Presentation presentation, BasicSlide[] basicSlideArray) {
        ECompoundEdit compoundEdit = null;
        for (int i = 0; i < basicSlideArray.length; ++i) {
            // A null entry ends the scan, and later entries are not examined.
            if (basicSlideArray[i] == null) {
                return compoundEdit;
            }
            ShapeObject[] shapeObjectArray = basicSlideArray[i].getObjects();
            UndoEdit2 undoEdit = PasteLinkUtils.rebuildLinkEdit(presentation.getAuxSheet(), basicSlideArray[i].getID(), shapeObjectArray);
            if (undoEdit != null && !undoEdit.isEmpty()) {
                // The compound edit is created lazily, so null is returned when no slide yields a
                // non-empty edit.
                if (compoundEdit == null) {
                    compoundEdit = new ECompoundEdit();
                }
                compoundEdit.addEdit(undoEdit);
            }
            // Notes page links, note text links and custom shows apply only to model type 4, which
            // is cast to Slide.
            if (basicSlideArray[i].getModelType() != 4) continue;
            BasicSlide basicSlide = ((Slide)basicSlideArray[i]).getNotePage();
            if (basicSlide != null && (undoEdit = PasteLinkUtils.rebuildLinkEdit(presentation.getAuxSheet(), basicSlide.getID(), basicSlide.getObjects())) != null && !undoEdit.isEmpty()) {
                if (compoundEdit == null) {
                    compoundEdit = new ECompoundEdit();
                }
                compoundEdit.addEdit(undoEdit);
            }
            ComposeElement composeElement2 = basicSlideArray[i].getNote();
            Document2 document2 = PgTextUtils.getNotePaneOf(presentation).getDocument();
            TextPasteLink textPasteLink = (TextPasteLink)document2.getHandler(1);
            undoEdit = textPasteLink.deleteLinksInRange(composeElement2.getStartOffset(document2), composeElement2.getEndOffset(document2));
            if (undoEdit != null && !undoEdit.isEmpty()) {
                if (compoundEdit == null) {
                    compoundEdit = new ECompoundEdit();
                }
                compoundEdit.addEdit(undoEdit);
            }
            CustomShowList customShowList = presentation.getCustomList();
            // Without custom shows, only that last step is skipped for this slide.
            if (customShowList == null) continue;
            UndoEdit2 undoEdit3 = PgModelUtil.createCustomShowEdit(customShowList, basicSlideArray[i]);
            if (undoEdit3 != null && !undoEdit3.isEmpty()) {
                if (compoundEdit == null) {
                    compoundEdit = new ECompoundEdit();
                }
                compoundEdit.addEdit(undoEdit3);
            }
        }
        if (compoundEdit != null) {
            compoundEdit.end();
        }
        return compoundEdit;
    }

    public static int getSlideIndexForDrawIcon(Document2 document2, long n, LayoutView layoutView) {
        long l2;
        SlideEditorHost slideEditorHost = PGRenderUtils.getPresentationFromSheet(document2);
        long l3 = slideEditorHost.getEvtOffset();
        // Offset 0 always belongs to the first slide.
        if (n == 0L) {
            return 0;
        }
        // Offsets before the host's event offset reuse the slide index cached on the view, if one
        // has been set (non-negative).
        if (n < l3 && (l2 = ((PageContainerView)layoutView).getSlideIndex()) >= 0L) {
            return (int)l2;
        }
        // On a cache miss, the index is looked up and stored on the view. The event offset then
        // moves to the end of this view's element, so later offsets inside it hit the cache. The
        // view must be a PageContainerView.
        l2 = PgTextUtils.findOutlineIndex(document2, n, false);
        ((PageContainerView)layoutView).setSlideIndex((int)l2);
        slideEditorHost.setEvtOffset(layoutView.getElemEnd(document2));
        return (int)l2;
    }

    public static int[] getSlidesIndex(Document2 document2, long n, long n2) {
        // Orders the pair so that n2 is the lower offset and n the higher, whichever way the
        // selection was made.
        if (n <= n2) {
            long l2 = n;
            n = n2;
            n2 = l2;
        }
        // The upper offset is made inclusive. A range 10..20 is looked up as 10..19, so an end
        // sitting on the next slide's first character does not pull that slide in. Equal offsets
        // are left alone.
        if (n > n2) {
            --n;
        }
        int n3 = PgTextUtils.getOutlineIndex(document2, n2);
        int n4 = PgTextUtils.getOutlineIndex(document2, n);
        if (n3 != n4) {
            return new int[]{n3, n4};
        }
        AttributeSet2 attributeSet2 = document2.getParagraph(n2).getAttributes();
        // Both ends fall in one slide. A pair is returned only when the start paragraph is level 0
        // and the end reaches its last position; otherwise the result is null, and callers must
        // allow for that.
        if (((WPStyleManager)document2.getAttributeStyleManager()).getParaLevel(attributeSet2) == 0 && n + 1L >= document2.getParagraph(n2).getEndOffset(document2)) {
            return new int[]{n3, n3};
        }
        return null;
    }

    public static long[] getSlidesOffset(Document2 document2, int n, int n2) {
        long[] lArray = new long[2];
        Presentation presentation = (Presentation)PGRenderUtils.getPresentationFromSheet(document2);
        int n3 = presentation.getOutlineRow();
        int n4 = document2.getSectionCount(0L);
        STAttrStyleManager sTAttrStyleManager = (WPStyleManager)document2.getAttributeStyleManager();
        boolean bl = false;
        // index of the current slide, counted by its top-level paragraphs
        int n5 = -1;
        ComposeElement composeElement = null;
        for (int i = 0; i < n4; ++i) {
            composeElement = (ComposeElement)ElementUtil.getElement(document2.getSysSheet(), n3, i);
            int n6 = composeElement.getStartRow();
            Element2 element = ElementUtil.getElement(document2.getSysSheet(), n6, 0);
            bl = sTAttrStyleManager.getParaLevel(element) == 0;
            // Only a level-0 first paragraph starts a new slide. Sections below level 0 keep the
            // current slide's count.
            if (bl && ++n5 == n) {
                lArray[0] = element.getStartOffset(document2);
            }
            // The end offset is the start of the first slide past n2. It is taken once the counter
            // exceeds n2, so slide n2 is included in full.
            if (n5 <= n2) continue;
            lArray[1] = element.getStartOffset(document2);
            return lArray;
        }
        // No slide follows n2, so the range runs to the end of the last section. lArray[0] stays 0
        // if slide n was never reached.
        lArray[1] = composeElement.getEndOffset(document2);
        return lArray;
    }

    public static boolean hasEditHeadFooter(ShapeObject shapeObject) {
        TextObject textObject = (TextObject)shapeObject.getDataByPointer();
        Document2 document2 = textObject.getEWord().getDocument();
        ComposeElement composeElement = textObject.getRange();
        int n = shapeObject.getPlaceHolderType();
        long l = composeElement.getStartOffset(document2);
        String string = n == 6 ? HeaderFooterStrings.dateText : (n == 7 ? "<#>" : (n == 8 ? HeaderFooterStrings.footerText : HeaderFooterStrings.headerText));
        // An unedited placeholder holds exactly its default text plus one more position, so "<#>"
        // gives a range length of 4. Any other length means the text was edited. Only the length
        // is compared, not the characters.
        if (composeElement.getEndOffset(document2) - l != (long)string.length() + 1L) {
            return true;
        }
        Element2 element = document2.getLeaf(l);
        STAttrStyleManager sTAttrStyleManager = document2.getAttributeStyleManager();
        int n2 = ((WPStyleManager)sTAttrStyleManager).getPGFieldType(element);
        // With the default length, the placeholder still counts as unedited only if its first leaf
        // is a field of type 1 to 4.
        return n2 < 1 || n2 > 4;
    }

    public static void initRange(DoorsSheet doorsSheet, ShapeObject shapeObject, MainMaster mainMaster) {
        if (shapeObject == null || mainMaster == null) {
            return;
        }
        ShapeEditor shapeEditor = shapeObject.getDataByPointer();
        if (!(shapeEditor instanceof TextObject)) {
            return;
        }
        TextObject textObject = (TextObject)shapeEditor;
        ComposeElement composeElement3 = textObject.getRangeForFC();
        // Editor type 14 with a range means the range is already in place.
        if (textObject.getEditorType() == 14 && composeElement3 != null) {
            return;
        }
        ComposeElement composeElement4 = textObject.getPgDefaultRange();
        if (composeElement4 != null) {
            SimpleRootView simpleRootView = textObject.getViewForPG();
            textObject.setEditingRange(composeElement4, simpleRootView);
            // The default range is cleared so it is taken over only once. Later calls find editor
            // type 14 with a range and return early.
            textObject.setPgDefaultRange(null);
            textObject.setEditorType(14);
            Document2 document2 = textObject.getEWord().getDocument();
            if (simpleRootView != null) {
                simpleRootView.bindDocument(document2);
                simpleRootView.setElement(composeElement4);
                simpleRootView.refreshView();
            }
            STAttrStyleManager sTAttrStyleManager = (WPStyleManager)document2.getAttributeStyleManager();
            boolean bl = false;
            if (composeElement3 != null && composeElement3.getAttributes(document2) != null) {
                composeElement4.setAttrsID(composeElement3.getAttrsID(), document2);
                Element2 paraElement = ElementUtil.getElement(document2.getAuxSheet(), composeElement4.getStartParaRow(document2), 0);
                Element2 sourceParaElement = ElementUtil.getElement(document2.getSysSheet(), composeElement3.getStartParaRow(document2), 0);
                // The source paragraph's attributes are reused only when it is visible and has a
                // level above 0. Otherwise the paragraph is based on TITLE1 for placeholder type
                // 16, or on SLIDE1.
                if (sourceParaElement != null && paraElement != null && !sTAttrStyleManager.isParaPGHidden(sourceParaElement) && sTAttrStyleManager.getParaLevel(sourceParaElement) > 0) {
                    paraElement.setAttrsID(sourceParaElement.getAttrsID(), document2);
                    bl = true;
                } else if (paraElement != null) {
                    ESimpleAttributeSet eSimpleAttributeSet = new ESimpleAttributeSet();
                    int n2 = shapeObject.getPlaceHolderType() == 16 ? 1 : 0;
                    int n3 = ((Presentation)PGRenderUtils.getPresentationFromSheet(document2)).getPStyle().getStyleIndex((n2 != 0 ? "TITLE" : "SLIDE") + String.valueOf(1), mainMaster);
                    sTAttrStyleManager.setBasedStyle(eSimpleAttributeSet, n3);
                    document2.setParagraphAttributes(paraElement.getStartOffset(document2), 1L, eSimpleAttributeSet);
                    bl = true;
                }
            }
            int n = TextAttrUtil.getTextDirection(shapeObject.getShareAttLib(), shapeObject.getTextAttRow(), shapeObject.getTextAttLib());
            if (n != sTAttrStyleManager.getTextDirection(composeElement4)) {
                ESimpleAttributeSet eSimpleAttributeSet = new ESimpleAttributeSet();
                sTAttrStyleManager.setTextDirection(eSimpleAttributeSet, n);
                ((WPDocument)document2).msetSectionAttributes(composeElement4.getStartOffset(document2), 1L, eSimpleAttributeSet);
                bl = true;
            }
            // |= does not short-circuit, so setPaperSize always runs, even when an earlier step
            // already asked for a refresh.
            if ((bl |= PUtilities.setPaperSize(document2, shapeObject)) && simpleRootView != null) {
                simpleRootView.refreshView();
            }
            // The text box is recalculated even when nothing above changed.
            ViewChange.recalcTextBox(shapeObject, PGRenderUtils.getPresentationFromSheet(document2).getMediator().getView(), 2);
            PModelUtil.deReferenceView(simpleRootView, 10, document2.getSysSheet());
            return;
        }
        Document2 document2 = TextControl.getInstance().getTextEditor(doorsSheet, 14).getDocument();
        AttributeSet2 leafAttributes;
        AttributeSet2 paraAttributes;
        if (composeElement3 != null) {
            Element2 leafElement = ElementUtil.getElement(document2.getSysSheet(), composeElement3.getStartParaRow(document2), 1);
            leafAttributes = null;
            if (leafElement != null) {
                leafAttributes = leafElement.getAttributes();
            }
            Element2 paraElement = ElementUtil.getElement(document2.getSysSheet(), composeElement3.getStartParaRow(document2), 0);
            paraAttributes = null;
            if (paraElement != null) {
                paraAttributes = paraElement.getAttributes();
            }
        } else {
            leafAttributes = null;
            paraAttributes = null;
        }
        ESimpleAttributeSet eSimpleAttributeSet = new ESimpleAttributeSet();
        if (paraAttributes != null) {
            // The array is cloned so that the new set does not share it with the source paragraph.
            eSimpleAttributeSet.setAttributes((short[])paraAttributes.getAttributes(document2).clone());
        }
        boolean bl2 = shapeObject.getPlaceHolderType() == 16;
        int n = ((Presentation)PGRenderUtils.getPresentationFromSheet(document2)).getPStyle().getStyleIndex((bl2 ? "TITLE" : "SLIDE") + String.valueOf(1), mainMaster);
        ((WPStyleManager)document2.getAttributeStyleManager()).setBasedStyle(eSimpleAttributeSet, n);
        ComposeElement element = (ComposeElement)ElementFactory.createRange(14, document2);
        ((WPDocument)document2).msetParagraphAttributes(element.getStartOffset(document2), 1L, eSimpleAttributeSet);
        if (leafAttributes != null) {
            ESimpleAttributeSet leafSet = new ESimpleAttributeSet(leafAttributes.getAttributes(document2));
            leafSet.removeAttribute((short)-277);
            leafSet.removeAttribute((short)-278);
            ((WPDocument)document2).msetLeafAttributes(element.getStartOffset(document2), 1L, leafSet);
        }
        if (composeElement3 != null) {
            // The new range keeps the attribute ID of the range it replaces.
            element.setAttrsID(composeElement3.getAttrsID(), document2);
        }
        textObject.setEditorType(14);
        // With no existing range there is no view to rebind, so only the editing range is set.
        if (textObject.getRangeForFC() == null) {
            textObject.setEditingRange(element, null);
        } else {
            SimpleRootView simpleRootView = textObject.getViewForPG();
            textObject.setEditingRange(element, simpleRootView);
            Document2 document22 = textObject.getEWord().getDocument();
            if (simpleRootView != null) {
                simpleRootView.setElement(element);
                simpleRootView.bindDocument(document22);
                simpleRootView.refreshView();
            }
            // Runs before the direction check, so the paper size is always applied. Its result
            // only decides the refresh when the direction is unchanged.
            boolean bl3 = PUtilities.setPaperSize(document22, shapeObject);
            boolean bl = true;
            int n4 = TextAttrUtil.getTextDirection(shapeObject.getShareAttLib(), shapeObject.getTextAttRow(), shapeObject.getTextAttLib());
            if (n4 != ((WPStyleManager)document22.getAttributeStyleManager()).getTextDirection(element)) {
                ESimpleAttributeSet directionSet = new ESimpleAttributeSet();
                ((WPStyleManager)document22.getAttributeStyleManager()).setTextDirection(directionSet, n4);
                ((WPDocument)document22).msetSectionAttributes(element.getStartOffset(document22), 1L, directionSet);
            } else {
                bl = bl3;
            }
            if (bl && simpleRootView != null) {
                simpleRootView.refreshView();
            }
            ViewChange.recalcTextBox(shapeObject, PGRenderUtils.getPresentationFromSheet(document22).getMediator().getView(), 2);
            PModelUtil.deReferenceView(simpleRootView, 10, document22.getSysSheet());
        }
    }

    public static void insertOneSlide(Presentation presentation, int n, boolean bl) {
        MainMaster mainMaster;
        // The current index is captured before insertion, for the undo edit.
        int n2 = presentation.getCurrentSlideIndex();
        Slide slide = new Slide();
        presentation.insertSlide(n, slide);
        Slide slide2 = presentation.getSlide(n - 1);
        // The count is read after inserting, so a count of 1 means the presentation was empty.
        // Layout 0 is used for that case or for position 0; any other position gets layout 2.
        int n3 = presentation.getSlideCount() != 1 && n != 0 ? 2 : 0;
        if (slide2 != null) {
            mainMaster = slide2.getMaster();
            // For layout 2, a title master on the previous slide is replaced by its pair master.
            if (mainMaster.isTitleMaster() && n3 != 0) {
                mainMaster = mainMaster.getPairMaster();
            }
        } else {
            // With no previous slide, master 0 is used. For layout 0, its pair master is taken
            // instead when one exists.
            mainMaster = presentation.getMainMaster_2(0);
            if (n3 == 0 && mainMaster.getPairMaster() != null) {
                mainMaster = mainMaster.getPairMaster();
            }
        }
        slide.setMaster(mainMaster);
        slide.create(n, n3, bl);
        presentation.setCurrentSlideIndex(n);
        presentation.fireModelChanged(new ModelEvent(presentation, 103));
        // Undo is recorded only when the outline document's undo flag is set, and only after
        // listeners have seen the change.
        if (presentation.getOutlineDoc().getUndoFlag()) {
            InsertSlideEdit insertSlideEdit = new InsertSlideEdit(presentation, new Slide[]{slide}, n2);
            presentation.getOutlineDoc().fireUndoableEditUpdate(insertSlideEdit);
        }
    }

    public static void insertPGTextBox(ShapeObject shapeObject, EditHandler editHandler, boolean bl) {
        TextObject textObject = (TextObject)shapeObject.getDataByPointer();
        SharedAttrLib sharedAttrLib = shapeObject.getShareAttLib();
        int n = shapeObject.getTextAttRow();
        short[] sArray = shapeObject.getTextAttLib();
        // The three passes run in this order, each working on the array the previous one returned.
        // Only the final array is stored on the shape.
        sArray = TextAttrUtil.adjustTextAttLib(sharedAttrLib, n, sArray, true);
        sArray = TextAttrUtil.normalizeTextAttLib(sharedAttrLib, n, sArray, true);
        sArray = TextAttrUtil.applyTextAttLib(sharedAttrLib, n, sArray, bl);
        shapeObject.setTextAttLib(sArray);
        PModelUtil.setPGShapeStyle(textObject);
    }

    public static void insertSlides(Presentation presentation, int n, int n2, boolean bl) {
        int n3;
        Slide slide = presentation.getSlide(n - 1);
        // Unlike insertOneSlide, every new slide takes the previous slide's master as is, with no
        // title/pair swap.
        MainMaster mainMaster = slide != null ? slide.getMaster() : presentation.getMainMaster_2(0);
        Slide[] slideArray = new Slide[n2];
        for (n3 = 0; n3 < n2; ++n3) {
            slideArray[n3] = new Slide();
        }
        // n3 is reused here to hold the current index before insertion, for undo.
        n3 = presentation.getCurrentSlideIndex();
        presentation.insertSlide(n, slideArray);
        for (int i = 0; i < n2; ++i) {
            slideArray[i].setMaster(mainMaster);
            slideArray[i].create(n, presentation.getSlideCount() == 1 ? 0 : 2, bl);
        }
        presentation.setCurrentSlideIndex(n);
        ModelEvent modelEvent = new ModelEvent(presentation, 103);
        modelEvent.setBasicSlides(slideArray);
        presentation.fireModelChanged(modelEvent);
        if (presentation.getOutlineDoc().getUndoFlag()) {
            InsertSlideEdit insertSlideEdit = new InsertSlideEdit(presentation, slideArray, n3);
            presentation.getOutlineDoc().fireUndoableEditUpdate(insertSlideEdit);
        }
    }

    public static boolean isAllExpand(Document2 document2) {
        // An empty document counts as fully expanded. The first collapsed paragraph returns false.
        int n = document2.getParagraphCount0(0L);
        for (int i = 0; i < n; ++i) {
            AttributeSet2 attributeSet = document2.getParagraph0(0L, i).getAttributes();
            if (!((WPStyleManager)document2.getAttributeStyleManager()).isParaCollapse(attributeSet)) continue;
            return false;
        }
        return true;
    }

    public static boolean isEditingEword(Document2 document2) {
        int n = document2.getContentType();
        // Type 8 is answered through the outline pane and type 11 through the note pane. Either
        // counts as editing when that pane has focus or is the current focus view (1 or 3).
        if (n == 8) {
            PresentationView presentationView = ((Presentation)PGRenderUtils.getPresentationFromSheet(document2)).getPresentationView();
            boolean bl = presentationView.getOutlinePane().hasFocus();
            return bl || presentationView.getCurrentFocusView() == 1;
        }
        if (n == 11) {
            PresentationView presentationView = ((Presentation)PGRenderUtils.getPresentationFromSheet(document2)).getPresentationView();
            boolean bl = presentationView.getNotePane().hasFocus();
            return bl || presentationView.getCurrentFocusView() == 3;
        }
        // Any other content type asks its text editor. With no text object, nothing is being
        // edited.
        SimpleTextView simpleTextView = TextControl.getInstance().getTextEditor(document2.getAuxSheet(), n);
        if (simpleTextView.getTextObject() != null) {
            return simpleTextView.getTextObject().isEditing();
        }
        return false;
    }

}
