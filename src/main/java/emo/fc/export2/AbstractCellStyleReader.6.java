package emo.fc.export2;

import app.solid.ListLevel;

import com.android.java.awt.Color;
import emo.commonkit.caption.HyperLink;
import emo.commonkit.font.FontInfo;
import emo.commonkit.font.FontUtil;
import emo.commonkit.number.NumberUtil2;
import emo.commonobj.IntList;
import emo.doors.DoorsSheet;
import emo.doors.DoorsWorkbook;
import emo.doors.IntObjectMap;
import emo.fc.export.CommentField;
import emo.fc.export.ExportConstants;
import emo.fc.export.ValueParser;
import emo.fc.html.AttributeState;
import emo.fc.html.HtmlUtils;
import emo.commonkit.BitFlags;
import emo.fc.table.BookmarkSupport;
import emo.fc.LayoutEngine;
import emo.fc.rtf.StyleRecord;
import emo.frame.shape.FcShapeLayout;
import emo.frame.shape.ShapeFactory;
import emo.simpletext.model.AttributeUtil;
import emo.simpletext.model.ESimpleAttributeSet;
import emo.ss.model.data.Name;
import emo.wp.model.WPDocument;
import emo.wp.model.WPStyleManager;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Vector;

import orge.dom4j.Element;

public abstract class AbstractCellStyleReader {
    private static final int NAME_TABLE_ID = 21;
    public static final int WORD_FORMAT = 32;
    public static final int WPS_FORMAT = 34;
    public static final String DEFAULT_ALIAS = "Unknown";
    public static final int REVISION_TYPE_FORMAT_IN_COMMENT = 12;
    public static final int REVISION_TYPE_FORMAT = 17;
    private CommentField currentField;
    protected HashMap<Integer, ESimpleAttributeSet> charStylesById;
    protected int currentBookmarkIndex;
    private IntList autoNumbering;
    private int cellObjectIndex;
    protected boolean bulletNumbered;
    private Hashtable<Integer, String> columnNames;
    private Vector<Long> ids;
    private IntList auxState;
    private Hashtable<String, Integer> nameIndex;
    private IntList fontIdSet;
    protected HashMap<String, String> aliases;
    protected HashMap<String, Element> elementMap;
    private ArrayList<String> revisionAuthors;
    private ArrayList<int[]> revisionRanges;
    public DoorsSheet document;
    protected HashMap<String, Element> commentElements;
    public WPDocument document2;
    protected WPStyleManager styleManager;
    protected DoorsWorkbook context;
    private IntList pendingMarks;
    private float defaultFontSize;
    private IntList savedMarks;
    protected HashMap<String, Element> namedElements;
    public ShapeFactory shape;
    public double scaleFactor = 1.0;
    protected long flagBits = 5764607523034234880L;
    protected int defaultStyleIndex = 251;
    protected int defaultWidth = 251;
    protected AttributeState presentation = new AttributeState();
    protected HashMap<String, String> fieldValues = new HashMap<>();
    protected IntList lineMarks = new IntList();
    protected IntObjectMap defaultStyleStore = new IntObjectMap(12);
    protected LayoutEngine borderSettings = new LayoutEngine(24);
    public int docType;


    // 读取修订标记，并在修订跟踪器中登记对应记录
    protected void readRevision(Element elem, boolean inComment) {
        // Taken once at entry and used as the revision date when no referenced date is found.
        final long now = System.currentTimeMillis();
        final String trackId = elem.attributeValue("标识符_4220");
        final String typeStr = elem.attributeValue("类型_4221");
        // Both the track id and the type are required. If either is missing, nothing is recorded
        // and the tracker is not touched.
        if (!HtmlUtils.isNotEmpty(trackId) || !HtmlUtils.isNotEmpty(typeStr)) {
            return;
        }
        int revisionType;
        if ("insert".equals(typeStr)) {
            revisionType = 1;
        } else if ("delete".equals(typeStr)) {
            revisionType = 2;
        } else if ("format".equals(typeStr)) {
            // The same "format" string maps to 12 inside a comment and 17 elsewhere.
            revisionType = inComment ? REVISION_TYPE_FORMAT_IN_COMMENT : REVISION_TYPE_FORMAT;
        } else {
            revisionType = -1;
        }
        if (revisionType == -1) {
            return;
        }
        final String ref = elem.attributeValue("修订信息引用_4222");
        String author = DEFAULT_ALIAS;
        long date = now;
        if (elementMap != null && HtmlUtils.isNotEmpty(ref)) {
            final Element referenced = elementMap.get(ref);
            if (referenced != null) {
                final String resolvedAuthor = referenced.attributeValue("作者_B611");
                // An author id with no entry in aliases gives null, and the author stays
                // DEFAULT_ALIAS. aliases is filled by loadUsers, so that must run before any
                // revision that carries an author.
                String alias = HtmlUtils.isNotEmpty(resolvedAuthor) ? aliases.get(resolvedAuthor) : DEFAULT_ALIAS;
                if (HtmlUtils.isNotEmpty(alias)) {
                    author = alias;
                }
                final String dateStr = referenced.attributeValue("日期_B612");
                if (HtmlUtils.isNotEmpty(dateStr)) {
                    date = BookmarkSupport.parseDateMillis(dateStr);
                }
            }
        }
        // The record is created even when elementMap is null or the reference is not found. In
        // that case the author is "Unknown" and the date is now.
        final int[] range = document2.getTracker().createRecord(false, null, author, revisionType, date);
        // revisionAuthors and revisionRanges are created together and stay parallel. Index i in
        // one always belongs to index i in the other, so every add and remove must touch both at
        // the same position.
        if (this.revisionAuthors == null) {
            this.revisionAuthors = new ArrayList();
            this.revisionRanges = new ArrayList();
        }
        boolean inserted = false;
        // 插入修订排在第一个删除修订之前
        if (revisionType == 1) {
            for (int i = 0; i < this.revisionRanges.size(); i++) {
                if (this.revisionRanges.get(i)[1] == 2) {
                    this.revisionAuthors.add(i, trackId);
                    this.revisionRanges.add(i, range);
                    inserted = true;
                    break;
                }
            }
        }
        // Deletes, formats and unmatched inserts keep arrival order at the end.
        if (!inserted) {
            this.revisionAuthors.add(trackId);
            this.revisionRanges.add(range);
        }
    }

    protected void removeRevision(Element elem) {
        if (this.revisionAuthors == null) {
            return;
        }
        String startId = elem.attributeValue("开始标识引用_4224");
        if (HtmlUtils.isNotEmpty(startId)) {
            // Matches the start reference against the track ids stored by readRevision. Only the
            // first match is removed, from both lists at the same index. Unknown ids are ignored.
            int index = this.revisionAuthors.indexOf(startId);
            if (index >= 0) {
                this.revisionAuthors.remove(index);
                this.revisionRanges.remove(index);
            }
        }
    }

    protected void loadUsers(Element root) {
        final List children = root.elements();
        if (children == null) {
            return;
        }
        // The alias map is replaced on every call. A later user with the same id overwrites the
        // earlier one. Users without both an id and a name are skipped.
        this.aliases = new HashMap();
        int count = children.size();
        for (int i = 0; i < count; i++) {
            Element current = (Element) children.get(i);
            if (current != null && "用户_B668".equals(current.getName())) {
                final String markId = current.attributeValue("标识符_4100");
                final String userName = current.attributeValue("姓名_41DC");
                if (HtmlUtils.isNotEmpty(markId) && HtmlUtils.isNotEmpty(userName)) {
                    this.aliases.put(markId, userName);
                }
            }
        }
    }

    public HyperLink resolveHyperlinkTarget(HyperLink link) {
        // Only links with index 1 and type 0 are resolved. All others are returned unchanged.
        if (link.getHyperlinkIndex() != 1 || link.getHyperlinkType() != 0) {
            return link;
        }
        String address = link.getHyperlinkAddress();
        // Keeps the text after the first '!'. A '!' at position 0 is left in place because the
        // test is > 0, not >= 0.
        final int bangIndex = address.indexOf("!");
        if (bangIndex > 0) {
            address = address.substring(bangIndex + 1);
        }
        if (address != null) {
            int type = 0;
            final int rowCount = this.document.getRowLength(NAME_TABLE_ID);
            // Scans the Name objects in table NAME_TABLE_ID from the last row to the first.
            // Matching ignores case, and the first hit sets type 1. With no hit the type is 0.
            for (int r = rowCount - 1; r >= 0; r--) {
                final Name name = (Name) this.document.getCellObjectForFC(NAME_TABLE_ID, r);
                if (name != null && address.equalsIgnoreCase(name.getRangeName())) {
                    type = 1;
                    break;
                }
            }
            // The given link is changed in place, and the same object is returned.
            link.setSSType(type);
            link.setIsEditable(true);
        }
        return link;
    }

    protected void applyCharacterProperties(Element element, ESimpleAttributeSet charAttrs, ListLevel level) {
        // Children are applied in document order, so a later child overrides an earlier one for
        // the same property. Any exception is logged and stops the remaining children, but
        // attributes already set are kept.
        try {
            Element child;
            final List list = element.elements();
            if (list == null) {
                return;
            }
            final int count = list.size();
            for (int i = 0; i < count; i++) {
                child = (Element) list.get(i);
                if (child != null) {
                    final String name = child.getName();
                    if ("字体_4128".equals(name)) {
                        String fontRef = child.attributeValue("西文字体引用_4129");
                        if (HtmlUtils.isNotEmpty(fontRef)) {
                            this.styleManager.setLatinName(charAttrs, getFontOrDefault(fontRef, 0));
                        }
                        fontRef = child.attributeValue("中文字体引用_412A");
                        if (HtmlUtils.isNotEmpty(fontRef)) {
                            this.styleManager.setAsiaName(charAttrs, getFontOrDefault(fontRef, 1));
                        }
                        fontRef = child.attributeValue("特殊字体引用_412B");
                        if (HtmlUtils.isNotEmpty(fontRef)) {
                            this.styleManager.setReplaceFontName(charAttrs, getFontOrDefault(fontRef, 0));
                        }
                        final String complex = child.attributeValue("是否西文绘制_412C");
                        if (HtmlUtils.isNotEmpty(complex)) {
                            // The stored flag is the negation of the source value: true in the
                            // source gives false for far-east script.
                            this.styleManager.setFarEastScript(charAttrs, !ValueParser.parseBoolean(complex));
                        }
                        String sizeStr = child.attributeValue("字号_412D");
                        if (HtmlUtils.isNotEmpty(sizeStr)) {
                            // An unparsable size falls back to 12. Sizes outside 1..1638 are
                            // ignored. WPS documents also copy the size to complex-script text.
                            final float size = ValueParser.parseFloatValue(sizeStr, 12f);
                            if (size >= 1 && size <= 1638f) {
                                this.styleManager.setFontSize(charAttrs, size);
                                if (this.docType == WPS_FORMAT) {
                                    this.styleManager.setFontSizeComplexText(charAttrs, size);
                                }
                            }
                        }
                        // Relative size is read only for WPS and only when a list level is given.
                        // applyStyleReference passes null, so it never reaches here from there.
                        if (this.docType == WPS_FORMAT && level != null) {
                            sizeStr = child.attributeValue("相对字号_412E");
                            if (HtmlUtils.isNotEmpty(sizeStr)) {
                                final int relativeSize = (int) ValueParser.parseFloatValue(sizeStr, 100f);
                                if (relativeSize > 0) {
                                    level.setRelativeSize(relativeSize);
                                }
                            }
                        }
                        final String colorStr = child.attributeValue("颜色_412F");
                        if (HtmlUtils.isNotEmpty(colorStr)) {
                            final Color fontColor = ValueParser.parseColor(colorStr);
                            this.styleManager.setFontColor(charAttrs, fontColor);
                        }
                    } else if ("是否粗体_4130".equals(name)) {
                        final String boldStr = child.getText();
                        if (HtmlUtils.isNotEmpty(boldStr)) {
                            this.styleManager.setBold(charAttrs, ValueParser.parseBoolean(boldStr));
                        }
                    } else if ("是否斜体_4131".equals(name)) {
                        final String italicStr = child.getText();
                        if (HtmlUtils.isNotEmpty(italicStr)) {
                            this.styleManager.setItalic(charAttrs, ValueParser.parseBoolean(italicStr));
                        }
                    } else if ("突出显示颜色_4132".equals(name)) {
                        final String highlightStr = child.getText();
                        if (HtmlUtils.isNotEmpty(highlightStr)) {
                            final Color hc = ValueParser.parseColor(highlightStr);
                            if (hc != null) {
                                this.styleManager.setHighlightColor(charAttrs, hc);
                            }
                        }
                    } else if ("边框线_4226".equals(name)) {
                        final String shadowType = child.attributeValue("阴影类型_C645");
                        if (HtmlUtils.isNotEmpty(shadowType)) {
                            // borderSettings is one shared object, so it is cleared before each
                            // use to drop values left from an earlier element.
                            this.borderSettings.clear();
                            this.borderSettings.setEnabled(!"none".equals(shadowType));
                            this.styleManager.setBorderSetting(charAttrs, this.borderSettings.getSettings());
                        }
                        // The character border is set whether or not a shadow type was given.
                        final short[] charBorder = buildLineStyle(child, null, 0, false);
                        this.styleManager.setCharBorder(charAttrs, charBorder);
                    } else if ("填充_4134".equals(name)) {
                        final short[] charShading = readPatternColors(child);
                        this.styleManager.setCharShading(charAttrs, charShading);
                    } else if ("删除线_4135".equals(name)) {
                        final String strikeStr = child.getText();
                        if (HtmlUtils.isNotEmpty(strikeStr)) {
                            int strikeIdx = ValueParser.indexOfToken(ExportConstants.STRIKE_TYPES, strikeStr);
                            // Only the first three strike tokens are accepted. Unknown tokens give
                            // -1 and are ignored.
                            if (strikeIdx >= 0 && strikeIdx < 3) {
                                this.styleManager.setStrikeType(charAttrs, strikeIdx);
                            }
                        }
                    } else if ("下划线_4136".equals(name)) {
                        final String lineType = child.attributeValue("线型_4137");
                        final String shadow = child.attributeValue("虚实_4138");
                        final int underlineType = ValueParser.parseUnderlineType(lineType, shadow);
                        this.styleManager.setUnderlineType(charAttrs, underlineType);
                        final String colorStr = child.attributeValue("颜色_412F");
                        if (HtmlUtils.isNotEmpty(colorStr)) {
                            final Color uc = ValueParser.parseColor(colorStr);
                            this.styleManager.setUnderlineColor(charAttrs, uc);
                        }
                        // Type 2 becomes type 1 when the word-underline flag is true. The color
                        // set above is kept either way.
                        if (underlineType == 2) {
                            final String dashStr = child.attributeValue("是否字下划线_4139");
                            if (ValueParser.parseBoolean(dashStr)) {
                                this.styleManager.setUnderlineType(charAttrs, 1);
                            }
                        }
                    } else if ("着重号_413A".equals(name)) {
                        final String emphasisStr = child.attributeValue("类型_413B");
                        if (HtmlUtils.isNotEmpty(emphasisStr)) {
                            final int emphasisIdx = ValueParser.indexOfToken(ExportConstants.EMPHASIS_TYPES, emphasisStr);
                            // Only the first two emphasis tokens are accepted.
                            if (emphasisIdx >= 0 && emphasisIdx < 2) {
                                this.styleManager.sethasEmphasisMark(charAttrs, emphasisIdx);
                            }
                        }
                    } else if ("是否隐藏文字_413D".equals(name)) {
                        final String hiddenStr = child.getText();
                        if (HtmlUtils.isNotEmpty(hiddenStr)) {
                            this.styleManager.setHidden(charAttrs, ValueParser.parseBoolean(hiddenStr));
                        }
                    } else if ("是否空心_413E".equals(name)) {
                        final String hollowStr = child.getText();
                        if (HtmlUtils.isNotEmpty(hollowStr)) {
                            this.styleManager.setHollow(charAttrs, ValueParser.parseBoolean(hollowStr));
                        }
                    } else if ("浮雕_413F".equals(name)) {
                        final String embossStr = child.getText();
                        if (HtmlUtils.isNotEmpty(embossStr)) {
                            // The first token sets emboss without clearing engrave, and the second
                            // sets engrave without clearing emboss. Only the third token clears
                            // both.
                            if (ExportConstants.EMBOSS_TYPES[0].equals(embossStr)) {
                                this.styleManager.setEmboss(charAttrs, true);
                            } else if (ExportConstants.EMBOSS_TYPES[1].equals(embossStr)) {
                                this.styleManager.setEngrave(charAttrs, true);
                            } else if (ExportConstants.EMBOSS_TYPES[2].equals(embossStr)) {
                                this.styleManager.setEmboss(charAttrs, false);
                                this.styleManager.setEngrave(charAttrs, false);
                            }
                        }
                    } else if ("是否阴影_4140".equals(name)) {
                        final String shadowStr = child.getText();
                        if (HtmlUtils.isNotEmpty(shadowStr)) {
                            this.styleManager.setShadow(charAttrs, ValueParser.parseBoolean(shadowStr));
                        }
                    } else if ("醒目字体类型_4141".equals(name)) {
                        final String capsStr = child.getText();
                        if (HtmlUtils.isNotEmpty(capsStr)) {
                            final int capsType = ValueParser.indexOfToken(ExportConstants.CAPS_TYPES, capsStr);
                            if (capsType >= 0 && capsType < 3) {
                                this.styleManager.setCapsType(charAttrs, capsType);
                            }
                        }
                    } else if ("位置_4142".equals(name)) {
                        final Element offsetElem = child.element("偏移量_4126");
                        if (offsetElem != null) {
                            final String offsetStr = offsetElem.getText();
                            if (HtmlUtils.isNotEmpty(offsetStr)) {
                                float offset = ValueParser.parseFloatValue(offsetStr, 0f);
                                // -292：字符位置偏移属性
                                AttributeUtil.setIntAttribute(charAttrs, -292,
                                        (int) (ValueParser.normalize(offset, 1584.0F) * 100.0F));
                            }
                        }
                    } else if ("上下标类型_4143".equals(name)) {
                        final String scriptStr = child.getText();
                        if (HtmlUtils.isNotEmpty(scriptStr)) {
                            final int scriptType = ValueParser.indexOfToken(ExportConstants.SCRIPT_TYPES, scriptStr);
                            if (scriptType >= 0 && scriptType < 3) {
                                this.styleManager.setScriptType(charAttrs, scriptType);
                            }
                        }
                    } else if ("缩放_4144".equals(name)) {
                        final String scaleStr = child.getText();
                        if (HtmlUtils.isNotEmpty(scaleStr)) {
                            final float zoom = ValueParser.parseFloatValue(scaleStr, 100f);
                            if (zoom >= 1 && zoom <= 600f) {
                                // Stored as a fraction: 150 becomes 1.5. Values outside 1..600 are
                                // ignored.
                                this.styleManager.setCharZoom(charAttrs, zoom / 100);
                            }
                        }
                    } else if ("字符间距_4145".equals(name)) {
                        final String spacingStr = child.getText();
                        if (HtmlUtils.isNotEmpty(spacingStr)) {
                            float spacing = ValueParser.parseFloatValue(spacingStr, 0f);
                            // Spacing is scaled before normalizing and then stored in hundredths,
                            // the same way as the position offset.
                            spacing *= this.scaleFactor;
                            // -293：字符间距属性
                            AttributeUtil.setIntAttribute(charAttrs, -293,
                                    (int) (ValueParser.normalize(spacing, 1584.0F) * 100.0F));
                        }
                    } else if ("调整字间距_4146".equals(name)) {
                        String adjStr = child.getText();
                        if (HtmlUtils.isNotEmpty(adjStr)) {
                            float adjust = ValueParser.parseFloatValue(adjStr, 0f);
                            adjust *= this.scaleFactor;
                            // The 0..1638 range is checked after scaling, so the same source value
                            // can pass at one scaleFactor and fail at another.
                            if (adjust >= 0 && adjust <= 1638f) {
                                this.styleManager.setAutoSpaceFontSize(charAttrs, adjust);
                            }
                        }
                    } else if ("是否字符对齐网格_4147".equals(name)) {
                        final String snapStr = child.getText();
                        if (HtmlUtils.isNotEmpty(snapStr)) {
                            this.styleManager.setCharSnapToGrid(charAttrs, ValueParser.parseBoolean(snapStr));
                        }
                    } else if ("双行合一_4148".equals(name)) {
                        final String mergeIdStr = child.attributeValue("标识符_4149");
                        if (HtmlUtils.isNotEmpty(mergeIdStr)) {
                            // An unparsable id gives 0, which still turns double-line on but sets
                            // no id.
                            final int mergeId = NumberUtil2.parseIntOr(mergeIdStr, 0);
                            this.styleManager.setDoubleline(charAttrs, 2);
                            if (mergeId != 0) {
                                this.styleManager.setDoublelineID(charAttrs, mergeId);
                            }
                            final String prefixStr = child.attributeValue("前置字符_414A");
                            int delimIdx = ValueParser.indexOfToken(ExportConstants.KUO_HAO_TYPES, prefixStr);
                            // An unknown or missing prefix falls back to delimiter index 0.
                            if (delimIdx == -1) {
                                delimIdx = 0;
                            }
                            this.styleManager.setKuoHaoType(charAttrs, delimIdx);
                        }
                    } else if ("语言标识_414C".equals(name)) {
                        String langStr = child.attributeValue("中文语种标识_414D");
                        if (HtmlUtils.isNotEmpty(langStr)) {
                            final int langId = BitFlags.findLanguageId(langStr);
                            // -1 means the language tag was not found. Each of the three language
                            // slots is set independently.
                            if (langId > -1) {
                                this.styleManager.setLanguageMark(charAttrs, langId);
                            }
                        }
                        langStr = child.attributeValue("西文语种标识_414E");
                        if (HtmlUtils.isNotEmpty(langStr)) {
                            final int langId = BitFlags.findLanguageId(langStr);
                            if (langId > -1) {
                                this.styleManager.setNoFareastLanguageMark(charAttrs, langId);
                            }
                        }
                        langStr = child.attributeValue("阿拉伯语种标识_414F");
                        if (HtmlUtils.isNotEmpty(langStr)) {
                            final int langId = BitFlags.findLanguageId(langStr);
                            if (langId > -1) {
                                this.styleManager.setArabicLanguageMark(charAttrs, langId);
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            FcShapeLayout.logException(e);

        }
    }

    protected void applyStyleReference(Element element, ESimpleAttributeSet charAttrs, boolean isParagraph) {
        String refName = element.attributeValue("式样引用_417B");
        if (HtmlUtils.isNotEmpty(refName)) {
            int styleIdx = this.lookupNameIndex(refName);
            if (styleIdx > -1) {
                // For Word paragraphs, the style's attributes are copied in directly instead of
                // being linked as a based-on style.
                if (docType == WORD_FORMAT && isParagraph) {
                    final StyleRecord sr = (StyleRecord) this.defaultStyleStore.get(styleIdx);
                    if (sr != null) {
                        ESimpleAttributeSet styleAttrs = sr.attributes;
                        AttributeUtil.applyAttributes(charAttrs, styleAttrs);
                    }
                } else {
                    this.styleManager.setBasedStyle(charAttrs, styleIdx);
                    // Each style index is recorded once in lineMarks, whatever the number of
                    // references to it.
                    if (!this.lineMarks.contains(styleIdx)) {
                        this.lineMarks.add(styleIdx);
                    }
                }
            } else if (docType == WPS_FORMAT) {
                if (this.charStylesById != null) {
                    // charStylesById is keyed by the String hashCode of the style name, so it must
                    // be filled with the same key.
                    ESimpleAttributeSet refAttrs = charStylesById.get(refName.hashCode());
                    if (refAttrs != null) {
                        AttributeUtil.applyAttributes(charAttrs, refAttrs);
                    }
                }
            }
        }
        // This runs even when there is no style reference. Because it runs after the style, direct
        // properties override it.
        applyCharacterProperties(element, charAttrs, null);
    }

    protected void loadComments(Element root) {
        final List list = root.elements();
        if (list == null) {
            return;
        }
        // The map is replaced on every call. Comments are keyed by region id, and a duplicate id
        // keeps the last comment.
        this.commentElements = new HashMap();
        int count = list.size();
        for (int i = 0; i < count; i++) {
            final Element current = (Element) list.get(i);
            if (current != null && "批注_B66A".equals(current.getName())) {
                final String regionId = current.attributeValue("区域引用_41CE");
                if (HtmlUtils.isNotEmpty(regionId)) {
                    this.commentElements.put(regionId, current);
                }
            }
        }
    }

    /**
     * 加载字集属性
     */
    protected void loadFonts(Element root) {
        final List list = root.elements();
        if (list == null) {
            return;
        }
        final HashMap hashFonts = new HashMap();
        int count = list.size();
        for (int i = 0; i < count; i++) {
            final Element current = (Element) list.get(i);
            if (current != null && "字体声明_990D".equals(current.getName())) {
                final String fontId = current.attributeValue("标识符_9902");
                final String fontName = current.attributeValue("名称_9903");
                if (HtmlUtils.isNotEmpty(fontId) && HtmlUtils.isNotEmpty(fontName)) {
                    // fieldValues maps a font id to its name for every declared font.
                    this.fieldValues.put(fontId, fontName);
                    final FontInfo fontInfo = new FontInfo();
                    fontInfo.setName(fontName);
                    final String altName = current.attributeValue("替换字体_9904");
                    if (HtmlUtils.isNotEmpty(altName)) {
                        fontInfo.setAltName(altName);
                    } else {
                        // With no replacement font given, the alternate name is the font's own
                        // name.
                        fontInfo.setAltName(fontName);
                    }
                    final Element familyElem = current.element("字体族_9900");
                    String familyName;
                    // The charset stays 0 when there is no family element or its text is empty.
                    byte charset = 0;
                    if (familyElem != null && HtmlUtils.isNotEmpty(familyName = familyElem.getText())) {
                        charset = ValueParser.parseCharset(familyName);
                    }
                    fontInfo.setCharset(charset);
                    hashFonts.put(fontId, fontInfo);
                }
            }
        }
        final Element fontSetElem = this.findExtensionElement("式样集/字体集");
        if (fontSetElem != null) {
            final List fontList = fontSetElem.elements();
            if (fontList == null) {
                return;
            }
            count = fontList.size();
            for (int i = 0; i < count; i++) {
                final Element current = (Element) fontList.get(i);
                if (current != null && "字体信息_F001".equals(current.getName())) {
                    // Only fonts declared in the first pass can be refined here. References to
                    // undeclared ids are skipped.
                    final String effectId = current.attributeValue("标识符引用_F002");
                    if (HtmlUtils.isNotEmpty(effectId)) {
                        final FontInfo fontInfo = (FontInfo) hashFonts.get(effectId);
                        if (fontInfo != null) {
                            byte charset = (byte) NumberUtil2.parseIntOr(current.attributeValue("编码集_F003"), 0x0);
                            this.parseFontSignature(current, fontInfo, charset);
                        }
                    }
                }
            }
        }
        int mapSize = hashFonts.size();
        // Fonts are registered only when at least one was declared. The order follows HashMap
        // iteration, which is unspecified.
        if (mapSize > 0) {
            FontInfo[] fonts = (FontInfo[]) hashFonts.values().toArray(new FontInfo[mapSize]);
            FontUtil.registerFonts(this.context, fonts);
        }
    }

    /**
     * 解析超链接
     */
    protected void loadHyperlinks() {
        try {
            Element root = getHyperlinksPart();
            if (root != null) {
                List list = root.elements();
                if (list == null) {
                    return;
                }
                int count = list.size();
                for (int i = 0; i < count; i++) {
                    final Element current = (Element) list.get(i);
                    if (current != null && "超级链接_AA0C".equals(current.getName())) {
                        parseInteractiveField(current);
                    }
                }
            }
        } catch (Exception e) {
            // An exception here skips all hyperlinks after the failing one.
            e.printStackTrace();
        }
    }

}
