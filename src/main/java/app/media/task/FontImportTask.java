/*
 * Imports a font the user picked, given as a path or URI string plus a name, into the app's font
 * directory. It checks that the file loads as a typeface, then writes a name preview and a marker
 * file next to it. Work runs in doInBackground, and each failure returns an OperationResult with a
 * message. onPostExecute only turns that result into a toast, so callers learn the outcome from
 * the toast alone.
 */
package app.media.task;

import app.lib.common.util.HashUtils;
import util.IoUtils;
import app.lib.common.util.OperationResult;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.widget.Toast;

import com.brivaza.gifmaker.utils.FileUtils;
import com.brivaza.gifmaker.utils.TextBitmapUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

public class FontImportTask extends AsyncTask<String, Integer, OperationResult> {
    private Context context;

    public FontImportTask(Context context) {
        this.context = context;
    }

    private boolean createPreview(String path) throws Exception {
        if (TextUtils.isEmpty(path)) {
            return false;
        }

        File file = new File(path);
        String fileName = file.getName();
        String[] splits = fileName.split("\\.");
        if (splits != null) {
            fileName = splits[0];
        }

        Typeface typeface = Typeface.createFromFile(file);
        // The preview sits next to the font: for .../Foo/Foo.ttf it is .../Foo/Foo.jpg.
        String imagePath = file.getParent() + File.separator + fileName + ".jpg";
        File imageFile = new File(imagePath);
        Bitmap bitmap = TextBitmapUtils.createTextBitmap(fileName, typeface);
        FileOutputStream fos = new FileOutputStream(imageFile);
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
        fos.close();

        // The marker is written only after the preview succeeds. Its own write errors are only
        // logged and do not change the true result.
        createNoMediaFile(imageFile.getParentFile().getAbsolutePath(), fileName);
        return true;
    }

    private void createNoMediaFile(String dir, String originName) {
        File file = new File(dir, originName + ".nomedia");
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
    protected OperationResult doInBackground(String... params) {
        // params[0] is the source path or URI string, and params[1] is the display name used for
        // the folder and files.
        String path = params[0];
        if (TextUtils.isEmpty(path)) {
            return OperationResult.failure("文件地址有误");
        }

        Uri uri = Uri.parse(path);
        if (uri.getScheme() == null) {
            uri = Uri.fromFile(new File(uri.toString()));
        }

        String fileName = params[1];
        if (TextUtils.isEmpty(fileName)) {
            return OperationResult.failure("文件名为空");
        }

        String dir = null;
        try {
            InputStream is = context.getContentResolver().openInputStream(uri);
            // The imported font goes to font/<hash of source path>/<name>/<name>.ttf
            String dirName = HashUtils.hash(path);
            dir = FileUtils.getDirectory(context, "font") + File.separator + dirName;
            String fontDir = dir + File.separator + fileName;
            String fontPath = fontDir + File.separator + fileName + ".ttf";
            File fontFile = new File(fontPath);
            if (!fontFile.getParentFile().exists()) {
                fontFile.getParentFile().mkdirs();
            }
            FileOutputStream fos = new FileOutputStream(fontPath);
            boolean success = IoUtils.copyStream(is, fos, true);
            if (!success) {
                // Each failure after the copy, exceptions included, removes the whole hashed
                // folder, so no partial import stays behind.
                FileUtils.deleteDirectory(dir);
                return OperationResult.failure("文件拷贝失败");
            }

            File newFontFile = new File(fontPath);
            Typeface typeface = Typeface.createFromFile(newFontFile);
            // A file that loads only as null or as Typeface.DEFAULT is treated as not being a
            // font.
            boolean isValid = typeface != null && typeface != Typeface.DEFAULT;
            if (!isValid) {
                FileUtils.deleteDirectory(dir);
                return OperationResult.failure("字体无效");
            }

            // createPreview rebuilds the name from the .ttf file name, cutting at the first dot.
            // So a name such as "a.b" gives the preview a.jpg and the marker a.nomedia.
            success = createPreview(fontPath);
            if (!success) {
                FileUtils.deleteDirectory(dir);
                return OperationResult.failure("预览图生成失败");
            }

            return OperationResult.success();
        } catch (Exception e) {
            e.printStackTrace();
            // dir stays null if opening the input stream or hashing fails, so there is no folder
            // to remove yet.
            if (dir != null) {
                FileUtils.deleteDirectory(dir);
            }
            return OperationResult.failure("异常");
        }
    }

    @Override
    protected void onProgressUpdate(Integer... values) {
        super.onProgressUpdate(values);
    }

    @Override
    protected void onPostExecute(OperationResult result) {
        super.onPostExecute(result);
        if (result.isSuccess()) {
            Toast.makeText(context, "导入成功", Toast.LENGTH_SHORT).show();
        } else {
            String message = result.getMessage();
            // An empty message falls back to a generic failure text.
            if (TextUtils.isEmpty(message)) {
                message = "导入失败";
            }
            Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
        }
    }
}
