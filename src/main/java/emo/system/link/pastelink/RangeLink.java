/*
 * Source end of a paste link, naming its source workbook after the workbook it is bound to.
 * openFile and closeFile add it to and remove it from that workbook's link-manager range list, so
 * a link is only found there while its workbook is open. Its cell address uses type 80 with the
 * source name, a sheet ID refreshed from the workbook's link cell and the placed column. All its
 * own fields are transient, so they are rebuilt through adjustAfterOpen or setBinder rather than
 * read back from Java serialization.
 */
package emo.system.link.pastelink;

import emo.doors.DoorsRegistry;
import emo.doors.DoorsSheet;
import emo.doors.DoorsWorkbook;
import emo.simpletext.model.undo.UndoEdit2;

/**
 * 粘贴链接源端的抽象实现
 */
public abstract class RangeLink extends BaseLink implements RangeLinkable {
	
	/** 引用工作表ID */
	private transient int sheetID;

	/** 源工作薄名 */
	private transient String sourceBinderName;

	/** 引用类型 */
	private transient int linkType;

	@Override
	public void adjustAfterOpen(DoorsSheet sheet, int index, int colIndex) {
		// Name and binder come from the sheet's workbook only when its author is non-empty;
		// otherwise the earlier values stay.
		super.adjustAfterOpen(sheet, index, colIndex);
		if (sheet != null && sheet.getParent() != null) {
			String name = sheet.getParent().getAuthor();
			if (!name.equals("")) {
				sourceBinderName = name;
				setBinder(sheet.getParent());
			}
		}
	}

	/** {@inheritDoc} */
	@Override
	public void closeFile(DoorsWorkbook binder, boolean disposed) {
		// Both this and openFile ignore their flag; the passed workbook must not be null.
		binder.getLinkManager().removeRangeLink(this);
	}
	
	/**
	 * 判断源是否一样
	 * @param link
	 * @return 是否一样
	 */
	public abstract boolean equals(RangeLinkable link);
	
	/**
	 * 获取粘贴链接源对应单元格地址
	 */
	@Override
	public CellAddress2 getCellAddr() {
		return new CellAddress2(getSourceBinderName(), getSheetID(), 80, getColNumber());
	}

	@Override
	public int getCol() {
		// Always 1, whatever column the link was placed in.
		return 1;
	}

	@Override
	public int getLinkType() {
		return linkType;
	}
	
	@Override
	public abstract String getProjectName();
	
	@Override
	public int getSheetID() {
		// Workbooks are found through DoorsRegistry.findBook here; a missing cell or an ID of -1
		// keeps the cached ID, which setSheetID also writes.
		DoorsWorkbook bn = DoorsRegistry.findBook(getSourceBinderName());
		if (bn != null) {
			CellAddress2 address = bn.getLinkManager().getLinkCellOf(this);
			if (address != null && address.getSheetID() != -1) {
				sheetID = address.getSheetID();
			}
		}
		return sheetID;
	}

	/**
	 * 获得粘贴链接源(实现类必须覆盖实现)
	 */
	public abstract Object getSource();

	@Override
	public String getSourceBinderName() {
		if (getBinder() != null) {
			// The live workbook's author wins over the cached name, which is returned only when no
			// workbook is bound.
			sourceBinderName = getBinder().getAuthor();
		}
		return sourceBinderName;
	}

	/**
	 * 转到源（实现类覆盖实现）
	 */
	public abstract void goTo();

	/**
	 * @Description 转到其他程序
	 */
	protected void goToApp() {

	}

	/**
	 * 是否有交集(实现类必须覆盖实现)
	 * 
	 * @param link
	 */
	public abstract boolean intersect(DocumentLinkable link);

	/** {@inheritDoc} */
	@Override
	public void openFile(DoorsWorkbook binder, boolean disposed) {
		binder.getLinkManager().addRangeLink(this);
	}

	/** {@inheritDoc} */
	@Override
	public abstract UndoEdit2 registSource();

	@Override
	public void setBinder(DoorsWorkbook binder) {
		this.binder = binder;
		if (binder != null) {
			this.sourceBinderName = binder.getAuthor();
		}
	}

	@Override
	public void setLinkType(int type) {
		linkType = type;
	}

	@Override
	public void setSheetID(int sheetID) {
		this.sheetID = sheetID;
	}

}
