/*
 * Base for single-item converters. It holds the media item, the context, the listener set through
 * setListener, and a results list that subclasses fill and then hand to that listener.
 */
package app.gif.convert;

import android.content.Context;

import com.luck.picture.lib.entity.LocalMedia;

import java.util.ArrayList;
import java.util.List;

public abstract class AbstractMediaConverter implements MediaConverter {
    protected LocalMedia media;
    protected Context context;
    protected ConvertListener listener;
    protected List<String> results;

    public AbstractMediaConverter(LocalMedia media, Context context) {
        this.results = new ArrayList<>();
        this.media = media;
        this.context = context;
    }

    @Override
    public void setListener(ConvertListener listener) {
        this.listener = listener;
    }
}
