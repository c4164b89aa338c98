/*
 * Receives a stored procedure query through its one setter.
 */
package EvdeVan;

public interface QueryAware {
    void setProcedureQuery(StoredProcedureQuery query);
}
