/*
 * Binds a cell's text to a ParagraphContainerView and applies leaf, paragraph and range attributes
 * to it. Each setValue locks on cellObjectSheet and takes either a Text, which is stored as the
 * cell object under the document write lock, or a ComposeElement, which becomes the range. It then
 * creates the view on first use through directed and finally points the view at the range.
 * createView builds the same view if it is absent and pushes alignment, text direction, fit and
 * wrap settings onto the range. mergeLeafAttr serves the merging path by filling gaps in a leaf's
 * attributes.
 */
package emo.ss.plugins.editor.control;

import doc.model.api.AttributeSet2;
import doc.model.api.Document2;
import doc.model.api.Element2;

import app.docview.textrun.ParagraphContainerView;

import emo.doors.DoorsSheet;
import emo.doors.SharedAttrLib;
import emo.simpletext.control.STTextObject;
import emo.simpletext.control.SimpleTextView;
import emo.simpletext.control.TextControl;
import emo.simpletext.control.WordManager;
import emo.simpletext.model.ComposeElement;
import emo.simpletext.model.ESimpleAttributeSet;
import emo.simpletext.model.ParagraphElement;
import emo.simpletext.model.STAttrStyleManager;
import emo.simpletext.model.Text;
import emo.simpletext.model.ParagraphUtil;
import emo.simpletext.model.AttributeUtil;
import emo.simpletext.model.ElementUtil;
import emo.simpletext.view.SectionView;
import emo.simpletext.view.ViewFactory;

public class SSTextObject extends STTextObject {
    public SSTextObject() {
    }

    public SSTextObject(ComposeElement composeElement, SharedAttrLib sharedAttrLib, DoorsSheet cellObjectSheet, int editorType, byte wrapType) {
        super(composeElement, sharedAttrLib, cellObjectSheet, editorType, wrapType);
    }

    // Copies each character attribute that U4 does not set itself but ATTR does.
    private AttributeSet2 mergeLeafAttr(AttributeSet2 U4, AttributeSet2 ATTR, Document2 doc) {
        // Every setter below writes to UT, the new set that is returned, so U4 and ATTR are only
        // read.
        ESimpleAttributeSet UT = new ESimpleAttributeSet(U4.getAttributes(doc));
        STAttrStyleManager atsm = doc.getAttributeStyleManager();
        if (!AttributeUtil.hasAttribute(U4, 106, doc) && AttributeUtil.hasAttribute(ATTR, 106, doc)) {
            atsm.setLatinName(UT, atsm.getLatinName(ATTR));
        }

        if (!AttributeUtil.hasAttribute(U4, 108, doc) && AttributeUtil.hasAttribute(ATTR, 108, doc)) {
            atsm.setComplexTextName(UT, atsm.getComplexTextName(ATTR));
        }

        if (!AttributeUtil.hasAttribute(U4, 107, doc) && AttributeUtil.hasAttribute(ATTR, 107, doc)) {
            atsm.setAsiaName(UT, atsm.getAsiaName(ATTR));
        }

        if (!AttributeUtil.hasAttribute(U4, -304, doc) && AttributeUtil.hasAttribute(ATTR, -304, doc)) {
            atsm.setFontSize(UT, atsm.getFontSize(ATTR));
        }

        if (!AttributeUtil.hasAttribute(U4, -302, doc) && AttributeUtil.hasAttribute(ATTR, -302, doc)) {
            atsm.setFontSizeComplexText(UT, atsm.getFontSizeComplexText(ATTR));
        }

        // Colour is copied only when ATTR's value is non-null, so a key present with a null colour
        // leaves UT without one.
        if (!AttributeUtil.hasAttribute(U4, -303, doc) && AttributeUtil.hasAttribute(ATTR, -303, doc) && atsm.getFontColor(ATTR) != null) {
            atsm.setFontColor(UT, atsm.getFontColor(ATTR));
        }

        if (!AttributeUtil.hasAttribute(U4, -306, doc) && AttributeUtil.hasAttribute(ATTR, -306, doc)) {
            atsm.setBold(UT, atsm.isBold(ATTR));
        }

        if (!AttributeUtil.hasAttribute(U4, -305, doc) && AttributeUtil.hasAttribute(ATTR, -305, doc)) {
            atsm.setItalic(UT, atsm.isItalic(ATTR));
        }

        if (!AttributeUtil.hasAttribute(U4, -297, doc) && AttributeUtil.hasAttribute(ATTR, -297, doc)) {
            atsm.setScriptType(UT, atsm.getScriptType(ATTR));
        }

        // Underline type is copied only when it is above zero, so a type of 0 in ATTR is not
        // carried over.
        if (!AttributeUtil.hasAttribute(U4, -301, doc) && AttributeUtil.hasAttribute(ATTR, -301, doc) && atsm.getUnderlineType(ATTR) > 0) {
            atsm.setUnderlineType(UT, atsm.getUnderlineType(ATTR));
        }

        // Like the font colour, the underline colour is skipped when ATTR's value is null.
        if (!AttributeUtil.hasAttribute(U4, -299, doc) && AttributeUtil.hasAttribute(ATTR, -299, doc) && atsm.getUnderlineColor(ATTR) != null) {
            atsm.setUnderlineColor(UT, atsm.getUnderlineColor(ATTR));
        }

        if (!AttributeUtil.hasAttribute(U4, -298, doc) && AttributeUtil.hasAttribute(ATTR, -298, doc)) {
            atsm.setStrikeType(UT, atsm.getStrikeType(ATTR));
        }

        if (!AttributeUtil.hasAttribute(U4, -295, doc) && AttributeUtil.hasAttribute(ATTR, -295, doc)) {
            atsm.setCapsType(UT, atsm.getCapsType(ATTR));
        }

        if (!AttributeUtil.hasAttribute(U4, -296, doc) && AttributeUtil.hasAttribute(ATTR, -296, doc)) {
            atsm.setDecorateType(UT, atsm.getDecorateType(ATTR));
        }

        return UT;
    }

    /**
     * A cell text view lays its paragraphs out along its direction (ParagraphContainerView: 2 the
     * lines run across, 1 down, 0 only moves lines already laid out), which nothing else sets: it
     * follows the text direction (0 and 4 horizontal, the others vertical, as getConvertedHorAlign
     * reads them). A view asked to lay out at once did so in its constructor, before it had a
     * direction, so it lays out again.
     */
    private ParagraphContainerView directed(ParagraphContainerView view, boolean layout) {
        // Direction 3, for example, gives 1 and so vertical layout, while 0 or 4 give 2.
        int textDirection = this.getTextDirection();
        view.setDirection((short) (textDirection == 0 || textDirection == 4 ? 2 : 1));
        if (layout) {
            view.relayout();
        }
        return view;
    }

    @Override
    public SectionView createView(boolean force) {
        SimpleTextView sevi = this.getEWord();
        Document2 doc = sevi.getDocument();
        STAttrStyleManager atsm = doc.getAttributeStyleManager();
        ESimpleAttributeSet ATTR = new ESimpleAttributeSet();
        // The range is re-read on every call, so a range replaced by setValue is picked up here.
        this.range = this.getRange();
        short[] a = this.getXYWrapType();
        // The view is built only once and is reused afterwards; force decides both whether it lays
        // out at construction and whether it lays out again after the direction is set.
        if (this.view == null) {
            this.view = directed(new ParagraphContainerView(doc, this.range, sevi.getUI().getView(), new ViewFactory(), this.editorType, force, a[0], a[1]), force);
        }

        // The root is reset on every call, not only when the view is new.
        this.resetSimpleRoot(sevi, this.view);
        // Events are switched off while the attributes below are written and are switched back on
        // before returning.
        sevi.setFireEventForTB(false);
        // ATTR starts empty and receives only the anchor alignment and the text direction before
        // applyElementAttrs copies it onto the range.
        atsm.setSectionAlignType(ATTR, this.getAnchorType());
        this.setTextDirection(this.getTextDirection(), ATTR);
        WordManager.applyElementAttrs(doc, this.range, ATTR);
        // Fit and wrap are passed back through their setters with their current values, so the new
        // view reflects them.
        this.setFitText(this.getFitText());
        this.setWrapTextType(this.getWrapTextType());
        sevi.setFireEventForTB(true);
        return this.view;
    }

    @Override
    public SimpleTextView getEWord() {
        return this.getEWordAdjustOffset(false);
    }

    @Override
    protected void setValue(Element2 value, double showLine, AttributeSet2 Param, AttributeSet2 PAttrs, AttributeSet2 LAttrs, boolean force, boolean merge) {
        // Both setValue overloads lock on the same sheet, so a cell's value and view are never
        // updated by two of them at once.
        synchronized(this.cellObjectSheet) {
            SimpleTextView sevi = this.getEWord();
            Document2 doc = this.getDocument();
            this.range = this.getRange();
            // Stays true for a Text value, so the view is re-pointed early only when a different
            // ComposeElement arrives.
            boolean isSameRange = true;
            if (value instanceof Text) {
                this.text = (Text)value;
                try {
                    // The cell object is stored at column 1 of the range's first paragraph row,
                    // and the paragraph's end is moved to fit the text; for a paragraph starting
                    // at 40 and a text of length 5, the end becomes 45. The finally block releases
                    // the lock even when either step throws.
                    doc.writeLock();
                    ElementUtil.setCellObject(doc, this.cellObjectSheet, this.range.getStartParaRow(doc), 1, value);
                    Element2 p = this.range.getChildOfIndex(doc, this.range.getStartIndex(doc));
                    ((ParagraphElement)p).setEndOffs(p.getStartOffset(doc) + this.text.getLength(doc));
                } finally {
                    doc.writeUnlock();
                }
            } else if (value instanceof ComposeElement) {
                // The identity check must run before range is replaced; otherwise it would always
                // be true.
                isSameRange = value == this.range;
                ComposeElement composeElement = (ComposeElement)value;
                this.range = composeElement;
                if (this.editorType == 7 || this.editorType == 24) {
                    Element2 head = composeElement.getChildOfIndex(doc, composeElement.getStartParaRow(doc));
                    // For these editor types, a first paragraph whose end offset is 0 or below
                    // gets its end offset added before the view uses the range.
                    if (head != null && head.getEndOffset(doc) <= 0L) {
                        doc.addParaEndOffset(doc, this.range);
                    }
                }
            }

            // Built as in createView, except that the result goes straight into resetSimpleRoot.
            if (this.view == null) {
                short[] a = this.getXYWrapType();
                this.resetSimpleRoot(sevi, this.view = directed(new ParagraphContainerView(doc, this.range, sevi.getUI().getView(), new ViewFactory(), this.editorType, force, a[0], a[1]), force));
            }

            if (!isSameRange) {
                this.view.setElement(this.range);
            }

            STAttrStyleManager atsm = doc.getAttributeStyleManager();
            // For editor type 7 while editing, Param is forced to direction 0; this cast needs
            // Param to be an ESimpleAttributeSet.
            if (this.editorType == 7 && this.isEditing()) {
                atsm.setTextDirection((ESimpleAttributeSet)Param, 0);
            }

            // A view built against another document is re-attached so that offsets are read from
            // doc.
            if (doc != this.view.getDocument()) {
                this.view.attachDocument(doc);
            }

            int oi;
            int j;
            short[] i;
            short[] otherAttr;
            if (value instanceof ComposeElement) {
                if (LAttrs != null) {
                    if (merge) {
                        // Rows run from the start index to the end index inclusive; rows with no
                        // element are skipped.
                        for(oi = (int)value.getStartIndex(doc); oi <= value.getEndIndex(doc); ++oi) {
                            Element2 tparent = ElementUtil.getElement(value.getSheet(doc), oi, 0);
                            if (tparent != null) {
                                Element2[] elems = ElementUtil.getParagraphLeaves(doc, tparent);
                                for (Element2 em : elems) {
                                    // Only each paragraph's first leaf is merged; the element's
                                    // own attributes win and LAttrs fills only the keys it lacks.
                                    if (merge && em == elems[0]) {
                                        em.setAttrsID(atsm.addAttrToElement(em, null, this.mergeLeafAttr(em.getAttributes(), LAttrs, doc)), doc);
                                    }
                                }
                            }
                        }

                        // The attribute memory is reset once after all merges, not after each
                        // leaf.
                        atsm.resetAttrMemory();

                        // A second pass clears key 16610 from every leaf of the same rows, so
                        // merged leaves no longer carry a separate pooled reference.
                        for(oi = (int)value.getStartIndex(doc); oi <= value.getEndIndex(doc); ++oi) {
                            Element2 tparent = ElementUtil.getElement(value.getSheet(doc), oi, 0);
                            if (tparent != null) {
                                for (Element2 em : ElementUtil.getParagraphLeaves(doc, tparent)) {
                                    otherAttr = AttributeUtil.removeAttr(em.getOtherAttr(), 16610);
                                    // An array left empty is stored as null, so "no other
                                    // attributes" always has a single form.
                                    if (otherAttr != null && otherAttr.length == 0) {
                                        otherAttr = null;
                                    }

                                    em.setOtherAttr(otherAttr);
                                }
                            }
                        }
                    } else {
                        // Without merge, the leaves keep their own attributes and LAttrs is
                        // attached by reference under key 16610 instead.
                        for(oi = (int)value.getStartIndex(doc); oi <= value.getEndIndex(doc); ++oi) {
                            Element2 tparent = ElementUtil.getElement(value.getSheet(doc), oi, 0);
                            if (tparent != null) {
                                Element2[] leaves = ElementUtil.getParagraphLeaves(doc, tparent);
                                // hasAttrs is false for a null or empty attribute array, and in
                                // that case key 16610 is removed rather than set.
                                otherAttr = LAttrs.getAttributes(doc);
                                boolean hasAttrs;
                                if (otherAttr != null && otherAttr.length > 0) {
                                    hasAttrs = true;
                                } else {
                                    hasAttrs = false;
                                }

                                // LAttrs is pooled once for each paragraph row, and all leaves of
                                // that row share the resulting id.
                                int a = atsm.addAttrToPool(LAttrs.getAttributes(doc), 268435470);
                                for (Element2 em : leaves) {
                                    if (hasAttrs) {
                                        AttributeUtil.setAttr(em.getOtherAttr(), 16610, a);
                                    } else {
                                        AttributeUtil.removeAttr(em.getOtherAttr(), 16610);
                                    }

                                    // The stored array is the one returned here, with an empty
                                    // result after removal turned into null.
                                    short[] otherAttr1 = null;
                                    if (hasAttrs) {
                                        otherAttr1 = AttributeUtil.setAttr(em.getOtherAttr(), 16610, a);
                                    } else {
                                        otherAttr1 = AttributeUtil.removeAttr(em.getOtherAttr(), 16610);
                                        if (otherAttr1 != null && otherAttr1.length == 0) {
                                            otherAttr1 = null;
                                        }
                                    }

                                    em.setOtherAttr(otherAttr1);
                                }
                            }
                        }
                    }
                }

                // Paragraph rows run from start to end with the end excluded, unlike the inclusive
                // leaf loops above.
                if (PAttrs != null) {
                    oi = this.range.getStartParaRow(null);
                    j = this.range.getEndParaRow(null);

                    for(; oi < j; ++oi) {
                        Element2 em = ElementUtil.getElement(value.getSheet(doc), oi, 0);
                        int chk = em.getAttrsID();
                        int bf = atsm.addAttrToElement(em, null, PAttrs);
                        // A paragraph is written, and the memory reset, only when pooling gave a
                        // different id from the one it already had.
                        if (chk != bf) {
                            em.setAttrsID(bf, doc);
                            atsm.resetAttrMemory();
                        }
                    }
                }

                // Param goes onto the ComposeElement itself, not onto its paragraphs.
                if (Param != null) {
                    value.setAttrsID(atsm.addAttrToElement(value, null, Param), doc);
                    atsm.resetAttrMemory();
                }
            } else {
                int a;
                if (LAttrs != null) {
                    i = LAttrs.getAttributes(doc);
                    // A null value has no text to change, so the attributes go to the Text stored
                    // at column 1 of the first row, if there is one, and become the editor's input
                    // attributes; LAttrs must then be an ESimpleAttributeSet.
                    if (value == null) {
                        i = LAttrs.getAttributes(doc);
                        if (LAttrs != null) {
                            Text tzone = (Text)ElementUtil.getObject(this.cellObjectSheet, this.range.getStartParaRow(doc), 1);
                            if (tzone != null) {
                                tzone.setAttrsID(this.shareLib.addAttrs(i, 268435470), doc);
                                sevi.setInputAttrbutes((ESimpleAttributeSet)LAttrs);
                            }
                        }
                    } else {
                        // For a non-null value, LAttrs is pooled and attached to this.text, which
                        // must already be set.
                        a = this.shareLib.addAttrs(i, 268435470);
                        // Merge makes the pooled id the text's own attributes and drops any
                        // separate reference under key 16610; a result of Integer.MIN_VALUE from
                        // getAttr is taken to mean the key is absent.
                        if (merge) {
                            this.text.setAttrsID(a, doc);
                            if (AttributeUtil.getAttr(this.text.getOtherAttr(), 16610) != Integer.MIN_VALUE) {
                                otherAttr = AttributeUtil.removeAttr(this.text.getOtherAttr(), 16610);
                                if (otherAttr != null && otherAttr.length == 0) {
                                    otherAttr = null;
                                }

                                this.text.setOtherAttr(otherAttr);
                            }
                        } else {
                            // Without merge, the text keeps its own attributes id and the pooled
                            // id is only referenced under key 16610.
                            otherAttr = AttributeUtil.setAttr(this.text.getOtherAttr(), 16610, a);
                            this.text.setOtherAttr(otherAttr);
                        }
                    }
                }

                if (PAttrs != null) {
                    i = PAttrs.getAttributes(doc);
                    // One pooled id is shared by every paragraph that getParagraphs0 returns; a
                    // null array changes nothing.
                    a = this.shareLib.addAttrs(i, 268435469);
                    Element2[] tparents = doc.getParagraphs0(this.range);
                    if (tparents != null) {
                        for(j = 0; j < tparents.length; ++j) {
                            tparents[j].setAttrsID(a, doc);
                        }
                    }
                }

                // Param is pooled and set as the range's own attributes.
                if (Param != null) {
                    i = Param.getAttributes(doc);
                    a = this.shareLib.addAttrs(i, 268435468);
                    this.range.setAttrsID(a, doc);
                }
            }

            // The view is pointed at the range on every call, whichever branch ran above.
            this.view.setElement(this.range);
            this.view.setShowLine(showLine);
            // Wrap is reapplied from xWrapType after the value change.
            this.setWrapTextType(this.xWrapType);
            // A false force leaves any pending forced layout as it is rather than clearing it.
            if (force) {
                this.view.setForceLayout(true);
            }

        }
    }

    @Override
    protected void setValue(Element2 element, float x, float y, boolean flag, double showLine, boolean isShowWarningDialog) {
        synchronized(this.cellObjectSheet) {
            SimpleTextView sevi = this.getEWord();
            Document2 doc = this.getDocument();
            this.range = this.getRange();
            boolean isSameRange = true;
            // Anything other than a ComposeElement is cast to Text; a null element leaves text
            // null and skips the write below.
            if (element instanceof ComposeElement) {
                isSameRange = element == this.range;
                ComposeElement composeElement = (ComposeElement)element;
                this.range = composeElement;
                if (this.editorType == 7 || this.editorType == 24) {
                    Element2 head = composeElement.getChildOfIndex(doc, composeElement.getStartParaRow(doc));
                    if (head != null && head.getEndOffset(doc) <= 0L) {
                        doc.addParaEndOffset(doc, this.range);
                    }
                }
            } else {
                this.text = (Text)element;
            }

            // Same storing step as in the other overload: the text becomes the cell object, and
            // the first paragraph ends at its start plus the text length.
            if (element instanceof Text) {
                try {
                    doc.writeLock();
                    ElementUtil.setCellObject(doc, this.cellObjectSheet, this.range.getStartParaRow(doc), 1, element);
                    Element2 p = this.range.getChildOfIndex(doc, this.range.getStartIndex(doc));
                    ((ParagraphElement)p).setEndOffs(p.getStartOffset(doc) + this.text.getLength(doc));
                } finally {
                    doc.writeUnlock();
                }
            }

            // Here isShowWarningDialog takes the place of force, both when the view is built and
            // when it lays out again.
            if (this.view == null) {
                short[] a = this.getXYWrapType();
                this.resetSimpleRoot(sevi, this.view = directed(new ParagraphContainerView(doc, this.range, sevi.getUI().getView(), new ViewFactory(), this.editorType, isShowWarningDialog, a[0], a[1]), isShowWarningDialog));
            }

            if (!isSameRange) {
                this.view.setElement(this.range);
            }

            if (doc != this.view.getDocument()) {
                this.view.attachDocument(doc);
            }

            // x and y are the text box's width and height (as STTextObject.setValue passes them);
            // an x of -1 leaves the size as it is.
            if (x != -1.0F) {
                TextControl.setTextBoxSize(doc, this.range, x, y, flag);
            }

            // The view is always re-pointed and given showLine; unlike the other overload, this
            // one does not touch wrap type or forced layout.
            this.view.setElement(this.range);
            this.view.setShowLine(showLine);
        }
    }
}
