package emo.frame.shape;

import text.chars.ScaleFactors;
import app.convert.RandomAccessStream;
import app.editor.ShapeObject;
import emo.chart.model.ApplicationChart;
import emo.commonkit.ShapeHelper;
import emo.commonkit.caption.HyperLink;
import emo.commonobj.IntList;
import emo.doors.DoorsSheet;
import emo.fc.document.CompoundDocumentReader;
import emo.fc.biff.WorkbookReader;
import emo.fc.LayoutEngine;
import emo.graphics.function.RotateOrFlipSupport;
import emo.graphics.function.ShapeUndoEditKit;
import emo.graphics.objects.CanvasObject;
import emo.graphics.objects.CompositeObject;
import emo.graphics.objects.Group;
import emo.graphics.shapes.AbsConnector;
import emo.graphics.shapes.BaseShape;
import emo.graphics.shapes.Connector;
import emo.graphics.shapes.line.Line;
import emo.interfaces.ss.Worksheet;
import emo.pg.model.slide.BasicSlide;
import emo.simpletext.model.ElementUtil;
import emo.ss.plugins.shape.SSShapeObjectManager;
import emo.wp.model.WPDocument;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Vector;

/**
 * Reads shape records from the stream into shape objects. applicationType picks the target: 1
 * works with the worksheet and cell anchors, 2 with the slide, and 3 with the document. The
 * initial -1 matches no branch.
 */
public class ShapeRecordReader {
    private byte applicationType = -1;
    private boolean dirty;

    private boolean autoFit;
    private AttrContext attrContext;
    private HashMap<Integer, DoorsItem> shapesById;

    private int kindCode;

    private ApplicationChart applicationChart;
    private ShapeProps props;
    private ShapeProps context;
    private ShapeObject currentObject;
    private String alternativeText;

    private DoorsSheet sheet;
    private WPDocument attrDocument;
    private LayoutEngine layoutEngine;
    private int[] bounds;
    private AttrHelper groupState;
    private ShapeFactory shapeTable;
    private ShapeObject currentShape;
    private BasicSlide slide;
    private Worksheet sheetContext;
    private Vector<int[]> adjustmentRecords;
    private CompoundDocumentReader exportState;
    private WorkbookReader workbookReader;
    private String cellName;

    private RandomAccessStream reader;
    private RandomAccessStream reader2;
    private IntList commonObject;
    private boolean hasChanged;
    private WPDocument document;

    /**
     * Reads four ints and either copies them into bounds1 (when result is true and bounds1 is
     * non-null) or applies them to currentShape. The locals are named in read order, but the
     * second value is stored as top and the third as right, so they act as x1, y1, x2, y2.
     */
    private void readBounds(ShapeBounds bounds1, boolean result) throws IOException {
        float left = 0.0F;
        float top = 0.0F;
        float right = 0.0F;
        float bottom = 0.0F;
        // Type 3 scales up by documentScale, type 2 scales down by presentationScale, and type 1
        // keeps the raw values. Any other type leaves all four at zero.
        if (this.applicationType == 3) {
            left = reader.readInt() * ScaleFactors.documentScale;
            right = reader.readInt() * ScaleFactors.documentScale;
            top = reader.readInt() * ScaleFactors.documentScale;
            bottom = reader.readInt() * ScaleFactors.documentScale;
        } else if (this.applicationType == 1) {
            left = reader.readInt();
            right = reader.readInt();
            top = reader.readInt();
            bottom = reader.readInt();
        } else if (this.applicationType == 2) {
            left = reader.readInt() / ScaleFactors.presentationScale;
            right = reader.readInt() / ScaleFactors.presentationScale;
            top = reader.readInt() / ScaleFactors.presentationScale;
            bottom = reader.readInt() / ScaleFactors.presentationScale;
            // For line-like shape types 20, 1 and 0, a reversed pair is recorded as a flip and
            // swapped so the start holds the smaller coordinate. This is skipped when filling
            // bounds1.
            if (!result && this.currentShape != null) {
                int type = this.currentShape.getShapeType();
                if (type == 20 || type == 1 || 0 == type) {
                    if (left > top) {
                        this.currentShape.setHorizontalFlip(true);
                        float tmp = left;
                        left = top;
                        top = tmp;
                    }

                    if (right > bottom) {
                        this.currentShape.setVerticalFlip(true);
                        float tmp = right;
                        right = bottom;
                        bottom = tmp;
                    }
                }
            }
        }

        if (result && bounds1 != null) {
            // Same ordering as above but without setting flip flags, so for type 2 bounds1 always
            // holds min before max.
            if (this.applicationType == 2) {
                if (left > top) {
                    float tmp = left;
                    left = top;
                    top = tmp;
                }

                if (right > bottom) {
                    float tmp = bottom;
                    bottom = right;
                    right = tmp;
                }
            }

            bounds1.left = left;
            bounds1.top = right;
            bounds1.right = top;
            bounds1.bottom = bottom;
        } else {
            // A spreadsheet shape read outside the dirty path is reset to start at cell 0,0 before
            // its coordinates are applied.
            if (this.applicationType == 1 && this.currentShape != null && !this.dirty) {
                this.currentShape.setStartRow(0);
                this.currentShape.setStartColumn(0);
            }

            if (this.currentShape != null && this.currentShape.getObjectType() != 21) {
                // Lines are fitted to the grid bounds in props before setStartEnd. This relies on
                // the shape pointer being a Line whenever the shape type is 0.
                if (this.currentShape.getShapeType() == 0 && this.currentShape.getShapeByPointer() != null && this.props != null) {
                    this.fitLineToBounds((Line) this.currentShape.getShapeByPointer(), left, right, top, bottom, this.props.gridLeft, this.props.gridTop, this.props.gridRight, this.props.gridBottom);
                }

                this.currentShape.setStartEnd(left, right, top, bottom, true);
            }
        }

    }

    /**
     * Reads an anchor record. For type 1 the layout depends on dirty and hasChanged. For type 2
     * the length must be 8 or 16. All other cases are skipped by length so the stream stays
     * aligned.
     */
    private void readShapeGeometry(boolean reuse, ShapeBounds size, int length, ShapeObject shape, HtmlWriter writer) throws IOException {
        if (this.applicationType == 1) {
            if (this.dirty) {
                // Two bytes are skipped before the four ints. The ints are fractions of a cell in
                // units of 1/4000, so 2000 gives 0.5.
                this.reader.skip(2);
                int startX = (int) this.reader.readInt();
                int startY = (int) this.reader.readInt();
                int endX = (int) this.reader.readInt();
                int endY = (int) this.reader.readInt();
                if (reuse && size != null) {
                    size.left = (float) startX;
                    size.top = (float) startY;
                    size.right = (float) endX;
                    size.bottom = (float) endY;
                } else {
                    shape.setStartCellHorScale((float) startX / 4000.0F);
                    shape.setStartCellVerScale((float) startY / 4000.0F);
                    shape.setEndCellHorScale((float) endX / 4000.0F);
                    shape.setEndCellVerScale((float) endY / 4000.0F);
                }
            } else if (this.hasChanged) {
                // Only an end point is read; the start is fixed at 0,0.
                shape.setStartEnd(0.0F, 0.0F, this.reader.readFloat(), this.reader.readFloat(), true);
            } else {
                int status = this.reader.readUShort();
                int col1 = this.reader.readUShort();
                int col1Offset = this.reader.readShort();
                int row1 = this.reader.readUShort();
                int row1Offset = this.reader.readShort();
                int col2 = this.reader.readUShort();
                int col2Offset = this.reader.readUShort();
                int row2 = this.reader.readUShort();
                int row2Offset = this.reader.readUShort();
                if (!reuse) {
                    // Status 0 and 1 both map to position 0; higher values drop by one.
                    shape.setCellPosition(status == 0 ? 0 : status - 1);
                }

                // Column offsets are divided by 1024 and row offsets by 256, then capped at 1.0. A
                // column offset of 512 gives 0.5, and a row offset of 300 gives 1.0. Negative
                // offsets are not raised.
                float sizeStartColHorScale;
                if ((sizeStartColHorScale = (float) col1Offset / 1024.0F) > 1.0F) {
                    sizeStartColHorScale = 1.0F;
                }

                float sizeStartRowVerScale;
                if ((sizeStartRowVerScale = (float) row1Offset / 256.0F) > 1.0F) {
                    sizeStartRowVerScale = 1.0F;
                }

                float sizeEndColHorScale;
                if ((sizeEndColHorScale = (float) col2Offset / 1024.0F) > 1.0F) {
                    sizeEndColHorScale = 1.0F;
                }

                float sizeEndRowVerScale;
                if ((sizeEndRowVerScale = (float) row2Offset / 256.0F) > 1.0F) {
                    sizeEndRowVerScale = 1.0F;
                }

                if (reuse) {
                    if (size != null) {
                        size.startRow = row1;
                        size.startColumn = col1;
                        size.endRow = row2;
                        size.endColumn = col2;
                        size.startColumnScale = sizeStartColHorScale;
                        size.startRowScale = sizeStartRowVerScale;
                        size.endColumnScale = sizeEndColHorScale;
                        size.endRowScale = sizeEndRowVerScale;
                    }
                } else {
                    // Each cell index is inserted with its own formula code and followed by its
                    // matching changeRC call, so keep the pairs together if reordering. The four
                    // scales are written after all the indices.
                    short[] formulas = FcShapeLayout.extendOthers(shape, 8);
                    formulas = FcShapeLayout.insertFormulaOp(formulas, 16003, row1);
                    shape.changeRC(2);
                    formulas = FcShapeLayout.insertFormulaOp(formulas, 16004, col1);
                    shape.changeRC(1);
                    formulas = FcShapeLayout.insertFormulaOp(formulas, 16007, row2);
                    shape.changeRC(4);
                    formulas = FcShapeLayout.insertFormulaOp(formulas, 16008, col2);
                    shape.changeRC(3);
                    formulas = FcShapeLayout.scaleFormula(formulas, 16005, sizeStartColHorScale);
                    formulas = FcShapeLayout.scaleFormula(formulas, 16006, sizeStartRowVerScale);
                    formulas = FcShapeLayout.scaleFormula(formulas, 16009, sizeEndColHorScale);
                    formulas = FcShapeLayout.scaleFormula(formulas, 16010, sizeEndRowVerScale);
                    FcShapeLayout.setOthers2(shape, formulas);
                }
            }
        } else {
            float vmax;
            float vmin;
            float umax;
            float umin;
            // Only type 2 reads this record here; other types consume its length and return.
            if (this.applicationType != 2) {
                this.reader.skip(length);
                return;
            }

            // Length 8 holds four shorts and length 16 holds four ints. Any other length is
            // skipped.
            if (length == 8) {
                // the short anchor stores top before left
                umax = (float) this.reader.readShort() / ScaleFactors.presentationScale;
                umin = (float) this.reader.readShort() / ScaleFactors.presentationScale;
                vmin = (float) this.reader.readShort() / ScaleFactors.presentationScale;
                vmax = (float) this.reader.readShort() / ScaleFactors.presentationScale;
            } else {
                if (length != 16) {
                    this.reader.skip(length);
                    return;
                }

                umin = this.reader.readInt();
                umax = this.reader.readInt();
                vmin = this.reader.readInt();
                vmax = this.reader.readInt();
                // Ints outside ±1352746 are rejected. A bad start becomes 0 and a bad end becomes
                // start + 1, so the shape keeps a one-unit size. The end checks use the already
                // corrected start, so keep this order.
                if (umin < -1352746.0F || umin > 1352746.0F) {
                    umin = 0.0F;
                }

                if (umax < -1352746.0F || umax > 1352746.0F) {
                    umax = 0.0F;
                }

                if (vmin < -1352746.0F || vmin > 1352746.0F) {
                    vmin = umin + 1.0F;
                }

                if (vmax < -1352746.0F || vmax > 1352746.0F) {
                    vmax = umax + 1.0F;
                }

                umin /= ScaleFactors.presentationScale;
                umax /= ScaleFactors.presentationScale;
                vmin /= ScaleFactors.presentationScale;
                vmax /= ScaleFactors.presentationScale;
            }

            // A reversed pair marks a flip on the shape and is swapped so min precedes max.
            if (shape != null) {
                if (umin > vmin) {
                    shape.setHorizontalFlip(true);
                    float tmp = vmin;
                    vmin = umin;
                    umin = tmp;
                }

                if (umax > vmax) {
                    shape.setVerticalFlip(true);
                    float tmp = vmax;
                    vmax = umax;
                    umax = tmp;
                }
            }

            // Swapped again here because shape may be null, in which case the block above did not
            // run. After a swap above, these tests are false.
            if (reuse && size != null) {
                if (umin > vmin) {
                    float tmp = vmin;
                    vmin = umin;
                    umin = tmp;
                }

                if (umax > vmax) {
                    float tmp = vmax;
                    vmax = umax;
                    umax = tmp;
                }

                size.left = umin;
                size.top = umax;
                size.right = vmin;
                size.bottom = vmax;
            } else {
                // This path dereferences shape, so callers passing reuse as false must also pass a
                // shape.
                if (shape.getShapeType() == 0 && shape.getShapeByPointer() != null && this.props != null) {
                    this.fitLineToBounds((Line) shape.getShapeByPointer(), umin, umax, vmin, vmax, this.props.gridLeft, this.props.gridTop, this.props.gridRight, this.props.gridBottom);
                }

                shape.setStartEnd(umin, umax, vmin, vmax, true);
            }

            // Multiplying by presentationScale turns the width and height back into stream units.
            if (writer != null) {
                writer.width = (vmin - umin) * ScaleFactors.presentationScale;
                writer.height = (vmax - umax) * ScaleFactors.presentationScale;
            }
        }
    }

    /**
     * Reads a connector rule: the connector id in cellno, the ids of the shapes at each end, and
     * the connection-site indexes. All fields are consumed before any early return, whether for a
     * missing shape or a type outside 32..40.
     */
    private void readConnectors() throws IOException {
        this.reader.skip(4);
        int start = this.reader.readInt();
        int end = this.reader.readInt();
        int cellno = this.reader.readInt();
        int startPosition = this.reader.readInt();
        int endPosition = this.reader.readInt();
        ShapeObject currentShape = this.shapeTable.findObject(cellno);
        if (currentShape == null) {
            return;
        }

        BaseShape sp = currentShape.getShapeByPointer();
        if (sp == null) {
            return;
        }

        int type = sp.getType();
        if (type < 32 || type > 40) {
            return;
        }

        ShapeObject startShape = this.shapeTable.findObject(start);
        ShapeObject endShape = this.shapeTable.findObject(end);
        // Top-level spreadsheet connectors are not wired here. Their ends are stored in
        // drawingManager.connectorAimData, keyed by object ID, with -1 for a missing end shape.
        if (currentShape.getParentObject() == null && this.applicationType == 1) {
            if (this.workbookReader != null) {
                FcShapeLayout drawing = this.workbookReader.drawingManager;
                if (drawing.connectorAimData == null) {
                    drawing.connectorAimData = new HashMap<>();
                }

                drawing.connectorAimData.put(currentShape.getObjectID(), new int[] {startShape == null ? -1 : startShape.getColumnNumber(), endShape == null ? -1 : endShape.getColumnNumber(), startPosition, endPosition});
            }
        } else {
            AbsConnector connector = (Connector) sp;
            if (startShape != null) {
                sp = startShape.getShapeByPointer();
                int startType = startShape.getShapeType();
                // A start on a line shape (type 0 or 20) is attached only if its index fits the
                // line's points, i.e. startPosition + 1 <= point count. For example, index 3 needs
                // 4 points.
                if (startType != 0 && startType != 20 || !(sp instanceof Line) || startPosition + 1 <= ((Line) sp).getPointCount()) {
                    connector.setStartAim(currentShape, startShape, false);
                } else {
                    connector.setStartAim(currentShape, null, false);
                }
            } else {
                connector.setStartAim(currentShape, null, false);
            }

            connector.setEndAim(currentShape, endShape, false);
            // An index of -1 with a shape present detaches that end again. Otherwise the index is
            // stored as read, including -1 when there is no shape.
            if (startPosition == -1 && startShape != null) {
                connector.setStartAim(currentShape, null, false);
            } else {
                connector.setStartIndex(startPosition);
            }

            if (endPosition == -1 && endShape != null) {
                connector.setEndAim(currentShape, null, false);
            } else {
                connector.setEndIndex(endPosition);
            }
        }

    }

    /**
     * Length 8 gives four shorts in the order top, left, right, bottom. Length 16 gives four
     * 4-byte fields, of which only the first two bytes of each are read. Other lengths are
     * skipped. When data is null, the values go to currentShape, which must then be non-null.
     */
    private void readShortBounds(ShapeBounds data, int length, ShapeObject currentShape) throws IOException {
        float right;
        float top;
        float left;
        float bottom;
        if (length == 8) {
            top = (float) this.reader.readShort();
            left = (float) this.reader.readShort() / ScaleFactors.presentationScale;
            right = (float) this.reader.readShort() / ScaleFactors.presentationScale;
            bottom = (float) this.reader.readShort() / ScaleFactors.presentationScale;
            top /= ScaleFactors.presentationScale;
        } else {
            if (length != 16) {
                this.reader.skip(length);
                return;
            }

            left = (float) this.reader.readShort();
            this.reader.skip(2);
            top = (float) this.reader.readShort() / ScaleFactors.presentationScale;
            this.reader.skip(2);
            right = (float) this.reader.readShort() / ScaleFactors.presentationScale;
            this.reader.skip(2);
            bottom = (float) this.reader.readShort() / ScaleFactors.presentationScale;
            this.reader.skip(2);
            left /= ScaleFactors.presentationScale;
        }

        if (data != null) {
            data.left = left;
            data.top = top;
            data.right = right;
            data.bottom = bottom;
        } else {
            currentShape.setStartEnd(left, top, right, bottom, true);
        }

    }

    //公式
    private void readFormulas(ShapeProps state, BaseShape shape) throws IOException {
        // A count of zero returns at once. Otherwise 4 bytes are skipped, then each formula takes
        // 8 bytes: a function code and three operands, joined with spaces.
        int formulas = this.reader.readUShort();
        if (formulas < 1) {
            return;
        }

        StringBuffer str = new StringBuffer();
        this.reader.skip(4);
        String[] strs = new String[formulas];

        for (int adj = 0; adj < formulas; ++adj) {
            str.setLength(0);
            str.append(FcShapeLayout.functionName(this.reader.readUShort()));
            str.append(" ");
            str.append(FcShapeLayout.operandToString(this.reader.readUShort()));
            str.append(" ");
            str.append(FcShapeLayout.operandToString(this.reader.readUShort()));
            str.append(" ");
            str.append(FcShapeLayout.operandToString(this.reader.readUShort()));
            strs[adj] = str.toString();
        }

        shape.setFormulaForFC(strs, true);
        // Adjustment values of -1 are left out, and each kept value gets a trailing comma, so
        // {5400, -1, 10800} becomes "5400,10800,". Nothing is set if every value is -1.
        int[] adj = state.adjustments;
        if (adj != null) {
            str.setLength(0);
            int i = 0;

            for (int len = adj.length; i < len; ++i) {
                if (adj[i] != -1) {
                    str.append(adj[i]);
                    str.append(",");
                }
            }

            if (str.length() > 0) {
                shape.setAdjForFC(str.toString());
            }
        }

    }

    /**
     * Reads the vertex record of currentShape, whose pointer must be a Line. directions, angles
     * and values are emptied afterwards so callers can reuse them.
     */
    private void readPathSegments(ArrayList<Byte> directions, ShapeProps state, IntList angles, IntList values) throws IOException {
        Line shape = (Line) this.currentShape.getShapeByPointer();
        int count = this.reader.readUShort();
        this.reader.skip(2);
        int bytes = this.reader.readUShort();
        // An entry size of 65520 is read as 4 bytes per entry.
        if (bytes == 65520) {
            bytes = 4;
        }

        if (values == null) {
            values = new IntList();
        }

        // With no directions given, a default is built from lineKind. Kinds 0 and 1 get one 0 per
        // point. Kinds 2 and 3 get (count + 2) / 3 segments, marked 1 for the first, 2 for the
        // last and 3 in between, so 7 points give 1, 3, 2 and a single segment gets 1. Each entry
        // gets a zero value.
        if (directions == null || directions.size() == 0) {
            int mode = state.lineKind;
            if (mode != 0 && mode != 1) {
                if (mode == 2 || mode == 3) {
                    int segments = (count + 2) / 3;
                    directions = new ArrayList<Byte>(segments);

                    for (int k = 0; k < segments; ++k) {
                        directions.add(k == 0 ? Byte.valueOf((byte) 1) : (k + 1 == segments ? Byte.valueOf((byte) 2) : Byte.valueOf((byte) 3)));
                        values.add(0);
                    }
                }
            } else {
                directions = new ArrayList<Byte>(count);

                for (int i = 0; i < count; ++i) {
                    directions.add(Byte.valueOf((byte) 0));
                    values.add(0);
                }
            }
        }

        FcShapeLayout.readPathData(this.reader, directions, angles, values, shape, bytes, this.autoFit);
        directions.clear();
        if (angles != null) {
            angles.clear();
        }

        values.clear();
        shape.setLineType(0);
    }

    /**
     * Reads a group container whose body is length bytes and collects its children. It returns
     * null for a non-canvas group with no children. Nested groups are read with a fresh
     * ShapeBounds, while shape records fill in the bounds passed in.
     */
    private CompositeObject readGroup(int length, ShapeBounds bounds, boolean isSub) throws IOException {
        this.reader.skip(2);
        int mode = this.reader.readUShort();
        int adj = this.reader.readInt();
        // A negative child length would make both the skip and the remaining count meaningless, so
        // it aborts the read.
        if (adj < 0) {
            throw new IOException("Invalid record length: " + adj);
        }
        // ang is what remains after the first child and its 8-byte header. For example, length 100
        // with a 40-byte first child leaves 52, and a 44-byte second child brings it to 0 and ends
        // the loop.
        int ang = length - 8 - adj;
        ArrayList<ShapeObject> container = new ArrayList<ShapeObject>();
        HyperLink link = null;

        while (true) {
            switch (mode) {
                case 61443: // group container
                    ShapeObject ind = this.readGroup(adj, new ShapeBounds(), true);
                    if (ind != null)
                        container.add(ind);
                    break;
                case 61444: // shape container
                    HyperLink ind1 = this.readShapeRecord(adj, bounds, false);
                    // Only the first hyperlink found among the direct shape children is kept for
                    // the group.
                    if (link == null)
                        link = ind1;
                    if ((!bounds.isCanvas || this.currentShape.getObjectType() != 21) && this.currentShape != null && !this.currentShape.isGroup())
                        container.add(this.currentShape);
                    break;
                default:
                    this.reader.skip(adj);
                    break;
            }

            // The check comes after a child is processed, so at least one child is always read.
            if (ang <= 0)
                break;
            this.reader.skip(2);
            mode = this.reader.readUShort();
            adj = this.reader.readInt();
            if (adj < 0) {
                throw new IOException("Invalid record length: " + adj);
            }
            ang -= 8;
            ang -= adj;
        }

        int resultExtra = container.size();
        if (resultExtra == 0 && !bounds.isCanvas) {
            return null;
        }

        CompositeObject result = null;
        if (bounds.isCanvas) {
            result = bounds.group;
            // The application type codes are remapped for the canvas: 1 becomes 0, 3 becomes 1,
            // and 2 stays 2.
            byte sub = this.applicationType;
            if (sub == 1) {
                result.setApplicationType(0);
            } else if (sub == 3) {
                result.setApplicationType(1);
            } else if (sub == 2) {
                result.setApplicationType(2);
            }

            for (int i = 0; i < resultExtra; ++i)
                result.addObject(container.get(i), false);

            result.setScaleCanvas(true);
            result.setDefaultText(false);
        } else {
            result = new Group(this.sheet, resultExtra, null);
            result.setFCReadFlag(true);
            int[] indexes = result.getSubByPointer();
            // All children share the current groupIdCounter value, which is advanced once per
            // group after they are regrouped.
            int ind = ShapeHelper.groupIdCounter;

            for (int i = 0; i < resultExtra; ++i) {
                ShapeObject shape = container.get(i);
                ShapeUndoEditKit.regroupObject(shape, ind, false);
                indexes[i] = shape.getColumnNumber();
            }

            ++ShapeHelper.groupIdCounter;
            this.applyLibraryAttributes(result, false, false);
            FcShapeLayout.applyDefaultStyle(result);
            if (link != null)
                result.setHyperLinkByPointer(link);
        }

        result.setObjectID(bounds.objectId);
        // Registered under the record's object ID before any application-specific ID is assigned
        // below.
        this.shapeTable.putObject(bounds.objectId, result);
        if (bounds.flipH) {
            result.setHorizontalFlip(true);
        }
        if (bounds.flipV) {
            result.setVerticalFlip(true);
        }
        if (this.applicationType == 1) {
            if (bounds.props.hidden) {
                result.setHide(1);
            }
            // The group is added to the sheet model here, and its children are removed from it
            // further down, so they are reached only through the group.
            if (!this.dirty) {
                ((SSShapeObjectManager) this.sheetContext.getShapeModel()).addObjectWithEdit(result, false);
            } else {
                this.applicationChart.getShapeModel().addObject(result, false);
            }
        } else if (this.applicationType == 3) {
            if (this.shapesById != null) {
                DoorsItem ind = this.shapesById.get(bounds.objectId);
                if (ind != null) {
                    this.applyCellStyle(result, ind, bounds.props, false);
                    result.setCoordinateState((byte) 1);
                }
            }

            int ind1 = ElementUtil.allocateIndex(this.sheet, 49);
            ElementUtil.attachElement(this.document, this.sheet, 49, ind1, result);
            result.setColumnNumber(ind1);
            result.setApplicationType(1);
            float[] points = bounds.props.surroundPoints;
            if (points != null) {
                result.setSurroundPointsXByPointer(points);
                result.setRecalPath(false);
            }
        } else if (this.applicationType == 2 && this.slide != null) {
            if (bounds.props.hidden) {
                result.setHide(1);
            }

            if (isSub) {
                result.setParent(this.slide);
                result.setApplicationType(2);
                // Nested slide groups take their cell-object index as both column number and
                // object ID, replacing the ID set above. The shapeTable entry keeps the record's
                // ID.
                int ind1 = this.sheet.setCellObject(49, result);
                result.setColumnNumber(ind1);
                result.setObjectID(ind1);
            } else {
                this.slide.addObject4FC(result);
                if (result != null) {
                    int ind1 = this.slide.getModelType();
                    // Model types 0 to 3 mark the group as a template object.
                    if (ind1 == 0 || ind1 == 3 || ind1 == 1 || ind1 == 2) {
                        result.setTemplateObj(true);
                    }
                }
            }
        }

        for (int i = 0; i < resultExtra; ++i) {
            ShapeObject shape = container.get(i);
            shape.setParentObject(result);
            if (this.applicationType == 1) {
                if (!this.dirty) {
                    ((SSShapeObjectManager) this.sheetContext.getShapeModel()).removeIndex(shape.getColumnNumber());
                } else {
                    this.applicationChart.getShapeModel().removeIndex(shape.getColumnNumber());
                }
            }
        }

        result.setLockRatio(bounds.props.lockRatio ? 1 : 0);
        result.setRotateAngle(bounds.props.rotateAngle);
        result.setStartEnd(bounds.startX, bounds.startY, bounds.endX, bounds.endY, true);
        // Nested groups and non-spreadsheet groups use absolute bounds. A top-level spreadsheet
        // group uses 1/4000 cell scales when dirty; otherwise its bounds are stored in
        // drawingManager.sheetBounds by object ID.
        if (isSub || this.applicationType != 1) {
            float left = bounds.left;
            float top = bounds.top;
            result.setBounds(left, top, bounds.right - left, bounds.bottom - top);
        } else if (this.dirty) {
            result.setStartCellHorScale(bounds.left / 4000.0F);
            result.setStartCellVerScale(bounds.top / 4000.0F);
            result.setEndCellHorScale(bounds.right / 4000.0F);
            result.setEndCellVerScale(bounds.bottom / 4000.0F);
        } else if (this.workbookReader != null) {
            FcShapeLayout drawing = this.workbookReader.drawingManager;
            if (drawing.sheetBounds == null) {
                drawing.sheetBounds = new HashMap<>();
            }

            this.workbookReader.drawingManager.sheetBounds.put(bounds.objectId, bounds);
        }

        // Canvas scaling was switched on while the children were added and is switched off once
        // the bounds are set.
        if (bounds.isCanvas) {
            ((CanvasObject) result).setScaleCanvas(false);
            result.fcNeedBool = true;
        }

        if (this.alternativeText != null && this.alternativeText.length() > 0 && result != null) {
            result.setAlternativeText(this.alternativeText);
        }

        // Flip flags are set on every group above, but the geometric flip is applied only where
        // absolute bounds were set.
        if (isSub || this.applicationType != 1) {
            if (bounds.flipH || bounds.flipV) {
                RotateOrFlipSupport.flipShape(result, bounds.flipH, bounds.flipV);
            }
        }

        if (bounds.isCanvas) {
            mode = this.shapeTable.canvasType;
            // 75 acts as the reset value. Any other canvasType is applied once and then reset, so
            // the next canvas does not inherit it.
            if (mode != 75) {
                result.changeType(mode);
                this.shapeTable.canvasType = 75;
            }
        }
        return result;
    }
}
