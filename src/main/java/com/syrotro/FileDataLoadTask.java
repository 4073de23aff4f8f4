/*
 * Lists document files recorded in the external MediaStore on a background thread and reports the
 * paths to a listener. A caller attaches the listener with setOnFileDataLoadListener before
 * execute. onPreExecute then signals onStartLoad and captures the ContentResolver. doInBackground
 * runs either a type-filtered listing (getAllFile) or a name search (getTextSearchFile) and passes
 * the resulting Vector to onShowLoadData. onPostExecute or onCancelled then signals onFinishLoad.
 * The static refreshMediaScanner overloads request media scans for one path or several.
 */
package com.syrotro;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.media.MediaScannerConnection;
import android.os.AsyncTask;
import android.provider.MediaStore;

import java.io.File;
import java.util.Vector;

/**
 * 文件加载线程
 *
 */
public class FileDataLoadTask extends AsyncTask<Void, Void, Void> {
	
	
	/**
	 * The type constants are compared with ==, never tested as bits, so searchType must be exactly
	 * one of them. A combined value such as GETFILE_WP|GETFILE_SS, or GETFILE_TXT, matches no
	 * branch in getAllFile and yields an empty list.
	 */
	public static final int GETFILE_ALL=0x7f;
	public static final int GETFILE_WP =0x01;
	
	public static final int GETFILE_SS =0x02;
	
	public static final int GETFILE_PG =0x04;
	
	public static final int GETFILE_PDF =0x08;
	
	public static final int GETFILE_TXT =0x10;
	
	int searchType=0x00;
	
	/**
	 * true selects getTextSearchFile and false selects getAllFile in doInBackground.
	 */
	boolean isTextSearch =false;
	
	/**
	 * Becomes the bound LIKE argument of the text search query.
	 */
	String search_text ="";
	
	
	/**
	 * Assigned in onPreExecute, so both query methods rely on that having run before
	 * doInBackground.
	 */
	private ContentResolver contentResolver;
	private Context context;
	private OnFileDataLoadListener onFileDataLoadListener;
	
	/**
	 * Queries the MediaStore by extension, newest first, then keeps only paths that match the
	 * selected type's suffixes and exist as non-empty regular files.
	 */
	private Vector<String> getAllFile(){
		String dir = FileManagerUtility.getDefaultPath(context);
		// The scan runs asynchronously and is not waited on, so files it adds may not appear in
		// the query below.
		refreshMediaScanner(context, FileManagerUtility.getDefaultPath(context));
		
		Vector<String> files = new Vector<String>();
		
		String[] Columns = { MediaStore.Files.FileColumns.DATA };
		String selectString = "";		
		
		
		// The loop body runs exactly once.
		for(int i=0;i<1;i++){
			if(searchType == GETFILE_ALL){
				// LIKE '%.doc%' is broad: it also matches .docx and any path containing ".doc",
				// such as /a.doc.bak/x.txt. The suffix checks further down narrow the results.
				selectString = MediaStore.Files.FileColumns.DATA
						+ " LIKE '%.doc%' or "
						+ MediaStore.Files.FileColumns.DATA
						+ " LIKE '%.ppt%' or "
						+ MediaStore.Files.FileColumns.DATA
						+ " LIKE '%.xls%' or "
						+ MediaStore.Files.FileColumns.DATA
						+ " LIKE '%.pdf%'";
							 
			}else if(searchType == GETFILE_WP ){
				selectString = MediaStore.Files.FileColumns.DATA
						+ " LIKE '%.doc%'";
			}else if(searchType == GETFILE_PG ){
				selectString = MediaStore.Files.FileColumns.DATA
						+ " LIKE '%.ppt%'";
			}else if(searchType == GETFILE_SS ){ 
				selectString = MediaStore.Files.FileColumns.DATA
						+ " LIKE '%.xls%'";
			}else if(searchType == GETFILE_PDF ){ 
				selectString = MediaStore.Files.FileColumns.DATA
						+ " LIKE '%.pdf%'";
			}
			
			// Rows come back sorted by modification time, newest first, and that order is kept in
			// the returned Vector.
			Cursor cursor = contentResolver.query(MediaStore.Files
					.getContentUri("external"), Columns,
					selectString, null,
					MediaStore.Files.FileColumns.DATE_MODIFIED + " desc");
			while (cursor.moveToNext()) {
				String path = cursor.getString(cursor
						.getColumnIndex(MediaStore.Files.FileColumns.DATA));
	
				String _itemname = path.toLowerCase();			
				File file = new File(path);
				
				// Suffixes are tested on the lowercased path, so "/sdcard/Report.DOCX" passes
				// under GETFILE_WP. The file must also exist, not be a directory and have non-zero
				// length.
				if (searchType == GETFILE_WP  ) { 
					if ((_itemname.endsWith(".doc") || _itemname.endsWith(".docx"))
							&& file.exists() && !file.isDirectory()
							&& file.length() > 0) {
						files.add(path);
					} 
				}else if(searchType == GETFILE_PG  ) { 
					if ((_itemname.endsWith(".ppt") || _itemname.endsWith(".pptx"))
							&& file.exists() && !file.isDirectory()
							&& file.length() > 0) {
						files.add(path);
					} 
				}
				else if(searchType == GETFILE_SS  ) { 
					if ((_itemname.endsWith(".xls") || _itemname.endsWith(".xlsx"))
							&& file.exists() && !file.isDirectory()
							&& file.length() > 0) {
						files.add(path);
					} 
				}
				else if(searchType == GETFILE_PDF ) { 
					if (_itemname.endsWith(".pdf")
							&& file.exists() && !file.isDirectory()
							&& file.length() > 0) {
						files.add(path);
					} 
				}
				else if(searchType ==GETFILE_ALL){
					if ((_itemname.endsWith(".doc") || _itemname.endsWith(".docx") ||
						_itemname.endsWith(".xls") || _itemname.endsWith(".xlsx")
						|| _itemname.endsWith(".ppt") || _itemname.endsWith(".pptx")
						|| _itemname.endsWith(".pdf")
						)
						&& file.exists() && !file.isDirectory()
						&& file.length() > 0) {
					files.add(path);
				} 
				}
			}

			cursor.close(); 
		}
		return files;
		
	}
	
	/**
	 * Searches indexed document files whose path contains search_text and whose file name contains
	 * filter, newest first.
	 */
	private Vector<String> getTextSearchFile(String filter){
		String dir = FileManagerUtility.getDefaultPath(context);
		
		// Requests the same asynchronous scan as getAllFile without waiting for it.
		MediaScannerConnection.scanFile(context,
				new String[] { dir 
						
						}, null, null);
		
		Vector<String> files = new Vector<String>();
		String[] Columns = { MediaStore.Files.FileColumns.DATA
							, MediaStore.Files.FileColumns.TITLE
							, MediaStore.Files.FileColumns.MIME_TYPE, MediaStore.Files.FileColumns.SIZE
							, MediaStore.Files.FileColumns.DATE_MODIFIED  };
		
		// The first group limits rows to paths containing one of the listed document or text
		// extensions.
		String selectString = "(" + MediaStore.Files.FileColumns.DATA + " LIKE '%.doc%' or "
				 
				+ MediaStore.Files.FileColumns.DATA
				+ " LIKE '%.ppt%' or "//演示文档
				
				+ MediaStore.Files.FileColumns.DATA
				+ " LIKE '%.xls%' or "//表格文档
				
				+ MediaStore.Files.FileColumns.DATA
				+ " LIKE '%.dot%' or "//模板文档
				
				+ MediaStore.Files.FileColumns.DATA
				+ " LIKE '%.xlt%' or " 
				
				+ MediaStore.Files.FileColumns.DATA
				+ " LIKE '%.pot%' or " 
				
				+ MediaStore.Files.FileColumns.DATA
				+ " LIKE '%.wps%' or "  //wps文档
				
				+ MediaStore.Files.FileColumns.DATA
				+ " LIKE '%.wpt%' or "  //wps模板文档
				
				+ MediaStore.Files.FileColumns.DATA
				+ " LIKE '%.et%' or "  //et表格文档
				
				+ MediaStore.Files.FileColumns.DATA
				+ " LIKE '%.dps%' or "
				
				+ MediaStore.Files.FileColumns.DATA
				+ " LIKE '%.dpt%' or "  + MediaStore.Files.FileColumns.DATA
				+ " LIKE '%.txt%' or " + MediaStore.Files.FileColumns.DATA + " LIKE '%.pdf%'"
				+")";
				
				// 搜索文字作为参数传入，不拼接进查询语句
				selectString += (" and (" + MediaStore.Files.FileColumns.DATA + " LIKE ?)");
				// The search text is bound as an argument wrapped in %, so it matches anywhere in
				// the full path, folder names included; SQLite LIKE ignores ASCII case.
				String[] selectArgs = { "%" + search_text + "%" };
			
			Cursor cursor = contentResolver.query(MediaStore.Files
					.getContentUri("external"), Columns, selectString, selectArgs,
					MediaStore.Files.FileColumns.DATE_MODIFIED + " desc");
			// The finally block closes the cursor even if reading a row throws.
			try {
			while (cursor.moveToNext()) { 
				String path = cursor.getString(cursor
						.getColumnIndex(MediaStore.Files.FileColumns.DATA));
				cursor.getString(cursor
						.getColumnIndex(MediaStore.Files.FileColumns.TITLE));
				String _size = cursor.getString(cursor
						.getColumnIndex(MediaStore.Files.FileColumns.SIZE));
				String lastModified = cursor.getString(cursor
						.getColumnIndex(MediaStore.Files.FileColumns.DATE_MODIFIED)); 

				String _itemname = path.toLowerCase();		
				 
				// Only paths whose lowercased form ends with one of these suffixes go on to the
				// file checks.
				if(_itemname.endsWith(".doc") || _itemname.endsWith(".docx") 
						||_itemname.endsWith(".xls") || _itemname.endsWith(".xlsx") 
						||_itemname.endsWith(".ppt") || _itemname.endsWith(".pptx")
						
						||_itemname.endsWith(".dot") || _itemname.endsWith(".dotx")
						
						|| _itemname.endsWith(".xlt") || _itemname.endsWith(".xltx")						
						|| _itemname.endsWith(".pot") || _itemname.endsWith(".potx")
						
						|| _itemname.endsWith(".wps") || _itemname.endsWith(".wpt")
						|| _itemname.endsWith(".et") || _itemname.endsWith(".ett")
						|| _itemname.endsWith(".txt") 
						|| _itemname.endsWith(".pdf")
						
				)
				{
					File file = new File(path); 
					
					// Size is taken from the MediaStore SIZE column, not from File.length; a null
					// or zero size rejects the row.
					if( file.exists() && !file.isDirectory()
							&& _size != null && new Long(_size) > 0 
							)
					{
						
						String fileName = file.getName().toLowerCase();
						String _search = ( filter.toLowerCase() ).trim();
						// The file name is narrowed again. Searching "report":
						// "/sdcard/report/a.pdf" passes the SQL test but its name "a.pdf" does not
						// contain "report", so it is dropped, while "/sdcard/Q1_Report.pdf" is
						// kept.
						if(fileName.contains(_search)){
							files.add(path);
						}
					}
				}
			}
			

			} finally {
				cursor.close();
			}
		 
		
		return files;
		

	}

	/**
	 * Stores the inputs only; the listener is set separately and has to be in place before execute
	 * for any callback to fire.
	 */
	public FileDataLoadTask(Context context,int searchType, boolean isTextSearch,String search_text) {
		this.context = context;
		
		this.searchType=searchType;
		this.isTextSearch = isTextSearch;
		this.search_text = search_text;
		
	}

	/**
	 * 刷新某个文件或文件夹
	 * 
	 * @param context
	 * @param path
	 */
	public static void refreshMediaScanner(Context context, String path) {
		MediaScannerConnection.scanFile(context, new String[] { path }, 
				null, 
				null);
	}

	/**
	 * 刷新某个文件或文件夹
	 * 
	 * @param context
	 * @param path
	 * @param completedListener
	 */
	public static void refreshMediaScanner(Context context, String path,
			MediaScannerConnection.OnScanCompletedListener completedListener) {
		MediaScannerConnection.scanFile(context, new String[] { path },
				null, 
				completedListener);
	}

	/**
	 * 同时刷新多个文件，依次进行更新
	 * 
	 * @param context
	 * @param paths
	 */
	public static void refreshMediaScanner(Context context, String[] paths) {
		// Sends one scan request per path through the single-path overload.
		int length = paths.length;
		for (int i = 0; i < length; i++)
			refreshMediaScanner(context, paths[i]);
	}

	/**
	 * Runs on the worker thread. With no listener, no query runs at all. onShowLoadData is called
	 * here, off the main thread, so the listener must post any view work itself.
	 */
	@Override
	protected Void doInBackground(Void... params) { // 文件加载的后台线程处理过程
		if (onFileDataLoadListener != null)
			onFileDataLoadListener.onShowLoadData(isTextSearch ? 
						getTextSearchFile(search_text) :  getAllFile());
		return null;
	}

	public OnFileDataLoadListener getOnFileDataLoadListener() {
		return onFileDataLoadListener;
	}

	/**
	 * AsyncTask calls either this or onPostExecute, so the listener gets onFinishLoad once either
	 * way.
	 */
	@Override
	protected void onCancelled() {
		super.onCancelled();
		if (onFileDataLoadListener != null)
			onFileDataLoadListener.onFinishLoad();
	}

	@Override
	protected void onPostExecute(Void result) {
		super.onPostExecute(result);
		if (onFileDataLoadListener != null)
			onFileDataLoadListener.onFinishLoad();
	}

	/**
	 * Runs on the main thread before doInBackground; the resolver captured here is what both query
	 * methods use.
	 */
	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		if (onFileDataLoadListener != null)
			onFileDataLoadListener.onStartLoad();
		contentResolver = context.getContentResolver();
		
	}

	public void setOnFileDataLoadListener(
			OnFileDataLoadListener onFileDataLoadListener) {
		this.onFileDataLoadListener = onFileDataLoadListener;
	}

	/**
	 * onStartLoad and onFinishLoad arrive on the main thread, while onShowLoadData arrives on the
	 * worker thread.
	 */
	public interface OnFileDataLoadListener {
		public void onStartLoad();

		public void onShowLoadData(Vector<String> data);

		public void onFinishLoad();
	}
}
