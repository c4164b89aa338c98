package EvdeVan;

import static org.junit.jupiter.api.Assertions.*;

import java.math.BigDecimal;

import org.junit.jupiter.api.Test;

class SqlParserTest {

    private static QueryPlan parse(String sql) throws Exception {
        return new SqlParser(null).parse(sql);
    }

    private static String error(String sql) {
        return assertThrows(ConnectorException2.class, () -> parse(sql)).getMessage();
    }

    @Test
    void selectWithJoinsSubqueriesAndClauses() throws Exception {
        QueryPlan plan = parse("SELECT DISTINCT o.*, c.[Full Name] AS name, COUNT(*) total, o.qty * 2 "
                + "FROM [cat].\"dbo\".Orders o INNER JOIN Customers c ON o.cid = c.id AND c.active = 1 "
                + "LEFT OUTER JOIN (SELECT id FROM Regions) r ON r.id = c.region "
                + "WHERE o.status IN ('a', 'b') AND NOT (c.name LIKE 'x%' OR c.email IS NOT NULL) "
                + "AND EXISTS (SELECT 1 FROM Items i WHERE i.oid = o.id) AND o.price > ? AND o.owner = @me "
                + "GROUP BY o.id, c.name HAVING COUNT(*) >= 2 ORDER BY total DESC, o.id LIMIT 10 OFFSET 5");
        assertEquals(QueryType.SELECT, plan.getQueryType());
        SelectStatement select = plan.getSelect();
        assertNull(plan.getUnion());
        assertTrue(select.isDistinct());

        ColumnList<ColumnEntry> columns = select.getColumns();
        assertEquals(4, columns.size());
        assertTrue(columns.get(0) instanceof AllColumnsSelector);
        assertEquals("o", columns.get(0).getTable().getAlias());
        assertEquals("Full Name", columns.get(1).getName());
        assertEquals("name", columns.get(1).getAlias());
        assertEquals("c", columns.get(1).getQualifier());
        SelectList count = (SelectList) columns.get(2);
        assertEquals("COUNT", count.getName());
        assertEquals("total", count.getAlias());
        assertTrue(count.getItems().get(0) instanceof AllColumnsSelector);
        JoinClause product = ((JoinExpression) columns.get(3)).getValue();
        assertEquals("*", product.getOperator());
        assertEquals("qty", ((ColumnEntry) product.getLeft()).getName());

        TableReference orders = select.getTable();
        assertEquals("Orders", orders.getTableName());
        assertEquals("o", orders.getAlias());
        assertEquals("cat", orders.getSchemaName());
        assertEquals("dbo", orders.getCatalogName());
        assertEquals("cat.dbo.Orders", orders.toQualifiedName());
        assertSame(orders, orders.getRoot());
        UnionQuery join = orders.getFilter();
        assertEquals("INNER", join.getJoinType());
        assertEquals("Customers", join.getTable().getTableName());
        assertEquals("AND", ((LogicalCondition) join.getCondition()).getOperator());
        UnionQuery left = join.getTable().getFilter();
        assertEquals("LEFT", left.getJoinType());
        assertTrue(left.getTable().hasSubquery());
        assertEquals("r", left.getTable().getAlias());
        assertEquals("Regions", left.getTable().getSubquery().getTable().getTableName());
        assertEquals(3, SqlParser.parseTables(select).size());

        LogicalCondition where = (LogicalCondition) select.getWhere();
        BinaryCondition owner = (BinaryCondition) where.getRight();
        assertEquals(ComparisonOperator.EQUAL, owner.getOperator());
        assertEquals("@me", ((ParamRef) owner.getRight()).getName());
        LogicalCondition rest = (LogicalCondition) ((LogicalCondition) where.getLeft()).getLeft();
        assertTrue(rest.getRight() instanceof CorrelatedTableRef);
        assertEquals(ComparisonOperator.EXISTS, ((CorrelatedTableRef) rest.getRight()).getOperator());
        LogicalCondition first = (LogicalCondition) rest.getLeft();
        BinaryCondition in = (BinaryCondition) ((LogicalCondition) first).getLeft();
        assertEquals(ComparisonOperator.IN, in.getOperator());
        assertEquals(2, ((SelectList) in.getRight()).getItems().size());
        LogicalCondition not = (LogicalCondition) first.getRight();
        assertEquals("NOT", not.getOperator());
        LogicalCondition or = (LogicalCondition) not.getRight();
        assertEquals(ComparisonOperator.LIKE, ((BinaryCondition) or.getLeft()).getOperator());
        assertEquals(ComparisonOperator.IS_NOT_NULL, ((BinaryCondition) or.getRight()).getOperator());

        assertEquals(2, select.getGroupBy().size());
        assertEquals(ComparisonOperator.GREATER_EQUAL, ((BinaryCondition) select.getHaving()).getOperator());
        assertTrue(select.getOrderBy().get(0).isDescending());
        assertFalse(select.getOrderBy().get(1).isDescending());
        assertEquals(10, select.getLimit());
        assertEquals(5, select.getOffset());
    }

    @Test
    void withUnionAndCorrelatedSubqueries() throws Exception {
        SelectStatement select = parse("WITH recent (id) AS (SELECT id FROM Orders WHERE year = 2024) "
                + "SELECT r.id, (SELECT MAX(p.price) FROM Prices p WHERE p.oid = r.id) FROM recent r "
                + "WHERE r.id NOT IN (SELECT oid FROM Returns x WHERE x.oid = r.id) "
                + "UNION ALL SELECT id, 0 FROM Archive UNION SELECT id, -1 FROM Old").getSelect();
        QueryTree recent = select.getWith().get(0);
        assertEquals("recent", recent.getName());
        assertEquals("id", recent.getItems().get(0));
        assertEquals("Orders", recent.getOptions().getTable().getTableName());
        assertTrue(select.getColumns().get(1) instanceof StarColumnRef);
        CorrelatedTableRef notIn = (CorrelatedTableRef) select.getWhere();
        assertEquals(ComparisonOperator.NOT_IN, notIn.getOperator());
        assertEquals("Returns", notIn.getTableRef().getTable().getTableName());
        assertEquals(2, select.getUnions().size());
        assertTrue(select.getUnions().get(0).isAll());
        assertFalse(select.getUnions().get(1).isAll());
        ColumnEntry negative = select.getUnions().get(1).getSelect().getColumns().get(1);
        assertEquals(new BigDecimal(-1), ((Literal) negative).getLiteral());
    }

    @Test
    void aliasChecks() throws Exception {
        parse("SELECT t.a, Orders.b FROM t JOIN Orders ON t.id = Orders.tid WHERE t.a IN (SELECT s.a FROM s WHERE s.b = t.b)");
        parse("SELECT x.a FROM (SELECT a FROM (SELECT a FROM t) y) x");
        parse("UPDATE t SET a = 1 WHERE t.b = 2");

        assertEquals("No table found with the alias 'z'.", error("SELECT z.a FROM t"));
        assertEquals("No table found with the alias 'q'.", error("SELECT t.a FROM t JOIN u ON t.id = q.id"));
        assertEquals("No table found with the alias 'q'.", error("SELECT t.a FROM t WHERE EXISTS (SELECT 1 FROM u WHERE u.id = q.id)"));
        assertEquals("No table found with the alias 'q'.", error("SELECT x.a FROM (SELECT q.a FROM t) x"));
        assertEquals("No table found with the alias 'q'.", error("DELETE FROM t WHERE q.a = 1"));
        assertEquals("The Orders qualifier is invalid because an alias is specified for the Orders table.",
                error("SELECT Orders.a FROM Orders o"));
        assertEquals("The dbo.o qualifier is invalid because it has extra identifiers before the table alias identifier.",
                error("SELECT dbo.o.a FROM Orders o"));
    }

    @Test
    void writeStatements() throws Exception {
        QueryPlan insert = parse("INSERT INTO Sheet1 (Name, Qty) VALUES ('pen', 3), (?, @qty)");
        assertEquals(QueryType.INSERT, insert.getQueryType());
        InsertStatement values = insert.getInsert();
        assertEquals("Sheet1", values.getTableName());
        assertEquals("Name", values.getColumns().get(0).getName());
        assertEquals("pen", values.getColumns().get(0).getValue().asText(""));
        assertEquals(2, values.getRows().size());
        assertEquals("?", ((ParamRef) values.getRows().get(1).get(0)).getName());

        InsertStatement copy = parse("INSERT INTO Sheet2 SELECT * FROM Sheet1 WHERE Qty > 1").getInsert();
        assertEquals("Sheet1", copy.getSource().getTable().getTableName());

        QueryPlan upsert = parse("UPSERT INTO Sheet1 (Id, Name) VALUES (1, 'a')");
        assertEquals(QueryType.UPSERT, upsert.getQueryType());
        assertNull(upsert.getInsert());
        assertEquals("Id", upsert.getUpsert().getColumns().get(0).getName());

        UpdateStatement update = parse("UPDATE Sheet1 s SET Name = 'b', Qty = s.Qty + 1 WHERE s.Id = 1").getUpdate();
        assertEquals("s", update.getTable().getAlias());
        assertEquals("b", update.getColumns().get(0).getValue().asText(""));
        assertTrue(update.getColumns().get(1).getValue() instanceof JoinExpression);
        assertEquals(ComparisonOperator.EQUAL, ((BinaryCondition) update.getWhere()).getOperator());

        DeleteStatement delete = parse("DELETE FROM Sheet1 WHERE Id <> 4").getDelete();
        assertEquals("Sheet1", delete.getTableName());
        assertEquals(ComparisonOperator.NOT_EQUAL, ((BinaryCondition) delete.getWhere()).getOperator());

        MergeStatement merge = parse("MERGE INTO Sheet1 t USING Staging s ON t.Id = s.Id "
                + "WHEN MATCHED THEN UPDATE SET Name = s.Name WHEN NOT MATCHED THEN INSERT (Id, Name) VALUES (s.Id, s.Name)").getMerge();
        assertEquals("Staging", merge.getSource().getTableName());
        MergeUpdateOperation update2 = (MergeUpdateOperation) merge.getOperations().get(0);
        assertEquals(MergeAction.MERGE_UPDATE, update2.getAction());
        assertEquals("Name", update2.getUpdateRows().get(0).getName());
        QueryCommand insert2 = (QueryCommand) merge.getOperations().get(1);
        assertEquals(MergeAction.MERGE_INSERT, insert2.getAction());
        assertEquals("s", ((ColumnEntry) insert2.getCommand().get(1).getValue()).getQualifier());
    }

    @Test
    void procedureCalls() throws Exception {
        QueryPlan exec = parse("EXEC AddWorkbook @Title = 'Budget', @Parent = ?");
        assertEquals(QueryType.EXEC, exec.getQueryType());
        assertEquals("AddWorkbook", exec.getStatement().getTableName());
        ColumnList<ColumnEntry<ParamRef>> args = exec.getExecArgs().getArgs();
        assertEquals("@Title", args.get(0).getName());
        assertEquals("Budget", args.get(0).getValue().getParameterValue());
        assertEquals("?", args.get(1).getValue().getName());

        ColumnList<ColumnEntry<ParamRef>> positional = parse("EXECUTE dbo.Refresh 5, 'x'").getExecArgs().getArgs();
        assertEquals("", positional.get(0).getName());
        assertEquals(new BigDecimal(5), positional.get(0).getValue().getParameterValue());

        for (String sql : new String[] { "CALL GetOAuthAuthorizationURL(?, 'a')", "{call GetOAuthAuthorizationURL(?, 'a')}" }) {
            QueryPlan call = parse(sql);
            assertEquals(QueryType.CALL, call.getQueryType());
            assertTrue(call.getStatement() instanceof CallStatement);
            assertEquals("GetOAuthAuthorizationURL", call.getStatement().getTable().getTableName());
            assertEquals("?", call.getStatement().getColumns().get(0).getName());
            assertEquals("a", ((ParamRef) call.getStatement().getColumns().get(1)).getParameterValue());
        }
    }

    @Test
    void transactionAndTextStatements() throws Exception {
        QueryPlan batch = parse("COMMIT work; ROLLBACK; ROLLBACK before_load; CREATE SYNONYM Sheet1 s1; EXPLAIN QUERY 'SELECT 1'; SET x = 1");
        assertEquals(QueryType.BATCH, batch.getQueryType());
        ColumnList<QueryPlan> plans = batch.getPlans();
        assertEquals(6, plans.size());
        assertEquals("work", ((CommitStatement) plans.get(0).getStatement()).getAlias());
        assertEquals(QueryType.ROLLBACK, plans.get(1).getQueryType());
        assertNull(((RollbackStatement) plans.get(1).getStatement()).getSavepointName());
        assertEquals("before_load", ((RollbackStatement) plans.get(2).getStatement()).getSavepointName());
        CreateSynonymStatement synonym = (CreateSynonymStatement) plans.get(3).getStatement();
        assertEquals("Sheet1", synonym.getTableName());
        assertEquals("s1", synonym.getAlias());
        assertEquals("SELECT 1", ((ParsedQueryToken) plans.get(4).getStatement()).getQueryText());
        assertEquals("SET x = 1", ((RemainingTextToken) plans.get(5).getStatement()).getRemainingText());
        assertEquals("ROLLBACK before_load", plans.get(2).getName());

        assertEquals("Unexpected token encountered: [extra].", error("COMMIT work extra"));
        assertEquals("Unexpected token encountered: [extra].", error("ROLLBACK sp extra"));
        assertEquals("Unexpected token encountered: [extra].", error("CREATE SYNONYM Sheet1 s1 extra"));
        assertEquals("Unexpected token encountered: [garbage].", error("SELECT a FROM t WHERE a = 1 garbage"));
    }

    @Test
    void namesBackToText() throws Exception {
        TableReference table = SpecParser.parseTableReference(new SpecInput("[my cat].\"my schema\".Sheet1"));
        assertEquals("\"my cat\".\"my schema\".\"Sheet1\"", table.toQuotedName('"'));
        assertEquals("[my cat].[my schema].[Sheet1]", table.joinParts('[', ']'));
        assertEquals("`Sheet1`", SpecParser.parseTableReference(new SpecInput("Sheet1")).toQuotedName('`'));

        TableReference renamed = TableReference.builderFrom(table).setName("Sheet2").build();
        assertEquals("my cat.my schema.Sheet2", renamed.toQualifiedName());
        assertEquals("my cat.my schema.Sheet1", table.toQualifiedName());

        ColumnList<ColumnEntry> columns = new ColumnList<>();
        columns.add(new ColumnRef("c1"));
        columns.add(new ColumnRef("c2"));
        TableReference target = TableReference.builderWith(null, "schema", "table").build();
        assertEquals("COPY \"schema\".\"table\"(c1, c2) FROM STDIN WITH CSV",
                new CopyFromStdinStatement(target, columns, "table", "CSV", null).toString());
        ColumnList<ColumnEntry> all = new ColumnList<>();
        all.add(new AllColumnsSelector());
        assertEquals("COPY \"table\" FROM STDIN WITH BINARY",
                new CopyFromStdinStatement(TableReference.newBuilder("table").build(), all, "table", "BINARY", null).toString());
    }
}
