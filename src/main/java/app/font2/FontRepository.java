/*
 * Collects the fonts the editor can offer and fetches the remote font list. getFonts returns one
 * list in a fixed order: the default entry first, then fonts bundled in the assets fonts folder,
 * then fonts stored in the app's external files font folder. Each entry is a FontHolder whose type
 * records where it came from and whose path and imagePath point at the font file and its
 * thumbnail. loadFonts is separate: it issues an asynchronous GET and passes the raw result to the
 * callback.
 */
package app.font2;

import android.content.Context;

import app.font.FontContract;
import app.net.HttpUtils;
import app.net.ResultCallback;

import com.brivaza.gifmaker.bean.TTFBean;
import com.xinlan.imageeditlibrary.dragon.FontHolder;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FontRepository implements FontContract.FontLoader {



    @Override
    public List<FontHolder> getFonts(Context context) {
        List<FontHolder> fontHolders = new ArrayList<>();
        FontHolder defaultFont = defaultFont();
        List<FontHolder> assetFonts = listAssetFonts(context);
        List<FontHolder> localFonts = listLocalFonts(context);
        fontHolders.add(defaultFont);
        fontHolders.addAll(assetFonts);
        fontHolders.addAll(localFonts);
        return fontHolders;
    }

    @Override
    public void loadFonts(final ResultCallback<TTFBean> callback) {
        String url = "https://fonts.example/picture-edit/font/list";
        Map<String, String> map = new HashMap<>();
        // The current time in milliseconds is sent as the ms parameter, so each request URL
        // differs.
        long time = System.currentTimeMillis();
        map.put("ms",time+"");
        HttpUtils.getInstance().get(url,map,callback);
    }

    /**
     * Expects font/<folder>/<name>/<name>.ttf and <name>.jpg under the external files directory;
     * for font/a/Serif it reads Serif/Serif.ttf and Serif/Serif.jpg. A folder is skipped when it
     * is empty or when either file is missing.
     */
    public List<FontHolder> listLocalFonts(Context context) {
        List<FontHolder> list = new ArrayList<>();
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
            File firstDir = dirList[0];
            String fontName = firstDir.getName();
            FontHolder holder = new FontHolder();
            holder.name = fontName;
            String fontPath = firstDir.getAbsolutePath() + "/" + fontName + ".ttf";
            if (!new File(fontPath).exists()) {
                continue;
            }
            holder.path = fontPath;
            // Each origin sets a different type value: local 0, asset 1, default 2.
            holder.type = 0;
            String thumb = firstDir.getAbsolutePath() + "/" + fontName + ".jpg";
            if (new File(thumb).exists()) {
                holder.imagePath = thumb;
            }else{
                continue;
            }
            list.add(holder);


        }
        return list;
    }

    /**
     * Names are split on dots: Serif.ttf gives name Serif, path fonts/Serif.ttf and thumbnail
     * fonts/Serif.jpg, while entries whose second part is jpg are thumbnails and are skipped. Each
     * asset name needs a dot, and the thumbnail path is not checked for existence.
     */
    private List<FontHolder> listAssetFonts(Context context) {
        List<FontHolder> list = new ArrayList<>();
        try {
            String[] fonts = context.getAssets().list("fonts");
            if (fonts == null) {
                fonts = new String[0];
            }
            for (String font : fonts) {
                FontHolder holder = new FontHolder();
                String[] fontInfo = font.split("\\.");

                String shuffix = fontInfo[1];
                if ("jpg".equalsIgnoreCase(shuffix)) {
                    continue;
                }

                holder.name = fontInfo[0];
                holder.path = "fonts/" + font;

                String thumb = "fonts/" + fontInfo[0] + ".jpg";
                holder.imagePath = thumb;

                holder.type = 1;

                list.add(holder);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return list;


    }


    private FontHolder defaultFont() {
        // Has no path or thumbnail. Only this entry sets selected to true.
        FontHolder defaultFont = new FontHolder();
        defaultFont.type = 2;
        defaultFont.name = "默认";
        defaultFont.selected = true;
        return defaultFont;
    }
}
