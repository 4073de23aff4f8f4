package app.slide.animation;

import text.chars.CharCodes;
import app.editor.ShapeEditor;
import app.editor.ShapeObject;
import app.slide.strings.PlaceholderStrings;
import emo.commonobj.pg.ColorScheme;
import emo.commonobj.pg.SlideLayout;
import emo.doors.DoorsRegistry;
import emo.doors.DoorsWorkbook;
import emo.fc.export.ExportConstants;
import emo.fc.export2.AbstractCellStyleReader;
import emo.fc.export.shape.PlaceholderShapeReader;
import emo.fc.table.BookmarkSupport;
import emo.fc.html.HtmlUtils;
import emo.fc.f.animation.SlideUtils;
import emo.frame.shape.FcShapeLayout;
import emo.pg.model.Presentation;
import emo.pg.model.shape.AnimationInfo;
import emo.pg.model.slide.Master;
import emo.pg.model.slide.NoteMaster;
import emo.pg.model.slide.Slide;
import emo.simpletext.model.ComposeElement;
import emo.simpletext.model.ESimpleAttributeSet;
import emo.simpletext.model.ParagraphElement;
import emo.simpletext.model.Text;
import emo.wp.control.TextObject;
import emo.wp.funcs.list.PListHandler;
import emo.wp.model.WPStyleManager;

import com.android.java.awt.Color;

import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Vector;

import orge.dom4j.Element;

/*
 * Reads slides, masters, colour schemes and animation data of a presentation
 * from an XML document.
 */
public class AnimationEffectParser extends AbstractCellStyleReader
{
	private int pageSerial;
	protected Presentation presentation; // 当前演示文稿的数据模型实例

	private boolean hasPendingRow;

	private HashMap<String, Element> elementIndex; // 文本式样引用到式样元素的映射
	private HashMap<String, ColorScheme> colorSchemes; // 配色方案
	private Vector<ColorScheme> colorSchemeList; // 读取到的配色方案
	private Vector<String> pendingNames;
	private HashMap<String, Master> masterMap;
	private HashMap<String, Integer> nameToIndex;
	private String[] customShowPair;
	private int rowCount;
	private int cellIndex2;
	private Hashtable<String, SlideLayout> slideLayouts;
	private NoteMaster noteMaster;
	private Hashtable<String, Element> footerElements;
	private long lastId;
	private int cellRow;
	private Element noteMasterElement;
	private int masterCount;
	private int currentTextStyle;

	private int defaultLevel = 1;

	/**
	 * 加载所有幻灯片
	 *
	 * @param root 幻灯片集元素
	 */
	private void loadSlides(Element root)
	{
		List<Element> elementList = root.elements();
		if (elementList == null)
		{
			return;
		}
		for (int i = 0, count = elementList.size(); i < count; i++)
		{
			Element child = elementList.get(i);
			if (child != null && "幻灯片_6C0F".equals(child.getName()))
			{
				String slideId = child.attributeValue("标识符_6B0A");
				// pageSerial advances only for slide elements with a non-empty id, so indexes stay
				// contiguous. A duplicate id maps to the later index.
				if (HtmlUtils.isNotEmpty(slideId))
				{
					if (this.customShowPair != null)
					{
						if (slideId.equals(this.customShowPair[0]))
						{
							// Both bounds are zero-based slide indexes. setPageMode adds
							// defaultLevel (1) to them, so a start slide at index 2 becomes show
							// start 3.
							rowCount = pageSerial;
						}
						if (slideId.equals(this.customShowPair[1]))
						{
							cellIndex2 = pageSerial;
						}
					}
					if (nameToIndex == null)
					{
						nameToIndex = new HashMap<String, Integer>();
					}
					nameToIndex.put(slideId, pageSerial);
					Slide slide = new Slide();
					slide.setParent(presentation);
					slide.setSheet(sheet);
					slide.setCol(pageSerial);
					// The slide is registered under its index before readSlide, so code that
					// fetches slides by index while reading (as in addTextRange) finds it.
					attachCells.setCellObjectForFC(104,
							pageSerial, slide); // 设置幻灯片
					readSlide(slide, child, pageSerial);
					pageSerial++;
				}
			}
		}
	}

	/**
	 * 读取单个母版的信息
	 */
	private void loadMaster(Element element, Master master)
			throws Exception
	{
		String schemeId = element.attributeValue("配色方案引用_6BEB");
		applyColorScheme(master, schemeId);
		String textStyleId = element.attributeValue("文本式样引用_6BED");
		if (HtmlUtils.isNotEmpty(textStyleId) && elementIndex != null)
		{
			Element textStyle = elementIndex.get(textStyleId);
			if (textStyle != null)
			{
				readParagraphStyles(textStyle);
			}
		}
		// Anchors are read first, then pending elements are applied. Only then does a second pass
		// read background and animation, whatever their position among the children.
		int skipedTopCount = getEffectiveColorScheme(master);
		List<Element> elementList = element.elements();
		if (elementList == null)
		{
			return;
		}
		for (int i = 0, count = elementList.size(); i < count; i++)
		{
			Element child = (Element) elementList.get(i);
			if (child != null && "锚点_C644".equals(child.getName()))
			{
				((PlaceholderShapeReader) drawingModel).readShape(child, master, false);
			}
		}
		applyPendingElements(skipedTopCount);
		for (int i = 0, count = elementList.size(); i < count; i++)
		{
			Element child = elementList.get(i);
			if (child != null)
			{
				String childName = child.getName();
				if ("背景_6B2C".equals(childName))
				{
					master.setFill(((PlaceholderShapeReader) drawingModel).readShapeAt(child, docAttrs, 268435479, master.getFill()));
				} else if ("动画_6B1A".equals(childName))
				{
					readAnimationSequence(child, master);
				}
			}
		}
	}

	/**
	 * 设置动画速度
	 *
	 * @param speed 速度描述
	 * @param info  动画信息
	 */
	private void applyAnimationSpeed(String speed, AnimationInfo info)
	{
		// Matching is case-insensitive. The five named speeds map to 0 to 4. The two fixed
		// durations set speed -1 with an explicit play time. Any other value leaves info
		// unchanged.
		if (HtmlUtils.isNotEmpty(speed))
		{
			if ("very-slow".equalsIgnoreCase(speed))
			{
				info.setSpeed(0);
			} else if ("slow".equalsIgnoreCase(speed))
			{
				info.setSpeed(1);
			} else if ("medium".equalsIgnoreCase(speed))
			{
				info.setSpeed(2);
			} else if ("fast".equalsIgnoreCase(speed))
			{
				info.setSpeed(3);
			} else if ("very-fast".equalsIgnoreCase(speed))
			{
				info.setSpeed(4);
			} else if ("0.08s".equalsIgnoreCase(speed))
			{
				info.setSpeed(-1);
				info.setPlayTime(0.08F);
			} else if ("15.0s".equalsIgnoreCase(speed))
			{
				info.setSpeed(-1);
				info.setPlayTime(15.0F);
			}
		}
	}

	/**
	 * 加载幻灯片配色方案
	 *
	 * @param master 母版
	 */
	private void loadColorSchemes(Master master)
	{
		try
		{
			// The 12 built-in schemes always occupy indexes 0 to 11. Kept custom schemes follow
			// from index 12. For example, three read schemes of which one matches a built-in give
			// an array of 14.
			final ColorScheme[] collisionPre = new ColorScheme[12];
			for (int i = 0; i < 12; i++)
			{
				collisionPre[i] = ColorScheme.getDefaultScheme(i);
			}
			if (colorSchemeList != null) // 如果存在其他配色方案
			{
				int size = colorSchemeList.size();
				Vector<ColorScheme> customColorSchemes = new Vector<ColorScheme>(
						size); // 用户自定义配色方案中除去内置配色方案外的自定义配色
				for (int j = 0; j < size; j++)
				{
					boolean flag = true;
					ColorScheme customColorScheme = colorSchemeList
							.elementAt(j);
					Color[] colors = customColorScheme
							.getAllSchemeValue();
					for (int i = 0; i < 12; i++)
					{
						Color[] innerColor = collisionPre[i]
								.getAllSchemeValue();
						if (innerColor.length != colors.length)
						{
							continue;
						}
						// Only schemes of equal length are compared, and only their first eight
						// colours decide a match with a built-in scheme.
						if (colors[0].getRGB() == innerColor[0].getRGB()
								&& colors[1].getRGB() == innerColor[1].getRGB()
								&& colors[2].getRGB() == innerColor[2].getRGB()
								&& colors[3].getRGB() == innerColor[3].getRGB()
								&& colors[4].getRGB() == innerColor[4].getRGB()
								&& colors[5].getRGB() == innerColor[5].getRGB()
								&& colors[6].getRGB() == innerColor[6].getRGB()
								&& colors[7].getRGB() == innerColor[7].getRGB())
						{
							flag = false;
							break;
						}
					}
					if (flag)
					{
						customColorSchemes.add(customColorScheme);
					}
				}
				int count = customColorSchemes.size();
				if (count > 0)
				{
					ColorScheme[] pptColorSchemes = new ColorScheme[count + 12];
					System.arraycopy(collisionPre, 0, pptColorSchemes, 0, 12);
					for (int i = 0; i < count; i++)
					{
						pptColorSchemes[i + 12] = customColorSchemes
								.elementAt(i);
					}
					// 设置配色方案
					master.setAllColorScheme(pptColorSchemes);
					return;
				}
			}
			master.setAllColorScheme(collisionPre);
		} catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * 填充占位符(处理定位符属性)
	 */
	private void fillPlaceholder(ShapeObject shape, Element element, int colorSchemeRef)
	{
		if (shape == null)
		{
			return;
		}
		int placeHolderType = shape.getPlaceHolderType();
		// A placeholder with child elements gets its own content. An empty or absent element falls
		// back to the text style for its placeholder type.
		if (element != null && element.elements().size() > 0)
		{
			loadShapeAnimation(shape, element, colorSchemeRef, placeHolderType);
		} else
		{
			applyTextStyle(shape, colorSchemeRef, placeHolderType);
		}
		ShapeEditor texFrame = shape.getDataByPointer();
		if (texFrame != null && texFrame instanceof TextObject)
		{
			TextObject textRect = (TextObject) texFrame;
			textRect.setDefaultTextType(SlideUtils.toPlaceholderKind(placeHolderType));
			// Bullet numbering is recalculated over this placeholder's range once. The flag is
			// then cleared so the next placeholder is not renumbered.
			if (this.bulletNumbered)
			{
				ComposeElement range = textRect.getRange();
				if (range != null)
				{
					PListHandler.recalPGBNSequence(this.document2, range.getStartOffset(this.document2),
							range.getEndOffset(this.document2));
				}
				this.bulletNumbered = false;
			}
		}
	}

	/**
	 * 加载段落式样
	 */
	private void loadParagraphStyles(Element parent) throws Exception
	{
		List<Element> elementList = parent.elements();
		if (elementList == null)
		{
			return;
		}
		for (int i = 0, count = elementList.size(); i < count; i++)
		{
			Element paraStyle = (Element) elementList.get(i);
			if (paraStyle != null && "段落式样_9912".equals(paraStyle.getName()))
			{ // 遍历段落式样
				String paraStyleId = paraStyle.attributeValue("标识符_4100");
				if (HtmlUtils.isNotEmpty(paraStyleId))
				{
					String styleName = paraStyle.attributeValue("名称_4101");
					ESimpleAttributeSet attrSet = new ESimpleAttributeSet(
							CharCodes.emptyShorts);
					// The two level styles store levels 1 to 8 directly, with 9 added for name
					// [1], so level 3 becomes 12. Name [2] at level 0 maps to 9. Any other level
					// is dropped.
					if (styleName.equalsIgnoreCase(ExportConstants.PARA_STYLE_NAMES[2])
							|| styleName
							.equalsIgnoreCase(ExportConstants.PARA_STYLE_NAMES[1])) {
						applyParaProperties(paraStyle, attrSet, true,
								-1, false);
						int paraLevel = styleManager.getParaLevel(attrSet);
						if (paraLevel > 0 && paraLevel <= 8)
						{
							if (styleName.equalsIgnoreCase(ExportConstants.PARA_STYLE_NAMES[1]))
							{
								paraLevel += 9;
							}
							borderMap.put(
									paraStyleId.hashCode(), paraLevel);
							sheet.setCellObjectForFC(50,
									paraLevel, attrSet.getAttributes(null));
						} else if (paraLevel == 0
								&& styleName
								.equalsIgnoreCase(ExportConstants.PARA_STYLE_NAMES[2]))
						{
							paraLevel = 9;
							borderMap.put(
									paraStyleId.hashCode(), paraLevel);
							sheet.setCellObjectForFC(50,
									paraLevel, attrSet.getAttributes(null));
						}
						continue;
					}
					applyParaProperties(paraStyle, attrSet, false,
							-2, false);
					if (cellAttributes == null)
					{
						cellAttributes = new HashMap<>();
					}
					cellAttributes.put(paraStyleId.hashCode(), attrSet);
					Element childElement = paraStyle.element("句属性_4158");
					if (childElement != null)
					{
						ESimpleAttributeSet chractorSet = new ESimpleAttributeSet(
								CharCodes.emptyShorts);
						applyCharacterProperties(childElement, chractorSet,
								null);
						if (charStylesById == null)
						{
							charStylesById = new HashMap<>();
						}
						charStylesById.put(paraStyleId.hashCode(), chractorSet);
					}
				}
			}
		}
	}

	private void loadViewSettings() throws Exception
	{
		if (currentPropsElement != null)
		{
			Element userSet = currentPropsElement.element("用户集_B667");
			if (userSet != null)
			{
				loadUsers(userSet);
			}
			Element commentList = currentPropsElement.element("批注集_B669");
			if (commentList != null)
			{
				loadComments(commentList);
			}
			Element documentSet = currentPropsElement.element("演示文稿_B66D");
			if (documentSet != null)
			{
				List<Element> docProperties = documentSet.elements();
				if (docProperties == null)
				{
					return;
				}
				int length = docProperties.size();
				for (int i = 0; i < length; i++) // 遍历所有文档属性
				{
					Element element = docProperties.get(i);
					if (element != null)
					{
						String elementName = element.getName();
						if ("页面设置集_B670".equals(elementName))
						{
							readPageSettings(element); // 页面设置
						} else if ("最后视图_B639".equals(elementName))
						{
							loadOutlineSettings(element);
						} else if ("绘图网格与参考线_B602".equals(elementName))
						{
							loadGuideSettings(element);
						} else if ("显示比例_B63F".equals(elementName))
						{
							readSlideZoom(element);
						} else if ("页眉页脚集_B640".equals(elementName))
						{
							loadSlideElements(element);
						} else if ("页面版式集_B651".equals(elementName))
						{
							loadSlideLayouts(element);
						}
						else if ("放映设置_B653".equals(elementName))
						{
							readCustomShows(element);
						}
						else if ("幻灯片播放类型_B663".equals(elementName))
						{
							readShowType(element);
						}
					}
				}
			}
		}
	}

	/**
	 * 首次调用时记录当前位置
	 */
	private void initPresentationState()
	{
		if (!autoFit2)
		{
			mode = 0;
			autoFit2 = true;
			// This runs only on the first call. Later calls do nothing because autoFit2 stays
			// true.
			lastPos = position = lastId;
		}
	}

	/**
	 * 按给定模式创建工作表并读取演示文稿内容
	 *
	 * @param mode 为 1 时使用放映用的工作表
	 */
	@Override
	public void setPageMode(int mode)
	{
		try
		{
			if (mode == 1)
			{
				this.attachCells = DoorsRegistry.createShowSheet(docTitle);
			} else
			{
				this.attachCells = DoorsRegistry.createSheet(docTitle);
			}
			this.sheet = this.attachCells.getAuxSheet();
			this.context = this.attachCells.getParent();
			docAttrs = context.getSharedAttrLib(); // 获取共享属性库
			shape.setAttrLib(docAttrs); // 重新设置共享属性库对象句柄
			presentation = SlideUtils.createPresentation(this.attachCells);
			presentation.setFromUOF();
			presentation.setShowDateTime(false);
			presentation.setShowFooter(false);
			presentation.setShowHeader(false);
			presentation.setShowNumber(false);
			this.document2 = SlideUtils.createOutlineDoc(this.attachCells,
					this.presentation);
			styleManager = (WPStyleManager) document2.getAttributeStyleManager();
			cellRow = presentation.getOutlineRow();
			this.defaultRowHeight = this.defaultHeight = presentation
					.getOutlineParaRow();
			drawingModel = new PlaceholderShapeReader(this, this.sheet);

			loadHyperlinks();
			readStyles();
			readDocProperties();
			readColorSchemes();
			loadViewSettings();

			Element element = getContentPart();
			if (element != null)
			{
				Element masterSet = element.element("母版集_6C0C"); // 母版集
				if (masterSet != null)
				{
					// The flag is raised only around loadMasters so that addTextRange treats these
					// placeholders as master text. The note master is read after all masters, and
					// slides after that.
					hasPendingRow = true;
					loadMasters(masterSet);
					hasPendingRow = false;
					readNoteMaster();
				}

				Element slideSet = element.element("幻灯片集_6C0E"); // 幻灯片集
				if (slideSet != null)
				{
					loadSlides(slideSet);
				}
			}
			if (inReferenceBlock)
			{
				createComments(14);
			}
			// 设置声音组
			if (this.pendingNames != null)
			{
				int countf = this.pendingNames.size();
				String[] names = new String[countf];
				// Sound paths are copied in the order the names were collected.
				for (int i = 0; i < countf; i++)
				{
					names[i] = this.pendingNames.get(i);
				}
				presentation.setOtherSoundPath(names);
			}
			// 域记录
			BookmarkSupport.applyFields(this.fieldRefs,
					this.document2);
			FcShapeLayout.resetReadFlags(sheet);
			// The show range is applied only when both indexes differ from -1 and the list type is
			// 1.
			if (rowCount != -1
					&& cellIndex2 != -1
					&& presentation.getListType() == 1)
			{
				// This converts the zero-based indexes found in loadSlides to one-based show
				// positions.
				this.presentation.setShowStart(rowCount + defaultLevel);
				this.presentation.setShowEnd(cellIndex2 + defaultLevel);
			}
			resolveHyperlinks();
			if (drawingModel != null)
			{
				resolvePendingNames();
				drawingModel.finish();
			}
		} catch (Exception e)
		{
			// Failures are logged and not rethrown. The finally block still clears the parser
			// state.
			FcShapeLayout.logException(e);
		} finally
		{
			reset();
		}
	}

	@Override
	public void reset()
	{
		// After reset, presentation and every lookup map are null, so another setPageMode call
		// starts from empty state.
		super.reset();
		this.presentation = null;
		if (this.colorSchemes != null)
		{
			this.colorSchemes.clear();
			this.colorSchemes = null;
		}
		if (this.colorSchemeList != null)
		{
			this.colorSchemeList.clear();
			this.colorSchemeList = null;
		}
		if (this.noteMasterElement != null)
		{
			this.noteMasterElement.dispose();
			this.noteMasterElement = null;
		}
		if (footerElements != null)
		{
			this.footerElements.clear();
			this.footerElements = null;
		}
		if (slideLayouts != null)
		{
			slideLayouts.clear();
			slideLayouts = null;
		}
		if (masterMap != null)
		{
			this.masterMap.clear();
			this.masterMap = null;
		}
		if (elementIndex != null)
		{
			this.elementIndex.clear();
			this.elementIndex = null;
		}
		if (pendingNames != null)
		{
			this.pendingNames.clear();
			this.pendingNames = null;
		}
		if (nameToIndex != null)
		{
			this.nameToIndex.clear();
			this.nameToIndex = null;
		}
		customShowPair = null;
		noteMaster = null;
	}

	@Override
	public DoorsWorkbook getModel()
	{
		return context;
	}

	/**
	 * 插入文字范围
	 *
	 * @param content       文字内容
	 * @param placeholderId 占位符类型
	 */
	protected void addTextRange(Element content, ShapeObject shape,
								int colorSchemeRef, int placeholderId)
	{
		if (content == null || shape == null)
		{
			return;
		}
		// autoFit2 is set by initPresentationState. Once it is set, each text range records the
		// current position in lastId.
		if (autoFit2)
		{
			lastId = position;
		}
		flagBits &= ~0xffffffffL;
		setLevel(6);
		if (hasPendingRow)
		{
			if (placeholderId == 6 || placeholderId == 9
					|| placeholderId == 8 || placeholderId == 7)
			{
				pageMarkerEnabled = true;
			}
		}
		boolean isFiled = parseBodyElements(content);
		if (isFiled)
		{
			shape.setPGFreeTable(true);
		}
		pageMarkerEnabled = false;
		int typeID = 0;
		// 备注页占位符中只有一个空段落时，写入默认的备注提示文字
		if (placeholderId == 12
				&& shape.getParent().getModelType() == 5)
		{
			Slide slide = (Slide) attachCells
					.getCellObjectForFC(104, shape.getParent()
							.getID());
			ParagraphElement para = (ParagraphElement) sheet
					.getCellObjectForFC(defaultWidth, 0);
			// The prompt text is written only when the range holds exactly one paragraph (cellEnd
			// - defaultWidth == 1) of length 1, that is, a bare paragraph mark. Any real note text
			// leaves the default-note flag false.
			if (para != null
					&& cellEnd
					- defaultWidth == 1
					&& (para
					.getEndOffset() - para
					.getStartOffset() == 1))
			{
				slide.setDefaultNote(true);
				Text text = (Text) sheet
						.getCellObjectForFC(defaultWidth, 1);
				String str = PlaceholderStrings.addNotesPrompt;
				text.setText((str + "\r").toCharArray());
				// The low half of flagBits grows by the prompt length, not counting the "\r"
				// appended with it.
				flagBits += str.length();
			} else
			{
				slide.setDefaultNote(false);
			}
		}
		// The range runs over [defaultWidth, cellEnd). When they are equal, parsing produced
		// nothing and no text object is built.
		if (defaultWidth < cellEnd)
		{
			// Only these placeholder types get a master-marked attribute set. The others keep
			// style id 0.
			if (placeholderId == 2 || placeholderId == 3
					|| placeholderId == 1 || placeholderId == 10
					|| placeholderId == 5)
			{
				ESimpleAttributeSet attrSet = new ESimpleAttributeSet(
						CharCodes.emptyShorts);
				styleManager.setisMaster(attrSet, true);
				typeID = styleManager
						.addAttrToPool(
								attrSet.getAttributes(document2),
								268435468);
			}
			ComposeElement composeElement = new ComposeElement(sheet,
					defaultWidth, cellEnd, typeID,
					(short) 350);
			sheet.setCellObject(23, composeElement);
			ShapeEditor texFrame = shape.getDataByPointer();
			if (texFrame != null && texFrame instanceof TextObject)
			{
				TextObject textRect = (TextObject) texFrame;
				textRect.setEditorType(14);
				textRect.setEditingRange(composeElement,
						null);
			} else
			{
				shape.setDataByPointer(new TextObject(composeElement, null,
						docAttrs, sheet, 14));
			}
			applyFontColorScheme(colorSchemeRef, composeElement);
			// This moves the start to the end of this range, so the next call begins its range
			// after it.
			defaultWidth = cellEnd;
			flagBits += 0x100000000L;
		}
	}
}
