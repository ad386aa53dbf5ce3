/*
 * Reads a JSON string stored under the preference key "tyepface_site", parses it with Gson into
 * ServerConfigBean, and lists its typeface sites in a vertical RecyclerView with item spacing.
 * initData uses recommendList, so initView must have assigned it before initData runs.
 */
package com.brivaza.gifmaker.ui.fragments.typeface;

import com.google.gson.Gson;

import util.PreferenceUtils;

import android.text.TextUtils;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.brivaza.gifmaker.bean.ServerConfigBean;
import com.brivaza.gifmaker.ui.adapters.TypefaceRecommendAdapter;
import com.brivaza.gifmaker.utils.CommonDecoration;
import com.tourye.library.base.BaseFragment;
import com.zixuan.gifmaker.R;

public class RecommendFragment extends BaseFragment {


    private RecyclerView recommendList;

    @Override
    public void initData() {
        String typefaceSite = PreferenceUtils.getString("tyepface_site", "");
        // With no stored config, no adapter or decoration is set and the list stays empty;
        // malformed JSON would make Gson throw here.
        if (!TextUtils.isEmpty(typefaceSite)) {
            ServerConfigBean configBean = new Gson().fromJson(typefaceSite, ServerConfigBean.class);
            TypefaceRecommendAdapter adapter = new TypefaceRecommendAdapter(getContext(),configBean.getTypeface_site());
            recommendList.setLayoutManager(new LinearLayoutManager(getContext()));
            // The decoration is added on each call to initData that reaches this branch, so
            // spacing stacks if initData runs again on the same view.
            recommendList.addItemDecoration(new CommonDecoration(getContext(), RecyclerView.VERTICAL, 10));
            recommendList.setAdapter(adapter);
        }
    }

    @Override
    public void initView(View view) {
        recommendList = view.findViewById(R.id.recycler_fragment_recommend);
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_recommend;
    }
}
