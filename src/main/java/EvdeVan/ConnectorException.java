/*
 * Connector failure that carries an ErrorCode along with retry, logging and handled flags. The
 * setters return this, so flags can be chained onto a wrap call.
 */
package EvdeVan;

public class ConnectorException extends ConnectorException2 {
    boolean retryable;
    int retryAfter;
    int number;
    /**
     * Starts true, so a failure is loggable until setLoggable(false) is called.
     */
    private boolean loggable = true;
    private boolean handled;

    public ConnectorException(ErrorCode code, String message, Throwable cause) {
        super(code.toString(), message, cause);
    }

    /**
     * The message is derived from the cause through ExceptionMessages, and the code is the one
     * given.
     */
    public static ConnectorException wrap(Throwable cause, ErrorCode code) {
        return new ConnectorException(code, ExceptionMessages.getMessage(cause), cause);
    }

    public static ConnectorException wrap(Throwable cause, String message) {
        // The code is read from the cause and the message is the caller's; CreateSchemaOperation
        // wraps file write failures this way.
        return new ConnectorException(ErrorInfoReader.read(cause).getCode(), message, cause);
    }

    public ConnectorException setRetryable(boolean retryable) {
        this.retryable = retryable;
        return this;
    }

    public ConnectorException setLoggable(boolean loggable) {
        this.loggable = loggable;
        return this;
    }

    public boolean isLoggable() {
        return loggable;
    }

    public ConnectorException setHandled(boolean handled) {
        this.handled = handled;
        return this;
    }
}
