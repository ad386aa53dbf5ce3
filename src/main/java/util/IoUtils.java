/*
 * Stream helpers that close resources without throwing and copy an input stream to an output
 * stream or a file, reporting success as a boolean.
 */
package util;

import java.io.Closeable;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class IoUtils {
    /**
     * Null is ignored and close failures are only printed.
     */
    public static void closeQuietly(Closeable closeable) {
        if (closeable == null)
            return;
        try {
            closeable.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * 从输入流写入到文件中
     */
    public static boolean copyToFile(InputStream is, File file) {
        boolean result = false;
        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(file);
            // Always asks copyStream to close both streams once copying ends.
            result = copyStream(is, fos, true);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * 将输入流里的内容写到输出流里，closeStream为true时会将两个流都关闭。
     */
    public static boolean copyStream(InputStream is, OutputStream os, boolean closeStream) {
        try {
            // Copies in 1 MB chunks; the loop ends when read returns 0 or -1.
            byte[] buf = new byte[1024 * 1024];
            int len;
            while ((len = is.read(buf)) > 0) {
                os.write(buf, 0, len);
            }
            os.flush();
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        } finally {
            // With closeStream true, both streams are closed even when copying failed.
            if (closeStream) {
                closeQuietly(is);
                closeQuietly(os);
            }
        }

    }
}
