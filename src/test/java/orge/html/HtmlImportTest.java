/*
 * Writes HTML pages and style sheets into a temporary folder and parses them with HTMLParser. In
 * the main test an IProcessor registers a row handler in parser(). The handler reads each finished
 * row's cells against the document's WStyleSheet, then drops the row, and endDocument receives the
 * same document that parse returns. The other tests read a frameset whose frame lives in a
 * subfolder, and an XML file with whitespace around its root.
 */
package orge.html;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.ArrayList;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import com.cydetia.swing.text.AttributeSet;

import orge.dom4j.Document;
import orge.dom4j.Element;
import orge.dom4j.ElementHandler;
import orge.dom4j.ElementPath;
import orge.html.css.WStyleSheet;
import orge.html.sax.IProcessor;

/** An HTML page with style sheets read the way the HTML import reads it (the styles need the app's resources). */
@RunWith(RobolectricTestRunner.class)
@Config(application = emo.main.OfficeBaseApplication.class) // the engine's Application; the app's own may be created once a JVM (AidlFileSystem)
public class HtmlImportTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private File file(String name, String text) throws Exception {
        File file = new File(folder.getRoot(), name);
        // Creating the parent folders lets names like "page_files/base.css" put files in
        // subfolders of the page's folder.
        file.getParentFile().mkdirs();
        Writer writer = new OutputStreamWriter(new FileOutputStream(file), "UTF-8");
        writer.write(text);
        writer.close();
        return file;
    }

    @Test
    public void tableRowsAreHandedToTheImportWithTheirStyles() throws Exception {
        file("page_files/base.css", "body {width:720px}");
        // The @import names base.css relative to sheet.css's own folder; the body width asserted
        // at the end comes from it.
        file("page_files/sheet.css", "@import url(base.css);\n.xl66 {font-weight:700}");
        // The SourceURL line before <html> ends up as the document's SourceURL property, checked
        // below.
        File page = file("page.htm", "Version:1.0\r\nSourceURL:http://example.org/book.htm\r\n"
                + "<html><head><meta http-equiv=Content-Type content=\"text/html; charset=utf-8\">"
                + "<link rel=Stylesheet href=\"page_files/sheet.css\">"
                + "<style><!--\ntd, th {font-size:10.0pt; font-family:\"Times New Roman\";}\n"
                + ".xl65 {color:red; mso-number-format:\"0\\.00\";}\n--></style></head>"
                + "<body><table><col width=64><tr><td class=xl65>1.5</td>"
                + "<td style='width:48pt; mso-ignore:colspan' class=xl66>b<o:p></o:p></td></tr>"
                + "<tr><td>x &amp; y</td></tr></table></body></html>");

        final List<String> rows = new ArrayList<String>();
        final Document[] ended = new Document[1];
        IProcessor importer = new IProcessor() {
            public void parser(final Document document) {
                // The path uses upper-case tag names, the same as the "TD" lookup in the handler.
                document.addHandler("/HTML/BODY/TABLE/TR", new ElementHandler() {
                    public boolean onStart(ElementPath path) {
                        return false;
                    }

                    public boolean onEnd(ElementPath path) {
                        WStyleSheet css = document.getWStyleSheet();
                        StringBuilder row = new StringBuilder();
                        for (Object cell : path.getCurrent().elements("TD")) {
                            Element td = (Element) cell;
                            String style = td.attributeValue("STYLE", true);
                            // A cell with no style attribute still gets a declaration, whose width
                            // is null; that is the "null" in the first and last cells.
                            AttributeSet declaration = css.getDeclaration(style, true);
                            String cls = td.attributeValue("class");
                            // Appending a null String writes "null" for cells without a class. A
                            // found rule prints as its declarations, each ended by ";".
                            row.append(td.getText()).append('|').append(declaration.getAttribute("width"))
                                    .append('|').append(cls == null ? null : css.getStyle("." + cls))
                                    .append(';');
                        }
                        rows.add(row.toString());
                        // Returning true drops the row from the table once it has been read,
                        // leaving only the COL element checked below.
                        return true;
                    }
                });
            }

            public void endDocument(Document document) {
                ended[0] = document;
            }
        };
        HTMLParser parser = new HTMLParser();
        Document document = parser.parse(page.getPath(), importer);

        // "b<o:p></o:p>" yields the text "b", "x &amp; y" is decoded to "x & y", and the .xl66
        // rule comes from the linked sheet.css.
        assertEquals("[1.5|null|color:red;mso-number-format:\"0\\.00\";b|48pt|font-weight:700;, "
                + "x & y|null|null;]", rows.toString());
        assertEquals(document, ended[0]);
        assertEquals("utf-8", parser.getCharset());
        assertEquals("http://example.org/book.htm", document.getProperty("SourceURL"));
        WStyleSheet css = document.getWStyleSheet();
        // th gets its font size from the grouped selector "td, th" in the page's inline style
        // block.
        assertEquals("10.0pt", css.getStyle("th").getAttribute("font-size"));
        assertEquals("720px", css.getStyle("body").getAttribute("width"));
        // the rows were handled and dropped
        Element table = document.getBody().element("TABLE");
        assertEquals(1, table.nodeCount());
        assertEquals("COL", table.node(0).getName());
        assertNull(css.getStyle(".missing"));
    }

    @Test
    public void frameInAFolderHoldingThePageNameIsRead() throws Exception {
        file("data/frame.htm", "<html><body><p>framed</p></body></html>");
        // The frame's folder name "data" contains the page's base name "a". The frame's text is
        // read into the page's document.
        File page = file("a.htm", "<html><frameset><frame src=\"data/frame.htm\"></frameset></html>");

        Document document = new HTMLParser().parse(page.getPath());

        assertEquals("framed", document.getRootElement().getStringValue().trim());
    }

    @Test
    public void xmlFileWithWhitespaceAroundItsRootIsRead() throws Exception {
        // The newlines after the declaration and after the closing root tag do not stop the file
        // from being read as a page with a body.
        File page = file("page.xml", "<?xml version=\"1.0\"?>\n<html><body><p>a</p></body></html>\n");

        Document document = new HTMLParser().parse(page.getPath());

        assertEquals("a", document.getBody().getStringValue());
    }
}
