/*
 * Imports a presentation saved as HTML with embedded presentation markup into a new sheet workbook
 * and returns that workbook. readPresentation first resets all state; resetState builds the
 * sheets, the two documents and the Presentation. loadPresentation then walks the PRESENTATION
 * element: header and footer settings in a first pass, then masters, slides, guides and view,
 * print and show settings in order. Each master or slide goes through loadSlide, which parses its
 * HTML file; parseHead turns linked stylesheets into paragraph styles, and loadSlideNode reads the
 * shapes and binds their text. Masters must come before slides, and reset runs at the end of every
 * call, releasing all state including the import context.
 */
package emo.fc.html;

import com.android.java.awt.Color;
import com.cydetia.swing.text.AttributeSet;
import app.solid.ListLevel;
import emo.commonkit.font.FontFileParseKit;
import emo.commonkit.number.NumberUtil2;
import emo.commonobj.IntList;
import emo.commonobj.pg.ActionInfo;
import emo.commonobj.pg.ColorScheme;
import emo.commonobj.pg.CustomShow;
import emo.doors.DoorsSheet;
import emo.doors.IntObjectMap;
import emo.fc.ppt.animation.ShapeKindCheck;
import emo.pg.model.Presentation;
import emo.pg.model.shape.AnimationInfo;
import emo.pg.model.slide.AnimationItem;
import emo.pg.model.slide.BasicSlide;
import emo.simpletext.model.ComposeElement;
import emo.simpletext.model.ESimpleAttributeSet;
import emo.wp.control.TextObject;
import emo.wp.model.DocDataHelper;
import emo.wp.model.WPDocument;
import emo.wp.model.WPStyleManager;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.StringTokenizer;
import java.util.Vector;
import orge.dom4j.Element;
import orge.dom4j.Node;
import orge.html.css.WStyleSheet;
import emo.commonkit.Units;
import emo.frame.shape.FcShapeLayout;
import java.net.URL;
import orge.html.HTMLScanner;
import emo.pg.model.slide.MainMaster;
import emo.pg.model.slide.TitleMaster;
import emo.pg.ptext.PModelUtil;
import emo.simpletext.model.ParagraphElement;
import emo.simpletext.model.Text;
import emo.wp.funcs.list.PListHandler;
import java.util.List;
import orge.dom4j.Document;
import orge.html.HTMLParser;
import emo.commonobj.pg.SlideLayout;
import emo.frame.shape.SlideRecordReader;
import emo.pg.model.slide.HandoutMaster;
import emo.pg.model.slide.NoteMaster;
import emo.pg.model.slide.Slide;
import emo.pg.model.slide.SlideMaster;
import emo.doors.AbstractDoorsObject;
import emo.pg.model.slide.NotePage;
import emo.simpletext.model.AttributeUtil;
import emo.simpletext.model.ElementFactory;
import emo.wp.funcs.field.FieldHandler;
import emo.graphics.objects.ShapeAttributeUtils;
import app.editor.ShapeObject;
import app.slide.strings.PlaceholderStrings;
import doc.model.api.Element2;
import java.util.ArrayList;
import emo.commonkit.BitFlags;
import emo.simpletext.func.field.Field;
import emo.wp.funcs.FUtilities;
import emo.frame.shape.ShapeFactory;
import emo.graphics.objects.CompositeObject;
import emo.wp.model.WPAttributeUtil;
import emo.doors.DoorsRegistry;
import emo.doors.DoorsStore;
import emo.simpletext.control.TextControl;
import app.editor.ShapeEditor;
import doc.model.api.Document2;
import app.solid.BulletCellObject;
import app.slide.strings.HyperlinkStrings;
import emo.commonkit.caption.HyperLink;
import emo.commonkit.caption.LinkPathUtils;
import emo.doors.DoorsWorkbook;
import emo.resource.object.slide.ActionSlideConstanceObj;
import emo.simpletext.model.STAttrStyleManager;
import emo.wp.funcs.list.ListHandler;
import java.nio.file.InvalidPathException;
import java.nio.file.Path;
import java.nio.file.Paths;

/**
 * Text is written through two parallel cursors chosen by inSlideBody. Slide body text goes into
 * document, with paragraphs in cellStore rows from cellRow and offsets in extraOffset and
 * bodyBaseOffset. All other shape text goes into altDoc, with rows in auxSheet from animRow and
 * offsets in lastOffset and baseOffset. In both cases column 0 of a row holds the paragraph
 * element and columns 1, 2 and on hold its runs, counted by colSpan. appendChars adds the runs and
 * finishParagraph adds the paragraph element.
 */
public class SlideXmlReader {

	private HashMap<String, Integer> nameIndexMap;
	private String[] classNames;
	private int nodeIndex;
	private String[] idNames;
	/**
	 * Note pages keyed by the numeric id of their NOTES element. loadNote fills it, and readSlide
	 * moves the page whose id matches a slide into that slide's column of row 105 in cellStore.
	 */
	private IntObjectMap auxSource;
	/**
	 * Field number that applyRunStyle takes from the characters after the fourth of an
	 * mso-field-code value, or -1 when that part does not parse. convertNodes copies it into each
	 * offsetList record it makes.
	 */
	private int charOffset;
	/**
	 * Slide id attribute to slide column, filled by readSlide. parseCustomShow, buildActionInfo
	 * and remapSlideIds turn the slide ids of shows and links into columns through it; the ids
	 * found in show lists and link locations are first reduced by 255.
	 */
	private IntObjectMap dataSource;
	/**
	 * Locale id that applyRunStyle derives from documentLanguage when a run carries a field code:
	 * 1041 for JA, 2052 for ZH-CN, 1033 for EN-US, 1028 for ZH-TW, and 0 for anything else.
	 */
	private short languageId;
	/**
	 * Attributes of the paragraph being built. finishParagraph uses it for the paragraph element
	 * and then sets it to null; when it is null at that point, a fresh set based on row baseLevel
	 * is used instead.
	 */
	private ESimpleAttributeSet paraAttrs;
	private short fontCharset;
	/**
	 * Character attributes given to every run appendChars creates; appendChars makes an empty set
	 * when it is null. parseParagraph and applyElementStyle set it back to null after their runs,
	 * so later runs do not inherit it.
	 */
	private ESimpleAttributeSet runAttrs;
	protected short styleIndex;
	/**
	 * Paragraph template for the current DIV or paragraph, based on row baseLevel plus the
	 * element's inline STYLE. paraAttrs is cloned from it when a paragraph starts without pending
	 * attributes.
	 */
	private ESimpleAttributeSet baseAttrs;
	/** Set nowhere: the pieces' other name of actionOffsets (the start/end pairs beside actionInfos/actionFlags). */
	private Vector<Long> bookmarkIds;
	private ESimpleAttributeSet baseAttrs2;
	/**
	 * Action infos kept in pairs, click info then mouse-over info. Entry k of this vector, of
	 * actionOffsets and of actionFlags belong together, and readShape applies entries k and k + 1
	 * of all three as one action.
	 */
	private Vector<ActionInfo> actionInfos;
	private WPStyleManager styleManager;
	private Vector<Boolean> actionFlags;
	/**
	 * Outline document that slide body text goes to while inSlideBody is true. resetState creates
	 * it on cellStore and sets it as the presentation's outline document.
	 */
	public WPDocument document;
	/**
	 * Value of the lang attribute of the last span parseParagraph read; applyRunStyle maps it to
	 * languageId when the run has a field code.
	 */
	private String documentLanguage;
	/**
	 * Document of the auxSheet text editor. It holds all shape text written while inSlideBody is
	 * false, and offsets into it (lastOffset, field and action offsets) count from the start of
	 * currentElement.
	 */
	private WPDocument altDoc;
	int imageCount;
	/**
	 * Next free row of auxSheet. Paragraphs written while inSlideBody is false and the animation
	 * list of each slide or master both take rows from it, so it only grows; resetState starts it
	 * at 251.
	 */
	public int animRow;
	/** Never filled; the horizontal guides parseGuide reads are horizontalGuides. */
	private IntList cacheStore;
	/**
	 * First aux row of the text element being built. createElement spans currentOffset to animRow,
	 * after which currentOffset moves up to animRow for the next shape.
	 */
	public int currentOffset;
	/**
	 * Next paragraph row in cellStore for slide body text; finishParagraph advances it by one for
	 * each new body paragraph.
	 */
	int cellRow;
	/**
	 * Length of the altDoc text written for the current shape. appendChars adds every run's length
	 * while inSlideBody is false, and setupPlaceholderText and applyPlaceholder restart it at 0.
	 */
	private long lastOffset;
	/**
	 * Id of the NOTES element being read. It keys auxSource, elementMap and defaultNoteSlides, so
	 * readSlide can match a note to the slide with the same id.
	 */
	private String currentName;
	public long textOffset;
	/**
	 * Set by applyRunStyle for a run with mso-char-type. While it and runAttrs are both set,
	 * appendChars moves characters 32 to 255 up by 61440.
	 */
	private boolean isReplaceFont;
	private long lastPosition;
	/**
	 * Distinct transition sound hrefs in the order first seen. A slide's transition sound is its
	 * index in this list, and readPresentation hands the whole list to the presentation.
	 */
	Vector<String> otherSoundPaths;
	/**
	 * True while a slide marked collapseoutline="t" is built; finishParagraph then marks its body
	 * paragraphs as collapsed.
	 */
	private boolean inList = false;
	/**
	 * Text element of each note page's body, keyed by notes id, so readSlide can attach it as the
	 * note of the slide with that id.
	 */
	private HashMap<String, ComposeElement> elementMap;
	/** The parts of this class named the bound text object both this and textObject; bindTextObject now sets textObject, which the readers use. */
	private TextObject currentTextObject;
	private String currentClass;
	/**
	 * Next column in the current paragraph row. Column 0 is taken by the paragraph element, so
	 * colSpan is 1 exactly when the current paragraph has no run yet.
	 */
	private int colSpan;
	private boolean flagged;
	public ComposeElement currentElement;
	/** Never filled; the vertical guides parseGuide reads are verticalGuides. */
	private IntList bulletStore;
	/**
	 * Next column of row 200 in cellStore, where createEditingElement stores the range element of
	 * each body text shape it creates.
	 */
	private int cellCol;
	private HashMap<String, IntList> listMap;
	private int cellRow2;
	/**
	 * Point size for runs of the current level, or -1 for none. updateLevel sets it from the
	 * cached level sizes, and parseLevelCode resets it to -1 before handling each class code.
	 */
	private int baseFontSize;
	private HashMap<Integer, Integer> indexMap;
	private int outlineLevel;
	protected char[] bulletChars;
	private String currentHref;
	private int nodeCount;
	/**
	 * PAR element of the page being read, found by loadSlideNode. After the shapes are bound,
	 * readMaster or buildSlide hand it to loader.readAnimations and set it back to null.
	 */
	private Element currentElement2;
	/**
	 * Header and footer element that loadPresentation keeps for the notes master; readMaster
	 * applies it once that master exists.
	 */
	private Node currentNode;
	public int slideOffset;
	/**
	 * True when the last span's mso-special-format is lastCR. It is one of the conditions under
	 * which appendChars moves the following text from the body to altDoc.
	 */
	private boolean hasSlideNumber;
	ListLevel listLevel;
	/**
	 * Chooses where text goes: true writes into document and cellStore rows at cellRow, false into
	 * altDoc and auxSheet rows at animRow. buildSlide turns it on only for the slide's empty body
	 * paragraph.
	 */
	private boolean inSlideBody;
	private int parentFontPercent;
	private boolean isFindXML;
	private boolean isParseTableFlag;
	private int startNodeIndex;
	private DocDataHelper docDataHelper;
	private AttributeSet attributeSet;
	/**
	 * Row 50 style that new paragraphs are based on. loadStyleSheet fills row 50 with shape styles
	 * at columns 1 to 8, notes styles at 10 to 17 and, per stylesheet, centred and body styles
	 * from 18 on; setupPlaceholderText and buildSlide choose among them.
	 */
	private int baseLevel;
	private int currentTextOffset;
	private StringTokenizer tokenizer;
	private boolean isParseTableCellFlag;
	public Vector<AnimationItem> animationItems;
	/**
	 * Stylesheet of the presentation document. loadStyleSheet imports each linked CSS file into it
	 * and reads class rules from it by name.
	 */
	private WStyleSheet styleSheet;
	private long lastStamp;
	public int animationCount;
	private IntList clock;
	private long baseStamp;
	public HashMap<Integer, AnimationInfo> animationInfos;
	private Vector<Integer> indexList;
	private ESimpleAttributeSet defaultParaStyle;
	public Vector<AnimationItem> animationItems2;
	/**
	 * Separate sheet used to parse inline STYLE attribute declarations; resetState creates it, so
	 * inline styles never touch the class rules in styleSheet.
	 */
	protected WStyleSheet styleSheet2;
	private ESimpleAttributeSet charAttrs;
	public char[] markerChars;
	/**
	 * Shape reader that this class hands shape elements, OLE objects and animation elements to.
	 * resetState creates it with baseDir and this reader.
	 */
	private TagRegistry loader;
	private ESimpleAttributeSet spanAttrs;
	public char[] markerChars2;
	private Node endNode;
	private ESimpleAttributeSet tableAttrs;
	public char[] markerChars3;
	private Node leftNode;
	private ESimpleAttributeSet paraAttrs2;
	public char[] markerChars4;
	private Node endAltNode;
	/**
	 * Level size list that updateLevel last took from cacheMap.
	 */
	private IntList currentLevel;
	public byte[] typeBytes;
	private Node startNode;
	private boolean ignoreMaster;
	public byte[] typeBytes2;
	/**
	 * End offset of the pending link range in convertNodes, or -1 before the first link;
	 * lastPosition holds the start of that range.
	 */
	private long elapsedTime;
	private int cellIndex;
	private long lastTime;
	/**
	 * Custom show being filled by parseCustomShow; each NAMEDSHOW element with a Name starts a new
	 * one.
	 */
	private CustomShow customShow;
	private String textContent;
	private Vector<Integer> slideIndexes;
	private ESimpleAttributeSet slideAttrs;
	protected Presentation presentation;
	/**
	 * Index of the color scheme set on the current slide, or -1 when none is known;
	 * applySectionColor writes it as the scheme color of the shape text.
	 */
	protected int colorSchemeIndex;
	/**
	 * Main sheet: the presentation and handout master in row 100, masters in row 101, the notes
	 * master in row 103, slides in row 104 and their notes in row 105, range elements in row 200,
	 * and body paragraphs from cellRow on.
	 */
	protected DoorsSheet cellStore;
	public boolean clickFlag;
	/**
	 * Auxiliary sheet: action infos in row 29, paragraph styles in row 50, list objects and levels
	 * in rows 52 and 53, custom shows in row 81, and shape paragraphs and animation lists from
	 * animRow on.
	 */
	protected DoorsSheet auxSheet;
	public boolean hasAnimation;
	private int cellCount;
	public IntList levelList;
	private int currentColumn;
	protected Vector<String> fontList;
	private BasicSlide currentSlide;
	private String[] tagNames;
	private HashMap<String, Integer> classIndexMap;
	private String[] attrNames;
	protected HtmlImportContext context;
	/** Never read; the constructor sets the presentation file as defaultPath (what readPresentation and init read). */
	private String filePath;
	/**
	 * Directory of the import, taken from the context. When the import is not an archive, relative
	 * names of stylesheets, slide files, bullet images and sounds are joined to it.
	 */
	private String baseDir;

	/**
	 * Keeps the import context and the presentation path; nothing is read until readPresentation.
	 * baseDir comes from the context's directory.
	 */
	public SlideXmlReader(String filePath, HtmlImportContext context) {
		this.context = context;
		this.defaultPath = filePath;
		baseDir = context.directory;
	}

	/**
	 * Applies a class's bullet rule to one list level. Character properties go into paraAttrs2,
	 * which createListObject later copies into the level; the size percent goes into level;
	 * mso-special-format decides between hidden bullet, numbering, picture bullet and character
	 * bullet. With reload true, attributeSet is replaced by the rule named styleName plus "b";
	 * with false, the caller's attributeSet is used. paraStyle only receives the hide-bullet flag,
	 * and nothing happens when no rule is found.
	 */
	private void applyParagraphStyle(String styleName, ESimpleAttributeSet paraStyle, ListLevel level, String bulletText, boolean reload) {
		// Raised or lowered text is scaled by 44/29, about 1.52: a 24 percent level becomes 36
		// percent after the int cast.
		int raiseNumerator = 44;
		int raiseDenominator = 29;
		if (reload) {
			attributeSet = styleSheet.getStyle(styleName + "b");
		}

		int value;
		if (attributeSet != null) {
			// A parsed mso-color-index wins: it sets the scheme color, removes attribute -303 from
			// paraAttrs2, and the plain color property is then not read.
			String colorIndex = (String) attributeSet.getAttribute("mso-color-index");
			boolean hasScheme = false;
			if (HtmlUtils.isNotEmpty(colorIndex)) {
				value = NumberUtil2.parseInt(colorIndex, -1);
				if (value != -1) {
					styleManager.setFontColorScheme(paraAttrs2, value);
					paraAttrs2.removeAttribute(-303);
					hasScheme = true;
				}
			}

			if (!hasScheme) {
				String color = (String) attributeSet.getAttribute("color");
				if (HtmlUtils.isNotEmpty(color)) {
					styleManager.setFontColor(paraAttrs2, HtmlUtils.parseColor(color));
					paraAttrs2.removeAttribute(-7);
				}
			}

			int raise = 0;
			String textRaise = (String) attributeSet.getAttribute("mso-text-raise");
			if (HtmlUtils.isNotEmpty(textRaise)) {
				// The number before the last percent sign decides the script type: below zero
				// gives 2, above zero 1 and zero 0. A value of "-25%" gives 2 and also triggers
				// the 44/29 size scaling below.
				raise = NumberUtil2.parseInt(textRaise.substring(0, textRaise.lastIndexOf("%")), 0);
				if (raise < 0) {
					styleManager.setScriptType(paraAttrs2, 2);
				} else if (raise > 0) {
					styleManager.setScriptType(paraAttrs2, 1);
				} else {
					styleManager.setScriptType(paraAttrs2, 0);
				}
			}

			String fontSize = (String) attributeSet.getAttribute("font-size");
			if (HtmlUtils.isNotEmpty(fontSize)) {
				// A trailing percent sign (character 37) is cut off before parsing, and a value
				// that does not parse becomes 24 percent.
				value = NumberUtil2.parseInt(fontSize.charAt(fontSize.length() - 1) == 37 ? fontSize.substring(0, fontSize.length() - 1) : fontSize, 24);
				// raised or lowered text is scaled up
				if (raise != 0) {
					value = (int) ((float) value * raiseNumerator / (float) raiseDenominator);
				}

				level.setSizePercent(value);
			} else {
				// Without font-size the level is 100 percent of the paragraph's size.
				level.setSizePercent(100);
			}

			String fontFamily = (String) attributeSet.getAttribute("font-family");
			if (HtmlUtils.isNotEmpty(fontFamily)) {
				styleManager.setLatinName(paraAttrs2, fontFamily);
			}

			String fontWeight = (String) attributeSet.getAttribute("font-weight");
			if (HtmlUtils.isNotEmpty(fontWeight)) {
				if (fontWeight.equals("bold")) {
					styleManager.setBold(paraAttrs2, true);
				} else if (fontWeight.equals("normal")) {
					styleManager.setBold(paraAttrs2, false);
				}
			}

			String fontStyle = (String) attributeSet.getAttribute("font-style");
			if (HtmlUtils.isNotEmpty(fontStyle)) {
				if (fontStyle.equals("italic")) {
					styleManager.setItalic(paraAttrs2, true);
				} else if (fontStyle.equals("normal")) {
					styleManager.setItalic(paraAttrs2, false);
				}
			}

			String textDecoration = (String) attributeSet.getAttribute("text-decoration");
			if (HtmlUtils.isNotEmpty(textDecoration)) {
				if (textDecoration.equals("underline")) {
					styleManager.setUnderlineType(paraAttrs2, 2);
				} else if (textDecoration.equals("none")) {
					styleManager.setUnderlineType(paraAttrs2, 0);
				}
			}

			String textEffect = (String) attributeSet.getAttribute("text-effect");
			if (HtmlUtils.isNotEmpty(textEffect)) {
				styleManager.setEmboss(paraAttrs2, textEffect.equals("emboss"));
			}

			String specialFormat = (String) attributeSet.getAttribute("mso-special-format");
			// A format starting with nobullet only hides the bullet; the level's number type and
			// text are left as they are.
			if (specialFormat != null && specialFormat.startsWith("nobullet")) {
				styleManager.setHideBulletNumber(paraStyle, true);
				specialFormat.substring(8, specialFormat.length());
			} else {
				styleManager.setHideBulletNumber(paraStyle, false);
				// Any other value, or none, shows the bullet and first resets the level to number
				// type 23. parseParagraph treats a level of type 23 or -1 as not making the
				// paragraph a list.
				level.setNumberType((byte) 23);
				if (styleName == null && level == null) {
					ListLevel basedLevel = this.getListLevel(styleManager.getBasedStyle(this.paraAttrs));
					if (basedLevel != null) {
						level = (ListLevel) basedLevel.clone();
					} else {
						level = new ListLevel();
					}
				}

				int startAt;
				int numberType;
				// A num format carries the source numbering type from index 9 up to the first
				// comma and the start value after that comma: when that first part reads 3 and the
				// part after the comma reads 5, source type 3 is converted by toNumberingType and
				// numbering starts at 5.
				if (specialFormat != null && specialFormat.startsWith("num")) {
					if (!flagged) {
						flagged = true;
					}

					numberType = NumberUtil2.toInt(specialFormat.substring(9, specialFormat.indexOf(",")));
					startAt = NumberUtil2.toInt(specialFormat.substring(specialFormat.indexOf(",") + 1, specialFormat.length()));
					level.setNumberType(ShapeKindCheck.toNumberingType((short) numberType));
					// Types 12, 10 and 8 get the type bytes whose first byte is 2, all other types
					// those whose first byte is 1. getTypeBytes returns the same array on every
					// call, so all levels of one kind share it.
					if (numberType != 12 && numberType != 10 && numberType != 8) {
						level.setTypeFlags(this.getTypeBytes(true));
					} else {
						level.setTypeFlags(this.getTypeBytes(false));
					}

					if (level.isPictureBullet()) {
						level.setPictureBullet(false);
					}

					level.setStartAt(startAt);
					// The marker text is a cached template from getBulletMarker for the source
					// type; types 2, 5 and 9, for example, get the two-character array ending in
					// ')'.
					level.setNumberText(getBulletMarker((short) numberType));
					this.paraAttrs2.removeAttribute(106);
				} else {
					// Without num, an mso-bullet-image makes a picture bullet. In an archive the
					// name is resolved by the resource resolver; otherwise the image is read below
					// baseDir only when isWithinBaseDir accepts the name. A rejected name leaves
					// the fill data unset, but the level is still marked as loaded.
					String bulletImage = (String) attributeSet.getAttribute("mso-bullet-image");
					if (HtmlUtils.isNotEmpty(bulletImage)) {
						level.setPictureBullet(true);
						if (context.isArchive()) {
							level.setFillData(HtmlImportContext.readImageFile(context.getResourceResolver().getFilePath(bulletImage)));
						} else if (isWithinBaseDir(bulletImage)) {
							level.setFillData(HtmlImportContext.readImageFile(baseDir + File.separator + bulletImage));
						}

						level.setPictureLoaded(true);
					} else if (specialFormat != null) {
						// Any other remaining format is a character bullet: the picture flag is
						// cleared and the first byte of existing picture data is set to 0.
						if (level.isPictureBullet()) {
							level.setPictureBullet(false);
						}

						if (level.getPictureData() != null && level.getPictureData()[0] != 0) {
							level.getPictureData()[0] = 0;
						}

						// The bullet text is the format from index 6 on when a class is reloaded
						// or the span gave no text; otherwise the span's own text is used.
						if (reload || !HtmlUtils.isNotEmpty(bulletText)) {
							bulletText = specialFormat.substring(6);
						}

						// Only the first character counts, and an empty text gives character 8226.
						char[] bullet = new char[]{bulletText.length() > 0 ? bulletText.charAt(0) : 8226};
						if (HtmlUtils.isNotEmpty(fontFamily)) {
							ShapeKindCheck.applyBulletFont(bullet[0], styleManager, fontFamily, paraAttrs2);
						}

						// After applyBulletFont the font may be swapped again: characters 32 to
						// 255 in one symbol font move to another symbol font, and characters 8226
						// or 8211 set in any of three symbol fonts get a text font for both the
						// Latin and complex-script names.
						String latinName = styleManager.getLatinName(paraAttrs2);
						if (bullet[0] >= 32 && bullet[0] <= 255 &&
								"Monotype Sorts".equals(latinName)) {
							styleManager.setLatinName(paraAttrs2, "Wingdings");
						} else if ((bullet[0] == 8226 || bullet[0] == 8211) &&
								("Wingdings".equals(latinName) ||
										"Symbol".equals(latinName) ||
										"Monotype Sorts".equals(latinName))) {
							styleManager.setComplexTextName(paraAttrs2, "Times New Roman");
							styleManager.setLatinName(paraAttrs2, "Times New Roman");
						}

						level.setNumberText(bullet);
					}
				}
			}
		}

	}

	/**
	 * Applies the character properties of attributeSet to a run's attribute set. nested is true
	 * for class rules from applyNamedStyle or loadStyleSheet and false for a span's inline style;
	 * it changes how font-size percentages and explicit colors are handled. Returns true only when
	 * mso-field-code carries a field number, which parseParagraph passes on so convertNodes
	 * records a field record instead of appending the first text.
	 */
	private boolean applyRunStyle(ESimpleAttributeSet paraAttrs, boolean nested) {
		int adjustedSize = 1;
		// A level size from updateLevel is applied first, so a font-size below can still override
		// it; a stored 0 is turned into 1 in the field itself.
		if (baseFontSize != -1) {
			if (baseFontSize == 0) {
				baseFontSize = adjustedSize;
			}

			styleManager.setFontSize(paraAttrs, baseFontSize);
			styleManager.setFontSizeComplexText(paraAttrs, baseFontSize);
		}
		// Cleared on every call; only mso-char-type below turns it on again.
		isReplaceFont = false;

		String styleSheet;
		styleSheet = (String) attributeSet.getAttribute("font-weight");
		if (HtmlUtils.isNotEmpty(styleSheet)) {
			if (styleSheet.equals("bold")) {
				styleManager.setBold(paraAttrs, true);
			} else if (styleSheet.equals("normal")) {
				styleManager.setBold(paraAttrs, false);
			}
		}

		styleSheet = (String) attributeSet.getAttribute("font-style");
		if (HtmlUtils.isNotEmpty(styleSheet)) {
			if (styleSheet.equals("italic")) {
				styleManager.setItalic(paraAttrs, true);
			} else if (styleSheet.equals("normal")) {
				styleManager.setItalic(paraAttrs, false);
			}
		}

		styleSheet = (String) attributeSet.getAttribute("text-decoration");
		if (HtmlUtils.isNotEmpty(styleSheet)) {
			if (styleSheet.equals("underline")) {
				styleManager.setUnderlineType(paraAttrs, 2);
			} else if (styleSheet.equals("none")) {
				styleManager.setUnderlineType(paraAttrs, 0);
			}
		}

		boolean flag = false;
		String fontFamily = (String) attributeSet.getAttribute("font-family");
		if (HtmlUtils.isNotEmpty(fontFamily)) {
			// An East Asian font-family becomes the Asian font when no mso-fareast-font-family is
			// given, and is then never used as the Latin font.
			flag = emo.commonkit.font.FontUtil.isAsianFamily(fontFamily);
		}

		String mso_fareast_font_family;
		mso_fareast_font_family = (String) attributeSet.getAttribute("mso-fareast-font-family");
		if (HtmlUtils.isNotEmpty(mso_fareast_font_family)) {
			styleManager.setAsiaName(paraAttrs, mso_fareast_font_family);
		} else if (HtmlUtils.isNotEmpty(fontFamily) && flag) {
			styleManager.setAsiaName(paraAttrs, fontFamily);
		}

		String mso_hansi_font_family;
		mso_hansi_font_family = (String) attributeSet.getAttribute("mso-hansi-font-family");
		// The complex-script font is taken only when ShapeKindCheck.isNonDefaultFont accepts the
		// name.
		if (HtmlUtils.isNotEmpty(mso_hansi_font_family) &&
				ShapeKindCheck.isNonDefaultFont(mso_hansi_font_family)) {
			styleManager.setComplexTextName(paraAttrs, mso_hansi_font_family);
		}

		mso_fareast_font_family = (String) attributeSet.getAttribute("mso-fareast-hint");
		if ("yes".equals(mso_fareast_font_family)) {
			styleManager.setText_22font_flag(paraAttrs, adjustedSize);
		}

		mso_fareast_font_family = (String) attributeSet.getAttribute("mso-char-type");
		// mso-char-type turns on symbol replacement: the family becomes the replace font, and
		// appendChars shifts the run's characters while runAttrs is set.
		if (HtmlUtils.isNotEmpty(mso_fareast_font_family)) {
			isReplaceFont = true;
			if (fontFamily != null) {
				styleManager.setReplaceFontName(paraAttrs, fontFamily);
			}
		}

		// mso-ascii-font-family wins for Latin text; otherwise font-family is used only when it is
		// neither East Asian nor a replace font.
		mso_fareast_font_family = (String) attributeSet.getAttribute("mso-ascii-font-family");
		if (HtmlUtils.isNotEmpty(mso_fareast_font_family)) {
			styleManager.setLatinName(paraAttrs, mso_fareast_font_family);
		} else if (HtmlUtils.isNotEmpty(fontFamily)) {
			if (!flag && !isReplaceFont) {
				styleManager.setLatinName(paraAttrs, fontFamily);
			}
		}

		mso_fareast_font_family = (String) attributeSet.getAttribute("letter-spacing");
		if (HtmlUtils.isNotEmpty(mso_fareast_font_family)) {
			// The parsed length is the spacing amount; positive spacing is stored as type 1 and
			// zero or negative spacing as type 2.
			float spacing = HtmlUtils.parseCssLength(mso_fareast_font_family);
			styleManager.setCharSpace(paraAttrs, spacing);
			if (spacing > 0.0F) {
				styleManager.setCharSpaceType(paraAttrs, 1);
			} else {
				styleManager.setCharSpaceType(paraAttrs, 2);
			}
		}

		mso_fareast_font_family = (String) attributeSet.getAttribute("font-variant");
		// small-caps and uppercase map to caps types 1 and 2. A non-matching value resets to 0
		// only when the other property has not set its type, so font-variant normal keeps an
		// uppercase already set and text-transform none keeps a small-caps set just before.
		if (HtmlUtils.isNotEmpty(mso_fareast_font_family)) {
			if (mso_fareast_font_family.equals("small-caps")) {
				styleManager.setCapsType(paraAttrs, 1);
			} else if (styleManager.getCapsType(paraAttrs) != 2) {
				styleManager.setCapsType(paraAttrs, 0);
			}
		}

		mso_fareast_font_family = (String) attributeSet.getAttribute("text-transform");
		if (HtmlUtils.isNotEmpty(mso_fareast_font_family)) {
			if ("uppercase".equals(mso_fareast_font_family)) {
				styleManager.setCapsType(paraAttrs, 2);
			} else if (styleManager.getCapsType(paraAttrs) != 1) {
				styleManager.setCapsType(paraAttrs, 0);
			}
		}

		mso_fareast_font_family = (String) attributeSet.getAttribute("mso-color-index");
		// mso-color-index sets a scheme color, 0 when it does not parse. A plain color is used
		// only without an index, and for class rules the scheme index is then set to -1 alongside
		// it.
		if (HtmlUtils.isNotEmpty(mso_fareast_font_family)) {
			styleManager.setFontColorScheme(paraAttrs, NumberUtil2.parseInt(mso_fareast_font_family, 0));
		} else {
			String varied = (String) attributeSet.getAttribute("color");
			if (HtmlUtils.isNotEmpty(varied)) {
				Color fontColor = HtmlUtils.parseColor(varied);
				styleManager.setFontColor(paraAttrs, fontColor);
				if (nested) {
					styleManager.setFontColorScheme(paraAttrs, -1);
				}
			}
		}

		String textEffect = (String) attributeSet.getAttribute("text-effect");
		if (HtmlUtils.isNotEmpty(textEffect)) {
			styleManager.setEmboss(paraAttrs, textEffect.equals("emboss"));
		}

		String mso_text_raise = (String) attributeSet.getAttribute("mso-text-raise");
		int adjust = 0;
		if (HtmlUtils.isNotEmpty(mso_text_raise)) {
			adjust = NumberUtil2.parseInt(mso_text_raise.substring(0, mso_text_raise.lastIndexOf("%")), 0);
			if (adjust < 0) {
				styleManager.setScriptType(paraAttrs, 2);
			} else if (adjust > 0) {
				styleManager.setScriptType(paraAttrs, 1);
			} else {
				styleManager.setScriptType(paraAttrs, 0);
			}
		}

		String font_size = (String) attributeSet.getAttribute("font-size");
		if (HtmlUtils.isNotEmpty(font_size)) {
			// The last character is dropped as the unit and the rest read as a percent. Class
			// rules scale parentFontPercent, or use percent times 0.2 when that is 0, so 100
			// becomes 20; inline styles scale baseFontSize or, when it is -1, the font size of the
			// row 50 style at baseLevel. For example 80 percent of a 32 point style gives 25.6.
			float percent = NumberUtil2.parseInt(font_size.substring(0, font_size.length() - 1), 24);
			float size;
			if (nested) {
				if (parentFontPercent == 0) {
					size = percent * 0.2F;
				} else {
					size = parentFontPercent * percent / 100.0F;
				}
			} else {
				size = percent * (baseFontSize == -1
						? styleManager.getFontSize(new ESimpleAttributeSet((short[]) auxSheet.getCellObjectForFC(50, this.baseLevel)))
						: baseFontSize) / 100.0F;
			}

			// Raised or lowered runs grow by 44/29, as list levels do.
			if (adjust != 0) {
				size = size * 44.0F / 29.0F;
			}

			// A computed 0 becomes 0.5, which the rounding below turns into 1; other sizes are
			// rounded to whole points, 25.6 becoming 26.
			if (size == 0.0F) {
				size = 0.5F;
			}

			float sizeFlag = (int) (size + 0.5);
			styleManager.setFontSize(paraAttrs, sizeFlag);
			styleManager.setFontSizeComplexText(paraAttrs, sizeFlag);
		}

		String mso_field_code = (String) attributeSet.getAttribute("mso-field-code");
		// A field code ties the run to a field: the locale id comes from the span's lang value,
		// and the number after the first four characters becomes charOffset. Only a number that
		// parses makes the method return true.
		if (HtmlUtils.isNotEmpty(mso_field_code)) {
			// map the document language to its locale id
			languageId = 0;
			if (documentLanguage != null) {
				if (documentLanguage.equals("JA")) {
					languageId = 1041;
				} else if (documentLanguage.equals("ZH-CN")) {
					languageId = 2052;
				} else if (documentLanguage.equals("EN-US")) {
					languageId = 1033;
				} else if (documentLanguage.equals("ZH-TW")) {
					languageId = 1028;
				}
			}

			charOffset = NumberUtil2.parseInt(mso_field_code.substring(4, mso_field_code.length()), -1);
			if (charOffset != -1) {
				return true;
			}
		}

		return false;
	}

	/**
	 * Accepts a name only when it is still relative after normalizing and does not begin by
	 * climbing up: img/a.gif passes, while ../a.gif, a/../../b and a rooted path fail. A name the
	 * file system cannot turn into a path also fails.
	 */
	private static boolean isWithinBaseDir(String relative) {
        try {
            Path p = Paths.get(relative).normalize();
            return p.getRoot() == null && !p.isAbsolute() && !p.startsWith("..");
        } catch (InvalidPathException e) {
            return false;
        }
    }

	/**
	 * Builds a scheme from comma-separated hex colors, one slot per entry, and each entry that
	 * does not parse becomes black. Slots 8 to 11 are then always filled from the scheme's own
	 * extra colors, replacing any values given for them.
	 */
	private ColorScheme parseColorScheme(String colorString) {
		String[] colors = HtmlUtils.splitChar(colorString, ',', '0');
		ColorScheme scheme = new ColorScheme();
		int count = colors.length;

		for (int i = 0; i < count; ++i) {
			Color color = HtmlUtils.parseHexColor(colors[i]);
			color = color == null ? Color.BLACK : color;
			scheme.setSchemeValue(i, color);
		}

		for (int i = 8; i < 12; ++i) {
			Color extra = scheme.extraColor(i);
			scheme.setSchemeValue(i, extra);
		}

		return scheme;
	}

    /**
     * Master index by slide href, read by readViewSettings so a master view can select the current
     * main master.
     */
    private HashMap<String, Integer> masterIndexByHref;

    private String[] baseLevelNames;

    /**
     * Style base of the current slide's master: its first centred row in row 50, with the title
     * and body rows nine columns higher. loadSlideNode takes it from columnMap, and resetState
     * starts it at 18, the base of the first stylesheet.
     */
    private int baseIndex;

    private IntObjectMap objectMap;

    private ESimpleAttributeSet paraStyle;

    /**
     * Date field language last recorded by applyNumberFormat for slides of model type 0.
     */
    private short charIndex2;

    /**
     * Date field language last recorded by applyNumberFormat for pages of model type 3.
     */
    protected short charIndex;

    /**
     * Ten level font sizes loadStyleSheet builds for one stylesheet and stores in cacheMap.
     */
    private IntList levelList2;

    /**
     * Level font sizes by master href; updateLevel reads the entry of the slide's master.
     */
    private HashMap<String, IntList> cacheMap;

    /**
     * Never set; the style sheet being loaded is number styleSheetCount (counted after the load),
     * whose rows styleSheetCount*18+18.. are the text styles of the master that links it.
     */
    private int baseDepth;

    /**
     * One-character array holding a newline; appending it closes the current paragraph, and the
     * same array is reused for every such close.
     */
    protected char[] charBuffer;

    /** Never set; loadStyleSheet keys the level font sizes by the loading master's xmlHref, which updateLevel looks up. */
    private String currentId;

    /**
     * Empty list level template built by initStyles; every row 50 style clones it before its
     * class's bullet settings are applied.
     */
    ListLevel attrSource;

    /**
     * Point size of a 100 percent number class, derived in loadStyleSheet from the slide size and
     * the body size of the stylesheet.
     */
    private int baseRef;

    /**
     * Created on first need in finishParagraph to record the shifted positions of fields in
     * document.
     */
    private DocDataHelper fieldPositions;

    private int modelRef;

    /** The title template initStyles builds is baseAttrs2 (44 pt, centred, no bullet); the .t/.ct rows clone that. */
    private ESimpleAttributeSet headAttrs;

    /** The bulleted body-level template initStyles builds is bulletAttrs (32 pt, hanging indent); the .b/.cb rows clone that. */
    private ESimpleAttributeSet levelAttrs;

    /** Rows 10-17 of row 50 are the notes styles (PStyle: NOTESSTYLE n -> 9 + n; DefaultAttributes' notes set is 12 pt,
     *  no hanging indent): the template initStyles builds for them is slideAttrs (12 pt); loadStyleSheet clones that. */
    private ESimpleAttributeSet secondOutlineAttrs;

    /** Rows 1-8 of row 50 are the shape (other text) styles (PStyle: SHAPESTYLE n -> n): the template initStyles builds
     *  for them is defaultParaStyle (18 pt); loadStyleSheet clones that. */
    private ESimpleAttributeSet outlineAttrs;

    private ESimpleAttributeSet listAttrs;

    /** The per-level indent pairs (left, left + hanging) are built by initStyles into imageStore; loadStyleSheet reads that. */
    private IntList insetList;

    private String sourcePath;

    /** The paragraph styles (row 50) go into the auxiliary sheet, auxSheet, set in init (as AnimationEffectParser stores them); this name is unused. */
    protected DoorsSheet doorsSheet;

    /** Never set; the slide being read is currentSlide (the one BasicSlide field every piece declares). */
    private BasicSlide basicSlide;

    private String[] baseLevelNames2;

    private String[] baseLevelNames1;

    private String[] baseLevelNames3;

    protected HtmlImportContext awManager;

    /**
     * Loads the stylesheet, writes paragraph styles into row 50 of auxSheet, and caches the
     * per-level font sizes under the loading master's xmlHref. Any exception logs and skips every
     * later step. Rows already written stay.
     */
    private void loadStyleSheet(String filePath) {
        // 读取样式表
        String styleSheetPath;
        // The CSS name is resolved through the archive resolver or joined to baseDir; an HTTP
        // import then loads it by URL after clearing the sheet.
        if (context.isArchive()) {
            styleSheetPath = context.getResourceResolver().getFilePath(filePath);
        } else {
            styleSheetPath = baseDir + File.separator + filePath;
        }
        try {
            if (context.isHttp) {
                styleSheet.reset();
                URL url = new URL(HTMLScanner.fixURI(styleSheetPath));
                styleSheet.importStyleSheet(url);
            } else {
                // For a local import a file that does not exist is skipped without a reset, so the
                // rules already in styleSheet are the ones read for this master.
                File f = new File(styleSheetPath);
                if(f.exists()){
                    styleSheet.reset();
                    styleSheet.importStyleSheet(f.toURL());
                }
            }
            AttributeSet bodyStyle = styleSheet.getStyle("body");
            attributeSet = bodyStyle;
            // Body width and height default to 554 and only px values are read, so "800px" gives
            // 800 and "10cm" keeps 554.
            int width = 554;
            int height = 554;
            if(bodyStyle != null){
                String s = (String) bodyStyle.getAttribute("width");
                if (HtmlUtils.isNotEmpty(s)) {
                    int i = s.indexOf("px");
                    if(i > 0){
                        String subs = s.substring(0, i);
                        width = NumberUtil2.parseInt(subs, 554);
                    }
                }
                s = (String) attributeSet.getAttribute("height");
                if (HtmlUtils.isNotEmpty(s)) {
                    int i = s.indexOf("px");
                    if(i > 0){
                        String subs = s.substring(0, i);
                        height = NumberUtil2.parseInt(subs, 554);
                    }
                }
            }
            // sw and sh are the slide width and height in pixels, the stored size times
            // Units.resolution over 1000, and a is the longer of them.
            float slideWidth = presentation.getSlideWidth();
            float sw = slideWidth*Units.resolution/1000F;
            float sh = presentation.getSlideHeight()*Units.resolution/1000F;

            float a = (sw > sh ? sw : sh);
            // baseRef scales 18 points by the longer slide side over 831.6 and by 554 over the
            // larger body dimension. With a equal to 831.6 and a 554 px body it is exactly 18; a
            // 1108 px body halves it to 9.
            this.baseRef = (int)(a*18.0F/831.6F*554.0F/(width > height ? width : height));
            
            // The .default rule builds baseAttrs from fixed hyperlink scheme colors and fonts plus
            // the rule's own paragraph and character properties. initStyles copies the font names
            // of baseAttrs into every template, so this has to come first.
            this.attributeSet = styleSheet.getStyle(".default");
            baseAttrs = new ESimpleAttributeSet();
            this.styleManager.setHyperlinkFontColorScheme(baseAttrs, 6);
            this.styleManager.setTouchedHyperlinkFontColorScheme(baseAttrs, 7);
            this.styleManager.setLatinName(baseAttrs, "Times New Roman");
            this.styleManager.setAsiaName(baseAttrs, "\u5B8B\u4F53");
            if (this.attributeSet != null) {
                this.applyParagraphStyle(baseAttrs, true);
                this.applyRunStyle(baseAttrs, true);
            }
            // initStyles runs only while baseAttrs2 (the title template) is still null, so later loads reuse the
            // templates it built.
            if(baseAttrs2==null){
                initStyles();
            }
            ListLevel pflv = (ListLevel) attrSource.clone();
            // Shape styles in columns 1 to 8 and notes styles in columns 10 to 17 are shared by
            // all masters, so only the first stylesheet writes them.
            if(styleSheetCount < 1){
                int i = 0;
                while(i < 5){
                    paraStyle = (ESimpleAttributeSet) defaultParaStyle.clone();
                    // Level i is indented by the first value of its imageStore pair (0, 36, 72,
                    // 108 or 144) and gets no first-line indent.
                    this.styleManager.setParaLeftIndent(paraStyle, imageStore.get(i*2));
                    this.styleManager.setParaSpecialIndentType(paraStyle, 0);
                    // applyNamedStyle applies the class rule to paraAttrs; applyParagraphStyle
                    // with reload true then reads the class's bullet rule into the cloned level
                    // and paraAttrs2, and createListObject stores that level and points paraStyle
                    // at it.
                    this.applyNamedStyle(SlideConstants.outlineSuffixes[i]);
                    ListLevel pflv2 = (ListLevel) attrSource.clone();
                    listAttrs = new ESimpleAttributeSet(pflv2.getAttributeData());
                    this.styleManager.setHideBulletNumber(paraStyle, true);
                    this.applyParagraphStyle(SlideConstants.outlineSuffixes[i], paraStyle, pflv2, null, true);
                    this.createListObject(paraStyle, pflv2);
                    this.styleManager.setParaLevel(paraStyle, i+1);
                    // The style is stored as its raw attribute array, one column of row 50 per
                    // level.
                    this.auxSheet.setCellObjectForFC(50, i+1, paraStyle.getAttributes(null));
                    // After level 5, columns 6 to 8 repeat it with levels 6 to 8, so deeper levels
                    // look like the fifth.
                    if(i==4){
                        int k = 6;
                        while(k < 9){
                            paraStyle = (ESimpleAttributeSet) paraStyle.clone();
                            this.styleManager.setParaLevel(paraStyle, k);
                            this.auxSheet.setCellObjectForFC(50, k, paraStyle.getAttributes(null));
                            k++;
                        }
                    }
                    i++;
                }
            }
            // Secondary outline rows 10 to 14 get levels 1 to 5. Rows 15 to 17 clone the level-5
            // style and set levels 6, 7 and 8.
            if(styleSheetCount < 1){
                int i = 0;
                while(i < 5){
                    paraStyle = (ESimpleAttributeSet) slideAttrs.clone();
                    this.styleManager.setParaLeftIndent(paraStyle, imageStore.get(i*2));
                    this.styleManager.setParaSpecialIndentType(paraStyle, 0);
                    this.applyNamedStyle(SlideConstants.headerBodySuffixes[i]);
                    ListLevel pflv2 = (ListLevel) attrSource.clone();
                    listAttrs = new ESimpleAttributeSet(pflv2.getAttributeData());
                    this.styleManager.setHideBulletNumber(paraStyle, true);
                    this.applyParagraphStyle(SlideConstants.headerBodySuffixes[i], paraStyle, pflv2, null, true);
                    this.createListObject(paraStyle, pflv2);
                    this.styleManager.setParaLevel(paraStyle, i+1);
                    this.auxSheet.setCellObjectForFC(50, i+10, paraStyle.getAttributes(null));
                    if(i==4){
                        int k = 1;
                        while(k < 4){
                            paraStyle = (ESimpleAttributeSet) paraStyle.clone();
                            this.styleManager.setParaLevel(paraStyle, k+5);
                            this.auxSheet.setCellObjectForFC(50, i+10+k, paraStyle.getAttributes(null));
                            k++;
                        }
                    }
                    i++;
                }
            }
            // Body styles go to rows styleSheetCount*18+27 (level 0) through +35 (levels 1 to 8). With
            // styleSheetCount 0 that is rows 27 to 35; with styleSheetCount 1 it is rows 45 to 53.
            paraStyle = (ESimpleAttributeSet) baseAttrs2.clone();
            // Level 0 starts from the title template with no left or first-line indent and its
            // bullet hidden.
            this.styleManager.setParaLeftIndent(paraStyle, 0.0F);
            this.styleManager.setParaSpecialIndentType(paraStyle, 0);
            this.styleManager.setParaSpecialIndentValue(paraStyle, 0.0F);
            this.applyNamedStyle(SlideConstants.headerSuffixes[0]);
            ListLevel pflv2 = (ListLevel) attrSource.clone();
            listAttrs = new ESimpleAttributeSet(pflv2.getAttributeData());
            this.styleManager.setHideBulletNumber(paraStyle, true);
            this.applyParagraphStyle(SlideConstants.headerSuffixes[0], paraStyle, pflv2, null, true);
            this.createListObject(paraStyle, pflv2);
            this.styleManager.setParaLevel(paraStyle, 0);
            this.auxSheet.setCellObjectForFC(50, styleSheetCount*18+27, paraStyle.getAttributes(null));

            int j = 1;
            while(j < 6){
                // Each body level gets a default marker character; levels 2 and 4 and level 5 get
                // their own, and the class's bullet rule may still replace it.
                char[] bullet = {'\u2022'};
                pflv2 = (ListLevel) attrSource.clone();
                listAttrs = new ESimpleAttributeSet(pflv2.getAttributeData());
                paraStyle = (ESimpleAttributeSet) bulletAttrs.clone();
                // imageStore holds a pair per level at 2k and 2k+1. The special indent is the
                // second value minus the first, so a pair of 36 and 54 gives 18.
                this.styleManager.setParaLeftIndent(paraStyle, imageStore.get((j-1)*2));
                this.styleManager.setParaSpecialIndentType(paraStyle, 2);
                this.styleManager.setParaSpecialIndentValue(paraStyle, imageStore.get((j-1)*2+1)-imageStore.get((j-1)*2));
                this.applyNamedStyle(SlideConstants.headerSuffixes[j]);
                if(j==2 || j==4){
                    bullet[0] = '\u2013';
                }else if(j==5){
                    bullet[0] = '\u00bb';
                }
                pflv2.setNumberText(bullet);
                this.applyParagraphStyle(SlideConstants.headerSuffixes[j], paraStyle, pflv2, null, true);
                this.createListObject(paraStyle, pflv2);
                this.styleManager.setParaLevel(paraStyle, j);
                this.auxSheet.setCellObjectForFC(50, styleSheetCount*18+27+j, paraStyle.getAttributes(null));
                j++;
            }
            // Columns base + 33 to base + 35 repeat level 5 with levels 6 to 8.
            j = 6;
            while(j < 9){
                paraStyle = (ESimpleAttributeSet) paraStyle.clone();
                this.styleManager.setParaLevel(paraStyle, j);
                this.auxSheet.setCellObjectForFC(50, styleSheetCount*18+27+j, paraStyle.getAttributes(null));
                j++;
            }

            // Centred level 0 starts from the title template with bold, italic, underline and
            // emboss cleared.
            paraStyle = (ESimpleAttributeSet) baseAttrs2.clone();
            this.styleManager.setParaLeftIndent(paraStyle, 0.0F);
            this.styleManager.setParaSpecialIndentType(paraStyle, 0);
            this.styleManager.setBold(paraStyle, false);
            this.styleManager.setItalic(paraStyle, false);
            this.styleManager.setUnderlineType(paraStyle, 0);
            this.styleManager.setEmboss(paraStyle, false);
            this.applyNamedStyle(SlideConstants.textColumnSuffixes[0]);
            pflv2 = (ListLevel) attrSource.clone();
            listAttrs = new ESimpleAttributeSet(pflv2.getAttributeData());
            this.styleManager.setHideBulletNumber(paraStyle, true);
            this.applyParagraphStyle(SlideConstants.textColumnSuffixes[0], paraStyle, pflv2, null, true);
            this.createListObject(paraStyle, pflv2);
            this.styleManager.setParaLevel(paraStyle, 0);
            // Each centered row at styleSheetCount*18+18+j is based on the body row at
            // styleSheetCount*18+27+j. With styleSheetCount 0, row 18 is based on 27 and row 23 on 32, so the
            // body rows have to be written first.
            this.styleManager.setBasedStyle(paraStyle, styleSheetCount*18+27);
            this.auxSheet.setCellObjectForFC(50, styleSheetCount*18+18, paraStyle.getAttributes(null));

            j = 1;
            while(j < 6){
                paraStyle = (ESimpleAttributeSet) bulletAttrs.clone();
                // Centered levels use align type 1. Bold, italic, underline and emboss are cleared
                // so they don't carry over from the bulletAttrs template.
                this.styleManager.setParaAlignType(paraStyle, 1);
                this.styleManager.setParaLeftIndent(paraStyle, imageStore.get((j-1)*2));
                this.styleManager.setParaSpecialIndentType(paraStyle, 0);
                this.styleManager.setBold(paraStyle, false);
                this.styleManager.setItalic(paraStyle, false);
                this.styleManager.setUnderlineType(paraStyle, 0);
                this.styleManager.setEmboss(paraStyle, false);
                this.applyNamedStyle(SlideConstants.textColumnSuffixes[j]);
                pflv2 = (ListLevel) attrSource.clone();
                listAttrs = new ESimpleAttributeSet(pflv2.getAttributeData());
                this.styleManager.setHideBulletNumber(paraStyle, true);
                this.applyParagraphStyle(SlideConstants.textColumnSuffixes[j], paraStyle, pflv2, null, true);
                this.createListObject(paraStyle, pflv2);
                this.styleManager.setParaLevel(paraStyle, j);
                this.styleManager.setBasedStyle(paraStyle, styleSheetCount*18+27+j);
                this.auxSheet.setCellObjectForFC(50, styleSheetCount*18+18+j, paraStyle.getAttributes(null));
                j++;
            }
            j = 6;
            while(j < 9){
                paraStyle = (ESimpleAttributeSet) paraStyle.clone();
                this.styleManager.setBasedStyle(paraStyle, styleSheetCount*18+27+j);
                this.styleManager.setParaLevel(paraStyle, j);
                this.auxSheet.setCellObjectForFC(50, styleSheetCount*18+18+j, paraStyle.getAttributes(null));
                j++;
            }

            // Default level sizes: the first five are what updateLevel uses with inc false and the
            // last five what it uses with inc true.
            levelList2 = new IntList();
            levelList2.add(28);
            levelList2.add(24);
            levelList2.add(20);
            levelList2.add(18);
            levelList2.add(18);
            levelList2.add(24);
            levelList2.add(20);
            levelList2.add(18);
            levelList2.add(16);
            levelList2.add(16);

            // Only the first five sizes are replaced, from the number class and from its variants
            // with 1 to 4 appended.
            j = 0;
            while(j < 5){
                if(j==0){
                    this.attributeSet = styleSheet.getStyle(SlideConstants.numberSuffixes[0]);
                } else {
                    this.attributeSet = styleSheet.getStyle(SlideConstants.numberSuffixes[0]+j);
                }
                AttributeSet localAttr = this.attributeSet;
                if(localAttr != null){
                    String fontSize = (String) localAttr.getAttribute("font-size");
                    if (HtmlUtils.isNotEmpty(fontSize)) {
                        int end = fontSize.length();
                        if(end > 1){
                            end--;
                            // As above, the last character is taken as the unit and the rest as a
                            // percent; -1 marks a value that does not parse and leaves the default
                            // size.
                            float p = NumberUtil2.parseInt(fontSize.substring(0, end), -1);
                            if(p != -1.0F){
                                float size;
                                // With baseRef 18, a value of 150% gives 27 points; a baseRef of 0
                                // falls back to percent times 0.2. Any non-zero mso-text-raise
                                // scales by 44/29 before rounding to whole points.
                                if(baseRef==0){
                                    size = p*0.2F;
                                }else {
                                    size = baseRef*p/100.0F;
                                }
                                String raise = (String) this.attributeSet.getAttribute("mso-text-raise");
                                if (HtmlUtils.isNotEmpty(raise)) {
                                    int raiseEnd = raise.length();
                                    if(raiseEnd > 1){
                                        raiseEnd--;
                                        if(NumberUtil2.parseInt(raise.substring(0, raiseEnd), 0) != 0){
                                            size = size*44.0F/29.0F;
                                        }
                                    }
                                }
                                levelList2.set(j, (int)(size+0.5));
                            }
                        }
                    }
                }
                j++;
            }
            if (cacheMap == null) {
                cacheMap = new HashMap<>();
            }
            // Keyed by the href of the master being loaded (loadSlide's xmlHref, the key counterMap
            // indexes masters by), which updateLevel looks up with a slide's masterhref; a later
            // sheet of the same master replaces the entry.
            cacheMap.put(xmlHref, levelList2);
        } catch (Exception e) {
            FcShapeLayout.logException(e);
        }
    }

    /**
     * Turns one field record into a field at clock.get(2); type is a locale id and value a format
     * number. Value 0 records the language for model type 0 or 3 pages and inserts master field 2,
     * and 14, 15 and 16 insert master fields 4, 1 and 3. Other values pick a format string for the
     * locale from value - 1 and insert a DATE field, or a TIME field for the later indexes. Locale
     * 0 is read as 1033, and an unknown locale inserts nothing.
     */
    private void applyNumberFormat(short type, int value) {
        if (value == 0) {
            if (currentSlide.getModelType() == 0) {
                charIndex2 = type;
            } else if (currentSlide.getModelType() == 3) {
                charIndex = type;
            }
            insertField(clock.get(2), 2);
            return;
        }
        if (value == 14) {
            insertField(clock.get(2), 4);
            return;
        } else if (value == 15) {
            insertField(clock.get(2), 1);
            return;
        } else if (value == 16) {
            insertField(clock.get(2), 3);
            return;
        }
        if (type == 0) {
            type = 1033;
        }
        int index = value - 1;
        String format;
        boolean hasTime = true;
        // For 2052, indexes above 2 drop by one and stop at 11. Value 10 gives index 8, which is
        // above 7, so it becomes a TIME field with the ninth format.
        if (type == 2052) {
            if (index > 2) {
                index--;
            }
            if (index > 11) {
                index = 11;
            }
            // Each format table is built once, on first use, and then reused.
            if(baseLevelNames2 == null){
                baseLevelNames2 = new String[]{"yyyy-M-d", "yyyy\u5E74M\u6708d\u65E5", "yyyy\u5E74M\u6708d" +
                        "\u65E5aaaa", "yyyy/M/d", "yyyy\u5E74M\u6708", "yy.M.d", "yyyy\u5E74M\u6708d\u65E5H\u65F6mm\u5206", "yyyy\u5E74M\u6708d" +
                        "\u65E5aaaah\u65F6mm\u5206s\u79D2", "HH:mm", "HH:mm:ss", "\u4E0A\u5348/\u4E0B" +
                        "\u5348h\u65F6m\u5206", "\u4E0A\u5348/\u4E0B\u5348h\u65F6mm\u5206ss\u79D2"};
            }
            if (index > 7) {
                hasTime = false;
            }
            format = baseLevelNames2[index];
        } else if (type == 1028) {
            // For 1028, index 4 becomes 2 and indexes above 6 drop by 4, stopping at 8; indexes
            // above 4 give TIME fields, so value 10 gives index 5 and a TIME field.
            if (index == 4) {
                index = 2;
            } else if (index > 6) {
                index = index - 4;
            }
            if (index > 8) {
                index = 8;
            }
            if(baseLevelNames1 == null){
                baseLevelNames1 = new String[]{"yyyy/M/d", "yyyy\u5E74M\u6708d\u65E5", "yyyy\u5E74M\u6708d" +
                        "\u65E5aaaa", "[DBNum1]yyyy\u5E74M\u6708d\u65E5", "[DBNum1]yyyy\u5E74M\u6708d\u65E5" +
                        "aaaa", "HH:mm", "HH:mm:ss", "\"HH:mm \u4E0A\u5348/\u4E0B\u5348\"", "\"HH:mm:ss \u4E0A\u5348/\u4E0B\u5348" +
                        "\""};
            }
            if (index > 4) {
                hasTime = false;
            }
            format = baseLevelNames1[index];
        } else if (type == 1033) {
            // For 1033, indexes stop at 12 and those above 8 give TIME fields; value 1 gives the
            // first format as a DATE field.
            if (index > 12) {
                index = 12;
            }
            if(baseLevelNames == null){
                baseLevelNames = new String[]{"M/d/yyyy", "\"dddd, MMMM dd, yyyy\"", "\"d MMMM yyyy\"", "\"MMMM d, yyyy\"",
                        "d-MMMM-yy", "\"MMMM yy\"", "MMMM-yy", "\"M/d/yyyy h:mm AM/PM\"", "\"M/d/yyyy h:mm:ss AM/PM\"",
                        "HH:mm", "HH:mm:ss", "\"h:mm AM/PM\"", "\"h:mm:ss AM/PM\""};
            }
            if (index > 8) {
                hasTime = false;
            }
            format = baseLevelNames[index];
        } else if (type == 1041) {
            if(baseLevelNames3 == null){
                baseLevelNames3 = new String[]{"\"[$-411]yyyy/m/d\"", "\"[$-411]yyyy\u5E74m\u6708d\u65E5(aaa)\"",
                        "\"[$-411]ggge\u5E74m\u6708d\u65E5\"", "\"[$-411]yyyy\u5E74m\u6708d\u65E5\"", "\"[$-411]yyyy/m/d\"",
                        "\"[$-411]ggge\u5E74m\u6708\"", "\"[$-411]gggE\u5E74O\u6708A\u65E5\"", "\"[$-411]yy/m/d h\u6642m\u5206\"",
                        "\"[$-411]yy/m/d h\u6642m\u5206s\u79D2\"", "\"HH:mm\"", "\"HH:mm:ss\"", "\"[$-411]h\u6642m\u5206\"",
                        "\"[$-411]h\u6642m\u5206s\u79D2\"",};
            }
            // For 1041, indexes stop at 12 and those above 7 give TIME fields.
            if (index > 12) {
                index = 12;
            }
            if (index > 7) {
                hasTime = false;
            }
            format = baseLevelNames3[index];
        } else {
            return;
        }
        // hasTime true makes insertDateTimeField build a DATE field, false a TIME field.
        insertDateTimeField(format, hasTime);
    }

    /** Never set; a title master pairs with the main master loaded before it, whose column readMaster keeps in bulletLevel. */
    private int pairMasterIndex;

    private emo.doors.DoorsWorkbook book;

    private ESimpleAttributeSet textAttrs;

    /** Never set; the slides' date field language is charIndex2 (applyNumberFormat records it). */
    private short language;

    /** Never set; the masters' date field language is charIndex (applyNumberFormat records it). */
    protected short masterLanguage;

    private Vector<Long> actionOffsets;

    private ESimpleAttributeSet extraAttrs;


    /** The slide-body (outline) document is document and the other text document altDoc, both set in init; the readers use those. */
    public WPDocument mainDocument;

    private WPDocument otherDocument;

    private int savedObjectRow;

    /**
     * Aux row after the shape's text; readShape writes the notes prompt into the row before it.
     */
    public int textRow;

    /** 每三个整数为一条域记录 */
    private emo.commonobj.IntList fieldList;

    public int baseTextRow;

    /**
     * Sum of the length changes caused by insertField for the current shape; it is added to each
     * later field offset so offsets recorded before the insertions still point at the right
     * character.
     */
    private int fieldOffset;

    public int objectRow;

    private long totalOffset;

    /**
     * Never read; the notes pages whose note has text are listed in defaultNoteSlides, by the notes
     * page id currentName, which readSlide tests (one Vector/HashMap of these types in each piece).
     */
    private Vector<String> placeholderIds;

    /**
     * True while readShape handles a title or body placeholder; such shapes use document and
     * cellStore instead of altDoc and auxSheet for fields, tab settings and bullet recalculation.
     */
    private boolean useMainDocument;

    /** Never read; a notes page's body element goes to elementMap under currentName (readSlide reads it). */
    private HashMap<String, ComposeElement> placeholderElements;

    /**
     * Text object of the shape being read. bindTextObject sets it, and its editing range becomes
     * the element built for the shape.
     */
    private TextObject textObject;

    private int level;

    /**
     * When set, readShape recalculates bullet numbering over the shape's range and then clears it.
     */
    private boolean needBulletRecalc;

    /**
     * Stylesheets loaded so far. Stylesheet k, counted from 0 before it loads, writes columns 18k
     * + 18 to 18k + 35 of row 50, and after it loads its master gets base 18(k + 1).
     */
    private int styleSheetCount;

    /**
     * Never used; a master's style base (18 per style sheet) is kept by its column in columnMap,
     * where the slide reader looks it up (first-commit pieces declare this one map under both names).
     */
    private HashMap<Integer, Integer> styleOffsets;

    private int styleOffset;

    /**
     * xmlhref of the element loadSlide is reading. Masters are registered in counterMap under it,
     * and loadStyleSheet caches the level sizes under it.
     */
    private String xmlHref;

    private int lastIndex;

    core.kit.api.data.DataHandle dataHandle;

    private boolean titleGroup;

    private boolean bodyGroup;

    /**
     * Set once a main-document shape other than placeholder types 13 and 15 has fields.
     */
    private boolean hasMasterFields;

    /**
     * Parsed inline STYLE of the shape element, read for its tab settings.
     */
    private AttributeSet declaration;

    private int nestLevel;

    private boolean textStarted;

    private long mainOffset;

    /**
     * Guide positions collected from GUIDE elements; loadPresentation passes this list and
     * verticalGuides to ShapeKindCheck.setGuideLines.
     */
    private emo.commonobj.IntList horizontalGuides;

    private long paraOffset;

    private emo.commonobj.IntList verticalGuides;

    private ESimpleAttributeSet defaultAttrs;

    public char[] outputChars;

    /**
     * Click and mouse-over action elements waiting to be applied to the whole text of a shape;
     * readShape stores them with actionStart and actionEnd as one action pair and then clears
     * them.
     */
    private Node primaryActionNode;

    private Node secondaryActionNode;

    private Node pendingNode;

    private Node pendingNode2;

    private boolean slidePlaceholder;

    private long actionStart;

    private long actionEnd;

    /**
     * Resolved path of the HTML file loadSlide parses.
     */
    private String htmlPath;

    protected int currentLayout;

    /** The main sheet is cellStore and the other sheet auxSheet, both set in init; the readers use those. */
    protected emo.doors.DoorsSheet mainSheet;

    public boolean primaryActionFlag;

    protected emo.doors.DoorsSheet otherSheet;

    public boolean secondaryActionFlag;

    /** Never set; the master being loaded is cursor (its column), the key columnMap is read with. */
    private int slideIndex;

    /**
     * Never created or read; the masters are indexed by their xmlhref in counterMap (readSlide needs
     * it filled, a slide finds its master's column there by its masterhref).
     */
    private HashMap<String, Integer> masterIndexes;

    /**
     * 读取形状中的文本，并按占位符类型处理制表位、动作、域和默认文本。
     */
    private void readShape(Element element, app.editor.ShapeObject shape) {
        // A wrapper without a shape attribute is skipped, and its first child is read as the shape
        // element.
        Element shapeElement = element;
        if (!HtmlUtils.isNotEmpty(element.attributeValue("shape", true))) {
            shapeElement = (Element) element.node(0);
        }
        if (shape == null) {
            return;
        }
        int objectType = shape.getObjectType();
        // Object types 17 and 0 carry no text here; they only get placeholder type 0 at the end.
        if (objectType != 17 && objectType != 0) {
            // Per-shape state starts fresh, so no level, action, attribute or group flag from the
            // previous shape carries over.
            savedObjectRow = objectRow;
            currentElement = null;
            level = 1;
            textStarted = false;
            slidePlaceholder = false;
            titleGroup = false;
            useMainDocument = false;
            bodyGroup = false;
            actionOffsets = null;
            actionFlags = null;
            actionInfos = null;
            textAttrs = null;
            listAttrs = null;
            int placeHolderType = shape.getPlaceHolderType();
            // Title placeholders (13, 15, 17) and body placeholders (14, 16, 18) use editor type
            // 10 and the main document; types 24, 22, 21, 20, 23 and 4 get no text; all others use
            // editor type 14, and types 2, 3, 1, 10 and 5 are also marked as slide placeholders.
            if (placeHolderType != 13 && placeHolderType != 15 && placeHolderType != 17) {
                if (placeHolderType != 14 && placeHolderType != 16 && placeHolderType != 18) {
                    if (placeHolderType == 24 || placeHolderType == 22 || placeHolderType == 21 || placeHolderType == 20
                            || placeHolderType == 23 || placeHolderType == 4) {
                        return;
                    }
                    if (placeHolderType == 2 || placeHolderType == 3 || placeHolderType == 1 || placeHolderType == 10
                            || placeHolderType == 5) {
                        slidePlaceholder = true;
                    }
                    bindTextObject(shape, 14);
                } else {
                    bindTextObject(shape, 10);
                    useMainDocument = true;
                    bodyGroup = true;
                }
            } else {
                bindTextObject(shape, 10);
                useMainDocument = true;
                titleGroup = true;
            }
            // Field records left from an earlier shape are dropped before this shape's text is
            // converted.
            emo.commonobj.IntList fields = fieldList;
            if (fields != null && fields.size() > 0) {
                fieldList.clear();
            }
            // Text outside the main document starts at baseTextRow with zero offsets.
            if (!useMainDocument) {
                textRow = baseTextRow;
                textOffset = 0L;
                paraOffset = 0L;
            }
            // Tab interval and tab stops are read from the shape element's inline STYLE now and
            // applied to every paragraph once the text exists.
            String style = shapeElement.attributeValue("STYLE", true);
            float tabInterval = -1.0F;
            short[] tabStops;
            if (HtmlUtils.isNotEmpty(style)) {
                String attribute = (String) (declaration = styleSheet.getDeclaration(style)).getAttribute("tab-interval");
                if (HtmlUtils.isNotEmpty(attribute)) {
                    tabInterval = HtmlUtils.parseCssLength(attribute);
                }
                String stopsAttribute = (String) declaration.getAttribute("tab-stops");
                if (HtmlUtils.isNotEmpty(stopsAttribute)) {
                    tabStops = parseTabStops(stopsAttribute);
                } else {
                    tabStops = null;
                }
            } else {
                tabStops = null;
            }
            convertParagraph(shapeElement);
            // An action found on the shape as a whole becomes one more offset, info and flag pair
            // over actionStart to actionEnd; the nodes and the range are then cleared for the next
            // shape.
            if (primaryActionNode != null || secondaryActionNode != null) {
                if (actionOffsets == null) {
                    actionOffsets = new Vector<>();
                }
                actionOffsets.add(Long.valueOf(actionStart));
                actionOffsets.add(Long.valueOf(actionEnd));
                if (actionInfos == null) {
                    actionInfos = new Vector<>();
                }
                actionInfos.add(buildActionInfo((Element) primaryActionNode, 0, ""));
                actionInfos.add(buildActionInfo((Element) secondaryActionNode, 1, ""));
                if (actionFlags == null) {
                    actionFlags = new Vector<>();
                }
                actionFlags.add(Boolean.valueOf(primaryActionFlag));
                actionFlags.add(Boolean.valueOf(secondaryActionFlag));
                primaryActionFlag = false;
                secondaryActionFlag = false;
            }
            primaryActionNode = null;
            secondaryActionNode = null;
            pendingNode = null;
            pendingNode2 = null;
            actionStart = -1L;
            actionEnd = -1L;
            // The element covering the shape's new paragraphs becomes the text object's editing
            // range.
            createEditingElement();
            // If createEditingElement leaves no element, the shape is left without a default text type,
            // actions, fields or attached text.
            if (currentElement == null) {
                return;
            }
            textObject.setDefaultTextType(ShapeKindCheck.toPlaceholderKind(placeHolderType));
            if (actionOffsets != null) {
                Vector<ActionInfo> infos = actionInfos;
                if (infos != null) {
                    int size = infos.size();
                    int next;
                    // 动作按起止偏移成对保存
                    for (int index = 0; index < size; index = next + 1) {
                        long longValue = actionOffsets.get(index).longValue();
                        Vector<Long> offsets = actionOffsets;
                        next = index + 1;
                        // applyHyperlinkAttrs gets the pair's start and end offsets, both infos
                        // and both flags.
                        applyHyperlinkAttrs(longValue, offsets.get(next).longValue(), actionInfos.get(index), actionInfos.get(next),
                                actionFlags.get(index).booleanValue(), actionFlags.get(next).booleanValue());
                    }
                }
            }
            emo.commonobj.IntList pendingFields = fieldList;
            if (pendingFields != null && pendingFields.size() > 0) {
                fieldOffset = 0;
                // Each record takes three entries, and every pass reads the front of the list and
                // removes three, so records are consumed in order; fieldOffset collects the growth
                // from the inserted fields.
                int count = fieldList.size() / 3;
                for (int index = 0; index < count; index++) {
                    applyNumberFormat((short) fieldList.get(0), fieldList.get(1));
                    fieldList.remove(0);
                    fieldList.remove(0);
                    fieldList.remove(0);
                }
                // For main-document shapes the offsets used after this shape advance by the total
                // field growth.
                if (useMainDocument) {
                    if (!hasMasterFields && placeHolderType != 15 && placeHolderType != 13) {
                        hasMasterFields = true;
                    }
                    long offset = this.mainOffset;
                    int delta = fieldOffset;
                    this.mainOffset = offset + delta;
                    totalOffset += (long) delta;
                }
            }
            boolean useMain = useMainDocument;
            emo.doors.DoorsSheet sheet;
            if (useMain) {
                sheet = this.cellStore;
            } else {
                sheet = this.auxSheet;
            }
            // One attribute set with the tab interval and stops is built and set on each paragraph
            // row from the element's start row up to its end row.
            if (tabStops != null || tabInterval > 0.0F) {
                int startParaRow = currentElement.getStartParaRow(useMain ? this.document : this.altDoc);
                int endParaRow = currentElement.getEndParaRow(useMainDocument ? this.document : this.altDoc);
                ESimpleAttributeSet set = null;
                for (; startParaRow < endParaRow; startParaRow++) {
                    ParagraphElement cellForWP = (ParagraphElement) sheet.getCellForWP(startParaRow, 0);
                    if (set == null) {
                        set = new ESimpleAttributeSet();
                    }
                    if (tabInterval > 0.0F) {
                        styleManager.setDocTab(set, tabInterval);
                    }
                    if (tabStops != null) {
                        styleManager.setTabset(set, tabStops);
                    }
                    cellForWP.setAttributes(set, sheet);
                }
            }
            // A notes placeholder whose text is a single line break gets the prompt text in the
            // run at column 1 of the row before textRow, and textOffset grows by its length. A
            // note with other text is listed in defaultNoteSlides. Either way the element is kept
            // by notes id for readSlide.
            if (placeHolderType == 12) {
                String textString = textObject.getTextString();
                // 只有一个换行时写入默认文本
                if (textString.length() == 1 && (textString.charAt(0) == '\n' || textString.charAt(0) == '\r')) {
                    Text cellObjectForFC = (Text) this.auxSheet.getCellObjectForFC(textRow - 1, 1);
                    String defaultText = app.slide.strings.PlaceholderStrings.addNotesPrompt;
                    cellObjectForFC.setText((defaultText + "\r").toCharArray());
                    textOffset += (long) defaultText.length();
                } else {
                    if (defaultNoteSlides == null) {
                        defaultNoteSlides = new Vector<>();
                    }
                    defaultNoteSlides.add(currentName);
                }
                if (elementMap == null) {
                    elementMap = new HashMap<>();
                }
                elementMap.put(currentName, currentElement);
            }
            // The scheme and body colors are applied over the whole new text before the per-shape
            // flags are reset.
            applySectionColor(shape);
            level = 1;
            textStarted = false;
            slidePlaceholder = false;
            titleGroup = false;
            bodyGroup = false;
            // A shape without a text attribute library entry gets insets of 3.6, 3.6, 7.2 and 7.2
            // plus two further attributes in the shared library.
            int textAttLib = shape.getTextAttLib();
            if (textAttLib == 0) {
                emo.doors.SharedAttrLib sharedAttrLib = presentation.getSharedAttrLib();
                int textAttRow = shape.getTextAttRow();
                shape.setTextAttLib(emo.commonkit.TextAttrUtil.setIntAttr(sharedAttrLib, textAttRow,
                        emo.commonkit.TextAttrUtil.setBooleanAttr(sharedAttrLib, textAttRow,
                        emo.commonkit.TextAttrUtil.setInsets(sharedAttrLib, textAttRow, textAttLib, 3.6F, 3.6F, 7.2F, 7.2F), true), 0));
            }
            ComposeElement composeElement = currentElement;
            // Bullet numbering is recalculated over the shape's range only when some step asked
            // for it.
            if (composeElement != null && needBulletRecalc) {
                WPDocument document;
                if (useMainDocument) {
                    document = this.document;
                } else {
                    document = this.altDoc;
                }
                PListHandler.recalPGBNSequence(document, composeElement.getStartOffset(document), currentElement.getEndOffset(document));
            }
            if (needBulletRecalc) {
                needBulletRecalc = false;
            }
            if (currentElement != null) {
                currentElement = null;
            }
            useMainDocument = false;
            return;
        }
        // Objects without text are set to placeholder type 0.
        shape.setPlaceHolderType(0);
    }

    /**
     * 读取水平或垂直参考线的位置。
     */
    private void parseGuide(Node node) {
        if (isElementNode(node)) {
            Element element = (Element) node;
            String type = element.attributeValue("type", true);
            String position;
            emo.commonobj.IntList guides;
            // A list is created for a horizontal or vertical guide even when its position is
            // missing; other types are ignored. Positions are converted with NumberParser.toInt.
            if ("horizontal".equals(type)) {
                if (horizontalGuides == null) {
                    horizontalGuides = new emo.commonobj.IntList();
                }
                position = element.attributeValue("position", true);
                if (!HtmlUtils.isNotEmpty(position)) {
                    return;
                }
                guides = horizontalGuides;
            } else {
                if (!"vertical".equals(type)) {
                    return;
                }
                if (verticalGuides == null) {
                    verticalGuides = new emo.commonobj.IntList();
                }
                position = element.attributeValue("position", true);
                if (!HtmlUtils.isNotEmpty(position)) {
                    return;
                }
                guides = verticalGuides;
            }
            guides.add(emo.commonkit.number.NumberParser.toInt(position));
        }
    }

    /**
     * 在指定偏移处插入母版域，并累计插入带来的偏移变化。
     */
    private void insertField(long offset, int fieldType) {
        boolean useMain = useMainDocument;
        WPDocument document;
        if (useMain) {
            document = this.document;
        } else {
            document = this.altDoc;
        }
        // Offsets in field records were taken before earlier fields grew the text, so fieldOffset
        // is added; outside the main document the element's start is added too, and flag 0 is held
        // on around the edit.
        long position = offset + fieldOffset;
        if (!useMain) {
            position += currentElement.getStartOffset(document);
            document.setFlag(0, true);
        }
        Element2 leaf = document.getLeaf(position);
        ESimpleAttributeSet set = new ESimpleAttributeSet(leaf.getAttributes(), document);
        // The leaf at the position is marked with the field type over one character.
        // processFCMasterField builds the field there and returns an offset, the character at that
        // offset is removed, and fieldOffset grows by the difference minus one: a returned offset
        // five past the position adds 4.
        styleManager.setPGFieldType(set, fieldType);
        document.setLeafAttributes(position, 1L, set);
        long processFCMasterField = PModelUtil.processFCMasterField(document, currentSlide, position, fieldType);
        document.remove(processFCMasterField, 1L);
        fieldOffset = (int) (fieldOffset + (processFCMasterField - position - 1L));
        if (!useMainDocument) {
            document.setFlag(0, false);
        }
    }

    /**
     * 读取头部节点中的样式表链接、幻灯片切换和形状布局。
     */
    private void parseHead(Node node, int pass) throws Exception {
        if (isElementNode(node)) {
            List list = ((Element) node).content();
            for (int index = 0; index < list.size(); index++) {
                Node child = (Node) list.get(index);
                String name = child.getName();
                // Stylesheet links are loaded only on pass 1, a main master: each .css file is
                // loaded by its name after the last separator, styleSheetCount grows, and the
                // master's column gets base styleSheetCount * 18. Pass 2, a title master, records
                // the current base for its own column without loading; slides, pass 0, record
                // nothing.
                if ("link".equalsIgnoreCase(name)) {
                    HashMap<Integer, Integer> map;
                    if (pass == 1) {
                        Element element = (Element) child;
                        if (!"Stylesheet".equals(element.attributeValue("rel", true))) {
                            continue;
                        }
                        String href = element.attributeValue("href", true);
                        if (!href.endsWith(".css")) {
                            continue;
                        }
                        int nameIndex = HtmlUtils.lastSeparatorIndex(href);
                        if (nameIndex != -1) {
                            href = href.substring(nameIndex);
                        }
                        loadStyleSheet(href);
                        styleSheetCount++;
                        if (columnMap == null) {
                            columnMap = new HashMap<>();
                        }
                        map = columnMap;
                    } else {
                        if (pass != 2) {
                            continue;
                        }
                        map = columnMap;
                        if (map == null) {
                            continue;
                        }
                    }
                    // The first main master's sheet gives base 18 and the next 36; loadStyleSheet
                    // wrote that sheet's centred columns from 18 and body columns from 27, so base
                    // and base + 9 address them.
                    map.put(cursor, styleSheetCount * 18);
                    styleOffset = styleSheetCount * 18;
                } else if ("SLIDETRANSITION".equals(name)) {
                    // Transitions and shape layout rules are read on every pass.
                    applyTransition(child);
                } else if ("SHAPELAYOUT".equals(name)) {
                    context.getShapeLayoutReader().readRules(child);
                }
            }
        }
    }

    /**
     * 读取页眉页脚设置；slide 为 null 时设置到演示文稿上。
     */
    private void parseHeaderFooter(Element element, BasicSlide slide) {
        // Slides of model type 3 use the date field language recorded for masters (charIndex). All
        // other slides, and the presentation when slide is null, use the slides' one (charIndex2).
        int headerFormat = ShapeKindCheck.isNonStandardLang(slide != null && slide.getModelType() == 3 ? (int) charIndex : (int) charIndex2);
        if (slide == null) {
            presentation.setHeaderLanuageFormat(headerFormat);
        } else {
            slide.setHeaderLanuageFormat(headerFormat);
        }
        // formatid picks the automatic date format for the recorded language through
        // getNumberChar.
        String formatId = element.attributeValue("formatid", true);
        if (HtmlUtils.isNotEmpty(formatId)) {
            int formatIndex = emo.commonkit.number.NumberParser.toInt(formatId);
            if (slide == null) {
                presentation.setDateTimeAutoIndex(ShapeKindCheck.getNumberChar(formatIndex, charIndex2));
            } else {
                slide.setDateTimeAutoIndex(ShapeKindCheck.getNumberChar(formatIndex, slide.getModelType() == 3 ? charIndex : charIndex2));
            }
        }
        if (slide == null) {
            // A "t" in nodate, noheader or nofooter hides that part; todaydate or nouserdate makes
            // the date update automatically; slideNumber shows the number.
            presentation.setShowDateTime(!"t".equals(element.attributeValue("nodate", true)));
            presentation.setAutoUpdateDateTime("t".equals(element.attributeValue("todaydate", true))
                    || "t".equals(element.attributeValue("nouserdate", true)));
            presentation.setShowNumber("t".equals(element.attributeValue("slideNumber", true)));
            presentation.setShowHeader(!"t".equals(element.attributeValue("noheader", true)));
            presentation.setShowFooter(!"t".equals(element.attributeValue("nofooter", true)));
        } else {
            slide.setShowDateTime(!"t".equals(element.attributeValue("nodate", true)));
            slide.setAutoUpdateDateTime("t".equals(element.attributeValue("todaydate", true))
                    || "t".equals(element.attributeValue("nouserdate", true)));
            slide.setShowNumber("t".equals(element.attributeValue("slideNumber", true)));
            slide.setShowHeader(!"t".equals(element.attributeValue("noheader", true)));
            slide.setShowFooter(!"t".equals(element.attributeValue("nofooter", true)));
        }
        String dateString = element.attributeValue("userdatestr", true);
        if (HtmlUtils.isNotEmpty(dateString)) {
            if (slide == null) {
                presentation.setDateTimeString(dateString);
            } else {
                slide.setDateTimeString(dateString);
            }
        } else if (slide != null && slide.getModelType() == 4 && !slide.isAutoUpdateDateTime()) {
            // A model type 4 page without its own date text and without automatic update gets an
            // empty date text; one showing a footer without footer text gets an empty footer.
            slide.setDateTimeString("");
        }
        String footer = element.attributeValue("footerstr", true);
        if (HtmlUtils.isNotEmpty(footer)) {
            if (slide == null) {
                presentation.setFooterContent(footer);
            } else {
                slide.setFooterContent(footer);
            }
        } else if (slide != null && slide.getModelType() == 4 && slide.isShowFooter()) {
            slide.setFooterContent("");
        }
        String header = element.attributeValue("headerstr", true);
        if (HtmlUtils.isNotEmpty(header)) {
            if (slide == null) {
                presentation.setHeaderContent(header);
            } else {
                slide.setHeaderContent(header);
            }
        }
    }

    /**
     * 解析元素引用的 HTML 文件。
     * @return 需要中止时返回 true
     */
    private boolean loadSlide(Element element, int slideType, int index) throws Exception {
        currentLayout = -1;
        xmlHref = element.attributeValue("xmlhref", true);
        String href = element.attributeValue("href", true);
        String xmlPath;
        if (HtmlUtils.isNotEmpty(xmlHref)) {
            // A title master needs a main master read before it; with none (bulletLevel -1) this
            // master's import stops, otherwise the two are paired.
            if (slideType == 2) {
                int masterIndex = bulletLevel;
                if (masterIndex == -1) {
                    return true;
                }
                ((TitleMaster) currentSlide).setPairMaster((MainMaster) this.cellStore.getCellObjectForFC(101, masterIndex));
            }
            // Main and title masters are registered under their xmlhref, so slides can find them
            // by masterhref.
            if (slideType == 1 || slideType == 2) {
                counterMap.put(xmlHref, index);
                String template = element.attributeValue("template", true);
                if (HtmlUtils.isNotEmpty(template)) {
                    ((MainMaster) currentSlide).setMasterName(template);
                }
            }
            // The xmlhref document is resolved now and passed on to importDocument; a name outside
            // baseDir ends the load.
            if (context.isArchive()) {
                xmlPath = context.getResourceResolver().getFilePath(xmlHref);
            } else {
                xmlPath = pathInBase(xmlHref);
                if (xmlPath == null) {
                    return true;
                }
            }
        } else {
            xmlPath = null;
        }
        if (HtmlUtils.isNotEmpty(href)) {
            // The HTML file is parsed with option 18 and imported. With skipFileCheck any failure
            // is logged and ends the load; otherwise a missing file ends the load and parse errors
            // propagate to the caller.
            htmlPath = context.isArchive() ? context.getResourceResolver().getFilePath(href) : pathInBase(href);
            if (htmlPath == null) {
                return true;
            }
            if (context.skipFileCheck) {
                try {
                    Document document = new HTMLParser().parse(htmlPath, 18);
                    importDocument(document, slideType, xmlPath);
                    document.dispose();
                } catch (Exception e) {
                    FcShapeLayout.logException(e);
                    return true;
                }
            } else {
                if (!new File(htmlPath).exists()) {
                    return true;
                }
                Document document = new HTMLParser().parse(htmlPath, 18);
                importDocument(document, slideType, xmlPath);
                document.dispose();
            }
        }
        return false;
    }

    /**
     * 将相对名称接在 baseDir 之后；结果不在 baseDir 之内时返回 null。
     */
    private String pathInBase(String name) throws IOException {
        String path = baseDir + File.separator + name;
        String basePath = new File(baseDir + File.separator).getCanonicalPath();
        String prefix = basePath.endsWith(File.separator) ? basePath : basePath + File.separator;
        String target = new File(path).getCanonicalPath();
        if (!target.startsWith(prefix) && !target.equals(basePath)) {
            return null;
        }
        return path;
    }

    /** The column of the main master read last; a title master read after it is its pair (-1: none yet). */
    private int bulletLevel;

    private IntList offsetList;

    private long extraOffset;

    /** Never set; a master's text style base is styleSheetCount * 18 once its sheet is loaded. */
    private int currentSize;

    private boolean useAltRow;

    private int baseIndex2;

    public char[] charsC;

    private Node clickNode;

    private boolean extraFlag;

    private int pageCount;

    private int cursor;

    /**
     * 转换段落节点
     *
     * @param currentNode0  段落当前节点
     * @param bold     第一个字体标记
     * @param italic     第二个字体标记
     * @param underline     第三个字体标记
     * @param parseSpans         是否解析其他SPAN元素
     * @param newOrLastFlag 是否记录偏移并插入空字符
     * @param divClass  DIV元素使用的样式类名
     */
    private void convertNodes(Element currentNode0, boolean bold, boolean italic, boolean underline, boolean parseSpans, boolean newOrLastFlag, String divClass) {
        // A leading NOBR element is descended into, so its children are converted as if they were
        // this node's own.
        Node firstChild = currentNode0.node(0);
        if (firstChild != null && "NOBR".equals(firstChild.getName())
            && firstChild.getNodeType() == 1) {
            currentNode0 = (Element) firstChild;
        }
        List list = currentNode0.content();
        if (!HtmlUtils.hasItems(list)) {
            return;
        }
        int size = list.size();
        Element element = null;
        for (int i = 0; i < size; i++) {
            Node node = (Node) list.get(i);
            String elName;
            short nodeType = node.getNodeType();
            // Only element and text nodes are converted; all other node types are skipped.
            if (nodeType == 1) {
                element = (Element) node;
            } else if (nodeType != 3)
                continue;
            elName = node.getName();
            // A DIV is a paragraph: when its first child is also a DIV, each child DIV is
            // converted by applyElementStyle, otherwise the DIV itself is.
            if ("DIV".equals(elName)) {
                Element divElement = element;
                Node firstChild2 = element.node(0);
                if (firstChild2 != null && "DIV".equals(firstChild2.getName())) {
                    List divList = element.content();
                    if (HtmlUtils.hasItems(divList)) {
                        int divSize = divList.size();
                        for (int j = 0; j < divSize; j++) {
                            Node divNode = (Node) divList.get(j);
                            if (divNode.getNodeType() == 1) {
                                Element divElement0 = (Element) divNode;
                                if ("DIV".equals(divElement0.getName()))
                                    applyElementStyle(divElement0, divClass);
                            }
                        }
                    }
                    continue;
                } else
                    applyElementStyle(divElement, divClass);
                continue;
            }
            boolean spanStart = "SPAN".equals(elName);
            if (spanStart) {
                // 检查是否包含连续空格
                if (HtmlUtils.matchesSpanStyle(element, "mso-spacerun", "yes", styleSheet2)) {
                    // A spacerun span's no-break spaces become plain spaces. When a field record
                    // is pending, the first such span records it and appends an empty run instead
                    // of its text.
                    String spacerunText = getElementText(element);
                    if (newOrLastFlag) {
                        // 记录这里参数
                        if (offsetList == null) {
                            offsetList = new IntList();
                        }
                        // A field record is language id, field number and current offset; the
                        // empty run marks where the field's text starts.
                        offsetList.add(languageId);
                        offsetList.add(charOffset);
                        // 保存开始的偏移值
                        offsetList.add((int) (inSlideBody ?  useAltRow ? extraOffset - 1 : extraOffset : lastOffset));
                        appendChars(new char[]{});
                        newOrLastFlag = false;
                    } else if (spacerunText != null) { // 非换行空格转为普通空格
                        applyFontStyle(bold, italic, underline);
                        char[] spaceRunChars = spacerunText.toCharArray();
                        for (int j = spaceRunChars.length - 1; j >= 0; j--) {
                            if (spaceRunChars[j] == '\u00A0') {
                                // 强制变为空格
                                spaceRunChars[j] = ' ';
                            }
                        }
                        appendChars(spaceRunChars);
                    }
                } else if (HtmlUtils.matchesSpanStyle(element, "mso-tab-count", null, styleSheet2)) {
                    // A tab-count span becomes that many tab characters; a negative or unparsable
                    // count gives none.
                    applyFontStyle(bold, italic, underline);
                    Element spanElement = element;
                    String styleDecl = (String) styleSheet2.getDeclaration(spanElement.attributeValue("STYLE", true)).getAttribute("mso-tab-count");
                    int tabCount = Math.max(0, NumberUtil2.parseInt(styleDecl, 0));
                    char[] array5 = new char[tabCount];
                    for (int j = 0; j < tabCount; j++) {
                        array5[j] = '\t';
                    }
                    appendChars(array5);
                } else if (parseSpans) {
                    // Other spans are parsed as runs only when parseSpans is set.
                    parseParagraph(element, newOrLastFlag);
                }
            } else {
                boolean childBold;
                boolean childItalic;
                boolean childUnderline;
                if ("".equals(elName)) {
                    childBold = true;
                    childItalic = italic;
                    childUnderline = underline;
                } else if ("".equals(elName)) {
                    childBold = bold;
                    childItalic = true;
                    childUnderline = underline;
                } else if ("".equals(elName)) {
                    childBold = bold;
                    childItalic = italic;
                    childUnderline = true;
                } else {
                    // Text nodes get the inherited bold, italic and underline before their
                    // characters are appended.
                    if (node.getNodeType() == 3) {
                        String nodeText = node.getText();
                        applyFontStyle(bold, italic, underline);
                        if (newOrLastFlag) {
                            // 记录这里参数
                            if (offsetList == null) {
                                offsetList = new IntList();
                            }
                            offsetList.add(languageId);
                            offsetList.add(charOffset);
                            // 保存开始的偏移值
                            offsetList.add((int) (inSlideBody ? useAltRow ? extraOffset - 1 : extraOffset : lastOffset));
                            appendChars(new char[]{});
                            newOrLastFlag = false;
                        } else if (nodeText != null) {
                            appendChars(nodeText.toCharArray());
                        }
                    } else if ("ONMOUSECLICK".equals(elName)) {
                        // Click and mouse-over elements are held until the next link element,
                        // which takes them over.
                        clickNode = element;
                    } else if ("ONMOUSEMOVE".equals(elName)) {
                        endAltNode = element;
                    } else if ("".equals(elName)) {
                        // For a link element, position is its start offset, and its text, spacerun
                        // and tab children are joined into one run.
                        long position = inSlideBody ? !useAltRow ? extraOffset : extraOffset - 1 : lastOffset;
                        List spanList = element.content();
                        if (HtmlUtils.hasItems(spanList)) {
                            int spanSize = spanList.size();
                            String textStr = "";
                            for (int j = 0; j < spanSize; j++) {
                                Node spanNode = (Node) spanList.get(j);
                                if (spanNode.getNodeType() == 3) {
                                    textStr += spanNode.getText();
                                } else if (HtmlUtils.matchesSpanStyle(spanNode, "mso-spacerun", "yes", styleSheet2)) {
                                    char[] spaceRunChars = getElementText((Element) spanNode).toCharArray();
                                    for (int j2 = spaceRunChars.length - 1; j2 >= 0; j2--) {
                                        if (spaceRunChars[j2] == '\u00A0') {
                                            // 强制变为空格
                                            spaceRunChars[j2] = ' ';
                                        }
                                    }
                                    textStr += new String(spaceRunChars);
                                } else if (HtmlUtils.matchesSpanStyle(spanNode, "mso-tab-count", null, styleSheet2)) {
                                    Element spanElement = (Element) spanNode;
                                    String styleDecl = (String) styleSheet2.getDeclaration(spanElement.attributeValue("STYLE", true)).getAttribute("mso-tab-count");
                                    int tabCount = Math.max(0, NumberUtil2.parseInt(styleDecl, 0));
                                    char[] array5 = new char[tabCount];
                                    for (int j2 = 0; j2 < tabCount; j2++) {
                                        array5[j2] = '\t';
                                    }
                                    textStr += new String(array5);
                                } else if ("".equals(spanNode.getName())) {
                                    textStr += (char) 0x0B;
                                }
                            }

                            applyFontStyle(bold, italic, underline);

                            if (newOrLastFlag) {
                                // 记录这里参数
                                if (offsetList == null) {
                                    offsetList = new IntList();
                                }
                                offsetList.add(languageId);
                                offsetList.add(charOffset);
                                offsetList.add((int) (inSlideBody ? useAltRow ? extraOffset - 1 : extraOffset : lastOffset));
                                appendChars(new char[]{});
                            } else if (textStr != null && textStr.length() > 0) {
                                appendChars(textStr.toCharArray());
                            }

                            // position4 is the offset after the run, the end of this link's range.
                            long position4;
                            if (inSlideBody) {
                                position4 = useAltRow ? extraOffset - 1 : extraOffset;
                            } else {
                                position4 = lastOffset;
                            }

                            // The first link seeds the pending range.
                            if (lastPosition == -1) {
                                lastPosition = position;
                            }
                            if (elapsedTime == -1) {
                                elapsedTime = position4;
                            }

                            // A pending link is flushed as an offset, info and flag pair when the
                            // new link leads elsewhere or does not start where the pending one
                            // ended; a same-target link that continues it only extends the range.
                            // Runs at 0 to 5 and 5 to 9 with the same jump become one range, 0 to
                            // 9.
                            if (leftNode != null || endNode != null) {
                                if (!checkNodesResolved() || elapsedTime != position) {
                                    if (actionOffsets == null) {
                                        actionOffsets = new Vector<Long>();
                                    }
                                    actionOffsets.add(Long.valueOf(lastPosition));
                                    actionOffsets.add(Long.valueOf(elapsedTime));
                                    if (actionInfos == null) {
                                        actionInfos = new Vector<ActionInfo>();
                                    }

                                    actionInfos.add(buildActionInfo((Element) leftNode, 0, ""));
                                    actionInfos.add(buildActionInfo((Element) endNode, 1, ""));

                                    if (actionFlags == null) {
                                        actionFlags = new Vector<Boolean>();
                                    }
                                    actionFlags.add(Boolean.valueOf(clickFlag));
                                    actionFlags.add(Boolean.valueOf(ignoreMaster));
                                    clickFlag = false;
                                    ignoreMaster = false;
                                } else {
                                    elapsedTime = position4;
                                    clickNode = null;
                                    endAltNode = null;
                                    continue;
                                }
                            }
                            // The held click and move elements become the pending link, covering
                            // this element's range.
                            leftNode = clickNode;
                            clickNode = null;
                            endNode = endAltNode;
                            endAltNode = null;
                            lastPosition = position;
                            elapsedTime = position4;
                        }
                    } else if ("".equals(elName)) {
                        appendChars(new char[]{});
                    }
                    continue;
                }

                // 递归转换
                convertNodes(element, childBold, childItalic, childUnderline, true, newOrLastFlag, null);
            }

        }
    }

    /**
     * 解析导入文件
     *
     * @param htmlDoc    dom文档
     * @param importMode 导入类型
     * @param baseDir0   传给幻灯片解析的路径
     * @exception Exception
     */
    private void importDocument(Document htmlDoc, int importMode, String baseDir) throws Exception {
        // Head content is read for slides and main and title masters only; notes and handout
        // masters skip stylesheets and transitions.
        if (importMode == 0 || importMode == 1 || importMode == 2) {
            // 读取头部
            Element headElement = htmlDoc.getHead();
            if (headElement != null) {
                parseHead(headElement, importMode);
            }
        }
        Element bodyElement = htmlDoc.getBody();
        if (bodyElement != null) {
            // 读取幻灯片
            loadSlideNode(bodyElement, importMode, baseDir);
        }
        // Connector rules collected while the shapes were read are applied once the body is done.
        context.getShapeLayoutReader().applyConnectorRules(2, context.getShapeFactory(), context.shapeLayout);
        context.refresh();
    }

    /**
     * 默认层级设置
     * 过程：获取自定义层级，设置首字符自定义及前后标点
     * @param currentNode
     */
    private void applyCustomLevel(Node currentNode) {

        try {
            // 判断是否是元素节点
            if (!isElementNode(currentNode)) {
                return;
            }

            Element currentElement = (Element) currentNode;
            // 检查是否包含属性
            if (currentElement.attributeCount() <= 0) {
                return;
            }

            String value = currentElement.attributeValue("level");
            if (!HtmlUtils.isNotEmpty(value)) {
                return;// 为空则不执行
            }

            // 自定义层级
            if ("levelCustom".equals(value)) {
                ESimpleAttributeSet s = new ESimpleAttributeSet(document.getAttributes(null));
                styleManager.setFirstCharCustom(s, true);
                String leading = currentElement.attributeValue("leading");
                if (leading != null) {
                    styleManager.setStartPunctuation(s, leading);
                } else {
                    styleManager.setStartPunctuation(s, "");
                }
                String following = currentElement.attributeValue("following");
                if (following != null) {
                    styleManager.setEndPunctuation(s, following);
                } else {
                    styleManager.setEndPunctuation(s, "");
                }
                document.setDocAttributes(s);
            }

        } catch (Exception ex) {
            FcShapeLayout.logException(ex);
        }
    }

    /**
     * 设置当前页的版式类型
     *
     * @param layoutType 版式类型名
     * @param layout     以逗号分隔的占位符类型
     */
    private void applySlideLayout(String layoutType, String layout) {
        SlideLayout slideLayout;
        int type = 0, numOfHolder = 8, index = 0;
        int[] array = new int[numOfHolder];
        if (HtmlUtils.isNotEmpty(layoutType) && HtmlUtils.isNotEmpty(layout)) {

            slideLayout = new SlideLayout();

            // Each comma-separated slot name becomes a placeholder type through
            // mapPlaceholderType, in order; slots without a name stay 0.
            StringTokenizer st = new StringTokenizer(layout, ",");
            while (st.hasMoreTokens()) {
                array[index++] = mapPlaceholderType(st.nextToken());
            }

            if ("title_subtitle".equalsIgnoreCase(layoutType)) {
                type = 0;
            } else if ("title_body".equalsIgnoreCase(layoutType)) {
                type = 1;
            } else if ("2_columns".equalsIgnoreCase(layoutType)) {
                type = 8;
            } else if ("v_2_rows".equalsIgnoreCase(layoutType)) {
                type = 18;
            } else if ("v_title_body".equalsIgnoreCase(layoutType)) {
                type = 17;
            } else if ("big_object".equalsIgnoreCase(layoutType)) {
                type = 15;
            } else if ("2_rows".equalsIgnoreCase(layoutType)) {
                type = 9;
            } else if ("column_2_rows".equalsIgnoreCase(layoutType)) {
                type = 10;
            } else if ("2_rows_column".equalsIgnoreCase(layoutType)) {
                type = 11;
            } else if ("2_columns_row".equalsIgnoreCase(layoutType)) {
                type = 13;
            } else if ("4_objects".equalsIgnoreCase(layoutType)) {
                type = 14;
            } else if ("title_only".equalsIgnoreCase(layoutType)) {
                type = 7;
            } else { // 其他类型
                // Unknown layout names get type 16, as does a slide missing either attribute.
                type = 16;
            }

            slideLayout.setLayoutType(type);

        } else {// 参数为空时使用类型16
            slideLayout = new SlideLayout();
            slideLayout.setLayoutType(16);
        }

        slideLayout.setHolderType(array);
        ((Slide) currentSlide).setSlideLayout(slideLayout);
    }

    /**
     * 获取这一页文档的配色方案
     *
     * @param currentElement  当前元素
     */
    private void applyColorSchemes(Element currentElement) {

        // Without a SCHEMES child, or without its element list, the slide gets an empty scheme
        // array.
        Element schemesEl = (Element) HtmlUtils.findChildNode(currentElement, "SCHEMES");
        if (schemesEl == null) {
            currentSlide.setAllColorScheme(new ColorScheme[0]);
            return;
        }

        List list = schemesEl.elements();
        if (list == null) {
            currentSlide.setAllColorScheme(new ColorScheme[0]);
            return;
        }

        // The array has one slot per child element; children that are not COLORSCHEME, or have no
        // colors, leave a null slot at their position.
        int size = list.size();
        ColorScheme[] allColorScheme = new ColorScheme[size];

        // 添加 配色方案
        for (int i = 0; i < size; i++) {
            Element currentEl = (Element) list.get(i);
            String elName = currentEl.getName();
            if (!HtmlUtils.isNotEmpty(elName)) {
                continue;
            }
            if ("COLORSCHEME".equals(elName)) {
                String value = currentEl.attributeValue("colors", true);
                if (!HtmlUtils.isNotEmpty(value)) {
                    continue;
                }

                allColorScheme[i] = parseColorScheme(value);

            }
        }

        currentSlide.setAllColorScheme(allColorScheme);

    }

    /**
     * 导入母版
     *
     * @param masterElement 母版元素
     * @return 解析结果
     */
    private boolean readMaster(Element masterElement) throws Exception {

        String masterType = masterElement.attributeValue("type", true);
        boolean hasType = HtmlUtils.isNotEmpty(masterType);
        boolean loaded = false;

        // 判断是否有类型属性
        if (hasType) {

            // A main master takes the next master column, which also becomes bulletLevel so a
            // following title master pairs with it. Its text style base is read after loadSlide,
            // once parseHead has counted its stylesheet.
            if ("main".equals(masterType)) { // 创建母版
                this.currentSlide = new SlideMaster();
                this.currentSlide.setParent(this.presentation);
                this.currentSlide.setSheet(this.auxSheet);

                this.currentSlide.setCol(cursor);
                loaded = loadSlide(masterElement, 1, bulletLevel = cursor);

                applyColorSchemes(masterElement);
                ((SlideMaster) this.currentSlide).setTextStyle(this.styleSheetCount * 18);
                cellStore.setCellObjectForFC(101, cursor, this.currentSlide);
                cursor++;

                // 设置母版是否受保护
                String type = masterElement.attributeValue("preserved", true);
                if (HtmlUtils.isNotEmpty(type)) {
                    ((MainMaster) this.currentSlide).setProtected("".equalsIgnoreCase(type) ? true : false);
                }
                SlideRecordReader.setMasterHolderLibs(this.currentSlide, 0, context.getShapeFactory());

            } else if ("title".equals(masterType)) { // 标题母版
                // A title master also takes the next column but is stored only after loading;
                // loadSlide pairs it with the main master in bulletLevel.
                this.currentSlide = new TitleMaster();
                this.currentSlide.setParent(this.presentation);
                this.currentSlide.setSheet(this.auxSheet);

                this.currentSlide.setCol(cursor);
                loaded = loadSlide(masterElement, 2, cursor);

                cellStore.setCellObjectForFC(101, cursor, this.currentSlide);
                cursor++;

                // 母版是否受保护
                String type = masterElement.attributeValue("preserved", true);
                if (HtmlUtils.isNotEmpty(type)) {
                    ((MainMaster) this.currentSlide).setProtected(
                        "".equalsIgnoreCase(type) ? true : false);
                }
                SlideRecordReader.setMasterHolderLibs(this.currentSlide, 1, context.getShapeFactory());

            } else if ("notes".equals(masterType)) { // 备注母版
                // The notes master always sits at column 0 of row 103 and is stored before
                // loading, because loadNote looks it up there while the master's page is read.
                this.currentSlide = new NoteMaster();
                this.currentSlide.setParent(this.presentation);
                this.currentSlide.setSheet(this.auxSheet);

                this.currentSlide.setCol(0);
                cellStore
                    .setCellObjectForFC(103, 0, this.currentSlide);

                // loadNote replaces currentSlide with each note page, so the master is restored
                // before its placeholders and header and footer are set.
                BasicSlide savedSlide = this.currentSlide;
                loaded = loadSlide(masterElement, 3, -1);
                this.currentSlide = savedSlide;// 解析完要恢复当前页
                SlideRecordReader.setMasterHolderLibs(this.currentSlide, 3, context.getShapeFactory());

                if (currentNode != null) {
                    parseHeaderFooter((Element) currentNode, this.currentSlide);
                }
            } else if ("handout".equals(masterType)) {// 讲义母版
                // The handout master is stored at column 1 of row 100, beside the presentation.
                this.currentSlide = new HandoutMaster();
                this.currentSlide.setParent(this.presentation);
                this.currentSlide.setSheet(this.auxSheet);

                this.currentSlide.setCol(1);
                loaded = loadSlide(masterElement, 4, -1);

                cellStore.setCellObjectForFC(100, 1, this.currentSlide);
            } else {// 无法识别的母版类型
                loaded = false;
            }

            // 设置动画
            addAnimations(context.getShapeFactory(), this.auxSheet);

            // After the shapes, the master's animations are grouped and the PAR element's
            // animations read.
            if (currentElement2 != null) {// 脚本部分
                loader.readAnimations(currentElement2, document, altDoc);
                currentElement2 = null;
            }


            // A non-empty animation list takes the next aux row, which the master records as its
            // list row.
            if (animationItems != null) {// 设置这一页的动画

                Object[] array = animationItems.toArray();
                if (array != null && array.length > 0) {
                    auxSheet.setSingleRowObjectForFC(animRow, array);
                    this.currentSlide.setAnimationListRow(animRow);
                    animRow++;
                }

                animationItems = null;
                this.currentSlide.getAnimationList().reconcileAnimations();

            }

            // 避免没有配色方案
            if (this.currentSlide != null && this.currentSlide.getColorScheme() == null) {
                this.currentSlide.setColorScheme(ColorScheme.getDefaultScheme(0));
            }

        }

        // currentSlide is cleared even for an unknown master type.
        this.currentSlide = null;

        return loaded;
    }

    /**
     * 读取会议信息
     *
     * @param currentNode0      当前节点
     * @param inputObject    Presentation或Slide对象
     */
    private void applyMeetingInfo(Node currentNode0, Object inputObject) {

        try {
            // 判断是否是元素节点
            if (!isElementNode(currentNode0)) {
                return;
            }

            Element currentEl = (Element) currentNode0;
            // 检查是否包含属性
            if (currentEl.attributeCount() <= 0) {
                return;
            }

            String elName = currentEl.attributeValue("name");
            if (!HtmlUtils.isNotEmpty(elName)) {
                return;// 为空则不执行
            }

            // MINUTES applies only to the presentation and ACTIONITEMSLIDE only to a slide; other
            // combinations are ignored.
            if (inputObject instanceof Presentation && "MINUTES".equals(elName)) { // 是会议纪要
                String value = currentEl.attributeValue("value");
                value = !HtmlUtils.isNotEmpty(value) ? "" : value;
                ((Presentation) inputObject).setMeetingDetail(value);
            } else if (inputObject instanceof Slide && "ACTIONITEMSLIDE".equals(elName)) {
                ((Slide) inputObject).setMeeting(true);
            }

        } catch (Exception ex) {
            FcShapeLayout.logException(ex);
        }
    }

    /**
     * 读入段落，设置段落属性并转换其中的节点
     *
     * @param currentNode0     当前节点
     */
    private void convertParagraph(Element currentNode0) {

        String value = currentNode0.attributeValue("class", true);

        Node firstChild = currentNode0.node(0);
        if (firstChild != null) {
            String value0 = currentNode0.attributeValue("STYLE", true);

            // A NOBR first child is descended into.
            if ("NOBR".equalsIgnoreCase(firstChild.getName())) {
                currentNode0 = (Element) firstChild;
            }

            List list = currentNode0.content();
            if (!HtmlUtils.hasItems(list)) {// 段落没有内容
                return;
            }

            // A class applies its rule to paraAttrs and makes baseAttrs based on row baseLevel
            // plus the element's inline style.
            if (HtmlUtils.isNotEmpty(value)) {
                // 设置默认段落属性
                applyNamedStyle(value);

                baseAttrs = new ESimpleAttributeSet();
                styleManager.setBasedStyle(baseAttrs, baseLevel);

                if (HtmlUtils.isNotEmpty(value0)) {
                    attributeSet = styleSheet2.getDeclaration(value0);
                    applyParagraphStyle(baseAttrs, false);
                }
            }

            // paraAttrs is cloned from baseAttrs only when no paragraph attributes are pending.
            if (paraAttrs == null && baseAttrs != null) {
                paraAttrs = (ESimpleAttributeSet) baseAttrs.clone(); // 设置默认属性
            }

            convertNodes(currentNode0, false, false, false, true, false, value);

            // A colSpan above 1 means the last paragraph has runs but no end yet; when its last
            // run does not end in a line break, a newline is appended to close it.
            if (colSpan > 1) {
                Text cachedObject = null;

                // The row checked is the body row, or imageCount with useAltRow, for body text and
                // animRow otherwise.
                DoorsSheet sheet = inSlideBody ? cellStore : auxSheet;
                int index = inSlideBody ? (useAltRow ? imageCount : cellRow) : animRow; // 行号
                cachedObject = (Text) sheet.getCellObjectForFC(index, colSpan - 1);
                if (cachedObject != null) {

                    char[] charArray = cachedObject.getChars();
                    if (!(charArray[charArray.length - 1] == '\r' || charArray[charArray.length - 1] == '\n')) {
                        if (paraAttrs == null && baseAttrs != null) {
                            paraAttrs = (ESimpleAttributeSet) baseAttrs.clone(); // 设置默认属性
                        }
                        appendChars(charBuffer);
                    }
                }
            }
        }
    }

    /**
     * 解析定制放映
     *
     * @exception Exception
     */
    private void parseCustomShow(Node currentNode0) throws Exception {
        try {
            // 判断是否是元素节点
            if (!isElementNode(currentNode0)) {
                return;
            }

            Element currentEl = (Element) currentNode0;
            // 检查是否包含属性
            if (currentEl.attributeCount() <= 0) {
                return;
            }

            // A Name starts a new show. The slides value holds comma-separated slide ids, each
            // reduced by 255 and mapped to a slide column through dataSource; ids with no slide
            // are skipped, so "256,258" lists the slides with ids 1 and 3.
            String value = currentEl.attributeValue("Name", true);
            if (HtmlUtils.isNotEmpty(value)) {
                customShow = new CustomShow();
                customShow.setName(value);
            }

            value = currentEl.attributeValue("slides", true);
            if (HtmlUtils.isNotEmpty(value)) {

                StringTokenizer tokenizer = new StringTokenizer(value);

                if (indexList == null) {
                    indexList = new Vector<Integer>();
                } else {
                    indexList.setSize(0);
                }

                while (tokenizer.hasMoreTokens()) {
                    int indexB = NumberUtil2.toInt(tokenizer.nextToken(",")) - 255;
                    if (dataSource.get(indexB) != null) {
                        int intB = (Integer) dataSource.get(indexB);
                        indexList.addElement(intB);
                    }
                }

                customShow.setSlideID(indexList);
                // Each show goes to the next column of row 81 after its slide list is set; any
                // exception ends the element silently.
                auxSheet.setCellObjectForFC(81, pageCount++, customShow);
            }

        } catch (Exception ex) {
        }
    }

   private String customShowName;

   private int fieldDelta;

   private int sectionIndex;

   private int currentLevel2;

   private boolean reuseCells, textFlag;

   private boolean hideBullets;

   private HashMap<Integer, Integer> columnMap;

   /**
    * Reads one NOTES element into a NotePage bound to the notes master: shapes are read with flag
    * 7, a COLORSCHEME child sets its scheme, and bindSlideShapes with depth 5 binds the text. A
    * note without the attribute read into currentName, or read before the notes master exists, is
    * ignored.
    */
   private void loadNote(Element element) {
      List children = element.content();
      this.currentName = element.attributeValue("", true);
      if (!HtmlUtils.isNotEmpty(this.currentName)) {
         return;
      }

      Object masterObject = this.cellStore.getCellObjectForFC(103, 0);
      if (masterObject == null) {
         return;
      }

      this.currentSlide = new NotePage();
      this.currentSlide.setParent(this.presentation);
      this.currentSlide.setSheet(this.auxSheet);
      ((NotePage)this.currentSlide).setMaster((NoteMaster)masterObject);
      this.colorSchemeIndex = ((NoteMaster)masterObject).getColorSchemeColumn();
      if (this.auxSource == null) {
         this.auxSource = new IntObjectMap(27);
      }

      // Registered by numeric id, so readSlide can move it to the slide with the same id.
      this.auxSource.put(NumberUtil2.parseInt(this.currentName), this.currentSlide);
      this.loader.collectOleObjects(children);
      if (HtmlUtils.hasItems(children)) {
         int size = children.size();

         int index;
         Node child;
         for (index = 0; index < size; ++index) {
            child = (Node)children.get(index);
            if (child.getNodeType() == 1) {
               Element childElement = (Element)child;
               String name = childElement.getName();
               if (HtmlUtils.isNotEmpty(name)) {
                  if (TagRegistry.isShapeTag(name, false)) {
                     this.loader.setSlide(this.currentSlide);
                     this.loader.readShape(childElement, 7, false);
                  } else if ("COLORSCHEME".equals(name)) {
                     name = childElement.attributeValue("colors", true);
                     if (HtmlUtils.isNotEmpty(name)) {
                        this.colorSchemeIndex = this.currentSlide.setColorScheme(this.parseColorScheme(name));
                     }
                  }
               }
            }
         }
      }

      // Depth 5 makes applyPlaceholder give an empty notes body its prompt text.
      this.bindSlideShapes(this.currentSlide, 5, element);
   }

   /**
    * Gives a shape without a matching DIV its default text. kind is the depth bindSlideShapes
    * passes: 0 for a slide, 1 to 4 for the main, title, notes and handout masters, and 5 for note
    * pages.
    */
   private void applyPlaceholder(int kind, ShapeObject shape, HashMap<Integer, Integer> levelMap) {
      int type = shape.getPlaceHolderType();
      // Plain pictures (object type 7) and connectors get an empty text first, whatever the kind.
      if (type == 0 && (shape.getObjectType() == 7 || ShapeAttributeUtils.isConnector(shape.getShapeType()))) {
         this.currentLevel2 = 1;
         this.setupPlaceholderText(shape, -1);
      }

      if (kind == 0) {
         if (type != 14 && type != 19 && type != 18) {
            if (type != 16) {
               return;
            }
         } else {
            // On a slide, body, object and vertical body placeholders with an entry in levelMap,
            // keyed by the factory-mapped object id, get the first level's cached size: level 0
            // takes the inc-false size and any other the inc-true size, with currentLevel2 at 1.
            Integer level;
            if (levelMap != null && levelMap.size() > 0) {
               level = levelMap.get(this.context.getShapeFactory().mapId(shape.getObjectID()));
               if (level != null) {
                  int levelValue = level;
                  this.currentLevel2 = 1;
                  if (levelValue == 0) {
                     this.updateLevel(false);
                  } else {
                     this.updateLevel(true);
                  }

                  this.setupPlaceholderText(shape, this.baseFontSize);
                  return;
               }
            }
         }
      } else {
         // On a note page, a notes body placeholder gets the prompt text as its only paragraph,
         // its default text type becomes -1, and the element is kept by notes id.
         if (kind != 1 && kind != 2 && kind != 3 && kind != 4) {
            if (kind == 5 && type == 12) {
               this.bindTextObject(shape, 14);
               this.lastOffset = 0L;
               this.baseStamp = 0L;
               this.currentOffset = this.animRow;
               this.inSlideBody = false;
               this.textFlag = false;
               this.baseLevel = 10;
               this.paraAttrs = null;
               this.runAttrs = null;
               this.appendChars((PlaceholderStrings.addNotesPrompt + "\r").toCharArray());
               // The element spans from currentOffset to animRow, the rows the prompt paragraph
               // just took.
               this.currentElement = this.createElement(this.altDoc, this.auxSheet, this.currentOffset, this.animRow);
               this.textObject.setEditingRange(this.currentElement, null);
               this.textObject.setDefaultTextType((byte) -1);
               this.currentOffset = this.animRow;
               this.applySectionColor(shape);
               if (this.elementMap == null) {
                  this.elementMap = new HashMap<>();
               }

               this.elementMap.put(this.currentName, this.currentElement);
            }

            return;
         }

         // Master placeholders of these types get an empty text; on slides, type 16 and body types
         // without a level entry end up here too.
         if (type != 6 && type != 8 && type != 7 && type != 9 && type != 2 && type != 1 && type != 3 && type != 10 && type != 5) {
            return;
         }
      }

      this.setupPlaceholderText(shape, -1);
   }

   /**
    * Applies paragraph-level CSS from attributeSet to attrs: line spacing, indents, alignment and
    * line-breaking rules. Properties missing from the declaration leave attrs unchanged.
    */
   private void applyParagraphStyle(ESimpleAttributeSet attrs, boolean isBase) {
      // Under a Tbl code, a paragraph without a list attribute of its own has its bullet hidden
      // and its list index set to -2.
      if (this.hideBullets && !AttributeUtil.hasAttribute(attrs, -10, this.inSlideBody ? this.document : this.altDoc)) {
         this.styleManager.setHideBulletNumber(attrs, true);
         this.styleManager.setBNIndex(attrs, -2);
      }

      String lineSpacing = (String)this.attributeSet.getAttribute("mso-line-spacing");
      if (lineSpacing != null) {
         this.tokenizer = new StringTokenizer(lineSpacing, " ");
         // mso-line-spacing needs exactly three numbers: line, before and after.
         if (this.tokenizer.countTokens() == 3) {
            float value = NumberUtil2.parseFloat((String)this.tokenizer.nextElement(), 100.0F);
            // A negative line value is exact spacing in eighths of a point: -480 gives 60 points,
            // capped at 383. 100, 150 and 200 give types 0 to 2; any other positive value is a
            // multiple, 120 giving 1.2.
            if (value < 0.0F) {
               value = Math.abs(value) / 8.0F;
               if (value > 383.0F) {
                  value = 383.0F;
               }

               this.styleManager.setParaLineSpaceType(attrs, 4);
               this.styleManager.setParaLineSpaceValue(attrs, value);
            } else if (value == 100.0F) {
               this.styleManager.setParaLineSpaceType(attrs, 0);
            } else if (value == 150.0F) {
               this.styleManager.setParaLineSpaceType(attrs, 1);
            } else if (value == 200.0F) {
               this.styleManager.setParaLineSpaceType(attrs, 2);
            } else {
               this.styleManager.setParaLineSpaceType(attrs, 5);
               this.styleManager.setParaLineSpaceValue(attrs, value / 100.0F);
            }

            value = NumberUtil2.parseFloat((String)this.tokenizer.nextElement(), 0.0F);
            // Negative before and after values are eighths of a point, -96 giving 12; others are
            // hundredths of a line stored by character, 50 giving 0.5.
            if (value < 0.0F) {
               this.styleManager.setParaBeforeSpace(attrs, Math.abs(value) / 8.0F);
            } else {
               this.styleManager.setParaBeforeSpaceByChar(attrs, value / 100.0F);
            }

            value = NumberUtil2.parseFloat((String)this.tokenizer.nextElement(), 0.0F);
            if (value < 0.0F) {
               this.styleManager.setParaAfterSpace(attrs, Math.abs(value) / 8.0F);
            } else {
               this.styleManager.setParaAfterSpaceByChar(attrs, value / 100.0F);
            }
         }
      }

      String marginLeft = (String)this.attributeSet.getAttribute("mso-margin-left-alt");
      String textIndent = (String)this.attributeSet.getAttribute("mso-text-indent-alt");
      float leftIndent;
      float firstIndent;
      if (marginLeft != null || textIndent != null) {
         // Left and first-line positions are first derived from the current indent: type 0 puts
         // both at the left indent, type 1 adds the special value to the first line, and other
         // types add it to the left indent.
         int indentType = this.styleManager.getParaSpecialIndentType(attrs);
         if (indentType == 0) {
            leftIndent = this.styleManager.getParaLeftIndent(attrs);
            firstIndent = leftIndent;
         } else if (indentType == 1) {
            leftIndent = this.styleManager.getParaLeftIndent(attrs);
            firstIndent = leftIndent + this.styleManager.getParaSpecialIndentValue(attrs);
         } else {
            firstIndent = this.styleManager.getParaLeftIndent(attrs);
            leftIndent = firstIndent + this.styleManager.getParaSpecialIndentValue(attrs);
         }

         // A given margin or text indent replaces that position, divided by 8.
         if (marginLeft != null) {
            leftIndent = (!marginLeft.endsWith("") && !marginLeft.endsWith("") ? NumberUtil2.parseNumber(marginLeft)
                  : HtmlUtils.parseCssLength(marginLeft) * Units.factor) / 8.0F;
         }

         if (textIndent != null) {
            firstIndent = (!textIndent.endsWith("") && !textIndent.endsWith("") ? NumberUtil2.parseNumber(textIndent)
                  : HtmlUtils.parseCssLength(textIndent) * Units.factor) / 8.0F;
         }

         // The two positions are turned back into a left indent and a special indent: a first line
         // right of the left edge gives type 1, otherwise type 2 with the left indent moved to the
         // first line. Left 36 and first 18 give left 18 with a type 2 indent of 18.
         if (firstIndent > leftIndent) {
            this.styleManager.setParaLeftIndent(attrs, leftIndent);
            this.styleManager.setParaSpecialIndentType(attrs, 1);
            this.styleManager.setParaSpecialIndentValue(attrs, firstIndent - leftIndent);
         } else {
            this.styleManager.setParaLeftIndent(attrs, firstIndent);
            this.styleManager.setParaSpecialIndentType(attrs, 2);
            this.styleManager.setParaSpecialIndentValue(attrs, leftIndent - firstIndent);
         }
      }

      String attrValue = (String)this.attributeSet.getAttribute("text-align");
      if (attrValue != null) {
         // Unknown text-align values give 0 through parseAlign.
         this.styleManager.setParaAlignType(attrs, this.parseAlign(attrValue));
      }

      attrValue = (String)this.attributeSet.getAttribute("text-justify");
      // distribute-all-lines overrides text-align with type 4.
      if ("distribute-all-lines".equals(attrValue)) {
         this.styleManager.setParaAlignType(attrs, 4);
      }

      attrValue = (String)this.attributeSet.getAttribute("mso-char-wrap");
      if (HtmlUtils.isNotEmpty(attrValue)) {
         this.styleManager.setControlStartEndChar(attrs, "1".equals(attrValue));
      }

      attrValue = (String)this.attributeSet.getAttribute("mso-word-wrap");
      if (HtmlUtils.isNotEmpty(attrValue)) {
         this.styleManager.setAllowEnglishNewLineInWord(attrs, "0".equals(attrValue));
      }

      attrValue = (String)this.attributeSet.getAttribute("mso-kinsoku-overflow");
      if (HtmlUtils.isNotEmpty(attrValue)) {
         this.styleManager.setAllowPunctuationOverflow(attrs, "1".equals(attrValue));
      }

      attrValue = (String)this.attributeSet.getAttribute("mso-vertical-align-special");
      if (HtmlUtils.isNotEmpty(attrValue)) {
         this.styleManager.setChineseAlignType(attrs, this.parseVerticalAlign(attrValue));
      }

   }

   /**
    * Converts one DIV paragraph. A class updates the level state through parseLevelCode and makes
    * baseAttrs based on row baseLevel with the DIV's inline style; a DIV with neither class nor
    * styleName is based on row 1; otherwise the current baseAttrs is kept. paraAttrs is then
    * cloned from baseAttrs, and the inline style is applied to it as well.
    */
   private void applyElementStyle(Element element, String styleName) {
      try {
         String className = element.attributeValue("class", true);
         if (HtmlUtils.isNotEmpty(className)) {
            parseLevelCode(className);
            this.baseAttrs = new ESimpleAttributeSet();
            this.styleManager.setBasedStyle(this.baseAttrs, this.baseLevel);
            String classStyle = element.attributeValue("STYLE", true);
            if (HtmlUtils.isNotEmpty(classStyle)) {
               this.attributeSet = this.styleSheet2.getDeclaration(classStyle);
               this.applyParagraphStyle(this.baseAttrs, false);
            }
         } else if (!HtmlUtils.isNotEmpty(styleName)) {
            this.baseAttrs = new ESimpleAttributeSet();
            this.styleManager.setBasedStyle(this.baseAttrs, 1);
         }

         this.paraAttrs = (ESimpleAttributeSet)this.baseAttrs.clone();
         String style = element.attributeValue("STYLE", true);
         if (HtmlUtils.isNotEmpty(style)) {
            this.attributeSet = this.styleSheet2.getDeclaration(style);
            this.applyParagraphStyle(this.paraAttrs, false);
         }

         Node firstNode = element.node(0);
         if (firstNode != null && "NOBR".equals(firstNode.getName()) && firstNode.getNodeType() == 1) {
            element = (Element)firstNode;
         }

         convertNodes(element, false, false, false, true, false, null);
         this.runAttrs = null;
         // When runs were added but the row still has no paragraph element, a newline is appended
         // to close the paragraph.
         if (!this.reuseCells && this.colSpan > 1) {
            DoorsSheet sheet = this.inSlideBody ? this.cellStore : this.auxSheet;
            int rowIndex = this.inSlideBody ? this.cellRow : this.animRow;
            if ((ParagraphElement)sheet.getCellForWP(rowIndex, 0) == null) {
               this.appendChars(this.charBuffer);
            }
         }

         // An error is logged and the rest of the DIV is skipped.
         this.paraAttrs = null;
      } catch (Exception e) {
         FcShapeLayout.logException(e);
      }

   }

   /**
    * Replaces the placeholder character at clock.get(2) plus fieldDelta with a DATE or TIME field
    * using the given format code. Offsets in altDoc count from the element's start, and fieldDelta
    * carries the growth of earlier fields: a field ending 20 past its start adds 19.
    */
   private void insertDateTimeField(String format, boolean isDate) {
      long offset = this.clock.get(2) + this.fieldDelta;
      WPDocument doc = this.inSlideBody ? this.document : this.altDoc;
      if (!this.inSlideBody) {
         doc.setFlag(0, true);
         offset += this.currentElement.getStartOffset(doc);
      }

      Element2 leaf = doc.getLeaf(offset);
      ESimpleAttributeSet attrs = new ESimpleAttributeSet(leaf.getAttributes(), doc);
      doc.remove(offset, 1L);
      long endOffset = ((FieldHandler)doc.getHandler(4))
            .insertField(offset, isDate ? 76 : 80, (isDate ? "DATE \\@ " : "TIME \\@ ") + format, attrs, false)
            .getEndOffset(doc);
      this.fieldDelta = (int)(this.fieldDelta + (endOffset - offset - 1L));
      // Outside the body, animRow moves on by two when the element now ends past it.
      if (!this.inSlideBody) {
         int endParaRow = this.currentElement.getEndParaRow(this.altDoc);
         int row = this.animRow;
         if (endParaRow > row) {
            this.animRow = row + 2;
         }

         doc.setFlag(0, false);
      }

   }

   /**
    * Maps a slot name of a layout's slots list to a placeholder type; empty and unknown names are
    * body placeholders, type 14.
    */
   private int mapPlaceholderType(String name) {
      if (name.length() == 0) {
         return 14;
      } else if ("centerTitle".equals(name)) {
         return 15;
      } else if ("subTitle".equals(name)) {
         return 16;
      } else if ("title".equals(name)) {
         return 13;
      } else if ("body".equals(name)) {
         return 14;
      } else if ("verticalTitle".equals(name)) {
         return 17;
      } else if ("verticalBody".equals(name)) {
         return 18;
      } else if ("table".equals(name)) {
         return 21;
      } else if ("orgchart".equals(name)) {
         return 23;
      } else if ("graph".equals(name)) {
         return 20;
      } else if ("object".equals(name)) {
         return 19;
      } else if ("clipart".equals(name)) {
         return 22;
      } else {
         return "media".equals(name) ? 24 : 14;
      }
   }

   /**
    * Builds the text element of the shape just converted. When no paragraph was written since the
    * shape began, an empty run and a newline are added so the element covers one paragraph. Body
    * text gets a range from sectionIndex to cellRow stored in row 200, or reuses the stored one;
    * other text gets an element from currentOffset to animRow, after which currentOffset moves on.
    */
   private void createEditingElement() {
      if (this.inSlideBody) {
         if (!this.reuseCells && this.cellRow <= this.sectionIndex) {
            this.appendChars(new char[0]);
            this.appendChars(this.charBuffer);
         }
      } else if (this.animRow <= this.currentOffset) {
         this.appendChars(new char[0]);
         this.appendChars(this.charBuffer);
      }

      if (this.inSlideBody) {
         if (this.reuseCells) {
            this.currentElement = (ComposeElement)this.cellStore.getCellObjectForFC(200, this.cellRow2);
         } else {
            this.currentElement = ElementFactory.createRangeElement(this.document, null, this.sectionIndex, this.cellRow);
            this.cellStore.setCellObjectForFC(200, this.cellCol++, this.currentElement);
         }
      } else {
         this.currentElement = this.createElement(this.altDoc, this.auxSheet, this.currentOffset, this.animRow);
         this.currentOffset = this.animRow;
      }

      this.textObject.setEditingRange(this.currentElement, null);
   }

   /**
    * Reads the PRESENTATION element: slide setup first, then header and footer elements in a pass
    * of their own before any master or slide is read, then every child in document order.
    * Afterwards the named custom show is selected, font names of the shared library are mapped,
    * link slide ids are remapped and the guides are set.
    */
   private void loadPresentation(Node nodeData) throws Exception {
      this.applySlideSetup(nodeData);
      ArrayList fonts = null;
      if (nodeData.getNodeType() == 1) {
         Element element = (Element)nodeData;
         List children = element.content();
         int count = element.nodeCount();

         Node node;
         for (int idx = 0; idx < count; ++idx) {
            node = (Node)children.get(idx);
            // One kind of header and footer element, told apart by its notes attribute, is kept
            // for readMaster's notes master instead of being applied to the presentation.
            if ("HEADERSFOOTERS".equals(node.getName())) {
               Element headerElement = (Element)node;
               if ("".equals(headerElement.attributeValue("notes", true))) {
                  this.currentNode = node;
               } else {
                  this.parseHeaderFooter(headerElement, null);
               }
            }
         }

         count = element.nodeCount();

         for (int idx = 0; idx < count; ++idx) {
            this.updateProgress(count);
            node = (Node)children.get(idx);
            String name = node.getName();
            if (HtmlUtils.isNotEmpty(name)) {
               if ("MASTER".equals(name)) {
                  this.readMaster((Element)node);
               } else {
                  AbstractDoorsObject target;
                  // A slide's TAG child may mark it as a meeting action-item slide.
                  if ("SLIDE".equals(name)) {
                     this.readSlide((Element)node);
                     Element tag = (Element)HtmlUtils.findChildNode(node, "TAG");
                     if (tag == null) {
                        continue;
                     }
                     target = this.currentSlide;
                     this.applyMeetingInfo(tag, target);
                  } else if ("GUIDE".equals(name)) {
                     this.parseGuide(node);
                  } else if ("PRINTOPTIONS".equals(name)) {
                     this.applyPrintSettings((Element)node);
                  } else if ("VIEWSTATE".equals(name)) {
                     this.readViewSettings(node);
                  } else if ("SLIDESHOWSETTINGS".equals(name)) {
                     this.applyShowSettings(node);
                  } else if ("NAMEDSHOW".equals(name)) {
                     this.parseCustomShow(node);
                  } else if ("KINSOKU".equals(name)) {
                     this.applyCustomLevel(node);
                  } else {
                     if ("TAG".equals(name)) {
                        target = this.presentation;
                        this.applyMeetingInfo(node, target);
                     } else if ("FONT".equals(name) && this.isElementNode(node)) {
                        // Each FONT is mapped into cellStore with its charset, type and family, 0
                        // when absent; a non-numeric value throws, and readPresentation then
                        // returns null.
                        Element elementNode = (Element)node;
                        String fontName = elementNode.attributeValue("name");
                        if (fonts == null) {
                           fonts = new ArrayList();
                        }

                        fonts.add(fontName);
                        String attrValue = elementNode.attributeValue("charset");
                        int charset = HtmlUtils.isNotEmpty(attrValue) ? Integer.parseInt(attrValue) : 0;
                        attrValue = elementNode.attributeValue("type");
                        int type = HtmlUtils.isNotEmpty(attrValue) ? Integer.parseInt(attrValue) : 0;
                        attrValue = elementNode.attributeValue("family");
                        int family = HtmlUtils.isNotEmpty(attrValue) ? Integer.parseInt(attrValue) : 0;
                        ShapeKindCheck.mapFontName(fontName, charset, type, family, this.cellStore);
                     }
                  }
               }
            }
         }
      }

      int idx;
      int count;
      // The first custom show whose name matches namedshow becomes the show list, type 2.
      if (this.customShowName != null) {
         count = this.auxSheet.getColumnCount(81);

         for (idx = 0; idx < count; ++idx) {
            CustomShow show = (CustomShow) this.auxSheet.getCellObjectForFC(81, idx);
            if (this.customShowName.equals(show.getName())) {
               this.presentation.setListType(2);
               this.presentation.setCustomListIndex(idx);
               break;
            }
         }
      }

      // Fonts in the shared library that no FONT element declared are mapped with zero charset,
      // type and family.
      String[] fontNames = this.cellStore.getParent().getSharedAttrLib().getFontNames();
      count = fontNames.length;

      for (idx = 0; idx < count; ++idx) {
         if (HtmlUtils.isNotEmpty(fontNames[idx])) {
            if (fonts == null) {
               fonts = new ArrayList();
            }

            if (!fonts.contains(fontNames[idx])) {
               fonts.add(fontNames[idx]);
               ShapeKindCheck.mapFontName(fontNames[idx], 0, 0, 0, this.cellStore);
            }
         }
      }

      // Link slide ids are remapped only now, when every slide's id is in dataSource.
      this.remapSlideIds();
      ShapeKindCheck.setGuideLines(this.presentation, 0, this.horizontalGuides, this.verticalGuides);
   }

   /**
    * Gives a placeholder one empty paragraph in altDoc, with a run size of fontSize (-1 for none,
    * 0 becomes 1) and the style row its type implies. With baseIndex 18: type 3 uses row 18, type
    * 1 row 27, types 16 and 10 row 19, types 14, 18 and 2 row 28, types 5 and 12 notes row 10, and
    * any other type shape row 1.
    */
   private void setupPlaceholderText(ShapeObject shape, int fontSize) {
      int type = shape.getPlaceHolderType();
      this.bindTextObject(shape, 14);
      this.paraAttrs = null;
      if (fontSize != -1) {
         this.runAttrs = new ESimpleAttributeSet();
         if (fontSize == 0) {
            fontSize = 1;
         }

         this.styleManager.setFontSize(this.runAttrs, fontSize);
      } else {
         this.runAttrs = null;
      }

      this.currentOffset = this.animRow;
      this.inSlideBody = false;
      this.lastOffset = 0L;
      this.baseStamp = 0L;
      this.currentLevel2 = 1;
      this.textFlag = false;
      if (type == 3) {
         this.baseLevel = this.baseIndex;
      } else if (type == 1) {
         this.baseLevel = this.baseIndex + 9;
      } else if (type != 16 && type != 10) {
         if (type != 14 && type != 18 && type != 2) {
            if (type != 5 && type != 12) {
               this.baseLevel = 1;
            } else {
               this.baseLevel = 10;
            }
         } else {
            this.baseLevel = this.baseIndex + 9 + 1;
         }
      } else {
         this.baseLevel = this.baseIndex + 1;
      }

      this.appendChars(this.charBuffer);
      this.currentElement = this.createElement(this.altDoc, this.auxSheet, this.currentOffset, this.animRow);
      this.textObject.setEditingRange(this.currentElement, null);
      this.textObject.setDefaultTextType(ShapeKindCheck.toPlaceholderKind(type));
      this.currentOffset = this.animRow;
      this.applySectionColor(shape);
   }

    private String[] enUsFormats;

    private String[] colorNames;

    private int bodyEndRow;

    public int auxStartRow;

    /** Never set; the aux-sheet paragraph and animation-list row is animRow (the pieces named it twice). */
    public int auxRow;

    /** Never set; the slide-body paragraph row of cellStore is cellRow (read by the run and range readers). */
    public int bodyRow;

    /**
     * Ids of notes whose body has text; readSlide marks the matching slides as not using the
     * default note.
     */
    private Vector<String> defaultNoteSlides;

    /**
     * Next column of row 200 taken by buildSlide for a slide's body range.
     */
    private int composeColumn;

    /**
     * Master href of the slide being read, cut after the last backslash; the key into counterMap
     * and cacheMap.
     */
    private String lastFontName;

    private int slideComposeColumn;

    /**
     * When true, runs and the paragraph end go to the existing row currentLevel2 instead of a new
     * row; buildSlide clears it for each slide.
     */
    private boolean continueParagraph;

    private boolean splitEnabled;

    /**
     * When set, finishParagraph records the shifted positions of fields in the paragraphs it
     * moves.
     */
    private boolean hasFieldFlag;

    private int depth;

    private int indexCounter;

    /**
     * Start offset in document of the body paragraph being built; finishParagraph moves it to
     * extraOffset.
     */
    private long bodyBaseOffset;

    /**
     * Start offset in altDoc of the paragraph being built; finishParagraph moves it to lastOffset.
     */
    private long baseOffset;

    public char[] charsB;

    public char[] charsD;

    private IntList imageStore;

    public byte[] bytesA;

    public byte[] bytesB;

    private String currentText;

    private ESimpleAttributeSet charStyle;

    protected int currentIndex;

    /**
     * Next column of rows 104 and 105 for a slide and its note page.
     */
    private int slideColumn;

    /**
     * Columns of row 29 whose action infos hold slide ids still to map; remapSlideIds processes
     * them after all slides are read.
     */
    public IntList sharedIndices;

    private String[] levelNames;

    /**
     * Master column by xmlhref, filled by loadSlide for main and title masters. readSlide does
     * nothing while it is empty, and loadSlideNode finds a slide's master in it.
     */
    private HashMap<String, Integer> counterMap;

    private String[] bulletNames;

    private String sourceName;

    /**
     * Reads slide size, first slide number, grid, notes orientation and title-slide options from
     * the presentation element; any error ends it silently.
     */
    private void applySlideSetup(Node node) {
        try {
            if (!this.isElementNode(node)) {
                return;
            }
            Element element = (Element)node;
            if (!HtmlUtils.hasItems(element.content())) {
                return;
            }
            String paperSize = element.attributeValue("sizeof", true);
            String widthText = element.attributeValue("slidesizex", true);
            int width;
            if (HtmlUtils.isNotEmpty(widthText)) {
                // A parsed width is stored times 125; for example, "576" sets 72000. width keeps the
                // unscaled value for the paper-size lookup.
                width = NumberUtil2.parseInt(widthText, 576);
                this.presentation.setSlideWidth(width * 125);
            } else {
                // Without size attributes the presentation's own size stays, and 5760 by 4320 is
                // passed to the paper-size lookup.
                width = 5760;
            }
            String heightText = element.attributeValue("slidesizey", true);
            int height;
            if (HtmlUtils.isNotEmpty(heightText)) {
                height = NumberUtil2.parseInt(heightText, 576);
                this.presentation.setSlideHeight(height * 125);
            } else {
                height = 4320;
            }
            ShapeKindCheck.getPaperSizeCode(width, height, -1, paperSize);
            String firstNumber = element.attributeValue("firstslidenumber", true);
            if (HtmlUtils.isNotEmpty(firstNumber)) {
                int numberFrom = NumberUtil2.parseInt(firstNumber, 1);
                // The first slide number is clamped to 0 through 9999.
                numberFrom = numberFrom > 9999 ? 9999 : (numberFrom < 0 ? 0 : numberFrom);
                this.presentation.setNumberFrom(numberFrom);
            }
            String gridSpacing = element.attributeValue("gridspacingx", true);
            double spacing;
            // Horizontal grid spacing wins over vertical; either one is divided by 232240.
            if (HtmlUtils.isNotEmpty(gridSpacing)) {
                spacing = NumberUtil2.parseDouble(gridSpacing, 29030.0);
                this.presentation.setGridSpace((float)spacing / 232240.0f);
            } else if (HtmlUtils.isNotEmpty(gridSpacing = element.attributeValue("gridspacingy", true))) {
                spacing = NumberUtil2.parseDouble(gridSpacing, 29030.0);
                this.presentation.setGridSpace((float)spacing / 232240.0f);
            }
            String notesWidthText = element.attributeValue("notessizex", true);
            float notesWidth = HtmlUtils.isNotEmpty(notesWidthText) ? NumberUtil2.parseFloat(notesWidthText, 25.4f) : 25.4f;
            String notesHeightText = element.attributeValue("notessizey", true);
            float notesHeight = HtmlUtils.isNotEmpty(notesHeightText) ? NumberUtil2.parseFloat(notesHeightText, 25.4f) : 25.4f;
            // notes page wider than tall means landscape
            if (notesWidth > notesHeight) {
                this.presentation.setTransverse(true);
            }
            String omitTitle = element.attributeValue("omittitleplace", true);
            if (HtmlUtils.isNotEmpty(omitTitle) && BitFlags.parseBoolean(omitTitle, false)) {
                this.presentation.setShowOnTitleSlide(false);
            }
        }
        catch (Exception exception) {
        }
    }

    /**
     * Adds one run to the current paragraph row, advances the offset of the active document, and
     * closes the paragraph when the run ends in a line break. An empty array still takes a column
     * and serves as a marker run.
     */
    private void appendChars(char[] chars) {
        if (this.runAttrs != null && this.isReplaceFont) {
            // move Latin-1 characters into the 0xF000 symbol font range
            int length = chars.length;
            for (int i = 0; i < length; ++i) {
                if (chars[i] < ' ' || chars[i] > '\u00ff') continue;
                chars[i] = (char)(chars[i] + 61440);
            }
        }
        // When splitting is on, a slide-number span is seen, no run is in the row yet, the body
        // row equals bodyEndRow and no clock entries exist, the following text goes to altDoc with
        // fresh offsets and the editor turns to type 14.
        if (this.splitEnabled && this.hasSlideNumber && this.colSpan == 1 && this.bodyEndRow == this.cellRow && (this.clock == null || this.clock.size() == 0)) {
            this.inSlideBody = false;
            this.auxStartRow = this.animRow;
            this.lastOffset = 0L;
            this.baseOffset = 0L;
            this.textObject.setEditorType(14);
        }
        if (this.inSlideBody) {
            this.extraOffset += (long)chars.length;
        } else {
            this.lastOffset += (long)chars.length;
        }
        if (this.runAttrs == null) {
            this.runAttrs = new ESimpleAttributeSet();
        }
        Element2 textElement = ElementFactory.newText(this.inSlideBody ? this.document : this.altDoc, this.runAttrs, chars);
        if (this.inSlideBody) {
            // A continued paragraph gets its runs in its existing row, not in cellRow.
            this.cellStore.setCellObjectForFC(this.continueParagraph ? this.currentLevel2 : this.cellRow, this.colSpan, textElement);
        } else {
            this.auxSheet.setCellObjectForFC(this.animRow, this.colSpan, textElement);
        }
        ++this.colSpan;
        // An empty array closes nothing. A run ending in '\r' or '\n' closes the paragraph,
        // starting at the offset where this paragraph began.
        if (chars.length > 0 && (chars[chars.length - 1] == '\r' || chars[chars.length - 1] == '\n')) {
            this.finishParagraph(this.inSlideBody ? this.bodyBaseOffset : this.baseOffset);
        }
    }

    /**
     * Reads print settings: printwhat chooses the content, and unknown values keep the default;
     * colormode chooses the color mode; t values print hidden slides and fit to paper; a positive
     * frameslides prints borders. Any error ends it silently, keeping the settings already made.
     */
    private void applyPrintSettings(Element element) {
        try {
            String colorMode;
            this.presentation.setUsePrintSetting(true);
            String printWhat = element.attributeValue("printwhat");
            if (HtmlUtils.isNotEmpty(printWhat)) {
                if ("handouts2".equalsIgnoreCase(printWhat)) {
                    this.presentation.setPrintContent(1);
                } else if ("handouts3".equalsIgnoreCase(printWhat)) {
                    this.presentation.setPrintContent(2);
                } else if ("handouts6".equalsIgnoreCase(printWhat)) {
                    this.presentation.setPrintContent(3);
                } else if ("notes".equalsIgnoreCase(printWhat)) {
                    this.presentation.setPrintContent(4);
                } else if ("outline".equalsIgnoreCase(printWhat)) {
                    this.presentation.setPrintContent(5);
                }
            }
            if (HtmlUtils.isNotEmpty(colorMode = element.attributeValue("colormode"))) {
                if ("bAndW".equalsIgnoreCase(colorMode)) {
                    this.presentation.setPrintColorMode(1);
                } else if ("pureBAndW".equalsIgnoreCase(colorMode)) {
                    this.presentation.setPrintColorMode(2);
                }
            }
            String flag = element.attributeValue("printhidden");
            if (HtmlUtils.isNotEmpty(flag) && "t".equalsIgnoreCase(flag)) {
                this.presentation.setPrintHideSlide(true);
            }
            if (HtmlUtils.isNotEmpty(flag = element.attributeValue("scaletofitpaper")) && "t".equalsIgnoreCase(flag)) {
                this.presentation.setPrintFitPapper(true);
            }
            if (HtmlUtils.isNotEmpty(flag = element.attributeValue("frameslides")) && NumberUtil2.parseDouble(flag, 0.0) > 0.0) {
                this.presentation.setPrintBorder(true);
            }
        }
        catch (Exception exception) {
        }
    }

    /**
     * Writes the paragraph element for the runs since the last paragraph end; value is its start
     * offset and its end is the current offset. With a base offset of 10 and lastOffset 25, the
     * paragraph spans 10 to 25 and the next one starts at 25.
     */
    private void finishParagraph(long value) {
        if (this.colSpan == 1) {
            this.appendChars(this.charBuffer);
        }
        // Without pending attributes the paragraph is based on row baseLevel.
        if (this.paraAttrs == null) {
            this.paraAttrs = new ESimpleAttributeSet();
            this.styleManager.setBasedStyle(this.paraAttrs, this.baseLevel);
        }
        if (this.inSlideBody && this.inList) {
            this.styleManager.setParaCollapse(this.paraAttrs, true);
        }
        // This branch reuses the paragraph already in row currentLevel2. cellRow and colSpan stay
        // unchanged, and no new element is created.
        if (this.continueParagraph) {
            int fieldCount;
            ParagraphElement paragraphElement = (ParagraphElement)this.cellStore.getCellObjectForFC(this.currentLevel2, 0);
            paragraphElement.setAttributes(this.paraAttrs, this.cellStore);
            paragraphElement.setEndOffs(paragraphElement.getStartOffset(this.document) + ShapeKindCheck.getTextLength(this.currentLevel2, this.cellStore));
            int rowCount = this.cellStore.getMaxRow();
            if (rowCount > this.currentLevel2 + 1) {
                // shift the following paragraphs by the grown length
                long shift = paragraphElement.getLength(this.document) - 1L;
                long firstStart = 0L;
                long lastEnd = 0L;
                // Every later row moves by shift. For example, a continued paragraph of length 12
                // shifts each following paragraph's start and end by 11.
                int row = this.currentLevel2 + 1;
                while (row < rowCount) {
                    ParagraphElement following = (ParagraphElement)this.cellStore.getCellForWP(row, 0);
                    long start = following.getStartOffset(this.document);
                    long end = following.getEndOffset(this.document);
                    following.setOffset(start + shift);
                    following.setEndOffs(shift + end);
                    // firstStart and lastEnd are read before the shift. They are the old start of the first
                    // following paragraph and the old end of the last one.
                    if (this.hasFieldFlag) {
                        if (row == this.currentLevel2 + 1) {
                            firstStart = start;
                        }
                        if (row == rowCount - 1) {
                            lastEnd = end;
                        }
                    }
                    ++row;
                }
                if (this.hasFieldFlag) {
                    Field[] fieldArray = FUtilities.getAllFields(this.document, firstStart, lastEnd);
                    if (fieldArray != null && (fieldCount = fieldArray.length) > 0) {
                        if (this.fieldPositions == null) {
                            this.fieldPositions = DocDataHelper.create(this.document);
                        }
                        int index = 0;
                        while (index < fieldCount) {
                            // Start, middle and end positions of every field in that range are
                            // recorded shifted by the same amount.
                            this.fieldPositions.setPosition(fieldArray[index].getStartID(), fieldArray[index].getStartOffset(this.document) + shift);
                            this.fieldPositions.setPosition(fieldArray[index].getMiddleID(), fieldArray[index].getMiddleOffset(this.document) + shift);
                            this.fieldPositions.setPosition(fieldArray[index].getEndID(), fieldArray[index].getEndOffset(this.document) + shift);
                            ++index;
                        }
                    }
                }
            }
            --this.extraOffset;
        } else {
            // The new paragraph goes to column 0 of its row; the row counter then moves on and
            // colSpan restarts at 1.
            Element2 textElement = ElementFactory.createParagraph(this.inSlideBody ? this.document : this.altDoc, this.paraAttrs, value, this.inSlideBody ? this.extraOffset : this.lastOffset);
            if (this.inSlideBody) {
                this.cellStore.setCellObjectForFC(this.cellRow, 0, textElement);
            } else {
                this.auxSheet.setCellObjectForFC(this.animRow, 0, textElement);
            }
            if (this.inSlideBody) {
                ++this.cellRow;
            } else {
                ++this.animRow;
            }
            this.colSpan = 1;
        }
        this.paraAttrs = null;
        if (this.inSlideBody) {
            this.bodyBaseOffset = this.extraOffset;
        } else {
            this.baseOffset = this.lastOffset;
        }
    }

    /**
     * Reads one SLIDE element; nothing happens before a master was registered or without an id.
     * The slide takes the next column of row 104 and its id maps to that column. A note page with
     * the same id goes to row 105 with its body element as the note, and the slide keeps the
     * default note unless that note had text.
     */
    private void readSlide(Element element) throws Exception {
        if (this.counterMap.size() == 0) {
            return;
        }
        String idText = element.attributeValue("id", true);
        if (!HtmlUtils.isNotEmpty(idText)) {
            return;
        }
        int slideId = NumberUtil2.toInt(idText);
        this.currentSlide = new Slide();
        this.currentSlide.setParent(this.presentation);
        this.currentSlide.setSheet(this.auxSheet);
        this.currentSlide.setCol(this.slideColumn);
        // row 104 holds the slides, row 105 their notes
        this.cellStore.setCellObjectForFC(104, this.slideColumn, this.currentSlide);
        if (this.dataSource == null) {
            this.dataSource = new IntObjectMap(67);
        }
        this.dataSource.put(slideId, this.slideColumn);
        if (this.auxSource != null) {
            Object notes = this.auxSource.get(slideId);
            if (notes != null) {
                this.cellStore.setCellObjectForFC(105, this.slideColumn, notes);
                if (this.elementMap != null) {
                    ComposeElement noteElement = this.elementMap.get(idText);
                    if (noteElement != null) {
                        ((Slide)this.currentSlide).setNote(noteElement);
                        ((Slide)this.currentSlide).setDefaultNote(true);
                    }
                }
                if (this.defaultNoteSlides != null && this.defaultNoteSlides.contains(idText)) {
                    ((Slide)this.currentSlide).setDefaultNote(false);
                } else {
                    ((Slide)this.currentSlide).setDefaultNote(true);
                }
            }
        }
        ++this.slideColumn;
        String layout = element.attributeValue("Layout", true);
        this.applySlideLayout(layout, element.attributeValue("slots", true));
        // collapseoutline holds for this slide only and is cleared after buildSlide.
        if ("t".equals(element.attributeValue("collapseoutline", true))) {
            this.inList = true;
        }
        if ("t".equals(element.attributeValue("omitmastershapes", true))) {
            ((Slide)this.currentSlide).setIgnore(true);
        }
        Element headerFooter = (Element)HtmlUtils.findChildNode(element, "HEADERSFOOTERS");
        if (headerFooter != null) {
            this.parseHeaderFooter(headerFooter, this.currentSlide);
        }
        this.buildSlide(layout, element);
        this.loader.clearNameLists();
        if (this.inList) {
            this.inList = false;
        }
    }

    /**
     * Reads slideshow settings. The pen color is rgb(...), a # hex value or a scheme color name
     * whose index is stored; an rgb or hex color sets the index to -1. Any error ends it silently.
     */
    private void applyShowSettings(Node node) {
        try {
            if (!this.isElementNode(node)) {
                return;
            }
            Element element = (Element)node;
            if (element.attributeCount() <= 0) {
                return;
            }
            String value = element.attributeValue("pencolor", true);
            if (HtmlUtils.isNotEmpty(value)) {
                if (value.startsWith("rgb")) {
                    this.presentation.setPenColor(HtmlUtils.parseRgbColor(value));
                    this.presentation.setPenColorIndex(-1);
                } else if (value.charAt(0) == '#') {
                    this.presentation.setPenColor(HtmlUtils.parseHexColor(value));
                    this.presentation.setPenColorIndex(-1);
                } else {
                    for (int i2 = 0; i2 < SlideConstants.schemeColorNames.length; ++i2) {
                        if (!SlideConstants.schemeColorNames[i2].equals(value)) continue;
                        this.presentation.setPenColorIndex(i2);
                        break;
                    }
                }
            }
            // Start and end slides are shifted by the first slide number: startslide 3 with
            // numbering from 5 gives 7.
            if (HtmlUtils.isNotEmpty(value = element.attributeValue("startslide", true))) {
                this.presentation.setListType(1);
                this.presentation.setShowStart(NumberUtil2.parseInt(value, 1) + this.presentation.getNumberFrom() - 1);
            }
            if (HtmlUtils.isNotEmpty(value = element.attributeValue("endslide", true))) {
                this.presentation.setListType(1);
                this.presentation.setShowEnd(NumberUtil2.parseInt(value, 1) + this.presentation.getNumberFrom() - 1);
            }
            if (HtmlUtils.isNotEmpty(value = element.attributeValue("skipbuilds", true)) && BitFlags.parseBoolean(value, false)) {
                this.presentation.setShowWithAnimation(false);
            }
            if (HtmlUtils.isNotEmpty(value = element.attributeValue("skipnarration", true)) && BitFlags.parseBoolean(value, false)) {
                this.presentation.setShowWithNarration(false);
            }
            if (HtmlUtils.isNotEmpty(value = element.attributeValue("loop", true)) && BitFlags.parseBoolean(value, false)) {
                this.presentation.setShowLoop(true);
            }
            if (HtmlUtils.isNotEmpty(value = element.attributeValue("manualadvance", true)) && BitFlags.parseBoolean(value, false)) {
                this.presentation.setManualShow(true);
            }
            if (HtmlUtils.isNotEmpty(value = element.attributeValue("browse", true)) && BitFlags.parseBoolean(value, false)) {
                this.presentation.setShowType(0);
            }
            if (HtmlUtils.isNotEmpty(value = element.attributeValue("kiosk", true)) && BitFlags.parseBoolean(value, false)) {
                this.presentation.setShowType(1);
            }
            if (HtmlUtils.isNotEmpty(value = element.attributeValue("namedshow", true))) {
                this.customShowName = value;
            }
        }
        catch (Exception exception) {
        }
    }

    /**
     * Releases everything read, disposes both stylesheets and clears the context; readPresentation
     * calls it in finally after every read.
     */
    private void reset() {
        if (this.styleManager != null) {
            this.styleManager.isFc = false;
        }
        FcShapeLayout.resetReadFlags(this.auxSheet);
        if (this.loader != null) {
            this.loader.reset();
            this.loader = null;
        }
        if (this.animationInfos != null) {
            this.animationInfos.clear();
            this.animationInfos = null;
        }
        if (this.animationItems2 != null) {
            this.animationItems2.clear();
            this.animationItems2 = null;
        }
        if (this.animationItems != null) {
            this.animationItems.clear();
            this.animationItems = null;
        }
        if (this.horizontalGuides != null) {
            this.horizontalGuides.clear();
            this.horizontalGuides = null;
        }
        if (this.verticalGuides != null) {
            this.verticalGuides.clear();
            this.verticalGuides = null;
        }
        if (this.columnMap != null) {
            this.columnMap.clear();
            this.columnMap = null;
        }
        if (this.dataSource != null) {
            this.dataSource.clear();
            this.dataSource = null;
        }
        if (this.auxSource != null) {
            this.auxSource.clear();
            this.auxSource = null;
        }
        if (this.sharedIndices != null) {
            this.sharedIndices.clear();
            this.sharedIndices = null;
        }
        if (this.otherSoundPaths != null) {
            this.otherSoundPaths.clear();
            this.otherSoundPaths = null;
        }
        if (this.imageStore != null) {
            this.imageStore.clear();
            this.imageStore = null;
        }
        this.charStyle = null;
        this.levelNames = null;
        this.bulletNames = null;
        this.enUsFormats = null;
        this.colorNames = null;
        this.attributeSet = null;
        this.tokenizer = null;
        this.leftNode = null;
        this.endNode = null;
        this.clickNode = null;
        this.endAltNode = null;
        this.currentSlide = null;
        this.paraAttrs = null;
        this.runAttrs = null;
        this.defaultAttrs = null;
        this.styleManager = null;
        this.currentElement = null;
        this.charBuffer = null;
        this.actionOffsets = null;
        this.actionFlags = null;
        this.actionInfos = null;
        this.documentLanguage = null;
        this.customShowName = null;
        this.lastFontName = null;
        this.currentName = null;
        this.currentHref = null;
        this.currentElement2 = null;
        this.currentNode = null;
        if (this.currentLevel != null) {
            this.currentLevel.clear();
            this.currentLevel = null;
        }
        if (this.cacheMap != null) {
            this.cacheMap.clear();
            this.cacheMap = null;
        }
        if (this.masterIndexByHref != null) {
            this.masterIndexByHref.clear();
            this.masterIndexByHref = null;
        }
        if (this.counterMap != null) {
            this.counterMap.clear();
            this.counterMap = null;
        }
        if (this.elementMap != null) {
            this.elementMap.clear();
            this.elementMap = null;
        }
        if (this.actionFlags != null) {
            this.actionFlags.clear();
            this.actionFlags = null;
        }
        if (this.defaultNoteSlides != null) {
            this.defaultNoteSlides.clear();
            this.defaultNoteSlides = null;
        }
        if (this.clock != null) {
            this.clock.clear();
            this.clock = null;
        }
        if (this.indexList != null) {
            this.indexList.clear();
            this.indexList = null;
        }
        if (this.styleSheet2 != null) {
            this.styleSheet2.dispose();
            this.styleSheet2 = null;
        }
        if (this.styleSheet != null) {
            this.styleSheet.dispose();
            this.styleSheet = null;
        }
        this.indexCounter = 0;
        this.context = null;
        this.outputChars = null;
        this.charsB = null;
        this.charsC = null;
        this.charsD = null;
        this.bytesA = null;
        this.bytesB = null;
    }

    /**
     * Builds the body of the current slide. Its first paragraph sits in row cellRow, which is
     * remembered as currentLevel2.
     */
    private void buildSlide(String layout, Element element) throws Exception {
        this.currentLevel2 = this.cellRow;
        this.slideComposeColumn = this.composeColumn;
        this.inSlideBody = true;
        this.continueParagraph = false;
        this.splitEnabled = false;
        this.depth = 0;
        this.paraAttrs = null;
        this.runAttrs = null;
        this.colSpan = 1;
        // Title-subtitle layouts base the body on the centred row, other layouts on the title and
        // body row nine higher.
        this.baseLevel = "title_subtitle".equalsIgnoreCase(layout) ? this.baseIndex : this.baseIndex + 9;
        // An empty paragraph is written into the outline document at row currentLevel2 and covered
        // by a range element in the next column of row 200.
        this.appendChars(this.charBuffer);
        ComposeElement composeElement = ElementFactory.createRangeElement(this.document, null, this.currentLevel2, this.currentLevel2 + 1);
        this.cellStore.setCellObjectForFC(200, this.composeColumn++, composeElement);
        // Shapes of the slide file then write to altDoc.
        this.inSlideBody = false;
        this.loadSlide(element, 0, -1);
        // A slide whose master was not found gets the first master.
        if (((Slide)this.currentSlide).getMaster() == null) {
            ((Slide)this.currentSlide).setMaster((MainMaster)this.cellStore.getCellObjectForFC(101, 0));
        }
        ShapeObject shapeObject = ShapeKindCheck.findBodyPlaceholder(this.currentSlide, 0);
        // When the body placeholder has no text range, the empty outline paragraph is restyled and
        // bound to it with editor type 10 and default text type 0; a missing placeholder or one of
        // type 15 uses the centred row.
        if (shapeObject == null || shapeObject.getDataByPointer() == null || ((TextObject)shapeObject.getDataByPointer()).getRangeForFC() == null) {
            ParagraphElement paragraphElement = (ParagraphElement)this.cellStore.getCellObjectForFC(this.currentLevel2, 0);
            this.paraAttrs = new ESimpleAttributeSet();
            this.styleManager.setBasedStyle(this.paraAttrs, shapeObject != null && shapeObject.getPlaceHolderType() != 15 ? this.baseIndex + 9 : this.baseIndex);
            paragraphElement.setAttributes(this.paraAttrs, this.cellStore);
            if (shapeObject != null) {
                this.bindTextObject(shapeObject, 10);
                this.textObject.setEditingRange(composeElement, null);
                this.textObject.setDefaultTextType((byte)0);
                this.currentElement = composeElement;
                this.inSlideBody = true;
                this.applySectionColor(shapeObject);
                this.inSlideBody = false;
                this.currentElement = null;
            }
        }
        this.addAnimations(this.context.getShapeFactory(), this.auxSheet);
        if (this.currentElement2 != null) {
            this.loader.readAnimations(this.currentElement2, this.document, this.altDoc);
            this.currentElement2 = null;
        }
        if (this.animationItems != null) {
            Object[] objectArray = this.animationItems.toArray();
            if (objectArray != null && objectArray.length > 0) {
                // An animation row is used only when there are items. animRow advances only in that
                // case.
                this.auxSheet.setSingleRowObjectForFC(this.animRow, objectArray);
                this.currentSlide.setAnimationListRow(this.animRow);
                ++this.animRow;
            }
            this.animationItems = null;
            this.currentSlide.getAnimationList().reconcileAnimations();
        }
    }

	private long timeStamp;

	
	private ESimpleAttributeSet bulletAttrs;

	
	/**
	 * Reads a SLIDETRANSITION element into currentSlide, so it only runs while a slide or master
	 * is being loaded.
	 */
	private void applyTransition(Node node) throws Exception {
		try {
			if(!isElementNode(node)){
				return;
			}
			Element elm = (Element) node;
			if(elm.attributeCount() > 0) {
				String str = elm.attributeValue("advancetime", true);
				// A non-zero advancetime sets the transition time.
				if (HtmlUtils.isNotEmpty(str) && NumberUtil2.parseInt(str, 0)!=0 ) {
					currentSlide.setTransitionTime(NumberUtil2.parseInt(str, 1000));
				}
				str = elm.attributeValue("speed", true);
				if (HtmlUtils.isNotEmpty(str)) {
					currentSlide.setTransitionSpeed(NumberUtil2.parseInt(str, 2));
				}
				str = elm.attributeValue("effect", true);
				if (str != null && str.length() > 2) {
					applyTransitionType(str, elm.attributeValue("direction", true));
				}
			
				// A first child with an href is a sound: each distinct href is added once to
				// otherSoundPaths, and its index there becomes the slide's sound.
				Element objectElm = (Element)((Element) node).node(0);
				if(objectElm!=null){
					str = objectElm.attributeValue("href", true);
					if (HtmlUtils.isNotEmpty(str)) {
						if(otherSoundPaths == null){
							otherSoundPaths =  new Vector<String>();
						}
						if(!otherSoundPaths.contains(str)){
							otherSoundPaths.add(str);
							currentSlide.setTransitionSoundEffectPPt(otherSoundPaths.size()-1);
						}else{
							currentSlide.setTransitionSoundEffectPPt(otherSoundPaths.indexOf(str));
						}
					}
				}
				// Click advance on and automatic advance off are the defaults, which flag can
				// change.
				currentSlide.setTransitionClick(true);
				currentSlide.setTransitionAuto(false);
				str = elm.attributeValue("flag", true);
				
				if (HtmlUtils.isNotEmpty(str)) {
					// Bits of flag: 0 click advance, 2 hidden slide, 6 looping sound, 8 sound
					// effect 1, 10 automatic advance. Flag 5 sets click advance and hides the
					// slide, and turns looping and automatic advance off.
					int flag = NumberUtil2.parseInt(str, 0);
					if (BitFlags.isBitSet(flag, 0)) {
						currentSlide.setTransitionClick(true);
					}else{
						currentSlide.setTransitionClick(false);
					}
					
					if (BitFlags.isBitSet(flag, 2)) {
						currentSlide.setHide(true);
					}
					if (BitFlags.isBitSet(flag, 6)) {
						currentSlide.setTransitionSoundLoop(true);
					}else{
						currentSlide.setTransitionSoundLoop(false);
					}
					if (BitFlags.isBitSet(flag, 8)) {
						currentSlide.setTransitionSoundEffect(1);
					}
					if (BitFlags.isBitSet(flag, 10)) {
						currentSlide.setTransitionAuto(true);
					}else{
						currentSlide.setTransitionAuto(false);
					}
				}
			}
		} catch (Exception e) {
			FcShapeLayout.logException(e);
		}
	}

	
	/**
	 * Maps an effect name and direction to a transition type through the SlideConstants tables; an
	 * unmatched pair gives 0, and a missing direction is compared as empty.
	 */
	private void applyTransitionType(String effect, String direction) {
		int effectType = 0;

		if (!HtmlUtils.isNotEmpty(direction)) {
			direction = "";
		}
		if (SlideConstants.transitionNames[0].equals(effect)) {
			String[] dirs = SlideConstants.transitionDirections;
			if (dirs[8].equals(direction)) {
				effectType = 1;
			} else if (dirs[9].equals(direction)) {
				effectType = 2;
			}
		} else if (SlideConstants.transitionNames[1].equals(effect)) {
			String[] dirs = SlideConstants.transitionDirections;
			if (dirs[10].equals(direction)) {
				effectType = 3;
			} else if (dirs[11].equals(direction)) {
				effectType = 4;
			}
		} else if (SlideConstants.transitionNames[2].equals(effect)) {
			String[] dirs = SlideConstants.transitionDirections;
			if (dirs[8].equals(direction)) {
				effectType = 5;
			} else if (dirs[9].equals(direction)) {
				effectType = 6;
			}
		} else if (SlideConstants.transitionNames[3].equals(effect)) {
			String[] dirs = SlideConstants.transitionDirections;
			if (dirs[8].equals(direction)) {
				effectType = 7;
			} else if (dirs[9].equals(direction)) {
				effectType = 8;
			}
		} else if (SlideConstants.transitionNames[4].equals(effect)) {
			String[] dirs = SlideConstants.transitionDirections;
			if (dirs[3].equals(direction)) {
				effectType = 9;
			} else if (dirs[0].equals(direction)) {
				effectType = 10;
			} else if (dirs[2].equals(direction)) {
				effectType = 11;
			} else if (dirs[1].equals(direction)) {
				effectType = 12;
			} else if (dirs[6].equals(direction)) {
				effectType = 13;
			} else if (dirs[4].equals(direction)) {
				effectType = 14;
			} else if (dirs[7].equals(direction)) {
				effectType = 15;
			} else if (dirs[5].equals(direction)) {
				effectType = 16;
			}
		} else if (SlideConstants.transitionNames[5].equals(effect)) {
			String[] dirs = SlideConstants.transitionDirections;
			if (dirs[12].equals(direction)) {
				effectType = 18;
			} else {
				effectType = 17;
			}
		} else if (SlideConstants.transitionNames[6].equals(effect)) {
			effectType = 19;
		} else if (SlideConstants.transitionNames[7].equals(effect)) {
			effectType = 20;
		} else if (SlideConstants.transitionNames[8].equals(effect)) {
			effectType = 21;
		} else if (SlideConstants.transitionNames[9].equals(effect)) {
			effectType = 22;
		} else if (SlideConstants.transitionNames[10].equals(effect)) {
			String[] dirs = SlideConstants.transitionDirections;
			if (dirs[3].equals(direction)) {
				effectType = 23;
			} else if (dirs[0].equals(direction)) {
				effectType = 24;
			} else if (dirs[1].equals(direction)) {
				effectType = 25;
			} else if (dirs[2].equals(direction)) {
				effectType = 26;
			}
		} else if (SlideConstants.transitionNames[11].equals(effect)) {
			String[] dirs = SlideConstants.transitionDirections;
			if (dirs[8].equals(direction)) {
				effectType = 27;
			} else if (dirs[9].equals(direction)) {
				effectType = 28;
			}
		} else if (SlideConstants.transitionNames[12].equals(effect)) {
			effectType = 29;
		} else if (SlideConstants.transitionNames[13].equals(effect)) {
			effectType = 30;
		} else if (SlideConstants.transitionNames[14].equals(effect)) {
			effectType = 31;
		} else if (SlideConstants.transitionNames[15].equals(effect)) {
			String[] dirs = SlideConstants.transitionDirections;
			if (dirs[8].equals(direction)) {
				effectType = 32;
			} else if (dirs[9].equals(direction)) {
				effectType = 34;
			}
		} else if (SlideConstants.transitionNames[16].equals(effect)) {
			String[] dirs = SlideConstants.transitionDirections;
			if (dirs[8].equals(direction)) {
				effectType = 33;
			} else if (dirs[9].equals(direction)) {
				effectType = 35;
			}
		} else if (SlideConstants.transitionNames[17].equals(effect)) {
			String[] dirs = SlideConstants.transitionDirections;
			if (dirs[6].equals(direction)) {
				effectType = 36;
			} else if (dirs[4].equals(direction)) {
				effectType = 37;
			}
			if (dirs[7].equals(direction)) {
				effectType = 38;
			} else if (dirs[5].equals(direction)) {
				effectType = 39;
			}
		} else if (SlideConstants.transitionNames[18].equals(effect)) {
			String[] dirs = SlideConstants.transitionDirections;
			if (dirs[3].equals(direction)) {
				effectType = 40;
			} else if (dirs[0].equals(direction)) {
				effectType = 41;
			}
			if (dirs[2].equals(direction)) {
				effectType = 42;
			} else if (dirs[1].equals(direction)) {
				effectType = 43;
			}
			if (dirs[6].equals(direction)) {
				effectType = 44;
			} else if (dirs[4].equals(direction)) {
				effectType = 45;
			}
			if (dirs[7].equals(direction)) {
				effectType = 46;
			} else if (dirs[5].equals(direction)) {
				effectType = 47;
			}
		} else if (SlideConstants.transitionNames[19].equals(effect)) {
			effectType = 48;
		} else if (SlideConstants.transitionNames[20].equals(effect)) {
			// For this effect the direction is a number: 1 to 4 and 8 give types 49 to 53.
			int num = NumberUtil2.parseInt(direction, 1);
			if (num == 1) {
				effectType = 49;
			} else if (num == 2) {
				effectType = 50;
			} else if (num == 3) {
				effectType = 51;
			} else if (num == 4) {
				effectType = 52;
			} else if (num == 8) {
				effectType = 53;
			}
		} else if (SlideConstants.transitionNames[21].equals(effect)) {
			String[] dirs = SlideConstants.transitionDirections;
			if (dirs[3].equals(direction)) {
				effectType = 54;
			} else if (dirs[0].equals(direction)) {
				effectType = 55;
			}
			if (dirs[2].equals(direction)) {
				effectType = 56;
			} else if (dirs[1].equals(direction)) {
				effectType = 57;
			}
		} else if (SlideConstants.transitionNames[22].equals(effect)) {
			effectType = 58;
		}
		
		currentSlide.setTransitionType(effectType);
	}

	
	// 在子元素中查找 shape 属性以该编号结尾的 DIV（或其首个子元素带 shape 属性的 DIV）
	private Element findShapeElement(Integer type, Element node){
		if(type == null){
			return null;
		}
		List elms = node.content();
		if(HtmlUtils.hasItems(elms)){
			String typeStr = String.valueOf(type);
			int count = elms.size();
			for(int i=0; i<count; i++){
				Object t = elms.get(i);
				if(((orge.dom4j.Node) t).getNodeType()==1){
					Element elm = (Element)t;
					if("DIV".equals(elm.getName())){
						String str = elm.attributeValue("shape", true);
						if(HtmlUtils.isNotEmpty(str)){
							if(str.endsWith(typeStr)){
								return elm;
							}else{
								// Otherwise the shape attribute may name a group: the key stored
								// with the matching group id must end with the id, and the pair is
								// removed so it can match only once.
								Vector<String> src = loader.getKeys();
								if(src!=null && src.size()>0){
									Vector<String> alt = loader.getGroupIds();
									int nc = src.size();
									for(int j=0; j<nc; j++){
										if(str.equals(alt.get(j))){
											if(src.get(j).endsWith(typeStr)){
												src.remove(j);
												alt.remove(j);
												return elm;
											}
										}
									}
								}
							}
						}else{
							Node tmpNode = ((Element)t).node(0);
							System.out.println(tmpNode);
							if(tmpNode.getNodeType() == 1){
								elm = (Element) tmpNode;
							}else{
								elm = null;
							}
							if(elm!=null){
								str = elm.attributeValue("shape", true);
								if(HtmlUtils.isNotEmpty(str)){
									if(str.endsWith(typeStr)){
										return (Element) t;
									}else{
										Vector<String> src = loader.getKeys();
										if(src!=null && src.size()>0){
											Vector<String> alt = loader.getGroupIds();
											int nc = src.size();
											for(int j=0; j<nc; j++){
												if(str.equals(alt.get(j))){
													if(src.get(j).endsWith(typeStr)){
														src.remove(j);
														alt.remove(j);
														return (Element) t;
													}
												}
											}
										}
									}
								}
							}
						}
					}
				}
			}
		}
		return null;
	}

	
	/**
	 * Binds text to each shape of slide from the DIVs of parent: a slide's title first, then every
	 * object, composite objects child by child. A matched DIV is read by readShape and removed
	 * from parent, so no later shape can match it; shapes without a DIV go to applyPlaceholder.
	 * depth is the kind applyPlaceholder expects.
	 */
	private void bindSlideShapes(BasicSlide slide, int depth, Element parent) {
		if(hasFieldFlag){
			hasFieldFlag = false;
		}
		HashMap<Integer, Integer> columns = loader.getIndexMap(); 
		
		// 应用可能的标题占位样式
		ShapeFactory factory = context.getShapeFactory();
		if (depth == 0) {
			Element elm;
			ShapeObject obj = ((Slide) slide).getTitle();
			if (obj != null) {
				elm = findShapeElement(factory.getShapeId(obj.getColumnNumber()),parent);
				if(elm != null){
					readShape(elm, obj);
					parent.remove(elm);
				} else {
					applyPlaceholder(depth, obj, columns);
				}
			}
		}
		
		for(int i=0; i<slide.getObjectCount(); i++){
			ShapeObject so = slide.getObject(i);
			if(so.isComposite()){
				ShapeObject[] shapes = ((CompositeObject) so).getObjects();
				for(int j=0; j<shapes.length; j++){
					Element elm = findShapeElement(factory.getShapeId(shapes[j].getColumnNumber()),parent);
					if(elm != null){
						readShape(elm, shapes[j]);
						parent.remove(elm);
					} else {
						applyPlaceholder(depth, shapes[j], columns);
					}
				}
			} else {
				Element elm = findShapeElement(factory.getShapeId(so.getColumnNumber()),parent);
				if(elm != null){
					readShape(elm, so);
					parent.remove(elm);
				} else {
					applyPlaceholder(depth, so, columns);
				}
			}
		}
	}

	
	/**
	 * Builds the templates loadStyleSheet clones: an empty list level, the 18 point shape
	 * template, the 44 point centred title template, the 32 point bulleted body template, the 12
	 * point notes template and the indent pairs of five levels. The pairs are (0, 27), (36, 58),
	 * (72, 90), (108, 126) and (144, 162), so body level 2 gets a 36 point left indent and a 22
	 * point hanging indent.
	 */
	private void initStyles() {
		attrSource = new ListLevel();
		attrSource.setNumberText(new char[]{});
		paraAttrs2 = new ESimpleAttributeSet();
		attrSource.setAttributes(paraAttrs2.getAttributes(null));
		
		defaultParaStyle = new ESimpleAttributeSet();
		styleManager.setText_22font_flag(defaultParaStyle, 2);
		styleManager.setHideBulletNumber(defaultParaStyle,true);
		styleManager.setParaAlignType(defaultParaStyle, 0);
		styleManager.setParaLineSpaceType(defaultParaStyle, 0);
		styleManager.setParaBeforeSpaceByChar(defaultParaStyle, 0.0F);
		styleManager.setParaAfterSpaceByChar(defaultParaStyle, 0.0F);
		styleManager.setParaLeftIndent(defaultParaStyle, 0.0F);
		styleManager.setParaSpecialIndentType(defaultParaStyle, 2);
		styleManager.setParaSpecialIndentValue(defaultParaStyle, 27.0F);
		styleManager.setLatinName(defaultParaStyle, styleManager.getLatinName(baseAttrs));
		styleManager.setAsiaName(defaultParaStyle, styleManager.getAsiaName(baseAttrs));
		styleManager.setFontSize(defaultParaStyle, 18.0F);
		styleManager.setFontColorScheme(defaultParaStyle, 3);
		styleManager.setScriptType(defaultParaStyle, 0);
		styleManager.setControlStartEndChar(defaultParaStyle, false);
		styleManager.setAllowEnglishNewLineInWord(defaultParaStyle, false);
		styleManager.setAllowPunctuationOverflow(defaultParaStyle, false);
		
		styleManager.setHyperlinkFontColorScheme(defaultParaStyle, 6);
		styleManager.setTouchedHyperlinkFontColorScheme(defaultParaStyle, 7);

		baseAttrs2= (ESimpleAttributeSet) defaultParaStyle.clone();
		styleManager.setHideBulletNumber(baseAttrs2,true);
		styleManager.setParaAlignType(baseAttrs2, 1);
		styleManager.setParaLineSpaceType(baseAttrs2, 0);
		styleManager.setParaBeforeSpaceByChar(baseAttrs2, 0.0F);
		styleManager.setParaAfterSpaceByChar(baseAttrs2, 0.0F);
		styleManager.setParaLeftIndent(baseAttrs2, 0.0F);
		styleManager.setParaSpecialIndentType(baseAttrs2, 0);
		styleManager.setFontSize(baseAttrs2, 44.0F);
		styleManager.setFontColorScheme(baseAttrs2, 3);
		
		bulletAttrs= (ESimpleAttributeSet) defaultParaStyle.clone();
		styleManager.setParaAlignType(bulletAttrs, 0);
		styleManager.setParaLineSpaceType(bulletAttrs, 0);
		styleManager.setParaBeforeSpaceByChar(bulletAttrs, 0.2F);
		styleManager.setParaAfterSpaceByChar(bulletAttrs, 0.0F);
		styleManager.setParaLeftIndent(bulletAttrs, 0.0F);
		styleManager.setParaSpecialIndentType(bulletAttrs, 2);
		styleManager.setParaSpecialIndentValue(bulletAttrs, 27.0F);
		styleManager.setFontSize(bulletAttrs, 32.0F);
		styleManager.setFontColorScheme(bulletAttrs, 1);
		
		slideAttrs= (ESimpleAttributeSet) defaultParaStyle.clone();
		styleManager.setParaAlignType(slideAttrs, 0);
		styleManager.setParaLineSpaceType(slideAttrs, 0);
		styleManager.setParaBeforeSpaceByChar(slideAttrs, 0.3F);
		styleManager.setParaAfterSpaceByChar(slideAttrs, 0.0F);
		styleManager.setParaLeftIndent(slideAttrs, 0.0F);
		styleManager.setParaSpecialIndentType(slideAttrs, 0);
		styleManager.setFontSize(slideAttrs, 12.0F);
		styleManager.setFontColorScheme(slideAttrs, 1);
		
		imageStore=new IntList(10);
		imageStore.add(0);
		imageStore.add(27);
		imageStore.add(36);
		imageStore.add(58);
		imageStore.add(72);
		imageStore.add(90);
		imageStore.add(108);
		imageStore.add(126);
		imageStore.add(144);
		imageStore.add(162); 
	}

	
	/**
	 * Maps text-align to an align type; unknown values give left, 0.
	 */
	private int parseAlign(String align) {
		if ("left".equals(align)) {
			return 0;
		} else if ("right".equals(align)) {
			return 2;
		} else if ("center".equals(align)) {
			return 1;
		} else if ("justify".equals(align)) {
			return 3;
		} else if ("distributed".equals(align)) {
			return 0x04;
		}
		return 0;
	}

	
	/**
	 * Looks up a class rule by name and applies its paragraph and character properties to
	 * paraAttrs; attributeSet keeps the rule, or null, for the caller's next step.
	 */
	private void applyNamedStyle(String className) {
		attributeSet = styleSheet.getStyle(className);
		if (attributeSet != null) {
			applyParagraphStyle(paraAttrs, true);
			applyRunStyle(paraAttrs, true);
		}
	}

	
	/**
	 * Handles one SPAN of a paragraph. A bare list class only clears the run attributes and sets
	 * flagged when its style has a real list level. A special format other than lastCR is a bullet
	 * span whose text becomes the paragraph's list level. Other spans are runs: a tab count gives
	 * tabs, otherwise the inline style builds runAttrs and the children are converted.
	 */
	private void parseParagraph(Element elm, boolean isList) {
		try {
			if(baseAttrs==null){
				baseAttrs = new ESimpleAttributeSet();
				styleManager.setBasedStyle(baseAttrs, baseLevel); 
			}
			if (paraAttrs == null) {
				paraAttrs = (ESimpleAttributeSet) baseAttrs.clone();
			}
			documentLanguage = elm.attributeValue("lang", true);
			String style = elm.attributeValue("STYLE", true);
			if(!HtmlUtils.isNotEmpty(style)){
				style = "";
			}
			attributeSet = styleSheet2.getDeclaration(style);
			String className = elm.attributeValue("class", true);
			if (HtmlUtils.isNotEmpty(className) && !isNonBodyCode(className)) {
				runAttrs = null;
				ListLevel level = getListLevel(styleManager.getBasedStyle(paraAttrs));
				if (level != null &&  level.getType()!=23 && level.getType()!=-1) {
					flagged = true;
				}
				return;
			}
			String specialFormat = (String) attributeSet.getAttribute("mso-special-format");
			String tabCount = (String) attributeSet.getAttribute("mso-tab-count");
			String display = (String) attributeSet.getAttribute("display");
			// lastCR marks the span after which appendChars may move text to altDoc.
			hasSlideNumber = "lastCR".equals(specialFormat);
			boolean isRun = !HtmlUtils.isNotEmpty(specialFormat) || "lastCR".equals(specialFormat);
			if(!isRun){
				// A hidden bullet span is skipped unless its format is a nobullet one.
				if ("none".equals(display) && !specialFormat.startsWith("nobullet")) {
					return;
				}
				attributeSet = styleSheet2.getDeclaration(elm.attributeValue("STYLE", true));
				ListLevel level = getListLevel(styleManager.getBasedStyle(paraAttrs));
				ListLevel clonedLevel;
				if (level != null) {
					clonedLevel = (ListLevel) level.clone();
				} else {
					clonedLevel = new ListLevel();
					clonedLevel.setAttributes(new short[] {});
				}
				// The level's run attributes start from the level itself or, inside a styled run,
				// from the run's attributes, and attribute -304 is dropped.
				if(runAttrs == null){
					paraAttrs2 = new ESimpleAttributeSet(clonedLevel.getAttributes());
				} else {
					paraAttrs2 = (ESimpleAttributeSet) runAttrs.clone();
				}
				if(AttributeUtil.hasAttribute(paraAttrs2, -304)){
					paraAttrs2.removeAttribute(-304);
				}
				applyParagraphStyle(null, paraAttrs, clonedLevel, elm.getText(), false);
				createListObject(paraAttrs, clonedLevel);
			}else{
				// A tab-count span without other format becomes that many tabs; a count that does
				// not parse gives none.
				if(HtmlUtils.isNotEmpty(tabCount)){
					int count = NumberUtil2.parseInt(tabCount, 0);
					char[] chars = new char[count];
					for(int i=0; i<count; i++){
						chars[i] = '\t';
					}
					appendChars(chars);
				}else{
					isRun = isList;
					if(HtmlUtils.isNotEmpty(style)){
						// 创建字符属性
						runAttrs = new ESimpleAttributeSet();
						// A field code in the inline style, or the caller's pending record flag,
						// makes convertNodes record a field record before the text.
						isRun = applyRunStyle(runAttrs, false) | isList;
					}
					convertNodes(elm, false, false, false, true, isRun, null);
					runAttrs=null;
				}
			}
		} catch (Exception e) {
			FcShapeLayout.logException(e);
		}
	}

	/**
	 * Maps the special vertical alignment; unknown values give 2.
	 */
	private int parseVerticalAlign(String vAlign) {
		if ("middle".equals(vAlign)) {
			return 1;
		} else if ("top".equals(vAlign)) {
			return 0;
		} else if ("bottom".equals(vAlign)) {
			return 3;
		}
		return 2;
	}

	/**
	 * Builds tab stops from a space-separated tab-stops value with WPAttributeUtil.addTab,
	 * skipping lengths that parse to -1; returns null when no stop was added.
	 */
	private short[] parseTabStops(String styleText) {
		short[] tabStops = null;
		int align = 0;
		tokenizer = new StringTokenizer(styleText, " ");
		int count = tokenizer.countTokens();
		float offset = -1;
		for (int i = 0; i < count; i++) {
			styleText = tokenizer.nextToken();
			if (HtmlUtils.isNotEmpty(styleText)) {
				if (styleText.endsWith("") || styleText.endsWith("")) {
					offset = HtmlUtils.parseCssLength(styleText);
					if (offset == -1) {
						continue;
					}
					tabStops = WPAttributeUtil.addTab(tabStops,offset, align, -1);
				} else {
					if ("left".equalsIgnoreCase(styleText)) {
						align = 0;
					} else if ("center".equalsIgnoreCase(styleText)) {
						align = 1;
					} else if ("right".equalsIgnoreCase(styleText)) {
						align = 0x02;
					} else if ("Decimal".equalsIgnoreCase(styleText)) {
						align = 0x03;
					}
				}
			}
		}
		return tabStops;
	}

	
	/**
	 * Sets baseFontSize from the cached sizes of the slide's master: index currentLevel2 - 1 for
	 * inc false, currentLevel2 + 4 for inc true. With the default sizes and level 2 that is 24 or
	 * 20. A master without cached sizes leaves baseFontSize as it is.
	 */
	private void updateLevel(boolean inc){
		if(cacheMap!=null){
			currentLevel = cacheMap.get(lastFontName);
			if(currentLevel!=null){
				baseFontSize = currentLevel.get(currentLevel2 + (inc?4:-1));
			}
		}
	}

    private DoorsStore doorsStore;

    protected short lastShortC;

    private long loadStamp;

    private int hyperlinkCount;

    private boolean flagB0;

    private boolean flagC0;

    private int baseLevel2;

    private ESimpleAttributeSet chars2;

    private boolean flagO0;

    public boolean charFlag;

    /**
     * Presentation file path from the constructor. readPresentation needs it to exist unless
     * reading from memory, and resetState creates the sheets for it when no target path is used.
     */
    private String defaultPath;

    /**
     * Reads the VIEWSTATE element: the view type sets the view index and whether scale is the
     * handout zoom, then the zooms and split positions follow. Zooms are clamped: slide and
     * handout 10 to 200, outline 20 to 100, sorter 30 to 100, notes 20 to 200 and 100 when absent.
     * A non-numeric scale throws, and the catch logs it and skips the remaining settings.
     */
    private void readViewSettings(Node node) {
        try {
            if (isElementNode(node)) {
                Element element = (Element) node;
                int count = element.attributeCount();
                if (count > 0) {
                    String type = element.attributeValue("type", true);//页面类型
                    boolean handout = false;
                    if (HtmlUtils.isNotEmpty(type)) {
                        presentation.setViewIndex(0);
                        presentation.setOutlineTabIndex(1);
                        String[] viewNames = SlideConstants.viewNames;
                        if (viewNames[0].equals(type)) {
                            presentation.setViewIndex(0);
                        } else if (viewNames[2].equals(type)) {
                            presentation.setViewIndex(9);
                            handout = true;
                        } else if (viewNames[3].equals(type)) {
                            presentation.setViewIndex(3);
                        } else if (viewNames[4].equals(type) || viewNames[5].equals(type)) {
                            presentation.setViewIndex(5);
                            // Master views select the main master registered under slidehref.
                            String slidehref = element.attributeValue("slidehref", true);//幻灯片Href
                            if (HtmlUtils.isNotEmpty(slidehref)) {
                                Object master_index = this.masterIndexByHref.get(slidehref);
                                if (master_index != null) {
                                    presentation.setCurMainMasterIndex((Integer) master_index);
                                }
                            }
                        } else if (viewNames[6].equals(type)) {
                            presentation.setViewIndex(8);
                            handout = true;
                        } else if (viewNames[7].equals(type)) {
                            presentation.setViewIndex(7);
                            handout = true;
                        }
                    }
                    String scale = element.attributeValue("scale", true);
                    if (HtmlUtils.isNotEmpty(scale)) {
                        int int_scale = Integer.valueOf(scale);
                        if (int_scale < 10) {
                            int_scale = 10;
                        } else if (int_scale > 200) {
                            int_scale = 200;
                        }
                        if (handout) {
                            presentation.setHandoutZoom(int_scale);
                            presentation.setHandoutFit(false);
                        } else {
                            presentation.setSlideZoom(int_scale);
                            presentation.setSlideFit(false);
                        }
                    } else {
                        if (handout) {
                            presentation.setHandoutFit(true);
                        } else {
                            presentation.setSlideFit(true);
                        }
                    }
                    String outlinescale = element.attributeValue("outlinescale", true);
                    if (HtmlUtils.isNotEmpty(outlinescale)) {
                        int int_scale = Integer.valueOf(outlinescale);
                        if (int_scale < 20) {
                            int_scale = 20;
                        } else if (int_scale > 100) {
                            int_scale = 100;
                        }
                        this.presentation.setOutlineZoom(int_scale);
                    }
                    String sorterscale = element.attributeValue("sorterscale", true);
                    if (HtmlUtils.isNotEmpty(sorterscale)) {
                        int int_scale = Integer.valueOf(sorterscale);
                        if (int_scale < 30) {
                            int_scale = 30;
                        } else if (int_scale > 100) {
                            int_scale = 100;
                        }
                        this.presentation.setSlideSortZoom(int_scale);
                    }
                    String notestextscale = element.attributeValue("notestextscale", true);
                    if (HtmlUtils.isNotEmpty(notestextscale)) {
                        int int_scale = Integer.valueOf(notestextscale);
                        if (int_scale < 20) {
                            int_scale = 20;
                        } else if (int_scale > 200) {
                            int_scale = 200;
                        }
                        this.presentation.setNoteZoom(int_scale);
                    } else {
                        presentation.setNoteZoom(100);
                    }
                    String leftAdjust = element.attributeValue("manualadjustleft", true);
                    // Restored split scales are in thousandths: 250 gives 0.25.
                    if (HtmlUtils.isNotEmpty(leftAdjust) && "t".equals(leftAdjust)) {
                        String restoredleft = element.attributeValue("restoredleft", true);
                        if (HtmlUtils.isNotEmpty(restoredleft)) {
                            int int_leftAdjusts = NumberUtil2.parseInt(restoredleft, 0);
                            this.presentation.setSortVSplitScale(((float) int_leftAdjusts) / 1000.0f);
                        }
                    }
                    String topAdjust = element.attributeValue("manualadjusttop", true);
                    if (HtmlUtils.isNotEmpty(topAdjust) && "t".equals(topAdjust)) {
                        String restoredtop = element.attributeValue("restoredtop", true);
                        if (HtmlUtils.isNotEmpty(restoredtop)) {
                            int int_leftAdjusts = NumberUtil2.parseInt(restoredtop, 0);
                            this.presentation.setSortHSplitScale(((float) int_leftAdjusts) / 1000.0f);
                        }
                    }
                    String vertBarState = element.attributeValue("vertbarstate", true);
                    if (HtmlUtils.isNotEmpty(vertBarState)) {
                        int int_vertbarstate = Integer.valueOf(vertBarState);
                        if (int_vertbarstate == 0) {
                            this.presentation.setVSplitPositionForBrowse(2);
                        } else if (int_vertbarstate == 2) {
                            this.presentation.setVSplitPositionForBrowse(0);
                            this.presentation.setSortVSplitScale(0.267f);
                        }
                    }
                    String horizbarstate = element.attributeValue("horizbarstate", true);
                    if (HtmlUtils.isNotEmpty(horizbarstate)) {
                        int int_horizbarstate = Integer.valueOf(horizbarstate);
                        if (int_horizbarstate == 0) {
                            this.presentation.setSortHSplitScale(0.335f);
                        } else if (int_horizbarstate == 2) {
                            this.presentation.setSortHSplitScale(0.995f);
                        }
                    }
                    String preferviewset = element.attributeValue("preferviewset", true);
                    if (HtmlUtils.isNotEmpty(preferviewset) && "t".equals(preferviewset)) {
                        if (this.presentation.getOutlineTabIndex() == 0) {
                            this.presentation.setVSplitPositionForOutline(1);
                            this.presentation.setHSplitScale(0.995f);
                        } else {
                            this.presentation.setVSplitPositionForBrowse(1);
                            this.presentation.setSortHSplitScale(0.995f);
                        }
                    }
                    String nosnaptogrid = element.attributeValue("nosnaptogrid", true);
                    if (HtmlUtils.isNotEmpty(nosnaptogrid) && "t".equals(nosnaptogrid)) {
                        this.presentation.setGridAlign(false);
                    } else {
                        this.presentation.setGridAlign(true);
                    }
                    String snaptoshape = element.attributeValue("snaptoshape", true);
                    if (HtmlUtils.isNotEmpty(snaptoshape) && "t".equals(snaptoshape)) {
                        this.presentation.setShapeAlign(true);
                    } else {
                        this.presentation.setShapeAlign(false);
                    }
                }
            }
        } catch (Exception ex) {
            FcShapeLayout.logException(ex);
        }
    }

    /**
     * Reads the linked xmlhref document of a slide or master: shapes inside SHAPERANGE elements
     * and the BACKGROUND, with flag 6 for a slide and 4 otherwise, plus COLORSCHEME and
     * SLIDETRANSITION elements.
     */
    private void applyDocumentContent(Document document, int type) throws Exception {
        Element elements = document.getRootElement();
        List header = elements.content();
        if (HtmlUtils.hasItems(header)) {
            loader.collectOleObjects(header);
            int shapeFlag;
            if (type == 0) {
                shapeFlag = 6;
            } else {
                shapeFlag = 4;
            }
            int size = header.size();
            String name;
            for (int i = 0; i < size; i++) {
                Node node = (Node) header.get(i);
                if (node.getNodeType() == 1) {
                    Element element = (Element) node;
                    name = element.getName();
                    if (HtmlUtils.isNotEmpty(name)) {
                        if ("SHAPERANGE".equals(name)) {
                            List shapeRanges = element.content();
                            if (HtmlUtils.hasItems(shapeRanges)) {
                                int shapeSize = shapeRanges.size();
                                for (int j = 0; j < shapeSize; j++) {
                                    Node shapeNode = (Node) shapeRanges.get(j);
                                    if (shapeNode.getNodeType() == 1) {
                                        Element shapeElement = (Element) shapeNode;
                                        String shapeName = shapeElement.getName();
                                        if (TagRegistry.isShapeTag(shapeName, false)) {
                                            loader.setSlide(currentSlide);
                                            loader.readShape(shapeElement, shapeFlag, false);
                                        }
                                    }
                                }
                            }
                        } else if ("COLORSCHEME".equals(name)) {
                            String colors = element.attributeValue("colors", true);
                            if (HtmlUtils.isNotEmpty(colors)) {
                                this.colorSchemeIndex = this.currentSlide.setColorScheme(parseColorScheme(colors));
                            }
                        } else if ("BACKGROUND".equals(name)) {
                            loader.setSlide(currentSlide);
                            loader.readShape(element, shapeFlag, false);
                        } else if ("SLIDETRANSITION".equals(name)) {
                            // A transition element in the linked document is handled by
                            // applyTransition, not parsed as a shape.
                            applyTransition(element);
                        }
                    }
                }
            }
        }
    }

    /**
     * 根据级别代码计算段落级别
     */
    private void parseLevelCode(String code) {
        int lvl;

        // Each code starts with bullets shown and no cached level size.
        if (hideBullets) {
            hideBullets = false;
        }

        if (baseFontSize != -1) {
            baseFontSize = -1;
        }

        // With baseIndex 18 and n the code's digits plus one: On gives row n (shape styles), Nn
        // row n + 9 (notes), CT row 18, CBn row 18 + n, T row 27, Bn row 27 + n, and HBn, QBn and
        // Tbln row 27 + n with the level size from updateLevel. B2 thus gives row 30, and unknown
        // codes change nothing.
        if (code.startsWith("O")) {
            currentLevel2 = lvl = parseCodeNumber(code.substring(1));
        } else if (code.startsWith("N")) {
            currentLevel2 = lvl = parseCodeNumber(code.substring(1));
            lvl += 9;
        } else if (code.equals("CT")) {
            lvl = 0;
            currentLevel2 = lvl;
            lvl = baseIndex;
        } else if (code.startsWith("CB")) {
            currentLevel2 = lvl = parseCodeNumber(code.substring(2));
            baseLevel2 = baseIndex + lvl;
            return;
        } else if (code.equals("T")) {
            lvl = 0;
            currentLevel2 = lvl;
            lvl = baseIndex;
            lvl += 9;
        } else if (code.startsWith("B")) {
            currentLevel2 = lvl = parseCodeNumber(code.substring(1));
            baseLevel2 = baseIndex + 9 + lvl;
            return;
        } else if (code.startsWith("HB")) {
            currentLevel2 = parseCodeNumber(code.substring(2));
            updateLevel(false);
            lvl = baseIndex + 9 + currentLevel2;
        } else if (code.startsWith("QB")) {
            currentLevel2 = parseCodeNumber(code.substring(2));
            updateLevel(true);
            lvl = baseIndex + 9 + currentLevel2;
        } else if (code.startsWith("Tbl")) {
            hideBullets = true;
            currentLevel2 = parseCodeNumber(code.substring(3));
            updateLevel(false);
            lvl = baseIndex + 9 + currentLevel2;
        } else {
            return;
        }
        baseLevel2 = lvl;
    }

    /**
     * Reads the BODY of a parsed page. For a slide, the SLIDE element in BODY's DIV first sets the
     * color scheme, master and style base, and its children are the shapes; for masters the shapes
     * are BODY's own children. The linked xmlhref document is read next, then the shapes with flag
     * 7 for the notes master, 5 for slides and 3 for other masters, then the text binding. A notes
     * master also reads its NOTES children as note pages.
     */
    private void loadSlideNode(Node slideNode, int type, String tagURL) throws Exception {
        currentElement2 = (Element) HtmlUtils.findChildNode(slideNode, "PAR");
        Node divNode;
        if (type == 0) {
            divNode = HtmlUtils.findChildNode(slideNode, "DIV");
            if (divNode == null) {
                return;
            }

            slideNode = HtmlUtils.findChildNode(divNode, "SLIDE");
            if (slideNode == null) {
                return;
            }

            Element slideElement = (Element) slideNode;
            String colors = slideElement.attributeValue("colors", true);
            if (HtmlUtils.isNotEmpty(colors))
                colorSchemeIndex = currentSlide.setColorScheme(parseColorScheme(colors));
            // masterhref is cut after the last backslash and looked up in counterMap; an unknown
            // or missing master falls back to column 0 of row 101, leaving baseIndex as it was.
            lastFontName = slideElement.attributeValue("masterhref", true);

            if (HtmlUtils.isNotEmpty(lastFontName)) {
                int index = lastFontName.lastIndexOf("\\");
                if (index != -1)
                    lastFontName = lastFontName.substring(index + 1);

                Integer integer = counterMap.get(lastFontName);
                if (integer != null) {
                    MainMaster mainMaster = (MainMaster) cellStore.getCellObjectForFC(101, integer);
                    ((Slide) currentSlide).setMaster(mainMaster);

                    if (colorSchemeIndex == -1)
                        colorSchemeIndex = mainMaster.getColorSchemeColumn();
                    // A master without a recorded base uses base 1.
                    if (columnMap != null && columnMap.get(integer) != null)
                        baseIndex = columnMap.get(integer);
                    else
                        baseIndex = 1;
                } else {
                    ((Slide) currentSlide).setMaster((MainMaster) cellStore.getCellObjectForFC(101, 0));
                }
            } else {
                ((Slide) currentSlide).setMaster((MainMaster) cellStore.getCellObjectForFC(101, 0));
            }
        }

        if (HtmlUtils.isNotEmpty(tagURL)) {
            Document document;
            if (context.skipFileCheck) {
                document = null;
                try {
                    document = new HTMLParser().parse(tagURL, 18);
                    applyDocumentContent(document, type);
                    document.dispose();
                } catch (Exception ex) {
                    FcShapeLayout.logException(ex);
                }
            } else {
                File file = new File(tagURL);
                if (file.exists()) {
                    document = new HTMLParser().parse(tagURL, 18);
                    applyDocumentContent(document, type);
                    document.dispose();
                }
            }
        }

        Element slideElement = (Element) slideNode;
        List slideChildren = slideElement.content();
        if (!HtmlUtils.hasItems(slideChildren)) {
            return;
        }
        loader.collectOleObjects(slideChildren);

        int textFlag;
        if (type == 3) {
            textFlag = 7;
        } else if (type == 0) {
            textFlag = 5;
        } else {
            textFlag = 3;
        }

        // Slides and title masters start animation numbering at 1.
        if (type == 0 || type == 2) {
            this.animationCount = 1;
        }

        int size = slideChildren.size();
        for (int i = 0; i < size; i++) {
            Node slideChild = (Node) slideChildren.get(i);
            if (slideChild.getNodeType() == 1) {
                Element child = (Element) slideChild;
                String tag_name = child.getName();
                if (HtmlUtils.isNotEmpty(tag_name)) {
                    if (TagRegistry.isShapeTag(tag_name, false)) {
                        loader.setSlide(currentSlide);
                        loader.readShape(child, textFlag, false);
                    } else if ("COLORSCHEME".equals(tag_name)) {
                        String colorScheme_tag_colors = child.attributeValue("colors", true);
                        if (HtmlUtils.isNotEmpty(colorScheme_tag_colors))
                            colorSchemeIndex = currentSlide.setColorScheme(parseColorScheme(colorScheme_tag_colors));
                    }
                }
            }
        }

        bindSlideShapes(currentSlide, type, slideElement);

        if (type == 3) {
            List slideList = slideElement.content();
            size = slideList.size();
            String tag_name;
            for (int i = 0; i < size; i++) {
                slideNode = (Node) slideList.get(i);
                if (slideNode.getNodeType() == 1) {
                    Element tag_element = (Element) slideNode;
                    tag_name = tag_element.getName();
                    if (HtmlUtils.isNotEmpty(tag_name) && "NOTES".equals(tag_name)) {
                        loadNote(tag_element);
                    }
                }
            }
        }
        this.loader.clearElementCache();
    }

    /**
     * Returns the digits plus one, or 1 when there are none: "0" gives 1 and "3" gives 4;
     * non-digits throw NumberFormatException.
     */
    private int parseCodeNumber(String code) {
        int level = 1;
        if (HtmlUtils.isNotEmpty(code)) {
            level = Integer.parseInt(code);
            level++;
        }
        return level;
    }

    /**
     * Stores the click and mouse-over action infos in row 29 of auxSheet and sets their columns on
     * the text from startOffset to endOffset. A missing action gets an empty ActionInfo of its
     * kind; a set flag lists the column in sharedIndices so remapSlideIds fixes its slide id
     * later. Offsets outside the body count from currentElement's start.
     */
    private void applyHyperlinkAttrs(long startOffset, long endOffset, ActionInfo actionInfo, ActionInfo action2_info, boolean setClickAction, boolean setMoveAction) {
        int index;
        ESimpleAttributeSet attrs = new ESimpleAttributeSet();
        if (actionInfo != null) {
            index = this.styleManager.setNoneSharedObject(this.auxSheet, 29, actionInfo);
            AttributeUtil.setAttr(attrs, 32727, index);
            int point = actionInfo.getHyperlinkCol();
            // The hyperlink column is stored only when it is set, not negative and not
            // Integer.MAX_VALUE.
            if (point >= 0 && point != Integer.MAX_VALUE) {
                AttributeUtil.setAttr(attrs, 32728, point);
            }

            if (setClickAction) {
                if (this.sharedIndices == null) {
                    this.sharedIndices = new IntList();
                }
                this.sharedIndices.add(index);
            }
        } else {
            this.styleManager.setClickActionInfo(attrs, new ActionInfo(this.inSlideBody ? this.cellStore : this.auxSheet, 0));
        }

        if (action2_info != null) {
            index = this.styleManager.setNoneSharedObject(this.auxSheet, 29, action2_info);
            AttributeUtil.setAttr(attrs, 32726, index);
            if (setMoveAction) {
                if (this.sharedIndices == null) {
                    this.sharedIndices = new IntList();
                }
                this.sharedIndices.add(index);
            }
        } else {
            this.styleManager.setMoveActionInfo(attrs, new ActionInfo(this.inSlideBody ? this.cellStore : this.auxSheet, 1));
        }

        WPDocument targetDoc = this.inSlideBody ? this.document : this.altDoc;
        targetDoc.setFlag(0, true);
        targetDoc.setLeafAttributes(this.inSlideBody ? startOffset : startOffset + this.currentElement.getStartOffset(targetDoc), endOffset - startOffset, attrs);
        targetDoc.setFlag(0, false);
    }

    /**
     * 添加字体样式
     */
    private void applyFontStyle(boolean bold, boolean italic, boolean underline) {
        if (this.runAttrs == null)
            this.runAttrs = new ESimpleAttributeSet();

        if (baseLevel2 > 0) {
        }

        if (bold) {//是否加粗？
            this.styleManager.setBold(this.runAttrs, true);
        }

        if (italic) {//是否斜体？
            this.styleManager.setItalic(this.runAttrs, true);
        }

        if (underline) {//是否下划线？
            this.styleManager.setUnderlineType(this.runAttrs, 2);
        }
    }

    /**
     * 拼接文本子节点
     */
    private String getElementText(Element element) {
        List content = element.content();
        if (!HtmlUtils.hasItems(content))
            return null;

        int size = content.size();
        String elementText = "";

        Node node;
        for (int i = 0; i < size; i++) {
            node = (Node) content.get(i);
            if (node.getNodeType() == 3) {
                String text = node.getText();
                if (text != null) {
                    elementText += text;
                }
            }
        }
        return elementText;
    }

    /**
     * 结合文本对象
     */
    private void bindTextObject(ShapeObject shape, int editorType) {
        Object dataObject = shape.getDataByPointer();
        if (dataObject != null) {
            TextObject textObject = (TextObject) dataObject;
            textObject.setEditorType(editorType);
            this.textObject = textObject;
        } else {
            TextObject textObject2 = new TextObject(this.auxSheet, editorType);
            shape.setDataByPointer(textObject2);
            this.textObject = textObject2;
        }
    }

    /**
     * 应用部分颜色
     */
    private void applySectionColor(ShapeObject shape) {
        int bodyIndex = shape.getBodyIndex();
        if (this.colorSchemeIndex != -1 || (bodyIndex == 1 || bodyIndex == 2)) {
            if (this.charStyle == null) {
                this.charStyle = new ESimpleAttributeSet();
            }

            if (bodyIndex == 1 || bodyIndex == 2) {
                this.styleManager.setParaBodyIndex(this.charStyle, bodyIndex);
            }

            this.styleManager.setFontColorScheme(this.charStyle, this.colorSchemeIndex);

            WPDocument targetDoc;
            if (this.inSlideBody) {
                targetDoc = this.document;
            } else {
                targetDoc = this.altDoc;
            }

            targetDoc.setFlag(0, true);
            long elementStartOffset = this.currentElement.getStartOffset(targetDoc);
            targetDoc.setSectionAttributes(elementStartOffset, this.currentElement.getEndOffset(targetDoc) - elementStartOffset, this.charStyle);
            targetDoc.setFlag(0, false);
        }
    }

    /**
     * 重置状态
     */
    private void resetState() {
        this.baseFontSize = -1;
        this.fontCharset = 0;
        this.lastShortC = 0;
        this.colorSchemeIndex = -1;
        this.charFlag = false;
        this.clickFlag = false;
        this.languageId = 0;
        this.charOffset = 0;
        this.baseStamp = this.lastStamp = 0;
        this.charBuffer = new char[]{'\n'};
        // -1 means no main master was read yet, so a title master read now ends its load.
        this.bulletLevel = -1;
        this.styleSheet2 = new WStyleSheet();
        this.lastPosition = -1;

        this.elapsedTime = -1;
        this.counterMap = new HashMap<String, Integer>();
        this.masterIndexByHref = new HashMap<String, Integer>();
        // Aux paragraph and animation rows start at 251, above the fixed aux rows this class uses
        // (29, 50, 52, 53 and 81).
        this.currentOffset = 251;
        this.animRow = 251;
        this.lastOffset = 0;

        this.inSlideBody = false;
        this.colSpan = 1;
        this.cellCol = 0;
        this.styleSheetCount = 0;

        // 18 is the base of the first stylesheet's centred and body styles.
        this.baseIndex = 18;
        this.imageCount = 0;

        this.flagB0 = false;
        this.flagC0 = false;
        this.flagO0 = false;

        this.currentLevel2 = 0;
        this.baseLevel2 = 0;

        // The sheets are created for the target path when the context asks for one, otherwise for
        // the presentation file.
        String dir = context.useTargetPath() && context.getTargetPath() != null ? context.getTargetPath() : this.defaultPath;
        this.cellStore = DoorsRegistry.createShowSheet(dir);
        this.auxSheet = cellStore.getAuxSheet();

        this.depth = 0;
        this.cursor = 0;
        this.loadStamp = 0;
        this.hyperlinkCount = 0;

        this.presentation = new Presentation(cellStore);

        this.presentation.setNoteZoom(100);
        this.presentation.setOutlineZoom(33);
        this.presentation.setSlideSortZoom(66);
        this.presentation.setSlideFit(true);
        this.presentation.setHandoutFit(true);

        // Body paragraphs start ten rows past the presentation's outline row.
        this.cellRow = this.presentation.getOutlineRow() + 10;
        this.presentation.setFromPpt();
        this.cellStore.setCellObjectForFC(100, 0, this.presentation);
        this.document = new WPDocument(this.cellStore, 8);
        this.presentation.setOutlineDoc(this.document);
        this.auxSheet = this.cellStore.getAuxSheet();
        TextControl textControl = TextControl.getInstance();
        // altDoc is the document of the aux sheet's type 14 text editor.
        this.altDoc = (WPDocument) textControl.getTextEditor(this.auxSheet, 14).getDocument();
        this.styleManager = (WPStyleManager) this.document.getAttributeStyleManager();
        ShapeKindCheck.setNoSpaceForShift(this.document, this.styleManager);
        // The shape reader gets baseDir with a trailing separator.
        this.loader = new TagRegistry(this.baseDir + File.separator, this);
        this.context.getShapeFactory().setSharedAttrLib(this.auxSheet.getParent().getSharedAttrLib());
    }

    private void updateProgress(int progress) {
        this.baseIndex2++;
        int ratio = this.baseIndex2 * 90 / progress;
    }

    private boolean isElementNode(Node node) {
        return node.getNodeType() == 1;
    }

    /**
     * False only for the bare codes that start with B, HB or QB and end with B: "B" and "HB" give
     * false, "B2" and "QB1" true.
     */
    private boolean isNonBodyCode(String code) {
        if (code.startsWith("B") || code.startsWith("HB") || code.startsWith("QB")) {
            if (code.endsWith("B"))
                return false;
        }
        return true;
    }

    /**
     * True when the pending and new click elements lead to the same target and so do the
     * mouse-over elements; a side where both are absent counts as matching.
     */
    private boolean checkNodesResolved() {
        boolean resolved = true;
        if (leftNode != null || this.clickNode != null) {
            resolved = hasSameLink(true);
        }
        boolean endResolved = true;
        if (this.endNode != null || this.endAltNode != null) {
            endResolved = hasSameLink(false);
        }
        return resolved && endResolved;
    }

    /** Never set; the slide id map the link readers use is dataSource, which readSlide fills. */
    private IntObjectMap slideIdMap;

    private long startTime;

    /**
     * Chooses cellStore instead of auxSheet as the sheet of new ActionInfo objects.
     */
    private boolean useSlideSheet;

    private boolean listStarted;

    private int levelCount;

    /**
     * When set, createElement marks new elements as master text.
     */
    private boolean masterMode;

    private int paraIndex;

    /**
     * Set by buildActionInfo when a slide-number link's target was not found in dataSource, or
     * dataSource was absent; onMouseOver is the same for the mouse-over action.
     */
    public boolean onClick;

    /** The shapes' auxiliary sheet (action infos row 29, styles row 50, lists 52/53, hyperlinks) is auxSheet, set in init; the readers use that. */
    protected DoorsSheet shapeSheet;

    public boolean onMouseOver;

    private BasicSlide slide;

    // parses action link information from an anchor element
    protected ActionInfo buildActionInfo(Element anchor, int actionIndex, String targetPath) {
        ActionInfo info = null;
        Element anchorEl = anchor;
        if (anchorEl == null) {
            return null;
        }
        else {
            // Each call starts with the unresolved flag of its kind cleared.
            info = new ActionInfo(useSlideSheet ? cellStore : auxSheet, actionIndex);
            if(actionIndex==0){
                onClick=false;
            }else{
                onMouseOver=false;
            }
            String jumpTarget = anchorEl.attributeValue( "jump",true);
            if (HtmlUtils.isNotEmpty(jumpTarget)) {
                int actionId = -1;
                info.setActionType(1);
                // jump targets map to action options: next 0, previous 1, first 2, last 3, endShow
                // 5 and lastSlideViewed 4; all but the last also get a named HyperLink.
                if (jumpTarget.equals("nextSlide")) {
                    actionId = 0;
                    info.setActionOption(0);
                } else if (jumpTarget.equals("previousSlide")) {
                    actionId = 1;
                    info.setActionOption(1);
                } else if (jumpTarget.equals("firstSlide")) {
                    actionId = 2;
                    info.setActionOption(2);
                } else if (jumpTarget.equals("lastSlide")) {
                    actionId = 3;
                    info.setActionOption(3);
                } else if (jumpTarget.equals("endShow")) {
                    actionId = 4;
                    info.setActionOption(5);
                } else if (jumpTarget.equals("lastSlideViewed")) {
                    info.setActionOption(4);

                }
                if (actionId <= 4 && actionId >= 0) {
                    HyperLink hl = new HyperLink();
                    hl.setShowText(ActionSlideConstanceObj.ACTIONSLIDE_NAMES[actionId]);
                    hl.setHyperlink(1, ActionSlideConstanceObj.ACTIONSLIDE_NAMES[actionId]);
                    hl.setHyperlinkType(2);
                    hl.setPGType(2);
                    hl.setActionIndex(info.getActionOption());
                    hl.setSlideSheetID(cellStore.getID());
                    hl.setSheet(auxSheet);
                    info.setHyperLink(hl);
                }

            }
            String hyperLinkT = anchorEl.attributeValue("hyperlinktype", true);
            if (HtmlUtils.isNotEmpty(hyperLinkT)) {
                info.setActionType(1);
                // A slide link's location needs at least three comma-separated parts: the slide
                // id, reduced by 255, and the link text as the third. Without dataSource the id is
                // reduced by one more and flagged as unresolved; with it, a known id becomes the
                // slide column and an unknown id is kept and flagged.
                if (hyperLinkT.equals("slideNumber")) {
                    info.setActionOption(7);
                    String link = anchorEl.attributeValue("location", true);
                    if (HtmlUtils.isNotEmpty(link)) {
                        StringTokenizer st = new StringTokenizer(link, ",");
                        if (st.countTokens() >= 3) {
                            String slideRef = st.nextToken();
                            st.nextToken();
                            String actionText = st.nextToken();
                            HyperLink hl = new HyperLink();
                            int slideID = emo.commonkit.ColorUtil.parseInteger(slideRef).intValue() - 255;
                            if (dataSource == null) {
                                if(actionIndex==0){
                                    onClick=true;
                                }else{
                                    onMouseOver=true;
                                }
                                slideID--;
                                info.setSlideID(slideID);
                                hl.setSlideID(slideID);
                            } else {
                                Object ss = dataSource.get(slideID);
                                if (ss != null) {
                                    slideID = ((Integer) ss).intValue();
                                    info.setSlideID(slideID);
                                    hl.setSlideID(slideID);
                                } else {
                                    if(actionIndex==0){
                                        onClick=true;
                                    }else{
                                        onMouseOver=true;
                                    }
                                    info.setSlideID(slideID);
                                    hl.setSlideID(slideID);
                                }
                            }
                            info.setActionString(actionText);
                            hl.setShowText(actionText);
                            hl.setHyperlink(1, actionText);
                            hl.setHyperlinkType(2);
                            hl.setPGType(0);
                            hl.setActionIndex(info.getActionOption());
                            hl.setSlideSheetID(cellStore.getID());
                            hl.setSheet(auxSheet);
                            info.setHyperLink(hl);
                        }
                    }
                } else if (hyperLinkT.equals("otherFile") || hyperLinkT.equals("otherPresentation")) {
                    info.setActionOption(9);
                    // For another presentation the part after .ppt# is cut off; then a single
                    // leading ../ is dropped and the path made absolute against the registry base
                    // path.
                    if (hyperLinkT.equals("otherPresentation")) {
                        if(targetPath.length() <= 0){
                            targetPath = anchorEl.attributeValue("href");
                        }
                        if (HtmlUtils.isNotEmpty(targetPath)) {
                            int p = targetPath.indexOf(".ppt#");
                            if (p != -1) {
                                targetPath = targetPath.substring(0, p + 4);
                                targetPath=LinkPathUtils.toAbsolutePath(targetPath,DoorsRegistry.getBasePath());
                            }
                        }

                    } else{
                        if(targetPath.length() <= 0){
                            targetPath = anchorEl.attributeValue("href");
                        }

                    }
                    if (HtmlUtils.isNotEmpty(targetPath)) {
                        if(targetPath.startsWith("../")){
                            targetPath=targetPath.substring(3);
                        }

                      targetPath=LinkPathUtils.toAbsolutePath(targetPath,DoorsRegistry.getBasePath());

                        HyperLink hl = new HyperLink();
                        hl.setShowText(targetPath);
                        hl.setHyperlink(0, targetPath);
                        hl.setSheet(auxSheet);

                        info.setActionString(targetPath);
                        info.setHyperLink(hl);
                    }
                } else if (hyperLinkT.equals("url")) {
                    if(targetPath.length() <= 0){
                        targetPath = anchorEl.attributeValue("href", true);
                    }
                    info.setActionOption(8);
                    if (HtmlUtils.isNotEmpty(targetPath)) {
                        boolean email_flag = false;
                        // A mailto: link is stored without the prefix and also as an e-mail
                        // hyperlink.
                        if (targetPath.startsWith("mailto:")) {
                            targetPath = targetPath.substring(7, targetPath.length());
                            email_flag = true;
                        }
                        HyperLink hl = new HyperLink();
                        hl.setShowText(targetPath);
                        hl.setHyperlink(0, targetPath);
                        hl.setSheet(auxSheet);
                        if (email_flag) {
                            hl.setHyperlink(3, targetPath);
                        }
                        info.setActionString(targetPath);
                        info.setHyperLink(hl);
                    }
                }
            } else {
                // Without hyperlinktype, a given targetPath becomes a URL link.
                if (HtmlUtils.isNotEmpty(targetPath)) {
                    info.setActionType(1);
                    info.setActionOption(8);
                    HyperLink hl = new HyperLink();
                    hl.setShowText(targetPath);
                    hl.setHyperlink(0, targetPath);
                    hl.setSheet(auxSheet);
                    info.setActionString(targetPath);
                    info.setHyperLink(hl);
                }
            }

            // action, oleverb and customshow may override the action type set above; customshow
            // sets option 6 and a HyperLink with action index 32.
            targetPath = anchorEl.attributeValue("action", true);
            if (HtmlUtils.isNotEmpty(targetPath)) {
                if ("playMedia".equals(targetPath)) {
                    info.setActionType(4);
                    info.setActionString(HyperlinkStrings.objectComboTitle);
                } else if ("runProgram".equals(targetPath)) {
                    targetPath = anchorEl.attributeValue("href", true);
                    if (HtmlUtils.isNotEmpty(targetPath)) {
                        targetPath=LinkPathUtils.toAbsolutePath(targetPath,"");
                        info.setActionType(2);
                        info.setActionString(targetPath);
                        HyperLink hl = new HyperLink();
                        hl.setHyperlinkType(2);
                        hl.setPGType(2);
                        hl.setSlideSheetID(cellStore.getID());
                        hl.setSheet(auxSheet);
                        hl.setHyperlink(0, targetPath);
                        hl.setShowText(targetPath);
                        info.setHyperLink(hl);
                    }
                }
            }


            if (HtmlUtils.isNotEmpty(anchorEl.attributeValue( "oleverb",true))) {
                info.setActionType(4);
            }
            targetPath = anchorEl.attributeValue( "customshow",true);
            if (HtmlUtils.isNotEmpty(targetPath)) {
                info.setActionType(1);
                info.setActionOption(6);
                info.setActionString(targetPath);
                HyperLink hl = new HyperLink();
                hl.setShowText(targetPath);
                hl.setHyperlink(1, targetPath);
                hl.setHyperlinkType(2);
                hl.setPGType(1);
                hl.setSlideSheetID(cellStore.getID());
                hl.setSheet(auxSheet);
                hl.setActionIndex(32);
                info.setHyperLink(hl);
            }

            // Bit 0 of flag highlights the link; bit 1 plays a sound with option 1.
            targetPath = anchorEl.attributeValue( "flag",true);
            if (HtmlUtils.isNotEmpty(targetPath)) {
                int flag = emo.commonkit.number.NumberUtil2.parseInt(
                        targetPath, 0);
                if (BitFlags.isBitSet(flag, 0)) info.setHighLight(true);
                if (BitFlags.isBitSet(flag, 1)) {
                    info.setPlaySound(true);
                    info.setSoundOption(1);
                }
            }

            // A SOUND first child sets sound option 21 and its path, resolved in the archive or
            // below the import directory when isWithinBaseDir accepts it.
            Element childEl = (Element) anchorEl.node(0);
            if ((childEl != null) && ("SOUND".equals(childEl.getName()))) {
                targetPath = childEl.attributeValue( "href",true);
                if (HtmlUtils.isNotEmpty(targetPath) && (context.isArchive() || isWithinBaseDir(targetPath))) {
                    info.setPlaySound(true);
                    info.setSoundOption(21);
                    info.setSoundPath(context.isArchive()?context.getResourceResolver().getFilePath(targetPath):context.directory+ File.separator+targetPath);

                }

            }
        }
        return info;
    }

    /**
     * Compares two link elements field by field, absent values reading as empty. An equal
     * non-empty jump matches; an equal non-empty hyperlinktype or action is decided by an equal
     * non-empty href alone; last, an equal non-empty customshow matches. Two url links with the
     * same href match, while with different hrefs they do not, even when their customshow values
     * are equal.
     */
    private boolean hasSameLink(boolean leftLink){
        String empty="";
        Element first=leftLink?(Element)leftNode:(Element)endNode;
        Element second=leftLink?(Element)clickNode:(Element)endAltNode;
        String firstValue=first==null?empty:first.attributeValue( "jump",true);
        if(HtmlUtils.isNotEmpty(firstValue)){

        }else{
            firstValue=empty;
        }

        String secondValue=second==null?empty:second.attributeValue( "jump",true);
        if(HtmlUtils.isNotEmpty(secondValue)){

        }else{
            secondValue=empty;
        }

        if(firstValue.equals(secondValue)&& firstValue.length()>0)return true;
        firstValue=first==null?empty:first.attributeValue("hyperlinktype",true);
        if(HtmlUtils.isNotEmpty(firstValue)){

        }else{
            firstValue=empty;
        }

        secondValue=second==null?empty:second.attributeValue("hyperlinktype",true);
        if(HtmlUtils.isNotEmpty(secondValue)){

        }else{
            secondValue=empty;
        }
        if(firstValue.equals(secondValue)&& firstValue.length()>0){
            firstValue=first==null?empty:first.attributeValue( "href",true);
            if(HtmlUtils.isNotEmpty(firstValue)){

            }else{
                firstValue=empty;
            }

            secondValue=second==null?empty:second.attributeValue( "href",true);
            if(HtmlUtils.isNotEmpty(secondValue)){

            }else{
                secondValue=empty;
            }
            return firstValue.equals(secondValue)&& firstValue.length()>0;

        }
        firstValue=first==null?empty:first.attributeValue("action",true);
        if(HtmlUtils.isNotEmpty(firstValue)){

        }else{
            firstValue=empty;
        }

        secondValue=second == null ? empty :second.attributeValue("action",true);
        if(HtmlUtils.isNotEmpty(secondValue)){

        }else{
            secondValue=empty;
        }
        if(firstValue.equals(secondValue) && firstValue.length()>0){
            firstValue=first==null?empty:first.attributeValue( "href",true);
            if(HtmlUtils.isNotEmpty(firstValue)){

            }else{
                firstValue=empty;
            }

            secondValue=second == null ? empty :second.attributeValue( "href",true);
            if(HtmlUtils.isNotEmpty(secondValue)){

            }else{
                secondValue=empty;
            }
            return firstValue.equals(secondValue)&& firstValue.length()>0;

        }

        firstValue=first==null?empty:first.attributeValue("customshow",true);
        if(HtmlUtils.isNotEmpty(firstValue)){

        }else{
            firstValue=empty;
        }
        secondValue=second == null ? empty : second.attributeValue( "customshow",true);
        if(HtmlUtils.isNotEmpty(secondValue)){

        }else{
            secondValue=empty;
        }
        if(firstValue.equals(secondValue)&& firstValue.length()>0){
            return true;
        }

        return false;


    }

    /**
     * Reads the whole presentation from a parsed document and returns the workbook holding the
     * sheets. It returns null when a file import's path does not exist or when reading throws. The
     * document's stylesheet becomes styleSheet, and reset runs in every case.
     */
    public DoorsWorkbook readPresentation(Document doc) {
        try{
        if(!context.fromMemory && (defaultPath==null ||!new File(defaultPath).exists())){
            return null;
        } 

        this.styleSheet = doc.getWStyleSheet();
        styleSheet.setIsMHTFile(context.isArchive());
        styleSheet.setMailParser(context.getResourceResolver());
        styleSheet.setEncode(context.encoding);

            resetState();

        loadPresentation(HtmlUtils.findChildNode(doc.node(0), "PRESENTATION"));
        if (otherSoundPaths != null) {
            String[] paths = new String[otherSoundPaths.size()];
            for (int i = 0; i < paths.length; i++) {
                paths[i] = otherSoundPaths.get(i);
            }
            presentation.setOtherSoundPath(paths);
        }
        return this.auxSheet.getParent();
        }catch(Exception e){
            FcShapeLayout.logException(e);
        }finally {
            reset();
        }
        return null;
    }

    /**
     * 从WPAttrsManager中取出属性组创建ComposeElement
     */
    public ComposeElement createElement(Document2 doc, DoorsSheet sheet, int startRow, int endRow){
        WPStyleManager mgr=(WPStyleManager) doc.getAttributeStyleManager();
        int attrsID = mgr.createElementAttrs(-1,
                268435468);
        ComposeElement ce=new ComposeElement(sheet, startRow, endRow,attrsID,(short)350);
        if(masterMode){
            STAttrStyleManager mgrST=(WPStyleManager) doc.getAttributeStyleManager();
            ESimpleAttributeSet attrs=new ESimpleAttributeSet();
            mgrST.setisMaster(attrs, true);
            attrsID=mgrST.addAttrToElement(ce, null, attrs);
            ce.setAttrsID(attrsID, doc);
            mgrST.resetAttrMemory();
        }
        ce.setDataByPointer(doc);
        return ce;
    }

    /**
     * Returns a cached marker template for a group of list types: two characters ending in '.',
     * two ending in ')', three with '(' first and ')' last, or one character, with unset slots
     * left 0. Every caller of a group gets the same array, and unknown types share the '.' array.
     */
    public char[] getBulletMarker(short listType){
        switch(listType){
            case 0:
            case 1:
            case 3:
            case 6:
            case 7:
            case 38:
                if(outputChars==null){
                    outputChars=new char[2];
                    outputChars[1]='.';
                }
                return outputChars;
            case 2:
            case 5:
            case 9:
                if(charsD==null){
                    charsD=new char[2];
                    charsD[1]=')';
                }
                return charsD;
            case 8:
            case 10:
            case 12:
                if(charsC==null){
                    charsC=new char[3];
                    charsC[0]='(';
                    charsC[2]=')';
                }
                return charsC;
            case 13:
            case 16:
            case 18:
            case 19:
            case 26:
                if(charsB==null){
                    charsB=new char[1];
                }
                return charsB;
            default:
                if(outputChars==null){
                    outputChars=new char[2];
                    outputChars[1]='.';
                }
                return outputChars;
        }
    }

    /**
     * dataSource (slide id attribute -> the slide's column, its ID) must be set whenever
     * sharedIndices is. Each ActionInfo in column 29 is mapped to its new slide id, and ids with no
     * mapping become 0.
     */
    protected void remapSlideIds(){
    	if(this.sharedIndices == null) return;
        for(int i=0;i<sharedIndices.size();i++){
            ActionInfo info=(ActionInfo) auxSheet.getCellObjectForFC(29, sharedIndices.get(i));
            if(info!=null){
                // The stored slide id was already reduced by 255 in buildActionInfo.
                Object ss=dataSource.get(info.getSlideID());
                HyperLink hl=info.getHyperLink();
                if(ss!=null){
                    info.setSlideID(((Integer)ss).intValue());
                    if(hl!=null)hl.setSlideID(((Integer)ss).intValue());
                }else{
                    info.setSlideID(0);
                    if(hl!=null)hl.setSlideID(0);
                }
            }
        }
    }

    // returns the list level referenced by the paragraph attributes at the given index, or null
    protected ListLevel getListLevel(int index){
        short[] attrs=(short[]) auxSheet.getCellObjectForFC(50, index);
        // Attribute -312 set to 1, or no attribute -10, means the style has no list level;
        // otherwise -10 is the level's column in row 53.
        if(styleManager.getAttribute(attrs, -312)==1){
            return null;
        }
        int levelIndex=styleManager.getAttribute((short[]) auxSheet.getCellObjectForFC(50, index), -10);
        if(levelIndex==Integer.MIN_VALUE){
            return null;
        }
        return (ListLevel) auxSheet.getCellObjectForFC(53, levelIndex);
    }

    /**
     * 创建列表样式，即BulletNumber，同时将该属性附于pstyle上
     */
    protected void createListObject(ESimpleAttributeSet pstyle,ListLevel listLevel){
        // A level without type flags gets nine zero bytes, and its run attributes come from
        // paraAttrs2.
        if (listLevel.getTypeFlags()==null){
            listLevel.setTypeFlags(new byte[9]);
        }
        listLevel.setAttributes(paraAttrs2.getAttributes(null));
        listLevel.setBulletType((byte)2);
        BulletCellObject obj2=new BulletCellObject();
        obj2.setActive(true);
        obj2.setLevelType((byte)4);
        // The bullet object and the level share the next column of rows 52 and 53, and pstyle
        // points at that column with list level 0.
        int index=this.auxSheet.getMaxColumn(52, 52);
        ListHandler.createListID(this.auxSheet, obj2);
        this.auxSheet.setCellObjectForFC(52, index, obj2);
        this.auxSheet.setCellObjectForFC(53, index, listLevel);
        this.styleManager.setBNLevel(pstyle, (byte)0);
        this.styleManager.setBNIndex(pstyle,index);
    }

    /**
     * Builds two nine-byte arrays on first use, first byte 1 for isA and 2 otherwise; every caller
     * of a kind gets the same array.
     */
    public byte[] getTypeBytes(boolean isA){
        byte[] typeBytes=null;
        if(isA){
            if(bytesA==null){
                bytesA = new byte[9];
                bytesA[0]=1;
            }
            typeBytes=bytesA;
        }else{
            if(bytesB==null){
                bytesB = new byte[9];
                bytesB[0]=2;
            }
            typeBytes=bytesB;
        }
        return typeBytes;
    }

    /**
     * Turns animationInfos 0 to animationCount into animation items on sheet2: an info with start
     * condition 0, or one met while no item exists, opens a new item, and other infos join the
     * current item. Infos without a shape or sheet column are skipped, and those of shapes whose
     * editor has content type 7 get complex text style 0 when it is -1. The infos are cleared
     * afterwards.
     */
    public void addAnimations(ShapeFactory factory,DoorsSheet sheet2){
        if(this.animationInfos!=null&&this.animationInfos.size()>0){
            animationItems2=new Vector<AnimationItem>();
            AnimationItem item=null;
            for(int i=0;i<=this.animationCount;i++){
                AnimationInfo iinfo=animationInfos.get(i);
                if(iinfo!=null){
                    ShapeObject itemObject=factory.getShape(iinfo.getShapeID());
                    if(itemObject!=null){
                        ShapeEditor editor=itemObject.getDataByPointer();
                        if(editor!=null&&editor.getContentType()==7){
                            if(iinfo.getComplexTextStyle()==-1){
                                iinfo.setComplexTextStyle(0);
                            }
                        }
                        int shapeSheetId=itemObject.getColumnNumber();
                        if(shapeSheetId!=-1){
                            if(iinfo.getStartCondition()==0||item==null){
                                item=new AnimationItem(sheet2);
                                animationItems2.add(item);
                            }
                            item.addAnimation(shapeSheetId, iinfo, item.getLength(), false);
                        }
                    }
                }

            }
            animationInfos.clear();
            animationInfos=null;
        }

    }
}
