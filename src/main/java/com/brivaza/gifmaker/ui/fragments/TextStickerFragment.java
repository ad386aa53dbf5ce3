/*
 * A full-screen text-sticker editor. It edits a TextStyle taken from the TextOptionHolder
 * singleton: the EditText writes its text into that style, the five tabbed child pages (template,
 * style, border, shadow, typeface) edit the other attributes, and the style's listener redraws
 * TextPreviewView. On confirm the style is handed to the listener and the holder is cleared.
 * onHidden also clears it, and onShown reloads it, so each showing starts from the holder's
 * current option.
 */
package com.brivaza.gifmaker.ui.fragments;

import android.text.Editable;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.google.android.material.tabs.TabLayout;
import com.brivaza.gifmaker.sticker.TextStyle;
import com.brivaza.gifmaker.ui.adapters.CommonVpAdapter;
import com.brivaza.gifmaker.ui.fragments.text.TextBorderFragment;
import com.brivaza.gifmaker.ui.fragments.text.TextOptionHolder;
import com.brivaza.gifmaker.ui.fragments.text.TextShadowFragment;
import com.brivaza.gifmaker.ui.fragments.text.TextStyleFragment;
import com.brivaza.gifmaker.ui.fragments.text.TextTemplateFragment;
import com.brivaza.gifmaker.ui.fragments.text.TextTypefaceFragment;
import com.brivaza.gifmaker.views.NoScrollViewPager;
import com.brivaza.gifmaker.views.TextPreviewView;
import com.umeng.analytics.MobclickAgent;
import com.zixuan.gifmaker.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 文字贴纸选择界面
 */
public class TextStickerFragment extends BaseGifFragment implements View.OnClickListener {
    private RelativeLayout inputLayout;
    private EditText textEditText;
    private ImageView confirmButton;
    private TabLayout tabLayout; // 分类tab
    private NoScrollViewPager pageViewPager; // 内容区域
    private TextPreviewView textPreview; // 文字预览区域
    private RelativeLayout stickerContainer;
    /**
     * The one style object shared by the text field, the preview and the host listener. It is
     * replaced on every loadStickerOption.
     */
    private TextStyle textStickerOption;

    @Override
    public void initData() {
        // The style is loaded before the pages are built. initView must already have run, because
        // loading uses tabLayout, textEditText and textPreview.
        loadStickerOption();
        initPages();
    }

    private void initTabs() {
        // The order must match the fragment list in initPages, because a tab's position is used
        // directly as the pager page index.
        String[] tabTexts = {"模板", "样式", "描边", "阴影", "字体"};
        for (String textValue : tabTexts) {
            TabLayout.Tab tab = tabLayout.newTab();
            View view = LayoutInflater.from(context).inflate(R.layout.item_tab, tabLayout, false);
            TextView textView = view.findViewById(R.id.tv_item_tab);
            textView.setText(textValue);
            tab.setCustomView(view);
            tabLayout.addTab(tab);
        }
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                setTabBold(tab, true);
                // false turns off the page-change animation.
                pageViewPager.setCurrentItem(tab.getPosition(), false);
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
                setTabBold(tab, false);
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });
    }

    /**
     * Pages are hosted by the child fragment manager, so their lifecycle follows this fragment.
     */
    private void initPages() {
        TextTemplateFragment templateFragment = new TextTemplateFragment();
        TextStyleFragment styleFragment = new TextStyleFragment();
        TextBorderFragment borderFragment = new TextBorderFragment();
        TextShadowFragment shadowFragment = new TextShadowFragment();
        TextTypefaceFragment typefaceFragment = new TextTypefaceFragment();
        List<Fragment> fragments = new ArrayList<>();
        fragments.add(templateFragment);
        fragments.add(styleFragment);
        fragments.add(borderFragment);
        fragments.add(shadowFragment);
        fragments.add(typefaceFragment);
        CommonVpAdapter vpAdapter = new CommonVpAdapter(getChildFragmentManager(), fragments);
        pageViewPager.setAdapter(vpAdapter);
        // A limit equal to the page count keeps all five pages alive, so switching tabs never
        // rebuilds a page.
        pageViewPager.setOffscreenPageLimit(fragments.size());
    }

    @Override
    public void initView(View view) {
        inputLayout = view.findViewById(R.id.rl_fragment_text_sticker_input);
        textEditText = view.findViewById(R.id.edt_fragment_text_sticker);
        confirmButton = view.findViewById(R.id.img_fragment_text_sticker_confirm);
        tabLayout = view.findViewById(R.id.tab_fragment_text_sticker);
        textPreview = view.findViewById(R.id.preview_text_sticker);
        pageViewPager = view.findViewById(R.id.vp_fragment_text_sticker);
        confirmButton.setOnClickListener(this);
        initTabs();
        // The first tab added is selected before the listener exists, so its bold state has to be
        // set by hand here.
        setTabBold(tabLayout.getTabAt(0), true);
        textEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                String tmpContent = s.toString();
                // Any change, including clearing the field, is copied into the style. A null
                // style, before loadStickerOption has run, is skipped.
                if (TextUtils.isEmpty(tmpContent)) {
                    tmpContent = "";
                }
                if (textStickerOption != null) {
                    textStickerOption.setText(tmpContent);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_text_sticker;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.img_fragment_text_sticker_confirm:
                Map<String, Object> map = new HashMap<>();
                // Analytics event logged on confirm; the value string is sent exactly as written.
                map.put("text_sticker_init", "comfirm");
                MobclickAgent.onEventObject(context, "gif_text_sticker", map);
                if (listener != null) {
                    // The style goes out before the close event, and the holder is cleared only
                    // after both, so the host receives the filled style first.
                    listener.onStickerSelected(textStickerOption);
                    listener.onFragmentClosed(this);
                }
                TextOptionHolder.getInstance().clear();
                break;
        }
    }

    private void setTabBold(TabLayout.Tab tab, boolean bold) {
        // Needs the custom view set in initTabs; a tab without one gives a null view here.
        View tabView = tab.getCustomView();
        TextView tabTitle = tabView.findViewById(R.id.tv_item_tab);
        TextPaint paint = tabTitle.getPaint();
        // Fake bold changes the stroke on the existing paint, so it does not require a bold
        // typeface.
        paint.setFakeBoldText(bold);
    }

    @Override
    public boolean isFullScreen() {
        return true;
    }

    @Override
    public void onHidden() {
        super.onHidden();
        // Clearing on hide means the next onShown gets whatever option the holder supplies after a
        // clear.
        TextOptionHolder.getInstance().clear();
    }

    @Override
    public void onShown() {
        super.onShown();
        loadStickerOption();
    }

    /**
     * 初始化默认的文字贴纸
     */
    public void loadStickerOption() {
        textStickerOption = TextOptionHolder.getInstance().getOption();
        // Returns to the first tab. If it is already selected, only onTabReselected fires, which
        // does nothing.
        tabLayout.getTabAt(0).select();
        // Setting the text fires onTextChanged, which writes the same text back into the style.
        // The cursor is then placed at the end.
        textEditText.setText(textStickerOption.getText());
        textEditText.setSelection(textStickerOption.getText().length());
        // Any attribute change made by a child page now redraws the preview.
        textStickerOption.setListener(new TextStyle.StyleListener() {
            @Override
            public void onStyleChanged() {
                textPreview.invalidate();
            }
        });
        textPreview.setTextStickerOptionBean(textStickerOption);
        textPreview.invalidate();
    }
}
