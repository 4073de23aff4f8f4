package emo.pg.ptext;

import app.editor.ShapeEditor;
import app.editor.ShapeObject;
import app.layout.SimpleRootView;
import com.android.java.awt.Color;
import com.android.java.awt.geom.Rectangle2D;
import com.android.java.awt.geom.RectangularShape;
import doc.model.api.Document2;
import doc.model.api.Element2;
import emo.commonkit.TextAttrUtil;
import emo.commonkit.caption.HyperLink;
import emo.commonkit.font.GraphicsContext;
import emo.commonobj.pg.ActionInfo;
import emo.interfaces.pg.TextAnimationPainter;
import emo.pg.animatic.AnimaticTransformer;
import emo.pg.model.slide.BasicSlide;
import emo.simpletext.control.SimpleTextView;
import emo.simpletext.control.TextUnitUtil;
import emo.simpletext.model.ESimpleAttributeSet;
import emo.simpletext.model.STAttrStyleManager;
import emo.wp.control.TextObject;
import java.util.ArrayList;
import java.util.Vector;
import layout.view.FloatRectangle;
import layout.view.LayoutView;

/**
 * The text of a slide shape as the slide show animates it: its paragraphs (count, text, level, the
 * colour and size of a character), the laid-out paragraph, line and run views, the boxes of its
 * characters and words (WordInfo), the attribute set an effect paints with, and the painting of a
 * paragraph or a word through the runs' TextAnimationPainter. Positions of words and hyperlink
 * areas are in slide coordinates (the shape's text box plus its margins); a paragraph's location is
 * relative to the paragraph view.
 */
public final class TextAnimUtilities {

    /** The show that caches painted paragraphs (Projector); null paints straight onto the canvas. */
    private static AnimaticTransformer objPaintProxy;

    private TextAnimUtilities() {
    }

    public static void setObjPaintProxy(AnimaticTransformer proxy) {
        objPaintProxy = proxy;
    }

    // ------------------------------------------------------------------ paragraphs

    private static TextObject textOf(ShapeObject shape) {
        if (shape == null) {
            return null;
        }
        ShapeEditor data = shape.getDataByPointer();
        return data instanceof TextObject ? (TextObject) data : null;
    }

    private static Document2 documentOf(TextObject text) {
        SimpleTextView view = text.getEWord();
        return view == null ? null : view.getDocument();
    }

    /** Start and end offsets of each paragraph of the shape's text, in order. */
    private static ArrayList<long[]> paragraphs(TextObject text, Document2 doc) {
        ArrayList<long[]> list = new ArrayList<>();
        if (text == null || doc == null || text.getRange() == null) {
            return list;
        }
        long pos = text.getRange().getStartOffset(doc);
        long end = text.getRange().getEndOffset(doc);
        while (pos < end) {
            Element2 para = doc.getParagraph(pos);
            if (para == null) {
                break;
            }
            long paraEnd = Math.min(para.getEndOffset(doc), end);
            if (paraEnd <= pos) {
                break;
            }
            list.add(new long[]{pos, paraEnd});
            pos = paraEnd;
        }
        return list;
    }

    private static long[] paragraph(ShapeObject shape, int index) {
        TextObject text = textOf(shape);
        if (text == null || index < 0) {
            return null;
        }
        ArrayList<long[]> list = paragraphs(text, documentOf(text));
        return index < list.size() ? list.get(index) : null;
    }

    public static int getParaCount(ShapeObject shape) {
        TextObject text = textOf(shape);
        return text == null ? 0 : paragraphs(text, documentOf(text)).size();
    }

    /** The paragraph's text with its paragraph mark, or null when the shape has no such paragraph. */
    public static String getParaText(ShapeObject shape, int index) {
        long[] para = paragraph(shape, index);
        return para == null ? null : textOf(shape).getTextString(para[0], para[1]);
    }

    public static int getParalevel(ShapeObject shape, int index) {
        long[] para = paragraph(shape, index);
        if (para == null) {
            return 0;
        }
        Document2 doc = documentOf(textOf(shape));
        return doc.getAttributeStyleManager().getParaLevel(doc.getParagraph(para[0]).getAttributes());
    }

    /**
     * The first and the last index of the paragraphs that the editor's selection touches; null when the shape's text is
     * not being edited (a stopped editor keeps its caret parked at the text's start, TextObject.stopEdit).
     */
    public static int[] getParaSelectedindexarr(ShapeObject shape, SimpleTextView editor) {
        TextObject text = textOf(shape);
        if (text == null || editor == null || !text.isEditing()) {
            return null;
        }
        long start = Math.min(editor.getSelectionStart(), editor.getSelectionEnd());
        long end = Math.max(editor.getSelectionStart(), editor.getSelectionEnd());
        ArrayList<long[]> list = paragraphs(text, documentOf(text));
        ArrayList<Integer> hit = new ArrayList<>();
        for (int i = 0; i < list.size(); i++) {
            long[] p = list.get(i);
            if ((p[0] < end || p[0] == start) && (start < p[1] || (start == end && start == p[1] && i == list.size() - 1))) {
                hit.add(i);
            }
        }
        return hit.isEmpty() ? null : new int[]{hit.get(0), hit.get(hit.size() - 1)};
    }

    /** Colour of the character at offset (from the paragraph start) of paragraph index. */
    public static Color getCharFontColor(ShapeObject shape, int index, long offset) {
        long[] para = paragraph(shape, Math.max(index, 0));
        if (para == null) {
            return Color.BLACK;
        }
        Document2 doc = documentOf(textOf(shape));
        long pos = Math.min(para[0] + Math.max(offset, 0L), para[1] - 1);
        Color color = doc.getAttributeStyleManager().getFontColor(doc.getLeaf(pos).getAttributes(),
                doc.getParagraph(pos).getAttributes());
        return color == null ? Color.BLACK : color;
    }

    public static float getCharFontSize(ShapeObject shape, int index, long offset) {
        long[] para = paragraph(shape, Math.max(index, 0));
        if (para == null) {
            return 18.0F;
        }
        Document2 doc = documentOf(textOf(shape));
        long pos = Math.min(para[0] + Math.max(offset, 0L), para[1] - 1);
        return doc.getAttributeStyleManager().getFontSize(doc.getLeaf(pos).getAttributes(),
                doc.getParagraph(pos).getAttributes());
    }

    /**
     * The attributes an effect paints the text with: a colour (null keeps the text's), bold, italic
     * and underline as 1 or 0 (-1 keeps), a font name (null keeps) and a size (not above 0 keeps).
     */
    public static ESimpleAttributeSet getAnimationAttr(ShapeObject shape, Color color, int bold, int italic,
            int underline, String fontName, float fontSize) {
        ESimpleAttributeSet set = new ESimpleAttributeSet();
        TextObject text = textOf(shape);
        Document2 doc = text == null ? null : documentOf(text);
        if (doc == null) {
            return set;
        }
        STAttrStyleManager manager = doc.getAttributeStyleManager();
        if (color != null) {
            manager.setFontColor(set, color);
        }
        if (bold >= 0) {
            manager.setBold(set, bold == 1);
        }
        if (italic >= 0) {
            manager.setItalic(set, italic == 1);
        }
        if (underline >= 0) {
            manager.setUnderlineType(set, underline == 1 ? 1 : 0);
        }
        if (fontName != null) {
            manager.setUnitedLatinFontName(set, fontName);
            manager.setUnitedAsiaFontName(set, fontName);
        }
        if (fontSize > 0) {
            manager.setFontSize(set, fontSize);
        }
        return set;
    }

    // ------------------------------------------------------------------ views

    /** The index-th paragraph view of the laid-out text (views follow each other by getNextView). */
    public static LayoutView getParagraphView(SimpleRootView root, int index) {
        if (root == null) {
            return null;
        }
        LayoutView view = root.getChildView();
        for (int i = 0; view != null && i < index; i++) {
            view = view.getNextView();
        }
        return view;
    }

    /** The box of the paragraph's laid-out text, relative to the paragraph view. */
    public static Rectangle2D getParagraphLocation(ShapeObject shape, SimpleRootView root, int index) {
        Rectangle2D box = new Rectangle2D.Float();
        LayoutView para = getParagraphView(root, index);
        boolean first = true;
        for (LayoutView line = para == null ? null : para.getChildView(); line != null; line = line.getNextView()) {
            for (LayoutView leaf = line.getChildView(); leaf != null; leaf = leaf.getNextView()) {
                Rectangle2D r = new Rectangle2D.Float(line.getX() + leaf.getX(), line.getY() + leaf.getY(),
                        leaf.getWidth(), Math.max(leaf.getHeight(), line.getHeight()));
                if (first) {
                    box.setRect(r);
                    first = false;
                } else {
                    box.add(r);
                }
            }
        }
        return box;
    }

    /** Slide position of the shape's text origin (its text box plus left and top margins). */
    private static float[] textOrigin(ShapeObject shape) {
        RectangularShape textBox = shape.getTextSize();
        float x = textBox == null ? shape.getX() : (float) textBox.getX();
        float y = textBox == null ? shape.getY() : (float) textBox.getY();
        x += TextUnitUtil.toPixels(TextAttrUtil.getLeftMargin(shape.getShareAttLib(), shape.getTextAttRow(),
                shape.getTextAttLib()));
        y += TextUnitUtil.toPixels(TextAttrUtil.getTopMargin(shape.getShareAttLib(), shape.getTextAttRow(),
                shape.getTextAttLib()));
        return new float[]{x, y};
    }

    private static SimpleRootView rootOf(TextObject text) {
        return text.getView();
    }

    // ------------------------------------------------------------------ characters and words

    public static WordInfo[] getcharinfo(ShapeObject shape, int index, boolean withNearSides) {
        return getcharinfo(shape, null, index, withNearSides);
    }

    /** One WordInfo per character of the paragraph (its mark left out). */
    public static WordInfo[] getcharinfo(ShapeObject shape, ESimpleAttributeSet attr, int index, boolean withNearSides) {
        return collect(shape, attr, index, withNearSides, false);
    }

    public static WordInfo[] getWordInfoInPara(ShapeObject shape, int index, boolean withNearSides) {
        return getWordInfoInPara(shape, null, index, withNearSides);
    }

    /** One WordInfo per word (a run of characters other than blanks) of the paragraph. */
    public static WordInfo[] getWordInfoInPara(ShapeObject shape, ESimpleAttributeSet attr, int index,
            boolean withNearSides) {
        return collect(shape, attr, index, withNearSides, true);
    }

    /**
     * Builds the WordInfo of each character (or word) of paragraph index from the laid-out text.
     * withNearSides keeps the blanks that follow a word inside its box.
     */
    private static WordInfo[] collect(ShapeObject shape, ESimpleAttributeSet attr, int index, boolean withNearSides,
            boolean words) {
        TextObject text = textOf(shape);
        long[] para = paragraph(shape, index);
        if (para == null) {
            return null;
        }
        Document2 doc = documentOf(text);
        SimpleRootView root = rootOf(text);
        if (root == null) {
            return null;
        }
        String chars = text.getTextString(para[0], para[1]);
        if (chars == null) {
            return null;
        }
        STAttrStyleManager manager = doc.getAttributeStyleManager();
        float[] origin = textOrigin(shape);
        float sizeOverride = attr != null && attr.isDefined(-304) ? manager.getFontSize(attr) : -1.0F;
        ArrayList<WordInfo> out = new ArrayList<>();
        int n = chars.length();
        int i = 0;
        int lineIndex = 0;
        float lastLineY = Float.NaN;
        while (i < n) {
            char c = chars.charAt(i);
            if (c == '\r' || c == '\n') {
                i++;
                continue;
            }
            int j = i + 1;
            if (words) {
                if (Character.isWhitespace(c)) {
                    i++;
                    continue;
                }
                while (j < n && !Character.isWhitespace(chars.charAt(j))) {
                    j++;
                }
                if (withNearSides) {
                    while (j < n && chars.charAt(j) == ' ') {
                        j++;
                    }
                }
            }
            long start = para[0] + i;
            long end = para[0] + j;
            FloatRectangle a = root.modelToView(start, false, new FloatRectangle());
            FloatRectangle b = root.modelToView(end, false, new FloatRectangle());
            if (a == null) {
                i = j;
                continue;
            }
            boolean spanLine = b == null || Math.abs(b.getY() - a.getY()) > 0.5F;
            float width = spanLine ? Math.max(a.getWidth(), 1.0F) : Math.abs(b.getX() - a.getX());
            if (!Float.isNaN(lastLineY) && Math.abs(a.getY() - lastLineY) > 0.5F) {
                lineIndex++;
            }
            lastLineY = a.getY();
            WordInfo info = new WordInfo();
            info.setTextObject(text);
            info.setLeaf(root.findView(doc, start, false));
            info.setParaindex(index);
            info.setLineindex(lineIndex);
            info.setStartoffset(start);
            info.setEndoffset(end);
            info.setText(chars.substring(i, j));
            info.setCharValue(c);
            info.setSpanLine(spanLine);
            info.setParaFirstPos(i == 0);
            Element2 leaf = doc.getLeaf(start);
            Element2 paraElement = doc.getParagraph(start);
            info.setCharColor(manager.getFontColor(leaf.getAttributes(), paraElement.getAttributes()));
            info.setFontSize(sizeOverride > 0 ? sizeOverride
                    : manager.getFontSize(leaf.getAttributes(), paraElement.getAttributes()));
            float x = origin[0] + a.getX();
            float y = origin[1] + a.getY();
            info.setX(x);
            info.setY(y);
            info.getWordrect().setRect(x, y, width, a.getHeight());
            out.add(info);
            i = j;
        }
        return out.toArray(new WordInfo[0]);
    }

    // ------------------------------------------------------------------ painting

    /**
     * Paints paragraph index at (x, y) of the slide, scaled, with the effect's attributes. While a
     * show caches paragraphs (animated), the paragraph is painted once into its cache and drawn from
     * there.
     */
    public static void paintParagraphView(ShapeObject shape, int index, GraphicsContext gc, float x, float y,
            float scale, ESimpleAttributeSet attr, boolean animated) {
        TextObject text = textOf(shape);
        if (text == null || gc == null) {
            return;
        }
        LayoutView para = getParagraphView(rootOf(text), index);
        if (para == null) {
            return;
        }
        AnimaticTransformer proxy = objPaintProxy;
        if (proxy != null && animated) {
            GraphicsContext cache = proxy.layoutFont(shape, para, gc, index, x, y, scale);
            if (cache != null) {
                paintLines(para, cache, x, y, scale, attr);
                // drawn from the cache that was just filled
                proxy.layoutFont(shape, para, gc, index, x, y, scale);
            }
            return;
        }
        paintLines(para, gc, x, y, scale, attr);
    }

    private static void paintLines(LayoutView para, GraphicsContext gc, float x, float y, float scale,
            ESimpleAttributeSet attr) {
        for (LayoutView line = para.getChildView(); line != null; line = line.getNextView()) {
            for (LayoutView leaf = line.getChildView(); leaf != null; leaf = leaf.getNextView()) {
                if (leaf instanceof TextAnimationPainter) {
                    ((TextAnimationPainter) leaf).paintTextAnimation(gc,
                            (x + line.getX() + leaf.getX()) * scale, (y + line.getY() + leaf.getY()) * scale, scale, attr);
                }
            }
        }
    }

    /** Paints one character or word at (x, y) of the slide, scaled, with the effect's attributes. */
    public static void paintWord(WordInfo word, ShapeObject shape, int index, GraphicsContext gc, float x, float y,
            float scale, ESimpleAttributeSet attr) {
        TextObject text = textOf(shape);
        if (word == null || text == null || gc == null) {
            return;
        }
        SimpleRootView root = rootOf(text);
        Document2 doc = documentOf(text);
        if (root == null || doc == null) {
            return;
        }
        long pos = word.getStartoffset();
        long end = word.getEndoffset();
        float[] origin = textOrigin(shape);
        while (pos < end) {
            LayoutView leaf = root.findView(doc, pos, false);
            if (leaf == null) {
                return;
            }
            long leafEnd = Math.min(leaf.getEndOffset(doc), end);
            if (leafEnd <= pos) {
                return;
            }
            FloatRectangle at = root.modelToView(pos, false, new FloatRectangle());
            float dx = at == null ? 0.0F : origin[0] + at.getX() - word.getX();
            float dy = at == null ? 0.0F : origin[1] + at.getY() - word.getY();
            if (leaf instanceof TextAnimationPainter) {
                ((TextAnimationPainter) leaf).paintTextAnimation(gc, (x + dx) * scale, (y + dy) * scale, scale,
                        pos, leafEnd - pos, attr);
            }
            pos = leafEnd;
        }
    }

    // ------------------------------------------------------------------ hyperlinks and layout

    /**
     * The text runs of the shape that carry a hyperlink or an action: each entry is {area in slide
     * coordinates, click action, move action, hyperlink, paragraph index}; null when there is none.
     */
    public static Vector<Object[]> getHyperlinkArea(ShapeObject shape) {
        TextObject text = textOf(shape);
        if (text == null) {
            return null;
        }
        Document2 doc = documentOf(text);
        SimpleRootView root = rootOf(text);
        if (doc == null || root == null) {
            return null;
        }
        STAttrStyleManager manager = doc.getAttributeStyleManager();
        float[] origin = textOrigin(shape);
        Vector<Object[]> links = new Vector<>();
        ArrayList<long[]> list = paragraphs(text, doc);
        for (int p = 0; p < list.size(); p++) {
            long pos = list.get(p)[0];
            long end = list.get(p)[1];
            while (pos < end) {
                Element2 leaf = doc.getLeaf(pos);
                if (leaf == null) {
                    break;
                }
                long leafEnd = Math.min(doc.getLeafEndOffset(pos), end);
                if (leafEnd <= pos) {
                    break;
                }
                HyperLink link = manager.getHyperLink(leaf.getAttributes());
                ActionInfo click = manager.getClickActionInfo(leaf.getAttributes());
                ActionInfo move = manager.getMoveActionInfo(leaf.getAttributes());
                if (link != null || click != null || move != null) {
                    FloatRectangle a = root.modelToView(pos, false, new FloatRectangle());
                    FloatRectangle b = root.modelToView(leafEnd, false, new FloatRectangle());
                    if (a != null) {
                        float width = b != null && Math.abs(b.getY() - a.getY()) < 0.5F ? b.getX() - a.getX()
                                : a.getWidth();
                        Rectangle2D area = new Rectangle2D.Float(origin[0] + a.getX(), origin[1] + a.getY(),
                                Math.max(width, 1.0F), a.getHeight());
                        links.add(new Object[]{area, click, move, link, p});
                    }
                }
                pos = leafEnd;
            }
        }
        return links.isEmpty() ? null : links;
    }

    /** Lays out the text of every shape of the slide (group members included) before it is shown. */
    public static void dolayoutObject(BasicSlide slide) {
        if (slide == null) {
            return;
        }
        layout(slide.getObjects());
    }

    private static void layout(ShapeObject[] shapes) {
        if (shapes == null) {
            return;
        }
        for (ShapeObject shape : shapes) {
            if (shape == null) {
                continue;
            }
            if (shape.isComposite()) {
                layout(shape.getObjects());
            }
            TextObject text = textOf(shape);
            if (text != null) {
                text.dolayout();
            }
        }
    }
}
