/*
 * Has one visit overload per kind of SQL tree part; Java picks the overload from the argument's
 * static type at compile time.
 */
package EvdeVan;

public interface SqlVisitor {
    void visit(TableReference table) throws ConnectorException2;

    void visit(BaseStatement statement) throws ConnectorException2;

    void visit(ColumnEntry column) throws ConnectorException2;

    void visit(Condition condition) throws ConnectorException2;

    void visit(QueryTree query) throws ConnectorException2;
}
