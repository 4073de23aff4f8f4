/*
 * Builds small documents from the export's special nodes (style rules, conditional comments and
 * compound style attributes) and compares HTMLWriter's exact output for them. The output is
 * checked in plain mode, in CSS-only mode and in the writer's default indented format.
 */
package orge.dom4j.io;

import static org.junit.Assert.assertEquals;

import java.io.StringWriter;

import org.junit.Test;

import orge.dom4j.Document;
import orge.dom4j.DocumentHelper;
import orge.dom4j.Element;
import orge.dom4j.tree.CompoundAttribute;
import orge.dom4j.tree.DefaultIValue;

/** HTML as the export builds it: style rules, conditional blocks and style attributes. */
public class HtmlWriterTest {

    /**
     * The writer is flushed before the buffer is read, so all written text has reached the
     * StringWriter.
     */
    private static String write(Document document, boolean css) throws Exception {
        StringWriter out = new StringWriter();
        OutputFormat format = new OutputFormat();
        format.setCSS(css);
        HTMLWriter writer = new HTMLWriter(out, format);
        writer.write(document);
        writer.flush();
        return out.toString();
    }

    private static Document page() {
        Document document = DocumentHelper.createDocument();
        Element html = document.addElement("html");
        // addIFComment with an empty condition wraps the style rules in a bare "<!--" … "-->"
        // comment.
        Element style = html.addElement("head").addElement("STYLE").addIFComment("");
        // An element of type 20 is written as a CSS rule: its name on a line, then its
        // declarations in braces after a tab.
        Element rule = style.addSpeicalElement("@page Section1", (short) 20);
        DefaultIValue page = new DefaultIValue(true);
        // ADD_QUOTE_NONE leaves the multi-word size value unquoted, while the font names in the
        // other styles come out in double quotes.
        page.setQuoteStrategy(IValue.ADD_QUOTE_NONE);
        page.addAttribute("size", "612.0pt 792.0pt");
        page.addAttribute("margin", "72.0pt");
        rule.add(new CompoundAttribute("style", page));
        style.addSpeicalElement("div.Section1", (short) 20).addAttribute("page", "Section1");

        Element p = html.addElement("body").addElement("p");
        DefaultIValue run = new DefaultIValue();
        run.addAttribute("font-family", "Times New Roman");
        // The compound style is written as a single-quoted attribute, so the double quotes around
        // the font name fit inside it.
        p.addElement("span").add(new CompoundAttribute("style", run));
        p.addIFComment("[if supportFields]").addElement("span").addText("PAGE");
        // Text added with false is written unescaped, so the "<" in "1 < 2" stays raw in the
        // output.
        p.addIFElement("[if !supportFields]", (short) 15).addText("1 < 2", false);
        p.addIFElement("", (short) 19);
        // br is written as "<br>" with no end tag, while the empty span and a still get theirs.
        p.addElement("br");
        // With true, the "&" in the address comes out as "&amp;".
        p.addElement("a").addAttribute("href", "a&b.htm", true);
        return document;
    }

    @Test
    public void exportedPageKeepsItsConditionalBlocksAndStyleRules() throws Exception {
        assertEquals("<html><head><STYLE><!--\n@page Section1\n\t{size:612.0pt 792.0pt;\n\tmargin:72.0pt;}"
                + "\ndiv.Section1\n\t{page:Section1;}--></STYLE></head>"
                + "<body><p><span style='font-family:\"Times New Roman\"'></span>"
                + "<!--[if supportFields]><span>PAGE</span><![endif]-->"
                + "<![if !supportFields]>1 < 2<![endif]><![endif]><br><a href=\"a&amp;b.htm\"></a></p></body></html>",
                write(page(), false));
    }

    @Test
    public void cssModeWritesOnlyTheStyleRules() throws Exception {
        Document sheet = DocumentHelper.createDocument();
        Element root = sheet.addElement("");
        DefaultIValue td = new DefaultIValue();
        td.addAttribute("mso-style-parent", "style0");
        td.addAttribute("font-family", "Arial Unicode MS");
        // In CSS mode only the type 20 rule is written, starting with a newline, and the
        // paragraph's text is left out.
        root.addSpeicalElement("td", (short) 20).add(new CompoundAttribute("**", td));
        root.addElement("p").addText("not a rule");

        assertEquals("\ntd\n\t{mso-style-parent:style0;\n\tfont-family:\"Arial Unicode MS\";}", write(sheet, true));
    }

    /**
     * An indented page: blocks on their lines, a paragraph's text and runs as written, its escaped spaces non-breaking and
     * its raw ones plain, a link's address escaped.
     */
    @Test
    public void indentingLeavesAParagraphsTextAsWritten() throws Exception {
        Document document = DocumentHelper.createDocument();
        Element p = document.addElement("body").addElement("div").addElement("p");
        p.addElement("span").addText("mono");
        p.addElement("b").addText("dbl");
        p.addText("  ");
        p.addText(" ", false);
        p.addElement("a").addAttribute("href", "a&b.htm", true);
        StringWriter out = new StringWriter();
        // Without a format the writer indents: it writes a leading newline and two spaces per
        // block level, and keeps the paragraph's content on one line.
        HTMLWriter writer = new HTMLWriter(out);
        writer.write(document);
        writer.flush();
        assertEquals("\n<body>\n  <div>\n    <p><span>mono</span><b>dbl</b>&nbsp;&nbsp; <a href=\"a&amp;b.htm\"></a></p>\n  </div>\n</body>\n",
                out.toString());
    }
}
