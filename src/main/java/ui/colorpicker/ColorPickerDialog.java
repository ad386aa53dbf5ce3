/*
 * Dialog that lets the user pick a color from a five-column grid of preset values or from a custom
 * picker with a hex text field and a preview swatch. A grid tap, a picker drag and typing six hex
 * digits all write the shared currentColor field. The save button reports that value together with
 * the initialColor passed in. initView binds the views and listeners and initData fills the grid,
 * so initData relies on initView having run first. setColorAndListener must be called before the
 * user can save, and setAbsorbListener before initData if the absorber row should appear.
 */
package ui.colorpicker;

import lib.common.core.R;

import android.content.Context;
import android.graphics.Color;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.tourye.library.adapter.ColorPickerAdapter;
import com.tourye.library.base.BaseDialog;
import com.tourye.library.views.ColorPickerViewNew;

import java.util.ArrayList;

public class ColorPickerDialog extends BaseDialog implements View.OnClickListener {
    /**
     * Reported back unchanged as the first argument of onColorSaved; set through
     * setColorAndListener.
     */
    private int initialColor = 0xFFFFFFFF;
    /**
     * The single selected value shared by the grid, the picker and the hex field; it starts as
     * opaque red and is what save reports.
     */
    private int currentColor = 0xFFFF0000;
    /**
     * Twenty ARGB ints shown in this order in the grid; with five columns they fill four rows.
     */
    public static final int[] presetColors = new int[]{
            -1, -16777216, -1025123, -2184053, -12302701, -12424526, -894100,
            -689887, -8293075, -8039775, -7964526, -1097418, -5413017, -5621954,
            -14772929, -10108267, -2500925, -3965440, -11263, -7386312,
    };

    private ResultListener resultListener;
    private AbsorbListener absorbListener;

    private TextView titleView;
    private RelativeLayout listLayout;
    private RecyclerView recycler;
    private TextView customButton;
    private RelativeLayout customLayout;
    private ColorPickerViewNew colorPicker;
    private TextView presetButton;
    private EditText hexInput;
    private ImageView cancelButton;
    private ImageView saveButton;
    private View previewView;
    private LinearLayout inputLayout;
    private LinearLayout absorberLayout;


    public ColorPickerDialog(Context context) {
        super(context);
    }

    @Override
    protected boolean isFullScreen() {
        return false;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.dialog_color_picker;
    }

    @Override
    protected void initData() {
        // The absorber row stays hidden unless a listener was registered before this runs; this
        // click listener replaces the one set in initView, but both end in call().
        if(absorbListener != null){
            absorberLayout.setVisibility(View.VISIBLE);
            absorberLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    absorbListener.call();
                }
            });
        }
        // One ColorItem per preset, in array order, so a grid position matches its presetColors
        // index.
        final ArrayList<ColorPickerAdapter.ColorItem> list = new ArrayList<>();
        for(int color : presetColors){
            ColorPickerAdapter.ColorItem itemBean = new ColorPickerAdapter.ColorItem();
            itemBean.color = color;
            list.add(itemBean);
        }

        final ColorPickerAdapter adapter = new ColorPickerAdapter(list, context);
        recycler.setLayoutManager(new GridLayoutManager(context, 5));
        recycler.setAdapter(adapter);
        // Choosing a preset only updates currentColor; the picker and hex field are synced when
        // the custom tab is opened.
        adapter.setOnColorSelectListener(new ColorPickerAdapter.OnColorSelectListener() {
            @Override
            public void onColorSelected(int position, int color) {
                currentColor = color;
            }
        });
    }

    @Override
    protected void initView() {
        titleView = findViewById(R.id.tv_dialog_color_picker_title);
        listLayout = findViewById(R.id.rl_dialog_color_picker_list);
        recycler = findViewById(R.id.recycler_dialog_color_picker);
        customButton = findViewById(R.id.tv_dialog_color_picker_custom);
        customLayout = findViewById(R.id.rl_dialog_color_picker_custom);
        colorPicker = findViewById(R.id.selector_dialog_color_picker);
        presetButton = findViewById(R.id.tv_dialog_color_picker_preset);
        hexInput = findViewById(R.id.tv_dialog_color_picker);
        cancelButton = findViewById(R.id.img_dialog_color_picker_cancel);
        saveButton = findViewById(R.id.img_dialog_color_picker_save);
        previewView = findViewById(R.id.view_color_picker_show);
        inputLayout = findViewById(R.id.ll_color_input);
        absorberLayout = findViewById(R.id.ll_color_picker_absorber);

        customButton.setOnClickListener(this);
        presetButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
        saveButton.setOnClickListener(this);
        absorberLayout.setOnClickListener(this);
        colorPicker.setOnColorChangedListener(new ColorPickerViewNew.OnColorChangedListener() {
            @Override
            public void onColorChanged(int color) {
                currentColor = color;
                // 去掉 ARGB 中的透明度部分，只保留 RRGGBB
                String colorHex = String.format("%06X", currentColor);
                // An opaque color formats to eight digits, so 0xFFFF0000 gives FFFF0000, and
                // dropping the first two leaves FF0000.
                String substring = colorHex.substring(2, colorHex.length());
                hexInput.setText(substring);
                // Keeps the cursor at the end after the text is replaced.
                hexInput.setSelection(substring.length());
                previewView.setBackgroundColor(currentColor);
            }
        });
        hexInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                String colorValue = s.toString();
                if(TextUtils.isEmpty(colorValue)){
                    return;
                }

                // Only a complete six-digit value is applied, so partial input while typing is
                // ignored; the # prefix makes parseColor return an opaque color.
                if(colorValue.length() == 6){
                    int inpyColor = Color.parseColor("#" + colorValue);
                    currentColor = inpyColor;
                    colorPicker.setColor(inpyColor);
                    previewView.setBackgroundColor(inpyColor);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

    }

    @Override
    public void onClick(View v) {
        int viewId = v.getId();
        if(viewId == R.id.tv_dialog_color_picker_preset){
            titleView.setText("选择颜色");
            customLayout.setVisibility(View.GONE);
            listLayout.setVisibility(View.VISIBLE);
        }else if(viewId == R.id.tv_dialog_color_picker_custom){
            titleView.setText("自定义颜色");
            customLayout.setVisibility(View.VISIBLE);
            listLayout.setVisibility(View.GONE);
            // Entering custom mode loads currentColor, so a preset picked in the grid carries over
            // into the picker and hex field.
            colorPicker.setColor(currentColor);
            String colorHex = String.format("%06X", currentColor);
            String substring = colorHex.substring(2, colorHex.length());
            hexInput.setText(substring);
        }else if(viewId == R.id.img_dialog_color_picker_save){
            // resultListener is used without a null check, so setColorAndListener must have been
            // called before save is tapped.
            resultListener.onColorSaved(initialColor, currentColor);
            dismiss();
        }else if(viewId == R.id.img_dialog_color_picker_cancel){
            dismiss();
        }else if(viewId == R.id.ll_color_picker_absorber){
            if(absorbListener != null){
                absorbListener.call();
            }
        }
    }

    public interface ResultListener {
        void onColorSaved(int initial, int current);
    }

    public interface AbsorbListener{
        void call();
    }

    public void setAbsorbListener(AbsorbListener listener){
        this.absorbListener = listener;
    }

    /**
     * Stores the value reported as initial and the receiver of the save result; neither is applied
     * to the views here.
     */
    public void setColorAndListener(int initial, ResultListener resultListener) {
        this.initialColor = initial;
        this.resultListener = resultListener;
    }
}
