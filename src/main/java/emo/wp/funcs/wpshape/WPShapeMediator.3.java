package emo.wp.funcs.wpshape;

import app.editor.ShapeObject;
import doc.model.api.ClipboardListener;
import doc.model.api.Document2;
import layout.view.LayoutView;
import app.layout.BorderUtil;

import com.android.java.awt.Point;
import com.android.java.awt.Rectangle;
import com.android.java.awt.geom.k;

import emo.commonkit.TextAttrUtil;
import app.commonobj.style.FontColorUtil;
import emo.simpletext.model.undo.UndoEdit2;
import emo.graphics.function.GraphicsMediator;
import emo.graphics.function.ShapeHandleUtil;
import emo.simpletext.control.SimpleTextView;
import emo.simpletext.control.TextUnitUtil;
import emo.simpletext.model.ESimpleAttributeSet;
import emo.simpletext.model.ElementUtil;
import emo.wp.control.CommentEditor;
import emo.wp.control.TextObject;
import emo.wp.model.WPStyleManager;
import java.util.Comparator;
import java.util.Vector;

// 文字处理文档中图形对象的 Mediator 类
public class WPShapeMediator extends GraphicsMediator implements ClipboardListener, Comparator {
    private int layerSize;
    private int[] shapeLayers;

    /**
     * Turns the shape into a drop-cap frame for the paragraph at offset. Index 1 of data is the
     * font name, 2 the drop-cap type, 3 the line count and 4 the spacing; a null data vector
     * changes nothing.
     */
    private void setDropcapBoxAttr(SimpleTextView sptv, long offset, ShapeObject shape, boolean isPageAction, Vector data, boolean isNextPageAction) {

        if (data == null) {
            return;
        }

        Document2 doc = sptv.getDocument();
        WPStyleManager sm = (WPStyleManager) doc.getAttributeStyleManager();

        // 首字下沉的类型
        shape.setDropcapType(((Integer) data.get(2)).byteValue());
        // 首字下沉的行数
        shape.setDropcapLineNum(((Integer) data.get(3)).byteValue());

        boolean isRTL = sm.getDirection(doc.getParagraph(offset).getAttributes()) == 1;

        int type = (Integer) data.get(2);
        int direction = doc.getAttributeStyleManager().getTextDirection(doc.getSection(offset).getAttributes());
        float space = (Float) data.get(4) ;

        shape.setApplicationType(1);
        shape.setLockRatio(1);

        if (isPageAction) {
            // 设置线型
            shape.setLineOtherLib(shape.getLineInfo().setVisible(shape.getShareAttLib(), shape.getFillAttRow(), shape.getLineOtherLib(), false));
            // 设置填充
            shape.setFillAttLib(shape.getLineInfo().setVisible(shape.getShareAttLib(), shape.getFillAttRow(), shape.getFillAttLib(), false));
        }

        // 设置文本属性
        shape.setTextAttLib(TextAttrUtil.setTextDirection(shape.getShareAttLib(), shape.getTextAttRow(), shape.getTextAttLib(), direction));
        shape.setTextAttLib(TextAttrUtil.setWrapText(shape.getShareAttLib(), shape.getTextAttRow(), shape.getTextAttLib(), false));
        shape.setTextAttLib(TextAttrUtil.setAutoFit(shape.getShareAttLib(), shape.getTextAttRow(), shape.getTextAttLib(), true));
        shape.setTextAttLib(TextAttrUtil.setInsets(shape.getShareAttLib(), shape.getTextAttRow(), shape.getTextAttLib(),
                0f, 0f, 0f, 0f));

        // 设置位置
        shape.setXY(0, 0, true);
        // 设置环绕属性
        shape.setLayoutType((byte) 0);

        // 设置布局, 类型不支持时跳过对齐与间距设置
        layout:
        {
            // Directions 0 and 4 put the spacing on the left and right sides, and every other
            // handled direction puts it above and below. A type other than 1 or 2, or a direction
            // outside 0 to 4, skips alignment and spacing, so the shape keeps its earlier values.
            if (direction != 0 && direction != 4) {
                if (direction == 2) {
                    if (type == 1) {
                        // 水平参照
                        shape.setHorAlignTo((byte) 3);
                        shape.setHorAlignType((byte) 0);
                        // 垂直参照
                        shape.setVerAlignTo((byte) 0);
                        // Under direction 2, RTL gives vertical align type 0. Under directions 1
                        // and 3 the mapping is reversed, as below.
                        if (isRTL) {
                            shape.setVerAlignType((byte) 0);
                        } else {
                            shape.setVerAlignType((byte) 2);
                        }
                    } else if (type == 2) {
                        // 水平参照
                        shape.setHorAlignTo((byte) 3);
                        shape.setHorAlignType((byte) 0);
                        // 垂直参照
                        shape.setVerAlignTo((byte) 1);
                        if (isRTL) {
                            shape.setVerAlignType((byte) 0);
                        } else {
                            shape.setVerAlignType((byte) 2);
                        }
                    } else {
                        break layout;
                    }
                } else if (direction == 1 || direction == 3) {
                    if (type == 1) {
                        // 水平参照
                        shape.setHorAlignTo((byte) 3);
                        shape.setHorAlignType((byte) 0);
                        // 垂直参照
                        shape.setVerAlignTo((byte) 0);
                        if (!isRTL) {
                            shape.setVerAlignType((byte) 0);
                        } else {
                            shape.setVerAlignType((byte) 2);
                        }
                    } else if (type == 2) {
                        // 水平参照
                        shape.setHorAlignTo((byte) 3);
                        shape.setHorAlignType((byte) 2);
                        // 垂直参照
                        shape.setVerAlignTo((byte) 1);
                        if (!isRTL) {
                            shape.setVerAlignType((byte) 0);
                        } else {
                            shape.setVerAlignType((byte) 2);
                        }
                    } else {
                        break layout;
                    }
                } else {
                    break layout;
                }
                shape.setLevelUp(space);
                shape.setLevelDown(space);
                shape.setLevelLeft(0);
                shape.setLevelRight(0);
            } else {
                if (type == 1) {
                    // 水平参照
                    shape.setHorAlignTo((byte) 2);
                    // 水平对齐方式
                    if (!isRTL) {
                        shape.setHorAlignType((byte) 0);
                    } else {
                        shape.setHorAlignType((byte) 2);
                    }
                } else if (type == 2) {
                    // 水平参照
                    shape.setHorAlignTo((byte) 1);
                    // 水平对齐方式
                    if (!isRTL) {
                        shape.setHorAlignType((byte) 0);
                    } else {
                        shape.setHorAlignType((byte) 2);
                    }
                } else {
                    break layout;
                }
                // 垂直参照
                shape.setVerAlignTo((byte) 2);

                shape.setLevelUp(0);
                shape.setLevelDown(0);
                shape.setLevelLeft(space);
                shape.setLevelRight(space);
            }
        }

        // 根据段落格式计算首字文本的格式
        float[] attr = CommentEditor.getDropcapMetrics(sptv, offset, (Integer) data.get(3));
        TextObject to = (TextObject) shape.getDataByPointer();
        SimpleTextView word = to.getEWord();
        WPStyleManager wordSM = (WPStyleManager) word.getDocument().getAttributeStyleManager();

        Document2 wordDoc = to.beginEditDoc();
        long wordOffset = to.getRange().getStartOffset(wordDoc);
        // This is a length, not an end offset. Both attribute calls take it as the span, as in
        // setParagraphAttributes(offset, 1, o).
        long wordEnd = to.getRange().getLength(wordDoc);

        ESimpleAttributeSet as = new ESimpleAttributeSet();
        wordSM.setFontSize(as, attr[1]);
        wordSM.setFontSizeComplexText(as, attr[1]);

        String fName = (String) data.get(1);
        // Only a valid name becomes the Asian font, but the Latin font is always set to fName.
        if (FontColorUtil.isFontNameValid(fName)) {
            wordSM.setAsiaName(as, fName);
        }
        wordSM.setLatinName(as, fName);

        // 首字下沉文本去除超链接
        wordSM.setHyperLink(as, null);

        word.getDocument().setLeafAttributes(wordOffset, wordEnd, as);
        // 正文段落属性
        ESimpleAttributeSet sas = new ESimpleAttributeSet(doc.getParagraph(offset).getAttributes(), doc);
        // View events are paused only around the body paragraph update. If setParagraphAttributes
        // throws, startViewEvent is never reached.
        sptv.stopViewEvent();

        // Changes to the body paragraph go to this clone, so sas still holds the paragraph's
        // original attributes for the drop-cap text.
        ESimpleAttributeSet o = (ESimpleAttributeSet) sas.clone();
        // 保存现在的特殊格式
        int preSpecial = sm.getParaSpecialIndentType(o);
        float preSpecialValue = sm.getParaSpecialIndentValue(o);
        // A special indent measured in characters becomes points here, e.g. 2 chars × 10.5 = 21.
        if (sm.isParaSpecialIndentByChar(o)) {
            float cha = BorderUtil.getCharWidth(doc, offset);
            preSpecialValue *= cha;
        }
        sm.setParaSpecialIndentType(o, 0);
        // A positive type-2 special indent becomes the body's left indent and replaces any left
        // indent it had. The special indent itself is always reset to 0 above.
        if (preSpecial == 2 && preSpecialValue > 0) {
            sm.setParaLeftIndent(o, preSpecialValue);
        }
        if (isPageAction) {
            // 设置段前分页
            sm.setNewPageBeforePara(o, isNextPageAction);
        }
        doc.setParagraphAttributes(offset, 1, o);
        sptv.startViewEvent();

        // 清除编号
        sm.setBNIndex(sas, -1);
        sm.setBNLevel(sas, (byte) -1);

        // 清除边框
        sm.setParaAboveBorder(sas, null);
        sm.setParaLeftBorder(sas, null);
        sm.setParaRightBorder(sas, null);
        sm.setParaBelowBorder(sas, null);
        sm.setParaCentreBorder(sas, null);

        // 设置行距
        wordSM.setParaLineSpaceType(sas, 4);
        wordSM.setParaLineSpaceValue(sas, attr[0]);
        // 设置亚洲文字与数字之间的间距
        wordSM.setChineseAlignType(sas, 1);
        // 设置与下段落同页
        wordSM.setInSamePageWithNextPara(sas, true);
        // 设置段前分页
        if (isPageAction && isNextPageAction) {
            wordSM.setNewPageBeforePara(sas, true);
        }

        // 设置左缩进
        if (sm.getParaLeftIndent(o) < 0) {  // 若是负缩进,设置为 0
            sm.setParaLeftIndent(sas, 0);
        }
        // 设置右缩进
        wordSM.setParaRightIndent(sas, 0);
        // 设置特殊格式
        wordSM.setParaSpecialIndentType(sas, preSpecial);
        wordSM.setParaSpecialIndentValue(sas, preSpecialValue);
        // 设置段前
        long prevLength = offset - 1;
        float prevSpacing = (prevLength < 0) ?
                0 : sm.getParaAfterSpace(doc.getParagraph(prevLength).getAttributes());
        float pSpacing = sm.getParaBeforeSpace(o) - prevSpacing;
        if (pSpacing > 0) {
            wordSM.setParaBeforeSpace(sas, pSpacing);
        } else {
            wordSM.setParaBeforeSpace(sas, 0);
        }
        wordSM.setParaAfterSpace(sas, 0);

        word.getDocument().setParagraphAttributes(wordOffset, wordEnd, sas);

        // This runs after every attribute change, so layout, content size and text boxes all use
        // the new attributes.
        to.dolayout();
        shape.resetContentSize(this);
        ShapeHandleUtil.recalcTextBoxes(shape, view);
    }

    /***
     * 若图形的四个角都不在起始位置所在的区域内，则把这些图形整体移到该区域的中央。
     * @param shapes shape
     * @param offset 移动后附加的坐标偏移
     */
    private void setObjectToCenterForWP(ShapeObject[] shapes, int offset) {
        // Callers must pass a non-empty array, because firstShape is dereferenced after the loop.
        if (shapes == null) {
            return;
        }
        SimpleTextView word = getWord();
        long start = word.getMinOffset();
        ShapeObject firstShape = null;
        float x = 0, y = 0;
        // The shape with the smallest page X is the reference shape. NaN coordinates count as 0.
        for (int i = 0; i < shapes.length; i++) {
            float tempX = shapes[i].getPageX();
            float tempY = shapes[i].getPageY();
            if (Float.isNaN(tempX) || Float.isNaN(tempY)) {
                tempX = tempY = 0f;
            }
            if (i == 0) {
                firstShape = shapes[0];
                x = tempX;
                y = tempY;
            } else {
                if (tempX < x) {
                    firstShape = shapes[i];
                    x = tempX;
                    y = tempY;
                } else if (tempX == x) {
                    if (!(tempY > y)) {
                        y = tempY;
                    }
                    firstShape = shapes[i];
                }
            }
        }

        // The reference shape's corners are shifted by the origin of the content area at the
        // document's first offset. The shapes move only when all four corners fall outside it.
        Rectangle showrec = new Rectangle();
        BorderUtil.getContentRect(start, false, showrec, word);
        Point point = new Point();
        point.setLocation(x + showrec.x, y + showrec.y);
        Point point2 = new Point();
        point2.setLocation(x + firstShape.getWidth() + showrec.x, y + showrec.y);
        Point point3 = new Point();
        point3.setLocation(x + firstShape.getWidth() + showrec.x, y + firstShape.getHeight() + showrec.y);
        Point point4 = new Point();
        point4.setLocation(x + showrec.x, y + firstShape.getHeight() + showrec.y);

        if (!showrec.contains(point) && !showrec.contains(point2) && !showrec.contains(point3) && !showrec.contains(point4)) {
            // For example, an area 500 wide and a shape 100 wide give wc = 200.
            float wc = (showrec.width - firstShape.getWidth()) / 2;
            float hc = (showrec.height - firstShape.getHeight()) / 2;
            float objx = x - wc;
            float objy = y - hc;
            for (int j = 0; j < shapes.length; j++) {
                float f1 = Math.abs(shapes[j].getX() - objx);
                float f2 = offset;
                shapes[j].setXY(f1 + f2, Math.abs(shapes[j].getY() - objy) + f2, true);
                WPShapeUtil.setPageCoordinate(shapes[j], this, null);
            }
        }
    }

    // 按编辑状态或光标所在区域确定艺术字宽度，高度取宽度的 3/5
    private void setWordArtBounds(ShapeObject shape, int crtMode) {
        float width;
        if (crtMode == 0) {
            // In edit mode 1 the width is the edited shape's inner width: its width minus the left
            // and right insets in points.
            if (this.view.getEditMode() == 1) {
                ShapeObject tempShape = this.view.getEditObject();
                float shape_left_inset = TextUnitUtil.toPoint(TextAttrUtil.getLeftInset(tempShape.getShareAttLib(), tempShape.getTextAttRow(), tempShape.getTextAttLib()));
                float shape_right_inset = TextUnitUtil.toPoint(TextAttrUtil.getRightInset(tempShape.getShareAttLib(), tempShape.getTextAttRow(), tempShape.getTextAttLib()));
                width = tempShape.getWidth() - shape_left_inset - shape_right_inset;
            } else {
                width = getCanvasWidth(shape);
            }
        } else {
            SimpleTextView wordViewer = this.getWord();
            Rectangle showRectangle = new Rectangle();
            BorderUtil.getTextAreaRect(wordViewer.getCaret().getDot(), false, showRectangle, wordViewer);
            width = showRectangle.width;
        }
        // For example, a width of 400 gives a height of 240.
        float height = 3 * width / 5;
        shape.setSize(width, height);
    }

    /***
     * 将图形对象加入层叠顺序。
     * @param shapeIndex index为对象id
     */
    public void addLayer(int shapeIndex) {
        Document2 doc = getDocument();
        // The first call seeds the separators -100 and -50 and stores the array under aux key 77
        // and the count under 78. Later calls reload both from aux data, so the fields only mirror
        // that data.
        if (shapeLayers == null) {
            // 初始化两个分隔层
            shapeLayers = new int[100];
            shapeLayers[0] = -100;
            layerSize++;
            shapeLayers[1] = -50;
            layerSize++;
            ElementUtil.setAuxData(doc, doc.getAuxSheet(), 77, 1, shapeLayers);
            ElementUtil.setAuxData(doc, doc.getAuxSheet(), 78, 1, layerSize);
        } else {
            shapeLayers = (int[]) ElementUtil.getAuxData(doc.getAuxSheet(), 77, 1);
            layerSize = (Integer) ElementUtil.getAuxData(doc.getAuxSheet(), 78, 1);
        }

        // 容量不足时扩容
        if (layerSize >= shapeLayers.length) {
            int[] tmp = new int[shapeLayers.length + 100];
            System.arraycopy(shapeLayers, 0, tmp, 0, shapeLayers.length);
            shapeLayers = tmp;
        }

        // 获取图形对象的环绕类型
        ShapeObject shape = (ShapeObject) ElementUtil.getAuxData(doc.getAuxSheet(), 49, shapeIndex);
        // A shape missing from aux data counts as layout type 6 and goes to the -50 separator's
        // position.
        byte layerType = (shape == null) ? 6 : shape.getLayoutType();

        if (layerType == 4) {
            // 放到 -100 分隔层的位置
            int index = getLayerIndex(-100);
            insertLayer(index, shapeIndex);
        } else if (layerType == 6) {
            // 放到 -50 分隔层的位置
            int index = getLayerIndex(-50);
            insertLayer(index, shapeIndex);
        } else {
            // Other layout types go after both separators, and the store is written back right
            // away.
            shapeLayers[layerSize++] = shapeIndex;
            ElementUtil.setAuxData(doc, doc.getAuxSheet(), 77, 1, shapeLayers);
            ElementUtil.setAuxData(doc, doc.getAuxSheet(), 78, 1, layerSize);
        }
    }

    @Override
    public void addNewShape(int shapetype, int x, int y) {
        SimpleTextView stv = getWord();
        float rate = stv.getZoom();
        Rectangle visibleRect = stv.getVisibleRect();
        // The centre of the visible area is divided by the zoom to get layout coordinates, e.g.
        // 800 at zoom 2 gives 400. The page origin is scaled back by the zoom for the view
        // location.
        int xx = (visibleRect.x + visibleRect.width / 2);
        int yy = (visibleRect.y + visibleRect.height / 2);
        LayoutView curLayout = BorderUtil.getPageViewAt(stv, (float) xx / rate, (float) yy / rate);
        if (curLayout != null) {
            ((WPShapeView) this.view).setViewLocation(new k.b_2(curLayout.getX() * rate, curLayout.getY() * rate));
        }
        // The view location must be set before the base class places the new shape.
        super.addNewShape(shapetype, x, y);
    }

    @Override
    public UndoEdit2 addObject(int shapetype) {
        return ((WPShapeModel) this.getModel()).addObject(shapetype);
    }


    @Override
    public UndoEdit2 addObject(int shapetype, boolean index) {
        return ((WPShapeModel) this.getModel()).addObject(shapetype, index);
    }


    public void addWordArtObject(int shape_type) {
        addWordArtObject(null, shape_type);
    }

    @Override
    public void addWordArtObject(ShapeObject shape) {
        addWordArtObject(shape, "\u63d2\u5165\u827a\u672f\u5b57");
    }

    public void addWordArtObject(ShapeObject shape, int mainordoc) {
        addWordArtObject(shape, mainordoc, -1);
    }

    public void addWordArtObject(ShapeObject shape, int mainorpage, long wd_offset) {
        addWordArtObject2(shape, mainorpage, wd_offset);
    }

}
