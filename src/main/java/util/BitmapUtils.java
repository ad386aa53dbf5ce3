/*
 * Static helpers that decode images into Bitmaps corrected for EXIF orientation, measure and
 * downsample them, rotate and recycle them, and write them to files or the shared media store.
 * Plain paths without a URI scheme are turned into URIs and read through AppGlobals.context's
 * content resolver. AppGlobals.context, and AppGlobals.authority before Android N, must therefore
 * be set before any decoding call. Orientation is read separately by readExifRotation and applied
 * after decoding by rotateBitmap, which recycles the unrotated source. Save methods return false
 * on failure instead of throwing.
 */
package util;

import android.annotation.TargetApi;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;

import androidx.core.content.FileProvider;

import com.tourye.library.base.AppGlobals;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * 图片处理工具类
 *
 */
public class BitmapUtils {

    /**
     * 从Assets中读取图片
     */
    public static Bitmap loadAssetBitmap(Context context, String fileName) {
        // If the asset cannot be opened, the error is printed and the stream handed to
        // decodeStream stays null.
        AssetManager assetManager = context.getAssets();
        InputStream is = null;
        try {
            is = assetManager.open(fileName);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return BitmapFactory.decodeStream(is);
    }

    /**
     * 读取图片，读入的图片会根据Exif中的参数进行旋转处理
     */
    public static Bitmap decodeBitmap(String imagePath) {
        return decodeBitmapOriented(imagePath, null);
    }

    /**
     * 读取图片，读入的图片会根据Exif中的参数进行旋转处理
     */
    public static Bitmap decodeBitmapOriented(String imagePath, BitmapFactory.Options options) {
        Uri uri = Uri.parse(imagePath);
        // A string without a scheme is treated as a file path: from Android N a file URI is built,
        // and below N a FileProvider content URI is built using AppGlobals.authority.
        if (uri.getScheme() == null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                uri = Uri.fromFile(new File(imagePath));
            } else {
                uri = FileProvider.getUriForFile(AppGlobals.context, AppGlobals.authority,
                        new File(imagePath));
            }
        }
        InputStream inputStream = null;
        try {
            inputStream = AppGlobals.context.getContentResolver().openInputStream(uri);
            // When the options ask only for bounds, decodeStream returns null and rotateBitmap
            // passes that null through, so only the sizes in options are filled.
            Bitmap decodeBitmap = BitmapFactory.decodeStream(inputStream, null, options);
            // Orientation is read through a separate stream that readExifRotation opens itself.
            int rotation = readExifRotation(imagePath);
            if (rotation != 0) {
                decodeBitmap = rotateBitmap(rotation, decodeBitmap);
            }
            return decodeBitmap;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            IoUtils.closeQuietly(inputStream);
        }
        return null;
    }

    public static int[] readImageSize(String path) {
        int[] size = new int[2];
        BitmapFactory.Options op = new BitmapFactory.Options();
        // Bounds-only decoding fills outWidth and outHeight without allocating pixels.
        op.inJustDecodeBounds = true;
        op.inPreferredConfig = Bitmap.Config.ARGB_8888;
        int rotate = readExifRotation(path);
        Bitmap b = decodeBitmapOriented(path, op);
        recycleBitmap(b);
        // Sizes are reported as displayed: a 4000x3000 file with a 90 degree EXIF rotation gives
        // {3000, 4000}.
        if (rotate == 90 || rotate == 270) {
            size[0] = op.outHeight;
            size[1] = op.outWidth;
        } else {
            size[0] = op.outWidth;
            size[1] = op.outHeight;
        }
        return size;
    }

    /**
     * 通知图库更新
     */
    private static void addToGallery(File file) {
        final Context context = AppGlobals.context;
        try {
            // Registers the file's image in the shared images collection; only
            // FileNotFoundException is caught.
            MediaStore.Images.Media.insertImage(context.getContentResolver(),
                    file.getAbsolutePath(), file.getName(), null);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * 说明: decodeSampledBitmap
     *
     * @param path 图片路径
     * @param size 采样尺寸，取图片宽高中最大的值，如果太大就扩缩放2倍进行采样，
     *             注: 扩缩放大小是2的倍数
     */
    public static Bitmap decodeSampledBitmap(String path, int size) {
        int[] imgWH = readImageSize(path);
        int max = Math.max(imgWH[0], imgWH[1]);
        int sampleSize;
        // Doubles sampleSize until the longest side divided by it is at most size: for a
        // 4000-pixel side and size 1000 it goes 1, 2, 4 and stops at 4 because 4000/4 = 1000 is
        // not greater.
        for (sampleSize = 1; max / sampleSize > size; sampleSize *= 2) ;
        BitmapFactory.Options op = new BitmapFactory.Options();
        // The full decode still applies EXIF rotation, so the result is both downsampled and
        // upright.
        op.inSampleSize = sampleSize;
        return decodeBitmapOriented(path, op);
    }

    /**
     * 读取Exif里的旋转角度，单位是角度
     */
    public static int readExifRotation(String path) {
        Uri uri = Uri.parse(path);
        if (uri.getScheme() == null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                uri = Uri.fromFile(new File(path));
            } else {
                uri = FileProvider.getUriForFile(AppGlobals.context, AppGlobals.authority, new File(path));
            }
        }
        InputStream is = null;
        // Stays 0 when EXIF cannot be read, so unreadable files are treated as upright.
        int rotation = 0;

        try {
            ExifInterface exif = null;
            // From Android N the EXIF data is read from the content resolver stream; below N
            // ExifInterface opens the path string directly.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                is = AppGlobals.context.getContentResolver().openInputStream(uri);
                exif = new ExifInterface(is);
            } else {
                exif = new ExifInterface(path);
            }
            int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION,
                    ExifInterface.ORIENTATION_NORMAL);
            // Only the three plain rotations map to degrees; normal, flipped or transposed
            // orientations fall to the default and give 0.
            switch (orientation) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    rotation = 90;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    rotation = 180;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    rotation = 270;
                    break;
                default:
                    break;
            }
        } catch (IOException e) {
        } finally {
            IoUtils.closeQuietly(is);
        }
        return rotation;
    }

    /**
     * 回收Bitmap,可以先判断Bitmap是否已经被回收
     */
    public static void recycleBitmap(Bitmap bitmap) {
        // Null and already-recycled bitmaps are skipped, so results that may be null can be passed
        // straight in.
        if (bitmap != null && !bitmap.isRecycled()) {
            bitmap.recycle();
        }
    }

    /**
     * 通知扫描器进行扫描
     */
    private static void scanMediaFile(File file) {
        Intent intent = new Intent();
        // Broadcast asking the media scanner to index the file at its file URI.
        intent.setAction(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        Uri uri = Uri.fromFile(file);
        intent.setData(uri);
        AppGlobals.context.sendBroadcast(intent);
    }

    /**
     * 对Bitmap进行旋转处理，degree单位是角度
     */
    public static Bitmap rotateBitmap(int degree, Bitmap decodeBitmap) {
        if (decodeBitmap == null) {
            return null;
        }
        Matrix m = new Matrix();
        m.postRotate(degree);
        // Filtering smooths the rotated pixels; width and height swap for 90 and 270 degrees.
        Bitmap rotateBitmap = Bitmap.createBitmap(decodeBitmap, 0, 0,
                decodeBitmap.getWidth(), decodeBitmap.getHeight(), m, true);
        if (rotateBitmap == null) {
            rotateBitmap = decodeBitmap;
        }
        // createBitmap can hand back the source itself, so the source is recycled only when a new
        // bitmap was made; callers should not reuse decodeBitmap afterwards.
        if (decodeBitmap != rotateBitmap) {
            recycleBitmap(decodeBitmap);
        }
        return rotateBitmap;
    }

    /**
     * 保存Bitmap到文件PNG格式，在文件保存以后会调用系统库，通知图库进行更新
     *
     * @return true表示保存成功
     */
    public static boolean saveBitmapAndNotify(String filePath, Bitmap bitpmap) {
        // Lossless PNG at quality 100, inserted into the gallery and announced to the media
        // scanner.
        return saveBitmap(filePath, bitpmap, Bitmap.CompressFormat.PNG, 100, true, true);
    }

    /**
     * 保存Bitmap到文件
     *
     * @param filePath     文件路径
     * @param bm           要保存的Bitmap
     * @param format       指定格式，jpg, png, webp等
     * @param quality      压缩比例 0-100
     * @param addToGallery 是否通知图库更新
     */
    public static boolean saveBitmap(String filePath, Bitmap bm,
                                     Bitmap.CompressFormat format, int quality, boolean addToGallery,
                                     boolean scanFile) {
        File file = new File(filePath);
        // Missing parent directories are created before the stream is opened.
        if (!file.getParentFile().exists()) {
            file.getParentFile().mkdirs();
        }
        boolean result = false;
        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(file);
            // Gallery and scanner notifications run after compress has written into the still-open
            // stream.
            bm.compress(format, quality, fos);
            if (addToGallery) {
                addToGallery(file);
            }
            if (scanFile) {
                scanMediaFile(file);
            }
            result = true;
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } finally {
            IoUtils.closeQuietly(fos);
        }
        return result;
    }

    /**
     * 功能描述：通过MediaStore将Bitmap以PNG格式保存到DCIM目录
     *
     * @param fileName       文件名
     * @param mineType       MIME类型，如 "image/jpeg"
     * @param bitmapToStroge 要保存的Bitmap
     */
    @TargetApi(Build.VERSION_CODES.Q)
    public static boolean saveBitmapToMediaStore(String fileName, String mineType, Bitmap bitmapToStroge) {
        ContentValues values = new ContentValues();
        values.put(MediaStore.MediaColumns.DISPLAY_NAME, fileName);//保存的图片名称
        values.put(MediaStore.MediaColumns.MIME_TYPE, mineType);//保存路径类型
        // From Android Q the row is placed by relative path under DCIM; older versions receive an
        // absolute path in the DATA column.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {//高版本
            values.put(MediaStore.MediaColumns.RELATIVE_PATH, Environment.DIRECTORY_DCIM);//保存路径
        } else {
            values.put(MediaStore.MediaColumns.DATA,
                    Environment.getExternalStorageDirectory().getAbsolutePath()
                            +"/"+Environment.DIRECTORY_DCIM+ "/" + fileName);
        }
        // insert returns null if the row cannot be created, in which case nothing is written and
        // false is returned.
        Uri external = AppGlobals.context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        if (external != null) {
            OutputStream outputStream = null;
            try {
                outputStream = AppGlobals.context.getContentResolver().openOutputStream(external);
                if (outputStream != null) {
                    // Success is reported once the output stream is open and compress has run.
                    bitmapToStroge.compress(Bitmap.CompressFormat.PNG, 100, outputStream);
                    return true;
                }
            } catch (FileNotFoundException e) {
                e.printStackTrace();
                return false;
            } finally {
                IoUtils.closeQuietly(outputStream);
            }
        }
        return false;
    }

    /**
     * 功能描述： 保存Bitmap到文件但是不通知图库，不通知扫描器
     */
    public static boolean saveBitmapSilently(String filePath, Bitmap bitpmap) {
        return saveBitmap(filePath, bitpmap, Bitmap.CompressFormat.PNG, 100,
                false, false);
    }

}
