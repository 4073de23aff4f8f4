/*
 * A text buffer that copies each insert and replace into the owner view's document through
 * SelectionOps before changing its own contents. It first closes any open copy-paste dialog. The
 * owner view is set in the constructor and can be swapped with setOwnerView.
 */
package emo.wp.control;

import android.text.SpannableStringBuilder;

import com.syrotro.ui.cmcc.CopyPasteDialog;

/**
 * Word移动端WEditableText
 * @see SpannableStringBuilder
 */
public class WPEditableText extends SpannableStringBuilder {

    private emo.simpletext.control.SimpleTextView ownerview;

    public WPEditableText(emo.simpletext.control.SimpleTextView ownerview) {
        super("");
        this.ownerview = ownerview;
    }

    /**
     * 设置ownerview
     *
     * @param ownerview textview对象
     */
    public void setOwnerView(emo.simpletext.control.SimpleTextView ownerview) {
        this.ownerview = ownerview;
    }

    /**
     * 插入的文字同时写入文档
     *
     * @param where    插入的位置
     * @param tb       插入的字符
     * @return 当前对象
     */
    @Override
    public SpannableStringBuilder insert(int where, CharSequence tb) {
        //关闭复制粘帖
        CopyPasteDialog.closeCopyPasteInstance();
        // The document call comes before super.insert, so if it throws, the buffer stays
        // unchanged.
        SelectionOps.insertText(tb.toString(), ownerview, true, true);
        return super.insert(where, tb);
    }

    @Override
    public SpannableStringBuilder replace(int st, int en, CharSequence source) {
        //关闭复制粘帖
        CopyPasteDialog.closeCopyPasteInstance();
        // The document call receives only source, without st or en; those bounds apply only to
        // this buffer.
        SelectionOps.insertText(source.toString(), ownerview, true, true);
        return super.replace(st, en, source);
    }

}
