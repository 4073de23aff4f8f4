package emo.fc.f.animation;
import app.convert.FileDataWriter;
import emo.frame.shape.ShapeList;
import emo.pg.model.shape.AnimationInfo;
import emo.pg.model.slide.BasicSlide;
import emo.pg.model.slide.NoteMaster;
import java.io.IOException;
import java.util.List;

/**
 * 动画效果节点写入类
 */
public class AnimationEffectWriter implements FileDataWriter {

    private List<AnimationInfo> animations;
    private ShapeList shape;
    private NoteMaster noteMaster;
    private String auxSheetTitle;
    private SlideWriter writer;
    private SlideWriter auxWriter;
    public boolean enabled;

    /**
     * Writes one transition record: a header, a fixed 16-byte block, an optional command node
     * naming the effect, and then the effect itself. The record length is filled in last from the
     * start position, so everything written in between is counted in it.
     */
    private void writeTransition(BasicSlide slide, AnimationInfo info) throws IOException {
        // Captured before the header so that writeRecordLength at the end can patch the length of
        // this record. It must stay the first step.
        int startPos = writer.getPosition();
        writer.writeInt32(0xF12D000F);
        writer.writeCompact(4);
        // 动画类型 动画索引 动画样式
        int effectType = info.getEffectType();
        int effectIndex = info.getEffectIndex();
        int effectStyle = info.getEffectStyle();

        // Fixed 16-byte block. Only byte 12 varies, and only by effect type.
        byte[] buf = {0, 0, 0X36, (byte) 0XF1, 8, 0, 0, 0, 3, 0, 0, 0, 0, 0, 0, 0};
        // Byte 12 is 1 only for effect types 1 and 2. For type 0 and any other type it stays 0.
        if (effectType == 1 || effectType == 2) {
            buf[12] = 1;
        }
        writer.writeBytes(buf);

        // null: no effect node is written for this index/style
        String effectName = "wipe(down)";
        // Type 0 and type 2 use different index numbers for the same names. For example, diamond
        // is 7 here but 6 under type 2, and box is 4 here but 3 there. Edits to one table do not
        // carry over to the other.
        if (effectType == 0) {
            switch (effectIndex) {
                case 4:
                    if (effectStyle == 0) {
                        effectName = "box(in)";
                    } else if (effectStyle == 1) {
                        effectName = "box(out)";
                    } else {
                        effectName = null;
                    }
                    break;
                case 7:
                    if (effectStyle == 0) {
                        effectName = "diamond(in)";
                    } else if (effectStyle == 1) {
                        effectName = "diamond(out)";
                    } else {
                        effectName = null;
                    }
                    break;
                case 8:
                    if (effectStyle == 0) {
                        effectName = "wheel(1)";
                    } else if (effectStyle == 1) {
                        effectName = "wheel(2)";
                    } else if (effectStyle == 2) {
                        effectName = "wheel(3)";
                    } else if (effectStyle == 3) {
                        effectName = "wheel(4)";
                    } else if (effectStyle == 4) {
                        effectName = "wheel(8)";
                    } else {
                        effectName = null;
                    }
                    break;
                case 10:
                    if (effectStyle == 0) {
                        effectName = "checkerboard(across)";
                    } else if (effectStyle == 1) {
                        effectName = "checkerboard(down)";
                    } else {
                        effectName = null;
                    }
                    break;
                case 18:
                    if (effectStyle == 0) {
                        effectName = "circle(in)";
                    } else if (effectStyle == 1) {
                        effectName = "circle(out)";
                    } else {
                        effectName = null;
                    }
                    break;
                case 15:
                    if (effectStyle == 0) {
                        effectName = "randombar(horizontal)";
                    } else if (effectStyle == 1) {
                        effectName = "randombar(vertical)";
                    } else {
                        effectName = null;
                    }
                    break;
                // Index 25 maps to wipe(right) for every style. It is also the one case that later
                // goes through writeEffectWithStyle with the fixed byte table.
                case 25:
                    effectName = "wipe(right)";
                    break;
                case 11:
                    if (effectStyle == 0) {
                        effectName = "slide(fromBottom)";
                    } else if (effectStyle == 1) {
                        effectName = "slide(fromLeft)";
                    } else if (effectStyle == 2) {
                        effectName = "slide(fromRight)";
                    } else if (effectStyle == 3) {
                        effectName = "slide(fromTop)";
                    } else {
                        effectName = null;
                    }
                    break;
                case 6:
                    if (effectStyle == 0) {
                        effectName = "strips(downLeft)";
                    } else if (effectStyle == 1) {
                        effectName = "strips(upLeft)";
                    } else if (effectStyle == 2) {
                        effectName = "strips(downRight)";
                    } else if (effectStyle == 3) {
                        effectName = "strips(upRight)";
                    } else {
                        effectName = null;
                    }
                    break;
                case 1:
                    if (effectStyle == 0) {
                        effectName = "wipe(down)";
                    } else if (effectStyle == 1) {
                        effectName = "wipe(left)";
                    } else if (effectStyle == 2) {
                        effectName = "wipe(right)";
                    } else if (effectStyle == 3) {
                        effectName = "wipe(up)";
                    } else {
                        effectName = null;
                    }
                    break;
                case 9:
                    if (effectStyle == 0) {
                        effectName = "barn(inHorizontal)";
                    } else if (effectStyle == 1) {
                        effectName = "barn(outHorizontal)";
                    } else if (effectStyle == 2) {
                        effectName = "barn(inVertical)";
                    } else if (effectStyle == 3) {
                        effectName = "barn(outVertical)";
                    } else {
                        effectName = null;
                    }
                    break;
                case 14:
                    if (effectStyle == 0) {
                        effectName = "plus(in)";
                    } else if (effectStyle == 1) {
                        effectName = "plus(out)";
                    } else {
                        effectName = null;
                    }
                    break;
                // Index 35 ignores effectStyle.
                case 35:
                    effectName = "wipe(down)";
                    break;
                case 0:
                    if (effectStyle == 0) {
                        effectName = "blinds(horizontal)";
                    } else if (effectStyle == 1) {
                        effectName = "blinds(vertical)";
                    } else {
                        effectName = null;
                    }
                    break;
                // The fade lists are not the same for both types. Type 0 includes 23 and 47 but
                // not 25 or 48. Type 2 includes 25 and 48 but not 23 or 47.
                case 30:
                case 31:
                case 40:
                case 41:
                case 33:
                case 34:
                case 20:
                case 22:
                case 21:
                case 24:
                case 27:
                case 38:
                case 19:
                case 46:
                case 50:
                case 23:
                case 45:
                case 37:
                case 47:
                case 26:
                case 28:
                case 36:
                    effectName = "fade";
                    break;
                case 13:
                    effectName = "wedge";
                    break;
                case 17:
                    effectName = "dissolve";
                    break;
                // Any index not listed writes no command node, but the effect below is still
                // written.
                default:
                    effectName = null;
                    break;
            }
            // The command node is written after the fixed block and before the effect. It sits
            // inside the record, so it counts toward the patched length.
            if (effectName != null) {
                writeCommandNode(1, effectName);
            }
        } else if (effectType == 2) {
            switch (effectIndex) {
                case 6:
                    if (effectStyle == 0) {
                        effectName = "diamond(in)";
                    } else if (effectStyle == 1) {
                        effectName = "diamond(out)";
                    } else {
                        effectName = null;
                    }
                    break;
                case 7:
                    if (effectStyle == 0) {
                        effectName = "wheel(1)";
                    } else if (effectStyle == 1) {
                        effectName = "wheel(2)";
                    } else if (effectStyle == 2) {
                        effectName = "wheel(3)";
                    } else if (effectStyle == 3) {
                        effectName = "wheel(4)";
                    } else if (effectStyle == 4) {
                        effectName = "wheel(8)";
                    } else {
                        effectName = null;
                    }
                    break;
                case 9:
                    if (effectStyle == 0) {
                        effectName = "checkerboard(across)";
                    } else if (effectStyle == 1) {
                        effectName = "checkerboard(down)";
                    } else {
                        effectName = null;
                    }
                    break;
                case 18:
                    if (effectStyle == 0) {
                        effectName = "circle(in)";
                    } else if (effectStyle == 1) {
                        effectName = "circle(out)";
                    } else {
                        effectName = null;
                    }
                    break;
                case 14:
                    if (effectStyle == 0) {
                        effectName = "randombar(horizontal)";
                    } else if (effectStyle == 1) {
                        effectName = "randombar(vertical)";
                    } else {
                        effectName = null;
                    }
                    break;
                case 1:
                    if (effectStyle == 0) {
                        effectName = "wipe(down)";
                    } else if (effectStyle == 1) {
                        effectName = "wipe(left)";
                    } else if (effectStyle == 2) {
                        effectName = "wipe(right)";
                    } else if (effectStyle == 3) {
                        effectName = "wipe(up)";
                    } else {
                        effectName = null;
                    }
                    break;
                case 10:
                    if (effectStyle == 0) {
                        effectName = "slide(fromBottom)";
                    } else if (effectStyle == 1) {
                        effectName = "slide(fromLeft)";
                    } else if (effectStyle == 2) {
                        effectName = "slide(fromRight)";
                    } else if (effectStyle == 3) {
                        effectName = "slide(fromTop)";
                    } else {
                        effectName = null;
                    }
                    break;
                case 5:
                    if (effectStyle == 0) {
                        effectName = "strips(downLeft)";
                    } else if (effectStyle == 1) {
                        effectName = "strips(upLeft)";
                    } else if (effectStyle == 2) {
                        effectName = "strips(downRight)";
                    } else if (effectStyle == 3) {
                        effectName = "strips(upRight)";
                    } else {
                        effectName = null;
                    }
                    break;
                case 8:
                    if (effectStyle == 0) {
                        effectName = "barn(inHorizontal)";
                    } else if (effectStyle == 1) {
                        effectName = "barn(outHorizontal)";
                    } else if (effectStyle == 2) {
                        effectName = "barn(inVertical)";
                    } else if (effectStyle == 3) {
                        effectName = "barn(outVertical)";
                    } else {
                        effectName = null;
                    }
                    break;
                case 13:
                    if (effectStyle == 0) {
                        effectName = "plus(in)";
                    } else if (effectStyle == 1) {
                        effectName = "plus(out)";
                    } else {
                        effectName = null;
                    }
                    break;
                case 0:
                    if (effectStyle == 0) {
                        effectName = "blinds(horizontal)";
                    } else if (effectStyle == 1) {
                        effectName = "blinds(vertical)";
                    } else {
                        effectName = null;
                    }
                    break;
                // Index 25 is fade here, while under type 0 it is wipe(right). Only type 0 takes
                // the byte-table path below for index 25.
                case 26:
                case 27:
                case 25:
                case 36:
                case 37:
                case 46:
                case 30:
                case 31:
                case 38:
                case 45:
                case 19:
                case 40:
                case 24:
                case 20:
                case 28:
                case 21:
                case 48:
                case 33:
                case 22:
                case 50:
                case 34:
                case 41:
                    effectName = "fade";
                    break;
                case 12:
                    effectName = "wedge";
                    break;
                case 16:
                    effectName = "dissolve";
                    break;
                case 3:
                    if (effectStyle == 0) {
                        effectName = "box(in)";
                    } else if (effectStyle == 1) {
                        effectName = "box(out)";
                    } else {
                        effectName = null;
                    }
                    break;
                // As with type 0, index 35 ignores effectStyle.
                case 35:
                    effectName = "wipe(down)";
                    break;
                default:
                    effectName = null;
                    break;
            }
            if (effectName != null) {
                writeCommandNode(1, effectName);
            }
        } else if (effectType == 1 && effectIndex == 16) {
            writeCommandNode(1, "fade");
        }
        // Only the pair type 0 and index 25 passes this fixed byte table as extra data. Every
        // other combination, including type 2 with index 25, takes writeEffectWithName.
        if (effectType == 0 && effectIndex == 25) {
            byte temp[] = {15, 0, 61, -15, 45, 0, 0, 0, 16, 0, 66, -15, 37, 0, 0, 0, 3, 103,
                    0, 114, 0, 97, 0, 100, 0, 105, 0, 101, 0, 110, 0, 116, 0, 83, 0, 105, 0, 122, 0,
                    101, 0, 58, 0, 32, 0, 48, 0, 46, 0, 49, 0, 0, 0};
            writeEffectWithStyle(slide, info, 0, null, temp);
        } else {
            writeEffectWithName(slide, info, 0, true, null);
        }

        // This must stay the last write. Anything written after it falls outside the recorded
        // length.
        writer.writeRecordLength(startPos);
    }


}
