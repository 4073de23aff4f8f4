package emo.fc.table;

import app.convert.DocBuilderAdapter;
import emo.commonobj.ConvertException;
import emo.doors.DoorsWorkbook;
import emo.fc.image.CellAttrUtil;

import com.android.java.awt.Color;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;

import orge.dom4j.Document;
import orge.dom4j.Element;
import orge.dom4j.io.SAXReader;

/**
 * Reader of the single-file XML documents (extensions 30 and 35): an XML spreadsheet (root
 * Workbook) goes to XmlWorkbookImporter, an XML text document (root wordDocument) to CellParser.
 * Both take the whole root element; the host also parses the hex colours of the text reader.
 */
public class DocumentHost extends DocBuilderAdapter {

    private final String path;
    private final int extension;
    private byte[] bytes;
    private DoorsWorkbook binder;

    public DocumentHost(File file, int extension) {
        this.path = file.getAbsolutePath();
        this.extension = extension;
    }

    public DocumentHost(byte[] bytes, String path, int extension) {
        this.bytes = bytes;
        this.path = path;
        this.extension = extension;
    }

    @Override
    public void finishBuild() {
    }

    @Override
    public void buildPart(int mode) throws Exception {
        Element root;
        try (InputStream in = bytes != null ? new ByteArrayInputStream(bytes) : new FileInputStream(path)) {
            Document doc = new SAXReader().read(in);
            root = doc.getRootElement();
        } catch (Exception e) {
            throw new ConvertException("Wrong File", 3);
        }
        String name = root == null ? null : root.getName();
        if ("Workbook".equalsIgnoreCase(name)) {
            binder = new XmlWorkbookImporter(this, path).importWorkbook(mode, root);
        } else if ("wordDocument".equalsIgnoreCase(name)) {
            binder = new CellParser(this, path).importDocument(mode, root);
        }
        if (binder == null) {
            throw new ConvertException("Wrong File", 3);
        }
    }

    @Override
    public void prepareBuild() {
    }

    @Override
    public DoorsWorkbook getBinder() {
        return binder;
    }

    @Override
    public int getPartCount() {
        return extension;
    }

    @Override
    public void dispose() {
        bytes = null;
    }

    /** A colour as the XML text documents write it ("RRGGBB"); null for "auto" or no colour. */
    public Color parseColor(String value) {
        return CellAttrUtil.parseColor(value);
    }
}
