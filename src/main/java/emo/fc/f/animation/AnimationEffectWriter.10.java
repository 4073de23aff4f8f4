package emo.fc.f.animation;
import emo.frame.shape.ShapeList;
import app.convert.FileDataWriter;
import emo.pg.model.shape.AnimationInfo;
import emo.pg.model.slide.BasicSlide;
import emo.pg.model.slide.NoteMaster;
import java.io.IOException;
import java.util.HashMap;
import java.util.Vector;

public class AnimationEffectWriter implements FileDataWriter {
   private SlideWriter writer;
   private SlideWriter auxWriter;
   private ShapeList shape;
   private NoteMaster noteMaster;
   public boolean enabled;
   public boolean autoReveal;
   public HashMap<Integer, AnimationInfo> animationInfos;
   public Vector actions;
   private int animationCount;

   // Writes the behaviours of the given effect, ending with the shape hidden; returns false for an unknown effect index.
   private boolean writeExitEffect(AnimationInfo info, BasicSlide slide) throws IOException {
      switch (info.getEffectIndex()) {
         case 0:
         case 1:
         case 3:
         case 5:
         case 6:
         case 7:
         case 8:
         case 9:
         case 10:
         case 12:
         case 13:
         case 14:
         case 16:
         case 18:
         case 19:
            this.writeAnimationEffect(slide, info);
            this.writeEffectNode(info, slide, "hidden", "style.visibility");
            return true;
         case 2:
         case 4: {
            String styleValue;
            switch (info.getEffectStyle()) {
               case 0:
                  styleValue = "";
                  break;
               case 1:
                  styleValue = "";
                  break;
               case 2:
                  styleValue = "";
                  break;
               case 3:
                  styleValue = "";
                  break;
               case 4:
                  styleValue = "";
                  break;
               case 5:
                  styleValue = "";
                  break;
               case 6:
                  styleValue = "";
                  break;
               case 7:
                  styleValue = "";
                  break;
               default:
                  styleValue = "";
                  break;
            }

            this.writeTextEffect(slide, -5.0F, info, "", styleValue, "", null, -5.0F, null);
            this.writeTextEffect(slide, -5.0F, info, "", "", "", null, -5.0F, null);
            this.writeEffectNode(info, slide, "hidden", "style.visibility");
            return true;
         }
         case 11:
            this.writeTextEffect(slide, -5.0F, info, "hidden", "visible", "style.visibility", null, -5.0F, null);
            this.writeEffectNode(info, slide, "hidden", "style.visibility");
            return true;
         case 15:
            this.writeBuildEffect(slide, info);
            this.writeEffectNode(info, slide, "hidden", "style.visibility");
            return true;
         case 17:
            this.writeEffectNode(info, slide, "hidden", "style.visibility");
            return true;
         case 20:
            this.writeAnimationEffect(slide, info);
            this.writeTextEffect(slide, -5.0F, info, null, null, "", new byte[0], -5.0F, null);
            this.writeTextEffect(slide, -5.0F, info, "", "", "", null, -5.0F, null);
            this.writeEffectNode(info, slide, "hidden", "style.visibility");
            return true;
         case 21:
            this.writeTextEffect(slide, -5.0F, info, null, null, "", new byte[0], -5.0F, null);
            this.writeTextEffect(slide, -5.0F, info, null, null, "", new byte[0], -5.0F, null);
            this.writeAnimationEffect(slide, info);
            this.writeEffectNode(info, slide, "hidden", "style.visibility");
            return true;
         case 22:
            this.writeTextEffect(slide, -5.0F, info, "", "", "", null, -5.0F, null);
            this.writeTextEffect(slide, -5.0F, info, "", "", "", null, -5.0F, null);
            this.writeAnimationEffect(slide, info);
            this.writeEffectNode(info, slide, "hidden", "style.visibility");
            return true;
         case 23: {
            String lastValue;
            switch (info.getEffectStyle()) {
               case 0:
                  this.writeTextEffect(slide, -5.0F, info, "", null, "", null, -5.0F, null);
                  lastValue = "";
                  break;
               case 1:
                  this.writeTextEffect(slide, -5.0F, info, "", "", "", null, -5.0F, null);
                  this.writeTextEffect(slide, -5.0F, info, "", "", "", null, -5.0F, null);
                  this.writeTextEffect(slide, -5.0F, info, "", "", "", null, -5.0F, null);
                  lastValue = null;
                  break;
               case 2:
               case 3:
                  this.writeTextEffect(slide, -5.0F, info, "", "", "", null, -5.0F, null);
                  this.writeTextEffect(slide, -5.0F, info, "", "", "", null, -5.0F, null);
                  this.writeTextEffect(slide, -5.0F, info, "", null, "", null, -5.0F, null);
                  lastValue = "";
                  break;
               case 4:
                  this.writeTextEffect(slide, -5.0F, info, "", "", "", null, -5.0F, null);
                  this.writeTextEffect(slide, -5.0F, info, "", "", "", null, -5.0F, null);
                  this.writeTextEffect(slide, -5.0F, info, "", "", "", null, -5.0F, null);
                  lastValue = null;
                  break;
               default:
                  return true;
            }

            this.writeTextEffect(slide, -5.0F, info, "", lastValue, "", null, -5.0F, null);
            this.writeEffectNode(info, slide, "hidden", "style.visibility");
            return true;
         }
         case 24:
            this.writeTextEffect(slide, -5.0F, info, "", null, "", null, -5.0F, null);
            this.writeTextEffect(slide, -5.0F, info, "", null, "", null, -5.0F, null);
            this.writeTextEffect(slide, -5.0F, info, null, null, "style.rotation", new byte[0], -5.0F, null);
            this.writeAnimationEffect(slide, info);
            this.writeEffectNode(info, slide, "hidden", "style.visibility");
            return true;
         case 25:
            this.writeTextEffect(slide, -5.0F, info, "", null, "", null, -5.0F, null);
            this.writeTextEffect(slide, -5.0F, info, "", null, "", null, -5.0F, null);
            this.writeTextEffect(slide, -5.0F, info, null, null, "style.rotation", new byte[0], -5.0F, null);
            this.writeAnimationEffect(slide, info);
            this.writeEffectNode(info, slide, "hidden", "style.visibility");
            return true;
         case 26:
            this.writeTextEffect(slide, -5.0F, info, "", "", "", null, -5.0F, null);
            this.writeTextEffect(slide, -5.0F, info, "", "", "", null, -5.0F, null);
            this.writeAnimationEffect(slide, info);
            this.writeEffectNode(info, slide, "hidden", "style.visibility");
            return true;
         case 27:
            this.writeAnimationEffect(slide, info);
            this.writeTextEffect(slide, -5.0F, info, "", "", "", null, -5.0F, null);
            this.writeTextEffect(slide, -5.0F, info, "", "", "", null, -5.0F, null);
            this.writeEffectNode(info, slide, "hidden", "style.visibility");
            return true;
         case 28:
            this.writeTextEffect(slide, -5.0F, info, "", "", "", null, -5.0F, null);
            this.writeTextEffect(slide, -5.0F, info, "", "", "", null, -5.0F, null);
            this.writeAnimationEffect(slide, info);
            this.writeEffectNode(info, slide, "hidden", "style.visibility");
            return true;
         case 29: {
            byte[] values = null;
            String toValue = null;
            String fromValue = null;
            String attributeName = "";
            int effectStyle = info.getEffectStyle();
            switch (effectStyle) {
               case 0:
                  this.writeTextEffect(slide, -5.0F, info, "", null, "", null, -5.0F, null);
                  fromValue = "";
                  attributeName = "";
                  break;
               case 1:
                  toValue = null;
                  values = new byte[0];
                  this.writeTextEffect(slide, -5.0F, info, "", null, "", null, -5.0F, null);
                  this.writeTextEffect(slide, -5.0F, info, "", null, "", null, -5.0F, null);
                  this.writeTextEffect(slide, -5.0F, info, null, null, "", new byte[0], -5.0F, null);
                  fromValue = null;
                  attributeName = "";
                  break;
               case 2:
               case 3:
                  toValue = "";
                  values = null;
                  this.writeTextEffect(slide, -5.0F, info, "", "", "", null, -5.0F, null);
                  fromValue = "";
                  attributeName = "";
                  break;
               case 4:
                  toValue = "";
                  values = null;
                  this.writeTextEffect(slide, -5.0F, info, "", "", "", null, -5.0F, null);
                  this.writeTextEffect(slide, -5.0F, info, "", "", "", null, -5.0F, null);
                  fromValue = "";
                  attributeName = "";
                  break;
               case 5:
                  toValue = "";
                  values = null;
                  this.writeTextEffect(slide, -5.0F, info, "", "", "", null, -5.0F, null);
                  fromValue = "";
                  attributeName = "";
                  break;
               default:
                  return true;
            }

            this.writeTextEffect(slide, -5.0F, info, fromValue, toValue, attributeName, values, -5.0F, null);
            this.writeEffectNode(info, slide, "hidden", "style.visibility");
            return true;
         }
         case 30:
            this.writeAnimationEffect(slide, info);
            this.writeTextEffect(slide, -5.0F, info, "", "", "", null, -5.0F, null);
            this.writeTextEffect(slide, -5.0F, info, "", "", "", null, -5.0F, null);
            this.writeTextEffect(slide, -5.0F, info, "", "", "", null, -5.0F, null);
            this.writeEffectNode(info, slide, "hidden", "style.visibility");
            return true;
         case 31:
            this.writeAnimationEffect(slide, info);
            this.writeTextEffect(slide, -5.0F, info, "", "", "", null, -5.0F, null);
            this.writeTextEffect(slide, -5.0F, info, "", "", "", null, -5.0F, null);
            this.writeEffectNode(info, slide, "hidden", "style.visibility");
            return true;
         case 32:
            this.writeTextAnimation(slide, info, new byte[0], "style.color", new byte[0]);
            this.writeTextAnimation(slide, info, new byte[0], "fillcolor", null);
            this.writeEffectNode(info, slide, "solid", "fill.type");
            this.writeEffectNode(info, slide, "hidden", "style.visibility");
            return true;
         case 33:
            this.writeAnimationEffect(slide, info);
            this.writeTextEffect(slide, -5.0F, info, "", "", "", null, -5.0F, null);
            this.writeTextEffect(slide, -5.0F, info, "", "", "", null, -5.0F, null);
            this.writeEffectNode(info, slide, "hidden", "style.visibility");
            return true;
         case 34: {
            float duration = this.getDurationMillis(info);
            byte[] firstValues = new byte[0];
            String attributeName = "";
            byte[] timing = new byte[0];
            float longPart = duration * 0.6F;
            this.writeTextEffect(slide, longPart, info, null, null, attributeName, firstValues, 0.0F, timing);
            float shortPart = duration * 0.4F;
            this.writeTextEffect(slide, shortPart, info, "", "", "", null, longPart, null);
            this.writeTextEffect(slide, longPart, info, null, null, attributeName, new byte[0], 0.0F, timing);
            this.writeTextEffect(slide, shortPart, info, "", "", "", null, longPart, null);
            this.writeAnimationEffect(slide, info);
            this.writeEffectNode(info, slide, "hidden", "style.visibility");
            return true;
         }
         case 35: {
            this.writeAnimationEffect(slide, info);
            float duration = this.getDurationMillis(info);
            byte[] fromValues = new byte[0];
            byte[] toValues = new byte[0];
            String attributeName = "";
            byte[] timing = new byte[0];
            float mainPart = duration * 0.91F;
            float mainLength = mainPart + 1.0F;
            this.writeParagraphEffect(slide, info, mainLength, 0.0F, fromValues, toValues, attributeName, null);
            float endPart = duration * 0.09F;
            this.writeTextEffect(slide, endPart - 1.0F, info, "", "", "", null, mainLength, null);
            byte[] thirdFromValues = new byte[0];
            byte[] thirdToValues = new byte[0];
            float third = duration / 3.0F;
            this.writeParagraphEffect(slide, info, third, 0.0F, thirdFromValues, thirdToValues, attributeName, null);
            this.writeParagraphEffect(slide, info, third, third, new byte[0], new byte[0], attributeName, null);
            byte[] sixthFromValues = new byte[0];
            byte[] sixthToValues = new byte[0];
            float sixth = duration / 6.0F;
            this.writeParagraphEffect(slide, info, sixth, third * 2.0F, sixthFromValues, sixthToValues, attributeName, null);
            this.writeParagraphEffect(slide, info, duration / 12.0F, sixth * 5.0F, new byte[0], new byte[0], attributeName, null);
            this.writeTextEffect(slide, endPart, info, "", "", "", null, mainPart, timing);
            byte[] firstShapeValues = new byte[0];
            float shortStep = duration * 0.013F;
            this.writeShapeEffect(slide, info, shortStep, duration * 0.31F, firstShapeValues, null);
            byte[] repeatedShapeValues = new byte[0];
            float longStep = duration * 0.083F;
            this.writeShapeEffect(slide, info, longStep, duration * 0.323F, repeatedShapeValues, timing);
            this.writeShapeEffect(slide, info, shortStep, duration * 0.656F, new byte[0], null);
            this.writeShapeEffect(slide, info, longStep, duration * 0.669F, repeatedShapeValues, timing);
            this.writeShapeEffect(slide, info, shortStep, duration * 0.821F, new byte[0], null);
            this.writeShapeEffect(slide, info, longStep, duration * 0.834F, repeatedShapeValues, timing);
            this.writeShapeEffect(slide, info, shortStep, duration * 0.904F, new byte[0], null);
            this.writeShapeEffect(slide, info, longStep, duration * 0.917F, repeatedShapeValues, timing);
            this.writeEffectNode(info, slide, "hidden", "style.visibility");
            return true;
         }
         case 36: {
            this.writeAnimationEffect(slide, info);
            byte[] shapeValues = new byte[0];
            float duration = this.getDurationMillis(info);
            float firstPart = duration * 0.385F;
            float secondPart = duration * 0.615F;
            this.writeShapeEffect(slide, info, firstPart, secondPart, shapeValues, new byte[0]);
            this.writeShapeEffect(slide, info, secondPart, -5.0F, new byte[0], new byte[0]);
            byte[] fromValues = new byte[0];
            byte[] toValues = new byte[0];
            byte[] timing = new byte[0];
            this.writeParagraphEffect(slide, info, secondPart, -5.0F, fromValues, toValues, "", timing);
            byte[] nextToValues = new byte[0];
            this.writeParagraphEffect(slide, info, firstPart, secondPart, fromValues, nextToValues, "", null);
            this.writeParagraphEffect(slide, info, secondPart, -5.0F, fromValues, new byte[0], "", timing);
            this.writeParagraphEffect(slide, info, firstPart, secondPart, fromValues, new byte[0], "", null);
            this.writeEffectNode(info, slide, "hidden", "style.visibility");
            return true;
         }
         case 37: {
            this.writeAnimationEffect(slide, info);
            byte[] timing = new byte[0];
            float half = this.getDurationMillis(info) * 0.5F;
            this.writeTextEffect(slide, half, info, "", "", "", null, 0.0F, timing);
            byte[] secondTiming = new byte[0];
            this.writeTextEffect(slide, half, info, "", "", "", null, half, secondTiming);
            this.writeTextEffect(slide, half, info, "", "", "", null, half, timing);
            this.writeTextEffect(slide, -5.0F, info, "", "", "", null, -5.0F, null);
            this.writeTextEffect(slide, half, info, "", "", "", null, 0.0F, timing);
            this.writeTextEffect(slide, half, info, "", "", "", null, half, secondTiming);
            byte[] toValues = new byte[0];
            this.writeParagraphEffect(slide, info, half, half, new byte[0], toValues, "style.rotation", timing);
            this.writeEffectNode(info, slide, "hidden", "style.visibility");
            return true;
         }
         case 38: {
            this.writeAnimationEffect(slide, info);
            byte[] timing = new byte[0];
            byte[] fromValues = new byte[0];
            byte[] toValues = new byte[0];
            float duration = this.getDurationMillis(info);
            float rotationLength = duration * 0.8F;
            float startPart = duration * 0.2F;
            this.writeParagraphEffect(slide, info, rotationLength, startPart, fromValues, toValues, "style.rotation", timing);
            byte[] startTiming = new byte[0];
            this.writeTextEffect(slide, startPart, info, "", "", "", null, -5.0F, startTiming);
            this.writeTextEffect(slide, startPart, info, "", "", "", null, -5.0F, startTiming);
            this.writeTextEffect(slide, rotationLength, info, "", "", "", null, startPart, timing);
            this.writeTextEffect(slide, rotationLength, info, "", "", "", null, startPart, timing);
            this.writeEffectNode(info, slide, "hidden", "style.visibility");
            return true;
         }
         case 39: {
            byte[] fromValues = new byte[0];
            byte[] toValues = new byte[0];
            this.writeParagraphEffect(slide, info, -5.0F, 0.0F, fromValues, toValues, "", null);
            byte[] shearValues = new byte[0];
            float duration = this.getDurationMillis(info);
            this.writeParagraphEffect(slide, info, duration * 0.2F, 0.0F, fromValues, shearValues, "xshear", new byte[0]);
            this.writeEffectNode(info, slide, "hidden", "style.visibility");
            return true;
         }
         case 40:
            this.writeTextEffect(slide, -5.0F, info, "", "", "", null, -5.0F, null);
            this.writeTextEffect(slide, -5.0F, info, "", "", "", null, -5.0F, null);
            this.writeTextEffect(slide, -5.0F, info, "", "", "", null, -5.0F, null);
            this.writeTextEffect(slide, -5.0F, info, "", "", "", null, -5.0F, null);
            this.writeAnimationEffect(slide, info);
            this.writeEffectNode(info, slide, "hidden", "style.visibility");
            return true;
         case 41:
            this.writeParagraphEffect(slide, info, -5.0F, -5.0F, null, new byte[0], "", null);
            this.writeTextEffect(slide, -5.0F, info, "", "", "", null, -5.0F, null);
            this.writeParagraphEffect(slide, info, -5.0F, -5.0F, null, new byte[0], "", null);
            this.writeParagraphEffect(slide, info, -5.0F, -5.0F, null, new byte[0], "", null);
            this.writeAnimationEffect(slide, info);
            this.writeEffectNode(info, slide, "hidden", "style.visibility");
            return true;
         case 42:
            this.writer.writeBytes(new byte[0]);
            this.writeParagraphEffect(slide, info, -5.0F, 0.0F, null, new byte[0], "style.rotation", null);
            this.writeTextEffect(slide, -5.0F, info, "", "", "", null, 0.0F, null);
            this.writeEffectNode(info, slide, "hidden", "style.visibility");
            return true;
         case 43: {
            int outerStart = this.writer.getPosition();
            this.writeSlideMarker();
            float half = this.getDurationMillis(info) * 0.5F;
            this.writeEffectRecord(info, half, 3);
            int innerStart = this.writer.getPosition();
            this.writer.writeInt32(-248840177);
            this.writer.writeCompact(4);
            this.writer.writeBytes(new byte[0]);
            this.writeCommandNode(2, "");
            this.writeCommandNode(3, "");
            this.writeEffectWithStyle(slide, info, 4, new String[]{""}, new byte[0]);
            this.writer.writeRecordLength(innerStart);
            this.writeIntRecord(0);
            this.writer.writeBytes(new byte[0]);
            this.writer.writeRecordLength(outerStart);
            this.writeParagraphEffect(slide, info, half, 0.0F, null, new byte[0], "", new byte[0]);
            this.writeParagraphEffect(slide, info, -5.0F, 0.0F, null, new byte[0], "", null);
            int tagStart = this.writer.getPosition();
            this.writeSlideMarker();
            this.writeEffectRecord(info, -5.0F, 3);
            this.writeEffectTag(slide, info, new byte[0], "");
            this.writeIntRecord(0);
            this.writer.writeRecordLength(tagStart);
            this.writeEffectNode(info, slide, "hidden", "style.visibility");
            return true;
         }
         default:
            return false;
      }
   }

}
