package com.syrotro;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import com.syrotro.ui.device.ProgressBarStyler;
import com.syrotro.tools.CommonUtils;
import com.torviria.widget.vlinearmenu.VLinearMenuView.OnItemClickListener;
import com.syrotro.ui.swipe.OnItemLongClickListener;
import com.syrotro.ui.swipe.OnItemMenuClickListener;
import com.syrotro.ui.swipe.SwipeMenu;
import com.syrotro.ui.swipe.SwipeMenuBridge;
import com.syrotro.ui.swipe.SwipeMenuCreator;
import com.syrotro.ui.swipe.SwipeMenuItem;
import com.syrotro.ui.swipe.SwipeRecyclerView;
import com.syrotro.ui.swipe.adapter.MainAdapter;
import com.syrotro.ui.swipe.widget.YozoListItemDecoration;
import com.syrotro.ui.widget.HorizontalNumberPicker;
import com.syrotro.ui.widget.OptionGroupAdapterAbstract;
import com.syrotro.ui.widget.OptionGroupRecyclerView;
import com.syrotro.vivo.office.R;
import emo.commonobj.style.StyleData;
import emo.wp.funcs.bookmark.BookmarkTools;
import com.syrotro.ParaStyleModel;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

public class ViewControllerWP extends ViewControllerBase
        implements AppFrameActivityAbstract.ViewModeCallback {
    private class WpEditFontNameOption extends CommonEditFontNameOption {

        @Override
        String getDefaultFont() {
            // Element 1 of value 55 is the default font; without a value the default is null.
            final Object[] actionValue = (Object[]) getActionValue(55);
            if (actionValue != null) {
                return (String) actionValue[1];
            }
            return null;
        }
    }

    private class WpParaStyleOption extends OptionAbstract
            implements OptionGroupRecyclerView.Callback {

        private OptionGroupRecyclerView detailView;
        private HashMap<String, StyleData> styleMap;
        private String[] validNames;
        private ParaStyleModel styleModel;

        private boolean checkedParaStyle = false;

        WpParaStyleOption() {
            super(activity.getResources().getString(R.string.yozo_ui_text_wp_text_style));
            detailView = (OptionGroupRecyclerView) View.inflate(activity, R.layout
                    .yozo_ui_option_page_layout_wp_edit_para_style, null);
            styleModel = (ParaStyleModel) activity.getActionValue(45);
            styleMap = styleModel.getStyleMap();
            validNames = styleModel.getStyleNames();
            detailView.setCallback(this);
            detailView.setData(new OptionGroupAdapterAbstract.GetDataCallback() {
                @Override
                public Object getItem(int pos) {
                    // Each row is {position, group id, style name, null, StyleData}. StyleData is
                    // null when the map has no entry for that name.
                    return new Object[]{pos,
                            R.id.yozo_ui_wp_option_id_text_style,
                            validNames[pos], null,
                            styleMap.get(validNames[pos])
                    };
                }

                @Override
                public int getItemCount() {
                    // A null name array yields an empty list instead of failing.
                    return validNames != null ? validNames.length : 0;
                }
            });
        }

        /**
         * Returns the last matching index, or -1 when the name is null-mismatched or absent.
         */
        private int getItemPos(String name) {
            int pos = -1;
            for (int i = 0; i < validNames.length; i++) {
                if (TextUtils.equals(name, validNames[i])) {
                    pos = i;
                }
            }
            return pos;
        }

        @Override
        public View getView() {
            return detailView;
        }

        @Override
        void setViewState(Object parameter) {
            // Re-reads the style model each time the page is shown, so names and positions match
            // the current document.
            styleModel = (ParaStyleModel)
                    activity.getActionValue(45);
            styleMap = styleModel.getStyleMap();
            validNames = styleModel.getStyleNames();
            String paraStyle = (String) getActionValue(64);
            int pos = getItemPos(paraStyle);
            // The checkedParaStyle flag skips one re-check and scroll right after the user picked
            // a style, so the list does not jump under the finger. The flag is cleared on every
            // call.
            if (pos != -1 && !checkedParaStyle) {
                detailView.setGroupCheckedItem(R.id.yozo_ui_wp_option_id_text_style, pos);
                LinearLayoutManager manager = (LinearLayoutManager) detailView.getLayoutManager();
                // getLayoutManager can return null, so the scroll is skipped in that case; the
                // checked item is still set.
                if (manager != null) {
                    // An offset of 0 brings the current style to the top of the list.
                    manager.scrollToPositionWithOffset(pos, 0);
                    detailView.scrollToPosition(pos);
                }
            }
            checkedParaStyle = false;
        }

        @Override
        public void onItemClicked(OptionGroupRecyclerView view, int index) {
        }

        @Override
        public void onGroupCheckedChanged(OptionGroupRecyclerView view, int groupId, int checkedIndex) {
            if (groupId == R.id.yozo_ui_wp_option_id_text_style) {
                // Applies the chosen style, then marks it checked and raises checkedParaStyle so
                // the next setViewState leaves the list position alone.
                performAction(64, validNames[checkedIndex]);
                detailView.setGroupCheckedItem(R.id.yozo_ui_wp_option_id_text_style, checkedIndex);
                checkedParaStyle = true;
            }
        }

        @Override
        public void onItemCheckedChanged(OptionGroupRecyclerView view, int index,
                                         boolean checked) {
        }
    }

    private class WpLineSpaceOption extends OptionAbstract
            implements View.OnClickListener, HorizontalNumberPicker.Callback {

        private ScrollView detailView;

        WpLineSpaceOption() {
            super(activity.getResources().getString(R.string.yozo_ui_pg_option_line_space));
            detailView = (ScrollView) View.inflate(activity, R.layout
                    .yozo_ui_option_page_layout_wp_edit_line_space, null);
            detailView.findViewById(R.id.linespace_single).setOnClickListener(this);
            detailView.findViewById(R.id.linespace_singles).setOnClickListener(this);
            detailView.findViewById(R.id.linespace_double).setOnClickListener(this);
            ((HorizontalNumberPicker)
                    detailView.findViewById(R.id.yozo_ui_wp_edit_number_picker))
                    .setCallback(this);
        }

        /**
         * Exactly one preset is selected for a known id; any other id, such as -1, clears all
         * three.
         */
        private void setButtonState(int id) {
            View singleBtn = detailView.findViewById(R.id.linespace_single);
            View singlesBtn = detailView.findViewById(R.id.linespace_singles);
            View doubleBtn = detailView.findViewById(R.id.linespace_double);
            if (id == R.id.linespace_single) {
                singleBtn.setSelected(true);
                singlesBtn.setSelected(false);
                doubleBtn.setSelected(false);
            } else if (id == R.id.linespace_singles) {
                singleBtn.setSelected(false);
                singlesBtn.setSelected(true);
                doubleBtn.setSelected(false);
            } else if (id == R.id.linespace_double) {
                singleBtn.setSelected(false);
                singlesBtn.setSelected(false);
                doubleBtn.setSelected(true);
            } else {
                singleBtn.setSelected(false);
                singlesBtn.setSelected(false);
                doubleBtn.setSelected(false);
            }
        }

        @Override
        public View getView() {
            return detailView;
        }

        @Override
        void setViewState(Object parameter) {
            HorizontalNumberPicker picker = detailView.findViewById(R.id.yozo_ui_wp_edit_number_picker);
            final Object[] actionValue = (Object[]) getActionValue(55);
            if (actionValue != null) {
                //排除-1.0F和0这类特殊值
                float cursorLineSpace = (float) actionValue[10];
                // Keeps only quarter steps and drops the 0 and -1 special values. For example 1.25
                // gives 125 % 25 == 0 and is shown on the picker, while 1.1 gives a nonzero
                // remainder and clears the picker.
                if (cursorLineSpace != 0 && cursorLineSpace != -1 && (cursorLineSpace * 100) % 25 == 0) {
                    picker.setSelectedValue(cursorLineSpace);
                } else {
                    picker.clearSelectedValue();
                }
                // Exact float matches, so only 1, 1.5 and 2 light a preset button. Any other
                // spacing, including picker values such as 1.25, leaves all three unselected.
                setButtonState(cursorLineSpace == 1 ? R.id.linespace_single :
                        cursorLineSpace == 1.5f ? R.id.linespace_singles :
                                cursorLineSpace == 2 ? R.id.linespace_double : -1);
            }
        }

        @Override
        public void onClick(View v) {
            int id = v.getId();
            HorizontalNumberPicker picker = detailView.findViewById
                    (R.id.yozo_ui_wp_edit_number_picker);
            if (id == R.id.linespace_single) {
                // Each preset applies the spacing, highlights its button and moves the picker to
                // the same value so the three controls agree.
                performAction(79, 1.0F);
                setButtonState(id);
                picker.setSelectedValue(1f);
            } else if (id == R.id.linespace_singles) {
                performAction(79, 1.5f);
                setButtonState(id);
                picker.setSelectedValue(1.5f);

            } else if (id == R.id.linespace_double) {
                performAction(79, 2.0F);
                setButtonState(id);
                picker.setSelectedValue(2f);
            }
        }

        @Override
        public void onValueChanged(HorizontalNumberPicker picker, float newValue) {
            // Free picker values are applied directly; the preset buttons only follow when the
            // value is exactly 1, 1.5 or 2.
            performAction(79, newValue);
            setButtonState(newValue == 1 ? R.id.linespace_single :
                    newValue == 1.5f ? R.id.linespace_singles :
                            newValue == 2 ? R.id.linespace_double : -1);
        }
    }

    private class WpCountWordsOption extends OptionAbstract implements CompoundButton.OnCheckedChangeListener {

        //当前item的内容
        private List list = new ArrayList();
        private View detailView;
        private ListView listView;
        private ProgressBar loadingProgressBar;
        //当前使用的自定义的适配器
        private CountWordsAdapter adapter;
        private CheckBox checkBox;
        private ArrayList<CountModel> arrayList = new ArrayList<CountModel>();

        WpCountWordsOption() {
            super(activity.getResources().getString(com.syrotro.vivo.pdf.R.string
                    .yozo_ui_wp_option_text_view_count));
            this.detailView = LayoutInflater.from(activity).inflate(R.layout
                    .yozo_ui_count_words_layout, null);
            this.listView = (ListView) detailView.findViewById(R.id
                    .yozo_ui_count_words_listView);
            checkBox = (CheckBox) detailView.findViewById(R.id
                    .count_words_check_box);
            loadingProgressBar = (ProgressBar) detailView.findViewById(R.id.count_word_progress_bar);
            ProgressBarStyler.applyVigourStyle(loadingProgressBar);
            Drawable drawable = activity.getResources()
                    .getDrawable(R.drawable
                            .yozo_ui_check_box_wp_selector);
            int pxWidth = activity.getResources()
                    .getDimensionPixelSize(R.dimen
                            .yozo_ui_count_words_button_width);
            // setCompoundDrawables draws using the drawable's own bounds, so a square of pxWidth
            // pixels is set first. Without bounds, the icon would not show at the intended size.
            drawable.setBounds(0, 0, pxWidth, pxWidth);
            checkBox.setCompoundDrawables(drawable,
                    null, null, null);
            checkBox.setOnCheckedChangeListener(this);
        }

        @Override
        public View getView() {
            return detailView;
        }

        @Override
        void setViewState(Object parameter) {
            // The adapter is assigned after the load starts. This works because the posted refresh
            // can only run on the UI thread after this method returns, as long as this method is
            // itself called on the UI thread.
            initData();
            //创建适配器并设置到列表
            adapter = new CountWordsAdapter(arrayList, activity);
            listView.setAdapter(adapter);
        }

        private void initData() {
            initCaculateList();
        }

        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean
                isChecked) {
            initData();
            adapter.notifyDataSetChanged();
        }

        /**
         * Runs on the UI thread through loadingProgressBar.post. It refills arrayList in place, so
         * the adapter, which holds the same list object, sees the new rows once notified.
         */
        private Runnable updateUiTask = new Runnable() {
            @Override
            public void run() {
                TypedArray array = activity
                        .getResources().obtainTypedArray(R.array.yozo_ui_option_wp_view_count_words);
                arrayList.clear();
                for (int i = 0; i < array.length(); i++) {
                    CountModel countModel = new CountModel();
                    countModel.setType(array.getString(i));
                    // When no count list came back, each row still gets its label but its text
                    // stays null.
                    if (list != null) {
                        // Reads list entries from index 1 onward, so entry 0 is never shown. The
                        // list needs at least array.length() + 1 entries; with four labels it
                        // reads indices 1 to 4.
                        countModel.setText(Integer.toString((int) list.get(i + 1)));
                    }
                    arrayList.add(countModel);
                }
                adapter.notifyDataSetChanged();
                //获取资源成功，停止progress加载动画
                if (loadingProgressBar.getVisibility() == View.VISIBLE) {
                    loadingProgressBar.setVisibility(View.GONE);
                }
                getView().invalidate();
            }
        };

        /**
         * The counts are fetched on a background looper, and only the UI refresh is posted back to
         * the main thread.
         */
        private void initCaculateList() {
            HandlerThread thread = new HandlerThread("get_words_thread");
            thread.start();
            // The spinner is shown only while no rows exist yet. A later reload, such as after
            // toggling the checkbox, keeps the old rows visible until the new ones arrive.
            if (arrayList != null && arrayList.size() == 0) {
                loadingProgressBar.setVisibility(View.VISIBLE);
            }
            Handler handler = new Handler(thread.getLooper()) {
                @Override
                public void handleMessage(@NonNull Message msg) {
                    if (msg.what == 1) {
                        // The checkbox picks which count set is read: 642 when checked, 643
                        // otherwise.
                        if (checkBox.isChecked()) {
                            list = (List) outerWp().getActionValue(
                                    642);
                        } else {
                            list = (List) outerWp().getActionValue(
                                    643);
                        }
                    }
                    // Posted for every message, even when msg.what is not 1, so the spinner is
                    // always hidden afterwards.
                    loadingProgressBar.post(updateUiTask);
                }
            };
            handler.sendEmptyMessage(1);
        }

        class CountModel {
            private String type;
            private String text;

            public String getText() {
                return text;
            }

            public String getType() {
                return type;
            }

            public void setText(String text) {
                this.text = text;
            }

            public void setType(String type) {
                this.type = type;
            }
        }

        //优化ListView效率
        class ViewHolder {
            private TextView type;
            private TextView text;
        }

        /**
         * The adapter reads the list it was given at each call, so in-place changes show after
         * notifyDataSetChanged.
         */
        private class CountWordsAdapter extends BaseAdapter {
            private ArrayList<CountModel> arrayList;
            private Context context;

            public CountWordsAdapter(ArrayList<CountModel>
                                             arrayList, Context context) {
                this.arrayList = arrayList;
                this.context = context;
            }

            @Override
            public int getCount() {
                return arrayList == null ? 0 : arrayList.size();
            }

            @Override
            public Object getItem(int i) {
                // With no list, 0 is returned in place of a row object.
                return arrayList == null ? 0 : arrayList.get(i);
            }

            @Override
            public long getItemId(int i) {
                return i;
            }

            @Override
            public View getView(int i, View view, ViewGroup viewGroup) {
                ViewHolder viewHolder;
                //判断是否有可复用的view
                if (view == null) {
                    view = LayoutInflater.from(context)
                            .inflate(R.layout
                                    .yozo_ui_count_words_layout_item, null);
                    viewHolder = new ViewHolder();
                    viewHolder.type = (TextView) view.findViewById(R.id.yozo_ui_count_words_type);
                    viewHolder.text = (TextView) view.findViewById(R.id.yozo_ui_count_words_text);
                    view.setTag(viewHolder);
                } else {
                    viewHolder = (ViewHolder) view.getTag();
                }
                // Rows are filled only when a list exists; otherwise the recycled view keeps its
                // old text.
                if (arrayList != null) {
                    CountModel countModel = arrayList.get(i);
                    viewHolder.type.setText(countModel.getType());
                    viewHolder.text.setText(countModel.getText());
                }
                return view;
            }
        }

        /**
         * Gives the handler subclass, whose own `this` is the Handler, a direct reference to the
         * enclosing controller.
         */
        final ViewControllerWP outerWp() {
            return ViewControllerWP.this;
        }
    }


    private class WpPictureOption extends OptionAbstract
            implements View.OnClickListener, OptionGroupRecyclerView.Callback {

        /**
         * Pairs each border-color view id with its resolved color. The table is built when the
         * option object is created, because it reads resources through activity.
         */
        private final int[][] BORDER_COLOR_MAP = new int[][]{
                {R.id.yozo_ui_wp_option_id_picture_border_color_none,
                        activity.getResources().getColor(com.syrotro.vivo.pdf.R.color.yozo_ui_color_none)},
                {R.id.yozo_ui_wp_option_id_picture_border_color_black,
                        activity.getResources().getColor(com.syrotro.vivo.pdf.R.color.yozo_ui_color_black)},
                {R.id.yozo_ui_wp_option_id_picture_border_color_green,
                        activity.getResources().getColor(com.syrotro.vivo.pdf.R.color.yozo_ui_color_green)},
                {R.id.yozo_ui_wp_option_id_picture_border_color_yellow,
                        activity.getResources().getColor(com.syrotro.vivo.pdf.R.color.yozo_ui_color_yellow)},
                {R.id.yozo_ui_wp_option_id_picture_border_color_red,
                        activity.getResources().getColor(com.syrotro.vivo.pdf.R.color.yozo_ui_color_red)},
        };

        /**
         * Rows pair a shadow value with its view id. The values are not contiguous (0, 1, 3, 9,
         * 7), so lookups must go through the table rather than by row index.
         */
        private final int[][] SHAPE_EFFECT_SHADOW_MAP = new int[][]{
                {0,
                        R.id.yozo_ui_wp_option_id_picture_shade_08},
                {1,
                        R.id.yozo_ui_wp_option_id_picture_shade_01},
                {3,
                        R.id.yozo_ui_wp_option_id_picture_shade_02},
                {9,
                        R.id.yozo_ui_wp_option_id_picture_shade_03},
                {7,
                        R.id.yozo_ui_wp_option_id_picture_shade_04},
        };

        /**
         * Row order follows the buttons on screen, not the value, so 4 comes before 3.
         */
        private final int[][] SHAPE_BORDER_TYPE_MAP = new int[][]{
                {0, R.id.yozo_ui_wp_option_id_picture_border_type_01},
                {1, R.id.yozo_ui_wp_option_id_picture_border_type_02},
                {2, R.id.yozo_ui_wp_option_id_picture_border_type_03},
                {4, R.id.yozo_ui_wp_option_id_picture_border_type_04},
                {3, R.id.yozo_ui_wp_option_id_picture_border_type_05},
        };

        private final int[][] SHAPE_BORDER_WIDTH_MAP = new int[][]{
                {1, R.id.yozo_ui_wp_option_id_picture_border_width_01},
                {2, R.id.yozo_ui_wp_option_id_picture_border_width_02},
                {3, R.id.yozo_ui_wp_option_id_picture_border_width_03},
                {4, R.id.yozo_ui_wp_option_id_picture_border_width_04},
                {5, R.id.yozo_ui_wp_option_id_picture_border_width_05},
        };

        private View detailView = View.inflate(activity, R.layout.yozo_ui_option_page_layout_wp_picture, null);
    }

    private class WpBookMarkOption extends OptionAbstract implements OnItemClickListener,
            OnItemLongClickListener {
        private View detailView;
        private SwipeRecyclerView swipeRecyclerView;
        private MainAdapter adapter;
        private RecyclerView.LayoutManager mLayoutManager;
        private RecyclerView.ItemDecoration mItemDecoration;
        private SwipeMenuCreator swipeMenuCreator;
        private OnItemMenuClickListener mMenuItemClickListener;
        private TextView noBookMarkTextView;
        private String[] bookMarkNameList;

        WpBookMarkOption() {
            super(activity.getString(R.string.yozo_ui_pg_option_book_mark_list));
            this.detailView = View.inflate(activity,
                    R.layout.yozo_ui_book_mark_layout, null);
            this.swipeRecyclerView = detailView
                    .findViewById(R.id.book_mark_recyclerview);
            this.noBookMarkTextView = detailView.findViewById(R.id.no_book_bark_text_view);
            mLayoutManager = createLayoutManager();
            mItemDecoration = createItemDecoration();
            swipeRecyclerView.setLayoutManager(mLayoutManager);// 布局管理器。

            swipeRecyclerView.addItemDecoration(mItemDecoration);// 添加分割线。

            initView();

            swipeRecyclerView.setOnItemClickListener(this);// 单击监听。
            swipeRecyclerView.setOnItemLongClickListener(this);// 长按监听。
            swipeRecyclerView.setSwipeMenuCreator(swipeMenuCreator);// 菜单创建器。
            swipeRecyclerView.setOnItemMenuClickListener(mMenuItemClickListener);// 菜单点击监听。
            CommonUtils.loopSetListViewVivoAnimation(activity, detailView);
            // The constructor only decides which view is visible. The names used by clicks are
            // stored in setViewState, which must run before any item is tapped.
            String[] bookMarkStringArray = BookmarkTools.getBookmarkName();
            if (bookMarkStringArray == null || bookMarkStringArray.length == 0) {
                swipeRecyclerView.setVisibility(View.GONE);
                noBookMarkTextView.setVisibility(View.VISIBLE);
            } else {
                swipeRecyclerView.setVisibility(View.VISIBLE);
                noBookMarkTextView.setVisibility(View.GONE);
            }

        }

        private void initView() {

            // 创建侧滑菜单。
            swipeMenuCreator = new SwipeMenuCreator() {

                @Override
                public void onCreateMenu(SwipeMenu swipeLeftMenu, SwipeMenu swipeRightMenu,
                                         int viewType) {
                    int width = activity.getResources().getDimensionPixelSize(R.dimen
                            .yozo_ui_delete_button_width);
                    SwipeMenuItem deleteItem = new SwipeMenuItem(activity)
                            .setImage(com.syrotro.upgrade.R.drawable.yozo_ui_icon_pg_note_delete)
                            .setWidth(width).setHeight(ViewGroup.LayoutParams.MATCH_PARENT);

                    // Only a right-side delete item is created, so the direction -1 branch below
                    // is the only one that acts.
                    swipeRightMenu.addMenuItem(deleteItem);// 右侧添加菜单。
                }
            };

            // 菜单点击监听。
            mMenuItemClickListener = new OnItemMenuClickListener() {

                @Override
                public void onItemClick(SwipeMenuBridge menuBridge, int position) {
                    // 任何操作必须先关闭菜单，否则可能出现Item菜单打开状态错乱。
                    menuBridge.closeMenu();

                    int direction = menuBridge.getDirection(); // 左侧还是右侧菜单。
                    int menuPosition = menuBridge.getPosition(); // 菜单在RecyclerView的Item中的Position。

                    String str = activity.getResources().getString(R.string
                            .yozo_ui_wp_option_delete_book_mark);

                    // 右侧菜单：删除书签。
                    if (direction == -1) {
                        // The name is read from the old array before deleting, because the array
                        // is replaced right after.
                        showToastMessage(str + bookMarkNameList[position]);
                        BookmarkTools.deleteBookMark(bookMarkNameList[position]);
                        // Re-reads the names after the delete so positions match the rows. When
                        // the last bookmark is removed, the empty text replaces the list.
                        bookMarkNameList = BookmarkTools.getBookmarkName();
                        if (bookMarkNameList == null || bookMarkNameList.length == 0) {
                            swipeRecyclerView.setVisibility(View.GONE);
                            noBookMarkTextView.setVisibility(View.VISIBLE);
                        } else {
                            swipeRecyclerView.setVisibility(View.VISIBLE);
                            noBookMarkTextView.setVisibility(View.GONE);
                        }

                        // Passes null rather than an empty list when no names remain.
                        adapter.notifyDataSetChanged(bookMarkNameList == null
                                ? null
                                : Arrays.asList(bookMarkNameList));
                    }

                }
            };
        }

        /**
         * 选择一个分割线。
         */
        protected RecyclerView.ItemDecoration createItemDecoration() {
            return new YozoListItemDecoration(activity);
        }

        /**
         * 选择一个布局管理器。
         */
        protected RecyclerView.LayoutManager createLayoutManager() {
            return new LinearLayoutManager(activity);
        }

        @Override
        public View getView() {
            return detailView;
        }

        @Override
        void setViewState(Object parameter) {
            // Reloads names and builds a fresh adapter on every show, so bookmarks added or
            // removed elsewhere appear.
            bookMarkNameList = BookmarkTools.getBookmarkName();
            if (bookMarkNameList == null || bookMarkNameList.length == 0) {
                swipeRecyclerView.setVisibility(View.GONE);
                noBookMarkTextView.setVisibility(View.VISIBLE);
            } else {
                swipeRecyclerView.setVisibility(View.VISIBLE);
                noBookMarkTextView.setVisibility(View.GONE);
            }

            adapter = new MainAdapter(activity);
            adapter.notifyDataSetChanged(bookMarkNameList == null ? null : Arrays.asList
                    (bookMarkNameList));
            swipeRecyclerView.setAdapter(adapter);
        }

        @Override
        public void onItemClick(View view, int position) {
            // The scroll flag is cleared before the lookup, so it stays cleared even when the jump
            // is skipped.
            activity.setScrollFlag(false);
            int markScrollY = BookmarkTools.getBookMarkScrollY(bookMarkNameList[position]);
            // A negative stored value means no usable position, and navigation is skipped.
            if (markScrollY < 0) {
                return;
            }
            // Passes the stored value plus one; for example, a stored 0 becomes 1.
            activity.gotoPate(markScrollY + 1);
        }

        @Override
        public void onItemLongClick(View view, int position) {
        }
    }
}
