package emo.fc.f.animation;
import emo.frame.shape.ShapeList;
import emo.pg.model.shape.AnimationInfo;
import emo.pg.model.slide.BasicSlide;
import emo.pg.model.slide.NoteMaster;
import app.convert.FileDataWriter;
import java.io.IOException;
import java.util.HashMap;

public class AnimationEffectWriter implements FileDataWriter
{
    
    private ShapeList shape;
    private NoteMaster noteMaster;
    private String docName;
    private int animationCount;
    public HashMap<Integer, AnimationInfo> animationInfos;
    public boolean enabled;
    private SlideWriter writer;
    private SlideWriter auxWriter;
    
    // Effects 44 to 51; each one ends by hiding the shape.
    private void writeEffect3(AnimationInfo ai, BasicSlide slide) throws IOException {
        if (writeEffect4(ai, slide)) return;

        int effectIndex = ai.getEffectIndex();
        switch (effectIndex) {
            case 44:
                writeTextEffect(slide, -5.0F, ai, "", "", "", null, -5.0F, null);
				writeTextEffect(slide, -5.0F, ai, "", "", "", null, -5.0F, null);
				writeParagraphEffect(slide, ai, -5.0F, -5.0F, null, (new byte[] { }), "", null);
				writeParagraphEffect(slide, ai, -5.0F, -5.0F, null, (new byte[] { }), "", null);
                break;
            
            case 50:
                writer.writeBytes(new byte[]{});
                writeTextEffect(slide, -5.0f, ai, "", "", "", null, -5.0f, null);
                writeTextEffect(slide, -5.0f, ai, "", "", "", null, -5.0f, null);
                writeTextEffect(slide, -5.0f, ai, "", "", "", null, -5.0f, null);
                writeTextEffect(slide, -5.0f, ai, "", "", "", null, -5.0f, null);
                writeAnimationEffect(slide, ai);
                break;
            
            case 45:
                writer.writeBytes(new byte[]{});
                writeParagraphEffect(slide, ai, -5.0f, -5.0f, null, (new byte[]{}), "style.rotation", null);
                writeParagraphEffect(slide, ai, -5.0f, -5.0f, null, (new byte[]{}), "", null);
                writeTextEffect(slide, -5.0f, ai, "", "", "", null, -5.0f, null);
                writeAnimationEffect(slide, ai);
                break;
            
            case 46:
                writeAnimationEffect(slide, ai);
                writeParagraphEffect(slide, ai, -5.0f, -5.0f, null, (new byte[]{}), "style.rotation", null);
                writeTextEffect(slide, -5.0f, ai, "", null, "", null, -5.0f, null);
                writeTextEffect(slide, -5.0f, ai, "", null, "", null, -5.0f, null);
                break;
            
            case 47:
                writer.writeBytes(new byte[]{});
                writeParagraphEffect(slide, ai, -5.0f, -5.0f, null, (new byte[] { }), "", null);
				writeParagraphEffect(slide, ai, -5.0f, -5.0f, null, (new byte[] { }), "", null);
				writeParagraphEffect(slide, ai, -5.0f, -5.0f, null, (new byte[] { }), "", null);
				writeTextEffect(slide, -5.0F, ai, "", "", "", null, -5.0F, null);
                break;
               
            case 48:
                byte[] shapeBytes = new byte[]{};
                byte[] trailingBytes = new byte[]{};
                writeShapeEffect(slide, ai, -5.0f, -5.0f, shapeBytes, trailingBytes);
                int pos = writer.getPosition();
                writeSlideMarker();
                writeEffectRecord(ai, -5.0f, 3);
                int pos2 = writer.getPosition();
                writer.writeInt32(-248643569);
                writer.writeCompact(4);
                writer.writeBytes(new byte[]{});
                writeEffectWithStyle(slide, ai, 4, new String[] { "", "" }, new byte[]{});
                writer.writeRecordLength(pos2);
                writeIntRecord(0);
                writer.writeBytes(trailingBytes);
                writer.writeRecordLength(pos);
                writeAnimationEffect(slide, ai);
                break;
            
            case 49:
                int effectStyle = ai.getEffectStyle();
                switch (effectStyle) {
                    case 0:
                        writeTextEffect(slide, -5.0f, ai, "", "", "", null, -5.0f, null);
                        writeParagraphEffect(slide, ai, -5.0f, -5.0f, null, (new byte[]{}), "", null);
                        break;
                        
                    case 1:
                        writeTextEffect(slide, -5.0f, ai, "", "", "", null, -5.0f, null);
                        writeParagraphEffect(slide, ai, -5.0f, -5.0f, null, (new byte[]{}), "", null);
                        break;
                    
                    default:
                        break;
                    
                }
                break;
                
            case 51:
                writeTextEffect(slide, -5.0f, ai, "", "", "", null, -5.0f, null);
                writeTextEffect(slide, -5.0f, ai, "", "", "", null, -5.0f, null);
                break;
        	default:
        		return;
        }
        writeEffectNode(ai, slide, "hidden", "style.visibility");
    }

    // Writes one command node per string inside a single record.
    private void writeStrings(String[] strings)
            throws IOException {
        if (strings == null || strings.length == 0)
            return;
        int pos = writer.getPosition();
        writer.writeRecordHeader(1, 15, 61758, 0);
        for (String value : strings)
            writeCommandNode(0, value);
        writer.writeRecordLength(pos);
    }

}
