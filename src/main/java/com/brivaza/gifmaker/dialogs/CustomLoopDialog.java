/*
 * Asks for a loop count in a DialogFragment pinned to the bottom of the screen, full screen width
 * and 40 dp tall. onCreateView inflates the layout and stores the input and confirm views, then
 * calls setupDialogWindow. That method styles the window, wires the confirm button and raises the
 * keyboard once the dialog shows. Confirm passes the parsed number to the LoopCountListener and
 * dismisses, and onDismiss hides the keyboard again. setLoopListener must be called before confirm
 * is tapped, or the count is not passed on.
 */
package com.brivaza.gifmaker.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.zixuan.gifmaker.R;

import util.DisplayUtils;

public class CustomLoopDialog extends DialogFragment {

    private EditText loopInput;
    private TextView confirmButton;
    private LoopCountListener loopListener;

    private void setupDialogWindow() {
        // This reads loopInput and confirmButton, so onCreateView has to assign both of them
        // before it calls this method.
        Window window = getDialog().getWindow();
        window.setBackgroundDrawableResource(android.R.color.transparent);
        WindowManager.LayoutParams attrs = window.getAttributes();
        attrs.gravity = Gravity.BOTTOM;
        window.setAttributes(attrs);

        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String input = loopInput.getText().toString();
                // An empty field only shows a toast and keeps the dialog open; a typed "3" reaches
                // onLoopCount as 3.
                if (TextUtils.isEmpty(input)) {
                    Toast.makeText(getContext(), "请输入循环次数", Toast.LENGTH_SHORT).show();
                    return;
                }
                // With no listener the text is never parsed, and the dialog still closes.
                if (loopListener != null) {
                    int count = Integer.parseInt(input);
                    loopListener.onLoopCount(count);
                }
                dismiss();
            }
        });

        final Dialog dialog = getDialog();
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialogInterface) {
                // Posted so focus and the keyboard toggle run after the input view is attached;
                // toggleSoftInput flips the keyboard state rather than forcing it open.
                loopInput.post(new Runnable() {
                    @Override
                    public void run() {
                        loopInput.requestFocus();
                        InputMethodManager manager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                        manager.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
                    }
                });
            }
        });
    }

    /**
     * The dialog's dismiss listener belongs to DialogFragment, which sets it after onCreateView, so
     * the dismiss work goes here.
     */
    @Override
    public void onDismiss(@NonNull DialogInterface dialogInterface) {
        super.onDismiss(dialogInterface);
        InputMethodManager manager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        manager.hideSoftInputFromWindow(getActivity().getWindow().getDecorView().getWindowToken(), 0);
    }

    public void setLoopListener(LoopCountListener loopListener) {
        this.loopListener = loopListener;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View layout = inflater.inflate(R.layout.dialog_custom_loop, container, false);
        loopInput = layout.findViewById(R.id.edit_custom_loop_input);
        confirmButton = layout.findViewById(R.id.tv_custom_loop_confirm);
        setupDialogWindow();
        return layout;
    }

    @Override
    public void onStart() {
        super.onStart();
        DisplayMetrics metrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);
        // Applied on every start and replaces the default dialog size: the display's full pixel
        // width, and 40 dp converted to pixels for the height.
        getDialog().getWindow().setLayout(metrics.widthPixels, DisplayUtils.dpToPx(getContext(), 40));
    }

    public interface LoopCountListener {

        void onLoopCount(int count);

    }

}
