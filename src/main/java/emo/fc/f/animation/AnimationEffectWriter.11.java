package emo.fc.f.animation;

import com.android.java.awt.Color;
import com.android.java.awt.geom.PathIterator;

import app.convert.FileDataWriter;
import app.convert.RandomAccessStream;
import app.editor.ShapeObject;
import emo.fc.f.animation.FontCacheKey;
import emo.fc.f.animation.StreamCopier;
import emo.commonkit.Units;
import emo.doors.DoorsSheet;
import emo.doors.DoorsWorkbook;
import emo.doors.info.SheetOptions;
import emo.fc.f.writer.FieldChars;
import emo.frame.shape.ShapeList;
import emo.commonkit.BitFlags;
import emo.main.MainControl;
import emo.pg.model.Presentation;
import emo.pg.model.shape.AnimationInfo;
import emo.pg.model.slide.BasicSlide;
import emo.pg.model.slide.HandoutMaster;
import emo.pg.model.slide.NoteMaster;
import java.io.IOException;
import java.text.DecimalFormat;
import java.util.HashMap;
import java.util.List;
import java.util.Vector;

public class AnimationEffectWriter implements FileDataWriter {
    private Vector items;
    private int animationCount;
    public HashMap<Integer, AnimationInfo> animationInfos;
    private HashMap<AnimationInfo, Integer> animationIndex;
    private List<AnimationInfo> animations;
    private ShapeList shape;
    private Presentation presentation;
    private String fontName;
    private NoteMaster noteMaster;
    private HandoutMaster handoutMaster;
    public boolean autoReveal;
    private int elementCount;
    private SlideWriter writer;
    private String docName;
    private SlideWriter auxWriter;
    private FontCacheKey currentUser;
    private RandomAccessStream currentUserOut;
    public int count;
    public boolean enabled;
    private DoorsSheet cellReader;
    private DoorsSheet auxSheet;
    public Vector bitmaps;
    public Vector actions;
    public Vector<String> commandStrings;
    public SlideTextWriter documentWriter;



    private void writeTimeNodeHeader(int duration, int retriggerCount) throws IOException {
        this.writer.writeRecordHeader(duration, 0, 61762, 2);
        this.writer.writeByte(0);
        this.writer.writeByte(retriggerCount);
    }
    
    private void writeMoviePlayNode(BasicSlide slide, AnimationInfo info) throws IOException {
        int containerStart = this.writer.getPosition();
        this.writeSlideMarker();
        this.writeEffectRecord(info, 1.0f, 1);
        this.writer.writeRecordHeader(0, 15, 61757, 0);
        int contentStart = this.writer.getPosition();

        this.writer.writeInt32(-248381425);
        this.writer.writeCompact(4);
        this.writer.writeBytes(new byte[]{});

        String playCommand;
        if (info.getEffectIndex() == 0) {
            // Media play
            switch (info.getMoviePlayStart()) {
                case 0: // From beginning
                    playCommand = "playFrom(0.0)";
                    this.writeCommandNode(1, playCommand);
                    break;
                case 1: // Resume
                    playCommand = "play";
                    this.writeCommandNode(1, playCommand);
                    break;
                case 2: // From specific time
                    playCommand = "playFrom(" + Integer.toString(info.getMoviePlayStartTime()) + ")";
                    this.writeCommandNode(1, playCommand);
                    break;
            }
        } else {
            // Media pause
            playCommand = "togglePause";
            this.writeCommandNode(1, playCommand);
        }

        this.writeEffectWithName(slide, info, 0, true, null);

        this.writer.writeRecordLength(contentStart);
        this.writer.writeRecordLength(containerStart);
    }

    private void writeAfterEffectHeader(int key, int value) throws IOException {
        this.writer.writeRecordHeader(key, 0, 61762, 5);
        this.writer.writeByte(1);
        this.writer.writeInt32(value);
    }

    private void writePathAnimationNode(BasicSlide slide, AnimationInfo info) throws IOException {
        int containerStart = this.writer.getPosition();
        this.writeSlideMarker();

        this.writeEffectRecord(info, -5.0f, 1);
        this.writer.writeRecordHeader(0, 15, 61757, 0);
        int contentStart = this.writer.getPosition();

        this.writer.writeInt32(-248643569);
        this.writer.writeCompact(4);

        ShapeObject pathShape = (ShapeObject)this.auxSheet.getCellObject(49, info.getPathID());
        boolean isPathLocked = false;
        boolean isPathReversed = false;

        if (pathShape != null) {
            this.writer.writeBytes(new byte[]{});

            isPathLocked = pathShape.isPathLock();
            isPathReversed = pathShape.isPathReverse();

            PathIterator pathIterator = pathShape.getShapeByPointer().getShape().getPathIterator(null);
            StringBuilder pathBuilder = new StringBuilder();

            // Scaled slide size; path coordinates are written relative to it
            float slideWidthEMU = 1.0f * Units.scale * this.presentation.getSlideWidth();
            float slideHeightEMU = 1.0f * Units.scale * this.presentation.getSlideHeight();

            boolean hasMoveTo = false;
            float[] coords = new float[6];

            while (!pathIterator.isDone()) {
                int segmentType = pathIterator.currentSegment(coords);

                switch (segmentType) {
                    case 0: // MOVETO
                        if (hasMoveTo) {
                            pathBuilder.append(" ");
                        }
                        pathBuilder.append("");
                        pathBuilder.append(" ");
                        pathBuilder.append(new DecimalFormat("###,###,###.#####").format(1000.0f * coords[0] / slideWidthEMU));
                        pathBuilder.append(" ");
                        pathBuilder.append(new DecimalFormat("###,###,###.#####").format(1000.0f * coords[1] / slideHeightEMU));
                        hasMoveTo = true;
                        break;
                    case 1: // LINETO
                        pathBuilder.append(" ");
                        pathBuilder.append("");
                        pathBuilder.append(" ");
                        pathBuilder.append(new DecimalFormat("###,###,###.#####").format(1000.0f * coords[0] / slideWidthEMU));
                        pathBuilder.append(" ");
                        pathBuilder.append(new DecimalFormat("###,###,###.#####").format(1000.0f * coords[1] / slideHeightEMU));
                        break;
                    case 3: // CUBICTO (Bezier curve)
                        pathBuilder.append(" ");
                        pathBuilder.append("");
                        pathBuilder.append(" ");
                        pathBuilder.append(new DecimalFormat("###,###,###.#####").format(1000.0f * coords[0] / slideWidthEMU));
                        pathBuilder.append(" ");
                        pathBuilder.append(new DecimalFormat("###,###,###.#####").format(1000.0f * coords[1] / slideHeightEMU));
                        pathBuilder.append(" ");
                        pathBuilder.append(new DecimalFormat("###,###,###.#####").format(1000.0f * coords[2] / slideWidthEMU));
                        pathBuilder.append(" ");
                        pathBuilder.append(new DecimalFormat("###,###,###.#####").format(1000.0f * coords[3] / slideHeightEMU));
                        pathBuilder.append(" ");
                        pathBuilder.append(new DecimalFormat("###,###,###.#####").format(1000.0f * coords[4] / slideWidthEMU));
                        pathBuilder.append(" ");
                        pathBuilder.append(new DecimalFormat("###,###,###.#####").format(1000.0f * coords[5] / slideHeightEMU));
                        break;
                    case 4: // CLOSE (Close path)
                        pathBuilder.append(" ");
                        pathBuilder.append("");
                        break;
                }
                pathIterator.next();
            }

            this.writeCommandNode(1, pathBuilder.toString());
        }

        byte[] pathFormat;
        if (isPathLocked) {
            pathFormat = new byte[]{
                0x0F, 0x00, 0x3D, (byte)0xF1, 0x15, 0x00, 0x00, 0x00,
                0x30, 0x00, 0x42, (byte)0xF1, 0x02, 0x00, 0x00, 0x00,
                0x00, 0x00, (byte)0xA0, 0x00, 0x42, (byte)0xF1, 0x03, 0x00,
                0x00, 0x00, 0x03, 0x00, 0x00
            };
        } else {
            pathFormat = new byte[]{
                0x0F, 0x00, 0x3D, (byte)0xF1, 0x15, 0x00, 0x00, 0x00,
                0x30, 0x00, 0x42, (byte)0xF1, 0x02, 0x00, 0x00, 0x00,
                0x00, 0x01, (byte)0xA0, 0x00, 0x42, (byte)0xF1, 0x03, 0x00,
                0x00, 0x00, 0x03, 0x00, 0x00
            };
        }
        this.writeEffectWithStyle(slide, info, 4, new String[]{"", ""}, pathFormat);

        this.writer.writeRecordLength(contentStart);

        if (isPathReversed) {
            pathFormat = new byte[]{};
            this.writer.writeBytes(pathFormat);
        }

        this.writer.writeRecordLength(containerStart);
    }
    
    private void writeSoundHeader(int duration, int retriggerCount) throws IOException {
        this.writer.writeRecordHeader(duration, 0, 61762, 5);
        this.writer.writeByte(2);
        this.writer.writeInt32(retriggerCount);
    }
    
    private void writeEffectNode(AnimationInfo info, BasicSlide slide, String param, String effectCategory) throws IOException {
        int containerStart = this.writer.getPosition();
        this.writeSlideMarker();

        int effectPresetID = info.getEffectIndex();
        int presetClass = info.getEffectType();
        float duration = -5.0f;

        if (presetClass == 0 && effectPresetID == 12) {
            this.writeEffectRecord(info, -5.0f, 3);
        } else if (presetClass == 1) {
            // Some effects of this class use a share of the effect duration
            if (effectPresetID == 23) {
                duration = 0.1f * getEffectDuration(info);
            } else if (effectPresetID == 26) {
                duration = 0.95f * getEffectDuration(info);
            }
            this.writeEffectRecord(info, duration, 1);
        } else {
            this.writeEffectRecord(info, 1.0f, 1);
        }

        this.writer.writeRecordHeader(0, 15, 61757, 0);
        int audioStart = this.writer.getPosition();
        this.writer.writeRecordHeader(0, 15, 61745, 0);
        this.writer.writeRecordHeader(0, 0, 61754, 8);
        this.writer.writeInt32(1);
        this.writer.writeInt32(1);
        this.writeCommandNode(1, param);

        this.writeEffectWithName(slide, info, 4, true, effectCategory);
        this.writer.writeRecordLength(audioStart);
        
        switch (presetClass) {
            case 0:
                this.writeIntRecord(0);
                break;
            case 1:
                if (effectPresetID == 26) {
                    duration = 0.05f * getEffectDuration(info);
                    this.writeIntRecord((int)duration);
                }

                break;
            case 2:
                if (effectPresetID == 15 || effectPresetID == 17) {
                    this.writeIntRecord(0);
                } else {
                    duration = getEffectDuration(info) - 1.0f;
                    this.writeIntRecord((int)duration);
                }

                break;
        }
        this.writer.writeRecordLength(containerStart);
    }
    
    private void writeCommandNode(int containerType, String command) throws IOException {
        int containerStart = this.writer.getPosition();
        this.writer.writeRecordHeader(containerType, 0, 61762, 0);
        this.writer.writeByte(3);

        if (command != null) {
            this.writer.writeChars(command.toCharArray(), 2);
        }

        this.writer.writeShortAt(0);
        this.writer.writeRecordLength(containerStart);
    }
    
    private void writeEmphasisNode(BasicSlide slide, AnimationInfo info, float duration, float repeatCount, byte[] customParams, byte[] colorOptions, String effectName, byte[] additionalParams, byte[] auxContent) throws IOException {
        int containerStart = this.writer.getPosition();
        this.writeSlideMarker();
        this.writeEffectRecord(info, duration, 1);
        if (customParams != null) {
            this.writer.writeBytes(customParams);
        } else {
            this.writer.writeRecordHeader(0, 15, 61757, 0);
        }

        int colorNodeStart = this.writer.getPosition();
        this.writer.writeInt32(-248774641);
        this.writer.writeCompact(4);

        if (colorOptions != null) {
            this.writer.writeBytes(colorOptions);
        } else {
            this.writer.writeBytes(new byte[]{});

            int emphColorIndex = info.getEmphColorIndex();
            if (emphColorIndex > -1) {
                this.writer.writeInt32(2);
                this.writer.writeInt32(emphColorIndex);
                this.writer.writeInt32(0);
                this.writer.writeInt32(0);
            } else {
                Color emphColor = new Color(info.getEmphColor());
                this.writer.writeInt32(0);
                this.writer.writeInt32(emphColor.getRed());
                this.writer.writeInt32(emphColor.getGreen());
                this.writer.writeInt32(emphColor.getBlue());
            }
        }

        this.writeEffectWithStyle(slide, info, 4, new String[]{effectName}, additionalParams);

        this.writer.writeRecordLength(colorNodeStart);
        if (repeatCount != -5.0f) {
            this.writeIntRecord((int)repeatCount);
        }

        if (auxContent != null) {
            this.writer.writeBytes(auxContent);
        }
        this.writer.writeRecordLength(containerStart);
    }

    private void copyDocumentStream(RandomAccessStream source, RandomAccessStream dest) {
        try {
            source.skip(source.getLength() - 44);
            int firstSeekOffset = source.readInt();
            source.skip(firstSeekOffset);
            int pptStreamLength = source.getLength() - firstSeekOffset;
            byte[] pptStreamContent = new byte[pptStreamLength];
            source.readBytes(pptStreamContent, 0, pptStreamLength);

            StreamCopier streamCopier = new StreamCopier(this.currentUser);
            RandomAccessStream currentUserIn = BitFlags.openStream(BitFlags.createTempPath(".PowerPoint Document"), "", MainControl.isWeb);

            if (streamCopier.copy(source, currentUserIn, dest, firstSeekOffset)) {
                currentUserIn.skip(firstSeekOffset);
                currentUserIn.write(pptStreamContent);
                this.copyStream(currentUserIn, source);
            }
            streamCopier.close();
        }
        catch (Exception ex) {
        }
    }
    
    private void writeAfterPlayNode(BasicSlide slide, AnimationInfo info) throws IOException {
        int containerStart = this.writer.getPosition();

        this.writer.writeInt32(-247136225);
        this.writer.writeCompact(4);
        byte[] additionalData = new byte[]{};
        this.writer.writeBytes(additionalData);
        this.writer.writeBytes(additionalData);

        this.writeTimeNodeHeader(13, 1);
        this.writeAfterEffectHeader(2, 1);
        this.writeAfterEffectHeader(6, 1);

        int afterPlayType = info.getEffectAfterPlay();
        int afterPlayValue = (afterPlayType == 0 || afterPlayType == 1 || afterPlayType == 4) ? 2 : 0;
        this.writeAfterEffectHeader(5, afterPlayValue);

        if (afterPlayType == 3 || afterPlayType == 4) {
            int effectStart = this.writer.getPosition();
            this.writer.writeInt32(-248446961);
            this.writer.writeCompact(4);
            additionalData = new byte[]{};
            this.writer.writeBytes(additionalData);
            
            // Hide the shape after animation
            this.writeCommandNode(1, "hidden");
            this.writeVisibilityEffect(slide, info, false, 4);
            this.writer.writeRecordLength(effectStart);

            if (afterPlayType == 3) {
                additionalData = new byte[]{};
                this.writer.writeBytes(additionalData);
            }
        } else if (afterPlayType <= 1) {
            this.writeAfterPlayColor(slide, info);
        }
        
        this.writer.writeRecordLength(containerStart);
    }
    
    private void writeMotionNode(BasicSlide slide, AnimationInfo info, float duration, float repeatCount, byte[] styleParams, String pathData, byte[] auxContent) throws IOException {
        int containerStart = this.writer.getPosition();
        this.writeSlideMarker();
        this.writeEffectRecord(info, duration, 1);
        this.writer.writeRecordHeader(0, 15, 61757, 0);
        int pathStart = this.writer.getPosition();

        this.writer.writeInt32(-248578033);
        this.writer.writeCompact(4);
        this.writer.writeBytes(styleParams);

        this.writeEffectWithName(slide, info, 4, true, pathData);
        this.writer.writeRecordLength(pathStart);

        if (repeatCount != -5.0f) {
            this.writeIntRecord((int) repeatCount);
        }

        if (auxContent != null) {
             this.writer.writeBytes(auxContent);
        }
        
        this.writer.writeRecordLength(containerStart);
    }
    
    private void initFontCache(DoorsWorkbook workbook, boolean useCustomFont) {
        try {
            this.autoReveal = false;
            this.currentUser = new FontCacheKey(6);
            int appType = SheetOptions.getDoorsAppType(workbook);
            int docType = 40;

            if (useCustomFont && appType >= 2 && appType <= 9) {
                this.docName = FieldChars.names[appType];
                int columnCount = SheetOptions.getDoorsColumnCount(workbook);
                // Accept only 40..128 in steps of 8, else keep the default of 40
                if (useCustomFont && columnCount >= 40 && columnCount <= 128 && columnCount % 8 == 0) {
                    docType = columnCount;
                }
            } else {
                this.docName = FieldChars.names[2];
            }

            this.currentUser.reset();
            this.currentUser.initialize();
            if (this.currentUser.derive(docType, this.fontName) == null) return;
            this.elementCount = this.docName.length() * 2 + 114;
            this.autoReveal = true;
        }
        catch (Exception ex) {
        }
    }
    
    private void writeSoundEffectNode(BasicSlide slide, AnimationInfo info, int soundType, int soundIndex) throws IOException {
        int audioContainerStart = this.writer.getPosition();

        this.writer.writeInt32(-247136225);
        this.writer.writeCompact(4);
        byte[] audioParams = new byte[]{
            0x00, 0x00, 0x27, (byte)0xF1, 0x20, 0x00, 0x00, 0x00,
            0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00,
            (byte)(soundType <= 1 ? 3 : 4), 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00,
            0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00,
            0x00, 0x00, 0x00, 0x00, 0x08, 0x00, 0x00, 0x00};
        this.writer.writeBytes(audioParams);

        int effectNodeStart = this.writer.getPosition();
        this.writer.writeRecordHeader(0, 15, 61757, 0);
        this.writeAfterEffectHeader(2, 1);
        this.writeAfterEffectHeader(6, 1);
        this.writeAfterEffectHeader(5, 0);

        if (soundType > 1) {
            this.writeSoundHeader(22, 1056964608);
        }

        this.writer.writeRecordLength(effectNodeStart);

        if (soundType > 1) {
            audioParams = new byte[]{};
            this.writer.writeBytes(audioParams);
        } else {
            int animStart = this.writer.getPosition();
            this.writer.writeInt32(-248381425);
            this.writer.writeCompact(4);
            audioParams = new byte[]{};
            this.writer.writeBytes(audioParams);
            this.writeCommandNode(1, "onstopaudio");
            this.writeEffectWithName(slide, info, 0, false, null);
            this.writer.writeRecordLength(animStart);
        }

        this.writer.writeRecordHeader(1, 15, 61733, 24);
        this.writer.writeRecordHeader(0, 0, 61736, 16);
        this.writer.writeInt32(2);
        this.writer.writeInt32(3);
        this.writer.writeInt32(this.animationCount);
        this.writer.writeInt32(0);

        if (soundType > 1) {
            int volumeStart = this.writer.getPosition();
            audioParams = new byte[0];
            this.writer.writeBytes(audioParams);
            this.writer.writeRecordLength(volumeStart);
        }

        this.writer.writeRecordLength(audioContainerStart);
    }
}
