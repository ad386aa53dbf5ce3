/*
 * Unchecked exception for a download setup error; it carries only a message.
 */
package com.gartano.downloader.exception;

/**
 * 下载配置错误（例如需要 fileProvider 却未设置）
 */
public class DownloadRuntimeException extends RuntimeException {
    public DownloadRuntimeException(String message) {
        super(message);
    }
}
