/*
 * Maps offsets in the presentation's text document to compose ranges tied to slide text objects,
 * and finds which of those objects' views need a redraw after a document change. The constructor
 * reads the presentation's outline row once and makes it the base row for ranges, so getRangeRow
 * and getDocParaStartRow are offsets from it. getView walks the slides whose outline indexes cover
 * the changed span. It checks each slide's title, text and second text placeholders, and collects
 * either the simple root or the full view of each text object that matches. Paste hooks and
 * section removal do nothing, section copy is always false, and replace is a remove followed by an
 * insert.
 */
package emo.pg.ptext;

import app.editor.ShapeObject;
import doc.model.api.AttributeSet2;
import doc.model.api.Document2;
import doc.model.api.DocumentEvent;
import doc.model.api.Element2;
import layout.view.LayoutView;

import emo.commonpg.PGRenderUtils;
import emo.commonpg.PgTextUtils;
import emo.pg.model.Presentation;
import emo.pg.model.slide.Slide;
import emo.simpletext.control.SimpleTextView;
import emo.simpletext.model.CellElemIterator;
import emo.simpletext.model.ComposeElement;
import emo.simpletext.model.ComposeState;
import emo.simpletext.model.ElementFactory;
import emo.system.link.ClipItem;
import emo.wp.control.TextObject;
import emo.wp.model.TextDocIterator;
import emo.wp.pastelink.PasteLinkHelper;
import emo.wp.pastelink.PasteLinkRefresher;

import java.util.ArrayList;

/**
 * 对于大纲视图而言。
 */
public final class PHElemIterator extends TextDocIterator {

    /**
     * 大纲视图渲染的视图对象
     */
    private ArrayList<LayoutView> array;
    /**
     * 大纲视图的全局起始段落行
     */
    private int outlineRow;

    /**
     * Range at offset, found through the inherited range index lookup. It may return null, which
     * the area methods handle by retrying at offset - 1.
     */
    private ComposeElement getRange(long offset) {
        return getRange(offset, getRangeIndex(offset));
    }

    /**
     * 构造函数
     *
     * @param doc
     */
    public PHElemIterator(Document2 doc) {
        super(doc);
        array = new ArrayList<LayoutView>();
        // The outline row is read only here, so later changes to the presentation's outline row
        // are not seen by this iterator; resetRangeStartRow makes inherited range lookups start
        // from it.
        outlineRow = PGRenderUtils.getPresentationFromSheet(doc).getOutlineRow();
        resetRangeStartRow(outlineRow);
    }

    @Override
    public long getAreaEndOffset(Document2 doc, long offset) {
        // When no range covers the offset, as just past the last range, the range before it is
        // used; with no range either way the end falls back to 1, and the start in
        // getAreaStartOffset to 0.
        ComposeElement range = getRange(offset);
        if (range == null) {
            range = getRange(offset - 1);
        }
        return range != null ? range.getEndOffset(doc) : 1;
    }

    /**
     * 返回offset规定的位置起始的风格定义区域开始的offset
     */
    @Override
    public long getAreaStartOffset(Document2 doc, long offset) {
        ComposeElement range = getRange(offset);
        if (range == null) {
            range = getRange(offset - 1);
        }
        return range == null ? 0 : range.getStartOffset(doc);
    }

    /**
     * 返回当前的文档的起始段落行
     *
     * @return 返回一个int值，表示当前的文档的起始段落行。
     */
    @Override
    public int getDocParaStartRow(long offset) {
        // The paragraphs start 10 rows below the sections' row, as in the outline
        // (Presentation.getOutlineParaRow); with outlineRow 3 it gives 13 for every offset.
        return outlineRow + 10;
    }

    /**
     * 得到offset所在的文档中的段落个数
     */
    @Override
    public int getParagraphCount(long offset) {
        // Paragraph count is the range's end row minus its start row; for example, rows 40 to 43
        // give 3.
        ComposeElement range = getRange(offset, this.getRangeIndex(offset));
        return range.getEndParaRow(doc) - range.getStartParaRow(doc);

    }

    /**
     * 得到offset所在的区域
     */
    @Override
    public int getRangeRow(long offset) {
        // Uses ElementFactory's static range index and then adds outlineRow; for example, index 2
        // with outline row 3 gives row 5.
        int raw = ElementFactory.getRangeIndex(offset);
        return raw + outlineRow;
    }

    /**
     * 返回段落在逻辑上相对于全局文档的信息。
     */
    @Override
    public int getStartParaIndex(long offset) {
        // Falls back to the previous range index when none is found at offset, then returns the
        // range's start paragraph row relative to the start paragraph row for that offset.
        int index = getRangeIndex(offset);
        ComposeElement range = getRange(offset, index);
        if (range == null) {
            index--;
            range = getRange(offset, index);
        }
        return range.getStartParaRow(doc)
                - getStartParagraphRow(offset);
    }

    @Override
    public LayoutView[] getView(DocumentEvent event, LayoutView parent) {
        // Events of type 2 that carry elements take the single path: only the text object whose
        // range is the event's first element is collected, and the loop stops after the first
        // slide. All other events test each placeholder against the changed span.
        boolean single = event.getType() == 2;
        array.clear();
        Presentation thispre = (Presentation) PGRenderUtils
                .getPresentationFromSheet(doc);
        Document2 outlineDoc = thispre.getOutlineDoc();
        long pos = event.getOffset();
        long count = event.getLength();
        // simple is true while paste-link refreshing runs, when linking is off, or when either
        // document has undo history; it picks the simple root over the full view for every
        // collected object.
        boolean simple = PasteLinkRefresher.isRunning() 
            || !PasteLinkHelper.isLinkEnabled() || doc.getUpdatemanager().canUndo()
            || (outlineDoc != null &&  outlineDoc.getUpdatemanager().canUndo()); 
        Element2 target = null;
        if (event.getElements() == null) {
            single = false;
        } else {
            target = event.getElements()[0];
        }
        try {
            // Slide indexes come from the outline document, from the slide at pos through the one
            // at pos + count inclusive; a missing slide ends the loop.
            int startoutline = PgTextUtils.getOutlineIndex(outlineDoc, pos);
            int endoutline = PgTextUtils.findOutlineIndex(outlineDoc,
                    pos + count, true);
            for (int i = startoutline; i <= endoutline; i++) {
                Slide curr = thispre.getSlide(i);
                if (curr == null) {
                    break;
                }
                ShapeObject ph = curr.getTitle();
                if (ph != null) {
                    TextObject pho = (TextObject) ph.getDataByPointer();
                    ComposeElement range = pho.getRange();
                    if (single) {
                        if (target == range) {
                            // A text object without a simple root has its document's attribute
                            // memory reset before its view is taken.
                            if (pho.getSimpleRoot() == null) {
                            SimpleTextView word = pho.getEWord();
                            word.getDocument().getAttributeStyleManager().resetAttrMemory();
                            }
                            if (simple) {
                                array.add(pho.getSimpleRoot());
                            } else {
                                array.add(pho.getView());
                            }
                            break;
                        }
                    } else {
                        // 查找区域是否包含此形体
                        Element2 element = (Element2) sheet.getElement(range.getStartParaRow(doc), 0);
                        if (element == null) {
                            return null;
                        }
                        long rstart = element.getStartOffset(outlineDoc);
                        element = (Element2) sheet.getElement(range.getEndParaRow(doc) - 1, 0);
                        if (element == null) {
                            return null;
                        }
                        long rend = element.getEndOffset(outlineDoc);
                        // Overlap test: the object is taken when [rstart, rend) contains pos,
                        // contains pos + count, or lies wholly inside the changed span. For
                        // example, rstart 10 and rend 20 with pos 15 and count 30 match by the
                        // first clause.
                        if (rstart <= pos && rend > pos
                                || rstart <= pos + count && rend > pos + count
                                || rstart >= pos && rend <= pos + count) {
                            if (pho.getSimpleRoot() == null) {
                                SimpleTextView view = pho.getEWord();
                                view.getDocument().getAttributeStyleManager().resetAttrMemory();
                            }
                            if (simple) {
                                array.add(pho.getSimpleRoot());
                            } else {
                                array.add(pho.getView());
                            }
                        }
                        // 保证只会查找到一个标题
                        if (pos + count < rend) {
                            break;
                        }
                    }
                }
                ShapeObject text = curr.getText();
                if (text != null) {
                    TextObject rText = (TextObject) text.getDataByPointer();
                    // Only text objects of editor type 10 are considered, here and for the second
                    // text.
                    if (rText.getEditorType() == 10) {
                        ComposeElement range = rText.getRange();
                        if (single) {
                            if (target == range) {
                                if (rText.getSimpleRoot() == null) {
                                    SimpleTextView word = rText.getEWord();
                                    word.getDocument().getAttributeStyleManager().resetAttrMemory();
                                }
                                if (simple) {
                                    array.add(rText.getSimpleRoot());
                                } else {
                                    array.add(rText.getView());
                                }
                                break;
                            }
                        } else {
                            // 查找区域是否包含此形体
                            Element2 element = (Element2) sheet.getElement(range.getStartParaRow(doc), 0);
                            if (element == null) {
                                return null;
                            }
                            long rstart = element.getStartOffset(outlineDoc);
                            element = (Element2) sheet.getElement(range.getEndParaRow(doc) - 1, 0);
                            if (element == null) {
                                return null;
                            }
                            long rend = element.getEndOffset(outlineDoc);
                            if (rstart <= pos && rend > pos
                                    || rstart <= pos + count && rend > pos + count
                                    || rstart >= pos && rend <= pos + count) {
                                if (rText.getSimpleRoot() == null) {
                                    SimpleTextView word = rText.getEWord();
                                    word.getDocument().getAttributeStyleManager().resetAttrMemory();
                                }
                                if (simple) {
                                    array.add(rText.getSimpleRoot());
                                } else {
                                    array.add(rText.getView());
                                }
                            }
                        }
                    }
                }
                text = curr.getSecondText();
                if (text != null) {
                    TextObject rText = (TextObject) text.getDataByPointer();
                    if (rText.getEditorType() == 10) {
                        ComposeElement range = rText.getRange();
                        if (single) {
                            // For the second text, attribute memory is reset even when the range
                            // does not match, and a view is added only if it is non-null and not
                            // already in the list.
                            if (rText.getSimpleRoot() == null) {
                                SimpleTextView word = rText.getEWord();
                                word.getDocument().getAttributeStyleManager().resetAttrMemory();
                            }
                            if (target == range) {
                                LayoutView view = simple ? rText.getSimpleRoot() : rText.getView();
                                if (view != null && !array.contains(view)) {
                                    array.add(view);
                                }
                            }
                        } else {
                            // 查找区域是否包含此形体
                            Element2 element = (Element2) sheet.getElement(range.getStartParaRow(doc), 0);
                            if (element == null) {
                                return null;
                            }
                            long rstart = element.getStartOffset(outlineDoc);
                            element = (Element2) sheet.getElement(range.getEndParaRow(doc) - 1, 0);
                            if (element == null) {
                                return null;
                            }
                            long rend = element.getEndOffset(outlineDoc);
                            if (rstart <= pos && rend > pos
                                    || rstart <= pos + count && rend > pos + count
                                    || rstart >= pos && rend <= pos + count) {
                                if (rText.getSimpleRoot() == null) {
                                    SimpleTextView word = rText.getEWord();
                                    word.getDocument().getAttributeStyleManager().resetAttrMemory();
                                }
                                LayoutView view = simple ? rText.getSimpleRoot() : rText.getView();
                                if (view != null && !array.contains(view)) {
                                    array.add(view);
                                }
                            }
                        }
                    }
                }
                // In single mode only the first slide of the span is examined.
                if (single) {
                    break;
                }
            }
            // The list is copied to an array and cleared for the next call; an empty result or any
            // exception yields null.
            if (array.size() > 0) {
                LayoutView[] list = new LayoutView[array.size()];
                array.toArray(list);
                array.clear();
                return list;
            }
        } catch (Exception e) {
        }
        return null;
    }

    @Override
    public void initDocument() {
    }

    /**
     * 判断当前是否复制偏移与offset+len区间的内容为一个节的子内容
     */
    @Override
    public boolean isCopySection(long offset, long len) {
        return false;
    }

    /**
     * 是否在删除的时候移去多段落符
     */
    @Override
    public boolean isRemoveJoinPre(long offset, long len, DocumentEvent event, short ptype) {
        // On delete, joins with the previous paragraph for every paragraph type except 101.
        return ptype != 101;
    }

    /**
     * 粘贴之后的处理
     */
    @Override
    public void postPaste(long pos, ClipItem item) {
    }

    /**
     * 粘贴之前的处理
     */
    @Override
    public void prevPaste(long offset, ClipItem item) {
    }

    /**
     * 删除内联的文档内的offset和end之间的内容
     *
     * @param offset 删除的偏移量的开始
     * @param end    删除的偏移量的结束
     */
    @Override
    public void removeSection(long offset, long end) {
    }

    /**
     * 当前内容被替换,进行新的文本替换
     */
    @Override
    public void replace(long offset, long len, String text, AttributeSet2 set) {
        // Removal happens first, so the new text is inserted where the old span started.
        doc.remove(offset, len);
        doc.insertString(offset, text, set);
    }

    /**
     * 更新ComposeElement的信息
     */
    @Override
    public void updateComposeElement(DocumentEvent event, ComposeElement element) {
        // After the inherited update, ranges in CellElemIterator.RANGE_ROW of the same paragraph
        // sheet, from the changed start row on, are shifted by added minus removed elements; for
        // example, 3 added and 1 removed shift them by 2. Text objects in the aux sheet are then
        // saved.
        super.updateComposeElement(event, element);
        // the text boxes' ranges (range row 23 of the same sheet) lie after the placeholders' rows
        ComposeState state = event.getCurrentElement();
        if (state != null) {
            shiftRanges(getParagraphSheet(event.getOffset()), CellElemIterator.RANGE_ROW, state.getStartRow(),
                    state.getAddedElements().length - state.getRemovedElements().length);
        }
        PUtilities.instantSaveTextObject(doc.getAuxSheet());
    }
}
