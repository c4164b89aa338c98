package EvdeVan;

/**
 * Adds each table reference, its join chain and its parents to the list through the scanner. All
 * other node types are ignored.
 */
final class TableCollector implements SqlVisitor {
    private final ColumnList<TableReference> tables;
    private final ColumnScanner scanner;

    public TableCollector(ColumnList<TableReference> tables, ColumnScanner scanner) {
        this.tables = tables;
        this.scanner = scanner;
    }

    @Override
    public void visit(TableReference table) throws ConnectorException2 {
        // Follows the join chain, and each table's parent is visited recursively before the walk
        // moves on to the next join.
        for (TableReference item = table; item != null; item = item.hasJoin() ? item.getJoin().getTable() : null) {
            this.scanner.add(item, this.tables);
            if (item.hasParent())
                visit(item.getParent());
        }
    }

    @Override
    public void visit(BaseStatement statement) throws ConnectorException2 {
    }

    @Override
    public void visit(ColumnEntry column) throws ConnectorException2 {
    }

    @Override
    public void visit(Condition condition) throws ConnectorException2 {
    }

    @Override
    public void visit(QueryTree query) throws ConnectorException2 {
    }
}
