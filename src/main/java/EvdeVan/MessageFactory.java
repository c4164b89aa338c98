/*
 * Builds a connector exception from a message and arguments via ErrorFactory.
 */
package EvdeVan;

public class MessageFactory {

    public static ConnectorException create(String message, Object... args) {
        return ErrorFactory.create(message, args);
    }
}
