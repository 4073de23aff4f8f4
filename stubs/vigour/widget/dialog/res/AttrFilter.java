package vigour.widget.dialog.res;

import com.syrotro.vivo.office.R;

/**
 * Stand-in for the maker's system resource ids of the dialog button backgrounds, which only the
 * maker's system holds: they point at the application's own drawables of the same names.
 */
public final class AttrFilter {

    public static final int vigour_alert_dialog_btn_background_del = R.drawable.vigour_alert_dialog_btn_background_del;

    public static final int vigour_alert_dialog_btn_background_ok = R.drawable.vigour_alert_dialog_btn_background_ok;

    private AttrFilter() {
    }
}
