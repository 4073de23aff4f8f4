/*
 * Copies, inserts and moves worksheets within or between open workbooks, and keeps shared
 * cross-workbook state in step. Most helpers walk the global registry from DoorsRegistry.getBooks
 * from last to first and act on each book's extern data table, name flags or recalculation
 * settings. doCopySheets drives the transfer: the target book copies the sheets and returns
 * interleaved source/target sheet ids, which are resolved back to sheets to update references,
 * charts, shapes, doors units and links. It then recalculates on a worker thread while the calling
 * thread runs a Looper, and finishes insert or move bookkeeping. Recalculation mode is shared
 * through UndoHelper static fields, which syncRecalcState and setRecalcType read and write.
 */
package emo.spreadsheet;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import app.autosave.RealTimeSaver;
import app.doc.DoorsUnitUtil;
import app.calc.function.FormulaUtil;
import app.sheet.refs.RefUpdater;
import app.util.AwManager;

import emo.chart.model.ChartSeriesData;
import emo.commonkit.UndoHelper;
import emo.doors.AttrUtil;
import emo.doors.DoorsRegistry;
import emo.doors.DoorsWorkbook;
import emo.doors.info.SheetOptions;
import emo.interfaces.ss.SpreadsheetBook;
import emo.interfaces.ss.Worksheet;
import emo.main.MainTool;
import emo.main.ProgressDialogUtil;
import emo.main.YozoApplication;
import emo.ss.calc.recalc.DepUtil;
import emo.ss.calc.recalc.Recalculator;
import emo.ss.model.DataTable;
import emo.ss.model.MultiCalculationSupport;
import emo.ss.model.copy.CopyHelper2;
import emo.ss.model.format.SheetRefTable;
import emo.ss.model.funcs.NameFunction;
import emo.ss.model.pivot.model.PivotTableUtils;
import emo.ss.plugins.shape.SSShapeObjectManager;
import emo.ss.filter.RangeOps;
import emo.system.link.ClipboardHelper;
import emo.system.link.pastelink.LinkUpdater;
import emo.system.link.pastelink.PasteLinkFlags;

import java.util.Arrays;
import java.util.Vector;

public class SheetTransfer
{
	/**
	 * Source/target sheet id pairs built by the last doCopySheets call; each call assigns a new
	 * array here and returns it.
	 */
	private static int[] before;
	private static Vector<Worksheet> copy;
	private static Handler handler;
	/**
	 * 更新外部引用表的名称項， 在工作表重新命名的時候調用
     * @param book 新工作簿
	 * @param oldname 工作表老名称
	 * @param newname 工作表新名称
	 */
	 protected static void updateExternNames( SpreadsheetBook book, String oldname, String newname )
     {
		 // A null book or a null or empty name ends early; otherwise every registered book's
		 // extern table gets the rename.
		 if ( book == null || oldname == null || oldname.length ( ) == 0
                 || newname == null || newname.length ( ) == 0 )
         {
         	return;
         }
        Vector<DoorsWorkbook> books = DoorsRegistry.getBooks ( ); //内部窗口
        int count = books.size ( );
        while( count-- > 0 )
        {
            SpreadsheetBook b = books.get ( count ).getDocumentInfo (); //内部book
            // A registry entry without document info or extern table skips the rename but still
            // reaches the name-flag lookup below.
            SheetRefTable ext = (SheetRefTable) ( b != null ? b.getExternDataManager ( ) : null );
            if( ext != null )
            {
            	ext.renameSheetEntry ( book, oldname, newname ); 
            }
            NameFunction func = NameFunction.getFunction ( b );
            if( func != null )
            {
            	// Name flags are reset in every book that has a NameFunction, whether or not its
            	// extern table held the renamed sheet.
            	func.resetNameFlags (); //標志刷新一次
            }
        }
	 }
	 
	 /**
	  * 收集外部引用表的信息, 並返回信息數組.
     * @param W 分析源工作簿
	 * @param isBackgroundFile 是否是後臺文件
	 * @param flag 標志是否是保留已有引用的外部表
	 */
	 protected static Object[] collectExternData( SpreadsheetBook W,
	                                              boolean isBackgroundFile, boolean flag )
     {
		 // With flag set, each extern table remaps its sheets for W and contributes a (book,
		 // int[]) pair; with flag clear, W is only removed from each table and the method returns
		 // null.
		 if ( W == null )
         {
         	return null;
         }
        Vector<DoorsWorkbook> books = DoorsRegistry.getBooks ( ); //内部窗口
        int count = books.size ( );
        //一個文件大概需要两个元素來記録
        Object[] result = new Object[count << 1];
        final int size = result.length;
        int index = 0;
        while( count-- > 0 )
         {
            SpreadsheetBook b = books.get ( count ).getDocumentInfo ( ); //内部book
            SheetRefTable ext = (SheetRefTable) ( b != null ? b.getExternDataManager ( ) : null );
            if( ext != null )
            {
            	if ( flag )
            	{
            		int[] dk = ext.remapSheets ( W, isBackgroundFile );
            		if( dk != null )
                    {
            			result[index++] = b; //book的引用
            			result[index++] = dk; //book和sheet兩級對應關系.
                    }
            	}
            	else
            	{
            		ext.removeBook ( W );
            	}
            }
        }
        // Null is returned when no pair was collected, which is always the case when flag is
        // false.
        if ( index == 0 )
        {
        	return null;
        }
        // Filled slots form a prefix, so copying non-null slots from the back keeps their order:
        // [b2, dk2, b0, dk0, null, null] becomes [b2, dk2, b0, dk0]. Books appear from last
        // registered to first.
        Object[] re = new Object[index];
        index--;
        for ( int i = size - 1; i >= 0; i-- )
        {
        	if ( result[i] != null )
        	{
        		re[index--] = result[i];
        	}
        }
        return re;
	 }
	 
	 /**
	  * 剥離所有引用的外部數據(即强制轉換爲數據); 刪除sheet時要用到.
	  */
	 static void detachExternData( SpreadsheetBook book )
	 {
		 // Removes book from every registered extern table, including book's own table if it has
		 // one, so references to it stop resolving through those tables.
		 if ( book == null )
		 {
			 return;
		 }
        Vector<DoorsWorkbook> books = DoorsRegistry.getBooks ( ); //内部窗口
        int count = books.size ( );
        while( count-- > 0 )
         {
            SpreadsheetBook b = books.get ( count ).getDocumentInfo ( ); //内部book
            SheetRefTable ext = (SheetRefTable) ( b != null ? b.getExternDataManager ( ) : null );
            if( ext != null )
            {
            	ext.removeBook ( book );
            }
        }
	 }
	 
	 /**
	  * 刷新外部引用
	  *
	  */
	 public static void refreshExternData ( )
	 {
        // Every registered book's extern table is refreshed; copy operations and name refreshes
        // call this after they change sheets.
        Vector<DoorsWorkbook> books = DoorsRegistry.getBooks ( ); //内部窗口
        if ( books == null || books.size ( ) <= 0 )
        {
        	return;
        }
        int count = books.size ( );
        while( count-- > 0 )
        {
            SpreadsheetBook b = books.get ( count ).getDocumentInfo ( ); //内部book
            SheetRefTable ext = (SheetRefTable) ( b != null ? b.getExternDataManager ( ) : null );
            if ( ext != null )
            {
            	ext.refreshAll ( );
            }
        }
	 }
	 
	 /**
	  * 两種情況：
	  * 1， 不同的Book之间移動工作表
	  * 2， 同一Book中移動工作表
	  * @param sourceBook 源Book
	  * @param ws 待移動的工作表
	  * @param targetBook 目標Book
	  * @param afterSheet 目標工作表, 新表将移動到次工作表的後面;
	  *            當afterSheet值爲null時, 課本被復制到targetBook的結尾處
	  * @param mark 标志是copy,還是移動。值爲TRUE，值爲copy, FALSE的时候爲move
	  */
     public static void moveSheet( SpreadsheetBook sourceBook, Worksheet ws, SpreadsheetBook targetBook, Worksheet afterSheet, boolean mark )
     {
    	 // A move inside one book skips the copy machinery and only reorders sheets, after
    	 // checking that the book structure is not protected.
    	 if ( sourceBook == targetBook && mark == false )
    	 {
    		 if ( sourceBook.isProtectBookStructure () )
    		 {
    			 AwManager.showErrorKey("w11414"); //the sheets that you selected are protected
    			 return;
    		 }
    		 // A null afterSheet appends at the end, because the index then equals the sheet count.
    		 int newidx = afterSheet != null ? sourceBook.getSheetIndex ( afterSheet ) : sourceBook.getSheetCount ( );
    		 // The moved sheet's current index is passed as a one-element array to the book's own
    		 // reorder.
    		 int dk = sourceBook.getSheetIndex ( ws );
    		 sourceBook.moveSheet ( newidx, new int[]{dk} );
    		 return;    		 
    	 }
    	 // A copy is checked with checkTargetBook and a move with canMoveSheets; a failed check
    	 // returns without any message from this method.
    	 if ( mark && RangeOps.checkTargetBook ( sourceBook, new Worksheet[]{ws}, targetBook ) == false )
         {
           	return ;
         }
         if ( mark == false && RangeOps.canMoveSheets ( sourceBook, new Worksheet[]{ws}, targetBook ) == false )
         {
           	return ;
         }
         int index = targetBook.getSheetIndex ( afterSheet );
         // Only modes 1 and 2 come from here, and doCopySheets always gets mark false; this
         // method's own mark only picks the mode.
         int mode = mark ? 1 : 2; //e.mode , 0 : copy, 1 : insert, 2 : move
         doCopySheets ( sourceBook, new Worksheet[]{ws}, targetBook, index, mode, false, targetBook.getCtrlSheetID () );
     }
     
	 /**
	  * Copies the source book's selected sheets to the index of the sheet named sheetname;
	  * isInsert picks mode 1 over 2 and add is forwarded as doCopySheets' mark.
	  */
	 private static void copySelectedSheetsTo( SpreadsheetBook sourceBook, SpreadsheetBook targetBook, String sheetname, boolean isInsert, boolean add )
  	 {
	 	doCopySheets ( sourceBook, sourceBook.getSelectSheets(), targetBook, targetBook.getSheetIndex ( sheetname ), isInsert ? 1 : 2, add, targetBook.getCtrlSheetID ( ) );
  	 }
	 
	 
	 /**
	  * Converts the vector to an array and resolves the target index from the sheet name; nMode
	  * and mark pass through unchanged.
	  */
	 public static int[] copySheets2( SpreadsheetBook sourceBook, Vector<Worksheet> ws, SpreadsheetBook targetBook, String sheetname, int nMode, boolean mark )
  	 {
		 Worksheet[] wss = new Worksheet[ws.size ()];
		 ws.toArray( wss );
		 return doCopySheets ( sourceBook, wss, targetBook, targetBook.getSheetIndex ( sheetname ), nMode, mark, targetBook.getCtrlSheetID () );
  	 }
	 
	 /**
	  * Returns the source/target id pairs also stored in before, or null when ws is null or empty;
	  * mode is 0 for clone, 1 for insert and 2 for move.
	  */
	 public static int[] doCopySheets( SpreadsheetBook sourceBook,
	                                   Worksheet[] ws, SpreadsheetBook targetBook,
	                                   int toIndex, int mode, boolean mark, int sheetid )
  	 {
		 if ( ws == null || ws.length == 0 )
		 {
			 return null;
		 }
		 //表格移動，直接調用表格代碼
		 	if ( sheetid >= 465537 )
			 {
			 	return copyTableSheets2 ( sourceBook, ws, targetBook, toIndex, mode, mark, sheetid );
			 }
		 String undoStr = null;
		 if ( mark )
		 {
			 // When mark is set, the clipboard's current item is cleared before copying.
			 ClipboardHelper.clearCurrentItem ();
		 }
		 // Preparing a Looper lets this thread create the Handler below and run Looper.loop;
		 // creating a Handler on a thread without a Looper throws.
		 if ( Looper.myLooper () == null )
		 {
             Looper.prepare ();
		 }
		 // The progress dialog is shown on the UI thread only after file reading has ended; the
		 // same condition guards its dismissal at the end.
		 if ( YozoApplication.getInstance ().readFileEnd ()  )
		 {
			 ((Activity)(YozoApplication.getInstance ().getContext ())).runOnUiThread ( 
				    new Runnable()
				    {
				    	@Override
				    	public void run()
				    	{
		 					ProgressDialogUtil.Instance().showDialog ( MainTool.getContext(), "" );
				    	}
				    } );
		 }
		 // The printing flag is held only for the duration of the target book's copy.
		 PasteLinkFlags.setPrinting(true);
		 Object[] rs = ((WorkBook)targetBook).copySheets( toIndex, ws, sheetid, mark );
		 PasteLinkFlags.setPrinting(false);
		 
		 // The id array is interleaved as [src0, dst0, src1, dst1, ...]; resolveSheets reads even
		 // slots for source sheets and odd slots for target sheets.
		 int[] sheets = (int[])rs[1];
		 Worksheet[] source = resolveSheets ( sourceBook, sheets, true );
		 Worksheet[] target = resolveSheets ( targetBook, sheets, false );
		 // Function references are rewritten before the cell update; mode != 2 is true for clone
		 // and insert, telling the updater the originals stay in place.
		 RangeOps.updateFunctionRefs( sourceBook, source, targetBook, target, mode );		 
		 FormulaUtil.updateSheetCells ( sourceBook, targetBook, source, target, mode != 2 );
		 sourceBook.fireFunChanged ( target, null, source, null, new Object[]{mode, mark}, 32,
                 false, null );
		 
		 // Only cross-book transfers get the extra steps: a move updates cells again with mark, a
		 // clone copies doors sheet data, and pivot sources are remapped to the target book.
		 if ( sourceBook != targetBook )
		 {
			 if ( mode == 2 )
			 {
				 FormulaUtil.updateSheetCells( sourceBook, targetBook, source, target, mark );
			 }
			 else if ( mode == 0 ) //克隆
			 {
				 RangeOps.copySheetDoors( sourceBook, targetBook, source, target );
			 }
			 PivotTableUtils.remapSourceSheets( sheets, targetBook );
		 }	 
		 // copyDoorsUnits itself skips same-book moves, so it is safe to call for every mode here.
		 copyDoorsUnits ( sourceBook, source, targetBook, target, mode );
		 refreshExternData (); //更新外部引用
		 RangeOps.updateChartRefsAcrossBooks( source, target, mode );
		 refreshShapes ( targetBook, true, target, targetBook.getActiveViewID () );

		 RefUpdater.updateSheetRefs ( sourceBook, source, targetBook, target, mode != 2 ); // 2 代表移动
		 Sheet p = (Sheet)rs[0];
		 final int size = source.length;
		 // Source ids are sorted ascending and each is paired with the target id at the position
		 // indexOfSheetId reports; if that is the source position, sources [7, 3] and targets [12,
		 // 11] give [3, 11, 7, 12]. A -1 leaves both slots at zero.
		 int[] ks = new int[size];
		 for( int i = 0; i < size; i++ )
		 {
			 ks[i] = source[i].getID ();
		 }
		 Arrays.sort ( ks );
		 before = new int[size << 1];
		 for( int i = 0; i < size; i++ )
		 {
			 int nSame = RangeOps.indexOfSheetId ( source, ks[i] );
			 if( nSame != -1 )
			 {
				 before[i << 1] = ks[i]; //源
				 before[(i << 1) + 1] = target[nSame].getID ();
			 }
		 }
		 
		 // Dependents are told about the new sheets before the batch recalculation starts on the
		 // worker thread.
		 Recalculator.onSheetsChanged( targetBook, target, false );
		 //將重算的動作放到後臺
		 final SpreadsheetBook dstBook = targetBook;
		 int length = target.length;
		 // The worker thread gets its own vector of target sheets, built before it starts.
		 final Vector<Worksheet> copy = new Vector<Worksheet> ( length );
		 for( int i = 0; i < length; i++ )
				copy.add( target[i] );
		 // 後臺重算結束後拋出異常, 用以退出下面的Looper.loop
		 final Handler handler = new Handler ( ){
				@Override
				public void handleMessage(Message message ){ 
					super.handleMessage ( message ); 
					throw new RuntimeException();
				}
		 	};
		 new Thread(new Runnable()
	        {
	            @Override
	            public void run()
	            {
	            	DepUtil.recalcBatch ( dstBook, copy, true, false );
                    Message msg = handler.obtainMessage ( );
                    handler.sendMessage ( msg );
	            }
	        }).start ();
		 try 
		 {
		     // This thread blocks here but still dispatches its queued messages; any exception
		     // ends the wait and is printed, and the sheet operation is then closed.
		     Looper.loop ();//主线程睡眠
		 }
		 catch(Exception e)
		 {
		     e.printStackTrace ();
		 }

		 Recalculator.onSheetOperation ( targetBook ); //操作結束
		 
		 // An insert reports the id pairs to link handling; a move discards the source book's undo
		 // edits, deletes the original sheets with the initialized flag held, and reports the move
		 // only if the source still has sheets and differs from the target.
		 if ( mode == 1 ) //插入
		 {
		 	LinkUpdater.onSheetsInserted( sourceBook.getParent (), targetBook.getParent (), before );
		 }
		 else if ( mode == 2 )//移動
		 {
			 //對源Book和目標Book 處理undo stack
			 UndoHelper.getCurrentUndoManager ().discardAllEditsInCertainBook ( sourceBook.getBookName () );
			 PasteLinkFlags.setInitialized(true);
			 ((WorkBook)sourceBook).delSheets ( ws );
			 PasteLinkFlags.setInitialized(false);
			 if ( sourceBook.getSheetCount () > 0 && sourceBook != targetBook )
			 {
			 	LinkUpdater.onSheetsMoved( sourceBook.getParent (), targetBook.getParent (), before );
			 }
		 }
		 CopyHelper2.clearClipboard(); //清空
		 // The sheet returned in rs[0] is selected unless the target is a background book or is
		 // being recovered.
		 if ( ! targetBook.isBackground ( ) && ! targetBook.isRecovering ( ) )
		 {
			 int[] idx = new int[]{targetBook.getSheetIndex ( p )};
			 targetBook.setSelectSheetsIndex ( idx, 1048576L );
		 }
		 // A cross-book move also discards the target's undo edits; every other case fires the
		 // event on the target instead.
		 if ( sourceBook != targetBook && mode == 2 )
		 {
			 UndoHelper.getCurrentUndoManager ().discardAllEditsInCertainBook ( targetBook.getBookName () );
		 }
		 else
		 {
	    	 targetBook.fireEvents ( 2097152L );
		 }
		 
		 // Clones never show a message; an insert or move into another book shows the snap-to-grid
		 // message when that option is on.
		 if ( mode == 0 ) //clone的不必出现judge snap to cell
		 {
		 }
		 else if ( sourceBook != targetBook && SheetOptions.isSnapToGrid () ) 
		 {
			 undoStr = "q51107"; //please judge snap to cell
		 }
		 
		 if ( undoStr != null )
		 {
			 AwManager.showErrorKey( undoStr );
		 }
		 if ( YozoApplication.getInstance ().readFileEnd ()  )
		 {
			 ((Activity)(YozoApplication.getInstance ().getContext ())).runOnUiThread ( 
				    new Runnable()
				    {
				    	@Override
				    	public void run()
				    	{
				    		ProgressDialogUtil.Instance ().dismissDlg () ;
				    	}
			    	}  
				 );
		 }
		 // Returns the static array, so a later call replaces what before refers to but not an
		 // array already handed out.
		 return before;
  	 }
	 
	 /**
	  * 執行複製, 插入到指定位置
	  *
	  */
	 public static void copySelectedSheetsAt( SpreadsheetBook sourceBook, SpreadsheetBook targetBook, int nIndex )
  	 {
		 // Selected sheets are inserted (mode 1) at nIndex only when the target check passes and
		 // the target document can be overwritten.
		 if ( RangeOps.checkTargetBook(sourceBook, sourceBook.getSelectSheets (), targetBook)==false )
         {
        	return ;
         }
		 if ( RealTimeSaver.canOverwrite ( targetBook.getParent (), 0 ) )
		 {
			 doCopySheets ( sourceBook, sourceBook.getSelectSheets(), targetBook, nIndex, 1, false, targetBook.getCtrlSheetID ( ) );
		 }
  	 }
	 
	 /**
	  * 執行複製, 把sheet插入用戶選取確定的名称的sheet之後
	  *
	  */  
	 public static void copySelectedSheetsByName ( SpreadsheetBook sourceBook,
    		SpreadsheetBook targetBook, String sheetname)
  	 {
		 // Uses the selected-sheets move check, then inserts after the named sheet through
		 // copySelectedSheetsTo with isInsert set.
		 if ( RangeOps.canMoveSelectedSheets( sourceBook, targetBook ) == false )
         {
        	return ;
         }
		 if ( RealTimeSaver.canOverwrite ( targetBook.getParent (), 0 ) )
		 {
			 copySelectedSheetsTo ( sourceBook, targetBook, sheetname, true, false );
		 }
  	 }
	 
	 private static Worksheet[] resolveSheets ( SpreadsheetBook bk, int[] sheets, boolean flag )
	 {
		// The result is half the id array long, so an odd length drops the last id; [5, 9, 6, 10]
		// gives sheets 5 and 6 with flag true and 9 and 10 with flag false. Null or empty input
		// gives null.
		if ( sheets != null && sheets.length > 0 )
		{
			Worksheet[] ws = new Worksheet[sheets.length >> 1];
			for ( int i = 0; i < ws.length; i++ )
			{
				int id = flag ? sheets[i<<1] : sheets[(i << 1) + 1];
				ws[i] = bk.getSheet ( id );
			}
			return ws;
		}		
		return null;
	 }
	 
	 /**
	  * 当刪除某個工作表, 用於找到有引用到這個要刪除的表的工作簿; 在刪除中調用;
	  *
	  */
	 public static SpreadsheetBook[] findReferencingBooks( SpreadsheetBook book, Worksheet ws )
	 {
		 Vector<DoorsWorkbook> books = DoorsRegistry.getBooks ( );
		 if ( book == null || ws == null || books == null || books.size ( ) == 0 )
		 {
			 return null;
		 }
		 // Each registry index owns one slot; books that are not book itself and refer to ws fill
		 // their slot, and removeNulls compacts the rest, with an empty array when it returns
		 // null.
		 SpreadsheetBook[] result = new SpreadsheetBook[books.size ()];
		 int count = books.size ();
		 while( count-- > 0 )
		 {
			 SpreadsheetBook b = books.get ( count ).getDocumentInfo (); //該文件
			 if ( book != b && b != null && b.isRefTo ( book, ws ) )
			 {
				 result[count] = b;
			 }
		 }
		 result = (SpreadsheetBook[])emo.commonkit.SheetUtils.removeNulls ( result );
		 return result != null ? result : new SpreadsheetBook[0];
	 }
	 
	 /**
	  * @param sourceBook 從工作簿
	  * @param targetBook 目標工作簿
	  * @return 新表的表索引
	  * 要復制整個工作簿的時候調用 .
	  */
	 public static int[] copyAllSheets( SpreadsheetBook sourceBook, SpreadsheetBook targetBook )
	 {
		 // Copies every sheet with sheet type -1, which stays below the table threshold, so the
		 // normal doCopySheets path runs.
		 return copySheetVector( sourceBook, sourceBook.getSheetVector (), targetBook, -1 );
	 }
	 
	 /**
	  *  執行復制, 向無表單元復制
	  */
	 public static int[] copySheetVector( SpreadsheetBook sourceBook, Vector<Worksheet> ws, SpreadsheetBook targetBook, int sheettype )
	 {
		 // Null books or a failed move check return null before the reset flag is touched.
		 if ( sourceBook == null || targetBook == null || RangeOps.canMoveSheetsTo( sourceBook, ws, targetBook ) == false )
         {
        	return null;
         }
		 
		 // The target's reset flag is cleared for the copy and restored afterwards, including
		 // after a null result from doCopySheets.
		 boolean dk = targetBook.getResetFlag ();
		 targetBook.resetFlag ( false );
		 Object table = sourceBook.getExternDataManager ( );
		 // The target's extern table is refreshed only when the source had an extern manager
		 // before the copy.
		 boolean comfirm = table != null;
		 int size = ws.size ( );
		 Sheet[] target = new Sheet[size];
		 ws.toArray ( target );
		 // toIndex -1 and mode 0 clone the sheets; sheettype is passed as the sheet id and chooses
		 // between the normal and table routes.
		 int[] size1 = doCopySheets( sourceBook, target, targetBook, -1, 0, false, sheettype );
		 
		 SheetRefTable han = (SheetRefTable) targetBook.getExternDataManager ( );
		 if ( comfirm && han != null )
		 {
			 han.refreshAll ( );
		 }
		 Recalculator.onSheetOperation ( targetBook );
		 targetBook.resetFlag ( dk );
		 return size1;
	 }
	 
	
	 /**
	  * 标志reCalc被禁用
	  */
	 public static void enableRecalcFlag ( )
	 {
		 // Sets the shared discardPending flag; nothing in this class sets it back.
		 UndoHelper.discardPending = true;
	 }
	 
	 /**
	  *  
	  * 恢复文件时不用从其他文件继承reCalcFlag标志, 即不用调用enableRecalcFlag
	  * 1， recoverBook
	  * 2， recoverPreSavedBook
	  */
	 public static void syncRecalcState( SpreadsheetBook book )
	 {
		 Vector<DoorsWorkbook> doors = DoorsRegistry.getBooks ( );
		 // With exactly one registered book that is book, its R1C1 flag and recalc type become the
		 // global state and SheetOptions; with one other book nothing changes; otherwise book
		 // takes the global values.
		 boolean flag = doors != null && doors.size ( ) == 1; //只有一個文件信息則
		 if ( flag )
		 {
			 if ( doors.get ( 0 ).getDocumentInfo ( ) == book )
			 {
				 UndoHelper.dataTableRcMode = book.isRCFlag ( );
				 Boolean bo = UndoHelper.dataTableRcMode ? Boolean.TRUE : Boolean.FALSE;
				 SheetOptions.setR1C1RefMode( bo );
				 UndoHelper.undoLevel = book.getRecalcType ( );
				 SheetOptions.setCalculationMode( UndoHelper.undoLevel );
			 }
		 }
		 else
		 {
			 book.setRCFlag ( UndoHelper.dataTableRcMode );
			 book.setRecalcType ( UndoHelper.undoLevel );
		 }
	 }
	 
	 /**
	  * CHART修改完 要在後臺系統刷新
	  *
	  */
	 public static void resetChartModel ( )
	 {
		 ChartSeriesData.refreshAllCharts ( );
	 }
	 
	 public static void doNothing ()
	 {
		 
	 }
	 /**
	  *	通知其他工作簿刷新對activeBook的引用數據
	  */
	 public static void refreshAllReferData( SpreadsheetBook activeBook, boolean mark )
 	 {
		 // Every registered book other than activeBook refreshes the data it reads from
		 // activeBook; mark is passed through.
		 Vector<DoorsWorkbook> books = DoorsRegistry.getBooks ( ); //内部窗口
	     if ( books == null || books.size ( ) <= 0 )
	     {
	     	return;
	     }
	     int count = books.size ( );
	     while( count-- > 0 )
	     {
	         SpreadsheetBook b = books.get ( count ).getDocumentInfo ( ); //内部book
	         if ( b != null && b != activeBook )
	         {
	        	 b.refershReferData ( activeBook, mark ); 
	         }
	     }
	 }
	 
	 /**
	  * 更新外部引用表的名稱項， 在工作表重新命名的時候調用 .
     * @param W 外部工作簿
	 * @param oldname 老名称數組
	 */
	 protected static void refreshExternNames( SpreadsheetBook W, String[] oldname )
     {
		 // oldname is only checked to be non-empty; each extern table is updated from W's names,
		 // then all tables are refreshed.
		 if ( W == null || oldname == null || oldname.length == 0 )
         {
         	return;
         }
        Vector<DoorsWorkbook> books = DoorsRegistry.getBooks ( ); //内部窗口
        int count = books.size ( );
        while( count-- > 0 )
        {
            SpreadsheetBook b = books.get ( count ).getDocumentInfo ( ); //内部book
            SheetRefTable ext = (SheetRefTable) ( b != null ? b.getExternDataManager ( ) : null );
            if( ext != null )
            {
            	ext.updateBookNames ( W ); 
            }
        }
        refreshExternData ( );
	 }
	 
	 static void refreshShapes( SpreadsheetBook book, boolean refreshModel, Worksheet[] currentSheets, int viewid )
	 {
		// Sheets that are null or have no shape model are skipped; each shape manager is rebound
		// to book with the given view id.
		if ( currentSheets == null )
		{
			return;
		}
		for ( int i = 0; i < currentSheets.length; i++ )
		{
			if ( currentSheets[i] == null || currentSheets[i].getShapeModel ( ) == null )
			{
				continue;
			}
			SSShapeObjectManager shapeModel = (SSShapeObjectManager) currentSheets[i].getShapeModel ( );
			shapeModel.updateObjectBook( book, refreshModel, currentSheets[i], viewid );
		}
	 }

	 public static void setRecalcType( final SpreadsheetBook book, final int type, final boolean mark )
	 {
		 // When mark is false and the global level is 1 while type differs, the level is changed
		 // before the book is recalculated, data tables refreshed and undo state reset; the
		 // data-table state then follows type == 0.
		 if ( ! mark ) //若是強反應，要重新計算
		 {
			 if ( UndoHelper.undoLevel == 1 && type != 1 )
			 {
				 UndoHelper.undoLevel = type;
				 Recalculator.recalcBookEntry( book );
				 DataTable.refreshTables( book );
				 UndoHelper.resetState ();
			 }
			 MultiCalculationSupport.setDataTableState ( book, type == 0 );
		 }
		 Vector<DoorsWorkbook> books = DoorsRegistry.getBooks ( ); //内部窗口
		 // The new type becomes the global level and registry attribute and is then pushed to
		 // every registered book.
		 UndoHelper.undoLevel = type;
		 DoorsRegistry.setAttribute( 0, 56, 1, type );//設置此屬性
	     int count = books.size ( );
	     for ( int i = 0; i < count; i++ )
	     {
		     SpreadsheetBook b = books.get ( i ).getDocumentInfo ( ); //内部book
		     if ( b != null )
			 {
		    	 b.setRecalcType( UndoHelper.undoLevel );
			 }
	     }
	 }
	 
	 /**
	  * 復制源工作表關聯的doors單元到目標工作表
	  *
	  */
	 private static void copyDoorsUnits( SpreadsheetBook sourceBook, Worksheet[] srcSheets,
               SpreadsheetBook targetBook, Worksheet[] targetSheets, int mode )
	 {
		 if ( srcSheets == null || targetSheets == null )
		 {
			 return;
		 }
		 // A move inside one book keeps its sheets and their doors units, so nothing is copied.
		 if ( mode == 2 && sourceBook == targetBook )
		 {
			 return;
		 }
		 DoorsWorkbook sourceDoors = sourceBook.getParent ();
	     DoorsWorkbook targetDoors = targetBook.getParent ( );	    
		 for( int i = srcSheets.length - 1; i >= 0; i-- )
		 {
			 if ( srcSheets[i] == null )
			 {
				 continue;
			 }
			 // A source sheet with an Integer unit at this key gets a freshly allocated target
			 // unit with copied contents, whose index is stored on the target sheet at the same
			 // position under the same key.
			 Object od = sourceBook.getDoorsUnit ( srcSheets[i].getID ( ), 201, 42 );
             if ( od instanceof Integer )
             {
            	 int dk = ( (Integer) od ).intValue ();
                 int nValue = DoorsUnitUtil.allocate ( targetDoors, 0 );
                 DoorsUnitUtil.copy ( DoorsUnitUtil.getUnit ( sourceDoors, dk, 0 ), DoorsUnitUtil.getUnit ( targetDoors, nValue, 0 ) );
                 targetBook.setDoorsUnit ( targetSheets[i].getID ( ), 201, 42, nValue );
             }
		 }
	 }
	 
	 /**
	  *  調用表格的代碼
	  *
	  */
	 private static int[] copyTableSheets2( SpreadsheetBook sourceBook, Worksheet[] ws,
               SpreadsheetBook targetBook, int toIndex, int mode, boolean mark, int sheetid )
	 {
		 // Follows doCopySheets' sequence without the progress dialog, background recalculation,
		 // doors units, function references or selection, and returns its own id pairs without
		 // setting before.
		 String undoStr = null;
		 if ( mark )
		 {
			 ClipboardHelper.clearCurrentItem ();
		 }
		 
		 PasteLinkFlags.setPrinting(true);
		 Object[] to = ( (WorkBook)targetBook ).copyTableSheets( toIndex, ws, sheetid, mark );
		 PasteLinkFlags.setPrinting(false);
		 
		 int[] sheets = (int[])to[1];
		 Worksheet[] source = resolveSheets ( sourceBook, sheets, true );
		 Worksheet[] target = resolveSheets ( targetBook, sheets, false );
		
		 refreshExternData (); //更新外部引用
		 RangeOps.updateChartRefsAcrossBooks( source, target, mode );
		 refreshShapes ( targetBook, true, target, targetBook.getActiveViewID () );

		 RefUpdater.updateSheetRefs ( sourceBook, source, targetBook, target, mode != 2 );
		 final int size = source.length;
		 int[] ks = new int[size];
		 for( int i = 0; i < size; i++ )
		 {
			 ks[i] = source[i].getID ();
		 }
		 Arrays.sort ( ks );
		 // Pairs are built exactly as in doCopySheets: sorted source ids, each followed by its
		 // target id.
		 int[] idPairs = new int[size << 1];
		 for( int i = 0; i < size; i++ )
		 {
			 int nSame = RangeOps.indexOfSheetId ( source, ks[i] );
			 if( nSame != -1 )
			 {
				 idPairs[i << 1] = ks[i]; //源
				 idPairs[(i << 1) + 1] = target[nSame].getID ();
			 }
		 }
		 
		 if ( mode == 1 ) //插入
		 {
		 	LinkUpdater.onSheetsInserted( sourceBook.getParent (), targetBook.getParent (), idPairs );
		 }
		 else if ( mode == 2 )//移動
		 {
			 //對源Book和目標Book 處理undo stack
			 UndoHelper.getCurrentUndoManager ().discardAllEditsInCertainBook ( sourceBook.getBookName () );
			 PasteLinkFlags.setInitialized(true);
			 ((WorkBook)sourceBook).delSheets ( ws );
			 PasteLinkFlags.setInitialized(false);
			 if ( sourceBook.getSheetCount () > 0 && sourceBook != targetBook )
			 {
			 	LinkUpdater.onSheetsMoved( sourceBook.getParent (), targetBook.getParent (), idPairs );
			 }
		 }
		 CopyHelper2.clearClipboard(); //清空
		 
		 if ( sourceBook != targetBook && mode == 2 )
		 {
			 UndoHelper.getCurrentUndoManager ().discardAllEditsInCertainBook ( targetBook.getBookName () );
		 }
		 else
		 {
	    	 targetBook.fireEvents ( 2097152L );
		 }
		 
		 // Clones and same-book transfers show nothing; only a transfer into another book with
		 // snap-to-grid on shows the message.
		 if ( mode == 0 ) //clone的不必出现judge snap to cell
		 {
		 }
		 else if ( sourceBook == targetBook )
		 {
			 String edit = AttrUtil.intToChars( sheetid ) + (char)toIndex + (char)mode;
		 }
		 else if ( SheetOptions.isSnapToGrid () ) 
		 {
			 undoStr = "q51107"; //please judge snap to cell
		 }
		 
		 if ( undoStr != null )
		 {
			 AwManager.showErrorKey( undoStr );
		 }
		 return idPairs;
	 }
}
