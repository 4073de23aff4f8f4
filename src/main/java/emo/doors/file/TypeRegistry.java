/*
 * Maps classes to integer type codes and back. The parallel arrays classNames and typeCodes form a
 * table that codeForClassName searches. createObjectForCode turns a code into a new instance, and
 * newArrayForCode turns a few codes into typed arrays. For a Class object, typeKeyOf builds a
 * 64-bit key with a fixed or descriptor-supplied value in the upper half and the array nesting
 * depth in the lower half; foldTypeKey packs that key into an int, and typeCodeOf chains the two.
 * Beyond the two public static arrays, no state is kept.
 */
package emo.doors.file;

import emo.chart.model.ApplicationChart;
import emo.commonkit.caption.HyperLink;
import emo.commonkit.font.InfoFont;
import emo.commonkit.media.Media;
import emo.commonkit.media.PGCDTrack;
import emo.commonkit.media.PGMedia;
import emo.commonobj.AttrHelper;
import emo.commonobj.Picture;
import emo.commonobj.chart.Axis;
import emo.commonobj.chart.Chart;
import emo.commonobj.chart.ChartArea;
import emo.commonobj.chart.DataPoint;
import emo.commonobj.chart.DataTable;
import emo.commonobj.chart.Legend;
import emo.commonobj.chart.LegendItem;
import emo.commonobj.chart.MultiRange;
import emo.commonobj.chart.Series;
import emo.commonobj.chart.SeriesSource;
import emo.commonobj.chart.Title;
import emo.commonobj.chart.TrendLine;
import emo.commonobj.pg.ActionInfo;
import emo.commonobj.pg.ColorScheme;
import emo.commonobj.pg.CustomShow;
import emo.commonobj.pg.SlideLayout;
import emo.wp.funcs.crossref.PageNumberValue;
import emo.commonobj.style.WatermarkData;
import emo.doors.BasicRange;
import emo.doors.DoorsAttribute;
import emo.doors.ObjectNode;
import emo.doors.SheetDataBlock;
import emo.doors.UnknownItem;
import emo.doors.object.CellAddress;
import emo.doors.object.FormulaCommonError;
import emo.ebeans.c.PluginObject;
import emo.file.ole.OleObject;
import emo.graphics.objects.CanvasObject;
import emo.graphics.objects.Group;
import emo.graphics.objects.SolidObject;
import emo.graphics.shapes.Arc;
import emo.graphics.shapes.BaseShape;
import emo.graphics.shapes.Callout;
import emo.graphics.shapes.ConnectCallout;
import emo.graphics.shapes.Connector;
import emo.graphics.shapes.Pipe;
import emo.graphics.shapes.line.Line;
import emo.graphics.wordart.WordArt;
import emo.interfacekit.table.TableFactory;
import emo.pg.model.Presentation;
import emo.pg.model.shape.AnimationInfo;
import emo.pg.model.shape.SlideObject;
import emo.pg.model.slide.AnimationItem;
import emo.pg.model.slide.HandoutMaster;
import emo.pg.model.slide.NoteMaster;
import emo.pg.model.slide.NotePage;
import emo.pg.model.slide.Slide;
import emo.pg.model.slide.SlideMaster;
import emo.pg.model.slide.TitleMaster;
import emo.simpletext.func.field.Field;
import emo.simpletext.model.ComposeElement;
import emo.simpletext.model.ESimpleAttributeSet;
import emo.simpletext.model.ParagraphElement;
import emo.simpletext.model.Text;
import emo.simpletext.view.Block;
import emo.simpletext.view.SolidBlock;
import emo.simpletext.view.TextBlock;
import emo.ss.ctrl.EmbedTable;
import emo.ss.model.data.LinkRangeValue;
import emo.ss.model.data.Name;
import emo.ss.model.data.TrackObject;
import emo.spreadsheet.Cell;
import emo.spreadsheet.ExtendedCell;
import emo.spreadsheet.FormattedCell;
import emo.ss1.data.Formula;
import emo.ss1.data.HeaderItem;
import emo.wp.control.TextObject;
import emo.wp.funcs.bookmark.Bookmark;
import emo.wp.model.WPClipItemInfo;

import java.util.ArrayList;
import java.util.Vector;

/**
 * Holds no instance state; every member is static, and the lookups below read the two public
 * arrays directly.
 */
public final class TypeRegistry {

    // Class names and their type codes; an entry in classNames matches the typeCodes entry at the same index.
    public static String[] classNames = {
            "emo.doors.BasicRange",
            "emo.doors.SheetDataBlock",
            "emo.graphics.objects.SolidObject",
            "emo.doors.SolidGeneralObject",
            "emo.graphics.shapes.BaseShape",
            "emo.wp.control.TextObject",
            "emo.graphics.shapes.Connector",
            "emo.graphics.shapes.ConnectCallout",
            "emo.cpt.Line",
            "emo.graphics.shapes.line.Line",
            "emo.graphics.shapes.Callout",
            "emo.graphics.shapes.Arc",
            "emo.file.ole.OleObject",
            "emo.graphics.wordart.WordArt",
            "emo.graphics.shapes.Pipe",
            "emo.commonobj.Picture",
            "emo.table.model.FTModel",
            "emo.commonkit.barcode.BarcodeObject",
            "emo.ss.ctrl.EmbedTable",
            "emo.net.onlinediscussion.SSRangeCells",
            "emo.commonkit.font.PanoseObject",
            "emo.equ.control.EquationContent",
            "emo.graphics.objects.Group",
            "emo.graphics.objects.CanvasObject",
            "emo.equ.funcgraph.object.FuncAxis",
            "emo.equ.funcgraph.object.FuncCoordinates",
            "emo.equ.funcgraph.object.FuncGraph",
            "emo.simpletext.model.ParagraphElement",
            "emo.simpletext.model.ComposeElement",
            "emo.simpletext.model.Text",
            "emo.doors.GeneralTextObject",
            "emo.simpletext.func.field.Field",
            "emo.simpletext.view.Block",
            "emo.simpletext.view.TextBlock",
            "emo.simpletext.view.SolidBlock",
            "emo.wp.funcs.bookmark.Bookmark",
            "app.solid.BulletCellObject",
            "app.solid.ListLevel",
            "app.solid.PinYinInfo",
            "emo.commonobj.wp.LRInfo",
            "app.solid.ViewZoomSetting",
            "emo.commonobj.wp.PageNumberValue",
            "emo.wp.pastelink.WPLinkObject",
            "emo.wp.pastelink.WPLinkAddress",
            "emo.system.link.pastelink.CellAddress2",
            "emo.commonobj.wp.WaterMarkAttribute",
            "emo.ss.model.data.LinkRangeValue",
            "emo.ss.pastelink.SSLinkAddress",
            "emo.ss.pastelink.SSLinkObject",
            "emo.system.link.pastelink.SheetLink",
            "emo.system.link.pastelink.PasteLink",
            "emo.pg.model.Presentation",
            "emo.commonobj.pg.CustomShow",
            "emo.commonobj.pg.SlideLayout",
            "emo.pg.model.slide.AnimationItem",
            "emo.pg.model.shape.AnimationInfo",
            "emo.commonobj.pg.ActionInfo",
            "emo.commonkit.caption.HyperLink",
            "emo.commonkit.media.Media",
            "emo.commonkit.media.PGMedia",
            "emo.commonkit.media.PGCDTrack",
            "emo.tools.formatinfo.InfoPicture",
            "emo.pg.model.shape.SlideObject",
            "emo.commonobj.pg.ColorScheme",
            "emo.pg.model.slide.Slide",
            "emo.pg.model.slide.SlideMaster",
            "emo.pg.model.slide.TitleMaster",
            "emo.pg.model.slide.NoteMaster",
            "emo.pg.model.slide.HandoutMaster",
            "emo.pg.model.slide.NotePage",
            "emo.spreadsheet.Cell",
            "emo.spreadsheet.FormattedCell",
            "emo.spreadsheet.ExtendedCell",
            "emo.ss1.data.Formula",
            "emo.ss.model.data.ProtectData",
            "emo.ss1.data.HeaderItem",
            "emo.doors.object.CellAddress",
            "emo.ss.model.data.Name",
            "emo.ss.model.data.TrackObject",
            "emo.commonobj.AttrHelper",
            "emo.doors.object.FormulaCommonError",
            "emo.commonobj.chart.Chart",
            "emo.commonobj.chart.ChartArea",
            "emo.commonobj.chart.DataTable",
            "emo.commonobj.chart.Axis",
            "emo.commonobj.chart.Title",
            "emo.commonobj.chart.Legend",
            "emo.commonobj.chart.LegendItem",
            "emo.commonobj.chart.Series",
            "emo.commonobj.chart.SeriesSource",
            "emo.commonobj.chart.DataPoint",
            "emo.commonobj.chart.TrendLine",
            "emo.commonobj.chart.MultiRange",
            "emo.chart.model.ApplicationChart",
            "emo.equ.model.RootNode",
            "emo.equ.model.FaucetNode",
            "emo.equ.model.ObjectNode",
            "emo.equ.model.MonoTemplate",
            "emo.equ.model.SpecialTemplate",
            "emo.equ.model.SingleTemplate",
            "emo.equ.model.ShapeTemplate",
            "emo.equ.model.Element",
            "emo.eiobeans.com.MacroComponentContainer",
            "emo.doors.file.EIOUrlFile",
            "emo.wp.model.WPClipItemInfo",
            "emo.macro.model.EIOComponent",
            "emo.macro.model.MacroBean",
            "emo.macro.model.MacroClass",
            "emo.macro.model.ProjectInfo",
            "emo.macro.model.SaveJavaFileClass",
            "emo.macro.model.SaveUserFormClass",
            "emo.macro.model.UserForm",
            "emo.macro.model.FormClass",
            "emo.macro.model.ProductClass",
            "emo.macro.model.ProductElement",
            "emo.macro.model.OtherComponent",
            "emo.macro.model.SSComponent",
            "emo.macro.model.ComponentClass",
            "emo.wp.model.WPClipItemInfo",
            "emo.wp.model.WPClipItemInfo$ClipItemNode",
            "emo.table.model.copy.FTClipInfo",
            "emo.doors.GeneralObject",
            "emo.simpletext.model.ESimpleAttributeSet",
            "emo.doors.file.UnknowObject",
            "emo.doors.DataPath",
            "emo.doors.file.DoorsPluginObject",
            "emo.doors.DoorsRefArray",
            "emo.neiobeans.EIOBean",
            "emo.ss.model.FieldSchema"
    };

    /**
     * Codes are matched to classNames by position. "emo.wp.model.WPClipItemInfo" appears twice,
     * paired first with 15 and later with 17, so codeForClassName always yields 15 for that name.
     * No entry is 0, which lets 0 mean "name not found".
     */
    public static int[] typeCodes = {
            983040,
            1245184,
            1769472,
            1794048,
            1835008,
            3670016,
            1847296,
            1847552,
            1851392,
            4849664,
            1843200,
            1839104,
            1708032,
            1855488,
            1859584,
            1703936,
            4521984,
            4587520,
            4653056,
            4718592,
            4784128,
            1376256,
            1777664,
            1773568,
            1781760,
            1789952,
            1785856,
            4259840,
            995328,
            4325376,
            4329472,
            3801088,
            3342336,
            3473408,
            3407872,
            3735552,
            3932160,
            3866624,
            4063232,
            4128768,
            4194304,
            3997696,
            3604480,
            3538944,
            2031616,
            917504,
            4390912,
            3211264,
            3276800,
            2097152,
            2162688,
            2686976,
            2621440,
            2555904,
            2424832,
            2293760,
            2228224,
            1966080,
            1716224,
            1716480,
            1716736,
            1720320,
            2359296,
            2490368,
            3358720,
            3362816,
            3366912,
            3350528,
            3346432,
            3354624,
            2818048,
            2822144,
            2822400,
            2883584,
            991232,
            2949120,
            987136,
            3014656,
            3145728,
            3080192,
            2752512,
            196608,
            262144,
            393216,
            131072,
            786432,
            458752,
            524288,
            655360,
            720896,
            327680,
            851968,
            589824,
            65536,
            1572864,
            1441792,
            1511424,
            1507328,
            1638400,
            1519616,
            1515520,
            1114112,
            1,
            16,
            15,
            2,
            5,
            6,
            10,
            11,
            12,
            13,
            7,
            8,
            14,
            3,
            4,
            9,
            17,
            18,
            27,
            36865,
            4915200,
            65535,
            4980736,
            5046272,
            5111808,
            5242880,
            5308416
    };

    /**
     * Returns a new instance for a code. Code 4521984 is the one case that delegates to
     * TableFactory.createTable() instead of a constructor. Several codes share a class: 15 and 17
     * both give WPClipItemInfo, and 1376256 and 1777664 both give Group. Any code without a case
     * reaches the default and gets a FormulaValue, so an unknown code is not reported as an error.
     * That includes 0 and codes that are in typeCodes but have no case here, such as 1794048.
     */
    public static Object createObjectForCode(int code) {
        switch (code) {
        case 15:
        case 17:
            return new WPClipItemInfo();
        case 16:
            return new FilePathObject();
        // Codes from 38913 to 38925 are not in the typeCodes table, so codeForClassName never
        // returns them; they share the Cell, FormattedCell and Formula cases with those classes'
        // table codes.
        case 38913:
        case 38915:
        case 38917:
        case 38919:
        case 38924:
        case 2818048:
            return new Cell();
        case 38914:
        case 38916:
        case 38918:
        case 38920:
        case 38925:
        case 2822144:
            return new FormattedCell();
        case 38921:
        case 38922:
        case 38923:
        case 2883584:
            return new Formula();
        case 65536:
            return new ApplicationChart();
        case 131072:
            return new Axis();
        case 196608:
            return new Chart();
        case 262144:
            return new ChartArea();
        case 327680:
            return new DataPoint();
        case 393216:
            return new DataTable();
        case 458752:
            return new Legend();
        case 524288:
            return new LegendItem();
        case 589824:
            return new MultiRange();
        case 655360:
            return new Series();
        case 720896:
            return new SeriesSource();
        case 786432:
            return new Title();
        case 851968:
            return new TrendLine();
        case 917504:
            return new WatermarkData();
        case 983040:
            return new BasicRange();
        case 987136:
            return new CellAddress();
        case 995328:
            return new ComposeElement();
        case 1245184:
            return new SheetDataBlock();
        // The code paired with "emo.equ.control.EquationContent" in the table and the one paired
        // with "emo.graphics.objects.Group" both build a Group here.
        case 1376256:
        case 1777664:
            return new Group();
        case 1703936:
            return new Picture();
        case 1708032:
            return new OleObject();
        case 1716224:
            return new Media();
        case 1716480:
            return new PGMedia();
        case 1716736:
            return new PGCDTrack();
        case 1769472:
            return new SolidObject();
        case 1773568:
            return new CanvasObject();
        case 1835008:
            return new BaseShape();
        case 1839104:
            return new Arc();
        case 1843200:
            return new Callout();
        case 1847296:
            return new Connector();
        case 1847552:
            return new ConnectCallout();
        case 1855488:
            return new WordArt();
        case 1859584:
            return new Pipe();
        case 1966080:
            return new HyperLink();
        case 2228224:
            return new ActionInfo();
        case 2293760:
            return new AnimationInfo();
        case 2359296:
            return new SlideObject();
        case 2424832:
            return new AnimationItem();
        case 2490368:
            return new ColorScheme();
        case 2555904:
            return new SlideLayout();
        case 2621440:
            return new CustomShow();
        case 2686976:
            return new Presentation();
        case 2752512:
            return new FormulaCommonError();
        case 2822400:
            return new ExtendedCell();
        case 2949120:
            return new HeaderItem();
        case 3014656:
            return new Name();
        case 3080192:
            return new AttrHelper();
        case 3145728:
            return new TrackObject();
        case 3342336:
            return new Block();
        case 3346432:
            return new HandoutMaster();
        case 3350528:
            return new NoteMaster();
        case 3354624:
            return new NotePage();
        case 3358720:
            return new Slide();
        case 3362816:
            return new SlideMaster();
        case 3366912:
            return new TitleMaster();
        case 3407872:
            return new SolidBlock();
        case 3473408:
            return new TextBlock();
        case 3670016:
            return new TextObject();
        case 3735552:
            return new Bookmark();
        case 3801088:
            return new Field();
        case 3866624:
            return new app.solid.ListLevel();
        case 3932160:
            return new app.solid.BulletCellObject();
        case 3997696:
            return new PageNumberValue();
        case 4063232:
            return new app.solid.PinYinInfo();
        case 4194304:
            return new app.solid.ViewZoomSetting();
        case 4259840:
            return new ParagraphElement();
        case 4325376:
            return new Text();
        case 4390912:
            return new LinkRangeValue();
        case 4521984:
            return TableFactory.createTable();
        case 4653056:
            return new EmbedTable();
        case 4784128:
            return new InfoFont();
        case 4849664:
            return new Line();
        case 4915200:
            return new ESimpleAttributeSet();
        case 4980736:
            return new UnknownItem();
        case 5111808:
            return new ObjectNode();
        // Also reached for 0, the value codeForClassName returns for an unknown name.
        default:
            return new FormulaValue();
        }
    }

    /**
     * Only the BasicRange, ColorScheme, SolidBlock and TextBlock codes get an array of their own
     * element type. A negative length throws NegativeArraySizeException before anything is
     * returned.
     */
    public static Object[] newArrayForCode(int code, int length) {
        switch (code) {
        case 983040:
            return new BasicRange[length];
        case 2490368:
            return new ColorScheme[length];
        case 3407872:
            return new SolidBlock[length];
        case 3473408:
            return new TextBlock[length];
        // Every other code yields null rather than an Object[], so callers must check the result
        // before using it.
        default:
            return null;
        }
    }

    /**
     * Linear search over the parallel arrays, so the cost grows with the table; the first matching
     * name wins.
     */
    public static int codeForClassName(String className) {
        for (int i = 0; i < classNames.length; i++) {
            // A null className throws NullPointerException here, because equals is called on the
            // argument.
            if (className.equals(classNames[i])) {
                return typeCodes[i];
            }
        }
        // 0 never appears in typeCodes, so it signals a name that is not in the table.
        return 0;
    }

    /**
     * Packs a 64-bit key from typeKeyOf into an int. The upper half is kept whole, and up to three
     * bits of array depth go into bits 28 to 30.
     */
    public static int foldTypeKey(long key) {
        // The upper 32 bits, which typeKeyOf fills with the per-type value.
        int high = (int) (key >> 32);
        // The lower 32 bits, which typeKeyOf uses for the array nesting depth.
        int low = (int) key;
        // A non-array key folds to its upper half. Otherwise the depth is shifted left by 28, and
        // the mask keeps only bits 28 to 30. Depth 1 ORs in 0x10000000 and depth 2 ORs in
        // 0x20000000. At depth 8 the shifted bit falls outside the mask, so the key folds to the
        // same code as depth 0. The int shift is sign-extended when widened to long, but the mask
        // removes the extra bits.
        return (low == 0) ? high : (high | ((int) ((low << 28) & 0x70000000L)));
    }

    /**
     * Builds a 64-bit key from a Class. A non-array type gets a fixed value, its descriptor's key
     * or 0 in the upper half. An array type keeps its component's key and adds its depth to the
     * lower half.
     */
    public static long typeKeyOf(Class type) {
        long val = 0L;
        // Stays 0 for non-array types, and val stays 0 for arrays, so each key has exactly one of
        // the two halves set by this call.
        long low = 0L;

        // Recursion unwinds one array level per call. For example, typeKeyOf(int[][]) =
        // typeKeyOf(int[]) + 1 = typeKeyOf(int.class) + 2, so the high half holds int's value and
        // the low half holds 2.
        if (type.isArray()) {
            // an array adds one to its component type's key
            low = typeKeyOf(type.getComponentType()) + 1L;
        } else {
            // Primitive types and their wrapper classes get different values, so int.class and
            // Integer.class never share a key or code.
            if (type == Boolean.TYPE) {
                val = -1879048193;
            } else if (type == Byte.TYPE) {
                val = -1879048194;
            } else if (type == Character.TYPE) {
                val = -1879048195;
            } else if (type == Short.TYPE) {
                val = -1879048196;
            } else if (type == Integer.TYPE) {
                val = -1879048197;
            } else if (type == Long.TYPE) {
                val = -1879048198;
            } else if (type == Float.TYPE) {
                val = -1879048199;
            } else if (type == Double.TYPE) {
                val = -1879048200;
            } else if (type == String.class) {
                // String is tested by identity, which is enough because String is final.
                val = -1879048201;
            } else if (type == Boolean.class) {
                val = -1879048203;
            } else if (type == Byte.class) {
                val = -1879048204;
            } else if (type == Character.class) {
                val = -1879048205;
            } else if (type == Short.class) {
                val = -1879048206;
            } else if (type == Integer.class) {
                val = -1879048207;
            } else if (type == Long.class) {
                val = -1879048208;
            } else if (type == Float.class) {
                val = -1879048209;
            } else if (type == Double.class) {
                val = -1879048210;
            } else if (type == Vector.class) {
                // These are exact class tests, so a subclass of Vector or ArrayList does not
                // match. Such a subclass falls through to the DoorsAttribute and PluginObject tests, or
                // to 0.
                val = 268369921L;
            } else if (type == ArrayList.class) {
                val = 268369922L;
            } else if (DoorsAttribute.class.isAssignableFrom(type)) {
                // After the shift below, only the low 32 bits of this value survive, as the key's
                // upper half.
                val = DescriptorCache.getDescriptor(type).getTypeKey();
            } else if (PluginObject.class.isAssignableFrom(type)) {
                // Equals the typeCodes entry paired with "emo.doors.file.DoorsPluginObject", so
                // for a non-array plugin type, typeCodeOf and codeForClassName on that name give
                // the same code.
                val = 5046272L;
            }
        }

        // The shift keeps val's low 32 bits as the upper half. For an array, val is 0, so the key
        // is the component key plus the depth. For a non-array type that matches no test, both
        // halves are 0 and the key is 0.
        return (val << 32) + low;
    }

    /**
     * Folds the class's key into an int. Integer.class gives -1879048207, its upper half
     * unchanged. int[] has upper half -1879048197 (0x8FFFFFFB) and depth 1; ORing in 0x10000000
     * gives 0x9FFFFFFB, which is -1610612741. A class that matches none of the tests in typeKeyOf
     * gives 0.
     */
    public static int typeCodeOf(Class type) {
        return foldTypeKey(typeKeyOf(type));
    }
}
