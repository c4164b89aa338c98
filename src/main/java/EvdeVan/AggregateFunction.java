/*
 * A function that formats a value with extra string arguments.
 */
package EvdeVan;

public interface AggregateFunction {
    String format(String value, String[] args) throws ConnectorException2;
}
