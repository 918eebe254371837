/*
 * Checked exception that carries only a detail message.
 */
package app.net.error;

/**
 * 自定义Exception异常
 */
public class ApiException extends Exception {
    public ApiException(String detailMessage) {
        super(detailMessage);
    }
}
