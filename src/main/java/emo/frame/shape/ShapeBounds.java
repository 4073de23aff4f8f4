package emo.frame.shape;

import emo.graphics.objects.CanvasObject;

/**
 * Where an imported shape sits, as the file formats describe it: its frame (left/top/right/bottom,
 * x1..y2, start/end points), its flips and turn, and its anchor in a sheet or chart (start and end
 * cell with the offset into each cell, in points or as a fraction of the cell). Each reader fills
 * the fields its format has; the layout of the sheet places the shape from them.
 */
public class ShapeBounds {

    public int objectId;
    public int shapeId;

    public float left;
    public float top;
    public float right;
    public float bottom;
    public float x1;
    public float y1;
    public float x2;
    public float y2;
    public float startX;
    public float startY;
    public float endX;
    public float endY;
    public float originX;
    public float originY;
    public float anchorX1;
    public float anchorY1;
    public float anchorX2;
    public float anchorY2;
    public float childStartX;
    public float childStartY;
    public float childEndX;
    public float childEndY;
    public float cellLeft;
    public float cellTop;
    public float cellRight;
    public float cellBottom;

    public boolean flipH;
    public boolean flipV;
    public boolean flipX;
    public boolean flipY;
    public boolean horizontalFlip;
    public boolean verticalFlip;
    public float rotateAngle;
    public float rotation;

    public int startRow;
    public int startColumn;
    public int endRow;
    public int endColumn;
    public int rowIndex;
    public int colIndex;
    public int endRowIndex;
    public int endColIndex;
    public float rowOffset;
    public float colOffset;
    public float endRowOffset;
    public float endColOffset;
    public float startRowOffset;
    public float startColumnOffset;
    public float endColumnOffset;
    public float startRowScale;
    public float startColScale;
    public float endRowScale;
    public float endColScale;
    public float startColumnScale;
    public float endColumnScale;
    public float startCellHorScale;
    public float startCellVerScale;
    public float endCellHorScale;
    public float endCellVerScale;

    public boolean isCanvas;
    public CanvasObject canvas;

    public ShapeProperties savedState;
}
