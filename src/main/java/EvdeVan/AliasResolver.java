/*
 * Checks the table qualifiers on column references in a parsed SQL statement against the tables in
 * scope. visit(TableReference) walks a table and its chain of joins. It gathers each table's
 * tables into a growing list and hands each join condition to a ReferenceCollector.
 * visit(ColumnEntry) recurses into star subqueries, select lists and join expressions, and checks
 * a plain column with checkQualifier against the aliasTables given to the constructor.
 * checkQualifier finds the qualifier with findTable, first in one list and then in an optional
 * fallback list. It throws when nothing matches, or when an aliased table is named by anything but
 * its bare alias.
 */
package EvdeVan;

final class AliasResolver implements SqlVisitor {
  /**
   * Tables in scope for plain columns; the constructor keeps the caller's list, and
   * collectReferences receives it for each table in the join chain.
   */
  private final ColumnList<TableReference> aliasTables;

  public AliasResolver(ColumnList<TableReference> aliasTables) {
    this.aliasTables = aliasTables;
  }

  @Override
  public void visit(TableReference tableRef) throws ConnectorException2 {
    // Starts empty and grows by one join's tables per pass, so each condition sees the base table
    // and all earlier joins but never later ones. For A JOIN B ON x JOIN C ON y, x gets [A] and
    // [B], then y gets [A, B] and [C].
    ColumnList<TableReference> localAliasTables = new ColumnList<>();
    TableCollector aliasCollector = new TableCollector(localAliasTables, new ColumnScanner());
    ReferenceCollector.collectReferences(tableRef, this.aliasTables);
    try {
      // Any collection failure is rethrown as a SQL-coded connector exception that carries the
      // original message; the other try blocks below follow the same pattern.
      tableRef.accept(aliasCollector);
    } catch (Exception e) {
      throw SqlExceptionFactory.wrap(e, new ErrorInfoReader(ErrorCode.SQL, StringUtil.getMessage(e)));
    }

    // tableRef is reassigned to the joined table at the end of each pass, so the next hasJoin call
    // asks about that table; the loop stops at the first table without a join.
    while (tableRef.hasJoin()) {
      UnionQuery union = tableRef.getJoin();
      // A fresh list per join keeps the newly joined table separate from the tables accumulated
      // before it.
      ColumnList<TableReference> unionAliasTables = new ColumnList<>();
      TableCollector unionCollector = new TableCollector(unionAliasTables, new ColumnScanner());
      try {
        union.getTable().accept(unionCollector);
      } catch (Exception e) {
        throw SqlExceptionFactory.wrap(e, new ErrorInfoReader(ErrorCode.SQL, StringUtil.getMessage(e)));
      }

      // A join with no condition skips this step, but its tables are still merged below.
      if (union.getCondition() != null) {
        ReferenceCollector refCollector = new ReferenceCollector(localAliasTables, unionAliasTables);
        try {
          union.getCondition().accept(refCollector);
        } catch (Exception e) {
          throw SqlExceptionFactory.wrap(e, new ErrorInfoReader(ErrorCode.SQL, StringUtil.getMessage(e)));
        }
      }

      tableRef = union.getTable();
      ReferenceCollector.collectReferences(tableRef, this.aliasTables);
      // The merge happens only after the condition is handled, which is why a condition never
      // finds its own table in the left-hand list.
      localAliasTables.addAll(unionAliasTables);
    }
  }

  @Override
  public void visit(BaseStatement statement) throws ConnectorException2 {}

  @Override
  public void visit(ColumnEntry column) throws ConnectorException2 {
    // A star column works on the result of clone() rather than on aliasTables itself. The star
    // source's tables are gathered into that list first, and only then does a nested resolver run
    // with it, so this order must stay.
    if (column instanceof StarColumnRef) {
      ColumnList<TableReference> starAliasTables = (ColumnList<TableReference>)this.aliasTables.clone();
      TableCollector starTableCollector = new TableCollector(starAliasTables, new StarColumnScanner());
      SelectStatement starSelectStmt = ((CloneableSourceWrapper)column.getValue()).getSource();
      try {
        starSelectStmt.accept(starTableCollector);
        starSelectStmt.accept(new AliasResolver(starAliasTables));
      } catch (Exception e) {
        throw SqlExceptionFactory.wrap(e, new ErrorInfoReader(ErrorCode.SQL, StringUtil.getMessage(e)));
      }

      return;
    }

    if (column instanceof SelectList) {
      // visitItem dispatches each item; items that are neither ColumnEntry nor BinaryCondition are
      // skipped.
      for (AbstractRecord item : ((SelectList)column).getItems()) {
        visitItem(item);
      }

      return;
    }
    if (column instanceof JoinExpression) {
      JoinClause joinTable = (JoinClause)column.getValue();
      if (joinTable.getLeft() != null) {
        visitItem(joinTable.getLeft());
      }

      if (joinTable.getRight() != null) {
        visitItem(joinTable.getRight());
      }
      return;
    }
    // Any other column is checked against aliasTables alone, with no fallback list.
    checkQualifier(column, this.aliasTables, null);
  }

  @Override
  public void visit(Condition condition) throws ConnectorException2 {
    // Only binary conditions are examined, and only the operands that are ColumnEntry; everything
    // else passes without a check.
    if (condition instanceof BinaryCondition) {
      BinaryCondition binaryCondition = (BinaryCondition)condition;

      if (binaryCondition.getLeft() instanceof ColumnEntry) {
        visit((ColumnEntry)binaryCondition.getLeft());
      }

      if (binaryCondition.getRight() instanceof ColumnEntry)
        visit((ColumnEntry)binaryCondition.getRight());
    }
  }

  @Override
  public void visit(QueryTree query) throws ConnectorException2 {}

  public static void checkQualifier(ColumnEntry column, ColumnList<TableReference> tables, ColumnList<TableReference> prevTables) throws ConnectorException2 {
    // An unqualified column always passes.
    if (column.getTable() == null) {
      return;
    }

    String tableName = column.getTable().getAlias();
    TableReference foundTable = null;

    if (tables != null) {
      foundTable = findTable(tableName, tables);
    }

    if (foundTable == null && prevTables != null) {
      foundTable = findTable(tableName, prevTables);
    }

    TableReference columnTable = column.getTable();
    String alias = columnTable.getAlias();

    // A null result from both lookups, including when both lists are null, is reported as an
    // unknown alias.
    if (foundTable == null) {
      throw MessageFactory.create("No table found with the alias '{0}'.", alias);
    }

    // An aliased table can only be reached here through the alias or, in findTable's last pass,
    // through its real name. The second case always fails the comparison below, because a
    // qualifier equal to the alias would already have matched in the alias pass.
    if (foundTable.isAliasDifferent()) {
      if (!StringUtil.equalsIgnoreCase(foundTable.getAlias(), alias)) {
        throw MessageFactory.create("The {0} qualifier is invalid because an alias is specified for the {1} table.", column
            .getQualifier(), foundTable
            .toQualifiedName());
      }
      // Even with the right alias, a schema or catalog prefix on the qualifier is rejected.
      if (!StringUtil.isNullOrEmpty(columnTable.getSchemaName()) || !StringUtil.isNullOrEmpty(columnTable.getCatalogName()))
      {
        throw MessageFactory.create("The {0} qualifier is invalid because it has extra identifiers before the table alias identifier.", column
            .getQualifier());
      }
    }
  }

  // Prefers the last table matched by name, then the last matched by alias, then any match.
  private static TableReference findTable(String tableName, ColumnList<TableReference> tables) {
    // The first pass looks only at tables without a separate alias and compares their table name;
    // a later match replaces an earlier one.
    TableReference match1 = null;

    for (TableReference t : tables) {
      if (t.isAliasDifferent() || !StringUtil.equalsIgnoreCase(tableName, t.getTableName())) {
        continue;
      }
      match1 = t;
    }

    TableReference match2 = null;

    // The second pass looks only at aliased tables and compares the alias.
    for (TableReference j : tables) {
      if (!j.isAliasDifferent() || !StringUtil.equalsIgnoreCase(tableName, j.getAlias())) {
        continue;
      }
      match2 = j;
    }

    if (match1 != null)
      return match1;
    if (match2 != null) {
      return match2;
    }
    // The fallback returns the first table whose name or alias matches, in list order.
    for (TableReference t : tables) {
      if (StringUtil.equalsIgnoreCase(tableName, t.getTableName())) {
        return t;
      }
      if (StringUtil.equalsIgnoreCase(tableName, t.getAlias())) {
        return t;
      }
    }

    return null;
  }

  private void visitItem(AbstractRecord item) throws ConnectorException2 {
    if (item instanceof ColumnEntry) {
      visit((ColumnEntry)item);
    } else if (item instanceof BinaryCondition) {
      visit((Condition)item);
    }
  }
}
