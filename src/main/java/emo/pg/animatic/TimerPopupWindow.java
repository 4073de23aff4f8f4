/*
 * Shows a popup with a start/pause item and a reset item and reports taps to a TimerListener. The
 * start/pause item alternates between onStart and onPause, and its label names the next action.
 * Reset only forwards onReset. Without a listener the label still toggles.
 */
package emo.pg.animatic;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.syrotro.office.base.R;

public class TimerPopupWindow extends PopupWindow implements View.OnClickListener {

    public interface TimerListener {
        void onStart();

        void onPause();

        void onReset();
    }
    private Context context;
    /**
     * Starts false, so the first tap calls onStart; it flips after each start/pause tap, never on
     * reset.
     */
    private boolean paused;

    private TextView startPauseView;
    private TimerListener listener;

    public TimerPopupWindow(Context context) {
        super(context);
        setOutsideTouchable(true);
        this.context = context;
        View view = LayoutInflater.from(context).inflate(R.layout.yozo_ui_pg_play_timer_item_layout, null);
        setContentView(view);
        startPauseView = view.findViewById(R.id.text_start_pause);
        startPauseView.setOnClickListener(this);
        view.findViewById(R.id.text_reset).setOnClickListener(this);

    }

    public void setListener(TimerListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.text_start_pause) {
            if (!paused) {
                if (listener != null) {
                    listener.onStart();
                }
                startPauseView.setText(context.getResources().getString(R.string.yozo_ui_pg_play_timer_item_pause));
            } else {
                if (listener != null) {
                    listener.onPause();
                }
                startPauseView.setText(context.getResources().getString(R.string.yozo_ui_pg_play_timer_item_start));
            }
            Drawable drawable = context.getDrawable(R.drawable.yozo_office_ss_icon_arrow_down);
            // setCompoundDrawables draws with the drawable's own bounds, so they are set to its
            // minimum size here; without bounds it would have zero size.
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            startPauseView.setCompoundDrawables(drawable, null, null, null);
            paused = !paused;
        } else if (view.getId() == R.id.text_reset) {
            if (listener != null) {
                listener.onReset();
            }
        }

    }

    @Override
    public void showAsDropDown(View anchor) {
        super.showAsDropDown(anchor);
    }

}
