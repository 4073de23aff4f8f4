/*
 * Builds clipboard items from what is selected in a presentation: whole slides, master slides,
 * single shapes, or ranges of text, depending on which view has focus. copySelection is the entry
 * point. It chooses a builder from the focus view code, then tries to add an HTML flavor by
 * round-tripping the item through a scratch word-processing document, and finally hands the item
 * to ClipboardHelper. Slide and master builders clone attribute units into the clip item's own
 * data binder and record a seven-entry roots row per copied unit, both in the item's paste
 * positions and in a CopyObjectNode tree. Text held by placeholders, groups, titles and notes is
 * attached to those nodes as ContentHolder objects. Preview images share one render object guarded
 * by PREVIEW_LOCK; they are drawn inline when operate is 1, which also marks the item as a cut,
 * and on a TempImageThread when operate is 0.
 */
package emo.pg.pastelink;

import android.text.ClipboardManager;

import emo.pg.comment.CommentManager;
import app.content.ContentHolder;
import app.editor.EditorController;
import app.editor.ShapeEditor;
import app.editor.ShapeObject;
import doc.model.api.Document2;
import doc.model.api.Element2;
import app.editor2.SelectionHandler;
import app.solid.SolidLinkUtils;
import com.android.java.awt.Image;
import emo.commonkit.CommonFiles;
import emo.commonkit.ShapeHelper;
import emo.commonkit.image.ImageToFile;
import emo.commonobj.pg.ColorScheme;
import emo.commonobj.pg.PGClipItemInfo;
import emo.commonpg.PGRenderUtils;
import emo.commonpg.PgTextUtils;
import emo.doors.AttrUtil;
import emo.doors.DoorsSheet;
import emo.doors.DoorsWorkbook;
import emo.doors.SharedAttrLib;
import emo.doors.SheetContainer;
import emo.doors.WorkBookDocument;
import emo.simpletext.model.undo.UndoEdit2;
import emo.graphics.GraphicsEditView;
import emo.graphics.function.ShapeHandleUtil;
import emo.graphics.objects.PComment;
import emo.interfaces.pg.SlidePreview;
import emo.pg.model.PgModelUtil;
import emo.pg.model.Presentation;
import emo.pg.model.shape.SlideObject;
import emo.pg.model.slide.BasicSlide;
import emo.pg.model.slide.MainMaster;
import emo.pg.model.slide.NotePage;
import emo.pg.model.slide.Slide;
import emo.pg.ptext.PModelUtil;
import emo.pg.ptext.PUtilities;
import emo.pg.view.PresentationMediator;
import emo.pg.view.PresentationView;
import emo.pg.view.SlideView;
import emo.simpletext.control.SimpleTextView;
import emo.simpletext.model.ComposeElement;
import emo.simpletext.model.STAttrStyleManager;
import emo.simpletext.view.SolidBlock;
import emo.ss.model.copy.CopyHelper;
import emo.system.link.ClipItem;
import emo.system.link.ClipboardHelper;
import emo.wp.control.EWord;
import emo.wp.control.TextObject;
import emo.wp.control.WPClipManager;
import emo.wp.model.WPClipItemInfo;
import emo.wp.model.WPDocument;
import emo.wp.model.WPStyleManager;
import emo.wp.model.ParagraphTextUtil;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * Stateless singleton. Each copy passes its presentation, view and clip item between the private
 * helpers as arguments, so separate calls share nothing but the preview lock.
 */
public final class PresentationClipboard {

    /**
     * Created lazily by getInstance and cleared by resetInstance.
     */
    private static PresentationClipboard instance;

    /**
     * Guards the shared slide preview object. buildSlideClip, addMasterNodes and TempImageThread
     * each set a temp slide on it and then read its copy image. Without the lock, two of these
     * could interleave and one of them would store an image of the other's slide.
     */
    private static final Object PREVIEW_LOCK = new Object();

    private PresentationClipboard() {
    }

    /**
     * Renders one shape to a temp image file and stores the file name under the "Image" key. This
     * happens only for object types 14, 3 and 9 and only when a clip item is given; any other
     * object leaves the item untouched. When a group or slide holds several qualifying objects,
     * each of them sets the same key in turn.
     */
    private void putObjectImage(ShapeObject object, ClipItem clipItem) {
        int type = object.getObjectType();
        if ((type == 14 || type == 3 || type == 9) && clipItem != null) {
            Image img = ShapeHelper.renderObjects(new ShapeObject[]{object}, true);
            if (img != null) {
                int id = object.getObjectID();
                String name = clipItem.getTempBinderFileName();
                if (img != null) {
                    String fileName = ImageToFile.saveTempImage(img);
                    clipItem.setData("Image", fileName);
                }
            }
        }
    }

    // Pastes the item into a scratch document and copies it back out to obtain an HTML flavor.
    private String pasteAsHtml(ClipItem clipItem) {
        // A null item yields no HTML, so copySelection leaves the item without that flavor.
        if (clipItem == null) {
            return null;
        }
        try {
            // A fresh workbook supplies sheet 1 as the host of a throwaway WPDocument, so the
            // paste never touches the user's documents.
            WorkBookDocument container = new WorkBookDocument();
            DoorsSheet sheet = container.getSheetByID(1);
            WPDocument document = new WPDocument(sheet);
            EWord eWord = new EWord(document, 0);
            eWord.setRestorSaveDotFlag(false);
            eWord.setViewState(0);
            // The clip manager is put into suppressed mode before the paste into the scratch
            // editor and again before the copy-back.
            WPClipManager.INSTANCE.setSuppressed(true);
            // Pastes the whole clip item at the scratch editor's current selection, which in a new
            // document is its start.
            eWord.getActionManager().editPaste(eWord, clipItem, eWord.getSelectionArray2());
            // When the paste selected no objects, the pasted content is taken to be text. It is
            // then selected from offset 0 up to the caret's focus offset, so the copy below picks
            // up everything that was inserted.
            if (eWord.getMediator().getSelectedObjects() == null) {
                eWord.select(0, eWord.getCaret().getFocusOffset());
            }
            WPClipManager.INSTANCE.setSuppressed(true);
            // Copies the scratch selection back out. Only the HTML flavor of the resulting item is
            // read; the item itself is not kept.
            ClipItem item = WPClipManager.INSTANCE.copySelection(eWord);
            if (item.isDataFlavorSupported("text/html; class=java.io.Reader; charset=Unicode")) {
                return (String) item.getData("text/html; class=java.io.Reader; charset=Unicode");
            }
        }
        catch (Exception ignored) {}
        return null;
    }

    /**
     * Copies the text of one body placeholder. A bodyIndex of 1 reads slide.getText(1), and any
     * other value reads slide.getText(2). The result is non-null only when that shape's editor is
     * a TextObject whose editor type is 10.
     */
    private ContentHolder copyBodyText(int bodyIndex, Slide slide, Presentation presentation, DoorsWorkbook workbook) {
        ContentHolder contentHolder = null;
        if (bodyIndex == 1) {
            ShapeObject body = slide.getText(1);
            if (body != null) {
                ShapeEditor editor = body.getDataByPointer();
                if (editor instanceof TextObject) {
                    TextObject textObject = (TextObject)editor;
                    if (textObject.getEditorType() == 10) {
                        contentHolder = this.copyTextObject(textObject, workbook);
                    }
                }
            }
        } else {
            ShapeObject body = slide.getText(2);
            if (body != null) {
                ShapeEditor editor = body.getDataByPointer();
                if (editor instanceof TextObject) {
                    TextObject textObject = (TextObject)editor;
                    if (textObject.getEditorType() == 10) {
                        contentHolder = this.copyTextObject(textObject, workbook);
                    }
                }
            }
        }
        return contentHolder;
    }

    /**
     * Copies the slides selected in the slide list as a slide clip. A null or empty selection
     * gives null.
     */
    private ClipItem copySelectedSlides(int operate, Presentation presentation) {
        int[] selectedIndices = presentation.getSelSlideIndex();
        int selectionLength = selectedIndices == null ? 0 : selectedIndices.length;
        if (selectionLength < 1) {
            return null;
        }
        // Sorting puts the slides into presentation order whatever order they were selected in.
        // For example, a selection of {5, 2} is copied as slides 2 then 5, so the paste positions
        // follow the deck order.
        Arrays.sort(selectedIndices);
        Slide[] slides = new Slide[selectionLength];
        for (int i = 0; i < selectionLength; ++i) {
            slides[i] = presentation.getSlide(selectedIndices[i]);
        }
        ClipItem clipItem = this.createSlideClip(slides, presentation, operate);
        // Paste-link is offered only for a single copied slide and only when the operation is not
        // a cut.
        if (selectionLength == 1) {
            clipItem.setCanPasteLink(operate != 1);
        }
        CopyHelper.setShapeType(clipItem, null, 2);
        clipItem.setCut(operate == 1);
        // A cut also puts the view manager into paste mode 1.
        if (operate == 1) {
            presentation.getPresentationView().getManager().setPasteMode(1);
        }
        return clipItem;
    }

    /**
     * Clones the slide's note element from the source aux sheet into the target aux sheet at the
     * same range row, stores the clone in cell type 23, and records the type and the returned
     * position on the slide node. The ContentHolder it returns is copied from the note pane's
     * document for that note, not from the clone.
     */
    private ContentHolder copyNotes(DoorsSheet source, DoorsSheet target, PGClipItemInfo.CopyObjectNode copyNode, Slide slide, Presentation presentation, DoorsWorkbook workbook) {
        ComposeElement slideNote = slide.getNote();
        Document2 document = presentation.getPresentationView().getNotePane().getDocument();
        ComposeElement clone = slideNote.clone(source.getAuxSheet(), slideNote.getRangeRow(), target.getAuxSheet(), slideNote.getRangeRow(), 268435456, true);
        clone.setSheet(target.getAuxSheet());
        int pos = target.getAuxSheet().setCellObject(23, clone);
        copyNode.setSlideNote(23, pos);
        return document.copy(workbook, slideNote);
    }

    /**
     * Copies the slide's note page into the clip sheet and attaches a node for it to the slide
     * node. A slide without a note page gets no note-page node.
     */
    private void copyNotePage(Slide slide, PGClipItemInfo assistant, PGClipItemInfo.CopyObjectNode slideNode, DoorsSheet mainSheet, ClipItem clipItem) {
        NotePage notePage = slide.getNotePage();
        if (notePage != null) {
            DoorsSheet oldSheet = notePage.getSheet();
            PGClipItemInfo.CopyObjectNode clipNode = new PGClipItemInfo.CopyObjectNode();
            int[] roots = new int[7];
            roots[0] = 0;
            roots[1] = notePage.getDoorsObjectType();
            roots[2] = oldSheet.getID();
            int oldCol = notePage.getCol();
            // The copy is placed at the index that getColumnCount(105) reports for the target
            // sheet. The same value is recorded as roots[4] so that paste can find the unit again.
            int newCol = mainSheet.getColumnCount(105);
            NotePage notePage2 = (NotePage) AttrUtil.copyAttrUnit(oldSheet, 105, oldCol, mainSheet, 105, newCol, 268435456);
            notePage2.setCol(newCol);
            // The note shapes' text and groups are captured from the aux sheets before the new
            // note page's objects are read for connector rebinding and link copying.
            this.copyNoteShapes(oldSheet.getAuxSheet(), mainSheet.getAuxSheet(), notePage, assistant, clipNode, slide.getParent(), clipItem);
            ShapeObject[] oldShapes = notePage.getObjects();
            ShapeObject[] newShapes = notePage2.getObjects();
            ShapeHandleUtil.rebindConnectors(oldShapes, newShapes);
            DoorsSheet oldAux = oldSheet.getAuxSheet();
            oldSheet.getParent().getLinkInfo().copyLinks(clipItem, oldAux, oldShapes, newShapes);
            roots[3] = 105;
            roots[4] = newCol;
            roots[5] = -1;
            roots[6] = -1;
            // Roots layout shared by slides, masters and note pages: {0, doors object type, source
            // sheet id, unit type, new column, -1, -1}.
            clipNode.setRoots(roots);
            slideNode.setNotePageNode(clipNode);
        }
    }

    /**
     * Copies the whole slides spanned by an outline selection. slideRange may come in either
     * order. For example, {4, 2} gives count = |2 - 4| + 1 = 3 and start = 2, so slides 2, 3 and 4
     * are copied. The result is built with markOutline set, so it is flagged as coming from the
     * outline.
     */
    private ClipItem copyOutlineRange(int operate, int[] slideRange, Presentation presentation, SimpleTextView textView) {
        int count = Math.abs(slideRange[1] - slideRange[0]) + 1;
        Slide[] slides = new Slide[count];
        int start = Math.min(slideRange[0], slideRange[1]);
        int end = Math.max(slideRange[0], slideRange[1]);
        Document2 doc = textView.getDocument();
        for (int i = 0; i < count; ++i) {
            slides[i] = presentation.getSlide(start + i);
        }
        ClipItem clipItem = this.buildSlideClip(slides, presentation, operate, true);
        clipItem.setCanPasteLink(operate != 1);
        // Bounds can be null, in which case the clip holds no plain text. The cut branch below
        // reads bounds[0] for the caret only when bounds were found.
        long[] bounds = PModelUtil.getSlidesOffset(doc, start, end);
        // The plain-text flavor is the outline text between the slides' combined bounds.
        if (bounds != null) {
            String extractor = ParagraphTextUtil.getTextOfRanges(doc, new long[]{bounds[0], bounds[1]});
            clipItem.setData("Unicode String", extractor.toString());
        }
        clipItem.setCut(operate == 1);
        // Outline slide clips get shape type 8, where slides copied from the slide list get 2.
        CopyHelper.setShapeType(clipItem, null, 8);
        ClipboardManager clipboard = (ClipboardManager)presentation.getPresentationView().getContext().getSystemService("clipboard");
        // Clears the text of the Android system clipboard reached through the view's context.
        clipboard.setText(null);
        // A cut removes the current outline selection as one compound edit, then moves the caret
        // to the start of the copied slides' bounds and records an undo entry. An empty selection
        // removes nothing and records no undo.
        if (operate == 1) {
            long oldStart = textView.getSelectionStart();
            long oldEnd = textView.getSelectionEnd();
            if (oldStart != oldEnd) {
                textView.initActiveCompoundEdit();
                textView.remove(oldStart, oldEnd - oldStart, true, true, false);
                textView.startViewEvent();
                SelectionHandler caret = textView.getCaret();
                if (caret != null && bounds != null) {
                    caret.moveCaret(bounds[0]);
                    textView.fireStatusEvent();
                }
                textView.fireUndoableEditUpdate("\u526a\u5207");
            }
        }
        return clipItem;
    }

    /**
     * Adds one node per master to clipInfo and fills the item's paste positions. For each master
     * it copies the attribute unit into the next column of type 101 on the clip sheet, points the
     * copy at that sheet, and captures child text and groups. It then rebinds connectors and
     * copies links between the old and new shapes, records roots {0, type, old sheet id, 101, new
     * index, -1, -1}, and copies animations.
     */
    private void addMasterNodes(ClipItem clipItem, DoorsSheet mainSheet, PGClipItemInfo clipInfo, MainMaster[] masters, Presentation presentation, int operate) {
        int count = masters.length;
        DoorsSheet oldSheet = presentation.getMainSheet();
        int oldSheetId = oldSheet.getID();
        if (presentation.getPresentationView() == null) {
            presentation.setPresentationView(new PresentationView(presentation));
        }
        int[][][] pastePos = new int[1][masters.length][7];
        // Children are allocated once for all masters; each loop pass appends one node in master
        // order.
        clipInfo.allocChildnode(count);
        MainMaster tempImageMaster = null;
        for (int i = 0; i < count; ++i) {
            MainMaster oldMaster = masters[i];
            PGClipItemInfo.CopyObjectNode clipNode = new PGClipItemInfo.CopyObjectNode();
            int[] roots = new int[7];
            clipNode.setOldMasterID(oldMaster.getID());
            int newMasterIndex = mainSheet.getColumnCount(101);
            AttrUtil.copyAttrUnit(oldSheet, 101, oldMaster.getCol(), mainSheet, 101, newMasterIndex, 268435456);
            MainMaster newMaster = (MainMaster) mainSheet.getDoorsUnit(101, newMasterIndex);
            newMaster.setCol(newMasterIndex);
            newMaster.setSheet(mainSheet);
            this.copyMasterObjects(clipItem.getDataBinder(), oldMaster, clipInfo, clipNode, presentation, clipItem);
            // The first master in the array is the one rendered as the item's preview image.
            if (i == 0) {
                tempImageMaster = oldMaster;
            }
            ShapeObject[] oldShapes = oldMaster.getObjects();
            ShapeObject[] newShapes = newMaster.getObjects();
            ShapeHandleUtil.rebindConnectors(oldShapes, newShapes);
            DoorsSheet mainAux = oldSheet.getAuxSheet();
            oldSheet.getParent().getLinkInfo().copyLinks(clipItem, mainAux, oldShapes, newShapes);
            pastePos[0][i][0] = 0;
            roots[0] = 0;
            pastePos[0][i][1] = oldMaster.getDoorsObjectType();
            roots[1] = oldMaster.getDoorsObjectType();
            pastePos[0][i][2] = oldSheetId;
            roots[2] = oldSheetId;
            pastePos[0][i][3] = 101;
            roots[3] = 101;
            pastePos[0][i][4] = newMasterIndex;
            roots[4] = newMasterIndex;
            pastePos[0][i][5] = -1;
            roots[5] = -1;
            pastePos[0][i][6] = -1;
            roots[6] = -1;
            clipNode.setRoots(roots);
            clipInfo.addChildNode(clipNode);
            presentation.getMediator().copySlideAnimations(oldMaster, newMaster);
        }
        clipItem.setRoots(pastePos);
        // A cut renders the preview inline under the lock. A plain copy (operate 0) renders it on
        // a background thread, and any other operate value gets no preview.
        if (operate == 1) {
            synchronized (PREVIEW_LOCK) {
                SlidePreview slideObject = PGRenderUtils.getSlideObjectClass();
                slideObject.setTempSlide(tempImageMaster);
                clipItem.setData("Image", ImageToFile.saveTempImage(slideObject.getCopyImage()));
            }
        } else if (operate == 0) {
            TempImageThread thread = new TempImageThread(tempImageMaster, clipItem);
            thread.start();
        }
    }

    /**
     * Collects the selected masters together with their paired masters. It returns null when
     * nothing is selected, or when a cut would take every master.
     */
    private ClipItem copySelectedMasters(int operate, Presentation presentation) {
        int[] selectedMasters = presentation.getSelMasterIndex();
        ArrayList<MainMaster> mastersList = new ArrayList<>();
        if (selectedMasters == null || (operate == 1 && selectedMasters.length == presentation.getMainMasterCount())) {
            return null;
        }
        // After sorting, a pair appears in selection order. This is what the look-ahead to
        // selectedMasters[i + 1] depends on.
        Arrays.sort(selectedMasters);
        for (int i = 0; i < selectedMasters.length; ++i) {
            MainMaster mainMaster = presentation.getMainMaster_2(selectedMasters[i]);
            // A master of model type 0 that has a pair is added before its pair. For example, if
            // the sorted selection is {0, 1} and master 1 is the pair of master 0, the list
            // becomes [m0, m1] and index 1 is skipped. A model-type-0 master without a pair falls
            // through and is added alone.
            if (mainMaster.getModelType() == 0) {
                MainMaster pairMaster = mainMaster.getPairMaster();
                if (pairMaster != null) {
                    int pairId = pairMaster.getID();
                    if (i < selectedMasters.length - 1) {
                        int nextId = presentation.getMainMaster_2(selectedMasters[i + 1]).getID();
                        mastersList.add(mainMaster);
                        mastersList.add(pairMaster);
                        // The pair master is the next selected one as well; skip it.
                        if (pairId == nextId) {
                            ++i;
                        }
                    } else {
                        mastersList.add(mainMaster);
                        mastersList.add(pairMaster);
                    }
                    continue;
                }
            } else {
                // For other model types the pair, if present, is added before the selected master.
                MainMaster pairMaster = mainMaster.getPairMaster();
                if (pairMaster != null) {
                    mastersList.add(pairMaster);
                }
            }
            mastersList.add(mainMaster);
        }
        int size = mastersList.size();
        MainMaster[] masterArray = new MainMaster[size];
        for (int i = 0; i < size; ++i) {
            masterArray[i] = mastersList.get(i);
        }
        ClipItem clipItem = this.createMasterClip(operate, presentation, masterArray);
        CopyHelper.setShapeType(clipItem, null, 2);
        // A cut resets the view manager's paste mode.
        if (operate == 1) {
            presentation.getPresentationView().getManager().resetPasteMode();
        }
        return clipItem;
    }

    /**
     * Copies the text object's current range out of its own editing document into the given
     * workbook.
     */
    private ContentHolder copyTextObject(TextObject textObject, DoorsWorkbook workbook) {
        SimpleTextView eWord = textObject.getEWord();
        Document2 doc = eWord.getDocument();
        ComposeElement range = textObject.getRange();
        return doc.copy(workbook, range);
    }

    /**
     * Builds one child node per solid block of the note page, in block order. A block whose source
     * cell does not hold a ShapeObject still gets an empty node, which keeps node indices aligned
     * with the blocks.
     */
    private void copyNoteShapes(DoorsSheet oldSheet, DoorsSheet newSheet, NotePage notePage, PGClipItemInfo master, PGClipItemInfo.CopyObjectNode copyNode, Presentation presentation, ClipItem clipItem) {
        int count = 0;
        SolidBlock[] blocks = notePage.getSolidBlock();
        count = blocks != null ? blocks.length : 0;
        copyNode.allocChildnode(count);
        for (int i = 0; i < count; ++i) {
            SolidBlock block = blocks[i];
            PGClipItemInfo.CopyObjectNode childNode = new PGClipItemInfo.CopyObjectNode();
            Object element = oldSheet.getCellObject(49, block.getSource());
            if (element instanceof ShapeObject) {
                ShapeObject object = (ShapeObject) element;
                childNode.setHolderType(object.getPlaceHolderType());
                if (object.isComposite()) {
                    this.copyGroupObjects(newSheet.getParent(), object, childNode, master, false, clipItem);
                } else {
                    ShapeEditor editor = object.getDataByPointer();
                    if (editor instanceof TextObject) {
                        TextObject textObject = (TextObject)editor;
                        // Text of placeholder type 12 is not copied here, while other note text
                        // objects are.
                        if (object.getPlaceHolderType() != 12) {
                            childNode.setClipItemInfo(this.copyTextObject(textObject, newSheet.getParent()));
                        }
                    }
                }
            }
            copyNode.addChildNode(childNode);
        }
    }

    /**
     * Copies a slide's title text. A slide with no title shape falls back to the outline document:
     * it copies from the start of that slide's section with a length of 1. A title whose editor is
     * not a TextObject gives null.
     */
    private ContentHolder copyTitle(Slide slide, Presentation presentation, DoorsWorkbook workbook) {
        ContentHolder contentHolder;
        ShapeObject title = slide.getTitle();
        if (title == null) {
            Document2 doc = presentation.getOutlineDoc();
            int index = presentation.getSlideIndex(slide);
            long[] secBounds = new long[2];
            PgTextUtils.getSectionBounds(doc, index, secBounds);
            contentHolder = doc.copy(secBounds[0], 1, workbook);
        } else {
            ShapeEditor editor = title.getDataByPointer();
            if (editor instanceof TextObject) {
                contentHolder = this.copyTextObject((TextObject)editor, workbook);
            } else {
                contentHolder = null;
            }
        }
        return contentHolder;
    }

    /**
     * Builds one child node per master object. A text editor takes precedence over the composite
     * check. A master with no objects returns before any children are allocated.
     */
    private void copyMasterObjects(DoorsWorkbook workbook, MainMaster master, PGClipItemInfo clipInfo, PGClipItemInfo.CopyObjectNode copyNode, Presentation presentation, ClipItem clipItem) {
        ShapeObject[] objects = master.getObjects();
        if (objects == null) {
            return;
        }
        copyNode.allocChildnode(objects.length);
        for (int i = 0; i < objects.length; ++i) {
            PGClipItemInfo.CopyObjectNode childNode = new PGClipItemInfo.CopyObjectNode();
            ShapeEditor editor = objects[i].getDataByPointer();
            if (editor instanceof TextObject) {
                childNode.setClipItemInfo(this.copyTextObject((TextObject)editor, workbook));
            } else if (objects[i].isComposite()) {
                this.copyGroupObjects(workbook, objects[i], childNode, clipInfo, false, clipItem);
            }
            copyNode.addChildNode(childNode);
        }
    }

    /**
     * Builds one child node per direct child of a group, without descending into nested groups.
     * Each child may also set the item's "Image" entry through putObjectImage.
     */
    private void copyGroupObjects(DoorsWorkbook workbook, ShapeObject group, PGClipItemInfo.CopyObjectNode copyNode, PGClipItemInfo clipInfo, boolean setTemp, ClipItem clipItem) {
        ShapeObject[] objects = group.getObjects();
        copyNode.allocChildnode(objects.length);
        for (int i = 0; i < objects.length; ++i) {
            PGClipItemInfo.CopyObjectNode childNode = new PGClipItemInfo.CopyObjectNode();
            ShapeEditor editor = objects[i].getDataByPointer();
            this.putObjectImage(objects[i], clipItem);
            if (editor instanceof TextObject) {
                childNode.setClipItemInfo(this.copyTextObject((TextObject)editor, workbook));
            } else if (setTemp && objects[i].getObjectType() == 11 && (objects[i].getPlaceHolderType() == 11 || objects[i].getPlaceHolderType() == 4)) {
                Image img = ((SlidePreview)editor).getCopyImage();
                String fileName = ImageToFile.saveTempImage(img);
                childNode.setSlidImageName(fileName);
            }
            copyNode.addChildNode(childNode);
        }
    }

    /**
     * The next getInstance call then builds a new instance.
     */
    public static void resetInstance() {
        instance = null;
    }

    public static PresentationClipboard getInstance() {
        if (instance == null) {
            instance = new PresentationClipboard();
        }
        return instance;
    }

    /**
     * Only Slide instances have a name; masters and other BasicSlide kinds give null.
     */
    private String getSlideName2(BasicSlide slide) {
        if (slide instanceof Slide) {
            return ((Slide)slide).getSlideName();
        }
        return null;
    }

    /**
     * Registers each of the new shape's attribute library indexes in its shared attribute library
     * with the flag set to true. This runs after the shape has been cloned into the clip sheet.
     */
    private void applyShareAttributes(ShapeObject newObject) {
        SharedAttrLib shareAttLib = newObject.getShareAttLib();
        shareAttLib.setSharedAttr(268435479, newObject.getFillAttLib(), true);
        shareAttLib.setSharedAttr(268435483, newObject.getLineAttLib(), true);
        shareAttLib.setSharedAttr(268435479, newObject.getLineOtherLib(), true);
        shareAttLib.setSharedAttr(268435481, newObject.getShadowAttLib(), true);
        shareAttLib.setSharedAttr(268435480, newObject.getThreeDAttLib(), true);
        shareAttLib.setSharedAttr(268435471, newObject.getSharedAttrIndex(), true);
        shareAttLib.setSharedAttr(268435474, newObject.getTextAttLib(), true);
    }

    /**
     * Entry point for copy and cut, where operate 1 is a cut. Focus view 0 copies selected slides,
     * 1 copies outline text or slides, 6 copies masters, and 2, 3, 5, 7, 8 and 9 copy text or
     * shapes. Any other view value, and any builder returning null, leaves the clipboard
     * untouched.
     */
    public void copySelection(int operate, PresentationView presentationView) {
        int currentView = presentationView.getCurrentFocusView();
        EditorController mediator = presentationView.getMediator();
        GraphicsEditView slideView = (SlideView)mediator.getView();
        SimpleTextView simpleTextView = null;
        Presentation presentation = presentationView.getPresentation();
        ShapeObject[] shapes = mediator.getSelectedObjects();
        ClipItem clipItem = null;
        // simpleTextView is the slide view's editor. It is non-null only when the slide view has
        // one, which the cases below use to choose text over shapes.
        if (slideView != null) {
            simpleTextView = (SimpleTextView)slideView.getEditor();
        }
        switch (currentView) {
            case 0: {
                clipItem = this.copySelectedSlides(operate, presentation);
                break;
            }
            case 1: {
                SimpleTextView editor = presentationView.getOutlinePane();
                Document2 doc = editor.getDocument();
                STAttrStyleManager styleManager = (WPStyleManager)doc.getAttributeStyleManager();
                long start = editor.getSelectionStart();
                long end = editor.getSelectionEnd();
                if (start == end) {
                    return;
                }
                // end - 1 is the last selected character, because the selection end is exclusive.
                // For example, [10, 20) looks up offset 19, so a selection that ends exactly at a
                // section boundary is not counted as reaching into the next slide.
                int index1 = PgTextUtils.getOutlineIndex(editor.getDocument(), start);
                int index2 = PgTextUtils.getOutlineIndex(editor.getDocument(), end - 1);
                if (index1 == index2) {
                    Element2 para1 = doc.getParagraph(start);
                    Element2 para2 = doc.getParagraph(end - 1);
                    int level1 = styleManager.getParaLevel(para1);
                    int level2 = styleManager.getParaLevel(para2);
                    long[] range = new long[2];
                    // range receives the section bounds of that slide. They are compared with the
                    // selection to detect a selection that covers the whole section. A selection
                    // that starts on a level-0 paragraph and ends on a deeper one is also copied
                    // as a slide.
                    PgTextUtils.getSectionBounds(doc, index1, range);
                    // Whole slide sections are copied as slides, partial text as text.
                    clipItem = level1 == 0 && level2 != 0 || range[0] == start && range[1] == end
                            ? this.copyOutlineRange(operate, new int[]{index1, index2}, presentation, editor)
                            : this.createTextClip(editor, start, end, operate, presentation, (PresentationMediator)mediator, currentView);
                    break;
                }
                // A selection spanning two or more slide sections is always copied as slides.
                clipItem = this.copyOutlineRange(operate, new int[]{index1, index2}, presentation, editor);
                break;
            }
            case 2: {
                // View 2 copies text whenever a slide editor is present, even when its selection
                // is empty. Without an editor it copies the selected shapes.
                if (simpleTextView != null) {
                    long start = simpleTextView.getSelectionStart();
                    long end = simpleTextView.getSelectionEnd();
                    clipItem = this.createTextClip(simpleTextView, start, end, operate, presentation, (PresentationMediator)mediator, currentView);
                    break;
                }
                clipItem = this.copySelectedObjects(mediator, shapes, operate, presentation);
                break;
            }
            case 3: {
                simpleTextView = (EWord)presentationView.getMediator().getView().getEditor();
                // Notes view: copies only when the caret has a non-empty selection; otherwise
                // nothing is copied.
                if (simpleTextView.getCaret().getFocusOffset() == simpleTextView.getCaret().getAnchorOffset()) break;
                long start = simpleTextView.getSelectionStart();
                long end = simpleTextView.getSelectionEnd();
                clipItem = this.createTextClip(simpleTextView, start, end, operate, presentation, (PresentationMediator)mediator, currentView);
                break;
            }
            case 5:
            case 7:
            case 8:
            case 9: {
                // Views 5, 7, 8 and 9 skip an empty text selection entirely instead of falling
                // back to shapes.
                if (simpleTextView != null) {
                    long start = simpleTextView.getSelectionStart();
                    long end = simpleTextView.getSelectionEnd();
                    if (start == end) break;
                    clipItem = this.createTextClip(simpleTextView, start, end, operate, presentation, (PresentationMediator)mediator, currentView);
                    break;
                }
                clipItem = this.copySelectedObjects(mediator, shapes, operate, presentation);
                break;
            }
            case 6: {
                clipItem = this.copySelectedMasters(operate, presentation);
            }
        }
        // The HTML flavor is added only when the scratch round trip produced one. Every built item
        // is marked for delayed rendering before it is handed to ClipboardHelper.
        if (clipItem != null) {
            String html = this.pasteAsHtml(clipItem);
            if (html != null) {
                clipItem.setData("text/html; class=java.io.Reader; charset=Unicode", html);
            }
            clipItem.setDelayFlag(true);
            ClipboardHelper.onItemReady(clipItem);
        }
    }

    /**
     * Copies each selected shape into the clip's aux sheet and builds one node per shape in
     * selection order. Null input, or a presentation without an aux sheet, gives null. Text
     * content from text objects and from the text children of groups is gathered into textList for
     * the item. A cut deletes the originals only after the clip is fully built.
     */
    public ClipItem copySelectedObjects(EditorController mediator, ShapeObject[] selectedObjects, int operate, Presentation presentation) {
        if (selectedObjects == null) {
            return null;
        }
        int currentView = presentation.getPresentationView().getCurrentFocusView();
        ClipItem clipItem = ClipboardHelper.newItem();
        int count = selectedObjects.length;
        PGClipItemInfo clipInfo = new PGClipItemInfo(count);
        clipInfo.setInfoType(2);
        BasicSlide slide = presentation.getSlide();
        clipInfo.setSlidetitileString(this.getSlideName2(slide));
        clipInfo.setSlideID(slide.getID());
        ArrayList<ContentHolder> textList = new ArrayList<>();
        clipItem.setAssistant(clipInfo);
        clipItem.setSourceApplicationType(2);
        clipItem.setSourceObjectType(2);
        DoorsWorkbook workbook = clipItem.getDataBinder();
        DoorsSheet oldAuxSheet = presentation.getAuxSheet();
        if (oldAuxSheet == null) {
            return null;
        }
        int oldSheetType = oldAuxSheet.getID();
        clipItem.setSourceBinderName(oldAuxSheet.getParent().getAuthor());
        DoorsSheet targetAuxSheet = workbook.getSheetByType(oldSheetType);
        clipItem.setSourceSheetID(presentation.getMainSheet().getID());
        // Shared fonts go into the clip workbook before any text is copied into it.
        PasteLinkHelper.copySharedFonts(presentation.getMainSheet().getParent(), workbook);
        int[][][] pastePos = new int[1][count][7];
        ShapeObject[] newShapes = new ShapeObject[count];
        boolean hasPgImage = false;
        for (int i = 0; i < count; ++i) {
            ShapeObject oldObject = selectedObjects[i];
            PGClipItemInfo.CopyObjectNode copyNode = new PGClipItemInfo.CopyObjectNode();
            int placeHolderType = oldObject.getPlaceHolderType();
            int oldCol = oldObject.getColumnNumber();
            ShapeEditor editor = oldObject.getDataByPointer();
            this.putObjectImage(oldObject, clipItem);
            // A slide preview shape is one of object type 11 with either placeholder type 11 in
            // view 9 or placeholder type 4 in view 8. For such a shape, its image is saved as a
            // temp image and also written as a .bmp named after the current time in milliseconds.
            // The temp name is kept on the node, and the clip is flagged as containing a slide
            // image.
            if (oldObject.getObjectType() == 11 && (oldObject.getPlaceHolderType() == 11 && currentView == 9 || oldObject.getPlaceHolderType() == 4 && currentView == 8)) {
                Image copyImage = ((SlidePreview)editor).getCopyImage();
                String imageName = ImageToFile.saveTempImage(copyImage);
                ImageToFile.imageToFile(copyImage, CommonFiles.getTempPath() + System.currentTimeMillis() + ".bmp");
                copyNode.setSlidImageName(imageName);
                hasPgImage = true;
            }
            ContentHolder content = null;
            int newCol = 0;
            if (editor instanceof TextObject) {
                TextObject textObject = (TextObject)editor;
                // Both branches clone the shape's cell of type 49 into the target aux sheet.
                // Passing -1 lets copyCellObject choose the new column, which it returns.
                newCol = AttrUtil.copyCellObject(oldAuxSheet, 49, oldCol, targetAuxSheet, 49, -1, 268435456);
                // For placeholder type 12 both paths copy the same range. The default-note branch
                // additionally records the slide's default-note flag on the node.
                if (placeHolderType == 12) {
                    Slide noteSlide = presentation.getCurNotePage().getSlide();
                    if (noteSlide.isDefaultNote()) {
                        copyNode.setDefaultNote(noteSlide.isDefaultNote());
                        SimpleTextView eWord = textObject.getEWord();
                        Document2 doc = eWord.getDocument();
                        ComposeElement range = textObject.getRange();
                        content = doc.copy(workbook, range);
                    } else {
                        content = this.copyTextObject(textObject, workbook);
                    }
                } else {
                    content = this.copyTextObject(textObject, workbook);
                }
                if (content != null) {
                    textList.add(content);
                }
            } else {
                newCol = AttrUtil.copyCellObject(oldAuxSheet, 49, oldCol, targetAuxSheet, 49, -1, 268435456);
                if (oldObject.isComposite()) {
                    this.copyGroupObjects(workbook, oldObject, copyNode, clipInfo, true, clipItem);
                    // copyGroupObjects has just filled the child nodes. Their non-null text is
                    // added to textList next to top-level text.
                    PGClipItemInfo.CopyObjectNode[] childNodes = copyNode.getChildNode();
                    for (int j = 0; j < childNodes.length; ++j) {
                        ContentHolder childContent = childNodes[j].getClipItemInfo();
                        if (childContent == null) continue;
                        textList.add(childContent);
                    }
                }
                content = null;
            }
            int[] roots = new int[7];
            // The clone is read back from the target sheet so that its column number, shared
            // attributes and roots match where it was stored.
            ShapeObject newObject = (ShapeObject)targetAuxSheet.getCellObject(49, newCol);
            newObject.setColumnNumber(newCol);
            this.applyShareAttributes(newObject);
            newShapes[i] = newObject;
            // Unlike slides and masters, shape roots begin with 1: {1, doors type, aux sheet id,
            // 49, new column, -1, -1}.
            pastePos[0][i][0] = 1;
            roots[0] = 1;
            pastePos[0][i][1] = oldObject.getDoorsObjectType();
            roots[1] = oldObject.getDoorsObjectType();
            pastePos[0][i][2] = oldSheetType;
            roots[2] = oldSheetType;
            pastePos[0][i][3] = 49;
            roots[3] = 49;
            pastePos[0][i][4] = newCol;
            roots[4] = newCol;
            pastePos[0][i][5] = -1;
            roots[5] = -1;
            pastePos[0][i][6] = -1;
            roots[6] = -1;
            copyNode.setHolderType(oldObject.getPlaceHolderType());
            copyNode.setClipItemInfo(content);
            copyNode.setRoots(roots);
            clipInfo.addChildNode(copyNode);
        }
        // Animation info is copied only for focus views 0, 1, 2 and 5.
        if (currentView == 2 || currentView == 1 || currentView == 0 || currentView == 5) {
            PresentationMediator slideMediator = (PresentationMediator)mediator;
            slideMediator.copyAnimationInfo(clipInfo, slide, selectedObjects, newShapes, targetAuxSheet);
        }
        int schemeIndex = -1;
        ColorScheme colorScheme = slide.getColorScheme();
        if (colorScheme != null) {
            // The slide's color scheme is cloned into cell type 36 of the target sheet. Its index
            // is later stamped on WP text nodes; when the slide has no scheme, schemeIndex stays
            // -1 and the text nodes are left unchanged.
            schemeIndex = targetAuxSheet.setCellObject(36, (ColorScheme) AttrUtil.copyUnit(colorScheme, oldAuxSheet, 36, targetAuxSheet, 36, 268435456));
            clipInfo.setColorSchemeRoots(schemeIndex, targetAuxSheet.getID());
        }
        CopyHelper.setShapeType(clipItem, newShapes, 4);
        // Connectors, links and solid links are remapped only after every new shape exists, since
        // they may point from one copied shape to another.
        ShapeHandleUtil.rebindConnectors(selectedObjects, newShapes);
        oldAuxSheet.getParent().getLinkInfo().copyLinks(clipItem, oldAuxSheet.getAuxSheet(), selectedObjects, newShapes);
        SolidLinkUtils.relinkSolids(selectedObjects, newShapes);
        clipItem.setRoots(pastePos);
        clipItem.setCut(operate == 1);
        // With a single shape, object types 14, 3, 13, 0 and 1 get a rendered image. Type 11
        // reuses the saved slide image when the preview condition held; otherwise that type is
        // rendered as well.
        if (count == 1) {
            int type = selectedObjects[0].getObjectType();
            if (type == 14 || type == 3 || type == 13 || type == 0 || type == 1) {
                Image rendered = ShapeHelper.renderObjects(selectedObjects, true);
                String fileName = ImageToFile.saveTempImage(rendered);
                clipItem.setData("Image", fileName);
            }
            if (type == 11) {
                String fileName;
                if (selectedObjects[0].getPlaceHolderType() == 11 && currentView == 9 || selectedObjects[0].getPlaceHolderType() == 4 && currentView == 8) {
                    PGClipItemInfo.CopyObjectNode slideNode = clipInfo.getNode(0);
                    if (slideNode.getSlidImageName() != null) {
                        fileName = slideNode.getSlidImageName();
                        clipItem.setData("Image", fileName);
                    }
                } else {
                    Image rendered = ShapeHelper.renderObjects(selectedObjects, true);
                    fileName = ImageToFile.saveTempImage(rendered);
                    clipItem.setData("Image", fileName);
                }
            }
        }
        // A copied slide preview switches the info type to 5 and the shape type to 3, in place of
        // the 4 set earlier.
        if (hasPgImage) {
            clipInfo.setInfoType(5);
            CopyHelper.setShapeType(clipItem, null, 3);
        }
        if (textList.size() > 0) {
            ContentHolder[] textArray = textList.toArray(new ContentHolder[0]);
            clipItem.setTextObjectNodes(textArray);
            // Only WPClipItemInfo text nodes receive the scheme column; other ContentHolder types
            // are skipped.
            if (schemeIndex != -1) {
                for (int k = 0; k < textArray.length; ++k) {
                    if (!(textArray[k] instanceof WPClipItemInfo)) continue;
                    ((WPClipItemInfo)textArray[k]).setColorSchemecol(schemeIndex, oldSheetType);
                }
            }
        }
        // A single free table is never offered as a paste-link.
        if (selectedObjects.length == 1 && selectedObjects[0].isPGFreeTable()) {
            clipItem.setCanPasteLink(false);
        }
        clipItem.setDelayFlag(true);
        // The selection is deleted through the mediator, and the returned edit is registered for
        // undo.
        if (operate == 1) {
            UndoEdit2 undoEdit2 = mediator.deleteSelectObjects(true);
            presentation.getMediator().fireUndoableEditUpdate(undoEdit2, "\u526a\u5207");
        }
        return clipItem;
    }

    /**
     * Clones every comment of the slide from the presentation's main sheet into mainSheet, which
     * here is the clip sheet. Each clone is stored under its original id in the comment table's
     * type, and the ids are recorded on the slide node. When there is no comment handler, or the
     * slide has no comments, the node is left unchanged.
     */
    public void copyComments(Slide slide, PGClipItemInfo.CopyObjectNode slideNode, DoorsSheet mainSheet) {
        Presentation presentation = slide.getParent();
        CommentManager manager = presentation.getCommentHandler(false);
        if (manager == null) {
            return;
        }
        int slideId = slide.getID();
        if (!manager.hasComments(slideId)) {
            return;
        }
        DoorsSheet oldSheet = presentation.getMainSheet();
        int typeID = manager.getTableId();
        PComment[] comments = manager.getCommentsOfSlide(slideId);
        int[] commentIds = new int[comments.length];
        for (int i = 0; i < comments.length; ++i) {
            int commentId = comments[i].getId();
            Object newComment = comments[i].clone(oldSheet, typeID, mainSheet, typeID, 268435456);
            mainSheet.setCellObjectForFC(typeID, commentId, (PComment)newComment);
            commentIds[i] = commentId;
        }
        slideNode.setCommendIds(commentIds);
    }

    /**
     * Builds a slide clip that is not marked as coming from the outline.
     */
    public ClipItem createSlideClip(BasicSlide[] slides, Presentation presentation, int operate) {
        return this.buildSlideClip(slides, presentation, operate, false);
    }

    /**
     * Copies slides, with their blocks, note pages, comments and animations, into the clip item's
     * workbook. Null or empty input gives null, as does a presentation without a main sheet. Every
     * entry must be a Slide, because of the cast in the loop.
     */
    public ClipItem buildSlideClip(BasicSlide[] slides, Presentation presentation, int operate, boolean markOutline) {
        int count;
        if (slides == null || (count = slides.length) == 0) {
            return null;
        }
        ClipItem clipItem = ClipboardHelper.newItem();
        PGClipItemInfo clipInfo = new PGClipItemInfo(count);
        BasicSlide slide = presentation.getSlide();
        if (slide != null) {
            clipInfo.setSlidetitileString(this.getSlideName2(slide));
            clipInfo.setSlideID(slide.getID());
        }
        clipInfo.setInfoType(3);
        clipItem.setSourceApplicationType(2);
        clipItem.setSourceObjectType(2);
        DoorsSheet mainSheet = presentation.getMainSheet();
        if (mainSheet == null) {
            return null;
        }
        // Only operate -1 creates a missing PresentationView before copying.
        if (presentation.getPresentationView() == null && operate == -1) {
            presentation.setPresentationView(new PresentationView(presentation));
        }
        int typeID = mainSheet.getID();
        clipItem.setSourceBinderName(mainSheet.getParent().getAuthor());
        clipItem.setSourceSheetID(typeID);
        DoorsWorkbook workbook = clipItem.getDataBinder();
        DoorsSheet targetSheet = workbook.getSheetByType(typeID);
        PasteLinkHelper.copySharedFonts(mainSheet.getParent(), workbook);
        int[][][] pastePos = new int[1][count][7];
        Slide tempImageSlide = null;
        for (int i = 0; i < count; ++i) {
            PGClipItemInfo.CopyObjectNode slideNode = new PGClipItemInfo.CopyObjectNode();
            Slide oldSlide = (Slide)slides[i];
            slideNode.setOldMasterID(oldSlide.getMasterID());
            slideNode.setOldSideID(oldSlide.getID());
            int[] roots = new int[7];
            pastePos[0][i][0] = 0;
            roots[0] = 0;
            pastePos[0][i][1] = oldSlide.getDoorsObjectType();
            roots[1] = oldSlide.getDoorsObjectType();
            pastePos[0][i][2] = typeID;
            roots[2] = typeID;
            int oldCol = oldSlide.getCol();
            // Each slide goes to the column index that getColumnCount(104) reports on the target
            // sheet. That index is then written to roots[4] and pastePos[0][i][4].
            int newCol = targetSheet.getColumnCount(104);
            BasicSlide newSlide = (BasicSlide) AttrUtil.copyAttrUnit(mainSheet, 104, oldCol, targetSheet, 104, newCol, 268435456);
            newSlide.setCol(newCol);
            this.copySlideBlocks(mainSheet, targetSheet, oldSlide, clipInfo, slideNode, presentation, clipItem);
            if (i == 0) {
                tempImageSlide = oldSlide;
            }
            ShapeObject[] oldShapes = oldSlide.getObjects();
            this.putObjectImages(oldShapes, clipItem);
            ShapeObject[] newShapes = newSlide.getObjects();
            ShapeHandleUtil.rebindConnectors(oldShapes, newShapes);
            DoorsSheet mainAux = mainSheet.getAuxSheet();
            mainSheet.getParent().getLinkInfo().copyLinks(clipItem, mainAux, oldShapes, newShapes);
            pastePos[0][i][3] = 104;
            roots[3] = 104;
            pastePos[0][i][4] = newCol;
            roots[4] = newCol;
            pastePos[0][i][5] = -1;
            roots[5] = -1;
            pastePos[0][i][6] = -1;
            roots[6] = -1;
            slideNode.setRoots(roots);
            clipInfo.addChildNode(slideNode);
            // Note page, comments and animations are copied after the slide node has been added,
            // and they attach to that node.
            this.copyNotePage(oldSlide, clipInfo, slideNode, targetSheet, clipItem);
            this.copyComments(oldSlide, slideNode, targetSheet);
            presentation.getMediator().copySlideAnimations(oldSlide, newSlide);
            // Shapes of object type 1001 are removed from the new slide only after links and
            // animations have been copied using the full shape array.
            this.removeTempShapesFromSlide(newSlide, newShapes);
        }
        if (markOutline) {
            clipInfo.setResouceOutline(true);
        }
        clipItem.setRoots(pastePos);
        clipItem.setAssistant(clipInfo);
        if (operate == 1) {
            synchronized (PREVIEW_LOCK) {
                SlidePreview slideObjectClass = PGRenderUtils.getSlideObjectClass();
                slideObjectClass.setTempSlide(tempImageSlide);
                String fileName = ImageToFile.saveTempImage(slideObjectClass.getCopyImage());
                clipItem.setData("Image", fileName);
            }
        } else if (operate == 0) {
            TempImageThread thread = new TempImageThread(tempImageSlide, clipItem);
            thread.start();
        }
        // The source slide size travels with the item.
        clipItem.setSlideWidth(presentation.getSlideWidth());
        clipItem.setSlideHeight(presentation.getSlideHeight());
        return clipItem;
    }

    /**
     * Runs putObjectImage for each object; a null array does nothing.
     */
    private void putObjectImages(ShapeObject[] objects, ClipItem clipItem) {
        if (objects == null) {
            return;
        }
        for (int i = 0; i < objects.length; ++i) {
            this.putObjectImage(objects[i], clipItem);
        }
    }

    /**
     * Removes objects of type 1001 from the slide. The array passed in is not changed, and a null
     * array is ignored.
     */
    private void removeTempShapesFromSlide(BasicSlide slide, ShapeObject[] objects) {
        if (objects != null) {
            for (int i = 0; i < objects.length; ++i) {
                if (objects[i].getObjectType() != 1001) continue;
                slide.removeObject(objects[i]);
            }
        }
    }

    /**
     * Builds a master clip that never offers paste-link. Its node tree is filled by addMasterNodes
     * on the clip sheet whose type matches the main sheet id. Shared fonts are copied first, so
     * text copied afterwards can refer to them.
     */
    public ClipItem createMasterClip(int operate, Presentation presentation, MainMaster[] masters) {
        DoorsSheet mainSheet = presentation.getMainSheet();
        ClipItem clipItem = ClipboardHelper.newItem();
        clipItem.setCanPasteLink(false);
        PGClipItemInfo clipInfo = new PGClipItemInfo();
        clipInfo.setInfoType(4);
        BasicSlide slide = presentation.getSlide();
        if (slide != null) {
            clipInfo.setSlidetitileString(this.getSlideName2(slide));
            clipInfo.setSlideID(slide.getID());
        }
        clipItem.setAssistant(clipInfo);
        clipItem.setSourceApplicationType(2);
        clipItem.setSourceObjectType(2);
        clipItem.setCut(operate == 1);
        SheetContainer workbook = clipItem.getDataBinder();
        int typeID = mainSheet.getID();
        clipItem.setSourceBinderName(mainSheet.getParent().getAuthor());
        clipItem.setSourceSheetID(typeID);
        DoorsSheet targetSheet = workbook.getSheetByType(typeID);
        PasteLinkHelper.copySharedFonts(mainSheet.getParent(), targetSheet.getParent());
        this.addMasterNodes(clipItem, targetSheet, clipInfo, masters, presentation, operate);
        return clipItem;
    }

    /**
     * Ends the action opened in buildTextClip with code 15 and restarts view events. It returns
     * null, which lets each failure path exit in one statement.
     */
    private ClipItem abortTextClip(SimpleTextView textView) {
        textView.getActionManager().actionEnd(textView, 15);
        textView.startViewEvent();
        return null;
    }

    /**
     * Builds a text clip that follows the view's live selection instead of an explicit range.
     */
    public ClipItem createTextClip(SimpleTextView textView, long start, long end, int operate, Presentation presentation, PresentationMediator mediator, int currentView) {
        return this.buildTextClip(textView, start, end, operate, presentation, mediator, currentView, false);
    }

    /**
     * Copies or cuts text and wraps it in a presentation clip item, except when the copied content
     * is itself of source object type 5, in which case that content item is returned directly.
     * Every exit after actionBegin closes the action with code 15 and restarts view events. The
     * start and end arguments always set the plain-text flavor, but the rich content follows them
     * only when safeCopy is true; otherwise it comes from the view's current selection.
     */
    public ClipItem buildTextClip(SimpleTextView textView, long start, long end, int operate, Presentation presentation, PresentationMediator mediator, int currentView, boolean safeCopy) {
        ClipItem clipItem = ClipboardHelper.newItem();
        clipItem.setSourceApplicationType(2);
        clipItem.setSourceObjectType(2);
        PGClipItemInfo clipInfo = new PGClipItemInfo(1);
        clipInfo.setInfoType(1);
        BasicSlide slide = presentation.getSlide();
        clipInfo.setSlidetitileString(this.getSlideName2(slide));
        clipInfo.setSlideID(slide.getID());
        clipItem.setAssistant(clipInfo);
        PGClipItemInfo.CopyObjectNode slideNode = new PGClipItemInfo.CopyObjectNode();
        Document2 doc = textView.getDocument();
        DoorsSheet auxSheet = doc.getAuxSheet();
        int typeID = auxSheet.getID();
        clipItem.setSourceBinderName(presentation.getMainSheet().getParent().getAuthor());
        clipItem.setSourceSheetID(presentation.getMainSheet().getID());
        textView.getActionManager().actionBegin(textView, 0);
        textView.stopViewEvent();
        // The plain text is read before any cut, so it survives the removal that follows.
        String textUtil = ParagraphTextUtil.getTextOfRanges(doc, new long[]{start, end});
        String plainText = textUtil.toString();
        ClipItem contentClip = null;
        if (operate == 1) {
            textView.initActiveCompoundEdit();
            contentClip = WPClipManager.INSTANCE.cutSelection(textView);
            if (contentClip == null) {
                return this.abortTextClip(textView);
            }
            textView.fireUndoableEditUpdate("\u526a\u5207");
        } else if (safeCopy) {
            contentClip = WPClipManager.INSTANCE.copyRange(textView, new long[]{start, end});
            if (contentClip == null) {
                return this.abortTextClip(textView);
            }
        } else {
            contentClip = WPClipManager.INSTANCE.copySelection(textView);
            if (contentClip == null) {
                return this.abortTextClip(textView);
            }
        }
        DoorsWorkbook contentSheet = contentClip.getDataBinder();
        DoorsSheet auxSheet2 = contentSheet.getSheetByType(typeID);
        // The action is closed before the content workbook gets fonts and color scheme, so failure
        // returns and success both end it once.
        textView.getActionManager().actionEnd(textView, 15);
        SolidLinkUtils.refreshMediator(textView);
        PasteLinkHelper.copySharedFonts(presentation.getMainSheet().getParent(), contentSheet);
        // Content of source type 5 skips the wrapper. It is handed to ClipboardHelper here unless
        // safeCopy is set, and the Android clipboard text is cleared.
        if (contentClip.getSourceObjectType() == 5) {
            contentClip.setDelayFlag(true);
            if (!safeCopy) {
                ClipboardHelper.onItemReady(contentClip);
            }
            ClipboardManager clipboard = (ClipboardManager)textView.getContext().getSystemService("clipboard");
            clipboard.setText(null);
            return contentClip;
        }
        clipItem.setCanPasteLink(contentClip.canPasteLink());
        clipItem.setCopyTextBox(contentClip.getCopyTextBox());
        slideNode.setTextContentClipItem(contentClip);
        clipItem.setCopyDocText(contentClip.getCopyDocText());
        // The plain-text flavor is the captured text passed through removeLastEnter.
        clipItem.setData("Unicode String", clipItem.removeLastEnter(plainText));
        clipInfo.addChildNode(slideNode);
        // The outline view attaches no color scheme. With the notes view focused, the scheme comes
        // from the current note page, otherwise from the note master, and otherwise from default
        // scheme 0.
        if (currentView != 1) {
            ColorScheme colorScheme = slide.getColorScheme();
            if (presentation.getCurrentFocusView() == 3) {
                NotePage notePage = presentation.getCurNotePage();
                if (notePage != null) {
                    colorScheme = notePage.getColorScheme();
                } else {
                    BasicSlide noteMaster = presentation.getNoteMaster();
                    colorScheme = noteMaster != null ? noteMaster.getColorScheme() : ColorScheme.getDefaultScheme(0);
                }
            }
            if (colorScheme != null) {
                int schemeIndex = auxSheet2.setCellObject(36, (ColorScheme) AttrUtil.copyUnit(colorScheme, auxSheet, 36, auxSheet2, 36, 268435456));
                clipInfo.setColorSchemeRoots(schemeIndex, auxSheet2.getID());
            }
        }
        clipItem.setCut(operate == 1);
        // Paste-link survives only for views 1 and 3, or view 2 when safeCopy is false, and not
        // for view 2 when its edit object has type 23. For example, view 2 with safeCopy true
        // disables it, and view 5 always disables it. A cut then disables it in every case.
        if (!(currentView == 1 || currentView == 3 || currentView == 2 && !safeCopy) || currentView == 2 && mediator.getView().getEditObject().getObjectType() == 23) {
            clipItem.setCanPasteLink(false);
        }
        if (operate == 1) {
            clipItem.setCanPasteLink(false);
        }
        return clipItem;
    }

    /**
     * Builds one child node per solid block of a slide, in block order. Text is captured only for
     * text objects for which isValidTextHolder returns false, and groups go through
     * copyGroupObjects. Slides of model type 4 also get title, both body texts and notes content
     * on the slide's own node.
     */
    public void copySlideBlocks(DoorsSheet source, DoorsSheet target, BasicSlide slide, PGClipItemInfo master, PGClipItemInfo.CopyObjectNode copyNode, Presentation presentation, ClipItem clipItem) {
        int count = 0;
        SolidBlock[] blocks = slide.getSolidBlock();
        count = blocks != null ? blocks.length : 0;
        int slideType = slide.getModelType();
        copyNode.allocChildnode(count);
        for (int i = 0; i < count; ++i) {
            SolidBlock block = blocks[i];
            PGClipItemInfo.CopyObjectNode childNode = new PGClipItemInfo.CopyObjectNode();
            Object element = source.getCellObject(49, block.getSource());
            if (element instanceof ShapeObject) {
                ShapeObject object = (ShapeObject) element;
                childNode.setHolderType(object.getPlaceHolderType());
                if (object.isComposite()) {
                    this.copyGroupObjects(target.getParent(), object, childNode, master, false, clipItem);
                } else {
                    ShapeEditor editor = object.getDataByPointer();
                    if (editor instanceof TextObject) {
                        TextObject textObject = (TextObject)editor;
                        if (!PUtilities.isValidTextHolder(object)) {
                            childNode.setClipItemInfo(this.copyTextObject(textObject, target.getParent()));
                        }
                    }
                }
            }
            copyNode.addChildNode(childNode);
        }
        if (slideType == 4) {
            Slide s = (Slide)slide;
            copyNode.setTitleClipItemInfo(this.copyTitle(s, presentation, target.getParent()));
            copyNode.setBody1ClipItemInfo(this.copyBodyText(1, s, presentation, target.getParent()));
            copyNode.setBody2ClipItemInfo(this.copyBodyText(2, s, presentation, target.getParent()));
            // copyNotes also records the cloned note's cell position on copyNode.
            copyNode.setClipItemInfo(this.copyNotes(source, target, copyNode, s, presentation, target.getParent()));
        }
    }

    // Renders the preview image of a slide in the background and attaches it to the clip item.
    private class TempImageThread
    extends Thread {
        /**
         * Both fields are released when run finishes.
         */
        private BasicSlide slide;
        private ClipItem clipItem;

        public TempImageThread(BasicSlide slide, ClipItem clipItem) {
            this.slide = slide;
            this.clipItem = clipItem;
        }

        @Override
        public void run() {
            // An item disposed before the thread runs gets no image. Rendering uses the shared
            // slide object from PgModelUtil under the same lock as the inline path.
            if (!this.clipItem.hasDisposed()) {
                synchronized (PREVIEW_LOCK) {
                    SlideObject slideObject = PgModelUtil.getSharedSlideObject();
                    slideObject.setTempSlide(slide);
                    String name = ImageToFile.saveTempImage(slideObject.getCopyImage());
                    this.clipItem.setData("Image", name);
                }
            }
            // Clearing the fields drops this thread's references to the slide and the item once
            // the image is stored.
            this.clipItem = null;
            this.slide = null;
        }
    }
}
