// Stand-in for com.jaygoo.widget.OnRangeChangedListener of Jay-Goo's RangeSeekBar v3 (not served by any registry
// here): the listener the app's RangeSeekBar users implement.
package com.jaygoo.widget;

public interface OnRangeChangedListener {
    void onRangeChanged(RangeSeekBar view, float leftValue, float rightValue, boolean isFromUser);

    void onStartTrackingTouch(RangeSeekBar view, boolean isLeft);

    void onStopTrackingTouch(RangeSeekBar view, boolean isLeft);
}
