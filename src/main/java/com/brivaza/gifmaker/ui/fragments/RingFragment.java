/*
 * A search page for animated pictures. It fetches hot keyword labels once into a two-column grid,
 * shows saved search history as tags, and sends a typed keyword, a tapped label or a tapped tag to
 * GifDownloadActivity through openDownloadPage, which also saves the keyword to history. The
 * history list and the native ad are refreshed on every onResume. The history field, the tag
 * adapter and the delete callbacks all share the searchRecords list, so any change to it is
 * followed by tagFlowLayout.onChanged().
 */
package com.brivaza.gifmaker.ui.fragments;

import app.ads.AdGate;
import app.ads.NativeAdWrapper;
import app.net.HttpUtils;
import app.net.ResultCallback;
import app.search.SearchHistoryStore;

import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.brivaza.gifmaker.bean.HotLabelBean;
import com.brivaza.gifmaker.bean.SearchRecordBean;
import com.brivaza.gifmaker.dialogs.SearchRecordDeleteDialog;
import com.brivaza.gifmaker.ui.activities.GifDownloadActivity;
import com.brivaza.gifmaker.ui.activities.SearchEngineActivity;
import com.brivaza.gifmaker.ui.adapters.RingLabelAdapter;
import com.brivaza.gifmaker.utils.CommonDecoration;
import com.tourye.library.base.BaseFragment;
import com.zhy.view.flowlayout.FlowLayout;
import com.zhy.view.flowlayout.TagAdapter;
import com.zhy.view.flowlayout.TagFlowLayout;
import com.zixuan.gifmaker.R;

import java.util.HashMap;
import java.util.List;

/**
 * 关键字分类主页面
 */
public class RingFragment extends BaseFragment implements View.OnClickListener {

    private static final String TAG = "RingFragment";

    /**
     * Wall-clock milliseconds. It starts at 0, so the first refreshAd check always finds at least
     * 60 s have passed and loads an ad.
     */
    private long lastAdShownTime; // 上次广告展示或刷新的时间
    private EditText searchEditText;
    private ImageView clearButton;
    private TextView searchButton;
    private TagFlowLayout tagFlowLayout;
    private RecyclerView labelRecyclerView;
    private RingLabelAdapter labelAdapter;
    /**
     * The same list object is handed to the TagAdapter, so it is edited in place and then
     * signalled with onChanged(). It is replaced by a fresh list on every refreshSearchRecords.
     */
    private List<SearchRecordBean> searchRecords;
    private ImageView engineSettingButton;
    private ImageView recordClearButton;
    private SearchHistoryStore historyManager;
    private FrameLayout adContainer;
    private NativeAdWrapper adManager;

    @Override
    public void initData() {
        // Hot labels do not depend on history, so they are requested before the history store is
        // created.
        loadHotLabels();
        historyManager = new SearchHistoryStore();
    }

    @Override
    public void initView(View view) {
        searchEditText = view.findViewById(R.id.edt_fragment_ring);
        clearButton = view.findViewById(R.id.img_fragment_ring_clear);
        searchButton = view.findViewById(R.id.tv_fragment_ring_search);
        tagFlowLayout = view.findViewById(R.id.flowlayout_fragment_ring);
        labelRecyclerView = view.findViewById(R.id.recycler_fragment_ring);
        engineSettingButton = view.findViewById(R.id.img_search_engine_setting);
        recordClearButton = view.findViewById(R.id.img_fragment_ring_record_clear);
        adContainer = view.findViewById(R.id.frame_ring_ad);
        clearButton.setOnClickListener(this);
        searchButton.setOnClickListener(this);
        recordClearButton.setOnClickListener(this);
        engineSettingButton.setOnClickListener(this);
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_ring;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.img_fragment_ring_clear:
                searchEditText.setText("");
                break;
            case R.id.tv_fragment_ring_search:
                String keyword = searchEditText.getText().toString();
                // An empty keyword stops the search with a toast, so no blank entry ever reaches
                // the history or the download page.
                if (TextUtils.isEmpty(keyword)) {
                    Toast.makeText(context, "请输入动图关键词", Toast.LENGTH_SHORT).show();
                    return;
                }
                openDownloadPage(keyword);
                break;
            case R.id.img_fragment_ring_record_clear:
                // With delete-all set, confirming wipes the whole history.
                SearchRecordDeleteDialog dialog = new SearchRecordDeleteDialog(context);
                dialog.setDeleteAll(true);
                dialog.setCallback(new SearchRecordDeleteDialog.SearchRecordDeleteCallback() {
                    @Override
                    public void onConfirm() {
                        // The persistent store is cleared first, then the shared in-memory list,
                        // and then the tag layout is told to redraw from the now empty list.
                        historyManager.clearAll();
                        searchRecords.clear();
                        tagFlowLayout.onChanged();
                        recordClearButton.setVisibility(View.GONE);
                    }
                });
                dialog.show();
                break;
            case R.id.img_search_engine_setting:
                Intent intent = new Intent(context, SearchEngineActivity.class);
                startActivity(intent);
                break;
        }
    }

    // 打开下载页
    private void openDownloadPage(String keyword) {
        // The clear button is shown ahead of time because a record is about to be saved. The tags
        // themselves are rebuilt only when onResume runs on return from the download page.
        if (recordClearButton.getVisibility() == View.GONE) {
            recordClearButton.setVisibility(View.VISIBLE);
        }
        historyManager.recordSearch(keyword);
        Intent intent = new Intent(context, GifDownloadActivity.class);
        intent.putExtra("label", keyword);
        startActivity(intent);
    }

    // 加载热点标签
    private void loadHotLabels() {
        HashMap<String, String> hashMap = new HashMap<>();
        HttpUtils.getInstance().get("https://gifapi.example/picture-edit/keyword/list", hashMap, new ResultCallback<HotLabelBean>() {
            @Override
            public void onSuccess(HotLabelBean data) {
                List<String> labels = data.getData();
                // A null or empty label list leaves the grid as it is, including any labels
                // already shown.
                if (labels == null || labels.size() <= 0) {
                    return;
                }
                // Only the first successful response sets the layout manager, adapter, decoration
                // and click listener. Later responses just swap the labels and return, so
                // decorations do not pile up on the RecyclerView.
                if (labelAdapter == null) {
                    labelAdapter = new RingLabelAdapter(context, labels);
                } else {
                    labelAdapter.setLabels(labels);
                    return;
                }
                labelRecyclerView.setLayoutManager(new GridLayoutManager(context, 2));
                labelRecyclerView.setAdapter(labelAdapter);
                // Adds 10 units of vertical item spacing between grid rows.
                labelRecyclerView.addItemDecoration(new CommonDecoration(context, RecyclerView.VERTICAL, 10));
                labelAdapter.setOnLabelClickListener(new RingLabelAdapter.OnLabelClickListener() {
                    @Override
                    public void onLabelClick(String s) {
                        openDownloadPage(s);
                    }
                });
            }
        });
    }

    // 刷新搜索记录
    private void refreshSearchRecords() {
        // Reloads history from the store each time. When it is empty, both the tag area and the
        // clear-all button are hidden.
        searchRecords = historyManager.getRecords();
        if (searchRecords == null || searchRecords.size() == 0) {
            recordClearButton.setVisibility(View.GONE);
            tagFlowLayout.setVisibility(View.GONE);
            return;
        }
        tagFlowLayout.setVisibility(View.VISIBLE);
        final LayoutInflater inflater = LayoutInflater.from(context);
        // Builds a new adapter over the fresh list on each refresh, so the views reflect the
        // store's current order and content.
        tagFlowLayout.setAdapter(new TagAdapter<SearchRecordBean>(searchRecords) {
            @Override
            public View getView(FlowLayout parent, int position, SearchRecordBean o) {
                View view = inflater.inflate(R.layout.item_ring_label, tagFlowLayout, false);
                TextView labelText = view.findViewById(R.id.tv_item_ring_label);
                // Text is read from the shared list by position rather than from the bound item,
                // so tap and delete act on whatever is at that index when the tag is used.
                labelText.setText(searchRecords.get(position).getContent());
                labelText.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        String text = searchRecords.get(position).getContent();
                        openDownloadPage(text);
                    }
                });

                labelText.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View view) {
                        SearchRecordDeleteDialog dialog = new SearchRecordDeleteDialog(context);
                        dialog.setDeleteAll(false);
                        dialog.setCallback(new SearchRecordDeleteDialog.SearchRecordDeleteCallback() {
                            @Override
                            public void onConfirm() {
                                dialog.show();
                                // The record is removed from the store by id and from the
                                // in-memory list by object, and then the tags are redrawn.
                                // Deleting the last one hides the tag area and the clear-all
                                // button.
                                SearchRecordBean searchRecordBean = searchRecords.get(position);
                                historyManager.deleteRecord(searchRecordBean.getId());
                                searchRecords.remove(searchRecordBean);
                                tagFlowLayout.onChanged();
                                if (searchRecords == null || searchRecords.size() == 0) {
                                    recordClearButton.setVisibility(View.GONE);
                                    tagFlowLayout.setVisibility(View.GONE);
                                }
                            }
                        });
                        dialog.show();
                        return true;
                    }
                });
                return view;
            }
        });
    }


    @Override
    public void onResume() {
        super.onResume();
        // The ad is refreshed before history is rebuilt. Both run on every return to this page.
        refreshAd();
        refreshSearchRecords();
    }

    private void refreshAd() {
        // When the gate disallows ads, no ad manager is created or loaded, and lastAdShownTime
        // stays unchanged.
        if (!AdGate.isInterstitialAllowed()) {
            return;
        }

        // Created lazily on the first allowed resume. Its render callback records when an ad was
        // actually drawn.
        if (adManager == null) {
            adManager = new NativeAdWrapper(context, adContainer);
            adManager.setListener(new NativeAdWrapper.RenderListener() {
                @Override
                public void onRendered() {
                    lastAdShownTime = System.currentTimeMillis();
                }
            });
        }
        // Posted to the container's queue so the check runs after the current layout pass.
        adContainer.post(new Runnable() {
            @Override
            public void run() {
                // Reloads only when at least 60 s have passed since the last resume or render.
                // Because the timestamp is reset unconditionally right after, resuming at 0 s, 30
                // s and 70 s loads at 0 s only, while resuming at 0 s and 90 s loads both times.
                if ((System.currentTimeMillis() - lastAdShownTime) >= 60 * 1000) {
                    adManager.destroy();
                    adManager.load();
                }
                lastAdShownTime = System.currentTimeMillis();
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // adManager is null if ads were never allowed, so the check avoids a null call.
        if (adManager != null) {
            adManager.destroy();
        }
    }
}
