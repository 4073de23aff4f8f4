/*
 * Holds scaled sizes for the sheet view.
 */
package sheet.layout;

import com.syrotro.office.base.R;

import emo.ebeans.Theme;
import emo.main.MainApp;
import emo.main.SystemConfig;

public interface SheetLayout {
	public final static int tabBarMargin = Theme.scaleDp(4);
	/**
	 * Zero when the tab bar is hidden; otherwise the height is read from resources, so MainApp
	 * must exist before first access.
	 */
	public final static int sheetBarHeight = SystemConfig.isShowSheetTabBar ? MainApp
			.getInstance().getResources()
			.getDimensionPixelSize(R.dimen.ss_sheetbar_height)
			: 0;
	public final static int headerSize = Theme.scaleDp(21);
}
