/*
 * Lists the search engines stored as a JSON array in the "search_engine" preference and marks the
 * one whose address matches the "default_engine" preference. initView binds the return button and
 * the list. initData parses the JSON and fills the list, which stays empty if the preference is
 * empty or parses to null.
 */
package com.brivaza.gifmaker.ui.activities;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import util.PreferenceUtils;

import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.brivaza.gifmaker.base.BaseActivity;
import com.brivaza.gifmaker.bean.SearchEngineBean;
import com.brivaza.gifmaker.ui.adapters.SearchEngineAdapter;
import com.brivaza.gifmaker.utils.CommonDecoration;
import com.zixuan.gifmaker.R;

import java.util.ArrayList;
import java.util.List;

public class SearchEngineActivity extends BaseActivity {
    private ImageView returnButton;
    private RecyclerView recycler;

    @Override
    public void initData() {
        List<SearchEngineBean> engines = null;
        String json = PreferenceUtils.getString("search_engine", "");
        if (!TextUtils.isEmpty(json)) {
            engines = new Gson()
                    .fromJson(json, new TypeToken<ArrayList<SearchEngineBean>>() {
                    }.getType());
            if (engines != null) {
                String target = PreferenceUtils.getString("default_engine", "");
                if (!TextUtils.isEmpty(target)) {
                    // Addresses are compared ignoring case, and only the first match is marked. If
                    // nothing matches, no engine is marked.
                    for (SearchEngineBean item : engines) {
                        if (item.getSearch_address().equalsIgnoreCase(target)) {
                            item.setSelected(true);
                            break;
                        }
                    }
                }
                SearchEngineAdapter adapter = new SearchEngineAdapter(activity, engines);
                this.recycler.setLayoutManager(new LinearLayoutManager(this.activity));
                this.recycler.addItemDecoration(new CommonDecoration(this.activity, RecyclerView.VERTICAL, 10));
                this.recycler.setAdapter(adapter);
            }
        }
    }

    @Override
    public void initView() {
        this.returnButton = findViewById(R.id.img_search_engine_return);
        this.recycler = findViewById(R.id.recycler_search_engine);
        this.returnButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                SearchEngineActivity.this.finish();
            }
        });
    }

    @Override
    public int getContentLayoutId() {
        return R.layout.activity_search_engine;
    }
}
