package com.syrotro.ui.discreteseekbar;

/**
 * Told when an IndicatorSeekBar moves and when a touch on it starts and stops.
 */
public interface OnSeekChangeListener {
    void onSeeking(SeekParams seekParams);

    void onStartTrackingTouch(IndicatorSeekBar seekBar);

    void onStopTrackingTouch(IndicatorSeekBar seekBar);
}
