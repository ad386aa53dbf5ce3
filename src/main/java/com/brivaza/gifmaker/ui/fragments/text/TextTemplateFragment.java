/*
 * Reads a JSON asset of font templates on an io thread, parses it with Gson into FontTemplateBean
 * objects, and builds a three-column grid on the main thread. Tapping a template copies its alpha,
 * fill color, bold flag, border color and border width into the shared TextStyle. The other text
 * fragments pick up those values when they next resume and call bindOption.
 */
package com.brivaza.gifmaker.ui.fragments.text;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import android.content.res.AssetManager;
import android.graphics.Color;
import android.view.View;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import com.brivaza.gifmaker.bean.FontTemplateBean;
import com.brivaza.gifmaker.sticker.TextStyle;
import com.brivaza.gifmaker.ui.adapters.FontTemplateAdapter;
import com.brivaza.gifmaker.utils.GridDecoration;
import com.tourye.library.base.BaseFragment;
import com.zixuan.gifmaker.R;

import java.io.InputStream;
import java.util.List;

public class TextTemplateFragment extends BaseFragment {

    /**
     * Grid of templates, filled only after the asset has been parsed.
     */
    private RecyclerView templateList;

    @Override
    public void initData() {
        // load the template list from the assets in the background
        Observable.create(new ObservableOnSubscribe<String>() {
            @Override
            public void subscribe(ObservableEmitter<String> emitter) throws Exception {
                // Emits one asset name and never completes, so the subscriber receives one list at
                // most.
                emitter.onNext("font_template");
            }
        }).map(new Function<String, String>() {
            @Override
            public String apply(String fontName) throws Exception {
                AssetManager am = getContext().getAssets();
                InputStream in = am.open(fontName);
                // The whole asset is read into one buffer sized by available() and decoded with
                // the platform default charset.
                byte[] bytes = new byte[in.available()];
                in.read(bytes);
                in.close();
                return new String(bytes);
            }
        }).map(new Function<String, List<FontTemplateBean>>() {
            @Override
            public List<FontTemplateBean> apply(String json) throws Exception {
                Gson gson = new Gson();
                // The TypeToken keeps the generic element type, so Gson builds FontTemplateBean
                // objects rather than maps.
                return gson.fromJson(json, new TypeToken<List<FontTemplateBean>>() {
                }.getType());
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<List<FontTemplateBean>>() {
            @Override
            public void accept(List<FontTemplateBean> fontTemplateBeans) throws Exception {
                // The layout manager, decoration and adapter are all set here, once the data has
                // arrived on the main thread.
                templateList.setLayoutManager(new GridLayoutManager(getContext(), 3));
                templateList.addItemDecoration(new GridDecoration(5, 5));
                FontTemplateAdapter adapter = new FontTemplateAdapter(getContext(), fontTemplateBeans);
                templateList.setAdapter(adapter);
                adapter.setOnTemplateClickListener(new FontTemplateAdapter.OnTemplateClickListener() {
                    @Override
                    public void onTemplateClick(int position) {
                        // The option is fetched on each tap, so a template applies to whichever
                        // style is current at that moment.
                        TextStyle option = TextOptionHolder.getInstance().getOption();
                        FontTemplateBean bean = fontTemplateBeans.get(position);
                        option.setTransparency(bean.getAlpha());
                        // Color.parseColor accepts forms such as #RRGGBB or #AARRGGBB and throws
                        // IllegalArgumentException for other strings.
                        option.setColor(Color.parseColor(bean.getFontColor()));
                        option.setBold(bean.isBold());
                        option.setStrokeColor(Color.parseColor(bean.getBorderColor()));
                        option.setStrokeWidth(bean.getBorderWidth());
                    }
                });
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) throws Exception {
                // An unreadable asset, or a fragment already detached, leaves the grid empty.
                throwable.printStackTrace();
            }
        });
    }

    @Override
    public void initView(View parent) {
        // Found here, before the asynchronous load in initData delivers its list.
        templateList = parent.findViewById(R.id.recycler_fragment_text_template);
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_text_template;
    }

    @Override
    public boolean isEnabled() {
        return true;
    }
}
