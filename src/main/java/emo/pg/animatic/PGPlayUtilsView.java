/*
 * Play-mode toolbar that inflates its layout, routes clicks from six of its views to a single
 * PlayClickListener, and shows or hides itself through an AnimationSwitcher. Its scroll view can
 * be pinned to the left with a fixed margin, or centred with a given or computed width. Each of
 * these calls replaces the scroll view's previous layout parameters outright.
 */
package emo.pg.animatic;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Chronometer;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.appcompat.widget.AppCompatImageView;

import com.syrotro.office.base.R;

import emo.commonkit.Units;
import emo.pg.animatic.transition.AnimationSwitcher;

public class PGPlayUtilsView extends RelativeLayout implements View.OnClickListener{

    ImageView quitView,screenView,thumbnailView;
    AppCompatImageView timerIcon;
    Chronometer timerView;
    ImageButton isfButton,remarksButton;
    HorizontalScrollView scrollView;
    private View rootView;
    private PlayClickListener clickListener;

    /**
     * 播放工具栏显示切换的控制器
     * @see AnimationSwitcher
     */
    AnimationSwitcher playController = null;

    public PGPlayUtilsView(Context context, AttributeSet attrs) {
        this(context,attrs,0);
    }

    public PGPlayUtilsView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        rootView = View.inflate(context, R.layout.yozo_ui_activity_pgplay_pad_utils_layout, this);

        // Views are looked up before listeners are bound to them, and the switcher is built last,
        // once the layout has been inflated.
        initViews();
        bindClickListeners();

        playController = new AnimationSwitcher(this,null);
        playController.loadAnimations(0);
    }

    private void initViews() {
        quitView = rootView.findViewById(R.id.yozo_ui_id_pgplay_utils_quit);
        timerView = rootView.findViewById(R.id.yozo_ui_id_pgplay_utils_timer);
        timerIcon = rootView.findViewById(R.id.yozo_ui_id_pgplay_utils_timer_iv);

        scrollView = rootView.findViewById(R.id.yozo_ui_id_pgplay_utils_scrollview);
        isfButton = rootView.findViewById(R.id.yozo_ui_id_pgplay_utils_isf);
        remarksButton = rootView.findViewById(R.id.yozo_ui_id_pgplay_utils_remarks);
        screenView = rootView.findViewById(R.id.yozo_ui_id_pgplay_utils_screen);
        thumbnailView = rootView.findViewById(R.id.yozo_ui_id_pgplay_utils_thumbnail);
    }

    /**
     * Always true, so setViewVisibility always passes true to the switcher.
     */
    private boolean canPlay() {
        return true;
    }

    private void bindClickListeners() {
        isfButton.setOnClickListener(this);
        remarksButton.setOnClickListener(this);
        screenView.setOnClickListener(this);
        thumbnailView.setOnClickListener(this);
        quitView.setOnClickListener(this);
        timerIcon.setOnClickListener(this);
    }

    public void setScrollViewMargin() {
        LayoutParams params = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        params.addRule(ALIGN_PARENT_START);
        // 69 dp is converted to pixels for the screen density; the new params also drop any
        // earlier centring rule.
        params.leftMargin = Units.dpToPx(getContext(), 69);
        scrollView.setLayoutParams(params);
    }

    @Override
    public void onClick(View v) {
        // Clicks that arrive before a listener is set are dropped; passing the view lets one
        // listener tell the buttons apart.
        if(clickListener != null){
            clickListener.onClick(v);
        }
    }

    public void setIvScrollViewWidth(final int width) {
        LayoutParams params = new LayoutParams(width,
                ViewGroup.LayoutParams.MATCH_PARENT);
        params.addRule(CENTER_IN_PARENT);
        scrollView.setLayoutParams(params);
    }

    @Deprecated
    public void setIvScrollViewWidth(int[] windowSize){
        // Element 0 is taken as the available width. A HorizontalScrollView holds one direct
        // child, so the loop yields that child's right edge. Example: at 2 px per dp, the reserved
        // 220 dp is 440 px, so a 1080 px window gives a cap of 640; content measuring 700 is
        // narrowed to 640, while content measuring 600 keeps WRAP_CONTENT. Called before layout,
        // the widths read 0 and the result is WRAP_CONTENT.
        int maxTwidth = windowSize[0];
        int timerWidth = Units.dpToPx(getContext(),220);
        int twidth = 0;
        for (int i = 0; i < scrollView.getChildCount(); i++){
            twidth += (scrollView.getChildAt(i).getLeft() + scrollView.getChildAt(i).getWidth());
        }
        int viewWidth = ViewGroup.LayoutParams.WRAP_CONTENT;
        if (twidth > maxTwidth - timerWidth){
            viewWidth = maxTwidth - timerWidth;
        }
        LayoutParams params = new LayoutParams(viewWidth,
                ViewGroup.LayoutParams.MATCH_PARENT);
        params.addRule(CENTER_IN_PARENT);
        scrollView.setLayoutParams(params);
    }

    protected void setOnClickListerner(PlayClickListener listener){
        this.clickListener = listener;
    }

    protected void setScreenIvVisible(boolean visible){
        if(!visible){
            screenView.setVisibility(View.GONE);
        }else {
            screenView.setVisibility(View.VISIBLE);
        }
    }

    public void setViewVisibility(int visibility) {
        playController.setAnimatedVisibility(visibility, canPlay());
    }

    /**
     * One callback for every toolbar click, set through setOnClickListerner.
     */
    interface PlayClickListener{
        void onClick(View view);
    }
}
