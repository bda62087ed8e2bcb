/*
 * Unchecked exception with an optional message, so callers need not declare it.
 */
package unnamed;

public final class AppException extends RuntimeException {

    public AppException() {
    }

    public AppException(String message) {
        super(message);
    }
}
