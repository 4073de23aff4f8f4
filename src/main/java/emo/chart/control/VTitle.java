/*
 * Manages one chart title, selected by titleIndex: it sizes the title from its stored text and
 * attributes, paints its frame and text, and runs in-place editing through a SimpleTextView
 * overlay. getPreferredSize, which layoutElement calls, sets the title's size and fills label with
 * its wrapped lines; draw then uses label to pick between painting lines by hand and laying the
 * text out in the chart's shared TextObjectEditor. beginEdit creates obj and the overlay,
 * changedUpdate keeps the overlay sized and inside the chart while typing, and stopEdit writes the
 * text back or removes the title. stopEdit needs a prior beginEdit, because it reads obj without a
 * null check.
 */
package emo.chart.control;

import emo.commonkit.ChartUtils;
import com.android.java.awt.Rectangle;
import android.view.View;

import app.chart.render.AppUtil;
import doc.model.api.AttributeSet2;
import doc.model.api.Document2;
import doc.model.api.DocumentEvent;
import app.editor2.TextObjectEditor;
import layout.view.ContentMeasure;

import com.android.java.awt.Color;
import com.android.java.awt.Dimension;
import com.android.java.awt.geom.Rectangle2D;
import com.android.java.awt.Graphics2D;
import com.android.java.awt.Graphics;

import emo.chart.model.ChartDataUtils;
import emo.commonkit.ChartAttrUtil;
import emo.commonkit.ShapeHelper;
import emo.commonkit.font.EIOCmpstFont;
import emo.commonkit.font.EIOCmpstFontMetrics;
import emo.commonkit.font.GraphicsContext;
import app.commonobj.style.TextAttribute2;
import emo.doors.AbstractDoorsObject;
import emo.graphics.function.ShapeHandleUtil;
import emo.graphics.objects.SolidObject;
import emo.main.MainApp;
import emo.simpletext.control.SimpleTextView;
import emo.simpletext.control.TextChangeListener;
import emo.simpletext.model.AttributeUtil;
import emo.simpletext.model.ESimpleAttributeSet;
import emo.simpletext.model.STAttrStyleManager;
import emo.simpletext.model.Text;
import emo.simpletext.view.CharAttrs;
import emo.simpletext.view.ContainerView;
import emo.simpletext.view.TextLayout;
import emo.ss.ctrl.SheetView;
import emo.wp.control.SelectionOps;
import emo.wp.control.TextObject;

/**
 * 图表中各种标题
 */
public class VTitle extends ChartInteriorRegion implements TextChangeListener {

    /**
     * Text object being edited: created by beginEdit, set to null by stopEdit and dispose;
     * getTextObj returns it when the stored title is not an editor object.
     */
    private TextObject obj;
    /**
     * Wrapped lines set by getPreferredSize and split on '\n' by the single-line branch of draw;
     * while it is null, draw always takes the laid-out branch.
     */
    private String label;

    /**
     * Picks which title's attributes every read and write uses; 0 is placed in chart coordinates,
     * other values relative to the chart area, and -1 makes getText return null.
     */
    private int titleIndex;
    /**
     * True from beginEdit until stopEdit; draw paints nothing while it is set.
     */
    private boolean isEdit;
    /**
     * Layout limits for the title text. For titleIndex 0, getPreferredSize recomputes them on each
     * call (model size 500x300 gives 392x146); other titles get them from setMaxWidth and
     * setMaxHeight.
     */
    private int maxWidth;
    private int maxHeight;

    public VTitle(VChart chart) {
        super(chart);
    }

    /**
     * Callers clamp a negative result to 0 and use it to inset the text inside the frame.
     */
    private int getLineWidth() {
        return ChartAttrUtil.readIntAttrFull(chart.isheet, chart.chartIndex, 786432, titleIndex, 27, -153);
    }

    /**
     * 获取段落属性，主要用于设置段落的对齐方式
     */
    private ESimpleAttributeSet getParaAttrs(SimpleTextView SimpleTextView) {
        // Paragraph alignment comes from the vertical alignment for vertical text and from the
        // horizontal alignment otherwise, so it always follows the text flow.
        Document2 document2 = SimpleTextView.getDocument();
        STAttrStyleManager sm = document2.getAttributeStyleManager();
        ESimpleAttributeSet parasContentAttrs = new ESimpleAttributeSet();
        int alignInfo;
        if (isVertical()) {//竖排文本时，标题的垂直对齐方式即为段落对齐方式
            alignInfo = getVerAligmentInfo();
        } else {
            alignInfo = getHorAligmentInfo();
        }
        // Values 0 to 4 pass through unchanged; any other value leaves no paragraph alignment in
        // the set.
        if (alignInfo == 0) {
            sm.setParaAlignType(parasContentAttrs, 0);
        } else if (alignInfo == 1) {
            sm.setParaAlignType(parasContentAttrs, 1);
        } else if (alignInfo == 2) {
            sm.setParaAlignType(parasContentAttrs, 2);
        } else if (alignInfo == 3) {
            sm.setParaAlignType(parasContentAttrs, 3);
        } else if (alignInfo == 4) {
            sm.setParaAlignType(parasContentAttrs, 4);
        }
        // The start/end control-character flag is set whatever the alignment.
        sm.setControlStartEndChar(parasContentAttrs, true);
        return parasContentAttrs;
    }

    /**
     * 获取节的属性，节的对齐方式取与段落对齐方式相对的另一方向
     */
    private ESimpleAttributeSet getSectionAttrs(SimpleTextView SimpleTextView) {
        // Section alignment uses the axis across the text flow: horizontal alignment for vertical
        // text, vertical alignment otherwise.
        Document2 document2 = SimpleTextView.getDocument();
        STAttrStyleManager sm = document2.getAttributeStyleManager();
        ESimpleAttributeSet parasContentAttrs = new ESimpleAttributeSet();
        int alignInfo;
        if (isVertical()) {
            alignInfo = getHorAligmentInfo();
        } else {
            alignInfo = getVerAligmentInfo();
        }
        // Values 0 to 2 pass through, while 3 and 4 both become section alignment 3 (an alignment
        // of 4 gives 3); other values add nothing.
        if (alignInfo == 0) {
            sm.setSectionAlignType(parasContentAttrs, 0);
        } else if (alignInfo == 1) {
            sm.setSectionAlignType(parasContentAttrs, 1);
        } else if (alignInfo == 2) {
            sm.setSectionAlignType(parasContentAttrs, 2);
        } else if (alignInfo == 3 || alignInfo == 4) {
            sm.setSectionAlignType(parasContentAttrs, 3);
        }
        return parasContentAttrs;
    }

    private ESimpleAttributeSet getSectionAttrs(SimpleTextView SimpleTextView, int textDra) {// 文字朝向
        // Holds only a text direction; every caller in this class passes 5 when isVertical() is
        // true.
        Document2 document2 = SimpleTextView.getDocument();
        STAttrStyleManager sm = document2.getAttributeStyleManager();
        ESimpleAttributeSet parasContentAttrs = new ESimpleAttributeSet();
        sm.setTextDirection(parasContentAttrs, textDra);
        return parasContentAttrs;
    }

    public void beginEdit() {
        // Resetting updateX to 0 makes the first changedUpdate take the editor's current position
        // as the anchor it keeps centred on.
        updateX = 0;
        isEdit = true;
        chart.hideTip();
        // A stored object of type 4325376 is loaded as plain Text; any other non-null object is
        // read as a TextObject range; with no title object the editor starts empty.
        AbstractDoorsObject doorsObj = getText();
        float scale = chart.getWidthScale();
        obj = new TextObject(chart.isheet, 19);
        SimpleTextView SimpleTextView = SelectionOps.createTextEditor(obj.getCellObjectSheet(), 19);
        obj.setEWord(SimpleTextView);
        if (doorsObj != null && doorsObj.getDoorsObjectType() == 4325376) {
            Text text = (Text) doorsObj;
            text.setAttrsID(getShareTextAttIndex(true), chart.isheet);//如果是style文本，则默认不支持图表对象级别的自动缩放
            obj.setTextObj(text, maxWidth, maxHeight, 0);
        } else if (doorsObj != null) {
            obj.setValue(((TextObject) doorsObj).getRange(), maxWidth, maxHeight, 0);
        }
        // The editor always works on unrotated text, whatever getDegree() returns.
        if (obj.getView() != null) {
            obj.getView().setAngle(0);
        }
        // Vertical titles get section direction 5; any other title is forced to direction 0.
        if (isVertical()) {
            obj.setSectionAttrs(getSectionAttrs(SimpleTextView, 5));
        } else {
            obj.setDirection(0);
        }
        obj.setParaAttrs(getParaAttrs(SimpleTextView));
        // Only editor-type objects (3670016) are laid out again, so the paragraph attributes just
        // applied change their layout.
        if (doorsObj != null && doorsObj.getDoorsObjectType() == 3670016) {
            obj.doLayout(maxWidth, maxHeight);//重新算一遍
        }
        int x, y;
        // Axis titles are stored relative to the chart area, so that area's view offset is added;
        // the chart title's view position is already absolute.
        if (titleIndex != 0) {
            x = getViewX() + chart.getChartArea().getViewX();
            y = getViewY() + chart.getChartArea().getViewY();
        } else {
            // 已经按照缩放比例换算的位置
            x = getViewX();
            y = getViewY();
        }
        // A negative coordinate becomes 3 pixels so the editor starts inside the chart.
        if (x < 0) {
            x = 3;
        }
        if (y < 0) {
            y = 3;
        }
        // The chart shape's bounds are mapped into container pixels (view scale horizontally, view
        // scale divided by the width/height ratio vertically, plus the view location), and that
        // origin is added to x and y.
        SolidObject solid = (SolidObject) chart.getApplicatinChart().getSolidObject();
        Rectangle2D.Float bounds = solid.getRectBounds();
        ShapeHandleUtil.transformRect(bounds, chart.getContainer().getViewScale(), chart.getContainer().getViewScale() / chart.getContainer().getWHScale(),
                chart.getContainer().getViewLocation());
        x += (int) bounds.getX();
        y += (int) bounds.getY();
        // The overlay is shown and attached to the container component before obj.beginEdit
        // positions it.
        SimpleTextView.setVisibility(View.VISIBLE);
        SimpleTextView.setBackgroundColor(Color.WHITE.getRGB());
        if (chart.getContainer() != null) {
            chart.getContainer().getComponent().addView(SimpleTextView);
        }
        obj.beginEdit(chart.getContainer().getComponent(), x, y, maxWidth, maxHeight, 0, scale);
        // Registering this object makes text changes call changedUpdate, which resizes the
        // overlay.
        SimpleTextView.addViewChangeListener(this);
        // The undo manager is installed only if a sheet view is active; stopEdit detaches it
        // again.
        SheetView activeTable = MainApp.getInstance().getActiveTable();
        if (activeTable != null) {
            activeTable.installUndoManager(SimpleTextView);
        }
        // Called once right away so the overlay gets its bounds before the first keystroke; the
        // event argument is not read.
        changedUpdate(null);
        SimpleTextView.requestFocus();
        SimpleTextView.showSoftInput();
        if (MainApp.getInstance().getAppType() == 1
                && MainApp.getInstance().getEWord() != null) {
            MainApp.getInstance().getEWord().refresh();
        }
    }

    /**
     * Last x and width given to the overlay. Because changedUpdate clamps x to at least 3, updateX
     * is 0 only after beginEdit resets it.
     */
    private int updateX, updateW;

    @Override
    public void changedUpdate(DocumentEvent e) {
        // Same mapping as in beginEdit; width and height become the chart's right and bottom edges
        // in container pixels.
        SolidObject solid = (SolidObject) chart.getApplicatinChart().getSolidObject();
        Rectangle2D.Float bounds = solid.getRectBounds();
        ShapeHandleUtil.transformRect(bounds, chart.getContainer().getViewScale(), chart.getContainer().getViewScale() / chart.getContainer().getWHScale(),
                chart.getContainer().getViewLocation());
        int width = (int) (bounds.getX() + chart.getViewWidth());//图表整体边界
        int height = (int) (bounds.getY() + chart.getViewHeight());

        SimpleTextView SimpleTextView = obj.getEWord();
        ContainerView measure = SimpleTextView.getUI().getView();

        int x = (int) SimpleTextView.getX();
        int y = (int) SimpleTextView.getY();
        // Content size is multiplied by the chart width scale on both axes.
        int w = (int) (measure.getContentWidth() * chart.getWidthScale());
        int h = (int) (measure.getContentHeight() * chart.getWidthScale());//此处的wScale即整个图表的缩放比例

        if (updateX == 0) {
            updateX = x;
            updateW = w;
        }

        // 保持编辑框中心位置不变
        x = updateX + updateW / 2 - w / 2;

        // Pulls the editor back to 3 pixels inside the right edge.
        if (x + w > width) {//右侧越界
            x = width - w - 3;
        }

        // Runs after the right-edge check, so an editor wider than the chart ends up pinned 3
        // pixels from the left.
        if (x < 3) {
            x = 3;//最小的间距
        }

        // The bottom keeps a 10-unit margin scaled by the chart; y moves up only, and the top edge
        // is not checked.
        int margin = (int) (10 * chart.getWidthScale());
        if (y + h + margin > height) {//下侧越界
            y = height - margin - h;
        }

        SimpleTextView.setBounds(x, y, w, h);

        // Stored so the next call centres on this box.
        updateX = x;
        updateW = w;
    }

    /**
     * 释放资源
     */
    public void dispose() {
        // Only drops references; the overlay view is not removed here.
        if (obj != null) {
            obj = null;
        }
        label = null;
    }

    @Override
    public void draw(Graphics iDev, boolean isPaper, int status, float xScale, float yScale) {
        // While editing, the overlay added by beginEdit shows the text instead.
        if (isEdit) {//编辑了的不给画
            return;
        }
        int yCat = -1;

        // x categories come from the first series in this order (series 0 if there is none); the
        // category kind is the high 16 bits of the category index, so 0x30005 gives 3.
        int[] order = ChartDataUtils.getSeriesIndicesOrdered(chart.isheet, chart.chartIndex, true, false, false);
        if (order == null) {
            order = new int[]{0};
        }
        //x轴类别序值
        int xIndex = order[0];
        int categoryIndex = ChartAttrUtil.getCategoryIndex(chart.isheet, chart.chartIndex, xIndex);
        //以数据类型判断x轴的类别类型
        int xCat = (categoryIndex >> 16);

        //y轴类别序值
        order = ChartDataUtils.getSeriesIndicesOrdered(chart.isheet, chart.chartIndex, false, false, false);
        // With no series in this order, yCat stays -1, which the skip rules below treat like a
        // matching kind.
        if (order != null) {
            int yIndex = order[0];
            categoryIndex = ChartAttrUtil.getCategoryIndex(chart.isheet, chart.chartIndex, yIndex);
            yCat = (categoryIndex >> 16);
        }

        // 部分图表类型下不绘制对应的轴标题
        if ((titleIndex == 1 || titleIndex == 2) && (xCat == 3 || xCat == 6)) {
            // Axis titles 1 and 2 are never drawn when the x category kind is 3 or 6.
            return;
        }
        else if ((xCat == 3 || xCat == 6) && (yCat != -1 && (yCat == 3 || yCat == 6) || yCat == -1) && titleIndex != 0) {
            // When the x kind is 3 or 6 and the y kind is also 3 or 6, or absent, every title
            // except 0 is skipped.
            return;
        }
        else if ((titleIndex == 1 || titleIndex == 2) && xCat == 7) {
            return;
        }
        else if (xCat == 7 && (yCat != -1 && yCat == 7 || yCat == -1)
                && titleIndex != 0 && titleIndex != 6) {
            // When the x kind is 7 and the y kind is 7 or absent, every title except 0 and 6 is
            // skipped.
            return;
        }
        Graphics2D appDev = (Graphics2D) iDev;
        appDev.getPaint();
        appDev.getStroke();
        // Model coordinates, clamped below so the frame stays inside the chart.
        int x = getX();
        int y = getY();
        int width = getWidth();
        int height = getHeight();

        //标题相对于chart - 左边不越过0，上边不越过0，右不越过 chart区，下不越过 chart区
        int chartWidth = this.chart.getModelWidth();
        int chartHeight = this.chart.getModelHeight();
        // Axis titles are clamped in chart space by adding the chart area origin: chartWidth 500,
        // vx 40, width 100 and x 380 give 523 > 500, so x = 500 - 100 - 40 - 3 = 357.
        if (titleIndex != 0) {
            //坐标轴标题
            ChartInteriorRegion chartArea = chart.getChartArea();
            int vx = chartArea.getX();
            int vy = chartArea.getY();
            if (x + vx < 0) {
                x = 3 - vx;
            }
            if (y + vy < 0) {
                y = 3 - vy;
            }
            if ((x + width) + vx + 3 > chartWidth) {
                x = chartWidth - width - vx - 3;
            }
            if ((y + height) + vy + 3 > chartHeight) {
                y = chartHeight - height - vy - 3;
            }
        } else {
            if (x < 0) {
                x = 3;
            }
            if (y < 0) {
                y = 3;
            }
            if ((x + width) + 3 > chartWidth) {
                x = chartWidth - width - 3;
            }
            if (y + height > chartHeight) {
                y = chartHeight - height - 3;
            }
        }

        // The canvas is saved so the fill and border drawing is undone before the text is painted.
        GraphicsContext g2d = (GraphicsContext) iDev;
        g2d.getCanvas().save();
        int txtFillIndex = getShareFillStyleIndex();
        // A fill is painted when the fill value is above 1 or when bit 2 of the style flags (the
        // shadow bit also read by hasShadow) is set.
        int transparent = ChartAttrUtil.readIntAttrChecked(chart.isheet, 268435479, txtFillIndex, -210);
        int styleFlags = ChartAttrUtil.readIntAttrStored(chart.isheet, chart.chartIndex, 786432, titleIndex, -187);
        boolean hasShadow = ChartAttrUtil.isBitSet(styleFlags, 2);
        if (transparent > 1 || hasShadow) {
            // The shadow goes down first and the fill is painted over it, both on the scaled
            // rectangle.
            if (hasShadow) {//先画阴影
                float ax = x * xScale;
                float ay = y * yScale;
                float aw = width * xScale;
                float ah = height * yScale;
                AppUtil.tempRect.setRect(ax, ay, aw, ah);
                AppUtil.drawShadow(g2d, AppUtil.tempRect, 2, (int) (3 * xScale), status);
                AppUtil.fillArea(chart.isheet, -3, getShareFillStyleIndex(), iDev, ax, ay, aw, ah, -1, isPaper, status, false);
            } else {
                AppUtil.fillArea(chart.isheet, -3, getShareFillStyleIndex(), g2d, x * xScale, y * yScale, width * xScale, height * yScale, -1, isPaper, status, false);
            }
        }

        // The border follows the same rule, drawn when its fill type is above 1 or the title has a
        // shadow.
        int style = getShareLineStyleIndex();
        int fillType = ChartAttrUtil.readIntAttrChecked(chart.isheet, 268435487, style, -155);
        boolean containsStroke = AppUtil.isScaledLine(chart.isheet, style, false);
        if (fillType > 1 || hasShadow) {
            if (containsStroke) {
                g2d.scale(1.0, 1.0);
            }

            AppUtil.drawBorder(true, chart.isheet, -3, style, iDev,
                    x * xScale, y * yScale, width * xScale, height * yScale, -1F, -1, null,
                    -1, isPaper, status, xScale);
            if (containsStroke) {
                g2d.scale(1.0, 1.0);
            }
        }

        g2d.getCanvas().restore();
        AbstractDoorsObject txt = getText();
        // Without a title object only the frame is drawn.
        if (txt == null) {
            return;
        }
        int lw = getLineWidth();
        lw = lw < 0 ? 0 : lw;

        g2d.getCanvas().save();
        // Plain Text titles are placed in view pixels at this scale, with the same 3-pixel
        // clamping as the model rectangle above.
        if (txt.getDoorsObjectType() == 4325376) {
            int viewX = getViewX(xScale);
            int viewY = getViewY(yScale);
            int viewWidth = getViewWidth(xScale);
            int viewHeight = getViewHeight(yScale);
            int viewChartW = chart.getViewWidth(xScale);
            int viewChartH = chart.getViewHeight(yScale);

            if (titleIndex != 0) {
                ChartInteriorRegion chartArea = chart.getChartArea();
                int vx = chartArea.getViewX();
                int vy = chartArea.getViewY();
                if (viewX + vx < 0) {
                    viewX = 3 - vx;
                }
                if (viewY + vy < 0) {
                    viewY = 3 - vy;
                }
                if ((viewX + viewWidth) + vx + 3 > viewChartW) {
                    viewX = viewChartW - viewWidth - vx - 3;
                }
                if ((viewY + viewHeight) + vy + 3 > viewChartH) {
                    viewY = viewChartH - viewHeight - vy - 3;
                }
            } else {
                if (viewX < 0) {
                    viewX = 3;
                }
                if (viewY < 0) {
                    viewY = 3;
                }
                if ((viewX + viewWidth) + 3 > viewChartW) {
                    viewX = viewChartW - viewWidth - 3;
                }
                if (viewY + viewHeight > viewChartH) {
                    viewY = viewChartH - viewHeight - 3;
                }
            }

            int isWrap = ChartAttrUtil.readIntAttrStored(chart.isheet, chart.chartIndex, 786432, titleIndex, 26);
            // Takes the laid-out branch when wrapping is not -1 and the text is rotated, vertical
            // or not horizontally aligned 1, or when label is null because getPreferredSize has
            // not run; otherwise the lines are drawn by hand.
            if (isWrap != -1 && (getDegree() != 0 || isVertical() || getHorAligmentInfo() != 1) || label == null) {
                // The chart's shared editor is used here; its paragraph and section attributes are
                // copied first and put back at the end, so the editor is left as found.
                TextObjectEditor eObj = chart.getTextObject();
                SimpleTextView SimpleTextView = eObj.getEWord();
                Document2 doc = SimpleTextView.getDocument();
                AttributeSet2 att = eObj.getParaAttrs(eObj.getRange().getStartOffset(doc));
                ESimpleAttributeSet paraAttrs = new ESimpleAttributeSet(att, doc);//保存原段落属性，绘制后恢复
                STAttrStyleManager sm = doc.getAttributeStyleManager();
                sm.setParaAlignType(paraAttrs, sm.getParaAlignType(paraAttrs));
                AttributeSet2 sectionAtt = chart.getTextObject().getSectionAttrs();
                ESimpleAttributeSet sectionAttrs1 = new ESimpleAttributeSet(sectionAtt, doc);
                sm.setSectionAlignType(sectionAttrs1, sm.getSectionAlignType(sectionAttrs1));

                Text newText = chart.getText();
                // The font is scaled by the smaller of xScale and yScale so the text fits both
                // axes.
                newText.setAttrsID(getShareTextAttIndex(false, xScale < yScale ? xScale : yScale), chart.isheet);
                newText.setText(((Text) txt).getText().toCharArray());
                // Layout limits are scaled by the chart's width and height scales, and the angle
                // is passed in radians.
                eObj.setTextObj(newText, maxWidth * chart.getWidthScale(), maxHeight * chart.getHeightScale(), Math.toRadians(getDegree()), false);
                eObj.setParaAttrs(getParaAttrs(SimpleTextView));
                eObj.setSectionAttrs(getSectionAttrs(SimpleTextView));

                // The vertical direction must be set after setSectionAttrs, which would otherwise
                // replace it.
                if (isVertical()) {
                    eObj.setSectionAttrs(getSectionAttrs(SimpleTextView, 5));
                } else {
                    eObj.setDirection(0);
                }

                // 文字起始位置为框的实际起始点加上线宽和两个像素
                float tx = viewX + lw + 2;
                float ty = viewY + lw + 2;
                // With viewWidth 200 and lw 2, the text box is 196 wide and starts 4 pixels in.
                float w = viewWidth - lw * 2;
                float h = viewHeight - lw * 2;
                eObj.paint(g2d, tx, ty, w, h, (float) Math.toRadians(getDegree()), -1, 1F, 1F, false, status, isPaper);

                eObj.setParaAttrs(paraAttrs);
                eObj.setSectionAttrs(sectionAttrs1);
            } else {
                //单行文本
                int txtAttrIndex = getShareTextAttIndex(false, xScale < yScale ? xScale : yScale);
                EIOCmpstFontMetrics fm = AppUtil.getFontMetrics(txtAttrIndex, chart.isheet);
                // The clip allows 2 extra pixels on the right so glyphs at the edge are not cut.
                g2d.clipRect(viewX, viewY, viewWidth + 2, viewHeight);
                TextAttribute2 attr = AttributeUtil.getTextAttribute(txtAttrIndex, chart.isheet.getParent().getSharedAttrLib(), ChartCommage.fontAttr);
                CharAttrs ca = ChartUtils.buildTextAttributes(attr);
                EIOCmpstFont font = (EIOCmpstFont) fm.getFont();
                g2d.setFont(font, ca);
                // Only status 0 uses the attribute colour; every other status draws in black.
                g2d.setColor(status == 0 && attr != null && attr.getColor() != null ? attr.getColor() : Color.black);
                int maxWidth1 = viewWidth - lw * 2;
                int fontHeight = fm.getHeight();//字符高度
                String[] strings = ShapeHelper.splitString(label, '\n');
                // Lines are stacked one font height apart below the top inset.
                for (int index = 0, len = strings.length; index < len; index++) {
                    float fw = fm.stringWidth(strings[index], ca, false, font.symbol);
                    fw = fw > maxWidth1 ? maxWidth1 : fw;
                    TextLayout.drawBidiText(strings[index].toCharArray(), viewX + lw + 1 + (maxWidth1 - fw) / 2, viewY + lw + 2 * yScale + index * fontHeight, g2d, fm, null, (byte) 0, false, 0, (byte) 0, font.symbol | 0x200, 1);
                }
            }
            g2d.getCanvas().restore();
        } else {//非text

            // Any other type is painted directly as a TextObjectEditor, with its alignment,
            // direction and angle applied again on every draw.
            TextObjectEditor eObj = (TextObjectEditor) txt;
            try {
                SimpleTextView SimpleTextView = eObj.getEWord();
                eObj.setParaAttrs(getParaAttrs(SimpleTextView));
                eObj.setSectionAttrs(getSectionAttrs(SimpleTextView));

                if (isVertical()) {
                    eObj.setSectionAttrs(getSectionAttrs(SimpleTextView, 5));
                } else {
                    eObj.setDirection(0);
                }

                ((ContentMeasure) eObj.getRootView()).setAngle(Math.toRadians(getDegree()));
                float modelScale = 1F;
                float modelXScale, modelYScale;
                // Dialog charts replace both the paint scales and the model scales with 0.78125.
                if (chart.isDialogChart()) {
                    // 对话框图表按0.78125的比例绘制
                    modelXScale = modelYScale = xScale = yScale = 0.78125F;
                } else {
                    modelXScale = modelYScale = 1F;
                }
                // Linked charts multiply every scale by the chart scale, except on first creation,
                // where the multiplier stays 1.
                if (chart.isLinkChart()) {
                    float scale = chart.getScale();
                    if (!chart.isFirstCreate()) {
                        modelScale = scale;
                    }
                    xScale *= modelScale;
                    yScale *= modelScale;
                    modelXScale *= modelScale;
                    modelYScale *= modelScale;
                }

                // Model coordinates are divided by the model scale before painting: a dialog chart
                // with x 100 and lw 0 passes 102 / 0.78125 = 130.56, which the 0.78125 paint scale
                // brings back to 102.
                eObj.paint(iDev, (x + lw + 2) / modelXScale, (y + lw + 2) / modelYScale,
                        (width - 2 * lw) / modelXScale, (height - 2 * lw) / modelYScale, (float) Math.toRadians(getDegree()), -1, xScale, yScale, false, status, isPaper);
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                g2d.getCanvas().restore();
            }
        }
    }

    @Override
    public int getAutoScale() {
        // getShareTextAttIndex reads 0 here as "do not multiply the font by the chart scale".
        return ChartAttrUtil.readIntAttrStored(chart.isheet, chart.chartIndex, 786432, titleIndex, -186);
    }

    /**
     * 获取角度值
     */
    public int getDegree() {
        // In degrees; callers convert it with Math.toRadians, and any nonzero value sends draw and
        // getPreferredSize to the laid-out text path.
        return ChartAttrUtil.readIntAttrFull(chart.isheet, chart.chartIndex, 786432, titleIndex, 26, -255);
    }

    @Override
    public float getHeightScale() {
        // When this and getWidthScale() are both -1, getPreferredSize stores an absolute size
        // rather than fractions of the chart.
        return ChartAttrUtil.readFloatOthers(chart.isheet, chart.chartIndex, 786432, titleIndex, 16218);
    }

    /**
     * 返回水平对齐方式
     */
    public int getHorAligmentInfo() {
        // Only the value 1 keeps unrotated horizontal text on the simple single-line path.
        return ChartAttrUtil.readIntAttrFull(chart.isheet, chart.chartIndex, 786432, titleIndex, 26, -259);
    }

    /**
     * 获得大小。
     *
     * @return 元素的大小
     */
    public Dimension getPreferredSize() {
        // For the chart title the limits follow the chart size: 80% of the width minus 8, and half
        // the height minus 4.
        if (titleIndex == 0) {
            maxWidth = (int) (chart.getModelWidth() * 0.8) - 8;
            maxHeight = chart.getModelHeight() / 2 - 4;
        }
        int lw = getLineWidth();
        lw = lw < 0 ? 0 : lw;
        float size[] = new float[2];
        AbstractDoorsObject txt = getText();
        // A null title leaves size at {0, 0}, so the result is just the padding, 4 + lw by 8 + lw.
        if (txt == null || txt.getDoorsObjectType() != 3670016) {
            if (txt != null) {
                Text cto = (Text) txt;
                VChart chart = this.chart;
                // Same wrap test as in draw, minus the label check, because this is where label is
                // produced.
                int wrap = ChartAttrUtil.readIntAttrStored(chart.isheet, chart.chartIndex, 786432, titleIndex, 26);
                Text newText = this.chart.getText();
                int txtAttrIndex = getShareTextAttIndex(true);
                newText.setAttrsID(txtAttrIndex, this.chart.isheet);
                newText.setText(cto.getText().toCharArray());

                if (wrap != -1 && (getDegree() != 0 || isVertical() || getHorAligmentInfo() != 1)) {
                    // Laid out in the chart's shared editor at the original font size; label is
                    // then the stored text cut at that layout's line starts.
                    this.chart.getTextObject().setTextObj(newText, maxWidth, maxHeight, Math.toRadians(getDegree()), false);

                    if (isVertical()) {
                        SimpleTextView SimpleTextView = this.chart.getTextObject().getEWord();
                        this.chart.getTextObject().setSectionAttrs(getSectionAttrs(SimpleTextView, 5));
                    } else {
                        this.chart.getTextObject().setDirection(0);
                    }

                    size = this.chart.getTextObject().doLayout(maxWidth, maxHeight);
                    label = AppUtil.splitByLineStarts(cto.getText(), this.chart.getTextObject().getLineStart());
                } else {
                    // Otherwise the text is measured with font metrics against maxWidth and
                    // maxHeight, and label comes from wrapping at those segment widths.
                    EIOCmpstFontMetrics fm = AppUtil.getFontMetrics(txtAttrIndex, this.chart.isheet);
                    TextAttribute2 fontAttr = AttributeUtil.getTextAttribute(txtAttrIndex, this.chart.isheet.getParent().getSharedAttrLib(),
                            ChartCommage.fontAttr);
                    CharAttrs ca = ChartUtils.buildTextAttributes(fontAttr);

                    EIOCmpstFont font = (EIOCmpstFont) fm.getFont();
                    size = TextLayout.computeSegmentWidths(newText.getText().toCharArray(), ca, fm, this.maxWidth, this.maxHeight, false, 0, font.symbol);
                    label = AppUtil.wrapText(newText.getText(), size);
                }
            }
        } else {
            // Editor-type titles are laid out directly, with the rotation applied to the root view
            // when one exists.
            TextObjectEditor cto = (TextObjectEditor) txt;
            if (cto.getRootView() != null) {
                ((ContentMeasure) cto.getRootView()).setAngle(Math.toRadians(getDegree()));
            }

            if (isVertical()) {
                SimpleTextView SimpleTextView = cto.getEWord();
                cto.setSectionAttrs(getSectionAttrs(SimpleTextView, 5));
            } else {
                cto.setDirection(0);
            }

            size = cto.doLayout(maxWidth, maxHeight);
            // Dialog and linked charts scale the measured size the same way draw scales the
            // painting, so the frame matches the text.
            if (chart.isDialogChart()) {
                // 对话框图表按0.78125的比例缩小
                size[0] *= 0.78125F;
                size[1] *= 0.78125F;
            }
            if (chart.isLinkChart()) {
                float scale = chart.getScale();
                if (chart.isFirstCreate()) {
                    scale = 1F;
                }
                size[0] *= scale;
                size[1] *= scale;
            }
        }
        // Padding adds 4 + lw to the width and 8 + lw to the height: 120x20 with lw 1 gives
        // 125x29, stored as pixels or, in scaled mode with a 500-wide chart, as 125 / 500 = 0.25.
        if (getWidthScale() == -1 && getHeightScale() == -1) {
            setWidth((int) size[0] + 4 + lw);
            setHeight((int) size[1] + 8 + lw);
        } else {
            setWidthScale(((int) size[0] + 4 + lw) * 1.0f / chart.getModelWidth());
            setHeightScale(((int) size[1] + 8 + lw) * 1.0f / chart.getModelHeight());
        }
        // The padded size is then capped at maxWidth and maxHeight, in whichever mode it was
        // stored.
        if (getWidth() > maxWidth) {
            if (getWidthScale() == -1 && getHeightScale() == -1) {
                setWidth(maxWidth);
            } else {
                setWidthScale(maxWidth * 1.0f / chart.getModelWidth());
            }
        }
        if (getHeight() > maxHeight) {
            if (getWidthScale() == -1 && getHeightScale() == -1) {
                setHeight(maxHeight);
            } else {
                setHeightScale(maxHeight * 1.0f / chart.getModelHeight());
            }
        }
        return new Dimension(getWidth(), getHeight());
    }

    @Override
    public int getShareFillStyleIndex() {
        return ChartAttrUtil.readIntAttrStored(chart.isheet, chart.chartIndex, 786432, titleIndex, 19);
    }

    @Override
    public int getShareLineStyleIndex() {
        return ChartAttrUtil.readIntAttrStored(chart.isheet, chart.chartIndex, 786432, titleIndex, 27);
    }

    /**
     * 根据图表当前的缩放比例获取标题文本的属性索引。
     *
     * @return 文本属性索引
     */
    public int getShareTextAttIndex(boolean originSize) {
        // Uses the smaller of the chart's two scales so the font fits both axes.
        float wScale = chart.getWidthScale();
        float hScale = chart.getHeightScale();
        float scale = wScale < hScale ? wScale : hScale;
        return getShareTextAttIndex(originSize, scale);
    }

    public int getShareTextAttIndex(boolean originSize, float scale) {
        // originSize forces a font scale of 1, as used for editing and for measuring in
        // getPreferredSize.
        float fontScale = originSize ? 1F : scale;
        int index = ChartAttrUtil.readIntAttrStored(chart.isheet, chart.chartIndex, 786432, titleIndex, 10);
        // -1 means the title has no font attribute of its own, so the chart supplies one, passing
        // 7 for the chart title and 9 for every other title.
        if (index == -1) {
            return chart.getShareTextAttIndex(originSize, scale, true, titleIndex == 0 ? 7 : 9);
        } else {
            // Dialog charts ignore originSize and always use the chart scale times 0.78125.
            if (chart.isDialogChart()) {
                return ChartCommage.getScaleFontIndex(chart, chart.getScale() * 0.78125F, index);
            } else {
                // With autoScale nonzero the chart scale multiplies the font scale: scale 0.5 with
                // chart scale 2 gives 1.0; with autoScale 0 it stays 0.5.
                return ChartCommage.getScaleFontIndex(chart, getAutoScale() == 0 ? fontScale : chart.getScale() * fontScale, index);
            }
        }
    }

    /**
     * 获取标题的文本对象
     */
    public AbstractDoorsObject getText() {
        // titleIndex -1 has no stored object.
        if (titleIndex != -1) {
            return ChartDataUtils.getChartObjectAt(chart.isheet, chart.chartIndex, 786432, titleIndex);
        } else {
            return null;
        }
    }

    public TextObjectEditor getTextObj() {
        AbstractDoorsObject text = getText();
        // Returns the stored object when it is an editor (type 3670016), otherwise the editing
        // object, which is null outside an edit.
        if (text != null && text.getDoorsObjectType() == 3670016) {
            return (TextObjectEditor) text;
        }
        return obj;
    }

    /**
     * 获取标题字体
     */
    public TextAttribute2 getTitleFontAttribute() {
        int shareTextIndex = getShareTextAttIndex(true);
        // Falls back to the sheet's default style when no index results.
        if (shareTextIndex == -1) {
            shareTextIndex = ChartAttrUtil.getDefaultStyleId(chart.isheet);
        }
        TextAttribute2 att = AttributeUtil.getTextAttribute(shareTextIndex, chart.isheet.getParent().getSharedAttrLib(), ChartCommage.fontAttr);
        return att;
    }

    /**
     * The title's rectangle in view pixels, where its selection handles go. Axis titles
     * (chartTitle false) are placed relative to the plot area; their callers move the origin there
     * first, so both kinds use the same rectangle.
     */
    public Rectangle getTitleDrawingArea(boolean chartTitle) {
        return new Rectangle(getViewX(), getViewY(), getViewWidth(), getViewHeight());
    }

    /**
     * As getTitleDrawingArea(chartTitle); withHandles adds the 3 pixels by which the selection
     * handles (ChartCommage.drawHandler) reach outside the frame, so a click on a handle hits the
     * title.
     */
    public Rectangle getTitleDrawingArea(boolean chartTitle, boolean withHandles) {
        Rectangle area = getTitleDrawingArea(chartTitle);
        if (withHandles) {
            // A 100x20 area at (10, 10) becomes 106x26 at (7, 7).
            area.grow(3, 3);
        }
        return area;
    }

    public int getTitleIndex() {
        return titleIndex;
    }

    /**
     * 返回垂直对齐方式
     */
    public int getVerAligmentInfo() {
        return ChartAttrUtil.readIntAttrFull(chart.isheet, chart.chartIndex, 786432, titleIndex, 26, -258);
    }

    @Override
    public float getWidthScale() {
        // Read together with getHeightScale to choose between absolute and fractional sizing.
        return ChartAttrUtil.readFloatOthers(chart.isheet, chart.chartIndex, 786432, titleIndex, 16217);
    }

    @Override
    public float getXScale() {
        // layoutElement reads -1 here and in getYScale as "no stored position", which lets it
        // centre the chart title.
        return ChartAttrUtil.readFloatOthers(chart.isheet, chart.chartIndex, 786432, titleIndex, 16215);
    }

    @Override
    public float getYScale() {
        return ChartAttrUtil.readFloatOthers(chart.isheet, chart.chartIndex, 786432, titleIndex, 16216);

    }

    /**
     * 判断是否拥有阴影效果
     */
    public boolean hasShadow() {
        // Bit 2 of the same flags word that draw tests.
        int mask = ChartAttrUtil.readIntAttrStored(chart.isheet, chart.chartIndex, 786432, titleIndex, -187);
        return ChartAttrUtil.isBitSet(mask, 2);
    }

    public void insertUpdate(DocumentEvent e) {
    }

    /**
     * 判断是否处于编辑状态
     */
    @Override
    public boolean isEditing() {
        return isEdit;
    }

    /**
     * 判断是否显示次坐标轴标题：对应系列启用了次坐标轴且存在该标题对象时显示
     */
    public boolean isShowScaleTitle() {
        // The first series in each order gives the category kind, and -1 is kept when there is
        // none.
        int[] x_order = ChartDataUtils.getSeriesIndicesOrdered(chart.isheet, chart.chartIndex, true, true, false);
        int x_categoryIndex = -1;
        if (x_order != null && x_order.length > 0) {
            x_categoryIndex = (ChartAttrUtil.getCategoryIndex(chart.isheet, chart.chartIndex, x_order[0])) >> 16;
        }

        int[] y_order = ChartDataUtils.getSeriesIndicesOrdered(chart.isheet, chart.chartIndex, false, true, false);
        int y_categoryIndex = -1;
        if (y_order != null && y_order.length > 0) {
            y_categoryIndex = (ChartAttrUtil.getCategoryIndex(chart.isheet, chart.chartIndex, y_order[0])) >> 16;
        }

        // Title 5 also needs x kind 4 or 8 and reads axis row 0; titles 6, 8 and 7 read rows 1, 3
        // and 2. Each one shows only if its object exists, the second-axis index is above 0 and
        // bit 6 of the axis flags is set.
        if (titleIndex == 5 && x_categoryIndex != -1 && x_categoryIndex != 3 && x_categoryIndex != 6 && (x_categoryIndex == 4 || x_categoryIndex == 8)) {
            boolean isEnableSecondAxis = ChartAttrUtil.isBitSet(ChartAttrUtil.readIntAttrFull(chart.isheet, chart.chartIndex, 131072, 0, 29, -140), 6);
            int secondAxisIndex = ChartAttrUtil.readIntAttrFull(chart.isheet, chart.chartIndex, 131072, 0, 29, -138);
            if (ChartDataUtils.getChartObject(chart.isheet, chart.chartIndex, 786432, 5) != null && secondAxisIndex > 0 && isEnableSecondAxis) {
                return true;
            }
        }
        if (titleIndex == 6 && x_categoryIndex != -1 && x_categoryIndex != 3 && x_categoryIndex != 6) {
            boolean isEnableSecondAxis = ChartAttrUtil.isBitSet(ChartAttrUtil.readIntAttrFull(chart.isheet, chart.chartIndex, 131072, 1, 29, -140), 6);
            int secondAxisIndex = ChartAttrUtil.readIntAttrFull(chart.isheet, chart.chartIndex, 131072, 1, 29, -138);
            if (ChartDataUtils.getChartObject(chart.isheet, chart.chartIndex, 786432, 6) != null && secondAxisIndex > 0 && isEnableSecondAxis) {
                return true;
            }
        }
        if (titleIndex == 8 && y_categoryIndex != -1 && y_categoryIndex != 3 && y_categoryIndex != 6) {
            boolean isEnableSecondAxis = ChartAttrUtil.isBitSet(ChartAttrUtil.readIntAttrFull(chart.isheet, chart.chartIndex, 131072, 3, 29, -140), 6);
            int secondAxisIndex = ChartAttrUtil.readIntAttrFull(chart.isheet, chart.chartIndex, 131072, 3, 29, -138);
            if (ChartDataUtils.getChartObject(chart.isheet, chart.chartIndex, 786432, 8) != null && secondAxisIndex > 0 && isEnableSecondAxis) {
                return true;
            }
        }
        if (titleIndex == 7 && y_categoryIndex != -1 && y_categoryIndex != 3 && y_categoryIndex != 6) {
            boolean isEnableSecondAxis = ChartAttrUtil.isBitSet(ChartAttrUtil.readIntAttrFull(chart.isheet, chart.chartIndex, 131072, 2, 29, -140), 6);
            int secondAxisIndex = ChartAttrUtil.readIntAttrFull(chart.isheet, chart.chartIndex, 131072, 2, 29, -138);
            if (ChartDataUtils.getChartObject(chart.isheet, chart.chartIndex, 786432, 7) != null && secondAxisIndex > 0 && isEnableSecondAxis) {
                return true;
            }
        }

        // Any other titleIndex, or any unmet condition, gives false.
        return false;
    }

    /**
     * 判断是否为竖排文本
     */
    public boolean isVertical() {
        // Only the value 1 counts as vertical.
        return ChartAttrUtil.readIntAttrFull(chart.isheet, chart.chartIndex, 786432, titleIndex, 26, -256) == 1;
    }

    public void layoutElement() {
        // Always run, because it also sets this region's size and label.
        Dimension size = getPreferredSize();
        // Only a chart title with no stored position is centred, 10 units from the top: model
        // width 500 and size width 125 give x = 250 - 62 = 188.
        if (titleIndex == 0 && getXScale() == -1 && getYScale() == -1) {
            setX(chart.getModelWidth() / 2 - size.width / 2);
            setY(10);
            setWidth(size.width);
            setHeight(size.height);
        }
    }

    public void removeUpdate(DocumentEvent e) {
    }

    @Override
    public void setHeightScale(float heightScale) {
        ChartAttrUtil.setFloatAttrNoLog(chart.isheet, chart.chartIndex, 786432, titleIndex, 16218, heightScale);
    }

    public void setMaxHeight(int maxHeight) {
        this.maxHeight = maxHeight;
    }

    public void setMaxWidth(int maxWidth) {
        this.maxWidth = maxWidth;
    }

    /**
     * 设置当前标题的字体
     */
    public void setTitleFontAttribute(TextAttribute2 textAttribute) {
        // A null attribute leaves the font unchanged.
        if (textAttribute == null) {
            return;
        }
        int shareAtrributeIndex = AttributeUtil.getAttrID(textAttribute, chart.isheet.getParent().getSharedAttrLib());
        ChartAttrUtil.setIntAttrRow(chart.isheet, chart.chartIndex, 786432, titleIndex, 10, shareAtrributeIndex);

        // Flags the chart so its layout is recomputed with the new font.
        ChartAttrUtil.setNeedsLayOut(chart.isheet, chart.chartIndex, true);
    }

    public void setTitleIndex(int titleIndex) {
        this.titleIndex = titleIndex;
    }

    @Override
    public void setWidthScale(float widthScale) {
        ChartAttrUtil.setFloatAttrNoLog(chart.isheet, chart.chartIndex, 786432, titleIndex, 16217, widthScale);
    }

    @Override
    public void setYScale(float yScale) {
        ChartAttrUtil.setFloatAttrNoLog(chart.isheet, chart.chartIndex, 786432, titleIndex, 16216, yScale);
    }

    @Override
    public void stopEdit() {
        // Same as stopEdit(true).
        stopEdit(true);
    }

    @Override
    public void stopEdit(boolean isNew) {
        boolean isUpdateLayOut = false;//是否更新布局
        isEdit = false;
        // obj must be non-null here, so this may only run after beginEdit.
        SimpleTextView SimpleTextView = obj.getEWord();
        SimpleTextView.hideSoftInput();
        SimpleTextView.removeViewChangeListener(this);
        // The editor ends its edit before the overlay is removed from the container.
        obj.stopEdit(chart.getContainer().getComponent());
        if (chart.getContainer() != null) {
            chart.getContainer().getComponent().removeView(SimpleTextView);
        }

        //获取text对象，主要用于向data保存在对应序值中
        if (obj.isOnlyText()) {
            // Plain-text results are written back as a Text object.
            Text cto = (Text) obj.getValue();
            char[] c = cto.getChars();
            // Empty text or a lone newline counts as clearing the title: its object is removed and
            // its size set to 0.
            if (c != null && c.length != 0 && !(c.length == 1 && c[0] == '\n')) {
                int attrId = cto.getAttrsID();
                // The font index is saved only when it differs from the current original-size
                // index.
                if (attrId != getShareTextAttIndex(true)) {
                    ChartAttrUtil.setIntAttrWithDefaults(chart.isheet, chart.chartIndex, 786432, titleIndex, 10, attrId);
                }
                // The object is stored only when content was inserted; bit 0 of the chart title's
                // flags is cleared before it is.
                if (obj.isContentInsert()) {
                    if (titleIndex == 0) {
                        int txt = ChartAttrUtil.readIntAttrStored(chart.isheet, chart.chartIndex,
                                786432, 0, -187);
                        txt = ChartAttrUtil.setBitFlag(txt, false, 0);
                        ChartAttrUtil.setIntAttrWithDefaults(chart.isheet, chart.chartIndex, 786432, 0, -187, txt);
                    }
                    ChartDataUtils.setObjectAt(chart.isheet, chart.chartIndex, 786432, titleIndex, cto);
                }
                isUpdateLayOut = true;
            } else {
                if (titleIndex == 0) {
                    //去除标题文本的缩放变量
                    int txt = ChartAttrUtil.readIntAttrStored(chart.isheet, chart.chartIndex, 786432, 0, -187);
                    txt = ChartAttrUtil.setBitFlag(txt, false, 0);
                    ChartAttrUtil.setIntAttrWithDefaults(chart.isheet, chart.chartIndex, 786432, 0, -187, txt);
                }
                ChartDataUtils.removeObject(chart.isheet, chart.chartIndex, 786432, titleIndex);

                setWidth(0);
                setHeight(0);
            }
            // Only this branch disposes obj; the rich-text branch stores obj itself as the title
            // object.
            obj.dispose();
        } else {
            // Rich content uses the same emptiness test on its text string.
            String content = obj.getTextString();
            if (content == null || content.length() == 0 || (content.length() == 1 && content.equals("\n"))) {
                ChartDataUtils.removeObject(chart.isheet, chart.chartIndex, 786432, titleIndex);
                if (titleIndex == 0) {
                    //去除标题文本的缩放变量
                    int txt = ChartAttrUtil.readIntAttrStored(chart.isheet, chart.chartIndex, 786432, 0, -187);
                    txt = ChartAttrUtil.setBitFlag(txt, false, 0);
                    ChartAttrUtil.setIntAttrWithDefaults(chart.isheet, chart.chartIndex, 786432, 0, -187, txt);
                }
                setWidth(0);
                setHeight(0);
            } else {
                if (obj.isContentInsert()) {
                    if (titleIndex == 0) {
                        //去除标题文本的缩放变量
                        int txt = ChartAttrUtil.readIntAttrStored(chart.isheet, chart.chartIndex, 786432, 0, -187);
                        txt = ChartAttrUtil.setBitFlag(txt, false, 0);
                        ChartAttrUtil.setIntAttrWithDefaults(chart.isheet, chart.chartIndex, 786432, 0, -187, txt);
                    }
                    ChartDataUtils.setObjectAt(chart.isheet, chart.chartIndex, 786432, titleIndex, obj);
                }
                isUpdateLayOut = true;
            }
        }
        // Cleared so getTextObj stops returning the finished editor.
        obj = null;

        // Edits from the session are discarded and the overlay is detached from the active sheet's
        // undo handling.
        SheetView sv = MainApp.getInstance().getActiveTable();
        if (sv != null) {
            if (sv.getTextUndoManger() != null) {
                sv.getTextUndoManger().discardAllEdits();
            }
            sv.detachUndoListener(SimpleTextView);
        }
        // Layout is redone only when text was kept; a removed title already has size 0.
        if (isUpdateLayOut) {
            layoutElement();
        }
        // The chart is always marked for layout and the document marked as needing a save, whether
        // the title was kept or removed.
        ChartAttrUtil.setNeedsLayOut(chart.isheet, chart.chartIndex, true);
        chart.isheet.getParent().mustSave();
        if (MainApp.getInstance().getAppType() == 1
                && MainApp.getInstance().getEWord() != null) {
            MainApp.getInstance().getEWord().refresh();
        }
    }

    @Override
    public void updateStructure(DocumentEvent e) {
    }
}
