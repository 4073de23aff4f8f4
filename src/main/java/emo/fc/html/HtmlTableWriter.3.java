package emo.fc.html;

import doc.model.api.Element2;
import app.table.model.Table;
import app.solid.BulletCellObject;
import app.solid.ListLevel;
import app.util.StoragePaths;
import com.android.java.awt.ImageSource2;
import emo.commonkit.FillPaintKit;
import emo.commonkit.PictureStreamUtil;
import emo.commonkit.font.FontUtil;
import emo.commonkit.image.IMetedata;
import emo.commonkit.image.ImageToFile;
import emo.commonkit.image.PictureUtil;
import emo.commonobj.DCellAttr;
import emo.commonobj.IntList;
import emo.doors.DoorsSheet;
import emo.doors.SharedAttrLib;
import emo.frame.shape.FcShapeLayout;
import emo.fc.table.BookmarkSupport;
import emo.simpletext.model.ESimpleAttributeSet;
import emo.wp.funcs.list.BNUtility;
import emo.wp.model.WPStyleManager;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Vector;
import orge.dom4j.Element;
import orge.dom4j.tree.CompoundAttribute;
import orge.dom4j.tree.DefaultIValue;

public class HtmlTableWriter {
    
    private HtmlWriter context;
    
    private Element rootElement;
	
    private boolean exportFlag;
    
    private int customStyleCount;
    
    private WPStyleManager styleManager;
    
    private DoorsSheet auxSheet;
    
    protected SharedAttrLib dataSource;
    
    private DoorsItem state;
    
    private long rangeEnd;
    
    private byte rangeType;
    
    private long caretOffset = -1;
    
    private Vector<String> bookmarks = new Vector<String>();
    
    private Vector<String> bookmarkNames2;
    
    private Vector<Long> pendingStarts2 = new Vector<Long>();

    private Vector<String> classNames;
    
    private Vector<Long> commentStarts;
	private Vector<Long> commentEnds;

    private IntList commentIds;

    private HashMap<Integer, String> commentInitials;
    
    private AttrHelper attrHelper;
    
    private ArrayList<Long> bookmarkOffsets;


    private boolean hasSavedState;

    private IntList listIds = new IntList();

    private Vector<Element2> listWriters = new Vector<Element2>();

    private int baseCellCount48;

    private int baseCellCount26;

    private int depth;
    
    private boolean hasTableCell;
    
    private boolean firstRow;

    private Table pendingSecondIndex;

    private PivotAxis currentField;

    private boolean inFormField;

    private boolean abort;

    private Calendar calendar;

    private boolean pendingFlag;

    /**
     * 按导出范围的类型分派写出。
     */
    private void writeByKind(Element element, Object[] attrs, int kind) {
        // Range types other than 0, 1 and 2 write nothing.
        if (rangeType == 0) {
            writeTextRuns(element, attrs, kind);
        }
        else if (rangeType == 1) {
            writeMergedCells(element);
        }
        else if (rangeType == 2) {
            writeSheetTable(element, attrs);
        }
    }
    
   
    /**
     * 写出文章内容。
     */
    private void writeTexts(Element element, Element2 textElement, long pos) throws Exception {
        Element pending = element;
        int size = classNames.size();
        for (int i = 0; i < size; i++) {
            String text = classNames.elementAt(i);
            // Runs are consecutive. Starting at 10, runs "ab" and "cde" cover 10 to 12 and 12 to
            // 15.
            long pei = pos + text.length();
            // With saved state, bookmarks inside each run's range are written first, and the run
            // goes into the element that call returns.
            if (hasSavedState) {
                pending = writeBookmarksInRange(element, pos, pei);
            }
            writeRun(pending, textElement, pos, text);
            pos = pei;
        }
    }

    private void setBackground(DefaultIValue dIV, DCellAttr cellAttr) {
        // A fill effect with fill index 0 is written as transparent, and nothing else is added.
        if (cellAttr != null && cellAttr.hasFillEffect && cellAttr.fillIndex == 0) {
            dIV.addAttribute("background", "transparent");
            return;
        }
        // 输出背景色
        if (cellAttr != null && cellAttr.hasFillEffect && cellAttr.fillIndex != 0
                && FillPaintKit.hasFill(dataSource, 268435479, cellAttr.fillIndex)
                && FillPaintKit.getFillType(dataSource, 268435479, cellAttr.fillIndex) == 2) {
            // Only fill type 2 is written, as a pattern fill. Other fill types and cells without a
            // fill effect add no background.
            state.addPatternFill(dIV, FillPaintKit.getForeColor(dataSource, 268435479,
                    cellAttr.fillIndex), FillPaintKit.getBackColor(dataSource, 268435479,
                    cellAttr.fillIndex), FillPaintKit.getPattern(dataSource, 268435479,
                    cellAttr.fillIndex));
        }
    }
    
    /**
     * 将多级列表的格式定义写入到文档当中。
     */
    private void writeListStyles() {
        int numFmtCount = auxSheet.getColumnCount(52);
        if (numFmtCount <= 0)
            return;
        // A fresh table replaces any earlier one. When there are no number formats, the method
        // returns before this and state.listOverrides stays as it was.
        state.listOverrides = new Hashtable<Integer, IntList>();
        for (int i = 0; i < numFmtCount; i++) {
            BulletCellObject bco = (BulletCellObject) auxSheet.getCellObjectForFC(52, i);
            if (bco == null)
                continue;
            int listIndex = bco.getBaseListIndex();
            String listName;
            String prefix;
            String lfoNo;
            if (listIndex >= 0) {
                listName = "@list l" + listIndex;
                prefix = listName + ":level";
                IntList ilist;
                if (state.listOverrides.containsKey(listIndex)) {
                    ilist = state.listOverrides.get(listIndex);
                }
                else {
                    ilist = new IntList();
                }
                int bcoListIndex = bco.getListId();
                ilist.add(bcoListIndex);
                // Overrides are numbered from 2 upward. The first list based on l3 gives "@list
                // l3:level1 lfo2" and the second gives "lfo3".
                int lfono = ilist.size() + 1;
                lfoNo = " lfo" + lfono;
                state.listOverrides.put(listIndex, ilist);
            }
            else {
                // A list with no base defines the base list itself, named by its column index i
                // rather than by its list id.
                listName = "@list l" + i;
                prefix = listName + ":level";
                Element list = rootElement.addSpeicalElement(listName, (short) 20);
                int bcoListIndex = bco.getListId();
                list.addAttribute("mso-list-id", Integer.toString(bcoListIndex));
                if (bco.getListType() != 0)
                    list.addAttribute("mso-list-type", "hybrid");
                String bcoListTemplateIds = Integer.toString(bco.getTemplateId());
                list.addAttribute("mso-list-template-ids", bcoListTemplateIds);
                lfoNo = null;
            }
            boolean simpleList = bco.isSimpleList();
            int levelCout;
            if (simpleList) {
                levelCout = 1;
            }
            else {
                // Simple lists export one level and all others export nine.
                levelCout = 9;
            }
            for (int j = 0; j < levelCout; j++) {
                // Level j of list i is read from column j+53, so levels 1 to 9 occupy columns 53
                // to 61 of the same row.
                ListLevel lv = (ListLevel) auxSheet.getCellObjectForFC(j + 53, i);
                if (lv == null)
                    continue;

                String levelName = prefix + (j + 1);
                // Only levels of a based list carry the lfo suffix. Levels of a base list have
                // none.
                if (listIndex >= 0) {
                    levelName += lfoNo;

                }
                Element listElement = rootElement.addSpeicalElement(levelName, (short) 20);

                DefaultIValue styleValue = new DefaultIValue(true);

                styleValue.setEscapeText(false);
                styleValue.setQuoteStrategy(2);

                try {
                    // 编号起始值
                    int level_start_at = lv.getStartAt();
                    // A start value of -1 or 1 writes no attribute.
                    if (level_start_at != -1 && level_start_at != 1)
                        styleValue.addAttribute("mso-level-start-at", Integer
                                .toString(level_start_at));
                    // 编号样式
                    if (listIndex > -1 && !bco.isRestartNumbering()) {
                        styleValue.addAttribute("mso-level-numbering", "continue");
                    }

                    String format;
                    // 如果是图片。
                    if (lv.isPictureBullet()) {
                        styleValue.addAttribute("mso-level-number-format", "image");

                        String picName = lv.getPicturePath();

                        String fullPicPath = null;
                        if (picName != null && picName.length() > 0) {
                            if (!lv.isAbsolutePath())
                                fullPicPath = StoragePaths.getDefaultPath().concat(picName);
                            else
                                fullPicPath = picName;

                            // When no file exists at the built path, the picture path is resolved
                            // again from the level.
                            if (!PictureStreamUtil.fileExists(fullPicPath))
                                fullPicPath = PictureStreamUtil.resolvePicturePath(lv, 2);
                            String imgUrl = this.context.getImageUrl(fullPicPath, true);
                            if (imgUrl != null && imgUrl.length() > 0) {
                                StringBuffer sb = new StringBuffer(imgUrl);
                                // Each separator followed by a non-separator is doubled. For
                                // example, with "/" as separator, "a/b/c.png" becomes
                                // "a//b//c.png". The extra f++ steps past the inserted character,
                                // and the last two characters are never examined.
                                for (int f = 0; f + 2 < sb.length();) {
                                    String fileSeperator = File.separator;
                                    if (fileSeperator.equalsIgnoreCase(sb.substring(f, f + 1))
                                            && !fileSeperator.equalsIgnoreCase(sb.substring(
                                                    f + 1, f + 2))) {
                                        sb.insert(f + 1, File.separator);
                                        f++;
                                    }
                                    f++;
                                }
                                imgUrl = sb.toString();
                                styleValue.addAttribute("list-style-image", "url(\""
                                        + imgUrl + "\")");
                                if (state.bulletImageUrls == null) {
                                    state.bulletImageUrls = new Hashtable<String, String>();
                                }
                                IMetedata metedata = PictureUtil.getPictureService().getMetedata(fullPicPath);
                                // A PNG bullet is written again through BNUtility into a new file
                                // under imageDir, and the url then points to that file's name
                                // under imageUrlPrefix. If writing fails, the earlier url is kept.
                                if (metedata != null && "png".equalsIgnoreCase(metedata.getSuffix()[0])) {
                                    ImageSource2 image = BNUtility.getBulletImage(picName,
                                            lv.isAbsolutePath());
                                    if (image != null) {
                                        String pngFile = this.context.newFilePath(this.context.imageDir, ".jpg");
                                        if (ImageToFile.imageToFile(image, pngFile, 0)) {
                                            pngFile = pngFile.substring(pngFile
                                                    .lastIndexOf(File.separator) + 1);
                                            this.context.addImageFile(pngFile);
                                            imgUrl = this.context.imageUrlPrefix.concat(pngFile);
                                        }
                                    }
                                }
                                // Urls are keyed by the picture name as stored on the level, not
                                // by the resolved full path.
                                state.bulletImageUrls.put(picName, imgUrl);
                            }
                        }
                    }
                    // 如果不是图片。
                    else {
                        byte bnType = lv.getNumberFormat();
                        if (bnType != 0) {
                            format = state.getNumberFormatName(bnType);
                            // An empty format name is written as "none", while number format 0
                            // writes no attribute at all.
                            if ("".equals(format))
                                styleValue.addAttribute("mso-level-number-format", "none");
                            else
                                styleValue.addAttribute("mso-level-number-format", format);
                        }
                    }

                    // 编号后续
                    boolean isReset = lv.hasResetLevel();
                    if (isReset) {
                        int resetLevel = lv.getResetLevel();
                        // Only a reset to an earlier level is written, as a 1-based name, so reset
                        // level 0 gives "level1". Without a reset level, every level after the
                        // first resets at level1.
                        if (resetLevel < j) {
                            styleValue.addAttribute("mso-level-reset-level", "level"
                                    + (resetLevel + 1));
                        }
                    }
                    else if (j != 0) {
                        styleValue.addAttribute("mso-level-reset-level", "level1");
                    }
                    // 多级列表引用的样式
                    int styleNo = lv.getStyleIndex();
                    if (styleNo != -1) {
                        String styleName = styleManager.getStyleName(styleNo);
                        if (styleName != null) {
                            styleValue.addAttribute("mso-level-style-link", "\"" + styleName
                                    + "\"");
                        }
                    }
                    boolean legalFormat = lv.isLegalFormat();
                    if (legalFormat) {
                        styleValue.addAttribute("mso-level-legal-format", "yes");
                    }
                    byte after = lv.getSuffixType();
                    // Suffix 0 writes nothing, 1 is a space and any other value is "none".
                    if (after != 0) {
                        String enumValue;
                        if (after == 1)
                            enumValue = "space";
                        else
                            enumValue = "none";
                        styleValue.addAttribute("mso-level-suffix", enumValue);
                    }

                    // 编号格式
                    char[] txt = lv.getLevelText();

                    if (txt != null) {
                        StringBuffer sb = new StringBuffer();
                        int len = txt.length;
                        for (int k = 0; k < len; k++) {

                            // Characters 0 to 8 in the level text are placeholders for level
                            // numbers and become %1 to %9. For example, placeholder 0 followed by
                            // '.' gives "%1.".
                            if (txt[k] >= 0 && txt[k] <= 8) {
                                sb.append("%" + (txt[k] + 1));
                            }
                            else
                                sb.append(txt[k]);
                        }
                        styleValue.addAttribute("mso-level-text", "\""
                                + DefaultIValue.escapeAttributeEntities(sb.toString(), true) + "\"");
                    }

                    // 多级列表的制表符位置
                    boolean isLegacy = lv.isLegacy();
                    // Legacy levels get the legacy flag instead of a tab stop.
                    if (!isLegacy) {
                        styleValue.addAttribute("mso-level-tab-stop",
                                Float.toString(lv.getTabStop()) + "pt");

                    }
                    else {
                        styleValue.addAttribute("mso-level-legacy", "yes");
                    }
                    // 多级列表的起始缩进位置
                    byte bnAlign = lv.getAlignment();
                    String enumValue;
                    // Any alignment other than 0 or 1 is written as right.
                    if (bnAlign == 0)
                        enumValue = "left";
                    else if (bnAlign == 1)
                        enumValue = "center";
                    else
                        enumValue = "right";
                    styleValue.addAttribute("mso-level-number-position", enumValue);
                    float miliIndent = lv.getLeftIndent();
                    float firstIndent = lv.getFirstIndent();
                    styleValue.addAttribute("margin-left", Float.toString((float) miliIndent) + "pt");
                    // The text indent is relative to the left margin. A left indent of 36 and a
                    // first indent of 18 give margin-left 36.0pt and text-indent -18.0pt.
                    styleValue.addAttribute("text-indent", Float.toString((float) (firstIndent - miliIndent)) + "pt");
                    short[] effect = lv.getTextAttributes();
					if (effect != null && effect.length > 0) {
						ESimpleAttributeSet att0 = new ESimpleAttributeSet(effect);
						boolean b=false;
						// Whether the level text starts with a symbol character is passed on to
						// decide how its character attributes are written.
						if(txt!=null && txt.length>0){
							b = FontUtil.isSymbolChar(txt[0]);
						}
						state.writeCharAttributes(att0, null, styleValue, true,
								true, b,false);
                    }

                    // 每个编号级别所对应的font属性。
                } catch (Exception e) {
                    FcShapeLayout.logException(e);
                } finally {
                    // This runs in finally so the element always receives its style, even when an
                    // exception left the style only partly filled.
                    CompoundAttribute attr = new CompoundAttribute("style", styleValue);
                    listElement.add(attr);
                }
            }
        }


    }


    /**
     * 在当前位置写出批注的引用锚点。
     */
    private void checkCommentAnchors(Element element, long object) {
        if (commentStarts.size() == 0)
            return;
        // The loop runs once per pending comment but always inspects the head entry, so anchors
        // are written only while the earliest pending comment matches; once the head does not
        // match, the remaining iterations have no effect.
        for (int n = commentStarts.size(); n > 0; n--) {
            // An anchor is written only where the comment starts at this position and ends at this
            // position or the next one.
            if (object == commentStarts.elementAt(0)
                    && (object == commentEnds.elementAt(0) || object == commentEnds.elementAt(0) - 1)) {
                int index = commentIds.get(0);
                Element commentRef = element.addElement("a");
                DefaultIValue anchorValue = new DefaultIValue();
                CompoundAttribute anchorAtt = new CompoundAttribute("style", anchorValue);
                String preComment = commentInitials.get(index);
                if (preComment == null)
                    preComment = "u";
                // Ids are 0-based in the lists but written 1-based. Id 0 with no stored initials
                // becomes reference "u_1", and its date is read from bookmarkOffsets at index 0.
                index++;
                anchorValue.addAttribute("mso-comment-reference", preComment + "_"
                        + Integer.toString(index));
                // One Calendar is created lazily and reused for every comment date.
                if (calendar == null) {
                    calendar = Calendar.getInstance();
                }
                anchorValue.addAttribute("mso-comment-date", BookmarkSupport.formatDate((long) bookmarkOffsets
                        .get(index - 1), true, calendar));
                commentRef.add(anchorAtt);
                Element cElement = element.addIFElement("[if !supportAnnotations]",
                        (short) 15);
                Element anchor = cElement.addElement("a");
                anchor.addAttribute("class", "msocomanchor");
                anchor.addAttribute("id", "_anchor_".concat(Integer.toString(index)));
                anchor.addAttribute("name", "_msoanchor_" + Integer.toString(index));
                anchor.addAttribute("href", "#_msocom_" + Integer.toString(index));
                anchor.addText("[" + preComment + Integer.toString(index) + "]");
                // The three lists are parallel, and removing the head from each keeps start, end
                // and id aligned for the next comment.
                this.commentStarts.remove(0);
                this.commentEnds.remove(0);
                this.commentIds.remove(0);
            }
        }

    }

    
}
