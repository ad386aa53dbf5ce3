package app.font2;

import android.content.Context;

import app.font.FontContract;
import app.net.HttpUtils;
import app.net.ResultCallback;

import com.brivaza.gifmaker.bean.TTFBean;
import com.xinlan.imageeditlibrary.dragon.h_2;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FontRepository implements FontContract.FontLoader {



    @Override
    public List<h_2> getFonts(Context context) {
        // The order is fixed: the default entry first, then asset fonts, then downloaded local
        // fonts.
        List<h_2> fontHolders = new ArrayList<>();
        h_2 defaultFont = defaultFont();
        List<h_2> assetFonts = listAssetFonts(context);
        List<h_2> localFonts = listLocalFonts(context);
        fontHolders.add(defaultFont);
        fontHolders.addAll(assetFonts);
        fontHolders.addAll(localFonts);
        return fontHolders;
    }

    @Override
    public void loadFonts(final ResultCallback<TTFBean> callback) {
        String url = "https://fonts.example/picture-edit/font/list";
        Map<String, String> map = new HashMap<>();
        long time = System.currentTimeMillis();
        // ms carries the current time in milliseconds, so each request URL differs.
        map.put("ms",time+"");
        HttpUtils.getInstance().get(url,map,callback);
    }

    /**
     * Expected layout: <external files>/font/<any>/<Name>/<Name>.ttf plus <Name>.jpg. A folder
     * lacking either file is skipped.
     */
    public List<h_2> listLocalFonts(Context context) {
        List<h_2> list = new ArrayList<>();
        String localPath = context.getExternalFilesDir("").getAbsolutePath();
        String path = localPath + "/font";
        File file = new File(path);
        if (!file.exists()) {
            return list;
        }
        File[] fonts = file.listFiles();
        if (fonts == null || fonts.length == 0) {
            return list;
        }
        for (File font : fonts) {
            if (!font.isDirectory()) {
                continue;
            }
            File[] dirList = font.listFiles();
            if (dirList == null || dirList.length == 0) {
                continue;
            }
            // Only the first child of each folder is examined. File.listFiles does not guarantee
            // any order.
            File firstDir = dirList[0];
            String fontName = firstDir.getName();
            h_2 holder = new h_2();
            holder.c = fontName;
            String fontPath = firstDir.getAbsolutePath() + "/" + fontName + ".ttf";
            if (!new File(fontPath).exists()) {
                continue;
            }
            holder.b = fontPath;
            // Each origin sets a different a value: local 0, asset 1, default 2.
            holder.a = 0;
            String thumb = firstDir.getAbsolutePath() + "/" + fontName + ".jpg";
            if (new File(thumb).exists()) {
                holder.d = thumb;
            }else{
                continue;
            }
            list.add(holder);


        }
        return list;
    }

    private List<h_2> listAssetFonts(Context context) {
        List<h_2> list = new ArrayList<>();
        try {
            String[] fonts = context.getAssets().list("fonts");
            if (fonts == null) {
                fonts = new String[0];
            }
            for (String font : fonts) {
                h_2 holder = new h_2();
                // Every name in assets/fonts must contain a dot, because fontInfo[1] is read
                // unconditionally. Example: "Hei.ttf" gives the name "Hei", the path
                // "fonts/Hei.ttf" and the thumbnail "fonts/Hei.jpg". With "a.b.ttf", the name is
                // "a".
                String[] fontInfo = font.split("\\.");

                String shuffix = fontInfo[1];
                // .jpg files are the thumbnails and are skipped. Any other extension is listed as
                // a font.
                if ("jpg".equalsIgnoreCase(shuffix)) {
                    continue;
                }

                holder.c = fontInfo[0];
                holder.b = "fonts/" + font;

                // The thumbnail path is assumed and is not checked for existence here.
                String thumb = "fonts/" + fontInfo[0] + ".jpg";
                holder.d = thumb;

                holder.a = 1;

                list.add(holder);
            }
        } catch (IOException e) {
            // If listing fails, whatever was collected so far is returned.
            e.printStackTrace();
        }
        return list;


    }


    private h_2 defaultFont() {
        // Has no path or thumbnail. Only this entry sets f to true.
        h_2 defaultFont = new h_2();
        defaultFont.a = 2;
        defaultFont.c = "默认";
        defaultFont.f = true;
        return defaultFont;
    }
}
