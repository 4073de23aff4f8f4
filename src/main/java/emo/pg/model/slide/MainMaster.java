/*
 * Models a presentation master, either a slide master or a title master, that keeps its name,
 * source, text style and protection flag as entries in the `others` attribute set; the name and
 * source entries hold indexes of string cells in `iSheet`. A title master is linked both ways to a
 * slide master through `pairMaster`. Name, text style, protection and the master document are
 * answered on the slide master side, and title masters forward those queries to their pair. It
 * also builds the date, footer and number placeholders from fractions of the screen size, and
 * copies shapes plus their animations and triggers from another master by remapping object IDs.
 * Colour scheme changes and refreshes are passed on to the slides that follow this master.
 * `pairMaster` and `docManager` are transient, are dropped by `clone()` and are released in
 * `dispose()`.
 */
package emo.pg.model.slide;

import app.editor.ShapeObject;

import com.syrotro.office.base.R;

import emo.commonkit.FillPaintKit;
import emo.commonobj.pg.ColorScheme;
import emo.commonpg.ViewChange;
import emo.doors.AbstractDoorsObject;
import emo.doors.AttrUtil;
import emo.doors.DoorsAttribute;
import emo.doors.DoorsSheet;
import emo.graphics.objects.ShapeAttributeUtils;
import emo.pg.model.PgModelUtil;
import emo.pg.model.shape.AnimationInfo;
import emo.pg.ptext.MasterDocManager;
import emo.simpletext.control.TextControl;
import emo.simpletext.model.ComposeElement;
import emo.wp.control.TextObject;

import java.util.Hashtable;
import java.util.LinkedList;
import java.util.Vector;

/**
 * 母版基类
 * 抽象类，幻灯片母版、标题母版，都继承该类
 */
public abstract class MainMaster extends Master{
    /**
     * 标记是否被移除
     */
    protected transient boolean removeMark;

    /**
     * 标记是否为模板文件中的样式模板
     */
    protected transient boolean isTemplate;

    // 母版是幻灯片母版，它的配对母版就是标题母版
    protected transient MainMaster pairMaster;

    // 用于获取页眉页脚
    protected transient MasterDocManager docManager;

    /**
     * 修改色彩方案，并同步修改跟随母版色彩方案的幻灯片
     *
     * @param colorScheme
     */
    @Override
    public boolean changeColorScheme(ColorScheme colorScheme) {
        // The master's own scheme is changed first, so that each slide using this master and
        // flagged to follow its scheme can pick it up; those slides are passed null rather than
        // the scheme. Slides attached to the pair master are not visited here.
        boolean changed = super.changeColorScheme(colorScheme);
        for (int i = 0; i < parent.getSlideCount(); i++) {
            Slide slide = parent.getSlide(i);
            if (slide.getMaster() == this && slide.isSchemeFollowMaster()) {
                slide.changeColorScheme(null);
            }
        }
        // The result reflects only the master's own scheme change, not whether any slide changed.
        return changed;
    }

    /**
     * 修改母版名称
     */
    public void changeMasterName(String str) {
        // Title masters and null names are silently ignored here, whereas setMasterName forwards
        // title-master calls to the pair.
        if (!isSlideMaster() || str == null) return;

        // Attribute 32741 holds the index of the name string among the cell objects stored under
        // 24; when it is unset or negative a new cell is added instead of modifying one.
        int ci = AttrUtil.getInt(others, 32741);
        if (AttrUtil.isSet(ci) && ci >= 0) {
            // 修改旧内容
            iSheet.modifyCellObject(24, ci, str);
        } else {
            // 增加新内容
            ci = iSheet.setCellObject(24, str);
            // The new index is recorded so that later renames modify the same cell instead of
            // adding another.
            others = AttrUtil.setAttr(others, 32741, ci, false);
        }
    }

    /**
     * 修改母版来源
     */
    public void changeMasterSource(String str) {
        // Uses the same modify-or-add pattern as changeMasterName, but with attribute 32697 and
        // with no slide-master or null check.
        int ci = AttrUtil.getInt(others, 32697);
        if (AttrUtil.isSet(ci) && ci >= 0) {
            // 修改旧内容
            iSheet.modifyCellObject(24, ci, str);
        } else {
            // 增加新内容
            ci = iSheet.setCellObject(24, str);
            others = AttrUtil.setAttr(others, 32697, ci, false);
        }
    }

    /**
     * 清理结构数据
     */
    @Override
    public void clear(DoorsSheet table, int fr, int to) {
        // This master's shared attribute entry is cleared and then removed from the shared
        // attribute library before the base class clears the structure data.
        int clearIndex = getAttrType();
        int glLib1 = getSharedAttrIndex();
        lib.clearSharedAttr(clearIndex, glLib1, true);
        lib.removeSharedAttr(clearIndex, glLib1);

        super.clear(table, fr, to);
    }

    /**
     * 克隆
     */
    @Override
    public DoorsAttribute clone(DoorsSheet fromTable, int fromRow, DoorsSheet destTable, int destRow, int rootIndex) {
        MainMaster clone = (MainMaster) super.clone(fromTable, fromRow, destTable, destRow, rootIndex);
        // The clone is rebound to the destination sheet before its holders are read, so the holder
        // lookups below run against the destination data.
        clone.setSheet(destTable);
        ShapeObject holder1 = clone.getMainHolder1();
        // The holder attribute libraries are rebuilt from the clone's own title and content
        // placeholders, falling back to default brush attributes when a placeholder is missing;
        // the same is done for the second holder below.
        clone.setHolderLib1(holder1 != null ? PgModelUtil.getHolderLib(holder1) : ShapeAttributeUtils.createDefaultBrushAttrs(clone.getSharedAttrLib()));
        ShapeObject holder2 = clone.getMainHolder2();
        clone.setHolderLib2(holder2 != null ? PgModelUtil.getHolderLib(holder2) : ShapeAttributeUtils.createDefaultBrushAttrs(clone.getSharedAttrLib()));

        if (AbstractDoorsObject.getFlag(rootIndex) == 3) {
            return clone;
        }

        // 从模板文件中导入的模板，设置这些对象模板标记
        if (isTemplate()) {
            int objCount = clone.getObjectCount();
            for (int i = 0; i < objCount; i++) {
                clone.getObject(i).setTemplateObj(true);
            }
        }
        return clone;
    }

    /**
     * 重写克隆函数，不复制文档管理和配对母版
     */
    @Override
    public Object clone() {
        // The pair link and the document manager are reset so that the copy neither points at this
        // master's pair nor shares its manager, which dispose() on the copy would otherwise
        // dispose.
        MainMaster master = (MainMaster) super.clone();
        master.pairMaster = null;
        master.docManager = null;
        return master;
    }

    /**
     * 复制图形对象
     */
    public void copyObjects(MainMaster fromMaster) {
        // Maps each copied source object ID to the ID of its copy, so that animations and triggers
        // can be rewritten to refer to the new shapes.
        Hashtable<Integer, Integer> matchList = new Hashtable<>();
        // 复制图形
        for (int i = 0; i < fromMaster.getObjectCount(); i++) {
            ShapeObject shape = fromMaster.getObject(i);
            // Template objects and placeholders are never copied, so their animations and triggers
            // are dropped below as well.
            if (shape.isTemplateObj()) continue;

            // 占位符忽略
            if (PgModelUtil.isPlaceHolder(shape.getPlaceHolderType())) continue;

            // 复制图形
            int col = AttrUtil.copyCellObject(fromMaster.getSheet().getAuxSheet(), 49,
                    shape.getColumnNumber(), getSheet().getAuxSheet(), 49, -1, 0);
            // The copied cell column is registered as an object of this master.
            addObject(col);

            // The copy is read back from this sheet; if it is null, no ID mapping is made and its
            // animations are not carried over.
            ShapeObject copy = (ShapeObject) iSheet.getCellObject(49, col);
            if (copy != null) {
                matchList.put(shape.getObjectID(), copy.getObjectID());
            }
        }

        // 复制动画动作
        if (matchList.size() > 0) {
            // Animation copying is skipped entirely when no shape was copied.
            SlideAnimationHelper fromList = fromMaster.getAnimationList();
            SlideAnimationHelper toList = getAnimationList();
            if (fromList != null) {
                AnimationItem fromItem = fromList.getAnimationItem();
                int count = fromItem != null ? fromItem.getLength() : 0;
                if (fromItem != null && count > 0) {
                    Vector<Integer> shapes = new Vector<>();
                    Vector<Integer> animCols = new Vector<>();

                    AnimationItem toItem = toList.getAnimationItem();
                    int[] acols = fromItem.getAnimationInfoCol();
                    int[] shapeIDs = fromItem.getShapeIDs();
                    Integer osid;
                    // Keeps only the entries whose shape was copied, keeping the parallel
                    // animation columns in step. For example, source shapes [5,7,9] with the map
                    // {5→12, 9→14} give shapes [12,14] and the columns at source positions 0 and
                    // 2.
                    for (int i = 0; i < count; i++) {
                        // 对应动画
                        osid = matchList.get(shapeIDs[i]);
                        if (osid != null) {
                            shapes.add(osid);
                            animCols.add(acols[i]);
                        }
                    }

                    int length = shapes.size();
                    if (length > 0) {
                        // The collected vectors are turned into fresh arrays, reusing the variable
                        // names, and appended to the target animation item.
                        shapeIDs = new int[length];
                        acols = new int[length];
                        for (int i = 0; i < length; i++) {
                            shapeIDs[i] = shapes.get(i);
                            acols[i] = animCols.get(i);
                        }

                        toItem.addInfos(shapeIDs, acols);
                    }
                }

                // 复制动画触发
                int[][] springList = fromList.getSpringList();
                // Each trigger row holds a shape ID at position 0 followed by effect values; the
                // animation for the effect at position j is fetched with index j-1.
                if (springList != null) {
                    AnimationInfo anim;
                    Vector<int[]> springs = new Vector<>();

                    count = springList.length;
                    for (int i = 0; i < count; i++) {
                        // 对应的动画
                        Integer shapeID = matchList.get(springList[i][0]);
                        // A row whose trigger shape was not copied is dropped as a whole.
                        if (shapeID == null) continue;

                        Vector<Integer> effects = null;
                        int length = springList[i].length;
                        for (int j = 1; j < length; j++) {
                            // An effect is kept only when its animation's trigger object was also
                            // copied, and that animation's trigger object is rewritten to the
                            // copy's ID.
                            anim = fromList.getSpringAnimation(i, j - 1);
                            if (anim != null) {
                                // 动作对象也对应
                                Integer spring = matchList.get(anim.getSpringObject());
                                if (spring != null) {
                                    if (effects == null)
                                        effects = new Vector<>();
                                    effects.add(springList[i][j]);
                                    anim.setSpringObject(spring);
                                }
                            }
                        }

                        // Rebuilds the row with the new shape ID. For example, row [5,100,101] in
                        // which only effect 101 maps gives [12,101]; a row with no surviving
                        // effects adds nothing.
                        if (effects != null) {
                            length = effects.size() + 1;
                            int[] spring = new int[length];
                            spring[0] = shapeID;
                            for (int k = 1; k < length; k++) {
                                spring[k] = effects.get(k - 1);
                            }
                            springs.add(spring);
                        }
                    }

                    count = springs.size();
                    if (count > 0) {
                        // The new rows are appended after any existing target rows. For example, 2
                        // existing rows plus 1 new row give an array of length 3 with the new row
                        // at index 2.
                        int[][] src = toList.getSpringList();
                        if (src == null) {
                            src = new int[count][];
                            for (int i = 0; i < count; i++) {
                                src[i] = springs.get(i);
                            }
                        } else {
                            int length = src.length;
                            int newLength = length + count;
                            int[][] newSrc = new int[newLength][];
                            for (int i = 0; i < length; i++) {
                                newSrc[i] = src[i];
                            }
                            for (int i = length; i < newLength; i++) {
                                newSrc[i] = springs.get(i - length);
                            }
                            src = newSrc;
                        }
                        toList.setSpringList(src);
                    }
                }
            }
        }
    }

    /**
     * 创建日期占位符
     */
    @Override
    protected ShapeObject createDate() {
        // The placeholder bounds are fractions of the screen size. For a 1000×750 screen this
        // gives x≈50.7, y≈683.1, width≈236.8 and height≈52.0.
        int width = this.parent.getScreenSize().width;
        int height = this.parent.getScreenSize().height;

        DoorsSheet table = iSheet.getAuxSheet();

        TextControl.getInstance().getTextEditor(table, 14).getDocument();
        ComposeElement ce = getMasterDocument().getSlideDateRange();
        // The text comes from the master document's date range; for a title master
        // getMasterDocument returns the pair's manager, so both masters share the same ranges.
        TextObject to = new TextObject(ce, null, table.getParent().getSharedAttrLib(), table, 14);
        ShapeObject so = parent.getMediator().getSolidObject(to);
        so.setPlaceHolderType(6);
        so.setChangeContent(false);
        so.setBounds(width * 0.050718848f, height * 0.91076124f, width * 0.23682107f, height * 0.069291346f, parent.getMediator());
        so.setChangeContent(true);
        so.setWantResetContentSize();
        so.setRotateAngle(0);
        so.setParent(this);
        // 修正填充和线条
        int fillAttr = so.getFillAttLib();
        // Both the fill value and the line value pass through setFillOn with false, and both use
        // the fill attribute row.
        fillAttr = FillPaintKit.setFillOn(lib, so.getFillAttRow(), fillAttr, false);
        so.setFillAttLib(fillAttr);
        int lineAttr = so.getLineOtherLib();
        lineAttr = FillPaintKit.setFillOn(lib, so.getFillAttRow(), lineAttr, false);
        so.setLineOtherLib(lineAttr);
        so.setApplicationType(2);
        // Layout runs only after the bounds, parent and attributes are all set.
        ViewChange.doLayout(so, null);
        return so;
    }

    /**
     * 创建页脚占位符
     */
    @Override
    protected ShapeObject createFooter() {
        int width = this.parent.getScreenSize().width;
        int height = this.parent.getScreenSize().height;

        DoorsSheet table = iSheet.getAuxSheet();
        TextControl.getInstance().getTextEditor(table, 14).getDocument();

        ComposeElement ce = getMasterDocument().getSlideFooterRange();
        TextObject to = new TextObject(ce, null, table.getParent().getSharedAttrLib(), table, 14);
        ShapeObject so = parent.getMediator().getSolidObject(to);
        so.setPlaceHolderType(8);
        so.setChangeContent(false);
        // Shares its y and height with the date placeholder. On a 1000-wide screen it spans
        // x≈346.6 to ≈668.1.
        so.setBounds(width * 0.34664536f, height * 0.91076124f, width * 0.3214856f, height * 0.069291346f, parent.getMediator());
        so.setChangeContent(true);
        so.setWantResetContentSize();
        so.setRotateAngle(0);
        so.setParent(this);
        // 修正填充和线条
        int fillAttr = so.getFillAttLib();
        fillAttr = FillPaintKit.setFillOn(lib, so.getFillAttRow(), fillAttr, false);
        so.setFillAttLib(fillAttr);
        int lineAttr = so.getLineOtherLib();
        lineAttr = FillPaintKit.setFillOn(lib, so.getFillAttRow(), lineAttr, false);
        so.setLineOtherLib(lineAttr);
        so.setApplicationType(2);
        ViewChange.doLayout(so, null);
        return so;
    }

    /**
     * 创建编号占位符
     */
    @Override
    protected ShapeObject createNumber() {
        int width = this.parent.getScreenSize().width;
        int height = this.parent.getScreenSize().height;

        DoorsSheet table = iSheet.getAuxSheet();
        TextControl.getInstance().getTextEditor(table, 14).getDocument();
        ComposeElement ce = getMasterDocument().getSlideNumberRange();
        TextObject to = new TextObject(ce, null, table.getParent().getSharedAttrLib(), table, 14);
        ShapeObject so = parent.getMediator().getSolidObject(to);
        // Unlike the date and footer placeholders, the number placeholder first clears its parent
        // library.
        so.setParentLib(null, parent.getMediator());
        so.setPlaceHolderType(7);
        so.setChangeContent(false);
        // Its width is reduced by 15. On a 1000-wide screen it starts at x≈727.2 and is ≈221.8
        // wide.
        so.setBounds(width * 0.72723633f, height * 0.91076124f, width * 0.23682107f - 15, height * 0.069291346f, parent.getMediator());
        so.setChangeContent(true);
        so.setWantResetContentSize();
        so.setRotateAngle(0);
        so.setParent(this);
        // 修正填充和线条
        int fillAttr = so.getFillAttLib();
        fillAttr = FillPaintKit.setFillOn(lib, so.getFillAttRow(), fillAttr, false);
        so.setFillAttLib(fillAttr);
        int lineAttr = so.getLineOtherLib();
        lineAttr = FillPaintKit.setFillOn(lib, so.getFillAttRow(), lineAttr, false);
        so.setLineOtherLib(lineAttr);
        so.setApplicationType(2);
        ViewChange.doLayout(so, null);
        return so;
    }

    /**
     * The document manager is disposed only here. The pair link is cleared only on this side, so
     * the pair still refers to this master.
     */
    @Override
    public void dispose() {
        super.dispose();

        if (docManager != null) {
            docManager.dispose();
            docManager = null;
        }
        pairMaster = null;
    }

    /**
     * 获取应用当前母版的幻灯片
     */
    public LinkedList<Slide> getApplySlides() {
        // When no pair is set, getPairMaster() returns null, so any slide whose master is null
        // also matches.
        LinkedList<Slide> slides = new LinkedList<>();
        for (int i = 0; i < parent.getSlideCount(); i++) {
            Slide slide = parent.getSlide(i);
            if (slide.getMaster() == this || slide.getMaster() == getPairMaster())
                slides.add(slide);
        }
        return slides;
    }

    /**
     * 获取引用此母版的所有幻灯片的索引
     *
     * @param pair 是否包含配对母版引用的幻灯片
     */
    public int[] getLinkSlideIndex(boolean pair) {
        // The list is created lazily on the first match, and null is returned rather than an empty
        // array. For example, matches at slides 0 and 3 give [0,3].
        Vector<Integer> list = null;
        int count = 0;
        for (int i = 0; i < parent.getSlideCount(); i++) {
            Slide slide = parent.getSlide(i);
            if (slide.getMaster() == this || (pair && slide.getMaster() == getPairMaster())) {
                if (count == 0)
                    list = new Vector<Integer>();
                list.add(i);
                count++;
            }
        }

        if (count == 0) return null;

        int[] slideix = new int[count];
        for (int i = 0; i < count; i++) {
            slideix[i] = list.get(i);
        }
        return slideix;
    }

    /**
     * 获取引用此母版的所有幻灯片列表，和MainMaster.getLinkSlides相同，
     * 但不将列表转化为数组。
     *
     * @param pair 是否包含配对母版引用的幻灯片
     */
    public Vector<Slide> getLinkSlideList(boolean pair) {
        // Behaves like getLinkSlideIndex but collects the slides themselves, and also returns null
        // when nothing matches.
        Vector<Slide> list = null;
        int count = 0;
        for (int i = 0; i < parent.getSlideCount(); i++) {
            Slide slide = parent.getSlide(i);
            if (slide.getMaster() == this || (pair && slide.getMaster() == getPairMaster())) {
                if (count == 0)
                    list = new Vector<Slide>();
                list.add(slide);
                count++;
            }
        }

        if (count == 0) return null;

        return list;
    }

    /**
     * 获取引用此母版的所有幻灯片
     */
    public Slide[] getLinkSlides() {
        // Counts only slides that use this master directly, not those using the pair.
        return getLinkSlides(false);
    }

    /**
     * 获取引用此母版的所有幻灯片
     */
    @Override
    public Slide[] getLinkSlides(boolean pair) {
        // Returns null when nothing matches; otherwise it returns the slides in presentation
        // order.
        Vector<Slide> list = null;
        int count = 0;
        for (int i = 0; i < parent.getSlideCount(); i++) {
            Slide slide = parent.getSlide(i);
            if (slide.getMaster() == this || (pair && slide.getMaster() == getPairMaster())) {
                if (count == 0)
                    list = new Vector<Slide>();
                list.add(slide);
                count++;
            }
        }

        if (count == 0) return null;

        return list.toArray(new Slide[count]);
    }

    /**
     * 获取主占位标题占位符
     */
    public ShapeObject getMainHolder1() {
        // A slide master uses holder 1 for its title and 2 for its content; a title master uses 3
        // and 10.
        return getHolder(isSlideMaster() ? 1 : 3);
    }

    /**
     * 获取主占位内容占位符
     */
    public ShapeObject getMainHolder2() {
        return getHolder(isSlideMaster() ? 2 : 10);
    }

    /**
     * 获取文档管理器
     */
    public MasterDocManager getMasterDocument() {
        // Only a slide master owns a manager, created on first use; a title master goes through
        // its pair, so a linked pair shares one manager.
        if (isSlideMaster()) {
            if (docManager == null) {
                // 文档管理器，在第一次获取时创建
                docManager = new MasterDocManager(parent, this);
            }
            return docManager;
        }
        return getPairMaster().getMasterDocument();
    }

    /**
     * 获取母版名称
     */
    public String getMasterName() {
        if (isSlideMaster()) {
            // Falls back to the localized default description when the name attribute is unset or
            // its cell holds null.
            int ci = AttrUtil.getInt(others, 32741);
            if (!AttrUtil.isSet(ci))
                return parent.getPresentationView().getContext()
                        .getString(R.string.a0000_slide_view_default_des_temp);

            String name = (String) iSheet.getCellObject(24, ci);
            return name == null ? parent.getPresentationView().getContext()
                    .getString(R.string.a0000_slide_view_default_des_temp) : name;
        }

        return getPairMaster().getMasterName();
    }

    /**
     * 获取母版名称引用格索引
     */
    public int getMasterNameCol() {
        // Returns the raw attribute value, which may be the unset marker.
        return AttrUtil.getInt(others, 32741);
    }

    /**
     * 获取母版来源
     */
    public String getMasterSource() {
        int ci = AttrUtil.getInt(others, 32697);
        // Returns null when no source has been recorded.
        if (!AttrUtil.isSet(ci)) return null;

        return (String) iSheet.getCellObject(24, ci);
    }

    /**
     * 获取配对母版
     */
    @Override
    public MainMaster getPairMaster() {
        return pairMaster;
    }

    /**
     * 获取文本样式
     */
    public int getTextStyle() {
        if (isSlideMaster()) {
            // Returns -1 when the slide master has no text style attribute set.
            int style = AttrUtil.getInt(others, 32766);
            return !AttrUtil.isSet(style) ? -1 : style;
        }

        return getPairMaster().getTextStyle();
    }

    /**
     * 根据当前MainMaster类型返回标题占位符id
     */
    public int getTitleHolderID() {
        // Title masters report 3; every other master reports 1.
        return isTitleMaster() ? 3 : 1;
    }

    /**
     * 检测母版是否引用
     */
    public boolean isNoused() {
        // A master with no parent counts as unused. The pair is checked only when it is non-null.
        if (parent == null) return true;

        int count = parent.getSlideCount();
        Slide slide;
        for (int i = 0; i < count; i++) {
            slide = parent.getSlide(i);
            if (slide.getMaster() == this) {
                return false;
            }
            if (getPairMaster() != null && slide.getMaster() == getPairMaster())
                return false;
        }
        return true;
    }

    /**
     * 查询当前主母版是否被用户设置了保护
     */
    public boolean isProtected() {
        if (isSlideMaster()) {
            // setProtected stores 1 or 0 here; an unset attribute reads as unprotected, and any
            // non-zero value reads as protected.
            int ci = AttrUtil.getInt(others, 16071);
            if (!AttrUtil.isSet(ci))
                return false;

            return ci != 0;
        }

        return getPairMaster().isProtected();
    }

    /**
     * 判断此对象是否是模板对象
     */
    public boolean isTemplate() {
        return isTemplate;
    }

    /**
     * 刷新，并刷新跟随母版色彩方案的幻灯片
     */
    @Override
    public void refresh() {
        // Only slides that use this master and follow its colour scheme are refreshed; slides of
        // the pair are not.
        super.refresh();
        for (int i = 0; i < parent.getSlideCount(); i++) {
            Slide slide = parent.getSlide(i);
            if (slide.getMaster() == this && slide.isSchemeFollowMaster()) {
                slide.refresh();
            }
        }
    }

    /**
     * 设置母版名称
     */
    public void setMasterName(String masterName) {
        // A new cell is always added here rather than modifying the existing one as
        // changeMasterName does; title masters forward to their pair.
        if (isSlideMaster()) {
            int ci = iSheet.setCellObject(24, masterName);
            others = AttrUtil.setAttr(others, 32741, ci, false);
        } else {
            getPairMaster().setMasterName(masterName);
        }
    }

    /**
     * 设置母版来源
     */
    public void setMasterSource(String pid) {
        // Like setMasterName this always adds a new cell, but it applies to either kind of master
        // with no forwarding.
        int ci = iSheet.setCellObject(24, pid);
        others = AttrUtil.setAttr(others, 32697, ci, false);
    }

    /**
     * 设置配对母版
     */
    public void setPairMaster(MainMaster pairMaster) {
        this.pairMaster = pairMaster;
        // 双向引用
        if (pairMaster != null && pairMaster.getPairMaster() != this) {
            pairMaster.setPairMaster(this);
        }
    }

    /**
     * 设置主母版保护
     */
    public void setProtected(boolean isProtected) {
        // Ignored on title masters, even though isProtected forwards to the pair.
        if (isSlideMaster())
            others = AttrUtil.setAttr(others, 16071, isProtected ? 1 : 0, false);
    }

    /**
     * 设置是否为模板
     */
    public void setTemplate(boolean isTemplate) {
        // Read by the sheet clone to decide whether copied objects become template objects.
        this.isTemplate = isTemplate;
    }

}
