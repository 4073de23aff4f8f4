package emo.fc.h.docx;

import app.editor.ShapeEditor;
import app.editor.ShapeObject;
import doc.model.api.Element2;
import emo.commonkit.TextAttrUtil;
import emo.fc.html.HtmlUtils;
import emo.doors.BasicRange;
import emo.fc.table.BookmarkSupport;
import emo.frame.shape.FcShapeLayout;
import emo.frame.shape.ShapeFactory;
import emo.graphics.objects.SolidObject;
import emo.simpletext.model.ComposeElement;
import emo.simpletext.model.ESimpleAttributeSet;
import emo.wp.control.TextObject;
import emo.wp.model.TextUtils2;
import text.chars.TextConstants;

import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Vector;

import orge.dom4j.Element;

/**
 * The stories of a .docx that are read after the main text: footnotes (load phase 1), comments
 * (phase 3), endnotes (phase 4) and the text of text boxes (phase 5). While the body is read,
 * FieldImporter hands over the references (footnote and endnote references with the offset they
 * stand at, comment ranges and comment anchors) and the text box contents; build then reads each
 * referenced note or comment from its part through the importer's own element readers, under the
 * phase that sends its paragraphs to the right rows, and ties the rows to the reference: a
 * footnote or endnote element (cell group 104 / 105 of the body sheet), a comment object (group 65
 * of the auxiliary sheet) and the text of each text box. It is the twin of what CellParser does
 * inline for WordprocessingML 2003 files. It also gives the label that starts a comment's text
 * (getText, the importer's handler).
 */
public class DrawingContext {

    private final FieldImporter importer;

    /** Part names of the comments, footnotes and endnotes parts, by load phase 3, 1 and 4. */
    private String commentsPart;
    private String footnotesPart;
    private String endnotesPart;

    /** Footnote references of the body in order: the note id and the offset of the mark. */
    private final Vector<String> footnoteIds = new Vector<String>();
    private final Vector<Long> footnoteOffsets = new Vector<Long>();
    /** Endnote references in order. */
    private final Vector<String> endnoteIds = new Vector<String>();
    private final Vector<Long> endnoteOffsets = new Vector<Long>();

    /** Comment ids in the order of their anchors, and their range start and end offsets. */
    private final Vector<String> commentIds = new Vector<String>();
    private final Hashtable<String, Long> commentStarts = new Hashtable<String, Long>();
    private final Hashtable<String, Long> commentEnds = new Hashtable<String, Long>();
    /** The label of the comment being read ("批注[" initials number "]："). */
    private String label = "";
    /** Comments written so far: slot of the next one in group 65 and its number. */
    private int commentCount;

    /** Text boxes met in the body and their txbxContent, read in phase 5. */
    private final Vector<SolidObject> boxShapes = new Vector<SolidObject>();
    private final Vector<Element> boxContents = new Vector<Element>();

    /** First row of the next comment or text box on the auxiliary sheet (phases 3 and 5). */
    private int storyStart = -1;

    private boolean built;
    private boolean finished;

    public DrawingContext(FieldImporter importer) {
        this.importer = importer;
        // The importer asks this object for the label that heads a comment's first paragraph.
        importer.handler = this;
    }

    /** Records the part of phase 1 (footnotes), 3 (comments) or 4 (endnotes). */
    public void addPart(int phase, String partName) {
        if (phase == 1) {
            this.footnotesPart = partName;
        } else if (phase == 3) {
            this.commentsPart = partName;
        } else if (phase == 4) {
            this.endnotesPart = partName;
        }
    }

    /**
     * A reference met while reading: 10 footnoteReference and 40 endnoteReference of the text
     * (the note's mark is written there unless a custom mark follows), 11 footnoteRef and 41
     * endnoteRef inside a note (its own mark), 30 commentReference (the hidden comment anchor),
     * 31 commentRangeStart and 32 commentRangeEnd.
     */
    public void handleReference(Element element, int code) {
        switch (code) {
            case 10:
            case 40:
                addNoteReference(element, code == 10);
                break;
            case 11:
            case 41:
                // The note's own mark, at the start of its text.
                setNoteDefaults(code == 11);
                break;
            case 30:
                addCommentAnchor(element);
                break;
            case 31:
            case 32:
                addCommentMark(element, code);
                break;
            default:
                break;
        }
    }

    /**
     * A comment range start (31) or end (32); the first mark of an id counts. Also called for
     * marks that stand between the paragraphs of the body.
     */
    public void addCommentMark(Element element, int code) {
        String id = element.attributeValue("id");
        if (!HtmlUtils.isNotEmpty(id)) {
            return;
        }
        Hashtable<String, Long> table = code == 31 ? this.commentStarts : this.commentEnds;
        if (!table.containsKey(id)) {
            table.put(id, Long.valueOf(this.importer.bookmarkOffset));
        }
    }

    /**
     * Called when a section has been flushed, with the range whose comments wait for it. Comments
     * are anchored here by the offsets of their marks and read once the body is done (build), so
     * none waits at a section's end and nothing is attached now.
     */
    public void attachPending(BasicRange range) {
    }

    /** A text box found in a shape; its content is read after the body (phase 5). */
    public void parseTextBox(SolidObject shape, Element content) {
        if (shape != null && content != null) {
            this.boxShapes.addElement(shape);
            this.boxContents.addElement(content);
        }
    }

    /** The label that starts the text of the comment being read. */
    public String getText() {
        return this.label;
    }

    /** Reads the footnotes, endnotes and comments that the text refers to. */
    public void build() {
        if (this.built) {
            return;
        }
        this.built = true;
        try {
            if (this.footnoteIds.size() > 0) {
                readNotes(this.footnotesPart, "footnote", 1, this.footnoteIds, this.footnoteOffsets);
            }
            if (this.endnoteIds.size() > 0) {
                readNotes(this.endnotesPart, "endnote", 4, this.endnoteIds, this.endnoteOffsets);
            }
            if (this.commentIds.size() > 0) {
                readComments();
            }
        } catch (Exception e) {
            FcShapeLayout.logException(e);
        }
    }

    /** Reads the text of the text boxes and lets go of what the stories held. */
    public void finish() {
        if (this.finished) {
            return;
        }
        this.finished = true;
        try {
            readTextBoxes();
        } catch (Exception e) {
            FcShapeLayout.logException(e);
        } finally {
            dispose();
        }
    }

    /** Lets go of the references, parts and text boxes (the importer's dispose). */
    public void dispose() {
        this.footnoteIds.clear();
        this.footnoteOffsets.clear();
        this.endnoteIds.clear();
        this.endnoteOffsets.clear();
        this.commentIds.clear();
        this.commentStarts.clear();
        this.commentEnds.clear();
        this.boxShapes.clear();
        this.boxContents.clear();
        this.footnotesPart = null;
        this.commentsPart = null;
        this.endnotesPart = null;
        this.label = "";
    }

    // ---------------------------------------------------------------- references

    private void addNoteReference(Element element, boolean footnote) {
        String id = element.attributeValue("id");
        FieldImporter fi = this.importer;
        fi.attrBuilder.setNoteType(fi.currentAttrs, footnote ? 2 : 1);
        if (footnote) {
            this.footnoteIds.addElement(id);
            this.footnoteOffsets.addElement(Long.valueOf(fi.bookmarkOffset));
        } else {
            this.endnoteIds.addElement(id);
            this.endnoteOffsets.addElement(Long.valueOf(fi.bookmarkOffset));
        }
        // With customMarkFollows the run's own text is the mark, so no automatic mark is written.
        String custom = element.attributeValue("customMarkFollows");
        if ("1".equals(custom) || "true".equalsIgnoreCase(custom) || "on".equalsIgnoreCase(custom)) {
            fi.attrBuilder.setNoteTextType(fi.currentAttrs, 2);
        } else {
            fi.attrBuilder.setNoteTextType(fi.currentAttrs, 1);
            fi.appendText(fi.currentAttrs, TextConstants.startTextString);
        }
    }

    private void setNoteDefaults(boolean footnote) {
        FieldImporter fi = this.importer;
        fi.attrBuilder.setNoteType(fi.currentAttrs, footnote ? 2 : 1);
        fi.attrBuilder.setNoteTextType(fi.currentAttrs, 1);
        fi.appendText(fi.currentAttrs, TextConstants.startTextString);
    }

    /**
     * The anchor of a comment: a hidden bell character. A comment without a recorded range starts
     * at the anchor; a comment ends after its anchor.
     */
    private void addCommentAnchor(Element element) {
        String id = element.attributeValue("id");
        if (!HtmlUtils.isNotEmpty(id)) {
            return;
        }
        FieldImporter fi = this.importer;
        Long at = Long.valueOf(fi.bookmarkOffset);
        if (!this.commentStarts.containsKey(id)) {
            this.commentStarts.put(id, at);
        }
        if (!this.commentEnds.containsKey(id)) {
            this.commentEnds.put(id, at);
        }
        this.commentIds.addElement(id);
        // Only the anchor is hidden: the attributes are restored after it.
        ESimpleAttributeSet attrs = fi.currentAttrs.copyAttributes();
        fi.attrBuilder.setCommentHidden(fi.currentAttrs, true);
        fi.appendText(fi.currentAttrs, TextConstants.bellString);
        fi.currentAttrs = attrs;
        // as the editor ends a comment (CommentHandler)
        if (this.commentEnds.get(id).longValue() == at.longValue()) {
            this.commentEnds.put(id, Long.valueOf(at.longValue() + 1));
        }
    }

    // ---------------------------------------------------------------- stories

    /** The children of the part's root named tag ("footnote", "endnote", "comment"), by id. */
    private HashMap<String, Element> readStories(String partName, String tag) {
        HashMap<String, Element> map = new HashMap<String, Element>();
        if (partName == null) {
            return map;
        }
        Element root = this.importer.context2.readPart(partName);
        if (root == null) {
            return map;
        }
        List children = root.elements();
        if (children == null) {
            return map;
        }
        for (int i = 0, n = children.size(); i < n; i++) {
            Element child = (Element) children.get(i);
            if (tag.equals(child.getName())) {
                String id = child.attributeValue("id");
                if (id != null && !map.containsKey(id)) {
                    map.put(id, child);
                }
            }
        }
        return map;
    }

    /**
     * Reads the notes the references name, in reference order. Each note's paragraphs go to the
     * rows after the ones read before; when it added rows, a note element over them is stored in
     * slot i of group 104 (footnotes) or 105 (endnotes), tied to the reference's position.
     */
    private void readNotes(String partName, String tag, int phase, Vector<String> ids, Vector<Long> offsets) {
        HashMap<String, Element> notes = readStories(partName, tag);
        FieldImporter fi = this.importer;
        boolean footnote = phase == 1;
        fi.setLoadPhase(phase);
        for (int i = 0, n = ids.size(); i < n; i++) {
            Element note = ids.get(i) == null ? null : notes.get(ids.get(i));
            int start = footnote ? fi.defaultLevelK : fi.defaultLevelM;
            if (note != null) {
                fi.readElements(note);
            }
            int end = footnote ? fi.defaultLevelK : fi.defaultLevelM;
            if (start < end) {
                int position = fi.cellPadding.addPosition(offsets.get(i).longValue(), true);
                if (footnote) {
                    Element2 element = TextUtils2.newFootNote(fi.document, start, end, position);
                    fi.storeElement(element, i, fi.bodyStream);
                } else {
                    Element2 element = TextUtils2.newEndNote(fi.document, start, end, position);
                    fi.storeExtraElement(element, i, fi.bodyStream);
                }
            }
        }
        fi.setLoadPhase(0);
    }

    /**
     * Reads each anchored comment into the auxiliary sheet: its text, headed by the label and
     * the hidden mark, becomes a comment object (slot n of group 65) over the comment's range.
     */
    private void readComments() {
        HashMap<String, Element> comments = readStories(this.commentsPart, "comment");
        FieldImporter fi = this.importer;
        if (this.storyStart < 0) {
            this.storyStart = fi.singleRowIndex;
        }
        for (int i = 0, n = this.commentIds.size(); i < n; i++) {
            String id = this.commentIds.get(i);
            Element comment = comments.get(id);
            if (comment == null) {
                continue;
            }
            String author = comment.attributeValue("author");
            if (!HtmlUtils.isNotEmpty(author)) {
                author = "Unknown";
            }
            String initials = comment.attributeValue("initials");
            if (!HtmlUtils.isNotEmpty(initials)) {
                initials = "";
            }
            long time = BookmarkSupport.parseDate(comment.attributeValue("date"));
            // The low word counts the comment's characters from 0; the high word numbers it.
            fi.defaultOffset &= ~0xFFFFFFFFL;
            fi.setLoadPhase(3);
            this.label = "\u6279\u6ce8[" + initials + Integer.toString(this.commentCount + 1) + "]\uff1a";
            // The label and the hidden mark go in front of the first paragraph (advance, phase 3).
            fi.bookmarkOffset += (long) (this.label.length() + 1);
            fi.inSection = true;
            fi.readElements(comment);
            fi.inSection = false;
            if (this.storyStart >= fi.singleRowIndex) {
                continue;
            }
            ComposeElement range = new ComposeElement(fi.cellObjectHost, this.storyStart, fi.singleRowIndex, 0,
                    (short) 350);
            fi.cellObjectHost.setCellObject(23, range);
            SolidObject object = new SolidObject(fi.cellObjectHost, 23, 1, null, null);
            object.setFCReadFlag(true);
            object.setFirstPaint(true);
            object.setFcNeedBool(true);
            attachText(object, range);
            object.setWpCommentStart(fi.cellPadding.addPosition(this.commentStarts.get(id).longValue(), false));
            object.setWpCommentEnd(fi.cellPadding.addPosition(this.commentEnds.get(id).longValue(), false));
            object.setApplicationType(1);
            applyShapeLibs(object);
            object.setWpCommentTimeByPointer(time);
            object.setWpCommentResvionType(-1);
            object.setWpCommentAuthor(fi.document.getTracker().getAuthorIndex(author));
            object.setWpCommentAuthorAbb(initials);
            object.setSize(10.0f, 10.0f);
            int attRow = object.getTextAttRow();
            int attLib = TextAttrUtil.lookupAttLib(fi.docContext, attRow, object.getTextAttLib(), true);
            object.setTextAttLib(TextAttrUtil.convertAttLib(fi.docContext, attRow, attLib, true));
            object.setColumnNumber(this.commentCount);
            object.setRecalcText(true);
            object.setFCReadFlag(false);
            object.resetContentSize(null);
            object.setFCReadFlag(true);
            fi.cellObjectHost.setCellObjectForFC(65, this.commentCount++, object);
            fi.markLinksInRange(object.getObjectID(), range.getStartOffset(fi.document), range.getEndOffset(fi.document));
            this.storyStart = fi.singleRowIndex;
            fi.defaultOffset += 4294967296L;
        }
        this.label = "";
        fi.setLoadPhase(0);
    }

    /** Reads the content of each text box into the auxiliary sheet and gives it to its shape. */
    private void readTextBoxes() {
        int n = this.boxShapes.size();
        if (n == 0) {
            return;
        }
        FieldImporter fi = this.importer;
        if (this.storyStart < 0) {
            this.storyStart = fi.singleRowIndex;
        }
        for (int i = 0; i < n; i++) {
            SolidObject shape = this.boxShapes.get(i);
            Element content = this.boxContents.get(i);
            fi.defaultOffset &= ~0xFFFFFFFFL;
            fi.setLoadPhase(5);
            fi.readElements(content);
            if (this.storyStart < fi.singleRowIndex) {
                ComposeElement range = new ComposeElement(fi.cellObjectHost, this.storyStart, fi.singleRowIndex, 0,
                        (short) 350);
                fi.cellObjectHost.setCellObject(23, range);
                attachText(shape, range);
                shape.setRecalcText(true);
                this.storyStart = fi.singleRowIndex;
                fi.defaultOffset += 4294967296L;
            }
        }
        fi.setLoadPhase(0);
    }

    /** Gives the object a text editor over the range (editor type 13), or points its own at it. */
    private void attachText(ShapeObject object, ComposeElement range) {
        ShapeEditor editor = object.getDataByPointer();
        if (editor instanceof TextObject) {
            TextObject text = (TextObject) editor;
            text.setEditorType(13);
            text.setEditingRange(range, null);
        } else {
            object.setDataByPointer(new TextObject(range, null, this.importer.docContext,
                    this.importer.cellObjectHost, 13));
        }
    }

    /** The document's default shape style, when it has one, as CellParser gives its comments. */
    private void applyShapeLibs(SolidObject object) {
        ShapeFactory factory = this.importer.context2.getShapeFactory();
        int fillLib = factory.getFillAttLib();
        if (fillLib > 0) {
            object.setFillAttLib(fillLib);
            object.setLineAttLib(factory.getLineAttLib());
            object.setLineOtherLib(factory.getLineOtherLib());
            object.setShadowAttLib(factory.getShadowAttLib());
            object.setThreeDAttLib(factory.getThreeDAttLib());
            object.setTextAttLib(factory.getTextAttLib());
        }
    }
}
