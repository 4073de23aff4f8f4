package app.slide.animation;
import emo.fc.html.HtmlUtils;
import emo.pg.model.shape.AnimationInfo;
import java.util.List;

import emo.fc.export.ExportConstants;
import emo.fc.export2.AbstractCellStyleReader;
import orge.dom4j.Element;

// Parsers that read entrance, emphasis, exit and fade animation elements
// and turn their names and attributes into effect indices and styles.
public class AnimationEffectParser extends AbstractCellStyleReader {

	/**
	 * Reads every child of parent as an entrance effect and maps it to effect indices 0 to 18. The
	 * index and style are overwritten per child, so the last recognised child decides the result.
	 * The style is never reset here, so an effect with no direction keeps whatever style
	 * animationInfo already held. parent must not be null.
	 */
	private void parseEntranceEffects2(Element parent, AnimationInfo animationInfo) throws Exception {
		List<Element> effects = parent.elements();
		if (effects == null) {
			return;
		}
		String effectName = null;
		Element subEffect = null;
		String value = null;
		int len = effects.size();
		// Children are handled in document order, and a null child is skipped without touching
		// animationInfo.
		for (int i = 0; i < len; i++) {
			subEffect = effects.get(i);
			if (subEffect != null) {

				effectName = subEffect.getName();
				if ("百叶窗_6B43".equals(effectName)) {
					animationInfo.setEffectIndex(0);
					applyTransitionSpeed(subEffect.attributeValue("速度_6B44"), animationInfo);
					value = subEffect.attributeValue("方向_6B45");
					// Any value other than "vertical" gives style 0, including an absent
					// attribute, because equalsIgnoreCase on null is false. Most other effects
					// leave the style alone in that case.
					if ("vertical".equalsIgnoreCase(value)) {
						animationInfo.setEffectStyle(1);
					} else {
						animationInfo.setEffectStyle(0);
					}
				} else if ("擦除_6B57".equals(effectName)) {
					animationInfo.setEffectIndex(1);
					applyTransitionSpeed(subEffect.attributeValue("速度_6B44"), animationInfo);
					value = subEffect.attributeValue("方向_6B58");
					if (HtmlUtils.isNotEmpty(value)) {
						// DIRECTION_NAMES[i] maps to style i. This effect accepts only the first
						// four names, and an unmatched name leaves the previous style in place.
						if (ExportConstants.DIRECTION_NAMES[0].equalsIgnoreCase(value)) {
							animationInfo.setEffectStyle(0);
						} else if (ExportConstants.DIRECTION_NAMES[1].equalsIgnoreCase(value)) {
							animationInfo.setEffectStyle(1);
						} else if (ExportConstants.DIRECTION_NAMES[2].equalsIgnoreCase(value)) {
							animationInfo.setEffectStyle(2);
						} else if (ExportConstants.DIRECTION_NAMES[3].equalsIgnoreCase(value)) {
							animationInfo.setEffectStyle(3);
						}
					}
				} else if ("出现_6B46".equals(effectName)) {
					animationInfo.setEffectIndex(2);
				} else if ("飞入_6B59".equals(effectName)) {
					animationInfo.setEffectIndex(3);
					applyTransitionSpeed(subEffect.attributeValue("速度_6B44"), animationInfo);
					value = subEffect.attributeValue("方向_6B5A");
					// The continue comes after the speed has been applied, so an empty direction
					// skips only the style mapping. Later children in the loop are still read.
					if (!HtmlUtils.isNotEmpty(value)) {
						continue;
					}
					// Fly-in is the only entrance effect that accepts all eight DIRECTION_NAMES
					// entries, giving styles 0 to 7.
					if (ExportConstants.DIRECTION_NAMES[0].equalsIgnoreCase(value)) {
						animationInfo.setEffectStyle(0);
					} else if (ExportConstants.DIRECTION_NAMES[1].equalsIgnoreCase(value)) {
						animationInfo.setEffectStyle(1);
					} else if (ExportConstants.DIRECTION_NAMES[2].equalsIgnoreCase(value)) {
						animationInfo.setEffectStyle(2);
					} else if (ExportConstants.DIRECTION_NAMES[3].equalsIgnoreCase(value)) {
						animationInfo.setEffectStyle(3);
					} else if (ExportConstants.DIRECTION_NAMES[4].equalsIgnoreCase(value)) {
						animationInfo.setEffectStyle(4);
					} else if (ExportConstants.DIRECTION_NAMES[5].equalsIgnoreCase(value)) {
						animationInfo.setEffectStyle(5);
					} else if (ExportConstants.DIRECTION_NAMES[6].equalsIgnoreCase(value)) {
						animationInfo.setEffectStyle(6);
					} else if (ExportConstants.DIRECTION_NAMES[7].equalsIgnoreCase(value)) {
						animationInfo.setEffectStyle(7);
					}
				} else if ("盒状_6B47".equals(effectName)) {
					animationInfo.setEffectIndex(4);
					applyTransitionSpeed(subEffect.attributeValue("速度_6B44"), animationInfo);
					value = subEffect.attributeValue("方向_6B48");
					if (!HtmlUtils.isNotEmpty(value)) {
						continue;
					}
					if ("in".equalsIgnoreCase(value)) {
						animationInfo.setEffectStyle(0);
					} else if ("out".equalsIgnoreCase(value)) {
						animationInfo.setEffectStyle(1);
					}
				} else if ("缓慢进入_6B5B".equals(effectName)) {
					animationInfo.setEffectIndex(5);
					applyTransitionSpeed(subEffect.attributeValue("速度_6B44"), animationInfo);
					value = subEffect.attributeValue("方向_6B58");
					if (!HtmlUtils.isNotEmpty(value)) {
						continue;
					}
					if (ExportConstants.DIRECTION_NAMES[0].equalsIgnoreCase(value)) {
						animationInfo.setEffectStyle(0);
					} else if (ExportConstants.DIRECTION_NAMES[1].equalsIgnoreCase(value)) {
						animationInfo.setEffectStyle(1);
					} else if (ExportConstants.DIRECTION_NAMES[2].equalsIgnoreCase(value)) {
						animationInfo.setEffectStyle(2);
					} else if (ExportConstants.DIRECTION_NAMES[3].equalsIgnoreCase(value)) {
						animationInfo.setEffectStyle(3);
					}

				} else if ("阶梯状_6B49".equals(effectName)) {
					animationInfo.setEffectIndex(6);
					applyTransitionSpeed(subEffect.attributeValue("速度_6B44"), animationInfo);
					value = subEffect.attributeValue("方向_6B4A");
					if (!HtmlUtils.isNotEmpty(value)) {
						continue;
					}
					if ("left-down".equalsIgnoreCase(value)) {
						animationInfo.setEffectStyle(0);
					} else if ("left-up".equalsIgnoreCase(value)) {
						animationInfo.setEffectStyle(1);
					} else if ("right-down".equalsIgnoreCase(value)) {
						animationInfo.setEffectStyle(2);
					} else if ("right-up".equalsIgnoreCase(value)) {
						animationInfo.setEffectStyle(3);
					}
				} else if ("菱形_6B5D".equals(effectName)) {
					animationInfo.setEffectIndex(7);
					applyTransitionSpeed(subEffect.attributeValue("速度_6B44"), animationInfo);
					value = subEffect.attributeValue("方向_6B48");
					if (!HtmlUtils.isNotEmpty(value)) {
						continue;
					}
					if ("in".equalsIgnoreCase(value)) {
						animationInfo.setEffectStyle(0);
					} else if ("out".equalsIgnoreCase(value)) {
						animationInfo.setEffectStyle(1);
					}
				} else if ("轮子_6B4B".equals(effectName)) {
					animationInfo.setEffectIndex(8);
					applyTransitionSpeed(subEffect.attributeValue("速度_6B44"), animationInfo);
					value = subEffect.attributeValue("轮辐_6B4D");
					if (!HtmlUtils.isNotEmpty(value)) {
						continue;
					}
					// The spoke count maps to a style by position, not by value: "8" gives style
					// 4. Counts such as "5" leave the style unchanged.
					if ("1".equalsIgnoreCase(value)) {
						animationInfo.setEffectStyle(0);
					} else if ("2".equalsIgnoreCase(value)) {
						animationInfo.setEffectStyle(1);
					} else if ("3".equalsIgnoreCase(value)) {
						animationInfo.setEffectStyle(2);
					} else if ("4".equalsIgnoreCase(value)) {
						animationInfo.setEffectStyle(3);
					} else if ("8".equalsIgnoreCase(value)) {
						animationInfo.setEffectStyle(4);
					}
				} else if ("劈裂_6B5E".equals(effectName)) {
					animationInfo.setEffectIndex(9);
					applyTransitionSpeed(subEffect.attributeValue("速度_6B44"), animationInfo);
					value = subEffect.attributeValue("方向_6B5F");
					if (!HtmlUtils.isNotEmpty(value)) {
						continue;
					}
					if ("horizontal-in".equalsIgnoreCase(value)) {
						animationInfo.setEffectStyle(0);
					} else if ("vertical-in".equalsIgnoreCase(value)) {
						animationInfo.setEffectStyle(1);
					} else if ("horizontal-out".equalsIgnoreCase(value)) {
						animationInfo.setEffectStyle(2);
					} else if ("vertical-out".equalsIgnoreCase(value)) {
						animationInfo.setEffectStyle(3);
					}
				} else if ("棋盘_6B4E".equals(effectName)) {
					animationInfo.setEffectIndex(10);
					applyTransitionSpeed(subEffect.attributeValue("速度_6B44"), animationInfo);
					value = subEffect.attributeValue("方向_6B50");
					if (!HtmlUtils.isNotEmpty(value)) {
						continue;
					}
					if ("across".equalsIgnoreCase(value)) {
						animationInfo.setEffectStyle(0);
					} else if ("down".equalsIgnoreCase(value)) {
						animationInfo.setEffectStyle(1);
					}
				} else if ("切入_6B60".equals(effectName)) {
					animationInfo.setEffectIndex(11);
					applyTransitionSpeed(subEffect.attributeValue("速度_6B44"), animationInfo);
					value = subEffect.attributeValue("方向_6B58");
					if (!HtmlUtils.isNotEmpty(value)) {
						continue;
					}
					if (ExportConstants.DIRECTION_NAMES[0].equalsIgnoreCase(value)) {
						animationInfo.setEffectStyle(0);
					} else if (ExportConstants.DIRECTION_NAMES[1].equalsIgnoreCase(value)) {
						animationInfo.setEffectStyle(1);
					} else if (ExportConstants.DIRECTION_NAMES[2].equalsIgnoreCase(value)) {
						animationInfo.setEffectStyle(2);
					} else if (ExportConstants.DIRECTION_NAMES[3].equalsIgnoreCase(value)) {
						animationInfo.setEffectStyle(3);
					}

				} else if ("闪烁一次_6B51".equals(effectName)) {
					animationInfo.setEffectIndex(12);
					applyTransitionSpeed(subEffect.attributeValue("速度_6B44"), animationInfo);
				} else if ("扇形展开_6B61".equals(effectName)) {
					animationInfo.setEffectIndex(13);
					applyTransitionSpeed(subEffect.attributeValue("速度_6B44"), animationInfo);
				} else if ("十字形扩展_6B53".equals(effectName)) {
					animationInfo.setEffectIndex(14);
					applyTransitionSpeed(subEffect.attributeValue("速度_6B44"), animationInfo);
					value = subEffect.attributeValue("方向_6B48");
					if (!HtmlUtils.isNotEmpty(value)) {
						continue;
					}
					if ("in".equalsIgnoreCase(value)) {
						animationInfo.setEffectStyle(0);
					} else if ("out".equalsIgnoreCase(value)) {
						animationInfo.setEffectStyle(1);
					}
				} else if ("随机线条_6B62".equals(effectName)) {
					animationInfo.setEffectIndex(15);
					applyTransitionSpeed(subEffect.attributeValue("速度_6B44"), animationInfo);
					value = subEffect.attributeValue("方向_6B45");
					// This has the same rule as the blinds branch: anything but "vertical", absent
					// included, resets the style to 0.
					if ("vertical".equalsIgnoreCase(value)) {
						animationInfo.setEffectStyle(1);
					} else {
						animationInfo.setEffectStyle(0);
					}
				} else if ("随机效果_6B55".equals(effectName)) {
					animationInfo.setEffectIndex(16);
				} else if ("向内溶解_6B64".equals(effectName)) {
					animationInfo.setEffectIndex(17);
					applyTransitionSpeed(subEffect.attributeValue("速度_6B44"), animationInfo);
				} else if ("圆形扩展_6B56".equals(effectName)) {
					animationInfo.setEffectIndex(18);
					applyTransitionSpeed(subEffect.attributeValue("速度_6B44"), animationInfo);
					value = subEffect.attributeValue("方向_6B48");
					if (HtmlUtils.isNotEmpty(value)) {
						if ("in".equalsIgnoreCase(value)) {
							animationInfo.setEffectStyle(0);
						} else if ("out".equalsIgnoreCase(value)) {
							animationInfo.setEffectStyle(1);
						}
					}
				} else {
					// An unrecognised name falls back to index 0 without reading speed or
					// direction. Speed and style from earlier children stay as they were.
					animationInfo.setEffectIndex(0);
				}

			}
		}
	}

	/**
	 * Maps emphasis children to effect indices 35 to 51, and the last recognised child wins. Every
	 * known effect except rotation shares the speed call after the if-chain. parent must not be
	 * null.
	 */
	private void parseEmphasisEffects2(Element parent, AnimationInfo animationInfo) throws Exception {
		List<Element> effects = parent.elements();
		if (effects == null) {
			return;
		}
		String effectName = null;
		Element subEffect = null;
		String value = null;
		int len = effects.size();
		for (int i = 0; i < len; i++) {
			subEffect = effects.get(i);
			if (subEffect != null) {

				effectName = subEffect.getName();
				if ("弹跳_6B7D".equals(effectName)) {
					animationInfo.setEffectIndex(35);
				} else if ("放大_6B89".equals(effectName)) {
					animationInfo.setEffectIndex(36);
				} else if ("飞旋_6B7E".equals(effectName)) {
					animationInfo.setEffectIndex(37);
				} else if ("浮动_6B8A".equals(effectName)) {
					animationInfo.setEffectIndex(38);
				} else if ("光速_6B7F".equals(effectName)) {
					animationInfo.setEffectIndex(39);
				} else if ("滑翔_6B8B".equals(effectName)) {
					animationInfo.setEffectIndex(40);
				} else if ("挥舞式_6B80".equals(effectName)) {
					animationInfo.setEffectIndex(41);
				} else if ("挥舞_6B8C".equals(effectName)) {
					animationInfo.setEffectIndex(42);
				} else if ("空翻_6B81".equals(effectName)) {
					animationInfo.setEffectIndex(43);
				} else if ("螺旋飞入_6B8D".equals(effectName)) {
					animationInfo.setEffectIndex(44);
				} else if ("曲线向上_6B82".equals(effectName)) {
					animationInfo.setEffectIndex(45);
				} else if ("投掷_6B8E".equals(effectName)) {
					animationInfo.setEffectIndex(46);
				} else if ("玩具风车_6B83".equals(effectName)) {
					animationInfo.setEffectIndex(47);
				} else if ("线形_6B8F".equals(effectName)) {
					animationInfo.setEffectIndex(48);
				} else if ("旋转_6B84".equals(effectName)) {
					animationInfo.setEffectIndex(49);
					// Rotation is the only emphasis effect here with a direction attribute, so it
					// reads its own speed before the style.
					applyTransitionSpeed(subEffect.attributeValue("速度_6B44"), animationInfo);
					value = subEffect.attributeValue("方向_6B45");
					if ("vertical".equalsIgnoreCase(value)) {
						animationInfo.setEffectStyle(1);
					} else {
						animationInfo.setEffectStyle(0);
					}
					// This skips the shared speed call below, so the speed is applied only once
					// for rotation.
					continue;
				} else if ("折叠_6B90".equals(effectName)) {
					animationInfo.setEffectIndex(50);
				} else if ("字幕式_6B87".equals(effectName)) {
					animationInfo.setEffectIndex(51);
				} else {
					// unknown effects fall back to the first index and keep the current speed
					animationInfo.setEffectIndex(35);
					continue;
				}
				// This is reached only by the plain emphasis effects. Rotation and unknown names
				// leave through continue before this line.
				applyTransitionSpeed(subEffect.attributeValue("速度_6B44"), animationInfo);

			}
		}
	}

	/**
	 * Maps exit children to effect indices 23 to 34, and the last recognised child wins. The name
	 * 展开_6B6B maps to 33 here but to 22 in parseFadeEffects, so the index depends on which parser
	 * the caller picks. parent must not be null.
	 */
	private void parseExitEffects(Element parent, AnimationInfo animationInfo) throws Exception {
		List<Element> effects = parent.elements();
		if (effects == null) {
			return;
		}
		String effectName = null;
		Element subEffect = null;
		String value = null;
		int len = effects.size();
		for (int i = 0; i < len; i++) {
			subEffect = effects.get(i);
			if (subEffect != null) {

				effectName = subEffect.getName();
				if ("翻转时由远及近_6B6E".equals(effectName)) {
					animationInfo.setEffectIndex(23);
				} else if ("回旋_6B75".equals(effectName)) {
					animationInfo.setEffectIndex(24);
				} else if ("渐入_6B6F".equals(effectName)) {
					animationInfo.setEffectIndex(25);
				} else if ("上升_6B76".equals(effectName)) {
					animationInfo.setEffectIndex(26);
				} else if ("伸展_6B70".equals(effectName)) {
					animationInfo.setEffectIndex(27);
					// Stretch and zoom read speed inside their branch and then continue. Without
					// the continue, the shared speed call at the end of the loop body would apply
					// it a second time.
					applyTransitionSpeed(subEffect.attributeValue("速度_6B44"), animationInfo);
					value = subEffect.attributeValue("方向_6B71");
					// An empty direction skips the mapping and keeps the earlier style. An
					// unmatched value also keeps it, through the continue that follows the chain.
					if (!HtmlUtils.isNotEmpty(value)) {
						continue;
					}
					if ("across".equalsIgnoreCase(value)) {
						animationInfo.setEffectStyle(0);
					} else if ("from-bottom".equalsIgnoreCase(value)) {
						animationInfo.setEffectStyle(1);
					} else if ("from-left".equalsIgnoreCase(value)) {
						animationInfo.setEffectStyle(2);
					} else if ("from-right".equalsIgnoreCase(value)) {
						animationInfo.setEffectStyle(3);
					} else if ("from-top".equalsIgnoreCase(value)) {
						animationInfo.setEffectStyle(4);
					}
					continue;
				} else if ("升起_6B77".equals(effectName)) {
					animationInfo.setEffectIndex(28);
				} else if ("缩放_6B72".equals(effectName)) {
					animationInfo.setEffectIndex(29);
					applyTransitionSpeed(subEffect.attributeValue("速度_6B44"), animationInfo);
					value = subEffect.attributeValue("方向_6B73");
					if (!HtmlUtils.isNotEmpty(value)) {
						continue;
					}
					// Six zoom variants map to styles 0 to 5 in the order listed. For example,
					// "out-slightly" gives 5.
					if ("in".equalsIgnoreCase(value)) {
						animationInfo.setEffectStyle(0);
					} else if ("in-from-screen-center".equalsIgnoreCase(value)) {
						animationInfo.setEffectStyle(1);
					} else if ("in-slightly".equalsIgnoreCase(value)) {
						animationInfo.setEffectStyle(2);
					} else if ("out".equalsIgnoreCase(value)) {
						animationInfo.setEffectStyle(3);
					} else if ("out-from-screen-bottom".equalsIgnoreCase(value)) {
						animationInfo.setEffectStyle(4);
					} else if ("out-slightly".equalsIgnoreCase(value)) {
						animationInfo.setEffectStyle(5);
					}
					continue;
				} else if ("下降_6B78".equals(effectName)) {
					animationInfo.setEffectIndex(30);
				} else if ("压缩_6B74".equals(effectName)) {
					animationInfo.setEffectIndex(31);
				} else if ("颜色打字机_6B79".equals(effectName)) {
					animationInfo.setEffectIndex(32);
				} else if ("展开_6B6B".equals(effectName)) {
					animationInfo.setEffectIndex(33);
				} else if ("中心旋转_6B7B".equals(effectName)) {
					animationInfo.setEffectIndex(34);
				} else {
					// unknown effects fall back to the first index and keep the current speed
					animationInfo.setEffectIndex(23);
					continue;
				}
				// Only the exit effects without a direction reach this shared speed call.
				applyTransitionSpeed(subEffect.attributeValue("速度_6B44"), animationInfo);

			}
		}
	}

	/**
	 * Maps fade children to effect indices 19 to 22 and reads the speed for each recognised one.
	 * No style is set here, so any earlier style is kept. parent must not be null.
	 */
	private void parseFadeEffects(Element parent, AnimationInfo animationInfo) throws Exception {
		List<Element> effects = parent.elements();
		if (effects == null) {
			return;
		}
		String effectName = null;
		Element subEffect = null;
		int len = effects.size();
		for (int i = 0; i < len; i++) {
			subEffect = effects.get(i);
			if (subEffect != null) {

				effectName = subEffect.getName();
				if ("渐变_6B67".equals(effectName)) {
					animationInfo.setEffectIndex(19);
				} else if ("渐变式回旋_6B69".equals(effectName)) {
					animationInfo.setEffectIndex(20);
				} else if ("渐变式缩放_6B6A".equals(effectName)) {
					animationInfo.setEffectIndex(21);
				} else if ("展开_6B6B".equals(effectName)) {
					// The same name is mapped to 33 by parseExitEffects. Within this method it
					// always gives 22.
					animationInfo.setEffectIndex(22);
				} else {
					// unknown effects fall back to the first index and keep the current speed
					animationInfo.setEffectIndex(19);
					continue;
				}
				applyTransitionSpeed(subEffect.attributeValue("速度_6B44"), animationInfo);

			}
		}
	}

}
