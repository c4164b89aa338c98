package EvdeVan;

final class AliasResolver implements SqlVisitor {
  private final ColumnList<TableReference> aliasTables;

  public AliasResolver(ColumnList<TableReference> aliasTables) {
    this.aliasTables = aliasTables;
  }

  @Override
  public void a(TableReference tableRef) throws ConnectorException2 {
    ColumnList<TableReference> localAliasTables = new ColumnList<>();
    TableCollector aliasCollector = new TableCollector(localAliasTables, new ColumnScanner());
    ReferenceCollector.collectReferences(tableRef, this.aliasTables);
    try {
      tableRef.a(aliasCollector);
    } catch (Exception e) {
      throw SqlExceptionFactory.a(e, new ErrorInfoReader(ErrorCode.SQL, StringUtil.a(e)));
    }

    while (tableRef.u()) {
      UnionQuery union = tableRef.e();
      ColumnList<TableReference> unionAliasTables = new ColumnList<>();
      TableCollector unionCollector = new TableCollector(unionAliasTables, new ColumnScanner());
      try {
        union.c().a(unionCollector);
      } catch (Exception e) {
        throw SqlExceptionFactory.a(e, new ErrorInfoReader(ErrorCode.SQL, StringUtil.a(e)));
      }

      if (union.d() != null) {
        ReferenceCollector refCollector = new ReferenceCollector(localAliasTables, unionAliasTables);
        try {
          union.d().a(refCollector);
        } catch (Exception e) {
          throw SqlExceptionFactory.a(e, new ErrorInfoReader(ErrorCode.SQL, StringUtil.a(e)));
        }
      }

      tableRef = union.c();
      ReferenceCollector.collectReferences(tableRef, this.aliasTables);
      localAliasTables.addAll(unionAliasTables);
    }
  }

  @Override
  public void a(BaseStatement connect) throws ConnectorException2 {}

  @Override
  public void a(ColumnEntry column) throws ConnectorException2 {
    if (column instanceof StarColumnRef) {
      ColumnList<TableReference> starAliasTables = (ColumnList<TableReference>)this.aliasTables.clone();
      TableCollector starTableCollector = new TableCollector(starAliasTables, new StarColumnScanner());
      SelectStatement starSelectStmt = ((CloneableSourceWrapper)column.l()).getSource();
      try {
        starSelectStmt.a(starTableCollector);
        starSelectStmt.a(new AliasResolver(starAliasTables));
      } catch (Exception e) {
        throw SqlExceptionFactory.a(e, new ErrorInfoReader(ErrorCode.SQL, StringUtil.a(e)));
      }

      return;
    }

    if (column instanceof SelectList) {
      for (AbstractRecord item : ((SelectList)column).o()) {
        visitItem(item);
      }

      return;
    }
    if (column instanceof JoinExpression) {
      JoinClause joinTable = (JoinClause)column.l();
      if (joinTable.e() != null) {
        visitItem(joinTable.e());
      }

      if (joinTable.f() != null) {
        visitItem(joinTable.f());
      }
      return;
    }
    checkQualifier(column, this.aliasTables, null);
  }

  @Override
  public void a(Condition condition) throws ConnectorException2 {
    if (condition instanceof BinaryCondition) {
      BinaryCondition binaryCondition = (BinaryCondition)condition;

      if (binaryCondition.e() instanceof ColumnEntry) {
        a((ColumnEntry)binaryCondition.e());
      }

      if (binaryCondition.f() instanceof ColumnEntry)
        a((ColumnEntry)binaryCondition.f());
    }
  }

  @Override
  public void a(QueryTree rec) throws ConnectorException2 {}

  public static void checkQualifier(ColumnEntry column, ColumnList<TableReference> tables, ColumnList<TableReference> prevTables) throws ConnectorException2 {
    if (column.e() == null) {
      return;
    }

    String tableName = column.e().d();
    TableReference foundTable = null;

    if (tables != null) {
      foundTable = findTable(tableName, tables);
    }

    if (foundTable == null && prevTables != null) {
      foundTable = findTable(tableName, prevTables);
    }

    TableReference col = column.e();
    String alias = col.d();

    if (foundTable == null) {
      throw MessageFactory.b("No table found with the alias '{0}'.", alias);
    }

    if (foundTable.w()) {
      if (!StringUtil.m(foundTable.d(), alias)) {
        throw MessageFactory.b("The {0} qualifier is invalid because an alias is specified for the {1} table.", column
            .g(), foundTable
            .i());
      }
      if (!StringUtil.J(col.a()) || !StringUtil.J(col.b()))
      {
        throw MessageFactory.b("The {0} qualifier is invalid because it has extra identifiers before the table alias identifier.", column
            .g());
      }
    }
  }

  // Prefers the last table matched by name, then the last matched by alias, then any match.
  private static TableReference findTable(String tableName, ColumnList<TableReference> tables) {
    TableReference match1 = null;

    for (TableReference t : tables) {
      if (t.w() || !StringUtil.o(tableName, t.c())) {
        continue;
      }
      match1 = t;
    }

    TableReference match2 = null;

    for (TableReference j : tables) {
      if (!j.w() || !StringUtil.o(tableName, j.d())) {
        continue;
      }
      match2 = j;
    }

    if (match1 != null)
      return match1;
    if (match2 != null) {
      return match2;
    }
    for (TableReference t : tables) {
      if (StringUtil.o(tableName, t.c())) {
        return t;
      }
      if (StringUtil.o(tableName, t.d())) {
        return t;
      }
    }

    return null;
  }

  private void visitItem(AbstractRecord selectStmtRaw) throws ConnectorException2 {
    if (selectStmtRaw instanceof ColumnEntry) {
      a((ColumnEntry)selectStmtRaw);
    } else if (selectStmtRaw instanceof BinaryCondition) {
      a((Condition)selectStmtRaw);
    }
  }
}
