package emo.fc.h.effect;

import text.chars.ScaleFactors;
import app.editor.ShapeObject;
import emo.commonkit.Units;
import emo.commonobj.IntList;
import emo.doors.DoorsSheet;
import emo.fc.html.HtmlUtils;
import emo.fc.image.ImportContext;
import emo.fc.h.docx.DrawingContext;
import emo.frame.shape.FcShapeLayout;
import emo.frame.shape.ShapeFactory;
import emo.graphics.objects.CompositeObject;
import emo.graphics.objects.SolidObject;
import emo.graphics.shapes.Connector;
import emo.graphics.shapes.line.Line;
import emo.wp.model.WPDocument;
import java.util.Hashtable;
import java.util.List;

import orge.dom4j.Element;
import orge.dom4j.Node;

public class ShapeImporter {
    private DrawingContext drawingContext;
    private ShapeFactory shapeFactory;
    private ShapeObject shape;
    private byte applicationType;
    private DoorsSheet docContext;
    private WPDocument document;
    private Hashtable<String, ShapeObject> shapeTable;
    private int lastId = -1;
    private ImportContext borderHost;

    private void applyConnector(boolean applyEndPath, int[] pathList) {
        Connector connector = (Connector) this.shape.getShapeByPointer();
        connector.setIsReadMS(true);
        connector.setRotation(this.shape.getRotateAngle());
        connector.setHorizonFlip(this.shape.isHorizontalFlip());
        connector.setVerticalFlip(this.shape.isVerticalFlip());

        float sx = this.shape.getX();
        float sy = this.shape.getY();
        float ex = this.shape.getX2();
        float ey = this.shape.getY2();
        // The nudge is a twentieth of Units.scale and is added only to the end point, so the start
        // point is never moved.
        float offset = Units.scale * 0.05f;

        // Keep the connector from collapsing to zero width or height.
        if (sx == ex) {
            ex += offset;
        }
        if (sy == ey) {
            ey += offset;
        }

        // The start point gets the unmodified coordinates; only the end may have been shifted by
        // the offset above.
        connector.setStartPoint(sx, sy);
        connector.setEndPoint(ex, ey);
        FcShapeLayout.applyConnectorMorph(connector, this.lastId, pathList, sx, sy, ex, ey);
        connector.changePoint(this.shape);
    }

    private void readCurve(Element node, boolean scaleByLineWidth) {
        this.shape = new SolidObject(this.docContext, 1, 0, null, null);
        this.shape.setFCReadFlag(true);
        Line line = (Line) this.shape.getShapeByPointer();
        line.setISheet(this.docContext);

        String fromStr = node.attributeValue("from", true);
        String control1Str = node.attributeValue("control1", true);
        String control2Str = node.attributeValue("control2", true);
        String toStr = node.attributeValue("to", true);
        float shapeX = 0.0f;
        float shapeY = 0.0f;

        // All four points are required; if any is missing, no points are set and the origin stays
        // at 0,0. Each attribute must hold at least two comma-separated numbers, or the index
        // reads below fail.
        if (fromStr != null && toStr != null && control1Str != null && control2Str != null) {
            float[] fromPoint = HtmlUtils.parseFloatListBy(fromStr, ',');
            float unit = Units.scale;
            float fromX = fromPoint[0] * unit;
            float fromY = fromPoint[1] * unit;

            float[] control1Point = HtmlUtils.parseFloatListBy(control1Str, ',');
            float control1X = control1Point[0] * unit;
            float control1Y = control1Point[1] * unit;
            // The origin is the smallest x and smallest y over from, both controls and to, taken
            // one point at a time.
            shapeX = control1X < fromX ? control1X : fromX;
            shapeY = control1Y < fromY ? control1Y : fromY;

            float[] control2Point = HtmlUtils.parseFloatListBy(control2Str, ',');
            float control2X = control2Point[0] * unit;
            float control2Y = control2Point[1] * unit;
            if (control2X < shapeX) {
                shapeX = control2X;
            }
            if (control2Y < shapeY) {
                shapeY = control2Y;
            }

            float[] endPoint = HtmlUtils.parseFloatListBy(toStr, ',');
            float endX = endPoint[0] * unit;
            float endY = endPoint[1] * unit;
            if (endX < shapeX) {
                shapeX = endX;
            }
            if (endY < shapeY) {
                shapeY = endY;
            }

            // Points are stored relative to the top-left corner of the bounding box.
            float startX = fromX - shapeX;
            float startY = fromY - shapeY;
            float ctrlX1 = control1X - shapeX;
            float ctrlY1 = control1Y - shapeY;
            float ctrlX2 = control2X - shapeX;
            float ctrlY2 = control2Y - shapeY;

            // The end point is made relative too, so all eight values share the same origin.
            float[] points = new float[]{startX, startY, ctrlX1, ctrlY1, ctrlX2, ctrlY2, endX - shapeX, endY - shapeY};
            int[] ids = new int[]{Line.setSignTogather(0, 0, 0), Line.setSignTogather(6, 0, 0)};
            line.setPoints(points, ids);
            line.setLineType(0);
        }
        line.setLineType(0);
        // The origin is scaled only when scaleByLineWidth is set, but the coordsize below is
        // scaled for type 28 whether or not the flag is set.
        if (scaleByLineWidth && this.applicationType == 28) {
            shapeX *= ScaleFactors.ratio;
            shapeY *= ScaleFactors.ratio;
        }

        String coordsizeStr = node.attributeValue("coordsize", true);
        float shapeWidth = 0.0f;
        float shapeHeight = 0.0f;
        if (coordsizeStr != null) {
            float[] size = HtmlUtils.parseFloatListBy(coordsizeStr, ',');
            shapeWidth = size[0];
            // A coordsize with a single value gives a height of zero.
            shapeHeight = size.length > 1 ? size[1] : 0.0f;
            if (this.applicationType == 28) {
                shapeWidth *= ScaleFactors.ratio;
                shapeHeight *= ScaleFactors.ratio;
            }
            // setStartEnd takes end coordinates, not a size, so the origin is added: origin 10
            // with coordsize 100 gives an end of 110.
            shapeWidth += shapeX;
            shapeHeight += shapeY;
        }

        this.shape.setStartEnd(shapeX, shapeY, shapeWidth, shapeHeight, true);
    }

    private void applyAttributeLibs(ShapeObject shape) {
        if (shape == null) {
            return;
        }
        // The other attribute libraries are copied only when the fill library is positive, so they
        // are applied together or not at all.
        int fillAttLib = this.shapeFactory.getFillAttLib();
        if (fillAttLib > 0) {
            shape.setFillAttLib(fillAttLib);
            shape.setLineAttLib(this.shapeFactory.getLineAttLib());
            shape.setLineOtherLib(this.shapeFactory.getLineOtherLib());
            shape.setShadowAttLib(this.shapeFactory.getShadowAttLib());
            shape.setThreeDAttLib(this.shapeFactory.getThreeDAttLib());
            shape.setTextAttLib(this.shapeFactory.getTextAttLib());
            shape.setShareAttLib(this.shapeFactory.getShareAttLib());
        }
    }

    private void readRelations(Element node, CompositeObject android_shape) {
        String attr = node.attributeValue("autolayout");
        // Autolayout is on when the attribute is absent or "t" in any case; any other value turns
        // it off.
        if (attr == null || attr.equalsIgnoreCase("t")) {
            android_shape.setAutoLayout(true);
        } else {
            android_shape.setAutoLayout(false);
        }
        Element relationTable = (Element) HtmlUtils.findChildNode(node, "relationtable");
        if (relationTable == null) {
            return;
        }

        List child = relationTable.content();
        if (child == null) {
            return;
        }
        int count = child.size();
        // Each relation takes three slots: source, destination and connector.
        int[] shapeRelArray = new int[3 * count];
        int shapeRelArrayIndex = 0;
        for (int j = 0; j < count; j++) {
            Node relation = (Node) child.get(j);
            if (!"rel".equalsIgnoreCase(relation.getName())) {
                continue;
            }

            Element rel = (Element) relation;
            String idsrc = rel.attributeValue("idsrc");
            if (idsrc == null) {
                shapeRelArray[shapeRelArrayIndex++] = -1;
            } else {
                // Only the text after the first '#' is used; without a '#', indexOf gives -1 and
                // the whole string is looked up.
                int poundIndex = idsrc.indexOf("#");
                String idString = idsrc.substring(poundIndex + 1);
                int id = this.shapeFactory.getShapeIndex(idString);
                shapeRelArray[shapeRelArrayIndex++] = id;
            }

            String iddest = rel.attributeValue("iddest");
            if (iddest == null) {
                shapeRelArray[shapeRelArrayIndex++] = -1;
            } else {
                int poundIndex = iddest.indexOf("#");
                String idString = iddest.substring(poundIndex + 1);
                int id = this.shapeFactory.getShapeIndex(idString);
                shapeRelArray[shapeRelArrayIndex++] = id;
            }

            String idcntr = rel.attributeValue("idcntr");
            if (idcntr == null) {
                shapeRelArray[shapeRelArrayIndex++] = -1;
            } else {
                int poundIndex = idcntr.indexOf("#");
                String idString = idcntr.substring(poundIndex + 1);
                int id = this.shapeFactory.getShapeIndex(idString);
                shapeRelArray[shapeRelArrayIndex++] = id;
            }

            // A relation pointing to itself marks the boss; it is taken out of the list.
            if (idsrc != null && idsrc.equalsIgnoreCase(iddest)) {
                shapeRelArrayIndex -= 3;
                android_shape.setBoss(shapeRelArray[shapeRelArrayIndex]);
            }
        }

        SolidObject android_object = null;
        // Both lists are reused and cleared for each leader; type 2 sources go to the employee
        // list and type 3 sources go to the assist list.
        IntList intlist1 = new IntList();
        IntList intlist2 = new IntList();
        // Each triple holds source, destination (the leader) and connector. Slots are set to -1 as
        // they are consumed, so a later pass skips relations already grouped under an earlier
        // leader.
        for (int i = 0; i < shapeRelArrayIndex / 3; i++) {
            intlist1.clear();
            intlist2.clear();
            int selfSpid = shapeRelArray[i * 3 + 1];
            if (selfSpid == -1) {
                continue;
            }

            int parentSpid;
            int selfIddx = shapeRelArray[i * 3];
            // The destination is cleared before processing, so the inner scan cannot match this
            // same triple again.
            shapeRelArray[i * 3 + 1] = -1;
            if (selfIddx != -1) {
                android_object = (SolidObject) this.docContext.getCellObjectForFC(49, selfIddx);
                shapeRelArray[i * 3] = -1;
                if (android_object != null) {
                    android_object.setLeader(selfSpid);
                    if (android_object.getNodeType() == 2) {
                        intlist1.add(Integer.valueOf(selfIddx));
                    } else if (android_object.getNodeType() == 3) {
                        intlist2.add(Integer.valueOf(selfIddx));
                    }
                }
            }

            if (shapeRelArray[i * 3 + 2] != -1) {
                parentSpid = shapeRelArray[i * 3 + 2];
                SolidObject parentShape = (SolidObject) this.docContext.getCellObjectForFC(49, parentSpid);
                shapeRelArray[i * 3 + 2] = -1;
                if (parentShape != null) {
                    // The connector shape gets the same leader, the source as its target and the
                    // source's node type.
                    parentShape.setLeader(selfSpid);
                    parentShape.setEmployeeTarget(selfIddx);
                    parentShape.setNodeType(android_object.getNodeType());
                }
            }

            // Collect the remaining relations that share the same leader.
            for (int k = i + 1; k < shapeRelArrayIndex / 3; k++) {
                if (shapeRelArray[k * 3 + 1] == selfSpid) {
                    shapeRelArray[k * 3 + 1] = -1;
                    selfIddx = shapeRelArray[k * 3];
                    if (selfIddx != -1) {
                        android_object = (SolidObject) this.docContext.getCellObjectForFC(49, selfIddx);
                        shapeRelArray[k * 3] = -1;
                        if (android_object != null) {
                            android_object.setLeader(selfSpid);
                            if (android_object.getNodeType() == 2) {
                                intlist1.add(Integer.valueOf(selfIddx));
                            } else if (android_object.getNodeType() == 3) {
                                intlist2.add(Integer.valueOf(selfIddx));
                            }
                        }
                    }

                    if (shapeRelArray[k * 3 + 2] != -1) {
                        parentSpid = shapeRelArray[k * 3 + 2];
                        SolidObject parentShape = (SolidObject) this.docContext.getCellObjectForFC(49, parentSpid);
                        shapeRelArray[k * 3 + 2] = -1;
                        if (parentShape != null) {
                            parentShape.setLeader(selfSpid);
                            parentShape.setEmployeeTarget(selfIddx);
                            parentShape.setNodeType(android_object.getNodeType());
                        }
                    }
                }
            }

            // The leader's employee and assist arrays are replaced with the lists built for this
            // group; a lookup that returns null leaves them unset.
            SolidObject leader = (SolidObject) this.docContext.getCellObjectForFC(49, selfSpid);
            if (leader != null) {
                leader.setEmployee(intlist1.toArray());
                leader.setAssist(intlist2.toArray());
            }
        }
    }
}
