/*
 * Builds the title-slide master from a paired master. create links the two masters both ways and
 * copies the pair's fill and a cloned color scheme. It then re-adds each holder attribute entry to
 * the library and adds title and subtitle placeholders for the holders the pair has, copying their
 * animation paths. Finally it copies every object of the pair that is not a text placeholder.
 * createHolder builds the title (type 3) and subtitle (type 10) shapes with fixed screen-relative
 * bounds and leaves other types to the base class.
 */
package emo.pg.model.slide;

import app.editor.ShapeObject;

import emo.commonobj.pg.ColorScheme;
import emo.commonpg.ViewChange;
import emo.commonpg.PGRenderUtils;
import emo.doors.AttrUtil;
import emo.doors.DoorsSheet;
import emo.graphics.objects.SolidObject;
import emo.pg.ptext.PUtilities;
import emo.simpletext.model.ComposeElement;
import emo.wp.control.TextObject;

/**
 * 标题：TitleMaster.java<br>
 * 描述：标题版式类，负责管理“标题幻灯片”版式中的元素。
 */
public final class TitleMaster extends MainMaster {
    /**
     * Parent master, set only by the one-argument constructor; it stays null otherwise.
     */
    private transient SlideMaster parentMaster;

    /**
     * 构造函数。
     */
    public TitleMaster() {
        super();
    }

    /**
     * 利用指定的父版构造函数。
     * @param parentMaster SlideMaster 表示父版。
     */
    public TitleMaster(SlideMaster parentMaster) {
        this.parentMaster = parentMaster;
    }

    /**
     * 将源图形的动画路径复制到目标图形。
     * @param sourceObject ShapeObject 动画路径所属的源图形。
     * @param destObject ShapeObject 接收动画路径的目标图形。
     */
    private void applyAniPath(ShapeObject sourceObject, ShapeObject destObject) {
        // Either shape being null makes this a no-op.
        if (sourceObject == null || destObject == null) {
            return;
        }
        int[] animationPaths = sourceObject.getAnimationPathByPointer();
        if (animationPaths != null) {
            ShapeObject shape;
            for (int i = 0; i < animationPaths.length; i++) {
                // Each path cell in column 49 is duplicated into a new column of the same sheet,
                // and the copied shape is given its new column before being attached, so the
                // target receives copies rather than the source's path shapes.
                int k = AttrUtil.copyCell(iSheet, 49,
                        animationPaths[i], iSheet, 49, -1,
                        268435456);
                shape = (ShapeObject) iSheet.getCellObject(49,
                        k);
                shape.setColumnNumber(k);
                destObject.addAnimationPath(shape);
            }
        }
    }

    /**
     * 创建新标题版，并像克隆其它同类模型一样克隆其中的“标题与内容”幻灯片版式的元素。<br>
     * 并拷贝对应幻灯片版式的颜色方案和填充属性。
     * @param pm MainMaster 表示配对的主版对象。
     */
    public void create(MainMaster pm) {
        // The pairing is set both ways first, and the steps below read the pair's fill, scheme,
        // holders and objects.
        pairMaster = pm;
        pm.setPairMaster(this);

        ShapeObject clone;
        int i;
        int[] holderlib;
        short[] temp;

        setFill(this.pairMaster.getFill());
        // The pair's color scheme is cloned, giving this master its own scheme object.
        setColorScheme((ColorScheme) (this.pairMaster.getColorScheme())
                .clone());

        holderlib = pm.getHolderLib1();
        // 按标题和内容幻灯片版式的属性修改标题默认属性
        int[] adjustedHolderlib = new int[holderlib.length];
        // Each entry of the pair's first holder set is read, cloned and added to the library, and
        // the returned indexes form this master's first set; the second set below is built the
        // same way.
        for (int j = 0; j < holderlib.length; j++) {
            temp = (short[]) lib.getEntry(
                    201326602, holderlib[j]);
            adjustedHolderlib[j] = lib.addAttribute(
                    temp.clone(),
                    201326602);

        }
        setHolderLib1(adjustedHolderlib);
        holderlib = pm.getHolderLib2();
        adjustedHolderlib = new int[holderlib.length];
        for (int j = 0; j < holderlib.length; j++) {
            temp = (short[]) lib.getEntry(
                    201326602, holderlib[j]);
            adjustedHolderlib[j] = lib
                    .addAttribute(temp.clone(),
                            201326602);
        }
        setHolderLib2(adjustedHolderlib);
        // A title placeholder is made only when the pair has holder 1, and it takes the animation
        // paths of the pair's first main holder before layout.
        if (pm.getHolder(1) != null) {
            ShapeObject titleHolder = createHolder(3);
            addObject(titleHolder);
            applyAniPath(pm.getMainHolder1(),
                    titleHolder);
            ViewChange.doLayout(titleHolder, parent
                    .getMediator().getView());
        }
        // Likewise, a subtitle placeholder is made only when the pair has holder 2.
        if (pm.getHolder(2) != null) {
            ShapeObject h = createHolder(10);
            addObject(h);
            applyAniPath(pm.getMainHolder2(),h);
            ViewChange.doLayout(h, parent.getMediator().getView());
        }

        int dt;
        for (i = 0; i < pm.getObjectCount(); i++) {
            ShapeObject o = pm.getObject(i);
            int pt = o.getPlaceHolderType();
            // Text placeholders are skipped because the title and subtitle above take their place;
            // all other objects are inserted at the same index i they have in the pair.
            if (!(PGRenderUtils.isTextPlaceholderType(pt))) {
                dt = o.getObjectType();
                if (dt == 7) {// 拷贝文本框属性
                    // A text box is copied as a cell in column 49 of the auxiliary sheet, inserted
                    // by column, converted from the source shape, then laid out.
                    int col = AttrUtil.copyCell(iSheet.getAuxSheet(), 49,
                            o.getColumnNumber(), iSheet.getAuxSheet(), 49,
                            -1, 536870912);
                    addObject(i, col);
                    ShapeObject h = (ShapeObject) iSheet.getAuxSheet().getCellObject(
                            49, col);
                    PUtilities.convertTextBox(o, h);
                    ViewChange.doLayout(h, parent
                            .getMediator().getView());
                } else {
                    // Other objects are cloned into the auxiliary sheet and inserted as objects.
                    clone = (ShapeObject) o.clone(iSheet.getAuxSheet(),
                            iSheet  .getAuxSheet(), iSheet  .getAuxSheet()
                                    .getID(), false);
                    addObject(i, clone);
                }
            }
        }
        // Marks the master as changed once all objects are added.
        objectChanged = true;
    }

    /**
     * 重写创建占位符方法，注意对“主标题”, “副标题”占位符的处理。
     * @param type int 标识要创建的占位符的类型。
     * @return ShapeObject 返回创建好的新占位符。
     */
    @Override
    public ShapeObject createHolder(int type) {
        // The base result is returned unchanged for types other than 3 and 10.
        ShapeObject shape = super.createHolder(type);
        TextObject textObject;
        ComposeElement range;

        if (type == 3) {
            DoorsSheet sheet = parent.getAuxSheet();
            range = getMasterDocument().getTitleRange();

            textObject = new TextObject(range, null, sheet.getParent()
                    .getSharedAttrLib(), sheet,
                    14);

            shape = new SolidObject(sheet, textObject, true, parent
                    .getMediator());
            textObject.setSolidObject(shape);
            shape.setMasterAtt(getHolderLib1());
            shape.setPlaceHolderType(type);
            // Bounds are fractions of the screen; on 960 by 540 the title is at x about 72.2, y
            // about 167.8, about 816.4 wide and 115.7 high.
            shape.setBounds(getScreenWidth() * 0.07519685F,
                    getScreenHeight() * 0.31076118F,
                    getScreenWidth() * 0.8503937F,
                    getScreenHeight() * 0.21417323F);
            shape.setRotateAngle(0.0f);
            return shape;
        } else if (type == 10) {
            // 创建副标题占位符
            range = getMasterDocument().getSubtitleRange();
            DoorsSheet sheet2 = parent.getAuxSheet();
            textObject = new TextObject(range, null, sheet2.getParent()
                    .getSharedAttrLib(), sheet2,
                    14);

            shape = new SolidObject(sheet2, textObject, true,
                    parent.getMediator());
            textObject.setSolidObject(shape);
            shape.setMasterAtt(getHolderLib2());
            shape.setPlaceHolderType(type);
            // On 960 by 540 the subtitle is at x 144, y about 306.1, about 672.4 wide and 138.0
            // high.
            shape.setBounds(getScreenWidth() * 0.15F,
                    getScreenHeight() * 0.56692916F,
                    getScreenWidth() * 0.70039374F,
                    getScreenHeight() * 0.25564304F);
            shape.setRotateAngle(0.0f);
            return shape;
        }
        return shape;
    }

    /**
     * 返回对象类型标识。
     * @return int 对象类型标识。
     */
    @Override
    public int getDoorsObjectType() {
        return 3366912;
    }

    /**
     * 返回主版的内部类型。
     * @return int 内部类型。
     */
    @Override
    public int getInternalType() {
        return 3366912;
    }

    /**
     * 取得模型类型。
     * @return int 模型类型。
     */
    @Override
    public int getModelType() {
        // Returns 1, where SlideMaster returns 0.
        return 1;
    }

    /**
     * 获取标题幻灯片版式的父版。
     * @return SlideMaster 表示父版对象。
     */
    public SlideMaster getParentMaster() {
        return parentMaster;
    }
}
