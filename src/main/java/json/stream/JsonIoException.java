/*
 * IOException subtype for JSON stream errors, built from a message, a cause, or both.
 */
package json.stream;

import java.io.IOException;

/**
 * 读取或写入JSON流时发生的IO异常。
 */
public final class JsonIoException extends IOException {
    private static final long serialVersionUID = 1L;

    public JsonIoException(String message) {
        super(message);
    }

    public JsonIoException(String message, Throwable cause) {
        super(message);
        initCause(cause);
    }

    /**
     * getMessage returns null here, since only the cause is set.
     */
    public JsonIoException(Throwable cause) {
        initCause(cause);
    }
}
