package emo.fc.f.animation;

import com.android.java.awt.Color;
import app.convert.FileDataWriter;
import emo.doors.DoorsSheet;
import emo.frame.shape.ShapeList;
import emo.pg.model.Presentation;
import emo.pg.model.shape.AnimationInfo;
import emo.pg.model.slide.BasicSlide;
import emo.pg.model.slide.NoteMaster;
import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Vector;

public class AnimationEffectWriter implements FileDataWriter{
    
    private int animationCount;
    public Vector<SheetView> animationGroups;
    public HashMap<Integer, AnimationInfo> animationMap;
    private List<AnimationInfo> animations;
    private ShapeList shape;
    private boolean active;
    private Presentation presentation;
    private NoteMaster noteMaster;
    private String text;
    private SlideWriter writer;
    private SlideWriter auxWriter;
    public boolean enabled;
    private DoorsSheet cellReader;
    public Vector entries;
    public DocumentWriter documentWriter;

    private void writeAnimationEffect(BasicSlide slide, AnimationInfo shapeInfo) throws IOException {
		int saveBase = this.writer.getPosition();
		this.writeSlideMarker();
		int typeDesc=shapeInfo.getEffectType();
		int effectSubtype = shapeInfo.getEffectIndex();

        boolean stopAfter = true;
        float durationAttr = -5f;
		float timeOffset2=-5f;
		byte[] animationData=null;
		switch(typeDesc){
		case 0: if(effectSubtype==41)
				animationData=new byte[]{};
		    else switch(effectSubtype){
		    case 34:timeOffset2=0.1f*getDurationMillis(shapeInfo);break;
		    case 36:timeOffset2=0.385f*getDurationMillis(shapeInfo);
                    stopAfter = false;
		    		break;
		    case 35:timeOffset2=0.29f*getDurationMillis(shapeInfo);
                    stopAfter = false;
		    		break;
		    case 37: stopAfter = false;
		    		break;
		    case 38:timeOffset2=0.8f*getDurationMillis(shapeInfo);
                    stopAfter = false;
		    		break;
		    default:}
        break;
            case 2: if(effectSubtype==41)
                animationData=new byte[]{};
                    else switch(effectSubtype){
                    case 34:durationAttr=0.9f*getDurationMillis(shapeInfo);
		    		timeOffset2=0.1f*getDurationMillis(shapeInfo);
		    		break;
                    case 36:durationAttr=0.615f*getDurationMillis(shapeInfo);
		    		stopAfter = false;
		    		timeOffset2=0.385f*getDurationMillis(shapeInfo);
		    		break;
                    case 37: stopAfter = false;
		    		break;
                    case 38:durationAttr=0.2f*getDurationMillis(shapeInfo);
                    stopAfter = false;
		    		timeOffset2=0.8f*getDurationMillis(shapeInfo);
		    		break;
                    case 35:durationAttr=0.91f*getDurationMillis(shapeInfo);
		    		stopAfter = false;
		    		timeOffset2=0.09f*getDurationMillis(shapeInfo);
		    		break;
                    default:}
        break;
            case 1:if(effectSubtype==16){
                animationData=new byte[]{};
            }
        }
		this.writeEffectRecord(shapeInfo, timeOffset2, 2);
		if(animationData!=null)
			this.writer.writeBytes(animationData);
		else
			this.writer.writeRecordHeader(0, 15, 61757, 0);
		this.writeTransition(slide, shapeInfo);
		if(durationAttr!=-5)
		    this.writeIntRecord((int)durationAttr);
        if(!stopAfter)
            this.writer.writeBytes(new byte[]{});
        this.writer.writeRecordLength(saveBase);
	}
	private int getTransitionFlags(BasicSlide slide) {
		int flags = slide.isTransitionClick()	?1:0;
        if (slide.isHide()) {
            flags |= 4;
        }
        if (slide.isTransitionSoundLoop()) {
            flags |= 0x40;
        }
		if (slide.isTransitionAuto()) {
			flags |= 1024;
		}
        if (slide.getTransitionSoundEffect() != 0) {
            flags |= 16;
        }
		return flags;
	}

	private void writeTextEffect(BasicSlide slide, float rootTime, AnimationInfo shapeInfo, String durationStr, String timingStr, String timingExt, byte[] targetPath, float rawTime, byte[] pathDef) throws IOException {
		int endPos = this.writer.getPosition();
		this.writeSlideMarker();
		this.writeEffectRecord(shapeInfo,rootTime,1);
		this.writer.writeRecordHeader(0, 15, 61757, 0);
        this.writeTextEffectContent(slide, shapeInfo, durationStr, timingStr, timingExt, targetPath);
        if(rawTime!=-5)
			this.writeIntRecord((int)(rawTime));
        if(pathDef!=null)
        	this.writer.writeBytes(pathDef);
		this.writer.writeRecordLength(endPos);
	}

	// Builds the IEEE 754 single-precision bit pattern of a positive value
	private int toFloatBits(float floatVal) {
	    if (floatVal <= 0){
	        return 0;
	    }
	    float temp = (float)(Math.log(floatVal) / Math.log(2));
	    if(floatVal>0&&floatVal<=1){
	        temp = temp-1;
	    }
	    int intTemp = (int)temp;
	    float floatTemp = (float) (floatVal / Math.pow(2.0, intTemp) - 1.0f);
	    return  1065353216+(int)((intTemp + floatTemp) * 8388608);
	}

	private void writeShowSettings() throws IOException{
		int flags = presentation.isManualShow() ? 0: 1;
		if(!presentation.isShowWithAnimation()){
		    flags |= 2;
		}
		int listStyle = presentation.getListType();
		if(listStyle==1){
		    flags |= 4;
		}else if(listStyle==2){
		    flags |= 8;
		}
		if(presentation.getShowType()==1){
		    flags |= 32;
		}
		if(!presentation.isShowWithNarration()){
		    flags |= 64;
		}
		if(presentation.isShowLoop()){
		    flags |= 128;
		}
		this.auxWriter.writeShortCount(flags);
	}

	private void writeBuildEffect(BasicSlide slide, AnimationInfo shapeInfo) throws IOException {
		int endPos = this.writer.getPosition();
		this.writeSlideMarker();
		this.writeEffectRecord(shapeInfo, 1f, 3);
		this.writer.writeRecordHeader(0, 15, 61757, 0);
		int highPos = this.writer.getPosition();
		this.writer.writeInt32(-248840177);
		this.writer.writeCompact(4);
		this.writer.writeBytes(new byte[]{});
		this.writeCommandNode(3,null);
        this.writeEffectWithName(slide, shapeInfo, 4, true, "");
		this.writer.writeRecordLength(highPos);
		this.writer.writeRecordLength(endPos);
	}

	private void writeNameList() throws IOException{
		int listSize = this.documentWriter.fontNames.size();
		byte[] pad=new byte[]{};
		this.auxWriter.writeRecordHeader(0, 15, 0x7d5, listSize*76);
		for (int i = 0; i < listSize; i++) {
			String name = (String) this.documentWriter.fontNames.get(i);
			this.auxWriter.writeRecordHeader(i, 0, 0xfb7, 68);
			this.auxWriter.writeBytes(pad);
			int endIndex = this.auxWriter.getPosition();
			this.auxWriter.writeOffsetValue(endIndex-68);
			this.auxWriter.writeString((String) this.documentWriter.fontNames.get(i));
			this.auxWriter.writeShortAt(0);
			this.auxWriter.writeOffsetValue(endIndex-4);
            byte[] fontSig = SlideUtils.getFontSignature(name, this.cellReader);
			if(fontSig!=null){
            	this.auxWriter.writeByte(fontSig[0]);
            	this.auxWriter.writeByte(0);
            	this.auxWriter.writeByte(fontSig[1]);
            	this.auxWriter.writeByte(fontSig[2]);
			}
			else{
				this.auxWriter.writeCompact(4);
			}
			this.auxWriter.writeOffsetValue(endIndex);
		}
	}

	private void writeParagraphEffect(BasicSlide slide, AnimationInfo shapeInfo, float  rootTime, float rawTime, byte[] targetPath, byte[] zList, String styleStr, byte[] pathDef) throws IOException {
		int endPos = this.writer.getPosition();
		this.writeSlideMarker();
		this.writeEffectRecord(shapeInfo,rootTime,1);
		if(targetPath != null)
			this.writer.writeBytes(targetPath);
		int highPos = this.writer.getPosition();
		this.writer.writeInt32(-248840177);
		this.writer.writeCompact(4);
		this.writer.writeBytes(zList);
		this.writeEffectWithName(slide, shapeInfo, 4, true, styleStr);
		this.writer.writeRecordLength(highPos);
		if(rawTime!=-5)
			this.writeIntRecord((int)(rawTime));
		if(pathDef!=null)
        	this.writer.writeBytes(pathDef);
		this.writer.writeRecordLength(endPos);
	}

	private void writeGuideLines(int kind, SlideWriter writer2) throws IOException {
		float[] hValues;
		float[] vValues;
		if(kind==0){
			hValues=presentation.getSlideGuideLineH();
			vValues=presentation.getSlideGuideLineV();
		}
		else{
			hValues=presentation.getNoteGuideLineH();
			vValues=presentation.getNoteGuideLineV();
		}
		if(hValues!=null){
			writeGuideArray(hValues,0,writer2);
		}
		if(vValues!=null){
			writeGuideArray(vValues,1,writer2);
		}
	}

	private void writeShapeEffect(BasicSlide slide, AnimationInfo shapeInfo, float rootTime, float timeOffset2, byte[] targetPath, byte[] zList) throws IOException {
		int endPos = this.writer.getPosition();
		this.writeSlideMarker();
		if(shapeInfo.getEffectType()==1){
			this.writeEffectRecord(shapeInfo,rootTime,1);
		}else{
		    this.writeEffectRecord(shapeInfo,rootTime,3);
		}
		this.writer.writeRecordHeader(0, 15, 61757, 0);
		int highPos = this.writer.getPosition();
		this.writer.writeInt32(-248512497);
		this.writer.writeCompact(4);
		this.writer.writeBytes(targetPath);
		this.writeEffectWithName(slide, shapeInfo, 0, true, null);
		this.writer.writeRecordLength(highPos);
		if(timeOffset2!=-5)
			this.writeIntRecord((int)timeOffset2);
		if(zList!=null)
        	this.writer.writeBytes(zList);
		this.writer.writeRecordLength(endPos);
	}

	private void writeGuideArray(float[] src, int key, SlideWriter writer2) throws IOException{
		int num = src.length;
		for(int i=0;i<num;++i){
			writer2.writeRecordHeader(7, 0, 0x3fb, 8);
			writer2.writeInt32(key);
			writer2.writeInt32((int)(src[i]*8));
		}
	}
	private void writeTextAnimation(BasicSlide slide, AnimationInfo shapeInfo, byte[] targetPath, String paraStr, byte[] pathDef) throws IOException {
		int endPos = this.writer.getPosition();
		this.writeSlideMarker();
		if(shapeInfo.getEffectType()==1){
			this.writeEffectRecord(shapeInfo,-5f,1);
		}else{
		    this.writeEffectRecord(shapeInfo,-5f,3);
		}
		this.writer.writeRecordHeader(0, 15, 61757, 0);
		int highPos = this.writer.getPosition();
		this.writer.writeInt32(-248840177);
		this.writer.writeCompact(4);
		this.writer.writeBytes(targetPath);
		String[] nameStr={paraStr};
		this.writeEffectWithStyle(slide, shapeInfo, 4, nameStr, pathDef);
		this.writer.writeRecordLength(highPos);
		this.writer.writeRecordLength(endPos);
	}

	private void writeHeaderFlags(int rawDid, int style) throws IOException {
		this.auxWriter.writeRecordHeader(0, 0, 4058, 4);
		this.auxWriter.writeShortPair(rawDid, style);
	}

	private void writeChartEffect(BasicSlide slide, AnimationInfo shapeInfo, float rootTime, float rawTime, byte[] targetPath, String paraStr, byte[] zList) throws IOException {
		int startPos = this.writer.getPosition();
		this.writeSlideMarker();
		this.writeEffectRecord(shapeInfo, rootTime, 1);
		this.writer.writeRecordHeader(0, 15, 61757, 0);
		int midPos = this.writer.getPosition();
		this.writer.writeInt32(-248446961);
		this.writer.writeCompact(4);
		this.writer.writeBytes(targetPath);

		this.writeEffectWithName(slide, shapeInfo, 4, true, paraStr);
		this.writer.writeRecordLength(midPos);
		if(rawTime!=-5){
			this.writeIntRecord((int)(rawTime));
		}
		if(zList!=null){
			this.writer.writeBytes(zList);
		}
		this.writer.writeRecordLength(startPos);
	}

	private void writeHeaderFooter(BasicSlide slide, int kind) throws IOException{
		boolean hasDate;
		boolean autoDate;
		boolean hasHead=false;
		boolean hasFoot;
		boolean hasSlideNum;
		int didIndex;
		int languageFormat;
		String dateStr="";
		String headStr="";
		String footStr="";
		int atomNum=12;
		int rawDid=0;
		int style=0;
		if(slide==null){
			hasDate=presentation.isShowDateTime();
			autoDate=presentation.isAutoUpdateDateTime();
			hasFoot=presentation.isShowFooter();
			hasSlideNum=presentation.isShowNumber();
		}
		else{
			hasDate=slide.isShowDateTime();
			autoDate=slide.isAutoUpdateDateTime();
			if(slide.getModelType()==3)
				hasHead=slide.isShowHeader();
			hasFoot=slide.isShowFooter();
			hasSlideNum=slide.isShowNumber();
		}
		if(hasDate){
			if(autoDate){
				if(slide==null){
					didIndex=presentation.getDateTimeAutoIndex();
					languageFormat=presentation.getHeaderLanuageFormat();
				}
				else{
					didIndex=slide.getDateTimeAutoIndex();
					languageFormat=slide.getHeaderLanuageFormat();
				}
				rawDid=SlideUtils.mapNumberFormatCode(didIndex,languageFormat);
				style = 3;
			}
			else{
				if(slide==null)
	     			dateStr=presentation.getDateTimeString();
				else
					dateStr=slide.getDateTimeString();
				if(dateStr!=null&&dateStr.length()!=0){
		    		atomNum=12+dateStr.length()*2+8;
		    	}
				style=5;
			}
		}
		if(hasHead){
			if(slide==null)
     			headStr=presentation.getHeaderContent();
			else
				headStr=slide.getHeaderContent();
			if(headStr!=null&&headStr.length()!=0){
	    		atomNum+=8+headStr.length()*2;
	    	}
			style |=0x12;
		}
		if(hasFoot){
			if(slide==null)
     			footStr=presentation.getFooterContent();
			else
				footStr=slide.getFooterContent();
			if(footStr!=null&&footStr.length()!=0){
	    		atomNum+=8+footStr.length()*2;
	    	}
			if(kind==4)
     			style |=0x22;
     		else if(kind==3)
     			style |=0x24;
		}
		if(kind==4){
			if(hasSlideNum){
				style |=0xa;
			}
		}else if(kind==3){
			if(hasSlideNum){
				style |=0xc;
			}
			if(style==0){
				style=2;
			}
		}
		auxWriter.writeRecordHeader(kind, 15, 4057, atomNum);

		if(kind==4){
	     	if(hasDate&&!autoDate&&(hasSlideNum||hasFoot||hasHead))
	     		style -= 2;
     	}else if(kind==3){
     		if(hasDate&&autoDate&&(hasSlideNum||hasFoot))
     			style -= 4;
     	}

    	writeHeaderFlags(rawDid, style);
		if(hasDate&&!autoDate){
			if(dateStr!=null&&dateStr.length()!=0)
				this.auxWriter.writeTextAtom(0, dateStr);
		}
		if(hasHead){
			if(headStr!=null&&headStr.length()!=0)
				this.auxWriter.writeTextAtom(1, headStr);
		}
		if(hasFoot){
			if(footStr!=null&&footStr.length()!=0)
				this.auxWriter.writeTextAtom(2, footStr);
		}
	}

	private void writeSpecialEffect(BasicSlide slide, AnimationInfo shapeInfo, String paraStr, String styleStr, byte[] zList) throws IOException {
		int endPos = this.writer.getPosition();
		this.writeSlideMarker();

		int mainPoi = shapeInfo.getEffectType();
		int detailPoi = shapeInfo.getEffectIndex();
		if(mainPoi == 1) {
			if(detailPoi == 13) {
				this.writeEffectRecord(shapeInfo,getDurationMillis(shapeInfo)*0.5f,1);
			} else if(detailPoi != 28) {
				this.writeEffectRecord(shapeInfo,-5f,1);
			} else {
				this.writeEffectRecord(shapeInfo,-5f,3);
			}
		} else {
			this.writeEffectRecord(shapeInfo,-5f,3);
		}

		this.writer.writeRecordHeader(0, 15, 61757, 0);
		int highPos = this.writer.getPosition();
		this.writer.writeInt32(-248446961);
		this.writer.writeCompact(4);
		this.writer.writeBytes(new byte[]{});
		this.writeCommandNode(1,paraStr);
		String[] nameStr={styleStr};
		this.writeEffectWithStyle(slide, shapeInfo, 4, nameStr, zList);
		this.writer.writeRecordLength(highPos);
		if(mainPoi == 1 && detailPoi == 13) {
			this.writer.writeBytes(new byte[]{});
		}
		this.writer.writeRecordLength(endPos);
	}

	private float getDurationMillis(AnimationInfo shapeInfo) {
		int speedIndex = shapeInfo.getSpeed();
		float effectDuration = 1000F;
		if(speedIndex == 0) {
			effectDuration = 5000F;
		} else if(speedIndex == 1) {
			effectDuration = 3000F;
		} else if(speedIndex == 2) {
			effectDuration = 2000F;
		} else if(speedIndex != 3) {
			if(speedIndex == 5 || speedIndex == 6) {
				effectDuration = -1F;
			} else if(speedIndex == -1) {
				effectDuration = (shapeInfo.getEndTime()-shapeInfo.getStartTime())*1000F;
			} else {
				effectDuration = 500F;
			}
		}
		return effectDuration;
	}

	// Keeps only the groups of type 3 (details 0-3), type 4 (details 7-10) and type 7
	private boolean pruneEntries() {
		if(animationGroups == null)
			return false;
		int num = animationGroups.size();
		for (int i = 0; i < num; ++i) {
			SheetView group = (SheetView) animationGroups.get(i);
			int groupMainPoi = group.getEffectType();
			int groupDetailPoi = group.getEffectIndex();
			if(groupMainPoi == 3
					&& (groupDetailPoi == 0 || groupDetailPoi == 1
					|| groupDetailPoi == 2 || groupDetailPoi == 3)
					|| (groupMainPoi == 4
					&& (groupDetailPoi == 7 || groupDetailPoi == 8
					|| groupDetailPoi == 9 || groupDetailPoi ==10))
					|| groupMainPoi == 7){
			} else {
				animationGroups.remove(i);
				--i;
				--num;
			}
		}
		return animationGroups.size() > 0;
	}

	private String emphColorHex(AnimationInfo shapeInfo) {
		String hexStr;
		switch (shapeInfo.getEmphColorIndex()) {
		case 0:
			hexStr = "";
			break;
		case 1:
			hexStr = "";
			break;
		case 2:
			hexStr = "";
			break;
		case 3:
			hexStr = "";
			break;
		case 4:
			hexStr = "";
			break;
		case 5:
			hexStr = "";
			break;
		case 6:
			hexStr = "";
			break;
		case 7:
			hexStr = "";
			break;
		default:
			Color color = new Color(shapeInfo.getEmphColor());
			String ziStr = "";
			hexStr = ziStr + (color.getRed() > 15 ? Integer.toHexString(color.getRed()) : ("" + Integer.toHexString(color.getRed())));
			hexStr = hexStr + (color.getGreen() > 15 ? Integer.toHexString(color.getGreen()) : ("" + Integer.toHexString(color.getGreen())));
			hexStr = hexStr + (color.getBlue() > 15 ? Integer.toHexString(color.getBlue()) : ("" + Integer.toHexString(color.getBlue())));
		}
		return hexStr;
	}
}
