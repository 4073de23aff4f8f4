package emo.pg.ptext;

import app.editor.EditHandler;
import app.editor.ShapeObject;
import doc.model.api.AttributeSet2;
import doc.model.api.Document2;
import doc.model.api.Element2;
import doc.model.api.UndoManager;
import app.slide.strings.HeaderFooterStrings;
import app.slide.strings.PlaceholderStrings;
import emo.commonpg.PGRenderUtils;
import emo.commonpg.PgTextUtils;
import emo.commonpg.ViewChange;
import emo.doors.SharedAttrLib;
import emo.doors.undo.EAbstractUndoableEdit;
import emo.doors.undo.ECompoundEdit;
import emo.simpletext.model.undo.UndoEdit2;
import emo.pg.model.Presentation;
import emo.pg.model.slide.BasicSlide;
import emo.pg.model.slide.NotePage;
import emo.pg.model.slide.Slide;
import emo.pg.undo.DefaultNoteUndo;
import emo.pg.undo.InitRangeEdit;
import emo.pg.undo.InsertSectionEdit;
import emo.pg.undo.SetSlideDocUndoableEdit;
import emo.pg.undo.TextRecalcEdit;
import emo.pg.view.PresentationMediator;
import emo.pg.view.PresentationView;
import emo.simpletext.control.SimpleTextView;
import emo.simpletext.control.TextControl;
import emo.simpletext.control.undo.CaretHighlightEdit;
import emo.simpletext.model.ComposeElement;
import emo.simpletext.model.ESimpleAttributeSet;
import emo.simpletext.model.ElementCursor;
import emo.simpletext.model.ElementUtil;
import emo.system.link.ClipItem;
import emo.system.link.ClipboardHelper;
import emo.wp.control.TextObject;
import emo.wp.control.TextStyleControl;
import emo.wp.model.WPDocument;
import emo.wp.model.WPStyleManager;

import java.util.ArrayList;

/**
 * 提供演示文本模块公用的静态方法
 */
public final class PModelUtil {

  private static class StopEdit extends EAbstractUndoableEdit {
    private PresentationMediator pm;

    public StopEdit(PresentationMediator pm) {
      this.pm = pm;
    }

    /**
     * Both undo and redo leave edit mode, but only when the edited shape is of that placeholder
     * type. After clear, both do nothing.
     */
    private void stop() {
      if (pm == null || pm.getView() == null) {
        return;
      }
      EditHandler ev = pm.getView();
      ShapeObject so = ev.getEditObject();
      if (so != null) {
        // 如果正在编辑的对象是该类占位符，就退出编辑
        if (PGRenderUtils.isEvenPlaceholderType(so.getPlaceHolderType())) {
          ev.stopEdit();
        }
      }
    }

    @Override
    public void clear() {
      pm = null;
    }

    @Override
    public boolean redo() {
      stop();
      return true;
    }

    @Override
    public boolean undo() {
      stop();
      return true;
    }
  }

  /**
   * 在多媒体文档中处理母版页域
   *
   * @param doc    多媒体文档模型
   * @param slide  当前处理的母版页或者幻灯片或者备注，用于获取页号和文档的设置的多媒体模板
   * @param off    插入域的偏移位置
   * @param type   域的类型
   * @return 一个长整型值，表示返回插入后文档的偏移位置
   */
  public static long processFCMasterField(Document2 doc, BasicSlide slide, long off, int type) {
    Element2 elem = doc.getLeaf(off);
    String text;
    //首先判断是否为母版，如果是母版，就处理占位符替换文本
    if (slide.isMaster()) {
      switch (type) {
        case 1:
          text = HeaderFooterStrings.footerText;
          break;
        case 3:
          text = "<#>";
          break;
        case 4:
          text = HeaderFooterStrings.headerText;
          break;
        default:
          text = HeaderFooterStrings.dateText;
          break;
      }
    } else {
      //如果是备注页，页脚、页眉和日期取自它的母版的设置
      if (slide.getModelType() == 5) {
        NotePage np = (NotePage) slide;
        switch (type) {
          case 1:
            if (np.getMaster() != null && np.getMaster().isShowFooter()) {
              text = np.getMaster().getFooterContent();
            } else {
              text = " ";
            }
            break;
          case 3:
            // The page number is the presentation's starting number plus getCol, so starting
            // number 1 and col 2 give "3".
            text = String.valueOf(slide.getParent().getNumberFrom() + slide.getCol());
            break;
          case 4:
            if (np.getMaster() != null && np.getMaster().isShowHeader()) {
              text = np.getMaster().getHeaderContent();
            } else {
              text = " ";
            }
            break;
          default:
            if (np.getMaster() != null && np.getMaster().isShowDateTime()) {
              text = np.getMaster().getDateTimeString();
            } else {
              text = " ";
            }
            break;
        }
      }
      //其他页取自它本身的设置
      else {
        switch (type) {
          case 1:
            text = slide.getFooterContent();
            break;
          case 3:
            text = String.valueOf(slide.getParent().getNumberFrom() + slide.getCol());
            break;
          case 4:
            text = slide.getHeaderContent();
            break;
          default:
            text = slide.getDateTimeString();
            break;
        }
      }
    }
    // The inserted text is never empty, so the returned offset is always past at least one
    // character. For example, footer "Conf" at off 10 returns 14, and a null footer returns 11.
    if (text == null) {
      text = " ";
    } else if (text.length() == 0) {
      text = " ";
    }
    doc.insertString(off, text, elem.getAttributes());
    off += text.length();

    return off;

  }

  /**
   * 移除大纲文档里的某个占位符
   *
   * @param p  演示文档
   * @param so 占位符形状对象
   * @return UndoableEdit
   */
  public static UndoEdit2 removeOutlineBody(Presentation p, ShapeObject so) {
    if (p == null || so == null) {
      return null;
    }
    TextObject to;
    if (so.getDataByPointer() instanceof TextObject) {
      to = (TextObject) so.getDataByPointer();
    } else {
      return null;
    }
    if (to.getEditorType() == 14) {
      return null;
    }
    SimpleTextView view = p.getPresentationView().getOutlinePane();
    view.stopViewEvent();
    ComposeElement ce;
    long st, en;
    UndoManager undoManager = view.getUndoManager();
    // Collection level 2 is closed by the endCollectEdit at the end. The early returns above
    // happen before it is opened.
    undoManager.startCollectEdit(2);
    ce = to.getRange();
    PModelUtil.initRange(p.getAuxSheet(), so, ((Slide) so.getParent()).getMaster());
    Document2 doc = p.getOutlineDoc();
    st = ce.getStartOffset(doc);
    en = ce.getEndOffset(doc);

    ClipItem cd = ClipboardHelper.newItem();
    // The outline text must be copied before mremove deletes it from the outline document.
    doc.copy(st, en - st, cd);
    Document2 diagram = to.getEWord().getDocument();
    ce = to.getRange();

    diagram.paste(ce.getStartOffset(diagram), cd);
    diagram.remove(ce.getEndOffset(doc) - 2, 1);
    ViewChange.doLayout(so, p.getMediator().getView());
    ((WPDocument) doc).mremove(st, en - st);
    if (doc.getUndoFlag()) {
      doc.fireUndoableEditUpdate(new InitRangeEdit(so, false));
    }
    p.getPresentationView().getOutlinePane().startViewEvent();
    return undoManager.endCollectEdit(2);
  }

  /**
   * 去掉大纲文档中的特殊属性，因为我们粘贴的文本在大纲文档里面我们不管它们原先是什么属性，都要设置为与在占位符内部输入的文本一样
   *
   * @param attrs 给出的属性表
   */
  private static void removeSpecialAttributes(ESimpleAttributeSet attrs) {
    attrs.removeAttribute(-328);
    attrs.removeAttribute(-272);

    attrs.removeAttribute(-329);
    attrs.removeAttribute(32726);
    attrs.removeAttribute(32727);

    attrs.removeAttribute(-277);

    attrs.removeAttribute(127);
    attrs.removeAttribute(111);
    attrs.removeAttribute(110);
    attrs.removeAttribute(-275);
    attrs.removeAttribute(-274);
    attrs.removeAttribute(-278);
    attrs.removeAttribute(152);
    attrs.removeAttribute(-282);
    attrs.removeAttribute(16369);
    attrs.removeAttribute(16370);

    attrs.removeAttribute(-141);
    attrs.removeAttribute(-487);
    attrs.removeAttribute(-488);

    attrs.removeAttribute(-489);
  }

  /**
   * 用文本替换占位符里的页眉、日期、页脚、幻灯片号域。
   *
   * @param doc   文档。
   * @param range 占位符里的范围。
   * @param text  用于替换域的文本，按域的类型依次排列，如果为空的话，表示只删除域。
   * @return true 表示发生了替换，false 表示没有发生替换。
   */
  public static boolean replaceHeaderFooter(Document2 doc, ComposeElement range, String[] text) {
    try {
      long start = range.getStartOffset(doc);
      long endOffset;
      boolean replaced = false;
      long temp;
      WPStyleManager styleManager = (WPStyleManager) doc.getAttributeStyleManager();

      ElementCursor cursor;
      ElementCursor cursorCopy = cursor = doc.getParagraphPath(start);
      for (; cursor != null; ) {

        Element2 field;
        long len;
        Element2 elem = cursor.getCurrent();

        long realEnd = endOffset = elem.getEndOffset(doc);
        start = elem.getStartOffset(doc);
        // The scan walks each paragraph from its end back to its start, so inserts and removals at
        // or after temp never shift the offsets still to be visited.
        while (endOffset > start) {
          if ((field = doc.getLeaf(endOffset - 1)) == null) {
            endOffset = doc.getLeafStartOffset(endOffset - 1);
            continue;
          }

          int fieldType = styleManager.getPGFieldType(field.getAttributes());
          len = field.getLength(doc);
          temp = doc.getLeafStartOffset(endOffset - 1);
          if (fieldType >= 1 && fieldType <= 4) {
            // Only a field ending exactly at the paragraph end is shortened by one, so the
            // paragraph mark stays; a one-character field there drops to zero and is left alone.
            if (temp + len == realEnd) {
              // 段落里的最后一个元素不删除
              len = len - 1;
            }
            if (len > 0) {
              // text is indexed by field type minus one, so it needs at least four entries
              // whenever fields of types 1 to 4 can occur.
              String insert = text[fieldType - 1];
              if (insert != null && insert.length() != 0) {
                // Inserting right after the field, with the field's own attributes, before
                // removing it keeps the new text in that position and format. A null or empty
                // entry only deletes the field.
                doc.insertString(temp + len, insert, field.getAttributes());
              }
              doc.remove(temp, len);
              replaced = true;
            }
          }
          endOffset = temp;
        }
        if (elem.getEndOffset(doc) >= range.getEndOffset(doc)) {
          break;
        }
        cursor = cursor.next();
        if (cursor != null) {
          cursorCopy = cursor;
        }
      }
      ElementCursor.recycle(cursorCopy);
      return replaced;
    } catch (Exception e) {
      e.printStackTrace();
      return false;
    }

  }

  /**
   * 分割占位符
   *
   * @param doc    文档。
   * @param offset 分割处的偏移。
   */
  public static void secedeDoBody(Document2 doc, long offset) {
    Presentation p = (Presentation) PGRenderUtils.getPresentationFromSheet(doc);
    // 执行撤销记录
    ArrayList trackerState = doc.getTrackerState();
    // This runs only when the tracker holds exactly one Integer entry. Clearing it makes the edits
    // fire once.
    if (trackerState != null && trackerState.size() == 1) {
      ComposeElement ec = (ComposeElement) doc.getSection(offset);
      int col = PModelUtil.getElemCol(p, ec);

      doc.fireUndoableEditUpdate(new InsertSectionEdit(p, ec, col));

      doc.fireUndoableEditUpdate(new SetSlideDocUndoableEdit(p, ((Integer) trackerState.get(0)).intValue(),
        false));
      trackerState.clear();
      doc.fireUndoableEditUpdate(new StopEdit(p.getMediator()));
    }
  }

  /**
   * 让文本全部展开，主要是处理段落属性中折叠标识。
   *
   * @param doc    要设置的文本。
   * @param expand 设置到段落折叠属性上的值。
   */
  public static void setAllExpand(Document2 doc, boolean expand) {
    long off = 0;
    long areaEndOffset = doc.getAreaEndOffset(0L);

    ESimpleAttributeSet attrs = new ESimpleAttributeSet();
    SharedAttrLib lib = ElementUtil.getSharedAttrLib(doc);
    int sheetID = doc.getSysSheet().getID();

    WPStyleManager sm = (WPStyleManager) doc.getAttributeStyleManager();
    sm.setParaCollapse(attrs, expand);

    while (off < areaEndOffset) {
      Element2 elem = doc.getParagraph(off);
      if (elem == null) {
        break;
      }

      // The shared library is told about the outgoing attribute ID before setAttrsID and about the
      // new one after, so keep this order around the replacement.
      lib.updateAttrRef(-1, -1, -1, 268435469, elem.getAttrsID(), sheetID);

      int attr = sm.addAttrToElement(elem, null, attrs);
      elem.setAttrsID(attr, doc);

      lib.updateAttrRef(-1, -1, -1, 268435469, attr, sheetID);

      // Each pass moves to the paragraph end. A null paragraph ends the loop early.
      off = elem.getEndOffset(doc);
      sm.resetAttrMemory();
    }

    // 发送特殊更新事件
    WPDocument d = (WPDocument) doc;
    d.fireChangedUpdate(d.createSpecialEvent(doc, 0L, areaEndOffset - 0L, 32, 0));
  }

  /**
   * 设置大纲缩进
   *
   * @param shape     文本框形状对象。
   * @param bodyIndex 文本缩进级别。
   * @return 撤销类
   */
  public static UndoEdit2 setBodyIndex(ShapeObject shape, int bodyIndex) {
    if (shape == null || shape.getObjectType() != 7) {
      return null;
    }
    TextObject to = (TextObject) shape.getDataByPointer();
    ComposeElement ce = to.getRange();
    SimpleTextView ew;
    // Editor type 10 takes its document and undo manager from the outline pane rather than its own
    // editor.
    if (to.getEditorType() == 10) {
      PresentationView pv = PGRenderUtils.getPresentationViewOf(shape.getCellObjectSheet());
      ew = pv.getOutlinePane();
    } else {
      ew = to.getEWord();
    }

    Document2 doc = ew.getDocument();
    UndoManager undoManager = ew.getUndoManager();
    undoManager.startCollectEdit(2);
    ESimpleAttributeSet as = new ESimpleAttributeSet();
    WPStyleManager sm = (WPStyleManager) doc.getAttributeStyleManager();
    sm.setParaBodyIndex(as, bodyIndex);
    ((WPDocument) doc).msetSectionAttributes(ce.getStartOffset(doc), 1, as);

    return undoManager.endCollectEdit(2);
  }

  /**
   * 设置格式刷。
   *
   * @param widget     要设置格式的控件。
   * @param brushFormat  格式刷里的格式。
   * @param start      起始偏移。
   * @param end        终止偏移。
   */
  public static void setDocFormatPainter(
    SimpleTextView widget,
    AttributeSet2[][] brushFormat,
    long start,
    long end) {

    if (brushFormat == null) {
      return;
    }
    Document2 doc = widget.getDocument();
    // 如果不同模板间复制格式,转换共享属性.
    Document2 leader = TextStyleControl.getCurrentDocument();
    if (leader != null && leader.getSysSheet() != null
      && leader.getSysSheet().getParent() != doc.getSysSheet().getParent()) {
      SharedAttrLib src = leader.getSysSheet().getParent().getSharedAttrLib();
      SharedAttrLib dst = doc.getSysSheet().getParent().getSharedAttrLib();

      // The caller's brushFormat rows are replaced in place with sets converted to the destination
      // shared attribute library.
      for (int i = 0; i < brushFormat.length; i++) {
        if (brushFormat[i] == null) {
          continue;
        }
        if (brushFormat[i][0] != null) {
          short[] attrs = dst.createAttrs(268435470,
            SharedAttrLib.convertAttrValue(src, dst, 268435470,
              src.getAttrValue(brushFormat[i][0].getAttributes(null), 268435470),
              leader.getSysSheet().getID(), doc.getSysSheet().getID()));
          brushFormat[i][0] = new ESimpleAttributeSet(attrs);
        }
        if (brushFormat[i][1] != null) {
          short[] attrs = dst.createAttrs(268435470,
            SharedAttrLib.convertAttrValue(src, dst, 268435470,
              src.getAttrValue(brushFormat[i][1].getAttributes(null), 268435470),
              leader.getSysSheet().getID(), doc.getSysSheet().getID()));
          brushFormat[i][1] = new ESimpleAttributeSet(attrs);
        }
      }
    }

    // 初始化相关的数据
    WPStyleManager styleManager = (WPStyleManager) doc.getAttributeStyleManager();
    ESimpleAttributeSet as;
    Element2 elem = doc.getParagraph(start);

    boolean changeUndoName = false;
    if (doc.getContentType() == 10
      && styleManager.getParaLevel(elem.getAttributes()) == 0) {
      changeUndoName = true;
    }

    // 记录最小段落设置等级
    int minIndex = 0;
    // brushFormat must have at least nine rows, one per level. Row [0] holds character attributes
    // and row [1] paragraph attributes. If every row is null, minIndex is 0.
    for (; minIndex < 9; minIndex++) {
      if (brushFormat[minIndex] != null) {
        break;
      }
    }
    if (minIndex >= 9) {
      minIndex = 0;
    }

    // 记录段落结束的位置
    long endOffset = doc.getAreaEndOffset(start);

    int levelDiff;
    int index;
    AttributeSet2[] format;
    int minLevel = getLowestLevel(doc, start, end);
    ESimpleAttributeSet clearAttrs = new ESimpleAttributeSet(new short[]{-9, 0, 0});
    // 循环段落属性
    for (long paraStart = start; paraStart <= end && paraStart < endOffset;
         paraStart = elem.getEndOffset(doc)) {
      elem = doc.getParagraph(paraStart);
      if (elem == null) {
        break;
      }
      levelDiff = styleManager.getParaLevel(elem.getAttributes());
      if (doc.getContentType() == 8) {
        if (levelDiff < minIndex) {
          levelDiff = minIndex;
        }
      } else {
        // Levels are taken relative to the lowest level in the selection. For example, with lowest
        // level 2 and minIndex 1, a level 3 paragraph maps to row 2.
        levelDiff = levelDiff - minLevel + minIndex;
      }
      if (levelDiff >= 9) {
        index = 8;
      } else if (levelDiff < 0) {
        index = 0;
      } else {
        index = levelDiff;
      }
      format = brushFormat[index];
      if (format == null) {
        // A missing row falls back to the nearest lower level, but no lower than minIndex.
        for (; index >= minIndex; index--) {
          format = brushFormat[index];
          if (format != null) {
            break;
          }
        }
      }
      if (format != null) {
        // 整段都复制段落属性
        if ((end >= elem.getEndOffset(doc) || start <= elem.getStartOffset(doc)
          && end >= elem.getEndOffset(doc) - 1 || start == end) && format[1] != null) {
          as = new ESimpleAttributeSet((short[]) format[1].getAttributes(doc)
            .clone());
          styleManager.setBasedStyle(as, styleManager.getBasedStyle(elem.getAttributes()));
          doc.setParagraphAttributes(elem.getStartOffset(doc), 1, as);
        }

        // 循环段落中的字符属性
        long off;
        for (long selEnd = Math.max(start, elem.getStartOffset(doc)); selEnd < elem.getEndOffset(doc)
          && selEnd < end; selEnd = off) {
          Element2 el = doc.getLeaf(selEnd);
          AttributeSet2 asOld = el.getAttributes();
          off = doc.getLeafEndOffset(selEnd);
          long startOffset = doc.getLeafStartOffset(selEnd);
          // 临时属性表
          as = new ESimpleAttributeSet((short[]) format[0].getAttributes(doc).clone());
          leaveSpecialAttributes(styleManager, as, asOld);
          long offset = Math.max(start, startOffset);
          long length =
            Math.min(end, off) - offset;
          // When the selection stops just before the paragraph mark, the mark gets the format too.
          // For a paragraph spanning 0 to 11 with end 10, length grows by one to cover offset 10.
          if (off >= end && end == elem.getEndOffset(doc) - 1) {
            length++;
          }
          // Clearing first means the old leaf attributes survive only as far as
          // leaveSpecialAttributes copied them into as.
          doc.setLeafAttributes(offset, length, clearAttrs);

          doc.setLeafAttributes(offset, length, as);
          if (off >= elem.getEndOffset(doc)) {
            break;
          }
        }
      }
      // For content type 10 whose first paragraph is at level 0, only that first paragraph is
      // formatted.
      if (changeUndoName) {
        break;
      }
    }

  }

  /**
   * 设置备注内容。
   *
   * @param doc     需要显示的文档。
   * @param slide   幻灯片。
   */
  public static void setNoteForDialog(Document2 doc, Slide slide) {
    Presentation presentation = slide.getParent();
    SimpleTextView tview = PgTextUtils.getNotePaneOf(presentation);
    ComposeElement composeElement;
    Document2 noteDoc;
    long start, end;
    ECompoundEdit ue;
    boolean done = false;
    long size = doc.getLength(0);
    // A length of 1 means the dialog text holds only the final mark. A slide already showing the
    // default note needs no change.
    if (size == 1 && slide.isDefaultNote()) {
      return;
    }

    composeElement = slide.getNote();

    noteDoc = tview.getDocument();
    if (presentation.getPresentationView().getCurrentFocusView() == 9) {
      done = true;
    }
    // With focus view 9, the note editor document is used, and a note page gets a recalc edit.
    if (done) {
      noteDoc = TextControl.getInstance().getTextEditor(presentation.getAuxSheet(), 14)
        .getDocument();
      if (slide.getNotePage() != null) {
        ShapeObject shapeObject = slide.getNotePage().getHolder(12);
        ue = new TextRecalcEdit(presentation, shapeObject);
      } else {
        ue = CaretHighlightEdit.getCaretHighlightEdit(tview);
      }
    } else {
      ue = CaretHighlightEdit.getCaretHighlightEdit(tview);
    }

    start = composeElement.getStartOffset(noteDoc);
    end = composeElement.getEndOffset(noteDoc);
    if (size == 1) {
      if (presentation.getPresentationView().getCurrentFocusView() != 3) {
        ((WPDocument) noteDoc).minsertString(end - 1, PlaceholderStrings.addNotesPrompt,
          tview.getInputAttributes());
      }
      tview.fireActiveCompoundEdit(ue);
      if (noteDoc.getUndoFlag()) {
        noteDoc.fireUndoableEditUpdate(new DefaultNoteUndo(slide, false, end - 1));
      }
      slide.setDefaultNote(true);
      ((WPDocument) noteDoc).mremove(start, end - start - 1);

    } else {
      String source = doc.getTextString(0, size - 1);
      String target = noteDoc.getTextString(start, end - start - 1);
      // Texts are compared without their final marks, and an unchanged note records no edit.
      if (source.equals(target)) {
        return;
      }

      // Default prompt text is removed before inserting, so the later removal is skipped for it.
      if (slide.isDefaultNote()) {
        ((WPDocument) noteDoc).mremove(start, end - start - 1);
      }
      tview.fireActiveCompoundEdit(ue);
      if (slide.isDefaultNote() && noteDoc.getUndoFlag()) {
        noteDoc.fireUndoableEditUpdate(new DefaultNoteUndo(slide, true, start));
      }
      AttributeSet2 as = tview.getInputAttrManager().getAttributesAt(start);
      ((WPDocument) noteDoc).minsertString(start, source, as);
      if (!slide.isDefaultNote()) {
        ((WPDocument) noteDoc).mremove(start + source.length(), end - start -
          1);
      }
      slide.setDefaultNote(false);

    }

    if (done) {
      BasicSlide s = presentation.getNotePage(presentation.getSlideIndex(slide));
      if (s != null) {
        ShapeObject holder = s.getHolder(12);
        if (holder != null) {
          ((TextObject) holder.getDataByPointer()).getView().refreshView();
        }
      }
    } else {
      if (presentation.getCurrentSlide() == slide) {

        PUtilities.updateNote(PgTextUtils.getNotePaneOf(presentation),
          composeElement);
        if (presentation.getPresentationView().getCurrentFocusView() == 3) {
          presentation.getPresentationView().getNotePane().fireStatusEvent();
        }
      }

    }
    tview.fireUndoableEditUpdate("演讲者备注");

  }

}
