package com.torviria.widget.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ProgressBar;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.torviria.widget.components.progress.VProgressBar;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the maker's UI library base of its dialog builders (VDialogBuilder on the
 * library's own dialog, FrameworkDialogBuilder on the platform AlertDialog). It keeps what the
 * builders share: the context and theme, the feature bits that each setter ORs in (title 1,
 * icon 2, subtitle 4, custom title 8, message 0x10, loading layout 0x2000, list 0x8000 /
 * 0x10000 / 0x20000 / 0x40000, view 0x80000, buttons 0x100000 / 0x200000 / 0x400000), and the
 * library's ready-made contents ("vigour" views: message lines, a check box, a progress or
 * loading layout, an icon message, a two-line list), which it builds as one vertical view and
 * hands to the builder's setView.
 */
public abstract class BaseDialogBuilder {

    /** Style codes that a negative theme id stands for; all take the library's dialog theme. */
    private static final int DEFAULT_THEME = R.style.Vigour_VDialog_Alert;

    protected Context mContext;
    protected int mThemeId;
    protected int mBuilderType;
    protected int mDialogFeature;
    protected View vigourView;
    protected final DialogInterface.OnShowListener baseListener = new DialogInterface.OnShowListener() {
        @Override
        public void onShow(DialogInterface dialog) {
            if (dialog instanceof Dialog) {
                updateCustomStyleAfterShow((Dialog) dialog);
            }
        }
    };

    private LinearLayout mVigourLayout;
    private CheckBox mCheckBox;
    private ProgressBar mProgressBar;
    private TextView mProgressTextView;

    public BaseDialogBuilder(Context context) {
        this(context, DEFAULT_THEME);
    }

    public BaseDialogBuilder(Context context, int themeResId) {
        mContext = context;
        mThemeId = themeResId > 0 ? themeResId : DEFAULT_THEME;
    }

    public Context getContext() {
        return mContext;
    }

    /** The theme for a style code (0 or negative): the library's dialog theme. */
    protected int getVigourThemeId(int styleCode) {
        return DEFAULT_THEME;
    }

    protected boolean isDialogHasTitle() {
        return (mDialogFeature & (1 | 8)) != 0;
    }

    protected boolean isDialogHasButton() {
        return (mDialogFeature & (0x100000 | 0x200000 | 0x400000)) != 0;
    }

    protected boolean isDialogHasListView() {
        return (mDialogFeature & (0x8000 | 0x10000 | 0x20000 | 0x40000)) != 0;
    }

    /** Styling before the dialog shows; the builders add their paddings. */
    public void updateCustomStyle(Dialog dialog) {
    }

    /** Styling once the dialog shows (its buttons and lists exist then). */
    public void updateCustomStyleAfterShow(Dialog dialog) {
    }

    public View getVigourCheckBox() {
        return mCheckBox;
    }

    public View getVigourProgressBar() {
        return mProgressBar;
    }

    public TextView getProgressTextView() {
        return mProgressTextView;
    }

    public abstract Dialog create();

    public abstract Dialog show();

    public abstract BaseDialogBuilder setAdapter(ListAdapter adapter, DialogInterface.OnClickListener listener);

    public abstract BaseDialogBuilder setCancelable(boolean cancelable);

    public abstract BaseDialogBuilder setCursor(Cursor cursor, DialogInterface.OnClickListener listener, String labelColumn);

    public abstract BaseDialogBuilder setCustomTitle(View customTitleView);

    public abstract BaseDialogBuilder setIcon(int iconId);

    public abstract BaseDialogBuilder setIcon(Drawable icon);

    public abstract BaseDialogBuilder setIconAttribute(int attrId);

    public abstract BaseDialogBuilder setItems(int itemsId, DialogInterface.OnClickListener listener);

    public abstract BaseDialogBuilder setItems(CharSequence[] items, DialogInterface.OnClickListener listener);

    public abstract BaseDialogBuilder setMessage(int messageId);

    public abstract BaseDialogBuilder setMessage(CharSequence message);

    public abstract BaseDialogBuilder setMultiChoiceItems(int itemsId, boolean[] checkedItems, DialogInterface.OnMultiChoiceClickListener listener);

    public abstract BaseDialogBuilder setMultiChoiceItems(Cursor cursor, String labelColumn, String isCheckedColumn, DialogInterface.OnMultiChoiceClickListener listener);

    public abstract BaseDialogBuilder setMultiChoiceItems(CharSequence[] items, boolean[] checkedItems, DialogInterface.OnMultiChoiceClickListener listener);

    public abstract BaseDialogBuilder setNegativeButton(int textId, DialogInterface.OnClickListener listener);

    public abstract BaseDialogBuilder setNegativeButton(CharSequence text, DialogInterface.OnClickListener listener);

    public abstract BaseDialogBuilder setNegativeButtonIcon(Drawable icon);

    public abstract BaseDialogBuilder setNeutralButton(int textId, DialogInterface.OnClickListener listener);

    public abstract BaseDialogBuilder setNeutralButton(CharSequence text, DialogInterface.OnClickListener listener);

    public abstract BaseDialogBuilder setNeutralButtonIcon(Drawable icon);

    public abstract BaseDialogBuilder setOnCancelListener(DialogInterface.OnCancelListener listener);

    public abstract BaseDialogBuilder setOnDismissListener(DialogInterface.OnDismissListener listener);

    public abstract BaseDialogBuilder setOnItemSelectedListener(AdapterView.OnItemSelectedListener listener);

    public abstract BaseDialogBuilder setOnKeyListener(DialogInterface.OnKeyListener listener);

    public abstract BaseDialogBuilder setPositiveButton(int textId, DialogInterface.OnClickListener listener);

    public abstract BaseDialogBuilder setPositiveButton(CharSequence text, DialogInterface.OnClickListener listener);

    public abstract BaseDialogBuilder setPositiveButtonIcon(Drawable icon);

    public abstract BaseDialogBuilder setSingleChoiceItems(int itemsId, int checkedItem, DialogInterface.OnClickListener listener);

    public abstract BaseDialogBuilder setSingleChoiceItems(Cursor cursor, int checkedItem, String labelColumn, DialogInterface.OnClickListener listener);

    public abstract BaseDialogBuilder setSingleChoiceItems(ListAdapter adapter, int checkedItem, DialogInterface.OnClickListener listener);

    public abstract BaseDialogBuilder setSingleChoiceItems(CharSequence[] items, int checkedItem, DialogInterface.OnClickListener listener);

    public abstract BaseDialogBuilder setSubTitle(int subTitleId);

    public abstract BaseDialogBuilder setSubTitle(CharSequence subTitle);

    public abstract BaseDialogBuilder setTitle(int titleId);

    public abstract BaseDialogBuilder setTitle(CharSequence title);

    public abstract BaseDialogBuilder setView(int layoutResId);

    public abstract BaseDialogBuilder setView(View view);

    /** A horizontal progress bar (0 to 100) with its percentage below. */
    public BaseDialogBuilder setVigourProgressLayout() {
        mDialogFeature |= 0x2000;
        mProgressBar = new VProgressBar(mContext);
        addVigourView(mProgressBar);
        mProgressTextView = text("0%", 13);
        mProgressTextView.setGravity(Gravity.END);
        addVigourView(mProgressTextView);
        return setView(vigourView);
    }

    public BaseDialogBuilder setVigourLoadingLayout(String message) {
        return setVigourLoadingLayout(message, 0, 0);
    }

    public BaseDialogBuilder setVigourLoadingLayout(String message, int type) {
        return setVigourLoadingLayout(message, type, 0);
    }

    /** A turning loading indicator beside the message. */
    public BaseDialogBuilder setVigourLoadingLayout(String message, int type, int animation) {
        mDialogFeature |= 0x2000;
        LinearLayout row = new LinearLayout(mContext);
        row.setOrientation(LinearLayout.HORIZONTAL);
        row.setGravity(Gravity.CENTER_VERTICAL);
        mProgressBar = new ProgressBar(mContext);
        mProgressBar.setIndeterminate(true);
        row.addView(mProgressBar, new LinearLayout.LayoutParams(dp(24), dp(24)));
        mProgressTextView = text(message, 15);
        LinearLayout.LayoutParams textParams = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f);
        textParams.setMarginStart(dp(12));
        row.addView(mProgressTextView, textParams);
        addVigourView(row);
        return setView(vigourView);
    }

    public BaseDialogBuilder setVigourTransportMessage(int messageId) {
        return setVigourTransportMessage(mContext.getText(messageId));
    }

    /** A status line, such as a transfer's progress. */
    public BaseDialogBuilder setVigourTransportMessage(CharSequence message) {
        addVigourView(text(message, 15));
        return setView(vigourView);
    }

    public BaseDialogBuilder setVigourIconMessage(int imageResId, int messageId) {
        return setVigourIconMessage(imageResId, mContext.getText(messageId));
    }

    /** An image above its message. */
    public BaseDialogBuilder setVigourIconMessage(int imageResId, CharSequence message) {
        ImageView image = new ImageView(mContext);
        image.setImageResource(imageResId);
        addVigourView(image);
        TextView text = text(message, 15);
        text.setGravity(Gravity.CENTER_HORIZONTAL);
        addVigourView(text);
        return setView(vigourView);
    }

    public BaseDialogBuilder setVigourMessageFirst(int messageId) {
        return setVigourMessageFirst(mContext.getText(messageId));
    }

    public BaseDialogBuilder setVigourMessageFirst(CharSequence message) {
        addVigourView(text(message, 15));
        return setView(vigourView);
    }

    public BaseDialogBuilder setVigourMessageSecond(int messageId) {
        return setVigourMessageSecond(mContext.getText(messageId));
    }

    public BaseDialogBuilder setVigourMessageSecond(CharSequence message) {
        addVigourView(text(message, 13));
        return setView(vigourView);
    }

    public BaseDialogBuilder setVigourMessageCustom(int messageId) {
        return setVigourMessageCustom(mContext.getText(messageId));
    }

    public BaseDialogBuilder setVigourMessageCustom(CharSequence message) {
        addVigourView(text(message, 15));
        return setView(vigourView);
    }

    public BaseDialogBuilder setVigourDescriptionMessage(int messageId) {
        return setVigourDescriptionMessage(mContext.getText(messageId));
    }

    /** A smaller grey note. */
    public BaseDialogBuilder setVigourDescriptionMessage(CharSequence message) {
        TextView text = text(message, 12);
        text.setTextColor(0xFF808080);
        addVigourView(text);
        return setView(vigourView);
    }

    public BaseDialogBuilder setVigourCheckBoxMessage(int messageId) {
        return setVigourCheckBoxMessage(mContext.getText(messageId));
    }

    /** A check box with the message; getVigourCheckBox gives it. */
    public BaseDialogBuilder setVigourCheckBoxMessage(CharSequence message) {
        mCheckBox = new CheckBox(mContext);
        mCheckBox.setText(message);
        addVigourView(mCheckBox);
        return setView(vigourView);
    }

    /** A list of the given strings. */
    public BaseDialogBuilder setVigourList(ArrayList<Integer> listIds, DialogInterface.OnClickListener listener) {
        List<CharSequence> items = new ArrayList<>();
        if (listIds != null) {
            for (Integer id : listIds) {
                items.add(mContext.getText(id));
            }
        }
        return setAdapter(new ArrayAdapter<>(mContext, android.R.layout.simple_list_item_1, items), listener);
    }

    /** A two-line list: each entry's first text is its title, the second (if any) its summary. */
    public BaseDialogBuilder setVigourList(List<CharSequence[]> contentList, DialogInterface.OnClickListener listener) {
        List<Map<String, CharSequence>> rows = new ArrayList<>();
        if (contentList != null) {
            for (CharSequence[] content : contentList) {
                Map<String, CharSequence> row = new HashMap<>();
                row.put("title", content != null && content.length > 0 ? content[0] : "");
                row.put("summary", content != null && content.length > 1 ? content[1] : "");
                rows.add(row);
            }
        }
        return setAdapter(new SimpleAdapter(mContext, rows, android.R.layout.simple_list_item_2,
                new String[]{"title", "summary"}, new int[]{android.R.id.text1, android.R.id.text2}), listener);
    }

    private void addVigourView(View view) {
        if (mVigourLayout == null) {
            mVigourLayout = new LinearLayout(mContext);
            mVigourLayout.setOrientation(LinearLayout.VERTICAL);
            vigourView = mVigourLayout;
        }
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.setMarginStart(dp(24));
        params.setMarginEnd(dp(24));
        params.topMargin = dp(4);
        mVigourLayout.addView(view, params);
    }

    private TextView text(CharSequence value, int sizeSp) {
        TextView view = new TextView(mContext);
        view.setText(value);
        view.setTextSize(TypedValue.COMPLEX_UNIT_SP, sizeSp);
        return view;
    }

    private int dp(float value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, mContext.getResources().getDisplayMetrics());
    }
}
