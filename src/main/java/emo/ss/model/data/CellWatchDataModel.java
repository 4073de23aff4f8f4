/*
 * Keeps a list of watched spreadsheet cells and mirrors them as rows of a seven-column
 * CellWatchTableModel showing book, sheet, defined name, A1 reference, displayed value, formula
 * text and an empty last column. Each cell is stored as a packed row/column long in positions,
 * with its worksheet at the same index in sheets. Cells enter through the constructor, initialize
 * and appendRows, and leave through removeRows, removeSheets and removeBook. Those removal methods
 * call releaseSheets to drop a book's CellWatchListener once none of its sheets is watched.
 * recordEdit turns structural edits into a CellWatchEdit for undo and defers applyRangeEdit to the
 * Swing event thread, where positions are shifted or dropped and refreshTable rewrites the rows.
 * Table row i is kept matched to entry i of the arrays, and refreshTable appends rows when the
 * table falls behind.
 */
package emo.ss.model.data;

import app.calc.function.FormulaText;

import com.cydetia.swing.SwingUtilities;

import emo.commonkit.SheetUtils;
import emo.doors.BasicRange;
import emo.doors.undo.EAbstractUndoableEdit;
import emo.doors.undo.ECompoundEdit;
import emo.interfaces.ss.ETableModelEvent;
import emo.interfaces.ss.SheetFormula;
import emo.interfaces.ss.SpreadsheetBook;
import emo.interfaces.ss.Worksheet;
import emo.simpletext.model.ComposeElement;
import emo.ss.model.funcs.NameFunction;
import emo.spreadsheet.BookChange;
import emo.spreadsheet.FunctionChange;
import emo.spreadsheet.Sheet;

import java.io.File;
import java.util.ArrayList;
import java.util.Vector;

public class CellWatchDataModel {

    private static CellWatchDataModel instance;			/** 整个应用程序共享的实例 **/
	
    /**
     * Created lazily by getTableModel. Its data vector holds one row Vector per watched entry, in
     * the same order as positions and sheets, and most methods skip table work while it is null.
     */
    private CellWatchTableModel tableModel;
    /**
     * For example, zero-based row 4, column 2 is stored as (4L << 32) | 2 and read back with >> 32
     * for the row and an int cast for the column.
     */
    private long[] positions;							/** 存储要监视的单元格的位置，用一个长整数来表示行、列位置，高32位表示行，低32位表示列 **/
    private Worksheet[] sheets; 						//要监视的单元格所在的Sheet对象
    /**
     * Equals the length of positions and sheets after each append or removal; positions is null
     * until the first append and after removeRows drops every entry.
     */
    int sheetCount;										/** sheets的实际有效长度 **/

	/**
	 * 构造函数
	 */
    private CellWatchDataModel() {
    	
    }

    /**
     * 以一组单元格位置为初始值构造
     */
    public CellWatchDataModel(Worksheet sheet, Object obj) {
    	// The first object built becomes the shared instance. Later constructions forward their
    	// cells to that instance, so the new object itself stays empty.
    	if(instance==null){
    		instance = this;
    	}
    	instance.initialize(sheet, obj);
    }
	
	/**
	 * Grows positions and sheets by one entry per packed position in elmts, all on sheet sh, after
	 * copying the first sheetCount old entries. When flag is false it also builds each table row
	 * at once. When flag is true, as from initialize, no rows are added, and refreshTable later
	 * appends them because the table is then shorter than sheetCount. An empty vector changes
	 * nothing.
	 */
	private void appendRows(Vector<Long> elmts, Sheet sh, boolean flag) {
    	
        int cn = elmts.size();
        if (cn == 0)
            return;

        NameFunction func = NameFunction.getFunction(sh.getBook());
        long[] newpos = new long[sheetCount+cn];
        Sheet[] newss = new Sheet[sheetCount+cn];	
        if(sheetCount > 0) {
        	System.arraycopy(positions, 0, newpos, 0, sheetCount);
        	System.arraycopy(sheets, 0, newss, 0, sheetCount);
        }
        
        for (int i = 0; i < cn; i++) {
            Vector rec = new Vector();
            newpos[sheetCount+i] = elmts.elementAt(i).longValue();
        	newss[sheetCount+i] = sh;
			
			if (!flag) {
                String name = sh.getBook().getBookName();
                // Only the part after the last File.separatorChar is shown, so with '/' as
                // separator a book name a/b/report appears as report.
                rec.add(name.substring(name.lastIndexOf(File.separatorChar) + 1));
                rec.add(sh.getName());
                // Unpacks the stored long: the high 32 bits give the zero-based row, the low 32
                // bits the zero-based column.
                int r = (int) (elmts.elementAt(i).longValue() >> 32);
                int c = (int) (elmts.elementAt(i).longValue());

                if (func != null) {
                    // getNameAt is given the cell as a one-cell range (r, c, r, c).
                    rec.add(func.getNameAt(sh, r, c, r, c));
                } else {
                    rec.add(null);
                }
                
                // Rows are zero-based, hence r+1: zero-based row 4 is shown with the number 5
                // after the column letters.
                rec.add(SheetUtils.toColumnLetters(c).concat(String.valueOf(r+1)));

                Object o = sh.getCellValue(r, c);
                // Only values accepted by SheetUtils.isSimpleValue get text. Composed text
                // elements are read through the auxiliary sheet, other values are formatted with
                // the cell attribute fetched for key 1048576, and anything else leaves the value
                // column null.
                if (SheetUtils.isSimpleValue(o)) {
                    
                	if(o instanceof ComposeElement){
                		rec.add(
                				SheetUtils.getElementText(sh.getAuxSheet(), (ComposeElement)o));
                    }else{
                        rec.add(
                                SheetUtils.toDisplayString(sh.getBook(), o,  sh.getAttribute(r, c, 1048576)));
                    }
                } else {
                    rec.add(null);
                }
                
                // The formula column is filled only when the cell holds a SheetFormula, so value
                // and formula can both be present for one cell.
                if (o instanceof SheetFormula) {
                	rec.add(FormulaText.formulaToText((SheetFormula)o, sh, r, c));
                } else {
                	rec.add(null);
                }
                rec.add(null);					//最后一列的占位

                // getTableModel builds rows from the arrays as they were before this call, because
                // positions and sheets are replaced only after the loop. This row is then
                // appended, so no entry gets two rows.
                if (tableModel == null) {
                    tableModel = getTableModel();
                }
                tableModel.getDataVector().add(rec);
			}
        }
        positions = newpos;
        sheets = newss;
        sheetCount += cn;		//记录新的有效长度
    }
	
	/**
	 * 设置行的数据,供更新和新建时使用。
	 * @param sheet
	 * @param row
	 * @param col
	 * @param rec
	 */
	private void fillRowData(Worksheet sheet, int row, int col, Vector rec){
		//工作簿
		String name = sheet.getBook().getBookName();
        // Writes the same first six columns as appendRows and getTableModel, in the order book,
        // sheet, name, cell, value, formula; the caller adds the seventh placeholder itself.
        rec.add(name.substring(name.lastIndexOf(File.separatorChar) + 1));
        //工作表
        rec.add(sheet.getName());
        //名称
        NameFunction func = NameFunction.getFunction(sheet.getBook());
        if (func != null) {
            rec.add(func.getNameAt(sheet, row, col, row, col));
        } else {
            rec.add(null);
        }
        //单元格
        rec.add(SheetUtils.toColumnLetters(col).concat(String.valueOf(row+1)));
        //值
        Object o = sheet.getCellValue(row, col);
        if (SheetUtils.isSimpleValue(o)) {
            if(o instanceof ComposeElement){
        		rec.add(
        				SheetUtils.getElementText(sheet.getAuxSheet(), (ComposeElement)o));
            }else{
                rec.add(
                        SheetUtils.toDisplayString(sheet.getBook(), o, sheet.getAttribute(row, col, 1048576)));
            }
        } else {
            rec.add(null);
        }
        //公式
        if (o instanceof SheetFormula) {
        	rec.add(FormulaText.formulaToText((SheetFormula)o, sheet, row, col));
        } else {
        	rec.add(null);
        }
	}
	
	/**
	 * Returns the shared instance, creating an empty one through the private constructor if no
	 * object exists yet; the public constructor also claims this role when it runs first.
	 */
	public static CellWatchDataModel getInstance(){
		if(instance==null){
			instance = new CellWatchDataModel();
		}
		return instance;
	}
	
    /**
     * Accepts only a long[] of packed positions, and any other object is ignored. The cells are
     * appended on sheet s without building table rows. A CellWatchListener is created only when
     * the book's function slot 12 is empty, and releaseSheets later reads the listener from that
     * same slot.
     */
    private void initialize(Worksheet s, Object pos) {
    	if (pos instanceof long[]) {
            long[] temp = (long[]) pos;
            Vector<Long> elmts = new Vector<Long>();
            for (int i = 0; i < temp.length; i++)
                elmts.add(Long.valueOf(temp[i]));

            SpreadsheetBook book = s.getBook();
            appendRows(elmts, (Sheet) s, true);
            if (book.getFunction(12)==null){
                new CellWatchListener(this, book);
            }

        }
	}
	
	/**
	 * Updates stored positions for a structural edit of type id on sheets ss and ranges rs; r_tar
	 * and r_range_tar are read only by type 16. Each entry on one of ss is tested against every
	 * range in turn, re-reading positions[i] each time, so several ranges apply one after another.
	 * Entries inside a deleted block are collected in ascending index order for removeRows, which
	 * depends on that order. Every handled type, including 33, ends with refreshTable; unknown
	 * types return untouched.
	 */
	private void applyRangeEdit(int id, Worksheet[] ss, BasicRange[] rs, 
        		Worksheet[] r_tar, BasicRange[] r_range_tar){

        switch (id) {

            case 4:		//插入列
            	for(int i=0; i<sheetCount; i++) {
            		for (Worksheet ssheet : ss) {
            			if(sheets[i]==ssheet){
            				for (BasicRange rr : rs) {
            					int blk_col = rr.getStartColumn();
    							int blk_cn = rr.getColumnCount();
            					long ps = positions[i];
            					int c = (int)(positions[i]);
            					// A cell at or right of the first inserted column moves right by
            					// the number of inserted columns: column 3 with two columns
            					// inserted at column 2 becomes column 5, while column 1 stays.
            					if(c >= blk_col) {
            						c += blk_cn;
            						positions[i] &= 0xfffffff0000000L;	//保留行的部分，再放入新的列
            						positions[i] |= c;
            					}
            				}
            			}
            		}	//end of for
            	}	//end of for
            	break;
            case 5:		//删除列
            	ArrayList<Integer> list = new ArrayList<Integer>();
            	for(int i=0; i<sheetCount; i++) {
            		boolean flag = false;
            		for (Worksheet ssheet : ss) {
            			if(sheets[i]==ssheet){
            				for (BasicRange rr : rs) {
    							int blk_col = rr.getStartColumn();
    							int blk_cn = rr.getColumnCount();
    							long ps = positions[i];
    							int c = (int)(positions[i]);
    							// A cell inside the deleted columns [blk_col, blk_col+blk_cn) is
    							// marked for removal. flag then stays set for the remaining
    							// ranges, so the marked entry is not shifted as well.
    							for(int k=blk_col; k<(blk_col+blk_cn); k++){
    								if(c==k){
    									list.add(i);
    									flag = true;
    									break;
    								}
    							}
    							if(flag) {
    								continue;
    							}
    							// Cells right of the block move left by its width: deleting
    							// columns 2 and 3 (start 2, count 2) removes a cell in column 3
    							// and moves column 5 to 3.
    							if(c > blk_col) {
        							c -= blk_cn;
        							positions[i] &= 0xfffffff0000000L;			
        							positions[i] |= c;
                        		} 
    						}
            			}
            		}
            	}	//end of for
            	int lsize = list.size();
				if(lsize>0){
					int[] data = new int[lsize];
					for(int j=0; j<lsize; j++){
						data[j] = list.get(j);
					}
					removeRows(data);
				}
            	break;
            case 2:		//插入行
            	for(int i=0; i<sheetCount; i++) {
            		for (Worksheet ssheet : ss) {
            			if(sheets[i]==ssheet){
            				for (BasicRange rr : rs) {
            					int blk_row = rr.getStartRow();
    							int blk_rn = rr.getRowCount();
            					long ps = positions[i];
        						int r = (int)(positions[i] >> 32);
        						// Rows at or below the insertion point move down, and the packed
        						// value is rebuilt with the new row in the high half and the
        						// original column in the low half. For example, row 5 with two
        						// rows inserted at row 4 becomes row 7.
        						if(r >= blk_row) {
        							r += blk_rn;
        							positions[i] = ( (0L | r) << 32 ) | (int)ps;
        						}	
            				}
            			}
            		}	//end of for
            	}	//end of for
            	break;
            case 3:		//删除行
            	ArrayList<Integer> l = new ArrayList<Integer>();
            	for(int i=0; i<sheetCount; i++) {
            		boolean flag = false;
            		for (Worksheet ssheet : ss) {
            			if(sheets[i]==ssheet){
            				for (BasicRange rr : rs) {
            					int blk_row = rr.getStartRow();
    							int blk_rn = rr.getRowCount();
            					long ps = positions[i];
        						int r = (int)(positions[i] >> 32);
        						// Same removal and shift rule as column deletion, applied to rows:
        						// deleting rows 2 to 4 removes a cell in row 3 and moves row 10 to
        						// row 7.
        						for(int k=blk_row; k<(blk_row+blk_rn); k++){
	    							if(r==k){
	    								l.add(i);
	    								flag = true;
	    								break;
	    							}
        						}
	    						if(flag) {
	    							continue;
	    						}
        						if(r > blk_row) {
        							r -= blk_rn;
        							positions[i] = ( (0L | r) << 32 ) | (int)ps;		
        						}
            				}
            			}
            		}	
            	}	//end of for
            	int lsize0 = l.size();
				if(lsize0>0){
					int[] data0 = new int[lsize0];
					for(int j=0; j<lsize0; j++){
						data0[j] = l.get(j);
					}
					removeRows(data0);
				}
            	break;
            case 6:		//在指定列范围内插入行
            	for(int i=0; i<sheetCount; i++) {
            		for (Worksheet ssheet : ss) {
            			if(sheets[i]==ssheet){
            				for (BasicRange rr : rs) {
            					int cs = rr.getStartColumn();
            					int ce = rr.getEndColumn();
            					int blk_row = rr.getStartRow();
    							int blk_rn = rr.getRowCount();
    							long ps = positions[i];
        						int r = (int)(positions[i] >> 32);
        						int c = (int)(positions[i]);
        						// Only cells whose column lies in cs..ce, both ends included, are
        						// shifted; cells in other columns keep their row.
        						if(r >= blk_row && c>=cs && c<=ce) {
        							r += blk_rn;
        							positions[i] = ( (0L | r) << 32 ) | (int)ps;
        						}	
            				}
            			}
            		}	//end of for
            	}	//end of for
            	break;
            case 7:		//在指定列范围内删除行
            	ArrayList<Integer> lb = new ArrayList<Integer>();
            	for(int i=0; i<sheetCount; i++) {
            		boolean flag = false;
            		for (Worksheet ssheet : ss) {
            			if(sheets[i]==ssheet){
            				for (BasicRange rr : rs) {
            					int cs = rr.getStartColumn();
            					int ce = rr.getEndColumn();
            					int blk_row = rr.getStartRow();
    							int blk_rn = rr.getRowCount();
            					long ps = positions[i];
        						int r = (int)(positions[i] >> 32);
        						int c = (int)(positions[i]);
        						// A cell is removed only if its row is among the deleted rows and
        						// its column is within cs..ce; the nested loops stop at the first
        						// match.
        						for(int k=blk_row; k<(blk_row+blk_rn); k++){
	    							for(int p=cs; p<=ce; p++){
	    								if(r==k && c==p){
		    								lb.add(i);
		    								flag = true;
		    								break;
		    							}
	    							}// end of for(Int p..)
	    							if(flag) {
		    							break;
		    						}
        						}
        						// Surviving cells below the block and inside its columns move up
        						// by the block height; the packed value is rebuilt from the new
        						// row and the unchanged column.
        						if(!flag && r > blk_row && c>=cs && c<=ce) {
        							r -= blk_rn;
        							positions[i] = (c 			| 
        									( (0L | r) << 32 )	);
        						}	
            				}
            			}
            		}	
            	}	//end of for
            	int lb_size = lb.size();
				if(lb_size>0){
					int[] data = new int[lb_size];
					for(int j=0; j<lb_size; j++){
						data[j] = lb.get(j);
					}
					removeRows(data);
				}
            	break;
            case 8:		//在指定行范围内插入列
            	for(int i=0; i<sheetCount; i++) {
            		for (Worksheet ssheet : ss) {
            			if(sheets[i]==ssheet){
            				for (BasicRange rr : rs) {
            					int rs0 = rr.getStartRow();
            					int re = rr.getEndRow();
            					int blk_col = rr.getStartColumn();
    							int blk_cn = rr.getColumnCount();
    							long ps = positions[i];
    							int r = (int)(positions[i] >> 32);
    							int c = (int)(positions[i]);
						// Mirror of case 6 with rows and columns swapped: only cells whose row
						// lies in rs0..re, ends included, move right.
						if (c >= blk_col && (r >= rs0 && r <= re)) {
    							c += blk_cn;
    							positions[i] &= 0xfffffff0000000L;
    							positions[i] |= c;
    						}	
            				}
            			}
            		}	//end of for
            	}	//end of for
            	break;
            case 9:		//在指定行范围内删除列
            	ArrayList<Integer> lbc = new ArrayList<Integer>();
            	for(int i=0; i<sheetCount; i++) {
            		boolean flag = false;
            		for (Worksheet ssheet : ss) {
            			if(sheets[i]==ssheet){
            				for (BasicRange rr : rs) {
            					int rs0 = rr.getStartRow();
            					int re = rr.getEndRow();
            					int blk_col = rr.getStartColumn();
    							int blk_cn = rr.getColumnCount();
            					long ps = positions[i];
    							int r = (int)(positions[i] >> 32);
    							int c = (int)(positions[i]);
    							// A cell is removed when its row is in rs0..re and its column is
    							// among the deleted columns; otherwise a cell right of the block
    							// within those rows moves left by the block width.
    							for(int k=rs0; k<=re; k++){
	    							for(int p=blk_col; p<(blk_col+blk_cn); p++){
	    								if(r==k && c == p){
		    								lbc.add(i);
		    								flag = true;
		    								break;
		    							}
	    							}// end of for(Int p..)
	    							if(flag) {
		    							break;
		    						}
        						}
								if(!flag && c > blk_col && r >= rs0 && r <= re) {
        							c -= blk_cn;
        							positions[i] = c | (ps & 0xfffffff0000000L);
								}	
            				}
            			}
            		}	
            	}	//end of for
            	int lbc_size = lbc.size();
				if(lbc_size>0){
					int[] data = new int[lbc_size];
					for(int j=0; j<lbc_size; j++){
						data[j] = lbc.get(j);
					}
					removeRows(data);
				}
            	break;
            case 16:	//移动单元格
            	for(int i=0; i<sheetCount; i++) {
            		for(Worksheet ssheet : ss) {
            			if(ssheet == sheets[i]) {
            				int r = (int)(positions[i] >> 32);
    						int c = (int)(positions[i]);
                    		// Only the first source and first target range are used, and a moved
                    		// cell keeps its offset from the range's top-left corner. With the
                    		// source starting at (2, 1) and the target at (10, 4), a cell at (3,
                    		// 2) moves to (11, 5).
                    		if(rs[0].contains(r, c)){
                    			r = r_range_tar[0].getStartRow() + (r-rs[0].getStartRow());
                    			c = r_range_tar[0].getStartColumn() + (c-rs[0].getStartColumn());
                    			
                    			positions[i] = ( (0L | r) << 32 		| 
                        				c	);						
                    			// When the block lands on another sheet the entry is reassigned,
                    			// so later reads look up the cell on r_tar[0].
                    			if(r_tar[0]!=ssheet){
                    				sheets[i] = r_tar[0];
                    			}
                    		}
            			}
            		}
            	}
            	break;
            case 33:	//只刷新表格
                break;
            default:
                return;
        }
        
        refreshTable();
    }
    
    /**
     * Brings the table in line with the arrays and does nothing before the table exists. When the
     * table has fewer rows than sheetCount, only the missing trailing rows are built with
     * fillRowData, and existing rows stay as they are. Otherwise every row up to sheetCount is
     * rewritten in place in columns 0 to 5, leaving the placeholder column. Listeners are then
     * told that all data changed.
     */
    private void refreshTable() {
    	if(tableModel == null) {
    		return;
    	}
    	
        Vector v = tableModel.getDataVector();
        if (v.size() < sheetCount) {
            for (int i = v.size(); i < sheetCount; i++) {
                if (sheets[i] != null) {
                    int row = (int)(positions[i] >> 32);
                    int col = (int)(positions[i]);
                    Vector rec = new Vector();
                    fillRowData(sheets[i], row, col, rec);
                    rec.add(null);					//最后一列的占位
                    v.add(rec);
                }
            }
        }
        else {
            for (int i = 0; i < sheetCount; i++) {
                if (sheets[i] != null) {
                    Vector rec = (Vector)v.get(i);
                    int r = (int)(positions[i] >> 32);
                    int c = (int)(positions[i]);

                    String name = sheets[i].getBook().getBookName();	//第0列
                    rec.setElementAt(name.substring(name.lastIndexOf(File.separatorChar) + 1), 0);
                    rec.setElementAt(sheets[i].getName(), 1);

                    //名称
                    NameFunction func = NameFunction.getFunction(sheets[i].getBook());
                    if (func != null) {
                    	rec.setElementAt(func.getNameAt(sheets[i], r, c, r, c), 2);
                    } else {
                    	rec.setElementAt(null, 2);
                    }
                    
                    //单元格
                    rec.setElementAt(SheetUtils.toColumnLetters(c).concat(String.valueOf(r+1)), 3);

                    Object o = sheets[i].getCellValue(r, c);
                    if (SheetUtils.isSimpleValue(o)) {
                    	if(o instanceof ComposeElement){
                    		rec.setElementAt(
                    				SheetUtils.getElementText(sheets[i].getAuxSheet(), (ComposeElement)o), 4);
                        }else{
                            rec.setElementAt(
                                    SheetUtils.toDisplayString(sheets[i].getBook(), o,  sheets[i].getAttribute(r, c, 1048576)), 4);
                        }
                    } else {
                    	rec.setElementAt(null, 4);
                    }
                    
                    if (o instanceof SheetFormula) {
                        	rec.setElementAt(FormulaText.formulaToText((SheetFormula)o, sheets[i], r, c), 5);
                    } else {
                    	rec.setElementAt(null, 5);
                    }                    
                    
                    v.setElementAt(rec, i);
                }
            }
        }
        
        tableModel.fireTableDataChanged();
    }
    
    /**
     * For each given sheet, finds the CellWatchListener in its book's function slot 12. If no
     * sheet still held in sheets belongs to that book, it unregisters the listener and clears the
     * sheet's doors object 202/11, the slot bindPositions fills. It must run after the arrays
     * shrink, or removed sheets would still count as watched; with sheets null every listed book
     * is released.
     */
    private void releaseSheets(Worksheet[] sheet) {
    	Worksheet s;
    	SpreadsheetBook temp;
    	for (int k = 0; k < sheet.length; k++) {
    		s = sheet[k];
    		temp = s.getBook();
            CellWatchListener ls = (CellWatchListener)temp.getFunction(12);
            
            if (ls != null) {
                boolean flag = true;
                if (sheets != null) {
                	for (Worksheet tempSheet : sheets) {
                		if (temp == tempSheet.getBook()) {
                			flag = false;
                			break;
                		}
                	}
                }
                
                if (flag) {
                	temp.removeTableModelListener(ls);
                    s.setDoorsObject(202, 11, null);
                }
            }
		}
    }

    /**
     * Index 1 rewrites the table from current positions. Index 5 carries a newly added book in its
     * value, which gets a CellWatchListener if its slot 12 is empty. Other indices are ignored.
     */
    public void onSheetEvent(BookChange event, ECompoundEdit edit) {
        int id = event.getIndex();
        
        switch (id) {
            case 1:
            	refreshTable();
                break;
            case 5:		//为新的工作簿注册监听
            	Object value = event.getValue();
            	if(value instanceof SpreadsheetBook){
            		SpreadsheetBook book = (SpreadsheetBook)value;
                	if(book.getFunction(12)==null){
                        new CellWatchListener(this, book);
                    }
            	}
            	break;      
            default:
                break;
        }
    }

    /**
     * Removes the listed entries, whose indices must be ascending and distinct because compaction
     * walks index with one cursor. A null or empty list, or one longer than sheetCount, does
     * nothing, and one exactly as long as sheetCount clears all arrays and rows. Otherwise each
     * removed entry's book gets mustSave. The affected sheets are collected first so releaseSheets
     * can check them once the arrays have shrunk.
     */
    public void removeRows(int[] index) {
        int cn = index == null ? 0 : index.length;

        if (cn == 0 || cn > sheetCount) {
        	return;
        }
        Sheet[] currentSheets = new Sheet[index.length];
        for(int p=0; p<index.length; p++){
        	currentSheets[p] = (Sheet) sheets[index[p]];
        }
        if (cn == sheetCount) {
            positions = null;
            sheets = null;
            sheetCount = 0;
            if (tableModel != null) {
                tableModel.getDataVector().removeAllElements();
            }
        }
        else {
            long[] newpos = new long[sheetCount-cn];
            Sheet[] newss = new Sheet[sheetCount-cn];
            // With sheetCount 5 and index {1, 3}, entries 0, 2 and 4 are copied to slots 0 to 2 of
            // the new arrays.
            for (int i = 0, j = 0, k = 0; i < sheetCount; i++) {
                if (j < index.length && i == index[j]) {
                    j++;
                    sheets[i].getBook().mustSave();
                }
                else {
                    newpos[k] = positions[i];
                    newss[k] = (Sheet) sheets[i];
                    k++;
                }
            }
            // Deleting rows from the highest listed index down keeps lower indices valid: removing
            // row 3 first leaves row 1 where it was.
            for (int k = index.length-1; k >= 0 && tableModel != null; k--) {
                tableModel.getDataVector().remove(index[k]);
            }
            positions = newpos;
            sheets = newss;
            sheetCount -= cn;
        }
        releaseSheets(currentSheets);
    }
    
    /**
     * Drops every entry whose sheet is one of ss. The scan runs from last to first, and kept
     * entries are written into newpos and newss from the end, so they end up packed in the last
     * slots in original order. Removed entries have their table row replaced by null and their
     * book marked with mustSave. The null rows are then deleted, the trailing slots copied into
     * exact-size arrays, listeners notified and each given sheet's book checked by releaseSheets.
     */
    public void removeSheets(Sheet[] ss){
    	long[] newpos = new long[sheetCount];
    	Sheet[] newss = new Sheet[sheetCount];
    	Vector data = null;
    	if (tableModel != null) {
            data = tableModel.getDataVector();
        }
    	int delIndex = 0;
    	int count = 0;
    	for (int j = sheetCount - 1; j >= 0; j--) {
    		boolean removed = false;
    		for (int k = 0; k < ss.length; k++) {
    			if (sheets[j] == ss[k]) {
    				removed = true;
    				break;
    			}
    		}
    		if (removed){
    			count++; 		//用于记录this.sheets数组删除了多少项。
    			if (data != null) {
    				data.set(j, null); 
    			}
    			//因为再删除别的sheet时，sheets的索引会改变。所以标记这个已经删除了。
    			sheets[j].getBook().mustSave();
    		}else{
    			// With four entries where entries 1 and 2 are removed, entry 3 goes to slot 3 and
    			// entry 0 to slot 2; count is 2, so copying from offset 2 yields {entry 0, entry
    			// 3}.
    			newpos[sheetCount - 1 - delIndex] = positions[j]; 
    			newss[sheetCount - 1 - delIndex] = (Sheet) sheets[j]; 
    			delIndex++;
    		}
		}
    	if (data != null) {
    		for(int j=sheetCount-1; j>=0; j--){
    			// A null row marks a removed entry, and scanning backward lets remove(j) run
    			// without shifting rows not yet checked.
    			if(data.get(j)==null){
    				data.remove(j);
    			}
    		}
        }
    	// When nothing matched, the old arrays and count are kept.
    	if (count > 0) {
            positions = new long[sheetCount-count];
            sheets = new Sheet[sheetCount-count];
            System.arraycopy(newpos, count, positions, 0, sheetCount-count);
            System.arraycopy(newss, count, sheets, 0, sheetCount-count);
            sheetCount -= count;
        }
    	
        if(tableModel!=null){
            tableModel.fireTableDataChanged();
        }
        
    	releaseSheets(ss);
    }
    
    /**
     * Collects each watched sheet of book once and removes all their entries with removeSheets;
     * nothing happens when no entry belongs to the book.
     */
    public void removeBook(SpreadsheetBook book){
    	ArrayList<Worksheet> array = new ArrayList<Worksheet>();
    	if(sheets!=null){
    		for (Worksheet sheet : sheets) {
        		if(sheet.getBook()==book && !array.contains(sheet)){
        			array.add(sheet);
        		}
        	}
    	}
    	
    	if(array.size()>0){
    		Sheet[] temp = new Sheet[array.size()];
    		array.toArray(temp);
    		removeSheets(temp);
    	}
    }

    /**
     * Handles change types 2 to 9, 16 and 35 and ignores all others. Type 35 removes the watch
     * entries of the source sheets at once, with no undo record. The other types add a
     * CellWatchEdit with the event's sheets and ranges to the compound edit immediately. The
     * position update itself runs later through applyRangeEdit on the Swing event thread.
     */
    public void recordEdit(final FunctionChange event, ECompoundEdit edit) {
    	int id = event.getType();

        switch (id) {
            case 2:
            case 3:
            case 4:
            case 5:
            case 6:
            case 7:
            case 8:
            case 9:
            case 16:
            case 35:
            	final Worksheet[] ss = event.getSourceSheets();
            	final Worksheet[] tar_ss = event.getTargetSheets();
                final BasicRange[] rs = event.getSourceRanges();
                final BasicRange[] tar_rs = event.getTargetRanges();
                if(id==35){
                	removeSheets((Sheet[]) ss);
                	return;
                }
                final int editType = id;
                	edit.addEdit(new CellWatchEdit(
                                editType,
                                ss, rs, tar_ss, tar_rs));
                    SwingUtilities.invokeLater(new Runnable() {
                        public void run() {
                        	
                        	applyRangeEdit(editType, ss, rs, tar_ss, tar_rs);
                        	
                        }
                    });
                break;
            default:
                break;
        }
    }

    /**
     * Returns the field itself, so callers share the array. It is null before the first append or
     * after removeRows cleared everything; otherwise its length equals sheetCount.
     */
    public long[] getPositions(){
    	return positions;
    }
    
    /**
     * Creates the model on first use with seven column titles, the last one empty, and one row per
     * current entry, built the same way as in appendRows; later calls return the same model. It
     * obtains the NameFunction with getOrCreateFunction(book, true), whereas the other row
     * builders use getFunction.
     */
    public CellWatchTableModel getTableModel() {
        if (tableModel == null) {
            final Vector columnNames = new Vector();
            columnNames.add("工作簿");
            columnNames.add("工作表");
            columnNames.add("名称");
            columnNames.add("单元格");
            columnNames.add("值");
            columnNames.add("公式");
            columnNames.add("");

            // positions.length equals sheetCount here, and either array being null means there are
            // no entries.
            int cn = positions == null  || sheets == null? 0 : positions.length;
            Vector data = new Vector(cn);

            for (int i = 0; i < cn; i++) {
                Vector rec = new Vector();
                String name = sheets[i].getBook().getBookName();
                rec.add(name.substring(name.lastIndexOf(File.separatorChar) + 1));
                rec.add(sheets[i].getName());
                NameFunction func = NameFunction.getOrCreateFunction(sheets[i].getBook(), true);	
                int r = (int)(positions[i] >> 32);
                int c = (int) positions[i];
				rec.add(func.getNameAt(sheets[i], r, c, r, c));

				rec.add(SheetUtils.toColumnLetters(c).concat(String.valueOf(r+1)));

                Object o = sheets[i].getCellValue(r, c);
                if (SheetUtils.isSimpleValue(o)) {
                	if(o instanceof ComposeElement){
                		rec.add(SheetUtils.getElementText(sheets[i].getAuxSheet(), (ComposeElement)o));
                    }else{
                        rec.add(SheetUtils.toDisplayString(
                                sheets[i].getBook(), o, sheets[i].getAttribute(r, c, 1048576)));
                    }
                } else {
                    rec.add(null);
                }
                
                if (o instanceof SheetFormula) {
                	rec.add(FormulaText.formulaToText((SheetFormula)o, sheets[i], r, c));
                } else {
                    rec.add(null);
                }
                
                rec.add(null);					//最后一列的占位
                data.add(rec);
            }            
            
            tableModel = new CellWatchTableModel(data, columnNames);
        }
        return tableModel;
    }
    
    /**
     * For every sheet of book, stores the packed positions watched on that sheet as a new long[]
     * in its doors object 202/11, or null when none are watched; releaseSheets clears the same
     * slot. If entries 0 and 2 are on the first sheet, that sheet gets {positions[0],
     * positions[2]}, and list is emptied before the next sheet.
     */
    public void bindPositions(SpreadsheetBook book){
    	ArrayList<Long> list = new ArrayList<Long>();
    	for (Worksheet sheet : book.getSheetVector()) {
    		
    	long[] temp = null;
			for(int i=0; i<sheetCount; i++){
				if(sheet==sheets[i]){
					list.add(positions[i]);
				}
			}
			if(list.size()>0){
				temp = new long[list.size()];
				for(int j=0; j<list.size(); j++){
					temp[j] = (long)list.get(j);
				}
				sheet.setDoorsObject(202, 11, temp);
				list.clear();
			}else{
				sheet.setDoorsObject(202, 11, null);
			}
		}
    }
    
    /**
     * Refreshes only when the table exists, the event bits intersect 0x101d02b and the 0x100000
     * bit is clear. Posting with invokeLater runs the refresh on the same thread as the deferred
     * applyRangeEdit calls.
     */
    public void onTableModelChanged(ETableModelEvent event) {
    	long events = event.getEvents();
    	//有相关的数据变化时，在界面线程中刷新表格
    	if (tableModel != null && (0x101d02bL & events) != 0L && (events & 0x100000L) == 0L) {
    		SwingUtilities.invokeLater(new Runnable() {
    			public void run() {
    				refreshTable();
    			}
    		});
    	}
    }
    
    /********************* 内部类 *************************/

    private class CellWatchEdit extends EAbstractUndoableEdit {

        private int editType;
        private BasicRange[] ranges;
        private Worksheet[] eventSheets;
        private BasicRange[] tarRanges;
        private Worksheet[] tarSheets;

        /**
         * Keeps the edit type and the source and target sheets and ranges as received from the
         * FunctionChange, so undo and redo replay them on the same objects.
         */
        public CellWatchEdit(int id,
                             Worksheet[] ss, BasicRange[] rs, Worksheet[] r_tar, BasicRange[] r_range_tar) {
            editType = id;
            eventSheets = ss;
            ranges = rs;
            tarSheets = r_tar;
            tarRanges = r_range_tar;
        }

        /**
         * Releases the stored sheets and ranges together with the base class state.
         */
        public void clear() {
            super.clear();
            eventSheets = null;
            ranges = null;
            tarSheets = null;
            tarRanges = null;
        }

        /**
         * Replays the same structural change only if the base class accepts the redo, and returns
         * false otherwise.
         */
        public boolean redo() {
        	if (!super.redo()) {
                return false;
            }
            applyRangeEdit(editType, eventSheets, ranges, tarSheets, tarRanges);
            return true;
        }

        /**
         * Applies the opposite edit type after a successful base undo. Insertions 2, 4, 6 and 8
         * become deletions 3, 5, 7 and 9 and the reverse, with the same sheets and ranges. A move
         * (16) is undone by moving from the target range back to the source range, so a cell moved
         * from (3, 2) to (11, 5) returns to (3, 2).
         */
        public boolean undo() {
            if (!super.undo()) {
                return false;
            }
            
            switch (editType) {
                case 2:
                	applyRangeEdit(3, eventSheets, ranges, null, null);
                    break;
                case 4:
                	applyRangeEdit(5, eventSheets, ranges, null, null);
                	break;
                case 5:
                	applyRangeEdit(4, eventSheets, ranges, null, null);
                    break;
                case 3:
                	applyRangeEdit(2, eventSheets, ranges, null, null);
                    break;
                case 16:
                	applyRangeEdit(16, tarSheets, tarRanges, eventSheets, ranges);
                    break;
                case 6:
                	applyRangeEdit(7, eventSheets, ranges, null, null);
                    break;
                case 8:
                	applyRangeEdit(9, eventSheets, ranges, null, null);
                    break;
                case 7:
                	applyRangeEdit(6, eventSheets, ranges, null, null);
                	break;
                case 9:
                	applyRangeEdit(8, eventSheets, ranges, null, null);
                	break;
                default:
                	break;
            }
            
            return true;
        }
    }

}
