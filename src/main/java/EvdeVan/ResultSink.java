/*
 * Callback that receives a finished QueryResult and may fail with any exception.
 */
package EvdeVan;

public interface ResultSink {
    void accept(QueryResult result) throws Exception;
}
