/*
 * Turns document shapes into WordprocessingML markup, choosing for each shape between DrawingML
 * (w:drawing holding wp:anchor or wp:inline, sometimes inside mc:AlternateContent with a VML
 * fallback) and VML (w:pict or w:object). writeShapeObject is the public entry point: it filters
 * by object type and dispatches to writeDrawing, writePict, writeVmlObject or writeEmbeddedObject,
 * which share the naming, fill, stroke and position helpers below. Binary payloads such as OLE
 * storages, media, ink, chart parts and pattern GIFs become separate package parts, registered
 * through the context's relationships and content types. Counters and caches keyed by shape
 * persist across calls. writeShapeCommon must set shapeId before any OLEObject element reads it.
 */
package emo.fc.h.effect;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.android.java.awt.Color;
import com.android.java.awt.Rectangle;

import emo.chart.control.ApplicationUtil;
import emo.chart.model.ApplicationChart;
import emo.commonkit.ColorUtil;
import emo.commonkit.FileCompare;
import emo.commonkit.FillPaintKit;
import emo.commonkit.PictureStreamUtil;
import emo.commonkit.ShapeHelper;
import emo.commonkit.TextAttrUtil;
import emo.commonkit.Units;
import emo.commonkit.caption.HyperLink;
import emo.commonkit.media.Media;
import emo.commonobj.ConvertException;
import emo.commonobj.Picture;
import emo.doors.file.FilePathObject;
import emo.commonobj.RandomFile;
import emo.doors.DoorsSheet;
import emo.doors.SharedAttrLib;
import emo.ebeans.c.PluginObject;
import emo.fc.document.CompoundDocumentWriter;
import emo.fc.document.CompoundDocumentReader;
import emo.fc.document.DirectoryEntry;
import emo.fc.document.WriterContext;
import emo.fc.biff.ConverterImpl;
import emo.fc.html.HtmlUtils;
import emo.fc.image.BorderTypes;
import emo.fc.image.CellAttrUtil;
import emo.fc.image.OfficeNamespaces;
import emo.fc.image.Relationships;
import emo.fc.image.chart.ChartPartWriter;
import emo.fc.h.docx.WordExporter;
import emo.frame.shape.FcShapeLayout;
import emo.frame.shape.GifTemplates;
import emo.frame.shape.ShapeImageWriter;
import emo.commonkit.BitFlags;
import emo.file.ole.OleObject;
import emo.graphics.attr.BorderAttrHelper;
import emo.graphics.attr.CharAttrHelper;
import emo.graphics.attr.ParagraphAttrHelper;
import emo.graphics.objects.CompositeObject;
import emo.graphics.shapes.Arc;
import emo.graphics.shapes.BaseShape;
import emo.graphics.shapes.Connector;
import emo.graphics.wordart.WordArt;
import emo.interfaces.ss.SheetTableView;
import emo.main.MainControl;
import emo.resource.object.format.TextureConstantsObj;
import emo.simpletext.model.ComposeElement;
import emo.simpletext.model.ElementUtil;
import emo.ss.ctrl.EmbedTable;
import emo.wp.control.TextObject;
import app.chart.ChartObject;
import app.convert.RandomAccessStream;
import app.editor.ShapeEditor;
import app.editor.ShapeObject;
import text.chars.ScaleFactors;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;

import orge.dom4j.Branch;
import orge.dom4j.Document;
import orge.dom4j.DocumentHelper;
import orge.dom4j.Element;
import orge.dom4j.Namespace;
import org.dom4j.QName;
import orge.dom4j.tree.CompoundAttribute;
import orge.dom4j.tree.DefaultIValue;

public class ShapeXmlWriter {

    /**
     * True while the current writeDrawing call emits wp:inline. writePositionAttrs and
     * writeAnchorGeometry read it to skip the anchor-only attributes and positioning children, so
     * writeDrawing resets it at the start of every call.
     */
    private boolean inline;
    /**
     * Running count used by nextFilePath. Each call increments it first, so generated names start
     * at file0001 and do not repeat within one writer.
     */
    private int fileCounter;
    /**
     * txbxContent elements rendered by writeTextContent, keyed by shape. writeTextbox attaches the
     * stored element to the VML fallback instead of rendering the text range a second time.
     * Created lazily and cleared by dispose.
     */
    private HashMap<ShapeObject, Element> txbxContents;
    /**
     * Text box id for each shape, taken from helper.nextId on first use. writeTextContent and
     * writeLinkedTextbox both look it up, so every box in a linked chain points at the id its head
     * box was given.
     */
    private HashMap<ShapeObject, Integer> txbxIds;
    /**
     * Number of steps walked back from a linked text box to the head of its chain.
     * writeTextContent sets it to 0 before each walk, and writeLinkedTextbox adds one per step.
     */
    private int linkSequence;
    /**
     * Name recorded for a shape the first time writeShapeCommon or writeGroup names it.
     * writeShapeCommon reuses a stored name, so a shape written more than once keeps the same VML
     * name.
     */
    private HashMap<ShapeObject, String> shapeNames;
    /**
     * Count of object elements written. writeVmlObject, writeEmbeddedObject and the floating type
     * 35 path increment it before writeShapeCommon runs. It is read for ObjectID values, for the
     * names of OLE-like shapes, for storage entry names and for embeddings file names.
     */
    private int objectCounter;
    /**
     * Set once the shared v:shapetype definition has been emitted inside a w:object, so later
     * objects from this writer leave the definition out.
     */
    private boolean shape1203;
    /**
     * Name that writeShapeCommon gives the v:shape of an OLE-like object. writeOleObject and
     * writeEmbeddedObject copy it into the ShapeID attribute, so it has to be set before they run.
     */
    private String shapeId;
    /**
     * Counter for the drawingN.xml parts that hold chart user shapes. nextDrawingIndex
     * pre-increments it, so the first part is drawing1.xml.
     */
    private int drawingCounter;
    /**
     * Relationships collected by writeRunFill for effect fills. getFillRelationships hands them
     * out and clears the field.
     */
    private Relationships fillRelationships;
    /**
     * Number for the next ink part file. nextInkId returns it and then increments it, so the first
     * ink part uses 1.
     */
    private int inkCounter = 1;
    private WordExporter context;
    /**
     * DrawingML helper whose nextId supplies the shape, docPr, text box and group ids written
     * here. Because all of these share its counter, those ids stay unique across the DrawingML and
     * VML markup of one document.
     */
    private DrawingMlShapeWriter helper;

    /**
     * Keeps the exporter, which supplies namespaces, relationships and content types, and builds
     * the DrawingML helper on that same context.
     */
    public ShapeXmlWriter(WordExporter context) {
        this.context = context;
        helper = new DrawingMlShapeWriter(context, 28);
    }

    /**
     * Adds a DrawingML hlinkClick under parent and registers its target as a hyperlink
     * relationship of the main part. The hyperlink index picks the form of the target: 0 and 2
     * give a file or web address, 1 an in-document anchor and 3 a mail address. Any other index
     * leaves the relationship id null. The tooltip is escaped and is written only when it is
     * non-empty.
     */
    private void writeHyperlink(Element parent, ShapeObject shapeObject) {
        try {
            Element hlinkElement = parent
                    .addElement(new QName("hlinkClick", context.appNameSpace));
            HyperLink link = (HyperLink) shapeObject.getHyperLinkByPointer();
            String hyperlinkAddress = link.getRelativeAddress(context.fileName);
            int hyperlinkIndex = link.getHyperlinkIndex();
            String tipText = link.getTipText();
            String tip = null;
            String relId;
            if (hyperlinkIndex == 0 || hyperlinkIndex == 2) {
                String resultPath;
                if (!startsWithIgnoreCase(hyperlinkAddress, "http:") &&
                        !startsWithIgnoreCase(hyperlinkAddress, "https:") &&
                        !startsWithIgnoreCase(hyperlinkAddress, "")) {
                    //处理路径里的反斜杠
                    if (hyperlinkAddress.indexOf('\\') != -1) {
                        StringBuffer stringBuffer = new StringBuffer();
                        int length = hyperlinkAddress.length();
                        for (int i = 0; i < length; i++) {
                            char ch = hyperlinkAddress.charAt(i);
                            if (ch == '\\') {
                                stringBuffer.append('\\');
                            }
                            stringBuffer.append(ch);
                        }
                        hyperlinkAddress = stringBuffer.toString();
                    }
                    resultPath = "file:///" + hyperlinkAddress;
                } else {
                    // Only a NUL after the first character truncates the address. A result of 0 or
                    // -1 keeps the whole string, so an address followed by NUL and padding loses
                    // only the padding.
                    int index = hyperlinkAddress.indexOf('\0');
                    resultPath = index > 0 ? hyperlinkAddress.substring(0, index) : hyperlinkAddress;
                }
                // The External target mode marks the address as lying outside the package. The
                // in-document branch below passes null instead.
                relId = context.mainRelShip.addRelationship(
                        "http://schemas.openxmlformats.org/officeDocument/2006/relationships/hyperlink",
                        resultPath, "External");
            } else if (hyperlinkIndex == 1) { // 定位
                // Type 1 links to a bookmark, falling back to _Top when there is no name and the
                // WP type is 0. Types other than 0, 1 and 2 are reduced to a single space, while 0
                // and 2 keep the relative address. The result is prefixed with #, and a null or
                // empty value becomes # followed by a space.
                int hyperlinkType = link.getHyperlinkType();
                if (hyperlinkType == 1) {
                    hyperlinkAddress = link.getWPBookmartName();
                    if (hyperlinkAddress == null && link.getWPType() == 0) {
                        hyperlinkAddress = "_Top";
                    }
                } else if (hyperlinkType != 0 && hyperlinkType != 2) {
                    hyperlinkAddress = " ";
                }
                String resultPath = "#" + (hyperlinkAddress != null && hyperlinkAddress.length() != 0
                        ? hyperlinkAddress : " ");
                relId = context.mainRelShip.addRelationship(
                        "http://schemas.openxmlformats.org/officeDocument/2006/relationships/hyperlink",
                        resultPath, null);
            } else if (hyperlinkIndex == 3) { //邮箱
                // The mailto: test is case-insensitive and matches anywhere in the string. So
                // MAILTO:a@b is kept as written, while a@b becomes mailto:a@b.
                String resultPath = hyperlinkAddress.toLowerCase().indexOf("mailto:") < 0
                        ? "mailto:" + hyperlinkAddress : hyperlinkAddress;
                relId = context.mainRelShip.addRelationship(
                        "http://schemas.openxmlformats.org/officeDocument/2006/relationships/hyperlink",
                        resultPath, "External");
            } else {
                // Unknown indices still get the hlinkClick element; the id stays null and is
                // passed unchanged to the relationship attribute below.
                relId = null;
            }
            if (tipText != null && tipText.length() > 0) {
                // Puts a backslash before straight double quotes, curly double quotes and
                // backslashes. So a tip reading say "hi" is written as say \"hi\".
                StringBuffer stringBuffer = new StringBuffer();
                int length = tipText.length();
                for (int i = 0; i < length; i++) {
                    char ch = tipText.charAt(i);
                    if (ch == '“' || ch == '”' || ch == '"' || ch == '\\') {
                        stringBuffer.append('\\');
                    }
                    stringBuffer.append(ch);
                }
                tip = stringBuffer.toString();
            }
            hlinkElement.addAttribute(new QName("", context.relNameSpace), relId);
            if (HtmlUtils.isNotEmpty(tip)) {
                hlinkElement.addAttribute("tooltip", tip);
            }
        } catch (Exception e) {
            // Any exception is logged. The hlinkClick element has already been added, so it stays
            // in the tree, possibly without its attributes.
            FcShapeLayout.logException(e);
        }
    }

    /**
     * Copies a Picture's image adjustments onto a VML imagedata element. When the shape has no
     * picture data, the imagedata element is removed from its parent and nothing else is written.
     * Otherwise title, colour mode, brightness, contrast, transparent colour and the four crops
     * are added, each only when it differs from its neutral value.
     */
    private void writePictureData(Element imagedata, ShapeObject oleShape) {
        Picture picture = (Picture) oleShape.getDataByPointer();
        if (picture == null) {
            imagedata.getParent().remove(imagedata);
            return;
        }
        String url = PictureStreamUtil.resolvePicturePath(picture, 0);
        if (url != null && url.length() > 0) {
            // The title is the base name of the resolved picture path. Type 17 objects keep a
            // title attribute even when no base name can be derived.
            String picName = VmlShapeWriter.getFileBaseName(url);
            if (picName == null && oleShape.getObjectType() == 17) {
                picName = "";
            }
            if (picName != null) {
                QName qName = new QName("title", context.officeNameSpace);
                imagedata.addAttribute(qName, picName);
            }
        }

        int mode = picture.getMode();
        // Mode 1 writes grayscale only; mode 2 writes grayscale plus bilevel; other modes add
        // neither attribute.
        if (mode == 1) {
            imagedata.addAttribute("grayscale", "");
        } else if (mode == 2) {
            imagedata.addAttribute("grayscale", "");
            imagedata.addAttribute("bilevel", "");
        }
        int lumInt = picture.getLumInt();
        // 50 is the neutral brightness and is omitted. Any other value passes through
        // FcShapeLayout.percentToFixed.
        if (lumInt != 50) {
            imagedata.addAttribute("blacklevel",
                    String.valueOf(FcShapeLayout.percentToFixed(lumInt)) + "");
        }
        int contrastInt = picture.getContrastInt();
        // Contrast follows the same rule: 50 is omitted and other values are converted by
        // percentToScale.
        if (contrastInt != 50) {
            imagedata.addAttribute("gain",
                    String.valueOf(FcShapeLayout.percentToScale(contrastInt)) + "");
        }
        Color transparencyColor = picture.getTransparencyColor();
        if (transparencyColor != null) {
            String trueCol;
            // White is written as the keyword white; any other colour is written in CellAttrUtil's
            // hex form.
            if (transparencyColor.equals(Color.WHITE)) {
                trueCol = "white";
            } else {
                trueCol = CellAttrUtil.toHex(transparencyColor);
            }
            imagedata.addAttribute("chromakey", trueCol);
        }

        double cropTop = picture.getCropTop();
        // Each non-zero crop is multiplied by the same factor and truncated, so a crop of 0.5
        // gives (int) 327.63, which is 327. Zero crops are left out.
        if (cropTop != 0D) {
            imagedata.addAttribute("croptop",
                    String.valueOf((int) (cropTop * 655.2636108398438)) + "");
        }
        double cropBottom = picture.getCropBottom();
        if (cropBottom != 0D) {
            imagedata.addAttribute("cropbottom",
                    String.valueOf((int) (cropBottom * 655.2636108398438)) + "");
        }

        double cropLeft = picture.getCropLeft();
        if (cropLeft != 0D) {
            imagedata.addAttribute("cropleft",
                    String.valueOf((int) (cropLeft * 655.2636108398438)) + "");
        }
        double cropRight = picture.getCropRight();
        if (cropRight != 0D) {
            imagedata.addAttribute("cropright",
                    String.valueOf((int) (cropRight * 655.2636108398438)) + "");
        }
    }

    /**
     * Writes an ink shape as an InkML XML part and returns its relationship id. The document comes
     * from PresetPatternMapper.toInkml, and the file name uses nextInkId so each ink part gets its
     * own number. The folder under wordFolder is created if missing. The part is registered both
     * as a customXml relationship of the main part and as an application/inkml+xml content-type
     * override.
     */
    private String writeInkPart(ShapeObject oleShapeObject) {
        Document document = PresetPatternMapper.toInkml(oleShapeObject);
        String fileName = "" + nextInkId() + ".xml";
        String wordFolder = context.wordFolder;
        String folderPath = wordFolder + File.separator + "";
        File folder = new File(folderPath);
        if (!folder.exists()) {
            folder.mkdirs();
        }
        String url = folderPath + File.separator + fileName;
        context.createXmlFile(url, document);
        String relationshipId = context.mainRelShip.addRelationship(
                "http://schemas.openxmlformats.org/officeDocument/2006/relationships/customXml",
                "" + fileName, null);
        context.contentType
                .addOverride("" + fileName, "application/inkml+xml");

        return relationshipId;
    }

    /**
     * Writes the from and to points of a VML line. Positions are converted from internal units to
     * points by dividing by UNITS_PER_POINT. Shapes with a parent object are also multiplied by
     * 20, the same factor writeVmlPosition uses for a top-level group's coordsize. For example, a
     * top-level line at 10 pt, 5 pt that is 50 pt wide gives from 10.0,5.0 and to 60.0,5.0; inside
     * a group, from becomes 200.0,100.0.
     */
    private void writeShapeBounds(Element shapeElement, ShapeObject shapeObject) {
        float lWordX, lWordY, rWordX, rWordY;
        float scale = Units.UNITS_PER_POINT;
        lWordX = shapeObject.getX(true) / scale;
        lWordY = shapeObject.getY(true) / scale;
        rWordX = shapeObject.getWidth() / scale + lWordX;
        rWordY = shapeObject.getHeight() / scale + lWordY;

        String from;
        String to;
        if (shapeObject.getParentObject() != null) {
            from = new StringBuffer().append(lWordX * 20.0F)
                    .append(",").append(lWordY * 20.0F).toString();
            to = new StringBuffer().append(rWordX * 20.0F)
                    .append(",").append(rWordY * 20.0F).toString();
        } else {
            from = new StringBuffer().append(lWordX).append("").append(",")
                    .append(lWordY).append("").toString();
            to = new StringBuffer().append(rWordX)
                    .append("").append(",").append(rWordY).append("")
                    .toString();
        }
        shapeElement.addAttribute("from", from);
        shapeElement.addAttribute("", to);
    }

    /**
     * Adds wp:cNvGraphicFramePr with a graphicFrameLocks child. noChangeAspect is 0 only when the
     * shape's lock ratio is 0, and 1 for any other value. Ink objects (type 1001) are also marked
     * noSelect.
     */
    private void writeGraphicFrameLocks(Element graphicData,
            ShapeObject shapeObject) {
        Element cNvgfxlockElement = graphicData
                .addElement(new QName("cNvGraphicFramePr", context.wpNameSpace));
        Element gfxlockElement = context.addAElement(cNvgfxlockElement,
                "graphicFrameLocks");
        if (shapeObject.getLockRatio() == 0) {
            gfxlockElement.addAttribute("noChangeAspect",
                    "0");
        } else {
            gfxlockElement.addAttribute("noChangeAspect",
                    "1");
        }

        if (shapeObject.getObjectType() == 1001) {
            gfxlockElement.addAttribute("noSelect", "1");
        }
    }

    /**
     * Copies a finished binary file into word/embeddings as oleObjectN.bin and returns its
     * oleObject relationship id, or null for an empty path. N is the current objectCounter, which
     * this method does not advance, so callers increment it first to keep names apart. The source
     * file is deleted after the copy. The bin default content type is added only if it is not yet
     * present.
     */
    private String embedBinary(String objectPath,
            Relationships relationships) {
        String relId = null;
        if (HtmlUtils.isNotEmpty(objectPath)) {
            String folder = context.wordFolder + File.separator
                    + "embeddings";
            BitFlags.ensureDirectory(folder);
            String objectName = "oleObject" + objectCounter + ".bin";
            String objectLoc = folder + File.separator
                    + objectName;
            File oleObj = new File(objectPath);
            // A missing source file is not copied, but the relationship is still created and
            // points at the embeddings name.
            if (oleObj.exists()) {
                HtmlUtils.copyFile(objectPath, objectLoc, false);
            }
            oleObj.delete();
            objectPath = "embeddings/" + objectName;
            relId = relationships
                    .addRelationship("http://schemas.openxmlformats.org/officeDocument/2006/relationships/oleObject",
                            objectPath, null);

            if (!context.contentType.getDefaultExtensions().contains("bin")) {
                context.contentType.addDefault("bin",
                        "application/vnd.openxmlformats-officedocument.oleObject");
            }
        }
        return relId;
    }

    /**
     * 输出 vml 图形(oleObject)节点数据,shapetype 只在第一次输出.
     *
     * @param element     parent element
     * @param shapeObject ShapeObject
     */
    private Element writeVmlObject(Element element, ShapeObject shapeObject) throws IOException, ConvertException {
        // Writes a w:object holding a VML shape and, except for type 35, its OLEObject.
        // objectCounter is incremented first, so the shape name and ShapeID from writeShapeCommon
        // and the ObjectID and file names from writeOleObject all use the new count. The shared
        // shapetype definition, with its stroke, formula list, path and lock children, is emitted
        // only for the first object this writer produces.
        objectCounter++;
        Element objectElement = element.addElement(new QName("object", context.wordNameSpace));

        if (!shape1203) {
            Element shapeType = objectElement.addElement(new QName("shapetype", context.vmlNameSpace));
            shapeType.addAttribute("", "");
            shapeType.addAttribute("coordsize", "");
            shapeType.addAttribute(new QName("preferrelative", context.officeNameSpace), "");
            shapeType.addAttribute("path", "");
            shapeType.addAttribute("filled", "");
            shapeType.addAttribute("stroked", "");

            shapeType.addElement(new QName("stroke", context.vmlNameSpace)).addAttribute("joinstyle", "miter");
            Element shapeTypeformulas = shapeType.addElement(new QName("formulas", context.vmlNameSpace));
            // The formula entries are fixed strings written verbatim in this order. Later entries
            // refer to earlier ones by position (@0, @1 and so on), so reordering or dropping one
            // changes the meaning of the ones after it.
            shapeTypeformulas.addElement(new QName("", context.vmlNameSpace))
                    .addAttribute("", "if lineDrawn pixelLineWidth 0");
            shapeTypeformulas.addElement(new QName("", context.vmlNameSpace)).addAttribute("", "sum @0 1 0");
            shapeTypeformulas.addElement(new QName("", context.vmlNameSpace)).addAttribute("", "sum 0 0 @1");
            shapeTypeformulas.addElement(new QName("", context.vmlNameSpace)).addAttribute("", "prod @2 1 2");
            shapeTypeformulas.addElement(new QName("", context.vmlNameSpace))
                    .addAttribute("", "prod @3 21600 pixelWidth");
            shapeTypeformulas.addElement(new QName("", context.vmlNameSpace))
                    .addAttribute("", "prod @3 21600 pixelHeight");
            shapeTypeformulas.addElement(new QName("", context.vmlNameSpace)).addAttribute("", "sum @0 0 1");
            shapeTypeformulas.addElement(new QName("", context.vmlNameSpace)).addAttribute("", "prod @6 1 2");
            shapeTypeformulas.addElement(new QName("", context.vmlNameSpace))
                    .addAttribute("", "prod @7 21600 pixelWidth");
            shapeTypeformulas.addElement(new QName("", context.vmlNameSpace)).addAttribute("", "sum @8 21600 0");
            shapeTypeformulas.addElement(new QName("", context.vmlNameSpace))
                    .addAttribute("", "prod @7 21600 pixelHeight");
            shapeTypeformulas.addElement(new QName("", context.vmlNameSpace)).addAttribute("", "sum @10 21600 0");

            Element shapeTypePath = shapeType.addElement(new QName("path", context.vmlNameSpace));
            shapeTypePath.addAttribute(new QName("extrusionok", context.officeNameSpace), "");
            shapeTypePath.addAttribute("gradientshapeok", "");
            shapeTypePath.addAttribute(new QName("connecttype", context.officeNameSpace), "rect");

            Element shapeTypeLock = shapeType.addElement(new QName("lock", context.officeNameSpace));
            shapeTypeLock.addAttribute(new QName("", context.vmlNameSpace), "edit");
            shapeTypeLock.addAttribute("aspectratio", "");

            // Set after the definition is complete, so only the first w:object from this writer
            // carries the shapetype.
            shape1203 = true;
        }

        Element shape = objectElement.addElement(new QName("shape", context.vmlNameSpace));
        // For OLE-like shapes, writeShapeCommon builds the name from objectCounter and stores it
        // in shapeId, which writeOleObject reads next.
        writeShapeCommon(shape, shapeObject);
        shape.addAttribute(new QName("", context.officeNameSpace), "");

        // Type 35 objects end with the shape and get no OLEObject element or embedded data.
        if (shapeObject.getObjectType() != 35) {
            writeOleObject(objectElement, shapeObject);
        }
        return objectElement;
    }

    /**
     * Writes o:OLEObject and stores the object's data as a package part. Type 17 objects either
     * copy an Office file straight into embeddings or build a compound storage from their meta
     * file. Tables (13) and type 9 get an OLE storage or a chart package; types at or above 20000
     * embed plugin bytes; media (5, 6) are wrapped in Ole10Native streams. A built storage is
     * saved to a temp file and embedded through embedBinary, whose relationship id becomes the
     * element's r-namespace attribute.
     */
    private void writeOleObject(Element objectElement, ShapeObject shapeObject)
            throws IOException, ConvertException {
        Element childObjectElement = objectElement.addElement(
                new QName("OLEObject", context.officeNameSpace));
        childObjectElement.addAttribute("Type", "Embed");
        // SealObj is used only for convert type 7 seal objects. Every other object is declared as
        // Package.
        childObjectElement.addAttribute("ProgID",
                FcShapeLayout.getConvertType(shapeObject) == 7 && shapeObject.isSeal() ? "SealObj" : "Package");
        childObjectElement.addAttribute("ShapeID", shapeId);
        // Content is chosen only for type 17 objects whose OleObject display type is 0. All other
        // objects are shown as an icon.
        childObjectElement.addAttribute("DrawAspect",
                shapeObject.getObjectType() == 17 && shapeObject.getDataByPointer() != null
                        && ((OleObject) shapeObject.getDataByPointer()).getDisTpye() == 0 ? "Content" : "Icon");
        // Seal objects use their plugin id; all others use a fixed base plus objectCounter, so
        // objectCounter 3 gives _1393063353. createOleStorage and buildChartPackage read this
        // value back as their storage name.
        childObjectElement.addAttribute("ObjectID", "_"
                + Integer.toString(
                FcShapeLayout.getConvertType(shapeObject) == 7
                        && shapeObject.isSeal() ? shapeObject.getPlugID()
                        : 1393063350 + objectCounter));
        // Builder shared by all branches. The type 17 path copies entries into it, and the final
        // save uses it.
        CompoundDocumentWriter builder = new CompoundDocumentWriter();
        // 创建objectPool
        WriterContext objectPoolRoot = builder.createEntry("ObjectPool", 1, null, -1, 0);
        WriterContext objectPool;
        // Type 17 objects with no data return without writing a relationship.
        if (shapeObject.getObjectType() == 17) {
            ShapeEditor data = shapeObject.getDataByPointer();
            if (data == null) {
                return;
            }
            String metaFileName;
            if (data instanceof OleObject) {
                metaFileName = ((OleObject) data).getMetaFile();
            } else {
                metaFileName = null;
            }
            // A meta file that exists and passes BitFlags.checkFile may be an Office package.
            // Files with one of the listed extensions are copied unchanged instead of being
            // wrapped in a storage.
            if (metaFileName != null && new File(metaFileName).exists()
                    && BitFlags.checkFile(new File(metaFileName)) > -1) {
                int temp = metaFileName.lastIndexOf(".");
                String fileType;
                if (temp != -1) {
                    fileType = metaFileName.substring(temp + 1);
                } else {
                    fileType = null;
                }
                if (fileType != null && ("".equalsIgnoreCase(fileType) || "".equalsIgnoreCase(fileType)
                        || "".equalsIgnoreCase(fileType) || "docm".equalsIgnoreCase(fileType)
                        || "dotx".equalsIgnoreCase(fileType) || "dotm".equalsIgnoreCase(fileType)
                        || "".equalsIgnoreCase(fileType) || "".equalsIgnoreCase(fileType))) {
                    // 嵌入的 Office 2007 文档直接作为 package 输出
                    String folder = context.wordFolder + File.separator + "embeddings";
                    // The file is copied as oleObjectN.<ext> and registered as a package
                    // relationship. Its extension gets a matching default content type if it has
                    // none yet, and the method returns here without building a storage.
                    BitFlags.ensureDirectory(folder);
                    String objectName = "oleObject" + objectCounter + "." + fileType;
                    HtmlUtils.copyFile(metaFileName, folder + File.separator + objectName, false);
                    String objectRelationshipId = context.mainRelShip
                            .addRelationship("http://schemas.openxmlformats.org/officeDocument/2006/relationships/package",
                                    "embeddings/" + objectName, null);
                    if (!context.contentType.getDefaultExtensions().contains(fileType)) {
                        if ("".equalsIgnoreCase(fileType)) {
                            context.contentType.addDefault(fileType, "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet");
                        } else if ("".equalsIgnoreCase(fileType)) {
                            context.contentType.addDefault(fileType, "application/vnd.ms-excel.sheet.macroEnabled.12");
                        } else if ("".equalsIgnoreCase(fileType)) {
                            context.contentType.addDefault(fileType, "application/vnd.openxmlformats-officedocument.wordprocessingml.document");
                        } else if ("docm".equalsIgnoreCase(fileType)) {
                            context.contentType.addDefault(fileType, "application/vnd.ms-word.document.macroEnabled.12");
                        } else if ("dotx".equalsIgnoreCase(fileType)) {
                            context.contentType.addDefault(fileType, "application/vnd.openxmlformats-officedocument.wordprocessingml.template");
                        } else if ("dotm".equalsIgnoreCase(fileType)) {
                            context.contentType.addDefault(fileType, "application/vnd.ms-word.template.macroEnabled.12");
                        } else if ("".equalsIgnoreCase(fileType)) {
                            context.contentType.addDefault(fileType, "application/vnd.openxmlformats-officedocument.presentationml.presentation");
                        } else if ("".equalsIgnoreCase(fileType)) {
                            context.contentType.addDefault(fileType, "application/vnd.ms-powerpoint.presentation.macroEnabled.12");
                        }
                    }

                    childObjectElement.addAttribute(new QName("",
                            context.relNameSpace), objectRelationshipId);
                    return;
                }
            }

            // The meta file path, or its FileCompare companion name, becomes the prefix of the
            // storage entry name through createOlePackage.
            String zipkey = metaFileName != null && metaFileName.endsWith("")
                    ? FileCompare.companionName(metaFileName) : metaFileName;
            objectPool = createOlePackage(zipkey);

            if (objectPool == null) {
                return;
            }

            // The storage name has the form <path>._<counter>, so splitting at the last dot
            // recovers the path and the entry name; C:/tmp/a.ole._3 gives the file C:/tmp/a.ole
            // and the name _3. If that file exists and loads as a compound document, its whole
            // tree is copied in, renamed, given type 5 and kept under its original class id.
            String name = objectPool.getData().name;
            int temp = name.lastIndexOf(".");
            if (temp != -1) {
                String saveStr = name.substring(0, temp);
                File oleFile = new File(saveStr);
                String saveStr2 = name.substring(temp + 1);
                if (oleFile.exists()) {
                    CompoundDocumentReader reader = new CompoundDocumentReader();
                    try {
                        reader.load(oleFile, false);
                        WriterContext readerContext = reader.directoryTree;
                        if (readerContext != null) {
                            WriterContext writerContext1 = builder.copyEntry(readerContext, reader, false);
                            DirectoryEntry entry1 = writerContext1.getData();
                            entry1.setName(saveStr2);
                            entry1.setType(5);
                            entry1.setClassId(readerContext.getData().getClassId());
                            objectPool = writerContext1;
                        }
                    } catch (Exception e) {
                    } finally {
                        // A file that fails to load is ignored, which leaves the empty package
                        // entry from createOlePackage. The reader is closed in both cases.
                        reader.close();
                    }
                }
            }
        } else if (shapeObject.getObjectType() != 5
                && shapeObject.getObjectType() != 6) {
            // Non-media objects: tables and type 9 produce storages, types at or above 20000 go
            // through writeEmbeddedPackage, and any other type produces nothing.
            if (shapeObject.getObjectType() == 13) {
                ShapeEditor data = shapeObject.getDataByPointer();
                if (data != null && data instanceof SheetTableView) {
                    // A negative table-chart index means a plain table, which is written as an OLE
                    // storage. Otherwise the table's chart shape is written as a chart package, or
                    // nothing is written if it has no chart shape.
                    if (((SheetTableView) data).getTableChart() < 0) {
                        objectPool = createOleStorage(childObjectElement.attributeValue("ObjectID"), shapeObject);
                    } else {
                        ShapeObject shape = ((EmbedTable) data).getTableChartSolid();
                        if (shape != null) {
                            objectPool = buildChartPackage(childObjectElement.attributeValue("ObjectID"),
                                    (ChartObject) shape.getDataByPointer(), shapeObject);
                        } else {
                            objectPool = null;
                        }
                    }
                } else {
                    objectPool = null;
                }
            } else if (shapeObject.getObjectType() == 9) {
                objectPool = createOleStorage(childObjectElement.attributeValue("ObjectID"), shapeObject);
            } else {
                // Plugin objects write their own relationship id and return, so the storage save
                // below is skipped.
                if (shapeObject.getObjectType() >= 20000) {
                    String loc = writeEmbeddedPackage(shapeObject);
                    if (loc != null && loc.length() > 0) {
                        childObjectElement.addAttribute(new QName("",
                                context.relNameSpace), loc);
                    }
                    return;
                }
                objectPool = null;
            }
        } else {// 声音和视频
            // For media, the wave test looks only at the part after the last path separator,
            // lowercased, so A.WAV counts as wave. writeMediaObject fills the ObjectPool root and
            // returns it, or returns null for unsupported files. The class id set afterwards
            // depends on the wave test.
            Media media = (Media) shapeObject.getDataByPointer();
            String mediaName;
            boolean isWave;
            if (media != null) {
                mediaName = media.getFileName();
                isWave = mediaName.substring(mediaName.lastIndexOf(File.separator) + 1,
                        mediaName.length()).toLowerCase().endsWith(".wav");
            } else {
                isWave = false;
                mediaName = null;
            }
            objectPool = writeMediaObject(objectPoolRoot, mediaName);
            if (objectPool == null) {
                return;
            }
            DirectoryEntry entry = objectPool.getData();
            if (isWave) {
                entry.setClassId(ScaleFactors.WAVE_CLASS_ID);
            } else {
                entry.setClassId(BorderTypes.MEDIA_CLASS_ID);
            }
        }
        // Nothing was built, so no embeddings part and no relationship attribute are written.
        if (objectPool == null) {
            return;
        }
        // The storage is saved to a temp file; embedBinary copies that file into embeddings and
        // then deletes it.
        File objectFile = BitFlags.createTempFile(BitFlags.getTempFolder(), "objectPool");
        builder.save(objectPool, objectFile, MainControl.isWeb, MainControl.isbyteArrayMode());
        String object = embedBinary(objectFile.getPath(), context.mainRelShip);
        if (HtmlUtils.isNotEmpty(object)) {
            childObjectElement.addAttribute(new QName("",
                    context.relNameSpace), object);
        }
    }

    /**
     * 写入链接的文字框
     *
     * @param object
     * @param parent
     */
    private void writeLinkedTextbox(ShapeObject object, Element parent) {
        // Walks back through getPreSolidInLink to the first box of a linked chain, counting the
        // steps in linkSequence. At the head it looks up or allocates that box's id in txbxIds. If
        // at least one step was taken, it writes linkedTxbx with the head id and the step count,
        // so the third box of a chain gets seq 2. Callers must reset linkSequence to 0 and create
        // txbxIds first, as writeTextContent does.
        ShapeObject preObject = object.getPreSolidInLink();
        if (preObject != null) {
            linkSequence++;
            writeLinkedTextbox(preObject, parent);
        } else {
            int id;
            if (!txbxIds.containsKey(object)) {
                id = helper.nextId();
                txbxIds.put(object, id);
            } else {
                id = txbxIds.get(object).intValue();
            }
            if (linkSequence != 0) {
                Element linkElement = parent.addElement(new QName("linkedTxbx", context.wpsNameSpace));
                linkElement.addAttribute("", Integer.toString(id));
                linkElement.addAttribute("seq", Integer.toString(linkSequence));
            }
        }
    }

    /**
     * Writes one shape of a chart's user-shape drawing as a cdr anchor. Coordinates are fractions
     * of the chart area after a 5-unit margin on each side, so with editWidth 210 and x 55 the
     * start is (55 - 5) / 200 = 0.25. Connectors use their own start and end points and clamp only
     * negative starts to 0; other shapes also cap every fraction at 1. Shapes rotated 45–135 or
     * 225–315 degrees first have their box swapped through rotateBounds.
     */
    private void writeChartShape(Element element, ShapeObject shapeObject,
                                 float editWidth, float editHeight) {
        boolean connect = ShapeHelper.isChartShapeType(shapeObject.getShapeType(), false);
        float startX;
        float startY;
        float endX;
        float endY;
        if (connect) {
            Connector connector = (Connector) shapeObject.getShapeByPointer();
            connector.initWriteMSData(shapeObject);
            com.android.java.awt.geom.Point2D.Float startPoint = connector.getMStartPoint();
            com.android.java.awt.geom.Point2D.Float endPoint = connector.getMEndPoint();
            float x = startPoint.x;
            float y = startPoint.y;
            float x2 = endPoint.x;
            float y2 = endPoint.y;
            int rotation = connector.getMRotation();
            // 指向左上或右下的方向的时候，要根据角度进行反转
            if ((rotation < 135 & rotation >= 45) || (rotation < 315 & rotation >= 225)) {
                float[] points = FcShapeLayout.rotateBounds(x, y, x2, y2);
                x = points[0];
                y = points[1];
                x2 = points[2];
                y2 = points[3];
            }
            float left = x - 5.0F;
            float top = y - 5.0F;
            float w = editWidth - 10.0F;
            startX = (left < 0.0F ? 0.0F : left) / w;
            float h = editHeight - 10.0F;
            startY = (!(top < 0.0F) ? top : 0.0F) / h;
            endX = (x2 - 5.0F) / w;
            endY = (y2 - 5.0F) / h;
        } else {
            float x = shapeObject.getX();
            float y = shapeObject.getY();
            float x2 = shapeObject.getX2();
            float y2 = shapeObject.getY2();
            float rotateAngle = shapeObject.getRotateAngle();
            if ((rotateAngle >= 45.0F & rotateAngle < 135.0F) || (rotateAngle < 315.0F & rotateAngle >= 225.0F)) {
                float[] points = FcShapeLayout.rotateBounds(x, y, x2, y2);
                x = points[0];
                y = points[1];
                x2 = points[2];
                y2 = points[3];
            }
            float left = x - 5.0F;
            float top = y - 5.0F;
            float right = x2 - 5.0F;
            float bottom = y2 - 5.0F;
            float w = editWidth - 10.0F;
            float value = (left < 0.0F ? 0.0F : left) / w;
            startX = value > 1.0F ? 1.0F : value;
            float h = editHeight - 10.0F;
            startY = (!(top < 0.0F) ? top : 0.0F) / h;
            if (startY > 1.0F) {
                startY = 1.0F;
            }
            value = right / w;
            endX = value > 1.0F ? 1.0F : value;
            endY = bottom / h;
            if (endY > 1.0F) {
                endY = 1.0F;
            }
        }
        // Cell position 1 selects an absolute anchor: a from point plus an extent in EMU. Any
        // other value gets a relative anchor with from and to fractions.
        boolean absolute = shapeObject.getCellPosition() == 1;
        Element child = element.addElement(absolute ? new QName("absSizeAnchor", context.cdrNameSpace) :
                new QName("relSizeAnchor", context.cdrNameSpace));
        Element from = child.addElement(new QName("from", context.cdrNameSpace));
        from.addElement(new QName("", context.cdrNameSpace)).addText(Float.toString(startX));
        from.addElement(new QName("", context.cdrNameSpace)).addText(Float.toString(startY));
        if (absolute) {// 绝对尺寸
            float shapeWidth = shapeObject.getWidth();
            float shapeHeight = shapeObject.getHeight();
            float b = Units.UNITS_PER_POINT;
            Element ext = child.addElement(new QName("", context.cdrNameSpace));
            // Size in EMU: internal units are divided by UNITS_PER_POINT and multiplied by 12700
            // per point, so 2 points become 25400.
            ext.addAttribute("", Integer.toString((int) (shapeWidth * 12700.0F / b)));
            ext.addAttribute("", Integer.toString((int) (shapeHeight * 12700.0F / b)));
        } else {// 相对尺寸
            Element to = child.addElement(new QName("", context.cdrNameSpace));
            to.addElement(new QName("", context.cdrNameSpace)).addText(Float.toString(endX));
            to.addElement(new QName("", context.cdrNameSpace)).addText(Float.toString(endY));
        }
        int objectType = shapeObject.getObjectType();
        // A new ShapeStyleWriter is given this writer's helper, so the ids it allocates continue
        // the same sequence.
        ShapeStyleWriter styleWriter = new ShapeStyleWriter(28, context);
        styleWriter.helper = helper;
        // Groups are written child by child through writeCompositeChildren, between two
        // flipIfComposite calls. Single shapes go straight to writeShape.
        if (objectType == 22) {
            FcShapeLayout.flipIfComposite(shapeObject, true);
            writeCompositeChildren((CompositeObject) shapeObject, child, styleWriter);
            FcShapeLayout.flipIfComposite(shapeObject, true);
        } else {
            styleWriter.writeShape(shapeObject, child, false, true);
        }
    }

    /**
     * Writes the VML rotation style from the connector's own rotation or from the shape's angle,
     * truncated to three decimals: 12.34567 becomes (int) 12345.67 / 1000 = 12.345. A zero
     * rotation is left out.
     */
    private void writeRotation(boolean connectShape, DefaultIValue pProperty, ShapeObject shapeObject) {
        BaseShape shape = shapeObject.getShapeByPointer();
        float rotation;
        if (connectShape) {
            rotation = ((Connector) shape).getMRotation();
        } else {
            rotation = shapeObject.getRotateAngle();
        }

        if (rotation != 0.0F) {
            pProperty.addAttribute("rotation", Float.toString((int) (rotation * 1000.0F) / 1000.0F));
        }
    }

    /**
     * 写签章插件对象的部件。
     *
     * @param shapeObject
     */
    private String writeEmbeddedPackage(ShapeObject shapeObject) {
        // For seal shapes backed by a PluginObject, writes the plugin's bytes to a temp file and
        // embeds that file with embedBinary, returning the relationship id. Non-seal shapes, other
        // kinds of data and any exception all yield null, and then writeOleObject writes no
        // relationship attribute.
        try {
            if (shapeObject.isSeal()) {
                ShapeEditor shape = shapeObject.getDataByPointer();
                if (shape != null && shape instanceof PluginObject) {
                    byte[] buf = ((PluginObject) shape).getData();
                    File objectFile = BitFlags.createTempFile(BitFlags.getTempFolder(), "object");
                    FileOutputStream fos = new FileOutputStream(objectFile);
                    fos.write(buf);
                    fos.close();
                    return embedBinary(objectFile.getPath(), context.mainRelShip);
                }
            }
        } catch (Exception e) {
        }
        return null;
    }

    /**
     * Writes a shape's adjust values as one comma-separated attribute. Connectors convert their
     * morph points into the 0–21600 range of the box between start and end point. Arcs (type 19)
     * write their angles, coordsize and path directly and return. WordArt (object type 2) uses the
     * shape's adj array, and other shapes take the values cached in helper.adjustCache under their
     * object id. No attribute is written when there are no values.
     */
    private void writeShapePath(Element shapeElement, ShapeObject shapeObject) {
        int shapeType = shapeObject.getShapeType();
        String shapePath;
        if (ShapeHelper.isChartShapeType(shapeType, false)) {
            StringBuffer sb = new StringBuffer();
            Connector connector = (Connector) shapeObject.getShapeByPointer();
            int pctType = connector.getType();
            com.android.java.awt.geom.Point2D.Float[] points = connector.getMMorphPoint();
            if (points != null && points.length > 0) {
                com.android.java.awt.geom.Point2D.Float startPoint = connector.getMStartPoint();
                com.android.java.awt.geom.Point2D.Float endPoint = connector.getMEndPoint();

                // 最小的差值
                float minDist = Units.UNITS_PER_POINT * 0.05F;
                // The end point is kept at least 0.05 points past the start on each axis, so maxX
                // and maxY below are always positive.
                float endPointX = endPoint.x;
                float startPointX = startPoint.x;
                if (endPointX - startPointX < minDist) {
                    endPoint.setLocation(startPointX + minDist, endPoint.y);
                }
                float endPointY = endPoint.y;
                float startPointY = startPoint.y;
                if (endPointY - startPointY < minDist) {
                    endPoint.setLocation(endPoint.x, startPointY + minDist);
                }
                float originX = startPoint.x;
                float maxX = endPoint.x - originX;
                float maxY = endPoint.y - startPoint.y;

                // Connector types 34/38 take one adjust value, 35/39 two and 36/40 three,
                // alternating x and y fractions of the box. With start x 0, end x 100 and a first
                // morph point at x 25, the first value is 25 × 21600 / 100 = 5400.
                switch (pctType) {
                    case 34:
                    case 38:
                        sb.append((int) ((points[0].x - originX) * 21600.0F / maxX));
                        break;
                    case 35:
                    case 39:
                        sb.append((int) ((points[0].x - originX) * 21600.0F / maxX));
                        sb.append(',');
                        sb.append((int) ((points[1].y - startPoint.y) * 21600.0F / maxY));
                        break;
                    case 36:
                    case 40:
                        sb.append((int) ((points[0].x - originX) * 21600.0F / maxX));
                        sb.append(',');
                        sb.append((int) ((points[1].y - startPoint.y) * 21600.0F / maxY));
                        sb.append(',');
                        sb.append((int) ((points[2].x - startPoint.x) * 21600.0F / maxX));
                        break;
                    default:
                        break;
                }
            }
            // Other connector types, or a connector with no morph points, produce no attribute.
            if (sb.length() <= 0) {
                return;
            }
            shapePath = sb.toString();
        } else {
            // For ungrouped arcs, flip is called with the shape's flip flags once before the morph
            // points are read and once after. All values are scaled by 21600 over the half axes,
            // so mx and my map one half axis onto 21600.
            if (shapeType == 19) {// 弧
                Arc shape = (Arc) shapeObject.getShapeByPointer();
                if (shapeObject.getGroup() == null) {
                    shape.flip(shapeObject.isHorizontalFlip(), shapeObject.isVerticalFlip());
                }

                float elleX = shapeObject.getX();
                float ellY = shapeObject.getY();
                float ellW = shape.getLong() / 2.0F;
                float ellH = shape.getShort() / 2.0F;
                float ellCX = shape.getOvalCenterX();
                float ellCY = shape.getOvalCenterY();
                float l = ellCX - ellW;
                float t = ellCY - ellH;
                float r = ellCX + ellW;
                float b = ellCY + ellH;

                com.android.java.awt.geom.Point2D[] points = shape.getMorphPoint();
                float startX = (float) points[0].getX();
                float startY = (float) points[0].getY();
                float endX = (float) points[1].getX();
                float endY = (float) points[1].getY();

                float mx = 21600.0F / ellW;
                float my = 21600.0F / ellH;
                float originalx = (ellCX - elleX) * mx;
                float originaly = (ellCY - ellY) * my;

                // recodes 0–3 hold the ellipse box and 4–7 the arc's start and end points, all
                // relative to the shape origin. 8–15 repeat them for the second arc pass of the
                // path; 16–17 are the centre and 18–19 the coordsize taken from the shape size.
                int[] recodes = new int[20];
                recodes[0] = (int) ((l - elleX) * mx);
                recodes[1] = (int) ((t - ellY) * my);
                recodes[2] = (int) ((r - elleX) * mx);
                recodes[3] = (int) ((b - ellY) * my);
                recodes[4] = (int) ((startX - elleX) * mx);
                recodes[5] = (int) ((startY - ellY) * my);
                recodes[6] = (int) ((endX - elleX) * mx);
                recodes[7] = (int) ((endY - ellY) * my);
                recodes[8] = recodes[0];
                recodes[9] = recodes[1];
                recodes[10] = recodes[2];
                recodes[11] = recodes[3];
                recodes[12] = recodes[4];
                recodes[13] = recodes[5];
                recodes[14] = recodes[6];
                recodes[15] = recodes[7];
                recodes[16] = (int) originalx;
                recodes[17] = (int) originaly;
                recodes[18] = (int) (shapeObject.getWidth() * mx);
                recodes[19] = (int) (shapeObject.getHeight() * my);
                if (shapeObject.getGroup() == null) {
                    shape.flip(shapeObject.isHorizontalFlip(), shapeObject.isVerticalFlip());
                }

                // 获得开始角度和结束角度
                double incA = shape.getStartAngle() - 360.0;
                // Both angles are shifted down by 360, reduced below 360 and made positive, then
                // the whole degrees are multiplied by 65536. A start angle of 90 gives -270, then
                // 270, then 17694720.
                double excA = shape.getEndAngle() - 360.0;
                while (incA > 360.0) {
                    incA -= 360.0;
                }
                if (incA < 0.0) {
                    incA = -incA;
                }
                while (excA > 360.0) {
                    excA -= 360.0;
                }
                int startAngle = (int) incA * 65536;
                int endAngle = (int) (excA < 0.0 ? -excA : excA) * 65536;

                shapeElement.addAttribute("",
                        new StringBuffer().append(startAngle).append(',').append(endAngle).append(',')
                                .append(recodes[16]).append(',').append(recodes[17]).toString());
                StringBuffer shapeGeo = new StringBuffer();
                shapeElement.addAttribute("coordsize",
                        new StringBuffer().append(recodes[18]).append(',').append(recodes[19]).toString());
                // The path writes the same arc box and end points twice, with different commands
                // between the two passes, and then a line to the centre, so both arc passes use
                // identical coordinates.
                shapeElement.addAttribute("path", shapeGeo.append("").append(recodes[0])
                        .append(',').append(recodes[1]).append(',').append(recodes[2])
                        .append(',').append(recodes[3]).append(',').append(recodes[4])
                        .append(',').append(recodes[5]).append(',').append(recodes[6])
                        .append(',').append(recodes[7]).append("nfewr").append(recodes[0])
                        .append(',').append(recodes[1]).append(',').append(recodes[2])
                        .append(',').append(recodes[3]).append(',').append(recodes[4])
                        .append(',').append(recodes[5]).append(',').append(recodes[6])
                        .append(',').append(recodes[7]).append('l').append(recodes[16])
                        .append(',').append(recodes[17]).append("").toString());
                return;
            }
            int i = 0;
            // Shapes other than WordArt read their adjust values from helper.adjustCache by object
            // id. A missing cache or a missing entry writes nothing.
            if (shapeObject.getObjectType() != 2) {
                HashMap table = helper.adjustCache;
                if (table != null) {
                    int[] nodeType = (int[]) table.get(shapeObject.getObjectID());
                    StringBuffer sb = new StringBuffer();
                    if (nodeType != null) {
                        int len = nodeType.length;
                        while (i < len) {
                            sb.append(nodeType[i]);
                            if (++i != len) {
                                sb.append(',');
                            }
                        }
                        shapeElement.addAttribute("", sb.toString());
                        return;
                    }
                }
                return;
            }
            // WordArt uses the adjust array of its own shape, joined with commas, so {10800, 5400}
            // becomes 10800,5400.
            int[] adjustment = shapeObject.getShapeByPointer().getAdj();
            if (adjustment == null) {
                return;
            }
            StringBuffer sb = new StringBuffer();
            int len = adjustment.length;
            while (i < len) {
                sb.append(adjustment[i]);
                if (++i != len) {
                    sb.append(',');
                }
            }
            shapePath = sb.toString();
        }
        shapeElement.addAttribute("", shapePath);
    }

    /**
     * Writes the anchor attributes. Wrap distances are converted to EMU, so 9 points give 114300;
     * top and bottom are clamped at 0, while left and right keep negative values. Floating shapes
     * also get simplePos, relativeHeight, behindDoc, locked, layoutInCell, hidden and
     * allowOverlap.
     */
    private void writePositionAttrs(Element anchor, ShapeObject shapeObject) {
        float b = Units.UNITS_PER_POINT;
        int distT = (int) (shapeObject.getLevelUp(false) * 12700.0F / b);
        int distB = (int) (shapeObject.getLevelDown(false) * 12700.0F / b);
        int distL = (int) (shapeObject.getLevelLeft(false) * 12700.0F / b);
        int distR = (int) (shapeObject.getLevelRight(false) * 12700.0F / b);
        anchor.addAttribute("distT", Integer.toString(distT < 0 ? 0 : distT));
        anchor.addAttribute("distB", Integer.toString(distB < 0 ? 0 : distB));
        anchor.addAttribute("distL", Integer.toString(distL));
        anchor.addAttribute("distR", Integer.toString(distR));
        if (!inline) {
            anchor.addAttribute("simplePos", "0");
            byte layout = shapeObject.getLayoutType();
            //所属图层。在浮动图形中表示浮动图形相对于文字的上下位置关系
            String relativeHeight = null;
            // Layout 5 maps to relativeHeight 3 and layout 4 to 2. Other layouts start with no
            // value.
            if (layout == 5) {
                relativeHeight = "3";
            } else if (layout == 4) {
                relativeHeight = "2";
            }
            DoorsSheet sheet = shapeObject.getCellObjectSheet();
            // Shapes placed in a sheet look up their column number in the sheet's column list. A
            // match at index i overrides relativeHeight with i + 2 for layout 4 and with i +
            // column + 5 otherwise, so a column count of 3, i of 1 and layout 5 give 9. Only the
            // first entries up to the stored count are searched.
            if (sheet != null) {
                int[] columns = (int[]) ElementUtil.getObject(sheet, 77, 1);
                Integer tem = (Integer) ElementUtil.getObject(sheet, 78, 1);
                int column = tem != null ? tem : 0;
                if (columns != null) {
                    int odd = shapeObject.getColumnNumber();
                    for (int i = 0; i < column; i++) {
                        if (columns[i] == odd) {
                            relativeHeight = String.valueOf(layout != 4 ? i + column + 5 : i + 2);
                            break;
                        }
                    }
                }
            }
            if (HtmlUtils.isNotEmpty(relativeHeight)) {
                anchor.addAttribute("relativeHeight", relativeHeight);
            }

            byte layoutType = shapeObject.getLayoutType();
            // Layout types other than 0, 1, 2 and 5 are placed behind the text.
            if (layoutType != 0 && layoutType != 1 && layoutType != 2 && layoutType != 5) {
                anchor.addAttribute("behindDoc", "1");
            } else {
                anchor.addAttribute("behindDoc", "0");
            }
            anchor.addAttribute("locked", shapeObject.isAnchorLock() ? "1" : "0");
            //用于表示当文字移动时，浮动图形是否在表格单元内也移动
            anchor.addAttribute("layoutInCell", shapeObject.isTableLayout() ? "1" : "0");
            anchor.addAttribute("hidden", shapeObject.getHide() == 0 ? "0" : "1");
            //表示是否允许两个浮动对象在页面上覆盖
            anchor.addAttribute("allowOverlap", shapeObject.isAllowOverlap() ? "1" : "0");
        }
    }

    /**
     * Fills a:graphic/a:graphicData according to the object type. Charts (3, 14) reference a chart
     * part, ink (1001) a content part, and groups (22) and SmartArt a wpg group. Picture-like
     * shapes get pic:pic and all other shapes a wps shape. Vector shapes (placeType -1) other than
     * ink have their text box and transform appended after the properties.
     */
    private void writeGraphicData(Element anchor, ShapeObject shapeObject) {
        Element graphic = context.addAElement(anchor, "graphic");
        Element graphicData = context.addAElement(graphic, "graphicData");
        byte placeType = helper.getPlaceType(shapeObject);
        int objectType = shapeObject.getObjectType();
        Element shapeElement;
        if (objectType != 3 && objectType != 14) {
            if (objectType != 1001) {
                if (objectType != 22 && !shapeObject.isSmartArt()) {
                    // Picture-like shapes need an image relationship. When none resolves, a wps
                    // placeholder of the same size with no fill is written instead, and the method
                    // returns.
                    if (placeType != -1) {
                        String relId = helper.resolveImageRel(shapeObject, null, context.mainRelShip);
                        if (!HtmlUtils.isNotEmpty(relId)) {
                            graphicData.addAttribute("uri",
                                    "http://schemas.microsoft.com/office/word/2010/wordprocessingShape");
                            Element wsp = graphicData.addElement(new QName("", context.wpsNameSpace));
                            Element spLocks = addWpsElement(wsp, "")
                                    .addElement(new QName("spLocks", context.appNameSpace));
                            spLocks.addAttribute("noChangeAspect", "1");
                            spLocks.addAttribute("noChangeArrowheads", "1");
                            Element spPr = addWpsElement(wsp, "");
                            spPr.addAttribute("bwMode", "auto");
                            Element xfrm = spPr.addElement(new QName("", context.appNameSpace));
                            Element off = context.addAElement(xfrm, "off");
                            off.addAttribute("", "0");
                            off.addAttribute("", "0");
                            // Width and height become EMU as elsewhere, size × 12700 /
                            // UNITS_PER_POINT; for the width the calculation is split into two
                            // steps.
                            float width = shapeObject.getWidth() * 12700.0F;
                            float b = Units.UNITS_PER_POINT;
                            int cy = (int) (shapeObject.getHeight() * 12700.0F / b);
                            Element ext = xfrm.addElement(new QName("", context.appNameSpace));
                            ext.addAttribute("", Integer.toString((int) (width / b)));
                            ext.addAttribute("", Integer.toString(cy));
                            Element prstGeom = spPr.addElement(new QName("", context.appNameSpace));
                            prstGeom.addAttribute("prst", BorderTypes.PRESET_SHAPES[1]);
                            prstGeom.addElement(new QName("", context.appNameSpace));
                            spPr.addElement(new QName("noFill", context.appNameSpace));
                            spPr.addElement(new QName("", context.appNameSpace))
                                    .addElement(new QName("noFill", context.appNameSpace));
                            wsp.addElement(new QName("bodyPr", context.wpsNameSpace));
                            return;
                        }
                        graphicData.addAttribute("uri", "http://schemas.openxmlformats.org/drawingml/2006/picture");
                        shapeElement = addPicElement(graphicData, "");
                        Element nvPicPr = addPicElement(shapeElement, "");
                        Element cNvPr = addPicElement(nvPicPr, "");
                        // The id comes from helper.nextId, and the name is the shape name plus
                        // that id, for example Picture 7.
                        int id = helper.nextId();
                        cNvPr.addAttribute("", Integer.toString(id));
                        cNvPr.addAttribute("name", shapeObject.getName().concat(" ").concat(Integer.toString(id)));
                        addPicElement(nvPicPr, "");
                        helper.writePicFill(shapeElement, shapeObject, relId);
                    } else {
                        graphicData.addAttribute("uri",
                                "http://schemas.microsoft.com/office/word/2010/wordprocessingShape");
                        shapeElement = graphicData.addElement(new QName("", context.wpsNameSpace));
                        addWpsElement(shapeElement, "");
                    }
                    // The boolean tells writeShapeProperties whether the shape is a picture.
                    helper.writeShapeProperties(shapeElement, shapeObject, placeType != -1);
                } else {
                    graphicData.addAttribute("uri", "http://schemas.microsoft.com/office/word/2010/wordprocessingGroup");
                    shapeElement = graphicData.addElement(new QName("", context.wpgNameSpace));
                    writeGroup(helper, shapeElement, shapeObject);
                }
            } else {// 墨迹
                graphicData.addAttribute("uri", "http://schemas.microsoft.com/office/word/2010/wordprocessingInk");
                // Ink: writeInkPart writes the InkML part and its relationship id is attached. The
                // transform carries only an offset of 0,0 and the size in EMU.
                Namespace inkNamespace = OfficeNamespaces.WORD_INK;
                Element contentPart = graphicData.addElement(new QName("contentPart", inkNamespace));
                contentPart.addAttribute("bwMode", "auto");
                String relId = writeInkPart(shapeObject);
                if (relId != null) {
                    contentPart.addAttribute(new QName("", OfficeNamespaces.RELATIONSHIPS), relId);
                }
                contentPart.addElement(new QName("nvContentPartPr", inkNamespace))
                        .addElement(new QName("cNvContentPartPr", inkNamespace));
                Element xfrm = contentPart.addElement(new QName("", inkNamespace));
                Namespace drawingNamespace = OfficeNamespaces.DRAWINGML;
                Element off = xfrm.addElement(new QName("off", drawingNamespace));
                Element ext = xfrm.addElement(new QName("", drawingNamespace));
                off.addAttribute("", "0");
                off.addAttribute("", "0");
                float width = shapeObject.getWidth() * 12700.0F;
                float b = Units.UNITS_PER_POINT;
                int cy = (int) (shapeObject.getHeight() * 12700.0F / b);
                ext.addAttribute("", Integer.toString((int) (width / b)));
                ext.addAttribute("", Integer.toString(cy));
                shapeElement = null;
            }
        } else {// 图表
            // Linked charts (type 14) write the part of their link source, using the source's
            // sheet. Other charts use the cell sheet, or the ApplicationChart's own sheet when the
            // data is one. The part is placed under charts/, and no r-namespace attribute is added
            // if no relationship was made.
            graphicData.addAttribute("uri", "http://schemas.openxmlformats.org/drawingml/2006/chart");
            Element chart = graphicData.addElement(new QName("chart",
                    new Namespace("", "http://schemas.openxmlformats.org/drawingml/2006/chart")));
            chart.addAttribute(new QName("",
                            new Namespace("", "http://schemas.openxmlformats.org/drawingml/2006/chart")),
                    "http://schemas.openxmlformats.org/drawingml/2006/chart");
            String relId;
            if (objectType == 14) {
                ChartObject linkSource = ApplicationUtil.getLinkSource(shapeObject);
                if (linkSource != null) {
                    ShapeObject solidObject = (ShapeObject) linkSource.getSolidObject();
                    if (solidObject != null) {
                        ChartPartWriter chartWriter = new ChartPartWriter(linkSource.getISheet(), context);
                        chartWriter.write(solidObject, 0);
                        String chartName = chartWriter.getFileName();
                        relId = context.mainRelShip.addRelationship(
                                "http://schemas.openxmlformats.org/officeDocument/2006/relationships/chart",
                                "charts/".concat(chartName), null);
                    } else {
                        relId = null;
                    }
                } else {
                    relId = null;
                }
            } else {
                ApplicationChart chartData;
                if (shapeObject.getDataByPointer() instanceof ApplicationChart) {
                    chartData = (ApplicationChart) shapeObject.getDataByPointer();
                } else {
                    chartData = null;
                }
                // This first writer is replaced when chart data is present, so only one of the two
                // writers produces the part.
                ChartPartWriter chartWriter = new ChartPartWriter(shapeObject.getCellObjectSheet(), context);
                if (chartData != null) {
                    chartWriter = new ChartPartWriter(chartData.getISheet(), context);
                }
                chartWriter.write(shapeObject, 0);
                String chartName = chartWriter.getFileName();
                relId = context.mainRelShip.addRelationship(
                        "http://schemas.openxmlformats.org/officeDocument/2006/relationships/chart",
                        "charts/".concat(chartName), null);
            }
            if (relId != null) {
                chart.addAttribute(new QName("", context.relNameSpace), relId);
            }
            shapeElement = null;
        }
        if (placeType == -1 && shapeObject.getObjectType() != 1001) {
            writeTextContent(shapeElement, shapeObject);
            helper.writeXfrm(shapeElement, shapeObject);
        }
    }

    /**
     * Writes VML href and title from a hyperlink. In-document links (index 1) become #bookmark,
     * using _Top when there is no name and the WP type is 0. Types 0 and 2, and a missing
     * bookmark, yield no href; other types become a single space. Mail links get mailto: unless
     * they already start with it, and this test is case-sensitive. Other indices use the absolute
     * address, and the escaped title is written only together with an href.
     */
    private void writeHyperlinkAttrs(Element shape, HyperLink link) {
        String hyperlinkAddress = link.getHyperlinkAddress();
        if (!HtmlUtils.isNotEmpty(hyperlinkAddress)) {
            return;
        }
        int linkKind = link.getHyperlinkIndex();
        String tipText = link.getTipText();
        String tip = null;
        if (linkKind == 1) { // 定位
            int type = link.getHyperlinkType();
            if (type == 1) {
                String bookmarkName = link.getWPBookmartName();
                if (bookmarkName == null && link.getWPType() == 0) {
                    bookmarkName = "_Top";
                }
                hyperlinkAddress = HtmlUtils.isNotEmpty(bookmarkName) ? "#" + bookmarkName : null;
            } else if (type != 0 && type != 2) {
                hyperlinkAddress = " ";
            } else {
                hyperlinkAddress = null;
            }
        } else if (linkKind == 3) { //邮箱
            if (!hyperlinkAddress.startsWith("mailto:")) {
                hyperlinkAddress = "mailto:".concat(hyperlinkAddress);
            }
        } else {
            hyperlinkAddress = link.getAbsoluteAddress();
        }

        if (tipText != null && tipText.length() > 0) {
            StringBuffer stringBuffer = new StringBuffer();
            int length = tipText.length();
            for (int i = 0; i < length; i++) {
                char ch = tipText.charAt(i);
                if (ch == '“' || ch == '”' || ch == '"' || ch == '\\') {
                    stringBuffer.append('\\');
                }
                stringBuffer.append(ch);
            }
            tip = stringBuffer.toString();
        }
        if (HtmlUtils.isNotEmpty(hyperlinkAddress)) {
            shape.addAttribute("href", hyperlinkAddress);
            if (HtmlUtils.isNotEmpty(tip)) {
                shape.addAttribute("title", tip);
            }
        }
    }

    /**
     * 获得shape or Line style属性(VML).
     *
     * @param shapeObject ShapeObject
     */
    private void writeShapeStyle(Element shape, ShapeObject shapeObject) {
        // Builds the VML CSS style attribute in a DefaultIValue and adds it only if some property
        // was set. The order is position, box (not for v:line, which uses from/to instead),
        // rotation, flip, anchor layout for top-level shapes, alternative text, path, wrap style
        // for text shapes and visibility. writeVmlExtras then adds the child elements after the
        // style.
        DefaultIValue pProperty = new DefaultIValue();
        pProperty.setCSS(true);
        // 关闭换行
        pProperty.setAddLineBreak(false);

        // Layout 6 is inline and gets no absolute position.
        if (shapeObject.getLayoutType() != 6) {
            pProperty.addAttribute("position", "absolute");
        }

        boolean composite = shapeObject.getObjectType() == 22 || shapeObject.getObjectType() == 21;
        // Shapes inside a group use group coordinates instead of points in writeVmlPosition, and
        // they skip the anchor layout and wrap output.
        boolean container = shapeObject.getParentObject() != null;

        if (!"line".equalsIgnoreCase(shape.getName())) {
            writeVmlPosition(container, pProperty, composite, shape, shapeObject);
        }

        int shapeType = shapeObject.getShapeType();
        boolean connect = ShapeHelper.isChartShapeType(shapeType, false);

        writeRotation(connect, pProperty, shapeObject);
        writeFlip(connect, pProperty, shapeType, shapeObject);

        if (!container) {
            VmlShapeWriter.writeAnchorLayout(shapeObject, pProperty, shape);
        }
        if (shapeObject.getAlternativeText() != null) {
            shape.addAttribute("", shapeObject.getAlternativeText());
        }

        if (!"line".equalsIgnoreCase(shape.getName())) {
            VmlShapeWriter.writeShapePath(shape, shapeObject, null);
        }

        ShapeEditor data = shapeObject.getDataByPointer();
        // Content type 7 marks text data. The wrap style is square when the text attributes enable
        // word wrap, and none otherwise.
        if (data != null && data.getContentType() == 7) {
            int textAttRow = shapeObject.getTextAttRow();
            int textAttLib = shapeObject.getTextAttLib();
            pProperty.addAttribute("mso-wrap-style",
                    TextAttrUtil.isWordWrap(shapeObject.getShareAttLib(), textAttRow, textAttLib) ? "square" : "none");
        }
        if (shapeObject.getHide() == 1) {
            pProperty.addAttribute("visibility", "hidden");
        }
        if (pProperty.size() > 0) {
            shape.add(new CompoundAttribute("style", pProperty));
        }

        writeVmlExtras(shape, container, shapeObject);
    }

    /**
     * 输出 shape 图形的形状和线条等处理
     *
     * @param shapeElement 要处理的v:shape节点
     * @param shapeObject  ShapeObject对象
     */
    private void writeShapeDetails(Element shapeElement, ShapeObject shapeObject) {
        // Writes the VML geometry and appearance of a shape in this order: from/to for lines
        // (shape type 20), fill, stroke and adjust values. Freeform shapes (object 1, shape 100)
        // then add their stored path, plus a coordsize only when both coordinate sizes are
        // positive. Hyperlink attributes come last.
        if (shapeObject.getShapeType() == 20) {
            writeShapeBounds(shapeElement, shapeObject);
        }
        writeFill(shapeElement, shapeObject);
        writeStroke(shapeElement, shapeObject);
        writeShapePath(shapeElement, shapeObject);
        if (shapeObject.getObjectType() == 1 && shapeObject.getShapeType() == 100) {
            BaseShape pointData = shapeObject.getShapeByPointer();
            String path = pointData.getPath();
            if (path != null && path.length() > 0) {
                shapeElement.addAttribute("path", path);
            }

            float scrw = pointData.getCoordWidth();
            float scrh = pointData.getCoordHeight();
            if (scrw > 0.0F && scrh > 0.0F) {
                shapeElement.addAttribute("coordsize", scrw + "," + scrh);
            }
        }

        if (shapeObject.getHyperLinkByPointer() != null) {
            writeHyperlinkAttrs(shapeElement, (HyperLink) shapeObject.getHyperLinkByPointer());
        }
    }

    /**
     * 获取<wp:extent>元素的各属性值，Extent用来指定图片对象的尺寸，<wp:effectExtent>表示边界大小。
     */
    private void writeAnchorGeometry(Element anchor, ShapeObject shapeObject) {
        // Writes the positioning and size children. Floating shapes get simplePos 0,0 and
        // positionH/positionV. relativeFrom comes from a table entry for values 0–3, with index 2
        // used otherwise. An align keyword is used for types 0–4 and an EMU offset for anything
        // else, so an x of 72 points gives 914400. Every shape gets extent and effectExtent.
        String left = "0";
        if (!inline) {
            Element simplePos = anchor.addElement(new QName("simplePos", context.wpNameSpace));
            simplePos.addAttribute("", "0");
            simplePos.addAttribute("", "0");

            Element hPos = anchor.addElement(new QName("positionH", context.wpNameSpace));
            byte relativeTo = shapeObject.getHorAlignTo();
            hPos.addAttribute("relativeFrom", relativeTo >= 0 && relativeTo <= 3
                    ? BorderTypes.H_RELATIVE_FROM[relativeTo] : BorderTypes.H_RELATIVE_FROM[2]);
            Element item;
            String s;
            byte type = shapeObject.getHorAlignType();
            if (type >= 0 && type <= 4) {
                item = hPos.addElement(new QName("align", context.wpNameSpace));
                s = BorderTypes.H_ALIGN[type];
            } else {
                item = hPos.addElement(new QName("posOffset", context.wpNameSpace));
                // 1 point=12700 EMU
                s = Integer.toString((int) (shapeObject.getX(true) * 12700.0F / Units.UNITS_PER_POINT));
            }
            item.addText(s);

            Element vPos = anchor.addElement(new QName("positionV", context.wpNameSpace));
            relativeTo = shapeObject.getVerAlignTo();
            vPos.addAttribute("relativeFrom", relativeTo >= 0 && relativeTo <= 3
                    ? BorderTypes.V_RELATIVE_FROM[relativeTo] : BorderTypes.V_RELATIVE_FROM[2]);
            type = shapeObject.getVerAlignType();
            if (type >= 0 && type <= 4) {
                item = vPos.addElement(new QName("align", context.wpNameSpace));
                s = BorderTypes.V_ALIGN[type];
            } else {
                item = vPos.addElement(new QName("posOffset", context.wpNameSpace));
                s = Integer.toString((int) (shapeObject.getY(true) * 12700.0F / Units.UNITS_PER_POINT));
            }
            item.addText(s);
        }

        Element extentElement = anchor.addElement(new QName("extent", context.wpNameSpace));
        float width = shapeObject.getWidth() * 12700.0F;
        float b = Units.UNITS_PER_POINT;
        int cx = (int) (width / b);
        int cy = (int) (shapeObject.getHeight() * 12700.0F / b);
        extentElement.addAttribute("", Integer.toString(cx));
        extentElement.addAttribute("", Integer.toString(cy));

        // effectExtent is non-zero only with a shadow, or for a rotated inline picture. It is the
        // gap between the visible bounds and the shape box, in EMU. Bounds reaching 10 points left
        // of the shape give left -127000, or 127000 in the rotated inline case, where the values
        // are made positive.
        int shadowAttLib = shapeObject.getShadowAttLib();
        int shadowAttRow = shapeObject.getShadowAttRow();
        boolean hasShadow = CharAttrHelper.isShadowEnabled(context.sharedAttrLib,
                shadowAttRow, shadowAttLib);
        int shadowType = CharAttrHelper.getShadowType(context.sharedAttrLib,
                shadowAttRow, shadowAttLib);
        // 旋转后的嵌入型对象
        boolean flag = shapeObject.getObjectType() == 0
                && shapeObject.getRotateAngle() > 0.0F
                && shapeObject.getLayoutType() == 6;
        String right;
        String bottom;
        String top;
        if (!hasShadow && shadowType <= 0 && !flag) {
            right = "0";
            bottom = "0";
            top = "0";
        } else {
            com.android.java.awt.geom.Rectangle2D.Float bounds = shapeObject.getShowBounds();
            int stX = (int) (bounds.x * 12700.0F / b);
            int stY = (int) (bounds.y * 12700.0F / b);
            int boundsWidth = (int) (bounds.width * 12700.0F / b);
            int boundsHeight = (int) (bounds.height * 12700.0F / b);
            int startX = (int) (shapeObject.getX() * 12700.0F / b);
            int startY = (int) (shapeObject.getY() * 12700.0F / b);
            if (!flag) {
                left = Integer.toString(stX - startX);
                top = Integer.toString(stY - startY);
                right = Integer.toString(stX + boundsWidth - startX - cx);
                bottom = Integer.toString(stY + boundsHeight - startY - cy);
            } else {
                // 输出的边界大小为正值
                left = String.valueOf(Math.abs(stX - startX));
                top = String.valueOf(Math.abs(stY - startY));
                right = String.valueOf(Math.abs(stX + boundsWidth - startX - cx));
                bottom = String.valueOf(Math.abs(stY + boundsHeight - startY - cy));
            }
        }

        Element contentElement = anchor.addElement(new QName("effectExtent", context.wpNameSpace));
        contentElement.addAttribute("", left);
        contentElement.addAttribute("", top);
        contentElement.addAttribute("", right);
        contentElement.addAttribute("", bottom);
    }

    /**
     * Writes the box properties of a VML shape. Top-level shapes use points: margin-left and
     * margin-top (left out for inline shapes) plus width and height. Shapes inside a group use
     * integer COORD_SCALE units for left, top, width and height. Groups and canvases also get
     * coordorigin and coordsize.
     */
    private void writeVmlPosition(boolean container, DefaultIValue pProperty, boolean composite, Element element,
                                  ShapeObject shapeObject) {
        String coordorigin = null;
        boolean isConnect = ShapeHelper.isChartShapeType(shapeObject.getShapeType(), false);
        String coordsize;
        if (!container) {
            float left;
            float top;
            float width;
            float height;
            // Connectors take their box from VmlShapeWriter.getConnectorPoints as left, top, right
            // and bottom, so width and height are the differences.
            if (isConnect) {
                float[] bound = VmlShapeWriter.getConnectorPoints(false, shapeObject, 2);
                left = bound[0];
                top = bound[1];
                width = bound[2] - left;
                height = bound[3] - top;
            } else {
                int shapeKind = FcShapeLayout.getConvertType(shapeObject);
                // Convert type 3, or any convert type with a non-zero rotation, switches to the
                // visible bounds, measured from the location point, which counts as 0,0 when
                // absent.
                boolean flag = shapeKind == 3 || shapeKind != -1 && shapeObject.getRotateAngle() != 0.0F;
                Rectangle bounds = flag ? shapeObject.getShowBounds().getBounds() : null;
                float b = Units.UNITS_PER_POINT;
                left = shapeObject.getX(true) / b;
                top = shapeObject.getY(true) / b;
                if (flag) {
                    com.android.java.awt.geom.Point2D location = shapeObject.getLocationPoint();
                    float rx = location == null ? 0.0F : (float) location.getX();
                    float ry = location != null ? (float) location.getY() : 0.0F;
                    left = (bounds.x - rx) / b;
                    top = (bounds.y - ry) / b;
                }
                width = shapeObject.getWidth() / b;
                height = shapeObject.getHeight() / b;
                if (flag) {
                    width = (float) (bounds.getWidth() / b);
                    height = (float) (bounds.getHeight() / b);
                }
            }

            if (shapeObject.getLayoutType() != 6) {
                pProperty.addAttribute("margin-left", Float.toString(left) + "");
                pProperty.addAttribute("margin-top", Float.toString(top) + "");
            }
            pProperty.addAttribute("width", width + "");
            pProperty.addAttribute("height", height + "");

            // 组合
            if (!composite) {
                coordsize = null;
            } else {
                // The top-level group origin is in COORD_SCALE units, while its size is in points
                // × 20, so a width of 100 pt gives a coordsize width of 2000.
                float x = shapeObject.getX();
                float y = shapeObject.getY();
                float scale = ScaleFactors.COORD_SCALE;
                coordorigin = new StringBuffer().append((int) (x * scale)).append(',')
                        .append((int) (y * scale)).toString();
                StringBuffer sb = new StringBuffer();
                sb.append((int) (width * 20.0F));
                sb.append(',');
                sb.append((int) (height * 20.0F));
                coordsize = sb.toString();
            }
        } else {
            float left;
            float top;
            float width;
            float height;
            if (isConnect) {
                float[] bound = VmlShapeWriter.getConnectorPoints(true, shapeObject, 2);
                left = bound[0];
                top = bound[1];
                width = bound[2] - left;
                height = bound[3] - top;
            } else {
                float x = shapeObject.getX();
                float y = shapeObject.getY();
                float x2 = shapeObject.getX2();
                float y2 = shapeObject.getY2();
                shapeObject.getWidth();
                shapeObject.getHeight();
                float scale = ScaleFactors.COORD_SCALE;
                height = scale * (y2 - y);
                left = x * scale;
                top = y * scale;
                width = (x2 - x) * scale;
            }

            int intLeft = (int) left;
            pProperty.addAttribute("left", String.valueOf(intLeft));
            int intTop = (int) top;
            pProperty.addAttribute("top", String.valueOf(intTop));
            int intWidth = (int) width;
            pProperty.addAttribute("width", String.valueOf(intWidth));
            int intHeight = (int) height;
            pProperty.addAttribute("height", String.valueOf(intHeight));

            if (!composite) {
                coordsize = null;
            } else {
                // Child groups use their own integer left, top, width and height as coordinate
                // origin and size.
                coordorigin = new StringBuffer().append(intLeft).append(',').append(intTop).toString();
                StringBuffer sb = new StringBuffer();
                sb.append(intWidth);
                sb.append(',');
                sb.append(intHeight);
                coordsize = sb.toString();
            }
        }

        if (composite && coordorigin != null && coordsize != null) {
            element.addAttribute("coordorigin", coordorigin);
            element.addAttribute("coordsize", coordsize);
        }
    }

    /**
     * Appends the optional VML children: extrusion, imagedata, lock, shadow, textbox and textpath,
     * then wrap and anchorLock for top-level shapes. Each optional element is added first and
     * removed again when its writer returns false or throws. A failure is logged and leaves no
     * partial element behind.
     */
    private void writeVmlExtras(Element element, boolean container, ShapeObject shapeObject) {
        int shapeObjectType = shapeObject.getObjectType();
        // 三维元素extrusion
        if (shapeObjectType == 1 || shapeObjectType == 7 || shapeObjectType == 18
                || shapeObjectType == 2 || shapeObjectType == 10) {
            Element extrusion = element.addElement(new QName("extrusion",
                    context.officeNameSpace));
            try {
                if (!VmlShapeWriter.writeThreeD(extrusion, shapeObject)) {
                    element.remove(extrusion);
                }
            } catch (Exception e) {
                element.remove(extrusion);
                FcShapeLayout.logException(e);
            }
        }
        // 图片<v:imagedata r:id=""/>元素
        if (helper.getPlaceType(shapeObject) != -1) {
            // Picture-like shapes reference their fill texture file through
            // helper.resolveImageRel. Image adjustments are copied only for placeType 1 outside
            // convert type 7, and media, tables and type 9 objects get an o:title.
            Element imageData = element.addElement(new QName("imagedata",
                    context.vmlNameSpace));
            try {
                FilePathObject picture = FillPaintKit.getTextureFile(shapeObject.getShareAttLib(),
                        shapeObject.getFillAttRow(), shapeObject.getFillAttLib());
                String imageFile = PictureStreamUtil.resolvePicturePath(picture, 3);
                String picName = helper.resolveImageRel(shapeObject, imageFile,
                        context.mainRelShip);
                imageData.addAttribute(new QName("", context.relNameSpace), picName);
                if (helper.getPlaceType(shapeObject) == 1 &&
                        FcShapeLayout.getConvertType(shapeObject) != 7) {
                    writePictureData(imageData, shapeObject);
                }
                if (shapeObjectType == 5 || shapeObjectType == 6
                        || shapeObjectType == 13 || shapeObjectType == 9) {
                    imageData.addAttribute(new QName("title",
                            context.officeNameSpace), "");
                }
            } catch (Exception e) {
                element.remove(imageData);
                FcShapeLayout.logException(e);
            }
        } else if ((shapeObjectType == 13 || shapeObjectType == 9)
                && shapeObject.getShapeType() == 75) {
            // Tables and type 9 objects with shape type 75 and no picture place type get an
            // imagedata element here, which is filled only for placeType 1.
            Element imageData = element.addElement(new QName("IMAGEDATA",
                    context.vmlNameSpace));
            try {
                if (helper.getPlaceType(shapeObject) == 1) {
                    writePictureData(imageData, shapeObject);
                }
            } catch (Exception e) {
                element.remove(imageData);
                FcShapeLayout.logException(e);
            }
        }

        if (shapeObject.getLockRatio() == 1) {// 锁定纵横比例
            Element lock = element.addElement(new QName("lock",
                    context.officeNameSpace));
            try {
                lock.addAttribute("aspectratio", "");
            } catch (Exception e) {
                element.remove(lock);
                FcShapeLayout.logException(e);
            }
        }

        Element shadow = element.addElement(new QName("shadow",
                context.vmlNameSpace));
        try {
            if (!VmlShapeWriter.writeShadow(shadow, shapeObject, 2)) {
                element.remove(shadow);
            }
        } catch (Exception e) {
            element.remove(shadow);
            FcShapeLayout.logException(e);
        }

        // Text boxes need text data (content type 7), a positive text attribute library and a
        // shape that is not a PG free table.
        if (shapeObject.getDataByPointer() != null && shapeObject.getDataByPointer().getContentType() == 7
                && shapeObject.getTextAttLib() > 0 && !shapeObject.isPGFreeTable()) {// 写文字框text box
            Element textboxElement = element.addElement(new QName("textbox",
                    context.vmlNameSpace));
            try {
                writeTextbox(element, textboxElement, shapeObject);
            } catch (Exception e) {
                element.remove(textboxElement);
                FcShapeLayout.logException(e);
            }
        }

        if (shapeObjectType == 2) {// 艺术字
            Element para = element.addElement(new QName("textpath",
                    context.vmlNameSpace));
            try {
                if (!VmlShapeWriter.writeTextPath(para, shapeObject, 3)) {
                    element.remove(para);
                }
            } catch (Exception e) {
                element.remove(para);
                FcShapeLayout.logException(e);
            }
        }

        // anchorLock is written when the anchor is locked, or for inline shapes of object type 0
        // or 1.
        if (!container) {
            VmlShapeWriter.writeWrap(element, shapeObject, context.w10NameSpace);
            if (shapeObject.isAnchorLock()
                    || shapeObject.getLayoutType() == 6 && (shapeObjectType == 0 || shapeObjectType == 1)) {
                element.addElement(new QName("anchorLock",
                        context.w10NameSpace));
            }
        }
    }

    /**
     * Chooses the wrap element from the layout type: 0 gives square, 1 tight and 2 through (both
     * with a polygon), 3 top-and-bottom, and 4, 5 or any other value none. Wrap text types outside
     * 0–3 fall back to index 0 of WRAP_TEXT.
     */
    private void writeWrapping(Element anchor, ShapeObject shapeObject) {
        byte layoutType = shapeObject.getLayoutType();
        byte wrapType = shapeObject.getWrapTextType();
        if (wrapType < 0 || wrapType > 3) {
            wrapType = 0;
        }
        if (layoutType == 0) {
            anchor.addElement(new QName("wrapSquare", context.wpNameSpace))
                    .addAttribute("wrapText", BorderTypes.WRAP_TEXT[wrapType]);
        } else if (layoutType == 4 || layoutType == 5) {
            anchor.addElement(new QName("wrapNone", context.wpNameSpace));
        } else if (layoutType == 3) {
            anchor.addElement(new QName("wrapTopAndBottom", context.wpNameSpace));
        } else if (layoutType == 1) {// 紧密
            Element tight = anchor.addElement(new QName("wrapTight", context.wpNameSpace));
            tight.addAttribute("wrapText", BorderTypes.WRAP_TEXT[wrapType]);
            Element polygon = tight.addElement(new QName("wrapPolygon", context.wpNameSpace));
            writeWrapPolygon(polygon, shapeObject);
        } else if (layoutType == 2) {// 穿越
            Element through = anchor.addElement(new QName("wrapThrough",
                    context.wpNameSpace));
            through.addAttribute("wrapText", BorderTypes.WRAP_TEXT[wrapType]);
            Element polygon = through.addElement(new QName("wrapPolygon",
                    context.wpNameSpace));
            writeWrapPolygon(polygon, shapeObject);
        } else {
            anchor.addElement(new QName("wrapNone", context.wpNameSpace));
        }
    }

    /**
     * Writes stroke attributes and a v:stroke child. Line style, join and weight come from the
     * line attributes; colour and pattern come from FillPaintKit, applied to the fill row and the
     * line-other library. Compound types 1–4 map to thinThin, thickThin, thinThick and
     * thickBetweenThin, and a weight of 0.75 is left out. Pattern strokes create a temporary GIF,
     * register it as an image and then delete it. Arrows are written only when the shape reports
     * isArrowOK, and only for non-zero styles.
     */
    private void writeStroke(Element shapeElement, ShapeObject shapeObject) {
        // The attributes come from the shared library of the sheet's parent, while writeFill uses
        // the shape's own getShareAttLib.
        SharedAttrLib attr =
                shapeObject.getCellObjectSheet().getParent().getSharedAttrLib();
        // lineRowIndex holds the line library and lineColIndex the line row; the BorderAttrHelper
        // calls below receive the row value first and the library second.
        int lineRowIndex = shapeObject.getLineAttLib();
        int lineColIndex = shapeObject.getLineAttRow();
        int dotAttr = shapeObject.getLineOtherLib();
        int alphaAtr = shapeObject.getFillAttRow();

        shapeElement.addAttribute(
                "stroked",
                FillPaintKit.isFillOn(attr, alphaAtr, dotAttr) ? "" : "");
        Element stroke = shapeElement
                .addElement(new QName("stroke", context.vmlNameSpace));

        ShapeAuxHelper.writeJoinStyle(BorderAttrHelper.getJoinStyle(attr, lineColIndex, lineRowIndex), stroke);

        String linestyle = null;
        int compType = BorderAttrHelper.getWidth(attr, lineColIndex, lineRowIndex);
        switch (compType) {
            case 1:
                linestyle = "thinThin";
                break;
            case 2:
                linestyle = "thickThin";
                break;
            case 3:
                linestyle = "thinThick";
                break;
            case 4:
                linestyle = "thickBetweenThin";
                break;
        }

        if (linestyle != null) {
            stroke.addAttribute("linestyle", linestyle);
        }

        float weight = BorderAttrHelper.getRadius(attr, lineColIndex, lineRowIndex);
        if (weight != 0.75) {
            shapeElement.addAttribute("strokeweight", weight + "");
        }

        int flag = FillPaintKit.getFillType(attr, alphaAtr, dotAttr);
        if (flag == -1) {
            Color color = FillPaintKit.getFillColor(attr, alphaAtr, dotAttr);
            if (color != null) {
                stroke.addAttribute("color", "#" + CellAttrUtil.toHex(color));
            }
            if (shapeObject.getObjectType() == 2) {
                shapeElement.addAttribute("strokecolor", "#" + CellAttrUtil.toHex(color));
            }
        } else if (flag == 2) {// 图案填充
            int fillIndex = FillPaintKit.getPatternType(attr, alphaAtr, dotAttr);
            stroke.addAttribute(new QName("title",
                    context.officeNameSpace), "");
            Color foreColor = FillPaintKit.getPatternForeColor(attr, alphaAtr, dotAttr);
            shapeElement.addAttribute("strokecolor", "#" +
                    CellAttrUtil.toHex(foreColor));
            Color backColor = FillPaintKit.getPatternBackColor(attr, alphaAtr, dotAttr);
            stroke.addAttribute("color2", "#"
                    + CellAttrUtil.toHex(backColor));
            stroke.addAttribute("filltype", "pattern");
            String path = createGifFile(fillIndex);
            if (HtmlUtils.isNotEmpty(path)) {
                String imageName = helper.resolveImageRel(null, path,
                        context.mainRelShip);
                new File(path).delete();
                if (HtmlUtils.isNotEmpty(imageName)) {
                    stroke.addAttribute(new QName("", context.relNameSpace), imageName);
                }
            }
        }

        BaseShape pointerData = shapeObject.getShapeByPointer();
        if (pointerData.isArrowOK()) {
            int beginArrowStyle = pointerData.getBeginArrowStyle();
            int endArrowStyle = pointerData.getEndArrowStyle();
            int beginArrowSize = pointerData.getBeginArrowSize();
            int endArrowSize = pointerData.getEndArrowSize();
            if (beginArrowStyle != 0) {
                VmlShapeWriter.writeArrowStyle(beginArrowStyle, true, stroke);
                VmlShapeWriter.writeArrowSize(beginArrowSize, stroke, true);
            }

            if (endArrowStyle != 0) {
                VmlShapeWriter.writeArrowStyle(endArrowStyle, false, stroke);
                VmlShapeWriter.writeArrowSize(endArrowSize, stroke, false);
            }
        }
    }

    /**
     * Builds a compound storage named by the ObjectID for table (13) and type 9 objects; other
     * types return null. Two fixed header streams from ScaleFactors come first. ConverterImpl then
     * writes the object's own stream, which is inserted at index 2 when the storage already holds
     * three or more children and appended otherwise. A null converter result returns null. On an
     * exception, the exception is logged and the partly built storage is still returned.
     */
    private WriterContext createOleStorage(String oleObjectID, ShapeObject shapeObject) {
        int objectType = shapeObject.getObjectType();
        WriterContext oleContext = null;
        ShapeEditor shape;
        if (objectType != 13 && shapeObject.getObjectType() != 9) {
            shape = null;
        } else {
            shape = shapeObject.getDataByPointer();
        }

        if (shape == null) {
            return null;
        }

        ConverterImpl converter = null;
        try {
            converter = new ConverterImpl();
            converter.embedded = true;
            CompoundDocumentWriter builder = new CompoundDocumentWriter();
            oleContext = builder.createEntry(oleObjectID, 1, null, -1, 1);

            //write CompObjHeader Stream
            String streamPath = BitFlags.getTempPath("");
            byte[] buf = ScaleFactors.COMP_OBJ_HEADER;
            RandomAccessStream stream = BitFlags.openStream(streamPath, "", buf.length, false);
            stream.write(buf);
            oleContext.addChild(builder.createEntry("", 2, stream, -1, 0));

            //write CompObj Stream
            streamPath = BitFlags.getTempPath(".compobj");
            buf = ScaleFactors.COMP_OBJ_DATA;
            stream = BitFlags.openStream(streamPath, "", buf.length, false);
            stream.write(buf);
            oleContext.addChild(builder.createEntry("", 2, stream, -1, 0));

            // 写 OLE Object 流
            WriterContext octx = converter.writeOleObject(shape, oleContext, builder);
            if (octx == null) {
                return null;
            }
            if (oleContext.getChildCount() >= 3) {
                oleContext.insertChild(octx, 2);
            } else {
                oleContext.addChild(octx);
            }
        } catch (Exception e) {
            FcShapeLayout.logException(e);
        }
        converter.dispose();
        return oleContext;
    }

    /**
     * Adds a child in the picture namespace, used for pic:pic and its non-visual children.
     */
    private Element addPicElement(Element imageDataElement, String s) {
        return imageDataElement.addElement(new QName(s, context.picNameSpace));
    }

    /**
     * Writes the VML textbox content once writeTextBox has set up the element and accepted the
     * shape. If writeTextContent already rendered this shape's text, its stored txbxContent
     * element is attached; the DrawingML side received only a copy of it. Otherwise the text range
     * is rendered into a new txbxContent.
     */
    private void writeTextbox(Element parent, Element textboxElement, ShapeObject shapeObject) {
        if (!VmlShapeWriter.writeTextBox(parent, textboxElement, shapeObject,
                2, shapeNames, helper)) {
            return;
        }

        if (txbxContents != null) {   //如果已经写过,直接把写过的元素添加到当前文档
            Element txbxContent = txbxContents.get(shapeObject);
            if (txbxContent != null) {
                textboxElement.add(txbxContent);
            }
        }

        if (txbxContents == null || !txbxContents.containsKey(shapeObject)) {
            Element txbxContent = context.addWElement(textboxElement, "txbxContent");
            ComposeElement range = ((TextObject) shapeObject.getDataByPointer()).getRange();
            if (range != null) {
                context.writeRange(txbxContent, range, 5);
            }
        }
    }

    /**
     * Adds a child in the wps namespace.
     */
    private Element addWpsElement(Element txbxContent, String s) {
        return txbxContent.addElement(new QName(s, context.wpsNameSpace));
    }

    /**
     * Writes w:drawing with wp:anchor for floating shapes, or wp:inline for layout 6. Children are
     * appended in the order the wp schema sequence requires: position attributes,
     * simplePos/positions/extent/effectExtent, wrap (anchor only), docPr, cNvGraphicFramePr, then
     * graphic. docPr gets an id from helper.nextId, a name made of shape name plus id, the
     * SmartArt flag and the hyperlink. It also gets the description when non-empty and the title
     * when not null.
     */
    private void writeDrawing(Element parent, ShapeObject shapeObject) {
        Element drawingElement = context.addWElement(parent, "drawing");
        inline = false;// 是否嵌入对象
        QName qName;
        if (shapeObject.getLayoutType() != 6) { // 浮动图形对象
            qName = new QName("anchor", context.wpNameSpace);
        } else {
            inline = true;
            qName = new QName("inline", context.wpNameSpace);
        }
        Element anchor = drawingElement.addElement(qName);

        writePositionAttrs(anchor, shapeObject);

        writeAnchorGeometry(anchor, shapeObject);

        if (!inline) {
            writeWrapping(anchor, shapeObject);
        }

        Element docPr = anchor.addElement(new QName("docPr", context.wpNameSpace));
        int id = helper.nextId();
        docPr.addAttribute("", Integer.toString(id));
        docPr.addAttribute("name", shapeObject.getName() + " " + id);

        if (shapeObject.isSmartArt()) {
            docPr.addAttribute("smartart", "1");
        }
        HyperLink hyperlink = (HyperLink) shapeObject.getHyperLinkByPointer();
        if (hyperlink != null) {
            writeHyperlink(docPr, shapeObject);
        }

        // 图形对象的替换文字
        String alternativeText = shapeObject.getAlternativeText();
        if (HtmlUtils.isNotEmpty(alternativeText)) {
            docPr.addAttribute("descr", alternativeText);
        }
        // 图形对象的替换文字标题
        String alternativeTextTitle = shapeObject.getAlternativeTextTitle();
        if (alternativeTextTitle != null) {
            docPr.addAttribute("title", alternativeTextTitle);
        }
        writeGraphicFrameLocks(anchor, shapeObject);
        // flipIfComposite is called with true before the graphic data is written and with false
        // after it.
        FcShapeLayout.flipIfComposite(shapeObject, true);
        writeGraphicData(anchor, shapeObject);
        FcShapeLayout.flipIfComposite(shapeObject, false);
    }

    /**
     * <wps:txbx id="" seq="">
     * <wps:linkedTxbx id="" seq=""/>
     * <wps:txbxContent /></wps:txbx>
     */
    private void writeTextContent(Element wps, ShapeObject shapeObject) {
        // Writes wps text content. Text shapes (content type 7) that continue a linked chain get
        // only linkedTxbx. The others get a txbx with an id reused from txbxIds; the range is
        // rendered into txbxContent, a copy is inserted and the original is cached for
        // writeTextbox. Brush text (type 28) sets context.brushText only while rendering. WordArt
        // (type 2) instead splits its text at newlines into centred paragraphs: A, newline, B
        // gives two, while A followed by a newline gives one, because an empty tail is dropped.
        ShapeEditor shape1 = shapeObject.getDataByPointer();
        if (shape1 != null && shape1.getContentType() == 7) {
            if (txbxIds == null) {
                txbxIds = new HashMap<>();
            }
            // 链接的文字框
            if (shapeObject.getPreSolidInLink() != null) {
                linkSequence = 0;
                writeLinkedTextbox(shapeObject, wps);
                return;
            }
            ComposeElement range = ((TextObject) shape1).getRange();
            if (range != null) {
                if (shapeObject.getObjectType() == 28) {
                    context.brushText = true;
                }
                Element txbxElement = wps.addElement(new QName("", context.wpsNameSpace));
                int id;
                if (txbxIds != null && txbxIds.containsKey(shapeObject)) {
                    id = txbxIds.get(shapeObject).intValue();
                } else {
                    id = helper.nextId();
                    // txbxIds was created above, so this put always has a map to write into.
                    txbxIds.put(shapeObject, id);
                }

                txbxElement.addAttribute("", Integer.toString(id));

                Element txtboxElement = context.createWElement("txbxContent");
                context.writeRange(txtboxElement, range, 5);

                txbxElement.add(txtboxElement.createCopy());
                if (txbxContents == null) {
                    txbxContents = new HashMap<>();
                }
                txbxContents.put(shapeObject, txtboxElement);
                context.brushText = false;
            }
        } else if (shapeObject.getObjectType() == 2) {
            Element txtboxElement = wps.addElement(new QName("", context.wpsNameSpace))
                    .addElement(new QName("txbxContent", context.wordNameSpace));
            String txt = ((WordArt) shapeObject.getShapeByPointer()).getText();
            StringBuffer sb = new StringBuffer();
            int len = txt.length();
            for (int i = 0; i < len; i++) {
                char ch = txt.charAt(i);
                if (ch == '\n') {
                    writeTextLine(txtboxElement, shapeObject, sb.toString());
                    sb.setLength(0);
                } else {
                    sb.append(ch);
                }
            }

            if (sb.length() > 0) {
                writeTextLine(txtboxElement, shapeObject, sb.toString());
            }
        }
    }

    /**
     * Creates the VML element for a shape and sets its type attribute. Groups and canvases (22,
     * 21) become v:group, lines v:line, rectangles v:rect and ellipses v:oval; picture-like shapes
     * and all others become v:shape. Connectors swap in the connector's own type number after
     * initWriteMSData. Picture shapes get a fixed type value, and the others a value built from
     * the numeric shape type.
     */
    private Element createVmlShape(Element pict, ShapeObject shapeObject) {
        Element shape;
        int shapeType = shapeObject.getShapeType();
        if (shapeObject.getObjectType() != 22 && shapeObject.getObjectType() != 21) {
            if (helper.getPlaceType(shapeObject) != -1) {
                shape = pict.addElement(new QName("shape", context.vmlNameSpace));
            } else if (shapeType == 20) {// 直线
                shape = pict.addElement(new QName("line", context.vmlNameSpace));
            } else if (shapeType == 1) {
                shape = pict.addElement(new QName("rect", context.vmlNameSpace));
            } else if (shapeType != 3) {
                shape = pict.addElement(new QName("shape", context.vmlNameSpace));
                if (ShapeHelper.isChartShapeType(shapeType, false)) {
                    Connector connector = (Connector) shapeObject.getShapeByPointer();
                    connector.initWriteMSData(shapeObject);
                    shapeType = connector.getType();
                }
            } else {// 椭圆或圆
                shape = pict.addElement(new QName("oval", context.vmlNameSpace));
            }
        } else {
            shape = pict.addElement(new QName("group", context.vmlNameSpace));
        }

        // WordArt uses its WordArt mode instead: 39 maps to 154, 40 to 155, 19 to 174 and 20 to
        // 175, and anything else gets 135 added, so mode 1 becomes 136.
        if (shapeObject.getObjectType() == 2) {// 艺术字型值类型不一样
            shapeType = ((WordArt) shapeObject.getShapeByPointer())
                    .getWordArtMode();
            if (shapeType == 39) {
                shapeType = 154;
            } else if (shapeType == 40) {
                shapeType = 155;
            } else if (shapeType == 19) {
                shapeType = 174;
            } else if (shapeType == 20) {
                shapeType = 175;
            } else {
                shapeType += 135;
            }
        }

        shape.addAttribute("type", helper.getPlaceType(shapeObject) != -1 ? "" : "" + shapeType);
        return shape;
    }

    /**
     * Writes one WordArt line as a centred paragraph with a single run. Run properties come from
     * writeWordArtRun, and the text node stays empty for an empty line.
     */
    private void writeTextLine(Element wps, ShapeObject shapeObject, String txt) {
        Element paragraphElement = wps
                .addElement(new QName("", context.wordNameSpace));
        Element paraPrElement = paragraphElement.addElement(new QName("", context.wordNameSpace));
        // 设置对齐方式
        context.addWAttribute(paraPrElement, "", "center");
        Element runElement = paragraphElement.addElement(new QName("", context.wordNameSpace));
        writeWordArtRun(runElement, shapeObject);
        Element tnode = runElement.addElement(new QName("", context.wordNameSpace));
        if (HtmlUtils.isNotEmpty(txt)) {
            tnode.addText(txt);
        }
    }

    /**
     * 输出多边形 wrapPolygon 的 start 和 lineTo 节点
     *
     * @param polygon     预先创建的polygon节点
     * @param shapeObject ShapeObject对象
     */
    private void writeWrapPolygon(Element polygon, ShapeObject shapeObject) {
        // Writes wp:wrapPolygon from the shape's surround points, stored as alternating x and y
        // values in a float array and scaled by 216, so 0.5 becomes 108. The first pair becomes
        // start and each later pair lineTo, because the loop advances j twice per pass. Eight
        // values give one start and three lineTo. Data that is not a float array, or fewer than
        // two values, writes nothing.
        Object points = shapeObject.getSurroundPointsXByPointer();
        if (points == null || !(points instanceof float[])) {
            return;
        }
        float[] allPoint = (float[]) points;
        int len = allPoint.length - 1;
        if (len <= 0) {
            return;
        }
        for (int j = 0; j <= len; j++) {
            Element linePointT;
            if (j == 0) {
                linePointT = polygon.addElement(new QName("start",
                        context.wpNameSpace));
            } else {
                linePointT = polygon.addElement(new QName("lineTo",
                        context.wpNameSpace));
            }
            linePointT.addAttribute("", Integer.toString((int) (allPoint[j] * 216.0F)));
            j++;
            linePointT.addAttribute("", Integer.toString((int) (allPoint[j] * 216.0F)));
        }
        // 与开始点一致
        if (len == 4) {
            Element lineTo = polygon.addElement(new QName("lineTo", context.wpNameSpace));
            lineTo.addAttribute("", Integer.toString((int) (allPoint[0] * 216.0F)));
            lineTo.addAttribute("", Integer.toString((int) (allPoint[1] * 216.0F)));
        }
    }

    /**
     * Case-insensitive prefix test that compares lowercased characters one by one from the start.
     * Text shorter than the prefix returns false.
     */
    private boolean startsWithIgnoreCase(String text, String prefix) {
        if (text.length() < prefix.length()) {
            return false;
        }
        int i = prefix.length();
        int j = 0;
        while (--i >= 0) {
            char ch1 = text.charAt(j);
            char ch2 = prefix.charAt(j);
            if (Character.toLowerCase(ch1) != Character.toLowerCase(ch2)) {
                return false;
            }
            j++;
        }
        return true;
    }

    /**
     * Pre-increments the counter, so the first drawing part is drawing1.xml.
     */
    private int nextDrawingIndex() {
        return ++drawingCounter;
    }

    /**
     * Returns the drawings folder under the exporter's word folder, creating it when missing.
     */
    private String drawingsFolder() {
        String folder = context.wordFolder
                + File.separator + "drawings";
        BitFlags.ensureDirectory(folder);
        return folder;
    }

    private int nextInkId() {
        return inkCounter++;
    }

    /**
     * 生成图案填充用的gif文件
     */
    private String createGifFile(int title) {
        String fileName = nextFilePath(context.wordFolder, ".gif");
        try {
            RandomAccessStream stream = BitFlags.createGrowableStream(fileName, "", false);
            stream.write(GifTemplates.header);
            int[] data = GifTemplates.imageData[title];
            for (int each : data) {
                stream.writeByte(each);
            }
            stream.writeShort(59);
            stream.close();
        } catch (Exception e) {
            FcShapeLayout.logException(e);
        }
        return fileName;
    }

    /**
     * 判断对象下面是否包含艺术字
     *
     * @param shapeObject 对象
     * @return true 艺术字
     */
    private boolean hasWordArt(ShapeObject shapeObject) {
        // Only the direct members returned by getObjects are checked. Any WordArt (type 2) among
        // them makes writeShapeObject send the whole group to VML.
        if (!(shapeObject instanceof CompositeObject)) {
            return false;
        }
        ShapeObject[] children = ((CompositeObject) shapeObject).getObjects();
        if (children != null) {
            for (ShapeObject object : children) {
                if (object != null && object.getObjectType() == 2) {
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * Writes the run properties of a WordArt line: the Latin font into ascii and the Asian font
     * into hAnsi, then the bold and italic flags. The size is the rounded point size doubled, so
     * 10.6 gives 11 and then 22. Shadow effects and outline follow, then a w14 textFill from a
     * solid or gradient fill when the fill is on and visible, and finally the text styles.
     */
    private void writeWordArtRun(Element run, ShapeObject shapeObject) {
        WordArt wordart = (WordArt) shapeObject.getShapeByPointer();
        Element runElement = context.addWElement(run, "");
        String latinFontName = wordart.getLatinFontName();
        String eastAsianFontName = wordart.getAsianFontName();
        Element fontElement = context.addWElement(runElement, "rFonts");
        if (HtmlUtils.isNotEmpty(latinFontName)) {
            context.addWAttribute(fontElement, "ascii", latinFontName);
        }

        if (HtmlUtils.isNotEmpty(eastAsianFontName)) {
            context.addWAttribute(fontElement, "hAnsi", eastAsianFontName);
        }

        boolean embossedBold = wordart.getFontIsBold();
        boolean embossedItalic = wordart.getFontIsItalic();
        if (embossedBold) {
            context.addWElement(runElement, "");
        }

        if (embossedItalic) {// 斜体
            context.addWElement(runElement, "");
        }

        Element fontSizeElement = context.addWElement(runElement, "");
        int fontSizeValue = Math.round(wordart.getFontSize()) * 2;
        context.addWAttribute(fontSizeElement, "val", Integer.toString(fontSizeValue));

        context.getProperty().writeShadowEffects(shapeObject, runElement);
        helper.writeLine(runElement, shapeObject);
        Element textFill = runElement.addElement(new QName("textFill", context.w14NameSpace));
        SharedAttrLib lineColIndex = shapeObject.getShareAttLib();
        int fillAttr = shapeObject.getFillAttRow();
        int fillAttLib = shapeObject.getFillAttLib();
        if (FillPaintKit.isFillOn(lineColIndex, fillAttr, fillAttLib)
                && !FillPaintKit.isFillHidden(lineColIndex, fillAttr, fillAttLib)) {
            int flag = FillPaintKit.getFillType(lineColIndex, fillAttr, fillAttLib);
            if (flag == -1) {
                helper.writeSolidFill(textFill, lineColIndex, fillAttr, fillAttLib, false, true);
            } else if (flag == 0) {
                helper.writeFill(textFill, shapeObject);
            }
        }

        new ShapeStyleWriter(28, context).writeTextStyles(runElement, shapeObject);
    }

    /**
     * 生成图表的 objectPool 节点.
     *
     * @param objectId    object id
     * @param argExporter 图表
     * @param argObject   图形对象
     * @return compound document writer context
     */
    private WriterContext buildChartPackage(String objectId, ChartObject argExporter,
                                            ShapeObject argObject) {
        WriterContext objectPool = null;
        if (argExporter == null) {
            return null;
        }
        try {
            ConverterImpl converter = new ConverterImpl();
            objectPool = converter.writeChart(argExporter, argObject);
            converter.dispose();
            DirectoryEntry data = objectPool.getData();
            data.setName(objectId);
            data.setType(1);
            for (WriterContext temp = objectPool.next(); temp != null; temp = temp.next()) {
                temp.getData().setDirectoryId(-1);
            }
        } catch (Exception e) {
            FcShapeLayout.logException(e);
        }
        return objectPool;
    }

    private void writeEmpty(ShapeObject shapeObject, Element container) {
    }

    /**
     * 输出公式对象
     *
     * @param pictureData 父元素
     * @param shapeObject ShapeObject对象
     */
    private void writeEmbeddedObject(Element pictureData, ShapeObject shapeObject) {
        // Writes an equation as a w:object with its own shapetype, a v:shape and an o:OLEObject.
        // objectCounter is increased before writeShapeCommon runs, so ShapeID and ObjectID use the
        // new value. The equation file is read whole and stored as the equ_embed stream under a
        // Root Entry storage, which is saved to a temp .bin file; the source is then deleted.
        // embedBinary copies the result into embeddings, and on any exception the original file
        // path is embedded instead.
        Branch object = pictureData.addElement(new QName("object", context.wordNameSpace));
        objectCounter++;
        // shapetype
        Element shapetype = object.addElement(new QName("shapetype", context.vmlNameSpace));
        shapetype.addAttribute("", "");
        shapetype.addAttribute("coordsize", "");
        shapetype.addAttribute("", "201");
        shapetype.addAttribute("path", "");
        shapetype.addElement(new QName("stroke", context.vmlNameSpace)).addAttribute("joinstyle", "miter");
        Element path = shapetype.addElement(new QName("path", context.vmlNameSpace));
        path.addAttribute("shadowok", "");
        path.addAttribute(new QName("extrusionok", context.officeNameSpace), "");
        path.addAttribute("strokeok", "");
        path.addAttribute("fillok", "");
        path.addAttribute(new QName("connecttype", context.officeNameSpace), "rect");
        Element locks = shapetype.addElement(new QName("lock", context.officeNameSpace));
        locks.addAttribute(new QName("", context.vmlNameSpace), "edit");
        locks.addAttribute("shapetype", "");
        // shape
        Element shape = object.addElement(new QName("shape", context.vmlNameSpace));
        writeShapeCommon(shape, shapeObject);
        shape.addAttribute(new QName("", context.officeNameSpace), "");
        // OLEObject
        Element oleObject = object.addElement(new QName("OLEObject", context.officeNameSpace));
        oleObject.addAttribute("Type", "Embed");
        oleObject.addAttribute("ProgID", "");
        oleObject.addAttribute("ShapeID", shapeId);
        oleObject.addAttribute("DrawAspect", "Content");
        oleObject.addAttribute("ObjectID", "_" + Integer.toString(objectCounter + 1393063350));

        String filePathName = FcShapeLayout.getEquationFilePath(shapeObject);
        try {
            int length = (int) new File(filePathName).length();
            byte[] buf = new byte[length];
            FileInputStream inputStream = new FileInputStream(filePathName);
            inputStream.read(buf);
            inputStream.close();

            // RootEntry 目录名对应"Root Entry"
            DirectoryEntry rootProp = new DirectoryEntry();
            rootProp.setName("Root Entry");
            rootProp.setType(5);
            rootProp.setDirectoryId(-1);
            WriterContext writerContext = new WriterContext(rootProp);

            DirectoryEntry subStreamProp = new DirectoryEntry();
            subStreamProp.setName("equ_embed");
            subStreamProp.setType(2);
            subStreamProp.setDirectoryId(-1);
            RandomAccessStream buffer = BitFlags.openStream(BitFlags.getTempPath(""),
                    "", length, false);
            buffer.write(buf, 0, length);
            subStreamProp.setStream(buffer);
            writerContext.addChild(new WriterContext(subStreamProp));

            String tempPath = BitFlags.getTempPath(".bin");
            File objectTemp = new File(tempPath);
            new CompoundDocumentWriter().save(writerContext, objectTemp, false, false);

            new File(filePathName).delete();
            filePathName = tempPath;
        } catch (Exception e) {
        }
        if (filePathName != null) {
            String relId = embedBinary(filePathName, context.mainRelShip);
            if (relId != null && relId.length() > 0) {
                oleObject.addAttribute(new QName("", context.relNameSpace), relId);
            }
        }
        // Inline equations inside a matching paragraph structure get a centred textAlignment in
        // the paragraph properties, unless one is already present. The properties element is
        // created when missing.
        if (shapeObject.getLayoutType() == 6 && "".equals(pictureData.getName())) {
            Element parent = pictureData.getParent();
            if (parent != null && "".equals(parent.getName())) {
                Element temp = parent.element("");
                if (temp == null || temp.element("textAlignment") == null) {
                    if (temp == null) {
                        temp = parent.addElement(new QName("", context.w10NameSpace));
                    }
                    if (temp.element("textAlignment") == null) {
                        temp.addElement(new QName("textAlignment", context.wordNameSpace))
                                .addAttribute(new QName("val", context.wordNameSpace), "center");
                    }
                }
            }
        }
    }

    /**
     * Writes w:pict with one VML shape for the object and marks SmartArt. writeShapeCommon runs
     * between flipIfComposite(true) and flipIfComposite(false), and ink gets an o:lock element
     * with a selection attribute.
     */
    private void writePict(Element element, ShapeObject shapeObject) {
        Element p = element.addElement(new QName("pict", context.wordNameSpace));

        if (shapeObject != null &&
                shapeObject.isSmartArt() && p != null) {
            p.addAttribute("smartart", "1");
        }
        Element shape = createVmlShape(p, shapeObject);
        FcShapeLayout.flipIfComposite(shapeObject, true);
        writeShapeCommon(shape, shapeObject);
        if (shapeObject.getObjectType() == 1001) {
            shape.addElement(new QName("lock", OfficeNamespaces.OFFICE))
                    .addAttribute("selection", "");
        }
        FcShapeLayout.flipIfComposite(shapeObject, false);
    }

    /**
     * Canvases (type 21) with a visible fill get a filled attribute. Every shape then gets its
     * fill through writeFillProperties in non-background mode.
     */
    private void writeFill(Element shape, ShapeObject shapeObject) {
        SharedAttrLib lineColIndex = shapeObject.getShareAttLib();
        int fillAttr = shapeObject.getFillAttRow();
        int fillAttLib = shapeObject.getFillAttLib();
        if (shapeObject.getObjectType() == 21
                && FillPaintKit.isFillOn(lineColIndex, fillAttr, fillAttLib)
                && !FillPaintKit.isFillHidden(lineColIndex, fillAttr, fillAttLib)) {
            shape.addAttribute("filled", "");
        }
        writeFillProperties(shape, lineColIndex, fillAttr, fillAttLib, false);
    }

    /**
     * Reads the flips from the connector or from the shape and writes a single flip style value.
     * When both axes flip, the style also switches to quote strategy 2; with no flip nothing is
     * written.
     */
    private void writeFlip(boolean connect, DefaultIValue pProperty, int shapeType, ShapeObject shapeObject) {
        boolean flipX;
        boolean flipY;

        if (connect) {
            Connector connector = (Connector) shapeObject.getShapeByPointer();
            flipX = connector.isMXFlip();
            flipY = connector.isMYFlip();
        } else {
            flipX = shapeObject.isHorizontalFlip();
            flipY = shapeObject.isVerticalFlip();
        }

        String sFlip;
        if (flipX && flipY) { // 上下左右翻转
            pProperty.setQuoteStrategy(2);
            sFlip = "";
        } else if (flipX) {   // 左右翻转
            sFlip = "";
        } else if (flipY) {   // 上下翻转
            sFlip = "";
        } else {
            sFlip = null;
        }
        if (HtmlUtils.isNotEmpty(sFlip)) {
            pProperty.addAttribute("flip", sFlip);
        }
    }

    /**
     * Writes a DrawingML wpg group: non-visual properties with an id from nextId and a name of
     * shape name plus id, the group properties, then each direct child. Nested groups recurse into
     * a new wpg child. Picture-like children become pic:pic only when an image relationship
     * resolves and are skipped otherwise. Vector children become wps shapes with name, hyperlink,
     * properties, text and transform.
     */
    private void writeGroup(DrawingMlShapeWriter helper, Element element, ShapeObject shapeObject) {
        Element wpg = element.addElement(new QName("", context.wpgNameSpace));

        int id = helper.nextId();
        wpg.addAttribute("", Integer.toString(id));
        wpg.addAttribute("name", shapeObject.getName().concat(" ").concat(Integer.toString(id)));

        element.addElement(new QName("", context.wpgNameSpace));

        helper.writeShapeProperties(element, shapeObject, false);

        ShapeObject[] children = ((CompositeObject) shapeObject).getDirectChild();
        if (children != null) {
            for (ShapeObject child : children) {
                if (child.getObjectType() == 22) {
                    writeGroup(helper, element.addElement(new QName("", context.wpgNameSpace)), child);
                } else if (helper.getPlaceType(child) != -1) {
                    FilePathObject picture = FillPaintKit.getTextureFile(child.getShareAttLib(),
                            child.getFillAttRow(), child.getFillAttLib());
                    String fileName = helper.resolveImageRel(child,
                            PictureStreamUtil.resolvePicturePath(picture, 3), context.mainRelShip);

                    if (HtmlUtils.isNotEmpty(fileName)) {
                        Element pic = addPicElement(element, "");
                        Element nonVisualPicProperties = addPicElement(pic, "");
                        Element cNvPr = addPicElement(nonVisualPicProperties, "");
                        int cNvPrId = helper.nextId();
                        cNvPr.addAttribute("", Integer.toString(cNvPrId));
                        cNvPr.addAttribute("name", child.getName().concat(" ").concat(Integer.toString(cNvPrId)));
                        if ((HyperLink) child.getHyperLinkByPointer() != null) {
                            writeHyperlink(cNvPr, child);
                        }
                        addPicElement(nonVisualPicProperties, "");
                        helper.writePicFill(pic, child, fileName);
                        helper.writeShapeProperties(pic, child, true);
                    }
                } else {
                    // 矢量
                    Element wps = element.addElement(new QName("", context.wpsNameSpace));
                    Element cNvPr = wps.addElement(new QName("", context.wpsNameSpace));
                    int cNvPrId = helper.nextId();
                    cNvPr.addAttribute("", Integer.toString(cNvPrId));
                    String nameValue = child.getName().concat(" ").concat(Integer.toString(cNvPrId));
                    cNvPr.addAttribute("name", nameValue);

                    // The first name recorded for a child is kept, so writeShapeCommon reuses it
                    // when the same child is written again as VML.
                    if (shapeNames == null) {
                        shapeNames = new HashMap<>();
                    }
                    if (!shapeNames.containsKey(child)) {
                        shapeNames.put(child, nameValue);
                    }

                    if ((HyperLink) child.getHyperLinkByPointer() != null) {
                        writeHyperlink(cNvPr, child);
                    }

                    addWpsElement(wps, "");

                    helper.writeShapeProperties(wps, child, false);
                    writeTextContent(wps, child);

                    helper.writeXfrm(wps, child);
                }
            }
        }
    }

    /**
     * Writes a group into a chart user-shape drawing: a cdr group, then its properties, with
     * styleWriter.inGroup set only during that call, then each non-null direct child. Nested
     * groups (type 22) recurse.
     */
    private void writeCompositeChildren(CompositeObject composite,
                                        Element element, ShapeStyleWriter styleWriter) {
        Element grp = element
                .addElement(new QName("", context.cdrNameSpace));
        styleWriter.inGroup = true;
        styleWriter.writeGroupProperties(composite, grp, context.cdrNameSpace,
                false, false);
        styleWriter.inGroup = false;
        styleWriter.writeGroupShapeProperties(grp, context.cdrNameSpace, composite);
        ShapeObject[] objects = composite.getDirectChild();
        if (objects != null) {
            for (ShapeObject object : objects) {
                if (object == null) {
                    continue;
                }
                if (object.getObjectType() == 22) {   // 组合对象
                    writeCompositeChildren((CompositeObject) object, grp, styleWriter);
                } else {
                    styleWriter.writeShape(object, grp, false, true);
                }
            }
        }
    }

    /**
     * 输出v:shape , 记录一些共同属性。
     *
     * @param shape       生成的v:shape节点
     * @param shapeObject ShapeObject对象
     */
    private void writeShapeCommon(Element shape, ShapeObject shapeObject) {
        // Starts every VML shape: chooses id and name, then the type and editas attributes, then
        // the geometry or the group children, then the style. Ordinary shapes take their cached
        // name from shapeNames or store a new one such as Oval 12, and watermark shapes use
        // watermark names. OLE-like types are named from objectCounter, and that name is stored in
        // shapeId. Groups and canvases write each child through createVmlShape, recursing for
        // nested groups. Exceptions are swallowed without logging.
        try {
            int id = helper.nextId();
            int shapeObjectType = shapeObject.getObjectType();
            if (shapeObjectType != 17 && shapeObjectType != 6 && shapeObjectType != 5
                    && shapeObjectType != 13 && shapeObjectType != 35 && shapeObjectType != 15
                    && shapeObjectType != 9 && FcShapeLayout.getConvertType(shapeObject) != 7) {
                String shapeName;
                if (shapeObject.getWaterMarkStringByPointer() != null) {
                    if (shapeObject.getObjectType() == 2) {
                        shapeName = new StringBuilder().append("PowerPlusWaterMarkObject")
                                .append(id).toString();
                    } else {
                        shapeName = new StringBuilder().append("WordPictureWatermark")
                                .append(id).toString();
                    }
                } else {
                    shapeName = shapeObject.getName() + " " + id;
                }
                if (shapeNames == null) {
                    shapeNames = new HashMap<>();
                }
                if (!shapeNames.containsKey(shapeObject)) {
                    shapeNames.put(shapeObject, shapeName);
                } else {
                    shapeName = shapeNames.get(shapeObject);
                }
                shape.addAttribute("", shapeName);
                shape.addAttribute(new QName("spid",
                        context.officeNameSpace), "" + id);
            } else {
                // The name comes from objectCounter, which the caller has already incremented for
                // this object; writeOleObject reads it back through shapeId.
                String shapeName = "" + objectCounter;
                shape.addAttribute("", shapeName);
                shapeId = shapeName;
            }
            if (shapeObjectType == 17 || shapeObjectType == 13 || shapeObjectType == 35
                    || shapeObjectType == 9 || shapeObjectType == 5
                    || FcShapeLayout.getConvertType(shapeObject) == 7) {
                shape.addAttribute("type", "");
            }
            if (shapeObjectType == 15) {
                shape.addAttribute("type", "");
            }
            if (shapeObjectType == 21) {
                shape.addAttribute("editas", "canvas");
            }

            if (shapeObjectType != 22 && shapeObjectType != 21) {
                writeShapeDetails(shape, shapeObject);
            } else {
                if (shapeObjectType == 21) {
                    // Canvases get an inner background shape with an explicit style in COORD_SCALE
                    // units, plus its own fill and stroke.
                    Element makeVml = shape.addElement(new QName("shape", context.vmlNameSpace));
                    makeVml.addAttribute("", "" + helper.nextId());
                    makeVml.addAttribute("type", "");
                    StringBuffer sb = new StringBuffer();
                    float leftX = shapeObject.getX();
                    float scale = ScaleFactors.COORD_SCALE;
                    int scaleYH = (int) (shapeObject.getY() * scale);
                    int scaleXW = (int) (shapeObject.getWidth() * scale);
                    int scaleYW = (int) (shapeObject.getHeight() * scale);
                    makeVml.addAttribute("style",
                            sb.append("position:absolute;left:").append((int) (leftX * scale))
                                    .append(";top:").append(scaleYH)
                                    .append(";width:").append(scaleXW)
                                    .append(";height:").append(scaleYW).toString());
                    writeFill(makeVml, shapeObject);
                    writeStroke(makeVml, shapeObject);
                }
                ShapeObject[] objects = ((CompositeObject) shapeObject).getDirectChild();
                if (objects != null) {
                    for (ShapeObject object : objects) {
                        if (object.getObjectType() != 22 && object.getObjectType() != 21) {
                            Element makeVml = createVmlShape(shape, object);
                            int childId = helper.nextId();
                            String childName = object.getName() + " " + childId;
                            if (shapeNames == null) {
                                shapeNames = new HashMap<>();
                            }
                            if (!shapeNames.containsKey(object)) {
                                shapeNames.put(object, childName);
                            } else {
                                childName = shapeNames.get(object);
                            }
                            makeVml.addAttribute("", childName);
                            makeVml.addAttribute(new QName("spid",
                                    context.officeNameSpace), "" + childId);
                            writeShapeStyle(makeVml, object);
                            writeShapeDetails(makeVml, object);
                        } else {
                            writeShapeCommon(createVmlShape(shape, object), object);
                        }
                    }
                }
            }
            // The style comes last, after all child shapes, so the position and the extras are
            // appended behind a group's children.
            writeShapeStyle(shape, shapeObject);
        } catch (Exception e) {
        }
    }

    /**
     * Public entry point for one shape. Object types outside the accepted list are ignored unless
     * FcShapeLayout gives them a convert type. WordArt stays in VML when its fill type is 1, 2 or
     * 3, when it is erect, when it has no shadow, reflection, glow or soft edge, or when the
     * context area is 3, 4 or 5. Each shape then goes to writeVmlObject, writeEmbeddedObject,
     * writeDrawing or writePict, or to an mc:AlternateContent that pairs writeDrawing with a
     * writePict fallback. Exceptions are logged.
     */
    public void writeShapeObject(Element element, ShapeObject shapeObject) {
        if (shapeObject == null || element == null) {
            return;
        }
        int type = shapeObject.getObjectType();
        if (type != 1 && type != 7 && type != 0 && type != 22 && type != 17
                && type != 21 && type != 6 && type != 5 && type != 12 && type != 16
                && type != 8 && type != 32 && type != 9 && type != 31
                && FcShapeLayout.getConvertType(shapeObject) == -1 && type != 24 && type != 15 && type != 27
                && type != 1001 && type != 28 && type != 2 && type != 11 && type != 13
                && type != 35 && type != 14 && type != 3) {
            return;
        }
        try {
            byte placeType = helper.getPlaceType(shapeObject);
            // 艺术字没有特殊效果时用vml输出
            boolean useVml;
            if (type == 2) {
                SharedAttrLib attLib = shapeObject.getShareAttLib();
                int flag = FillPaintKit.getFillType(attLib, shapeObject.getFillAttRow(), shapeObject.getFillAttLib());
                boolean erect = ((WordArt) shapeObject.getShapeByPointer()).getWordArtIsErect();
                int shadowV = CharAttrHelper.getShadowType(attLib, shapeObject.getShadowAttRow(),
                        shapeObject.getShadowAttLib());
                int reflectV = ParagraphAttrHelper.getKind(attLib, shapeObject.getReflectAttRow(),
                        shapeObject.getReflectAttLib());
                int shineAttRow = shapeObject.getShineAttRow();
                int shineAttLib = shapeObject.getShineAttLib();
                float glow = ParagraphAttrHelper.getMaxLevel(attLib, shineAttRow, shineAttLib);
                float softEdge = ParagraphAttrHelper.getShift(attLib, shineAttRow, shineAttLib);
                if (flag != 1 && flag != 2 && flag != 3 && !erect) {
                    int currentArea = context.currentArea;
                    if (currentArea != 3 && currentArea != 4 && currentArea != 5
                            && (shadowV > 0 || reflectV > 0 || glow > 0 || softEdge > 0)) {
                        useVml = false;
                    } else {
                        useVml = true;
                    }
                } else {
                    useVml = true;
                }
            } else {
                useVml = false;
            }
            // Type 35: inline objects go through writeVmlObject, which writes no OLEObject for
            // them. Floating ones get a w:pict with a v:shape, after objectCounter is increased
            // for the name.
            if (type == 35) {
                Element objectElement;
                if (shapeObject.getLayoutType() == 6) {
                    objectElement = writeVmlObject(element, shapeObject);
                } else {
                    objectElement = element.addElement(new QName("pict",
                            context.wordNameSpace));
                    Element shapeEle = objectElement.addElement(new QName("shape",
                            context.vmlNameSpace));
                    objectCounter++;
                    writeShapeCommon(shapeEle, shapeObject);
                    shapeEle.addAttribute(new QName("", context.officeNameSpace),
                            "");
                }
                writeEmpty(shapeObject, objectElement);
            } else if (type == 15) {
                writeEmbeddedObject(element, shapeObject);
            } else if (!useVml && shapeObject.getWaterMarkStringByPointer() == null && type != 21
                    && !hasWordArt(shapeObject) || shapeObject.isSmartArt()) {
                // This branch is entered for SmartArt, or for shapes that are not VML WordArt,
                // watermarks, canvases or groups holding WordArt. Tables, type 9 and convert type
                // 7 skip the DrawingML choices and go to writeVmlObject below.
                if (type != 13 && type != 9 && FcShapeLayout.getConvertType(shapeObject) != 7) {
                    if (type == 3) {
                        writeDrawing(element, shapeObject);
                        return;
                    }
                    // SmartArt canvases get the DrawingML form in mc:Choice and the VML pict in
                    // mc:Fallback.
                    if (type == 21 && shapeObject.isSmartArt()) {
                        Branch alternate = element.addElement(new QName("AlternateContent",
                                context.mcNameSpace));
                        Element choice = alternate.addElement(new QName("Choice", context.mcNameSpace));
                        choice.addAttribute("Requires", "");
                        writeDrawing(choice, shapeObject);
                        Element fallback = alternate.addElement(new QName("Fallback", context.mcNameSpace));
                        writePict(fallback, shapeObject);
                        return;
                    }
                    // This condition reads as: ink, or placeType 1 with a resolvable picture path
                    // and a type other than 17, or placeType 3, or types 14, 11, 8 and 27. These
                    // shapes are written as DrawingML only, without a VML fallback.
                    if (type == 1001 || placeType == 1
                            && !"null_text".equalsIgnoreCase(
                            PictureStreamUtil.resolvePicturePath(shapeObject.getDataByPointer(), 0))
                            && type != 17 || placeType == 3 || type == 14 || type == 11
                            || type == 8 || type == 27) {
                        writeDrawing(element, shapeObject);
                        return;
                    }
                    // Remaining shapes other than media and type 17 get both forms; media and type
                    // 17 fall through to the VML object.
                    if (type != 5 && type != 6 && type != 17) {
                        Branch alternate = element.addElement(new QName("AlternateContent",
                                context.mcNameSpace));
                        Element choice = alternate.addElement(new QName("Choice", context.mcNameSpace));
                        choice.addAttribute("Requires", "");
                        writeDrawing(choice, shapeObject);
                        Element fallback = alternate.addElement(new QName("Fallback", context.mcNameSpace));
                        writePict(fallback, shapeObject);
                        return;
                    }
                }
                writeVmlObject(element, shapeObject);
            } else {
                writePict(element, shapeObject);
            }
        } catch (Exception e) {
            FcShapeLayout.logException(e);
        }
    }

    /**
     * Writes a picture bullet as w:pict with a VML shape and imagedata. The shape id is the image
     * relationship id minus its first three characters, so rId12 gives 12, appended to a fixed
     * prefix. The bitmap is decoded to size the shape in points: sizes of zero or less become 12,
     * and sizes over 100 are scaled by 0.45, so 200 becomes 90. The title is the file name between
     * the last slash and the last dot, so media/dot.png gives dot.
     */
    public void writeBulletPicture(Element root, String zipPath, Relationships mainRelShip) {
        // The helper is rebuilt here if dispose has cleared it.
        if (helper == null) {
            helper = new DrawingMlShapeWriter(context, 28);
        }
        Element shape = context.addWElement(root, "pict").addElement(new QName("shape",
                context.vmlNameSpace));
        DrawingMlShapeWriter writer = helper;
        com.android.java.awt.image.BufferedImage image = null;
        String relId = writer.resolveImageRel(null, zipPath, mainRelShip);
        shape.addAttribute("", "".concat(relId.substring(3)));
        shape.addAttribute("type", "");
        try {
            Bitmap em = BitmapFactory.decodeFile(zipPath);
            // A file that cannot be decoded returns after the id and type have already been
            // written, so the shape has no style or imagedata.
            if (em == null) {
                return;
            }
            image = new com.android.java.awt.image.BufferedImage(em, em.getWidth(), em.getHeight(), 2);
        } catch (Exception e) {
            FcShapeLayout.logException(e);
        }

        float b = Units.UNITS_PER_POINT;
        float wordWidth = image.getWidth() / b;
        float wordHeight = image.getHeight() / b;
        if (wordWidth <= 0.0F) {
            wordWidth = 12.0F;
        } else if (wordWidth > 100.0F) {
            wordWidth *= 0.45F;
        }
        if (wordHeight <= 0.0F) {
            wordHeight = 12.0F;
        } else if (wordHeight > 100.0F) {
            wordHeight *= 0.45F;
        }
        shape.addAttribute("style", "width:".concat(Float.toString(wordWidth)).concat("pt;height:")
                .concat(Float.toString(wordHeight)).concat(""));
        shape.addAttribute(new QName("bullet", context.officeNameSpace), "");

        Element imageData = shape.addElement(new QName("imagedata", context.vmlNameSpace));
        imageData.addAttribute(new QName("",
                context.relNameSpace), relId);
        imageData.addAttribute(new QName("title", context.officeNameSpace), zipPath.substring(zipPath
                .lastIndexOf("/") + 1, zipPath.lastIndexOf(".")));
    }

    /**
     * Writes a chart's user shapes into a drawingN.xml part and links that part to the chart.
     * While writing, the helper's relationships are swapped for a new set, so images land in the
     * drawing's own rels file, which is written only if it gained entries. The original set is put
     * back at the end. The chart gets a chartUserShapes relationship to ../drawings/drawingN.xml,
     * stored as the run's r-namespace attribute, plus a content-type override. A null array writes
     * nothing.
     */
    public void writeChartUserShapes(Object oText, ShapeObject[] p, Element run, Relationships relShip) {
        if (p == null) {
            return;
        }
        ShapeObject drawShape = (ShapeObject) oText;
        ((ApplicationChart) drawShape.getDataByPointer()).getIndex();
        ((ApplicationChart) drawShape.getDataByPointer()).getSheet();
        // The chart's width and height are the reference size for every fraction computed in
        // writeChartShape.
        float w = drawShape.getWidth();
        float h = drawShape.getHeight();

        Document root = DocumentHelper.createDocument();
        Namespace namespace = new Namespace(
                "", "http://schemas.openxmlformats.org/drawingml/2006/chart");
        Element userShapes = root.addElement(new QName(
                "userShapes", namespace));
        userShapes.add(context.cdrNameSpace);
        userShapes.add(context.appNameSpace);
        userShapes.add(context.relNameSpace);
        Relationships tem = helper.getWordRelShip();
        helper.setWordRelShip(new Relationships());
        for (ShapeObject sp : p) {
            if (sp != null) {
                writeChartShape(userShapes, sp, w, h);
            }
        }

        String objectName;
        if (root != null) {
            objectName = "drawing" + nextDrawingIndex() + ".xml";
            String objectLoc = drawingsFolder() + File.separator + objectName;
            context.createXmlFile(objectLoc, root, true);
            Relationships drawingRelShip = helper.getWordRelShip();
            if (drawingRelShip != null && drawingRelShip.hasRelationships()) {
                context.writeRelsFile(drawingsFolder(), objectName, drawingRelShip);
            }
        } else {
            objectName = null;
        }
        if (objectName != null) {
            String chartName = relShip.addRelationship(
                    "http://schemas.openxmlformats.org/officeDocument/2006/relationships/chartUserShapes",
                    "../drawings/" + objectName, null);
            run.addAttribute(new QName("", context.relNameSpace), chartName);
            context.contentType.addOverride("/word/drawings/" + objectName,
                    "application/vnd.openxmlformats-officedocument.drawingml.chartshapes+xml");
        }
        helper.setWordRelShip(tem);
    }

    /**
     * Drops the context, the helper and all per-shape caches, and clears shapeId.
     */
    public void dispose() {
        context = null;
        helper = null;
        if (txbxContents != null) {
            txbxContents.clear();
            txbxContents = null;
        }
        if (txbxIds != null) {
            txbxIds.clear();
            txbxIds = null;
        }
        if (shapeNames != null) {
            shapeNames.clear();
            shapeNames = null;
        }
        shapeId = null;
    }

    /**
     * 取得填充用的 Relationships 对象，取出后清空缓存
     *
     * @return Relationships
     */
    public Relationships getFillRelationships() {
        // Hands over the relationships collected by writeRunFill and clears the field, so the next
        // writeRunFill starts a new set. When none were collected, it returns a new empty set.
        Relationships relationships = fillRelationships;
        if (relationships != null) {
            fillRelationships = null;
        } else {
            relationships = new Relationships();
        }
        return relationships;
    }

    /**
     * 复制数据流
     *
     * @param src  源数据流
     * @param dest 目标
     * @throws IOException e
     */
    public void copyStream(RandomAccessStream src, RandomAccessStream dest,
                           int limit)
            throws IOException {
        // Copies at most the bytes left after the source position: a length of 100, position 30
        // and limit 200 copy 70 bytes.
        int len = src.getLength();
        len -= src.getPosition();
        if (len < limit) {
            limit = len;
        }
        src.copyTo(dest, limit);
    }

    /**
     * 多媒体对象写入ole结构，即CompObj流，Ole10Native流。
     *
     * @param objectPool objectPool实例
     * @param mediaName  media 路径
     * @return objectPool实例
     * @throws IOException io异常
     */
    public WriterContext writeMediaObject(WriterContext objectPool, String mediaName) throws IOException {
        // Wraps a media file as OLE streams under objectPool and returns objectPool. It returns
        // null when the name is null, has no extension or has an unsupported extension. The
        // CompObj stream is opened at 74 bytes for wave, 75 for the listed audio types and 81 for
        // the listed video types. Ole10Native gets a 4-byte length prefix that is patched at the
        // end, and a missing media file leaves it empty. The entries are added in this order: the
        // Ole10 stream, CompObj, then Ole10Native.
        if (mediaName == null) {
            return null;
        }
        if (mediaName.lastIndexOf(".") == -1) { // 没扩展名不转换
            return null;
        }

        // The extension includes the dot and is lowercased, so Clip.AVI gives .avi.
        String type = mediaName.substring(mediaName.lastIndexOf("."), mediaName.length()).toLowerCase();
        CompoundDocumentWriter documentBuilder = new CompoundDocumentWriter();
        if (mediaName.endsWith("")) {
            return null;
        }
        RandomAccessStream compObjStream;
        if (type.endsWith(".wav")) {
            compObjStream = BitFlags.openStream(
                    BitFlags.createTempFile(BitFlags.getTempFolder(), "CompObj").getPath(), "", 74, false);
            compObjStream.write(new byte[]{});
        } else if (!type.endsWith("") && !type.endsWith(".midi") && !type.endsWith("")
                && !type.endsWith(".mid") && !type.endsWith("") && !type.endsWith("")
                && !type.endsWith("") && !type.endsWith("") && !type.endsWith(".aiff")
                && !type.endsWith("") && !type.endsWith("")) {
            if (!type.endsWith("") && !type.endsWith(".mpeg") && !type.endsWith("")
                    && !type.endsWith("") && !type.endsWith("") && !type.endsWith("")
                    && !type.endsWith(".avi") && !type.endsWith("") && !type.endsWith("")
                    && !type.endsWith("") && !type.endsWith("") && !type.endsWith("")
                    && !type.endsWith("") && !type.endsWith("")) {
                return null;
            }
            compObjStream = BitFlags.openStream(
                    BitFlags.createTempFile(BitFlags.getTempFolder(), "CompObj").getPath(), "", 81, false);
            compObjStream.write(new byte[]{});
        } else {
            compObjStream = BitFlags.openStream(
                    BitFlags.createTempFile(BitFlags.getTempFolder(), "CompObj").getPath(), "", 75, false);
            compObjStream.write(new byte[]{});
        }
        if (compObjStream != null) {
            RandomAccessStream ole10NativeStream = BitFlags.createGrowableStream(
                    BitFlags.getTempPath(".ole10Native"), "", false);
            // Wave data is copied raw after the length prefix. The prefix is then patched to the
            // total length minus 4, the size of everything after it.
            if (type.endsWith(".wav") && new File(mediaName).exists()) {
                RandomFile stream = new RandomFile(mediaName, "");
                int cur = ole10NativeStream.getPosition();
                ole10NativeStream.skipBytes(4);
                copyStream(stream, ole10NativeStream, stream.getLength());
                stream.close();
                ole10NativeStream.writeIntAt(cur, ole10NativeStream.getLength() - 4);
            } else if (new File(mediaName).exists()) {
                // Other media are packaged as a length prefix, a flag byte and a short, then the
                // path as NUL-terminated bytes in the platform default charset. A fixed int and a
                // size follow, then the path again, then the file size and the file content.
                // packageSize is the stream length minus 7, taken just after the first path.
                int cur = ole10NativeStream.getPosition();
                ole10NativeStream.skipBytes(4);
                ole10NativeStream.writeByte(2);
                ole10NativeStream.writeShortLE(0);

                ole10NativeStream.write(mediaName.getBytes());
                ole10NativeStream.writeByte(0);

                int packageSize = ole10NativeStream.getLength() - 7;
                ole10NativeStream.writeIntLE(196608);
                ole10NativeStream.writeIntLE(packageSize);
                ole10NativeStream.write(mediaName.getBytes());
                ole10NativeStream.writeByte(0);

                RandomFile fileStream = new RandomFile(mediaName, "");
                int mediaSize = fileStream.getLength();
                ole10NativeStream.writeIntLE(mediaSize);
                copyStream(fileStream, ole10NativeStream, mediaSize);
                fileStream.close();
                ole10NativeStream.writeIntAt(cur, ole10NativeStream.getLength() - 4);
            }

            if (ole10NativeStream != null) {
                // The Ole10 stream is opened at 20 bytes, given two shorts and a byte, then
                // truncated to 15 bytes.
                RandomAccessStream ole10Stream = BitFlags.openStream(
                        BitFlags.createTempFile(BitFlags.getTempFolder(), "").getPath(), "", 20, false);
                ole10Stream.writeShortLE(1);
                ole10Stream.writeShortLE(512);
                ole10Stream.writeByte(8);
                ole10Stream.truncate(15);

                objectPool.addChild(documentBuilder.createEntry("", 2, ole10Stream, -1, 0));
                objectPool.addChild(documentBuilder.createEntry("", 2, compObjStream, -1, 0));
                objectPool.addChild(documentBuilder.createEntry("", 2, ole10NativeStream, -1, 0));
            }
        }

        return objectPool;
    }

    /**
     * 获取文件存储路径
     *
     * @param parentPath 父级目录
     * @param fileName   文件名
     * @return 文件存储路径名称
     */
    public String nextFilePath(String parentPath, String fileName) {
        // Builds parent/fileNNNN plus an extension, padding the counter to four digits: 7 gives
        // file0007, 42 file0042 and 1234 file1234. The extension is fileName from its last dot
        // onward. If that dot lies before the last separator, or there is no dot but there is a
        // separator, the text after the separator is used. With neither, .jpg is used, and .gif
        // yields file0001.gif on the first call.
        fileCounter++;
        StringBuffer fName = new StringBuffer();
        fName.append(parentPath);
        String separator = File.separator;
        if (!parentPath.endsWith(separator)) {
            fName.append(separator);
        }
        if (fileCounter < 10) {
            fName.append("file000");
        } else if (fileCounter < 100) {
            fName.append("file00");
        } else if (fileCounter < 1000) {
            fName.append("file0");
        } else {
            fName.append("file");
        }
        fName.append(fileCounter);
        int pos1 = fileName.lastIndexOf('.');
        int pos2 = fileName.lastIndexOf(separator);
        if (pos1 < pos2) {
            pos1 = pos2 + 1;
        }
        if (pos1 >= 0) {
            fName.append(fileName.substring(pos1));
        } else {
            fName.append(".jpg");
        }

        return fName.toString();
    }

    /**
     * Creates the directory entry of an embedded package named _N from objectCounter. When type is
     * non-empty, the name is prefixed with type and a dot and the entry type is 6; otherwise the
     * entry type is 1. Type C:/tmp/a.ole with counter 3 gives C:/tmp/a.ole._3, the form that
     * writeOleObject later splits.
     */
    public WriterContext createOlePackage(String type) {
        String name = "_".concat(Integer.toString(objectCounter));

        DirectoryEntry prop = new DirectoryEntry();
        if (HtmlUtils.isNotEmpty(type)) {
            prop.setType(6);
            name = type.concat(".").concat(name);
        } else {
            prop.setType(1);
        }
        prop.setName(name);
        prop.setDirectoryId(-1);
        return new WriterContext(prop);
    }

    /**
     * Exposes the helper's id sequence, so other writers allocate from the same counter.
     */
    public int nextShapeId() {
        return helper.nextId();
    }

    /**
     * Writes VML fill attributes and a v:fill, or a w:background element when isBack is set.
     * Hidden fills write nothing, and fills that are off add only a filled attribute outside
     * background mode. Solid fills set fillcolor. Texture (1), pattern (2) and picture (3) fills
     * reference an image relationship and return early without one. Gradients (0) set their
     * colours, then angle, focus and type from the gradient style and variant.
     */
    public void writeFillProperties(Element ele, SharedAttrLib attr, int lineCol, int attIndex, boolean isBack) {
        if (FillPaintKit.isFillOn(attr, lineCol, attIndex) && !FillPaintKit.isFillHidden(attr, lineCol, attIndex)) {
            int fillType = FillPaintKit.getFillType(attr, lineCol, attIndex);
            if (fillType == -1) { // 实心
                Color fillColor = FillPaintKit.getFillColor(attr, lineCol, attIndex);
                if (fillColor != null) {
                    if (isBack) {   // <w:background>填充关联
                        ele.addElement(new QName("background", context.wordNameSpace))
                                .addAttribute(new QName("color", context.wordNameSpace), CellAttrUtil.toHex(fillColor));
                    } else {
                        ele.addAttribute("fillcolor", "#" + CellAttrUtil.toHex(fillColor));
                        // Transparency becomes an opacity value on a 65536 scale, so alpha 25
                        // gives 65536 - 16384 = 49152. Zero alpha writes no opacity.
                        int alpha = FillPaintKit.getTransparency(attr, lineCol, attIndex);
                        if (alpha > 0) {// 只有大于0才是透明
                            String value = Integer.toString((int) (65536.0 - alpha * 655.36)).concat("");
                            if (HtmlUtils.isNotEmpty(value)) {
                                ele.addElement(new QName("fill", context.vmlNameSpace)).addAttribute("opacity", value);
                            }
                        }
                    }
                }
            } else {
                Element fillElement;
                String type;
                if (fillType != 0) {
                    Element fill;
                    if (fillType == 1) {// 纹理填充
                        int textureIndex = FillPaintKit.getPictureType(attr, lineCol, attIndex);
                        ShapeImageWriter ia = new ShapeImageWriter(null);
                        // Indices from 32 up are custom picture textures. Lower indices use the
                        // built-in texture path from ColorUtil.
                        if (textureIndex >= 32) {
                            ia.setImageSource(PictureStreamUtil.resolvePicturePath(
                                    FillPaintKit.getPictureFile(attr, lineCol, attIndex), 3), (byte) 1, 1, false);
                        } else {
                            ia.setImageSource(ColorUtil.getTexturePath(textureIndex), (byte) 1, 2, false);
                        }
                        String relId = helper.resolveImageRel(null, ia.getImagePath(), context.mainRelShip);
                        if (!HtmlUtils.isNotEmpty(relId)) {// 参照ID无效
                            return;
                        }
                        if (!isBack) {
                            fill = ele.addElement(new QName("fill", context.vmlNameSpace));
                            fill.addAttribute(new QName("", context.relNameSpace), relId);
                            fill.addAttribute("type", "tile");
                            int alpha = FillPaintKit.getTransparency(attr, lineCol, attIndex);
                            if (alpha > 0) {
                                String value = Integer.toString((int) (65536.0 - alpha * 655.36)).concat("");
                                if (HtmlUtils.isNotEmpty(value)) {
                                    fill.addAttribute("opacity", value);
                                }
                            }
                            if (!FillPaintKit.isRotateWithShape(attr, lineCol, attIndex)) {
                                return;
                            }
                            fill.addAttribute("rotate", "");
                            return;
                        }
                        // Background mode nests v:background and v:fill under a white w:background
                        // and then falls through to write the fill type at the end.
                        Element back = ele.addElement(new QName("background", context.wordNameSpace));
                        back.addAttribute(new QName("color", context.wordNameSpace), "FFFFFF");
                        fillElement = back.addElement(new QName("background", context.vmlNameSpace))
                                .addElement(new QName("fill", context.vmlNameSpace));
                        fillElement.addAttribute(new QName("", context.relNameSpace), relId);
                        type = "tile";
                    } else if (fillType == 2) {// 图案填充
                        int patternIndex = FillPaintKit.getPatternType(attr, lineCol, attIndex);
                        Color forColor = FillPaintKit.getPatternForeColor(attr, lineCol, attIndex);
                        Color backColor = FillPaintKit.getPatternBackColor(attr, lineCol, attIndex);
                        String gifFile;
                        // Pattern fills need a foreground colour and a generated GIF. The GIF is
                        // registered as an image and then deleted from disk.
                        if (forColor == null || !HtmlUtils.isNotEmpty(gifFile = createGifFile(patternIndex))) {
                            return;
                        }
                        String id = helper.resolveImageRel(null, gifFile, context.mainRelShip);
                        new File(gifFile).delete();
                        if (!HtmlUtils.isNotEmpty(id)) {
                            return;
                        }
                        if (isBack) {
                            Element back = ele.addElement(new QName("background", context.wordNameSpace));
                            back.addAttribute(new QName("color", context.wordNameSpace), CellAttrUtil.toHex(forColor));
                            Element vmlBack = back.addElement(new QName("background", context.vmlNameSpace));
                            vmlBack.addAttribute(new QName("fillcolor", context.wordNameSpace),
                                    "#" + CellAttrUtil.toHex(forColor));
                            fillElement = vmlBack.addElement(new QName("fill", context.vmlNameSpace));
                            fillElement.addAttribute(new QName("", context.relNameSpace), id);
                            if (backColor != null) {
                                fillElement.addAttribute("color2", "#" + CellAttrUtil.toHex(backColor));
                            }
                        } else {
                            ele.addAttribute("fillcolor", "#" + CellAttrUtil.toHex(forColor));
                            fillElement = ele.addElement(new QName("fill", context.vmlNameSpace));
                            fillElement.addAttribute(new QName("", context.relNameSpace), id);
                            String title = BitFlags.getName(TextureConstantsObj.key1, patternIndex);
                            fillElement.addAttribute(new QName("title", context.officeNameSpace),
                                    title == null ? "" : title);
                            if (backColor != null) {
                                fillElement.addAttribute("color2", "#" + CellAttrUtil.toHex(backColor));
                            }
                            int alpha = FillPaintKit.getTransparency(attr, lineCol, attIndex);
                            if (alpha > 0) {
                                String value = Integer.toString((int) (65536.0 - alpha * 655.36)).concat("");
                                if (HtmlUtils.isNotEmpty(value)) {
                                    fillElement.addAttribute("opacity", value);
                                }
                            }
                        }
                        type = "pattern";
                    } else {
                        if (fillType != 3) {
                            return;
                        }
                        // 图片填充
                        String imageFile = PictureStreamUtil.resolvePicturePath(
                                FillPaintKit.getTextureFile(attr, lineCol, attIndex), 3);
                        String relId = helper.resolveImageRel(null, imageFile, context.mainRelShip);
                        if (!HtmlUtils.isNotEmpty(relId)) {
                            return;
                        }
                        if (!isBack) {
                            fill = ele.addElement(new QName("fill", context.vmlNameSpace));
                            fill.addAttribute(new QName("", context.relNameSpace), relId);
                            fill.addAttribute("type", "frame");
                            int alpha = FillPaintKit.getTransparency(attr, lineCol, attIndex);
                            if (alpha > 0) {
                                String value = Integer.toString((int) (65536.0 - alpha * 655.36)).concat("");
                                if (HtmlUtils.isNotEmpty(value)) {
                                    fill.addAttribute("opacity", value);
                                }
                            }
                            if (!FillPaintKit.isRotateWithShape(attr, lineCol, attIndex)) {
                                return;
                            }
                            fill.addAttribute("rotate", "");
                            return;
                        }
                        Element back = ele.addElement(new QName("background", context.wordNameSpace));
                        back.addAttribute(new QName("color", context.wordNameSpace), "FFFFFF");
                        fillElement = back.addElement(new QName("background", context.vmlNameSpace))
                                .addElement(new QName("fill", context.vmlNameSpace));
                        fillElement.addAttribute(new QName("", context.relNameSpace), relId);
                        type = "frame";
                    }
                } else {// 渐变
                    // Colour mode 2 is a multi-stop gradient, mode 0 one colour with a shade and
                    // mode 1 two colours. Other modes leave fillElement null, so the direction
                    // code below returns before writing a type.
                    int fillModel = FillPaintKit.getColorMode(attr, lineCol, attIndex);
                    if (fillModel != 0 && fillModel != 1) {
                        if (fillModel != 2) {
                            fillElement = null;
                        } else {// 多色渐变
                            Color[] colorList = FillPaintKit.getGradientColors(attr, lineCol, attIndex);
                            float[] posList = FillPaintKit.getGradientFractions(attr, lineCol, attIndex);
                            if (colorList == null || posList == null) {
                                fillElement = null;
                            } else {
                                // Builds the colors list with cumulative positions: the first stop
                                // is 0, each middle stop adds the previous fraction, and the last
                                // stop is 1. Three colours with a first fraction of 0.3 give 0
                                // #c1;0.3 #c2;1 #c3, and two colours give only the 0 and 1 stops.
                                int colors2Len = colorList.length;
                                float position = 0.0F;
                                String css = null;
                                Color lastColor = null;
                                for (int i = 0; i < colors2Len; i++) {
                                    if (i == 0) {
                                        css = "0 #" + CellAttrUtil.toHex(colorList[0]) + ";";
                                    } else {
                                        int last = colors2Len - 1;
                                        if (i < last) {
                                            css = css + (position + posList[i - 1]) + " #"
                                                    + CellAttrUtil.toHex(colorList[i]) + ";";
                                            // 通过循环累计的才是当前位置
                                            position += posList[i - 1];
                                        } else if (i == last) {
                                            css = css + "1 #" + CellAttrUtil.toHex(colorList[i]);
                                            lastColor = colorList[i];
                                        }
                                    }
                                }
                                if (!isBack) {
                                    ele.addAttribute("fillcolor", "#" + CellAttrUtil.toHex(colorList[0]));
                                    fillElement = ele.addElement(new QName("fill", context.vmlNameSpace));
                                    if (lastColor != null) {
                                        fillElement.addAttribute("color2", "#" + CellAttrUtil.toHex(lastColor));
                                    }
                                    if (HtmlUtils.isNotEmpty(css)) {
                                        fillElement.addAttribute("colors", css);
                                    }
                                } else {
                                    Element back = ele.addElement(new QName("background", context.wordNameSpace));
                                    back.addAttribute(new QName("color", context.wordNameSpace),
                                            CellAttrUtil.toHex(colorList[0]));
                                    fillElement = back.addElement(new QName("background", context.vmlNameSpace))
                                            .addElement(new QName("fill", context.vmlNameSpace));
                                    if (lastColor != null) {
                                        fillElement.addAttribute("color2", "#" + CellAttrUtil.toHex(lastColor));
                                    }
                                    if (HtmlUtils.isNotEmpty(css)) {
                                        fillElement.addAttribute("colors", css);
                                    }
                                    fillElement.addAttribute("method", "none");
                                }
                            }
                        }
                    } else {// 双色或单色渐变
                        Color firstColor = FillPaintKit.getGradientFirstColor(attr, lineCol, attIndex);
                        Color secondColor;
                        int darkness;
                        // For one-colour gradients, a shade of -1 or above 510 becomes 118. Shades
                        // up to 255 darken, and shades above 255 lighten by 510 minus the shade. A
                        // shade of 118 calls adjustColor(1, 118) and in background mode writes
                        // fill darken(118); 300 calls adjustColor(2, 210) and writes fill
                        // lighten(210).
                        if (fillModel == 1) {
                            secondColor = FillPaintKit.getGradientSecondColor(attr, lineCol, attIndex);
                            darkness = -1;
                        } else if (fillModel == 0) {
                            darkness = FillPaintKit.getGradientShade(attr, lineCol, attIndex);
                            if (darkness == -1 || darkness > 510) {
                                darkness = 118;
                            }
                            secondColor = FcShapeLayout.adjustColor(darkness / 256 + 1,
                                    darkness > 255 ? 510 - darkness : darkness, firstColor);
                        } else {
                            secondColor = null;
                            darkness = -1;
                        }
                        if (firstColor == null) {
                            fillElement = null;
                        } else if (!isBack) {
                            ele.addAttribute("fillcolor", "#" + CellAttrUtil.toHex(firstColor));
                            fillElement = ele.addElement(new QName("fill", context.vmlNameSpace));
                            if (secondColor != null) {
                                fillElement.addAttribute("color2", "#" + CellAttrUtil.toHex(secondColor));
                            }
                        } else {
                            Element back = ele.addElement(new QName("background", context.wordNameSpace));
                            back.addAttribute(new QName("color", context.wordNameSpace), CellAttrUtil.toHex(firstColor));
                            Element va = back.addElement(new QName("background", context.vmlNameSpace));
                            va.addAttribute("fillcolor", "#" + CellAttrUtil.toHex(firstColor));
                            fillElement = va.addElement(new QName("fill", context.vmlNameSpace));
                            if (darkness != -1) {
                                String value;
                                if (darkness <= 255) {
                                    value = "fill darken(" + darkness + ")";
                                } else {
                                    value = "fill lighten(" + (510 - darkness) + ")";
                                }
                                fillElement.addAttribute("color2", value);
                            } else if (secondColor != null) {
                                fillElement.addAttribute("color2", "#" + CellAttrUtil.toHex(secondColor));
                            }
                            fillElement.addAttribute("method", "linear sigma");
                        }
                    }
                    if (!isBack) {
                        if (FillPaintKit.isRotateWithShape(attr, lineCol, attIndex) && fillElement != null) {
                            fillElement.addAttribute("rotate", "");
                        }
                        int alpha = FillPaintKit.getTransparency(attr, lineCol, attIndex);
                        if (alpha > 0 && fillElement != null) {
                            String value = Integer.toString((int) (65536.0 - alpha * 655.36)).concat("");
                            if (HtmlUtils.isNotEmpty(value)) {
                                fillElement.addAttribute("opacity", value);
                            }
                        }
                    }
                    // 渐变方向
                    int dir = FillPaintKit.getGradientStyle(attr, lineCol, attIndex);
                    int fillCenter = FillPaintKit.getGradientVariant(attr, lineCol, attIndex);
                    // A style or variant of -1 writes no direction and no type. Styles 0–3 are
                    // linear, 4 is radial from a corner and 5 radial from the centre; any other
                    // style returns without a type.
                    if (dir == -1 || fillCenter == -1) {
                        return;
                    }
                    if (dir != 0 && dir != 1 && dir != 2 && dir != 3) {
                        // Corner radial: variant 1, 2 or 3 chooses the focus position, focus is
                        // 100% and the type gradientRadial is written on v:fill. fillElement then
                        // moves to a nested o:fill, so the closing type value gradientCenter lands
                        // on that nested element.
                        if (dir == 4) {
                            String focus;
                            if (fillCenter == 1) {
                                focus = "1";
                            } else if (fillCenter == 2) {
                                focus = ",1";
                            } else if (fillCenter == 3) {
                                focus = "1,1";
                            } else {
                                focus = null;
                            }
                            if (fillElement == null) {
                                return;
                            }
                            if (HtmlUtils.isNotEmpty(focus)) {
                                fillElement.addAttribute("focusposition", focus);
                            }
                            fillElement.addAttribute("focus", "100%");
                            fillElement.addAttribute("type", "gradientRadial");
                            fillElement = fillElement.addElement(new QName("fill", context.officeNameSpace));
                            fillElement.addAttribute(new QName("", context.vmlNameSpace), "view");
                            type = "gradientCenter";
                        } else {
                            if (dir != 5) {
                                return;
                            }
                            String focus;
                            if (fillCenter == 0) {
                                focus = "100%";
                            } else {
                                focus = null;
                            }
                            if (fillElement == null) {
                                return;
                            }
                            fillElement.addAttribute("focusposition", ".5,.5");
                            if (HtmlUtils.isNotEmpty(focus)) {
                                fillElement.addAttribute("focus", focus);
                            }
                            type = "gradientRadial";
                        }
                    } else {
                        // Linear: style 1 gives -90 degrees, 2 gives -135 and 3 gives -45, while
                        // style 0 keeps the default angle. Focus is 50% or -50% for the listed
                        // style and variant pairs, and 100% for variant 0 (except with style 3) or
                        // for variant 1 with style 3; otherwise there is no focus.
                        String angle;
                        if (dir == 1) {
                            angle = "-90";
                        } else if (dir == 2) {
                            angle = "-135";
                        } else if (dir == 3) {
                            angle = "-45";
                        } else {
                            angle = null;
                        }
                        String focus2;
                        if (dir == 0 && fillCenter == 2 || dir == 1 && fillCenter == 3
                                || dir == 2 && fillCenter == 3 || dir == 3 && fillCenter == 3) {
                            focus2 = "50%";
                        } else if (dir == 0 && fillCenter == 3 || dir == 1 && fillCenter == 2
                                || dir == 2 && fillCenter == 2 || dir == 3 && fillCenter == 2) {
                            focus2 = "-50%";
                        } else if (fillCenter == 0 && dir != 3 || fillCenter == 1 && dir == 3) {
                            focus2 = "100%";
                        } else {
                            focus2 = null;
                        }
                        if (fillElement == null) {
                            return;
                        }
                        if (HtmlUtils.isNotEmpty(angle)) {
                            fillElement.addAttribute("angle", angle);
                        }
                        if (HtmlUtils.isNotEmpty(focus2)) {
                            fillElement.addAttribute("focus", focus2);
                        }
                        type = "gradient";
                    }
                }
                // Reached by background texture, pattern and picture fills and by gradients that
                // have a direction; the type attribute is written last.
                fillElement.addAttribute("type", type);
            }
        } else if (!isBack) {
            ele.addAttribute("filled", "");
        }
    }

    /**
     * 输出run填充属性
     *
     * @param shareLib
     * @param lineCol
     * @param lineColRow
     * @param newlementExport
     */
    public void writeRunFill(SharedAttrLib shareLib, int lineCol, int lineColRow, Element newlementExport) {
        // Writes a DrawingML fill for a text run into newlementExport, using the fixed fill row
        // constant with the given library. Solid fills, gradients, pictures and patterns go to the
        // helper. Gradient and picture types first try the property writer's effect fill, which
        // records relationships in fillRelationships for getFillRelationships. When the element's
        // content() is null afterwards, the element is detached.
        if (fillRelationships == null) {
            fillRelationships = new Relationships();
        }
        if (FillPaintKit.isFillOn(shareLib, 268435479, lineColRow)
                && !FillPaintKit.isFillHidden(shareLib, 268435479, lineColRow)) {
            int type = FillPaintKit.getFillType(shareLib, 268435479, lineColRow);
            switch (type) {
                case -1:
                    helper.writeSolidFill(newlementExport, shareLib, 268435479, lineColRow, false, false);
                    break;
                case 0:
                    if (!helper.writer.getProperty().writeEffectFill(newlementExport, shareLib,
                            268435479, lineColRow, fillRelationships, false)) {
                        helper.writeGradFill(newlementExport, shareLib, 268435479, lineColRow, false);
                    }
                    break;
                case 1:
                    helper.writeBlipFillFromPicture(newlementExport, shareLib, 268435479, lineColRow);
                    break;
                case 2:
                    helper.writePattFill(newlementExport, shareLib, 268435479, lineColRow);
                    break;
                case 3:
                    if (!helper.writer.getProperty().writeEffectFill(newlementExport, shareLib,
                            268435479, lineColRow, fillRelationships, false)) {
                        helper.writeBlipFill(newlementExport, shareLib, 268435479, lineColRow);
                    }
                    break;
            }
            if (newlementExport.content() == null) {
                newlementExport.detach();
            }
        }
    }
}
