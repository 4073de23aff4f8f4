/*
 * Shows up to three tappable summary tabs for the current selection, in place of the single label
 * that the base class lays out. The base class's setValues stores the values and calls
 * updateDisplay. Here, updateDisplay only posts message 1 to a handler on the main looper, and
 * that handler runs updateStatusTabs. updateStatusTabs formats each non-NaN value, fills the tabs
 * in order, and then swaps this bar with the formula bar through updateVisibility. Tapping a tab
 * copies its bare value, kept as the view tag, to the clipboard and shows a single reused toast;
 * font-scale changes resize the bar's height.
 */
package emo.ss.ctrl;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.syrotro.office.base.R;

import emo.commonkit.ColorUtil;
import emo.commonkit.number.FormatResult;
import emo.commonkit.number.NumberFormatUtil;
import emo.commonkit.number.NumberFormatter;
import emo.commonkit.number.NumberUtil;
import emo.commonobj.DCellAttr;
import emo.doors.info.SheetOptions;
import emo.main.MainApp;
import emo.resource.object.view.BarConstantObj;
import emo.ss.beans.formulabar.FormulaBarViewInteractive;
import emo.ss.beans.select.CellSelection;

import java.util.ArrayList;
import java.util.List;

public class PhoneStatusBar extends StatusBarBase implements View.OnClickListener {

    /**
     * Bound to the context's main looper, so tab updates run on the main thread whichever thread
     * calls updateDisplay.
     */
    private Handler handler;

    private TextView statusTab1;
    private TextView statusTab2;
    private TextView statusTab3;

    private Toast copyToast;
    /**
     * Holds the clamped scale but is compared with the raw configuration scale, so a system scale
     * above 1.88 recomputes the height on every call.
     */
    private float lastFontScale;

    public PhoneStatusBar(Context context) {
        super(context);
        //移除父布局创建的label
        this.removeAllViews();
        // attachToRoot is true, so the inflated children become direct children of this layout and
        // the findViewById calls below can find them.
        LayoutInflater.from(context).inflate(R.layout.phone_status_bar, this, true);

        statusTab1 = findViewById(R.id.tv_status_tab1);
        statusTab2 = findViewById(R.id.tv_status_tab2);
        statusTab3 = findViewById(R.id.tv_status_tab3);
        statusTab1.setOnClickListener(this);
        statusTab2.setOnClickListener(this);
        statusTab3.setOnClickListener(this);
        //统计框更新放主线程
        handler = new UpdateHandler(context.getMainLooper());
        // Starts hidden; updateVisibility shows the bar only once at least one tab has a value.
        setVisibility(View.GONE);
    }

    @Override
    public void updateDisplay() {
        // Dropping any queued message first merges bursts: three setValues calls before the main
        // thread runs lead to one updateStatusTabs, which reads the latest values.
        handler.removeMessages(1);
        handler.sendEmptyMessage(1);
    }

    /**
     * Shows the bar only when asked and the active sheet is not editing, then makes the formula
     * bar the opposite. If there is no active sheet, or the formula bar is off and the selection
     * is not expanded, it returns before touching any visibility.
     */
    private void updateVisibility(boolean visible) {


        SheetView sheetView = MainApp.getInstance().getActiveTable();
        if (sheetView == null) {
            return;
        }
        if (visible && !sheetView.isEditing()) {
            visible = true;
        } else {
            visible = false;
        }
        CellSelection sel = sheetView.getSelectBorder();
        FormulaBarViewInteractive fb = MainApp.getInstance().getMainControl().getFormulaBar().getFormulaBarViewInteractive();
        if (!fb.isShowFormulaBar() && !sel.isExpanded()) {
            return;
        }

        Configuration configuration = getResources().getConfiguration();
        // The height is adjusted before the bar is shown, so it appears already sized for the
        // current font scale.
        adjustForFontScale(configuration);

        setVisibility(visible ? View.VISIBLE : View.GONE);

        View p = fb.getView();
        // When hiding, the formula bar comes back only if it is enabled but its view is not
        // visible; when showing, it is hidden only if its view is visible, which avoids redundant
        // setVisible calls.
        if (!visible && fb.isShowFormulaBar() && p.getVisibility() != View.VISIBLE) {
            fb.setVisible(true);
        } else if (visible && p.getVisibility() == View.VISIBLE) {
            fb.setVisible(false);
        }
    }

    public void updateStatusTabs() {
        sumLabel.getFont();
        // With no values the bar is hidden and the tabs keep their old text and tags.
        if (values == null) {
            updateVisibility(false);
            return;
        }
        List<String> listName = new ArrayList<>();
        List<String> listTag = new ArrayList<>();

        // Entries 3 and 4 are read in swapped order, so a five-element array is visited as 0, 1,
        // 2, 4, 3, and the tabs follow that order.
        for (int i = 0; i < values.length; i++) {
            int mappedIndex = i;
            if (i == 3) {
                mappedIndex = i + 1;
            } else if (i == 4) {
                mappedIndex = i - 1;
            }

            if (!Double.isNaN(values[mappedIndex])) {
                String value = NumberUtil.doubleToString(values[mappedIndex]);

                // Entries 1 and 2 keep the plain doubleToString text; every other entry is
                // formatted with the active cell's number format.
                if (mappedIndex != 1 && mappedIndex != 2) {
                    SheetView sheetView = MainApp.getInstance().getActiveTable();
                    // Entries that need cell formatting are skipped when there is no active sheet
                    // or no active row.
                    if (sheetView == null || sheetView.getActiveRow() < 0) {
                        continue;
                    }
                    DCellAttr doorsAttr = null;
                    if (sheetView != null) {
                        doorsAttr = sheetView.getActiveSheet().getViewAttribute(sheetView.getActiveRow(), sheetView.getActiveColumn());
                    }
                    boolean isSI = SheetOptions.isDoorsUnitSet(sheetView.getModel().getParent());
                    // A cell with no attribute falls back to number index 0 and the "General"
                    // format.
                    int numberIndex = doorsAttr == null ? 0 : doorsAttr.numberIndex;
                    String format = doorsAttr == null ? "General" : doorsAttr.numberFormat;

                    FormatResult result = NumberFormatter.formatValue(0, ColorUtil.normalize(values[mappedIndex]),
                            numberIndex, format, NumberFormatUtil.getFont(sheetView.getActiveSheet(), doorsAttr),
                            NumberFormatUtil.getFormatOptions(doorsAttr), 5000, isSI);
                    // If the formatter returns null, the unformatted doubleToString text is kept.
                    if (result != null) {
                        value = result.getText();
                    }
                    String trimmed = value.trim();

                    // Counts the leading '#' characters. If they make up the whole trimmed text,
                    // such as "####", the entry is skipped; an empty trimmed text also counts,
                    // because 0 equals a length of 0.
                    int charCount = 0;
                    for (; charCount < trimmed.length(); charCount++) {
                        if (trimmed.charAt(charCount) != '#') {
                            break;
                        }
                    }
                    boolean isError = charCount == trimmed.length();
                    if (isError) {
                        continue;
                    }
                }
                // The tab text is the function name, a colon and the value, while the tag keeps
                // only the value, which is what onClick copies.
                listName.add(BarConstantObj.FUNC[mappedIndex] + ":" + value);
                listTag.add(value);
            }
        }

        // Only the first three collected entries reach the tabs; with five entries, the fourth and
        // fifth are dropped, and any unused tab is set to GONE.
        int sum = listName.size();
        updateVisibility(sum > 0);

        if (sum >= 1) {
            statusTab1.setText(listName.get(0));
            statusTab1.setTag(listTag.get(0));
            statusTab1.setVisibility(VISIBLE);
        } else {
            statusTab1.setVisibility(GONE);
        }
        if (sum >= 2) {
            statusTab2.setText(listName.get(1));
            statusTab2.setTag(listTag.get(1));
            statusTab2.setVisibility(VISIBLE);
        } else {
            statusTab2.setVisibility(GONE);
        }
        if (sum >= 3) {
            statusTab3.setText(listName.get(2));
            statusTab3.setTag(listTag.get(2));
            statusTab3.setVisibility(VISIBLE);
        } else {
            statusTab3.setVisibility(GONE);
        }

    }


    /**
     * Caps the scale at 1.88 and never shrinks below the base height. For example, a 40px base
     * with scale 1.3 gives 52px, scale 0.85 keeps 40px, and scale 2.0 gives 75px. The new height
     * is written into the existing layout params.
     */
    public void adjustForFontScale(Configuration configuration) {
        ViewGroup.LayoutParams layoutParams = getLayoutParams();
        float fontScale = configuration.fontScale;
        if (lastFontScale == fontScale) {
            return;
        }
        fontScale = Math.min(fontScale, 1.88f);
        lastFontScale = fontScale;
        layoutParams.height = (int) (getResources().getDimensionPixelSize(R.dimen.ss_formula_bar_desk_height) * Math.max(1.0f, fontScale));
    }


    /**
     * Runs the normal dispatch and then, for what == 1, updateStatusTabs. Any exception thrown
     * during the update is caught and discarded, so the tabs keep their previous state.
     */
    private class UpdateHandler extends Handler {
        UpdateHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void dispatchMessage(Message msg) {
            try {
                super.dispatchMessage(msg);
                if (msg.what == 1) {
                    updateStatusTabs();
                }
            } catch (Exception e) {
            }
        }
    }

    @Override
    public void onClick(View v) {
        // The tag holds the formatted value without the function name, as set in updateStatusTabs.
        String value = (String) v.getTag();
        ClipboardManager clipboardManager = (ClipboardManager) v.getContext().getSystemService(Context.CLIPBOARD_SERVICE);
        if (clipboardManager != null) {
            clipboardManager.setPrimaryClip(ClipData.newPlainText(null, value));
        }
        // The toast is created on the first tap and reused, so repeated taps re-show one toast
        // instead of queuing new ones.
        if (copyToast == null) {
            copyToast = Toast.makeText(getContext(), getResources().getText(R.string.yozo_txt_text_copied), Toast.LENGTH_SHORT);
        }
        copyToast.show();
    }

    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Reapplies the height when the system font scale changes while the view is alive.
        adjustForFontScale(newConfig);
    }
}
