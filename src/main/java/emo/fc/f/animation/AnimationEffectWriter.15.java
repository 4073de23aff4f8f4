package emo.fc.f.animation;

import app.convert.FileDataWriter;
import app.convert.RandomAccessStream;
import app.editor.ShapeObject;
import app.table.model.Table;
import emo.fc.f.animation.FontCacheKey;
import emo.fc.f.animation.StreamCopier;
import emo.doors.BasicRange;
import emo.commonkit.BitFlags;
import emo.frame.shape.ShapeList;
import emo.frame.shape.SoundShapeWriter;
import emo.interfaces.ss.Worksheet;
import emo.interfacekit.table.TableUtils;
import emo.main.MainControl;
import emo.pg.model.slide.BasicSlide;
import emo.pg.model.slide.NoteMaster;
import emo.simpletext.model.ComposeElement;
import emo.table.model.FTModel;
import emo.wp.control.TextObject;
import java.io.IOException;
import java.util.Vector;

public class AnimationEffectWriter implements FileDataWriter{
	public Vector<String> commandStrings;
	private Vector objectList;
	private RandomAccessStream outputStream;
	private int counter = 0;
	private boolean exportFlag;
	private String label;
	private String caption;
	private NoteMaster noteMaster;
	private int flags ;
	private Vector<Object[]> entries;

	public SlideTextWriter documentWriter;
	private SlideWriter writer;
	private SlideWriter auxWriter;
	private SoundShapeWriter soundWriter;
	
	private FontCacheKey currentUser;
	private RandomAccessStream currentUserOut;
	
	// 将 [offset, end) 区段经临时文件处理后写回原流
	public void swapDocumentStream(RandomAccessStream in, int offset, int end){
		int length = end - offset;
		RandomAccessStream out;

		try{
			// Nothing happens without a current user or when the range is empty or reversed.
			if(currentUser == null) return;
			if(length <= 0) return;
			out = BitFlags.openFile(BitFlags.resolveFileName(".DocumentStream"), "rw", MainControl.isWeb);
			// Reads never exceed 4096 bytes, and `bytesToRead` only shrinks after this, so the
			// buffer is never overrun.
			int bytesToRead = length > 4096 ? 4096 : length;
			byte[] bt = new byte[bytesToRead];
			int outOffset ;
			in.skip(offset);
			out.skip(0);
			int ch;
			while((ch = in.readBytes(bt, 0, bytesToRead)) != -1){
				out.write(bt, 0, ch);
				// Bytes left are counted from the read mark against `end`, so the last read stops
				// exactly at `end`. For example, offset 100 and end 10000 read 4096, 4096 and then
				// 1708 bytes.
				outOffset = end - in.getMark();
				if(outOffset <= 0) break;
				bytesToRead = outOffset > 4096 ? 4096 : outOffset;
			}
			out.skip(0);
			copyDocumentStream(out, currentUserOut);
			// Rewinding to `offset` makes the processed bytes overwrite the original range in
			// place, and at most `length` bytes are written back.
			in.skip(offset);
			out.skip(0);
			bytesToRead = length > 4096 ? 4096 : length;
			while((ch = out.readBytes(bt, 0, bytesToRead)) != -1){
				in.write(bt, 0, ch);
				// The temp file starts at position 0, so its mark is compared with `length` rather
				// than `end`.
				outOffset = length - out.getMark();
				if(outOffset <= 0) break;
				bytesToRead = outOffset > 4096 ? 4096 : outOffset;
			}
			out.close();
		}catch(Exception e){}
	}
	
	public void transferPictures(RandomAccessStream in, int offset, int end){
		int length = end - offset;
		try{
			if(currentUser == null) return;
			if(length <= 0) return;
			RandomAccessStream out = BitFlags.openFile(BitFlags.resolveFileName(".Pictures"), "rw", MainControl.isWeb);
			int bytesToRead = length > 4096 ? 4096 : length;
			byte[] bt = new byte[bytesToRead];
			int outOffset ;
			in.skip(offset);
			out.skip(0);
			int ch;
			while((ch = in.readBytes(bt, 0, bytesToRead)) != -1){
				out.write(bt, 0, ch);
				outOffset = end - in.getMark();
				if(outOffset <= 0) break;
				bytesToRead = outOffset > 4096 ? 4096 : outOffset;
			}
			out.skip(0);
			
			final StreamCopier fileCopier = new StreamCopier(currentUser);
			RandomAccessStream outCurrentUser = BitFlags.openFile(BitFlags.resolveFileName(".Pictures"), "rw", MainControl.isWeb);
			// The range is rewritten only when the copy succeeds; otherwise the input stream is
			// left untouched.
			if(fileCopier.copy(out, outCurrentUser)){
				in.skip(offset);
				outCurrentUser.skip(0);
				bytesToRead = length > 4096 ? 4096 : length;
				while((ch = outCurrentUser.readBytes(bt, 0, bytesToRead)) != -1){
					in.write(bt, 0, ch);
					outOffset = length - outCurrentUser.getMark();
					if(outOffset <= 0) break;
					bytesToRead = outOffset > 4096 ? 4096 : outOffset;
				}
				outCurrentUser.close();
				outputStream.close();
			}
		}catch(Exception e){}
	}
	
	public int nextSerial(){
		// This uses pre-increment, so the first serial returned is 1.
		return ++counter;
	}
	
	private ShapeList shape ;
	public ShapeList getShapes(){
		if(shape == null){
			shape = new ShapeList();
		}
		return shape;
	}
	
	public int count ;
	public boolean enabled;
	
	public Vector bitmaps ;
	public Vector effectList;
	public Vector layoutList;
	public Vector actions; 
	
	public Vector<Object[]> getEntries(){
		if(entries == null){
			entries = new Vector<Object[]>();
		}
		return entries;
	}
	public RandomAccessStream getPictureFile() throws IOException{
		if(outputStream == null){
			// The file is opened once and the same stream is returned on later calls.
			outputStream = BitFlags.openFile(BitFlags.resolveFileName("pptPictures.txt"), "rw", MainControl.isWeb);
		}
		return outputStream;
	}
	
	public SoundShapeWriter getLayout(){
		if(soundWriter == null){
			soundWriter = new SoundShapeWriter(this);
		}
		return soundWriter;
	}

	/**
	 * 检查文本对象所在的段落范围。
	 * @param ctrl  控件对象。
	 */
	public boolean overlapsText(ShapeObject ctrl){
		// Content type 7 must be checked before the data is cast to TextObject below.
		if(ctrl == null || ctrl.getDataByPointer() == null || ctrl.getDataByPointer().getContentType() != 7){
			return false;
		}
		// Unless exporting, a placeholder shape of any type other than -1 or 0 is never checked.
		if(!exportFlag && ctrl.getPlaceHolderType() != -1 && ctrl.getPlaceHolderType() != 0){
			return false;
		}
		ComposeElement es = ((TextObject)ctrl.getDataByPointer()).getRange();
		return hasTimingAttribute(es.getSheet(), es.getStartParaRow(null), es.getEndParaRow(null));
	}
	
	/**
	 * 检查自由表格中各单元格区域所占的行。
	 * @param ctrl  表格对象。
	 */
	public boolean overlapsTable(ShapeObject ctrl){
		if(ctrl == null || ctrl.getObjectType() != 7 || !ctrl.isPGFreeTable()){
			return false;
		}
		Table module = documentWriter.tableOf((TextObject) ctrl.getDataByPointer());					
		if(module == null || !(module instanceof FTModel)){
			return false;
		}
		FTModel mod = (FTModel) module;
		
		Worksheet nws = ctrl.getCellObjectSheet().getParent().getBook().getSheet(mod.getSheetID());
		if(nws == null || nws.getAuxSheet() == null){
			return false;
		}
		if(nws.getMergeVector() != null){
			nws.getMergeVector();
		}
		
		int rc = mod.getRowCount();
		int cc = mod.getColCount() - 1;
		
		for(int i = 0; i < rc; i++){
			for(int c = 0; c < cc; c++){
				Object ce;
				ce = TableUtils.getCellElement(nws, i, c);// 获得单元格对象

				if(ce == null || !(ce instanceof BasicRange)){
					continue;
				}
				
				BasicRange ctl = (BasicRange) ce;
				int row = ctl.getStartRow(); 
				// The end row is passed as one past the range's last row.
				int endRow = ctl.getEndRow() + 1;
				// This returns on the first merged cell whose rows carry a timing attribute.
				if(hasTimingAttribute(nws.getAuxSheet(), row, endRow)){
					return true;
				}
			}
		}
		return false;
	}

	public void renderRange(BasicSlide slide, int pid, int sid, int mark) throws IOException{
		writer.writeSlideAtom(slide, pid, sid, mark);
	}
	
}
