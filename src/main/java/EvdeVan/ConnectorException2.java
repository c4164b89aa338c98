/*
 * Base connector failure that keeps a string code beside the message. getDetails adds the cause's
 * message, or an empty string when there is no cause.
 */
package EvdeVan;

public class ConnectorException2 extends ApplicationException {
    private String code;

    public ConnectorException2(String code, String message) {
        super(message);
        this.code = code;
    }

    public ConnectorException2(String code, String message, Throwable cause) {
        super(message, cause);
        this.code = code;
    }

    public String getCode() {
        return code;
    }

    public String getDetails() {
        return getCause() != null ? ExceptionMessages.getMessage(getCause()) : "";
    }
}
