// Stand-in for com.warkiz.widget.OnSeekChangeListener (not served by a registry).
package com.warkiz.widget;

public interface OnSeekChangeListener {

    /** Called whenever the progress changes, by a drag or by setProgress. */
    void onSeeking(SeekParams seekParams);

    void onStartTrackingTouch(IndicatorSeekBar seekBar);

    void onStopTrackingTouch(IndicatorSeekBar seekBar);
}
