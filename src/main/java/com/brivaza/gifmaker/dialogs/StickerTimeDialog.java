/*
 * Lets the user choose when a sticker is visible by dragging the two thumbs of a RangeSeekBar,
 * with times held in milliseconds and shown as seconds. setTimeRange labels the bar, then sets its
 * range and initial thumbs from the sticker in a posted runnable and keeps that sticker. Every
 * range change writes snapped start and end times straight into the sticker and marks it
 * time-limited. Confirm reports the bar's thumb positions through TimeSelectCallback, and cancel
 * only dismisses, so values already written to the sticker stay.
 */
package com.brivaza.gifmaker.dialogs;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.jaygoo.widget.OnRangeChangedListener;
import com.jaygoo.widget.RangeSeekBar;
import com.brivaza.gifmaker.sticker.Sticker;
import com.tourye.library.base.BaseDialog;
import com.zixuan.gifmaker.R;

import java.text.DecimalFormat;

import util.DisplayUtils;

public class StickerTimeDialog extends BaseDialog {

    private static final String TAG = "StickerTimeDialog";
    private RangeSeekBar rangeSeekBar;
    private TextView cancelButton, confirmButton;

    private TimeSelectCallback callback;

    /**
     * These are assigned only inside the runnable posted by setTimeRange, so they hold zero until
     * it has run.
     */
    private long startTime;
    private long endTime;

    /**
     * The sticker stays null until setTimeRange's runnable runs, and the range listener
     * dereferences it on every change.
     */
    private Sticker sticker;

    public StickerTimeDialog(@NonNull Context context) {
        super(context);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.dialog_sticker_time;
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void initView() {
        rangeSeekBar = findViewById(R.id.seek_dialog_sticker_time);
        cancelButton = findViewById(R.id.bt_dialog_sticker_time_cancel);
        confirmButton = findViewById(R.id.bt_dialog_sticker_time_confirm);

        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if (callback != null) {
                    // The values are read from the bar at click time rather than the 100 ms
                    // snapped copies stored in the sticker.
                    callback.onSelected(rangeSeekBar.getProgressLeft(),
                            rangeSeekBar.getProgressRight());
                }

                dismiss();
            }
        });

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });

        rangeSeekBar.setOnRangeChangedListener(new OnRangeChangedListener() {

            // This is set from onStartTrackingTouch and stays false until the first drag, so the
            // indicator shows the right value before any touch.
            private boolean leftDragging;

            private DecimalFormat format = new DecimalFormat("0.0");

            @Override
            public void onRangeChanged(RangeSeekBar view, float leftValue, float rightValue, boolean isFromUser) {

                // snap both values down to whole 100 ms steps
                leftValue = ((int) (leftValue / 100)) * 100f;
                // For example, 1,234 ms divided by 100 is cut to 12 by the int cast, giving 1,200
                // ms, which formats as "1.2".
                rightValue = ((int) (rightValue / 100)) * 100f;

                String leftValueText = format.format(leftValue / 1000);
                String rightValueText = format.format(rightValue / 1000);

                // Only one indicator text is set, so it follows whichever thumb the current drag
                // started on.
                if (leftDragging) {
                    rangeSeekBar.setIndicatorText(leftValueText);
                } else {
                    rangeSeekBar.setIndicatorText(rightValueText);
                }

                // isFromUser is ignored, so any change the bar reports also rewrites the sticker's
                // times and limited flag.
                sticker.setStartTime((long) leftValue);
                sticker.setEndTime((long) rightValue);
                sticker.setTimeLimited(true);
            }

            @Override
            public void onStartTrackingTouch(RangeSeekBar view, boolean isLeft) {
                leftDragging = isLeft;
            }

            @Override
            public void onStopTrackingTouch(RangeSeekBar view, boolean isLeft) {

            }
        });
    }

    public interface TimeSelectCallback {
        void onSelected(int startTime, int endTime);
    }

    public void setCallback(TimeSelectCallback callback) {
        this.callback = callback;
    }

    /**
     * This must be called after initView because it configures rangeSeekBar directly. The state
     * fields and the sticker are set later, when the posted runnable runs on the UI thread.
     */
    public void setTimeRange(long startTime, long endTime, Sticker sticker) {

        DecimalFormat decimalFormat = new DecimalFormat("0.0");

        // The tick labels show both bounds in seconds; for example, 500 and 3000 give "0.5" and
        // "3.0".
        String[] texts = {
                decimalFormat.format(startTime * 1.0f / 1000),
                decimalFormat.format(endTime * 1.0f / 1000)
        };
        rangeSeekBar.setTickMarkTextArray(texts);
        rangeSeekBar.setTickMarkLayoutGravity(1);
        rangeSeekBar.setTickMarkMode(1);
        rangeSeekBar.setTickMarkTextMargin(DisplayUtils.dpToPx(20));
        // Posting defers the range and thumb setup to a later pass of the UI thread instead of
        // running it immediately.
        rangeSeekBar.post(new Runnable() {
            @Override
            public void run() {

                StickerTimeDialog.this.startTime = startTime;
                StickerTimeDialog.this.endTime = endTime;
                StickerTimeDialog.this.sticker = sticker;

                // bar range runs from 0 to the end time
                rangeSeekBar.setRange(0, StickerTimeDialog.this.endTime);

                if (sticker.isTimeLimited()) {

                    // keep the sticker's stored times inside [startTime, endTime]
                    long leftTime = sticker.getStartTime();
                    long rightTime = sticker.getEndTime();

                    // For example, with startTime 500, endTime 3000 and a stored window of 200 to
                    // 4000, the thumbs are placed at 500 and 3000.
                    if (leftTime < StickerTimeDialog.this.startTime) {
                        leftTime = StickerTimeDialog.this.startTime;
                    }

                    if (rightTime > StickerTimeDialog.this.endTime) {
                        rightTime = StickerTimeDialog.this.endTime;
                    }

                    rangeSeekBar.setProgress(leftTime, rightTime);

                } else {
                    // A sticker without a time limit starts with the whole bar, 0 to endTime,
                    // selected.
                    rangeSeekBar.setProgress(0, StickerTimeDialog.this.endTime);
                }
            }
        });

    }
}
