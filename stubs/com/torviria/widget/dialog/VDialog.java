/*
 * Builds, in code, a white rounded dialog card from the parameters a Builder gathers in P, all
 * assembled once in the constructor: a title row or custom title, a subtitle, a scrolling message,
 * a list from an adapter, cursor or items, a custom view frame and up to three VButtons. A button
 * click, or an item click in a list with no choice mode, calls its listener and then dismiss().
 * Both dismiss() and cancel() do nothing while setDialogDismissible(false) is in force.
 */
package com.torviria.widget.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.TypedArray;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.method.ScrollingMovementMethod;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

import com.torviria.widget.button.VButton;

/**
 * Stand-in for the maker's UI library dialog: a card with an optional icon, title and subtitle,
 * a message, a custom view or a list (plain, single or multiple choice, from items, an adapter
 * or a cursor) and up to three VButtons (negative, neutral, positive). A button click calls its
 * listener and then closes the dialog, unless the application has made it not dismissible
 * (setDialogDismissible(false)), in which case neither a click nor dismiss() closes it.
 */
public class VDialog extends Dialog {

    private final P mParams;
    private TextView mTitleView;
    private ImageView mIconView;
    private ListView mListView;
    private FrameLayout mCustomFrame;
    private final VButton[] mButtons = new VButton[3];
    private boolean mDismissible = true;
    private boolean mTitleScrollable;

    VDialog(Context context, int themeResId, P params) {
        super(context, themeResId);
        mParams = params;
        setCancelable(params.cancelable);
        setCanceledOnTouchOutside(params.cancelable);
        setOnCancelListener(params.onCancelListener);
        setOnDismissListener(params.onDismissListener);
        setOnKeyListener(params.onKeyListener);
        setContentView(buildContent());
    }

    /** The button for BUTTON_POSITIVE, BUTTON_NEGATIVE or BUTTON_NEUTRAL; null if it was not set. */
    public VButton getButton(int whichButton) {
        int index = buttonIndex(whichButton);
        return index < 0 ? null : mButtons[index];
    }

    public ListView getListView() {
        return mListView;
    }

    public void setDialogDismissible(boolean dismissible) {
        mDismissible = dismissible;
    }

    public boolean isDialogDismissible() {
        return mDismissible;
    }

    @Override
    public void dismiss() {
        if (mDismissible) {
            super.dismiss();
        }
    }

    @Override
    public void cancel() {
        if (mDismissible) {
            super.cancel();
        }
    }

    /** A long title scrolls within two lines instead of being cut. */
    public void setTitleScrollable(boolean scrollable) {
        mTitleScrollable = scrollable;
        if (mTitleView != null) {
            mTitleView.setMaxLines(scrollable ? 2 : 1);
            mTitleView.setEllipsize(scrollable ? null : TextUtils.TruncateAt.END);
            mTitleView.setMovementMethod(scrollable ? new ScrollingMovementMethod() : null);
        }
    }

    /** Makes the title scrollable when it does not fit on one line. */
    public void setAutoTitleScrollable() {
        if (mTitleView != null && !mTitleScrollable) {
            mTitleView.post(() -> {
                if (mTitleView.getLayout() != null && mTitleView.getLayout().getEllipsisCount(0) > 0) {
                    setTitleScrollable(true);
                }
            });
        }
    }

    @Override
    public void setTitle(CharSequence title) {
        super.setTitle(title);
        if (mTitleView != null) {
            mTitleView.setText(title);
            mTitleView.setVisibility(TextUtils.isEmpty(title) ? View.GONE : View.VISIBLE);
        }
    }

    @Override
    public void setTitle(int titleId) {
        setTitle(getContext().getText(titleId));
    }

    public void setIcon(int iconId) {
        if (mIconView != null) {
            mIconView.setImageResource(iconId);
            mIconView.setVisibility(iconId == 0 ? View.GONE : View.VISIBLE);
        }
    }

    public void setIcon(Drawable icon) {
        if (mIconView != null) {
            mIconView.setImageDrawable(icon);
            mIconView.setVisibility(icon == null ? View.GONE : View.VISIBLE);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getWindow() != null) {
            getWindow().setLayout(Math.min(dp(360), getContext().getResources().getDisplayMetrics().widthPixels - dp(32)),
                    ViewGroup.LayoutParams.WRAP_CONTENT);
        }
    }

    private static int buttonIndex(int whichButton) {
        switch (whichButton) {
            case DialogInterface.BUTTON_NEGATIVE:
                return 0;
            case DialogInterface.BUTTON_NEUTRAL:
                return 1;
            case DialogInterface.BUTTON_POSITIVE:
                return 2;
            default:
                return -1;
        }
    }

    private int dp(float value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getContext().getResources().getDisplayMetrics());
    }

    private View buildContent() {
        Context context = getContext();
        P p = mParams;
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setPadding(0, dp(20), 0, dp(16));
        GradientDrawable background = new GradientDrawable();
        background.setColor(Color.WHITE);
        background.setCornerRadius(dp(16));
        root.setBackground(background);

        if (p.customTitleView != null) {
            detach(p.customTitleView);
            root.addView(p.customTitleView);
        } else {
            LinearLayout titleRow = new LinearLayout(context);
            titleRow.setOrientation(LinearLayout.HORIZONTAL);
            titleRow.setGravity(Gravity.CENTER);
            titleRow.setPadding(dp(24), 0, dp(24), dp(8));
            mIconView = new ImageView(context);
            LinearLayout.LayoutParams iconParams = new LinearLayout.LayoutParams(dp(24), dp(24));
            iconParams.setMarginEnd(dp(8));
            titleRow.addView(mIconView, iconParams);
            setIcon(p.icon);
            mTitleView = new TextView(context);
            mTitleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
            mTitleView.setTextColor(Color.BLACK);
            mTitleView.setGravity(Gravity.CENTER);
            mTitleView.setSingleLine(true);
            mTitleView.setEllipsize(TextUtils.TruncateAt.END);
            titleRow.addView(mTitleView, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
            setTitle(p.title);
            root.addView(titleRow);
            if (!TextUtils.isEmpty(p.subTitle)) {
                root.addView(text(p.subTitle, 13, 0xFF808080));
            }
            if (TextUtils.isEmpty(p.title) && p.icon == null) {
                titleRow.setVisibility(View.GONE);
            }
        }

        if (!TextUtils.isEmpty(p.message)) {
            ScrollView scroll = new ScrollView(context);
            scroll.addView(text(p.message, 15, 0xFF333333));
            root.addView(scroll, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }

        ListAdapter adapter = listAdapter(context);
        if (adapter != null) {
            mListView = new ListView(context);
            mListView.setAdapter(adapter);
            wireList();
            root.addView(mListView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));
        }

        View view = p.view;
        if (view == null && p.viewLayoutResId != 0) {
            view = LayoutInflater.from(context).inflate(p.viewLayoutResId, root, false);
        }
        mCustomFrame = new FrameLayout(context);
        root.addView(mCustomFrame, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        setView(view);

        LinearLayout buttonBar = new LinearLayout(context);
        buttonBar.setOrientation(LinearLayout.HORIZONTAL);
        buttonBar.setPadding(dp(16), dp(12), dp(16), 0);
        addButton(buttonBar, DialogInterface.BUTTON_NEGATIVE, p.negativeText, p.negativeIcon, p.negativeListener);
        addButton(buttonBar, DialogInterface.BUTTON_NEUTRAL, p.neutralText, p.neutralIcon, p.neutralListener);
        addButton(buttonBar, DialogInterface.BUTTON_POSITIVE, p.positiveText, p.positiveIcon, p.positiveListener);
        if (buttonBar.getChildCount() > 0) {
            root.addView(buttonBar);
        }
        return root;
    }

    /** The custom view under the message, also after the dialog was created; null removes it. */
    public void setView(View view) {
        mCustomFrame.removeAllViews();
        if (view != null) {
            detach(view);
            mCustomFrame.addView(view);
        }
        mCustomFrame.setVisibility(view == null ? View.GONE : View.VISIBLE);
    }

    private static void detach(View view) {
        if (view.getParent() instanceof ViewGroup) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
    }

    private TextView text(CharSequence value, int sizeSp, int color) {
        TextView view = new TextView(getContext());
        view.setText(value);
        view.setTextSize(TypedValue.COMPLEX_UNIT_SP, sizeSp);
        view.setTextColor(color);
        view.setPadding(dp(24), dp(4), dp(24), dp(8));
        return view;
    }

    private void addButton(LinearLayout bar, final int which, CharSequence text, Drawable icon,
                           final DialogInterface.OnClickListener listener) {
        if (text == null && icon == null) {
            return;
        }
        VButton button = new VButton(getContext());
        button.setText(text);
        if (icon != null) {
            button.setIcon(icon);
        }
        button.setOnClickListener(v -> {
            if (listener != null) {
                listener.onClick(VDialog.this, which);
            }
            dismiss();
        });
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, dp(44), 1f);
        params.setMarginStart(dp(4));
        params.setMarginEnd(dp(4));
        bar.addView(button, params);
        mButtons[buttonIndex(which)] = button;
    }

    private ListAdapter listAdapter(Context context) {
        P p = mParams;
        if (p.adapter != null) {
            return p.adapter;
        }
        int layout = p.choiceMode == ListView.CHOICE_MODE_MULTIPLE ? android.R.layout.simple_list_item_multiple_choice
                : p.choiceMode == ListView.CHOICE_MODE_SINGLE ? android.R.layout.simple_list_item_single_choice
                : android.R.layout.simple_list_item_1;
        if (p.cursor != null) {
            return new SimpleCursorAdapter(context, layout, p.cursor, new String[]{p.labelColumn},
                    new int[]{android.R.id.text1}, 0);
        }
        if (p.items != null) {
            return new ArrayAdapter<>(context, layout, android.R.id.text1, p.items);
        }
        return null;
    }

    private void wireList() {
        final P p = mParams;
        mListView.setChoiceMode(p.choiceMode);
        if (p.choiceMode == ListView.CHOICE_MODE_MULTIPLE) {
            if (p.checkedItems != null) {
                for (int i = 0; i < p.checkedItems.length; i++) {
                    mListView.setItemChecked(i, p.checkedItems[i]);
                }
            } else if (p.cursor != null && p.isCheckedColumn != null && p.cursor.moveToFirst()) {
                int column = p.cursor.getColumnIndexOrThrow(p.isCheckedColumn);
                int i = 0;
                do {
                    mListView.setItemChecked(i++, p.cursor.getInt(column) == 1);
                } while (p.cursor.moveToNext());
            }
        } else if (p.choiceMode == ListView.CHOICE_MODE_SINGLE && p.checkedItem >= 0) {
            mListView.setItemChecked(p.checkedItem, true);
        }
        mListView.setOnItemClickListener((parent, view, position, id) -> {
            if (p.choiceMode == ListView.CHOICE_MODE_MULTIPLE) {
                boolean checked = mListView.isItemChecked(position);
                if (p.checkedItems != null && position < p.checkedItems.length) {
                    p.checkedItems[position] = checked;
                }
                if (p.multiChoiceListener != null) {
                    p.multiChoiceListener.onClick(VDialog.this, position, checked);
                }
            } else {
                if (p.itemListener != null) {
                    p.itemListener.onClick(VDialog.this, position);
                }
                if (p.choiceMode == ListView.CHOICE_MODE_NONE) {
                    dismiss();
                }
            }
        });
        if (p.onItemSelectedListener != null) {
            mListView.setOnItemSelectedListener(p.onItemSelectedListener);
        }
    }

    /** What the builder collects. */
    static final class P {
        CharSequence title;
        CharSequence subTitle;
        CharSequence message;
        Drawable icon;
        View customTitleView;
        View view;
        int viewLayoutResId;
        boolean cancelable = true;
        CharSequence positiveText;
        CharSequence negativeText;
        CharSequence neutralText;
        Drawable positiveIcon;
        Drawable negativeIcon;
        Drawable neutralIcon;
        DialogInterface.OnClickListener positiveListener;
        DialogInterface.OnClickListener negativeListener;
        DialogInterface.OnClickListener neutralListener;
        DialogInterface.OnCancelListener onCancelListener;
        DialogInterface.OnDismissListener onDismissListener;
        DialogInterface.OnKeyListener onKeyListener;
        AdapterView.OnItemSelectedListener onItemSelectedListener;
        CharSequence[] items;
        ListAdapter adapter;
        Cursor cursor;
        String labelColumn;
        String isCheckedColumn;
        int choiceMode = ListView.CHOICE_MODE_NONE;
        int checkedItem = -1;
        boolean[] checkedItems;
        DialogInterface.OnClickListener itemListener;
        DialogInterface.OnMultiChoiceClickListener multiChoiceListener;
    }

    /** Collects the dialog's parts; create() builds a new dialog from them each time. */
    public static class Builder {

        private final Context mContext;
        private final int mThemeResId;
        private final P mP = new P();

        public Builder(Context context) {
            this(context, 0);
        }

        public Builder(Context context, int themeResId) {
            mContext = context;
            mThemeResId = themeResId;
        }

        public Context getContext() {
            return mContext;
        }

        public Builder setTitle(int titleId) {
            return setTitle(mContext.getText(titleId));
        }

        public Builder setTitle(CharSequence title) {
            mP.title = title;
            return this;
        }

        public Builder setSubTitle(int subTitleId) {
            return setSubTitle(mContext.getText(subTitleId));
        }

        public Builder setSubTitle(CharSequence subTitle) {
            mP.subTitle = subTitle;
            return this;
        }

        public Builder setCustomTitle(View customTitleView) {
            mP.customTitleView = customTitleView;
            return this;
        }

        public Builder setMessage(int messageId) {
            return setMessage(mContext.getText(messageId));
        }

        public Builder setMessage(CharSequence message) {
            mP.message = message;
            return this;
        }

        public Builder setIcon(int iconId) {
            return setIcon(iconId == 0 ? null : mContext.getDrawable(iconId));
        }

        public Builder setIcon(Drawable icon) {
            mP.icon = icon;
            return this;
        }

        public Builder setIconAttribute(int attrId) {
            TypedArray a = mContext.getTheme().obtainStyledAttributes(new int[]{attrId});
            int resId = a.getResourceId(0, 0);
            a.recycle();
            return setIcon(resId);
        }

        public Builder setPositiveButton(int textId, DialogInterface.OnClickListener listener) {
            return setPositiveButton(mContext.getText(textId), listener);
        }

        public Builder setPositiveButton(CharSequence text, DialogInterface.OnClickListener listener) {
            mP.positiveText = text;
            mP.positiveListener = listener;
            return this;
        }

        public Builder setPositiveButtonIcon(Drawable icon) {
            mP.positiveIcon = icon;
            return this;
        }

        public Builder setNegativeButton(int textId, DialogInterface.OnClickListener listener) {
            return setNegativeButton(mContext.getText(textId), listener);
        }

        public Builder setNegativeButton(CharSequence text, DialogInterface.OnClickListener listener) {
            mP.negativeText = text;
            mP.negativeListener = listener;
            return this;
        }

        public Builder setNegativeButtonIcon(Drawable icon) {
            mP.negativeIcon = icon;
            return this;
        }

        public Builder setNeutralButton(int textId, DialogInterface.OnClickListener listener) {
            return setNeutralButton(mContext.getText(textId), listener);
        }

        public Builder setNeutralButton(CharSequence text, DialogInterface.OnClickListener listener) {
            mP.neutralText = text;
            mP.neutralListener = listener;
            return this;
        }

        public Builder setNeutralButtonIcon(Drawable icon) {
            mP.neutralIcon = icon;
            return this;
        }

        public Builder setCancelable(boolean cancelable) {
            mP.cancelable = cancelable;
            return this;
        }

        public Builder setOnCancelListener(DialogInterface.OnCancelListener listener) {
            mP.onCancelListener = listener;
            return this;
        }

        public Builder setOnDismissListener(DialogInterface.OnDismissListener listener) {
            mP.onDismissListener = listener;
            return this;
        }

        public Builder setOnKeyListener(DialogInterface.OnKeyListener listener) {
            mP.onKeyListener = listener;
            return this;
        }

        public Builder setOnItemSelectedListener(AdapterView.OnItemSelectedListener listener) {
            mP.onItemSelectedListener = listener;
            return this;
        }

        public Builder setItems(int itemsId, DialogInterface.OnClickListener listener) {
            return setItems(mContext.getResources().getTextArray(itemsId), listener);
        }

        public Builder setItems(CharSequence[] items, DialogInterface.OnClickListener listener) {
            list(ListView.CHOICE_MODE_NONE, listener);
            mP.items = items;
            return this;
        }

        public Builder setAdapter(ListAdapter adapter, DialogInterface.OnClickListener listener) {
            list(ListView.CHOICE_MODE_NONE, listener);
            mP.adapter = adapter;
            return this;
        }

        public Builder setCursor(Cursor cursor, DialogInterface.OnClickListener listener, String labelColumn) {
            list(ListView.CHOICE_MODE_NONE, listener);
            mP.cursor = cursor;
            mP.labelColumn = labelColumn;
            return this;
        }

        public Builder setMultiChoiceItems(int itemsId, boolean[] checkedItems, DialogInterface.OnMultiChoiceClickListener listener) {
            return setMultiChoiceItems(mContext.getResources().getTextArray(itemsId), checkedItems, listener);
        }

        public Builder setMultiChoiceItems(CharSequence[] items, boolean[] checkedItems, DialogInterface.OnMultiChoiceClickListener listener) {
            list(ListView.CHOICE_MODE_MULTIPLE, null);
            mP.items = items;
            mP.checkedItems = checkedItems;
            mP.multiChoiceListener = listener;
            return this;
        }

        public Builder setMultiChoiceItems(Cursor cursor, String labelColumn, String isCheckedColumn, DialogInterface.OnMultiChoiceClickListener listener) {
            list(ListView.CHOICE_MODE_MULTIPLE, null);
            mP.cursor = cursor;
            mP.labelColumn = labelColumn;
            mP.isCheckedColumn = isCheckedColumn;
            mP.multiChoiceListener = listener;
            return this;
        }

        public Builder setSingleChoiceItems(int itemsId, int checkedItem, DialogInterface.OnClickListener listener) {
            return setSingleChoiceItems(mContext.getResources().getTextArray(itemsId), checkedItem, listener);
        }

        public Builder setSingleChoiceItems(CharSequence[] items, int checkedItem, DialogInterface.OnClickListener listener) {
            list(ListView.CHOICE_MODE_SINGLE, listener);
            mP.items = items;
            mP.checkedItem = checkedItem;
            return this;
        }

        public Builder setSingleChoiceItems(Cursor cursor, int checkedItem, String labelColumn, DialogInterface.OnClickListener listener) {
            list(ListView.CHOICE_MODE_SINGLE, listener);
            mP.cursor = cursor;
            mP.labelColumn = labelColumn;
            mP.checkedItem = checkedItem;
            return this;
        }

        public Builder setSingleChoiceItems(ListAdapter adapter, int checkedItem, DialogInterface.OnClickListener listener) {
            list(ListView.CHOICE_MODE_SINGLE, listener);
            mP.adapter = adapter;
            mP.checkedItem = checkedItem;
            return this;
        }

        public Builder setView(int layoutResId) {
            mP.view = null;
            mP.viewLayoutResId = layoutResId;
            return this;
        }

        public Builder setView(View view) {
            mP.view = view;
            mP.viewLayoutResId = 0;
            return this;
        }

        public VDialog create() {
            return new VDialog(mContext, mThemeResId, mP);
        }

        public VDialog show() {
            VDialog dialog = create();
            dialog.show();
            return dialog;
        }

        private void list(int choiceMode, DialogInterface.OnClickListener listener) {
            mP.items = null;
            mP.adapter = null;
            mP.cursor = null;
            mP.checkedItems = null;
            mP.checkedItem = -1;
            mP.choiceMode = choiceMode;
            mP.itemListener = listener;
            mP.multiChoiceListener = null;
        }
    }
}
