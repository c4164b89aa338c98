/*
 * Creates a ConnectorException2 with the given code and a MessageText-formatted message.
 */
package EvdeVan;

public class ExceptionFactory {

    public static ConnectorException2 create(String code, String message, Object... args) {
        return new ConnectorException2(code, MessageText.format(message, args));
    }
}
