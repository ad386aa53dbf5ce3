// Stand-in for com.jaygoo.widget.SeekBarState of Jay-Goo's RangeSeekBar v3 (not served by any registry here): one
// thumb's current value, as RangeSeekBar.getRangeSeekBarState() reports it.
package com.jaygoo.widget;

public class SeekBarState {
    public float value;

    @Override
    public String toString() {
        return "SeekBarState{value=" + value + "}";
    }
}
