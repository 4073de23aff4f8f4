/*
 * Copies SheetLayout.sheetBarHeight into a class field, which causes SheetLayout to be initialized
 * first.
 */
package sheet.layout;

public class LayoutDefaults {
	public final static int sheetBarDefaultHeight = SheetLayout.sheetBarHeight;

	public LayoutDefaults() {
	}
}
