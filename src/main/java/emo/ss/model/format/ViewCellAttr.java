/*
 * Keeps shared static ViewCellAttr instances, one for each position around a cell plus defaults.
 * getDCellAttr picks one by index 1 to 9, makes it the current bvca, clears it and returns it.
 */
package emo.ss.model.format;

import emo.commonobj.DCellAttr;

public class ViewCellAttr extends DCellAttr {
	public static ViewCellAttr bvca = new ViewCellAttr();
	public static ViewCellAttr left_top_bvca = new ViewCellAttr();
	public static ViewCellAttr top_bvca = new ViewCellAttr();
	public static ViewCellAttr right_top_bvca = new ViewCellAttr();
	public static ViewCellAttr left_bvca = new ViewCellAttr();
	public static ViewCellAttr self_bvca = new ViewCellAttr();
	public static ViewCellAttr right_bvca = new ViewCellAttr();
	public static ViewCellAttr left_buttom_bvca = new ViewCellAttr();
	public static ViewCellAttr buttom_bvca = new ViewCellAttr();
	public static ViewCellAttr right_buttom_bvca = new ViewCellAttr();
	public static ViewCellAttr tvca = new ViewCellAttr();
	public static ViewCellAttr self_vca = new ViewCellAttr();

	/**
	 * Each call clears and reuses a shared instance, so an earlier result for the same index is
	 * wiped. Indexes outside 1 to 9 reuse whatever bvca points to now; for example, after index 2,
	 * a call with 0 returns top_bvca cleared again.
	 */
	public static DCellAttr getDCellAttr(int index) {
		switch (index) {
		case 1:
			bvca = left_top_bvca;
			break;
		case 2:
			bvca = top_bvca;
			break;
		case 3:
			bvca = right_top_bvca;
			break;
		case 4:
			bvca = left_bvca;
			break;
		case 5:
			bvca = self_bvca;
			break;
		case 6:
			bvca = right_bvca;
			break;
		case 7:
			bvca = left_buttom_bvca;
			break;
		case 8:
			bvca = buttom_bvca;
			break;
		case 9:
			bvca = right_buttom_bvca;
			break;
		default:
			bvca = ViewCellAttr.bvca;
			break;
		}
		bvca.clear();
		return bvca;
	}
}
