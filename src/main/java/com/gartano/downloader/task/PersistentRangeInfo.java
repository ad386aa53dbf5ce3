/*
 * A RangeInfo that can write its two sizes to a file: change the fields, then call save; close
 * releases the handle.
 */
package com.gartano.downloader.task;

import java.io.Closeable;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;

/**
 * 持久化的 RangeInfo，修改字段后，需要调用save
 */
public class PersistentRangeInfo extends RangeInfo implements Closeable {
    File file;
    RandomAccessFile raf = null;

    public PersistentRangeInfo(File file) throws FileNotFoundException {
        this.file = file;
    }

    /**
     * Opens the file on first use, then rewrites 16 bytes at offset 0, totalSize then currentSize,
     * the order that RangeInfo.readFromFile reads.
     */
    public void save() throws IOException {
        if(this.raf == null){
            this.raf = new RandomAccessFile(file,"rw");
        }

        this.raf.seek(0);
        this.raf.writeLong(totalSize);
        this.raf.writeLong(currentSize);
    }

    @Override
    public void close() throws IOException {
        if(this.raf != null){
            this.raf.close();
            this.raf = null;
        }
    }
}
