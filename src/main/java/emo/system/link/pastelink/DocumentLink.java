/*
 * Target end of a paste link, placed in a workbook whose name it tracks as the target name. The
 * source workbook is the target itself when sourceBinderNameCol is -1, and is otherwise named by
 * the target workbook's link manager at that column; sheet ID and project name may be read through
 * the source workbook's link manager while it is open. During a background save, adjustBeforeSave
 * snapshots the column values and runs pasteLinkUpdate, and adjustAfterSave restores them, so the
 * two must run as a pair. update finds the matching source link, copies this link's type onto it
 * and hands it to the subclass's update(listener).
 */
package emo.system.link.pastelink;

import emo.doors.DoorsSheet;
import emo.doors.DoorsWorkbook;
import emo.simpletext.model.undo.UndoEdit2;

import java.util.Vector;

/**
 * 粘贴链接目标端的抽象实现
 */
public abstract class DocumentLink extends BaseLink implements DocumentLinkable {

	
	/** 列信息 */
	private int col;

	/** 源工作薄名所在列，-1表示与目标工作薄相同 */
	private int sourceBinderNameCol = -1;
	
	/** 源工作薄名 */
	protected transient String sourceBinderName;

	/** 目标工作薄名 */
	private transient String targetBinderName;
	
	/** 源项目名称 */
	private String projectName;
	
	/** 保存前的列信息 */
	private transient int[] exportChanges;

	/** 源表ID */
	private int sheetID ;

	/** 引用类型 */
	private int linkType;
	
	/** 源应用程序类型 */
	private short sourceAppType;

	@Override
	public void adjustAfterOpen(DoorsSheet sheet, int index, int colIndex) {
		super.adjustAfterOpen(sheet, index, colIndex);
		// Link type 6 is not bound to the opening workbook; an empty author name also leaves the
		// existing target name and binder untouched.
		if (sheet != null && sheet.getParent() != null && getLinkType() != 6) {
			String name = sheet.getParent().getAuthor();
			if (!name.equals("")) {
				targetBinderName = name;
				setBinder(sheet.getParent());
			}
		}
	}
	
	@Override
	public void adjustBeforeSave(DoorsSheet sheet, int index, int colIndex) {
		// Only during a background save of the owning workbook, and never for link type 6, are the
		// columns snapshotted and updated; adjustAfterSave checks the same condition before
		// restoring.
		if (sheet != null && sheet.getParent() != null && sheet.getParent().getMainSave() != null && sheet.getParent().getMainSave().isBackgroundSave()
				&& getLinkType() != 6) {
			// 记录保存前的列信息
			exportChanges = new int[] { col, sourceBinderNameCol };
			PasteLinkUtils.pasteLinkUpdate(this, sheet.getParent().getMainSave());
		}
		super.adjustBeforeSave(sheet, index, colIndex);
	}
	
	@Override
	public void adjustAfterSave(DoorsSheet sheet, int index, int colIndex) {
		if (sheet != null && sheet.getParent() != null && sheet.getParent().getMainSave() != null && sheet.getParent().getMainSave().isBackgroundSave()
				&& getLinkType() != 6) {
			// exportChanges is non-null only after adjustBeforeSave took a snapshot; clearing it
			// keeps a later save from restoring stale values.
			if (exportChanges != null) {
				// 恢复保存前的列信息
				PasteLinkUtils.restoreSourcePosition(this, exportChanges);
				exportChanges = null;
			}
		}
	}

	@Override
	public void changeSheetID(int oldSheetID, int newSheetID) {
		// The comparison uses the resolved ID, so when the stored ID is 0 the value looked up in
		// the source workbook is what must match.
		if (oldSheetID == getSheetID()) {
			sheetID = newSheetID ;
		}
	}
	
	/**
	 * 断开链接
	 * @param colNumber 列索引
	 */
	public abstract void disConnection(int colNumber);
	
	/**
	 * 获取粘贴链接对应单元格地址
	 */
	@Override
	public CellAddress2 getCellAddr() {
		// Target-side addresses use type 79, the target workbook name and the column the link was
		// placed in.
		return new CellAddress2(getTargetBinderName(), getSheetID(), 79, getColNumber());
	}

	@Override
	public int getCol() {
		return col;
	}

	/**
	 * 获得此实例所包含源份数
	 * 
	 * @return 源份数
	 */
	public abstract int getCount();

	@Override
	public int getLinkType() {
		return linkType;
	}

	@Override
	public Vector<Integer> getPosition() {
		return null;
	}

	@Override
	public String getProjectName() {
		// A project name read from the open source link replaces the cached one, except a single
		// space, which keeps the cache; with no open source workbook or no matching link the
		// cached name is returned.
		DoorsWorkbook openBinder = PasteLinkUtils.findBinder(getSourceBinderName(), false);
		if (openBinder != null) {
			Link pListener = openBinder.getLinkManager().getSourceLinkOf(this, false);
			if (pListener != null) {
				String temp = pListener.getProjectName();
				if(" ".equals(temp)) {
					return projectName;
				}
				projectName = temp;
			}
		}
		return projectName;
	}

	@Override
	public int getSheetID() {
		// 0 counts as unset: the ID then comes from the source workbook's link cell for this link,
		// without being cached, or is -1 when that workbook is not open or has no such cell.
		if (sheetID != 0) {
			return sheetID;
		}
		DoorsWorkbook bn = null;
		bn = PasteLinkUtils.findBinder(getSourceBinderName(), false);

		if (bn != null) {
			CellAddress2 address = bn.getLinkManager().getLinkCellOf(this);
			if (address != null) {
				return address.getSheetID();
			}
		}
		return -1;
	}

	public short getSourceAppType() {
		return sourceAppType;
	}

	@Override
	public String getSourceBinderName() {
		// 源文件名信息，从源列中获取
		if (sourceBinderNameCol == -1) {
			// -1 means the source is the target workbook itself.
			sourceBinderName = getTargetBinderName();
		} else {
			// When the target workbook is closed or the column gives null, the last known source
			// name is returned unchanged.
			DoorsWorkbook bn = PasteLinkUtils.findBinder(getTargetBinderName(), false);
			if (bn != null) {
				String temp = bn.getLinkManager().getBinderNameAt(sourceBinderNameCol);
				if (temp != null) {
					sourceBinderName = temp;
				}
			}
		}
		return sourceBinderName;
	}

	public int getSourceBinderNameCol() {
		return sourceBinderNameCol;
	}

	/**
	 * @Description 获得粘贴链接目标名称（绑薄名）
	 * @return 粘贴链接目标名称（绑薄名）
	 */
	public String getTargetBinderName() {
		// 有工作薄时以工作薄名为准
		if (getBinder() != null) {
			targetBinderName = getBinder().getAuthor();
		}
		return targetBinderName;
	}

	/**
	 * 转到源（实现类覆盖实现）
	 */
	public abstract void goTo(int rowIndex);

	/**
	 * @Description 转到其他程序
	 */
	protected void goToApp() {

	}

	@Override
	public void setBinder(DoorsWorkbook binder) {
		this.binder = binder;
		if (binder != null) {
			this.targetBinderName = binder.getAuthor();
		}
	}

	@Override
	public void setCol(int col) {
		this.col = col;
	}

	@Override
	public void setLinkType(int type) {
		linkType = type;
	}

	@Override
	public void setPosition(Vector<Integer> position) {
	}

	@Override
	public void setProjectName(String name) {
		projectName = name;
	}

	@Override
	public void setSheetID(int sheetID) {
		this.sheetID = sheetID;
	}

	@Override
	public void setSourceAppType(short type) {
		this.sourceAppType = type;
	}

	public void setSourceBinderNameCol(int col) {
		this.sourceBinderNameCol = col;		
	}

	public abstract UndoEdit2 targetDelete(Object arg0);
	
	@Override
	public void update() {
		// The source link gets this link's type before update(listener) runs, so the subclass sees
		// it with the same type; nothing happens when the source workbook is closed or holds no
		// matching link.
		DoorsWorkbook openBinder = PasteLinkUtils.findBinder(getSourceBinderName(), false);
		if (openBinder != null) {
			RangeLinkable pListener = openBinder.getLinkManager().getSourceLinkOf(this, false);
			if (pListener != null) {
				pListener.setLinkType(getLinkType());
				update(pListener);
			}
		}
	}

	/**
	 * 用源链接更新（实现类覆盖实现）
	 */
	public abstract boolean update(RangeLinkable listener);

}
