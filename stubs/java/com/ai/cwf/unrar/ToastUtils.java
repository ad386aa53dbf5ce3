// Stand-in for com.ai.cwf.unrar.ToastUtils (a private utility module, published nowhere): shows a toast with the
// application context, long or short.
package com.ai.cwf.unrar;

import android.widget.Toast;

import com.brivaza.gifmaker.base.BaseApplication;

public class ToastUtils {
    public static void show(String message, boolean longDuration) {
        Toast.makeText(BaseApplication.appContext, message, longDuration ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT).show();
    }
}
