/*
 * Shows a list of function names for the formula bar and passes a tapped name back to the bar. The
 * constructor inflates the layout and registers this object as the list's click and long-click
 * listener. initFunctions loads the names and sets the list's height, and showFunctions places the
 * list and makes it visible. A tap records the row, marks it in the adapter, asks the bar to
 * insert the function name and hides the list. dispose clears the tip view and drops the bar and
 * loader.
 */
package emo.ss.beans.formulabar;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;

import app.sheet.autofilter.FormulaTipView;

import com.syrotro.office.base.R;

import emo.interfaces.ss.FormulaBar2;
import emo.ss.beans.formulabar.adapter.FunListAdapter;
import emo.ss.kit.FunctionBundleLoader;

/**
 * 函数的列表
 *
 */

public class FunctionListPane implements AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener
{

    /**
     * Holds the tapped row's position, and stays -1 until the first click. getSelectedValue reads
     * the adapter's list at this index.
     */
    private int selectedId = -1;


    /**
     * 函数的编辑框
     */
    private FormulaBar2 bar;

    /**
     * 资源加载器
     */
    private FunctionBundleLoader resource;

    /**
     * 函数列表的适配器
     */
    private FunListAdapter adapter;

    /**
     * 上下文
     */
    private Context mContext;

    /**
     * 函数列表视图
     */
    private ListView mListView = null;

    /**
     * 整个布局背景.
     */
    private View rootView;

    /**
     * 滚动开始时列表显示的第一项和最后一项
     */
    private int first;
    private int last;
    private boolean showing;

    private String[] currentNames;

    /**
     * 列表布局原有的高度, 首次固定高度前记录.
     */
    private Integer layoutListHeight;

    /**
     * 即函数的公式解释栏
     */
    private FormulaTipView explainWin;

    /**
     * 构造器
     *
     * @param context 上下文
     * @param fBar    函数编辑框功能
     */
    protected FunctionListPane(Context context, FormulaBar2 fBar) {
        mContext = context;
        bar = fBar;
        resource = new FunctionBundleLoader();
        explainWin = new FormulaTipView(context, fBar.getTable());
        createView();
    }

    private void createView() {
        rootView = LayoutInflater.from(mContext).inflate(R.layout.formulabar_fun_list, null);
        mListView = rootView.findViewById(R.id.formula_bar_fun_list);
        adapter = new FunListAdapter(mContext);
        mListView.setAdapter(adapter);
        mListView.setOnItemClickListener(this);
        mListView.setOnItemLongClickListener(this);
        // Scrolls the list back to its first row.
        mListView.setSelection(0);
    }

    /**
     * 资源销毁.
     */
    public void dispose() {
        showing = false;
        if (explainWin != null) {
            explainWin.clear();
            explainWin = null;
        }
        bar = null;
        resource = null;
    }

    protected int getHeight() {
        return 0;
    }


    protected String getSelectedValue() {
        return adapter.getFunlists().get(selectedId);
    }

    public View getView() {
        return rootView;
    }

    /**
     * 获取宽度.
     *
     * @return 宽度.
     */
    protected int getWidth() {
        return 0;
    }

    /**
     * 隐藏函数列表
     */
    public void hideFunctions() {
        showing = false;
        if (rootView.getVisibility() == View.VISIBLE) {
            rootView.setVisibility(View.GONE);
        }
        // Hides the formula tip view along with the list.
        explainWin.hide(true);
    }

    protected void initFunctions(String[] names) {
        currentNames = names;
        adapter.setListData(names);
        adapter.notifyDataSetChanged();
        // Measures the first row with unspecified specs to get its natural height, which is used
        // as the height of every row.
        View view = adapter.getView(0, null, mListView);
        view.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        int numItems = 8;
        // With fewer than 8 names, the height recorded before the first fixed sizing is restored,
        // so a short list takes its own height. With 8 or more, that height is recorded once and
        // the list is fixed to eight rows. For example, a 40 px row with a 1 px divider gives (40
        // + 1) * 8 = 328 px.
        if (names.length < 8) {
            if (layoutListHeight != null) {
                mListView.getLayoutParams().height = layoutListHeight;
                mListView.requestLayout();
            }
        } else {
            if (layoutListHeight == null) {
                layoutListHeight = mListView.getLayoutParams().height;
            }
            int height = (view.getMeasuredHeight() + mListView.getDividerHeight()) * numItems;
            mListView.getLayoutParams().height = height;
        }

        // Each call installs a new listener in place of the last one.
        mListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                int f = first;
                view.getFirstVisiblePosition();
                int l = last;
                view.getLastVisiblePosition();
            }

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Records the first and last visible positions only when a touch-driven scroll
                // starts.
                if(scrollState == SCROLL_STATE_TOUCH_SCROLL) {
                    first = view.getFirstVisiblePosition();
                    last = view.getLastVisiblePosition();
                }
            }
        });
    }


    /**
     * 将函数名字插入到函数编辑栏中.
     */
    protected void insertFunctionName() {
        // The bar does the insertion, and then the list is hidden.
        bar.insertFunctionName();
        hideFunctions();
    }

    /**
     * Goes by the root view's visibility, not by the showing field.
     */
    protected boolean isShowing() {
        return rootView.getVisibility() == View.VISIBLE;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        selectedId = position;
        adapter.setDefSelect(selectedId);
        insertFunctionName();
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        // Only highlights the row. Returning true consumes the long press, so onItemClick does not
        // also fire and nothing is inserted.
        adapter.setDefSelect(position);
        return true;
    }

    /**
     * 显示函数列表
     *
     * @param fx 列表显示的X坐标
     * @param fy 列表显示的Y坐标
     */
    protected void showFunctions(int fx, int fy, boolean isEndPoint) {
        showing = true;
        // Positions the root view at the given coordinates before making it visible.
        rootView.setX(fx);
        rootView.setY(fy);
        mListView.setSelection(0);
        rootView.setVisibility(View.VISIBLE);
    }
}
