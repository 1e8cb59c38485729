// Stand-in for com.warkiz.widget.SeekParams (not served by a registry): what a progress change
// reports to OnSeekChangeListener.onSeeking.
package com.warkiz.widget;

/**
 * Lacks the library's progressFloat and tickText fields.
 */
public class SeekParams {

    public IndicatorSeekBar seekBar;

    public int progress;

    public boolean fromUser;

    SeekParams(IndicatorSeekBar seekBar) {
        this.seekBar = seekBar;
    }
}
