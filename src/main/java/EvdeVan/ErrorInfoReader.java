/*
 * Carries an error code, message and optional number for a failure. read takes the code string of
 * a ConnectorException2, or DATA_SOURCE for any other Throwable, and gets the message through
 * ExceptionMessages.
 */
package EvdeVan;

public class ErrorInfoReader {
    private final ErrorCode code;
    private final String message;
    /**
     * Stays 0 unless the three-argument constructor sets it, so read always yields 0.
     */
    private int number;

    public ErrorInfoReader(ErrorCode code, String message) {
        this.code = code;
        this.message = message;
    }

    // the service's error number: 262146 asks that the statement be run again
    public ErrorInfoReader(ErrorCode code, int number, String message) {
        this(code, message);
        this.number = number;
    }

    public static ErrorInfoReader read(Throwable error) {
        ErrorCode code = error instanceof ConnectorException2 ? new ErrorCode(((ConnectorException2) error).getCode()) : ErrorCode.DATA_SOURCE;
        return new ErrorInfoReader(code, ExceptionMessages.getMessage(error));
    }

    public ErrorCode getCode() {
        return code;
    }

    public int getNumber() {
        return number;
    }

    public String getMessage() {
        return message;
    }
}
