/*
 * Moves border settings between a cell's DCellAttr and a ChartStyle, using the style's fields as
 * plain slots: top goes to mode/lineColor/lineWidth, bottom to lineType/fillColor/fillWidth, left
 * to fillType/shadowColor/shadowWidth, right to shadowType/textColor/textWidth, LTop to
 * gridType/titleColor/titleWidth, and RTop to textType/gridColor/gridWidth. getCellBorders reads
 * with this mapping and setCellBorders writes with the same one, so a style read from one cell can
 * be written onto another range. adjustTablePosition shifts a table sideways, either by its X
 * position or by its left indent.
 */
package emo.table.model;

import doc.model.api.Document2;
import app.table.model.Table;
import emo.commonobj.ChartStyle;
import emo.commonobj.DCellAttr;
import emo.interfacekit.table.TableUtils;
import emo.table.model.undo.TableAttrUndo;

public class TableBorderHelper extends TableRangeEditor{


	/*
	 * 读取单元格的边框，无边框的方向为-1
	 */
	protected static ChartStyle getCellBorders(Document2 doc, Table table, int sheetId, int srow, int scol){
		// With no attribute object all six type slots become -1 and colours and widths keep the
		// ChartStyle defaults; with one, each absent side sets only its type slot to -1, and only
		// present sides copy colour and width.
		ChartStyle style = new ChartStyle();
		DCellAttr cattr = TableUtils.getCellAttr(doc, sheetId, srow, scol);
		if(cattr == null){
			style.mode = (byte) -1;
			style.lineType = (byte) -1;
			style.fillType = (byte) -1;
			style.shadowType = (byte) -1;
			style.gridType = (byte) -1;
			style.textType = (byte) -1;
		}else{
			if(cattr.hasTopB){
				style.mode = cattr.tbType;
				style.lineColor = cattr.tbColor;
				style.lineWidth = cattr.tbWidth;
			}else{
				style.mode = (byte) -1;
			}
			if(cattr.hasBottomB){
				style.lineType = cattr.bbType;
				style.fillColor= cattr.bbColor;
				style.fillWidth = cattr.bbWidth;
			}else{
				style.lineType = (byte) -1;
			}
			if(cattr.hasLeftB){
				style.fillType= cattr.lbType;
				style.shadowColor = cattr.lbColor;
				style.shadowWidth = cattr.lbWidth;
			}else{
				style.fillType = (byte) -1;
			}
			if(cattr.hasRightB){
				style.shadowType = cattr.rbType;
				style.textColor = cattr.rbColor;
				style.textWidth = cattr.rbWidth;
			}else{
				style.shadowType = (byte) -1;
			}
			if(cattr.hasLTopB){
				style.gridType = cattr.ltbType;
				style.titleColor = cattr.ltbColor;
				style.titleWidth = cattr.ltbWidth;
			}else{
				style.gridType = (byte) -1;
			}
			if(cattr.hasRTopB){
				style.textType = cattr.rtbType;
				style.gridColor = cattr.rtbColor;
				style.gridWidth = cattr.rtbWidth;
			}else{
				style.textType = (byte) -1;
			}
		}
		return style;
	}


	/*
	 * 按coverBdry的位设置区域的边框
	 */
	protected static void setCellBorders(
			Document2 doc, 
			int sheetId, 
			int srow, 
			int scol, 
			int erow, 
			int ecol,
			short coverBdry, 
			ChartStyle bStyle){
		// A null style leaves every cell unchanged.
		if(bStyle == null){
			return;
		}
		// Each bit selects one edge of the rectangle srow..erow by scol..ecol: 1 is the top row, 2
		// the left column, 4 the bottom row and 8 the right column, while 16 and 32 touch only the
		// corner cell (srow, scol). For example coverBdry 5 on rows 2..3 and columns 1..4 writes
		// the top of row 2 and the bottom of row 3 across columns 1..4, eight cells in all. Each
		// cell starts from a copy of its current attributes, so the other sides it already has are
		// kept.
		if((coverBdry & 1) != 0){
			for(int i = scol;i<=ecol;i++){
				DCellAttr cellAttr = TableUtils.copyCellAttr(doc, sheetId, srow, i);
				cellAttr.hasTopB = true;
				cellAttr.tbType= bStyle.mode;
				cellAttr.tbColor= bStyle.lineColor;
				cellAttr.tbWidth= bStyle.lineWidth;
				setCellAttr(doc, sheetId, srow, i, cellAttr);
			}
		}
		if((coverBdry & 2) != 0){
			for(int i = srow;i<=erow;i++){
				DCellAttr cellAttr = TableUtils.copyCellAttr(doc, sheetId, i, scol);
				cellAttr.hasLeftB = true;
				cellAttr.lbType= bStyle.fillType;
				cellAttr.lbColor= bStyle.shadowColor;
				cellAttr.lbWidth= bStyle.shadowWidth;
				setCellAttr(doc, sheetId, i, scol, cellAttr);
			}
		}
		if((coverBdry & 4) != 0){
			for(int i = scol;i<=ecol;i++){
				DCellAttr cellAttr = TableUtils.copyCellAttr(doc, sheetId, erow, i);
				cellAttr.hasBottomB = true;
				cellAttr.bbType= bStyle.lineType;
				cellAttr.bbColor= bStyle.fillColor;
				cellAttr.bbWidth= bStyle.fillWidth;
				setCellAttr(doc, sheetId, erow, i, cellAttr);
			}
		}
		if((coverBdry & 8) != 0){
			for(int i = srow;i<=erow;i++){
				DCellAttr cellAttr = TableUtils.copyCellAttr(doc, sheetId, i, ecol);
				cellAttr.hasRightB = true;
				cellAttr.rbType= bStyle.shadowType;
				cellAttr.rbColor= bStyle.textColor;
				cellAttr.rbWidth= bStyle.textWidth;
				setCellAttr(doc, sheetId, i, ecol, cellAttr);
			}
		}
		if((coverBdry & 16) != 0){
			DCellAttr cellAttr = TableUtils.copyCellAttr(doc, sheetId, srow, scol);
			cellAttr.hasLTopB = true;
			cellAttr.ltbType= bStyle.gridType;
			cellAttr.ltbColor= bStyle.titleColor;
			cellAttr.ltbWidth= bStyle.titleWidth;
			setCellAttr(doc, sheetId, srow, scol, cellAttr);
		}
		if((coverBdry & 32) != 0){
			DCellAttr cellAttr = TableUtils.copyCellAttr(doc, sheetId, srow, scol);
			cellAttr.hasRTopB = true;
			cellAttr.rtbType= bStyle.textType;
			cellAttr.rtbColor= bStyle.gridColor;
			cellAttr.rtbWidth= bStyle.gridWidth;
			setCellAttr(doc, sheetId, srow, scol, cellAttr);
		}
	}

	/*
	 * 移动表格位置
	 */
	protected static void adjustTablePosition(Table tb, float dx){
		if(tb.isSurrounded()){//环绕移动X
			// A zero shift leaves a surrounded table, its alignment type and the undo history
			// untouched.
			if(dx != 0){
				float x = tb.getX();
				// Alignment type -1 is set before the new X, so the explicit position is what
				// places the table.
				tb.setHorAlignType((byte)-1);
				Document2 doc = tb.getDocument();
				// The undo record is fired before setX and carries the old X, and only when undo
				// is on and the position will actually change.
				if(doc.getUndoFlag()){
					if(tb.getX() != x+dx){
						doc.fireUndoableEditUpdate(new TableAttrUndo(tb, tb.getX(), 16295));
					}
				}
				tb.setX(x+dx);
			}
		}else{
			tb.getTableAttr().setLeftIndent(dx + tb.getTableAttr().getLeftIndent());
		}
	}
}
