/*
 * Builds one cell item per requested row index, picking the item class from that row's data; the
 * returned array matches the indices in order and length.
 */
package emo.ss.model.data;

import emo.doors.DoorsSheet;

public class CellFactory {
	
	public static CellItem[] createCells(DoorsSheet sheet, int[] indices){
		int length = indices.length;
		CellItem[] allCells = new CellItem[length];
		for(int i = 0; i < length; i++){			
        	int columnCount = sheet.getColumnCount(indices[i]);
        	Object[] datas = sheet.getRowObject(indices[i]);
        	// Rows with fewer than nine columns have no type value at index 8, so they always get
        	// a plain item that is marked visible.
        	if (columnCount < 9) {
        		allCells[i] = new CellItem(sheet, indices[i], datas);
        		allCells[i].setVisible(true);
        		continue;
			}
        	// Index 8 holds the type: 0 and 1 give a gradient item, 2 a data bar, 3 an icon set,
        	// and any other value a plain item.
        	switch ((Integer) datas[8]) {
			case 0:
			case 1:
				allCells[i] = new GradientColorItem(sheet, indices[i], datas);
                break;
			case 2 : 
				allCells[i] = new DataBar(sheet, indices[i], datas);
                break;
			case 3:
                allCells[i] = new IconSetItem(sheet, indices[i], datas);
                break;
			default:
				allCells[i] = new CellItem(sheet, indices[i], datas);
				break;
			}
		}
		return allCells;
	}
}
