/*
 * Writes one slide's drawing data to a stream. It first records the shapes that need entrance
 * animation into the shared AnimationEffectWriter, then writes two nested record headers, lets a
 * reused ShapeRecordWriter emit the top-level shapes, and finally patches both header lengths.
 * writeBody uses the same two-header, back-patch pattern around a TimingWriter's output.
 */
package emo.frame.shape;

import app.convert.RandomAccessStream;
import app.editor.ShapeObject;
import emo.fc.f.animation.AnimationEffectWriter;
import emo.graphics.objects.SolidObject;
import emo.pg.model.shape.AnimationInfo;
import emo.pg.model.slide.AnimationItem;
import emo.pg.model.slide.BasicSlide;
import emo.pg.model.slide.SlideAnimationHelper;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Vector;

public class SlideShapeWriter {

	private ShapeContext context;

	private AnimationEffectWriter animState;

	private ShapeRecordWriter writer;

	public SlideShapeWriter(ShapeContext context, AnimationEffectWriter animState) {
		this.context = context;
		this.animState = animState;
	}

	/**
	 * 根据播放段落顺序，收集需要出现的动画图形对象。
	 */
	private void collectAnimations(BasicSlide slide) {
		// Resets the shared animation state on every call, so information from the previous slide
		// never carries over to this one.
		animState.crc = 0;
		animState.animationInfos = new HashMap<Integer, AnimationInfo>();

		SlideAnimationHelper helper = slide.getAnimationList();
		if (helper == null) {
			return;
		}

		// 处理一般动画层
		int count;
		int pos, end;
		int shapeID;
		AnimationItem item = helper.getAnimationItem();
		if (item != null) {
			Vector<Integer> starts = item.getPhasePoints();
			// Phase points mark boundaries: starts [0,2,5] gives count 2, phase 0 covering
			// positions 0–1 and phase 1 covering positions 2–4.
			count = starts.size() - 1;
			int phaseID;
			for (phaseID = 0; phaseID < count; phaseID++) {
				pos = starts.get(phaseID).intValue();
				end = starts.get(phaseID + 1).intValue();
				for (; pos < end; pos++) {
					AnimationInfo info = item
							.getAnimation(pos);
					shapeID = item.getShapeID(pos);
					if (info != null) {
						// Only effect types 0 and 4 are kept. The first entry for a shape wins,
						// with its phase index stored as the order ID.
						if (info.getEffectType() == 0 ||
								info.getEffectType() == 4) {
							if (!animState.animationInfos
									.containsKey(shapeID)) {
								info.setOrderID(phaseID);
								animState.animationInfos.put(shapeID, info);
							}
						}
					}
				}
			}
		}

		// 处理衍生动画层
		int[][] springs = helper.getSpringList();
		// Spring entries are handled after the main layer, so a shape already mapped there keeps
		// its main-layer info; here only type 4 is taken, and the spring index becomes the order
		// ID.
		if (springs != null) {
			int totalSprings = springs.length;
			for (int i = 0; i < totalSprings; i++) {
				// Each spring row of length n yields n-1 animations, read through
				// getSpringAnimation(i, j).
				count = springs[i].length - 1;
				for (int j = 0; j < count; j++) {
					AnimationInfo info = helper.getSpringAnimation(i, j);
					if (info != null
							&& info.getEffectType() == 4) {
						shapeID = info.getShapeID();
						if (!animState.animationInfos.containsKey(shapeID)) {
							info.setOrderID(i);
							animState.animationInfos.put(shapeID, info);
						}
					}
				}
			}
		}
	}

	public void writeSlide(BasicSlide slide, RandomAccessStream stream) throws IOException {
		if (slide == null) {
			return;
		}

		ShapeObject[] topObjs = null;
		ShapeObject[] objects = slide.getObjects();
		// Animations are gathered only when the slide has an object array; otherwise animState
		// keeps whatever it held before this call.
		if (objects != null) {
			collectAnimations(slide);

			ArrayList<ShapeObject> temp = new ArrayList<ShapeObject>();
			// 过滤掉子对象
			for (int i = 0, size = objects.length; i < size; i++) {
				// Keeps top-level shapes only, and among those drops SolidObjects flagged by
				// isHideIsfDataObject; topObjs stays null when nothing remains.
				if (objects[i].getParentObject() == null
						&& (!(objects[i] instanceof SolidObject) || !((SolidObject) objects[i])
								.isHideIsfDataObject())) {
					temp.add(objects[i]);
				}
			}
			if (temp.size() > 0) {
				topObjs = new ShapeObject[temp.size()];
				temp.toArray(topObjs);
			}
		}

		context.beginSlide();

		int pos = stream.getMark();
		FcShapeLayout.writeRecordHeader(1036, 0x0f, 0, stream);
		FcShapeLayout.writeRecordHeader(61442, 0x0f, 0, stream);
		// The record writer is created once and then reset and rebound to the current context, so
		// state from the last slide is cleared.
		if (writer == null) {
			writer = new ShapeRecordWriter((byte) 2,
					context);
		} else {
			writer.reset();
			writer.setModeAndContext((byte) 2, context);
		}
		writer.setSlide(slide, animState);
		writer.writeAll(topObjs, true, stream);

		// len counts both 8-byte headers: if 100 bytes were written, the outer header receives 92
		// and the inner one 84.
		int len = stream.getMark() - pos;
		// 回写外层记录长度，不含8字节头
		stream.writeRange(pos + 4, len - 8);
		// 回写内层容器长度，不含两层头共16字节
		stream.writeRange(pos + 12, len - 16);
	}

	/**
	 * Same layout as writeSlide: two headers written with zero length first, then patched once the
	 * timing data has been written.
	 */
	public void writeBody(RandomAccessStream stream) throws IOException {
		int pos = stream.getMark();
		FcShapeLayout.writeRecordHeader(1035, 15, 0, stream);
		FcShapeLayout.writeRecordHeader(61440, 15, 0, stream);
		TimingWriter animWriter = new TimingWriter(stream, context);
		animWriter.write((byte) 2);

		int len = stream.getMark() - pos;
		stream.writeRange(pos + 4, len - 8);
		stream.writeRange(pos + 12, len - 16);
	}
}
