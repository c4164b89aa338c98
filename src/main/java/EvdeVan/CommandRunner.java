/*
 * Runs one command string and reports failure as ConnectorException2.
 */
package EvdeVan;

public interface CommandRunner {
    void run(String command) throws ConnectorException2;
}
