/*
 * Tests the downloader's resume, restart, no-cache and notification behaviour over real HTTP, from
 * AppServer or an in-test HttpServer. cutAfter fakes an interrupted download by writing a
 * DownloadTask's partial file and range record. download then starts a request through
 * DownloadManager and polls until the last recorded status reports canStart(). The shared callback
 * appends every status it receives to states, and each test then checks that the last one is
 * DOWNLOADED. setUp nulls DownloadManager.instance so the manager is built for the current test's
 * application.
 */
package com.gartano.downloader;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import androidx.lifecycle.LifecycleOwner;

import com.gartano.downloader.callbacks.DownloadCallback;
import com.gartano.downloader.callbacks.NotifycationUpdater;
import com.gartano.downloader.task.DownloadRequest;
import com.gartano.downloader.task.DownloadStatus;
import com.gartano.downloader.task.DownloadTask;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import appserver.AppServer;

/** The update download: a partial APK resumes with Range and is renamed when complete; a Range-less answer restarts it. */
@RunWith(RobolectricTestRunner.class)
public class DownloadResumeTest {
    private Application app;
    private final List<DownloadStatus> states = new ArrayList<>();
    private final DownloadCallback callback = new DownloadCallback() {
        @Override
        public void onStateChanged(DownloadTask info) {
            states.add(info.status);
        }

        @Override
        public LifecycleOwner getLifecycleOwner() {
            return null;
        }
    };

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.INTERNET);
        DownloadManager.instance = null;
    }

    @After
    public void tearDown() {
        System.clearProperty("gifmaker.server");
    }

    /** Leaves a download of url cut after n bytes, as DownloadWriter leaves it: sized data file + progress record. */
    private DownloadTask cutAfter(String url, byte[] whole, int n) throws Exception {
        DownloadTask files = new DownloadTask(app, url);
        files.downloadFile.delete();
        try (RandomAccessFile data = new RandomAccessFile(files.partialFile, "rw")) {
            data.setLength(whole.length);
            data.write(whole, 0, n);
        }
        try (DataOutputStream out = new DataOutputStream(new FileOutputStream(files.rangeFile))) {
            out.writeLong(whole.length);
            out.writeLong(n);
        }
        return files;
    }

    private void download(DownloadRequest request) throws InterruptedException {
        // Notifications are off here; the notification path is covered by
        // eachDownloadsNotificationActsOnItsOwnDownload.
        request.showNotification = false;
        DownloadManager.getInstance(app).start(request, callback);
        // Polls up to 200 times, 50 ms apart. No assert follows the loop, so each test checks the
        // final status itself.
        for (int i = 0; i < 200 && (states.isEmpty() || !states.get(states.size() - 1).canStart()); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void partialApkResumesWithRangeAndIsRenamed() throws Exception {
        int port = AppServer.start(0);
        System.setProperty("gifmaker.server", "http://127.0.0.1:" + port);
        // The URL names another host, yet the request is looked up on AppServer, so the property
        // set above is what sends it there.
        String url = "https://api.example/files/gifmaker-1.0.9.apk";
        byte[] whole = Files.readAllBytes(new File(AppServer.DATA, "files/gifmaker-1.0.9.apk").toPath());
        DownloadTask files = cutAfter(url, whole, 40000);

        download(new DownloadRequest(url));

        assertEquals(DownloadStatus.DOWNLOADED, states.get(states.size() - 1));
        AppServer.Received last = AppServer.received().get(AppServer.received().size() - 1);
        assertEquals("/files/gifmaker-1.0.9.apk", last.uri);
        // The request asks for the rest of the file from byte 40000. After completion, the file
        // must equal the served APK, and the partial file and range record must be gone.
        assertEquals("bytes=40000-", last.header("Range"));
        assertArrayEquals(whole, Files.readAllBytes(files.downloadFile.toPath()));
        assertFalse(files.partialFile.exists());
        assertFalse(files.rangeFile.exists());
    }

    @Test
    public void serverIgnoringRangeRestartsTheFile() throws Exception {
        byte[] whole = new byte[50000];
        for (int i = 0; i < whole.length; i++) {
            whole[i] = (byte) (i * 31 + 7);
        }
        final List<String> ranges = new ArrayList<>();
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", ex -> {
            ranges.add(ex.getRequestHeaders().getFirst("Range"));
            // The handler ignores the Range header and always sends the whole body with 200 and no
            // Content-Range.
            ex.sendResponseHeaders(200, whole.length);   // whole file, no Content-Range
            try (OutputStream out = ex.getResponseBody()) {
                out.write(whole);
            }
        });
        server.start();
        try {
            String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/app.apk";
            byte[] stale = whole.clone();
            // The first 20000 partial bytes differ from the served ones. The file can equal whole
            // at 728 only if the downloader dropped them and wrote the full response, and the
            // single recorded Range shows that it needed no second request.
            Arrays.fill(stale, 0, 20000, (byte) 0x55);    // the partial bytes differ from the served ones
            DownloadTask files = cutAfter(url, stale, 20000);

            download(new DownloadRequest(url));

            assertEquals(DownloadStatus.DOWNLOADED, states.get(states.size() - 1));
            assertEquals(Arrays.asList("bytes=20000-"), ranges);
            assertArrayEquals(whole, Files.readAllBytes(files.downloadFile.toPath()));
        } finally {
            server.stop(0);
        }
    }

    @Test
    public void requestNotCacheableFetchesTheFileAgain() throws Exception {
        int port = AppServer.start(0);
        System.setProperty("gifmaker.server", "http://127.0.0.1:" + port);
        String url = "https://api.example/files/gifmaker-1.0.9.apk";
        DownloadTask files = new DownloadTask(app, url);
        // A three-byte older file already exists. With cacheable false, it must be replaced by the
        // served APK instead of being reused.
        Files.write(files.downloadFile.toPath(), new byte[]{1, 2, 3});   // an older download
        DownloadRequest request = new DownloadRequest(url);
        request.cacheable = false;

        download(request);

        assertEquals(DownloadStatus.DOWNLOADED, states.get(states.size() - 1));
        assertArrayEquals(Files.readAllBytes(new File(AppServer.DATA, "files/gifmaker-1.0.9.apk").toPath()),
                Files.readAllBytes(files.downloadFile.toPath()));
    }

    @Test
    public void answerWithoutLengthGivesTheFileAsSent() throws Exception {
        byte[] whole = new byte[20000];
        Arrays.fill(whole, (byte) 7);
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", ex -> {
            // A length of 0 makes HttpServer send the body chunked, so the answer has no
            // Content-Length.
            ex.sendResponseHeaders(200, 0);   // chunked: no Content-Length
            try (OutputStream out = ex.getResponseBody()) {
                out.write(whole);
            }
        });
        server.start();
        try {
            String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/nolength.apk";
            // Deleting any earlier file first means the asserted contents come from this response.
            new DownloadTask(app, url).downloadFile.delete();

            download(new DownloadRequest(url));

            assertEquals(DownloadStatus.DOWNLOADED, states.get(states.size() - 1));
            assertArrayEquals(whole, Files.readAllBytes(new DownloadTask(app, url).downloadFile.toPath()));
        } finally {
            server.stop(0);
        }
    }

    @Test
    public void eachDownloadsNotificationActsOnItsOwnDownload() {
        String[] urls = {"https://api.example/files/a.apk", "https://api.example/files/b.apk"};
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // For each status and each URL, the notification is looked up by url.hashCode(). The
        // intent it sends when tapped must carry that same URL, so the two downloads never act on
        // each other.
        for (DownloadStatus status : new DownloadStatus[]{DownloadStatus.DOWNLOADING, DownloadStatus.DOWNLOADED}) {
            for (String url : urls) {
                DownloadTask task = new DownloadTask(app, url);
                task.status = status;
                new NotifycationUpdater(app, url, "com.zixuan.gifmaker.fileprovider").onStateChanged(task);
                Notification shown = shadowOf(manager).getNotification(url.hashCode());
                Intent tap = shadowOf(shown.contentIntent).getSavedIntent();
                assertEquals(url, tap.getStringExtra("DOWNLOAD_URL"));   // pause, then install, of this url
            }
        }
    }
}
