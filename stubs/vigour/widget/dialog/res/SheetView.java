package vigour.widget.dialog.res;

import com.syrotro.vivo.office.R;

/**
 * Stand-in for the maker's system resource ids of the dialog button text colours, which only the
 * maker's system holds: they point at the application's colours for a confirm (blue), a delete
 * (red) and a cancel (dark grey) button.
 */
public final class SheetView {

    public static final int vigour_alert_dialog_btn_ok = R.color.torviria_button_vivo_blue_rom13_0;

    public static final int vigour_alert_dialog_btn_del = R.color.yozo_ui_color_red;

    public static final int vigour_alert_dialog_btn_cancel = R.color.text_color_333333;

    private SheetView() {
    }
}
