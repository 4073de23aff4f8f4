/*
 * Couples a Presentation model to the slide editing view and adds slide behaviour on top of
 * GraphicsMediator. That behaviour covers inserting media, tables, charts and other shapes,
 * deleting shapes together with their animations, building path animations, copying animations
 * between slides and pasted shapes, and pushing master placeholder changes down to slides and note
 * pages. Insertion and deletion paths largely follow one sequence: they change the current slide's
 * shapes or its animation list (the main AnimationItem sequence plus the trigger groups from
 * getSpringList), record the before and after states in AnimationInfoEdit or compound edits, hand
 * the edit to the presentation's undo channel, fire an ObjectChangeEvent and resynchronise the
 * selection state. The presentation field is set in the constructor and cleared in dispose. The
 * media flags, the one-shot paragraph override and the chart table cache carry state from one call
 * to the next.
 */
package emo.pg.view;

import android.util.SparseArray;
import android.view.View;

import app.content.ContentHolder;
import app.editor.EditHandler;
import app.editor.ShapeEditor;
import app.editor.ShapeObject;
import doc.model.api.Document2;
import doc.model.api.Element2;
import layout.view.LayoutView;
import app.util.AwManager;
import app.layout.SimpleRootView;
import app.slide.strings.HyperlinkStrings;
import app.ui.labels2.MenuLabels;
import app.autosave.RealTimeSaver;

import com.android.java.awt.Dimension;
import com.android.java.awt.Rectangle;
import com.android.java.awt.geom.AffineTransform;
import com.android.java.awt.geom.RectangularShape;

import emo.chart.control.ChartControl;
import emo.chart.control.VChart;
import emo.chart.model.ApplicationChart;
import emo.commonkit.ChartUtils;
import emo.commonkit.ShapeHelper;
import emo.commonkit.FillPaintKit;
import emo.commonkit.TextAttrUtil;
import emo.commonkit.Units;
import emo.commonkit.caption.HyperLink;
import emo.commonkit.image.ImageToFile;
import emo.commonkit.media.MediaFormats;
import emo.commonkit.media.PGMedia;
import emo.commonobj.pg.ActionInfo;
import emo.commonobj.pg.ColorScheme;
import emo.commonobj.pg.PGClipItemInfo;
import emo.commonobj.pg.PgDefaults;
import emo.commonpg.PGRenderUtils;
import emo.commonpg.ViewChange;
import emo.doors.AttrUtil;
import emo.doors.DoorsSheet;
import emo.doors.SharedAttrLib;
import emo.doors.undo.EAbstractUndoableEdit;
import emo.doors.undo.ECompoundEdit;
import emo.simpletext.model.undo.UndoEdit2;
import emo.graphics.ShapeChangeEvent;
import emo.graphics.attr.CharAttrHelper;
import emo.graphics.function.CanvasUtil;
import emo.graphics.function.GraphicsMediator;
import emo.graphics.function.SelectionAttrs;
import emo.graphics.function.ShapeFunctions;
import emo.graphics.function.ShapeHandleUtil;
import emo.graphics.function.ShapeUndoEditKit;
import emo.graphics.function.SolidObjectUndoKit;
import emo.graphics.objects.CanvasObject;
import emo.graphics.objects.SolidObject;
import emo.graphics.shapes.BaseShape;
import emo.graphics.shapes.ConnectCallout;
import emo.graphics.shapes.line.Line;
import emo.interfaces.pg.SlidePreview;
import emo.interfaces.pg.event.ObjectChangeEvent;
import emo.interfaces.ss.SheetTableView;
import emo.main.MainApp;
import emo.main.MainTool;
import emo.pg.animatic.Projector;
import emo.pg.model.PgModelUtil;
import emo.pg.model.Presentation;
import emo.pg.model.shape.AnimationInfo;
import emo.pg.model.slide.AnimationItem;
import emo.pg.model.slide.BasicSlide;
import emo.pg.model.slide.MainMaster;
import emo.pg.model.slide.NotePage;
import emo.pg.model.slide.Slide;
import emo.pg.model.slide.SlideAnimationHelper;
import emo.pg.pastelink.PGPaste;
import emo.pg.pastelink.PasteLinkHelper;
import emo.pg.pastelink.PresentationClipboard;
import emo.pg.ptext.PModelUtil;
import emo.pg.ptext.PUtilities;
import emo.pg.ptext.TextAnimUtilities;
import emo.pg.undo.AnimationInfoEdit;
import emo.pg.undo.ChangeOrderEdit;
import emo.pg.undo.DeleteObjectEdit;
import emo.pg.undo.InsertContentEdit;
import emo.pg.undo.InsertObjectEdit;
import emo.pg.undo.PUndoManager;
import emo.pg.undo.SynHolderEdit;
import emo.pg.undo.TextRecalcEdit;
import emo.resource.object.slide.ActionSlideConstanceObj;
import emo.simpletext.control.SimpleTextView;
import emo.simpletext.control.TextControl;
import emo.simpletext.control.TextUnitUtil;
import emo.simpletext.model.ComposeElement;
import emo.simpletext.model.ESimpleAttributeSet;
import emo.simpletext.model.STAttrStyleManager;
import emo.simpletext.model.TextUndoManager;
import emo.simpletext.model.UndoEvent;
import emo.ss.ctrl.EmbedTable;
import emo.ss.plugins.shape.SheetShapeView;
import emo.system.link.ClipItem;
import emo.wp.control.TextObject;
import emo.wp.control.TextStyleControl;
import emo.wp.model.WPClipItemInfo;
import emo.wp.model.WPDocument;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Vector;

// 演示文稿的媒介类：在 GraphicsMediator 之上附加演示文稿专属逻辑：
// 动画管理、段落级动画、音频/视频插入、占位符处理等。
public final class PresentationMediator extends GraphicsMediator implements PropertyChangeListener
{
    // 为 true 时插入声音跳过一次自动播放询问
    private boolean skipAutoStartPrompt;

    // 插入媒体时是否直接按自动播放处理
    private boolean autoStart;

    // 是否把插入的媒体放在锚点位置
    private boolean placeAtAnchor;

    /**
     * Top left x passed to setStartEnd for inserted audio and video while placeAtAnchor is true.
     * When that flag is false, the media is centred on the presentation screen size instead.
     */
    private float anchorX;

    /**
     * Top left y, paired with anchorX. The end point adds the media's width and height to the two
     * anchor values.
     */
    private float anchorY;

    // 预先给定的段落索引
    private int[]		pendingParagraphs;

    // 置为 true 时 getSelectedParagraphIndexes() 直接返回一次 pendingParagraphs
    private boolean		paragraphCacheValid;

    /**
     * Flag set by setTransitionActive and returned by isTransitionActive. No method in this class
     * changes its own behaviour on it.
     */
    private boolean transitionActive;

    // 为 true 时删除文本会同时删除与该文本同步的动画 (ViewChange, through Presentation.isRemoveText)
    private boolean removeText;

    // PAction 在重建文本视图期间暂停绘制; SlideEditView.onDraw 在此期间不绘制
    private boolean paintSuspended;

    // 图表对象 ID 到其嵌入表格对象的缓存
    private SparseArray<ShapeObject> solidObjectCache = new SparseArray<>();

    /**
     * The model under its concrete type; the same object is also passed to the superclass. dispose
     * sets it to null, so methods that dereference it must not be called after dispose.
     */
    private Presentation presentation;

    /**
     * The model is stored before setMediator and registerModel run. So the presentation's
     * back-link to this mediator, and the registration, both happen after the presentation field
     * is already set.
     */
    public PresentationMediator(Presentation model)
    {
        super(model);
        presentation = model;
        presentation.setMediator(this);
        registerModel(model);
    }

    // 私有方法，调整动画方案类型——某些占位符类型会覆盖既有方案
    private void adjustAnimationScheme(ShapeObject shape)
    {
        // Called by the deletion paths each time an animation entry of a shape is removed. Only
        // scheme types above 1 are touched. The shape must also have a placeholder type that
        // passes either PGRenderUtils parity test or is 1, 2, 3 or 10; the slide's scheme is then
        // reset with setAnimationScheme(1, -1). Example: scheme type 3 and a shape of placeholder
        // type 2 resets the scheme. Scheme type 1 is left as it is, whatever the shape.
        int type = presentation.getSlide().getAnimationSchemeType();
        if(type > 1)
        {
            int ph = shape.getPlaceHolderType();
            if( PGRenderUtils.isOddPlaceholderType(ph) || PGRenderUtils.isEvenPlaceholderType(ph)
                    || ph == 1 || ph == 2 || ph == 3 || ph == 10)
            {
                presentation.getSlide().setAnimationScheme(1, -1);
            }
        }
    }

    // 私有方法，当占位符对应的 holder 存在时，重置对象的布局位置
    private void resetLayoutPosition(Slide slide, ShapeObject object)
    {
        // Only valid presentation placeholder types are checked. If the slide already has a holder
        // for the same type at the object's layout position, the object's layout position becomes
        // -1, so the inserted object does not claim that slot. Without such a holder the position
        // is kept. insertObjectsWithUndo calls this for real slides before each object is added.
        int ph = object.getPlaceHolderType();		// 获取占位符类型
        if(PGRenderUtils.isValidPGType(ph))
        {
            ShapeObject holder = slide.getHolder(ph, object.getLayoutPosition());
            if(holder != null)						// 如果 holder 存在
            {
                object.setLayoutPosition(-1);		// 重置布局位置
            }
        }
    }

    // 私有方法，根据形状类型设置操作信息
    private void setupActionInfo(ShapeObject object)
    {
        // There are three cases for the existing actions. If both are present, each is duplicated
        // with AttrUtil.copyCellObject into column 29 of the click action's sheet, so this shape
        // owns separate copies. If neither is present, a fresh click action (kind 0) and move
        // action (kind 1) are built on the shape's sheet. The pair is stored back on the shape
        // before the switch below fills in the click action.
        int shapeType = object.getShapeType();
        ActionInfo clickInfo = null, moveInfo = null;
        if(object.getActionClickByPointer() != null && object.getActionMoveByPointer() != null)	// 如果已有操作信息
        {
            clickInfo = object.getActionClickByPointer();
            moveInfo = object.getActionMoveByPointer();
            clickInfo = (ActionInfo) AttrUtil.copyCellObject(clickInfo, clickInfo.getSheet(), 29, clickInfo.getSheet(), 29, 1);		// 复制点击操作信息
            moveInfo = (ActionInfo) AttrUtil.copyCellObject(moveInfo, clickInfo.getSheet(), 29, clickInfo.getSheet(), 29, 1);		// 复制移动操作信息
        }
        else if(object.getActionClickByPointer() == null && object.getActionMoveByPointer() == null)	// 如果没有操作信息
        {
            clickInfo = new ActionInfo(object.getCellObjectSheet(), 0);	// 创建点击操作信息
            moveInfo = new ActionInfo(object.getCellObjectSheet(), 1);	// 创建移动操作信息
        }
        object.setActionClickByPointer(clickInfo);
        object.setActionMoveByPointer(moveInfo);
        // Shape types 189, 191, 192, 198 and 200 get action type 0. Types 190 and 193 to 197 get
        // action type 1 plus a slide option and a locked hyperlink. Type 199 plays a sound with
        // option 2. Any other type returns from the default case, so only the listed types reach
        // setHighLight(true) after the switch.
        switch(shapeType)
        {
            case 189:
            case 191:
            case 192:
            case 198:
            case 200:
                clickInfo.setActionType(0);
                break;

            case 190:
            case 193:
            case 194:
            case 195:
            case 196:
            case 197:
            {
                clickInfo.setActionType(1);
                // Maps the shape type to an index into ActionSlideConstanceObj.ACTIONSLIDE_NAMES.
                // The index is stored as the action option, and the name at that index is stored
                // as the action string. The mapping is: 194 gives 1, 190 and 196 give 2, 195 gives
                // 3, 197 gives 4, and 193 falls to 0. Example: type 196 stores option 2 and the
                // string ACTIONSLIDE_NAMES[2].
                int slideType;
                if(shapeType == 194)
                {
                    slideType = 1;
                }
                else if(shapeType == 190 || shapeType == 196)
                {
                    slideType = 2;
                }
                else if(shapeType == 195)
                {
                    slideType = 3;
                }
                else if(shapeType == 197)
                {
                    slideType = 4;
                }
                else
                {
                    slideType = 0;
                }
                clickInfo.setActionOption(slideType);
                clickInfo.setActionString(ActionSlideConstanceObj.ACTIONSLIDE_NAMES[ slideType ]);
                HyperLink link;
                // An existing hyperlink on the click action is reused and rewritten; otherwise a
                // new one is created and attached. Either way, the click action ends with one link
                // whose settings come from the lines below.
                if(clickInfo.getHyperLink() != null)
                {
                    link = clickInfo.getHyperLink();
                }
                else
                {
                    link = new HyperLink();
                    clickInfo.setHyperLink(link);
                }
                // The link takes the action string as its target at index 1 and is made
                // non-editable, both as a link and as a text field. Its hyperlink type and PG type
                // are both set to 2.
                link.setSheet(object.getCellObjectSheet());
                link.setHyperlink(1, clickInfo.getActionString());
                link.setIsEditable(false);
                link.setIsTextFieldEditable(false);
                link.setHyperlinkType(2);
                link.setPGType(2);
                break;
            }

            case 199:
                clickInfo.setPlaySound(true);
                clickInfo.setSoundOption(2);
                break;

            default:
                return;
        }
        clickInfo.setHighLight(true);
    }

    // 私有方法，粘贴后复制动画信息并加入撤销编辑
    private void addAnimationCopyEdit(ECompoundEdit edit, ShapeObject[] objects, ShapeObject[] newObjects)
    {
        // Reached through call command 12, with the pasted objects and their new copies. Nothing
        // happens unless the focus view is 2 or 5. copyAnimationInfo receives newObjects as its
        // first shape array and objects as its second. So the clip gathers the animation rows
        // matching newObjects' columns, together with a map from objects' columns and path IDs
        // back to those of newObjects.
        int focusView = getPresentation().getPresentationView().getCurrentFocusView();
        if(focusView != 2 && focusView != 5)
        {
            return;
        }
        BasicSlide slide = getPresentation().getSlide();
        PGClipItemInfo clip = new PGClipItemInfo();
        copyAnimationInfo(clip, slide, newObjects, objects, objects[0].getCellObjectSheet());
        // Lookup table for restoreCopiedAnimations. Each newObjects[i] ID maps to the objects[i]
        // ID. Each path ID of newObjects[i], offset by objects[i]'s column times 10000, maps to
        // the path ID at the same index in objects[i]. Path arrays are paired by index, so both
        // objects must list their paths in the same order. An object lacking either array adds no
        // path keys.
        Hashtable<Integer, Integer> indexMap = new Hashtable<Integer, Integer>();
        for(int i = 0; i < newObjects.length; i++)
        {
            indexMap.put(newObjects[i].getObjectID(), objects[i].getObjectID());
            int[] newPatIDs = newObjects[i].getAnimationPathByPointer();
            int[] objPatIDs = objects[i].getAnimationPathByPointer();
            if(newPatIDs == null || objPatIDs == null)
            {
                continue;
            }
            // 路径键为 新路径 ID + 列号 * 10000
            int count = newPatIDs.length;
            // Example: column 7 and new path ID 12 give the key 70012. restoreCopiedAnimations
            // builds the same key from the animated shape's column and the row's path ID.
            int offset = objects[i].getColumnNumber() * 10000;
            for(int j = 0; j < count; j++)
            {
                indexMap.put(newPatIDs[j] + offset, objPatIDs[j]);
            }
        }

        Presentation presentation = getPresentation();
        BasicSlide sld = presentation.getSlide();
        // The animation list is snapshotted before and after the restore, so the edit can swap the
        // whole sequence on undo and redo. The edit joins the caller's compound edit rather than
        // being fired here.
        AnimationInfoEdit animationInfoEdit = new AnimationInfoEdit(sld.getAnimationList(), presentation, 1);
        animationInfoEdit.addOld(sld.getAnimationList().getAnimationItem().getShapeIDs(),
                sld.getAnimationList().getAnimationItem().getAnimationInfoCol());

        // 处理复制的动画信息
        restoreCopiedAnimations(slide, clip.getCopyAnimationInfo(), indexMap, slide.getSheet());
        AnimationItem auxItem = sld.getAnimationList().getAnimationItem();
        animationInfoEdit.addNew(auxItem.getShapeIDs(), auxItem.getAnimationInfoCol());
        edit.addEdit(animationInfoEdit);
    }

    // 私有方法，为占位符形状找到幻灯片上对应的 holder 形状
    private ShapeObject findHolderForPlaceholder(ShapeObject object, BasicSlide slide, int ms_l)
    {
        // Traces by placeholder type. Types 1 and 2 return the slide's title or text holder, or
        // null when the slide's layout type is 0 and the 1 bit of ms_l is set. Types 3 and 10
        // return null unless the layout type is 0, in which case holders 15 and 16 are looked up.
        // Types 4 and 5 look up holders 11 and 12 whatever the layout, and any other type returns
        // null. Types 1 and 2 cast the slide to Slide, so callers must pass a Slide for them.
        int ph = object.getPlaceHolderType();	// 获取形状占位符类型
        ShapeObject holder = null;
        if(ph == 1)		// 标题
        {
            if(slide.getLayoutType() == 0 && (ms_l & 1) != 0)
                return null;
            holder = ((Slide) slide).getTitle();
        }
        else if(ph == 2)	// 文本
        {
            if(slide.getLayoutType() == 0 && (ms_l & 1) != 0)
                return null;
            holder = ((Slide) slide).getText();
        }

        int type;
        if(ph == 3)
        {
            if(slide.getLayoutType() != 0)
                return holder;
            type = 15;
        }
        else if(ph == 10)
        {
            if(slide.getLayoutType() != 0)
                return holder;
            type = 16;
        }
        else if(ph == 4)
        {
            type = 11;
        }
        else
        {
            if(ph != 5)
                return holder;
            type = 12;
        }
        return slide.getHolder(type);			// 获取对应的 holder 形状
    }

    // 私有方法，获取形状按显示状态计算的边界
    private Rectangle computeShapeBounds(ShapeObject object)
    {
        // The show-bounds-changed flag is set both before and after getObjectShapeBounds. So this
        // method leaves the flag set, whatever the read did to it.
        object.setShowBoundsChanged(true);
        RectangularShape bounds = object.getObjectShapeBounds();
        Rectangle rect = bounds.getBounds();
        object.setShowBoundsChanged(true);
        return rect;
    }

    // 私有方法，获取形状指定段落的边界
    private Rectangle getParagraphBounds(ShapeObject shapeObj, int paragraphIndex)
    {
        // Returns the paragraph's box in slide coordinates, or null when the shape holds no
        // TextObject. The origin is the text box position plus its left and top insets converted
        // to pixels, plus the paragraph view's own offset. paragraphIndex must be below the
        // shape's paragraph count, because the loop follows getNextView once per step from
        // paragraph 0 without an end check.
        RectangularShape textSize = shapeObj.getTextSize();
        TextObject text = (TextObject)shapeObj.getDataByPointer();	// 获取形状文本对象
        RectangularShape objectBounds = computeShapeBounds(shapeObj);	// 计算形状边界
        if(text != null)
        {
            SharedAttrLib sal = shapeObj.getShareAttLib();
            int row = shapeObj.getTextAttRow();
            int col = shapeObj.getTextAttLib();

            double lef = textSize.getX() + TextUnitUtil.toPixels(TextAttrUtil.getInsetLeft( sal, row, col ));
            double top = textSize.getY() + TextUnitUtil.toPixels(TextAttrUtil.getInsetTop( sal, row, col ));

            SimpleRootView root = text.getView();

            LayoutView paraView = TextAnimUtilities.getParagraphView(text.getView(), 0);
            int direction = text.getDirection();					// 获取文本方向

            // Starting from paragraph 0, index 2 takes two getNextView steps and lands on the
            // third paragraph's view, whose x and y give paraX and paraY below.
            for(int j = 0; j < paragraphIndex; j++)				// 获取所需段落
            {
                paraView = paraView.getNextView();
            }

            int paraX = (int) (paraView.getX() + lef);
            int paraY = (int) (paraView.getY() + top);

            Rectangle rect = TextAnimUtilities.getParagraphLocation(shapeObj, root, paragraphIndex).getBounds();
            if(rect != null)
            {
                double x;
                double y;
                double width;
                // Direction 0 offsets the location rect by the paragraph origin. Any other
                // direction places the rect at the paragraph origin itself and keeps only the
                // rect's size. An even-type placeholder whose whole text is a single carriage
                // return gets width 0, so an empty holder yields a zero-width box.
                if( direction == 0 )
                {
                    if(PGRenderUtils.isEvenPlaceholderType(shapeObj.getPlaceHolderType())
                            && (text.getTextString() != null)
                            && ("\r".equals(text.getTextString())))
                    {
                        x = rect.x + paraX;
                        y = rect.y + paraY;
                        width = 0.0;
                    }
                    else
                    {
                        x = rect.x + paraX;
                        y = rect.y + paraY;
                        width = rect.width;
                    }
                }
                else
                {
                    x = paraX;
                    y = paraY;
                    width = rect.width;
                }
                rect.setFrame(x, y, width, rect.height);

                // 文本随形状旋转时，段落边界按形状中心旋转
                double angle = shapeObj.getTotalAngle();
                // When the text rotates with the shape, the rect is rotated about the shape's
                // centre and the axis-aligned bounds of the result are returned. Example: a 100 by
                // 20 box centred on the shape and turned 90 degrees comes back 20 wide and 100
                // tall.
                if(angle != 0.0 && TextAttrUtil.isTextRotated(shapeObj.getShareAttLib(), shapeObj.getTextAttRow(), shapeObj.getTextAttLib()))
                {
                    return AffineTransform.getRotateInstance(angle * Math.PI / 180.0, objectBounds.getCenterX(),
                            objectBounds.getCenterY()).createTransformedShape(rect).getBounds();
                }
                return rect;
            }
        }
        return null;
    }

    // 私有方法，把音频对象插入到当前幻灯片并添加播放动画
    private void insertAudioObject(ShapeObject shape)
    {
        // Inserts an audio shape and decides how it plays. autoStartPage is the inverse of
        // autoStart. With autoStart false the user is prompted, unless skipAutoStartPrompt
        // consumes one skip and leaves ret at -1. An answer of 0 adds a main-sequence play entry;
        // anything else adds a click trigger on the shape itself. With autoStart true, the media's
        // ask flag picks between the same two outcomes without a prompt.
        boolean autoStartPage = !autoStart;
        // The audio icon is a square of 64 dp converted to pixels, so scale below is 1 and the
        // fitting steps keep the icon square.
        double width = Units.dpToPixels(MainTool.getContext(), 64.0F);
        double height = Units.dpToPixels(MainTool.getContext(), 64.0F);

        if(placeAtAnchor)
        {
            shape.setStartEnd(anchorX, anchorY, (float) (anchorX + width), (float) (anchorY + height));
        }
        else
        {
            // Centres the box on the presentation screen. If the box is wider than the screen, x
            // becomes 40, width shrinks to the screen width minus 80, and height follows the
            // aspect ratio. The same is then done vertically with y 30 and a total margin of 60.
            // Example: if 64 dp is 128 pixels on a 960 by 540 screen, the box lands at x 416, y
            // 206.
            Dimension dim = presentation.getScreenSize();
            double x = (dim.width - width) / 2;
            double scale = width / height;		// 计算宽高比

            if(x <= 0)
            {
                x = 40;
                width = dim.width - x * 2;		// 更新宽度
                height = width / scale;			// 调整高度
            }
            double y = (dim.height - height) / 2;

            if(y <= 0)
            {
                y = 30;
                height = dim.height - y * 2;	// 更新高度
                width = height * scale;			// 调整宽度
            }
            shape.setStartEnd((float) x, (float) y, (float) (x + width), (float) (y + height));
        }

        // The model-level add runs first. Its edit becomes the first member of each compound built
        // below, so the insertion and its animation are recorded together in one edit.
        UndoEdit2 add = presentation.addObject(shape);
        select(shape, true, false);	// 选中插入的对象

        int ret = -1;
        // Effect (4, 0) is used for every audio animation built here. Only the start condition and
        // the trigger link differ between the branches.
        AnimationInfo info = new AnimationInfo(presentation.getSlide().getSheet());
        info.setEffectInfo(4, 0);
        info.setShapeID(shape.getObjectID());
        SlideAnimationHelper animationList = presentation.getSlide().getAnimationList();
        ECompoundEdit edit2;
        // autoStart is cleared only in this branch. skipAutoStartPrompt is cleared only when it
        // actually suppresses a prompt, so it affects exactly one insertion.
        if(autoStartPage)
        {
            if(!autoStart)
            {
                if(skipAutoStartPrompt)
                {
                    skipAutoStartPrompt = false;
                }
                else
                {
                    ret = AwManager.showErrorKey("q50388");
                }
            }
            else
            {
                ret = 0;
            }
            if(ret == 0)
            {
                // Main-sequence play: the sequence is snapshotted before and after adding an entry
                // with start condition 2. This gives an AnimationInfoEdit that can restore either
                // state.
                AnimationItem auxItem = animationList.getAnimationItem();
                AnimationInfoEdit animationEdit = new AnimationInfoEdit(animationList, presentation, 1);
                animationEdit.addOld(auxItem.getShapeIDs(), auxItem.getAnimationInfoCol());
                info.setStartCondition(2);
                auxItem.addAnimation(shape.getObjectID(), info);
                animationEdit.addNew(auxItem.getShapeIDs(), auxItem.getAnimationInfoCol());

                edit2 = new ECompoundEdit();
                edit2.addEdit(add);
                edit2.addEdit(animationEdit);
            }
            else
            {
                // Click trigger: start condition 0, with the shape as its own spring object.
                // addSpringAnimation returns the edit that records the change to the trigger
                // group.
                info.setStartCondition(0);
                info.setSpringObject(shape.getObjectID());
                edit2 = new ECompoundEdit();
                edit2.addEdit(add);
                edit2.addEdit(animationList.addSpringAnimation(shape.getObjectID(), info));
            }
            autoStart = false;
        }
        else if(((PGMedia) shape.getDataByPointer()).ask)
        {
            // This branch is reached with autoStart true, so no prompt is shown. The PGMedia ask
            // flag, set from insertMedia's isPlayContinuously argument, selects the main-sequence
            // entry; without it the shape gets a click trigger instead.
            AnimationItem auxItem = animationList.getAnimationItem();
            AnimationInfoEdit animationEdit = new AnimationInfoEdit(animationList, presentation, 1);
            animationEdit.addOld(auxItem.getShapeIDs(), auxItem.getAnimationInfoCol());
            info.setStartCondition(2);
            auxItem.addAnimation(shape.getObjectID(), info);
            animationEdit.addNew(auxItem.getShapeIDs(), auxItem.getAnimationInfoCol());

            edit2 = new ECompoundEdit();
            edit2.addEdit(add);
            edit2.addEdit(animationEdit);
        }
        else
        {
            info.setStartCondition(0);
            info.setSpringObject(shape.getObjectID());
            edit2 = new ECompoundEdit();
            edit2.addEdit(add);
            edit2.addEdit(animationList.addSpringAnimation(shape.getObjectID(), info));
        }

        if(edit2 != null)
        {
            edit2.end();
            // The label given with the edit is the undo text for inserting a sound.
            presentation.fireUndoableEditUpdate(edit2, "插入声音");
        }
        else
        {
            presentation.fireUndoableEditUpdate(add, "插入声音");
        }
        // Code 200 is the object-inserted notification that every insertion method in this class
        // sends after adding a shape.
        ObjectChangeEvent change = new ObjectChangeEvent(presentation.getSlide(), 200, shape);
        presentation.fireObjectChangeEvent(change);

        // 选择状态改变
        synchronizeState(shape);
    }

    // 私有方法，清除 undo 历史
    private void clearUndoHistory()
    {
        // Drops the whole history of the presentation view's undo manager, then its open compound
        // edit. handleLink method 1 reaches this.
        PUndoManager um = getPresentation().getPresentationView().getUndoManager();
        um.discardAllEdits(false);
        um.clearActiveEdit();
    }

    // 私有方法，把视频对象插入到当前幻灯片并添加播放动画
    private void insertVideoObject(ShapeObject shape)
    {
        // Inserts a movie-type media shape. The media's ask flag decides whether any animation is
        // added; without it, only the insertion edit is fired. With it, a main-sequence play entry
        // is added when the prompt returns 0 or when autoStart skips the prompt. A click trigger
        // with effect (4, 1) on the shape itself is added in every case, so one shape can carry
        // both entries.
        PGMedia media = (PGMedia)shape.getDataByPointer();
        // Only selects which prompt key is shown below: media kind 3 uses one key and every other
        // kind the other.
        boolean isVideo = MediaFormats.getMediaKind(media.getFileName()) == 3;
        boolean autoStartPage = media.ask;	// 是否自动开始
        // The media's natural size is the starting box, which is then fitted as for audio.
        // Example: 1280 by 720 on a 960 by 540 screen gives x -160. So x becomes 40, width 880 and
        // height 495; y is then 22.5 and fits.
        double width = media.getBasicWidth();
        double height = media.getBasicHeight();

        if(placeAtAnchor)
        {
            shape.setStartEnd(anchorX, anchorY, (float) (anchorX + width), (float) (anchorY + height));
        }
        else
        {
            Dimension dim = presentation.getScreenSize();
            double x = (dim.width - width) / 2;
            double y;
            double scale = width / height;		// 计算宽高比

            if(x <= 0)
            {
                x = 40;
                width = dim.width - x * 2;		// 更新宽度
                height = width / scale;			// 调整高度
            }
            y = (dim.height - height) / 2;

            if(y <= 0)
            {
                y = 30;
                height = dim.height - y * 2;	// 更新高度
                width = height * scale;			// 调整宽度
            }
            shape.setStartEnd((float) x, (float) y, (float) (x + width), (float) (y + height));
        }

        UndoEdit2 add = presentation.addObject(shape);
        ECompoundEdit edit2 = null;
        select(shape, true, false);

        // If the media layer reports an error, the shape stays inserted and selected and only the
        // add edit is fired. The method then returns before any animation, change event or state
        // sync.
        if(PGMedia.getWinError())
        {
            presentation.fireUndoableEditUpdate(add, "插入影片");
            AwManager.showErrorKey("c10387");
            return;
        }
        if(autoStartPage)
        {
            // ret is 0 without asking when autoStart is set; otherwise it is the prompt's answer.
            int ret = !autoStart ? AwManager.showErrorKey(isVideo ? "q51413" : "q50367") : 0;
            SlideAnimationHelper animationList = presentation.getSlide().getAnimationList();
            if (ret == 0) {
                AnimationItem auxItem = animationList.getAnimationItem();
                AnimationInfoEdit animationEdit = new AnimationInfoEdit(animationList, presentation, 1);
                animationEdit.addOld(auxItem.getShapeIDs(), auxItem.getAnimationInfoCol());

                AnimationInfo info = new AnimationInfo(presentation.getSlide().getSheet());
                info.setStartCondition(2);
                info.setEffectInfo(4, 0);
                info.setShapeID(shape.getObjectID());
                auxItem.addAnimation(shape.getObjectID(), info);

                animationEdit.addNew(auxItem.getShapeIDs(), auxItem.getAnimationInfoCol());
                edit2 = new ECompoundEdit();
                edit2.addEdit(add);
                edit2.addEdit(animationEdit);
            }
            // When the prompt was declined, a compound holding only the add edit is started, so
            // the trigger edit below is recorded together with the insertion.
            if (edit2 == null) {
                edit2 = new ECompoundEdit();
                edit2.addEdit(add);
            }
            // The trigger uses effect (4, 1), while the main-sequence entry above uses (4, 0).
            // Both are keyed to this shape's object ID.
            AnimationInfo info = new AnimationInfo(presentation.getSlide().getSheet());
            info.setStartCondition(0);
            info.setEffectInfo(4, 1);
            info.setShapeID(shape.getObjectID());
            info.setSpringObject(shape.getObjectID());
            edit2.addEdit(animationList.addSpringAnimation(shape.getObjectID(), info));
            autoStart = false;
        }

        if(edit2 != null)
        {
            edit2.end();
            presentation.fireUndoableEditUpdate(edit2, "插入影片");
        }
        else
        {
            presentation.fireUndoableEditUpdate(add, "插入影片");
        }
        ObjectChangeEvent change = new ObjectChangeEvent(presentation.getSlide(), 200, shape);
        presentation.fireObjectChangeEvent(change);
        synchronizeState(shape);
    }

    public void onDetach()
    {
    }

    // 移除段落动画（不强制移除）
    public void removeParagraphAnimations( BasicSlide slide, Vector<ShapeObject> v)
    {
        // Non-forced variant: only animations on paragraphs that are missing or down to a single
        // character are removed.
        removeParagraphAnimationsOf( slide, v, false );
    }

    /** Moves a shape dropped on the slide view so its top left corner is at x, y of the view. */
    public void placeObject(ShapeObject shape, float x, float y)
    {
        // Converts view pixels to slide units by subtracting the view origin and dividing by the
        // view scale; a null origin counts as (0, 0). Example: scale 2, origin (100, 50) and a
        // drop at (300, 250) give (100, 100). The size is kept and no undo edit is made. Returns
        // at once without a shape or a view.
        EditHandler handler = getView();
        if(shape == null || handler == null)
        {
            return;
        }
        double scale = handler.getViewScale();
        com.android.java.awt.geom.Point2D origin = handler.getViewLocation();
        double ox = origin == null ? 0 : origin.getX();
        double oy = origin == null ? 0 : origin.getY();
        float slideX = (float) ((x - ox) / scale);
        float slideY = (float) ((y - oy) / scale);
        shape.setBounds(slideX, slideY, shape.getWidth(), shape.getHeight(), this);
    }

    /** Selects a shape given as slide index (high 16 bits) and shape ID (low 16 bits). */
    public void selectShapeById(int packedId)
    {
        // Example: 0x00030007 selects shape 7 on slide 3. The unsigned shift keeps the slide index
        // non-negative even when bit 31 is set. The slide is switched before the lookup. If the ID
        // is not found on that slide, the switch stands but the selection is left as it was.
        if(presentation == null)
        {
            return;
        }
        int slideIndex = packedId >>> 16;
        int shapeId = packedId & 0xFFFF;
        if(slideIndex != presentation.getCurrentSlideIndex())
        {
            PUtilities.changeSlideNo(presentation, slideIndex);
        }
        Slide slide = presentation.getSlide(slideIndex);
        ShapeObject shape = slide == null ? null : slide.getObjectByID(shapeId);
        if(shape != null)
        {
            deSelectAll();
            select(shape, true);
        }
    }

    // 将形状放到视图中央
    public void placeShapeInView(ShapeObject orgShape, EditHandler handler)
    {
        // Centres the shape in the handler's viewport and converts that point to slide units. The
        // horizontal scale is sc and the vertical scale is sc divided by the width-height scale.
        // The origin comes from SheetShapeView's centre location when the handler is one, and from
        // the view location otherwise. Example: viewport (0, 0, 800, 600), a 200 by 100 shape,
        // both scales 1 and origin (0, 0) give the top left (300, 250).
        BaseShape bs = orgShape.getShapeByPointer();
        com.android.java.awt.geom.Point2D.Float pt = new com.android.java.awt.geom.Point2D.Float();

        double sc = handler.getViewScale();
        double sh = sc / handler.getWHScale();
        com.android.java.awt.geom.Point2D orgV = handler instanceof SheetShapeView
                ? ((SheetShapeView) handler).getCenterViewLocation()
                : handler.getViewLocation();

        double mX = (orgV == null) ? 0 : orgV.getX();
        double mY = (orgV == null) ? 0 : orgV.getY();

        // Without a viewport, pt stays at (0, 0), which then converts to the slide point under the
        // view origin.
        Rectangle rect = handler.getMediator().getViewPortSize();
        if(rect != null)
        {
            double x = rect.x
                    + (rect.width - orgShape.getWidth() * sc) / 2;
            double y = rect.y
                    + (rect.height - orgShape.getHeight() * sh) / 2;
            pt.setLocation(x, y);
        }

        pt.setLocation((pt.getX() - mX) / sc, (pt.getY() - mY ) / sh);

        float x = pt.x;
        float y = pt.y;
        float endX = x + orgShape.getWidth();
        float endY = y + orgShape.getHeight();

        // The base shape is inserted at scale 1 with the computed corners and finished before the
        // parent positions are refreshed. The shape keeps its width and height.
        bs.insert(x, y, endX, endY, 1.0);
        bs.insertFinish(1.0, 1.0, null);
        orgShape.changeParentPos();

        // The wrap text type is forced to 0 only when several conditions hold: a presentation
        // handler (app type 2), an object type 1 shape, a shape that is not a ConnectCallout, and
        // a shape that already holds content.
        if(handler.getAppType() == 2 && orgShape.getObjectType() == 1
                && ! (bs instanceof ConnectCallout))
        {
            if(orgShape.hasContent())
            {
                orgShape.setWrapTextType((byte) 0);
            }
        }
    }

    public void setTransitionActive(boolean flag)
    {
        transitionActive = flag;
    }

    // 为图表创建或复用嵌入表格，并开始编辑
    public void addChartEmbedTable(SolidObject obj, boolean useBuff)
    {
        // Returns at once when the chart has no source sheet or useBuff is set. Otherwise the
        // table cached under this chart's object ID is reused, or a new 10 by 6 table at scale
        // 0.87 is built from the chart's sheet. The table is wrapped in a fresh solid object at
        // (97, 83), sized to 60 percent of what getWidth(false) and getHeight(false) report, with
        // fill and line hidden. It is then opened for editing in the view.
        ApplicationChart chart = (ApplicationChart) obj.getDataByPointer();
        VChart vchart = chart.getVChart();
        if( ChartControl.isChartSourceSheetNull(vchart) || useBuff )
        {
            return;
        }
        DoorsSheet sheet = vchart.isheet;
        EmbedTable table;
        if(solidObjectCache.get(obj.getObjectID()) != null)
        {
            table = (EmbedTable)solidObjectCache.get(obj.getObjectID()).getDataByPointer();
        }
        else
        {
            table = new EmbedTable(sheet.getParent(), sheet.getMainSheet(), 10, 6, 0.87F);
        }
        table.setTableChart(obj.getObjectID());
        table.setChartEmbedTable(true);
        ShapeObject newObj = getSolidObject(table);
        newObj.setBounds(97, 83, table.getWidth(false) * 0.6f,
                table.getHeight(false) * 0.6f);
        table.setSolidObject(newObj);
        int fillAttLib = newObj.getFillInfo().setVisible(newObj.getShareAttLib(),
                newObj.getFillAttRow(), newObj.getFillAttLib(), false);
        newObj.setFillAttLib(fillAttLib);
        int lineAttLib = newObj.getLineInfo().setVisible(newObj.getShareAttLib(),
                newObj.getFillAttRow(), newObj.getLineOtherLib(), false);
        newObj.setLineOtherLib(lineAttLib);
        // Only the first wrapper for each chart is cached. Later calls reuse the cached table's
        // data but keep the cached wrapper in the map, not the new one.
        if(solidObjectCache.get(obj.getObjectID()) == null)
        {
            solidObjectCache.put(obj.getObjectID(), newObj);              //将对象缓存一份。
        }
        getView().beginEdit(newObj, false);
    }

    // 同步单个形状的选择状态
    public void synchronizeSingleState(ShapeObject shape, boolean forceUndo)
    {
        // The superclass version is called directly, because synchronizeState is overridden below
        // to route back into these methods. With a shape, focus view 0 moves to 2 and 6 moves to 5
        // before the shape is passed to PUtilities.setBNState. With null, setBNIndex(-1) is used
        // instead.
        super.synchronizeState(shape != null ? new ShapeObject[]{shape} : null);

        PresentationView pview = presentation.getPresentationView();
        if(shape != null)
        {
            if(pview != null)
            {
                if(pview.getCurrentFocusView() == 0)
                {
                    pview.setCurrentFocusView1(2);
                }
                else if(pview.getCurrentFocusView() == 6)
                {
                    pview.setCurrentFocusView1(5);
                }
            }

            PUtilities.setBNState(new ShapeObject[]{shape});
            view.isEditing();
        }
        else
        {
            PUtilities.setBNIndex(-1);
            if(pview != null)
            {
                pview.getCurrentFocusView();
            }
        }
    }

    public void synchronizeMultiState(ShapeObject[] orgShapes, boolean forceUndo)
    {
        // Same as synchronizeSingleState for an array, except that the focus view is never
        // switched here.
        super.synchronizeState(orgShapes);
        if(orgShapes != null)
        {
            for(int i = 1; i < orgShapes.length; i++)
            {
            }
            PUtilities.setBNState(orgShapes);
            view.isEditing();
        }
        else
        {
            PUtilities.setBNIndex(-1);
            PresentationView pview = presentation.getPresentationView();
            if(pview != null)
            {
                pview.getCurrentFocusView();
            }
        }
    }

    // 形状整体动画的复杂文本样式未设置时设为 0
    public void normalizeTextStyleAnimations(BasicSlide slide, ShapeObject orgShape)
    {
        // For this shape's whole-shape animations (paragraph index -1), a complex text style of -1
        // becomes 0. This covers both the main sequence and every trigger group; paragraph entries
        // and styles already set are left as they are. PG free tables and object type 13 are
        // skipped entirely, as are slides without an animation list.
        if(slide == null || orgShape == null)
        {
            return;
        }
        int shapeType = orgShape.getObjectType();
        if(orgShape.isPGFreeTable() || shapeType == 13)
        {
            return;
        }
        SlideAnimationHelper animationList = slide.getAnimationList();
        int sID = orgShape.getObjectID();
        AnimationItem animationItem;
        if(animationList != null)
        {
            animationItem = animationList.getAnimationItem();
            int length = animationItem.getLength();
            int[] sids = animationItem.getShapeIDs();
            for(int i = 0; i < length; i++)
            {
                if(sids[ i ] == sID)
                {
                    AnimationInfo info = animationItem.getAnimation(i);
                    if(info.getParagraphIndex() == -1 &&  info.getComplexTextStyle() == -1 )
                    {
                        info.setComplexTextStyle(0);
                    }
                }
            }
            // 处理触发器中的动画
            int[][] tracks = animationList.getSpringList();
            if(tracks != null)
            {
                int trackLength = tracks.length;
                for(int track = 0; track < trackLength; track++)
                {
                    // getSpringCount gives the number of animations in a track. The key slot at
                    // position 0 of the track array is not counted, as the track layout in
                    // copySlideAnimations shows.
                    int trackItemLength = animationList.getSpringCount(track);
                    for(int trackItem = 0; trackItem < trackItemLength; trackItem++)
                    {
                        AnimationInfo info = animationList.getSpringAnimation(track, trackItem);
                        if(info.getSpringObject() == sID)
                        {
                            if(info.getParagraphIndex() == -1 && info.getComplexTextStyle() == -1)
                            {
                                info.setComplexTextStyle(0);
                            }
                        }
                    }
                }
            }
        }
    }

    // 移除指定形状中空段落的段落动画；强制移除时不判断段落内容
    public void removeParagraphAnimationsOf( BasicSlide slide, Vector<ShapeObject> v,
                                             boolean isForceDelete)
    {
        // hpt serves as a membership test for the listed shapes. Both passes run backwards, so
        // removing an entry never shifts one not yet visited. Each removal is a separate edit,
        // pushed to the view's text undo manager as an UndoEvent on the owning shape rather than
        // fired through the presentation.
        if(v == null || slide == null)
        {
            return;
        }
        Hashtable<Integer, Integer> hpt = new Hashtable<Integer, Integer>();
        Hashtable<Integer, ShapeObject> hptOrgShape = new Hashtable<Integer, ShapeObject>();
        int vsize = v.size();
        for(int ii = 0; ii < vsize; ii++)
        {
            hpt.put(v.get(ii).getObjectID(), TextAnimUtilities.getParaCount(v.get(ii)) - 1);
            hptOrgShape.put(v.get(ii).getObjectID(), v.get(ii));
        }
        SlideAnimationHelper animationList = slide.getAnimationList();
        if(animationList != null)
        {
            AnimationItem animationItem = animationList.getAnimationItem();
            TextUndoManager um = presentation.getPresentationView().getUndoManager();
            for(int i = animationItem.getLength() - 1; i >= 0; i--)
            {
                Integer paraCount = hpt.get(animationItem.getShapeID(i));
                ShapeObject shp = hptOrgShape.get(animationItem.getShapeID(i));
                if(paraCount != null)
                {
                    AnimationInfo info = animationItem.getAnimation(i);
                    if(info.getParagraphIndex() == -1)
                    {
                        continue;
                    }
                    String text = TextAnimUtilities.getParaText(shp, info.getParagraphIndex());
                    // An entry is removed when forced, when its paragraph no longer exists (null
                    // text), or when the paragraph is a single character in a shape that has
                    // content. Example: a shape with three paragraphs whose third holds only a
                    // carriage return loses only the third paragraph's animation.
                    if(isForceDelete || text == null || (text.length() == 1 && shp.hasContent()))
                    {
                        AnimationInfoEdit edit = new AnimationInfoEdit(animationList, presentation, 2);
                        edit.addOld(animationItem.getShapeIDs(), animationItem.getAnimationInfoCol());
                        // For a path animation, the path shape is stored in the edit before it is
                        // detached from the shape, so the edit keeps the shape that undo needs.
                        if(info.getEffectType() == 3)
                        {
                            int pathID = info.getPathID();
                            edit.add(shp.getAnimationPath(pathID));
                            shp.removeAnimationPath(pathID);
                        }
                        animationItem.removeAnimation(i);
                        edit.addNew(animationItem.getShapeIDs(), animationItem.getAnimationInfoCol());
                        um.addUndoableEdit(new UndoEvent(shp, edit));
                    }
                }
            }
            // 处理触发器中的动画
            int[][] tracks = animationList.getSpringList();
            if(tracks != null)
            {
                int trackLength = tracks.length;
                for(int track = 0; track < trackLength; track++)
                {
                    // Each track array holds the trigger key at 0 and animation rows from 1, while
                    // getSpringAnimation counts from 0 without the key. So trackItem - 1 reads the
                    // animation and trackItem removes it. Example: for [key, a, b], b is visited
                    // first (read 1, remove 2), then a (read 0, remove 1).
                    for(int trackItem = tracks[ track ].length - 1; trackItem > 0; trackItem--)
                    {
                        AnimationInfo info = animationList.getSpringAnimation(track, trackItem - 1);
                        if(info != null && info.getParagraphIndex() != -1)
                        {
                            ShapeObject shp = hptOrgShape.get(info.getSpringObject());
                            Integer paraCount = hpt.get(info.getSpringObject());
                            // Trigger animations of shapes not in the list are left untouched.
                            if(paraCount == null)
                                continue;
                            String text = TextAnimUtilities.getParaText(shp, info.getParagraphIndex());
                            if(isForceDelete || text == null || (text.length() == 1 && shp.hasContent()))
                            {
                                ShapeObject effectShape = null;
                                if(info.getEffectType() == 3)
                                {
                                    effectShape = shp.getAnimationPath(info.getPathID());
                                    shp.removeAnimationPath(info.getPathID());
                                }
                                UndoEdit2 edit2 = animationList.removeSpringAnimation( tracks[ track ][ 0 ], track, trackItem);
                                if(effectShape != null)
                                {
                                    ((AnimationInfoEdit) edit2).add(effectShape);
                                }
                                um.addUndoableEdit(new UndoEvent(shp, edit2));
                            }
                        }
                    }
                }
            }
        }
    }

    // 定位指定对象所在的幻灯片
    public void showSlideOfObject(ShapeObject mObject)
    {
        // The update lock is released before the null checks. So every call unlocks model updates,
        // even with a null object, no presentation or no view.
        PgModelUtil.setUpdateLocked(false);
        if(mObject == null)
        {
            return;
        }
        Presentation pss = presentation;
        if(pss == null)
        {
            return;
        }
        PresentationView pview = pss.getPresentationView();
        if(pview == null)
        {
            return;
        }
        BasicSlide sld = (BasicSlide) mObject.getParent();
        if(sld == null)
        {
            return;
        }
        if(sld.isSlide())	// 如果形状在幻灯片中
        {
            if(pview.getNormalView() != null)
            {
                presentation.getSlideIndex(sld);
            }
        }
        else if(sld instanceof MainMaster)
        {
        }
    }

    // 构建删除指定对象时移除其动画的复合编辑
    public UndoEdit2 buildDeleteAnimationEdit(ShapeObject[] deleteObj)
    {
        // Removes from the current slide every animation of the given shapes and returns the ended
        // compound edit that records the removal; the shapes themselves are not deleted. Returns
        // null without a slide or with no objects; otherwise it returns a compound that may be
        // empty. When the first object has object type 20, both the main-sequence pass and the
        // trigger pass are skipped.
        BasicSlide slide = presentation.getSlide();
        if(slide == null)
        {
            return null;
        }
        if(deleteObj == null || deleteObj.length == 0)
        {
            return null;
        }

        ECompoundEdit compoundEdit = new ECompoundEdit();				// 创建复合编辑
        SlideAnimationHelper animationList = presentation.getSlide().getAnimationList();	// 获取动画列表
        if(animationList != null)
        {
            if(animationList.getAnimationCount() > 0)
            {
                AnimationItem animationItem;
                boolean isTrue;
                if(deleteObj[ 0 ].getObjectType() == 20)
                {
                    animationItem = null;
                    isTrue = false;
                }
                else
                {
                    // The IDs are collected once, so each animation entry is compared against
                    // every deleted shape. The loop runs backwards, so a removed index never
                    // shifts an entry still to be visited.
                    int count = deleteObj.length;
                    int[] delIDs = new int[ count ];
                    for(int i = 0; i < count; i++)
                    {
                        delIDs[ i ] = deleteObj[ i ].getObjectID();
                    }
                    animationItem = animationList.getAnimationItem();
                    AnimationInfoEdit edit = null;
                    isTrue = false;
                    for(int index = animationItem.getLength() - 1; index >= 0; index--)	// 遍历动画
                    {
                        AnimationInfo info = animationItem.getAnimation(index);
                        int shapeID = animationItem.getShapeID(index);
                        for(int i = 0; i < count; i++)
                        {
                            if(shapeID == delIDs[ i ])						// 如果被删除对象的动画找到了
                            {
                                // One AnimationInfoEdit is created at the first match and
                                // snapshots the sequence before any removal. Its after-state is
                                // taken once, when all removals are done.
                                if(edit == null)
                                {
                                    edit = new AnimationInfoEdit(animationList, presentation, 2);
                                    edit.addOld(animationItem.getShapeIDs(), animationItem.getAnimationInfoCol());
                                }
                                // compareID is the paragraph count for a shape holding text, and
                                // -1 otherwise. Both branches remove the entry and move any
                                // effect-type-3 path into the edit. The second branch also
                                // repaints the view after detaching a path. Example: a
                                // three-paragraph text shape animated on paragraph 2 takes the
                                // first branch; a whole-shape entry (index -1) takes the second.
                                int compareID = deleteObj[ i ].hasContent() && deleteObj[ i ].getDataByPointer() instanceof TextObject
                                        ? TextAnimUtilities.getParaCount( deleteObj[ i ]) : -1;
                                int paragraphIndex = info.getParagraphIndex();
                                if(paragraphIndex > -1 && compareID >= paragraphIndex)	// 如果段落索引有效
                                {
                                    if(info.getEffectType() == 3)
                                    {
                                        int pathID = info.getPathID();
                                        edit.add(deleteObj[ i ].getAnimationPath(pathID));
                                        deleteObj[ i ].removeAnimationPath(pathID);
                                    }
                                    animationList.getAnimationItem().removeAnimation(index);
                                    animationList.getAnimationItem();
                                    adjustAnimationScheme(deleteObj[ i ]);
                                }
                                else
                                {
                                    if(info.getEffectType() == 3)
                                    {
                                        int pathID = info.getPathID();
                                        edit.add(deleteObj[ i ].getAnimationPath(pathID));
                                        deleteObj[ i ].removeAnimationPath(pathID);
                                        ((View) getView()).invalidate();
                                    }
                                    adjustAnimationScheme(deleteObj[ i ]);
                                    animationItem.removeAnimation(index);
                                }
                                isTrue = true;
                            }
                        }
                    }
                    if(edit != null)
                    {
                        edit.addNew(animationItem.getShapeIDs(), animationItem.getAnimationInfoCol());
                        compoundEdit.addEdit(edit);
                    }
                }
                // The animation item is written back to its list row, through the main saver of
                // its sheet's parent, only when at least one entry was removed.
                if(isTrue)
                {
                    animationItem.justSave(animationItem.getSheet().getParent().getMainSave(),
                            animationItem.getSheet(), animationList.getAnimationListRow(), 0, false, 0);
                }
            }

            // Trigger groups are walked from the last one, so removing a whole group does not
            // shift the groups still to be visited.
            if(animationList.getSpringList() != null && deleteObj[ 0 ].getObjectType() != 20)	// 如果存在触发器
            {
                int count = deleteObj.length;
                int[] delIDs = new int[ count ];
                for(int j = 0; j < count; j++)
                {
                    delIDs[ j ] = deleteObj[ j ].getObjectID();
                }
                int[][] arr = animationList.getSpringList();

                for(int z = animationList.getSpringGroupCount() - 1; z >= 0; z--)
                {
                    // Group z's array holds its key shape ID at position 0 and its animation rows
                    // after it.
                    int keyID = arr[ z ][ 0 ];						// 触发对象 ID
                    for(int y = 0; y < count; y++)
                    {
                        // The key shape is being deleted. Animations in the group that belong to
                        // other shapes survive as main-sequence entries without a trigger, each
                        // with its own edit. The key shape's own path animations have their paths
                        // detached and collected. The whole group is then removed (index -1), and
                        // the collected paths are added to that removal edit.
                        if(keyID == delIDs[ y ])					// 触发对象被删除
                        {
                            Vector<ShapeObject> vector = null;
                            // x counts animations from 0 while the array also holds the key, so
                            // length minus 2 is the last animation.
                            for(int x = arr[ z ].length - 1 - 1; x >= 0; x--)
                            {
                                AnimationInfo info = animationList.getSpringAnimation(z, x);
                                if(keyID != info.getSpringObject())
                                {
                                    // 其它对象的动画转为普通动画
                                    AnimationInfoEdit edit = new AnimationInfoEdit(animationList, presentation, 1);
                                    edit.addOld(animationList.getAnimationItem().getShapeIDs(),
                                            animationList.getAnimationItem().getAnimationInfoCol());
                                    AnimationInfo copy = (AnimationInfo) info.clone();
                                    copy.setSheet(slide.getSheet());
                                    copy.removeSpringObject();
                                    animationList.getAnimationItem().addAnimation(info.getSpringObject(), copy);
                                    edit.addNew(animationList.getAnimationItem().getShapeIDs(),
                                            animationList.getAnimationItem().getAnimationInfoCol());
                                    compoundEdit.addEdit(edit);
                                }
                                else if(info.getEffectType() == 3)
                                {
                                    if(vector == null)
                                    {
                                        vector = new Vector<ShapeObject>();
                                    }
                                    ShapeObject obj = slide.getObjectByID(info.getSpringObject());
                                    vector.add(obj.getAnimationPath(info.getPathID()));
                                    obj.removeAnimationPath(info.getPathID());
                                    ((View) getView()).invalidate();
                                }
                            }
                            UndoEdit2 edit2 = animationList.removeSpringAnimation( keyID, z, -1 );
                            if(vector != null)
                            {
                                for(int i = 0, size = vector.size(); i < size; i++)
                                {
                                    ((AnimationInfoEdit) edit2).add(vector.get(i));
                                }
                            }
                            compoundEdit.addEdit(edit2);
                        }
                        else
                        {
                            // The key survives, so only the deleted shape's own animations in the
                            // group are removed, one edit each. Index x + 1 skips the key slot.
                            for(int x = arr[ z ].length - 1 - 1; x >= 0; x--)
                            {
                                AnimationInfo info = animationList.getSpringAnimation(z, x);
                                if(info != null && info.getSpringObject() == delIDs[ y ])
                                {
                                    ShapeObject removeForAnimationList;
                                    if(info.getEffectType() == 3)
                                    {
                                        ShapeObject obj = slide.getObjectByID(info.getSpringObject());
                                        removeForAnimationList = obj.getAnimationPath(info.getPathID());
                                        obj.removeAnimationPath(info.getPathID());
                                        ((View) getView()).invalidate();
                                    }
                                    else
                                    {
                                        removeForAnimationList = null;
                                    }
                                    UndoEdit2 edit2 = animationList.removeSpringAnimation( keyID, z, x + 1);
                                    if(removeForAnimationList != null)
                                    {
                                        ((AnimationInfoEdit) edit2).add(removeForAnimationList);
                                    }
                                    compoundEdit.addEdit(edit2);
                                }
                            }
                        }
                    }
                }
            }
        }

        compoundEdit.end();
        return compoundEdit;
    }

    // 删除对象及其动画，返回撤销编辑
    public UndoEdit2 deleteObjectsWithAnimation(ShapeObject[] objects, boolean able)
    {
        // Deletes shapes from the current slide together with their animations and returns one
        // compound edit. Returns null when nothing was recorded, or when there is no slide or no
        // object. Object type 20 marks the objects as animation path shapes: their column numbers
        // are matched against path IDs, and only those path animations go. Other shapes get the
        // same removal as in buildDeleteAnimationEdit before they are deleted, with the trigger
        // difference noted below.
        BasicSlide slide = presentation.getSlide();
        if(slide == null)
        {
            return null;
        }
        if(objects == null || objects.length == 0)
        {
            return null;
        }
        ECompoundEdit compoundEdit = new ECompoundEdit();
        SlideAnimationHelper animationList = presentation.getSlide().getAnimationList();
        if(animationList != null)
        {
            if(animationList.getAnimationCount() > 0)
            {
                boolean isTrue;
                AnimationItem animationItem;
                if(objects[ 0 ].getObjectType() == 20)
                {
                    // 删除的是动画路径
                    int count = objects.length;
                    int[] pathIDs = new int[ count ];
                    for(int i = 0; i < count; i++)
                    {
                        // A path shape's column number is the path ID that its animation entry
                        // stores, so it is the value matched below.
                        pathIDs[ i ] = objects[ i ].getColumnNumber();
                    }
                    animationItem = animationList.getAnimationItem();
                    isTrue = false;
                    int removed = 0;
                    for(int index = animationItem.getLength() - 1; index >= 0; index--)
                    {
                        AnimationInfo info = animationItem.getAnimation(index);
                        if(info != null)
                        {
                            AnimationInfoEdit edit = null;
                            if(info.getEffectType() == 3)
                            {
                                int pathID = info.getPathID();
                                for(int j = 0; j < count; j++)
                                {
                                    if(pathID == pathIDs[ j ])
                                    {
                                        // Each matched path gets its own snapshot edit. The entry
                                        // is removed, the path shape is detached from its parent
                                        // shape, and the parent's animation scheme is checked.
                                        edit = new AnimationInfoEdit(animationList, presentation, 2);
                                        edit.addOld(animationItem.getShapeIDs(), animationItem.getAnimationInfoCol());
                                        getView().setLineEdit(false);
                                        edit.add(objects[ j ]);
                                        animationItem.removeAnimation(index);
                                        ((ShapeObject) objects[ j ].getParentObject()).removeAnimationPath(objects[ j ]);
                                        removed++;
                                        adjustAnimationScheme((ShapeObject) objects[ j ].getParentObject());
                                        isTrue = true;
                                        break;
                                    }
                                }
                            }
                            if(edit != null)
                            {
                                edit.addNew(animationItem.getShapeIDs(), animationItem.getAnimationInfoCol());
                                compoundEdit.addEdit(edit);
                            }
                            // The scan stops as soon as the number of matches reaches the number
                            // of path shapes. Example: deleting paths 14 and 15 ends the scan
                            // right after the second match.
                            if(removed >= count)
                            {
                                break;
                            }
                        }
                    }
                    resetCursor();
                }
                else
                {
                    int count = objects.length;
                    int[] delIDs = new int[ count ];
                    for(int i = 0; i < count; i++)
                    {
                        delIDs[ i ] = objects[ i ].getObjectID();
                    }
                    animationItem = animationList.getAnimationItem();
                    isTrue = false;
                    AnimationInfoEdit edit = null;
                    for(int index = animationItem.getLength() - 1; index >= 0; index--)
                    {
                        AnimationInfo info = animationItem.getAnimation(index);
                        if(info != null)
                        {
                            int shapeID = animationItem.getShapeID(index);
                            for(int i = 0; i < count; i++)
                            {
                                if(shapeID == delIDs[ i ])
                                {
                                    if(edit == null)
                                    {
                                        edit = new AnimationInfoEdit(animationList, presentation, 2);
                                        edit.addOld(animationItem.getShapeIDs(), animationItem.getAnimationInfoCol());
                                    }
                                    // Same branch rule as in buildDeleteAnimationEdit: the
                                    // paragraph count for text shapes, -1 otherwise. An entry with
                                    // a paragraph index inside that count takes the first branch.
                                    int compareID = objects[ i ].hasContent() && objects[ i ].getDataByPointer() instanceof TextObject
                                            ? TextAnimUtilities.getParaCount(objects[ i ]) : -1;
                                    int paragraphIndex = info.getParagraphIndex();
                                    if(paragraphIndex > -1 && compareID >= paragraphIndex)
                                    {
                                        if(info.getEffectType() == 3)
                                        {
                                            int pathID = info.getPathID();
                                            edit.add(objects[ i ].getAnimationPath(pathID));
                                            objects[ i ].removeAnimationPath(pathID);
                                        }
                                        animationList.getAnimationItem().removeAnimation(index);
                                        animationList.getAnimationItem();
                                        adjustAnimationScheme(objects[ i ]);
                                    }
                                    else
                                    {
                                        if(info.getEffectType() == 3)
                                        {
                                            int pathID = info.getPathID();
                                            edit.add(objects[ i ].getAnimationPath(pathID));
                                            objects[ i ].removeAnimationPath(pathID);
                                            ((View) getView()).invalidate();
                                        }
                                        adjustAnimationScheme(objects[ i ]);
                                        animationItem.removeAnimation(index);
                                    }
                                    isTrue = true;
                                }
                            }
                        }
                    }
                    if(edit != null)
                    {
                        edit.addNew(animationItem.getShapeIDs(), animationItem.getAnimationInfoCol());
                        compoundEdit.addEdit(edit);
                    }
                }
                if(isTrue)
                {
                    animationItem.justSave(animationItem.getSheet().getParent().getMainSave(),
                            animationItem.getSheet(), animationList.getAnimationListRow(), 0, false, 0);
                }
            }
            if(animationList.getSpringList() != null)
            {
                // Path shapes in triggers: each effect-type-3 animation whose path ID matches is
                // detached and removed on its own with index x + 1. The group scan ends once as
                // many removals as paths have happened, checked after each group.
                if(objects[ 0 ].getObjectType() == 20)
                {
                    int count = objects.length;
                    int[] pathIDs = new int[ count ];
                    for(int i = 0; i < count; i++)
                    {
                        pathIDs[ i ] = objects[ i ].getColumnNumber();
                    }
                    int[][] arr = animationList.getSpringList();
                    int removed = 0;
                    for(int z = animationList.getSpringGroupCount() - 1; z >= 0; z--)
                    {
                        for(int x = arr[ z ].length - 1 - 1; x >= 0; x--)
                        {
                            AnimationInfo info = animationList.getSpringAnimation(z, x);
                            if(info != null && info.getEffectType() == 3)
                            {
                                int pathID = info.getPathID();
                                for(int j = 0; j < count; j++)
                                {
                                    if(pathID == pathIDs[ j ])
                                    {
                                        ((ShapeObject) objects[ j ].getParentObject()).removeAnimationPath(objects[ j ]);
                                        UndoEdit2 edit2 = animationList.removeSpringAnimation(arr[ z ][ 0 ], z, x + 1);
                                        ((AnimationInfoEdit) edit2).add(objects[ j ]);
                                        compoundEdit.addEdit(edit2);
                                        removed++;
                                        break;
                                    }
                                }
                            }
                        }
                        if(removed >= count)
                        {
                            break;
                        }
                    }
                }
                else
                {
                    int count = objects.length;
                    int[] delIDs = new int[ count ];
                    for(int i = 0; i < count; i++)
                    {
                        delIDs[ i ] = objects[ i ].getObjectID();
                    }
                    int[][] arr = animationList.getSpringList();
                    int triggerCount = animationList.getSpringGroupCount();
                    AnimationItem item = animationList.getAnimationItem();
                    // Captured before the trigger pass, so every moved animation below is inserted
                    // at the main-sequence length as it was at that point.
                    int itemLength = item == null ? 0 : item.getLength();
                    for(int z = triggerCount - 1; z >= 0; z--)
                    {
                        int keyID = arr[ z ][ 0 ];
                        for(int y = 0; y < count; y++)
                        {
                            if(keyID == delIDs[ y ])
                            {
                                Vector<ShapeObject> vector = null;
                                for(int x = arr[ z ].length - 1 - 1; x >= 0; x--)
                                {
                                    AnimationInfo info = animationList.getSpringAnimation(z, x);
                                    if(info != null)
                                    {
                                        ShapeObject obj;
                                        if(keyID != info.getSpringObject())
                                        {
                                            // An animation whose own shape is also being deleted
                                            // is not moved to the main sequence. If it is a path
                                            // animation its path is collected; any other kind is
                                            // simply removed along with the group.
                                            boolean notDeleted = true;
                                            for(int k = 0; k < count; k++)
                                            {
                                                if(delIDs[ k ] == info.getSpringObject())
                                                {
                                                    notDeleted = false;
                                                    break;
                                                }
                                            }
                                            if(notDeleted)
                                            {
                                                // 未被删除对象的动画转为普通动画
                                                AnimationInfoEdit edit = new AnimationInfoEdit(animationList, presentation, 1);
                                                edit.addOld(animationList.getAnimationItem().getShapeIDs(),
                                                        animationList.getAnimationItem().getAnimationInfoCol());
                                                AnimationInfo copy = (AnimationInfo) info.clone();
                                                copy.setSheet(slide.getSheet());
                                                copy.removeSpringObject();
                                                animationList.getAnimationItem().addAnimation(info.getSpringObject(), copy, itemLength);
                                                edit.addNew(animationList.getAnimationItem().getShapeIDs(),
                                                        animationList.getAnimationItem().getAnimationInfoCol());
                                                compoundEdit.addEdit(edit);
                                                continue;
                                            }
                                            if(info.getEffectType() != 3)
                                            {
                                                continue;
                                            }
                                            if(vector == null)
                                            {
                                                vector = new Vector<ShapeObject>();
                                            }
                                            obj = slide.getObjectByID(info.getSpringObject());
                                            if(obj != null)
                                            {
                                                vector.add(obj.getAnimationPath(info.getPathID()));
                                                obj.removeAnimationPath(info.getPathID());
                                            }
                                        }
                                        else
                                        {
                                            // For the key shape's own animations, a path is
                                            // collected only when the key is a valid placeholder
                                            // with content and the effect type is 3. Every other
                                            // such animation is removed with the group.
                                            if(!PGRenderUtils.isValidPGType(objects[ y ].getPlaceHolderType())
                                                    || !objects[ y ].hasContent() || info.getEffectType() != 3)
                                            {
                                                continue;
                                            }
                                            if(vector == null)
                                            {
                                                vector = new Vector<ShapeObject>();
                                            }
                                            obj = slide.getObjectByID(info.getSpringObject());
                                            vector.add(obj.getAnimationPath(info.getPathID()));
                                            obj.removeAnimationPath(info.getPathID());
                                        }
                                        ((View) getView()).invalidate();
                                    }
                                }
                                UndoEdit2 edit2 = animationList.removeSpringAnimation(keyID, z, -1);
                                if(vector != null)
                                {
                                    for(int i = 0, size = vector.size(); i < size; i++)
                                    {
                                        ((AnimationInfoEdit) edit2).add(vector.get(i));
                                    }
                                }
                                compoundEdit.addEdit(edit2);
                            }
                            else
                            {
                                for(int x = arr[ z ].length - 1 - 1; x >= 0; x--)
                                {
                                    AnimationInfo info = animationList.getSpringAnimation(z, x);
                                    if(info != null && info.getSpringObject() == delIDs[ y ])
                                    {
                                        ShapeObject animationPath;
                                        if(info.getEffectType() == 3)
                                        {
                                            ShapeObject obj = slide.getObjectByID(info.getSpringObject());
                                            animationPath = obj.getAnimationPath(info.getPathID());
                                            obj.removeAnimationPath(info.getPathID());
                                            ((View) getView()).invalidate();
                                        }
                                        else
                                        {
                                            animationPath = null;
                                        }
                                        UndoEdit2 edit2 = animationList.removeSpringAnimation(keyID, z, x + 1);
                                        if(animationPath != null)
                                        {
                                            ((AnimationInfoEdit) edit2).add(animationPath);
                                        }
                                        compoundEdit.addEdit(edit2);
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        // Media playback is stopped and the selection state cleared before the shapes are deleted.
        // The deletion edit is added after the animation edits, so the compound lists the
        // animation changes first.
        stopMedia();
        synchronizeSingleState(null, true);
        compoundEdit.addEdit(undoKit.deleteObjects(objects, presentation, true, able));
        if(view.isLineEdit())
        {
            view.setLineEdit(false);
        }
        // Shape functions are told about the deletion before the remaining selection is
        // resynchronised and change code 201 is fired for the deleted objects.
        ShapeFunctions.onObjectsDeleted(objects);
        synchronizeState(getSelectedObjects());
        ObjectChangeEvent event = new ObjectChangeEvent(presentation.getSlide(), 201, objects);
        presentation.fireObjectChangeEvent(event);
        compoundEdit.end();
        // An empty compound is returned as null.
        if(compoundEdit.getEdits() != null && compoundEdit.getEdits().size() > 0)
        {
            return compoundEdit;
        }
        return null;
    }

    public float getDefaultZoom()
    {
        // Fixed at 1 whatever the view's zoom; getZoomFactor gives the live zoom.
        return 1.0f;
    }

    /**
     * Centres the shape on the presentation screen. Unlike the media inserts, it never shrinks the
     * shape; it only pins x to 40 or y to 30 when the shape does not fit. Example: a 1000-wide
     * shape on a 960-wide screen gets x -20, which becomes 40. The model's addObject is used
     * directly, bypassing this mediator's state edit, and returnStr labels the undo step.
     */
    @Override
    public void addGraphObject(ShapeObject shape, String returnStr)
    {
        Dimension d = presentation.getScreenSize();
        float x = (d.width - shape.getWidth()) / 2;
        float y = (d.height - shape.getHeight()) / 2;
        if(x <= 0)
        {
            x = 40;		// 调整 x 坐标
        }
        if(y <= 0)
        {
            y = 30;		// 调整 y 坐标
        }
        shape.setXY(x, y);
        UndoEdit2 add = presentation.addObject(shape);		// 添加形状到演示文稿
        select(shape, true, false);							// 选中新插入的形状
        // 发射一个对象已插入事件
        ObjectChangeEvent change = new ObjectChangeEvent(presentation.getSlide(), 200, shape);
        presentation.fireObjectChangeEvent(change);
        presentation.fireUndoableEditUpdate(add, returnStr);
        // 选择状态改变
        synchronizeState(shape);
    }

    @Override
    public UndoEdit2 addObject(int row)
    {
        return addObject(row, false);
    }

    /**
     * Looks up the shape at row in column 49 of the aux sheet. When the presentation keeps an
     * object container, the shape is appended there too. fire only selects the edit's mode (1 or
     * 0); the change event is fired either way.
     */
    @Override
    public UndoEdit2 addObject(int row, boolean fire)
    {
        BasicSlide slide = presentation.getSlide();// 获取所有者幻灯片
        ShapeObject shape = (ShapeObject) presentation.getAuxSheet().getCellObject(49, row);// 获取形状
        int index = slide.getObjectCount();
        if(presentation.getObjContain() != null)
        {
            presentation.getObjContain().add(shape);
        }
        // The edit is created before slide.addObject, so the index it records is the object count
        // from before the add.
        InsertObjectEdit edit = new InsertObjectEdit(slide, shape, index, fire ? 1 : 0);
        slide.addObject(row);// 添加到幻灯片
        ObjectChangeEvent event = new ObjectChangeEvent(slide, 200, shape);
        presentation.fireObjectChangeEvent(event);// 发射事件
        return edit;
    }

    /**
     * Returns null without a current slide. The state edit records the previous selection and, as
     * the new selection, just this shape. A new object of type 7 (ID -1) has both fill and line
     * turned off through setFillOn before it is added. When getYutongMode is above -1, the shape
     * is also appended to getYutongVector. The compound is ended but not fired here.
     */
    @Override
    public UndoEdit2 addObject(ShapeObject shape)
    {
        if(presentation.getSlide() == null)
        {
            return null;
        }
        if(presentation.getObjContain() != null)
            presentation.getObjContain().add(shape);
        ECompoundEdit edit = new ShapeUndoEditKit.StateUndoableEdit(
                this, getSelectedObjects(), new ShapeObject[]
                {shape});
        SharedAttrLib sal = presentation.getSharedAttrLib();
        if(shape.getObjectID() == -1 && shape.getObjectType() == 7)
        {
            int tmp = shape.getFillAttLib();
            tmp = FillPaintKit.setFillOn(sal, shape.getFillAttRow(), tmp, false);
            shape.setFillAttLib(tmp);
            tmp = shape.getLineOtherLib();
            tmp = FillPaintKit.setFillOn(sal, shape.getFillAttRow(), tmp, false);
            shape.setLineOtherLib(tmp);
        }
        if(getYutongMode() > - 1)
        {
            getYutongVector().add(shape);
        }
        edit.addEdit(presentation.addObject(shape));
        ObjectChangeEvent event = new ObjectChangeEvent(presentation.getSlide(), 200, shape);
        presentation.fireObjectChangeEvent(event);
        edit.end();
        return edit;
    }

    @Override
    public UndoEdit2 addObjects(ShapeObject[] shapes)
    {
        return addObjectsWithUndo( shapes, true );
    }

    /**
     * The default box is 15.21 by 7.6 cm converted at Units.dpi, about 574.9 by 287.2 pixels at 96
     * dpi. It is centred and shrunk to fit with the same 40 and 30 margins used for media, then
     * added through this mediator's addObject and fired. Focus views 1, 3 and 0 then move to 2 and
     * 6 moves to 5, and the shape is selected last.
     */
    @Override
    public void addOrganization(ShapeObject shape)
    {
        float dpi = Units.dpi;
        // 默认尺寸 15.21cm x 7.6cm
        double width = (float) (dpi * 15.21 / 2.54);
        double height = (float) (dpi * 7.6 / 2.54);
        Dimension d = presentation.getScreenSize();
        double x = (d.width - width) / 2;
        double scale = width / height;
        if(x <= 0)
        {
            x = 40;
            width = d.width - x * 2;
            height = width / scale;
        }
        double y = (d.height - height) / 2;
        if(y <= 0)
        {
            y = 30;
            height = d.height - y * 2;
            width = height * scale;
        }
        shape.setBounds((float) x, (float) y, (float) width, (float) height);
        fireUndoableEditUpdate(addObject(shape), "插入图示");
        PresentationView pview = presentation.getPresentationView();
        int currentFocusView = pview.getCurrentFocusView();
        if(currentFocusView == 1 || currentFocusView == 3 || currentFocusView == 0)
        {
            pview.setCurrentFocusView1(2);
        }
        else if(currentFocusView == 6)
        {
            pview.setCurrentFocusView1(5);
        }
        select(shape, true, false, true);		// 选择插入的形状
    }

    /**
     * Focus views 1, 3 and 0 move to 2 and 6 moves to 5. A current canvas larger than the word art
     * in both dimensions takes the shape through CanvasUtil. The shape is then selected alone. If
     * it still has no parent object, it is centred on the orientation-aware slide size and added
     * to the slide itself.
     */
    @Override
    public void addWordArtObject(ShapeObject shapeObject)
    {
        PresentationView pview = presentation.getPresentationView();
        if(pview != null)
        {
            int currentFocusView = pview.getCurrentFocusView();
            if(currentFocusView == 1 || currentFocusView == 3 || currentFocusView == 0)
            {
                pview.setCurrentFocusView1(2);
            }
            else if(currentFocusView == 6)
            {
                pview.setCurrentFocusView1(5);
            }
        }
        RectangularShape bnd = shapeObject.getRectBounds();
        CanvasObject objf = getCurrentCanvas();
        if(objf != null && objf.getWidth() > bnd.getWidth()
                && objf.getHeight() > bnd.getHeight())
        {
            UndoEdit2 ue = CanvasUtil.addShapeToCanvas(this, shapeObject, objf);
            model.fireUndoableEditUpdate(ue, "插入艺术字");
        }
        deSelectAll(shapeObject);
        shapeObject.setSelected(view, true);

        if(shapeObject != null && shapeObject.getParentObject() == null)
        {
            Dimension size = getSlideScreenSize();
            float x = (float) (size.width - bnd.getWidth()) / 2f;
            float y = (float) (size.height - bnd.getHeight()) / 2f;
            shapeObject.setXY(x, y);
            UndoEdit2 ue = addObject(shapeObject);
            model.fireUndoableEditUpdate(ue, "插入艺术字");
        }
        synchronizeState(shapeObject);
    }

    /**
     * Pastes the attribute sets stored by copyTextFormat onto the whole text range of every text
     * shape; other shapes are skipped. The first text shape's editor receives a TextRecalcEdit
     * covering all the shapes, so only one such edit is made. Each shape is then laid out and its
     * text box recalculated. Returns null, because the change is recorded through that editor.
     */
    @Override
    protected UndoEdit2 applyTextFormat(ShapeObject[] shapes)
    {
        //保证只产生一次TextRecalcEdit
        boolean onceTextRecalc=false;
        for (int i = 0; i < shapes.length; i++)
        {
            ShapeEditor data=shapes[i].getDataByPointer();
            if(data instanceof TextObject )
            {
                TextObject txt=(TextObject)data;
                SimpleTextView mEWord = txt.getEWord();
                Document2 doc=mEWord.getDocument();
                if(!onceTextRecalc){
                    TextRecalcEdit moveEdit = new TextRecalcEdit((Presentation)(PGRenderUtils.getPresentationFromSheet(doc)), shapes);
                    mEWord.fireActiveCompoundEdit(moveEdit);
                    onceTextRecalc=true;
                }
                Element2 range=txt.getRange();
                long start=range.getStartOffset(doc);
                long end=range.getEndOffset(doc);
                PModelUtil.setDocFormatPainter(mEWord, TextStyleControl.getAttributeSets(), start, end);
                mEWord.getDocument().getUpdatemanager().isSelectable(start, end, 2);
                mEWord.startViewEvent();
                txt.dolayout();
                ViewChange.recalcTextBox( shapes[i], getView(), 2);
            }
        }

        return null;
    }

    // 为形状（或其选中段落）添加路径动画
    public void addEntranceAnimations(ShapeObject[] allObjs, ShapeObject single)
    {
        // Adds a path animation, built from the path shape single, to each object or to the
        // selected paragraphs of the first object. Returns without change if allObjs is null or
        // any of its objects has object type 20. Every entry uses effect (3, 64) and speed 2. The
        // first use of a path takes single itself; later uses take clones with column -1, so each
        // entry has a distinct path shape.
        ShapeObject pathPreset = single;	// 动画路径形状
        boolean hasPathAdded = false;
        boolean sharp=false;
        if(allObjs!=null){
            for(int i=0;i<allObjs.length;i++){
                if(allObjs[i].getObjectType()==20){
                    sharp=true;
                    break;
                }
            }
        }
        if(allObjs==null||sharp){
            return;
        }
        DoorsSheet sheet = single.getCellObjectSheet();
        SlideAnimationHelper animationList = presentation.getSlide().getAnimationList();
        AnimationItem animationItem = animationList.getAnimationItem();
        // Selected paragraph indexes, when present, apply only to the first object, and the other
        // objects are ignored.
        int[] paras=getSelectedParagraphIndexes();
        AnimationInfoEdit edit = new AnimationInfoEdit(animationList, presentation, 1);
        edit.addOld(animationItem.getShapeIDs(), animationItem.getAnimationInfoCol());
        Vector<AnimationInfo> vAnimationInfo = new Vector<AnimationInfo>();

        Vector<ShapeObject> vApplies = new Vector<ShapeObject>();

        // Paragraph mode. An odd-type placeholder still gets a single whole-shape entry. Otherwise
        // each selected paragraph whose text is present and is not a lone carriage return gets an
        // entry aligned to that paragraph. Entries for selected indexes after the first start with
        // condition 1.
        if(paras != null)
        {
            if(allObjs != null)
            {
                ShapeObject orgShape = allObjs[ 0 ];
                vApplies.add(orgShape);
                if(PGRenderUtils.isOddPlaceholderType(orgShape.getPlaceHolderType()))
                {
                    orgShape.addAnimationPath(single);
                    edit.add(single);
                    AnimationInfo info = new AnimationInfo();
                    info.setSheet(sheet);
                    info.setComplexTextStyle(0);
                    info.setParagraphIndex(-1);
                    info.setPathID(single.getColumnNumber());
                    info.setShapeID(orgShape.getObjectID());
                    info.setSpeed(2);
                    info.setEffectInfo(3, 64);
                    animationItem.addAnimation(orgShape.getObjectID(), info);
                    vAnimationInfo.add(info);
                    vApplies.add(single);
                }
                else
                {
                    int length = paras.length;
                    AnimationInfo info = null;
                    for(int i = 0; i < length; i++)
                    {
                        String paraText = TextAnimUtilities.getParaText(orgShape, paras[ i ]);
                        if(paraText != null && !paraText.equals("\r"))		// 跳过空段落
                        {
                            info = new AnimationInfo();
                            if(i > 0)
                            {
                                info.setStartCondition(1);
                                pathPreset = (ShapeObject) pathPreset.clone(sheet,
                                        sheet, sheet.getID(), false);	// 克隆动画路径
                                pathPreset.setColumnNumber(-1);
                            }
                            orgShape.addAnimationPath(pathPreset);
                            edit.add(pathPreset);
                            info.setSheet(sheet);
                            info.setComplexTextStyle(-1);
                            info.setParagraphIndex(paras[ i ]);
                            alignAnimationPathToShape( orgShape, pathPreset, paras[ i ] );
                            info.setPathID(pathPreset.getColumnNumber());
                            info.setShapeID(orgShape.getObjectID());
                            info.setSpeed(2);
                            info.setEffectInfo(3, 64);
                            animationItem.addAnimation(orgShape.getObjectID(), info);
                        }
                        // These adds also run for skipped paragraphs, repeating the previous info
                        // (or null) and the current path. saveAnimationData ignores nulls and
                        // repeated infos, and saveShapes saves each shape once.
                        vAnimationInfo.add(info);
                        vApplies.add(pathPreset);
                    }
                }
            }
        }
        else
        {
            // Whole-object mode, with one branch per kind of shape. Odd types get one whole-shape
            // entry with complex text style 0. Even types get one entry per paragraph with style
            // 2, preceded by a whole-shape entry when fill or line is on. Other shapes get one
            // whole-shape entry whose style is 0 if the shape already has a trigger and -1 if not.
            for(int i = 0, circleMax = allObjs.length; i < circleMax; i++)
            {
                ShapeObject orgShape = allObjs[ i ];
                vApplies.add(orgShape);
                if(PGRenderUtils.isOddPlaceholderType(orgShape.getPlaceHolderType()))
                {
                    AnimationInfo info = new AnimationInfo();
                    info.setSheet(sheet);
                    info.setComplexTextStyle(0);
                    info.setParagraphIndex(-1);
                    if(i > 0)
                    {
                        pathPreset = (ShapeObject) pathPreset.clone(sheet,
                                sheet, sheet.getID(), false);	// 克隆动画路径
                        pathPreset.setColumnNumber(-1);
                    }
                    orgShape.addAnimationPath(pathPreset);
                    info.setPathID(pathPreset.getColumnNumber());
                    info.setShapeID(orgShape.getObjectID());
                    info.setSpeed(2);
                    edit.add(pathPreset);
                    info.setEffectInfo(3, 64);
                    animationItem.addAnimation(orgShape.getObjectID(), info);
                    vAnimationInfo.add(info);
                    vApplies.add(pathPreset);
                }
                else if(PGRenderUtils.isEvenPlaceholderType(orgShape.getPlaceHolderType()))
                {
                    SharedAttrLib sal = orgShape.getShareAttLib();
                    int flagAtt = orgShape.getFillAttRow();
                    if(FillPaintKit.isFillOn(sal, flagAtt, orgShape.getFillAttLib())
                            || FillPaintKit.isFillOn(sal, flagAtt, orgShape.getLineOtherLib()))
                    {
                        // 形状本身的整体动画
                        AnimationInfo auxInfo = new AnimationInfo(sheet);
                        if(i > 0)
                        {
                            pathPreset = (ShapeObject) pathPreset.clone(sheet,
                                    sheet, sheet.getID(), false);
                            pathPreset.setColumnNumber(-1);
                        }
                        orgShape.addAnimationPath(pathPreset);
                        edit.add(pathPreset);
                        auxInfo.setComplexTextStyle(-1);
                        auxInfo.setParagraphIndex(-1);
                        auxInfo.setPathID(pathPreset.getColumnNumber());
                        auxInfo.setShapeID(orgShape.getObjectID());
                        auxInfo.setEffectInfo(3, 64);
                        auxInfo.setSpeed(2);
                        alignAnimationPathToShape(orgShape, pathPreset, -1);
                        animationItem.addAnimation(orgShape.getObjectID(), auxInfo);
                        vAnimationInfo.add(auxInfo);
                        hasPathAdded = true;
                    }
                    int paraCount = TextAnimUtilities.getParaCount(orgShape);
                    for(int j = 0; j < paraCount; j++)	// 每个段落一条路径动画
                    {
                        AnimationInfo auxInfo = new AnimationInfo();
                        // hasPathAdded forces a clone once this object has used a path, and i > 0
                        // forces one for every later object. Example: a first object of even type
                        // with fill on and three paragraphs uses single for the whole shape and
                        // three clones for its paragraphs, four entries in all.
                        if(hasPathAdded || i > 0)
                        {
                            pathPreset = (ShapeObject) pathPreset.clone(sheet,
                                    sheet, sheet.getID(), false);
                            pathPreset.setColumnNumber(-1);
                        }
                        orgShape.addAnimationPath(pathPreset);
                        edit.add(pathPreset);

                        auxInfo.setSheet(sheet);
                        auxInfo.setComplexTextStyle(2);
                        auxInfo.setParagraphIndex(j);
                        auxInfo.setPathID(pathPreset.getColumnNumber());
                        alignAnimationPathToShape( orgShape, pathPreset, j );
                        auxInfo.setShapeID(orgShape.getObjectID());
                        auxInfo.setEffectInfo(3, 64);
                        auxInfo.setSpeed(2);
                        animationItem.addAnimation(orgShape.getObjectID(), auxInfo);
                        vAnimationInfo.add(auxInfo);
                        vApplies.add(pathPreset);
                        hasPathAdded = true;
                    }
                }
                else
                {
                    if(i > 0)
                    {
                        pathPreset = (ShapeObject) pathPreset.clone(sheet,
                                sheet, sheet.getID(), false);
                        pathPreset.setColumnNumber(-1);
                    }
                    orgShape.addAnimationPath(pathPreset);
                    edit.add(pathPreset);
                    AnimationInfo auxInfo = new AnimationInfo();
                    auxInfo.setSheet(sheet);
                    auxInfo.setParagraphIndex(-1);
                    auxInfo.setPathID(pathPreset.getColumnNumber());
                    auxInfo.setShapeID(orgShape.getObjectID());
                    auxInfo.setEffectInfo(3, 64);
                    auxInfo.setSpeed(2);
                    if(animationList.findTriggerOf(orgShape) != null)
                    {
                        auxInfo.setComplexTextStyle(0);
                    }
                    else
                    {
                        auxInfo.setComplexTextStyle(-1);
                    }
                    animationItem.addAnimation(orgShape.getObjectID(), auxInfo);
                    vAnimationInfo.add(auxInfo);
                    vApplies.add(pathPreset);
                }
                // Reset for each object, so the clone rule starts again for the next one.
                hasPathAdded = false;
            }
        }

        // 保存动画信息和所有动画路径形状
        saveAnimationData( presentation.getSlide(), vAnimationInfo, true, false );
        // Infos, the animation item and every path shape are written before the after-snapshot is
        // taken and the edit is fired. When the PgDefaults flag is true, the slide show is then
        // started with mode 6.
        saveShapes(vApplies);
        edit.addNew(animationItem.getShapeIDs(), animationItem.getAnimationInfoCol());
        model.fireUndoableEditUpdate(edit, "动画设置");

        synchronizeState(allObjs);

        if(PgDefaults.isDefaultFlagTrue())
        {
            presentation.getPresentationView().playSlideShow(6, false);
        }
    }

    /**
     * Returns null without a model or current slide. Stops all playback first and records a state
     * edit from no selection to the new objects. New type-7 objects have fill and line turned off,
     * as in addObject, and each object is added through the model. fire controls only whether one
     * change event (code 200) is sent for the whole array.
     */
    public UndoEdit2 addObjectsWithUndo(ShapeObject[] objs, boolean fire)
    {
        if(getModel() == null || presentation.getSlide() == null)
            return null;
        if(presentation.getObjContain() != null)
        {
            for(int i=0;i<objs.length;i++)
            {
                presentation.getObjContain().add(objs[i]);
            }
        }
        stopAll();

        ECompoundEdit edit = new ShapeUndoEditKit.StateUndoableEdit(this, null, objs);
        for(int i = 0, T = objs.length; i < T; i++)
        {
            if(objs[ i ].getObjectID() == -1 && objs[ i ].getObjectType() == 7)
            {
                int tmp = objs[ i ].getFillAttLib();
                tmp = FillPaintKit.setFillOn(presentation.getSharedAttrLib(), objs[ i ].getFillAttRow(), tmp, false);
                objs[ i ].setFillAttLib(tmp);
                tmp = objs[ i ].getLineOtherLib();
                tmp = FillPaintKit.setFillOn(presentation.getSharedAttrLib(), objs[ i ].getFillAttRow(), tmp, false);
                objs[ i ].setLineOtherLib(tmp);
            }
            edit.addEdit(presentation.addObject(objs[ i ]));
        }
        edit.end();
        if(fire)
        {
            ObjectChangeEvent event = new ObjectChangeEvent(presentation.getSlide(), 200, objs);
            presentation.fireObjectChangeEvent(event);
        }
        return edit;
    }

    /**
     * The superclass handles every command first, and its result is returned for commands without
     * a case here. Command 0 pulls keyboard focus back to the slide component when the outline
     * pane has it or the focus view is 3.
     */
    @Override
    public Object call(int command, Object object)
    {
        Object ret = super.call(command, object);
        if(command == 0)
        {
            PresentationView pview = getPresentation().getPresentationView( );
            if( pview.getOutlinePane().hasFocus() || pview.getCurrentFocusView() == 3 )
            {
                view.getComponent().requestFocus();
                pview.restoreNormalFocus();
            }
            return ret;
        }
        switch(command)
        {
            // Slide bounds come from the projector while PGRenderUtils.isNoRedrawing() is true.
            // Otherwise they come from the given SlideView's view area, and without a view from
            // the preview rect of the slide object class.
            case 4:
                if(PGRenderUtils.isNoRedrawing())
                {
                    return Projector.getInstance().getBounds();
                }
                if(object != null)
                {
                    return ((SlideView)object).getViewArea().getBounds();
                }
                return new Rectangle(PGRenderUtils.getSlideObjectClass().getPreviewRect());

            // With nothing selected and a title whose range length is 1, editing starts in the
            // title. The title is selected, editing begins, a passed text view of component type
            // 15 is disposed, and the new editor is returned. Otherwise the result is null.
            case 5:
            {
                Slide slide = null;
                if(presentation.getSlide() instanceof Slide)
                {
                    slide = (Slide) presentation.getSlide();
                }
                if( slide != null )
                {
                    ShapeObject title = slide.getTitle();
                    // 没有选中对象且标题为空时，直接进入标题编辑
                    if(getSelectedObjects() == null && title != null
                            && ((TextObject) title.getDataByPointer()).getRange().getLength(
                            TextControl.getInstance().getTextEditor(slide.getSheet(), 10).getDocument()) == 1L)
                    {
                        SimpleTextView textView = (SimpleTextView) object;
                        select(title, true);
                        getView().beginEdit();
                        if (textView != null && textView.getComponentType() == 15)
                            textView.dispose();
                        return getView().getEditor();
                    }
                }
                return null;
            }

            // Commands 10 to 13 carry their arguments in an Object[]. Commands 10 and 11 pass an
            // ECompoundEdit and shapes, 12 adds the new copies, and 13 passes the shapes and the
            // path shape.
            case 10:
            {
                Object[] defaultPara = (Object[]) object;
                removeAnimationsForObjects((ECompoundEdit)defaultPara[ 0 ], (ShapeObject[])defaultPara[ 1 ]);
                return null;
            }

            case 11:
            {
                Object[] defaultPara = (Object[]) object;
                removeGroupAnimations((ECompoundEdit)defaultPara[ 0 ], (ShapeObject[])defaultPara[ 1 ]);
                return null;
            }

            case 12:
            {
                Object[] defaultPara = (Object[]) object;
                addAnimationCopyEdit((ECompoundEdit)defaultPara[ 0 ], (ShapeObject[])defaultPara[ 1 ], (ShapeObject[])defaultPara[ 2 ]);
                return null;
            }

            case 13:
            {
                Object[] defaultPara = (Object[]) object;
                addEntranceAnimations((ShapeObject[])defaultPara[ 0 ], (ShapeObject)defaultPara[ 1 ]);
                return null;
            }

            default:
                break;
        }

        return ret;
    }

    /**
     * The undo label comes from the order code: 3 sends to the back, 2 moves up one layer, 1 moves
     * down one layer, 4 brings to the front, and any other code gets an empty label. A null array
     * falls back to the selection, and without a selection nothing happens.
     */
    @Override
    public void changePosition(int newOrder, ShapeObject[] array)
    {
        String name;
        if(newOrder == 3)
        {
            name = "置于底层";
        }
        else if(newOrder == 2)
        {
            name = "上移一层";
        }
        else if(newOrder == 1)
        {
            name = "下移一层";
        }
        else if(newOrder == 4)
        {
            name = "置于顶层";
        }else
        {
            name ="";
        }
        if(array == null)
        {
            array = getSelectedObjects();
        }
        if(array == null)
        {
            return;
        }
        // When CanvasUtil returns true it has handled the reorder itself. Otherwise the slide's
        // object list is captured before and after changeOrder, so ChangeOrderEdit holds both
        // orders, and change code 203 is fired.
        if(!CanvasUtil.changeObjectLayer(this, array, newOrder, name))
        {
            BasicSlide slide = presentation.getSlide();// 获取所有者幻灯片
            int[] oldIndices = slide.getObjectList();							// 获取对象列表
            slide.changeOrder(array, newOrder);							// 改变顺序
            int[] newIndices = slide.getObjectList();									// 获取新对象列表
            fireUndoableEditUpdate(new ChangeOrderEdit(slide,
                    array, oldIndices, newIndices), name);			// 设置撤销事件
            ObjectChangeEvent change = new ObjectChangeEvent(slide, 203, array);
            presentation.fireObjectChangeEvent(change);	// 发射对象改变事件
        }
    }

    /**
     * Resolves the selection twice. The first result is used for selection, holder updates and
     * events, and the second for the edits. Holder sync edits with true and false are placed
     * before and after the type change, so the change sits between them in the compound. When
     * placeholders need it, updateHolder runs with mask 2, which copies the shape type to
     * dependent holders.
     */
    @Override
    public void changeType(int newType)
    {
        ShapeObject[] sObjs = ShapeHelper.resolveObjects(getSelectedObjects());
        ShapeObject[] objs = ShapeHelper.resolveObjects(sObjs);
        ECompoundEdit cEdit = new ShapeUndoEditKit.StateUndoableEdit(this, objs, objs);
        cEdit.addEdit(new SynHolderEdit(this, objs, 2, true));						// 添加同步占位符编辑
        cEdit.addEdit(undoKit.changeShapeType(objs, newType));	// 添加改变形状类型编辑
        if(PgModelUtil.needsHolderUpdate(objs))
        {
            updateHolder(sObjs, 2);
        }
        // The first object, or the first child of a group, decides the action setup. A shape type
        // from 189 to 200 fires a state change and gets setupActionInfo.
        ShapeObject nto = objs[ 0 ];
        if(nto.isGroup())
        {
            nto = objs[ 0 ].getObjects()[ 0 ];
        }
        if(nto != null && nto.getShapeType() >= 189
                && nto.getShapeType() <= 200 )	// 如果是动作按钮
        {
            ShapeChangeEvent event = ShapeChangeEvent.getEvent(view, objs, true);
            getModel().fireStateChangeEvent(event);
            if(nto != null)
            {
                ActionInfo clickInfo = nto.getActionClickByPointer();
                ActionInfo moveInfo = nto.getActionMoveByPointer();
                if(clickInfo == null && moveInfo == null)
                {
                    if(nto.getHyperLinkByPointer() != null)
                    {
                        nto.getHyperLinkPointer();
                    }
                }
                else
                {
                    nto.getActionClickPointer();
                    nto.getActionMovePointer();
                }
            }
            setupActionInfo(nto);
        }

        cEdit.addEdit(new SynHolderEdit(this, objs, 2, false));
        // An open editor has its bounds reset to the new geometry before the final state event.
        // The compound is ended and fired only after the selection has been synchronised.
        if(view.isEditing())
        {
            view.resetEditorBounds();
        }

        ShapeChangeEvent event = ShapeChangeEvent.getEvent(view, sObjs, true);
        getModel().fireStateChangeEvent(event);

        cEdit.end();
        synchronizeState(sObjs);
        model.fireUndoableEditUpdate( cEdit, "改变自选图形" );	// 设置撤销事件
    }

    @Override
    public UndoEdit2 clearContent(ShapeObject obj)
    {
        return PgModelUtil.clearShapeContent(obj);
    }

    @Override
    public ECompoundEdit clearFormat(ShapeObject obj)
    {
        return PModelUtil.clearFormat(obj);
    }

    /**
     * Copies the presentation view's whole selection (mode 0) through the shared clipboard; cut
     * below passes mode 1.
     */
    @Override
    public void copy(ShapeObject shape)
    {
        PresentationClipboard.getInstance().copySelection(0, presentation.getPresentationView());
    }

    /**
     * Stores the whole-range attribute sets of the text shape in TextStyleControl for
     * applyTextFormat to paste later. A shape without text stores null instead.
     */
    @Override
    protected void copyTextFormat(ShapeObject obj)
    {
        ShapeEditor data=obj.getDataByPointer();
        if(data instanceof TextObject )
        {
            TextObject txt=(TextObject)data;
            SimpleTextView mEWord = txt.getEWord();
            Element2 range=txt.getRange();
            TextStyleControl.setAttributeSets(PModelUtil.getDocFormatPainter(mEWord,range.getStartOffset(mEWord.getDocument()),range.getEndOffset(mEWord.getDocument())));
        }else{
            TextStyleControl.setAttributeSets(null);
        }
    }

    @Override
    public void cut(ShapeObject shape)
    {
        PresentationClipboard.getInstance().copySelection(1, presentation.getPresentationView());
    }

    // 删除选中的形状
    @Override
    public void delete(ShapeObject shape)
    {
        // Deletion goes through the presentation view's manager, which acts on the whole
        // selection.
        presentation.getPresentationView().getManager().deleteSelection();
    }

    @Override
    public UndoEdit2 deleteSelectObjects(boolean able)
    {
        return deleteObjectsWithAnimation(getSelectedObjects(), able);
    }

    /** The shape undo kit of this mediator (Slide builds its holder type changes with it). */
    public ShapeUndoEditKit getUndoEditKit()
    {
        return undoKit;
    }

    /**
     * The superclass is disposed before the field is cleared. Afterwards getActiveCellSheet falls
     * back to the model field.
     */
    @Override
    public void dispose()
    {
        super.dispose();
        presentation = null;
    }

    /**
     * After table editing stops, a missing selection ends the call. When the view is not editing,
     * the selection is fully synchronised. While editing continues, only the toolbar objects and
     * the auto shape manager's flags for the first object are refreshed.
     */
    @Override
    public void disposeTableEditor()
    {
        super.stopTableEdit();
        ShapeObject[] objs = getSelectedObjects();
        if(objs == null)
        {
            return;
        }
        EditHandler view = this.view;
        if(view != null && !view.isEditing())
        {
            synchronizeState(objs);
        }
        else
        {
            getToolbarInfo().setObjects(objs);
            // 确保自选图形库与选中对象对应
            int[] flags = new int[ 1 ];
            flags[ 0 ] = SelectionAttrs.getObjectFlags( objs[ 0 ] );
            MainApp.getInstance().getMainControl().getAutoShapeManager().resolve(flags, (SelectionAttrs) getToolbarInfo());
        }
    }

    /**
     * Unlike addObjectsWithUndo, this records an InsertObjectEdit starting at the slide's object
     * count from before any addition and adds objects by column number; there is no state edit and
     * no stopAll. The selection is cleared first. For real slides, each object's layout position
     * is reset when its holder slot is already taken. The change event is fired only when
     * isAddToChangeManager is true.
     */
    public UndoEdit2 insertObjectsWithUndo(ShapeObject[] objs, boolean isAddToChangeManager)
    {
        ArrayList<ShapeObject> objContain = presentation.getObjContain();
        if(objContain != null)
        {
            for(int i=0; i < objs.length; i++)
            {
                presentation.getObjContain().add(objs[i]);
            }
        }
        BasicSlide slide = presentation.getSlide();
        ECompoundEdit edit = new ECompoundEdit();
        deSelectAll();
        edit.addEdit(new InsertObjectEdit(slide, objs, slide.getObjectCount()));
        int T = objs.length;

        for(int i = 0; i < T; i++)
        {
            if(slide.isSlide())
            {
                resetLayoutPosition((Slide)slide, objs[i]);
            }
            // Each object is added by its sheet column number and refreshed on its own;
            // PgModelUtil then refreshes the whole array together.
            slide.addObject(objs[ i ].getColumnNumber());
            slide.refresh(objs[ i ]);
        }
        PgModelUtil.refreshAfterChange(objs);
        if(isAddToChangeManager)
        {
            ObjectChangeEvent event = new ObjectChangeEvent(slide, 200, objs);
            presentation.fireObjectChangeEvent(event);
        }
        edit.end();
        return edit;
    }

    @Override
    public void formatAutoShape()
    {
        formatAutoShape(false);
    }

    @Override
    public void formatAutoShape(boolean isformatBC)
    {
        super.formatAutoShape(isformatBC);
    }

    /**
     * The typed field is preferred. Once dispose has cleared it, the model field is cast to
     * Presentation instead. Only when both are null is the superclass asked.
     */
    @Override
    public DoorsSheet getActiveCellSheet()
    {
        Presentation presentation = this.presentation;
        if(presentation != null)
            return presentation.getAuxSheet();
        Object model = this.model;
        if(model != null)
        {
            return ((Presentation) model).getAuxSheet();
        }
        return super.getActiveCellSheet();
    }

    /**
     * 2 is the value placeShapeInView tests on its handler before changing the wrap type.
     */
    @Override
    public int getAppType()
    {
        return 2;
    }

    @Override
    public int getDefaultColumn()
    {
        return 21;
    }

    /**
     * The view must be a SlideView. Its bounds are the viewport that placeShapeInView centres in.
     */
    @Override
    public Rectangle getViewPortSize()
    {
        return ((SlideView) view).getBounds();
    }

    // 对齐动画路径形状到形状（或其段落）的中心
    public void alignAnimationPathToShape( ShapeObject orgShape, ShapeObject shape, int paraIndex )
    {
        // Moves the path shape so that its line's first point sits on the centre of the target.
        // The target is a paragraph box when paraIndex is not -1, and the whole shape otherwise.
        // Does nothing when the path is not a Line. With a paragraph index, the shape must hold
        // text, because getParagraphBounds returns null otherwise.
        RectangularShape objectBounds;	// 声明对象边界
        BaseShape fillLine;
        if(paraIndex != -1 )
        {
            objectBounds = getParagraphBounds( orgShape, paraIndex );	// 获取段落边界
            fillLine = shape.getShapeByPointer();
            if(fillLine == null || ! (fillLine instanceof Line))	// 如果不是线条
                return;
        }
        else
        {
            objectBounds = orgShape.getObjectShapeBounds();	// 获取形状边界
            fillLine = shape.getShapeByPointer();
            if(fillLine == null || ! (fillLine instanceof Line))	// 如果不是线条
                return;
        }
        Line line = (Line) fillLine;		// 转换为线条对象
        float x = line.getPosition( 0, 0 );	// 获取线条起点 x 坐标
        float y = line.getPosition( 0, 1 );	// 获取线条起点 y 坐标
        // 让路径起点落在目标边界中心
        Rectangle r = line.getFillShape().getBounds();
        // The new top left is the centre minus the start point plus the fill bounds origin.
        // Example: centre (300, 200), start point (50, 40) and fill bounds at (10, 5) give (260,
        // 165). Width and height are kept.
        float old_x = (float) (objectBounds.getCenterX() - x + r.x );
        float old_y = (float) (objectBounds.getCenterY() - y + r.y );
        float w = shape.getWidth();			// 获取形状宽度
        float h = shape.getHeight();		// 获取形状高度
        shape.setBounds(old_x, old_y, w, h);// 设置形状边界
    }

    /**
     * Method 0 shows the slide holding datas[0], method 1 clears the undo history, and any other
     * method does nothing. Every call returns null.
     */
    @Override
    public Object handleLink(int method, Object... datas)
    {
        if(method == 0)
        {
            showSlideOfObject( (ShapeObject) datas[ 0 ] );
            return null;
        }
        if(method == 1)
        {
            clearUndoHistory();
        }
        return null;
    }

    // 移除组合对象的动画
    public void removeGroupAnimations( ECompoundEdit edit, ShapeObject[] objs)
    {
        // Only group shapes are matched; other shapes get -1, which the explicit check skips. The
        // groups' main-sequence entries are removed under one edit, created at the first match and
        // added to the caller's compound. Trigger groups and path shapes are not touched.
        Presentation model = (Presentation) this.model;
        SlideAnimationHelper animationList = model.getSlide().getAnimationList();	// 获取动画列表
        if(objs != null && animationList != null && animationList.getAnimationCount() > 0)
        {
            int count = objs.length;
            int[] delIDs = new int[ count ];
            for(int i = 0; i < count; i++)
            {
                if(objs[ i ].isGroup())		// 如果是组合图形，则获取其 ID
                {
                    delIDs[ i ] = objs[ i ].getObjectID();
                }
                else	// 如果不是组合图形，则设置其 ID 为 -1
                {
                    delIDs[ i ] = -1;
                }
            }
            AnimationInfoEdit edit2 = null;	// 声明动画信息编辑
            AnimationItem animationItem = animationList.getAnimationItem();		// 获取动画项
            for(int index = animationItem.getLength() - 1; index >= 0; index--)
            {
                int shapeID = animationItem.getShapeID(index);
                for(int i = 0; i < count; i++)
                {
                    if(delIDs[ i ] != -1 && shapeID == delIDs[ i ])
                    {
                        if(edit2 == null)
                        {
                            edit2 = new AnimationInfoEdit(animationList, model, 2);
                            edit2.addOld(animationItem.getShapeIDs(), animationItem.getAnimationInfoCol());
                        }
                        animationList.getAnimationItem().removeAnimation(index);
                    }
                }
            }
            if(edit2 != null)
            {
                edit2.addNew(animationItem.getShapeIDs(), animationItem.getAnimationInfoCol());
                edit.addEdit(edit2);
            }
        }
    }

    public Presentation getPresentation()
    {
        return presentation;
    }

    /**
     * Stops playback before the superclass inserts. It then clears the selected slide index and
     * moves focus views 1, 3 and 0 to 2 and 6 to 5, as the other insert commands do.
     */
    @Override
    public void insertBarCode(Object data)
    {
        stopAll();
        super.insertBarCode(data);
        PresentationView pview = presentation.getPresentationView();
        if(pview != null)
        {
            presentation.setSelSlideIndex(null);
            int currentFocusView = pview.getCurrentFocusView();
            if(currentFocusView == 1 || currentFocusView == 3 || currentFocusView == 0)
            {
                pview.setCurrentFocusView1(2);
            }
            else if(currentFocusView == 6)
            {
                pview.setCurrentFocusView1(5);
            }
        }
    }

    /**
     * -1 for both coordinates means there is no drop point, so the media keeps the position chosen
     * by the insert path.
     */
    @Override
    public void insertMedia(String path, boolean isAudio, boolean isPlayContinuously)
    {
        insertMedia(path, isAudio, isPlayContinuously, -1.0F, -1.0F);
    }

    /**
     * Branches on the path's media kind. Kind 2 builds an audio shape at once. Kinds 1 and 3 build
     * a PGMedia; it is inserted immediately when a default picture is available, and otherwise the
     * insert waits for its GetImage property change. Any other kind shows an error. Exceptions in
     * the PGMedia branch show an error and return before the focus switch.
     */
    @Override
    public void insertMedia(String path, boolean isAudio, boolean isPlayContinuously, float x, float y)
    {
        stopAll();

        if(MediaFormats.getMediaKind(path) == 2)
        {
            ShapeObject obj = new SolidObject(presentation.getAuxSheet(), 5, 1, null, this);
            PGMedia media = (PGMedia) obj.getDataByPointer();	// 获取音频对象
            if(media != null)
            {
                // A failure to set the file name is swallowed, and insertion carries on.
                try
                {
                    media.setMediaFileName(path, true);
                }
                catch(Exception e)
                {
                }
                media.setISheet(presentation.getAuxSheet());
                media.syncImage();
                media.setMediaName(path);// 文件名称
                media.ask = isPlayContinuously;
            }
            SharedAttrLib sal = obj.getShareAttLib();				// 获取共享属性库
            int tmp;
            tmp = obj.getFillAttLib();	// 获取填充属性
            tmp = FillPaintKit.setFillOn(sal, obj.getFillAttRow(), tmp, false);	// 设置填充标志
            obj.setFillAttLib(tmp);
            tmp = obj.getLineOtherLib();						// 获取线条属性
            tmp = FillPaintKit.setFillOn(sal, obj.getFillAttRow(), tmp, false);	// 设置线条标志
            obj.setLineOtherLib(tmp);
            // The click action (type 4, with the object combo title) is attached before
            // insertAudioObject. The video branch attaches the same action after
            // insertVideoObject.
            ActionInfo click = new ActionInfo(obj.getCellObjectSheet(), 0);
            ActionInfo move = new ActionInfo(obj.getCellObjectSheet(), 1);
            click.setActionType(4);
            click.setActionString(HyperlinkStrings.objectComboTitle);
            obj.setActionClickByPointer(click);
            obj.setActionMoveByPointer(move);
            insertAudioObject(obj);
            // A drop point recentres the shape with placeObjectAt after the insertion edit has
            // already been fired.
            if(x != -1.0F && y != -1.0F)
            {
                placeObjectAt(obj, x, y);
            }
        }
        else if(MediaFormats.getMediaKind(path) != 1 && MediaFormats.getMediaKind(path) != 3)
        {
            if(isAudio)
            {
                AwManager.showErrorKey("c10386");
            }
            else
            {
                AwManager.showErrorKey("c10387");
            }
        }
        else
        {
            try
            {
                PGMedia media = new PGMedia(path, true, true);
                media.setISheet(presentation.getAuxSheet());
                media.setMediaName(path);
                media.syncImage();
                media.ask = isPlayContinuously;
                if(media.isDefaultPic())
                {
                    ShapeObject obj = new SolidObject(presentation.getAuxSheet(), media, false, this);
                    SharedAttrLib sal = obj.getShareAttLib();	// 获取图形属性库
                    int tmp;
                    tmp = obj.getLineOtherLib();
                    tmp = FillPaintKit.setFillOn(sal, obj.getFillAttRow(), tmp, false);
                    obj.setLineOtherLib(tmp);
                    tmp = obj.getFillAttLib();
                    // A default-picture video gets an auto colour fill and a shadow style of (13,
                    // -2, -2), instead of the hidden fill used for audio. Its line is hidden as
                    // well.
                    tmp = FillPaintKit.setAutoColor(sal, obj.getFillAttRow(),
                            tmp, true);
                    obj.setFillAttLib(tmp);
                    tmp = CharAttrHelper.createStyle(sal,
                            obj.getShadowAttRow(), obj.getShadowAttLib(), 13, -2, -2);
                    obj.setShadowAttLib(tmp);
                    insertVideoObject(obj);
                    ActionInfo click = new ActionInfo(obj.getCellObjectSheet(), 0);
                    ActionInfo move = new ActionInfo(obj.getCellObjectSheet(), 1);
                    click.setActionType(4);
                    click.setActionString(HyperlinkStrings.objectComboTitle);
                    obj.setActionClickByPointer(click);
                    obj.setActionMoveByPointer(move);
                    if(x != -1.0F && y != -1.0F)
                    {
                        placeObjectAt(obj, x, y);
                    }
                }
                else
                {
                    // Without a picture yet, insertion is deferred. propertyChange builds and
                    // inserts the shape when this media reports GetImage.
                    media.addPropertyChangeListener(this);
                }
            }
            catch(Exception e)
            {
                if(isAudio)
                {
                    AwManager.showErrorKey("c10386");
                }
                else
                {
                    AwManager.showErrorKey("c10387");
                }
                return;
            }
        }
        PresentationView pview = presentation.getPresentationView();
        if(pview != null)
        {
            int currentFocusView = pview.getCurrentFocusView();
            if(currentFocusView == 1 || currentFocusView == 3 || currentFocusView == 0)
            {
                pview.setCurrentFocusView1(2);
            }
            else if(currentFocusView == 6)
            {
                pview.setCurrentFocusView1(5);
            }
        }
    }

    /**
     * The table is created at the view zoom: zoom 150 gives scale 1.5. It is wrapped at (97, 83)
     * with its reported width and height, fill and line hidden, and selected before this
     * mediator's addObject adds it. For focus views 1, 3 and 0, the selected slide index is also
     * cleared before focus switches to 2.
     */
    @Override
    public SheetTableView insertTable(int rows, int column, boolean init)	// 插入表格
    {
        stopAll();
        PresentationView pview = presentation.getPresentationView();
        int currentFocusView = pview.getCurrentFocusView();
        if(currentFocusView == 1 || currentFocusView == 3 || currentFocusView == 0)
        {
            presentation.setSelSlideIndex(null);
            pview.setCurrentFocusView1(2);
        }
        else if(currentFocusView == 6)
        {
            pview.setCurrentFocusView1(5);
        }
        DoorsSheet book = presentation.getAuxSheet();
        float scale = pview.getCurrentZoomValue() / 100.0f;
        EmbedTable table = new EmbedTable(book.getParent(), rows, column, scale);
        ShapeObject obj = getSolidObject(table);
        float tableWidth = table.getWidth(false);
        float tableHeight = table.getHeight(false);
        obj.setBounds(97, 83, tableWidth, tableHeight);
        table.setSolidObject(obj);
        int fillAtt = obj.getFillInfo().setVisible(obj.getShareAttLib(),
                obj.getFillAttRow(), obj.getFillAttLib(), false);
        obj.setFillAttLib(fillAtt);
        int lineAtt = obj.getLineInfo().setVisible(obj.getShareAttLib(),
                obj.getFillAttRow(), obj.getLineOtherLib(), false);
        obj.setLineOtherLib(lineAtt);
        select(obj, true);
        UndoEdit2 c = addObject(obj);
        presentation.fireUndoableEditUpdate(c, MenuLabels.insertWorkTable);
        synchronizeState(obj);
        return table;
    }

    /**
     * Model types 2, 3 and 5 swap width and height unless the presentation is transverse; every
     * other model type returns the screen size as it is. Example: 960 by 540 on a non-transverse
     * presentation with model type 3 gives 540 by 960.
     */
    public Dimension getSlideScreenSize()
    {
        int modelType = ((Presentation) getModel()).getSlide().getModelType();
        if(modelType != 3 && modelType != 5 && modelType != 2)
        {
            return presentation.getScreenSize();
        }
        Dimension d = presentation.getScreenSize();
        if(!getPresentation().isTransverse())
        {
            return new Dimension((int) d.getHeight(), (int) d.getWidth());
        }
        return d;
    }

    /**
     * A pending override is returned once and then cleared, so the next call reads the live
     * selection again; the pending array may be null. Otherwise the selected paragraph range of
     * the first selected text shape is expanded: [2, 4] gives {2, 3, 4} and [3, 3] gives {3}.
     * Returns null with no selection, a non-text or free-table shape, or no range.
     */
    public int[] getSelectedParagraphIndexes()
    {
        if(paragraphCacheValid)
        {
            paragraphCacheValid = false;
            return pendingParagraphs;
        }
        ShapeObject[] objs = getSelectedObjects();
        if(objs == null)
        {
            return null;
        }
        ShapeEditor data = objs[ 0 ].getDataByPointer();
        if(data instanceof TextObject)		// 获取选中的段落索引集合
        {
            SimpleTextView mEWord = ((TextObject) data).getEWord();
            // 选中自由表格，返回 null
            if(objs[ 0 ].isPGFreeTable())
                return null;
            //获取区域中包含的段落索引
            int paraIdx[] = TextAnimUtilities.getParaSelectedindexarr(objs[ 0 ], mEWord);
            if(paraIdx != null)
            {
                if(paraIdx[ 0 ] == paraIdx[ 1 ])
                    return new int[]{paraIdx[ 0 ]};
                int[] selIdxs = new int[ paraIdx[ 1 ] - paraIdx[ 0 ] + 1 ];
                for(int i = 0; i < selIdxs.length; i++)
                {
                    selIdxs[ i ] = paraIdx[ 0 ] + i;
                }
                return selIdxs;
            }
        }
        return null;
    }

    /**
     * View zoom as a factor, so 150 percent gives 1.5. placeObjectAt divides drop points by it.
     */
    public float getZoomFactor()
    {
        return presentation.getPresentationView().getCurrentZoomValue() / 100.0f;
    }

    /**
     * Each line and effect format override records its command (9 to 13) and argument on the redo
     * action after the superclass has applied the format.
     */
    @Override
    public void method_formatLineArrow(int computerAttr)
    {
        super.method_formatLineArrow(computerAttr);
        presentation.getPresentationView().getRedoAction().setArgs(11, computerAttr);
    }

    @Override
    public void method_formatLineDash(int ordinal)
    {
        super.method_formatLineDash(ordinal);
        presentation.getPresentationView().getRedoAction().setArgs(12, ordinal);
    }

    @Override
    public void method_formatLineWidth(int ordinal)
    {
        super.method_formatLineWidth(ordinal);
        presentation.getPresentationView().getRedoAction().setArgs(13, ordinal);
    }

    @Override
    public void method_setThreeDType(int index)
    {
        super.method_setThreeDType(index);
        presentation.getPresentationView().getRedoAction().setArgs(9, index);
    }

    @Override
    public void method_shadowType(int type)
    {
        super.method_shadowType(type);
        presentation.getPresentationView().getRedoAction().setArgs(10, type);
    }

    // 复制动画信息：记录相关动画信息的行号和新旧形状/路径列号的映射
    public void copyAnimationInfo(PGClipItemInfo macroParameters, BasicSlide slide,
                                  ShapeObject[] shape, ShapeObject[] newShape,
                                  DoorsSheet sheetFrom)
    {
        // Collects the animation rows of the shapes in shape, together with a map back from
        // newShape. hpd holds the columns of shape. hps maps each newShape column and path ID to
        // the one at the same index in shape, so both path arrays must be in the same order and
        // newShape's must be at least as long. Nothing is stored when slide or shape is null or
        // the slide has no animation list.
        if(slide == null || shape == null)
            return;
        SlideAnimationHelper animationList = slide.getAnimationList();
        if(animationList != null)
        {
            int shapeLength = shape.length;						// 获取对象数量
            Hashtable<Integer, Integer> hpd = new Hashtable<Integer, Integer>();		// 形状列号集合
            Vector<Integer> delIDs = null;		// 复制后的动画信息行号集合
            Hashtable<Integer, Integer> hps = null;			// 新列号 --> 旧列号
            for(int index = 0; index < shapeLength; index++)
            {
                if(hps == null)
                {
                    hps = new Hashtable<Integer, Integer>();
                }
                int key = shape[ index ].getColumnNumber();
                hps.put(newShape[ index ].getColumnNumber(), key);
                hpd.put(key, key);
                int[] oldPaths = shape[ index ].getAnimationPathByPointer();		// 获取旧路径 ID
                int[] newPaths = newShape[ index ].getAnimationPathByPointer();		// 获取新路径 ID
                if(oldPaths != null)
                {
                    int pathCount = oldPaths.length;						// 获取路径数量
                    for(int j = 0; j < pathCount; j++)
                    {
                        hps.put(newPaths[ j ], oldPaths[ j ]);
                    }
                }
            }
            AnimationItem animationItem = animationList.getAnimationItem();
            int length = animationItem.getLength();								// 获取动画项长度
            int[] shapeIDs = animationItem.getShapeIDs();				// 获取形状 ID 数组
            int[] rows = animationItem.getAnimationInfoCol();							// 获取行信息数组
            DoorsSheet sheetTo = slide.getSheet();
            // Main-sequence entries whose shape ID is a key of hpd have their row copied with
            // AttrUtil.copyCellObject in column 76, between the slide's sheet and sheetFrom. The
            // returned rows form the list handed to the clip. hpd maps each key to itself, so
            // setShapeID writes back the ID the entry already has.
            for(int index = 0; index < length; index++)							// 遍历动画信息
            {
                Integer intOldShapeID = hpd.get(shapeIDs[ index ]);
                if(intOldShapeID != null)
                {
                    if(delIDs == null)
                    {
                        delIDs = new Vector<Integer>();
                    }
                    animationItem.getAnimation(index).setShapeID(intOldShapeID);
                    delIDs.add(AttrUtil.copyCellObject( sheetTo, 76,
                            rows[ index ], sheetFrom, 76, -1, 268435456 ));
                }
            }
            int[][] actionLinkTrack = animationList.getSpringList();// 获取触发器信息
            if(actionLinkTrack != null)
            {
                int groupLength = actionLinkTrack.length;						// 获取组数
                for(int g = 0; g < groupLength; g++)
                {
                    int effectLength = animationList.getSpringCount(g);		// 获取效果长度
                    for(int f = 0; f < effectLength; f++)
                    {
                        // Trigger animations are matched on their spring object. Their row is read
                        // at f + 1 because position 0 of the track holds the key.
                        AnimationInfo info = animationList.getSpringAnimation(g, f);// 获取动画效果
                        int springID = info.getSpringObject();
                        if(hpd.get(springID) != null)
                        {
                            if(delIDs == null)
                            {
                                delIDs = new Vector<Integer>();
                            }
                            info.setShapeID(springID);								// 设置形状 ID
                            delIDs.add(AttrUtil.copyCellObject( sheetTo, 76,
                                    actionLinkTrack[ g ][ f + 1 ], sheetFrom, 76, -1, 268435456 ));
                        }
                    }
                }
            }
            if(macroParameters != null)
                macroParameters.setCopyAnimationInfo(delIDs, hps);	// 设置复制动画信息
        }
    }

    // 以 (x, y) 为中心放置对象，超出幻灯片时按比例缩小尺寸计算
    protected void placeObjectAt(ShapeObject obj, float x, float y)
    {
        // Computes a fitted size that keeps the height-to-width ratio and uses it only to centre
        // the object on (x, y), converted by the zoom factor. The object's own size is not
        // changed. Example: slide 960 by 540, object 1200 by 600, zoom 1 and point (500, 300) give
        // w 960, h 480 and top left (20, 60).
        int width = presentation.getSlideScreenWidth();
        int height = presentation.getSlideScreenHeight();
        float w = obj.getWidth();
        float h = obj.getHeight();
        float scale = obj.getHeight() / obj.getWidth();
        if(obj.getWidth() > width)
        {
            w = width;
            h = w * scale;
        }
        if(h > height)
        {
            h = height;
            w = h / scale;
        }
        obj.setXY(x / getZoomFactor() - w / 2f, y / getZoomFactor() - h / 2f);
    }

    /**
     * Builds a 10 by 6 table at the view zoom and creates a default chart of the given type on its
     * sheet. Returns without inserting when no chart is created. The table records the chart's ID,
     * and the chart points to the table wrapper through setNextSolidInLink. The wrapper sits at
     * (50, 83) at 60 percent size with fill and line hidden. The chart is centred in the view,
     * added and fired, and its wrapper is cached under the chart's ID for addChartEmbedTable.
     */
    public void insertChartObject(int type)
    {
        stopAll();
        PresentationView pview = presentation.getPresentationView();
        int currentFocusView = pview.getCurrentFocusView();
        if(currentFocusView == 1 || currentFocusView == 3 || currentFocusView == 0)
        {
            presentation.setSelSlideIndex(null);
            pview.setCurrentFocusView1(2);
        }
        else if(currentFocusView == 6)
        {
            pview.setCurrentFocusView1(5);
        }
        DoorsSheet book = presentation.getAuxSheet();
        float scale = pview.getCurrentZoomValue() / 100.0f;
        EmbedTable table = new EmbedTable(book.getParent(), 10, 6, scale);
        ShapeObject obj = ChartUtils.createDefaultChart(table.getSheet(), type);
        if(obj == null)
        {
            return;
        }
        if(obj != null)
        {
            table.setTableChart(obj.getObjectID());
            obj.setSelected(true);
            table.setChartEmbedTable(true);
        }
        ShapeObject tableObject = getSolidObject(table);
        float tableWidth = table.getWidth(false);
        float tableHeight = table.getHeight(false);
        tableObject.setBounds(50, 83, tableWidth * 0.6f, tableHeight * 0.6f);
        table.setSolidObject(tableObject);
        int fillAtt = tableObject.getFillInfo().setVisible(tableObject.getShareAttLib(),
                tableObject.getFillAttRow(), tableObject.getFillAttLib(), false);
        tableObject.setFillAttLib(fillAtt);
        int lineAtt = tableObject.getLineInfo().setVisible(tableObject.getShareAttLib(),
                tableObject.getFillAttRow(), tableObject.getLineOtherLib(), false);
        tableObject.setLineOtherLib(lineAtt);
        obj.setNextSolidInLink(tableObject);
        select(obj, true);
        placeShapeInView(obj, getView());
        UndoEdit2 c = addObject(obj);
        presentation.fireUndoableEditUpdate(c, MenuLabels.insertChart);
        synchronizeState(obj);
        solidObjectCache.put(obj.getObjectID(), tableObject);
    }

    /**
     * Pasting is handled by the PGPaste singleton for the whole presentation.
     */
    @Override
    public void paste(ShapeObject shape)
    {
        PGPaste pgPaste = PGPaste.getPGPaste();
        pgPaste.paste(presentation);
    }

    /**
     * Adapts cloned shapes to this presentation after a paste. Master holders become ordinary
     * shapes with reassigned attribute libraries, and composites are handled child by child. Text
     * content comes from the clip's text nodes in order, one node per text subshape, so the clip
     * must hold as many nodes as there are text subshapes, in the same order. Every subshape loses
     * its placeholder type, and top-level object type 13 becomes 7. Returns null.
     */
    @Override
    public UndoEdit2 processContentAfterClone(ClipItem clipItem, ShapeObject[] array,
                                              int mode, ColorScheme targetScheme)
    {
        ContentHolder[] textHolderContent = clipItem.getTextObjectNodes();
        int textContentIndex = 0;
        for(int i = 0; i < array.length; i++)
        {
            if (array[i].isMasterHolder()) {
                array[i].setIsMasterHolder(false);
                ShapeHandleUtil.reassignAttLibs(array[i]);
                PasteLinkHelper.applyCustomLibs(array[i], presentation.getMediator());
            }
            ShapeObject[] allSubShapes;
            if(array[ i ].isComposite())
            {
                allSubShapes = array[ i ].getObjects();
            }
            else
            {
                allSubShapes = new ShapeObject[]{array[ i ]};
            }

            for(int x = 0; x < allSubShapes.length; x++)
            {
                // Shapes from another application type get the default colour scheme.
                // processContentBeforeClone marks presentation clips with type 2, so shapes from
                // those clips keep their colours.
                if(clipItem.getSourceApplicationType() != 2)
                {
                    ShapeFunctions.applyDefaultColorScheme(allSubShapes[x]);
                }
                allSubShapes[x].setApplicationType(2);
                // 如果是文本对象
                ShapeEditor shapeEditor = allSubShapes[x].getDataByPointer();
                if(null != shapeEditor && shapeEditor instanceof TextObject)
                {
                    TextObject textObj = (TextObject)shapeEditor;
                    textObj.setEditorType(14);
                    textObj.setDefaultTextType((byte)-1);
                    ComposeElement range = textObj.getRange();
                    Document2 doc = textObj.getEWord().getDocument();
                    // Document flag 1 is raised only around the paste and the attribute rewrite,
                    // and cleared right after resetAttrMemory.
                    doc.setFlag(1, true);
                    ((WPDocument) doc).paste(textHolderContent[textContentIndex], range);
                    // 查找对应属性，找不到则新建
                    int attrID = range.getAttrsID();
                    // The range's attribute ID is looked up in the presentation's shared library.
                    // When the lookup gives a negative index, a new attribute set is created with
                    // createElementAttrs.
                    int forceIndex = presentation.getSharedAttrLib().lookupAttr(268435468, attrID, -330);
                    if(forceIndex < 0)
                    {
                        forceIndex = doc.getAttributeStyleManager().createElementAttrs(-1, 268435468);
                    }
                    range.setAttrsID(forceIndex, doc);
                    doc.getAttributeStyleManager().resetAttrMemory();
                    doc.setFlag(1, false);
                    PasteLinkHelper.pasteParagraphStyles(textObj, textHolderContent[textContentIndex]);

                    // Text from an application type 1 clip is set to 10.5 points for both normal
                    // and complex script text.
                    if (((WPClipItemInfo) textHolderContent[textContentIndex]).getApptype() == 1)
                    {
                        ESimpleAttributeSet set = new ESimpleAttributeSet();
                        STAttrStyleManager stats = doc.getAttributeStyleManager();
                        stats.setFontSize(set, 10.5f);
                        stats.setFontSizeComplexText(set, 10.5f);
                        PasteLinkHelper.applyAttributesToRange(textObj, set, 2);
                    }

                    textContentIndex ++;
                    PasteLinkHelper.refreshObjectLayout(textObj);
                    // Text from a word-processing clip (source object type 1) ends with its own
                    // paragraph mark: the extra one is trimmed, as PGPaste does after pasting such
                    // a clip into a text box.
                    if(clipItem.getSourceObjectType() == 1) {
                        PasteLinkHelper.trimTrailingNewline(range, doc);
                    }
                    textObj.dolayout();

                    ViewChange.recalcTextBox( allSubShapes[x], getView(), 2 );
                }
                int ppt = allSubShapes[x].getPlaceHolderType();
                // && binds tighter than ||. So placeholder types 20, 21, 22 and 24 convert to a
                // picture only when the shape has no content, while types 11 and 4 convert whether
                // or not it has content. Each converted shape then has its line hidden.
                if((ppt == 20 || ppt == 21 || ppt == 22 || ppt == 24)
                        && !allSubShapes[x].hasContent() || ppt == 11 || ppt == 4)
                {
                    PGPaste.getPGPaste().convertAutoShapeAsPicture(presentation, allSubShapes[x]);
                    allSubShapes[x].setLineOtherLib(allSubShapes[x].getLineInfo().setVisible(
                            allSubShapes[x].getShareAttLib(), allSubShapes[x].getFillAttRow(),
                            allSubShapes[x].getLineOtherLib(), false));
                }
                if(allSubShapes[x].getObjectType() == 8
                        && clipItem.getSourceApplicationType() != 2)
                {
                    allSubShapes[x].getDataByPointer();
                }
                allSubShapes[x].setPlaceHolderType(-1);
            }

            if(array[ i ].getObjectType() == 13)
            {
                array[ i ].setObjectType(7);
            }
        }
        PgModelUtil.refreshAfterChange(array);
        return null;
    }

    /**
     * After the superclass runs, each object of type 11 has its preview copy image saved to a
     * temporary file under the clip key Image. The clip is then marked as coming from application
     * type 2.
     */
    @Override
    public void processContentBeforeClone(ClipItem clipItem, ShapeObject[] applies, int position)
    {
        super.processContentBeforeClone(clipItem, applies, position);
        for(int i = 0; i < applies.length; i++)
        {
            if(applies[i].getObjectType() == 11)
            {
                // 保存其图片
                ShapeEditor shape = applies[i].getDataByPointer();
                if(shape != null)
                {
                    clipItem.setData("Image", ImageToFile.saveTempImage(((SlidePreview) shape).getCopyImage()));
                }
            }
        }
        clipItem.setSourceApplicationType(2);
    }

    /**
     * Finishes a media insertion when a PGMedia reports GetImage; other properties are ignored. A
     * media without a solid object is wrapped now and inserted as video (content type 6) or audio
     * (content type 5). A media that already has a shape is reattached to it; once gotImage is
     * set, it gets the animation entries and a combined edit, and without the image an error is
     * shown. Both paths end by giving the shape fresh click and move actions.
     */
    @Override
    public void propertyChange(PropertyChangeEvent propertyChangeEvent)
    {
        if(propertyChangeEvent.getPropertyName().equals("GetImage"))
        {
            PGMedia media = (PGMedia) propertyChangeEvent.getSource();
            media.syncImage();
            SlideAnimationHelper animationList = presentation.getSlide().getAnimationList();
            ShapeObject audioShape;
            if(media.getSolidObject() == null)
            {
                audioShape = getSolidObject(media);
                SharedAttrLib sal = audioShape.getShareAttLib();		// 获取图形属性库
                int tmp = audioShape.getLineOtherLib();
                tmp = FillPaintKit.setFillOn(sal, audioShape.getFillAttRow(), tmp, false);
                audioShape.setLineOtherLib(tmp);
                // Fill is hidden for object type 5 or when the media has its own picture. A
                // default picture instead gets the auto colour fill and the shadow style used in
                // insertMedia.
                if(audioShape.getObjectType() == 5 || !media.isDefaultPic())
                {
                    tmp = audioShape.getFillAttLib();
                    tmp = FillPaintKit.setFillOn(sal, audioShape.getFillAttRow(), tmp, false);
                    audioShape.setFillAttLib(tmp);
                }
                else
                {
                    tmp = audioShape.getFillAttLib();
                    tmp = FillPaintKit.setAutoColor(sal, audioShape.getFillAttRow(),
                            tmp, true);
                    audioShape.setFillAttLib(tmp);
                    tmp = CharAttrHelper.createStyle(sal,
                            audioShape.getShadowAttRow(), audioShape.getShadowAttLib(), 13, -2, -2);
                    audioShape.setShadowAttLib(tmp);
                }
                if(media.getContentType() == 6)
                {
                    insertVideoObject(audioShape);
                }
                else if(media.getContentType() == 5)
                {
                    insertAudioObject(audioShape);
                }
            }
            else
            {
                audioShape = media.getSolidObject();
                // The old data pointer is kept so that InsertContentEdit can record the content
                // swap.
                int dataP = audioShape.getDataPointer();
                audioShape.setDataByPointer(media);
                select(audioShape, true, false);
                if(media.gotImage)
                {
                    //当获取到图片后才添加到动画项
                    ECompoundEdit edit = new ECompoundEdit();
                    edit.addEdit(new SolidObjectUndoKit(this,
                            new ShapeObject[]{audioShape}, 10, true));
                    SharedAttrLib sal = audioShape.getShareAttLib();
                    int tmp = audioShape.getLineOtherLib();
                    tmp = FillPaintKit.setFillOn(sal, audioShape.getFillAttRow(), tmp, false);
                    audioShape.setLineOtherLib(tmp);
                    if(media.isDefaultPic())
                    {
                        tmp = audioShape.getFillAttLib();
                        tmp = FillPaintKit.setAutoColor(sal, audioShape.getFillAttRow(),
                                tmp, true);
                        audioShape.setFillAttLib(tmp);
                        tmp = CharAttrHelper.createStyle(sal,
                                audioShape.getShadowAttRow(), audioShape.getShadowAttLib(), 13, -2, -2);
                        audioShape.setShadowAttLib(tmp);
                    }
                    else
                    {
                        tmp = audioShape.getFillAttLib();
                        tmp = FillPaintKit.setFillOn(sal, audioShape.getFillAttRow(), tmp, false);
                        audioShape.setFillAttLib(tmp);
                    }
                    // A prompt answer of 0 adds a main-sequence play entry. The trigger entry with
                    // effect (4, 1) is added whatever the answer.
                    if(AwManager.showErrorKey("q50367") == 0)
                    {
                        AnimationItem item = animationList.getAnimationItem();
                        AnimationInfoEdit auxEdit = new AnimationInfoEdit(animationList, presentation, 1);
                        auxEdit.addOld(item.getShapeIDs(), item.getAnimationInfoCol());
                        AnimationInfo info = new AnimationInfo(presentation.getSlide().getSheet());
                        info.setStartCondition(2);
                        info.setEffectInfo(4, 0);
                        info.setShapeID(audioShape.getObjectID());
                        item.addAnimation(audioShape.getObjectID(), info);
                        auxEdit.addNew(item.getShapeIDs(), item.getAnimationInfoCol());
                        edit.addEdit(auxEdit);
                    }
                    AnimationInfo info = new AnimationInfo(presentation.getSlide().getSheet());
                    info.setStartCondition(0);
                    info.setEffectInfo(4, 1);
                    info.setShapeID(audioShape.getObjectID());
                    info.setSpringObject(audioShape.getObjectID());
                    edit.addEdit(animationList.addSpringAnimation(audioShape.getObjectID(), info));

                    // The compound is ended and fired only for object type 6 shapes.
                    if(audioShape != null && audioShape.getObjectType() == 6)
                    {
                        edit.addEdit(new InsertContentEdit(audioShape, 6, dataP));
                        edit.end();
                        model.fireUndoableEditUpdate(edit, "插入影片");
                    }
                }
                else
                {
                    AwManager.showErrorKey("c10387");
                }
                ObjectChangeEvent event = new ObjectChangeEvent(presentation.getSlide(), 200, audioShape);
                presentation.fireObjectChangeEvent(event);
                synchronizeState(audioShape);
            }
            // 设置点击播放操作
            ActionInfo clickInfo = new ActionInfo(audioShape.getCellObjectSheet(), 0);
            ActionInfo moveInfo = new ActionInfo(audioShape.getCellObjectSheet(), 1);
            clickInfo.setActionType(4);
            clickInfo.setActionString(HyperlinkStrings.objectComboTitle);
            audioShape.setActionClickByPointer(clickInfo);
            audioShape.setActionMoveByPointer(moveInfo);
        }
    }

    public boolean isTransitionActive()
    {
        return transitionActive;
    }

    public boolean isRemoveText()
    {
        return removeText;
    }

    public void setPaintSuspended(boolean suspended)
    {
        paintSuspended = suspended;
    }

    public boolean isPaintSuspended()
    {
        return paintSuspended;
    }

    /**
     * The DeleteObjectEdit is built from the object list before anything changes. Animation
     * removal, and for odd or even placeholder types also content clearing, each produce a
     * compound. A non-empty compound is reset, has the running edit appended and is ended again,
     * and then becomes the outer edit. So the result nests the content clear around the animation
     * removal around the deletion.
     */
    @Override
    public UndoEdit2 removeObject(int row)
    {
        BasicSlide slide = presentation.getSlide();							// 获取所有者幻灯片
        ShapeObject shape = (ShapeObject) presentation.getAuxSheet().getCellObject(49, row);	// 获取形状
        int[] indices = slide.getObjectList();									// 获取对象列表
        ShapeObject[] deleteObj = {shape};
        EAbstractUndoableEdit animationEdit = new DeleteObjectEdit(slide, deleteObj, indices, null, 0);	// 创建删除对象编辑
        int newType = shape.getPlaceHolderType();
        if(shape != null)
        {
            ECompoundEdit cEdit = (ECompoundEdit)buildDeleteAnimationEdit(deleteObj);
            if(cEdit != null && ! cEdit.isEmpty())
            {
                cEdit.reset();
                cEdit.addEdit(animationEdit);
                cEdit.end();
                animationEdit = cEdit;
            }
        }
        if(PGRenderUtils.isOddPlaceholderType(newType) || PGRenderUtils.isEvenPlaceholderType(newType))
        {
            ECompoundEdit cEdit = (ECompoundEdit) PgModelUtil.clearShapeContent(shape);
            if(cEdit != null && ! cEdit.isEmpty())
            {
                cEdit.reset();
                cEdit.addEdit(animationEdit);
                cEdit.end();
                animationEdit = cEdit;
            }
        }
        // The shape leaves the slide only after every edit has been built, so the edits capture it
        // while it is still in place.
        slide.removeCellShape(row);							// 从幻灯片中删除形状
        ObjectChangeEvent event = new ObjectChangeEvent(slide, 201, shape);	// 创建对象改变事件
        presentation.fireObjectChangeEvent(event);	// 发射对象改变事件
        return animationEdit;
    }

    // 保存动画信息；按需保存动画项和幻灯片
    public void saveAnimationData(BasicSlide slide, Vector<AnimationInfo> infos, boolean saveShapeAnimationItem, boolean justSaveSlide)
    {
        // Writes animation data to the slide sheet's aux sheet, and returns at once if there is
        // none. Each distinct info, by hashCode, is saved once in column 76 at its own column
        // number. The slide's animation item is then saved at the list row when
        // saveShapeAnimationItem is set, which requires the slide to have an animation list. The
        // slide itself is saved at its row and column when justSaveSlide is set.
        DoorsSheet auxSheet = null;
        if(slide != null)
        {
            auxSheet = slide.getSheet().getAuxSheet();
        }
        if(auxSheet == null)
            return;
        if(infos != null && infos.size() > 0)
        {
            int size = infos.size();
            Hashtable<Integer, Integer> hp = new Hashtable<Integer, Integer>();
            for(int i = 0; i < size; i++)
            {
                AnimationInfo info = infos.get(i);
                if(info == null)
                {
                    continue;
                }
                int key = info.hashCode();
                if(hp.get(key) == null && auxSheet != null)
                {
                    hp.put(key, 0);
                    info.justSave(auxSheet.getParent().getMainSave(), auxSheet, 76, info.getColNumber(), false, 0);
                }
            }
        }
        if(saveShapeAnimationItem)
        {
            AnimationItem item = slide.getAnimationList().getAnimationItem();
            if(item != null)
            {
                item.justSave(auxSheet.getParent().getMainSave(), auxSheet, slide.getAnimationListRow(), 0, false, 0);
            }
        }
        if(justSaveSlide)
        {
            slide.justSave(auxSheet.getParent().getMainSave(), slide.getSheet(), slide.getRow(), slide.getCol(), false, 1);
        }
    }

    @Override
    public void selectAll()			// 选择所有形状
    {
        super.selectAll();
    }

    /**
     * Centres the bar code on the orientation-aware slide size without clamping, so a code larger
     * than the slide gets a negative position. Returns false.
     */
    @Override
    public boolean setBarCodePos(ShapeObject bc, boolean complex, boolean nogroup)
    {
        float y;
        float x;
        Dimension d = getSlideScreenSize();
        x = (d.width - bc.getWidth()) / 2;
        y = (d.height - bc.getHeight()) / 2;
        bc.setBounds(x, y, bc.getWidth(), bc.getHeight());
        return false;
    }

    /**
     * After grouping, change code 200 is fired for the resulting selection with macro handling
     * turned off. setUnGroup does the same after ungrouping.
     */
    @Override
    public void setGroup()		// 组合形状
    {
        super.setGroup();
        ShapeObject[] ss = getSelectedObjects();
        ObjectChangeEvent event = new ObjectChangeEvent(presentation.getSlide(), 200, ss);
        event.setDealMacro(false);
        presentation.fireObjectChangeEvent(event);
    }

    /**
     * Selects the given shapes without syncing in between, and groups them when there are two or
     * more. The state event and the sync run even for an empty vector, on whatever is then
     * selected.
     */
    @Override
    public void setGroupInText(Vector<ShapeObject> shapes)
    {
        int size = shapes.size();
        if(size > 0)
        {
            deSelectAll(false);
            for(int i = 0; i < size; i++)
            {
                select(shapes.get(i), false, false, false);
            }
            if(size > 1)
                setGroup();
        }
        ShapeObject[] orgs = getSelectedObjects();
        ShapeChangeEvent event = ShapeChangeEvent.getEvent(view, orgs);
        model.fireStateChangeEvent(event);
        synchronizeState(orgs);
    }

    @Override
    public void setNodeDefaultColor(ShapeObject obj)
    {
    }

    @Override
    public void setUnGroup()
    {
        super.setUnGroup();
        ShapeObject[] ss = getSelectedObjects();
        ObjectChangeEvent event = new ObjectChangeEvent(presentation.getSlide(), 200, ss);
        event.setDealMacro(false);
        presentation.fireObjectChangeEvent(event);
    }

    /**
     * Does nothing before a view is attached; the view must be a SlideView.
     */
    @Override
    public void stopMedia()
    {
        if(getView() != null)
            ((SlideView) getView()).stopMedia();	// 停止媒体播放
    }

    /**
     * Both overrides route through the single and multi variants with forceUndo true, and those
     * variants call the superclass version themselves.
     */
    @Override
    public void synchronizeState(ShapeObject object)
    {
        synchronizeSingleState(object, true);
    }

    @Override
    public void synchronizeState(ShapeObject[] objs)
    {
        synchronizeMultiState(objs, true);
    }

    // 母版/备注母版的占位符改变后，同步到使用它的幻灯片或备注页
    @Override
    public void updateHolder(ShapeObject[] shape, int mask_ms)
    {
        // Pushes changed holders to the shapes that depend on them, by mask bit: 1 position, 2
        // shape type, 4 rotation, 8 text direction, 0x10 text re-layout. Example: mask 3 copies
        // both shape type and bounds. A holder without a parent ends the whole loop, not just that
        // holder.
        if(shape == null || shape.length == 0)
        {
            return;
        }
        for(int i = 0; i < shape.length; i++)
        {
            ShapeObject holder = shape[i];
            if(holder.getParent() == null)
            {
                return;
            }
            int modelType = holder.getParent().getModelType();
            // For parent model types 0 and 1, every slide whose master ID equals the holder's
            // parent ID has its matching holder updated. Shape type or bounds that the slide has
            // marked as modified are skipped.
            if(modelType == 0 || modelType == 1)
            {
                int id = holder.getParent().getID();
                for(int j = 0; j < presentation.getSlideCount(); j ++)
                {
                    Slide slide = presentation.getSlide(j);
                    if(slide.getMasterID() == id)
                    {
                        ShapeObject orgShape = findHolderForPlaceholder(holder, slide, mask_ms);
                        if(orgShape != null)
                        {
                            if ((mask_ms & 2) != 0 && !orgShape.isShapeTypeModify())
                            {
                                orgShape.setShapeType(holder.getShapeType(), true);
                            }
                            if ((mask_ms & 1) != 0 && !orgShape.isPositionModify())
                            {
                                orgShape.setBounds(holder.getX(), holder.getY(), holder.getWidth(), holder.getHeight());
                            }
                            // The text is reflowed only when the stored direction differs from the
                            // document's: the paper size is reset, the layout redone, and the
                            // object saved at once.
                            if((mask_ms & 8) != 0 && orgShape.getDataByPointer() instanceof TextObject)
                            {
                                int direction = TextAttrUtil.getDirection( orgShape.getShareAttLib(), orgShape.getTextAttRow(), orgShape.getTextAttLib() );
                                TextObject txt = (TextObject)orgShape.getDataByPointer();
                                if(direction != txt.getEWord().getDocument().getAttributeStyleManager().getTextDirection(txt.getRange()))
                                {
                                    PUtilities.setPaperSize(txt.getEWord().getDocument(), orgShape);
                                    ViewChange.doLayout(orgShape, getView());
                                    PUtilities.instantSaveObject(orgShape.getCellObjectSheet(), orgShape);
                                }
                            }
                            if((mask_ms & 0x10) != 0 && orgShape.getObjectType() == 7 && orgShape.getDataByPointer() != null)
                            {
                                ((TextObject)(orgShape.getDataByPointer())).dolayout();
                                ViewChange.recalcTextBox( orgShape, view, 2 );
                            }
                        }
                    }
                }
            }
            else if(modelType == 3)
            {
                // For model type 3, the matching holder on every existing note page is updated,
                // copying only shape type and rotation. Rotation is copied without a modified-flag
                // check.
                for(int j = 0; j < presentation.getSlideCount(); j++)
                {
                    NotePage sld = presentation.getNotePage(j);
                    if(sld != null)
                    {
                        ShapeObject orgShape = findHolderForPlaceholder(holder, sld, mask_ms);
                        if(orgShape != null)
                        {
                            if ((mask_ms & 2) != 0 && !orgShape.isShapeTypeModify())
                            {
                                orgShape.setShapeType(holder.getShapeType(), true);
                            }
                            if((mask_ms & 4) != 0)
                            {
                                orgShape.setRotateAngle(holder.getRotateAngle());
                            }
                        }
                    }
                }
            }
            else if(modelType == 4)
            {
                // Model types 4 and 5 mark the holder itself as modified instead of propagating,
                // so later master changes skip its shape type or position. Type 4 requires
                // isSlideHolder and type 5 requires isHolderForUpdate.
                if(!holder.isSlideHolder())
                {
                    continue;
                }
                if((mask_ms & 2) != 0)
                {
                    holder.setShapeTypeModify(true);
                }
                if((mask_ms & 1) != 0)
                {
                    holder.setPositionModify(true);
                }
            }
            else if(modelType == 5 && PgModelUtil.isHolderForUpdate(holder))
            {
                if((mask_ms & 2) != 0)
                {
                    holder.setShapeTypeModify(true);
                }
                if((mask_ms & 1) != 0)
                {
                    holder.setPositionModify(true);
                }
            }
        }
    }

    // 保存形状（同一对象只保存一次）
    public void saveShapes(Vector<ShapeObject> vApplies)
    {
        // The sheet comes from the first non-null shape and is used for all of them. Each distinct
        // shape, by hashCode, is saved once in column 49 at its column number.
        if(vApplies != null && vApplies.size() > 0)
        {
            int size = vApplies.size();
            DoorsSheet book = null;
            Hashtable<Integer, Integer> hp = new Hashtable<Integer, Integer>();
            for(int i = 0; i < size; i++)
            {
                ShapeObject shape = vApplies.get(i);
                if(shape != null)
                {
                    if(book == null)
                        book = shape.getCellObjectSheet();
                    if(book != null)
                    {
                        int key = shape.hashCode();
                        if(hp.get(key) == null)
                        {
                            hp.put(key, 0);
                            shape.justSave(book.getParent().getMainSave(), book, 49, shape.getColumnNumber(), false, 0);
                        }
                    }
                }
            }
        }
    }

    // 把复制的动画信息恢复到目标幻灯片
    public void restoreCopiedAnimations( BasicSlide slide, Vector<Integer> animationInfoRows,
                                         Hashtable<Integer, Integer> paths, DoorsSheet sheetFrom)
    {
        // Copies each clip row from sheetFrom into column 76 of the slide's sheet, and keeps it
        // only when paths maps its shape ID; an unmapped row stays copied but is not added to the
        // sequence. A path animation looks up its new path ID under the animated shape's column
        // times 10000 plus the old path ID, and the path shape is reparented. The selection is
        // resynchronised at the end, except on the early return for missing rows or map.
        if(slide != null && sheetFrom != null)
        {
            if(animationInfoRows == null || paths == null)
            {
                return;
            }
            SlideAnimationHelper animationList = slide.getAnimationList();
            DoorsSheet sheetTo = slide.getSheet();
            AnimationItem animationItem = animationList.getAnimationItem();

            int count = animationInfoRows.size();						// 获取动画信息行数量
            Vector<AnimationInfo>  vect = new Vector<AnimationInfo>();
            for(int i = 0; i < count; i++)
            {
                int newRow = AttrUtil.copyCellObject(sheetFrom, 76,
                        animationInfoRows.get(i).intValue(), sheetTo, 76, -1, 268435456 );
                AnimationInfo info = (AnimationInfo) sheetTo.getCellObject(76, newRow);
                Integer newShapeID = paths.get(info.getShapeID());
                if(newShapeID != null)
                {
                    // 设置动画路径
                    if(info.getEffectType() == 3)
                    {
                        ShapeObject animationShape = slide.getObjectByID(newShapeID);
                        // Example: an animated shape in column 7 with path 12 reads key 70012, the
                        // key built in addAnimationCopyEdit.
                        info.setPathID(paths.get(animationShape.getColumnNumber() * 10000 + info.getPathID()).intValue());
                        ShapeObject shape = animationShape.getAnimationPath(info.getPathID());
                        if(shape != null)
                        {
                            shape.setParentObject(animationShape);
                        }
                    }
                    info.setShapeID(newShapeID);
                    info.setColNumber(newRow);
                    info.setSheet(sheetTo);
                    animationItem.addAnimation(newShapeID.intValue(), newRow);
                    vect.add(info);
                }
            }
            // Each info is saved once, and the item is saved only when there were rows.
            saveAnimationData(slide, vect, count > 0, false);
        }
        synchronizeState(getSelectedObjects());
    }

    // 删除对象时移除其动画及相关触发器动画
    protected void removeAnimationsForObjects( ECompoundEdit edit, ShapeObject[] objs)
    {
        // Called with command 10. Unlike the delete paths, the main-sequence edit is created and
        // added even when no entry matches, and matched path shapes are moved into the edits. In
        // the trigger pass, a deleted key turns the animations of surviving shapes into
        // main-sequence entries, removes those of deleted shapes one by one, and then removes the
        // group. For any other key, only the deleted shape's animations are removed.
        Presentation model = (Presentation) this.model;
        SlideAnimationHelper animationList = model.getSlide().getAnimationList();	// 获取动画列表
        if(objs == null || animationList == null)
            return;
        int count = objs.length;
        int[] delIDs = new int[ count ];
        for(int i = 0; i < count; i++)
            delIDs[ i ] = objs[ i ].getObjectID();
        if(animationList.getAnimationCount() > 0)					// 如果形状动画存在
        {
            AnimationItem animationItem = animationList.getAnimationItem();	// 获取动画项
            AnimationInfoEdit edit2 = new AnimationInfoEdit(animationList, model, 2);
            edit2.addOld(animationItem.getShapeIDs(), animationItem.getAnimationInfoCol());
            for(int index = animationItem.getLength() - 1; index >= 0; index--)
            {
                int shapeID = animationItem.getShapeID(index);
                for(int i = 0; i < count; i++)
                {
                    if(shapeID == delIDs[ i ])
                    {
                        AnimationInfo info = animationItem.getAnimation(index);
                        if(info.getEffectType() == 3)
                        {
                            edit2.add(objs[ i ].getAnimationPath(info.getPathID()));
                            objs[ i ].removeAnimationPath(info.getPathID());
                        }
                        animationList.getAnimationItem().removeAnimation(index);
                    }
                }
            }
            edit2.addNew(animationItem.getShapeIDs(), animationItem.getAnimationInfoCol());
            edit.addEdit(edit2);
        }
        if(animationList.getSpringList() != null)							// 如果存在触发器
        {
            int[][] tempSpringLinks = animationList.getSpringList();
            int count1 = animationList.getSpringGroupCount();
            AnimationItem item = animationList.getAnimationItem();
            // Main-sequence length before the trigger pass. Moved animations are inserted at this
            // index.
            int length = item == null ? 0 : item.getLength();
            for(int index = count1 - 1; index >= 0; index--)
            {
                int keyID = tempSpringLinks[ index ][ 0 ];					// 触发对象 ID
                for(int i = 0; i < count; i++)
                {
                    boolean removeKey = false;
                    for(int offset = tempSpringLinks[ index ].length - 1 - 1; offset >= 0; offset--)
                    {
                        AnimationInfo info = animationList.getSpringAnimation(index, offset);
                        if(info == null)
                        {
                            continue;
                        }
                        ShapeObject pObject = null;
                        if(keyID == delIDs[ i ])		// 触发对象被删除
                        {
                            ShapeObject springShape = null;
                            boolean notFound = true;
                            for(int j = 0; j < count; j++)
                            {
                                if(objs[ j ].getObjectID() == info.getSpringObject())
                                {
                                    springShape = objs[ j ];
                                    notFound = false;
                                    break;
                                }
                            }
                            if(notFound)
                            {
                                // 未删除对象的动画转为普通动画
                                AnimationInfoEdit edit2 = new AnimationInfoEdit(animationList, model, 1);
                                edit2.addOld(animationList.getAnimationItem().getShapeIDs(),
                                        animationList.getAnimationItem().getAnimationInfoCol());
                                AnimationInfo copy = (AnimationInfo) info.clone();
                                copy.setSheet(model.getSlide().getSheet());
                                copy.removeSpringObject();
                                animationList.getAnimationItem().addAnimation(info.getSpringObject(), copy, length);
                                edit2.addNew(animationList.getAnimationItem().getShapeIDs(),
                                        animationList.getAnimationItem().getAnimationInfoCol());
                                edit.addEdit(edit2);
                                removeKey = true;
                                continue;
                            }
                            if(info.getEffectType() == 3)
                            {
                                pObject = springShape.getAnimationPath(info.getPathID());
                                springShape.removeAnimationPath(info.getPathID());
                            }
                            UndoEdit2 edit3 = animationList.removeSpringAnimation( keyID, index, offset + 1);
                            if(pObject != null)
                            {
                                ((AnimationInfoEdit) edit3).add(pObject);
                            }
                            edit.addEdit(edit3);
                            removeKey = true;
                            continue;
                        }
                        if(info.getSpringObject() == delIDs[ i ])	// 如果动画对象与删除 ID 匹配
                        {
                            if(info.getEffectType() == 3)
                            {
                                pObject = objs[ i ].getAnimationPath(info.getPathID());
                                objs[ i ].removeAnimationPath(info.getPathID());
                                ((View) getView()).invalidate();
                            }
                            UndoEdit2 edit3 = animationList.removeSpringAnimation( keyID, index, offset + 1);
                            if(pObject != null)
                            {
                                ((AnimationInfoEdit) edit3).add(pObject);
                            }
                            edit.addEdit(edit3);
                        }
                    }
                    // After the key's animations have been handled one by one, the whole group is
                    // removed with index -1 and that edit is added too.
                    if(removeKey)
                    {
                        edit.addEdit(animationList.removeSpringAnimation(keyID, index, -1));
                    }
                }
            }
        }
    }

    public void copySlideAnimations(BasicSlide source, BasicSlide target)
    {
        copySlideAnimations(source, target, false);
    }

    // 把源幻灯片的动画（含触发器）复制到对象一一对应的目标幻灯片；
    // checkParagraphs 为 true 时丢弃目标中已不存在的段落的动画
    public void copySlideAnimations(BasicSlide source, BasicSlide target, boolean checkParagraphs)
    {
        // Pairs source and target shapes by array position, and does nothing unless both slides
        // have the same object count. Some lookups end the copy by returning at once, which skips
        // the rest and the final saveAnimationData: a null animation, a path with no mapping, or a
        // trigger key with no target. With checkParagraphs, animations on paragraphs past the end
        // of the target shape's text are dropped, along with their target path.
        if(source == null || target == null)
        {
            return;
        }
        SlideAnimationHelper animationList = source.getAnimationList();
        AnimationItem item = animationList.getAnimationItem();
        int length = item.getLength();
        int triggerCount = animationList.getSpringGroupCount();
        ShapeObject[] objects = source.getObjects();
        if(objects == null || length < 1 && triggerCount < 0)
        {
            return;
        }
        SlideAnimationHelper targetList = target.getAnimationList();
        ShapeObject[] targetObjects = target.getObjects();
        int objectCount = objects.length;
        Hashtable<Integer, Integer> idMap = new Hashtable<Integer, Integer>();
        if(objectCount != targetObjects.length)
        {
            return;
        }
        Hashtable<Integer, Integer> paraCounts = null;
        Hashtable<Integer, Integer> pathMap = null;
        // idMap maps source IDs to target IDs, paraCounts holds each target's paragraph count when
        // checking, and pathMap pairs path IDs by index.
        for(int i = 0; i < objectCount; i++)
        {
            int targetID = targetObjects[i].getObjectID();
            idMap.put(objects[i].getObjectID(), targetID);
            if(checkParagraphs)
            {
                if(paraCounts == null)
                {
                    paraCounts = new Hashtable<Integer, Integer>();
                }
                paraCounts.put(targetID, TextAnimUtilities.getParaCount(targetObjects[i]));
            }
            int[] paths = objects[i].getAnimationPathByPointer();
            int[] targetPaths = targetObjects[i].getAnimationPathByPointer();
            if(paths != null && targetPaths != null)
            {
                if(pathMap == null)
                {
                    pathMap = new Hashtable<Integer, Integer>();
                }
                for(int j = 0; j < paths.length; j++)
                {
                    pathMap.put(paths[j], targetPaths[j]);
                }
            }
        }
        DoorsSheet sheet = source.getSheet();
        DoorsSheet targetSheet = target.getSheet();
        boolean saveItem = length > 0;
        Vector<AnimationInfo> vector = new Vector<AnimationInfo>();
        boolean saveSlide;
        if(length > 0)
        {
            AnimationItem targetItem = targetList.getAnimationItem();
            RealTimeSaver mainSave = targetSheet.getParent().getMainSave();
            int[] shapeIDs = item.getShapeIDs();
            int[] ids = new int[length];
            int[] cols = new int[length];
            int kept = 0;
            for(int i = 0; i < length; i++)
            {
                AnimationInfo animation = item.getAnimation(i);
                if(animation == null)
                {
                    return;
                }
                // Example: for a target shape with 2 paragraphs, an animation on paragraph 2 is
                // dropped because 2 is above 2 - 1. Whole-shape animations (index -1) are always
                // kept.
                if(checkParagraphs && animation.getParagraphIndex()
                        > paraCounts.get(idMap.get(shapeIDs[i])).intValue() - 1)
                {
                    ids[i] = -1;
                    if(animation.getEffectType() == 3)
                    {
                        Integer path = pathMap != null ? pathMap.get(animation.getPathID()) : null;
                        if(path != null)
                        {
                            target.getObjectByID(idMap.get(shapeIDs[i])).removeAnimationPath(path.intValue());
                        }
                    }
                }
                else
                {
                    kept++;
                    // Kept animations are cloned into column 76 of the target sheet, their path is
                    // remapped and reparented, and the new row from setCellObject becomes both the
                    // info's column number and the target item's entry.
                    AnimationInfo info = (AnimationInfo) animation.clone(sheet, 76, targetSheet, 76, 268435456);
                    info.setSheet(targetSheet);
                    if(info.getEffectType() == 3)
                    {
                        Integer path = pathMap != null ? pathMap.get(info.getPathID()) : null;
                        if(path == null)
                        {
                            return;
                        }
                        info.setPathID(path);
                        ShapeObject obj = target.getObjectByID(idMap.get(shapeIDs[i]));
                        ShapeObject animationPath = obj.getAnimationPath(info.getPathID());
                        if(animationPath != null)
                        {
                            animationPath.setParentObject(obj);
                        }
                    }
                    cols[i] = targetSheet.setCellObject(76, info);
                    ids[i] = idMap.get(shapeIDs[i]);
                    info.setShapeID(ids[i]);
                    info.setColNumber(cols[i]);
                    vector.add(info);
                }
            }
            saveSlide = true;
            if(kept > 0)
            {
                // Dropped entries are marked -1 and compacted out. Example: IDs [5, -1, 6] with
                // rows [20, 0, 21] become [5, 6] and [20, 21].
                if(kept < length)
                {
                    // 去掉被丢弃的动画
                    int[] keptIDs = new int[kept];
                    int[] keptCols = new int[kept];
                    int k = 0;
                    for(int i = 0; i < length; i++)
                    {
                        if(ids[i] != -1)
                        {
                            keptIDs[k] = ids[i];
                            keptCols[k] = cols[i];
                            k++;
                        }
                    }
                    cols = keptCols;
                    ids = keptIDs;
                }
                targetItem.setShapeID(ids);
                targetItem.setAnimationInfoCol(cols);
                targetItem.justSave(mainSave, targetItem.getSheet(), targetList.getAnimationListRow(), 0, false, 0);
            }
        }
        else
        {
            saveSlide = true;
        }
        // The target's trigger list is rebuilt. Each track holds the target key at position 0 and
        // the new rows after it, and every animation's spring object and shape ID are mapped to
        // the target. A missing trigger list or zero tracks leaves the slide unsaved.
        int[][] triggers = animationList.getSpringList();
        if(triggers != null)
        {
            int trackCount = triggers.length;
            int[][] newTriggers = new int[trackCount][];
            if(trackCount <= 0)
            {
                saveSlide = false;
            }
            for(int t = 0; t < trackCount; t++)
            {
                int count = animationList.getSpringCount(t);
                newTriggers[t] = new int[count + 1];
                Integer keyID = idMap.get(triggers[t][0]);
                if(keyID == null)
                {
                    return;
                }
                newTriggers[t][0] = keyID;
                int x = 0;
                while(x < count)
                {
                    AnimationInfo info = animationList.getSpringAnimation(t, x);
                    AnimationInfo copy = (AnimationInfo) info.clone(sheet, 76, targetSheet, 76, 805306368);
                    copy.setSheet(targetSheet);
                    if(copy.getEffectType() == 3)
                    {
                        Integer path = pathMap != null ? pathMap.get(info.getPathID()) : null;
                        if(path == null)
                        {
                            return;
                        }
                        copy.setPathID(path);
                        ShapeObject obj = target.getObjectByID(idMap.get(info.getSpringObject()));
                        obj.getAnimationPath(copy.getPathID()).setParentObject(obj);
                    }
                    x++;
                    newTriggers[t][x] = targetSheet.setCellObject(76, copy);
                    int springObject = info.getSpringObject();
                    copy.setColNumber(newTriggers[t][x]);
                    int newID = idMap.get(springObject);
                    copy.setSpringObject(newID);
                    copy.setShapeID(newID);
                    vector.add(copy);
                }
            }
            targetList.setSpringList(newTriggers);
        }
        else
        {
            saveSlide = false;
        }
        saveAnimationData(target, vector, saveItem, saveSlide);
    }
}
