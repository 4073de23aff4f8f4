/*
 * Provides the shape-editing layer for one word-processing text view: it enters and leaves shape
 * editing, tracks where the current page sits on screen, and resizes a shape's text frame to fit
 * its laid-out text. Several instances can serve one document, and initMainView picks the
 * document's shared shape view as the main view when the component types match. Every edit-state
 * getter and setter then forwards to that main view unless this instance is the main one.
 * beginEdit and stopEdit briefly swap the main view's text component for this one, so the editor
 * is built on the right text view. initMainView must run before any forwarding call, because until
 * then isSameView is false and mainView is null.
 */
package emo.wp.funcs.wpshape;

import android.view.View;

import app.layout.BorderUtil;
import app.layout.PageView2;
import app.layout.SimpleRootView;
import app.editor.EditorController;
import app.editor.ShapeEditor;
import app.editor.ShapeObject;
import app.editor.control.WordProvider;
import app.editor2.EditWordHolder;
import doc.model.api.Document2;
import doc.model.api.Element2;
import doc.model.api.AttributeSet2;
import app.solid.SolidLinkUtils;

import com.android.java.awt.Dimension;
import com.android.java.awt.Rectangle;
import com.android.java.awt.geom.Point2D;
import com.android.java.awt.geom.RectangularShape;

import emo.commonkit.ShapeHelper;
import emo.commonkit.TextAttrUtil;
import emo.commonpg.PgTextUtils;
import emo.doors.DoorsSheet;
import emo.doors.SharedAttrLib;
import emo.graphics.GraphicsEditView;
import emo.graphics.ShapeTouchHandler;
import emo.graphics.function.ShapeHandleUtil;
import emo.simpletext.control.SimpleTextView;
import emo.simpletext.control.TextControl;
import emo.simpletext.control.TextUnitUtil;
import emo.simpletext.model.ComposeElement;
import emo.simpletext.model.ESimpleAttributeSet;
import emo.simpletext.model.STAttrStyleManager;
import emo.simpletext.model.ElementUtil;
import emo.wp.control.TextObject;
import emo.wp.funcs.comment.CommentHandler;
import emo.wp.model.RevisionAttrHandler;
import emo.wp.model.WPDocument;
import emo.wp.model.WPStyleManager;

import java.util.ArrayList;
import java.util.List;

/**
 * Unless isSameView is true, the edit-state overrides below hold no state of their own and forward
 * to mainView.
 */
public class WPShapeView extends GraphicsEditView implements WordProvider {

    /**
     * Screen offset of the current page's origin, already multiplied by zoom (see
     * resetEditorBounds); the page lookups divide by zoom to get back to document units.
     */
    private Point2D viewLocation = new Point2D.Float();

    /**
     * Text view this shape view serves; it is swapped temporarily through setComponent and cleared
     * by dispose.
     */
    protected SimpleTextView word;

    /**
     * Shared shape view that owns the edit state; it is this instance when no matching document
     * view exists.
     */
    private WPShapeView mainView;

    /**
     * True when this instance is its own main view; it stays false until initMainView runs.
     */
    private boolean isSameView;

    /**
     * Reused list that is passed to the page's mapIndices and replaced by the result each time a
     * page is found.
     */
    private List<Integer> shapes =  new ArrayList<>();

    /**
     * Scratch rectangle that BorderUtil.fillPageRect fills in resetEditorBounds, reused across
     * calls.
     */
    private Rectangle page = new Rectangle();

    /**
     * Takes its Android context from the text view and its mediator from the controller; it does
     * not set mainView, so initMainView has to be called afterwards.
     */
    public WPShapeView(SimpleTextView word, EditorController controller) {
        super(word.getContext());
        this.word = word;
        setMediator(controller);
    }

    @Override
    public void beginEdit(ShapeObject shape, boolean forceAdd) {
        if (shape == null) {
            return;
        }

        // For object type 23, this branch first puts the document into a state where the shape's
        // comments and revisions can be seen, then falls through to the normal edit entry.
        if (shape.getObjectType() == 23) {
            if (shape != null) {
                shape.enableCachDrawing(false);
            }
            Document2 document = this.word.getDocument();
            TextObject to = (TextObject) shape.getDataByPointer();
            String str = to.getTextString();
            // The caret starts just after the first character with code 7; if there is none,
            // indexOf gives -1 and the caret starts at 0.
            int startpos = str.indexOf(7);
            to.setInitCaretPosition((startpos + 1));

            boolean refresh = false;

            WPDocument wpd = (WPDocument) document;
            RevisionAttrHandler tracker = wpd.getTracker();
            // 批注作者不在修订作者列表中时加入
            if (!tracker.containsAuthorId(shape.getWpCommentAuthor())) {
                tracker.setShowByAuthor(shape.getWpCommentAuthor(), true);
                refresh = true;
            }

            // Balloon mode 1 is changed to 0 in two places, the document attribute set and the
            // tracker, so that both report the same mode.
            int mode = wpd.getTracker().getBalloonMode();
            if (mode == 1) {
                STAttrStyleManager sm = document.getAttributeStyleManager();
                ESimpleAttributeSet attriSet = new ESimpleAttributeSet();
                sm.setRevisionBalloon(attriSet, 0);
                document.setDocAttributes(attriSet);
                WPDocument doc = (WPDocument) document;
                doc.getTracker().setBalloonMode(0);
                refresh = true;
            }

            // Revision view modes 1 and 3 are reset to 0 and comment display is turned on.
            int mordeStyle = document.getRevisionViewMode();
            if (mordeStyle == 1 || mordeStyle == 3) {
                WPDocument doc = (WPDocument) document;
                doc.setRevisionViewMode(0);
                this.word.setViewComment(true);
                refresh = true;
            }

            // When the edit holder is missing or unavailable, checking is re-enabled where
            // possible, and component type 0 also forces a relayout.
            EditWordHolder wordHolder = TextControl.getEditWordHolder(this.word);
            if (wordHolder == null || !wordHolder.isAvailable()) {
                if (wordHolder != null) {
                    wordHolder.setCheckEnabled(true);
                }
                if (this.word.getComponentType() == 0) {
                    refresh = true;
                }
            }

            CommentHandler commentHandler = (CommentHandler) document.getHandler(3);

            // The whole of area 0 is relaid and the view redrawn only when a step above changed
            // something, no extra balloon width is reserved, and the content type is not a special
            // one.
            if (refresh && commentHandler.getAddWidthForBalloon() == 0 && !TextControl.isSpecialContentType(document.getContentType())) {
                document.styleChanged(0, document.getAreaEndOffset(0));
                this.word.startViewEvent();
            }
        }

        // Linked shapes with no content return here without entering edit mode, although the
        // document changes above have already been applied.
        if (ShapeHelper.isLinked(shape) && !SolidLinkUtils.hasContent(shape)) {
            return;
        }

        if (isSameView) {
            super.beginEdit(shape, forceAdd);
        } else {
            SimpleTextView view = mainView.getComponent();
            mainView.setComponent(this.getComponent());
            mainView.beginEdit(shape, forceAdd);
            mainView.setComponent(view);
        }
        // Resets the text view's pending input attributes after either edit path has run.
        if (null != this.word && null != this.word.getInputAttrManager()) {
            this.word.getInputAttrManager().reset();
        }
    }

    @Override
    public void dispose() {
        if (word == null) {
            return;
        }
        super.dispose();
        word = null;
        viewLocation = null;
    }

    @Override
    public int getAppType() {
        return 1;
    }

    @Override
    public SimpleTextView getComponent() {
        return word;
    }

    /**
     * Like the other forwarding accessors below, this reads from the main view unless this
     * instance is the main view.
     */
    @Override
    public int getEditMode() {
        if (isSameView) {
            return super.getEditMode();
        } else {
            return mainView.getEditMode();
        }
    }

    @Override
    public ShapeObject getEditObject() {
        if (isSameView) {
            return super.getEditObject();
        } else {
            return mainView.getEditObject();
        }
    }

    @Override
    public View getEditor() {
        if (isSameView) {
            return super.getEditor();
        } else {
            return mainView.getEditor();
        }
    }

    @Override
    public WPShapeMediator getMediator() {
        return (word == null) ? null :
                (WPShapeMediator) word.getMediator();
    }

    @Override
    public ShapeTouchHandler getMouseEvent() {
        return (ShapeTouchHandler) word.getMouseManager().getAutoShapeMouse();
    }

    /**
     * Converts viewLocation to document units by dividing by zoom. Documents with hidden space
     * (unless the component type is 25) look up the page at that exact point. Otherwise the lookup
     * probes 10 units inside the origin, so a location of (200, 300) at zoom 2 is looked up at
     * (110, 160). If no page is found there, the result is null.
     */
    protected List<Object> getPageCommentsList() {
        Document2 document = word.getDocument();

        PageView2 page;
        WPStyleManager sm;
        if (document != null && (sm = (WPStyleManager) document.getAttributeStyleManager()) != null
                && sm.isDocHideSpace((AttributeSet2) document)
                && word.getComponentType() != 25) {
            page = BorderUtil.getPageAtHiddenSpace(word, (float) viewLocation.getX() / getWord().getZoom(),
                    (float) viewLocation.getY() / getWord().getZoom());
        } else {
            page = BorderUtil.getPageAt(word, (float) viewLocation.getX() / getWord().getZoom() + 10,
                    (float) viewLocation.getY() / getWord().getZoom() + 10);
            if (page == null) {
                return null;
            }
        }

        return page.getAnnotations();
    }

    /**
     * Uses the same page lookup as getPageCommentsList, but passes the shared shapes list through
     * the page's mapIndices and keeps the result. When no page is found, the previous list is
     * returned unchanged.
     */
    protected List<Integer> getPageShapeCols() {

        Document2 document = word.getDocument();

        PageView2 page;
        STAttrStyleManager sm;

        if (document != null && (sm = document.getAttributeStyleManager()) != null
                && sm.isDocHideSpace((AttributeSet2) document)
                && word.getComponentType() != 25) {
            page = BorderUtil.getPageAtHiddenSpace(word, (float) viewLocation.getX() / getWord().getZoom(),
                    (float) viewLocation.getY() / getWord().getZoom());
            shapes = page.mapIndices(shapes);
        } else {
            page = BorderUtil.getPageAt(word, (float) viewLocation.getX() / getWord().getZoom() + 10,
                    (float) viewLocation.getY() / getWord().getZoom() + 10);
            if (page != null) {
                shapes = page.mapIndices(shapes);
            }
        }
        return shapes;
    }

    @Override
    public Point2D getViewLocation() {
        return viewLocation;
    }

    @Override
    public double getViewScale() {
        return (word == null) ? 1 : word.getZoom();
    }

    @Override
    public double getWHScale() {
        return 1;
    }

    @Override
    public SimpleTextView getWord() {
        return word;
    }

    /**
     * A document view is adopted as main only when its component type matches this view's. On a
     * mismatch mainView keeps its earlier value, and if it was never set, this instance becomes
     * its own main view.
     */
    public void initMainView() {
        WPDocument doc = (WPDocument) word.getDocument();
        WPShapeView shapeView = doc.getShapeView();

        if (shapeView.getWord().getComponentType() == word.getComponentType()) {
            mainView = shapeView;

            if (shapeView.equals(this)) {
                isSameView = true;
            } else {
                isSameView = false;
            }
        }

        if (mainView == null) {
            mainView = this;
            isSameView = true;
        }
    }

    @Override
    public void insertInkMarkNow() {
        if (inkList != null && !inkList.isEmpty()) {
            super.insertInkMarkNow();
            word.startViewEvent();
        }
    }

    @Override
    public boolean isDndDragging() {
        return super.isDndDragging();
    }

    @Override
    public boolean isDrawAbsorb() {
        return (word != null) && (word.getViewType() == 0);
    }

    @Override
    public boolean isDrawBorder() {
        if (isSameView) {
            return super.isDrawBorder();
        } else {
            return mainView.isDrawBorder();
        }
    }

    @Override
    public boolean isEditing() {
        if (isSameView) {
            return super.isEditing();
        } else {
            return mainView.isEditing();
        }
    }

    @Override
    public boolean isInkMark() {
        if (isSameView) {
            return super.isInkMark();
        } else {
            return mainView.isInkMark();
        }
    }

    @Override
    public boolean isLineEdit() {
        if (isSameView) {
            return super.isLineEdit();
        } else {
            return mainView.isLineEdit();
        }
    }

    @Override
    public boolean isPictureClip() {
        if (isSameView) {
            return super.isPictureClip();
        } else {
            return mainView.isPictureClip();
        }
    }

    @Override
    public boolean isPreview() {
        if (isSameView) {
            return super.isPreview();
        } else {
            return mainView.isPreview();
        }
    }

    @Override
    public boolean isPrintMode() {
        if (isSameView) {
            return super.isPrintMode();
        } else {
            return mainView.isPrintMode();
        }
    }

    @Override
    public void recalcTextBox(ShapeObject shape, int type) {
        if (shape == null) {
            return;
        }
        ShapeEditor editor = shape.getDataByPointer();
        // Only shapes whose editor is a TextObject and that carry no link data are processed.
        if (editor == null || !(editor instanceof TextObject) || shape.getLinkData() != null) {
            return;
        }

        shape.getWidth();

        shape.getHeight();

        TextObject textObject = (TextObject) editor;

        /** 形状的应用类型 */
        int appType = shape.getApplicationType();
        // The shared attribute library, row and library index together identify the text
        // attributes that every TextAttrUtil query below reads.
        SharedAttrLib shareAttLib = shape.getShareAttLib();
        int shareAttRow = shape.getTextAttRow();
        int	shareAttLib2 = shape.getTextAttLib();

        // 自适应大小
        boolean isShape = TextAttrUtil.isAutoFit(shareAttLib, shareAttRow, shareAttLib2);
        int dir = TextAttrUtil.getDirection(shareAttLib, shareAttRow, shareAttLib2);
        boolean isVertical = PgTextUtils.isTextUnitType(dir);
        boolean notFit = TextAttrUtil.isWordWrap(shareAttLib, shareAttRow, shareAttLib2);
        // noField is true only when the application type is not 2 and the text neither auto-fits
        // nor wraps; for example type 1 with auto-fit off and wrap off gives true.
        boolean noField = appType == 2 || isShape || notFit ? false : true;

        // This returns only for non-type-2 shapes that wrap without auto-fit, because in every
        // other non-type-2 case either isShape or noField is true.
        if (appType != 2 && !isShape && !noField) {
            return;
        }

        TextObject textData = (TextObject) editor;
        SimpleTextView textWord = textData.getEWord();
        Document2 doc = textWord.getDocument();

        com.android.java.awt.geom.Rectangle2D.Float bounds = new com.android.java.awt.geom.Rectangle2D.Float();
        // The frame starts from the shape's default text area; the steps below shift and resize
        // it.
        bounds.setFrame(shape.getDefaultTextSize());

        // A type 1 shape whose root has not been laid out yet has its stored text size cleared,
        // and nothing else is done.
        if (appType == 1 && textObject.getSimpleRoot() != null
                && !textObject.getSimpleRoot().isLaidOut()) {
            shape.setTextSize(null);
            return;
        }
        // Free tables are treated as auto-fit and non-wrapping.
        if (shape.isPGFreeTable()) {
            isShape = true;
            notFit = false;
        }
        DoorsSheet objectSheet = shape.getCellObjectSheet();
        byte defaultTextType = textObject.getDefaultTextType();
        boolean editing = textObject.isEditing();

        SimpleRootView root = null;

        double contentWidth = 0;
        double contentHeight = 0;

        // Content size is measured only for non-type-2 shapes, a default text type of -1, or while
        // editing; otherwise it stays 0 and the width becomes 1 below.
        if (appType != 2 || defaultTextType == -1 || editing) {

            root = textObject.getView();
            if (root == null) {
                return;
            }

            contentWidth = root.getContentWidth();
            contentHeight = root.getContentHeight();
        }

        // Margins are converted to pixels; the start point is moved inside them now and moved back
        // out once alignment is done.
        float leftTextSpace = TextUnitUtil.toPixel(TextAttrUtil.getLeftMargin(shareAttLib,shareAttRow,shareAttLib2));
        float rightTextSpace = TextUnitUtil.toPixel(TextAttrUtil.getRightMargin(shareAttLib,shareAttRow,shareAttLib2));
        float upTextSpace = TextUnitUtil.toPixel(TextAttrUtil.getTopMargin(shareAttLib,shareAttRow,shareAttLib2));
        float downTextSpace = TextUnitUtil.toPixel(TextAttrUtil.getBottomMargin(shareAttLib,shareAttRow,shareAttLib2));

        double startx = bounds.getX();
        double starty = bounds.getY();

        startx += leftTextSpace;
        starty += upTextSpace;

        // 内容宽度为 0 时按 1 处理
        if (contentWidth == 0) {
            contentWidth = 1.0;
        }

        /** 文字的对齐方式 */
        int align = TextAttrUtil.getAlign(shareAttLib,shareAttRow,shareAttLib2);

        // Anchors type 2 content along the cross axis. For cases 1 and 4 with horizontal text,
        // bounds height 100, margins 5 each and content height 40, starty moves by (100 - 40 - 10)
        // / 2 = 25, leaving 30 above and 30 below. Cases 2 and 5 anchor to the far edge.
        if (appType == 2 && !shape.isPGFreeTable()) {
            switch (align) {
                case 1:
                case 4:
                    if (isVertical) {
                        startx -= (contentWidth - bounds.getWidth() + leftTextSpace + rightTextSpace) / 2;
                    } else {
                        starty -= (contentHeight - bounds.getHeight() + downTextSpace + upTextSpace) / 2;
                    }
                    break;
                case 2:
                case 5:
                    if (isVertical) {
                        if (dir == 2) {
                            startx = bounds.getX() + bounds.getWidth() - contentWidth - rightTextSpace;
                        }
                    } else {
                        starty = bounds.getY() + bounds.getHeight() - contentHeight - downTextSpace;
                    }
                    break;
                default:
                    if (isVertical && dir != 2) {
                        startx = bounds.getX() + bounds.getWidth() - contentWidth - rightTextSpace;
                    }
                    break;
            }
        }

        // A wrapping frame keeps the shape's size along the fixed axis, minus margins.
        if (notFit) {
            if (isVertical) {
                contentHeight = bounds.getHeight() - upTextSpace - downTextSpace;
            } else {
                contentWidth = bounds.getWidth() - leftTextSpace
                        - rightTextSpace;
            }
        } else if (appType == 2
                && !shape.isPGFreeTable()) {
            // For align values below 3, the alignment comes from the first paragraph of the text
            // range, read from the main sheet for editor type 10 and from the aux sheet otherwise.
            // A value of 1 centres the content and 2 pushes it to the far edge.
            int textAlign = 1;
            if (align < 3) {
                ComposeElement rng = textObject.getRange();
                if (rng != null) {
                    int paraRow = rng.getStartParaRow(doc);
                    Element2 pe = ElementUtil.getElement(
                            textObject.getEditorType() == 10 ? objectSheet.getMainSheet()
                                    : objectSheet.getAuxSheet(), paraRow,
                            0);
                    textAlign = doc.getAttributeStyleManager()
                            .getParaAlignType(pe.getAttributes());
                }
            }

            switch (textAlign) {
                case 1: {
                    if (isVertical) {
                        starty += (bounds.getHeight() - upTextSpace - downTextSpace - contentHeight) / 2;
                    } else {
                        startx += (bounds.getWidth() - leftTextSpace
                                - rightTextSpace - contentWidth) / 2;
                    }
                    break;
                }
                case 2: {
                    if (isVertical) {
                        starty = bounds.getY() + bounds.getHeight() - downTextSpace - contentHeight;
                    } else {
                        startx = bounds.getX() + bounds.getWidth() - rightTextSpace - contentWidth;
                    }
                    break;
                }
                default:
                    break;
            }
        }
        // Non-wrapping type 1 text is capped at the text object's maximum width.
        if (!notFit && appType == 1) {
            double maxWidth = textObject.getMaxWidth();
            if (contentWidth > maxWidth) {
                contentWidth = maxWidth;
            }
        }

        // Adds the margins back so that the frame covers the whole text area, not just the
        // content.
        startx -= leftTextSpace;
        starty -= upTextSpace;
        contentWidth += leftTextSpace + rightTextSpace;
        contentHeight += upTextSpace + downTextSpace;

        // noField frames keep the default frame's size across the text direction and fit only
        // along it.
        if (noField) {
            if (isVertical) {
                contentWidth = bounds.getWidth();
            } else {
                contentHeight = bounds.getHeight();
            }
        }

        bounds.setFrame(startx, starty, contentWidth, contentHeight);

        RectangularShape textBounds1 = shape.getTextSize();
        // Coordinates are compared as truncated ints, so 10.3 and 10.9 count as equal; type 2
        // always forces an update.
        boolean textStyleNotChanged = type != 2
                && (int) bounds.getX() == (int) textBounds1.getX()
                && (int) bounds.getY() == (int) textBounds1.getY()
                && (int) bounds.getWidth() == (int) textBounds1.getWidth()
                && (int) bounds.getHeight() == (int) textBounds1.getHeight();

        if (textStyleNotChanged) {
            return;
        }

        // Auto-fit and noField shapes are resized to the new frame, and the mediator, if present,
        // is told the text changed.
        if (isShape || noField) {
            shape.changeShapeByText((float) startx, (float) starty,
                    (float) contentWidth, (float) contentHeight);
            if (getMediator() != null) {
                getMediator().changeTextAction(shape);
            }
        }

        shape.setTextSize(bounds);
        // Type 2 placeholders without auto-fit are fitted further, but only when the document's
        // undo flag is set.
        if (!isShape && appType == 2
                && doc.getUndoFlag()) {
            PgTextUtils.autoFitPlaceholder(shape, bounds, textWord, isVertical);
        }
        // While editing, the text view is moved to the frame position plus left and top margins,
        // scaled by zoom and shifted by the page's view location. The root is attached as the
        // child view first if missing, so that the preferred size can be measured.
        if (editing && appType != 1) {
            RectangularShape textShape = ShapeHandleUtil.getTextBounds(shape, 1.0d, 1.0d,
                    null);
            double x = (textShape.getX() + leftTextSpace)
                    * this.getViewScale();
            double y = (textShape.getY() + upTextSpace)
                    * this.getViewScale() / this.getWHScale();
            Point2D offset = this.getViewLocation();
            if (offset != null) {
                x += offset.getX();
                y += offset.getY();
            }
            if (textWord.getUI().getView().getChild() == null) {
                textWord.getUI().getView().replaceChildView(
                        (byte) 6, root, false);
            }
            Dimension viewSize = textWord.getUI().getPreferredSize(textWord);

            if (!TextControl
                    .isSimpleTextType(textWord
                            .getComponentType())) {
                // Type 0 gets only a new size; other types also get the computed position.
                if (appType == 0) {
                    textWord.setSize(viewSize.width,
                            viewSize.height);
                } else {
                    textWord.setBounds((int) x, (int) y,
                            viewSize.width, viewSize.height);
                }
            }

        }
        if (type != 0 && getMediator() != null) {
            boolean forceLayout = ShapeHandleUtil.forceLayoutMode;
        }
    }

    @Override
    public void repaint(ShapeObject[] shapeBuffer, boolean nowTile) {

    }

    @Override
    public void resetEditorBounds() {
        if (isSameView) {
            if (editObject == null || getEditor() == null) {
                return;
            }
            float zoom = word.getZoom();
            long offset = WPShapeUtil.getShapeOffset(word.getDocument(), editObject);
            Rectangle page = this.page;
            BorderUtil.fillPageRect(offset, false, page, word);
            viewLocation.setLocation(page.getX() * zoom, page.getY() * zoom);
            super.resetEditorBounds();
        } else {
            mainView.resetEditorBounds();
        }
    }

    @Override
    public void setChanged(boolean changed) {
        if (isSameView) {
            super.setChanged(changed);
        } else {
            mainView.setChanged(changed);
        }
    }

    /**
     * Replaces the text view without updating anything else; beginEdit and stopEdit use it to lend
     * and restore the component.
     */
    public void setComponent(SimpleTextView word) {
        this.word = word;
    }

    @Override
    public void setDndDragging(boolean b) {
        super.setDndDragging(b);
    }

    @Override
    public void setDrawBorder(boolean drawBorder) {
        if (isSameView) {
            super.setDrawBorder(drawBorder);
        } else {
            mainView.setDrawBorder(drawBorder);
        }
    }

    @Override
    public void setEditMode(int mode) {
        if (isSameView) {
            super.setEditMode(mode);
        } else {
            mainView.setEditMode(mode);
        }
    }

    @Override
    public void setEditObject(ShapeObject data) {
        if (isSameView) {
            super.setEditObject(data);
        } else {
            mainView.setEditObject(data);
        }
    }

    @Override
    public void setEditing(boolean editing) {
        if (isSameView) {
            super.setEditing(editing);
        } else {
            mainView.setEditing(editing);
        }
    }

    @Override
    protected void setEditor(ShapeObject shape) {
        if (isSameView) {
            super.setEditor(shape);
        } else {
            mainView.setEditor(shape);
        }
    }

    @Override
    public void setInkMark(boolean inkMark) {
        if (isSameView) {
            super.setInkMark(inkMark);
        } else {
            mainView.setInkMark(inkMark);
        }
    }

    @Override
    public void setLineEdit(boolean lineEdit) {
        if (isSameView) {
            super.setLineEdit(lineEdit);
        } else {
            mainView.setLineEdit(lineEdit);
        }
    }


    @Override
    public void setPictureClip(boolean pictureClip) {
        if (isSameView) {
            super.setPictureClip(pictureClip);
            if (pictureClip) {
                setDndDragging(false);
            }
        } else {
            mainView.setPictureClip(pictureClip);
        }
    }

    @Override
    public void setPrintMode(boolean printMode) {
        if (isSameView) {
            super.setPrintMode(printMode);
        } else {
            mainView.setPrintMode(printMode);
        }
    }

    @Override
    public void setPrivewShapeMode(boolean p) {
        if (isSameView) {
            super.setPrivewShapeMode(p);
        } else {
            mainView.setPrivewShapeMode(p);
        }
    }

    public void setViewLocation(Point2D viewLocation) {
        // The caller's point is truncated to whole pixels in place and kept by reference rather
        // than copied; null is stored as it is.
        if (viewLocation != null) {
            viewLocation.setLocation((int) viewLocation.getX(), (int) viewLocation.getY());
        }
        this.viewLocation = viewLocation;
    }

    @Override
    public void stopEdit() {
        if (isEditing()) {
            if (isSameView) {
                super.stopEdit();
            } else {
                SimpleTextView view = mainView.getComponent();
                mainView.setComponent(this.getComponent());
                mainView.stopEdit();
                mainView.setComponent(view);
            }
        }
    }

    @Override
    public void stopEdit(ShapeObject data) {
        if (isEditing()) {
            if (isSameView) {
                super.stopEdit(data);
            } else {
                SimpleTextView view = mainView.getComponent();
                mainView.setComponent(this.getComponent());
                mainView.stopEdit(data);
                mainView.setComponent(view);
            }
        }
    }
}
