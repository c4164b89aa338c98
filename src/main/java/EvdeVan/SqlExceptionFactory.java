/*
 * Builds ConnectorException objects from an ErrorInfoReader and sorts caught errors into
 * retryable, fatal, ignorable or not found; findCause searches a cause chain for one exception
 * type.
 */
package EvdeVan;

public class SqlExceptionFactory {

    public static ConnectorException create(ErrorInfoReader info, Throwable cause) {
        ConnectorException error = new ConnectorException(info.getCode(), info.getMessage(), cause);
        // The number is set on its own, as the constructor takes only code, message and cause.
        error.number = info.getNumber();
        return error;
    }

    public static ConnectorException wrap(Throwable cause, ErrorInfoReader info) {
        // The same as create, with its arguments in the other order.
        return create(info, cause);
    }

    public static ConnectorException2 toSqlException(Throwable error) {
        return ExceptionWrapper.wrap(error, ErrorCode.SQL);
    }

    public static void setRetryAfter(ConnectorException error, int delay) {
        // After this, isRetryable returns true for the error.
        error.setRetryable(true);
        error.retryAfter = delay;
    }

    public static boolean isRetryable(Exception error) {
        // Any exception that is not a ConnectorException counts as not retryable.
        return error instanceof ConnectorException && ((ConnectorException) error).retryable;
    }

    // an OAuth failure stops the work, other service errors may be skipped
    public static boolean isFatal(Exception error) {
        return ErrorCode.OAUTH.toString().equals(ExceptionWrapper.getErrorCode(null, error));
    }

    // Graph's itemNotFound, as the reader reports it
    public static boolean isNotFound(Exception error) {
        String message = ExceptionMessages.getMessage(error);
        return message != null && (message.contains("Invalid Id or Not Found") || message.contains("itemNotFound"));
    }

    public static boolean isIgnorable(Exception error) {
        // The exact opposite of isFatal: every error other than an OAuth one.
        return !isFatal(error);
    }

    public static <T extends Throwable> T findCause(Throwable error, Class<T> type) {
        // The chain starts with error itself; a null error or no match gives null.
        for (Throwable cause = error; cause != null; cause = cause.getCause()) {
            if (type.isInstance(cause)) {
                return type.cast(cause);
            }
        }
        return null;
    }
}
