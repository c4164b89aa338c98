/*
 * Builds a ConnectorException from a formatted message and an optional ErrorCode. create formats
 * the message once, setCode can be chained, and build passes a null code when setCode was never
 * called.
 */
package EvdeVan;

public class ErrorBuilder {
    private final String message;
    private ErrorCode code;

    private ErrorBuilder(String message) {
        this.message = message;
    }

    public static ErrorBuilder create(String message, Object... args) {
        return new ErrorBuilder(MessageText.format(message, args));
    }

    public ErrorBuilder setCode(ErrorCode code) {
        this.code = code;
        return this;
    }

    public ConnectorException build() {
        return new ConnectorException(code, message, null);
    }
}
