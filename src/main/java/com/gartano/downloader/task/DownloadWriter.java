/*
 * Copies a response stream into a file chunk by chunk, resuming at the saved byte offset and
 * recording progress after every chunk.
 */
package com.gartano.downloader.task;

import util.IoUtils;

import java.io.Closeable;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;

/**
 * 下载数据并存倒文件，可能会有IO阻塞
 */
public class DownloadWriter implements Closeable {

    byte[] buffer = new byte[8192];

    final InputStream input;
    final PersistentRangeInfo progress;
    final RandomAccessFile file;

    public DownloadWriter(InputStream input, File file, PersistentRangeInfo progress) throws IOException {
        this.input = input;
        this.progress = progress;

        this.file = new RandomAccessFile(file, "rw");
        // Preallocates only when the total is known; 0 and Long.MAX_VALUE count as unknown.
        if (progress.totalSize != 0 && progress.totalSize != Long.MAX_VALUE) {
            this.file.setLength(progress.totalSize);
        }
        // Writing resumes at the saved offset, e.g. 4096 when that many bytes were already stored.
        this.file.seek(progress.currentSize);
    }

    /**
     * 将多一段数据传到文件
     * @return 读到的字节数，结束时为 -1
     */
    public int transferChunk() throws IOException {
        int len = this.input.read(buffer);
        if (len != -1) {
            this.file.write(buffer, 0, len);
            this.progress.currentSize += len;
            // Saving after each write keeps the range file at most one chunk behind the data file.
            this.progress.save();
        }
        return len;
    }

    @Override
    public void close() throws IOException {
        IoUtils.closeQuietly(this.input);
        IoUtils.closeQuietly(this.file);
        IoUtils.closeQuietly(this.progress);
    }
}
