/*
 * Groups the font feature's interfaces: a loader that fetches font data through a callback and
 * lists font holders, a view that shows them, and a success or failure callback.
 */
package app.font;

import android.content.Context;

import app.net.ResultCallback;

import com.brivaza.gifmaker.bean.TTFBean;
import com.tourye.library.base.BaseView;
import com.xinlan.imageeditlibrary.dragon.FontHolder;

import java.util.List;

public interface FontContract {

    interface FontLoader{
        void loadFonts(ResultCallback<TTFBean> callback);
        List<FontHolder> getFonts(Context context);
    }

    interface FontView extends BaseView {
        void showFonts(List<FontHolder> fonts);
    }

    interface SimpleCallback{
        void onSuccess();
        void onFailure();
    }
}
