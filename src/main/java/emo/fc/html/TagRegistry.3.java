package emo.fc.html;

import com.android.java.awt.Color;
import emo.commonkit.FillPaintKit;
import emo.commonkit.image.ImageKit;
import emo.commonkit.number.NumberUtil2;
import emo.doors.DoorsSheet;
import emo.doors.SharedAttrLib;
import emo.fc.f.animation.SlideUtils;
import emo.commonkit.BitFlags;
import emo.frame.shape.FcShapeLayout;
import emo.frame.shape.ShapeFactory;
import emo.graphics.attr.BorderAttrHelper;
import emo.graphics.objects.SolidObject;
import emo.graphics.shapes.Arc;
import emo.graphics.shapes.BaseShape;
import emo.pg.model.shape.AnimationInfo;
import app.editor.ShapeObject;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import orge.dom4j.Element;

public class TagRegistry {

	
	private ImportContext context2;
	private ShapeObject currentShape;
	private String basePath;


	private Element currentElement;
	private SharedAttrLib attLib;
	private ShapeFactory shape;
	private DoorsSheet document3;


	private SlideXmlReader context;


	private int shapeType = -1;
	private boolean enabledFlag;


	private int cellIndex = -1;
	protected ArrayList<String> pathStrings;
	
	private int lastLibIndex = -1;

	protected float borderWidth;
	private boolean flipHorizontal;
	private boolean flipVertical;
	 public byte docType;
	
	/**
	 * If docType is 2 and forcedash="f" is the element's only attribute, nothing is changed.
	 */
	private void applyLineStyle(Element lineElement, String definedValue) {
	        // 检查是否需要跳过处理
	        if (docType == 2 && "f".equalsIgnoreCase(lineElement.attributeValue("forcedash", true)) && lineElement.attributes().size() == 1) {
	            return;
	        }

	        // 获取属性库和当前属性值
	        SharedAttrLib attributeLibrary = shape.getSharedAttrLib();
	        int fillAttRow = currentShape.getFillAttRow();
	        int currentLineOtherLib = currentShape.getLineOtherLib();
	        
	        // 获取各种属性值
	        String isLineEnabled = lineElement.attributeValue("on", true);
	        String dashStyleValue = lineElement.attributeValue("dashstyle", true);
	        String lineWidthValue = lineElement.attributeValue("linestyle", true);
	        String colorValue = lineElement.attributeValue("color", true);
	        String opacityValue = lineElement.attributeValue("opacity", true);
	        String weightValue = lineElement.attributeValue("weight", true);
	        String endCapValue = lineElement.attributeValue("endcap", true);
	        boolean halfOpacity = "32768f".equalsIgnoreCase(lineElement.attributeValue("opacity", true));
	        String pictureSrc = lineElement.attributeValue("src", true);

	        // 检查是否启用线条
	        if ("f".equalsIgnoreCase(isLineEnabled)) {
	            // 禁用线条并设置
	            currentShape.setLineOtherLib(FillPaintKit.setFlagInt(attributeLibrary, fillAttRow, currentLineOtherLib, false));
	            return;
	        } else if ("f".equalsIgnoreCase(definedValue) && !"t".equalsIgnoreCase(isLineEnabled)) {
	            // 如果线条未启用且定义值无效，直接返回
	            return;
	        }

	        // 获取线条属性库和属性行
	        int currentAttLib = currentShape.getLineAttLib();
	        int lineAttRow = currentShape.getLineAttRow();

	        // 处理虚线样式
	        if (dashStyleValue != null) {
	            currentAttLib = BorderAttrHelper.setStyle(attributeLibrary, lineAttRow, currentAttLib,
	                    parseLineDashStyle(dashStyleValue, endCapValue));
	        }

	        // 处理复合线型
	        if (lineWidthValue != null) {
	            // Unknown linestyle names fall back to 0. thinThick maps to 3 and thickThin to 2,
	            // which is not the order they are tested in.
	            int lineWidthType = 0; // 默认单线
	            if (lineWidthValue.equalsIgnoreCase("thinThin")) {
	                lineWidthType = 1; // 细线-细线
	            } else if (lineWidthValue.equalsIgnoreCase("thinThick")) {
	                lineWidthType = 3; // 细线-粗线
	            } else if (lineWidthValue.equalsIgnoreCase("thickThin")) {
	                lineWidthType = 2; // 粗线-细线
	            } else if (lineWidthValue.equalsIgnoreCase("thickBetweenThin")) {
	                lineWidthType = 4; // 粗线-细线-粗线
	            }
	            currentAttLib = BorderAttrHelper.setWidth(attributeLibrary, lineAttRow, currentAttLib, lineWidthType);
	        }

	        // 获取当前线条颜色，缺省为黑色
	        Color currentColor = FillPaintKit.getBaseColor(attributeLibrary, fillAttRow, currentLineOtherLib);
	        Color defaultColor = Color.BLACK;
	        if (currentColor == null) {
	            currentColor = defaultColor;
	        }

	        // 解析并设置颜色
	        if (colorValue != null) {
	            currentColor = HtmlUtils.parseColor(colorValue);
	            currentLineOtherLib = FillPaintKit.setFillColor(attributeLibrary, fillAttRow, currentLineOtherLib,
	                    currentColor);
	        }

	        // 解析并设置透明度
	        if (HtmlUtils.isNotEmpty(opacityValue)) {
	            int opacityPercentage = FcShapeLayout.scaleToPercent(NumberUtil2.parseFloat(opacityValue, 0.0F));
	            // After scaling, only 1 to 100 percent is applied. Zero, negative or larger
	            // results leave the stored transparency unchanged.
	            if (opacityPercentage > 0 && opacityPercentage <= 100) {
	                currentLineOtherLib = FillPaintKit.setFillIntBeta(attributeLibrary, fillAttRow, currentLineOtherLib, opacityPercentage);
	            }
	        }

	        // 解析并设置线宽
	        if (weightValue != null) {
	            currentAttLib = BorderAttrHelper.setRadius(attributeLibrary, lineAttRow, currentAttLib,
	                    HtmlUtils.parseCssLength(weightValue));
	        }

	        // 根据末端样式调整属性
	        if ("square".equalsIgnoreCase(endCapValue)) {
	            currentAttLib = BorderAttrHelper.setSide(attributeLibrary, lineAttRow, currentAttLib, 2);
	        }
	        // The line attribute is committed here, before the arrows. Colour, transparency and
	        // pattern collect in currentLineOtherLib, which is written to the shape only at the
	        // very end.
	        currentShape.setLineAttLib(currentAttLib);

	        // 处理透明度
	        if (halfOpacity) {
	            currentLineOtherLib = FillPaintKit.setFillIntBeta(attributeLibrary, fillAttRow, currentLineOtherLib, 50);
	        }

	        // 设置箭头样式和大小
	        BaseShape shapeObject = currentShape.getShapeByPointer();
	        String startArrowStyle = lineElement.attributeValue("startarrow", true);
	        if (startArrowStyle != null) {
	            shapeObject.setBeginArrowStyle(parseTransitionType(startArrowStyle, true));
	            shapeObject.setBeginArrowSize(parseTurnMode(lineElement.attributeValue("startarrowwidth", true), 
	                    lineElement.attributeValue("startarrowlength", true)));
	        }

	        String endArrowStyle = lineElement.attributeValue("endarrow", true);
	        if (endArrowStyle != null) {
	            shapeObject.setEndArrowStyle(parseTransitionType(endArrowStyle, false));
	            shapeObject.setEndArrowSize(parseTurnMode(lineElement.attributeValue("endarrowwidth", true), 
	                    lineElement.attributeValue("endarrowlength", true)));
	        }

	        // 处理图案填充
	        String fillType = lineElement.attributeValue("filltype", true);
	        // A pattern needs both filltype="pattern" and a src. If color2 is missing or fails to
	        // parse, the background is white.
	        if ("pattern".equalsIgnoreCase(fillType) && pictureSrc != null) {
	            Color patternColor = HtmlUtils.parseColor(lineElement.attributeValue("color2", true));
	            if (patternColor == null) {
	                patternColor = Color.WHITE;
	            }

	            int patternId = -1;
	            try {
	                String resourcePath = null;
	                // Resolution order is the context base URL when useBaseUrl is set, then the
	                // resource resolver when enabledFlag is set, otherwise basePath.
	                if (context2 != null) {
	                    if (context2.useBaseUrl) {
	                        URL sourceUrl = HtmlUtils.resolveUrl(context2.baseUrl, pictureSrc, context2.encoding);
	                        resourcePath = sourceUrl.getPath();
	                    } else if (enabledFlag) {
	                        resourcePath = context2.getResourceResolver().resolve(pictureSrc);
	                    } else {
	                        URL sourceUrl = HtmlUtils.resolveUrl(basePath, pictureSrc, context2.encoding);
	                        resourcePath = sourceUrl.getPath();
	                    }
	                } else {
	                    URL sourceUrl = HtmlUtils.resolveUrl(basePath, pictureSrc, context2.encoding);
	                    resourcePath = sourceUrl.getPath();
	                }
	                // 解析并设置图片路径
	                resourcePath = BitFlags.normalizePath(resourcePath);
	                resourcePath = ImageKit.getFormatPath(resourcePath);
	                // 检测图片格式并分配ID
	                patternId = detectShapeType(resourcePath);
	            } catch (Exception ex) {
	                FcShapeLayout.logException(ex);
	            }

	            // 如果找到图案ID，设置填充图案
	            if (patternId != -1) {
	                // The line colour is the pattern foreground and color2 is the background.
	                currentLineOtherLib = FillPaintKit.buildShadowFill(attributeLibrary, fillAttRow, currentLineOtherLib, patternId, -1,
	                        currentColor, -1, patternColor, 0);
	            }
	        }

	        // 更新当前形状的线条属性
	        currentShape.setLineOtherLib(currentLineOtherLib);
	    

	}
	
	/**
	 * Builds one AnimationInfo from the element: sound, delay in milliseconds turned into seconds
	 * (1500 becomes 1.5), dim colour, after-build effect, level, effect and direction. It is then
	 * stored in the context map.
	 */
	private void readAnimation(Element element, int animationIndex) {
        // 创建动画信息对象
        AnimationInfo animationInfo = new AnimationInfo(document3);

        // 处理声音元素
        Element soundElement = (Element) HtmlUtils.findChildNode(element, "SOUND");
        if (soundElement != null) {
            String soundHref = soundElement.attributeValue("href", true);
            // 如果声音元素存在且有href属性，处理声音文件路径
            if (soundHref != null) {
                String soundPath = BitFlags.normalizePath(soundHref);
                try {
                    // 处理声音文件路径
                    if (context2 != null) {
                        if (context2.useBaseUrl) {
                            URL soundUrl = HtmlUtils.resolveUrl(context2.baseUrl, soundPath, context2.encoding);
                            soundPath = soundUrl.getPath();
                        } else if (enabledFlag) {
                            soundPath = context2.getResourceResolver().resolve(soundPath);
                        } else {
                            URL soundUrl = HtmlUtils.resolveUrl(basePath, soundPath, context2.encoding);
                            soundPath = soundUrl.getPath();
                        }
                    } else {
                        URL soundUrl = HtmlUtils.resolveUrl(basePath, soundPath, context2.encoding);
                        soundPath = soundUrl.getPath();
                    }
                    // 格式化声音文件路径
                    soundPath = ImageKit.getFormatPath(soundPath);
                } catch (Exception e) {
                    FcShapeLayout.logException(e);
                }
                // 如果处理后的路径不为null，添加到动画信息中
                if (soundPath != null) {
                    context.otherSoundPaths = SlideUtils.addSoundPath(animationInfo, soundPath, context.otherSoundPaths);
                }
            } else {
                // 如果声音元素没有href属性，设置声音索引为0
                animationInfo.setSoundIndex(0);
            }
        }

        // 设置动画播放延迟时间
        animationInfo.setPlayDelay(HtmlUtils.parseNumber(element.attributeValue("delay", true), 0.0f) / 1000.0f);

        // 处理颜色变暗属性
        String dimColor = element.attributeValue("dimcolor", true);
        // Scheme names select after-play effect 0 with colour indices 0 to 7. Any other value is
        // read as comma-separated red, green and blue, so "255,0,0" gives effect 1, index -1 and
        // pure red.
        if (dimColor != null) {
            // 根据不同的颜色值设置相应的颜色效果
            if ("schemeBackground".equalsIgnoreCase(dimColor)) {
                animationInfo.setEffectAfterPlay((byte) 0);
                animationInfo.setAfterPlayColorIndex(0);
            } else if ("schemeText".equalsIgnoreCase(dimColor)) {
                animationInfo.setEffectAfterPlay((byte) 0);
                animationInfo.setAfterPlayColorIndex(1);
            } else if ("schemeShadow".equalsIgnoreCase(dimColor)) {
                animationInfo.setEffectAfterPlay((byte) 0);
                animationInfo.setAfterPlayColorIndex(2);
            } else if ("schemeTitle".equalsIgnoreCase(dimColor)) {
                animationInfo.setEffectAfterPlay((byte) 0);
                animationInfo.setAfterPlayColorIndex(3);
            } else if ("schemeFill".equalsIgnoreCase(dimColor)) {
                animationInfo.setEffectAfterPlay((byte) 0);
                animationInfo.setAfterPlayColorIndex(4);
            } else if ("schemeAccent".equalsIgnoreCase(dimColor)) {
                animationInfo.setEffectAfterPlay((byte) 0);
                animationInfo.setAfterPlayColorIndex(5);
            } else if ("schemeHyperlink".equalsIgnoreCase(dimColor)) {
                animationInfo.setEffectAfterPlay((byte) 0);
                animationInfo.setAfterPlayColorIndex(6);
            } else if ("schemeFollowed".equalsIgnoreCase(dimColor)) {
                animationInfo.setEffectAfterPlay((byte) 0);
                animationInfo.setAfterPlayColorIndex(7);
            } else {
                // 如果不匹配任何预定义的颜色值，解析颜色值
                float[] colorComponents = HtmlUtils.parseFloatListBy(dimColor, ',');
                if (colorComponents != null && colorComponents.length > 0) {
                    animationInfo.setEffectAfterPlay((byte) 1);
                    animationInfo.setAfterPlayColorIndex(-1);
                    animationInfo.setAfterPlayColor(new Color((int) colorComponents[0], (int) colorComponents[1], (int) colorComponents[2]).getRGB());
                }
            }
        }

        // 处理动画播放后效果属性
        String afterBuild = element.attributeValue("afterbuild", true);
        // This runs after the dim-colour step, so a missing afterbuild overwrites any effect that
        // dimcolor set with 2, while an unrecognised afterbuild value keeps the dimcolor effect.
        if (afterBuild == null) {
            // 如果属性不存在，使用默认的播放后效果
            animationInfo.setEffectAfterPlay((byte) 2);
        } else {
            // 如果属性存在，根据不同的值设置相应的隐藏效果
            if ("hideImmediate".equalsIgnoreCase(afterBuild)) {
                animationInfo.setEffectAfterPlay((byte) 3);
            } else if ("hide".equalsIgnoreCase(afterBuild)) {
                animationInfo.setEffectAfterPlay((byte) 4);
            }
        }

        // 获取动画级别
        String level = element.attributeValue("level", true);
        // Unlike the other settings, the level goes into a field of this class, not into the
        // AnimationInfo. It is -1 when absent.
        lastLibIndex = NumberUtil2.parseInt(level, -1);

        // 获取动画效果
        String effect = element.attributeValue("effect", true);
        // 获取动画方向
        String direction = element.attributeValue("direction", true);
        // Byte 0 is stored as the effect and byte 1 as the effect style.
        byte[] effectInfo = parseFillCode(effect, direction);

        // 设置动画效果和方向
        animationInfo.setEffectInfo(0, effectInfo[0]);
        animationInfo.setEffectStyle(effectInfo[1]);
        animationInfo.setShapeID(animationIndex);

        // 确保上下文中的动画信息映射已创建
        if (context.animationInfos == null) {
            context.animationInfos = new HashMap<Integer, AnimationInfo>();
        }

        // 处理动画编号
        if (element.attributeValue("Number", true) != null) {
            int animationNumber = Integer.valueOf(element.attributeValue("Number", true));
            // The count only ever grows. A Number below it leaves the count unchanged.
            if (animationNumber > context.animationCount) {
                context.animationCount = animationNumber;
            }
        }

        // 将动画信息添加到上下文的动画信息映射中
        context.animationInfos.put(context.animationCount, animationInfo);
    }


	/**
	 * Line and fill are switched off first, so a shape without a style element or without refs
	 * ends with neither. Each ref found afterwards turns its part back on. The fill is rebuilt
	 * from 0, dropping any earlier fill value.
	 */
	private void applyStyleRefs(Element shapeElement, SolidObject target) {
		// 设置线条属性为非显示
		target.setLineOtherLib(FillPaintKit.setFlagInt(this.attLib, target.getFillAttRow(), target.getLineOtherLib(), false));
		// 设置填充属性为非显示
		target.setFillAttLib(FillPaintKit.setFlagInt(this.attLib, target.getFillAttRow(), 0, false));

		// 从形状元素中获取样式元素
		Element styleElement = shapeElement.element("style");
		if (styleElement != null) {
			// 获取线型引用元素
			Element lineRefElement = styleElement.element("lnRef");
			if (lineRefElement != null) {
				// 应用线型引用
				this.applyLineRef(lineRefElement, target);
			}

			// 获取填充引用元素
			Element fillRefElement = styleElement.element("fillRef");
			if (fillRefElement != null) {
				// 应用填充样式
				this.applyFillStyle(fillRefElement, target);
			}

			// 获取效果引用元素
			Element effectRefElement = styleElement.element("effectRef");
			if (effectRefElement != null) {
				// 应用效果引用
				this.applyShadow(effectRefElement, target);
			}
		}
	}


	
    private void applyArcGeometry(Element shapeElement, String coordinateData, float[] additionalParams) {
        // 获取当前形状的弧形对象
        Arc arc = (Arc) this.currentShape.getShapeByPointer();

        // 如果存在坐标数据且能解析，应用它
        int[] parsedCoordinates = coordinateData != null ? this.parsePathData(coordinateData, ',', true) : null;
        // The parsed array must hold at least 18 values. Entries 0-7 and 16-17 are kept, and 8-15
        // are dropped.
        if (parsedCoordinates != null) {
            // 创建一个新的坐标数组，包含解析后坐标的特定部分
            int[] finalCoordinates = new int[] {
                parsedCoordinates[0], parsedCoordinates[1], parsedCoordinates[2], parsedCoordinates[3],
                parsedCoordinates[4], parsedCoordinates[5], parsedCoordinates[6], parsedCoordinates[7],
                parsedCoordinates[16], parsedCoordinates[17]
            };
            // 如果存在额外的参数并且它们的长度为2，应用几何形状
            if (additionalParams != null && additionalParams.length == 2) {
                FcShapeLayout.applyArcGeometry(this.currentShape, finalCoordinates, (int) additionalParams[0], (int) additionalParams[1]);
            }
        } else {
            // 否则设置默认的椭圆数据
            arc.setOvalData(
                this.currentShape.getWidth() * 2.0f,
                this.currentShape.getHeight() * 2.0f,
                this.currentShape.getX(),
                this.currentShape.getHeight() + this.currentShape.getY()
            );
        }

        // 初始化弧形的数据
        arc.initData(this.currentShape, 19);

        // 如果需要水平或垂直翻转，应用翻转效果
        if (this.flipHorizontal || this.flipVertical) {
            arc.flip(this.flipHorizontal, this.flipVertical);
            // 如果水平翻转被设置，更新当前形状的水平翻转属性
            if (this.flipHorizontal) {
                this.currentShape.setHorizontalFlip(true);
            }
            // 如果垂直翻转被设置，更新当前形状的垂直翻转属性
            if (this.flipVertical) {
                this.currentShape.setVerticalFlip(true);
            }
            // 重置翻转标志
            this.flipVertical = false;
            this.flipHorizontal = false;
        }
    }

}
