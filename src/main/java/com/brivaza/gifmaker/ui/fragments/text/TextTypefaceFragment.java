/*
 * Shows a list of fonts and stores the chosen font in the shared TextStyle. The fragment acts as
 * the FontPresenter's view: initData attaches it and calls onSuccess, and font lists arrive
 * through showFonts. The first delivery builds the adapter, and later ones swap its data. Each
 * resume after the first, and every result for the adapter's request code, triggers
 * presenter.onFailure; the presenter is detached in onDestroy.
 */
package com.brivaza.gifmaker.ui.fragments.text;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.editor.font.FontPresenter;
import app.font.FontContract;

import com.brivaza.gifmaker.sticker.TextStyle;
import com.brivaza.gifmaker.ui.adapters.TextStickerTypefaceAdapter;
import com.tourye.library.base.BaseFragment;
import com.xinlan.imageeditlibrary.dragon.FontHolder;
import com.zixuan.gifmaker.R;

import java.util.List;

public class TextTypefaceFragment extends BaseFragment implements FontContract.FontView, View.OnClickListener {

    // fonts are loaded in initData(), so only later resumes reload them
    private boolean hasResumed = false;

    /**
     * Vertical list, set up on the first showFonts call.
     */
    private RecyclerView typefaceList;
    private TextStickerTypefaceAdapter typefaceAdapter;
    private FontPresenter presenter;

    private TextStyle option;

    /**
     * Returns the context field held by the base fragment.
     */
    public Context getViewContext() {
        return context;
    }

    @Override
    public void showFonts(List<FontHolder> fontHolders) {
        // Later deliveries only replace the adapter's data; the first builds the adapter, its
        // listener and the layout manager, so those are set once.
        if (typefaceAdapter != null) {
            typefaceAdapter.setTypefaces(fontHolders);
        } else {
            typefaceAdapter = new TextStickerTypefaceAdapter(context, fontHolders);
            typefaceAdapter.setListener(new TextStickerTypefaceAdapter.TypefaceSelectedListener() {
                @Override
                public void onTypefaceSelected(FontHolder holder) {
                    // The listener reads the option at tap time, so after onResume it writes to
                    // the current shared style.
                    option.setFont(holder);
                }
            });
            typefaceList.setLayoutManager(new LinearLayoutManager(context));
            typefaceList.setAdapter(typefaceAdapter);
        }
        // After either branch, the font stored in the option is reselected by name.
        if (typefaceAdapter != null) {
            typefaceAdapter.setSelectedByName(option.getFont());
        }
    }

    @Override
    public void initData() {
        // the 字体 page is off screen (not resumed) when the first fonts arrive
        option = TextOptionHolder.getInstance().getOption();
        // Created here only, which is why onDestroy checks it for null.
        presenter = new FontPresenter();
        presenter.attach(this);
        presenter.onSuccess();
    }

    @Override
    public void initView(View parent) {
        typefaceList = parent.findViewById(R.id.recycler_text_sticker_typeface);
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_text_typeface;
    }

    @Override
    public boolean isEnabled() {
        return true;
    }

    @Override
    public void onActivityResult(int reqCode, int resCode, @Nullable Intent data) {
        super.onActivityResult(reqCode, resCode, data);

        // Any reply for the adapter's request code, whatever its resultCode, calls onFailure.
        if (reqCode == TextStickerTypefaceAdapter.REQUEST_CODE) {
            presenter.onFailure();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (presenter != null) {
            presenter.detach();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        option = TextOptionHolder.getInstance().getOption();

        // The first resume only sets the flag, because initData has already loaded the fonts; the
        // second and later resumes call onFailure.
        if (hasResumed) {
            presenter.onFailure();
        }
        hasResumed = true;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

        }
    }
}
