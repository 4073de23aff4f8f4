package emo.wp.funcs;

import app.solid.PinYinInfo;
import doc.model.api.Document2;
import doc.model.api.Element2;
import emo.ebeans.Theme;
import emo.simpletext.model.ESimpleAttributeSet;
import emo.wp.model.WPDocument;

/**
 * The phonetic guide (pinyin) handler of a document, handler 6. A guide is a PinYinInfo kept in
 * the auxiliary sheet under type 33 and set on the leaves of the text it stands over; a guide
 * over several characters is one leaf, which selection and search treat as a whole.
 */
public class PhoneticHandler extends AbstractHandler {

    private Document2 doc;

    public PhoneticHandler(Document2 doc) {
        this.doc = doc;
    }

    @Override
    public Document2 getDocument() {
        return doc;
    }

    @Override
    public int getHandlerType() {
        return 6;
    }

    /**
     * Whether offset..offset+length may be removed: not when either end falls inside a guide over
     * several characters.
     */
    public boolean canRemove(long offset, long length) {
        return !isInsideGuide(offset) && !isInsideGuide(offset + length);
    }

    private boolean isInsideGuide(long pos) {
        Element2 leaf = doc.getLeaf(pos);
        if (leaf == null || doc.getLeafStartOffset(pos) == pos || leaf.getLength(doc) <= 1) {
            return false;
        }
        return doc.getAttributeStyleManager().getPinYin(leaf.getAttributes()) != null;
    }

    /**
     * Sets the guide item over start..end as one guide; an item with no guide text takes the guide
     * off the range.
     */
    public void setPhoneAttribute(PinYinInfo item, long start, long end) {
        if (item == null || end <= start) {
            return;
        }
        ESimpleAttributeSet attrs = new ESimpleAttributeSet();
        if (item.getPinyin().length() == 0) {
            doc.getAttributeStyleManager().setPinYin(attrs, null);
        } else {
            PinYinInfo guide = (PinYinInfo) item.clone();
            guide.setBaseText(doc.getTextString(start, end - start));
            doc.getAttributeStyleManager().setPinYin(attrs, guide);
        }
        doc.setLeafAttributes(start, end - start, attrs);
    }

    /**
     * The guide of start..end for the phonetic dialog: a copy of the guide set at start, or else a
     * new guide holding the pinyin of each Chinese character of the range (other characters as
     * they are), separated by spaces.
     */
    public PinYinInfo getPhoneAttribute(long start, long end) {
        Element2 leaf = doc.getLeaf(start);
        PinYinInfo guide = leaf == null ? null : doc.getAttributeStyleManager().getPinYin(leaf.getAttributes());
        if (guide != null) {
            return (PinYinInfo) guide.clone();
        }
        String base = end > start ? doc.getTextString(start, end - start) : "";
        StringBuilder text = new StringBuilder();
        boolean afterPinyin = false;
        for (int i = 0; i < base.length(); i++) {
            char c = base.charAt(i);
            String pinyin = PinyinUtil.getPinyin(c);
            boolean spaced = text.length() == 0 || text.charAt(text.length() - 1) == ' ';
            if (Character.isWhitespace(c)) {
                if (!spaced) {
                    text.append(' ');
                }
            } else if (pinyin != null) {
                text.append(spaced ? "" : " ").append(pinyin);
            } else {
                text.append(afterPinyin ? " " : "").append(c);
            }
            afterPinyin = pinyin != null;
        }
        guide = new PinYinInfo();
        guide.init(doc instanceof WPDocument ? (WPDocument) doc : null, Theme.fontFamilies[0], 10.0F,
                Integer.MIN_VALUE);
        guide.setText(text.toString().trim());
        guide.setBaseText(base);
        return guide;
    }

    @Override
    public void dispose() {
        doc = null;
    }
}
