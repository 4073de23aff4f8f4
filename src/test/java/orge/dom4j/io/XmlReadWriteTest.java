/*
 * Parses a small worksheet part with ESAXReader, handing chosen elements to ElementHandler
 * instances keyed by their path. It then writes trees with EXMLWriter and reads the result back.
 * The checks cover which handler answers keep an element out of the tree, how an ISpecailFlag
 * handler overrides its start answer, and how the writer inlines files named after REF_FILE_RAW
 * and REF_FILE.
 */
package orge.dom4j.io;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import orge.dom4j.Document;
import orge.dom4j.DocumentHelper;
import orge.dom4j.Element;
import orge.dom4j.ElementHandler;
import orge.dom4j.ElementPath;

/** XML parts read through the office reader's element handlers and written back by its writer. */
public class XmlReadWriteTest {

    /**
     * Two single-cell rows sit between dimension and an empty tableParts, so dimension reaches its
     * handlers before either row does.
     */
    private static final String SHEET = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>"
            + "<worksheet xmlns:r=\"http://schemas.openxmlformats.org/officeDocument/2006/relationships\">"
            + "<dimension ref=\"A1:B2\"/><sheetData>"
            + "<row r=\"1\"><c r=\"A1\"><v>1</v></c></row>"
            + "<row r=\"2\"><c r=\"B2\"><v>2</v></c></row>"
            + "</sheetData><tableParts count=\"0\"/></worksheet>";

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private static Document read(String xml, HashMap<String, ElementHandler> handlers) throws Exception {
        return new ESAXReader().read(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8)), handlers);
    }

    private static String write(Document document) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // The part is written as UTF-8 and decoded the same way below. flush pushes buffered
        // output into the byte stream before it is read.
        EXMLWriter writer = new EXMLWriter(out, "UTF-8");
        writer.write(document);
        writer.flush();
        return out.toString("UTF-8");
    }

    @Test
    public void sheetRowsAreHandledAndDroppedThenTheChangedPartIsWrittenBack() throws Exception {
        final List<String> rows = new ArrayList<String>();
        HashMap<String, ElementHandler> handlers = new HashMap<String, ElementHandler>();
        // This key ends in a slash and the key in the next test does not; both match the row
        // elements.
        handlers.put("/worksheet/sheetData/row/", new ElementHandler() {
            public boolean onStart(ElementPath path) {
                return false;
            }

            public boolean onEnd(ElementPath path) {
                Element row = path.getCurrent();
                rows.add(row.attributeValue("r") + "=" + row.element("c").elementText("v"));
                // Returning true from onEnd removes the finished row from its parent, which is why
                // sheetData ends up with no nodes.
                return true;
            }
        });
        Document document = read(SHEET, handlers);

        assertEquals("[1=1, 2=2]", rows.toString());
        Element root = document.getRootElement();
        assertEquals(0, root.element("sheetData").nodeCount());
        for (Object node : root.content()) {
            // the readers cast every content item, namespace declarations too, to the office node
            assertTrue(node instanceof orge.dom4j.Node);
        }

        root.element("dimension").addAttribute("ref", "A1:C3");
        root.addElement("note").addText("a<b & \"c\"");
        // The written text is parsed again with no handlers, so the changed ref, the escaped note
        // text and the empty tableParts come back as they were.
        Document again = read(write(document), new HashMap<String, ElementHandler>());

        assertEquals("A1:C3", again.getRootElement().element("dimension").attributeValue("ref"));
        assertEquals("a<b & \"c\"", again.getRootElement().elementText("note"));
        assertNotNull(again.getRootElement().element("tableParts"));
    }

    @Test
    public void claimedStartKeepsTheElementOutOfTheTreeAndASpecialFlagOverridesTheAnswer() throws Exception {
        final List<Integer> cells = new ArrayList<Integer>();
        class Claim implements ElementHandler {
            /**
             * A claim at onStart keeps the element out of the tree, yet its children are still
             * built, so onEnd sees each row's one cell.
             */
            public boolean onStart(ElementPath path) {
                return true;
            }

            public boolean onEnd(ElementPath path) {
                cells.add(path.getCurrent().elements().size());
                return false;
            }
        }
        class Flagged extends Claim implements ISpecailFlag {
            /**
             * This false answer replaces the true that Claim gives at onStart.
             */
            public boolean returnbooleanFlag() {
                return false;
            }
        }
        HashMap<String, ElementHandler> handlers = new HashMap<String, ElementHandler>();
        handlers.put("/worksheet/sheetData/row", new Claim());
        handlers.put("/worksheet/dimension", new Flagged());
        // Trace of cells: dimension ends first with 0 child elements, then rows 1 and 2 end with
        // one c each, giving [0, 1, 1].
        Document document = read(SHEET, handlers);

        // the claimed rows were handed over whole but are not in the tree
        assertEquals("[0, 1, 1]", cells.toString());
        assertEquals(0, document.getRootElement().element("sheetData").nodeCount());
        // the flagged handler was called, but its claim was not taken
        assertNotNull(document.getRootElement().element("dimension"));
    }

    @Test
    public void textReferringToFilesIsReplacedByTheirContent() throws Exception {
        File part = folder.newFile("part.tmp");
        EXMLWriter partWriter = new EXMLWriter(new FileOutputStream(part), "UTF-8");
        Element paragraph = DocumentHelper.createElement("p");
        paragraph.addText("x & y");
        partWriter.write(paragraph);
        partWriter.close();
        File data = folder.newFile("data.bin");
        FileOutputStream bytes = new FileOutputStream(data);
        bytes.write(new byte[] { 1, 2, 3, (byte) 0xFF });
        bytes.close();

        Document document = DocumentHelper.createDocument();
        Element body = document.addElement("body");
        // REF_FILE_RAW text is replaced by the file's content as it is, so the part's "<p>x &amp;
        // y</p>" becomes markup inside body.
        body.addText(XMLWriter.REF_FILE_RAW + part.getPath());
        // REF_FILE text is replaced by the file's bytes in Base64: bytes 1, 2 and 3 give "AQID",
        // and 0xFF gives "/w==".
        body.addElement("data").addText(XMLWriter.REF_FILE + data.getPath());
        String xml = write(document);

        // contains checks only the body element, and passing xml as the message shows the whole
        // output if the check fails.
        assertTrue(xml, xml.contains("<body><p>x &amp; y</p><data>AQID/w==</data></body>"));
    }
}
