/*
 * Builds an XML tree for a presentation and streams it to a temporary object.xml file through the
 * inherited xmlWriter. writeContent runs the export in a fixed order. It writes the default
 * paragraph styles first, then the shared settings: page setup, the layout and text style sets,
 * view, zoom, show settings and header/footer. Masters, slides, numbering, fonts and an extension
 * block follow. Masters must come before slides, because writeMaster fills masterElements and
 * colorSchemeParent and needs pageSetupRef from writePageSetup. currentColorScheme is switched as
 * each master, slide and notes page is written, so getColorScheme answers with the scheme of
 * whatever is being emitted.
 */
package emo.fc.export;

import com.android.java.awt.Color;

import app.editor.ShapeObject;
import emo.commonkit.media.sound.SoundPlayer;
import emo.commonobj.CustomShowList;
import emo.commonobj.IntList;
import emo.commonobj.pg.ColorScheme;
import emo.commonobj.pg.CustomShow;
import emo.commonobj.pg.SlideLayout;
import emo.fc.ppt.animation.ShapeKindCheck;
import emo.fc.html.HtmlUtils;
import emo.fc.html.SlideConstants;
import emo.commonkit.BitFlags;
import emo.frame.shape.FcShapeLayout;
import emo.graphics.objects.SolidObject;
import emo.pg.model.Presentation;
import emo.pg.model.shape.AnimationInfo;
import emo.pg.model.slide.AnimationItem;
import emo.pg.model.slide.BasicSlide;
import emo.pg.model.slide.HandoutMaster;
import emo.pg.model.slide.MainMaster;
import emo.pg.model.slide.Master;
import emo.pg.model.slide.NoteMaster;
import emo.pg.model.slide.NotePage;
import emo.pg.model.slide.Slide;
import emo.pg.model.slide.SlideMaster;
import emo.pg.ptext.PUtilities;
import emo.simpletext.model.ESimpleAttributeSet;
import emo.simpletext.model.ParagraphElement;
import emo.wp.model.WPDocument;

import java.io.File;
import java.io.FileOutputStream;
import java.util.HashMap;
import java.util.List;
import java.util.Vector;

import orge.dom4j.Element;

public class PresentationXmlExporter extends BaseExporter {
	/** True while the notes page of a slide with the default notes is written (nothing reads it yet). */
	private boolean defaultNote;
	private Presentation presentation;
	/**
	 * Element that receives 配色方案 children; writeMaster points it at the current master's scheme
	 * set, and writeColorScheme can redirect it through masterElements.
	 */
	private Element colorSchemeParent;
	/**
	 * Container for 页面版式 elements, created in writeContent before masters and slides so
	 * writeSlideLayout can append to it; it is detached again when nothing was added.
	 */
	private Element layoutSetElement;
	/**
	 * Container for 文本式样 elements, created in writeContent before writeMasters, which calls
	 * writeTextStyleSet once per slide master.
	 */
	private Element textStyleSetElement;
	/**
	 * Identifier of the single page setup produced by writePageSetup; every master element
	 * references it, so writePageSetup has to run first.
	 */
	private String pageSetupRef;
	/**
	 * Scheme returned by getColorScheme; it is reassigned for each master, slide, paired master
	 * and notes page before their content is written.
	 */
	private ColorScheme currentColorScheme;
	/**
	 * Stream to the temporary object.xml file; it is handed to xmlWriter in writeContent and
	 * closed there on both the normal and the failing path.
	 */
	private FileOutputStream outputStream;
	/**
	 * Lookup from a scheme column index to an already issued reference string, consulted by
	 * getColorSchemeRef; it stays null until that method first runs.
	 */
	private HashMap<Integer, String> colorSchemeRefs;
	/**
	 * Maps a master identifier to that master's 配色方案集 element; it is filled by writeMaster and
	 * read by writeColorScheme when a master name is given.
	 */
	private HashMap<String, Element> masterElements;

	/**
	 * Wires the inherited document fields from the presentation: the main sheet, its auxiliary
	 * sheet as table model, and the outline document, which is cast to WPDocument and supplies the
	 * style manager used for based-style lookup and paragraph collapse state.
	 */
	public PresentationXmlExporter(Presentation doc) {
		super(2, doc.getAuxSheet().getParent());
		this.presentation = doc;
		this.docTable = doc.getMainSheet();
		this.tableModel = this.docTable.getAuxSheet();
		this.docContext2 = (WPDocument) this.presentation.getOutlineDoc();
		this.styleManager = this.docContext2.getAttributeStyleManager();
	}

	/**
	 * Emits one 段落式样 element. The default set uses tag u0044 and the master text styles use p0135.
	 * The identifier is idPrefixes[5] formatted with the style index and is also stored in
	 * langCode, which stays set for the attribute writers called afterwards. A based-style
	 * reference is added only when the style manager reports an index that is zero or more and is
	 * not Integer.MAX_VALUE. That same reference is passed to writeParagraphAttributes; otherwise
	 * it receives null.
	 */
	private void writeParagraphStyle(Element parent, ESimpleAttributeSet style, String type, int index, boolean isDefault) {
		Element pfs = XmlBuilder.addChildWithAttributes(parent, "段落式样",
				isDefault ? "u0044" : "p0135", "标识符 名称 类型 别名 基式样引用 后继式样引用");
		String[] prefixes = ExportConstants.idPrefixes;
		this.langCode = ValueParser.formatIndexed(prefixes[5], index);
		XmlBuilder.setAttribute(pfs, "t", "标识符", this.langCode);
		XmlBuilder.setAttribute(pfs, "t", "名称", type);
		XmlBuilder.setAttribute(pfs, "t", "类型", ExportConstants.typeNames[0]);
		String refID = null;
		int baseStyleID = styleManager.getBasedStyle(style);
		if (baseStyleID >= 0 && baseStyleID != Integer.MAX_VALUE) {
			refID = ValueParser.formatIndexed(prefixes[5], baseStyleID);
			XmlBuilder.setAttribute(pfs, "t", "基式样引用", refID);
		}
		writeParagraphAttributes(pfs, style, refID);
		writeSentenceProperties(pfs, style);
	}

	/**
	 * With a null slide, writes the presentation-wide slide header/footer flags. Each flag
	 * attribute appears only when true, except 标题幻灯片中不显示, which is set when isShowOnTitleSlide is
	 * false. The date string and footer text are added only when they are non-empty. With a slide,
	 * only model type 3 produces output; other types leave root untouched.
	 */
	private void writeHeaderFooter(Element root, BasicSlide slide) {
		if (slide == null) {
			if (this.presentation.isShowDateTime()) {
				XmlBuilder.setAttribute(root, "p0141", "是否显示日期和时间", "true");
			}
			if (this.presentation.isShowFooter()) {
				XmlBuilder.setAttribute(root, "p0141", "是否显示页脚", "true");
			}
			if (this.presentation.isAutoUpdateDateTime()) {
				XmlBuilder.setAttribute(root, "p0141", "是否自动更新日期和时间", "true");
			}
			if (this.presentation.isShowNumber()) {
				XmlBuilder.setAttribute(root, "p0141", "是否显示幻灯片编号", "true");
			}
			if (!this.presentation.isShowOnTitleSlide()) {
				XmlBuilder.setAttribute(root, "p0141", "标题幻灯片中不显示", "true");
			}
			String dateTime = this.presentation.getDateTimeString();
			Element ele;
			if (dateTime != null && dateTime.length() > 0) {
				ele = XmlBuilder.addChild(root, "日期和时间字符串", "p0161");
				XmlBuilder.setText(ele, dateTime);
			}
			String footerStr = this.presentation.getFooterContent();
			if (footerStr != null && footerStr.length() > 0) {
				ele = XmlBuilder.addChild(root, "页脚", "p0162");
				XmlBuilder.setText(ele, footerStr);
			}
			return;
		}
		// writeHeaderFooterSet passes the note master here, so model type 3 is the case it expects
		// to fill the 讲义和备注页眉页脚 element.
		switch (slide.getModelType()) {
		case 3:
			if (slide.isShowFooter()) {
				XmlBuilder.setAttribute(root, "p0142", "是否显示页脚", "true");
			}
			if (slide.isShowHeader()) {
				XmlBuilder.setAttribute(root, "p0142", "是否显示页眉", "true");
			}
			if (slide.isShowNumber()) {
				XmlBuilder.setAttribute(root, "p0142", "是否显示页码", "true");
			}
			if (slide.isShowDateTime()) {
				XmlBuilder.setAttribute(root, "p0142", "是否显示日期和时间", "true");
			}
			if (slide.isAutoUpdateDateTime()) {
				XmlBuilder.setAttribute(root, "p0142", "是否自动更新日期和时间", "true");
			}
			String str = slide.getHeaderContent();
			Element ele;
			if (str != null && str.length() > 0) {
				ele = XmlBuilder.addChild(root, "页眉", "p0163");
				XmlBuilder.setText(ele, str);
			}
			str = slide.getFooterContent();
			if (str != null && str.length() > 0) {
				ele = XmlBuilder.addChild(root, "页脚", "p0164");
				XmlBuilder.setText(ele, str);
			}
		}
	}

	/**
	 * Resolves a sound index and an optional path into a 自定义声音 attribute and returns true when one
	 * was written. Without a path, or for indices up to 19, indices 0 and 1 use preset names and
	 * higher ones become a resource path. A supplied path with an index above 19, such as the 21
	 * passed by writeSoundPath, is used as is. Any path goes through writeImageRef to obtain the
	 * reference value. Exceptions are logged and give false.
	 */
	private boolean writeSound(BasicSlide slide, Element parent, int soundSrc, String soundPath) {
		if (soundSrc < 0) {
			return false;
		}
		try {
			String customSound = null;
			// Called from writeSoundPath the index is always above 1, so there the preset-name
			// branch is not taken and built-in sounds below 20 are resolved to a resource path.
			if (soundPath == null || soundSrc <= 19) {
				if (soundSrc < 2) {
					customSound = ExportConstants.presetSoundNames[soundSrc];
				} else {
					// built-in sounds are read from the bundled resources
					soundPath = "/emo/pg/res/sound/".concat(SlideConstants.soundNames[soundSrc]);
				}
			}
			if (soundPath != null) {
				customSound = this.sheetStyleWriter.writeImageRef(null, soundPath, false);
			}
			if (customSound != null) {
				XmlBuilder.setAttribute(parent, "p0061", "自定义声音", customSound);
				// The loop flag comes from the slide's transition setting, so animation sounds,
				// which pass a null slide, get no 是否循环播放 attribute.
				if (slide != null) {
					XmlBuilder.setAttribute(parent, "p0061", "是否循环播放", Boolean.toString(slide.isTransitionSoundLoop()));
				}
				return true;
			}
		} catch (Exception e) {
			FcShapeLayout.logException(e);
		}
		return false;
	}

	/**
	 * Writes the extra animation flags. 尺寸 appears only for a scale level from 0 to 3, which
	 * indexes emphScaleNames. The smooth start, smooth end and auto-flip flags are always written
	 * as true/false text. The three path flags are added only when the path ID resolves to an
	 * object in column 49 of the auxiliary sheet; otherwise they are omitted.
	 */
	private void writeSpecialAnimAttrs(Element parent, AnimationInfo animInfo) {
		int scaleLevel = animInfo.getEmphScaleSize();
		if (scaleLevel >= 0 && scaleLevel <= 3) {
			XmlBuilder.setText(XmlBuilder.addChild(parent, "尺寸", "p0144"), ExportConstants.emphScaleNames[scaleLevel]);
		}
		XmlBuilder.setText(XmlBuilder.addChild(parent, "是否平稳开始", "p0145"),
				Boolean.toString(animInfo.getCalmStart()));
		XmlBuilder.setText(XmlBuilder.addChild(parent, "是否平稳结束", "p0146"), Boolean.toString(animInfo.getCalmEnd()));
		XmlBuilder.setText(XmlBuilder.addChild(parent, "是否自动翻转", "p0147"),
				Boolean.toString(animInfo.getAutoFlip()));
		SolidObject pathObj = (SolidObject) this.docTable.getAuxSheet().getCellObject(49, animInfo.getPathID());
		if (pathObj != null) {
			XmlBuilder.setText(XmlBuilder.addChild(parent, "路径是否锁定", "p0158"), Boolean.toString(pathObj.isPathLock()));
			XmlBuilder.setText(XmlBuilder.addChild(parent, "是否反转路径方向", "p0159"),
					Boolean.toString(pathObj.isPathReverse()));
			XmlBuilder.setText(XmlBuilder.addChild(parent, "路径是否关闭", "p0160"),
					Boolean.toString(pathObj.isPathClose()));
		}
	}

	/**
	 * Maps a preset speed code 0 to 4 directly to a name. Any other code falls back to the effect
	 * duration in seconds. Durations of 5 or more give very slow, 2 to under 5 slow, over 1 to 2
	 * medium, over 0.5 to 1 fast, and 0.5 or less very fast. Example: code 9 with speedTime 1.5
	 * fails the first three checks and returns medium.
	 */
	private String speedName(int speedType, float speedTime) {
		String speedName = "fast";
		switch (speedType) {
		case 0:
			return "very slow";
		case 1:
			return "slow";
		case 2:
			return "medium";
		case 3:
			return speedName;
		case 4:
			return "very fast";
		default:
			// no preset speed: derive it from the effect duration
			if (speedTime >= 5.0f) {
				return "very slow";
			}
			if (speedTime <= 0.5f) {
				return "very fast";
			}
			if (speedTime <= 1.0f && speedTime > 0.5f) {
				return speedName;
			}
			if (speedTime <= 2.0f && speedTime > 1.0f) {
				return "medium";
			}
			if (speedTime < 5.0f && speedTime > 2.0f) {
				return "slow";
			}
			return "very fast";
		}
	}

	/**
	 * Writes the 动画播放后 element and then the 动画文本 element with its sound. After-play codes 0 and 1
	 * export the stored colour. Code 3 hides after play and code 4 hides on click. Code 2 and any
	 * unlisted code fall to the dim choice.
	 */
	private void writeAfterPlay(Element parent, AnimationInfo animInfo) {
		Element aPlay = XmlBuilder.addChild(parent, "动画播放后", "p0070");
		int afterPlayEffect = animInfo.getEffectAfterPlay();
		Element ele;
		String text;
		switch (afterPlayEffect) {
		case 0:
		case 1:
			text = "颜色";
			XmlBuilder.setText(XmlBuilder.addChild(aPlay, text, "p0165"),
					ValueParser.colorToString(new Color(animInfo.getAfterPlayColor())));
			break;
		case 2:
		default:
			text = "变暗";
			XmlBuilder.setText(XmlBuilder.addChild(aPlay, text, "p0166"), "true");
			break;
		case 3:
			text = "播放后隐藏";
			XmlBuilder.setText(XmlBuilder.addChild(aPlay, text, "p0137"), "true");
			break;
		case 4:
			text = "单击后隐藏";
			XmlBuilder.setText(XmlBuilder.addChild(aPlay, text, "p0138"), "true");
		}
		String speed = "动画文本";
		ele = XmlBuilder.addChildWithAttributes(parent, speed, "p0071", "发送 间隔 动画形状 相反顺序 组合文本");
		// Text style 1 sends by word and 2 by letter; 3 and every other value, including 0, stay
		// all at once.
		int type = animInfo.getTextStyle();
		text = "all at once";
		switch (type) {
		case 1:
			text = "by word";
			break;
		case 2:
			text = "by letter";
			break;
		case 3:
			text = "all at once";
		}
		XmlBuilder.setAttribute(ele, "p0071", "发送", text);
		// The paragraph interval attribute is written only when the animation asks for one, so
		// readers must treat its absence as no interval.
		if (animInfo.isNeedParaInterval()) {
			text = "间隔";
			XmlBuilder.setAttribute(ele, "p0071", text, ValueParser.formatSeconds(animInfo.getParagraphIntervalTime()));
		}
		text = "动画形状";
		XmlBuilder.setAttribute(ele, "p0071", text, String.valueOf(animInfo.getPlayShape()));
		text = "相反顺序";
		XmlBuilder.setAttribute(ele, "p0071", text, String.valueOf(animInfo.isReverse()));
		// Builds one sound number: a preset index is used directly. When there is none, the custom
		// path slot is shifted past the built-in names. Example: with 20 built-in names, custom
		// slot 2 becomes 22, which writeSoundPath maps back to getOtherSoundPath()[2].
		int soundSrc = animInfo.getSoundIndex();
		if (soundSrc == -1) {
			soundSrc = animInfo.getSoundPath();
			if (soundSrc != -1) {
				soundSrc += SoundPlayer.soundNames.length;
			}
		}
		// Only numbers above 0 create the 声音 element, so preset index 0 and an unset sound (-1)
		// both produce no sound output.
		if (soundSrc > 0) {
			text = "声音";
			ele = XmlBuilder.addChildWithAttributes(parent, text, "p0061", "预定义声音 自定义声音 是否循环播放");
			writeSoundEffect(ele, soundSrc);
			writeSoundPath(this.presentation, ele, soundSrc, null);
		}
	}

	/**
	 * Maps period codes 0 to 5 to fixed durations or to until next click; any other code,
	 * including negatives, yields until end of slide.
	 */
	private String periodName(int periodType) {
		String periodName = "until end of slide";
		switch (periodType) {
		case 0:
			return "5.0";
		case 1:
			return "3.0";
		case 2:
			return "2.0";
		case 3:
			return "1.0";
		case 4:
			return "0.5";
		case 5:
			return "until next click";
		}
		return periodName;
	}

	/**
	 * Adds an 动画 element and one 序列 per animation entry. The shape for each entry is fetched from
	 * column 49 of the auxiliary sheet by its shape ID, and its exported name comes from
	 * sheetStyleWriter.shapeNames. The element is added first so sequences can attach to it, and
	 * it is removed again when nothing was placed under it, so slides without animations carry no
	 * empty 动画 node.
	 */
	private void writeAnimations(Element parent, BasicSlide slide) {
		String speed = "动画";
		Element ele = XmlBuilder.addChild(parent, speed, "p0042");
		AnimationItem item = slide.getAnimationList().getAnimationItem();
		Vector<AnimationInfo> paraAnimList = item.getAllInfo();
		for (int i = 0; i < paraAnimList.size(); i++) {
			SolidObject shape = (SolidObject) this.docTable.getAuxSheet().getCellObject(49, item.getShapeID(i));
			writeAnimationSequence(ele, paraAnimList.get(i),
					this.sheetStyleWriter.shapeNames.get(item.getShapeID(i)), shape);
		}
		if (ele.elements().size() == 0) {
			parent.remove(ele);
		}
	}

	/**
	 * Writes one animation sequence in a fixed child order: timing (定时), enhancements (增强), effect
	 * (效果) and special attributes (特殊动画属性). id is the exported shape name and is used as the 动画对象
	 * reference.
	 */
	private void writeAnimationSequence(Element parent, AnimationInfo animInfo, String id, ShapeObject shape) {
		String speed = "序列";
		Element seq = XmlBuilder.addChildWithAttributes(parent, speed, "p0043", "段落引用 动画对象");
		int paraIndex = animInfo.getParagraphIndex();
		// A paragraph reference is written only for paragraph-level animations on a resolved
		// shape. It is the shape id with "graphc" and the paragraph index appended: id s3 with
		// paragraph 2 gives s3graphc2.
		int hasGraphics = (paraIndex != -1 && shape != null) ? 1 : 0;
		if (hasGraphics != 0) {
			speed = "段落引用";
			XmlBuilder.setAttribute(seq, "p0043", speed, new StringBuffer(id).append("graphc").append(paraIndex).toString());
		}
		speed = "动画对象";
		XmlBuilder.setAttribute(seq, "p0043", speed, id);
		speed = "定时";
		String eventStr = "事件";
		Element ele = XmlBuilder.addChildWithAttributes(seq, speed, "p0067", "事件 延时 速度 重复 回卷 触发器");
		int event = animInfo.getStartCondition();
		String text = "on click";
		// Start conditions other than 0, 1 or 2 keep the initial on click value.
		switch (event) {
		case 0:
			text = "on click";
			break;
		case 1:
			text = "with previous";
			break;
		case 2:
			text = "after previous";
		}
		XmlBuilder.setAttribute(ele, "p0067", eventStr, text);
		speed = "延时";
		XmlBuilder.setAttribute(ele, "p0067", speed, ValueParser.formatSeconds(animInfo.getPlayDelay()));
		speed = "速度";
		XmlBuilder.setAttribute(ele, "p0067", speed, speedName(animInfo.getSpeed(), animInfo.getEndTime()));
		speed = "重复";
		String repeatValue = "none";
		// Repeat codes 1 to 5 map to counts 2, 3, 4, 5 and 10, and 6 and 7 map to the
		// until-next-click and until-end-of-slide forms; 0 and any other code export none.
		switch (animInfo.getRepeat()) {
		case 1:
			repeatValue = "2";
			break;
		case 2:
			repeatValue = "3";
			break;
		case 3:
			repeatValue = "4";
			break;
		case 4:
			repeatValue = "5";
			break;
		case 5:
			repeatValue = "10";
			break;
		case 6:
			repeatValue = "until next click";
			break;
		case 7:
			repeatValue = "until end of slide";
		}
		XmlBuilder.setAttribute(ele, "p0067", speed, repeatValue);
		speed = "回卷";
		XmlBuilder.setAttribute(ele, "p0067", speed, String.valueOf(animInfo.isBackAfterPlay()));
		speed = "增强";
		Element enhance = XmlBuilder.addChild(seq, speed, "p0068");
		writeAfterPlay(enhance, animInfo);
		speed = "效果";
		Element effect = XmlBuilder.addChild(seq, speed, "p0069");
		writeEffect(effect, animInfo);
		speed = "特殊动画属性";
		Element specialAnimAttrs = XmlBuilder.addChild(seq, speed, "p0143");
		writeSpecialAnimAttrs(specialAnimAttrs, animInfo);
	}

	/**
	 * Writes the built-in default paragraph styles into colorElement with the default tag. Indices
	 * 10 to 17 are written under styleSetNames[1] and indices 1 to 8 under styleSetNames[2].
	 * disableBasedStyle is raised and baseStyle is reset to the default run attributes for the
	 * duration. Both are restored afterwards and langCode is cleared so later writers do not reuse
	 * the last identifier.
	 */
	private void writeDefaultStyles() {
		this.disableBasedStyle = true;
		this.baseStyle = this.defaultRunAttrs;
		for (int i = 1; i < 9; i++) {
			ESimpleAttributeSet pfs = getParagraphAttrs(i + 9);
			writeParagraphStyle(this.colorElement, pfs, ExportConstants.styleSetNames[1], i + 9, true);
		}
		for (int i = 1; i < 9; i++) {
			ESimpleAttributeSet pfs = getParagraphAttrs(i);
			writeParagraphStyle(this.colorElement, pfs, ExportConstants.styleSetNames[2], i, true);
		}
		this.disableBasedStyle = false;
		this.langCode = null;
	}

	/**
	 * Dispatches on the effect category: 0 entrance, 2 exit, 1 emphasis, 3 motion path. Any other
	 * category leaves the 效果 element without children.
	 */
	private void writeEffect(Element parent, AnimationInfo animInfo) {
		int effectType = animInfo.getEffectType();
		Element effect;
		if (effectType == 0) {
			effect = XmlBuilder.addChild(parent, "进入", "p0073");
			writeEntrance(effect, animInfo);
		} else if (effectType == 2) {
			effect = XmlBuilder.addChild(parent, "退出", "p0074");
			writeExit(effect, animInfo);
		} else if (effectType == 1) {
			effect = XmlBuilder.addChild(parent, "强调", "p0075");
			writeEmphasis(effect, animInfo);
		} else if (effectType == 3) {
			String ele = "动作路径";
			Element ele2 = XmlBuilder.addChildWithAttributes(parent, ele, "p0133", "路径");
			ShapeObject shapeObject = (SolidObject) this.docTable.getAuxSheet().getCellObject(49,
					animInfo.getPathID());
			if (shapeObject != null) {
				ele = "路径";
				XmlBuilder.setAttribute(ele2, "p0133", ele,
						this.sheetStyleWriter.getPathString(shapeObject.getShapeByPointer(), true));
			}
		}
	}

	/**
	 * Writes the emphasis effect element chosen by the effect index, with its speed, colour, size,
	 * period or angle attributes as that effect needs.
	 */
	private void writeEmphasis(Element effect, AnimationInfo anim) {
		Element ele;
		String eleName;
		String eleSpeedValue;
		String eleSize;
		String eleSizeValue;
		int effectType = anim.getEffectIndex();
		// Emphasis indices above 8, and index 4, are folded into case 0, so they export as a scale
		// effect. Example: index 12 becomes 0 and writes 缩放. Negative indices match no case and
		// write nothing.
		switch (effectType > 8 || effectType == 4 ? 0 : effectType) {
		case 0: {
			eleName = "缩放";
			ele = XmlBuilder.addChildWithAttributes(effect, eleName, "p0120",
					"速度 方向 预定义尺寸 自定义尺寸");
			eleSpeedValue = "速度";
			XmlBuilder.setAttribute(ele, "p0120", eleSpeedValue, speedName(anim.getSpeed(), anim.getEndTime()));
			eleSizeValue = "方向";
			int eleSizeInt = anim.getEmphScaleDirect();
			eleSize = "horizontal";
			// Scale direction codes other than 0, 1 or 2 keep horizontal.
			switch (eleSizeInt) {
			case 0:
				eleSize = "horizontal";
				break;
			case 1:
				eleSize = "vertical";
				break;
			case 2:
				eleSize = "both";
			}
			XmlBuilder.setAttribute(ele, "p0120", eleSizeValue, eleSize);
			eleSize = "预定义尺寸";
			eleSizeInt = anim.getEmphScaleSize();
			// A scale size of -1 means a custom size, exported as the raw custom value; any other
			// code selects a predefined name, and codes outside 0 to 3 keep emphScaleNames[0].
			if (eleSizeInt != -1) {
				eleSizeValue = ExportConstants.emphScaleNames[0];
				switch (eleSizeInt) {
				case 0:
					eleSizeValue = ExportConstants.emphScaleNames[0];
					break;
				case 1:
					eleSizeValue = ExportConstants.emphScaleNames[1];
					break;
				case 2:
					eleSizeValue = ExportConstants.emphScaleNames[2];
					break;
				case 3:
					eleSizeValue = ExportConstants.emphScaleNames[3];
					break;
				default:
					break;
				}

				XmlBuilder.setAttribute(ele, "p0120", eleSize, eleSizeValue);
			} else {
				XmlBuilder.setAttribute(ele, "p0120", "自定义尺寸",
						String.valueOf(anim.getEmphScaleCustomSize()));
			}
			break;
		}
		case 1: {
			eleName = "更改填充颜色";
			ele = XmlBuilder.addChildWithAttributes(effect, eleName, "p0124", "速度 颜色");
			eleSize = "速度";
			XmlBuilder.setAttribute(ele, "p0124", eleSize, speedName(anim.getSpeed(), anim.getEndTime()));
			eleSizeValue = "颜色";
			int intValue = anim.getEmphColor();
			Color emphColor = new Color(intValue);
			XmlBuilder.setAttribute(ele, "p0124", eleSizeValue, ValueParser.colorToString(emphColor));
			break;
		}
		case 2: {
			eleName = "更改线条颜色";
			ele = XmlBuilder.addChildWithAttributes(effect, eleName, "p0121",
					"速度 颜色");
			eleSize = "速度";
			XmlBuilder.setAttribute(ele, "p0121", eleSize, speedName(anim.getSpeed(), anim.getEndTime()));
			eleSizeValue = "颜色";
			int eleSizeInt = anim.getEmphColor();
			Color emphColor = new Color(eleSizeInt);
			XmlBuilder.setAttribute(ele, "p0121", eleSizeValue, ValueParser.colorToString(emphColor));
			break;
		}
		case 3: {
			eleName = "更改字号";
			ele = XmlBuilder.addChildWithAttributes(effect, eleName, "p0125",
					"速度 预定义尺寸 自定义尺寸");
			eleSize = "速度";
			XmlBuilder.setAttribute(ele, "p0125", eleSize, speedName(anim.getSpeed(), anim.getEndTime()));
			eleSizeValue = "预定义尺寸";
			int intValue = anim.getEmphScaleSize();
			// Same predefined-or-custom rule as the scale effect: -1 exports the custom size,
			// codes outside 0 to 3 fall back to emphScaleNames[0].
			if (intValue != -1) {
				eleSize = ExportConstants.emphScaleNames[0];
				switch (intValue) {
				case 0:
					eleSize = ExportConstants.emphScaleNames[0];
					break;
				case 1:
					eleSize = ExportConstants.emphScaleNames[1];
					break;
				case 2:
					eleSize = ExportConstants.emphScaleNames[2];
					break;
				case 3:
					eleSize = ExportConstants.emphScaleNames[3];
					break;
				default:
					break;
				}

				XmlBuilder.setAttribute(ele, "p0125", eleSizeValue, eleSize);
			} else {
				XmlBuilder.setAttribute(ele, "p0125", "自定义尺寸",
						String.valueOf(anim.getEmphScaleCustomSize()));
			}
			break;
		}
		case 5: {
			eleName = "更改字体颜色";
			ele = XmlBuilder.addChildWithAttributes(effect, eleName, "p0126", "速度 颜色");
			eleSize = "速度";
			XmlBuilder.setAttribute(ele, "p0126", eleSize, speedName(anim.getSpeed(), anim.getEndTime()));
			eleSizeValue = "颜色";
			int eleSizeInt = anim.getEmphColor();
			Color emphColor = new Color(eleSizeInt);
			XmlBuilder.setAttribute(ele, "p0126", eleSizeValue, ValueParser.colorToString(emphColor));
			break;
		}
		case 6:
			eleName = "更改字形";
			ele = XmlBuilder.addChildWithAttributes(effect, eleName, "p0122", "字形 期间");
			eleSize = "字形";
			XmlBuilder.setAttribute(ele, "p0122", eleSize, anim.getEmphFont());
			eleSizeValue = "期间";
			int periodVal = anim.getPeriod();
			XmlBuilder.setAttribute(ele, "p0122", eleSizeValue, periodName(periodVal));
			break;
		case 7: {
			eleName = "透明";
			ele = XmlBuilder.addChildWithAttributes(effect, eleName, "p0127",
					"预定义透明度 自定义透明度 期间");
			eleSize = "预定义透明度";
			int eleSizeInt = anim.getEmphScaleSize();
			// Transparency codes 0 to 3 map to 25, 50, 75 and 100; other codes except -1 stay at
			// 50, and -1 exports the custom value instead.
			if (eleSizeInt != -1) {
				eleSizeValue = "50";
				switch (eleSizeInt) {
				case 0:
					eleSizeValue = "25";
					break;
				case 1:
					eleSizeValue = "50";
					break;
				case 2:
					eleSizeValue = "75";
					break;
				case 3:
					eleSizeValue = "100";
					break;
				default:
					break;
				}

				XmlBuilder.setAttribute(ele, "p0127", eleSize, eleSizeValue);
			} else {
				XmlBuilder.setAttribute(ele, "p0127", "自定义透明度",
						String.valueOf(anim.getEmphScaleCustomSize()));
			}
			// periodVal was declared in case 6; Java switch cases share one scope, so case 7
			// reuses the variable by assigning it again.
			periodVal = anim.getPeriod();
			XmlBuilder.setAttribute(ele, "p0127", "期间", periodName(periodVal));
			break;
		}
		case 8: {
			eleName = "陀螺形";
			ele = XmlBuilder.addChildWithAttributes(effect, eleName, "p0123",
					"速度 顺时针方向 预定义角度 自定义角度");
			eleSize = "速度";
			XmlBuilder.setAttribute(ele, "p0123", eleSize, speedName(anim.getSpeed(), anim.getEndTime()));
			eleSizeValue = "顺时针方向";
			int eleSizeInt = anim.getEmphRotoalDirect();
			// The spin is exported as clockwise only when the rotation direction code is 0; every
			// other code writes false.
			XmlBuilder.setAttribute(ele, "p0123", eleSizeValue, String.valueOf(eleSizeInt == 0));
			eleSize = "预定义角度";
			// The angle choice reuses the scale-size field: -1 switches to the custom-angle
			// attribute. Values 1, 2 and 3 give half, full and two spins, and 0 or any other value
			// gives quarter spin.
			float angleValue = anim.getEmphScaleSize();
			if (angleValue != -1.0f) {
				eleSizeValue = "quarter spin";
				if (angleValue == 1.0f) {
					eleSizeValue = "half spin";
				} else if (angleValue == 2.0f) {
					eleSizeValue = "full spin";
				} else if (angleValue == 3.0f) {
					eleSizeValue = "two spins";
				}
			} else {
				eleSize = "自定义角度";
				eleSizeValue = String.valueOf(anim.getEmphScaleCustomSize());
			}
			XmlBuilder.setAttribute(ele, "p0123", eleSize, eleSizeValue);
			break;
		}
		default:
			break;
		}
	}

	/**
	 * Writes one entrance effect element chosen by the effect index, with a speed attribute and,
	 * for most effects, a direction whose meaning depends on effectStyle.
	 */
	private void writeEntrance(Element effect, AnimationInfo anim) {
		Element ele;
		String eleName;
		String eleSpeedValue;
		int effectType = anim.getEffectIndex();
		// Indices above 18 fall back to 0 (blinds); negative indices match no case and leave the
		// entrance element empty.
		if (effectType > 18) {
			effectType = 0;
		}
		int direct = anim.getEffectStyle();
		switch (effectType) {
		case 0:
			eleName = "百叶窗";
			ele = XmlBuilder.addChildWithAttributes(effect, eleName, "p0080", "速度 方向");
			eleSpeedValue = "速度";
			XmlBuilder.setAttribute(ele, "p0080", eleSpeedValue, speedName(anim.getSpeed(), anim.getEndTime()));
			// Each direction starts as horizontal and is overwritten only for the style codes
			// listed, so an unexpected code exports horizontal even for effects whose directions
			// are in/out or from-a-side.
			eleName = "horizontal";
			if (direct == 0) {
				eleName = "horizontal";
			} else if (direct == 1) {
				eleName = "vertical";
			}
			XmlBuilder.setAttribute(ele, "p0080", "方向", eleName);
			break;
		case 1:
			eleName = "擦除";
			ele = XmlBuilder.addChildWithAttributes(effect, eleName, "p0090", "速度 方向");
			eleSpeedValue = "速度";
			XmlBuilder.setAttribute(ele, "p0090", eleSpeedValue, speedName(anim.getSpeed(), anim.getEndTime()));
			eleSpeedValue = "方向";
			eleName = "horizontal";
			if (direct == 0) {
				eleName = "from bottom";
			} else if (direct == 1) {
				eleName = "from left";
			} else if (direct == 2) {
				eleName = "from right";
			} else if (direct == 3) {
				eleName = "from top";
			}
			XmlBuilder.setAttribute(ele, "p0090", eleSpeedValue, eleName);
			break;
		// The appear effect takes no attributes, so only the bare element is added.
		case 2: {
			eleName = "出现";
			ele = XmlBuilder.addChild(effect, eleName, "p0081");
			break;
		}
		case 3:
			eleName = "飞入";
			ele = XmlBuilder.addChildWithAttributes(effect, eleName, "p0091", "速度 方向");
			eleSpeedValue = "速度";
			XmlBuilder.setAttribute(ele, "p0091", eleSpeedValue, speedName(anim.getSpeed(), anim.getEndTime()));
			eleSpeedValue = "方向";
			eleName = "horizontal";
			if (direct == 0) {
				eleName = "from bottom";
			} else if (direct == 1) {
				eleName = "from left";
			} else if (direct == 2) {
				eleName = "from right";
			} else if (direct == 3) {
				eleName = "from top";
			} else if (direct == 4) {
				eleName = "from bottom-left";
			} else if (direct == 5) {
				eleName = "from bottom-right";
			} else if (direct == 6) {
				eleName = "from top-left";
			} else if (direct == 7) {
				eleName = "from top-right";
			}
			XmlBuilder.setAttribute(ele, "p0091", eleSpeedValue, eleName);
			break;
		case 4:
			eleName = "盒状";
			ele = XmlBuilder.addChildWithAttributes(effect, eleName, "p0082", "速度 方向");
			eleSpeedValue = "速度";
			XmlBuilder.setAttribute(ele, "p0082", eleSpeedValue, speedName(anim.getSpeed(), anim.getEndTime()));
			eleSpeedValue = "方向";
			eleName = "horizontal";
			if (direct == 0) {
				eleName = "in";
			} else if (direct == 1) {
				eleName = "out";
			}
			XmlBuilder.setAttribute(ele, "p0082", eleSpeedValue, eleName);
			break;
		case 5:
			eleName = "缓慢进入";
			ele = XmlBuilder.addChildWithAttributes(effect, eleName, "p0092", "速度 方向");
			eleSpeedValue = "速度";
			XmlBuilder.setAttribute(ele, "p0092", eleSpeedValue, speedName(anim.getSpeed(), anim.getEndTime()));
			eleSpeedValue = "方向";
			eleName = "horizontal";
			if (direct == 0) {
				eleName = "from bottom";
			} else if (direct == 1) {
				eleName = "from left";
			} else if (direct == 2) {
				eleName = "from right";
			} else if (direct == 3) {
				eleName = "from top";
			}
			XmlBuilder.setAttribute(ele, "p0092", eleSpeedValue, eleName);
			break;
		case 6:
			eleName = "阶梯状";
			ele = XmlBuilder.addChildWithAttributes(effect, eleName, "p0083", "速度 方向");
			eleSpeedValue = "速度";
			XmlBuilder.setAttribute(ele, "p0083", eleSpeedValue, speedName(anim.getSpeed(), anim.getEndTime()));
			eleSpeedValue = "方向";
			String eleSizeInt = "horizontal";
			if (direct == 0) {
				eleSizeInt = "left down";
			} else if (direct == 1) {
				eleSizeInt = "left up";
			} else if (direct == 2) {
				eleSizeInt = "right down";
			} else if (direct == 3) {
				eleSizeInt = "right up";
			}
			XmlBuilder.setAttribute(ele, "p0083", eleSpeedValue, eleSizeInt);
			break;
		case 7:
			eleName = "菱形";
			ele = XmlBuilder.addChildWithAttributes(effect, eleName, "p0093", "速度 方向");
			eleSpeedValue = "速度";
			XmlBuilder.setAttribute(ele, "p0093", eleSpeedValue, speedName(anim.getSpeed(), anim.getEndTime()));
			eleSpeedValue = "方向";
			eleName = "horizontal";
			if (direct == 0) {
				eleName = "in";
			} else if (direct == 1) {
				eleName = "out";
			}
			XmlBuilder.setAttribute(ele, "p0093", eleSpeedValue, eleName);
			break;
		// Spoke counts are exported as text: style codes 0 to 4 give 1, 2, 3, 4 and 8 spokes.
		case 8:
			eleName = "轮子";
			ele = XmlBuilder.addChildWithAttributes(effect, eleName, "p0084", "速度 辐射状");
			eleSpeedValue = "速度";
			XmlBuilder.setAttribute(ele, "p0084", eleSpeedValue, speedName(anim.getSpeed(), anim.getEndTime()));
			eleSpeedValue = "辐射状";
			eleName = "horizontal";
			if (direct == 0) {
				eleName = "1";
			} else if (direct == 1) {
				eleName = "2";
			} else if (direct == 2) {
				eleName = "3";
			} else if (direct == 3) {
				eleName = "4";
			} else if (direct == 4) {
				eleName = "8";
			}
			XmlBuilder.setAttribute(ele, "p0084", eleSpeedValue, eleName);
			break;
		case 9:
			eleName = "劈裂";
			ele = XmlBuilder.addChildWithAttributes(effect, eleName, "p0094", "速度 方向");
			eleSpeedValue = "速度";
			XmlBuilder.setAttribute(ele, "p0094", eleSpeedValue, speedName(anim.getSpeed(), anim.getEndTime()));
			eleSpeedValue = "方向";
			eleName = "horizontal";
			if (direct == 0) {
				eleName = "horizontal in";
			} else if (direct == 1) {
				eleName = "vertical in";
			} else if (direct == 2) {
				eleName = "horizontal out";
			} else if (direct == 3) {
				eleName = "vertical out";
			}
			XmlBuilder.setAttribute(ele, "p0094", eleSpeedValue, eleName);
			break;
		case 10:
			eleName = "棋盘";
			ele = XmlBuilder.addChildWithAttributes(effect, eleName, "p0085", "速度 方向");
			eleSpeedValue = "速度";
			XmlBuilder.setAttribute(ele, "p0085", eleSpeedValue, speedName(anim.getSpeed(), anim.getEndTime()));
			eleSpeedValue = "方向";
			eleName = "horizontal";
			if (direct == 0) {
				eleName = "across";
			} else if (direct == 1) {
				eleName = "down";
			}
			XmlBuilder.setAttribute(ele, "p0085", eleSpeedValue, eleName);
			break;
		case 11:
			eleName = "切入";
			ele = XmlBuilder.addChildWithAttributes(effect, eleName, "p0095", "速度 方向");
			eleSpeedValue = "速度";
			XmlBuilder.setAttribute(ele, "p0095", eleSpeedValue, speedName(anim.getSpeed(), anim.getEndTime()));
			eleSpeedValue = "方向";
			eleName = "horizontal";
			if (direct == 0) {
				eleName = "from bottom";
			} else if (direct == 1) {
				eleName = "from left";
			} else if (direct == 2) {
				eleName = "from right";
			} else if (direct == 3) {
				eleName = "from top";
			}
			XmlBuilder.setAttribute(ele, "p0095", eleSpeedValue, eleName);
			break;
		case 12:
			eleName = "闪烁一次";
			ele = XmlBuilder.addChildWithAttributes(effect, eleName, "p0086", "速度");
			eleSpeedValue = "速度";
			XmlBuilder.setAttribute(ele, "p0086", eleSpeedValue, speedName(anim.getSpeed(), anim.getEndTime()));
			break;
		case 13:
			eleName = "扇形展开";
			ele = XmlBuilder.addChildWithAttributes(effect, eleName, "p0096", "速度");
			eleSpeedValue = "速度";
			XmlBuilder.setAttribute(ele, "p0096", eleSpeedValue, speedName(anim.getSpeed(), anim.getEndTime()));
			break;
		case 14:
			eleName = "十字形扩展";
			ele = XmlBuilder.addChildWithAttributes(effect, eleName, "p0087", "速度 方向");
			eleSpeedValue = "速度";
			XmlBuilder.setAttribute(ele, "p0087", eleSpeedValue, speedName(anim.getSpeed(), anim.getEndTime()));
			eleSpeedValue = "方向";
			eleName = "horizontal";
			if (direct == 0) {
				eleName = "in";
			} else if (direct == 1) {
				eleName = "out";
			}
			XmlBuilder.setAttribute(ele, "p0087", eleSpeedValue, eleName);
			break;
		case 15:
			eleName = "随机线条";
			ele = XmlBuilder.addChildWithAttributes(effect, eleName, "p0097", "速度 方向");
			eleSpeedValue = "速度";
			XmlBuilder.setAttribute(ele, "p0097", eleSpeedValue, speedName(anim.getSpeed(), anim.getEndTime()));
			eleSpeedValue = "方向";
			eleName = "horizontal";
			if (direct == 0) {
				eleName = "horizontal";
			} else if (direct == 1) {
				eleName = "vertical";
			}
			XmlBuilder.setAttribute(ele, "p0097", eleSpeedValue, eleName);
			break;
		// The random effect is written as a bare element without speed or direction.
		case 16:
			eleName = "随机效果";
			ele = XmlBuilder.addChild(effect, eleName, "p0088");
			break;
		case 17:
			eleName = "向内溶解";
			ele = XmlBuilder.addChildWithAttributes(effect, eleName, "p0098", "速度");
			eleSpeedValue = "速度";
			XmlBuilder.setAttribute(ele, "p0098", eleSpeedValue, speedName(anim.getSpeed(), anim.getEndTime()));
			break;
		case 18:
			eleName = "圆形扩展";
			ele = XmlBuilder.addChildWithAttributes(effect, eleName, "p0089", "速度 方向");
			eleSpeedValue = "速度";
			XmlBuilder.setAttribute(ele, "p0089", eleSpeedValue, speedName(anim.getSpeed(), anim.getEndTime()));
			eleSpeedValue = "方向";
			eleName = "horizontal";
			if (direct == 0) {
				eleName = "in";
			} else if (direct == 1) {
				eleName = "out";
			}
			XmlBuilder.setAttribute(ele, "p0089", eleSpeedValue, eleName);
			break;
		}
	}

	/**
	 * Writes the exit effect element. The index layout differs from writeEntrance: fly-out is
	 * index 2 and disappear is 17, and there is no bare appear element.
	 */
	private void writeExit(Element effect, AnimationInfo anim) {
		Element ele;
		String eleName;
		String eleSpeedValue;
		String eleSizeValue;
		int headId = anim.getEffectIndex();
		// As with entrances, indices above 18 become 0 and negative indices write nothing.
		if (headId > 18) {
			headId = 0;
		}
		int direct = anim.getEffectStyle();
		switch (headId) {
		case 0:
			eleName = "百叶窗";
			ele = XmlBuilder.addChildWithAttributes(effect, eleName, "p0100", "速度 方向");
			eleSpeedValue = "速度";
			XmlBuilder.setAttribute(ele, "p0100", eleSpeedValue, speedName(anim.getSpeed(), anim.getEndTime()));
			eleSpeedValue = "horizontal";
			if (direct == 0) {
				eleSpeedValue = "horizontal";
			} else if (direct == 1) {
				eleSpeedValue = "vertical";
			}
			XmlBuilder.setAttribute(ele, "p0100", "方向", eleSpeedValue);
			break;
		case 1:
			eleName = "擦除";
			ele = XmlBuilder.addChildWithAttributes(effect, eleName, "p0110", "速度 方向");
			eleSpeedValue = "速度";
			XmlBuilder.setAttribute(ele, "p0110", eleSpeedValue, speedName(anim.getSpeed(), anim.getEndTime()));
			eleSpeedValue = "horizontal";
			if (direct == 0) {
				eleSpeedValue = "from bottom";
			} else if (direct == 1) {
				eleSpeedValue = "from left";
			} else if (direct == 2) {
				eleSpeedValue = "from right";
			} else if (direct == 3) {
				eleSpeedValue = "from top";
			}
			XmlBuilder.setAttribute(ele, "p0110", "方向", eleSpeedValue);
			break;
		case 2:
			eleName = "飞出";
			ele = XmlBuilder.addChildWithAttributes(effect, eleName, "p0101", "速度 方向");
			eleSpeedValue = "速度";
			XmlBuilder.setAttribute(ele, "p0101", eleSpeedValue, speedName(anim.getSpeed(), anim.getEndTime()));
			eleSpeedValue = "方向";
			eleSizeValue = "horizontal";
			if (direct == 0) {
				eleSizeValue = "to bottom";
			} else if (direct == 1) {
				eleSizeValue = "to left";
			} else if (direct == 2) {
				eleSizeValue = "to right";
			} else if (direct == 3) {
				eleSizeValue = "to top";
			} else if (direct == 4) {
				eleSizeValue = "to bottom-left";
			} else if (direct == 5) {
				eleSizeValue = "to bottom-right";
			} else if (direct == 6) {
				eleSizeValue = "to top-left";
			} else if (direct == 7) {
				eleSizeValue = "to top-right";
			}
			XmlBuilder.setAttribute(ele, "p0101", eleSpeedValue, eleSizeValue);
			break;
		case 3:
			eleName = "盒状";
			ele = XmlBuilder.addChildWithAttributes(effect, eleName, "p0111", "速度 方向");
			eleSpeedValue = "速度";
			XmlBuilder.setAttribute(ele, "p0111", eleSpeedValue, speedName(anim.getSpeed(), anim.getEndTime()));
			eleSpeedValue = "方向";
			eleSizeValue = "horizontal";
			if (direct == 0) {
				eleSizeValue = "in";
			} else if (direct == 1) {
				eleSizeValue = "out";
			}
			XmlBuilder.setAttribute(ele, "p0111", eleSpeedValue, eleSizeValue);
			break;
		case 4:
			eleName = "缓慢移出";
			ele = XmlBuilder.addChildWithAttributes(effect, eleName, "p0102", "速度 方向");
			eleSpeedValue = "速度";
			XmlBuilder.setAttribute(ele, "p0102", eleSpeedValue, speedName(anim.getSpeed(), anim.getEndTime()));
			eleSpeedValue = "方向";
			eleSizeValue = "horizontal";
			if (direct == 0) {
				eleSizeValue = "to bottom";
			} else if (direct == 1) {
				eleSizeValue = "to left";
			} else if (direct == 2) {
				eleSizeValue = "to right";
			} else if (direct == 3) {
				eleSizeValue = "to top";
			}
			XmlBuilder.setAttribute(ele, "p0102", eleSpeedValue, eleSizeValue);
			break;
		case 5:
			eleName = "阶梯状";
			ele = XmlBuilder.addChildWithAttributes(effect, eleName, "p0112", "速度 方向");
			eleSpeedValue = "速度";
			XmlBuilder.setAttribute(ele, "p0112", eleSpeedValue, speedName(anim.getSpeed(), anim.getEndTime()));
			eleSpeedValue = "方向";
			eleSizeValue = "horizontal";
			if (direct == 0) {
				eleSizeValue = "left down";
			} else if (direct == 1) {
				eleSizeValue = "left up";
			} else if (direct == 2) {
				eleSizeValue = "right down";
			} else if (direct == 3) {
				eleSizeValue = "right up";
			}
			XmlBuilder.setAttribute(ele, "p0112", eleSpeedValue, eleSizeValue);
			break;
		case 6:
			eleName = "菱形";
			ele = XmlBuilder.addChildWithAttributes(effect, eleName, "p0103", "速度 方向");
			eleSpeedValue = "速度";
			XmlBuilder.setAttribute(ele, "p0103", eleSpeedValue, speedName(anim.getSpeed(), anim.getEndTime()));
			eleSpeedValue = "方向";
			eleSizeValue = "horizontal";
			if (direct == 0) {
				eleSizeValue = "in";
			} else if (direct == 1) {
				eleSizeValue = "out";
			}
			XmlBuilder.setAttribute(ele, "p0103", eleSpeedValue, eleSizeValue);
			break;
		case 7:
			eleName = "轮子";
			ele = XmlBuilder.addChildWithAttributes(effect, eleName, "p0113", "速度 辐射状");
			eleSpeedValue = "速度";
			XmlBuilder.setAttribute(ele, "p0113", eleSpeedValue, speedName(anim.getSpeed(), anim.getEndTime()));
			eleSpeedValue = "辐射状";
			eleSizeValue = "horizontal";
			if (direct == 0) {
				eleSizeValue = "1";
			} else if (direct == 1) {
				eleSizeValue = "2";
			} else if (direct == 2) {
				eleSizeValue = "3";
			} else if (direct == 3) {
				eleSizeValue = "4";
			} else if (direct == 4) {
				eleSizeValue = "8";
			}
			XmlBuilder.setAttribute(ele, "p0113", eleSpeedValue, eleSizeValue);
			break;
		case 8:
			eleName = "劈裂";
			ele = XmlBuilder.addChildWithAttributes(effect, eleName, "p0104", "速度 方向");
			eleSpeedValue = "速度";
			XmlBuilder.setAttribute(ele, "p0104", eleSpeedValue, speedName(anim.getSpeed(), anim.getEndTime()));
			eleSpeedValue = "方向";
			eleSizeValue = "horizontal";
			if (direct == 0) {
				eleSizeValue = "horizontal in";
			} else if (direct == 1) {
				eleSizeValue = "vertical in";
			} else if (direct == 2) {
				eleSizeValue = "horizontal out";
			} else if (direct == 3) {
				eleSizeValue = "vertical out";
			}
			XmlBuilder.setAttribute(ele, "p0104", eleSpeedValue, eleSizeValue);
			break;
		case 9:
			eleName = "棋盘";
			ele = XmlBuilder.addChildWithAttributes(effect, eleName, "p0114", "速度 方向");
			eleSpeedValue = "速度";
			XmlBuilder.setAttribute(ele, "p0114", eleSpeedValue, speedName(anim.getSpeed(), anim.getEndTime()));
			eleSpeedValue = "方向";
			eleSizeValue = "horizontal";
			if (direct == 0) {
				eleSizeValue = "across";
			} else if (direct == 1) {
				eleSizeValue = "down";
			}
			XmlBuilder.setAttribute(ele, "p0114", eleSpeedValue, eleSizeValue);
			break;
		case 10:
			eleName = "切出";
			ele = XmlBuilder.addChildWithAttributes(effect, eleName, "p0105", "速度 方向");
			eleSpeedValue = "速度";
			XmlBuilder.setAttribute(ele, "p0105", eleSpeedValue, speedName(anim.getSpeed(), anim.getEndTime()));
			eleSpeedValue = "方向";
			eleSizeValue = "horizontal";
			if (direct == 0) {
				eleSizeValue = "to bottom";
			} else if (direct == 1) {
				eleSizeValue = "to left";
			} else if (direct == 2) {
				eleSizeValue = "to right";
			} else if (direct == 3) {
				eleSizeValue = "to top";
			}
			XmlBuilder.setAttribute(ele, "p0105", eleSpeedValue, eleSizeValue);
			break;
		case 11:
			eleName = "闪烁一次";
			ele = XmlBuilder.addChildWithAttributes(effect, eleName, "p0115", "速度");
			eleSpeedValue = "速度";
			XmlBuilder.setAttribute(ele, "p0115", eleSpeedValue, speedName(anim.getSpeed(), anim.getEndTime()));
			break;
		case 12:
			eleName = "扇形展开";
			ele = XmlBuilder.addChildWithAttributes(effect, eleName, "p0106", "速度");
			eleSpeedValue = "速度";
			XmlBuilder.setAttribute(ele, "p0106", eleSpeedValue, speedName(anim.getSpeed(), anim.getEndTime()));
			break;
		case 13:
			eleName = "十字形扩展";
			ele = XmlBuilder.addChildWithAttributes(effect, eleName, "p0116", "速度 方向");
			eleSpeedValue = "速度";
			XmlBuilder.setAttribute(ele, "p0116", eleSpeedValue, speedName(anim.getSpeed(), anim.getEndTime()));
			eleSpeedValue = "方向";
			eleSizeValue = "horizontal";
			if (direct == 0) {
				eleSizeValue = "in";
			} else if (direct == 1) {
				eleSizeValue = "out";
			}
			XmlBuilder.setAttribute(ele, "p0116", eleSpeedValue, eleSizeValue);
			break;
		case 14:
			eleName = "随机线条";
			ele = XmlBuilder.addChildWithAttributes(effect, eleName, "p0107", "速度 方向");
			eleSpeedValue = "速度";
			XmlBuilder.setAttribute(ele, "p0107", eleSpeedValue, speedName(anim.getSpeed(), anim.getEndTime()));
			eleSpeedValue = "方向";
			eleSizeValue = "horizontal";
			if (direct == 0) {
				eleSizeValue = "horizontal";
			} else if (direct == 1) {
				eleSizeValue = "vertical";
			}
			XmlBuilder.setAttribute(ele, "p0107", eleSpeedValue, eleSizeValue);
			break;
		case 15:
			eleName = "随机效果";
			ele = XmlBuilder.addChild(effect, eleName, "p0117");
			break;
		case 16:
			eleName = "向内溶解";
			ele = XmlBuilder.addChildWithAttributes(effect, eleName, "p0108", "速度");
			eleSpeedValue = "速度";
			XmlBuilder.setAttribute(ele, "p0108", eleSpeedValue, speedName(anim.getSpeed(), anim.getEndTime()));
			break;
		case 17:
			eleName = "消失";
			ele = XmlBuilder.addChild(effect, eleName, "p0118");
			break;
		case 18:
			eleName = "圆形扩展";
			ele = XmlBuilder.addChildWithAttributes(effect, eleName, "p0109", "速度 方向");
			eleSpeedValue = "速度";
			XmlBuilder.setAttribute(ele, "p0109", eleSpeedValue, speedName(anim.getSpeed(), anim.getEndTime()));
			eleSpeedValue = "方向";
			eleSizeValue = "horizontal";
			if (direct == 0) {
				eleSizeValue = "in";
			} else if (direct == 1) {
				eleSizeValue = "out";
			}
			XmlBuilder.setAttribute(ele, "p0109", eleSpeedValue, eleSizeValue);
			break;
		}
	}

	/**
	 * Builds the 页眉页脚集 container. The slide header/footer child is always added and filled from
	 * presentation settings. The handouts and notes child is added only when a note master exists,
	 * and it is filled from that master.
	 */
	private void writeHeaderFooterSet(Element parent) {
		Element headerFooterSet = XmlBuilder.addChild(parent, "页眉页脚集", "p0140");
		writeHeaderFooter(XmlBuilder.addChildWithAttributes(headerFooterSet, "幻灯片页眉页脚", "p0141",
				"是否显示日期和时间 是否显示页脚 是否自动更新日期和时间 是否显示幻灯片编号 标题幻灯片中不显示"), null);
		if (this.presentation.getNoteMaster() != null) {
			writeHeaderFooter(XmlBuilder.addChildWithAttributes(headerFooterSet, "讲义和备注页眉页脚", "p0142",
					"是否显示日期和时间 是否显示页脚 是否自动更新日期和时间 是否显示页眉 是否显示页码"),
					this.presentation.getNoteMaster());
		}
	}

	/**
	 * Writes one 文本式样 set for a slide master and returns its new identifier, which writeMasters
	 * passes to writeMaster. It writes 18 paragraph styles. The first nine use indices textStyle+9
	 * to textStyle+17 under styleSetNames[0]. The next nine use textStyle to textStyle+8 under
	 * styleSetNames[3], each based on its partner from the first group. Example: textStyle 20
	 * writes 29 to 37, then 20 to 28 with bases 29 to 37.
	 */
	private String writeTextStyleSet(SlideMaster master) {
		this.disableBasedStyle = true;
		this.currentColorScheme = master.getColorScheme();
		int textStyle = master.getTextStyle();
		Element styleSet = XmlBuilder.addChildWithAttributes(this.textStyleSetElement, "文本式样", "p0132", "标识符 名称");
		String styleSetID = ValueParser.toId(this.idCounter++);
		XmlBuilder.setAttribute(styleSet, "p", "标识符", styleSetID);
		for (int i = 0; i < 9; i++) {
			int index = textStyle + 9 + i;
			writeParagraphStyle(styleSet, getParagraphAttrs(index), ExportConstants.styleSetNames[0], index, false);
		}
		// The second group is written against the paired master's colour scheme when there is one,
		// so colours in those styles resolve against that scheme rather than the slide master's.
		BasicSlide pairMaster = master.getPairMaster();
		if (pairMaster != null) {
			this.currentColorScheme = pairMaster.getColorScheme();
		}
		for (int i = 0; i < 9; i++) {
			this.baseStyle = getParagraphAttrs(textStyle + 9 + i);
			int index = textStyle + i;
			writeParagraphStyle(styleSet, getParagraphAttrs(index), ExportConstants.styleSetNames[3], index, false);
		}
		// Restore the shared style state so writers that run later do not inherit this master's
		// base style, disabled flag or identifier.
		this.baseStyle = this.defaultRunAttrs;
		this.disableBasedStyle = false;
		this.langCode = null;
		return styleSetID;
	}

	/**
	 * Adds a predefined sound name only for indices inside the built-in range and only when the
	 * name is non-empty; custom sounds beyond that range are handled by writeSoundPath.
	 */
	private void writeSoundEffect(Element parent, int sound) {
		if (sound < SoundPlayer.soundNames.length) {
			String soundName = ExportConstants.presetSoundNames[sound];
			if (HtmlUtils.isNotEmpty(soundName)) {
				XmlBuilder.setAttribute(parent, "p0061", "预定义声音", soundName);
			}
		}
	}

	/**
	 * Returns true when a custom sound reference was written. Indices 0 and 1 are ignored here.
	 * Built-in indices below SoundPlayer.soundNames.length are resolved by writeSound without a
	 * path. Higher indices select getOtherSoundPath()[soundSrc - length], or nothing when that
	 * array is null, empty or too short.
	 */
	private boolean writeSoundPath(Presentation doc, Element parent, int soundSrc, BasicSlide slide) {
		if (soundSrc > 1) {
			String[] soundPaths = doc.getOtherSoundPath();
			int i = SoundPlayer.soundNames.length;
			if (soundSrc < i) {
				return writeSound(slide, parent, soundSrc, null);
			}
			if (!(soundPaths == null || soundPaths.length == 0 || soundSrc - i >= soundPaths.length)) {
				return writeSound(slide, parent, 21, soundPaths[soundSrc - i]);
			}
		}
		return false;
	}

	/**
	 * Writes 放映设置: one 幻灯片序列 per custom show, an optional range sequence, then the show options.
	 * The reference passed to writeShowOptions starts as the selected custom show's identifier.
	 * List type 1 replaces it with the range identifier, list type 0 clears it, and other list
	 * types keep the custom show.
	 */
	protected void writeShowSettings(Element parent) {
		String shows = "放映设置";
		Element ele = XmlBuilder.addChild(parent, shows, "p0021");
		CustomShowList lis = this.presentation.getCustomList();
		String customShowRef = null;
		if (lis != null && lis.size() > 0) {
			CustomShow[] customShows = lis.getAll();
			int selected = this.presentation.getCustomListIndex();
			for (int i = 0; i < customShows.length; i++) {
				String name = ValueParser.formatIndexed(ExportConstants.idPrefixes[3], i);
				String s = customShows[i].getName();
				if (selected == i) {
					customShowRef = name;
				}
				// Slide IDs that no longer resolve to a slide index are dropped. A custom show
				// with no remaining slides writes no sequence, although it can still be the
				// selected reference.
				int[] sldIDs = customShows[i].getSlideID();
				IntList idList = new IntList();
				for (int n = 0; n < sldIDs.length; n++) {
					if (this.presentation.getSlideIndex(sldIDs[n]) != -1) {
						idList.add(sldIDs[n]);
					}
				}
				int[] list = idList.toArray();
				if (list != null && list.length > 0) {
					writeSlideSequence(ele, list, name, s, true);
				}
			}
		}
		// List type 1 is a slide range. Start and end numbers are converted to slide indices by
		// subtracting the first slide number. Example: numbering from 1 with start 2 and end 5
		// reads slides 1 and 4 and writes their IDs. The range reference is set even when the
		// sequence itself is skipped because a bound is not positive or a slide is missing.
		int showListType = this.presentation.getListType();
		if (showListType == 1) {
			int i = this.presentation.getNumberFrom();
			int b = this.presentation.getShowStart();
			int e = this.presentation.getShowEnd();
			BasicSlide slideB = this.presentation.getSlide(b - i);
			BasicSlide slideE = this.presentation.getSlide(e - i);
			if (!(b <= 0 || e <= 0 || slideB == null || slideE == null)) {
				int[] ints = new int[2];
				ints[0] = slideB.getID();
				ints[1] = slideE.getID();
				writeSlideSequence(ele, ints, ExportConstants.idPrefixes[7], null, false);
			}
			customShowRef = ExportConstants.idPrefixes[7];
		} else if (showListType == 0) {
			customShowRef = null;
		}
		writeShowOptions(ele, customShowRef, null);
	}

	/**
	 * Writes one 幻灯片 element. It carries identifier, name and master reference, an optional layout
	 * reference, and hide/ignore flags written only when they deviate from the default. Children
	 * follow in a fixed order: slide objects, animations, notes, background and transition. index
	 * is the slide's position and selects its notes page.
	 */
	protected void writeSlide(Element parent, Slide slide, int index) {
		this.currentColorScheme = slide.getColorScheme();
		Element ele = XmlBuilder.addChildWithAttributes(parent, "幻灯片", "p0040", "名称 标识符 母版引用 页面版式引用 显示 显示背景 显示背景对象");
		String idPrefix = ExportConstants.idPrefixes[0];
		XmlBuilder.setAttribute(ele, "p0040", "标识符", ValueParser.formatIndexed(idPrefix, slide.getID()));
		String s = "名称";
		XmlBuilder.setAttribute(ele, "p0040", s, slide.getSlideName());
		s = "母版引用";
		idPrefix = ExportConstants.idPrefixes[1];
		int masterID = slide.getMaster().getID();
		XmlBuilder.setAttribute(ele, "p0040", s, ValueParser.formatIndexed(idPrefix, masterID));
		// writeSlideLayout appends a new entry to the layout set for every slide with a mapped
		// layout, so the reference is per slide, not shared.
		String str = writeSlideLayout(slide);
		if (str != null) {
			s = "页面版式引用";
			XmlBuilder.setAttribute(ele, "p0040", s, str);
		}
		if (slide.isHide()) {
			s = "显示";
			XmlBuilder.setAttribute(ele, "p0040", s, "false");
		}
		if (slide.isIgnore()) {
			s = "显示背景对象";
			XmlBuilder.setAttribute(ele, "p0040", s, "false");
		}
		this.sheetStyleWriter.writeSlideObjects(slide, 2, ele);
		if (slide.getAnimationList() != null) {
			writeAnimations(ele, slide);
		}
		// Notes are written from the notes page when one exists, with the colour scheme switched
		// to that page's and back to the slide's afterwards. Without a page but with note content,
		// a note shape is synthesised instead.
		NotePage notePage = this.presentation.getNotePage(index);
		if (notePage != null) {
			this.currentColorScheme = notePage.getColorScheme();
			// give the note page a body placeholder when the slide has notes but the page has none
			if (ShapeKindCheck.findPlaceholder(notePage, 12, false) == null && ShapeKindCheck.hasNoteContent(slide, this.docTable)) {
				ShapeObject shapeObject = notePage.createBody();
				notePage.addObject(shapeObject);
			}
			// defaultNote is raised only around the notes output, so it reflects the slide
			// currently being written and is cleared before the next step.
			if (slide.isDefaultNote()) {
				this.defaultNote = true;
			}
			writeNotePage(ele, notePage);
			if (slide.isDefaultNote()) {
				this.defaultNote = false;
			}
			this.currentColorScheme = slide.getColorScheme();
		} else if (ShapeKindCheck.hasNoteContent(slide, this.docTable)) {
			s = "幻灯片备注";
			Element ele2 = XmlBuilder.addChildWithAttributes(ele, s, "p0054", "备注母版引用");
			ShapeObject shapeObject = ShapeKindCheck.createNoteShape(slide.getNote(), this.presentation);
			// The synthetic note shape gets a fixed 528 by 432 size at (96, 456) and is written
			// with the note master as owner, because there is no notes page to place it on.
			shapeObject.setSize(528.0f, 432.0f);
			shapeObject.setXY(96.00001f, 456.0f);
			if (slide.isDefaultNote()) {
				this.defaultNote = true;
			}
			this.sheetStyleWriter.currentOwner = this.presentation.getNoteMaster();
			this.sheetStyleWriter.writeSingleObject(shapeObject, 2, ele2);
			if (slide.isDefaultNote()) {
				this.defaultNote = false;
			}
		}
		// Restores the slide as owner after the notes branch so the background and transition are
		// written against the slide itself.
		this.sheetStyleWriter.currentOwner = slide;
		s = "背景";
		Element background = XmlBuilder.addChild(ele, s, "p0057");
		writeBackground(background, slide);
		writeTransition(ele, slide);
	}

	/**
	 * Returns null and writes nothing when the layout type has no exported name; otherwise it
	 * appends a 页面版式 with a fresh identifier from idCounter, its 布局 type and the slide's layout
	 * placeholders.
	 */
	protected String writeSlideLayout(Slide slide) {
		String layoutType = getLayoutName(slide.getSlideLayout());
		String layoutID = null;
		if (layoutType != null) {
			String s = "页面版式";
			String s2 = "标识符 名称";
			Element pageLayout = XmlBuilder.addChildWithAttributes(this.layoutSetElement, s, "p0018", s2);
			layoutID = ValueParser.toId(this.idCounter++);
			String attrName = "标识符";
			XmlBuilder.setAttribute(pageLayout, "p0018", attrName, layoutID);
			s = "布局";
			s2 = "类型";
			Element lay = XmlBuilder.addChildWithAttributes(pageLayout, s, "p0129", s2);
			XmlBuilder.setAttribute(lay, "p0129", s2, layoutType);
			this.sheetStyleWriter.writeLayoutPlaceholders(this.presentation, slide, 2, pageLayout);
		}
		return layoutID;
	}

	/**
	 * Writes the 切换 element. The effect name is exported only for types greater than 0 and inside
	 * transitionNames, so type 0 gives no 效果 attribute. The speed is exported for any index inside
	 * transitionSpeedNames, and a sound only for an effect index above 0. 单击鼠标 is written every
	 * time, and the interval only for automatic advance.
	 */
	protected void writeTransition(Element parent, BasicSlide slide) {
		String elementName = "切换";
		String s = "效果 速度";
		Element transition = XmlBuilder.addChildWithAttributes(parent, elementName, "p0058", s);
		int effectType = slide.getTransitionType();
		String effectName = "效果";
		if (effectType > 0 && effectType < ExportConstants.transitionNames.length) {
			XmlBuilder.setAttribute(transition, "p0058", effectName, ExportConstants.transitionNames[effectType]);
		}
		effectType = slide.getTransitionSpeed();
		int i;
		if (effectType >= 0 && effectType < ExportConstants.transitionSpeedNames.length) {
			i = effectType;
			XmlBuilder.setAttribute(transition, "p0058", "速度", ExportConstants.transitionSpeedNames[i]);
		}
		effectType = slide.getTransitionSoundEffect();
		if (effectType > 0) {
			Element sound = XmlBuilder.addChildWithAttributes(transition, "声音", "p0061", "预定义声音 自定义声音 是否循环播放");
			writeSoundEffect(sound, effectType);
			writeSoundPath(this.presentation, sound, effectType, slide);
		}
		Element scheme = XmlBuilder.addChild(transition, "方式", "p0062");
		Element click = XmlBuilder.addChild(scheme, "单击鼠标", "p0065");
		click.addText(slide.isTransitionClick() ? "true" : "false");
		if (slide.isTransitionAuto()) {
			click = XmlBuilder.addChild(scheme, "时间间隔", "p0066");
			// The stored transition time is divided by 1000 before formatting; for example 3000 is
			// written as 3 seconds.
			click.addText(ValueParser.formatSeconds(slide.getTransitionTime() / 1000));
		}
	}

	/**
	 * Zoom is exported only when the slide view is not fit-to-window and the value is between 10
	 * and 200 inclusive; otherwise the element is omitted.
	 */
	protected void writeShowZoom(Element root) {
		int zoom = this.presentation.getSlideZoom();
		if (!this.presentation.isSlideFit() && zoom >= 10 && zoom <= 200) {
			String s = "显示比例";
			Element display = XmlBuilder.addChild(root, s, "p0020");
			XmlBuilder.setText(display, Integer.toString(zoom));
		}
	}

	/**
	 * Each slide is written in its own try block, so an exception in one slide is logged and the
	 * loop continues with the next slide.
	 */
	protected void writeSlides(Element parent) {
		String s = "幻灯片集";
		Element ele = XmlBuilder.addChild(parent, s, "p0039");
		Slide[] slides = this.presentation.getSlides();
		if (slides != null) {
			for (int i = 0; i < slides.length; i++) {
				try {
					writeSlide(ele, slides[i], i);
				} catch (Exception e) {
					FcShapeLayout.logException(e);
				}
			}
		}
	}

	/**
	 * Every colour scheme of the master gets a new identifier from idCounter and the type
	 * colorSchemeNames[0], and is written under colorSchemeParent, which writeMaster points at
	 * this master just before.
	 */
	protected void writeColorSchemes(Master master) {
		ColorScheme[] schemes = master.getAllColorScheme();
		for (int i = 0; i < schemes.length; i++) {
			String schemeID = ValueParser.toId(this.idCounter++);
			writeColorScheme(schemes[i], schemeID, ExportConstants.colorSchemeNames[0], null, null);
		}
	}

	/**
	 * Writes a 幻灯片序列 whose text lists the slides. indexes holds slide IDs; each is turned into its
	 * slide position by getSlideIndex and formatted with idPrefixes[0]. Every entry except the
	 * last gets a trailing space before it is passed to XmlBuilder.setText.
	 */
	protected void writeSlideSequence(Element parent, int[] indexes, String ID, String name, boolean own) {
		String s = "幻灯片序列";
		String attrs = "标识符 名称 自定义";
		Element seq = XmlBuilder.addChildWithAttributes(parent, s, "p0022", attrs);
		String value = "标识符";
		XmlBuilder.setAttribute(seq, "p0022", value, ID);
		value = "名称";
		XmlBuilder.setAttribute(seq, "p0022", value, name);
		value = "自定义";
		XmlBuilder.setAttribute(seq, "p0022", value, Boolean.toString(own));
		int last = indexes.length;
		for (int i = 0; i < last; i++) {
			if (i < last - 1) {
				value = ValueParser.formatIndexed(ExportConstants.idPrefixes[0],
						this.presentation.getSlideIndex(indexes[i]));
				value = new StringBuilder(String.valueOf(value)).append(" ").toString();
				XmlBuilder.setText(seq, value);
			} else {
				value = ValueParser.formatIndexed(ExportConstants.idPrefixes[0],
						this.presentation.getSlideIndex(indexes[i]));
				XmlBuilder.setText(seq, value);
			}
		}
	}

	/**
	 * 放映顺序 is written only when a sequence reference is given. The loop, manual, animation,
	 * front-display and pen colour options follow unconditionally, with front display true only
	 * for show type 1.
	 */
	protected void writeShowOptions(Element parent, String customShowRef, String name) {
		if (customShowRef != null) {
			String s = "放映顺序";
			String s2 = "名称 序列引用";
			Element order = XmlBuilder.addChildWithAttributes(parent, s, "p0023", s2);
			s2 = "名称";
			XmlBuilder.setAttribute(order, "p0023", s2, name);
			s2 = "序列引用";
			XmlBuilder.setAttribute(order, "p0023", s2, customShowRef);
		}
		String s = "循环放映";
		Element option = XmlBuilder.addChild(parent, s, "p0025");
		XmlBuilder.setText(option, this.presentation.isShowLoop() ? "true" : "false");
		s = "手动方式";
		option = XmlBuilder.addChild(parent, s, "p0027");
		XmlBuilder.setText(option, this.presentation.isManualShow() ? "true" : "false");
		s = "放映动画";
		option = XmlBuilder.addChild(parent, s, "p0030");
		XmlBuilder.setText(option, this.presentation.isShowWithAnimation() ? "true" : "false");
		s = "前端显示";
		option = XmlBuilder.addChild(parent, s, "p0031");
		XmlBuilder.setText(option, this.presentation.getShowType() == 1 ? "true" : "false");
		s = "绘图笔颜色";
		option = XmlBuilder.addChild(parent, s, "p0139");
		XmlBuilder.setText(option, ValueParser.colorToString(this.presentation.getPenColor()));
	}

	/**
	 * Writes one 配色方案 with identifier, optional name, type and up to eight colour children. A
	 * master name first redirects colorSchemeParent to that master's scheme set from
	 * masterElements, and the redirect persists for later calls. The colour array is read by index
	 * 0 to 7; a null entry skips its child.
	 */
	protected void writeColorScheme(ColorScheme scheme, String ID, String schemeType, String name,
			String masterName) {
		String s2;
		Color[] colors = scheme.getAllSchemeValue();
		if (masterName != null) {
			this.colorSchemeParent = this.masterElements.get(masterName);
		}
		String s = "配色方案";
		s2 = "标识符 名称 类型";
		Element colorScheme = XmlBuilder.addChildWithAttributes(this.colorSchemeParent, s, "p0008", s2);
		s = "标识符";
		XmlBuilder.setAttribute(colorScheme, "p0008", s, ID);
		if (name != null) {
			s = "名称";
			XmlBuilder.setAttribute(colorScheme, "p0008", s, name);
		}
		s = "类型";
		XmlBuilder.setAttribute(colorScheme, "p0008", s, schemeType);
		Element child;
		if (colors[0] != null) {
			String s1 = "背景色";
			String s0 = "p0009";
			child = XmlBuilder.addChild(colorScheme, s1, s0);
			child.addText(ValueParser.colorToString(colors[0]));
		}
		if (colors[1] != null) {
			child = XmlBuilder.addChild(colorScheme, "文本和线条", "p0010");
			child.addText(ValueParser.colorToString(colors[1]));
		}
		if (colors[2] != null) {
			child = XmlBuilder.addChild(colorScheme, "阴影", "p0011");
			child.addText(ValueParser.colorToString(colors[2]));
		}
		if (colors[3] != null) {
			child = XmlBuilder.addChild(colorScheme, "标题文本", "p0012");
			child.addText(ValueParser.colorToString(colors[3]));
		}
		if (colors[4] != null) {
			child = XmlBuilder.addChild(colorScheme, "填充", "p0013");
			child.addText(ValueParser.colorToString(colors[4]));
		}
		if (colors[5] != null) {
			child = XmlBuilder.addChild(colorScheme, "强调", "p0014");
			child.addText(ValueParser.colorToString(colors[5]));
		}
		if (colors[6] != null) {
			child = XmlBuilder.addChild(colorScheme, "强调和超级链接", "p0015");
			child.addText(ValueParser.colorToString(colors[6]));
		}
		if (colors[7] != null) {
			child = XmlBuilder.addChild(colorScheme, "强调和尾随超级链接", "p0016");
			child.addText(ValueParser.colorToString(colors[7]));
		}
	}

	/**
	 * Reads a paragraph attribute array from column 50 of the table model at the given index. A
	 * missing entry yields a new empty attribute set instead of null, so callers can pass the
	 * result to writeParagraphStyle without checking.
	 */
	public ESimpleAttributeSet getParagraphAttrs(int index) {
		ESimpleAttributeSet style = null;
		short[] chars = (short[]) this.tableModel.getCellObjectForFC(50, index);
		if (chars != null) {
			style = new ESimpleAttributeSet(chars);
		} else {
			style = new ESimpleAttributeSet();
		}
		return style;
	}

	/**
	 * Translates the model's layout type into an exported name. The mapping is not ordered, for
	 * example type 7 maps to layoutNames[0] and 18 to layoutNames[4]. Unlisted types such as 2 to
	 * 6, 12, 16 or anything above 18 return null, which makes writeSlideLayout skip the layout.
	 */
	public String getLayoutName(SlideLayout layout) {
		int lt = layout.getLayoutType();
		String layoutName = null;
		switch (lt) {
		case 0:
			layoutName = ExportConstants.layoutNames[1];
			break;
		case 1:
			layoutName = ExportConstants.layoutNames[2];
			break;
		case 7:
			layoutName = ExportConstants.layoutNames[0];
			break;
		case 8:
			layoutName = ExportConstants.layoutNames[3];
			break;
		case 9:
			layoutName = ExportConstants.layoutNames[7];
			break;
		case 10:
			layoutName = ExportConstants.layoutNames[8];
			break;
		case 11:
			layoutName = ExportConstants.layoutNames[9];
			break;
		case 13:
			layoutName = ExportConstants.layoutNames[10];
			break;
		case 14:
			layoutName = ExportConstants.layoutNames[11];
			break;
		case 15:
			layoutName = ExportConstants.layoutNames[6];
			break;
		case 17:
			layoutName = ExportConstants.layoutNames[5];
			break;
		case 18:
			layoutName = ExportConstants.layoutNames[4];
		}
		return layoutName;
	}

	/**
	 * The 背景 element is added before the fill is known. It is detached when writeFillProps reports
	 * that nothing was written, so slides without a fill carry no empty background.
	 */
	protected void writeBackground(Element parent, BasicSlide slide) {
		boolean existFill = this.sheetStyleWriter.writeFillProps(slide.getSharedAttrLib(), 268435479, slide.getFill(), parent);
		if (!existFill) {
			parent.detach();
		}
	}

	/**
	 * Returns a colour scheme reference for a scheme column index. It returns null for negative
	 * indices, Integer.MAX_VALUE, or a column-36 lookup that finds no scheme. A reference already
	 * present in colorSchemeRefs is returned as is. Otherwise a new identifier is taken from
	 * idCounter and the scheme is written with type colorSchemeNames[1], under the given master or
	 * the current colorSchemeParent.
	 */
	protected String getColorSchemeRef(int schemeID, String masterName) {
		String schemeRef = null;
		String type = ExportConstants.colorSchemeNames[1];
		if (schemeID < 0 || schemeID == Integer.MAX_VALUE) {
			return schemeRef;
		}
		if (this.colorSchemeRefs == null) {
			this.colorSchemeRefs = new HashMap<>();
			ColorScheme scheme = (ColorScheme) this.tableModel.getCellObject(36, schemeID);
			if (scheme == null) {
				return schemeRef;
			}
			schemeRef = ValueParser.toId(this.idCounter++);
			writeColorScheme(scheme, schemeRef, type, null, masterName);
			return schemeRef;
		}
		schemeRef = this.colorSchemeRefs.get(Integer.valueOf(schemeID));
		if (schemeRef != null) {
			return schemeRef;
		}
		ColorScheme scheme = (ColorScheme) this.tableModel.getCellObject(36, schemeID);
		if (scheme == null) {
			return schemeRef;
		}
		schemeRef = ValueParser.toId(this.idCounter++);
		writeColorScheme(scheme, schemeRef, type, null, masterName);
		return schemeRef;
	}

	/**
	 * Drops the presentation and the per-export elements, references and scheme map after the base
	 * reset, so the exporter holds no tree nodes from the previous run.
	 */
	@Override
	public void reset() {
		super.reset();
		this.presentation = null;
		this.colorSchemeParent = null;
		this.pageSetupRef = null;
		this.outputStream = null;
		if (this.colorSchemeRefs != null) {
			this.colorSchemeRefs.clear();
			this.colorSchemeRefs = null;
		}
		this.textStyleSetElement = null;
		this.layoutSetElement = null;
		this.currentColorScheme = null;
	}

	/**
	 * Writes the extension block: the narration flag is always present. A play type is added only
	 * for show type 1 and a start number only when it is not 1. A 幻灯片折叠 entry is added for each
	 * slide whose outline paragraph, found through the caret position for that slide, is collapsed
	 * in the style manager.
	 */
	public void writeExtraInfo() {
		Element extInfo = writeExtension("uof/演示文稿");
		String attr = "旁白声音";
		Element specialInfo = XmlBuilder.addChild(extInfo, attr, "up001");
		XmlBuilder.setText(specialInfo, this.presentation.isShowWithNarration() ? "true" : "false");
		if (this.presentation.getShowType() == 1) {
			attr = "类型";
			XmlBuilder.setAttribute(XmlBuilder.addChildWithAttributes(extInfo, "播放类型", "up002", attr), "up002", attr, ExportConstants.showTypeNames[1]);
		}
		int numberFrom = this.presentation.getNumberFrom();
		if (numberFrom != 1) {
			XmlBuilder.setText(XmlBuilder.addChild(extInfo, "幻灯片起始编号", "up003"), Integer.toString(numberFrom));
		}
		Slide[] slides = this.presentation.getSlides();
		if (slides != null) {
			for (int i = 0; i < slides.length; i++) {
				ParagraphElement p = (ParagraphElement) this.docContext2
						.getParagraph(PUtilities.getCaretPositionBySlideIndex(i, this.docContext2));
				if (p != null && this.styleManager.isParaCollapse(p)) {
					XmlBuilder.setAttribute(
							XmlBuilder.addChildWithAttributes(extInfo, "幻灯片折叠", "up004", "幻灯片引用"), "up004",
							"幻灯片引用",
							ValueParser.formatIndexed(ExportConstants.idPrefixes[0], slides[i].getID()));
				}
			}
		}
		// An extension with no children is removed by dropping the last child of currentElement.
		// currentElement is then attached to the root when it still has children, or disposed and
		// nulled otherwise.
		if (extInfo.elements().size() <= 0) {
			// drop the empty extension element again
			List list = this.currentElement.elements();
			list.remove(list.size() - 1);
		}
		if (this.currentElement.elements().size() > 0) {
			this.rootElement.add(this.currentElement);
		} else {
			this.currentElement.dispose();
			this.currentElement = null;
		}
	}

	/**
	 * Exports the last used view. View indices 0, 3, 5, 7, 8 and 9 map to viewNames 0 to 5 in
	 * order, and every other index falls back to viewNames[0].
	 */
	protected void writeViewSettings(Element parent) {
		String elementName = "最后视图";
		String s2 = "类型";
		Element viewSettings = XmlBuilder.addChildWithAttributes(parent, elementName, "p0136", s2);
		int viewType = this.presentation.getViewIndex();
		String viewName = ExportConstants.viewNames[0];
		switch (viewType) {
		case 0:
			viewName = ExportConstants.viewNames[0];
			break;
		case 3:
			viewName = ExportConstants.viewNames[1];
			break;
		case 5:
			viewName = ExportConstants.viewNames[2];
			break;
		case 7:
			viewName = ExportConstants.viewNames[3];
			break;
		case 8:
			viewName = ExportConstants.viewNames[4];
			break;
		case 9:
			viewName = ExportConstants.viewNames[5];
			break;
		}
		String type = "类型";
		XmlBuilder.setAttribute(viewSettings, "p", type, viewName);
	}

	/**
	 * Runs the whole export and writes to a temporary object.xml file. Default styles are written
	 * before the tree so colorElement holds them. The layout and text style set containers are
	 * created before writeMasters and writeSlides, which fill them. Every failure is caught and
	 * logged, and the output stream is closed quietly.
	 */
	@Override
	public void writeContent() {
		try {
			initVectors();
			String file = "object.xml";
			file = BitFlags.getTempFilePath(file);
			this.outputStream = new FileOutputStream(new File(file));
			this.xmlWriter.setOutputStream(this.outputStream);
			writeDefaultStyles();
			String s2 = null;
			Element presentation = XmlBuilder.addChild(this.rootElement, "演示文稿", "u0048");
			Element doc = XmlBuilder.addChild(presentation, "公用处理规则", "p0000");
			Element scale = XmlBuilder.addChild(doc, "度量单位", "p0055");
			scale.addText("pt");
			Element docProp = XmlBuilder.addChild(doc, "页面设置集", "p0001");
			writePageSetup(docProp);
			s2 = "页面版式集";
			this.layoutSetElement = XmlBuilder.addChild(doc, s2, "p0017");
			s2 = "文本式样集";
			this.textStyleSetElement = XmlBuilder.addChild(doc, s2, "p0131");
			writeViewSettings(doc);
			writeShowZoom(doc);
			writeShowSettings(doc);
			writeHeaderFooterSet(doc);
			Element obj = XmlBuilder.addChild(presentation, "主体", "p0034");
			writeMasters(obj);
			writeSlides(obj);
			// With forceRebuild, colorParent receives a marker text that points at the temporary
			// file; without it, colorParent is detached further down.
			if (this.forceRebuild) {
				this.colorParent.addText("#RefFile@noEncode" + file);
			}
			writeNumbering();
			writeFontTable();
			// Containers that stayed empty are detached so the output carries no empty hyperlink,
			// numbering, font, bookmark or layout sets.
			if (this.hyperlinkParent.elements().size() == 0) {
				this.hyperlinkParent.detach();
			}
			if (!this.forceRebuild) {
				this.colorParent.detach();
			}
			if (this.autoNumberSet.elements().size() == 0) {
				this.autoNumberSet.detach();
			}
			if (this.fontParent.elements().size() == 0) {
				this.fontParent.detach();
			}
			if (this.bookmarkContainer.elements().size() == 0) {
				this.bookmarkContainer.detach();
			}
			if (this.layoutSetElement.elements().size() == 0) {
				this.layoutSetElement.detach();
			}
			writeExtraInfo();
			// The file stream is closed before the XML writer, and writeExtraInfo must run first
			// because it attaches currentElement to the root.
			this.outputStream.close();
			this.xmlWriter.close();
		} catch (Exception e) {
			FcShapeLayout.logException(e);
			if (this.outputStream != null) {
				try {
					this.outputStream.close();
				} catch (Exception e2) {
				}
			}
		}
	}

	/**
	 * Writes one 母版 element. Its 配色方案集 is registered in masterElements under masterID and made
	 * colorSchemeParent before writeColorSchemes and getColorSchemeRef run, so their schemes land
	 * inside this master. pageSetupRef must already be set by writePageSetup. currentColorScheme
	 * is switched to the master's scheme before its objects are written. The scheme and text style
	 * references are added only when non-null.
	 */
	protected void writeMaster(Element parent, Master master, String masterID, String masterType, String masterName,
			String styleSetRef) {
		String s = "母版";
		String s2 = "标识符 名称 类型 页面设置引用 配色方案引用 页面版式引用 文本式样引用";
		Element mas = XmlBuilder.addChildWithAttributes(parent, s, "p0036", s2);
		s = "配色方案集";
		Element colorSchemeSet = XmlBuilder.addChild(mas, s, "p0007");
		this.masterElements.put(masterID, colorSchemeSet);
		this.colorSchemeParent = colorSchemeSet;
		s = "标识符";
		XmlBuilder.setAttribute(mas, "p0036", s, masterID);
		s = "名称";
		XmlBuilder.setAttribute(mas, "p0036", s, masterName);
		s = "类型";
		XmlBuilder.setAttribute(mas, "p0036", s, masterType);
		s = "页面设置引用";
		XmlBuilder.setAttribute(mas, "p0036", s, this.pageSetupRef);
		Element background;
		writeColorSchemes(master);
		String schemeRef = getColorSchemeRef(master.getColorSchemeColumn(), null);
		this.currentColorScheme = master.getColorScheme();
		if (schemeRef != null) {
			s = "配色方案引用";
			XmlBuilder.setAttribute(mas, "p0036", s, schemeRef);
		}
		if (styleSetRef != null) {
			s = "文本式样引用";
			XmlBuilder.setAttribute(mas, "p0036", s, styleSetRef);
		}
		this.sheetStyleWriter.writeSlideObjects(master, 2, mas);
		s = "背景";
		background = XmlBuilder.addChild(mas, s, "p0057");
		writeBackground(background, master);
		if (master.getAnimationList() != null) {
			writeAnimations(mas, master);
		}
	}

	/**
	 * Writes the 母版集. Only main masters of model type 0 are exported, each with its text style set
	 * written first so the returned identifier can be referenced. A paired master follows
	 * directly, with a null type and no style set reference. Handout and note masters get
	 * identifiers from idCounter instead of idPrefixes[1], and are written only when present.
	 */
	protected void writeMasters(Element parent) {
		String s2 = "母版集";
		Element masters = XmlBuilder.addChild(parent, s2, "p0035");
		this.masterElements = new HashMap<>();
		int count = this.presentation.getMainMasterCount();
		for (int i = 0; i < count; i++) {
			MainMaster master = this.presentation.getMainMaster(i);
			if (master.getModelType() == 0) {
				String masterID = ExportConstants.idPrefixes[1];
				masterID = ValueParser.formatIndexed(masterID, master.getID());
				String masterType = ExportConstants.masterTypeNames[0];
				String masterName = master.getMasterName();
				String styleSetRef = writeTextStyleSet((SlideMaster) master);
				writeMaster(masters, master, masterID, masterType, masterName, styleSetRef);
				MainMaster relate = master.getPairMaster();
				if (relate != null) {
					masterID = ExportConstants.idPrefixes[1];
					masterID = ValueParser.formatIndexed(masterID, relate.getID());
					masterName = relate.getMasterName();
					writeMaster(masters, relate, masterID, null, masterName, null);
				}
			}
		}
		HandoutMaster handoutMaster = this.presentation.getHandoutMaster_2();
		if (handoutMaster != null) {
			s2 = ValueParser.toId(this.idCounter++);
			String s = ExportConstants.masterTypeNames[2];
			writeMaster(masters, handoutMaster, s2, s, null, null);
		}
		NoteMaster noteMaster = this.presentation.getNoteMaster();
		if (noteMaster != null) {
			s2 = ValueParser.toId(this.idCounter++);
			String s = ExportConstants.masterTypeNames[3];
			writeMaster(masters, noteMaster, s2, s, null, null);
		}
	}

	/**
	 * Answers with the scheme of the master, slide or notes page currently being written, as set
	 * by the write methods.
	 */
	@Override
	protected ColorScheme getColorScheme() {
		return this.currentColorScheme;
	}

	/**
	 * Writes a notes page as 幻灯片备注 containing its objects and then its background, which is
	 * detached when the page has no fill.
	 */
	protected void writeNotePage(Element parent, NotePage notePage) {
		String s = "幻灯片备注";
		String s2 = "备注母版引用";
		Element noteMaster = XmlBuilder.addChildWithAttributes(parent, s, "p0054", s2);
		this.sheetStyleWriter.writeSlideObjects(notePage, 2, noteMaster);
		s = "背景";
		Element background = XmlBuilder.addChild(noteMaster, s, "p0057");
		writeBackground(background, notePage);
	}

	/**
	 * Writes the single page setup and stores its identifier in pageSetupRef for every master.
	 * Slide width and height are divided by 1000 and truncated as integers. A page number format
	 * is added only when it is non-empty and not decimal-in-dash. Exceptions from the format
	 * lookup are swallowed, so the page setup is still written without it.
	 */
	protected void writePageSetup(Element docProp) {
		String s2 = "页面设置";
		String s = "标识符 名称";
		Element ele = XmlBuilder.addChildWithAttributes(docProp, s2, "p0002", s);
		s = "标识符";
		this.pageSetupRef = ValueParser.toId(this.idCounter++);
		XmlBuilder.setAttribute(ele, "p0002", s, this.pageSetupRef);
		s = "纸张";
		s2 = "宽度 高度 纸型";
		Element paper = XmlBuilder.addChildWithAttributes(ele, s, "p0003", s2);
		String s3 = "宽度";
		XmlBuilder.setAttribute(paper, "u", s3, Integer.toString(this.presentation.getSlideWidth() / 1000));
		s3 = "高度";
		XmlBuilder.setAttribute(paper, "u", s3, Integer.toString(this.presentation.getSlideHeight() / 1000));
		Element pageNum = null;
		try {
			String pageStyle = ValueParser.numberingFormat(this.presentation.getPageStyle());
			if (HtmlUtils.isNotEmpty(pageStyle) && !"decimal-in-dash".equals(pageStyle)) {
				s = "页码格式";
				pageNum = XmlBuilder.addChild(ele, s, "p0005");
				XmlBuilder.setText(pageNum, pageStyle);
			}
		} catch (Exception e) {
		}
	}
}
