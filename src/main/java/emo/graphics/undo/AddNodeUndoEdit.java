/*
 * Records how a newly added node is linked to its leader: the leader's assistant or employee
 * column array, and the node's leader column. Undo and redo both run one swap that trades these
 * stored values with the live ones. Repeated undo and redo therefore switch between the two
 * states. Which array is used is fixed once, at construction.
 */
package emo.graphics.undo;

import app.editor.ShapeObject;

import emo.doors.undo.EAbstractUndoableEdit;

/**
 * 这个类是加入节点的事件。
 */
public class AddNodeUndoEdit extends EAbstractUndoableEdit {
    int[] employee; // 上级节点保存的助理或员工列号
    int leaderColumn; // 新节点保存的上级列号
    ShapeObject node; // 加入的新节点
    ShapeObject leader; // 新节点的上级节点
    boolean isAssist;

    public AddNodeUndoEdit(ShapeObject leader, ShapeObject node) {
        this.leader = leader;
        this.node = node;
        // 节点类型 3 表示助理
        this.isAssist = node.getNodeType() == 3;
        // Whatever the leader and node hold when this edit is built is what the first undo writes
        // back.
        this.employee = isAssist ? leader.getAssist() : leader.getEmployee();
        this.leaderColumn = node.getLeader();
    }

    // redo和undo的唯一区别就是，在该对象存储的数据和表格中的数据交换。
    private boolean undoOrRedo() {
        // The live values are read before the stored ones are written so they can be kept. For
        // example, with stored employees {3} and live {3,5}, undo leaves the leader with {3} and
        // this edit holding {3,5} for redo.
        int[] employee = isAssist ? leader.getAssist() : leader.getEmployee();
        int leaderColumn = this.node.getLeader();
        if (isAssist) {
            leader.setAssist(this.employee);
        } else {
            leader.setEmployee(this.employee);
        }
        this.node.setLeader(this.leaderColumn);
        this.employee = employee;
        this.leaderColumn = leaderColumn;
        return true;
    }

    @Override
    public boolean redo() {
        if (super.redo()) {
            return undoOrRedo();
        }
        return false;
    }

    @Override
    public boolean undo() {
        if (super.undo()) {
            return undoOrRedo();
        }
        return false;
    }

    @Override
    public void clear() {
        super.clear();
    }
}
