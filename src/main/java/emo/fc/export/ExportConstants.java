package emo.fc.export;

import orge.dom4j.Namespace;

/**
 * The vocabulary of the UOF writers and readers: namespaces, and the value lists of enumerated
 * attributes and element texts. A list's index is the model's value (the comment at a list names
 * the order its callers use); the reader of each part looks the text up in the same list, so a
 * value written is read back as the same index. Lists that the UOF 1 (2003, emo.fc.export) and
 * UOF 2 (2009, emo.fc.export2) parts and the slide/sheet writers share under several names are
 * one array.
 */
public final class ExportConstants {

    private ExportConstants() {
    }

    // ---- namespaces (UOF 1.x, as the root element declares them)
    public static final Namespace UOF_NAMESPACE = new Namespace("uof", "http://schemas.uof.org/cn/2003/uof");
    public static final Namespace TEXT_NAMESPACE = new Namespace("\u5b57", "http://schemas.uof.org/cn/2003/uof-wordproc");
    public static final Namespace SHEET_NAMESPACE = new Namespace("\u8868", "http://schemas.uof.org/cn/2003/uof-spreadsheet");
    public static final Namespace PRESENTATION_NAMESPACE = new Namespace("\u6f14", "http://schemas.uof.org/cn/2003/uof-slideshow");
    public static final Namespace GRAPHICS_NAMESPACE = new Namespace("\u56fe", "http://schemas.uof.org/cn/2003/graph");

    // ---- documents
    /** uof:mimetype: any other mode, mode 0, mode 2. */
    public static final String[] MIME_TYPES = {"vnd.uof.text", "vnd.uof.spreadsheet", "vnd.uof.presentation"};
    /** The content part of a UOF 2 package by document type 1 (text), 0 (sheet), 2 (presentation). */
    public static final String[] contentDocumentTypes = {"content.xml", "content.xml", "content.xml"};
    public static final String[] languages = {"cn", "en"};
    public static final String[] BOOLEAN_VALUES = {"false", "true"};
    public static final String[] booleanValues = BOOLEAN_VALUES;
    public static final String[] BOOLEAN_NAMES = BOOLEAN_VALUES;
    /** User-defined metadata types (text, number, date, boolean). */
    public static final String[] PROPERTY_TYPES = {"text", "number", "date", "boolean"};
    public static final String[] TYPE_NAMES = PROPERTY_TYPES;
    /** Field (definition) types read by the text filter, by the text engine's field order. */
    public static final String[] DEFINITION_TYPES = {"date", "time", "page", "numpages", "author", "title",
            "subject", "filename", "createdate", "savedate", "printdate", "numwords", "numchars",
            "sectionpages", "section", "ref", "pageref", "seq", "hyperlink", "mergefield", "formula"};

    // ---- styles
    /** Built-in style names of the model (source) and their UOF names (target), same index. */
    public static final String[] sourceStyleNames = {"Normal", "Heading 1", "Heading 2", "Heading 3",
            "Heading 4", "Heading 5", "Heading 6", "Heading 7", "Heading 8", "Heading 9", "Title",
            "Subtitle", "Header", "Footer", "Caption", "Footnote Text", "Endnote Text", "Comment Text",
            "Body Text", "Body Text Indent", "List", "List Bullet", "List Number", "TOC 1", "TOC 2",
            "TOC 3", "TOC 4", "TOC 5", "TOC 6", "TOC 7", "TOC 8", "TOC 9", "Hyperlink",
            "FollowedHyperlink", "Page Number", "Line Number", "Default Paragraph Font", "Table Grid",
            "Balloon Text"};
    public static final String[] targetStyleNames = {"\u6b63\u6587", "\u6807\u9898 1", "\u6807\u9898 2",
            "\u6807\u9898 3", "\u6807\u9898 4", "\u6807\u9898 5", "\u6807\u9898 6", "\u6807\u9898 7",
            "\u6807\u9898 8", "\u6807\u9898 9", "\u6807\u9898", "\u526f\u6807\u9898", "\u9875\u7709",
            "\u9875\u811a", "\u9898\u6ce8", "\u811a\u6ce8\u6587\u672c", "\u5c3e\u6ce8\u6587\u672c",
            "\u6279\u6ce8\u6587\u5b57", "\u6b63\u6587\u6587\u672c", "\u6b63\u6587\u6587\u672c\u7f29\u8fdb",
            "\u5217\u8868", "\u5217\u8868\u9879\u76ee\u7b26\u53f7", "\u5217\u8868\u7f16\u53f7",
            "\u76ee\u5f55 1", "\u76ee\u5f55 2", "\u76ee\u5f55 3", "\u76ee\u5f55 4", "\u76ee\u5f55 5",
            "\u76ee\u5f55 6", "\u76ee\u5f55 7", "\u76ee\u5f55 8", "\u76ee\u5f55 9", "\u8d85\u94fe\u63a5",
            "\u5df2\u8bbf\u95ee\u7684\u8d85\u94fe\u63a5", "\u9875\u7801", "\u884c\u53f7",
            "\u9ed8\u8ba4\u6bb5\u843d\u5b57\u4f53", "\u7f51\u683c\u578b", "\u6279\u6ce8\u6846\u6587\u672c"};
    /** Style kinds: paragraph, character (text), cell/condition, auto, default. */
    public static final String[] STYLE_TYPES = {"custom", "auto", "default"};
    public static final String[] typeNames = STYLE_TYPES;
    /** Style id prefixes of the UOF 2 text writer; [5] the presentation paragraph style. */
    public static final String[] STYLE_NAMES = {"PARA", "CHAR", "TABLE", "CELL", "LIST", "PSTYLE"};
    /** Presentation paragraph style names: title, body, other, default ([0]..[3]). */
    public static final String[] PARAGRAPH_STYLE_NAMES = {"title", "body", "other", "default"};
    public static final String[] PARA_STYLE_NAMES = PARAGRAPH_STYLE_NAMES;
    public static final String[] styleSetNames = PARAGRAPH_STYLE_NAMES;
    /** Master text style reference prefixes: title, body, notes, other. */
    public static final String[] STYLE_BASE_NAMES = {"title", "body", "notes", "other"};
    public static final String[] SCHEME_FLAGS = {"true", "false"};
    /** Colour scheme kinds: of a master, of a slide. */
    public static final String[] colorSchemeNames = {"master", "slide"};

    // ---- ids
    /** Id prefixes: slide, master, layout, custom show, notes, paragraph style, handout, show list. */
    public static final String[] ID_PREFIXES = {"slide_", "master_", "layout_", "custshow_", "notes_",
            "pstyle_", "handout_", "all"};
    public static final String[] idPrefixes = ID_PREFIXES;
    /** Region (field) kinds of the UOF 2 text writer: hyperlink, comment, bookmark, revision, field. */
    public static final String[] regionTypes = {"hyperlink", "annotation", "bookmark", "revision", "field"};
    public static final String[] REGION_NAMES = regionTypes;
    /** What a reference names: a bookmark, a comment, a hyperlink, a revision. */
    public static final String[] REFERENCE_TYPES = {"bookmark", "annotation", "hyperlink", "revision"};
    /** Link targets: new window, same frame, self. */
    public static final String[] linkTargets = {"_blank", "_parent", "_self"};

    // ---- actions and links (slide actions written as link targets)
    /** Next, previous, first, last slide, end show, last viewed, custom show:, slide:, file:. */
    public static final String[] ACTION_PREFIXES = {"#NextSlide", "#PreviousSlide", "#FirstSlide",
            "#LastSlide", "#EndShow", "#LastSlideViewed", "#CustomShow:", "#Slide", "file:///"};
    public static final String[] LINK_PREFIXES = ACTION_PREFIXES;
    public static final String[] EQUATION_NAME = ACTION_PREFIXES;
    public static final String[] NUMBER_PATTERNS = {"0"};

    // ---- characters
    public static final String[] underlineTypes = {"none", "single", "double", "thick", "dotted",
            "dash", "dot-dash", "dot-dot-dash", "wave", "words"};
    public static final String[] UNDERLINE_TYPES = underlineTypes;
    /** Line types (线型) of borders and underlines. */
    public static final String[] LINE_TYPES = {"none", "single", "double", "thick", "thin-thick",
            "thick-thin", "thick-between-thin"};
    public static final String[] lineTypes = LINE_TYPES;
    public static final String[] lineTypeNames = LINE_TYPES;
    /** Dash kinds (虚实). */
    public static final String[] DASH_TYPES = {"solid", "round-dot", "square-dot", "dash", "dash-dot",
            "long-dash", "long-dash-dot", "dash-dot-dot", "wave"};
    public static final String[] virtualRealNames = DASH_TYPES;
    /** Shape line styles: [0] none, then 1..7 solid .. dash-dot-dot. */
    public static final String[] LINE_STYLES = {"none", "solid", "round-dot", "square-dot", "dash",
            "dash-dot", "long-dash", "long-dash-dot", "dash-dot-dot"};
    public static final String[] DASH_STYLES = {"solid", "round-dot", "square-dot", "dash", "dash-dot",
            "long-dash", "long-dash-dot", "dash-dot-dot"};
    /** Shape line widths: [0] hairline, [1] default, then by width index + 1. */
    public static final String[] LINE_WIDTHS = {"hairline", "thin", "medium", "thick", "heavy"};
    /** Strike-through kinds (删除线). */
    public static final String[] STRIKE_TYPES = {"none", "single", "double", "bold", "slash", "cross"};
    public static final String[] strikeTypes = STRIKE_TYPES;
    /** Caps (醒目字体): the text engine's 0 none, 1 small caps, 2 all caps. */
    public static final String[] capsTypes = {"none", "small-caps", "uppercase"};
    /** Caps of the sheet writers: all caps (model 2), small caps (model 1). */
    public static final String[] CAPS_TYPES = {"uppercase", "small-caps", "lowercase", "capital", "none"};
    /** Relief (浮雕): emboss, engrave, none. */
    public static final String[] EMBOSS_TYPES = {"emboss", "engrave", "none"};
    public static final String[] reliefTypes = {"emboss", "engrave", "none"};
    public static final String[] EFFECT_TYPES = EMBOSS_TYPES;
    /** Emphasis marks (着重号). */
    public static final String[] emphasisTypes = {"none", "dot", "comma", "circle", "under-dot"};
    public static final String[] EMPHASIS_TYPES = emphasisTypes;
    /** Superscript / subscript / none. */
    public static final String[] SCRIPT_TYPES = {"sup", "sub", "none"};
    public static final String[] SUPER_SUB_TYPES = SCRIPT_TYPES;
    public static final String[] TEXT_EFFECTS = SCRIPT_TYPES;
    /** Text of the text engine's sup/sub index: 0 none, 1 sup, 2 sub. */
    public static final String[] scriptTypes = {"none", "sup", "sub"};
    /** Two-line text brackets by kind 1..4 (0 none). */
    public static final String[] doublelinePrefixes = {"", "(", "[", "<", "{"};
    public static final String[] doublelineSuffixes = {"", ")", "]", ">", "}"};
    public static final String[] PREFIX_CHARS = doublelinePrefixes;
    public static final String[] SUFFIX_CHARS = doublelineSuffixes;
    public static final String[] KUO_HAO_TYPES = doublelinePrefixes;

    // ---- paragraphs, lists, tabs
    /** Paragraph alignment: left, center, right, justified, distributed. */
    public static final String[] PARA_ALIGN_NAMES = {"left", "center", "right", "justified", "distributed"};
    public static final String[] alignNames = PARA_ALIGN_NAMES;
    public static final String[] HORIZONTAL_ALIGN = PARA_ALIGN_NAMES;
    /** East Asian text alignment (文字对齐): top, center, base, bottom, auto. */
    public static final String[] CHINESE_ALIGN_NAMES = {"top", "center", "base", "bottom", "auto"};
    public static final String[] chineseAlignNames = CHINESE_ALIGN_NAMES;
    public static final String[] TEXT_ALIGN = CHINESE_ALIGN_NAMES;
    /** List number alignment: left, center, right. */
    public static final String[] ALIGNMENT_NAMES = {"left", "center", "right"};
    public static final String[] numberAlignNames = ALIGNMENT_NAMES;
    public static final String[] NUMBER_ALIGNMENTS = ALIGNMENT_NAMES;
    public static final String[] ALIGN_NAMES = ALIGNMENT_NAMES;
    /** The character after a list number: tab, space, none. */
    public static final String[] TRAILING_CHAR_NAMES = {"tab", "space", "none"};
    public static final String[] suffixNames = TRAILING_CHAR_NAMES;
    public static final String[] TRAILING_CHARS = TRAILING_CHAR_NAMES;
    public static final String[] NUMBER_FORMAT_NAMES = {"%1."};
    public static final String[] defaultNumberFormat = NUMBER_FORMAT_NAMES;
    /** Tab stop kinds. */
    public static final String[] tabTypes = {"left", "center", "right", "decimal", "bar"};
    /** Line numbering: per page, per section, continuous. */
    public static final String[] LINE_NUMBER_TYPES = {"page", "section", "continuous"};
    /** Document grid: none, line, line and char, char. */
    public static final String[] GRID_TYPE_NAMES = {"none", "line", "line-char", "char"};
    /** Draft paper (稿纸): type, format, line type, direction. */
    public static final String[] DRAFT_TYPES = {"grid", "line"};
    public static final String[] DRAFT_FORMATS = {"A4-20*20", "A4-20*25", "A3-20*20", "A3-20*25", "B5-20*15"};
    public static final String[] DRAFT_LINE_TYPES = {"single", "double", "thick", "dash"};
    public static final String[] DRAFT_DIRECTIONS = {"horizontal", "vertical"};

    // ---- cells and tables
    /** Vertical alignment of table cells and sheet cells: top, center, bottom, justified, distributed. */
    public static final String[] VERTICAL_ALIGNS = {"top", "center", "bottom", "justified", "distributed"};
    public static final String[] VERTICAL_ALIGN_NAMES = VERTICAL_ALIGNS;
    public static final String[] verticalAligns = VERTICAL_ALIGNS;
    /** Sheet cell horizontal alignment: general, left, center, right, fill, justified, across, distributed. */
    public static final String[] HORIZONTAL_ALIGNS = {"general", "left", "center", "right", "fill",
            "justified", "center-across-selection", "distributed"};
    /** Text direction: horizontal, vertical, rotate 90, rotate 270. */
    public static final String[] TEXT_DIRECTIONS = {"horizontal", "vertical", "rotate-90", "rotate-270"};
    public static final String[] textDirections = {"horizontal", "vertical", "rotate-90", "rotate-270", "stacked"};
    public static final String[] textDirectionNames = textDirections;
    /** Cell diagonal (斜线表头) kinds 1..7. */
    public static final String[] DIAGONAL_TYPE_NAMES = {"diagonal-down", "diagonal-up", "cross",
            "type-1", "type-2", "type-3", "type-4"};
    /** Page centering of a sheet: none, center, ... */
    public static final String[] PAGE_HORIZONTAL_ALIGNS = {"left", "center", "right"};
    public static final String[] PAGE_VERTICAL_ALIGNS = {"top", "center", "bottom"};
    /** Sheet cell data types: text, number, date, error, boolean. */
    public static final String[] DATA_TYPES = {"text", "number", "date", "error", "boolean"};
    /** Number format categories (分类名称). */
    public static final String[] NUMBER_CATEGORIES = {"general", "number", "currency", "accounting",
            "date", "time", "percentage", "fraction", "scientific", "text", "special", "custom"};
    /** Number format codes of the text writers' number categories. */
    public static final String[] NUMBER_FORMATS = {"General", "0", "0.00", "#,##0", "#,##0.00", "0%",
            "0.00%", "0.00E+00", "# ?/?", "# ??/??", "yyyy-m-d", "d-mmm-yy", "d-mmm", "mmm-yy",
            "h:mm AM/PM", "h:mm:ss AM/PM", "h:mm", "h:mm:ss", "yyyy-m-d h:mm", "@"};
    /** Data validation kinds: any, whole, decimal, list, date, time, text length, custom. */
    public static final String[] VALIDATION_TYPES = {"any", "whole", "decimal", "list", "date", "time",
            "text-length", "custom"};
    /** Comparison operators (操作码). */
    public static final String[] OPERATORS = {"between", "not-between", "equal", "not-equal",
            "greater-than", "less-than", "greater-than-or-equal", "less-than-or-equal"};
    public static final String[] COMPARE_OPERATORS = OPERATORS;
    /** Custom filter operators. */
    public static final String[] CUSTOM_OPERATORS = {"equal", "not-equal", "greater-than",
            "greater-than-or-equal", "less-than", "less-than-or-equal", "begin-with", "not-begin-with",
            "end-with", "not-end-with", "contain", "not-contain"};
    public static final String[] FILTER_OPERATORS = CUSTOM_OPERATORS;
    /** Error alert styles: stop, warning, information. */
    public static final String[] ERROR_STYLES = {"stop", "warning", "information"};
    /** Conditional format kinds: cell value, formula. */
    public static final String[] CONDITION_TYPES = {"value", "formula"};
    /** Filters: auto, advanced. */
    public static final String[] FILTER_TYPES = {"auto", "advanced", "custom", "top", "all"};
    public static final String[] FILTER_KINDS = {"auto", "advanced"};
    /** Joining of two custom filter conditions: and, or. */
    public static final String[] CUSTOM_FILTER_LOGICS = {"and", "or"};
    public static final String[] FILTER_JOINS = CUSTOM_FILTER_LOGICS;
    /** Top/bottom filter kinds: top items, bottom items, top percent, bottom percent, average. */
    public static final String[] FILTER_CONDITION_TYPES = {"top-item", "bottom-item", "top-percent",
            "bottom-percent", "average"};
    public static final String[] TOP_FILTER_TYPES = FILTER_CONDITION_TYPES;
    /** Above and below average. */
    public static final String[] TOP_BOTTOM_TYPES = {"above-average", "below-average"};
    public static final String[] AVERAGE_FILTER_TYPES = TOP_BOTTOM_TYPES;
    public static final String[] FILTER_VALUES = TOP_BOTTOM_TYPES;
    /** Consolidation functions. */
    public static final String[] CONSOLIDATE_FUNCTIONS = {"sum", "count", "average", "max", "min",
            "product", "count-nums", "stddev", "stddevp", "var", "varp"};
    /** Date systems: 1900, 1904. */
    public static final String[] DATE_SYSTEMS = {"1900", "1904"};
    /** Selected pane of a split sheet. */
    public static final String[] PANES = {"top-left", "top-right", "bottom-left", "bottom-right"};
    /** Sheet protection kinds. */
    public static final String[] PROTECTION_TYPES = {"workbook", "sheet"};

    // ---- shapes and anchors
    /** Anchor kinds: inline, floating. */
    public static final String[] SHAPE_ANCHOR_TYPES = {"inline", "normal"};
    /** Horizontal anchor: margin, page, column, character. */
    public static final String[] HOR_RELATIVE_TO = {"margin", "page", "column", "char"};
    public static final String[] horRelativeTo = HOR_RELATIVE_TO;
    public static final String[] HOR_RELATIVE_NAMES = HOR_RELATIVE_TO;
    /** Vertical anchor: margin, page, paragraph, line. */
    public static final String[] VER_RELATIVE_TO = {"margin", "page", "paragraph", "line"};
    public static final String[] verRelativeTo = VER_RELATIVE_TO;
    public static final String[] VER_RELATIVE_NAMES = VER_RELATIVE_TO;
    /** Horizontal reference points: left, center, right, inside, outside. */
    public static final String[] HOR_REFERENCE_POINTS = {"left", "center", "right", "inside", "outside"};
    public static final String[] horRefPoint = HOR_REFERENCE_POINTS;
    public static final String[] HOR_REFERENCE_NAMES = HOR_REFERENCE_POINTS;
    /** Vertical reference points: top, center, bottom, inside, outside. */
    public static final String[] VER_REFERENCE_POINTS = {"top", "center", "bottom", "inside", "outside"};
    public static final String[] verRefPoint = VER_REFERENCE_POINTS;
    public static final String[] VER_REFERENCE_NAMES = VER_REFERENCE_POINTS;
    /** Text wrapping (绕排方式) and the sides text flows on. */
    public static final String[] WRAP_MODES = {"square", "tight", "through", "top-bottom", "behind-text",
            "in-front-of-text"};
    public static final String[] WRAP_SIDES = {"both", "left", "right", "largest"};
    /** How a chart or shape follows cells: move and size, move only, neither. */
    public static final String[] FOLLOW_MODES = {"move-and-size", "move", "none"};
    public static final String[] CELL_POSITIONS = FOLLOW_MODES;
    /** Arrow heads 1..: normal, open, stealth, oval, diamond. */
    public static final String[] ARROW_STYLES = {"normal", "open", "stealth", "oval", "diamond"};
    /** Gradient kinds: linear, radial, rectangle, square, oval, axial. */
    public static final String[] GRADIENT_TYPES = {"linear", "radar", "rectangle", "square", "oval", "axial"};
    public static final String[] PRESET_GRADIENTS = {"early-sunset", "late-sunset", "nightfall", "daybreak",
            "horizon", "desert", "ocean", "calm-water", "fire", "fog", "moss", "peacock", "wheat",
            "parchment", "mahogany", "rainbow", "rainbow2", "gold", "gold2", "brass", "chrome", "chrome2",
            "silver", "sapphire"};
    /** Fill patterns. */
    public static final String[] PATTERN_TYPES = {"pct5", "pct10", "pct20", "pct25", "pct30", "pct40",
            "pct50", "pct60", "pct70", "pct75", "pct80", "pct90", "ltDnDiag", "ltUpDiag", "dkDnDiag",
            "dkUpDiag", "wdDnDiag", "wdUpDiag", "ltVert", "ltHorz", "narVert", "narHorz", "dkVert",
            "dkHorz", "dashDnDiag", "dashUpDiag", "dashHorz", "dashVert", "smConfetti", "lgConfetti",
            "zigZag", "wave", "diagBrick", "horzBrick", "weave", "plaid", "divot", "dotGrid",
            "dotDmnd", "shingle", "trellis", "sphere", "smGrid", "lgGrid", "smCheck", "lgCheck",
            "openDmnd", "solidDmnd"};
    public static final String[] PATTERN_NAMES = PATTERN_TYPES;
    /** Picture fill: stretch, tile, center; mode of a picture: colour, greyscale, black/white, washout. */
    public static final String[] PICTURE_LAYOUTS = {"stretch", "tile", "center"};
    public static final String[] PICTURE_POSITIONS = {"stretch", "tile", "center"};
    public static final String[] PICTURE_MODES = {"auto", "greyscale", "black-white", "washout"};
    public static final String[] PRESET_FORMATS = {"png", "jpg", "gif", "bmp", "wmf", "emf", "tif"};
    public static final String[] ART_NAMES = {"wordart", "picture"};
    public static final String[] SHADOW_TYPES = {"single", "double", "perspective", "emboss"};
    /** Text anchoring in a shape: top, middle, bottom, ... */
    public static final String[] TEXT_ANCHORS = {"top", "center", "bottom", "justified", "distributed"};
    /** Text orientation of shapes and chart text: horizontal, ..., vertical ([3]). */
    public static final String[] TEXT_ORIENTATIONS = {"horizontal", "rotate-90", "rotate-270", "vertical"};
    public static final String[] TEXT_FLOWS = {"left-to-right", "right-to-left", "top-to-bottom", "bottom-to-top"};
    public static final String[] TEXT_ALIGNMENTS = PARA_ALIGN_NAMES;
    /** Word art alignment and letter spacing. */
    public static final String[] WORDART_ALIGNMENTS = {"left", "center", "right", "word-justify",
            "letter-justify", "stretch-justify"};
    public static final String[] WORDART_SPACINGS = {"very-tight", "tight", "normal", "loose", "very-loose"};
    /** 3-D: light directions and extrusion directions 0..8. */
    public static final String[] LIGHT_DIRECTIONS = {"top-left", "top", "top-right", "left", "none",
            "right", "bottom-left", "bottom", "bottom-right"};
    public static final String[] EXTRUSION_DIRECTIONS = LIGHT_DIRECTIONS;

    // ---- charts
    public static final String[] CHART_TYPES = {"column", "bar", "line", "pie", "xy-scatter", "area",
            "doughnut", "radar", "surface", "bubble", "stock", "cylinder", "cone", "pyramid"};
    public static final String[] CHART_SUBTYPES = {"clustered", "stacked", "percent-stacked",
            "clustered-3d", "stacked-3d", "percent-stacked-3d", "standard-3d"};
    /** Axis crossing: auto, value, maximum. */
    public static final String[] CROSS_TYPES = {"auto", "value", "maximum"};
    /** Tick marks: none, inside, outside, cross. */
    public static final String[] TICK_TYPES = {"none", "inside", "outside", "cross"};
    /** Legend / label positions: [0] ... [1]. */
    public static final String[] POSITIONS = {"bottom", "top", "right", "left", "corner"};
    public static final String[] TITLE_POSITIONS = {"top", "bottom", "left", "right"};
    public static final String[] DELIMITERS = {",", ";", ".", " ", "\n"};

    // ---- presentations
    /** Slide layouts of the UOF 1 presentation writer (index as the callers map them). */
    public static final String[] layoutNames = {"title", "title-only", "text", "two-column-text",
            "table", "text-and-chart", "chart-and-text", "org-chart", "chart", "text-and-clipart",
            "clipart-and-text", "blank"};
    public static final String[] LAYOUT_NAMES = layoutNames;
    public static final String[] layoutTypeNames = layoutNames;
    /** Slide layouts of the UOF 2 presentation writer. */
    public static final String[] LAYOUT_TYPES = {"title", "title-only", "title-body", "two-column",
            "table", "text-chart", "chart-text", "org-chart", "chart", "text-clipart", "clipart-text",
            "blank", "text-object", "object-text", "object", "text-media", "media-text",
            "object-over-text", "text-over-object", "text-two-object", "two-object-text"};
    /**
     * Placeholder kinds of a UOF 占位符 (ValueParser.formatPlaceHolderType/parsePlaceHolderType);
     * the UOF 2 reader takes [0] as the title and [17] as the subtitle.
     */
    public static final String[] PLACEHOLDER_TYPES = {"title", "text", "date", "footer", "number",
            "header", "object", "chart", "table", "clipart", "organization", "media", "vertical-text",
            "vertical-title", "graphics", "handout", "notes", "subtitle", "centertitle"};
    /** Master kinds: slide, title, handout, notes. */
    public static final String[] MASTER_TYPES = {"slide", "title", "handout", "notes"};
    public static final String[] masterTypeNames = MASTER_TYPES;
    /** Header/footer set kinds: slide, notes. */
    public static final String[] HEADER_FOOTER_TYPES = {"slide", "notes"};
    public static final String[] PAGE_NUMBER_FORMATS = {"1"};
    /** Views: normal, outline, slide sorter, notes, slide show, master, handout. */
    public static final String[] VIEW_TYPES = {"normal", "outline", "slide-sorter", "notes",
            "slide-show", "master", "handout"};
    public static final String[] VIEW_NAMES = VIEW_TYPES;
    public static final String[] viewNames = VIEW_TYPES;
    /** Show type: full screen, window. */
    public static final String[] SHOW_TYPES = {"full-screen", "window"};
    public static final String[] showTypeNames = SHOW_TYPES;
    /** Transitions by the presentation's transition index (0 none). */
    public static final String[] TRANSITION_EFFECTS = {"none", "random", "blinds-horizontal",
            "blinds-vertical", "box-in", "box-out", "checkerboard-across", "checkerboard-down",
            "cover-down", "cover-left", "cover-right", "cover-up", "cover-left-down", "cover-left-up",
            "cover-right-down", "cover-right-up", "cut", "cut-through-black", "dissolve", "fade-smoothly",
            "fade-through-black", "push-down", "push-left", "push-right", "push-up", "random-bars-horizontal",
            "random-bars-vertical", "shape-circle", "shape-diamond", "shape-plus", "split-horizontal-in",
            "split-horizontal-out", "split-vertical-in", "split-vertical-out", "strips-left-down",
            "strips-left-up", "strips-right-down", "strips-right-up", "uncover-down", "uncover-left",
            "uncover-right", "uncover-up", "wedge", "wheel-1", "wheel-2", "wheel-3", "wheel-4",
            "wheel-8", "wipe-down", "wipe-left", "wipe-right", "wipe-up", "zoom-in", "zoom-out", "newsflash"};
    public static final String[] transitionNames = TRANSITION_EFFECTS;
    /** Transition speeds: slow, middle, fast. */
    public static final String[] TRANSITION_SPEEDS = {"slow", "middle", "fast"};
    public static final String[] transitionSpeedNames = TRANSITION_SPEEDS;
    /** Sounds of transitions and effects, in the sound player's order (0 none, 1 stop previous). */
    public static final String[] SOUND_NAMES = {"no-sound", "stop-previous-sound", "ding", "explosion",
            "drum-roll", "cash-register", "chime", "laser", "clanging-metal", "caution", "metal-press",
            "ding2", "horn", "horn2", "horn3", "bubble", "gun", "screeching-brakes", "applause", "camera"};
    public static final String[] PREDEFINED_SOUNDS = SOUND_NAMES;
    public static final String[] presetSoundNames = SOUND_NAMES;
    public static final String[] SPECIAL_SOUNDS = SOUND_NAMES;
    /** Animation start: on click, with previous, after previous. */
    public static final String[] START_EVENTS = {"on-click", "with-previous", "after-previous"};
    /** Repeat: none, 2, 3, 4, 5, 10, until next click, until end of slide. */
    public static final String[] REPEAT_VALUES = {"none", "2", "3", "4", "5", "10", "until-next-click",
            "until-end-of-slide"};
    public static final String[] REPEAT_MODES = REPEAT_VALUES;
    /** Text sending: all at once, by word, by letter. */
    public static final String[] TEXT_SEND_MODES = {"all-at-once", "by-word", "by-letter"};
    /** Grouped text: as one object, by 1st .. 5th level paragraphs (and the rest). */
    public static final String[] COMBINED_TEXT_STYLES = {"as-one-object", "all-paragraphs-at-once",
            "by-1st-level", "by-2nd-level", "by-3rd-level", "by-4th-level", "by-5th-level",
            "by-6th-level", "by-7th-level", "by-8th-level"};
    public static final String[] COMPLEX_TEXT_STYLES = COMBINED_TEXT_STYLES;
    /** Effect directions by the effect's style index 0..7. */
    public static final String[] DIRECTIONS = {"from-bottom", "from-left", "from-right", "from-top",
            "from-bottom-left", "from-bottom-right", "from-top-left", "from-top-right"};
    public static final String[] DIRECTION_NAMES = DIRECTIONS;
    /** Predefined sizes of grow/shrink effects: tiny, smaller, larger, huge. */
    public static final String[] PREDEFINED_SIZES = {"tiny", "smaller", "larger", "huge"};
    public static final String[] EMPH_SIZES = PREDEFINED_SIZES;
    public static final String[] emphScaleNames = PREDEFINED_SIZES;
    public static final String[] SCALE_SIZES = PREDEFINED_SIZES;
}
