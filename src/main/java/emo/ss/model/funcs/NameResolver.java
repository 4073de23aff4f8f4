/*
 * Looks up defined names on a worksheet by text or by the cell block they cover.
 */
package emo.ss.model.funcs;

import emo.interfaces.ss.Worksheet;
import emo.ss.model.data.Name;

public interface NameResolver {

    boolean hasName(Worksheet sheet, String name);

    Name findName(Worksheet sheet, String name);

    Name findNameAt(Worksheet sheet, int row1, int col1, int row2, int col2);
}
