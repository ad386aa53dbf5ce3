/*
 * Lists the locally stored fonts and lets the user delete them. FontPresenter is created and
 * attached in initData, asked for local fonts on every onResume, and delivers them through
 * showFonts. The first delivery builds the adapter, and later ones replace its data. A delete
 * request from the adapter opens a confirmation dialog; confirming it removes the font's folder on
 * disk, then removes the row from the adapter's list and notifies the adapter.
 */
package com.brivaza.gifmaker.ui.fragments.typeface;

import app.font.FontContract;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.editor.font.FontPresenter;

import com.brivaza.gifmaker.ui.adapters.TypefaceManageAdapter;
import com.brivaza.gifmaker.utils.FileUtils;
import com.tourye.library.base.BaseFragment;
import com.xinlan.imageeditlibrary.dragon.FontHolder;
import com.zixuan.gifmaker.R;

import java.io.File;
import java.util.List;
import java.util.concurrent.Callable;

public class LocalTypefaceFragment extends BaseFragment implements FontContract.FontView {

    private static final String TAG = "LocalTypefaceFragment";


    private FontPresenter presenter;
    private RecyclerView typefaceList;
    private TypefaceManageAdapter adapter;

    /**
     * Only the positive button deletes; the negative button just closes the dialog.
     */
    private void showDeleteConfirm(final int position, final List<FontHolder> holders, final TypefaceManageAdapter adapter){
        new AlertDialog.Builder(getContext())
                .setTitle("删除")
                .setMessage("确认要删除当前字体吗，删除后将无法直接使用该字体")
                .setPositiveButton("确认", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        deleteTypeface(dialog,holders,position,adapter);
                    }
                })
                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .create()
                .show();
    }

    /**
     * The Callable is run directly through call(), so the deletion happens on the thread that
     * clicked the dialog. The folder removed is two levels above the font file, e.g. for
     * a/b/c/font.ttf it deletes a/b with all its contents.
     */
    private void deleteTypeface(final DialogInterface dialog,final List<FontHolder> holders,final int position,final TypefaceManageAdapter adapter){
        Callable<Boolean> callable = new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                if (holders == null || holders.size() == 0){
                    return false;
                }else {
                    FontHolder holder = holders.get(position);
                    File file = new File(holder.path);
                    File parentLevel2 = file.getParentFile().getParentFile();
                    FileUtils.delete(parentLevel2.getAbsolutePath());
                    return true;
                }
            }
        };
        try {
            if (!callable.call()){
                Toast.makeText(context,"删除出错",Toast.LENGTH_SHORT).show();
            }
            // The list removed from here is the one the adapter handed to the delete listener.
            holders.remove(position);
            adapter.notifyItemRemoved(position);
            // Rebinds the rows after the removed one so their positions shift down, e.g. removing
            // index 1 from 5 items leaves 4 and rebinds 3 rows starting at 1.
            adapter.notifyItemRangeChanged(position,holders.size() - position);
            dialog.dismiss();
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    public boolean isEventEnabled() {
        return true;
    }

    /**
     * Returns the fragment's current context, which is null while the fragment is not attached.
     */
    public Context getHostContext() {
        return getContext();
    }

    @Override
    public void showFonts(List<FontHolder> fonts) {
        // The delete listener is set only on this first creation, and it passes the adapter's own
        // list and the row position back.
        if (adapter == null) {
            adapter = new TypefaceManageAdapter(getContext(),fonts);
            typefaceList.setLayoutManager(new LinearLayoutManager(getContext()));
            typefaceList.setAdapter(adapter);
            adapter.setListener(new TypefaceManageAdapter.DeleteListener() {
                @Override
                public void onDelete(List<FontHolder> holders, int position) {
                    showDeleteConfirm(position,holders,adapter);
                }
            });
        }else {
            adapter.setTypefaces(fonts);
        }
    }

    @Override
    public void initData() {
        presenter = new FontPresenter();
        presenter.attach(this);
    }

    @Override
    public void initView(View view) {
        typefaceList = view.findViewById(R.id.recycler_fragment_local_typeface);
    }

    /**
     * Pairs with attach in initData.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        presenter.detach();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloading on every resume keeps the list in line with font files added or removed while
        // the fragment was hidden.
        presenter.loadLocalFonts();
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_local_typeface;
    }
}
