package EvdeVan;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

class SqlParserTest {

    private static QueryPlan parse(String sql) throws Exception {
        return new SqlParser(null).parse(sql);
    }

    /**
     * Returns the message of the ConnectorException2. The test fails if parsing succeeds.
     */
    private static String error(String sql) {
        return assertThrows(ConnectorException2.class, () -> parse(sql)).getMessage();
    }

    @Test
    void aliasChecks() throws Exception {
        // A subquery may use the outer alias t.
        parse("SELECT t.a, Orders.b FROM t JOIN Orders ON t.id = Orders.tid WHERE t.a IN (SELECT s.a FROM s WHERE s.b = t.b)");
        // Each derived table's alias is visible only to the level that names it.
        parse("SELECT x.a FROM (SELECT a FROM (SELECT a FROM t) y) x");
        parse("UPDATE t SET a = 1 WHERE t.b = 2");
        // rules that no other test runs, their qualifiers resolved
        parse("WITH r (id) AS (SELECT id FROM t) SELECT o.*, COUNT(*) total, (SELECT MAX(p.a) FROM p WHERE p.id = o.id) FROM [cat].\"dbo\".Orders o "
                + "LEFT OUTER JOIN (SELECT id FROM r) x ON x.id = o.id AND o.a = @me WHERE o.id NOT IN (SELECT y.id FROM y WHERE y.b = o.b) AND o.c <> -1");
        // An UPDATE target alias may qualify columns in SET and WHERE.
        parse("UPDATE t s SET a = s.a + 1 WHERE s.b = 2");
        parse("MERGE INTO a t USING b s ON t.id = s.id WHEN MATCHED THEN UPDATE SET x = s.x WHEN NOT MATCHED THEN INSERT (id, x) VALUES (s.id, s.x)");
        parse("EXECUTE dbo.Refresh 5, ?");

        assertEquals("No table found with the alias 'z'.", error("SELECT z.a FROM t"));
        assertEquals("No table found with the alias 'q'.", error("SELECT t.a FROM t JOIN u ON t.id = q.id"));
        assertEquals("No table found with the alias 'q'.", error("SELECT t.a FROM t WHERE EXISTS (SELECT 1 FROM u WHERE u.id = q.id)"));
        // The inner select of a derived table sees only its own FROM.
        assertEquals("No table found with the alias 'q'.", error("SELECT x.a FROM (SELECT q.a FROM t) x"));
        assertEquals("No table found with the alias 'q'.", error("DELETE FROM t WHERE q.a = 1"));
        // Once a table has an alias, its own name is no longer a valid qualifier.
        assertEquals("The Orders qualifier is invalid because an alias is specified for the Orders table.",
                error("SELECT Orders.a FROM Orders o"));
        // An alias cannot be prefixed with a schema.
        assertEquals("The dbo.o qualifier is invalid because it has extra identifiers before the table alias identifier.",
                error("SELECT dbo.o.a FROM Orders o"));
    }

    @Test
    void transactionAndTextStatements() throws Exception {
        // The six statements split on ';' become plans in text order. The word after COMMIT is
        // kept as its alias. A plain ROLLBACK has a null savepoint. EXPLAIN QUERY keeps the
        // unquoted string. Unparsed SET text is kept whole.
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
        // A plan's name is its statement text without the separator.
        assertEquals("ROLLBACK before_load", plans.get(2).getName());

        // Tokens left over after a complete statement are rejected, each named in brackets.
        assertEquals("Unexpected token encountered: [extra].", error("COMMIT work extra"));
        assertEquals("Unexpected token encountered: [extra].", error("ROLLBACK sp extra"));
        assertEquals("Unexpected token encountered: [extra].", error("CREATE SYNONYM Sheet1 s1 extra"));
        assertEquals("Unexpected token encountered: [garbage].", error("SELECT a FROM t WHERE a = 1 garbage"));
    }

    @Test
    void namesBackToText() throws Exception {
        // Bracketed and double-quoted parts are both accepted. Every part is re-quoted on output,
        // and spaces are kept.
        TableReference table = SpecParser.parseTableReference(new SpecInput("[my cat].\"my schema\".Sheet1"));
        assertEquals("\"my cat\".\"my schema\".\"Sheet1\"", table.toQuotedName('"'));
        assertEquals("[my cat].[my schema].[Sheet1]", table.joinParts('[', ']'));
        assertEquals("`Sheet1`", SpecParser.parseTableReference(new SpecInput("Sheet1")).toQuotedName('`'));

        // builderFrom yields a new reference, and the source keeps its name.
        TableReference renamed = TableReference.builderFrom(table).setName("Sheet2").build();
        assertEquals("my cat.my schema.Sheet2", renamed.toQualifiedName());
        assertEquals("my cat.my schema.Sheet1", table.toQualifiedName());

        ColumnList<ColumnEntry> columns = new ColumnList<>();
        columns.add(new ColumnRef("c1"));
        columns.add(new ColumnRef("c2"));
        TableReference target = TableReference.builderWith(null, "schema", "table").build();
        // The null catalog is left out. Table parts are quoted but column names are not.
        assertEquals("COPY \"schema\".\"table\"(c1, c2) FROM STDIN WITH CSV",
                new CopyFromStdinStatement(target, columns, "table", "CSV", null).toString());
        ColumnList<ColumnEntry> all = new ColumnList<>();
        all.add(new AllColumnsSelector());
        // An all-columns selector writes no column list.
        assertEquals("COPY \"table\" FROM STDIN WITH BINARY",
                new CopyFromStdinStatement(TableReference.newBuilder("table").build(), all, "table", "BINARY", null).toString());
    }
}
