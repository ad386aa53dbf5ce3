/*
 * Shows import instructions and a button that opens the system file picker for any openable file.
 * When a file comes back under request code 1, the code works out a default font name from the
 * returned URI: the resolver's data path or display name, or else the URL-decoded URI string, with
 * the folder and extension removed. That name is passed to TtfNameDialog under the "name"
 * argument, and confirming the dialog hands the URI and the chosen name to FontImportTask. Any
 * exception along this path becomes a short toast and a stack trace.
 */
package com.brivaza.gifmaker.ui.fragments.typeface;

import app.media.task.FontImportTask;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;

import com.brivaza.gifmaker.dialogs.TtfNameDialog;
import com.tourye.library.base.BaseFragment;
import com.zixuan.gifmaker.R;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

import java.net.URLDecoder;

import util.IoUtils;

public class ImportFragment extends BaseFragment {

    /**
     * Rendered once in initView through Html.fromHtml, so only the tags that parser supports
     * affect the output, and the literal newlines collapse like HTML whitespace.
     */
    private String ruleHtml = "<small><div>鉴于版权问题，我们只提供了一部分字体使用和下载,您可以通过以下步骤导入外部字体。</div></small>\n" +
            "<p><small>注意：如果您制作的图片用来商用，请自行与字体版权所有方咨询和购买对应版权。</small></p>\n" +
            "\n" +
            "<b>如何导入外部字体</b>\n" +
            "<br/>\n" +
            "<ul>\n" +
            "    <li>1. 下载字体</li>\n" +
            "    <p>去字体网站下载你喜欢的字体。 右侧“下载”标签我们帮您收集了一些常见的字体下载网站。</p>\n" +
            "    <li>2. 导入字体</li>\n" +
            "    <p>字体下载完成之后，点击下边“导入”按钮从文件管理器里选择您下载的字体文件（文件后缀一般是ttf、otf等）。  如果您下载的是压缩包文件（zip,gzip等）需要提前把<b>压缩包文件解压</b>。</p>\n" +
            "    <li>3. 使用下载的字体</li>\n" +
            "    <p>导入成功的字体会自动出现本地字体列表里。 直接在编辑界面，通过选择字体使用了。</p>\n" +
            "</ul>";

    private TextView okButton;
    private TextView ruleTextView;

    @Override
    public void initData() {
    }

    /**
     * A new task is built for each import; the URI travels as its string form, followed by the
     * confirmed name.
     */
    private void startImport(Uri uri,String ttfName){
        FontImportTask task = new FontImportTask(getContext());
        task.execute(uri.toString(),ttfName);
    }

    /**
     * Keeps what follows the last "/" and drops everything from the last "." onward, e.g.
     * "/sdcard/Fonts/My.Font.ttf" gives "My.Font.ttf", then "My.Font"; a name without a dot is
     * returned unchanged.
     */
    private String stripExtension(String filePath){
        int index = filePath.lastIndexOf("/");
        if (index != -1) {
            filePath = filePath.substring(index+1);
        }
        if (!TextUtils.isEmpty(filePath)) {
            int lastIndex = filePath.lastIndexOf(".");
            if (lastIndex != -1) {
                filePath = filePath.substring(0,lastIndex);
            }
        }
        return filePath;
    }

    /**
     * Returns "" when the resolver returns no cursor or no row. A provider without the DATA column
     * gives the display name alone; if the display name is missing, getColumnIndexOrThrow throws,
     * and onActivityResult turns that into the "invalid file" toast.
     */
    private String queryDisplayName(Uri uri){
        String disPlayName = "";
        String path = "";
        String result ="";
        // Both columns are requested; a non-empty DATA path is checked last and so overrides the
        // display name, and the result is trimmed later by stripExtension.
        Cursor cursor = getContext().getContentResolver().query(uri,new String[]{MediaStore.MediaColumns.DISPLAY_NAME,MediaStore.MediaColumns.DATA},null,null,null);
        if (cursor != null && cursor.moveToFirst()) {
            disPlayName = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.DISPLAY_NAME));
            int dataIndex = cursor.getColumnIndex(MediaStore.MediaColumns.DATA);
            if (dataIndex != -1) path = cursor.getString(dataIndex);
            if (!TextUtils.isEmpty(disPlayName)) {
                result = disPlayName;
            }
            if (!TextUtils.isEmpty(path)){
                result = path;
            }
        }
        IoUtils.closeQuietly(cursor);
        return result;
    }

    private String selectedPath;

    /**
     * 打开文件管理器，进行导入操作
     */
    private void pickFile(){
        // Nothing else in this class reads selectedPath.
        selectedPath = "";
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("*/*");
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        // Request code 1 must match the check in onActivityResult, or the picked file is ignored.
        startActivityForResult(intent,1);
    }

    @Override
    public void initView(View view) {
        okButton = view.findViewById(R.id.tv_fragment_import_ok);
        ruleTextView = view.findViewById(R.id.tv_fragment_import_rule);
        ruleTextView.setText(Html.fromHtml(ruleHtml));
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pickFile();
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable @org.jetbrains.annotations.Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled pick or any other request code falls through without action.
        if (requestCode == 1 && resultCode == Activity.RESULT_OK) {
            try {
                final Uri uri = data.getData();
                // The query, the URL decoding and a missing URI in data can all throw here; each
                // case ends in the toast below.
                String ttfName = getFileName(uri);
                TtfNameDialog dialog = new TtfNameDialog();
                Bundle args = new Bundle();
                args.putString("name",ttfName);
                dialog.setArguments(args);
                // Invoked with the name the user confirmed, which may differ from the suggested
                // ttfName.
                dialog.setOnConfirmListener(new Function1<String, Unit>() {
                    @Override
                    public Unit invoke(String name) {
                        startImport(uri,name);
                        return null;
                    }
                });
                dialog.show(getChildFragmentManager(),"ttfname_confirm");
            }catch (Exception e){
                Toast.makeText(context,"文件无效",Toast.LENGTH_SHORT).show();
                e.printStackTrace();
            }
        }
    }

    public String getFileName(Uri uri) throws Exception {
        String path = queryDisplayName(uri);
        if (TextUtils.isEmpty(path)) {
            path = URLDecoder.decode(uri.toString(),"utf-8");
        }
        return stripExtension(path);
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_import;
    }
}
