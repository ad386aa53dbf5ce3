/*
 * A lazily created singleton gives the text fragments one shared TextStyle. The style is stored
 * under the "text_option" key in BaseApplication's shared data rather than in a field. getOption
 * fills an empty slot with a default TextStyle, so after clear, callers get a new object.
 */
package com.brivaza.gifmaker.ui.fragments.text;

import com.brivaza.gifmaker.base.BaseApplication;
import com.brivaza.gifmaker.sticker.TextStyle;

// the current text option is kept in the application's shared data
public class TextOptionHolder {

    private static TextOptionHolder instance;

    private TextOptionHolder() {

    }

    /**
     * Created on the first call; the instance holds no state of its own.
     */
    public static TextOptionHolder getInstance() {
        if (instance == null) {
            instance = new TextOptionHolder();
        }
        return instance;
    }

    /**
     * Fragments still holding the old style keep editing it until they fetch the option again.
     */
    public void clear() {
        BaseApplication.putSharedData("text_option", null);
    }

    public TextStyle getOption() {
        // The key is looked up on every call, so a setOption or clear made elsewhere shows up at
        // once.
        if (BaseApplication.getSharedData("text_option") == null) {
            BaseApplication.putSharedData("text_option", new TextStyle());
        }
        return (TextStyle) BaseApplication.getSharedData("text_option");
    }

    public void setOption(TextStyle option) {
        BaseApplication.putSharedData("text_option", option);
    }
}
