package emo.fc.table;

import emo.graphics.objects.SolidObject;
import orge.dom4j.Element;

/**
 * The reader of a flat .docx package (one XML file of pkg:part elements) as the drawing readers
 * see it: DrawingConverter (its package source) and ShapeImporter take it beside the WordML 2003
 * reader CellParser, and ask it for the parts that pictures name and to read the text of text
 * boxes. Nothing in the program creates such a reader, so both paths stay unused until one does.
 */
public interface DocxImporter {

    /** The pkg:part element of a part, with its pkg:name and pkg:binaryData, or null. */
    Element findPartElement(String id);

    /** Reads a text box's content (w:txbxContent) into the shape, as CellParser.addShapeObject does. */
    void parseTextBox(SolidObject shape, Element content);
}
