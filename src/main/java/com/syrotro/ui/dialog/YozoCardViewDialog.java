/*
 * Shows spreadsheet data rows as a horizontally scrolling, full-screen list of cards, with one
 * editable field per data column on each card. onViewCreated creates the CardViewManager and works
 * out which card to open on, then initCardView wires the outer list: CardAdapter binds one card
 * per row, and each card holds an inner vertical list bound by CardInfoAdapter. Typing in a
 * focused field goes through one shared CellTextWatcher, which writes through
 * CardViewManager.setCellValue and refreshes the other cells of a merged range. When the dialog
 * closes, onDismiss moves the sheet selection to the visible card's row unless a card action
 * already did so. Only the Activity constructor sets context and multiWindowHelper, and onStart
 * must run before onStop or onDestroy because it assigns mChildOfContent.
 */
package com.syrotro.ui.dialog;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.databinding.DataBindingUtil;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.syrotro.ui.device.DeviceInfo2;
import com.syrotro.ui.device.NightModeHelper;

import app.util.ErrorLogger;

import com.report.ReportHelper;
import com.syrotro.architecture.tools.ToastUtil;
import com.syrotro.cardview.CardViewCellValue;
import com.syrotro.cardview.CardViewManager;
import com.syrotro.dialog.BaseFullScreenDialog;
import com.syrotro.ui.widget.CardViewLayoutManager;
import com.syrotro.ui.widget.CardViewSnapHelper;
import com.syrotro.utils.VivoPhoneToolsUtil;
import com.syrotro.vivo.office.R;
import com.syrotro.vivo.office.databinding.YozoOfficeSsCardViewLayoutBinding;

import emo.main.Utils;
import emo.utils.ActivityMultiWindowHelper;

import java.util.List;
import java.util.Objects;

/**
 * Implements MultiWindowModeListener so that a change of windowing mode re-centres the active card
 * and recomputes the card size.
 */
@SuppressLint("ClickableViewAccessibility")
public class YozoCardViewDialog extends BaseFullScreenDialog implements ActivityMultiWindowHelper.MultiWindowModeListener {

    /**
     * Fires on every global layout of the activity's content child and resizes this dialog's root
     * view to match it.
     */
    private final ViewTreeObserver.OnGlobalLayoutListener onGlobalLayoutListener;
    /**
     * Scratch rectangle reused on each layout pass, so no new Rect is allocated per callback.
     */
    private final Rect tempRect = new Rect();
    /**
     * Column passed to goToCell when the dialog closes. It is -1 while no field is focused and is
     * set to the focused field's column on focus gain.
     */
    private int dismissGoToColIndex = -1;
    /**
     * Horizontal padding that centres the first and last cards, computed in scrollToActiveRow as
     * (visible width − card width) / 2. For example, (1080 − 900) / 2 = 90 px.
     */
    private int firstLastCardOffset = 0;
    /**
     * When true, onDismiss moves the selection to the visible card's row. The location and
     * edit-popup actions set it to false because they have already called goToCell.
     */
    private boolean dismissJumpOn = true;
    /**
     * Label sent with every ReportHelper button report; it can be replaced through setDocState.
     */
    private String docState = ReportHelper.DocStat.Preview.getName();
    private Activity context;
    private ActivityMultiWindowHelper multiWindowHelper;
    private YozoOfficeSsCardViewLayoutBinding binding;
    /**
     * Position in the data row list, which is the adapter position and not a sheet row number. It
     * is refreshed whenever scrolling settles.
     */
    private int activeRowIndex;
    private LinearLayoutManager cardViewLayoutManager;
    /**
     * Card width and gap, both in pixels, read from dimension resources; the fold-screen variants
     * are used in the case chosen by setupCardViewSize.
     */
    private int cardViewWidth;
    private int cardViewMargin;
    /**
     * Header texts indexed by position in getDataColList, the same index CardInfoAdapter binds.
     */
    private String[] headerArray;
    private CardViewManager cardViewManager;
    /**
     * First child of the activity's android.R.id.content view, assigned in onStart.
     */
    private View mChildOfContent;
    private View rootView;
    /**
     * One watcher shared by every field. It is attached to at most the single focused EditText and
     * is re-targeted through init and dispose.
     */
    private CellTextWatcher cellTextWatcher;
    private CardAdapter cardAdapter;
    private CardViewSnapHelper cardViewSnapHelper;
    /**
     * Created on first use by showEditPop and reused afterwards.
     */
    private EditPop editPop;


    /**
     * Casts the activity to AppCompatActivity for the multi-window helper. Card sizes are computed
     * here because setupCardViewSize needs both context and multiWindowHelper to be set.
     */
    public YozoCardViewDialog(Activity activity) {
        // The listener is held in a field so the same instance can be removed in onStop and onDestroy.
        onGlobalLayoutListener = () -> resetContentHeight();
        this.context = activity;
        setStatusBarLight(true);
        setNavigationBarLight(true);
        multiWindowHelper = new ActivityMultiWindowHelper((AppCompatActivity) activity, this);
        setupCardViewSize();
    }

    /**
     * Leaves context and multiWindowHelper null and the card width and margin at 0. Because of its
     * null check, onConfigurationChanged skips resizing for an instance built this way.
     */
    public YozoCardViewDialog() {
        onGlobalLayoutListener = () -> resetContentHeight();
    }

    /**
     * Clearing focus from a card field also fires onEditFocusChanged with hasFocus false, which
     * detaches the text watcher before the keyboard is hidden.
     */
    private void clearFocus() {
        if (getDialog()!=null){
            final View focus = getDialog().getCurrentFocus();
            if (focus != null) {
                focus.clearFocus();
                hideSoftInputWindow(focus);
            }
        }

    }



    /**
     * Drops field focus on any touch-down on the dialog's decor view. It returns false, so the
     * touch is still dispatched normally.
     */
    private boolean onDecorTouch(View view, MotionEvent motionEvent) {
        if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
            if (getDialog()!=null){
                clearFocus();
            }

        }
        return false;
    }

    /**
     * Requires binding and cardViewManager, which onViewCreated sets first. The initial scroll to
     * the active row runs before the scroll listener is added.
     */
    private void initCardView() {
        cellTextWatcher = new CellTextWatcher();
        cardViewLayoutManager = new CardViewLayoutManager(getContext());
        cardViewLayoutManager.setInitialPrefetchItemCount(4);
        cardViewLayoutManager.setOrientation(RecyclerView.HORIZONTAL);
        binding.yozoOfficeCardList.setLayoutManager(cardViewLayoutManager);
        // Keeps up to 200 off-screen cards in the view cache, so scrolling back to them reuses
        // them without calling onBindViewHolder again.
        binding.yozoOfficeCardList.setItemViewCacheSize(200);
        binding.yozoOfficeCardList.setHasFixedSize(true);
        binding.yozoOfficeCardList.setNestedScrollingEnabled(false);
        CardItemDecoration itemDecoration = new CardItemDecoration();
        binding.yozoOfficeCardList.addItemDecoration(itemDecoration);
        // Stops RecyclerView from restoring focus to a child after each layout.
        binding.yozoOfficeCardList.setPreserveFocusAfterLayout(false);
        cardAdapter = new CardAdapter(cardViewManager.getDataRowList());
        binding.yozoOfficeCardList.setAdapter(cardAdapter);
        cardViewSnapHelper = new CardViewSnapHelper();
        cardViewSnapHelper.attachToRecyclerView(binding.yozoOfficeCardList);
        scrollToActiveRow();
        binding.yozoOfficeCardList.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Once scrolling settles, the first fully visible card becomes the active row. If
                // no card is fully visible, for example because a card is wider than the list, the
                // first partly visible card is used instead.
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    ReportHelper.reportCurrentTime();
                    activeRowIndex = cardViewLayoutManager.findFirstCompletelyVisibleItemPosition();
                    if (activeRowIndex == RecyclerView.NO_POSITION) {
                        activeRowIndex = cardViewLayoutManager.findFirstVisibleItemPosition();
                    }
                } else if (RecyclerView.SCROLL_STATE_DRAGGING == newState) {
                    clearFocus();
                }
            }
        });
        // The decor touch listener is set only when the dialog and its window exist at this point.
        if (getDialog()!=null&&getDialog().getWindow() != null) {
            getDialog().getWindow().getDecorView().setOnTouchListener(YozoCardViewDialog.this::onDecorTouch);
        }
    }

    /**
     * Runs from the post in resetContentHeight, after the resized layout has happened, and acts on
     * whichever view holds focus at that moment.
     */
    private void scrollFocusedViewToVisible() {
        Dialog dialog = getDialog();
        if (dialog != null) {
            View currentFocus = dialog.getCurrentFocus();
            scrollEditTextToVisible(currentFocus);
        }
    }

    /**
     * Sets the dialog root's height to the activity content child's current height and requests
     * layout. The scroll check is posted so that it reads heights after that layout pass.
     */
    private void resetContentHeight() {
        mChildOfContent.getWindowVisibleDisplayFrame(tempRect);
        rootView.getLayoutParams().height = mChildOfContent.getHeight();
        rootView.requestLayout();
        rootView.post(this::scrollFocusedViewToVisible);
    }

    /**
     * Climbs the parent chain to the nearest RecyclerView, which for a card field is that card's
     * inner list. It then takes the first visible item of that list, not necessarily the focused
     * one, and scrolls the list down by the amount the item's bottom passes the list's height. For
     * example, an item at y=500 with height 300 in a list 700 high gives dy=100. It returns early
     * when there is no focus, no RecyclerView ancestor, no layout manager or no holder.
     */
    private void scrollEditTextToVisible(View currentFocus) {
        if (currentFocus == null) {
            return;
        }
        ViewParent parent = currentFocus.getParent();
        RecyclerView cardInfoList = null;
        while (parent != null) {
            if (parent instanceof RecyclerView) {
                cardInfoList = (RecyclerView) parent;
                break;
            }
            parent = parent.getParent();
        }

        if (cardInfoList == null) {
            return;
        }
        LinearLayoutManager layoutManager = (LinearLayoutManager) cardInfoList.getLayoutManager();
        if (layoutManager == null) {
            return;
        }
        RecyclerView.ViewHolder viewHolder = cardInfoList.findViewHolderForAdapterPosition(layoutManager.findFirstVisibleItemPosition());
        if (viewHolder == null) {
            return;
        }
        int viewBottom = (int) viewHolder.itemView.getY() + viewHolder.itemView.getHeight();
        int viewListHeight = cardInfoList.getHeight();

        int dy = viewBottom - viewListHeight;

        if (dy > 0) {
            cardInfoList.scrollBy(0, dy);
        }

    }

    /**
     * Does nothing while activeRowIndex is -1. It also refreshes firstLastCardOffset, which
     * CardItemDecoration reads. Example: a visible width of 1080 and a card width of 900 give an
     * offset of 90. With a margin of 16, index 3 is scrolled with an offset of 74 and index 0 with
     * 90.
     */
    private void scrollToActiveRow() {

        if (activeRowIndex >= 0) {
            Rect rect = new Rect();
            activity.getWindow().getDecorView().getWindowVisibleDisplayFrame(rect);
            firstLastCardOffset = (rect.width() - cardViewWidth) / 2;
            cardViewLayoutManager.scrollToPositionWithOffset(activeRowIndex, firstLastCardOffset - (activeRowIndex > 0 ? cardViewMargin : 0));
        }
    }

    /**
     * The fold-screen dimensions are used only when DeviceInfo2.isFolded reports true and the
     * helper's windowing mode is 0.
     */
    private void setupCardViewSize() {
        boolean useFoldSize = DeviceInfo2.isFolded(context) && multiWindowHelper.getWindowingMode() == 0;
        cardViewWidth = context.getResources().getDimensionPixelSize(useFoldSize ? R.dimen.yozo_ui_ss_card_view_item_width_fold_screen : R.dimen.yozo_ui_ss_card_view_item_width);
        cardViewMargin = context.getResources().getDimensionPixelSize(useFoldSize ? R.dimen.yozo_ui_ss_card_view_item_margin_fold_screen : R.dimen.yozo_ui_ss_card_view_item_margin);
    }

    /**
     * Rebinds every card only if the width actually changed, because onBindViewHolder reapplies
     * cardViewWidth. The re-scroll is posted so that it runs after that rebind layout.
     */
    private void updateCardViewSize() {
        int oldCardViewWidth = cardViewWidth;
        setupCardViewSize();
        if (oldCardViewWidth != cardViewWidth) {
            //重置数据
            cardAdapter.notifyDataSetChanged();
            binding.yozoOfficeCardList.post(this::scrollToActiveRow);
        }
    }


    /**
     * Nothing is loaded here; the data comes from the CardViewManager created in onViewCreated.
     */
    @Override
    protected void loadData() {

    }

    /**
     * Returns false for every value of showDetailControl.
     */
    @Override
    protected boolean shouldMatchDisplayCutoutMode(boolean showDetailControl) {
        return false;
    }

    @Override
    protected View getTitleView() {
        return binding.yozoIdSsCardViewTitle;
    }

    @Override
    protected View[] getMatchCutoutModeViews() {
        return new View[]{
                binding.yozoIdSsCardViewTitle,
                binding.yozoOfficeCardList
        };
    }

    @Override
    protected View getBackBtnView() {
        // Returns null because this dialog supplies no back button view.
        return null;
    }


    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The Click instance is bound into the layout, which calls its exit and showHelp methods.
        binding = DataBindingUtil.inflate(inflater, R.layout.yozo_office_ss_card_view_layout, container, false);
        binding.setClick(new Click());
        return binding.getRoot();
    }


    /**
     * Skipped for an instance made with the no-argument constructor, because there
     * multiWindowHelper is null.
     */
    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (multiWindowHelper != null) {
            multiWindowHelper.requestUpdate();
            updateCardViewSize();
        }

    }

    /**
     * The re-scroll runs first because it updates firstLastCardOffset. Item decorations are
     * invalidated afterwards so that the first and last cards pick up the new offset.
     */
    @Override
    public void onMultiWindowModeChanged(int windowingMode, int displayWidth, int displayHeight, int displayDensityDpi, int screenWidth, int screenHeight) {
        scrollToActiveRow();
        binding.yozoOfficeCardList.invalidateItemDecorations();
        updateCardViewSize();

    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Sets the dialog style in onCreate, before the dialog is created.
        setStyle(STYLE_NORMAL, R.style.yozo_ui_card_view_dialog_style);


    }

    public void setDocState(String docState) {
        this.docState = docState;
    }


    @Override
    public int show(@NonNull FragmentTransaction transaction, @Nullable String tag) {
        return super.show(transaction, tag);
    }

    @Override
    public void show(@NonNull FragmentManager manager, @Nullable String tag) {
        super.show(manager, tag);
    }

    /**
     * Clearing focus first runs the focus-loss callback. When a field was focused, that callback
     * resets dismissGoToColIndex to -1 before onDismiss reads it.
     */
    @Override
    public void dismiss() {
        clearFocus();
        super.dismiss();
    }

    /**
     * Drops focus when paused, hiding the keyboard and detaching the watcher.
     */
    @Override
    public void onPause() {
        super.onPause();
        clearFocus();
    }

    /**
     * Balances the addOnGlobalLayoutListener call in onStart.
     */
    @Override
    public void onStop() {
        super.onStop();
        mChildOfContent.getViewTreeObserver().removeOnGlobalLayoutListener(onGlobalLayoutListener);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Repeats the removal done in onStop; both depend on mChildOfContent having been set in
        // onStart.
        mChildOfContent.getViewTreeObserver().removeOnGlobalLayoutListener(onGlobalLayoutListener);
    }



    /**
     * When the jump is enabled, takes the first fully visible card, or else the first partly
     * visible one, and maps its position to a sheet row before calling goToCell with
     * dismissGoToColIndex. For example, with the rows list [4, 7, 9] and position 2, goToCell
     * receives row 9. exitCardView runs in every case, before the superclass handles the
     * dismissal.
     */
    @Override
    public void onDismiss(@NonNull DialogInterface dialog) {
        if (dismissJumpOn) {
            int activeChildPosition = cardViewLayoutManager.findFirstCompletelyVisibleItemPosition();
            if (activeChildPosition == -1) {
                activeChildPosition = cardViewLayoutManager.findFirstVisibleItemPosition();
            }
            // Math.max turns NO_POSITION (-1) into 0, so the first data row is used when no card
            // is visible.
            int row = cardViewManager.getDataRowList().get(Math.max(0, activeChildPosition));
            cardViewManager.goToCell(row, dismissGoToColIndex);
        }
        cardViewManager.exitCardView();
        super.onDismiss(dialog);
    }

    /**
     * Converts the sheet's active row into a card position. If that row is not in the list, it is
     * clamped: with rows [2, 5, 9], active row 1 gives 0 and row 12 gives 2. Row 6 lies between
     * data rows, so the value stays -1 and no initial scroll happens. get(0) requires the data row
     * list to be non-empty.
     */
    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        rootView = view;

        cardViewManager = new CardViewManager();
        int activeRow = cardViewManager.getActiveRow();
        activeRowIndex = cardViewManager.getDataRowList().indexOf(activeRow);
        if (activeRowIndex == -1) {
            int firstRow = cardViewManager.getDataRowList().get(0);
            if (activeRow < firstRow) {
                activeRowIndex = 0;
            } else {
                int lastRow = cardViewManager.getDataRowList().get(cardViewManager.getDataRowList().size() - 1);
                if (activeRow > lastRow) {
                    activeRowIndex = cardViewManager.getDataRowList().size() - 1;
                }

            }
        }
        // Headers must be loaded before initCardView attaches the adapters that read them.
        headerArray = cardViewManager.getHeaderValue();
        NightModeHelper.setViewNightMode(activity, binding.yozoIdSsCardViewHelp, 0);
        VivoPhoneToolsUtil.setFontWeight(binding.yozoIdSsCardViewExit, 75);

        initCardView();

    }

    @Override
    public void onStart() {
        super.onStart();
        // requireNonNull throws if the dialog is no longer attached to an activity.
        mChildOfContent = ((ViewGroup) Objects.requireNonNull(getActivity()).findViewById(android.R.id.content)).getChildAt(0);
        mChildOfContent.getViewTreeObserver().addOnGlobalLayoutListener(onGlobalLayoutListener);
        // Applies the height once immediately, without waiting for the first global layout
        // callback.
        resetContentHeight();
        if (getDialog()!=null&&getDialog().getWindow() != null) {
            // Makes the dialog window fill the screen in both directions.
            getDialog().getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        }


    }

    /**
     * Hides the keyboard through the window token of the given view.
     */
    public void hideSoftInputWindow(View focusView) {
        InputMethodManager inputMethodManager = (InputMethodManager) focusView.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        inputMethodManager.hideSoftInputFromWindow(focusView.getWindowToken(), 0);

    }

    /**
     * Holds the click handlers called from the data-bound layout. exit leaves dismissJumpOn true,
     * so closing jumps to the visible card's row. showHelp ignores calls that Utils.isFastClick
     * rejects and shows the help dialog as a child fragment.
     */
    public class Click {
        public void exit() {
            ReportHelper.reportDocStatButton(docState, ReportHelper.SSCardBtnName.Close.getName());
            dismiss();
        }

        public void showHelp() {
            if (Utils.isFastClick()) {
                return;
            }
            ReportHelper.reportDocStatButton(docState, ReportHelper.SSCardBtnName.Help.getName());
            YozoCardViewHelpDialog cardViewHelpDialog = new YozoCardViewHelpDialog();
            cardViewHelpDialog.show(getChildFragmentManager(), "");
        }
    }

    /**
     * Holds one card: its title, its inner list of fields, and the container whose width is set on
     * every bind.
     */
    private static class CardViewHolder extends RecyclerView.ViewHolder {

        public RecyclerView cardInfoList;
        public TextView cardTitleView;
        public ViewGroup cardView;

        public CardViewHolder(@NonNull View itemView) {
            super(itemView);
            cardInfoList = itemView.findViewById(R.id.card_info_list);
            cardTitleView = itemView.findViewById(R.id.card_title);
            cardView = itemView.findViewById(R.id.card_view);
        }
    }

    /**
     * Holds one field row: the header title, the editor, the lock and location icons, and the
     * editor's surrounding layout.
     */
    private static class CardInfoViewHolder extends RecyclerView.ViewHolder {

        public TextView titleView;
        public EditText editView;
        public ImageView cellLockView;
        public ImageView cellLocationView;
        public ViewGroup editLayout;

        public CardInfoViewHolder(@NonNull View itemView) {
            super(itemView);
            titleView = itemView.findViewById(R.id.yozo_id_ss_card_view__title);
            editView = itemView.findViewById(R.id.yozo_id_ss_card_view_editor);
            editLayout = itemView.findViewById(R.id.yozo_id_edit_layout);
            cellLockView = itemView.findViewById(R.id.yozo_id_ss_card_view_lock);
            cellLocationView = itemView.findViewById(R.id.yozo_id_ss_card_view_location);
        }
    }

    /**
     * Maps each adapter position to a sheet row through rowsList, which is the list returned by
     * getDataRowList.
     */
    private class CardAdapter extends RecyclerView.Adapter<CardViewHolder> {
        List<Integer> rowsList;

        public CardAdapter(List<Integer> rowValue) {
            this.rowsList = rowValue;
        }

        @NonNull
        @Override
        public CardViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.yozo_office_ss_card_view_item, parent, false);
            return new CardViewHolder(view);

        }

        @Override
        public int getItemCount() {
            return rowsList.size();
        }

        @Override
        public void onBindViewHolder(@NonNull CardViewHolder holder, int position) {
            ViewGroup.LayoutParams layoutParams = holder.cardView.getLayoutParams();
            // The width is reapplied on every bind, so notifyDataSetChanged in updateCardViewSize
            // resizes cards that already exist.
            layoutParams.width = cardViewWidth;
            VivoPhoneToolsUtil.setFontWeight(holder.cardTitleView, 60);
            int rowIndex = rowsList.get(position);
            // The inner layout manager is created once per holder and kept across rebinds.
            if (holder.cardInfoList.getLayoutManager() == null) {
                LinearLayoutManager layoutManager = new LinearLayoutManager(holder.itemView.getContext());
                layoutManager.setOrientation(RecyclerView.VERTICAL);
                holder.cardInfoList.setLayoutManager(layoutManager);
                holder.cardInfoList.setNestedScrollingEnabled(false);
            }

            // A holder that is rebound to the same row only refreshes its existing adapter. Any
            // other row gets a new CardInfoAdapter, because rowIndex is final in that class.
            CardInfoAdapter cardInfoAdapter = (CardInfoAdapter) holder.cardInfoList.getAdapter();
            if (cardInfoAdapter != null && cardInfoAdapter.rowIndex == rowIndex) {
                cardInfoAdapter.notifyDataSetChanged();
            } else {
                cardInfoAdapter = new CardInfoAdapter(rowIndex);
                holder.cardInfoList.setAdapter(cardInfoAdapter);
            }
            // Displays rowIndex + 1, so row index 0 is shown as 1.
            holder.cardTitleView.setText(getResources().getString(com.syrotro.upgrade.R.string.yozo_ui_text_ss_card_view_row_title, rowIndex + 1));
        }
    }

    /**
     * Binds the fields of one row, one item per entry in getDataColList.
     */
    private class CardInfoAdapter extends RecyclerView.Adapter<CardInfoViewHolder> {

        private final int rowIndex;

        public CardInfoAdapter(int rowIndex) {
            this.rowIndex = rowIndex;
        }

        @Override
        public int getItemCount() {
            return cardViewManager.getDataColList().size();
        }

        @Override
        public void onBindViewHolder(@NonNull CardInfoViewHolder holder, int position) {
            NightModeHelper.setViewNightMode(activity, holder.cellLocationView, 0);
            VivoPhoneToolsUtil.setFontWeight(holder.titleView, 65);
            int colIndex = cardViewManager.getDataColList().get(position);
            CardViewCellValue cellValue = cardViewManager.getCellValue(rowIndex, colIndex);
            // headerArray is read by list position, and carriage returns and line feeds are
            // removed so that the title is a single line of text.
            holder.titleView.setText(headerArray[position].replaceAll("\r|\n", ""));
            holder.cellLockView.setVisibility(cellValue.isProtected() ? View.VISIBLE : View.GONE);

            // A field accepts typing only when its cell has no validation, is not a formula and is
            // not protected.
            boolean isEditTextEnable = !cellValue.isHasValidation() && !cellValue.isFormula() && !cellValue.isProtected();


            holder.editLayout.setBackgroundResource(cellValue.isProtected() ? R.drawable.yozo_ui_ss_card_view_edit_background_locked : R.drawable.yozo_ui_ss_card_view_edit_background_normal);
            holder.editView.setHint(cellValue.isProtected() ? R.string.yozo_ui_text_ss_card_view_edit_hint_locked : com.syrotro.upgrade.R.string.yozo_ui_text_ss_card_view_edit_hint);
            holder.editView.setHintTextColor(getResources().getColor(cellValue.isProtected() ? com.syrotro.appres.R.color.yozo_ui_ss_card_view_hint_text_color_locked : com.syrotro.appres.R.color.yozo_ui_ss_card_view_hint_text_color));
            holder.editView.setTextColor(getResources().getColor(cellValue.isProtected() ? com.syrotro.appres.R.color.yozo_ui_ss_card_view_edit_text_color_locked : com.syrotro.upgrade.R.color.black));
            holder.editView.setTextIsSelectable(isEditTextEnable);
            holder.editView.setFocusable(isEditTextEnable);
            holder.editView.setCursorVisible(isEditTextEnable);
            holder.editView.setEnabled(isEditTextEnable);
            holder.editView.setClickable(isEditTextEnable);
            holder.editView.setLongClickable(isEditTextEnable);
            holder.editView.setText(cellValue.getCellValueStr());

            // Because a disabled editor does not take taps, the surrounding layout handles them
            // instead: a protected cell shows a toast, a validation or formula cell opens the edit
            // popup, and any other cell gets no click listener.
            holder.editLayout.setOnClickListener(cellValue.isProtected() ? this::showProtectedToast : ((cellValue.isHasValidation() || cellValue.isFormula()) ? view -> showEditPop(colIndex, view) : null));
            // The lambda captures the cellValue read during this bind; the watcher later uses it
            // to restore text.
            holder.editView.setOnFocusChangeListener((view, hasFocus) -> onEditFocusChanged(holder, colIndex, cellValue, view, hasFocus));
            holder.cellLocationView.setOnClickListener(view -> onLocationClicked(colIndex, view));

        }

        private void showProtectedToast(View view) {
            ToastUtil.showShort(YozoCardViewDialog.this.getResources().getString(R.string.yozo_ui_text_ss_card_view_protected));
        }

        /**
         * On focus loss, the column is reset and the watcher is emptied and detached. On focus
         * gain, the column is recorded and the watcher is initialised before it is attached, so
         * its first afterTextChanged already has a target.
         */
        private void onEditFocusChanged(CardInfoViewHolder holder, int colIndex, CardViewCellValue cellValue, View view, boolean hasFocus) {
            holder.editLayout.setBackgroundResource(hasFocus ? R.drawable.yozo_ui_ss_card_view_edit_background_editing : R.drawable.yozo_ui_ss_card_view_edit_background_normal);
            if (!hasFocus) {
                dismissGoToColIndex = -1;
                cellTextWatcher.dispose();
                holder.editView.removeTextChangedListener(cellTextWatcher);
                hideSoftInputWindow(view);
            } else {
                ReportHelper.reportDocStatButton(docState, ReportHelper.SSCardBtnName.Edit.getName());
                // The column is looked up from the holder's current adapter position rather than
                // from the captured colIndex.
                dismissGoToColIndex = cardViewManager.getDataColList().get(holder.getAdapterPosition());
                cellTextWatcher.init(rowIndex, colIndex, cellValue, holder, this);
                holder.editView.addTextChangedListener(cellTextWatcher);
                cardViewSnapHelper.snapToTargetFocusedView();
            }
        }

        /**
         * The callback is replaced on every call, so the shared popup always acts on this
         * adapter's row and the tapped column.
         */
        private void showEditPop(int colIndex, View view) {
            if (editPop == null) {
                editPop = new EditPop(context);
            }
            editPop.setCallBack(() -> goToCellAndDismiss(colIndex));
            editPop.showPopWindow(view);
        }

        /**
         * Moves the selection to this exact cell and turns off the jump in onDismiss, so the
         * visible card's row does not override it.
         */
        private void onLocationClicked(int colIndex, View view) {
            ReportHelper.reportDocStatButton(docState, ReportHelper.SSCardBtnName.Location.getName());
            cardViewManager.goToCell(rowIndex, colIndex);
            dismissJumpOn = false;
            dismiss();
        }


        /**
         * Same as onLocationClicked, but also marks the sheet as edited through setEdited(true).
         */
        private void goToCellAndDismiss(int colIndex) {
            cardViewManager.goToCell(rowIndex, colIndex);
            cardViewManager.setEdited(true);
            dismissJumpOn = false;
            dismiss();
        }

        @NonNull
        @Override
        public CardInfoViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

            View inflate = LayoutInflater.from(parent.getContext()).inflate(R.layout.yozo_office_ss_card_view_row_info_item, parent, false);
            return new CardInfoViewHolder(inflate);
        }
    }

    /**
     * Gives every card cardViewMargin on both sides. The first card gets firstLastCardOffset on
     * its left and the last card gets it on its right. With a single card, only the first branch
     * matches, so its right side keeps the margin. NO_POSITION (-1) matches neither branch.
     */
    private class CardItemDecoration extends RecyclerView.ItemDecoration {

        @Override
        public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
            RecyclerView.Adapter<?> adapter = parent.getAdapter();
            if (adapter == null) {
                return;
            }
            int position = parent.getChildAdapterPosition(view);
                //第一个cardView和最后一个cardView不使用margin
                int left = cardViewMargin;
                int right = cardViewMargin;
                if (position == 0) {
                    left = firstLastCardOffset;
                } else if (position == adapter.getItemCount() - 1) {
                    right = firstLastCardOffset;
                }
            outRect.set(left, 0, right, 0);
        }
    }

    /**
     * A transparent background together with focusable and outside-touchable settings lets a tap
     * outside close the popup. Clipping is disabled, so the popup may be placed partly outside the
     * screen bounds.
     */
    private static class EditPop extends PopupWindow implements View.OnClickListener {

        Context context;
        View contentView;
        EditPopCallBack callBack;

        public EditPop(Context context) {
            super(context);
            this.context = context;
            setBackgroundDrawable(new ColorDrawable(0x00000000));
            setTouchable(true);
            setFocusable(true);
            setOutsideTouchable(true);
            setClippingEnabled(false);
            LayoutInflater inflate = LayoutInflater.from(context);
            contentView = inflate.inflate(R.layout.yozo_ui_popwindow_card_view_edit_layout, null);
            setContentView(contentView);
            contentView.findViewById(R.id.tv_edit).setOnClickListener(this);
            // Any touch on the content view itself dismisses the popup. The listener returns
            // false, leaving the event to the view's normal handling.
            contentView.setOnTouchListener(this::onContentTouch);
        }

        private boolean onContentTouch(View view, MotionEvent motionEvent) {
            dismiss();
            return false;
        }

        @Override
        public void onClick(View v) {
            // The callback runs only for the tv_edit view and only once setCallBack has been
            // called.
            if (v.getId() == R.id.tv_edit && callBack != null) {
                callBack.onEditClick();
            }
        }

        public void setCallBack(EditPopCallBack callBack) {
            this.callBack = callBack;
        }

        /**
         * Measures the content unconstrained, then centres it horizontally over the anchor and
         * places it above the anchor, overlapping by its bottom padding less 4 dp. Example: anchor
         * x=100, width 600 and popup width 200 give x=300. Anchor y=800, height 120, padding 10
         * and 4 dp=12 px give y=678.
         */
        public void showPopWindow(View view) {
            if (isShowing()) {
                dismiss();
            }
            contentView.measure(0, 0);
            int width = contentView.getMeasuredWidth();
            int height = contentView.getMeasuredHeight();
            int[] location = new int[2];
            view.getLocationInWindow(location);
            showAtLocation(view, Gravity.START | Gravity.TOP, location[0] + (view.getWidth() - width) / 2, location[1] - height + contentView.getPaddingBottom() - Utils.dip2px(context, 4));
        }
    }

    /**
     * Implemented by the lambda in showEditPop that jumps to the cell and closes the dialog.
     */
    private interface EditPopCallBack {
        void onEditClick();
    }

    /**
     * Its target fields are valid only between init on focus gain and dispose on focus loss;
     * dispose sets the indices to -1 and the references to null.
     */
    private class CellTextWatcher implements TextWatcher {
        int rowIndex;
        int colIndex;
        CardViewCellValue cellValue;
        CardInfoViewHolder holder;
        CardInfoAdapter cardInfoAdapter;

        public void dispose() {
            rowIndex = -1;
            colIndex = -1;
            cellValue = null;
            holder = null;
            cardInfoAdapter = null;
        }


        /**
         * Cleared while a rejected edit is reverted, because setText itself calls afterTextChanged
         * again.
         */
        boolean listenerOn = true;

        public void init(int rowIndex, int colIndex, CardViewCellValue cellValue, CardInfoViewHolder holder, CardInfoAdapter cardInfoAdapter) {
            this.rowIndex = rowIndex;
            this.colIndex = colIndex;
            this.cellValue = cellValue;
            this.holder = holder;
            this.cardInfoAdapter = cardInfoAdapter;
        }


        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        /**
         * Writes the whole text to the cell on every change. If CardViewManager refuses the value,
         * the text is reset to the cell's string from bind time. Otherwise, for a merged cell, the
         * other cells of the range are refreshed: columns within this card and rows across cards.
         * For a range of rows 3–4 and columns 1–2 edited at (3, 1), column 2's item and row 4's
         * card are notified. The refresh is skipped while the outer list is computing a layout,
         * and exceptions are logged rather than thrown.
         */
        @Override
        public void afterTextChanged(Editable s) {
            if (!listenerOn) {
                return;
            }
            boolean suc = cardViewManager.setCellValue(rowIndex, colIndex, s.toString());
            if (!suc) {
                //阻断调用
                listenerOn = false;
                holder.editView.setText(cellValue.getCellValueStr());
                listenerOn = true;
                return;
            }
            if (cellValue.getMergeCellRange() == null || binding.yozoOfficeCardList.isComputingLayout()) {
                return;
            }
            try {
                int mergeTopRow = cellValue.getMergeCellRange().getStartRow();
                int mergeLeftCol = cellValue.getMergeCellRange().getStartColumn();
                int mergeBottomRow = cellValue.getMergeCellRange().getEndRow();
                int mergeRightCol = cellValue.getMergeCellRange().getEndColumn();
                // Each loop runs only when the range spans more than one column, or more than one
                // row, and skips the edited cell's own index. Indices missing from the data lists,
                // which give -1, are ignored.
                if (mergeLeftCol < mergeRightCol) {
                    for (int i = mergeLeftCol; i <= mergeRightCol; i++) {
                        if (i == colIndex) {
                            continue;
                        }
                        int indexOf = YozoCardViewDialog.this.cardViewManager.getDataColList().indexOf(i);
                        if (indexOf >= 0) {
                            cardInfoAdapter.notifyItemChanged(indexOf);
                        }
                    }
                }
                if (mergeTopRow < mergeBottomRow) {
                    for (int i = mergeTopRow; i <= mergeBottomRow; i++) {
                        if (i == rowIndex) {
                            continue;
                        }
                        int indexOf = YozoCardViewDialog.this.cardViewManager.getDataRowList().indexOf(i);
                        if (indexOf >= 0) {
                            cardAdapter.notifyItemChanged(indexOf);
                        }
                    }
                }
            } catch (Exception e) {
                ErrorLogger.writeException(e);
            }
        }
    }
}
