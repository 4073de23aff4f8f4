/*
 * Holds an id range table and a list of twelve file extensions.
 */
package office.formats;

public interface FormatTables {
	/**
	 * Twenty-eight rows. A two-value row holds a start and an end, and a one-value row holds a
	 * single id, so check a row's length before reading index 1.
	 */
	public final static int[][] rangeTable = { { 1, 65536 },
			{ 200000, 265536 }, { 400000, 465536 }, { 0 }, { 65537, 99999 },
			{ 600001 }, { 600002 }, { 600003 }, { 600004 }, { 600005 },
			{ 600006 }, { 600007 }, { 600008 }, { -100000, -2 },
			{ -200000, -100001 }, { -400000, -300001 }, { 600009 },
			{ 600010 }, { 100000, 165536 }, { 165537, 199999 }, { 600011 },
			{ 600012 }, { 265537 }, { 465537, 475536 }, { 565537, 575536 },
			{ 600013 }, { 265538, 299999 }, { 700000, 799999 } };
	/** The same id ranges under the name the workbook code looks them up by. */
	public final static int[][] sheetIds = rangeTable;
	public final static String[] extensions = { "doc", "dot", "xls", "xlt",
			"ppt", "pot", "uof", "html", "htm", "uos", "uot", "uop" };
}
