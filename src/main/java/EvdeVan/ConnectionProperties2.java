/*
 * Declares the services a running operation gets from its context: calling other operations by
 * name or visitor, querying for arrays of result items, reading and writing fields of the current
 * item, keeping keyed objects, pagination, and opening a reader. Operations in this document read
 * their inputs with getValue, set output fields with setValue, and then call push to emit a row.
 */
package EvdeVan;

public interface ConnectionProperties2 {
    public void call(String operation) throws ConnectorException2;

    public void call(ResponseVisitor operation) throws ConnectorException2;

    public void call(ResponseVisitor operation, Properties2 input) throws ConnectorException2;

    public void call(ResponseVisitor operation, Properties2 input, RequestVisitor callback) throws ConnectorException2;

    /**
     * The only call form that takes the operation by name together with explicit output and aux
     * items.
     */
    public void call(String operationName, Properties2 input, RequestVisitor callback, Properties2 output, Properties2 aux) throws ConnectorException2;

    public Properties2 createItem();

    public Properties2[] query(String title, Properties2 input) throws ConnectorException2;

    public Properties2[] query(String title, Properties2 input, Properties2 aux) throws ConnectorException2;

    public Properties2[] query(ResponseVisitor operation, Properties2 input) throws ConnectorException2;

    public String getValue(String field) throws ConnectorException2;

    public String getIndexedValue(String field, int index) throws ConnectorException2;

    public int getValueCountFor(String field) throws ConnectorException2;

    public Properties2 getResultItem();

    public Properties2 getAuxItem();

    public Properties2 getInputItem();

    /**
     * CreateSchemaOperation sets Result with setValue and then calls this once, so each push emits
     * the fields set so far as one row.
     */
    public void push() throws ConnectorException2;

    public void push(String title, String description) throws ConnectorException2;

    public void setValue(String field, String value) throws ConnectorException2;

    /**
     * Unlike getObject, this declares no ConnectorException2.
     */
    public Object findObject(String key);

    public Object getObject(String key) throws ConnectorException2;

    /**
     * ConnectionTestOperation stores null under query with this before it initializes.
     */
    public void setObject(String key, Object value) throws ConnectorException2;

    public Object getPagination();

    public void setPagination(Pagination pagination) throws ConnectorException2;

    public ItemReader openReader(ResponseVisitor operation, Properties2 input) throws ConnectorException2;
}
