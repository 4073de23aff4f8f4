package com.syrotro.ui.discreteseekbar;

/**
 * State of a seek bar while it moves.
 */
public class SeekParams {

    public IndicatorSeekBar seekBar;
    /** 0 to 100 */
    public float progress;
    /** Index of the tick the thumb is nearest to. */
    public int thumbPosition;
    /** Whether the user moved the thumb (false when set from code). */
    public boolean fromUser;

    SeekParams(IndicatorSeekBar seekBar) {
        this.seekBar = seekBar;
    }
}
