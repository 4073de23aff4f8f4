/*
 * Reads the records that follow a shape in a binary slide stream and applies them to that shape.
 * readAnimationBlock walks the record headers and dispatches on each record type: a media
 * reference, placeholder data, a hide flag, color changes, animation, click or hover actions, and
 * bullets. It stores the current shape in a field, and setAnimationEffects, applyPlaceholderType
 * and setShapeAction read that field, so these helpers are only meaningful during a
 * readAnimationBlock call. Results go into the ShapeObject, the caller's styles array and the
 * shared maps on the builder context, where animations are keyed by play order. setReader swaps
 * the stream and clears the per-stream state.
 */
package emo.frame.shape;

import com.android.java.awt.Color;

import emo.commonkit.media.Media;
import emo.commonkit.media.PGCDTrack;
import emo.commonkit.media.PGMedia;
import emo.commonobj.Picture;
import emo.commonobj.pg.ActionInfo;
import emo.doors.DoorsSheet;
import emo.doors.IntObjectMap;
import emo.fc.f.animation.FcDocumentBuilder;
import emo.fc.ppt.animation.ShapeKindCheck;
import emo.commonkit.BitFlags;
import emo.pg.model.shape.AnimationInfo;
import emo.pg.model.slide.BasicSlide;
import app.convert.RandomAccessStream;
import app.editor.ShapeEditor;
import app.editor.ShapeObject;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

public class ShapeAnimationLoader{

	/**
	 * Shape whose records are being read; assigned at the start of readAnimationBlock and may be
	 * null, which most helpers check.
	 */
	private ShapeObject shape;
	private RandomAccessStream reader;  
	/**
	 * Instance field of the last 4082 container header; the following 4083 atom treats 0 as a
	 * click action and anything else as a move action.
	 */
	private int actionIndex;
	/**
	 * Layout byte from the last 3011 record; -1 until one is read and again after reset.
	 */
	protected int layoutType = -1;


	protected ShapeAnimationLoader(RandomAccessStream stream){
		setReader(stream);
	}

	// 将效果编号和方向编号转换为动画效果和样式
	private void setAnimationEffects(AnimationInfo ai, int effectID, int directionID){
		// Only case 2 with directionID 0 keeps the initial directionType of 1; every other branch
		// overwrites both values.
		int effectType = 3;
		int directionType = 1;
		switch(effectID){
		case 0:
			effectType = 2;
			directionType = 0;
			break;
		case 1:
			effectType = 16;
			directionType = 0;
			break;
		case 2:
			effectType = 0;
			if (directionID != 0)
				directionType = 0;
			break;
		case 3:
			effectType = 10;
			directionType = directionID;
			break;
		case 8:
			effectType = 15;
			directionType = directionID;
			break;
		case 9:
			switch(directionID){
			case 4:
				directionType = 1;
				break;
			case 5:
				directionType = 3;
				break;
			case 6:
				directionType = 0;
				break;
			default:
				// Any direction other than 4, 5 and 6 falls here.
				directionType = 2;
				break;
			}
			effectType = 6;
			break;
		case 10:
			switch(directionID){
			case 0:
				directionType = 2;
				break;
			case 1:
				directionType = 0;
				break;
			case 2:
				directionType = 1;
				break;
			default:
				directionType = 3;
				break;
			}
			effectType = 1;
			break;
		case 11:
			if(directionID == 0)
				directionType = 1;
			else
				directionType = 0;
			effectType = 4;
			break;
		case 12:
			// Effect 12 packs several families into directionID ranges (0–7, 8–11, 12–15, 16–21,
			// 22–26, then 27 and 28). For example, directionID 10 gives effectType 11 with
			// directionType 2, and any ID outside these ranges gives effectType 0.
			if(directionID >= 0 && directionID <= 7){
				effectType = 3;
				switch(directionID){
				case 0:
					directionType = 1;
					break;
				case 1:
					directionType = 3;
					break;
				case 2:
					directionType = 2;
					break;
				case 3:
					directionType = 0;
					break;
				case 4:
					directionType = 6;
					break;
				case 5:
					directionType = 7;
					break;
				case 6:
					directionType = 4;
					break;
				default:
					directionType = 5;
					break;
				}
			}else if(directionID >= 8 && directionID <= 11){
				effectType = 11;
				switch(directionID){
				case 8:
					directionType = 1;
					break;
				case 9:
					directionType = 0;
					break;
				case 10:
					directionType = 2;
					break;
				default:
					directionType = 3;
					break;
				}
			}else if(directionID >= 12 && directionID <= 15){
				effectType = 5;
				switch(directionID){
				case 12:
					directionType = 1;
					break;
				case 13:
					directionType = 3;
					break;
				case 14:
					directionType = 2;
					break;
				default:
					directionType = 0;
					break;
				}
			}else if(directionID >= 16 && directionID <= 21){
				effectType = 29; 
				switch(directionID){
				case 16:
					directionType = 0;
					break;
				case 17:
					directionType = 2;
					break;
				case 18:
					directionType = 3;
					break;
				case 19:
					directionType = 5;
					break;
				case 20:
					directionType = 1;
					break;
				default:
					directionType = 4;
					break;
				}
			}else if(directionID >= 22 && directionID <= 26){
				effectType = 27; 
				switch(directionID){
				case 22:
					directionType = 0;
					break;
				case 23:
					directionType = 2;
					break;
				case 24:
					directionType = 4;
					break;
				case 25:
					directionType = 3;
					break;
				default:
					directionType = 1;
					break;
				}
			}else if(directionID == 27){
				effectType = 49;
				// readMovieAnimation sets speed 4 before calling this method, so this line
				// overrides it to 0 for this one effect.
				ai.setSpeed(0);
				directionType = 0;
			}else if(directionID == 28){
				effectType = 44;
				directionType = 0;
			}else{
				effectType = 0;
				directionType = 0;
			}
			break;
		case 13:
			effectType = 9;
			directionType = 0;
			break;
		case 14:
			effectType = 12;
			directionType = 0;
			break;
		case 5:
			effectType = 17; 
			directionType = 0;
			break;
		default:
			effectType = 3;
			directionType = 0;
			break;
		}		
		// For object types 5 and 6 the mapped effect is discarded and a fixed effect with complex
		// text style -1 is set instead.
		if(shape!=null && (shape.getObjectType()==5 || shape.getObjectType()==6)){
			ai.setComplexTextStyle(-1);
			ai.setEffectInfo(4, 0);
		}else{
			ai.setEffectInfo(0, effectType);
			ai.setEffectStyle(directionType);
		}
	}

	/**
	 * 根据占位符记录设置图形的占位符类型
	 */
	private void applyPlaceholderType(int[] styles, int layout, int posIndex, ArrayList list, ShapeProperties dh, BasicSlide slide) {
		// 如果媒体文件不存在，则改为普通图形
		if(styles[1]==75) {
			Object obj = null;
			// mediaListIndex is 1-based, so 0 or an index past the end of list leaves obj null and
			// mediaName at its default.
			if(dh.mediaListIndex>0 && list!=null && 
					list.size()>=dh.mediaListIndex) {
				obj = list.get(dh.mediaListIndex-1);
			}

			String mediaName = "null_text";
			if(obj instanceof String) {
				mediaName = (String)obj;
			}else if(obj instanceof Object[]){
				Object[] objs = (Object[])obj;
				// An Object[] entry carries the media name in its first slot.
				mediaName = (String)objs[0];
			}
			File file = new File(mediaName);
			// A media shape is downgraded only if there is no file, no copy of its bytes held in
			// memory (PictureDataCache) and no embedded data, and the layout is 13–18. styles is
			// changed in place, so the caller also sees the plain shape type.
			if(!file.exists() && PictureDataCache.data.get(mediaName)==null 
					&& dh.mediaData==null && layout>=13 && layout<=18) {
				styles[0] = 1;
				styles[1] = 1;
				shape.setObjectType(styles[0]);
				shape.setShapeType(styles[1]);
				shape.getCellObjectSheet().delCellObject(48, shape.getDataPointer());
			}
		}
		// For formatVersion above 6 with a nonzero layout, only formatType 3 with layout 21 goes
		// on; every other combination returns without setting a placeholder.
		if(dh.formatVersion>6 && layout>0){
			if(dh.formatType!=3 || layout!=21) {
				return ;
			}	
			layout = 21;
		}
		// Shape type 75, shape type 201 and object type 2 get no placeholder. The exception is
		// type 75 with layout 22, which is let through.
		if ((styles[1]==75 || styles[1]==201 ||
				styles[0]==2) && !(styles[1]==75 && layout==22)) {
			return ;
		}
		// Layouts not listed keep their own number as the placeholder type. For example, layout 6
		// becomes 5 while layout 1 stays 1.
		int phType = layout;
		switch (layout) {
		case 4: 
			phType = 10;
			break;
		case 5:
			phType = 4;
			break;
		case 6:
			phType = 5;
			break;
		case 7:
			phType = 6;
			break;
		case 8:
			phType = 7;
			break;
		case 9:
			phType = 8;
			break;
		case 10:
			phType = 9;
			break;
		case 11:
			// Layout 11 maps differently on slides of model type 3.
			if(slide.getModelType()==3) {
				phType = 4;
			}else {
				phType = 11;
			}
			break;
		case 23:
			phType = 0;
			break;
		default:
			break;
		}
		// Group shapes get no layout position or placeholder type.
		if(shape!=null && !shape.isGroup()){
			shape.setLayoutPosition(posIndex);
			shape.setPlaceHolderType(phType);
		}
	}
	
	private void readChangeColors(RandomAccessStream stream, BasicSlide slide, ShapeObject shape) throws IOException {
		//tips: ms color ----> rgb color
		int mark = stream.getMark();
		stream.seekRelative(2);
		int colorsNum = stream.readVarInt();
		int gradesNum = stream.readVarInt();
		stream.seekRelative(6);
		// Color and grade entries are read as one run of fixed-size entries.
		int num = colorsNum+gradesNum;
		ArrayList list=new ArrayList();
		for(int i = 0; i<num; i++) {
			int blockOffset = stream.getMark();
			int flag = stream.readVarInt();
			
			Color fromColor = null;
			// Each channel is read as two big-endian bytes, and only the low byte is used later.
			// For example, bytes 0x01 and 0x80 give 0x0180, which masks to 0x80, or 128.
			int red = (stream.readUByte()<<8)|stream.readUByte();
			int green = (stream.readUByte()<<8)|stream.readUByte();
			int blue = (stream.readUByte()<<8)|stream.readUByte();
			byte paletteIndex = (byte)stream.readUByte();
			// The cast to byte makes values from 128 to 255 negative, so only indexes 0 to 7 take
			// the slide scheme color.
			if(paletteIndex>=0 && paletteIndex <=7){
				fromColor = FcShapeLayout.getSlideColor(slide, paletteIndex);
			}
			stream.seekRelative(3);
			int endRed = (stream.readUByte()<<8)|stream.readUByte();
			int endGreen = (stream.readUByte()<<8)|stream.readUByte();
			int endBlue = (stream.readUByte()<<8)|stream.readUByte();
			blockOffset += 44;
			stream.skip(blockOffset);
			// Only entries with flag 1 are kept, and each one adds two colors in order: the end
			// color, then the start color. The list therefore holds to/from pairs.
			if(flag == 1){
				list.add(new Color( (endRed & 0xff),
						(endGreen & 0xff), (endBlue & 0xff)));
				red &= 0xff;
				green &= 0xff;
				blue &= 0xff;
				if(fromColor==null) {
					fromColor=new Color(red, green, blue);
				}
				list.add(fromColor);
			}
		}
		if(list.size()>0){
			ShapeEditor edit = shape.getDataByPointer();
			// The colors are applied only when the shape's data object is a Picture.
			if(edit instanceof Picture) {
				((Picture)edit).setChangeColor((Color[])list.toArray(new Color[list.size()]));
			}
		}
		stream.skip(mark);
	}

	/**
	 * 读取对象的动画信息块
	 */
	private void readMovieAnimation(int length, int shapeID, BasicSlide slide, FcDocumentBuilder context) throws IOException {
		int[] sts = new int[4];
		DoorsSheet sheet = slide.getParent().getAuxSheet();
		AnimationInfo ai = new AnimationInfo(sheet);
		// reader.skip(mark+shouldRemoveLength) later jumps to the end of the record, whatever was
		// read in between.
		int mark = reader.getMark();
		int shouldRemoveLength = length;
		int startAnimationBackColor_R = reader.readByte() & 0xFF;
		int startAnimationBackColor_G = reader.readByte() & 0xFF;
		int startAnimationBackColor_B = reader.readByte() & 0xFF;
		int backGroundIndex = reader.readByte() & 0xFF;
		int eff = reader.readByte() & 0xFF;
		// sts records the flags read here: [0] is bit 2, [1] is bit 0, [2] is the type byte and
		// [3] is the delay. It is stored under shapeID in pointerMap.
		if ((eff & 0x1) == 0x1) {
			ai.setReverse(true);
			sts[1]=1;
		}
		if (((eff >> 2) & 0x1) == 0x1) {
			ai.setParagraphNeedInterval(true);
			sts[0]=1;
			ai.setStartCondition(2);
		} else {
			ai.setStartCondition(0);
		}
		eff = reader.readByte() & 0xFF;
		if (((eff >> 4) & 0x1) == 0x1) {
			ai.setHideMovieWhenNoPlay(true);
		} else {
			ai.setHideMovieWhenNoPlay(false);
		}
		reader.seekRelative(2);
		int soundIndex = reader.readInt();
		// The sound index is looked up in styleStore. A zero index, a missing store or a missing
		// name leaves sound index 0.
		if (soundIndex != 0 && context.context.styleStore != null) {
			String str = (String) context.context.styleStore.get(soundIndex);
			if (str!=null) {
				// 将声音流名存储到动画信息中
				context.context.sourceNames = ShapeKindCheck.addSoundPath(ai, str, context.context.sourceNames);				
			}
			else {
				ai.setSoundIndex(0);
			}
		}
		else {
			ai.setSoundIndex(0);
		}
		int playDelay = reader.readInt();  
		sts[3]=playDelay;
		// Integer.MAX_VALUE means there is no delay. The delay is converted from milliseconds to
		// seconds only when the start condition is 2; for example, 1500 becomes 1.5.
		if (playDelay != Integer.MAX_VALUE) {
			if(ai.getStartCondition()==2)
				ai.setPlayDelay((float)playDelay/1000);
		}
		int totalTime = reader.readVarInt();
		int stopAfterSlide = reader.readVarInt();
		if (((eff >> 2) & 0x1) == 0x1) {
			ai.setMovieStop(0);
		} else if (stopAfterSlide > 0) {// 停止将在几页后
			ai.setMovieStop(2);
			ai.setMovieStopAfterSlide(stopAfterSlide);
		} else {
			ai.setMovieStop(1);
		}
		int type = reader.readUByte();
		// Type 0 returns before anything is recorded, unless the shape's object type is 5, 6 or
		// 12. With no shape, type 0 always returns. The caller's jump to the record end still
		// repositions the stream.
		if(shape!=null) {
			int objType = shape.getObjectType();
			if(type==0
					&& objType!=5 && objType!=6 && objType!=12){
				return;
			}
		}else if(shape==null){
			if(type==0) {
				return ;
			}
		}
		if(context.context.pointerMap==null) {
			context.context.pointerMap = new HashMap<>();
		}
		sts[2]=type;
		context.context.pointerMap.put(shapeID, sts);
		// Type 1 maps to complex text style -1, types 2 and up map to 0, and 0 stays 0.
		if(type==1) {
			type = -1;
		}else if(type>1) {
			type = 0;
		}
		ai.setComplexTextStyle(type);
		ai.setSpeed(4);

		type = reader.readUByte();
		int effectStyle = reader.readUByte();
		setAnimationEffects(ai, type, effectStyle);
		// effect after action
		type = reader.readUByte();
		// After-play type 1 uses the scheme color index when backGroundIndex is 0 to 7; otherwise
		// it uses the explicit RGB from the first three bytes. Type 2 maps to 4, type 3 to 3, and
		// any other value to 2.
		if(type==0x01){
			if(0<=backGroundIndex&&backGroundIndex<=7){
				ai.setEffectAfterPlay(0);
				ai.setAfterPlayColorIndex(backGroundIndex);
			}
			else{
				ai.setEffectAfterPlay(1);
				ai.setAfterPlayColorIndex(-1);
				ai.setAfterPlayColor(new Color(startAnimationBackColor_R, startAnimationBackColor_G, startAnimationBackColor_B).getRGB());
			}
		}else if(type == 0x02){
			ai.setEffectAfterPlay(4);
		}else if(type == 0x03){
			ai.setEffectAfterPlay(3);
		} else {
			ai.setEffectAfterPlay(2);
		} 
		ai.setTextStyle(reader.readByte());
		ai.setShapeID(shapeID);
		reader.skip(mark+shouldRemoveLength);
		if(context.context.animationInfos==null) {
			context.context.animationInfos = new HashMap<>();
		}
		// totalTime serves as the play-order key, and animationCount tracks the highest key used.
		if(context.context.animationCount < totalTime) {
			context.context.animationCount = totalTime;
		}
		// A taken key is bumped until a free slot is found. For example, with keys 3 and 4 already
		// used, totalTime 3 is stored at 5 and animationCount becomes 5.
		while(context.context.animationInfos.get(totalTime)!=null) {
			totalTime++;
			context.context.animationCount = totalTime;
		}
		context.context.animationInfos.put(totalTime, ai);
	}

	private void reset(){
		actionIndex = 0;
		layoutType = -1;
	}

	/**
	 * 设置对象的动作
	 * @param isClickAction
	 *            是否是鼠标点击动作
	 * @param ai
	 */
	private void setShapeAction(boolean isClickAction, ActionInfo ai, FcDocumentBuilder context)
	{
		// Action pointers use Integer.MAX_VALUE to mean that no action is set.
		int ptr = Integer.MAX_VALUE;
		if(isClickAction){
			ptr = shape.getActionClickPointer();
		}else{
			ptr = shape.getActionMovePointer();
		}
		if(ptr!=Integer.MAX_VALUE){
			// The old action object, cell type 29, is deleted from the cell sheet before it is
			// replaced.
			shape.getCellObjectSheet().delCellObject(29, ptr);
		}
		if(isClickAction){
			shape.setActionClickByPointer(ai);
			ptr = shape.getActionClickPointer();
			int hyPtr = ai.getHyperlinkCol();
			// The hyperlink column is copied only when it is non-negative and not the empty
			// marker.
			if(hyPtr >= 0 && hyPtr != Integer.MAX_VALUE)
			{
				shape.setHyperLinkPointer(hyPtr);
			}
		}else{
			shape.setActionMoveByPointer(ai);
			ptr = shape.getActionMovePointer();
		}
		// The new action's pointer is mapped to the current slide id counter.
		if(context.hasSlideIdTable){
			if(context.slideIdTable==null) {
				context.slideIdTable = new IntObjectMap();
			}
			context.slideIdTable.put(ptr, context.slideIdCounter);
		}
		// Setting one action also creates a default for the other when it is absent: kind 1 for a
		// move action and kind 0 for a click action. This ensures the shape ends up with both.
		if(isClickAction && shape.getActionMovePointer()==Integer.MAX_VALUE){
			shape.setActionMoveByPointer(new ActionInfo(shape.getCellObjectSheet(), 1));
		}else if(!isClickAction && shape.getActionClickPointer()==Integer.MAX_VALUE){
			shape.setActionClickByPointer(new ActionInfo(shape.getCellObjectSheet(), 0));
		}
	}

	protected void setReader(RandomAccessStream stream) {
		reader = stream;
		reset();
	}

	// 读取图形的动画、动作等记录，返回媒体索引
	protected int readAnimationBlock(BasicSlide slide, FcDocumentBuilder context, ShapeObject shape, int[] styles, int remainLength, ArrayList list, ShapeProperties dh) throws IOException {
		// Stays -1 when no 3009 record is found.
		int mediaIndex = -1;
		this.shape = shape;
		int tempBlockOffset = 0;
		int tempEndPosition = 0;
		int blockLength = 0;
		int blockOffset = 0;
		int instanceType = 0;
		int procedType = 0;
		int actionEnd = 0; // the end of the InteractiveInfo container (4082) whose atom (4083) is read
		// The final jump to endOffset leaves the stream exactly after this block, whatever the
		// records consumed.
		int endOffset = reader.getMark() + remainLength;
		do{
			// The first varInt packs the instance in its low 4 bits and the next 12 bits above it.
			// For example, 0x002F gives instanceType 0xF and procedType 2.
			tempBlockOffset = reader.readVarInt();
			instanceType = tempBlockOffset & 0xF;
			procedType = (tempBlockOffset & 0xFFF0) >> 4;
			tempBlockOffset = reader.readVarInt(); 
			blockLength = reader.readInt();
			blockOffset = reader.getMark();
			tempEndPosition = blockLength + blockOffset;
			// Each header is counted as 8 bytes against remainLength.
			remainLength -= 8;
			// For container records, where instanceType is 0xF, only the header is subtracted and
			// the body is not skipped, so the loop reads their children next.
			switch (tempBlockOffset) {
			case 3009:
				mediaIndex = reader.readInt();
				if(context.context.fontStore!=null && context.context.fontStore.get(mediaIndex)!=null
						&& ((int[])context.context.fontStore.get(mediaIndex))[0]==14) {
					// an embedded Excel chart (kind 14 of its ExOleObjAtom, by this id): resolveShapeType reads it under embedIndex
					dh.canvasIndex = dh.embedIndex = mediaIndex;
				}
				if(context.context.colorStore!=null) {
					Object obj = context.context.colorStore.get(mediaIndex);
					// A Media with a file name, or a CD track, replaces the shape's data. The old
					// data object, cell type 48, is deleted first.
					if(obj instanceof Media) {
						Media media = (Media)obj;
						if(media.getFileName()!=null || media instanceof PGCDTrack) {
							shape.getCellObjectSheet().delCellObject(48, shape.getDataPointer());
							shape.setDataByPointer(media);
						}
					}else if(obj instanceof Integer){
						Object str = null;
						if(context.context.styleStore!=null) {
							str = context.context.styleStore.get((Integer)obj);
							if(str instanceof String) {
								PGMedia sound = new PGMedia();
								sound.setMediaType(5);
								sound.setPGVideo(true);
								try {
									sound.setMediaFileName((String)str,false);
								} catch (Exception e) {
									// If setting the media file fails, only the file name is kept
									// and the exception is logged.
									sound.setFileName((String)str);
									FcShapeLayout.logException(e);
								}
								shape.getCellObjectSheet().delCellObject(48, shape.getDataPointer());
								shape.setDataByPointer(sound);
							}
						}
					}
				}
				remainLength -= blockLength;
				reader.seekRelative(blockLength-4);
				break;
			case 3011: {
				// The record holds a 4-byte id, a type byte and a layout byte; after these 6 bytes
				// the rest of the record is skipped.
				int placeholderID = reader.readInt();
				int placeholderType = reader.readUByte();
				layoutType = reader.readUByte();
				applyPlaceholderType(styles, placeholderType, placeholderID, list, dh, slide);
				remainLength -= blockLength;
				reader.seekRelative(blockLength-6);
			}
			break;
			case 3035:
				if(reader.readByte()==0x01) {
					// The shape is hidden only when the context has no animations; otherwise the
					// flag clears hiding.
					shape.setHide(!context.context.hasAnimations ? 1 : 0);
				}
				remainLength -= blockLength;
				reader.seekRelative(blockLength-1);
				break;
			case 4071:
				if (instanceType != 0xF) {
					readChangeColors(reader, slide, shape);
					remainLength -= blockLength;
					this.reader.seekRelative(blockLength);
				}
				// 容器记录继续读取其子记录
				break;
			case 4116:
				if (instanceType != 0xF) {
					remainLength -= blockLength;
					this.reader.seekRelative(blockLength);
				}
				break;
			case 4081:
				// The animation is skipped when BitFlags reports bit 1 of styles[3] as set;
				// styles[2] supplies the shape id.
				if (! BitFlags.isBitSet(styles[3],1)){
					readMovieAnimation(blockLength, styles[2], slide, context);
				}
				remainLength -= blockLength;
				this.reader.skip(tempEndPosition);
				break;
			case 4082:
				// The container's end is kept so that the child 4083 atom can pass both bounds to
				// buildActionInfo.
				actionIndex = procedType;
				actionEnd = tempEndPosition;
				if (instanceType != 0xF) {
					remainLength -= blockLength;
					this.reader.seekRelative(blockLength);
				}
				break;
			case 4083:
				ActionInfo ai = null;
				if(shape!=null) {
					// Without a shape no ActionInfo is built, so setShapeAction is never reached
					// with a null shape.
					ai = context.buildActionInfo(shape.getCellObjectSheet(), actionIndex, tempEndPosition, actionEnd);
				}
				if (ai != null){
					if(actionIndex==0){
						setShapeAction(true, ai, context);
					}else{
						setShapeAction(false, ai, context);
					}
				}
				remainLength -= blockLength;
				this.reader.skip(tempEndPosition);
				break;
			case 5003:
				if (instanceType != 0xF) {
					// The bullet list is read through the builder, and the stream then jumps to
					// the record end.
					context.readBulletList();
					remainLength -= blockLength;
					this.reader.skip(tempEndPosition);
				}
				break;
			default:
				// 容器记录继续读取其子记录，其余记录跳过
				if (instanceType != 0xF) {
					remainLength -= blockLength;
					this.reader.seekRelative(blockLength);
				}
				break;
			}
		}while (remainLength > 0);
		reader.skip(endOffset);
		return mediaIndex;
	}

}
