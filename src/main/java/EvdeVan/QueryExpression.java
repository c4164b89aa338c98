package EvdeVan;

// A query that another statement takes as its source.
public interface QueryExpression {
    void setTable(TableReference table);

    void setColumns(ColumnList<ColumnEntry> columns);
}
