package vigour.widget.res.style;

import com.syrotro.vivo.office.R;

/**
 * Stand-in for the maker's system style ids of the level seek bar, which only the maker's system
 * holds: they point at the application's own seek bar styles.
 */
public final class AwManager {

    public static final int Widget_Vigour_SeekBar_Level = R.style.Widget_TorviRia_SeekBar;

    public static final int Widget_Vigour_SeekBar_Level_os2_5 = R.style.Widget_TorviRia_SeekBar_Level_os2_5;

    private AwManager() {
    }
}
