/*
 * Builds and manages the presentation editing screen: a slide edit view sits beside the scrolling
 * strip of slide thumbnails in landscape, or above it in portrait, and the strip carries an
 * add-slide button; note and comment panels vary by the device class flags in SystemConfig. The
 * constructor loads shared static sizes, then initViews lays out the slide and outline and calls
 * refreshLayout. refreshLayout rebuilds the NoteEvn for the current slide and creates or
 * re-anchors the device-specific panels through RelativeLayout rules keyed on the outline
 * container's id. Note text comes from a phone dialog, a pad side editor or a mini-pad animated
 * panel and goes back through applyNoteText into the slide's note page, followed by an undo
 * refresh. Comment data is fetched from the application singleton by numeric action codes into
 * commentList, and commentIndex together with showCommentPosition drive the panel's navigation,
 * which may switch the current slide.
 */
package emo.pg.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.text.method.ScrollingMovementMethod;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.PathInterpolator;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.syrotro.ui.device.TouchFeedback;

import com.sysafen.vivo_sdk.vivo_report.ReportMiniPadEventId;
import com.sysafen.vivo_sdk.vivo_report.TrackerReport;
import com.syrotro.architecture.tools.Loger;
import com.syrotro.bean.PGCommentData;
import com.syrotro.office.IYozoApplication;
import com.syrotro.office.base.R;
import com.syrotro.ui.cmcc.CopyPasteDialog;
import com.syrotro.ui.widget.EditTextNoEmoji;
import com.syrotro.utils.CustomSpannableStringBuilder;
import com.syrotro.utils.WidgetUtil;

import app.editor.ShapeObject;
import doc.model.api.Document2;
import emo.commonkit.Units;
import emo.graphics.function.GraphicsMediator;
import emo.main.AndroidScreenUtil;
import emo.main.MainApp;
import emo.main.SystemConfig;
import emo.main.Utils;
import emo.main.YozoApplication;
import emo.pg.model.slide.NotePage;
import emo.pg.model.slide.Slide;
import emo.simpletext.control.SimpleTextView;
import emo.utils.UiUtil;
import emo.wp.control.TextObject;

import java.util.List;
import java.util.Objects;

/**
 *
 * 演示文档大纲视图。亦包含了幻灯片视图。
 *
 */
public final class PgOutlineView extends RelativeLayout implements View.OnClickListener, View.OnFocusChangeListener {

    /** 大纲视图宽度（px）*/
    public static int outlineWidth;

    /** 添加幻灯片按钮宽度（px） */
    public static int addSlideButtonWidth;

    /** 备注提示按钮宽度（px） */
    public static int noteWidth;

    /** 备注提示按钮高度（px） */
    public static int noteHeight;

    /** 编辑器上下文，包括各种UI组件，和数据。 */
    private PresentationView editorContext;

    /** 大纲列表视图。 */
    private OutlineSorterView outlineList;

    /** 幻灯片视图（编辑框） */
    private SlideEditView slideView;

    /**
     * Holds the add-slide button and the scroll view that wraps the outline list; its id
     * a0000_pg_outline_view_id is the anchor that the slide container, note panels, quick bar and
     * phone note hint use in their RIGHT_OF and ABOVE rules, so it must stay a child of this
     * layout whenever those rules are applied.
     */
    private RelativeLayout outlineContainer;

    /** 幻灯片添加按钮。 */
    private ImageButton addSlideButton;

    /** 幻灯片滚动区域包裹容器。 */
    private FrameLayout slideContainer;

    /** 垂直滚动条，包装大纲区域。 */
    private Scroll verticalScroll;

    /** 水平滚动条，包装大纲区域。 */
    private HScroll horizontalScroll;

    /** 备注编辑框。（手机） */
    private Dialog noteDialog;

    /** 备注编辑框。 (Pad) */
    private EditTextNoEmoji padNoteEdit;

    /** 备注面板。 (MiniPad) */
    private RelativeLayout miniPadNoteLayout;

    /** 备注编辑框。 (MiniPad) */
    private EditTextNoEmoji miniPadNoteEdit;

    /** MINIPAD备注面板关闭按钮 */
    private ImageView miniPadNoteCloseButton;

    /** 快捷操作面板（MiniPad专有） */
    private RelativeLayout quickLayout;

    /** 快捷操作面板放映视图。（MiniPad专有） */
    private TextView quickPlayView;

    /** 快捷操作面板备注视图。（MiniPad专有） */
    private TextView quickNoteView;

    /** 快捷操作面板批注视图。（MiniPad专有） */
    private TextView quickCommentView;

    /** MINIPAD 空的评论面板 */
    private RelativeLayout emptyCommentLayout;

    /** 为 true 时不改变大纲视图的可见性。 */
    public boolean locked = false;

    /** 是否横屏。 */
    public boolean landscape;

    /** 大纲视图是否可见。 */
    public boolean outlineVisible = true;

    public boolean pendingRefresh;

    /** 当前幻灯片的备注信息。 */
    private NoteEvn noteEvn;

    /** 备注提示区域（手机）。 */
    private View noteHintButton;

    /**
     * Close button of the phone note dialog that createNoteDialog shows in portrait; in landscape
     * it is hidden and noteCloseVerButton is shown instead. Both are routed to onClick.
     */
    private View noteCloseHorButton;

    /**
     * Close button of the phone note dialog that createNoteDialog shows in landscape only.
     */
    private View noteCloseVerButton;

    /**
     * Body text field of the phone note dialog; updateNoteDialog writes fresh note text into it
     * while the dialog is open.
     */
    private EditText noteBodyEdit;

    /**
     * Dialog button that dismisses the dialog and hands over to the manager's editNote in onClick.
     */
    private ImageButton editNoteButton;

    /**
     * Dialog button that marks the slide's note as default (removed) in onClick.
     */
    private ImageButton deleteNoteButton;

    /** 文档滚动回调接口，于应用调节滚动逻辑。 */
    private IYozoApplication.AppScrollCallback scrollCallback;

    /** 文档滚动接口，交由应用处理其中的滚动条逻辑。 */
    private IYozoApplication.AppScrollInterface scrollInterface;

    /** 评论面板。 */
    private RelativeLayout commentLayout = null;

    /** 评论面板动画。 */
    private ValueAnimator commentAnimator;

    /** 评论显示区域userName */
    protected TextView commentUserName;

    /** 评论下一个按钮 */
    protected ImageView commentNextButton;

    /** 评论上一个按钮 */
    protected ImageView commentPrevButton;

    /** 评论编辑区域 */
    protected View commentEditLayout = null;

    /** 修订区域，只浏览 */
    protected View revisionLayout = null;

    /** 评论显示区域right bottom编辑按钮 */
    protected View commentEditButton = null;

    /** 评论显示区域right bottom删除按钮 */
    protected View commentDeleteButton = null;

    /** 评论显示区域评论内容 */
    protected TextView commentContentView = null;


    /** 评论列表的当前位置 */
    protected int commentIndex = -1;

    /** 当前选中的批注 位置*/
    protected int commentSelectPos = -1;

    /**
     * Set by setCommentValue just before it switches the current slide to the page of the shown
     * comment; the next loadComments clears it and returns right after refreshing the list,
     * skipping its own index selection and setCommentValue call.
     */
    private boolean slideChangedByComment = false;

    /** 评论显示区域body内容 */
    protected TextView commentBodyView;

    /** 评论显示区域标题 */
    protected TextView commentTitle;

    /** 评论显示区域 右边关闭按钮 */
    protected View commentCloseButton;

    /** 评论显示区域 空评论显示 */
    protected TextView emptyCommentTip;

    /**
     * When true the comment title shows "(n/total)" and the prev/next buttons move commentIndex;
     * when false the first prev/next press only turns it back on and re-shows the current item.
     * setCommentValue only hides the empty tip and only switches slides while it is true.
     */
    private boolean showCommentPosition = true;

    /**
     * Items for the current slide as returned by action 813; entries need not all be
     * PGCommentData, and the edit, delete and locate code skips those that are not.
     */
    protected List<Object> commentList = null;

    /** 是否为恢复视图状态 */
    private boolean restoreMode = false;

    /**
     * 构造大纲视图。
     *
     * @param context 上下文。
     * @param view 编辑器上下文。
     */
    public PgOutlineView(final Context context, final PresentationView view) {
        // The steps below keep their order: the scroll interface only captures fields lazily,
        // loadDimensions must set landscape and the static sizes, and editorContext must be set,
        // before initViews reads all of them.
        super(context);
        // Only the desktop build gets a scroll interface, which lets the host application draw
        // scroll bars for the outline; elsewhere it stays null and getOutlineScrollInterface
        // returns null.
        scrollInterface = SystemConfig.DESK ? new IYozoApplication.AppScrollInterface() {

            @Override
            public int getScrollOffset(boolean horizontal) {
                // Offset is read from whichever scroller matches the axis; only one of them holds
                // the outline list at a time, so the other usually reports 0.
                return horizontal ? horizontalScroll.getScrollX() : verticalScroll.getScrollY();
            }

            @Override
            public int getScrollRange(boolean horizontal) {
                // The scroll range is the full size of the outline list along that axis, for
                // example 2400 px tall for twelve 200 px thumbnails in landscape.
                return horizontal ? outlineList.getWidth() : outlineList.getHeight();
            }

            @Override
            public int getThumbExtent(boolean horizontal) {
                // The visible extent is the scroller's own size; with a 600 px tall scroller over
                // a 2400 px list the thumb covers one quarter of the track.
                return horizontal ? horizontalScroll.getWidth() : verticalScroll.getHeight();
            }

            @Override
            public void scrollTo(int x, int y) {
                // Each scroller is moved only along its own axis, keeping its current offset on
                // the other axis.
                horizontalScroll.scrollTo(x, horizontalScroll.getScrollY());
                verticalScroll.scrollTo(verticalScroll.getScrollX(), y);
            }

            @Override
            public void setCallback(IYozoApplication.AppScrollCallback callback) {
                // A null callback throws NullPointerException with this message instead of failing
                // later in the notify methods.
                Objects.requireNonNull(callback, "不提供这个参数我很难办的。");

                scrollCallback = callback;
                // Reports both axes as changed at once so the new callback receives its starting
                // parameters without waiting for a layout or scroll event.
                scrollCallback.onAppScrollParamChanged(this, true, true);
            }
        } : null;

        // 计算固定尺寸
        loadDimensions();
        // 保存view引用
        this.editorContext = view;
        // 构建视图
        initViews();
    }

    /**
     * Sets commentIndex to the position in commentList of the entry whose pageIndex and commentId
     * both match data, skipping entries that are not PGCommentData. With no match the previous
     * index is kept, then any value of 0 or below is forced to 0 when the list is non-empty; e.g.
     * list [other, c(page 2, id 7)] with data (2, 7) gives 1, and a prior -1 with no match gives
     * 0. A null list or data yields 0.
     */
    private void locateComment(PGCommentData data) {
        if (commentList != null && data != null) {
            int count = commentList.size();
            for (int i = 0; i < count; i++) {
                if (!(commentList.get(i) instanceof PGCommentData)) {
                    continue;
                }
                PGCommentData cdata = (PGCommentData) commentList.get(i);
                if (cdata.pageIndex == data.pageIndex && cdata.commentId == data.commentId) {
                    commentIndex = i;
                    break;
                }
            }
            // An empty list leaves a previous -1 as it is, which loadCommentsForSlide then treats
            // as nothing to show.
            if (commentIndex <= 0 && count > 0) {
                commentIndex = 0;
            }
        } else {
            commentIndex = 0;
        }
    }

    /**
     * Builds the comment panel once; later calls do nothing. It starts GONE and detached, and
     * setCommentPanelVisible adds it to this layout on first show.
     */
    private void createCommentPanel() {
        if (commentLayout == null) {

            commentLayout = new RelativeLayout(getContext());
            commentLayout.setId(R.id.yozo_pg_comment_view_mini_pad_id);
            commentLayout.setBackgroundResource(R.drawable.yozo_ui_pg_outline_note_view_background_pad_pro);
            commentLayout.setVisibility(View.GONE);

            View view = View.inflate(getContext(), R.layout.yozo_ui_pad_comment_layout, null);
            commentLayout.addView(view);
            commentEditLayout = view.findViewById(R.id.edit_layout);
            revisionLayout = view.findViewById(R.id.revision_layout);
            commentNextButton = (ImageView) view.findViewById(R.id.comment_next);
            commentPrevButton = (ImageView) view.findViewById(R.id.comment_prev);
            commentUserName = (TextView) view.findViewById(R.id.comment_user_name);
            TextView commentTime = (TextView) view.findViewById(R.id.comment_time);
            // commentContentView and commentBodyView both look up comment_content, so the two
            // fields refer to one TextView.
            commentContentView = (TextView) view.findViewById(R.id.comment_content);
            commentEditButton = view.findViewById(R.id.comment_edit);
            commentDeleteButton = view.findViewById(R.id.comment_delete);
            View revisionAccept = view.findViewById(R.id.revision_accept);
            View revisionReject = view.findViewById(R.id.revision_reject);
            commentBodyView = (TextView) view.findViewById(R.id.comment_content);
            commentTitle = (TextView) view.findViewById(R.id.comment_title);
            commentCloseButton = view.findViewById(R.id.comment_close);
            emptyCommentTip = (TextView) view.findViewById(R.id.comment_bottom_empty);

            commentTitle.setText(getResources().getString(R.string.comments));
            // Must run after the lookups above, because it attaches listeners to the close, next,
            // prev, edit and delete views found there.
            bindCommentListeners();

            // Lets long comment text scroll inside its fixed-height TextView; setCommentValue
            // scrolls it back to the top for each item.
            commentContentView.setMovementMethod(ScrollingMovementMethod.getInstance());

            // The empty listener makes the panel clickable, so taps on its background are consumed
            // here instead of reaching the slide view underneath.
            commentLayout.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {

                }
            });
            emptyCommentTip.setText(getResources().getString(R.string.comment_pg_empty));
        }
    }

    /**
     * 加载固定尺寸。
     */
    private void loadDimensions() {
        // Writes static fields, so every instance shares the values and the last one constructed
        // (or updateLayoutForConfig) decides them.
        Resources resources = getContext().getResources(); // 获取资源访问器

        final Configuration conguration = resources.getConfiguration(); // 获取配置信息

        landscape = conguration.orientation == Configuration.ORIENTATION_LANDSCAPE; // 是否横屏

        // Branch order matters: phone first, then desktop without mini pad, then mini pad, with
        // the a0000 dimensions as the fallback; only the mini pad picks its outline width by
        // orientation.
        if (SystemConfig.PHONE) {
            // 取出大纲宽度尺寸。
            outlineWidth = resources.getDimensionPixelSize(R.dimen.yozo_ui_pg_outline_width);
            // 取出添加幻灯片按钮宽度尺寸。
            addSlideButtonWidth = resources.getDimensionPixelSize(R.dimen.yozo_ui_pg_outline_add_slide_button_width);
        } else if (SystemConfig.DESK && !SystemConfig.MINI_PAD) {
            outlineWidth = resources.getDimensionPixelSize(R.dimen.yozo_ui_pg_outline_width_pad_pro);
            addSlideButtonWidth = resources.getDimensionPixelSize(R.dimen.yozo_ui_pg_outline_add_slide_button_width_pad_pro);
        } else if (SystemConfig.MINI_PAD) {
            outlineWidth = resources.getDimensionPixelSize(conguration.orientation == Configuration.ORIENTATION_LANDSCAPE ?
                    R.dimen.yozo_ui_pg_outline_width_mini_pad : R.dimen.yozo_ui_pg_outline_width_portrait_mini_pad);
            addSlideButtonWidth = resources.getDimensionPixelSize(R.dimen.yozo_ui_pg_outline_add_slide_button_width_mini_pad);
        } else {
            outlineWidth = resources.getDimensionPixelSize(R.dimen.a0000_pg_outline_width);
            addSlideButtonWidth = resources.getDimensionPixelSize(R.dimen.a0000_pg_slide_button_width);
        }
        // The note hint size is the same for every device class.
        noteWidth = resources.getDimensionPixelSize(R.dimen.yozo_ui_pg_outline_note_width);
        noteHeight = resources.getDimensionPixelSize(R.dimen.yozo_ui_pg_outline_note_height);
    }

    /**
     * 更新手机版本备注提示按钮。
     */
    private void updateNoteHintLayout() {
        // 转换布局参数类型
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) noteHintButton.getLayoutParams();

        // Places the phone note hint next to the current slide's thumbnail, compensating for the
        // outline's scroll offset; the params object is reused, so each branch clears the rule the
        // other branch set.
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) { // 横屏
            // 更新按钮背景图
            noteHintButton.setBackgroundResource(R.drawable.yozo_ui_icon_pg_note_hint_ver);

            // In landscape the hint is turned sideways, so width and height are swapped relative
            // to portrait.
            layoutParams.width = noteHeight;
            layoutParams.height = noteWidth;
            layoutParams.addRule(RelativeLayout.RIGHT_OF, R.id.a0000_pg_outline_view_id);
            // A rule value of 0 removes the ABOVE anchor left over from portrait.
            layoutParams.addRule(RelativeLayout.ABOVE, 0);

            // Centres the hint on the thumbnail: with slideIndex 3, itemHeight 200 and noteWidth
            // 60 the offset is 600 + 70 = 670, and a scrollY of 250 leaves a top margin of 420.
            int marginTop = noteEvn.slideIndex * OutlineSorterView.itemHeight + (OutlineSorterView.itemHeight - noteWidth) / 2;
            layoutParams.topMargin = marginTop - verticalScroll.getScrollY();
            layoutParams.leftMargin = 0;
        } else { // 竖屏
            // 更新按钮背景图
            noteHintButton.setBackgroundResource(R.drawable.yozo_ui_icon_pg_note_hint_hor);

            layoutParams.width = noteWidth;
            layoutParams.height = noteHeight;
            // Removes the RIGHT_OF anchor left over from landscape.
            layoutParams.addRule(RelativeLayout.RIGHT_OF, 0);
            layoutParams.addRule(RelativeLayout.ABOVE, R.id.a0000_pg_outline_view_id);
            layoutParams.topMargin = 0;

            // Uses outlineWidth as the horizontal pitch: with slideIndex 2, outlineWidth 180 and
            // noteWidth 60 the offset is 360 + 60 = 420 before subtracting scrollX.
            int marginLeft = noteEvn.slideIndex * outlineWidth + (outlineWidth - noteWidth) / 2;
            layoutParams.leftMargin = marginLeft - horizontalScroll.getScrollX();
        }

        // 将布局参数应用到控件上
        noteHintButton.setLayoutParams(layoutParams);
    }

    /**
     * 构建视图组件。
     */
    private void initViews() {
        setBackgroundColor(getContext().getResources().getColor(R.color.yozo_ui_pg_outline_background_n));
        // 创建幻灯片视图
        this.slideView = new SlideEditView(getContext(), (GraphicsMediator) editorContext.getMediator());
        this.slideView.setId(R.id.a0000_pg_slide_view_id);

        this.slideView.setFocusable(false);
        this.slideContainer = new FrameLayout(getContext());
        this.slideContainer.setId(R.id.a0000_view_id_pg_slide_container);

        // Both scrollers are always created, but only one receives outlineList depending on
        // orientation; rebuildOutlineLayout swaps them later.
        this.verticalScroll = (Scroll) Scroll.inflate(getContext(), R.layout.yozo_office_pg_outline_scroll, null);
        this.horizontalScroll = (HScroll) HScroll.inflate(getContext(), R.layout.yozo_office_pg_outline_hscroll, null);
        this.horizontalScroll.setBackgroundResource(R.drawable.yozo_ui_pg_outline_scroll_view_background_ver);
        this.verticalScroll.setBackgroundResource(R.drawable.yozo_ui_pg_outline_scroll_view_background_hor);
        this.verticalScroll.setId(R.id.pg_outline_ver_scroller_view_id);
        this.horizontalScroll.setId(R.id.pg_outline_hor_scroller_view_id);

        // 创建大纲容器视图
        this.outlineList = new OutlineSorterView(getContext(), editorContext.getPresentation(), landscape);
        this.verticalScroll.setNormalView(this);
        this.horizontalScroll.setNormalView(this);

        this.outlineContainer = new RelativeLayout(getContext());
        // Taps on empty outline space reach onClick, which deselects all objects and closes the
        // copy-paste popup without matching any button branch.
        this.outlineContainer.setOnClickListener(this);
        this.outlineContainer.setId(R.id.a0000_pg_outline_view_id);

        this.addSlideButton = new ImageButton(getContext());
        this.addSlideButton.setImageResource(R.drawable.yozo_ui_icon_pg_add_slide);
        this.addSlideButton.setScaleType(ImageView.ScaleType.CENTER);
        this.addSlideButton.setId(R.id.a0000_pg_add_slide_button_id);

        this.addSlideButton.setOnClickListener(this);
        TouchFeedback.attachAlphaFeedback(getContext(), addSlideButton);

        // On desktop the native scroll bars are turned off and each layout change of the outline
        // re-sends range and extent to the host callback through notifyScrollParamChanged.
        if (SystemConfig.DESK && !SystemConfig.MINI_PAD) {
            verticalScroll.setVerticalScrollBarEnabled(false);
            horizontalScroll.setHorizontalScrollBarEnabled(false);

            outlineContainer.addOnLayoutChangeListener(new OnLayoutChangeListener() {
                @Override
                public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                    notifyScrollParamChanged();
                }
            });
        }

        this.slideContainer.addView(this.slideView, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        LayoutParams slideLP = null;

        // Landscape stacks a vertical list above the add button in a container outlineWidth wide
        // on the left, with the slide to its right; portrait puts a horizontal list left of the
        // add button in a strip itemHeight tall along the bottom, with the slide above it.
        if ((getContext().getResources().getConfiguration().orientation) == Configuration.ORIENTATION_LANDSCAPE) {
            this.addSlideButton.setBackgroundResource(R.drawable.yozo_ui_pg_outline_add_button_background_ver);

            this.verticalScroll.addView(this.outlineList);
            this.outlineList.setOrientation(LinearLayout.VERTICAL);
            LayoutParams lpb = new LayoutParams(LayoutParams.MATCH_PARENT, addSlideButtonWidth);
            lpb.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);

            this.outlineContainer.addView(this.addSlideButton, lpb);
            LayoutParams lp = new LayoutParams(outlineWidth, LayoutParams.WRAP_CONTENT);
            lp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            lp.addRule(RelativeLayout.ABOVE, R.id.a0000_pg_add_slide_button_id);
            // Leaves an 8 dp gap between the container's top and the first thumbnail;
            // rebuildOutlineLayout and getPGOutlineView use the same margin.
            lp.setMargins(0, Units.dpToPx(getContext(), 8), 0, 0);

            this.outlineContainer.addView(this.verticalScroll, lp);
            addView(this.outlineContainer, outlineWidth, LayoutParams.MATCH_PARENT);

            slideLP = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
            slideLP.addRule(ALIGN_PARENT_RIGHT);
            slideLP.addRule(RIGHT_OF, R.id.a0000_pg_outline_view_id);

        } else {

            this.addSlideButton.setBackgroundResource(R.drawable.yozo_ui_pg_outline_add_button_background_hor);

            // 竖屏
            this.horizontalScroll.addView(this.outlineList);
            this.outlineList.setOrientation(LinearLayout.HORIZONTAL);

            LayoutParams layoutParams = new LayoutParams(addSlideButtonWidth, LayoutParams.MATCH_PARENT);
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            outlineContainer.addView(addSlideButton, layoutParams);

            LayoutParams lph = new LayoutParams(LayoutParams.WRAP_CONTENT, OutlineSorterView.itemHeight);
            lph.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            lph.addRule(RelativeLayout.LEFT_OF, R.id.a0000_pg_add_slide_button_id);
            this.outlineContainer.addView(this.horizontalScroll, lph);

            LayoutParams layoutParams1 = new LayoutParams(LayoutParams.MATCH_PARENT, OutlineSorterView.itemHeight);
            layoutParams1.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            addView(this.outlineContainer, layoutParams1);

            slideLP = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
            slideLP.addRule(RelativeLayout.ABOVE, R.id.a0000_pg_outline_view_id);
        }

        // With alignWithParent, a rule whose anchor is GONE falls back to the parent edge, so the
        // slide fills the space when the outline is hidden.
        slideLP.alignWithParent = true;
        addView(this.slideContainer, slideLP);
        // Moves the outline and the add button to the end of the child order so they draw above
        // the slide container where the two overlap.
        this.outlineContainer.bringToFront();
        this.addSlideButton.bringToFront();
        // Also creates the first NoteEvn; before this call noteEvn is null and refreshNoteText
        // skips its work.
        refreshLayout();
    }

    /**
     * 初始化空的评论面板
     */
    private void initEmptyCommentView() {
        // The local shadows the static outlineWidth; at 0 dp it gives the empty comment panel no
        // size on its narrow axis.
        int outlineWidth = Units.dpToPx(getContext(), 0);
        if (emptyCommentLayout == null) {
            emptyCommentLayout = new RelativeLayout(getContext());
            emptyCommentLayout.setId(R.id.yozo_ui_id_pg_empty_comment_view_mini_pad);
            emptyCommentLayout.setVisibility(View.GONE);
        }

        LayoutParams emptyCommentLP = null;
        // Landscape pins the panel to the end edge at full height; portrait stretches it across
        // above the outline.
        if (landscape) {
            emptyCommentLP = new LayoutParams(outlineWidth, LayoutParams.MATCH_PARENT);
            emptyCommentLP.addRule(ALIGN_PARENT_END);
        } else {
            emptyCommentLP = new LayoutParams(LayoutParams.MATCH_PARENT, outlineWidth);
            emptyCommentLP.addRule(ABOVE, R.id.a0000_pg_outline_view_id);
        }
        // Adds the panel only the first time; later calls only replace its params, so
        // refreshLayout can call this repeatedly without duplicate children.
        if (emptyCommentLayout.getParent() == null) {
            addView(emptyCommentLayout, emptyCommentLP);
        } else {
            emptyCommentLayout.setLayoutParams(emptyCommentLP);
        }
    }

    /**
     * 初始化快捷工具栏
     */
    private void initQuickLayout() {
        // Builds the mini-pad quick bar once and re-anchors it on every call.
        int paddingWidth = Units.dpToPx(getContext(), 5);
        int iconMarginWidth = Units.dpToPx(getContext(), 15);
        if (null == quickLayout) {
            quickLayout = new RelativeLayout(getContext());
            quickLayout.setId(R.id.yozo_ui_id_pg_quick_layout_content);
            quickLayout.setBackground(getResources().getDrawable(R.drawable.yozo_ui_pg_quick_layout_background));

            quickCommentView = new TextView(getContext());
            quickCommentView.setId(R.id.yozo_ui_id_pg_quick_layout_comment);
            quickCommentView.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.yozo_ui_mini_pad_pg_quick_layout_comment), null, null, null);
            quickCommentView.setTextColor(ContextCompat.getColor(getContext(), R.color.black));
            quickCommentView.setTextSize(16);
            quickCommentView.setGravity(Gravity.CENTER);
            quickCommentView.setCompoundDrawablePadding(paddingWidth);
            quickCommentView.setText(getResources().getString(R.string.yozo_ui_pg_quick_layout_comment));
            TouchFeedback.attachAlphaFeedback(getContext(), quickCommentView);

            // Items are chained from the end: comment at the end edge, note left of it, play left
            // of note, each with a 15 dp end margin.
            LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
            lp.addRule(ALIGN_PARENT_END);
            lp.addRule(CENTER_VERTICAL);
            lp.setMarginEnd(iconMarginWidth);

            quickLayout.addView(quickCommentView, lp);

            quickNoteView = new TextView(getContext());
            quickNoteView.setId(R.id.yozo_ui_id_pg_quick_layout_note);
            quickNoteView.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.yozo_ui_mini_pad_pg_quick_layout_note), null, null, null);
            quickNoteView.setTextColor(ContextCompat.getColor(getContext(), R.color.black));
            quickNoteView.setTextSize(16);
            quickNoteView.setGravity(Gravity.CENTER);
            quickNoteView.setCompoundDrawablePadding(paddingWidth);
            quickNoteView.setText(getResources().getString(R.string.yozo_ui_pg_quick_layout_note));
            TouchFeedback.attachAlphaFeedback(getContext(), quickNoteView);
            lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
            // This LEFT_OF rule needs quickCommentView's id, which was set when it was created
            // above.
            lp.addRule(RelativeLayout.LEFT_OF, quickCommentView.getId());
            lp.addRule(RelativeLayout.CENTER_VERTICAL);
            lp.setMarginEnd(iconMarginWidth);
            quickLayout.addView(quickNoteView, lp);

            quickPlayView = new TextView(getContext());
            quickPlayView.setId(R.id.yozo_ui_id_pg_quick_layout_play);
            quickPlayView.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.yozo_ui_mini_pad_pg_quick_layout_play), null, null, null);
            quickPlayView.setTextColor(ContextCompat.getColor(getContext(), R.color.black));
            quickPlayView.setTextSize(16);
            quickPlayView.setGravity(Gravity.CENTER);
            quickPlayView.setCompoundDrawablePadding(paddingWidth);
            quickPlayView.setText(getResources().getString(R.string.yozo_ui_pg_quick_layout_play));
            TouchFeedback.attachAlphaFeedback(getContext(), quickPlayView);
            lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
            lp.addRule(RelativeLayout.CENTER_VERTICAL);
            lp.setMarginEnd(iconMarginWidth);
            lp.addRule(RelativeLayout.LEFT_OF, quickNoteView.getId());
            quickLayout.addView(quickPlayView, lp);

            quickPlayView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    TrackerReport.reportButtonOnly(ReportMiniPadEventId.PPTEditStatusParam.PPTEditStatus.PLAY_BUT.getType());
                    // Reports the tap, then asks MainApp to run action 572; the hover state is
                    // cleared so the button does not stay highlighted.
                    MainApp.getInstance().actionEvent(572, 0);
                    v.setHovered(false);
                }
            });

            quickCommentView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    TrackerReport.reportButtonOnly(ReportMiniPadEventId.PPTEditStatusParam.PPTEditStatus.REVISE_BUT.getType());
                    // On non-phone builds this opens comments through action 819 with true and
                    // hides the quick bar, which closeCommentPanel shows again.
                    if (!SystemConfig.PHONE) {
                        YozoApplication.getInstance().performActionFromApplication(819, true);
                        setQuickLayoutVisible(false);
                    }
                }
            });

            quickNoteView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    TrackerReport.reportButtonOnly(ReportMiniPadEventId.PPTEditStatusParam.PPTEditStatus.REMARK_BUT.getType());
                    if (!SystemConfig.PHONE) {
                        // Sends action 819 with false on non-phone builds, then toggles the note
                        // panel based on whether it is shown right now.
                        YozoApplication.getInstance().performActionFromApplication(819, false);
                    }
                    setNoteVisible(!isMiniPadNoteShown());
                }
            });
        }
        // The bar is addSlideButtonWidth tall: in landscape it runs along the bottom right of the
        // outline; in portrait it sits above the outline, or at the bottom when the outline is not
        // VISIBLE.
        LayoutParams commentViewLP = null;
        if (landscape) {
            commentViewLP = new LayoutParams(LayoutParams.MATCH_PARENT, addSlideButtonWidth);
            commentViewLP.addRule(RIGHT_OF, R.id.a0000_pg_outline_view_id);
            commentViewLP.addRule(ALIGN_PARENT_BOTTOM);
        } else {
            commentViewLP = new LayoutParams(LayoutParams.MATCH_PARENT, addSlideButtonWidth);
            commentViewLP.addRule(ALIGN_PARENT_END);
            if (outlineContainer.getVisibility() == VISIBLE) {
                commentViewLP.addRule(ABOVE, R.id.a0000_pg_outline_view_id);
            } else {
                commentViewLP.addRule(ALIGN_PARENT_BOTTOM);
            }
        }

        // Added once; later calls only swap the params.
        if (quickLayout.getParent() == null) {
            addView(quickLayout, commentViewLP);
        } else {
            quickLayout.setLayoutParams(commentViewLP);
        }
    }

    /**
     * 应用备注。
     * @param noteText 备注文本内容。
     */
    private void applyNoteText(String noteText) {
        // Writes editor text into the slide's note: null or empty text marks the note as default
        // and clears noteEvn.noteText without touching the note page content, and any other text
        // replaces the whole body of the note page.
        int noteTextLen = noteText == null ? 0 : noteText.length();
        Slide slide = noteEvn.slide;
        NotePage notePage = noteEvn.notePage;
        ShapeObject ho = noteEvn.holder;
        if (noteTextLen == 0) {
            /*
             * 更新信息。
             */
            noteEvn.noteText = null;
            noteEvn.defaultNote = true;

            slide.setDefaultNote(true);
        } else {
            /* 更新信息。*/
            noteEvn.noteText = noteText;
            noteEvn.defaultNote = false;

            /* 应用到编辑器中。*/
            slide.setDefaultNote(false);

            /*
             * 准备当前备注相关视图的数据对象，并将文本内容插入其中。
             */
            editorContext.getPresentation().initNotePage();

            // A slide without a note page gets a new one tied to the slide, and its holder is
            // fetched with key 12.
            if (notePage == null) {
                notePage = new NotePage();

                notePage.setSlide(slide);
                notePage.create(editorContext.getPresentation(), slide);
                ho = notePage.getHolder(12);
            }
            // If the page has no body holder, a new body shape is created and added to the page.
            if (ho == null) {
                ho = notePage.createBody();
                notePage.addObject(ho);
            }
            TextObject to = (TextObject) ho.getDataByPointer();
            SimpleTextView view = to.getEWord();
            Document2 document = view.getDocument(); // 获取子页编辑框的Document2对象。
            // The whole range of the body text object is replaced, and the attributes of the leaf
            // at the start offset are reused, so the new text takes the formatting of the old
            // first run.
            long start = to.getRange().getStartOffset(document); // 区域起始位置
            long end = to.getRange().getEndOffset(document); // 区域结束位置
            view.replaceSelection(noteText, start, end, document.getLeaf(start).getAttributes()); // 替换选区
            // Lays out the text again and then resizes the shape to fit the new content.
            to.dolayout();
            ho.resetContentSize();
        }

    }

    /**
     * 更新特定方向。
     */
    private void updateOrientation() {
        // Recomputes landscape. Phone uses the configuration. A desktop build that is not a mini
        // pad returns and keeps the old value. A mini pad in a divided window counts modes 4 and 5
        // as landscape, modes 1, 2, 3, 6 and 7 as portrait, and returns unchanged for any other
        // mode; an undivided mini pad uses the configuration.
        if (SystemConfig.PHONE) {
            Configuration configuration = getContext().getResources().getConfiguration();
            if (configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) { // 横屏
                landscape = true;
                return;
            }
        } else {
            if (!SystemConfig.MINI_PAD) {
                return;
            }
            UiUtil.WindowInfo windowInfo = new UiUtil.WindowInfo();
            MainApp application = MainApp.getInstance();
            boolean divided = UiUtil.fillWindowInfo(application.getActivity(), windowInfo);
            int windowMode = windowInfo.windowMode;
            if (divided) {
                if (windowMode == 5 || windowMode == 4) {
                    landscape = true;
                    return;
                }
                if (windowMode != 6 && windowMode != 1 && windowMode != 2
                        && windowMode != 3 && windowMode != 7) {
                    return;
                }
            } else {
                Configuration configuration = getContext().getResources().getConfiguration();
                if (configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) { // 横屏
                    landscape = true;
                    return;
                }
            }
        }

        // Reached for every portrait case that did not return above.
        landscape = false;
    }

    /**
     * Animates view's layout height from start to end over 300 ms, rewriting its params each
     * frame. A null view or a negative bound starts nothing, so neither end action runs; e.g.
     * hiding the portrait note panel runs 174 dp to 0 and then sets it GONE.
     */
    private void animateHeight(final View view, final int start, final int end, final boolean showOnEnd, final boolean goneOnEnd) {
        if (view != null && start >= 0 && end >= 0) {
            ValueAnimator animator = ValueAnimator.ofInt(start, end);
            animator.setDuration((long) 300);
            animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    ViewGroup.LayoutParams params = view.getLayoutParams();
                    params.height = (Integer) animation.getAnimatedValue();
                    view.setLayoutParams(params);
                }
            });
            animator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    if (goneOnEnd) {
                        view.setVisibility(GONE);
                    }
                    // With showOnEnd the whole layout is refreshed, so the slide container's rules
                    // reflect the panel's final state.
                    if (showOnEnd) {
                        refreshLayout();
                    }
                }
            });
            animator.start();
        }
    }

    /**
     * Width counterpart of animateHeight, used for the side note panel in landscape, e.g. 0 to 250
     * dp when opening.
     */
    private void animateWidth(final View view, final int start, final int end, final boolean showOnEnd, final boolean goneOnEnd) {
        if (view != null && start >= 0 && end >= 0) {
            ValueAnimator animator = ValueAnimator.ofInt(start, end);
            animator.setDuration((long) 300);
            animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    ViewGroup.LayoutParams params = view.getLayoutParams();
                    params.width = (Integer) animation.getAnimatedValue();
                    view.setLayoutParams(params);
                }
            });
            animator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    if (goneOnEnd) {
                        view.setVisibility(GONE);
                    }
                    if (showOnEnd) {
                        refreshLayout();
                    }
                }
            });
            animator.start();
        }
    }

    /**
     * Commits the mini-pad editor only when its trimmed text differs from the stored note; a null
     * stored note counts as "", so an editor holding only spaces beside a slide with no note
     * changes nothing.
     */
    private void commitNoteEdit() {
        String oldNote = this.noteEvn.noteText;
        if (oldNote == null) {
            oldNote = ""; // 空白
        }
        String newNote = this.miniPadNoteEdit.getText().toString().trim();
        if (!oldNote.equals(newNote)) {
            applyNoteText(newNote);
            MainApp application = MainApp.getInstance();
            // Marks the document changed for undo, then recolours the quick bar's note button to
            // match.
            application.updateUndo(true);
            setQuickLayoutNoteViewStatus(!noteEvn.defaultNote);
        }
    }

    /**
     * Only updates while the quick bar is VISIBLE; a hidden bar keeps its old look until
     * refreshNoteText or a note commit runs again.
     */
    private void setQuickLayoutNoteViewStatus(boolean hasNote) {
        if (quickLayout != null && quickLayout.getVisibility() == View.VISIBLE) {
            if (hasNote) {
                quickNoteView.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.yozo_ui_mini_pad_pg_quick_layout_note_highlight), null, null, null);
                quickNoteView.setTextColor(getResources().getColor(R.color.yozo_ui_pg_style_color));
            } else {
                quickNoteView.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.yozo_ui_mini_pad_pg_quick_layout_note), null, null, null);
                quickNoteView.setTextColor(getResources().getColor(R.color.black));
            }
        }
    }

    /**
     * 是否有评论
     */
    private boolean hasComments() {
        // Asks action 812 for the current slide's comment data; a result with fewer than two
        // elements, or a null or empty first element, counts as no comments.
        int index = editorContext.getPresentation().getCurrentSlideIndex();
        Object[] datas = (Object[]) YozoApplication.getInstance().getActionValue(812, index);
        if (datas != null && datas.length >= 2) {
            @SuppressWarnings("unchecked")
            List<PGCommentData> commentDataList = (List<PGCommentData>) datas[0];
            if (commentDataList != null && commentDataList.size() > 0) {
                return true;
            }
        }
        return false;
    }

    /**
     * 刷新界面布局。
     */
    private void refreshLayout() {
        // A new NoteEvn is built on each refresh, so note state always reflects the current slide
        // of the presentation. A pending mini-pad note edit is committed first, against the old
        // note state.
        if (SystemConfig.MINI_PAD) {
            clearNoteFocus(true);
        }
        this.noteEvn = new NoteEvn(editorContext.getPresentation()); // 更新备注环境参数。

        // Phone: the hint button is created once and hidden, while its params are rebuilt for the
        // current orientation on every refresh; refreshNoteHint then decides visibility and
        // position.
        if (SystemConfig.PHONE) {
            if (null == noteHintButton) {
                noteHintButton = new Button(getContext());
                noteHintButton.setOnClickListener(this);
                this.noteHintButton.setVisibility(View.GONE);
            }
            LayoutParams layoutParams = null;

            if (landscape) { // 横屏
                this.noteHintButton.setBackgroundResource(R.drawable.yozo_ui_icon_pg_note_hint_ver);
                layoutParams = new LayoutParams(noteHeight, noteWidth);
                layoutParams.addRule(RelativeLayout.RIGHT_OF, R.id.a0000_pg_outline_view_id);
            } else { // 竖屏
                this.noteHintButton.setBackgroundResource(R.drawable.yozo_ui_icon_pg_note_hint_hor);
                layoutParams = new LayoutParams(noteWidth, noteHeight);
                layoutParams.addRule(RelativeLayout.ABOVE, R.id.a0000_pg_outline_view_id);
            }

            if (this.noteHintButton.getParent() == null) {
                this.addView(this.noteHintButton, layoutParams);
            } else {
                this.noteHintButton.setLayoutParams(layoutParams);
            }
        } else if (SystemConfig.DESK && !SystemConfig.MINI_PAD) {
            addSlideButton.setImageResource(R.drawable.yozo_ui_icon_pg_add_slide_pad_pro);
            addSlideButton.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.yozo_office_pg_outline_new_slide_btn_bg_color));
            initPadNoteView();
            LayoutParams vLP = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
            vLP.addRule(RIGHT_OF, R.id.a0000_pg_outline_view_id);
            if (padNoteEdit.getVisibility() == VISIBLE) {
                vLP.addRule(LEFT_OF, R.id.yozo_pg_outline_note_view_pad_pro_id);
            } else if (padNoteEdit.getVisibility() == GONE) {
                vLP.addRule(ALIGN_PARENT_RIGHT);
            }
            slideContainer.setLayoutParams(vLP);
        } else if (SystemConfig.MINI_PAD) {
            addSlideButton.setImageResource(R.drawable.yozo_ui_mini_pad_pg_outline_add_button);
            initMiniPadNoteView();
            initEmptyCommentView();
            createCommentPanel();
            initQuickLayout();
            if (MainApp.getInstance().isSignView()) {
                return;
            }
            LayoutParams slideLP = null;
            if (landscape) {  //横屏
                addSlideButton.setBackgroundResource(R.drawable.yozo_ui_mini_pad_pg_outline_add_button_background_ver);
                slideLP = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
                slideLP.addRule(RIGHT_OF, R.id.a0000_pg_outline_view_id);
                //显示或隐藏备注面板或评论面板
                if (miniPadNoteLayout.getVisibility() == VISIBLE || emptyCommentLayout.getVisibility() == VISIBLE) {
                    int id;
                    //显示备注面板
                    if (miniPadNoteLayout.getVisibility() == VISIBLE && !MainApp.getInstance().isCommentViewShow()) {
                        YozoApplication.getInstance().performActionFromApplication(701, null);
                        id = R.id.yozo_pg_outline_note_view_mini_pad_id;
                    } else {
                        //显示空白评论面板
                        id = R.id.yozo_ui_id_pg_empty_comment_view_mini_pad;
                    }
                    slideLP.addRule(LEFT_OF, id);
                    quickLayout.setVisibility(View.GONE);
                } else if (miniPadNoteLayout.getVisibility() == GONE || emptyCommentLayout.getVisibility() == GONE) {
                    slideLP.addRule(ALIGN_PARENT_RIGHT);
                    quickLayout.setVisibility(View.VISIBLE);
                }

            } else {  //竖屏
                addSlideButton.setBackgroundResource(R.drawable.yozo_ui_mini_pad_pg_outline_add_button_background_hor);
                slideLP = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);

                // Portrait checks the animated comment panel instead of the empty one, and an open
                // note panel wins: the comment panel is animated closed and the slide goes above
                // the note panel.
                if (miniPadNoteLayout.getVisibility() == VISIBLE || commentLayout.getVisibility() == VISIBLE) {
                    int id = R.id.yozo_pg_outline_note_view_mini_pad_id;
                    if (miniPadNoteLayout.getVisibility() == VISIBLE) {
                        hideCommentPanel();
                        id = R.id.yozo_pg_outline_note_view_mini_pad_id;
                    } else {
                        id = R.id.yozo_pg_comment_view_mini_pad_id;
                    }
                    slideLP.addRule(ABOVE, id);
                    quickLayout.setVisibility(View.GONE);
                } else if (miniPadNoteLayout.getVisibility() == GONE || commentLayout.getVisibility() == GONE) {
                    slideLP.addRule(ABOVE, R.id.a0000_pg_outline_view_id);
                    quickLayout.setVisibility(View.VISIBLE);
                }
            }
            // addRule replaces an earlier ABOVE rule, so a visible quick bar becomes the slide's
            // lower anchor in portrait; in landscape it adds ABOVE next to RIGHT_OF.
            if (quickLayout.getVisibility() == VISIBLE) {
                slideLP.addRule(ABOVE, quickLayout.getId());
            }
            slideContainer.setLayoutParams(slideLP);
            // Runs action 318 after the slide container has its new params.
            YozoApplication.getInstance().performActionFromApplication(318, null);
        }
        // 刷新备注提示。
        refreshNoteHint(true);
        //如果当前是批注开启状态则将快捷栏设为不可见
        if (MainApp.getInstance().isCommentViewShow()) {
            // A comment view opened elsewhere keeps the quick bar hidden even if the branches
            // above made it visible.
            setQuickLayoutVisible(false);
        }
    }

    /**
     * Stores in commentSelectPos the position, within action 812's list for data's page, of the
     * entry with the same commentId; without a match or with an unexpected result the previous
     * position is kept.
     */
    public void selectCommentPosition(PGCommentData data) {
        Object[] datas = (Object[]) YozoApplication.getInstance().getActionValue(812, new Object[]{data.pageIndex});
        if (datas.length == 2) {
            List<PGCommentData> list = (List<PGCommentData>) datas[0];
            if (list != null && list.size() > 0) {
                PGCommentData dt = null;
                int size = list.size();
                for (int i = 0; i < size; i++) {
                    dt = list.get(i);
                    if (dt.commentId == data.commentId) {
                        commentSelectPos = i;
                        break;
                    }
                }
            }
        }
        Loger.d("", "");
    }

    /**
     * 添加或移除大纲视图。
     * @param detach 是否移除。
     */
    public void setOutlineAttached(boolean detach) {
        // Does nothing unless SystemConfig.SHOWOUTLINE is set. Re-attaching checks the parent
        // first, because adding a view that already has a parent throws IllegalStateException; the
        // container is re-added without explicit params.
        if (!SystemConfig.SHOWOUTLINE) {
            return;
        }
        if (detach) {
            removeView(outlineContainer);
        } else {
            if (outlineContainer.getParent() != this) {
                addView(outlineContainer);
            }
        }
    }

    /**
     * Bounds-checked access that returns null for a null list or an index outside 0..size-1, so
     * the callers' instanceof checks fail quietly.
     */
    protected Object getCommentAt(int pos) {
        if (commentList != null && pos >= 0 && pos < commentList.size()) {
            return commentList.get(pos);
        }
        return null;
    }

    /**
     * 隐藏评论面板
     */
    public void hideCommentPanel() {
        // A panel that was never created is ignored; animateCommentPanel also returns if the panel
        // is not attached yet.
        if (commentLayout != null) {
            animateCommentPanel(false);
        }
    }

    /**
     * 隐藏备注面板
     */
    public void hideNoteEditor() {
        // Desktop hides the editor at once without refreshLayout, unlike setNoteVisible. Mini pad
        // shrinks the panel from its full 250 dp width or 174 dp height to 0, then sets it GONE
        // without a layout refresh.
        if (SystemConfig.DESK && !SystemConfig.MINI_PAD) {
            padNoteEdit.setVisibility(View.GONE);
        } else if (SystemConfig.MINI_PAD) {
            int portraitNoteWidth = Units.dpToPx(getContext(), 250);
            int portraitNoteHeight = Units.dpToPx(getContext(), 174);

            if (landscape) {
                animateWidth(miniPadNoteLayout, portraitNoteWidth, 0, false, true);
            } else {
                animateHeight(miniPadNoteLayout, portraitNoteHeight, 0, false, true);
            }
        }
    }

    /**
     * 显示备注面板对话框。
     */
    public void showNoteDialog() {
        // The dialog is always rebuilt so its position and text follow the current orientation and
        // note.
        if (noteDialog != null) {
            noteDialog.dismiss();
            noteDialog = null;
        }
        createNoteDialog(); // 创建备注面板对话框。

        noteDialog.show(); // 显示。
    }

    /**
     * 绑定评论面板事件监听
     */
    protected void bindCommentListeners() {
        commentCloseButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                closeCommentPanel();
            }
        });

        commentNextButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // The first press after numbering was off only turns it on and shows the current
                // item again without moving.
                if (!showCommentPosition) {
                    showCommentPosition = true;
                } else {
                    // Clamped at the end: with three items at index 2, next gives 3, which is
                    // clamped back to 2.
                    commentIndex = commentIndex + 1;
                    if (commentIndex >= commentList.size()) {
                        commentIndex = commentList.size() - 1;
                    }
                }
                setCommentValue(commentIndex);
            }
        });

        commentPrevButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!showCommentPosition) {
                    showCommentPosition = true;
                } else {
                    // Clamped at the start, so repeated presses at index 0 stay at 0.
                    commentIndex = commentIndex - 1;
                    if (commentIndex < 0) {
                        commentIndex = 0;
                    }
                }
                setCommentValue(commentIndex);
            }
        });

        commentEditButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                Object comment = getCommentAt(commentIndex);
                if (comment instanceof PGCommentData) {
                    PGCommentData data = (PGCommentData) comment;
                    // The list position is stored in the data before action 822 receives it.
                    data.index = commentIndex;
                    YozoApplication.getInstance().performActionFromApplication(822, data);
                }
            }
        });

        commentDeleteButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Object comment = getCommentAt(commentIndex);
                if (comment instanceof PGCommentData) {
                    deleteComment(comment);
                    // deleteComment reloads the list and loadComments already clamps commentIndex;
                    // e.g. deleting the last of three at index 2 leaves two items and index 1,
                    // which this check then leaves alone.
                    if (commentIndex > commentList.size()) {
                        commentIndex = commentList.size() - 1;
                    }
                    setCommentValue(commentIndex);
                }
            }
        });

    }

    /**
     * 创建备注面板对话框。
     */
    public void createNoteDialog() {
        // Paddings of 10, 3 and 7 dp used for the landscape body and its text.
        int pw = Units.dpToPx(getContext(), 10); // 获取像素。
        int ph = Units.dpToPx(getContext(), 3);
        int pd = Units.dpToPx(getContext(), 7);

        int orientation = getContext().getResources().getConfiguration().orientation; // 方向
        View noteView = View.inflate(getContext(), R.layout.yozo_ui_pg_page_note_phone, null); // 正在从工程文件中加载布局文件。

        // 创建对话框实例对象。
        noteDialog = new Dialog(MainApp.getInstance().getContext(), R.style._no_title_transparent_dialog_nofullscreen);
        noteDialog.setContentView(noteView); // 将布局文件应用到对话框中。

        // 监听对话框事件。
        noteDialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                // While the dialog is up the hint button that opened it is hidden.
                noteHintButton.setVisibility(View.GONE);
            }
        });
        noteDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                // If the note still exists, the hint returns and the reference is cleared; after a
                // delete the hint stays hidden, and the delete branch in onClick has already
                // nulled the field.
                if (!noteEvn.defaultNote) {
                    noteHintButton.setVisibility(View.VISIBLE);

                    if (noteDialog != null) {
                        noteDialog = null;
                    }
                }
            }
        });

        // 为关闭按钮添加事件监听。
        noteCloseHorButton = noteDialog.findViewById(R.id.yozo_ui_pg_note_close_note_hor);
        noteCloseHorButton.setOnClickListener(this);

        noteCloseVerButton = noteDialog.findViewById(R.id.yozo_ui_pg_note_close_note_ver);
        noteCloseVerButton.setOnClickListener(this);

        // 初始化备注内容编辑框
        noteBodyEdit = (EditText) noteDialog.findViewById(R.id.yozo_ui_pg_note_body_show_note);
        // Starts with the current slide's note text; null gives an empty field.
        noteBodyEdit.setText(noteEvn.noteText);

        this.editNoteButton = (ImageButton) noteDialog.findViewById(R.id.yozo_ui_pg_note_body_edit_note);
        this.editNoteButton.setOnClickListener(this);
        this.deleteNoteButton = (ImageButton) noteDialog.findViewById(R.id.yozo_ui_pg_note_body_delete_note);
        this.deleteNoteButton.setOnClickListener(this);

        View body = noteDialog.findViewById(R.id.yozo_ui_pg_note_body);
        // Looks up the same id as noteBodyEdit, so this is the same EditText, padded below for
        // landscape.
        EditText bodyText = (EditText) noteDialog.findViewById(R.id.yozo_ui_pg_note_body_show_note);

        int[] location = new int[2];
        // The outline's screen position anchors the dialog to the outline strip.
        outlineContainer.getLocationOnScreen(location);
        WindowManager.LayoutParams lpnd = noteDialog.getWindow().getAttributes();
        noteView.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        //增加横屏和竖屏备注面板的判定
        if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            noteCloseHorButton.setVisibility(View.GONE);
            noteCloseVerButton.setVisibility(View.VISIBLE);
            body.setBackgroundResource(R.drawable.yozo_ui_pg_outline_scroll_view_background_hor);

            int pv = getResources().getDimensionPixelSize(R.dimen.yozo_ui_pg_note_page_text_height);
            int dc = Units.dpToPx(getContext(), 12);
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) body.getLayoutParams();
            layoutParams.width = pv;
            layoutParams.height = RelativeLayout.LayoutParams.MATCH_PARENT;
            body.setLayoutParams(layoutParams);

            body.setPadding(ph, ph, ph, pd);
            bodyText.setPadding(pw, pw, pw, 0);

            lpnd.width = pv + dc;
            lpnd.height = outlineContainer.getHeight();
            // When getNavigationBarStatus returns 3 the outline's left offset is dropped and x
            // becomes outlineWidth alone.
            int headWidth = WidgetUtil.getNavigationBarStatus(getContext()) == 3 ? 0 : location[0];
            lpnd.x = headWidth + outlineWidth;

            // The status bar height is subtracted only when the activity is not full screen.
            int heightStatus = !UiUtil.isFullScreen(
                    MainApp.getInstance().getActivity()) ?
                    AndroidScreenUtil.getStatusBarHeight(getContext()) : 0;
            lpnd.y = location[1] - heightStatus;
            lpnd.gravity = Gravity.LEFT | Gravity.TOP;
        } else {
            noteCloseHorButton.setVisibility(View.VISIBLE);
            noteCloseVerButton.setVisibility(View.GONE);
            body.setBackgroundResource(R.drawable.yozo_ui_pg_outline_scroll_view_background_ver);

            lpnd.width = WindowManager.LayoutParams.MATCH_PARENT;
            lpnd.height = WindowManager.LayoutParams.WRAP_CONTENT;
            int statusBarHeight = (Integer) YozoApplication.getInstance().requestValueFromApplication(640);

            lpnd.x = 0;
            lpnd.y = outlineContainer.getHeight() + statusBarHeight;
            lpnd.gravity = Gravity.LEFT | Gravity.BOTTOM;
        }

        noteDialog.getWindow().setAttributes(lpnd);
    }

    /**
     * 初始化pad设备的备注编辑框。
     */
    public void initPadNoteView() {
        // The local noteWidth shadows the static field and holds the pad editor's panel width.
        int noteWidth = getResources().getDimensionPixelSize(R.dimen.yozo_ui_pg_outline_note_view_width_pad_pro);
        int padding = Units.dpToPx(getContext(), 10);

        // Created once and hidden; its focus listener commits the note whenever it loses focus.
        if (null == padNoteEdit) {
            padNoteEdit = new EditTextNoEmoji(getContext());
            padNoteEdit.setId(R.id.yozo_pg_outline_note_view_pad_pro_id);
            padNoteEdit.setTextSize(14);
            padNoteEdit.setBackgroundResource(R.drawable.yozo_ui_pg_outline_note_view_background_pad_pro);
            padNoteEdit.setPadding(padding, padding, padding, padding);
            padNoteEdit.setGravity(Gravity.TOP);
            padNoteEdit.setVisibility(View.GONE);
            padNoteEdit.setOnFocusChangeListener(this);
        }

        // Refills the text from noteEvn, which refreshLayout has just rebuilt before calling this.
        refreshNoteText();

        // Params are rebuilt on every call: full height, pinned to the end edge.
        LayoutParams lp = new LayoutParams(noteWidth, LayoutParams.MATCH_PARENT);
        lp.addRule(ALIGN_PARENT_END);
        if (padNoteEdit.getParent() == null) {
            // 右对齐
            addView(padNoteEdit, lp);
        } else {
            padNoteEdit.setLayoutParams(lp);
        }
    }

    /**
     * 初始化 MINI PAD 备注面板
     */
    public void initMiniPadNoteView() {
        // Sizes in px: 1 dp divider and close padding, 5 dp text padding, 15 dp margins, a 250 dp
        // wide side panel, a 174 dp tall bottom panel and a 60 dp title bar.
        int headerPaddingWidth = Units.dpToPx(getContext(), 1);
        int paddingWidth = Units.dpToPx(getContext(), 5);
        int positionWidth = Units.dpToPx(getContext(), 15);
        int portraitNoteWidth = Units.dpToPx(getContext(), 250);
        int portraitNoteHeight = Units.dpToPx(getContext(), 174);
        int quickLayoutHeight = Units.dpToPx(getContext(), 60);

        // Built once: a title bar with close button and title, a 1 dp divider below it, and the
        // editor filling the rest.
        if (null == miniPadNoteLayout) {
            miniPadNoteLayout = new RelativeLayout(getContext());
            miniPadNoteLayout.setId(R.id.yozo_pg_outline_note_view_mini_pad_id);
            miniPadNoteLayout.setBackgroundResource(R.drawable.yozo_ui_pg_outline_note_view_background_pad_pro);
            miniPadNoteLayout.setVisibility(GONE);

            RelativeLayout noteTitleLayout = new RelativeLayout(getContext());
            noteTitleLayout.setId(R.id.yozo_pg_outline_note_view_title_layout_mini_pad_id);
            LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, quickLayoutHeight);
            layoutParams.addRule(ALIGN_PARENT_TOP);
            miniPadNoteLayout.addView(noteTitleLayout, layoutParams);

            // 关闭按钮
            miniPadNoteCloseButton = new ImageView(getContext());
            miniPadNoteCloseButton.setId(R.id.yozo_pg_outline_note_view_close_mini_pad_id);
            miniPadNoteCloseButton.setImageResource(R.drawable.yozo_ui_slide_close_pg_note);
            miniPadNoteCloseButton.setBackgroundResource(R.drawable.yozo_ui_mini_pad_note_view_close_selector);
            miniPadNoteCloseButton.setScaleType(ImageView.ScaleType.CENTER);
            miniPadNoteCloseButton.setPadding(headerPaddingWidth, headerPaddingWidth, headerPaddingWidth, headerPaddingWidth);

            layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            layoutParams.setMargins(0, positionWidth, positionWidth, 0);
            layoutParams.addRule(ALIGN_PARENT_END);
            layoutParams.addRule(CENTER_VERTICAL);
            noteTitleLayout.addView(miniPadNoteCloseButton, layoutParams);

            // 标题
            TextView noteTitleView = new TextView(getContext());
            noteTitleView.setId(R.id.yozo_pg_outline_note_view_title_mini_pad_id);
            noteTitleView.setText(getResources().getString(R.string.yozo_ui_pg_quick_layout_note));
            noteTitleView.setTextColor(ContextCompat.getColor(getContext(), R.color.black));
            noteTitleView.setTextSize(22);
            noteTitleView.setTypeface(Typeface.DEFAULT_BOLD);
            noteTitleView.setGravity(Gravity.CENTER);

            layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            layoutParams.setMargins(positionWidth, positionWidth, 0, 0);
            layoutParams.addRule(ALIGN_PARENT_START);
            layoutParams.addRule(CENTER_VERTICAL);
            noteTitleLayout.addView(noteTitleView, layoutParams);

            // 分割线
            View noteDivView = new View(getContext());
            noteDivView.setId(R.id.yozo_pg_outline_note_view_div_mini_pad_id);
            noteDivView.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.yozo_ui_mini_pad_pg_note_view_div_color));

            layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, headerPaddingWidth);
            layoutParams.addRule(RelativeLayout.BELOW, noteTitleLayout.getId());
            miniPadNoteLayout.addView(noteDivView, layoutParams);

            //备注编辑框
            miniPadNoteEdit = new EditTextNoEmoji(getContext(), null, 0, R.style.yozo_pg_edittext_style);
            miniPadNoteEdit.setTextSize(14);
            miniPadNoteEdit.setBackgroundResource(0);
            miniPadNoteEdit.setGravity(Gravity.TOP);
            // Losing focus commits the text and gaining it keeps gravity at the top; see
            // onFocusChange.
            miniPadNoteEdit.setOnFocusChangeListener(this);
            miniPadNoteEdit.setPadding(positionWidth, paddingWidth, positionWidth, paddingWidth);

            layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
            layoutParams.addRule(RelativeLayout.BELOW, noteDivView.getId());
            miniPadNoteLayout.addView(miniPadNoteEdit, layoutParams);

            miniPadNoteCloseButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Commits the edit before the close animation, so text typed just before
                    // closing is kept.
                    clearNoteFocus(true);
                    setNoteVisible(false);
                }
            });
        }

        LayoutParams slideLP = null;
        // Landscape: a 250 dp side panel at the end edge with the divider shown and the title at
        // the start; portrait: a 174 dp bottom panel above the outline, or at the bottom when the
        // outline is not VISIBLE, with the divider hidden and the title centred.
        if (landscape) {    //横屏
            miniPadNoteLayout.setBackgroundResource(R.drawable.yozo_ui_pg_outline_note_biew_background_pad_land);
            miniPadNoteLayout.findViewById(R.id.yozo_pg_outline_note_view_div_mini_pad_id).setVisibility(VISIBLE);

            LayoutParams noteTitleLP = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            noteTitleLP.setMargins(positionWidth, positionWidth, 0, 0);
            noteTitleLP.addRule(ALIGN_PARENT_START);
            noteTitleLP.addRule(CENTER_VERTICAL);
            miniPadNoteLayout.findViewById(R.id.yozo_pg_outline_note_view_title_mini_pad_id).setLayoutParams(noteTitleLP);
            slideLP = new LayoutParams(portraitNoteWidth, LayoutParams.MATCH_PARENT);
            slideLP.addRule(ALIGN_PARENT_END);
        } else {    //竖屏
            miniPadNoteLayout.setBackgroundResource(R.drawable.yozo_ui_pg_outline_note_biew_background_pad_ver);
            miniPadNoteLayout.findViewById(R.id.yozo_pg_outline_note_view_div_mini_pad_id).setVisibility(GONE);

            LayoutParams noteTitleLP = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            noteTitleLP.setMargins(0, positionWidth, 0, 0);
            noteTitleLP.addRule(CENTER_IN_PARENT);
            miniPadNoteLayout.findViewById(R.id.yozo_pg_outline_note_view_title_mini_pad_id).setLayoutParams(noteTitleLP);

            slideLP = new LayoutParams(LayoutParams.MATCH_PARENT, portraitNoteHeight);
            if (outlineContainer.getVisibility() == VISIBLE) {
                slideLP.addRule(ABOVE, R.id.a0000_pg_outline_view_id);
            } else {
                slideLP.addRule(ALIGN_PARENT_BOTTOM);
            }
        }

        refreshNoteText();
        // Added on the first call only; later calls swap the params.
        if (miniPadNoteLayout.getParent() == null) {
            addView(miniPadNoteLayout, slideLP);
        } else {
            miniPadNoteLayout.setLayoutParams(slideLP);
        }
    }

    /**
     * 刷新备注内容。
     */
    public void refreshNoteText() {
        // A default note shows an empty field with the add-notes hint; otherwise the text is shown
        // with the cursor at its end. Nothing happens before the first NoteEvn exists or before
        // the editor is built.
        if (SystemConfig.DESK && !SystemConfig.MINI_PAD) {
            if (null != padNoteEdit && null != noteEvn) {
                if (!noteEvn.defaultNote) {
                    String note = noteEvn.noteText;
                    padNoteEdit.setText(note);
                    if (padNoteEdit.getText() != null) {
                        padNoteEdit.setSelection(padNoteEdit.getText().length());
                    }
                } else {
                    padNoteEdit.setText(null);
                    padNoteEdit.setHint(getResources().getString(R.string.a0000_CLICK_TO_ADD_NOTES));
                }
            }
        } else if (SystemConfig.MINI_PAD) {
            if (null != miniPadNoteLayout && null != noteEvn) {
                boolean defaultNote = noteEvn.defaultNote;
                if (!defaultNote) {
                    String note = noteEvn.noteText;
                    miniPadNoteEdit.setText(note);
                    if (miniPadNoteEdit.getText() != null) {
                        miniPadNoteEdit.setSelection(miniPadNoteEdit.getText().length());
                    }
                } else {
                    miniPadNoteEdit.setText(null);
                    miniPadNoteEdit.setHint(getResources().getString(R.string.a0000_CLICK_TO_ADD_NOTES));
                }
                // The mini-pad branch also syncs the quick bar's note button.
                setQuickLayoutNoteViewStatus(!defaultNote);
            }
        }
    }

    /**
     * 是否在显示评论面板
     */
    public boolean isCommentPanelShown() {
        return commentLayout != null && commentLayout.getVisibility() == VISIBLE;
    }

    public boolean isMiniPadNoteEditing() {
        // True only on a mini pad whose note panel is VISIBLE and whose editor holds focus.
        return SystemConfig.MINI_PAD && miniPadNoteLayout != null && miniPadNoteLayout.getVisibility() == VISIBLE
                && miniPadNoteEdit.hasFocus();
    }

    public boolean isRestoreView() {
        return restoreMode;
    }

    public boolean isMiniPadNoteShown() {
        return miniPadNoteLayout != null && miniPadNoteLayout.getVisibility() == VISIBLE;
    }

    public void notifyScrollOffsetChanged(boolean horizontal) {
        // A horizontal change is reported as horizontal only and a vertical one as vertical only.
        if (scrollCallback != null) {
            scrollCallback.onAppScrollOffsetChanged(scrollInterface, horizontal, !horizontal);
        }
    }

    /**
     * Maps the source scroller to an axis; scroll events from any other view are ignored.
     */
    public void onScrollChange(View sourceView, int x, int y, int oldX, int oldY) {
        final boolean horizontal;
        if (sourceView == verticalScroll) {
            horizontal = false;
        } else if (sourceView == horizontalScroll) {
            horizontal = true;
        } else {
            return;
        }

        notifyScrollOffsetChanged(horizontal);
    }

    public void notifyScrollParamChanged() {
        if (scrollCallback != null) {
            scrollCallback.onAppScrollParamChanged(scrollInterface, true, true);
        }
    }

    /**
     * 重新构建大纲布局。
     */
    public void rebuildOutlineLayout() {
        // Rebuilds the outline from the current landscape flag and static sizes, whereas initViews
        // read the configuration; the list and add button are moved between containers, so all
        // three are emptied first.
        outlineContainer.removeAllViews(); // 移除所有子组件，因为需要重新构建新的尺寸布局。
        this.verticalScroll.removeAllViews(); // 移除垂直滚动条中的组件。
        this.horizontalScroll.removeAllViews(); // 移除水平滚动条中的组件。

        LayoutParams slideLP = null;

        LayoutParams vLP = null;
        if (landscape) {
            this.addSlideButton.setBackgroundResource(R.drawable.yozo_ui_pg_outline_add_button_background_ver);

            this.verticalScroll.addView(this.outlineList);
            this.outlineList.setOrientation(LinearLayout.VERTICAL);

            LayoutParams lpb = new LayoutParams(LayoutParams.MATCH_PARENT, addSlideButtonWidth);
            lpb.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);

            this.outlineContainer.addView(this.addSlideButton, lpb);

            LayoutParams lp = new LayoutParams(outlineWidth, LayoutParams.WRAP_CONTENT);
            lp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            lp.addRule(RelativeLayout.ABOVE, R.id.a0000_pg_add_slide_button_id);
            lp.setMargins(0, Units.dpToPx(getContext(), 8), 0, 0);

            this.outlineContainer.addView(this.verticalScroll, lp);

            vLP = new LayoutParams(outlineWidth, LayoutParams.MATCH_PARENT);
            vLP.addRule(ALIGN_PARENT_LEFT);
            // The container may have been detached by setOutlineAttached or getPGOutlineView, so
            // it is added back here if it has no parent.
            if (outlineContainer.getParent() == null) {
                addView(outlineContainer, vLP);

            } else outlineContainer.setLayoutParams(vLP);

            slideLP = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
            slideLP.addRule(ALIGN_PARENT_RIGHT);
            slideLP.addRule(RIGHT_OF, R.id.a0000_pg_outline_view_id);

        } else {
            this.addSlideButton.setBackgroundResource(R.drawable.yozo_ui_pg_outline_add_button_background_hor);

            this.horizontalScroll.addView(this.outlineList);
            this.outlineList.setOrientation(LinearLayout.HORIZONTAL);

            LayoutParams layoutParams = new LayoutParams(addSlideButtonWidth, LayoutParams.MATCH_PARENT);
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            outlineContainer.addView(addSlideButton, layoutParams);

            LayoutParams lph = new LayoutParams(LayoutParams.WRAP_CONTENT, OutlineSorterView.itemHeight);
            lph.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            lph.addRule(RelativeLayout.LEFT_OF, R.id.a0000_pg_add_slide_button_id);
            this.outlineContainer.addView(this.horizontalScroll, lph);

            LayoutParams layoutParams1 = new LayoutParams(LayoutParams.MATCH_PARENT, OutlineSorterView.itemHeight);
            layoutParams1.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);

            if (outlineContainer.getParent() == null) {
                addView(outlineContainer, layoutParams1);
            } else
                outlineContainer.setLayoutParams(layoutParams1);

            slideLP = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
            slideLP.addRule(ALIGN_PARENT_TOP);
            slideLP.addRule(RelativeLayout.ABOVE, R.id.a0000_pg_outline_view_id);
        }

        this.slideContainer.setLayoutParams(slideLP);
        this.outlineContainer.bringToFront();
        this.addSlideButton.bringToFront();

        // Brings the current slide into view in the new scroller.
        outlineList.scrollToCurrentSlide();
        // Forcing VISIBLE first makes setOutlineVisible apply a hidden state afresh; when
        // outlineVisible is true it matches and returns, keeping the params set above.
        this.outlineContainer.setVisibility(VISIBLE);
        refreshLayout();

        setOutlineVisible(outlineVisible);

        // 重新构建布局就需要消除已创建的备注编辑窗口。
        if (noteDialog != null && noteDialog.isShowing()) {
            noteDialog.dismiss(); // 关闭对话框
            noteDialog = null; // 置空实例对象
        }
    }

    /**
     * 加载评论
     */
    public void loadComments(boolean isSlideChange) {
        // The list is replaced only when action 813 returns exactly two elements; otherwise the
        // previous slide's list stays.
        int index = editorContext.getPresentation().getCurrentSlideIndex();
        Object[] datas = (Object[]) YozoApplication.getInstance().getActionValue(813, index);
        if (datas.length == 2) {
            commentList = (List<Object>) datas[0];
        }
        // With numbering off and items present, both buttons stay fully opaque and the title is
        // plain.
        if (!showCommentPosition) {
            if (commentList != null && commentList.size() > 0) {
                commentNextButton.setAlpha(1f);
                commentPrevButton.setAlpha(1f);
                commentTitle.setText(getResources().getString(R.string.comments));
            }
        }

        // The list and button look above are refreshed even on this early return.
        if (slideChangedByComment) {
            slideChangedByComment = false;
            return;
        }

        // Clamps commentIndex into range before showing: with four items and index 6 it becomes 3;
        // with an empty list it drops to -1 and is then raised to 0, so setCommentValue(0) shows
        // the empty tip.
        if (commentList != null) {
            if (commentIndex >= commentList.size()) {
                commentIndex = commentList.size() - 1;
            }
            index = -1;
            if (commentIndex < commentList.size()) {
                if (commentIndex <= 0) {
                    commentIndex = 0;
                }
                index = commentIndex;
            }
            setCommentValue(index);
        }
    }

    /**
     * 加载所选页的评论
     */
    public void loadCommentsForSlide(int index) {
        //加载所有评论设置给评论下一页及上一页
        Object[] datas2 = (Object[]) YozoApplication.getInstance().getActionValue(813, index);
        // Refreshes the full item list used by prev/next before choosing what to show.
        if (datas2.length == 2) {
            commentList = (List<Object>) datas2[0];
        }
        // Shows the first comment of the slide from action 812, located in commentList with
        // numbering on; with none, the empty tip text depends on whether commentList holds any
        // items.
        Object[] datas = (Object[]) YozoApplication.getInstance().getActionValue(812, index);
        if (datas.length == 2) {
            List<PGCommentData> list = (List<PGCommentData>) datas[0];
            if (list != null && list.size() > 0) {
                PGCommentData data = list.get(0);
                if (data != null) {
                    locateComment(data);
                    // locateComment leaves -1 only when the list is empty and the old index was
                    // -1.
                    if (commentIndex >= 0) {
                        showCommentPosition = true;
                        setCommentValue(commentIndex);
                    }
                }
            } else {
                emptyCommentTip.setVisibility(View.VISIBLE);
                if (commentList != null && commentList.size() > 0) {
                    emptyCommentTip.setText(R.string.comment_pg_empty_tip);
                } else {
                    emptyCommentTip.setText(R.string.comment_pg_empty);
                }
            }
        }
    }

    /**
     * 当外观模式切换时，执行的操作。
     */
    public void applyNightMode() {
        // Each background is set again before setNightModeView is applied to this view, the add
        // button and both scrollers; the add button's drawable follows the configuration
        // orientation.
        setBackgroundColor(getContext().getResources().getColor(R.color.yozo_ui_pg_outline_background_n));
        Utils.setNightModeView(getContext(), this, 0);
        if (getContext().getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            this.addSlideButton.setBackgroundResource(R.drawable.yozo_ui_pg_outline_add_button_background_ver);
        } else {
            this.addSlideButton.setBackgroundResource(R.drawable.yozo_ui_pg_outline_add_button_background_hor);
        }
        Utils.setNightModeView(getContext(), addSlideButton, 0);
        this.horizontalScroll.setBackgroundResource(R.drawable.yozo_ui_pg_outline_scroll_view_background_ver);
        Utils.setNightModeView(getContext(), horizontalScroll, 0);
        this.verticalScroll.setBackgroundResource(R.drawable.yozo_ui_pg_outline_scroll_view_background_hor);
        Utils.setNightModeView(getContext(), verticalScroll, 0);
    }

    /**
     * 显示评论面板
     */
    public void showCommentPanel() {
        if (commentLayout != null) {
            animateCommentPanel(true);
        }
    }

    /**
     * 设置评论面板可见性。
     * @param visible 是否可见。
     * @param datas 要定位的批注，可为 null。
     */
    public void setCommentPanelVisible(boolean visible, PGCommentData datas) {
        // On first show the panel is flagged in MainApp, attached full width with 0 px height
        // above the outline (or at the bottom when the outline is not VISIBLE), made visible and
        // grown to 174 dp by animateCommentPanel.
        if (visible) {
            if (commentLayout != null && commentLayout.getVisibility() != VISIBLE) {
                MainApp.getInstance().setCommentViewShow(true);
                int marginTopHeight = Units.dpToPx(getContext(), 15);
                int commentLayoutLayoutHeight = Units.dpToPx(getContext(), 0);
                int orientation = getResources().getConfiguration().orientation;
                LayoutParams centerLayoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
                centerLayoutParams.setMargins(0, marginTopHeight, 0, 0);
                centerLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
                LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, commentLayoutLayoutHeight);
                if (outlineContainer.getVisibility() == VISIBLE) {
                    layoutParams.addRule(RelativeLayout.ABOVE, R.id.a0000_pg_outline_view_id);
                } else {
                    layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                }

                if (commentLayout.getParent() == null) {
                    addView(commentLayout, layoutParams);
                } else {
                    commentLayout.setLayoutParams(layoutParams);
                }

                commentLayout.setVisibility(VISIBLE);
                animateCommentPanel(true);
            }
            //加载评论
            if (hasComments()) {
                showCommentPosition = true;
                emptyCommentTip.setVisibility(View.GONE);
            } else {
                emptyCommentTip.setVisibility(View.VISIBLE);
                emptyCommentTip.setText(R.string.comment_pg_empty_tip);
                showCommentPosition = false;
            }
            loadComments(false);
            // A given comment overrides the index chosen by loadComments.
            if (datas != null) {
                locateComment(datas);
                if (commentIndex >= 0) {
                    setCommentValue(commentIndex);
                }
            }
            //需要隐藏备注面板
            hideNoteEditor();
        } else {
            // Hiding animates the panel closed and clears the comment flag in MainApp.
            hideCommentPanel();
            MainApp.getInstance().setCommentViewShow(false);
        }
    }

    /**
     * 设置MINIPAD评论面板可见性
     */
    public void setMiniPadCommentVisible(boolean visible) {
        //需要显示隐藏备注面板或者隐藏空白备注面板
        if (SystemConfig.MINI_PAD) {
            // Only the mini pad swaps the empty comment panel; refreshLayout then runs on every
            // build to re-anchor the slide.
            if (visible) {
                //显示空白评论面板需要同时隐藏备注面板
                hideNoteEditor();
                emptyCommentLayout.setVisibility(View.VISIBLE);
            } else {
                emptyCommentLayout.setVisibility(View.GONE);
            }
        }
        refreshLayout();
    }

    public int getCommentSelectPos() {
        // A negative position is clamped to 0 and kept, so callers always get a usable index.
        if (commentSelectPos < 0) {
            commentSelectPos = 0;
        }
        return commentSelectPos;
    }

    /**
     * 获取水平滚动条实例对象。
     * @return 返回水平滚动条实例对象。
     */
    public HorizontalScrollView getHScroll() {
        return this.horizontalScroll;
    }

    /**
     * 获取当前备注相关参数。
     * @return 返回当前备注相关参数。
     */
    public NoteEvn getNoteEvn() {
        return this.noteEvn;
    }

    /**
     * 获取大纲滚动接口。
     * @return 返回大纲滚动接口，非桌面模式下为 null。
     */
    public IYozoApplication.AppScrollInterface getOutlineScrollInterface() {
        return scrollInterface;
    }

    /**
     * 获取幻灯片大纲容器视图。
     * @return 返回大纲容器视图。
     */
    public OutlineSorterView getOutlineView() {
        return this.outlineList;
    }

    /**
     * 获取幻灯片的大纲尺寸，请注意这里是指当前横竖屏对应的尺寸。
     * @return 返回幻灯片大纲尺寸，区分横竖屏模式。
     */
    public int getOutlineViewSize() {
        // Size of the outline across its strip: outlineWidth in landscape, itemHeight in portrait,
        // and 0 only when GONE (INVISIBLE still counts).
        if (outlineContainer.getVisibility() == View.GONE)
            return 0;
        return landscape ? outlineWidth : OutlineSorterView.itemHeight;
    }

    /**
     * 获取演示文档大纲容器视图。
     * @return 返回演示大纲容器视图。
     */
    public RelativeLayout getPGOutlineView() {
        // Detaches the outline container from this layout, empties it and puts back only the
        // scroller for the configuration orientation, leaving out the add button; outlineList
        // stays inside that scroller and the container is returned for the caller to place.
        outlineContainer.setVisibility(VISIBLE);
        removeView(outlineContainer);
        outlineContainer.removeAllViews();
        LayoutParams lp;
        RelativeLayout ol;
        FrameLayout scroll;
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            lp = new LayoutParams(outlineWidth, LayoutParams.MATCH_PARENT);
            lp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            lp.setMargins(0, Units.dpToPx(getContext(), 8), 0, 0);
            ol = outlineContainer;
            scroll = verticalScroll;
        } else {
            lp = new LayoutParams(LayoutParams.WRAP_CONTENT, OutlineSorterView.itemHeight);
            lp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            ol = outlineContainer;
            scroll = horizontalScroll;
        }
        ol.addView(scroll, lp);
        return outlineContainer;
    }

    /**
     * 获取垂直滚动条实例对象。
     * @return 返回垂直滚动条实例对象。
     */
    public ScrollView getScroll() {
        return this.verticalScroll;
    }

    /**
     * 获取幻灯片视图。
     * @return 返回幻灯当前视图。
     */
    public SlideEditView getSlideView() {
        return slideView;
    }

    /**
     * 快捷工具栏显示时返回其高度，否则返回 0。
     */
    public int getVivoQuickLayoutSize() {
        // The bar height equals addSlideButtonWidth, as set in initQuickLayout; INVISIBLE still
        // counts as shown.
        if (quickLayout == null || quickLayout.getVisibility() == View.GONE) {
            return 0;
        }
        return addSlideButtonWidth;
    }

    /**
     * 设置备注面板可见性。
     * @param b 是否可见。
     */
    public void setNoteVisible(boolean b) {
        // Phone builds do nothing here. Desktop toggles the pad editor and refreshes the layout at
        // the end.
        if (b) {
            if (SystemConfig.DESK && !SystemConfig.MINI_PAD) {
                padNoteEdit.setVisibility(View.VISIBLE); // 显示
            } else if (SystemConfig.MINI_PAD) {
                int portraitNoteWidth = Units.dpToPx(getContext(), 250);
                int portraitNoteHeight = Units.dpToPx(getContext(), 174);
                // closeCommentPanel shows the quick bar, so the panel is closed before
                // setQuickLayoutVisible(false) below, which leaves the bar hidden.
                if (commentLayout != null && commentLayout.getVisibility() == VISIBLE) {
                    //关闭评论面板
                    closeCommentPanel();
                }

                miniPadNoteLayout.setVisibility(VISIBLE);
                setQuickLayoutVisible(false);
                MainApp.getInstance().setCommentViewShow(false);

                // The comment panels are hidden at once, while the note panel grows; refreshLayout
                // runs when the grow animation ends.
                if (emptyCommentLayout != null) {
                    emptyCommentLayout.setVisibility(View.GONE);
                }

                if (commentLayout != null) {
                    commentLayout.setVisibility(View.GONE);
                }

                if (landscape) {
                    animateWidth(miniPadNoteLayout, 0, portraitNoteWidth, true, false);
                } else {
                    animateHeight(miniPadNoteLayout, 0, portraitNoteHeight, true, false);
                }
            }
        } else {
            if (SystemConfig.DESK && !SystemConfig.MINI_PAD) {
                padNoteEdit.setVisibility(View.GONE); // 隐藏
            } else if (SystemConfig.MINI_PAD) {
                int portraitNoteWidth = Units.dpToPx(getContext(), 250);
                int portraitNoteHeight = Units.dpToPx(getContext(), 174);

                // Hiding shrinks from full size, sets GONE and then refreshes the layout so the
                // slide reclaims the space.
                if (landscape) {
                    animateWidth(miniPadNoteLayout, portraitNoteWidth, 0, true, true);
                } else {
                    animateHeight(miniPadNoteLayout, portraitNoteHeight, 0, true, true);
                }
            }
        }
        if (SystemConfig.DESK && !SystemConfig.MINI_PAD) {
            refreshLayout();
        }
    }

    /**
     * 设置大纲视图可见性。
     * @param b 是否可见。
     */
    public void setOutlineVisible(boolean b) {
        // Outside sign view, an open comment panel or the locked flag blocks any change; in sign
        // view both checks are skipped.
        if (!MainApp.getInstance().isSignView()) {
            if (commentLayout != null && commentLayout.getVisibility() == VISIBLE) {
                return;
            }
            if (locked) { // 首先要判断是否被锁住。
                return;
            }
        }
        // 如果要显示的状态和当前状态一致，则不做任何变化。
        if ((outlineContainer.getVisibility() == View.VISIBLE) == b) {
            return; // 不必做任何变化。
        }

        LayoutParams vLP;
        // In landscape the slide sits right of a shown outline, or aligns left when it is hidden;
        // the phone hint is hidden with the outline.
        if (landscape) { // 横屏
            vLP = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
            vLP.addRule(ALIGN_PARENT_RIGHT);
            if (b) { // 显示大纲视图
                outlineContainer.setVisibility(View.VISIBLE); // 显示大纲视图
                vLP.addRule(RIGHT_OF, R.id.a0000_pg_outline_view_id);
            } else { // 隐藏幻灯片大纲
                outlineContainer.setVisibility(View.GONE); // 隐藏大纲视图
                if (SystemConfig.PHONE) {
                    noteHintButton.setVisibility(View.GONE);
                }
                vLP.addRule(ALIGN_PARENT_LEFT);
            }
        } else { // 竖屏
            vLP = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
            vLP.addRule(ALIGN_PARENT_TOP);
            if (b) { // 显示大纲视图
                outlineContainer.setVisibility(View.VISIBLE); // 显示大纲视图
                // Mini pad in portrait re-anchors a visible quick bar and note panel above the
                // outline; when both are visible the second ABOVE rule replaces the first, so the
                // slide sits above the note panel.
                if (SystemConfig.MINI_PAD) {
                    if (quickLayout.getVisibility() == VISIBLE) {
                        LayoutParams param = (LayoutParams) quickLayout.getLayoutParams();
                        param.removeRule(ALIGN_PARENT_BOTTOM);
                        param.addRule(ALIGN_PARENT_END);
                        param.addRule(ABOVE, R.id.a0000_pg_outline_view_id);
                        quickLayout.setLayoutParams(param);
                        vLP.addRule(ABOVE, quickLayout.getId());
                    }

                    if (miniPadNoteLayout.getVisibility() == View.VISIBLE) {
                        RelativeLayout.LayoutParams param = (RelativeLayout.LayoutParams) miniPadNoteLayout.getLayoutParams();
                        param.removeRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                        param.addRule(RelativeLayout.ABOVE, R.id.a0000_pg_outline_view_id);
                        miniPadNoteLayout.setLayoutParams(param);
                        vLP.addRule(ABOVE, R.id.yozo_pg_outline_note_view_mini_pad_id);
                    }
                } else {
                    vLP.addRule(ABOVE, R.id.a0000_pg_outline_view_id);
                }
            } else { // 隐藏幻灯片大纲
                // Hiding in portrait moves a visible quick bar and note panel to the bottom edge
                // and aligns the slide to the bottom.
                outlineContainer.setVisibility(View.GONE); // 隐藏大纲视图
                if (SystemConfig.PHONE) {
                    noteHintButton.setVisibility(View.GONE);
                } else if (SystemConfig.MINI_PAD) {
                    if (quickLayout.getVisibility() == VISIBLE) {
                        LayoutParams param = (LayoutParams) quickLayout.getLayoutParams();
                        param.removeRule(ABOVE);
                        param.addRule(ALIGN_PARENT_END);
                        param.addRule(ALIGN_PARENT_BOTTOM);
                        quickLayout.setLayoutParams(param);
                    }
                    if (miniPadNoteLayout.getVisibility() == View.VISIBLE) {
                        RelativeLayout.LayoutParams param = (RelativeLayout.LayoutParams) miniPadNoteLayout.getLayoutParams();
                        param.removeRule(RelativeLayout.ABOVE);
                        param.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                        miniPadNoteLayout.setLayoutParams(param);
                    }
                }
                vLP.addRule(ALIGN_PARENT_BOTTOM);
            }
        }

        slideContainer.setLayoutParams(vLP);
    }

    /**
     * 设置快捷布局是否可见
     */
    public void setQuickLayoutVisible(boolean visible) {
        // Does nothing before initQuickLayout has built the bar.
        if (quickLayout == null) {
            return;
        }

        if (visible) {
            quickLayout.setVisibility(View.VISIBLE);
        } else {
            quickLayout.setVisibility(View.GONE);
        }
    }

    /**
     * 动画显示或隐藏评论面板
     */
    public void animateCommentPanel(final boolean show) {
        // Works only on an attached panel; setCommentPanelVisible attaches it before its first
        // show.
        if (commentLayout == null || commentLayout.getParent() == null) {
            return;
        }

        // Cancelling a running animation also runs its end listener, so its GONE or refreshLayout
        // step still happens before the new one starts.
        if (commentAnimator != null) {
            commentAnimator.cancel();
            commentAnimator = null;
        }

        final int finalHeight = Utils.dip2px(getContext().getApplicationContext(), 174);

        final RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) commentLayout.getLayoutParams();

        // Always animates 0 to 174 dp; closing uses finalHeight minus the value, so it shrinks
        // from full height whatever the current height is.
        commentAnimator = ValueAnimator.ofFloat(0f, finalHeight);
        commentAnimator.setDuration((long) 300);
        // Cubic Bézier easing that starts fast and settles slowly.
        commentAnimator.setInterpolator(new PathInterpolator(0.25F, 0.1F, 0.25F, 1.0F));
        commentAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float currentHeight = show ? (float) animation.getAnimatedValue() : finalHeight - (float) animation.getAnimatedValue();
                params.height = (int) currentHeight;
                commentLayout.setLayoutParams(params);
            }
        });
        commentAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                // Closing ends GONE; opening ends with refreshLayout so the slide is anchored
                // above the now full-height panel.
                if (!show) {
                    commentLayout.setVisibility(View.GONE);
                } else {
                    refreshLayout();
                }
            }
        });
        commentAnimator.start();
    }

    /**
     * 根据位置更新评论导航区域样式，导航按钮alpha等
     */
    public void updateCommentNavigation(int currentIndex) {
        // Buttons use alpha 0.3 for the dimmed look and 1 for normal. With three items: index 0
        // gives prev 0.3, next 1 and "(1/3)"; index 2 gives next 0.3 and prev 1; a single item or
        // an index outside the list dims both.
        if (commentList != null && commentList.size() > currentIndex) {
            Object obj = commentList.get(currentIndex);
            // Only comment entries switch on the edit/delete bar; for other entries both layouts
            // keep their current visibility.
            if (obj instanceof PGCommentData) {
                //如果是批注，显示批注 编辑删除面板
                commentEditLayout.setVisibility(View.VISIBLE);
                revisionLayout.setVisibility(View.GONE);
            }
            if (showCommentPosition) {
                commentTitle.setText(getResources().getString(R.string.comments) + "(" + String.valueOf(currentIndex + 1) + "/" + commentList.size() + ")");
            } else {
                commentTitle.setText(getResources().getString(R.string.comments));
            }
            //当前位置在末尾，右按钮改变alpha
            if (currentIndex == commentList.size() - 1) {
                commentNextButton.setAlpha(0.3f);
                if (commentList.size() > 1) {
                    commentPrevButton.setAlpha(1f);
                }

                if (currentIndex == 0) {
                    commentPrevButton.setAlpha(0.3f);
                }

            } else if (currentIndex == 0) {
                //第一个评论，左按钮改变alpha
                commentPrevButton.setAlpha(0.3f);
                if (commentList.size() > 1) {
                    commentNextButton.setAlpha(1f);
                }
            } else {
                commentNextButton.setAlpha(1f);
                commentPrevButton.setAlpha(1f);
            }

            if (commentList.size() == 1 || currentIndex == -1) {
                commentNextButton.setAlpha(0.3f);
                commentPrevButton.setAlpha(0.3f);
            }

        } else {
            commentNextButton.setAlpha(0.3f);
            commentPrevButton.setAlpha(0.3f);
        }

        // With numbering off and items present, both buttons go back to full alpha and the title
        // loses its counter.
        if (!showCommentPosition) {
            if (commentList != null && commentList.size() > 0) {
                commentNextButton.setAlpha(1f);
                commentPrevButton.setAlpha(1f);
                commentTitle.setText(getResources().getString(R.string.comments));
            }
        }
    }

    /**
     * 更新备注对话框。
     */
    protected void updateNoteDialog() {
        // Phone only: if the note was removed, an open dialog is closed and the hint hidden; if it
        // exists, an open dialog gets the new text, and otherwise a hidden hint is shown and
        // placed.
        if (this.noteEvn.defaultNote) { // 此备注已经不存在。
            if (noteDialog != null) {
                noteDialog.dismiss(); // 关闭对话框
                noteDialog = null; // 置空引用
                this.noteHintButton.setVisibility(GONE); // 隐藏提示按钮
            }
        } else { // 备注仍然存在
            if (noteDialog != null) {
                this.noteBodyEdit.setText(noteEvn.noteText); // 设置新内容
            } else {
                if (this.noteHintButton.getVisibility() == GONE) { // 是否已经显示
                    this.noteHintButton.setVisibility(VISIBLE); // 显示按钮
                    updateNoteHintLayout(); // 更新按钮布局。
                }
            }
        }
    }

    public int getMiniPadOutlineMargin() {
        // Returns itemHeight only for a mini pad in a divided window in portrait, and 0 in all
        // other cases.
        if (SystemConfig.MINI_PAD) {
            UiUtil.WindowInfo windowInfo = new UiUtil.WindowInfo();
            MainApp application = MainApp.getInstance();
            boolean isDivideMode = UiUtil.fillWindowInfo(application.getActivity(), windowInfo);
            if (isDivideMode && !landscape) {
                return OutlineSorterView.itemHeight;
            }
        }
        return 0;
    }

    /**
     * 刷新备注hint布局。
     * @param layout 是否要刷新布局样式。
     */
    public void refreshNoteHint(boolean layout) {
        // Phone with layout true reloads the note state and hides the hint when the slide has no
        // note or there are no slides; otherwise the hint is shown and placed. With layout false
        // only a visible hint is repositioned, e.g. after scrolling.
        if (SystemConfig.PHONE) {
            if (layout) {
                // 更新备注环境。
                noteEvn.loadCurrentSlide(); // 重新计算数据。

                // 如果当前没有子页备注或者当前未存在子页，则隐藏显示提示按钮。
                if (noteEvn.defaultNote || editorContext.getPresentation().getSlideCount() == 0) {
                    this.noteHintButton.setVisibility(GONE);
                    return;
                } else if (this.noteHintButton.getVisibility() == GONE) {
                    this.noteHintButton.setVisibility(VISIBLE);
                }
            } else if (this.noteHintButton.getVisibility() != VISIBLE) {
                return;
            }

            updateNoteHintLayout();
        } else if (SystemConfig.MINI_PAD) {
            // Mini pad commits any pending edit, reloads the note and refills the editor on a
            // later pass of the UI message queue.
            clearNoteFocus(true);
            noteEvn.loadCurrentSlide();
            post(new Runnable() {
                @Override
                public void run() {
                    refreshNoteText();
                }
            });
        }
    }

    /**
     * 为监听结果提供响应事件。
     */
    @Override
    public void onClick(View view) {
        // Clicks are ignored while a file is being saved; every other click first deselects all
        // objects and closes the copy-paste popup.
        MainApp mainApplication = MainApp.getInstance();
        if (mainApplication.isSavingFile()) {
            return;
        }
        this.editorContext.getMediator().deSelectAll();
        CopyPasteDialog.closeCopyPasteInstance();
        if (view == this.addSlideButton) { //添加幻灯片按钮。
            TrackerReport.reportButtonOnly(ReportMiniPadEventId.PPTEditStatusParam.PPTEditStatus.ADD_SILIDE.getType());
            // Adds a slide through the manager with style 0.
            editorContext.getManager().applyPageStyle(0, false);
        } else if (view == this.noteHintButton) { // 备注提示按钮
            showNoteDialog(); // 显示备注对话框。
        } else if (view == this.noteCloseHorButton || view == this.noteCloseVerButton) {
            noteDialog.dismiss();
            noteDialog = null;
            this.noteHintButton.setVisibility(View.VISIBLE);
        } else if (view == this.editNoteButton) {
            // The reference is not cleared here; onDismiss clears it when the note still exists.
            noteDialog.dismiss();
            editorContext.getManager().editNote();
        } else if (view == this.deleteNoteButton) { // 是否为删除备注按钮。
            // The slide and noteEvn are marked default before dismiss, so onDismiss sees
            // defaultNote true and leaves the hint hidden.
            this.noteEvn.slide.setDefaultNote(true);
            this.noteEvn.defaultNote = true;

            noteDialog.dismiss();
            noteDialog = null;

            mainApplication.updateUndo(true); // 刷新
        }
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        // The pad editor commits on every blur, even without changes, unlike commitNoteEdit's
        // compare step.
        if (v == padNoteEdit) {
            if (!hasFocus) {
                String notText = padNoteEdit.getText().toString().trim();
                applyNoteText(notText);
                MainApp application = MainApp.getInstance();
                application.updateUndo(true);
                return;
            }
        } else if (v == miniPadNoteEdit) {
            // The mini-pad editor only resets its gravity on focus; on blur it commits and updates
            // the quick bar's note button.
            if (hasFocus) {
                miniPadNoteEdit.setGravity(Gravity.TOP);
                return;
            }
            String notText = miniPadNoteEdit.getText().toString().trim();
            applyNoteText(notText);
            MainApp application = MainApp.getInstance();
            application.updateUndo(true);
            setQuickLayoutNoteViewStatus(!noteEvn.defaultNote);
        }

    }

    public void setAddButtonState(boolean enable) {
        // INVISIBLE keeps the button's space in the layout, so hiding it does not shift the
        // outline list.
        addSlideButton.setVisibility(enable ? View.VISIBLE : View.INVISIBLE);
    }

    /**
     * 设置批注颜色状态
     */
    public void setCommentColor(boolean hasComments) {
        // Does nothing before the quick bar exists.
        if (null == quickCommentView) {
            return;
        }

        if (hasComments) {
            quickCommentView.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.yozo_ui_mini_pad_pg_quick_layout_chose_comment), null, null, null);
            quickCommentView.setTextColor(ContextCompat.getColor(getContext(), R.color.yozo_ui_pg_comment_text_color));
        } else {
            quickCommentView.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.yozo_ui_mini_pad_pg_quick_layout_comment), null, null, null);
            quickCommentView.setTextColor(ContextCompat.getColor(getContext(), R.color.black));
        }
    }

    /**
     * 根据当前评论位置更新数据
     */
    protected void setCommentValue(int pos) {    //设置评论数据
        // A null or empty list, or a negative pos, shows the empty state (tip and plain title only
        // when the list is empty), dims navigation and resets commentSelectPos to 0.
        if (commentList == null || commentList.size() == 0 || pos < 0) {
            if (commentList == null || commentList.size() == 0) {
                emptyCommentTip.setVisibility(View.VISIBLE);
                emptyCommentTip.setText(getResources().getString(R.string.comment_pg_empty));
                commentTitle.setText(getResources().getString(R.string.comments));
            }
            updateCommentNavigation(0);
            commentSelectPos = 0;
            return;
        }
        int size = commentList.size();
        if (size > pos) {
            if (showCommentPosition) {
                emptyCommentTip.setVisibility(View.GONE);
            }
            Object item = commentList.get(pos);
            // Navigation is drawn for commentIndex rather than pos; the callers here pass
            // commentIndex or a value clamped from it.
            updateCommentNavigation(commentIndex);
            if (item instanceof PGCommentData) {
                PGCommentData data = (PGCommentData) item;
                // Action 815 must return at least three strings: the first two are joined by a tab
                // with their own colours and sizes into the name line, and the third becomes the
                // body.
                String[] comments = (String[]) YozoApplication.getInstance().getActionValue(815, item);
                if (comments != null && comments.length >= 3) {
                    CustomSpannableStringBuilder builder = new CustomSpannableStringBuilder()
                            .append(comments[0] + "\t", R.color.yozo_ui_comment_text_color, R.dimen.sp_14, getContext())
                            .append(comments[1], R.color.comment_time_color, R.dimen.sp_12, getContext());
                    commentUserName.setText(builder);

                    commentBodyView.setText(comments[2]);
                    commentBodyView.scrollTo(0, 0);
                }

                int currentPageIndex = editorContext.getPresentation().getCurrentSlideIndex();
                // With numbering on, a comment from another page switches the current slide; the
                // flag makes the reload that follows skip re-selecting.
                if (currentPageIndex != data.pageIndex && showCommentPosition) {
                    slideChangedByComment = true;
                    editorContext.getPresentation().changeSlideNo(data.pageIndex);
                }
                selectCommentPosition(data);
            }
            // Action 824 receives the shown item; closeCommentPanel sends null to the same action.
            YozoApplication.getInstance().performActionEvent(824, item);
            return;
        }
        // A pos at or past the end shows nothing, dims navigation and resets the selected
        // position.
        updateCommentNavigation(0);
        commentSelectPos = 0;
    }

    public void setOutlineViewTranslationY(float translationY) {

        // With a horizontal list the whole bottom strip moves; with a vertical list only the add
        // button is offset.
        if (outlineList.getOrientation() == LinearLayout.HORIZONTAL) {
            outlineContainer.setTranslationY(translationY);
        } else {
            addSlideButton.setTranslationY(translationY);
        }

    }

    public void setRestoreView(boolean is) {
        restoreMode = is;
    }

    /**
     * 清除备注编辑框焦点。
     * @param notify 编辑框已无焦点时是否提交备注内容。
     */
    public void clearNoteFocus(boolean notify) {
        // A visible pad editor takes precedence. Its clearFocus makes onFocusChange commit, so
        // notify is not used on that path. The mini-pad editor commits through onFocusChange when
        // it holds focus, and directly through commitNoteEdit when it does not and notify is true.
        if (padNoteEdit != null && padNoteEdit.getVisibility() == View.VISIBLE) {
            if (padNoteEdit.isFocused()) {
                MainApp.getInstance().hideSoftInput();
            }
            padNoteEdit.clearFocus();
        } else if (miniPadNoteLayout != null && miniPadNoteLayout.getVisibility() == View.VISIBLE) {
            if (miniPadNoteEdit.isFocused()) {
                MainApp.getInstance().hideSoftInput();
            }
            if (!miniPadNoteEdit.hasFocus()) {
                if (notify) {
                    commitNoteEdit();
                }
            } else {
                miniPadNoteEdit.clearFocus();
            }
        }
    }

    /**
     * 关闭评论面板
     */
    protected void closeCommentPanel() {
        // Action 824 gets null, the comment flag is cleared, the panel shrinks, the quick bar
        // returns and the comment button is recoloured from the current slide's comments.
        YozoApplication.getInstance().performActionEvent(824, null);
        MainApp.getInstance().setCommentViewShow(false);
        animateCommentPanel(false);

        setQuickLayoutVisible(true);
        boolean hasComments = hasComments();
        setCommentColor(hasComments);
    }

    public void updateLayoutForConfig() {
        // Recomputes landscape, then the static spacing values before rebuilding the thumbnails;
        // desktop builds without mini pad change nothing else.
        updateOrientation();
        if (SystemConfig.PHONE) {
            if (landscape) {
                OutlineSorterView.spaceSize = getContext().getResources().getDimensionPixelSize(R.dimen.yozo_ui_pg_outline_space_landscape);
                OutlineItemStyle.itemTopMargin = getContext().getResources().getDimensionPixelSize(R.dimen.yozo_ui_pg_outline_item_top_margin_landscape);
            } else {
                OutlineSorterView.spaceSize = getContext().getResources().getDimensionPixelSize(R.dimen.yozo_ui_pg_outline_space);
                OutlineItemStyle.itemTopMargin = getContext().getResources().getDimensionPixelSize(R.dimen.yozo_ui_pg_outline_item_top_margin);
            }
            outlineList.isVertical = landscape;
            outlineList.rebuildSlides();
        } else if (SystemConfig.MINI_PAD) {
            if (landscape) {
                OutlineSorterView.spaceSize = getResources().getDimensionPixelSize(R.dimen.yozo_ui_pg_outline_space_landscape);
                OutlineItemStyle.itemTopMargin = 0;
                // Only the mini pad also switches the static outline width by orientation; the
                // phone keeps the width from loadDimensions.
                outlineWidth = getResources().getDimensionPixelSize(R.dimen.yozo_ui_pg_outline_width_mini_pad);

            } else {
                OutlineSorterView.spaceSize = getResources().getDimensionPixelSize(R.dimen.yozo_ui_pg_outline_space);
                OutlineItemStyle.itemTopMargin = getResources().getDimensionPixelSize(R.dimen.yozo_ui_pg_outline_item_top_margin_mini_pad);
                outlineWidth = getResources().getDimensionPixelSize(R.dimen.yozo_ui_pg_outline_width_portrait_mini_pad);

            }
            outlineList.isVertical = landscape;
            outlineList.rebuildSlides();
            // Commits a pending mini-pad note edit after the rebuild.
            clearNoteFocus(true);
        }
    }

    protected void deleteComment(final Object object) {
        // Runs action 818 on the item and action 2 with true, then reloads the list; loadComments
        // clamps commentIndex to the shorter list.
        YozoApplication.getInstance().performActionEvent(818, object);
        YozoApplication.getInstance().performActionFromApplication(2, true);
        //删除当前位置的评论，重新加载当前所有评论。
        loadComments(false);
    }

    /** While true, SlideEditor's actions 850/851 leave the marks as they are. */
    public boolean marksLocked;

    /** Set by action 850 when it hid visible marks, so that 851 shows them again. */
    public boolean marksSuspended;

    /** Whether the slide view shows its marks. */
    private boolean marksVisible = true;

    /** Set while the note editor dialog is shown (SlideEditor.showNoteEditor sets it, NoteEditDialog.dismiss clears it). */
    public boolean noteEditorShown;

    /** Whether dashed strokes are shown (SlideEditor action 621). */
    public boolean dashStroke;

    /** Page mode of the normal view, flipped by SlideEditor.toggleNormalView. */
    private boolean pageMode;

    public boolean areMarksVisible() {
        return marksVisible;
    }

    /**
     * Stores the flag and redraws the slide and every thumbnail.
     */
    public void setMarksVisible(boolean visible) {
        marksVisible = visible;
        updateView();
    }

    public boolean isPageMode() {
        return pageMode;
    }

    /**
     * Only stores the flag; unlike setMarksVisible nothing is redrawn.
     */
    public void setPageMode(boolean pageMode) {
        this.pageMode = pageMode;
    }

    /**
     * Stores the flag and redraws the slide and every thumbnail.
     */
    public void applyDashStroke(boolean show) {
        dashStroke = show;
        updateView();
    }

    /**
     * Redraws the slide and the outline.
     */
    public void updateView() {
        // The null checks let this run after disposeViews has cleared the references.
        if (slideView != null) {
            slideView.invalidate();
        }
        if (outlineList != null) {
            outlineList.invalidateChildren();
        }
    }

    /**
     * Redraws the view; with layout true the layout is rebuilt first.
     */
    public void refresh(boolean layout) {
        // With layout true the note state and panels are rebuilt before the redraw.
        if (layout) {
            refreshLayout();
        }
        updateView();
    }

    /**
     * 解除视图引用
     */
    public void disposeViews() {
        // Disposes the slide and outline views, empties both scrollers, drops the editor reference
        // and removes all children; updateView checks for the nulled fields, while most other
        // methods here use them directly.
        if (slideView != null) {
            slideView.dispose();
            slideView = null;
        }

        if (outlineList != null) {
            outlineList.dispose();
            outlineList = null;
        }

        if (verticalScroll != null) {
            verticalScroll.removeAllViews();
            verticalScroll = null;
        }

        if (horizontalScroll != null) {
            horizontalScroll.removeAllViews();
            horizontalScroll = null;
        }

        editorContext = null;
        removeAllViews();
    }
}
