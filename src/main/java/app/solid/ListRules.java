package app.solid;

/**
 * The rules a sheet's lists (tables, ListObject) follow while cells are edited next to them:
 * whether a list takes in the rows and columns inserted or filled at its edge
 * (ListFunction grows the list's range on such edits). The option has no settings key or dialog
 * of its own; it is on, as a new workbook starts.
 */
public final class ListRules {

    private static boolean autoExpand = true;

    private ListRules() {
    }

    /** Whether lists grow over rows and columns inserted or filled at their edge. */
    public static boolean isAutoExpandEnabled() {
        return autoExpand;
    }
}
