/*
 * Creates ConnectorException values with MessageText-formatted messages. General failures and
 * missing columns get the DATA_SOURCE code, columnNotFound gets a fresh COLUMN_NOT_FOUND code, and
 * wrap hands the cause to ConnectorException.wrap.
 */
package EvdeVan;

public class ErrorFactory {

    public static ConnectorException create(String message, Object... args) {
        return new ConnectorException(ErrorCode.DATA_SOURCE, MessageText.format(message, args), null);
    }

    public static ConnectorException wrap(Throwable cause, String message, Object... args) {
        return ConnectorException.wrap(cause, MessageText.format(message, args));
    }

    public static ConnectorException columnNotFound(String message, Object... args) {
        return new ConnectorException(new ErrorCode("COLUMN_NOT_FOUND"), MessageText.format(message, args), null);
    }

    public static ConnectorException missingColumn(String name) {
        return create("A value for the [{0}] column is required.", name);
    }
}
