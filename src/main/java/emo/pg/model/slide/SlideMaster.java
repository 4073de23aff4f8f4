/*
 * Models the main slide master: create fills a new master with a default color scheme, a solid
 * fill, text styles, two holder attribute sets and five objects, namely title and body
 * placeholders, date, footer and number. The master's text styles are a block of consecutive style
 * cells starting at the column stored by setTextStyle, and clear, clone and create all work on
 * that block. Cloning copies the block directly when source and target share a workbook; otherwise
 * it registers each entry in the target's shared attribute library and copies the cells getBNIndex
 * points to at most once per index. work reports whether any slide of the presentation uses this
 * master or its pair.
 */
package emo.pg.model.slide;

import app.editor.ShapeObject;

import emo.commonkit.TextAttrUtil;
import emo.commonobj.pg.ColorScheme;
import emo.doors.AbstractDoorsObject;
import emo.doors.SharedAttrLib;
import emo.doors.AttrUtil;
import emo.doors.DoorsWorkbook;
import emo.doors.DoorsAttribute;
import emo.doors.DoorsSheet;
import emo.graphics.objects.ShapeAttributeUtils;
import emo.graphics.objects.SolidObject;
import emo.pg.model.Presentation;
import emo.pg.ptext.MasterDocManager;
import emo.pg.ptext.PModelUtil;
import emo.simpletext.control.TextControl;
import emo.simpletext.model.ComposeElement;
import emo.simpletext.model.ESimpleAttributeSet;
import emo.wp.control.TextObject;
import emo.wp.model.WPStyleManager;

import java.util.Hashtable;

/**
 * 标题：SlideMaster.java<br>
 * 描述：幻灯片主版类，负责管理主版中的元素。
 */
public final class SlideMaster extends MainMaster {
    /**
     * Parent master, set only by the one-argument constructor; getParentMaster returns it, and it
     * is null otherwise.
     */
    private transient SlideMaster parentMaster;

    /**
     * 构造函数。
     */
    public SlideMaster() {
        super();
    }

    /**
     * 利用指定的父版构造函数。
     * @param parentMaster SlideMaster 表示父版。
     */
    public SlideMaster(SlideMaster parentMaster) {
        super();
        this.parentMaster = parentMaster;
    }

    @Override
    public void clear(DoorsSheet parentSheet, int rowNumber, int parentException) {
        // Clears the contents of each of the 18 style entries in the auxiliary sheet before the
        // base class clears the master itself.
        int t = getTextStyle();
        for (int i = 0; i < 18; i++) {
            PModelUtil.clearStyleContents(t + i, parentSheet.getAuxSheet());
        }
        super.clear(parentSheet, rowNumber, parentException);
    }

    /**
     * 克隆一个新版幻灯片主版，并复制所有的属性索引。
     * @param oSheet DoorsSheet 表示源表格。
     * @param oIndex int 表示源文档被克隆对象的列号。
     * @param nSheet DoorsSheet 表示目标表格。
     * @param nCol int 表示目标文档被克隆对象在表格中的列号。
     * @param style int 表示复制选项。
     */
    @Override
    public DoorsAttribute clone(DoorsSheet oSheet, int oIndex, DoorsSheet nSheet, int nCol, int style) {
        SlideMaster newObject = (SlideMaster) super.clone(oSheet, oIndex, nSheet, nCol, style);
        newObject.setSheet(nSheet);
        // With copy flag 3 the clone is returned right after the base copy, and no text style
        // entries are copied.
        if (AbstractDoorsObject.getFlag(style) == 3) {
            return newObject;
        }
        DoorsWorkbook old_parent = oSheet.getParent();
        DoorsWorkbook new_parent = nSheet.getParent();

        // When both sheets belong to one workbook the raw style arrays are copied as they are,
        // with no re-registration in a shared attribute library.
        if (old_parent == new_parent) {
            int oriTextStyle = getTextStyle() + 1;// 源样式索引，保存关于文本段落的共享属性
            int oldTextStyle = newObject.getTextStyle() + 1;// 目标样式索引
            Object object;
            // 更新段落属性，文本段落具有继承性
            for (int i = 0; i < 17; i++) {
                // Only the 17 entries after the first are copied here; each non-null entry goes
                // into a fresh short array, so the target gets its own array rather than the
                // source's.
                object = oSheet.getCellObject(50, oriTextStyle + i);
                if (object != null) {
                    int len = ((short[]) object).length;
                    short[] oldAttr = new short[len];
                    System.arraycopy(object, 0, oldAttr, 0, len);
                    nSheet.insertCellObject(50, oldTextStyle + i, oldAttr);
                }
            }

        } else {
            WPStyleManager styleManager;
            int ts, nts;
            ts = getTextStyle();
            nts = newObject.getTextStyle();
            Object oldAttribute;
            short[] attribute;
            Hashtable hashTable = new Hashtable();

            // For each of the 18 entries, starting at the first: register the source entry in the
            // source library, copy it into the target library, and fetch and clone the copied
            // array.
            for (int i = 0; i < 18; i++) {
                oldAttribute = oSheet.getCellObject(50, ts + i);
                int oldIndex = old_parent.getSharedAttrLib().addAttribute(((short[]) oldAttribute),
                        268435469);
                // The style manager comes from the target's auxiliary sheet when style is
                // 536870912 and from the source's otherwise; it maps an attribute set to the index
                // the entry refers to.
                styleManager = (WPStyleManager) (style == 536870912 ? TextControl.getInstance()
                        .getTextEditor(nSheet.getAuxSheet(), 14)
                        : TextControl.getInstance().getTextEditor(oSheet.getAuxSheet(), 14)).getDocument()
                                .getAttributeStyleManager();
                int i1 = SharedAttrLib.copyAttr(old_parent.getSharedAttrLib(), new_parent.getSharedAttrLib(),
                        268435469, oldIndex, 536870912);

                attribute = (short[]) new_parent.getSharedAttrLib().getEntry(
                        268435469, i1);
                if (attribute != null) {
                    attribute = attribute.clone();
                }
                // A negative index means there are no extra cells to copy for this entry, so only
                // the attribute itself is written.
                int tempIndex = styleManager.getBNIndex(new ESimpleAttributeSet(((short[]) oldAttribute)));
                if (tempIndex >= 0) {
                    // The first time an index is seen, cells 52 and 53 at that index are copied
                    // into the target and the new index is remembered; later entries with the same
                    // source index reuse it. For example, if entries 0 and 5 both map to index 4
                    // and the copy lands at 9, both target entries get 9.
                    if (!hashTable.containsKey(tempIndex)) {
                        int index = AttrUtil.copyCell(oSheet, 52, tempIndex, nSheet,
                                52, -1, 536870912);
                        AttrUtil.copyCell(oSheet, 53, tempIndex, nSheet,
                                53, -1, 536870912);
                        styleManager.setBNIndex(new ESimpleAttributeSet(attribute),
                                index);
                        hashTable.put(tempIndex, index);
                    } else {
                        int index = ((Integer) hashTable.get(tempIndex)).intValue();
                        styleManager.setBNIndex(new ESimpleAttributeSet(attribute),
                                index);
                    }
                }
                // The adjusted attribute is registered in the target library and written over
                // entry nts + i of the target sheet.
                new_parent.getSharedAttrLib().addAttribute(
                        attribute, 268435469);
                nSheet.modifyCellObject(50, nts + i,
                        attribute);
            }
        }
        // Runs on both paths, once the style block is in place.
        PModelUtil.adjustTitleStyle(nSheet, newObject.getTextStyle());
        return newObject;
    }

    public void create() {
        // Steps run in this order: color scheme, solid fill stored at shared attribute 19,
        // document manager, style column, default styles, holder attribute sets, then the
        // placeholders, which read the master document.
        setColorScheme(ColorScheme.getDefaultScheme(0));
        int index = emo.commonkit.FillPaintKit.setSolidFill(lib, 268435479, -1, false, 0, null, 0);
        assign(lib.setInt(attrType, getSharedAttrIndex(), 19, index));
        docManager = new MasterDocManager(parent, this);
        setTextStyle(parent.getPStyle().getStyleColumn());
        parent.getPStyle().addDefaultStyles(this);

        int[] holderlib = ShapeAttributeUtils.createDefaultBrushAttrs(iSheet.getParent().getSharedAttrLib());

        // Only the first holder set gets entry 5 replaced with a text attribute set to 1; the
        // second set is created by a separate call, so the two arrays are independent.
        holderlib[5] = TextAttrUtil.setAttrValue(lib, 201326602, holderlib[5], 1);

        setHolderLib1(holderlib);
        holderlib = ShapeAttributeUtils.createDefaultBrushAttrs(iSheet.getParent().getSharedAttrLib());
        setHolderLib2(holderlib);

        // Types 1 and 2 build the title and body placeholders in createHolder below.
        addObject(createHolder(1));
        addObject(createHolder(2));

        addObject(createDate());
        addObject(createFooter());
        addObject(createNumber());
    }

    /**
     * 创建占位符。
     * @param type int 表示占位符的类型。
     * @return ShapeObject
     */
    @Override
    public ShapeObject createHolder(int type) {
        TextObject textObject;
        // The base holder is built first and returned unchanged for any type other than 1 or 2.
        ShapeObject shape = super.createHolder(type);
        if (type == 1) {
            ComposeElement range = getMasterDocument().getSlideTitleRange();

            DoorsSheet sheet = parent.getAuxSheet();
            textObject = new TextObject(range, null, sheet.getParent()
                    .getSharedAttrLib(), sheet,
                    14);
            shape = new SolidObject(sheet, textObject, true, parent
                    .getMediator());
            // The title placeholder is a master holder whose text object and solid object point at
            // each other, using attributes from the first holder set.
            shape.setMasterHolder(true);
            textObject.setSolidObject(shape);
            shape.setMasterAtt(getHolderLib1());
            shape.setPlaceHolderType(type);
            // Content changes are turned off while the bounds are set and turned back on right
            // after, before the content size reset is requested.
            shape.setChangeContent(false);

            // Bounds are fractions of the screen: on a 960 by 540 screen the title sits at x 48, y
            // about 21.5, with width about 864.4 and height about 90.1.
            shape.setBounds(getScreenWidth() * 0.05F,
                    getScreenHeight() * 0.039895013F,
                    getScreenWidth() * 0.9003937F,
                    getScreenHeight() * 0.16692914F, parent.getMediator());
            shape.setChangeContent(true);
            shape.setWantResetContentSize();
            shape.setRotateAngle(0.0f);
            return shape;
        } else if (type == 2) {
            DoorsSheet sheet = parent.getAuxSheet();
            ComposeElement range = getMasterDocument().getSlideBodyRange();
            textObject = new TextObject(range, null, sheet.getParent()
                    .getSharedAttrLib(), sheet,
                    14);
            shape = new SolidObject(sheet, textObject, true, parent
                    .getMediator());
            shape.setMasterHolder(true);
            textObject.setSolidObject(shape);
            shape.setMasterAtt(getHolderLib2());
            shape.setPlaceHolderType(type);
            shape.setChangeContent(false);

            // The body uses the same left edge and width as the title but starts lower; on a
            // screen 540 high it begins near y 126.1 and is about 356.6 high.
            shape.setBounds(getScreenWidth() * 0.05F,
                    getScreenHeight() * 0.2335958F,
                    getScreenWidth() * 0.9003937F,
                    getScreenHeight() * 0.6603675F, parent.getMediator());
            shape.setChangeContent(true);
            shape.setWantResetContentSize();
            shape.setRotateAngle(0.0f);
            return shape;
        }
        return shape;
    }

    /**
     * 返回对象类型。
     * @return int 对象类型。
     */
    @Override
    public int getDoorsObjectType() {
        return 3362816;
    }

    /**
     * 返回对象的内部类型。
     * @return int 表示类型类型。
     */
    @Override
    public int getInternalType() {
        return 3362816;
    }

    /**
     * 取得模型类型。
     * @return int 模型类型。
     */
    @Override
    public int getModelType() {
        // TitleMaster returns 1 here, so the two master kinds can be told apart.
        return 0;
    }

    /**
     * 返回幻灯片的父版。
     * @return Slidemaster 表示父版对象。
     */
    public SlideMaster getParentMaster() {
        return parentMaster;
    }

    /**
     * 重写open方法主要是为了刷新文档区域。
     * @param p Presentation
     */
    @Override
    public void open(Presentation p) {
        super.open(p);
        // The document manager is rebuilt for the opened presentation after the base open, as
        // create does for a new master.
        docManager = new MasterDocManager(p, this);
    }

    /**
     * 重写prepareMove方法，移动前清除所有颜色方案。
     * @param oSheet DoorsSheet 源表格。
     * @param oIndex int 主版对象列号。
     * @param nSheet DoorsSheet 目标表格。
     * @param nIndex int 主版新列号。
     */
    @Override
    public void prepareMove(DoorsSheet oSheet, int oIndex, DoorsSheet nSheet,
                            int nIndex, int oc, int ec) {
        super.prepareMove(oSheet, oIndex, nSheet, nIndex, oc, ec);
        // All color schemes are cleared after the base move preparation has run.
        setAllColorScheme(null);
    }

    /**
     * 设置文本样式列索引。
     * @param i int 样式列号。
     */
    public void setTextStyle(int i) {
        // The style column is kept in the others attribute array under key 32766.
        others = AttrUtil.setInt(others, 32766, i, false);
    }

    /**
     * 判断该主版是否有幻灯片使用。
     * @return boolean true标识有幻灯片使用，而false则表示无幻灯片使用。
     */
    public boolean work() {
        boolean r = false;
        // Scans slides in order and stops at the first one whose master is this master or its
        // pair; with no slides the result is false.
        for (int i = 0; i < parent.getSlideCount(); i++) {
            Slide slide = parent.getSlide(i);
            MainMaster slideMaster = slide.getMaster();
            if (slideMaster == this || slideMaster == pairMaster) {
                r = true;
                break;
            }
        }
        return r;
    }

}
