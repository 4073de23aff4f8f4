/*
 * Builds and edits organization-chart trees of shapes inside a canvas, and lays those trees out
 * automatically. Nodes are linked by column numbers: each node stores its leader's column and
 * arrays of assistant and employee columns. Each chart connector stores its leader and target
 * columns, so findConnector can find it again and connectNodes can re-bind it. Each editing
 * command follows the same pattern: take undo snapshots, change the links, create or re-bind
 * connectors, call layoutCanvas, then fire one compound undo edit and notify listeners. When auto
 * layout is on, layoutCanvas computes depths, collects the nodes in preorder into the shared
 * static treeNodes list, gives every node the root's size, places subtrees recursively by format
 * type, shifts subtrees to remove overlaps, and scales the result back into the canvas's previous
 * bounds.
 */
package emo.graphics.function;

import com.android.java.awt.Color;
import com.android.java.awt.Font;
import com.android.java.awt.FontMetrics;

import app.chart.strings.ChartDefaultStrings;
import app.util.AwManager;
import app.editor.EditHandler;
import app.editor.EditorController;
import app.editor.ObjectManager;
import app.editor.ShapeObject;
import app.editor2.TextObjectEditor;
import doc.model.api.Document2;
import emo.commonkit.ClassFactory;
import emo.commonkit.TextAttrUtil;
import emo.commonkit.Units;
import emo.commonkit.font.FontCache;
import emo.commonpg.PGRenderUtils;
import emo.doors.DoorsSheet;
import emo.doors.SharedAttrLib;
import emo.doors.undo.ECompoundEdit;
import emo.simpletext.model.undo.UndoEdit2;
import emo.ebeans.Theme;
import emo.graphics.ShapeChangeEvent;
import emo.graphics.attr.BorderAttrHelper;
import emo.graphics.objects.CanvasObject;
import emo.graphics.objects.CompositeObject;
import emo.graphics.objects.ShapeAttributeUtils;
import emo.graphics.objects.SolidObject;
import emo.graphics.shapes.AbsConnector;
import emo.graphics.shapes.Connector;
import emo.graphics.undo.AddNodeUndoEdit;
import emo.graphics.undo.OrganizeUndoEdit;
import emo.graphics.undo.RemoveNodeUndoEdit;
import emo.pg.ptext.PModelUtil;
import emo.simpletext.control.TextControl;
import emo.simpletext.control.TextUnitUtil;
import emo.simpletext.model.ESimpleAttributeSet;
import emo.wp.control.TextObject;

import java.util.ArrayList;
import java.util.Enumeration;

/**
 * 自动版式
 */
public class OrganizationLayout {
    /**
     * Scratch list that fitToBounds clears and refills with every direct child of the canvas that
     * is neither node type 0 nor a connector. Because it is static and shared, its contents only
     * mean something right after that call.
     */
    static ArrayList<ShapeObject> movableNodes = new ArrayList<>();
    /**
     * Preorder list of the tree (a node, then each assistant subtree, then each employee subtree),
     * filled by layoutCanvas and scanned by resolveOverlaps. It is cleared at the end of each
     * layout so the next layout starts empty.
     */
    private static ArrayList<ShapeObject> treeNodes = new ArrayList<>();

    /**
     * 在空白区新建一个组织结构图
     */
    public static void createOrganization(EditorController ctrl) {
        // Builds a new chart: an organization canvas with fill and line hidden, one node of type 1
        // and three of type 2. The employees are linked under the root and each link gets a
        // connector. The canvas is then bounded and registered, every node is given the same size,
        // and every node gets centred text before layout runs.
        DoorsSheet dsh = ctrl.getActiveCellSheet();
        int[] sidx = ctrl.getActiveMasterLibs();
        CanvasObject canvas = new CanvasObject(dsh, sidx, ctrl);
        // 标志是组织结构容器
        canvas.setIsOrganization(true);
        SharedAttrLib shl = canvas.getShareAttLib();
        int fillAttRow = canvas.getFillAttRow();
        int fillAttLib = canvas.getFillAttLib();
        // Visibility is switched off for both fill and line. Each call returns a lib index, which
        // is stored back on the canvas.
        canvas.setFillAttLib(canvas.getFillInfo().setVisible(shl, fillAttRow, fillAttLib, false));
        canvas.setLineOtherLib(canvas.getLineInfo().setVisible(shl, fillAttRow, fillAttLib, false));
        ShapeObject bossNode = new SolidObject(dsh, 1, 2, sidx, ctrl, 1);
        ShapeObject employee1 = new SolidObject(dsh, 1, 2, sidx, ctrl, 2);
        ShapeObject employee2 = new SolidObject(dsh, 1, 2, sidx, ctrl, 2);
        ShapeObject employee3 = new SolidObject(dsh, 1, 2, sidx, ctrl, 2);
        // 将图形对象添加到容器中
        canvas.addObject(bossNode, false);
        canvas.addObject(employee1, false);
        canvas.addObject(employee2, false);
        canvas.addObject(employee3, false);
        // 设置其ID
        ObjectManager model = ctrl.getModel();
        model.setObjectID(bossNode);
        model.setObjectID(employee1);
        model.setObjectID(employee2);
        model.setObjectID(employee3);

        // 设置颜色
        ctrl.setNodeDefaultColor(bossNode);
        ctrl.setNodeDefaultColor(employee1);
        ctrl.setNodeDefaultColor(employee2);
        ctrl.setNodeDefaultColor(employee3);

        // 形状进行连接
        // 连接到老板结点中
        addEmployee(bossNode, -1, employee1);
        // An index of -1 appends, so the employees keep positions 0, 1, 2. These match the index
        // arguments passed to createConnector below, which pick each connector's end point by
        // parity when the root's format type is 1.
        addEmployee(bossNode, -1, employee2);
        addEmployee(bossNode, -1, employee3);
        // 创建连接线
        createConnector(ctrl, canvas, bossNode, employee1, 0, null);
        // addEmployee gives each employee its column number, which createConnector stores as the
        // connector's target. findConnector later relies on that column to locate the line.
        createConnector(ctrl, canvas, bossNode, employee2, 1, null);
        createConnector(ctrl, canvas, bossNode, employee3, 2, null);

        // The bounds must be set, and the canvas added, before node sizes are derived from the
        // canvas width and height below.
        canvas.setBounds(0, 0, 552, 276);
        ctrl.addOrganization(canvas);
        // The casts truncate the values. With 552 x 276, ww = (int)(552 / 3.34) = 165 and hh =
        // (int)(276 / 2.5) = 110.
        float ww = (int) (canvas.getWidth() / 3.34f);
        float hh = (int) (canvas.getHeight() / 2.5f);
        // 进行重布局大小控制
        employee1.setSize(ww, hh);
        employee2.setSize(ww, hh);
        employee3.setSize(ww, hh);
        bossNode.setSize(ww, hh);

        // Text is created only after sizing, because initText derives the default font size from
        // the node's current width and height.
        initText(ctrl, bossNode);
        initText(ctrl, employee1);
        initText(ctrl, employee2);
        initText(ctrl, employee3);

        // Layout happens only if the canvas has auto layout on. Listeners are notified afterwards
        // with the canvas as the changed object.
        layoutCanvas(canvas);
        ctrl.getModel().fireStateChangeEvent(ShapeChangeEvent.getEvent(ctrl.getView(), canvas));
    }

    // 向上查找结点位于左侧的分支：-1 没有，1 该分支下有更深的结点，0 没有更深的结点
    private static int findLeftBranch(ShapeObject node) {
        // Climbs from node toward the root until it finds an ancestor that places the current
        // subtree on a left side. That is an assistant at an even index, any employee of a
        // format-2 parent, or an employee at an even index of a format-1 parent. It then returns 1
        // if that ancestor has any descendant deeper than the starting node, and 0 if not. It
        // returns -1 when the root is passed without such an ancestor.
        ShapeObject pp = node.getLeaderObject();
        int depth = node.getDepth();
        ShapeObject temp = node;
        while (pp != null) {
            // Type-3 nodes are looked up in the ancestor's assistant list, where even indexes are
            // the left column. All other nodes are judged by the ancestor's format type.
            if (temp.getNodeType() == 3) {
                if (pp != null) {
                    ShapeObject[] assis = pp.getAssistObjects();
                    for (int i = assis.length - 1; i >= 0; i--) {
                        if (assis[i] == temp && i % 2 == 0) {
                            return hasDeeperNode(depth, pp) ? 1 : 0;
                        }
                    }
                }
            } else {
                int formatType = pp.getFormatType();
                if (formatType == 2) {
                    return hasDeeperNode(depth, pp) ? 1 : 0;
                }
                if (formatType == 1) {
                    ShapeObject[] empl = pp.getEmployeeObjects();
                    for (int i = empl.length - 1; i >= 0; i--) {
                        if (empl[i] == temp && i % 2 == 0) {
                            return hasDeeperNode(depth, pp) ? 1 : 0;
                        }
                    }
                }
            }
            // Move up one level, so the subtree just tested becomes the child of the next
            // ancestor.
            temp = pp;
            pp = pp.getLeaderObject();
        }
        return -1;
    }

    /**
     * Depth-first search, assistants before employees, for any descendant of node (not node
     * itself) whose stored depth exceeds depth. It uses the values written by computeDepth, stops
     * at the first hit, and returns false for a node whose arrays are null.
     */
    private static boolean hasDeeperNode(int depth, ShapeObject node) {
        ShapeObject[] assis = node.getAssistObjects();
        if (assis != null) {
            int asLen = assis.length;
            for (int i = 0; i < asLen; i++) {
                if (assis[i].getDepth() > depth) {
                    return true;
                }
                if (hasDeeperNode(depth, assis[i])) {
                    return true;
                }
            }
        }
        ShapeObject[] employee = node.getEmployeeObjects();
        if (employee != null) {
            int empLen = employee.length;
            for (int i = 0; i < empLen; i++) {
                if (employee[i].getDepth() > depth) {
                    return true;
                }
                if (hasDeeperNode(depth, employee[i])) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * 从根结点进行布局图形
     */
    private static void layoutNode(ShapeObject node, float disX, float disY) {
        // Places node's children relative to node's own position. Each layout helper calls
        // layoutNode on a child before moving it, so whole subtrees are built bottom-up and then
        // translated as a unit.
        if (node == null) {
            return;
        }
        // Children start one disY below the node's bottom edge. For a node at y = 0 with height
        // 110 and disY = 55, sY = 165.
        float centerX = node.getX() + node.getWidth() / 2f;
        float sY = node.getY() + node.getHeight() + disY;
        //先进行助手结构的位置调整
        sY = layoutBothSides(node, node.getAssistObjects(), centerX, sY, disX, disY);
        // Assistants always use the alternating left/right placement. The y it returns, below the
        // last assistant row, becomes the top for employees, so employees sit under the assistant
        // block. Format types other than 0–3 leave employees unmoved.
        switch (node.getFormatType()) {
            case 0:
                //标准的情况
                layoutStandard(node, node.getEmployeeObjects(), centerX, sY, disX, disY);
                break;
            case 1:
                //两边的情况
                layoutBothSides(node, node.getEmployeeObjects(), centerX, sY, disX, disY);
                break;
            case 2:
                //同左情况
                layoutLeft(node, node.getEmployeeObjects(), centerX, sY, disX, disY);
                break;
            case 3:
                //同右情况
                layoutRight(node, node.getEmployeeObjects(), centerX, sY, disX, disY);
                break;
        }
    }

    /**
     * 自动版式时重新布局组织结构图
     *
     * @param canvas 容器对象
     */
    public static void layoutCanvas(CanvasObject canvas) {
        // Does nothing at all when auto layout is off, not even the shape update at the end.
        if (canvas.isAutoLayout()) {
            // 从容器中找到最上层的根结点
            ShapeObject bossNode = canvas.getBossObject();
            // A canvas without a root skips the tree work but still gets its shape and function
            // state refreshed below.
            if (bossNode != null) {
                // 计算级别
                computeDepth(bossNode, 0);
                // 收集全部结点
                collectNodes(bossNode, treeNodes);
                // 大小调整
                float defW = bossNode.getWidth();
                // Every node gets the root's size. This is why a new root created under auto
                // layout with the full canvas size becomes the default size for the whole tree.
                float defH = bossNode.getHeight();
                for (int i = treeNodes.size() - 1; i >= 0; i--) {
                    treeNodes.get(i).setSize(defW, defH);
                }
                // 从根开始进行结点位置设置
                float disX = defW * .17f;
                // Gaps scale with the node size. A 165 x 110 root gives disX = 165 * .17 = 28.05
                // and disY = 55. Depths were computed first because resolveOverlaps and
                // findLeftBranch compare stored depths.
                float disY = defH * .5f;
                // Recursive placement from the root. The overlap pass that follows relies on
                // treeNodes being in preorder, to find the nearest node of the same depth on
                // either side.
                layoutNode(bossNode, disX, disY);
                // 重置节点位置
                resolveOverlaps(bossNode, treeNodes, disX);
                // 移动元素
                com.android.java.awt.geom.Rectangle2D.Float tb = (com.android.java.awt.geom.Rectangle2D.Float) bossNode.getTreeBounds().clone();
                // The cloned tree bounds serve as the source rectangle and the canvas's current
                // bounds as the destination. The laid-out tree is therefore scaled back into the
                // area the canvas occupied before layout.
                com.android.java.awt.geom.Rectangle2D.Float oriRect = canvas.getRectBounds(false);
                fitToBounds(canvas, tb, oriRect);

                // Cleared only in this branch, which is also the only place collectNodes fills it.
                treeNodes.clear();
            }
            ShapeFunctions.updateShape(canvas);
            FunctionState.update(false, null, null, false);
        }
    }

    /**
     * 重新连接各结点的连接线
     */
    public static void reconnectNodes(EditorController ctrl, CanvasObject canvas, ECompoundEdit undo) {
        // Re-binds every chart connector among the canvas's direct children to its recorded leader
        // and target. The target's current position in the leader's list sets the connection
        // points by the parity rules. Other tree nodes only contribute a resize undo entry holding
        // their current geometry. Children of node type 0 are skipped, and undo may be null.
        ShapeObject[] objs = canvas.getDirectChild();
        if (objs != null) {
            for (int i = 0, oLen = objs.length; i < oLen; i++) {
                if (objs[i].getNodeType() == 0) {
                    continue;
                } else if (ShapeAttributeUtils.isConnector(objs[i].getShapeType())) {
                    ShapeObject source = objs[i].getLeaderObject();
                    ShapeObject target = objs[i].getTargetObject();
                    // 暂不处理
                    if (indexOfChild(source, target) == -1) {
                        continue;
                    }
                    // The index is looked up again rather than reused. For assistants or format-1
                    // employees, connectNodes picks end point 1 or 3 from that index's parity.
                    UndoEdit2 edit = connectNodes(source, target, objs[i], indexOfChild(source, target));
                    if (undo != null) {
                        undo.addEdit(edit);
                    }
                } else {
                    // Recording geometry before layout lets the caller's compound edit restore
                    // each node's position.
                    if (undo != null) {
                        undo.addEdit(new CanvasUtil.ResizeUndoEdit(objs[i]));
                    }
                }
            }
        }
    }

    /**
     * Removes temp from pp's assistant list and lifts temp's own children up: its assistants join
     * pp's assistants and its employees are appended to pp's employees, with connectors re-bound.
     * It returns the node to select next (the following assistant, else the previous one, else
     * pp), or null when pp has no assistants.
     */
    private static ShapeObject removeAssistant(CanvasObject canvas, ShapeObject pp, ShapeObject temp, ECompoundEdit edit) {
        int asLen;
        int[] assis = pp.getAssist();
        if (assis != null) {
            // Assistant arrays hold column numbers, so temp is matched by its column number, not
            // by object identity.
            int employee = temp.getColumnNumber();
            asLen = assis.length;
            int index = -1;
            for (int k = 0; k < asLen; k++) {
                if (assis[k] == employee) {
                    index = k;
                    break;
                }
            }
            // asLen now counts what remains after removal, so index < asLen means a following
            // assistant exists. For example, with 3 assistants, removing index 1 selects old index
            // 2 and removing index 2 selects old index 1. The candidates are taken from the array
            // before it is rebuilt.
            asLen--;
            ShapeObject tar = null;
            // If temp's column is not found, index stays -1 and old index 0 is picked.
            // updateAssistLinks then drops nothing from pp's list.
            if (index < asLen) {
                tar = pp.getAssistObjects()[index + 1];
            } else {
                int v = index - 1;
                if (v >= 0) {
                    tar = pp.getAssistObjects()[v];
                } else {
                    tar = pp;
                }
            }
            //先处理助手
            updateAssistLinks(canvas, pp, temp, index, temp.getAssist(), temp.getAssistObjects(), edit);
            // 在新跟结点下添加下属化为现结点的下属结点
            mergeEmployees(canvas, pp, temp, temp.getEmployee(), temp.getEmployeeObjects(), edit);
            //调整管理线的目标关系
            ShapeObject[] empls = pp.getEmployeeObjects();
            // After the merges, each of pp's employee connectors is re-bound with its position in
            // the merged list, so every end point matches the index it now has.
            if (empls != null) {
                int eLen = empls.length;
                employee = pp.getColumnNumber();
                for (int e = 0; e < eLen; e++) {
                    // 逐个处理线
                    UndoEdit2 edit2 = connectNodes(pp, empls[e], findConnector(canvas, employee, empls[e].getColumnNumber()), e);
                    if (edit != null) {
                        edit.addEdit(edit2);
                    }
                }
            }
            return tar;
        }
        return null;
    }

    private static ShapeObject removeEmployee(CanvasObject canvas, ShapeObject pp, ShapeObject temp, ECompoundEdit edit) {
        // pp itself is the fallback selection when temp was pp's only employee.
        ShapeObject tar = pp;

        int eLen;
        ShapeObject[] empl = pp.getEmployeeObjects();
        int[] version = pp.getEmployee();
        // The object array and the column array are walked by the same position: position e found
        // in empl is the slot cut out of version.
        eLen = version.length;
        int id = -1;
        for (int e = 0; e < eLen; e++) {
            if (empl[e] == temp) {
                id = e;
                break;
            }
        }
        if (id != -1) {
            // Selection rule: the next employee, else the previous one, else pp. For example,
            // removing the last of three employees selects the middle one.
            int last = eLen - 1;
            ShapeObject tar2 = null;
            if (id < last) {
                tar2 = empl[id + 1];
            } else {
                int v = id - 1;
                if (v >= 0) {
                    tar2 = empl[v];
                } else {
                    tar2 = tar;
                }
            }
            //先处理助手
            updateAssistLinks(canvas, pp, temp, -1, temp.getAssist(), temp.getAssistObjects(), edit);
            // temp's assistants were already moved to pp by the call above. Here temp's employees
            // are spliced into the slot temp leaves.
            int[] power = temp.getEmployee();
            int pLen = power != null ? power.length : 0;
            // Example: pp has [a, temp, c] (eLen 3, id 1) and temp has [x, y], so last = 2, newLen
            // = 4 and merged = [a, x, y, c]. If both are empty, pp's list becomes null rather than
            // an empty array.
            int newLen = last + pLen;
            if (newLen != 0) {
                int[] merged = new int[newLen];
                System.arraycopy(version, 0, merged, 0, id);
                //然后开始将下属结点填充
                if (pLen != 0) {
                    System.arraycopy(power, 0, merged, id, pLen);
                    ShapeObject[] empls = temp.getEmployeeObjects();
                    int column = pp.getColumnNumber();
                    for (int i = 0; i < pLen; i++) {
                        // Spliced employees are re-parented to pp's column so that getLeaderObject
                        // on them resolves to pp.
                        empls[i].setLeader(column);
                    }
                }
                if (id < last) {
                    // Copies the tail after temp, placed after the spliced block. With the example
                    // above, c goes from old index 2 to new index 3.
                    System.arraycopy(version, id + 1, merged, pLen + id, eLen - id - 1);
                }
                pp.setEmployee(merged);
            } else {
                pp.setEmployee(null);
            }
            // 处理线
            reconnectChildren(canvas, temp, pp, pp.getEmployeeObjects(), edit);
            //纠正助手结构线的位置关系
            ShapeObject[] assis = pp.getAssistObjects();
            // Assistant connectors are re-bound as well, because updateAssistLinks may have
            // appended temp's assistants to pp's list.
            if (assis != null) {
                int aLen = assis.length;
                int column = pp.getColumnNumber();
                for (int i = 0; i < aLen; i++) {
                    // 逐个处理线
                    UndoEdit2 edit2 = connectNodes(pp, assis[i], findConnector(canvas, column, assis[i].getColumnNumber()), i);
                    if (edit != null) {
                        edit.addEdit(edit2);
                    }
                }
            }
            return tar2;
        }
        return null;
    }

    /**
     * Detaches the plain lines attached to pp, meaning ungrouped connectors of node type 0. Each
     * gets a change snapshot, then its start and end aims are cleared so it no longer follows the
     * shape. Returns the ended compound edit, or null when pp has no connector enumeration or
     * nothing qualifies.
     */
    private static UndoEdit2 detachConnectors(ShapeObject pp) {
        Enumeration ex = pp.getConnector();
        if (ex != null) {
            ECompoundEdit ecom = null;
            while (ex.hasMoreElements()) {
                ShapeObject cur = (ShapeObject) ex.nextElement();
                // Grouped connectors and chart connectors (non-zero node type) are left attached.
                // Chart connectors are removed separately through findConnector.
                if (cur.getGroup() != null || cur.getNodeType() != 0) {
                    continue;
                }
                if (ecom == null) {
                    ecom = new ECompoundEdit();
                }
                ecom.addEdit(new ShapeUndoEditKit.ConnectorChangeUndoEdit(new ShapeObject[]{cur}));
                //去除原有的连接关系
                AbsConnector cc = (Connector) cur.getShapeByPointer();
                // Each end is cleared only when it is set, so an already-free end is left alone.
                if (cc.getStartAim() != null) {
                    cc.setStartAim(cur, null);
                }
                if (cc.getEndAim() != null) {
                    cc.setEndAim(cur, null);
                }
            }
            if (ecom != null) {
                ecom.end();
            }
            return ecom;
        }
        return null;
    }

    /**
     * 移除结点
     */
    public static ShapeObject removeNode(CanvasObject canvas, ShapeObject temp, ECompoundEdit edit) {
        // Outcome depends on the node type. A type-1 node that still has children is kept and
        // returned unchanged, while a childless one is removed directly. Types 2 and 3 record a
        // RemoveNodeUndoEdit and are unlinked from their leader, with their children lifted up.
        // The return value is the node the caller should select afterwards.
        ShapeObject pp = temp.getLeaderObject();
        ShapeObject ret = null;
        switch (temp.getNodeType()) {
            case 1:
                if (temp.getAssist() != null || temp.getEmployee() != null) {
                    ret = temp;
                } else {
                    edit.addEdit(canvas.removeObject(temp, 0));
                }
                break;
            case 2:
                if (pp != null) {
                    edit.addEdit(new RemoveNodeUndoEdit(pp, temp));
                    ret = removeEmployee(canvas, pp, temp, edit);
                }
                break;
            case 3:
                if (pp != null) {
                    edit.addEdit(new RemoveNodeUndoEdit(pp, temp));
                    ret = removeAssistant(canvas, pp, temp, edit);
                }
                break;
        }
        if (pp != null) {
            // The connector is found through pp's column, which is still valid. Its indexes and
            // aims are cleared before removal so the removed line does not remain attached to
            // either node.
            ShapeObject con = findConnector(canvas, pp.getColumnNumber(), temp.getColumnNumber());
            if (con != null) {
                AbsConnector connector = (Connector) con.getShapeByPointer();
                connector.setStartIndex(-1);
                connector.setEndIndex(-1);
                connector.setStartAim(con, null);
                connector.setEndAim(con, null);
                edit.addEdit(canvas.removeObject(con, 0));
            }
            edit.addEdit(canvas.removeObject(temp, 0));
            // Clearing the links afterwards is what deleteSelection checks (getLeader() == -1) to
            // detect that this node was actually taken out of the tree.
            temp.setLeader(-1);
            temp.setAssist(null);
            temp.setEmployee(null);
        }
        return ret;
    }

    /**
     * Assigns each node a row index (depth) measured in layout rows, mirroring what getSpan
     * counts. Assistants alternate left/right in pairs, and each pair starts below the deeper side
     * of all earlier pairs. Employees start after the whole assistant block. Format-1 employees
     * pair the same way, formats 2 and 3 stack each employee under the previous one's span, and
     * any other format puts all employees on one row.
     */
    public static void computeDepth(ShapeObject curBoss, int depth) {
        if (curBoss != null) {
            curBoss.setDepth(depth);
            int dep = depth + 1;
            // 先获得助手结点深度
            ShapeObject[] assis = curBoss.getAssistObjects();
            // Counts, not array lengths, bound these loops, so only the first getAssistCount
            // entries are visited.
            int asLen = curBoss.getAssistCount();
            int leftSpan = 0;
            int rightSpan = 0;
            int rLen = 0;
            for (int k = 0; k < asLen; k++) {
                computeDepth(assis[k], dep + rLen);
                int span = getSpan(assis[k]);
                if (k % 2 == 0) {
                    leftSpan += span;
                } else {
                    rightSpan += span;
                    // rLen changes only after a right-hand item, so both members of a pair start
                    // on the same row. For example, with spans 2 and 1 for the first pair, rLen =
                    // 2 and the third assistant starts at dep + 2.
                    rLen = leftSpan > rightSpan ? leftSpan : rightSpan;
                }
            }
            // Employees start below the taller assistant column. For example, a root at depth 0
            // with two leaf assistants (depth 1) puts its employees at depth 2.
            dep = dep + (leftSpan > rightSpan ? leftSpan : rightSpan);
            ShapeObject[] empls = curBoss.getEmployeeObjects();
            int eLen = curBoss.getEmployeeCount();
            switch (curBoss.getFormatType()) {
                case 1:
                    leftSpan = 0;
                    rightSpan = 0;
                    rLen = 0;
                    for (int e = 0; e < eLen; e++) {
                        computeDepth(empls[e], dep + rLen);
                        int span = getSpan(empls[e]);
                        if (e % 2 == 0) {
                            leftSpan += span;
                        } else {
                            rightSpan += span;
                            rLen = leftSpan > rightSpan ? leftSpan : rightSpan;
                        }
                    }
                    break;
                case 2:
                case 3:
                    rightSpan = 0;
                    for (int e = 0; e < eLen; e++) {
                        // Each employee starts below the total span of the earlier ones. For spans
                        // 1, 3, 1 the depths are dep, dep + 1 and dep + 4.
                        computeDepth(empls[e], dep + rightSpan);
                        rightSpan += getSpan(empls[e]);
                    }
                    break;
                default:
                    for (int e = 0; e < eLen; e++) {
                        computeDepth(empls[e], dep);
                    }
                    break;
            }
        }
    }

    /**
     * type selects the mode. 1: for each selected node, select its siblings, then the same-kind
     * children of every node in its leader's own sibling list. 2: select whole branches. 3: keep
     * only assistants. 4: keep only chart connectors. Any in-progress text edit is stopped first,
     * and afterwards the function state, listeners and controller state are refreshed.
     */
    public static void selectNodes(EditorController ctrl, int type) {
        ctrl.getView().stopEdit();
        CompositeObject com = (CanvasObject) ctrl.getCurrentCanvas();
        ShapeObject[] objs = com.getSelectedObjects();
        ShapeObject[] subs = com.getDirectChild();
        EditHandler view = ctrl.getView();
        switch (type) {
            case 1:
                if (objs != null) {
                    for (int i = objs.length - 1; i >= 0; i--) {
                        // The sibling list depends on the selected node's own type: type 3 reads
                        // the leader's assistants, other types read its employees.
                        ShapeObject pp = objs[i].getLeaderObject();
                        if (pp != null) {
                            int nodeType = objs[i].getNodeType();
                            ShapeObject[] sub = null;
                            if (nodeType == 3) {
                                sub = pp.getAssistObjects();
                            } else {
                                sub = pp.getEmployeeObjects();
                            }
                            for (int k = sub.length - 1; k >= 0; k--) {
                                if (!sub[k].isSelected()) {
                                    sub[k].setSelected(view, true);
                                }
                            }
                            // The leader's type decides which list of the grandparent holds the
                            // leader and its siblings. Then, for each of them, the children of the
                            // same kind as the originally selected node are selected.
                            int leaderType = pp.getNodeType();
                            pp = pp.getLeaderObject();
                            if (pp != null) {
                                if (leaderType == 3) {
                                    sub = pp.getAssistObjects();
                                } else {
                                    sub = pp.getEmployeeObjects();
                                }
                                for (int e = sub.length - 1; e >= 0; e--) {
                                    ShapeObject[] sub2;
                                    if (nodeType == 3) {
                                        sub2 = sub[e].getAssistObjects();
                                    } else {
                                        sub2 = sub[e].getEmployeeObjects();
                                    }
                                    if (sub2 != null) {
                                        for (int k = sub2.length - 1; k >= 0; k--) {
                                            if (!sub2[k].isSelected()) {
                                                sub2[k].setSelected(view, true);
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
                break;
            case 2:
                if (objs != null) {
                    for (int i = objs.length - 1; i >= 0; i--) {
                        selectBranch(view, objs[i]);
                    }
                }
                break;
            case 3:
                if (objs != null) {
                    for (int i = objs.length - 1; i >= 0; i--) {
                        // Deselects every selected object that is not an assistant, and any
                        // connector, before selecting all assistants among the direct children.
                        if (objs[i].getNodeType() != 3 || ShapeAttributeUtils.isConnector(objs[i].getShapeType())) {
                            objs[i].setSelected(view, false);
                        }
                    }
                }
                if (subs != null) {
                    for (int i = subs.length - 1; i >= 0; i--) {
                        if (subs[i].getNodeType() == 3 && !ShapeAttributeUtils.isConnector(subs[i].getShapeType())) {
                            subs[i].setSelected(view, true);
                        }
                    }
                }
                break;
            case 4:
                if (objs != null) {
                    for (int i = objs.length - 1; i >= 0; i--) {
                        // Deselects anything that is not a chart connector, meaning non-connectors
                        // and connectors of node type 0.
                        if (!ShapeAttributeUtils.isConnector(objs[i].getShapeType()) || objs[i].getNodeType() == 0) {
                            objs[i].setSelected(view, false);
                        }
                    }
                }
                if (subs != null) {
                    for (int i = subs.length - 1; i >= 0; i--) {
                        if (ShapeAttributeUtils.isConnector(subs[i].getShapeType()) && subs[i].getNodeType() != 0) {
                            subs[i].setSelected(view, true);
                        }
                    }
                }
                break;
        }
        FunctionState.update(false, null, null, false);
        ShapeObject[] ss = ctrl.getSelectedObjects();
        ctrl.getModel().fireStateChangeEvent(ShapeChangeEvent.getEvent(ctrl.getView(), ss));

        ctrl.synchronizeState(ss);
    }

    /**
     * Selects obj and, depth-first, every assistant and employee beneath it. Counts bound the
     * loops, as in collectNodes.
     */
    public static void selectBranch(EditHandler view, ShapeObject obj) {
        obj.setSelected(view, true);
        int len = obj.getAssistCount();
        ShapeObject v;
        if (len != 0) {
            ShapeObject[] sub = obj.getAssistObjects();
            for (int i = 0; i < len; i++) {
                v = sub[i];
                selectBranch(view, v);
            }
        }
        len = obj.getEmployeeCount();
        if (len != 0) {
            ShapeObject[] sub = obj.getEmployeeObjects();
            for (int i = 0; i < len; i++) {
                v = sub[i];
                selectBranch(view, v);
            }
        }
    }

    /**
     * Returns null, recording nothing, when the flag already matches. Otherwise it snapshots the
     * organization state and the geometry of all current objects and of the canvas before changing
     * anything. Turning auto layout on also re-binds connectors and relays out. The edit is ended
     * here and callers wrap it in their own state edit.
     */
    private static UndoEdit2 changeAutoLayout(EditorController ctrl, CanvasObject canvas, boolean isAutoLayout) {
        if (isAutoLayout != canvas.isAutoLayout()) {
            ECompoundEdit edit = new ECompoundEdit();
            edit.addEdit(new OrganizeUndoEdit(canvas, null));
            ShapeObject[] oss = canvas.getCurrentObjects();
            if (oss != null) {
                edit.addEdit(new SolidObjectUndoKit(ctrl, oss, 6));
            }
            edit.addEdit(new SolidObjectUndoKit(ctrl, new ShapeObject[]{canvas}, 6));
            // Must come before layoutCanvas, which returns at once unless auto layout is on.
            canvas.setAutoLayout(isAutoLayout);
            // Connectors are re-bound before layout so that lines moved by hand in manual mode
            // reattach with correct end points before the nodes move.
            if (isAutoLayout) {
                // 先连接结点
                reconnectNodes(ctrl, canvas, edit);
                // 再进行布局
                layoutCanvas(canvas);
            }
            edit.end();
            return edit;
        }
        return null;
    }

    /**
     * Scales every tree node from oriRect (the laid-out tree bounds) onto rect2 (the canvas's
     * previous bounds), but only when the two rectangles differ. It then gives every chart
     * connector a dis of a quarter of the root's height and updates it so the lines follow.
     */
    private final static void fitToBounds(CanvasObject canvas, com.android.java.awt.geom.Rectangle2D.Float oriRect,
            com.android.java.awt.geom.Rectangle2D.Float rect2) {
        movableNodes.clear();
        ShapeObject[] subs = canvas.getDirectChild();
        if (subs != null) {
            int len = subs.length;
            for (int i = 0; i < len; i++) {
                // Type-0 children and all connectors are left out, so only tree nodes are resized.
                // Connectors are updated afterwards instead.
                if (subs[i].getNodeType() == 0 || ShapeAttributeUtils.isConnector(subs[i].getShapeType())) {
                    continue;
                }
                movableNodes.add(subs[i]);
            }
            if (rect2.x != oriRect.x || rect2.y != oriRect.y || rect2.width != oriRect.width || rect2.height != oriRect.height) {
                ShapeObject[] movasbly = movableNodes.toArray(new ShapeObject[0]);
                // Ratios are taken relative to the source rectangle before resizeWithBounds maps
                // each node onto the destination.
                ShapeResizer.getInstance().computeRatios(oriRect.x, oriRect.y, oriRect.width, oriRect.height, movasbly);
                ShapeResizer.getInstance().resizeWithBounds(null, oriRect, rect2, movasbly, 2, true);
            }
            // (h * .5) / 2 is a quarter of the root height. A root of height 110 gives dis = 27.5.
            float dis = (canvas.getBossObject().getHeight() * .5f) / 2f;
            for (int i = 0; i < len; i++) {
                if (subs[i].getNodeType() != 0 && ShapeAttributeUtils.isConnector(subs[i].getShapeType())) {
                    AbsConnector cc = (AbsConnector) subs[i].getShapeByPointer();
                    cc.setDis(dis);
                    cc.update(subs[i]);
                }
            }
        }
    }

    /**
     * 更改版式
     */
    public static void changeFormat(EditorController ctrl, int fromType) {
        // Applies format fromType to the selected node, and only on an organization canvas. In
        // manual layout the user is asked first, and any dialog result other than 0 cancels. If
        // nothing is selected, or the selected node has no employees, a message dialog is shown
        // and only the switch to auto layout, if needed, is recorded. Otherwise the node's
        // connectors are re-bound for the new format, the tree is relaid and one undo edit is
        // fired.
        CanvasObject canvas = (CanvasObject) ctrl.getCurrentCanvas();
        if (canvas == null || !canvas.isOrganization()) {
            return;
        }
        ShapeObject[] oss = canvas.getSelectedObjects();
        // Only the first selected object is used, even when several are selected.
        ShapeObject selected = oss != null ? oss[0] : null;//可能没有选中或选中了多个图形
        boolean isAutoLayout = canvas.isAutoLayout();
        if (!isAutoLayout) {
            int style = AwManager.showDialog("c51295");
            if (style != 0) {
                return;
            }
        }
        if (selected == null || (selected != null && selected.getEmployee() == null)) {
            AwManager.showDialog("c11296");
            UndoEdit2 edit = null;
            // changeAutoLayout returns null when auto layout is already on, so nothing is recorded
            // or fired in that case.
            if (!isAutoLayout) {
                edit = changeAutoLayout(ctrl, canvas, true);
            }
            if (edit != null) {
                if (oss == null) {
                    oss = ctrl.getSelectedObjects();
                }
                // If the canvas had no selection, the controller's selection is used for the undo
                // snapshot instead.
                ShapeUndoEditKit.StateUndoableEdit cedit = new ShapeUndoEditKit.StateUndoableEdit(ctrl, oss, oss, canvas);
                cedit.addEdit(edit);
                updateConnectors(canvas, cedit);
                cedit.end();
                ctrl.getView().resetEditorBounds();
                ctrl.fireUndoableEditUpdate(cedit, "\u66f4\u6539\u7248\u5f0f");

                ctrl.getModel().fireStateChangeEvent(ShapeChangeEvent.getEvent(ctrl.getView(), oss));

                ctrl.synchronizeState(selected == null ? ctrl.getSelectedObjects() : oss);
            }
            return;
        }
        UndoEdit2 edit = null;
        if (!isAutoLayout) {
            edit = changeAutoLayout(ctrl, canvas, true);
        }
        if (selected != null) {
            ShapeUndoEditKit.StateUndoableEdit cedit = new ShapeUndoEditKit.StateUndoableEdit(ctrl, oss, oss);
            if (edit != null) {
                cedit.addEdit(edit);
            }
            // Geometry snapshots are taken before the format changes and before layout moves
            // nodes, so undo restores the old positions.
            edit = new SolidObjectUndoKit(ctrl, canvas.getCurrentObjects(), 6);
            cedit.addEdit(edit);
            edit = new SolidObjectUndoKit(ctrl, new SolidObject[]{canvas}, 6);
            cedit.addEdit(edit);
            // The selected node's organization state is recorded before its format type is
            // overwritten.
            edit = new OrganizeUndoEdit(null, selected);
            cedit.addEdit(edit);
            selected.setFormatType(fromType);
            // Assistant end points depend only on index parity. Re-binding them records their
            // current state in the edit along with the employees.
            int asLen = selected.getAssistCount();
            if (asLen != 0) {
                int column = selected.getColumnNumber();
                ShapeObject tar;
                ShapeObject[] assis = selected.getAssistObjects();
                for (int i = 0; i < asLen; i++) {
                    tar = findConnector(canvas, column, assis[i].getColumnNumber());
                    cedit.addEdit(new ShapeUndoEditKit.ConnectorChangeUndoEdit(new ShapeObject[]{tar}));
                    connectNodes(selected, assis[i], tar, i);
                }
            }
            int empLen = selected.getEmployeeCount();
            if (empLen != 0) {
                int column = selected.getColumnNumber();
                ShapeObject[] emps = selected.getEmployeeObjects();
                ShapeObject tar;
                for (int i = 0; i < empLen; i++) {
                    tar = findConnector(canvas, column, emps[i].getColumnNumber());
                    // Employees whose connector cannot be found keep no line and are skipped.
                    if (tar != null) {
                        cedit.addEdit(new ShapeUndoEditKit.ConnectorChangeUndoEdit(new ShapeObject[]{tar}));
                        connectNodes(selected, emps[i], tar, i);
                    }
                }
            }
            // Layout comes before updateConnectors so that plain lines attached to nodes follow
            // the final positions.
            layoutCanvas(canvas);
            updateConnectors(canvas, cedit);
            cedit.end();
            ctrl.getView().resetEditorBounds();
            ctrl.fireUndoableEditUpdate(cedit, "\u66f4\u6539\u7248\u5f0f");

            ctrl.getModel().fireStateChangeEvent(ShapeChangeEvent.getEvent(ctrl.getView(), oss));

            ctrl.synchronizeState(oss);
        }
    }

    /**
     * Refreshes plain lines (connectors of node type 0) that are attached to tree nodes so they
     * follow moved nodes. A snapshot is recorded first when edit is non-null. Chart connectors
     * attached to the same nodes are not touched here.
     */
    private static void updateConnectors(CanvasObject canvas, ECompoundEdit edit) {
        ShapeObject[] subs = canvas.getDirectChild();
        if (subs != null) {
            int len = subs.length;
            for (int i = 0; i < len; i++) {
                if (subs[i].getNodeType() == 0 || ShapeAttributeUtils.isConnector(subs[i].getShapeType())) {
                    continue;
                }
                Enumeration ex = subs[i].getConnector();
                while (ex.hasMoreElements()) {
                    ShapeObject cur = (ShapeObject) ex.nextElement();
                    // Only node-type-0 connectors are updated. Chart lines are positioned by
                    // fitToBounds and connectNodes.
                    if (cur.getNodeType() == 0) {
                        if (edit != null) {
                            edit.addEdit(new ShapeUndoEditKit.ConnectorChangeUndoEdit(new ShapeObject[]{cur}));
                        }
                        Connector connector = (Connector) cur.getShapeByPointer();
                        connector.update(cur);
                    }
                }
            }
        }
    }

    /**
     * Rebuilds pp's assistant column array: the entry at index is dropped (when index is not -1)
     * and v, temp's assistant columns, is appended, with each appended object re-parented to pp.
     * pp's assistant connectors are then re-bound. Nothing happens when index is -1 and v is null.
     */
    private static void updateAssistLinks(CanvasObject canvas, ShapeObject pp, ShapeObject temp, int index, int[] v, ShapeObject[] corrSubs, ECompoundEdit edit) {
        if (index != -1 || v != null) {
            int[] assis = pp.getAssist();
            int id = pp.getColumnNumber();
            // When pp had no assistants, v is copied in order. v and corrSubs are walked by the
            // same position, so they must be the same length and order.
            if (assis == null) {
                if (corrSubs != null) {
                    int aLen = corrSubs.length;
                    assis = new int[aLen];
                    for (int i = 0; i < aLen; i++) {
                        assis[i] = v[i];
                        corrSubs[i].setLeader(id);
                    }
                }
            } else {
                int aLen = assis.length;
                int newLen = aLen;
                // Example: pp has [a, b, c], index 1 and v = [x], so newLen = 3 - 1 + 1 = 3 and
                // the result is [a, c, x].
                if (index != -1) {
                    newLen--;
                }
                int tCount = 0;
                if (corrSubs != null) {
                    tCount = corrSubs.length;
                    newLen += tCount;
                }
                // An empty result is stored as null rather than as a zero-length array.
                if (newLen != 0) {
                    int[] temp2 = new int[newLen];
                    int idx = 0;
                    for (int i = 0; i < aLen; i++) {
                        if (i != index) {
                            temp2[idx] = assis[i];
                            idx++;
                        }
                    }
                    for (int i = 0; i < tCount; i++, idx++) {
                        temp2[idx] = v[i];
                        corrSubs[i].setLeader(id);
                    }
                    assis = temp2;
                } else {
                    assis = null;
                }
            }
            pp.setAssist(assis);
            // reconnectChildren looks for each assistant's connector under temp first, then under
            // pp, and re-binds it to pp with the assistant's new position.
            reconnectChildren(canvas, temp, pp, pp.getAssistObjects(), edit);
        }
    }

    /**
     * 插入助手结点
     */
    public static void insertAssistant(EditorController ctrl) {
        // Adds a new assistant under the first selected node, the same size as that node. In
        // manual layout it is placed below the node and clamped inside the canvas. It is appended
        // to the assistant list and connected with the last assistant index, then layout runs and
        // one undo edit is fired. Nothing happens without a selection.
        CanvasObject canvas = (CanvasObject) ctrl.getCurrentCanvas();
        ShapeObject[] oss = canvas.getSelectedObjects();
        ShapeObject selected = null;
        if (oss != null) {
            selected = oss[0];
        }
        if (null != selected) {
            DoorsSheet dsh = ctrl.getActiveCellSheet();
            int[] sidx = ctrl.getActiveMasterLibs();
            ShapeObject assistant = new SolidObject(dsh, 1, 2, sidx, ctrl, 3);
            float ww = selected.getWidth();
            float hh = selected.getHeight();
            if (!canvas.isAutoLayout()) {
                // 需设置结点的位置
                float lY = selected.getY() + hh + hh * .5f;
                // Example: the selected node is at y = 100 with hh = 110, and the canvas spans y
                // 0..300. Then lY = 100 + 110 + 55 = 265, which would end at 375 > 300, so lY
                // becomes 300 - 110 = 190.
                float rH = canvas.getY() + canvas.getHeight();
                // 判断是添加是否出界
                if (lY + hh > rH) {
                    lY = rH - hh;
                }
                assistant.setBounds(selected.getX(), lY, ww, hh);
            } else {
                // Under auto layout only the size matters, because layoutCanvas sets every node's
                // position.
                assistant.setSize(ww, hh);
            }
            // The state edit keeps the same selection before and after.
            ShapeUndoEditKit.StateUndoableEdit edit = new ShapeUndoEditKit.StateUndoableEdit(ctrl, oss, oss);
            edit.addEdit(new AddNodeUndoEdit(selected, assistant));
            // The geometry snapshot is taken before the new node is added to the canvas.
            UndoEdit2 edit2 = new SolidObjectUndoKit(ctrl, canvas.getCurrentObjects(), 6);
            edit.addEdit(edit2);
            // Linking allocates the assistant's column number if it has none, and must happen
            // before createConnector. After the append, getAssistCount() - 1 is the new
            // assistant's position.
            addAssist(selected, -1, assistant);
            // 设置其ID
            ctrl.getModel().setObjectID(assistant);
            // 添加到容器中
            edit2 = canvas.addObject(assistant, true);
            edit.addEdit(edit2);

            // 设置填充颜色
            ctrl.setNodeDefaultColor(assistant);
            // 进行连接线
            createConnector(ctrl, canvas, selected, assistant, selected.getAssistCount() - 1, edit);

            // Text is initialised after the size is set, because its font size comes from the node
            // size.
            initText(ctrl, assistant);
            // 进行重布局
            layoutCanvas(canvas);
            updateConnectors(canvas, edit);

            edit.end();

            ctrl.fireUndoableEditUpdate(edit, "\u63d2\u5165\u56fe\u793a\u7ed3\u70b9");
            // Any in-progress text edit is stopped before listeners and the controller state are
            // refreshed.
            if (ctrl.getView().isEditing()) {
                ctrl.getView().stopEdit();
            }
            ctrl.getModel().fireStateChangeEvent(ShapeChangeEvent.getEvent(ctrl.getView(), canvas));

            // 更新控制器的状态
            ctrl.synchronizeState(oss);
        }
    }

    /**
     * 真正添加助手结点进行关联
     */
    public static void addAssist(ShapeObject pp, int index, ShapeObject temp) {
        // Inserts temp's column into pp's assistant array at index (-1 appends) and sets temp's
        // leader to pp's column. If temp has no column number yet, one is allocated through the
        // cell-object sheet first.
        int id = temp.getColumnNumber();
        if (id == -1) {
            id = pp.getCellObjectSheet().setCellObject(49, temp);
            temp.setColumnNumber(id);
        }
        // Unlike addEmployee, this does not filter a column that is already present; it is
        // inserted again.
        int[] assis = pp.getAssist();
        int eLen = assis != null ? assis.length : 0;
        // Example: assistants [5, 7], index 1 and id 9 give [5, 9, 7]. With index -1 the result is
        // [5, 7, 9].
        if (index == -1) {
            index = eLen;
        }
        int[] empls = new int[eLen + 1];
        // With an empty list, index has become 0 and only the new id is stored.
        if (eLen > 0) {
            System.arraycopy(assis, 0, empls, 0, index);
        }
        empls[index] = id;
        if (eLen > 0) {
            System.arraycopy(assis, index, empls, index + 1, eLen - index);
        }
        pp.setAssist(empls);
        temp.setLeader(pp.getColumnNumber());
    }

    /**
     * 插入同级结点
     */
    public static void insertSibling(EditorController ctrl) {
        // Inserts a new node of the selected node's type immediately after it in its leader's
        // list. The same-type list is used, so an assistant gets an assistant sibling. The later
        // siblings' connectors are re-bound because their positions shift. The selection and its
        // leader are both expected to be non-null.
        ShapeUndoEditKit.StateUndoableEdit edit = null;
        UndoEdit2 edit2 = null;
        CanvasObject canvas = (CanvasObject) ctrl.getCurrentCanvas();
        ShapeObject[] oss = canvas.getSelectedObjects();
        ShapeObject selected = oss[0];
        ShapeObject parent = selected.getLeaderObject();
        DoorsSheet dsh = ctrl.getActiveCellSheet();
        int[] sidx = ctrl.getActiveMasterLibs();
        int nodeType = selected.getNodeType();
        // The undo snapshot of current objects is taken before the new node exists.
        edit = new ShapeUndoEditKit.StateUndoableEdit(ctrl, oss, oss);
        edit2 = new SolidObjectUndoKit(ctrl, canvas.getCurrentObjects(), 6);
        edit.addEdit(edit2);
        ShapeObject subordinate = new SolidObject(dsh, 1, 2, sidx, ctrl, nodeType);
        float ww = selected.getWidth();
        float hh = selected.getHeight();
        // Manual layout places the node below the selected one with the same clamping as
        // insertAssistant; auto layout only sets the size.
        if (!canvas.isAutoLayout()) {
            // 需设置结点的位置
            float lY = selected.getY() + hh + hh * .5f;
            float rH = canvas.getY() + canvas.getHeight();
            // 判断是添加是否出界
            if (lY + hh > rH) {
                lY = rH - hh;
            }
            subordinate.setBounds(selected.getX(), lY, ww, hh);
        } else {
            subordinate.setSize(ww, hh);
        }
        edit2 = new AddNodeUndoEdit(parent, subordinate);
        edit.addEdit(edit2);
        // Example: under a format-1 leader with employees [a, b, c], inserting after a gives index
        // 1, so the new node's line ends at point 1 (odd). b moves to position 2 (point 3) and c
        // to position 3 (point 1).
        int index = indexOfChild(parent, selected) + 1;
        if (nodeType == 3) {
            addAssist(parent, index, subordinate);
        } else {
            addEmployee(parent, index, subordinate);
        }
        // 设置其ID
        ctrl.getModel().setObjectID(subordinate);
        // 添加到容器中
        edit2 = canvas.addObject(subordinate, true);
        edit.addEdit(edit2);
        // 设置格式
        if (parent.getNodeType() == 2 || parent.getNodeType() == 3) {
            // A non-assistant node added under a node of type 2 or 3 starts in format 3.
            if (selected.getNodeType() != 3) {
                subordinate.setFormatType(3);
            }
        }
        // 设置填充颜色
        ctrl.setNodeDefaultColor(subordinate);
        // 进行连接线
        createConnector(ctrl, canvas, parent, subordinate, index, edit);
        // 调整其他结构线的位置
        ShapeObject[] tar;
        if (nodeType == 3) {
            tar = parent.getAssistObjects();
        } else {
            tar = parent.getEmployeeObjects();
        }
        int len = tar.length;
        int column = parent.getColumnNumber();
        // The new node's connector was already created with index, so re-binding starts at the
        // following sibling.
        for (int k = index + 1; k < len; k++) {
            edit2 = connectNodes(parent, tar[k], findConnector(canvas, column, tar[k].getColumnNumber()), k);
            edit.addEdit(edit2);
        }

        initText(ctrl, subordinate);
        // 进行重布局
        layoutCanvas(canvas);
        updateConnectors(canvas, edit);

        edit.end();

        ctrl.fireUndoableEditUpdate(edit, "\u63d2\u5165\u56fe\u793a\u7ed3\u70b9");
        if (ctrl.getView().isEditing()) {
            ctrl.getView().stopEdit();
        }
        ctrl.getModel().fireStateChangeEvent(ShapeChangeEvent.getEvent(ctrl.getView(), canvas));

        // 更新控制器的状态
        ctrl.synchronizeState(oss);
    }

    /**
     * 创建连接线
     */
    public final static void createConnector(EditorController vde, CanvasObject canvas, ShapeObject source, ShapeObject target, int index, ECompoundEdit edit) {
        // Creates a chart connector from source to target with no arrows. It starts at point 2 of
        // source. Its end point for an employee depends on the source's format: 0→0, 1→3 for even
        // and 1 for odd indexes, 2→3, 3→1. For an assistant it depends on index parity, and other
        // node types leave it unset. This table must stay identical to the one in connectNodes.
        // When edit is null, the connector is added without undo records.
        int nodeType = target.getNodeType();
        // The connector gets the target's node type, which is what makes it non-zero and therefore
        // found by findConnector and updated by fitToBounds.
        ShapeObject connector = new SolidObject(vde.getActiveCellSheet(), 1, 33, vde.getActiveMasterLibs(), vde, nodeType);
        UndoEdit2 edit2;
        if (edit != null) {
            edit2 = new ShapeUndoEditKit.ConnectorChangeUndoEdit(new ShapeObject[]{connector});
            edit.addEdit(edit2);
        }
        Connector con = (Connector) connector.getShapeByPointer();
        con.setBeginArrowStyle(0);
        con.setEndArrowStyle(0);
        //设置线宽
        int lineAttLib = connector.getLineAttLib();
        // The line attribute change returns a new lib index, which is stored back on the
        // connector.
        lineAttLib = BorderAttrHelper.setRadius(connector.getShareAttLib(), connector.getLineAttRow(), lineAttLib, 2.25f);
        connector.setLineAttLib(lineAttLib);

        // The leader and target columns stored here are the keys findConnector matches on.
        con.setStartAim(connector, source, false);
        connector.setLeader(source.getColumnNumber());
        con.setStartIndex(2);
        con.setEndAim(connector, target, false);
        connector.setEmployeeTarget(target.getColumnNumber());
        if (nodeType == 2) {
            int pType = source.getFormatType();
            switch (pType) {
                case 0:
                    con.setEndIndex(0);
                    break;
                case 1:
                    if (index % 2 != 0) {
                        con.setEndIndex(1);
                    } else {
                        con.setEndIndex(3);
                    }
                    break;
                case 2:
                    con.setEndIndex(3);
                    break;
                case 3:
                    con.setEndIndex(1);
                    break;
            }
        } else if (nodeType == 3) {
            if (index % 2 != 0) {
                con.setEndIndex(1);
            } else {
                con.setEndIndex(3);
            }
        }
        con.update(connector);
        // A column number is allocated for the connector if it has none, as for nodes in
        // addEmployee.
        int id = connector.getColumnNumber();
        if (id == -1) {
            id = connector.getCellObjectSheet().setCellObject(49, connector);
            connector.setColumnNumber(id);
        }
        // The second argument is true only when undo is being recorded, and the returned edit is
        // kept only then.
        edit2 = canvas.addObject(connector, edit == null ? false : true);
        if (edit != null) {
            edit.addEdit(edit2);
        }
        // 需要添加编号
        vde.getModel().setObjectID(connector);
    }

    /**
     * Appends v, temp's employee columns, after pp's existing employees; for example [a, b] plus
     * [x] gives [a, b, x]. Each object in corrSubs is re-parented to pp and the connectors are
     * re-bound. Nothing happens when v is null.
     */
    private static void mergeEmployees(CanvasObject canvas, ShapeObject pp, ShapeObject temp, int[] v, ShapeObject[] corrSubs, ECompoundEdit edit) {
        if (v != null) {
            int vLen = v.length;
            int[] empls = pp.getEmployee();
            int eLen = empls != null ? empls.length : 0;
            // 重建
            int[] merged = new int[vLen + eLen];
            if (eLen != 0) {
                System.arraycopy(empls, 0, merged, 0, eLen);
            }
            System.arraycopy(v, 0, merged, eLen, vLen);
            pp.setEmployee(merged);
            int id = pp.getColumnNumber();
            // The pre-decrement makes the loop run from vLen - 1 down to 0.
            for (int i = --vLen; i >= 0; i--) {
                corrSubs[i].setLeader(id);
            }
            // Connectors are looked up under temp first, then under pp, and re-bound to pp with
            // each employee's position in the merged list.
            reconnectChildren(canvas, temp, pp, pp.getEmployeeObjects(), edit);
        }
    }

    /**
     * Inserts temp's column into pp's employee array at index (-1 appends) and sets temp's leader
     * to pp's column. If temp has no column number yet, one is allocated first.
     */
    public static void addEmployee(ShapeObject pp, int index, ShapeObject temp) {
        int id = temp.getColumnNumber();
        if (id == -1) {
            id = pp.getCellObjectSheet().setCellObject(49, temp);
            temp.setColumnNumber(id);
        }
        int[] old = pp.getEmployee();
        if (old == null) {
            pp.setEmployee(new int[]{id});
        } else {
            int eLen = old.length;
            int employee = temp.getColumnNumber();
            // If the column is already present, the method returns before anything changes,
            // including temp's leader.
            for (int i = 0; i < eLen; i++) {
                if (old[i] == employee) {
                    return;
                }
            }
            // Example: [3, 8] with index -1 and id 11 gives [3, 8, 11]; with index 0 it gives [11,
            // 3, 8].
            if (index == -1) {
                index = eLen;
            }
            int[] empls = new int[eLen + 1];
            System.arraycopy(old, 0, empls, 0, index);
            empls[index] = id;
            System.arraycopy(old, index, empls, index + 1, eLen - index);
            pp.setEmployee(empls);
        }
        temp.setLeader(pp.getColumnNumber());
    }

    /**
     * 添加下属结点
     */
    public static void insertEmployee(EditorController ctrl) {
        // Two modes. With exactly one selected tree node (not type 0 and not a connector), a new
        // employee is appended under it. With no selection and no root yet, a new root is created
        // and selected. A multiple or non-node selection, or a missing canvas, does nothing.
        CanvasObject canvas = (CanvasObject) ctrl.getCurrentCanvas();
        if (canvas == null) {
            return;
        }
        ShapeObject[] oss = canvas.getSelectedObjects();
        ShapeObject selected = null;
        if (oss != null) {
            if (oss.length > 1) {
                return;
            }
            int nodeType = oss[0].getNodeType();
            if (nodeType == 0 || ShapeAttributeUtils.isConnector(oss[0].getShapeType())) {
                return;
            }
            selected = oss[0];
        }
        if (null != selected) {
            DoorsSheet dsh = ctrl.getActiveCellSheet();
            int[] sidx = ctrl.getActiveMasterLibs();
            ShapeUndoEditKit.StateUndoableEdit edit = new ShapeUndoEditKit.StateUndoableEdit(ctrl, oss, oss);
            ShapeObject subordinate = new SolidObject(dsh, 1, 2, sidx, ctrl, 2);
            float ww = selected.getWidth();
            float hh = selected.getHeight();
            // Manual layout places the node below the selected one, clamped to the canvas bottom,
            // as in insertAssistant.
            if (!canvas.isAutoLayout()) {
                // 需设置结点的位置
                float lY = selected.getY() + hh + hh * .5f;
                float rH = canvas.getY() + canvas.getHeight();
                // 判断是添加是否出界
                if (lY + hh > rH) {
                    lY = rH - hh;
                }
                subordinate.setBounds(selected.getX(), lY, ww, hh);
            } else {
                subordinate.setSize(ww, hh);
            }
            UndoEdit2 edit2 = new AddNodeUndoEdit(selected, subordinate);
            edit.addEdit(edit2);
            // Appending first makes getEmployeeCount() - 1 the new node's position for
            // createConnector below.
            addEmployee(selected, -1, subordinate);

            // Both geometry snapshots are taken before the node is added to the canvas and before
            // layout moves anything.
            edit2 = new SolidObjectUndoKit(ctrl, canvas.getCurrentObjects(), 6);
            edit.addEdit(edit2);
            edit2 = new SolidObjectUndoKit(ctrl, new SolidObject[]{canvas}, 6);
            edit.addEdit(edit2);
            // 设置其ID
            ctrl.getModel().setObjectID(subordinate);
            // 添加到容器中
            edit2 = canvas.addObject(subordinate, true);
            edit.addEdit(edit2);
            // 设置格式
            if (selected.getNodeType() == 2 || selected.getNodeType() == 3) {
                // A node added beneath an employee or assistant starts in format 3.
                subordinate.setFormatType(3);
            }
            // 设置填充颜色
            ctrl.setNodeDefaultColor(subordinate);
            // 进行连接线
            createConnector(ctrl, canvas, selected, subordinate, selected.getEmployeeCount() - 1, edit);

            initText(ctrl, subordinate);
            // 进行重布局
            layoutCanvas(canvas);
            updateConnectors(canvas, edit);

            edit.end();

            ctrl.fireUndoableEditUpdate(edit, "\u63d2\u5165\u56fe\u793a\u7ed3\u70b9");
            if (ctrl.getView().isEditing()) {
                ctrl.getView().stopEdit();
            }
            ctrl.getModel().fireStateChangeEvent(ShapeChangeEvent.getEvent(ctrl.getView(), canvas));

            ctrl.synchronizeState(oss);
        } else {
            // The tree already has a root, so an empty selection adds nothing.
            if (canvas.getBossObject() != null) {
                // 已有首结点就不能再添加
                return;
            }
            DoorsSheet dsh = ctrl.getActiveCellSheet();
            int[] sidx = ctrl.getActiveMasterLibs();
            ShapeObject[] oldS = ctrl.getSelectedObjects();
            ShapeUndoEditKit.StateUndoableEdit stateEdit = new ShapeUndoEditKit.StateUndoableEdit(ctrl, oldS, oldS, canvas);
            ShapeObject bossNode = new SolidObject(dsh, 1, 2, sidx, ctrl, 1);
            float ww = canvas.getWidth();
            float hh = canvas.getHeight();
            // Manual layout gets a fixed fraction of the canvas: 552 x 276 gives (int)(552 / 3.34)
            // = 165 by (int)(276 / 2.5) = 110. Auto layout gets the full canvas size, which
            // layoutCanvas then applies to every node.
            if (!canvas.isAutoLayout()) {
                bossNode.setBounds(canvas.getX(), canvas.getY(), (int) (canvas.getWidth() / 3.34f), (int) (canvas.getHeight() / 2.5f));
            } else {
                bossNode.setSize(ww, hh);
            }

            // 设置其ID
            ctrl.getModel().setObjectID(bossNode);
            // 添加到容器中
            UndoEdit2 edit2 = canvas.addObject(bossNode, true);
            stateEdit.addEdit(edit2);

            // 对添加的元素进行选中状态
            bossNode.setSelected(ctrl.getView(), true);
            // The state edit is ended here, before the colour, text and layout are applied.
            stateEdit.end();

            ctrl.setNodeDefaultColor(bossNode);

            initText(ctrl, bossNode);

            layoutCanvas(canvas);

            ctrl.fireUndoableEditUpdate(stateEdit, "\u63d2\u5165\u56fe\u793a\u7ed3\u70b9");
            if (ctrl.getView().isEditing()) {
                ctrl.getView().stopEdit();
            }
            ctrl.getModel().fireStateChangeEvent(ShapeChangeEvent.getEvent(ctrl.getView(), canvas));

            ctrl.synchronizeState(ctrl.getSelectedObjects());
        }
    }

    /**
     * 对图形进行连接
     *
     * @param source 父图形
     * @param target 子图形
     * @param tar    连接对象
     * @param index  在父图形中所有子图形中的索引号
     */
    public final static UndoEdit2 connectNodes(ShapeObject source, ShapeObject target, ShapeObject tar, int index) {
        // Re-binds an existing connector tar from source to target, using index (the target's
        // position among its siblings) to pick the end point with the same table as
        // createConnector. When index is -1 or tar is null, it changes nothing and returns null.
        // The returned snapshot is only recorded if the caller adds it.
        if (index == -1 || tar == null) {
            return null;
        }
        UndoEdit2 edit2 = null;
        int endIndex = -1;
        int nodeType = target.getNodeType();
        int pType = source.getFormatType();
        AbsConnector con = (Connector) tar.getShapeByPointer();
        // An employee's end point depends on the source's format type. A target of any type other
        // than 2 or 3 keeps endIndex -1.
        if (nodeType == 2) {
            switch (pType) {
                case 0:
                    endIndex = 0;
                    break;
                case 1:
                    if (index % 2 != 0) {
                        endIndex = 1;
                    } else {
                        endIndex = 3;
                    }
                    break;
                case 2:
                    endIndex = 3;
                    break;
                case 3:
                    endIndex = 1;
                    break;
            }
        } else if (nodeType == 3) {
            if (index % 2 != 0) {
                endIndex = 1;
            } else {
                endIndex = 3;
            }
        }
        // The snapshot is built before the aims and indexes change, so it holds the previous
        // attachment.
        edit2 = new ShapeUndoEditKit.ConnectorChangeUndoEdit(new ShapeObject[]{tar});
        con.setStartAim(tar, source, false);
        con.setEndAim(tar, target, false);
        // 方向出口入口
        con.setStartIndex(2);
        con.setEndIndex(endIndex);
        con.update(tar);
        // The stored columns are updated so that findConnector finds the line under its new
        // leader.
        tar.setLeader(source.getColumnNumber());
        tar.setEmployeeTarget(target.getColumnNumber());
        return edit2;
    }

    /**
     * For each child in corrSubs, at its position i in the new list, finds its connector under pp
     * (the old leader) first and under temp (the new leader) second. It records a snapshot and
     * re-binds the line to temp with index i. Children without a line are skipped, and edit must
     * be non-null whenever a line is found.
     */
    private static void reconnectChildren(CanvasObject canvas, ShapeObject pp, ShapeObject temp, ShapeObject[] corrSubs, ECompoundEdit edit) {
        if (corrSubs != null) {
            int len = corrSubs.length;
            UndoEdit2 edit2;
            ShapeObject tar = null;
            int column1 = pp.getColumnNumber();
            int column2 = temp.getColumnNumber();
            for (int i = 0; i < len; i++) {
                tar = findConnector(canvas, column1, corrSubs[i].getColumnNumber());
                if (tar == null) {
                    tar = findConnector(canvas, column2, corrSubs[i].getColumnNumber());
                }
                if (tar != null) {
                    edit2 = new ShapeUndoEditKit.ConnectorChangeUndoEdit(new ShapeObject[]{tar});
                    edit.addEdit(edit2);
                    connectNodes(temp, corrSubs[i], tar, i);
                }
            }
        }
    }

    /**
     * Moves child's siblings horizontally by transX; when isson is true, child moves too. It then
     * recentres the parent over its children and moves the parent's other group of children by the
     * same amount. It repeats one level up with isson false and the parent's shift, until the
     * root's null leader ends the recursion.
     */
    private static void shiftSiblings(ShapeObject parent, ShapeObject child, float transX, float disX, boolean isson) {
        if (parent != null) {
            float rx;
            int index = -1;
            // Assistant children: the side is judged by index parity. Even means left, which moves
            // every assistant, and odd means right, which moves only the odd ones.
            if (child.getNodeType() == 3) {
                // 左右两边需要进行调整位置
                ShapeObject[] assis = parent.getAssistObjects();
                int aLen = assis.length;
                for (int i = 0; i < aLen; i++) {
                    if (child != assis[i]) {
                        continue;
                    }
                    index = i;
                    break;
                }
                index = index % 2;
                if (isson) {
                    // 需包含自身
                    if (index == 0) {
                        for (int i = 0; i < aLen; i++) {
                            assis[i].moveNode(transX, 0f);
                        }
                    } else {
                        for (int i = 1; i < aLen; i += 2) {
                            assis[i].moveNode(transX, 0f);
                        }
                    }
                } else {
                    // 需不包含自身
                    if (index == 0) {
                        for (int i = 0; i < aLen; i++) {
                            if (child == assis[i]) {
                                continue;
                            }
                            assis[i].moveNode(transX, 0f);
                        }
                    } else {
                        for (int i = 1; i < aLen; i += 2) {
                            if (child == assis[i]) {
                                continue;
                            }
                            assis[i].moveNode(transX, 0f);
                        }
                    }
                }
                // The parent is recentred so that its centre lies disX right of the first
                // assistant's subtree. Example: that subtree has x = 0 and width 100, disX = 28,
                // and the parent has x = 50 and width 165, so rx = 128 - 132.5 = -4.5.
                com.android.java.awt.geom.Rectangle2D.Float assisBounds = assis[0].getTreeBounds();
                // 应该在左线结构的右边位置
                rx = assisBounds.x + assisBounds.width + disX - (parent.getX() + parent.getWidth() / 2f);
                parent.moveByValue(rx, 0f, rx, 0f, 0);

                // The employees follow the parent by rx so the employee block keeps its place
                // relative to the parent.
                ShapeObject[] temp = parent.getEmployeeObjects();
                if (temp != null) {
                    for (int i = temp.length - 1; i >= 0; i--) {
                        temp[i].moveNode(rx, 0f);
                    }
                }
            } else {
                int fType = parent.getFormatType();
                ShapeObject[] temp = parent.getEmployeeObjects();
                int length = temp.length;
                // Format 0 with isson moves the child and every employee after it. Format 1 uses
                // the parity rule, and formats 2 and 3 move all employees.
                if (isson) {
                    // 需包含自身
                    if (fType == 0) {
                        for (int i = 0; i < length; i++) {
                            if (child == temp[i]) {
                                index = i;
                                break;
                            }
                        }
                        // If child is not found, index stays -1 and this loop would start at -1.
                        for (int i = index; i < length; i++) {
                            temp[i].moveNode(transX, 0f);
                        }
                    } else if (fType == 1) {
                        for (int i = 0; i < length; i++) {
                            if (child == temp[i]) {
                                index = i;
                                break;
                            }
                        }
                        // Even index is the left column, so the whole list shifts; odd index
                        // shifts only the right column.
                        if (index % 2 == 0) {
                            for (int i = 0; i < length; i++) {
                                temp[i].moveNode(transX, 0f);
                            }
                        } else {
                            for (int i = 1; i < length; i += 2) {
                                temp[i].moveNode(transX, 0f);
                            }
                        }
                    } else {
                        // 同左右的情况，全部移
                        for (int i = 0; i < length; i++) {
                            temp[i].moveNode(transX, 0f);
                        }
                    }
                } else if (fType == 1) {
                    // 需不包含自身
                    for (int i = 0; i < length; i++) {
                        if (child == temp[i]) {
                            index = i;
                            break;
                        }
                    }
                    // Without isson, format 1 moves the other members of the child's side. Format
                    // 0 moves no siblings and only recentres the parent.
                    if (index % 2 == 0) {
                        for (int i = 0; i < length; i++) {
                            if (child == temp[i]) {
                                continue;
                            }
                            temp[i].moveNode(transX, 0f);
                        }
                    } else {
                        for (int i = 1; i < length; i += 2) {
                            if (child == temp[i]) {
                                continue;
                            }
                            temp[i].moveNode(transX, 0f);
                        }
                    }
                } else if (fType != 0) {
                    // 同左右的情况
                    for (int i = 0; i < length; i++) {
                        if (temp[i] == child) {
                            continue;
                        }
                        temp[i].moveNode(transX, 0f);
                    }
                }
                // 获取最远的
                com.android.java.awt.geom.Rectangle2D.Float rect1, rect2;
                // The new parent centre is chosen by format. 1: disX right of the first employee's
                // subtree. 2: disX right of the widest subtree's right edge. 3: disX left of the
                // widest subtree's left edge. 0: the midpoint between the first employee's left
                // edge and the last employee's right edge.
                if (fType != 0) {
                    switch (fType) {
                        case 1: // 两边
                            rect1 = temp[0].getTreeBounds();
                            rx = rect1.x + rect1.width + disX - (parent.getX() + parent.getWidth() / 2f);
                            break;
                        case 2: // 同左
                            rect1 = temp[0].getTreeBounds();
                            for (int i = 1; i < length; i++) {
                                rect2 = temp[i].getTreeBounds();
                                if (rect2.width > rect1.width) {
                                    rect1 = rect2;
                                }
                            }
                            rx = rect1.x + rect1.width + disX - (parent.getX() + parent.getWidth() / 2f);
                            break;
                        case 3: // 同右
                            rect1 = temp[0].getTreeBounds();
                            for (int i = 1; i < length; i++) {
                                rect2 = temp[i].getTreeBounds();
                                if (rect2.width > rect1.width) {
                                    rect1 = rect2;
                                }
                            }
                            rx = rect1.x - disX - (parent.getX() + parent.getWidth() / 2f);
                            break;
                        default:
                            rx = 0f;
                            break;
                    }
                } else {
                    // 左右作为一排
                    rect1 = temp[0].getRectBounds(false);
                    rect2 = temp[length - 1].getRectBounds(false);
                    // Example for format 0: the first employee at x = 0 and the last at x = 400
                    // with width 165 give a midpoint of 282.5. rx is the distance from the
                    // parent's current centre to that point.
                    rx = rect1.x + (rect2.x + rect2.width - rect1.x) / 2 - (parent.getX() + parent.getWidth() / 2f);
                }
                // 重新定位父结点及其助手结点
                parent.moveByValue(rx, 0f, rx, 0f, 0);
                // The parent's assistants move with it. The parent's own leader is then handled by
                // the recursive call that follows.
                temp = parent.getAssistObjects();
                if (temp != null) {
                    for (int i = temp.length - 1; i >= 0; i--) {
                        temp[i].moveNode(rx, 0f);
                    }
                }
            }
            // 控制上层
            shiftSiblings(parent.getLeaderObject(), parent, rx, disX, false);
        }
    }

    /**
     * Removes horizontal overlaps after placement. For each employee of parent, it scans treeNodes
     * from that employee up to the next node with the same depth. For each node in that range it
     * finds the nearest earlier node of the same depth and pushes the node right, with its
     * siblings, if it sits less than one gap to the right of that neighbour. Nodes only ever move
     * right.
     */
    private static void resolveOverlaps(ShapeObject parent, ArrayList<ShapeObject> arrays, float disX) {
        ShapeObject[] subs = parent.getEmployeeObjects();
        if (subs != null) {
            int len = subs.length;
            int index, index2, deep, leaderDeep;
            int size = arrays.size();
            for (int i = 0; i < len; i++) {
                // treeNodes is in preorder, so the nodes between this employee and the next node
                // of equal depth are this employee and its whole subtree.
                index = arrays.indexOf(subs[i]);
                deep = subs[i].getDepth();
                //先获取右边最近的，相同深度的结点的index
                index2 = index + 1;
                while (index2 < size && arrays.get(index2).getDepth() != deep) {
                    index2++;
                }
                for (; index < index2; index++) {
                    ShapeObject node = arrays.get(index);
                    int curDeep = node.getDepth();
                    //获取左边最近的，相同深度的结点
                    int left = index - 1;
                    // The nearest earlier node at the same depth is the one this node must clear.
                    // When there is none, as for the root or a leftmost node, nothing moves.
                    while (left >= 0 && arrays.get(left).getDepth() != curDeep) {
                        left--;
                    }
                    if (left < 0) {
                        continue;
                    }
                    ShapeObject pe = arrays.get(left);
                    // An extra disX is added when the neighbour belongs to a left-side branch that
                    // has deeper nodes (findLeftBranch returns 1). It is also added when there is
                    // no left branch and the node is an employee of a format-3 parent.
                    leaderDeep = findLeftBranch(pe);
                    boolean isEmpl = node.getNodeType() == 2 && node.getLeaderObject().getFormatType() == 3;
                    // 计算应该相差多远，以左边结点为基础
                    float viewX = pe.getX() + pe.getWidth() + disX;
                    // Example: a neighbour at x = 0 with width 165 and disX = 28.05 gives viewX =
                    // 193.05. A node at x = 150 then needs transX = 43.05.
                    if (leaderDeep != -1) {
                        if (leaderDeep == 1) {
                            viewX += disX;
                        }
                    } else if (isEmpl) {
                        // 同右的情况，需要远点
                        viewX += disX;
                    }
                    // For an employee of a format-3 parent, the subtree's left edge is compared
                    // rather than the node's x.
                    float transX = viewX - (isEmpl ? node.getTreeBounds().x : node.getX());
                    // 以这个点为界，右边都需要移动差值
                    if (transX >= 1f) {
                        // Differences under 1 and negative differences are ignored, so rounding
                        // noise does not cause shifts.
                        shiftSiblings(node.getLeaderObject(), node, transX, disX, true);
                    }
                }
            }
        }
    }

    /**
     * The font size is the smaller of width / 9 and height / 3, floored at 1. Callers pass point
     * units; for example 165 x 110 gives min(18.33, 36.67) = 18.33.
     */
    protected static float getDefaultFontSize(float ww, float hh) {
        float max = Math.min(ww / 9f, hh / 3f);
        return max < 1f ? 1f : max;
    }

    public static void setAutoLayout(EditorController ctrl, boolean isAutoLayout) {
        CanvasObject canvas = (CanvasObject) ctrl.getCurrentCanvas();
        if (canvas == null || !canvas.isOrganization()) {
            return;
        }
        // Nothing is recorded, fired or refreshed when the canvas already has the requested
        // setting.
        UndoEdit2 edit = changeAutoLayout(ctrl, canvas, isAutoLayout);
        if (edit != null) {
            ShapeObject[] oss = ctrl.getSelectedObjects();
            ShapeUndoEditKit.StateUndoableEdit cedit = new ShapeUndoEditKit.StateUndoableEdit(ctrl, oss, oss, canvas);
            cedit.addEdit(edit);
            updateConnectors(canvas, cedit);
            cedit.end();
            ctrl.getView().resetEditorBounds();
            ctrl.fireUndoableEditUpdate(cedit, "\u81ea\u52a8\u7248\u5f0f\u7ec4\u7ec7\u7ed3\u6784\u56fe");
            ctrl.getModel().fireStateChangeEvent(ShapeChangeEvent.getEvent(ctrl.getView(), oss));
            ctrl.synchronizeState(oss);
        }
    }

    /**
     * 对组织结构图形的文本进行内容变化调整
     *
     * @param temp   组织结构图结点
     * @param w1     修改前的大小
     * @param h1
     * @param w2     修改后的大小
     * @param h2
     */
    public static void adjustTextSize(ShapeObject temp, float w1, float h1, float w2, float h2) {
        // Compares the default font sizes for the old and new node sizes. When they differ by at
        // least 0.5, the node's text is stepped up or down by that difference and laid out again.
        // Example: 90 x 30 gives 10 and 180 x 60 gives 20, so the text grows by 10. Nodes without
        // a text object are left alone.
        float oldFontSize = getDefaultFontSize(w1, h1);
        float newFontSize = getDefaultFontSize(w2, h2);
        // 差值
        float trunk = Math.abs(newFontSize - oldFontSize);
        if (trunk >= .5d) {
            TextObjectEditor tobj = (TextObjectEditor) temp.getDataByPointer();
            if (tobj != null) {
                TextControl.adjustFontSize(tobj.getEWord().getDocument(), tobj.getStartOffset(), tobj.getEndOffset(), newFontSize > oldFontSize, trunk);
                tobj.dolayout();
            }
        }
    }

    /**
     * Appends parent, then each assistant subtree, then each employee subtree. This is the
     * preorder that resolveOverlaps depends on. Counts bound the loops.
     */
    private static void collectNodes(ShapeObject parent, ArrayList<ShapeObject> objs) {
        if (parent == null) {
            return;
        }
        objs.add(parent);

        ShapeObject[] subs = parent.getAssistObjects();
        if (subs != null) {//引入助手结构
            int len = parent.getAssistCount();
            for (int i = 0; i < len; i++) {
                collectNodes(subs[i], objs);
            }
        }

        subs = parent.getEmployeeObjects();
        if (subs != null) {
            int len = parent.getEmployeeCount();
            for (int i = 0; i < len; i++) {
                collectNodes(subs[i], objs);
            }
        }
    }

    /**
     * Deletes the selected chart nodes and returns the undo edit without firing it, or null.
     * Selected chart connectors stand for their targets, but only in manual layout; in auto
     * layout, selecting a line deletes nothing. The root is removed only when it is selected and
     * has no children left after the other removals. Afterwards, the node returned for the deepest
     * removed node is selected and the tree is relaid.
     */
    public static UndoEdit2 deleteSelection(EditorController ctrl) {
        CanvasObject canvas = ((GraphicsMediator) ctrl).getCurrentCanvas();
        if (canvas == null || !canvas.isOrganization()) {
            return null;
        }
        ShapeObject[] oss = canvas.getSelectedObjects();
        if (oss == null) {
            return null;
        }
        int len = oss.length;
        ShapeObject[] targets;
        // Only the first selected object decides whether the selection is treated as connectors.
        if (ShapeAttributeUtils.isConnector(oss[0].getShapeType())) {
            if (canvas.isAutoLayout()) {
                //选中的是连接线
                return null;
            }
            targets = new ShapeObject[len];
            for (int i = 0; i < len; i++) {
                targets[i] = oss[i].getTargetObject();
            }
        } else {
            targets = oss;
        }
        ShapeObject bossNode = canvas.getBossObject();
        bossNode.isSelected();
        ShapeUndoEditKit.StateUndoableEdit stateEdit = new ShapeUndoEditKit.StateUndoableEdit(ctrl, oss, null);
        stateEdit.addEdit(new SolidObjectUndoKit(ctrl, canvas.getCurrentObjects(), 6));
        stateEdit.addEdit(new SolidObjectUndoKit(ctrl, new ShapeObject[]{canvas}, 6));
        // 首结点是否选中
        boolean isseles = bossNode.isSelected();
        // Connector snapshots are recorded for every non-root target before removeNode detaches
        // and removes those lines.
        for (int i = 0; i < len; i++) {
            if (targets[i] != bossNode && targets[i].getLeaderObject() != null) {
                ShapeObject con = findConnector(canvas, targets[i].getLeaderObject().getColumnNumber(),
                        targets[i].getColumnNumber());
                if (con != null) {
                    stateEdit.addEdit(new ShapeUndoEditKit.ConnectorChangeUndoEdit(new ShapeObject[]{con}));
                }
            }
        }
        ShapeObject obj;
        boolean dirty = false;
        ShapeObject curObj = null;
        // When the root is the only thing selected, nothing is removed one by one. The root is
        // then removed below only if it has no children.
        if (isseles && len == 1) {
            // 仅选中首结点时不逐个移除
        } else {
            int depth = -1;
            for (int i = 0; i < len; i++) {
                if (targets[i] == bossNode || ShapeAttributeUtils.isConnector(targets[i].getShapeType())) {
                    continue;
                }
                obj = targets[i];
                int dep = obj.getDepth();
                // removeNode clears the leader only when it actually took the node out. In that
                // case the plain lines attached to the node are detached as well, and the edit
                // counts as dirty.
                ShapeObject pe = removeNode(canvas, obj, stateEdit);
                // 需将结点的线去除
                if (obj.getLeader() == -1) {
                    stateEdit.addEdit(detachConnectors(obj));
                    dirty = true;
                }
                // <= means that among nodes of equal depth the last one wins. For depths 2, 3, 3,
                // the candidate comes from the third removed node.
                if (depth <= dep) {
                    depth = dep;
                    curObj = pe;
                }
            }
        }
        // The root goes only when it was selected and, after the removals, has neither assistants
        // nor employees.
        if (isseles && bossNode.getAssist() == null && bossNode.getEmployee() == null) {
            // 首结点被选中且已无子结点时一并移除
            stateEdit.addEdit(canvas.removeObject(bossNode, 0));
            stateEdit.addEdit(detachConnectors(bossNode));
            dirty = true;
        }
        // If nothing was removed, the collected snapshots are cleared and null is returned, so
        // callers record nothing.
        if (dirty) {
            stateEdit.end();
            if (curObj != null) {
                curObj.setSelected(ctrl.getView(), true);
            }
            // 重新对齐
            layoutCanvas(canvas);
            // The redo selection is taken after layout, so redo restores the node selected here.
            stateEdit.setRedoObjects(ctrl.getSelectedObjects());
            ctrl.getModel().fireStateChangeEvent(ShapeChangeEvent.getEvent(ctrl.getView(), new ShapeObject[]{canvas}));
        } else {
            stateEdit.clear();
            stateEdit = null;
        }
        return stateEdit;
    }

    /**
     * Alternates subs left (even index) and right (odd index) of centerX in rows of two. Each
     * subtree is laid out first and then moved as a unit so that its node sits disX from the
     * centre line. Each row starts disY below the taller subtree of the previous pair. A final
     * pass pushes a whole side outward when any subtree there crosses its side's gap. Returns the
     * y below the last row, or sY unchanged when subs is null.
     */
    private static float layoutBothSides(ShapeObject parent, ShapeObject[] subs, float centerX, float sY, float disX, float disY) {
        if (subs != null) {
            int oLen = subs.length;
            float right = 0f, eleBW, eleBH;
            float rowH = 0f;
            com.android.java.awt.geom.Rectangle2D.Float curBounds;
            float left = 0f;
            int index = 0;
            for (int i = 0; i < oLen; i++) {
                //先调整子结点的结构，再进行移动，能保证子结构不会超出边界
                layoutNode(subs[i], disX, disY);
                // Only the child node's own rectangle is measured at this point, to set the
                // initial offset.
                curBounds = subs[i].getRectBounds(false);
                //移动到指定区域
                index = i % 2;
                // Left: the node's right edge goes disX left of centerX; right: the node's left
                // edge goes disX right of it. Example: centerX 300, width 165 and disX 28 put a
                // left node at x = 107 and a right node at x = 328.
                if (index == 0) {
                    //左边
                    eleBW = centerX - (curBounds.x + curBounds.width + disX);
                } else {
                    //右边
                    eleBW = centerX + disX - curBounds.x;
                }
                // The vertical shift moves the child's top to sY. Both members of a pair share the
                // same sY.
                eleBH = sY - subs[i].getY();
                subs[i].moveNode(eleBW, eleBH);
                curBounds = subs[i].getTreeBounds();
                if (index == 0) {
                    //取绝对值最大的
                    eleBW = centerX - (curBounds.x + curBounds.width + disX);
                    // A negative value means this left subtree reaches past its gap. The most
                    // negative value is kept as the shift for the whole left side.
                    if (eleBW < 0 && left > eleBW) {
                        left = eleBW;
                    }
                    rowH = curBounds.height;
                    //当为最后一个子结点时，需要确定Y坐标
                    if (i == oLen - 1) {
                        // With an odd count, the last left child has no partner, so the row ends
                        // here.
                        sY += rowH + disY;
                    }
                } else {
                    //取绝对值最大的
                    eleBW = centerX + disX - curBounds.x;
                    if (eleBW > 0 && eleBW > right) {
                        right = eleBW;
                    }
                    //获取一排最大值
                    eleBH = curBounds.height;
                    // The row height is the taller of the pair's two subtrees.
                    if (!(eleBH > rowH)) {
                        eleBH = rowH;
                    }
                    sY = sY + eleBH + disY;
                }
            }
            //移动
            if (left != 0f || right != 0f) {
                // Every member of a side moves by that side's worst overlap, so the sides stay
                // aligned as columns.
                for (int i = 0; i < oLen; i++) {
                    index = i % 2;
                    if (index == 0) {
                        //左边
                        if (left != 0f) {
                            subs[i].moveNode(left, 0f);
                        }
                    } else {
                        //右边
                        if (right != 0f) {
                            subs[i].moveNode(right, 0f);
                        }
                    }
                }
            }
        }
        return sY;
    }

    /**
     * Stacks every child vertically on the left of centerX, each node's right edge disX left of
     * the centre and each subtree below the previous one. Afterwards all of them shift left by the
     * worst overlap. Returns the y below the last subtree.
     */
    private static float layoutLeft(ShapeObject parent, ShapeObject[] subs, float centerX, float sY, float disX, float disY) {
        if (subs != null) {
            int oLen = subs.length;
            float left = 0f, eleBW, eleBH;
            com.android.java.awt.geom.Rectangle2D.Float curBounds;
            for (int i = 0; i < oLen; i++) {
                //先调整子结点的结构，再进行移动，能保证子结构不会超出边界
                layoutNode(subs[i], disX, disY);
                curBounds = subs[i].getRectBounds(false);
                //移动到指定区域
                eleBW = centerX - (curBounds.x + curBounds.width + disX);
                // Each child starts at the running sY, which grows by each subtree's height plus
                // disY.
                eleBH = sY - subs[i].getY();
                subs[i].moveNode(eleBW, eleBH);
                //确定分布图单位左空间大小
                curBounds = subs[i].getTreeBounds();
                //取绝对值最大的
                eleBW = centerX - (curBounds.x + curBounds.width + disX);
                // Only subtrees that reach past centerX - disX produce a negative value; the
                // smallest one becomes the common shift.
                if (eleBW < 0 && left > eleBW) {
                    left = eleBW;
                }
                sY += curBounds.height + disY;
            }
            //移动
            if (left != 0f) {
                for (int i = 0; i < oLen; i++) {
                    subs[i].moveNode(left, 0f);
                }
            }
        }
        return sY;
    }

    /**
     * Mirror of layoutLeft: children stack to the right, each node's left edge disX right of
     * centerX. Afterwards all of them shift right by the worst overlap.
     */
    private static float layoutRight(ShapeObject parent, ShapeObject[] subs, float centerX, float sY, float disX, float disY) {
        if (subs != null) {
            int oLen = subs.length;
            float right = 0f, eleBW, eleBH;
            com.android.java.awt.geom.Rectangle2D.Float curBounds;
            for (int i = 0; i < oLen; i++) {
                //先调整子结点的结构，再进行移动，能保证子结构不会超出边界
                layoutNode(subs[i], disX, disY);
                curBounds = subs[i].getRectBounds(false);
                //移动到指定区域
                eleBW = centerX + disX - curBounds.x;
                // Each child's top goes to the running sY.
                eleBH = sY - subs[i].getY();
                subs[i].moveNode(eleBW, eleBH);
                //确定分布图单位右空间大小
                curBounds = subs[i].getTreeBounds();
                //取绝对值最大的
                eleBW = centerX + disX - curBounds.x;
                // A positive value means a subtree extends left past centerX + disX; the largest
                // one becomes the common shift.
                if (eleBW > 0 && eleBW > right) {
                    right = eleBW;
                }
                sY = sY + curBounds.height + disY;
            }
            //移动
            if (right != 0f) {
                for (int i = 0; i < oLen; i++) {
                    subs[i].moveNode(right, 0f);
                }
            }
        }
        return sY;
    }

    /**
     * Places all children on one row, spaced parent width plus disX apart. After layoutCanvas,
     * parent and children share one size. An odd count centres the middle child under centerX, and
     * an even count centres the gap between the two middle children. Positions ignore subtree
     * widths; resolveOverlaps runs after the full layout. Returns disY below the lowest subtree
     * bottom.
     */
    private static float layoutStandard(ShapeObject parent, ShapeObject[] subs, float centerX, float sY, float disX, float disY) {
        if (subs != null) {
            int len = subs.length;//长度
            int odd = len / 2;//中间位置
            float px = 0f, eleBW, eleBH;
            float sW = parent.getWidth();
            // Example for three children with sW 165, disX 28 and centerX 300: odd = 1 and px =
            // 82.5, giving x = 24.5, 217.5 and 410.5.
            if (len % 2 == 1) {
                px = sW / 2;
            }
            // Example for two children: px = -14, giving x = 121 and 314. The 28-wide gap between
            // 286 and 314 is centred on 300.
            if (len % 2 == 0) {
                px -= disX / 2f;
            }
            float maxY = 0f;
            float curX;
            com.android.java.awt.geom.Rectangle2D.Float curBounds;
            for (int i = 0; i < len; i++) {
                layoutNode(subs[i], disX, disY);
                if (i < odd) {
                    curX = odd - i;
                    //当前元素
                    curX = centerX - curX * sW - px - curX * disX;
                } else {
                    // Children from the middle onward step right; those before it step left by the
                    // same pitch.
                    curX = i - odd;
                    //当前元素
                    curX = centerX + curX * sW - px + curX * disX;
                }
                //当定位好布局之后，自整体往下放
                eleBW = curX - subs[i].getX();
                // Each child's top goes to sY, so every child in the row starts at the same
                // height.
                eleBH = sY - subs[i].getY();
                subs[i].moveNode(eleBW, eleBH);
                //在移动完后，记录最大的底边
                curBounds = subs[i].getTreeBounds();
                eleBW = curBounds.y + curBounds.height;
                if (eleBW > maxY) {
                    maxY = eleBW;
                }
            }
            // The next block starts disY below the deepest subtree in the row, not below the row's
            // nodes.
            sY = maxY + disY;
        }
        return sY;
    }

    /**
     * Draws ChartDefaultStrings.defaultKey centred horizontally in the box. The font size is width
     * / (length + 1), capped at the height and converted from pixels. The text colour is read from
     * the start of the node's text, and the vertical position follows the node's vertical
     * alignment setting. The graphics font, colour and the hint under key b are restored
     * afterwards.
     */
    public static void drawTip(com.android.java.awt.Graphics g, float sX, float sY, float width, float height, ShapeObject temp) {
        String tips = ChartDefaultStrings.defaultKey;
        // 获取一个合适的字号
        float index = width / (tips.length() + 1);
        // Example: a width of 165 with a 10-character string gives 165 / 11 = 15, unless the
        // height is smaller.
        index = index > height ? height : index;
        float fs = Units.fromPixel(index);
        // Sizes below 2 draw nothing, and sizes above 18 are capped at 18.
        if (fs < 2) {
            return;
        }
        if (fs > 18) {
            fs = 18;
        }
        Font oldF = FontCache.getFontBySize(Theme.currentFontName, 0, fs);
        FontMetrics fm = FontCache.getMetrics(oldF);
        float tw = fm.stringWidth(tips);
        Font curF = g.getFont();
        g.setFont(oldF);
        // 设置颜色
        TextObjectEditor tobj = (TextObjectEditor) temp.getDataByPointer();
        // The node's data pointer must be a text object editor, because the colour is read from
        // its document.
        Document2 doc = tobj.getEWord().getDocument();
        Color c = Color.BLACK;
        long offset = tobj.getRange().getStartOffset(doc);
        c = PGRenderUtils.getTextColor(doc.getLeaf(offset), doc.getParagraph(offset), doc, false);
        Color oldC = g.getColor();
        g.setColor(c);
        // 抗锯齿
        com.android.java.awt.RenderingHints.Key key = com.android.java.awt.RenderingHints.b;
        // The previous hint value is kept so it can be put back after drawing.
        Object hi = ((com.android.java.awt.Graphics2D) g).getRenderingHint(key);
        Object value = com.android.java.awt.RenderingHints.d_4;
        ((com.android.java.awt.Graphics2D) g).setRenderingHint(key, value);
        // Horizontal centring uses the measured string width: a width of 165 and a string of width
        // 100 start 32 from the left.
        sX = (int) (sX + (width - tw) / 2f);
        int textAlign = TextAttrUtil.getVerticalAlign(temp.getShareAttLib(), temp.getTextAttRow(), temp.getTextAttLib());
        switch (textAlign) {
            case 0:
            case 3:
                // Alignment values 0 and 3 put the baseline at the higher of 1.5 line heights
                // below the top and the centred baseline. Values 2 and 5 put it at the lower of
                // one line height above the bottom and the centred baseline. Other values centre
                // it.
                sY = (int) Math.min(sY + fm.getHeight() * 1.5, sY + height / 2 + fm.getHeight() / 2 - fm.getDescent());
                break;
            case 2:
            case 5:
                sY = (int) Math.max(sY + height - fm.getHeight(), sY + height / 2 + fm.getHeight() / 2 - fm.getDescent());
                break;
            default:
                sY = (int) (sY + height / 2 + fm.getHeight() / 2 - fm.getDescent());
        }
        g.drawString(tips, (int) sX, (int) sY);
        ((com.android.java.awt.Graphics2D) g).setRenderingHint(key, hi);
        g.setFont(curF);
        g.setColor(oldC);
    }

    /**
     * Returns the first chart connector leading from column leaderColumn to column targetColumn, or null. Node-type-0
     * connectors are ignored.
     */
    public static ShapeObject findConnector(CanvasObject canvas, int leaderColumn, int targetColumn) {
        ShapeObject[] subs = canvas.getDirectChild();
        if (subs != null) {
            int len = subs.length;
            for (int k = 0; k < len; k++) {
                if (!ShapeAttributeUtils.isConnector(subs[k].getShapeType())) {
                    continue;
                }
                if (subs[k].getNodeType() == 0) {
                    continue;
                }
                // A linear scan that returns the first match. The column pair is the only key, so
                // a duplicate line for the same pair is never returned.
                if (subs[k].getLeader() == leaderColumn && subs[k].getEmployeeTarget() == targetColumn) {
                    return subs[k];
                }
            }
        }
        return null;
    }

    /**
     * Number of layout rows the subtree occupies, consistent with computeDepth. It counts 1 for
     * the node, plus the larger of the left and right assistant span sums, plus the employees.
     * Employees add the largest span for format 0, the sum for formats 2 and 3, and otherwise the
     * larger parity sum. A leaf has span 1.
     */
    public static int getSpan(ShapeObject parent) {
        ShapeObject[] subs = parent.getAssistObjects();
        int aLen = parent.getAssistCount();
        int left = 0;
        int right = 0;
        for (int k = 0; k < aLen; k++) {
            int temp = getSpan(subs[k]);
            if (k % 2 == 0) {
                left += temp;
            } else {
                right += temp;
            }
        }
        // Example: two leaf assistants give left 1 and right 1, so ret = 1 + 1 = 2. Three leaf
        // employees under format 0 then add 1, for a span of 3.
        int ret = left < right ? right : left;
        ret += 1;
        // 自身所占有是多大
        subs = parent.getEmployeeObjects();
        aLen = parent.getEmployeeCount();
        int split = 0;
        int formatType = parent.getFormatType();
        if (formatType == 0) {
            for (int i = 0; i < aLen; i++) {
                int temp = getSpan(subs[i]);
                if (split < temp) {
                    split = temp;
                }
            }
            ret += split;
        } else if (formatType == 2 || formatType == 3) {
            // 同左右
            for (int i = 0; i < aLen; i++) {
                ret += getSpan(subs[i]);
            }
        } else {
            // Format 1 and unknown formats split employees by parity like assistants. For example,
            // spans 1, 2, 1 give left 2 and right 2, adding 2.
            left = 0;
            right = 0;
            for (int i = 0; i < aLen; i++) {
                int temp = getSpan(subs[i]);
                if (i % 2 == 0) {
                    left += temp;
                } else {
                    right += temp;
                }
            }
            split = left < right ? right : left;
            ret += split;
        }
        return ret;
    }

    /**
     * Position of target in source's assistant list (when target is type 3) or employee list.
     * Returns -1 when the list is null or target is absent.
     */
    private static int indexOfChild(ShapeObject source, ShapeObject target) {
        ShapeObject[] target2;
        if (target.getNodeType() == 3) {
            target2 = source.getAssistObjects();
        } else {
            target2 = source.getEmployeeObjects();
        }
        if (target2 != null) {
            // The scan runs from the end, so if the same object appeared twice the later position
            // would be returned.
            for (int i = target2.length - 1; i >= 0; i--) {
                if (target2[i] == target) {
                    return i;
                }
            }
        }
        return -1;
    }

    protected static void initText(EditorController ctrl, ShapeObject temp) {
        // The text object is created by class name and attached as the node's data. Its font size
        // comes from the node size, its paragraph is centred, and text clipping and vertical
        // alignment 1 are switched on.
        TextObjectEditor tobj = (TextObjectEditor) ClassFactory.newInstance("emo.wp.control.TextObject", temp.getCellObjectSheet(), ctrl.getView().getComponent());
        // 设置用于文本显示
        temp.setDataByPointer(tobj);
        tobj.getRange();
        Document2 doc = tobj.getEWord().getDocument();
        // 文本缺省大小
        float tv = TextUnitUtil.toPoint(temp.getWidth());
        // Width and height are converted to points first, so getDefaultFontSize works in points.
        float hv = TextUnitUtil.toPoint(temp.getHeight());
        ESimpleAttributeSet attrs = new ESimpleAttributeSet();
        float fs = getDefaultFontSize(tv, hv);
        doc.getAttributeStyleManager().setFontSize(attrs, fs);
        // 获取其位置
        long textOffset = tobj.getStartOffset();
        doc.setLeafAttributes(textOffset, 1L, attrs);
        // 居中效果
        attrs.removeAttribute(-304);
        // The same attribute set, minus key -304, is reused to set paragraph alignment 1 on the
        // first paragraph.
        doc.getAttributeStyleManager().setParaAlignType(attrs, 1);
        doc.setParagraphAttributes(textOffset, 1L, attrs);
        // Each text attribute change returns a new lib index, which is stored back on the node.
        temp.setTextAttLib(TextAttrUtil.setTextClip(temp.getShareAttLib(), temp.getTextAttRow(), temp.getTextAttLib(), true));
        temp.setTextAttLib(TextAttrUtil.setVerticalAlign(temp.getShareAttLib(), temp.getTextAttRow(), temp.getTextAttLib(), 1));
        // Application type 2 gets the shape text style applied; any other type lays the text out
        // directly.
        if (ctrl.getView().getAppType() == 2) {
            PModelUtil.setPGShapeStyle((TextObject) tobj);
        } else {
            tobj.dolayout();
        }
    }
}
