package app.slide.animation;
import emo.fc.html.HtmlUtils;
import emo.fc.export2.AbstractCellStyleReader;
import emo.pg.model.shape.AnimationInfo;
import java.util.List;

import orge.dom4j.Element;

/**
 * Maps the child elements of an effect element onto the AnimationInfo effect index, style and
 * speed. Each reader covers its own index range: transitions use 0 to 18, style effects 23 to 34
 * and emphasis effects 35 to 51. None of these readers assigns indices 19 to 22.
 */
public class AnimationEffectParser extends AbstractCellStyleReader {
	
	/**
	 * Tag names are matched with exact, case-sensitive equals. Direction values are compared
	 * ignoring case, except the wheel spoke counts.
	 */
	private static final String TAG_ARRAY_BOX = "百叶窗_6B43";
	private static final String TAG_ARRAY_CHECKERBOARD = "棋盘_6B4E";
	private static final String TAG_ARRAY_WIPE = "擦除_6B57";
	private static final String TAG_ARRAY_COVER = "盒状_6B47";
	private static final String TAG_ARRAY_LEVEL_CURTAIN = "切出_6BC4";
	private static final String TAG_ARRAY_SLOWLY_MOVE = "缓慢移出_6BC1";
	private static final String TAG_ARRAY_SPLIT = "劈裂_6B5E";
	private static final String TAG_ARRAY_FADE = "飞出_6BBF";
	private static final String TAG_ARRAY_DIAMOND = "菱形_6B5D";
	private static final String TAG_ARRAY_WHEEL = "轮子_6B4B";
	private static final String TAG_ARRAY_BLINK = "扇形展开_6B61";
	private static final String TAG_ARRAY_KT_EXTEND = "十字形扩展_6B53";
	private static final String TAG_ARRAY_RANDOM_LINE = "随机线条_6B62";
	private static final String TAG_ARRAY_BLINDS = "随机效果_6B55";
	private static final String TAG_ARRAY_DISSOLVEOUT = "向外溶解_6BC5";
	private static final String TAG_ARRAY_DISAPPEAR = "消失_6BC7";
	private static final String TAG_ARRAY_YR_EXTEND = "圆形扩展_6B56";
	/**
	 * This one attribute name is shared by three branches: the TAG_ARRAY_BOX transition, the
	 * TAG_ARRAY_RANDOM_LINE transition and the emphasis rotate branch.
	 */
	private static final String ATTRIBUTE_RANDOM_EFFECT_DIRECTION = "方向_6B45";
	private static final String ATTRIBUTE_TEXT_EFFECT_DIRECTION = "方向_6B48";
	private static final String ATTRIBUTE_ARRAY_BOX_DIRECTION = "方向_6BC0"; 
	private static final String ATTRIBUTE_TEXT_LATTICE_DIRECTION = "方向_6B4A";
	private static final String ATTRIBUTE_LATTICE_DIRECTION = "方向_6B50";
	
	/**
	 * Every branch that reads a speed uses this same attribute name, in all three readers.
	 */
	private static final String ATTRIBUTE_EFFECTS_SPEED = "速度_6B44";
    
    /**
     * Handles transition effects. Children are processed in document order and nothing breaks out
     * of the loop, so the last child decides the effect index. The style is never reset between
     * children, so a later child with no usable direction keeps the style an earlier child set.
     */
    private void readTransitionEffects(Element element , AnimationInfo animationInfo) throws Exception {
        List<Element> list = element.elements();
        // With no child list, animationInfo is left exactly as it was passed in.
        if (list == null) return;
        
        int count = list.size();
        for(int i = 0; i < count; i++){
            Element child = list.get(i);
            // Null entries are skipped and do not trigger the fallback index.
            if(child == null) continue;
            
            String childName = child.getName();
            
            // Unlike most branches, this one always writes a style. A missing or unrecognized
            // direction gives style 0.
            if(TAG_ARRAY_BOX.equals(childName)){
            	animationInfo.setEffectIndex(0);
            	 String speed = child.attributeValue(ATTRIBUTE_EFFECTS_SPEED);
            	 applyTransitionSpeed(speed, animationInfo);
                String direction = child.attributeValue(ATTRIBUTE_RANDOM_EFFECT_DIRECTION);
                // Calling equalsIgnoreCase on the literal means a missing attribute (null) simply
                // compares false and yields style 0.
                if("vertical".equalsIgnoreCase(direction)) {
                	animationInfo.setEffectStyle(1);
                } else {
                	animationInfo.setEffectStyle(0);
                }
            }else if(TAG_ARRAY_WIPE.equals(childName)){//擦除
            	animationInfo.setEffectIndex(1);
            	String speed = child.attributeValue(ATTRIBUTE_EFFECTS_SPEED);
            	applyTransitionSpeed(speed, animationInfo);
            	// Only the four listed values change the style. Any other value keeps whatever
            	// style was already set.
            	String direction = child.attributeValue("方向_6B58");
            	if (HtmlUtils.isNotEmpty(direction)) {
            		if("from-bottom".equalsIgnoreCase(direction)) {
            			animationInfo.setEffectStyle(0);
            		}else if("from-left".equalsIgnoreCase(direction)){
            			animationInfo.setEffectStyle(1);
            		}else if("from-right".equalsIgnoreCase(direction)){
            			animationInfo.setEffectStyle(2);
            		}else if("from-top".equalsIgnoreCase(direction)){
            			animationInfo.setEffectStyle(3);
            		}
            	}
            }else if(TAG_ARRAY_FADE.equals(childName)){//飞出
            	animationInfo.setEffectIndex(2);
            	String speed = child.attributeValue(ATTRIBUTE_EFFECTS_SPEED);
            	applyTransitionSpeed(speed, animationInfo);
            	// Eight directions map to styles 0 to 7. For example, "to-top-left" gives 6 and
            	// "TO-TOP-RIGHT" gives 7, because case is ignored.
            	String direction = child.attributeValue(ATTRIBUTE_ARRAY_BOX_DIRECTION);
            	if (HtmlUtils.isNotEmpty(direction)) {
            		if("to-bottom".equalsIgnoreCase(direction)) {
            			animationInfo.setEffectStyle(0);
            		}else if("to-left".equalsIgnoreCase(direction)){
            			animationInfo.setEffectStyle(1);
            		}else if("to-right".equalsIgnoreCase(direction)){
            			animationInfo.setEffectStyle(2);
            		}else if("to-top".equalsIgnoreCase(direction)){
            			animationInfo.setEffectStyle(3);
            		}else if("to-bottom-left".equalsIgnoreCase(direction)){
            			animationInfo.setEffectStyle(4);
            		}else if("to-bottom-right".equalsIgnoreCase(direction)){
            			animationInfo.setEffectStyle(5);
            		}else if("to-top-left".equalsIgnoreCase(direction)){
            			animationInfo.setEffectStyle(6);
            		}else if("to-top-right".equalsIgnoreCase(direction)){
            			animationInfo.setEffectStyle(7);
            		}
            	}
            }else if(TAG_ARRAY_COVER.equals(childName)){//盒状
            	animationInfo.setEffectIndex(3);
            	String speed = child.attributeValue(ATTRIBUTE_EFFECTS_SPEED);
            	applyTransitionSpeed(speed, animationInfo);
            	// This attribute name is shared by every in/out branch: TAG_ARRAY_COVER,
            	// TAG_ARRAY_DIAMOND, TAG_ARRAY_KT_EXTEND and TAG_ARRAY_YR_EXTEND. In each of them,
            	// "in" gives 0 and "out" gives 1.
            	String direction = child.attributeValue(ATTRIBUTE_TEXT_EFFECT_DIRECTION);
            	if (HtmlUtils.isNotEmpty(direction)) {
            		if("in".equalsIgnoreCase(direction)) {
            			animationInfo.setEffectStyle(0);
            		}else if("out".equalsIgnoreCase(direction)){
            			animationInfo.setEffectStyle(1);
            		}
            	}
            }else if(TAG_ARRAY_SLOWLY_MOVE.equals(childName)){//缓慢移出
            	animationInfo.setEffectIndex(4);
            	String speed = child.attributeValue(ATTRIBUTE_EFFECTS_SPEED);
            	applyTransitionSpeed(speed, animationInfo);
            	// This branch and the TAG_ARRAY_LEVEL_CURTAIN branch read the same attribute and
            	// use the same to-* mapping to styles 0 to 3.
            	String direction = child.attributeValue("方向_6BC2");
            	if (HtmlUtils.isNotEmpty(direction)) {
            		if("to-bottom".equalsIgnoreCase(direction)) {
            			animationInfo.setEffectStyle(0);
            		}else if("to-left".equalsIgnoreCase(direction)){
            			animationInfo.setEffectStyle(1);
            		}else if("to-right".equalsIgnoreCase(direction)){
            			animationInfo.setEffectStyle(2);
            		}else if("to-top".equalsIgnoreCase(direction)){
            			animationInfo.setEffectStyle(3);
            		}
            	}
            }else if("阶梯状_6B49".equals(childName)){//阶梯状
            	animationInfo.setEffectIndex(5);
            	String speed = child.attributeValue(ATTRIBUTE_EFFECTS_SPEED);
            	applyTransitionSpeed(speed, animationInfo);
            	String direction = child.attributeValue(ATTRIBUTE_TEXT_LATTICE_DIRECTION);
            	if (HtmlUtils.isNotEmpty(direction)) {
            		if("left-down".equalsIgnoreCase(direction)) {
            			animationInfo.setEffectStyle(0);
            		}else if("left-up".equalsIgnoreCase(direction)){
            			animationInfo.setEffectStyle(1);
            		}else if("right-down".equalsIgnoreCase(direction)){
            			animationInfo.setEffectStyle(2);
            		}else if("right-up".equalsIgnoreCase(direction)){
            			animationInfo.setEffectStyle(3);
            		}
            	}
            }else if(TAG_ARRAY_DIAMOND.equals(childName)){//菱形
            	animationInfo.setEffectIndex(6);
            	String speed = child.attributeValue(ATTRIBUTE_EFFECTS_SPEED);
            	applyTransitionSpeed(speed, animationInfo);
            	String direction = child.attributeValue(ATTRIBUTE_TEXT_EFFECT_DIRECTION);
            	if (HtmlUtils.isNotEmpty(direction)) {
            		if("in".equalsIgnoreCase(direction)) {
            			animationInfo.setEffectStyle(0);
            		}else if("out".equalsIgnoreCase(direction)){
            			animationInfo.setEffectStyle(1);
            		} 
            	}
            }else if(TAG_ARRAY_WHEEL.equals(childName)){//轮子
            	animationInfo.setEffectIndex(7);
            	String speed = child.attributeValue(ATTRIBUTE_EFFECTS_SPEED);
            	applyTransitionSpeed(speed, animationInfo);
            	// The value is a spoke count compared with exact equals. The counts 1, 2, 3, 4 and
            	// 8 map to styles 0 to 4, so "8" gives 4. Other counts, such as "5", leave the
            	// style unchanged.
            	String direction = child.attributeValue("轮辐_6B4D");
            	if (HtmlUtils.isNotEmpty(direction)) {
            		if("1".equals(direction)) {
            			animationInfo.setEffectStyle(0);
            		}else if("2".equals(direction)){
            			animationInfo.setEffectStyle(1);
            		} else if ("3".equals(direction)) {
            			animationInfo.setEffectStyle(2);
            		} else if ("4".equals(direction)) {
            			animationInfo.setEffectStyle(3);
            		} else if ("8".equals(direction)) {
            			animationInfo.setEffectStyle(4);
            		} 
            	}
            }else if(TAG_ARRAY_SPLIT.equals(childName)){//劈裂
            	animationInfo.setEffectIndex(8);
            	String speed = child.attributeValue(ATTRIBUTE_EFFECTS_SPEED);
            	applyTransitionSpeed(speed, animationInfo);
            	String direction = child.attributeValue("方向_6B5F");
            	if (HtmlUtils.isNotEmpty(direction)) {
            		if("horizontal-in".equalsIgnoreCase(direction)) {
            			animationInfo.setEffectStyle(0);
            		}else if("vertical-in".equalsIgnoreCase(direction)){
            			animationInfo.setEffectStyle(1);
            		}else if("horizontal-out".equalsIgnoreCase(direction)){
            			animationInfo.setEffectStyle(2);
            		}else if("vertical-out".equalsIgnoreCase(direction)){
            			animationInfo.setEffectStyle(3);
            		}
            	}
            }else if(TAG_ARRAY_CHECKERBOARD.equals(childName)){//棋盘
            	animationInfo.setEffectIndex(9);
            	String speed = child.attributeValue(ATTRIBUTE_EFFECTS_SPEED);
            	applyTransitionSpeed(speed, animationInfo);
            	String direction = child.attributeValue(ATTRIBUTE_LATTICE_DIRECTION);
            	if (HtmlUtils.isNotEmpty(direction)) {
            		if("across".equalsIgnoreCase(direction)) {
            			animationInfo.setEffectStyle(0);
            		}else if("up".equalsIgnoreCase(direction)){
            			animationInfo.setEffectStyle(1);
            		}
            	}
            }else if(TAG_ARRAY_LEVEL_CURTAIN.equals(childName)){//切出
            	animationInfo.setEffectIndex(10);
            	String speed = child.attributeValue(ATTRIBUTE_EFFECTS_SPEED);
            	applyTransitionSpeed(speed, animationInfo);
            	String direction = child.attributeValue("方向_6BC2");
            	if (HtmlUtils.isNotEmpty(direction)) {
            		if("to-bottom".equalsIgnoreCase(direction)) {
            			animationInfo.setEffectStyle(0);
            		}else if("to-left".equalsIgnoreCase(direction)){
            			animationInfo.setEffectStyle(1);
            		}else if("to-right".equalsIgnoreCase(direction)){
            			animationInfo.setEffectStyle(2);
            		}else if("to-top".equalsIgnoreCase(direction)){
            			animationInfo.setEffectStyle(3);
            		}
            	}
            }else if("闪烁一次_6B51".equals(childName)){//闪烁一次
            	animationInfo.setEffectIndex(11);
            	String speed = child.attributeValue(ATTRIBUTE_EFFECTS_SPEED);
            	applyTransitionSpeed(speed, animationInfo);
            }else if(TAG_ARRAY_BLINK.equals(childName)){//扇形展开
            	animationInfo.setEffectIndex(12);
            	String speed = child.attributeValue(ATTRIBUTE_EFFECTS_SPEED);
            	applyTransitionSpeed(speed, animationInfo);
            }else if(TAG_ARRAY_KT_EXTEND.equals(childName)){//十字形扩展
            	animationInfo.setEffectIndex(13);
            	String speed = child.attributeValue(ATTRIBUTE_EFFECTS_SPEED);
            	applyTransitionSpeed(speed, animationInfo);
            	String direction = child.attributeValue(ATTRIBUTE_TEXT_EFFECT_DIRECTION);
            	if (HtmlUtils.isNotEmpty(direction)) {
            		if("in".equalsIgnoreCase(direction)) {
            			animationInfo.setEffectStyle(0);
            		}else if("out".equalsIgnoreCase(direction)){
            			animationInfo.setEffectStyle(1);
            		}
            	}
            }else if(TAG_ARRAY_RANDOM_LINE.equals(childName)){//随机线条
            	animationInfo.setEffectIndex(14);
            	String speed = child.attributeValue(ATTRIBUTE_EFFECTS_SPEED);
            	applyTransitionSpeed(speed, animationInfo);
            	// This branch reads the same attribute as the TAG_ARRAY_BOX branch and also always
            	// writes a style, with 0 for anything other than "vertical".
            	String direction = child.attributeValue(ATTRIBUTE_RANDOM_EFFECT_DIRECTION);
            	if("vertical".equalsIgnoreCase(direction)) {
            		animationInfo.setEffectStyle(1);
            	}else{
            		animationInfo.setEffectStyle(0);
            	}
            }else if(TAG_ARRAY_BLINDS.equals(childName)){//随机效果
            	// No speed is read here, and none for TAG_ARRAY_DISAPPEAR either, so any speed set
            	// earlier remains.
            	animationInfo.setEffectIndex(15);
            }else if(TAG_ARRAY_DISSOLVEOUT.equals(childName)){//向外溶解
            	animationInfo.setEffectIndex(16);
            	String speed = child.attributeValue(ATTRIBUTE_EFFECTS_SPEED);
            	applyTransitionSpeed(speed, animationInfo);
            }else if(TAG_ARRAY_DISAPPEAR.equals(childName)){//消失
            	animationInfo.setEffectIndex(17);
            }else if(TAG_ARRAY_YR_EXTEND.equals(childName)){//圆形扩展
            	animationInfo.setEffectIndex(18);
            	String speed = child.attributeValue(ATTRIBUTE_EFFECTS_SPEED);
            	applyTransitionSpeed(speed, animationInfo);
            	String direction = child.attributeValue(ATTRIBUTE_TEXT_EFFECT_DIRECTION);
            	if (HtmlUtils.isNotEmpty(direction)) {
            		if("in".equalsIgnoreCase(direction)) {
            			animationInfo.setEffectStyle(0);
            		}else if("out".equalsIgnoreCase(direction)){
            			animationInfo.setEffectStyle(1);
            		}
            	}
            }
            else{
				// An unrecognized child resets the index to 0 and overwrites any earlier match in
				// the same list. The speed and style are not touched.
				animationInfo.setEffectIndex(0);
            }
        }
    }
    
    /**
     * Handles emphasis effects. Matched branches set only the index and then fall through to the
     * shared speed read after the chain. As in the transition reader, the last child wins.
     */
    private void readEmphasisEffects(Element element , AnimationInfo animationInfo) throws Exception {
        List<Element> list = element.elements();
        if (list == null) return;
        
        int count = list.size();
        for(int i = 0; i < count; i++){
            Element child = list.get(i);
            if(child == null) continue;
            
            String childName = child.getName();
            
            if("弹跳_6B7D".equals(childName)){
            	animationInfo.setEffectIndex(35);
            }else if("放大_6B89".equals(childName)){
				animationInfo.setEffectIndex(36);
			}else if("飞旋_6B7E".equals(childName)){
				animationInfo.setEffectIndex(37);
			}else if("浮动_6B8A".equals(childName)){
				animationInfo.setEffectIndex(38);
			}else if("光速_6B7F".equals(childName)){
				animationInfo.setEffectIndex(39);
			}else if("滑翔_6B8B".equals(childName)){
				animationInfo.setEffectIndex(40);
			}else if("挥鞭式_6B80".equals(childName)){
				animationInfo.setEffectIndex(41);
			} else if("挥舞_6B8C".equals(childName)){
				animationInfo.setEffectIndex(42);
			} else if("空翻_6B81".equals(childName)){
				animationInfo.setEffectIndex(43);
			} else if("螺旋飞出_6BCF".equals(childName)){
				animationInfo.setEffectIndex(44);
			} else if("投掷_6B8E".equals(childName)){
				animationInfo.setEffectIndex(45);
			} else if("玩具风车_6B83".equals(childName)){
				animationInfo.setEffectIndex(46);
			} else if("线形_6B8F".equals(childName)){
				animationInfo.setEffectIndex(47);
			} else if("向下曲线_6BD0".equals(childName)){
				animationInfo.setEffectIndex(48);
			} else if("旋转_6B84".equals(childName)){
            	// This is the only emphasis branch that reads a direction. Missing or
            	// non-"vertical" values give style 0.
            	animationInfo.setEffectIndex(49);
            	String speed = child.attributeValue(ATTRIBUTE_EFFECTS_SPEED);
            	applyTransitionSpeed(speed, animationInfo);
            	String direction = child.attributeValue(ATTRIBUTE_RANDOM_EFFECT_DIRECTION);
            	if("vertical".equalsIgnoreCase(direction)) {
            		animationInfo.setEffectStyle(1);
            	} else {
            		animationInfo.setEffectStyle(0);
            	} 
            	// The speed has already been applied in this branch. Without this continue, the
            	// shared read below would apply it a second time.
            	continue;
            }else if("折叠_6B90".equals(childName)){
				animationInfo.setEffectIndex(50);
			}else if("字幕式_6B87".equals(childName)){
				animationInfo.setEffectIndex(51);
			}else{
				// unknown effects fall back to the default without reading the speed
				animationInfo.setEffectIndex(35);
				continue;
			}
            // Reached by every matched branch except rotate, which leaves the loop iteration
            // early.
            String speed = child.attributeValue(ATTRIBUTE_EFFECTS_SPEED);
        	applyTransitionSpeed(speed, animationInfo);
        }
        
    }
    
    /**
     * Handles style effects. Every matched branch reads its own speed, and there is no shared read
     * after the chain. The last child decides the index.
     */
    private void readStyleEffects(Element element , AnimationInfo animationInfo) throws Exception {
        List<Element> list = element.elements();
        if (list == null) return;
        
        int count = list.size();
        for(int i = 0; i < count; i++){
            Element child = list.get(i);
            if(child == null) continue;
            
            String childName = child.getName();
            
            // This chain tests tags in an order that differs from index order: indices 24 to 34
            // come first, and the branch for 23 comes last.
            if("翻转时由近及远_6BCB".equals(childName)){//翻转时由近及远
				animationInfo.setEffectIndex(24);
            	String speed = child.attributeValue(ATTRIBUTE_EFFECTS_SPEED);
            	applyTransitionSpeed(speed, animationInfo);
			}else if("回旋_6B75".equals(childName)){
				animationInfo.setEffectIndex(25);
				String speed = child.attributeValue(ATTRIBUTE_EFFECTS_SPEED);
            	applyTransitionSpeed(speed, animationInfo);
			}else if("渐出_6BCC".equals(childName)){
				animationInfo.setEffectIndex(26);
				String speed = child.attributeValue(ATTRIBUTE_EFFECTS_SPEED);
            	applyTransitionSpeed(speed, animationInfo);
			}else if("上升_6B76".equals(childName)){
				animationInfo.setEffectIndex(27);
				String speed = child.attributeValue(ATTRIBUTE_EFFECTS_SPEED);
            	applyTransitionSpeed(speed, animationInfo);
			}else if("伸缩_6BCD".equals(childName)){
				animationInfo.setEffectIndex(28);
				String speed = child.attributeValue(ATTRIBUTE_EFFECTS_SPEED);
            	applyTransitionSpeed(speed, animationInfo);
			}else if("缩放_6B72".equals(childName)){
				animationInfo.setEffectIndex(29);
            	String speed = child.attributeValue(ATTRIBUTE_EFFECTS_SPEED);
            	applyTransitionSpeed(speed, animationInfo);
            	// The only values recognized here are three "out" variants, mapped to 0 to 2, and
            	// three "in" variants, mapped to 3 to 5. For example, "in-slightly" gives 5.
            	String direction = child.attributeValue("方向_E829");
            	if (HtmlUtils.isNotEmpty(direction)) {
            		if("out".equalsIgnoreCase(direction)) {
            			animationInfo.setEffectStyle(0);
            		}else if("out-to-screen-center".equalsIgnoreCase(direction)){
            			animationInfo.setEffectStyle(1);
            		}else if("out-slightly".equalsIgnoreCase(direction)){
            			animationInfo.setEffectStyle(2);
            		} else if ("in".equalsIgnoreCase(direction)) {
            			animationInfo.setEffectStyle(3);
            		} else if ("in-to-screen-bottom".equalsIgnoreCase(direction)) {
            			animationInfo.setEffectStyle(4);
            		} else if ("in-slightly".equalsIgnoreCase(direction)) {
            			animationInfo.setEffectStyle(5);
            		}
            	}
			}else if("下沉_6BCE".equals(childName)){
				animationInfo.setEffectIndex(30);
				String speed = child.attributeValue(ATTRIBUTE_EFFECTS_SPEED);
            	applyTransitionSpeed(speed, animationInfo);
			}else if("下降_6B78".equals(childName)){
				animationInfo.setEffectIndex(31);
				String speed = child.attributeValue(ATTRIBUTE_EFFECTS_SPEED);
            	applyTransitionSpeed(speed, animationInfo);
			}else if("颜色打字机_6B79".equals(childName)){
				animationInfo.setEffectIndex(32);
				String speed = child.attributeValue(ATTRIBUTE_EFFECTS_SPEED);
            	applyTransitionSpeed(speed, animationInfo);
			}else if("展开_6B6B".equals(childName)){
				animationInfo.setEffectIndex(33);
				String speed = child.attributeValue(ATTRIBUTE_EFFECTS_SPEED);
            	applyTransitionSpeed(speed, animationInfo);
			}else if("中心旋转_6B7B".equals(childName)){
				animationInfo.setEffectIndex(34);
				String speed = child.attributeValue(ATTRIBUTE_EFFECTS_SPEED);
            	applyTransitionSpeed(speed, animationInfo);
			}else if("层叠_6BC9".equals(childName)){
				// Index 23 is also the fallback below, so after reading, this tag cannot be told
				// apart from an unknown child by its index alone.
				animationInfo.setEffectIndex(23);
            	String speed = child.attributeValue(ATTRIBUTE_EFFECTS_SPEED);
            	applyTransitionSpeed(speed, animationInfo);
            	// "across" maps to 0, and the four to-* values map to 1 to 4. The to-* order is
            	// shifted by one compared with the transition branches, so "to-bottom" gives 1
            	// here but 0 there.
            	String direction = child.attributeValue("方向_6BCA");
            	if (HtmlUtils.isNotEmpty(direction)) {
            		if("across".equalsIgnoreCase(direction)) {
            			animationInfo.setEffectStyle(0);
            		}else if("to-bottom".equalsIgnoreCase(direction)){
            			animationInfo.setEffectStyle(1);
            		}else if("to-left".equalsIgnoreCase(direction)){
            			animationInfo.setEffectStyle(2);
            		}else if("to-right".equalsIgnoreCase(direction)){
            			animationInfo.setEffectStyle(3);
            		}else if("to-top".equalsIgnoreCase(direction)){
            			animationInfo.setEffectStyle(4);
            		}
            	}
			}else{
				// An unknown child sets index 23 without reading a speed or a direction, so any
				// speed and style set earlier remain.
				animationInfo.setEffectIndex(23);
			}
        }
        
    }
    

}
