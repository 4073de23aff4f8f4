package emo.simpletext.model;
import doc.model.api.AttributeSet2;
import doc.model.api.Document2;
import emo.commonkit.Units;
import emo.simpletext.view.ViewSpan;

/**
 * 文字处理属性处理器
 */
public class STAttrStyleManager {

    /**
     * This filter is shared by every instance. The two-argument fillParaAttrForView uses it, so
     * changing its flags changes that path for all callers.
     */
    public static AttrFilter attrFilter = new AttrFilter();

    /**
     * off is zeroed at the start of every fill, so its values never carry over between paragraphs.
     */
    protected int[] off = new int[3];

    /**
     * Attributes are resolved against this document. The fill also casts it to AttributeSet2,
     * which throws ClassCastException if it does not implement that interface.
     */
    protected Document2 doors;

    /**
     * This chooses the defaults used when a filter flag is off; the value 8 also enables the
     * default hanging space for special indent.
     */
    protected int editorType;

            /**
             * 将doors的属性找出来填充给当前行视图对象
             */
            public void fillParaAttrForPhoneView(AttrFilter filter, AttributeSet2 parent, ViewSpan view) {
                // This runs before the null check, as in fillParaAttrForView, so a paragraph with
                // no attributes still gets the reset.
                view.b();
                for (int i = 0; i < off.length; i++) {
                    off[i] = 0;
                }

                short[] att = parent.getAttributes(this.doors);
                if(att == null) {
                    return;
                }

                // 段落对齐方式
                byte align = (byte)(filter.y?getAttributeFaster(att, -329):AttributeUtil.q(-329, this.editorType, this.doors));
                view.c = align;
                view.P = this.isNoSpaceBetweenSamePara(att);

                // 首行缩进方式
                byte firstLineStyle = (byte)(filter.A?getAttributeFaster(att, -328):AttributeUtil.p(-328, this.editorType));
                view.e = firstLineStyle;

                // 首行缩进值
                int firstLineIndent = (filter.C?getAttributeFaster(att, -326):AttributeUtil.p(-326, this.editorType)) >> 1;
                view.g = (firstLineIndent / 100f) * Units.b;
                // 段前间距
                boolean docNotUseHtmlParaAutoSpace = !isDocNotUseHtmlParaAutoSpace((AttributeSet2)doors);
                int beforeAdvance;
                if(filter.F){
                    view.l = getParaIsBeforeSpaceAuto(att);
                    if (view.l) {
                        // These constants are already in the post-shift unit: 1400 gives 14.0 *
                        // Units.b and 500 gives 5.0 * Units.b.
                        beforeAdvance = docNotUseHtmlParaAutoSpace ? 1400 : 500;
                    } else {
                        // The stored value is halved and negatives are clamped to zero; the
                        // fallback branch below is not clamped.
                        beforeAdvance = getAttributeFaster(att, -324) >> 1;
                        if (beforeAdvance < 0)
                            beforeAdvance = 0;
                    }
                }else{
                    beforeAdvance = AttributeUtil.p(-324, this.editorType)>>1;
                }
                boolean autoBef = view.l;
                view.j = (beforeAdvance / 100f) * Units.b;

                int afterAdvance;
                if(filter.M){
                    view.m = getParaIsAfterSpaceAuto(att);
                    if (view.m) {
                        afterAdvance = docNotUseHtmlParaAutoSpace ? 1400 : 500;
                    } else {
                        afterAdvance = getAttributeFaster(att, -323) >> 1;
                        if (afterAdvance < 0)
                            afterAdvance = 0;
                    }
                }else{
                    afterAdvance = AttributeUtil.p(-323, this.editorType)>>1;
                }
                boolean autoAft = view.m;
                view.k = (afterAdvance / 100f) * Units.b;

                // 行距类型
                view.n = (byte) (filter.N?getAttributeFaster(att, -322):AttributeUtil.p(-322, this.editorType));

                // 行距大小
                int interval = filter.O?getAttributeFaster(att, -321):AttributeUtil.p(-321, this.editorType);

                // Type 5 keeps the interval as a ratio; other types are scaled by Units.b, the
                // same rule as in fillParaAttrForView.
                view.o = view.n==5 ? (interval / 100f) : (interval / 100f) * Units.b;

                // 段落属性
                int paraAttr = getAttributeFaster(att, -320);

                // 防止段落内分页
                view.p = filter.P ? (paraAttr &  0x02) == 0x02 : (AttributeUtil.p(-320, this.editorType) & 0x02) == 0x02;



                // 不允许匝行
                view.q = filter.Q ? (paraAttr & 0x04) == 0x04 : (AttributeUtil.p(-320, this.editorType) & 0x04) == 0x04;
                // filter.R forces view.q to true whatever the paragraph bit says.
                if(filter.R){
                    view.q = true;
                }

                // 允许添加行号
                paraAttr = getAttributeFaster(att, -319);

                // 在段落前分页
                view.u = filter.V ? isNewPageBeforePara(att) : (AttributeUtil.p(-319, this.editorType) & 0x08) == 0x08;
                // 禁止段落中单词分离
                view.w = filter.X ? isNoDispartWord(att) : (AttributeUtil.p(-319, this.editorType) & 0x20) == 0x20;
                // 段落内不分页
                view.t = filter.U ? isNoNewPageInPara(att) : (AttributeUtil.p(-319, this.editorType) & 0x02) == 0x02;
                // 与下段同页
                view.s = filter.T ? isInSamePageWithNextPara(att) : (AttributeUtil.p(-319, this.editorType) & 0x04) == 0x04;
                // 不添加行号标记
                view.v = filter.W ? isNoLinenumber(att) : (AttributeUtil.p(-319, this.editorType) & 0x10) == 0x10;
                // 孤立段落控制
                view.r = filter.S ? isIsolatedParaControl(att) : (AttributeUtil.p(-319, this.editorType) & 0x01) == 0x01;

                view.d = (byte) (filter.z?getAttributeFaster(att, -317):AttributeUtil.p(-317, this.editorType));
                // 编号
                int id;
                if(filter.Y){
                    id = getAttributeFaster(att, 145);
                }else{
                    id = AttributeUtil.p(145, this.editorType);
                }
                short[] numbering = id>=0?(short[])getObject(536870969, id):null;
                if (numbering == null) {
                    view.x = 0;
                    view.y = null;
                    view.z = null;
                    view.A = null;
                }

                //段落文字方向
                if(filter.Z){
                    view.B = (byte)getDirection(att);
                }else{
                    AttributeUtil.q(-8, this.editorType, this.doors);
                }

                //左缩进
                view.f = ((filter.B?getParaLeftIndent(att):(AttributeUtil.p(-327, this.editorType) / 100.0f)) * Units.b) ;
                view.f = 0;
                //特殊缩进
                view.h = filter.D ? (byte) getParaSpecialIndentType(att) : 0;
                // This reset exists only in the phone variant: a first-line style of 0 always
                // overrides the special indent type taken from the filter.
                if (view.e == 0) // 首行缩进方式为0（无缩进）
                    view.h = 0; // 特殊缩进方式为0（无缩进）
                // As in fillParaAttrForView, only the fallback is divided by 100, not the filter.E
                // value.
                view.i = (filter.E ? getParaSpecialIndentValue(att) : (this.editorType == 8 ? getPGDefaulthangingSpace(att) : 0)  / 100.0f) * Units.b;

                //边框  计算边框

                //段落边框
                if(filter.a0 && (getParaAboveBorder(att) != null || getParaBelowBorder(att) != null
                        || getParaLeftBorder(att) != null || getParaRightBorder(att) != null
                        || getParaCentreBorder(att) != null)){
                    // view.C is reused when present, so sides with no border keep their earlier
                    // values.
                    if(view.C == null)
                        view.C = new emo.commonobj.ChartStyle();
                    view.C.a = getParaAboveBorder(att);
                    view.C.b = getParaBelowBorder(att);
                    view.C.c = getParaLeftBorder(att);
                    view.C.d = getParaRightBorder(att);
                    view.C.e = getParaCentreBorder(att);

                    if(view.C.a != null){
                        view.C.k = getBorderLineType(view.C.a);
                        view.C.l = getBorderColor(view.C.a);
                        if(view.C.l == null)
                            view.C.l = emo.ebeans.Theme.p;
                        view.C.m = getBorderWidth(view.C.a) * Units.b;
                    }
                    if(view.C.b != null){
                        view.C.n = getBorderLineType(view.C.b);
                        view.C.o = getBorderColor(view.C.b);
                        if(view.C.o == null)
                            view.C.o = emo.ebeans.Theme.p;
                        view.C.p = getBorderWidth(view.C.b) * Units.b;
                    }
                    if(view.C.c != null){
                        view.C.q = getBorderLineType(view.C.c);
                        view.C.r = getBorderColor(view.C.c);
                        if(view.C.r == null)
                            view.C.r = emo.ebeans.Theme.p;
                        view.C.s = getBorderWidth(view.C.c) * Units.b;
                    }
                    if(view.C.d != null){
                        view.C.t = getBorderLineType(view.C.d);
                        view.C.u = getBorderColor(view.C.d);
                        if(view.C.u == null)
                            view.C.u = emo.ebeans.Theme.p;
                        view.C.v = getBorderWidth(view.C.d) * Units.b;
                    }
                    if(view.C.e != null){
                        view.C.C = getBorderLineType(view.C.e);
                        view.C.D = getBorderColor(view.C.e);
                        if(view.C.D == null)
                            view.C.D = emo.ebeans.Theme.p;
                        view.C.E = getBorderWidth(view.C.e) * Units.b;
                    }
                    short[] borderSetting = getBorderSetting(att);
                    if(borderSetting != null){
                        view.C.f = this.getBorderDistanceTop(borderSetting, true) * Units.b;
                        view.C.g = this.getBorderDistanceBottom(borderSetting, true) * Units.b;
                        view.C.h = this.getBorderDistanceLeft(borderSetting, true) * Units.b;
                        view.C.i = this.getBorderDistanceRight(borderSetting, true) * Units.b;
                        view.C.j = getBorderHasShadow(borderSetting);
                    }
                }



                view.S = false;
                // 底纹
                if (filter.h0) {
                    view.c0 = getParaShading(att);
                } else {
                    view.c0 = null;
                }
                // d0, e0 and f0 change only when shading is present.
                if (view.c0 != null) {
                    view.d0 = getShadingBackground(view.c0);
                    view.e0 = getShadingForeground(view.c0);
                    view.f0 = getShadingIndex(view.c0);
                    view.S = isNeedReverseColor(view.d0, view.e0, view.f0);
                }

                // 允许西文在单词中间换行
                view.E = filter.c0 ? isAllowEnglishNewLineInWord(att) : (AttributeUtil.p(-318, this.editorType) & 2) == 2;
                // 行首标点压缩
                view.M = filter.e0 ? isAllowLineStartPuncuationCompress(att) : (AttributeUtil.p(-318, this.editorType) & 0x08) == 0x08;
                // 句首符号允许溢出行尾
                view.F = filter.d0 ? isAllowPunctuationOverflow(att) : (AttributeUtil.p(-318, this.editorType) & 0x04) == 0x04;
                // 自动调整中文与数字间的空格
                view.O = filter.g0 ? isAutoFitChineseNumberSpace(att) : (AttributeUtil.p(-318, this.editorType) & 0x20) == 0x20;
                // 自动调整中英文间的空格
                view.N = filter.f0 ? isAutoFitChineseEnglishSpace(att) : (AttributeUtil.p(-318, this.editorType) & 0x10) == 0x10;

                // 按字符首尾控制
                if(filter.b0){
                    view.D = isControlStartEndChar(att);
                }
                // 绕排标记
                view.Q = this.isNeedRaoPai(att);
            }

    /**
     * This overload reads with the shared static attrFilter.
     */
    public void fillParaAttrForView(AttributeSet2 parent, ViewSpan view){
        fillParaAttrForView(attrFilter, parent, view);
    }

    /**
     * 将doors的属性找出来填充给当前行视图对象
     */
    public void fillParaAttrForView(AttrFilter filter, AttributeSet2 parent, ViewSpan view) {
        // This runs before the null check, so even a paragraph with no attributes leaves the view
        // after view.b() with off all zeros.
        view.b();
        for (int i = 0; i < off.length; i++) {
            off[i] = 0;
        }

        short[] att = parent.getAttributes(this.doors);
        // A null attribute array ends the fill early; none of the fields below are assigned.
        if(att == null) {
            return;
        }

        // 段落对齐方式
        byte align = (byte)(filter.y?getAttributeFaster(att, -329):AttributeUtil.q(-329, this.editorType, this.doors));
        // Alignment falls back through AttributeUtil.q with the document, unlike most fallbacks
        // here, which use AttributeUtil.p with editorType only.
        view.c = align;
        view.P = this.isNoSpaceBetweenSamePara(att);

        // 首行缩进方式
        byte firstLineStyle = (byte)(filter.A?getAttributeFaster(att, -328):AttributeUtil.p(-328, this.editorType));
        view.e = firstLineStyle;

        // 首行缩进值
        int firstLineIndent = (filter.C?getAttributeFaster(att, -326):AttributeUtil.p(-326, this.editorType)) >> 1;
        // The stored value is halved, then divided by 100 and scaled. Example: 400 gives 200, so
        // 2.0 * Units.b.
        view.g = (firstLineIndent / 100f) * Units.b;

        // 段前间距
        boolean docNotUseHtmlParaAutoSpace = !isDocNotUseHtmlParaAutoSpace((AttributeSet2)doors);
        int beforeAdvance;
        // When filter.F is false, view.l is not assigned here and keeps whatever it held after
        // view.b().
        if(filter.F){
            view.l = getParaIsBeforeSpaceAuto(att);
            if (view.l) {
                // The auto constants skip the halving, so they are already in the post-shift unit:
                // 1400 gives 14.0 * Units.b and 500 gives 5.0 * Units.b. The 1400 branch is taken
                // when isDocNotUseHtmlParaAutoSpace returns false, since the local holds its
                // negation.
                beforeAdvance = docNotUseHtmlParaAutoSpace ? 1400 : 500;
            } else {
                // The stored value is halved, then a negative value from the document is clamped
                // to zero. The fallback branch is halved but not clamped. Example: stored 480
                // gives 240, so 2.4 * Units.b.
                beforeAdvance = getAttributeFaster(att, -324) >> 1;
                if (beforeAdvance < 0)
                    beforeAdvance = 0;
            }
        }else{
            beforeAdvance = AttributeUtil.p(-324, this.editorType)>>1;
        }
        boolean autoBef = view.l;
        view.j = (beforeAdvance / 100f) * Units.b;

        int afterAdvance;
        // When filter.M is false, view.m is not assigned here and keeps whatever it held after
        // view.b().
        if(filter.M){
            view.m = getParaIsAfterSpaceAuto(att);
            if (view.m) {
                afterAdvance = docNotUseHtmlParaAutoSpace ? 1400 : 500;
            } else {
                afterAdvance = getAttributeFaster(att, -323) >> 1;
                if (afterAdvance < 0)
                    afterAdvance = 0;
            }
        }else{
            afterAdvance = AttributeUtil.p(-323, this.editorType)>>1;
        }
        boolean autoAft = view.m;
        view.k = (afterAdvance / 100f) * Units.b;

        // 行距类型
        view.n = (byte) (filter.N?getAttributeFaster(att, -322):AttributeUtil.p(-322, this.editorType));

        // 行距大小
        int interval = filter.O?getAttributeFaster(att, -321):AttributeUtil.p(-321, this.editorType);

        // Spacing type 5 keeps the interval as a plain ratio, e.g. 150 becomes 1.5; every other
        // type is scaled by Units.b. Unlike the paragraph spacings, the interval is not halved
        // first.
        view.o = view.n==5 ? (interval / 100f) : (interval / 100f) * Units.b;

        // 段落属性
        int paraAttr = getAttributeFaster(att, -320);

        // 防止段落内分页
        view.p = filter.P ? (paraAttr &  0x02) == 0x02 : (AttributeUtil.p(-320, this.editorType) & 0x02) == 0x02;



        // 不允许匝行
        view.q = filter.Q ? (paraAttr & 0x04) == 0x04 : (AttributeUtil.p(-320, this.editorType) & 0x04) == 0x04;
        // filter.R forces view.q to true, overriding both the paragraph bit and the default.
        if(filter.R){
            view.q = true;
        }

        // 允许添加行号
        paraAttr = getAttributeFaster(att, -319);

        // 在段落前分页
        view.u = filter.V ? isNewPageBeforePara(att) : (AttributeUtil.p(-319, this.editorType) & 0x08) == 0x08;
        // 禁止段落中单词分离
        view.w = filter.X ? isNoDispartWord(att) : (AttributeUtil.p(-319, this.editorType) & 0x20) == 0x20;
        // 段落内不分页
        view.t = filter.U ? isNoNewPageInPara(att) : (AttributeUtil.p(-319, this.editorType) & 0x02) == 0x02;
        // 与下段同页
        view.s = filter.T ? isInSamePageWithNextPara(att) : (AttributeUtil.p(-319, this.editorType) & 0x04) == 0x04;
        // 不添加行号标记
        view.v = filter.W ? isNoLinenumber(att) : (AttributeUtil.p(-319, this.editorType) & 0x10) == 0x10;
        // 孤立段落控制
        view.r = filter.S ? isIsolatedParaControl(att) : (AttributeUtil.p(-319, this.editorType) & 0x01) == 0x01;

        view.d = (byte) (filter.z?getAttributeFaster(att, -317):AttributeUtil.p(-317, this.editorType));
        // 编号
        int id;
        if(filter.Y){
            id = getAttributeFaster(att, 145);
        }else{
            id = AttributeUtil.p(145, this.editorType);
        }
        // Only non-negative ids are looked up. When no numbering is found, the four numbering
        // fields are cleared; when one is found, they are not set here.
        short[] numbering = id>=0?(short[])getObject(536870969, id):null;
        if (numbering == null) {
            view.x = 0;
            view.y = null;
            view.z = null;
            view.A = null;
        }

        //段落文字方向
        if(filter.Z){
            view.B = (byte)getDirection(att);
        }else{
            AttributeUtil.q(-8, this.editorType, this.doors);
        }

        //左缩进
        view.f = ((filter.B?getParaLeftIndent(att):(AttributeUtil.p(-327, this.editorType) / 100.0f)) * Units.b) ;

        //特殊缩进
        view.h = filter.D ? (byte) getParaSpecialIndentType(att) : 0;
        // Operator precedence divides only the fallback by 100; the filter.E value is multiplied
        // by Units.b as returned. Example: a fallback hanging space of 420 becomes 4.2 * Units.b.
        // Only editorType 8 has a nonzero fallback.
        view.i = (filter.E ? getParaSpecialIndentValue(att) : (this.editorType == 8 ? getPGDefaulthangingSpace(att) : 0)  / 100.0f) * Units.b;

        //边框  计算边框

        //段落边框
        if(filter.a0 && (getParaAboveBorder(att) != null || getParaBelowBorder(att) != null
                || getParaLeftBorder(att) != null || getParaRightBorder(att) != null
                || getParaCentreBorder(att) != null)){
            // This block is entered only when filter.a0 is set and at least one of the five
            // borders exists; otherwise view.C keeps whatever it held. An existing view.C is
            // reused, so a side whose border is now null keeps its earlier type, colour and width.
            if(view.C == null)
                view.C = new emo.commonobj.ChartStyle();
            view.C.a = getParaAboveBorder(att);
            view.C.b = getParaBelowBorder(att);
            view.C.c = getParaLeftBorder(att);
            view.C.d = getParaRightBorder(att);
            view.C.e = getParaCentreBorder(att);

            if(view.C.a != null){
                view.C.k = getBorderLineType(view.C.a);
                view.C.l = getBorderColor(view.C.a);
                // A border without its own colour falls back to Theme.p; the same rule holds for
                // all five sides.
                if(view.C.l == null)
                    view.C.l = emo.ebeans.Theme.p;
                view.C.m = getBorderWidth(view.C.a) * Units.b;
            }
            if(view.C.b != null){
                view.C.n = getBorderLineType(view.C.b);
                view.C.o = getBorderColor(view.C.b);
                if(view.C.o == null)
                    view.C.o = emo.ebeans.Theme.p;
                view.C.p = getBorderWidth(view.C.b) * Units.b;
            }
            if(view.C.c != null){
                view.C.q = getBorderLineType(view.C.c);
                view.C.r = getBorderColor(view.C.c);
                if(view.C.r == null)
                    view.C.r = emo.ebeans.Theme.p;
                view.C.s = getBorderWidth(view.C.c) * Units.b;
            }
            if(view.C.d != null){
                view.C.t = getBorderLineType(view.C.d);
                view.C.u = getBorderColor(view.C.d);
                if(view.C.u == null)
                    view.C.u = emo.ebeans.Theme.p;
                view.C.v = getBorderWidth(view.C.d) * Units.b;
            }
            if(view.C.e != null){
                view.C.C = getBorderLineType(view.C.e);
                view.C.D = getBorderColor(view.C.e);
                if(view.C.D == null)
                    view.C.D = emo.ebeans.Theme.p;
                view.C.E = getBorderWidth(view.C.e) * Units.b;
            }
            short[] borderSetting = getBorderSetting(att);
            // Distances and shadow are read only when the border setting is present; otherwise the
            // earlier values in view.C remain.
            if(borderSetting != null){
                view.C.f = this.getBorderDistanceTop(borderSetting, true) * Units.b;
                view.C.g = this.getBorderDistanceBottom(borderSetting, true) * Units.b;
                view.C.h = this.getBorderDistanceLeft(borderSetting, true) * Units.b;
                view.C.i = this.getBorderDistanceRight(borderSetting, true) * Units.b;
                view.C.j = getBorderHasShadow(borderSetting);
            }
        }



        // view.S is cleared first, so it ends true only when shading is present and
        // isNeedReverseColor agrees.
        view.S = false;
        // 底纹
        if (filter.h0) {
            view.c0 = getParaShading(att);
        } else {
            view.c0 = null;
        }
        // The shading colours and index are refreshed only when there is shading. Without it
        // view.c0 is null, and d0, e0 and f0 keep their earlier values.
        if (view.c0 != null) {
            view.d0 = getShadingBackground(view.c0);
            view.e0 = getShadingForeground(view.c0);
            view.f0 = getShadingIndex(view.c0);
            view.S = isNeedReverseColor(view.d0, view.e0, view.f0);
        }

        // 允许西文在单词中间换行
        view.E = filter.c0 ? isAllowEnglishNewLineInWord(att) : (AttributeUtil.p(-318, this.editorType) & 2) == 2;
        // 行首标点压缩
        view.M = filter.e0 ? isAllowLineStartPuncuationCompress(att) : (AttributeUtil.p(-318, this.editorType) & 0x08) == 0x08;
        // 句首符号允许溢出行尾
        view.F = filter.d0 ? isAllowPunctuationOverflow(att) : (AttributeUtil.p(-318, this.editorType) & 0x04) == 0x04;
        // 自动调整中文与数字间的空格
        view.O = filter.g0 ? isAutoFitChineseNumberSpace(att) : (AttributeUtil.p(-318, this.editorType) & 0x20) == 0x20;
        // 自动调整中英文间的空格
        view.N = filter.f0 ? isAutoFitChineseEnglishSpace(att) : (AttributeUtil.p(-318, this.editorType) & 0x10) == 0x10;

        // 按字符首尾控制
        if(filter.b0){
            // view.D is set only when filter.b0 is on; otherwise it keeps its prior value.
            view.D = isControlStartEndChar(att);
        }
        // 绕排标记
        view.Q = this.isNeedRaoPai(att);
    }

}
