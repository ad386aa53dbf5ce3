package com.gartano.downloader.exception;

/**
 * 任务被用户移除
 */
public class TaskRemovedException extends Exception {
}
