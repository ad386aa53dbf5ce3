/*
 * Downloads a font file over HTTP into a fresh folder under the app's external files directory,
 * then renders a JPEG preview of the font's name in that font. Before the download, a marker file
 * is written into the same folder, which also creates the folder the font is streamed into. The
 * outcome, with the font and preview paths, goes to the listener on the main thread, with a toast
 * before and a result toast after.
 */
package app.media.task;

import app.net.ServerSetting;
import util.IoUtils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.widget.Toast;

import com.brivaza.gifmaker.utils.TextBitmapUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.UUID;

public class FontDownloadTask extends AsyncTask<Void, Void, Boolean> {
    private String url;
    private String fontPath;
    private String fontDir;
    private String imagePath;
    private String noMediaPath;
    private Context context;
    private FontDownloadListener listener;

    public FontDownloadTask(String url, String fontName, Context context) {
        this.context = context;
        this.url = url;

        // font/<uuid>/<name>/ holds the font, its preview image and the .nomedia marker
        String uuid = UUID.randomUUID().toString();
        fontDir = this.context.getExternalFilesDir("").getAbsolutePath() + "/font/" + uuid;
        imagePath = fontDir + File.separator + fontName + File.separator + fontName + ".jpg";
        fontPath = fontDir + File.separator + fontName + File.separator + fontName + ".ttf";
        noMediaPath = fontDir + File.separator + fontName + File.separator + fontName + ".nomedia";
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        // Must run first, because its mkdirs creates the directory that the FileOutputStream for
        // fontPath needs.
        createNoMediaFile();
        return downloadFont();
    }

    @org.jetbrains.annotations.NotNull
    private Boolean downloadFont() {
        HttpURLConnection connection = null;
        InputStream is = null;
        OutputStream os = null;

        try {
            URL fontUrl = new URL(ServerSetting.rewrite(url));
            connection = (HttpURLConnection) fontUrl.openConnection();
            // Connect and read each give up after 15 seconds. A timeout surfaces as an exception
            // and makes the task return false.
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(15000);
            is = connection.getInputStream();

            File file = new File(fontPath);
            os = new FileOutputStream(file);
            // This is a 1 MiB buffer, and each read writes only the bytes actually returned.
            byte[] buffer = new byte[1024 * 1024];
            int read;
            while ((read = is.read(buffer)) != -1) {
                os.write(buffer, 0, read);
            }

            // A preview failure also counts as a failed download, although the font file stays on
            // disk.
            generatePreview(fontPath);

            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }

            if (os != null) {
                IoUtils.closeQuietly(os);
            }

            if (is != null) {
                IoUtils.closeQuietly(is);
            }
        }
    }


    private void generatePreview(String path) throws Exception {
        if (TextUtils.isEmpty(path)) {
            return;
        }

        File file = new File(path);
        String fileName = file.getName();
        String[] splits = fileName.split("\\.");
        if (splits != null) {
            // The preview text is the part before the first dot. For example, "Roboto.ttf" gives
            // "Roboto" and "My.Font.ttf" gives "My".
            fileName = splits[0];
        }

        Typeface typeface = Typeface.createFromFile(file);
        File imageFile = new File(imagePath);
        Bitmap bitmap = TextBitmapUtils.createTextBitmap(fileName, typeface);
        FileOutputStream fos = new FileOutputStream(imageFile);
        // Written at JPEG quality 100 to the precomputed imagePath, not to a path derived from the
        // argument.
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
        fos.close();
    }

    private void createNoMediaFile() {
        File file = new File(noMediaPath);
        if (!file.getParentFile().exists()) {
            file.getParentFile().mkdirs();
        }

        try {
            FileOutputStream fos = new FileOutputStream(file);
            fos.write("nomedia".getBytes());
            fos.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onPreExecute() {
        Toast.makeText(context, "开始下载", Toast.LENGTH_SHORT).show();
    }

    @Override
    protected void onPostExecute(Boolean aBoolean) {
        // The listener is called without a null check, so setListener must run before the task
        // executes.
        listener.onResult(aBoolean, fontPath, imagePath);
        if (aBoolean) {
            Toast.makeText(context, "下载完成", Toast.LENGTH_SHORT).show();
        } else {
            Toast.makeText(context, "下载出错", Toast.LENGTH_SHORT).show();
        }
    }

    public void setListener(FontDownloadListener listener) {
        this.listener = listener;
    }

    public interface FontDownloadListener {
        void onResult(Boolean result, String fontPath, String previewImagePath);
    }
}
