package EvdeVan;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.sql.Types;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

class SqlEngineTest {

    /**
     * Columns named "name" or "title" are VARCHAR and every other column is INTEGER, all with size
     * 10. The rows are copied into an ArrayList, so the result list can grow or shrink, which
     * Arrays.asList alone does not allow.
     */
    private static QueryResult table(String[] names, Object[]... rows) {
        ColumnMeta[] columns = new ColumnMeta[names.length];
        for (int i = 0; i < names.length; i++)
            columns[i] = new ColumnMeta(names[i], names[i].equals("name") || names[i].equals("title") ? Types.VARCHAR : Types.INTEGER, 10);
        return new QueryResult(new ColumnMetaSet(columns), new ArrayList<>(Arrays.asList(rows)));
    }

    /**
     * The table name is lower-cased first, so lookups ignore case. Each call builds new rows, so
     * one query cannot change what the next one reads. Row 4 of emp has a null name and dept,
     * which the three-valued-logic and outer-join cases depend on.
     */
    private static final StatementUtil.TableRows TABLES = table -> {
        switch (table.getTableName().toLowerCase()) {
            case "emp":
                return table(new String[] { "id", "name", "dept", "salary" }, new Object[] { 1, "Ann", 10, 100 }, new Object[] { 2, "bob", 10, 200 },
                        new Object[] { 3, "Cid", 20, 300 }, new Object[] { 4, null, null, 50 });
            case "dept":
                return table(new String[] { "id", "title" }, new Object[] { 10, "Sales" }, new Object[] { 20, "Dev" }, new Object[] { 30, "Ops" });
            default:
                throw new ConnectorException2("SQL", "Table not found: " + table.getTableName());
        }
    };

    private static QueryResult run(String sql, Object... parameters) throws Exception {
        return StatementUtil.select(new SqlParser(null).parse(sql).getSelect(), parameters, null, TABLES);
    }

    /**
     * Cells are joined with "," and rows with ";". A null cell prints as "null", and no rows gives
     * "".
     */
    private static String rows(String sql, Object... parameters) throws Exception {
        return run(sql, parameters).getRows().stream().map(r -> Arrays.stream(r).map(String::valueOf).collect(Collectors.joining(",")))
                .collect(Collectors.joining(";"));
    }

    @Test
    void whereUsesThreeValuedLogicLikeAndIn() throws Exception {
        // Row 1 passes only through LIKE 'a%' against "Ann", so LIKE matching must ignore case.
        assertEquals("1;2", rows("SELECT id FROM emp WHERE dept = 10 AND (salary > 150 OR name LIKE 'a%')"));
        assertEquals("3;4", rows("SELECT id FROM emp WHERE name IS NULL OR dept IN (20, 30)"));
        // Row 4 has a null dept, so dept = 10 is unknown there, NOT keeps it unknown, and the row
        // is dropped.
        assertEquals("3", rows("SELECT id FROM emp WHERE NOT (dept = 10)"));
        // With NULL in the list, NOT IN is never true, so no row qualifies.
        assertEquals("", rows("SELECT id FROM emp WHERE dept NOT IN (10, NULL)"));
        // '_i_' matches exactly three characters with i in the middle. The text '300' must compare
        // equal to the integer 300.
        assertEquals("3", rows("SELECT id FROM emp WHERE name LIKE '_i_' AND salary = '300'"));
    }

    @Test
    void joinsKeepUnmatchedRowsOfTheOuterSide() throws Exception {
        // The inner join drops emp row 4 (null dept) and dept 30 (no employees).
        assertEquals("Ann,Sales;bob,Sales;Cid,Dev", rows("SELECT e.name, d.title FROM emp e JOIN dept d ON e.dept = d.id ORDER BY e.id"));
        assertEquals("4,null", rows("SELECT e.id, d.title FROM emp e LEFT JOIN dept d ON e.dept = d.id WHERE d.title IS NULL"));
        assertEquals("Ops", rows("SELECT d.title FROM emp e RIGHT JOIN dept d ON e.dept = d.id WHERE e.id IS NULL"));
        // A comma join is a cross product: 4 emp rows × 3 dept rows = 12.
        assertEquals("12", rows("SELECT COUNT(*) FROM emp, dept"));
    }

    @Test
    void groupByAggregatesAndHaving() throws Exception {
        // The groups are dept 10 (2 rows), dept 20 (1 row) and null (1 row). HAVING keeps only
        // dept 10, with 100 + 200 = 300.
        QueryResult result = run("SELECT dept, COUNT(*) AS n, SUM(salary) FROM emp GROUP BY dept HAVING COUNT(*) > 1");
        assertEquals(List.of("[10, 2, 300]"), result.getRows().stream().map(Arrays::toString).toList());
        assertEquals("n", result.getColumns().get(1).getName());
        assertEquals(Types.INTEGER, result.getColumns().get(1).getSqlType());
        // SUM is typed BIGINT even though salary is INTEGER, while COUNT stays INTEGER.
        assertEquals(Types.BIGINT, result.getColumns().get(2).getSqlType());
        // For ids 1 and 2: COUNT(name) = 2, MAX = 200, and AVG = (100 + 200) / 2 = 150.0, a
        // floating value.
        assertEquals("2,200,150.0", rows("SELECT COUNT(name), MAX(salary), AVG(salary) FROM emp WHERE id < 3"));
        // Aggregates over no rows still give one row: COUNT is 0 and MIN is null.
        assertEquals("0,null", rows("SELECT COUNT(*), MIN(name) FROM emp WHERE 1 = 0"));
    }

    @Test
    void distinctOrderLimitAndOffset() throws Exception {
        assertEquals("20;10", rows("SELECT DISTINCT dept FROM emp WHERE dept IS NOT NULL ORDER BY dept DESC"));
        // Salaries in descending order are 300, 200, 100, 50. Skipping one row and taking two
        // gives bob then Ann.
        assertEquals("bob;Ann", rows("SELECT name FROM emp ORDER BY salary DESC LIMIT 2 OFFSET 1"));
        // ORDER BY may name a select-list alias. The top row is 300 × 2 = 600.
        assertEquals("3,600", rows("SELECT id, salary * 2 AS pay FROM emp ORDER BY pay DESC LIMIT 1"));
        // An ORDER BY number is a 1-based select-list position, here salary.
        assertEquals("4,50", rows("SELECT id, salary FROM emp ORDER BY 2 LIMIT 1"));
    }

    @Test
    void functionsAndParametersInTextOrder() throws Exception {
        // Parameters bind in text order: 10 to dept and 150 to salary. bob is emp's second row,
        // yet _ROW_NUMBER_() gives 1, so it counts rows that passed the filter.
        assertEquals("BOB!,1", rows("SELECT UPPER(name) || '!', _ROW_NUMBER_() FROM emp WHERE dept = ? AND salary > ? ORDER BY id", 10, 150));
        // Text order holds across nesting: "x" fills the outer select list and 2 fills the
        // subquery.
        assertEquals("xbob", rows("SELECT ? || name FROM (SELECT * FROM emp WHERE id = ?) e", "x", 2));
        // An unaliased expression column is named by its source text.
        assertEquals("UPPER(name) || '!'", run("SELECT UPPER(name) || '!' FROM emp").getColumns().get(0).getName());
    }

    @Test
    void unionsWithQueriesAndSubqueries() throws Exception {
        // UNION removes duplicates: {3} with {10, 20, 30}. UNION ALL then adds a second 3, and
        // ORDER BY applies to the whole chain.
        assertEquals("3;3;10;20;30", rows("SELECT id FROM emp WHERE dept = 20 UNION SELECT id FROM dept UNION ALL SELECT 3 ORDER BY 1"));
        assertEquals("Cid", rows("WITH big AS (SELECT * FROM emp WHERE salary >= 200) SELECT name FROM big WHERE id IN (SELECT id FROM emp WHERE dept = 20)"));
        assertEquals("Ops", rows("SELECT title FROM dept d WHERE NOT EXISTS (SELECT 1 FROM emp e WHERE e.dept = d.id)"));
        assertEquals("Cid;Ops", rows("(SELECT name FROM emp WHERE id = 3) UNION (SELECT title FROM dept WHERE id = 30)"));
    }

    @Test
    void caseFormsBooleanConditionsAndLiterals() throws Exception {
        // Row 1 earns 100, so it is 'low'. The simple CASE has no ELSE, and row 4's null dept
        // matches no WHEN, so it yields null.
        assertEquals("1,low,Sales;2,high,Sales;3,high,Dev;4,none,null", rows("SELECT id, CASE WHEN dept IS NULL THEN 'none' ELSE (CASE WHEN (salary > 150 AND id > 1) "
                + "THEN 'high' ELSE 'low' END) END, CASE dept WHEN 10 THEN 'Sales' WHEN 20 THEN 'Dev' END FROM emp ORDER BY id"));
        assertEquals("3,true,false", rows("SELECT id, paid, FALSE FROM (SELECT id, TRUE AS paid FROM emp WHERE dept = 20) e WHERE paid AND NOT FALSE"));
        assertEquals(Types.BOOLEAN, run("SELECT TRUE").getColumns().get(0).getSqlType());
        // 300 / 2 = 150 passes, but 200 / 2 = 100 does not exceed 100.
        assertEquals("3", rows("SELECT id FROM emp WHERE (salary / 2) > 100"));
    }

    @Test
    void unknownAndAmbiguousColumnsFail() throws Exception {
        assertTrue(assertThrows(ConnectorException2.class, () -> run("SELECT nope FROM emp")).getMessage().contains("nope"));
        // Column names are checked even when WHERE can never match.
        assertTrue(assertThrows(ConnectorException2.class, () -> run("SELECT nope FROM emp WHERE 1 = 0")).getMessage().contains("nope"));
        assertEquals("", rows("SELECT * FROM emp WHERE 1 = 0"));
        // dept is both an emp column and the name of a joined table; this ON clause raises
        // ConnectorException2.
        assertThrows(ConnectorException2.class, () -> run("SELECT id FROM emp JOIN dept ON dept = dept.id"));
    }

    @Test
    void hiddenColumnIsCollectedWhenAskedFor() {
        ColumnCollector collector = new ColumnCollector(true);
        collector.setIncludeHidden(true);
        // With setIncludeHidden(true), the rowkey column reaches the result columns through an
        // all-columns selector.
        collector.collectColumn(null, null, new AllColumnsSelector(),
                new ColumnMeta(0, "", "", "emp", "rowkey", Types.VARCHAR, 10, 10, 0, 0, false, false, true, true, false, false, false, null, null, null));
        assertEquals("rowkey", collector.getResultColumns().get(0).getName());
    }

    @Test
    void constantConditionsAreFolded() throws Exception {
        // 1 = 0 is false and UPPER('a') = 'A' differs from 'B', so the OR folds to false without
        // reading any table.
        Condition constant = new SqlParser(null).parse("SELECT * FROM emp WHERE 1 = 0 OR UPPER('a') = 'B'").getSelect().getWhere();
        assertTrue(StatementUtil.canEvaluate(constant, false));
        EvalResult result = StatementUtil.evaluate(constant, false);
        assertEquals(ValueType.BOOLEAN, result.getType());
        assertFalse(result.getBoolean(true));
        // A column reference cannot be folded.
        assertFalse(StatementUtil.canEvaluate(new SqlParser(null).parse("SELECT * FROM emp WHERE id = 1").getSelect().getWhere(), false));
    }
}
