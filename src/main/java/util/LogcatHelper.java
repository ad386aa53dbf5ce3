/*
 * Captures this process's logcat output into a daily file in a run folder under the app's external
 * files directory. A lazily created singleton fixes the directory and the process id on first use.
 * start spawns a background thread that runs logcat through a shell, filters lines by pid and
 * appends each line with a timestamp. stop only flips a flag, and the thread exits after its next
 * read, then releases the process and the streams.
 */
package util;

import android.content.Context;
import android.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.text.SimpleDateFormat;
import java.util.Date;

public class LogcatHelper {
    private static LogcatHelper INSTANCE = null;
    private static String PATH_LOGCAT;
    private LogcatThread logcatThread = null;
    private static Context appContext;
    private int pid;

    private LogcatHelper(Context context) {

        initLogDir(context);
        pid = android.os.Process.myPid();
    }

    /**
     * Only the first call's context sets the log directory; later contexts just replace
     * appContext.
     */
    public static LogcatHelper getInstance(Context context) {
        appContext = context;
        if (INSTANCE == null) {
            INSTANCE = new LogcatHelper(context);
        }
        return INSTANCE;
    }

    private void initLogDir(Context context) {
        // The directory is computed once per instance and created if absent.
        PATH_LOGCAT = context.getExternalFilesDir("") + File.separator + "run";
        Log.d("LogcatHelper", PATH_LOGCAT);

        File file = new File(PATH_LOGCAT);
        if (!file.exists()) {
            file.mkdirs();
        }
    }

    public void start() {
        // A stopped helper gets a fresh thread; calling start twice without stop would start the
        // same Thread again, which Java rejects with IllegalThreadStateException.
        if (logcatThread == null) {
            logcatThread = new LogcatThread(String.valueOf(pid), PATH_LOGCAT);
        }
        logcatThread.start();
    }

    public void stop() {
        if (logcatThread != null) {
            // Clearing the reference lets a later start create a new thread while the old one
            // winds down.
            logcatThread.requestStop();
            logcatThread = null;
        }
    }

    private class LogcatThread extends Thread {
        private FileOutputStream outputStream = null;
        private BufferedReader reader = null;
        private boolean running = true;
        private Process process;
        String command = null;
        private String tag;

        public LogcatThread(String tag, String dir) {
            this.tag = tag;

            try {
                // The file opens in append mode, so restarts on the same day add to one
                // Logcat-<day>.log file; if it cannot be opened, lines are read but not written.
                File file = new File(dir, "Logcat-" + DateUtils.formatDate() + ".log");
                outputStream = new FileOutputStream(file, true);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }
            // grep keeps only lines containing the pid wrapped in parentheses.
            command = "logcat *:D | grep \"(" + this.tag + ")\"";
        }

        public void requestStop() {
            running = false;
        }

        public void run() {
            try {
                // Through a shell, as the command is a pipe into grep.
                process = Runtime.getRuntime().exec(new String[]{"sh", "-c", command});
                reader = new BufferedReader(new InputStreamReader(process.getInputStream()), 1024);
                String line = null;
                // readLine blocks, so a stop request is seen only after the next line arrives or
                // the stream ends.
                while (running && (line = reader.readLine()) != null) {
                    if (!running) {
                        break;
                    }
                    if (line.length() == 0) {
                        continue;
                    }
                    // The pid is checked again on the Java side, and each written line gets a
                    // yyyy-MM-dd HH:mm:ss prefix followed by two spaces.
                    if (outputStream != null && line.contains(tag)) {
                        outputStream.write((DateUtils.formatDateTime() + "  " + line + "\n").getBytes());
                    }
                }

            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                // The process is destroyed before the reader and the file are closed, both on
                // normal exit and on IOException.
                if (process != null) {
                    process.destroy();
                    process = null;
                }
                if (reader != null) {
                    try {
                        reader.close();
                        reader = null;
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                if (outputStream != null) {
                    try {
                        outputStream.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    outputStream = null;
                }
            }
        }
    }

    public static class DateUtils {
        public static String formatDateTime() {
            String dateTime = null;
            // A new formatter per call means SimpleDateFormat, which is not thread-safe, is never
            // shared between the logging thread and other callers.
            SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            Date date = new Date(System.currentTimeMillis());
            dateTime = formatter.format(date);
            return dateTime;
        }

        public static String formatDate() {
            String dateTime = null;
            SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
            Date date = new Date(System.currentTimeMillis());
            dateTime = formatter.format(date);
            return dateTime;
        }
    }
}
