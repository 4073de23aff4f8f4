package emo.graphics.objects;

import app.editor.ShapeEditor;
import app.editor.ShapeObject;
import emo.graphics.objects.DelayedPaintData;

import com.android.java.awt.Color;
import com.android.java.awt.DashStroke;
import com.android.java.awt.geom.GeomShape;
import com.android.java.awt.geom.OffsetPoint;
import com.android.java.awt.RenderGraphics;
import com.android.java.awt.DrawTarget;
import com.android.java.awt.RenderHints;
import com.android.java.awt.Outline;
import emo.commonkit.image.EnhancedEffectImageLib;
import emo.commonkit.Units;
import emo.commonkit.FillPaintKit;
import emo.commonkit.ShapeHelper;
import emo.commonobj.Picture;
import emo.commonobj.pg.ColorScheme;
import emo.commonpg.PGRenderUtils;
import emo.doors.AbstractDoorsObject;
import emo.doors.SharedAttrLib;
import emo.doors.AttributedObject;
import emo.doors.AttrUtil;
import emo.doors.CellAttributeSet;
import emo.doors.info.SheetOptions;
import emo.graphics.attr.BorderAttrHelper;
import emo.graphics.attr.CharAttrHelper;
import emo.graphics.attr.ParagraphAttrHelper;
import emo.graphics.function.CanvasUtil;
import emo.graphics.function.EffectBuilder;
import emo.graphics.function.PathUtil;
import emo.graphics.function.ShapeTransform;
import emo.pg.animatic.Projector;
import emo.pg.animatic.AnimaticTransformer;
import emo.wp.control.TextObject;
import java.io.Serializable;
import java.util.Enumeration;

/**
 * 图形对象的基类，提供对象的各种属性
 */
public class SolidObject extends AbstractDoorsObject implements CellAttributeSet, Enumeration, ShapeObject, AttributedObject, Serializable
{
    protected float posX; // 坐标X
    protected float y; // 坐标Y
    protected float width; // 宽度
    protected float height; // 高度
    protected int objectType = 0; // 图形的类型

    public transient int sharedAttr_line;

    protected transient com.android.java.awt.geom.GeomShape textBounds; // 文本的显示边界

    transient boolean isWPRead;
    transient boolean isOpen; // 是否处于Open状态
    transient boolean isUndo; // 是否处于Undo状态
    protected transient boolean showBoundsChanged; // 显示边界是否改变

    protected transient SharedAttrLib shareLib; // 共享属性库

    private transient boolean enableCacheDrawing; // 是否使用缓存绘制
    protected transient emo.graphics.function.GraphicsContext drawer;

    protected transient boolean isMouseMove; // 是否在移动对象

    protected transient boolean isResize; // 是否在调整大小

    protected transient boolean pointIsChanged; // 顶点是否改变

    public boolean isPaintError; //绘图时是否出现异常

    private transient boolean recalPoint; // 是否重新计算顶点
    
    private boolean mShowInput;

    /** 此图形对应的动画绘制代理 */
    protected transient AnimaticTransformer objPaintProxy;
    
    /**
     * 辅助对象，随本对象一起移动
     */
    protected transient ShapeObject[] assistObjects;

    /**
     * 雇员对象，随本对象一起移动
     */
    protected transient ShapeObject[] employeeObjects;
    
    private transient boolean isAniChangeColor; //动画已经改变颜色
    private transient boolean isShapeTypeChangedByUser; //标记是否被用户强制修改显示形状的图形。

    public boolean isShapeTypeChangedByUser()
    {
        return isShapeTypeChangedByUser;
    }

    /**
     * 形状是否被修改（标志位 2）。
     */
    @Override
    public boolean isShapeTypeModify()
    {
        int modify = AttrUtil.getIntAttr(others, 16001);
        // Bit value 2 of attribute 16001. An unset attribute reads as false.
        return AttrUtil.isAttrSet(modify) ? (modify & 2) != 0 : false;
    }

    /**
     * 显示边界是否改变。
     */
    @Override
    public boolean isShowBoundsChanged()
    {
        return showBoundsChanged;
    }
    
    public boolean isShowInput()
    {
    	return mShowInput;
    }

    /**
     * 占位符类型是否属于幻灯片占位符
     */
    @Override
    public boolean isSlideHolder()
    {
        switch(getPlaceHolderType())
        {
            case 13:
            case 14:
            case 15:
            case 16:
            case 17:
            case 18:
            case 20:
            case 21:
            case 22:
            case 24:
                return true;
        }
        return false;
    }

    public final boolean isWPRead()
    {
        return isWPRead;
    }

    @Override
    public Object nextElement()
    {
        return null;
    }

    @Override
    public void justSave(app.autosave.RealTimeSaver saver, emo.doors.DoorsSheet workspace, int index, int position, boolean hasError, int height)
    {
    	
    }

    @Override
    public boolean isVisible()
    {
    	int type = getObjectType();
    	// Type 10 is never visible, whatever the hide flag says.
    	if(type == 10)
    	{
    		return false;
    	}
        return getHide() == 0;
    }

    @Override
    public boolean isTemplateObj()
    {
        int templateObj = AttrUtil.getIntAttr(others, 16025);
        return AttrUtil.isAttrSet(templateObj) ? templateObj != 0 : false;
    }

    @Override
    public boolean isSmartArt()
    {
        // Any value above -1, or exactly -2, marks smart art.
        return getSmartArt_Type() > -1 || getSmartArt_Type() == -2;
    }

    /**
     * 获得表格布局属性
     */
    @Override
    public boolean isTableLayout()
    {
    	// 属性未设置时先设置默认值，再读取
        int isTable = AttrUtil.getIntAttr(others, 16304);
        // When the attribute is unset, a default from the sheet options is stored and the value is
        // read again. This relies on setTableLayout leaving the attribute set.
        if(!AttrUtil.isAttrSet(isTable))
        {
            setTableLayout(SheetOptions.isAllowEdit());
        	return isTableLayout();
        }
        return (isTable == 1);
    } 

    @Override
    public boolean isYutong()
    {
        int value = AttrUtil.getIntAttr(others, 16381);
        return AttrUtil.isAttrSet(value) ? value == 1 : false;
    }

    @Override
    public boolean isVerticalFlip()
    {
        return shareLib.getIntValue(getSolidAttRow(), getSharedAttrIndex(), -416) == 1;
    }

    @Override
    public void moveByValue(float dx1, float dy1, float dx2, float dy2, int cursor)
    {
    	if (getPositionLock() == 1 && !isOpen)
    		return;
    	
        // Deltas under 0.001 in every component count as no change.
        if (Math.abs(dx1) < 0.001 && Math.abs(dy1) < 0.001 && Math.abs(dx2) < 0.001 && Math.abs(dy2) < 0.001)
            return;
        
        // start records whether a resize was already underway before this call. Only a resize
        // begun here is ended here.
        boolean start = this.isResize;
        // Equal deltas for both corners mean a pure move. Unequal deltas mean a resize.
        boolean flag = Math.abs(dx1 - dx2) < 0.001 && Math.abs(dy1 - dy2) < 0.001;
        // A size lock blocks resizing but still allows a pure move. An open object ignores both
        // locks.
        if (this.isLockSize() && !flag && !isOpen) //大小锁定时不允许修改。
        {
            return;
        }
        if (flag)
            this.isMouseMove = true;
        if (!flag && !start)
        {
            beginResize();
        }
        BaseShape shape = this.getShapeByPointer();
        if (shape != null)
            shape.moveByValue(dx1, dy1, dx2, dy2, cursor);
        // The fields move the top-left corner by (dx1, dy1) and change the size by the corner
        // difference. For example, dx1=2, dy1=3, dx2=5, dy2=3 gives posX+2, y+3, width+3,
        // height+0.
        if (!this.isResize)
        {
            this.posX += dx1;
            this.y += dy1;
            this.width += dx2 - dx1;
            this.height += dy2 - dy1;
        }
        if (!flag && !start)
        {
            endResize();
            if (!isOpen)
                setShapeChanged(0);
        }
        else if (!isOpen || !ShapeHelper.isChartShapeType(getShapeType(), true))
        {
            setShapeChanged(0);
        }
        // The cached drawer is shifted only on a pure move with cursor 0.
        if (flag && drawer != null && cursor == 0)
        {
            drawer.shiftBy(dx1, dy1);
        }
        this.isMouseMove = false;
        this.recalPoint = true;
        if (CanvasUtil.getCanvasOf(this) != null)
        {
            setRecalPath(true);
        }
    }

    /**
     * 移动节点，辅助对象和雇员对象一起移动
     */
    @Override
    public void moveNode(float dx, float dy)
    {
        // Assistant and employee objects get the same delta and are marked changed. Their own
        // moveNode moves their attached objects in turn.
        this.moveByValue(dx, dy, dx, dy, 0);
        this.pointIsChanged = true;
        int assistCount = getAssistCount();
        // The loop assumes the count does not exceed the array length.
        for (int i = 0; i < assistCount; i++)
        {
            assistObjects[i].moveNode(dx, dy);
            assistObjects[i].setPointIsChanged(true);
        }
        int employeeCount = getEmployeeCount();
        for (int i = 0; i < employeeCount; i++)
        {
            employeeObjects[i].moveNode(dx, dy);
            employeeObjects[i].setPointIsChanged(true);
        }
    }
    
    public void lockRatio()
    {
    }

    public boolean needDelayPaint()
    {
        int fillType = FillPaintKit.getFillType(shareLib, getFillAttRow(), getPaintFillLib());
        // Fill types 1 and 3 always need delayed painting, whatever the object type.
        if (fillType == 1 || fillType == 3)
        {
            return true;
        }
        int type = getObjectType();
        return type == 0 || type == 29 || type == 7 || type == 17 || type == 21 || type == 3
                || getDataByPointer() instanceof DelayedPaintData;
    }

    public final boolean isUndo()
    {
        return isUndo;
    }

    public boolean isTransparency()
    {
        // Groups always count as transparent.
        if (isGroup())
        {
            return true;
        }
        // A gradient-type fill with a fill type other than -1, or with opacity 0, is opaque.
        if ((FillPaintKit.isGradientFill(shareLib, getFillAttRow(), getPaintFillLib()))
                && (FillPaintKit.getFillType(shareLib, getFillAttRow(), getPaintFillLib()) != -1 ||
                FillPaintKit.getOpacityValue(shareLib, getFillAttRow(), getFillAttLib()) == 0))
        {
            return false;
        }
        ShapeEditor shapEditor = getDataByPointer();
        switch (getObjectType())
        {
            case 0:
                // For a picture, a missing transparency color means opaque. A null picture, or one
                // with a transparency color, falls through to the transparent cases.
                Picture pic = (Picture)shapEditor;
                if (pic != null && pic.getTransparencyColor() == null)
                    return false;

            case 1:
            case 2:
            case 5:
            case 7:
            case 10:
                return true;
        }
        return false;
    }

    @Override
    public void paint(DrawTarget g, double scaleX, double scaleY, OffsetPoint translate)
    {
    	paint(g, scaleX, scaleY, translate, false, false);
    }

    @Override
    public void paint(DrawTarget g, double scaleX, double scaleY, OffsetPoint translate, boolean scale, boolean flag)
    {
    	paint(g, scaleX, scaleY, translate, scale, false, flag);
    }

    @Override
    public void paint(DrawTarget g, double scaleX, double scaleY, OffsetPoint translate, boolean scaleShape, boolean scaleActText, int shadeType, int backType)
    {
    	paint(g, scaleX, scaleY, translate, scaleShape, scaleActText, shadeType, backType, false);
    }

    @Override
    public void paint(DrawTarget g, double scaleX, double scaleY, OffsetPoint translate, boolean scaleShape, boolean scaleActText, int shadeType, int backType, boolean status)
    {
    	paint(g, scaleX, scaleY, translate, scaleShape, scaleActText, shadeType, backType, status, false);
    }

    /**
     * 绘制图形；有辉光、阴影或倒影效果时先绘制到缓冲图像，再连同效果一起绘制。
     * @param g 绘制目标
     * @param scaleX x方向缩放比例
     * @param scaleY y方向缩放比例
     * @param translate 平移量，可以为null
     */
    @Override
    public void paint(DrawTarget g, double scaleX, double scaleY, OffsetPoint translate, boolean scaleShape, boolean scaleActText, int shadeType, int backType, boolean status, boolean arrowOnly)
    {    	
    	boolean reflect = PathUtil.hasShineEffect(this);
    	boolean shadow = PathUtil.hasShadowEffect(this);
    	boolean reflection = PathUtil.hasReflection(this);

    	// Pictures (type 0) always take the effect path. Other types need a nonzero shade type and
    	// back type 0.
    	boolean payable = getObjectType() == 0 || !(shadeType == 0 || backType != 0);
    	// A Projector paint proxy bypasses the effect buffer and goes straight to _paint.
    	if ((reflect || shadow || reflection) && payable && (objPaintProxy == null || !(objPaintProxy instanceof Projector)))
    	{
    		// 处理辉光 阴影 倒影
    		EffectBuilder effectBuilder = new EffectBuilder();
    		// 设置辉光
            SharedAttrLib attrLib = getShareAttLib();
    		{
                int id = getShineAttRow();
                int lib = getShineAttLib();
    			float level = ParagraphAttrHelper.getMaxLevel(attrLib, id, lib);
    			effectBuilder.setGlowSize(0, (float)(level * Units.scale * scaleX));

                int weight = ParagraphAttrHelper.getWeight(attrLib, id, lib);
                Color tintColor = ParagraphAttrHelper.getTint(attrLib, id, lib);
                int opacity = ParagraphAttrHelper.getOpacity(attrLib, id, lib);
                float shift = (float)(ParagraphAttrHelper.getShift(attrLib, id, lib) * Units.scale * scaleX);

                int colorIndex = CharAttrHelper.getHighlight(attrLib, id, lib); // 颜色索引
                // Indices 0 to 11 take the color from the parent's color scheme. If there is no
                // scheme, the stored tint is kept.
                if (colorIndex >= 0 && colorIndex <= 11)
                {
                    ColorScheme scheme = getParent().getColorScheme();
                    if (scheme != null)
                        tintColor = scheme.getSchemeValue(colorIndex);
                }
                effectBuilder.setGlow(weight, tintColor, opacity, shift);
    		}

    		// 设置阴影
            int shapeEffect;
            float scaleShadowX;
            float scaleShadowY;
            {
                int id = getShadowAttRow();
                int lib = getShadowAttLib();
                shapeEffect = CharAttrHelper.getVariant(attrLib, id, lib); //效果

                int mode = CharAttrHelper.getMode(attrLib, id, lib); //方式
                Color shadowColor = CharAttrHelper.getCharColor(attrLib, id, lib); //颜色
                int shadowColorIndex = CharAttrHelper.getHighlight(attrLib, id, lib); // 颜色索引
                if (shadowColorIndex >= 0 && shadowColorIndex <= 11) {
                    ColorScheme scheme = getParent().getColorScheme();
                    if (scheme != null)
                        shadowColor = scheme.getSchemeValue(shadowColorIndex);
                }

                // The shadow opacity is rounded down with integer division. A stored 0 gives 100,
                // 255 gives 0, and 128 gives 100 - 12800/255 = 100 - 50 = 50.
                int opacity = 100 - CharAttrHelper.getKerning(attrLib, id, lib) * 100 / 255; //不透明度
                scaleShadowX = CharAttrHelper.getPitch(attrLib, id, lib); //缩放X
                scaleShadowY = CharAttrHelper.getTilt(attrLib, id, lib); //缩放Y

                float skewX = CharAttrHelper.getSkew(attrLib, id, lib);
                float skewY = CharAttrHelper.getSlant(attrLib, id, lib);
                float radius = (CharAttrHelper.getGutter(attrLib, id, lib) * Units.scale);
                float followObj = CharAttrHelper.getPadding(attrLib, id, lib);
                float distance = (float)(CharAttrHelper.getMargin(attrLib, id, lib) * Units.scale * scaleX);
                effectBuilder.setShadow(shapeEffect, mode, shadowColor, opacity, scaleShadowX, scaleShadowY, skewX, skewY, radius, followObj, distance);
            }

            // 设置倒影属性 
    		{
                int id = getReflectAttRow();
                int lib = getReflectAttLib();
	    		int type = ParagraphAttrHelper.getKind(attrLib, id, lib);
	    		int spacingMode = ParagraphAttrHelper.getSpacingMode(attrLib, id, lib);
	    		float transparent = ParagraphAttrHelper.getLineSpacing(attrLib, id, lib);
	    		float z = (float)(ParagraphAttrHelper.getScale(attrLib, id, lib) * Units.scale * scaleY);
	    		float shift = ParagraphAttrHelper.getOffset(attrLib, id, lib) * Units.scale;
	    		effectBuilder.setReflection(type, spacingMode, transparent, z, shift);
    		}
    		
            double tx = (translate == null) ? 0.0d : translate.getX();
            double ty = (translate == null) ? 0.0d : translate.getY();
            // A gradient-type fill counts as an image unless its fill type is nonzero and its
            // opacity is 100. Without such a fill, only object types 0 and 17 count.
            boolean isImageType = FillPaintKit.isGradientFill(attrLib, getFillAttRow(), getFillAttLib());
            if (isImageType)
            {
                if (FillPaintKit.getFillType(attrLib, getFillAttRow(), getFillAttLib()) != 0 &&
                            FillPaintKit.getOpacityValue(attrLib, getFillAttRow(), getFillAttLib()) == 100) {
                    isImageType = false;
                }
            }
            else
            {
                isImageType = getObjectType() == 0 || getObjectType() == 17;
            }
            ShapeTransform mainShape = null, shadowShape = null, reflectShape = null, shape = null, copyShape = null;
            Outline path = null;
            boolean cache = false;
            int key = effectBuilder.getKey();
            // The cache is used unless redrawing is suppressed and an animation has changed the
            // color. Both conditions must hold to skip it.
            if (enableCacheDrawing && (!PGRenderUtils.isNoRedrawing() || !isAniChangeColor))
                mainShape = EnhancedEffectImageLib.Instance().getCachedShapeImage(this, key);
            // A cached image is reused only if it was made at exactly the current scaleX and
            // scaleY.
            boolean paintShape = mainShape == null || mainShape.getSkewX() != scaleX || mainShape.getSkewY() != scaleY;
            if (paintShape)
            {
                GeomShape.FloatBounds bounds = _getObjectShowBounds(6, null);
                // The buffer size is the scaled bound, rounded, plus 4 pixels. That covers the
                // 2-pixel depth and rotation offsets on each side used in the translate below. For
                // example, width 100 at scaleX 1.5 gives 150 + 4 = 154.
                long bufferSize = (long)(bounds.width * scaleX + 0.5) + 4;
                long bufferSize2 = (long)(bounds.height * scaleY + 0.5) + 4;
                // The buffer is capped at 0x1000000 (16,777,216) pixels, for example 4096 x 4096.
                // If it would be larger, the method returns and nothing is drawn, neither the
                // shape nor its effects.
                if (bufferSize * bufferSize2 > 0x1000000)
                {
                    return;
                }
                shape = new ShapeTransform((int) bufferSize, (int) bufferSize2, 2);
                shape.setStartX((int)(bounds.x * scaleX + tx + 0.5));
                shape.setStartY((int) (bounds.y * scaleY + ty + 0.5));
                shape.setAreaHeight((int)(bounds.height * scaleY + 0.5));
                shape.setAreaWidth((int)(bounds.width * scaleX + 0.5));                        
                shape.setDepth(2);
                shape.setRotation(2);
                // setScaleX/Y store the translation and setSkewX/Y store the scale factors. The
                // cache checks compare getSkewX/Y with the current scale, so an image made at
                // another zoom is redrawn.
                shape.setScaleX(tx);
                shape.setScaleY(ty);
                shape.setSkewX(scaleX);
                shape.setSkewY(scaleY);

                RenderGraphics bufferG = (RenderGraphics)shape.getGraphics();
                bufferG.translate(-shape.getStartX() + shape.getDepth(), -shape.getStartY() + shape.getRotation());
                bufferG.setRenderingHint(RenderHints.KEY_ANTIALIASING, RenderHints.VALUE_ANTIALIAS_ON);
                int objType = getObjectType();
                boolean flag = objType != 0 && objType != 17 && objType != 5 && objType != 6;
                // Object types other than 0, 17, 5 and 6 are first painted with shade type 1.
                int realShadeType = flag ? 1 : shadeType;
                _paint(bufferG, scaleX, scaleY, translate, scaleShape, scaleActText, realShadeType, backType, status, arrowOnly);
                bufferG.dispose();

                Outline shap = getFinalShape();
                path = ShapeHelper.transformShape(shap, scaleX, scaleY, translate);
                // Effect variant 2 gets a bevel on image-type fills without a 3D effect, and it
                // gets no separate shadow image below.
                if (shapeEffect == 2 && isImageType && !PathUtil.hasThreeDEffect(this)) {
                    effectBuilder.applyBevel(getTotalAngle(), path, shape, scaleX, scaleY);
                }
                double width = BorderAttrHelper.getRadius(shareLib, getLineAttRow(), sharedAttr_line) * Units.scale * scaleX;
                DashStroke dashStroke = null;
                // A dashed outline stroke is applied only when the scaled line radius exceeds 2
                // pixels.
                if (width > 2) dashStroke = new DashStroke((float)width);
                if (dashStroke != null)
                {
                    path = dashStroke.applyTo(path);
                }

                if (reflect)
                {
                    mainShape = effectBuilder.applyEdge(path, shape);
                }
                else
                    mainShape = shape;
                ShapeEditor text;
                // The copy must be taken before the buffer is cleared and repainted below. That
                // way the scaled shadow of a text object is built from the first (shade type 1)
                // rendering, not the repainted one.
                if ((scaleShadowX != 1.0f || scaleShadowY != 1.0f) && (text = getDataByPointer()) != null && text instanceof TextObject && !isImageType)
                {

                    copyShape = new ShapeTransform(mainShape.getWidth(), mainShape.getHeight(), mainShape.getImageType());

                    copyShape.getGraphics().drawImage(mainShape, 0, 0, null);
                    copyShape.setStartX(mainShape.getStartX());
                    copyShape.setStartY(mainShape.getStartY());
                    copyShape.setAreaWidth(mainShape.getAreaWidth());
                    copyShape.setAreaHeight(mainShape.getAreaHeight());
                    copyShape.setDepth(mainShape.getDepth());
                    copyShape.setRotation(mainShape.getRotation());
                    copyShape.setScaleX(mainShape.getScaleX());
                    copyShape.setScaleY(mainShape.getScaleY());
                    copyShape.setSkewX(mainShape.getSkewX());
                    copyShape.setSkewY(mainShape.getSkewY());
                }
                else
                    copyShape = null;
                
                // With shade type -1, the buffer is wiped and painted again with shade type 0. The
                // shadow of a scaled text object still uses the earlier copy.
                if (shadeType == -1 && this.objectType != 0 && this.objectType != 17 && objType != 5 && objType != 6)
                {
                    // 清空缓冲后重新绘制一遍
                    bufferG = (RenderGraphics) mainShape.getGraphics();
                    com.android.java.awt.GraphicsUtil.fillRect(bufferG, 0, 0, mainShape.getWidth(), mainShape.getHeight());
                    bufferG.translate(-mainShape.getStartX() +  mainShape.getDepth(), -mainShape.getStartY() + mainShape.getRotation());
                    _paint(bufferG, scaleX, scaleY, translate, scaleShape , scaleActText, 0, backType, status, arrowOnly);
                    bufferG.dispose();
                }
                // The image is cached only when it was painted in this call. Pictures whose
                // painting failed are never cached, and image types are not cached while a
                // thumbnail is being generated.
                if ((!isImageType || !PGRenderUtils.isGeneratingThumbnail())
                        && (getObjectType() == 0 && !isPaintError || getObjectType() != 0))
                {
                    cache = true;
                }
            }

            if (shadow && shapeEffect != 2)
            {
                if(enableCacheDrawing)
                    shadowShape = EnhancedEffectImageLib.Instance().getCachedShadowImage(this, key);
                else
                    shadowShape = null;
                if (shadowShape == null || shadowShape.getSkewX() != scaleX || shadowShape.getSkewY() != scaleY)
                {
                    // The outline may not exist yet when the main image came from the cache. It is
                    // built here the same way as in the paint branch.
                    if (path == null) {
                        Outline finalShape = getFinalShape();
                        path = ShapeHelper.transformShape(finalShape, scaleX, scaleY, translate);
                        double width = BorderAttrHelper.getRadius(shareLib, getLineAttRow(), sharedAttr_line) * Units.scale * scaleX;
                        DashStroke dashStroke = null;
                        if (width > 2) dashStroke = new DashStroke((float) width);
                        if (dashStroke != null) {
                            path = dashStroke.applyTo(path);
                        }
                    }

                    shadowShape = effectBuilder.buildShadow(this, path, copyShape == null ? mainShape : copyShape, scaleX, scaleY, translate, scaleShape, scaleActText, shadeType, backType, status);
                    EnhancedEffectImageLib.Instance().addCachedShadowImage(this, shadowShape, key);
                    // The copy is needed only to build this shadow, so it is flushed straight
                    // after.
                    if (copyShape != null) copyShape.flush();
                }
            }
            else
                shadowShape = null;

            if (reflection)
            {
                if(enableCacheDrawing)
                    reflectShape = EnhancedEffectImageLib.Instance().getCachedReflectImage(this, key);
                else
                    reflectShape = null;
                if (reflectShape == null || reflectShape.getSkewX() != scaleX || reflectShape.getSkewY() != scaleY)
                {
                    if (path == null) {
                        Outline finalShape = getFinalShape();
                        path = ShapeHelper.transformShape(finalShape, scaleX, scaleY, translate);
                        double width = BorderAttrHelper.getRadius(shareLib, getLineAttRow(), sharedAttr_line) * Units.scale * scaleX;
                        DashStroke dashStroke = null;
                        if (width > 2) dashStroke = new DashStroke((float) width);
                        if (dashStroke != null) {
                            path = dashStroke.applyTo(path);
                        }
                    }
                    reflectShape = effectBuilder.buildReflection(path, mainShape, shadowShape, true);
                    EnhancedEffectImageLib.Instance().addCachedReflectImage(this, reflectShape, key);
                }
            }
            else
                reflectShape = null;

            // Drawing order is reflection, then shadow, then the main image, so the shape ends on
            // top. Each image is placed at start - padding + current tx - stored tx. For example,
            // start 50, depth 2, stored tx 10 and current tx 30 give 68, so a cached image drawn
            // at another translation still lands in place.
            if (reflectShape != null)
                g.drawImage(reflectShape, (int)(reflectShape.getStartX() - reflectShape.getDepth() + tx - reflectShape.getScaleX()), 
                        (int)(reflectShape.getStartY() - reflectShape.getRotation() + ty - reflectShape.getScaleY()), null);
            if (shadowShape != null)
                g.drawImage(shadowShape, (int)(shadowShape.getStartX() - shadowShape.getDepth() + tx - shadowShape.getScaleX()), 
                        (int)(shadowShape.getStartY() - shadowShape.getRotation() + ty - shadowShape.getScaleY()), null);
            g.drawImage(mainShape, (int)(mainShape.getStartX() - mainShape.getDepth() + tx - mainShape.getScaleX()),
                    (int)(mainShape.getStartY() - mainShape.getRotation() + ty - mainShape.getScaleY()), null);
            if (cache)
                EnhancedEffectImageLib.Instance().addCachedShapeImage(this, mainShape, key);

            return ;
        }
        
    	_paint(g, scaleX, scaleY, translate, scaleShape, scaleActText, shadeType, backType, status, arrowOnly);
    }

    @Override
    public void paint(DrawTarget g, double scaleX, double scaleY, OffsetPoint translate, boolean scaleShape, boolean scaleActText, int backType, boolean status, boolean arrowOnly)
    {
        if (getObjectType() != 10)
        {
            paint(g, scaleX, scaleY, translate, scaleShape, scaleActText, -1, backType, status, arrowOnly);
        }
        else if (isVisible())
        {
            paint(g, scaleX, scaleY, translate, scaleShape, scaleActText, -1, backType, status, arrowOnly);
        }
    }

    @Override
    public void paint(DrawTarget g, double scaleX, double scaleY, OffsetPoint translate, boolean scaleShape, boolean scaleActText, boolean status)
    {
        paint(g, scaleX, scaleY, translate, scaleShape, scaleActText, 0, status, false);
    }

	@Override
	public boolean isTextBoundsAvlid()
	{
		// Bounds count as valid when either dimension is positive, so a zero-width line still
		// qualifies.
		return textBounds != null && (textBounds.getWidth() > 0 || textBounds.getHeight() > 0);
	}
	
	private transient boolean isTextFullSize;
	@Override
	public boolean isTextFullSize()
	{
		return isTextFullSize;
	}
	
}
