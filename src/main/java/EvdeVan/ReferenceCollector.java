/*
 * Checks column qualifiers in SQL statements against lists of source and target tables. As a
 * visitor it ignores every node except conditions, and among those it acts only on a
 * BinaryCondition with a ColumnEntry on both sides, passing each column to
 * AliasResolver.checkQualifier. The static collectReferences runs table collection and alias
 * resolution over a table's subquery, or over a SELECT * built from its parent table.
 */
package EvdeVan;

final class ReferenceCollector implements SqlVisitor {
  private final ColumnList<TableReference> sourceTables;
  private final ColumnList<TableReference> targetTables;
  
  public ReferenceCollector(ColumnList<TableReference> from, ColumnList<TableReference> to) {
    sourceTables = from;
    targetTables = to;
  }
  
  @Override
  public void visit(TableReference table) throws ConnectorException2 {
  }
  
  @Override
  public void visit(BaseStatement statement) throws ConnectorException2 {
  }
  
  @Override
  public void visit(ColumnEntry column) throws ConnectorException2 {
  }
  
  /**
   * Conditions with anything other than a column on either side, such as a literal, are skipped;
   * only column-to-column comparisons are checked.
   */
  @Override
  public void visit(Condition expression) throws ConnectorException2 {
    if (expression instanceof BinaryCondition) {
      BinaryCondition binaryExpression = (BinaryCondition) expression;
      if (!(binaryExpression.getLeft() instanceof ColumnEntry)) {
        return;
      }
      if (!(binaryExpression.getRight() instanceof ColumnEntry)) {
        return;
      }
      ColumnEntry left = (ColumnEntry) binaryExpression.getLeft();
      ColumnEntry right = (ColumnEntry) binaryExpression.getRight();
      AliasResolver.checkQualifier(left, sourceTables, targetTables);
      AliasResolver.checkQualifier(right, sourceTables, targetTables);
    }
  }
  
  @Override
  public void visit(QueryTree query) throws ConnectorException2 {
  }
  
  /**
   * A table with neither a subquery nor a parent is left alone. Failures in either branch are
   * wrapped by SqlExceptionFactory with ErrorCode.SQL and the original message.
   */
  public static void collectReferences(TableReference table, ColumnList<TableReference> initialTableReferences) throws ConnectorException2 {
    if (table.hasSubquery()) {
      SelectStatement subquery = table.getSubquery();
      
      try {
        collectFromStatement(subquery, initialTableReferences);
      } catch (Exception e) {
        throw SqlExceptionFactory.wrap(e, new ErrorInfoReader(ErrorCode.SQL, SettingsUtil.getMessage(e)));
      }
    }
    else if (table.hasParent()) {
      TableReference parentTable = table.getParent();
      
      try {
        // Builds a SELECT * projection over the parent table, so the parent goes through the same
        // collection path as a subquery.
        ColumnList fields = new ColumnList<>();
        fields.add(new AllColumnsSelector());
        SelectStatement selectStatement = new Projection(fields, parentTable, null);
        collectFromStatement(selectStatement, initialTableReferences);
      } catch (Exception e) {
        throw SqlExceptionFactory.wrap(e, new ErrorInfoReader(ErrorCode.SQL, SettingsUtil.getMessage(e)));
      }
    
    }
  }
  
  private static void collectFromStatement(SelectStatement statement, ColumnList<TableReference> initialTableReferences) throws Exception {
    ColumnList<TableReference> tableReferences = null;
    // Works on the clone() of a non-empty initial list; a null or empty list leads to a new empty
    // list.
    if (initialTableReferences != null && initialTableReferences.size() > 0) {
      tableReferences = (ColumnList<TableReference>) initialTableReferences.clone();
    }
    else {
      tableReferences = new ColumnList<TableReference>();
    }
    
    // Both visitors receive the same list, and TableCollector runs before AliasResolver.
    statement.accept(new TableCollector(tableReferences, new ColumnScanner()));
    statement.accept(new AliasResolver(tableReferences));
  }
}
