/*
 * Keeps the label texts used for styles, paragraph attributes, revision balloons and line and page
 * breaks as public static strings. Most are fetched with MainApp.getResourceString when the class
 * is initialized, in the order they are declared. A few are Chinese literals written into the
 * source, so they never go through the resource lookup. The fields are not final, so any code can
 * replace a text, and every later reader then sees the new value.
 */
package app.ui.labels2;

import com.syrotro.office.base.R;

import emo.main.MainApp;

/**
 * All field initializers run in textual order on the first active use of StyleLabels, such as
 * reading any one field. If MainApp.getResourceString throws during that run, class initialization
 * fails with ExceptionInInitializerError. Any later use of the class then fails with
 * NoClassDefFoundError.
 */
public class StyleLabels {

    /**
     * Like every resource-backed field here, this holds whatever MainApp.getResourceString
     * returned during class initialization. A later change to the resources does not refresh it
     * unless some code assigns the field again.
     */
    public static String autoSpacedFontSizeText = MainApp.getResourceString(R.string.TEXT_AUTOSPACEDFONTSIZE);


    /**
     * Reads its own resource key, separate from distanceBorder further down, so the two texts can
     * be changed independently.
     */
    public static String borderWithShading = MainApp.getResourceString(R.string.BORDERWITHSHADING);

    /**
     * A single shared text. The field is public and writable, so one assignment anywhere changes
     * it for every place that reads StyleLabels.auto.
     */
    public static String auto = MainApp.getResourceString(R.string.AUTO);

    /**
     * First of the attr* texts. Each attr* field reads a key that begins with ATTRIBUTE_, which
     * keeps the attribute labels under one naming pattern in the resources.
     */
    public static String attrNotSnapToGrid = MainApp.getResourceString(R.string.ATTRIBUTE_NOT_SNAPTOGRID);

    /**
     * h2FontChinese and h2FontEnglish read the separate keys H2_FONT_CHN and H2_FONT_ENG, so they
     * may hold different texts. Code that needs both must read both fields.
     */
    public static String h2FontChinese = MainApp.getResourceString(R.string.H2_FONT_CHN);

    public static String h2FontEnglish = MainApp.getResourceString(R.string.H2_FONT_ENG);

    /**
     * defaultParaFont and baseParaFont come from distinct keys, and neither is derived from the
     * other.
     */
    public static String defaultParaFont = MainApp.getResourceString(R.string.DEFAULTPARAFONT);

    public static String baseParaFont = MainApp.getResourceString(R.string.BASEPARAFONT);

    /**
     * Fetched once during class initialization, like distanceBorder and normalText right after it.
     * Their relative order does not matter, because no initializer here reads another field.
     */
    public static String distanceFromNormalText = MainApp.getResourceString(R.string.DISTANCEFORMNORMALTEXT);

    public static String distanceBorder = MainApp.getResourceString(R.string.DISTANCEBORDER);
    public static String normalText = MainApp.getResourceString(R.string.NORMALTEXT);
    /**
     * Another attr* text, declared between normalText and attrWrapWord. Its position has no effect
     * beyond the order in which the lookups run.
     */
    public static String attrUseChinese = MainApp.getResourceString(R.string.ATTRIBUTE_USECHINESE);

    public static String attrWrapWord = MainApp.getResourceString(R.string.ATTRIBUTE_WRAPWORD);


    /**
     * attrHanging through attrWordAlignment are consecutive attribute texts, each read from its
     * own ATTRIBUTE_ key. Their order here is only declaration order and serves as no index.
     */
    public static String attrHanging = MainApp.getResourceString(R.string.ATTRIBUTE_HANGING);

    public static String attrCompressFirst = MainApp.getResourceString(R.string.ATTRIBUTE_COMPRESSFIRST);

    public static String attrAdjustTextSpace = MainApp.getResourceString(R.string.ATTRIBUTE_ADJUSTTEXTSPACE);

    public static String attrAdjustNumSpace = MainApp.getResourceString(R.string.ATTRIBUTE_ADJUSTNUMSPACE);

    public static String attrWordAlignment = MainApp.getResourceString(R.string.ATTRIBUTE_WORDALIGNMENT);
    /**
     * A general-purpose text declared among the attribute labels. It is tied to the fields around
     * it only by where it sits in the class.
     */
    public static String no = MainApp.getResourceString(R.string.NO);

    // 调整右缩进是否打对勾
    public static String attrAdjustRightIndent = MainApp.getResourceString(R.string.ATTRIBUTE_ADJUSTRIGHTINDENT);

    //  调整右对齐是否打对勾
    public static String attrAdjustRight = MainApp.getResourceString(R.string.ATTRIBUTE_ADJUSTRIGHT);

    /**
     * attrStylePara0 and attrStylePara1 are told apart only by the suffix in the field name, not
     * by an array index. Code that picks one by number must therefore name the field directly.
     */
    public static String attrStylePara0 = MainApp.getResourceString(R.string.ATTRIBUTE_STYLEPARA_0);

    public static String attrStylePara1 = MainApp.getResourceString(R.string.ATTRIBUTE_STYLEPARA_1);

    /**
     * styleNameEng0 through styleNameEng123 form a run of 124 fields. Each field reads the
     * ALL_STYLES_NAMES_ENG_ key with the same numeric suffix, for example styleNameEng0 reads
     * ALL_STYLES_NAMES_ENG_0. Adding an entry needs both a new field and a matching resource key.
     */
    public static String styleNameEng0 = MainApp.getResourceString(R.string.ALL_STYLES_NAMES_ENG_0);

    public static String styleNameEng1 = MainApp.getResourceString(R.string.ALL_STYLES_NAMES_ENG_1);

    public static String styleNameEng2 = MainApp.getResourceString(R.string.ALL_STYLES_NAMES_ENG_2);

    public static String styleNameEng3 = MainApp.getResourceString(R.string.ALL_STYLES_NAMES_ENG_3);

    public static String styleNameEng4 = MainApp.getResourceString(R.string.ALL_STYLES_NAMES_ENG_4);

    public static String styleNameEng5 = MainApp.getResourceString(R.string.ALL_STYLES_NAMES_ENG_5);

    public static String styleNameEng6 = MainApp.getResourceString(R.string.ALL_STYLES_NAMES_ENG_6);

    public static String styleNameEng7 = MainApp.getResourceString(R.string.ALL_STYLES_NAMES_ENG_7);

    public static String styleNameEng8 = MainApp.getResourceString(R.string.ALL_STYLES_NAMES_ENG_8);

    public static String styleNameEng9 = MainApp.getResourceString(R.string.ALL_STYLES_NAMES_ENG_9);

    /**
     * The suffix stays the same on field and key as the count passes ten, so styleNameEng10 reads
     * ALL_STYLES_NAMES_ENG_10.
     */
    public static String styleNameEng10 = MainApp.getResourceString(R.string.ALL_STYLES_NAMES_ENG_10);

    public static String styleNameEng11 = MainApp.getResourceString(R.string.ALL_STYLES_NAMES_ENG_11);

    public static String styleNameEng12 = MainApp.getResourceString(R.string.ALL_STYLES_NAMES_ENG_12);

    public static String styleNameEng13 = MainApp.getResourceString(R.string.ALL_STYLES_NAMES_ENG_13);

    public static String styleNameEng14 = MainApp.getResourceString(R.string.ALL_STYLES_NAMES_ENG_14);

    public static String styleNameEng15 = MainApp.getResourceString(R.string.ALL_STYLES_NAMES_ENG_15);

    public static String styleNameEng16 = MainApp.getResourceString(R.string.ALL_STYLES_NAMES_ENG_16);

    public static String styleNameEng17 = MainApp.getResourceString(R.string.ALL_STYLES_NAMES_ENG_17);

    public static String styleNameEng18 = MainApp.getResourceString(R.string.ALL_STYLES_NAMES_ENG_18);

    public static String styleNameEng19 = MainApp.getResourceString(R.string.ALL_STYLES_NAMES_ENG_19);

    public static String styleNameEng20 = MainApp.getResourceString(R.string.ALL_STYLES_NAMES_ENG_20);

    public static String styleNameEng21 = MainApp.getResourceString(R.string.ALL_STYLES_NAMES_ENG_21);

    public static String styleNameEng22 = MainApp.getResourceString(R.string.ALL_STYLES_NAMES_ENG_22);

    public static String styleNameEng23 = MainApp.getResourceString(R.string.ALL_STYLES_NAMES_ENG_23);

    public static String styleNameEng24 = MainApp.getResourceString(R.string.ALL_STYLES_NAMES_ENG_24);

    public static String styleNameEng25 = MainApp.getResourceString(R.string.ALL_STYLES_NAMES_ENG_25);

    public static String styleNameEng26 = MainApp.getResourceString(R.string.ALL_STYLES_NAMES_ENG_26);

    public static String styleNameEng27 = MainApp.getResourceString(R.string.ALL_STYLES_NAMES_ENG_27);

    public static String styleNameEng28 = MainApp.getResourceString(R.string.ALL_STYLES_NAMES_ENG_28);

    public static String styleNameEng29 = MainApp.getResourceString(R.string.ALL_STYLES_NAMES_ENG_29);

    /**
     * Each style-name field is a separate lookup. A key missing from the resources affects only
     * its own field during initialization, while the lookups before it have already run.
     */
    public static String styleNameEng30 = MainApp.getResourceString(R.string.ALL_STYLES_NAMES_ENG_30);

    public static String styleNameEng31 = MainApp.getResourceString(R.string.ALL_STYLES_NAMES_ENG_31);

    public static String styleNameEng32 = MainApp.getResourceString(R.string.ALL_STYLES_NAMES_ENG_32);

    public static String styleNameEng33 = MainApp.getResourceString(R.string.ALL_STYLES_NAMES_ENG_33);

    public static String styleNameEng34 = MainApp.getResourceString(R.string.ALL_STYLES_NAMES_ENG_34);

    public static String styleNameEng35 = MainApp.getResourceString(R.string.ALL_STYLES_NAMES_ENG_35);

    public static String styleNameEng36 = MainApp.getResourceString(R.string.ALL_STYLES_NAMES_ENG_36);

    public static String styleNameEng37 = MainApp.getResourceString(R.string.ALL_STYLES_NAMES_ENG_37);

    public static String styleNameEng38 = MainApp.getResourceString(R.string.ALL_STYLES_NAMES_ENG_38);

    public static String styleNameEng39 = MainApp.getResourceString(R.string.ALL_STYLES_NAMES_ENG_39);

    public static String styleNameEng40 = MainApp.getResourceString(R.string.ALL_STYLES_NAMES_ENG_40);

    public static String styleNameEng41 = MainApp.getResourceString(R.string.ALL_STYLES_NAMES_ENG_41);

    public static String styleNameEng42 = MainApp.getResourceString(R.string.ALL_STYLES_NAMES_ENG_42);

    public static String styleNameEng43 = MainApp.getResourceString(R.string.ALL_STYLES_NAMES_ENG_43);

    public static String styleNameEng44 = MainApp.getResourceString(R.string.ALL_STYLES_NAMES_ENG_44);

    public static String styleNameEng45 = MainApp.getResourceString(R.string.ALL_STYLES_NAMES_ENG_45);

    public static String styleNameEng46 = MainApp.getResourceString(R.string.ALL_STYLES_NAMES_ENG_46);

    public static String styleNameEng47 = MainApp.getResourceString(R.string.ALL_STYLES_NAMES_ENG_47);

    public static String styleNameEng48 = MainApp.getResourceString(R.string.ALL_STYLES_NAMES_ENG_48);

    /**
     * styleNameEng49 ends the first block of style names. The run continues at styleNameEng50
     * after the canvas, task-pane and style-list texts below.
     */
    public static String styleNameEng49 = MainApp.getResourceString(R.string.ALL_STYLES_NAMES_ENG_49);

    /**
     * Read between the two blocks of style names. Where it sits changes only when its lookup runs
     * during class initialization.
     */
    public static String canvasText = MainApp.getResourceString(R.string.CANVAS_TEXT);

    //样式
    public static String taskPaneStyle = MainApp.getResourceString(R.string.TASKPANE_STYLE);

    // 样式 -- 正在使用中的样式
    public static String stylesInUse = "正在使用中的样式";

    // 样式 -- 有效样式
    public static String validStyles = "有效样式";

    // 样式 -- 所有样式
    public static String allStyles = "所有样式";

    // 用户定义的样式
    public static String userDefinedStyles = "用户自定义的样式";

    /**
     * Numbering picks up from styleNameEng49, so the suffixes from 0 to 123 have no gaps even
     * though the block is split.
     */
    public static String styleNameEng50 = MainApp.getResourceString(R.string.ALL_STYLES_NAMES_ENG_50);

    public static String styleNameEng51 = MainApp.getResourceString(R.string.ALL_STYLES_NAMES_ENG_51);

    public static String styleNameEng52 = MainApp.getResourceString(R.string.ALL_STYLES_NAMES_ENG_52);

    public static String styleNameEng53 = MainApp.getResourceString(R.string.ALL_STYLES_NAMES_ENG_53);

    public static String styleNameEng54 = MainApp.getResourceString(R.string.ALL_STYLES_NAMES_ENG_54);

    public static String styleNameEng55 = MainApp.getResourceString(R.string.ALL_STYLES_NAMES_ENG_55);

    public static String styleNameEng56 = MainApp.getResourceString(R.string.ALL_STYLES_NAMES_ENG_56);

    public static String styleNameEng57 = MainApp.getResourceString(R.string.ALL_STYLES_NAMES_ENG_57);

    public static String styleNameEng58 = MainApp.getResourceString(R.string.ALL_STYLES_NAMES_ENG_58);

    public static String styleNameEng59 = MainApp.getResourceString(R.string.ALL_STYLES_NAMES_ENG_59);

    public static String styleNameEng60 = MainApp.getResourceString(R.string.ALL_STYLES_NAMES_ENG_60);

    public static String styleNameEng61 = MainApp.getResourceString(R.string.ALL_STYLES_NAMES_ENG_61);

    public static String styleNameEng62 = MainApp.getResourceString(R.string.ALL_STYLES_NAMES_ENG_62);

    public static String styleNameEng63 = MainApp.getResourceString(R.string.ALL_STYLES_NAMES_ENG_63);

    public static String styleNameEng64 = MainApp.getResourceString(R.string.ALL_STYLES_NAMES_ENG_64);

    public static String styleNameEng65 = MainApp.getResourceString(R.string.ALL_STYLES_NAMES_ENG_65);

    public static String styleNameEng66 = MainApp.getResourceString(R.string.ALL_STYLES_NAMES_ENG_66);

    public static String styleNameEng67 = MainApp.getResourceString(R.string.ALL_STYLES_NAMES_ENG_67);

    public static String styleNameEng68 = MainApp.getResourceString(R.string.ALL_STYLES_NAMES_ENG_68);

    public static String styleNameEng69 = MainApp.getResourceString(R.string.ALL_STYLES_NAMES_ENG_69);

    public static String styleNameEng70 = MainApp.getResourceString(R.string.ALL_STYLES_NAMES_ENG_70);

    public static String styleNameEng71 = MainApp.getResourceString(R.string.ALL_STYLES_NAMES_ENG_71);

    public static String styleNameEng72 = MainApp.getResourceString(R.string.ALL_STYLES_NAMES_ENG_72);

    public static String styleNameEng73 = MainApp.getResourceString(R.string.ALL_STYLES_NAMES_ENG_73);

    public static String styleNameEng74 = MainApp.getResourceString(R.string.ALL_STYLES_NAMES_ENG_74);

    public static String styleNameEng75 = MainApp.getResourceString(R.string.ALL_STYLES_NAMES_ENG_75);

    /**
     * Any code that reads these fields gets the same String reference until some code assigns the
     * field again.
     */
    public static String styleNameEng76 = MainApp.getResourceString(R.string.ALL_STYLES_NAMES_ENG_76);

    public static String styleNameEng77 = MainApp.getResourceString(R.string.ALL_STYLES_NAMES_ENG_77);

    public static String styleNameEng78 = MainApp.getResourceString(R.string.ALL_STYLES_NAMES_ENG_78);

    public static String styleNameEng79 = MainApp.getResourceString(R.string.ALL_STYLES_NAMES_ENG_79);

    public static String styleNameEng80 = MainApp.getResourceString(R.string.ALL_STYLES_NAMES_ENG_80);

    public static String styleNameEng81 = MainApp.getResourceString(R.string.ALL_STYLES_NAMES_ENG_81);

    public static String styleNameEng82 = MainApp.getResourceString(R.string.ALL_STYLES_NAMES_ENG_82);

    public static String styleNameEng83 = MainApp.getResourceString(R.string.ALL_STYLES_NAMES_ENG_83);

    public static String styleNameEng84 = MainApp.getResourceString(R.string.ALL_STYLES_NAMES_ENG_84);

    public static String styleNameEng85 = MainApp.getResourceString(R.string.ALL_STYLES_NAMES_ENG_85);

    public static String styleNameEng86 = MainApp.getResourceString(R.string.ALL_STYLES_NAMES_ENG_86);

    public static String styleNameEng87 = MainApp.getResourceString(R.string.ALL_STYLES_NAMES_ENG_87);

    public static String styleNameEng88 = MainApp.getResourceString(R.string.ALL_STYLES_NAMES_ENG_88);

    public static String styleNameEng89 = MainApp.getResourceString(R.string.ALL_STYLES_NAMES_ENG_89);

    public static String styleNameEng90 = MainApp.getResourceString(R.string.ALL_STYLES_NAMES_ENG_90);

    public static String styleNameEng91 = MainApp.getResourceString(R.string.ALL_STYLES_NAMES_ENG_91);

    public static String styleNameEng92 = MainApp.getResourceString(R.string.ALL_STYLES_NAMES_ENG_92);

    public static String styleNameEng93 = MainApp.getResourceString(R.string.ALL_STYLES_NAMES_ENG_93);

    public static String styleNameEng94 = MainApp.getResourceString(R.string.ALL_STYLES_NAMES_ENG_94);

    public static String styleNameEng95 = MainApp.getResourceString(R.string.ALL_STYLES_NAMES_ENG_95);

    public static String styleNameEng96 = MainApp.getResourceString(R.string.ALL_STYLES_NAMES_ENG_96);

    public static String styleNameEng97 = MainApp.getResourceString(R.string.ALL_STYLES_NAMES_ENG_97);

    public static String styleNameEng98 = MainApp.getResourceString(R.string.ALL_STYLES_NAMES_ENG_98);

    public static String styleNameEng99 = MainApp.getResourceString(R.string.ALL_STYLES_NAMES_ENG_99);

    /**
     * The field and key suffixes stay aligned past 99, so styleNameEng100 reads
     * ALL_STYLES_NAMES_ENG_100. A suffix that did not match would silently show another style's
     * text.
     */
    public static String styleNameEng100 = MainApp.getResourceString(R.string.ALL_STYLES_NAMES_ENG_100);

    public static String styleNameEng101 = MainApp.getResourceString(R.string.ALL_STYLES_NAMES_ENG_101);

    public static String styleNameEng102 = MainApp.getResourceString(R.string.ALL_STYLES_NAMES_ENG_102);

    public static String styleNameEng103 = MainApp.getResourceString(R.string.ALL_STYLES_NAMES_ENG_103);

    public static String styleNameEng104 = MainApp.getResourceString(R.string.ALL_STYLES_NAMES_ENG_104);

    public static String styleNameEng105 = MainApp.getResourceString(R.string.ALL_STYLES_NAMES_ENG_105);

    public static String styleNameEng106 = MainApp.getResourceString(R.string.ALL_STYLES_NAMES_ENG_106);

    public static String styleNameEng107 = MainApp.getResourceString(R.string.ALL_STYLES_NAMES_ENG_107);

    public static String styleNameEng108 = MainApp.getResourceString(R.string.ALL_STYLES_NAMES_ENG_108);

    public static String styleNameEng109 = MainApp.getResourceString(R.string.ALL_STYLES_NAMES_ENG_109);

    public static String styleNameEng110 = MainApp.getResourceString(R.string.ALL_STYLES_NAMES_ENG_110);

    public static String styleNameEng111 = MainApp.getResourceString(R.string.ALL_STYLES_NAMES_ENG_111);

    public static String styleNameEng112 = MainApp.getResourceString(R.string.ALL_STYLES_NAMES_ENG_112);

    public static String styleNameEng113 = MainApp.getResourceString(R.string.ALL_STYLES_NAMES_ENG_113);

    public static String styleNameEng114 = MainApp.getResourceString(R.string.ALL_STYLES_NAMES_ENG_114);

    public static String styleNameEng115 = MainApp.getResourceString(R.string.ALL_STYLES_NAMES_ENG_115);

    public static String styleNameEng116 = MainApp.getResourceString(R.string.ALL_STYLES_NAMES_ENG_116);

    public static String styleNameEng117 = MainApp.getResourceString(R.string.ALL_STYLES_NAMES_ENG_117);

    public static String styleNameEng118 = MainApp.getResourceString(R.string.ALL_STYLES_NAMES_ENG_118);

    public static String styleNameEng119 = MainApp.getResourceString(R.string.ALL_STYLES_NAMES_ENG_119);

    public static String styleNameEng120 = MainApp.getResourceString(R.string.ALL_STYLES_NAMES_ENG_120);

    public static String styleNameEng121 = MainApp.getResourceString(R.string.ALL_STYLES_NAMES_ENG_121);

    public static String styleNameEng122 = MainApp.getResourceString(R.string.ALL_STYLES_NAMES_ENG_122);

    /**
     * styleNameEng123 is the last of the 124 style-name fields. A new entry would be
     * styleNameEng124 with key ALL_STYLES_NAMES_ENG_124.
     */
    public static String styleNameEng123 = MainApp.getResourceString(R.string.ALL_STYLES_NAMES_ENG_123);

    /**
     * formulaStyleText through formulaStyleNumber are string literals, not resource lookups. They
     * stay the same whatever MainApp returns, and changing them means editing this source.
     */
    public static String formulaStyleText = "公式样式 文本";
    /**
     * Each formula text starts with the same prefix 公式样式 followed by one space and then a
     * distinguishing word.
     */
    public static String formulaStyleFunction = "公式样式 函数";
    public static String formulaStyleVariable = "公式样式 变量";
    /**
     * formulaStyleLowerGreek and formulaStyleUpperGreek differ only in the word after the shared
     * prefix.
     */
    public static String formulaStyleLowerGreek = "公式样式 小写希腊字母";
    public static String formulaStyleUpperGreek = "公式样式 大写希腊字母";
    public static String formulaStyleSymbol = "公式样式 符号";
    public static String formulaStyleVectorMatrix = "公式样式 矢量矩阵";
    /**
     * Last of the eight literal formula texts. Since no lookup runs for these, they are available
     * even if a resource lookup above them fails.
     */
    public static String formulaStyleNumber = "公式样式 数字";

    //批注框 - 插入
    public static String revisionBalloonInsert = MainApp.getResourceString(R.string.REVISIONBALLOON_INSERT);
    //批注框 - 删除
    public static String revisionBalloonDelete = MainApp.getResourceString(R.string.REVISIONBALLOON_DELETE);
    //批注框 - 格式
    public static String revisionBalloonAttribute = MainApp.getResourceString(R.string.REVISIONBALLOON_ATTRIBUTE);

    //样式自动更新
    public static String styleAutoUpdate = MainApp.getResourceString(R.string.STYLE_AUTOUPDATE);

    //未指定信息
    public static String noInfo = MainApp.getResourceString(R.string.NO_INFO);

    /**
     * lineAndPageBreaks0 through lineAndPageBreaks5 are six resource-backed texts told apart only
     * by their suffix. Each reads the LINEANDPAGEBREAKS_ key with the same number.
     */
    public static String lineAndPageBreaks0 = MainApp.getResourceString(R.string.LINEANDPAGEBREAKS_0);

    public static String lineAndPageBreaks1 = MainApp.getResourceString(R.string.LINEANDPAGEBREAKS_1);

    /**
     * Like its neighbours, this field is not final, so a caller may reassign it, and the change
     * applies to every later reader.
     */
    public static String lineAndPageBreaks2 = MainApp.getResourceString(R.string.LINEANDPAGEBREAKS_2);

    public static String lineAndPageBreaks3 = MainApp.getResourceString(R.string.LINEANDPAGEBREAKS_3);

    public static String lineAndPageBreaks4 = MainApp.getResourceString(R.string.LINEANDPAGEBREAKS_4);

    /**
     * lineAndPageBreaks5 is the last field, so its lookup is the final step of class
     * initialization.
     */
    public static String lineAndPageBreaks5 = MainApp.getResourceString(R.string.LINEANDPAGEBREAKS_5);

}
