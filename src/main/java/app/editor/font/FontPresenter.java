/*
 * Builds the font list for the view by reading local fonts through a repository on one background
 * thread and, on some paths, appending online fonts that are not already there. onSuccess reads
 * local fonts, fetches the online list asynchronously and merges it in. onFailure and
 * loadLocalFonts block the calling thread on a Future until the background task returns. The
 * online list is kept in fontBeans, so a later onFailure can still merge entries fetched by an
 * earlier onSuccess.
 */
package app.editor.font;

import app.font.FontContract;
import app.font2.FontRepository;
import app.net.ResultCallback;

import com.brivaza.gifmaker.bean.TTFBean;
import com.tourye.library.base.BasePresenter;
import com.xinlan.imageeditlibrary.dragon.FontHolder;

import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

public class FontPresenter extends BasePresenter<FontContract.FontView> implements FontContract.SimpleCallback {
    /**
     * Single-threaded, so submitted tasks run one after another in submission order, and a
     * blocking get() also waits behind any earlier task still queued.
     */
    private ExecutorService executor = Executors.newSingleThreadExecutor();
    private FontRepository fontRepository = new FontRepository();
    /**
     * Stays null until an online response arrives; while null, mergeBeanFonts hands back the local
     * list untouched.
     */
    private List<TTFBean.DataBean> fontBeans;

    public interface FontListCallback {
        void onFontsLoaded(List<FontHolder> fonts);
    }

    /**
     * 把在线字体合并进本地字体列表
     */
    private List<FontHolder> mergeBeanFonts(List<FontHolder> localFonts) {
        if (fontBeans == null) {
            return localFonts;
        }

        // Matching is by name only, and each bean is checked against entries appended earlier in
        // this loop too, so local [A] with beans [A, B, B] yields [A, B]. The list passed in is
        // mutated and the same list is returned.
        for (TTFBean.DataBean bean : fontBeans) {
            boolean exist = false;
            for (FontHolder holder : localFonts) {
                if (holder.name.equals(bean.getName())) {
                    exist = true;
                }
            }
            if (exist) {
                continue;
            }
            FontHolder holder = new FontHolder();
            holder.name = bean.getName();
            holder.url = bean.getPath();
            holder.type = 3;
            holder.imagePath = bean.getImage();
            holder.state = 1;
            localFonts.add(holder);
        }

        return localFonts;
    }


    /**
     * 加载本地字体，并合并在线字体列表
     */
    @Override
    public void onSuccess() {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                // Runs on the executor thread, so the repository read and the view's context
                // lookup happen off the caller's thread.
                final List<FontHolder> fonts = fontRepository.getFonts(view.getContext());
                fontRepository.loadFonts(new ResultCallback<TTFBean>() {
                    @Override
                    public void onFailure() {
                        super.onFailure();
                        // If the online list fails to load, only the local fonts are shown; not
                        // to a view detached meanwhile.
                        if (view != null) view.showFonts(fonts);
                    }

                    @Override
                    public void onResult(TTFBean response) {
                        fontBeans = response.getData();
                        // The merge mutates fonts in place, which is why the same list is passed
                        // to showFonts without using the return value.
                        mergeBeanFonts(fonts);
                        if (view != null) view.showFonts(fonts);
                    }
                });
            }
        });
    }

    @Override
    public void onFailure() {
        Callable<List<FontHolder>> task = new Callable<List<FontHolder>>() {
            @Override
            public List<FontHolder> call() throws Exception {
                List<FontHolder> localFonts = fontRepository.getFonts(view.getContext());
                return mergeBeanFonts(localFonts);
            }
        };
        // get() blocks until the task ends; an exception thrown inside call() arrives wrapped in
        // ExecutionException and is only printed, so showFonts is not called.
        Future<List<FontHolder>> submit = executor.submit(task);
        try {
            List<FontHolder> fontHolders = submit.get();
            this.view.showFonts(fontHolders);
        } catch (ExecutionException e) {
            e.printStackTrace();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    public void loadLocalFonts() {
        Callable<List<FontHolder>> task = new Callable<List<FontHolder>>() {
            @Override
            public List<FontHolder> call() throws Exception {
                // Unlike the other two paths, this returns local fonts only, with no merge of
                // online entries.
                return fontRepository.listLocalFonts(view.getContext());
            }
        };
        Future<List<FontHolder>> submit = executor.submit(task);
        try {
            List<FontHolder> fontHolders = submit.get();
            this.view.showFonts(fontHolders);
        } catch (ExecutionException e) {
            e.printStackTrace();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }
}
