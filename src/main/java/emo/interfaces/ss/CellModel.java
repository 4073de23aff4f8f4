/*
 * Declares a cell's value, attribute index, ext attribute values and a short array of other marks,
 * on top of CellAttributeSet, with cloning between DoorsSheets.
 */
package emo.interfaces.ss;

import emo.doors.CellAttributeSet;
import emo.doors.DoorsAttribute;
import emo.doors.DoorsSheet;

public interface CellModel extends CellAttributeSet {
    
    /**
     * Mutators return a CellModel rather than void, so calls can be chained or the returned model
     * used; the interface does not say whether it is the receiver.
     */
    public CellModel setCellValue(Object value);

    public Object getCellValue();

    public CellModel cloneAttribute();

    public CellModel setAttrIndex(int index);

    public int getAttrIndex();

    public boolean isBlank();

    public CellModel setCell(Object value, int attr);

    public boolean isEmpty();

    public void setOthersArray(short[] cellMarkInfo);

    public short[] getOthersArray();

    public int getExtAttrValue(int ext_2);

    public CellModel delExtAttrValue(int ext_5);

    public CellModel setExtAttrValue(int ext_2, int ext_3);

    public CellModel cloneOthers(DoorsSheet as, DoorsSheet o, boolean b);

    public DoorsAttribute clone(DoorsSheet as, int from, DoorsSheet o, int to, int count, boolean cloneOthers);

    public int getType();
}
