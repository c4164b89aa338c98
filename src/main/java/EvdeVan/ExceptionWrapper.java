/*
 * wrap returns a ConnectorException2 unchanged and wraps anything else with the given code.
 * getErrorCode uses the supplied ErrorInfoReader and reads one from the cause only when it is
 * null.
 */
package EvdeVan;

public class ExceptionWrapper {

    public static ConnectorException create(ErrorCode code, String message, Object... args) {
        return new ConnectorException(code, MessageText.format(message, args), null);
    }

    public static ConnectorException2 wrap(Throwable cause, ErrorCode code) {
        return cause instanceof ConnectorException2 ? (ConnectorException2) cause : ConnectorException.wrap(cause, code);
    }

    public static String getErrorCode(ErrorInfoReader info, Throwable cause) {
        return (info != null ? info : ErrorInfoReader.read(cause)).getCode().toString();
    }
}
