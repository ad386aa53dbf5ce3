/*
 * Edits one Frame's delay with two RangeSeekBars, one for whole seconds and one for tenths.
 * setFrame keeps the frame, and once the bars are laid out it moves both bars and the label to the
 * frame's current delay. Each user drag rewrites frame.delay right away from both bar values, so
 * cancel closes the dialog without restoring the old delay. Confirm only calls the ConfirmListener
 * and dismisses. initData reads the bars, so initView must run first.
 */
package com.brivaza.gifmaker.dialogs;

import android.content.Context;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import app.gif.frame.Frame;

import com.jaygoo.widget.OnRangeChangedListener;
import com.jaygoo.widget.RangeSeekBar;
import com.tourye.library.base.BaseDialog;
import com.zixuan.gifmaker.R;

public class FrameDurationDialog extends BaseDialog {

    private static final String TAG = "FrameDurationDialog";
    private TextView durationLabel;
    private TextView cancelButton;
    private TextView confirmButton;
    private RangeSeekBar durationSeekBar;
    private RangeSeekBar adjustSeekBar;
    private Frame frame;
    private ConfirmListener confirmListener;

    public FrameDurationDialog(Context context) {
        super(context);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.dialog_picture_player;
    }

    @Override
    protected void initData() {
        durationSeekBar.setOnRangeChangedListener(new OnRangeChangedListener() {
            @Override
            public void onRangeChanged(RangeSeekBar view, float leftValue, float rightValue, boolean isFromUser) {
                Log.d(TAG, "view.getRangeSeekBarState()[0]:" + view.getRangeSeekBarState()[0]);
                Log.d(TAG, "onRangeChanged() called with: view = [" + view + "], leftValue = [" + leftValue + "], rightValue = [" + rightValue + "], isFromUser = [" + isFromUser + "]");
                // Only user drags change the label and frame.delay. frame must be set before
                // the user can drag.
                if (isFromUser) {
                    // Moving the seconds bar first resets tenths to 0; going from 2.7 s to 3 gives
                    // 3.0 s and a delay of 3000.
                    adjustSeekBar.setProgress(0);

                    // The cast cuts off the fraction, so a bar value of 2.9 counts as 2.
                    int second = (int) durationSeekBar.getRangeSeekBarState()[0].value;
                    int secondAdjust = (int) adjustSeekBar.getRangeSeekBarState()[0].value;
                    Log.d(TAG, "second:" + second);
                    Log.d(TAG, "secondAdjust:" + secondAdjust);

                    durationLabel.setText("当前：" + second + "." + secondAdjust + "s");
                    // Example: 2 seconds and 5 tenths give 2*1000 + 5*100 = 2500 ms.
                    frame.delay = second * 1000 + secondAdjust * 100;
                }
            }

            @Override
            public void onStartTrackingTouch(RangeSeekBar view, boolean isLeft) {

            }

            @Override
            public void onStopTrackingTouch(RangeSeekBar view, boolean isLeft) {

            }
        });
        adjustSeekBar.setOnRangeChangedListener(new OnRangeChangedListener() {
            @Override
            public void onRangeChanged(RangeSeekBar view, float leftValue, float rightValue, boolean isFromUser) {
                if (isFromUser) {
                    int second = (int) durationSeekBar.getRangeSeekBarState()[0].value;
                    int secondAdjust = (int) adjustSeekBar.getRangeSeekBarState()[0].value;
                    float adjustSecond = secondAdjust / 10.0f;
                    // Unlike the seconds bar, this label is formatted from a float: 1 and 3 give
                    // "1.3s", with the default locale's decimal mark.
                    durationLabel.setText("当前：" + String.format("%.1f", second + adjustSecond) + "s");
                    // Same formula as the seconds bar, so both bars give the same delay for the
                    // same positions; 0 and 7 give 700 ms.
                    frame.delay = second * 1000 + secondAdjust * 100;
                }
            }

            @Override
            public void onStartTrackingTouch(RangeSeekBar view, boolean isLeft) {

            }

            @Override
            public void onStopTrackingTouch(RangeSeekBar view, boolean isLeft) {

            }
        });
    }

    @Override
    protected void initView() {
        cancelButton = findViewById(R.id.tv_dialog_picture_player_cancel);
        confirmButton = findViewById(R.id.tv_dialog_picture_player_confirm);
        durationSeekBar = findViewById(R.id.seek_dialog_picture_player);
        durationLabel = findViewById(R.id.tv_frame_duration_time);
        adjustSeekBar = findViewById(R.id.seek_dialog_frame_duration_adjust);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FrameDurationDialog.this.dismiss();
            }
        });
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // frame.delay is already written while dragging. Confirm only notifies the
                // listener.
                if (confirmListener != null) {
                    confirmListener.confirm();
                }
                FrameDurationDialog.this.dismiss();
            }
        });
    }

    /**
     * frame is kept by reference and its delay is changed in place. The bar positions are set
     * in a posted runnable, once the bars are laid out.
     */
    public void setFrame(Frame frame) {
        this.frame = frame;
        // Posted on the bar so setProgress runs after layout; initView must already have assigned
        // the bars and the label.
        durationSeekBar.post(new Runnable() {
            @Override
            public void run() {
                // Splits the delay back into bar values: 2750 ms gives second 2 and secondAdjust
                // 750/100 = 7. The leftover 50 ms is not shown but stays in delay until a drag
                // rewrites it.
                int second = FrameDurationDialog.this.frame.delay / 1000;
                int secondAdjust = FrameDurationDialog.this.frame.delay % 1000 / 100;
                durationSeekBar.setProgress(second);
                adjustSeekBar.setProgress(secondAdjust);
                durationLabel.setText("当前：" + second + "." + secondAdjust + "s");
            }
        });
    }

    public void setConfirmListener(ConfirmListener confirmListener) {
        this.confirmListener = confirmListener;
    }

    public interface ConfirmListener {

        void confirm();

    }

}
