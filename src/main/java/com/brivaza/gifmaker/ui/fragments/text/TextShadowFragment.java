/*
 * Edits the shadow blur radius of the shared TextStyle with a single seek bar. initView attaches
 * the bar's listener. onResume then reloads the option and sets the bar from its radius, scaled by
 * 10 into bar units.
 */
package com.brivaza.gifmaker.ui.fragments.text;

import android.view.View;
import android.widget.TextView;

import com.jaygoo.widget.OnRangeChangedListener;
import com.jaygoo.widget.RangeSeekBar;
import com.brivaza.gifmaker.sticker.TextStyle;
import com.tourye.library.base.BaseFragment;
import com.zixuan.gifmaker.R;

public class TextShadowFragment extends BaseFragment implements View.OnClickListener {

    /**
     * Shared style, reassigned in onResume and in bindOption.
     */
    private TextStyle option;

    private RangeSeekBar shadowSeekBar;
    private TextView shadowValue;

    private void setupSeekBar() {
        // the seek bar works in tenths of the blur radius
        shadowSeekBar.setOnRangeChangedListener(new OnRangeChangedListener() {
            @Override
            public void onRangeChanged(RangeSeekBar view, float min, float max, boolean isFromUser) {
                // Only user drags are stored; for example, bar position 37 stores radius 3.7.
                if (isFromUser) {
                    option.setBlurRadius(min / 10);
                }
                // This line sits outside the isFromUser check, so the label updates on any
                // reported change, rounded; position 37 shows 4.
                shadowValue.setText(Math.round(min / 10) + "");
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
    public void initData() {

    }

    @Override
    public void initView(View parent) {
        shadowSeekBar = parent.findViewById(R.id.sb_text_sticker_shadow);
        shadowValue = parent.findViewById(R.id.tv_text_shadow_value);
        setupSeekBar();
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_text_shadow;
    }

    @Override
    public boolean isEnabled() {
        return true;
    }

    @Override
    public void onResume() {
        super.onResume();
        option = TextOptionHolder.getInstance().getOption();
        bindOption(option);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

        }
    }

    public void bindOption(TextStyle option) {
        this.option = option;
        if (this.option == null) {
            return;
        }
        // Multiplying by 10 converts the radius back to bar units; for example, radius 2.5 puts
        // the thumb at 25.
        shadowSeekBar.setProgress(option.getBlurRadius() * 10);
    }
}
