package com.gartano.downloader.exception;

/**
 * 任务被用户暂停
 */
public class TaskPausedException extends Exception {
}
