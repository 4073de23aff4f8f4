/*
 * Gathers the edits of one user action into an active compound edit and commits it, named, to the
 * undo list inherited from EUndoManager. addUndoableEdit routes each edit to the innermost nested
 * collection while autoshapeProcess is set, otherwise to the active edit, and discards edits while
 * undo or redo runs. A committed insertion records its offset and length so the next insertion
 * starting at its end merges into the previous entry.
 */
package emo.simpletext.model;

import doc.model.api.Document2;
import doc.model.api.Mergeable;
import doc.model.api.UndoManager;
import app.ui.labels2.MenuLabels;
import emo.doors.undo.ECompoundEdit;
import emo.doors.undo.EUndoManager;
import emo.simpletext.model.undo.UndoEdit2;

import java.util.ArrayList;
import java.util.Vector;

public class TextUndoManager extends EUndoManager implements UndoManager {
	private static final long serialVersionUID = -6029343924678891026L;

	private static final char NAME_MARK = '"'; // 用于插入撤销名称的前后区分
	private static final char NAME_TAIL = '\u2026'; // 用于插入撤销名称的前后区分

	public static final int undoredoProcess = 1; // 执行撤销或重做时过程标志
	public static final int autoshapeProcess = 2; // 自选图形子元素收集时过程标志

	protected ECompoundEdit activeEdit; // 当前活跃型撤销动作（默认只有一个）
	/**
	 * These three fields decide whether the next committed insertion merges with the previous one;
	 * undo, redo and editBreak clear insertFlag.
	 */
	private long lastInsertOffset = -1; // 上一次插入时文本开始位置
	private int lastContentlength; // 上一次插入时文本长度
	protected int insertFlag; // 当前是否是插入操作。0：不是，1：是
	/**
	 * Flag n is bit 1 << n: undoredoProcess is value 2, autoshapeProcess value 4.
	 */
	private int falgs; // 撤销处理标记 （目前软件中取值范围为1-2）
	private ArrayList<ECompoundEdit> list = new ArrayList<ECompoundEdit>(); // 收集中的复合撤销动作，按嵌套深度存放
	/**
	 * Nesting depth of open collections; depth d uses list index d - 1.
	 */
	private int deep;

	public TextUndoManager() {
		super();
	}

	/**
	 * 创建一个撤销管理对象
	 * 
	 * @param undoLevels
	 *            传给父类的撤销级数
	 */
	public TextUndoManager(int undoLevels) {
		super(undoLevels);
	}

	/**
	 * 创建一个撤销管理对象 of an application's views: WPUndoManager passes (1, its undo level),
	 * PUndoManager (2, -1), the application type and the levels in the order the frames number
	 * them; the levels go to the list as in TextUndoManager(int) (0 or less: the default).
	 * 
	 * @param appType
	 *            the application (1 text, 2 slides)
	 * @param undoLevels
	 *            传给父类的撤销级数
	 */
	public TextUndoManager(int appType, int undoLevels) {
		super(undoLevels);
	}

	/**
	 * 合并两个撤销动作
	 * 
	 * @param ce
	 *            当前的复合型撤销动作
	 * @param ue
	 *            上一个撤销动作
	 * @return 合并后的动作，上一个动作不是复合型时返回null
	 */
	private ECompoundEdit compoundDoubleEdits(ECompoundEdit ce, UndoEdit2 ue) {
		// A previous edit that accepts ce through uniteEdit is returned as is; otherwise a
		// compound previous edit is reset and takes ce, ended, as a child.
		ECompoundEdit ret = null;
		if (ue instanceof ECompoundEdit && ue instanceof Mergeable && ce instanceof Mergeable
				&& ((Mergeable) ue).uniteEdit((Mergeable) ce)) {
			ret = (ECompoundEdit) ue;
		}
		if (ret == null && ue instanceof ECompoundEdit) {
			ret = (ECompoundEdit) ue;
			ret.reset();
			ce.end();
			ret.addEdit(ce); // 无法直接合并时，把当前动作加入上一个动作中
			ret.end();
		}
		return ret;
	}

	/**
	 * 把新的名称追加到撤销动作原有的名称之后
	 * 
	 * @param ue
	 *            被合并的撤销动作
	 * @param editName
	 *            追加的名称
	 */
	private void compoundEditName(UndoEdit2 ue, String editName) {
		String name = ue.getPresentationName();
		String rname = null;
		// Null names, the clear label and names already ending in NAME_TAIL stay unchanged.
		if (name != null && editName != null && !name.equals(MenuLabels.clear)
				&& name.charAt(name.length() - 1) != NAME_TAIL) {
			// Keeps the text after the first NAME_MARK minus the final character; without a
			// NAME_MARK it starts at index 0.
			int idx = name.indexOf(NAME_MARK);
			name = name.substring(idx + 1, name.length() - 1);
			if (name.length() < 41) {
				editName = name + editName;
				// Example: 38 old plus 5 new characters make 43, cut to 40 plus NAME_TAIL; 3 plus
				// 1 make 4, closed by NAME_MARK.
				if (editName.length() > 40) {
					rname = editName.substring(0, 40) + NAME_TAIL;
					rname = MenuLabels.typing1 + rname;
				} else {
					rname = MenuLabels.typing1 + editName + NAME_MARK;
				}
				ue.setPresentationName(rname);
			}
		}
	}

	/**
	 * 把活跃动作加入撤销队列
	 * 
	 * @param ce
	 *            复合型撤销动作
	 * @return addEdit的结果
	 */
	protected boolean addActiveEdit(ECompoundEdit ce) {
		return addEdit(ce);
	}

	/**
	 * 加入一个可撤销动作的事件
	 * 
	 * @param evt
	 *            可撤销动作的事件
	 */
	@Override
	public void addUndoableEdit(UndoEvent evt) {
		if (evt == null) {
			return;
		}
		UndoEdit2 ue = evt.getEdit();
		if (ue == null) {
			return;
		}
		if (getFlag(undoredoProcess)) { // 在撤销和重做过程中，丢弃新产生的动作
			ue.die();
			return;
		}
		if (getFlag(autoshapeProcess)) { // 自选图形复合构造中
			ECompoundEdit ce = null;
			// Goes to the innermost open collection; with none open, the edit is discarded.
			if (list != null && deep > 0 && deep - 1 < list.size()) {
				ce = list.get(deep - 1);
			}
			if (ce != null) {
				ce.addEdit(ue);
			} else {
				ue.die();
			}
			return;
		}
		if (activeEdit != null && activeEdit.isInProgress()) {
			activeEdit.addEdit(ue); // 相当于合并其它撤销动作
		} else {
			ue.die();
		}
	}

	/**
	 * 检查是否存在未处理的编辑
	 * 
	 * @return 存在非空的活跃动作时返回true；否则清空收集状态并返回false
	 */
	protected boolean checkActiveEdit() {
		// An empty active edit is released and nesting reset, so callers commit only when this
		// returns true.
		if (activeEdit != null && !activeEdit.isEmpty()) {
			return true;
		}
		if (activeEdit != null) {
			activeEdit.die();
		}
		activeEdit = null;
		deep = 0;
		list.clear();
		return false;
	}

	/**
	 * 清空活跃动作
	 */
	@Override
	public void clearActiveEdit() {
		if (activeEdit != null) {
			activeEdit.die();
			activeEdit = null;
		}
	}

	public void clearUndo(Document2 doc, String key, int index) {
	}

	/**
	 * 重做一个复合修改动作内保存的多个连续修改
	 * 
	 * @param index
	 *            与之对应的需要被重做的位置
	 * @return 父类的执行结果
	 */
	@Override
	public boolean compoundRedo(int index) {
		// The flag makes addUndoableEdit and fireUndoEdit discard edits produced during replay;
		// clearing insertFlag stops the next insertion merging across it.
		setFlag(undoredoProcess, true);
		insertFlag = 0;
		boolean flag = super.compoundRedo(index);
		setFlag(undoredoProcess, false);
		return flag;
	}

	/**
	 * 撤销一个复合修改动作内保存的多个连续修改
	 * 
	 * @param index
	 *            与之对应的需要被撤销的位置
	 * @return 父类的执行结果
	 */
	@Override
	public boolean compoundUndo(int index) {
		setFlag(undoredoProcess, true);
		insertFlag = 0;
		boolean flag = super.compoundUndo(index);
		setFlag(undoredoProcess, false);
		return flag;
	}

	@Override
	public void deleteActiveEdit() {
		// Unlike clearActiveEdit, this does not call die().
		if (activeEdit != null) {
			activeEdit = null;
		}
	}

	public void discardAllEditsInCertainBook(String bookName) {
	}

	public void discardAllEditsInCertainSheet(String bookName, int index) {
	}

	/**
	 * 中断与下一次插入内容的合并
	 */
	@Override
	public void editBreak() {
		insertFlag = 0;
	}

	/**
	 * 结束收集撤销动作
	 * 
	 * @return 收集到的复合型撤销动作
	 */
	@Deprecated
	public ECompoundEdit endCollectEdit() {
		return endCollectEdit(autoshapeProcess);
	}

	/**
	 * 结束收集撤销动作
	 * 
	 * @return 收集到的复合型撤销动作
	 */
	@Override
	public ECompoundEdit endCollectEdit(int index) {
		if (index != autoshapeProcess) {
			index = autoshapeProcess;
		}
		ECompoundEdit collect = null;
		// An unmatched end keeps deep at 0 and returns a new empty compound edit without touching
		// the flag.
		if (index == autoshapeProcess && --deep < 0) {
			deep = 0;
			collect = new ECompoundEdit();
		} else {
			// Reaching depth 0 clears the flag. Example: two starts give deep 2 and two entries;
			// the first end removes index 1, the second removes index 0 and clears the flag.
			if (deep == 0) {
				setFlag(index, false);
			}
			if (deep < 0 || deep >= list.size()) {
				collect = new ECompoundEdit();
			} else {
				collect = list.remove(deep);
			}
		}
		collect.end();
		return collect;
	}

	/**
	 * 完成捕捉可撤销的结点，并检查是否有没有完成的操作
	 * 
	 * @param actionName
	 *            撤销动作的名称
	 */
	@Override
	public void fireUndoActionName(String actionName) {
		// With nothing collected, pending state is cleared and nothing is added.
		if (!checkActiveEdit()) {
			insertFlag = 0;
			deep = 0;
			list.clear();
			return;
		}
		activeEdit.end();
		activeEdit.setPresentationName(actionName);
		addActiveEdit(activeEdit);
		activeEdit = null;
		insertFlag = 0;
	}

	/**
	 * 完成捕捉可撤销的结点，并检查是否有没有完成的操作
	 * 
	 * @param data
	 *            插入的文本，为null时表示不是插入
	 * @param actionName
	 *            撤销动作的名称
	 * @param insertFragment
	 *            插入文本的开始位置
	 * @param mergeByForce
	 *            为true时不与上一次插入合并
	 */
	@Override
	public void fireUndoActionName(String data, String actionName, long insertFragment, boolean mergeByForce) {
		if (!checkActiveEdit()) {
			insertFlag = 0;
			deep = 0;
			list.clear();
			return;
		}
		ECompoundEdit ce = activeEdit;
		boolean isExceed = false;
		if (actionName.length() > 40) { // 字数有限制
			actionName = actionName.substring(0, 40);
			isExceed = true;
		}
		// Merges only after a committed insertion, without mergeByForce, when this insertion
		// starts where that one ended: length 3 committed at 10 merges with an insertion at 13.
		if (insertFlag == 1 && !mergeByForce && lastInsertOffset + lastContentlength == insertFragment) {
			UndoEdit2 ue = editToBeUndone();
			if (ue != null) {
				ECompoundEdit rc = compoundDoubleEdits(ce, ue);
				// The merged previous edit replaces the last list entry: it is removed and
				// indexOfNextAdd reset so addActiveEdit appends it again.
				if (rc != null) {
					ce = rc;
					compoundEditName(ce, actionName); // 重命名
					edits.remove(edits.size() - 1); // 删除末尾
					indexOfNextAdd = edits.size();
				} else {
					ce.setPresentationName(actionName);
				}
			} else {
				ce.setPresentationName(actionName);
			}
		} else {
			// The ending marks whether the name was cut to 40 characters; compoundEditName checks
			// it before extending the name.
			if (isExceed) {
				actionName = MenuLabels.typing1 + actionName + NAME_TAIL;
			} else {
				actionName = MenuLabels.typing1 + actionName + NAME_MARK;
			}
			ce.setPresentationName(actionName);
		}
		ce.end();
		addActiveEdit(ce);
		activeEdit = null;
		// The offset is recorded on every commit, the length only when data is non-null.
		lastInsertOffset = insertFragment; // 历史记录插入文本段的开始值
		if (data != null) {
			lastContentlength = data.length();
			insertFlag = 1;
		} else {
			insertFlag = 0;
		}
	}

	/**
	 * 在处理完所有操作后，执行该方法让其可以撤销
	 * 
	 * @param edit
	 *            真正的可实施撤销动作
	 * @param editName
	 *            撤销动作的名称
	 */
	@Override
	public void fireUndoEdit(ECompoundEdit edit, String editName) {
		if (getFlag(undoredoProcess)) { // 在撤销和重做过程中，丢弃新产生的动作
			edit.die();
			return;
		}
		// Becomes the active edit without die() on the previous one, then is committed as in
		// fireUndoActionName.
		activeEdit = edit;
		if (!checkActiveEdit()) {
			insertFlag = 0;
			deep = 0;
			list.clear();
			return;
		}
		activeEdit.end();
		activeEdit.setPresentationName(editName);
		addActiveEdit(activeEdit);
		activeEdit = null;
		insertFlag = 0;
	}

	@Override
	public final UndoEdit2 getActiveUndoEdit() {
		return activeEdit;
	}

	/**
	 * 获得过程标志的状态
	 * 
	 * @param flag
	 *            标志位
	 * @return 该标志是否已设置
	 */
	@Override
	public boolean getFlag(int flag) {
		int f = 1 << flag;
		// True only if the bit is set: with falgs 4, getFlag(1) compares 4 with 6, giving false.
		return falgs == (falgs | f);
	}

	/**
	 * 获得队列中索引对应的元素节点
	 * 
	 * @param index
	 *            索引位置
	 * @return 对应的撤销动作
	 */
	@Override
	public UndoEdit2 getUndoList(int index) {
		// Valid indices lie below both getIndexOfNextAdd() and the list size; others throw.
		if (index >= getIndexOfNextAdd() || index >= edits.size()) {
			throw new ArrayIndexOutOfBoundsException(index + " >= " + indexOfNextAdd + "or" + edits.size());
		}
		return (UndoEdit2) edits.get(index);
	}

	/**
	 * 获得撤销链中有效撤销节点个数
	 * 
	 * @return 有效撤销节点个数
	 */
	@Override
	public int getUndoListSize() {
		return getIndexOfNextAdd();
	}

	/**
	 * 设置新的活跃动作，并丢弃原有的活跃动作
	 * 
	 * @param edit
	 *            新的活跃动作
	 */
	@Override
	public void initActiveEdit(ECompoundEdit edit) {
		if (activeEdit != null) {
			activeEdit.die();
		}
		activeEdit = edit;
		deep = 0;
		list.clear();
	}

	/**
	 * 重做一次所作的修改
	 * 
	 * @return 父类的执行结果
	 */
	@Override
	public boolean redo() {
		setFlag(undoredoProcess, true);
		insertFlag = 0;
		boolean flag = super.redo();
		setFlag(undoredoProcess, false);
		return flag;
	}

	/**
	 * 撤销并丢弃当前的活跃动作
	 */
	public void removeUndoableEditUpdate() {
		if (!checkActiveEdit()) {
			insertFlag = 0;
			deep = 0;
			list.clear();
			return;
		}
		activeEdit.end();
		// The active edit is ended and undone at once, and not added to the list.
		activeEdit.undo();
		activeEdit = null;
		insertFlag = 0;
	}

	/**
	 * 设置过程标志的状态
	 * 
	 * @param flag
	 *            标志位
	 * @param b
	 *            设置或清除
	 */
	public void setFlag(int flag, boolean b) {
		if (b) {
			// Example: setFlag(1, true) on 4 gives 6; setFlag(2, false) on 6 gives 2.
			falgs = falgs | (1 << flag);
		} else {
			falgs = falgs & ~(1 << flag);
		}
	}

	/**
	 * 开始收集撤销动作
	 */
	@Deprecated
	public void startCollectEdit() {
		startCollectEdit(autoshapeProcess);
	}

	/**
	 * 开始收集撤销动作
	 */
	@Override
	public void startCollectEdit(int index) {
		if (index != autoshapeProcess) {
			index = autoshapeProcess;
		}
		// Each start raises deep and pushes an empty compound edit that addUndoableEdit fills
		// until the matching end.
		if (index == autoshapeProcess) {
			deep = deep + 1;
		}
		if (deep > 0) {
			list.add(new ECompoundEdit());
		}
		setFlag(index, true);
	}

	/**
	 * 撤销上一次修改
	 * 
	 * @return 父类的执行结果
	 */
	@Override
	public boolean undo() {
		setFlag(undoredoProcess, true);
		insertFlag = 0;
		boolean flag = super.undo();
		setFlag(undoredoProcess, false);
		return flag;
	}
}
