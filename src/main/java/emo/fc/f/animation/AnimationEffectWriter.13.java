package emo.fc.f.animation;

import com.android.java.awt.Color;
import app.convert.FileDataWriter;
import app.editor.ShapeObject;
import doc.model.api.Element2;
import emo.commonobj.CustomShowList;
import emo.commonobj.IntList;
import emo.commonobj.pg.CustomShow;
import emo.commonobj.pg.SlideLayout;
import emo.doors.DoorsSheet;
import emo.frame.shape.SlideShapeWriter;
import emo.pg.model.Presentation;
import emo.pg.model.slide.BasicSlide;
import emo.pg.model.slide.HandoutMaster;
import emo.pg.model.slide.NoteMaster;
import emo.pg.model.slide.Slide;
import emo.pg.model.slide.SlideAnimationHelper;
import emo.pg.ptext.PUtilities;
import emo.simpletext.model.ParagraphElement;
import emo.wp.control.TextObject;
import emo.wp.model.WPDocument;
import java.io.IOException;
import java.util.Vector;

/**
 * 把演示文稿写成老格式ppt的各个record。
 */
public class AnimationEffectWriter implements FileDataWriter {

	private boolean hasNotes;
	private int masterCount;
	private byte[] buffer;
	private Presentation presentation;
	private NoteMaster noteMaster;
	private HandoutMaster handoutMaster;
	private SlideWriter writer;
	private SlideWriter auxWriter;
	public IntList objectTable;
	public boolean enabled;
	public CustomShowList customShows;
	private SlideShapeWriter masterSettings;
	private DoorsSheet cellReader;
	public Vector effectList;
	public Vector layoutList;
	public Vector masterGroupList;
	public Vector actions;
	protected Vector records;
	public Vector bitmaps;
	private Vector<Object[] > entries;
	private int flags;
	public SlideTextWriter documentWriter;
	
	byte[] emptyBytes = {};
	
	private int meetingCounter = 1;
	
	public byte[] defaultHeader = { 0, 0, -128, 2, -1, -1, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0 };
	
	/**
	 * 写放映设置的RECORD：笔的颜色、放映范围和自定义放映的名字。
	 * @throws IOException
	 */
	private void writeShowSettings2() throws IOException {
		auxWriter.writeRecordHeader(0, 1, 1025, 80);

		int c = presentation.getPenColorIndex();
		if (c >= 0 && c <= 7) {
			byte[] penBuffer = { 0, 0, 0, (byte) c };
			auxWriter.writeBytes(penBuffer);
			
		} else {
			Color penColor = presentation.getPenColor();
			if (penColor != null) {
				auxWriter.writeByte(penColor.getRed());
				auxWriter.writeByte(penColor.getGreen());
				auxWriter.writeByte(penColor.getBlue());
			} else {
				auxWriter.writeByte(0);
				auxWriter.writeByte(0);
				auxWriter.writeByte(0);
			}
			auxWriter.writeByte(254); // FE：用rgb颜色
		}

		auxWriter.writeFlag(!presentation.isManualShow());
		
		// put slide numbers 
		int s = presentation.getShowStart();
		int e = presentation.getShowEnd();
		int t = presentation.getNumberFrom();
		int[] page = WriterUtils.computeRange(s, e, t);
		auxWriter.writeIntPair(page[0], page[1]);

		// load show name
		CustomShow[] array = customShows.getCustomShows();
		String showName = null;
		if (array != null) {
			int index = presentation.getCustomListIndex();
			if (index < array.length) {
				showName = array[index].getName();
			}
		}

		// 先填充，后重新定位写入值
		int start = auxWriter.getPosition();
		for (int i = 0; i < 64; i++) {
			auxWriter.writeByte(0);
		}
		if (showName != null) {
			auxWriter.writeOffsetValue(start);
			if (showName.length() > 32) {
				showName = showName.substring(0, 32);
			}
			auxWriter.writeString(showName);
			auxWriter.writeOffsetValue(start + 64);
		}
		
		writeShowSettings(); 
		
		auxWriter.writeShortAt(0);
	}

	private int mapSpeedCode(int i) {
		switch (i) {
		case 0:
			i = 1;
			break;
		case 3:
			i = 8;
			break;
		case 4:
			i = 0;
			break;
		case 5:
			i = 2;
			break;
		case 6:
			i = 10;
			break;
		case 7:
			i = 4;
			break;
		case 8:
			i = 5;
			break;
		case 9:
			i = 3;
			break;
		default:
			i = 7;
		}
		return i;
	}

	private void writeViewContents(SlideWriter pout) throws IOException {
		int pos = pout.getPosition();
		pout.writeRecordHeader(0, 15, 2000, 0);

		writeOutlineView(pout);
		writeMaster(0, pout);
		writeOutlineZoom(pout);
		writeNoteZoom(pout);
		if (noteMaster != null || handoutMaster != null) {
			writeMaster(1, pout);
		}
		writeSlideSorter(pout);

		pout.writeRecordHeader(1, 15, 1023, 20);
		pout.writeRecordHeader(0, 2, 1024, 12);
		byte[] pic = new emo.fc.ppt.ObjectDataReader().read(cellReader.getParent(), cellReader.getID(), "");
		if (pic != null) {
			pout.writeInt32(objectTable.size() + 1);
			pout.writeInt32(1);
			pout.writeInt32(2);

			int c = writer.getPosition();
			objectTable.add(c);
			writer.writeRecordHeader(1, 0, 4113, 0);
			writer.writeBytes(pic);

			writer.writeRecordLength(c);
		} else {
			pout.writeCompact(4);
			pout.writeCompact(4);
			pout.writeInt32(2);
		}

		writeDocumentInfo( pout );
		Vector<String> buffer = documentWriter.stringTable;
		if (buffer != null) {
			buffer.clear();
		}
		documentWriter.stringTable = null;

		pout.writeRecordLength(pos);
	}

	private void writeTransition(BasicSlide slide) throws IOException {
		int pos = writer.getPosition();
		int effect = slide.getTransitionSoundEffect();
		int s;
		if (effect > 1) { // 只有除 0 和 1 以外的才为声音
			s = getSoundId(effect);
		} else {
			s = 0;
		}
		int transition = slide.getTransitionType();
		// 切换类型映射为记录中的方向和效果类型
		int dir = 8;
		int type = 10;
		switch (transition) {
		case 0: dir = 2; type = 0; break;
		case 1: type = 2; dir = 1; break;
		case 2: type = 2; dir = 0; break;
		case 3: type = 11; dir = 1; break;
		case 4: type = 11; dir = 0; break;
		case 5: type = 3; dir = 0; break;
		case 6: type = 3; dir = 1; break;
		case 7: type = 21; dir = 0; break;
		case 8: type = 21; dir = 1; break;
		case 9: dir = 3; type = 4; break;
		case 10: dir = 0; type = 4; break;
		case 11: dir = 2; type = 4; break;
		case 12: dir = 1; type = 4; break;
		case 13: dir = 6; type = 4; break;
		case 14: dir = 4; type = dir; break;
		case 15: dir = 7; type = 4; break;
		case 16: dir = 5; type = 4; break;
		case 18: dir = 1; type = 0; break;
		case 19: dir = 0; type = 5; break;
		case 20: dir = 0; type = 23; break;
		case 21: dir = 0; type = 6; break;
		case 22: dir = 0; type = 22; break;
		case 23: dir = 3; type = 20; break;
		case 24: dir = 0; type = 20; break;
		case 25: dir = 2; type = 20; break;
		case 26: dir = 1; type = 20; break;
		case 27: dir = 0; type = 8; break;
		case 28: dir = 1; type = 8; break;
		case 29: dir = 0; type = 27; break;
		case 30: dir = 0; type = 17; break;
		case 31: dir = 0; type = 18; break;
		case 32:
		case 33: dir = 0; type = 13; break;
		case 34: dir = 3; type = 13; break;
		case 35: dir = 2; type = 13; break;
		case 36: dir = 6; type = 9; break;
		case 37: dir = 4; type = 9; break;
		case 38: dir = 7; type = 9; break;
		case 39: dir = 5; type = 9; break;
		case 40: dir = 3; type = 7; break;
		case 41: dir = 0; type = 7; break;
		case 42: dir = 2; type = 7; break;
		case 43: dir = 1; type = 7; break;
		case 44: dir = 6; type = 7; break;
		case 45: dir = 4; type = 7; break;
		case 46: dir = 7; type = dir; break;
		case 47: dir = 5; type = 7; break;
		case 48: dir = 0; type = 19; break;
		case 49: dir = 1;
		case 53: type = 26; break;
		case 50: dir = 2; type = 26; break;
		case 51: dir = 3; type = 26; break;
		case 52: dir = 4; type = 26; break;
		case 54: dir = 3; break;
		case 55: dir = 0; break;
		case 56: dir = 2; break;
		case 57: dir = 1; break;
		case 58: dir = 1; type = dir; break;
		default: dir = 0; type = dir; break;
		}
		int speed = slide.getTransitionSpeed();
		int flags = getTransitionFlags(slide);
		if (effect == 1) {
			flags |= 0x0100;
		}
		
		int time = slide.getTransitionTime();
		writer.writeGeometryRecord(time, s, dir, type, speed, flags);
		writer.writeRecordLength(pos);
	}

	/**
	 * 写各个主母版的列表记录。
	 * 
	 * @throws IOException
	 */
	private void writeSlideIdList() throws IOException {
		int pos = auxWriter.getPosition();
		auxWriter.writeRecordHeader(1, 15, 4080, 0);
		int len = masterCount;
		int order = 0;
		int flag = 0;
		for (int i = 0; i < len; i++) {
			BasicSlide slide = presentation.getMainMaster_2(i);  
			if (slide.getObjectCount() != 0) {
				flag = 4;
			}
			auxWriter.writeRecordRect(i + 2, flag, order,
					slide.getCol() + 0x80000000);
		}
		auxWriter.writeRecordLength(pos);
	}

	private void writeSlide(Slide slide, int id) throws IOException {
		int pos = writer.getPosition();
		writer.writeRecordHeader(0, 15, 1006, 0);

		int flags = slideFlags( slide );
		renderRange( slide, slide.getMasterID() + 0x80000000, id, flags );
		writeTransition(slide);

		if( !slide.isHeaderFollow() ) {
			writeSlideContent( slide );
		}
		masterSettings.writeSlide( slide, writer.getOutput() ); 
		writeColorScheme( slide );
		
		writeCommentList( slide.getID() ); 

		SlideAnimationHelper animationHelper = slide.getAnimationList();
		if ( animationHelper != null && ( animationHelper.getAnimationItem().getLength() > 0 || animationHelper.getSpringList() != null )) {
			writeAnimations2( slide );
		}
		
		if (slide.isMeeting()) {
			int p = writer.getPosition( );
			writer.writeRecordHeader( 3, 0, 0x0FBA, 0 );
			writer.writeBytes( new byte[]{} );
			writer.writeString( String.valueOf( meetingCounter++ ) );
			writer.writeRecordLength( p );

			writer.writeBytes( new byte[] {  } );
		}

		writer.writeRecordLength( pos );
	}
		
	private void loadShapeLists(int kind) throws IOException {
	    layoutList = new Vector();
	    masterGroupList = new Vector();
	    actions = new Vector();
		bitmaps = new Vector();
		effectList = new Vector();

		documentWriter.writeLevelStyle(writer, 0, layoutList, kind);
		if (layoutList.size() == 0) {
			layoutList = null;
		}
		documentWriter.writeLevelStyle(writer, 1, masterGroupList, kind);
		if (masterGroupList.size() == 0) {
			masterGroupList = null;
		}
		documentWriter.writeLevelStyle(writer, 2, actions, -1);
		if (actions.size() == 0) {
			actions = null;
		}
		documentWriter.writeLevelStyle(writer, 5, effectList, kind);
		if (effectList.size() == 0) {
			effectList = null;
		}
		documentWriter.writeLevelStyle(writer, 6, bitmaps, kind);
		if (bitmaps.size() == 0) {
			bitmaps = null;
		}
		documentWriter.writeLevelStyle(writer, 7, null, kind);
		documentWriter.writeLevelStyle(writer, 8, null, kind); 
	}

	private int slideFlags(Slide slide) {
		int flags = 0;
		if (!slide.isIgnore()) {
			flags |= 0x00000001;
		}
		if (slide.isSchemeFollowMaster()) {
			flags |= 0x00000002;
		}
		if (slide.isBackgroundFollowMaster()) {
			flags |= 0x00000004;
		}
		return flags;
	}

	/**
	 * 判断区域内（从第二列起）是否有属性16524的值为10001的单元格。
	 * 
	 * @param sheet
	 * @param startRow
	 * @param endRow
	 * @return
	 */
	private boolean hasTimingAttribute(DoorsSheet sheet, int startRow, int endRow) { 
		for (int row = startRow; row < endRow; row++) {
			int colcount = sheet.getRowDataLength( row );
			Object[] data = sheet.getSingleRowObjectForFC(row);
			if( data != null ) {
				for( int col = 1; col < colcount; col++ ) {
					short[] attrs = ((Element2) data[col]).getOtherAttr();
					if( attrs != null &&
						attrs.length > 0 &&
						documentWriter.attrManager.getAttribute( attrs, 16524 ) == 10001
						) {
						return true;
					}
				}
			}
		}
		return false;
	}

	private void writeShapeLists() throws IOException {
		int pos = writer.getPosition();
		writer.writeRecordHeader(0, 0, 5003, 0);
		Vector list = layoutList;
		if (list != null) {
			writeBuildList(0, 1, list);
		}
		list = masterGroupList;
		if (list != null) {
			writeBuildList(1, 5, list);
		}
		list = actions;
		if (list != null) {
			writeBuildList(2, 5, list);
		}
		list = effectList;
		if (list != null) {
			writeBuildList(5, 5, list);
		}
		list = bitmaps;
		if (list != null) {
			writeBuildList(6, 1, list);
		}
		list = masterGroupList;
		if (list != null) {
			writeBuildList(7, 5, list);
			writeBuildList(8, 5, masterGroupList);
		}
		writer.writeRecordLength(pos);
	}

	private void writeAnimations2(BasicSlide slide) throws IOException {
		int pos = writer.getPosition();
		writer.writeRecordHeader(0, 15, 5000, 0);
		
		int sp = writer.getPosition();
		writer.writeRecordHeader(0, 15, 5002, 0);
		writer.writeTextAtom(0, "");
		
		int tp = writer.getPosition();
		writer.writeRecordHeader(0, 15, 5003, 0);
		writeAnimations(slide);
		
		writer.writeRecordLength(tp);
		writer.writeRecordLength(sp);
		writer.writeRecordLength(pos);
	}

	/**
	 * 写5002记录，其中包含5003的各个列表。
	 */
	private void writeTagsSection() throws IOException {
		int pos = writer.getPosition();
		writer.writeRecordHeader(0, 15, 5002, 0);
		writer.writeTextAtom(0, "");
		writeShapeLists();
		writer.writeRecordLength(pos);
	}

	private void writeHeaderFooter(BasicSlide slide) throws IOException {
		// HeaderFooter
		int pos = writer.getPosition();
		int format = slide.getDateTimeAutoIndex();
		int language = slide.getHeaderLanuageFormat();
		format= WriterUtils.mapNumberFormatCode(format, language);
		
		int flags = 0;
		String dateText = null;
		String footerContent = null;

		if (slide.isShowDateTime()) {
			flags |= 0x01;
		}

		if (slide.isAutoUpdateDateTime()) {
			flags |= 0x02;
		} else {
			flags |= 0x04;
			dateText = slide.getDateTimeString();
		}

		if (slide.isShowFooter()) {
			flags |= 0x20;
			footerContent = slide.getFooterContent();
		}

		if (slide.isShowNumber()) {
			flags |= 0x08;
		}
		writer.writeSlideRef( flags, format );
		writer.writeRecordLength( pos );
		// 先写RECORD再写内容
		if( dateText != null && dateText.length() > 0 ) {
			writer.writeTextAtom( 0, dateText); // 日期
		}
		if( footerContent != null && footerContent.length() > 0 ) {
			writer.writeTextAtom( 2, footerContent ); // 页脚
		}
	}

	private void writeSlides(SlideWriter pout) throws IOException {
		int masterCount = this.masterCount;
		int pos = pout.getPosition();
		Slide[] slideList = presentation.getSlides();

		pout.writeRecordHeader(0, 15, 4080, 0);

		if (handoutMaster != null) {
			masterCount++;
		}
		if (noteMaster != null || hasNotes) {
			masterCount++;
		}

		records = new Vector();
		for (int i = 0; i < slideList.length; i++) {
			int masterId = slideList[i].getCol() + 0x100;
			pout.writeRecordHeader(0, 0, 1011, 20);
			pout.writeInt32(i + 2 + masterCount);
			ShapeObject object = slideList[i].getTitle();
			
			ParagraphElement pe = null;
			if(object!=null){
				pe = (ParagraphElement) cellReader.getCellObjectForFC(((TextObject) object.getDataByPointer()).getRange().getStartRow(), 0);
			}else{
				WPDocument outlineDoc = documentWriter.outlineDoc;
				pe = (ParagraphElement) outlineDoc.getParagraph(PUtilities.getCaretPositionBySlideIndex(i, outlineDoc));
			}
			if (pe != null && documentWriter.attrManager.isParaCollapse(pe)) {// 记录了是1
				pout.writeInt32( emo.fc.util.BitFlags.pack( 0, 1, true ) );
			} else {
				pout.writeInt32(0); // 记录了是0
			}

			SlideLayout layout = slideList[i].getSlideLayout();
			int placeholderCount = documentWriter.countTextHolders(layout);
			pout.writeInt32(placeholderCount);
			pout.writeInt32(masterId);
			pout.writeInt32(0);

			int count = 0;

			// title placeholder
			object = WriterUtils.findBodyPlaceholderInLayout(slideList[i], 0, true);
			if (object != null && WriterUtils.isPlaceholderVisibleAt(object, slideList[i], false)) {
				int idx = records.size();
				records.add(masterId);
				documentWriter.writeSlidePlaceholder( pout.getOutput(), slideList[i], object, 0, records, true );	

				if(!documentWriter.hasBullets)
					truncateRecords(idx);
				else{
					records.add(-2);
					documentWriter.hasBullets=false;
				}
				count++;
			} else if (object == null && layout.hasTitle()) {
				pout.writeRecordHeader(0, 0, 3999, 4);
				pout.writeSizedValue(0, 4);
				count++;
			}

			// text placeholder
			object = WriterUtils.findBodyPlaceholderInLayout(slideList[i], 1, true);
			if (object != null && WriterUtils.isPlaceholderVisibleAt(object, slideList[i], false)) {
				int idx = records.size();
				records.add(masterId);
				documentWriter.writeSlidePlaceholder( pout.getOutput(), slideList[i], object, 1, records, true );	

				if(!documentWriter.hasBullets)
					truncateRecords(idx);
				else{
					records.add(-2);
					documentWriter.hasBullets=false;
				}
				count++;
			} else if (object == null && layout.hasText()) {
				pout.writeRecordHeader(count, 0, 3999, 4);
				pout.writeSizedValue(count, 4);
				count++;
			}
			// second text placeholder
			object = WriterUtils.findBodyPlaceholderInLayout(slideList[i], 2, true);
			if (object != null && WriterUtils.isPlaceholderVisibleAt(object, slideList[i], true)) {
				int idx = records.size();
				records.add(masterId);
				documentWriter.writeSlidePlaceholder( pout.getOutput(), slideList[i], object, 2, records, true );	

				if(!documentWriter.hasBullets)
					truncateRecords(idx);
				else{
					records.add(-2);
					documentWriter.hasBullets=false;
				}
			} else if (object == null && layout.isTwoTextLayout()) {
				pout.writeRecordHeader(count, 0, 3999, 4);
				if (count == 2) {
					pout.writeSizedValue(7, 4);
				} else {
					pout.writeSizedValue(count, 4);
				}
			}
		}

		pout.writeRecordLength(pos);
	}

	private void writeSlideAnimations(BasicSlide slide, boolean transition,
			boolean animation) throws IOException {
		if (transition || animation) {
			int pos = writer.getPosition();
			writer.writeRecordHeader(0, 15, 5002, 0);
			writer.writeTextAtom(0, "");

			int tp = writer.getPosition();
			writer.writeRecordHeader(0, 15, 5003, 0);

			if (transition) {
				writer.writeRecordHeader(0, 0, 0x2EEA, 4);
				writer.writeInt32(1);
			}
			if (animation) {
				writeAnimations(slide);
			}

			writer.writeRecordLength(tp);
			writer.writeRecordLength(pos);
		}
	}

	private void writeMaster(int drawAtomCount, SlideWriter pout) throws IOException {
		int pos = pout.getPosition();
		pout.writeRecordHeader(drawAtomCount, 15, 1018, 0);
		writeGridSettings(pout);

		Presentation sp = presentation;
		if (drawAtomCount == 0) {
			writeViewProperties(sp.isSlideFit(), 0, pout);
		} else {
			writeViewProperties(sp.isHandoutFit(), 1, pout);
		}
		writeGuideLines( drawAtomCount, pout ); 

		pout.writeRecordLength(pos);
	}

	public void writeGridSettings(SlideWriter pout) throws IOException {
		pout.writeRecordHeader(0, 0, 1022, 3);
		pout.writeByte(presentation.isShowGrid()
				|| !presentation.isShowGuide() ? 1 : 0);
		pout.writeByte(presentation.isGridAlign() ? 1 : 0);
		pout.writeByte(presentation.isShapeAlign() ? 1 : 0);
	}

	/**
	 * 写幻灯片浏览视图的记录，缩放值为0时用66。
	 */
	public void writeSlideSorter(SlideWriter pout) throws IOException {
		int zoom = presentation.getSlideSortZoom();
		if (zoom == 0) zoom = 66;
		
		pout.writeRecordHeader( 1, 15, 1032, 60 );
		writeViewProps(zoom, emptyBytes, 0, 18, pout);
	}
}
