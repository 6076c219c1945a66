/*
 * Checked exception whose getMessage always returns one fixed text.
 */
package unnamed;

final class NetworkTimeoutException extends Exception {

    public final String getMessage() {
        return "\u7f51\u7edc\u8fde\u63a5\u8d85\u65f6\u4e86";
    }
}
