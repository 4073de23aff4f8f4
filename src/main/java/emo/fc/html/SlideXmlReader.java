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
import emo.fc.f.animation.SlideUtils;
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

public class SlideXmlReader {

	private HashMap<String, Integer> nameIndexMap;
	private String[] classNames;
	private int nodeIndex;
	private String[] idNames;
	private IntObjectMap auxSource;
	private int charOffset;
	private IntObjectMap dataSource;
	private short languageId;
	private ESimpleAttributeSet paraAttrs;
	private short fontCharset;
	private ESimpleAttributeSet runAttrs;
	protected short styleIndex;
	private ESimpleAttributeSet baseAttrs;
	private Vector<Long> bookmarkIds;
	private ESimpleAttributeSet baseAttrs2;
	private Vector<ActionInfo> actionInfos;
	private WPStyleManager styleManager;
	private Vector<Boolean> actionFlags;
	public WPDocument document;
	private String documentLanguage;
	private WPDocument altDoc;
	private int imageCount;
	public int animRow;
	private IntList cacheStore;
	public int currentOffset;
	private int cellRow;
	private long lastOffset;
	private String currentName;
	public int textOffset;
	private boolean isReplaceFont;
	private long lastPosition;
	private Vector<String> otherSoundPaths;
	private boolean inList = false;
	private HashMap<String, ComposeElement> elementMap;
	private TextObject currentTextObject;
	private String currentClass;
	private int colSpan;
	private boolean flagged;
	public ComposeElement currentElement;
	private IntList bulletStore;
	private int cellCol;
	private HashMap<String, IntList> listMap;
	private int cellRow2;
	private int baseFontSize;
	private HashMap<Integer, Integer> indexMap;
	private int outlineLevel;
	protected char[] bulletChars;
	private String currentHref;
	private int nodeCount;
	private Element currentElement2;
	private Node currentNode;
	public int slideOffset;
	private boolean hasSlideNumber;
	ListLevel listLevel;
	private boolean inSlideBody;
	private int parentFontPercent;
	private boolean isFindXML;
	private boolean isParseTableFlag;
	private int startNodeIndex;
	private DocDataHelper docDataHelper;
	private AttributeSet attributeSet;
	private int baseLevel;
	private int currentTextOffset;
	private StringTokenizer tokenizer;
	private boolean isParseTableCellFlag;
	public Vector<AnimationItem> animationItems;
	private WStyleSheet styleSheet;
	private long lastStamp;
	public int animationCount;
	private IntList clock;
	private long baseStamp;
	public HashMap<Integer, AnimationInfo> animationInfos;
	private IntList indexList;
	private ESimpleAttributeSet defaultParaStyle;
	public Vector<AnimationItem> animationItems2;
	protected WStyleSheet styleSheet2;
	private ESimpleAttributeSet charAttrs;
	public char[] markerChars;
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
	private IntList currentLevel;
	public byte[] typeBytes;
	private Node startNode;
	private boolean ignoreMaster;
	public byte[] typeBytes2;
	private long elapsedTime;
	private int cellIndex;
	private long lastTime;
	private CustomShow customShow;
	private String textContent;
	private Vector<Integer> slideIndexes;
	private ESimpleAttributeSet slideAttrs;
	protected Presentation presentation;
	protected int colorSchemeIndex;
	protected DoorsSheet cellStore;
	public boolean clickFlag;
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
	protected ImportContext context;
	private String filePath;
	private String baseDir;

	/**
	 * baseDir is the root that relative bullet-image paths are resolved against and confined to.
	 */
	public SlideXmlReader(String filePath, ImportContext context) {
		this.context = context;
		this.filePath = filePath;
		baseDir = context.directory;
	}

	/**
	 * Applies the style in attributeSet to paraAttrs2 and to level; paraStyle receives only the
	 * hide-bullet flag. Nothing is applied when attributeSet is null.
	 */
	private void applyParagraphStyle(String styleName, ESimpleAttributeSet paraStyle, ListLevel level, String bulletText, boolean reload) {
		int raiseNumerator = 44;
		int raiseDenominator = 29;
		// Without reload, attributeSet keeps whatever an earlier call left in it.
		if (reload) {
			attributeSet = styleSheet.getStyle(styleName + "b");
		}

		int value;
		if (attributeSet != null) {
			String colorIndex = (String) attributeSet.getAttribute("mso-color-index");
			boolean hasScheme = false;
			if (HtmlUtils.isNotEmpty(colorIndex)) {
				value = NumberUtil2.parseInt(colorIndex, -1);
				// -1 is the parse-failure value, so an unreadable index falls through to the plain
				// colour below.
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
				// Expects a value like "-25%". Its sign chooses the script type: negative gives 2,
				// positive 1, zero 0.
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
				// A trailing '%' is stripped if present; an unreadable size defaults to 24.
				value = NumberUtil2.parseInt(fontSize.charAt(fontSize.length() - 1) == 37 ? fontSize.substring(0, fontSize.length() - 1) : fontSize, 24);
				// raised or lowered text is scaled up
				if (raise != 0) {
					// Same 44/29 scaling as for runs, e.g. 58 becomes 88.
					value = (int) ((float) value * raiseNumerator / (float) raiseDenominator);
				}

				level.setSizePercent(value);
			} else {
				// No font-size resets the level to 100 percent.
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
				// Any text-effect other than "emboss" clears emboss.
				styleManager.setEmboss(paraAttrs2, textEffect.equals("emboss"));
			}

			String specialFormat = (String) attributeSet.getAttribute("mso-special-format");
			if (specialFormat != null && specialFormat.startsWith("nobullet")) {
				styleManager.setHideBulletNumber(paraStyle, true);
				specialFormat.substring(8, specialFormat.length());
			} else {
				styleManager.setHideBulletNumber(paraStyle, false);
				level.setNumberType((byte) 23);
				if (styleName == null && level == null) {
					ListLevel basedLevel = this.getBulletInfo(styleManager.getBasedStyle(this.paraAttrs));
					if (basedLevel != null) {
						level = (ListLevel) basedLevel.clone();
					} else {
						level = new ListLevel();
					}
				}

				int startAt;
				int numberType;
				if (specialFormat != null && specialFormat.startsWith("num")) {
					if (!flagged) {
						flagged = true;
					}

					// The number type is read from index 9 up to the first comma, and the start
					// value from after that comma.
					numberType = NumberUtil2.toInt(specialFormat.substring(9, specialFormat.indexOf(",")));
					startAt = NumberUtil2.toInt(specialFormat.substring(specialFormat.indexOf(",") + 1, specialFormat.length()));
					level.setNumberType(SlideUtils.toNumberFormat((short) numberType));
					if (numberType != 12 && numberType != 10 && numberType != 8) {
						level.setTypeBytes(this.getTypeBytes(true));
					} else {
						level.setTypeBytes(this.getTypeBytes(false));
					}

					if (level.isPictureBullet()) {
						level.setPictureBullet(false);
					}

					level.setStartAt(startAt);
					level.setBulletText(getBulletMarker((short) numberType));
					this.paraAttrs2.removeAttribute(106);
				} else {
					String bulletImage = (String) attributeSet.getAttribute("mso-bullet-image");
					if (HtmlUtils.isNotEmpty(bulletImage)) {
						level.setPictureBullet(true);
						// Archived imports read the bullet image from the archive. Otherwise it is
						// read from disk only when it resolves inside baseDir. The level is marked
						// loaded either way, so a path outside baseDir leaves no picture set.
						if (context.isArchived()) {
							level.setPicture(context.getArchive().readImage(bulletImage));
						} else if (isWithinBaseDir(bulletImage)) {
							level.setPicture(ImportContext.readImageFile(baseDir + File.separator + bulletImage));
						}

						level.setPictureLoaded(true);
					} else if (specialFormat != null) {
						if (level.isPictureBullet()) {
							level.setPictureBullet(false);
						}

						// A character bullet replacing a picture clears the first byte of the
						// picture data.
						if (level.getPictureData() != null && level.getPictureData()[0] != 0) {
							level.getPictureData()[0] = 0;
						}

						// On reload, or when no bullet text was given, the text is taken from
						// character 6 of the special format onward.
						if (reload || !HtmlUtils.isNotEmpty(bulletText)) {
							bulletText = specialFormat.substring(6);
						}

						// Empty bullet text falls back to U+2022, the bullet character.
						char[] bullet = new char[]{bulletText.length() > 0 ? bulletText.charAt(0) : 8226};
						if (HtmlUtils.isNotEmpty(fontFamily)) {
							SlideUtils.applyBulletFont(bullet[0], styleManager, fontFamily, paraAttrs2);
						}

						String latinName = styleManager.getLatinName(paraAttrs2);
						// Characters 32 to 255 in Monotype Sorts are mapped to Wingdings. A bullet
						// or en dash in a symbol font gets Times New Roman for both its Latin and
						// complex names.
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

						level.setBulletText(bullet);
					}
				}
			}
		}

	}

	/**
	 * Applies the style in attributeSet to a run's attributes. Returns true only when
	 * mso-field-code carries a number after its first four characters. That number is left in
	 * charOffset, and languageId is set from documentLanguage.
	 */
	private boolean applyRunStyle(ESimpleAttributeSet paraAttrs, boolean nested) {
		int adjustedSize = 1;
		// -1 means no base size; a zero base size is bumped to 1 before being stored.
		if (baseFontSize != -1) {
			if (baseFontSize == 0) {
				baseFontSize = adjustedSize;
			}

			styleManager.setFontSize(paraAttrs, baseFontSize);
			styleManager.setFontSizeComplexText(paraAttrs, baseFontSize);
		}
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
			flag = FontFileParseKit.isAsianFont(fontFamily);
		}

		String mso_fareast_font_family;
		mso_fareast_font_family = (String) attributeSet.getAttribute("mso-fareast-font-family");
		// The far-east family takes precedence; font-family is used as the Asian name only when it
		// is itself an Asian font.
		if (HtmlUtils.isNotEmpty(mso_fareast_font_family)) {
			styleManager.setAsiaName(paraAttrs, mso_fareast_font_family);
		} else if (HtmlUtils.isNotEmpty(fontFamily) && flag) {
			styleManager.setAsiaName(paraAttrs, fontFamily);
		}

		String mso_hansi_font_family;
		mso_hansi_font_family = (String) attributeSet.getAttribute("mso-hansi-font-family");
		if (HtmlUtils.isNotEmpty(mso_hansi_font_family) &&
				SlideUtils.isKnownFont(mso_hansi_font_family)) {
			styleManager.setComplexTextName(paraAttrs, mso_hansi_font_family);
		}

		mso_fareast_font_family = (String) attributeSet.getAttribute("mso-fareast-hint");
		if ("yes".equals(mso_fareast_font_family)) {
			styleManager.setText_22font_flag(paraAttrs, adjustedSize);
		}

		// mso-char-type marks the run as using a replacement font, which also keeps font-family
		// out of the Latin name below.
		mso_fareast_font_family = (String) attributeSet.getAttribute("mso-char-type");
		if (HtmlUtils.isNotEmpty(mso_fareast_font_family)) {
			isReplaceFont = true;
			if (fontFamily != null) {
				styleManager.setReplaceFontName(paraAttrs, fontFamily);
			}
		}

		// mso-ascii-font-family wins over font-family. A plain font-family becomes the Latin name
		// only when it is not an Asian font and mso-char-type is absent.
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
			float spacing = HtmlUtils.parseCssLength(mso_fareast_font_family);
			styleManager.setCharSpace(paraAttrs, spacing);
			// Positive spacing gets type 1; zero or negative gets type 2.
			if (spacing > 0.0F) {
				styleManager.setCharSpaceType(paraAttrs, 1);
			} else {
				styleManager.setCharSpaceType(paraAttrs, 2);
			}
		}

		mso_fareast_font_family = (String) attributeSet.getAttribute("font-variant");
		if (HtmlUtils.isNotEmpty(mso_fareast_font_family)) {
			// Any font-variant other than small-caps resets caps to 0 unless uppercase (2) is
			// already set.
			if (mso_fareast_font_family.equals("small-caps")) {
				styleManager.setCapsType(paraAttrs, 1);
			} else if (styleManager.getCapsType(paraAttrs) != 2) {
				styleManager.setCapsType(paraAttrs, 0);
			}
		}

		mso_fareast_font_family = (String) attributeSet.getAttribute("text-transform");
		if (HtmlUtils.isNotEmpty(mso_fareast_font_family)) {
			// text-transform runs after font-variant, so when both are present uppercase (2)
			// overrides small-caps (1). A non-matching value resets to 0 only if the other caps
			// type is not already set.
			if ("uppercase".equals(mso_fareast_font_family)) {
				styleManager.setCapsType(paraAttrs, 2);
			} else if (styleManager.getCapsType(paraAttrs) != 1) {
				styleManager.setCapsType(paraAttrs, 0);
			}
		}

		// A colour index wins over an explicit colour. Here an unparseable index becomes 0, unlike
		// the paragraph path, which ignores it.
		mso_fareast_font_family = (String) attributeSet.getAttribute("mso-color-index");
		if (HtmlUtils.isNotEmpty(mso_fareast_font_family)) {
			styleManager.setFontColorScheme(paraAttrs, NumberUtil2.parseInt(mso_fareast_font_family, 0));
		} else {
			String varied = (String) attributeSet.getAttribute("color");
			if (HtmlUtils.isNotEmpty(varied)) {
				Color fontColor = HtmlUtils.parseColor(varied);
				styleManager.setFontColor(paraAttrs, fontColor);
				// For nested runs an explicit colour also sets the scheme index to -1.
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
			// The last character of font-size is dropped as a unit and the rest is read as a
			// percent, defaulting to 24. Nested runs with no parent percent use percent * 0.2
			// (100% gives 20); otherwise parent * percent / 100 (30 at 50% gives 15).
			float percent = NumberUtil2.parseInt(font_size.substring(0, font_size.length() - 1), 24);
			float size;
			if (nested) {
				if (parentFontPercent == 0) {
					size = percent * 0.2F;
				} else {
					size = parentFontPercent * percent / 100.0F;
				}
			} else {
				// Outside nesting the percent applies to baseFontSize, e.g. 150% of 18 gives 27.
				// When baseFontSize is -1, the size stored in auxSheet for baseLevel is used
				// instead.
				size = percent * (baseFontSize == -1
						? styleManager.getFontSize(new ESimpleAttributeSet((short[]) auxSheet.getCellObjectForFC(50, this.baseLevel)))
						: baseFontSize) / 100.0F;
			}

			// Raised or lowered runs grow by 44/29, e.g. 20 becomes about 30.34 before rounding.
			if (adjust != 0) {
				size = size * 44.0F / 29.0F;
			}

			// A size that computes to zero becomes 0.5, which the rounding below turns into 1, so
			// the smallest stored size is 1.
			if (size == 0.0F) {
				size = 0.5F;
			}

			// Rounds half up for positive sizes, e.g. 27.5 becomes 28 and 27.4 becomes 27.
			float sizeFlag = (int) (size + 0.5);
			styleManager.setFontSize(paraAttrs, sizeFlag);
			styleManager.setFontSizeComplexText(paraAttrs, sizeFlag);
		}

		String mso_field_code = (String) attributeSet.getAttribute("mso-field-code");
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

			// -1 is the parse-failure value; only a real number makes the run a field.
			charOffset = NumberUtil2.parseInt(mso_field_code.substring(4, mso_field_code.length()), -1);
			if (charOffset != -1) {
				return true;
			}
		}

		return false;
	}

	/**
	 * Both paths are made canonical, so ".." parts and links are resolved before comparing. The
	 * prefix ends in a separator, so with base "/d/img", "/d/img2/x.png" is rejected while
	 * "/d/img/x.png" passes. Any IOException counts as outside.
	 */
	private boolean isWithinBaseDir(String relativePath) {
		try {
			String base = new File(baseDir + File.separator).getCanonicalPath();
			String target = new File(baseDir + File.separator + relativePath).getCanonicalPath();
			String prefix = base.endsWith(File.separator) ? base : base + File.separator;
			return target.equals(base) || target.startsWith(prefix);
		} catch (IOException e) {
			return false;
		}
	}

	/**
	 * Each comma-separated entry is parsed as hex, and unreadable entries become black. Slots 8 to
	 * 11 are then always set from extraColor, replacing any parsed values there.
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
}
