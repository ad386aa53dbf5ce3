/*
 * Shows a titled AlertDialog around one single-line EditText, prefilled from the arguments, with
 * confirm and cancel buttons. The listener must be set through setOnConfirmListener before the
 * user confirms, and cancel just closes without calling it.
 */
package com.brivaza.gifmaker.dialogs;

import android.app.Dialog;
import android.os.Bundle;
import android.widget.EditText;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

/**
 * Asks for the name of a font being imported. Argument "name" is the suggested name; confirm
 * hands the edited name to the listener.
 */
public class TtfNameDialog extends DialogFragment {
    /**
     * A plain field, not kept in the arguments or saved state, so a dialog recreated by the system
     * has none until it is set again and a confirm is then dropped.
     */
    private Function1<String, Unit> onConfirmListener;

    public void setOnConfirmListener(Function1<String, Unit> listener) {
        this.onConfirmListener = listener;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        final EditText nameEdit = new EditText(requireContext());
        nameEdit.setSingleLine();
        // Without arguments, or with no "name" entry, the field starts empty.
        if (getArguments() != null) {
            nameEdit.setText(getArguments().getString("name"));
        }
        return new AlertDialog.Builder(requireContext())
                .setTitle("字体名称")
                .setView(nameEdit)
                .setPositiveButton("确定", (dialog, which) -> {
                    if (onConfirmListener != null) {
                        // Trimmed first, so an entry of only spaces arrives as an empty string and
                        // the listener must handle that case.
                        onConfirmListener.invoke(nameEdit.getText().toString().trim());
                    }
                })
                .setNegativeButton("取消", null)
                .create();
    }
}
