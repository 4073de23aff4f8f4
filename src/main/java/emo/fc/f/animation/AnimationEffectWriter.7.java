package emo.fc.f.animation;

import app.convert.FileDataWriter;
import emo.pg.model.shape.AnimationInfo;
import emo.pg.model.slide.BasicSlide;
import emo.pg.model.slide.NoteMaster;
import java.io.IOException;
import java.util.List;
import java.util.Vector;

public class AnimationEffectWriter implements FileDataWriter {

	private SlideWriter writer, auxWriter;
	private NoteMaster noteMaster;
	private List<AnimationInfo> animations;
	public boolean enabled;
	public boolean autoReveal;
	public Vector actions;

	private void writeEffectTag(BasicSlide slide, AnimationInfo animation, byte[] data, String name) throws IOException {
		int length = writer.getPosition();
		writer.writeInt32((int) 0xf12f000f);
		writer.writeCompact(4);
		if (data != null) {
			writer.writeBytes(data);
		}
		writeEffectWithName(slide, animation, 4, true, name);
		writer.writeRecordLength(length);
	}

	/**
	 * Writes the effect records for the animation's effect index and style.
	 *
	 * @return false if the effect index is not handled
	 */
	private boolean writeEffectByIndex(AnimationInfo animation, BasicSlide slide) throws IOException {
		int effectIndex = animation.getEffectIndex();
		switch (effectIndex) {
		case 0:
		case 1:
		case 4:
		case 6:
		case 7:
		case 8:
		case 9:
		case 10:
		case 11:
		case 13:
		case 14:
		case 15:
		case 17:
		case 18:
		case 19:
			writeEffectNode(animation, slide, "visible", "style.visibility");
			writeAnimationEffect(slide, animation);
			return true;
		case 2:
			writeEffectNode(animation, slide, "visible", "style.visibility");
			return true;
		case 3:
		case 5:
			switch (animation.getEffectStyle()) {
			case 0:
				writeEffectNode(animation, slide, "visible", "style.visibility");
				writeTextEffect(slide, -5.0f, animation, "", "", "", null, -5.0f, null);
				writeTextEffect(slide, -5.0f, animation, "", "", "", null, -5.0f, null);
				return true;
			case 6:
				writeEffectNode(animation, slide, "visible", "style.visibility");
				writeTextEffect(slide, -5.0f, animation, "", "", "", null, -5.0f, null);
				writeTextEffect(slide, -5.0f, animation, "", "", "", null, -5.0f, null);
				return true;
			case 5:
				writeEffectNode(animation, slide, "visible", "style.visibility");
				writeTextEffect(slide, -5.0f, animation, "", "", "", null, -5.0f, null);
				writeTextEffect(slide, -5.0f, animation, "", "", "", null, -5.0f, null);
				return true;
			case 4:
				writeEffectNode(animation, slide, "visible", "style.visibility");
				writeTextEffect(slide, -5.0f, animation, "", "", "", null, -5.0f, null);
				writeTextEffect(slide, -5.0f, animation, "", "", "", null, -5.0f, null);
				return true;
			case 7:
				writeEffectNode(animation, slide, "visible", "style.visibility");
				writeTextEffect(slide, -5.0f, animation, "", "", "", null, -5.0f, null);
				writeTextEffect(slide, -5.0f, animation, "", "", "", null, -5.0f, null);
				return true;
			case 3:
				writeEffectNode(animation, slide, "visible", "style.visibility");
				writeTextEffect(slide, -5.0f, animation, "", "", "", null, -5.0f, null);
				writeTextEffect(slide, -5.0f, animation, "", "", "", null, -5.0f, null);
				return true;
			case 2:
				writeEffectNode(animation, slide, "visible", "style.visibility");
				writeTextEffect(slide, -5.0f, animation, "", "", "", null, -5.0f, null);
				writeTextEffect(slide, -5.0f, animation, "", "", "", null, -5.0f, null);
				return true;
			case 1:
				writeEffectNode(animation, slide, "visible", "style.visibility");
				writeTextEffect(slide, -5.0f, animation, "", "", "", null, -5.0f, null);
				writeTextEffect(slide, -5.0f, animation, "", "", "", null, -5.0f, null);
				return true;
			}
			return true;
		case 12:
			writeEffectNode(animation, slide, "visible", "style.visibility");
			return true;
		case 16:
			writeEffectNode(animation, slide, "visible", "style.visibility");
			writeBuildEffect(slide, animation);
			return true;
		case 20:
			writeEffectNode(animation, slide, "visible", "style.visibility");
			
			writeAnimationEffect(slide, animation);
			writeParagraphEffect(slide, animation, -5.0f, -5.0f, null, new byte[0], "", null);
			writeTextEffect(slide, -5.0f, animation, "", "", "", null, -5.0f, null);
			return true;
		case 21:
			writeEffectNode(animation, slide, "visible", "style.visibility");
			writeTextEffect(slide, -5.0f, animation, null, "", "", null, -5.0f, null);
			writeTextEffect(slide, -5.0f, animation, null, "", "", null, -5.0f, null);
			writeAnimationEffect(slide, animation);
			return true;
		case 22:
			writeEffectNode(animation, slide, "visible", "style.visibility");
			writeTextEffect(slide, -5.0f, animation, "", "", "", null, -5.0f, null);
			writeTextEffect(slide, -5.0f, animation, "", "", "", null, -5.0f, null);
			writeAnimationEffect(slide, animation);

			return true;
		case 23:
			writeEffectNode(animation, slide, "visible", "style.visibility");
			writeTextEffect(slide, -5.0f, animation, null, "", "", null, -5.0f, null);
			writeTextEffect(slide, -5.0f, animation, null, "", "", null, -5.0f, null);
			writeParagraphEffect(slide, animation, -5.0f, -5.0f, null, new byte[0], "style.rotation", null);
			writeAnimationEffect(slide, animation);
			return true;
		case 24:
			writer.writeBytes(new byte[0]);

			writeEffectNode(animation, slide, "visible", "style.visibility");
			writeTextEffect(slide, -5.0f, animation, null, "", "", null, -5.0f, null);
			writeTextEffect(slide, -5.0f, animation, null, "", "", null, -5.0f, null);
			writeParagraphEffect(slide, animation, -5.0f, -5.0f, null, new byte[0], "style.rotation", null);
			writeAnimationEffect(slide, animation);
			return true;
		case 25:
			writeEffectNode(animation, slide, "visible", "style.visibility");
			writeTextEffect(slide, -5.0f, animation, "", "", "", null, -5.0f, null);
			writeTextEffect(slide, -5.0f, animation, "", "", "", null, -5.0f, null);
			writeAnimationEffect(slide, animation);
			return true;
		case 26:
			writeEffectNode(animation, slide, "visible", "style.visibility");

			writeAnimationEffect(slide, animation);
			writeTextEffect(slide, -5.0f, animation, "", "", "", null, -5.0f, null);
			writeTextEffect(slide, -5.0f, animation, "", "", "", null, -5.0f, null);
			
			return true;
		case 27:
			writeEffectNode(animation, slide, "visible", "style.visibility");
			switch (animation.getEffectStyle()) {
			case 4:
				writeTextEffect(slide, -5.0f, animation, "", "", "", null, -5.0f, null);
				writeTextEffect(slide, -5.0f, animation, "", "", "", null, -5.0f, null);
				writeTextEffect(slide, -5.0f, animation, "", "", "", null, -5.0f, null);
				writeTextEffect(slide, -5.0f, animation, null, "", "", null, -5.0f, null);
				return true;
			case 3:
			case 2:
				writeTextEffect(slide, -5.0f, animation, "", "", "", null, -5.0f, null);
				writeTextEffect(slide, -5.0f, animation, "", "", "", null, -5.0f, null);
				writeTextEffect(slide, -5.0f, animation, null, "", "", null, -5.0f, null);
				writeTextEffect(slide, -5.0f, animation, "", "", "", null, -5.0f, null);
				return true;
			case 1:

				writeTextEffect(slide, -5.0f, animation, "", "", "", null, -5.0f, null);
				writeTextEffect(slide, -5.0f, animation, "", "", "", null, -5.0f, null);
				writeTextEffect(slide, -5.0f, animation, "", "", "", null, -5.0f, null);
				writeTextEffect(slide, -5.0f, animation, null, "", "", null, -5.0f, null);

				return true;
			case 0:
				writeTextEffect(slide, -5.0f, animation, null, "", "", null, -5.0f, null);
				writeTextEffect(slide, -5.0f, animation, "", "", "", null, -5.0f, null);
				return true;
			}
			return true;
		case 28:
			writeEffectNode(animation, slide, "visible", "style.visibility");
			writeAnimationEffect(slide, animation);

			writeTextEffect(slide, -5.0f, animation, "", "", "", null, -5.0f, null);

			final float duration = getDurationMillis(animation);

			writeTextEffect(slide, duration * 0.9f, animation, "", "", "", null, -5.0f, new byte[0]);
			writeTextEffect(slide, duration * 0.1f, animation, "", "", "", null, duration * 0.9f, new byte[0]);

			return true;
		case 29:
			writeEffectNode(animation, slide, "visible", "style.visibility");

			switch (animation.getEffectStyle()) {
			case 5:
				writeTextEffect(slide, -5.0f, animation, "", "", "", null, -5.0f, null);
				writeTextEffect(slide, -5.0f, animation, "", "", "", null, -5.0f, null);
				return true;
			case 3:
				writeTextEffect(slide, -5.0f, animation, "", "", "", null, -5.0f, null);
				writeTextEffect(slide, -5.0f, animation, "", "", "", null, -5.0f, null);
				return true;
			case 1:
				writeTextEffect(slide, -5.0f, animation, null, "", "", null, -5.0f, null);
				writeTextEffect(slide, -5.0f, animation, null, "", "", null, -5.0f, null);
				writeParagraphEffect(slide, animation, -5.0f, -5.0f, null, new byte[0], "", null);
				writeParagraphEffect(slide, animation, -5.0f, -5.0f, null, new byte[0], "", null);
				return true;
			case 0:
				writeTextEffect(slide, -5.0f, animation, null, "", "", null, -5.0f, null);
				writeTextEffect(slide, -5.0f, animation, null, "", "", null, -5.0f, null);
				return true;
			case 4:
				writeParagraphEffect(slide, animation, -5.0f, -5.0f, null, new byte[0], "", null);
				writeParagraphEffect(slide, animation, -5.0f, -5.0f, null, new byte[0], "", null);
				writeParagraphEffect(slide, animation, -5.0f, -5.0f, null, new byte[0], "", null);
				writeParagraphEffect(slide, animation, -5.0f, -5.0f, null, new byte[0], "", null);
				return true;
			case 2:
				writeTextEffect(slide, -5.0f, animation, "", "", "", null, -5.0f, null);
				writeTextEffect(slide, -5.0f, animation, "", "", "", null, -5.0f, null);
				return true;
			}
			return true;
		case 30:
			writeEffectNode(animation, slide, "visible", "style.visibility");

			writeAnimationEffect(slide, animation);

			writeTextEffect(slide, -5.0f, animation, "", "", "", null, -5.0f, null);
			writeTextEffect(slide, -5.0f, animation, "", "", "", null, -5.0f, null);

			return true;
		default:
			return false;
		}
	}

}
