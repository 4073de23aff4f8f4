/*
 * Builds its whole view tree in code and links a controller (Callback) to the pages and quick bars
 * it is handed. A tab tap only records the selection and tells the controller. Pages arrive
 * through showOptionMain and showOptionDetail, and sub pages sit on detailStack until optionBack
 * pops them. Quick bar and popup items are read from menu arrays into Item lists, whose views send
 * taps and check changes back to their QuickOptionInterface. While settingState is set, changes
 * made by code are not reported. Expanding animates the height of the area under the bar and
 * reports each step through an AnimatorValueHolder.
 */
package com.syrotro;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.widget.NestedScrollView;

import com.syrotro.vivo.office.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The option panel at the bottom of the document frame. Collapsed it shows the quick bar of the
 * current quick option (soft input toggle, items, expand button); expanded it adds the tabs of the
 * main options and the page of the current option, with sub pages stacked on it (back returns).
 * A quick item that has a sub quick option opens it in a popup above the bar.
 * <p>
 * Menu arrays are typed arrays of five slots per item, as the toolbars read them: id, icon, text,
 * group id (or null) and item type (R.integer.toolbar_item_type_*). Items of one group id form a
 * group; whether one of them must stay checked is asked of the quick option (isGroupOptionRadio).
 */
public class OptionView extends LinearLayout {

    /**
     * What the panel needs from its controller.
     */
    public interface Callback {
        AppCompatActivity getActivity();

        /**
         * Asked by findMainOption when the shown main page has another id.
         */
        OptionInterface getOptionInterface(int id);

        /**
         * title is null when the tab has no text or the id is not a tab, and setExpanded always
         * passes null.
         */
        void onMainOptionSelected(int id, String title);

        /**
         * Gets the page that was just popped, before the page under it is shown again.
         */
        void onOptionBack(OptionInterface option);

        /**
         * Called once the final state is in place, right after onExpandAnimator with running
         * false.
         */
        void onExpandChanged(boolean expanded);

        /**
         * Called when an expand or collapse starts (running true) and when it has ended (running
         * false).
         */
        void onExpandAnimator(boolean expanded, boolean running, AnimatorValueHolder holder);

        /**
         * Called on each animation frame, after the holder's current value and the area's height
         * are set; never called for a change without animation.
         */
        void onExpandAnimatorUpdated(AnimatorValueHolder holder);

        /**
         * Its answer, not the CheckBox state, decides whether a tap on the keyboard button hides
         * or shows the keyboard.
         */
        boolean isSoftInputVisible();

        /**
         * The panel always passes null here.
         */
        void showSoftInput(Runnable runnable);

        void hideSoftInput(Runnable runnable);
    }

    /**
     * A page of the panel: a main option (a tab) or a sub page.
     */
    public interface OptionInterface {
        int getOptionId();

        String getTitle();

        View getView();

        int getQuickOptionRes(boolean portrait);

        void setParam(Object params);

        /**
         * Called by every showPage and by refreshCurrentOption, before getView is read.
         */
        void prepareShow();

        void onQuickOptionClicked(View v);

        void onQuickOptionClicked(int id);
    }

    /**
     * A quick bar (or the bar of a sub quick popup).
     */
    public interface QuickOptionInterface {
        /**
         * A menu array read five slots per item; 0 means the bar has no items from an array.
         */
        int getQuickOptionRes();

        /**
         * Extra view added after the items; it is taken out of any old parent first.
         */
        View getView();

        /**
         * Asked only of sub quick options; true adds a more button to the popup.
         */
        boolean hasMore();

        /**
         * True makes the user's uncheck of the group's checked item undo itself.
         */
        boolean isGroupOptionRadio(int groupId);

        /**
         * A non-null answer makes a tap on that bar item open a popup instead of calling
         * onQuickOptionClicked.
         */
        QuickOptionInterface getSubQuickOption(int optionId);

        /**
         * Runs with settingState set, so the check states it sets are not reported back to it.
         */
        void prepareShow();

        /**
         * Gets the opening of the popup as a Runnable after a tap; the popup opens only if the
         * action is run.
         */
        void prepareShowSubQuickOption(int optionId, Runnable action);

        void onQuickOptionClicked(View v);

        /**
         * Used only for checkable items without a group (group 0).
         */
        void onQuickOptionCheckChanged(CompoundButton cb, boolean checked);

        /**
         * checkedId is -1 when the user unchecks an item of a group that is not radio.
         */
        void onGroupCheckedChanged(int groupId, int checkedId);

        /**
         * Called after the popup has been dismissed.
         */
        void onQuickOptionMore();

        /**
         * Called each time an open sub option is cleared: by the popup's dismiss listener, or
         * directly when no popup shows.
         */
        void onSubQuickOptionDismissed();
    }

    /**
     * Panel heights while it expands or collapses.
     */
    public static class AnimatorValueHolder {
        /**
         * 0 for an expand and the full height for a collapse; the full height is contentHeight
         * plus 80 dp.
         */
        private float startValue;
        private float endValue;
        private float currentValue;

        public float getStartValue() {
            return startValue;
        }

        public float getEndValue() {
            return endValue;
        }

        public float getCurrentValue() {
            return currentValue;
        }
    }

    /**
     * Milliseconds, used both for the height animation and for a page's fade-in.
     */
    private static final long ANIMATION_DURATION = 250;

    /** Height of the quick bar, the part that shows while collapsed. */
    public int titleHeight;
    /** Height of the option page area while expanded. */
    public int contentHeight;

    private Callback callback;
    /**
     * Item type values read from integer resources in the constructor and compared with the fifth
     * slot of each menu item.
     */
    private final int typeClickable;
    private final int typeCheckable;
    private final int typeCheckableRadio;
    private final int typeDivider;
    private final int typeTextView;

    private LinearLayout quickBar;
    private CheckBox softInputButton;
    private LinearLayout quickItems;
    private ImageView expandButton;
    /**
     * Holds the tabs, the detail header and the page. It is hidden while collapsed, and its height
     * follows the animator while one runs.
     */
    private LinearLayout expandArea;
    private LinearLayout tabBar;
    private View detailHeader;
    private TextView detailTitle;
    private NestedScrollView pageScroll;
    private FrameLayout pageContainer;

    /**
     * Last array given to setMainOptions, 0 until then; the tabs are rebuilt only when it changes.
     */
    private int mainOptionRes;
    private final List<Item> mainOptions = new ArrayList<>();
    private int currentMainId = View.NO_ID;
    /**
     * Page last given to showOptionMain. It is null after setupMainOptionFragment until the
     * controller shows one.
     */
    private OptionInterface mainOption;
    /**
     * Sub pages with the top last; when it is empty the main page shows. showOptionDetail keeps
     * each option in it at most once.
     */
    private final ArrayList<OptionInterface> detailStack = new ArrayList<>();
    private boolean expanded;
    /**
     * When true, each page shown fades in.
     */
    private boolean animateOptionChange = true;
    /**
     * The running expand or collapse, null otherwise; it is cancelled before a new one starts.
     */
    private ValueAnimator expandAnimator;

    private QuickOptionInterface quickOption;
    private final List<Item> quickBarItems = new ArrayList<>();
    /**
     * Popup of the last opened sub quick option. It is kept after a dismiss and replaced on the
     * next open; only destroySubQuickWindow drops it.
     */
    private PopupWindow subQuickWindow;
    private QuickOptionInterface subQuickOption;
    /**
     * Quick bar item whose popup is open, or NO_ID when none is.
     */
    private int subQuickOptionId = View.NO_ID;
    private final List<Item> subQuickItems = new ArrayList<>();
    private final SparseArray<QuickOptionInterface> pinnedSubQuick = new SparseArray<>();
    /**
     * True while code, not the user, changes check states; the check listeners ignore changes
     * while it is set.
     */
    private boolean settingState;

    /**
     * One entry of a menu array.
     */
    private static class Item {
        int id;
        int icon;
        int text;
        /**
         * 0 when the slot holds no resource, which means no group.
         */
        int group;
        /**
         * The clickable type when the slot holds no integer.
         */
        int type;
        /**
         * View built for the item, null until built. For tabs it is a TextView.
         */
        View view;
    }

    public OptionView(Context context) {
        this(context, null);
    }

    public OptionView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        Resources res = context.getResources();
        typeClickable = res.getInteger(R.integer.toolbar_item_type_clickable);
        typeCheckable = res.getInteger(R.integer.toolbar_item_type_checkable);
        typeCheckableRadio = res.getInteger(R.integer.toolbar_item_type_checkable_radio);
        typeDivider = res.getInteger(R.integer.toolbar_item_type_divider);
        typeTextView = res.getInteger(R.integer.toolbar_item_type_textview);
        // Defaults in pixels. buildViews sizes the bar and the page area with them, so they are
        // set before it runs.
        titleHeight = dp(48);
        contentHeight = dp(240);
        buildViews(context);
    }

    /**
     * Converts dp to pixels and rounds; for example, 48 dp at a density of 2 gives 96.
     */
    private int dp(float value) {
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value,
                getResources().getDisplayMetrics()));
    }

    private void buildViews(Context context) {
        setBackgroundColor(Color.WHITE);

        expandArea = new LinearLayout(context);
        expandArea.setOrientation(VERTICAL);
        // Starts hidden, matching expanded being false.
        expandArea.setVisibility(GONE);

        tabBar = new LinearLayout(context);
        tabBar.setOrientation(HORIZONTAL);
        HorizontalScrollView tabScroll = new HorizontalScrollView(context);
        tabScroll.setHorizontalScrollBarEnabled(false);
        tabScroll.addView(tabBar);
        expandArea.addView(tabScroll, new LayoutParams(LayoutParams.MATCH_PARENT, dp(40)));

        LinearLayout header = new LinearLayout(context);
        header.setOrientation(HORIZONTAL);
        header.setGravity(Gravity.CENTER_VERTICAL);
        TextView back = new TextView(context);
        back.setText("<");
        back.setPadding(dp(16), 0, dp(16), 0);
        back.setOnClickListener(v -> optionBack());
        header.addView(back, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
        detailTitle = new TextView(context);
        detailTitle.setTextColor(Color.BLACK);
        header.addView(detailTitle, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        header.setVisibility(GONE);
        detailHeader = header;
        expandArea.addView(header, new LayoutParams(LayoutParams.MATCH_PARENT, dp(40)));

        pageScroll = new NestedScrollView(context);
        pageContainer = new FrameLayout(context);
        pageScroll.addView(pageContainer, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        // The page area's height is fixed at contentHeight as it is when the views are built.
        expandArea.addView(pageScroll, new LayoutParams(LayoutParams.MATCH_PARENT, contentHeight));

        quickBar = new LinearLayout(context);
        quickBar.setOrientation(HORIZONTAL);
        quickBar.setGravity(Gravity.CENTER_VERTICAL);
        softInputButton = new CheckBox(context);
        softInputButton.setContentDescription("keyboard");
        softInputButton.setOnClickListener(v -> onSoftInputClicked());
        quickBar.addView(softInputButton, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
        quickItems = new LinearLayout(context);
        quickItems.setOrientation(HORIZONTAL);
        quickItems.setGravity(Gravity.CENTER_VERTICAL);
        HorizontalScrollView quickScroll = new HorizontalScrollView(context);
        quickScroll.setHorizontalScrollBarEnabled(false);
        quickScroll.addView(quickItems);
        quickBar.addView(quickScroll, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
        expandButton = new ImageView(context);
        expandButton.setContentDescription(context.getString(R.string.yozo_ui_content_description_expand));
        expandButton.setImageDrawable(new ColorDrawable(Color.GRAY));
        expandButton.setPadding(dp(12), dp(12), dp(12), dp(12));
        expandButton.setOnClickListener(v -> setExpanded(!expanded));
        // The expand button is a square as high as the bar.
        quickBar.addView(expandButton, new LayoutParams(titleHeight, titleHeight));

        // The quick bar is added first, so the expand area opens below it.
        addView(quickBar, new LayoutParams(LayoutParams.MATCH_PARENT, titleHeight));
        addView(expandArea, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    /**
     * Starts the panel collapsed, with no page and no popup.
     */
    public void setupMainOptionFragment() {
        detailStack.clear();
        mainOption = null;
        // Drops the old page's view, so the next showOptionMain starts with an empty container.
        pageContainer.removeAllViews();
        dismissSubQuickOption();
        // Cancelling first stops its end listener from finishing a state that is being reset.
        if (expandAnimator != null) {
            expandAnimator.cancel();
            expandAnimator = null;
        }
        // Set directly, without finishExpand, so the controller gets no onExpandChanged here.
        expanded = false;
        expandArea.setVisibility(GONE);
    }

    /**
     * Builds the tab buttons again from the current main option list.
     */
    public void setGroupTabLayout() {
        tabBar.removeAllViews();
        for (Item item : mainOptions) {
            TextView tab = new TextView(getContext());
            // The tab's id is the item id, so the click handler can read it back from the view.
            tab.setId(item.id);
            if (item.text != 0) {
                tab.setText(item.text);
            }
            tab.setGravity(Gravity.CENTER);
            tab.setPadding(dp(16), 0, dp(16), 0);
            tab.setOnClickListener(v -> switchMainOption(v.getId()));
            item.view = tab;
            tabBar.addView(tab, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
        }
        // Marks the highlight again on the new views, since currentMainId is kept across rebuilds.
        markCurrentTab();
    }

    private void markCurrentTab() {
        // The current tab is selected and blue, the rest dark gray; items without a view are
        // skipped.
        for (Item item : mainOptions) {
            if (item.view != null) {
                item.view.setSelected(item.id == currentMainId);
                ((TextView) item.view).setTextColor(item.id == currentMainId ? Color.BLUE : Color.DKGRAY);
            }
        }
    }

    public void setMainOptions(int arrayRes) {
        setMainOptions(arrayRes, View.NO_ID);
    }

    /**
     * Sets the tabs from a menu array and selects defaultId, or keeps the current tab when it is in
     * the new list (the first tab otherwise).
     */
    public void setMainOptions(int arrayRes, int defaultId) {
        // Giving the same array again keeps the tabs and their enabled state; only the selection
        // below runs.
        if (arrayRes != mainOptionRes) {
            mainOptionRes = arrayRes;
            mainOptions.clear();
            mainOptions.addAll(readItems(arrayRes));
            setGroupTabLayout();
        }
        int id = defaultId;
        // For tabs A, B and C with B current, NO_ID or an unknown id keeps B; if the current tab
        // is not among them, A is picked; with no tabs, an unknown defaultId is passed on as it
        // is.
        if (id == View.NO_ID || findItem(mainOptions, id) == null) {
            id = findItem(mainOptions, currentMainId) != null ? currentMainId
                    : (mainOptions.isEmpty() ? defaultId : mainOptions.get(0).id);
        }
        if (id != View.NO_ID) {
            // switchMainOption returns early when id is already current, so the controller is told
            // only of a real change.
            switchMainOption(id, false);
        }
    }

    public int currentMainOptionRes() {
        return mainOptionRes;
    }

    public int currentMainOption() {
        return currentMainId;
    }

    public void switchMainOption(int id) {
        switchMainOption(id, false);
    }

    /**
     * Selects a tab and tells the controller, which shows its page (showOptionMain). The same tab
     * is selected again only when force is true.
     */
    public void switchMainOption(int id, boolean force) {
        if (id == currentMainId && !force) {
            return;
        }
        Item item = findItem(mainOptions, id);
        // A disabled tab can't be selected, by a tap or by code; an id that is not a tab is still
        // accepted.
        if (item != null && item.view != null && !item.view.isEnabled()) {
            return;
        }
        // Set before the callback, so currentMainOption already returns the new id while the
        // callback runs.
        currentMainId = id;
        markCurrentTab();
        if (callback != null) {
            String title = item != null && item.text != 0 ? getResources().getString(item.text) : null;
            callback.onMainOptionSelected(id, title);
        }
    }

    public OptionInterface findMainOption(int id) {
        // Returns the shown main page when the ids match; otherwise it returns the controller's
        // answer, or null when there is no callback.
        if (mainOption != null && mainOption.getOptionId() == id) {
            return mainOption;
        }
        return callback != null ? callback.getOptionInterface(id) : null;
    }

    public void setMainOptionEnabled(int id, boolean enabled) {
        Item item = findItem(mainOptions, id);
        if (item != null && item.view != null) {
            item.view.setEnabled(enabled);
            // Changes only the look and the check in switchMainOption; a tab that is current stays
            // current.
            item.view.setAlpha(enabled ? 1f : 0.3f);
        }
    }

    /**
     * Shows a main option's page; the sub pages of the previous one are dropped.
     */
    public void showOptionMain(OptionInterface option) {
        detailStack.clear();
        mainOption = option;
        // The tab bar follows the page's id only when it is one of the tabs; otherwise the old tab
        // stays marked.
        if (option.getOptionId() != currentMainId && findItem(mainOptions, option.getOptionId()) != null) {
            currentMainId = option.getOptionId();
            markCurrentTab();
        }
        showPage(option);
    }

    /**
     * Shows a sub page over the current page; back returns to the page under it.
     */
    public void showOptionDetail(OptionInterface option, boolean fromQuick) {
        // Removing first moves a page already on the stack to the top instead of adding it twice;
        // for example, [A, B] with A shown again becomes [B, A].
        detailStack.remove(option);
        detailStack.add(option);
        showPage(option);
    }

    private void showPage(OptionInterface option) {
        // Runs before getView, so the page can build or update its view first.
        option.prepareShow();
        View page = option.getView();
        pageContainer.removeAllViews();
        if (page != null) {
            // A view can have only one parent, so the page is detached from any old one before it
            // is added here.
            ViewParent parent = page.getParent();
            if (parent instanceof ViewGroup) {
                ((ViewGroup) parent).removeView(page);
            }
            pageContainer.addView(page, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
            if (animateOptionChange) {
                page.setAlpha(0f);
                page.animate().alpha(1f).setDuration(ANIMATION_DURATION).start();
            }
        }
        // The header with the back button shows only when option is the top of the stack, so a
        // main page never has one.
        boolean detail = !detailStack.isEmpty() && detailStack.get(detailStack.size() - 1) == option;
        detailHeader.setVisibility(detail ? VISIBLE : GONE);
        detailTitle.setText(detail ? option.getTitle() : null);
        // Each page starts scrolled to the top.
        pageScroll.scrollTo(0, 0);
    }

    public OptionInterface currentOption() {
        // Null before any showOptionMain when no sub page is stacked.
        return detailStack.isEmpty() ? mainOption : detailStack.get(detailStack.size() - 1);
    }

    /**
     * Shows the current page's state again.
     */
    public void refreshCurrentOption() {
        OptionInterface option = currentOption();
        if (option != null) {
            // Only the state is refreshed; the view is not added again.
            option.prepareShow();
        }
    }

    /**
     * Leaves the top sub page for the page under it.
     *
     * @return false when no sub page was shown
     */
    public boolean optionBack() {
        if (detailStack.isEmpty()) {
            return false;
        }
        OptionInterface left = detailStack.remove(detailStack.size() - 1);
        if (callback != null) {
            // The controller hears of the popped page before the page under it is shown.
            callback.onOptionBack(left);
        }
        OptionInterface under = currentOption();
        // under is null only when sub pages were shown without a main page; then the area is
        // cleared.
        if (under != null) {
            showPage(under);
        } else {
            pageContainer.removeAllViews();
            detailHeader.setVisibility(GONE);
        }
        return true;
    }

    /**
     * Scrolls the page so that the view with this id shows.
     */
    public void makeOptionItemVisible(final int id) {
        // Posted so that layout has run and the getTop values are current.
        post(() -> {
            View target = pageContainer.findViewById(id);
            if (target == null) {
                return;
            }
            int top = 0;
            View v = target;
            // Adds the tops of the view and its parents up to the container; for example, a view
            // at 20 px in a row at 300 px scrolls to 320.
            while (v != null && v != pageContainer) {
                top += v.getTop();
                ViewParent p = v.getParent();
                v = p instanceof View ? (View) p : null;
            }
            pageScroll.scrollTo(0, top);
        });
    }

    public void setShowOptionFragmentWithAnim(boolean anim) {
        animateOptionChange = anim;
    }

    public boolean isExpanded() {
        return expanded;
    }

    public void setExpanded(boolean expand) {
        setExpanded(expand, true);
    }

    public void setExpanded(boolean expand, boolean animate) {
        setExpanded(expand, animate, false);
    }

    /**
     * Expands (tabs and page) or collapses to the quick bar. force applies the state even when it
     * is already set.
     */
    public void setExpanded(final boolean expand, boolean animate, boolean force) {
        if (expand == expanded && !force) {
            return;
        }
        // Set before any animation, so isExpanded reports the target state at once.
        expanded = expand;
        if (expandAnimator != null) {
            // The old run's end listener sees it was cancelled and does not finish, so only the
            // newest run completes the change.
            expandAnimator.cancel();
            expandAnimator = null;
        }
        if (expand) {
            dismissSubQuickOption();
            // With no page yet, asks the controller for the page of the current tab.
            if (mainOption == null && currentMainId != View.NO_ID && callback != null) {
                callback.onMainOptionSelected(currentMainId, null);
            }
        }
        final AnimatorValueHolder holder = new AnimatorValueHolder();
        // 80 dp covers the tab row and the detail header, 40 dp each; the default 240 dp content
        // gives 320 dp.
        int full = contentHeight + dp(80);
        holder.startValue = expand ? 0 : full;
        holder.endValue = expand ? full : 0;
        holder.currentValue = holder.startValue;
        if (callback != null) {
            callback.onExpandAnimator(expand, true, holder);
        }
        // Without animation, the end state is applied at once and no update callback is sent.
        if (!animate) {
            finishExpand(expand, holder);
            return;
        }
        // Made visible for a collapse too, so the area can shrink on screen.
        expandArea.setVisibility(VISIBLE);
        // The same params object is changed on each frame.
        final ViewGroup.LayoutParams lp = expandArea.getLayoutParams();
        expandAnimator = ValueAnimator.ofFloat(holder.startValue, holder.endValue);
        expandAnimator.setDuration(ANIMATION_DURATION);
        expandAnimator.addUpdateListener(animation -> {
            holder.currentValue = (float) animation.getAnimatedValue();
            // The height is rounded to whole pixels; for example, a value of 412.6 gives 413.
            lp.height = Math.round(holder.currentValue);
            expandArea.setLayoutParams(lp);
            if (callback != null) {
                callback.onExpandAnimatorUpdated(holder);
            }
        });
        expandAnimator.addListener(new AnimatorListenerAdapter() {
            // A flag for each run: after a cancel, the animator still calls onAnimationEnd, which
            // must then do nothing.
            private boolean canceled;

            @Override
            public void onAnimationCancel(Animator animation) {
                canceled = true;
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                if (!canceled) {
                    expandAnimator = null;
                    finishExpand(expand, holder);
                }
            }
        });
        expandAnimator.start();
    }

    private void finishExpand(boolean expand, AnimatorValueHolder holder) {
        ViewGroup.LayoutParams lp = expandArea.getLayoutParams();
        // Back to wrap content, so the area sizes itself again after the fixed heights of the
        // animation.
        lp.height = LayoutParams.WRAP_CONTENT;
        expandArea.setLayoutParams(lp);
        expandArea.setVisibility(expand ? VISIBLE : GONE);
        holder.currentValue = holder.endValue;
        if (callback != null) {
            callback.onExpandAnimator(expand, false, holder);
            callback.onExpandChanged(expand);
        }
    }

    // ------------------------------------------------------------------ soft input and buttons

    public void setSoftInputVisible(boolean visible) {
        softInputButton.setVisibility(visible ? VISIBLE : GONE);
    }

    public void setSoftInputChecked(boolean checked) {
        softInputButton.setChecked(checked);
    }

    public void setSoftInputDrawable(int resId) {
        softInputButton.setButtonDrawable(resId);
        // Text is cleared so only the drawable shows.
        softInputButton.setText(null);
    }

    public void setExpandButtonDrawable(int resId) {
        expandButton.setImageResource(resId);
    }

    private void onSoftInputClicked() {
        if (callback == null) {
            return;
        }
        if (callback.isSoftInputVisible()) {
            callback.hideSoftInput(null);
            // The CheckBox toggles itself on a click; setting it here makes it match the action
            // taken.
            softInputButton.setChecked(false);
        } else {
            // Collapses at once, without animation, before the keyboard is shown.
            setExpanded(false, false);
            callback.showSoftInput(null);
            softInputButton.setChecked(true);
        }
    }

    // ------------------------------------------------------------------ quick bar

    /**
     * Shows a quick bar: its items, then its state (prepareShow).
     */
    public void showQuickOption(QuickOptionInterface option) {
        // Any popup of the old bar closes first, telling its option.
        dismissSubQuickOption();
        quickOption = option;
        quickItems.removeAllViews();
        quickBarItems.clear();
        int res = option.getQuickOptionRes();
        if (res != 0) {
            quickBarItems.addAll(readItems(res));
            for (Item item : quickBarItems) {
                // Each view is tied to this option and list, so its taps and checks reach this
                // option.
                quickItems.addView(createItemView(item, option, quickBarItems, false));
            }
        }
        View extra = option.getView();
        if (extra != null) {
            if (extra.getParent() instanceof ViewGroup) {
                ((ViewGroup) extra.getParent()).removeView(extra);
            }
            quickItems.addView(extra);
        }
        runSettingState(option);
    }

    private void runSettingState(QuickOptionInterface option) {
        // try/finally keeps an exception in prepareShow from leaving the check listeners muted.
        settingState = true;
        try {
            option.prepareShow();
        } finally {
            settingState = false;
        }
    }

    public void setQuickOptionItemDrawable(int id, Drawable drawable) {
        // ImageView items get the image and checkable items the button drawable; dividers and text
        // items are left as they are.
        View v = findItemView(quickBarItems, id);
        if (v instanceof ImageView) {
            ((ImageView) v).setImageDrawable(drawable);
        } else if (v instanceof CompoundButton) {
            ((CompoundButton) v).setButtonDrawable(drawable);
        }
    }

    public void setQuickOptionItemDrawable(int id, int resId) {
        // 0 clears the drawable.
        setQuickOptionItemDrawable(id, resId == 0 ? null : getContext().getDrawable(resId));
    }

    public void setQuickOptionItemChecked(int id, boolean checked) {
        setItemChecked(quickBarItems, id, checked);
    }

    /**
     * A null state leaves the item as it is.
     */
    public void setQuickOptionItemChecked(int id, Boolean checked) {
        if (checked != null) {
            setItemChecked(quickBarItems, id, checked);
        }
    }

    public void setQuickOptionItemTooltip(int id, int stringRes) {
        View v = findItemView(quickBarItems, id);
        if (v != null) {
            CharSequence text = getResources().getText(stringRes);
            v.setContentDescription(text);
            v.setTooltipText(text);
        }
    }

    // ------------------------------------------------------------------ sub quick popup

    /**
     * Opens the sub quick option of a quick bar item, as a tap on the item does.
     */
    public void showSubQuickOption(int optionId) {
        if (quickOption == null) {
            return;
        }
        // Opens at once, without prepareShowSubQuickOption, unlike a tap on the item.
        QuickOptionInterface sub = quickOption.getSubQuickOption(optionId);
        if (sub != null) {
            pinnedSubQuick.put(optionId, sub);
            openSubQuick(optionId, sub);
        }
    }

    /**
     * Closes the sub quick option of this item if it shows.
     */
    public void removeSubQuickOption(int optionId) {
        pinnedSubQuick.remove(optionId);
        if (subQuickOptionId == optionId) {
            dismissSubQuickOption();
        }
    }

    public void dismissSubQuickOption() {
        // dismiss fires the dismiss listener, which runs clearSubQuick; when no popup shows it is
        // run directly, so an open sub option is still cleared and told.
        if (subQuickWindow != null && subQuickWindow.isShowing()) {
            subQuickWindow.dismiss();
        } else {
            clearSubQuick();
        }
    }

    public void destroySubQuickWindow() {
        dismissSubQuickOption();
        subQuickWindow = null;
        pinnedSubQuick.clear();
    }

    public void resetSubQuickOptionLocation() {
        if (subQuickWindow != null && subQuickWindow.isShowing() && isAttachedToWindow()) {
            // The y offset moves the popup from below this view to just above it; for a view 48 px
            // high and a popup 40 px high it is -88.
            subQuickWindow.update(this, 0, -(getHeight() + subQuickWindow.getContentView().getMeasuredHeight()),
                    LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        }
    }

    public void setSubQuickOptionItemChecked(int id, boolean checked) {
        setItemChecked(subQuickItems, id, checked);
    }

    /**
     * Checks one item of a group of the open sub quick option; -1 clears the group.
     */
    public void setSubQuickOptionGroupCheckedItem(int groupId, int checkedId) {
        for (Item item : subQuickItems) {
            if (item.group == groupId && item.view instanceof CompoundButton) {
                // Goes through setChecked, so no group callback fires.
                setChecked((CompoundButton) item.view, item.id == checkedId);
            }
        }
    }

    private void openSubQuick(int optionId, QuickOptionInterface sub) {
        // A popup that is open is closed, and its option told, before the new one takes the
        // fields.
        if (subQuickOption != null) {
            dismissSubQuickOption();
        }
        subQuickOption = sub;
        subQuickOptionId = optionId;
        subQuickItems.clear();
        LinearLayout row = new LinearLayout(getContext());
        row.setOrientation(HORIZONTAL);
        row.setGravity(Gravity.CENTER_VERTICAL);
        row.setBackgroundColor(Color.WHITE);
        int res = sub.getQuickOptionRes();
        if (res != 0) {
            subQuickItems.addAll(readItems(res));
            for (Item item : subQuickItems) {
                row.addView(createItemView(item, sub, subQuickItems, true));
            }
        }
        View extra = sub.getView();
        if (extra != null) {
            if (extra.getParent() instanceof ViewGroup) {
                ((ViewGroup) extra.getParent()).removeView(extra);
            }
            row.addView(extra);
        }
        if (sub.hasMore()) {
            TextView more = new TextView(getContext());
            more.setText(R.string.yozo_ui_content_description_more_btn);
            more.setPadding(dp(12), 0, dp(12), 0);
            more.setOnClickListener(v -> {
                // Read before dismissing, since clearSubQuick sets the field to null.
                QuickOptionInterface s = subQuickOption;
                dismissSubQuickOption();
                if (s != null) {
                    s.onQuickOptionMore();
                }
            });
            row.addView(more, new LayoutParams(LayoutParams.WRAP_CONTENT, titleHeight));
        }
        // Not focusable, so it does not take focus from the window under it.
        subQuickWindow = new PopupWindow(row, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, false);
        subQuickWindow.setOutsideTouchable(true);
        // An outside touch on the item that opened the popup is consumed, so the popup is not
        // dismissed by it; the item's own click then closes it through onItemClicked instead of
        // closing and reopening it.
        subQuickWindow.setTouchInterceptor((v, event) -> event.getAction() == MotionEvent.ACTION_OUTSIDE
                && isOnSubQuickAnchor(event.getRawX(), event.getRawY()));
        // Whatever closes the popup, its sub option is cleared and told.
        subQuickWindow.setOnDismissListener(this::clearSubQuick);
        // Items get their states before showing, with the listeners muted.
        runSettingState(sub);
        // When not attached, the popup is set up but not shown, and the sub option stays current
        // until a dismiss.
        if (isAttachedToWindow()) {
            // Measured at most as wide as this view, so its height is known for the offset.
            row.measure(MeasureSpec.makeMeasureSpec(getWidth(), MeasureSpec.AT_MOST), MeasureSpec.UNSPECIFIED);
            subQuickWindow.showAsDropDown(this, 0, -(getHeight() + row.getMeasuredHeight()));
        }
    }

    private boolean isOnSubQuickAnchor(float x, float y) {
        // Hit test in screen pixels against the bounds of the item that opened the popup; a
        // missing or hidden item never matches.
        View anchor = findItemView(quickBarItems, subQuickOptionId);
        if (anchor == null || !anchor.isShown()) {
            return false;
        }
        int[] loc = new int[2];
        anchor.getLocationOnScreen(loc);
        return x >= loc[0] && x < loc[0] + anchor.getWidth() && y >= loc[1] && y < loc[1] + anchor.getHeight();
    }

    private void clearSubQuick() {
        // Fields are cleared before the callback, so the option sees no popup as open if it calls
        // back in.
        QuickOptionInterface sub = subQuickOption;
        subQuickOption = null;
        subQuickOptionId = View.NO_ID;
        subQuickItems.clear();
        if (sub != null) {
            sub.onSubQuickOptionDismissed();
        }
    }

    // ------------------------------------------------------------------ items

    private List<Item> readItems(int arrayRes) {
        List<Item> items = new ArrayList<>();
        TypedArray a = getResources().obtainTypedArray(arrayRes);
        try {
            // i + 4 < length keeps only complete groups of five; for example, 12 slots give two
            // items and the last two slots are ignored.
            for (int i = 0; i + 4 < a.length(); i += 5) {
                Item item = new Item();
                item.id = a.getResourceId(i, View.NO_ID);
                item.icon = a.getResourceId(i + 1, 0);
                item.text = a.getResourceId(i + 2, 0);
                item.group = a.getResourceId(i + 3, 0);
                item.type = a.getInteger(i + 4, typeClickable);
                items.add(item);
            }
        } finally {
            // Recycled even when a read throws.
            a.recycle();
        }
        return items;
    }

    private View createItemView(final Item item, final QuickOptionInterface owner, final List<Item> list, boolean sub) {
        Context context = getContext();
        View view;
        LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, titleHeight);
        if (item.type == typeDivider) {
            view = new View(context);
            view.setBackgroundColor(Color.LTGRAY);
            // A divider is 1 dp wide and half as high as the bar.
            lp = new LayoutParams(dp(1), titleHeight / 2);
        } else if (item.type == typeTextView) {
            TextView tv = new TextView(context);
            if (item.text != 0) {
                tv.setText(item.text);
            }
            tv.setGravity(Gravity.CENTER);
            view = tv;
        } else if (item.type == typeCheckable || item.type == typeCheckableRadio || item.group != 0) {
            CheckBox cb = new CheckBox(context);
            if (item.icon != 0) {
                cb.setButtonDrawable(item.icon);
            }
            if (item.text != 0) {
                cb.setContentDescription(context.getText(item.text));
            }
            cb.setOnCheckedChangeListener((button, checked) -> {
                // Changes made by code are muted; only the user's changes reach onItemChecked.
                if (!settingState) {
                    onItemChecked(item, list, owner, checked);
                }
            });
            view = cb;
        } else {
            ImageView iv = new ImageView(context);
            if (item.icon != 0) {
                iv.setImageResource(item.icon);
            }
            if (item.text != 0) {
                iv.setContentDescription(context.getText(item.text));
            }
            iv.setPadding(dp(8), dp(8), dp(8), dp(8));
            // Only clickable items report taps; checkable items report through their check
            // listener.
            iv.setOnClickListener(v -> onItemClicked(item, owner, sub));
            view = iv;
        }
        if (item.id != View.NO_ID) {
            view.setId(item.id);
        }
        view.setLayoutParams(lp);
        item.view = view;
        return view;
    }

    private void onItemClicked(Item item, final QuickOptionInterface owner, boolean sub) {
        final int id = item.id;
        // Items inside a popup never open further popups.
        if (!sub) {
            QuickOptionInterface subOption = owner.getSubQuickOption(id);
            if (subOption != null) {
                // Tapping the item whose popup is open closes it.
                if (subQuickOptionId == id) {
                    dismissSubQuickOption();
                } else {
                    // The owner decides when, if at all, to open the popup by running the action.
                    owner.prepareShowSubQuickOption(id, () -> openSubQuick(id, subOption));
                }
                return;
            }
        }
        owner.onQuickOptionClicked(item.view);
    }

    private void onItemChecked(Item item, List<Item> list, QuickOptionInterface owner, boolean checked) {
        if (item.group == 0) {
            owner.onQuickOptionCheckChanged((CompoundButton) item.view, checked);
            return;
        }
        boolean radio = owner.isGroupOptionRadio(item.group);
        // For example, in a radio group, unchecking the checked item checks it again quietly, and
        // the owner hears nothing.
        if (!checked && radio) {
            // one item of a radio group stays checked
            setChecked((CompoundButton) item.view, true);
            return;
        }
        if (checked) {
            // Other items of the group are unchecked quietly, so only this item's change is
            // reported.
            for (Item other : list) {
                if (other != item && other.group == item.group && other.view instanceof CompoundButton) {
                    setChecked((CompoundButton) other.view, false);
                }
            }
        }
        // For example, in a group G that is not radio, checking item 2 unchecks item 1 and reports
        // (G, 2); then unchecking 2 reports (G, -1).
        owner.onGroupCheckedChanged(item.group, checked ? item.id : -1);
    }

    private void setChecked(CompoundButton button, boolean checked) {
        // Saves and restores the old flag, so a call inside runSettingState does not unmute the
        // listeners early.
        boolean old = settingState;
        settingState = true;
        try {
            button.setChecked(checked);
        } finally {
            settingState = old;
        }
    }

    private void setItemChecked(List<Item> list, int id, boolean checked) {
        View v = findItemView(list, id);
        if (v instanceof CompoundButton) {
            setChecked((CompoundButton) v, checked);
        } else if (v != null) {
            // A view that is not checkable shows the state as selected.
            v.setSelected(checked);
        }
    }

    private static Item findItem(List<Item> list, int id) {
        // Returns the first item with the id, so with duplicate ids the earliest wins.
        for (Item item : list) {
            if (item.id == id) {
                return item;
            }
        }
        return null;
    }

    private static View findItemView(List<Item> list, int id) {
        Item item = findItem(list, id);
        return item != null ? item.view : null;
    }

    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Places an open popup above the bar again after a configuration change.
        resetSubQuickOptionLocation();
    }

    @Override
    protected void onDetachedFromWindow() {
        // The popup is closed before detach, so it does not stay showing without its anchor.
        destroySubQuickWindow();
        super.onDetachedFromWindow();
    }
}
