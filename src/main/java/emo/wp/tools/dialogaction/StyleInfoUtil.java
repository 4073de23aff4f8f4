package emo.wp.tools.dialogaction;

import app.commonobj.style.TextAttribute2;
import doc.model.api.AttributeSet2;
import doc.model.api.Document2;
import emo.commonobj.style.StyleInfo;
import emo.simpletext.model.STAttrStyleManager;

/**
 * Completes the style information of the style list (DialogAction.getStyleInfoAtOffset and
 * getStyleInfoByName fill the rest of it).
 */
public final class StyleInfoUtil {

    private StyleInfoUtil() {
    }

    /**
     * The character attributes of info get the font the style list draws the style's name in (the
     * TextAttribute2 hint, which OptionGroupAdapterParaStyle reads as the font name): the style's
     * Latin font, else its East Asian one. atCaret tells the style at the caret (true) from a style
     * looked up by name (false); both are completed the same way.
     */
    public static void fillStyleInfo(Document2 doc, AttributeSet2 styleAttrs, StyleInfo info, boolean atCaret) {
        TextAttribute2 chars = info.getCharAttrs();
        if (chars == null) {
            return;
        }
        STAttrStyleManager sm = doc.getAttributeStyleManager();
        String name = sm.getLatinName(styleAttrs);
        if (name == null || name.isEmpty()) {
            name = sm.getAsiaName(styleAttrs);
        }
        chars.setHint(name);
    }
}
