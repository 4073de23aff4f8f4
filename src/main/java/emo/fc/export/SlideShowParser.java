/*
 * Reads a slide-show document tree into a Presentation model. parse registers handlers that, as
 * each matching element ends, read the document-wide properties, each master, and each slide with
 * its shapes, texts, animations, transitions and notes page. Masters, slides and pages become cell
 * objects of bodyStream in rows 100, 101, 103, 104 and 105. Title and body texts become ranges of
 * the outline document, and other shape texts become rows of the aux sheet cellObjectHolder. The
 * cursor fields and currentTextStyle are shared state that each text step reads and advances.
 * initPresentation must run before any handler, and beginParsing resolves what the handlers
 * gathered and then releases all state.
 */
package emo.fc.export;

import com.android.java.awt.Color;

import app.editor.ShapeEditor;
import app.editor.ShapeObject;
import emo.commonkit.caption.HyperLink;
import emo.commonkit.number.NumberUtil2;
import emo.commonobj.pg.ColorScheme;
import emo.commonobj.pg.CustomShow;
import emo.commonobj.pg.SlideLayout;
import emo.doors.DoorsRegistry;
import emo.doors.DoorsWorkbook;
import emo.doors.IntObjectMap;
import emo.fc.table.BookmarkSupport;
import emo.fc.ppt.animation.ShapeKindCheck;
import emo.fc.html.TagRegistry;
import emo.fc.html.HtmlUtils;
import emo.frame.shape.FcShapeLayout;
import emo.frame.shape.SlideRecordReader;
import emo.graphics.function.LineArrowHelper;
import emo.graphics.objects.ShapeAttributeUtils;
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
import emo.pg.model.slide.TitleMaster;
import emo.pg.ptext.PModelUtil;
import emo.simpletext.control.TextControl;
import emo.simpletext.model.ComposeElement;
import emo.simpletext.model.ESimpleAttributeSet;
import emo.wp.control.TextObject;
import emo.wp.funcs.list.PListHandler;
import emo.wp.model.WPDocument;
import emo.wp.model.WPStyleManager;
import text.chars.CharCodes;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Vector;

import orge.dom4j.Document;
import orge.dom4j.Element;
import orge.dom4j.ElementHandler;
import orge.dom4j.ElementPath;

public class SlideShowParser extends FieldProcessor {

	/**
	 * Created in initPresentation and set to null near the end of beginParsing. Every handler
	 * writes settings into it, so none may run outside that window.
	 */
	private Presentation presentation;

	/**
	 * Color schemes by name. parseMaster builds a new map whenever a master has a p0007 child, so
	 * a master without one keeps the previous master's map. parseMasterContent searches this map
	 * by the master's scheme reference.
	 */
	private HashMap<String, ColorScheme> colorSchemeMap;

	/**
	 * Holds only the schemes whose third attribute equals SCHEME_FLAGS[0], in document order.
	 * applyAllColorSchemes gives this list to each slide master, or default scheme 0 when the list
	 * is null or empty.
	 */
	private Vector<ColorScheme> colorSchemeList;

	/**
	 * The two slide identifiers of a range show. parseShowSettings sets them when the show is
	 * marked as not all slides. parseSlideEntry compares each slide's identifier with element 0
	 * and with element 1.
	 */
	private String[] showRangeSlideIds;

	/**
	 * Column of the slide whose identifier matched showRangeSlideIds[0]. finishImport resets it to
	 * -1, and beginParsing applies the range only when both indices differ from -1.
	 */
	private int showStartIndex;

	/**
	 * Column of the slide whose identifier matched showRangeSlideIds[1]; it is kept and reset like
	 * showStartIndex.
	 */
	private int showEndIndex;

	/**
	 * Next free slide column in row 104 of bodyStream. The notes page in row 105 uses the same
	 * column, and slideIdMap stores this value for each identifier.
	 */
	private int slideIndex;

	/**
	 * Slide and title masters by their 标识符 attribute, so parseSlideContent can find a slide's
	 * master from its 母版引用 reference.
	 */
	private HashMap<String, Master> masterMap;

	/**
	 * Sound file locations loaded by registerSoundPath, without duplicates. Animations and
	 * transitions keep a position in this list, and beginParsing hands the list to the
	 * presentation as an array in the same order.
	 */
	private Vector<String> soundPaths;

	/**
	 * Scratch array of attribute names split from the attrList of the element being read. Each
	 * effect branch overwrites it, so its value is only meaningful right after the split that set
	 * it.
	 */
	private String[] attrNames4;

	/**
	 * Maps a slide identifier to its slide column and is filled by parseSlideEntry.
	 * parseViewOptions and the hyperlink step of beginParsing resolve references through it, so
	 * they find only slides already read.
	 */
	private HashMap<String, Integer> slideIdMap;

	/**
	 * The note master read by parseMaster. Notes pages take it as their master, and
	 * applyColorSchemes falls back to its scheme column for pages of model type 5.
	 */
	private NoteMaster noteMaster;

	/**
	 * Set once a slide master is read. While it is still false, beginParsing adds a default slide
	 * master in the next free column of row 101.
	 */
	private boolean hasSlideMaster;

	/**
	 * Next column in row 101 of bodyStream. Slide and title masters share it and take columns in
	 * the order they are read.
	 */
	private int masterColumn;

	/**
	 * Column of the last slide master that no title master has paired with yet, or -1. parseMaster
	 * skips a title master read while this is -1.
	 */
	private int pendingTitleMasterColumn;

	/**
	 * Count of slide masters read. Multiplied by 18 it gives each master's block of text style
	 * indices: 18 for the first slide master, 36 for the second.
	 */
	private int titleStyleCounter;

	/**
	 * Base style index of the master whose texts are being read: a slide master's block, 0 for the
	 * handout master or 9 for notes. Within a block, parseTextStyles stores one family of levels 0
	 * to 8 from base + 9 and the other from base. applyPlaceholderStyle picks from the same
	 * offsets.
	 */
	private int currentTextStyle;

	/**
	 * Layout elements by name. collectLayouts gathers them from the document properties, and
	 * parseSlideLayout reads them when a slide names its layout.
	 */
	private HashMap<String, Element> layoutElements;

	/**
	 * The p0132 text style elements by their 标识符 attribute; parseMasterContent parses the one that
	 * a master refers to.
	 */
	private HashMap<String, Element> textStyleElements;

	/**
	 * True once pushState(0) has been called for outline text. Every outline path checks it so the
	 * state is pushed only once, and beginParsing pops that state and clears the flag.
	 */
	private boolean masterInitialized;

	/**
	 * Seed attribute sets by style name, each built by loadColorSchemeStyles with a font color
	 * scheme index from 0 to 7. parseTextStyles and processHeaderChild start a named style from
	 * its seed, or from an empty set when there is none.
	 */
	private HashMap<String, ESimpleAttributeSet> paragraphStyleMap;

	/**
	 * The p0140 element kept from the document properties. beginParsing reads headers and footers
	 * from it after the masters exist, because the notes part requires a note master.
	 */
	private Element deferredElement;

	/**
	 * Lock, reverse and close flags of a motion path, in that order, from the latest p0143 options
	 * element. They are read when a p0133 path shape is built.
	 */
	private boolean[] pathFlags;

	/**
	 * True only while parseMaster runs. applySlideStyle therefore marks field placeholders of
	 * types 6 to 9 as master field holders only for master shapes.
	 */
	private boolean inSlideParse;

	/**
	 * True while parseTextStyles or processHeaderChild reads a style list; isActive reports it.
	 */
	private boolean parsingTextStyles;

	public SlideShowParser() {
		super(2);
	}

	/**
	 * The outline text of the slides (the outline document's paragraphs, rows of bodyStream from
	 * currentPos): where the next range begins (outlineStart), the column of the next range in the
	 * outline row, and the text offset of the next paragraph - the UOF 2 reader's defaultHeight,
	 * cellColumn and position.
	 */
	private int outlineStart;
	/**
	 * Only closeOutlineRange increments it, so it counts the outline ranges written since
	 * initPresentation set it to 0.
	 */
	private int outlineColumn;
	/**
	 * Character offset of the next outline paragraph. An empty paragraph advances it by one and
	 * parsed text by the count that readTextRows returns. parseStyledTextBody rolls it back when
	 * it rejects a text.
	 */
	private long outlineOffset;

	/** Ends an outline range at currentPos: its element in the outline row, the next range after it. */
	private ComposeElement closeOutlineRange() {
		// The range runs from outlineStart to currentPos. For example, with outlineStart at 110
		// and one paragraph appended, currentPos is 111, the range is built from 110 to 111, and
		// the next range starts at 111.
		ComposeElement range = emo.simpletext.model.ElementFactory.createRangeElement(document,
				null, outlineStart, currentPos);
		// Ranges fill the outline row column by column in reading order, one for each outline text
		// or empty section.
		bodyStream.setCellObjectForFC(presentation.getOutlineRow(), outlineColumn++, range);
		outlineStart = currentPos;
		return range;
	}

	/** Makes the range the shape's text as an outline text (editor type 10). */
	private void setOutlineText(ShapeObject shape, ComposeElement range) {
		// A shape that already holds a TextObject keeps it and only changes its type and range.
		// Otherwise a new TextObject over the outline range is attached.
		app.editor.ShapeEditor editor = shape.getDataByPointer();
		if (editor instanceof TextObject) {
			((TextObject) editor).setEditorType(10);
			((TextObject) editor).setEditingRange(range, null);
		} else {
			shape.setDataByPointer(new TextObject(range, null, bodyStream.getParent().getSharedAttrLib(),
					cellObjectHolder, 10));
		}
	}

	/** One empty paragraph of the outline with the attributes (AnimationEffectParser.appendTableRow). */
	private void appendOutlineParagraph(ESimpleAttributeSet attrs) {
		// Each empty paragraph is one character, the newline. Its block element therefore spans
		// outlineOffset to outlineOffset + 1, and the offset and the row cursor each move by one.
		Object[] row = new Object[2];
		row[0] = emo.wp.model.TextUtils2.createBlockElement(document, attrs, outlineOffset, outlineOffset + 1);
		row[1] = emo.wp.model.TextUtils2.newText(document, null, CharCodes.newlineChar);
		outlineOffset++;
		// The post-increment writes the row at the current position and moves the next paragraph
		// one row down.
		bodyStream.setSingleRowObjectForFC(currentPos++, row);
	}

	/** An outline range of one empty paragraph of the given style that no shape shows (a layout without body). */
	private void addSection(ESimpleAttributeSet attrs) {
		// The paragraph is written before the range is closed so that the range includes its row.
		appendOutlineParagraph(attrs);
		closeOutlineRange();
	}

	/**
	 * A placeholder that the file gives no text: one empty paragraph based on styleIndex, in the
	 * outline (inOutline: the slide's title or body, editor type 10) or as a shape text of the aux
	 * sheet (editor type 14; a notes page's body holder gets the notes prompt), as
	 * AnimationEffectParser.addParagraphElement does. colorScheme is the scheme index the text takes.
	 */
	private void composeNode(ShapeObject shape, int styleIndex, boolean inOutline, int colorScheme) {
		// A shape whose data is not a TextObject is left untouched. Null data means a new
		// TextObject is made further down.
		app.editor.ShapeEditor data = shape.getDataByPointer();
		if (data != null && !(data instanceof TextObject)) {
			return;
		}
		// The paragraph's attributes only name styleIndex as their based style; parseTextStyles or
		// processHeaderChild store that style's content in aux row 50.
		ESimpleAttributeSet attrs = new ESimpleAttributeSet(CharCodes.emptyShorts);
		styleManager.setBasedStyle(attrs, styleIndex);
		// Outline holders write their paragraph to the outline document, and the shape's text
		// becomes the new outline range.
		if (inOutline) {
			appendOutlineParagraph(attrs);
			ComposeElement range = closeOutlineRange();
			setOutlineText(shape, range);
			applyFontColorScheme(colorScheme, range);
			return;
		}
		int placeholder = shape.getPlaceHolderType();
		// Clearing the low 32 bits starts this text on a block boundary. Together with the last
		// line, each shape text gets its own block of 2^32 offsets, for example 0x5000000000000000
		// and then 0x5000000100000000.
		long start = defaultMaskValue & ~0xFFFFFFFFL;
		char[] chars;
		// A notes body holder of type 12 on a page of model type 5 gets the prompt text. It also
		// marks its slide as having the default note; the slide is the row 104 object in the
		// column given by the page's ID.
		if (placeholder == 12 && shape.getParent() != null && shape.getParent().getModelType() == 5) {
			((Slide) bodyStream.getCellObjectForFC(104, shape.getParent().getID())).setDefaultNote(true);
			chars = (app.slide.strings.PlaceholderStrings.addNotesPrompt + "\r").toCharArray();
		} else {
			// Any other placeholder gets only a newline: one empty paragraph, one character long.
			chars = CharCodes.newlineChar;
		}
		Object[] row = new Object[2];
		// The block spans start to start + chars.length, for example one character for a bare
		// newline.
		row[0] = emo.wp.model.TextUtils2.createBlockElement(document, attrs, start, start + chars.length);
		row[1] = emo.wp.model.TextUtils2.newText(document, null, chars);
		// defaultCharStyleValue is the aux sheet's next free text row, starting at 251. This text
		// takes exactly one row.
		int startRow = defaultCharStyleValue;
		cellObjectHolder.setSingleRowObjectForFC(defaultCharStyleValue++, row);
		int attrIndex = 0;
		// Placeholder types 1, 2, 3, 5 and 10 get a range attribute entry flagged as master and
		// pooled under 268435468. All other shapes keep attribute index 0.
		if (placeholder == 2 || placeholder == 3 || placeholder == 1 || placeholder == 10 || placeholder == 5) {
			ESimpleAttributeSet master = new ESimpleAttributeSet(CharCodes.emptyShorts);
			styleManager.setisMaster(master, true);
			attrIndex = styleManager.addAttrToPool(master.getAttributes(document), 268435468);
		}
		// The range covers the single row just written, from startRow up to the advanced
		// defaultCharStyleValue, with the attribute index chosen above.
		ComposeElement range = new ComposeElement(cellObjectHolder, startRow, defaultCharStyleValue, attrIndex,
				(short) 350);
		cellObjectHolder.setCellObject(23, range);
		// Editor type 14 marks a shape text in the aux sheet, while 10 marks outline text.
		// backupDoc, set in initPresentation, is the aux sheet's type 14 document.
		if (data == null) {
			shape.setDataByPointer(new TextObject(range, null, cellObjectHolder.getParent().getSharedAttrLib(),
					cellObjectHolder, 14));
		} else {
			((TextObject) data).setEditorType(14);
			((TextObject) data).setEditingRange(range, null);
		}
		applyFontColorScheme(colorScheme, range);
		// Moves the offset cursor one full block past this text's start, whatever the text's
		// length.
		defaultMaskValue = start + 0x100000000L;
	}

	/**
	 * The text of a title or body placeholder (types 13..18) as outline text: its paragraphs as
	 * outline rows, the range the shape's text (AnimationEffectParser.readTextCell). A placeholder of
	 * an even type that holds one empty paragraph is read as a shape text instead.
	 */
	private void parseStyledTextBody(Element element, ShapeObject shape, int colorScheme) {
		// Both cursors are saved so that a rejected read can be rolled back exactly.
		int oldRow = currentPos;
		long oldOffset = outlineOffset;
		long[] offset = {outlineOffset};
		// readTextRows writes the paragraphs as rows starting at currentPos and returns the next
		// row. The new character offset comes back through the one-element array.
		currentPos = readTextRows(element, bodyStream, currentPos, offset);
		outlineOffset = offset[0];
		// One row and one character means a single empty paragraph. On rollback, that row is
		// deleted and both cursors are restored, so the outline keeps no trace of it before the
		// shape text is built.
		if (emo.commonpg.PGRenderUtils.isEvenPlaceholderType(shape.getPlaceHolderType())
				&& currentPos - oldRow == 1 && outlineOffset - oldOffset == 1L) {
			currentPos = oldRow;
			outlineOffset = oldOffset;
			bodyStream.deleteSysRows(oldRow, 1);
			createTextObject(element, shape, colorScheme);
			return;
		}
		// Otherwise the rows just read form the next outline range.
		ComposeElement range = closeOutlineRange();
		setOutlineText(shape, range);
		applyFontColorScheme(colorScheme, range);
	}

	/**
	 * Gives a shape whose file text is absent or empty a default empty paragraph. The based style
	 * comes from the placeholder type and currentTextStyle, and styleId is the color scheme column
	 * passed on to composeNode. With currentTextStyle 18, a type 14 holder gets style 28 in the
	 * aux sheet, a type 13 holder an outline paragraph based on 27, and a type 15 holder one based
	 * on 18.
	 */
	private void applyPlaceholderStyle(ShapeObject shape, int styleId) {
		int placeholderType = shape.getPlaceHolderType();
		// Shapes with placeholder type 0 that are of object type 7 or are connectors, and
		// placeholders of types 6 to 9, get based style 1 as a shape text.
		boolean isTextLike = (placeholderType == 0
				&& (shape.getObjectType() == 7
				|| ShapeAttributeUtils.isConnector(shape.getShapeType())))
				|| placeholderType == 6 || placeholderType == 8
				|| placeholderType == 7 || placeholderType == 9;
		if (isTextLike) {
			composeNode(shape, 1, false, styleId);
			return;
		}
		// Types 5 and 12 take the else branch (style 10) only while the shape has no data. With
		// data they fall through the chain, which has no branch for them and returns.
		if ((placeholderType != 5 && placeholderType != 12) || shape.getDataByPointer() != null) {
			int baseStyle;
			if (placeholderType == 14 || placeholderType == 2 || placeholderType == 18) {
				baseStyle = currentTextStyle + 10;
			} else if (placeholderType == 16 || placeholderType == 10) {
				baseStyle = currentTextStyle + 1;
			} else if (placeholderType == 15) {
				// Outline types 15 and 13 push the outline state once, before the first outline
				// paragraph is written.
				if (!this.masterInitialized) {
					pushState(0);
					this.masterInitialized = true;
				}
				composeNode(shape, this.currentTextStyle, true, styleId);
				return;
			} else if (placeholderType == 3) {
				baseStyle = currentTextStyle;
			} else if (placeholderType == 13) {
				if (!this.masterInitialized) {
					pushState(0);
					this.masterInitialized = true;
				}
				composeNode(shape, this.currentTextStyle + 9, true, styleId);
				return;
			} else {
				// Any other type, including 4, gets no text here.
				if (placeholderType != 1) {
					return;
				}
				baseStyle = currentTextStyle + 9;
			}
			composeNode(shape, baseStyle, false, styleId);
		} else {
			// Types 5 and 12 without data get based style 10. On a notes page a type 12 holder
			// also receives the notes prompt in composeNode.
			composeNode(shape, 10, false, styleId);
		}
	}

	/**
	 * Gives a master the full scheme list, copied into a new array in list order. With no list, or
	 * an empty one, the master gets only default scheme 0.
	 */
	public void applyAllColorSchemes(Master master) {
		if (colorSchemeList != null) {
			int count = colorSchemeList.size();
			if (count > 0) {
				ColorScheme[] schemes = new ColorScheme[count];
				for (int i = 0; i < count; i++) {
					schemes[i] = colorSchemeList.get(i);
				}
				master.setAllColorScheme(schemes);
			} else {
				master.setAllColorScheme(new ColorScheme[] { ColorScheme.getDefaultScheme(0) });
			}
		} else {
			master.setAllColorScheme(new ColorScheme[] { ColorScheme.getDefaultScheme(0) });
		}
	}

	/**
	 * Fills in the texts of a page's shapes after they are loaded. It resolves the color scheme
	 * column, handles a slide's title first, then handles every other shape and walks into groups.
	 * A slide without a title still adds an empty outline section.
	 */
	public void applyColorSchemes(BasicSlide slide) {
		int modelType = slide.getModelType();
		int colorSchemeId = slide.getColorSchemeColumn();
		// -1 means the page has no column of its own: a slide then takes its master's, and a notes
		// page the note master's. Other pages keep -1.
		if (colorSchemeId == -1) {
			if (modelType == 4) {
				colorSchemeId = ((Slide) slide).getMaster().getColorSchemeColumn();
			} else if (modelType == 5 && noteMaster != null) {
				colorSchemeId = noteMaster.getColorSchemeColumn();
			}
		}
		String titleId = null;
		String shapeId = null;
		if (modelType == 4) {
			Slide s = (Slide) slide;
			ShapeObject title = s.getTitle();
			if (title != null) {
				// refByObjectId maps a shape's object ID to the key under which shapeLoader keeps
				// its text and group data.
				if (shapeLoader.refByObjectId != null && shapeLoader.refByObjectId.size() > 0) {
					titleId = shapeLoader.refByObjectId.get(title.getObjectID());
				}
				if (titleId != null) {
					// The title is handled here so that the loop below can skip it by its key.
					applySlideStyle(title, titleId, colorSchemeId);
				}
			} else {
				ESimpleAttributeSet style = new ESimpleAttributeSet(CharCodes.emptyShorts);
				// Layout type 0 bases the empty section on currentTextStyle, and any other layout
				// on currentTextStyle + 9; for the first slide master that is 18 or 27.
				int baseStyle = s.getLayoutType() == 0
						? currentTextStyle : currentTextStyle + 9;
				styleManager.setBasedStyle(style, baseStyle);
				if (!masterInitialized) {
					pushState(0);
					masterInitialized = true;
				}
				addSection(style);
			}
		}
		for (int i = 0; i < slide.getObjectCount(); i++) {
			ShapeObject object = slide.getObject(i);
			if (shapeLoader.refByObjectId != null && shapeLoader.refByObjectId.size() > 0) {
				shapeId = shapeLoader.refByObjectId.get(object.getObjectID());
			}
			// Groups have no text of their own; their children are reached through groupChildren
			// by the group's key.
			if (object.isComposite()) {
				if (shapeId != null) {
					applyStyleToChildren(shapeId, colorSchemeId);
				}
			} else if (shapeId != null && shapeId != titleId) {
				applySlideStyle(object, shapeId, colorSchemeId);
			}
		}
	}

	/**
	 * Walks a group's children depth first by key and applies slide styles to each leaf shape
	 * found in shapeMap. Keys with no shape are skipped.
	 */
	private void applyStyleToChildren(String key, int styleId) {
		// Without any group data there is nothing to walk.
		if (shapeLoader.groupChildren == null || shapeLoader.groupChildren.size() <= 0) {
			return;
		}
		ArrayList<String> children = shapeLoader.groupChildren.get(key);
		int count = children.size();
		for (int i = 0; i < count; i++) {
			String childKey = children.get(i);
			ShapeObject object = shapeLoader.shapeMap.get(childKey);
			if (object != null) {
				if (object.isComposite()) {
					applyStyleToChildren(childKey, styleId);
					continue;
				}
				applySlideStyle(object, childKey, styleId);
			}
		}
	}

	/**
	 * Collects the page's p0043 animations into one AnimationItem in document order. It stores the
	 * item as a one-element row of the aux sheet at animationRow. A page with no resolvable
	 * animation gets no row, and its list row is not set.
	 */
	private void parseSlideAnimations(Element element, BasicSlide basicSlide) {
		Vector<AnimationItem> items = new Vector<AnimationItem>();
		List children = element.elements();
		AnimationItem animation = new AnimationItem(cellObjectHolder);
		int size = children.size();
		for (int i = 0; i < size; i++) {
			Element header = (Element) children.get(i);
			String locId = header.attributeValue("locID");
			if ("p0043".equals(locId)) {
				AnimationInfo info = new AnimationInfo(cellObjectHolder);
				ShapeObject shape = parseAnimation(header, info, basicSlide);
				if (shape != null) {
					// Each effect is appended at the current length, so playback order follows the
					// document. The target shape's column number is the key.
					animation.addAnimation(shape.getColumnNumber(), info,
							animation.getLength(), false);
				}
			}
		}
		if (animation.getLength() > 0) {
			items.add(animation);
			Object[] objs = items.toArray();
			cellObjectHolder.setSingleRowObjectForFC(animationRow, objs);
			basicSlide.setAnimationListRow(animationRow);
			// animationRow advances only when a row was used, so used rows stay contiguous across
			// pages.
			animationRow++;
		}
	}

	/**
	 * Reads one animation, whose attrList must name exactly two attributes: the paragraph
	 * reference and the target shape identifier. It returns the target shape, or null when the
	 * shape is missing or the list has another length; the caller then drops the animation.
	 */
	private ShapeObject parseAnimation(Element element, AnimationInfo info,
			BasicSlide bs) {
		String attrs = element.attributeValue("attrList");
		attrNames4 = ValueParser.splitAttrList(attrs);
		if (attrNames4.length == 2) { // 动画对象属性包含：文本属性和形状标识符
			String paragraphId = element.attributeValue(attrNames4[0]);
			Integer pIndex;
			// A paragraph found in paragraphIndexMap makes the effect animate that paragraph, with
			// complex text style 2. Otherwise the whole shape is animated, with index -1 and style
			// 0.
			if (HtmlUtils.isNotEmpty(paragraphId) && paragraphIndexMap != null
					&& (pIndex = paragraphIndexMap.get(paragraphId)) != null) {
				info.setParagraphIndex(pIndex);
				info.setComplexTextStyle(2);
			} else {
				info.setParagraphIndex(-1);
				info.setComplexTextStyle(0);
			}
			String shapeId = element.attributeValue(attrNames4[1]);
			if (shapeId != null && shapeId.length() > 0) {
				ShapeObject shape = shapeLoader.shapeMap.get(shapeId);
				if (shape != null) {
					// The shape's column number serves as the animation's target ID.
					info.setShapeID(shape.getColumnNumber());
					List types = element.elements();
					int num = types.size();
					// Children are read in document order. A p0133 path inside p0069 reads
					// pathFlags as the latest p0143 left them, so those flags come from this
					// animation only when its p0143 child comes first.
					for (int i = 0; i < num; i++) {
						Element e = (Element) types.get(i);
						String sId = e.attributeValue("locID");
						if ("p0067".equals(sId))
							parseAnimationTrigger(e, info);
						else if ("p0068".equals(sId))
							parseBuildOptions(e, info, bs);
						else if ("p0069".equals(sId))
						{
							parseAnimationEffect(e, info, shape);
						}
						else if ("p0143".equals(sId))
							parseAnimationOptions(e, info);
					}
				}
				return shape;
			}

		} else {
			attrNames4 = null;
		}

		return null;
	}

	/**
	 * Dispatches effect groups by locID: p0073 entrance, p0074 exit and p0075 emphasis go to their
	 * parsers, and p0133 builds a motion path shape. The effect classes passed to setEffectInfo
	 * are 0 for entrance, 1 for emphasis, 2 for exit and 3 for a path.
	 */
	private void parseAnimationEffect(Element element, AnimationInfo info, ShapeObject targetShape) {
	    List children = element.elements();
	    int num = children.size();

	    for (int i = 0; i < num; i++) {
	        Element header = (Element) children.get(i);
	        String locId = header.attributeValue("locID");

	        if ("p0073".equals(locId)) {
	            parseEntranceEffect(header, info);
	        } else if ("p0074".equals(locId)) {
	            parseExitEffect(header, info);
	        } else if ("p0075".equals(locId)) {
	            parseEmphasisEffect(header, info);
	        } else if ("p0133".equals(locId)) {
	            // The effect is set before the attribute check, so a path whose attrList has the
	            // wrong length still counts as class 3 but gets no path ID.
	            info.setEffectInfo(3, 0);

	            String attrList = header.attributeValue("attrList");
	            attrNames4 = ValueParser.splitAttrList(attrList);
	            if (attrNames4.length != 1) {
	                continue;
	            }

	            String pathData = header.attributeValue(attrNames4[0]);
	            // Builds the path as a new shape in cellObjectHolder from the path data string.
	            // The shared library's attributes and the default style are applied before the
	            // flags.
	            ShapeObject pathShape = LineArrowHelper
	                    .createTextObject(cellObjectHolder, pathData,
	                            1, 1, null, -1);
	            TagRegistry.applyAttLibs(pathShape, getSheetContext());
	            FcShapeLayout.applyDefaultStyle(pathShape);

	            // Flags are applied only when a p0143 options element has created pathFlags.
	            if (pathFlags != null && pathFlags.length == 3) {
	                pathShape.setPathLock(pathFlags[0]);
	                pathShape.setPathReverse(pathFlags[1]);
	                pathShape.setPathClose(pathFlags[2]);
	            }

	            pathShape.setRotateAngle(0.0F);
	            targetShape.addAnimationPath(pathShape);
	            // The path is referred to by its column number, in the same way as the target
	            // shape.
	            info.setPathID(pathShape.getColumnNumber());
	        }
	    }
	}

	/**
	 * Reads emphasis effects, class 1. Each locID sets its effect index and then reads a fixed
	 * attribute list, skipping the rest of that child when the count differs. Speeds go through
	 * parseSpeed, and colors are stored as the packed RGB int of ValueParser.parseColor.
	 */
	private void parseEmphasisEffect(Element element, AnimationInfo info) {
	    List animations = element.elements();
	    int num = animations.size();
	    // the scale direction carries over between sibling effects
	    int scaleDirect = 0;

	    for (int i = 0; i < num; i++) {
	        Element header = (Element) animations.get(i);
	        String locId = header.attributeValue("locID");

	        if ("p0120".equals(locId)) {
	            info.setEffectInfo(1, 0);
	            String attrList = header.attributeValue("attrList");
	            attrNames4 = ValueParser.splitAttrList(attrList);
	            // Four attributes: speed, direction, preset size and custom size.
	            if (attrNames4.length != 4) continue;
	            String speed = header.attributeValue(attrNames4[0]);
	            if (speed != null && speed.length() > 0) {
	                info.setSpeed(parseSpeed(speed));
	            }
	            String effectOption = header.attributeValue(attrNames4[1]);
	            if (effectOption != null && effectOption.length() > 0) {
	                if ("horizontal".equals(effectOption)) scaleDirect = 0;
	                else if ("vertical".equals(effectOption)) scaleDirect = 1;
	                else if ("both".equals(effectOption)) scaleDirect = 2;
	            }
	            // The direction is stored even when its attribute is absent.
	            info.setEmphScaleDirect(scaleDirect);
	            String option = header.attributeValue(attrNames4[2]);
	            if (option != null && option.length() > 0) {
	                int runtime = 0;
	                // Presets map to an index and a matching factor: EMPH_SIZES 0 to 3 give 0.25,
	                // 0.5, 1.5 and 4.0. An unmatched preset keeps index 0 with 0.25.
	                float customSize = 0.25F;
	                if (ExportConstants.EMPH_SIZES[0].equals(option)) {
	                    runtime = 0;
	                } else if (ExportConstants.EMPH_SIZES[1].equals(option)) {
	                    runtime = 1;
	                    customSize = 0.5F;
	                } else if (ExportConstants.EMPH_SIZES[2].equals(option)) {
	                    runtime = 2;
	                    customSize = 1.5F;
	                } else if (ExportConstants.EMPH_SIZES[3].equals(option)) {
	                    runtime = 3;
	                    customSize = 4.0F;
	                }
	                info.setEmphScaleSize(runtime);
	                info.setEmphScaleCustomSize(customSize);
	            }
	            option = header.attributeValue(attrNames4[3]);
	            if (option != null && option.length() > 0) {
	                // A custom size overrides the preset, and index -1 marks the size as custom.
	                info.setEmphScaleSize(-1);
	                float runtime = ValueParser.parseFloat(option, 1.5F);
	                // The factor is rounded half up at four decimals, with 1.5 as the parse
	                // default. For example 1.23456 becomes 123.456, then 123.46, then about
	                // 1.2346.
	                runtime *= 100;
	                BigDecimal decimal = new BigDecimal(runtime);
	                decimal = decimal.setScale(2, BigDecimal.ROUND_HALF_UP);
	                runtime = decimal.floatValue();
	                runtime /= 100;
	                info.setEmphScaleCustomSize(runtime);
	            }
	        } else if ("p0121".equals(locId)) {
	            // Two attributes: speed and color.
	            info.setEffectInfo(1, 2);
	            String attrList = header.attributeValue("attrList");
	            attrNames4 = ValueParser.splitAttrList(attrList);
	            if (attrNames4.length != 2) continue;
	            String speed = header.attributeValue(attrNames4[0]);
	            if (speed != null && speed.length() > 0) {
	                info.setSpeed(parseSpeed(speed));
	            }
	            String clrcolor = header.attributeValue(attrNames4[1]);
	            if (clrcolor != null && clrcolor.length() > 0) {
	                int intValue = ValueParser.parseColor(clrcolor).getRGB();
	                info.setEmphColor(intValue);
	            }
	        } else if ("p0122".equals(locId)) {
	            // Two attributes: font name and period, the period mapped through parsePeriod.
	            info.setEffectInfo(1, 6);
	            String attrList = header.attributeValue("attrList");
	            attrNames4 = ValueParser.splitAttrList(attrList);
	            if (attrNames4.length != 2) continue;
	            String effectFont = header.attributeValue(attrNames4[0]);
	            if (effectFont != null && effectFont.length() > 0) {
	                info.setEmphFont(effectFont);
	            }
	            String htmlString = header.attributeValue(attrNames4[1]);
	            if (htmlString != null && htmlString.length() > 0) {
	                int count = parsePeriod(htmlString);
	                info.setPeriod(count);
	            }
	        } else if ("p0123".equals(locId)) {
	            info.setEffectInfo(1, 8);
	            String attrList = header.attributeValue("attrList");
	            attrNames4 = ValueParser.splitAttrList(attrList);
	            // Four attributes: speed, direction, spin amount and custom angle.
	            if (attrNames4.length != 4) continue;
	            String speed = header.attributeValue(attrNames4[0]);
	            if (speed != null && speed.length() > 0) {
	                info.setSpeed(parseSpeed(speed));
	            }
	            String direct = header.attributeValue(attrNames4[1]);
	            if (direct != null && direct.length() > 0) {
	                // "true" gives direction 0, and any other non-empty value gives 1.
	                if ("true".equals(direct)) {
	                    info.setEmphRotoalDirect(0);
	                } else {
	                    info.setEmphRotoalDirect(1);
	                }
	            }
	            String scaleSize = header.attributeValue(attrNames4[2]);
	            if (scaleSize != null && scaleSize.length() > 0) {
	                int emphScaleSize;
	                int sizeType;
	                // Each named spin maps to an angle and a size type: quarter 90 with type 0,
	                // half 180 with 1, full 360 with 1, two spins 720 with 1. Anything else falls
	                // back to 90 with 0.
	                if ("quarter spin".equals(scaleSize)) {
	                    emphScaleSize = 90;
	                    sizeType = 0;
	                } else if ("half spin".equals(scaleSize)) {
	                    emphScaleSize = 180;
	                    sizeType = 1;
	                } else if ("full spin".equals(scaleSize)) {
	                    emphScaleSize = 360;
	                    sizeType = 1;
	                } else if ("two spins".equals(scaleSize)) {
	                    emphScaleSize = 720;
	                    sizeType = 1;
	                } else {
	                    emphScaleSize = 90;
	                    sizeType = 0;
	                }
	                info.setEmphScaleSize(sizeType);
	                info.setEmphScaleCustomSize(emphScaleSize);
	            }
	            String customSize = header.attributeValue(attrNames4[3]);
	            if (customSize != null && customSize.length() > 0) {
	                // A custom angle overrides the preset with type -1, and 360 is the parse
	                // default.
	                info.setEmphScaleSize(-1);
	                float runtime = ValueParser.parseFloat(customSize, 360.0F);
	                info.setEmphScaleCustomSize(runtime);
	            }
	        } else if ("p0124".equals(locId)) {
	            info.setEffectInfo(1, 1);
	            String attrList = header.attributeValue("attrList");
	            attrNames4 = ValueParser.splitAttrList(attrList);
	            if (attrNames4.length != 2) continue;
	            String speed = header.attributeValue(attrNames4[0]);
	            if (speed != null && speed.length() > 0) {
	                info.setSpeed(parseSpeed(speed));
	            }
	            String clrcolor = header.attributeValue(attrNames4[1]);
	            if (clrcolor != null && clrcolor.length() > 0) {
	                int intValue = ValueParser.parseColor(clrcolor).getRGB();
	                info.setEmphColor(intValue);
	            }
	        } else if ("p0125".equals(locId)) {
	            // Three attributes: speed, a preset size from EMPH_SIZES (index 0 to 3, or 0 when
	            // unmatched), and a custom size whose parse default is 150.
	            info.setEffectInfo(1, 3);
	            String attrList = header.attributeValue("attrList");
	            attrNames4 = ValueParser.splitAttrList(attrList);
	            if (attrNames4.length != 3) continue;
	            String speed = header.attributeValue(attrNames4[0]);
	            if (speed != null && speed.length() > 0) {
	                info.setSpeed(parseSpeed(speed));
	            }
	            String option = header.attributeValue(attrNames4[1]);
	            if (option != null && option.length() > 0) {
	                int runtime = 0;
	                if (option.equals(ExportConstants.EMPH_SIZES[0])) {
	                    runtime = 0;
	                } else if (option.equals(ExportConstants.EMPH_SIZES[1])) {
	                    runtime = 1;
	                } else if (option.equals(ExportConstants.EMPH_SIZES[2])) {
	                    runtime = 2;
	                } else if (option.equals(ExportConstants.EMPH_SIZES[3])) {
	                    runtime = 3;
	                }
	                info.setEmphScaleSize(runtime);
	            }
	            String customSize = header.attributeValue(attrNames4[2]);
	            if (customSize != null && customSize.length() > 0) {
	                info.setEmphScaleSize(-1);
	                float runtime = ValueParser.parseFloat(customSize, 150.0F);
	                info.setEmphScaleCustomSize(runtime);
	            }
	        } else if ("p0126".equals(locId)) {
	            info.setEffectInfo(1, 5);
	            String attrList = header.attributeValue("attrList");
	            attrNames4 = ValueParser.splitAttrList(attrList);
	            if (attrNames4.length != 2) continue;
	            String speed = header.attributeValue(attrNames4[0]);
	            if (speed != null && speed.length() > 0) {
	                info.setSpeed(parseSpeed(speed));
	            }
	            String clrcolor = header.attributeValue(attrNames4[1]);
	            if (clrcolor != null && clrcolor.length() > 0) {
	                int intValue = ValueParser.parseColor(clrcolor).getRGB();
	                info.setEmphColor(intValue);
	            }
	        } else if ("p0127".equals(locId)) {
	            info.setEffectInfo(1, 7);
	            String attrList = header.attributeValue("attrList");
	            attrNames4 = ValueParser.splitAttrList(attrList);
	            if (attrNames4.length != 3) continue;
	            // Percentages map 25 to 0, 50 to 1, 75 to 2 and 100 to 3. Any other text, such as
	            // 60, gives 1.
	            String percent = header.attributeValue(attrNames4[0]);
	            if (percent != null && percent.length() > 0) {
	                int runtime = 3;
	                if ("25".equals(percent)) {
	                    runtime = 0;
	                } else if ("50".equals(percent)) {
	                    runtime = 1;
	                } else if ("75".equals(percent)) {
	                    runtime = 2;
	                } else if (!"100".equals(percent)) {
	                    runtime = 1;
	                }
	                info.setEmphScaleSize(runtime);
	            }
	            String customSize = header.attributeValue(attrNames4[1]);
	            if (customSize != null && customSize.length() > 0) {
	                info.setEmphScaleSize(-1);
	                float runtime = ValueParser.parseFloat(customSize, 50.0F);
	                info.setEmphScaleCustomSize(runtime);
	            }
	            String period = header.attributeValue(attrNames4[2]);
	            if (period != null && period.length() > 0) {
	                info.setPeriod(parsePeriod(period));
	            }
	        }
	    }
	}

	/**
	 * Reads entrance effects, class 0. Each locID sets an effect index and reads a speed plus at
	 * most one direction attribute, whose words map to the small style numbers listed in each
	 * branch.
	 */
	private void parseEntranceEffect(Element element, AnimationInfo info) {
	    List animations = element.elements();
	    int num = animations.size();
	    // the effect style carries over between sibling effects
	    int runtime = 0;
	    for (int i = 0; i < num; ++i) {
	        Element header = (Element) animations.get(i);
	        String locId = header.attributeValue("locID");
	        // p0080 sets the style even when its direction is absent; the other branches set it
	        // only when the attribute has a value.
	        if ("p0080".equals(locId)) {
	            info.setEffectInfo(0, 0);
	            String attrList = header.attributeValue("attrList");
	            attrNames4 = ValueParser.splitAttrList(attrList);
	            if (attrNames4.length != 2) {
	                continue;
	            }
	            String speed = header.attributeValue(attrNames4[0]);
	            if (speed != null && speed.length() > 0) {
	                info.setSpeed(parseSpeed(speed));
	            }

	            String isHorizontal = header.attributeValue(attrNames4[1]);
	            if (isHorizontal != null && isHorizontal.length() > 0) {
	                if ("horizontal".equals(isHorizontal)) {
	                    runtime = 0;
	                } else if ("vertical".equals(isHorizontal)) {
	                    runtime = 1;
	                }
	            }
	            info.setEffectStyle(runtime);
	        } else if ("p0081".equals(locId)) {
	            info.setEffectInfo(0, 2);
	        } else if ("p0082".equals(locId)) {
	            info.setEffectInfo(0, 4);
	            String attrList = header.attributeValue("attrList");
	            attrNames4 = ValueParser.splitAttrList(attrList);
	            if (attrNames4.length != 2) {
	                continue;
	            }
	            String speed = header.attributeValue(attrNames4[0]);
	            if (speed != null && speed.length() > 0) {
	                info.setSpeed(parseSpeed(speed));
	            }

	            String direct = header.attributeValue(attrNames4[1]);
	            if (direct != null && direct.length() > 0) {
	                if ("in".equals(direct)) {
	                    runtime = 0;
	                } else if ("out".equals(direct)) {
	                    runtime = 1;
	                }
	                info.setEffectStyle(runtime);
	            }
	        } else if ("p0083".equals(locId)) {
	            info.setEffectInfo(0, 6);
	            String attrList = header.attributeValue("attrList");
	            attrNames4 = ValueParser.splitAttrList(attrList);
	            if (attrNames4.length != 2) {
	                continue;
	            }
	            String speed = header.attributeValue(attrNames4[0]);
	            if (speed != null && speed.length() > 0) {
	                info.setSpeed(parseSpeed(speed));
	            }

	            String wipeDirect = header.attributeValue(attrNames4[1]);
	            if (wipeDirect != null && wipeDirect.length() > 0) {
	                if ("left down".equals(wipeDirect)) {
	                    runtime = 0;
	                } else if ("left up".equals(wipeDirect) || "right down".equals(wipeDirect)
	                        || "right up".equals(wipeDirect)) {
	                    runtime = 1;
	                }
	                info.setEffectStyle(runtime);
	            }
	        } else if ("p0084".equals(locId)) {
	            info.setEffectInfo(0, 8);
	            String attrList = header.attributeValue("attrList");
	            attrNames4 = ValueParser.splitAttrList(attrList);
	            if (attrNames4.length != 2) {
	                continue;
	            }
	            String speed = header.attributeValue(attrNames4[0]);
	            if (speed != null && speed.length() > 0) {
	                info.setSpeed(parseSpeed(speed));
	            }

	            // Numeric directions 1, 2, 3, 4 and 8 map to styles 0 to 4; any other value keeps
	            // the earlier style.
	            String direct = header.attributeValue(attrNames4[1]);
	            if (direct != null && direct.length() > 0) {
	                if ("1".equals(direct)) {
	                    runtime = 0;
	                } else if ("2".equals(direct)) {
	                    runtime = 1;
	                } else if ("3".equals(direct)) {
	                    runtime = 2;
	                } else if ("4".equals(direct)) {
	                    runtime = 3;
	                } else if ("8".equals(direct)) {
	                    runtime = 4;
	                }
	                info.setEffectStyle(runtime);
	            }
	        } else if ("p0085".equals(locId)) {
	            info.setEffectInfo(0, 10);
	            String attrList = header.attributeValue("attrList");
	            attrNames4 = ValueParser.splitAttrList(attrList);
	            if (attrNames4.length != 2) {
	                continue;
	            }
	            String speed = header.attributeValue(attrNames4[0]);
	            if (speed != null && speed.length() > 0) {
	                info.setSpeed(parseSpeed(speed));
	            }

	            String direct = header.attributeValue(attrNames4[1]);
	            if (direct != null && direct.length() > 0) {
	                if ("across".equals(direct)) {
	                    runtime = 0;
	                } else if ("down".equals(direct)) {
	                    runtime = 1;
	                }
	                info.setEffectStyle(runtime);
	            }
	        } else if ("p0086".equals(locId)) {
	            info.setEffectInfo(0, 12);
	            String attrList = header.attributeValue("attrList");
	            attrNames4 = ValueParser.splitAttrList(attrList);
	            if (attrNames4.length != 1) {
	                continue;
	            }
	            String speed = header.attributeValue(attrNames4[0]);
	            if (speed != null && speed.length() > 0) {
	                info.setSpeed(parseSpeed(speed));
	            }
	        } else if ("p0087".equals(locId)) {
	            info.setEffectInfo(0, 14);
	            String attrList = header.attributeValue("attrList");
	            attrNames4 = ValueParser.splitAttrList(attrList);
	            if (attrNames4.length != 2) {
	                continue;
	            }
	            String speed = header.attributeValue(attrNames4[0]);
	            if (speed != null && speed.length() > 0) {
	                info.setSpeed(parseSpeed(speed));
	            }

	            String direct = header.attributeValue(attrNames4[1]);
	            if (direct != null && direct.length() > 0) {
	                if ("in".equals(direct)) {
	                    runtime = 0;
	                } else if ("out".equals(direct)) {
	                    runtime = 1;
	                }
	                info.setEffectStyle(runtime);
	            }
	        } else if ("p0088".equals(locId)) {
	            info.setEffectInfo(0, 16);
	        } else if ("p0089".equals(locId)) {
	            info.setEffectInfo(0, 18);
	            String attrList = header.attributeValue("attrList");
	            attrNames4 = ValueParser.splitAttrList(attrList);
	            if (attrNames4.length != 2) {
	                continue;
	            }
	            String speed = header.attributeValue(attrNames4[0]);
	            if (speed != null && speed.length() > 0) {
	                info.setSpeed(parseSpeed(speed));
	            }

	            String direct = header.attributeValue(attrNames4[1]);
	            if (direct != null && direct.length() > 0) {
	                if ("in".equals(direct)) {
	                    runtime = 0;
	                } else if ("out".equals(direct)) {
	                    runtime = 1;
	                }
	                info.setEffectStyle(runtime);
	            }
	        } else if ("p0090".equals(locId)) {
	            info.setEffectInfo(0, 1);
	            String attrList = header.attributeValue("attrList");
	            attrNames4 = ValueParser.splitAttrList(attrList);
	            if (attrNames4.length != 2) {
	                continue;
	            }
	            String speed = header.attributeValue(attrNames4[0]);
	            if (speed != null && speed.length() > 0) {
	                info.setSpeed(parseSpeed(speed));
	            }

	            String direct = header.attributeValue(attrNames4[1]);
	            if (direct != null && direct.length() > 0) {
	                // The four sides map to 0 to 3, in the order bottom, left, right, top.
	                if ("from bottom".equals(direct)) {
	                    runtime = 0;
	                } else if ("from left".equals(direct)) {
	                    runtime = 1;
	                } else if ("from right".equals(direct)) {
	                    runtime = 2;
	                } else if ("from top".equals(direct)) {
	                    runtime = 3;
	                }
	                info.setEffectStyle(runtime);
	            }
	        } else if ("p0091".equals(locId)) {
	            info.setEffectInfo(0, 3);
	            String attrList = header.attributeValue("attrList");
	            attrNames4 = ValueParser.splitAttrList(attrList);
	            if (attrNames4.length != 2) {
	                continue;
	            }
	            String speed = header.attributeValue(attrNames4[0]);
	            if (speed != null && speed.length() > 0) {
	                info.setSpeed(parseSpeed(speed));
	            }

	            String direct = header.attributeValue(attrNames4[1]);
	            if (direct != null && direct.length() > 0) {
	                // The same sides as p0090, plus the four corners mapped to 4 to 7.
	                if ("from bottom".equals(direct)) {
	                    runtime = 0;
	                } else if ("from left".equals(direct)) {
	                    runtime = 1;
	                } else if ("from right".equals(direct)) {
	                    runtime = 2;
	                } else if ("from top".equals(direct)) {
	                    runtime = 3;
	                } else if ("from bottom-left".equals(direct)) {
	                    runtime = 4;
	                } else if ("from bottom-right".equals(direct)) {
	                    runtime = 5;
	                } else if ("from top-left".equals(direct)) {
	                    runtime = 6;
	                } else if ("from top-right".equals(direct)) {
	                    runtime = 7;
	                }
	                info.setEffectStyle(runtime);
	            }
	        } else if ("p0092".equals(locId)) {
	            info.setEffectInfo(0, 5);
	            String attrList = header.attributeValue("attrList");
	            attrNames4 = ValueParser.splitAttrList(attrList);
	            if (attrNames4.length != 2) {
	                continue;
	            }
	            String speed = header.attributeValue(attrNames4[0]);
	            if (speed != null && speed.length() > 0) {
	                info.setSpeed(parseSpeed(speed));
	            }

	            String direct = header.attributeValue(attrNames4[1]);
	            if (direct != null && direct.length() > 0) {
	                if ("from bottom".equals(direct)) {
	                    runtime = 0;
	                } else if ("from left".equals(direct)) {
	                    runtime = 1;
	                } else if ("from right".equals(direct)) {
	                    runtime = 2;
	                } else if ("from top".equals(direct)) {
	                    runtime = 3;
	                }
	                info.setEffectStyle(runtime);
	            }
	        } else if ("p0093".equals(locId)) {
	            info.setEffectInfo(0, 7);
	            String attrList = header.attributeValue("attrList");
	            attrNames4 = ValueParser.splitAttrList(attrList);
	            if (attrNames4.length != 2) {
	                continue;
	            }
	            String speed = header.attributeValue(attrNames4[0]);
	            if (speed != null && speed.length() > 0) {
	                info.setSpeed(parseSpeed(speed));
	            }

	            String direct = header.attributeValue(attrNames4[1]);
	            if (direct != null && direct.length() > 0) {
	                if ("in".equals(direct)) {
	                    runtime = 0;
	                } else if ("out".equals(direct)) {
	                    runtime = 1;
	                }
	                info.setEffectStyle(runtime);
	            }
	        } else if ("p0094".equals(locId)) {
	            info.setEffectInfo(0, 9);
	            String attrList = header.attributeValue("attrList");
	            attrNames4 = ValueParser.splitAttrList(attrList);
	            if (attrNames4.length != 2) {
	                continue;
	            }
	            String speed = header.attributeValue(attrNames4[0]);
	            if (speed != null && speed.length() > 0) {
	                info.setSpeed(parseSpeed(speed));
	            }

	            String direct = header.attributeValue(attrNames4[1]);
	            if (direct != null && direct.length() > 0) {
	                if ("horizontal in".equals(direct)) {
	                    runtime = 0;
	                } else if ("vertical in".equals(direct)) {
	                    runtime = 1;
	                } else if ("horizontal out".equals(direct)) {
	                    runtime = 2;
	                } else if ("vertical out".equals(direct)) {
	                    runtime = 3;
	                }
	                info.setEffectStyle(runtime);
	            }
	        } else if ("p0095".equals(locId)) {
	            info.setEffectInfo(0, 11);
	            String attrList = header.attributeValue("attrList");
	            attrNames4 = ValueParser.splitAttrList(attrList);
	            if (attrNames4.length != 2) {
	                continue;
	            }
	            String speed = header.attributeValue(attrNames4[0]);
	            if (speed != null && speed.length() > 0) {
	                info.setSpeed(parseSpeed(speed));
	            }

	            String direct = header.attributeValue(attrNames4[1]);
	            if (direct != null && direct.length() > 0) {
	                if ("from bottom".equals(direct)) {
	                    runtime = 0;
	                } else if ("from left".equals(direct)) {
	                    runtime = 1;
	                } else if ("from right".equals(direct)) {
	                    runtime = 2;
	                } else if ("from top".equals(direct)) {
	                    runtime = 3;
	                }
	                info.setEffectStyle(runtime);
	            }
	        } else if ("p0096".equals(locId)) {
	            info.setEffectInfo(0, 13);
	            String attrList = header.attributeValue("attrList");
	            attrNames4 = ValueParser.splitAttrList(attrList);
	            if (attrNames4.length != 1) {
	                continue;
	            }
	            String speed = header.attributeValue(attrNames4[0]);
	            if (speed != null && speed.length() > 0) {
	                info.setSpeed(parseSpeed(speed));
	            }
	        } else if ("p0097".equals(locId)) {
	            info.setEffectInfo(0, 15);
	            String attrList = header.attributeValue("attrList");
	            attrNames4 = ValueParser.splitAttrList(attrList);
	            if (attrNames4.length != 2) {
	                continue;
	            }
	            String speed = header.attributeValue(attrNames4[0]);
	            if (speed != null && speed.length() > 0) {
	                info.setSpeed(parseSpeed(speed));
	            }

	            String direct = header.attributeValue(attrNames4[1]);
	            if (direct != null && direct.length() > 0) {
	                if ("horizontal".equals(direct)) {
	                    runtime = 0;
	                } else if ("vertical".equals(direct)) {
	                    runtime = 1;
	                }
	                info.setEffectStyle(runtime);
	            }
	        } else if ("p0098".equals(locId)) {
	            info.setEffectInfo(0, 17);
	            String attrList = header.attributeValue("attrList");
	            attrNames4 = ValueParser.splitAttrList(attrList);
	            if (attrNames4.length != 1) {
	                continue;
	            }
	            String speed = header.attributeValue(attrNames4[0]);
	            if (speed != null && speed.length() > 0) {
	                info.setSpeed(parseSpeed(speed));
	            }
	        }
	    }
	}

	/**
	 * Reads exit effects, class 2, following the same pattern as parseEntranceEffect but with
	 * target words such as "to bottom" where entrance uses "from bottom".
	 */
	private void parseExitEffect(Element element, AnimationInfo info) {
	    List animations = element.elements();
	    int num = animations.size();
	    // the effect style carries over between sibling effects
	    int runtime = 0;
	    for (int i = 0; i < num; i++) {
	        Element header = (Element) animations.get(i);
	        String locId = header.attributeValue("locID");
	        if ("p0100".equals(locId)) {
	            info.setEffectInfo(2, 0);
	            String attrList = header.attributeValue("attrList");
	            attrNames4 = ValueParser.splitAttrList(attrList);
	            if (attrNames4.length != 2) {
	                continue;
	            }
	            String speed = header.attributeValue(attrNames4[0]);

	            if (speed != null && speed.length() > 0) {
	                info.setSpeed(parseSpeed(speed));
	            }
	            String lineDirect = header.attributeValue(attrNames4[1]);
	            if (lineDirect != null && lineDirect.length() > 0) {
	                if ("horizontal".equals(lineDirect)) {
	                    runtime = 0;
	                } else if ("vertical".equals(lineDirect)) {
	                    runtime = 1;
	                }
	            }
	            info.setEffectStyle(runtime);
	        } else if ("p0101".equals(locId)) {
	            info.setEffectInfo(2, 2);
	            String attrList = header.attributeValue("attrList");
	            attrNames4 = ValueParser.splitAttrList(attrList);
	            if (attrNames4.length != 2) {
	                continue;
	            }
	            String speed = header.attributeValue(attrNames4[0]);
	            if (speed != null && speed.length() > 0) {
	                info.setSpeed(parseSpeed(speed));
	            }

	            String lineDirect = header.attributeValue(attrNames4[1]);
	            if (lineDirect != null && lineDirect.length() > 0) {
	                if ("to bottom".equals(lineDirect)) {
	                    runtime = 0;
	                } else if ("to left".equals(lineDirect)) {
	                    runtime = 1;
	                } else if ("to right".equals(lineDirect)) {
	                    runtime = 2;
	                } else if ("to top".equals(lineDirect)) {
	                    runtime = 3;
	                } else if ("to bottom-left".equals(lineDirect)) {
	                    runtime = 4;
	                } else if ("to bottom-right".equals(lineDirect)) {
	                    runtime = 5;
	                } else if ("to top-left".equals(lineDirect)) {
	                    runtime = 6;
	                } else if ("to top-right".equals(lineDirect)) {
	                    runtime = 7;
	                }
	                info.setEffectStyle(runtime);
	            }
	        } else if ("p0102".equals(locId)) {
	            info.setEffectInfo(2, 4);
	            String attrList = header.attributeValue("attrList");
	            attrNames4 = ValueParser.splitAttrList(attrList);
	            if (attrNames4.length != 2) {
	                continue;
	            }
	            String speed = header.attributeValue(attrNames4[0]);
	            if (speed != null && speed.length() > 0) {
	                info.setSpeed(parseSpeed(speed));
	            }

	            String lineDirect = header.attributeValue(attrNames4[1]);
	            if (lineDirect != null && lineDirect.length() > 0) {
	                if ("to bottom".equals(lineDirect)) {
	                    runtime = 0;
	                } else if ("to left".equals(lineDirect)) {
	                    runtime = 1;
	                } else if ("to right".equals(lineDirect)) {
	                    runtime = 2;
	                } else if ("to top".equals(lineDirect)) {
	                    runtime = 3;
	                }
	                info.setEffectStyle(runtime);
	            }
	        } else if ("p0103".equals(locId)) {
	            info.setEffectInfo(2, 6);
	            String attrList = header.attributeValue("attrList");
	            attrNames4 = ValueParser.splitAttrList(attrList);
	            if (attrNames4.length != 2) {
	                continue;
	            }
	            String speed = header.attributeValue(attrNames4[0]);
	            if (speed != null && speed.length() > 0) {
	                info.setSpeed(parseSpeed(speed));
	            }

	            String lineDirect = header.attributeValue(attrNames4[1]);
	            if (lineDirect != null && lineDirect.length() > 0) {
	                if ("in".equals(lineDirect)) {
	                    runtime = 0;
	                } else if ("out".equals(lineDirect)) {
	                    runtime = 1;
	                }
	                info.setEffectStyle(runtime);
	            }
	        } else if ("p0104".equals(locId)) {
	            info.setEffectInfo(2, 8);
	            String attrList = header.attributeValue("attrList");
	            attrNames4 = ValueParser.splitAttrList(attrList);
	            if (attrNames4.length != 2) {
	                continue;
	            }
	            String speed = header.attributeValue(attrNames4[0]);
	            if (speed != null && speed.length() > 0) {
	                info.setSpeed(parseSpeed(speed));
	            }

	            String lineDirect = header.attributeValue(attrNames4[1]);
	            if (lineDirect != null && lineDirect.length() > 0) {
	                if ("horizontal in".equals(lineDirect)) {
	                    runtime = 0;
	                } else if ("vertical in".equals(lineDirect)) {
	                    runtime = 1;
	                } else if ("horizontal out".equals(lineDirect)) {
	                    runtime = 2;
	                } else if ("vertical out".equals(lineDirect)) {
	                    runtime = 3;
	                }
	                info.setEffectStyle(runtime);
	            }
	        } else if ("p0105".equals(locId)) {
	            info.setEffectInfo(2, 10);
	            String attrList = header.attributeValue("attrList");
	            attrNames4 = ValueParser.splitAttrList(attrList);
	            if (attrNames4.length != 2) {
	                continue;
	            }
	            String speed = header.attributeValue(attrNames4[0]);
	            if (speed != null && speed.length() > 0) {
	                info.setSpeed(parseSpeed(speed));
	            }

	            String lineDirect = header.attributeValue(attrNames4[1]);
	            if (lineDirect != null && lineDirect.length() > 0) {
	                if ("to bottom".equals(lineDirect)) {
	                    runtime = 0;
	                } else if ("to left".equals(lineDirect)) {
	                    runtime = 1;
	                } else if ("to right".equals(lineDirect)) {
	                    runtime = 2;
	                } else if ("to top".equals(lineDirect)) {
	                    runtime = 3;
	                }
	                info.setEffectStyle(runtime);
	            }
	        } else if ("p0106".equals(locId)) {
	            info.setEffectInfo(2, 12);
	            String attrList = header.attributeValue("attrList");
	            attrNames4 = ValueParser.splitAttrList(attrList);
	            if (attrNames4.length != 1) {
	                continue;
	            }
	            String speed = header.attributeValue(attrNames4[0]);
	            if (speed != null && speed.length() > 0) {
	                info.setSpeed(parseSpeed(speed));
	            }
	        } else if ("p0107".equals(locId)) {
	            info.setEffectInfo(2, 14);
	            String attrList = header.attributeValue("attrList");
	            attrNames4 = ValueParser.splitAttrList(attrList);
	            if (attrNames4.length != 2) {
	                continue;
	            }
	            String speed = header.attributeValue(attrNames4[0]);
	            if (speed != null && speed.length() > 0) {
	                info.setSpeed(parseSpeed(speed));
	            }

	            String lineDirect = header.attributeValue(attrNames4[1]);
	            if (lineDirect != null && lineDirect.length() > 0) {
	                if ("horizontal".equals(lineDirect)) {
	                    runtime = 0;
	                } else if ("vertical".equals(lineDirect)) {
	                    runtime = 1;
	                }
	                info.setEffectStyle(runtime);
	            }
	        } else if ("p0108".equals(locId)) {
	            info.setEffectInfo(2, 16);
	            String attrList = header.attributeValue("attrList");
	            attrNames4 = ValueParser.splitAttrList(attrList);
	            if (attrNames4.length != 1) {
	                continue;
	            }
	            String speed = header.attributeValue(attrNames4[0]);
	            if (speed != null && speed.length() > 0) {
	                info.setSpeed(parseSpeed(speed));
	            }
	        } else if ("p0109".equals(locId)) {
	            info.setEffectInfo(2, 18);
	            String attrList = header.attributeValue("attrList");
	            attrNames4 = ValueParser.splitAttrList(attrList);
	            if (attrNames4.length != 2) {
	                continue;
	            }
	            String speed = header.attributeValue(attrNames4[0]);
	            if (speed != null && speed.length() > 0) {
	                info.setSpeed(parseSpeed(speed));
	            }

	            String direct = header.attributeValue(attrNames4[1]);
	            if (direct != null && direct.length() > 0) {
	                if ("in".equals(direct)) {
	                    runtime = 0;
	                } else if ("out".equals(direct)) {
	                    runtime = 1;
	                }
	                info.setEffectStyle(runtime);
	            }
	        } else if ("p0110".equals(locId)) {
	            info.setEffectInfo(2, 1);
	            String attrList = header.attributeValue("attrList");
	            attrNames4 = ValueParser.splitAttrList(attrList);
	            if (attrNames4.length != 2) {
	                continue;
	            }
	            String speed = header.attributeValue(attrNames4[0]);
	            if (speed != null && speed.length() > 0) {
	                info.setSpeed(parseSpeed(speed));
	            }

	            String direct = header.attributeValue(attrNames4[1]);
	            if (direct != null && direct.length() > 0) {
	                if ("from bottom".equals(direct)) {
	                    runtime = 0;
	                } else if ("from left".equals(direct)) {
	                    runtime = 1;
	                } else if ("from right".equals(direct)) {
	                    runtime = 2;
	                } else if ("from top".equals(direct)) {
	                    runtime = 3;
	                }
	                info.setEffectStyle(runtime);
	            }
	        } else if ("p0111".equals(locId)) {
	            info.setEffectInfo(2, 3);
	            String attrList = header.attributeValue("attrList");
	            attrNames4 = ValueParser.splitAttrList(attrList);
	            if (attrNames4.length != 2) {
	                continue;
	            }
	            // The first attribute is the speed, as in every other branch.
	            String type = header.attributeValue(attrNames4[0]);
	            if (type != null && type.length() > 0) {
	                info.setSpeed(parseSpeed(type));
	            }

	            String direct = header.attributeValue(attrNames4[1]);
	            if (direct != null && direct.length() > 0) {
	                if ("in".equals(direct)) {
	                    runtime = 0;
	                } else if ("out".equals(direct)) {
	                    runtime = 1;
	                }
	                info.setEffectStyle(runtime);
	            }
	        } else if ("p0112".equals(locId)) {
	            info.setEffectInfo(2, 5);
	            String attrList = header.attributeValue("attrList");
	            attrNames4 = ValueParser.splitAttrList(attrList);
	            if (attrNames4.length != 2) {
	                continue;
	            }
	            String speed = header.attributeValue(attrNames4[0]);
	            if (speed != null && speed.length() > 0) {
	                info.setSpeed(parseSpeed(speed));
	            }

	            String direct = header.attributeValue(attrNames4[1]);
	            if (direct != null && direct.length() > 0) {
	                // Only "left down" gives 0; the other three diagonal words give 1.
	                if ("left down".equals(direct)) {
	                    runtime = 0;
	                } else if ("left up".equals(direct) || "right down".equals(direct)
	                        || "right up".equals(direct)) {
	                    runtime = 1;
	                }
	                info.setEffectStyle(runtime);
	            }
	        } else if ("p0113".equals(locId)) {
	            info.setEffectInfo(2, 7);
	            String attrList = header.attributeValue("attrList");
	            attrNames4 = ValueParser.splitAttrList(attrList);
	            if (attrNames4.length != 2) {
	                continue;
	            }
	            String speed = header.attributeValue(attrNames4[0]);
	            if (speed != null && speed.length() > 0) {
	                info.setSpeed(parseSpeed(speed));
	            }

	            String direct = header.attributeValue(attrNames4[1]);
	            if (direct != null && direct.length() > 0) {
	                if ("1".equals(direct)) {
	                    runtime = 0;
	                } else if ("2".equals(direct)) {
	                    runtime = 1;
	                } else if ("3".equals(direct)) {
	                    runtime = 2;
	                } else if ("4".equals(direct)) {
	                    runtime = 3;
	                } else if ("8".equals(direct)) {
	                    runtime = 4;
	                }
	                info.setEffectStyle(runtime);
	            }
	        } else if ("p0114".equals(locId)) {
	            info.setEffectInfo(2, 9);
	            String attrList = header.attributeValue("attrList");
	            attrNames4 = ValueParser.splitAttrList(attrList);
	            if (attrNames4.length != 2) {
	                continue;
	            }
	            String speed = header.attributeValue(attrNames4[0]);
	            if (speed != null && speed.length() > 0) {
	                info.setSpeed(parseSpeed(speed));
	            }

	            String direct = header.attributeValue(attrNames4[1]);
	            if (direct != null && direct.length() > 0) {
	                if ("across".equals(direct)) {
	                    runtime = 0;
	                } else if ("down".equals(direct)) {
	                    runtime = 1;
	                }
	                info.setEffectStyle(runtime);
	            }
	        } else if ("p0115".equals(locId)) {
	            info.setEffectInfo(2, 11);
	            String attrList = header.attributeValue("attrList");
	            attrNames4 = ValueParser.splitAttrList(attrList);
	            if (attrNames4.length != 1) {
	                continue;
	            }
	            String speed = header.attributeValue(attrNames4[0]);
	            if (speed != null && speed.length() > 0) {
	                info.setSpeed(parseSpeed(speed));
	            }
	        } else if ("p0116".equals(locId)) {
	            info.setEffectInfo(2, 13);
	            String attrList = header.attributeValue("attrList");
	            attrNames4 = ValueParser.splitAttrList(attrList);
	            if (attrNames4.length != 2) {
	                continue;
	            }
	            String speed = header.attributeValue(attrNames4[0]);
	            if (speed != null && speed.length() > 0) {
	                info.setSpeed(parseSpeed(speed));
	            }

	            String direct = header.attributeValue(attrNames4[1]);
	            if (direct != null && direct.length() > 0) {
	                if ("in".equals(direct)) {
	                    runtime = 0;
	                } else if ("out".equals(direct)) {
	                    runtime = 1;
	                }
	                info.setEffectStyle(runtime);
	            }
	        } else if ("p0117".equals(locId)) {
	            info.setEffectInfo(2, 15);
	        } else if ("p0118".equals(locId)) {
	            info.setEffectInfo(2, 17);
	        }
	    }
	}

	/**
	 * Reads animation options from element text. p0144 gives the scale size as an int, p0145 to
	 * p0147 are true/false flags compared without case, and p0158 to p0160 are the three path
	 * flags.
	 */
	private void parseAnimationOptions(Element element, AnimationInfo info) {
		// A fresh array is made for each options element, so any flag absent from this element
		// reads false.
		pathFlags = new boolean[3];
		List children = element.elements();
		int count = children.size();
		for (int i = 0; i < count; i++) {
			Element header = (Element) children.get(i);
			String locId = header.attributeValue("locID");
			if ("p0144".equals(locId)) {
				String sc = header.getText();
				int scale = ValueParser.parseIntValue(sc);
				info.setEmphScaleSize(scale);
			} else if ("p0145".equals(locId)) {
				String sc = header.getText();
				// Anything other than true, case ignored and including empty text, clears the
				// flag.
				if ("true".equalsIgnoreCase(sc)) {
					info.setCalmStart(true);
				} else {
					info.setCalmStart(false);
				}
			} else if ("p0146".equals(locId)) {
				String sc = header.getText();
				if ("true".equalsIgnoreCase(sc)) {
					info.setCalmEnd(true);
				} else {
					info.setCalmEnd(false);
				}
			} else if ("p0147".equals(locId)) {
				String sc = header.getText();
				if ("true".equalsIgnoreCase(sc)) {
					info.setAutoFlip(true);
				} else {
					info.setAutoFlip(false);
				}
			} else if ("p0158".equals(locId)) {
				String sc = header.getText();
				boolean flag = ValueParser.parseBooleanOrDefault(sc, false);
				pathFlags[0] = flag;
			} else if ("p0159".equals(locId)) {
				String sc = header.getText();
				boolean flag = ValueParser.parseBooleanOrDefault(sc, false);
				pathFlags[1] = flag;
			} else if ("p0160".equals(locId)) {
				String sc = header.getText();
				boolean flag = ValueParser.parseBooleanOrDefault(sc, false);
				pathFlags[2] = flag;
			}
		}

	}

	/**
	 * Reads build options: p0070 after-play behaviour, p0071 text build, and p0061 sound. The
	 * sound name is first looked up among the built-in sounds and otherwise loaded as a file.
	 */
	private void parseBuildOptions(Element element, AnimationInfo info,
			BasicSlide bs) {
		List children = element.elements();
		if (children == null)
			return;
		int num = children.size();
		for (int i = 0; i < num; i++) {
			Element header = (Element) children.get(i);
			String locId = header.attributeValue("locID");
			if ("p0070".equals(locId)) {
				List list = header.elements();
				// Only the first child sets the after-play code. A p0165 with a color gives 1 and
				// stores the color, and an empty p0165 gives 2. p0137 keeps 3 when its text is
				// true and gives 2 otherwise; p0138 gives 4 for true and 2 otherwise. Any other
				// child gives 2, and with no children the code is not set.
				int v = 3;
				if (list != null && list.size() > 0) {
					Element header1 = (Element) list.get(0);
					locId = header1.attributeValue("locID");
					if ("p0165".equals(locId)) {
						String str = header1.getText();
						if (str != null && str.length() > 0) {
							int clr = ValueParser.parseColor(str).getRGB();
							info.setAfterPlayColor(clr);
							v = 1;
						}else{
							v = 2;
						}
					}else if("p0137".equals(locId)){
						String s = header1.getText();
						if (s == null || s.length() <= 0 || !"true".equals(s)) {
							v = 2;
						}
					}else if("p0138".equals(locId)){
						String s = header1.getText();
						if (s != null && s.length() > 0 && "true".equals(s)) {
							v = 4;
						}else{
							v = 2;
						}
					}else{
						v = 2;
					}
					info.setEffectAfterPlay(v);
				}
			} else if ("p0071".equals(locId)) {
				String attrList = header.attributeValue("attrList");
				attrNames4 = ValueParser.splitAttrList(attrList);
				// At least four attributes are required: build unit, interval, play with shape and
				// reverse.
				if (attrNames4.length < 4) {
					attrNames4 = null;
					continue;
				}
				String star = header.attributeValue(attrNames4[0]);
				if (star != null && star.length() > 0) {
					int v = 0;
					// "all at once" is 0, "by word" 1 and "by letter" 2; unknown text gives 0.
					if ("all at once".equals(star)) {
						v = 0;
					} else if ("by word".equals(star)) {
						v = 1;
					} else if ("by letter".equals(star)) {
						v = 2;
					}
					info.setTextStyle(v);
				}
				String interval = header.attributeValue(attrNames4[1]);
				// Any interval value turns interval playback on and stores the value parsed by
				// parseSeconds.
				if (interval != null && interval.length() > 0) {
					info.setParagraphNeedInterval(true);
					info.setParagraphIntervalTime(ValueParser.parseSeconds(interval));
				}
				String playShape = header.attributeValue(attrNames4[2]);
				if (playShape != null && playShape.length() > 0) {
					info.setPlayShape("true".equals(playShape));
				}
				String direction = header.attributeValue(attrNames4[3]);
				if (direction != null && direction.length() > 0) {
					// Only true is written, so any other value leaves reverse as it was.
					if ("true".equals(direction)) {
						info.setReverse(true);
					}
				}
			} else if ("p0061".equals(locId)) {
				String attrList = header.attributeValue("attrList");
				String[] attrs = ValueParser.splitAttrList(attrList);
				String soundName = header.attributeValue(attrs[0]);
				boolean builtIn = false;
				// A name matching a built-in sound, case ignored, stores that sound's index.
				// Otherwise the second attribute is loaded as a file, and its list position is
				// stored with sound index -1. A load that yields no path leaves both unset.
				for (int k = 0; k < ExportConstants.SOUND_NAMES.length; k++) {
					if (ExportConstants.SOUND_NAMES[k].equalsIgnoreCase(soundName)) {
						info.setSoundIndex(k);
						builtIn = true;
						break;
					}
				}
				if (!builtIn) {
					String sound = header
							.attributeValue(attrs[1]);
					int index = registerSoundPath(header, sound);
					if (index >= 0) {
						info.setSoundPath(index);
						info.setSoundIndex(-1);
					}
				}
			}
		}
	}

	/**
	 * Reads the start condition, delay, speed, repeat and rewind from five or more attributes;
	 * with fewer, nothing is set.
	 */
	private void parseAnimationTrigger(Element element, AnimationInfo info) {
		String attrList = element.attributeValue("attrList");
		attrNames4 = ValueParser.splitAttrList(attrList);
		int count = attrNames4.length;
		if (count < 5) {
			attrNames4 = null;
		} else {
			String star = element.attributeValue(attrNames4[0]);
			if (star != null && star.length() > 0) {
				int v = 0;
				// "with previous" gives 1 and "after previous" gives 2; any other text, including
				// on click, gives 0.
				if ("with previous".equals(star)) {
					v = 1;
				} else if ("after previous".equals(star)) {
					v = 2;
				}
				info.setStartCondition(v);
			}
			String interval = element.attributeValue(attrNames4[1]);
			if (interval != null && interval.length() > 0) {
				info.setPlayDelay(ValueParser.parseSeconds(interval));
			}
			String playShape = element.attributeValue(attrNames4[2]);
			if (playShape != null && playShape.length() > 0) {
				int v = 0;
				// Unlisted speed text gives 2 here, which is also what "medium" gets, whereas
				// parseSpeed returns 0 for unknown text.
				if ("very slow".equals(playShape)) {
					v = 0;
				} else if ("slow".equals(playShape)) {
					v = 1;
				} else if ("fast".equals(playShape)) {
					v = 3;
				} else if ("very fast".equals(playShape)) {
					v = 4;
				} else {
					v = 2;
				}
				info.setSpeed(v);
			}

			String direction = element.attributeValue(attrNames4[3]);
			if (direction != null && direction.length() > 0) {
				int v = 0;
				// Repeat counts 2, 3, 4, 5 and 10 map to 1 to 5, "until next click" to 6 and
				// "until end of slide" to 7. Anything else, such as 1, maps to 0.
				if ("2".equals(direction)) {
					v = 1;
				} else if ("3".equals(direction)) {
					v = 2;
				} else if ("4".equals(direction)) {
					v = 3;
				} else if ("5".equals(direction)) {
					v = 4;
				} else if ("10".equals(direction)) {
					v = 5;
				} else if ("until next click".equals(direction)) {
					v = 6;
				} else if ("until end of slide".equals(direction)) {
					v = 7;
				} else {
					v = 0;
				}

				info.setRepeat(v);
			}
			String rewind = element.attributeValue(attrNames4[4]);
			if (rewind != null && rewind.length() > 0) {
				info.setBackAfterPlay("true".equals(rewind));
			}
		}
	}

	/**
	 * Maps speed words to 0 for very slow through 4 for very fast; unknown text also gives 0.
	 */
	private int parseSpeed(String str) {

		if ("very slow".equals(str))
			return 0;
		if ("slow".equals(str))
			return 1;
		if ("medium".equals(str))
			return 2;
		if ("fast".equals(str))
			return 3;
		if ("very fast".equals(str))
			return 4;
		return 0;
	}

	/**
	 * Matches the exact period string: 3.0 gives 1, 2.0 gives 2, 1.0 gives 3, 0.5 gives 4, and
	 * either until value gives 5. Anything else, such as 3, gives 0.
	 */
	private int parsePeriod(String str) {
		if ("3.0".equals(str))
			return 1;
		if ("2.0".equals(str))
			return 2;
		if ("1.0".equals(str))
			return 3;
		if ("0.5".equals(str))
			return 4;
		if ("until next click".equals(str) || "until end of slide".equals(str))
			return 5;
		return 0;
	}

	/**
	 * Maps a master type name to its index in MASTER_TYPES, 0 to 3. A missing type counts as 1,
	 * and an unknown one returns -1, which parseMaster ignores.
	 */
	private int parseMasterType(String type) {
		String[] names = ExportConstants.MASTER_TYPES;
		if (names[0].equals(type))
			return 0;
		if (names[1].equals(type) || type == null)
			return 1;
		if (names[2].equals(type))
			return 2;
		if (names[3].equals(type))
			return 3;
		return -1;
	}

	/**
	 * Builds an attribute set carrying a font color scheme index from the element's w0030
	 * children. Each valid index from 0 to 7 is applied in turn, and an out-of-range or unparsable
	 * index is ignored.
	 */
	private ESimpleAttributeSet createColorSchemeStyle(Element element) {
		ESimpleAttributeSet set = new ESimpleAttributeSet(CharCodes.emptyShorts);
		List children = element.elements();
		int count = children.size();
		for (int i = 0; i < count; i++) {
			Element header = (Element) children.get(i);
			if ("w0030".equals(header.attributeValue("locID"))) {
				String[] attrs = ValueParser.splitAttrList(header.attributeValue("attrList"));
				if (attrs.length == 1) {
					String value = header.attributeValue(attrs[0]);
					if (HtmlUtils.isNotEmpty(value)) {
						int index = NumberUtil2.parseInt(value, -1);
						if (index >= 0 && index <= 7) {
							styleManager.setFontColorScheme(set, index);
						}
					}
				}
			}
		}
		return set;
	}

	/**
	 * Groups the w0027 entries under the named template element into one IntObjectMap per template
	 * name, keyed by index, and stores each map in styleTables. Entries of one name must be
	 * consecutive: a name change closes the current map, and a name seen again later starts a new
	 * map that replaces the stored one.
	 */
	private void loadTemplateStyles() {
		Element element = findNamedElement("\u6f14\u793a\u6587\u7a3f");
		if (element != null) {
			List list = element.elements();
			int count = list.size();
			boolean found = false;
			for (int i = 0; i < count; i++) {
				element = (Element) list.get(i);
				if ("w0027".equals(element.attributeValue("locID"))) {
					String[] attrs = ValueParser.splitAttrList(element.attributeValue("attrList"));
					if (attrs.length == 2) {
						String name = element.attributeValue(attrs[0]);
						if (HtmlUtils.isNotEmpty(name)) {
							String indexText = element.attributeValue(attrs[1]);
							if (HtmlUtils.isNotEmpty(indexText)) {
								int index = NumberUtil2.parseInt(indexText, 0);
								// Only indices above 0 count; 0 or an unparsable index is skipped.
								if (index > 0) {
									if (currentStyleTable == null) {
										currentStyleTable = new IntObjectMap(12);
									}
									if (styleTables == null) {
										styleTables = new Hashtable<>();
									}
									if (currentTemplateName != null) {
										if (!name.equals(currentTemplateName)) {
											styleTables.put(currentTemplateName, currentStyleTable);
											currentStyleTable = new IntObjectMap(12);
											currentTemplateName = name;
										}
									} else {
										currentTemplateName = name;
									}
									currentStyleTable.put(index, createColorSchemeStyle(element));
									found = true;
								}
							}
						}
					}
				}
			}
			// The last open map is stored only if at least one entry was added.
			if (found) {
				styleTables.put(currentTemplateName, currentStyleTable);
			}
			currentTemplateName = null;
			currentStyleTable = null;
			// element now holds the last child the loop visited, so its grandparent is the named
			// element's parent, and that is what gets detached.
			element.getParent().getParent().detach();
		}
	}

	/**
	 * Stores a fresh attribute set with the entry's font color scheme (0 to 7) in
	 * paragraphStyleMap for each named w0027 entry under the color index element. A later valid
	 * w0030 child replaces the earlier set for the same name.
	 */
	private void loadColorSchemeStyles() {
		Element element = findNamedElement("\u7b80\u62a5\u5236\u4f5c\u6837\u5f0f\u4e2d\u7684\u989c\u8272\u7d22\u5f15");
		if (element != null) {
			List list = element.elements();
			int count = list.size();
			for (int i = 0; i < count; i++) {
				element = (Element) list.get(i);
				if ("w0027".equals(element.attributeValue("locID"))) {
					String[] attrs = ValueParser.splitAttrList(element.attributeValue("attrList"));
					if (attrs.length == 2) {
						String name = element.attributeValue(attrs[0]);
						if (HtmlUtils.isNotEmpty(name)) {
							List children = element.elements();
							if (element != null) {
								int childCount = children.size();
								for (int j = 0; j < childCount; j++) {
									element = (Element) children.get(j);
									if ("w0030".equals(element.attributeValue("locID"))) {
										String[] childAttrs = ValueParser.splitAttrList(element.attributeValue("attrList"));
										if (childAttrs.length == 1) {
											String value = element.attributeValue(childAttrs[0]);
											if (HtmlUtils.isNotEmpty(value)) {
												int index = NumberUtil2.parseInt(value, -1);
												if (index >= 0 && index <= 7) {
													if (paragraphStyleMap == null) {
														paragraphStyleMap = new HashMap<>();
													}
													ESimpleAttributeSet set = new ESimpleAttributeSet(CharCodes.emptyShorts);
													styleManager.setFontColorScheme(set, index);
													paragraphStyleMap.put(name, set);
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
			// Detaches the element two levels above the last element the loops reached.
			element.getParent().getParent().detach();
		}
	}

	public int getParsingFileType() {
		return 23;
	}

	/**
	 * Maps a layout name, case ignored, to a layout type. LAYOUT_NAMES 1 to 11 give 0, 1, 8, 18,
	 * 17, 15, 9, 10, 11, 13 and 14, LAYOUT_NAMES 0 gives 7, and an empty or unknown name gives 16.
	 */
	public int parseLayoutType(String typeName) {
		int layout = 16;
		if (HtmlUtils.isNotEmpty(typeName)) {
			if (ExportConstants.LAYOUT_NAMES[1].equalsIgnoreCase(typeName))
				layout = 0;
			else if (ExportConstants.LAYOUT_NAMES[2].equalsIgnoreCase(typeName))
				layout = 1;
			else if (ExportConstants.LAYOUT_NAMES[3].equalsIgnoreCase(typeName))
				layout = 8;
			else if (ExportConstants.LAYOUT_NAMES[4].equalsIgnoreCase(typeName))
				layout = 18;
			else if (ExportConstants.LAYOUT_NAMES[5].equalsIgnoreCase(typeName))
				layout = 17;
			else if (ExportConstants.LAYOUT_NAMES[6].equalsIgnoreCase(typeName))
				layout = 15;
			else if (ExportConstants.LAYOUT_NAMES[7].equalsIgnoreCase(typeName))
				layout = 9;
			else if (ExportConstants.LAYOUT_NAMES[8].equalsIgnoreCase(typeName))
				layout = 10;
			else if (ExportConstants.LAYOUT_NAMES[9].equalsIgnoreCase(typeName))
				layout = 11;
			else if (ExportConstants.LAYOUT_NAMES[10].equalsIgnoreCase(typeName))
				layout = 13;
			else if (ExportConstants.LAYOUT_NAMES[11].equalsIgnoreCase(typeName))
				layout = 14;
			else if (ExportConstants.LAYOUT_NAMES[0].equalsIgnoreCase(typeName))
				layout = 7;
		}
		return layout;
	}

	/**
	 * Builds a SlideLayout from the named layout element. The p0129 child's 类型 attribute gives the
	 * layout type, and up to eight u0064 children with a 占位符 attribute give the holder types in
	 * order. Unused holder slots stay 0, and an unknown or empty name gives type 16 with no holder
	 * array set.
	 */
	private SlideLayout parseSlideLayout(String name) {
		SlideLayout layout = new SlideLayout();
		if (HtmlUtils.isNotEmpty(name)) {
			Element layoutElement = layoutElements.get(name);
			if (layoutElement != null) {
				Element header = XmlBuilder.findChild(layoutElement, "p0129");
				if (header != null) {
					String cn = header.attributeValue("类型");
					layout.setLayoutType(parseLayoutType(cn));
				}
				int[] types = new int[8];
				List children = layoutElement.elements();
				int count = children.size();
				int index = 0;
				for (int i = 0; i < count; i++) {
					Element child = (Element) children.get(i);
					String locId = child.attributeValue("locID");
					if ("u0064".equals(locId)) {
						String id = child.attributeValue("占位符");
						if (HtmlUtils.isNotEmpty(id)) {
							// Stops at eight, the size of the holder array.
							types[index++] = ValueParser.parsePlaceHolderType(id, 4, "");
							if (index >= 8)
								break;
						}
					}
				}
				layout.setHolderType(types);

				return layout;
			}
		}
		layout.setLayoutType(16);
		return layout;
	}

	/**
	 * Loads the sound through shapeLoader and returns its position in soundPaths, adding it only
	 * when it is new; -1 means loading gave no path. Two references to one file share an index: if
	 * the first was added at 0, the second also gets 0.
	 */
	protected int registerSoundPath(Element element, String value) {
		String url = (String) shapeLoader.loadOleOrPicture(value,
				false, null, false);
		if (HtmlUtils.isNotEmpty(url)) {
			if (soundPaths == null)
				soundPaths = new Vector<>();
			if (!soundPaths.contains(url)) {
				soundPaths.add(url);
				return (soundPaths.size() - 1);
			} else {
				return soundPaths.indexOf(url);
			}
		}
		return -1;
	}

	/**
	 * Reads a slide transition: effect and speed as their positions in the constant lists (unknown
	 * text leaves them unset), then the sound, then the advance settings from p0062.
	 */
	protected void parseTransition(Element element, BasicSlide bs) {
		String keyName = null;
		boolean soundBuildInEffect = false;
		boolean af = false;
		String effect = element.attributeValue("效果");
		if (effect != null && effect.length() > 0) {
			for (int i = 0, c = ExportConstants.TRANSITION_EFFECTS.length; i < c; i++) {
				if (ExportConstants.TRANSITION_EFFECTS[i].equals(effect)) {
					bs.setTransitionType(i);
					break;
				}
			}
		}
		keyName = element.attributeValue("速度");
		if (keyName != null && keyName.length() > 0) {
			for (int i = 0, c = ExportConstants.TRANSITION_SPEEDS.length; i < c; i++) {
				if (ExportConstants.TRANSITION_SPEEDS[i].equals(keyName)) {
					bs.setTransitionSpeed(i);
					break;
				}
			}
		}
		Element header1 = XmlBuilder.findChild(element, "p0061");
		if (header1 != null) {
			String attrList = header1.attributeValue("attrList");
			String[] attrs = ValueParser.splitAttrList(attrList);
			// The third sound attribute, when present, is the loop flag; it is stored with either
			// kind of sound.
			soundBuildInEffect = ValueParser.parseBoolean(attrs.length > 2 ? header1.attributeValue(attrs[2]) : null);
			keyName = header1.attributeValue(attrs[0]);
			if (HtmlUtils.isNotEmpty(keyName)) {
				for (int i = 0; i < ExportConstants.SOUND_NAMES.length; i++) {
					if (ExportConstants.SOUND_NAMES[i].equalsIgnoreCase(keyName)) {
						bs.setTransitionSoundEffect(i);
						bs.setTransitionSoundLoop(soundBuildInEffect);
						af = true;
						break;
					}
				}
			}
			// A name that matches no built-in sound is loaded as a file from the second attribute.
			if (!af) {
				String soundPath = header1.attributeValue(attrs[1]);
				int index = registerSoundPath(header1, soundPath);
				if (index >= 0) {
					bs.setTransitionSoundEffectPPt(index);
					bs.setTransitionSoundLoop(soundBuildInEffect);
				}
			}
		}
		header1 = XmlBuilder.findChild(element, "p0062");
		if (header1 != null) {
			Element header2 = XmlBuilder.findChild(header1, "p0065");
			if (header2 != null) {
				String str = header2.getText();
				if (str != null && str.length() > 0) {
					// A tri-state of -1 leaves the click setting unchanged; 1 gives true, and any
					// other value false.
					int value = ValueParser.parseTriState(str);
					if (value != -1)
						bs.setTransitionClick(value == 1 ? true : false);
				}
			}
			header2 = XmlBuilder.findChild(header1, "p0066");
			if (header2 != null) {
				// The presence of p0066 alone turns on automatic advance. Its text gives the
				// delay, multiplied by 1000 and truncated, so 2.5 becomes 2500.
				bs.setTransitionAuto(true);
				String str = header2.getText();
				if (str != null && str.length() > 0) {
					bs.setTransitionTime((int) (ValueParser.parseSeconds(str) * 1000.0F));
				}
			}
		}
	}

	/**
	 * Indexes p0018 layout children that have two attributes by the value of the first one; a
	 * later duplicate name replaces the earlier element.
	 */
	protected void collectLayouts(Element e) {
		List children = e.elements();
		int count = children.size();
		for (int i = 0; i < count; i++) {
			Element header = (Element) children.get(i);
			String attr = header.attributeValue("attrList");
			String[] attrs = ValueParser.splitAttrList(attr);
			String locId = header.attributeValue("locID");
			if ("p0018".equals(locId) && attrs.length == 2) {
				String layoutName = header.attributeValue(attrs[0]);

				if (layoutElements == null)
					layoutElements = new HashMap<String, Element>();
				layoutElements.put(layoutName, header);
			}
		}
	}

	@Override
	protected boolean isActive() {
		return parsingTextStyles;
	}

	/**
	 * Accepts a zoom from 10 to 200 and turns off fit-to-window. Any other value, including the -1
	 * fallback for unparsable text, leaves both settings unchanged.
	 */
	protected void parseSlideZoom(Element element) {
		String attrList = element.getText();
		if (attrList != null && attrList.length() > 0) {
			int value = ValueParser.parseInt(attrList, -1);
			if (value >= 10 && value <= 200) {
				presentation.setSlideFit(false);
				presentation.setSlideZoom(value);
			}
		}
	}

	/**
	 * Reads slide header and footer flags from p0141 and, when a note master exists, notes header
	 * and footer settings from p0142. An exception ends the read at that point and keeps the
	 * values already set.
	 */
	private void parseHeaderFooter(Element element) {
	    try {
	        Element header = XmlBuilder.findChild(element, "p0141");
	        if (header != null) {
	            String attrList = header.attributeValue("attrList");
	            String[] attrs = ValueParser.splitAttrList(attrList);
	            boolean af = false;
	            if (attrs.length == 5) {
	                if (HtmlUtils.isNotEmpty(attrList = header.attributeValue(attrs[0]))) {
	                    af = ValueParser.parseBoolean(attrList);
	                    presentation.setShowDateTime(af);
	                }
	                if (HtmlUtils.isNotEmpty(attrList = header.attributeValue(attrs[1]))) {
	                    af = ValueParser.parseBoolean(attrList);
	                    presentation.setShowFooter(af);
	                }
	                if (HtmlUtils.isNotEmpty(attrList = header.attributeValue(attrs[2]))) {
	                    af = ValueParser.parseBoolean(attrList);
	                    presentation.setAutoUpdateDateTime(af);
	                }
	                if (HtmlUtils.isNotEmpty(attrList = header.attributeValue(attrs[3]))) {
	                    af = ValueParser.parseBoolean(attrList);
	                    presentation.setShowNumber(af);
	                }
	                if (HtmlUtils.isNotEmpty(attrList = header.attributeValue(attrs[4]))) {
	                    af = ValueParser.parseBoolean(attrList);
	                    // The fifth flag is inverted: true here means the fields are not shown on
	                    // the title slide.
	                    presentation.setShowOnTitleSlide(!af);
	                }
	            }

	            Element child = XmlBuilder.findChild(header, "p0161");
	            if (child != null) {
	                attrList = child.getText();
	                if (attrList != null && attrList.length() > 0) {
	                    // The date format index comes from parseLevel.
	                    presentation.setDateTimeAutoIndex(ValueParser.parseLevel(attrList));
	                }
	            }
	            child = XmlBuilder.findChild(header, "p0162");
	            if (child != null) {
	                attrList = child.getText();
	                if (attrList != null && attrList.length() > 0) {
	                    presentation.setFooterContent(attrList);
	                }
	            }
	        }

	        if (presentation.getNoteMaster() != null) {
	            header = XmlBuilder.findChild(element, "p0142");
	            if (header != null) {
	                String attrList = header.attributeValue("attrList");
	                String[] attrs = ValueParser.splitAttrList(attrList);
	                // Notes settings go on the object that requestNoteMaster_2 returns.
	                BasicSlide bs = presentation.requestNoteMaster_2();
	                if (attrs.length == 5) {
	                    if (HtmlUtils.isNotEmpty(attrList = header.attributeValue(attrs[0]))) {
	                        bs.setShowDateTime(ValueParser.parseBoolean(attrList));
	                    }
	                    if (HtmlUtils.isNotEmpty(attrList = header.attributeValue(attrs[1]))) {
	                        bs.setShowFooter(ValueParser.parseBoolean(attrList));
	                    }
	                    if (HtmlUtils.isNotEmpty(attrList = header.attributeValue(attrs[2]))) {
	                        bs.setAutoUpdateDateTime(ValueParser.parseBoolean(attrList));
	                    }
	                    if (HtmlUtils.isNotEmpty(attrList = header.attributeValue(attrs[3]))) {
	                        bs.setShowHeader(ValueParser.parseBoolean(attrList));
	                    }
	                    if (HtmlUtils.isNotEmpty(attrList = header.attributeValue(attrs[4]))) {
	                        bs.setShowNumber(ValueParser.parseBoolean(attrList));
	                    }
	                }

	                Element headerText = XmlBuilder.findChild(header, "p0163");
	                if (headerText != null) {
	                    attrList = headerText.getText();
	                    if (attrList != null && attrList.length() > 0) {
	                        bs.setHeaderContent(attrList);
	                    }
	                }
	                Element footerText = XmlBuilder.findChild(header, "p0164");
	                if (footerText != null) {
	                    attrList = footerText.getText();
	                    if (attrList != null && attrList.length() > 0) {
	                        bs.setFooterContent(attrList);
	                    }
	                }
	            }
	        }
	    } catch (Exception err) {
	    }
	}

	/**
	 * Reads the slide width and height from p0002/p0003 and the page numbering style from p0005.
	 */
	protected void parseSlideSize(Element element) {
		Element header = XmlBuilder.findChild(element, "p0002");
		if (header != null) {
			Element sizeElement = XmlBuilder.findChild(header, "p0003");
			if (sizeElement != null) {
				String attrList = sizeElement.attributeValue("attrList");
				String[] attrs = ValueParser.splitAttrList(attrList);
				if (attrs.length == 3) {
					float value = 0;
					if (HtmlUtils.isNotEmpty(attrList = sizeElement
							.attributeValue(attrs[0]))) {
						// Values are scaled by scaleFactor, kept only within 72 to 1583, and
						// stored times 1000 as int. With factor 1, 720 becomes 720000 and 50 is
						// dropped.
						value = ValueParser.parseFloat(attrList, 0.0F) * scaleFactor;
						if (value >= 72.0F && value <= 1583.0F) {
							presentation
									.setSlideWidth((int) (value * 1000.0F));
						}
					}
					if (HtmlUtils.isNotEmpty(attrList = sizeElement
							.attributeValue(attrs[1]))) {
						value = ValueParser.parseFloat(attrList, 0.0F) * scaleFactor;
						if (value >= 72.0F && value <= 1583.0F) {
							presentation
									.setSlideHeight((int) (value * 1000.0F));
						}
					}
				}
			}
			Element styleElement = XmlBuilder.findChild(header, "p0005");
			if (styleElement != null) {
				String str = styleElement.getText();
				if (HtmlUtils.isNotEmpty(str)) {
					// A result of -1 from parseNumberFormat is skipped, and an exception from
					// setPageStyle leaves the style unchanged.
					int style = ValueParser.parseNumberFormat(str);
					if (style != -1) {
						try {
							presentation.setPageStyle(style);
						} catch (Exception err) {
						}
					}
				}
			}
		}
	}

	/**
	 * Maps VIEW_NAMES 0 to 5, case ignored, to view indices 0, 3, 5, 7, 8 and 9; unknown names
	 * leave the view unchanged. beginParsing later resets 7 to 0 when there is no handout master
	 * and 8 to 0 when there is no note master.
	 */
	protected void parseViewType(Element element) {
		String attrList = element.attributeValue("attrList");
		String[] attrs = ValueParser.splitAttrList(attrList);
		String value = element.attributeValue(attrs[0]);
		if (HtmlUtils.isNotEmpty(value)) {
			if (ExportConstants.VIEW_NAMES[0].equalsIgnoreCase(value))
				presentation.setViewIndex(0);
			else if (ExportConstants.VIEW_NAMES[1].equalsIgnoreCase(value))
				presentation.setViewIndex(3);
			else if (ExportConstants.VIEW_NAMES[2].equalsIgnoreCase(value))
				presentation.setViewIndex(5);
			else if (ExportConstants.VIEW_NAMES[3].equalsIgnoreCase(value))
				presentation.setViewIndex(7);
			else if (ExportConstants.VIEW_NAMES[4].equalsIgnoreCase(value))
				presentation.setViewIndex(8);
			else if (ExportConstants.VIEW_NAMES[5].equalsIgnoreCase(value))
				presentation.setViewIndex(9);
		}
	}

	/**
	 * Stores a master's paragraph text styles in aux row 50. Each p0135 child with six attributes
	 * whose reference starts with STYLE_BASE_NAMES 0 or 3 gets a style index inside
	 * currentTextStyle's block. Each child is bracketed by pushStyle and restoreStyle, and the
	 * element is detached when done.
	 */
	public void parseTextStyles(Element element) {
		ESimpleAttributeSet style;
		int styleId;
		List list = element.elements();
		parsingTextStyles = true;
		int count = list.size();
		String attrList, locId, sName, refName;
		for (int i = 0; i < count; i++) {
			pushStyle();
			Element header = (Element) list.get(i);
			locId = header.attributeValue("locID");
			attrList = header.attributeValue("attrList");
			String[] attrs = ValueParser.splitAttrList(attrList);
			if ("p0135".equals(locId) && attrs.length == 6) {
				refName = header.attributeValue(attrs[1]);
				sName = header.attributeValue(attrs[0]);
				if (refName != null && refName.length() > 0) {
					if (refName.startsWith(ExportConstants.STYLE_BASE_NAMES[0])
							|| refName.startsWith(ExportConstants.STYLE_BASE_NAMES[3])) {
						style = paragraphStyleMap != null ? paragraphStyleMap
								.get(sName) : null;
						if (style == null)
							style = new ESimpleAttributeSet(
									CharCodes.emptyShorts);
						attrList = header.attributeValue(attrs[4]);
						// When the fifth attribute is empty, the default font is applied before
						// the paragraph attributes.
						if (!HtmlUtils.isNotEmpty(attrList)) {
							applyDefaultFont(style);
						}
						applyParaAttributes(header, style, true, -1, false);
						int level = styleManager.getParaLevel(style);
						// Only levels 0 to 8 fit the nine slots of a family, so any other level is
						// dropped.
						if (level < 0 || level > 8) {
							restoreStyle();
							continue;
						}
						if (refName.startsWith(ExportConstants.STYLE_BASE_NAMES[0])) {
							// With currentTextStyle 18 and level 2, a STYLE_BASE_NAMES 0 style
							// goes to 29. A STYLE_BASE_NAMES 3 style goes to 20 and is based on
							// 29, the other family's style at the same level.
							styleId = level + (currentTextStyle + 9);
						} else if (refName.startsWith(ExportConstants.STYLE_BASE_NAMES[3])) {
							styleId = level + (currentTextStyle);
							styleManager.setBasedStyle(style, styleId + 9);
						} else {
							continue;
						}
						// attrTable maps the hash of the style name to the index, so later
						// references by name resolve to this style.
						attrTable.put(sName.hashCode(), styleId);
						cellObjectHolder.setCellObjectForFC(50,
								styleId, style.getAttributes(null));
					}
				}
			}
			restoreStyle();
		}
		element.detach();
		parsingTextStyles = false;
	}

	/**
	 * Fills the eight base colors from p0009 to p0016 in that order, using white for any missing
	 * one, then fills slots 8 to 11 from the scheme's own extraColor.
	 */
	protected void parseColorScheme(Element element, ColorScheme scheme) {
		Color[] cc = new Color[8];
		List list = element.elements();
		int count = list.size();
		for (int i = 0; i < count; i++) {
			Element header = (Element) list.get(i);
			String locId = header.attributeValue("locID");
			String rgbs = header.getText();
			if ("p0009".equals(locId))
			{
				cc[0] = ValueParser.parseColor(rgbs);
			} else if ("p0010".equals(locId))
			{
				cc[1] = ValueParser.parseColor(rgbs);
			} else if ("p0011".equals(locId))
			{
				cc[2] = ValueParser.parseColor(rgbs);
			} else if ("p0012".equals(locId))
			{
				cc[3] = ValueParser.parseColor(rgbs);
			} else if ("p0013".equals(locId))
			{
				cc[4] = ValueParser.parseColor(rgbs);
			} else if ("p0014".equals(locId))
			{
				cc[5] = ValueParser.parseColor(rgbs);
			} else if ("p0015".equals(locId))
			{
				cc[6] = ValueParser.parseColor(rgbs);
			} else if ("p0016".equals(locId))
			{
				cc[7] = ValueParser.parseColor(rgbs);
			}
		}
		for (int i = 0; i < 8; i++) {
			if (cc[i] == null)
				cc[i] = Color.WHITE;
			scheme.setSchemeValue(i, cc[i]);
		}
		for (int i = 8; i < 12; i++) {
			scheme.setSchemeValue(i, scheme.extraColor(i));
		}
	}

	/**
	 * Rebuilds colorSchemeList and adds each named p0008 scheme with three attributes to
	 * colorSchemeMap, which the caller must already have created. Only schemes whose third
	 * attribute equals SCHEME_FLAGS[0] also go into the list.
	 */
	protected void parseColorSchemes(Element e) {
		String attr, sName, locId;
		List list = e.elements();
		if (colorSchemeList == null)
			colorSchemeList = new Vector<ColorScheme>();
		if (colorSchemeList.size() > 0)
			colorSchemeList.clear();
		for (int i = 0, count = list.size(); i < count; i++) {
			Element header = (Element) list.get(i);
			locId = header.attributeValue("locID");
			attr = header.attributeValue("attrList");
			String[] attrs = ValueParser.splitAttrList(attr);
			if ("p0008".equals(locId) && attrs.length == 3) {
				sName = header.attributeValue(attrs[0]);
				if (sName != null && sName.length() > 0) {
					ColorScheme colorScheme = new ColorScheme();
					parseColorScheme(header, colorScheme);
					colorSchemeMap.put(sName, colorScheme);
					if (ExportConstants.SCHEME_FLAGS[0].equals(header
							.attributeValue(attrs[2]))) {
						colorSchemeList.add(colorScheme);
					}
				}
			}
		}
	}

	@Override
	public void processElement(Element element) {
	}

	@Override
	public void parse(Document document) {
		// Each handler does its work in onEnd, on the complete element; onStart does nothing.
		document.addHandler("/u0000/u0048/p0000/", new ElementHandler() {
			@Override
			public boolean onStart(ElementPath elementPath) {
				return false;
			}

			@Override
			public boolean onEnd(ElementPath elementPath) {
				Element elx = elementPath.getCurrent();
				parseDocumentProperties(elx);
				return true;
			}
		});
		document.addHandler("/u0000/u0048/p0034/p0035/p0036",
				new ElementHandler() {
					@Override
					public boolean onStart(ElementPath elementPath) {
						return false;
					}

					@Override
					public boolean onEnd(ElementPath elementPath) {
						Element elx = elementPath.getCurrent();
						// inSlideParse is true only while one master is being parsed.
						inSlideParse = true;
						parseMaster(elx);
						inSlideParse = false;
						return true;
					}
				});
		document.addHandler("/u0000/u0048/p0034/p0039/p0040",
				new ElementHandler() {
					@Override
					public boolean onStart(ElementPath elementPath) {
						return false;
					}

					@Override
					public boolean onEnd(ElementPath elementPath) {
						Element elx = elementPath.getCurrent();
						// All slides share one handler, and each slide takes the next slide
						// column.
						parseSlideEntry(elx);
						return true;
					}
				});
	}

	/**
	 * Creates the master named by the 类型 attribute, registers it in bodyStream, sets
	 * currentTextStyle and reads its content. A slide master takes a row 101 column and a new
	 * 18-slot style block, and a title master must follow an unpaired slide master, whose style
	 * block it shares. The handout master goes to row 100 column 1 with style 0, and the note
	 * master to row 103 column 0 with style 9. Errors are logged and end this master.
	 */
	protected void parseMaster(Element element) {
		try {
			Master master = null;
			Element header = XmlBuilder.findChild(element, "p0007");
			if (header != null) {
				// A master with p0007 gets a fresh map; without it the previous master's map stays
				// in use.
				colorSchemeMap = new HashMap<String, ColorScheme>();
				parseColorSchemes(header);
			}
			String str = element.attributeValue("locID");
			if ("p0036".equals(str)) {
				str = element.attributeValue("类型");
				int type = parseMasterType(str);
				if (type != -1) {
					switch (type) {
					case 0: {
						hasSlideMaster = true;
						SlideMaster slideMaster = new SlideMaster();
						master = slideMaster;
						master.setParent(presentation);
						master.setSheet(cellObjectHolder);
						master.setCol(masterColumn);
						// Remembered so that the next title master pairs with this slide master.
						pendingTitleMasterColumn = masterColumn;
						applyAllColorSchemes(master);
						String name = element.attributeValue("名称");
						if (name != null && name.length() > 0) {
							slideMaster.setMasterName(name);
						}
						titleStyleCounter++;
						// The first slide master gets 1 × 18 = 18, the second 36.
						currentTextStyle = (titleStyleCounter * 18);
						slideMaster.setTextStyle(currentTextStyle);
						bodyStream.setCellObjectForFC(101, masterColumn++,
								master);
						if (masterMap == null)
							masterMap = new HashMap<String, Master>();
						masterMap.put(element.attributeValue("标识符"), master);
						break;
					}
					case 1: {
						// A title master with no unpaired slide master is skipped entirely,
						// content included.
						if (pendingTitleMasterColumn == -1)
							return;
						TitleMaster titleMaster = new TitleMaster();
						master = titleMaster;
						master.setParent(presentation);
						master.setSheet(cellObjectHolder);
						master.setCol(masterColumn);
						bodyStream.setCellObjectForFC(101, masterColumn++,
								master);
						if (masterMap == null)
							masterMap = new HashMap<String, Master>();
						masterMap.put(element.attributeValue("标识符"), master);
						SlideMaster slideMaster = (SlideMaster) bodyStream
								.getCellObjectForFC(101,
										pendingTitleMasterColumn);
						titleMaster.setPairMaster(slideMaster);
						currentTextStyle = slideMaster.getTextStyle();
						// Cleared so that a second title master cannot pair with the same slide
						// master.
						pendingTitleMasterColumn = -1;
						break;
					}
					case 2:
						master = new HandoutMaster();
						master.setParent(presentation);
						master.setSheet(cellObjectHolder);
						master.setCol(0);
						bodyStream.setCellObjectForFC(100, 1, master);
						currentTextStyle = 0;
						break;
					case 3: {
						NoteMaster note = new NoteMaster();
						master = note;
						master.setParent(presentation);
						master.setSheet(cellObjectHolder);
						master.setCol(1);
						// The note master's header, footer, date and number flags all start off.
						master.setShowDateTime(false);
						master.setShowFooter(false);
						master.setShowHeader(false);
						master.setShowNumber(false);
						bodyStream.setCellObjectForFC(103, 0, master);
						noteMaster = note;
						currentTextStyle = 9;
						break;
					}
					default:
						break;
					}
					// Content is read only after the master is registered and currentTextStyle is
					// set, because shape texts are based on that style block.
					parseMasterContent(element, master);
					SlideRecordReader.setMasterHolderLibs(master, master.getModelType(),
							getSheetContext());
				}
			}
		} catch (Exception err) {
			FcShapeLayout.logException(err);
		}
	}

	/**
	 * Gives a master its color scheme, text styles, shapes with their texts, animations and
	 * background fill.
	 */
	protected void parseMasterContent(Element element, Master master) {
		String schemeRef = element.attributeValue("\u914d\u8272\u65b9\u6848\u5f15\u7528");
		// A reference to an unknown scheme leaves the scheme unset. With no reference at all,
		// masters of model type 0 get default scheme 0.
		if (schemeRef != null && colorSchemeMap != null) {
			ColorScheme scheme = colorSchemeMap.get(schemeRef);
			if (scheme != null) {
				master.setColorScheme(scheme);
			}
		} else if (master.getModelType() == 0) {
			master.setColorScheme(ColorScheme.getDefaultScheme(0));
		}
		if (master.getModelType() == 0) {
			String styleRef = element.attributeValue("\u6587\u672c\u5f0f\u6837\u5f15\u7528");
			// Text styles are stored before the shapes are read, so the style indices that shape
			// texts are based on already hold content.
			if (styleRef != null) {
				Element styleElement = textStyleElements.get(styleRef);
				if (styleElement != null) {
					parseTextStyles(styleElement);
				}
			}
		}
		parseTransitionSlideTexts(element, master);
		Element header = XmlBuilder.findChild(element, "p0042");
		if (header != null) {
			parseSlideAnimations(header, master);
		}
		header = XmlBuilder.findChild(element, "p0057");
		if (header != null) {
			// The background fill is loaded into the master's shared library, starting from its
			// current fill.
			master.setFill(shapeLoader.loadAttributes(header, null, master.getSharedAttrLib(), 268435479, master.getFill()));
		}
	}

	/** The default shape style of the presentation being read, built in its shared library on first use. */
	private emo.frame.shape.ShapeFactory sheetContext;

	/**
	 * Built once, on the first call, from the shared attribute library of cellObjectHolder's
	 * parent, then reused for every path shape and master.
	 */
	protected emo.frame.shape.ShapeFactory getSheetContext() {
		if (sheetContext == null) {
			sheetContext = new emo.frame.shape.ShapeFactory();
			sheetContext.load(cellObjectHolder.getParent().getSharedAttrLib());
		}
		return sheetContext;
	}

	/**
	 * Loads each u0064 shape child of the page and only then fills in the texts of all of them, so
	 * a group's children exist when the group is walked.
	 */
	protected void parseTransitionSlideTexts(Element element, BasicSlide bs) {
		List list = element.elements();
		int count = list.size();
		for (int i = 0; i < count; i++) {
			Element header = (Element) list.get(i);
			String locId = header.attributeValue("locID");
			if ("u0064".equals(locId))
			{
				shapeLoader.loadSlidePicture(header, bs);
			}
		}
		applyColorSchemes(bs);
	}

	/**
	 * Fills one shape's text: from its text element when that has children, or else a default
	 * empty paragraph from applyPlaceholderStyle. styleId is the color scheme column. Types 13 to
	 * 18 go to the outline, all others to shape texts in the aux sheet. Afterwards a text shape
	 * gets its default text kind and, when needRecalcNumbering is set, renumbered bullets.
	 */
	protected void applySlideStyle(ShapeObject shape, String key, int styleId) {
		int placeholderType = shape.getPlaceHolderType();
		Element textElement;
		// Placeholders of type 4 never read a text element, and applyPlaceholderStyle gives them
		// none either.
		if (shapeLoader.textElements != null && shapeLoader.textElements.size() > 0 && placeholderType != 4) {
			textElement = shapeLoader.textElements.get(key);
			if (textElement != null) {
				if (textElement.elements().size() > 0) {
					if (placeholderType != 14 && placeholderType != 13 && placeholderType != 18
							&& placeholderType != 17 && placeholderType != 15 && placeholderType != 16) {
						// State 5 is pushed for the shape text read and popped right after it.
						pushState(5);
						// On masters, field placeholders of types 6 to 9 are read as master field
						// holders, and the flag is reset immediately after.
						if (inSlideParse && (placeholderType == 6 || placeholderType == 9
								|| placeholderType == 8 || placeholderType == 7)) {
							isMasterFieldHolder = true;
						}
						createTextObject(textElement, shape, styleId);
						isMasterFieldHolder = false;
						popState();
					} else {
						// Outline holders push state 0 once for the whole import.
						if (!masterInitialized) {
							pushState(0);
							masterInitialized = true;
						}
						parseStyledTextBody(textElement, shape, styleId);
					}
				}
				// Text properties are applied even when the text element has no children.
				shapeLoader.applyTextProps(textElement, shape);
			}
		} else {
			textElement = null;
		}
		// A missing element and an empty one both lead to the default paragraph.
		if (textElement == null || textElement.elements().size() <= 0) {
			applyPlaceholderStyle(shape, styleId);
		}
		ShapeEditor data = shape.getDataByPointer();
		if (data != null && data.getContentType() == 7) {
			TextObject object = (TextObject) data;
			object.setDefaultTextType(ShapeKindCheck.toPlaceholderKind(placeholderType));
			// Bullets over this range are renumbered once: in the outline document when
			// targetDocIndex is 0, otherwise in backupDoc. The flag is then cleared.
			if (needRecalcNumbering) {
				ComposeElement range = object.getRange();
				if (range != null) {
					WPDocument doc;
					if (targetDocIndex == 0) {
						doc = this.document;
					} else {
						doc = backupDoc;
					}
					PListHandler.recalPGBNSequence(doc, range.getStartOffset(doc), range.getEndOffset(doc));
				}
				needRecalcNumbering = false;
			}
		}
	}

	/**
	 * Reads one slide: its master and text style block, hidden and background flags, layout,
	 * shapes, animations, fill, transition and notes page.
	 */
	protected void parseSlideContent(Slide slide, Element element, int col) {
		String ref = element.attributeValue("母版引用");
		MainMaster mainMaster = (MainMaster) masterMap.get(ref);
		// An unknown or missing master reference falls back to slide master 0.
		if (mainMaster == null) {
			mainMaster = presentation.getSlideMaster(0);
		}
		slide.setMaster(mainMaster);
		// The slide's texts use its master's style block.
		currentTextStyle = mainMaster.getTextStyle();
		String hide = element.attributeValue("显示");
		// Only a tri-state of 0 hides the slide; a missing value or true leaves it shown.
		int flag = ValueParser.parseTriState(hide);
		if (flag == 0) {
			slide.setHide(true);
		}
		hide = element.attributeValue("显示背景对象");
		flag = ValueParser.parseTriState(hide);
		// Likewise, only 0 sets the slide to ignore background objects.
		if (flag == 0) {
			slide.setIgnore(true);
		}

		String type = element.attributeValue("页面版式引用");
		slide.setSlideLayout(parseSlideLayout(type));
		parseTransitionSlideTexts(element, slide);
		Element header = XmlBuilder.findChild(element, "p0042");
		if (header != null) {
			parseSlideAnimations(header, slide);
		}
		header = XmlBuilder.findChild(element, "p0057");
		if (header != null) {
			slide.setFill(shapeLoader.loadAttributes(header, null, slide.getSharedAttrLib(), 268435479, slide.getFill()));
		}
		header = XmlBuilder.findChild(element, "p0058");
		if (header != null)
			parseTransition(header, slide);
		header = XmlBuilder.findChild(element, "p0054");
		if (header != null) {
			// Notes texts use style base 9, the note master's, and this must be set before the
			// notes shapes are read.
			currentTextStyle = 9;
			NotePage page = new NotePage();
			page.setParent(presentation);
			page.setSheet(cellObjectHolder);
			page.setCol(col);
			if (noteMaster != null)
				page.setMaster(noteMaster);
			// The notes page uses the slide's column in row 105.
			bodyStream.setCellObjectForFC(105, col, page);
			parseTransitionSlideTexts(header, page);
			// The notes body holder's text range, read or created in the shape step above, becomes
			// the slide's note.
			ShapeObject shape = page.getHolder(12);
			if (shape != null) {
				TextObject editor = (TextObject) shape.getDataByPointer();
				if (editor != null) {
					slide.setNote(editor.getRange());
				}
			}
			Element fillNote = XmlBuilder.findChild(header, "p0057");
			if (fillNote != null) {
				page.setFill(shapeLoader.loadAttributes(fillNote, null, page.getSharedAttrLib(),
						268435479, page.getFill()));
			}
		} else {
			// A slide without notes is marked as having the default note.
			slide.setDefaultNote(true);
		}
	}

	/**
	 * Adds one slide for a p0040 element with a non-empty 标识符. It records whether the slide bounds
	 * the range show, maps the identifier to the slide's column, registers the Slide in row 104
	 * and reads its content. Errors are logged for each slide separately.
	 */
	public void parseSlideEntry(Element element) {
		try {
			String locId = element.attributeValue("locID");
			if ("p0040".equals(locId)) {
				String ss = element.attributeValue("标识符");
				if (ss != null && ss.length() > 0) {
					if (showRangeSlideIds != null) {
						if (ss.equals(showRangeSlideIds[0]))
							showStartIndex = slideIndex;
						if (ss.equals(showRangeSlideIds[1]))
							showEndIndex = slideIndex;
					}
					if (slideIdMap == null)
						slideIdMap = new HashMap<String, Integer>();
					slideIdMap.put(ss, slideIndex);
					Slide slide = new Slide();
					slide.setParent(presentation);
					slide.setSheet(cellObjectHolder);
					slide.setCol(slideIndex);
					bodyStream.setCellObjectForFC(104,
							slideIndex, slide);
					try {
						// slideIndex++ is evaluated before the call, so a slide whose content
						// fails still keeps its column and the next slide takes the following one.
						parseSlideContent(slide, element, slideIndex++);
					} catch (Exception err) {
						FcShapeLayout.logException(err);
					}
				}
			}
		} catch (Exception err) {
			FcShapeLayout.logException(err);
		}
	}

	/**
	 * Reads presentation view options: up001 narration, up002 show type, up003 first slide number,
	 * and up004, which calls setSlideExpand for a referenced slide. up004 resolves identifiers
	 * through slideIdMap, so it needs the slides already read.
	 */
	public void parseViewOptions(Element element) {
		List children = element.elements();
		int count = children.size();
		int id = -1;
		for (int i = 0; i < count; i++) {
			Element header = (Element) children.get(i);
			String locId = header.attributeValue("locID");
			String attrList = header.attributeValue("attrList");
			String[] attrs = ValueParser.splitAttrList(attrList);
			if ("up001".equals(locId)) {
				attrList = header.getText();
				if (HtmlUtils.isNotEmpty(attrList)) {
					id = ValueParser.parseTriState(attrList);
					// A tri-state of -1 leaves narration unchanged.
					if (id != -1)
						presentation.setShowWithNarration(id == 1 ? true : false);
				}
			} else if ("up002".equals(locId)) {
				attrList = header.attributeValue(attrs[0]);
				String[] attrEx = ExportConstants.SHOW_TYPES;
				if (attrEx[1].equals(attrList)) {
					presentation.setShowType(1);
				}
			} else if ("up003".equals(locId)) {
				attrList = header.getText();
				if (HtmlUtils.isNotEmpty(attrList)) {
					try {
						// An unparsable number is ignored.
						id = Integer.parseInt(attrList);
						presentation.setNumberFrom(id);
					} catch (Exception err) {
					}
				}
			} else if ("up004".equals(locId)) {
				String rId = header.attributeValue(attrs[0]);
				Integer slideIndex = null;
				if (slideIdMap != null && (slideIndex = slideIdMap.get(rId)) != null) {
					PModelUtil.setSlideExpand(presentation, slideIndex, 0);
				}
			}
		}
	}

	/**
	 * Reads document-wide properties in a fixed order: unit, slide size, layouts, text style
	 * elements, view, zoom and show settings. p0140 is only kept for beginParsing. An error is
	 * logged and skips everything after it.
	 */
	protected void parseDocumentProperties(Element e) {
		try {
			Element header = XmlBuilder.findChild(e, "p0055");
			if (header != null) {
				String cn = header.getText();
				if (HtmlUtils.isNotEmpty(cn)) {
					// The unit is read first because parseSlideSize multiplies by scaleFactor.
					setUnit(cn);
				}
			}
			header = XmlBuilder.findChild(e, "p0001");
			if (header != null)
				parseSlideSize(header);
			header = XmlBuilder.findChild(e, "p0017");
			if (header != null)
				collectLayouts(header);
			header = XmlBuilder.findChild(e, "p0131");
			if (header != null) {
				// Text style elements are only indexed here; each is parsed when a master refers
				// to it.
				textStyleElements = new HashMap<String, Element>();
				List list = header.elements();
				int count = list.size();
				String locId = null;
				for (int i = 0; i < count; i++) {
					header = (Element) list.get(i);
					locId = header.attributeValue("locID");
					if ("p0132".equals(locId)) {
						String refLocId = header.attributeValue("标识符");
						textStyleElements.put(refLocId, header);
					}
				}
			}
			header = XmlBuilder.findChild(e, "p0136");
			if (header != null)
				parseViewType(header);
			header = XmlBuilder.findChild(e, "p0020");
			if (header != null)
				parseSlideZoom(header);
			header = XmlBuilder.findChild(e, "p0021");
			if (header != null)
				parseShowSettings(header);
			deferredElement = XmlBuilder.findChild(e, "p0140");
		} catch (Exception err) {
			FcShapeLayout.logException(err);
		}
	}

	/**
	 * Reads show settings. p0022 entries are either a range show or custom shows, p0023 picks the
	 * list type, and p0025 to p0139 set loop, manual advance, animation, show type and pen color.
	 */
	protected void parseShowSettings(Element e) {
		int slideId = 0;
		List children = e.elements();
		int count = children.size();
		HashMap<String, Integer> showIds = new HashMap<String, Integer>();
		String name = null;
		for (int i = 0; i < count; i++) {
			Element header = (Element) children.get(i);
			String locId = header.attributeValue("locID");
			String attrList = header.attributeValue("attrList");
			String[] attrs = ValueParser.splitAttrList(attrList);
			String cn = header.getText();
			// An entry needs three attributes and non-empty text, which is the list of slide IDs.
			if ("p0022".equals(locId) && attrs.length == 3 && cn != null && cn.length() > 0) {
				String attrStartId = header.attributeValue(attrs[0]);
				String goToShowID = header.attributeValue(attrs[1]);
				String allSideShow = header.attributeValue(attrs[2]);

				CustomShow customShow;
				if (goToShowID != null && goToShowID.length() > 0) {
					customShow = new CustomShow();
					customShow.setName(goToShowID);
				} else {
					customShow = new CustomShow();
				}
				String cn1[] = ValueParser.splitAttrList(cn);

				// A show marked as not all slides and given exactly two IDs is the range show;
				// only the last such entry is kept.
				if ("false".equalsIgnoreCase(allSideShow)
						&& cn1.length == 2) {
					showRangeSlideIds = cn1;
					name = attrStartId;
				} else {
					// Any other entry is a custom show, and IDs that parse to -1 are dropped. It
					// is stored in aux row 81 at the next custom index, and showIds records that
					// index under the entry's first attribute.
					Vector<Integer> slideIdList = new Vector<Integer>();
					for (String item : cn1) {
						int id = ValueParser.parseSlideId(item);
						if (id != -1) {
							slideIdList.addElement(id);
						}
					}
					customShow.setSlideID(slideIdList);
					if (attrStartId != null && attrStartId.length() > 0) {
						showIds.put(attrStartId, slideId);
					}
					cellObjectHolder.setCellObjectForFC(81, slideId,
							customShow);
					slideId++;
				}
			}
		}

		Element header = XmlBuilder.findChild(e, "p0023");
		if (header != null) {
			String attrList = header.attributeValue("attrList");
			String[] attrs = ValueParser.splitAttrList(attrList);
			if (attrs.length == 2) {
				String rId = header.attributeValue(attrs[1]);
				if (HtmlUtils.isNotEmpty(rId)) {
					// p0023 names a show in its second attribute. The range show's name gives list
					// type 1, and a custom show's name gives list type 2 with that show's index.
					// An unknown name changes nothing.
					if (rId.equals(name)) {
						presentation.setListType(1);
					} else {
						Integer flagId = showIds.get(rId);
						if (flagId != null) {
							presentation.setListType(2);
							presentation.setCustomListIndex(flagId);
						}
					}
				}
			}
		}
		header = XmlBuilder.findChild(e, "p0025");
		if (header != null) {
			String cn = header.getText();
			if (cn != null && cn.length() > 0) {
				int id = ValueParser.parseTriState(cn);
				if (id != -1)
					presentation.setShowLoop(id == 1 ? true : false);
			}
		}
		header = XmlBuilder.findChild(e, "p0027");
		if (header != null) {
			String cn = header.getText();
			if (cn != null && cn.length() > 0) {
				int id = ValueParser.parseTriState(cn);
				if (id != -1)
					presentation.setManualShow(id == 1 ? true : false);
			}
		}
		header = XmlBuilder.findChild(e, "p0030");
		if (header != null) {
			String cn = header.getText();
			if (cn != null && cn.length() > 0) {
				int id = ValueParser.parseTriState(cn);
				if (id != -1)
					presentation.setShowWithAnimation(id == 1 ? true : false);
			}
		}
		header = XmlBuilder.findChild(e, "p0031");
		if (header != null && ValueParser.parseTriState(header.getText()) == 1) {
			presentation.setShowType(1);
		}
		header = XmlBuilder.findChild(e, "p0139");
		if (header != null) {
			String cn = header.getText();
			if (cn != null && cn.length() > 0) {
				presentation.setPenColor(ValueParser.parseColor(cn));
			}
		} else {
			// Without p0139 the pen color is new Color(0) and the pen color index is -1.
			presentation.setPenColor(new Color(0));
			presentation.setPenColorIndex(-1);
		}
	}

	@Override
	public void finishParsing() {
	}

	@Override
	public void finishImport() {
		// Loads the style maps and then resets both show indices to -1, which beginParsing treats
		// as unset.
		loadColorSchemeStyles();
		loadTemplateStyles();
		showStartIndex = -1;
		showEndIndex = -1;
	}

	@Override
	public void endDocument(Document document) {
	}

	/**
	 * Finishes the import using the state the handlers gathered. It reads view options and headers
	 * and footers, binds connectors, pops the outline state, sets range show bounds, links
	 * hyperlinks to slides and stores sound paths. It also adds a default slide master if needed
	 * and applies the view fallback, then registers fields and releases every map and the
	 * presentation reference.
	 */
	@Override
	public void beginParsing() {

		if (rootElement != null) {
			Element header = findNamedElement("uof/演示文稿");
			if (header != null)
				parseViewOptions(header);
			// The root tree is disposed right after the view options are read from it.
			rootElement.dispose();
			rootElement = null;
		}
		// Read only now because the notes header settings need the note master.
		if (deferredElement != null)
			parseHeaderFooter(deferredElement);

		if (shapeLoader != null)
			shapeLoader.bindConnectorAims(sheetRoot);
		FcShapeLayout.resetReadFlags(cellObjectHolder);
		if (masterInitialized) {
			// Pops the single pushState(0) that was made for outline text.
			popState();
			masterInitialized = false;
		}
		// The bounds are turned into slide numbers by adding the first slide number: index 2 with
		// numbering from 1 gives 3.
		if (showStartIndex != -1 && showEndIndex != -1 && presentation.getListType() == 1) {
			int numberFrom = presentation.getNumberFrom();
			presentation.setShowStart(showStartIndex + numberFrom);
			presentation.setShowEnd(showEndIndex + numberFrom);
		}
		// hyperlinkNames is indexed like the hyperlinks in aux row 30. A name found in slideIdMap
		// makes its link point to that slide, both by index and by slide name.
		if (hyperlinkNames != null && hyperlinkNames.size() > 0) {
			int count = cellObjectHolder.getColumnCount(30);
			String rid = null;
			Integer slideID = null;
			for (int i = 0; i < count; i++) {
				rid = hyperlinkNames.get(i);
				if (HtmlUtils.isNotEmpty(rid)) {
					slideID = slideIdMap.get(rid);
					if (slideID != null) {
						HyperLink link = (HyperLink) cellObjectHolder.getCellObjectForFC(30, i);
						link.setSlideID(slideID);
						link.setHyperlink(1, ((Slide) bodyStream.getCellObjectForFC(104, slideID)).getSlideName());
					}
				}
			}
		}
		// List order is kept, so positions stored in animations and transitions remain valid.
		if (soundPaths != null) {
			int count = soundPaths.size();
			String[] ss = new String[count];
			for (int i = 0; i < count; i++)
				ss[i] = soundPaths.get(i);
			presentation.setOtherSoundPath(ss);
		}
		// A file without any slide master gets a default one in the next free column of row 101.
		if (hasSlideMaster == false) {
			SlideMaster master = new SlideMaster();
			master.setParent(presentation);
			master.setSheet(cellObjectHolder);
			master.setCol(masterColumn);
			master.setMasterName("Slide\u6bcd\u7248");
			bodyStream.setCellObjectForFC(101, masterColumn++, master);
			hasSlideMaster = true;
		}
		// View 7 needs a handout master at row 100 column 1, and view 8 a note master at row 103
		// column 0. Without it the view falls back to 0.
		if ((presentation.getViewIndex() == 7
				&& bodyStream.getCellObjectForFC(100, 1) == null)
				|| (presentation.getViewIndex() == 8
						&& bodyStream.getCellObjectForFC(103, 0) == null)) {
			presentation.setViewIndex(0);
		}

		BookmarkSupport.registerFields(fieldList, document);
		// From here on presentation is null, so no handler can run until initPresentation runs
		// again.
		presentation = null;
		if (colorSchemeMap != null) {
			colorSchemeMap.clear();
			colorSchemeMap = null;
		}
		if (colorSchemeList != null) {
			colorSchemeList.clear();
			colorSchemeList = null;
		}
		showRangeSlideIds = null;
		if (masterMap != null) {
			masterMap.clear();
			masterMap = null;
		}
		if (soundPaths != null) {
			soundPaths.clear();
			soundPaths = null;
		}
		attrNames4 = null;
		if (slideIdMap != null) {
			slideIdMap.clear();
			slideIdMap = null;
		}
		if (layoutElements != null) {
			layoutElements.clear();
			layoutElements = null;
		}
		if (paragraphStyleMap != null) {
			paragraphStyleMap.clear();
			paragraphStyleMap = null;
		}
		super.release();
	}

	@Override
	public boolean stopParser() {
		return false;
	}

	@Override
	public DoorsWorkbook getWorkbook() {
		return attrLibrary;
	}

	@Override
	public void initPresentation() {
		bodyStream = pageIndex == 1 ? DoorsRegistry.createShowSheet(currentName)
				: DoorsRegistry.createShowSheet(currentName);
		cellObjectHolder = bodyStream.getAuxSheet();
		presentation = new Presentation(bodyStream);
		presentation.setShowDateTime(false);
		presentation.setShowFooter(false);
		presentation.setShowHeader(false);
		presentation.setShowNumber(false);
		presentation.setNoteZoom(100);
		presentation.setOutlineZoom(33);
		presentation.setSlideSortZoom(66);
		presentation.setSlideFit(true);
		presentation.setHandoutFit(true);
		presentation.setFromUOF();
		bodyStream.setCellObjectForFC(100, 0,
				presentation);
		attrLibrary = bodyStream.getParent();
		cellObjectHolder = bodyStream.getAuxSheet();
		document = new WPDocument(bodyStream, 8);

		// backupDoc is the aux sheet's type 14 text document, the one that shape texts are
		// renumbered in.
		backupDoc = (WPDocument) TextControl.getInstance()
				.getTextEditor(cellObjectHolder, 14).getDocument();
		presentation.setOutlineDoc(document);
		styleManager = (WPStyleManager) document.getAttributeStyleManager();
		// Outline paragraphs start ten rows below the presentation's outline row, and the first
		// range starts there too.
		currentPos = presentation.getOutlineRow() + 10;
		outlineStart = currentPos;
		outlineColumn = 0;
		outlineOffset = 0L;
		// shape texts: aux rows from 251, their offsets in area 0x5000000000000000 (as the UOF 2 reader)
		defaultCharStyleValue = 251;
		defaultMaskValue = 0x5000000000000000L;
		// -1 means no slide master is waiting for a title master yet.
		pendingTitleMasterColumn = -1;
		masterColumn = 0;
		masterInitialized = false;
	}

	@Override
	public void processHeaderChild(Element element) {
		super.processHeaderChild(element);
		List list = element.elements();
		Element styleElement;
		String locId, styleRefId;
		Element button = XmlBuilder.findChild(element, "u0042");
		if (button != null) {
			parseRowList(button);
			button.detach();
		}
		parsingTextStyles = true;
		for (int i = 0, count = list.size(); i < count; i++) {
			pushStyle();
			styleElement = (Element) list.get(i);
			locId = styleElement.attributeValue("locID");
			String attrList = styleElement.attributeValue("attrList");
			String[] attrNames = ValueParser.splitAttrList(attrList);
			if ("u0044".equals(locId) && attrNames.length == 6) {
				ESimpleAttributeSet style;
				styleRefId = styleElement.attributeValue(attrNames[1]);
				String name = styleElement.attributeValue(attrNames[0]);
				// Styles based on STYLE_BASE_NAMES 2 or 1 become shared text styles in aux row 50:
				// the first family at its level (0 to 8), the second at level + 9. For example,
				// level 3 goes to 3 or to 12.
				if (styleRefId != null && styleRefId.length() > 0
						&& (styleRefId.startsWith(ExportConstants.STYLE_BASE_NAMES[2])
						|| styleRefId.startsWith(ExportConstants.STYLE_BASE_NAMES[1]))) {
					style = paragraphStyleMap != null ? paragraphStyleMap
							.get(name) : null;
					if (style == null)
						style = new ESimpleAttributeSet(
								CharCodes.emptyShorts);
					applyParaAttributes(styleElement, style, true, -1, false);
					int id = styleManager.getParaLevel(style);
					if (id < 0 || id > 8) {
						restoreStyle();
						continue;
					}
					if (!styleRefId.startsWith(ExportConstants.STYLE_BASE_NAMES[2])) {
						if (!styleRefId.startsWith(ExportConstants.STYLE_BASE_NAMES[1])) {
							continue;
						}
						id += 9;
					}
					// Indexed by the hash of the style name, as in parseTextStyles.
					attrTable.put(name.hashCode(), id);
					cellObjectHolder.setCellObjectForFC(50, id,
							style.getAttributes(null));
				} else {
					// Other paragraph styles are kept in attributeCache under the hash of their
					// name, so names with equal hashes share one entry.
					style = paragraphStyleMap != null ? paragraphStyleMap.get(name) : null;
					if (style == null) {
						style = new ESimpleAttributeSet(CharCodes.emptyShorts);
					}
					applyParaAttributes(styleElement, style, true, -1, false);
					if (attributeCache == null) {
						attributeCache = new HashMap<>();
					}
					attributeCache.put(name.hashCode(), style);
				}
			} else if ("u0043".equals(locId) && attrNames.length == 6) {
				styleRefId = styleElement.attributeValue(attrNames[0]);
				ESimpleAttributeSet style = new ESimpleAttributeSet(
						CharCodes.emptyShorts);
				applyCharFormatting(styleElement, style);
				if (attributeCache == null)
					attributeCache = new HashMap<>();

				attributeCache.put(styleRefId.hashCode(),
						style);
			}
			restoreStyle();
		}
		parsingTextStyles = false;
	}

}
