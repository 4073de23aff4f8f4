/*
 * Places a drawing shape inside a line of text as one unit that can't be split. The view measures
 * the shape from its real bounds, paints it with clipping and transforms, then draws text
 * decorations over it, and maps caret positions to one side of it or the other. paintText must run
 * first: it loads font metrics, effect attributes, the shape object and the fit scale, and it
 * allocates the scratch rectangle realRect. findBreakPosition, the measuring calls and paint all
 * read these. Offsets are relative: the start offset is the element start of the nearest ancestor
 * of type 3 or 4 plus offset, and length is the span covered.
 */
package app.layout;

import android.graphics.Canvas;

import com.android.java.awt.Color;
import com.android.java.awt.GraphicsUtil;
import com.android.java.awt.Paint;
import com.android.java.awt.Rectangle;
import com.android.java.awt.geom.AffineTransform;
import com.android.java.awt.geom.Rectangle2D;
import com.android.java.awt.geom.Point2D;

import doc.model.api.AttributeSet2;
import doc.model.api.Document2;
import doc.model.api.Element2;

import app.doc.util.ShortTableSearch;

import app.editor.EditHandler;
import app.editor.ShapeEditor;
import app.editor.ShapeObject;

import emo.commonkit.FillPaintKit;
import emo.commonkit.SheetUtils;
import emo.commonkit.Units;
import emo.commonkit.border.BoxBorder;
import emo.commonkit.Border;
import emo.commonkit.MemBlock;
import emo.commonkit.Poolable;
import emo.commonkit.font.EIOCmpstFont;
import emo.commonkit.font.EIOCmpstFontMetrics;
import emo.commonkit.font.FontCache;
import emo.commonkit.font.GraphicsContext;

import emo.dialog.texture.TextureGradientPaint;

import emo.graphics.function.ShapeHandleUtil;

import emo.interfacekit.table.TableUtils;

import emo.ofd.control.OFDGraphicsUtil;

import emo.simpletext.control.SimpleTextView;
import emo.simpletext.control.TextControl;
import emo.simpletext.model.ESimpleAttributeSet;
import emo.simpletext.model.ElementFactory;
import emo.simpletext.model.ElementUtil;
import emo.simpletext.view.BaseView;
import emo.simpletext.view.CharAttrs;
import emo.simpletext.view.DocAttrs;
import emo.simpletext.view.LayoutState;
import emo.simpletext.view.TextBorderAttrs;
import emo.simpletext.view.TextEffectAttrs;
import emo.simpletext.view.TextFillAttrs;
import emo.simpletext.view.TextLayout;
import emo.simpletext.view.TextLineStyle;
import emo.simpletext.view.ViewSpan;

import emo.wp.control.EWord;
import emo.wp.control.SelectionOps;
import emo.wp.control.TextObject;
import emo.wp.funcs.wpshape.WPShapeMediator;
import emo.wp.funcs.wpshape.WPShapeUtil;
import emo.wp.model.TextUtils2;
import emo.wp.model.WPStyleManager;

import layout.view.FloatRectangle;
import layout.view.LayoutRoot;
import layout.view.LayoutView;
import layout.view.ScaleProvider;
import layout.view.TextLayoutView;

import java.util.List;

public class AutoShapeView extends BaseView implements TextLayoutView, Poolable {
    /**
     * Position relative to parentElemStart(); getStartOffset adds the two.
     */
    protected int offset;
    /**
     * Span length, set by setLineIndex as index minus offset and reset to 0 by findBreakPosition
     * when the shape is rejected; getEndOffset adds it to the start.
     */
    protected int length;
    protected EIOCmpstFontMetrics fontMetrics;
    protected CharAttrs fontAttrs;
    private ShapeObject autoShape;

    /**
     * Pool state: recycle detaches from the layout helper only while this is false, then sets it
     * back to true so a second recycle does nothing.
     */
    private boolean isFree = true;
    /**
     * Holds whatever setBidiLevel stores, and getFlags returns it.
     */
    private byte layoutMode;
    /**
     * Shared by setAlignment and setVerticalAlign, returned by getVerticalAlign and passed to
     * paintDecoration as the layout mode.
     */
    private byte alignment;
    /**
     * Written by setBreakable and read back by isLastLine.
     */
    private boolean highlighted;
    private boolean inlineFlag;
    /**
     * Set in paintText for element type 10 when the shape's editor has content type 17; it lets
     * findBreakPosition return 2 for an overflowing picture.
     */
    private boolean isPicture;
    private boolean isFarEast;
    /**
     * True when the start offset lies in one particular area type; paintShape then zeroes the
     * shape's stored position and draws selection handles.
     */
    private boolean useLocationPoint;
    private MemBlock memBlock;
    private int indexInBlock;
    /**
     * Set through setLineWidth and setAscent; both shifts are passed to paintDecoration.
     */
    public float shiftX;
    public float shiftY;
    /**
     * Factor applied to every measurement, below 1 when the shape is wider than the available
     * width; paintText sets it and paintShape resets it to 1 outside view mode 9.
     */
    private float zoomScale;
    private boolean fitScaled;
    /**
     * Column widths copied from the layout state; paintShape uses them to clip the shape to its
     * column.
     */
    private float[] columnWidths;
    /**
     * Written by setTabAlign and returned by getBidiLevel.
     */
    private byte vAlignment;
    /**
     * Only bit 0x20 is used: it is set when docAttrs.layoutFlag is 1 and it widens the decoration
     * offset in paint.
     */
    private byte flags;
    /**
     * Gradient paint kept between paints and moved with setBounds; paintText and dispose clear it
     * so it is rebuilt.
     */
    private TextureGradientPaint texture;
    /**
     * Scratch rectangle filled by WPShapeUtil.getRealRect and read right after each call;
     * paintText allocates it once a shape is found, and recycle drops it.
     */
    private Rectangle2D.Float realRect;
    private TextEffectAttrs textEffectAttrs;

    public AutoShapeView() {
    }

    public AutoShapeView(Element2 element) {
        setElement6(element);
    }

    /**
     * Walks up the ancestors and returns the element start of the first one whose type is 3 or 4,
     * or 0 when there is none, so offset is always relative to that container.
     */
    private long parentElemStart(){
        LayoutView parent = getParent();
        while (parent != null){
            if(parent.getType() == 3 || parent.getType() == 4){
                return parent.getElemStart(parent.getDocument());
            }
            parent = parent.getParent();
        }
        return 0;
    }

    @Override
    public byte getFlags() {
        return layoutMode;
    }

    @Override
    public void setBidiLevel(byte bidiLevel) {
        layoutMode = bidiLevel;
    }

    @Override
    public void setWrapped(boolean wrapped) {
    }

    @Override
    public void setAlignment(byte alignment) {
        this.alignment = alignment;
    }

    @Override
    public float getSpaceWidth(boolean simple) {
        // For directions other than 0 and 1 the border's right space is returned, otherwise its
        // top space; without a border the result is 0.
        return this.border != null ? (direction != 0 && direction != 1 ? ((BoxBorder) this.border).getRightSpace(): ((BoxBorder) this.border).getTopSpace()) : 0;
    }

    @Override
    public boolean hasLineBreak() {
        return true;
    }

    @Override
    public TextEffectAttrs getTextStyle() {
        return textEffectAttrs;
    }

    @Override
    public float getDescent() {
        return 0;
    }

    @Override
    public float measureText(Document2 document, DocAttrs docAttrs, ViewSpan viewSpan) {
        // The extent along the line is the shape's real width for directions other than 0 and 1
        // and its height otherwise, times zoomScale. For example, height 40 with zoomScale 0.5
        // gives 20.
        if (direction != 0 && direction != 1){
            return autoShape==null?0: zoomScale*WPShapeUtil.getRealRect(autoShape, realRect).width;
        }else {
            return autoShape==null?0: zoomScale* WPShapeUtil.getRealRect(autoShape,realRect).height;
        }
    }

    @Override
    public void setLineSpacing(float spaceFactor) {
    }

    @Override
    public boolean isLastLine() {
        return highlighted;
    }

    @Override
    public int getLineCount() {
        return 0;
    }

    @Override
    public boolean isEmpty() {
        return false;
    }

    @Override
    public boolean isMultiLine() {
        return isFarEast;
    }

    @Override
    public byte getVerticalAlign() {
        return alignment;
    }

    @Override
    public void setVerticalAlign(byte verticalAlign) {
        this.alignment = verticalAlign;
    }

    @Override
    public byte getAlign() {
        return 4;
    }

    @Override
    public void setBreakable(boolean breakable) {
        this.highlighted=breakable;
    }

    @Override
    public void setLineIndex(int index) {
        // Stores the span as a difference, so offset 5 and index 6 give length 1.
        length = index-offset;
    }

    @Override
    public float getLineHeight(Document2 document) {
        // getDescent is always 0, so the line height equals the scaled shape extent from
        // getTextAscent.
        return getTextAscent(document)+getDescent();
    }

    @Override
    public LayoutView splitView(Document2 document, long start, long end) {
        return null;
    }

    @Override
    public void setEndOffset(long end) {
    }

    @Override
    public float adjustForAlign(byte alignFlag, float diffWidth) {
        // Measures the U+0640 tatweel character in this view's font. If the leftover space is
        // larger, the view grows by that amount, in width for flag 0 and in height otherwise. For
        // example, g = 3 and diffWidth 10 adds 3 and returns 3, while diffWidth 2 returns 0.
        float g = fontMetrics.charWidth_Complex('\u0640', fontAttrs, isFarEast,0);
        if (diffWidth - g > 0) {
            if (alignFlag == 0)
                width += g;
            else {
                height += g;
            }
            return g;
        }
        return 0;
    }

    @Override
    public void setLineWidth(float lineWidth) {
        shiftX=lineWidth;
    }

    @Override
    public float getBaseline() {
        return 0;
    }

    public void setElement6(Element2 element6){
        element =element6;
    }

    @Override
    public byte getTabAlign() {
        return 0;
    }

    @Override
    public synchronized void dispose() {
        // Drops the font, shape and effect references, disposes the effect attributes it owns, and
        // then returns the view to the pool through recycle.
        super.dispose();
        fontMetrics = null;
        fontAttrs = null;
        autoShape=null;
        isPicture=false;
        useLocationPoint=false;
        columnWidths=null;
        if(textEffectAttrs!=null){
            textEffectAttrs.dispose();
            textEffectAttrs=null;
        }
        texture=null;
        recycle();
    }


    public void recycle(){
        // Detaches only once while the view is in use; setting isFree stops a repeated call from
        // detaching again.
        if (!isFree){
            PageViewFactory.layoutHelper.detach(this);
            isFree = true;
        }
        realRect = null;
    }

    @Override
    public void setLength(int len) {

    }

    @Override
    public void setFreeFlag(boolean flag) {
        isFree = flag;
    }

    @Override
    public void setIndexInBlock(int index) {
        indexInBlock = index;
    }

    @Override
    public void setMemBlock(MemBlock block) {
        memBlock = block;
    }

    @Override
    public void setLineNumber(int offset) {
        this.offset = offset;
    }

    public void setMode(byte mode) {
    }

    @Override
    public Color getColor() {
        return null;
    }

    @Override
    public boolean isHidden() {
        return autoShape == null;
    }

    @Override
    public boolean isInPaintArea(float xx, float yy, float width, float height) {
        // The view's box starts at the origin minus the left or top inset.
        float tempX=this.originX-this.leftInset;
        float tempY=this.originY-this.topInset;
        float tempW=this.width;
        float tempH=this.height;
        //判断是否有可见的显示区
        boolean ishave = ((width <= 0) || (height <= 0) || (tempW <= 0) || (tempH <= 0)) ? false : true;
        if (!ishave)
            return false;

        // Horizontal directions test overlap only along x, and directions 2 and 3 only along y.
        // For example, tempX 10 overlaps an area with xx 0 and width 20, because 10 < 20.
        int uiDirection =direction;
        if ((uiDirection==0||uiDirection==1)&&tempX<xx+width&&xx<tempW+(this.originX+this.rightInset)){
            return true;
        }
        return (uiDirection==2||uiDirection==3)&&tempY<yy+height&&yy<tempH+(this.originY+this.bottomInset);
    }

    /**
     * Passes the views to the root view of the shape's text editor when that editor is a
     * TextObject; autoShape must be set before this is called.
     */
    public void syncTextObjects(List<? extends LayoutView> views) {
        ShapeEditor sEditor = autoShape.getDataByPointer();
        if (sEditor instanceof TextObject) {
            TextObject frameEdit = (TextObject) sEditor;
            if (frameEdit != null) {
                SimpleRootView root = frameEdit.getView();
                if (root != null) {
                    root.syncTextViews(views);
                }
            }
        }
    }

    @Override
    public float getTextAscent(Document2 document) {
        if(direction != 0 && direction != 1){
            return autoShape==null?0: zoomScale* WPShapeUtil.getRealRect(autoShape,realRect).width;
        }else {
            return autoShape==null?0: zoomScale* WPShapeUtil.getRealRect(autoShape,realRect).height;
        }
    }

    @Override
    public float computeSpan(Document2 document, DocAttrs docAttrs, ViewSpan viewSpan, long start, long end, boolean simple) {
        float xx=0;
        if(direction != 0 && direction != 1){
            xx=autoShape==null?0: WPShapeUtil.getRealRect(autoShape,realRect).height;
            if(simple){
                float space = 0;
                if (direction == 3) {
                    if (getBorder() != null) {
                        space = ((BoxBorder) getBorder()).getTopSpace();
                    }
                } else if (getBorder() != null) {
                    space = ((BoxBorder) getBorder()).getTopSpace();
                }
                xx+=space;
            }
        }else {
            xx=autoShape==null?0: WPShapeUtil.getRealRect(autoShape,realRect).width;
            if(simple){
                xx+=getBorder()==null?0:((BoxBorder) getBorder()).getLeftSpace();
            }
        }
        return xx*zoomScale;
    }

    @Override
    public synchronized void paint(Canvas canvas, GraphicsContext g, ScaleProvider scale, float screenOffsetX, float screenOffsetY, float zoom) {
        if (autoShape == null)
            return;
        OFDGraphicsUtil.drawText(g,this);
        float textX = this.originX + screenOffsetX;
        float textY = this.originY + screenOffsetY;
        float dx = 0,dy = 0;
        // In vertical directions the text x moves right by 0.8 of the font ascent and the shape
        // moves down by the border's top space. In horizontal directions the text y moves to the
        // bottom edge and the shape moves right by the left space.
        if(direction != 0 && direction != 1){
            Border vm = this.border;
            dy =vm==null?0:((BoxBorder) vm).getTopSpace();
            float ascent = fontMetrics.getAscent(fontAttrs);
            float factor=0.8f;
            textX += ascent*factor;
        }else {
            Border vm = this.border;
            dx =vm==null?0:((BoxBorder) vm).getLeftSpace();
            textY += height;
        }
        // The origin is shifted only for the duration of paintShape and then put back, so the
        // stored layout position is unchanged.
        this.originX+=dx;
        this.originY+=dy;
        paintShape(g,screenOffsetX,screenOffsetY,zoom);
        this.originX-=dx;
        this.originY-=dy;

        Paint paint = null;
        int mode = g.getShowType();
        // Effect fills are built only when the show type is 0.
        if (textEffectAttrs != null && mode == 0) {
            //设置渐变的方向需转换成上下左右的方向
            TextFillAttrs fillAttrs = textEffectAttrs.fill;
            float tempScale=0;
            // The gradient's scaleValue is converted for the text direction just while the
            // gradient paint is created; case 2 below puts the saved value back.
            if(fillAttrs!=null&&fillAttrs.type == 2&&fillAttrs.gradient!=null){
                tempScale=fillAttrs.gradient.scaleValue;
                fillAttrs.gradient.scaleValue=BorderUtil.adjustCoordinate(direction,tempScale);
            }
            TextBorderAttrs tempBorderAttr = textEffectAttrs.border;
            if(tempBorderAttr!=null){
                TextLineStyle textLineStyleBorder = tempBorderAttr.lineStyle;
                if(textLineStyleBorder!=null){
                    float tempScaleB=textLineStyleBorder.scaleValue;
                    textLineStyleBorder.scaleValue=BorderUtil.adjustCoordinate(direction,tempScaleB);
                    textEffectAttrs.border.lineStyle.scaleValue=tempScaleB;
                }
            }
            byte fillMode = fillAttrs!=null?fillAttrs.type: 0;
            if (fillMode> 0) {
                // Fill types: 1 is a solid color, 2 is a gradient over the shape's real bounds
                // (the cached texture is reused and only re-bounded), 3 is an image over the
                // view's own bounds, and 4 is a pattern.
                switch (fillMode) {
                    case 1:
                        Color color = fillAttrs.solid.color;
                        if (color != null)
                            paint = color;
                        break;
                    case 2:
                        Rectangle2D.Float bounds = realRect;
                        Rectangle rect = FontCache.getRect(bounds.x, bounds.y, bounds.width, bounds.height, zoom);
                        if (texture == null)
                            texture = FillPaintKit.createGradientFromView(textEffectAttrs.fill.gradient,rect);
                        else
                            texture.setBounds(rect);
                        paint = texture;
                        if(textEffectAttrs.fill.gradient!=null){
                            textEffectAttrs.fill.gradient.scaleValue=tempScale;
                        }
                        break;
                    case 3:
                        rect = FontCache.getRect(this.originX, this.originY, width, height, zoom);
                        paint = FillPaintKit.createImagePaintFromView(textEffectAttrs.fill.texture, rect);
                        break;
                    case 4:
                        paint = FillPaintKit.createTexturePaintFromView(fillAttrs.pattern);
                        break;
                }
            }
        }
        // The highlight mode is cleared while decorations are drawn and restored afterwards, so
        // the stored attributes keep their value.
        byte mode2 = fontAttrs.highlightMode;
        fontAttrs.highlightMode=0;
        // Decorations are drawn only for decorationType above 1.
        if (fontAttrs.decorationType> 1) {
            float disX = 0, disY = 0;
            float offsetValue= 0.5f;
            if((flags & 0x20)!= 0){
                offsetValue= 1.5f;
            }
            // The offset is in screen pixels, so dividing by zoom turns it into document units; at
            // zoom 2 it becomes 0.25, or 0.75 with bit 0x20 set.
            disX = offsetValue/zoom;
            disY = offsetValue/zoom;
            short uiDirection = direction;
            boolean horizontal = uiDirection==0||uiDirection==1;
            byte layoutMode = alignment;
            // An effect fill replaces the decoration background only when the attributes ask for a
            // background.
            if (fontAttrs.hasBackground && paint != null) {
                fontAttrs.backgroundPaint = paint;
            }
            BorderUtil.paintDecoration(this, fontAttrs,g,fontMetrics,textX - (horizontal ? 0 : disX), textY - (horizontal ? disY : 0), screenOffsetX, screenOffsetY,
                    width, height,shiftX,shiftY,uiDirection,layoutMode,0, zoom);
        }
        fontAttrs.highlightMode=mode2;
    }

    @Override
    public void setAscent(float ascent) {
        this.shiftY = ascent;
    }

    @Override
    public void setTabAlign(byte align){
        this.vAlignment = align;
    }

    /**
     * Translates the graphics to the shape's real position, clips it, draws it and its selection
     * handles, and then updates the shape's layout from where it now is.
     */
    private void paintShape(GraphicsContext g,float screenOffsetX,float screenOffsetY,float zoom){
        SimpleTextView container = (SimpleTextView)getContainer();
        // The fit scale computed in paintText applies only in view mode 9; in any other mode it is
        // reset here.
        if (container.getUI().getView().getMode() != 9) {
            zoomScale=1.0f;
            fitScaled=false;
        }
        double tempX;
        double tempY;
        // In location-point mode the shape's stored XY and its location point are zeroed first, so
        // getRealRect and getX measure the shape relative to this view.
        if (useLocationPoint) {
            Point2D point = autoShape.getLocationPoint();
            if (autoShape.getX(true) != 0||autoShape.getY(true) != 0) {
                autoShape.setXY(0, 0, true);
            }
            if(point!=null&&(point.getX()!=0||point.getY()!=0)){
                point.setLocation(0,0);
                autoShape.setLocationPoint(point);
            }
            WPShapeUtil.getRealRect(autoShape, realRect);
            tempX=((screenOffsetX + this.originX+autoShape.getX() - realRect.x)*zoom);
            tempY=( (screenOffsetY + this.originY+autoShape.getY() - realRect.y)*zoom);
        }else {
            WPShapeUtil.getRealRect(autoShape, realRect);
            tempX=((screenOffsetX + this.originX) - realRect.x)*zoom;
            tempY=((screenOffsetY + this.originY) - realRect.y)*zoom;
        }
        AffineTransform af = null;
        // Translation happens only when it is non-zero and the shape isn't being dragged; af keeps
        // the old transform so it can be restored below.
        if ((tempX != 0|| tempY != 0) && !autoShape.isDragging()) {
            af = g.getTransform();
            g.translate(tempX, tempY);
        }
        EditHandler aem = ((WPShapeMediator)container.getMediator()).getView();

        // Only shapes that are not inline are painted here.
        if (!inlineFlag) {
            int objType = 0;
            LayoutRoot root = getRoot();
            // The object kind comes from a root of type 18; a chart inside kind 2 is drawn with
            // SheetUtils.defaultIndex instead.
            if(root!=null&&root.getType()==18){
                SimpleRootView rootView =(SimpleRootView)root;
                objType= rootView.getObjectKind();
                if((autoShape.isChartType()||autoShape.isLinkChartType())&&objType== 2){
                    objType= SheetUtils.defaultIndex;
                }
            }
            ShapeEditor shapeEditor = autoShape.getDataByPointer();
            long specialFlag = ElementFactory.getAreaType(getElemStart(getDocument()));
            // outsideNote is false when the element's area type equals either of the two listed
            // values.
            boolean outsideNote= specialFlag != 1152921504606846976L && specialFlag != 2305843009213693952L;
            Object obj = GraphicsUtil.save(g);
            // Clipping applies when there is an editor and no table at the start offset, and the
            // content is either type 0 outside those areas or type 17.
            if (shapeEditor != null && (!TableUtils.hasTableAt(getDocument(), getStartOffset(getDocument()))
                    && (outsideNote&&shapeEditor.getContentType()== 0||shapeEditor.getContentType()== 17))) {
                float height = realRect.height;
                //裁剪高度不超过所在节的可用高度
                if(root!=null&&root.getType()==10){
                    LayoutView child = ((PageLayoutView)root).getChildView();
                    if(child.getType()==8&&TextUtils2.getHighBits(getStartOffset(getDocument())) != 1152921504606846976L&&TextUtils2.getHighBits(getStartOffset(getDocument()))!=2305843009213693952L){
                        LayoutView found = (SectionView2)BorderUtil.findChildView(this);
                        SectionView2 section = (SectionView2)(found!=null?found:child);
                        height = Math.min(realRect.height,section.getHeight()-section.topMargin);
                    }
                }
                Rectangle2D shape = new Rectangle();
                //按对象所在的栏裁剪
                if(columnWidths!=null&&columnWidths.length>0){
                    float tempWidth=0;
                    int k = columnWidths.length;
                    int i = 0;
                    while (i < columnWidths.length) {
                        tempWidth += columnWidths[i++];
                        if(realRect.x<tempWidth){
                            break;
                        }
                    }
                    if(i<k){
                        if(--i>=0){
                            shape.setFrame(realRect.x*zoom, realRect.y*zoom, columnWidths[i]*zoom, height*zoom);
                        }
                    }else {
                        shape.setFrame(realRect.x*zoom, realRect.y*zoom, realRect.width*zoom, height*zoom);
                    }
                }else {
                    shape.setFrame(realRect.x*zoom, realRect.y*zoom, realRect.width*zoom, height*zoom);
                }
                g.clip(shape);
            }
            // In fit-screen mode the current x translation is removed, the shape is moved so its
            // left edge sits at the fit margin, and the drawing is scaled by zoomScale; the saved
            // transform is restored afterwards.
            if(container.isFitScreenView()&&fitScaled){
                AffineTransform transform =g.getTransform();
                g.translate(-transform.getTranslateX(),(int)(screenOffsetY-zoomScale*screenOffsetY)*zoom);
                g.translate((-realRect.x)*zoom*zoomScale,0);
                g.translate((FitScreenView.fitMargin*zoom)*zoomScale,0);
                g.scale(zoomScale,zoomScale);
                WPShapeUtil.paintAutoShape(aem, g, autoShape, zoom, ShapeHandleUtil.isRealFont(g),objType);
                g.setTransform(transform);
            }else {
                WPShapeUtil.paintAutoShape(aem, g, autoShape, zoom, ShapeHandleUtil.isRealFont(g),objType);
            }
            GraphicsUtil.restore(g, obj);
            // Borders and handles are drawn only for a selected shape in location-point mode, and
            // only when the output is not both a print device and print preview.
            if (autoShape.isSelected()&&useLocationPoint) {
                if (!g.isPrintDevice() || !TextControl.isPrintPreview()) {
                    if (SelectionOps.isSelectionEnabled(container) && (!aem.getMediator().isMarkHide() || !ShapeHandleUtil.isInkMarkLine(this.autoShape))) {
                        WPShapeUtil.paintBorder(aem, g, autoShape, zoom, zoom, null);
                    }
                    if (SelectionOps.isSelectionEnabled(container) && ShapeHandleUtil.isVisibleForSelection(this.autoShape)) {
                         ShapeHandleUtil.drawMorphHandles(g, this.autoShape, zoom, zoom, null);
                    }
                    ShapeHandleUtil.drawLineEditHandles(aem, g, this.autoShape, zoom, zoom, null);
                }
            }
        }
        // The transform is restored before the layout update, so later drawing is not offset.
        if (af != null) {
            g.setTransform(af);
        }
        // After a paint that is not part of a drag, the shape layout is updated. A fit-screen
        // EWord is refreshed when the rounded position changes, for example x moving from 10.4 to
        // 10.6 rounds from 10 to 11.
        if(!autoShape.isDragging()) {
            //位置改变后刷新适应屏幕视图
            int tempX1 = Math.round(realRect.x);
            int tempY1 = Math.round(realRect.y);
            ShapeLayout.updateLayout(this, autoShape, realRect, true);
            if(container instanceof EWord&& container.isFitScreenView()){
                WPShapeUtil.getRealRect(autoShape, realRect);
                int tempX2 = Math.round(realRect.x);
                int tempY2 = Math.round(realRect.y);
                if(tempX1!=tempX2||tempY1!=tempY2){
                    ((EWord) container).refresh();
                }
            }
        }
    }

    @Override
    public void paintText(Document2 document, Element2 element6, DocAttrs docAttrs, ViewSpan viewSpan, LayoutState layoutState) {
        AttributeSet2 set = element.getAttributes();
        AttributeSet2 pSet = element6==null?null:element6.getAttributes();
        WPStyleManager sm = (WPStyleManager) document.getAttributeStyleManager();
        // A filter that is not extended takes fonts and effects from style 0 plus the element's
        // other attributes; an extended filter takes them from the element and its parent.
        if (!docAttrs.attrFilter.extended) {
            fontMetrics = FontCache.getCmpstMetrics(FontCache.getStyleCmpstFont(sm, set, pSet, 0));
            ESimpleAttributeSet extAttr = new ESimpleAttributeSet(sm.getStyleByID(0));
            fontAttrs = sm.getCharFontAttrsForView(extAttr, extAttr, element.getOtherAttr());
            textEffectAttrs = sm.getTextEffectAttrsForView(extAttr, extAttr, element.getOtherAttr());
        } else {
            EIOCmpstFont cmpstFont = FontCache.getCmpstFontForView(set, pSet, sm, false);
            // For element type 23 the font is rescaled to style 30's size. If that size times
            // Units.scaleFactor is 12 and the font size is 24, the factor is 0.5.
            if (docAttrs.attrFilter.elementType == 23) {
                ESimpleAttributeSet attrSet = new ESimpleAttributeSet(sm.getStyleByID(30));
                float factor = sm.getFontSize(attrSet, attrSet)*Units.scaleFactor/cmpstFont.getSize();
                cmpstFont = FontCache.deriveZoomedFont(cmpstFont, factor);
            }
            fontMetrics = FontCache.getCmpstMetrics(cmpstFont);
            fontAttrs = sm.getCharFontAttrsForView(docAttrs.attrFilter, set, pSet, element.getOtherAttr());
            textEffectAttrs = sm.getTextEffectAttrsForView(docAttrs.attrFilter, set, pSet, element.getOtherAttr());
        }
        isFarEast = sm.isFarEastScript(set, pSet);
        int autoshape = sm.getAutoshape(set);
        autoShape = (ShapeObject) ElementUtil.getObject(document.getAuxSheet(), 49, autoshape);
        if(autoShape!=null) {
            // Layout type 6 inside element type 16 is never inline; otherwise BorderUtil decides,
            // and a shared document attribute equal to 2 forces not inline.
            if(autoShape.getLayoutType() == 6 && docAttrs.attrFilter.elementType == 16){
                inlineFlag = false;
            }else {
                inlineFlag = BorderUtil.computeInlineFlag(autoShape, docAttrs.attrFilter.elementType);
            }
            if (document != null && ShortTableSearch.findValue(document.getSharedAttrLib().attrs(268435467, document.getAttrsID()), -387) == 2) {
                inlineFlag = false;
            }
            if(autoShape!=null&&realRect==null){
                realRect = new Rectangle2D.Float();
            }
            useLocationPoint=ElementFactory.getAreaType(getStartOffset(document)) == 5764607523034234880L;
            // isPicture is updated only for element type 10 outside location-point mode; in every
            // other case it keeps its earlier value.
            if(autoShape!=null&&!useLocationPoint&&docAttrs.attrFilter.elementType==10) {
                ShapeEditor shapeEditor = autoShape.getDataByPointer();
                isPicture=shapeEditor!=null&&shapeEditor.getContentType() == 17;
            }
        }
        // 0xdf clears exactly bit 0x20, so the bit always follows the current layoutFlag.
        flags = docAttrs.layoutFlag== 1?(byte)(flags|0x20):(byte)(flags&0xdf);
        // Type 18 is above 1, so paint will draw decorations for auto-flagged text when bidiMode
        // is 0.
        if (fontAttrs.autoFlag && docAttrs.bidiMode==0) {
            fontAttrs.decorationType = 18;
        }
        // Border and shading are rebuilt only for extended filters that are not filtered.
        if (docAttrs.attrFilter.extended&&!docAttrs.attrFilter.filtered) {
            this.border = BorderUtil.createBorderInfo(document, element6,this);
            this.shading=BorderUtil.createBorderInfoAlt(document, element6,this);
        }
        // The nearest ancestor of type 3 gets a maximum font size of 150.
        LayoutView p = getParent();
        while (p!=null&&p.getType() != 3){
            p=p.getParent();
        }
        if(p!=null){
            ((PageContainerView)p).setMaxFontSize(150.0F);
        }
        float[] columnSpaces = layoutState.columnSpaces;
        columnWidths=layoutState.columnWidths;
        // Cleared so the next gradient paint builds a new paint from the current attributes.
        texture=null;
        ShapeObject shape = autoShape;
        // The extent along the line (height for directions other than 0 and 1, width otherwise) is
        // compared with the available width. For example, 300 available against 600 gives
        // zoomScale 0.5 with fitScaled true, and anything that fits gives 1.
        if(shape!=null&&viewSpan.delZoomWidth){
            float measureValue =0f;
            if(direction != 0 && direction != 1){
                if(shape!=null){
                    measureValue=WPShapeUtil.getRealRect(shape, realRect).height;
                }
            }else {
                if(shape!=null){
                    measureValue=WPShapeUtil.getRealRect(shape, realRect).width;
                }
            }
            float availableWidth = viewSpan.availableWidth;
            if(availableWidth<measureValue) {
                zoomScale=availableWidth/measureValue;
                fitScaled=true;
            }else {
                zoomScale=1.0f;
                fitScaled=false;
            }
        }else {
            zoomScale=1.0f;
            fitScaled=false;
        }
    }

    @Override
    public int getIndexInBlock() {
        return indexInBlock;
    }

    @Override
    public int findBreakPosition(Document2 document, DocAttrs docAttrs, LayoutState layoutState, ViewSpan viewSpan, float bottomMargin, int order, Element2 element6)
    {
        int val = 0;
        short direction = this.direction;
        if (direction != 0 && direction != 1){
            // Bit 4 of order decides whether an oversized shape is still accepted. For example,
            // height 210 against bottomMargin 200 with bit 4 set and isPicture true gives 2, since
            // 10 ≥ 0.5.
            boolean useBullet = TextLayout.isBitSet(order, 4);
            setHeight(autoShape==null?0: WPShapeUtil.getRealRect(autoShape,realRect).height);
            if (height > bottomMargin)
            {
                if (!useBullet) {
                    length=0;
                    val = 1; //放不下
                }
                else
                    val = (isPicture&&(height - bottomMargin)>=0.5f) ? 2:0;
            }
        }else{
            boolean useRule = TextLayout.isBitSet(order, 4);
            // Under wrap mode 2, a hidden comment just before the start offset also makes the
            // shape accepted.
            if (!useRule&&layoutState.wrapMode== 2)
            {
                Element2 leaf = document.getLeaf(getStartOffset(document) - 1);
                if (leaf != null && document.getAttributeStyleManager().isCommentHidden(leaf))
                    useRule = true;
            }
            // Without bit 29, a shape whose layout type isn't 6 is dropped, so the width becomes 0
            // and always fits.
            if (autoShape != null && autoShape.getLayoutType() != 6 && !TextLayout.isBitSet(order, 29)) {
                autoShape=null;
            }
            setWidth(autoShape==null?0: WPShapeUtil.getRealRect(autoShape,realRect).width);
            if (width > bottomMargin)
            {
                if (!useRule) {
                    length=0;
                    val = 1;
                }else {
                    val = (isPicture && ((width - bottomMargin) >= 0.5f)) ? 2 : 0;
                }
            }
        }
        LayoutRoot root = getRoot();
        // Roots of type 18 or 68 update the shape layout right after sizing.
        if (root != null && (root.getType() == 18 || root.getType() == 68)) {
            ShapeLayout.updateLayout(this, autoShape, realRect, true);
        }
        return val;
    }

    @Override
    public void setHighlighted(boolean highlighted) {
    }

    @Override
    public CharAttrs getTextModel() {
        return fontAttrs;
    }

    @Override
    public EIOCmpstFontMetrics getFontMetrics() {
        return fontMetrics;
    }

    @Override
    public int getStartIndex() {
        return length;
    }

    @Override
    public float getAdjustPosition() {
        return fontAttrs.adjustOffset;
    }

    @Override
    public float getAlignment(int lineAlign) {
        if(autoShape!=null){
            autoShape.getDataByPointer();
        }
        return 1.0F;
    }

    @Override
    public Object getCopy() {
        AutoShapeView sv = new AutoShapeView(element);
        sv.offset=offset;
        sv.length=length;
        sv.fontMetrics=fontMetrics;
        return sv;
    }

    @Override
    public long getElemEnd(Document2 document) {
        return document.getLeafEndOffset(getStartOffset(document));
    }

    @Override
    public long getElemStart(Document2 document) {
        return document.getLeafStartOffset(getStartOffset(document));
    }

    @Override
    public long getEndOffset(Document2 document) {
        return getStartOffset(document) + length;
    }

    @Override
    public MemBlock getMemBlock() {
        return memBlock;
    }

    @Override
    public int getOffset() {
        return offset;
    }

    @Override
    public long getPosStepCoord(long pos, boolean forward, boolean adjust, boolean[] info, boolean isRTLMode) {
        Document2 doc = getDocument();
        if (pos < 0) {
            boolean isEnd;
            if (pos == -1) {
                if (direction == 1 || direction == 3) {
                    isEnd = true;
                } else {
                    isEnd = false;
                }
            } else {
                if (direction == 0 || direction == 2) {
                    isEnd = true;
                } else {
                    isEnd = false;
                }
            }
            if (isEnd) {
                info[0] = true;
                return getEndOffset(doc);
            }else {
                info[0] = false;
                return getStartOffset(doc);
            }
        } else {
            int direction = this.direction;
            // Directions 1 and 3 run against offset order, so the step direction is flipped before
            // delegating.
            if (direction == 1 || direction == 3) {
                forward = !forward; // reverse direction
            }
            return getPosStepOffset(pos, forward, adjust, info, isRTLMode);
        }
    }

    @Override
    public long getPosStepOffset(long pos, boolean forward, boolean adjust, boolean[] info, boolean isRTLMode) {

        Document2 doc = getDocument();
        if (pos == -1){
            info[0] = false;
            return getStartOffset(doc);
        }else if (pos == -2){
            info[0] = true;
            return getEndOffset(doc);
        }
        long p;
        if (!forward){
            p = getStartOffset(doc);
            if (pos - 1 < p) {
                return -1;
            } else {
                info[0] = false;
                return p;
            }
        } else {
            p = getEndOffset(doc);
            if (pos + 1 > p) {
                return -2;
            } else {
                info[0] = true;
                return p;
            }
        }
    }

    @Override
    public long getStartOffset(Document2 document) {
        return parentElemStart() + offset;
    }

    @Override
    public int getType() {
        return 22;
    }

    @Override
    public byte getBidiLevel() {
        return vAlignment;
    }

    /**
     * 根据视图空间中的坐标，得到文档中的位置。
     */
    @Override
    public synchronized long viewToModel(float xx, float yy, boolean[] backward, boolean isRTLMode) {
        Document2 doc = getDocument();
        boolean isBackward;
        int direction = this.direction;
        // A point past the midpoint in reading order maps to the end offset. For example, in
        // direction 0 with originX 100 and width 40, x = 125 is past 120 and gives the end.
        if (direction == 0) {
            isBackward = xx > this.originX + width / 2;
        } else if (direction == 1) {
            isBackward = xx < this.originX + width / 2;
        } else if (direction == 2) {
            isBackward = yy > this.originY + height / 2;
        }else {
            isBackward = yy < this.originY + height/2;
        }

        if (isBackward) {
            backward[0] = true;
            return getEndOffset(doc);
        } else {
            backward[0] = false;
            return getStartOffset(doc);
        }

    }

    /**
     * 根据文档中的位置，得到视图空间中相应位置的边框。
     */
    @Override
    public synchronized FloatRectangle modelToView(long pos, boolean backward, FloatRectangle rect) {
        Document2 doc = getDocument();
        FloatRectangle r = getViewBounds(rect);
        long offset = getStartOffset(doc);

        float tabValue = 0;
        int direction = this.direction;

        float x;
        float y;
        float width=0;
        float height=fontMetrics.getHeight(fontAttrs);
        if (direction == 0) {
            if (pos <= offset){
                x = r.x - tabValue;
                y = r.y;
            } else {
                x = (r.x + r.width + tabValue);
                y = r.y;
            }
        } else if (direction == 1) {
            if (pos <= offset){
                x = (r.x + r.width + tabValue);
                y = r.y;
            }else {
                x = r.x - tabValue;
                y = r.y;
            }
        } else if (direction == 2) {
            if (pos <= offset){
                x = r.x;
                y = r.y - tabValue;
            } else {
                x = r.x;
                y = (r.y + r.height + tabValue);
            }
        } else {
            if (pos <= offset){
                x = r.x;
                y = (r.y + r.height + tabValue);
            }else {
                x = r.x;
                // In direction 3 the trailing edge is the top, and the top inset is also
                // subtracted there.
                y = r.y - tabValue - this.topInset;
            }
        }

        r.setBounds(x, y, width, height);
        return r;
    }

}
