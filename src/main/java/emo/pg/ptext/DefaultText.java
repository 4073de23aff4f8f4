/*
 * Supplies and paints the placeholder prompt for an empty text shape, with one cached text object
 * each for the title, body text and subtitle. init writes the prompt as a paragraph into a compose
 * element on the auxiliary sheet. It reuses the element whose column the presentation has stored,
 * or creates one and stores its column. getDefaultTextView copies the edited shape's attribute ids
 * onto the cached text and lays out its view. paint draws through that view or, in quick paint
 * mode, draws the prompt characters directly.
 */
package emo.pg.ptext;

import app.editor2.TextObjectEditor;
import doc.model.api.Document2;
import doc.model.api.Element2;
import layout.view.LayoutView;
import app.layout.SimpleRootView;
import app.render.ShapeRenderer;
import app.slide.strings.PlaceholderStrings;
import emo.commonkit.Units;
import emo.commonkit.ColorUtil;
import emo.commonkit.font.EIOFontMetrics;
import emo.commonkit.font.FontCache;
import emo.commonpg.PGRenderUtils;
import emo.doors.DoorsSheet;
import emo.ebeans.Theme;
import emo.interfaces.pg.TextViewPainter;
import emo.pg.model.Presentation;
import emo.simpletext.control.SimpleTextView;
import emo.simpletext.control.TextControl;
import emo.simpletext.model.ComposeElement;
import emo.simpletext.model.ESimpleAttributeSet;
import emo.simpletext.model.ElementUtil;
import emo.simpletext.model.ElementFactory;
import emo.simpletext.view.CharAttrs;
import emo.wp.control.TextObject;

import com.android.java.awt.Color;
import com.android.java.awt.Font;
import com.android.java.awt.Graphics2D;
import com.android.java.awt.RenderingHints;

public  final class DefaultText implements TextViewPainter {

    /**
     * Indexed by the editor's default text type, so only types 0, 1 and 2 have a slot.
     */
    private TextObject[] texts;




    public DefaultText(){
        texts = new TextObject[3];
    }


    /**
     * i picks the prompt and the presentation slot that stores the element column: 0 is the title,
     * 2 the subtitle, and anything else body text.
     */
    private void init(TextObject text, Document2 document, int i) {
        DoorsSheet auxSheet = document.getAuxSheet();
        SimpleTextView view = TextControl.getInstance()
                .getTextEditor(auxSheet, 14);
        Document2 doc = view.getDocument();
        if(view.getViewState() == null){
           view.setViewState(new PGViewState(view, 14));
        }
        Presentation pres = (Presentation) PGRenderUtils.getPresentationFromSheet(doc);
        DoorsSheet sheet = doc.getAuxSheet();
        // A stored column of -1, or a column whose element is not found, leads to a new element
        // below.
        int id = pres.getDefaultTextCol(i);
        ComposeElement ele = null;
        if(id != -1)
            ele = (ComposeElement) ElementUtil.getElement(sheet
                    , 23, id);
        long docPos = 0;
        // A new element starts at document position 0, and id is reset so that its column is
        // stored below.
        if(ele == null){
            ele = ElementFactory.createComposeElement(doc, sheet, (short) 350); // 350: slide text body, as PModelUtil.allocateRange and AnimationEffectParser make them
            id = -1;
        } else {
            docPos = ele.getStartOffset(doc);
        }
        int row = ele.getStartParaRow(doc);
        StringBuilder sb = new StringBuilder();
        switch (i) {
            case 0:
                sb.append(PlaceholderStrings.addTitlePrompt);
                break;
            case 1:
                sb.append(PlaceholderStrings.addTextPrompt);
                break;
            case 2:
                sb.append(PlaceholderStrings.addSubtitlePrompt);
                break;
            default:
                sb.append(PlaceholderStrings.addTextPrompt);
                break;
        }
        // The prompt ends with '\r', so a 10-character prompt gives 11 chars and a paragraph from
        // docPos to docPos + 11.
        sb.append('\r');
        char[] chs = sb.toString().toCharArray();

        ESimpleAttributeSet attr = new ESimpleAttributeSet();
        // Column 0 of the element's first row holds the paragraph and column 1 the text;
        // getDefaultTextView copies attributes into these same two columns.
        ElementUtil.setObject(doc, sheet, row, 0, ElementFactory.createParagraph(doc, attr, docPos, docPos + chs.length));
        ElementUtil.setObject(doc, sheet, row, 1, ElementFactory.newText(doc, new ESimpleAttributeSet(), chs));
        // Only a new element is written to the sheet and has its column saved, so a later init for
        // the same i overwrites that element instead of creating another.
        if(id == -1) {
            ele.setDataByPointer(doc, sheet);
            pres.setDefaultTextCol(ele.getOffsetCol(), i);
        }
        ComposeElement root = ele;
        Object shape = new SimpleRootView(root, view.getUI().getView(), doc, (short) 0, (short) 2);
        text.setEditingRange(ele, (SimpleRootView) shape);
    }

    public void dispose() {
        // After dispose, texts is null, so this object cannot be used again.
        for(int i = 0; i < texts.length; i++){
            if(texts[i] != null) {
                texts[i].clear(false);
                texts[i] = null;
            }
        }
        texts = null;
    }

    @Override
    public LayoutView getDefaultTextView(TextObjectEditor editor, Document2 document, float width, float height) {
        byte type = editor.getDefaultTextType();
        ComposeElement shapeRoot = editor.getRange();
        int editType = editor.getEditorType();
        // The first request for a type builds and fills its text object; later requests only
        // refresh attributes and layout.
        if(texts[type] == null){
            texts[type] = new TextObject(document.getAuxSheet(), 14);
            init(texts[type], document, type);
        }
        int row = shapeRoot.getStartParaRow(document);
        // Copies the paragraph and text attributes of the edited shape onto the default text.
        Element2 shapeRow;
        // The source row comes from the auxiliary sheet's cell objects, except for type 0 or edit
        // type 10, which read the system sheet's units.
        if(type != 0 && editType != 10){
        	shapeRow = (Element2) document.getAuxSheet().getCellObject(row, 0);
        } else
        	shapeRow = (Element2) document.getSysSheet().getDoorsUnit(row, 0);
        {
            // A missing element on either side skips the copy.
            Element2 lele = ElementUtil.getElement(document.getAuxSheet(), texts[type].getRange().getStartParaRow(document), 0);
            if(lele != null && null != shapeRow) {
                lele.setAttrsID(shapeRow.getAttrsID(), document);
            }
        }
        {
            int rows = texts[type].getRange().getStartParaRow(document);
            Element2 lele = ElementUtil.getElement(document.getAuxSheet(), rows, 1);

            if(type != 0 && editType != 10){
                shapeRow = (Element2) document.getAuxSheet().getCellObject(row, 1);
            } else
                shapeRow = (Element2) document.getSysSheet().getDoorsUnit(row, 1);
            if(lele != null && null != shapeRow) {
                lele.setAttrsID(shapeRow.getAttrsID(), document);
            }
        }
        texts[type].getRange().setAttrsID(shapeRoot.getAttrsID());
        SimpleRootView view =texts[type].getView();
        if (view == null) {
            return null;
        } else {
            // The cached view is re-attached to the current document, resized, and laid out again
            // on every call.
            view.attachDocument(document);
            view.setWidth(width);
            view.setHeight(height);
            view.setDirection((short)editor.getDirection());
            short[] wrap = editor.getXYWrapType();
            view.setWrapMode(wrap[0], wrap[1]);
            view.relayout();
            return view;
        }
    }

    @Override
    public void paint(TextObjectEditor editor, Document2 document, float width, float height, int pageIndex, Graphics2D graphics2D, float x, float y, float scale) {
        if(((Presentation)PGRenderUtils.getPresentationFromSheet(document)).getPresentationView().isQuickPaint()){
            // Draws the prompt text directly with a fixed font instead of laying out the view.
            byte type = editor.getDefaultTextType();
            String fontName = Theme.primaryFont;
            float DPI = Units.dpiScale;
            // The title prompt uses 44 and the others 32, times scale, plus 0.3 / DPI. For
            // example, type 1 at scale 0.5 gives 16 plus that term, which stays under 18, so the
            // hints are left alone.
            float fontSize = type == 0 ? 44 : 32;
            fontSize *= scale;
            fontSize += 0.3F / DPI;
            Font font = FontCache.getFontBySize(fontName
                    , 0, fontSize);
            RenderingHints hints = null;
            // Rendering hints are saved and changed only when the size is 18 or more, and the same
            // test restores them below.
            if(fontSize >= 18) {
                hints = graphics2D.getRenderingHints();
                graphics2D.setRenderingHint(RenderingHints.m, RenderingHints.n);
            }
            Font oldFont = graphics2D.getFont();
            Color oldColor = graphics2D.getColor();
            graphics2D.setFont(font);
            graphics2D.setColor(ColorUtil.createColor(0, 0, 0));
            char[] cs;
            float x_ = x, y_;
            if(type == 0){
                cs = PlaceholderStrings.addTitlePrompt.toCharArray();
                // Fixed offsets, scaled by DPI and scale, place the prompt, with one pair for the
                // title and another for the rest.
                x_ += 123.73767F * DPI * scale;
                y_ = y + 41.293144F * DPI * scale;
            } else {
                cs = (type == 2 ? PlaceholderStrings.addSubtitlePrompt : PlaceholderStrings.addTextPrompt).toCharArray();
                x_ += 101.83718F * DPI * scale;
                y_ = y + 30.06343F * DPI * scale;
            }
            // Metrics come from the unscaled 44 or 32 point font, hence the multiplication by
            // scale. The graphics still draws with the scaled font set above.
            font = FontCache.getFontBySize(fontName
                    , 0, type == 0 ? 44F : 32F);
            EIOFontMetrics fm = (EIOFontMetrics) FontCache.getMetrics(font);
            // Every character advances by the width of the first one, so cs must not be empty.
            float w = fm.charWidth_Asian(cs[0], CharAttrs.DEFAULT, true
                    , 0) * scale;
            for(int i = 0; i < cs.length; i++) {
                // Each position is truncated to int, while x_ keeps the fractional sum.
                graphics2D.drawChars(cs, i, 1, (int) x_, (int) y_);
                x_ += w;
            }
            if(fontSize >= 18) {
                graphics2D.setRenderingHints(hints);
            }
            graphics2D.setFont(oldFont);
            graphics2D.setColor(oldColor);
        } else {
            // Holds the lock because getDefaultTextView and setPaintMode change the shared cached
            // view. pageIndex is the text object's paint mode (TextObject sets the same value on
            // its own root view with setPaintMode).
            synchronized (this) {
                SimpleRootView view = (SimpleRootView) getDefaultTextView(editor, document, width, height);
                view.setPaintMode(pageIndex);
                view.paintView(ShapeRenderer.getCanvas2(graphics2D), graphics2D, null, x, y, scale);
            }
        }
    }
}
