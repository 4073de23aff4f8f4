package emo.frame.shape;

/**
 * One shape container of a slide's drawing as the table reader gathers it: the group or child
 * bounds (left, top, right, bottom and their width/height, in drawing units), the size of the
 * client anchor (scaledWidth/scaledHeight), the shape type and id with the vertical-flip flag of
 * the shape record, the table's row count from the property table, the shape properties, and the
 * stream positions of the client text box (textOffset/textLength) and client data
 * (propsOffset/propsEnd), -1 when the container has none.
 */
class HtmlWriter {

    int left;
    int top;
    int right;
    int bottom;
    int width;
    int height;
    float scaledWidth;
    float scaledHeight;
    int typeCode;
    int shapeId;
    boolean flagValue;
    int rowCount;
    ShapeProperties textData;
    int textOffset = -1;
    int textLength;
    int textIndex = -1;
    int propsOffset = -1;
    int propsEnd = -1;
}
