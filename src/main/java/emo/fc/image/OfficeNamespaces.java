package emo.fc.image;

import orge.dom4j.Namespace;

/**
 * Namespaces the OOXML writers name elements and attributes in outside a part's own vocabulary.
 */
public class OfficeNamespaces {

    /** Word 2010 elements, among them the ink content part (w14:contentPart). */
    public static final Namespace WORD_INK = new Namespace("w14", "http://schemas.microsoft.com/office/word/2010/wordml");
    /** Relationship ids (r:id). */
    public static final Namespace RELATIONSHIPS = new Namespace("r",
            "http://schemas.openxmlformats.org/officeDocument/2006/relationships");
    /** DrawingML main. */
    public static final Namespace DRAWINGML = new Namespace("a", "http://schemas.openxmlformats.org/drawingml/2006/main");
    /** VML Office extensions (o:lock ...). */
    public static final Namespace OFFICE = new Namespace("o", "urn:schemas-microsoft-com:office:office");
}
