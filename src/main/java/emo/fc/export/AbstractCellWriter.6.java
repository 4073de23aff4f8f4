package emo.fc.export;

import app.solid.BulletCellObject;
import app.solid.ListLevel;
import app.util.StoragePaths;
import doc.model.api.AttributeSet2;
import doc.model.api.Document2;
import emo.commonkit.PictureStreamUtil;
import emo.commonobj.IntList;
import emo.doors.DoorsSheet;
import emo.frame.shape.AbstractDoorWriter;
import emo.simpletext.model.AttributeUtil;
import emo.simpletext.model.ComposeElement;
import emo.simpletext.model.STAttrStyleManager;
import java.util.Vector;
import orge.dom4j.Element;

/**
 * Writes document content, such as borders and automatic numbering,
 * into UOF XML elements.
 */
public abstract class AbstractCellWriter {

    private Vector<Long> borderIdsA;
    private int lastFieldIndex;
    protected int[] columnWidths;
    protected String baseAddress;
    private boolean hasAutoNumber;
    protected String langCode;
    private Vector<Long> altStarts;
    private int attrIndex;
    protected Document2 docContext2;
    protected STAttrStyleManager styleManager;
    private int bnCounter;
    private IntList auxObj;
    protected DoorsSheet tableModel;
    protected int outputMode;
    protected int depth2;
    protected CommentField currentItem;
    protected Vector<CommentField> itemList;
    protected IntList attrIndexSet;
    private int[] attrBuffer = new int[3];
    private long lastOffset;
    private int currentPos;
    protected DoorsItem elementWriter;
    protected Element autoNumberSet;

    /**
     * 输出单元格的四周的边线
     *
     * @param attr       当前的属性
     * @param borderType 边线的类型: 0 - 节四周的边线; 1 - 段的四周的边线; 2 - 字符四周的边线.
     */
    protected void writeBorders(Element parent, AttributeSet2 attr, int borderType) {

        // The shadow flag and the distance values are read once and shared by every side. Section
        // sides pass false and paragraph sides pass true to the distance getters.
        short[] bdrValues = styleManager.getBorderSetting(attr);
        boolean shadow = styleManager.getBorderHasShadow(bdrValues);

        Element bNode = null;
        if (borderType == 0) {    // 节的四周的边线
            bNode = XmlBuilder.addElement(parent, "\u8fb9\u6846", "t0047"); // 有附加属性
            // 输出各个方向的边线
            short[] border = styleManager.getSectLeftBorder(attr);
            // A section side is written only when its border array is non-null and non-empty.
            if (border != null && border.length > 0) {
                Element sideNode = XmlBuilder.addElementWithAttributes(bNode, "\u5de6", "u0057", "\u7ebf\u578b \u865a\u5b9e \u5bbd\u5ea6 \u8fb9\u8ddd \u989c\u8272 \u9634\u5f71"); // 有线型属性
                this.writeBorder(sideNode, border, shadow,
                        styleManager.getBorderDistanceLeft(bdrValues, false));
            }
            border = styleManager.getSectAboveBorder(attr);
            if (border != null && border.length > 0) {
                Element sideNode = XmlBuilder.addElementWithAttributes(bNode, "\u4e0a", "u0058", "\u7ebf\u578b \u865a\u5b9e \u5bbd\u5ea6 \u8fb9\u8ddd \u989c\u8272 \u9634\u5f71"); // 有线型属性
                this.writeBorder(sideNode, border, shadow,
                        styleManager.getBorderDistanceTop(bdrValues, false));
            }
            border = styleManager.getSectRightBorder(attr);
            if (border != null && border.length > 0) {
                Element sideNode = XmlBuilder.addElementWithAttributes(bNode, "\u53f3", "u0059", "\u7ebf\u578b \u865a\u5b9e \u5bbd\u5ea6 \u8fb9\u8ddd \u989c\u8272 \u9634\u5f71"); // 有线型属性
                this.writeBorder(sideNode, border, shadow,
                        styleManager.getBorderDistanceRight(bdrValues, false));
            }
            border = styleManager.getSectBelowBorder(attr);
            if (border != null && border.length > 0) {
                Element sideNode = XmlBuilder.addElementWithAttributes(bNode, "\u4e0b", "u0060", "\u7ebf\u578b \u865a\u5b9e \u5bbd\u5ea6 \u8fb9\u8ddd \u989c\u8272 \u9634\u5f71"); // 有线型属性
                this.writeBorder(sideNode, border, shadow,
                        styleManager.getBorderDistanceBottom(bdrValues, false));
            }
        } else if (borderType == 1) { // 段的四周的边线
            // With no attributes, no paragraph border element is created at all.
            if (attr == null) {
                return;
            }
            short attrs[] = attr.getAttributes(docContext2);

            bNode = XmlBuilder.addElement(parent, "\u8fb9\u6846", "t0065"); // 有附加属性
            // 输出各个方向的边线
            if (AttributeUtil.hasAttribute(attrs, 49)) {
                short[] border = styleManager.getParaLeftBorder(attr);
                Element sideNode = XmlBuilder.addElementWithAttributes(bNode, "\u5de6", "u0057", "\u7ebf\u578b \u865a\u5b9e \u5bbd\u5ea6 \u8fb9\u8ddd \u989c\u8272 \u9634\u5f71"); // 有线型属性
                this.writeBorder(sideNode, border, shadow,
                        styleManager.getBorderDistanceLeft(bdrValues, true));
            }
            if (AttributeUtil.hasAttribute(attrs, 47)) {
                short[] border = styleManager.getParaAboveBorder(attr);
                Element sideNode = XmlBuilder.addElementWithAttributes(bNode, "\u4e0a", "u0058", "\u7ebf\u578b \u865a\u5b9e \u5bbd\u5ea6 \u8fb9\u8ddd \u989c\u8272 \u9634\u5f71"); // 有线型属性
                this.writeBorder(sideNode, border, shadow,
                        styleManager.getBorderDistanceTop(bdrValues, true));
            }
            if (AttributeUtil.hasAttribute(attrs, 50)) {
                short[] border = styleManager.getParaRightBorder(attr);
                Element sideNode = XmlBuilder.addElementWithAttributes(bNode, "\u53f3", "u0059", "\u7ebf\u578b \u865a\u5b9e \u5bbd\u5ea6 \u8fb9\u8ddd \u989c\u8272 \u9634\u5f71"); // 有线型属性
                this.writeBorder(sideNode, border, shadow,
                        styleManager.getBorderDistanceRight(bdrValues, true));
            }
            // In output mode 0 the bottom side is written whether or not attribute 48 is present.
            // In other modes it is written only when it is.
            if (outputMode == 0) {
                short[] border = styleManager.getParaBelowBorder(attr);
                Element sideNode = XmlBuilder.addElementWithAttributes(bNode, "\u4e0b", "u0060", "\u7ebf\u578b \u865a\u5b9e \u5bbd\u5ea6 \u8fb9\u8ddd \u989c\u8272 \u9634\u5f71"); // 有线型属性
                this.writeBorder(sideNode, border, shadow,
                        styleManager.getBorderDistanceBottom(bdrValues,
                                true));
            } else if (AttributeUtil.hasAttribute(attrs, 48)) {
                short[] border = styleManager.getParaBelowBorder(attr);
                Element sideNode = XmlBuilder.addElementWithAttributes(bNode, "\u4e0b", "u0060", "\u7ebf\u578b \u865a\u5b9e \u5bbd\u5ea6 \u8fb9\u8ddd \u989c\u8272 \u9634\u5f71"); // 有线型属性
                this.writeBorder(sideNode, border, shadow,
                        styleManager.getBorderDistanceBottom(bdrValues,
                                true));
            }
        } else { // 字符的四周的边线
            short[] attrs = attr.getAttributes(docContext2);

            if (AttributeUtil.hasAttribute(attrs, 51)) {
                short[] border = styleManager.getCharBorder(attr);
                Element sideNode = XmlBuilder.addElementWithAttributes(parent, "\u8fb9\u6846", "t0092", "\u7ebf\u578b \u865a\u5b9e \u5bbd\u5ea6 \u8fb9\u8ddd \u989c\u8272 \u9634\u5f71"); // 有线型属性

                // A character border is a single element with no per-side distance, so -1.0 is
                // passed instead.
                this.writeBorder(sideNode, border, shadow, -1.0F);
            }
        }
        // The section and paragraph border containers are created before it is known whether any
        // side qualifies. An empty one is detached so that no empty border element remains. The
        // character branch leaves bNode null, so it never reaches this step.
        if (bNode != null && bNode.elements().size() == 0) {
            bNode.detach();
        }
    }

    /**
     * 输出插入式节点
     */
    public void writeComposeElement(Element parent, ComposeElement comp,
                                    String type) {
        if (comp != null) {
            // pushState(5) and popState() bracket both the range collection and the write, so they
            // must stay paired.
            pushState(5);
            this.collectRange(comp.getStartOffset(docContext2), comp.getEndOffset(docContext2));
            // In output mode 2, lastFieldIndex is reset to 0 before each compose element is
            // written.
            if (outputMode == 2) {
                lastFieldIndex = 0;
            }
            this.writeComposeToFile(parent, comp, type);
            popState();
        }
    }

    /**
     * Writes one numbering element for each auxObj entry up to bnCounter, including parents
     * appended along the way. Does nothing when bnCounter is 0.
     */
    protected void writeNumbering() {
        if (this.bnCounter == 0) return;
        Element numberingSet = null; // 自动编号集, created on first use
        Element abN = null;
        Element numA = null;
        Element numB = null;

        // bnCounter may grow while parent numberings are appended
        for (int idx = 0; idx < this.bnCounter; idx++) {
            int objIndex = this.auxObj.get(idx);
            BulletCellObject cellObj = (BulletCellObject) tableModel.getCellObjectForFC(52, objIndex);
            // A skipped entry still uses up its index, so the written ids can have gaps. This
            // keeps every "bn" id tied to its auxObj position, which the parent references depend
            // on.
            if (cellObj == null) continue;
            // The id comes from the position in auxObj. For example, idx 3 gives "bn3".
            String bnIndex = "bn" + idx; // 编号的索引
            numB = XmlBuilder.addElementWithAttributes(this.autoNumberSet, "\u81ea\u52a8\u7f16\u53f7", "t0169", "\u6807\u8bc6\u7b26 \u540d\u79f0 \u7236\u7f16\u53f7\u5f15\u7528 \u591a\u7ea7\u7f16\u53f7"); // 自动编号
            XmlBuilder.setAttribute(numB, "t0169", "\u6807\u8bc6\u7b26", bnIndex);
            XmlBuilder.setAttribute(numB, "t0169", "\u540d\u79f0", bnIndex);

            int fPro = cellObj.getParentIndex(); // 父编号的引用标识
            // A parent reference is written only when the index is non-negative and the parent
            // object exists.
            if (fPro >= 0 && tableModel.getCellObjectForFC(52, fPro) != null) {
                // A parent not yet listed is appended to auxObj and takes the next index, so the
                // outer loop, which rereads bnCounter on every pass, writes it as well. For
                // example, with bnCounter 2 and a new parent, the parent becomes index 2 and is
                // referenced as "bn2". This relies on auxObj holding exactly bnCounter entries, so
                // that the appended entry sits at index bnCounter.
                int fAp = this.auxObj.indexOf(fPro);
                if (fAp == -1) {
                    this.auxObj.add(fPro);
                    fAp = this.bnCounter++;
                }
                XmlBuilder.setAttribute(numB, "t0169",
                        "\u7236\u7f16\u53f7\u5f15\u7528", "bn" + fAp); // 父编号的引用标识
            }

            XmlBuilder.setAttribute(numB, "t0169", "\u591a\u7ea7\u7f16\u53f7",
                    cellObj.getListKind() == 0 ? "true" : "false"); // 是否多级编号

            // A single-level list writes one level; otherwise nine are written, with level values
            // 1 through 9.
            int boundLevel = cellObj.isSingleLevel() ? 1 : 9; // 多级编号的层数
            Element extension = null; // 自动编号扩充
            for (int i = 0; i < boundLevel; i++) {
                ListLevel level = (ListLevel) tableModel.getCellObjectForFC(i + 53, objIndex);
                // When level i is missing, the object for level index 0 is used in its place, so
                // missing levels repeat the first level's settings.
                if (level == null) {
                    level = (ListLevel) tableModel.getCellObjectForFC(53, objIndex);
                }
                if (level == null) {
                    continue;
                }
                // An exception while writing one level is logged and the loop continues with the
                // next level. Elements already added for that level stay in the output.
                try {
                    numA = XmlBuilder.addElementWithAttributes(numB, "\u7ea7\u522b", "t0159", "\u7ea7\u522b\u503c \u7f16\u53f7\u5bf9\u9f50\u65b9\u5f0f \u5c3e\u968f\u5b57\u7b26"); // 级别
                    XmlBuilder.setAttribute(numA, "t0159", "\u7ea7\u522b\u503c", Integer.toString(i + 1));

                    // This element is created with no parent. It is attached to the extension only
                    // when at least one of its values was set.
                    abN = XmlBuilder.addElementWithAttributes(null, "\u7ea7\u522b\u6269\u5145", "w0004", "\u7ea7\u522b\u503c \u7f16\u53f7\u5927\u5c0f\u767e\u5206\u6bd4 \u91cd\u65b0\u7f16\u53f7\u7684\u7ea7\u522b");
                    XmlBuilder.setAttribute(abN, "w0004", "\u7ea7\u522b\u503c", Integer.toString(i + 1));

                    byte byteValue = level.getAlignment(); // 编号对齐方式
                    // An out-of-range value falls back to entry 0, so the array lookup cannot
                    // throw. The same applies to the trailing character below.
                    if (byteValue < 0 || byteValue >= ExportConstants.ALIGNMENT_NAMES.length) byteValue = 0;
                    XmlBuilder.setAttribute(numA, "t0159", "\u7f16\u53f7\u5bf9\u9f50\u65b9\u5f0f", ExportConstants.ALIGNMENT_NAMES[byteValue]);

                    byteValue = level.getTrailingChar(); // 尾随字符
                    if (byteValue < 0 || byteValue >= ExportConstants.TRAILING_CHAR_NAMES.length)
                        byteValue = 0;
                    XmlBuilder.setAttribute(numA, "t0159", "\u5c3e\u968f\u5b57\u7b26", ExportConstants.TRAILING_CHAR_NAMES[byteValue]);

                    boolean isProject = level.getFormatType() == 23; // 是否为项目符号编号
                    if (isProject && !level.isPictureBullet()) {
                        Element prjEle = XmlBuilder.addElement(numA, "\u9879\u76ee\u7b26\u53f7", "t0171");
                        XmlBuilder.setText(prjEle, String.valueOf(level.getFormatChars()));
                    }
                    boolean hasMore = false;
                    short[] attrs = level.getTextAttributes();    // 编号文字属性
                    if (attrs != null && attrs.length > 0) {
                        Element e = XmlBuilder.addElementWithAttributes(numA, "\u7b26\u53f7\u5b57\u4f53", "t0160", "\u5f0f\u6837\u5f15\u7528");
                        hasMore = writeCharAttributes(e, attrs, abN);
                    }
                    int linkId = level.getLinkStyleId(); // 链接式样引用
                    if (outputMode == 1 && linkId != -1 && columnWidths != null) {
                        for (int j = 0, attrCount = columnWidths.length; j < attrCount; j++) {
                            if (linkId == columnWidths[j]) {
                                Element linkNode = XmlBuilder.addElement(numA, "\u94fe\u63a5\u5f0f\u6837\u5f15\u7528", "t0161");
                                XmlBuilder.setText(linkNode, new StringBuilder().append("id").append(Integer.toString(linkId)).toString());
                            }
                        }
                    }

                    if (isProject) {
                        if (level.isPictureBullet()) { //是否是图片项目符号
                            String filePath = level.getPicturePath();
                            if (filePath != null && filePath.length() > 0) {
                                if (!level.isFullPath()) {
                                    filePath = StoragePaths.getDefaultPath().concat(filePath);
                                }
                                // When the file is not found, the path is resolved again from the
                                // level, and the picture is added with whatever path results.
                                if (!PictureStreamUtil.fileExists(filePath)) {
                                    filePath = PictureStreamUtil.resolvePicturePath(level, 2);
                                }
                                String packName = elementWriter.addPicture(null, filePath, false);
                                Element pictureE = XmlBuilder.addElementWithAttributes(numA, "\u56fe\u7247\u7b26\u53f7\u5f15\u7528", "t0164", "\u5bbd\u5ea6 \u9ad8\u5ea6");
                                XmlBuilder.setText(pictureE, packName);
                            }
                        }
                    } else {
                        byteValue = level.getFormatType(); // 编号格式
                        // Format types below 0, and 127, produce no format element. A name that
                        // comes back empty falls back to the first entry of NUMBER_FORMAT_NAMES.
                        if (byteValue > -1 && byteValue != 127) {
                            String tex = getNumberFormatName(byteValue); // 编号格式名称
                            if (tex.length() == 0) {
                                tex = ExportConstants.NUMBER_FORMAT_NAMES[0];
                            }
                            Element layerNumE = XmlBuilder.addElement(numA, "\u7f16\u53f7\u683c\u5f0f", "t0162");
                            XmlBuilder.setText(layerNumE, tex);
                        }
                        char[] s = level.getFormatChars(); // 编号格式表示
                        if (s != null && s.length > 0) {
                            StringBuffer tBuf = new StringBuffer();
                            for (int j = 0, len = s.length; j < len; j++) {
                                // level placeholders 0..8 are written as %1..%9
                                if (s[j] >= '\0' && s[j] <= '\b') {
                                    tBuf.append("%" + (s[j] + 1));
                                } else {
                                    tBuf.append(s[j]);
                                }
                            }
                            Element layerNumberE = XmlBuilder.addElement(numA, "\u7f16\u53f7\u683c\u5f0f\u8868\u793a", "t0163");
                            XmlBuilder.setText(layerNumberE, tBuf.toString());
                        }
                    }

                    Element pertyE = XmlBuilder.addElement(numA, "\u7f29\u8fdb", "t0165"); // 缩进
                    XmlBuilder.setAttribute(XmlBuilder.addElementWithAttributes(XmlBuilder.addElement(pertyE, "\u5de6", "t0182"), "\u7edd\u5bf9", "t0185", "\u503c"), "t0185", "\u503c", Float.toString(level.getLeftIndent())); // 左
                    // The first-line value is the left indent minus the hanging indent. For
                    // example, left 18.0 and hanging 36.0 give "-18.0".
                    XmlBuilder.setAttribute(XmlBuilder.addElementWithAttributes(XmlBuilder.addElement(pertyE, "\u9996\u884c", "t0184"), "\u7edd\u5bf9", "t0189", "\u503c"), "t0189", "\u503c", Float.toString(level.getLeftIndent() - level.getHangingIndent())); // 首行

                    pertyE = XmlBuilder.addElement(numA, "\u5236\u8868\u7b26\u4f4d\u7f6e", "t0166"); // 制表符位置
                    XmlBuilder.setText(pertyE, Float.toString(level.getTabPosition()));

                    pertyE = XmlBuilder.addElement(numA, "\u8d77\u59cb\u7f16\u53f7", "t0167"); // 起始编号
                    int start = level.getStartNumber();
                    // Only negative starts are replaced with 1. A start of 0 is written as 0.
                    if (start < 0) start = 1;
                    String startValue = Integer.toString(start);
                    XmlBuilder.setText(pertyE, startValue);

                    // 正规格式
                    if (level.isLegalFormat()) {
                        XmlBuilder.addBooleanElement(numA, "\u6b63\u89c4\u683c\u5f0f",
                                "t0168", "\u503c", true);
                    }

                    int num = level.getSizePercent(); // 编号百分比
                    if (num > 0) {
                        XmlBuilder.setAttribute(abN, "w0004", "\u7f16\u53f7\u5927\u5c0f\u767e\u5206\u6bd4", Integer.toString(num));
                        hasMore = true;
                    }
                    if (level.hasRestartLevel()) {
                        num = level.getRestartLevel();
                        // A restart level is written only when it is above 0 and below the current
                        // level index. For example, at i = 3 a value of 2 is written, but 3 or 0
                        // is dropped.
                        if (num > 0 && num < i) {
                            XmlBuilder.setAttribute(abN, "w0004", "\u91cd\u65b0\u7f16\u53f7\u7684\u7ea7\u522b", Integer.toString(num));
                            hasMore = true;
                        }
                    } else if (i > 0) {
                        XmlBuilder.setAttribute(abN, "w0004", "\u91cd\u65b0\u7f16\u53f7\u7684\u7ea7\u522b", Integer.toString(0));
                        hasMore = true;
                    }
                    // The extension element is created once per numbering, on the first level that
                    // has extra data. The numbering set is looked up at most once per call.
                    if (!hasMore) continue;
                    if (extension == null) {
                        if (numberingSet == null) {
                            numberingSet = getElementByPath("UOF/\u5f0f\u6837\u96c6/\u81ea\u52a8\u7f16\u53f7\u96c6");
                        }
                        extension = XmlBuilder.addElementWithAttributes(numberingSet, "\u81ea\u52a8\u7f16\u53f7\u6269\u5145", "w0003", "\u7f16\u53f7\u5f15\u7528"); // 自动编号扩充
                        XmlBuilder.setAttribute(extension, "w0003", "\u7f16\u53f7\u5f15\u7528", bnIndex);
                    }
                    extension.add(abN);
                } catch (Exception e) {
                    AbstractDoorWriter.logException(e);
                }
            }
        }
    }

    /**
     * 对生成的真正的文件的输出目标类型进行设置
     *
     * @param type 输出的类型.
     */
    protected void setProductType(int type) {
        // Only types 0 through 2 are accepted. On any other value the exception leaves outputMode
        // unchanged.
        if (type < 0 || type > 2) {
            throw new IllegalArgumentException("\u975e\u6cd5\u4ea7\u54c1\u7c7b\u578b\u53c2\u6570" + type);
        }
        outputMode = type;
    }

}
