/*
 * Records how a removed node sat in the hierarchy so removal can be undone and redone. That means
 * its leader's assistant and employee arrays, plus the node's own assistant and employee column
 * arrays. Undo and redo both call one routine. It swaps the leader's arrays with the stored ones,
 * then sets the leader links of the node and of its subordinates by direction. Subordinates are
 * found by column number on the leader's sheet.
 */
package emo.graphics.undo;

import app.editor.ShapeObject;

import emo.doors.DoorsSheet;
import emo.doors.undo.EAbstractUndoableEdit;

/**
 * 移除节点的undo/redo类。
 */
public class RemoveNodeUndoEdit extends EAbstractUndoableEdit {
    ShapeObject leader; // 被移除节点的上级
    int[] leaderAssist; // 上级节点的助理
    int[] leaderEmployee; // 上级节点的员工
    ShapeObject node; // 被移除的节点
    int[] nodeAssist; // 被移除节点的助理
    int[] nodeEmployee; // 被移除节点的员工。

    public RemoveNodeUndoEdit(ShapeObject leader, ShapeObject node) {
        this.leader = leader;
        this.leaderAssist = leader.getAssist();
        this.leaderEmployee = leader.getEmployee();
        this.node = node;
        this.nodeAssist = node.getAssist();
        this.nodeEmployee = node.getEmployee();
    }

    // 在该对象存储的数据和表格中的数据之间交换；isUndo 决定被移除节点的上下级关系。
    private void undoOrRedo(boolean isUndo) {
        int[] assist = leader.getAssist();
        int[] employee = leader.getEmployee();
        // The comparison is by reference, so the swap happens only when the leader holds a
        // different array object than the stored one.
        if (assist != leaderAssist) {
            leader.setAssist(leaderAssist);
            leaderAssist = assist;
        }
        if (employee != leaderEmployee) {
            leader.setEmployee(leaderEmployee);
            leaderEmployee = employee;
        }
        // 节点的上级：redo状态下是-1，undo状态下是上级的列号。
        node.setLeader(isUndo ? leader.getColumnNumber() : -1);
        DoorsSheet sheet = leader.getCellObjectSheet();
        // 被移除节点下属的新上级列号：undo时是被移除节点，redo时是其上级。
        int newColumn = isUndo ? node.getColumnNumber() : leader.getColumnNumber();
        // A null array skips the loop and leaves the node's matching list untouched in both
        // directions.
        if (nodeAssist != null) {
            for (int j = 0, len = nodeAssist.length; j < len; j++) {
                // A column with no object on the sheet is skipped rather than failing.
                ShapeObject yuangong = (ShapeObject) sheet.getCellObject(49, nodeAssist[j]);
                if (yuangong != null) {
                    yuangong.setLeader(newColumn);
                }
            }
            // nodeAssist is never swapped, so both directions reuse the list captured at
            // construction. Undo gives it back to the node, and redo clears it.
            node.setAssist(isUndo ? nodeAssist : null);
        }
        if (nodeEmployee != null) {
            for (int j = 0, len = nodeEmployee.length; j < len; j++) {
                ShapeObject yuangong = (ShapeObject) sheet.getCellObject(49, nodeEmployee[j]);
                if (yuangong != null) {
                    yuangong.setLeader(newColumn);
                }
            }
            node.setEmployee(isUndo ? nodeEmployee : null);
        }
    }

    @Override
    public boolean redo() {
        if (super.redo()) {
            undoOrRedo(false);
            return true;
        }
        return false;
    }

    @Override
    public boolean undo() {
        if (super.undo()) {
            undoOrRedo(true);
            return true;
        }
        return false;
    }

    @Override
    public void clear() {
        // The node reference is not nulled here, unlike the leader and the arrays.
        super.clear();
        leader = null;
        leaderAssist = null;
        leaderEmployee = null;
        nodeAssist = null;
        nodeEmployee = null;
    }
}
