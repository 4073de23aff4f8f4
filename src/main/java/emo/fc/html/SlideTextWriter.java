package emo.fc.html;

import app.editor.ShapeObject;

import com.android.java.awt.Color;

import doc.model.api.AttributeSet2;
import doc.model.api.Document2;
import doc.model.api.Element2;

import emo.commonkit.caption.HyperLink;
import emo.commonobj.pg.ActionInfo;
import emo.doors.DoorsSheet;
import emo.graphics.objects.CompositeObject;
import emo.pg.model.Presentation;
import emo.pg.model.shape.AnimationInfo;
import emo.pg.model.slide.BasicSlide;
import emo.pg.model.slide.Slide;
import emo.simpletext.model.ComposeElement;
import emo.simpletext.model.ESimpleAttributeSet;
import emo.simpletext.model.STAttrStyleManager;
import emo.wp.control.TextObject;

import java.util.HashMap;

import org.dom4j.QName;

import orge.dom4j.Element;
import orge.dom4j.tree.CompoundAttribute;
import orge.dom4j.tree.DefaultIValue;

/**
 * The text side of a presentation saved as a web page (VmlShapeWriter.writeSlide, mode 5): the
 * shapes are VML, their text is written as absolutely placed HTML - one DIV per text box, one DIV
 * per paragraph with its alignment, line spacing, spaces and indents, one SPAN per run with its
 * size, colour, bold, italic, underline, character spacing and raise, the field runs of a footer, date or slide number (getPGFieldType 1 to 4) replaced by
 * the slide's values - the structure SlideXmlReader reads back. Positions are percentages of the
 * slide's width or height, so the page scales with the browser window. Shape actions are written
 * as p:onmouseclick / p:onmousemove elements with the attributes SlideXmlReader.buildActionInfo
 * reads (jump, hyperlinktype, location, customshow, action, flag, href).
 */
public class SlideTextWriter {

    /** Entry effects of the slide's shapes by object id (VmlShapeWriter.collectAnimations fills it). */
    HashMap<Integer, AnimationInfo> animationMap;
    final Presentation presentation;
    /** The presentation whose mediator lays a text box out before it is written. */
    final Presentation editor;
    /** The sheet of the presentation's hyperlinks (row 30) and actions (row 29). */
    final DoorsSheet objectSheet;
    private final ExportContext2 context;
    /** The VML id of each shape by its column (VmlShapeWriter.idToName), which its text DIV names in v:shape for SlideXmlReader. */
    HashMap<Integer, String> shapeIds;

    public SlideTextWriter(Presentation presentation, ExportContext2 context) {
        this.presentation = presentation;
        this.editor = presentation;
        this.objectSheet = presentation.getAuxSheet();
        this.context = context;
    }

    /** A length of the slide as a percentage of its width (horizontal) or height. */
    String formatLength(float value, boolean horizontal) {
        int size = horizontal ? presentation.getSlideScreenWidth() : presentation.getSlideScreenHeight();
        if (size <= 0) {
            return "0%";
        }
        return Math.round(value * 10000f / size) / 100f + "%";
    }

    /**
     * SmartArt diagrams (and the shapes of one) have no VML form: they are written as pictures of
     * their drawing, which already shows their shadows.
     */
    boolean exportsAsPicture(ShapeObject shape) {
        return shape != null && (shape.isSmartArt() || shape.isBelongToSmartArt());
    }

    /** The shape's image is rendered into a picture file (see exportsAsPicture). */
    boolean rendersAsImage(ShapeObject shape) {
        return exportsAsPicture(shape);
    }

    /** No VML shape is written for the shape; its picture stands for it (see exportsAsPicture). */
    boolean isNonVmlShape(ShapeObject shape) {
        return exportsAsPicture(shape);
    }

    /** Shapes this writer gives as pictures get no VML shadow of their own (see exportsAsPicture). */
    boolean hasObject(ShapeObject shape) {
        return exportsAsPicture(shape);
    }

    /**
     * The footer, date and slide number the slide shows from its master (PowerPoint footers,
     * master placeholders 8, 6 and 7) when the slide has none of its own, written into root with
     * the slide's values; an empty root is removed from the slide's element.
     */
    void writeSlideText(Element element, Element root, BasicSlide slide) {
        BasicSlide master = slide instanceof Slide ? ((Slide) slide).getMaster() : null;
        if (master != null) {
            String[] fields = new String[]{slide.isShowFooter() ? slide.getFooterContent() : "",
                    slide.isShowDateTime() ? slide.getDateTimeString() : "",
                    String.valueOf(presentation.getSlideIndex(slide) + presentation.getNumberFrom()), ""};
            int[] holders = {8, 6, 7};
            boolean[] shown = {slide.isShowFooter(), slide.isShowDateTime(), slide.isShowNumber()};
            for (int i = 0; i < holders.length; i++) {
                if (!shown[i] || slide.getHolder(holders[i]) != null) {
                    continue;
                }
                ShapeObject holder = master.getHolder(holders[i]);
                if (holder != null && holder.getDataByPointer() instanceof TextObject) {
                    writeText(root, holder, fields, null);
                }
            }
        }
        if (root.nodeCount() == 0) {
            element.remove(root);
        }
    }

    /** A master's text box with the slide's field values, at the given z-index. */
    void writeTextObject(ShapeObject source, Element element, String[] fields, int zIndex) {
        writeText(element, source, fields, zIndex);
    }

    /**
     * A slide's text box. textFill: its text needs a fill HTML cannot give, so the picture
     * VmlShapeWriter.writeTextFill wrote already shows it and it is not written again.
     */
    void writeTextObject(Element element, ShapeObject source, String[] fields, boolean textFill) {
        if (!textFill) {
            writeText(element, source, fields, null);
        }
    }

    /** The text boxes of a group, each as writeTextObject writes one. */
    void writeComposite(ShapeObject composite, Element element) {
        ShapeObject[] children = ((CompositeObject) composite).getObjects();
        if (children == null) {
            return;
        }
        for (ShapeObject child : children) {
            if (child == null) {
                continue;
            }
            if (child.isComposite()) {
                writeComposite(child, element);
            } else if (child.getDataByPointer() instanceof TextObject) {
                writeText(element, child, null, null);
            }
        }
    }

    private void writeText(Element parent, ShapeObject shape, String[] fields, Integer zIndex) {
        TextObject text = (TextObject) shape.getDataByPointer();
        Document2 doc = text.getDocument();
        ComposeElement range = text.getRange();
        if (doc == null || range == null) {
            return;
        }
        Element box = parent.addElement("div");
        if (shapeIds != null && shapeIds.get(shape.getColumnNumber()) != null) {
            box.addAttribute(new QName("shape", context.vmlNamespace), shapeIds.get(shape.getColumnNumber()));
        }
        DefaultIValue style = new DefaultIValue();
        style.addAttribute("position", "absolute");
        if (zIndex != null) {
            style.addAttribute("z-index", zIndex.toString());
        }
        style.addAttribute("left", formatLength(shape.getX(), true));
        style.addAttribute("top", formatLength(shape.getY(), false));
        style.addAttribute("width", formatLength(shape.getWidth(), true));
        style.addAttribute("height", formatLength(shape.getHeight(), false));
        box.add(new CompoundAttribute("STYLE", style));

        STAttrStyleManager styles = doc.getAttributeStyleManager();
        long end = range.getEndOffset(doc);
        long offset = range.getStartOffset(doc);
        while (offset < end) {
            Element2 paragraph = doc.getParagraph(offset);
            long paragraphEnd = paragraph == null ? end : Math.min(paragraph.getEndOffset(doc), end);
            if (paragraphEnd <= offset) {
                break;
            }
            Element div = box.addElement("div");
            if (paragraph != null) {
                AttributeSet2 attrs = paragraph.getAttributes();
                DefaultIValue format = new DefaultIValue();
                format.setQuoteStrategy(2);
                String[] aligns = {"left", "center", "right", "justify", "distributed"};
                int align = styles.getParaAlignType(attrs);
                if (align > 0 && align < aligns.length) {
                    format.addAttribute("text-align", aligns[align]);
                }
                // "line before after": percents of a line, or eighths of a point when negative
                int line = styles.getParaLineSpaceType(attrs);
                float value = styles.getParaLineSpaceValue(attrs);
                format.addAttribute("mso-line-spacing", (line == 5 ? 100 * value : line >= 3 ? -8 * value : 100 + 50 * line) + " "
                        + (styles.isParaBeforeSpaceByChar(attrs) ? 100 : -8) * styles.getParaBeforeSpace(attrs) + " "
                        + (styles.isParaAfterSpaceByChar(attrs) ? 100 : -8) * styles.getParaAfterSpace(attrs));
                // the other lines' and the first line's indents, in eighths of a point
                float left = styles.getParaLeftIndent(attrs);
                float special = styles.getParaSpecialIndentValue(attrs);
                int indent = styles.getParaSpecialIndentType(attrs);
                format.addAttribute("mso-margin-left-alt", String.valueOf((indent == 2 ? left + special : left) * 8));
                format.addAttribute("mso-text-indent-alt", String.valueOf((indent == 1 ? left + special : left) * 8));
                div.add(new CompoundAttribute("STYLE", format));
            }
            writeRuns(div, doc, styles, offset, paragraphEnd, fields);
            offset = paragraphEnd;
        }
    }

    private void writeRuns(Element div, Document2 doc, STAttrStyleManager styles, long start, long end, String[] fields) {
        long offset = start;
        while (offset < end) {
            Element2 leaf = doc.getLeaf(offset);
            long leafEnd = leaf == null ? end : Math.min(doc.getLeafEndOffset(offset), end);
            if (leafEnd <= offset) {
                leafEnd = end;
            }
            AttributeSet2 attrs = leaf == null ? null : leaf.getAttributes();
            int field = fields != null && attrs != null ? styles.getPGFieldType(attrs) : 0;
            String text = field >= 1 && field <= fields.length ? fields[field - 1]
                    : doc.getTextString(offset, leafEnd - offset);
            offset = leafEnd;
            if (text == null) {
                continue;
            }
            // the paragraph mark is the DIV; a line break (vertical tab) becomes BR
            text = text.replace("\r", "").replace("\n", "");
            if (text.length() == 0) {
                continue;
            }
            Element span = div.addElement("span");
            if (attrs != null) {
                DefaultIValue style = new DefaultIValue();
                float size = styles.getFontSize(attrs);
                int script = styles.getScriptType(attrs);
                if (size > 0) {
                    // a percent of the base SlideXmlReader takes for a run, the slide text's default size as no level
                    // sizes are written, which it enlarges by 44/29 for a raised or lowered run
                    float base = styles.getFontSize(new ESimpleAttributeSet()) * (script == 1 || script == 2 ? 44f / 29 : 1);
                    style.addAttribute("font-size", Math.round(size * 100 / base) + "%");
                }
                Color color = styles.getFontColor(attrs);
                if (color != null) {
                    style.addAttribute("color", HtmlUtils.toHexColor(color, "windowtext"));
                }
                if (styles.isBold(attrs)) {
                    style.addAttribute("font-weight", "bold");
                }
                if (styles.isItalic(attrs)) {
                    style.addAttribute("font-style", "italic");
                }
                if (styles.getUnderlineType(attrs) > 0) {
                    style.addAttribute("text-decoration", "underline");
                }
                float spacing = styles.getCharSpace(attrs);
                if (spacing > 0) {
                    style.addAttribute("letter-spacing", (styles.getCharSpaceType(attrs) == 2 ? -spacing : spacing) + "pt");
                }
                if (script == 1 || script == 2) {
                    style.addAttribute("mso-text-raise", script == 1 ? "30%" : "-25%");
                }
                span.add(new CompoundAttribute("STYLE", style));
            }
            String[] lines = text.split("\u000b", -1);
            for (int i = 0; i < lines.length; i++) {
                if (i > 0) {
                    span.addElement("br");
                }
                if (lines[i].length() > 0) {
                    span.addText(lines[i]);
                }
            }
        }
    }

    /**
     * A shape's action: p:onmouseclick (kind 0) or p:onmousemove (1) in parent, with the
     * attributes SlideXmlReader.buildActionInfo reads back; the link target is the href of the
     * shape element for a click, of the action element for a mouse-over.
     */
    void writeAction(Element shape, Element parent, int kind, ActionInfo info, HyperLink link) {
        if (info == null) {
            return;
        }
        Element action = parent.addElement(new QName(kind == 0 ? "onmouseclick" : "onmousemove",
                context.powerPointNamespace));
        String href = null;
        int type = info.getActionType();
        int option = info.getActionOption();
        if (type == 1) {
            switch (option) {
                case 0:
                    action.addAttribute("jump", "nextSlide");
                    break;
                case 1:
                    action.addAttribute("jump", "previousSlide");
                    break;
                case 2:
                    action.addAttribute("jump", "firstSlide");
                    break;
                case 3:
                    action.addAttribute("jump", "lastSlide");
                    break;
                case 4:
                    action.addAttribute("jump", "lastSlideViewed");
                    break;
                case 5:
                    action.addAttribute("jump", "endShow");
                    break;
                case 6:
                    action.addAttribute("customshow", info.getActionString());
                    break;
                case 7:
                    action.addAttribute("hyperlinktype", "slideNumber");
                    // "id + 255,index,title", as the reader takes the slide id from the first token
                    action.addAttribute("location", (info.getSlideID() + 255) + ","
                            + presentation.getSlideIndex(info.getSlideID()) + ","
                            + (info.getActionString() == null ? "" : info.getActionString()));
                    break;
                case 8:
                    action.addAttribute("hyperlinktype", "url");
                    href = info.getActionString();
                    if (href != null && link != null && link.getHyperlinkIndex() == 3) {
                        href = "mailto:" + href;
                    }
                    break;
                case 9:
                    action.addAttribute("hyperlinktype", "otherFile");
                    href = info.getActionString();
                    break;
                default:
                    break;
            }
        } else if (type == 2) {
            action.addAttribute("action", "runProgram");
            href = info.getActionString();
        } else if (type == 4) {
            action.addAttribute("action", "playMedia");
        }
        int flag = (info.isHighLight() ? 1 : 0) | (info.isPlaySound() ? 2 : 0);
        if (flag != 0) {
            action.addAttribute("flag", String.valueOf(flag));
        }
        if (href != null && href.length() > 0) {
            (kind == 0 ? shape : action).addAttribute("href", href);
        }
    }
}
